/*
 * Follows a 300 retail note through checkout. The pay screen is started from the note, and the
 * test waits for the total and the two pay-way fields. A discount application with nothing entered
 * is refused. The pay ways are filled, the change is checked, and the payment is submitted and
 * confirmed. The pay screen's result is handed back to the note, and the history list must then
 * show the paid note.
 */
package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.singleSell.ShopsalehActivity;
import com.calsatro.skydstore.activity.Sell.singleSell.ShopsalehAdd2Activity;
import com.calsatro.skydstore.sell.SaleSteps;

/** A retail note's checkout (收款) in cash, after an empty discount application is refused. */
@RunWith(RobolectricTestRunner.class)
public class ShopsalepayActivityTest {
	@Test
	public void collectsCashAndTheNoteIsPaid() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		ShopsalehAdd2Activity add = SaleSteps.retailNote(main);
		String noteno = SaleSteps.text(add, R.id.tv_shopsaleh_add_danjuhao);
		Backend.click(add, R.id.btn_shopsaleh_shoukuan);
		Intent started = Backend.nextStarted(add);
		final ShopsalepayActivity pay = SaleSteps.startFocused(started);
		SaleSteps.waitText(pay, R.id.tv_shopsalepay_heji, "300.00");
		final View ways = pay.findViewById(R.id.linear_shopsalepay);
		// The pay ways are built after the screen starts, so the test waits until both input
		// fields exist.
		Backend.waitFor(() -> SaleSteps.edits(ways).size() == 2);

		Backend.click(pay, R.id.btn_shopsalepay_apply);
		// Applying with no points, coupon or stored-value card entered is refused with this toast.
		SaleSteps.waitToast("积分抵扣,优惠券额,储值卡选项，至少一个不为空！");

		SaleSteps.edits(ways).get(0).requestFocus();
		SaleSteps.edits(ways).get(0).setText("200");
		SaleSteps.edits(ways).get(1).requestFocus();
		SaleSteps.edits(ways).get(1).setText("150");
		// Collected is 200 + 150 = 350.00.
		assertEquals("350.00", SaleSteps.text(pay, R.id.tv_shopsalepay_shoukuanheji));
		// The change is 350 − 300 = 50, shown without decimals.
		assertEquals("50", SaleSteps.text(pay, R.id.tv_shopsalepay_zhaoling));
		Backend.click(pay, R.id.btn_shopsalepay_commit);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SaleSteps.waitToast("提交成功");
		Backend.waitFor(() -> pay.isFinishing());
		// The pay screen's result is delivered to the note screen, which Robolectric does not do
		// by itself.
		SaleSteps.giveBack(add, started, pay);

		final ShopsalehActivity history = Backend.start(new Intent(add, ShopsalehActivity.class));
		final ListView notes = (ListView) history.findViewById(R.id.lv_wareinh);
		Backend.waitFor(() -> notes.getAdapter() != null && SaleSteps.rows(notes).size() == 1);
		String row = SaleSteps.rows(notes).get(0);
		// One row in the history shows the paid note by number, amount and operator.
		assertTrue(row, row.contains(noteno) && row.contains("300") && row.contains("ADMIN"));
	}
}
