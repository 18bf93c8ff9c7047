package com.calsatro.skydstore.fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载的 Fragment：ViewPager 把它翻到可见时 isVisible 为 true 并调用 lazyLoad，
 * 子类在 lazyLoad 中判断视图已建好且可见后再加载数据。
 * onDataChanged 与 setOnChangeListener 供首页的数据页（FragmentDepot）接收推送的数据和回报数据变化，
 * 其余子类不用。
 */
public abstract class MyLazyFragment extends Fragment {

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

	/** 收到推送的首页数据 */
	protected void onDataChanged(String[] array) {
	}

	/** 设置数据变化的监听 */
	protected void setOnChangeListener(FragmentDepot.OnChangeListener listener) {
	}
}
