package com.calsatro.skydstore.activity.funds;

import static org.junit.Assert.assertEquals;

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

/** J81: purchase payments added (one saved, one submitted) and listed back with their sum. */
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
		Backend.click(add, R.id.saveBtn_pc_a);
		Notes.toast("未选择供应商");
		Backend.click(add, R.id.txt_provname_pc_a);
		Notes.back(add, 32, "provide", new Provide(provid, "甲供应商"));
		Backend.click(add, R.id.txt_payno_pc_a);
		Notes.back(add, 3, "payway", new PayWay(payid, "现金", "01"));
		Backend.type(add, R.id.txt_curr_pc_a, "100");
		Backend.click(add, R.id.saveBtn_pc_a);
		Notes.toast("添加成功");
		Backend.click(add, R.id.txt_provname_pc_a);
		Notes.back(add, 32, "provide", new Provide(provid, "甲供应商"));
		Backend.click(add, R.id.txt_payno_pc_a);
		Notes.back(add, 3, "payway", new PayWay(payid, "现金", "01"));
		Backend.type(add, R.id.txt_curr_pc_a, "50.5");
		Backend.click(add, R.id.commitBtn_pc_a);
		Notes.confirm();
		Notes.toast("提交成功");

		PaycurrActivity again = Backend.open(main, PaycurrActivity.class, "1601", "采购付款");
		ListView rows = Notes.rows(again, R.id.paycurrLV_pc, 2);
		Notes.shows(again, R.id.view_suncurr_pc, "150.50");
		assertEquals("2", Notes.text(again, R.id.tv_common_totalRecord));
		Paycurr first = (Paycurr) rows.getItemAtPosition(0);
		assertEquals("甲供应商", first.getProvname());
		assertEquals("现金", first.getPayname());
		assertEquals("100", first.getCurr());
	}
}
