/*
 * Checks the company-then-user login path against a BackendServer that each test fills with a
 * fresh account and one ADMIN employee. loginWithCompany walks the launcher, company look-up and
 * login screens in the order a user sees them, and each test then types credentials on the login
 * screen it returns. The success case checks the Intent for MainActivity and its "bundle" extras.
 * The failure case checks the server's toast, that nothing was started and that the password field
 * is emptied.
 */
package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;

/** From the launcher, look the company account up, then log in (and a wrong password). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private BackendServer server;
	private String accname;
	private String accid;

	@Before
	public void setUp() {
		server = Backend.get();
		// The nanoTime suffix keeps each test's account name distinct on a shared server, so a
		// look-up by name finds this test's account.
		accname = "shop" + System.nanoTime();
		accid = server.addAccount(accname);
		// The employee is stored as ADMIN; the success test types "admin" and still expects epno
		// "ADMIN", so the user name match ignores case.
		server.addEmployee(accid, "ADMIN", "abc123");
	}

	/** The launcher's screen, then the company look-up it opens, as a user goes. */
	private LoginActivity loginWithCompany() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		LoginActivity login = Backend.start(launch);
		// layout_regist on the launcher's screen opens CompanyActivity, where the account is
		// looked up by name.
		Backend.click(login, R.id.layout_regist);
		CompanyActivity company = Backend.start(Backend.nextStarted(login));
		Backend.type(company, R.id.et_company_account, accname);
		Backend.click(company, R.id.btn_company_sure);
		// Confirming the company starts a new LoginActivity, and the tests log in from that one.
		return Backend.start(Backend.nextStarted(company));
	}

	@Test
	public void logsInAndOpensTheMainScreen() {
		LoginActivity login = loginWithCompany();
		Backend.type(login, R.id.et_username, "admin");
		Backend.type(login, R.id.et_userPasswords, "abc123");
		Backend.click(login, R.id.btn_login);
		// Only the started Intent is inspected; MainActivity itself is never created in this test.
		Intent main = Backend.nextStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Bundle bundle = main.getBundleExtra("bundle");
		assertEquals(accid, bundle.getString("accid"));
		assertEquals(accname, bundle.getString("accname"));
		assertEquals("ADMIN", bundle.getString("epno"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		final LoginActivity login = loginWithCompany();
		Backend.type(login, R.id.et_username, "ADMIN");
		Backend.type(login, R.id.et_userPasswords, "wrong");
		Backend.click(login, R.id.btn_login);
		// The login request is asynchronous, so the test polls for the toast instead of reading it
		// right after the click.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null
						&& "用户名或密码错误!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// No started activity means the failed login leaves the user on this screen.
		assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
		assertEquals("", ((android.widget.TextView) login.findViewById(R.id.et_userPasswords))
				.getText().toString());
	}
}
