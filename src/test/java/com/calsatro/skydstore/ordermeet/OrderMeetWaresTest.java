/*
 * Walks from a meeting's row on the publishing list to its wares screen, then on to the ware
 * picker, and checks what the picker's confirm adds. Wares and a meeting are created through the
 * ReportSupport helpers before any screen opens. confirm() reaches the 确定 entry inside the
 * picker's pop-up, read from the activity's mPopupWindow field. The first test confirms with
 * nothing picked and expects a failure toast, then picks rows 0 and 2 and finds exactly those
 * wares listed. The second test taps the list's last line, its loading footer, before a real ware.
 */
package com.calsatro.skydstore.ordermeet;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.OrderMeetActivity;
import com.calsatro.skydstore.activity.OrderMeetSalarsActivity;
import com.calsatro.skydstore.activity.OrderMeetWarecodeHelpActivity;

/** 选择商品: from a meeting's row to its wares, two wares picked and added; none picked is refused. */
@RunWith(RobolectricTestRunner.class)
public class OrderMeetWaresTest {
	@Test
	public void addTwoWaresToAMeeting() {
		MainActivity main = Backend.login();
		ware("A1", "", "", "春");
		ware("B1", "", "", "夏");
		ware("C1", "", "", "秋");
		add("addomsubject", "omname", "春季订货会", "begindate", "2026-03-02", "enddate", "2026-03-09");
		OrderMeetActivity meets = Backend.open(main, OrderMeetActivity.class, "1810", "发布订货会");
		ListView list = (ListView) meets.findViewById(R.id.lv_guestvip);
		waitRows(list, 1);
		// balenceBtn_item on the meeting's row opens that meeting's wares screen.
		list.getAdapter().getView(0, null, (ViewGroup) list).findViewById(R.id.balenceBtn_item).performClick();
		OrderMeetSalarsActivity wares = next(meets);
		Backend.click(wares, R.id.img_order_meet_salars_add);
		OrderMeetWarecodeHelpActivity help = next(wares);
		ListView choices = (ListView) help.findViewById(R.id.wareLV_wh);
		// Three wares were created, so all three rows are awaited before anything is picked.
		waitRows(choices, 3);

		// Nothing picked: the server refuses, the screen says so and stays.
		confirm(help);
		toast("操作失败");

		// Rows 0 and 2 are A1 and C1, the wares listed afterwards. B1 at row 1 stays unpicked.
		for (int i : new int[] { 0, 2 }) {
			View row = choices.getAdapter().getView(i, null, choices);
			choices.performItemClick(row, i, i);
		}
		confirm(help);
		toast("增加订货会操作成功");
		// After a successful add the picker starts a new wares screen, and its list is read for
		// the result.
		OrderMeetSalarsActivity after = next(help);
		List<List<String>> rows = waitRows((ListView) after.findViewById(R.id.lv_order_meet_salars), 2);
		assertEquals(2, rows.size());
		assertEquals(true, rows.get(0).containsAll(Arrays.asList("A1", "衣A1")));
		assertEquals(true, rows.get(1).containsAll(Arrays.asList("C1", "衣C1")));
	}

	/** A tap on the line under the wares (the list's loading footer) picks none; a ware tapped after is still picked. */
	@Test
	public void tapBelowTheWares() {
		MainActivity main = Backend.login();
		ware("A1", "", "", "春");
		add("addomsubject", "omname", "春季订货会", "begindate", "2026-03-02", "enddate", "2026-03-09");
		OrderMeetActivity meets = Backend.open(main, OrderMeetActivity.class, "1810", "发布订货会");
		ListView list = (ListView) meets.findViewById(R.id.lv_guestvip);
		waitRows(list, 1);
		list.getAdapter().getView(0, null, (ViewGroup) list).findViewById(R.id.balenceBtn_item).performClick();
		OrderMeetSalarsActivity wares = next(meets);
		Backend.click(wares, R.id.img_order_meet_salars_add);
		OrderMeetWarecodeHelpActivity help = next(wares);
		ListView choices = (ListView) help.findViewById(R.id.wareLV_wh);
		waitRows(choices, 1);
		// getCount includes the footer line, so with the single ware, below is the position just
		// past that ware.
		int below = choices.getCount() - 1;
		choices.performItemClick(choices.getAdapter().getView(below, null, choices), below, below);
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		confirm(help);
		toast("增加订货会操作成功");
	}

	/** The menu button's pop-up, then its 确定. */
	private static void confirm(OrderMeetWarecodeHelpActivity help) {
		// The pop-up exists only after the menu button is clicked, so the field is read
		// afterwards. re_limit_checkall is the entry that submits the picks.
		Backend.click(help, R.id.img_ordermeet_choice);
		PopupWindow popup = ReflectionHelpers.getField(help, "mPopupWindow");
		popup.getContentView().findViewById(R.id.re_limit_checkall).performClick();
	}
}
