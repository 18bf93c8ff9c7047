/*
 * Drives the meeting-publishing screen against the test backend. Meetings are added through the
 * add form, read back from the list, started through a row's confirm dialog, deleted, and renamed
 * through the modify form. After each change the list screen is reopened with Backend.open, using
 * the menu code and title, so its rows are loaded again from the server. waitRows blocks until the
 * expected number of rows is there. The second test logs in as a new account and employee whose
 * name contains a space, and checks that starting a meeting still succeeds.
 */
package com.calsatro.skydstore.ordermeet;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.shell.Shell;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.OrderMeetActivity;
import com.calsatro.skydstore.activity.OrderMeetAddActivity;
import com.calsatro.skydstore.activity.OrderMeetModiActivity;

/** 发布订货会: meetings added through the form, listed with their dates and state, one started, one deleted, one renamed. */
@RunWith(RobolectricTestRunner.class)
public class OrderMeetTest {
	@Test
	public void publishTwoMeetingsAndStartOne() {
		// The 无数据 toast below is only shown while the logged-in account has no meeting at all.
		MainActivity main = Backend.login();
		OrderMeetActivity meets = Backend.open(main, OrderMeetActivity.class, "1810", "发布订货会");
		toast("无数据");
		// Each pass opens the add form from the current list screen and fills name, place, start
		// and end. It then saves and takes the list screen the form starts next as meets, so the
		// second meeting is added from the refreshed list.
		for (String[] m : new String[][] { { "春季订货会", "2026-03-02", "2026-03-09" }, { "秋季订货会", "2026-09-01", "2027-01-05" } }) {
			Backend.click(meets, R.id.img_common_add);
			OrderMeetAddActivity add = next(meets);
			Backend.type(add, R.id.edt_name_gv_a, m[0]);
			Backend.type(add, R.id.edt_name_gv_aa, "杭州");
			Backend.type(add, R.id.tv_startTime_zb, m[1]);
			Backend.type(add, R.id.endtime, m[2]);
			Backend.click(add, R.id.btn_save_gv_a);
			toast("添加订货会成功");
			meets = next(add);
		}
		ListView list = (ListView) meets.findViewById(R.id.lv_guestvip);
		List<List<String>> rows = waitRows(list, 2);
		assertEquals(rows.toString(), 2, rows.size());
		// A range within one year shows the year once, as 2026年3月2日-3月9日. The autumn range runs
		// into 2027, so it repeats the year on its end. Both new meetings are in the 准备中 state.
		assertEquals(true, rows.get(0).containsAll(Arrays.asList("春季订货会", "2026年3月2日-3月9日", "准备中")));
		assertEquals(true, rows.get(1).containsAll(Arrays.asList("秋季订货会", "2026年9月1日-2027年1月5日", "准备中")));

		// The first row's btn_modi asks for confirmation. Its positive button starts the spring
		// meeting, which shows as 开始中 once the list is reopened.
		View row = list.getAdapter().getView(0, null, (ViewGroup) list);
		row.findViewById(R.id.btn_modi).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("操作成功");
		// The list is opened again rather than read in place, so the new state comes from the
		// server.
		OrderMeetActivity again = Backend.open(main, OrderMeetActivity.class, "1810", "发布订货会");
		rows = waitRows((ListView) again.findViewById(R.id.lv_guestvip), 2);
		assertEquals(true, rows.get(0).containsAll(Arrays.asList("春季订货会", "开始中")));
		assertEquals(true, rows.get(1).containsAll(Arrays.asList("秋季订货会", "准备中")));

		// The one still being prepared is deleted.
		list = (ListView) again.findViewById(R.id.lv_guestvip);
		// Row 1 is the autumn meeting, still 准备中. Its delete button also goes through a confirm
		// dialog.
		list.getAdapter().getView(1, null, (ViewGroup) list).findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除成功");
		OrderMeetActivity last = Backend.open(main, OrderMeetActivity.class, "1810", "发布订货会");
		rows = waitRows((ListView) last.findViewById(R.id.lv_guestvip), 1);
		assertEquals(1, rows.size());
		assertEquals(true, rows.get(0).contains("春季订货会"));

		// Tapping it opens the form with its values; renamed and saved.
		list = (ListView) last.findViewById(R.id.lv_guestvip);
		// Backend.touch taps the row itself, which opens the modify form. Waiting for the place
		// field to read 杭州 means the form's values have loaded before the name is read and
		// changed.
		Backend.touch(list, 0);
		final OrderMeetModiActivity modi = next(last);
		Backend.waitFor(() -> "杭州".equals(text(modi, R.id.edt_name_gv_aa)));
		assertEquals("春季订货会", text(modi, R.id.edt_name_gv_m));
		Backend.type(modi, R.id.edt_name_gv_m, "春季新品订货会");
		Backend.click(modi, R.id.btn_save_gv_m);
		toast("修改订货会成功");
		// Saving starts a fresh list screen, where the renamed meeting keeps its original date
		// range.
		OrderMeetActivity renamed = next(modi);
		rows = waitRows((ListView) renamed.findViewById(R.id.lv_guestvip), 1);
		assertEquals(true, rows.get(0).containsAll(Arrays.asList("春季新品订货会", "2026年3月2日-3月9日")));
	}

	/** An operator whose name holds a space starts a meeting; the name goes into the request as lastop. */
	@Test
	public void startAMeetingAsAnOperatorWhoseNameHasASpace() {
		// A new account is built here instead of using Backend.login, so its employee can be given
		// a name with a space.
		backend.BackendServer server = Backend.get();
		String accname = "shop" + System.nanoTime();
		String accid = server.addAccount(accname);
		String epid = server.addEmployee(accid, "ADMIN", "abc123");
		callAs(accid, "updateemploye", "epid", epid, "epname", "王 小明");
		// Shell.login signs in as the new account's ADMIN employee, after which
		// MainActivity.epname holds the spaced name.
		MainActivity main = Shell.login(accname, "ADMIN", "abc123");
		assertEquals("王 小明", MainActivity.epname);

		OrderMeetActivity meets = Backend.open(main, OrderMeetActivity.class, "1810", "发布订货会");
		Backend.click(meets, R.id.img_common_add);
		OrderMeetAddActivity add = next(meets);
		Backend.type(add, R.id.edt_name_gv_a, "春季订货会");
		Backend.type(add, R.id.edt_name_gv_aa, "杭州");
		Backend.type(add, R.id.tv_startTime_zb, "2026-03-02");
		Backend.type(add, R.id.endtime, "2026-03-09");
		Backend.click(add, R.id.btn_save_gv_a);
		toast("添加订货会成功");
		meets = next(add);
		ListView list = (ListView) meets.findViewById(R.id.lv_guestvip);
		waitRows(list, 1);
		// This follows the same start path as the first test: row button, positive dialog button,
		// success toast, then a reopened list that reads 开始中.
		list.getAdapter().getView(0, null, (ViewGroup) list).findViewById(R.id.btn_modi).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("操作成功");
		OrderMeetActivity again = Backend.open(main, OrderMeetActivity.class, "1810", "发布订货会");
		List<List<String>> rows = waitRows((ListView) again.findViewById(R.id.lv_guestvip), 1);
		assertEquals(true, rows.get(0).containsAll(Arrays.asList("春季订货会", "开始中")));
	}
}
