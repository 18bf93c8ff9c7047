package com.calsatro.skydstore.utils;

import android.view.View;
import android.widget.AbsListView;

/**
 * 列表是否停在顶部: DragTopLayout may take the touch only while the list shows its first row
 * from the top.
 */
public class AttachUtil {

	/** True when the list is empty or its first row is fully shown at the top. */
	public static boolean isAdapterViewAttach(AbsListView listView) {
		if (listView != null && listView.getChildCount() > 0) {
			if (listView.getFirstVisiblePosition() > 0) {
				return false;
			}
			View first = listView.getChildAt(0);
			if (first.getTop() < listView.getPaddingTop()) {
				return false;
			}
		}
		return true;
	}
}
