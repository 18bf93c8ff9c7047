/*
 * Abstract pager adapter base that only hands the FragmentManager to FragmentStatePagerAdapter;
 * subclasses supply getItem and getCount.
 */
package com.calsatro.skydstore.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * 分页 Fragment 适配器的基类（FragmentStatePagerAdapter），子类给出各页的 Fragment 与页数
 */
public abstract class FoodMenuFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	public FoodMenuFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}
}
