package com.calsatro.skydstore.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * 悬浮框: puts a bar over the bottom of a screen's list. The bar slides away while the list is
 * scrolled down and comes back when it is scrolled up. The list's scroll events still reach the
 * screen's own listener.
 */
public class PoppyViewHelper {

	private static final int ANIMATION_DURATION = 300;

	private final Activity mActivity;
	private View mPoppyView;
	private boolean mShown = true;
	private int mLastFirstItem;
	private int mLastFirstTop;

	public PoppyViewHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Lays the bar made from poppyViewResId over the bottom of the list listViewId and returns the
	 * bar, whose buttons the screen then wires up.
	 */
	public View createPoppyViewOnListView(int listViewId, int poppyViewResId,
			final AbsListView.OnScrollListener onScrollListener) {
		AbsListView listView = (AbsListView) mActivity.findViewById(listViewId);
		mPoppyView = LayoutInflater.from(mActivity).inflate(poppyViewResId, null);

		// 用FrameLayout替换ListView，列表在下，悬浮框在上
		ViewGroup parent = (ViewGroup) listView.getParent();
		int index = parent.indexOfChild(listView);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		parent.removeView(listView);
		FrameLayout layout = new FrameLayout(mActivity);
		layout.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		layout.addView(mPoppyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		parent.addView(layout, index, params);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				onListScroll(view, firstVisibleItem);
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
		return mPoppyView;
	}

	/**
	 * 根据滑动方向显示或隐藏悬浮框
	 */
	private void onListScroll(AbsListView view, int firstVisibleItem) {
		View first = view.getChildAt(0);
		int top = first == null ? 0 : first.getTop();
		if (firstVisibleItem == mLastFirstItem) {
			if (top < mLastFirstTop) {
				showPoppyView(false);
			} else if (top > mLastFirstTop) {
				showPoppyView(true);
			}
		} else if (firstVisibleItem > mLastFirstItem) {
			showPoppyView(false);
		} else {
			showPoppyView(true);
		}
		mLastFirstItem = firstVisibleItem;
		mLastFirstTop = top;
	}

	private void showPoppyView(boolean show) {
		if (mShown == show) {
			return;
		}
		mShown = show;
		mPoppyView.animate().setDuration(ANIMATION_DURATION)
				.translationY(show ? 0 : mPoppyView.getHeight());
	}
}
