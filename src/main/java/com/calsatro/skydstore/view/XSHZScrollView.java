package com.calsatro.skydstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.calsatro.skydstore.activity.XshztjblActivity;

/**
 * Horizontal scroll view of a XshztjblActivity row, header or footer. The one being touched
 * becomes the screen's mTouchView and hands its scroll to the screen, which moves every other
 * registered view.
 */
public class XSHZScrollView extends HorizontalScrollView {

	public XSHZScrollView(Context context) {
		super(context);
	}

	public XSHZScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XSHZScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 进行触摸赋值
		if (getContext() instanceof XshztjblActivity) {
			((XshztjblActivity) getContext()).mTouchView = this;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 当前被触摸的view滑动时，通知界面同步其他view
		if (getContext() instanceof XshztjblActivity) {
			XshztjblActivity activity = (XshztjblActivity) getContext();
			if (activity.mTouchView == this) {
				activity.onScrollChanged(l, t, oldl, oldt);
			}
		}
	}
}
