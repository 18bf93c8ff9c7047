/*
 * Drives the role screens against the test backend: a system role type is registered first so the
 * add screen's type dialog has an item, then roles are added, reopened, renamed, deleted and
 * granted functions, and finally picked from the role picker. Child screens start from the intents
 * their parents fired, and private fields of the screens are read through Steps.field so the tests
 * can wait on their asynchronous loads. A second test checks the day-limit rule on modify, and a
 * third turns the grant screen's pager while its first page is still loading.
 */
package com.calsatro.skydstore.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.UserRole2Activity;
import com.calsatro.skydstore.activity.UserRoleActivity;
import com.calsatro.skydstore.activity.UserRoleSelect2Activity;
import com.calsatro.skydstore.domain.Function;
import com.calsatro.skydstore.fragment.FragmentUserRoleSelect;
import com.calsatro.skydstore.domain.UserRole;

/** Roles from menu 1013: add (name and type required), list, modify, delete, grant functions; the role picker of EmplAddActivity. */
@RunWith(RobolectricTestRunner.class)
public class UserRoleTest {
	/**
	 * Reads the role name straight from the adapter item at position i; that item must be a
	 * UserRole or the cast fails.
	 */
	private static String name(ListView lv, int i) {
		return ((UserRole) lv.getItemAtPosition(i)).getLevelname();
	}

	@SuppressWarnings("unchecked")
	private static List<Function> functions(Activity grant) {
		FragmentUserRoleSelect page = ((List<FragmentUserRoleSelect>) Steps.field(grant, "list")).get(0);
		return (List<Function>) Steps.field(page, "listFun");
	}

