/*
 * Seeds books, items and a payment way through backend requests, then drives the receivable
 * register for shop 55. entry opens the add screen from the register and fills it through pick,
 * which starts each helper screen from the intent the add screen sent, clicks a row, and hands the
 * helper's result back by hand. Later checks either reopen the register or query the server
 * directly, so they read stored data rather than what an earlier screen still shows.
 */
package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.PaywayHelpActivity;
import com.calsatro.skydstore.bill.activity.AccoutBookHelpActivity;
import com.calsatro.skydstore.bill.activity.BookAddKeepingActivity;
import com.calsatro.skydstore.bill.activity.BookTypeHelpActivity;
import com.calsatro.skydstore.bill.activity.LoginbookRecordActivity;
import com.calsatro.skydstore.utils.HttpUtils;

/**
 * A shop's receivable register (opened from the shop's screen): an entry refused without its
 * book, then two entries made with book, payment way and item picked, listed back with their names;
 * one's item changed; a payable entry made and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginbookRecordTest {
	/**
	 * Helper lists fill in after their screen starts, so this waits until the adapter has at least
	 * one row; a list that stays empty keeps it waiting.
	 */
	private static AdapterView<?> list(Activity a, int id) {
		final AdapterView<?> lv = (AdapterView<?>) a.findViewById(id);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
			}
		});
		return lv;
	}

	private static void pick(Activity from, int button, int listId, int row) {
		Backend.click(from, button);
		Intent it = Backend.nextStarted(from);
		Activity help = Backend.start(it);
		AdapterView<?> lv = list(help, listId);
		lv.performItemClick(null, row, 0);
		// Delivers the helper's result code and intent to the caller's onActivityResult, as
		// returning from the helper would.
		shadowOf(from).receiveResult(it, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
	}

	/**
	 * book and item are row positions in the helpers' lists; the payment way always takes row 0.
	 */
	private static void entry(LoginbookRecordActivity record, int book, int item, boolean emptyFirst) {
		Backend.click(record, R.id.img_common_add);
		Intent it = Backend.nextStarted(record);
		assertEquals(BookAddKeepingActivity.class.getName(), it.getComponent().getClassName());
		BookAddKeepingActivity add = Backend.start(it);
		if (emptyFirst) {
			// Saving before any pick is refused for the missing book.
			Backend.click(add, R.id.housenotice);
			Screens.toast("请选择账本");
		}
		pick(add, R.id.typeimgBtn_wc_f, R.id.lv_accbook_help, book);
		// 现金 is the only payment way seeded, so it is row 0.
		pick(add, R.id.brandimgBtn_wc_f, R.id.helpLV, 0);
		pick(add, R.id.seasonimgBtn_wc_f, R.id.viewgroup_add_type, item);
		Backend.click(add, R.id.housenotice);
		Screens.toast("操作成功");
		ShadowToast.reset();
	}

	@Test
	public void addsEntriesAndListsThem() throws Exception {
		MainActivity main = Backend.login();
		Books.book("门店", "0");
		Books.book("网店", "0");
		Books.item("货款", 1);
		Books.item("押金", 1);
		Books.item("进货款", 2);
		HttpUtils.doPost("addpayway", new JSONObject().put("payname", "现金").put("payno", "01"), 0);

		Intent it = new Intent(main, LoginbookRecordActivity.class);
		// Shop 55 is the one both entries belong to and the one the later server queries ask
		// about.
		it.putExtra("houseid", "55");
		LoginbookRecordActivity record = Backend.start(it);
		// First entry: book row 0 with item row 0, tried empty first; second: book row 1 with item
		// row 1.
		entry(record, 0, 0, true);
		entry(record, 1, 1, false);

		LoginbookRecordActivity again = Backend.start(it);
		// The receivable list lives in the first fragment of the pager.
		Fragment f = again.getSupportFragmentManager().getFragments().get(0);
		final AdapterView<?> lv = (AdapterView<?>) f.getView().findViewById(R.id.infoList);
		Screens.rows(lv, 2);
		String rows = Screens.text(lv, 0) + Screens.text(lv, 1);
		assertTrue(rows, rows.contains("门店") && rows.contains("网店") && rows.contains("货款") && rows.contains("押金")
				&& rows.contains("现金"));

		// the 货款 entry's item changed to 押金 (the modify names no entry: its shop and book do)
		int paid = Screens.text(lv, 0).contains("货款") ? 0 : 1;
		lv.performItemClick(null, paid, 0);
		BookAddKeepingActivity modi = Backend.start(Backend.nextStarted(again));
		// Item row 1 is the same one the second entry picked, so both entries end up with 押金.
		pick(modi, R.id.seasonimgBtn_wc_f, R.id.viewgroup_add_type, 1);
		Backend.click(modi, R.id.housenotice);
		Screens.toast("修改成功");
		String items = Books.post("listbookhousepay", new JSONObject().put("houseid", "55")).toString();
		// No 货款 is left and 押金 occurs twice: splitting on a word found twice gives three pieces.
		assertTrue(items, !items.contains("货款") && items.split("押金").length == 3);

		// a payable entry made on the second page, then deleted from its row
		((android.support.v4.view.ViewPager) again.findViewById(R.id.viewpager_wareoutcash)).setCurrentItem(1);
		// With the pager on its second page, the add screen's entry is made as a payable.
		entry(again, 0, 0, false);
		LoginbookRecordActivity third = Backend.start(it);
		((android.support.v4.view.ViewPager) third.findViewById(R.id.viewpager_wareoutcash)).setCurrentItem(1);
		// The payable list is in the second fragment.
		final AdapterView<?> payables = (AdapterView<?>) third.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.infoList);
		Screens.rows(payables, 1);
		payables.getAdapter().getView(0, null, payables).findViewById(R.id.btn_delete).performClick();
		// Confirming the alert deletes the payable entry.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.toast("删除成功");
		// Only the two receivable entries remain for shop 55.
		assertEquals(2, Books.post("listbookhousepay", new JSONObject().put("houseid", "55")).getInt("total"));
	}
}
