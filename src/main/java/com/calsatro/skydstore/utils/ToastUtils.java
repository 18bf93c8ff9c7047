package com.calsatro.skydstore.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calsatro.skydstore.application.MyApplication;

/**
 * 提示: toasts that need no screen; they are shown on the main thread.
 */
public class ToastUtils {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	public static void show(String msg) {
		show(msg, Toast.LENGTH_SHORT);
	}

	/** duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
	public static void show(final String msg, final int duration) {
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApplication.getContext(), msg, duration).show();
			}
		});
	}
}
