package com.calsatro.skydstore;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * The start command (see README): the back end's stand-in on loopback with the account, employee
 * and password given as start.account, start.user and start.password, then the app under
 * Robolectric from the manifest's launcher. It enters the company account, the employee and the
 * password as a user would, presses 登录 and prints what the screen then shows: the home page,
 * then each menu page as its tab is pressed. The shared demo account (演示账户) is registered too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		String account = System.getProperty("start.account", "myshop");
		String user = System.getProperty("start.user", "ADMIN");
		String password = System.getProperty("start.password", "abc123");
		BackendServer server = Backend.get();
		String accid = server.addAccount(account);
		server.addEmployee(accid, user, password);
		addDemo(server);
		System.out.println("back end's stand-in at " + server.getUrl() + ", account " + account);

		Application app = RuntimeEnvironment.getApplication();
		final Activity login = Backend.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Backend.click(login, R.id.layout_regist);
		Activity company = Backend.start(Backend.nextStarted(login));
		Backend.type(company, R.id.et_company_account, account);
		Backend.click(company, R.id.btn_company_sure);
		final Activity login2 = Backend.start(Backend.nextStarted(company));
		Backend.type(login2, R.id.et_username, user);
		Backend.type(login2, R.id.et_userPasswords, password);
		Backend.click(login2, R.id.btn_login);
		final Intent[] next = new Intent[1];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = org.robolectric.Shadows.shadowOf(login2).getNextStartedActivity();
				return next[0] != null || ShadowToast.getLatestToast() != null && login2.findViewById(R.id.btn_login).isShown();
			}
		}, 10000);
		if (next[0] == null) {
			System.out.println("登录: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		Activity main = Backend.start(next[0]);
		settle();
		print(main, "首页");
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_main_control);
		for (int i = 1; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).performClick();
			settle();
			print(main, ((TextView) tabs.getChildAt(i)).getText().toString());
		}
	}

	/**
	 * The shared demo account the login screen's 演示账户 signs in to, as the code sends it: accid
	 * 1000 (named skydemo), user DEMO with the code's demo password.
	 */
	public static void addDemo(BackendServer server) {
		server.addAccount("skydemo", "1000");
		server.addEmployee("1000", "DEMO", "DEMO_PASSWORD");
	}

	/** Lets the screen's requests come back and be shown. */
	private static void settle() {
		final long until = System.currentTimeMillis() + 1500;
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > until;
			}
		}, 10000);
	}

	private static void print(Activity activity, String title) {
		System.out.println("== " + activity.getClass().getSimpleName() + " · " + title + " ==");
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	/** The shown texts; of a pager, only the page in front. */
	private static void texts(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				out.append(text.replace('\n', ' ')).append('\n');
			}
		}
		if (view instanceof ViewPager && ((ViewPager) view).getAdapter() instanceof FragmentPagerAdapter) {
			ViewPager pager = (ViewPager) view;
			View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
			if (page != null) {
				texts(page, out);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}
}
