package com.calsatro.skydstore.application;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用: keeps the open screens (listActivity, so that quitting can finish them all), the device
 * number sent with every login, and the application context for the helpers.
 */
public class MyApplication extends Application {
	public static List<Activity> listActivity = new ArrayList<Activity>();
	/** 本机设备号 */
	public static String imei;
	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		JPushInterface.init(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	/** 网络是否可用 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
