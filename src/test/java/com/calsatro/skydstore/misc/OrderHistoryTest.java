package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.shoppingmall.activity.OrderHistoryActivity;
import com.calsatro.skydstore.shoppingmall.activity.ProvorderhOrderHistoryActivity;
import com.calsatro.skydstore.utils.HttpUtils;

/**
 * J161 (list): the buyer's mall order history (opened from the buyers' mall) lists today's orders
 * placed in mall shops with the shop, supplier and quantity, not the other purchase orders; a
 * search for another number lists none; an order opens its lines screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {
	private static String order(String provid, String cthouseid, String wareid, int amount) throws Exception {
		JSONObject head = new JSONObject(HttpUtils.doPost("addprovorderh", new JSONObject().put("provid", provid)
				.put("cthouseid", cthouseid), 0));
		String noteno = head.getString("NOTENO");
		HttpUtils.doPost("addprovorderm", new JSONObject().put("noteno", noteno).put("wareid", wareid).put("amount", amount)
				.put("price", 80), 0);
		return noteno;
	}

	@Test
	public void listsTheMallOrders() throws Exception {
		Mall seller = Mall.seller();
		MainActivity main = Backend.login();
		String provid = ScanBluetoothTest.id("addprovide", new JSONObject().put("provname", "潮流供货").put("provno", "P01"));
		String ware = ScanBluetoothTest.id("addwarecode", new JSONObject().put("wareno", "A100").put("warename", "衬衫"));
		String first = order(provid, seller.cthouseid, ware, 3);
		String second = order(provid, seller.cthouseid, ware, 4);
		String other = order(provid, "", ware, 9);

		OrderHistoryActivity history = Backend.start(new Intent(main, OrderHistoryActivity.class));
		ListView lv = (ListView) history.findViewById(R.id.lv_provorderh);
		Screens.rows(lv, 2);
		String rows = Screens.text(lv, 0) + Screens.text(lv, 1);
		assertTrue(rows, rows.contains(first) && rows.contains(second) && rows.contains("潮流供货") && rows.contains("3")
				&& rows.contains("4") && !rows.contains(other) && !rows.contains(", 9,"));

		Backend.type(history, R.id.et_quick_search2, "XX0000");
		Backend.click(history, R.id.img_common_find);
		Screens.rows(lv, 0);
		Backend.type(history, R.id.et_quick_search2, "");
		Backend.click(history, R.id.img_common_find);
		Screens.rows(lv, 2);
		lv.performItemClick(null, 0, 0);
		Intent it = Backend.nextStarted(history);
		assertEquals(ProvorderhOrderHistoryActivity.class.getName(), it.getComponent().getClassName());
	}
}
