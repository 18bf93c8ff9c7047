package com.calsatro.skydstore.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.UserRole2Activity;
import com.calsatro.skydstore.activity.UserRoleActivity;
import com.calsatro.skydstore.domain.UserRole;

/** J33: roles from menu 1013: add (name and type required), list, modify, delete; the role picker of EmplAddActivity. */
@RunWith(RobolectricTestRunner.class)
public class UserRoleTest {
	private static String name(ListView lv, int i) {
		return ((UserRole) lv.getItemAtPosition(i)).getLevelname();
	}

	@Test
	public void addModifyDeleteAndPick() {
		MainActivity main = Backend.login();
		Backend.get().addSysRole(MainActivity.accid, "店长");
		UserRole2Activity list = Backend.open(main, UserRole2Activity.class, "1013", "角色");
		Steps.shows(list, R.id.tv_common_totalRecord, "0");
		Backend.click(list, R.id.img_common_add_help);
		Activity add = Backend.start(Backend.nextStarted(list));
		Backend.click(add, R.id.btn_user_role_add_saveandgoon);
		Steps.toast("请输入角色名称！");
		Backend.type(add, R.id.et_user_role_add_name, "店长甲");
		Backend.click(add, R.id.btn_user_role_add_saveandgoon);
		Steps.toast("请选择角色类型！");
		Backend.waitFor(() -> !((java.util.List<?>) Steps.field(add, "listType")).isEmpty());
		Backend.click(add, R.id.img_user_role_add_type);
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(types).clickOnItem(0);
		types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.shows(add, R.id.tv_user_role_add_type, "店长");
		for (String name : new String[] { "店长甲", "店长乙" }) {
			Backend.type(add, R.id.et_user_role_add_name, name);
			Backend.click(add, R.id.btn_user_role_add_saveandgoon);
			Steps.toast("增加成功");
		}
		Steps.shows(list, R.id.tv_common_totalRecord, "2");

		list = Backend.open(main, UserRole2Activity.class, "1013", "角色");
		ListView lv = Steps.rows(list, R.id.lv_user_role, 2);
		int i = "店长乙".equals(name(lv, 1)) ? 1 : 0;
		Steps.clickRow(lv, i);
		Activity modi = Backend.start(Backend.nextStarted(list));
		Steps.shows(modi, R.id.tv_user_role_add_type, "店长");
		Steps.shows(modi, R.id.et_user_role_add_name, "店长乙");
		Backend.type(modi, R.id.et_user_role_add_name, "店长丙");
		Backend.click(modi, R.id.btn_user_role_add_save);
		Steps.toast("操作成功");
		Backend.waitFor(() -> "店长丙".equals(name(lv, i)));

		Steps.clickRow(lv, i);
		modi = Backend.start(Backend.nextStarted(list));
		Steps.shows(modi, R.id.et_user_role_add_name, "店长丙");
		Backend.click(modi, R.id.btn_user_role_add_delete);
		Steps.confirm();
		Steps.toast("删除成功");
		Steps.shows(list, R.id.tv_common_totalRecord, "1");

		// The picker as EmplAddActivity opens it.
		UserRoleActivity help = Backend.start(new Intent(main, UserRoleActivity.class));
		ListView hl = Steps.rows(help, R.id.lv_user_role, 1);
		Steps.clickRow(hl, 0);
		Intent picked = Steps.result(help, 2);
		assertEquals("店长甲", ((UserRole) picked.getSerializableExtra("role")).getLevelname());
	}
}
