/*
 * Covers customer stock count notes: one test goes through the shared SaleSteps.document flow, and
 * the others drive CustCheckhAddActivity by hand. The middle test seeds a submitted sale to a
 * customer, so that his book stock is what was sold to him. It then checks the book, counted and
 * difference figures as scanning, loading, recalculating and submitting change them. The customer
 * is picked on the row whose id names a house, and the last test shows that the listed note keeps
 * the customer's id in its house field.
 */
package com.calsatro.skydstore.activity.Sell.clientCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Warecheckh;
import com.calsatro.skydstore.sell.SaleSteps;

/** A customer stock count (客户盘点) made from its menu list, its lines added, listed back with its totals. */
@RunWith(RobolectricTestRunner.class)
public class CustCheckhActivityTest {
	@Test
	public void makesANoteWithLinesAndListsIt() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		// made[0] is used as the note number, made[1] as its list row and made[2] as its total;
		// the row must show 3 units and 300.
		String[] made = SaleSteps.document(main, CustCheckhActivity.class, "1315", R.id.tv_warecheckh_add_danjuhao, R.id.img_warecheckh_modi_quickadd, "请先选择客户", R.id.re_warecheckh_add_house, R.id.helpLV);
		assertTrue(made[1], made[1].contains(made[0]) && made[1].contains("张三商行") && made[1].contains("|3|300"));
		assertEquals("3", made[2]);
	}

	/**
	 * A customer's count of one colour against his stock (what was sold to him), his other
	 * colour loaded (载入) at its book stock, calculated again after more was sold to him, submitted.
	 */
	@Test
	public void countsAgainstTheCustomersStock() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		String custid = Notes.seed("addcustomer", "custname", "张三商行");
		// The sale is stored with statetag 1, and its two lines give the customer 4 of the first
		// colour and 1 of the second, both in the same size.
		String sold = Notes.seed("addwareouth", "houseid", ware[0], "custid", custid, "ntid", "1", "statetag", "1");
		String noteno = Notes.raw(MainActivity.accid, "getwareouthbyid", "id", sold).getString("NOTENO");
		Notes.seed("addwareoutm", "noteno", noteno, "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4], "amount", "4");
		Notes.seed("addwareoutm", "noteno", noteno, "wareid", ware[1], "colorid", ware[3], "sizeid", ware[4], "amount", "1");

		CustCheckhActivity list = Backend.open(main, CustCheckhActivity.class, "1315", "客户盘点");
		Backend.click(list, R.id.btn_common_searchadd);
		CustCheckhAddActivity add = Backend.start(Backend.nextStarted(list));
		Notes.filled(add, R.id.tv_warecheckh_add_danjuhao);
		Backend.click(add, R.id.img_warecheckh_add_barcode);
		// The scanner refuses to open before a customer is chosen.
		Notes.toast("请先选择客户");
		Backend.click(add, R.id.re_warecheckh_add_house);
		// Notes.back gives the screen the customer under request code 31 and key customer.
		Notes.back(add, 31, "customer", new Customer(custid, "张三商行"));
		Backend.click(add, R.id.img_warecheckh_add_barcode);
		Intent started = shadowOf(add).getNextStartedActivityForResult().intent;
		// Scanning the code three times counts 3 against a book stock of 4, a difference of -1
		// worth -100.0.
		Notes.scan(Backend.start(started), "A001-R", 3);
		// The scan screen's result is passed back by hand with result code 5, after which one line
		// is expected.
		shadowOf(add).receiveResult(started, 5, null);
		Notes.rows(add, R.id.id_stickylayout_innerscrollview, 1);
		Notes.shows(add, R.id.tv_warecheckh_add_bookamt, "4");
		assertEquals("3", Notes.text(add, R.id.tv_warecheckh_add_checkamt));
		assertEquals("-1", Notes.text(add, R.id.tv_warecheckh_add_amountyk));
		assertEquals("-100.0", Notes.text(add, R.id.tv_warecheckh_add_totalmoney));

		Backend.click(add, R.id.img_common_options_option);
		Notes.popup(add, "mPopupWindow", R.id.re_zairu);
		started = shadowOf(add).getNextStartedActivityForResult().intent;
		Activity load = Backend.start(started);
		// Loading adds the second colour at its book stock of 1, so two lines show, with book 5
		// and counted 3 plus 1 giving 4.
		Backend.click(load, R.id.btn_warecheckload_loading);
		Notes.confirm();
		Notes.toast("载入成功");
		shadowOf(add).receiveResult(started, shadowOf(load).getResultCode(), null);
		Notes.rows(add, R.id.id_stickylayout_innerscrollview, 2);
		Notes.shows(add, R.id.tv_warecheckh_add_bookamt, "5");
		assertEquals("4", Notes.text(add, R.id.tv_warecheckh_add_checkamt));

		// Two more units sold of the first colour raise its book stock to 6, so after
		// recalculation the book total is 7 and the difference 4 minus 7 is -3, worth -300.0.
		Notes.seed("addwareoutm", "noteno", noteno, "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4], "amount", "2");
		Backend.click(add, R.id.img_common_options_option);
		Notes.popup(add, "mPopupWindow", R.id.re_jisuan);
		Notes.confirm();
		Notes.toast("操作成功");
		Notes.shows(add, R.id.tv_warecheckh_add_bookamt, "7");
		assertEquals("-3", Notes.text(add, R.id.tv_warecheckh_add_amountyk));
		assertEquals("-300.0", Notes.text(add, R.id.tv_warecheckh_add_totalmoney));

		Backend.click(add, R.id.img_common_options_option);
		Notes.popup(add, "mPopupWindow", R.id.re_tijiao2);
		Notes.confirm();
		Notes.toast("提交成功");
		CustCheckhActivity again = Backend.open(main, CustCheckhActivity.class, "1315", "客户盘点");
		// The submitted note in the list carries the final difference -3 as its total, with
		// statetag 1.
		Warecheckh note = (Warecheckh) Notes.rows(again, R.id.lv_wareinh, 1).getItemAtPosition(0);
		assertEquals("-3", note.getTotalamt());
		assertEquals("1", note.getStatetag());
	}

	/** A submitted new count reaches the list with its customer's id. */
	@Test
	public void submittedNoteReachesTheListWithItsCustomer() {
		MainActivity main = Backend.login();
		String custid = SaleSteps.seed()[1];
		CustCheckhActivity list = Backend.open(main, CustCheckhActivity.class, "1315", "客户盘点");
		Backend.click(list, R.id.btn_common_searchadd);
		CustCheckhAddActivity add = Backend.start(Backend.nextStarted(list));
		Notes.filled(add, R.id.tv_warecheckh_add_danjuhao);
		SaleSteps.pick(add, R.id.re_warecheckh_add_house, R.id.helpLV, 0);
		SaleSteps.quickAdd(add, R.id.img_warecheckh_modi_quickadd, "2");
		Notes.rows(add, R.id.id_stickylayout_innerscrollview, 1);
		Backend.click(add, R.id.img_common_options_option);
		Notes.popup(add, "mPopupWindow", R.id.re_tijiao2);
		Notes.confirm();
		Notes.toast("提交成功");
		Warecheckh note = (Warecheckh) Notes.rows(list, R.id.lv_wareinh, 1).getItemAtPosition(0);
		// The customer picked on the house row comes back through getHouseid on the listed note.
		assertEquals(custid, note.getHouseid());
	}
}
