/*
 * Runs the purchase payment screens under Robolectric, starting each follow-on screen from the
 * queued intent. The add screen is driven by hand and must stay open between a save and a commit.
 * The helpers modify and handBack must be called as a pair: modify peeks the started intent,
 * leaving it queued, and handBack takes that same intent off the queue to deliver the result.
 * Further tests cover editing, revoking, deleting, filtering by supplier and the balance shown
 * when the supplier is changed.
 */
package com.calsatro.skydstore.activity.funds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Buy.PaycurrActivity;
import com.calsatro.skydstore.activity.Buy.PaycurrAddActivity;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Paycurr;
import com.calsatro.skydstore.domain.Provide;

/** Purchase payments added (one saved, one submitted) and listed back with their sum. */
@RunWith(RobolectricTestRunner.class)
public class PaycurrActivityTest {
	@Test
	public void addsPaymentsAndListsThem() {
		MainActivity main = Backend.login();
		String provid = Notes.seed("addprovide", "provname", "甲供应商");
		String payid = Notes.seed("addpayway", "payname", "现金");
		PaycurrActivity list = Backend.open(main, PaycurrActivity.class, "1601", "采购付款");
		Backend.click(list, R.id.img_common_add);
		PaycurrAddActivity add = Backend.start(Backend.nextStarted(list));
		// Saving before anything is picked must show the missing-supplier toast.
		Backend.click(add, R.id.saveBtn_pc_a);
		Notes.toast("未选择供应商");
		Backend.click(add, R.id.txt_provname_pc_a);
		Notes.back(add, 32, "provide", new Provide(provid, "甲供应商"));
		Backend.click(add, R.id.txt_payno_pc_a);
		Notes.back(add, 3, "payway", new PayWay(payid, "现金", "01"));
		Backend.type(add, R.id.txt_curr_pc_a, "100");
		Backend.click(add, R.id.saveBtn_pc_a);
		Notes.toast("添加成功");
		// The same add screen is reused after the save, and the supplier is picked again for the
		// second payment.
		Backend.click(add, R.id.txt_provname_pc_a);
		Notes.back(add, 32, "provide", new Provide(provid, "甲供应商"));
		// -100 is no payable owed less the 100 just paid to this supplier.
		Notes.shows(add, R.id.tv_ljqk, "-100");
		Backend.click(add, R.id.txt_payno_pc_a);
		Notes.back(add, 3, "payway", new PayWay(payid, "现金", "01"));
		Backend.type(add, R.id.txt_curr_pc_a, "50.5");
		// Commit asks for confirmation first; the success toast comes only after it is confirmed.
		Backend.click(add, R.id.commitBtn_pc_a);
		Notes.confirm();
		Notes.toast("提交成功");

		// A fresh list is opened to read what was stored.
		PaycurrActivity again = Backend.open(main, PaycurrActivity.class, "1601", "采购付款");
		ListView rows = Notes.rows(again, R.id.paycurrLV_pc, 2);
		// 150.50 is 100 + 50.5, the two amounts entered.
		Notes.shows(again, R.id.view_suncurr_pc, "150.50");
		assertEquals("2", Notes.text(again, R.id.tv_common_totalRecord));
		// Row 0 is the 100 payment, with the supplier and payment way names filled in on the row.
		Paycurr first = (Paycurr) rows.getItemAtPosition(0);
		assertEquals("甲供应商", first.getProvname());
		assertEquals("现金", first.getPayname());
		assertEquals("100", first.getCurr());
	}

	/** Opens a listed note's modify screen as the list does and hands its result back. */
	private static android.app.Activity modify(PaycurrActivity list, int position) {
		// position is used both as the child index and as the item position, which assumes the
		// rows are on screen.
		ListView rows = (ListView) list.findViewById(R.id.paycurrLV_pc);
		rows.performItemClick(rows.getChildAt(position), position, position);
		// peek leaves the intent queued for handBack to take.
		android.app.Activity modi = Backend.start(shadowOf(list).peekNextStartedActivityForResult().intent);
		Notes.filled(modi, R.id.txt_curr_pc_m);
		return modi;
	}

