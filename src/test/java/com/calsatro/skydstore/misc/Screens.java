package com.calsatro.skydstore.misc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;

/** What the tests of printing, bookkeeping and the mall share: toasts awaited, rows read off lists. */
public final class Screens {
	private Screens() {
	}

	/** Waits until the latest toast says the text. */
	public static void toast(final String text) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null && text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the list has n rows. */
	public static void rows(final AdapterView<?> list, final int n) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && count(list) == n;
			}
		});
	}

	/** The rows of a list without its headers and footers. */
	public static int count(AdapterView<?> list) {
		int n = list.getAdapter().getCount();
		if (list instanceof android.widget.ListView) {
			n -= ((android.widget.ListView) list).getHeaderViewsCount() + ((android.widget.ListView) list).getFooterViewsCount();
		}
		return n;
	}

	/** The texts of every TextView of a row's view. */
	public static String text(AdapterView<?> list, int position) {
		if (list instanceof android.widget.ListView) {
			position += ((android.widget.ListView) list).getHeaderViewsCount();
		}
		View v = list.getAdapter().getView(position, null, list);
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out.toString();
	}

	public static String text(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out.toString();
	}

	/** The views of a type in a view tree, in tree order. */
	public static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		find(root, type, out);
		return out;
	}

	private static <T extends View> void find(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
