/*
 * Tests the screens that the goods documents share: batch add, barcode scan, salespeople, charges,
 * full-size pictures and read-only note details. Each test fills the back end with Stored.add and
 * Stored.post. It then reaches a screen through its menus, or starts it with the intent extras its
 * parent note would send. A screen started for a result is driven in place, and its result intent
 * is handed back to the note with receiveResult. The batch and saveTwoEach helpers are the two
 * halves of one batch add. tearDown waits for background tasks and logs out after each test.
 */
package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WaresaleMan;

/** The tools every goods document shares. */
@RunWith(RobolectricTestRunner.class)
public class DocumentToolsTest {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Starts a screen whose load runs once it is shown, as on a device (its listeners ask for the focused field). */
	private static android.app.Activity shown(Intent it) {
		// AsyncTasks started while Backend.start runs are queued on a paused executor instead of
		// running. They run only after the activity has been started. reset clears the executor
		// override before runAll, so tasks that the loads start themselves use the normal
		// executor.
		org.robolectric.android.util.concurrent.PausedExecutorService loads = new org.robolectric.android.util.concurrent.PausedExecutorService();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(loads);
		android.app.Activity a = Backend.start(it);
		org.robolectric.shadows.ShadowPausedAsyncTask.reset();
		loads.runAll();
		return a;
	}

