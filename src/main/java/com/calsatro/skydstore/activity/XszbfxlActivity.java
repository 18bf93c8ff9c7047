/*
 * Builds the sales-share screen as a ViewPager of two fragments: a pie chart at index 0 and an
 * info fragment at index 1. Two labels act as tabs, and the selected page decides which label is
 * focused and white. initView runs before registListener, and the page listener it attaches uses
 * the labels that registListener then assigns. A local INFOLIST_PIECHART broadcast replaces list2.
 * Label taps and scroll-state changes push that list into the pie chart fragment.
 */
package com.calsatro.skydstore.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.calsatro.skydstore.fragment.PieChartFragmentOther3;
import com.calsatro.skydstore.fragment.XszbInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class XszbfxlActivity extends FragmentActivity {

	private ImageButton backBtn;
	private TextView pieChartRetailTxt;
	private TextView pieChartNumberTxt;
	private TextView infoTxt;
	private ViewPager viewPager;
	/**
	 * Index 0 holds the pie chart and index 1 the info page; MyClick instances use those same
	 * indices.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private FragmentAdapter adapter;
	private TextView title2;// 头部

	private PieChartFragmentOther3 pieChartFragment;
	private XszbInfoFragment infoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kcjgfxl);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


		initView();		
		registListener();

	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initView on the same application-context manager and
		// receiver instance.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void initView() {
		title2 = (TextView) this.findViewById(R.id.tv_common_title_other);
		title2.setText("销售占比分析");
		backBtn = (ImageButton) this.findViewById(R.id.img_common_back_other);
		viewPager = (ViewPager) this.findViewById(R.id.vp1);
		pieChartFragment = new PieChartFragmentOther3();
		infoFragment = new XszbInfoFragment();

		list.add(pieChartFragment);
		list.add(infoFragment);
		adapter = new FragmentAdapter(this.getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		// Opens on the info page, consistent with the initial highlight from setdate.
		viewPager.setCurrentItem(1);
		
	

		LocalBroadcastManager broadManager = LocalBroadcastManager
				.getInstance(getApplicationContext());
		IntentFilter filter = new IntentFilter();
		filter.addAction("INFOLIST_PIECHART");
		// The filter admits only INFOLIST_PIECHART, the same action that mReceiver checks again.
		broadManager.registerReceiver(mReceiver, filter);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// On selecting page 0 the chart label takes focus and turns white, and on page 1
				// the info label does. The other label loses focusability and returns to the
				// normal text colour.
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
					pieChartNumberTxt.setTextColor(getResources().getColor(
							R.color.font_text_color));
					
					break;

				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Triggered by every scroll-state transition, so each swipe refreshes the pie
				// chart with list2 more than once.
				pieChartFragment.setValue(list2);
			}
		});
		
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only backBtn has this listener, so the check always matches and default back
				// handling runs.
				if (v.getId()==backBtn.getId()) {
					
					XszbfxlActivity.this.onBackPressed();
				}
			}
		});
		
	}

	

	private void registListener() {
		// The labels are assigned here, after initView has attached the page listener that uses
		// them.
		infoTxt = (TextView) this.findViewById(R.id.info);
		pieChartNumberTxt = (TextView) this.findViewById(R.id.pieChart_number);
		// Requires both labels found above. It sets the page-1 highlight that matches the pager's
		// starting page.
		setdate();
		infoTxt.setOnClickListener(new MyClick(1));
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
			// Gives the pie chart the current list2 around the switch to this label's page (0 for
			// the chart label, 1 for info).
			pieChartFragment.setValue(list2);
			viewPager.setCurrentItem(index);
			pieChartFragment.setValue(list2);
		}

	}

	// 用来接收广播
	List<Kcjgfx> list2 = new ArrayList<Kcjgfx>();

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("INFOLIST_PIECHART")) {
				// The INFOLIST extra is cast unchecked to List<Kcjgfx> and replaces list2. The
				// fragment receives it on the next click or scroll-state change.
				list2 = (List<Kcjgfx>) intent.getSerializableExtra("INFOLIST");
			}
		}
	};

	/**
	 * Wraps a Kcjgfx list, available through a public field or its getter and setter.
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
