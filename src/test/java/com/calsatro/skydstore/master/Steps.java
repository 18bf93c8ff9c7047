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
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
		ShadowToast.reset();
	}

	/** Waits until the text view shows this text. */
	static void shows(final Activity a, final int id, final String text) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		});
	}

	/** Waits until the list holds n rows (footers left out). */
	static ListView rows(final Activity a, final int id, final int n) {
		final ListView lv = (ListView) a.findViewById(id);
		Backend.waitFor(new Callable<Boolean>() {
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
		Backend.waitFor(new Callable<Boolean>() {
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
}
