package com.calsatro.skydstore.activity;

import android.support.v4.app.Fragment;

/**
 * 懒加载的 Fragment：ViewPager 把它翻到可见时 isVisible 为 true 并调用 lazyLoad，
 * 子类在 lazyLoad 中判断视图已建好且可见后再加载数据。
 */
public abstract class LazyFragment extends Fragment {

	/** Fragment 当前是否可见 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	protected void onVisible() {
		lazyLoad();
	}

	protected abstract void lazyLoad();

	protected void onInvisible() {
	}
}
