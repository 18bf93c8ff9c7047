/*
 * Seeds two wares and two shops through the back end, stocks each shop with 10 of A1 and 5 of B1,
 * and records three of today's sales. It then runs the 销售库存明细 filter screen and checks the totals
 * and the per-ware rows on the result screen that opens.
 */
package com.calsatro.skydstore.report;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.XskcmxActivity;

/** 销售库存明细: per ware, today's sales and the stock left, in each shop and in all. */
@RunWith(RobolectricTestRunner.class)
public class XskcmxTest {
	@Test
	public void salesAndStockPerWareAndShop() {
		MainActivity main = Backend.login();
		String a = ware("A1", "", "", "春"), b = ware("B1", "", "", "夏");
		String east = add("addwarehouse", "housename", "东店"), west = add("addwarehouse", "housename", "西店");
		// Both shops get the same receipt of 10 of A1 and 5 of B1, so there are 30 pieces in stock
		// before any sale.
		for (String h : new String[] { east, west }) {
			String in = call("addwareinh", "houseid", h).optString("NOTENO");
			add("addwareinm", "noteno", in, "wareid", a, "amount", "10", "price", "40");
			add("addwareinm", "noteno", in, "wareid", b, "amount", "5", "price", "40");
		}
		// East sells 3 of A1, and west sells 1 of A1 and 2 of B1. That is 6 pieces sold, leaving
		// 30 - 6 = 24.
		line(sale(XszkfxTest.today(), east, "", MainActivity.epid), a, "", 3, 100, "1");
		line(sale(XszkfxTest.today(), west, "", MainActivity.epid), a, "", 1, 100, "1");
		line(sale(XszkfxTest.today(), west, "", MainActivity.epid), b, "", 2, 100, "1");
		XskcmxActivity filter = Backend.open(main, XskcmxActivity.class, "1713", "销售库存明细");
		Backend.click(filter, R.id.Btn_select_rank);
		Activity result = next(filter);
		List<List<String>> rows = waitRows((ListView) result.findViewById(R.id.infoList), 2);
		assertEquals("6", text(result, R.id.subtotalfoot));
		assertEquals("24", text(result, R.id.subtotalfoot2));
		// Row A1 shows 4 sold of 20 with 16 left, east 3 sold and 7 left, and west 1 sold and 9
		// left. containsAll ignores column order, so only the values are checked.
		assertEquals(rows.toString(), true, rows.get(0).containsAll(Arrays.asList("衣A1\r\nA1", "4", "16", "3", "7", "1", "9")));
		assertEquals(rows.toString(), true, rows.get(1).containsAll(Arrays.asList("衣B1\r\nB1", "2", "8", "0", "5", "2", "3")));
	}
}
