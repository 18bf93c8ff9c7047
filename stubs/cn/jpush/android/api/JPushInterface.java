/*
 * Stand-in for the JPush push SDK's JPushInterface (cn.jpush.android.api), which no registry here
 * serves. There is no push service behind it: starting, naming (alias, tags) and stopping push
 * are accepted and do nothing visible.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static void init(Context context) {
	}

	public static void setAlias(Context context, int sequence, String alias) {
	}

	public static void setTags(Context context, int sequence, Set<String> tags) {
	}

	public static void stopPush(Context context) {
	}
}
