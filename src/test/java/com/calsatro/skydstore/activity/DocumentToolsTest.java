package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WaresaleMan;

/** J142–J146: the tools every goods document shares. */
@RunWith(RobolectricTestRunner.class)
public class DocumentToolsTest {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** J144: salespeople ticked for a sales note, handed back to the note and kept by the server. */
	@Test
	public void salespeopleChosenForANote() throws Exception {
		MainActivity main = Backend.login();
		String houseid = Stored.add("warehouse", "housename", "一号店");
		Stored.add("employe", "epno", "S01", "epname", "小王", "houseid", houseid);
		Stored.add("employe", "epno", "S02", "epname", "小李", "houseid", houseid);
		String noteno = Stored.post("addwareouth", "houseid", houseid).getString("NOTENO");
		// as WareouthAddActivity starts it for its note
		Intent it = new Intent(main, WaresaleManActivity.class);
		it.putExtra("accid", MainActivity.accid);
		it.putExtra("noteno", noteno);
		it.putExtra("houseid", houseid);
		it.putExtra("progid", 1302);
		WaresaleManActivity men = Backend.start(it);
		ListView lv = Stored.waitRows(men, R.id.lv_waresaleman, 3);
		shadowOf(lv).performItemClick(1);
		shadowOf(lv).performItemClick(2);
		Backend.waitFor(() -> "1".equals(((WaresaleMan) lv.getItemAtPosition(2)).getSelbj())
				&& "1".equals(((WaresaleMan) lv.getItemAtPosition(1)).getSelbj()));
		assertEquals(3, Stored.post("waresalemanlist", "noteno", noteno).toString().split("\"SELBJ\":\"1\"").length);
		men.onBackPressed();
		assertEquals(3, shadowOf(men).getResultCode());
		@SuppressWarnings("unchecked")
		List<WaresaleMan> chosen = (List<WaresaleMan>) Stored.result(men).getSerializableExtra("saleman");
		assertEquals(2, chosen.size());
	}

	/** J146: the staff list's photo opens the picture full size. */
	@Test
	public void photoShownFullSize() {
		MainActivity main = Backend.login();
		Stored.post("updateemployebyid", "epid", MainActivity.epid, "imagename", "ep1.jpg");
		EmplActivity list = Backend.open(main, EmplActivity.class, "1901", "导购员档案");
		ListView lv = Stored.waitRows(list, R.id.lv_employe, 1);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_empl_logo).performClick();
		Intent big = Stored.next(list, ShowBigImageActivity.class);
		assertEquals("ep1.jpg", big.getStringExtra("imagename"));
		ShowBigImageActivity show = Backend.start(big);
		assertEquals(View.VISIBLE, show.findViewById(R.id.iv_big_image).getVisibility());
	}

	/** J143: a sales note's charges typed (none typed refused), saved, handed back and listed again. */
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
		ListView lv = Stored.waitRows(charges, R.id.lv_note_charge, 2);
		Backend.click(charges, R.id.btn_charge_save);
		Stored.waitToast("请输入费用金额！");
		((TextView) lv.getChildAt(0).findViewById(R.id.et_item_chargecurr)).setText("30");
		((TextView) lv.getChildAt(1).findViewById(R.id.et_item_chargecurr)).setText("12.5");
		assertEquals("42.50", text(charges, R.id.tv_totalMoney));
		Backend.click(charges, R.id.btn_charge_save);
		Stored.waitToast("增加成功");
		Stored.waitFinished(charges);
		assertEquals("42.50", Stored.result(charges).getStringExtra("chargeMoney"));

		NoteCharge2Activity again = Backend.start(it);
		lv = Stored.waitRows(again, R.id.lv_note_charge, 2);
		assertEquals("42.50", text(again, R.id.tv_totalMoney));
		assertEquals("30", ((TextView) lv.getChildAt(0).findViewById(R.id.et_item_chargecurr)).getText().toString());
	}
	/** J145: a purchase note opened read-only from a report row: its head, lines and totals. */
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

	/** J142: a return note's goods scanned in (with their sale type, discount and list price): a barcode picture decoded, an empty code refused. */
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
		it.putExtra("scanBarcode_flag", "402");
		it.putExtra("custid", custid);
		it.putExtra("houseid", houseid);
		WareinScanbarcodeActivity scan = Backend.start(it);
		TextView code = (TextView) scan.findViewById(R.id.et_wareinm_scanbarcode);
		code.onEditorAction(android.view.inputmethod.EditorInfo.IME_NULL);
		Stored.waitToast("条码扫描结果为空,请重新扫描！");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		// the confirmation sound the screen plays after each line
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
				"android.resource://" + main.getPackageName() + "/" + R.raw.ok),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
		com.google.zxing.common.BitMatrix m = new com.google.zxing.MultiFormatWriter().encode("6901234567892",
				com.google.zxing.BarcodeFormat.EAN_13, 200, 40);
		int[] pixels = new int[m.getWidth() * m.getHeight()];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
		}
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		for (int i = 1; i <= 2; i++) {
			Backend.click(scan, R.id.img_wareinm_scanbarcode);
			Intent asked = Stored.next(scan, com.calsatro.skydstore.zxing.CaptureActivity.class);
			android.app.Activity capture = Backend.start(new Intent(asked).putExtra("bitmap", picture));
			Stored.waitFinished(capture);
			shadowOf(scan).receiveResult(asked, shadowOf(capture).getResultCode(), Stored.result(capture));
			Stored.waitText(scan, R.id.tv_showinput, String.valueOf(i));
		}
		assertEquals("W001 衬衫 已添加", text(scan, R.id.tv_wareinm_result));
		org.json.JSONObject lines = Stored.post("wareoutmlist", "noteno", noteno);
		assertEquals(2, lines.getInt("total"));
		assertEquals("1", lines.getJSONArray("rows").getJSONObject(0).getString("AMOUNT"));
		assertEquals("80", lines.getJSONArray("rows").getJSONObject(0).getString("CURR"));
		assertEquals("80", lines.getJSONArray("rows").getJSONObject(0).getString("PRICE0"));
		assertEquals("1", lines.getJSONArray("rows").getJSONObject(0).getString("DISCOUNT"));
		assertEquals("2", lines.getJSONArray("rows").getJSONObject(0).getString("SALEID"));
		assertEquals(red, lines.getJSONArray("rows").getJSONObject(1).getString("COLORID"));
	}
}
