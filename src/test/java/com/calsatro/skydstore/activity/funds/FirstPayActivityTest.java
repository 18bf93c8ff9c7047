/*
 * Runs the opening-payable add flow under Robolectric: a supplier is seeded, FundJob picks it on
 * the add screen, enters two amounts, checks the empty-supplier refusal, and returns the list for
 * the sum and count checks.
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
import com.calsatro.skydstore.activity.FirstPayActivity;
import com.calsatro.skydstore.domain.Provide;

/** Opening payables added (one saved, one submitted), refused when empty, listed back with their sum. */
@RunWith(RobolectricTestRunner.class)
public class FirstPayActivityTest {
	@Test
	public void addsNotesAndListsThem() {
		MainActivity main = Backend.login();
		String provid = Notes.seed("addprovide", "provname", "甲供应商");
		Activity list = new FundJob(main, FirstPayActivity.class, "1606", "期初应付款记账")
				.pick(R.id.imgbtn_provid_pay_a, 32, "provide", new Provide(provid, "甲供应商"))
				.ids(R.id.txt_curr_pay_a, R.id.saveBtn_pay_a, R.id.commitBtn_pay_a).refuses("供应商不能为空")
				.run("100", "50.5", R.id.lv_paylist);
		// 150.50 is 100 + 50.5, the two amounts given to run, with two decimals; 2 is one row per
		// amount.
		Notes.shows(list, R.id.tv_suncurr_pay, "150.50");
		assertEquals("2", Notes.text(list, R.id.tv_common_totalRecord));
	}
}
