/*
 * Walks a purchase return from an empty form to a submitted note. The shop and supplier are
 * picked, a hand number is saved and then cleared, a submit with no lines is refused, two wares
 * are added and the note is submitted. The header is checked on the server through Docs.post,
 * using the id and number read from the screen's note field. After submitting, the return is
 * reopened from its list. The receipt list, whose view ids the return screens share, must leave it
 * out.
 */
package com.calsatro.skydstore.buy;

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
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Buy.returnBuy.RefundinhModiActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.WaremQuickAddActivity;
import com.calsatro.skydstore.activity.Buy.RefundinhActivity;
import com.calsatro.skydstore.activity.Buy.WareinhActivity;
import com.calsatro.skydstore.activity.Buy.returnBuy.RefundinhAddActivity;

/** A purchase return of two wares, submitted, listed apart from the receipts. */
@RunWith(RobolectricTestRunner.class)
public class RefundinhTest {
	@After
	public void tearDown() {
		Docs.logout();
	}

	@Test
	public void returnsTwoWaresAndListsTheReturnOnly() {
		MainActivity main = Docs.login();
		Docs.goods("A001", "50", "B002", "30");
		Docs.seed("addwarehouse", "housename", "总店");
		RefundinhActivity list = Backend.open(main, RefundinhActivity.class, "1103", "采购退货");
		Backend.click(list, R.id.btn_common_searchadd);
		RefundinhAddActivity add = Docs.next(list, RefundinhAddActivity.class);
		// Waits until the new note's number is shown before the shop and supplier are picked.
		Backend.waitFor(() -> Docs.text(add, R.id.tv_wareinh_add_danjuhao).length() > 0);
		Backend.click(add, R.id.re_wareinh_add_house);
		Docs.pick(add, HouseHelpActivity.class, 0);
		Backend.click(add, R.id.re_wareinh_add_provide);
		Docs.pick(add, ProvideHelpActivity.class, 0);

		// a hand number saved as the keyboard closes, then cleared: the note keeps none
		String[] note = Docs.field(add, "note");
		EditText handno = (EditText) add.findViewById(R.id.et_wareinh_add_zibianhao);
		handno.setText("H1");
		// The keyboard's done action triggers the save, so the wait needs both the screen's
		// lastHandno and the server's HANDNO to read H1.
		handno.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Backend.waitFor(() -> "H1".equals(Docs.field(add, "lastHandno"))
				&& "H1".equals(Docs.post("getwareinhbyid", "id", note[0], "noteno", note[1]).optString("HANDNO")));
		handno.setText("");
		handno.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// optString also returns an empty string for an absent key, so this wait passes whether
		// HANDNO comes back empty or missing.
		Backend.waitFor(() -> "".equals(Docs.post("getwareinhbyid", "id", note[0], "noteno", note[1]).optString("HANDNO")));

		// submitting with no lines: refused
		Backend.click(add, R.id.img_wareinh_add_options);
		Docs.popup(add, "mPopupWindow", R.id.re_tijiao);
		Docs.toast("无商品明细,不可提交!");

		Backend.click(add, R.id.img_wareinh_add_quickadd);
		WaremQuickAddActivity quick = Docs.next(add, WaremQuickAddActivity.class);
		// 2 of the first ware in one cell and 1 + 1 = 2 of the second, for the sum of 4 checked
		// below.
		Docs.quickLine(quick, 0, "2");
		Docs.quickLine(quick, 1, "1", "1");
		Backend.click(quick, R.id.ibtn_quickadd_back);
		Docs.back(add, quick);
		Docs.rows((ListView) add.findViewById(R.id.id_stickylayout_innerscrollview), 2);
		Docs.shows(add, R.id.tv_showSumAmount, "4");
		// 2 at 50 x 0.9, 2 at 30 x 0.9
		Docs.shows(add, R.id.tv_showTotalMoney, "144.00");

		Backend.click(add, R.id.img_wareinh_add_options);
		Docs.popup(add, "mPopupWindow", R.id.re_tijiao);
		Docs.confirm(DialogInterface.BUTTON_POSITIVE);
		Docs.waitFinished(add);

		Backend.click(list, R.id.img_common_find);
		ListView notes = Docs.rows((ListView) list.findViewById(R.id.lv_wareinh), 1);
		// a long press on the loading row under the note offers nothing and is taken up
		org.junit.Assert.assertTrue(notes.getOnItemLongClickListener().onItemLongClick(notes, notes.getChildAt(1), 1, 0));
		// The list totals repeat the note's 4 pieces and 90 + 54 = 144.
		Docs.shows(list, R.id.tv_totalSum, "4");
		Docs.shows(list, R.id.tv_totalMoney, "144.0");
		// opened again from the list, with its lines
		org.robolectric.Shadows.shadowOf((ListView) list.findViewById(R.id.lv_wareinh)).performItemClick(0);
		RefundinhModiActivity modi = Docs.next(list, RefundinhModiActivity.class);
		// The reopened note must show both lines and the same 4 pieces.
		Docs.rows((ListView) modi.findViewById(R.id.id_stickylayout_innerscrollview), 2);
		Docs.shows(modi, R.id.tv_wareinh_modi_totalSum, "4");
		// the receipts' list leaves the return out
		WareinhActivity receipts = Backend.open(main, WareinhActivity.class, "1102", "采购入库");
		Docs.shows(receipts, R.id.tv_common_totalRecord, "0");
	}
}
