package com.calsatro.skydstore.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;

/**
 * Test help for the members and staff tests: records put into the logged-in account through the
 * back end's own actions (as another screen would have saved them), and small waits.
 */
final class Stored {
	private Stored() {
	}

	/** Sends an action for the logged-in account with the given fields; returns the answer. */
	static JSONObject post(String action, String... kv) {
		try {
			StringBuilder q = new StringBuilder("action=" + action + "&accid=" + MainActivity.accid + "&userid="
					+ MainActivity.epid);
			for (int i = 0; i < kv.length; i += 2) {
				q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(com.calsatro.skydstore.utils.Constants.HOST + q)
					.openConnection();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return new JSONObject(new String(out.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds a record and returns its new id. */
	static String add(String what, String... kv) {
		try {
			return post("add" + what, kv).getString("msg");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for a toast with this text (any shown since the last ShadowToast.reset()). */
	static void waitToast(final String text) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	static void waitText(final Activity a, final int id, final String text) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		});
	}

	/** Waits until the list shows n rows of data (its adapter's count, header and footer left out). */
	static ListView waitRows(final Activity a, final int id, final int n) {
		final ListView lv = (ListView) a.findViewById(id);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null
						&& lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n;
			}
		});
		return lv;
	}

	static Intent next(Activity a, Class<?> screen) {
		Intent it = Backend.nextStarted(a);
		org.junit.Assert.assertEquals(screen.getName(), it.getComponent().getClassName());
		return it;
	}

	static void waitFinished(final Activity a) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	static Intent result(Activity a) {
		return shadowOf(a).getResultIntent();
	}

	/**
	 * Logs in as Backend.login() does, on an account whose prepaid balance the test sets first (the
	 * screens copy it at login).
	 */
	static MainActivity login(int balance) {
		return login(balance, null);
	}

	/** As login(balance), the administrator working in a shop of that name (when not null). */
	static MainActivity login(int balance, String shop) {
		backend.BackendServer server = Backend.get();
		String accname = "shop" + System.nanoTime();
		String accid = server.addAccount(accname);
		String epid = server.addEmployee(accid, "ADMIN", "abc123");
		server.setBalance(accid, balance);
		if (shop != null) {
			MainActivity.accid = accid;
			String houseid = add("warehouse", "housename", shop, "remark", shop + "简介");
			post("updateemployebyid", "epid", epid, "houseid", houseid);
		}
		return enter(accname);
	}

	/** An account (its administrator ADMIN/abc123) logged in through the login screens. */
	static MainActivity enter(String accname) {
		return enter(accname, "ADMIN");
	}

	/** An account's employee (password abc123) logged in through the login screens. */
	static MainActivity enter(String accname, String epno) {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		Activity login = Backend.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Backend.click(login, com.calsatro.skydstore.R.id.layout_regist);
		Activity company = Backend.start(Backend.nextStarted(login));
		Backend.type(company, com.calsatro.skydstore.R.id.et_company_account, accname);
		Backend.click(company, com.calsatro.skydstore.R.id.btn_company_sure);
		Activity login2 = Backend.start(Backend.nextStarted(company));
		Backend.type(login2, com.calsatro.skydstore.R.id.et_username, epno);
		Backend.type(login2, com.calsatro.skydstore.R.id.et_userPasswords, "abc123");
		Backend.click(login2, com.calsatro.skydstore.R.id.btn_login);
		return Backend.start(Backend.nextStarted(login2));
	}

	/** The first list in a screen's views. */
	static ListView firstList(android.view.View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView lv = firstList(g.getChildAt(i));
				if (lv != null) {
					return lv;
				}
			}
		}
		return null;
	}

	/**
	 * A picker the caller started for a result: started as the caller started it, its data row
	 * {@code row} tapped, and its result handed back to the caller. Returns the picker.
	 */
	static Activity pick(Activity caller, Intent started, final int row) {
		final Activity picker = Backend.start(started);
		final ListView lv = firstList(picker.getWindow().getDecorView());
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() > row;
			}
		});
		int pos = row + lv.getHeaderViewsCount();
		shadowOf(lv).performItemClick(pos);
		waitFinished(picker);
		shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return picker;
	}
}
