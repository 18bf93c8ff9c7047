/*
 * Drives the customer return screens (客户退货). One test makes a note through SaleSteps.document with
 * both a shop picker and a customer picker. One submits a return application and loads it into a
 * new return. One reopens a saved return, picks a department and checks the server record. After
 * each test, tearDown waits for pending tasks.
 */
package com.calsatro.skydstore.activity.Sell.returnSell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.clientReturn.ApplyOfReturnActivity;
import com.calsatro.skydstore.sell.SaleSteps;

/** A wholesale return (客户退货) made from its menu list, its lines added, listed back with its totals. */
@RunWith(RobolectricTestRunner.class)
public class RefundouthActivityTest {
	/** A note's tasks finish in its own test, not in the next one. */
	@After
	public void tearDown() {
		Backend.waitForTasks();
	}

	@Test
	public void makesANoteWithLinesAndListsIt() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		// Two picker pairs follow the message: the shop row with its list, then the customer row
		// with its list. The message names both as needed before lines are added.
		String[] made = SaleSteps.document(main, RefundouthActivity.class, "1303", R.id.tv_wareouth_add_danjuhao, R.id.img_wareouth_add_quickadd, "请先选择客户,店铺", R.id.re_wareouth_add_house, R.id.lv_shop_help, R.id.re_wareouth_add_customer, R.id.helpLV);
		assertTrue(made[1], made[1].contains(made[0]) && made[1].contains("张三商行") && made[1].contains("|3|300"));
		assertEquals("3", made[2]);
	}

	/** The customer's submitted return application loaded (载入) into a new return note, which gets its lines. */
	@Test
	public void loadsAReturnApplication() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		Activity applies = Backend.open(main, ApplyOfReturnActivity.class, "1308", "退货申请");
		Backend.click(applies, R.id.btn_common_searchadd);
		final Activity apply = Backend.start(Backend.nextStarted(applies));
		Backend.waitFor(() -> SaleSteps.text(apply, R.id.tv_wareouth_add_danjuhao).length() > 0);
		SaleSteps.pick(apply, R.id.re_wareouth_add_customer, R.id.helpLV, 0);
		SaleSteps.quickAdd(apply, R.id.img_wareouth_add_quickadd, "2", "1");
		SaleSteps.waitText(apply, R.id.tv_wareouth_showSumAmount, "3");
		// Tapping 提交 in the options menu brings up a confirmation; its positive button performs
		// the submit.
		SaleSteps.menu(apply, R.id.img_common_options_option, R.id.re_tijiao);
		// Clearing earlier toasts makes the wait below match only a toast raised by this submit.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SaleSteps.waitToast("提交成功");

		Activity list = Backend.open(main, RefundouthActivity.class, "1303", "客户退货");
		Backend.click(list, R.id.btn_common_searchadd);
		final Activity add = Backend.start(Backend.nextStarted(list));
		Backend.waitFor(() -> SaleSteps.text(add, R.id.tv_wareouth_add_danjuhao).length() > 0);
		ShadowToast.reset();
		// Loading before a shop is picked only warns with 请选店铺; the test checks this refusal
		// first.
		SaleSteps.menu(add, R.id.img_common_options_option, R.id.re_commons_zairu);
		SaleSteps.waitToast("请选店铺");
		SaleSteps.pick(add, R.id.re_wareouth_add_house, R.id.lv_shop_help, 0);
		SaleSteps.pick(add, R.id.re_wareouth_add_customer, R.id.helpLV, 0);
		SaleSteps.menu(add, R.id.img_common_options_option, R.id.re_commons_zairu);
		// The load dialog lists the submitted applications; exactly one is expected, the one made
		// above.
		final ListView offered = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
		Backend.waitFor(() -> offered.getAdapter() != null && offered.getAdapter().getCount() == 1);
		ShadowToast.reset();
		offered.performItemClick(offered.getAdapter().getView(0, null, offered), 0, 0);
		SaleSteps.waitToast("载入成功");
		// The loaded lines give the same summed amount, 3, as the application had.
		SaleSteps.waitText(add, R.id.tv_wareouth_showSumAmount, "3");
	}

	/** A department picked on a return reopened from its list is saved on the note. */
	@Test
	public void savesADepartmentPickedOnTheReopenedNote() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		// Adding the department first gives the department picker a row 0 to choose.
		SaleSteps.post("adddepartment", "dptname", "一部");
		String[] made = SaleSteps.document(main, RefundouthActivity.class, "1303", R.id.tv_wareouth_add_danjuhao, R.id.img_wareouth_add_quickadd, "请先选择客户,店铺", R.id.re_wareouth_add_house, R.id.lv_shop_help, R.id.re_wareouth_add_customer, R.id.helpLV);
		final ListView notes = (ListView) Backend.open(main, RefundouthActivity.class, "1303", "客户退货").findViewById(R.id.lv_wareinh);
		Backend.waitFor(() -> notes.getAdapter() != null && SaleSteps.rows(notes).size() == 1);
		notes.performItemClick(notes.getAdapter().getView(0, null, notes), 0, 0);
		// The row click starts the edit screen from the list activity, which is the ListView's
		// context.
		RefundouthModiActivity modi = Backend.start(Backend.nextStarted((Activity) notes.getContext()));
		Backend.waitForTasks();
		SaleSteps.pick(modi, R.id.re_shopsaleh_add_department, R.id.brandLV_bh, 0);
		// Waiting here lets the pick finish, so the server read below can see the picked
		// department.
		Backend.waitForTasks();
		// The fieldlist asks for the department name joined to the note, so the check can match
		// the name rather than an id.
		String note = SaleSteps.post("getwareouthbyid", "noteno", made[0], "fieldlist", "a.noteno,a.dptid,e.dptname").toString();
		assertTrue(note, note.contains("\"DPTNAME\":\"一部\""));
	}
}
