/*
 * Checks three purchase report screens against one fixed set of notes built in setUp: two supplier
 * orders, a receipt that takes in all of the first order, and a return of one piece. Each test
 * opens a filter screen through Backend.open and runs the query. It then reads the totals off the
 * result screen that Docs.next reaches. setUp logs in before every test and keeps the MainActivity
 * in main, and tearDown logs out afterwards.
 */
package com.calsatro.skydstore.buy;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.activity.Buy.CgdhwctjActivity;
import com.calsatro.skydstore.activity.Buy.CgdhwctjlActivity;
import com.calsatro.skydstore.activity.Buy.CxcghzzActivity;
import com.calsatro.skydstore.activity.Buy.CxcghzzlActivity;
import com.calsatro.skydstore.activity.Buy.PurchasingOderActivity;
import com.calsatro.skydstore.activity.Buy.PurchasingOrderlActivity;
import com.calsatro.skydstore.domain.SortBean;

/**
 * The purchase summaries over two orders (one received in full), a receipt and a
 * return, made through the notes' own actions.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseReportsTest {
	@After
	public void tearDown() {
		Docs.logout();
	}

	/**
	 * Set by setUp before each test and used as the parent from which every report screen is
	 * opened.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = Docs.login();
		String[] ids = Docs.goods("A001", "50", "B002", "30");
		String[] prov = { "provid", ids[0] };
		// Two orders on the same supplier: 6 of the first ware at 45 (270) and 4 of the second at
		// 27 (108). Only the first order's number is kept, for the receipt below.
		String order = Docs.note("provorder", ids[1], "45", prov, Docs.colors[0], Docs.sizes[0], "6");
		Docs.note("provorder", ids[2], "27", prov, Docs.colors[0], Docs.sizes[1], "4");
		// A receipt header is posted and the first order is loaded into it by its number. The
		// receipt is then saved with statetag 1, so the order's 6 pieces count as received.
		JSONObject in = Docs.post("addwareinh", "provid", ids[0]);
		Docs.post("provordertoin", "noteno", in.getString("NOTENO"), "orderno", order);
		Docs.post("updatewareinhbyid", "id", in.getString("ID"), "noteno", in.getString("NOTENO"), "statetag", "1");
		// A return of 1 piece of the first ware at 45. The receipt summary takes it off.
		Docs.note("refundin", ids[1], "45", prov, Docs.colors[0], Docs.sizes[0], "1");
	}

	@Test
	public void orderSummaryByWareWithReceivedAndOutstanding() {
		PurchasingOderActivity filter = Backend.open(main, PurchasingOderActivity.class, "1104", "采购单据汇总表");
		// An empty summary way is refused with a toast before any report opens.
		Backend.type(filter, R.id.tv_summaryway, "");
		Backend.click(filter, R.id.Btn_select_rank);
		Docs.toast("汇总方式不能为空");
		Backend.type(filter, R.id.tv_summaryway, "商品");
		Backend.click(filter, R.id.Btn_select_rank);
		PurchasingOrderlActivity report = Docs.next(filter, PurchasingOrderlActivity.class);
		// One row per ware. Ordered 6 + 4 = 10, received 6, outstanding 10 - 6 = 4, value 270 +
		// 108 = 378.
		ListView rows = Docs.rows((ListView) report.findViewById(R.id.infoList), 2);
		assertEquals(2, Docs.count(rows));
		Docs.shows(report, R.id.tv_footer_totalamt, "10");
		Docs.shows(report, R.id.tv_footer_totalfactamt, "6");
		Docs.shows(report, R.id.tv_footer_totalbalamt, "4");
		Docs.shows(report, R.id.tv_footer_totalcurr, "378");
	}

	@Test
	public void orderSummaryTakesTheCodeTypedAfterAPick() {
		PurchasingOderActivity filter = Backend.open(main, PurchasingOderActivity.class, "1104", "采购单据汇总表");
		Backend.click(filter, R.id.imgBtn_wareno);
		Docs.pick(filter, WarecodeHelpActivity.class, 0);
		// The test types whichever code the helper did not fill in. The report must therefore
		// follow the typed code and not the pick, whichever row the helper put first.
		String typed = "A001".equals(Docs.text(filter, R.id.et_wareno)) ? "B002" : "A001";
		Backend.type(filter, R.id.et_wareno, typed);
		Backend.click(filter, R.id.Btn_select_rank);
		PurchasingOrderlActivity report = Docs.next(filter, PurchasingOrderlActivity.class);
		ListView rows = Docs.rows((ListView) report.findViewById(R.id.infoList), 1);
		assertEquals(1, Docs.count(rows));
		assertEquals(typed, ((SortBean) rows.getItemAtPosition(0)).getSort1());
	}

	@Test
	public void receiptSummaryCountsReturnsOff() {
		CxcghzzActivity filter = Backend.open(main, CxcghzzActivity.class, "1105", "采购入库汇总表");
		Backend.click(filter, R.id.Btn_select_rank);
		CxcghzzlActivity report = Docs.next(filter, CxcghzzlActivity.class);
		// One row: 6 received less 1 returned is 5, and 5 x 45 = 225.00.
		ListView rows = Docs.rows((ListView) report.findViewById(R.id.infoList), 1);
		assertEquals(1, Docs.count(rows));
		Docs.shows(report, R.id.tv_amount, "5");
		Docs.shows(report, R.id.tv_curr, "225.00");
	}

	@Test
	public void scopeConfirmedWithoutAPickStaysAll() {
		CxcghzzActivity filter = Backend.open(main, CxcghzzActivity.class, "1105", "采购入库汇总表");
		// Confirming the scope dialog without choosing anything leaves the scope at its all value.
		// The report then matches the unscoped one at 5.
		Backend.click(filter, R.id.tv_scope);
		Docs.confirm(DialogInterface.BUTTON_POSITIVE);
		Docs.shows(filter, R.id.tv_scope, "所有");
		Backend.click(filter, R.id.Btn_select_rank);
		CxcghzzlActivity report = Docs.next(filter, CxcghzzlActivity.class);
		Docs.shows(report, R.id.tv_amount, "5");
	}

	@Test
	public void orderCompletionShowsOrderedDoneAndLeft() {
		CgdhwctjActivity filter = Backend.open(main, CgdhwctjActivity.class, "1106", "采购订单完成统计");
		Backend.click(filter, R.id.Btn_select_rank);
		CgdhwctjlActivity report = Docs.next(filter, CgdhwctjlActivity.class);
		// Ordered 10, finished 6 from the fully received first order, unfinished 10 - 6 = 4. The
		// list holds two rows, one per order line.
		Docs.shows(report, R.id.tv_orderamount, "10");
		Docs.shows(report, R.id.tv_finishamount, "6");
		Docs.shows(report, R.id.tv_unfinishamount, "4");
		ListView rows = Docs.rows((ListView) report.findViewById(R.id.infoList), 2);
		assertEquals(2, Docs.count(rows));
	}
}
