package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.sell.SaleSteps;

/** 收款支付 needs a POS terminal; on another device it says so and closes. */
@RunWith(RobolectricTestRunner.class)
public class LklReceiptActivityTest {
	@Test
	public void refusesOnADeviceThatIsNoTerminal() {
		MainActivity main = Backend.login();
		LklReceiptActivity pos = Backend.open(main, LklReceiptActivity.class, "1312", "收款支付");
		SaleSteps.waitToast("该设备不支持智能POS收款！");
		assertTrue(pos.isFinishing());
	}

	/**
	 * On a P1 terminal the screen hands over to the 盛付通 one: a scanned note's card payment is
	 * recorded, the payment app answers it was not paid, and the record is cancelled so the note
	 * can be paid again.
	 */
	@Test
	public void aPaymentThatFailsLeavesTheNoteUnpaid() {
		ShadowBuild.setModel("P1");
		MainActivity main = Backend.login();
		LklReceiptActivity pos = Backend.open(main, LklReceiptActivity.class, "1312", "收款支付");
		final SUNMIReceiptActivity sunmi = Backend.start(Backend.nextStarted(pos));
		Backend.click(sunmi, R.id.btn_scan);
		Intent scan = Backend.nextStarted(sunmi);
		shadowOf(sunmi).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("code", "\"ywnoteno\":\"WA1\",\"curr\":\"50\",\"totalcurr\":\"80\",\"ywtag\":\"1\""));
		Backend.waitFor(() -> sunmi.findViewById(R.id.btn_bank_receipt).getVisibility() == View.VISIBLE);
		assertEquals("50", SaleSteps.text(sunmi, R.id.tv_curr));

		Backend.click(sunmi, R.id.btn_bank_receipt);
		Intent card = Backend.nextStarted(sunmi);
		shadowOf(sunmi).receiveResult(card, Activity.RESULT_CANCELED, new Intent().putExtra("reason", "余额不足"));
		SaleSteps.waitToast("余额不足");
		// The serial record is cancelled (statetag 2) and the pay buttons are offered again.
		Backend.waitFor(() -> SaleSteps.post("getdealrecordbyno", "noteno", "WA1", "payfs", "3").toString().contains("\"statetag\":\"2\"")
				&& sunmi.findViewById(R.id.btn_bank_receipt).getVisibility() == View.VISIBLE);
	}

	/** A note whose payment failed (statetag 2) is offered for payment again when scanned anew. */
	@Test
	public void aFailedNoteScannedAgainCanBePaid() {
		ShadowBuild.setModel("P1");
		MainActivity main = Backend.login();
		LklReceiptActivity pos = Backend.open(main, LklReceiptActivity.class, "1312", "收款支付");
		final SUNMIReceiptActivity sunmi = Backend.start(Backend.nextStarted(pos));
		Intent code = new Intent().putExtra("code", "\"ywnoteno\":\"WA2\",\"curr\":\"50\",\"totalcurr\":\"80\",\"ywtag\":\"1\"");
		Backend.click(sunmi, R.id.btn_scan);
		shadowOf(sunmi).receiveResult(Backend.nextStarted(sunmi), Activity.RESULT_OK, code);
		Backend.waitFor(() -> sunmi.findViewById(R.id.btn_bank_receipt).getVisibility() == View.VISIBLE);
		Backend.click(sunmi, R.id.btn_bank_receipt);
		shadowOf(sunmi).receiveResult(Backend.nextStarted(sunmi), Activity.RESULT_CANCELED, new Intent().putExtra("reason", "余额不足"));
		Backend.waitFor(() -> SaleSteps.post("getdealrecordbyno", "noteno", "WA2", "payfs", "3").toString().contains("\"statetag\":\"2\""));
		Backend.waitForTasks();

		Backend.click(sunmi, R.id.btn_scan);
		shadowOf(sunmi).receiveResult(Backend.nextStarted(sunmi), Activity.RESULT_OK, code);
		Backend.waitForTasks();
		assertEquals(View.VISIBLE, sunmi.findViewById(R.id.btn_bank_receipt).getVisibility());
	}
}
