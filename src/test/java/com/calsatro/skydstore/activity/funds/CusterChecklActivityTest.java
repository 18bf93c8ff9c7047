/*
 * Checks the customer account report against stored notes. Two customers get a sales cost and a
 * receipt each; the report must show one row per customer with balances, summary totals and a
 * ratio, and tapping a row opens that customer's notes with a running balance. A second test seeds
 * nine customers and selects the combined pie slice. A third checks which arrow headers show after
 * sorting by discount.
 */
package com.calsatro.skydstore.activity.funds;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.table.CusterChecklActivity;

/** The customer check: summary figures and one row per customer from the stored notes; one customer's notes. */
@RunWith(RobolectricTestRunner.class)
public class CusterChecklActivityTest {
	@Test
	@SuppressWarnings("unchecked")
	public void summarisesEachCustomersAccount() {
		MainActivity main = Backend.login();
		String a = Notes.seed("addcustomer", "custname", "甲客户");
		String b = Notes.seed("addcustomer", "custname", "乙客户");
		// 甲 owes 300 and pays 120, leaving 300 - 120 = 180, which is its curr3 below.
		Notes.seed("addincomecost", "custid", a, "curr", "300");
		Notes.seed("addincomecurr", "custid", a, "curr", "120");
		// 乙 owes 100 and pays 100, so its balance is zero.
		Notes.seed("addincomecost", "custid", b, "curr", "100");
		Notes.seed("addincomecurr", "custid", b, "curr", "100");
		CusterChecklActivity check = Backend.open(main, CusterChecklActivity.class, "1614", "客户对账核查");
		ListView rows = Notes.rows(check, R.id.infoList, 2);
		Map<String, String> first = (Map<String, String>) rows.getItemAtPosition(0);
		assertEquals("甲客户", first.get("custName"));
		assertEquals("300.00", first.get("curr1"));
		assertEquals("180.00", first.get("curr3"));
		assertEquals("2", Notes.text(check, R.id.pifa));
		// Total sales is 300 + 100 = 400.00 and total received is 120 + 100 = 220.00.
		assertEquals("400.00", Notes.text(check, R.id.lingsou));
		assertEquals("220.00", Notes.text(check, R.id.liring));
		// The rate is received over sales: 220 / 400 = 55%.
		assertEquals("55%", Notes.text(check, R.id.liringlu));
		assertEquals("1", Notes.text(check, R.id.ljfkv));

		rows.getAdapter().getView(0, null, rows).findViewById(R.id.textView1).performClick();
		android.app.Activity detail = Backend.start(Backend.nextStarted(check));
		ListView notes = Notes.rows(detail, R.id.lv_info, 2);
		// The detail header repeats 甲's figures: 300.00 billed, 120.00 received, 180.00 balance.
		Notes.shows(detail, R.id.textView23, "300.00");
		assertEquals("120.00", Notes.text(detail, R.id.textView24));
		assertEquals("180.00", Notes.text(detail, R.id.textView25));
		// Row 1 is the receipt, and its curr3 of 180 is the balance after it, 300 - 120.
		Map<String, String> paid = (Map<String, String>) notes.getItemAtPosition(1);
		assertEquals("收款", paid.get("notetype"));
		assertEquals("120", paid.get("curr2"));
		assertEquals("180", paid.get("curr3"));
	}

	/** Nine customers: the last pie slice (其他) holds no customer, and tapping it shows a zero balance. */
	@Test
	public void tapOnTheCombinedSliceWithNineCustomers() {
		MainActivity main = Backend.login();
		for (int i = 1; i <= 9; i++) {
			String c = Notes.seed("addcustomer", "custname", "客户" + i);
			Notes.seed("addincomecost", "custid", c, "curr", "100");
		}
		CusterChecklActivity check = Backend.open(main, CusterChecklActivity.class, "1614", "客户对账核查");
		// Waits until all nine customers are listed, so the chart is built before a slice is
		// selected.
		Notes.rows(check, R.id.infoList, 9);
		// onValueSelected is called directly with a chart entry, with no touch on the chart.
		check.onValueSelected(new com.github.mikephil.charting.data.Entry(1f, 9), 0, null);
		// The combined slice holds no customer, so its label shows a zero balance.
		assertEquals(" 余额0.00", Notes.text(check, R.id.rate_piechart));
	}

	@Test
	public void sortingByDiscountShowsTheDiscountsOwnAscendingHeader() {
		MainActivity main = Backend.login();
		CusterChecklActivity check = Backend.open(main, CusterChecklActivity.class, "1614", "客户对账核查");
		// With no customers seeded the count reads 0; waiting for it means the report has loaded
		// before the sort is clicked.
		Notes.shows(check, R.id.pifa, "0");
		check.findViewById(R.id.textViewxszr).performClick();
		check.findViewById(R.id.textviewxszrdown).performClick();
		// Lets the tasks started by the sort finish before the header arrows are checked.
		Backend.waitForTasks();
		assertEquals(View.VISIBLE, check.findViewById(R.id.textviewxszrup).getVisibility());
		assertEquals(View.GONE, check.findViewById(R.id.textViewfeiyongup).getVisibility());
	}
}
