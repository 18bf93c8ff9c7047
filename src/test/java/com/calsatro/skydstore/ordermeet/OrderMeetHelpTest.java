package com.calsatro.skydstore.ordermeet;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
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
import com.calsatro.skydstore.activity.Buy.ProvorderhActivity;
import com.calsatro.skydstore.activity.Buy.ProvorderhModiActivity;
import com.calsatro.skydstore.buy.Docs;
import com.calsatro.skydstore.lib.MultiColumnListView;

/**
 * 参加订货会: the meetings a supplier made this account a member of are listed with the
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

		Backend.touch(list, 1);
		toast("您的账号已被锁定,请联系管理员解锁!");
		Backend.touch(list, 0);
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
		wares.performItemClick(itemView(wares, 1), 1, 1);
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

	/**
	 * A row's submit turns what this account ordered at the meeting into its purchase order
	 * from the supplier (as it books it), listed in 采购订单 with the lines; cancel takes it back.
	 * Nothing ordered yet is refused.
	 */
	@Test
	public void submitsTheMeetingOrderAsAPurchaseOrder() throws Exception {
		MainActivity main = Backend.login();
		String supplier = Backend.get().addAccount("衣厂" + System.nanoTime());
		callAs(supplier, "addmybuyeracclink", "buyaccname", MainActivity.accname);
		call("addmyseller", "sellaccid", supplier, "tag", "1");
		String prov = call("addprovide", "provname", "衣厂", "discount", "0.5").optString("msg");
		call("updatemysellerbyid", "id", call("mysellerlist").getJSONArray("rows").getJSONObject(0).getString("ID"), "buyprovid", prov);
		String om = callAs(supplier, "addomsubject", "omname", "春季订货会", "begindate", "2026-03-02", "enddate", "2026-03-09").optString("msg");
		callAs(supplier, "writeommember", "omid", om, "paccid", MainActivity.accid, "value", "1");
		callAs(supplier, "changeomsubject", "omid", om, "zt", "1");
		String a = callAs(supplier, "addwarecode", "wareno", "A1", "warename", "衣A1", "units", "件", "retailsale", "100").optString("msg");
		String b = callAs(supplier, "addwarecode", "wareno", "B1", "warename", "衣B1", "units", "件", "retailsale", "80").optString("msg");
		String red = callAs(supplier, "addcolor", "colorname", "红").optString("msg");
		String s = callAs(supplier, "addsizecode", "sizename", "S").optString("msg");
		String m = callAs(supplier, "addsizecode", "sizename", "M").optString("msg");

		OrderMeetHelpActivity help = Backend.open(main, OrderMeetHelpActivity.class, "1811", "参加订货会");
		ListView list = (ListView) help.findViewById(R.id.lv_guestvip);
		waitRows(list, 1);
		rowButton(list);
		toast("您还没有订货,不能生成采购订单!");
		// Ordered on site: A1 3 S and 1 M, B1 2 M.
		call("writeomdetailmx", "omid", om, "wareid", a, "count", "2", "colorid1", red, "sizeid1", s, "amount1", "3",
				"colorid2", red, "sizeid2", m, "amount2", "1");
		call("writeomdetailmx", "omid", om, "wareid", b, "count", "1", "colorid1", red, "sizeid1", m, "amount1", "2");
		rowButton(list);
		toast("采购订单生成成功");
		ListView again = (ListView) Backend.open(main, OrderMeetHelpActivity.class, "1811", "参加订货会").findViewById(R.id.lv_guestvip);
		assertEquals(true, waitRows(again, 1).get(0).contains("订单已生成"));

		// The purchase order from 衣厂: 6 pieces of two wares at half the meeting's prices (its discount).
		ProvorderhActivity orders = Backend.open(main, ProvorderhActivity.class, "1101", "采购订单");
		ListView lv = Docs.rows((ListView) orders.findViewById(R.id.lv_provorderh), 1);
		assertEquals(true, rows(lv).get(0).contains("衣厂"));
		Docs.shows(orders, R.id.tv_totalSum_provorderh, "6");
		org.robolectric.Shadows.shadowOf(lv).performItemClick(0);
		ProvorderhModiActivity modi = Docs.next(orders, ProvorderhModiActivity.class);
		List<List<String>> lines = rows(Docs.rows((ListView) modi.findViewById(R.id.id_stickylayout_innerscrollview), 2));
		// Number, name, colour, pieces, price.
		assertEquals(Arrays.asList(Arrays.asList("B1", "衣B1", "红", "2", "40.00"), Arrays.asList("A1", "衣A1", "红", "4", "50.00")),
				Arrays.asList(lines.get(0).subList(0, 5), lines.get(1).subList(0, 5)));

		// Cancelled from the row: the order is gone and the meeting is open again.
		rowButton(again);
		toast("操作成功");
		Backend.click(orders, R.id.img_common_find);
		Backend.waitFor(() -> Docs.count(lv) == 0);
		ListView back = (ListView) Backend.open(main, OrderMeetHelpActivity.class, "1811", "参加订货会").findViewById(R.id.lv_guestvip);
		assertEquals(true, waitRows(back, 1).get(0).contains("订货中"));
	}

	/** With no meeting listed, a search runs without a crash and still lists none. */
	@Test
	public void searchesWhenNoMeetingIsListed() {
		MainActivity main = Backend.login();
		OrderMeetHelpActivity help = Backend.open(main, OrderMeetHelpActivity.class, "1811", "参加订货会");
		Backend.waitForTasks();
		Backend.type(help, R.id.et_quick_search, "春");
		Backend.click(help, R.id.img_common_find);
		Backend.waitForTasks();
		assertEquals("0", text(help, R.id.tv_common_totalRecord));
	}

	/** The first row's submit/cancel button, its dialog confirmed. */
	private static void rowButton(ListView list) {
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
		Docs.confirm(android.content.DialogInterface.BUTTON_POSITIVE);
	}

	private static View itemView(MultiColumnListView list, int i) {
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
