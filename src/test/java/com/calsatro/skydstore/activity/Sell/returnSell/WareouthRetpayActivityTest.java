/*
 * Refunds a customer return in cash through the payment screen reached from the return's options
 * menu. Lines totalling 3 make 300 due. Typing 320 brings the over-payment warning, which is
 * declined; typing 300 brings the plain confirmation. The test then reads the note from the
 * server, opens 退款明细 from the return, and reopens the return from its list to check what 打印 passes
 * on.
 */
package com.calsatro.skydstore.activity.Sell.returnSell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthRetpayActivity;
import com.calsatro.skydstore.sell.SaleSteps;

/**
 * A wholesale return refunded (退款) in cash, paying back more than due asked to be confirmed;
 * its 退款明细, and 打印 from the return reopened.
 */
@RunWith(RobolectricTestRunner.class)
public class WareouthRetpayActivityTest {
	@Test
	public void refundsAReturn() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		RefundouthActivity list = Backend.open(main, RefundouthActivity.class, "1303", "客户退货");
		Backend.click(list, R.id.btn_common_searchadd);
		final RefundouthAddActivity add = Backend.start(Backend.nextStarted(list));
		Backend.waitFor(() -> SaleSteps.text(add, R.id.tv_wareouth_add_danjuhao).length() > 0);
		SaleSteps.pick(add, R.id.re_wareouth_add_house, R.id.lv_shop_help, 0);
		SaleSteps.pick(add, R.id.re_wareouth_add_customer, R.id.helpLV, 0);
		SaleSteps.quickAdd(add, R.id.img_wareouth_add_quickadd, "2", "1");
		SaleSteps.waitText(add, R.id.tv_wareouth_showSumAmount, "3");

		SaleSteps.menu(add, R.id.img_common_options_option, R.id.re_refund);
		// The started intent is kept so that giveBack can later return the payment screen's result
		// to the return screen.
		Intent started = Backend.nextStarted(add);
		final WareouthRetpayActivity pay = SaleSteps.startFocused(started);
		// The due amount shows 300 once it has loaded; startsWith also accepts a decimal form such
		// as 300.00.
		Backend.waitFor(() -> SaleSteps.text(pay, R.id.tv_wareouthpay_bendanyingshou).startsWith("300"));
		final View ways = pay.findViewById(R.id.linear_wareouthpay);
		// The payment inputs are filled in later; two must exist before the first is used.
		Backend.waitFor(() -> SaleSteps.edits(ways).size() == 2);
		SaleSteps.edits(ways).get(0).requestFocus();
		// 320 is 20 more than the 300 due, so commit asks for confirmation with the over-payment
		// message.
		SaleSteps.edits(ways).get(0).setText("320");
		Backend.click(pay, R.id.btn_wareouthpay_commit);
		assertEquals("本次收款大于应收金额，是否确认提交？",
				org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Declining leaves the screen open, so the amount can be corrected and committed again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SaleSteps.edits(ways).get(0).setText("300");
		Backend.click(pay, R.id.btn_wareouthpay_commit);
		assertEquals("是否确认提交？", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SaleSteps.waitToast("提交成功");
		String note = SaleSteps.post("getwareoutcheck", "noteno", SaleSteps.text(add, R.id.tv_wareouth_add_danjuhao)).toString();
		// The submitted return is expected to carry STATETAG 1 and NTID 2 in the server's reply.
		assertTrue(note, note.contains("\"STATETAG\":\"1\"") && note.contains("\"NTID\":\"2\""));
		// 退款明细 shows the refund; the return reopened from its list prints (打印) it
		SaleSteps.giveBack(add, started, pay);
		Backend.click(add, R.id.btn_wareouthadd_shoukuan_detail);
		SaleSteps.waitText(Backend.start(Backend.nextStarted(add)), R.id.tv_wareouthpay_detail_shoukuanheji, "300.00");
		android.widget.ListView notes = (android.widget.ListView) Backend.open(main, RefundouthActivity.class, "1303", "客户退货").findViewById(R.id.lv_wareinh);
		Backend.waitFor(() -> notes.getAdapter() != null && SaleSteps.rows(notes).size() == 1);
		notes.performItemClick(notes.getAdapter().getView(0, null, notes), 0, 0);
		RefundouthModiActivity modi = Backend.start(Backend.nextStarted((android.app.Activity) notes.getContext()));
		Backend.waitForTasks();
		SaleSteps.menu(modi, R.id.img_common_options_option, R.id.re_dayin);
		// 打印 starts a screen whose intent carries the note as the REFOUNDOUT extra; its note
		// number must match the one made above.
		assertEquals(SaleSteps.text(add, R.id.tv_wareouth_add_danjuhao), ((com.calsatro.skydstore.domain.Wareouth) Backend.nextStarted(modi)
				.getSerializableExtra("REFOUNDOUT")).getNoteno());
	}
}
