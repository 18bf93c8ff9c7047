/*
 * Covers the 零售出库汇总 query screen and the report it starts. The first test pays one retail note and
 * leaves a second unpaid, then reads the report row and footers. The other two tests never reach
 * the report; they read the Intent the query would start. One checks that a ware picked through
 * the picker is sent as its id, and the other checks that the summary way chosen in a dialog is
 * sent as hzfs and is shown again on a freshly opened screen.
 */
package com.calsatro.skydstore.activity.Sell.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.singleSell.ShopsalehAdd2Activity;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.sell.SaleSteps;

/** 零售出库汇总 by ware: the paid retail note's ware with its quantity, colours and money; an unpaid note left out. */
@RunWith(RobolectricTestRunner.class)
public class LsrbhzzActivityTest {
	@Test
	public void sumsPaidRetailLinesByWare() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		ShopsalehAdd2Activity add = SaleSteps.retailNote(main);
		// Only this note is paid; the note opened next is not.
		SaleSteps.payRetail(add, "300");
		SaleSteps.retailNote(main);

		LsrbhzzActivity query = Backend.open(main, LsrbhzzActivity.class, "1203", "零售出库汇总");
		Backend.click(query, R.id.Btn_select_rank);
		final LsrbhzzlActivity report = Backend.start(Backend.nextStarted(query));
		final ListView list = (ListView) report.findViewById(R.id.infoList);
		Backend.waitFor(() -> list.getAdapter() != null && SaleSteps.rows(list).size() == 1);
		String row = SaleSteps.rows(list).get(0);
		// A001 is shown with quantity 3, 2 colours and 300 in money.
		assertTrue(row, row.contains("A001") && row.contains("衬衫") && row.contains("|3|2|300"));
		assertEquals("3", SaleSteps.text(report, R.id.tv_amount));
		// Only the leading 300 is checked, so decimal places after it still pass.
		assertTrue(SaleSteps.text(report, R.id.tv_curr).startsWith("300"));
	}

	@Test
	public void queriesByThePickedWaresId() throws Exception {
		MainActivity main = Backend.login();
		LsrbhzzActivity query = Backend.open(main, LsrbhzzActivity.class, "1203", "零售出库汇总");
		Backend.click(query, R.id.imgBtn_wareno);
		Intent picker = Backend.nextStarted(query);
		WareCode ware = new WareCode();
		ware.setWareId("77");
		ware.setWareno("A001");
		// Robolectric does not run the picker, so its result is delivered by hand: a WareCode
		// whose id (77) differs from its number (A001).
		shadowOf(query).receiveResult(picker, 1, new Intent().putExtra("warecode", ware));
		Backend.click(query, R.id.Btn_select_rank);
		JSONObject json = new JSONObject(Backend.nextStarted(query).getStringExtra("json"));
		// The query carries the picked ware's id, not its number.
		assertEquals("77", json.optString("wareid"));
	}

	@Test
	public void aReopenedScreenGroupsByTheSavedSummaryWay() {
		MainActivity main = Backend.login();
		LsrbhzzActivity query = Backend.open(main, LsrbhzzActivity.class, "1203", "零售出库汇总");
		Backend.click(query, R.id.tv_summaryway);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The sixth entry is expected to show as 品牌 and to be sent as hzfs 5.
		shadowOf(d).clickOnItem(5);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> "品牌".equals(SaleSteps.text(query, R.id.tv_summaryway)));
		Backend.click(query, R.id.Btn_select_rank);
		assertEquals(5, Backend.nextStarted(query).getIntExtra("hzfs", -1));

		// A new instance must start on 品牌 without any dialog, so the choice is kept beyond the
		// first screen.
		LsrbhzzActivity again = Backend.open(main, LsrbhzzActivity.class, "1203", "零售出库汇总");
		assertEquals("品牌", SaleSteps.text(again, R.id.tv_summaryway));
		Backend.click(again, R.id.Btn_select_rank);
		assertEquals(5, Backend.nextStarted(again).getIntExtra("hzfs", -1));
	}
}
