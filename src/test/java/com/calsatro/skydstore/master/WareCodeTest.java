/*
 * Drives the ware screens against the test backend: a colour and two sizes of group A are made
 * first through their add screens, because the ware add screen refuses a ware without a colour and
 * offers size groups from its loaded sizes. The main test adds two wares, reopens the list,
 * uploads a generated JPEG for W001, edits, filters and deletes W002, picks W001 from the ware
 * picker and switches one of its sizes off, then checks the size picker. Two more tests add a ware
 * from inside the picker and check the picked and stored ware. Children start from the intents
 * their parents fired, and their results reach a parent only through Steps.handBack.
 */
package com.calsatro.skydstore.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.ColorAddActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.SizeAddActivity;
import com.calsatro.skydstore.activity.SizeChooseHelpActivity;
import com.calsatro.skydstore.activity.SizeHelpActivity;
import com.calsatro.skydstore.activity.WareCodeActivity2;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.WareCode;

/**
 * Wares from menu 1005: add with colours and a size group (a missing number and colour
 * refused), list, a picture uploaded, modify, filter, delete, the ware picker as
 * ProductDistributionActivity opens it, and the ware's own sizes.
 */
@RunWith(RobolectricTestRunner.class)
public class WareCodeTest {
	/**
	 * Reads the ware number of the WareCode item at position i straight from the adapter.
	 */
	private static String no(ListView lv, int i) {
		return ((WareCode) lv.getItemAtPosition(i)).getWareno();
	}

