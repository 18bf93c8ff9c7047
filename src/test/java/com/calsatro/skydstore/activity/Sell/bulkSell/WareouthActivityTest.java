package com.calsatro.skydstore.activity.Sell.bulkSell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.sell.SaleSteps;

/** J51: a wholesale note made from 客户销售, paid in part (the rest on account, within the credit), listed back. */
@RunWith(RobolectricTestRunner.class)
public class WareouthActivityTest {
	@Test
	public void makesANoteCollectsPaymentAndListsIt() {
		MainActivity main = Backend.login();
		String custid = SaleSteps.seed()[1];
		// The customer may owe up to 100 on account.
		SaleSteps.post("updatecustomerbyid", "custid", custid, "creditok", "1", "creditcurr", "100");
		final WareouthAddActivity add = SaleSteps.wholesaleNote(main);
		String noteno = SaleSteps.text(add, R.id.tv_wareouth_add_danjuhao);
		assertEquals("张三商行", SaleSteps.text(add, R.id.tv_wareouth_add_custName));
		assertEquals("300.00", SaleSteps.text(add, R.id.tv_wareouth_showTotalMoney));

		SaleSteps.menu(add, R.id.img_common_options_option, R.id.re_wareouth_jiezhang);
		Intent started = Backend.nextStarted(add);
		final WareouthPayActivity pay = SaleSteps.startFocused(started);
		SaleSteps.waitText(pay, R.id.tv_wareouthpay_bendanyingshou, "300");
		final View ways = pay.findViewById(R.id.linear_wareouthpay);
		Backend.waitFor(() -> SaleSteps.edits(ways).size() == 2);
		SaleSteps.edits(ways).get(0).requestFocus();
		SaleSteps.edits(ways).get(0).setText("100");
		SaleSteps.edits(ways).get(1).requestFocus();
		SaleSteps.edits(ways).get(1).setText("50");
		assertTrue(SaleSteps.text(pay, R.id.tv_wareouthpay_shoukuanheji).matches("150(\\.00?)?"));
		// 150 left on account is more than the credit: refused.
		Backend.click(pay, R.id.btn_wareouthpay_commit);
		SaleSteps.waitToast("挂账金额必须小于信用余额");
		SaleSteps.edits(ways).get(0).requestFocus();
		SaleSteps.edits(ways).get(0).setText("200");
		Backend.click(pay, R.id.btn_wareouthpay_commit);
		String ask = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertEquals("是否确认提交？", ask);
		assertTrue(SaleSteps.text(pay, R.id.tv_wareouthpay_guazhang).matches("50(\\.00?)?"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> pay.isFinishing());
		SaleSteps.giveBack(add, started, pay);

		final WareouthActivity list = Backend.open(main, WareouthActivity.class, "1302", "客户销售");
		final ListView notes = (ListView) list.findViewById(R.id.lv_wareinh);
		Backend.waitFor(() -> notes.getAdapter() != null && SaleSteps.rows(notes).size() == 1);
		String row = SaleSteps.rows(notes).get(0);
		assertTrue(row, row.contains(noteno) && row.contains("张三商行") && row.contains("300"));
		assertEquals("3", SaleSteps.text(list, R.id.tv_totalSum));
	}
}
