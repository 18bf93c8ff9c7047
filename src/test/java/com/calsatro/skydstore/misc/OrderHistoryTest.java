/*
 * Checks the buyer's mall order history against the test backend. Mall.seller() first sets up a
 * seller's shop and logs in itself; the later Backend.login() sets the session that the orders and
 * screens below use. Orders are posted straight to the backend through order(): two are tied to
 * the shop's cthouseid and one has none. The history list, its search box, its pull-to-refresh
 * listener, the order's lines screen and the ware screen a line opens are then checked through
 * their rows and fields.
 */
package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.shoppingmall.activity.OrderHistoryActivity;
import com.calsatro.skydstore.shoppingmall.activity.ProvorderhOrderHistoryActivity;
import com.calsatro.skydstore.shoppingmall.activity.WareoutmOrderHistoryActivity;
import com.calsatro.skydstore.utils.HttpUtils;

/**
 * The buyer's mall order history (opened from the buyers' mall) lists today's orders
 * placed in mall shops with the shop, supplier and quantity, not the other purchase orders; a
 * search for another number lists none; an order opens its lines screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {
	/** A purchase order with a line per ware, colour, size and amount given in fours. */
	private static String order(String provid, String cthouseid, String... lines) throws Exception {
		// The head is created first because every line needs the NOTENO it returns. lines is read
		// four values at a time (ware, colour, size, amount), so its length must be a multiple of
		// four or the last read goes past the end.
		JSONObject head = new JSONObject(HttpUtils.doPost("addprovorderh", new JSONObject().put("provid", provid)
				.put("cthouseid", cthouseid), 0));
		String noteno = head.getString("NOTENO");
		for (int i = 0; i < lines.length; i += 4) {
			// Each line is priced 80 with no discount: 3 at 80 is the 240 and 2 at 80 is the 160
			// that the lines screen shows.
			HttpUtils.doPost("addprovorderm", new JSONObject().put("noteno", noteno).put("wareid", lines[i]).put("colorid", lines[i + 1])
					.put("sizeid", lines[i + 2]).put("amount", lines[i + 3]).put("price", 80).put("price0", 80).put("discount", 1), 0);
		}
		return noteno;
	}

	@Test
	public void listsTheMallOrders() throws Exception {
		Mall seller = Mall.seller();
		MainActivity main = Backend.login();
		String provid = ScanBluetoothTest.id("addprovide", new JSONObject().put("provname", "潮流供货").put("provno", "P01"));
		String ware = ScanBluetoothTest.id("addwarecode", new JSONObject().put("wareno", "A100").put("warename", "衬衫").put("units", "件"));
		String ware2 = ScanBluetoothTest.id("addwarecode", new JSONObject().put("wareno", "B200").put("warename", "长裤").put("units", "条"));
		String red = ScanBluetoothTest.id("addcolor", new JSONObject().put("colorname", "红色"));
		String blue = ScanBluetoothTest.id("addcolor", new JSONObject().put("colorname", "蓝色"));
		String xl = ScanBluetoothTest.id("addsizecode", new JSONObject().put("sizename", "XL"));
		// first has two lines totalling 5 pieces and second has one line of 4. other has an empty
		// cthouseid, so it is not a mall order and must stay out of the history.
		String first = order(provid, seller.cthouseid, ware, red, xl, "3", ware2, blue, xl, "2");
		String second = order(provid, seller.cthouseid, ware, red, xl, "4");
		String other = order(provid, "", ware, red, xl, "9");

		OrderHistoryActivity history = Backend.start(new Intent(main, OrderHistoryActivity.class));
		ListView lv = (ListView) history.findViewById(R.id.lv_provorderh);
		Screens.rows(lv, 2);
		String rows = Screens.text(lv, 0) + Screens.text(lv, 1);
		// The totals 5 (3 + 2) and 4 appear with the supplier name, while neither the other
		// order's number nor its quantity of 9 may.
		assertTrue(rows, rows.contains(first) && rows.contains(second) && rows.contains("潮流供货") && rows.contains("5")
				&& rows.contains("4") && !rows.contains(other) && !rows.contains(", 9,"));

		// A number matching no order empties the list; clearing the box and searching again brings
		// both rows back.
		Backend.type(history, R.id.et_quick_search2, "XX0000");
		Backend.click(history, R.id.img_common_find);
		Screens.rows(lv, 0);
		Backend.type(history, R.id.et_quick_search2, "");
		Backend.click(history, R.id.img_common_find);
		Screens.rows(lv, 2);
		// Row order is not assumed; the row holding first, the two-line order, is clicked.
		lv.performItemClick(null, Screens.text(lv, 0).contains(first) ? 0 : 1, 0);
		Intent it = Backend.nextStarted(history);
		assertEquals(ProvorderhOrderHistoryActivity.class.getName(), it.getComponent().getClassName());

		// The order's lines by ware and colour with its supplier and total; a line
		// opens its ware's cells by colour and size.
		final ProvorderhOrderHistoryActivity note = Backend.start(it);
		ListView lines = (ListView) note.findViewById(R.id.lv_provorderh_add_add);
		Screens.rows(lines, 2);
		String shown = Screens.text(lines, 0) + Screens.text(lines, 1);
		assertTrue(shown, shown.contains("衬衫") && shown.contains("长裤") && shown.contains("240") && shown.contains("160"));
		// The sum is 3 + 2 = 5.
		assertEquals("5", ((android.widget.TextView) note.findViewById(R.id.tv_showSumAmount_provorderh)).getText().toString());
		assertEquals("潮流供货", ((android.widget.TextView) note.findViewById(R.id.tv_provorderh_add_provideName)).getText().toString());
		int at = Screens.text(lines, 0).contains("衬衫") ? 0 : 1;
		lines.performItemClick(null, at, 0);
		final WareoutmOrderHistoryActivity ware1;
		// the line's answer comes once the screen shows, as on a device: its fields have focus then
		synchronized (Backend.get()) {
			ware1 = Backend.start(Backend.nextStarted(note));
		}
		// Polls the size table until the shirt's 3 pieces appear, since the line's data arrives
		// after the screen starts.
		Backend.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return Screens.text(ware1.findViewById(R.id.tablelayout)).contains("3");
			}
		});
		assertEquals("A100", ((android.widget.TextView) ware1.findViewById(R.id.et_wareinmmodi_huohao)).getText().toString());
		assertEquals("3", ((android.widget.TextView) ware1.findViewById(R.id.tv_warem_quickadd_totalAmount)).getText().toString());
	}

	/**
	 * Pulling the mall order history down loads it again from the first page: an order deleted
	 * meanwhile is no longer listed.
	 */
	@Test
	public void pullToRefreshDropsADeletedOrder() throws Exception {
		Mall seller = Mall.seller();
		MainActivity main = Backend.login();
		String provid = ScanBluetoothTest.id("addprovide", new JSONObject().put("provname", "潮流供货").put("provno", "P01"));
		String ware = ScanBluetoothTest.id("addwarecode", new JSONObject().put("wareno", "A100").put("warename", "衬衫").put("units", "件"));
		String red = ScanBluetoothTest.id("addcolor", new JSONObject().put("colorname", "红色"));
		String xl = ScanBluetoothTest.id("addsizecode", new JSONObject().put("sizename", "XL"));
		String first = order(provid, seller.cthouseid, ware, red, xl, "3");
		String second = order(provid, seller.cthouseid, ware, red, xl, "4");

		OrderHistoryActivity history = Backend.start(new Intent(main, OrderHistoryActivity.class));
		ListView lv = (ListView) history.findViewById(R.id.lv_provorderh);
		Screens.rows(lv, 2);
		// The order is deleted on the backend only; the list keeps showing it until it reloads.
		HttpUtils.doPost("delprovorderhbyid", new JSONObject().put("noteno", second), 0);
		// The listener is read from SwipeRefreshLayout's private mListener field and called
		// directly, in place of a swipe gesture.
		android.support.v4.widget.SwipeRefreshLayout layout = (android.support.v4.widget.SwipeRefreshLayout) history
				.findViewById(R.id.swipeLayout);
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener"))
				.onRefresh();
		// Only first remains, so the list was replaced; appending would have left three rows.
		Screens.rows(lv, 1);
		assertTrue(Screens.text(lv, 0), Screens.text(lv, 0).contains(first));
	}

	/** A line of a mall order opens its ware with the order's price type as text. */
	@Test
	public void aLineOpensWithThePriceType() throws Exception {
		Mall seller = Mall.seller();
		MainActivity main = Backend.login();
		String provid = ScanBluetoothTest.id("addprovide", new JSONObject().put("provname", "潮流供货").put("provno", "P01"));
		String ware = ScanBluetoothTest.id("addwarecode", new JSONObject().put("wareno", "A100").put("warename", "衬衫").put("units", "件"));
		String red = ScanBluetoothTest.id("addcolor", new JSONObject().put("colorname", "红色"));
		String xl = ScanBluetoothTest.id("addsizecode", new JSONObject().put("sizename", "XL"));
		order(provid, seller.cthouseid, ware, red, xl, "3");

		OrderHistoryActivity history = Backend.start(new Intent(main, OrderHistoryActivity.class));
		ListView lv = (ListView) history.findViewById(R.id.lv_provorderh);
		Screens.rows(lv, 1);
		lv.performItemClick(null, 0, 0);
		ProvorderhOrderHistoryActivity note = Backend.start(Backend.nextStarted(history));
		ListView lines = (ListView) note.findViewById(R.id.lv_provorderh_add_add);
		Screens.rows(lines, 1);
		lines.performItemClick(null, 0, 0);
		Intent it = Backend.nextStarted(note);
		assertEquals(WareoutmOrderHistoryActivity.class.getName(), it.getComponent().getClassName());
		// Only the presence of the extra is checked, not its value.
		assertNotNull(it.getStringExtra("prov_pricetype"));
	}
}
