package com.calsatro.skydstore.utils;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * 缓存的页面: two groups of open screens that are closed together, e.g. a report and the screens
 * opened from it.
 */
public class CacheActivity {
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static List<Activity> activityList2 = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public static void addActivity2(Activity activity) {
		activityList2.add(activity);
	}

	/** Finishes every screen of the first group and empties it. */
	public static void finishActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	/** Finishes every screen of the second group and empties it. */
	public static void finishActivity2() {
		for (Activity activity : activityList2) {
			activity.finish();
		}
		activityList2.clear();
	}
}
