/*
 * Opens the buyers' mall through the Mall fixture, which returns the seller's row position. The
 * test reads that row's text and the goods grid inside it, then checks that clicking the row sends
 * the seller's house id and a not-joined flag. A search for a name no shop has empties the list.
 */
package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.shoppingmall.activity.BuyersMallActivity;
import com.calsatro.skydstore.shoppingmall.activity.PurchaseordersMallActivity;

/**
 * The buyers' mall (opened from the drawer) lists another account's mall shop with its
 * goods, a search for a name no shop has lists none, and a shop opens its purchasing screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyersMallTest {
	@Test
	public void listsTheShopsOfOtherAccounts() throws Exception {
		Mall seller = Mall.seller();
		MainActivity main = Backend.login();
		BuyersMallActivity[] opened = new BuyersMallActivity[1];
		int at = seller.shops(main, opened);
		BuyersMallActivity mall = opened[0];
		ListView lv = (ListView) mall.findViewById(R.id.lv_guestvip);
		String row = Screens.text(lv, at);
		assertTrue(row, row.contains(seller.name) && row.contains("13800000000") && row.contains("中山路8号"));
		// The row is built fresh from the adapter to reach its inner goods grid, the first
		// MyGridView in it.
		android.view.View item = lv.getAdapter().getView(at, null, lv);
		AdapterView<?> goods = Screens.all(item, com.calsatro.skydstore.view.MyGridView.class).get(0);
		// The seller's two wares, 衬衫 and 长裤.
		assertEquals(2, goods.getAdapter().getCount());
		String wares = Screens.text(goods, 0) + Screens.text(goods, 1);
		assertTrue(wares, wares.contains("衬衫") && wares.contains("长裤") && wares.contains("80"));

		lv.performItemClick(null, at, 0);
		Intent it = Backend.nextStarted(mall);
		assertEquals(PurchaseordersMallActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(seller.cthouseid, it.getStringExtra("cthouseid"));
		// jxstag 0: this account has not applied to join the seller.
		assertEquals("0", it.getStringExtra("jxstag"));

		Backend.type(mall, R.id.et_quick_search, "没有的店");
		Backend.click(mall, R.id.img_common_find);
		// No shop matches the search, so the list must settle at zero rows.
		Screens.rows(lv, 0);
	}
}
