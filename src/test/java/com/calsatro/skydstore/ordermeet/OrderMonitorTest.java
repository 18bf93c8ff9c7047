/*
 * Exercises the live order monitor. The drawer entry is refused for this account, but the monitor
 * opened directly shows either a no-meeting toast or the running meeting's orders per ware, with
 * totals. Orders are added through the backend, and only the meeting switched to zt 1 counts, so
 * the autumn meeting's 9 pieces never appear. A dealer linked to one customer then places an
 * order. The customer filter runs as its own activity, and its result is handed back by hand,
 * narrowing the list to that order before a ware row opens its colour-by-size dialog.
 */
package com.calsatro.skydstore.ordermeet;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.OrderMonitorActivity;
import com.calsatro.skydstore.activity.OrderMonitorFilterActivity;

/**
 * 订货实时监控: the drawer refuses it to an account without the option (licence); behind
 * that, the running meeting's orders per ware, and the message when no meeting runs; one customer's
 * orders, and a ware by colour and size.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderMonitorTest {
	@Test
	public void ordersOfTheRunningMeetingPerWare() throws Exception {
		MainActivity main = Backend.login();
		Backend.click(main, R.id.linear15);
		toast("该功能未经授权，请联系示例科技：400-555-0100");
		// The refused click starts no activity; only the toast appears.
		assertNull(shadowOf(main).getNextStartedActivity());

		String a = ware("A1", "", "", "春"), b = ware("B1", "", "", "夏");
		String spring = add("addomsubject", "omname", "春季订货会", "begindate", "2026-03-02", "enddate", "2026-03-09");
		String autumn = add("addomsubject", "omname", "秋季订货会", "begindate", "2026-09-01", "enddate", "2026-09-09");
		// Both meetings are still being prepared at this point, so opening the monitor only gives
		// the no-meeting toast.
		Backend.start(new Intent(main, OrderMonitorActivity.class));
		toast("没有可用订货会！");

		call("changeomsubject", "omid", spring, "zt", "1");
		add("addomdetail", "omid", spring, "wareid", a, "amount", "3");
		add("addomdetail", "omid", spring, "wareid", a, "amount", "2");
		add("addomdetail", "omid", spring, "wareid", b, "amount", "4");
		add("addomdetail", "omid", autumn, "wareid", b, "amount", "9");
		OrderMonitorActivity monitor = Backend.start(new Intent(main, OrderMonitorActivity.class));
		List<List<String>> rows = waitRows((ListView) monitor.findViewById(R.id.infoList), 2);
		// A1 has 3 + 2 = 5 pieces and B1 has 4, so 9 pieces in all. At the retail price of 100
		// each that makes 900, across 2 wares. The autumn meeting's 9 pieces are not counted.
		assertEquals("9", text(monitor, R.id.tv_total_amount));
		assertEquals("900", text(monitor, R.id.tv_total_retailcurr));
		assertEquals("2", text(monitor, R.id.tv_total_num));
		// Name and number, pieces, their retail value, the retail price.
		assertEquals(Arrays.asList("衣A1\nA1", "5", "500", "100"), rows.get(0));
		assertEquals(Arrays.asList("衣B1\nB1", "4", "400", "100"), rows.get(1));

		// 东区客户's dealer orders 2 of A1 in 红 S: the customer filter keeps that order alone, and
		// A1 opens by colour and size.
		String east = add("addcustomer", "custname", "东区客户");
		add("addcustomer", "custname", "西区客户");
		String dealer = com.calsatro.skydstore.report.JxsjxcmxTest.dealer(MainActivity.accid);
		// The account's first buyer record gets sellcustid set to 东区客户, which ties the dealer's
		// later order to that customer for the filter.
		call("updatemybuyerbyid", "id", call("mybuyerlist").getJSONArray("rows").getJSONObject(0).getString("ID"), "sellcustid", east);
		String red = add("addcolor", "colorname", "红"), s = add("addsizecode", "sizename", "S");
		callAs(dealer, "writeomdetailmx", "omid", spring, "wareid", a, "count", "1", "colorid1", red, "sizeid1", s, "amount1", "2");
		Backend.click(monitor, R.id.img_common_filter);
		// The filter is started from the captured intent, and its result code and intent are
		// passed back with receiveResult, because Robolectric does not deliver the result by
		// itself.
		Intent asked = Backend.nextStarted(monitor);
		OrderMonitorFilterActivity filter = Backend.start(asked);
		ListView custs = (ListView) filter.findViewById(R.id.helpLV);
		waitRows(custs, 2);
		// Picking row 0 and pressing back sets the filter's result. The expected single A1 row of
		// 2 pieces shows that this row is 东区客户.
		custs.performItemClick(custs.getChildAt(0), 0, 0);
		filter.onBackPressed();
		shadowOf(monitor).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		ListView list = (ListView) monitor.findViewById(R.id.infoList);
		// Both conditions are awaited so nothing is read from the unfiltered state: 2 pieces in
		// one row, worth 2 × 100 = 200.
		Backend.waitFor(() -> "2".equals(text(monitor, R.id.tv_total_amount)) && rows(list).size() == 1);
		assertEquals(Arrays.asList("衣A1\nA1", "2", "200", "100"), rows(list).get(0));
		// Tapping the row opens a dialog. It is awaited until it is showing with the ordered 2 in
		// its table, and its first size header must read S.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().findViewById(R.id.tablelayout)).contains("2"));
		assertEquals("S", texts(ShadowDialog.getLatestDialog().findViewById(R.id.lineare_sizelist)).get(0));
	}

	/** No customer yet, so the filter's first load brings none; a search then, and its clear, still answer. */
	@Test
	public void searchingCustomersWhenNoneLoaded() {
		MainActivity main = Backend.login();
		// The filter opens straight from an intent, and no customer exists for this login, so the
		// first load brings nothing.
		OrderMonitorFilterActivity filter = Backend.start(new Intent(main, OrderMonitorFilterActivity.class));
		Backend.waitForTasks();
		Backend.type(filter, R.id.et_quick_search, "东区");
		Backend.click(filter, R.id.img_common_find);
		Backend.waitForTasks();
		// The clear button must still empty the search field after a search that found nothing.
		Backend.click(filter, R.id.img_common_delete);
		Backend.waitForTasks();
		assertEquals("", text(filter, R.id.et_quick_search));
	}
}
