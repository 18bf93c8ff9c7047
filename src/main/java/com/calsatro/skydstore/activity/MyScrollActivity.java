/*
 * Keeps every registered horizontal scroll view of a report at the offset of the one being
 * touched. The touched view calls onScrollChanged, which moves the others; addHViews registers new
 * rows and lines them up with the rest.
 */
package com.calsatro.skydstore.activity;

import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.calsatro.skydstore.view.InteractScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 多列报表的基类：表头、表尾和每一行各有一个横向滚动的 InteractScrollView，
 * 手指滑动其中一个（mTouchView）时，其余登记过的都滚到同一位置。
 */
public class MyScrollActivity extends BaseActivity {

	/** 正被手指滑动的 scrollView */
	public HorizontalScrollView mTouchView;
	/** 需要同步滚动的 scrollView */
	protected List<InteractScrollView> mHScrollViews = new ArrayList<InteractScrollView>();
	public ListView infoList;

	/**
	 * 被触摸的 scrollView 滚动时调用，把其余的 scrollView 滚到同一位置
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (InteractScrollView scrollView : mHScrollViews) {
			// 防止重复滑动
			if (mTouchView != scrollView)
				scrollView.smoothScrollTo(l, t);
		}
	}

	/**
	 * 登记一个需要同步滚动的 scrollView（如新建的列表行），并把它滚到当前位置
	 */
	public void addHViews(final InteractScrollView hScrollView) {
		// A new view copies the offset of the last registered one; the scroll is posted so it runs
		// after the view has been laid out.
		if (!mHScrollViews.isEmpty()) {
			InteractScrollView scrollView = mHScrollViews.get(mHScrollViews.size() - 1);
			final int scrollX = scrollView.getScrollX();
			if (scrollX != 0) {
				hScrollView.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		// Views are only ever added, so reused list rows may be registered more than once.
		mHScrollViews.add(hScrollView);
	}
}
