/*
 * Drives the temporary count screens: the list, the add screen fed by a barcode scan, and the
 * screens that add and modify a single line. Each test logs in and takes the seeded ids from
 * Notes.ware. As the seed calls use them, index 0 is the shop, 1 the ware A001, 2 a colour and 4 a
 * size. A test seeds what it needs with Notes.seed, reads heads back with Notes.raw, acts on a
 * screen, then checks either the screen's views or the rows a later doPost query returns. Several
 * tests type a different code over a picked ware and check that save and the colour row look the
 * typed code up before going on.
 */
package com.calsatro.skydstore.activity.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.TempcheckhActivity;
import com.calsatro.skydstore.activity.TempcheckhAddActivity;
import com.calsatro.skydstore.activity.TempcheckmAddActivity;
import com.calsatro.skydstore.domain.Tempcheckh;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;

/** A temporary count made with two scanned lines, submitted and listed back with its sums. */
@RunWith(RobolectricTestRunner.class)
public class TempcheckhActivityTest {
	@Test
	public void countsScannedLinesAndListsTheNote() {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		TempcheckhActivity list = Backend.open(main, TempcheckhActivity.class, "1501", "临时盘点");
		Backend.click(list, R.id.btn_common_searchadd);
		TempcheckhAddActivity add = Backend.start(Backend.nextStarted(list));
		// The note number is already filled when the screen opens, before any shop is chosen.
		Notes.filled(add, R.id.tv_wareinh_add_danjuhao);
		Backend.click(add, R.id.img_wareinh_add_barcode);
		// Scanning before a shop is picked only raises the toast asking for a shop.
		Notes.toast("请先选择店铺");
		Backend.click(add, R.id.re_wareinh_add_house);
		// Hands the shop back as the result of request code 4 under the "store" extra, as the shop
		// helper would.
		Notes.back(add, 4, "store", new WareHouse("一号店", ware[0], 1));
		Backend.click(add, R.id.img_wareinh_add_barcode);
		// The scan screen is started for result, and its intent is kept so the same intent can
		// carry the result back below.
		Intent started = shadowOf(add).getNextStartedActivityForResult().intent;
		Activity scan = Backend.start(started);
		Notes.scan(scan, "A001-R", 3);
		Notes.scan(scan, "A001-B", 2);
		// After result code 5 comes back with no data, the add screen shows two rows, one for each
		// barcode scanned.
		shadowOf(add).receiveResult(started, 5, null);
		Notes.rows(add, R.id.id_stickylayout_innerscrollview, 2);
		Notes.shows(add, R.id.tv_showSumAmount, "5");
		// 3 + 2 = 5 pieces of A001 at 100 each.
		assertEquals("500.00", Notes.text(add, R.id.tv_showTotalMoney));
		Backend.click(add, R.id.img_wareinh_add_options);
		// The submit entry sits in the popup window held in the field mPopupWindow.
		Notes.popup(add, "mPopupWindow", R.id.re_tijiao);
		Notes.confirm();
		Notes.toast("提交成功");

		// The list, opened again, shows the submitted note with its shop, a total of 5 and
		// statetag 1.
		TempcheckhActivity again = Backend.open(main, TempcheckhActivity.class, "1501", "临时盘点");
		Tempcheckh note = (Tempcheckh) Notes.rows(again, R.id.lv_wareinh, 1).getItemAtPosition(0);
		assertEquals("一号店", note.getHousename());
		assertEquals("5", note.getTotalamt());
		assertEquals("1", note.getStatetag());
	}

	/** A six-digit quantity typed on a line is cut to five digits, and the total saved is that of the five. */
	@Test
	public void savesTheTotalOfTheQuantityKept() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		// The note head is seeded directly, and the line screen is opened with its id, note number
		// and date in the "note" extra.
		String id = Notes.seed("addtempcheckh", "houseid", ware[0]);
		org.json.JSONObject head = Notes.raw(MainActivity.accid, "gettempcheckhbyid", "id", id);
		Intent it = new Intent(main, TempcheckmAddActivity.class);
		it.putExtra("note", new String[] { id, head.getString("NOTENO"), head.getString("NOTEDATE") });
		TempcheckmAddActivity add = Backend.start(it);
		Backend.click(add, R.id.img_huohao);
		WareCode code = new WareCode();
		code.setWareId(ware[1]);
		code.setWareno("A001");
		code.setWarename("衬衫");
		code.setUnits("件");
		code.setRetailsale("100");
		code.setColorid0(ware[2]);
		code.setColorname("红");
		code.setSizeid0(ware[4]);
		code.setSizename("M");
		// The picked ware comes back as the result of request code 1 under the "warecode" extra,
		// priced at 100.
		Notes.back(add, 1, "warecode", code);
		Backend.type(add, R.id.et_wareinmadd_number, "123456");
		// The field keeps at most five digits, so 123456 becomes 12345.
		assertEquals("12345", Notes.text(add, R.id.et_wareinmadd_number));
		Backend.click(add, R.id.btn_wareinm_save);
		Notes.toast("增加成功");

