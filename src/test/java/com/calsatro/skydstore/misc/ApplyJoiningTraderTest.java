/*
 * Uses the Mall fixture's seller to find that shop's row in the buyers' mall. It then follows each
 * started intent from the row to the purchasing screen and on to the application form, starting
 * each screen by hand. The form is checked for the seller's name, submitted once with an empty
 * name and once filled in, and the result it returns is read. A second pass through the mall
 * checks the joined flag the row now passes on.
 */
package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.shoppingmall.activity.ApplyJoiningTraderActivity;
import com.calsatro.skydstore.shoppingmall.activity.BuyersMallActivity;
import com.calsatro.skydstore.shoppingmall.activity.PurchaseordersMallActivity;

/**
 * From a mall shop's purchasing screen a buyer applies to join the shop's account (shown
 * with the seller's account); an application without a name is refused; afterwards the mall lists
 * the shop as joined, waiting for review.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyJoiningTraderTest {
	@Test
	public void appliesToJoinTheSeller() throws Exception {
		Mall seller = Mall.seller();
		MainActivity main = Backend.login();
		// shops fills this one-element array with the mall it opened and returns the seller's row
		// position in that mall's list.
		BuyersMallActivity[] openedmall = new BuyersMallActivity[1];
		int atmall = seller.shops(main, openedmall);
		BuyersMallActivity mall = openedmall[0];
		ListView lv = (ListView) mall.findViewById(R.id.lv_guestvip);
		lv.performItemClick(null, atmall, 0);
		PurchaseordersMallActivity shop = Backend.start(Backend.nextStarted(mall));
		Backend.click(shop, R.id.todingdan);
		Intent it = Backend.nextStarted(shop);
		assertEquals(ApplyJoiningTraderActivity.class.getName(), it.getComponent().getClassName());
		final ApplyJoiningTraderActivity apply = Backend.start(it);
		// The seller's name fills in after the screen starts, so wait until the field has text
		// before comparing it.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) apply.findViewById(R.id.edt_name_qiye)).getText().length() > 0;
			}
		});
		assertEquals(seller.sellerName, ((TextView) apply.findViewById(R.id.edt_name_qiye)).getText().toString());
		Backend.type(apply, R.id.edt_name_gv_aa, "13900000000");
		// The name is cleared so the first save is refused.
		Backend.type(apply, R.id.tv_startTime_name, "");
		Backend.click(apply, R.id.btn_save_gv_m);
		Screens.toast("请确保姓名不能为空");
		Backend.type(apply, R.id.tv_startTime_name, "李四");
		Backend.click(apply, R.id.btn_save_gv_m);
		Screens.toast("申请成功，请等待回复");
		// Result code and text the form hands back to the screen that started it.
		assertEquals(144, shadowOf(apply).getResultCode());
		assertEquals("等待审核", shadowOf(apply).getResultIntent().getStringExtra("Text"));

		BuyersMallActivity[] openedagain = new BuyersMallActivity[1];
		int atagain = seller.shops(main, openedagain);
		BuyersMallActivity again = openedagain[0];
		ListView lv2 = (ListView) again.findViewById(R.id.lv_guestvip);
		lv2.performItemClick(null, atagain, 0);
		// After the application the row passes jxstag 1, where BuyersMallTest sees 0 before any
		// application.
		assertEquals("1", Backend.nextStarted(again).getStringExtra("jxstag"));
	}
}
