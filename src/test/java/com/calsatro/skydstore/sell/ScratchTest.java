package com.calsatro.skydstore.sell;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.singleSell.*;
@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	@Test
	public void t() {
		android.app.Activity main = Backend.login();
		String[] s = SaleSteps.seed();
		final ShopsalehAdd2Activity add = Backend.open(main, ShopsalehAdd2Activity.class, "1201", "零售开单");
		Backend.click(add, R.id.btn_shopsaleh_add);
		Backend.waitFor(() -> SaleSteps.text(add, R.id.tv_shopsaleh_add_danjuhao).length() > 0);
		SaleSteps.pick(add, R.id.re_shopsaleh_add_house, R.id.lv_shop_help, 0);
		org.robolectric.shadows.ShadowLog.stream = System.out;
		try { SaleSteps.quickAdd(add, R.id.img_shopsaleh_add_quickadd, "2", "1"); SaleSteps.waitText(add, R.id.tv_shopsaleh_showSumAmount, "3");} catch (Throwable e) { e.printStackTrace(System.out); }
	}
}
