package com.calsatro.skydstore.misc;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.shoppingmall.activity.BuyersMallActivity;
import com.calsatro.skydstore.utils.HttpUtils;

/** A seller's mall shop with two goods, made as the seller's screens send it (test input). */
final class Mall {
	String sellerName;
	/** The shop's name, its own among the shops of the other tests' accounts. */
	String name = "潮流服饰" + System.nanoTime() % 100000;
	String cthouseid;
	String ware1, ware2;

	/**
	 * The buyers' mall as the drawer opens it (mall[0]), once its list shows this shop among the
	 * shops of the other tests' accounts; returns the shop's row.
	 */
	int shops(com.calsatro.skydstore.activity.MainActivity main, BuyersMallActivity[] mall) {
		mall[0] = Backend.start(new android.content.Intent(main, BuyersMallActivity.class));
		final android.widget.ListView lv = (android.widget.ListView) mall[0].findViewById(R.id.lv_guestvip);
		final int[] row = { -1 };
		Backend.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; lv.getAdapter() != null && i < Screens.count(lv); i++) {
					if (Screens.text(lv, i).contains(name)) {
						row[0] = i;
					}
				}
				return row[0] >= 0;
			}
		});
		return row[0];
	}

	static String inDays(int days) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + days * 86400000L));
	}

	static Mall seller() throws Exception {
		Mall m = new Mall();
		Backend.login();
		m.sellerName = com.calsatro.skydstore.activity.MainActivity.accname;
		m.ware1 = ScanBluetoothTest.id("addwarecode", new JSONObject().put("wareno", "A100").put("warename", "衬衫")
				.put("units", "件").put("retailsale", 120));
		m.ware2 = ScanBluetoothTest.id("addwarecode", new JSONObject().put("wareno", "B200").put("warename", "长裤")
				.put("units", "条").put("retailsale", 90));
		ScanBluetoothTest.id("addcolor", new JSONObject().put("colorname", "红色"));
		ScanBluetoothTest.id("addcolor", new JSONObject().put("colorname", "蓝色"));
		ScanBluetoothTest.id("addsizecode", new JSONObject().put("sizename", "XL"));
		JSONObject shop = new JSONObject(HttpUtils.doPostBuy("addcityhouse", new JSONObject().put("cthousename", m.name)
				.put("address", "中山路8号").put("tel", "13800000000").put("remark", "批发")
				.put("warereclist", new JSONArray().put(new JSONObject().put("wareid", m.ware1))), 0));
		m.cthouseid = shop.getString("msg");
		for (String w : new String[] { m.ware1, m.ware2 }) {
			HttpUtils.doPostBuy("addcityhouseware", new JSONObject().put("cthouseid", m.cthouseid).put("wareid", w)
					.put("citysale", w.equals(m.ware1) ? 80 : 60).put("opendate", w.equals(m.ware1) ? inDays(5) : ""), 0);
		}
		return m;
	}
}
