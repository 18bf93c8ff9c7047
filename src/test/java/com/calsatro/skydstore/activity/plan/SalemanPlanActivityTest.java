/*
 * Robolectric tests for the salesperson plan screen, each run against its own freshly created
 * account so that no seeded data is shared. The shop's monthly plan of 3000 is split evenly over
 * every day and every salesperson, and the expected sums are rebuilt from the same floored
 * per-person daily share in cents. The first test taps day 1 on the calendar, edits one person's
 * amount on the day page, and hands that page's result back so the month total is reloaded. The
 * second test writes day 1 as 0 directly, triggers the reload with result code 100, and counts the
 * amounts drawn on the calendar.
 */
package com.calsatro.skydstore.activity.plan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.PlanDetailActivity;
import com.calsatro.skydstore.activity.Sell.plan.SalemanPlanActivity;
import com.calsatro.skydstore.view.MonthDateView;

/**
 * The shop's month plan given out to its three salespeople, then the first day's plan of
 * one changed on the day's page and the month's sum loaded again; and with one salesperson,
 * a day's plan written to 0 gone from the month's sum and the calendar after a reload.
 */
@RunWith(RobolectricTestRunner.class)
public class SalemanPlanActivityTest {
	@Test
	public void splitsTheMonthAndEditsADay() throws Exception {
		BackendServer server = Backend.get();
		// System.nanoTime makes the account name different on every run.
		String accname = "shop" + System.nanoTime();
		String accid = server.addAccount(accname);
		// The "msg" field of the reply is used as the new shop's id.
		String houseid = Notes.raw(accid, "addwarehouse", "housename", "一号店").getString("msg");
		String admin = server.addEmployee(accid, "ADMIN", "abc123");
		// The admin is attached to the shop, and the two staff added next make three salespeople
		// in it.
		Notes.raw(accid, "updateemployebyid", "epid", admin, "houseid", houseid);
		Notes.raw(accid, "addemploye", "epname", "小王", "houseid", houseid);
		Notes.raw(accid, "addemploye", "epname", "小李", "houseid", houseid);
		Calendar now = Calendar.getInstance();
		// Calendar months start at 0, hence the +1, and days is the length of the current month.
		int month = now.get(Calendar.MONTH) + 1, days = now.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The plan key is "curr" followed by the month number, so the seventh month's key is
		// "curr7".
		Notes.raw(accid, "savehouseplan", "yearnum", "" + now.get(Calendar.YEAR), "houseid", houseid, "curr" + month, "3000");
		MainActivity main = Notes.login(accname);

		SalemanPlanActivity plan = Backend.open(main, SalemanPlanActivity.class, "1311", "导购员计划");
		Notes.shows(plan, R.id.txt_planmoney, "3000.00");
		assertEquals("0.00", Notes.text(plan, R.id.txt_fenpeimoney));
		Backend.click(plan, R.id.tv_auto_title_other);
		Notes.toast("分配成功");
		// The split is worked in cents and floored per person per day. For a 30-day month, 300000
		// / 30 / 3 = 3333.33, floored to 3333, gives 33.33, so 2999.70 is handed out in total.
		double share = Math.floor(300000.0 / days / 3) / 100;
		Notes.shows(plan, R.id.txt_fenpeimoney, String.format("%.2f", share * 3 * days));

		MonthDateView calendar = (MonthDateView) plan.findViewById(R.id.monthDateView);
		// A 700-pixel width gives the seven weekday columns 100 pixels each, which is what the x
		// formula below assumes.
		calendar.layout(0, 0, 700, 600);
		calendar.draw(new Canvas(Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888)));
		now.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK is 1 for Sunday, so if the first falls on a Wednesday (4), the tap lands at
		// x = 350, the middle of the fourth column.
		float x = (now.get(Calendar.DAY_OF_WEEK) - 1) * 100 + 50;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time together make one tap.
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 50, 0));
		Intent started = shadowOf(plan).getNextStartedActivityForResult().intent;
		// The date carries no zero padding, so the seventh month sends "<year>-7-1".
		assertEquals(now.get(Calendar.YEAR) + "-" + month + "-1", started.getStringExtra("currdate"));

		final PlanDetailActivity day = Backend.start(started);
		final LinearLayout rows = (LinearLayout) day.findViewById(R.id.ly_info);
		// Three rows means one row per salesperson.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildCount() == 3;
			}
		});
		assertEquals(String.format("%.2f", share * 3), Notes.text(day, R.id.txt_money));
		((EditText) rows.getChildAt(0).findViewById(R.id.edt_money)).setText("100");
		// The first person's share is replaced by 100 while the other two keep theirs: share * 2 +
		// 100.
		assertEquals(String.format("%.2f", share * 2 + 100), Notes.text(day, R.id.txt_money));
		Backend.click(day, R.id.saveBtn_cl_a);
		Notes.toast("保存成功");
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return day.isFinishing();
			}
		});
		// Robolectric does not deliver results on its own, so the day page's result code and
		// intent are handed back to the plan screen here.
		shadowOf(plan).receiveResult(started, shadowOf(day).getResultCode(), shadowOf(day).getResultIntent());
		// Exactly one of the 3 * days shares has become 100, so the month sum is share * (3 * days
		// - 1) + 100.
		Notes.shows(plan, R.id.txt_fenpeimoney, String.format("%.2f", share * (3 * days - 1) + 100));
	}

	@Test
	public void aDayPlanClearedToZeroLeavesTheCalendarOnReload() throws Exception {
		BackendServer server = Backend.get();
		String accname = "shop" + System.nanoTime();
		String accid = server.addAccount(accname);
		String houseid = Notes.raw(accid, "addwarehouse", "housename", "一号店").getString("msg");
		String admin = server.addEmployee(accid, "ADMIN", "abc123");
		Notes.raw(accid, "updateemployebyid", "epid", admin, "houseid", houseid);
		Calendar now = Calendar.getInstance();
		int month = now.get(Calendar.MONTH) + 1, days = now.getActualMaximum(Calendar.DAY_OF_MONTH);
		Notes.raw(accid, "savehouseplan", "yearnum", "" + now.get(Calendar.YEAR), "houseid", houseid, "curr" + month, "3000");
		MainActivity main = Notes.login(accname);

		SalemanPlanActivity plan = Backend.open(main, SalemanPlanActivity.class, "1311", "导购员计划");
		Notes.shows(plan, R.id.txt_planmoney, "3000.00");
		Backend.click(plan, R.id.tv_auto_title_other);
		Notes.toast("分配成功");
		// With a single salesperson there is no division by 3. For a 30-day month, 10000 cents
		// gives a share of 100.00.
		double share = Math.floor(300000.0 / days) / 100;
		Notes.shows(plan, R.id.txt_fenpeimoney, String.format("%.2f", share * days));
		// Day 1 written to 0 as the day's page writes it; the page's result 100 reloads the month.
		Notes.raw(accid, "writesalemanplan", "houseid", houseid, "currdate", now.get(Calendar.YEAR) + "-" + month + "-1",
				"epcurrlist", "[{\"epid\":\"" + admin + "\",\"curr\":\"0\"}]");
		// The day page is never built here. Only its result code 100 is handed back, which reloads
		// the month.
		Intent day = new Intent(plan, PlanDetailActivity.class);
		plan.startActivityForResult(day, 1);
		shadowOf(plan).receiveResult(day, 100, new Intent());
		// Day 1 now counts as 0, so days - 1 shares remain.
		Notes.shows(plan, R.id.txt_fenpeimoney, String.format("%.2f", share * (days - 1)));

		// Every string the calendar draws is appended between '|' separators, so each drawn text
		// can be matched whole.
		final StringBuilder drawn = new StringBuilder("|");
		MonthDateView calendar = (MonthDateView) plan.findViewById(R.id.monthDateView);
		calendar.layout(0, 0, 700, 600);
		calendar.draw(new Canvas(Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.append(text).append('|');
			}
		});
		// The calendar shows the share rounded to a whole number. For a 31-day month, 300000 / 31
		// floors to 9677, giving 96.77, which is drawn as 97. Day 1 no longer shows it, so days -
		// 1 matches are expected. The -1 limit keeps trailing empty pieces, so the number of
		// pieces minus one equals the number of matches.
		assertEquals(days - 1, drawn.toString().split("\\|" + Math.round(share) + "\\|", -1).length - 1);
		Backend.waitForTasks();
	}
}
