/*
 * Logs in through the UI with a prepaid balance of 100. It then asks the menu's startActivity
 * helper for each of three report ids in turn. For each id it expects the toast "暂未开放!" and no
 * screen to be started.
 */
package com.calsatro.skydstore.report;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.utils.ResUtil;

/** The menu refuses 客户库存资源, 客户进销明细 and 客户进销汇总 ("暂未开放!") before any request, even with credit. */
@RunWith(RobolectricTestRunner.class)
public class ClosedReportsTest {
	@Test
	public void customerReportsAreNotOpen() {
		MainActivity main = loginWithBalance(100);
		for (String progid : new String[] { "1717", "1718", "1719" }) {
			// Resetting the toast for each id keeps the wait below from passing on the toast left
			// by the previous id.
			ShadowToast.reset();
			new ResUtil().startActivity(main, progid, "客户报表");
			Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("暂未开放!", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}
}
