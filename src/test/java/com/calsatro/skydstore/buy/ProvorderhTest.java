/*
 * Drives the purchase-order screens end to end under Robolectric: each test logs in, seeds wares
 * and notes through Docs, opens the order list with Backend.open and walks the add, modify, merge
 * and filter screens by clicking views and answering popups and dialogs. Docs.next and Docs.back
 * move the flow from one activity to the next and back again. The steps inside a test therefore
 * have to run in the order written. Each money total checked on a screen follows from the seeded
 * purchase prices, and its arithmetic is worked out beside the check. tearDown calls Docs.logout
 * after every test.
 */
package com.calsatro.skydstore.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.WaremQuickAddActivity;
import com.calsatro.skydstore.activity.Buy.ProvorderhActivity;
import com.calsatro.skydstore.activity.Buy.ProvorderhAddActivity;
import com.calsatro.skydstore.activity.Buy.ProvorderhFilterActivity;
import com.calsatro.skydstore.activity.Buy.ProvorderhMergeActivity;
import com.calsatro.skydstore.activity.Buy.ProvorderhModiActivity;
import com.calsatro.skydstore.domain.Provorderh;

/** A purchase order made from the menu: supplier, lines of two wares, submitted, listed back. */
@RunWith(RobolectricTestRunner.class)
public class ProvorderhTest {
	@After
	public void tearDown() {
		Docs.logout();
	}

	@Test
	public void ordersTwoWaresAndListsTheOrderWithItsTotals() {
		MainActivity main = Docs.login();
		// Two wares with purchase prices 50 and 30. The totals below are these prices times the
		// supplier discount of 0.9.
		Docs.goods("A001", "50", "B002", "30");
		ProvorderhActivity list = Backend.open(main, ProvorderhActivity.class, "1101", "采购订单");
		Backend.click(list, R.id.btn_common_searchadd);
		ProvorderhAddActivity add = Docs.next(list, ProvorderhAddActivity.class);
		// Waits until the new note's number has been filled in, so the clicks that follow act on a
		// note that already has its number.
		Backend.waitFor(() -> Docs.text(add, R.id.tv_provorderh_add_danjuhao).length() > 0);

		// lines before a supplier: refused with the screen's message
		Backend.click(add, R.id.img_provorderh_add_quickadd);
		Docs.toast("请先选择供应商");

		Backend.click(add, R.id.re_provorderh_add_provide);
		// Picks row 0 of the supplier helper. The supplier-name check that follows shows the pick
		// reached the form.
		Docs.pick(add, ProvideHelpActivity.class, 0);
		Docs.shows(add, R.id.tv_provorderh_add_provideName, "东方服饰");

		Backend.click(add, R.id.img_provorderh_add_quickadd);
		WaremQuickAddActivity quick = Docs.next(add, WaremQuickAddActivity.class);
		// Two quantity cells per line: 3 + 2 = 5 of the first ware and 4 + 0 = 4 of the second,
		// which gives the sum of 9 checked below.
		Docs.quickLine(quick, 0, "3", "2");
		Docs.quickLine(quick, 1, "4", "0");
		Backend.click(quick, R.id.ibtn_quickadd_back);
		Docs.back(add, quick);

		// Waits for both detail rows before the totals are read, because the totals are only
		// complete once both lines are in.
		ListView lines = Docs.rows((ListView) add.findViewById(R.id.id_stickylayout_innerscrollview), 2);
		Docs.shows(add, R.id.tv_showSumAmount_provorderh, "9");
		// 5 at 50 x 0.9, 4 at 30 x 0.9
		Docs.shows(add, R.id.tv_showTotalMoney_provorderh, "333.0");
		assertEquals(2, Docs.count(lines));

		// Submitting takes the options popup and then the confirm dialog's positive button. The
		// add screen is expected to finish afterwards, which hands control back to the list.
		Backend.click(add, R.id.img_common_options_option);
		Docs.popup(add, "mPopupWindow", R.id.re_tijiao);
		Docs.confirm(DialogInterface.BUTTON_POSITIVE);
		Docs.waitFinished(add);

		// Searching again reloads the list. Its single order must carry the same 9 pieces and
		// 333.0 that the add screen showed.
		Backend.click(list, R.id.img_common_find);
		Docs.rows((ListView) list.findViewById(R.id.lv_provorderh), 1);
		Docs.shows(list, R.id.tv_totalSum_provorderh, "9");
		Docs.shows(list, R.id.tv_totalMoney_provorderh, "333.0");
	}

