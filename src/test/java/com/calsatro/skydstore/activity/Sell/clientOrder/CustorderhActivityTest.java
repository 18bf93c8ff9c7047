/*
 * Drives the customer-order screens against the test backend. One test makes a note through the
 * shared SaleSteps.document flow and checks its list row and total. The other adds lines, empties
 * them on the server and makes the open screen reload them. Both log in and seed data first,
 * because the pickers and quick add read the seeded shop, customer and ware.
 */
package com.calsatro.skydstore.activity.Sell.clientOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.sell.SaleSteps;

/** A customer order (客户订单) made from its menu list, its lines added, listed back with its totals. */
@RunWith(RobolectricTestRunner.class)
public class CustorderhActivityTest {
	@Test
	public void makesANoteWithLinesAndListsIt() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		// Returns three strings. The asserts below need the second to hold the first, the seeded
		// customer name and a "|3|300" fragment, and the third to equal "3".
		String[] made = SaleSteps.document(main, CustorderhActivity.class, "1301", R.id.tv_wareouth_add_danjuhao, R.id.img_wareouth_add_quickadd, "请先选择客户信息", R.id.re_wareouth_add_customer, R.id.helpLV);
		assertTrue(made[1], made[1].contains(made[0]) && made[1].contains("张三商行") && made[1].contains("|3|300"));
		assertEquals("3", made[2]);
	}

	@Test
	public void aReloadThatFindsNoLinesShowsZeroCounters() throws Exception {
		MainActivity main = Backend.login();
		String[] seeded = SaleSteps.seed();
		Activity list = Backend.open(main, CustorderhActivity.class, "1301", "客户订单");
		Backend.click(list, R.id.btn_common_searchadd);
		final Activity add = Backend.start(Backend.nextStarted(list));
		Backend.waitFor(() -> SaleSteps.text(add, R.id.tv_wareouth_add_danjuhao).length() > 0);
		SaleSteps.pick(add, R.id.re_wareouth_add_customer, R.id.helpLV, 0);
		// Quick add with "2" and "1"; the summed amount waited on next is 3, that is 2 + 1.
		SaleSteps.quickAdd(add, R.id.img_wareouth_add_quickadd, "2", "1");
		SaleSteps.waitText(add, R.id.tv_wareouth_showSumAmount, "3");
		// The order's lines emptied elsewhere (every cell of the ware written as 0), then the sort
		// switched, which reloads the lines from page 1.
		JSONArray cells = new JSONArray();
		// One zero cell for each colour and size pair covers the whole grid, so 2 colours by 3
		// sizes would give 6 cells.
		JSONArray colors = SaleSteps.post("colorlist").optJSONArray("rows"), sizes = SaleSteps.post("sizecodelist").optJSONArray("rows");
		for (int i = 0; i < colors.length(); i++) {
			for (int k = 0; k < sizes.length(); k++) {
				cells.put(new JSONObject().put("colorid", colors.optJSONObject(i).optString("COLORID"))
						.put("sizeid", sizes.optJSONObject(k).optString("SIZEID")).put("amount", "0"));
			}
		}
		// This writes straight to the server, so the open screen still shows 3 until it reloads.
		SaleSteps.post("writecustordermsum", "noteno", SaleSteps.text(add, R.id.tv_wareouth_add_danjuhao), "wareid", seeded[2], "rows", cells);
		Backend.click(add, R.id.cb_sort);
		// Waiting on the record counter first makes the sum check below read the reloaded state,
		// not the old 3.
		SaleSteps.waitText(add, R.id.tv_common_showRecord, "0");
		assertEquals("0", SaleSteps.text(add, R.id.tv_wareouth_showSumAmount));
	}
}
