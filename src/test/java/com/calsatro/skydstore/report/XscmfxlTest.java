/*
 * Holds four tests of the stock-by-brand report, which queries as soon as it opens. The first
 * checks each brand's stock, cost, retail value and share. It then reruns the report through the
 * filter screen with one ware number, handing the result back by receiveResult. The second taps a
 * header to sort by quantity, and the third finds a brand typed in the search box. The fourth
 * selects the pie chart's tenth slice when there are nine brands. Every ware comes from the ware
 * helper, with an entersale of 40 and a retailsale of 100, and is received on a note with no shop.
 */
package com.calsatro.skydstore.report;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.XscmfxActivity;
import com.calsatro.skydstore.activity.XscmfxlActivity;

/** 库存价格分析: the stock (received minus sold) per brand, with its cost and retail value. */
@RunWith(RobolectricTestRunner.class)
public class XscmfxlTest {
	@Test
	public void stockPerBrand() {
		MainActivity main = Backend.login();
		String red = add("addbrand", "brandname", "红牌"), blue = add("addbrand", "brandname", "蓝牌");
		String a = ware("A1", red, "", "春"), b = ware("B1", blue, "", "夏");
		String in = call("addwareinh", "houseid", "").optString("NOTENO");
		add("addwareinm", "noteno", in, "wareid", a, "amount", "10", "price", "40");
		add("addwareinm", "noteno", in, "wareid", b, "amount", "4", "price", "50");
		// Selling 3 of A1's 10 leaves 7. The footer shows 7 + 4 = 11, and 11 x 40 = 440.
		line(sale(XszkfxTest.today(), "", "", MainActivity.epid), a, "", 3, 100, "1");
		final XscmfxlActivity screen = Backend.open(main, XscmfxlActivity.class, "1701", "库存价格分析");
		List<List<String>> rows = waitRows((ListView) screen.findViewById(R.id.infoList), 2);
		assertEquals("11", text(screen, R.id.numberamount));
		assertEquals("440", text(screen, R.id.textView12));
		// Listed by name, descending. 蓝牌: 4 in stock, cost 4 x 40, retail 4 x 100; 红牌: 10 in, 3 sold.
		assertTrue(rows.toString(), rows.get(0).containsAll(Arrays.asList("蓝牌", "4", "36.36%", "160.00", "400.00")));
		assertTrue(rows.toString(), rows.get(1).containsAll(Arrays.asList("红牌", "7", "63.64%", "280.00", "700.00")));

		// 库存价格分析's filter (库存尺码分析 screen), on a ware number: only that ware's stock.
		Backend.click(screen, R.id.img_common_filter);
		Intent asked = Backend.nextStarted(screen);
		XscmfxActivity filter = Backend.start(asked);
		Backend.type(filter, R.id.et_wareno, "B1");
		Backend.click(filter, R.id.Btn_select_rank);
		// The wait needs both the single row and a footer of 4, so an older list is not read. With
		// one brand left, its share is 100.00%.
		shadowOf(screen).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		final ListView list = (ListView) screen.findViewById(R.id.infoList);
		Backend.waitFor(() -> rows(list).size() == 1 && "4".equals(text(screen, R.id.numberamount)));
		assertTrue(rows(list).toString(), rows(list).get(0).containsAll(Arrays.asList("蓝牌", "4", "100.00%")));
	}

	/** The quantity header tapped: the brands by quantity, the largest first. */
	@Test
	public void sortsByTheQuantityHeaderTapped() {
		MainActivity main = Backend.login();
		String in = call("addwareinh", "houseid", "").optString("NOTENO");
		add("addwareinm", "noteno", in, "wareid", ware("A1", add("addbrand", "brandname", "红牌"), "", "春"), "amount", "7", "price", "40");
		add("addwareinm", "noteno", in, "wareid", ware("B1", add("addbrand", "brandname", "蓝牌"), "", "夏"), "amount", "4", "price", "50");
		final XscmfxlActivity screen = Backend.open(main, XscmfxlActivity.class, "1701", "库存价格分析");
		final ListView list = (ListView) screen.findViewById(R.id.infoList);
		// Before the tap 蓝牌 leads the list. After textViewnochoice6 is tapped, 红牌 with 7 comes
		// before 蓝牌 with 4.
		assertTrue(waitRows(list, 2).get(0).contains("蓝牌"));
		Backend.click(screen, R.id.textViewnochoice6);
		Backend.waitFor(() -> rows(list).size() == 2 && rows(list).get(0).contains("红牌"));
		assertTrue(rows(list).toString(), rows(list).get(1).containsAll(Arrays.asList("蓝牌", "4")));
	}

	/** A brand name typed in the search box and found: only that brand's row. */
	@Test
	public void findsTheTypedBrand() {
		MainActivity main = Backend.login();
		String in = call("addwareinh", "houseid", "").optString("NOTENO");
		add("addwareinm", "noteno", in, "wareid", ware("A1", add("addbrand", "brandname", "红牌"), "", "春"), "amount", "7", "price", "40");
		add("addwareinm", "noteno", in, "wareid", ware("B1", add("addbrand", "brandname", "蓝牌"), "", "夏"), "amount", "4", "price", "50");
		final XscmfxlActivity screen = Backend.open(main, XscmfxlActivity.class, "1701", "库存价格分析");
		final ListView list = (ListView) screen.findViewById(R.id.infoList);
		waitRows(list, 2);
		Backend.type(screen, R.id.et_quick_search, "红牌");
		Backend.click(screen, R.id.img_common_find);
		// Lets the search finish before the row count is read once.
		Backend.waitForTasks();
		assertEquals(rows(list).toString(), 1, rows(list).size());
		assertTrue(rows(list).toString(), rows(list).get(0).contains("红牌"));
	}

	@Test
	public void otherSliceOfNineBrands() {
		MainActivity main = Backend.login();
		String in = call("addwareinh", "houseid", "").optString("NOTENO");
		// Brands 牌1 to 牌9 receive 1 to 9 pieces, which gives nine rows.
		for (int i = 1; i <= 9; i++) {
			String w = ware("W" + i, add("addbrand", "brandname", "牌" + i), "", "春");
			add("addwareinm", "noteno", in, "wareid", w, "amount", String.valueOf(i), "price", "40");
		}
		XscmfxlActivity screen = Backend.open(main, XscmfxlActivity.class, "1701", "库存价格分析");
		waitRows((ListView) screen.findViewById(R.id.infoList), 9);
		// The pie's tenth slice, 其他, holds the rows after the ninth: none here.
		screen.onValueSelected(new com.github.mikephil.charting.data.Entry(2f, 9), 0, null);
		assertEquals(" 数量0", text(screen, R.id.rate_piechart));
		// No row follows the ninth, so the slice shows a quantity of 0 and a share of 0%.
		assertEquals(" 占比0%", text(screen, R.id.number_piechart));
	}
}
