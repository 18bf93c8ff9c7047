/*
 * Runs the 客户销售汇总表 report end to end. A wholesale note is submitted through the options menu and
 * its confirm dialog, and a second note is opened but never submitted. The query screen then
 * starts the report, and the test checks its list, its footer total and its shared payload.
 */
package com.calsatro.skydstore.activity.Sell.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthAddActivity;
import com.calsatro.skydstore.sell.SaleSteps;

/** 客户销售汇总表 by ware: a submitted wholesale note counted, an open one left out; shared. */
@RunWith(RobolectricTestRunner.class)
public class CxxshzzActivityTest {
	@Test
	public void sumsSubmittedWholesaleLinesByWare() throws Exception {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		WareouthAddActivity add = SaleSteps.wholesaleNote(main);
		SaleSteps.menu(add, R.id.img_common_options_option, R.id.re_wareouth_commons_commit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The second note must not be opened until this screen is finishing, which shows the
		// submit has gone through.
		Backend.waitFor(() -> add.isFinishing());
		// This note stays open, so expecting a single row proves that unsubmitted notes are not
		// counted.
		SaleSteps.wholesaleNote(main);

		CxxshzzActivity query = Backend.open(main, CxxshzzActivity.class, "1305", "客户销售汇总表");
		Backend.click(query, R.id.Btn_select_rank);
		final CxxshzzlActivity report = Backend.start(Backend.nextStarted(query));
		final ListView list = (ListView) report.findViewById(R.id.infoList);
		Backend.waitFor(() -> list.getAdapter() != null && SaleSteps.rows(list).size() == 1);
		String row = SaleSteps.rows(list).get(0);
		// The flattened row must carry A001 and the run 3, 2, 300, and tv_amount must total the
		// same 3 pieces.
		assertTrue(row, row.contains("A001") && row.contains("|3|2|300"));
		assertEquals("3", SaleSteps.text(report, R.id.tv_amount));
		// shared: the link shows the report's rows
		org.json.JSONObject shown = SaleSteps.shared(report).getJSONArray("rows").getJSONObject(0);
		assertEquals("A001", shown.getString("WARENO"));
		assertEquals("3", shown.getString("AMOUNT"));
	}
}
