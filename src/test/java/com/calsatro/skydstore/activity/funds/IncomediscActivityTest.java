/*
 * Runs the sales allowance flow under Robolectric. FundJob adds two amounts with a customer
 * picked, and the listed rows are read for their state. The same job is reused to revoke the
 * second row, and it checks the revoked list for that row's state.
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
import com.calsatro.skydstore.activity.IncomediscActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Incomedisc;

/** Sales allowances added (one saved, one submitted), refused when empty, listed back with their sum; the submitted one revoked. */
@RunWith(RobolectricTestRunner.class)
public class IncomediscActivityTest {
	@Test
	public void addsNotesAndListsThem() {
		MainActivity main = Backend.login();
		String custid = Notes.seed("addcustomer", "custname", "乙客户");
		FundJob job = new FundJob(main, IncomediscActivity.class, "1609", "销售折让")
				.pick(R.id.txt_custname_icd_a, 31, "customer", new Customer(custid, "乙客户"))
				.ids(R.id.txt_curr_icd_a, R.id.saveBtn_icd_a, R.id.commitBtn_icd_a).refuses("客户不能为空");
		// job is kept in a variable because the same configured job is reused for revoke below.
		Activity list = job.run("100", "50.5", R.id.incomediscLV_icd);
		Notes.shows(list, R.id.view_suncurr_icd, "150.50");
		assertEquals("2", Notes.text(list, R.id.tv_common_totalRecord));
		// Row 1 holds the 50.5 amount and statetag 1, the state checked before revoking.
		Incomedisc submitted = (Incomedisc) FundJob.list(list, R.id.incomediscLV_icd).getItemAtPosition(1);
		// The row object keeps the amount as typed ("50.5"), unlike the sum view, which shows
		// "150.50".
		assertEquals("50.5", submitted.getCurr());
		assertEquals(1, submitted.getStatetag());
		// list is replaced by the activity revoke returns, and the state is read from that one.
		list = job.revoke(list, R.id.incomediscLV_icd, 1, R.id.txt_curr_icd_m);
		// After the revoke the same row reads statetag 0.
		assertEquals(0, ((Incomedisc) FundJob.list(list, R.id.incomediscLV_icd).getItemAtPosition(1)).getStatetag());
	}
}
