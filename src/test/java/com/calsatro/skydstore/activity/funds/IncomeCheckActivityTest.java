/*
 * Runs the receivables statement under Robolectric. Notes for two customers are seeded, and the
 * query screen picks one of them. The statement screen it starts is then opened from the queued
 * intent and checked. The rows and sums must cover only the picked customer.
 */
package com.calsatro.skydstore.activity.funds;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.IncomeCheckActivity;
import com.calsatro.skydstore.activity.IncomeChecklActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.IncomeCheck;

/** One customer's receivables statement: its notes with the running balance and the sums. */
@RunWith(RobolectricTestRunner.class)
public class IncomeCheckActivityTest {
	@Test
	public void listsOneCustomersNotesWithTheBalance() {
		MainActivity main = Backend.login();
		String a = Notes.seed("addcustomer", "custname", "甲客户");
		String b = Notes.seed("addcustomer", "custname", "乙客户");
		// Customer a gets an opening receivable of 300, a charge of 20 and a receipt of 120;
		// customer b gets 100, which must not appear.
		Notes.seed("addfirstincomecurr", "custid", a, "curr", "300");
		Notes.seed("addincomecost", "custid", a, "curr", "20");
		Notes.seed("addincomecurr", "custid", a, "curr", "120");
		Notes.seed("addfirstincomecurr", "custid", b, "curr", "100");
		IncomeCheckActivity query = Backend.open(main, IncomeCheckActivity.class, "1611", "应收款对账表");
		Backend.click(query, R.id.tv_custor_pc);
		Notes.back(query, 31, "customer", new Customer(a, "甲客户"));
		Backend.click(query, R.id.Btn_select_pc);
		IncomeChecklActivity report = Backend.start(Backend.nextStarted(query));
		// Three rows, one per note seeded for customer a; b's note is left out.
		ListView rows = Notes.rows(report, R.id.infoList, 3);
		IncomeCheck last = (IncomeCheck) rows.getItemAtPosition(2);
		// Row values are plain strings ("120", "200"), while the summary views below show two
		// decimals.
		assertEquals("120", last.getIncomed());
		// The balance 200 is what is owed, 300 + 20 = 320, less the 120 received.
		assertEquals("200", last.getBalance());
		Notes.shows(report, R.id.tv_balancecurr, "200.00");
		// 320.00 is the opening 300 plus the 20 charge; the 100 of customer b is not counted.
		assertEquals("320.00", Notes.text(report, R.id.tv_shouldincome));
		assertEquals("120.00", Notes.text(report, R.id.tv_incomed));
	}
}
