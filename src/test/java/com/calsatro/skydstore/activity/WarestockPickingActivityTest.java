package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.sell.SaleSteps;

/**
 * J54 (from 商品批发拣货, as 配货 itself is closed in the menu): a distribution note opened, the quick
 * add refused before a shop is picked, then shop, customer and 2 + 1 of the ware distributed and
 * shown under 已配.
 */
@RunWith(RobolectricTestRunner.class)
public class WarestockPickingActivityTest {
	@Test
	public void distributesWaresToACustomer() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		WarestockPickingActivity picking = Backend.open(main, WarestockPickingActivity.class, "1310", "商品批发拣货");
		Backend.click(picking, R.id.img_common_add);
		final WareDistributionAddActivity add = Backend.start(Backend.nextStarted(picking));
		Backend.waitFor(() -> SaleSteps.text(add, R.id.tv_wareouth_add_danjuhao).length() > 0);
		Backend.click(add, R.id.img_wareouth_add_quickadd);
		SaleSteps.waitToast("请先选择店铺");
		SaleSteps.pick(add, R.id.re_wareouth_add_house, R.id.lv_shop_help, 0);
		SaleSteps.pick(add, R.id.re_wareouth_add_customer, R.id.helpLV, 0);
		assertEquals("张三商行", SaleSteps.text(add, R.id.tv_wareouth_add_custName));
		SaleSteps.quickAdd(add, R.id.img_wareouth_add_quickadd, "2", "1");
		Backend.waitFor(() -> {
			for (ListView l : listViews(add.getWindow().getDecorView())) {
				if (l.getAdapter() != null && SaleSteps.rows(l).toString().contains("A001")) {
					return true;
				}
			}
			return false;
		});

		// J55: the new note waits in 商品批发拣货's first tab (not yet submitted).
		final String noteno = SaleSteps.text(add, R.id.tv_wareouth_add_danjuhao);
		final WarestockPickingActivity again = Backend.open(main, WarestockPickingActivity.class, "1310", "商品批发拣货");
		Backend.waitFor(() -> {
			for (ListView l : listViews(again.getWindow().getDecorView())) {
				if (l.getAdapter() != null && SaleSteps.rows(l).toString().contains(noteno)) {
					return SaleSteps.rows(l).toString().contains("张三商行");
				}
			}
			return false;
		});
	}

	private static java.util.List<ListView> listViews(android.view.View v) {
		java.util.List<ListView> out = new java.util.ArrayList<ListView>();
		if (v instanceof ListView) {
			out.add((ListView) v);
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				out.addAll(listViews(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
