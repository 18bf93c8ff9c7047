/*
 * Exercises the payment-way screens end to end through the Backend and Steps helpers. The first
 * test adds two ways from the list opened at menu 1011 and reopens the list. It then modifies,
 * filters and deletes, with results handed back under codes 5, 7 and 6, and picks the one way
 * left. The second test adds one way from the list and another from inside the picker, then checks
 * that the picker lists both.
 */
package com.calsatro.skydstore.master;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.PayWayActivity;
import com.calsatro.skydstore.activity.PaywayHelpActivity;
import com.calsatro.skydstore.domain.PayWay;

/** Payment ways from menu 1011: add (an empty name refused), list, modify, filter, delete, pick. */
@RunWith(RobolectricTestRunner.class)
public class PayWayTest {
	/**
	 * Reads the payment name at row i; the second test also uses it on the picker's list.
	 */
	private static String name(ListView lv, int i) {
		return ((PayWay) lv.getItemAtPosition(i)).getPayname();
	}

	@Test
	public void addListModifyFilterDeleteAndPick() {
		MainActivity main = Backend.login();
		PayWayActivity list = Backend.open(main, PayWayActivity.class, "1011", "结算方式");
		Steps.shows(list, R.id.tv_common_totalRecord, "0");
		Steps.settled(list);
		Backend.click(list, R.id.img_common_add);
		Activity add = Backend.start(Backend.nextStarted(list));
		Steps.settled(add);
		Backend.click(add, R.id.saveBtn_pw_a);
		Steps.toast("名称不能为空");
		for (String name : new String[] { "支付宝", "微信" }) {
			Backend.type(add, R.id.payname_pw_a, name);
			Backend.click(add, R.id.saveBtn_pw_a);
			Steps.toast("添加成功");
		}
		Steps.shows(list, R.id.tv_common_totalRecord, "2");

		Steps.close(list);
		list = Backend.open(main, PayWayActivity.class, "1011", "结算方式");
		ListView lv = Steps.rows(list, R.id.paywayLV_pw, 2);
		// Row order is not assumed: i is 1 when row 1 holds 微信, otherwise 0.
		int i = "微信".equals(name(lv, 1)) ? 1 : 0;
		Steps.clickRow(lv, i);
		Intent toModi = Backend.nextStarted(list);
		Activity modi = Backend.start(toModi);
		Steps.settled(modi);
		Steps.shows(modi, R.id.payname_pw_m, "微信");
		Backend.type(modi, R.id.payname_pw_m, "银行卡");
		Backend.click(modi, R.id.saveBtn_pw_m);
		Steps.handBack(list, toModi, 5, Steps.result(modi, 5));
		assertEquals("银行卡", name(lv, i));

		Backend.click(list, R.id.img_common_filter);
		Intent toFilter = Backend.nextStarted(list);
		Activity filter = Backend.start(toFilter);
		// The filter uses the full new name, so exactly one row is expected.
		Backend.type(filter, R.id.payname_pw_f, "银行卡");
		Backend.click(filter, R.id.findBtn_pw_f);
		Steps.handBack(list, toFilter, 7, Steps.result(filter, 7));
		Steps.rows(list, R.id.paywayLV_pw, 1);
		assertEquals("银行卡", name(lv, 0));

		Steps.clickRow(lv, 0);
		toModi = Backend.nextStarted(list);
		modi = Backend.start(toModi);
		Steps.settled(modi);
		Steps.shows(modi, R.id.payname_pw_m, "银行卡");
		Backend.click(modi, R.id.delete_pw_m);
		Steps.confirm();
		Steps.handBack(list, toModi, 6, Steps.result(modi, 6));
		Steps.shows(list, R.id.tv_common_totalRecord, "0");

		// The picker as a payment screen opens it.
		Intent pick = new Intent(main, PaywayHelpActivity.class);
		PaywayHelpActivity help = Backend.start(pick);
		ListView hl = Steps.rows(help, R.id.helpLV, 1);
		Steps.clickRow(hl, 0);
		// The single row left is 支付宝, and the picker is expected to finish with code 3.
		Intent picked = Steps.result(help, 3);
		assertEquals("支付宝", ((PayWay) picked.getSerializableExtra("payway")).getPayname());
	}

	/** A payment way added from the picker joins the ones listed; none is replaced. */
	@Test
	public void aWayAddedFromThePickerIsAdded() {
		MainActivity main = Backend.login();
		PayWayActivity list = Backend.open(main, PayWayActivity.class, "1011", "结算方式");
		Steps.settled(list);
		Backend.click(list, R.id.img_common_add);
		Activity add = Backend.start(Backend.nextStarted(list));
		Steps.settled(add);
		Backend.type(add, R.id.payname_pw_a, "支付宝");
		Backend.click(add, R.id.saveBtn_pw_a);
		Steps.toast("添加成功");

		PaywayHelpActivity help = Backend.start(new Intent(main, PaywayHelpActivity.class));
		// The picker must show 支付宝 before the add, so the add below is the only change.
		ListView hl = Steps.rows(help, R.id.helpLV, 1);
		Backend.click(help, R.id.img_common_add_help);
		Activity add2 = Backend.start(Backend.nextStarted(help));
		Steps.settled(add2);
		Backend.type(add2, R.id.payname_pw_a, "微信");
		Backend.click(add2, R.id.saveBtn_pw_a);
		Steps.toast("添加成功");
		// The picker's own list is expected to grow to two rows without being reopened.
		Steps.rows(help, R.id.helpLV, 2);
		// Whichever row is not 微信 must be 支付宝: for rows 微信, 支付宝 the check reads row 1; for rows
		// 支付宝, 微信 it reads row 0.
		assertEquals("支付宝", name(hl, 0).equals("微信") ? name(hl, 1) : name(hl, 0));
	}
}
