/*
 * The first test records three notes: a shop sale today, a wholesale note today, and a wholesale
 * note two years back. It opens the sales summary and checks its totals, then turns to the
 * per-ware page. Next it reruns the page through the filter screen with one ware number. Last, it
 * saves a 2001 sales plan and applies January 2001 in the range dialog. Each filter result reaches
 * the summary only through receiveResult, which hands the filter's result code and intent back by
 * hand. The second test checks that the filter puts the picked order into the JSON extra it
 * returns.
 */
package com.calsatro.skydstore.report;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.table.SaleConsolingActivity;
import com.calsatro.skydstore.activity.Sell.table.SaleConsolingFilterActivity;

/**
 * 销售汇总统计表: the last 30 days' shop and wholesale sales, margin, buyers and new buyers
 * (a sale two years old left out); then per ware; then a month's plan over a range typed.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleConsolingTest {
	@Test
	public void summaryThenSalesPerWare() {
		MainActivity main = Backend.login();
		String a = ware("A1", "", "", "春"), b = ware("B1", "", "", "夏");
		String cust = add("addcustomer", "custname", "甲商行");
		String other = add("addcustomer", "custname", "乙商行");
		// 乙 buys 2 A1 in the shop at 90 with discount 0.9. The line helper also sends curr as 2 x
		// 90 = 180.
		line(sale(XszkfxTest.today(), "", other, MainActivity.epid), a, "", 2, 90, "0.9");
		String out = call("addwareouth", "custid", cust).optString("NOTENO");
		add("addwareoutm", "noteno", out, "wareid", b, "amount", "5", "price", "60");
		// The year is derived from today, so this note always falls outside the last 30 days, and
		// its 12 pieces must not appear in any figure.
		String old = call("addwareouth", "custid", cust, "notedate", (java.time.LocalDate.now().getYear() - 2) + "-01-05 10:00:00")
				.optString("NOTENO");
		add("addwareoutm", "noteno", old, "wareid", a, "amount", "12", "price", "60");
		final SaleConsolingActivity screen = Backend.open(main, SaleConsolingActivity.class, "1703", "销售汇总统计表");
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wholesale figure may show with or without decimals, so either form ends the
				// wait.
				return "300".equals(text(screen, R.id.pifa)) || "300.00".equals(text(screen, R.id.pifa));
			}
		});
		// Shop 180 (2 x 90 of 2 x 100 retail), wholesale 300; margin 480 - 7 x 40; both customers
		// bought, 乙 for the first time.
		assertEquals("180.00", text(screen, R.id.lingsou));
		// Takings are 180 + 300 = 480. The cost is 2 + 5 = 7 pieces at the entersale of 40, which
		// is 280, leaving 200.00.
		assertEquals("200.00", text(screen, R.id.liring));
		assertEquals("2", text(screen, R.id.zongnumber));
		assertEquals("2", text(screen, R.id.xfkfs));
		assertEquals("100.00%", text(screen, R.id.hyd));
		assertEquals("1", text(screen, R.id.xkhs));
		assertEquals("0.00", text(screen, R.id.ljfkv));
		assertEquals("0.9", text(screen, R.id.szongnumber));

		((ViewPager) screen.findViewById(R.id.viewpager_charge)).setCurrentItem(1);
		// Page 1 of the pager holds the per-ware list. Each row gives the ware number with its
		// name, the pieces, the takings, and 100.
		List<List<String>> rows = waitRows((ListView) screen.findViewById(R.id.lv_sale_consoling), 2);
		assertEquals(Arrays.asList("A1 衣A1", "2", "180", "100"), rows.get(0));
		assertEquals(Arrays.asList("B1 衣B1", "5", "300", "100"), rows.get(1));

		// The filter, on a ware number: only that ware's sales are listed.
		Backend.click(screen, R.id.img_common_filter);
		Intent asked = Backend.nextStarted(screen);
		SaleConsolingFilterActivity filter = Backend.start(asked);
		Backend.type(filter, R.id.et_wareno, "B1");
		Backend.click(filter, R.id.Btn_select_rank);
		// Without this call the filter's result never gets back to the summary screen.
		shadowOf(screen).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		final ListView list = (ListView) screen.findViewById(R.id.lv_sale_consoling);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).size() == 1;
			}
		});
		assertEquals(Arrays.asList("B1 衣B1", "5", "300", "100"), rows(list).get(0));

		// January 2001 typed on the summary: that month's plan, 100 a day.
		call("savesaleplan", "yearnum", "2001", "curr1", "3100");
		Backend.click(screen, R.id.imgBtn_sort);
		android.app.Dialog range = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.TextView) range.findViewById(R.id.tv_startTime_zb)).setText("2001-01-01");
		((android.widget.TextView) range.findViewById(R.id.endtime)).setText("2001-01-31");
		range.findViewById(R.id.clearBtn_wc_f).performClick();
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "3100.00".equals(text(screen, R.id.ljfkv));
			}
		});
		assertEquals("0.00", text(screen, R.id.lingsou));
	}

	/** The filter with 升序 picked asks for ascending order. */
	@Test
	public void filterAsksForTheOrderPicked() throws Exception {
		MainActivity main = Backend.login();
		SaleConsolingFilterActivity filter = Backend.start(new Intent(main, SaleConsolingFilterActivity.class));
		Backend.click(filter, R.id.rbt_accending);
		Backend.click(filter, R.id.Btn_select_rank);
		// The "json" extra is parsed, and its "order" key must read "asc" after rbt_accending was
		// clicked.
		assertEquals("asc", new org.json.JSONObject(shadowOf(filter).getResultIntent().getStringExtra("json")).getString("order"));
	}
}
