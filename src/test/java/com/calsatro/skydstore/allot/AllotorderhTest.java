/*
 * Covers the transfer order list and add screens. A new order waits for its note number, gets a
 * shop from the house helper and two lines from the quick add screen, is submitted, and is read
 * back from the list and the modify screen. The second test saves a hand number on the done
 * action, then clears it the same way, and checks that the list shows an empty one.
 */
package com.calsatro.skydstore.allot;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.AllotorderhActivity;
import com.calsatro.skydstore.activity.AllotorderhAddActivity;
import com.calsatro.skydstore.activity.AllotorderhModiActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.WaremQuickAddActivity;
import com.calsatro.skydstore.buy.Docs;
import com.calsatro.skydstore.domain.Allotorderh;

/** A transfer order for a shop with two wares, submitted and listed back with its totals. */
@RunWith(RobolectricTestRunner.class)
public class AllotorderhTest {
	@After
	public void tearDown() {
		Docs.logout();
	}

	@Test
	public void ordersTwoWaresForAShopAndListsTheOrder() {
		MainActivity main = Docs.login();
		Docs.goods("A001", "50", "B002", "30");
		Docs.seed("addwarehouse", "housename", "总店");
		AllotorderhActivity list = Backend.open(main, AllotorderhActivity.class, "1401", "调拨订单");
		// The list starts with no records, so the single row found later is the order made here.
		Docs.shows(list, R.id.tv_common_totalRecord, "0");
		Backend.click(list, R.id.btn_common_searchadd);
		AllotorderhAddActivity add = Docs.next(list, AllotorderhAddActivity.class);
		// The note number is shown only after a wait, and the actions below need it.
		Backend.waitFor(() -> Docs.text(add, R.id.tv_wareinh_add_danjuhao).length() > 0);

		Backend.click(add, R.id.img_wareinh_add_quickadd);
		// Quick add before a shop is chosen only raises the toast asking for shop information.
		Docs.toast("请先选择店铺信息");
		Backend.click(add, R.id.re_wareinh_add_house);
		// Picks the first row of the house helper, the 总店 seeded above.
		Docs.pick(add, HouseHelpActivity.class, 0);
		Docs.shows(add, R.id.tv_wareinh_add_shopName, "总店");

		Backend.click(add, R.id.img_wareinh_add_quickadd);
		WaremQuickAddActivity quick = Docs.next(add, WaremQuickAddActivity.class);
		// The first ware gets 3 and 2, the second 4: 9 pieces over two lines.
		Docs.quickLine(quick, 0, "3", "2");
		Docs.quickLine(quick, 1, "4");
		Backend.click(quick, R.id.ibtn_quickadd_back);
		// Returns from quick add so that the add screen shows the new lines.
		Docs.back(add, quick);
		Docs.rows((ListView) add.findViewById(R.id.id_stickylayout_innerscrollview), 2);
		Docs.shows(add, R.id.tv_showSumAmount, "9");

		Backend.click(add, R.id.img_wareinh_add_options);
		Docs.popup(add, "mPopupWindow", R.id.re_tijiao);
		Docs.confirm(DialogInterface.BUTTON_POSITIVE);
		Docs.waitFinished(add);

		Backend.click(list, R.id.img_common_find);
		Docs.rows((ListView) list.findViewById(R.id.lv_wareinh), 1);
		Docs.shows(list, R.id.tv_totalSum, "9");
		// 5 at 100, 4 at 60 (the wares' retail prices)
		Docs.shows(list, R.id.tv_totalMoney, "740.0");
		// opened again from the list, with its lines
		org.robolectric.Shadows.shadowOf((ListView) list.findViewById(R.id.lv_wareinh)).performItemClick(0);
		AllotorderhModiActivity modi = Docs.next(list, AllotorderhModiActivity.class);
		Docs.rows((ListView) modi.findViewById(R.id.id_stickylayout_innerscrollview), 2);
		Docs.shows(modi, R.id.tv_wareinh_modi_totalSum, "9");
	}

	/** A hand number saved on 完成, then cleared and 完成 pressed again: the order keeps none. */
	@Test
	public void clearsASavedHandNumber() {
		MainActivity main = Docs.login();
		AllotorderhActivity list = Backend.open(main, AllotorderhActivity.class, "1401", "调拨订单");
		Docs.shows(list, R.id.tv_common_totalRecord, "0");
		Backend.click(list, R.id.btn_common_searchadd);
		AllotorderhAddActivity add = Docs.next(list, AllotorderhAddActivity.class);
		Backend.waitFor(() -> Docs.text(add, R.id.tv_wareinh_add_danjuhao).length() > 0);
		EditText et = (EditText) add.findViewById(R.id.et_wareinh_add_zibianhao);
		// The empty string in the second pass checks that a cleared number is saved too; each pass
		// waits until lastHandno matches what was typed.
		for (String handno : new String[] { "A1", "" }) {
			et.setText(handno);
			et.onEditorAction(EditorInfo.IME_ACTION_DONE);
			Backend.waitFor(() -> handno.equals(Docs.field(add, "lastHandno")));
		}
		Backend.click(add, R.id.im_wareinh_add_back);
		Docs.waitFinished(add);
		Backend.click(list, R.id.img_common_find);
		ListView lv = Docs.rows((ListView) list.findViewById(R.id.lv_wareinh), 1);
		// The order keeps an empty hand number, not A1.
		assertEquals("", ((Allotorderh) lv.getItemAtPosition(0)).getHandno());
	}
}