		// Reads the saved line back: the amount is the kept 12345, and its value is 12345 × 100 =
		// 1234500.00.
		org.json.JSONObject line = new org.json.JSONObject(com.calsatro.skydstore.utils.HttpUtils.doPost("tempcheckmlist",
				new org.json.JSONObject().put("noteno", head.getString("NOTENO")), 0)).getJSONArray("rows").getJSONObject(0);
		assertEquals("12345", line.getString("AMOUNT"));
		assertEquals("1234500.00", line.getString("CURR"));
	}

	/** A ware picked, then another code typed over it and saved: save looks the typed code up first and saves its ware. */
	@Test
	public void savesTheWareOfTheTypedCode() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		// Seeds a second ware, B002, whose id is what the saved line must carry.
		String other = Notes.seed("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "80");
		String id = Notes.seed("addtempcheckh", "houseid", ware[0]);
		org.json.JSONObject head = Notes.raw(MainActivity.accid, "gettempcheckhbyid", "id", id);
		Intent it = new Intent(main, TempcheckmAddActivity.class);
		it.putExtra("note", new String[] { id, head.getString("NOTENO"), head.getString("NOTEDATE") });
		TempcheckmAddActivity add = Backend.start(it);
		Backend.click(add, R.id.img_huohao);
		WareCode code = new WareCode();
		code.setWareId(ware[1]);
		code.setWareno("A001");
		Notes.back(add, 1, "warecode", code);
		// Typing B002 over the picked A001 leaves the screen holding A001's id until a lookup
		// runs.
		Backend.type(add, R.id.et_wareinmadd_huohao, "B002");
		// This first save adds no line; it looks B002 up and shows its name, so colour and size
		// are then picked for it.
		Backend.click(add, R.id.btn_wareinm_save);
		Notes.shows(add, R.id.tv_wareinmadd_warename, "长裤");
		Backend.click(add, R.id.re_color);
		Notes.back(add, 2, "color", new com.calsatro.skydstore.domain.Color(ware[2], "红"));
		Backend.click(add, R.id.re_size);
		Notes.back(add, 3, "size", new com.calsatro.skydstore.domain.Size(ware[4], "M"));
		// Request codes 2 and 3 above return the colour and the size; the number is typed last,
		// before the second save.
		Backend.type(add, R.id.et_wareinmadd_number, "2");
		Backend.click(add, R.id.btn_wareinm_save);
		Notes.toast("增加成功");

		org.json.JSONObject line = new org.json.JSONObject(com.calsatro.skydstore.utils.HttpUtils.doPost("tempcheckmlist",
				new org.json.JSONObject().put("noteno", head.getString("NOTENO")), 0)).getJSONArray("rows").getJSONObject(0);
		// The saved line carries B002's id, not the id of the A001 picked first.
		assertEquals(other, line.getString("WAREID"));
		Backend.waitForTasks();
	}

	/** A ware picked, then another code typed over it and the colour row tapped: it is looked up first, and the colours open for its ware. */
	@Test
	public void colourHelperTakesTheTypedCode() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		String other = Notes.seed("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "80");
		String id = Notes.seed("addtempcheckh", "houseid", ware[0]);
		org.json.JSONObject head = Notes.raw(MainActivity.accid, "gettempcheckhbyid", "id", id);
		Intent it = new Intent(main, TempcheckmAddActivity.class);
		it.putExtra("note", new String[] { id, head.getString("NOTENO"), head.getString("NOTEDATE") });
		TempcheckmAddActivity add = Backend.start(it);
		Backend.click(add, R.id.img_huohao);
		WareCode code = new WareCode();
		code.setWareId(ware[1]);
		code.setWareno("A001");
		Notes.back(add, 1, "warecode", code);
		Backend.type(add, R.id.et_wareinmadd_huohao, "B002");
		// The first tap on the colour row runs the lookup and shows B002's name. Only the second
		// tap opens the colour helper.
		Backend.click(add, R.id.re_color);
		Notes.shows(add, R.id.tv_wareinmadd_warename, "长裤");
		Backend.click(add, R.id.re_color);
		// The helper is started with B002's id in the "wareid" extra.
		assertEquals(other, shadowOf(add).getNextStartedActivityForResult().intent.getStringExtra("wareid"));
		Backend.waitForTasks();
	}

	/** A line opened for editing, another code typed over its own and saved: save looks the typed code up first and saves its ware. */
	@Test
	public void modiSaveLooksTheTypedCodeUp() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		String other = Notes.seed("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "80");
		String id = Notes.seed("addtempcheckh", "houseid", ware[0]);
		String noteno = Notes.raw(MainActivity.accid, "gettempcheckhbyid", "id", id).getString("NOTENO");
		// Seeds a line of 2 of A001 at 100 so the modify screen has a line to open; flag "1" and
		// the line id go with the intent.
		final String line = Notes.seed("addtempcheckm", "noteno", noteno, "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4], "amount", "2", "price", "100", "curr", "200", "remark0", "");
		Intent it = new Intent(main, com.calsatro.skydstore.activity.TempcheckmModiActivity.class);
		it.putExtra("note", new String[] { id, noteno });
		it.putExtra("flag", "1");
		it.putExtra("tempcheckmid", line);
		Activity modi = Backend.start(it);
		// The line loads with A001's name, 衬衫.
		Notes.shows(modi, R.id.tv_wareinmmodi_warename, "衬衫");
		Backend.type(modi, R.id.et_wareinmmodi_huohao, "B002");
		// As on the add screen, this first save only looks B002 up and shows its name.
		Backend.click(modi, R.id.btn_wareinmmodi_save);
		Notes.shows(modi, R.id.tv_wareinmmodi_warename, "长裤");
		Backend.click(modi, R.id.re_modi_color);
		Notes.back(modi, 2, "color", new com.calsatro.skydstore.domain.Color(ware[2], "红"));
		Backend.click(modi, R.id.re_modi_size);
		Notes.back(modi, 3, "size", new com.calsatro.skydstore.domain.Size(ware[4], "M"));
		Backend.type(modi, R.id.et_wareinmmodi_number, "2");
		// The second save, after colour, size and number are set again, is the one that writes the
		// line.
		Backend.click(modi, R.id.btn_wareinmmodi_save);
		Notes.toast("修改成功");
		// The stored line now points at B002.
		assertEquals(other, Notes.raw(MainActivity.accid, "gettempcheckmbyid", "id", line).getString("WAREID"));
		Backend.waitForTasks();
	}
}
