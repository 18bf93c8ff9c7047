package com.calsatro.skydstore.ordermeet;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.OrderAllMeetActivity;
import com.calsatro.skydstore.activity.OrderMeetHelpActivity;
import com.calsatro.skydstore.activity.OrderMeetDetailActivity;
import com.calsatro.skydstore.lib.MultiColumnListView;

/**
 * J131 参加订货会: the meetings a supplier made this account a member of are listed with the
 * supplier; a locked one is refused, another opens: its wares with what this account ordered;
 * a ware ordered by colour and size shows its pieces and retail value, kept when reopened.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderMeetHelpTest {
	@Test
	public void joinTheMeetingsThisAccountIsInvitedTo() {
		MainActivity main = Backend.login();
		String supplier = Backend.get().addAccount("衣厂" + System.nanoTime());
		String spring = callAs(supplier, "addomsubject", "omname", "春季订货会", "begindate", "2026-03-02", "enddate", "2026-03-09").optString("msg");
		String summer = callAs(supplier, "addomsubject", "omname", "夏季订货会", "begindate", "2026-06-01", "enddate", "2026-06-09").optString("msg");
		callAs(supplier, "addomsubject", "omname", "内部订货会", "begindate", "2026-07-01", "enddate", "2026-07-09");
		callAs(supplier, "writeommember", "omid", spring, "paccid", MainActivity.accid, "value", "1");
		callAs(supplier, "writeommember", "omid", summer, "paccid", MainActivity.accid, "value", "1");
		callAs(supplier, "changeomsubject", "omid", spring, "zt", "1");
		callAs(supplier, "changeomsubject", "omid", summer, "zt", "3");

		OrderMeetHelpActivity help = Backend.open(main, OrderMeetHelpActivity.class, "1811", "参加订货会");
		ListView list = (ListView) help.findViewById(R.id.lv_guestvip);
		List<List<String>> rows = waitRows(list, 2);
		assertEquals(rows.toString(), 2, rows.size());
		assertEquals(rows.toString(), true, rows.get(0).contains("春季订货会"));
		assertEquals(rows.toString(), true, rows.get(1).contains("夏季订货会"));

		list.performItemClick(list.getAdapter().getView(1, null, (ViewGroup) list), 1, 1);
		toast("您的账号已被锁定,请联系管理员解锁!");
		list.performItemClick(list.getAdapter().getView(0, null, (ViewGroup) list), 0, 0);
		Intent open = Backend.nextStarted(help);
		assertEquals(OrderAllMeetActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(spring, open.getStringExtra("guestid"));
		assertEquals(supplier, open.getStringExtra("accid"));

		// The meeting's wares as the member sees them, with what it ordered.
		String a = callAs(supplier, "addwarecode", "wareno", "A1", "warename", "衣A1", "units", "件", "retailsale", "100").optString("msg");
		String b = callAs(supplier, "addwarecode", "wareno", "B1", "warename", "衣B1", "units", "件", "retailsale", "80").optString("msg");
		callAs(supplier, "addomwarecode", "omid", spring, "count", "2", "wareid1", a, "wareid2", b);
		callAs(supplier, "addomdetail", "omid", spring, "wareid", a, "amount", "3", "buyaccid", MainActivity.accid);
		OrderAllMeetActivity meeting = Backend.start(open);
		final MultiColumnListView wares = (MultiColumnListView) meeting.findViewById(R.id.list);
		Backend.waitFor(() -> wares.getAdapter() != null && wares.getAdapter().getCount() == 2);
		// Number, retail price, name, pieces ordered.
		assertEquals(Arrays.asList("A1", "￥100.00", "衣A1", "3件"), items(wares, 0));
		assertEquals(Arrays.asList("B1", "￥80.00", "衣B1", "0件"), items(wares, 1));

		// Order B1 by colour and size: the cells' pieces and their retail value, saved and shown again.
		callAs(supplier, "addcolor", "colorname", "红");
		callAs(supplier, "addcolor", "colorname", "蓝");
		callAs(supplier, "addsizecode", "sizename", "S");
		callAs(supplier, "addsizecode", "sizename", "M");
		wares.performItemClick(items0(wares, 1), 1, 1);
		Intent order = Backend.nextStarted(meeting);
		assertEquals(OrderMeetDetailActivity.class.getName(), order.getComponent().getClassName());
		OrderMeetDetailActivity detail = Backend.start(order);
		TableLayout grid = (TableLayout) detail.findViewById(R.id.tablelayout);
		Backend.waitFor(() -> grid.getChildCount() == 2);
		cell(grid, 0, 0).setText("2");
		cell(grid, 1, 1).setText("3");
		assertEquals("5", text(detail, R.id.tv_warem_quickadd_money2));
		assertEquals("400.00", text(detail, R.id.tv_warem_quickadd_money));
		Backend.click(detail, R.id.img_quickadd_scanbar);
		toast("操作成功");
		OrderMeetDetailActivity again = Backend.start(order);
		TableLayout grid2 = (TableLayout) again.findViewById(R.id.tablelayout);
		Backend.waitFor(() -> grid2.getChildCount() == 2);
		assertEquals(Arrays.asList("2", "", "", "3"), Arrays.asList(cell(grid2, 0, 0).getText().toString(),
				cell(grid2, 0, 1).getText().toString(), cell(grid2, 1, 0).getText().toString(), cell(grid2, 1, 1).getText().toString()));
		assertEquals("5", text(again, R.id.tv_warem_quickadd_money2));
		assertEquals("400.00", text(again, R.id.tv_warem_quickadd_money));
		OrderAllMeetActivity back = Backend.start(open);
		final MultiColumnListView wares2 = (MultiColumnListView) back.findViewById(R.id.list);
		Backend.waitFor(() -> wares2.getAdapter() != null && wares2.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("B1", "￥80.00", "衣B1", "5件"), items(wares2, 1));
	}

	private static View items0(MultiColumnListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static EditText cell(TableLayout grid, int row, int col) {
		return (EditText) ((TableRow) grid.getChildAt(row)).getChildAt(col);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the list's item as its adapter shows it. */
	private static List<String> items(MultiColumnListView list, int i) {
		return texts(list.getAdapter().getView(i, null, list));
	}
}
