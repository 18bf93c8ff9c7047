/*
 * Tests the shop screens end to end, along with several server-backed edge cases. The first test
 * adds, modifies, filters and deletes through the list from menu 1007, then checks the single and
 * multi-choice pickers. Other tests create shops directly with SaleSteps.post, passing an action
 * name and key/value pairs. They then check stored fields in the JSON rows it returns, read under
 * upper-case names. The last two tests drive the per-row locate button through Robolectric's
 * LocationManager shadow, either switching GPS off or feeding a fix.
 */
package com.calsatro.skydstore.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.ShopActivity;
import com.calsatro.skydstore.activity.ShopModiActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpMultiChoiceActivity;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.sell.SaleSteps;

/** Shops from menu 1007: add (an empty name refused), list, modify, filter, delete, pick. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * Reads the shop name at row i, where rows are WareHouse objects.
	 */
	private static String name(ListView lv, int i) {
		return ((WareHouse) lv.getItemAtPosition(i)).getHousename();
	}

	@Test
	public void addListModifyFilterDeleteAndPick() {
		MainActivity main = Backend.login();
		ShopActivity list = Backend.open(main, ShopActivity.class, "1007", "店铺档案");
		// This list uses its own count and button ids, not the common ones the other master lists
		// use.
		Steps.shows(list, R.id.tv_totalRecord, "0");
		Steps.settled(list);
		Backend.click(list, R.id.img_add1);
		Activity add = Backend.start(Backend.nextStarted(list));
		Steps.settled(add);
		Backend.click(add, R.id.btn_storeQueren);
		Steps.toast("请输入店铺名称！");
		for (String name : new String[] { "一店", "二店" }) {
			Backend.type(add, R.id.et_stoName, name);
			Backend.click(add, R.id.btn_storeQueren);
			Steps.toast("增加成功");
		}
		Steps.shows(list, R.id.tv_totalRecord, "2");

		Steps.close(list);
		list = Backend.open(main, ShopActivity.class, "1007", "店铺档案");
		ListView lv = Steps.rows(list, R.id.lv_store, 2);
		// Row order is not assumed: i is 1 when row 1 holds 二店, otherwise 0.
		int i = "二店".equals(name(lv, 1)) ? 1 : 0;
		Steps.clickRow(lv, i);
		Activity modi = Backend.start(Backend.nextStarted(list));
		Steps.settled(modi);
		Steps.shows(modi, R.id.et_stoName1, "二店");
		Backend.type(modi, R.id.et_stoName1, "南京二店");
		Backend.click(modi, R.id.btn_storeQueren1);
		Steps.toast("修改成功");
		// The modify screen hands nothing back, so the test polls until row i shows the new name.
		Steps.await(() -> "南京二店".equals(name(lv, i)));

		Backend.click(list, R.id.img_filter1);
		Intent toFilter = Backend.nextStarted(list);
		Activity filter = Backend.start(toFilter);
		Backend.type(filter, R.id.et_stoName2, "南京二店");
		Backend.click(filter, R.id.btn_storeChaXun);
		Steps.handBack(list, toFilter, Activity.RESULT_OK, Steps.result(filter, Activity.RESULT_OK));
		Steps.rows(list, R.id.lv_store, 1);
		assertEquals("南京二店", name(lv, 0));

		Steps.clickRow(lv, 0);
		modi = Backend.start(Backend.nextStarted(list));
		Steps.settled(modi);
		Steps.shows(modi, R.id.et_stoName1, "南京二店");
		Backend.click(modi, R.id.btn_shop_delete);
		Steps.confirm();
		Steps.toast("删除成功");
		Steps.shows(list, R.id.tv_totalRecord, "0");

		// The picker as a sales screen (shopflag 1) opens it.
		Intent pick = new Intent(main, HouseHelpActivity.class);
		// shopflag 1 and isVisible are passed as a sales screen passes them; the picker is
		// expected to finish with code 4.
		pick.putExtra("shopflag", 1);
		pick.putExtra("isVisible", true);
		HouseHelpActivity help = Backend.start(pick);
		ListView hl = Steps.rows(help, R.id.lv_shop_help, 1);
		Steps.clickRow(hl, 0);
		Intent picked = Steps.result(help, 4);
		assertEquals("一店", ((WareHouse) picked.getSerializableExtra("store")).getHousename());

		// The multi-choice picker: "^id^" and the names come back.
		Intent ticked = Steps.tickFirstAndLeave(main, HouseHelpMultiChoiceActivity.class, 36);
		// The expected value wraps the picked shop's id in carets, so an id of 5 gives ^5^, and
		// the names come back each followed by a comma.
		assertEquals("^" + ((WareHouse) picked.getSerializableExtra("store")).getHouseid() + "^", ticked.getStringExtra("store"));
		assertEquals("一店,", ticked.getStringExtra("store2"));
	}

	/** A price type tapped and cancelled is not saved when the dialog is later confirmed untouched. */
	@Test
	public void aCancelledPriceTypeIsNotSaved() throws Exception {
		MainActivity main = Backend.login();
		ShopActivity list = Backend.open(main, ShopActivity.class, "1007", "店铺档案");
		Steps.settled(list);
		Backend.click(list, R.id.img_add1);
		Activity add = Backend.start(Backend.nextStarted(list));
		Steps.settled(add);
		Backend.click(add, R.id.ibtn_shop_retailsale);
		final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Position 1 is chosen with no view and then cancelled, so that tap must not outlive the
		// cancel.
		d.getListView().performItemClick(null, 1, 1);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Steps.await(() -> !d.isShowing());
		Backend.click(add, R.id.ibtn_shop_retailsale);
		final AlertDialog d2 = ShadowAlertDialog.getLatestAlertDialog();
		// The second dialog is confirmed with nothing tapped, so only the cancelled choice could
		// change the stored price type.
		d2.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.await(() -> !d2.isShowing());
		Backend.type(add, R.id.et_stoName, "一店");
		Backend.click(add, R.id.btn_storeQueren);
		Steps.toast("增加成功");
		// With a single shop stored, the first row of warehouselist is the one just added.
		String houseid = SaleSteps.post("warehouselist", "fieldlist", "houseid").getJSONArray("rows").getJSONObject(0).getString("HOUSEID");
		assertEquals("0", SaleSteps.post("getwarehousebyid", "houseid", houseid, "fieldlist", "pricetype")
				.getJSONArray("rows").getJSONObject(0).getString("PRICETYPE"));
	}

	/** A shop stored as disabled stays disabled when it is saved without touching 禁用. */
	@Test
	public void aDisabledShopSavedUntouchedStaysDisabled() throws Exception {
		MainActivity main = Backend.login();
		// The new shop's id is read from msg in the add reply.
		String houseid = SaleSteps.post("addwarehouse", "housename", "一店", "noused", "1").optString("msg");
		Intent it = new Intent(main, ShopModiActivity.class);
		// The modify screen is opened directly with a WareHouse carrying that id and the account
		// id.
		it.putExtra("warehouse", new WareHouse(houseid, MainActivity.accid, "一店", "", ""));
		it.putExtra("accid", MainActivity.accid);
		final Activity modi = Backend.start(it);
		Steps.settled(modi);
		// Saving before the box shows the stored state would test nothing, so the test waits until
		// it is ticked.
		Steps.await(() -> ((CheckBox) modi.findViewById(R.id.cb_shop_forbidden)).isChecked());
		Backend.click(modi, R.id.btn_storeQueren1);
		Steps.toast("修改成功");
		assertEquals("1", SaleSteps.post("getwarehousebyid", "houseid", houseid, "fieldlist", "noused")
				.getJSONArray("rows").getJSONObject(0).getString("NOUSED"));
	}

	/** A user below the rent-seeing levels saves a shop: the stored rent stays, not the mask shown. */
	@Test
	public void aMaskedRentIsNotSaved() throws Exception {
		MainActivity main = Backend.login();
		String houseid = SaleSteps.post("addwarehouse", "housename", "一店", "rent", "3000").optString("msg");
		// The level is lowered only after the shop is created, so only the modify screen runs at
		// level 1.
		MainActivity.levelid = "1";
		Intent it = new Intent(main, ShopModiActivity.class);
		it.putExtra("warehouse", new WareHouse(houseid, MainActivity.accid, "一店", "", ""));
		it.putExtra("accid", MainActivity.accid);
		Activity modi = Backend.start(it);
		Steps.settled(modi);
		// The rent field shows seven asterisks in place of 3000.
		Steps.shows(modi, R.id.et_sto_rent, "*******");
		Backend.click(modi, R.id.btn_storeQueren1);
		Steps.toast("修改成功");
		assertEquals("3000", SaleSteps.post("getwarehousebyid", "houseid", houseid, "fieldlist", "rent")
				.getJSONArray("rows").getJSONObject(0).getString("RENT"));
	}

	/** Clearing a located shop that the server no longer has is not reported as cleared. */
	@Test
	public void aRefusedClearIsNotReportedAsDone() throws Exception {
		MainActivity main = Backend.login();
		String houseid = SaleSteps.post("addwarehouse", "housename", "一店", "lx", "30.25", "ly", "120.15").optString("msg");
		ShopActivity list = Backend.open(main, ShopActivity.class, "1007", "店铺档案");
		ListView lv = Steps.rows(list, R.id.lv_store, 1);
		Steps.settled(list);
		// The shop is deleted on the server while the list still shows it, so the clear request
		// has nothing to act on.
		SaleSteps.post("delwarehousebyid", "houseid", houseid);
		// Earlier toasts are cleared so the checks below see only what this tap raises.
		ShadowToast.reset();
		// The locate button lives in the first row's child view, so the list must have laid out
		// its rows first.
		lv.getChildAt(0).findViewById(R.id.img_dingwei).performClick();
		Steps.confirm();
		Steps.await(() -> ShadowToast.showedToast("请求失败！"));
		assertFalse(ShadowToast.showedToast("清除成功！"));
	}

	/** Locating with GPS off leaves the locate button usable. */
	@Test
	public void locatingWithGpsOffLeavesTheButtonUsable() {
		MainActivity main = Backend.login();
		SaleSteps.post("addwarehouse", "housename", "一店", "lx", "0", "ly", "0");
		ShopActivity list = Backend.open(main, ShopActivity.class, "1007", "店铺档案");
		ListView lv = Steps.rows(list, R.id.lv_store, 1);
		Steps.settled(list);
		// GPS is reported off through the shadow of the list's own LocationManager before the tap.
		shadowOf((LocationManager) list.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		android.view.View locate = lv.getChildAt(0).findViewById(R.id.img_dingwei);
		locate.performClick();
		Steps.toast("GPS未开启");
		// The button must still accept a tap after the refusal.
		assertTrue(locate.isEnabled());
	}

	/** A GPS fix that comes while locating is taken: the wait does not hold the screen. */
	@Test
	public void aFixThatComesWhileLocatingIsTaken() {
		MainActivity main = Backend.login();
		SaleSteps.post("addwarehouse", "housename", "一店", "lx", "0", "ly", "0");
		ShopActivity list = Backend.open(main, ShopActivity.class, "1007", "店铺档案");
		ListView lv = Steps.rows(list, R.id.lv_store, 1);
		Steps.settled(list);
		LocationManager lm = (LocationManager) list.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		lv.getChildAt(0).findViewById(R.id.img_dingwei).performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.15);
		// The fix is set after the tap, so it arrives while locating is under way.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The success toast is expected to follow from that late fix.
		Steps.toast("定位成功！");
	}
}
