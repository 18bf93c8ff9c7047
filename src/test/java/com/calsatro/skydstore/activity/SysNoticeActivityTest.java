/*
 * Checks the system-notice path from start to end. The test logs in and seeds three messages
 * through the shell, then allows notifications in the ParamsSetup preferences and logs in again,
 * so the drawer badge and a notification both count two unread notices. It opens the notice list
 * from the drawer and taps the first notice, which opens a dialog and drops the badge and the
 * server's message count to one. Tapping the type 7 message is then refused with a toast, since
 * the balance is zero.
 */
package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.shell.Shell;

/** System notices: the unread count in the drawer, reading one, and a message that opens a function. */
@RunWith(RobolectricTestRunner.class)
public class SysNoticeActivityTest {

	/** The row at i, once the list is laid out. */
	private static View item(RecyclerView rv, int i) {
		// Until a layout pass the RecyclerView may have no child views, so it is measured and laid
		// out at a fixed 480x800 before getChildAt is asked for row i; otherwise the lookup could
		// return null.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		return rv.getChildAt(i);
	}

	@Test
	public void noticesAreListedReadAndLinked() throws Exception {
		MainActivity first = Backend.login();
		// Only the two type 0 messages carry rdbj 0, and the badge's 2 and the notification's 2条
		// match those two, not the third.
		Shell.send("addmsg", "ggid", "501", "msgtype", "0", "topical", "春节放假", "content", "二月十日起放假", "rdbj", "0");
		Shell.send("addmsg", "ggid", "502", "msgtype", "0", "topical", "版本更新", "content", "新增报表", "rdbj", "0");
		Shell.send("addmsg", "ggid", "503", "msgtype", "7", "topical", "采购入库", "content", "有待入库单", "rdbj", "1");
		// the unread count shows in the drawer after login, and as a notification when they are allowed (参数设置)
		first.getSharedPreferences("ParamsSetup", android.content.Context.MODE_PRIVATE).edit().putBoolean("isAllowedNotify", true).commit();
		// This login comes after the preference is written, so the screens built at login see both
		// the seeded notices and notifications allowed.
		final MainActivity main = Shell.login(MainActivity.accname, "ADMIN", "abc123");
		final TextView badge = (TextView) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()
				.findViewById(R.id.tv_sysnotice_unreadMsg);
		// The count arrives after login, so the badge is polled until it is visible and reads 2,
		// not read once.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString());
			}
		});
		android.app.NotificationManager nm = (android.app.NotificationManager) main
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// The notification is looked up by id 112 through the shadow NotificationManager.
		assertEquals("系统消息提醒:系统公告2条。", shadowOf(shadowOf(nm).getNotification(112)).getContentText());
		main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.linear23)
				.performClick();
		final SysNoticeActivity notice = Backend.start(shadowOf(main).getNextStartedActivity());
		final RecyclerView rv = (RecyclerView) notice.findViewById(R.id.expand_sys_notice);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for all three rows and for row 2 to lay out, because the last step clicks
				// index 2.
				return rv.getAdapter().getItemCount() == 3 && item(rv, 2) != null;
			}
		});
		// Opening the first notice shows its dialog and marks it read, so the wait below expects
		// the badge to fall from 2 to 1.
		item(rv, 0).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(true, d.isShowing());
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(badge.getText().toString());
			}
		});
		// The server's messstate must agree with the badge, which shows the read was stored and
		// not only redrawn.
		assertEquals("1", Shell.send("messstate").getJSONArray("rows").getJSONObject(0).getString("MESSNUM"));
		// 采购入库 goes through ResUtil's gate: the balance is 0
		item(rv, 2).performClick();
		assertEquals("您的枫杨果已消耗完毕,请充值后再使用!", ShadowToast.getTextOfLatestToast());
	}
}
