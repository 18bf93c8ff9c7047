/*
 * Runs the sales receipt screens under Robolectric. The first test adds two receipts through
 * FundJob with a customer and a payment way picked. The second test seeds an opening receivable
 * and two receipts, then opens the first listed receipt's modify screen. That screen shows the
 * customer's balance, refuses a zero amount and accepts a new one, whose result is fed back to the
 * list by hand.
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
import com.calsatro.skydstore.activity.Sell.income.IncomecurrActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.PayWay;

/** Sales receipts added (one saved, one submitted), refused when empty, listed back with their sum. */
@RunWith(RobolectricTestRunner.class)
public class IncomecurrActivityTest {
	@Test
	public void addsNotesAndListsThem() {
		MainActivity main = Backend.login();
		String custid = Notes.seed("addcustomer", "custname", "乙客户");
		String payid = Notes.seed("addpayway", "payname", "现金");
		Activity list = new FundJob(main, IncomecurrActivity.class, "1607", "销售收款")
				.pick(R.id.imgbtn_custname_ic_a, 31, "customer", new Customer(custid, "乙客户"))
				.pick(R.id.imgbtn_payname_ic_a, 3, "payway", new PayWay(payid, "现金", "01"))
				.ids(R.id.txt_curr_ic_a, R.id.saveBtn_ic_a, R.id.commitBtn_ic_a).refuses("未选择客户")
				.run("100", "50.5", R.id.incomecurrLV_ic);
		// 150.50 is 100 + 50.5 from the two amounts given to run.
		Notes.shows(list, R.id.view_suncurr_ic, "150.50");
		assertEquals("2", Notes.text(list, R.id.tv_common_totalRecord));
	}

	/** A listed receipt opened (with the customer's balance), its amount changed and listed back. */
	@Test
	public void modifiesAReceipt() {
		MainActivity main = Backend.login();
		String custid = Notes.seed("addcustomer", "custname", "乙客户");
		String payid = Notes.seed("addpayway", "payname", "现金");
		// 500 owed and 160 received in two receipts set up the balance and the list sum checked
		// below.
		Notes.seed("addfirstincomecurr", "custid", custid, "curr", "500");
		Notes.seed("addincomecurr", "custid", custid, "payid", payid, "curr", "100", "handno", "", "remark", "");
		Notes.seed("addincomecurr", "custid", custid, "payid", payid, "curr", "60", "handno", "", "remark", "");
		Activity list = Backend.open(main, IncomecurrActivity.class, "1607", "销售收款");
		// Two rows, the two seeded receipts; the opening receivable is not listed here.
		android.widget.ListView rows = Notes.rows(list, R.id.incomecurrLV_ic, 2);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// get takes the intent off the queue and keeps it for the receiveResult call below.
		android.content.Intent started = org.robolectric.Shadows.shadowOf(list).getNextStartedActivityForResult().intent;
		final Activity modi = Backend.start(started);
		Notes.filled(modi, R.id.txt_curr_ic_m);
		assertEquals("乙客户", Notes.text(modi, R.id.txt_custname_ic_m));
		// 340 is the opening 500 less both receipts, 100 and 60.
		Notes.shows(modi, R.id.tv_ljqk, "340");
		// A zero amount must be refused with its toast before the valid amount is tried on the
		// same screen.
		Backend.type(modi, R.id.txt_curr_ic_m, "0");
		Backend.click(modi, R.id.saveBtn_ic_m);
		Notes.toast("金额不能为0");
		Backend.type(modi, R.id.txt_curr_ic_m, "150");
		Backend.click(modi, R.id.saveBtn_ic_m);
		Notes.toast("修改成功");
		// Read the result only after the modify screen is finishing, so the save has gone through.
		Backend.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return modi.isFinishing();
			}
		});
		org.robolectric.Shadows.shadowOf(list).receiveResult(started, org.robolectric.Shadows.shadowOf(modi).getResultCode(),
				org.robolectric.Shadows.shadowOf(modi).getResultIntent());
		// 210.00 is 150 + 60, so the receipt opened from row 0 was the 100 one.
		assertEquals("210.00", Notes.text(list, R.id.view_suncurr_ic));
	}
}
