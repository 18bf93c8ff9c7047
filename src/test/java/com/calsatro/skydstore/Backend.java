package com.calsatro.skydstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.utils.Constants;

/**
 * What the tests share: the back end's stand-in on loopback with the app's setting pointed at it,
 * and waiting on the main looper while the screens' background threads talk to it.
 */
public final class Backend {
	private static BackendServer server;

	private Backend() {
	}

	public static synchronized BackendServer get() {
		if (server == null) {
			try {
				server = BackendServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty(Constants.SERVER_SETTING, server.getUrl());
		// As on a device: Retrofit answers on the main thread when the VM is Dalvik.
		System.setProperty("java.vm.name", "Dalvik");
		Constants.setEnvironment(1);
		return server;
	}

	/**
	 * A new company account with its administrator logged in as a user does it (company look-up,
	 * then 登录), and the main screen started: the screens behind it read the login from
	 * MainActivity. Returns the main screen; its accid is MainActivity.accid.
	 */
	public static MainActivity login() {
		BackendServer server = get();
		String accname = "shop" + System.nanoTime();
		String accid = server.addAccount(accname);
		server.addEmployee(accid, "ADMIN", "abc123");
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		Activity login = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		click(login, R.id.layout_regist);
		Activity company = start(nextStarted(login));
		type(company, R.id.et_company_account, accname);
		click(company, R.id.btn_company_sure);
		Activity login2 = start(nextStarted(company));
		type(login2, R.id.et_username, "ADMIN");
		type(login2, R.id.et_userPasswords, "abc123");
		click(login2, R.id.btn_login);
		return start(nextStarted(login2));
	}

	/**
	 * Opens a menu function's screen behind ResUtil's balance and device gate, with the extras
	 * ResUtil puts (progid, progname).
	 */
	public static <T extends Activity> T open(Activity from, Class<T> screen, String progid, String progname) {
		Intent it = new Intent(from, screen);
		it.putExtra("progname", progname);
		it.putExtra("progid", progid);
		return start(it);
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(Callable<Boolean> condition) {
		waitFor(condition, 10000);
	}

	/** Whether the screens' background tasks (AsyncTask) have all run. */
	public static boolean tasksDone() {
		java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
	}

	/** Runs the main looper until the screens' background tasks (AsyncTask) have all run and stay done. */
	public static void waitForTasks() {
		final int[] idle = { 0 };
		waitFor(() -> (tasksDone() ? ++idle[0] : (idle[0] = 0)) > 5, 30000);
	}

	public static void waitFor(Callable<Boolean> condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the screen to start another one and returns that intent. */
	public static Intent nextStarted(final Activity activity) {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	/** Scrolls a list's row into view and touches it as a person does, down and up on its first line; the list clicks it only if no control in the row takes focus. */
	public static void touch(final ListView list, final int position) {
		list.setSelection(position);
		waitFor(() -> position >= list.getFirstVisiblePosition() && position < list.getFirstVisiblePosition() + list.getChildCount());
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + 1;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
