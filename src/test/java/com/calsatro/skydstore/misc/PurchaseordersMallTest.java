/*
 * Robolectric tests of a buyer in a seller's mall shop: browsing goods, locked goods, ordering
 * through AddOrderActivity and BuyFirstOrderActivity, the cart, the supplier link, making an
 * order, refreshing, and a failed network. Each test gets a seller from Mall.seller, logs in with
 * Backend.login, and reaches the shop through the buyers' mall or seller.open. Fragment views and
 * adapters arrive asynchronously, so each check first waits on a Backend.waitFor condition.
 * Started activities are launched by hand from the intent the previous screen started, and results
 * go back through receiveResult. Carts are seeded with PurchaseorderDoneTest.order.
 */
package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.lib.MultiColumnListView;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.PursellInfoActivity;
import com.calsatro.skydstore.shoppingmall.activity.AddOrderActivity;
import com.calsatro.skydstore.shoppingmall.activity.OrderHistoryActivity;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.shoppingmall.activity.BuyFirstOrderActivity;
import com.calsatro.skydstore.shoppingmall.fragment.BuyCommenOrderFragment;
import com.calsatro.skydstore.shoppingmall.fragment.PurchaseorderDonefragment;
import com.calsatro.skydstore.shoppingmall.fragment.PurchaseorderGoodsfragment;
import com.calsatro.skydstore.shoppingmall.fragment.PurchaseorderNewsfragment;
import com.calsatro.skydstore.shoppingmall.activity.BuyersMallActivity;
import com.calsatro.skydstore.shoppingmall.activity.PurchaseordersMallActivity;