	/** Picks the first item of the latest single-choice dialog. */
	private static void chooseFirst() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem only selects the item; the positive button is what applies the choice.
		shadowOf(d).clickOnItem(0);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void addListModifyFilterDeleteAndPick() throws Exception {
		MainActivity main = Backend.login();
		// The colour add screen is started on its own, not from a list; its toast confirms the
		// colour was stored.
		Activity color = Backend.start(new Intent(main, ColorAddActivity.class));
		Backend.type(color, R.id.colorName_cl_a, "红色");
		Backend.click(color, R.id.saveBtn_cl_a);
		Steps.toast("颜色添加成功");
		Activity size = Backend.start(new Intent(main, SizeAddActivity.class));
		Backend.type(size, R.id.sizeName_s_a, "S");
		Backend.type(size, R.id.groupnum_s_a, "A");
		Backend.click(size, R.id.saveBtn_s_a);
		Steps.toast("添加成功！");
		org.robolectric.shadows.ShadowToast.reset();
		// Both sizes join group A, so the ware add screen has that group to offer.
		size = Backend.start(new Intent(main, SizeAddActivity.class));
		Backend.type(size, R.id.sizeName_s_a, "M");
		Backend.type(size, R.id.groupnum_s_a, "A");
		Backend.click(size, R.id.saveBtn_s_a);
		Steps.toast("添加成功！");

		WareCodeActivity2 list = Backend.open(main, WareCodeActivity2.class, "1005", "商品编码");
		Steps.shows(list, R.id.tv_common_totalRecord, "0");
		Steps.settled(list);
		Backend.click(list, R.id.img_common_add);
		Activity add = Backend.start(Backend.nextStarted(list));
		Steps.settled(add);
		// Waits for the add screen's sizeList to load, so the size-group dialog opened later has
		// an item to choose.
		Steps.await(() -> !((java.util.List<?>) Steps.field(add, "sizeList")).isEmpty());
		// Saving empty and then with only a number shows the number toast and then the colour
		// toast.
		Backend.click(add, R.id.saveBtn_wc_a);
		Steps.toast("货号不能为空");
		Backend.type(add, R.id.warenoTxt_wc_a, "W001");
		Backend.click(add, R.id.saveBtn_wc_a);
		Steps.toast("颜色不能为空");
		Backend.click(add, R.id.colorTxt_wc_a);
		// The colour picker runs as a child of the add screen; its one row is ticked and the back
		// icon leaves it, after which the add screen shows the colour.
		Activity colors = Backend.start(Backend.nextStarted(add));
		ListView cl = Steps.rows(colors, R.id.colorLV_ch, 1);
		Steps.clickRow(cl, 0);
		Backend.click(colors, R.id.img_common_back_help);
		Steps.shows(add, R.id.colorTxt_wc_a, "红色");
		Backend.click(add, R.id.sizegroupNo_wc_a);
		chooseFirst();
		Steps.shows(add, R.id.sizegroupNo_wc_a, "A");
		// Only number and name are retyped in each pass; the colour and group chosen once stay set
		// for both saves.
		for (String[] w : new String[][] { { "W001", "T恤" }, { "W002", "衬衫" } }) {
			Backend.type(add, R.id.warenoTxt_wc_a, w[0]);
			Backend.type(add, R.id.warenameTxt_wc_a, w[1]);
			Backend.click(add, R.id.saveBtn_wc_a);
			Steps.toast("添加成功");
		}
		Steps.shows(list, R.id.tv_common_totalRecord, "2");
		// A number already in use is reported as the field is left.
		add.findViewById(R.id.warenoTxt_wc_a).requestFocus();
		Backend.type(add, R.id.warenoTxt_wc_a, "W001");
		add.findViewById(R.id.warenameTxt_wc_a).requestFocus();
		Steps.toast("该货号已存在!");

		Steps.close(list);
		list = Backend.open(main, WareCodeActivity2.class, "1005", "商品编码");
		// The reopened list holds both wares with W002 at position 1, so W001 is row 0.
		ListView lv = Steps.rows(list, R.id.warecodeLV_wc, 2);
		assertEquals("W002", no(lv, 1));
		// A picture for W001, picked from its row's image, stored under the name the row then shows.
		java.io.File jpg = new java.io.File(list.getCacheDir(), "w001.jpg");
		java.io.FileOutputStream out = new java.io.FileOutputStream(jpg);
		android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// getView builds row 0's view, and clicking its image makes the list fire the picture
		// intent for W001.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.listitem_image).performClick();
		Intent toPic = Backend.nextStarted(list);
		// A copy of the fired intent gets the JPEG's file URI as its data before the picture
		// screen starts.
		Activity pic = Backend.start(new Intent(toPic).setData(android.net.Uri.fromFile(jpg)));
		Steps.await(() -> pic.isFinishing());
		// Whatever code and intent the picture screen finished with go to the list, after which
		// the upload toast is expected.
		Steps.handBack(list, toPic, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
		Steps.toast("上传图片成功");
		// The stored image name is kept; the picker later must return the same name for W001.
		String image = ((WareCode) lv.getItemAtPosition(0)).getImgName();
		org.junit.Assert.assertTrue(image, image.endsWith(".jpg"));
		Steps.clickRow(lv, 1);
		Intent toModi = Backend.nextStarted(list);
		Activity modi = Backend.start(toModi);
		Steps.settled(modi);
		Steps.shows(modi, R.id.warenoTxt_wc_m, "W002");
		Steps.shows(modi, R.id.colorTxt_wc_m, "红色");
		Backend.type(modi, R.id.warenameTxt_wc_m, "长袖衬衫");
		Backend.click(modi, R.id.saveBtn_wc_m);
		// Modify finishes with code 5, and after handing it back row 1 must carry the new name.
		Steps.handBack(list, toModi, 5, Steps.result(modi, 5));
		assertEquals("长袖衬衫", ((WareCode) lv.getItemAtPosition(1)).getWarename());

		Backend.click(list, R.id.img_common_filter);
		Intent toFilter = Backend.nextStarted(list);
		Activity filter = Backend.start(toFilter);
		Backend.type(filter, R.id.warenoTxt_wc_f, "W002");
		Backend.click(filter, R.id.selectBtn_wc_f);
		// Filter finishes with code 7, and the list shrinks to the one ware numbered W002.
		Steps.handBack(list, toFilter, 7, Steps.result(filter, 7));
		Steps.rows(list, R.id.warecodeLV_wc, 1);
		assertEquals("W002", no(lv, 0));

		Steps.clickRow(lv, 0);
		toModi = Backend.nextStarted(list);
		modi = Backend.start(toModi);
		Steps.settled(modi);
		Steps.shows(modi, R.id.warenoTxt_wc_m, "W002");
		Backend.click(modi, R.id.deleteBtn_wc_m);
		Steps.confirm();
		// Delete, once confirmed, finishes with code 6 and the filtered total falls from 1 to 0,
		// while W001 is still stored.
		Steps.handBack(list, toModi, 6, Steps.result(modi, 6));
		Steps.shows(list, R.id.tv_common_totalRecord, "0");

		Intent pick = new Intent(main, WarecodeHelpActivity.class);
		// An empty ware number and isVisible true are passed; the picker then shows one row, W001,
		// the only ware left.
		pick.putExtra("wareno", "");
		pick.putExtra("isVisible", true);
		WarecodeHelpActivity help = Backend.start(pick);
		ListView hl = Steps.rows(help, R.id.wareLV_wh, 1);
		Steps.clickRow(hl, 0);
		// Picking finishes with code 1 and the WareCode in extra warecode, including the image
		// name the upload stored.
		Intent picked = Steps.result(help, 1);
		assertEquals("W001", ((WareCode) picked.getSerializableExtra("warecode")).getWareno());
		assertEquals(image, ((WareCode) picked.getSerializableExtra("warecode")).getImgName());
		// The ware's own sizes as WareCodeModiActivity opens them: S switched off and saved.
		Intent toSizes = new Intent(main, SizeChooseHelpActivity.class);
		// The ware id selects whose sizes the grid shows: S and M of group A, with S first and
		// ticked.
		toSizes.putExtra("wareid", ((WareCode) picked.getSerializableExtra("warecode")).getWareId());
		Activity sizes = Backend.start(toSizes);
		android.widget.GridView gv = (android.widget.GridView) sizes.findViewById(R.id.gv_sizegroup);
		// The check boxes live in the grid's child views, so the test waits until both children
		// are laid out.
		Steps.await(() -> gv.getChildCount() == 2);
		android.widget.CheckBox s = (android.widget.CheckBox) gv.getChildAt(0).findViewById(R.id.cb_waremadd_itme);
		assertEquals(true, s.isChecked());
		// Unticking S and saving stores the change; a fresh screen from the same intent must then
		// show S unticked.
		s.performClick();
		Backend.click(sizes, R.id.btn_sizegroup);
		Steps.toast("保存成功！");
		Activity again = Backend.start(toSizes);
		android.widget.GridView gv2 = (android.widget.GridView) again.findViewById(R.id.gv_sizegroup);
		Steps.await(() -> gv2.getChildCount() == 2);
		assertEquals(false, ((android.widget.CheckBox) gv2.getChildAt(0).findViewById(R.id.cb_waremadd_itme)).isChecked());
		// the ware's size picker no longer offers S
		Intent sizePick = new Intent(main, SizeHelpActivity.class);
		// With this ware id the size picker offers one row, M, because S was switched off for the
		// ware.
		sizePick.putExtra("wareid", ((WareCode) picked.getSerializableExtra("warecode")).getWareId());
		ListView offered = Steps.rows(Backend.start(sizePick), R.id.helpLV, 1);
		assertEquals("M", ((com.calsatro.skydstore.domain.Size) offered.getItemAtPosition(0)).getSizeName());
	}
	/** A ware added from the ware picker (a missing number refused) is the one picked. */
	@Test
	public void addFromThePicker() {
		MainActivity main = Backend.login();
		// A colour is made first because the add screen refuses a ware without one.
		Activity color = Backend.start(new Intent(main, ColorAddActivity.class));
		Backend.type(color, R.id.colorName_cl_a, "黑色");
		Backend.click(color, R.id.saveBtn_cl_a);
		Steps.toast("颜色添加成功");
		Intent pick = new Intent(main, WarecodeHelpActivity.class);
		pick.putExtra("wareno", "");
		pick.putExtra("isVisible", true);
		WarecodeHelpActivity help = Backend.start(pick);
		Steps.settled(help);
		Backend.click(help, R.id.img_common_add_help);
		Intent toAdd = Backend.nextStarted(help);
		Activity add = Backend.start(toAdd);
		Steps.settled(add);
		// With nothing typed the number toast comes first, before any colour check.
		Backend.click(add, R.id.saveBtn_wc_a);
		Steps.toast("货号不能为空");
		Backend.click(add, R.id.colorTxt_wc_a);
		Activity colors = Backend.start(Backend.nextStarted(add));
		Steps.clickRow(Steps.rows(colors, R.id.colorLV_ch, 1), 0);
		Backend.click(colors, R.id.img_common_back_help);
		Steps.shows(add, R.id.colorTxt_wc_a, "黑色");
		Backend.type(add, R.id.warenoTxt_wc_a, "W009");
		Backend.type(add, R.id.warenameTxt_wc_a, "夹克");
		Backend.click(add, R.id.saveBtn_wc_a);
		Steps.toast("添加成功");
		// The add screen finishes with code 1; once that result is handed to the picker, the
		// picker also finishes with code 1 and passes on the new ware.
		Steps.handBack(help, toAdd, 1, Steps.result(add, 1));
		WareCode picked = (WareCode) Steps.result(help, 1).getSerializableExtra("warecode");
		assertEquals("W009", picked.getWareno());
		assertEquals("夹克", picked.getWarename());
	}

	/** The unit, product number and price typed in the picker's add screen are saved with the ware. */
	@Test
	public void addFromThePickerKeepsTheTypedFields() {
		MainActivity main = Backend.login();
		Activity color = Backend.start(new Intent(main, ColorAddActivity.class));
		Backend.type(color, R.id.colorName_cl_a, "黑色");
		Backend.click(color, R.id.saveBtn_cl_a);
		Steps.toast("颜色添加成功");
		Intent pick = new Intent(main, WarecodeHelpActivity.class);
		pick.putExtra("wareno", "");
		pick.putExtra("isVisible", true);
		WarecodeHelpActivity help = Backend.start(pick);
		Steps.settled(help);
		Backend.click(help, R.id.img_common_add_help);
		Intent toAdd = Backend.nextStarted(help);
		Activity add = Backend.start(toAdd);
		Steps.settled(add);
		Backend.click(add, R.id.colorTxt_wc_a);
		Activity colors = Backend.start(Backend.nextStarted(add));
		Steps.clickRow(Steps.rows(colors, R.id.colorLV_ch, 1), 0);
		Backend.click(colors, R.id.img_common_back_help);
		Steps.shows(add, R.id.colorTxt_wc_a, "黑色");
		Backend.type(add, R.id.warenoTxt_wc_a, "W010");
		// Unit, product number and first sale price are typed besides number and colour; no name
		// is typed, and the save still succeeds.
		Backend.type(add, R.id.measureTxt_wc_a, "件");
		Backend.type(add, R.id.prodnoTxt_wc_a, "P77");
		Backend.type(add, R.id.sale1Txt_wc_a, "88");
		Backend.click(add, R.id.saveBtn_wc_a);
		Steps.toast("添加成功");
		// The add screen's own result already carries the unit and product number; nothing is
		// handed back to the picker here.
		WareCode picked = (WareCode) Steps.result(add, 1).getSerializableExtra("warecode");
		assertEquals("件", picked.getUnits());
		assertEquals("P77", picked.getProdNo());
		// A new picker from a copy of the same intent reloads from the server, so its one row must
		// carry the stored unit and sale price.
		WarecodeHelpActivity again = Backend.start(new Intent(pick));
		WareCode stored = (WareCode) Steps.rows(again, R.id.wareLV_wh, 1).getItemAtPosition(0);
		assertEquals("件", stored.getUnits());
		assertEquals("88", stored.getSale1());
	}
}
