/*
 * Seeds four of ware A001 as opening stock in the shop, then records and submits a stock check
 * that counts three of A001's red barcode and two of a new ware B002 that has no stock. It then
 * opens the report from the query screen and checks the A001 row and the report's totals.
 */
package com.calsatro.skydstore.activity.stock;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.KcpdhzzActivity;
import com.calsatro.skydstore.activity.KcpdhzzlActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Kcpdhz;

/** The stock check summary per ware: book, counted, gain or loss and its retail value. */
@RunWith(RobolectricTestRunner.class)
public class KcpdhzzActivityTest {
	@Test
	public void summarisesTheCheckedWares() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		// B002 is seeded with a retail price of 50 and never given stock, so its whole count is a
		// gain.
		Notes.seed("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "50");
		String in = Notes.raw(MainActivity.accid, "getfirsthousehbyid", "id", Notes.seed("addfirsthouseh", "houseid", ware[0], "statetag", "1"))
				.getString("NOTENO");
		Notes.seed("addfirsthousem", "noteno", in, "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4], "amount", "4");
		String id = Notes.seed("addwarecheckh", "houseid", ware[0]);
		String check = Notes.raw(MainActivity.accid, "getwarecheckhbyid", "id", id).getString("NOTENO");
		Notes.seed("warecheckbarcode", "noteno", check, "barcode", "A001-R", "amount", "3");
		Notes.seed("warecheckbarcode", "noteno", check, "barcode", "B002", "amount", "2");
		// Statetag 1 marks the check submitted before the report is queried.
		Notes.seed("updatewarecheckhbyid", "id", id, "noteno", check, "statetag", "1");

		KcpdhzzActivity query = Backend.open(main, KcpdhzzActivity.class, "1503", "库存盘点汇总表");
		Backend.click(query, R.id.Btn_select_rank);
		KcpdhzzlActivity report = Backend.start(Backend.nextStarted(query));
		// Two rows, one for each ware counted.
		ListView rows = Notes.rows(report, R.id.infoList, 2);
		Kcpdhz first = (Kcpdhz) rows.getItemAtPosition(0);
		assertEquals("A001", first.getWareno());
		// Book 4 and counted 3 for A001, so its gain or loss is 3 - 4 = -1.
		assertEquals("4", first.getZhangmianshu());
		assertEquals("3", first.getShipanshu());
		assertEquals("-1", first.getYingkuishu());
		// Totals: book 4, since B002 has none; counted 3 + 2 = 5; gain or loss -1 + 2 = 1.
		assertEquals("4", Notes.text(report, R.id.zhangmianshuTxt));
		assertEquals("5", Notes.text(report, R.id.shipanshuTxt));
		assertEquals("1", Notes.text(report, R.id.yingkuishuTxt));
		// The value nets to zero: -1 of A001 at its retail 100, plus 2 of B002 at the 50 seeded
		// above.
		assertEquals("0.00", Notes.text(report, R.id.yingkuijineTxt));
	}
}
