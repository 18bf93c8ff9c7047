/*
 * Runs the shop expense screens under Robolectric. The first test needs three picks (shop, charge
 * type, payment way) before FundJob can add two amounts. The second test seeds three expenses
 * directly across two shops. It edits one through its modify screen and feeds the result back. It
 * then reopens the list and narrows it to one shop through the filter screen, whose result is also
 * delivered by hand.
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
import com.calsatro.skydstore.activity.Sell.shopINOut.HouseCostActivity;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.WareHouse;

/** Shop expenses added (one saved, one submitted), refused when empty, listed back with their sum. */
@RunWith(RobolectricTestRunner.class)
public class HouseCostActivityTest {
	@Test
	public void addsNotesAndListsThem() {
		MainActivity main = Backend.login();
		String houseid = Notes.seed("addwarehouse", "housename", "一号店");
		String cgid = Notes.seed("addcharges", "cgname", "运费");
		String payid = Notes.seed("addpayway", "payname", "现金");
		Activity list = new FundJob(main, HouseCostActivity.class, "1908", "店铺费用收支")
				.pick(R.id.txt_housename_pc_a, 4, "store", new WareHouse("一号店", houseid, 1))
				.pick(R.id.txt_charges_pco_a, 3, "charges", new Charges("运费", cgid))
				.pick(R.id.txt_jiesuanfangshi_pco_a, 5, "payway", new PayWay(payid, "现金", "01"))
				.ids(R.id.txt_curr_pco_a, R.id.saveBtn_pco_a, R.id.commitBtn_pco_a).refuses("店铺不能为空")
				.run("100", "50.5", R.id.paycostLV_pco);
		// 150.50 is 100 + 50.5 from the two amounts given to run.
		Notes.shows(list, R.id.view_suncurr_pco, "150.50");
		assertEquals("2", Notes.text(list, R.id.tv_common_totalRecord));
	}

	/** A listed expense opened, its amount changed and listed back with the new sum; the list filtered by shop. */
	@Test
	public void modifiesAnExpense() {
		MainActivity main = Backend.login();
		String houseid = Notes.seed("addwarehouse", "housename", "一号店");
		String other = Notes.seed("addwarehouse", "housename", "二号店");
		String cgid = Notes.seed("addcharges", "cgname", "运费");
		// The first shop gets 100 and 40 and the second shop 30; the later sums are worked from
		// these three amounts.
		Notes.seed("addhousecost", "houseid", houseid, "cgid", cgid, "curr", "100", "fs", "1", "handno", "", "remark", "");
		Notes.seed("addhousecost", "houseid", houseid, "cgid", cgid, "curr", "40", "fs", "1", "handno", "", "remark", "");
		Notes.seed("addhousecost", "houseid", other, "cgid", cgid, "curr", "30", "fs", "0", "handno", "", "remark", "");
		HouseCostActivity list = Backend.open(main, HouseCostActivity.class, "1908", "店铺费用收支");
		// Row 0 is clicked below; the 150.00 expected after the edit matches row 0 being the 100
		// expense: 80 + 40 + 30.
		android.widget.ListView rows = Notes.rows(list, R.id.paycostLV_pco, 3);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// get, not peek, takes the intent off the queue; it is kept in started so that the same
		// request is answered by receiveResult.
		android.content.Intent started = org.robolectric.Shadows.shadowOf(list).getNextStartedActivityForResult().intent;
		final Activity modi = Backend.start(started);
		Notes.filled(modi, R.id.txt_curr_pco_m);
		assertEquals("一号店", Notes.text(modi, R.id.txt_housename_pc_a));
		assertEquals("运费", Notes.text(modi, R.id.txt_charges_pco_m));
		// An empty amount must be refused with its toast before a valid amount is typed on the
		// same screen.
		Backend.type(modi, R.id.txt_curr_pco_m, "");
		Backend.click(modi, R.id.saveBtn_pco_m);
		Notes.toast("金额不能为空");
		Backend.type(modi, R.id.txt_curr_pco_m, "80");
		Backend.click(modi, R.id.saveBtn_pco_m);
		Notes.toast("修改成功");
		// The result is read only after the modify screen is finishing, so it reflects the
		// completed save.
		Backend.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return modi.isFinishing();
			}
		});
		org.robolectric.Shadows.shadowOf(list).receiveResult(started, org.robolectric.Shadows.shadowOf(modi).getResultCode(),
				org.robolectric.Shadows.shadowOf(modi).getResultIntent());
		// 150.00 is 80 + 40 + 30 after the 100 was changed to 80.
		assertEquals("150.00", Notes.text(list, R.id.view_suncurr_pco));
		// A fresh list is opened to check that the edit was stored and not only shown in the old
		// list.
		Activity again = Backend.open(main, HouseCostActivity.class, "1908", "店铺费用收支");
		Notes.rows(again, R.id.paycostLV_pco, 3);
		Notes.shows(again, R.id.view_suncurr_pco, "150.00");

		Backend.click(again, R.id.img_common_filter);
		// started is reused for the filter screen's request so that its result is answered with
		// its own intent.
		started = org.robolectric.Shadows.shadowOf(again).getNextStartedActivityForResult().intent;
		Activity filter = Backend.start(started);
		Backend.click(filter, R.id.txt_housename_pc_a);
		Notes.back(filter, 4, "store", new WareHouse("一号店", houseid, 1));
		Backend.click(filter, R.id.saveBtn_pco_f);
		org.robolectric.Shadows.shadowOf(again).receiveResult(started, org.robolectric.Shadows.shadowOf(filter).getResultCode(),
				org.robolectric.Shadows.shadowOf(filter).getResultIntent());
		Notes.rows(again, R.id.paycostLV_pco, 2);
		// Only the first shop's two rows remain, 80 + 40 = 120.00; the 30 left out here is the
		// other shop's, which the earlier 150.00 included.
		Notes.shows(again, R.id.view_suncurr_pco, "120.00");
	}
}
