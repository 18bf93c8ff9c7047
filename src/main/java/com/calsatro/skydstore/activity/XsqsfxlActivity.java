/*
 * Builds the sales-trend screen, a two-page ViewPager with a combined chart fragment at index 0
 * and an info fragment at index 1. Two tab labels switch between the pages and show which one is
 * active through focus and text colour. onCreate runs initView and then registListener. The page
 * listener set in initView reads the labels that registListener looks up, and it fires only after
 * both have run. A local INFOLIST_PIECHART broadcast replaces list2, and that list is handed to
 * the chart fragment on tab clicks and on pager scroll-state changes.
 */
package com.calsatro.skydstore.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.FragmentAdapter;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.fragment.CombinedChatFragment;
import com.calsatro.skydstore.fragment.XsqsfxFragment;

import java.util.ArrayList;
import java.util.List;

public class XsqsfxlActivity extends FragmentActivity {

	private ImageButton backBtn;
	private FragmentManager manager;
	private TextView pieChartNumberTxt;
	private TextView infoTxt;
	private ViewPager viewPager;
	/**
	 * Pages in pager order: index 0 is the chart and index 1 is the info page, matching the
	 * indices given to MyClick.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private FragmentAdapter adapter;
	private TextView title2;// 头部
	private int title;
	private CombinedChatFragment combinedChatFragment;
	private XsqsfxFragment infoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kcjgfxl);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Intent intent = getIntent();
		// Falls back to 0 when the launching intent has no "title" extra.
		title = intent.getIntExtra("title", 0);

		initView();
		registListener();

	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void initView() {
		title2 = (TextView) this.findViewById(R.id.tv_common_title_other);
		title2.setText("销售趋势分析");
		backBtn = (ImageButton) this.findViewById(R.id.img_common_back_other);
		viewPager = (ViewPager) this.findViewById(R.id.vp1);
		combinedChatFragment = new CombinedChatFragment();
		infoFragment = new XsqsfxFragment();

		list.add(combinedChatFragment);
		list.add(infoFragment);
		adapter = new FragmentAdapter(this.getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		// Opens on the info page, which is why setdate starts with the info label highlighted.
		viewPager.setCurrentItem(1);

		LocalBroadcastManager broadManager = LocalBroadcastManager
				.getInstance(getApplicationContext());
		IntentFilter filter = new IntentFilter();
		filter.addAction("INFOLIST_PIECHART");
		// Registered with the application-context manager; onDestroy must unregister the same
		// mReceiver object from that same manager.
		broadManager.registerReceiver(mReceiver, filter);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The selected page's label becomes focusable, takes focus and turns white, while
				// the other label loses focusability and gets the normal text colour. Both swipes
				// and tab taps lead here.
				switch (position) {
				case 0:
					pieChartNumberTxt.setFocusable(true);
					pieChartNumberTxt.setFocusableInTouchMode(true);
					infoTxt.setFocusable(false);
					infoTxt.setFocusableInTouchMode(false);
					pieChartNumberTxt.requestFocus();
					pieChartNumberTxt.setTextColor(getResources().getColor(R.color.white));
					infoTxt.setTextColor(getResources().getColor(R.color.font_text_color));
					break;
				case 1:
					infoTxt.setFocusable(true);
					infoTxt.setFocusableInTouchMode(true);
					pieChartNumberTxt.setFocusable(false);
					pieChartNumberTxt.setFocusableInTouchMode(false);
					infoTxt.requestFocus();
					infoTxt.setTextColor(getResources().getColor(R.color.white));
					pieChartNumberTxt.setTextColor(getResources().getColor(R.color.font_text_color));
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Runs on each scroll-state change (dragging, settling, idle), so one swipe hands
				// the chart fragment the current list2 several times.
				combinedChatFragment.setValue(list2);
			}
		});

		backBtn.setOnClickListener(new MyClick2());
	}

	private void registListener() {
		// Both labels are looked up here, after initView has attached the page listener that uses
		// them.
		infoTxt = (TextView) this.findViewById(R.id.info);
		// 饼图数量
		pieChartNumberTxt = (TextView) this.findViewById(R.id.pieChart_number);

		// Needs both lookups above, because it changes both labels. Its state matches page 1,
		// which initView selected.
		setdate();
		infoTxt.setOnClickListener(new MyClick(1));
		// 饼图数量
		pieChartNumberTxt.setOnClickListener(new MyClick(0));

	}

	private void setdate() {

		infoTxt.setFocusable(true);
		infoTxt.setFocusableInTouchMode(true);
		pieChartNumberTxt.setFocusable(false);
		pieChartNumberTxt.setFocusableInTouchMode(false);
		
		infoTxt.requestFocus();
		infoTxt.setTextColor(getResources().getColor(R.color.white));
		pieChartNumberTxt.setTextColor(getResources().getColor(
				R.color.font_text_color));
		
	}

	class MyClick implements OnClickListener {
		private int index = 0;

		public MyClick(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// list2 is handed over both before and after the page change. index is 0 for the chart
			// label and 1 for the info label.
			combinedChatFragment.setValue(list2);
			viewPager.setCurrentItem(index);
			combinedChatFragment.setValue(list2);
		}

	}
	class MyClick2 implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Both fragments were added through this activity's support fragment manager, so each
			// getActivity() reaches this activity. Finish is requested, and then the default back
			// handling runs.
			combinedChatFragment.getActivity().finish();
			infoFragment.getActivity().finish();
			XsqsfxlActivity.this.onBackPressed();
		}
	
	}

	// 用来接收广播
	List<Kcjgfx> list2 = new ArrayList<Kcjgfx>();

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The INFOLIST extra is cast unchecked to List<Kcjgfx> and replaces list2 outright.
			// The chart fragment sees the new list only at its next setValue call.
			if (intent.getAction().equals("INFOLIST_PIECHART")) {
				list2 = (List<Kcjgfx>) intent.getSerializableExtra("INFOLIST");
			}
		}
	};

	/**
	 * Holds a Kcjgfx list, exposed through both a public field and a getter/setter pair.
	 */
	class getListInfo {
		public List<Kcjgfx> list;

		public List<Kcjgfx> getList() {
			return list;
		}

		public void setList(List<Kcjgfx> list) {
			this.list = list;
		}
	}
}