	/**
	 * Waits until the modify screen is finishing, then takes the next queued started intent, the
	 * one modify peeked, and delivers the screen's result code and intent to the list.
	 */
	private static void handBack(PaycurrActivity list, final android.app.Activity modi) {
		Backend.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return modi.isFinishing();
			}
		});
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(modi).getResultCode(),
				shadowOf(modi).getResultIntent());
	}

	/** A listed payment modified, a submitted one revoked to a draft, a draft deleted. */
	@Test
	public void modifiesRevokesAndDeletes() {
		MainActivity main = Backend.login();
		String provid = Notes.seed("addprovide", "provname", "甲供应商");
		String payid = Notes.seed("addpayway", "payname", "现金");
		Notes.seed("addpaycurr", "provid", provid, "payid", payid, "curr", "100", "handno", "", "remark", "");
		// The second payment is seeded with statetag 1 so that it can be revoked below.
		Notes.seed("addpaycurr", "provid", provid, "payid", payid, "curr", "50", "handno", "", "remark", "", "statetag", "1");
		PaycurrActivity list = Backend.open(main, PaycurrActivity.class, "1601", "采购付款");
		Notes.rows(list, R.id.paycurrLV_pc, 2);
		// 150.00 is 100 + 50 before any change.
		Notes.shows(list, R.id.view_suncurr_pc, "150.00");

		android.app.Activity modi = modify(list, 0);
		assertEquals("100", Notes.text(modi, R.id.txt_curr_pc_m));
		// A zero amount must be refused before the valid one is tried on the same screen.
		Backend.type(modi, R.id.txt_curr_pc_m, "0");
		Backend.click(modi, R.id.saveBtn_pc_m);
		Notes.toast("金额不能为0");
		Backend.type(modi, R.id.txt_curr_pc_m, "120");
		Backend.click(modi, R.id.saveBtn_pc_m);
		Notes.toast("修改成功");
		handBack(list, modi);
		// 170.00 is the edited 120 plus the 50.
		assertEquals("170.00", Notes.text(list, R.id.view_suncurr_pc));

		modi = modify(list, 1);
		// Revoke and delete are reached through the options button's popup, found through the
		// modify screen's mPopupWindow, and each is confirmed.
		Backend.click(modi, R.id.img_common_options_option);
		Notes.popup(modi, "mPopupWindow", R.id.re_revoke);
		Notes.confirm();
		Notes.toast("撤单成功");
		handBack(list, modi);
		// The revoked payment, still in row 1, reads statetag 0.
		assertEquals(0, ((Paycurr) ((ListView) list.findViewById(R.id.paycurrLV_pc)).getItemAtPosition(1)).getStatetag());

		// Row 0 is the 120 draft, which is deleted next.
		modi = modify(list, 0);
		Backend.click(modi, R.id.img_common_options_option);
		Notes.popup(modi, "mPopupWindow", R.id.re_shanchu);
		Notes.confirm();
		Notes.toast("删除成功");
		handBack(list, modi);
		// Only the 50 payment is left after the delete.
		assertEquals("50.00", Notes.text(list, R.id.view_suncurr_pc));

		PaycurrActivity again = Backend.open(main, PaycurrActivity.class, "1601", "采购付款");
		// A fresh list shows one row, which shows that the delete and the revoke were both stored.
		Paycurr left = (Paycurr) Notes.rows(again, R.id.paycurrLV_pc, 1).getItemAtPosition(0);
		assertEquals("50", left.getCurr());
		assertEquals(0, left.getStatetag());
	}

	/** The list filtered by one supplier through the filter screen. */
	@Test
	public void filtersBySupplier() {
		MainActivity main = Backend.login();
		String a = Notes.seed("addprovide", "provname", "甲供应商");
		String b = Notes.seed("addprovide", "provname", "乙供应商");
		String payid = Notes.seed("addpayway", "payname", "现金");
		Notes.seed("addpaycurr", "provid", a, "payid", payid, "curr", "100", "handno", "", "remark", "");
		Notes.seed("addpaycurr", "provid", b, "payid", payid, "curr", "50", "handno", "", "remark", "");
		Notes.seed("addpaycurr", "provid", b, "payid", payid, "curr", "30", "handno", "", "remark", "");
		PaycurrActivity list = Backend.open(main, PaycurrActivity.class, "1601", "采购付款");
		Notes.rows(list, R.id.paycurrLV_pc, 3);
		Backend.click(list, R.id.img_common_filter);
		// The filter screen's intent is kept so that its result answers that request.
		android.content.Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		final android.app.Activity filter = Backend.start(started);
		Backend.click(filter, R.id.txt_provname_pc_f);
		Notes.back(filter, 32, "provide", new Provide(b, "乙供应商"));
		Backend.click(filter, R.id.saveBtn_pc_f);
		shadowOf(list).receiveResult(started, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		Notes.rows(list, R.id.paycurrLV_pc, 2);
		// Only supplier b's two payments remain: 50 + 30 = 80.00.
		Notes.shows(list, R.id.view_suncurr_pc, "80.00");
	}

	/** A draft payment's supplier changed in its modify screen; the balance shown is the new supplier's. */
	@Test
	public void showsTheChangedSuppliersBalance() {
		MainActivity main = Backend.login();
		String a = Notes.seed("addprovide", "provname", "甲供应商");
		String b = Notes.seed("addprovide", "provname", "乙供应商");
		String payid = Notes.seed("addpayway", "payname", "现金");
		Notes.seed("addpaycurr", "provid", a, "payid", payid, "curr", "100", "handno", "", "remark", "");
		Notes.seed("addpaycurr", "provid", b, "payid", payid, "curr", "30", "handno", "", "remark", "");
		PaycurrActivity list = Backend.open(main, PaycurrActivity.class, "1601", "采购付款");
		Notes.rows(list, R.id.paycurrLV_pc, 2);
		android.app.Activity modi = modify(list, 0);
		// Row 0 is supplier a's 100 payment, shown as a balance of -100.
		Notes.shows(modi, R.id.tv_ljqk, "-100");
		Backend.click(modi, R.id.imgbtn_provname_pc_m);
		Notes.back(modi, 32, "provide", new Provide(b, "乙供应商"));
		// After supplier b is picked, the balance follows b's 30 payment: -30.
		Notes.shows(modi, R.id.tv_ljqk, "-30");
	}
}
