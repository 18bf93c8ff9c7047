/*
 * Pager adapter that serves the fragments of a given list by position; the list is held by
 * reference and a null list means no pages.
 */
package com.calsatro.skydstore.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器：第 n 页为列表中的第 n 个 Fragment
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;

	public FragmentAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
}
