/*
 * Robolectric tests that drive the main screen's left drawer and the screens its entries open.
 * Each test logs in to get a MainActivity, taps entries through open(), and then starts the
 * recorded intents by hand with Backend.start. Robolectric only records started activities and
 * does not launch them. Results from child screens go back through receiveResult, or they are read
 * from toasts, dialogs and view text. Loads from the backend are asynchronous, so tests poll with
 * Backend.waitFor before asserting. State passes between steps through static MainActivity fields
 * such as accid, accname, imageName, tag, epid and epname.
 */
package com.calsatro.skydstore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.*;
import com.calsatro.skydstore.shell.Shell;

/** The left drawer's entries; the account info it opens; own info and login password. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMainLeftTest {
	/** Lets the main screen's tasks finish here, so none ends in the next test's start. */
	@After
	public void settle() {
		Backend.waitForTasks();
	}


	/**
	 * Returns the root view of the fragment in R.id.menu_frame, so entry ids are looked up inside
	 * the drawer. findFragmentById returns null when nothing is attached there, and the getView
	 * call would then throw.
	 */
	private static View drawer(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
	}

	/** Taps a drawer entry and returns the screen it starts. */
	static Intent open(MainActivity main, int id) {
		// getNextStartedActivity removes the oldest recorded intent and returns it, or returns
		// null. An entry that only shows a toast or a dialog therefore gives null, and callers
		// ignore that value.
		drawer(main).findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * EditText extends TextView, so this cast also reads input fields such as et_sys_company.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void drawerEntriesOpenTheirScreens() {
		MainActivity main = Backend.login();
		// The drawer header shows the logged-in operator's name and level name.
		assertEquals("ADMIN", ((TextView) drawer(main).findViewById(R.id.tv_username)).getText().toString());
		assertEquals("(系统管理员)", ((TextView) drawer(main).findViewById(R.id.tv_levelname)).getText().toString());
		// A LinkedHashMap keeps insertion order, so entries are tapped in the listed order. Each
		// open() takes its own intent from the queue, so no intent is left for the next tap.
		Map<Integer, Class<?>> targets = new LinkedHashMap<Integer, Class<?>>();
		targets.put(R.id.linear22, FeedBackInfoActivity.class);
		targets.put(R.id.linear28, SysInfoActivity.class);
		targets.put(R.id.linear26, CsoptionsActivity.class);
		targets.put(R.id.linear23, SysNoticeActivity.class);
		targets.put(R.id.linear25, AboutActivity.class);
		targets.put(R.id.linear17, AccountChargeActivity.class);
		targets.put(R.id.linear21, com.calsatro.skydstore.activity.Buy.returnBuy.RecommendActivity.class);
		targets.put(R.id.linear51, UserLoansActivity.class);
		targets.put(R.id.linear31, RelativeUnitActivity.class);
		targets.put(R.id.iv_leftmenu_logo, SelectPicActivity.class);
		targets.put(R.id.linear_user_info, UserInfoModiAcitivity.class);
		for (Map.Entry<Integer, Class<?>> e : targets.entrySet()) {
			// The intent's component holds the target class name, so it is compared with getName()
			// of the expected class.
			assertEquals(e.getValue().getName(), open(main, e.getKey()).getComponent().getClassName());
		}
		// 订单过程管理监控 needs the account's licence bit
		open(main, R.id.linear15);
		// For this entry the outcome is read from the latest toast, which says the function is not
		// licensed.
		assertEquals("该功能未经授权，请联系示例科技：400-555-0100", ShadowToast.getTextOfLatestToast());
		open(main, R.id.linear24);
		// Only the version prefix is checked, because the version text that follows is not fixed
		// by this test.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("当前版本："));
		open(main, R.id.linear27);
		// This entry shows a dialog; getLatestDialog returns the most recently shown one.
		Dialog recharge = ShadowDialog.getLatestDialog();
		assertTrue(recharge.isShowing());
		Intent switchUser = open(main, R.id.menu_modi_user);
		assertEquals(LoginActivity.class.getName(), switchUser.getComponent().getClassName());
		// Switching user starts LoginActivity and passes the static MainActivity.accid as the
		// "accid" extra.
		assertEquals(MainActivity.accid, switchUser.getStringExtra("accid"));
	}

	/** The picture picked for the avatar is uploaded and comes back with the next login. */
	@Test
	public void avatarIsUploadedAndKept() throws Exception {
		MainActivity main = Backend.login();
		// imageName starts empty, so the suffix check at the end can only pass if the upload
		// changed it.
		assertEquals("", MainActivity.imageName);
		// A real 40x30 JPEG is written into the app cache, so the picker gets a file URI it can
		// decode.
		java.io.File jpg = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
		java.io.FileOutputStream out = new java.io.FileOutputStream(jpg);
		android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent asked = open(main, R.id.iv_leftmenu_logo);
		// The picker's own intent is copied and given the file URI as its data, as if that picture
		// had been chosen.
		final SelectPicActivity pic = Backend.start(new Intent(asked).setData(android.net.Uri.fromFile(jpg)));
		// The picker finishes itself after it sets its result, so isFinishing marks that result as
		// ready.
		Backend.waitFor(() -> pic.isFinishing());
		// Robolectric does not deliver results by itself, so the picker's result code and intent
		// are fed to main's onActivityResult.
		shadowOf(main).receiveResult(asked, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
		// The upload counts as done when a ProgressDialog with the upload-success message has been
		// shown. The longer limit of 30000 leaves time for the asynchronous upload.
		Backend.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog
				&& "上传成功...".equals(String.valueOf(shadowOf((android.app.ProgressDialog) d).getMessage()))), 30000);
		// Logging in again reloads imageName from the server's answer. The assertion message shows
		// the actual name if the suffix check fails.
		Shell.login(MainActivity.accname, "ADMIN", "abc123");
		assertTrue(MainActivity.imageName, MainActivity.imageName.endsWith(".jpeg"));
	}

	/** An operator whose name holds a space uploads an avatar too. */
	@Test
	public void avatarIsUploadedForANameWithASpace() throws Exception {
		Backend.login();
		// The operator is renamed on the backend first, and the fresh login then carries the name
		// with a space into MainActivity.epname.
		Shell.send("updateemployebyid", "epid", MainActivity.epid, "epname", "Li Si");
		MainActivity main = Shell.login(MainActivity.accname, "ADMIN", "abc123");
		assertEquals("Li Si", MainActivity.epname);
		java.io.File jpg = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
		java.io.FileOutputStream out = new java.io.FileOutputStream(jpg);
		android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// This is the same pick, result and upload flow as avatarIsUploadedAndKept. Reaching the
		// success dialog shows the space in the name did not stop the upload.
		Intent asked = open(main, R.id.iv_leftmenu_logo);
		final SelectPicActivity pic = Backend.start(new Intent(asked).setData(android.net.Uri.fromFile(jpg)));
		Backend.waitFor(() -> pic.isFinishing());
		shadowOf(main).receiveResult(asked, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
		Backend.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog
				&& "上传成功...".equals(String.valueOf(shadowOf((android.app.ProgressDialog) d).getMessage()))), 30000);
	}

	@Test
	public void accountInfoIsShownAndSaved() {
		MainActivity main = Backend.login();
		final SysInfoActivity info = Backend.start(open(main, R.id.linear28));
		// The account field fills only after the asynchronous load, so the test waits for it
		// before reading the other fields.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.accname.equals(text(info, R.id.tv_sys_info_account));
			}
		});
		// Before any save, the company field holds the account name.
		assertEquals(MainActivity.accname, text(info, R.id.et_sys_company));
		Backend.type(info, R.id.et_sys_company, "示例服饰公司");
		Backend.type(info, R.id.et_sys_linkman, "李四");
		Backend.click(info, R.id.btn_sys_modi_baocun);
		Shell.toast("修改成功");
		// The screen is opened afresh, so the saved values are shown only if they were stored and
		// loaded again.
		final SysInfoActivity again = Backend.start(open(main, R.id.linear28));
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "示例服饰公司".equals(text(again, R.id.et_sys_company));
			}
		});
		assertEquals("李四", text(again, R.id.et_sys_linkman));
		// a new mobile needs the SMS code
		Backend.click(again, R.id.relat_sys_modi_mobile);
		// The mobile screen is started for a result, so its intent is read from
		// getNextStartedActivityForResult.
		SysMobActivity mob = Backend.start(shadowOf(again).getNextStartedActivityForResult().intent);
		// A 7-digit number is refused when the code is requested; only 11 digits are accepted.
		Backend.type(mob, R.id.et_yidongPhone, "1380000");
		Backend.click(mob, R.id.btn_huoqu);
		assertEquals("请输入11位正确的手机号码", ShadowToast.getTextOfLatestToast());
		Backend.type(mob, R.id.et_yidongPhone, "13800000003");
		// With a valid number, confirming with an empty code field is refused before anything is
		// sent.
		Backend.click(mob, R.id.btn_quedingbanding);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		Backend.type(mob, R.id.et_xiaozheng, "1234");
		Backend.click(mob, R.id.btn_quedingbanding);
		// A code that was never requested is rejected with the wrong-code toast.
		Shell.toast("验证码错误!");
	}

	/** A mini-version account (mode 3) keeps its mode when its info is saved. */
	@Test
	public void miniVersionKeepsItsModeOnSave() {
		MainActivity main = Backend.login();
		// tag is set to mode 3 before the info screen opens, so the screen reads the mini-version
		// mode.
		MainActivity.tag = "3";
		final SysInfoActivity info = Backend.start(open(main, R.id.linear28));
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.accname.equals(text(info, R.id.tv_sys_info_account));
			}
		});
		Backend.click(info, R.id.btn_sys_modi_baocun);
		Shell.toast("修改成功");
		// After the save, the static tag still holds "3".
		assertEquals("3", MainActivity.tag);
	}

	@Test
	public void ownInfoAndLoginPasswordAreChanged() {
		MainActivity main = Backend.login();
		final UserInfoModiAcitivity user = Backend.start(open(main, R.id.linear_user_info));
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The account field holds the login name ADMIN once the operator's data has
				// loaded.
				return "ADMIN".equals(text(user, R.id.et_userscount));
			}
		});
		Backend.type(user, R.id.et_usersname, "张三");
		Backend.type(user, R.id.et_usersmobile, "13800000004");
		Backend.click(user, R.id.btn_usersBaocun);
		Shell.toast("修改成功");
		final UserInfoModiAcitivity again = Backend.start(open(main, R.id.linear_user_info));
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "张三".equals(text(again, R.id.et_usersname));
			}
		});
		assertEquals("13800000004", text(again, R.id.et_usersmobile));

		Backend.click(again, R.id.relat_modiuser_Pwd);
		// The password screen is started with plain startActivity, not for a result.
		UserPwdActivity pwd = Backend.start(shadowOf(again).getNextStartedActivity());
		// A wrong old password is refused even though the new and confirm fields match.
		Backend.type(pwd, R.id.et_user_oldPassword, "wrong1");
		Backend.type(pwd, R.id.et_user_newPassword, "xyz777");
		Backend.type(pwd, R.id.et_user_okPassword, "xyz777");
		Backend.click(pwd, R.id.btn_user_querenupadate);
		assertEquals("原始密码不正确.请重新输入", ShadowToast.getTextOfLatestToast());
		// Only the old password is retyped; the new and confirm fields keep xyz777.
		Backend.type(pwd, R.id.et_user_oldPassword, "abc123");
		Backend.click(pwd, R.id.btn_user_querenupadate);
		// A successful change sends the user back to LoginActivity.
		Intent relogin = Backend.nextStarted(pwd);
		assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
		// the new password logs in, the old one no longer
		LoginActivity login = Backend.start(relogin);
		Backend.type(login, R.id.et_username, "ADMIN");
		Backend.type(login, R.id.et_userPasswords, "abc123");
		Backend.click(login, R.id.btn_login);
		// The old password abc123 no longer logs in.
		Shell.toast("用户名或密码错误!");
		Backend.type(login, R.id.et_userPasswords, "xyz777");
		Backend.click(login, R.id.btn_login);
		assertEquals(MainActivity.class.getName(), Backend.nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void theInitialPasswordMustBeChangedFirst() {
		// Logging in with the initial password 123456 makes main start UserPwdActivity at once.
		MainActivity main = Shell.login(0, "123456");
		Intent forced = shadowOf(main).getNextStartedActivity();
		assertEquals(UserPwdActivity.class.getName(), forced.getComponent().getClassName());
		UserPwdActivity pwd = Backend.start(forced);
		// The old password field comes pre-filled with the password used to log in.
		assertEquals("123456", text(pwd, R.id.et_user_oldPassword));
		// The confirm field is still empty, yet the too-simple refusal for 123456 is the toast
		// that appears.
		Backend.type(pwd, R.id.et_user_newPassword, "123456");
		Backend.click(pwd, R.id.btn_user_querenupadate);
		assertEquals("密码过于简单，请重新输入", ShadowToast.getTextOfLatestToast());
		Backend.type(pwd, R.id.et_user_newPassword, "new888");
		Backend.type(pwd, R.id.et_user_okPassword, "new888");
		Backend.click(pwd, R.id.btn_user_querenupadate);
		assertEquals(LoginActivity.class.getName(), Backend.nextStarted(pwd).getComponent().getClassName());
	}
}
