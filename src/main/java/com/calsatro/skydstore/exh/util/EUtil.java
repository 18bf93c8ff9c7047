package com.calsatro.skydstore.exh.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 工具: the logged-in account and employee (set by MainActivity) that the exhibition requests
 * send, the app version and sizes.
 */
public class EUtil {
	/** 账户id */
	public static String ACCID;
	/** 职员id */
	public static String EPID;

	/** The app's versionName; "" when the package cannot be read. */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** dp 转 px, rounded. */
	public static int dip2px(Context context, int dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
