/*
 * Robolectric test of the stock distribution report. Submitted opening notes put A001 into two
 * shops and B002 into one. The report's rows are maps whose keys include each shop's name, and the
 * test checks the per-shop amounts and each ware's total.
 */
package com.calsatro.skydstore.activity.stock;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.CpfbmxActivity;
import com.calsatro.skydstore.activity.CpfbmxlActivity;
import com.calsatro.skydstore.activity.MainActivity;

/** Two wares' stock spread over two shops, with each ware's total. */
@RunWith(RobolectricTestRunner.class)
public class CpfbmxActivityTest {
	/**
	 * Creates a submitted opening note (statetag 1) in the given shop, reads its NOTENO back, and
	 * adds one line with the given amount.
	 */
	private static void opening(String houseid, String wareid, String colorid, String sizeid, String amount) throws Exception {
		String in = Notes.raw(MainActivity.accid, "getfirsthousehbyid", "id", Notes.seed("addfirsthouseh", "houseid", houseid, "statetag", "1"))
				.getString("NOTENO");
		Notes.seed("addfirsthousem", "noteno", in, "wareid", wareid, "colorid", colorid, "sizeid", sizeid, "amount", amount);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void spreadsTheStockOverTheShops() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		String other = Notes.seed("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "50");
		String shop2 = Notes.seed("addwarehouse", "housename", "二号店");
		// A001 gets 4 in the first shop and 2 in the second. B002 gets 3 in the first shop.
		opening(ware[0], ware[1], ware[2], ware[4], "4");
		opening(shop2, ware[1], ware[3], ware[4], "2");
		opening(ware[0], other, ware[2], ware[4], "3");

		CpfbmxActivity query = Backend.open(main, CpfbmxActivity.class, "1507", "库存账套分布");
		Backend.click(query, R.id.Btn_select_rank);
		CpfbmxlActivity report = Backend.start(Backend.nextStarted(query));
		ListView rows = Notes.rows(report, R.id.infoList, 2);
		Map<String, String> first = (Map<String, String>) rows.getItemAtPosition(0);
		assertEquals("A001", first.get("wareno"));
		// amountsum adds up the shops: 4 + 2 = 6.
		assertEquals("6", first.get("amountsum"));
		assertEquals("4", first.get("一号店"));
		assertEquals("2", first.get("二号店"));
		assertEquals("3", ((Map<String, String>) rows.getItemAtPosition(1)).get("amountsum"));
	}
}
