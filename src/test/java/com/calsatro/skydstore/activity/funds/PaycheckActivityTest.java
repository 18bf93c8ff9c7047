/*
 * Runs the payables statement under Robolectric. Notes for two suppliers are seeded, and the query
 * screen picks one of them. The statement screen is started from the queued intent. Its rows and
 * sums must cover only the picked supplier.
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
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.PaycheckActivity;
import com.calsatro.skydstore.activity.PaychecklActivity;
import com.calsatro.skydstore.domain.Paycheck;
import com.calsatro.skydstore.domain.Provide;

/** One supplier's payables statement: its notes with the running balance and the sums. */
@RunWith(RobolectricTestRunner.class)
public class PaycheckActivityTest {
	@Test
	public void listsOneSuppliersNotesWithTheBalance() {
		MainActivity main = Backend.login();
		String a = Notes.seed("addprovide", "provname", "甲供应商");
		String b = Notes.seed("addprovide", "provname", "乙供应商");
		// Supplier a gets an opening payable of 200 and a payment of 50; supplier b gets 100,
		// which must not appear.
		Notes.seed("addfirstpaycurr", "provid", a, "curr", "200");
		Notes.seed("addpaycurr", "provid", a, "curr", "50");
		Notes.seed("addfirstpaycurr", "provid", b, "curr", "100");
		PaycheckActivity query = Backend.open(main, PaycheckActivity.class, "1605", "应付款对账表");
		Backend.click(query, R.id.tv_provid_pc);
		Notes.back(query, 32, "provide", new Provide(a, "甲供应商"));
		Backend.click(query, R.id.Btn_select_pc);
		PaychecklActivity report = Backend.start(Backend.nextStarted(query));
		// Two rows, one per note of supplier a.
		ListView rows = Notes.rows(report, R.id.infoList, 2);
		// The second row's balance is 200 owed less 50 paid; row values are plain strings, while
		// the summary views use two decimals.
		assertEquals("150", ((Paycheck) rows.getItemAtPosition(1)).getBalance());
		assertEquals("50", ((Paycheck) rows.getItemAtPosition(1)).getPaied());
		Notes.shows(report, R.id.tv_balancecurr, "150.00");
		// 200.00 is a's opening payable only; b's 100 is not counted.
		assertEquals("200.00", Notes.text(report, R.id.tv_shouldpay));
		assertEquals("50.00", Notes.text(report, R.id.tv_paied));
	}
}