	@Test
	public void addModifyDeleteAndPick() {
		MainActivity main = Backend.login();
		// Registering this type before the screens open gives the type dialog the item that
		// clickOnItem(0) later picks.
		Backend.get().addSysRole(MainActivity.accid, "店长");
		UserRole2Activity list = Backend.open(main, UserRole2Activity.class, "1013", "角色");
		Steps.shows(list, R.id.tv_common_totalRecord, "0");
		Steps.settled(list);
		Backend.click(list, R.id.img_common_add_help);
		Activity add = Backend.start(Backend.nextStarted(list));
		Steps.settled(add);
		// Saving empty and then with only a name shows the two toasts in that order, so the name
		// is checked before the type.
		Backend.click(add, R.id.btn_user_role_add_saveandgoon);
		Steps.toast("请输入角色名称！");
		Backend.type(add, R.id.et_user_role_add_name, "店长甲");
		Backend.click(add, R.id.btn_user_role_add_saveandgoon);
		Steps.toast("请选择角色类型！");
		// The type list loads asynchronously; opening the dialog before it is filled would offer
		// no item to pick.
		Steps.await(() -> !((java.util.List<?>) Steps.field(add, "listType")).isEmpty());
		Backend.click(add, R.id.img_user_role_add_type);
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem only selects item 0; the positive button applies it to the type view.
		shadowOf(types).clickOnItem(0);
		types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.shows(add, R.id.tv_user_role_add_type, "店长");
		// The first pass saves the name already typed again, the second types a new one; both
		// saves use the type chosen once, which stays selected.
		for (String name : new String[] { "店长甲", "店长乙" }) {
			Backend.type(add, R.id.et_user_role_add_name, name);
			Backend.click(add, R.id.btn_user_role_add_saveandgoon);
			Steps.toast("增加成功");
		}
		Steps.shows(list, R.id.tv_common_totalRecord, "2");

		Steps.close(list);
		list = Backend.open(main, UserRole2Activity.class, "1013", "角色");
		ListView lv = Steps.rows(list, R.id.lv_user_role, 2);
		// The test does not fix the order of the two rows, so i is 1 when row 1 holds the second
		// role and 0 otherwise.
		int i = "店长乙".equals(name(lv, 1)) ? 1 : 0;
		Steps.clickRow(lv, i);
		Activity modi = Backend.start(Backend.nextStarted(list));
		Steps.settled(modi);
		Steps.shows(modi, R.id.tv_user_role_add_type, "店长");
		Steps.shows(modi, R.id.et_user_role_add_name, "店长乙");
		Backend.type(modi, R.id.et_user_role_add_name, "店长丙");
		Backend.click(modi, R.id.btn_user_role_add_save);
		Steps.toast("操作成功");
		// Polls until row i reads the new name, since the change reaches the open list after the
		// save returns.
		Steps.await(() -> "店长丙".equals(name(lv, i)));

		Steps.clickRow(lv, i);
		modi = Backend.start(Backend.nextStarted(list));
		Steps.settled(modi);
		Steps.shows(modi, R.id.et_user_role_add_name, "店长丙");
		// Delete asks for confirmation; once confirmed, the total goes from 2 to 1 and the
		// remaining role sits at position 0.
		Backend.click(modi, R.id.btn_user_role_add_delete);
		Steps.confirm();
		Steps.toast("删除成功");
		Steps.shows(list, R.id.tv_common_totalRecord, "1");

		// Grant the role every function of page 1 as the row's permission button opens the screen,
		// then open it again: the grants are read back.
		UserRole role = (UserRole) lv.getItemAtPosition(0);
		// levelid selects whose grants are loaded; the row position and role name travel with it.
		Intent toGrant = new Intent(main, UserRoleSelect2Activity.class);
		toGrant.putExtra("levelid", role.getLevelid());
		toGrant.putExtra("position", 0);
		toGrant.putExtra("levelname", role.getLevelname());
		Activity grant = Backend.start(toGrant);
		// Waits for page 1's 13 functions with the first still ungranted (selbj 0), so the
		// check-all starts from a loaded, empty grant set.
		Steps.await(() -> functions(grant).size() == 13 && "0".equals(functions(grant).get(0).getSelbj()));
		// The option icon opens a popup; its check-all entry lives in the popup's content view,
		// not in the activity's layout, so it is found there.
		Backend.click(grant, R.id.img_userrole_select_option);
		((PopupWindow) Steps.field(grant, "mPopupWindow")).getContentView().findViewById(R.id.re_limit_checkall).performClick();
		// The null check comes first because the saving dialog may not exist yet; the grant is
		// treated as saved once it exists and is no longer showing.
		Steps.await(() -> ((android.app.Dialog) Steps.field(grant, "dialog")) != null
				&& !((android.app.Dialog) Steps.field(grant, "dialog")).isShowing());
		// A second screen from the same intent reloads the grants from the server.
		Activity again = Backend.start(toGrant);
		Steps.await(() -> functions(again).size() == 13);
		// Each of the 13 functions must now read selbj 1; the program name is the assertion
		// message.
		for (Function f : functions(again)) {
			assertEquals(f.getProgname(), "1", f.getSelbj());
		}

		// The picker as EmplAddActivity opens it.
		UserRoleActivity help = Backend.start(new Intent(main, UserRoleActivity.class));
		ListView hl = Steps.rows(help, R.id.lv_user_role, 1);
		// its 功能授权 button lists every page's functions with the role's grants
		hl.getAdapter().getView(0, null, hl).findViewById(R.id.img_role_limit).performClick();
		Activity limits = Backend.start(Backend.nextStarted(help));
		// list2 gathers the functions of all pages; the test waits for all 100.
		Steps.await(() -> ((List<?>) Steps.field(limits, "list2")).size() == 100);
		@SuppressWarnings("unchecked")
		List<Function> all = (List<Function>) Steps.field(limits, "list2");
		// With 13 functions on page 1, index 0 is page 1's first function, granted 1, and index 13
		// is the next page's first, still 0 because only page 1 was granted.
		assertEquals("1101 1", all.get(0).getProgid() + " " + all.get(0).getSelbj());
		assertEquals("1201 0", all.get(13).getProgid() + " " + all.get(13).getSelbj());
		Steps.clickRow(hl, 0);
		// Picking finishes the picker with code 2 and the role in extra role; only 店长甲 is left
		// after the deletion.
		Intent picked = Steps.result(help, 2);
		assertEquals("店长甲", ((UserRole) picked.getSerializableExtra("role")).getLevelname());
	}

