package com.calsatro.skydstore.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘监听: tells a screen when the soft keyboard opens or closes, from the height the root
 * view keeps visible.
 */
public class KeyboardTools {

	public interface OnSoftKeyboardShowListener {
		/** isShow is true when the keyboard has opened, false when it has closed. */
		void hasShow(boolean isShow);
	}

	/**
	 * Watches root's layout: the keyboard counts as shown while more than a quarter of the root's
	 * height is hidden. The listener hears each change once. The installed layout listener is
	 * returned.
	 */
	public static ViewTreeObserver.OnGlobalLayoutListener doMonitorSoftKeyWord(final View root,
			final OnSoftKeyboardShowListener listener) {
		ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean shown;

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				root.getWindowVisibleDisplayFrame(r);
				int height = root.getRootView().getHeight();
				boolean isShow = height - r.bottom > height / 4;
				if (isShow != shown) {
					shown = isShow;
					listener.hasShow(isShow);
				}
			}
		};
		root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		return layoutListener;
	}
}
