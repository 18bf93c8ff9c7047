/*
 * Tests the device management screen opened from menu 1019 against a back end. Each test first
 * logs users in to set up the device rows the list should show, then opens the screen through
 * Backend.open. The rows are read from lv_store, and the counts come from tv_totalRecord or from
 * the adapter's count minus the list's footer views. The tests cover a clerk who may view but not
 * change, an administrator who switches off and deletes a clerk's device, a switch refused for a
 * device deleted meanwhile, and one user listed with two devices.
 */
package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Device;
import com.calsatro.skydstore.shell.Shell;

/** The users' login devices (menu 1019 用户设备管理, behind ResUtil's gate): listed, searched, switched off, deleted. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAuthorizeActivityTest {

	@Test
	public void loginDevicesAreListedAndSearched() {
		Backend.login();
		Shell.addClerk("CLERK", "abc123");
		MainActivity clerk = Shell.login(MainActivity.accname, "CLERK", "abc123");
		final DeviceAuthorizeActivity devices = Backend.open(clerk, DeviceAuthorizeActivity.class, "1019", "用户设备管理");
		// A clerk still gets the screen, but only with the toast that only the administrator may
		// change it.
		assertEquals("只允许系统管理员修改！", ShadowToast.getTextOfLatestToast());
		assertEquals("用户设备管理", ((TextView) devices.findViewById(R.id.tv_common_title_other)).getText().toString());
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(((TextView) devices.findViewById(R.id.tv_totalRecord)).getText().toString());
			}
		});
		// The rows are expected in the order ADMIN, then CLERK.
		ListView lv = (ListView) devices.findViewById(R.id.lv_store);
		assertEquals("ADMIN", ((Device) lv.getItemAtPosition(0)).getEpname());
		assertEquals("CLERK", ((Device) lv.getItemAtPosition(1)).getEpname());
		Backend.type(devices, R.id.et_quick_search, "CLERK");
		Backend.click(devices, R.id.img_common_find);
		final ListView found = lv;
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// When footers are present, ListView wraps its adapter, and the wrapper's count
				// includes the footer views. Subtracting them leaves the data rows, here the
				// single match for CLERK.
				return found.getAdapter().getCount() - found.getFooterViewsCount() == 1;
			}
		});
		assertEquals("CLERK", ((Device) lv.getItemAtPosition(0)).getEpname());

		// the administrator switches the clerk's device off, then deletes it
		MainActivity admin = Shell.login(MainActivity.accname, "ADMIN", "abc123");
		DeviceAuthorizeActivity again = Backend.open(admin, DeviceAuthorizeActivity.class, "1019", "用户设备管理");
		final ListView rows = (ListView) again.findViewById(R.id.lv_store);
		Backend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getFooterViewsCount() == 2);
		// Builds the clerk's row view from the adapter and clicks its status checkbox, the switch
		// for that device's login.
		android.view.View clerkRow = rows.getAdapter().getView(1, null, rows);
		ShadowToast.reset();
		clerkRow.findViewById(R.id.cb_device_status).performClick();
		Shell.toast("修改成功");
		// A new screen reloads from the server. Row 1 showing loginenabled 0 and row 0 still
		// showing 1 proves the switch was stored and touched only the clerk's device.
		DeviceAuthorizeActivity third = Backend.open(admin, DeviceAuthorizeActivity.class, "1019", "用户设备管理");
		final ListView rows3 = (ListView) third.findViewById(R.id.lv_store);
		Backend.waitFor(() -> rows3.getAdapter() != null && rows3.getAdapter().getCount() - rows3.getFooterViewsCount() == 2);
		assertEquals(0, ((Device) rows3.getItemAtPosition(1)).getLoginenabled());
		assertEquals(1, ((Device) rows3.getItemAtPosition(0)).getLoginenabled());
		// Clicking the delete button on the clerk's row removes the device. Afterwards the total
		// drops to "1" and ADMIN is the only row left.
		rows3.getAdapter().getView(1, null, rows3).findViewById(R.id.btn_device_del).performClick();
		Shell.toast("删除成功");
		DeviceAuthorizeActivity fourth = Backend.open(admin, DeviceAuthorizeActivity.class, "1019", "用户设备管理");
		Backend.waitFor(() -> "1".equals(((TextView) fourth.findViewById(R.id.tv_totalRecord)).getText().toString()));
		assertEquals("ADMIN", ((Device) ((ListView) fourth.findViewById(R.id.lv_store)).getItemAtPosition(0)).getEpname());
	}

	/** Switching off a device deleted meanwhile is refused: the box is only put back, with no request of its own. */
	@Test
	public void aRefusedSwitchIsOnlyPutBack() {
		Backend.login();
		Shell.addClerk("CLERK", "abc123");
		Shell.login(MainActivity.accname, "CLERK", "abc123");
		MainActivity admin = Shell.login(MainActivity.accname, "ADMIN", "abc123");
		DeviceAuthorizeActivity devices = Backend.open(admin, DeviceAuthorizeActivity.class, "1019", "用户设备管理");
		final ListView rows = (ListView) devices.findViewById(R.id.lv_store);
		Backend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getFooterViewsCount() == 2);
		Device clerk = (Device) rows.getItemAtPosition(1);
		// The clerk's device is deleted on the server behind the open screen, so its row still
		// shows the box as checked.
		Shell.send("deleteuserdevice", "deviceno", clerk.getDeviceno(), "epid", clerk.getEpid());
		CheckBox box = (CheckBox) rows.getAdapter().getView(1, null, rows).findViewById(R.id.cb_device_status);
		ShadowToast.reset();
		box.performClick();
		Shell.toast("记录不存在!");
		// Waits two seconds of wall-clock time so that any further toast has time to appear.
		// Exactly one toast must have been shown, and the box must be back to checked.
		final long until = System.currentTimeMillis() + 2000;
		Backend.waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(box.isChecked());
	}

	/** One user logged in from two devices has two rows, and both are listed. */
	@Test
	public void twoDevicesOfOneUserAreBothListed() {
		MainActivity admin = Backend.login();
		// the same user logs in again from a second device
		String device = MyApplication.imei;
		// Swaps MyApplication.imei to "PAD2" for the second login so that it comes from another
		// device. The old value is restored afterwards so later code runs as the first device
		// again.
		MyApplication.imei = "PAD2";
		Shell.login(MainActivity.accname, "ADMIN", "abc123");
		MyApplication.imei = device;
		DeviceAuthorizeActivity devices = Backend.open(admin, DeviceAuthorizeActivity.class, "1019", "用户设备管理");
		final ListView rows = (ListView) devices.findViewById(R.id.lv_store);
		Backend.waitFor(() -> rows.getAdapter() != null && "2".equals(((TextView) devices.findViewById(R.id.tv_totalRecord)).getText().toString()));
		// After the background tasks finish, tv_showRecord must also read 2, so both rows are
		// shown and not only counted in tv_totalRecord.
		Backend.waitForTasks();
		assertEquals("2", ((TextView) devices.findViewById(R.id.tv_showRecord)).getText().toString());
	}
}