	/** A submitted order opened from the list and marked finished; the list reads it back so. */
	@Test
	public void finishesASubmittedOrder() {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50");
		// Seeds an order of 6 of the first ware at 45 against supplier ids[0]. Before completion
		// the list reports its overbj as 0.
		Docs.note("provorder", ids[1], "45", new String[] { "provid", ids[0] }, Docs.colors[0], Docs.sizes[0], "6");
		ProvorderhActivity list = Backend.open(main, ProvorderhActivity.class, "1101", "采购订单");
		ListView lv = Docs.rows((ListView) list.findViewById(R.id.lv_provorderh), 1);
		assertEquals(0, ((Provorderh) lv.getItemAtPosition(0)).getOverbj());
		// Tapping row 0 opens the order in the modify screen, where completion is offered in the
		// options popup.
		org.robolectric.Shadows.shadowOf(lv).performItemClick(0);
		ProvorderhModiActivity modi = Docs.next(list, ProvorderhModiActivity.class);
		Docs.rows((ListView) modi.findViewById(R.id.id_stickylayout_innerscrollview), 1);
		Backend.click(modi, R.id.img_common_options_option);
		Docs.popup(modi, "mPopupWindow", R.id.re_complete);
		Docs.toast("操作成功！");
		Docs.waitFinished(modi);

		// The list is searched again, and the same ListView reference is polled until its single
		// row reports overbj 1.
		Backend.click(list, R.id.img_common_find);
		Backend.waitFor(() -> Docs.count(lv) == 1 && ((Provorderh) lv.getItemAtPosition(0)).getOverbj() == 1);
	}

	/** Customers' submitted orders merged into a purchase order at purchase prices. */
	@Test
	public void mergesACustomersOrder() {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50");
		String cust = Docs.seed("addcustomer", "custname", "李记");
		// A customer order of 5 at a selling price of 100. The merge prices the line at the
		// purchase price instead: 5 x 50 x 0.9 = 225.
		Docs.note("custorder", ids[1], "100", new String[] { "custid", cust }, Docs.colors[0], Docs.sizes[0], "5");
		ProvorderhActivity list = Backend.open(main, ProvorderhActivity.class, "1101", "采购订单");
		Backend.click(list, R.id.btn_common_searchadd);
		ProvorderhAddActivity add = Docs.next(list, ProvorderhAddActivity.class);
		Backend.waitFor(() -> Docs.text(add, R.id.tv_provorderh_add_danjuhao).length() > 0);
		Backend.click(add, R.id.re_provorderh_add_provide);
		Docs.pick(add, ProvideHelpActivity.class, 0);
		Backend.click(add, R.id.img_common_options_option);
		Docs.popup(add, "mPopupWindow", R.id.re_merge);
		ProvorderhMergeActivity merge = Docs.next(add, ProvorderhMergeActivity.class);
		Docs.rows((ListView) merge.findViewById(R.id.lv_warecheck_merge), 1);

		// Confirming the merge before any order is checked is refused with a toast. Check-all then
		// selects the listed orders before the second confirm.
		Backend.click(merge, R.id.img_common_options_option);
		Docs.popup(merge, "mPopupWindow", R.id.re_merge_sure);
		Docs.confirm(DialogInterface.BUTTON_POSITIVE);
		Docs.toast("请选择客户订单！");

		Backend.click(merge, R.id.img_common_options_option);
		Docs.popup(merge, "mPopupWindow", R.id.re_merge_checkall);
		Backend.click(merge, R.id.img_common_options_option);
		Docs.popup(merge, "mPopupWindow", R.id.re_merge_sure);
		Docs.confirm(DialogInterface.BUTTON_POSITIVE);
		Docs.toast("合并成功");
		// After returning to the add screen, the merged line is waited for before its totals are
		// read.
		Docs.back(add, merge);
		Docs.rows((ListView) add.findViewById(R.id.id_stickylayout_innerscrollview), 1);
		Docs.shows(add, R.id.tv_showSumAmount_provorderh, "5");
		// 5 at 50 x 0.9
		Docs.shows(add, R.id.tv_showTotalMoney_provorderh, "225.0");
	}

