/*
 * Sells wares of two types today, runs 销售占比分析 and checks the pieces and money totals, the 类型
 * grouping label and each type's share. It then queries a day in 2001 that has no sales and looks
 * for the no-data message. A second test filters by a ware name that contains a space.
 */
package com.calsatro.skydstore.report;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.calsatro.skydstore.activity.XszbfxActivity;

/** 销售占比分析: today's sales per type (the grouping it opens with), with shares (75.00 shown 75.0%); a day without sales. */
@RunWith(RobolectricTestRunner.class)
public class XszbfxTest {
	@Test
	public void sharesOfTodaysSalesByBrand() {
		MainActivity main = Backend.login();
		String red = add("addwaretype", "typename", "裙子"), blue = add("addwaretype", "typename", "裤子");
		// Each ware gets its own type, so 裙子 takes A1's sales and 裤子 takes B1's.
		String a = ware("A1", "", red, "春"), b = ware("B1", "", blue, "夏");
		String n = sale(XszkfxTest.today(), "", "", MainActivity.epid);
		line(n, a, "", 3, 50, "1");
		line(n, b, "", 1, 50, "1");
		XszbfxActivity filter = Backend.open(main, XszbfxActivity.class, "1705", "销售占比分析");
		Backend.click(filter, R.id.Btn_select_rank_zb);
		Activity result = next(filter);
		List<List<String>> rows = waitRows((ListView) result.findViewById(R.id.infoList), 2);
		// The totals are 4 = 3 + 1 pieces and 200.00 = 3 × 50 + 1 × 50.
		assertEquals("4", text(result, R.id.numberamount));
		assertEquals("200.00", text(result, R.id.retailamount_f));
		assertEquals("类型", text(result, R.id.sortName));
		// 裙子 has 150 of 200 in money, which is 75%, shown with one decimal as 75.0%.
		assertTrue(rows.get(0).toString(), rows.get(0).containsAll(Arrays.asList("裙子", "3", "150", "75.0%")));
		assertTrue(rows.get(1).toString(), rows.get(1).containsAll(Arrays.asList("裤子", "1", "50")));

		// The same filter screen is reused with a one-day range in 2001, which holds no sale.
		Backend.type(filter, R.id.tv_startTime_zb, "2001-01-01");
		Backend.type(filter, R.id.endtime, "2001-01-01");
		Backend.click(filter, R.id.Btn_select_rank_zb);
		next(filter);
		toast("暂无数据 请检查时间");
	}

	@Test
	public void wareNameWithASpace() {
		MainActivity main = Backend.login();
		String red = add("addwaretype", "typename", "裙子");
		String n = sale(XszkfxTest.today(), "", "", MainActivity.epid);
		line(n, ware("A 1", "", red, "春"), "", 3, 50, "1");
		line(n, ware("B1", "", red, "夏"), "", 1, 50, "1");
		XszbfxActivity filter = Backend.open(main, XszbfxActivity.class, "1705", "销售占比分析");
		// Both wares share the type 裙子, so only the name filter can tell them apart. A total of 3
		// pieces and 150 shows that only the line of A 1 was counted, with the space kept in the
		// query.
		Backend.type(filter, R.id.warenameTxt_wc_m, "衣A 1");
		Backend.click(filter, R.id.Btn_select_rank_zb);
		Activity result = next(filter);
		List<List<String>> rows = waitRows((ListView) result.findViewById(R.id.infoList), 1);
		assertEquals("3", text(result, R.id.numberamount));
		assertTrue(rows.get(0).toString(), rows.get(0).containsAll(Arrays.asList("裙子", "3", "150")));
	}
}
