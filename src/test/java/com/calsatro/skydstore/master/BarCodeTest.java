/*
 * Robolectric tests for the barcode screens opened from menu 1006. goods() first creates two
 * colours, two sizes and one ware through the add screens. Barcodes are then added by choosing
 * ware, colour and size in picker screens through pick(). Each child screen's result is handed
 * back to its caller with a request code. Modify, delete and filter return to the list with codes
 * 6, 7 and 8, and the list must already be open because its rows are checked after each step.
 */
package com.calsatro.skydstore.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BarCodeActivity;
import com.calsatro.skydstore.activity.ColorAddActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.SizeAddActivity;
import com.calsatro.skydstore.activity.WareCodeAddActivity;
import com.calsatro.skydstore.domain.WarebarCode;

/**
 * Barcodes from menu 1006: add for a ware, colour and size picked (a missing ware and barcode
 * refused), auto-generate the rest, modify, filter, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class BarCodeTest {
	/** Opens the picker the screen starts for a result, picks a row and hands the result back. */
	private static void pick(Activity from, int button, int list, int row, int code) {
		Backend.click(from, button);
		Intent started = Backend.nextStarted(from);
		Activity help = Backend.start(started);
		// goods() makes one ware, two colours and two sizes, so the ware picker (code 1) expects
		// 2-1=1 row and the colour and size pickers expect 2 rows.
		ListView lv = Steps.rows(help, list, 2 - (code == 1 ? 1 : 0));
		Steps.clickRow(lv, row);
		// The same code serves as the request code and as the result read from the picker, so
		// from's onActivityResult gets what it asked for.
		Steps.handBack(from, started, code, Steps.result(help, code));
	}

	/**
	 * The options popup is read from the private field myWindow after the icon is tapped, and the
	 * entry is clicked inside its content view.
	 */
	private static void option(BarCodeActivity list, int id) {
		Backend.click(list, R.id.img_barcode_options);
		((PopupWindow) Steps.field(list, "myWindow")).getContentView().findViewById(id).performClick();
	}

	/** Two colours, sizes S and M of group A, and ware W001 in both colours and group A. */
	private static void goods(MainActivity main) {
		// Both colours are saved on one add screen, and each save waits for the success toast
		// before the next name is typed.
		Activity color = Backend.start(new Intent(main, ColorAddActivity.class));
		for (String[] c : new String[][] { { "红色", "01" }, { "白色", "02" } }) {
			Backend.type(color, R.id.colorName_cl_a, c[0]);
			Backend.type(color, R.id.colorNum_cl_a, c[1]);
			Backend.click(color, R.id.saveBtn_cl_a);
			Steps.toast("颜色添加成功");
		}
		Activity size = Backend.start(new Intent(main, SizeAddActivity.class));
		for (String[] z : new String[][] { { "S", "1" }, { "M", "2" } }) {
			Backend.type(size, R.id.sizeName_s_a, z[0]);
			Backend.type(size, R.id.sizeNum_s_a, z[1]);
			Backend.type(size, R.id.groupnum_s_a, "A");
			Backend.click(size, R.id.saveBtn_s_a);
			Steps.toast("添加成功！");
		}
		Intent toAdd = new Intent(main, WareCodeAddActivity.class);
		// The ware add screen is opened with the extra TAG set to 3.
		toAdd.putExtra("TAG", 3);
		Activity add = Backend.start(toAdd);
		Steps.settled(add);
		// The size group can only be chosen after the asynchronous load has filled sizeList.
		Steps.await(() -> !((java.util.List<?>) Steps.field(add, "sizeList")).isEmpty());
		Backend.click(add, R.id.colorTxt_wc_a);
		Activity colors = Backend.start(Backend.nextStarted(add));
		// Both colours are ticked before back is pressed, so the field shows their names joined by
		// a comma.
		ListView cl = Steps.rows(colors, R.id.colorLV_ch, 2);
		Steps.clickRow(cl, 0);
		Steps.clickRow(cl, 1);
		Backend.click(colors, R.id.img_common_back_help);
		Steps.shows(add, R.id.colorTxt_wc_a, "红色,白色");
		Backend.click(add, R.id.sizegroupNo_wc_a);
		// The first item of the size group dialog, group A, is chosen and then confirmed with the
		// positive button.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(0);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.shows(add, R.id.sizegroupNo_wc_a, "A");
		Backend.type(add, R.id.warenoTxt_wc_a, "W001");
		Backend.click(add, R.id.saveBtn_wc_a);
		Steps.toast("添加成功");
	}

	private static String code(ListView lv, int i) {
		return ((WarebarCode) lv.getItemAtPosition(i)).getBarCode();
	}

	@Test
	public void addAutoModifyFilterDelete() {
		MainActivity main = Backend.login();
		goods(main);
		BarCodeActivity list = Backend.open(main, BarCodeActivity.class, "1006", "条码管理");
		Steps.shows(list, R.id.tv_common_totalRecord, "0");
		Steps.settled(list);
		option(list, R.id.pop_barcode_add);
		Activity add = Backend.start(Backend.nextStarted(list));
		Steps.settled(add);
		// With no ware the save is refused. Once a ware and a colour are picked, it is refused
		// again for the empty barcode.
		Backend.click(add, R.id.saveBtn_bc_a);
		Steps.toast("商品货号不能为空");
		pick(add, R.id.wareimgBtn_bc_a, R.id.wareLV_wh, 0, 1);
		pick(add, R.id.colorimgBtn_bc_a, R.id.helpLV, 0, 2);
		Backend.click(add, R.id.saveBtn_bc_a);
		Steps.toast("条码不能为空");
		// Pass 0 saves size S with 6901 and pass 1 saves size M with 6902, both for the first
		// colour row.
		for (int i = 0; i < 2; i++) {
			pick(add, R.id.sizeimgBtn_bc_a, R.id.helpLV, i, 3);
			Backend.type(add, R.id.barcode_bc_a, "690" + (i + 1));
			Backend.click(add, R.id.saveBtn_bc_a);
			Steps.toast("添加成功");
		}
		Steps.shows(list, R.id.tv_common_totalRecord, "2");

		// Auto-generation covers the 2x2 colour and size pairs that have no barcode yet, which
		// leaves 2 of the 4.
		option(list, R.id.pop_barcode_auto);
		Activity auto = Backend.start(Backend.nextStarted(list));
		pick(auto, R.id.imgBtn_auto_ware, R.id.wareLV_wh, 0, 1);
		Backend.click(auto, R.id.btn_auto_confirm);
		Steps.toast("已生成2个条码");
		Steps.shows(list, R.id.tv_common_totalRecord, "4");
		ListView lv = Steps.rows(list, R.id.barcodeLV_bc, 4);
		// A TreeSet sorts the codes, so the check does not depend on row order; i keeps the row
		// that holds 6902.
		java.util.Set<String> codes = new java.util.TreeSet<String>();
		int i = -1;
		for (int k = 0; k < 4; k++) {
			codes.add(code(lv, k));
			i = "6902".equals(code(lv, k)) ? k : i;
		}
		// The generated codes are for colour 02: W001 + 02 + size 1 gives W001021, and size 2
		// gives W001022.
		assertEquals("[6901, 6902, W001021, W001022]", codes.toString());
		assertEquals("M", ((WarebarCode) lv.getItemAtPosition(i)).getSizename());

		Steps.clickRow(lv, i);
		Intent toModi = Backend.nextStarted(list);
		Activity modi = Backend.start(toModi);
		Steps.settled(modi);
		Steps.shows(modi, R.id.barcode_bc_m, "6902");
		Backend.type(modi, R.id.barcode_bc_m, "6903");
		Backend.click(modi, R.id.saveBtn_bc_m);
		// The modify result (code 6) updates row i in place within the same adapter.
		Steps.handBack(list, toModi, 6, Steps.result(modi, 6));
		assertEquals("6903", code(lv, i));

		Backend.click(list, R.id.img_barcode_filter);
		Intent toFilter = Backend.nextStarted(list);
		Activity filter = Backend.start(toFilter);
		Backend.type(filter, R.id.barcode_bc_f, "6903");
		Backend.click(filter, R.id.saveBtn_bc_f);
		// The filter result (code 8) narrows the list to the single row 6903.
		Steps.handBack(list, toFilter, 8, Steps.result(filter, 8));
		Steps.rows(list, R.id.barcodeLV_bc, 1);
		assertEquals("6903", code(lv, 0));

		Steps.clickRow(lv, 0);
		toModi = Backend.nextStarted(list);
		modi = Backend.start(toModi);
		Steps.settled(modi);
		Steps.shows(modi, R.id.barcode_bc_m, "6903");
		Backend.click(modi, R.id.delete_bc_m);
		Steps.confirm();
		// The delete result (code 7) drops the total to 0, because the total follows the filtered
		// list of one row.
		Steps.handBack(list, toModi, 7, Steps.result(modi, 7));
		Steps.shows(list, R.id.tv_common_totalRecord, "0");
	}

	/** A ware number typed and the colour button tapped: the ware is looked up, and the colours open for its id. */
	@Test
	public void colourPickerTakesTheTypedWare() {
		MainActivity main = Backend.login();
		goods(main);
		Activity add = Backend.start(new Intent(main, com.calsatro.skydstore.activity.BarCodeAddActivity.class));
		Backend.type(add, R.id.wareno_bc_a, "W001");
		// The first tap looks up the typed ware number and fills wareid asynchronously; it opens
		// no picker yet.
		Backend.click(add, R.id.colorimgBtn_bc_a);
		Steps.await(() -> Steps.field(add, "wareid") != null);
		Steps.settled(add);
		// The second tap opens the colour picker with the looked-up wareid as its extra.
		Backend.click(add, R.id.colorimgBtn_bc_a);
		assertEquals(Steps.field(add, "wareid"), Backend.nextStarted(add).getStringExtra("wareid"));
		Backend.waitForTasks();
	}

	/** A ware picked, then another ware number typed and saved: save looks it up first and saves the barcode for it. */
	@Test
	public void saveTakesTheTypedWare() throws Exception {
		MainActivity main = Backend.login();
		goods(main);
		Activity add = Backend.start(new Intent(main, com.calsatro.skydstore.activity.BarCodeAddActivity.class));
		pick(add, R.id.wareimgBtn_bc_a, R.id.wareLV_wh, 0, 1);
		// A second ware W002 is seeded straight on the backend, and its returned id is kept for
		// the final check.
		String other = com.calsatro.skydstore.Notes.seed("addwarecode", "wareno", "W002", "warename", "长裤");
		Backend.type(add, R.id.wareno_bc_a, "W002");
		Backend.type(add, R.id.barcode_bc_a, "6901");
		// The first save only looks up the typed W002 and shows its name; the second save stores
		// the barcode.
		Backend.click(add, R.id.saveBtn_bc_a);
		Steps.shows(add, R.id.warename_bc_a, "长裤");
		Backend.click(add, R.id.saveBtn_bc_a);
		Steps.toast("添加成功");
		// The barcode list is read straight from the backend, and its first row must point to
		// W002's id.
		org.json.JSONObject rows = new org.json.JSONObject(com.calsatro.skydstore.utils.HttpUtils.doPost("warebarcodelist",
				new org.json.JSONObject(), 0));
		assertEquals(other, rows.getJSONArray("rows").getJSONObject(0).getString("WAREID"));
		Backend.waitForTasks();
	}

	/** A ware picked, then another ware number typed over it: 自动产生条码 takes the typed number. */
	@Test
	public void autoTakesTheTypedWareNumber() {
		MainActivity main = Backend.login();
		goods(main);
		BarCodeActivity list = Backend.open(main, BarCodeActivity.class, "1006", "条码管理");
		Steps.settled(list);
		option(list, R.id.pop_barcode_auto);
		Activity auto = Backend.start(Backend.nextStarted(list));
		pick(auto, R.id.imgBtn_auto_ware, R.id.wareLV_wh, 0, 1);
		// The typed W002 replaces the picked ware. W002 has no colours or sizes, so no barcodes
		// are generated.
		Backend.type(auto, R.id.Txt_auto_ware, "W002");
		Backend.click(auto, R.id.btn_auto_confirm);
		Steps.toast("已生成0个条码");
	}
}
