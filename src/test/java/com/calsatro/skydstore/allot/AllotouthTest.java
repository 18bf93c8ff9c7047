/*
 * Drives a transfer-out note through its screens against seeded data: an order of A001 (6 at 100)
 * for the branch shop, then a new note that picks both shops, loads that order, adds two B002 by
 * quick add and is submitted. Each step waits through Docs for what the screen shows, so a picker,
 * dialog or popup is answered only after the click that opens it. The list then finds the note and
 * reopens it with both lines.
 */
package com.calsatro.skydstore.allot;

import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.AllotouthActivity;
import com.calsatro.skydstore.activity.AllotouthAddActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.WaremQuickAddActivity;
import com.calsatro.skydstore.activity.AllotouthModiActivity;
import com.calsatro.skydstore.buy.Docs;

/** A transfer out loading the receiving shop's order, one more ware added, submitted, listed. */
@RunWith(RobolectricTestRunner.class)
public class AllotouthTest {
	/**
	 * Unregisters this test's main screen from the event bus so later tests' events don't reach
	 * it.
	 */
	@After
	public void tearDown() {
		Docs.logout();
	}

	@Test
	public void sendsAnOrderAndAWareToAnotherShop() {
		MainActivity main = Docs.login();
		// ids[0] is the supplier, ids[1] A001 and ids[2] B002.
		String[] ids = Docs.goods("A001", "50", "B002", "30");
		Docs.seed("addwarehouse", "housename", "总店");
		String branch = Docs.seed("addwarehouse", "housename", "分店");
		Docs.note("allotorder", ids[1], "100", new String[] { "houseid", branch }, Docs.colors[0], Docs.sizes[0], "6");

		AllotouthActivity list = Backend.open(main, AllotouthActivity.class, "1402", "调拨出库");
		Backend.click(list, R.id.btn_common_searchadd);
		AllotouthAddActivity add = Docs.next(list, AllotouthAddActivity.class);
		Backend.waitFor(() -> Docs.text(add, R.id.tv_allotouth_add_danjuhao).length() > 0);
		Backend.click(add, R.id.re_allotouth_add_house_diaochu);
		Docs.pick(add, HouseHelpActivity.class, 0);
		// the same shop on both ends: refused and cleared
		Backend.click(add, R.id.re_allotouth_add_house_diaoru);
		// Row 0 is the shop already picked as the source, so the same shop lands on both ends.
		Docs.pick(add, HouseHelpActivity.class, 0);
		Docs.toast("调入店铺和调出店铺不能相同");
		Docs.shows(add, R.id.tv_allotouth_add_provideName, "");
		Backend.click(add, R.id.re_allotouth_add_house_diaoru);
		Docs.pick(add, HouseHelpActivity.class, 1);
		Docs.shows(add, R.id.tv_allotouth_add_provideName, "分店");

		Backend.click(add, R.id.img_common_options_option);
		Docs.popup(add, "mPopupWindow", R.id.re_commons_zairu);
		// One row: the order seeded above.
		ListView orders = Docs.rows(Docs.<ListView>field(add, "lv_dialog"), 1);
		org.robolectric.Shadows.shadowOf(orders).performItemClick(0);
		Docs.toast("载入成功");
		Docs.shows(add, R.id.tv_allotouth_showSumAmount, "6");

		Backend.click(add, R.id.img_allotouth_add_quickadd);
		WaremQuickAddActivity quick = Docs.next(add, WaremQuickAddActivity.class);
		// Ware row 1 is B002; "2" goes into the grid's first cell, and the helper waits for the
		// 增加成功 toast.
		Docs.quickLine(quick, 1, "2");
		Backend.click(quick, R.id.ibtn_quickadd_back);
		Docs.back(add, quick);
		// Two lines now: A001 from the order and B002 from quick add, so the total goes 6 + 2 = 8.
		Docs.rows((ListView) add.findViewById(R.id.id_stickylayout_innerscrollview), 2);
		Docs.shows(add, R.id.tv_allotouth_showSumAmount, "8");

		Backend.click(add, R.id.img_common_options_option);
		Docs.popup(add, "mPopupWindow", R.id.re_tijiao);
		// Docs.confirm flushes the main-thread scheduler after pressing, so the submit runs before
		// the wait below.
		Docs.confirm(DialogInterface.BUTTON_POSITIVE);
		Docs.waitFinished(add);

		Backend.click(list, R.id.img_common_find);
		Docs.rows((ListView) list.findViewById(R.id.lv_wareinh), 1);
		Docs.shows(list, R.id.tv_totalSum, "8");
		// 6 at 100, 2 at 60
		Docs.shows(list, R.id.tv_totalMoney, "720.0");
		// opened again from the list, with its lines
		org.robolectric.Shadows.shadowOf((ListView) list.findViewById(R.id.lv_wareinh)).performItemClick(0);
		// Docs.next also asserts the row opened the edit screen and not another one.
		AllotouthModiActivity modi = Docs.next(list, AllotouthModiActivity.class);
		Docs.rows((ListView) modi.findViewById(R.id.id_stickylayout_innerscrollview), 2);
		Docs.shows(modi, R.id.tv_allotouth_showSumAmount, "8");
	}
}
