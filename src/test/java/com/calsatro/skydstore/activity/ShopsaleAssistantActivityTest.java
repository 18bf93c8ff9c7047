/*
 * Tests the sales assistant opened from a retail note, and 产品分布 opened from one of its rows.
 * Opening stock goes to the note's shop, and 5 pieces go to a second shop. The assistant must list
 * only the first shop's remaining stock for each colour and size. The ware is then given a colour
 * and a size group, so that the 产品分布 pickers offer choices. There a size must be refused until a
 * ware is picked, and the stock of the picked colour and size is listed for each shop.
 */
package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.singleSell.ShopsalehAdd2Activity;
import com.calsatro.skydstore.sell.SaleSteps;

/**
 * The sales assistant opened from a retail note shows the note's shop's stock left after the
 * sale (not another shop's); 产品分布 the stock of a colour and size in each shop.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopsaleAssistantActivityTest {
	@Test
	public void showsStockLeftPerColourAndSize() throws Exception {
		MainActivity main = Backend.login();
		String[] seeded = SaleSteps.seed();
		SaleSteps.openingStock(seeded);
		// 5 red M in a second shop
		String red = SaleSteps.post("colorlist").optJSONArray("rows").optJSONObject(0).optString("COLORID");
		JSONArray sizes = SaleSteps.post("sizecodelist").optJSONArray("rows");
		String house2 = SaleSteps.post("addwarehouse", "housename", "二号店").optString("msg");
		SaleSteps.post("addfirsthousembatch", "noteno", "FH2", "wareid", seeded[2], "houseid", house2, "price", "50", "colorsizelist",
				new JSONArray().put(new JSONObject().put("colorid", red).put("sizeid", sizes.optJSONObject(0).optString("SIZEID")).put("amount", "5")));

		ShopsalehAdd2Activity add = SaleSteps.retailNote(main);
		Backend.click(add, R.id.btn_shopsale_xszs);
		final ShopsaleAssistantActivity assistant = Backend.start(Backend.nextStarted(add));
		Backend.click(assistant, R.id.btn_saleassistant_search);
		final ListView list = (ListView) assistant.findViewById(R.id.lv_saleassistant);
		// Two rows are expected, one for each colour with stock in the note's shop; the second
		// shop's stock must not appear.
		Backend.waitFor(() -> list.getAdapter() != null && SaleSteps.rows(list).size() == 2);
		List<String> rows = SaleSteps.rows(list);
		assertTrue(rows.toString(), rows.get(0).contains("红色") && rows.get(0).contains("8"));
		assertTrue(rows.toString(), rows.get(1).contains("蓝色") && rows.get(1).contains("9"));
		// The footer sums the rows: 8 + 9 = 17.
		assertEquals("17", SaleSteps.text(assistant, R.id.tv_wareouth_showSumAmount));

		// the ware made to come in red, sizes M and L (group G), for the pickers of 产品分布
		SaleSteps.post("writewarecolor", "wareid", seeded[2], "colorid", red, "value", "1");
		// Every size is moved into group G, so that the ware's size group below covers all of
		// them.
		for (int i = 0; i < sizes.length(); i++) {
			SaleSteps.post("updatesizecodebyid", "sizeid", sizes.optJSONObject(i).optString("SIZEID"), "groupno", "G");
		}
		SaleSteps.post("updatewarecodebyid", "wareid", seeded[2], "sizegroupno", "G");
		// A row tap opens a dialog whose 产品分布 button starts the distribution screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_saleassistant_cpfb).performClick();
		ProductDistributionActivity where = Backend.start(Backend.nextStarted(assistant));
		// a size before the ware: refused
		SaleSteps.pick(where, R.id.rlyt_product_size, R.id.helpLV, 0);
		SaleSteps.waitToast("请先选择商品资料！");
		// The ware is picked first, then a colour, then a size; the shop list is expected only
		// after all three.
		SaleSteps.pick(where, R.id.img_product_huohao, R.id.wareLV_wh, 0);
		SaleSteps.pick(where, R.id.rlyt_product_color, R.id.helpLV, 0);
		SaleSteps.pick(where, R.id.rlyt_product_size, R.id.helpLV, 0);
		final ListView shops = (ListView) where.findViewById(R.id.lv_product_distribut);
		Backend.waitFor(() -> shops.getAdapter() != null && SaleSteps.rows(shops).size() == 2);
		// The first shop shows 8 red pieces of the first size left after the sale, and the second
		// shop shows its 5.
		assertEquals("[一号店|8, 二号店|5]", SaleSteps.rows(shops).toString());
	}
}
