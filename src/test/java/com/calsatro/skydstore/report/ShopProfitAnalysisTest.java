/*
 * Creates two shops and records a sale note in each today, the first with a returned line. It runs
 * the shop profit report and checks each shop's row and the footer. It then picks the second shop
 * in the shop help screen and reruns the report for that shop alone. The picked shop returns to
 * the filter only through receiveResult, which passes on the help screen's result code and intent.
 */
package com.calsatro.skydstore.report;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.table.ShopProfitAnalysisActivity;

/** 门店利润分析: per shop, today's sales less returns, their cost and the margin; then one shop picked. */
@RunWith(RobolectricTestRunner.class)
public class ShopProfitAnalysisTest {
	@Test
	public void marginPerShop() {
		MainActivity main = Backend.login();
		String a = ware("A1", "", "", "春");
		String east = add("addwarehouse", "housename", "东店"), west = add("addwarehouse", "housename", "西店");
		String n1 = sale(XszkfxTest.today(), east, "", MainActivity.epid);
		line(n1, a, "", 3, 100, "1");
		// The -1 line is one piece returned on the same note as the 3 sold.
		line(n1, a, "", -1, 100, "1");
		line(sale(XszkfxTest.today(), west, "", MainActivity.epid), a, "", 2, 80, "1");
		ShopProfitAnalysisActivity filter = Backend.open(main, ShopProfitAnalysisActivity.class, "1716", "门店利润分析");
		Backend.click(filter, R.id.Btn_select_rank);
		Activity result = next(filter);
		List<List<String>> rows = waitRows((ListView) result.findViewById(R.id.infoList), 2);
		// 东店: 300 sold, 100 back, 200 net at a cost of 2 x 40; 西店: 160 at 2 x 40.
		assertEquals(rows.toString(), true, rows.get(0).containsAll(java.util.Arrays.asList("东店", "3", "300.00", "1", "100.00", "200.00", "80.00", "120.00")));
		assertEquals(rows.toString(), true, rows.get(1).containsAll(java.util.Arrays.asList("西店", "2", "160.00", "80.00")));
		// The footer shows takings of 200 + 160 = 360.00 and a margin of 120 + 80 = 200.00.
		assertEquals("360.00", text(result, R.id.tv_footer_currys));
		assertEquals("200.00", text(result, R.id.tv_footer_currlr));

		Backend.click(filter, R.id.et_house);
		// et_house starts its help screen for a result, so the intent is taken from
		// getNextStartedActivityForResult instead of through next.
		android.content.Intent started = org.robolectric.Shadows.shadowOf(filter).getNextStartedActivityForResult().intent;
		Activity houses = Backend.start(started);
		ListView shops = (ListView) houses.findViewById(R.id.helpLV);
		waitRows(shops, 2);
		// The row view built by getView is passed as the clicked view. Position 1 and id 1 pick
		// the second shop.
		shops.performItemClick(shops.getAdapter().getView(1, null, shops), 1, 1);
		Backend.click(houses, R.id.img_common_back_help);
		org.robolectric.Shadows.shadowOf(filter).receiveResult(started, org.robolectric.Shadows.shadowOf(houses).getResultCode(),
				org.robolectric.Shadows.shadowOf(houses).getResultIntent());
		Backend.click(filter, R.id.Btn_select_rank);
		result = next(filter);
		rows = waitRows((ListView) result.findViewById(R.id.infoList), 1);
		assertEquals(rows.toString(), true, rows.get(0).contains("西店"));
		// Only 西店's takings of 160.00 remain in the footer.
		assertEquals("160.00", text(result, R.id.tv_footer_currys));
	}
}
