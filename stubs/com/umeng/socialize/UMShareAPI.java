/*
 * Stand-in for the UMeng share SDK's UMShareAPI (com.umeng.socialize), which no registry here
 * serves. The stand-in ShareAction hands links to the system share sheet, which sends nothing back
 * to the activity, so the results passed on here need no handling.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

	private static UMShareAPI instance;

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
