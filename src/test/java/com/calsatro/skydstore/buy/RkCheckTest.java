/*
 * Exercises the daily price check over received lines. In the first test, two lines seeded with
 * Docs.note appear as rows and one row's price is changed on its own edit screen. In the second
 * test, every row is repriced from the options button. Rows are read by having the adapter build a
 * fresh view for position 0, so the money checks assume that row is the first ware's line.
 */
package com.calsatro.skydstore.buy;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Buy.RkCheckModiActivity;
import com.calsatro.skydstore.activity.Buy.RkChecklActivity;

/** Today's received lines listed for the price check; one line's price changed and kept. */
@RunWith(RobolectricTestRunner.class)
public class RkCheckTest {
	@After
	public void tearDown() {
		Docs.logout();
	}

	@Test
	public void listsReceivedLinesAndChangesOnesPrice() {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50", "B002", "30");
		String[] prov = { "provid", ids[0] };
		// Received lines of 6 at 45 (270) and 4 at 27 (108), under different colours and sizes.
		Docs.note("warein", ids[1], "45", prov, Docs.colors[0], Docs.sizes[0], "6");
		Docs.note("warein", ids[2], "27", prov, Docs.colors[1], Docs.sizes[1], "4");

		RkChecklActivity list = Backend.open(main, RkChecklActivity.class, "1613", "日账核查");
		ListView lv = Docs.rows((ListView) list.findViewById(R.id.infoList), 2);
		assertEquals(2, Docs.count(lv));
		// The adapter builds a new view for row 0, and clicking its inner layout opens that line's
		// edit screen, which shows the current price 45.00.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.llyt2).performClick();
		RkCheckModiActivity modi = Docs.next(list, RkCheckModiActivity.class);
		assertEquals("45.00", Docs.text(modi, R.id.edt_name_gv_zk));

		EditText discount = (EditText) modi.findViewById(R.id.edt_name_gv_aa);
		discount.requestFocus();
		// Saving with the discount field empty is refused with a toast.
		discount.setText("");
		Backend.click(modi, R.id.btn_save_gv_m);
		Docs.toast("请输入折扣！");

		// With discount 0.8 and price 40, saving asks for confirmation. After the change the row's
		// money should be 6 x 40 = 240.00.
		discount.setText("0.8");
		EditText price = (EditText) modi.findViewById(R.id.edt_name_gv_zk);
		price.requestFocus();
		price.setText("40");
		Backend.click(modi, R.id.btn_save_gv_m);
		Docs.confirm(DialogInterface.BUTTON_POSITIVE);
		Docs.toast("修改成功");
		Docs.back(list, modi);

		Backend.click(list, R.id.img_common_find);
		Docs.rows(lv, 2);
		// Polls a freshly built row view, because the refresh that brings in the new price may
		// still be running.
		Backend.waitFor(() -> "240.00".equals(((TextView) lv.getAdapter().getView(0, null, lv)
				.findViewById(R.id.tv_rkcheckl_curr)).getText().toString()));
	}

	/** All of the day's received lines priced anew from their supplier's price type and discount. */
	@Test
	public void repricesAllLinesFromTheSupplier() {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50");
		// 6 at 40 gives 240.00 before repricing.
		Docs.note("warein", ids[1], "40", new String[] { "provid", ids[0] }, Docs.colors[0], Docs.sizes[0], "6");
		RkChecklActivity list = Backend.open(main, RkChecklActivity.class, "1613", "日账核查");
		ListView lv = Docs.rows((ListView) list.findViewById(R.id.infoList), 1);
		assertEquals("240.00", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_rkcheckl_curr))
				.getText().toString());
		// Here the options button leads straight to a confirmation dialog, with no popup in
		// between.
		Backend.click(list, R.id.img_common_options_option);
		Docs.confirm(DialogInterface.BUTTON_POSITIVE);
		// 6 at the purchase price 50 x the supplier's 0.9
		Backend.waitFor(() -> Docs.count(lv) == 1 && "270.00".equals(((TextView) lv.getAdapter().getView(0, null, lv)
				.findViewById(R.id.tv_rkcheckl_curr)).getText().toString()));
	}
}
