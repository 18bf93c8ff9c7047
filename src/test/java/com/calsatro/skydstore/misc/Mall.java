package com.calsatro.skydstore.misc;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.shoppingmall.activity.BuyersMallActivity;
import com.calsatro.skydstore.utils.HttpUtils;

/** A seller's mall shop with two goods (the second new), made as the seller's screens send it (test input). */
final class Mall {
	String sellerName, sellerId, sellerEp;
	/** The shop's name, its own among the shops of the other tests' accounts. */
	String name = "潮流服饰" + System.nanoTime() % 100000;
	String cthouseid;
	String ware1, ware2, red, blue, xl;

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

	/**
	 * The logged-in buyer asks to join the seller's account, the seller agrees and books the buyer
	 * as its customer custid (as their dealer screens send it); the buyer stays logged in.
	 */
	void join(String custid) throws Exception {
		String buyer = com.calsatro.skydstore.activity.MainActivity.accid, buyerEp = com.calsatro.skydstore.activity.MainActivity.epid;
		HttpUtils.doPost("addmyselleracclink", new JSONObject().put("sellaccname", sellerName).put("request", "加盟"), 0);
		com.calsatro.skydstore.activity.MainActivity.accid = sellerId;
		com.calsatro.skydstore.activity.MainActivity.epid = sellerEp;
		HttpUtils.doPost("addmybuyer", new JSONObject().put("buyaccid", buyer).put("tag", "1").put("refuse", ""), 0);
		String link = new JSONObject(HttpUtils.doPost("mybuyerlist", new JSONObject(), 0)).getJSONArray("rows").getJSONObject(0).getString("ID");
		HttpUtils.doPost("updatemybuyerbyid", new JSONObject().put("id", link).put("sellcustid", custid), 0);
		com.calsatro.skydstore.activity.MainActivity.accid = buyer;
		com.calsatro.skydstore.activity.MainActivity.epid = buyerEp;
	}

	/** This shop's purchasing screen as the buyers' mall opens it. */
	com.calsatro.skydstore.shoppingmall.activity.PurchaseordersMallActivity open(com.calsatro.skydstore.activity.MainActivity main) {
		BuyersMallActivity[] mall = new BuyersMallActivity[1];
		int at = shops(main, mall);
		((android.widget.ListView) mall[0].findViewById(R.id.lv_guestvip)).performItemClick(null, at, 0);
		return Backend.start(Backend.nextStarted(mall[0]));
	}

	/** The list of a page of the purchasing screen (2 the cart, 3 the ranked cart), once shown. */
	static android.widget.ListView page(final com.calsatro.skydstore.shoppingmall.activity.PurchaseordersMallActivity shop, final int page, final int id) {
		((android.support.v4.view.ViewPager) shop.findViewById(R.id.viewpager_wareoutcash)).setCurrentItem(page);
		final android.widget.ListView[] lv = new android.widget.ListView[1];
		Backend.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				for (android.support.v4.app.Fragment f : shop.getSupportFragmentManager().getFragments()) {
					if (f.getClass() == (page == 2 ? com.calsatro.skydstore.shoppingmall.fragment.PurchaseorderDonefragment.class
							: com.calsatro.skydstore.shoppingmall.fragment.PurchaseorderSortfragment.class) && f.getView() != null) {
						lv[0] = (android.widget.ListView) f.getView().findViewById(id);
					}
				}
				return lv[0] != null;
			}
		});
		return lv[0];
	}

	static String inDays(int days) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + days * 86400000L));
	}

	static Mall seller() throws Exception {
		Mall m = new Mall();
		Backend.login();
		m.sellerName = com.calsatro.skydstore.activity.MainActivity.accname;
		m.sellerId = com.calsatro.skydstore.activity.MainActivity.accid;
		m.sellerEp = com.calsatro.skydstore.activity.MainActivity.epid;
		m.ware1 = ScanBluetoothTest.id("addwarecode", new JSONObject().put("wareno", "A100").put("warename", "衬衫")
				.put("units", "件").put("retailsale", 120));
		m.ware2 = ScanBluetoothTest.id("addwarecode", new JSONObject().put("wareno", "B200").put("warename", "长裤")
				.put("units", "条").put("retailsale", 90));
		m.red = ScanBluetoothTest.id("addcolor", new JSONObject().put("colorname", "红色"));
		m.blue = ScanBluetoothTest.id("addcolor", new JSONObject().put("colorname", "蓝色"));
		m.xl = ScanBluetoothTest.id("addsizecode", new JSONObject().put("sizename", "XL"));
		JSONObject shop = new JSONObject(HttpUtils.doPostBuy("addcityhouse", new JSONObject().put("cthousename", m.name)
				.put("address", "中山路8号").put("tel", "13800000000").put("remark", "批发")
				.put("warereclist", new JSONArray().put(new JSONObject().put("wareid", m.ware1))), 0));
		m.cthouseid = shop.getString("msg");
		for (String w : new String[] { m.ware1, m.ware2 }) {
			HttpUtils.doPostBuy("addcityhouseware", new JSONObject().put("cthouseid", m.cthouseid).put("wareid", w)
					.put("citysale", w.equals(m.ware1) ? 80 : 60).put("opendate", w.equals(m.ware1) ? inDays(5) : "")
					.put("newtag", w.equals(m.ware1) ? "0" : "1"), 0);
		}
		return m;
	}
}
