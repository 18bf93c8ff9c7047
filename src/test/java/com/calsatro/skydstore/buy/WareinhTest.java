/*
 * Covers purchase receipts across the list, add, modify, line and pay screens. It includes loading
 * an order or a supplier's delivery note, and paying against what the supplier is owed. Most tests
 * seed data through Docs.post and Docs.note, then open screens with Backend.open, or start a line
 * screen directly with an Intent carrying the note, the supplier's price type and the discount.
 * Pay-screen amounts follow from the seeded lines: this receipt's due, the supplier's earlier
 * debt, and their sum. The delivery-note test uses two accounts by logging in twice and swapping
 * MainActivity's static accid and epid between posts.
 */
package com.calsatro.skydstore.buy;

import static org.junit.Assert.assertEquals;


import android.content.DialogInterface;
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
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.WareinhPayActivity;
import com.calsatro.skydstore.activity.WareinhPayDetailActivity;
import com.calsatro.skydstore.activity.WaremQuickAddActivity;
import com.calsatro.skydstore.activity.Buy.WareinhActivity;
import com.calsatro.skydstore.activity.Buy.WareinhAddActivity;
import com.calsatro.skydstore.activity.Buy.WareinhModiActivity;

/** A receipt loading a submitted purchase order, one more ware added, paid, listed back. */
@RunWith(RobolectricTestRunner.class)
public class WareinhTest {
	@After
	public void tearDown() {
		Docs.logout();
	}

	@Test
	public void receivesAnOrderAndAWarePaysAndListsTheReceipt() {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50", "B002", "30");
		// A shop and a pay way are seeded for the checkout. A submitted order of 6 at 45 (270)
		// against supplier ids[0] waits to be loaded.
		Docs.seed("addwarehouse", "housename", "总店");
		Docs.seed("addpayway", "payname", "现金", "payno", "A");
		String order = Docs.note("provorder", ids[1], "45", new String[] { "provid", ids[0] },
				Docs.colors[0], Docs.sizes[0], "6");

		WareinhActivity list = Backend.open(main, WareinhActivity.class, "1102", "采购入库");
		Backend.click(list, R.id.btn_common_searchadd);
		WareinhAddActivity add = Docs.next(list, WareinhAddActivity.class);
		Backend.waitFor(() -> Docs.text(add, R.id.tv_wareinh_add_danjuhao).length() > 0);

		// checking out before a shop is chosen: refused
		Backend.click(add, R.id.img_wareinh_add_options);
		Docs.popup(add, "mPopupWindow", R.id.re_wareinh_jiezhang);
		Docs.toast("请选择店铺");

		Backend.click(add, R.id.re_wareinh_add_house);
		Docs.pick(add, HouseHelpActivity.class, 0);
		Backend.click(add, R.id.re_wareinh_add_provide);
		Docs.pick(add, ProvideHelpActivity.class, 0);
		Docs.shows(add, R.id.tv_wareinh_add_provideName, "东方服饰");

		// The load item fills the dialog list held in lv_dialog with the supplier's orders.
		// Tapping the one order brings its 6 pieces onto the receipt.
		Backend.click(add, R.id.img_wareinh_add_options);
		Docs.popup(add, "mPopupWindow", R.id.re_wareinh_commons_zairu);
		ListView orders = Docs.rows(Docs.<ListView>field(add, "lv_dialog"), 1);
		org.robolectric.Shadows.shadowOf(orders).performItemClick(0);
		Docs.toast("载入成功");
		Docs.shows(add, R.id.tv_showSumAmount, "6");

		Backend.click(add, R.id.img_wareinh_add_quickadd);
		WaremQuickAddActivity quick = Docs.next(add, WaremQuickAddActivity.class);
		// Only the second ware is added, 2 + 1 = 3 pieces, which takes the sum to 6 + 3 = 9.
		Docs.quickLine(quick, 1, "2", "1");
		Backend.click(quick, R.id.ibtn_quickadd_back);
		Docs.back(add, quick);
		Docs.rows((ListView) add.findViewById(R.id.id_stickylayout_innerscrollview), 2);
		Docs.shows(add, R.id.tv_showSumAmount, "9");

		Backend.click(add, R.id.img_wareinh_add_options);
		Docs.popup(add, "mPopupWindow", R.id.re_wareinh_jiezhang);
		WareinhPayActivity pay = Docs.next(add, WareinhPayActivity.class);
		// 6 at 45, 3 at 30 x 0.9
		Docs.shows(pay, R.id.tv_wareinhpay_bendanyingshou, "351");
		// The first pay-way cell gets 300, leaving 351 - 300 = 51 owed.
		EditText cash = Docs.cells(pay, R.id.linear_wareinhpay).get(0);
		cash.requestFocus();
		cash.setText("300");
		Backend.click(pay, R.id.btn_wareinhpay_commit);
		Docs.confirm(DialogInterface.BUTTON_POSITIVE);
		Docs.toast("提交成功");
		Docs.back(add, pay);
		Docs.waitFinished(add);

		Backend.click(list, R.id.img_common_find);
		Docs.rows((ListView) list.findViewById(R.id.lv_wareinh), 1);
		Docs.shows(list, R.id.tv_totalSum, "9");
		Docs.shows(list, R.id.tv_totalMoney, "351.0");
		// what was paid on it, from the receipt opened again
		org.robolectric.Shadows.shadowOf((ListView) list.findViewById(R.id.lv_wareinh)).performItemClick(0);
		WareinhModiActivity modi = Docs.next(list, WareinhModiActivity.class);
		// The payment-detail button is waited on until it is visible, and only then clicked.
		Backend.waitFor(() -> modi.findViewById(R.id.btn_wareinhmodi_shoukuan_detail).getVisibility() == android.view.View.VISIBLE);
		Backend.click(modi, R.id.btn_wareinhmodi_shoukuan_detail);
		WareinhPayDetailActivity detail = Docs.next(modi, WareinhPayDetailActivity.class);
		// Total 351.00, paid 300.00, left on account 351 - 300 = 51.00.
		Docs.shows(detail, R.id.tv_wareouthpay_detail_hejijine, "351.00");
		Docs.shows(detail, R.id.tv_wareouthpay_detail_shoukuanheji, "300.00");
		Docs.shows(detail, R.id.tv_wareouthpay_detail_guazhang, "51.00");
	}

