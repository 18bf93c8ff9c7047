package com.calsatro.skydstore.activity.Sell.clientSell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.sell.SaleSteps;

/** J56: a dealer sales note (客户销售) made from its menu list, its lines added, listed back with its totals. */
@RunWith(RobolectricTestRunner.class)
public class CustSalehActivityTest {
	@Test
	public void makesANoteWithLinesAndListsIt() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		String[] made = SaleSteps.document(main, CustSalehActivity.class, "1314", R.id.tv_wareinh_add_danjuhao, R.id.img_wareinh_add_quickadd, "请先选择店铺", R.id.re_wareinh_add_house, R.id.helpLV);
		assertTrue(made[1], made[1].contains(made[0]) && made[1].contains("|3|"));
		assertEquals("3", made[2]);
	}
}
