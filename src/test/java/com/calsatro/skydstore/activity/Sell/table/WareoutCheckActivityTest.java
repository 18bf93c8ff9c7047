package com.calsatro.skydstore.activity.Sell.table;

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

/** J61: 商品出库复核 by ware: the submitted wholesale note's ware with its quantity and money due; shared. */
@RunWith(RobolectricTestRunner.class)
public class WareoutCheckActivityTest {
	@Test
	public void reconcilesSubmittedWholesaleLines() throws Exception {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		WareouthAddActivity add = SaleSteps.wholesaleNote(main);
		SaleSteps.menu(add, R.id.img_common_options_option, R.id.re_wareouth_commons_commit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> add.isFinishing());

		WareoutCheckActivity query = Backend.open(main, WareoutCheckActivity.class, "1307", "商品出库复核");
		Backend.click(query, R.id.Btn_select_rank_check);
		final WareoutCheckDetailActivity report = Backend.start(Backend.nextStarted(query));
		final ListView list = (ListView) report.findViewById(R.id.lv_mybuy);
		Backend.waitFor(() -> list.getAdapter() != null && SaleSteps.rows(list).size() == 1);
		String row = SaleSteps.rows(list).get(0);
		assertTrue(row, row.contains("A001") && row.contains("衬衫") && row.contains("300"));
		// shared: the link shows the reconciliation's rows
		org.json.JSONObject shown = SaleSteps.shared(report).getJSONArray("rows").getJSONObject(0);
		org.junit.Assert.assertEquals("A001", shown.getString("WARENO"));
		org.junit.Assert.assertEquals("300", shown.getString("BALCURR"));
	}
}
