/*
 * Records three of today's sales lines at two discounts, runs 销售折扣分析 and checks the totals and the
 * row for each discount. It then queries two days in 2001 and waits for the no-data toast. The
 * other report tests also use today() to date their sales.
 */
package com.calsatro.skydstore.report;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.XszkfxActivity;
import com.calsatro.skydstore.activity.XszkfxlActivity;

/** 销售折扣分析: stored sales lines grouped by discount, with amounts, money and shares (76.19 shown 76.1%). */
@RunWith(RobolectricTestRunner.class)
public class XszkfxTest {
	@Test
	public void groupsTodaysSalesByDiscount() {
		MainActivity main = Backend.login();
		String a = ware("A1", "", "", "春"), b = ware("B1", "", "", "夏");
		String n1 = sale(today(), "", "", MainActivity.epid), n2 = sale(today(), "", "", MainActivity.epid);
		// Lines of 3 × 80 and 1 × 80 at 0.8 make 4 pieces and 320, and 1 × 100 at 1 makes 1 piece
		// and 100. That gives 5 pieces and 420 in all.
		line(n1, a, "", 3, 80, "0.8");
		line(n2, b, "", 1, 100, "1");
		line(n2, a, "", 1, 80, "0.8");
		XszkfxActivity filter = Backend.open(main, XszkfxActivity.class, "1706", "销售折扣分析");
		Backend.click(filter, R.id.Btn_select_rank_zk);
		XszkfxlActivity result = next(filter);
		ListView list = (ListView) result.findViewById(R.id.infoList);
		List<List<String>> rows = waitRows(list, 2);
		assertEquals("5", text(result, R.id.numberamount));
		assertEquals("420.00", text(result, R.id.retailamount_f));
		assertEquals(2, rows.size());
		// For 0.8, the shares are 4 / 5 pieces = 80.0% and 320 / 420 = 76.19% of money.
		assertEquals(rows.get(0).toString(), true, rows.get(0).containsAll(Arrays.asList("0.8", "4", "320", "80.0%", "76.1%")));
		assertEquals(true, rows.get(1).containsAll(Arrays.asList("1", "1", "100")));

		// A day without sales: the code's own no-data message.
		Backend.type(filter, R.id.tv_startTime_zk, "2001-01-01");
		Backend.type(filter, R.id.endtime, "2001-01-02");
		Backend.click(filter, R.id.Btn_select_rank_zk);
		next(filter);
		// The wait checks the latest toast's text, so the no-data message must be the last toast
		// shown.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "暂无数据 请检查时间".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Gives the current date and time as yyyy-MM-dd HH:mm:ss, the form sale takes for a note's
	 * time.
	 */
	static String today() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}
}
