package com.calsatro.skydstore.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;

/**
 * 基础工具: window width and phone calls.
 */
public class BaseTools {

	/** 窗口宽度 in pixels. */
	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/** 拨打电话: places the call to tel at once (needs CALL_PHONE). */
	public static void call(Activity activity, String tel) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
		activity.startActivity(intent);
	}
}
