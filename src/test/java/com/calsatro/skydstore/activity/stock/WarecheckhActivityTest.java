/*
 * Drives the stock check screens: the add screen fed by scans, with its recalculate and submit
 * actions, the merge of temporary counts, the load of the shop's stock, and the screens that add
 * and modify a single line. Book stock is seeded as a submitted opening note whose lines set the
 * shop's stock, and check lines are seeded by barcode. Results are read either from the screen's
 * summary views or from the warecheckmcolorsumlist query sorted by id, where the tests take row 0
 * as the red colour and row 1 as the other one. The line screen tests type a code over a picked
 * ware and check that save looks it up first.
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
import com.calsatro.skydstore.activity.WarecheckhActivity;
import com.calsatro.skydstore.activity.WarecheckhAddActivity;
import com.calsatro.skydstore.domain.Warecheckh;
import com.calsatro.skydstore.domain.WareHouse;

/**
 * A stock check of two counted colours against the shop's stock (book, counted, gain or
 * loss), calculated again after more stock came in, submitted (the stock now the count) and listed back.
 */
@RunWith(RobolectricTestRunner.class)
public class WarecheckhActivityTest {
	@Test
	public void checksCountsAgainstStock() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		// Statetag 1 makes the opening note count as stock.
		String first = Notes.seed("addfirsthouseh", "houseid", ware[0], "statetag", "1");
		String noteno = Notes.raw(MainActivity.accid, "getfirsthousehbyid", "id", first).getString("NOTENO");
		Notes.seed("addfirsthousem", "noteno", noteno, "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4], "amount", "4");
		// Book stock: 4 of colour ware[2] and 1 of colour ware[3], both in size ware[4].
		Notes.seed("addfirsthousem", "noteno", noteno, "wareid", ware[1], "colorid", ware[3], "sizeid", ware[4], "amount", "1");

		WarecheckhActivity list = Backend.open(main, WarecheckhActivity.class, "1502", "盘点管理");
		Backend.click(list, R.id.btn_common_searchadd);
		WarecheckhAddActivity add = Backend.start(Backend.nextStarted(list));
		Notes.filled(add, R.id.tv_warecheckh_add_danjuhao);
		Backend.click(add, R.id.img_warecheckh_add_barcode);
		Notes.toast("请先选择店铺");
		Backend.click(add, R.id.re_warecheckh_add_house);
		Notes.back(add, 4, "store", new WareHouse("一号店", ware[0], 1));
		Backend.click(add, R.id.img_warecheckh_add_barcode);
		Intent started = shadowOf(add).getNextStartedActivityForResult().intent;
		Activity scan = Backend.start(started);
		Notes.scan(scan, "A001-R", 3);
		// Counted 3 of each colour.
		Notes.scan(scan, "A001-B", 3);
		shadowOf(add).receiveResult(started, 5, null);
		Notes.rows(add, R.id.id_stickylayout_innerscrollview, 2);
		// Book is 4 + 1 = 5 and counted 3 + 3 = 6, so gain or loss is (3 - 4) + (3 - 1) = 1,
		// valued at 1 × 100.
		Notes.shows(add, R.id.tv_warecheckh_add_bookamt, "5");
		assertEquals("6", Notes.text(add, R.id.tv_warecheckh_add_checkamt));
		assertEquals("1", Notes.text(add, R.id.tv_warecheckh_add_amountyk));
		assertEquals("100.0", Notes.text(add, R.id.tv_warecheckh_add_totalmoney));

		// Two more red arrive after the count, so the screen's book figures are out of date until
		// recalculated.
		Notes.seed("addfirsthousem", "noteno", noteno, "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4], "amount", "2");
		Backend.click(add, R.id.img_common_options_option);
		// Recalculating takes the current stock: book 6 + 1 = 7, counted still 6, gain or loss -1.
		Notes.popup(add, "mPopupWindow", R.id.re_jisuan);
		Notes.confirm();
		Notes.toast("操作成功");
		Notes.shows(add, R.id.tv_warecheckh_add_bookamt, "7");
		assertEquals("-1", Notes.text(add, R.id.tv_warecheckh_add_amountyk));

		Backend.click(add, R.id.img_common_options_option);
		// re_tijiao2 is the submit entry in this screen's popup.
		Notes.popup(add, "mPopupWindow", R.id.re_tijiao2);
		Notes.confirm();
		Notes.toast("提交成功");
		WarecheckhActivity again = Backend.open(main, WarecheckhActivity.class, "1502", "盘点管理");
		Warecheckh note = (Warecheckh) Notes.rows(again, R.id.lv_wareinh, 1).getItemAtPosition(0);
		// The note's total is the gain or loss of -1, and stock becomes the counted 6, that is the
		// book 7 less 1.
		assertEquals("-1", note.getTotalamt());
		assertEquals("1", note.getStatetag());
		assertEquals(6, Notes.stock(ware[1]));
	}

	/** Two submitted temporary counts merged into a stock check (added to its line, one appended). */
	@Test
	public void mergesTemporaryCounts() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		String first = Notes.seed("addfirsthouseh", "houseid", ware[0], "statetag", "1");
		String noteno = Notes.raw(MainActivity.accid, "getfirsthousehbyid", "id", first).getString("NOTENO");
		Notes.seed("addfirsthousem", "noteno", noteno, "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4], "amount", "4");
		// Each pass seeds a submitted temporary count in the same shop holding one barcode: red 3,
		// then the other colour 2.
		for (String[] count : new String[][] { { "A001-R", "3" }, { "A001-B", "2" } }) {
			String temp = Notes.raw(MainActivity.accid, "gettempcheckhbyid", "id",
					Notes.seed("addtempcheckh", "houseid", ware[0], "statetag", "1")).getString("NOTENO");
			Notes.seed("tempcheckbarcode", "noteno", temp, "barcode", count[0], "amount", count[1]);
		}
		String check = Notes.raw(MainActivity.accid, "getwarecheckhbyid", "id", Notes.seed("addwarecheckh", "houseid", ware[0]))
				.getString("NOTENO");
		// The check already holds a red line of 1, so the merge must add to that line.
		Notes.seed("warecheckbarcode", "noteno", check, "barcode", "A001-R", "amount", "1");

		WarecheckhActivity list = Backend.open(main, WarecheckhActivity.class, "1502", "盘点管理");
		// The merge screen is opened directly with the check's note number and shop, as the list
		// would pass them.
		Intent it = new Intent(list, com.calsatro.skydstore.activity.WarecheckMergeActivity.class);
		it.putExtra("noteno", check);
		it.putExtra("houseid", ware[0]);
		Activity merge = Backend.start(it);
		Notes.rows(merge, R.id.lv_warecheck_merge, 2);
		// The total over both temporary counts is 3 + 2 = 5.
		Notes.shows(merge, R.id.tv_warecheck_merge_totalSum, "5");
		Backend.click(merge, R.id.img_common_options_option);
		// Selects every temporary count before the merge is confirmed.
		Notes.popup(merge, "mPopupWindow", R.id.re_merge_checkall);
		Backend.click(merge, R.id.img_common_options_option);
		Notes.popup(merge, "mPopupWindow", R.id.re_merge_sure);
		Notes.confirm();
		Notes.toast("合并成功");
		// The merge screen finishes with result code 6 after a merge.
		assertEquals(6, shadowOf(merge).getResultCode());

		org.json.JSONArray rows = new org.json.JSONObject(com.calsatro.skydstore.utils.HttpUtils.doPost("warecheckmcolorsumlist",
				new org.json.JSONObject().put("noteno", check).put("sort", "id"), 0)).getJSONArray("rows");
		assertEquals(2, rows.length());
		// Red: counted 1 + 3 = 4 against a book of 4, so gain or loss 0. The other colour: a new
		// line counted 2 against no stock, so gain or loss 2.
		assertEquals("4", rows.getJSONObject(0).getString("CHECKAMT"));
		assertEquals("0", rows.getJSONObject(0).getString("AMOUNT"));
		assertEquals("2", rows.getJSONObject(1).getString("CHECKAMT"));
		assertEquals("2", rows.getJSONObject(1).getString("AMOUNT"));
	}

	/** The shop's stock loaded into a check: the uncounted colour added at its book stock. */
	@Test
	public void loadsTheStockNotYetCounted() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		String first = Notes.seed("addfirsthouseh", "houseid", ware[0], "statetag", "1");
		String noteno = Notes.raw(MainActivity.accid, "getfirsthousehbyid", "id", first).getString("NOTENO");
		Notes.seed("addfirsthousem", "noteno", noteno, "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4], "amount", "4");
		Notes.seed("addfirsthousem", "noteno", noteno, "wareid", ware[1], "colorid", ware[3], "sizeid", ware[4], "amount", "1");
		String check = Notes.raw(MainActivity.accid, "getwarecheckhbyid", "id", Notes.seed("addwarecheckh", "houseid", ware[0]))
				.getString("NOTENO");
		// Only red is counted, 3 of a book 4; the other colour, with 1 in stock, has no line yet.
		Notes.seed("warecheckbarcode", "noteno", check, "barcode", "A001-R", "amount", "3");

		WarecheckhActivity list = Backend.open(main, WarecheckhActivity.class, "1502", "盘点管理");
		Intent it = new Intent(list, com.calsatro.skydstore.activity.WarecheckLoadActivity.class);
		it.putExtra("noteno", check);
		it.putExtra("houseid", ware[0]);
		Activity load = Backend.start(it);
		// Loading appends the uncounted colour, counted at its book stock of 1.
		Backend.click(load, R.id.btn_warecheckload_loading);
		Notes.confirm();
		Notes.toast("载入成功");
		assertEquals(6, shadowOf(load).getResultCode());

		org.json.JSONObject lines = new org.json.JSONObject(com.calsatro.skydstore.utils.HttpUtils.doPost("warecheckmcolorsumlist",
				new org.json.JSONObject().put("noteno", check).put("sort", "id"), 0));
		assertEquals(2, lines.getInt("total"));
		assertEquals("3", lines.getJSONArray("rows").getJSONObject(0).getString("CHECKAMT"));
		assertEquals("1", lines.getJSONArray("rows").getJSONObject(1).getString("CHECKAMT"));
		// Book 4 + 1 = 5; gain or loss (3 - 4) + (1 - 1) = -1.
		assertEquals("5", lines.getString("totalbookamt"));
		assertEquals("-1", lines.getString("totalamt"));
	}

	/** A ware picked for the load and then erased from its field: the load takes every ware again. */
	@Test
	public void loadsEveryWareOnceThePickedOneIsErased() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		String other = Notes.seed("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "80");
		String first = Notes.seed("addfirsthouseh", "houseid", ware[0], "statetag", "1");
		String noteno = Notes.raw(MainActivity.accid, "getfirsthousehbyid", "id", first).getString("NOTENO");
		Notes.seed("addfirsthousem", "noteno", noteno, "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4], "amount", "4");
		// B002 is given stock in the same shop, so a load over every ware yields two lines.
		Notes.seed("addfirsthousem", "noteno", noteno, "wareid", other, "colorid", ware[2], "sizeid", ware[4], "amount", "2");
		String check = Notes.raw(MainActivity.accid, "getwarecheckhbyid", "id", Notes.seed("addwarecheckh", "houseid", ware[0]))
				.getString("NOTENO");

		WarecheckhActivity list = Backend.open(main, WarecheckhActivity.class, "1502", "盘点管理");
		Intent it = new Intent(list, com.calsatro.skydstore.activity.WarecheckLoadActivity.class);
		it.putExtra("noteno", check);
		it.putExtra("houseid", ware[0]);
		Activity load = Backend.start(it);
		Backend.click(load, R.id.img_warecheckload_huohao);
		com.calsatro.skydstore.domain.WareCode code = new com.calsatro.skydstore.domain.WareCode();
		code.setWareId(ware[1]);
		code.setWareno("A001");
		Notes.back(load, 1, "warecode", code);
		// Clears the code field after the pick; the two lines checked below show the picked ware
		// no longer limits the load.
		Backend.type(load, R.id.et_warecheckload_huohao, "");
		Backend.click(load, R.id.btn_warecheckload_loading);
		Notes.confirm();
		Notes.toast("载入成功");

		org.json.JSONObject lines = new org.json.JSONObject(com.calsatro.skydstore.utils.HttpUtils.doPost("warecheckmcolorsumlist",
				new org.json.JSONObject().put("noteno", check).put("sort", "id"), 0));
		assertEquals(2, lines.getInt("total"));
	}

	/** A ware picked on the line screen, then another code typed over it and saved: the typed code is looked up, and no line of the picked ware is saved. */
	@Test
	public void lineSaveLooksTheTypedCodeUp() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		Notes.seed("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "80");
		String id = Notes.seed("addwarecheckh", "houseid", ware[0]);
		final String noteno = Notes.raw(MainActivity.accid, "getwarecheckhbyid", "id", id).getString("NOTENO");
		Intent it = new Intent(main, com.calsatro.skydstore.activity.WarecheckmAddActivity.class);
		// The "note" extra holds the head id, the note number and a date.
		it.putExtra("note", new String[] { id, noteno, "2026-01-01" });
		it.putExtra("houseid", ware[0]);
		final Activity add = Backend.start(it);
		Backend.click(add, R.id.img_warecheckm_huohao);
		com.calsatro.skydstore.domain.WareCode code = new com.calsatro.skydstore.domain.WareCode();
		code.setWareId(ware[1]);
		code.setWareno("A001");
		code.setRetailsale("100");
		code.setColorid0(ware[2]);
		code.setColorname("红");
		code.setSizeid0(ware[4]);
		code.setSizename("M");
		Notes.back(add, 1, "warecode", code);
		// Book 5 and counted 6 are set before the code is typed over.
		Backend.type(add, R.id.tv_warecheckm_bookamt, "5");
		Backend.type(add, R.id.et_warecheckm_checkamt, "6");
		Backend.type(add, R.id.et_warecheckm_huohao, "B002");
		Backend.click(add, R.id.btn_warecheckm_add_save);
		// Waits for whichever comes first: B002's name shown after a lookup, or a line saved.
		// Waiting on both lets the next check tell the two outcomes apart without hanging.
		Backend.waitFor(() -> Notes.text(add, R.id.tv_warecheckm_warename).equals("长裤")
				|| Notes.raw(MainActivity.accid, "warecheckmlist", "noteno", noteno).getJSONArray("rows").length() > 0, 10000);
		// No line was saved, so the save stopped at the lookup.
		assertEquals(0, Notes.raw(MainActivity.accid, "warecheckmlist", "noteno", noteno).getJSONArray("rows").length());
		Backend.waitForTasks();
	}

	/** A ware picked on the line screen, then another code typed over it and the colour row tapped: it is looked up first, and the colours open for its ware. */
	@Test
	public void colourHelperTakesTheTypedCode() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		String other = Notes.seed("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "80");
		String id = Notes.seed("addwarecheckh", "houseid", ware[0]);
		Intent it = new Intent(main, com.calsatro.skydstore.activity.WarecheckmAddActivity.class);
		it.putExtra("note", new String[] { id, Notes.raw(MainActivity.accid, "getwarecheckhbyid", "id", id).getString("NOTENO"), "2026-01-01" });
		it.putExtra("houseid", ware[0]);
		Activity add = Backend.start(it);
		Backend.click(add, R.id.img_warecheckm_huohao);
		com.calsatro.skydstore.domain.WareCode code = new com.calsatro.skydstore.domain.WareCode();
		code.setWareId(ware[1]);
		code.setWareno("A001");
		Notes.back(add, 1, "warecode", code);
		Backend.type(add, R.id.et_warecheckm_huohao, "B002");
		// The first tap looks B002 up and shows its name; the second opens the colour helper.
		Backend.click(add, R.id.re_warecheckm_color);
		Notes.shows(add, R.id.tv_warecheckm_warename, "长裤");
		Backend.click(add, R.id.re_warecheckm_color);
		// The helper is started with B002's id in the "wareid" extra.
		assertEquals(other, shadowOf(add).getNextStartedActivityForResult().intent.getStringExtra("wareid"));
		Backend.waitForTasks();
	}

	/** A line opened for editing, its count changed and another code typed over its own, then saved: the typed code is looked up, and the line is not saved with its old ware. */
	@Test
	public void modiSaveLooksTheTypedCodeUp() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		Notes.seed("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "80");
		String id = Notes.seed("addwarecheckh", "houseid", ware[0]);
		String noteno = Notes.raw(MainActivity.accid, "getwarecheckhbyid", "id", id).getString("NOTENO");
		// Seeds a line of A001: book 5, counted 6, a gain of 1 at 100.
		final String line = Notes.seed("addwarecheckm", "noteno", noteno, "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4],
				"bookamt", "5", "checkamt", "6", "amount", "1", "price", "100", "curr", "100");
		Intent it = new Intent(main, com.calsatro.skydstore.activity.WarecheckmModiActivity.class);
		it.putExtra("note", new String[] { id, noteno });
		it.putExtra("flag", "1");
		it.putExtra("houseid", ware[0]);
		it.putExtra("warecheckmid", line);
		final Activity modi = Backend.start(it);
		Notes.shows(modi, R.id.tv_warecheckm_warename, "衬衫");
		// The count is changed to 7 before the code is typed over.
		Backend.type(modi, R.id.et_warecheckm_checkamt, "7");
		Backend.type(modi, R.id.et_warecheckm_huohao, "B002");
		Backend.click(modi, R.id.btn_warecheckm_modi_save);
		// Waits for either B002's name on screen or the edited count reaching the stored line.
		Backend.waitFor(() -> Notes.text(modi, R.id.tv_warecheckm_warename).equals("长裤")
				|| Notes.raw(MainActivity.accid, "getwarecheckmbyid", "id", line).getString("CHECKAMT").equals("7"), 10000);
		// The stored count is still 6, so the save did not write the line with A001.
		assertEquals("6", Notes.raw(MainActivity.accid, "getwarecheckmbyid", "id", line).getString("CHECKAMT"));
		Backend.waitForTasks();
	}
}
