/*
 * Builds the sales time-point screen with the same two-page layout. A pie chart fragment sits at
 * index 0 and an info fragment at index 1, and the two tab labels are kept in step with the
 * selected page. initView builds the pager, registers the receiver and attaches the listeners, and
 * registListener then finds the labels and sets their first state. Each INFOLIST_PIECHART local
 * broadcast stores its list in list2. The pie chart fragment receives list2 whenever a label is
 * tapped or the pager's scroll state changes.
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
import com.calsatro.skydstore.fragment.PieChartFragmentTime;
import com.calsatro.skydstore.fragment.XstimeInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class XstimefxlActivity extends FragmentActivity {

	private ImageButton backBtn;
	private TextView pieChartNumberTxt;
	private TextView infoTxt;
	private ViewPager viewPager;
	/**
	 * Order fixes page indices: 0 is the pie chart and 1 is the info page, the values passed to
	 * MyClick.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private FragmentAdapter adapter;
	private TextView title2;// 头部

	private PieChartFragmentTime pieChartFragment;
	private XstimeInfoFragment infoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kcjgfxl);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		initView();
		registListener();

	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in initView, so the manager stops holding mReceiver and,
		// through it, this activity.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void initView() {
		title2 = (TextView) this.findViewById(R.id.tv_common_title_other);
		title2.setText("销售时点分析");
		backBtn = (ImageButton) this.findViewById(R.id.img_common_back_other);
		viewPager = (ViewPager) this.findViewById(R.id.vp1);
		pieChartFragment = new PieChartFragmentTime();
		infoFragment = new XstimeInfoFragment();

		list.add(pieChartFragment);
		list.add(infoFragment);
		adapter = new FragmentAdapter(this.getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		// Starts on the info page, matching the highlight that setdate applies.
		viewPager.setCurrentItem(1);

		LocalBroadcastManager broadManager = LocalBroadcastManager
				.getInstance(getApplicationContext());
		IntentFilter filter = new IntentFilter();
		filter.addAction("INFOLIST_PIECHART");
		// Only INFOLIST_PIECHART actions reach mReceiver through this filter.
		broadManager.registerReceiver(mReceiver, filter);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Highlights the label of the newly selected page (focus plus white text) and
				// resets the other label (not focusable, normal colour).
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
				// Called for each scroll-state transition of a swipe, each time handing over the
				// newest list2.
				pieChartFragment.setValue(list2);
			}
		});

		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is attached only to backBtn, so this id check always passes for it.
				if (v.getId() == backBtn.getId()) {
					XstimefxlActivity.this.onBackPressed();
				}
			}
		});
	}

	private void registListener() {
		// The page listener from initView dereferences these two labels, and they are assigned
		// here before any page event can run.
		infoTxt = (TextView) this.findViewById(R.id.info);
		pieChartNumberTxt = (TextView) this.findViewById(R.id.pieChart_number);
		// Must follow both lookups. It puts the labels in the page-1 state that initView opened
		// with.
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
			// Hands the current list2 to the pie chart both before and after switching to the page
			// for this label.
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
			// Replaces list2 with the broadcast's INFOLIST extra through an unchecked cast.
			// Nothing is pushed until the next click or scroll-state change.
			if (intent.getAction().equals("INFOLIST_PIECHART")) {
				list2 = (List<Kcjgfx>) intent.getSerializableExtra("INFOLIST");
			}
		}
	};

	/**
	 * Holds a Kcjgfx list behind a public field and a matching accessor pair.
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
