package com.calsatro.skydstore.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;

/** Steps the goods and basic-records tests share (lists, toasts, results handed back). */
final class Steps {
	private Steps() {
	}

	/** Waits for a toast with this text. */
	static void toast(final String text) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
		ShadowToast.reset();
	}

	/** Waits until the text view shows this text. */
	static void shows(final Activity a, final int id, final String text) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		});
	}

	/** Waits until the list holds n rows (footers left out). */
	static ListView rows(final Activity a, final int id, final int n) {
		final ListView lv = (ListView) a.findViewById(id);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && count(lv) == n;
			}
		});
		return lv;
	}

	static int count(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		return ad.getCount() - lv.getFooterViewsCount() - lv.getHeaderViewsCount();
	}

	/** Clicks the row at position (as the list reports it) and returns what it started, if anything. */
	static void clickRow(ListView lv, int position) {
		lv.performItemClick(lv.getChildCount() > position ? lv.getChildAt(position) : null, position,
				lv.getAdapter().getItemId(position));
	}

	/** Waits for the screen to set a result with this code and returns its intent. */
	static Intent result(final Activity a, final int code) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).getResultCode() == code && a.isFinishing();
			}
		});
		return shadowOf(a).getResultIntent();
	}

	/** Hands a result back to the caller as the system does for startActivityForResult. */
	static void handBack(Activity caller, Intent started, int code, Intent data) {
		shadowOf(caller).receiveResult(started, code, data);
	}

	/** Clicks the latest dialog's positive button. */
	static void confirm() {
		Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}
	/** A field of a screen, read as the screen holds it. */
	static Object field(Object screen, String name) {
		try {
			java.lang.reflect.Field f = screen.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(screen);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Types into the latest dialog's own view (an EditText) and clicks one of its buttons. */
	static void dialogInput(String text, int button) {
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((TextView) shadowOf(d).getView()).setText(text);
		d.getButton(button).performClick();
	}
	/**
	 * Runs the main looper until the condition holds (30 s at most, the machine may be busy). The
	 * list screens append fetched rows to their adapter's list on the loading thread, so a layout
	 * pass that meets a half-filled list is let pass and the next one is waited for.
	 */
	static void await(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try {
				Backend.waitFor(condition, Math.max(1, end - System.currentTimeMillis()));
				return;
			} catch (IllegalStateException e) {
				if (String.valueOf(e.getMessage()).contains("content of the adapter has changed")
						&& System.currentTimeMillis() < end) {
					continue;
				}
				throw e;
			}
		}
	}

	/** Closes a screen as the system does when the user leaves it (its receivers go). */
	static void close(Activity a) {
		a.finish();
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
	}
	/** Waits until none of the screen's dialogs (its loading dialog) has shown for a while. */
	static void settled(final Activity a) {
		final int[] quiet = { 0 };
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				boolean showing = false;
				for (java.lang.reflect.Field f : a.getClass().getDeclaredFields()) {
					if (Dialog.class.isAssignableFrom(f.getType())) {
						f.setAccessible(true);
						Dialog d = (Dialog) f.get(a);
						showing |= d != null && d.isShowing();
					}
				}
				quiet[0] = showing ? 0 : quiet[0] + 1;
				return quiet[0] > 10;
			}
		});
	}
	/** A multi-choice picker started as its callers start it: the first row ticked, then back. */
	static Intent tickFirstAndLeave(Activity from, Class<? extends Activity> picker, int code) {
		Activity help = Backend.start(new Intent(from, picker));
		ListView lv = rows(help, com.calsatro.skydstore.R.id.helpLV, 1);
		clickRow(lv, 0);
		Backend.click(help, com.calsatro.skydstore.R.id.img_common_back_help);
		return result(help, code);
	}
}
