package com.calsatro.skydstore.report;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.activity.MainActivity;

/** The reports' tests' own helpers: documents stored through the stand-in's add actions, rows read off the screen. */
public final class ReportSupport {
	private ReportSupport() {
	}

	/** Calls an action of the stand-in for the logged-in account: key, value, key, value ... */
	public static JSONObject call(String action, String... kv) {
		return callAs(MainActivity.accid, action, kv);
	}

	/** Calls an action of the stand-in for the given account. */
	public static JSONObject callAs(String accid, String action, String... kv) {
		try {
			StringBuilder q = new StringBuilder("action=" + action + "&accid=" + accid);
			for (int i = 0; i < kv.length; i += 2) {
				q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(Backend.get().getUrl() + "/?" + q).openConnection();
			InputStream in = c.getInputStream();
			String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			return new JSONObject(s);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String add(String action, String... kv) {
		return call(action, kv).optString("msg");
	}

	/** A ware with its brand and type; returns its wareid. */
	public static String ware(String wareno, String brandid, String typeid, String season) {
		return add("addwarecode", "wareno", wareno, "warename", "衣" + wareno, "brandid", brandid, "typeid", typeid,
				"seasonname", season, "prodyear", "2026", "units", "件", "retailsale", "100", "entersale", "40");
	}

	/** A shop sale note (head) on a date, in a shop, by an employee; returns its noteno. */
	public static String sale(String date, String houseid, String custid, String epid) {
		return call("addwaresaleh", "notedate", date, "houseid", houseid, "custid", custid, "epid", epid)
				.optString("NOTENO");
	}

	/** A sale line: amount at price with a discount. */
	public static void line(String noteno, String wareid, String sizeid, int amount, double price, String discount) {
		add("addwaresalem", "noteno", noteno, "wareid", wareid, "colorid", "", "sizeid", sizeid, "amount",
				String.valueOf(amount), "price", String.valueOf(price), "curr", String.valueOf(amount * price),
				"discount", discount);
	}

	/** The texts of every TextView under a view, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Each row of a list as its adapter shows it: the texts of the row's view. */
	public static List<List<String>> rows(AdapterView<?> list) {
		List<List<String>> out = new ArrayList<List<String>>();
		Adapter a = list.getAdapter();
		if (a == null) {
			return out;
		}
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItemViewType(i) < 0) {
				continue;
			}
			View row = a.getView(i, null, (ViewGroup) list);
			if (row != null) {
				out.add(texts(row));
			}
		}
		return out;
	}

	/** Waits until the list shows n rows. */
	public static List<List<String>> waitRows(final AdapterView<?> list, final int n) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && rows(list).size() >= n;
			}
		});
		return rows(list);
	}

	/** The screen the given one starts next, started as the system would. */
	public static <T extends Activity> T next(Activity from) {
		Intent it = Backend.nextStarted(from);
		return Backend.start(it);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static void clear() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Waits for a toast with the text. */
	public static void toast(final String text) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** As Backend.login, for an account whose prepaid balance the test sets first. */
	public static MainActivity loginWithBalance(int balance) {
		backend.BackendServer server = Backend.get();
		String accname = "shop" + System.nanoTime();
		String accid = server.addAccount(accname);
		server.addEmployee(accid, "ADMIN", "abc123");
		server.setBalance(accid, balance);
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		Activity login = Backend.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Backend.click(login, com.calsatro.skydstore.R.id.layout_regist);
		Activity company = next(login);
		Backend.type(company, com.calsatro.skydstore.R.id.et_company_account, accname);
		Backend.click(company, com.calsatro.skydstore.R.id.btn_company_sure);
		Activity login2 = next(company);
		Backend.type(login2, com.calsatro.skydstore.R.id.et_username, "ADMIN");
		Backend.type(login2, com.calsatro.skydstore.R.id.et_userPasswords, "abc123");
		Backend.click(login2, com.calsatro.skydstore.R.id.btn_login);
		return next(login2);
	}
}
