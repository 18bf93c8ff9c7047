package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.shell.Shell;

/** Recharge records (FragmentCharged in AccountChargeActivity, from the drawer's 账户余额). */
@RunWith(RobolectricTestRunner.class)
public class AccountChargeActivityTest {

	/**
	 * Clicks the entry in the fragment held by menu_frame, then starts the intent MainActivity
	 * launched for a result, so each call gives a fresh screen that loads again.
	 */
	private static AccountChargeActivity open(MainActivity main) {
		main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.linear17)
				.performClick();
		return Backend.start(shadowOf(main).getNextStartedActivityForResult().intent);
	}

	private static String text(AccountChargeActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void rechargeRecordsAreListedWithTheirSum() throws Exception {
		MainActivity main = Backend.login();
		final AccountChargeActivity none = open(main);
		// The progress bar leaving VISIBLE marks the first load as done; reading the total earlier
		// could see the layout's initial text.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return none.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE;
			}
		});
		// Stripping zeros lets "0", "00" or empty pass, while any other digit fails.
		assertEquals("", text(none, R.id.tv_charged_common_totalRecord).replace("0", ""));
		Backend.click(none, R.id.btn_account_charge);
		assertEquals("当前不支持充值操作，如有充值需要请联系客服：400-555-0100", ShadowToast.getTextOfLatestToast());

		// the back end's records of two payments
		Shell.send("addaccmoney", "notedate", "2026-01-05 10:00:00", "curr", "100", "remark", "微信充值");
		Shell.send("addaccmoney", "notedate", "2026-02-06 11:00:00", "curr", "300", "remark", "转账充值");
		final AccountChargeActivity two = open(main);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(text(two, R.id.tv_charged_common_totalRecord));
			}
		});
		// The two payments sum to 100 + 300 = 400.
		assertEquals("400", text(two, R.id.tv_charged_showTotalMoney));
		Backend.type(two, R.id.et_charged_quick_search, "转账");
		Backend.click(two, R.id.img_charged_common_find);
		final ListView lv = (ListView) two.findViewById(R.id.lv_charged);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only footers are subtracted, so a count of 1 means only the 转账充值 record matched
				// "转账".
				return lv.getAdapter().getCount() - lv.getFooterViewsCount() == 1;
			}
		});
		// The recorded payments leave the account's BALCURR at 0.
		assertEquals("0", Shell.send("getaccregbyid").getString("BALCURR"));
	}
}
