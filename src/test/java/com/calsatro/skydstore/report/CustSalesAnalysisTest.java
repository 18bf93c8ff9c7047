/*
 * Stores stock and two customers' wholesale notes through the backend's add actions, then opens
 * the report's filter screen. It runs the query and reads the result screen started from the
 * filter. There it checks the footer totals and both ware rows.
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
import com.calsatro.skydstore.activity.CustSalesAnalysisActivity;
import com.calsatro.skydstore.activity.MainActivity;

/** 客户销售率分析: per ware, today's wholesale to each customer, the sums and the stock left. */
@RunWith(RobolectricTestRunner.class)
public class CustSalesAnalysisTest {
	@Test
	public void salesPerWareAndCustomer() {
		MainActivity main = Backend.login();
		String a = ware("A1", "", "", "春"), b = ware("B1", "", "", "夏");
		String in = call("addwareinh", "houseid", "").optString("NOTENO");
		// Receiving 20 A1 and 10 B1 puts 30 pieces in stock before any wholesale.
		add("addwareinm", "noteno", in, "wareid", a, "amount", "20", "price", "40");
		add("addwareinm", "noteno", in, "wareid", b, "amount", "10", "price", "40");
		String jia = add("addcustomer", "custname", "甲商行"), yi = add("addcustomer", "custname", "乙商行");
		// 甲 takes 4 A1 and 1 B1 on one note, and 乙 takes 6 A1 on another, so 11 pieces go out at
		// 50 each.
		String n1 = call("addwareouth", "custid", jia).optString("NOTENO");
		add("addwareoutm", "noteno", n1, "wareid", a, "amount", "4", "price", "50");
		add("addwareoutm", "noteno", n1, "wareid", b, "amount", "1", "price", "50");
		String n2 = call("addwareouth", "custid", yi).optString("NOTENO");
		add("addwareoutm", "noteno", n2, "wareid", a, "amount", "6", "price", "50");
		CustSalesAnalysisActivity filter = Backend.open(main, CustSalesAnalysisActivity.class, "1715", "客户销售率分析");
		Backend.click(filter, R.id.Btn_select_rank);
		Activity result = next(filter);
		List<List<String>> rows = waitRows((ListView) result.findViewById(R.id.infoList), 2);
		// The footer shows 4 + 1 + 6 = 11 pieces sold and 30 - 11 = 19 left in stock.
		assertEquals("11", text(result, R.id.tv_footer_amthj));
		assertEquals("19", text(result, R.id.tv_footer_kc));
		// containsAll checks the values without fixing their columns. For A1: 4 to 甲, 6 to 乙, 10
		// in all, 10 x 50 = 500.00. For B1: 1 piece, 50.00, and 10 - 1 = 9 left.
		assertEquals(rows.toString(), true, rows.get(0).containsAll(Arrays.asList("4", "6", "10", "500.00")));
		assertEquals(rows.toString(), true, rows.get(1).containsAll(Arrays.asList("1", "50.00", "9")));
	}
}
