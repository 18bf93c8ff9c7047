/*
 * Records wholesale notes for two customers, one of which has a negative line, and a return note
 * for the other customer. It then runs the sales-return report from its filter. It checks the
 * footer and each customer's row.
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
import com.calsatro.skydstore.activity.Sell.table.SalesReturnAnalysisActivity;

/** 销售退货分析: today's sales and returns per customer with the return rate. */
@RunWith(RobolectricTestRunner.class)
public class SalesReturnAnalysisTest {
	@Test
	public void salesAndReturnsPerCustomer() {
		MainActivity main = Backend.login();
		String a = ware("A1", "", "", "春");
		String jia = add("addcustomer", "custname", "甲商行"), yi = add("addcustomer", "custname", "乙商行");
		String n1 = call("addwareouth", "custid", jia).optString("NOTENO");
		add("addwareoutm", "noteno", n1, "wareid", a, "amount", "10", "price", "50");
		String n2 = call("addwareouth", "custid", jia).optString("NOTENO");
		// 甲's second note carries -2 pieces. The report counts them as returned rather than taking
		// them off the 10 sold.
		add("addwareoutm", "noteno", n2, "wareid", a, "amount", "-2", "price", "50");
		String n3 = call("addwareouth", "custid", yi).optString("NOTENO");
		add("addwareoutm", "noteno", n3, "wareid", a, "amount", "5", "price", "60");
		// A return note (NTID 2) with its pieces counted as they come back.
		String n4 = call("addrefundouth", "custid", yi, "ntid", "2").optString("NOTENO");
		add("addrefundoutm", "noteno", n4, "wareid", a, "amount", "1", "price", "60");
		SalesReturnAnalysisActivity filter = Backend.open(main, SalesReturnAnalysisActivity.class, "1714", "销售退货分析");
		Backend.click(filter, R.id.Btn_select_rank);
		Activity result = next(filter);
		List<List<String>> rows = waitRows((ListView) result.findViewById(R.id.infoList), 2);
		// The footer shows 10 + 5 = 15 pieces sold and 2 + 1 = 3 returned, a rate of 3 / 15 = 20%.
		assertEquals("15", text(result, R.id.zhangmianshuTxt));
		assertEquals("3", text(result, R.id.yingkuishuTxt));
		assertEquals("20%", text(result, R.id.yingkuijineTxt2));
		// By customer name: money and pieces sold, pieces and money returned, return rate.
		assertEquals(Arrays.asList("乙商行", "300", "5", "1", "60", "20%"), rows.get(0));
		assertEquals(Arrays.asList("甲商行", "500", "10", "2", "100", "20%"), rows.get(1));
	}
}
