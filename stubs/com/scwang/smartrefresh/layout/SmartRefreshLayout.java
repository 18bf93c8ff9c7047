/*
 * Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout (com.scwang.smartrefresh.layout), which
 * no registry here serves. The pull-to-refresh work is handed to the support library's
 * SwipeRefreshLayout; this adds the calls the app makes (its own listener type, finishRefresh,
 * setEnableLoadMore).
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

	public SmartRefreshLayout(Context context) {
		super(context);
	}

	public SmartRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Written out in full: inside this class the plain name would be SwipeRefreshLayout's listener.
	public RefreshLayout setOnRefreshListener(
			final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
		super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh(SmartRefreshLayout.this);
			}
		});
		return this;
	}

	@Override
	public RefreshLayout finishRefresh() {
		setRefreshing(false);
		return this;
	}

	/** This stand-in has no pull-up loading, so there is nothing to switch. */
	@Override
	public RefreshLayout setEnableLoadMore(boolean enabled) {
		return this;
	}
}
