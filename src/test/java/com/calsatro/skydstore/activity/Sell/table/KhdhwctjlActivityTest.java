/*
 * Checks the 客户订货完成统计 report for one customer order of 3 pieces with no delivery. The order is
 * entered, the query screen starts the report, and the test reads the single row and both footer
 * totals.
 */
package com.calsatro.skydstore.activity.Sell.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.KhdhwctjActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.clientOrder.CustorderhActivity;
import com.calsatro.skydstore.sell.SaleSteps;

/** 客户订货完成统计 of today's order: 3 ordered, none delivered, 3 open. */
@RunWith(RobolectricTestRunner.class)
public class KhdhwctjlActivityTest {
	@Test
	public void countsOrderedDeliveredAndOpen() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		SaleSteps.document(main, CustorderhActivity.class, "1301", R.id.tv_wareouth_add_danjuhao, R.id.img_wareouth_add_quickadd,
				"请先选择客户信息", R.id.re_wareouth_add_customer, R.id.helpLV);
		KhdhwctjActivity query = Backend.open(main, KhdhwctjActivity.class, "1306", "客户订货完成统计");
		Backend.click(query, R.id.Btn_select_rank);
		final KhdhwctjlActivity report = Backend.start(Backend.nextStarted(query));
		final ListView list = (ListView) report.findViewById(R.id.infoList);
		Backend.waitFor(() -> list.getAdapter() != null && SaleSteps.rows(list).size() == 1);
		String row = SaleSteps.rows(list).get(0);
		// The run 3|0|3 is ordered, delivered and open: 3 − 0 leaves 3 open.
		assertTrue(row, row.contains("A001") && row.contains("3|0|3"));
		assertEquals("3", SaleSteps.text(report, R.id.tv_orderamount));
		// The open footer equals the ordered footer because nothing has been delivered.
		assertEquals("3", SaleSteps.text(report, R.id.tv_unfinishamount));
	}
}