	/**
	 * A saved receipt opened from the list and checked out: the pay screen shows what is
	 * due, the supplier's debt from an earlier receipt and the debt after it; paying more than
	 * is due asks the stronger confirmation.
	 */
	@Test
	public void checksOutASavedReceiptAgainstTheSuppliersDebt() throws Exception {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50", "B002", "30");
		String shop = Docs.seed("addwarehouse", "housename", "总店");
		Docs.seed("addpayway", "payname", "现金", "payno", "A");
		// An earlier receipt from the same supplier and shop, 6 at 45 = 270. This is the earlier
		// debt the pay screen shows.
		Docs.note("warein", ids[1], "45", new String[] { "provid", ids[0], "houseid", shop }, Docs.colors[0],
				Docs.sizes[0], "6");
		// A second receipt, saved with one line of 4 of the second ware at 30 x 0.9 = 27, so 108
		// is due on it.
		String saved = Docs.post("addwareinh", "provid", ids[0], "houseid", shop).getString("NOTENO");
		Docs.post("addwareinmbatch", "noteno", saved, "wareid", ids[2], "price0", "30", "discount", "0.9", "price", "27",
				"colorsizelist", new org.json.JSONArray().put(new org.json.JSONObject().put("colorid", Docs.colors[0])
						.put("sizeid", Docs.sizes[0]).put("amount", "4")));

		WareinhActivity list = Backend.open(main, WareinhActivity.class, "1102", "采购入库");
		ListView lv = Docs.rows((ListView) list.findViewById(R.id.lv_wareinh), 2);
		// The two receipts may be listed in either order, so the saved one is found by comparing
		// note numbers.
		int row = saved.equals(((com.calsatro.skydstore.domain.Wareinh) lv.getItemAtPosition(0)).getNoteno()) ? 0 : 1;
		org.robolectric.Shadows.shadowOf(lv).performItemClick(row);
		WareinhModiActivity modi = Docs.next(list, WareinhModiActivity.class);
		ListView lines = Docs.rows((ListView) modi.findViewById(R.id.id_stickylayout_innerscrollview), 1);
		// a tap on the loading row under the line opens nothing
		org.robolectric.Shadows.shadowOf(lines).performItemClick(1);
		Backend.click(modi, R.id.img_wareinh_modi_options);
		Docs.popup(modi, "mPopupWindow", R.id.re_wareinh_jiezhang);
		WareinhPayActivity pay = Docs.next(modi, WareinhPayActivity.class);
		// Due 108, earlier debt 270, and debt after this receipt 270 + 108 = 378.
		Docs.shows(pay, R.id.tv_wareinhpay_bendanyingshou, "108");
		Docs.shows(pay, R.id.tv_wareinhpay_leijiqiankuan, "270");
		Docs.shows(pay, R.id.tv_wareinhpay_leijiqiankuan2, "378");

		EditText cash = Docs.cells(pay, R.id.linear_wareinhpay).get(0);
		cash.requestFocus();
		// Paying 120 against 108 due brings up the overpayment confirmation. Its message is
		// compared once the dialog exists.
		cash.setText("120");
		Backend.click(pay, R.id.btn_wareinhpay_commit);
		Backend.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("本次付款大于应付金额，是否确认提交？", org.robolectric.Shadows
				.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Docs.confirm(DialogInterface.BUTTON_POSITIVE);
		Docs.toast("提交成功");
	}

	/** A pay way tapped on a saved receipt before any discount is typed takes all that is due. */
	@Test
	public void aPayWayTappedBeforeAnyDiscountTakesAllThatIsDue() throws Exception {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50", "B002", "30");
		String shop = Docs.seed("addwarehouse", "housename", "总店");
		Docs.seed("addpayway", "payname", "现金", "payno", "A");
		// The same single-line receipt as above, 4 at 27 = 108 due, but with no earlier receipt.
		String saved = Docs.post("addwareinh", "provid", ids[0], "houseid", shop).getString("NOTENO");
		Docs.post("addwareinmbatch", "noteno", saved, "wareid", ids[2], "price0", "30", "discount", "0.9", "price", "27",
				"colorsizelist", new org.json.JSONArray().put(new org.json.JSONObject().put("colorid", Docs.colors[0])
						.put("sizeid", Docs.sizes[0]).put("amount", "4")));

		WareinhActivity list = Backend.open(main, WareinhActivity.class, "1102", "采购入库");
		org.robolectric.Shadows.shadowOf(Docs.rows((ListView) list.findViewById(R.id.lv_wareinh), 1)).performItemClick(0);
		WareinhModiActivity modi = Docs.next(list, WareinhModiActivity.class);
		Docs.rows((ListView) modi.findViewById(R.id.id_stickylayout_innerscrollview), 1);
		Backend.click(modi, R.id.img_wareinh_modi_options);
		Docs.popup(modi, "mPopupWindow", R.id.re_wareinh_jiezhang);
		WareinhPayActivity pay = Docs.next(modi, WareinhPayActivity.class);
		Docs.shows(pay, R.id.tv_wareinhpay_bendanyingshou, "108");
		EditText cash = Docs.cells(pay, R.id.linear_wareinhpay).get(0);
		// The first pay-way label is taken from the screen's listTv field and sent a touch-down at
		// (1, 1). With no discount typed, that fills its cell with the whole 108.
		android.widget.TextView label = Docs.<java.util.List<android.widget.TextView>>field(pay, "listTv").get(0);
		label.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("108", cash.getText().toString());
	}

	/** A discount of 8.50 edited before its point becomes 18.50 and the rest owed follows. */
	@Test
	public void discountEditedBeforeItsPoint() throws Exception {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50", "B002", "30");
		String shop = Docs.seed("addwarehouse", "housename", "总店");
		Docs.seed("addpayway", "payname", "现金", "payno", "A");
		String saved = Docs.post("addwareinh", "provid", ids[0], "houseid", shop).getString("NOTENO");
		Docs.post("addwareinmbatch", "noteno", saved, "wareid", ids[2], "price0", "30", "discount", "0.9", "price", "27",
				"colorsizelist", new org.json.JSONArray().put(new org.json.JSONObject().put("colorid", Docs.colors[0])
						.put("sizeid", Docs.sizes[0]).put("amount", "4")));

		WareinhActivity list = Backend.open(main, WareinhActivity.class, "1102", "采购入库");
		org.robolectric.Shadows.shadowOf(Docs.rows((ListView) list.findViewById(R.id.lv_wareinh), 1)).performItemClick(0);
		WareinhModiActivity modi = Docs.next(list, WareinhModiActivity.class);
		Docs.rows((ListView) modi.findViewById(R.id.id_stickylayout_innerscrollview), 1);
		Backend.click(modi, R.id.img_wareinh_modi_options);
		Docs.popup(modi, "mPopupWindow", R.id.re_wareinh_jiezhang);
		WareinhPayActivity pay = Docs.next(modi, WareinhPayActivity.class);
		Docs.shows(pay, R.id.tv_wareinhpay_bendanyingshou, "108");
		MainActivity.qxpublic = "0002"; // an account keeping 2 decimals
		EditText discount = (EditText) pay.findViewById(R.id.et_wareinhpay_zherang);
		discount.requestFocus();
		// Inserting a 1 in front of 8.50 gives 18.50. The owed field follows with 108 - 18.50 =
		// 89.50, shown to 2 decimals.
		discount.setText("8.50");
		discount.getText().insert(0, "1");
		assertEquals("18.50", discount.getText().toString());
		assertEquals("89.50", ((EditText) pay.findViewById(R.id.tv_wareinhpay_guazhang)).getText().toString());
	}

	/**
	 * A supplier account's two wholesale notes to this account (linked as its dealer) are
	 * listed; one loaded becomes a receipt with the supplier's lines on this account's wares, and
	 * is not offered again.
	 */
	@Test
	public void loadsASuppliersDeliveryNote() throws Exception {
		// The first login acts as the seller. Its accid, name and epid are kept for the linking
		// steps below.
		Docs.login();
		String seller = MainActivity.accid, sellerName = MainActivity.accname, sellerEp = MainActivity.epid;
		String[] s = Docs.goods("A001", "50", "B002", "30");
		String cust = Docs.seed("addcustomer", "custname", "西城店");
		String store = Docs.seed("addwarehouse", "housename", "总仓");
		// Two wholesale notes to the seller's customer: 5 of the first ware at 60 and 2 of the
		// second at 40.
		Docs.note("wareout", s[1], "60", new String[] { "custid", cust, "houseid", store }, Docs.colors[0], Docs.sizes[1], "5");
		Docs.note("wareout", s[2], "40", new String[] { "custid", cust, "houseid", store }, Docs.colors[1], Docs.sizes[0], "2");

		// The second login is the buyer account, with its own copies of the two wares in b.
		MainActivity main = Docs.login();
		String buyer = MainActivity.accid, buyerEp = MainActivity.epid;
		String[] b = Docs.goods("A001", "50", "B002", "30");
		// The buyer asks for a link to the seller by the seller's account name.
		Docs.post("addmyselleracclink", "sellaccname", sellerName, "request", "我是经销商");
		// With the seller's accid and epid set, the seller accepts the buyer. The link, read as
		// the first row of the seller's buyer list, is tied to the customer the notes went to.
		MainActivity.accid = seller;
		MainActivity.epid = sellerEp;
		Docs.post("addmybuyer", "buyaccid", buyer, "tag", "1", "refuse", "");
		String link = Docs.post("mybuyerlist").getJSONArray("rows").getJSONObject(0).getString("ID");
		Docs.post("updatemybuyerbyid", "id", link, "sellcustid", cust);
		// Back as the buyer, the same link id is tied to the buyer's supplier b[0].
		MainActivity.accid = buyer;
		MainActivity.epid = buyerEp;
		Docs.post("updatemysellerbyid", "id", link, "buyprovid", b[0]);

		// After the notification broadcast, gysfhdnum is polled until it reads 2, one per
		// wholesale note.
		main.sendBroadcast(new android.content.Intent("action.main.notification"));
		Backend.waitFor(() -> "2".equals(MainActivity.gysfhdnum));
		WareinhActivity list = Backend.open(main, WareinhActivity.class, "1102", "采购入库");
		// The unread-notes view opens both notes in the dialog list. Tapping the first and
		// confirming starts a new receipt screen.
		Backend.click(list, R.id.tv_unread_msg);
		ListView notes = Docs.rows(Docs.<ListView>field(list, "lv_dialog"), 2);
		org.robolectric.Shadows.shadowOf(notes).performItemClick(0);
		Docs.confirm(DialogInterface.BUTTON_POSITIVE);
		WareinhAddActivity add = Docs.next(list, WareinhAddActivity.class);
		Docs.rows((ListView) add.findViewById(R.id.id_stickylayout_innerscrollview), 1);
		// The loaded note is the 5-piece one: 5 x 60 = 300.0, named for the seller's supplier
		// entry.
		Docs.shows(add, R.id.tv_wareinh_add_provideName, "东方服饰");
		Docs.shows(add, R.id.tv_showSumAmount, "5");
		Docs.shows(add, R.id.tv_showTotalMoney, "300.0");

		// Reopening the dialog now lists one note, because the loaded note is no longer offered.
		Backend.click(list, R.id.tv_unread_msg);
		Docs.rows(Docs.<ListView>field(list, "lv_dialog"), 1);
	}

	/** A ware picked on the line screen, then another code typed over it and saved: the typed code is looked up, and no line of the picked ware is saved. */
	@Test
	public void lineSaveLooksTheTypedCodeUp() throws Exception {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50", "B002", "30");
		// Docs.seed returns the new receipt's id, and the note number is read back from the server
		// with it.
		String id = Docs.seed("addwareinh", "provid", ids[0], "houseid", Docs.seed("addwarehouse", "housename", "总店"));
		final String noteno = Docs.post("getwareinhbyid", "id", id).getString("NOTENO");
		// The line screen is started directly with the note's id, number and date, price type 0
		// and discount 1.
		android.content.Intent it = new android.content.Intent(main, com.calsatro.skydstore.activity.WareinmAddActivity.class);
		it.putExtra("note", new String[] { id, noteno, "2026-01-01" });
		it.putExtra("prov_pricetype", "0");
		it.putExtra("prov_discount", "1");
		final android.app.Activity add = Backend.start(it);
		// The code helper is opened and answered with a WareCode for the first ware, as if that
		// row had been picked.
		Backend.click(add, R.id.img_huohao);
		com.calsatro.skydstore.domain.WareCode code = new com.calsatro.skydstore.domain.WareCode();
		code.setWareId(ids[1]);
		code.setWareno("A001");
		code.setEnterSale("50");
		code.setColorid0(Docs.colors[0]);
		code.setColorname("红");
		code.setSizeid0(Docs.sizes[0]);
		code.setSizename("S");
		com.calsatro.skydstore.Notes.back(add, 1, "warecode", code);
		// Quantity 2 and money 100 are typed, then the code field is overwritten with B002 before
		// saving.
		Backend.type(add, R.id.et_wareinmadd_number, "2");
		Backend.type(add, R.id.et_wareinmadd_totalMoney, "100");
		Backend.type(add, R.id.et_wareinmadd_huohao, "B002");
		Backend.click(add, R.id.btn_wareinm_save);
		// The wait ends when the name shows the second ware or when any line is saved, within a
		// limit of 10000. The assertion then requires that no line exists, so a line saved under
		// the picked ware fails the test.
		Backend.waitFor(() -> Docs.text(add, R.id.tv_wareinmadd_warename).equals("衬衫B002")
				|| Docs.post("wareinmlist", "noteno", noteno).getJSONArray("rows").length() > 0, 10000);
		assertEquals(0, Docs.post("wareinmlist", "noteno", noteno).getJSONArray("rows").length());
		Backend.waitForTasks();
	}

	/** A ware picked on the line screen, then another code typed over it and the colour row tapped: it is looked up first, and the colours open for its ware. */
	@Test
	public void colourHelperTakesTheTypedCode() throws Exception {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50", "B002", "30");
		String id = Docs.seed("addwareinh", "provid", ids[0], "houseid", Docs.seed("addwarehouse", "housename", "总店"));
		android.content.Intent it = new android.content.Intent(main, com.calsatro.skydstore.activity.WareinmAddActivity.class);
		it.putExtra("note", new String[] { id, Docs.post("getwareinhbyid", "id", id).getString("NOTENO"), "2026-01-01" });
		it.putExtra("prov_pricetype", "0");
		it.putExtra("prov_discount", "1");
		android.app.Activity add = Backend.start(it);
		Backend.click(add, R.id.img_huohao);
		com.calsatro.skydstore.domain.WareCode code = new com.calsatro.skydstore.domain.WareCode();
		code.setWareId(ids[1]);
		code.setWareno("A001");
		com.calsatro.skydstore.Notes.back(add, 1, "warecode", code);
		Backend.type(add, R.id.et_wareinmadd_huohao, "B002");
		// The first tap on the colour row looks the typed code up and shows its name. Only the
		// second tap opens the colour helper, whose intent must carry the second ware's id.
		Backend.click(add, R.id.re_color);
		Docs.shows(add, R.id.tv_wareinmadd_warename, "衬衫B002");
		Backend.click(add, R.id.re_color);
		assertEquals(ids[2], org.robolectric.Shadows.shadowOf(add).getNextStartedActivityForResult().intent.getStringExtra("wareid"));
		Backend.waitForTasks();
	}

	/** A line opened for editing, its quantity changed and another code typed over its own, then saved: the typed code is looked up, and the line is not saved with its old ware. */
	@Test
	public void modiSaveLooksTheTypedCodeUp() throws Exception {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50", "B002", "30");
		String id = Docs.seed("addwareinh", "provid", ids[0], "houseid", Docs.seed("addwarehouse", "housename", "总店"));
		String noteno = Docs.post("getwareinhbyid", "id", id).getString("NOTENO");
		// A line of 2 of the first ware at 50, whose id is passed to the modify screen as
		// wareinmid.
		final String line = Docs.seed("addwareinm", "noteno", noteno, "wareid", ids[1], "colorid", Docs.colors[0], "sizeid", Docs.sizes[0],
				"amount", "2", "price0", "50", "discount", "1", "price", "50", "curr", "100", "remark0", "");
		android.content.Intent it = new android.content.Intent(main, com.calsatro.skydstore.activity.WareinmModiActivity.class);
		it.putExtra("note", new String[] { id, noteno });
		it.putExtra("prov_pricetype", "0");
		it.putExtra("prov_discount", "1");
		it.putExtra("statetag", "0");
		it.putExtra("wareinmid", line);
		final android.app.Activity modi = Backend.start(it);
		Docs.shows(modi, R.id.tv_wareinmmodi_warename, "衬衫A001");
		// Quantity 3 and code B002 are typed over the line before it is saved.
		Backend.type(modi, R.id.et_wareinmmodi_number, "3");
		Backend.type(modi, R.id.et_wareinmmodi_huohao, "B002");
		Backend.click(modi, R.id.btn_wareinmmodi_save);
		// The wait ends on either the new name or the stored amount reaching 3. The stored amount
		// must still be 2 afterwards, so the line was not saved with its old ware.
		Backend.waitFor(() -> Docs.text(modi, R.id.tv_wareinmmodi_warename).equals("衬衫B002")
				|| Docs.post("getwareinmbyid", "id", line).getString("AMOUNT").equals("3"), 10000);
		assertEquals("2", Docs.post("getwareinmbyid", "id", line).getString("AMOUNT"));
		Backend.waitForTasks();
	}
}
