/*
 * Runs the sales-charge add flow under Robolectric. A customer and a charge type are seeded and
 * both are picked on the add screen. FundJob then enters two amounts and checks the
 * missing-customer refusal. The list it returns is checked for the sum and count.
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
import com.calsatro.skydstore.activity.Sell.income.IncomecostActivity;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.domain.Customer;

/** Sales charges added (one saved, one submitted), refused when empty, listed back with their sum. */
@RunWith(RobolectricTestRunner.class)
public class IncomecostActivityTest {
	@Test
	public void addsNotesAndListsThem() {
		MainActivity main = Backend.login();
		String custid = Notes.seed("addcustomer", "custname", "乙客户");
		// Both the customer and the charge must exist before the picks below can hand them back to
		// the add screen.
		String cgid = Notes.seed("addcharges", "cgname", "运费");
		Activity list = new FundJob(main, IncomecostActivity.class, "1608", "销售费用")
				.pick(R.id.txt_custname_imc_a, 31, "customer", new Customer(custid, "乙客户"))
				.pick(R.id.txt_charges_imc_a, 3, "charges", new Charges("运费", cgid))
				.ids(R.id.txt_curr_imc_a, R.id.saveBtn_imc_a, R.id.commitBtn_imc_a).refuses("未选择客户")
				.run("100", "50.5", R.id.incomecostLV_imc);
		// 150.50 is 100 + 50.5, the two amounts given to run; 2 is one row per amount.
		Notes.shows(list, R.id.view_suncurr_imc, "150.50");
		assertEquals("2", Notes.text(list, R.id.tv_common_totalRecord));
	}
}
