package com.calsatro.skydstore.activity.Sell.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.singleSell.ShopsalehAdd2Activity;
import com.calsatro.skydstore.sell.SaleSteps;

/** J48: 零售记账日报 of today: the paid retail note with its sums and its payments by pay way. */
@RunWith(RobolectricTestRunner.class)
public class XsjzrbActivityTest {
	@Test
	public void sumsTodaysPaidRetailNotes() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		ShopsalehAdd2Activity add = SaleSteps.retailNote(main);
		String noteno = SaleSteps.text(add, R.id.tv_shopsaleh_add_danjuhao);
		SaleSteps.payRetail(add, "200", "100");

		XsjzrbActivity query = Backend.open(main, XsjzrbActivity.class, "1202", "零售记账日报");
		Backend.click(query, R.id.Btn_select_pc);
		final XsjzrblActivity report = Backend.start(Backend.nextStarted(query));
		final ListView list = (ListView) report.findViewById(R.id.infoList);
		Backend.waitFor(() -> list.getAdapter() != null && SaleSteps.rows(list).size() == 1);
		String row = SaleSteps.rows(list).get(0).replaceAll("[\\r\\n]", "");
		assertTrue(noteno + " " + row, row.contains(noteno) && row.contains("|3|300|") && row.contains("ADMIN|200.00|100.00"));
		assertTrue(SaleSteps.text(report, R.id.totalcurr), SaleSteps.text(report, R.id.totalcurr).startsWith("300"));
		assertEquals("3", SaleSteps.text(report, R.id.totalamt));
	}
}
