/*
 * Shows two fragments in a swipeable pager and keeps two title-bar tabs in step with the page on
 * screen. onCreate sets the layout and adds the activity to MyApplication.listActivity. initView
 * then builds the pager and wires the tabs, and setListener hooks up the back button. A tab click
 * moves the pager, and a swipe flips the tabs through MyPageListener. The tabs' enabled flags are
 * the state both paths share: the disabled tab marks the current page.
 */
package com.calsatro.skydstore.activity.Buy.returnBuy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.fragment.FragmentExtended;
import com.calsatro.skydstore.fragment.FragmentExtending;
import com.calsatro.skydstore.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends FragmentActivity implements View.OnClickListener {
	private ViewPager mPager;
	private ImageButton imgBtn_back;
	private TitleBarView mTitleBarView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recommend);
		MyApplication.listActivity.add(this);
		
		initView();
		setListener();
	}
	
	private void initView() {
		mPager = (ViewPager) this.findViewById(R.id.viewpager_tuiguang);
		imgBtn_back = (ImageButton) this.findViewById(R.id.img_recommend_back);
		
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(new FragmentExtending());
		list.add(new FragmentExtended());
		FragmentManager fm = getSupportFragmentManager();
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(fm, list);
		mPager.setAdapter(adapter);
		// With only two pages, a limit of 1 keeps both fragments attached while either page is
		// showing.
		mPager.setOffscreenPageLimit(1);
		MyPageListener listener = new MyPageListener();
		mPager.setOnPageChangeListener(listener);
		mPager.setCurrentItem(0);
		
		mTitleBarView = (TitleBarView) this.findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.GONE,  View.GONE,  View.VISIBLE,  View.VISIBLE);
		mTitleBarView.setTitleLeft("我要推广");
		mTitleBarView.setTitleRight("我的推广");
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enabled means "not the current page", so clicking the tab that is already
				// selected does nothing.
				if (mTitleBarView.getTitleLeft().isEnabled()) {
					mTitleBarView.getTitleLeft().setEnabled(false);
					mTitleBarView.getTitleRight().setEnabled(true);
					mPager.setCurrentItem(0);
				}
			}
		});
		mTitleBarView.getTitleRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTitleBarView.getTitleRight().isEnabled()) {
					mTitleBarView.getTitleLeft().setEnabled(true);
					mTitleBarView.getTitleRight().setEnabled(false);
					mPager.setCurrentItem(1);
				}
			}
		});
		
		// If the left tab starts enabled, this click disables it and enables the right one, so
		// page 0 begins marked as current.
		mTitleBarView.getTitleLeft().performClick();
	}
	
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_recommend_back:
			this.finish();
			break;

		default:
			break;
		}
	}


	/**
	 * Positions map straight to list indexes: 0 is FragmentExtending and 1 is FragmentExtended, so
	 * the tab handlers' setCurrentItem(0/1) must match this order.
	 */
	class MyViewPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> list;

		public MyViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	class MyPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Swipes set the same enabled state as the tab clicks; the guard skips the toggle when
			// the tab already shows this page.
			switch (position) {
			case 0:
				if (mTitleBarView.getTitleLeft().isEnabled()) {
					mTitleBarView.getTitleLeft().setEnabled(false);
					mTitleBarView.getTitleRight().setEnabled(true);
				}
				break;
				
			case 1:
				if (mTitleBarView.getTitleRight().isEnabled()) {
					mTitleBarView.getTitleLeft().setEnabled(true);
					mTitleBarView.getTitleRight().setEnabled(false);
				}
				break;

			default:
				break;
			}
		}
	}

}
