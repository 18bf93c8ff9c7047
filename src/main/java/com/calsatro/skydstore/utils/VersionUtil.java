/*
 * Reads the app's own versionName from the package manager, and passes a NameNotFoundException
 * from the lookup on to the caller.
 */
package com.calsatro.skydstore.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本信息
 */
public class VersionUtil {

	/** The app's versionName from its package. */
	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}
}
