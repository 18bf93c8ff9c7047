/*
 * Receives 16 pieces of two wares and records one shop sale note today, with one sold line and one
 * returned line. It then opens the business summary screen. There it checks the piece and note
 * counts for purchases, sales and returns, and the stock left.
 */
package com.calsatro.skydstore.report;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.table.JyhztjActivity;

/** 经营汇总统计: today's purchases, sales and returns with their notes, and the stock they leave. */
@RunWith(RobolectricTestRunner.class)
public class JyhztjTest {
	@Test
	public void todaysBusinessOfAllShops() {
		MainActivity main = Backend.login();
		String a = ware("A1", "", "", "春"), b = ware("B1", "", "", "夏");
		String in = call("addwareinh", "houseid", "").optString("NOTENO");
		add("addwareinm", "noteno", in, "wareid", a, "amount", "10", "price", "40");
		add("addwareinm", "noteno", in, "wareid", b, "amount", "6", "price", "50");
		String n = sale(XszkfxTest.today(), "", "", MainActivity.epid);
		line(n, a, "", 3, 100, "1");
		// The negative amount on the same note is counted as a return of 1 piece, so one note
		// feeds both the sales figure and the returns figure.
		line(n, b, "", -1, 100, "1");
		final JyhztjActivity screen = Backend.open(main, JyhztjActivity.class, "1712", "经营汇总统计");
		// The screen queries on open with no button to press. The wait on the purchase figure
		// holds the asserts until that figure has been filled.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.jhsl).startsWith("16");
			}
		});
		assertEquals("16(1单)", text(screen, R.id.jhsl));
		assertEquals("3(1单)", text(screen, R.id.xssl));
		assertEquals("1(1单)", text(screen, R.id.xtsl));
		// 16 in, 3 sold, 1 returned.
		assertEquals("14", text(screen, R.id.kcsl));
	}
}
