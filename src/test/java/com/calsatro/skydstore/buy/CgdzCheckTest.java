/*
 * Builds purchases for two suppliers and checks the reconciliation screen's totals, its
 * per-supplier rows and one supplier's notes, then its fee-column sort, date filter and
 * end-of-list message. Each test logs in afresh; the later three start with no notes or a single
 * receipt.
 */
package com.calsatro.skydstore.buy;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Buy.CgCheckActivity;
import com.calsatro.skydstore.activity.Buy.CgMXActivity;
import com.calsatro.skydstore.activity.Buy.CgdzChecklActivity;

/**
 * Two suppliers' receipts (one partly paid), a return, reconciled per supplier over the
 * last 30 days, and one supplier's notes.
 */
@RunWith(RobolectricTestRunner.class)
public class CgdzCheckTest {
	@After
	public void tearDown() {
		Docs.logout();
	}

	@Test
	public void reconcilesEachSupplierAndListsOnesNotes() throws Exception {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50", "B002", "30");
		// A second supplier beside the one goods() makes as ids[0].
		String other = Docs.seed("addprovide", "provname", "西山制衣", "discount", "1", "pricetype", "0");
		String cash = Docs.seed("addpayway", "payname", "现金", "payno", "A");
		String in = Docs.note("warein", ids[1], "45", new String[] { "provid", ids[0] }, Docs.colors[0], Docs.sizes[0], "6");
		// The receipt's head is read back for its ID, which the payment update below needs.
		JSONObject h = Docs.post("getwareinhbyid", "noteno", in).getJSONArray("rows").getJSONObject(0);
		Docs.post("updatewareinhbyid", "id", h.getString("ID"), "noteno", in, "paylist",
				new org.json.JSONArray().put(new JSONObject().put("payid", cash).put("paycurr", "200")));
		// A return of 1 A001 to the first supplier, taking 45 off what it is owed.
		Docs.note("refundin", ids[1], "45", new String[] { "provid", ids[0] }, Docs.colors[0], Docs.sizes[0], "1");
		Docs.note("warein", ids[2], "27", new String[] { "provid", other }, Docs.colors[1], Docs.sizes[1], "4");

		CgdzChecklActivity check = Backend.open(main, CgdzChecklActivity.class, "1616", "采购对账核查");
		// pifa counts the 2 suppliers; lingsou 333.00 is 6 × 45 − 45 + 4 × 27 = 270 − 45 + 108,
		// liring the 200 paid and ljfkvb the 133 still owed.
		Docs.shows(check, R.id.pifa, "2");
		Docs.shows(check, R.id.lingsou, "333.00");
		Docs.shows(check, R.id.liring, "200.00");
		Docs.shows(check, R.id.ljfkv, "2");
		Docs.shows(check, R.id.ljfkvb, "133");
		ListView lv = Docs.rows((ListView) check.findViewById(R.id.infoList), 2);
		assertEquals(2, Docs.count(lv));

		// The detail screen lists two notes, matching the first supplier's receipt and return; the
		// other supplier has one.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.textView1).performClick();
		CgMXActivity mx = Docs.next(check, CgMXActivity.class);
		Docs.rows((ListView) mx.findViewById(R.id.lv_info), 2);
		Docs.shows(mx, R.id.tv_common_totalRecord, "2");
	}

	@Test
	public void tappingTheAscendingFeeHeaderSortsFeeDescending() {
		MainActivity main = Docs.login();
		CgdzChecklActivity check = Backend.open(main, CgdzChecklActivity.class, "1616", "采购对账核查");
		Docs.shows(check, R.id.tv_common_totalRecord, "0");
		check.findViewById(R.id.textViewfeiyong).performClick();
		check.findViewById(R.id.textViewfeiyongdown).performClick();
		// Opens the fee column's sort and taps its ascending arrow; afterwards the fee's down
		// arrow shows while the other column's stays hidden.
		check.findViewById(R.id.textViewfeiyongup).performClick();
		Backend.waitForTasks();
		assertEquals(View.VISIBLE, check.findViewById(R.id.textViewfeiyongdown).getVisibility());
		assertEquals(View.GONE, check.findViewById(R.id.textviewxszrdown).getVisibility());
	}

	@Test
	public void filterQueriesTheDatesPickedOnIt() {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50");
		Docs.note("warein", ids[1], "45", new String[] { "provid", ids[0] }, Docs.colors[0], Docs.sizes[0], "6");
		CgdzChecklActivity check = Backend.open(main, CgdzChecklActivity.class, "1616", "采购对账核查");
		Docs.shows(check, R.id.pifa, "1");
		Backend.click(check, R.id.img_common_filter);
		CgCheckActivity filter = Docs.next(check, CgCheckActivity.class);
		for (int id : new int[] { R.id.tv_startTime_pc, R.id.tv_overTime_pc }) {
			Backend.click(filter, id);
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateDate(2020, 0, 5);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Docs.shows(filter, id, "2020-01-05");
		}
		Backend.click(filter, R.id.Btn_select_pc);
		check = Docs.next(filter, CgdzChecklActivity.class);
		// With both ends set to the picked day the count drops from 1 to 0, which shows the dates
		// reach the query.
		Docs.shows(check, R.id.pifa, "0");
	}

	@Test
	public void scrollingToTheEndWithoutSuppliersSaysAllIsLoaded() {
		MainActivity main = Docs.login();
		CgdzChecklActivity check = Backend.open(main, CgdzChecklActivity.class, "1616", "采购对账核查");
		Docs.shows(check, R.id.tv_common_totalRecord, "0");
		// Called straight with the idle state; with no suppliers there is nothing more to load.
		check.onScrollStateChanged((ListView) check.findViewById(R.id.infoList), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Docs.toast("已加载完全部数据");
	}
}
