/*
 * Hosts a two-page ViewPager, with a pie chart page at index 0 and the detail list page at index
 * 1, and opens on the list. The list fragment broadcasts each loaded page under INFOLIST_PIECHART,
 * and a local receiver keeps the latest rows and totals in fields. That data is pushed to the pie
 * chart fragment when the pager's scroll state changes or the chart tab is tapped. The two tab
 * labels swap focus and colour to match the selected page.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 库存结构分析
 *
 */
public class KcjgfxlActivity extends FragmentActivity {
	private ImageButton backBtn;
	private TextView title2;
	private List<Fragment> list = new ArrayList<Fragment>();
	private List<Kcjgfx> list2 = new ArrayList<Kcjgfx>();
	private ViewPager viewPager;
	private TextView infoTxt; 
	private TextView pieChartNumberTxt;
	private PieChartFragment pieChartFragment;
	private KcjgfxInfoFragment infoFragment;
	private int total;
	private String totalAmount;
	private String currAmount;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kcjgfxl);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// registListener must come first, because the page listener set in initView uses the two
		// tab TextViews.
		registListener();
		initView();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the same application-context manager that initView registered the
		// receiver with.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void initView() {
		title2 = (TextView)findViewById(R.id.tv_common_title_other);
		title2.setText("库存结构分析");
		backBtn = (ImageButton)findViewById(R.id.img_common_back_other);
		viewPager = (ViewPager) findViewById(R.id.vp1);
		pieChartFragment = new PieChartFragment();
		infoFragment = new KcjgfxInfoFragment();
		list.add(pieChartFragment); //饼状图
		list.add(infoFragment); //明细
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		
		// Registered during onCreate, before the pager's fragments create their views, so their
		// first broadcast reaches it.
		LocalBroadcastManager broadManager = LocalBroadcastManager.getInstance(getApplicationContext());
		IntentFilter filter = new IntentFilter();
		filter.addAction("INFOLIST_PIECHART");
		broadManager.registerReceiver(mReceiver, filter);
		
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Positions follow the order in which the fragments were added to list: 0 is the
				// chart, 1 the detail list.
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
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// Pushes the latest data on every scroll state change. Before any broadcast, the
				// string is "0^null^null"; after one carrying 25, "300" and "4500.00", it is
				// "25^300^4500.00".
				pieChartFragment.setValue(list2);
				pieChartFragment.setTotal(total+"^"+totalAmount+"^"+currAmount);
			}
		});
		
		
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == backBtn.getId()) {
					onBackPressed();
				}
			}
		});
		
		viewPager.setCurrentItem(1);  //必须放在adapter适配器之后
		
	}
	
	private BroadcastReceiver mReceiver= new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("INFOLIST_PIECHART")) {
					// list2 becomes null when the fragment's latest load yielded null, since that
					// result is still broadcast.
					list2 = (List<Kcjgfx>) intent.getSerializableExtra("INFOLIST");
					total = intent.getIntExtra("total", 0);
					totalAmount = intent.getStringExtra("totalAmount");
					currAmount = intent.getStringExtra("currAmount");
			}
		}
	};
	
	/**
	 *注册监听事件
	 */
	private void registListener() {
		infoTxt = (TextView)findViewById(R.id.info);
		pieChartNumberTxt = (TextView)findViewById(R.id.pieChart_number);
		infoTxt.setOnClickListener(new MyClick(1));
		pieChartNumberTxt.setOnClickListener(new MyClick(0));
	}

	class MyClick implements OnClickListener {
		private int index = 0;//页的标识
		public MyClick(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// The chart tab gets the latest data before switching; the list tab only switches.
			if (index == 0) {
				pieChartFragment.setValue(list2);
				pieChartFragment.setTotal(total+"^"+totalAmount+"^"+currAmount);
				viewPager.setCurrentItem(index);
			} else {
				viewPager.setCurrentItem(index);
			}
		}

	}
	
	
}
