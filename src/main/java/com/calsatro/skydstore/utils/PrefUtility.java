package com.calsatro.skydstore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calsatro.skydstore.application.MyApplication;

/**
 * 偏好设置: values kept across screens in the app's "pref" SharedPreferences.
 */
public class PrefUtility {
	private static final String NAME = "pref";

	private static SharedPreferences getPref() {
		return MyApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void put(String key, String value) {
		getPref().edit().putString(key, value).commit();
	}

	public static void put(String key, int value) {
		getPref().edit().putInt(key, value).commit();
	}

	/** The saved text, or defValue when none was saved. */
	public static String get(String key, String defValue) {
		return getPref().getString(key, defValue);
	}

	/** The saved number, or defValue when none was saved. */
	public static int getInt(String key, int defValue) {
		return getPref().getInt(key, defValue);
	}
}
