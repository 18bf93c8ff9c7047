/*
 * Drives the member screens under Robolectric: the members hub with its counters and balance
 * checks, the member list with its add and modify forms, the member-type list, and the points and
 * stored-value screens reached from a member row. Test data is put on the server with Stored.add
 * before a screen opens. Screens are reached either through Backend.open with a menu code and
 * title, or by starting the Intent the previous screen fired. Edits come back to a list as
 * activity results: the member form finishes with code 5 after a save, the test passes 6 after a
 * delete, and receiveResult hands the code to the list because Robolectric does not deliver it.
 * Lists are reopened afterwards to show that the change reached the server, not just the rows in
 * memory.
 */
package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.GuestType;
import com.calsatro.skydstore.domain.Guestvip;

/** The members hub, members, member types, points and stored value. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

	/**
	 * Reads a TextView's text by id; the checks below use it for both labels and edit fields.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The hub counts the stored members by type and opens the member list (balance low). */
	@Test
	public void hubCountsMembersAndOpensTheList() {
		MainActivity main = Stored.login(5);
		// Stored.add returns the new record's id, which links two members to this type; the third
		// member gets type id 0.
		String gold = Stored.add("guesttype", "vtname", "金卡");
		Stored.add("guestvip", "guestname", "张三", "vtid", gold);
		Stored.add("guestvip", "guestname", "李四", "vtid", gold);
		Stored.add("guestvip", "guestname", "王五", "vtid", "0");
		Backend.click(main, R.id.linear14);
		MemberManageActivity hub = Backend.start(Stored.next(main, MemberManageActivity.class));
		// Waiting on the total first means the counts have loaded before the other two labels are
		// read directly.
		Stored.waitText(hub, R.id.tv_totalvip, "3");
		// The bracketed count is 1 here, and the same number is passed on as the newsvipnum extra
		// when the list opens.
		assertEquals("(1)", text(hub, R.id.tv_xzhysqs));
		assertEquals("0", text(hub, R.id.tv_srtx));
		Backend.click(hub, R.id.rlyt07);
		// With no birthdays coming up, the birthday row shows a toast instead of opening a screen.
		Stored.waitToast("近期内无人过生日！");
		Backend.click(hub, R.id.rlyt01);
		Intent list = Stored.next(hub, GuestvipActivity.class);
		assertEquals(1, list.getIntExtra("newsvipnum", 0));
		// The list still opens while the balance is low; the toast only warns.
		Stored.waitToast("您的枫杨果即将消耗完毕,请尽快充值!");
	}

	/** With no balance left the hub opens nothing. */
	@Test
	public void hubRefusesWithoutBalance() {
		Backend.login();
		// The hub is started straight from an application Intent rather than through the main
		// menu.
		MemberManageActivity hub = Backend.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				MemberManageActivity.class));
		Backend.click(hub, R.id.rlyt02);
		Stored.waitToast("您的枫杨果已消耗完毕,请充值后再使用!");
		// An empty next-started-activity check proves the refusal stopped the screen from opening,
		// not just that a toast appeared.
		assertNull(shadowOf(hub).getNextStartedActivity());
	}

	/** With no balance left the hub's back button still closes it. */
	@Test
	public void hubClosesWithoutBalance() {
		Backend.login();
		MemberManageActivity hub = Backend.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				MemberManageActivity.class));
		Backend.click(hub, R.id.ibtn_back);
		// Checked separately because the back button must still work when the entries that open
		// screens are refused.
		assertEquals(true, hub.isFinishing());
	}

	/** Members added with a type picked, listed, modified and deleted. */
	@Test
	public void membersAddedListedModifiedAndDeleted() {
		MainActivity main = Backend.login();
		// The type exists before the form opens, so the type picker's first row is 银卡.
		Stored.add("guesttype", "vtname", "银卡", "discount", "0.9");
		GuestvipActivity list = Backend.open(main, GuestvipActivity.class, "1804", "会员档案");
		Backend.click(list, R.id.img_common_add);
		GuestvipAddActivity add = Backend.start(Stored.next(list, GuestvipAddActivity.class));
		// The second member has no phone number, and the modify form's call button reports this
		// later.
		String[][] people = { { "张三", "13800000001", "V001" }, { "李四", "", "V002" } };
		// One add form serves both members: after a successful save it stays open, and the next
		// pass types over its fields.
		for (String[] who : people) {
			Backend.type(add, R.id.edt_name_gv_a, who[0]);
			Backend.type(add, R.id.edt_phonenumber_gv_a, who[1]);
			Backend.type(add, R.id.edt_carnum_gv_a, who[2]);
			Backend.click(add, R.id.edt_guesttype_gv_a);
			Stored.pick(add, Stored.next(add, GuestTypeHelpActivity.class), 0);
			assertEquals("银卡", text(add, R.id.edt_guesttype_gv_a));
			// Both saves show the same toast text, so it is cleared before each one.
			org.robolectric.shadows.ShadowToast.reset();
			Backend.click(add, R.id.btn_save_gv_a);
			Stored.waitToast("添加成功");
		}
		// The first list updates in place to two rows and a total of 2 without being reopened.
		ListView lv = Stored.waitRows(list, R.id.lv_guestvip, 2);
		assertEquals("2", text(list, R.id.tv_common_totalRecord));

		// A fresh list shows the rows came back from the server, with the picked type stored by
		// its name.
		GuestvipActivity again = Backend.open(main, GuestvipActivity.class, "1804", "会员档案");
		lv = Stored.waitRows(again, R.id.lv_guestvip, 2);
		Guestvip first = (Guestvip) lv.getItemAtPosition(0);
		assertEquals("张三", first.getName());
		assertEquals("银卡", first.getType());
		assertEquals("V002", ((Guestvip) lv.getItemAtPosition(1)).getCarnumber());

		// Row 1 is 李四, who has no phone number, so the call button has nothing to dial.
		shadowOf(lv).performItemClick(1);
		Intent modiIntent = Stored.next(again, GuestvipModiActivity.class);
		GuestvipModiActivity modi = Backend.start(modiIntent);
		Stored.waitText(modi, R.id.edt_name_gv_m, "李四");
		Backend.click(modi, R.id.ibtn_tel);
		Stored.waitToast("无手机号请添加！");
		Backend.type(modi, R.id.edt_name_gv_m, "李四四");
		Backend.type(modi, R.id.edt_phonenumber_gv_m, "13900000002");
		Backend.click(modi, R.id.btn_save_gv_m);
		Stored.waitFinished(modi);
		assertEquals(5, shadowOf(modi).getResultCode());
		// Handing result code 5 back updates row 1 in place, so the new name shows without a
		// reload.
		shadowOf(again).receiveResult(modiIntent, 5, Stored.result(modi));
		assertEquals("李四四", ((Guestvip) lv.getItemAtPosition(1)).getName());

		shadowOf(lv).performItemClick(0);
		modiIntent = Stored.next(again, GuestvipModiActivity.class);
		modi = Backend.start(modiIntent);
		Stored.waitText(modi, R.id.edt_name_gv_m, "张三");
		Backend.click(modi, R.id.btn_delete_gv_m);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Stored.waitFinished(modi);
		// Result code 6 removes the deleted row; footer views are subtracted from the adapter
		// count.
		shadowOf(again).receiveResult(modiIntent, 6, Stored.result(modi));
		assertEquals(1, lv.getAdapter().getCount() - lv.getFooterViewsCount());

		// A third list confirms that both the rename with its new phone number and the delete
		// reached the server.
		GuestvipActivity third = Backend.open(main, GuestvipActivity.class, "1804", "会员档案");
		lv = Stored.waitRows(third, R.id.lv_guestvip, 1);
		Guestvip left = (Guestvip) lv.getItemAtPosition(0);
		assertEquals("李四四", left.getName());
		assertEquals("13900000002", left.getPhonenumber());
	}

	/** The member list's footer row tapped opens nothing. */
	@Test
	public void memberListFooterTappedOpensNothing() {
		MainActivity main = Backend.login();
		Stored.add("guestvip", "guestname", "张三", "vipno", "V001");
		GuestvipActivity list = Backend.open(main, GuestvipActivity.class, "1804", "会员档案");
		ListView lv = Stored.waitRows(list, R.id.lv_guestvip, 1);
		// With one member, position 1 is the list's footer, and tapping it must start nothing.
		shadowOf(lv).performItemClick(1);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	/** A member deleted while only the first page is listed: 9 shown of 11. */
	@Test
	public void memberDeletedFromAPartlyLoadedList() {
		MainActivity main = Backend.login();
		// Twelve members, numbered V010 to V021, are more than the ten rows loaded first.
		for (int i = 0; i < 12; i++) {
			Stored.add("guestvip", "guestname", "会员" + i, "vipno", "V0" + (10 + i));
		}
		GuestvipActivity list = Backend.open(main, GuestvipActivity.class, "1804", "会员档案");
		ListView lv = Stored.waitRows(list, R.id.lv_guestvip, 10);
		assertEquals("12", text(list, R.id.tv_common_totalRecord));
		shadowOf(lv).performItemClick(0);
		Intent modiIntent = Stored.next(list, GuestvipModiActivity.class);
		GuestvipModiActivity modi = Backend.start(modiIntent);
		Stored.waitText(modi, R.id.edt_name_gv_m, "会员0");
		Backend.click(modi, R.id.btn_delete_gv_m);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Stored.waitFinished(modi);
		shadowOf(list).receiveResult(modiIntent, 6, Stored.result(modi));
		// Deleting one of the ten shown rows out of twelve leaves 9 shown and 11 in all: both
		// counters drop by one without the next page being loaded.
		assertEquals("9", text(list, R.id.tv_common_showRecord));
		assertEquals("11", text(list, R.id.tv_common_totalRecord));
	}

	/** The member picker's footer row tapped picks nothing. */
	@Test
	public void memberPickerFooterTappedPicksNothing() {
		Backend.login();
		Stored.add("guestvip", "guestname", "张三", "vipno", "V001");
		GuestvipHelpActivity help = Backend.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				GuestvipHelpActivity.class));
		ListView lv = Stored.waitRows(help, R.id.lv_guestvip_help, 1);
		// Position 1 is the footer; the picker must not finish, because nothing was picked.
		shadowOf(lv).performItemClick(1);
		assertEquals(false, help.isFinishing());
	}

	/** The members multi-picker confirmed with no member listed asks for a choice. */
	@Test
	public void memberMultiPickerConfirmedEmptyAsksForAChoice() {
		Backend.login();
		GuestViphousehelpActivity help = Backend.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				GuestViphousehelpActivity.class).putExtra("accid", MainActivity.accid));
		// Waiting for background tasks lets the member load finish, so the confirm button acts on
		// the empty list.
		Backend.waitForTasks();
		// This scan-bar image id serves as the picker's confirm button.
		Backend.click(help, R.id.img_quickadd_scanbar);
		Stored.waitToast("请选择会员");
	}

	/** Member types added (a discount over 1 refused), listed and modified. */
	@Test
	public void memberTypesAddedListedAndModified() {
		MainActivity main = Backend.login();
		GuestTypeActivity list = Backend.open(main, GuestTypeActivity.class, "1805", "会员类型");
		Backend.click(list, R.id.img_common_add);
		GuestTypeAddActivity add = Backend.start(Stored.next(list, GuestTypeAddActivity.class));
		Backend.type(add, R.id.gtName_gt_a, "金卡");
		Backend.type(add, R.id.discount_gt_a, "1.5");
		Backend.click(add, R.id.saveBtn_gt_a);
		// 1.5 is refused with a toast and the form stays open, so the loop below reuses it.
		Stored.waitToast("折扣不能大于1");
		String[][] types = { { "金卡", "0.8" }, { "银卡", "0.9" } };
		for (String[] t : types) {
			Backend.type(add, R.id.gtName_gt_a, t[0]);
			Backend.type(add, R.id.discount_gt_a, t[1]);
			org.robolectric.shadows.ShadowToast.reset();
			Backend.click(add, R.id.saveBtn_gt_a);
			Stored.waitToast("添加成功");
		}
		GuestTypeActivity again = Backend.open(main, GuestTypeActivity.class, "1805", "会员类型");
		ListView lv = Stored.waitRows(again, R.id.infoList, 2);
		GuestType gold = (GuestType) lv.getItemAtPosition(0);
		assertEquals("金卡", gold.getVtName());
		// The typed 0.8 comes back as 0.80, formatted to two decimal places.
		assertEquals("0.80", gold.getDiscount());
		shadowOf(lv).performItemClick(1);
		Intent modiIntent = Stored.next(again, GuestTypeModiActivity.class);
		GuestTypeModiActivity modi = Backend.start(modiIntent);
		// The modify form opens already filled in with the tapped type's name.
		assertEquals("银卡", text(modi, R.id.gtName_gt_m));
		Backend.type(modi, R.id.discount_gt_m, "0.85");
		Backend.click(modi, R.id.saveBtn_gt_m);
		Stored.waitFinished(modi);
		// Whatever result code the form finished with is passed back unchanged.
		shadowOf(again).receiveResult(modiIntent, shadowOf(modi).getResultCode(), Stored.result(modi));
		// Reopening reads the types from the server, where row 1 must now hold 0.85.
		GuestTypeActivity third = Backend.open(main, GuestTypeActivity.class, "1805", "会员类型");
		lv = Stored.waitRows(third, R.id.infoList, 2);
		assertEquals("0.85", ((GuestType) lv.getItemAtPosition(1)).getDiscount());
	}

	/** A second decimal point typed into a member type's discount is refused, so the type still saves. */
	@Test
	public void secondDecimalPointRefused() {
		MainActivity main = Backend.login();
		GuestTypeActivity list = Backend.open(main, GuestTypeActivity.class, "1805", "会员类型");
		Backend.click(list, R.id.img_common_add);
		GuestTypeAddActivity add = Backend.start(Stored.next(list, GuestTypeAddActivity.class));
		Backend.type(add, R.id.gtName_gt_a, "金卡");
		Backend.type(add, R.id.discount_gt_a, "0.8");
		((android.widget.EditText) add.findViewById(R.id.discount_gt_a)).append(".");
		assertEquals("0.8", text(add, R.id.discount_gt_a));
		Backend.click(add, R.id.saveBtn_gt_a);
		Stored.waitToast("添加成功");
	}

	/** The member list's row, its points or stored-value button tapped. */
	private static Intent rowButton(MainActivity main, int button) {
		// Waits for one member row, builds row 0's view through the adapter, clicks the given
		// button on it, and returns the Intent that click fired.
		GuestvipActivity list = Backend.open(main, GuestvipActivity.class, "1804", "会员档案");
		ListView lv = Stored.waitRows(list, R.id.lv_guestvip, 1);
		lv.getAdapter().getView(0, null, lv).findViewById(button).performClick();
		return Backend.nextStarted(list);
	}

	private static android.view.View popup(int id) {
		// The options menu items live in the latest popup window, so ids are looked up in its
		// content view, not in the activity.
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Points added and taken off a member; the history and the balance follow. */
	@Test
	public void pointsAddedAndDeducted() {
		MainActivity main = Backend.login();
		Stored.add("warehouse", "housename", "一号店");
		Stored.add("guestvip", "guestname", "张三", "vipno", "V001");
		// The points screen takes its member from row 0 of a fresh list.
		GuestcentActivity cent = Backend.start(rowButton(main, R.id.balenceBtn_item));
		Stored.waitText(cent, R.id.edt_name_gv_a, "张三");
		// Each move holds a popup item id, kept as text so it fits in the same array as the points
		// and remark, and parsed back below.
		String[][] moves = { { R.id.re_shopsalepay_jiezhang + "", "100", "开卡" }, { R.id.re_shopsalepay_delete + "", "30", "兑换" } };
		for (String[] mv : moves) {
			org.robolectric.shadows.ShadowToast.reset();
			Backend.click(cent, R.id.img_common_options_option);
			popup(Integer.parseInt(mv[0])).performClick();
			GuestcentAddActivity add = Backend.start(Stored.next(cent, GuestcentAddActivity.class));
			// Save is tried twice before the form is filled: with no shop it asks for a shop, then
			// with a shop but no points it asks for points.
			Backend.click(add, R.id.btn_save_gv_a);
			Stored.waitToast("店铺不能为空");
			Backend.click(add, R.id.edt_guesttype_gv_a);
			Stored.pick(add, Stored.next(add, HouseHelpActivity.class), 0);
			Backend.click(add, R.id.btn_save_gv_a);
			Stored.waitToast("积分不能为空");
			Backend.type(add, R.id.edt_carnum_gv_a, mv[1]);
			Backend.type(add, R.id.edt_phonenumber_gv_a, mv[2]);
			Backend.click(add, R.id.btn_save_gv_a);
			Stored.waitToast("添加成功");
			// After a save the form fires a fresh points screen, which replaces the one held here,
			// so the next move starts from it.
			cent = Backend.start(Stored.next(add, GuestcentActivity.class));
		}
		// The balance is the 100 added less the 30 taken off: 70.
		Stored.waitText(cent, R.id.edt_phonenumber_gv_a, "70");
		ListView lv = Stored.waitRows(cent, R.id.lv_guestvip, 2);
		// Row 0 is the latest move, the 30-point deduction made at 一号店.
		com.calsatro.skydstore.domain.Jxchz last = (com.calsatro.skydstore.domain.Jxchz) lv.getItemAtPosition(0);
		assertEquals("30", last.getSort1());
		assertEquals("一号店", last.getSort3());
		assertEquals("1", last.getSort5());
	}

	/** Stored value topped up (paid by a payment way) and spent; the balance follows. */
	@Test
	public void storedValueToppedUpAndSpent() {
		MainActivity main = Backend.login();
		Stored.add("warehouse", "housename", "一号店");
		Stored.add("payway", "payname", "现金", "payno", "01");
		Stored.add("guestvip", "guestname", "张三", "vipno", "V001");
		GuestcurrActivity curr = Backend.start(rowButton(main, R.id.moneyBtn_item));
		Stored.waitText(curr, R.id.edt_name_gv_a, "张三");
		// A top-up of 500, then a spend of 120.
		String[][] moves = { { R.id.re_shopsalepay_jiezhang + "", "500", "充值" }, { R.id.re_shopsalepay_delete + "", "120", "消费" } };
		for (int i = 0; i < moves.length; i++) {
			org.robolectric.shadows.ShadowToast.reset();
			Backend.click(curr, R.id.img_common_options_option);
			popup(Integer.parseInt(moves[i][0])).performClick();
			GuestcurrAddActivity add = Backend.start(Stored.next(curr, GuestcurrAddActivity.class));
			Backend.click(add, R.id.edt_guesttype_gv_a);
			Stored.pick(add, Stored.next(add, HouseHelpActivity.class), 0);
			// The two forms check their fields in a different order: a top-up with an amount but
			// no payment way is refused for the payment way, and its amount is then typed into the
			// second amount field too; a spend with nothing typed is refused for its amount.
			if (i == 0) {
				Backend.type(add, R.id.edt_carnum_gv_a1, moves[i][1]);
				Backend.click(add, R.id.btn_save_gv_a);
				Stored.waitToast("结算方式不能为空");
				Backend.click(add, R.id.edt_phonenumber_gv_a);
				Stored.pick(add, Stored.next(add, PaywayHelpActivity.class), 0);
				Backend.type(add, R.id.edt_carnum_gv_a, moves[i][1]);
			} else {
				Backend.click(add, R.id.btn_save_gv_a);
				Stored.waitToast("消费金额不能为空");
				Backend.type(add, R.id.edt_carnum_gv_a1, moves[i][1]);
			}
			Backend.type(add, R.id.edt_phonenumber_gv_a1, moves[i][2]);
			Backend.click(add, R.id.btn_save_gv_a);
			Stored.waitToast("添加成功");
			curr = Backend.start(Stored.next(add, GuestcurrActivity.class));
		}
		// The balance is 500 less 120, which is 380, with both moves in the history.
		Stored.waitText(curr, R.id.edt_phonenumber_gv_a, "380");
		Stored.waitRows(curr, R.id.lv_guestvip, 2);
	}
}