	/** The list filtered by state: submitted only, then all. */
	@Test
	public void filtersOrdersByState() throws Exception {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50");
		// One order made through Docs.note and one bare header posted as addprovorderh, so the
		// list starts with two rows.
		Docs.note("provorder", ids[1], "45", new String[] { "provid", ids[0] }, Docs.colors[0], Docs.sizes[0], "6");
		Docs.post("addprovorderh", "provid", ids[0]);
		ProvorderhActivity list = Backend.open(main, ProvorderhActivity.class, "1101", "采购订单");
		ListView lv = Docs.rows((ListView) list.findViewById(R.id.lv_provorderh), 2);
		Backend.click(list, R.id.img_common_filter);
		ProvorderhFilterActivity filter = Docs.next(list, ProvorderhFilterActivity.class);
		// The committed filter must leave exactly one row, and that row's statetag must be "1".
		Backend.click(filter, R.id.rbt_filter_committed);
		Backend.click(filter, R.id.btn_provorderhfilter_chaxun);
		Docs.back(list, filter);
		Docs.shows(list, R.id.tv_common_totalRecord, "1");
		assertEquals("1", ((Provorderh) lv.getItemAtPosition(0)).getStatetag());

		Backend.click(list, R.id.img_common_filter);
		filter = Docs.next(list, ProvorderhFilterActivity.class);
		// The all filter brings the total record count back to both rows.
		Backend.click(filter, R.id.rbt_filter_all);
		Backend.click(filter, R.id.btn_provorderhfilter_chaxun);
		Docs.back(list, filter);
		Docs.shows(list, R.id.tv_common_totalRecord, "2");
	}

	/** A long press on the list's loading footer row, below a draft order, is taken and offers nothing. */
	@Test
	public void longPressOnTheFooterRow() {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50");
		Docs.post("addprovorderh", "provid", ids[0]);
		ProvorderhActivity list = Backend.open(main, ProvorderhActivity.class, "1101", "采购订单");
		// With one order listed, position 1 is the row after it, which is the list's footer. The
		// listener returning true means the long press is consumed there.
		ListView lv = Docs.rows((ListView) list.findViewById(R.id.lv_provorderh), 1);
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, lv.getItemIdAtPosition(1)));
	}

	/** The start date picked in the merge screen is the one it shows and lists from. */
	@Test
	public void mergeTakesThePickedStartDate() {
		MainActivity main = Docs.login();
		String[] ids = Docs.goods("A001", "50");
		String cust = Docs.seed("addcustomer", "custname", "李记");
		Docs.note("custorder", ids[1], "100", new String[] { "custid", cust }, Docs.colors[0], Docs.sizes[0], "5");
		ProvorderhActivity list = Backend.open(main, ProvorderhActivity.class, "1101", "采购订单");
		Backend.click(list, R.id.btn_common_searchadd);
		ProvorderhAddActivity add = Docs.next(list, ProvorderhAddActivity.class);
		Backend.waitFor(() -> Docs.text(add, R.id.tv_provorderh_add_danjuhao).length() > 0);
		Backend.click(add, R.id.re_provorderh_add_provide);
		Docs.pick(add, ProvideHelpActivity.class, 0);
		Backend.click(add, R.id.img_common_options_option);
		Docs.popup(add, "mPopupWindow", R.id.re_merge);
		ProvorderhMergeActivity merge = Docs.next(add, ProvorderhMergeActivity.class);
		Docs.rows((ListView) merge.findViewById(R.id.lv_warecheck_merge), 1);

		// Tapping the start date opens a DatePickerDialog, which is fetched as the latest dialog
		// Robolectric recorded. DatePicker months count from 0, so month 0 shows as 01 in the
		// field.
		Backend.click(merge, R.id.tv_warecheck_merge_startDate);
		DatePickerDialog picker = (DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		picker.updateDate(2020, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Docs.shows(merge, R.id.tv_warecheck_merge_startDate, "2020-01-05");
		// After the date is changed, the merge list must still hold the one customer order.
		Docs.rows((ListView) merge.findViewById(R.id.lv_warecheck_merge), 1);
	}
}
