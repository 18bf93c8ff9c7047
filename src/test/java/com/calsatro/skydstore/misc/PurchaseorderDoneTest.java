/*
 * Robolectric tests for the shop's order page, the third page of PurchaseordersMallActivity's
 * pager, seeded by order(), which posts order lines straight to the backend. The cases are ware1
 * (衬衫, price 80) in two colours at 2 each and ware2 (长裤, price 60) in one colour at 5. The page
 * waits for the PurchaseorderDonefragment's view, then checks rows, totals, deletion, sorting, the
 * detail editor, the ranked page and search. Results from started activities are handed back by
 * hand with receiveResult, since the test does not return them itself.
 */
package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.shoppingmall.activity.BuyersMallActivity;
import com.calsatro.skydstore.shoppingmall.activity.PurchaseorderDoneDetailActivity;
import com.calsatro.skydstore.shoppingmall.activity.PurchaseordersMallActivity;
import com.calsatro.skydstore.shoppingmall.fragment.PurchaseorderDonefragment;
import com.calsatro.skydstore.utils.HttpUtils;

/**
 * A mall shop's submitted order lines (as the order screen sends them: a line per colour and
 * size) listed by ware with their quantities and totals; a ware's lines deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseorderDoneTest {
	/**
	 * Posts one "addcityorderware" request with one amount line per colour, all at size m.xl and
	 * the same amount, so the ware's quantity is amount × colours (2 × 2 = 4 for two colours at
	 * 2). The other mall tests reuse it to seed carts.
	 */
	static void order(Mall m, String ware, int price, int amount, String... colors) throws Exception {
		JSONArray lines = new JSONArray();
		for (String c : colors) {
			lines.put(new JSONObject().put("colorid", c).put("sizeid", m.xl).put("amount", amount));
		}
		HttpUtils.doPostBuy("addcityorderware", new JSONObject().put("cthouseid", m.cthouseid).put("price", price)
				.put("wareid", ware).put("amountlist", lines), 0);
	}

	@Test
	public void listsAndDeletesTheOrderedWares() throws Exception {
		Mall seller = Mall.seller();
		MainActivity main = Backend.login();
		order(seller, seller.ware1, 80, 2, "11", "12");
		order(seller, seller.ware2, 60, 5, "11");
		// One-element array so seller.shops can hand back the mall activity it opened while
		// returning the shop's row position.
		BuyersMallActivity[] openedmall = new BuyersMallActivity[1];
		int atmall = seller.shops(main, openedmall);
		BuyersMallActivity mall = openedmall[0];
		ListView shops = (ListView) mall.findViewById(R.id.lv_guestvip);
		shops.performItemClick(null, atmall, 0);
		final PurchaseordersMallActivity shop = Backend.start(Backend.nextStarted(mall));
		((ViewPager) shop.findViewById(R.id.viewpager_wareoutcash)).setCurrentItem(2);
		final Fragment[] done = new Fragment[1];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
					// A fragment without a view is not laid out yet, so only one with a view
					// counts.
					if (f instanceof PurchaseorderDonefragment && f.getView() != null) {
						done[0] = f;
					}
				}
				return done[0] != null;
			}
		});
		// Only written inside the Callable, so the array lets the anonymous class assign it.
		ListView lv = (ListView) done[0].getView().findViewById(R.id.lv_guestvip);
		Screens.rows(lv, 2);
		String rows = Screens.text(lv, 0) + Screens.text(lv, 1);
		// 4 is the shirt's two colour lines of 2 each, and 5 is the trousers' single line.
		assertTrue(rows, rows.contains("衬衫") && rows.contains("长裤") && rows.contains("4") && rows.contains("5"));
		// The total sums both wares: 4 + 5 = 9.
		assertEquals("9", ((TextView) done[0].getView().findViewById(R.id.tv_totalSum)).getText().toString());

		// A fresh row view is built from the adapter so its delete button can be clicked without a
		// real layout pass.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_delete).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The delete only goes through once the confirm dialog's positive button is pressed.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.rows(lv, 1);
		// By default the later-ordered ware (长裤) is row 0, so deleting row 0 leaves only the
		// shirt.
		assertTrue(Screens.text(lv, 0).contains("衬衫"));
	}

	/**
	 * The order page lists the wares by number, from the last or (its column tapped) the first;
	 * a ware's cart cells, opened from the order page, show its amounts by colour and size;
	 * changed and saved they replace the ware's cells and its row follows; the ranked page lists
	 * the wares by amount; a search for a ware not in the cart lists none.
	 */
	@Test
	public void editsAWaresQuantitiesAndRanksTheWares() throws Exception {
		Mall seller = Mall.seller();
		MainActivity main = Backend.login();
		order(seller, seller.ware1, 80, 2, seller.red, seller.blue);
		order(seller, seller.ware2, 60, 5, seller.red);
		PurchaseordersMallActivity shop = seller.open(main);
		final ListView lv = Mall.page(shop, 2, R.id.lv_guestvip);
		Screens.rows(lv, 2);
		// Unsorted, the latest ware (长裤) comes first.
		assertTrue(Screens.text(lv, 0).contains("长裤"));
		// Tapping the sortName column turns the order so 衬衫 leads.
		for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
			if (f instanceof PurchaseorderDonefragment) {
				f.getView().findViewById(R.id.sortName).performClick();
			}
		}
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.count(lv) == 2 && Screens.text(lv, 0).contains("衬衫");
			}
		});
		lv.performItemClick(null, 0, 0);
		// Kept so the detail screen's result can be fed back to the shop at the end.
		Intent started = Backend.nextStarted(shop);
		final PurchaseorderDoneDetailActivity detail = Backend.start(started);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The detail table has one cell per colour line, two for the shirt's two colours.
				return Screens.all(detail.findViewById(R.id.tablelayout), EditText.class).size() == 2;
			}
		});
		java.util.List<EditText> cells = Screens.all(detail.findViewById(R.id.tablelayout), EditText.class);
		assertEquals("[2, 2]", "[" + cells.get(0).getText() + ", " + cells.get(1).getText() + "]");
		cells.get(0).setText("6");
		cells.get(1).setText("");
		// An emptied cell counts as zero, so the total is 6 × 80 = 480.00.
		assertEquals("480.00", ((TextView) detail.findViewById(R.id.tv_warem_quickadd_number2)).getText().toString());
		Backend.click(detail, R.id.btn_warem_quickadd_del_all);
		Screens.toast("操作成功");
		// Passes the detail's result to the shop by hand, which makes its row show the new 480.00
		// total.
		shadowOf(shop).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(Screens.text(lv, 0), Screens.text(lv, 0).contains("480.00"));

		ListView ranked = Mall.page(shop, 3, R.id.infoList);
		Screens.rows(ranked, 2);
		String first = Screens.text(ranked, 0), second = Screens.text(ranked, 1);
		// The ranked page orders by quantity: the shirt now has 6, ahead of the trousers' 5.
		assertTrue(first + second, first.contains("衬衫") && first.contains("6") && second.contains("长裤") && second.contains("5"));

		Mall.page(shop, 2, R.id.lv_guestvip);
		Backend.type(shop, R.id.et_quick_search, "没有的货");
		Backend.click(shop, R.id.img_common_find);
		// A search for a ware not in the cart leaves the list empty.
		Screens.rows(lv, 0);
	}
}
