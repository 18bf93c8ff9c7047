package com.calsatro.skydstore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainTop1Activity;

/**
 * 主界面: the home page (FragmentShortcut) and the four menu pages of FragmentOptions2
 * (1 采购, 2 销售, 3 仓库, 4 基础; the page's index is also its pageid), chosen with the tabs
 * below. On a menu page, 功能选择 opens MainTop1Activity, whose result (code 1, index, pageid)
 * MainActivity hands back to that page through getFragment(index).
 */
public class FragmentMainControl extends Fragment implements View.OnClickListener {
	private static final int PAGES = 5;
	private Fragment[] fragments = new Fragment[PAGES];
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private Button btn_choose;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_control, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.vp_main_control);
		radioGroup = (RadioGroup) view.findViewById(R.id.rg_main_control);
		btn_choose = (Button) view.findViewById(R.id.btn_main_control_choose);
		btn_choose.setOnClickListener(this);
		viewPager.setOffscreenPageLimit(PAGES - 1);
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int index) {
				return getFragment(index);
			}

			@Override
			public int getCount() {
				return PAGES;
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
				btn_choose.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
			}
		});
		for (int i = 0; i < PAGES; i++) {
			final int index = i;
			radioGroup.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
		}
		((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
		btn_choose.setVisibility(View.GONE);
		return view;
	}

	/** The page at index: 0 the home page, 1 to 4 the menu pages. */
	public Fragment getFragment(int index) {
		if (fragments[index] == null) {
			Fragment fragment = index == 0 ? new FragmentShortcut() : new FragmentOptions2();
			Bundle bundle = getArguments() == null ? new Bundle() : new Bundle(getArguments());
			bundle.putInt("index", index);
			bundle.putInt("pageid", index);
			fragment.setArguments(bundle);
			fragments[index] = fragment;
		}
		return fragments[index];
	}

	@Override
	public void onClick(View v) {
		int index = viewPager.getCurrentItem();
		Intent it = new Intent(getActivity(), MainTop1Activity.class);
		it.putExtra("index", index);
		it.putExtra("pageid", index);
		getActivity().startActivityForResult(it, 1);
	}
}
