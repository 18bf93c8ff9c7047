/*
 * Checks the 零售记账日报 report for a retail note paid in two ways. The query is run twice from the
 * same screen. First it covers a later day, where only the footer and a dismissed dialog show that
 * loading has ended, and no adapter is ever set. Then it covers today, read from the screen's
 * default start time. Tapping the row's note number opens 单据详情 for that note.
 */
package com.calsatro.skydstore.activity.Sell.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.NoteDetailsActivity;
import com.calsatro.skydstore.activity.Sell.singleSell.ShopsalehAdd2Activity;
import com.calsatro.skydstore.buy.Docs;
import com.calsatro.skydstore.sell.SaleSteps;

/**
 * 零售记账日报 of today: the paid retail note with its sums and its payments by pay way,
 * opened in 单据详情; a later day lists nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class XsjzrbActivityTest {
	@Test
	public void sumsTodaysPaidRetailNotes() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		ShopsalehAdd2Activity add = SaleSteps.retailNote(main);
		String noteno = SaleSteps.text(add, R.id.tv_shopsaleh_add_danjuhao);
		// 300 is paid as 200 and 100 in two pay ways, and they show as separate amounts in the
		// row.
		SaleSteps.payRetail(add, "200", "100");

		XsjzrbActivity query = Backend.open(main, XsjzrbActivity.class, "1202", "零售记账日报");
		// The default start time is kept so that today's range can be typed back later.
		String today = SaleSteps.text(query, R.id.tv_startTime_pc);
		Backend.type(query, R.id.tv_startTime_pc, "2030-01-01 00:00");
		Backend.type(query, R.id.tv_overTime_pc, "2030-01-01 23:59");
		Backend.click(query, R.id.Btn_select_pc);
		final XsjzrblActivity later = Backend.start(Backend.nextStarted(query));
		// With no rows there is no adapter to wait for, so the wait is on a footer of 0 and the
		// loading dialog having been created and closed.
		Backend.waitFor(() -> "0".equals(SaleSteps.text(later, R.id.totalamt)) && Docs.<Dialog>field(later, "dialog") != null
				&& !Docs.<Dialog>field(later, "dialog").isShowing());
		assertEquals(null, ((ListView) later.findViewById(R.id.infoList)).getAdapter());

		Backend.type(query, R.id.tv_startTime_pc, today);
		// The first ten characters are the date part of the default start time, and the end is
		// that day at 23:59.
		Backend.type(query, R.id.tv_overTime_pc, today.substring(0, 10) + " 23:59");
		Backend.click(query, R.id.Btn_select_pc);
		final XsjzrblActivity report = Backend.start(Backend.nextStarted(query));
		final ListView list = (ListView) report.findViewById(R.id.infoList);
		Backend.waitFor(() -> list.getAdapter() != null && SaleSteps.rows(list).size() == 1);
		// Line breaks are stripped so the row can be matched as one string.
		String row = SaleSteps.rows(list).get(0).replaceAll("[\\r\\n]", "");
		// The row needs the note number, a quantity of 3 with 300, and the operator followed by
		// both payments with two decimals.
		assertTrue(noteno + " " + row, row.contains(noteno) && row.contains("|3|300|") && row.contains("ADMIN|200.00|100.00"));
		assertTrue(SaleSteps.text(report, R.id.totalcurr), SaleSteps.text(report, R.id.totalcurr).startsWith("300"));
		assertEquals("3", SaleSteps.text(report, R.id.totalamt));
		// The view is built from the adapter so the note number's own click handler can be fired.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_noteno_item).performClick();
		NoteDetailsActivity note = Backend.start(Backend.nextStarted(report));
		SaleSteps.waitText(note, R.id.tv_note_detail_house, "一号店");
		assertEquals("ADMIN", SaleSteps.text(note, R.id.tv_note_detail_operant));
	}
}
