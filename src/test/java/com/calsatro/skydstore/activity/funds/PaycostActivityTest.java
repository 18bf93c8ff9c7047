/*
 * Runs the purchase charge screens under Robolectric. One test adds two amounts through FundJob.
 * The others seed a single charge and use that one-row list: a tap on the row past the data must
 * start nothing. Opening the data row's modify screen with an empty amount must be refused on
 * submit.
 */
package com.calsatro.skydstore.activity.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.FundJob;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Buy.PaycostActivity;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.domain.Provide;

/** Purchase charges added (one saved, one submitted), refused when empty, listed back with their sum. */
@RunWith(RobolectricTestRunner.class)
public class PaycostActivityTest {
	@Test
	public void addsNotesAndListsThem() {
		MainActivity main = Backend.login();
		String provid = Notes.seed("addprovide", "provname", "甲供应商");
		String cgid = Notes.seed("addcharges", "cgname", "运费");
		Activity list = new FundJob(main, PaycostActivity.class, "1602", "采购费用")
				.pick(R.id.txt_provname_pco_a, 32, "provide", new Provide(provid, "甲供应商"))
				.pick(R.id.txt_charges_pco_a, 3, "charges", new Charges("运费", cgid))
				.ids(R.id.txt_curr_pco_a, R.id.saveBtn_pco_a, R.id.commitBtn_pco_a).refuses("未选择供应商")
				.run("100", "50.5", R.id.paycostLV_pco);
		// 150.50 is 100 + 50.5 from the two amounts given to run.
		Notes.shows(list, R.id.view_suncurr_pco, "150.50");
		assertEquals("2", Notes.text(list, R.id.tv_common_totalRecord));
	}

	/** A tap on the list's loading footer row opens nothing. */
	@Test
	public void footerRowOpensNothing() {
		MainActivity main = Backend.login();
		String provid = Notes.seed("addprovide", "provname", "甲供应商");
		String cgid = Notes.seed("addcharges", "cgname", "运费");
		Notes.seed("addpaycost", "provid", provid, "cgid", cgid, "curr", "100", "handno", "", "remark", "");
		PaycostActivity list = Backend.open(main, PaycostActivity.class, "1602", "采购费用");
		// With one data row at position 0, position 1 is the footer row.
		ListView rows = Notes.rows(list, R.id.paycostLV_pco, 1);
		// Any earlier started activity is cleared so that the null check below reflects only this
		// click.
		shadowOf(list).clearNextStartedActivities();
		// The shadow's performItemClick clicks by position alone; the list's getChildAt is not
		// used here.
		shadowOf(rows).performItemClick(1);
		assertNull(shadowOf(list).peekNextStartedActivity());
	}

	/** A listed draft opened, its amount cleared and submitted: refused as save refuses it. */
	@Test
	public void refusesSubmittingAnEmptyAmount() {
		MainActivity main = Backend.login();
		String provid = Notes.seed("addprovide", "provname", "甲供应商");
		String cgid = Notes.seed("addcharges", "cgname", "运费");
		Notes.seed("addpaycost", "provid", provid, "cgid", cgid, "curr", "100", "handno", "", "remark", "");
		PaycostActivity list = Backend.open(main, PaycostActivity.class, "1602", "采购费用");
		ListView rows = Notes.rows(list, R.id.paycostLV_pco, 1);
		// The data row is at position 0, so this opens its modify screen.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity modi = Backend.start(shadowOf(list).peekNextStartedActivityForResult().intent);
		Notes.filled(modi, R.id.txt_curr_pco_m);
		Backend.type(modi, R.id.txt_curr_pco_m, "");
		// The commit button, not save, is the one checked here, with the same empty-amount
		// message.
		Backend.click(modi, R.id.btn_pco_m_commit);
		Notes.toast("金额不能为空");
	}
}
