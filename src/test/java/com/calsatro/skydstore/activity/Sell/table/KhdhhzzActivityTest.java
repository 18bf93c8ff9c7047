/*
 * Checks the 客户订货汇总表 report against one customer order of 3 pieces. The order is entered through
 * the generic document helper, and then the query screen starts the detail report. The first test
 * uses the default summary way and reads the ordered and outstanding columns and footers. The
 * second test moves the ware to a new brand, switches the summary way in the dialog and reads the
 * balance from the adapter's SortBean.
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
import com.calsatro.skydstore.activity.Sell.clientOrder.CustorderhActivity;
import com.calsatro.skydstore.domain.SortBean;
import com.calsatro.skydstore.sell.SaleSteps;

/** 客户订货汇总表 by ware: the customer order's ware, ordered 3, none delivered yet. */
@RunWith(RobolectricTestRunner.class)
public class KhdhhzzActivityTest {
	@Test
	public void sumsOrderedAndOutstandingByWare() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		// The order is made through the 1301 menu entry, whose screen insists on a customer first;
		// the helper is given that prompt and the customer row and list to pick from.
		SaleSteps.document(main, CustorderhActivity.class, "1301", R.id.tv_wareouth_add_danjuhao, R.id.img_wareouth_add_quickadd,
				"请先选择客户信息", R.id.re_wareouth_add_customer, R.id.helpLV);
		KhdhhzzActivity query = Backend.open(main, KhdhhzzActivity.class, "1304", "客户订货汇总表");
		Backend.click(query, R.id.Btn_select_rank);
		final KhdhhzzlActivity report = Backend.start(Backend.nextStarted(query));
		final ListView list = (ListView) report.findViewById(R.id.infoList);
		Backend.waitFor(() -> list.getAdapter() != null && SaleSteps.rows(list).size() == 1);
		String row = SaleSteps.rows(list).get(0);
		// The row must read A001|3|3|300, with the same 3 ordered and still outstanding because
		// nothing has been delivered.
		assertTrue(row, row.contains("衬衫") && row.contains("A001|3|3|300"));
		assertEquals("3", SaleSteps.text(report, R.id.tv_footer_totalamt));
		assertEquals("3", SaleSteps.text(report, R.id.tv_footer_totalbalamt));
	}

	/** Summary by brand: the row carries its outstanding (balance) quantity as the other modes do. */
	@Test
	public void brandSummaryShowsBalance() {
		MainActivity main = Backend.login();
		// The third seeded id is the ware that the brand is attached to below.
		String wareid = SaleSteps.seed()[2];
		// The new brand's id comes back in the response's msg field.
		String brandid = SaleSteps.post("addbrand", "brandname", "红牌").optString("msg");
		SaleSteps.post("updatewarecodebyid", "wareid", wareid, "brandid", brandid);
		SaleSteps.document(main, CustorderhActivity.class, "1301", R.id.tv_wareouth_add_danjuhao, R.id.img_wareouth_add_quickadd,
				"请先选择客户信息", R.id.re_wareouth_add_customer, R.id.helpLV);
		KhdhhzzActivity query = Backend.open(main, KhdhhzzActivity.class, "1304", "客户订货汇总表");
		Backend.click(query, R.id.tv_summaryway);
		// The fifth entry of the summary-way dialog is picked before it is confirmed.
		org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.click(query, R.id.Btn_select_rank);
		final KhdhhzzlActivity report = Backend.start(Backend.nextStarted(query));
		final ListView list = (ListView) report.findViewById(R.id.infoList);
		Backend.waitFor(() -> list.getAdapter() != null && SaleSteps.rows(list).size() == 1);
		// The balance is read from the bean rather than from the row text, so the check does not
		// depend on how this mode lays out its columns.
		assertEquals("3", ((SortBean) list.getAdapter().getItem(0)).getBalamt());
	}
}
