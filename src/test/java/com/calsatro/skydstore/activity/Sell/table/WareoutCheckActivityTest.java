/*
 * Covers 商品出库复核, the wholesale reconciliation. Two submitted notes are posted straight to the
 * backend: one dated on an earlier day and unpaid, one for today with 150 paid. A third note is
 * submitted through the UI. The report's rows and their balance header are checked, as is the
 * order of the shared rows. The second test checks that confirming the summary-way dialog without
 * touching it keeps the choice saved in the WAREWORK preferences.
 */
package com.calsatro.skydstore.activity.Sell.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthAddActivity;
import com.calsatro.skydstore.sell.SaleSteps;

/**
 * 商品出库复核 by ware: the day's submitted wholesale notes' wares with their quantities and
 * money, under the day's figures (an older unpaid note before it, one paid in part that day).
 */
@RunWith(RobolectricTestRunner.class)
public class WareoutCheckActivityTest {
	@Test
	public void reconcilesSubmittedWholesaleLines() throws Exception {
		MainActivity main = Backend.login();
		String[] seeded = SaleSteps.seed();
		// A second ware, B002, gives the posted note a line distinct from the UI note's A001.
		String other = SaleSteps.post("addwarecode", "wareno", "B002", "warename", "长裤", "units", "件", "retailsale", "50").optString("msg");
		String color = SaleSteps.post("colorlist").optJSONArray("rows").optJSONObject(0).optString("COLORID");
		// Each entry is a paid-amount pair, a second key/value pair, the ware id, the price and
		// the money. For example, 2 × 100 = 200 owed from the earlier day, and 2 × 50 = 100 today,
		// of which 150 is paid. The second note uses an empty remark for the second pair, so only
		// the first carries a notedate.
		String[][] notes = { { "zpaycurr", "0", "notedate", "2020-01-05 10:00:00", seeded[2], "100", "200" }, { "zpaycurr", "150", "remark", "", other, "50", "100" } };
		for (String[] n : notes) {
			String id = SaleSteps.post("addwareouth", "houseid", seeded[0], "custid", seeded[1], "ntid", "1", "statetag", "1", n[0], n[1],
					n[2], n[3]).optString("msg");
			// addwareouth returns the note's id, but lines are added by note number, so the number
			// is looked up first.
			String noteno = SaleSteps.post("getwareouthbyid", "id", id).optJSONArray("rows").optJSONObject(0).optString("NOTENO");
			SaleSteps.post("addwareoutm", "noteno", noteno, "wareid", n[4], "colorid", color, "amount", "2", "price", n[5], "curr", n[6]);
		}
		// This note's A001 line of 300 is the day's other sale.
		WareouthAddActivity add = SaleSteps.wholesaleNote(main);
		SaleSteps.menu(add, R.id.img_common_options_option, R.id.re_wareouth_commons_commit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> add.isFinishing());

		WareoutCheckActivity query = Backend.open(main, WareoutCheckActivity.class, "1307", "商品出库复核");
		Backend.click(query, R.id.Btn_select_rank_check);
		final WareoutCheckDetailActivity report = Backend.start(Backend.nextStarted(query));
		final ListView list = (ListView) report.findViewById(R.id.lv_mybuy);
		Backend.waitFor(() -> list.getAdapter() != null && SaleSteps.rows(list).size() == 2);
		String row = SaleSteps.rows(list).get(0);
		// The header is traced from the notes: the earlier day leaves 200; today's total is 100 +
		// 300 = 400; 150 is paid; and the day's balance is 200 + 400 − 150 = 450. The header sits
		// before the B002 line in the first row.
		assertTrue(row, row.endsWith("\n上日余额:200  本日合计:400\n已收金额:150  折让金额:0  本日余额:450|B002 长裤|2|50|100"));
		row = SaleSteps.rows(list).get(1);
		// The second row holds only the A001 line, without the day's figures.
		assertTrue(row, row.contains("A001") && row.contains("衬衫") && row.contains("300") && !row.contains("本日合计"));
		// shared: the link shows the reconciliation's rows
		org.json.JSONArray shown = SaleSteps.shared(report).getJSONArray("rows");
		// The shared rows keep the list's order, B002 before A001.
		org.junit.Assert.assertEquals("B002|A001", shown.getJSONObject(0).getString("WARENO") + "|" + shown.getJSONObject(1).getString("WARENO"));
	}

	@Test
	public void confirmingTheSummaryWayUntouchedKeepsTheSavedOne() {
		MainActivity main = Backend.login();
		WareoutCheckActivity query = Backend.open(main, WareoutCheckActivity.class, "1307", "商品出库复核");
		Backend.click(query, R.id.et_worktype);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The second entry is expected to read 商品,颜色 and to be saved as 1.
		shadowOf(d).clickOnItem(1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> "商品,颜色".equals(SaleSteps.text(query, R.id.et_worktype)));
		Backend.click(query, R.id.Btn_select_rank_check);
		Backend.nextStarted(query);

		WareoutCheckActivity again = Backend.open(main, WareoutCheckActivity.class, "1307", "商品出库复核");
		Backend.click(again, R.id.et_worktype);
		AlertDialog d2 = ShadowAlertDialog.getLatestAlertDialog();
		// The reopened dialog is confirmed without a pick, and the earlier choice must survive.
		d2.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> !d2.isShowing());
		Backend.click(again, R.id.Btn_select_rank_check);
		Backend.nextStarted(again);
		assertEquals("商品,颜色", SaleSteps.text(again, R.id.et_worktype));
		// The choice lives in the WAREWORK preferences under SORTHZFS.
		assertEquals(1, main.getSharedPreferences("WAREWORK", Context.MODE_PRIVATE).getInt("SORTHZFS", -1));
	}
}
