package com.calsatro.skydstore.activity.Sell.singleSell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.sell.SaleSteps;

/** J42: a retail note opened from 零售开单, its shop picked, two sizes of a ware added, listed back. */
@RunWith(RobolectricTestRunner.class)
public class ShopsalehAdd2ActivityTest {
	@Test
	public void opensANoteAddsLinesAndListsItBack() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		final ShopsalehAdd2Activity add = Backend.open(main, ShopsalehAdd2Activity.class, "1201", "零售开单");
		Backend.click(add, R.id.btn_shopsaleh_add);
		Backend.waitFor(() -> SaleSteps.text(add, R.id.tv_shopsaleh_add_danjuhao).length() > 0);
		String noteno = SaleSteps.text(add, R.id.tv_shopsaleh_add_danjuhao);
		// No shop yet: the quick add is refused with the screen's message.
		Backend.click(add, R.id.img_shopsaleh_add_quickadd);
		SaleSteps.waitToast("请先选择店铺信息");
		SaleSteps.pick(add, R.id.re_shopsaleh_add_house, R.id.lv_shop_help, 0);
		assertEquals("一号店", SaleSteps.text(add, R.id.tv_shopsaleh_add_shopName));

		SaleSteps.quickAdd(add, R.id.img_shopsaleh_add_quickadd, "2", "1");
		SaleSteps.waitText(add, R.id.tv_shopsaleh_showSumAmount, "3");
		assertEquals("300.00", SaleSteps.text(add, R.id.tv_shopsaleh_showTotalMoney));
		List<String> lines = SaleSteps.rows((ListView) add.findViewById(R.id.id_stickylayout_innerscrollview));
		assertTrue(lines.toString(), lines.size() >= 1 && lines.get(0).contains("A001"));

		final ShopsalehActivity history = Backend.start(new Intent(add, ShopsalehActivity.class));
		final ListView notes = (ListView) history.findViewById(R.id.lv_wareinh);
		Backend.waitFor(() -> notes.getAdapter() != null && SaleSteps.rows(notes).size() == 1);
		assertTrue(SaleSteps.rows(notes).toString(), SaleSteps.rows(notes).get(0).contains(noteno));
		assertEquals("3", SaleSteps.text(history, R.id.tv_totalSum));
	}
}
