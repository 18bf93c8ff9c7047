package com.calsatro.skydstore.shell;

import android.app.Activity;
import android.app.Application;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;

/** What the shell's tests share: a login into an account they made, rows sent to the stand-in, toasts. */
public final class Shell {
	private Shell() {
	}

	/** A new account with the given balance and its ADMIN (password given) logged in through the real screens. */
	public static MainActivity login(int balance, String password) {
		BackendServer server = Backend.get();
		String accname = "shop" + System.nanoTime();
		String accid = server.addAccount(accname);
		server.addEmployee(accid, "ADMIN", password);
		if (balance != 0) {
			server.setBalance(accid, balance);
		}
		return login(accname, "ADMIN", password);
	}

	/** The user epno of the account accname logged in through the real screens (company look-up, 登录). */
	public static MainActivity login(String accname, String epno, String password) {
		Application app = RuntimeEnvironment.getApplication();
		Activity login = Backend.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Backend.click(login, R.id.layout_regist);
		Activity company = Backend.start(Backend.nextStarted(login));
		Backend.type(company, R.id.et_company_account, accname);
		Backend.click(company, R.id.btn_company_sure);
		Activity login2 = Backend.start(Backend.nextStarted(company));
		Backend.type(login2, R.id.et_username, epno);
		Backend.type(login2, R.id.et_userPasswords, password);
		Backend.click(login2, R.id.btn_login);
		return Backend.start(Backend.nextStarted(login2));
	}

	/** Adds a clerk (levelid 1, not an administrator) to the logged-in account; returns its epid. */
	public static String addClerk(String epno, String password) {
		return addEmployee(epno, password, "1");
	}

	/** Adds a user of the given role level to the logged-in account; returns its epid. */
	public static String addEmployee(String epno, String password, String levelid) {
		String epid = Backend.get().addEmployee(MainActivity.accid, epno, password);
		send("updateemployebyid", "epid", epid, "levelid", levelid);
		return epid;
	}

	/** Sends an action to the stand-in for the logged-in account, as a client does; returns its answer. */
	public static JSONObject send(String action, String... keyValues) {
		try {
			StringBuilder q = new StringBuilder(Backend.get().getUrl() + "/skydstore/app?action=" + action
					+ "&accid=" + MainActivity.accid);
			for (int i = 0; i < keyValues.length; i += 2) {
				q.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(q.toString()).openConnection();
			InputStream in = c.getInputStream();
			String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			return new JSONObject(s);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the latest toast reads text. */
	public static void toast(final String text) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
