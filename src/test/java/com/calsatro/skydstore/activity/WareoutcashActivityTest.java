/*
 * Sends a wholesale note to the cash desk and settles it there. A charge type is added and a 20
 * charge is attached to the note before it is committed through a confirmation dialog. The cash
 * desk lists the note, and opening it shows its shop and charge. The pay screen expects 300;
 * typing 400 raises a question naming 100 on the customer's account, which is cancelled, and 300
 * is then confirmed so the pay screen finishes.
 */
package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthAddActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthModiActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthPayActivity;
import com.calsatro.skydstore.sell.SaleSteps;

/**
 * A wholesale note sent to the cash desk is listed there with its customer and totals, and
 * settled there: opened with its shop and charges, paid in full after a mistyped amount is
 * cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class WareoutcashActivityTest {
	@Test
	public void listsTheNotesSentToTheCashier() throws Exception {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		WareouthAddActivity add = SaleSteps.wholesaleNote(main);
		String noteno = SaleSteps.text(add, R.id.tv_wareouth_add_danjuhao);
		// The new charge type's id comes back in the answer's msg field and is used as cgid in the
		// cost list below.
		String cgid = SaleSteps.post("addcharges", "cgname", "运费").optString("msg");
		// Attaches one 20 charge to the note, which the modify screen later shows in
		// tv_wareouth_add_charge.
		SaleSteps.post("savewareoutcost", "noteno", noteno, "costlist", new JSONArray().put(new JSONObject().put("cgid", cgid).put("curr", "20")));
		SaleSteps.menu(add, R.id.img_common_options_option, R.id.re_wareouth_commons_commit);
		assertEquals("是否确定提交单据到收银台？",
				org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the dialog submits the note, and the add screen finishing is the sign that
		// the submission went through.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> add.isFinishing());

		WareoutcashActivity cash = Backend.open(main, WareoutcashActivity.class, "1207", "收银台");
		final ListView notes = (ListView) cash.findViewById(R.id.lv_wareinh);
		// Exactly one row is expected, since the submitted note is the only one at the cash desk.
		Backend.waitFor(() -> notes.getAdapter() != null && SaleSteps.rows(notes).size() == 1);
		String row = SaleSteps.rows(notes).get(0);
		// The row text is passed as the assertion message, so a failure shows what the row held.
		assertTrue(row, row.contains(noteno) && row.contains("张三商行") && row.contains("300"));

		// The click passes a freshly built row view for position 0 to open that note in the modify
		// screen.
		notes.performItemClick(notes.getAdapter().getView(0, null, notes), 0, 0);
		final WareouthModiActivity modi = Backend.start(Backend.nextStarted(cash));
		SaleSteps.waitText(modi, R.id.tv_wareouth_add_shopName, "一号店");
		assertEquals("20", SaleSteps.text(modi, R.id.tv_wareouth_add_charge));
		final ListView lines = (ListView) modi.findViewById(R.id.id_stickynavlayout_innerscrollview);
		Backend.waitFor(() -> lines.getAdapter() != null && SaleSteps.rows(lines).size() >= 1);
		SaleSteps.menu(modi, R.id.img_common_options_option, R.id.re_wareouth_jiezhang);
		Intent started = Backend.nextStarted(modi);
		final WareouthPayActivity pay = SaleSteps.startFocused(started);
		SaleSteps.waitText(pay, R.id.tv_wareouthpay_bendanyingshou, "300");
		final View ways = pay.findViewById(R.id.linear_wareouthpay);
		// Waits for the two payment-way edit fields to appear before typing into the first.
		Backend.waitFor(() -> SaleSteps.edits(ways).size() == 2);
		// The field is focused and then filled, in the order a user's typing would give.
		SaleSteps.edits(ways).get(0).requestFocus();
		SaleSteps.edits(ways).get(0).setText("400");
		// 400 typed for 300: the question names the difference, and is cancelled
		Backend.click(pay, R.id.btn_wareouthpay_commit);
		String ask = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// 400 typed against 300 due leaves 400 - 300 = 100, so the question must start with
		// 客户挂账100.
		assertTrue(ask, ask.startsWith("客户挂账100"));
		// The negative button cancels, leaving the pay screen open for a second try.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SaleSteps.edits(ways).get(0).requestFocus();
		SaleSteps.edits(ways).get(0).setText("300");
		Backend.click(pay, R.id.btn_wareouthpay_commit);
		// With 300 typed the amount matches what is due; confirming lets the pay screen finish,
		// which the wait checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> pay.isFinishing());
	}
}
