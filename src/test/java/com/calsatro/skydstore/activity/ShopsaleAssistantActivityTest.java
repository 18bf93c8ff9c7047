package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.singleSell.ShopsalehAdd2Activity;
import com.calsatro.skydstore.sell.SaleSteps;

/** J44: the sales assistant opened from a retail note shows the shop's stock left after the sale. */
@RunWith(RobolectricTestRunner.class)
public class ShopsaleAssistantActivityTest {
	@Test
	public void showsStockLeftPerColourAndSize() throws Exception {
		MainActivity main = Backend.login();
		SaleSteps.openingStock(SaleSteps.seed());
		ShopsalehAdd2Activity add = SaleSteps.retailNote(main);
		Backend.click(add, R.id.btn_shopsale_xszs);
		final ShopsaleAssistantActivity assistant = Backend.start(Backend.nextStarted(add));
		Backend.click(assistant, R.id.btn_saleassistant_search);
		final ListView list = (ListView) assistant.findViewById(R.id.lv_saleassistant);
		Backend.waitFor(() -> list.getAdapter() != null && SaleSteps.rows(list).size() == 2);
		List<String> rows = SaleSteps.rows(list);
		assertTrue(rows.toString(), rows.get(0).contains("红色") && rows.get(0).contains("8"));
		assertTrue(rows.toString(), rows.get(1).contains("蓝色") && rows.get(1).contains("9"));
		assertEquals("17", SaleSteps.text(assistant, R.id.tv_wareouth_showSumAmount));
	}
}