/**
 * A mall shop opened from the buyers' mall lists its goods with their mall prices; goods
 * not yet open to a buyer who has not joined say so and are refused; an open ware is ordered in
 * all its colours and sizes and its quantity shows on the shop's order page; its cells changed on
 * the common order page replace the cart's; the new arrivals page lists the new goods only.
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
				// The pager's first fragment is the goods page.
				Fragment f = shop.getSupportFragmentManager().getFragments().get(0);
				goods[0] = f.getView() == null ? null : (MultiColumnListView) f.getView().findViewById(R.id.list);
				// The shop has two goods, so the wait ends once both are in the adapter.
				return goods[0] != null && goods[0].getAdapter() != null && goods[0].getAdapter().getCount() == 2;
			}
		});
		android.widget.ListAdapter a = goods[0].getAdapter();
		String first = Screens.text(a.getView(0, null, goods[0])), second = Screens.text(a.getView(1, null, goods[0]));
		// The first ware shows two prices and the notice that it is not open yet.
		assertTrue(first, first.contains("衬衫") && first.contains("￥80.00") && first.contains("￥120.00") && first.contains("需加盟或5天后方可查询"));
		assertTrue(second, second.contains("长裤") && second.contains("￥60.00") && second.contains("￥90.00"));

		// A locked ware only gives the "请加盟" toast, while the open ware at position 1 starts
		// AddOrderActivity with the shop's cthouseid.
		goods[0].performItemClick(null, 0, 0);
		Screens.toast("请加盟");
		goods[0].performItemClick(null, 1, 0);
		Intent order = Backend.nextStarted(shop);
		assertEquals(AddOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(seller.cthouseid, order.getStringExtra("cthouseid"));
		final AddOrderActivity add = Backend.start(order);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the screen shows B200 and has not moved on to another activity.
				return shadowOf(add).getNextStartedActivity() == null && Screens.text(add.getWindow().getDecorView()).contains("B200");
			}
		});
		// btn_go_quit leads on to BuyFirstOrderActivity, the colour-and-size order page.
		Backend.click(add, R.id.btn_go_quit);
		final BuyFirstOrderActivity buy = Backend.start(Backend.nextStarted(add));
		final Fragment[] page = new Fragment[1];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				page[0] = buy.getSupportFragmentManager().getFragments().get(0);
				AdapterView<?> colors = page[0].getView() == null ? null
						: (AdapterView<?>) page[0].getView().findViewById(R.id.gg_channel_color);
				// The ware has two colours, so two grid entries mean the page has loaded.
				return colors != null && colors.getAdapter() != null && colors.getAdapter().getCount() == 2;
			}
		});
		// Checks every colour and every size, so the save orders all combinations.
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
		// The cart holds only the ordered trousers.
		assertTrue(line, line.contains("长裤") && line.contains("2"));

		// the common order page of the ware shows its cart cells; changed, they replace them
		goods[0].performItemClick(null, 1, 0);
		final AddOrderActivity again = Backend.start(Backend.nextStarted(shop));
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.text(again.getWindow().getDecorView()).contains("B200");
			}
		});
		Backend.click(again, R.id.btn_go_quit);
		final BuyFirstOrderActivity common = Backend.start(Backend.nextStarted(again));
		((android.widget.RadioButton) common.findViewById(R.id.info)).setChecked(true);
		final java.util.List<android.widget.EditText> cells = new java.util.ArrayList<android.widget.EditText>();
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				cells.clear();
				for (Fragment f : common.getSupportFragmentManager().getFragments()) {
					if (f instanceof BuyCommenOrderFragment && f.getView() != null) {
						cells.addAll(Screens.all(f.getView().findViewById(R.id.tablelayout), android.widget.EditText.class));
					}
				}
				// Non-empty text in the first cell shows the cart's amounts have been filled in,
				// not just the cells made.
				return cells.size() == 2 && cells.get(0).getText().length() > 0;
			}
		});
		cells.get(0).setText("3");
		cells.get(1).setText("4");
		org.robolectric.shadows.ShadowToast.reset(); // the first save's toast is the same
		// The save button is looked up from the cells' root view because it sits outside the
		// fragment.
		cells.get(0).getRootView().findViewById(R.id.btn_warem_quickadd_del_all).performClick();
		Screens.toast("保存成功！");
		// After img_common_delete is clicked, the cart is waited on to show the new quantity.
		Backend.click(shop, R.id.img_common_delete);
		// The cart's task adds its rows to the list its adapter holds before telling the list: the
		// list is laid out again once the task is done, not while it adds them.
		for (int i = 0; i < 500 && !Backend.tasksDone(); i++) {
			Thread.sleep(20);
		}
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The saved cells replace the cart's, so the quantity is 3 + 4 = 7.
				return Screens.count(cart[0]) == 1 && Screens.text(cart[0], 0).contains("7");
			}
		});

		// the new arrivals page lists the shop's new goods only
		((android.support.v4.view.ViewPager) shop.findViewById(R.id.viewpager_wareoutcash)).setCurrentItem(1);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
					MultiColumnListView news = f instanceof PurchaseorderNewsfragment && f.getView() != null
							? (MultiColumnListView) f.getView().findViewById(R.id.list) : null;
					// Only one good is new, and it must be the trousers.
					if (news != null && news.getAdapter() != null && news.getAdapter().getCount() == 1) {
						return Screens.text(news.getAdapter().getView(0, null, news)).contains("长裤");
					}
				}
				return false;
			}
		});
	}

	/** The order page turned (made again, as a rotation does) shows the ware's colours and sizes and orders them. */
	@Test
	public void ordersAfterTheOrderPageIsTurned() throws Exception {
		Mall seller = Mall.seller();
		MainActivity main = Backend.login();
		PurchaseordersMallActivity shop = seller.open(main);
		final MultiColumnListView[] goods = new MultiColumnListView[1];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = shop.getSupportFragmentManager().getFragments().get(0);
				goods[0] = f.getView() == null ? null : (MultiColumnListView) f.getView().findViewById(R.id.list);
				return goods[0] != null && goods[0].getAdapter() != null && goods[0].getAdapter().getCount() == 2;
			}
		});
		goods[0].performItemClick(null, 1, 0);
		final AddOrderActivity add = Backend.start(Backend.nextStarted(shop));
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.text(add.getWindow().getDecorView()).contains("B200");
			}
		});
		Backend.click(add, R.id.btn_go_quit);
		// setup brings the activity through create, start and resume with the intent
		// AddOrderActivity started. Tasks are awaited so the first instance finishes loading
		// before recreate rebuilds it as a rotation would, and get returns the new instance.
		org.robolectric.android.controller.ActivityController<BuyFirstOrderActivity> turned =
				org.robolectric.Robolectric.buildActivity(BuyFirstOrderActivity.class, Backend.nextStarted(add)).setup();
		Backend.waitForTasks();
		final BuyFirstOrderActivity buy = turned.recreate().get();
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
		for (int id : new int[] { R.id.gg_channel_color, R.id.gg_channel_size }) {
			AdapterView<?> grid = (AdapterView<?>) page[0].getView().findViewById(id);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				grid.getAdapter().getView(i, null, grid);
			}
		}
		page[0].getView().findViewById(R.id.btn_channelware_add_save).performClick();
		Screens.toast("保存成功！");
	}

	/** A quantity picked before any colour and size is the one the later pick counts. */
	@Test
	public void countsTheQuantityPickedBeforeTheColourAndSize() throws Exception {
		Mall seller = Mall.seller();
		MainActivity main = Backend.login();
		PurchaseordersMallActivity shop = seller.open(main);
		final MultiColumnListView[] goods = new MultiColumnListView[1];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = shop.getSupportFragmentManager().getFragments().get(0);
				goods[0] = f.getView() == null ? null : (MultiColumnListView) f.getView().findViewById(R.id.list);
				return goods[0] != null && goods[0].getAdapter() != null && goods[0].getAdapter().getCount() == 2;
			}
		});
		goods[0].performItemClick(null, 1, 0);
		final AddOrderActivity add = Backend.start(Backend.nextStarted(shop));
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.text(add.getWindow().getDecorView()).contains("B200");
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
		((android.view.ViewGroup) page[0].getView().findViewById(R.id.numberpicker)).getChildAt(2).performClick();
		for (int id : new int[] { R.id.gg_channel_color, R.id.gg_channel_size }) {
			AdapterView<?> grid = (AdapterView<?>) page[0].getView().findViewById(id);
			// Checks the first colour and the first size from freshly built row views.
			grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb_waremadd_itme).performClick();
		}
		// The quantity picked earlier carries into the colour and size chosen later.
		assertEquals("2", ((TextView) page[0].getView().findViewById(R.id.brand_item)).getText().toString());
		// Lets background tasks end before the test finishes.
		Backend.waitForTasks();
	}

	/**
	 * A buyer the seller took on as dealer sets the shop's account up as its supplier (refused
	 * until a supplier is chosen), may then order goods not yet open to others, and makes its cart
	 * of two wares an order: the seller has a customer order of the buyer with the cart's quantity,
	 * the buyer's mall order history lists it, and the emptied cart is refused.
	 */
	@Test
	public void makesTheCartAnOrder() throws Exception {
		Mall seller = Mall.seller();
		// This customer (新星商行) is the one the seller's order names at the end.
		String cust = ScanBluetoothTest.id("addcustomer", new JSONObject().put("custname", "新星商行"));
		MainActivity main = Backend.login();
		// This supplier (潮流供货) is the one the buyer's order history shows.
		ScanBluetoothTest.id("addprovide", new JSONObject().put("provname", "潮流供货").put("provno", "P01"));
		// Makes the buyer the seller's dealer, so locked goods open to it.
		seller.join(cust);
		PurchaseorderDoneTest.order(seller, seller.ware1, 80, 2, seller.red, seller.blue);
		PurchaseorderDoneTest.order(seller, seller.ware2, 60, 5, seller.red);
		PurchaseordersMallActivity shop = seller.open(main);
		TextView go = (TextView) shop.findViewById(R.id.todingdan);
		// Until a supplier is linked, the button offers to set one up instead of making the order.
		assertEquals("建供应商", go.getText().toString());
		go.performClick();
		Intent started = Backend.nextStarted(shop);
		final PursellInfoActivity info = Backend.start(started);
		Backend.click(info, R.id.btn_save_gv_m);
		Screens.toast("请选择供应商");
		Backend.click(info, R.id.re_mysell_info_provide);
		Intent picker = Backend.nextStarted(info);
		ProvideHelpActivity help = Backend.start(picker);
		ListView provs = (ListView) help.findViewById(R.id.lv_provder_help);
		// Only the one supplier created above is offered.
		Screens.rows(provs, 1);
		provs.performItemClick(null, 0, 0);
		// Hands the picked supplier back to the info screen by hand.
		shadowOf(info).receiveResult(picker, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
		Backend.click(info, R.id.btn_save_gv_m);
		// The info screen finishes once the link is saved.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return info.isFinishing();
			}
		});
		// With the link saved, the shop's button turns into 生成订单 ("make order").
		shadowOf(shop).receiveResult(started, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals("生成订单", go.getText().toString());
		// the shop opened again: to its dealer, the ware not yet open to others opens its order page
		final PurchaseordersMallActivity again = seller.open(main);
		final MultiColumnListView[] goods = new MultiColumnListView[1];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = again.getSupportFragmentManager().getFragments().get(0);
				goods[0] = f.getView() == null ? null : (MultiColumnListView) f.getView().findViewById(R.id.list);
				return goods[0] != null && goods[0].getAdapter() != null && goods[0].getAdapter().getCount() == 2;
			}
		});
		// Row 0 is the ware locked in browsesTheShopsGoods, and to the dealer it now opens
		// AddOrderActivity.
		goods[0].performItemClick(null, 0, 0);
		assertEquals(AddOrderActivity.class.getName(), Backend.nextStarted(again).getComponent().getClassName());

		// The first shop is used again, because its button has already changed.
		ListView cart = Mall.page(shop, 2, R.id.lv_guestvip);
		Screens.rows(cart, 2);
		go.performClick();
		// button1 confirms the order dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		Screens.toast("生成订单成功");
		// Making the order empties the cart.
		Screens.rows(cart, 0);
		// A second order from the empty cart is refused with a toast.
		go.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		Screens.toast("购物车无数据 请先添加");

		ListView history = (ListView) Backend.start(new Intent(main, OrderHistoryActivity.class)).findViewById(R.id.lv_provorderh);
		Screens.rows(history, 1);
		// ", 9," is the ordered quantity: 2 × 2 for the shirt plus 5 for the trousers.
		assertTrue(Screens.text(history, 0), Screens.text(history, 0).contains("潮流供货") && Screens.text(history, 0).contains(", 9,"));
		// Switches the account to the seller so the next request lists the seller's customer
		// orders.
		MainActivity.accid = seller.sellerId;
		JSONObject orders = new JSONObject(HttpUtils.doPost("custorderhlist", new JSONObject(), 0));
		assertEquals(1, orders.getInt("total"));
		JSONObject order = orders.getJSONArray("rows").getJSONObject(0);
		assertEquals("新星商行", order.getString("CUSTNAME"));
		// The order's total quantity is the same 9 as the cart.
		assertEquals(9, Double.parseDouble(order.getString("TOTALAMT")), 0);
	}

	/**
	 * The shop's goods and new arrivals pages pulled down show the goods afresh: a ware
	 * ordered meanwhile shows its ordered amount on both.
	 */
	@Test
	public void refreshesTheGoodsAndNewArrivals() throws Exception {
		Mall seller = Mall.seller();
		MainActivity main = Backend.login();
		final PurchaseordersMallActivity shop = seller.open(main);
		((android.support.v4.view.ViewPager) shop.findViewById(R.id.viewpager_wareoutcash)).setCurrentItem(1);
		// Slot 0 holds the goods page and slot 1 the new arrivals page.
		final Fragment[] pages = new Fragment[2];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
					if ((f instanceof PurchaseorderGoodsfragment || f instanceof PurchaseorderNewsfragment) && f.getView() != null
							&& ((MultiColumnListView) f.getView().findViewById(R.id.list)).getAdapter() != null) {
						pages[f instanceof PurchaseorderNewsfragment ? 1 : 0] = f;
					}
				}
				return pages[0] != null && pages[1] != null;
			}
		});
		// Ordered after both pages loaded, so only a refresh can show it.
		PurchaseorderDoneTest.order(seller, seller.ware2, 60, 5, seller.red);
		for (Fragment page : pages) {
			((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers
					.getField(page.getView().findViewById(R.id.swipeLayout), "mListener")).onRefresh();
			Backend.waitForTasks();
			MultiColumnListView goods = (MultiColumnListView) page.getView().findViewById(R.id.list);
			android.widget.ListAdapter a = goods.getAdapter();
			// The last row is the trousers on both pages.
			View row = a.getView(a.getCount() - 1, null, goods);
			// The goods page lists both wares, while the new arrivals page lists only the
			// trousers.
			assertEquals(page.getClass().getSimpleName(), page instanceof PurchaseorderNewsfragment ? 1 : 2, a.getCount());
			assertTrue(Screens.text(row), Screens.text(row).contains("长裤"));
			// 5 is the single colour line ordered at amount 5.
			assertEquals(page.getClass().getSimpleName(), "5", ((TextView) row.findViewById(R.id.tv_orderamount)).getText().toString().trim());
		}
	}

	/**
	 * The buyer makes its cart an order while the network is down: it is told so and the
	 * loading dialog goes away.
	 */
	@Test
	public void aFailedOrderLeavesNoLoadingDialog() throws Exception {
		Mall seller = Mall.seller();
		String cust = ScanBluetoothTest.id("addcustomer", new JSONObject().put("custname", "新星商行"));
		MainActivity main = Backend.login();
		String provid = ScanBluetoothTest.id("addprovide", new JSONObject().put("provname", "潮流供货").put("provno", "P01"));
		seller.join(cust);
		// the supplier set up as PursellInfoActivity sends it
		HttpUtils.post(java.net.URI.create(Constants.HOST + "action=writeaccconnect&buyaccid=" + MainActivity.accid
				+ SingatureUtil.getSingature(MainActivity.epid) + "&sellaccid=" + seller.sellerId),
				java.util.Collections.<org.apache.http.NameValuePair>singletonList(new org.apache.http.message.BasicNameValuePair("TXT_provid", provid)));
		PurchaseorderDoneTest.order(seller, seller.ware2, 60, 5, seller.red);
		PurchaseordersMallActivity shop = seller.open(main);
		TextView go = (TextView) shop.findViewById(R.id.todingdan);
		assertEquals("生成订单", go.getText().toString());
		// The cart's one row is loaded and its tasks finished before the server is taken away.
		Screens.rows(Mall.page(shop, 2, R.id.lv_guestvip), 1);
		Backend.waitForTasks();
		go.performClick();
		// Port 0 gives a free port, and closing the socket leaves nothing listening there, so
		// requests to it fail to connect.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		System.setProperty(Constants.SERVER_SETTING, "http://127.0.0.1:" + closed.getLocalPort());
		Constants.setEnvironment(1);
		// Threads alive now are recorded so the ones the confirm click starts can be joined.
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		try {
			ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t)) {
					t.join(10000); // the request fails before the screen shows its loading dialog
				}
			}
		} finally {
			// Runs in finally, so it happens even if the click or a join throws.
			Backend.get();
		}
		// The failed request reports a poor network.
		Screens.toast("您的网络不佳，请检查连接是否正常");
		// The loading dialog must not still be showing after the failure.
		assertTrue("the loading dialog stays", !ShadowDialog.getLatestDialog().isShowing());
	}
}