	/** A day limit has three places in the role's stored flags: a longer one is refused and the role keeps its limit. */
	@Test
	public void aFourDigitDayLimitIsRefused() {
		MainActivity main = Backend.login();
		Backend.get().addSysRole(MainActivity.accid, "店长");
		UserRole2Activity list = Backend.open(main, UserRole2Activity.class, "1013", "角色");
		Steps.settled(list);
		Backend.click(list, R.id.img_common_add_help);
		Activity add = Backend.start(Backend.nextStarted(list));
		Steps.settled(add);
		Steps.await(() -> !((java.util.List<?>) Steps.field(add, "listType")).isEmpty());
		Backend.click(add, R.id.img_user_role_add_type);
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(types).clickOnItem(0);
		types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.shows(add, R.id.tv_user_role_add_type, "店长");
		Backend.type(add, R.id.et_user_role_add_name, "店长甲");
		// A limit of 15 has two digits, so it is saved with the role.
		Backend.type(add, R.id.et_user_role_add_limitdays, "15");
		Backend.click(add, R.id.btn_user_role_add_saveandgoon);
		Steps.toast("增加成功");
		ListView lv = Steps.rows(list, R.id.lv_user_role, 1);

		Steps.clickRow(lv, 0);
		Activity modi = Backend.start(Backend.nextStarted(list));
		Steps.settled(modi);
		Steps.shows(modi, R.id.et_user_role_add_limitdays, "15");
		// 1000 has four digits; the save is refused with a toast and the modify screen stays open
		// unsaved.
		Backend.type(modi, R.id.et_user_role_add_limitdays, "1000");
		Backend.click(modi, R.id.btn_user_role_add_save);
		Steps.toast("查询天数不能超过三位数！");

		Steps.clickRow(lv, 0);
		// A fresh modify screen still shows 15, so the refused value never reached the server.
		Activity again = Backend.start(Backend.nextStarted(list));
		Steps.settled(again);
		Steps.shows(again, R.id.et_user_role_add_limitdays, "15");
	}

	/** Turning to the last page while the first page's functions load: that page's loading dialog goes all the same. */
	@Test
	@SuppressWarnings("unchecked")
	public void turningAwayWhileLoadingLeavesNoLoadingDialog() {
		MainActivity main = Backend.login();
		// Lets work the login started finish first, so the later wait covers the grant screen's
		// loads.
		Backend.waitForTasks();
		Intent toGrant = new Intent(main, UserRoleSelect2Activity.class);
		toGrant.putExtra("levelid", "100");
		toGrant.putExtra("position", 0);
		toGrant.putExtra("levelname", "店长甲");
		Activity grant;
		FragmentUserRoleSelect first;
		// Starting the screen, seeing its first page's dialog and turning the pager all happen
		// inside one block synchronized on the backend object, so the turn happens while that page
		// is still loading.
		synchronized (Backend.get()) {
			grant = Backend.start(toGrant);
			first = ((List<FragmentUserRoleSelect>) Steps.field(grant, "list")).get(0);
			// Waits until page 0's loading dialog has been created and is showing before turning
			// away.
			Steps.await(() -> Steps.field(first, "dialog") != null && ((android.app.Dialog) Steps.field(first, "dialog")).isShowing());
			((android.support.v4.view.ViewPager) grant.findViewById(R.id.vp_role)).setCurrentItem(3, false);
		}
		// Once the backend's pending tasks are done, the first page's dialog must be hidden even
		// though that page is no longer current.
		Backend.waitForTasks();
		assertEquals(false, ((android.app.Dialog) Steps.field(first, "dialog")).isShowing());
	}
}
