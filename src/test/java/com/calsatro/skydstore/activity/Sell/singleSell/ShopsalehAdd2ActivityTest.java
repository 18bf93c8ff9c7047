/*
 * Drives retail sales (零售开单) and the line screens behind them. The first test builds a whole note
 * through the UI: a shop, quick-added lines, a member whose type gives a 0.8 discount, a salesman
 * and a split payment. It then finds the note in the history and its payments in 收款明细. The other
 * three tests start the line-add or line-edit screen directly with the extras it reads and put a
 * picked ware in place. They then type another ware code over it and check that the typed code is
 * looked up before anything is saved with the picked ware.
 */
package com.calsatro.skydstore.activity.Sell.singleSell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.ShopsalepayDetailActivity;
import com.calsatro.skydstore.sell.SaleSteps;

/**
 * A retail note opened from 零售开单, its shop picked, two sizes of a ware added, a member
 * whose type gives 8 折 and a salesman picked, paid, listed back and opened again with its
 * payments (收款明细).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopsalehAdd2ActivityTest {
	@Test
	public void opensANoteAddsLinesAndListsItBack() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		// A member type with discount 0.8 is given to the member added next; picking that member
		// later turns the 300.00 total into 240.00.
		String vtid = SaleSteps.post("addguesttype", "vtname", "金卡", "discount", "0.8", "centrate", "1").optString("msg");
		SaleSteps.post("addguestvip", "guestname", "李四", "vipno", "V01", "mobile", "13900000001", "vtid", vtid);
		final ShopsalehAdd2Activity add = Backend.open(main, ShopsalehAdd2Activity.class, "1201", "零售开单");
		Backend.click(add, R.id.btn_shopsaleh_add);
		// The note number appears after the add button; non-empty text marks the note as created.
		Backend.waitFor(() -> SaleSteps.text(add, R.id.tv_shopsaleh_add_danjuhao).length() > 0);
		String noteno = SaleSteps.text(add, R.id.tv_shopsaleh_add_danjuhao);
		// No shop yet: the quick add is refused with the screen's message.
		Backend.click(add, R.id.img_shopsaleh_add_quickadd);
		SaleSteps.waitToast("请先选择店铺信息");
		SaleSteps.pick(add, R.id.re_shopsaleh_add_house, R.id.lv_shop_help, 0);
		assertEquals("一号店", SaleSteps.text(add, R.id.tv_shopsaleh_add_shopName));

		SaleSteps.quickAdd(add, R.id.img_shopsaleh_add_quickadd, "2", "1");
		SaleSteps.waitText(add, R.id.tv_shopsaleh_showSumAmount, "3");
		// A quantity of 3 giving 300.00 means 100 per piece.
		assertEquals("300.00", SaleSteps.text(add, R.id.tv_shopsaleh_showTotalMoney));
		List<String> lines = SaleSteps.rows((ListView) add.findViewById(R.id.id_stickylayout_innerscrollview));
		assertTrue(lines.toString(), lines.size() >= 1 && lines.get(0).contains("A001"));
		SaleSteps.pick(add, R.id.img_shopsaleh_guestvip, R.id.lv_guestvip_help, 0);
		// Picking the member applies the 0.8 discount: 300.00 × 0.8 = 240.00.
		SaleSteps.waitText(add, R.id.tv_shopsaleh_showTotalMoney, "240.00");
		Backend.click(add, R.id.re_shopsaleh_add_saleman);
		Intent started = Backend.nextStarted(add);
		final Activity men = Backend.start(started);
		final ListView staff = (ListView) men.findViewById(R.id.lv_waresaleman);
		Backend.waitFor(() -> staff.getAdapter() != null && SaleSteps.rows(staff).size() == 1);
		staff.performItemClick(staff.getAdapter().getView(0, null, staff), 0, 0);
		// The tap toggles the row's checkbox; waiting until it is checked makes sure the choice is
		// held before going back.
		Backend.waitFor(() -> ((android.widget.CheckBox) staff.getAdapter().getView(0, null, staff).findViewById(R.id.cb_saleman)).isChecked());
		men.onBackPressed();
		// Going back and passing the result over is what fills the salesman field on the note.
		SaleSteps.giveBack(add, started, men);
		assertEquals("ADMIN", SaleSteps.text(add, R.id.tv_shopsaleh_add_saleman));
		// 200 and 40 add up to the 240.00 due.
		SaleSteps.payRetail(add, "200", "40");

		final ShopsalehActivity history = Backend.start(new Intent(add, ShopsalehActivity.class));
		final ListView notes = (ListView) history.findViewById(R.id.lv_wareinh);
		Backend.waitFor(() -> notes.getAdapter() != null && SaleSteps.rows(notes).size() == 1);
		assertTrue(SaleSteps.rows(notes).toString(), SaleSteps.rows(notes).get(0).contains(noteno));
		// The history total here is the quantity 3, not the money.
		assertEquals("3", SaleSteps.text(history, R.id.tv_totalSum));
		// the note opened again shows its shop and salesman; its 收款明细 the payments
		notes.performItemClick(notes.getAdapter().getView(0, null, notes), 0, 0);
		final ShopsalehModiActivity modi = Backend.start(Backend.nextStarted(history));
		SaleSteps.waitText(modi, R.id.tv_shopsaleh_add_shopName, "一号店");
		assertEquals("ADMIN", SaleSteps.text(modi, R.id.tv_shopsaleh_add_saleman));
		Backend.click(modi, R.id.btn_shopsaleh_add_jiezh_detail);
		final ShopsalepayDetailActivity paid = Backend.start(Backend.nextStarted(modi));
		SaleSteps.waitText(paid, R.id.tv_shopsalepay_detail_heji, "240.00");
		assertEquals("240.00", SaleSteps.text(paid, R.id.tv_shopsalepay_detail_shoukuanheji));
		// texts joins the payment way names with "|", expected as cash then bank card in that
		// order.
		assertEquals("现金|银行卡", SaleSteps.texts(paid.findViewById(R.id.linear_shopsalepay_detail)));
		List<EditText> ways = SaleSteps.edits(paid.findViewById(R.id.linear_shopsalepay_detail));
		// The two inputs hold the amounts entered at payment, shown with two decimals.
		assertEquals("200.00 40.00", ways.get(0).getText() + " " + ways.get(1).getText());
	}

	/** A ware picked on the line screen, then another code typed over it and saved: the typed code is looked up, and no line of the picked ware is saved. */
	@Test
	public void lineSaveLooksTheTypedCodeUp() throws Exception {
		MainActivity main = Backend.login();
		String[] seeded = SaleSteps.seed();
		SaleSteps.post("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "80");
		// The note is created on the server and its number is read back, so the line screen can be
		// started on it without the retail UI.
		String id = SaleSteps.post("addwaresaleh", "houseid", seeded[0], "custid", seeded[1]).optString("msg");
		final String noteno = SaleSteps.post("getwaresalehbyid", "id", id).getString("NOTENO");
		Intent it = new Intent(main, com.calsatro.skydstore.activity.ShopsalemAddActivity.class);
		// The line screen reads the note id, number and a third string as an array under "note",
		// together with the shop, customer, price type and discount extras.
		it.putExtra("note", new String[] { id, noteno, "2026-01-01" });
		it.putExtra("houseid", seeded[0]);
		it.putExtra("custid", seeded[1]);
		it.putExtra("prov_pricetype", "0");
		it.putExtra("prov_discount", "1");
		final android.app.Activity add = Backend.start(it);
		Backend.click(add, R.id.img_huohao);
		com.calsatro.skydstore.domain.WareCode code = new com.calsatro.skydstore.domain.WareCode();
		code.setWareId(seeded[2]);
		code.setWareno("A001");
		code.setRetailsale("100");
		code.setColorid0("c");
		code.setColorname("红色");
		code.setSizeid0("s");
		code.setSizename("M");
		// Delivers the built WareCode to the line screen as the result for request code 1 under
		// the "warecode" key, making A001 the picked ware.
		com.calsatro.skydstore.Notes.back(add, 1, "warecode", code);
		Backend.type(add, R.id.et_wareinmadd_number, "2");
		Backend.type(add, R.id.tv_wareinmadd_unitPrice, "100");
		Backend.type(add, R.id.et_wareinmadd_discount, "1");
		Backend.type(add, R.id.et_wareinmadd_discount_price, "100");
		Backend.type(add, R.id.et_wareinmadd_totalMoney, "200");
		// B002 is typed over the picked A001 after the other fields are filled; save must act on
		// this code.
		Backend.type(add, R.id.et_wareinmadd_huohao, "B002");
		Backend.click(add, R.id.btn_wareinm_save);
		// Stops when the typed code has been looked up (name 长裤) or when a line was saved,
		// whichever comes first; 10000 bounds the wait.
		Backend.waitFor(() -> SaleSteps.text(add, R.id.tv_wareinmadd_warename).equals("长裤")
				|| SaleSteps.post("waresalemlist", "noteno", noteno).getJSONArray("rows").length() > 0, 10000);
		// Zero lines on the server shows the save did not go through with the picked ware.
		assertEquals(0, SaleSteps.post("waresalemlist", "noteno", noteno).getJSONArray("rows").length());
		// Lets pending tasks finish inside this test.
		Backend.waitForTasks();
	}

	/** A ware picked on the line screen, then another code typed over it and the colour row tapped: it is looked up first, and the colours open for its ware. */
	@Test
	public void colourHelperTakesTheTypedCode() throws Exception {
		MainActivity main = Backend.login();
		String[] seeded = SaleSteps.seed();
		String other = SaleSteps.post("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "80").optString("msg");
		String id = SaleSteps.post("addwaresaleh", "houseid", seeded[0], "custid", seeded[1]).optString("msg");
		Intent it = new Intent(main, com.calsatro.skydstore.activity.ShopsalemAddActivity.class);
		it.putExtra("note", new String[] { id, SaleSteps.post("getwaresalehbyid", "id", id).getString("NOTENO"), "2026-01-01" });
		it.putExtra("houseid", seeded[0]);
		it.putExtra("custid", seeded[1]);
		it.putExtra("prov_pricetype", "0");
		it.putExtra("prov_discount", "1");
		android.app.Activity add = Backend.start(it);
		Backend.click(add, R.id.img_huohao);
		com.calsatro.skydstore.domain.WareCode code = new com.calsatro.skydstore.domain.WareCode();
		code.setWareId(seeded[2]);
		code.setWareno("A001");
		com.calsatro.skydstore.Notes.back(add, 1, "warecode", code);
		Backend.type(add, R.id.et_wareinmadd_huohao, "B002");
		// The first tap on the colour row brings on the lookup of B002 instead of opening the
		// colours.
		Backend.click(add, R.id.re_color);
		SaleSteps.waitText(add, R.id.tv_wareinmadd_warename, "长裤");
		Backend.click(add, R.id.re_color);
		// The second tap starts the colour picker for a result; its wareid extra must be B002's id
		// as returned by addwarecode.
		assertEquals(other, org.robolectric.Shadows.shadowOf(add).getNextStartedActivityForResult().intent.getStringExtra("wareid"));
		Backend.waitForTasks();
	}

	/** A line opened for editing, its quantity changed and another code typed over its own, then saved: the typed code is looked up, and the line is not saved with its old ware. */
	@Test
	public void modiSaveLooksTheTypedCodeUp() throws Exception {
		MainActivity main = Backend.login();
		String[] seeded = SaleSteps.seed();
		SaleSteps.post("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "80");
		String color = SaleSteps.post("addcolor", "colorname", "白色", "colorno", "W").optString("msg");
		String size = SaleSteps.post("addsizecode", "sizename", "S", "sizeno", "S").optString("msg");
		String id = SaleSteps.post("addwaresaleh", "houseid", seeded[0], "custid", seeded[1]).optString("msg");
		String noteno = SaleSteps.post("getwaresalehbyid", "id", id).getString("NOTENO");
		// A line of 2 at 100 in the new colour and size is stored, and its id is kept to read the
		// amount back.
		final String line = SaleSteps.post("addwaresalem", "noteno", noteno, "wareid", seeded[2], "colorid", color, "sizeid", size,
				"amount", "2", "price0", "100", "discount", "1", "price", "100", "curr", "200").optString("msg");
		com.calsatro.skydstore.domain.Wareoutm wareoutm = new com.calsatro.skydstore.domain.Wareoutm();
		wareoutm.setId(line);
		Intent it = new Intent(main, com.calsatro.skydstore.activity.ShopsalemModiActivity.class);
		it.putExtra("note", new String[] { id, noteno });
		it.putExtra("flag", "1");
		it.putExtra("statetag", "0");
		it.putExtra("isShopsalehAdd2", true);
		it.putExtra("houseid", seeded[0]);
		it.putExtra("prov_discount", "1");
		// Only the id is set on the Wareoutm; the edit screen loads the rest, as the wait for the
		// name 衬衫 shows.
		it.putExtra("wareoutm", wareoutm);
		final Activity modi = Backend.start(it);
		SaleSteps.waitText(modi, R.id.tv_wareinmmodi_warename, "衬衫");
		Backend.type(modi, R.id.et_wareinmmodi_number, "3");
		Backend.type(modi, R.id.et_wareinmmodi_huohao, "B002");
		Backend.click(modi, R.id.btn_wareinmmodi_save);
		// Waits until the lookup shows 长裤 or until amount 3 has reached the server, whichever
		// happens first.
		Backend.waitFor(() -> SaleSteps.text(modi, R.id.tv_wareinmmodi_warename).equals("长裤")
				|| SaleSteps.post("getwaresalembyid", "id", line).getString("AMOUNT").equals("3"), 10000);
		// An amount still at 2 shows the edit was not saved onto the line with its old ware.
		assertEquals("2", SaleSteps.post("getwaresalembyid", "id", line).getString("AMOUNT"));
		Backend.waitForTasks();
	}
}
