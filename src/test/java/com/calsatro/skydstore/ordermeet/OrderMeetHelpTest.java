package com.calsatro.skydstore.ordermeet;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import com.calsatro.skydstore.lib.MultiColumnListView;

/**
 * J131 参加订货会: the meetings a supplier made this account a member of are listed with the
 * supplier; a locked one is refused, another opens: its wares with what this account ordered.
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
	}

	/** The texts of the list's item as its adapter shows it. */
	private static List<String> items(MultiColumnListView list, int i) {
		return texts(list.getAdapter().getView(i, null, list));
	}
}
