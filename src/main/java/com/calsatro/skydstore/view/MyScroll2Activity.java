/*
 * An activity base that keeps a list of horizontal scroll views and mirrors a scroll on one of
 * them to the others.
 */
package com.calsatro.skydstore.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class MyScroll2Activity extends FragmentActivity {
	public List<MyCuScrollView> mHScrollViews = new ArrayList<MyCuScrollView>();
	public HorizontalScrollView mTouchView;
	public ListView infoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	public void onClick(View view) {

	}
	
	

	/**
	 * The offset is applied to every registered view except mTouchView, which callers must set to
	 * the view being dragged.
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (MyCuScrollView scrollView : mHScrollViews) {
			// 防止重复滑动
			if (mTouchView != scrollView)
				scrollView.smoothScrollTo(l, t);
		}
	}
	
}
