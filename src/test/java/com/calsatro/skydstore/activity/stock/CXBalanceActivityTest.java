/*
 * Robolectric tests for the supply-and-demand report and its query screen. Opening stock, a
 * customer order and a supplier order are seeded for two wares, the report is opened from the
 * query, and its rows and footers are checked. The year picker is checked to show only its year
 * column. The summary mode picked on one visit is checked to be saved, and confirming it unchanged
 * on the next visit must send the same hzfs value.
 */
package com.calsatro.skydstore.activity.stock;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.CXBalanceActivity;
import com.calsatro.skydstore.activity.CXBalancelActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Jxchz;

/** Supply and demand of two wares: ordered from suppliers, in stock, ordered by customers, short. */
@RunWith(RobolectricTestRunner.class)
public class CXBalanceActivityTest {
	@Test
	public void balancesOrdersAgainstStock() throws Exception {
		MainActivity main = Backend.login();
		// Across these tests, ware[0] is used as a shop id, ware[1] as a ware id, ware[2] and
		// ware[3] as two colour ids, and ware[4] as a size id.
		String[] ware = Notes.ware();
		String other = Notes.seed("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "50");
		// The opening note header is created with statetag 1, then read back by id to get the
		// NOTENO that its lines attach to.
		String in = Notes.raw(MainActivity.accid, "getfirsthousehbyid", "id", Notes.seed("addfirsthouseh", "houseid", ware[0], "statetag", "1"))
				.getString("NOTENO");
		Notes.seed("addfirsthousem", "noteno", in, "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4], "amount", "5");
		Notes.seed("addfirsthousem", "noteno", in, "wareid", other, "colorid", ware[2], "sizeid", ware[4], "amount", "3");
		// A001 gets 5 in stock, 8 ordered by a customer and 1 ordered from a supplier in the other
		// colour. B002 has 3 in stock and no orders.
		Notes.seed("addcustorderm", "noteno", "KD1", "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4], "amount", "8");
		Notes.seed("addprovorderm", "noteno", "CD1", "wareid", ware[1], "colorid", ware[3], "sizeid", ware[4], "amount", "1");

		CXBalanceActivity query = Backend.open(main, CXBalanceActivity.class, "1509", "供销平衡分析");
		Backend.click(query, R.id.Btn_select_rank_hz);
		CXBalancelActivity report = Backend.start(Backend.nextStarted(query));
		ListView rows = Notes.rows(report, R.id.infoList, 2);
		Jxchz first = (Jxchz) rows.getItemAtPosition(0);
		assertEquals("A001", first.getPanying());
		// The supplier order of 1 appears under getRetail, the stock of 5 under getQichu and the
		// customer order of 8 under getCaigou.
		assertEquals("1", first.getRetail());
		assertEquals("5", first.getQichu());
		assertEquals("8", first.getCaigou());
		// B002's row reads -3 here, the negative of its stock of 3, since it has no orders.
		assertEquals("-3", ((Jxchz) rows.getItemAtPosition(1)).getCaigouth());
		assertEquals("8", Notes.text(report, R.id.textView10));
		assertEquals("-1", Notes.text(report, R.id.textView12a));

		// The year picker shows the year column, not month or day, and gives the year.
		Backend.click(query, R.id.imgBtn_prodyear_hz);
		android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The picker's year and month views are found through the platform's own ids, looked up by
		// name from the system resources.
		assertEquals(View.VISIBLE, picker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android")).getVisibility());
		assertEquals(View.GONE, picker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android")).getVisibility());
		Notes.confirm();
		// Confirming without changing anything gives the current year.
		Notes.shows(query, R.id.et_prodyear_hz, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + "");
	}

	@Test
	public void keepsTheSavedSummaryModeWhenConfirmedAsShown() {
		MainActivity main = Backend.login();
		CXBalanceActivity query = Backend.open(main, CXBalanceActivity.class, "1509", "供销平衡分析");
		Backend.click(query, R.id.tv_summaryway_hz);
		// Picking list item 1 shows "商品,颜色" and sends hzfs 1.
		org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Notes.confirm();
		Notes.shows(query, R.id.tv_summaryway_hz, "商品,颜色");
		Backend.click(query, R.id.Btn_select_rank_hz);
		assertEquals(1, Backend.nextStarted(query).getIntExtra("hzfs", -1));

		// The next visit shows the saved mode; confirming it as shown queries by it.
		query = Backend.open(main, CXBalanceActivity.class, "1509", "供销平衡分析");
		Backend.click(query, R.id.tv_summaryway_hz);
		Notes.confirm();
		Notes.shows(query, R.id.tv_summaryway_hz, "商品,颜色");
		Backend.click(query, R.id.Btn_select_rank_hz);
		assertEquals(1, Backend.nextStarted(query).getIntExtra("hzfs", -1));
	}
}
