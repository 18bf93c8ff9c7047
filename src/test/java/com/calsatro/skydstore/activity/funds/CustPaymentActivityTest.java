/*
 * Adds customer payments through the FundJob steps on the screen opened from the 应收款汇总表 entry. A
 * seeded customer and pay way are picked through their buttons, an empty customer is refused with
 * 客户不能为空, and 100 and 50.5 are entered before the list is returned.
 */
package com.calsatro.skydstore.activity.funds;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.FundJob;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.clientPayin.CustPaymentActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.PayWay;

/** Customer payments added (one saved, one submitted), refused when empty, listed back with their sum. */
@RunWith(RobolectricTestRunner.class)
public class CustPaymentActivityTest {
	@Test
	public void addsNotesAndListsThem() {
		MainActivity main = Backend.login();
		String custid = Notes.seed("addcustomer", "custname", "乙客户");
		String payid = Notes.seed("addpayway", "payname", "现金");
		Activity list = new FundJob(main, CustPaymentActivity.class, "1610", "应收款汇总表")
				.pick(R.id.imgbtn_custname_ic_a, 31, "customer", new Customer(custid, "乙客户"))
				.pick(R.id.imgbtn_payname_ic_a, 3, "payway", new PayWay(payid, "现金", "01"))
				.ids(R.id.txt_curr_ic_a, R.id.saveBtn_ic_a, R.id.commitBtn_ic_a).refuses("客户不能为空")
				.run("100", "50.5", R.id.incomecurrLV_ic);
		// The sum line adds both notes: 100 + 50.5 = 150.50.
		Notes.shows(list, R.id.view_suncurr_ic, "150.50");
		// Both notes are listed, one saved and one submitted.
		assertEquals("2", Notes.text(list, R.id.tv_common_totalRecord));
	}
}
