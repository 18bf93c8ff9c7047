package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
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
import com.calsatro.skydstore.shoppingmall.activity.BuyFirstOrderActivity;
import com.calsatro.skydstore.shoppingmall.fragment.PurchaseorderDonefragment;
import com.calsatro.skydstore.shoppingmall.activity.BuyersMallActivity;
import com.calsatro.skydstore.shoppingmall.activity.PurchaseordersMallActivity;

/**
 * J158: a mall shop opened from the buyers' mall lists its goods with their mall prices; goods
 * not yet open to a buyer who has not joined say so and are refused; an open ware is ordered in
 * all its colours and sizes and its quantity shows on the shop's order page.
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
		final AddOrderActivity add = Backend.start(order);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(add).getNextStartedActivity() == null && Screens.text(add.getWindow().getDecorView()).contains("B200");
			}
		});
		Backend.click(add, R.id.btn_go_quit);
		final BuyFirstOrderActivity buy = Backend.start(Backend.nextStarted(add));
		final Fragment[] page = new Fragment[1];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				page[0] = buy.getSupportFragmentManager().getFragments().get(0);
				AdapterView<?> colors = page[0].getView() == null ? null
						: (AdapterView<?>) page[0].getView().findViewById(R.id.gg_channel_color);
				return colors != null && colors.getAdapter() != null && colors.getAdapter().getCount() == 2;
			}
		});
		page[0].getView().findViewById(R.id.cb_color).performClick();
		page[0].getView().findViewById(R.id.cb_size).performClick();
		// the grids show their rows again, as drawing does (a row collects its checked choice)
		for (int id : new int[] { R.id.gg_channel_color, R.id.gg_channel_size }) {
			AdapterView<?> grid = (AdapterView<?>) page[0].getView().findViewById(id);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				grid.getAdapter().getView(i, null, grid);
			}
		}
		page[0].getView().findViewById(R.id.btn_channelware_add_save).performClick();
		Screens.toast("保存成功！");

		((android.support.v4.view.ViewPager) shop.findViewById(R.id.viewpager_wareoutcash)).setCurrentItem(2);
		final ListView[] cart = new ListView[1];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
					if (f instanceof PurchaseorderDonefragment && f.getView() != null) {
						cart[0] = (ListView) f.getView().findViewById(R.id.lv_guestvip);
					}
				}
				return cart[0] != null && cart[0].getAdapter() != null && Screens.count(cart[0]) == 1;
			}
		});
		String line = Screens.text(cart[0], 0);
		assertTrue(line, line.contains("长裤") && line.contains("2"));
	}
}