	/** The confirmation sound the scan screen plays after each line. */
	private static void okSound() {
		// Registers media info for the R.raw.ok resource URI so that ShadowMediaPlayer can play
		// it. The MediaInfo gives it a 100 ms duration and no preparation delay.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
				"android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.ok),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/**
	 * 批量增加 as the note's button opens it: KZ20 looked up (its unit and discounted price shown),
	 * both colours and both sizes ticked. Returns the screen's intent and the screen.
	 */
	private static Object[] batch(android.app.Activity note, int addId, String unitPrice, String price) {
		// The note's add button starts WaremQuickAdd2Activity, and a search action on the typed
		// code looks up KZ20. unitPrice is the list price the screen shows and price is the
		// discounted one. For example, at the supplier's 0.9 the buying price of 150 shows 135.
		Backend.click(note, addId);
		Intent started = Stored.next(note, WaremQuickAdd2Activity.class);
		WaremQuickAdd2Activity batch = Backend.start(started);
		Backend.type(batch, R.id.et_wareinmmodi_huohao, "KZ20");
		((TextView) batch.findViewById(R.id.et_wareinmmodi_huohao)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		Stored.waitText(batch, R.id.tv_wareinmmodi_unitPrice, unitPrice);
		assertEquals(price, text(batch, R.id.et_wareinmmodi_discount_price));
		Backend.click(batch, R.id.cb_color);
		Backend.click(batch, R.id.cb_size);
		// cb_color and cb_size tick every colour and size. The wait ends when each grid shows two
		// ticked boxes, matching the two colours and two sizes set up.
		Backend.waitFor(() -> ticked(batch.findViewById(R.id.gv_color)) == 2 && ticked(batch.findViewById(R.id.gv_size)) == 2);
		// The started intent is returned as well, because receiveResult later needs the same
		// intent the note sent.
		return new Object[] { started, batch };
	}

	/** The ticked boxes of a colour or size grid. */
	private static int ticked(View grid) {
		// Counts the grid's children whose cb_waremadd_itme box is checked, so every child must
		// contain that checkbox.
		int n = 0;
		for (int i = 0; i < ((android.view.ViewGroup) grid).getChildCount(); i++) {
			n += ((android.widget.CheckBox) ((android.view.ViewGroup) grid).getChildAt(i).findViewById(R.id.cb_waremadd_itme)).isChecked() ? 1 : 0;
		}
		return n;
	}

	/** 2 typed as the count of each colour and size, saved, the batch screen left and its result handed to the note. */
	private static void saveTwoEach(android.app.Activity note, Object[] opened) {
		WaremQuickAdd2Activity batch = (WaremQuickAdd2Activity) opened[1];
		TextView count = (TextView) batch.findViewById(R.id.txt_number);
		count.requestFocus();
		count.setText("2");
		// Clearing the toasts first keeps an earlier toast from being taken for the save's 保存成功！.
		org.robolectric.shadows.ShadowToast.reset();
		Backend.click(batch, R.id.btn_wareinm_save);
		Stored.waitToast("保存成功！");
		Backend.click(batch, R.id.ibtn_quickadd_back);
		// Hands the batch screen's own result code and result intent back to the note, which then
		// adds the lines.
		shadowOf(note).receiveResult((Intent) opened[0], shadowOf(batch).getResultCode(), Stored.result(batch));
	}

	/**
	 * From the menus: 批量增加 of KZ20 in two colours × two sizes, 2 each (none typed refused),
	 * on a wholesale note of a customer buying at 批发价 (SALE4) and on a purchase receipt at the
	 * supplier's discount on the buying price; 3 scanned into the wholesale note at 批发价 too.
	 */
	@Test
	public void batchAndScanPricedForThePartner() throws Exception {
		MainActivity main = com.calsatro.skydstore.buy.Docs.login(); // a role that sees prices
		Stored.add("warehouse", "housename", "一号店");
		// pricetype 4 with discount 1 prices this customer at SALE4, so KZ20 shows 210 as both its
		// unit price and its discounted price.
		Stored.add("customer", "custname", "李记服装", "pricetype", "4", "discount", "1");
		// A supplier discount of 0.9 turns KZ20's buying price of 150 into 135 on the receipt.
		Stored.add("provide", "provname", "东方服饰", "discount", "0.9");
		Stored.add("salecode", "salename", "正常销售", "saleid", "2");
		String wareid = Stored.add("warecode", "wareno", "KZ20", "warename", "休闲裤", "units", "条", "retailsale", "300",
				"sale4", "210", "entersale", "150");
		Stored.add("color", "colorname", "黑");
		String grey = Stored.add("color", "colorname", "灰");
		Stored.add("sizecode", "sizename", "38");
		String s39 = Stored.add("sizecode", "sizename", "39");
		// The barcode names one ware, colour and size, KZ20 in 灰 and size 39, so a scan books that
		// one line.
		Stored.add("warebarcode", "barcode", "6901234567892", "wareid", wareid, "colorid", grey, "sizeid", s39);

		android.app.Activity list = Backend.open(main, com.calsatro.skydstore.activity.Sell.bulkSell.WareouthActivity.class, "1302", "客户销售");
		Backend.click(list, R.id.btn_common_searchadd);
		android.app.Activity sale = Backend.start(Backend.nextStarted(list));
		Backend.waitFor(() -> text(sale, R.id.tv_wareouth_add_danjuhao).length() > 0);
		Stored.pick(sale, clicked(sale, R.id.re_wareouth_add_house), 0);
		Stored.pick(sale, clicked(sale, R.id.re_wareouth_add_customer), 0);
		Object[] opened = batch(sale, R.id.img_wareouth_add_add, "210", "210");
		// Saving before any count is typed is refused with the toast, and saveTwoEach then types 2
		// and saves.
		Backend.click((android.app.Activity) opened[1], R.id.btn_wareinm_save);
		Stored.waitToast("请输入商品数量,且数量不能为0");
		saveTwoEach(sale, opened);
		// Two colours × two sizes × 2 each gives 8 pieces, and 8 × 210 gives 1680.00.
		Stored.waitText(sale, R.id.tv_wareouth_showSumAmount, "8");
		assertEquals("1680.00", text(sale, R.id.tv_wareouth_showTotalMoney));
		// 扫码: 3 of KZ20 灰 39
		Backend.click(sale, R.id.img_wareouth_add_barcode);
		Intent asked = Stored.next(sale, WareinScanbarcodeActivity.class);
		WareinScanbarcodeActivity scan = Backend.start(asked);
		okSound();
		View picker = scan.findViewById(R.id.numberpicker);
		// Two presses of the picker's add button set the count each scan books. The scan then
		// shows 3.
		picker.findViewById(R.id.btn_add).performClick();
		picker.findViewById(R.id.btn_add).performClick();
		Backend.type(scan, R.id.et_wareinm_scanbarcode, "6901234567892");
		((TextView) scan.findViewById(R.id.et_wareinm_scanbarcode)).onEditorAction(android.view.inputmethod.EditorInfo.IME_NULL);
		Stored.waitText(scan, R.id.tv_showinput, "3");
		scan.onBackPressed();
		shadowOf(sale).receiveResult(asked, shadowOf(scan).getResultCode(), Stored.result(scan));
		// 8 + 3 gives 11 pieces, and 11 × 210 gives 2310.00, so the scanned line also takes the
		// customer's 批发价.
		Stored.waitText(sale, R.id.tv_wareouth_showSumAmount, "11");
		assertEquals("2310.00", text(sale, R.id.tv_wareouth_showTotalMoney));

		android.app.Activity receipts = Backend.open(main, com.calsatro.skydstore.activity.Buy.WareinhActivity.class, "1102", "采购入库");
		Backend.click(receipts, R.id.btn_common_searchadd);
		android.app.Activity receipt = Backend.start(Backend.nextStarted(receipts));
		Backend.waitFor(() -> text(receipt, R.id.tv_wareinh_add_danjuhao).length() > 0);
		Stored.pick(receipt, clicked(receipt, R.id.re_wareinh_add_house), 0);
		Stored.pick(receipt, clicked(receipt, R.id.re_wareinh_add_provide), 0);
		// The receipt books 8 pieces at the discounted 135, which gives 1080.0. The receipt shows
		// one decimal where the sales note shows two.
		saveTwoEach(receipt, batch(receipt, R.id.img_wareinh_add_add, "150", "135"));
		Stored.waitText(receipt, R.id.tv_showSumAmount, "8");
		assertEquals("1080.0", text(receipt, R.id.tv_showTotalMoney));
	}

	@org.junit.After
	public void tearDown() {
		// Waits for the background tasks before logging out through Docs.logout.
		Backend.waitForTasks();
		com.calsatro.skydstore.buy.Docs.logout();
	}

	/** Clicks the view and returns the intent of the screen it starts. */
	private static Intent clicked(android.app.Activity a, int id) {
		Backend.click(a, id);
		return Backend.nextStarted(a);
	}

	/** Salespeople ticked for a sales note, handed back to the note and kept by the server. */
	@Test
	public void salespeopleChosenForANote() throws Exception {
		MainActivity main = Backend.login();
		String houseid = Stored.add("warehouse", "housename", "一号店");
		Stored.add("employe", "epno", "S01", "epname", "小王", "houseid", houseid);
		Stored.add("employe", "epno", "S02", "epname", "小李", "houseid", houseid);
		// The note number is taken from the NOTENO field of the addwareouth reply.
		String noteno = Stored.post("addwareouth", "houseid", houseid).getString("NOTENO");
		// as WareouthAddActivity starts it for its note
		Intent it = new Intent(main, WaresaleManActivity.class);
		it.putExtra("accid", MainActivity.accid);
		it.putExtra("noteno", noteno);
		it.putExtra("houseid", houseid);
		it.putExtra("progid", 1302);
		WaresaleManActivity men = Backend.start(it);
		// The list is waited on for three rows, and rows 1 and 2 are then clicked. Each click
		// should turn that row's SELBJ to "1".
		ListView lv = Stored.waitRows(men, R.id.lv_waresaleman, 3);
		shadowOf(lv).performItemClick(1);
		shadowOf(lv).performItemClick(2);
		Backend.waitFor(() -> "1".equals(((WaresaleMan) lv.getItemAtPosition(2)).getSelbj())
				&& "1".equals(((WaresaleMan) lv.getItemAtPosition(1)).getSelbj()));
		// Splitting the server's list on "SELBJ":"1" gives one more piece than there are matches.
		// A result of 3 therefore means two salespeople are marked on the server.
		assertEquals(3, Stored.post("waresalemanlist", "noteno", noteno).toString().split("\"SELBJ\":\"1\"").length);
		men.onBackPressed();
		// Leaving the screen sets result code 3, and the saleman extra carries the two chosen
		// people.
		assertEquals(3, shadowOf(men).getResultCode());
		@SuppressWarnings("unchecked")
		List<WaresaleMan> chosen = (List<WaresaleMan>) Stored.result(men).getSerializableExtra("saleman");
		assertEquals(2, chosen.size());
	}

	/** Back pressed on the salespeople list before it has loaded closes it, choosing no one. */
	@Test
	public void salespeopleLeftBeforeTheyLoad() throws Exception {
		MainActivity main = Backend.login();
		String houseid = Stored.add("warehouse", "housename", "一号店");
		String noteno = Stored.post("addwareouth", "houseid", houseid).getString("NOTENO");
		Intent it = new Intent(main, WaresaleManActivity.class);
		it.putExtra("accid", MainActivity.accid);
		it.putExtra("noteno", noteno);
		it.putExtra("houseid", houseid);
		it.putExtra("progid", 1302);
		// The activity is only created, not started or resumed, so back is pressed before the list
		// can load. It still sets code 3, but with no saleman extra.
		WaresaleManActivity men = org.robolectric.Robolectric.buildActivity(WaresaleManActivity.class, it).create().get();
		men.onBackPressed();
		assertEquals(3, shadowOf(men).getResultCode());
		assertEquals(null, Stored.result(men).getSerializableExtra("saleman"));
	}

	/** The staff list's photo, and a note line's ware picture, open full size. */
	@Test
	public void photoShownFullSize() throws Exception {
		MainActivity main = Backend.login();
		// Gives the logged-in employee an image name so that the staff row has a photo to click.
		Stored.post("updateemployebyid", "epid", MainActivity.epid, "imagename", "ep1.jpg");
		EmplActivity list = Backend.open(main, EmplActivity.class, "1901", "导购员档案");
		ListView lv = Stored.waitRows(list, R.id.lv_employe, 1);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_empl_logo).performClick();
		Intent big = Stored.next(list, ShowBigImageActivity.class);
		assertEquals("ep1.jpg", big.getStringExtra("imagename"));
		ShowBigImageActivity show = Backend.start(big);
		assertEquals(View.VISIBLE, show.findViewById(R.id.iv_big_image).getVisibility());

		// a note's line (NoteDetailsActivity) opens its ware's uploaded picture (64×16), shown in its shape
		String wareid = Stored.add("warecode", "wareno", "W009", "warename", "外套");
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// A 64×16 bitmap is compressed to PNG and base64-encoded, then uploaded as the ware's
		// picture.
		android.graphics.Bitmap.createBitmap(64, 16, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		Stored.post("addwarecodepicture", "wareid", wareid, "base64string", java.util.Base64.getEncoder().encodeToString(png.toByteArray()));
		String noteno = Stored.post("addwareinh", "remark", "新货").getString("NOTENO");
		Stored.add("wareinm", "noteno", noteno, "wareid", wareid, "amount", "1", "price", "50");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), NoteDetailsActivity.class);
		it.putExtra("noteno", noteno);
		it.putExtra("noteType", "CG");
		NoteDetailsActivity note = Backend.start(it);
		ListView lines = Stored.waitRows(note, R.id.lv_note_detail2, 1);
		// Header views take the first positions, so index getHeaderViewsCount() is the first line
		// row.
		lines.getAdapter().getView(lines.getHeaderViewsCount(), null, lines).findViewById(R.id.iv_wareinm_item).performClick();
		ShowBigImageActivity ware = Backend.start(Stored.next(note, ShowBigImageActivity.class));
		ImageView iv = (ImageView) ware.findViewById(R.id.iv_big_image2);
		Backend.waitFor(() -> iv.getDrawable() instanceof GlideBitmapDrawable);
		android.graphics.Bitmap shown = ((GlideBitmapDrawable) iv.getDrawable()).getBitmap();
		// Checks the 64:16 shape by cross-multiplying, which avoids rounding in a division. For
		// example, a 256×64 bitmap gives 64×64 = 16×256 = 4096.
		assertEquals(64 * shown.getHeight(), 16 * shown.getWidth());
	}

