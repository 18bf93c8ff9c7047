/*
 * Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface
 * (com.scwang.smartrefresh.layout.api), which no registry here serves: the layout handed to an
 * OnRefreshListener.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

	RefreshLayout finishRefresh();

	RefreshLayout setEnableLoadMore(boolean enabled);
}
