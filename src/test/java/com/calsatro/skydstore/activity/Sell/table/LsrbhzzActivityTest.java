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

/** J49: 零售出库汇总 by ware: the paid retail note's ware with its quantity, colours and money; an unpaid note left out. */
@RunWith(RobolectricTestRunner.class)
public class LsrbhzzActivityTest {
	@Test
	public void sumsPaidRetailLinesByWare() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		ShopsalehAdd2Activity add = SaleSteps.retailNote(main);
		SaleSteps.payRetail(add, "300");
		SaleSteps.retailNote(main);

		LsrbhzzActivity query = Backend.open(main, LsrbhzzActivity.class, "1203", "零售出库汇总");
		Backend.click(query, R.id.Btn_select_rank);
		final LsrbhzzlActivity report = Backend.start(Backend.nextStarted(query));
		final ListView list = (ListView) report.findViewById(R.id.infoList);
		Backend.waitFor(() -> list.getAdapter() != null && SaleSteps.rows(list).size() == 1);
		String row = SaleSteps.rows(list).get(0);
		assertTrue(row, row.contains("A001") && row.contains("衬衫") && row.contains("|3|2|300"));
		assertEquals("3", SaleSteps.text(report, R.id.tv_amount));
		assertTrue(SaleSteps.text(report, R.id.tv_curr).startsWith("300"));
	}
}
