package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.sell.SaleSteps;

/** J47: 收款支付 needs a POS terminal; on another device it says so and closes. */
@RunWith(RobolectricTestRunner.class)
public class LklReceiptActivityTest {
	@Test
	public void refusesOnADeviceThatIsNoTerminal() {
		MainActivity main = Backend.login();
		LklReceiptActivity pos = Backend.open(main, LklReceiptActivity.class, "1312", "收款支付");
		SaleSteps.waitToast("该设备不支持智能POS收款！");
		assertTrue(pos.isFinishing());
	}
}
