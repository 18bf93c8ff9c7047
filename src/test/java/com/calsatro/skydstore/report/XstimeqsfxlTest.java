/*
 * Sells one ware on the first of this month, today and in 2001, then opens 销售趋势分析 and checks that
 * only this month's two days are listed with their money shares. A second test starts the screen
 * in report mode with a given date range and checks the one day of that range.
 */
package com.calsatro.skydstore.report;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.table.XstimeqsfxlActivity;

/** 销售趋势分析: this month's sales per day, with margin, discount and average price. */
@RunWith(RobolectricTestRunner.class)
public class XstimeqsfxlTest {
	@Test
	public void salesPerDayOfThisMonth() {
		Calendar c = Calendar.getInstance();
		// On the 1st both sales would fall on the same day, so the test is skipped rather than
		// failing on a one-row list.
		Assume.assumeTrue(c.get(Calendar.DAY_OF_MONTH) > 1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		String first = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		MainActivity main = Backend.login();
		String a = ware("A1", "", "", "春");
		line(sale(first + " 09:00:00", "", "", MainActivity.epid), a, "", 2, 80, "0.8");
		line(sale(XszkfxTest.today(), "", "", MainActivity.epid), a, "", 1, 100, "1");
		// The 2001 sale lies outside this month, and the row count of 2 shows it is not listed.
		line(sale("2001-01-01 09:00:00", "", "", MainActivity.epid), a, "", 9, 100, "1");
		XstimeqsfxlActivity screen = Backend.open(main, XstimeqsfxlActivity.class, "1704", "销售趋势分析");
		List<List<String>> rows = waitRows((ListView) screen.findViewById(R.id.infoList), 2);
		assertEquals(rows.toString(), 2, rows.size());
		// The 1st: 2 pieces for 160 of 200 retail (0.8, 80 each); today: 1 for 100; the sale of 2001 left out.
		assertEquals(Arrays.asList(first, "2", "1", "160.00", "61.54%", "0.80", "80.00"), rows.get(0).subList(0, 7));
		// subList starts at 1 to skip today's date column.
		assertEquals(Arrays.asList("1", "1", "100.00", "38.46%", "1.00", "100.00"), rows.get(1).subList(1, 7));
	}

	/** Opened as a report (flattag "bb") with its request json: the sales of that range. */
	@Test
	public void reportModeLoadsTheRangeItIsGiven() {
		MainActivity main = Backend.login();
		line(sale("2001-01-05 09:00:00", "", "", MainActivity.epid), ware("A1", "", "", "春"), "", 9, 100, "1");
		Intent it = new Intent(main, XstimeqsfxlActivity.class);
		it.putExtra("flattag", "bb");
		// Only the 2001-01-05 sale of 9 falls between mindate and maxdate, so the list shows that
		// single day.
		it.putExtra("json", "{\"flyang\":\"20150107\",\"mindate\":\"2001-01-01\",\"maxdate\":\"2001-01-31\"}");
		XstimeqsfxlActivity screen = Backend.start(it);
		List<List<String>> rows = waitRows((ListView) screen.findViewById(R.id.infoList), 1);
		assertEquals(Arrays.asList("2001-01-05", "9"), rows.get(0).subList(0, 2));
	}
}
