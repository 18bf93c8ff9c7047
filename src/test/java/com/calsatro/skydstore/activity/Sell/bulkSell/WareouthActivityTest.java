/*
 * Exercises the wholesale sale screens against a backend. SaleSteps.post seeds records through
 * backend requests, and the activities are then driven through clicks, typing, popup menus and
 * result intents. The main test builds a note, loads a customer's order into it, pays part and
 * leaves the rest on account, then reads the payment detail and the note list; the other tests
 * each pin down one behaviour of the note or its line screens. Several tests start a line screen
 * directly with an intent whose extras that screen reads. Values that appear only after loading
 * are waited for with Backend.waitFor before they are asserted.
 */
package com.calsatro.skydstore.activity.Sell.bulkSell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.sell.SaleSteps;

/**
 * A wholesale note made from 客户销售 with the customer's order loaded (载入) into it, paid in
 * part (the rest on account, within the credit), its 收款明细, listed back.
 */
@RunWith(RobolectricTestRunner.class)
public class WareouthActivityTest {
	@Test
	public void makesANoteCollectsPaymentAndListsIt() throws Exception {
		MainActivity main = Backend.login();
		// The seeded ids are used below with index 0 as the house, 1 as the customer and 2 as the
		// ware.
		String[] seeded = SaleSteps.seed();
		String custid = seeded[1];
		// The customer may owe up to 100 on account.
		SaleSteps.post("updatecustomerbyid", "custid", custid, "creditok", "1", "creditcurr", "100");
		// His submitted order: 2 blue M at 100.
		String order = SaleSteps.post("getcustorderhbyid", "id", SaleSteps.post("addcustorderh", "custid", custid, "houseid", seeded[0],
				"statetag", "1").optString("msg")).optJSONArray("rows").optJSONObject(0).optString("NOTENO");
		// The line uses the second listed colour and the first listed size, 2 units at 100, which
		// adds 200 to the note once it is loaded.
		SaleSteps.post("addcustorderm", "noteno", order, "wareid", seeded[2], "colorid",
				SaleSteps.post("colorlist").optJSONArray("rows").optJSONObject(1).optString("COLORID"), "sizeid",
				SaleSteps.post("sizecodelist").optJSONArray("rows").optJSONObject(0).optString("SIZEID"), "amount", "2", "price", "100");
		final WareouthAddActivity add = SaleSteps.wholesaleNote(main);
		String noteno = SaleSteps.text(add, R.id.tv_wareouth_add_danjuhao);
		assertEquals("张三商行", SaleSteps.text(add, R.id.tv_wareouth_add_custName));
		// 300.00 is the note's own total before the order is loaded.
		assertEquals("300.00", SaleSteps.text(add, R.id.tv_wareouth_showTotalMoney));

		SaleSteps.menu(add, R.id.img_common_options_option, R.id.re_wareouth_commons_zairu);
		// lv_dialog is private in WareouthAddActivity, so reflection reads the list the load
		// dialog fills; waiting for exactly one row shows that only the seeded order is offered.
		final java.lang.reflect.Field dialogList = WareouthAddActivity.class.getDeclaredField("lv_dialog");
		dialogList.setAccessible(true);
		Backend.waitFor(() -> dialogList.get(add) != null && ((ListView) dialogList.get(add)).getAdapter() != null
				&& SaleSteps.rows((ListView) dialogList.get(add)).size() == 1);
		final ListView orders = (ListView) dialogList.get(add);
		// Clearing toasts first ensures the success message waited for comes from this load.
		org.robolectric.shadows.ShadowToast.reset();
		orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
		SaleSteps.waitToast("载入成功");
		// The order's 2 units bring the summed amount to 5, and its 200 brings the money from 300
		// to 500.
		SaleSteps.waitText(add, R.id.tv_wareouth_showSumAmount, "5");
		assertEquals("500.00", SaleSteps.text(add, R.id.tv_wareouth_showTotalMoney));

		SaleSteps.menu(add, R.id.img_common_options_option, R.id.re_wareouth_jiezhang);
		Intent started = Backend.nextStarted(add);
		final WareouthPayActivity pay = SaleSteps.startFocused(started);
		SaleSteps.waitText(pay, R.id.tv_wareouthpay_bendanyingshou, "500");
		final View ways = pay.findViewById(R.id.linear_wareouthpay);
		// Two amount fields, one per payment way, must be present before any amount is entered.
		Backend.waitFor(() -> SaleSteps.edits(ways).size() == 2);
		SaleSteps.edits(ways).get(0).requestFocus();
		SaleSteps.edits(ways).get(0).setText("100");
		SaleSteps.edits(ways).get(1).requestFocus();
		SaleSteps.edits(ways).get(1).setText("50");
		// 100 plus 50 gives a collected total of 150; the pattern accepts it with or without
		// decimals.
		assertTrue(SaleSteps.text(pay, R.id.tv_wareouthpay_shoukuanheji).matches("150(\\.00?)?"));
		// 350 left on account is more than the credit: refused.
		Backend.click(pay, R.id.btn_wareouthpay_commit);
		// 500 less 150 leaves 350 on account, which is above the credit of 100, so the commit is
		// refused.
		SaleSteps.waitToast("挂账金额必须小于信用余额");
		SaleSteps.edits(ways).get(0).requestFocus();
		// With 400 and 50 collected, 450 leaves 50 on account, within the credit, so the commit
		// reaches the confirmation dialog.
		SaleSteps.edits(ways).get(0).setText("400");
		Backend.click(pay, R.id.btn_wareouthpay_commit);
		String ask = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertEquals("是否确认提交？", ask);
		assertTrue(SaleSteps.text(pay, R.id.tv_wareouthpay_guazhang).matches("50(\\.00?)?"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> pay.isFinishing());
		// SaleSteps.giveBack is handed the note screen, the intent that opened the pay screen and
		// the finished pay screen, after which the note screen's payment detail is opened.
		SaleSteps.giveBack(add, started, pay);
		Backend.click(add, R.id.btn_wareouthadd_shoukuan_detail);
		android.app.Activity paid = Backend.start(Backend.nextStarted(add));
		// The detail screen must show the same split: 500 due, 450 collected and 50 on account.
		SaleSteps.waitText(paid, R.id.tv_wareouthpay_detail_hejijine, "500.00");
		SaleSteps.waitText(paid, R.id.tv_wareouthpay_detail_shoukuanheji, "450.00");
		assertEquals("50.00", SaleSteps.text(paid, R.id.tv_wareouthpay_detail_guazhang));

		final WareouthActivity list = Backend.open(main, WareouthActivity.class, "1302", "客户销售");
		final ListView notes = (ListView) list.findViewById(R.id.lv_wareinh);
		// Exactly one note is expected in the list, the one made above, with its number, customer
		// and 500 total in its row and 5 as the summed amount.
		Backend.waitFor(() -> notes.getAdapter() != null && SaleSteps.rows(notes).size() == 1);
		String row = SaleSteps.rows(notes).get(0);
		assertTrue(row, row.contains(noteno) && row.contains("张三商行") && row.contains("500"));
		assertEquals("5", SaleSteps.text(list, R.id.tv_totalSum));
	}

	@Test
	public void paymentDetailSumsAmountsWithCents() throws Exception {
		MainActivity main = Backend.login();
		String[] seeded = SaleSteps.seed();
		// The note is made and paid through requests alone, with one payment of 100.55 in the
		// first listed pay way.
		org.json.JSONObject note = SaleSteps.post("addwareouth", "houseid", seeded[0]);
		String payid = SaleSteps.post("paywaylist").optJSONArray("rows").optJSONObject(0).optString("PAYID");
		SaleSteps.post("updatewareouthbyid", "id", note.optString("ID"), "noteno", note.optString("NOTENO"), "custid", seeded[1],
				"paylist", new org.json.JSONArray().put(new org.json.JSONObject().put("payid", payid).put("paycurr", "100.55")));
		Intent detail = new Intent(main, WareouthPayDetailActivity.class);
		detail.putExtra("noteno", note.optString("NOTENO"));
		detail.putExtra("houseid", seeded[0]);
		// 100.55 must come out unchanged, so the detail sum keeps the cents instead of dropping
		// them.
		SaleSteps.waitText(Backend.start(detail), R.id.tv_wareouthpay_detail_shoukuanheji, "100.55");
	}

	@Test
	public void departmentKeepsTheLinesDiscount() throws Exception {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		SaleSteps.post("adddepartment", "dptname", "一部");
		final WareouthAddActivity add = SaleSteps.wholesaleNote(main);
		String noteno = SaleSteps.text(add, R.id.tv_wareouth_add_danjuhao);
		// The note screen's start-up tasks are waited for before the discount is changed behind
		// it.
		Backend.waitForTasks();
		// The lines given 0.8 (as 整单折扣 does), then a department picked.
		SaleSteps.post("changewareoutmdisc", "noteno", noteno, "discount", "0.8");
		SaleSteps.pick(add, R.id.re_shopsaleh_add_department, R.id.brandLV_bh, 0);
		SaleSteps.waitText(add, R.id.tv_shopsaleh_add_department, "一部");
		// the balance refresh, and any repricing and reload after it
		Backend.waitForTasks();
		Backend.waitForTasks();
		// The first line's DISCOUNT must still read 0.8, so picking a department must not reprice
		// the lines.
		assertEquals("0.8", SaleSteps.post("wareoutmlist", "noteno", noteno).optJSONArray("rows").optJSONObject(0).optString("DISCOUNT"));
	}

	@Test
	public void saleTypeChangeKeepsTheLinesQuantities() throws Exception {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		final WareouthAddActivity add = SaleSteps.wholesaleNote(main);
		final ListView lines = (ListView) add.findViewById(R.id.id_stickynavlayout_innerscrollview);
		// The note must have at least one line; tapping the first line opens its edit screen with
		// the quantity grid.
		Backend.waitFor(() -> lines.getAdapter() != null && SaleSteps.rows(lines).size() > 0);
		lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
		final WareoutmModi2Activity modi = Backend.start(Backend.nextStarted(add));
		final View grid = modi.findViewById(R.id.tablelayout);
		// The grid is read only after a 2 appears in it, so the snapshot taken next holds the
		// loaded quantities.
		Backend.waitFor(() -> amounts(grid).contains("2"));
		String before = amounts(grid);
		// The first sale type in the helper list is picked, and once pending tasks are done the
		// grid text must match the snapshot exactly.
		SaleSteps.pick(modi, R.id.re_ware_modi_xiaoshouleixing, R.id.lv_sale_help, 0);
		Backend.waitForTasks();
		assertEquals(before, amounts(grid));
	}

	/**
	 * Joins the text of every EditText under the grid, each followed by a comma, so fields holding
	 * 2 and nothing give "2,,", and two grids can be compared as strings.
	 */
	private static String amounts(View grid) {
		StringBuilder sb = new StringBuilder();
		for (android.widget.EditText e : SaleSteps.edits(grid)) {
			sb.append(e.getText()).append(',');
		}
		return sb.toString();
	}

	/** A ware picked on the line screen, then another code typed over it and saved: the typed code is looked up, and no line of the picked ware is saved. */
	@Test
	public void lineSaveLooksTheTypedCodeUp() throws Exception {
		MainActivity main = Backend.login();
		String[] seeded = SaleSteps.seed();
		// B002 is a second ware for the typed code to resolve to.
		SaleSteps.post("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "80");
		String id = SaleSteps.post("addwareouth", "houseid", seeded[0], "custid", seeded[1]).optString("msg");
		final String noteno = SaleSteps.post("getwareouthbyid", "id", id).getString("NOTENO");
		Intent it = new Intent(main, com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmAddActivity.class);
		// The note extra holds the note id, its number and a date string, in that order.
		it.putExtra("note", new String[] { id, noteno, "2026-01-01" });
		it.putExtra("houseid", seeded[0]);
		it.putExtra("custid", seeded[1]);
		it.putExtra("prov_pricetype", "0");
		it.putExtra("prov_discount", "1");
		it.putExtra("totalamt", "0");
		it.putExtra("totalcurr", "0");
		// The line screen is started directly, with the customer, house, price type, discount and
		// running totals given as extras.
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
		// Notes.back gives the screen an A001 ware under request code 1 and key warecode, as if it
		// had been picked through the helper that img_huohao opened.
		com.calsatro.skydstore.Notes.back(add, 1, "warecode", code);
		Backend.type(add, R.id.tv_ware_add_xiaoshouleixing, "正常销售");
		Backend.type(add, R.id.et_wareinmadd_number, "2");
		Backend.type(add, R.id.tv_wareinmadd_unitPrice, "100");
		Backend.type(add, R.id.et_wareinmadd_discount, "1");
		Backend.type(add, R.id.et_wareinmadd_discount_price, "100");
		Backend.type(add, R.id.et_wareinmadd_totalMoney, "200");
		// Typing B002 over the picked A001 leaves the screen with a picked ware that differs from
		// its code field.
		Backend.type(add, R.id.et_wareinmadd_huohao, "B002");
		Backend.click(add, R.id.btn_wareinm_save);
		// The wait ends either when the name turns to B002's or when a line is saved, so the
		// assertion below decides which happened; zero lines means the save looked the code up
		// instead of saving A001.
		Backend.waitFor(() -> SaleSteps.text(add, R.id.tv_wareinmadd_warename).equals("长裤")
				|| SaleSteps.post("wareoutmlist", "noteno", noteno).getJSONArray("rows").length() > 0, 10000);
		assertEquals(0, SaleSteps.post("wareoutmlist", "noteno", noteno).getJSONArray("rows").length());
		// 提交到收银台 too looks a typed code up rather than ask to submit the line.
		Backend.type(add, R.id.et_wareinmadd_huohao, "A001");
		// Typing A001 back and using the cash-register button must likewise look the code up, so
		// the shown name turns to 衬衫.
		Backend.click(add, R.id.btn_wareinm_committo_warecash);
		SaleSteps.waitText(add, R.id.tv_wareinmadd_warename, "衬衫");
		Backend.waitForTasks();
	}

	/** A ware picked on the line screen, then another code typed over it and the colour row tapped: it is looked up first, and the colours open for its ware. */
	@Test
	public void colourHelperTakesTheTypedCode() throws Exception {
		MainActivity main = Backend.login();
		String[] seeded = SaleSteps.seed();
		// The new ware's id is kept to compare with the ware id the colour helper is opened for.
		String other = SaleSteps.post("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "80").optString("msg");
		String id = SaleSteps.post("addwareouth", "houseid", seeded[0], "custid", seeded[1]).optString("msg");
		Intent it = new Intent(main, com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmAddActivity.class);
		it.putExtra("note", new String[] { id, SaleSteps.post("getwareouthbyid", "id", id).getString("NOTENO"), "2026-01-01" });
		it.putExtra("houseid", seeded[0]);
		it.putExtra("custid", seeded[1]);
		it.putExtra("prov_pricetype", "0");
		it.putExtra("prov_discount", "1");
		it.putExtra("totalamt", "0");
		it.putExtra("totalcurr", "0");
		android.app.Activity add = Backend.start(it);
		Backend.click(add, R.id.img_huohao);
		com.calsatro.skydstore.domain.WareCode code = new com.calsatro.skydstore.domain.WareCode();
		code.setWareId(seeded[2]);
		code.setWareno("A001");
		com.calsatro.skydstore.Notes.back(add, 1, "warecode", code);
		Backend.type(add, R.id.et_wareinmadd_huohao, "B002");
		// The first tap on the colour row only looks up the typed B002 and shows its name; the
		// second tap opens the colour helper.
		Backend.click(add, R.id.re_color);
		SaleSteps.waitText(add, R.id.tv_wareinmadd_warename, "长裤");
		Backend.click(add, R.id.re_color);
		// The helper's intent must carry B002's ware id, not the id of the picked A001.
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
		String id = SaleSteps.post("addwareouth", "houseid", seeded[0], "custid", seeded[1]).optString("msg");
		String noteno = SaleSteps.post("getwareouthbyid", "id", id).getString("NOTENO");
		// The line is saved with 2 units of the seeded ware, and its id from msg tells the edit
		// screen which line to open.
		final String line = SaleSteps.post("addwareoutm", "noteno", noteno, "wareid", seeded[2], "colorid", color, "sizeid", size,
				"saleid", "2", "amount", "2", "price0", "100", "discount", "1", "price", "100", "curr", "200").optString("msg");
		Intent it = new Intent(main, com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModiActivity.class);
		it.putExtra("note", new String[] { id, noteno });
		it.putExtra("houseid", seeded[0]);
		it.putExtra("custid", seeded[1]);
		it.putExtra("prov_pricetype", "0");
		it.putExtra("prov_discount", "1");
		it.putExtra("statetag", "0");
		it.putExtra("wareoutmid", line);
		final android.app.Activity modi = Backend.start(it);
		SaleSteps.waitText(modi, R.id.tv_wareinmmodi_warename, "衬衫");
		Backend.type(modi, R.id.et_wareinmmodi_number, "3");
		Backend.type(modi, R.id.et_wareinmmodi_huohao, "B002");
		Backend.click(modi, R.id.btn_wareinmmodi_save);
		// The wait ends when either the name turns to B002's or the saved amount becomes 3; AMOUNT
		// still being 2 then shows the save looked the code up instead of writing the old ware
		// with 3.
		Backend.waitFor(() -> SaleSteps.text(modi, R.id.tv_wareinmmodi_warename).equals("长裤")
				|| SaleSteps.post("getwareoutmbyid", "id", line).getString("AMOUNT").equals("3"), 10000);
		assertEquals("2", SaleSteps.post("getwareoutmbyid", "id", line).getString("AMOUNT"));
		Backend.waitForTasks();
	}
}
