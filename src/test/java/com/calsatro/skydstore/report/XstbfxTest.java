/*
 * Creates two brands with one ware each, sells both today and sells only the red brand's ware on
 * the same date a year back, then checks the 销售同比分析 totals and per-brand rows. A second test
 * checks that the business type chosen in the filter dialog reaches the request the filter screen
 * starts.
 */
package com.calsatro.skydstore.report;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.table.XstbfxActivity;

/** 销售同比分析: today's sales per brand against the same day a year ago. */
@RunWith(RobolectricTestRunner.class)
public class XstbfxTest {
	@Test
	public void comparesThisPeriodWithLastYearsPerBrand() {
		MainActivity main = Backend.login();
		String red = add("addbrand", "brandname", "红牌"), blue = add("addbrand", "brandname", "蓝牌");
		String a = ware("A1", red, "", "春"), b = ware("B1", blue, "", "夏");
		Calendar c = Calendar.getInstance();
		// Calendar.add keeps the month and day where it can; from 29 February it lands on 28
		// February of the year before.
		c.add(Calendar.YEAR, -1);
		String lastYear = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		String n = sale(XszkfxTest.today(), "", "", MainActivity.epid);
		line(n, a, "", 2, 100, "1");
		line(n, b, "", 1, 60, "1");
		// The year-old note sells 5 of A1 at 90, with a fixed time of day in the same pattern as
		// XszkfxTest.today().
		String old = sale(lastYear + " 10:00:00", "", "", MainActivity.epid);
		line(old, a, "", 5, 90, "1");
		XstbfxActivity filter = Backend.open(main, XstbfxActivity.class, "1707", "销售同比分析");
		// Start and end are both typed as last year's date, so the comparison period is that one
		// day.
		Backend.type(filter, R.id.tv_startTime2_tb, lastYear);
		Backend.type(filter, R.id.endtime_tb, lastYear);
		Backend.click(filter, R.id.Btn_select_rank_tb);
		Activity result = next(filter);
		List<List<String>> rows = waitRows((ListView) result.findViewById(R.id.infoList), 2);
		// This period has 2 + 1 = 3 pieces, and last year's only the 5 of A1, so 蓝牌 shows 1
		// against 0.
		assertEquals("3", text(result, R.id.numberamount));
		assertEquals("5", text(result, R.id.textView10));
		assertTrue(rows.toString(), rows.get(0).containsAll(Arrays.asList("红牌", "2", "5")));
		assertTrue(rows.toString(), rows.get(1).containsAll(Arrays.asList("蓝牌", "1", "0")));
	}

	/** 业务类型 picked as 所有 is the business type the query asks for. */
	@Test
	public void asksForTheBusinessTypePicked() throws Exception {
		MainActivity main = Backend.login();
		XstbfxActivity filter = Backend.open(main, XstbfxActivity.class, "1707", "销售同比分析");
		Backend.click(filter, R.id.et_worktype);
		android.app.AlertDialog types = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 of the dialog is the one shown as 所有. The test waits for that text before
		// querying, then reads xsid from the json extra of the intent the filter starts.
		org.robolectric.Shadows.shadowOf(types).clickOnItem(2);
		types.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> "所有".equals(text(filter, R.id.et_worktype)));
		Backend.click(filter, R.id.Btn_select_rank_tb);
		android.content.Intent asked = Backend.nextStarted(filter);
		assertEquals(2, new org.json.JSONObject(asked.getStringExtra("json")).getInt("xsid"));
	}
}
