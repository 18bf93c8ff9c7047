/*
 * Checks the transfer summary reports against one data set built in setUp through the app's signed
 * post. The set holds an order of A001 (6 at 100, 600) for the branch, a first transfer out from
 * the main shop that loads the order, adds B002 2 at 60 and is received, and a second transfer out
 * of B002 3 at 60 left unreceived. Most tests go through report(), which opens a filter screen,
 * runs it and checks the result screen's row count and two totals; the others drive filter
 * dialogs, typed fields and intent extras on the same data.
 */
package com.calsatro.skydstore.allot;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.CxdbhzzActivity;
import com.calsatro.skydstore.activity.CxdbhzzhActivity;
import com.calsatro.skydstore.activity.CxdbhzzlActivity;
import com.calsatro.skydstore.activity.CxdchzzActivity;
import com.calsatro.skydstore.activity.CxdchzzlActivity;
import com.calsatro.skydstore.activity.CxdrhzActivity;
import com.calsatro.skydstore.activity.CxdrhzlActivity;
import com.calsatro.skydstore.activity.CxzthzzActivity;
import com.calsatro.skydstore.activity.CxzthzzlActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.buy.Docs;

/**
 * The transfer summaries over a shop's order (A 6), a transfer out sending it with B 2
 * and received, and a second transfer out (B 3) still in transit; made through the notes' actions.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferReportsTest {
	@After
	public void tearDown() {
		Docs.logout();
	}

	private MainActivity main;
	/**
	 * The first transfer out's head, kept for orderCompletion, which reopens its lines by ID,
	 * NOTENO and NOTEDATE.
	 */
	private JSONObject out;

	@Before
	public void setUp() throws Exception {
		main = Docs.login();
		String[] ids = Docs.goods("A001", "50", "B002", "30");
		String shop = Docs.seed("addwarehouse", "housename", "总店");
		String branch = Docs.seed("addwarehouse", "housename", "分店");
		String order = Docs.note("allotorder", ids[1], "100", new String[] { "houseid", branch }, Docs.colors[0],
				Docs.sizes[0], "6");
		out = Docs.post("addallotouth", "houseid", shop, "tohouseid", branch);
		String outno = out.getString("NOTENO");
		// Loads the order's line into the transfer out before B002 is added, so this note carries
		// both wares.
		Docs.post("allotordertoout", "noteno", outno, "orderno", order);
		Docs.post("addallotoutmbatch", "noteno", outno, "wareid", ids[2], "price", "60", "colorsizelist",
				new JSONArray().put(new JSONObject().put("colorid", Docs.colors[1]).put("sizeid", Docs.sizes[1]).put("amount", "2")));
		Docs.post("updateallotouthbyid", "id", out.getString("ID"), "noteno", outno, "statetag", "1");
		// The transfer in is made from the first note's number, so only that note counts as
		// received; the note made below stays in transit.
		JSONObject in = Docs.post("addallotinh", "fromnoteno", outno);
		Docs.post("updateallotinhbyid", "id", in.getString("ID"), "noteno", in.getString("NOTENO"), "statetag", "1");
		Docs.note("allotout", ids[2], "60", new String[] { "houseid", shop, "tohouseid", branch }, Docs.colors[0],
				Docs.sizes[0], "3");
	}

	/**
	 * Opens the filter screen without a title and runs it; rows waits for at least the given
	 * number of lines, then the assert demands exactly that many.
	 */
	private <T extends Activity> T report(Class<? extends Activity> filter, String progid, Class<T> screen, int rows,
			String amount, String curr) {
		Activity f = Backend.open(main, filter, progid, "");
		Backend.click(f, R.id.Btn_select_rank);
		T report = Docs.next(f, screen);
		ListView lv = Docs.rows((ListView) report.findViewById(R.id.infoList), rows);
		assertEquals(rows, Docs.count(lv));
		Docs.shows(report, R.id.tv_amount, amount);
		Docs.shows(report, R.id.tv_curr, curr);
		return report;
	}

	@Test
	public void orderSummary() {
		CxdbhzzActivity filter = Backend.open(main, CxdbhzzActivity.class, "1404", "调拨单据汇总");
		Backend.type(filter, R.id.tv_summaryway, "");
		Backend.click(filter, R.id.Btn_select_rank);
		Docs.toast("汇总方式不能为空");
		// One order line: 6 at 100 = 600.00.
		report(CxdbhzzActivity.class, "1404", CxdbhzzlActivity.class, 1, "6", "600.00");
	}

	@Test
	public void transferOutSummary() {
		// Both transfer outs: 6 + 2 + 3 = 11 pieces and 600 + 120 + 180 = 900.00.
		report(CxdchzzActivity.class, "1405", CxdchzzlActivity.class, 2, "11", "900.00");
	}

	@Test
	public void transferOutSummaryKeepsSavedGrouping() {
		CxdchzzActivity f = Backend.open(main, CxdchzzActivity.class, "1405", "");
		Backend.click(f, R.id.tv_summaryway);
		// Item 7 of the grouping list; grouping by sending shop gives one row, since both notes
		// leave the same shop.
		org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(7);
		Docs.confirm(DialogInterface.BUTTON_POSITIVE);
		Backend.click(f, R.id.Btn_select_rank);
		Docs.rows((ListView) Docs.next(f, CxdchzzlActivity.class).findViewById(R.id.infoList), 1);
		// reopened, the saved grouping (调出店铺) stays when the dialog is confirmed without a tap
		f = Backend.open(main, CxdchzzActivity.class, "1405", "");
		Backend.click(f, R.id.tv_summaryway);
		Docs.confirm(DialogInterface.BUTTON_POSITIVE);
		Docs.shows(f, R.id.tv_summaryway, "调出店铺");
		Backend.click(f, R.id.Btn_select_rank);
		ListView lv = Docs.rows((ListView) Docs.next(f, CxdchzzlActivity.class).findViewById(R.id.infoList), 1);
		// Extra rows could still arrive after the first one; waiting for pending tasks lets the
		// exact count catch them.
		Backend.waitForTasks();
		assertEquals(1, Docs.count(lv));
	}

	@Test
	public void transferInSummary() {
		// Only the received note counts: 6 + 2 = 8 pieces and 600 + 120 = 720.00.
		report(CxdrhzActivity.class, "1406", CxdrhzlActivity.class, 2, "8", "720.00");
	}

	@Test
	public void transferInSummaryOfTypedWareAfterPick() {
		CxdrhzActivity f = Backend.open(main, CxdrhzActivity.class, "1406", "");
		Backend.click(f, R.id.imgBtn_wareno);
		Docs.pick(f, WarecodeHelpActivity.class, 0);
		Docs.shows(f, R.id.et_wareno, "A001");
		// The typed ware replaces the picked one, so the report holds only B002's 2 at 60 =
		// 120.00.
		Backend.type(f, R.id.et_wareno, "B002");
		Backend.click(f, R.id.Btn_select_rank);
		CxdrhzlActivity report = Docs.next(f, CxdrhzlActivity.class);
		Docs.rows((ListView) report.findViewById(R.id.infoList), 1);
		Docs.shows(report, R.id.tv_amount, "2");
		Docs.shows(report, R.id.tv_curr, "120.00");
	}

	@Test
	public void goodsInTransit() {
		// Only the unreceived note: 3 at 60 = 180.00.
		report(CxzthzzActivity.class, "1407", CxzthzzlActivity.class, 1, "3", "180.00");
	}

	@Test
	public void orderCompletion() throws Exception {
		CxdbhzzhActivity done = Backend.open(main, CxdbhzzhActivity.class, "1408", "调拨订单完成统计");
		// numberamount holds the ordered 6; textView10a and textView12 start at 6 and 0 and read 4
		// and 2 after the line is re-saved below.
		Docs.shows(done, R.id.numberamount, "6");
		Docs.shows(done, R.id.textView10a, "6");
		Docs.shows(done, R.id.textView12, "0");
		Docs.rows((ListView) done.findViewById(R.id.infoList), 1);

		// the order's line re-saved as 4 through 快速添加 of its transfer out still counts on the order
		android.content.Intent it = new android.content.Intent(main, com.calsatro.skydstore.activity.WaremQuickAddActivity.class);
		it.putExtra("quick_flag", "9");
		it.putExtra("note", new String[] { out.getString("ID"), out.getString("NOTENO"), out.getString("NOTEDATE") });
		Activity quick = Backend.start(it);
		// Ware row 0 is A001, so the order's line drops from 6 to 4.
		Docs.quickLine(quick, 0, "4");
		done = Backend.open(main, CxdbhzzhActivity.class, "1408", "调拨订单完成统计");
		Docs.shows(done, R.id.textView10a, "4");
		Docs.shows(done, R.id.textView12, "2");
		ListView rows = Docs.rows((ListView) done.findViewById(R.id.infoList), 1);
		String row = com.calsatro.skydstore.sell.SaleSteps.texts(rows.getAdapter().getView(0, null, rows));
		// 4 of the 6 ordered is 66.67%; the row's text must show one percent sign, not two, and is
		// the assert's message on failure.
		org.junit.Assert.assertTrue(row, row.contains("66.67%") && !row.contains("%%"));
	}

	@Test
	public void orderCompletionFindsOnlyTheTypedWare() {
		CxdbhzzhActivity done = Backend.open(main, CxdbhzzhActivity.class, "1408", "调拨订单完成统计");
		ListView rows = Docs.rows((ListView) done.findViewById(R.id.infoList), 1);
		Backend.type(done, R.id.et_quick_search, "B002");
		Backend.click(done, R.id.img_common_find);
		Backend.waitForTasks();
		// The order holds only A001, so a search for B002 leaves no rows; the wait lets the search
		// replace the row loaded on opening.
		assertEquals(0, Docs.count(rows));
	}

	@Test
	public void orderCompletionOpenedWithAFilterLoadsIt() throws Exception {
		android.content.Intent it = new android.content.Intent(main, CxdbhzzhActivity.class);
		it.putExtra("flattag", "filter");
		// The extras carry date ranges wide enough to take in every note, so the screen loads the
		// order as it opens.
		it.putExtra("json", new JSONObject().put("flyang", "20150107").put("mindate0", "2000-01-01")
				.put("maxdate0", "2099-12-31").put("mindate1", "2000-01-01").put("maxdate1", "2099-12-31").toString());
		CxdbhzzhActivity done = Backend.start(it);
		Docs.shows(done, R.id.numberamount, "6");
		Docs.rows((ListView) done.findViewById(R.id.infoList), 1);
	}

	@Test
	public void orderCompletionKeepsSeasonModeConfirmedWithoutTap() {
		CxdbhzzhActivity done = Backend.open(main, CxdbhzzhActivity.class, "1408", "调拨订单完成统计");
		Docs.rows((ListView) done.findViewById(R.id.infoList), 1);
		Backend.click(done, R.id.imgBtn_sort);
		// Item 2 of the sort dialog is the season mode, checked through sortName0 below.
		org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(2);
		Docs.confirm(DialogInterface.BUTTON_POSITIVE);
		Backend.waitForTasks();
		Docs.shows(done, R.id.sortName0, "季节");
		// a tap on 商品,颜色 cancelled, then reopened on 季节 and confirmed without a tap: the mode stays
		Backend.click(done, R.id.imgBtn_sort);
		org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
		Docs.confirm(DialogInterface.BUTTON_NEGATIVE);
		Backend.click(done, R.id.imgBtn_sort);
		Docs.confirm(DialogInterface.BUTTON_POSITIVE);
		Backend.waitForTasks();
		// In season mode the second sort column is hidden and only the first name shows.
		assertEquals(android.view.View.GONE, done.findViewById(R.id.sort2).getVisibility());
		assertEquals(android.view.View.VISIBLE, done.findViewById(R.id.sortName0).getVisibility());
	}
}
