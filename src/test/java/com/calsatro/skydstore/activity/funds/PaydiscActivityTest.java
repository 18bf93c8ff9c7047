/*
 * Runs the purchase allowance flow under Robolectric. FundJob adds two amounts with a supplier
 * picked, and the listed rows are read for their state. The same job is reused to revoke the
 * second row, and it checks the list it returns for that row's state.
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
import com.calsatro.skydstore.activity.PaydiscActivity;
import com.calsatro.skydstore.domain.Paydisc;
import com.calsatro.skydstore.domain.Provide;

/** Purchase allowances added (one saved, one submitted), refused when empty, listed back with their sum; the submitted one revoked. */
@RunWith(RobolectricTestRunner.class)
public class PaydiscActivityTest {
	@Test
	public void addsNotesAndListsThem() {
		MainActivity main = Backend.login();
		String provid = Notes.seed("addprovide", "provname", "甲供应商");
		FundJob job = new FundJob(main, PaydiscActivity.class, "1603", "采购折让")
				.pick(R.id.imgbtn_provname_pd_a, 32, "provide", new Provide(provid, "甲供应商"))
				.ids(R.id.txt_curr_pd_a, R.id.saveBtn_pd_a, R.id.commitBtn_pd_a).refuses("供应商不能为空");
		// job is kept so that the same configured job can run revoke afterwards.
		Activity list = job.run("100", "50.5", R.id.paydiscLV_pd);
		// 150.50 is 100 + 50.5 from the two amounts given to run.
		Notes.shows(list, R.id.view_suncurr_pd, "150.50");
		assertEquals("2", Notes.text(list, R.id.tv_common_totalRecord));
		// Row 1 holds the 50.5 amount, as typed, with statetag 1.
		Paydisc submitted = (Paydisc) FundJob.list(list, R.id.paydiscLV_pd).getItemAtPosition(1);
		assertEquals("50.5", submitted.getCurr());
		assertEquals(1, submitted.getStatetag());
		// The list is replaced by the activity revoke returns before the state is read again.
		list = job.revoke(list, R.id.paydiscLV_pd, 1, R.id.txt_curr_pd_m);
		// After the revoke, row 1 reads statetag 0.
		assertEquals(0, ((Paydisc) FundJob.list(list, R.id.paydiscLV_pd).getItemAtPosition(1)).getStatetag());
	}
}
