/*
 * Robolectric test of making an opening stock note. The scan button is refused until a shop is
 * picked, then two barcodes are scanned and their result is handed back, and the note's sums are
 * checked. Ware stock is read at each step: it is 0 while the note is a draft, 5 after it is
 * submitted, and 0 again after it is revoked from the edit screen.
 */
package com.calsatro.skydstore.activity.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.FirsthousehActivity;
import com.calsatro.skydstore.activity.FirsthousehAddActivity;
import com.calsatro.skydstore.domain.Firsthouseh;
import com.calsatro.skydstore.domain.WareHouse;

/**
 * An opening stock note made with two scanned lines, submitted and listed back with its sums;
 * its stock counts only while it is submitted (not as a draft, not once revoked).
 */
@RunWith(RobolectricTestRunner.class)
public class FirsthousehActivityTest {
	@Test
	public void receivesScannedLinesAndListsTheNote() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		FirsthousehActivity list = Backend.open(main, FirsthousehActivity.class, "1508", "期初入库记账");
		Backend.click(list, R.id.btn_common_searchadd);
		FirsthousehAddActivity add = Backend.start(Backend.nextStarted(list));
		// A new note must arrive with its number already filled in.
		Notes.filled(add, R.id.tv_wareinh_add_danjuhao);
		Backend.click(add, R.id.img_wareinh_add_barcode);
		Notes.toast("请先选择店铺");
		Backend.click(add, R.id.re_wareinh_add_house);
		// The shop is returned under request code 4 and the key "store".
		Notes.back(add, 4, "store", new WareHouse("一号店", ware[0], 1));
		Backend.click(add, R.id.img_wareinh_add_barcode);
		Intent started = shadowOf(add).getNextStartedActivityForResult().intent;
		Activity scan = Backend.start(started);
		// Three of A001-R and two of A001-B give 5 pieces, worth 500.00 at 100 each.
		Notes.scan(scan, "A001-R", 3);
		Notes.scan(scan, "A001-B", 2);
		// Result code 5 with no data intent is what reloads the scanned lines.
		shadowOf(add).receiveResult(started, 5, null);
		Notes.rows(add, R.id.id_stickylayout_innerscrollview, 2);
		Notes.shows(add, R.id.tv_showSumAmount, "5");
		assertEquals("500.00", Notes.text(add, R.id.tv_showTotalMoney));
		assertEquals(0, Notes.stock(ware[1]));
		Backend.click(add, R.id.img_wareinh_add_options);
		// Submitting goes through the options popup and then a confirmation.
		Notes.popup(add, "mPopupWindow", R.id.re_tijiao);
		Notes.confirm();
		Notes.toast("提交成功");

		FirsthousehActivity again = Backend.open(main, FirsthousehActivity.class, "1508", "期初入库记账");
		Firsthouseh note = (Firsthouseh) Notes.rows(again, R.id.lv_wareinh, 1).getItemAtPosition(0);
		assertEquals("一号店", note.getHousename());
		assertEquals("5", note.getTotalamt());
		// A submitted note has statetag "1", and only then does its stock count.
		assertEquals("1", note.getStatetag());
		assertEquals(5, Notes.stock(ware[1]));

		ListView notes = (ListView) again.findViewById(R.id.lv_wareinh);
		notes.performItemClick(notes.getAdapter().getView(0, null, notes), 0, 0);
		// Tapping the listed note opens the edit screen, where it is revoked.
		Activity modi = Backend.start(shadowOf(again).getNextStartedActivityForResult().intent);
		Notes.filled(modi, R.id.tv_wareinh_modi_danjuhao);
		Backend.click(modi, R.id.img_wareinh_modi_options);
		Notes.popup(modi, "mPopupWindow", R.id.re_note_revoke);
		Notes.confirm();
		Notes.toast("撤单成功");
		assertEquals(0, Notes.stock(ware[1]));
	}
}
