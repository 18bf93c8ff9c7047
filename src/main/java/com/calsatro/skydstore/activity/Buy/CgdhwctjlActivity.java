/*
 * Hosts a two-page ViewPager for purchase order completion statistics, with a chart fragment at
 * index 0 and a list fragment at index 1, opening on the list. Data arrives by local broadcast
 * with action LIST_CGDHWCTJ, carrying a row list, a total and order and finish numbers, which the
 * activity stores. The stored values are pushed into the chart fragment when the chart tab is
 * tapped and whenever the pager's scroll state changes, so the chart shows the last data received.
 * The receiver is registered in initView and removed in onDestroy.
 */
package com.calsatro.skydstore.activity.Buy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.FragmentAdapter;
import com.calsatro.skydstore.domain.Cgdhwctj;
import com.calsatro.skydstore.fragment.caigou.CgdhwctjChartFragment;
import com.calsatro.skydstore.fragment.caigou.CgdhwctjlFragment;

import java.util.ArrayList;
import java.util.List;

/*
 * 采购订单完成统计
 * 
 */
public class CgdhwctjlActivity extends FragmentActivity {
	/**
	 * infoTxt and chartTxt are the tab labels. They are looked up in registListener, which
	 * onCreate calls before initView, because the page listener recolours them.
	 */
	private TextView title, infoTxt, chartTxt;
	private ImageButton backBtn;
	private ViewPager viewPager;
	private CgdhwctjlFragment infoFragment;
	private CgdhwctjChartFragment chartFragment;
	/**
	 * The order of adding sets the page index, chart 0 and info 1. MyClick indexes and the
	 * onPageSelected cases rely on it.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private List<Cgdhwctj> infoList = new ArrayList<Cgdhwctj>();
	/**
	 * These are filled only by the receiver. Before any broadcast they are 0 and null, so the
	 * chart would get "0^null^null".
	 */
	private int total;
	private String orderNumber, finishNumber;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cgdhwctjl);
		// 默认隐藏键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		registListener();
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("采购订单完成统计");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		viewPager = (ViewPager) findViewById(R.id.vp1);
		infoFragment = new CgdhwctjlFragment();
		chartFragment = new CgdhwctjChartFragment();
		fragmentList.add(chartFragment);
		fragmentList.add(infoFragment);
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(adapter);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("LIST_CGDHWCTJ");
		localBroadcastManager.registerReceiver(receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("LIST_CGDHWCTJ")) {
					infoList = (List<Cgdhwctj>) intent.getSerializableExtra("LIST");
					// TOTAL falls back to 1 when the extra is missing.
					total = intent.getIntExtra("TOTAL", 1);
					orderNumber = intent.getStringExtra("ORDER");
					finishNumber = intent.getStringExtra("FINISH");
				}
			}
		}, intentFilter);
		// ViewPager与顶部标签联动
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only the selected tab label is focusable and white; the other reverts to
				// font_text_color.
				switch (position) {
				case 0:
					chartTxt.setFocusable(true);
					chartTxt.setFocusableInTouchMode(true);
					chartTxt.requestFocus();
					infoTxt.setFocusable(false);
					infoTxt.setFocusableInTouchMode(false);
					chartTxt.setTextColor(getResources()
							.getColor(R.color.white));
					infoTxt.setTextColor(getResources().getColor(
							R.color.font_text_color));
					break;
				case 1:
					infoTxt.setFocusable(true);
					infoTxt.setFocusableInTouchMode(true);
					infoTxt.requestFocus();
					chartTxt.setFocusable(false);
					chartTxt.setFocusableInTouchMode(false);
					infoTxt.setTextColor(getResources()
							.getColor(R.color.white));
					chartTxt.setTextColor(getResources().getColor(
							R.color.font_text_color));
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Runs on every scroll state change (dragging, settling, idle), so a swipe towards
				// the chart refreshes it on the way. The string is joined with "^", for example
				// total 12, order "300" and finish "250" give "12^300^250".
				chartFragment.setValue(infoList);
				chartFragment.setStringValue(total + "^" + orderNumber + "^"+ finishNumber);
			}
		});
		// 监听事件
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The screen opens on the list page, not the chart.
		viewPager.setCurrentItem(1);
	}

	@Override
	protected void onDestroy() {
		// The field is cleared after unregistering so a repeated call skips the unregister.
		if (receiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	// 注册监听器
	private void registListener() {
		infoTxt = (TextView) findViewById(R.id.info);
		chartTxt = (TextView) findViewById(R.id.pieChart_number);
		infoTxt.setOnClickListener(new MyClick(1));
		chartTxt.setOnClickListener(new MyClick(0));
	}

	// 自定义点击事件
	class MyClick implements View.OnClickListener {
		private int index = 0;

		private MyClick(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// Tapping the chart tab pushes the latest data before switching, as a swipe does
			// through onPageScrollStateChanged.
			if (index == 0) {
				chartFragment.setValue(infoList);
				chartFragment.setStringValue(total + "^" + orderNumber + "^"+ finishNumber);
				viewPager.setCurrentItem(index);
			} else {
				viewPager.setCurrentItem(index);
			}
		}
	}
}
