/*
 * Stand-in for SmartRefreshLayout 1.x's OnRefreshListener
 * (com.scwang.smartrefresh.layout.listener), which no registry here serves: told when the user
 * pulls the layout down to refresh.
 */
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

	void onRefresh(@NonNull RefreshLayout refreshLayout);
}
