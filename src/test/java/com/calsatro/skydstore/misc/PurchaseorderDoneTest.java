package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.shoppingmall.activity.BuyersMallActivity;
import com.calsatro.skydstore.shoppingmall.activity.PurchaseordersMallActivity;
import com.calsatro.skydstore.shoppingmall.fragment.PurchaseorderDonefragment;
import com.calsatro.skydstore.utils.HttpUtils;

/**
 * J159: a mall shop's submitted order lines (as the order screen sends them: a line per colour and
 * size) listed by ware with their quantities and totals; a ware's lines deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseorderDoneTest {
	private static void order(Mall m, String ware, int price, int amount, String... colors) throws Exception {
		JSONArray lines = new JSONArray();
		for (String c : colors) {
			lines.put(new JSONObject().put("colorid", c).put("sizeid", "1").put("amount", amount));
		}
		HttpUtils.doPostBuy("addcityorderware", new JSONObject().put("cthouseid", m.cthouseid).put("price", price)
				.put("wareid", ware).put("amountlist", lines), 0);
	}

	@Test
	public void listsAndDeletesTheOrderedWares() throws Exception {
		Mall seller = Mall.seller();
		MainActivity main = Backend.login();
		order(seller, seller.ware1, 80, 2, "11", "12");
		order(seller, seller.ware2, 60, 5, "11");
		BuyersMallActivity[] openedmall = new BuyersMallActivity[1];
		int atmall = seller.shops(main, openedmall);
		BuyersMallActivity mall = openedmall[0];
		ListView shops = (ListView) mall.findViewById(R.id.lv_guestvip);
		shops.performItemClick(null, atmall, 0);
		final PurchaseordersMallActivity shop = Backend.start(Backend.nextStarted(mall));
		((ViewPager) shop.findViewById(R.id.viewpager_wareoutcash)).setCurrentItem(2);
		final Fragment[] done = new Fragment[1];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
					if (f instanceof PurchaseorderDonefragment && f.getView() != null) {
						done[0] = f;
					}
				}
				return done[0] != null;
			}
		});
		ListView lv = (ListView) done[0].getView().findViewById(R.id.lv_guestvip);
		Screens.rows(lv, 2);
		String rows = Screens.text(lv, 0) + Screens.text(lv, 1);
		assertTrue(rows, rows.contains("衬衫") && rows.contains("长裤") && rows.contains("4") && rows.contains("5"));
		assertEquals("9", ((TextView) done[0].getView().findViewById(R.id.tv_totalSum)).getText().toString());

		lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn_delete).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.rows(lv, 1);
		assertTrue(Screens.text(lv, 0).contains("衬衫"));
	}
}
