package com.calsatro.skydstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.calsatro.skydstore.activity.BaseActivity;

/**
 * Horizontal scroll view of a stock report row, header or footer (CxkczylActivity,
 * CxCustkczylActivity, OrderMonitorActivity). The one being touched becomes the screen's
 * mScrollView and hands its scroll to the screen, which moves every other registered view.
 */
public class MyScrollView9 extends HorizontalScrollView {

	public MyScrollView9(Context context) {
		super(context);
	}

	public MyScrollView9(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView9(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 进行触摸赋值
		if (getContext() instanceof BaseActivity) {
			((BaseActivity) getContext()).mScrollView = this;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 当前被触摸的view滑动时，通知界面同步其他view
		if (getContext() instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity) getContext();
			if (activity.mScrollView == this) {
				activity.onScrollChanged(l, t, oldl, oldt);
			}
		}
	}
}