	/** A sales note's charges typed (none typed refused), saved, handed back and listed again, also by the note's details. */
	@Test
	public void noteChargesSavedAndListed() throws Exception {
		MainActivity main = Backend.login();
		Stored.add("charges", "cgname", "运费");
		Stored.add("charges", "cgname", "包装费");
		String noteno = Stored.post("addwareouth", "remark", "批发").getString("NOTENO");
		// as WareouthAddActivity starts it for its note
		Intent it = new Intent(main, NoteCharge2Activity.class);
		it.putExtra("noteno", noteno);
		it.putExtra("statetag", "0");
		it.putExtra("flag", "0");
		NoteCharge2Activity charges = Backend.start(it);
		// The screen lists one row for each of the two charges added.
		ListView lv = Stored.waitRows(charges, R.id.lv_note_charge, 2);
		Backend.click(charges, R.id.btn_charge_save);
		// Saving with no amount typed is refused with the toast.
		Stored.waitToast("请输入费用金额！");
		((TextView) lv.getChildAt(0).findViewById(R.id.et_item_chargecurr)).setText("30");
		((TextView) lv.getChildAt(1).findViewById(R.id.et_item_chargecurr)).setText("12.5");
		// The total follows the typed amounts: 30 + 12.5 gives 42.50.
		assertEquals("42.50", text(charges, R.id.tv_totalMoney));
		Backend.click(charges, R.id.btn_charge_save);
		Stored.waitToast("增加成功");
		Stored.waitFinished(charges);
		// The result intent carries the total as chargeMoney, for the note to show.
		assertEquals("42.50", Stored.result(charges).getStringExtra("chargeMoney"));

		// The same intent starts a new screen, whose rows come back from the server with 30 in the
		// first and 42.50 as the total.
		NoteCharge2Activity again = Backend.start(it);
		lv = Stored.waitRows(again, R.id.lv_note_charge, 2);
		assertEquals("42.50", text(again, R.id.tv_totalMoney));
		assertEquals("30", ((TextView) lv.getChildAt(0).findViewById(R.id.et_item_chargecurr)).getText().toString());
		// as the note's details list its charges (NoteDetailsActivity's 销售费用)
		Intent listed = new Intent(main, NoteChargeActivity.class);
		listed.putExtra("noteno", noteno);
		listed.putExtra("statetag", "1");
		// NoteChargeActivity, started with statetag "1" as the note details start it, also lists
		// both charges.
		Stored.waitRows(Backend.start(listed), R.id.lv_note_charge, 2);
	}
	/** A purchase note opened read-only from a report row: its head, lines and totals. */
	@Test
	public void documentShownReadOnly() throws Exception {
		Backend.login();
		String houseid = Stored.add("warehouse", "housename", "一号店");
		String provid = Stored.add("provide", "provname", "甲厂");
		String wareid = Stored.add("warecode", "wareno", "W001", "warename", "衬衫", "units", "件");
		String red = Stored.add("color", "colorname", "红");
		String blue = Stored.add("color", "colorname", "蓝");
		String noteno = Stored.post("addwareinh", "houseid", houseid, "provid", provid, "handno", "H1",
				"remark", "首批", "operant", "ADMIN").getString("NOTENO");
		// The three lines hold 3 + 2 + 4 = 9 pieces at 50, which gives 450.0. They are expected to
		// show as two rows.
		Stored.add("wareinm", "noteno", noteno, "wareid", wareid, "colorid", red, "sizeid", "1", "amount", "3", "price", "50");
		Stored.add("wareinm", "noteno", noteno, "wareid", wareid, "colorid", red, "sizeid", "2", "amount", "2", "price", "50");
		Stored.add("wareinm", "noteno", noteno, "wareid", wareid, "colorid", blue, "sizeid", "1", "amount", "4", "price", "50");
		// as a report row (CustJxcmxlActivity) starts it
		Intent it = new Intent(RuntimeEnvironment.getApplication(), NoteDetailsActivity.class);
		it.putExtra("noteno", noteno);
		it.putExtra("noteType", "CG");
		NoteDetailsActivity note = Backend.start(it);
		Stored.waitText(note, R.id.tv_note_detail_house, "一号店");
		assertEquals("甲厂", text(note, R.id.tv_note_detail_provide));
		assertEquals("首批", text(note, R.id.tv_note_detail_remark));
		assertEquals("采购入库单", text(note, R.id.tv_note_detail_title));
		Stored.waitRows(note, R.id.lv_note_detail2, 2);
		assertEquals("9", text(note, R.id.tv_showSumAmount));
		assertEquals("450.0", text(note, R.id.tv_showTotalMoney));
	}

