/*
 * Runs the opening-receivable screens under Robolectric with a logged-in backend. Each test first
 * seeds a customer. FundJob then drives the add screen with that customer picked and two amounts,
 * and returns the list activity for checks. The second test opens one listed row's modify screen,
 * saves a new amount and hands the result back to the list by hand.
 */
package com.calsatro.skydstore.activity.funds;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.FundJob;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.FirstIncomeActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.FirstIncome;

/** Opening receivables added (one saved, one submitted), refused when empty, listed back with their sum. */
@RunWith(RobolectricTestRunner.class)
public class FirstIncomeActivityTest {
	@Test
	public void addsNotesAndListsThem() {
		MainActivity main = Backend.login();
		String custid = Notes.seed("addcustomer", "custname", "乙客户");
		Activity list = new FundJob(main, FirstIncomeActivity.class, "1612", "期初应收款记账")
				.pick(R.id.imgbtn_customer_income_a, 31, "customer", new Customer(custid, "乙客户"))
				.ids(R.id.txt_curr_income_a, R.id.saveBtn_income_a, R.id.commitBtn_income_a).refuses("客户不能为空")
				.run("100", "50.5", R.id.lv_incomelist);
		// 150.50 is the two amounts given to run, 100 + 50.5, shown with two decimals; the record
		// count of 2 is one row per amount.
		Notes.shows(list, R.id.tv_suncurr_income, "150.50");
		assertEquals("2", Notes.text(list, R.id.tv_common_totalRecord));
	}

	/** A saved note opened from the list and modified: the list shows the new amount on its own row. */
	@Test
	public void modifiedNoteUpdatesItsRow() {
		// Each test logs in and seeds its own customer, so nothing depends on the other test.
		MainActivity main = Backend.login();
		String custid = Notes.seed("addcustomer", "custname", "乙客户");
		Activity list = new FundJob(main, FirstIncomeActivity.class, "1612", "期初应收款记账")
				.pick(R.id.imgbtn_customer_income_a, 31, "customer", new Customer(custid, "乙客户"))
				.ids(R.id.txt_curr_income_a, R.id.saveBtn_income_a, R.id.commitBtn_income_a).refuses("客户不能为空")
				.run("100", "50.5", R.id.lv_incomelist);
		ListView rows = FundJob.list(list, R.id.lv_incomelist);
		// The draft is found by its statetag of 0 rather than assumed to be first, so the test
		// works whichever order the list uses; at is 0 or 1 and 1 - at is the other row.
		int at = ((FirstIncome) rows.getItemAtPosition(0)).getStatetag() == 0 ? 0 : 1;
		// The other row's amount is captured before the edit to show afterwards that only the
		// clicked row changed.
		String other = ((FirstIncome) rows.getItemAtPosition(1 - at)).getCurr();
		rows.performItemClick(rows.getChildAt(at), at, at);
		// peek leaves the started intent queued, and the same intent object is passed to
		// receiveResult below as the request being answered.
		Intent started = org.robolectric.Shadows.shadowOf(list).peekNextStartedActivityForResult().intent;
		Activity modi = Backend.start(started);
		Notes.filled(modi, R.id.txt_curr_income_m);
		Backend.type(modi, R.id.txt_curr_income_m, "120");
		Backend.click(modi, R.id.saveBtn_income_m);
		// The result code and intent are read only once the modify screen is finishing, that is,
		// after the save has gone through.
		Backend.waitFor(() -> modi.isFinishing());
		// Robolectric does not launch started activities or route their results, so the modify
		// screen's result is delivered to the list explicitly.
		org.robolectric.Shadows.shadowOf(list).receiveResult(started, org.robolectric.Shadows.shadowOf(modi).getResultCode(),
				org.robolectric.Shadows.shadowOf(modi).getResultIntent());
		// The edited row now reads 120.00 with two decimals, and the row that was not clicked
		// keeps the value captured before the edit.
		assertEquals("120.00", ((FirstIncome) rows.getItemAtPosition(at)).getCurr());
		assertEquals(other, ((FirstIncome) rows.getItemAtPosition(1 - at)).getCurr());
	}
}
