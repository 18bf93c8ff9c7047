/*
 * Exercises two paths from the launcher: demo login through LoginModeActivity, and the help page.
 * Demo login is refused first for a missing referrer phone, then by the server while no demo
 * account exists. It succeeds only after StartApp.addDemo registers the account, and the resulting
 * main screen must refuse a menu item with a toast and a hint dialog. The help test matches the
 * WebView's URL to the back end's base URL and checks that back closes the page.
 */
package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.StartApp;
import com.calsatro.skydstore.shell.Shell;

/** The shared demo account (accid 1000, user DEMO) and the login help, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginModeActivityTest {

	private static LoginActivity launcher() {
		Backend.get();
		Application app = RuntimeEnvironment.getApplication();
		return Backend.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	@Test
	public void demoLoginNeedsAReferrerAndOpensTheDemoAccount() {
		LoginActivity login = launcher();
		Backend.click(login, R.id.layout_yanshi);
		LoginModeActivity demo = Backend.start(Backend.nextStarted(login));
		Backend.click(demo, R.id.btn_login);
		// With the referrer field empty, the first tap is refused with this prompt.
		Shell.toast("请输入推荐人手机号码！");
		// no demo account on this back end yet
		Backend.type(demo, R.id.et_check_phone, "13800000002");
		Backend.click(demo, R.id.btn_login);
		// The number passes the screen's own check, but the back end has no demo account yet, so
		// it answers as for a wrong password.
		Shell.toast("用户名或密码错误!");

		// registered as the start command registers it
		StartApp.addDemo(Backend.get());
		// The same referrer number is still in the field, so the retry differs from the refused
		// one only in that the account now exists.
		Backend.click(demo, R.id.btn_login);
		Intent main = Backend.nextStarted(demo);
		Bundle bundle = main.getBundleExtra("bundle");
		assertEquals("1000", bundle.getString("accid"));
		assertEquals("skydemo", bundle.getString("accname"));
		assertEquals("ADMIN", bundle.getString("epno"));
		MainActivity demoMain = Backend.start(main);
		// MainActivity.accid is a static field, so starting the demo's main screen sets it to
		// "1000" for the whole process.
		assertEquals("1000", MainActivity.accid);
		// the shared demo account has no loans, balance or partner screens
		demoMain.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.linear51)
				.performClick();
		assertEquals("演示账户无此功能，请注册后使用！", ShadowToast.getTextOfLatestToast());
		// The loop ORs over every dialog shown so far; any one still showing that holds
		// btn_showhint makes the check pass.
		boolean hint = false;
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			hint |= d.isShowing() && d.findViewById(R.id.btn_showhint) != null;
		}
		assertEquals(true, hint);
	}

	@Test
	public void helpOpensTheLoginHelpPage() {
		LoginActivity login = launcher();
		Backend.click(login, R.id.img_login_help);
		HelpAllActivity help = Backend.start(Backend.nextStarted(login));
		WebView web = (WebView) help.findViewById(R.id.webView2);
		// The help page loads from the back end's own base URL plus a fixed path.
		assertEquals(Backend.get().getUrl() + "/help/loginhelp.html", Shadows.shadowOf(web).getLastLoadedUrl());
		Backend.click(help, R.id.img_common_back_other);
		assertEquals(true, help.isFinishing());
	}
}
