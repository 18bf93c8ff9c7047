package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.lib.MultiColumnListView;
import com.calsatro.skydstore.shoppingmall.activity.AddOrderActivity;
import com.calsatro.skydstore.shoppingmall.activity.BuyersMallActivity;
import com.calsatro.skydstore.shoppingmall.activity.PurchaseordersMallActivity;

/**
 * J158 (browsing): a mall shop opened from the buyers' mall lists its goods with their mall
 * prices; goods not yet open to a buyer who has not joined say so and are refused, open goods
 * open the order screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseordersMallTest {
	@Test
	public void browsesTheShopsGoods() throws Exception {
		Mall seller = Mall.seller();
		MainActivity main = Backend.login();
		BuyersMallActivity[] openedmall = new BuyersMallActivity[1];
		int atmall = seller.shops(main, openedmall);
		BuyersMallActivity mall = openedmall[0];
		ListView lv = (ListView) mall.findViewById(R.id.lv_guestvip);
		lv.performItemClick(null, atmall, 0);
		final PurchaseordersMallActivity shop = Backend.start(Backend.nextStarted(mall));
		final MultiColumnListView[] goods = new MultiColumnListView[1];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = shop.getSupportFragmentManager().getFragments().get(0);
				goods[0] = f.getView() == null ? null : (MultiColumnListView) f.getView().findViewById(R.id.list);
				return goods[0] != null && goods[0].getAdapter() != null && goods[0].getAdapter().getCount() == 2;
			}
		});
		android.widget.ListAdapter a = goods[0].getAdapter();
		String first = Screens.text(a.getView(0, null, goods[0])), second = Screens.text(a.getView(1, null, goods[0]));
		assertTrue(first, first.contains("衬衫") && first.contains("￥80.00") && first.contains("需加盟或5天后方可查询"));
		assertTrue(second, second.contains("长裤") && second.contains("￥60.00"));

		goods[0].performItemClick(null, 0, 0);
		Screens.toast("请加盟");
		goods[0].performItemClick(null, 1, 0);
		Intent order = Backend.nextStarted(shop);
		assertEquals(AddOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(seller.cthouseid, order.getStringExtra("cthouseid"));
	}
}
