/*
 * Exercises the transfer-in screens. A transfer out from 总店 to 分店 is seeded with Docs.note, then
 * picked from the in-transit dialog that the add button opens, which fills the add screen with its
 * shops and lines. Each test logs in through Docs, and tearDown logs out after it. The handNumber
 * helper types a hand number, presses the done action and waits on the screen's lastHandno field,
 * so a caller may leave the screen straight after it returns.
 */
package com.calsatro.skydstore.allot;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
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
import com.calsatro.skydstore.activity.AllotinhActivity;
import com.calsatro.skydstore.activity.AllotinhAddActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.AllotinhModiActivity;
import com.calsatro.skydstore.buy.Docs;
import com.calsatro.skydstore.domain.Allotinh;

/** A transfer out in transit received into the other shop, submitted, listed; none left. */
@RunWith(RobolectricTestRunner.class)
public class AllotinhTest {
	@After
	public void tearDown() {
		Docs.logout();
	}

	@Test
	public void receivesATransferInTransit() {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50", "B002", "30");
		String shop = Docs.seed("addwarehouse", "housename", "总店");
		String branch = Docs.seed("addwarehouse", "housename", "分店");
		// The head is pairs of key and value: the source shop, then the destination shop.
		String[] head = { "houseid", shop, "tohouseid", branch };
		// Two lines at a price of 100, of 6 and 2, so 8 pieces worth 800.
		Docs.note("allotout", ids[1], "100", head, Docs.colors[0], Docs.sizes[0], "6", Docs.colors[1], Docs.sizes[1], "2");

		AllotinhActivity list = Backend.open(main, AllotinhActivity.class, "1403", "调拨入库");
		Backend.click(list, R.id.btn_common_searchadd);
		// lv_dialog is read from the list's field; its single row is the seeded transfer.
		ListView transit = Docs.rows(Docs.<ListView>field(list, "lv_dialog"), 1);
		org.robolectric.Shadows.shadowOf(transit).performItemClick(0);
		AllotinhAddActivity add = Docs.next(list, AllotinhAddActivity.class);
		// The add screen shows 总店 in its shop view and 分店 in its provide view, both taken from the
		// transfer.
		Docs.shows(add, R.id.tv_allotouth_add_shopName, "总店");
		Docs.shows(add, R.id.tv_allotouth_add_provideName, "分店");
		Docs.rows((ListView) add.findViewById(R.id.id_stickylayout_innerscrollview), 2);
		Docs.shows(add, R.id.tv_allotouth_showSumAmount, "8");

		Backend.click(add, R.id.img_common_options_option);
		Docs.popup(add, "mPopupWindow", R.id.re_tijiao);
		Docs.confirm(DialogInterface.BUTTON_POSITIVE);
		Docs.toast("提交成功");

		// Refreshes the list: one received note of 8 pieces, worth 8 × 100.
		Backend.click(list, R.id.img_common_find);
		Docs.rows((ListView) list.findViewById(R.id.lv_wareinh), 1);
		Docs.shows(list, R.id.tv_totalSum, "8");
		Docs.shows(list, R.id.tv_totalMoney, "800.0");
		// opened again from the list, with its lines
		org.robolectric.Shadows.shadowOf((ListView) list.findViewById(R.id.lv_wareinh)).performItemClick(0);
		AllotinhModiActivity modi = Docs.next(list, AllotinhModiActivity.class);
		Docs.rows((ListView) modi.findViewById(R.id.id_stickylayout_innerscrollview), 2);
		Docs.shows(modi, R.id.tv_allotouth_showSumAmount, "8");
		Backend.click(modi, R.id.img_common_back_option);
		// nothing is left in transit
		Backend.click(list, R.id.btn_common_searchadd);
		// The adapter is set only once the dialog's query returns, so counting before that would
		// not show whether the transfer is still in transit.
		Backend.waitFor(() -> Docs.<ListView>field(list, "lv_dialog").getAdapter() != null);
		assertEquals(0, Docs.count(Docs.<ListView>field(list, "lv_dialog")));
	}

	/** The hand number of a transfer in not yet submitted, saved on 完成 in the add and the modify screen. */
	@Test
	public void savesTheHandNumberOfAnOpenTransferIn() {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50");
		String shop = Docs.seed("addwarehouse", "housename", "总店");
		String branch = Docs.seed("addwarehouse", "housename", "分店");
		Docs.note("allotout", ids[1], "100", new String[] { "houseid", shop, "tohouseid", branch }, Docs.colors[0], Docs.sizes[0], "6");

		AllotinhActivity list = Backend.open(main, AllotinhActivity.class, "1403", "调拨入库");
		Backend.click(list, R.id.btn_common_searchadd);
		org.robolectric.Shadows.shadowOf(Docs.rows(Docs.<ListView>field(list, "lv_dialog"), 1)).performItemClick(0);
		AllotinhAddActivity add = Docs.next(list, AllotinhAddActivity.class);
		Docs.rows((ListView) add.findViewById(R.id.id_stickylayout_innerscrollview), 1);
		handNumber(add, "A1");
		Backend.click(add, R.id.img_common_back_option);
		// Back must finish the add screen before the list is queried, or the note may not be in
		// the list yet.
		Docs.waitFinished(add);
		ListView lv = (ListView) list.findViewById(R.id.lv_wareinh);
		Backend.click(list, R.id.img_common_find);
		Docs.rows(lv, 1);
		// The hand number typed on the add screen is stored on the open note.
		assertEquals("A1", ((Allotinh) lv.getItemAtPosition(0)).getHandno());

		org.robolectric.Shadows.shadowOf(lv).performItemClick(0);
		AllotinhModiActivity modi = Docs.next(list, AllotinhModiActivity.class);
		Docs.rows((ListView) modi.findViewById(R.id.id_stickylayout_innerscrollview), 1);
		// A second number, typed on the modify screen, replaces it.
		handNumber(modi, "B2");
		Backend.click(modi, R.id.img_common_back_option);
		Docs.waitFinished(modi);
		Backend.click(list, R.id.img_common_find);
		Docs.rows(lv, 1);
		assertEquals("B2", ((Allotinh) lv.getItemAtPosition(0)).getHandno());
	}

	/** Types a hand number and presses 完成, then waits until the screen reports it saved. */
	private static void handNumber(Activity screen, String handno) {
		EditText et = (EditText) screen.findViewById(R.id.et_allotouth_add_zibianhao);
		et.setText(handno);
		et.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// lastHandno reaches the typed value only once the screen has handled the done action.
		Backend.waitFor(() -> handno.equals(Docs.field(screen, "lastHandno")));
	}
}
