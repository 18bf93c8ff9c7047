package com.calsatro.skydstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.utils.HttpUtils;

/** What the stock and funds tests share: records the test makes, results handed back, waiting. */
public final class Notes {
	private Notes() {
	}

	/** Stores a record through the logged-in app's own signed post; returns the new id. */
	public static String seed(String action, String... keyValues) {
		try {
			JSONObject j = new JSONObject();
			for (int i = 0; i < keyValues.length; i += 2) {
				j.put(keyValues[i], keyValues[i + 1]);
			}
			return new JSONObject(HttpUtils.doPost(action, j, 0)).getString("msg");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hands a picker's result back to the screen that started it for a result. */
	public static void back(Activity caller, int resultCode, String key, Serializable value) {
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		Intent data = new Intent();
		data.putExtra(key, value);
		shadowOf(caller).receiveResult(started, resultCode, data);
	}

	public static void toast(final String text) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the text view shows the value. */
	public static void shows(final Activity a, final int id, final String value) {
		try {
			Backend.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return value.equals(text(a, id));
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("expected " + value + " but was " + text(a, id));
		}
	}

	/** Waits until the list holds n rows. */
	public static ListView rows(final Activity a, int id, final int n) {
		final ListView lv = (ListView) a.findViewById(id);
		try {
			Backend.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return lv.getAdapter() != null
							&& lv.getAdapter().getCount() - lv.getFooterViewsCount() - lv.getHeaderViewsCount() == n;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("expected " + n + " rows, toast " + ShadowToast.getTextOfLatestToast());
		}
		return lv;
	}

	/** Presses the positive button of the latest alert dialog shown. */
	public static void confirm() {
		final android.app.AlertDialog[] alert = new android.app.AlertDialog[1];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof android.app.AlertDialog && d.isShowing()) {
						alert[0] = (android.app.AlertDialog) d;
					}
				}
				return alert[0] != null;
			}
		});
		alert[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** An action sent straight to the stand-in for the account (query parameters); its answer. */
	public static JSONObject raw(String accid, String action, String... keyValues) {
		try {
			StringBuilder url = new StringBuilder(Backend.get().getUrl() + "/skydstore/app?action=" + action + "&accid=" + accid);
			for (int i = 0; i < keyValues.length; i += 2) {
				url.append('&').append(keyValues[i]).append('=').append(java.net.URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			java.io.InputStream in = new java.net.URL(url.toString()).openStream();
			String answer = new String(in.readAllBytes(), "UTF-8");
			in.close();
			return new JSONObject(answer);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs the account's ADMIN (password abc123) in through the launcher, as Backend.login does. */
	public static com.calsatro.skydstore.activity.MainActivity login(String accname) {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		Activity login = Backend.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Backend.click(login, R.id.layout_regist);
		Activity company = Backend.start(Backend.nextStarted(login));
		Backend.type(company, R.id.et_company_account, accname);
		Backend.click(company, R.id.btn_company_sure);
		Activity login2 = Backend.start(Backend.nextStarted(company));
		Backend.type(login2, R.id.et_username, "ADMIN");
		Backend.type(login2, R.id.et_userPasswords, "abc123");
		Backend.click(login2, R.id.btn_login);
		return Backend.start(Backend.nextStarted(login2));
	}

	/**
	 * A shop and a ware (A001 衬衫, retail price 100) in two colours (红, 蓝) of one size, with the
	 * barcodes A001-R and A001-B; returns {houseid, wareid, red colorid, blue colorid, sizeid}.
	 */
	public static String[] ware() {
		String house = seed("addwarehouse", "housename", "一号店");
		String ware = seed("addwarecode", "wareno", "A001", "warename", "衬衫", "units", "件", "retailsale", "100");
		String red = seed("addcolor", "colorname", "红", "colorno", "R");
		String blue = seed("addcolor", "colorname", "蓝", "colorno", "B");
		String size = seed("addsizecode", "sizename", "M", "sizeno", "M");
		seed("addwarebarcode", "barcode", "A001-R", "wareid", ware, "colorid", red, "sizeid", size);
		seed("addwarebarcode", "barcode", "A001-B", "wareid", ware, "colorid", blue, "sizeid", size);
		return new String[] { house, ware, red, blue, size };
	}

	/** Enters a barcode with its amount on the barcode screen and waits for the line to be added. */
	public static void scan(Activity scan, String barcode, int amount) {
		((com.calsatro.skydstore.view.Numberpicker) scan.findViewById(R.id.numberpicker)).setNumber(amount);
		Backend.type(scan, R.id.et_wareinm_scanbarcode, barcode);
		Backend.click(scan, R.id.iv_wareinm_search);
		shows(scan, R.id.tv_wareinm_result, "A001 衬衫 已添加");
		shadowOf(scan).clearNextStartedActivities();
		Backend.type(scan, R.id.tv_wareinm_result, "");
	}

	/** Clicks a view of a screen's popup menu (its PopupWindow field). */
	public static void popup(Activity a, String field, int id) {
		try {
			java.lang.reflect.Field f = a.getClass().getDeclaredField(field);
			f.setAccessible(true);
			((android.widget.PopupWindow) f.get(a)).getContentView().findViewById(id).performClick();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the text view shows something. */
	public static void filled(final Activity a, final int id) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, id).length() > 0;
			}
		});
	}

	/** The ware's stock in its colours and sizes as the stock report's colour view reads it. */
	public static int stock(String wareid) throws Exception {
		org.json.JSONArray cells = new org.json.JSONObject(com.calsatro.skydstore.utils.HttpUtils.doPost("listwaretocolorandsize",
				new org.json.JSONObject().put("wareid", wareid).put("fs", 0), 0)).getJSONArray("amountlist");
		int sum = 0;
		for (int i = 0; i < cells.length(); i++) {
			sum += Integer.parseInt(cells.getJSONObject(i).getString("AMOUNT"));
		}
		return sum;
	}
}
