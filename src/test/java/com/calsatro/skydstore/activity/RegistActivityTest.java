/*
 * Walks the sign-up flow that starts from the launcher: LoginActivity leads to CompanyActivity,
 * which looks up an account name and then opens registration, password recovery or the agreement.
 * The main test carries one new account from RegistActivity through the two shop-creation screens
 * to a login and the shop list. It checks that the account id handed out at registration is the
 * one MainActivity ends up with. Each step starts the activity whose intent the previous click
 * queued, through Backend.nextStarted and Backend.start, so the order of clicks and starts
 * matters.
 */
package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.shell.Shell;

/**
 * Company look-up, registration and password recovery; the first shops of the new account;
 * the user agreement, all from the launcher's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

	/**
	 * Starts the launcher activity that the package manager names for this app and follows its
	 * registration row to the company screen; every test begins here.
	 */
	private static CompanyActivity company() {
		Backend.get();
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity login = Backend.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Backend.click(login, R.id.layout_regist);
		return Backend.start(Backend.nextStarted(login));
	}

	/**
	 * Fills every registration field with fixed values, varying only the account name and the
	 * repeated password, then ticks the agreement box and submits, so one call is one registration
	 * attempt.
	 */
	private static void fill(RegistActivity regist, String accname, String pwd2) {
		Backend.type(regist, R.id.et_regist_accname, accname);
		Backend.type(regist, R.id.et_regist_company, "示例服饰");
		Backend.type(regist, R.id.et_regist_linkman, "王");
		Backend.type(regist, R.id.et_regist_mobile, "13800000001");
		Backend.type(regist, R.id.et_regist_pwd, "abc888");
		Backend.type(regist, R.id.et_regist_pwd2, pwd2);
		((CheckBox) regist.findViewById(R.id.cb_regist_agree)).setChecked(true);
		Backend.click(regist, R.id.btn_regist);
	}

	@Test
	public void registersAnAccountCreatesItsShopsAndLogsIn() {
		CompanyActivity company = company();
		// A name built from System.nanoTime should not exist yet, so the first look-up is expected
		// to fail.
		String accname = "NEW" + System.nanoTime();
		Backend.type(company, R.id.et_company_account, accname);
		Backend.click(company, R.id.btn_company_sure);
		Shell.toast("企业账号不存在");

		Backend.click(company, R.id.tv_company_regist);
		RegistActivity regist = Backend.start(Backend.nextStarted(company));
		// abc999 differs from the abc888 that fill always types as the first password, so this
		// attempt is refused and no account is made.
		fill(regist, accname, "abc999");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		fill(regist, accname, "abc888");
		// The intent queued by the accepted registration carries the new account id in its bundle;
		// it is kept and started only after the duplicate check below.
		Intent next = Backend.nextStarted(regist);
		String accid = next.getBundleExtra("bundle").getString("accid");
		// Now that the account exists, a second registration screen given the same name must be
		// refused.
		RegistActivity again = Backend.start(new Intent(company, RegistActivity.class));
		fill(again, accname, "abc888");
		Shell.toast("该企业账号已存在!");

		CreatHouseActivity house = Backend.start(next);
		Backend.click(house, R.id.btn_creat_house);
		CreatHouse2Activity house2 = Backend.start(Backend.nextStarted(house));
		// Pressing next with no shop names typed raises the warning dialog instead of moving on.
		Backend.click(house2, R.id.btn_creat2_next);
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing() && warning.findViewById(R.id.btn_returncreat) != null);
		warning.dismiss();
		// Only the first and third name fields are filled, and the shop list later expects exactly
		// those two shops.
		Backend.type(house2, R.id.et_creat2_house1, "一店");
		Backend.type(house2, R.id.et_creat2_house3, "三店");
		Backend.click(house2, R.id.btn_creat2_next);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.btn_warening2) != null;
			}
		});
		Dialog done = ShadowDialog.getLatestDialog();
		// The closing dialog repeats the account name and the password abc888 typed during
		// registration.
		assertEquals(accname, ((TextView) done.findViewById(R.id.tv_warning2_accname)).getText().toString());
		assertEquals("abc888", ((TextView) done.findViewById(R.id.tv_warning2_pwd)).getText().toString());
		done.findViewById(R.id.btn_warening2).performClick();

		LoginActivity login = Backend.start(Backend.nextStarted(house2));
		assertEquals("ADMIN", ((TextView) login.findViewById(R.id.et_username)).getText().toString());
		Backend.click(login, R.id.btn_login);
		MainActivity main = Backend.start(Backend.nextStarted(login));
		// The account reached through the prefilled ADMIN user must be the one registration
		// returned, and its balance text starts at 0.
		assertEquals(accid, MainActivity.accid);
		assertEquals("0", MainActivity.balcurr);
		// the shops are the new account's, listed in 店铺档案
		ShopActivity shops = Backend.open(main, ShopActivity.class, "1007", "店铺档案");
		final android.widget.ListView lv = (android.widget.ListView) shops.findViewById(R.id.lv_store);
		// Footer views are subtracted so that 2 counts only the shop rows.
		Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() == 2);
		String listed = com.calsatro.skydstore.sell.SaleSteps.rows(lv).toString();
		assertTrue(listed, listed.contains("一店") && listed.contains("三店"));
	}

	@Test
	public void passwordRecoveryNeedsTheSmsCode() {
		CompanyActivity company = company();
		Backend.click(company, R.id.tv_company_findpwd);
		FindPwdActivity find = Backend.start(Backend.nextStarted(company));
		// A three-digit number is rejected with a toast before any code is requested.
		Backend.type(find, R.id.et_findpwd_phonenumber, "123");
		Backend.click(find, R.id.btn_findpwd_xiaozhengma);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		Backend.type(find, R.id.et_findpwd_phonenumber, "13800000001");
		Backend.click(find, R.id.btn_findpwd_xiaozhengma);
		Shell.toast("短信发送失败,请联系客服!");
		// With no code typed, confirming is refused before anything is checked against a code.
		Backend.click(find, R.id.btn_findpwd_sure);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		Backend.type(find, R.id.et_findpwd_xiaozhengma, "1234");
		Backend.click(find, R.id.btn_findpwd_sure);
		Shell.toast("验证码错误!");
		// without a verified code the app names no account, and the reset is refused
		Backend.type(find, R.id.et_findpwd_pwd, "abc777");
		Backend.type(find, R.id.et_findpwd_surepwd, "abc777");
		Backend.click(find, R.id.btn_findpwd_resetpwd);
		Shell.toast("请先验证手机号码!");
	}

	@Test
	public void theAgreementOpensFromRegistration() {
		CompanyActivity company = company();
		Backend.click(company, R.id.tv_company_regist);
		RegistActivity regist = Backend.start(Backend.nextStarted(company));
		Backend.click(regist, R.id.tv_regist_protocol);
		UserProtocolActivity protocol = Backend.start(Backend.nextStarted(regist));
		assertEquals("阅读用户协议", ((TextView) protocol.findViewById(R.id.tv_common_title_other)).getText().toString());
		// The agreement page is expected at the backend's URL followed by /protocol.html.
		assertEquals(Backend.get().getUrl() + "/protocol.html",
				Shadows.shadowOf((android.webkit.WebView) protocol.findViewById(R.id.webView1)).getLastLoadedUrl());
	}
}
