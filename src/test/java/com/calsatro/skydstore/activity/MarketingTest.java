/*
 * Exercises the coupon and shop-detail screens under Robolectric. Each test logs in and opens a
 * screen with Backend.open, using a menu code and title. It then moves from screen to screen by
 * taking the Intent an activity just fired (Stored.next) and starting it with Backend.start.
 * Results are checked as toasts through Stored.waitToast, as list rows read from their adapters,
 * and as server records read back with Stored.post. Values that appear after loading are polled
 * with Backend.waitFor rather than read at once, and ShadowToast.reset comes before any save whose
 * toast text was already shown, so the wait can only match the new toast.
 */
package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;

/** Coupons, the shop profile page, outfit pairings, channel wares. */
@RunWith(RobolectricTestRunner.class)
public class MarketingTest {

	/**
	 * Throws NullPointerException when the id is not in the activity's layout, and
	 * ClassCastException when the view is not a TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Coupons issued (a bad amount text refused), listed in use with their minimum spend; an expired one in the history. */
	@Test
	public void couponsIssuedAndListed() {
		MainActivity main = Stored.login(0, "一号店");
		HouseCouponActivity coupons = Backend.open(main, HouseCouponActivity.class, "1809", "优惠券管理");
		Backend.click(coupons, R.id.img_common_add);
		HouseCouponAddActivity add = Backend.start(Stored.next(coupons, HouseCouponAddActivity.class));
		Backend.type(add, R.id.edt_name_gv_m, "20");
		Backend.type(add, R.id.edt_name_gv_aa, "满百可用");
		Backend.click(add, R.id.btn_go_quit);
		// The minimum-spend field holds words, not a number, so the save is refused and the same
		// form stays open for the corrected amount typed next.
		Stored.waitToast("请输入规定的合法字符");
		Backend.type(add, R.id.edt_name_gv_aa, "100");
		Backend.click(add, R.id.btn_go_quit);
		Stored.waitToast("添加成功");
		// Stored.next hands back the Intent the form fired toward the coupon list; setClass
		// retargets it at the add form, so a fresh form opens without going through the list.
		add = Backend.start(Stored.next(add, HouseCouponActivity.class) .setClass(add, HouseCouponAddActivity.class));
		Backend.type(add, R.id.edt_name_gv_m, "50");
		Backend.type(add, R.id.edt_name_gv_aa, "全场通用");
		// The previous success toast has the same text, so without this reset the wait below would
		// pass at once.
		org.robolectric.shadows.ShadowToast.reset();
		Backend.click(add, R.id.btn_go_quit);
		Stored.waitToast("添加成功");
		add = Backend.start(Stored.next(add, HouseCouponActivity.class).setClass(add, HouseCouponAddActivity.class));
		Backend.type(add, R.id.edt_name_gv_m, "5");
		Backend.type(add, R.id.edt_name_gv_aa, "200");
		// The early start date is what sends this third coupon to the history tab: the checks
		// below expect two coupons in use and one in history.
		Backend.type(add, R.id.tv_startTime_zb, "2020-01-01");
		org.robolectric.shadows.ShadowToast.reset();
		Backend.click(add, R.id.btn_go_quit);
		Stored.waitToast("添加成功");

		HouseCouponActivity again = Backend.start(Stored.next(add, HouseCouponActivity.class));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) again
				.findViewById(R.id.viewpager_wareoutcash);
		// The in-use tab's fragment is first in the fragment manager; its list is looked up on
		// that fragment's own view because the history tab's list has the same id.
		android.support.v4.app.Fragment using = again.getSupportFragmentManager().getFragments().get(0);
		final ListView lv = (ListView) using.getView().findViewById(R.id.lv_guestvip);
		// The adapter count includes footer views, so they are subtracted; the adapter may still
		// be null when polling starts, hence the null check first.
		Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() == 2);
		JSONObject first = (JSONObject) lv.getAdapter().getItem(0);
		// CURR holds the amount typed into the first field and XFCURR the minimum spend typed into
		// the second.
		assertEquals("20", first.optString("CURR"));
		assertEquals("100", first.optString("XFCURR"));
		String shown = com.calsatro.skydstore.misc.Screens.text(lv, 0);
		// The row shows the minimum spend as a phrase, so 100 becomes 满100元可用; the row text is
		// passed as the assertion message so a failure shows what was rendered.
		assertTrue(shown, shown.contains("满100元可用"));
		assertEquals("全场通用", ((JSONObject) lv.getAdapter().getItem(1)).optString("REMARK"));
		Backend.click(again, R.id.housenotice);
		// The history list is read from fragment index 1 after the tab click; its single row is
		// the coupon with the early start date.
		android.support.v4.app.Fragment history = again.getSupportFragmentManager().getFragments().get(1);
		final ListView hv = (ListView) history.getView().findViewById(R.id.lv_guestvip);
		Backend.waitFor(() -> hv.getAdapter() != null && hv.getAdapter().getCount() - hv.getFooterViewsCount() == 1);
	}

	/** The shop's profile (name, remark); a logo and a banner uploaded from pictures picked. */
	@Test
	public void shopProfileShownAndPicturesUploaded() throws Exception {
		MainActivity main = Stored.login(0, "一号店");
		ShopDetailActivity shop = Backend.open(main, ShopDetailActivity.class, "1801", "商家详情");
		final ListView lv = (ListView) shop.findViewById(R.id.id_swipelistview);
		// Rows 0 and 1 are fresh views built by the adapter, not the ones on screen; the test
		// reads the shop fields from the first and clicks the upload buttons on both.
		final android.view.View header = lv.getAdapter().getView(0, null, lv);
		android.view.View header2 = lv.getAdapter().getView(1, null, lv);
		// The name is polled because the header fills in only once the shop has loaded; the remark
		// is then read directly.
		Backend.waitFor(() -> "一号店".equals(((TextView) header.findViewById(R.id.tv_shop_shopname)).getText().toString()));
		assertEquals("一号店简介", ((TextView) header.findViewById(R.id.tv_shop_shopremark)).getText().toString());

		// A real 40 by 30 JPEG in the cache directory gives the picture picker a file it can open
		// from the Intent's data Uri.
		File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.jpg");
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(jpg);
		bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		android.view.View[] buttons = { header.findViewById(R.id.tv_shop_upload_logo), header2.findViewById(R.id.img_shop_upload2) };
		for (android.view.View b : buttons) {
			b.performClick();
			// Robolectric neither runs the started activity nor delivers its result, so the picker
			// is started by hand with the file as data, and its result is fed back to the shop
			// screen with receiveResult.
			Intent asked = Stored.next(shop, SelectPicActivity.class);
			SelectPicActivity pic = Backend.start(new Intent(asked).setData(Uri.fromFile(jpg)));
			Stored.waitFinished(pic);
			// Both uploads end with the same toast text, so it is cleared before each result is
			// delivered.
			org.robolectric.shadows.ShadowToast.reset();
			shadowOf(shop).receiveResult(asked, shadowOf(pic).getResultCode(), Stored.result(pic));
			Stored.waitToast("上传成功！");
		}
		Backend.waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 1);
		JSONObject house = Stored.post("getwarehousebyid", "houseid", MainActivity.houseid);
		// The stored image name ends in .jpeg although the picked file was logo.jpg, so only the
		// extension is checked, not the picked file name.
		assertTrue(house.getString("IMAGENAME").endsWith(".jpeg"));

		header.findViewById(R.id.iv_shop_twobarcode).performClick();
		// The QR button opens a dialog; its code image is polled until a bitmap is set, and that
		// bitmap must be 200 pixels wide.
		final android.app.Dialog qr = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		final android.widget.ImageView code = (android.widget.ImageView) qr.findViewById(R.id.iv_twobarcode);
		Backend.waitFor(() -> code.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		assertEquals(200, ((android.graphics.drawable.BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
		assertEquals(android.view.View.VISIBLE, qr.findViewById(R.id.linear_twobarcode).getVisibility());
	}

	/** A login without a shop gets the screen's own message. */
	@Test
	public void shopProfileWithoutShopSaysSo() {
		// Backend.login, unlike Stored.login with a shop name in the tests above, leaves this
		// account with no shop for the screen to fetch.
		MainActivity main = Backend.login();
		Backend.open(main, ShopDetailActivity.class, "1801", "商家详情");
		Stored.waitToast("获取店铺信息失败");
	}
}
