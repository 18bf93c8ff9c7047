/*
 * Shows a two-page sales screen: page 0 holds FragmentSaleConsolingdetail and page 1 holds
 * FragmentSaleConsoling, switched by swiping or by the left and right title tabs. Local broadcasts
 * store a time range, date id and status values in fields. Those values are pushed into both
 * fragments when the pager's scroll state changes or a tab is clicked. The filter button opens
 * SaleConsolingFilterActivity, and a result with code 7 sends its output to the fragment for the
 * page it names. The receiver is registered in initView and unregistered in onDestroy.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.FoodMenuFragmentStatePagerAdapter;
import com.calsatro.skydstore.fragment.FragmentSaleConsoling;
import com.calsatro.skydstore.fragment.FragmentSaleConsolingdetail;
import com.calsatro.skydstore.utils.CacheActivity;
import com.calsatro.skydstore.view.SALEScollView;
import com.calsatro.skydstore.view.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 销售分析 SaleConsolingActivity.java
 *
 */
public class SaleConsolingActivity extends FragmentActivity implements
		View.OnClickListener {

	private ImageButton imgBtn_back;// 返回
	private ImageButton filter_btn;// 筛选

	private TitleBarView mTitleBarView;// 切换title
	private ViewPager mPager;// viewpager
	/**
	 * Fragment at pager position 1, shown under the right title.
	 */
	private FragmentSaleConsoling mFragmentSaleConsoling;
	/**
	 * Fragment at pager position 0, shown under the left title.
	 */
	private FragmentSaleConsolingdetail mFragmentSaleConsolingdetail;
	/**
	 * Passed to FragmentSaleConsoling.onScrollChanged together with the scroll offsets.
	 */
	public SALEScollView mTouchView;

	/**
	 * Starts at 3, which is also the fallback in every getIntExtra read of a date id here.
	 */
	private int dateid = 3;
	/**
	 * time0, time1, stat and stat1 are set only by the broadcast receiver, so they stay null until
	 * a matching broadcast arrives.
	 */
	private String time0, time1, stat, stat1, strURI, flattag;
	/**
	 * value holds the "pagetag" extra read once in onCreate, and saleconlingtag is set only by the
	 * INFOLIST_soling broadcast.
	 */
	private int value = 0, saleconlingtag;
	/**
	 * Current page index, updated by tab clicks and page selection and sent to the filter screen.
	 */
	private int pagetag = 0;
	private SharedPreferences sp;

	private SimpleDateFormat df;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sale_consoling);

		flattag = this.getIntent().getStringExtra("flattag");
		value = getIntent().getIntExtra("pagetag", 0);

		df = new SimpleDateFormat("yyyy-MM-dd");

		// initView must run first: setListener uses the views it finds, and its performClick calls
		// the fragments it creates.
		initView();
		setListener();

	}

	private void initView() {

		mPager = (ViewPager) findViewById(R.id.viewpager_charge);
		imgBtn_back = (ImageButton) findViewById(R.id.img_recommend_back);
		filter_btn = (ImageButton) findViewById(R.id.img_common_filter);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		List<Fragment> list = new ArrayList<Fragment>();

		mFragmentSaleConsolingdetail = new FragmentSaleConsolingdetail();
		mFragmentSaleConsoling = new FragmentSaleConsoling();
		// The order of adding fixes the positions: the detail fragment is 0 and the other fragment
		// is 1.
		list.add(mFragmentSaleConsolingdetail);
		list.add(mFragmentSaleConsoling);
		FragmentManager fm = getSupportFragmentManager();
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(fm, list);
		mPager.setAdapter(adapter);
		// With only two pages, a limit of 2 keeps both fragments alive off screen, so setTimeValue
		// calls reach created fragments.
		mPager.setOffscreenPageLimit(2); // 设置缓存两个
		MyPageListener listener = new MyPageListener();
		mPager.addOnPageChangeListener(listener);
		// Any nonzero extra selects page 1; for example, a pagetag of 5 opens page 1.
		if (value == 0) {
			mPager.setCurrentItem(0);
		} else {
			mPager.setCurrentItem(1);
		}
		LocalBroadcastManager broadManager = LocalBroadcastManager
				.getInstance(getApplicationContext());
		IntentFilter filter = new IntentFilter();
		filter.addAction("INFOLIST_SaleConsoling");
		filter.addAction("INFOLIST_soling");
		broadManager.registerReceiver(mReceiver, filter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The two actions use different extra keys (ttime0 versus tttime0, ddateid versus
			// dddateid). Only this action sets stat1 and only the other sets saleconlingtag, so
			// each keeps its last value when the other action arrives.
			if (action.equals("INFOLIST_SaleConsoling")) {
				time0 = intent.getStringExtra("ttime0");
				time1 = intent.getStringExtra("ttime1");
				dateid = intent.getIntExtra("ddateid", 3);
				stat = intent.getStringExtra("stat");
				stat1 = intent.getStringExtra("stat1");
			} else if (action.equals("INFOLIST_soling")) {
				dateid = intent.getIntExtra("dddateid", 3);
				time0 = intent.getStringExtra("tttime0");
				time1 = intent.getStringExtra("tttime1");
				stat = intent.getStringExtra("stat");
				saleconlingtag = intent.getIntExtra("saleconlingtag", 0);

			}
		}
	};

	class MyPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

			// Runs on every scroll state change (dragging, settling, idle), so a swipe gives both
			// fragments the latest broadcast values.
			mFragmentSaleConsoling.setTimeValue(time0, time1, dateid, stat);
			mFragmentSaleConsolingdetail.setTimeValue(time0, time1, dateid,
					saleconlingtag, stat1);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The disabled title marks the current page, so the titles are flipped only if the new
			// page's title is still enabled; this skips the flip after a tab click has already set
			// it.
			switch (position) {
			case 0:
				if (mTitleBarView.getTitleLeft().isEnabled()) {
					mTitleBarView.getTitleLeft().setEnabled(false);
					mTitleBarView.getTitleRight().setEnabled(true);
					pagetag = 0;
				}
				break;
			case 1:
				if (mTitleBarView.getTitleRight().isEnabled()) {
					mTitleBarView.getTitleLeft().setEnabled(true);
					mTitleBarView.getTitleRight().setEnabled(false);
					pagetag = 1;
				}
				break;
			}
		}
	}

	class MyViewPagerAdapter extends FoodMenuFragmentStatePagerAdapter {

		private List<Fragment> list;

		public MyViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			// The position is used directly as the list index.
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		filter_btn.setOnClickListener(this);
		mTitleBarView.setCommonTitle(View.GONE, View.GONE, View.VISIBLE,
				View.VISIBLE);
		mTitleBarView.setTitleLeft("销售分析");
		mTitleBarView.setTitleRight("销售明细");
		mTitleBarView.getTitleLeft().setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A click on the already disabled title does nothing; otherwise the titles
						// swap, page 0 gets the stored values and the pager moves.
						if (mTitleBarView.getTitleLeft().isEnabled()) {
							mTitleBarView.getTitleLeft().setEnabled(false);
							mTitleBarView.getTitleRight().setEnabled(true);
							mFragmentSaleConsolingdetail.setTimeValue(time0,
									time1, dateid, saleconlingtag, stat1);
							mPager.setCurrentItem(0);
							pagetag = 0;
						}

					}
				});

		mTitleBarView.getTitleRight().setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Mirror of the left tab: it feeds page 1 its values and moves the pager
						// to position 1.
						if (mTitleBarView.getTitleRight().isEnabled()) {
							mTitleBarView.getTitleLeft().setEnabled(true);
							mTitleBarView.getTitleRight().setEnabled(false);
							mFragmentSaleConsoling.setTimeValue(time0, time1,
									dateid, stat);
							mPager.setCurrentItem(1);
							pagetag = 1;
						}

					}
				});

		// This click sets the title states for the page that initView chose from the "pagetag"
		// extra: the left title for page 0, the right title for page 1.
		if (value == 0) {
			mTitleBarView.getTitleLeft().performClick();
		} else {
			mTitleBarView.getTitleRight().performClick();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_filter:
			Intent intent = new Intent();
			intent.setClass(SaleConsolingActivity.this,
					SaleConsolingFilterActivity.class);
			intent.putExtra("time0", time0);
			intent.putExtra("time1", time1);
			intent.putExtra("dateid", dateid);
			// Sending pagetag lets the filter result name the page it should update.
			intent.putExtra("pagetag", pagetag);
			startActivityForResult(intent, 1);
			// Called right after starting the activity so the slide animation applies to this
			// transition.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.img_recommend_back:
			// The on-screen back button clears every SALEORDER preference before going back.
			SharedPreferences mPerferences = getSharedPreferences("SALEORDER",
					Context.MODE_PRIVATE);
			mPerferences.edit().clear().commit();
			this.onBackPressed();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Uses the same application-context manager that registered the receiver in initView.
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Forwards to a static method on FragmentSaleConsoling.
		FragmentSaleConsoling.onScrollChanged(l, t, oldl, oldt, mTouchView);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isCon = true;
		// The hardware back key does not clear SALEORDER; it writes isFirstCome21 as true, calls
		// CacheActivity.finishActivity instead of super, and returns true to consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sp = getSharedPreferences("SALEORDER", MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean("isFirstCome21", true);
			ed.commit();
			CacheActivity.finishActivity();
		} else {
			isCon = super.onKeyDown(keyCode, event);
		}
		return isCon;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 7 is handled. The request code is not checked, and any other result,
		// including a cancel, leaves the screen unchanged.
		switch (resultCode) {
		case 7:
			// This jump to page 1 is overridden just below by the page the result names.
			mPager.setCurrentItem(1);
			flattag = data.getStringExtra("flattag");
			// This local dateid hides the field, so the stored date id is not changed by a filter
			// result.
			int dateid = data.getIntExtra("dateid", 3);
			String mindate = data.getStringExtra("mindate");
			String maxdate = data.getStringExtra("maxdate");
			String jsonData = data.getStringExtra("json");
			int pagetag1 = data.getIntExtra("pagetag", 0);
			// A returned pagetag of 0 sends the data to the detail fragment on page 0; any other
			// value, for example 1, sends it to FragmentSaleConsoling on page 1.
			if (pagetag1 == 0) {
				mPager.setCurrentItem(0);
				mFragmentSaleConsolingdetail.setFromFilter(flattag, strURI,
						dateid, mindate, maxdate, jsonData);
			} else {
				mPager.setCurrentItem(1);
				mFragmentSaleConsoling.setFromFilter(flattag, strURI, dateid,
						mindate, maxdate, jsonData);
			}

			break;

		default:
			break;
		}
	}

}
