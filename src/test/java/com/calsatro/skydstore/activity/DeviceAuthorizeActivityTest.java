package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Device;
import com.calsatro.skydstore.shell.Shell;

/** J19 the users' login devices (menu 1019 用户设备管理, behind ResUtil's gate). */
@RunWith(RobolectricTestRunner.class)
public class DeviceAuthorizeActivityTest {

	@Test
	public void loginDevicesAreListedAndSearched() {
		Backend.login();
		Shell.addClerk("CLERK", "abc123");
		MainActivity clerk = Shell.login(MainActivity.accname, "CLERK", "abc123");
		final DeviceAuthorizeActivity devices = Backend.open(clerk, DeviceAuthorizeActivity.class, "1019", "用户设备管理");
		assertEquals("只允许系统管理员修改！", ShadowToast.getTextOfLatestToast());
		assertEquals("用户设备管理", ((TextView) devices.findViewById(R.id.tv_common_title_other)).getText().toString());
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(((TextView) devices.findViewById(R.id.tv_totalRecord)).getText().toString());
			}
		});
		ListView lv = (ListView) devices.findViewById(R.id.lv_store);
		assertEquals("ADMIN", ((Device) lv.getItemAtPosition(0)).getEpname());
		assertEquals("CLERK", ((Device) lv.getItemAtPosition(1)).getEpname());
		Backend.type(devices, R.id.et_quick_search, "CLERK");
		Backend.click(devices, R.id.img_common_find);
		final ListView found = lv;
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return found.getAdapter().getCount() - found.getFooterViewsCount() == 1;
			}
		});
		assertEquals("CLERK", ((Device) lv.getItemAtPosition(0)).getEpname());
	}
}
