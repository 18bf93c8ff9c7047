/*
 * Shows the sales performance statistics screen as a two-page ViewPager, with the chart fragment
 * at index 0 and the detail fragment at index 1, and opens on the detail page. Two tab labels
 * follow the selected page through their focus state and text colour. A local broadcast with the
 * action "INFOLIST_PIECHART" carries a Kcjgfx list, which the activity keeps in list2. That list
 * is passed to the chart fragment whenever the pager's scroll state changes or a tab label is
 * tapped. The receiver is registered in initView and unregistered in onDestroy.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.FragmentAdapter;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.fragment.PieChartFragmentOther3;
import com.calsatro.skydstore.fragment.XsyjtjInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class XsyjtjlActivity extends FragmentActivity {
	private ViewPager viewPager; // viewpager容器
	private FragmentAdapter adapter; // fragmentPagerAdapter
	private List<Fragment> list = new ArrayList<Fragment>(); // PagerAdapter数据源

	private PieChartFragmentOther3 pieChartFragment; // fragment=图表
	private XsyjtjInfoFragment infoFragment; // fragment=詳情

	private ImageButton backBtn; // 返回

	private int title;// 標題

	private TextView title2;// 標題2

	private TextView infoTxt;// 詳情

	private TextView pieChartNumberTxt;// 图表

	/**
	 * Holds the latest list received by mReceiver and stays empty until a broadcast arrives. Each
	 * broadcast replaces the whole list rather than adding to it.
	 */
	List<Kcjgfx> list2 = new ArrayList<Kcjgfx>();

	private TextView pieChartRetailTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kcjgfxl);
		// Falls back to 0 when the launching Intent has no "title" extra.
		title = getIntent().getIntExtra("title", 0);
		// initView runs before registListener, so infoTxt and pieChartNumberTxt are still null
		// here. The page listener added in initView only reads them later, when the user changes
		// page.
		initView();
		registListener(); //点击事件

	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void initView() {

		title2 = (TextView) findViewById(R.id.tv_common_title_other);
		title2.setText("销售业绩统计");

		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		viewPager = (ViewPager) findViewById(R.id.vp1);

		pieChartFragment = new PieChartFragmentOther3();
		infoFragment = new XsyjtjInfoFragment();

		list.add(pieChartFragment);
		list.add(infoFragment);

		adapter = new FragmentAdapter(getSupportFragmentManager(),list);
		viewPager.setAdapter(adapter);
		// The page-change listener is attached after this call, so onPageSelected does not run for
		// this first page. setdate gives the tabs the matching look instead.
		viewPager.setCurrentItem(1);

		LocalBroadcastManager broadManager = LocalBroadcastManager
				.getInstance(getApplicationContext());
		IntentFilter filter = new IntentFilter();
		filter.addAction("INFOLIST_PIECHART");
		// This receiver only hears broadcasts sent through LocalBroadcastManager inside the same
		// app, and onDestroy removes it.
		broadManager.registerReceiver(mReceiver, filter);

		// 注册监听事件
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only positions 0 and 1 can occur, because the adapter holds exactly two
				// fragments.
				switch (position) {
				case 0://第一屏 图表

					pieChartNumberTxt.setFocusable(true);
					pieChartNumberTxt.setFocusableInTouchMode(true);
					infoTxt.setFocusable(false);
					infoTxt.setFocusableInTouchMode(false);
					pieChartNumberTxt.requestFocus();

					pieChartNumberTxt.setTextColor(ContextCompat.getColor(XsyjtjlActivity.this,R.color.white));
					infoTxt.setTextColor(ContextCompat.getColor(XsyjtjlActivity.this, R.color.font_text_color));

					break;
				case 1://第二屏 詳情

					infoTxt.setFocusable(true);
					infoTxt.setFocusableInTouchMode(true);
					pieChartNumberTxt.setFocusable(false);
					pieChartNumberTxt.setFocusableInTouchMode(false);
					infoTxt.requestFocus();

					infoTxt.setTextColor(ContextCompat.getColor(XsyjtjlActivity.this, R.color.white));
					pieChartNumberTxt.setTextColor(ContextCompat.getColor(XsyjtjlActivity.this, R.color.font_text_color));

					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Runs on every scroll state change (dragging, settling, idle), so each swipe
				// hands the chart the list2 that is current at that moment.
				pieChartFragment.setValue(list2);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == backBtn.getId()) {
					XsyjtjlActivity.this.onBackPressed();
				}
			}
		});
	}

	private void registListener() {

		infoTxt = (TextView) findViewById(R.id.info); //初始化标签按钮
		pieChartNumberTxt = (TextView) findViewById(R.id.pieChart_number);

		// Sets the tab look for page 1, matching the setCurrentItem(1) call made in initView.
		setdate();

		infoTxt.setOnClickListener(new MyClick(1)); //点击事件
		pieChartNumberTxt.setOnClickListener(new MyClick(0));

	}


	/**
	 * Repeats the steps of case 1 in onPageSelected: the detail tab takes focus and white text,
	 * and the chart tab gets font_text_color.
	 */
	private void setdate() {

		infoTxt.setFocusable(true);
		infoTxt.setFocusableInTouchMode(true);
		pieChartNumberTxt.setFocusable(false);
		pieChartNumberTxt.setFocusableInTouchMode(false);
		infoTxt.requestFocus();


		infoTxt.setTextColor(ContextCompat.getColor(this,R.color.white));
		pieChartNumberTxt.setTextColor(ContextCompat.getColor(this, R.color.font_text_color));


	}



	/**
	 * 接收INFOLIST_PIECHART广播,保存其中的列表数据
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("INFOLIST_PIECHART")) {
				// Only the list2 reference is replaced, using an unchecked cast. The chart shows
				// the new data at its next setValue call.
				list2 = (List<Kcjgfx>) intent.getSerializableExtra("INFOLIST");
			}

		}
	};

	class getListInfo {
		public List<Kcjgfx> list;

		public List<Kcjgfx> getList() {
			return list;
		}

		public void setList(List<Kcjgfx> list) {
			this.list = list;
		}
	}


	/**
	 * index is the target page, 0 for the chart and 1 for the detail. The chart receives list2
	 * both before and after the page switch.
	 */
	class MyClick implements View.OnClickListener {

		private int index = 0;

		public MyClick(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			pieChartFragment.setValue(list2);
			viewPager.setCurrentItem(index);
			pieChartFragment.setValue(list2);

		}
	}

}
