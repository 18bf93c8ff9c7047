/*
 * Keeps the columns of several report screens scrolling together. A touch records this view as its
 * screen's mTouchView, and each scroll change of that touched view is passed to the screen's
 * onScrollChanged. Scroll changes of the other views are not passed on. On screens of any other
 * type neither step happens and the view scrolls alone.
 */
package com.calsatro.skydstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.calsatro.skydstore.activity.CustSalesAnalysislActivity;
import com.calsatro.skydstore.activity.MyScrollActivity;
import com.calsatro.skydstore.activity.Sell.table.SalesReturnAnalysislActivity;
import com.calsatro.skydstore.activity.Sell.table.ShopProfitAnalysislActivity;

/**
 * Horizontal scroll view shared by several report screens (MyScrollActivity's screens,
 * CustSalesAnalysislActivity, SalesReturnAnalysislActivity, ShopProfitAnalysislActivity). The one
 * being touched becomes its screen's mTouchView and hands its scroll to the screen, which moves
 * every other registered view.
 */
public class InteractScrollView extends HorizontalScrollView {

	public InteractScrollView(Context context) {
		super(context);
	}

	public InteractScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InteractScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 进行触摸赋值
		Context context = getContext();
		// The checks run in order, and the first matching screen type wins.
		if (context instanceof MyScrollActivity) {
			((MyScrollActivity) context).mTouchView = this;
		} else if (context instanceof CustSalesAnalysislActivity) {
			((CustSalesAnalysislActivity) context).mTouchView = this;
		} else if (context instanceof SalesReturnAnalysislActivity) {
			((SalesReturnAnalysislActivity) context).mTouchView = this;
		} else if (context instanceof ShopProfitAnalysislActivity) {
			((ShopProfitAnalysislActivity) context).mTouchView = this;
		}
		// The view is recorded before the base scrolling runs, so it is already mTouchView when
		// the first scroll change arrives.
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 当前被触摸的view滑动时，通知界面同步其他view
		Context context = getContext();
		if (context instanceof MyScrollActivity) {
			MyScrollActivity activity = (MyScrollActivity) context;
			// Only the touched view forwards its changes, so the scrolls the screen applies to the
			// other views are not sent back to it.
			if (activity.mTouchView == this)
				activity.onScrollChanged(l, t, oldl, oldt);
		} else if (context instanceof CustSalesAnalysislActivity) {
			CustSalesAnalysislActivity activity = (CustSalesAnalysislActivity) context;
			if (activity.mTouchView == this)
				activity.onScrollChanged(l, t, oldl, oldt);
		} else if (context instanceof SalesReturnAnalysislActivity) {
			SalesReturnAnalysislActivity activity = (SalesReturnAnalysislActivity) context;
			if (activity.mTouchView == this)
				activity.onScrollChanged(l, t, oldl, oldt);
		} else if (context instanceof ShopProfitAnalysislActivity) {
			ShopProfitAnalysislActivity activity = (ShopProfitAnalysislActivity) context;
			if (activity.mTouchView == this)
				activity.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
