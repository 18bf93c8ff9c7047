package com.calsatro.skydstore.activity.Sell.clientOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.sell.SaleSteps;

/** A customer order (客户订单) made from its menu list, its lines added, listed back with its totals. */
@RunWith(RobolectricTestRunner.class)
public class CustorderhActivityTest {
	@Test
	public void makesANoteWithLinesAndListsIt() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		String[] made = SaleSteps.document(main, CustorderhActivity.class, "1301", R.id.tv_wareouth_add_danjuhao, R.id.img_wareouth_add_quickadd, "请先选择客户信息", R.id.re_wareouth_add_customer, R.id.helpLV);
		assertTrue(made[1], made[1].contains(made[0]) && made[1].contains("张三商行") && made[1].contains("|3|300"));
		assertEquals("3", made[2]);
	}
}