	/** A return scanned with the total read out takes the total below zero and counts as done. */
	@Test
	public void returnScannedWithTheTotalReadOut() throws Exception {
		MainActivity main = Backend.login();
		String houseid = Stored.add("warehouse", "housename", "一号店");
		String custid = Stored.add("customer", "custname", "甲客户");
		String wareid = Stored.add("warecode", "wareno", "W001", "warename", "衬衫", "retailsale", "80");
		String red = Stored.add("color", "colorname", "红");
		Stored.add("warebarcode", "barcode", "6901234567892", "wareid", wareid, "colorid", red, "sizeid", "1");
		String noteno = Stored.post("addwareouth", "houseid", houseid, "custid", custid).getString("NOTENO");
		// as WareouthAddActivity starts it for its note
		Intent it = new Intent(main, WareinScanbarcodeActivity.class);
		it.putExtra("note", noteno);
		it.putExtra("prov_pricetype", "0");
		it.putExtra("prov_discount", "1");
		// scanBarcode_flag "4" is the value the sales note passes to the scan screen.
		it.putExtra("scanBarcode_flag", "4");
		it.putExtra("custid", custid);
		it.putExtra("houseid", houseid);
		WareinScanbarcodeActivity scan = Backend.start(it);
		((android.widget.CheckBox) scan.findViewById(R.id.cb_refund)).setChecked(true);
		((android.widget.CheckBox) scan.findViewById(R.id.cb_isTalk)).setChecked(true);
		org.robolectric.shadows.ShadowToast.reset();
		Backend.type(scan, R.id.et_wareinm_scanbarcode, "6901234567892");
		((TextView) scan.findViewById(R.id.et_wareinm_scanbarcode)).onEditorAction(android.view.inputmethod.EditorInfo.IME_NULL);
		// One scan with the refund box checked books -1.
		Stored.waitText(scan, R.id.tv_showinput, "-1");
		// Sleeping, then idling the main looper, gives any delayed toast time to be posted and
		// shown. No toast may appear.
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, org.robolectric.shadows.ShadowToast.shownToastCount());
		// The note's first line on the server holds AMOUNT -1.
		assertEquals("-1", Stored.post("wareoutmlist", "noteno", noteno).getJSONArray("rows").getJSONObject(0).getString("AMOUNT"));
	}

	/** A scan count typed as 0 stays 0 when minus is pressed, so the scan books no line of -1. */
	@Test
	public void scanCountNotBelowZero() throws Exception {
		MainActivity main = Backend.login();
		String houseid = Stored.add("warehouse", "housename", "一号店");
		String custid = Stored.add("customer", "custname", "甲客户");
		String wareid = Stored.add("warecode", "wareno", "W001", "warename", "衬衫", "retailsale", "80");
		Stored.add("warebarcode", "barcode", "6901234567892", "wareid", wareid, "colorid", Stored.add("color", "colorname", "红"), "sizeid", "1");
		String noteno = Stored.post("addwareouth", "houseid", houseid, "custid", custid).getString("NOTENO");
		Intent it = new Intent(main, WareinScanbarcodeActivity.class);
		it.putExtra("note", noteno);
		it.putExtra("prov_pricetype", "0");
		it.putExtra("prov_discount", "1");
		it.putExtra("scanBarcode_flag", "4");
		it.putExtra("custid", custid);
		it.putExtra("houseid", houseid);
		WareinScanbarcodeActivity scan = Backend.start(it);
		View picker = scan.findViewById(R.id.numberpicker);
		((TextView) picker.findViewById(R.id.txt_number)).setText("0");
		// The minus button leaves a count of 0 unchanged. The scan that follows is refused with
		// 数量不能为0, and the note keeps no lines.
		picker.findViewById(R.id.btn_subtract).performClick();
		assertEquals("0", ((TextView) picker.findViewById(R.id.txt_number)).getText().toString());
		Backend.type(scan, R.id.et_wareinm_scanbarcode, "6901234567892");
		((TextView) scan.findViewById(R.id.et_wareinm_scanbarcode)).onEditorAction(android.view.inputmethod.EditorInfo.IME_NULL);
		Stored.waitToast("数量不能为0");
		assertEquals(0, Stored.post("wareoutmlist", "noteno", noteno).getInt("total"));
	}

	/**
	 * A return note's goods scanned in (with their sale type, discount and list price): a
	 * barcode picture decoded, an empty code refused; a customer's goods added quickly.
	 */
	@Test
	public void goodsScannedIntoANote() throws Exception {
		MainActivity main = Backend.login();
		String houseid = Stored.add("warehouse", "housename", "一号店");
		String custid = Stored.add("customer", "custname", "甲客户");
		String wareid = Stored.add("warecode", "wareno", "W001", "warename", "衬衫", "retailsale", "80");
		String red = Stored.add("color", "colorname", "红");
		Stored.add("warebarcode", "barcode", "6901234567892", "wareid", wareid, "colorid", red, "sizeid", "1");
		String noteno = Stored.post("addrefundouth", "houseid", houseid, "custid", custid).getString("NOTENO");
		// as RefundouthAddActivity starts it for its note
		Intent it = new Intent(main, WareinScanbarcodeActivity.class);
		it.putExtra("note", noteno);
		it.putExtra("prov_pricetype", "0");
		it.putExtra("prov_discount", "1");
		// scanBarcode_flag "402" is the value the return note passes to the scan screen.
		it.putExtra("scanBarcode_flag", "402");
		it.putExtra("custid", custid);
		it.putExtra("houseid", houseid);
		WareinScanbarcodeActivity scan = Backend.start(it);
		TextView code = (TextView) scan.findViewById(R.id.et_wareinm_scanbarcode);
		// Submitting the empty code field is refused with the empty-scan toast.
		code.onEditorAction(android.view.inputmethod.EditorInfo.IME_NULL);
		Stored.waitToast("条码扫描结果为空,请重新扫描！");
		// The camera permission is granted so that the capture screen can be started.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		okSound();
		// Encodes the code as an EAN-13 BitMatrix of 200×40 modules and copies it into a row-major
		// pixel array, black where a bit is set. Pixel i sits at x = i % width and y = i / width.
		// For example, with a width of 200, i = 450 is at x 50, y 2.
		com.google.zxing.common.BitMatrix m = new com.google.zxing.MultiFormatWriter().encode("6901234567892",
				com.google.zxing.BarcodeFormat.EAN_13, 200, 40);
		int[] pixels = new int[m.getWidth() * m.getHeight()];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
		}
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		// Two rounds of capture, each decoding the same picture. After round i the screen's count
		// shows i.
		for (int i = 1; i <= 2; i++) {
			Backend.click(scan, R.id.img_wareinm_scanbarcode);
			Intent asked = Stored.next(scan, com.calsatro.skydstore.zxing.CaptureActivity.class);
			// The picture is passed to CaptureActivity in the "bitmap" extra, in a copy of the
			// intent the scan screen asked for.
			android.app.Activity capture = Backend.start(new Intent(asked).putExtra("bitmap", picture));
			Stored.waitFinished(capture);
			shadowOf(scan).receiveResult(asked, shadowOf(capture).getResultCode(), Stored.result(capture));
			Stored.waitText(scan, R.id.tv_showinput, String.valueOf(i));
		}
		assertEquals("W001 衬衫 已添加", text(scan, R.id.tv_wareinm_result));
		org.json.JSONObject lines = Stored.post("wareoutmlist", "noteno", noteno);
		// The two scans give two lines of 1 each. CURR 80 equals PRICE0 80 at DISCOUNT 1, and the
		// second line has the red colour from the barcode.
		assertEquals(2, lines.getInt("total"));
		assertEquals("1", lines.getJSONArray("rows").getJSONObject(0).getString("AMOUNT"));
		assertEquals("80", lines.getJSONArray("rows").getJSONObject(0).getString("CURR"));
		assertEquals("80", lines.getJSONArray("rows").getJSONObject(0).getString("PRICE0"));
		assertEquals("1", lines.getJSONArray("rows").getJSONObject(0).getString("DISCOUNT"));
		assertEquals("2", lines.getJSONArray("rows").getJSONObject(0).getString("SALEID"));
		assertEquals(red, lines.getJSONArray("rows").getJSONObject(1).getString("COLORID"));

		// A wholesale note of a customer paying 售价一 at 0.9: the quick add prices the ware at its
		// 560, not its 800 retail; the scanned line, edited, loads its price and discount.
		Stored.add("sizecode", "sizename", "S");
		Stored.add("sizecode", "sizename", "M");
		Stored.add("salecode", "salename", "正常销售", "saleid", "2");
		// pricetype 1 prices this customer at sale1, which is 560. At a discount of 0.9 that gives
		// 504, and 2 × 504 gives the 1008 checked below.
		String cust2 = Stored.add("customer", "custname", "乙客户", "pricetype", "1", "discount", "0.9");
		Stored.add("warecode", "wareno", "W002", "warename", "长裤", "retailsale", "800", "sale1", "560");
		String sale = Stored.post("addwareouth", "houseid", houseid, "custid", cust2).getString("NOTENO");
		// as WareouthAddActivity starts its quick and batch adds for the note
		Intent q = new Intent(main, WaremQuickAddActivity.class);
		q.putExtra("prov_pricetype", "1");
		q.putExtra("prov_discount", "0.9");
		q.putExtra("quick_flag", "6");
		q.putExtra("note", new String[] { "", sale, "" });
		q.putExtra("houseid", houseid);
		q.putExtra("custid", cust2);
		q.putExtra("flag", "3");
		WaremQuickAddActivity quick = Backend.start(q);
		Backend.click(quick, R.id.img_warem_quickadd_huohao);
		com.calsatro.skydstore.buy.Docs.pick(quick, WarecodeHelpActivity.class, 1);
		Stored.waitText(quick, R.id.tv_warem_quickadd_unitPrice, "560");
		assertEquals("504", text(quick, R.id.et_warem_quickadd_discount_price));
		// The table shows one cell for each of the two sizes, S and M, just added. The first cell
		// gets the count of 2.
		Backend.waitFor(() -> com.calsatro.skydstore.buy.Docs.cells(quick, R.id.tablelayout).size() == 2);
		com.calsatro.skydstore.buy.Docs.cells(quick, R.id.tablelayout).get(0).setText("2");
		Backend.click(quick, R.id.btn_warem_quickadd_save);
		Stored.waitToast("增加成功");
		org.json.JSONObject line = Stored.post("wareoutmlist", "noteno", sale).getJSONArray("rows").getJSONObject(0);
		assertEquals("1008", line.getString("CURR"));
		// the scanned line edited, as RefundouthAddActivity opens a line
		Intent edit = new Intent(main, com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity.class);
		edit.putExtra("quick_flag", "7");
		edit.putExtra("note", new String[] { "", noteno, "" });
		edit.putExtra("houseid", houseid);
		edit.putExtra("custid", custid);
		edit.putExtra("prov_discount", "1");
		edit.putExtra("prov_pricetype", "0");
		edit.putExtra("wareid", wareid);
		edit.putExtra("statetag", "0");
		// shown lets the edit screen's load run only after it has been started.
		android.app.Activity modi = shown(edit);
		// The edited line loads its discounted price of 80 and its discount of 1 from the scanned
		// line.
		Stored.waitText(modi, R.id.et_wareinmmodi_discount_price, "80");
		assertEquals("1", text(modi, R.id.et_wareinmmodi_discount));
	}

	/** 批量增加 on a warehouse check (flag 12, which has no discounted price) saves the lines. */
	@Test
	public void batchOnAWarehouseCheckSaves() throws Exception {
		MainActivity main = com.calsatro.skydstore.buy.Docs.login();
		String house = Stored.add("warehouse", "housename", "一号店");
		Stored.add("warecode", "wareno", "KZ20", "warename", "休闲裤", "units", "条", "retailsale", "300", "entersale", "150");
		Stored.add("color", "colorname", "黑");
		Stored.add("sizecode", "sizename", "38");
		Intent it = new Intent(main, WaremQuickAdd2Activity.class);
		// quick_flag "12" is the warehouse check, and the note array gives its three fields.
		it.putExtra("quick_flag", "12");
		it.putExtra("note", new String[] { "1", "PD0001", "2026-12-17" });
		it.putExtra("houseid", house);
		WaremQuickAdd2Activity batch = Backend.start(it);
		Backend.type(batch, R.id.et_wareinmmodi_huohao, "KZ20");
		((TextView) batch.findViewById(R.id.et_wareinmmodi_huohao)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		Backend.waitFor(() -> text(batch, R.id.tv_wareinmmodi_unitPrice).length() > 0);
		Backend.click(batch, R.id.cb_color);
		Backend.click(batch, R.id.cb_size);
		// One colour and one size exist, so each grid shows a single ticked box.
		Backend.waitFor(() -> ticked(batch.findViewById(R.id.gv_color)) == 1 && ticked(batch.findViewById(R.id.gv_size)) == 1);
		TextView count = (TextView) batch.findViewById(R.id.txt_number);
		count.requestFocus();
		count.setText("2");
		org.robolectric.shadows.ShadowToast.reset();
		Backend.click(batch, R.id.btn_wareinm_save);
		// The save is confirmed by its toast. The toasts were cleared just before the click.
		Stored.waitToast("保存成功！");
	}
}
