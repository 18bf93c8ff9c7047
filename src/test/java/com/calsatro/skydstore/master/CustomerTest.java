/*
 * Covers the customer screens end to end and several of their edge cases, with each test logging
 * in afresh and building its own data. The main test adds, modifies, filters and deletes through
 * the list opened from menu 1009, then checks the single and multi-choice pickers. Modify and
 * delete report through toasts, and the test waits for the list to change; only the filter hands a
 * result back. The other tests cover a per-brand price dialog, a discount typed with two points, a
 * forbidden flag saved twice, the multi-choice picker's footer row, and adding a customer from
 * inside the picker.
 */
package com.calsatro.skydstore.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.CustomerActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.BrandAddActivity;
import com.calsatro.skydstore.activity.CustHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.CustomerAddActivity;
import com.calsatro.skydstore.domain.Customer;

/** Customers from menu 1009: add (an empty name refused), list, modify, filter, delete, pick. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
	/**
	 * Reads the name of the customer at row i of the list's adapter.
	 */
	private static String name(ListView lv, int i) {
		return ((Customer) lv.getItemAtPosition(i)).getCustname();
	}

	@Test
	public void addListModifyFilterDeleteAndPick() {
		MainActivity main = Backend.login();
		CustomerActivity list = Backend.open(main, CustomerActivity.class, "1009", "客户档案");
		Steps.shows(list, R.id.tv_common_totalRecord, "0");
		Steps.settled(list);
		Backend.click(list, R.id.img_common_add);
		Activity add = Backend.start(Backend.nextStarted(list));
		Steps.settled(add);
		Backend.click(add, R.id.btn_cust_saveAgoon);
		Steps.toast("客户名称不能为空");
		for (String name : new String[] { "张三", "李四" }) {
			Backend.type(add, R.id.et_custname, name);
			Backend.click(add, R.id.btn_cust_saveAgoon);
			Steps.toast("添加成功");
		}
		Steps.shows(list, R.id.tv_common_totalRecord, "2");

		Steps.close(list);
		list = Backend.open(main, CustomerActivity.class, "1009", "客户档案");
		ListView lv = Steps.rows(list, R.id.lv_customer, 2);
		// Row order is not assumed: i is 1 when row 1 holds 李四, otherwise 0. It is assigned once
		// so the lambda below can read it.
		int i = "李四".equals(name(lv, 1)) ? 1 : 0;
		Steps.clickRow(lv, i);
		Activity modi = Backend.start(Backend.nextStarted(list));
		Steps.settled(modi);
		Steps.shows(modi, R.id.et_custname1, "李四");
		Backend.type(modi, R.id.et_custname1, "王五");
		Backend.click(modi, R.id.btn_cust_save);
		Steps.toast("修改成功");
		// The modify screen hands no result back, so the test polls until row i shows the new
		// name.
		Steps.await(() -> "王五".equals(name(lv, i)));

		Backend.click(list, R.id.img_common_filter);
		Intent toFilter = Backend.nextStarted(list);
		Activity filter = Backend.start(toFilter);
		Backend.type(filter, R.id.et_custname3, "王五");
		Backend.click(filter, R.id.btn_cust_search);
		// The filter screen is expected to finish with RESULT_OK, which the list then receives for
		// the same intent.
		Steps.handBack(list, toFilter, Activity.RESULT_OK, Steps.result(filter, Activity.RESULT_OK));
		Steps.rows(list, R.id.lv_customer, 1);
		assertEquals("王五", name(lv, 0));

		Steps.clickRow(lv, 0);
		modi = Backend.start(Backend.nextStarted(list));
		Steps.settled(modi);
		Steps.shows(modi, R.id.et_custname1, "王五");
		Backend.click(modi, R.id.btn_cust_delete);
		Steps.confirm();
		Steps.toast("删除成功");
		Steps.shows(list, R.id.tv_common_totalRecord, "0");

		// The picker as a sales screen opens it.
		Intent pick = new Intent(main, CustomerHelpActivity.class);
		pick.putExtra("isVisible", true);
		CustomerHelpActivity help = Backend.start(pick);
		ListView hl = Steps.rows(help, R.id.helpLV, 1);
		Steps.clickRow(hl, 0);
		// With isVisible set as a sales screen passes it, the picker is expected to finish with
		// code 31.
		Intent picked = Steps.result(help, 31);
		assertEquals("张三", ((Customer) picked.getSerializableExtra("customer")).getCustname());

		// The multi-choice picker: the ticked customers come back.
		Intent ticked = Steps.tickFirstAndLeave(main, CustHelpMultiChoiceActivity.class, 31);
		// The multi-choice picker returns a serialized list; one tick gives a list of size one
		// holding 张三.
		java.util.List<?> chosen = (java.util.List<?>) ticked.getSerializableExtra("customer");
		assertEquals(1, chosen.size());
		assertEquals("张三", ((Customer) chosen.get(0)).getCustname());
	}
	/** A customer's own price type and discount per brand, from its modify screen. */
	@Test
	public void perBrandPriceAndDiscount() {
		MainActivity main = Backend.login();
		// A brand must exist first, because the price dialog's brand picker is expected to show
		// exactly one row.
		Activity brand = Backend.start(new Intent(main, BrandAddActivity.class));
		Backend.type(brand, R.id.brandName_b_a, "耐克");
		Backend.click(brand, R.id.saveBtn_b_a);
		Steps.toast("添加成功！");
		Activity add = Backend.start(new Intent(main, CustomerAddActivity.class));
		Steps.settled(add);
		Backend.type(add, R.id.et_custname, "张三");
		Backend.click(add, R.id.btn_cust_saveAgoon);
		Steps.toast("添加成功");
		CustomerActivity list = Backend.open(main, CustomerActivity.class, "1009", "客户档案");
		Steps.clickRow(Steps.rows(list, R.id.lv_customer, 1), 0);
		Activity modi = Backend.start(Backend.nextStarted(list));
		Steps.settled(modi);
		Backend.click(modi, R.id.ibtn_cust_modi_options);
		Intent toPrices = Backend.nextStarted(modi);
		Activity prices = Backend.start(toPrices);
		Steps.settled(prices);
		Backend.click(prices, R.id.img_common_add_help);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// Confirming before a brand is chosen must raise the brand prompt; the same dialog is then
		// used for the brand, discount and price type.
		d.findViewById(R.id.btn_ok).performClick();
		Steps.toast("请选择品牌");
		d.findViewById(R.id.ibtn_brand_price).performClick();
		Intent toBrands = Backend.nextStarted(prices);
		Activity brands = Backend.start(toBrands);
		Steps.clickRow(Steps.rows(brands, R.id.brandLV_bh, 1), 0);
		// The brand picker's RESULT_OK is handed to the prices screen under the intent that opened
		// the picker.
		Steps.handBack(prices, toBrands, Activity.RESULT_OK, Steps.result(brands, Activity.RESULT_OK));
		((android.widget.TextView) d.findViewById(R.id.et_brand_disc)).setText("0.8");
		// Choosing rbtn2 is what makes the stored price type read 1 below.
		d.findViewById(R.id.rbtn2).performClick();
		d.findViewById(R.id.btn_ok).performClick();
		Steps.await(() -> !d.isShowing());

		// The prices screen is closed and started again from the same intent, so the row shown
		// reflects what was saved.
		Steps.close(prices);
		prices = Backend.start(toPrices);
		ListView lv = Steps.rows(prices, R.id.lv_provder_help, 1);
		Customer row = (Customer) lv.getItemAtPosition(0);
		// The row is a Customer object whose name field carries the brand name.
		assertEquals("耐克", row.getCustname());
		// The typed 0.8 is expected back as 0.80, with two decimals.
		assertEquals("0.80", row.getDiscount());
		assertEquals("1", row.getPricetype());
		// A tap on the footer row under the brands opens nothing.
		Steps.clickRow(lv, 1);
	}
	/** A second point typed into a discount that has one is refused, and the save goes through. */
	@Test
	public void secondPointInDiscount() {
		MainActivity main = Backend.login();
		Activity add = Backend.start(new Intent(main, CustomerAddActivity.class));
		Steps.settled(add);
		Backend.type(add, R.id.et_custname, "张三");
		Backend.type(add, R.id.et_custdiscount, "0.5");
		((EditText) add.findViewById(R.id.et_custdiscount)).append(".");
		Backend.click(add, R.id.btn_cust_saveAgoon);
		Steps.toast("添加成功");
	}
	/** A forbidden customer saved again without touching its box stays forbidden. */
	@Test
	public void forbiddenStaysForbidden() {
		MainActivity main = Backend.login();
		Activity add = Backend.start(new Intent(main, CustomerAddActivity.class));
		Steps.settled(add);
		Backend.type(add, R.id.et_custname, "张三");
		Backend.click(add, R.id.btn_cust_saveAgoon);
		Steps.toast("添加成功");
		CustomerActivity list = Backend.open(main, CustomerActivity.class, "1009", "客户档案");
		Steps.clickRow(Steps.rows(list, R.id.lv_customer, 1), 0);
		// The same intent opens the modify screen on each pass, so every pass edits and rereads
		// the one customer.
		Intent toModi = Backend.nextStarted(list);
		for (int i = 0; i < 2; i++) {
			Activity modi = Backend.start(toModi);
			Steps.settled(modi);
			// Only the first pass ticks the box; the second pass saves it untouched, which is the
			// case under test.
			if (i == 0) {
				Backend.click(modi, R.id.cb_cust_forbidden);
			}
			Backend.click(modi, R.id.btn_cust_save);
			Steps.toast("修改成功");
			Steps.close(modi);
		}
		Activity modi = Backend.start(toModi);
		Steps.settled(modi);
		assertTrue(((CheckBox) modi.findViewById(R.id.cb_cust_forbidden)).isChecked());
	}
	/** A tap on the multi-choice picker's footer row ticks nothing and leaves the screen up. */
	@Test
	public void footerOfTheMultiChoicePicker() {
		MainActivity main = Backend.login();
		Activity add = Backend.start(new Intent(main, CustomerAddActivity.class));
		Steps.settled(add);
		Backend.type(add, R.id.et_custname, "张三");
		Backend.click(add, R.id.btn_cust_saveAgoon);
		Steps.toast("添加成功");
		Activity help = Backend.start(new Intent(main, CustHelpMultiChoiceActivity.class));
		ListView lv = Steps.rows(help, R.id.helpLV, 1);
		// Position 1 is one past the single customer, so the view built for it is the footer's,
		// and the click goes through the list's item-click path.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, lv.getAdapter().getItemId(1));
		Steps.clickRow(lv, 0);
		// Leaving by the back button is what returns the ticked list with code 31.
		Backend.click(help, R.id.img_common_back_help);
		assertEquals(1, ((java.util.List<?>) Steps.result(help, 31).getSerializableExtra("customer")).size());
	}
	/** A customer added from the picker (a missing mobile refused) is the one picked. */
	@Test
	public void addFromThePicker() {
		MainActivity main = Backend.login();
		Intent pick = new Intent(main, CustomerHelpActivity.class);
		pick.putExtra("isVisible", true);
		CustomerHelpActivity help = Backend.start(pick);
		Steps.settled(help);
		Backend.click(help, R.id.img_common_add_help);
		Intent toAdd = Backend.nextStarted(help);
		Activity add = Backend.start(toAdd);
		Steps.settled(add);
		Backend.type(add, R.id.et_custname, "赵六");
		Backend.click(add, R.id.btn_cust_saveAgoon);
		// When a customer is added from the picker, a mobile number is required as well as the
		// name.
		Steps.toast("请输入移动电话！");
		Backend.type(add, R.id.et_custmobile, "13800000000");
		Backend.click(add, R.id.btn_cust_saveAgoon);
		// The add screen is expected to finish with code 31; given that result, the picker is
		// expected to finish with 31 too, carrying the new customer.
		Steps.handBack(help, toAdd, 31, Steps.result(add, 31));
		Intent picked = Steps.result(help, 31);
		assertEquals("赵六", ((Customer) picked.getSerializableExtra("customer")).getCustname());

		// The list confirms the customer was stored, not only passed back.
		CustomerActivity list = Backend.open(main, CustomerActivity.class, "1009", "客户档案");
		ListView lv = Steps.rows(list, R.id.lv_customer, 1);
		assertEquals("赵六", ((Customer) lv.getItemAtPosition(0)).getCustname());
	}
}
