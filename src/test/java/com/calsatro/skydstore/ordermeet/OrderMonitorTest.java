package com.calsatro.skydstore.ordermeet;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.calsatro.skydstore.activity.OrderMonitorActivity;

/**
 * J133 订货实时监控: the drawer refuses it to an account without the option (licence); behind
 * that, the running meeting's orders per ware, and the message when no meeting runs.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderMonitorTest {
	@Test
	public void ordersOfTheRunningMeetingPerWare() {
		MainActivity main = Backend.login();
		Backend.click(main, R.id.linear15);
		toast("该功能未经授权，请联系示例科技：400-555-0100");
		assertNull(shadowOf(main).getNextStartedActivity());

		String a = ware("A1", "", "", "春"), b = ware("B1", "", "", "夏");
		String spring = add("addomsubject", "omname", "春季订货会", "begindate", "2026-03-02", "enddate", "2026-03-09");
		String autumn = add("addomsubject", "omname", "秋季订货会", "begindate", "2026-09-01", "enddate", "2026-09-09");
		Backend.start(new Intent(main, OrderMonitorActivity.class));
		toast("没有可用订货会！");

		call("changeomsubject", "omid", spring, "zt", "1");
		add("addomdetail", "omid", spring, "wareid", a, "amount", "3");
		add("addomdetail", "omid", spring, "wareid", a, "amount", "2");
		add("addomdetail", "omid", spring, "wareid", b, "amount", "4");
		add("addomdetail", "omid", autumn, "wareid", b, "amount", "9");
		OrderMonitorActivity monitor = Backend.start(new Intent(main, OrderMonitorActivity.class));
		List<List<String>> rows = waitRows((ListView) monitor.findViewById(R.id.infoList), 2);
		assertEquals("9", text(monitor, R.id.tv_total_amount));
		assertEquals("900", text(monitor, R.id.tv_total_retailcurr));
		assertEquals("2", text(monitor, R.id.tv_total_num));
		// Name and number, pieces, their retail value, the retail price.
		assertEquals(Arrays.asList("衣A1\nA1", "5", "500", "100"), rows.get(0));
		assertEquals(Arrays.asList("衣B1\nB1", "4", "400", "100"), rows.get(1));
	}
}
