/*
 * Shows a dealer inventory table as a pager with two pages, a bubble chart at index 0 and a detail
 * page at index 1, and starts on the detail page. A local INFOLIST_PIECHART broadcast supplies a
 * Jxchz list, which is kept in list2. That list is given to the chart fragment whenever the
 * pager's scroll state changes or a tab label is tapped. Page selection drives the focus and
 * colour of the two tab labels. The receiver lives from initView until onDestroy.
 */
package com.calsatro.skydstore.activity.Sell.table;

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
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.FragmentAdapter;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.fragment.BubbleChatFragment;
import com.calsatro.skydstore.fragment.JxshzfxInfoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 经销商库存表（图表页与明细页）
 * 
 */
public class JxsjxcmxlActivity extends FragmentActivity {
	/**图表Fragment*/
	private BubbleChatFragment pieChartFragment;
	/**明细Fragment*/
	private JxshzfxInfoFragment infoFragment;
	/**返回键*/
	private ImageButton backBtn;
	
	/**Fragment适配*/
	private FragmentAdapter adapter;
	/**Fragment容器*/
	private List<Fragment> list = new ArrayList<Fragment>();
	/**显示Fragment*/
	private ViewPager viewPager;
	/**显示明细按钮*/
	private TextView infoTxt;
	/**显示图表按钮*/
	private TextView pieChartNumberTxt;
	/**头标题*/
	private TextView title2;
	/**
	 * Holds the list from the most recent broadcast; empty until one arrives and overwritten, not
	 * appended, by each later one.
	 */
	List<Jxchz> list2 = new ArrayList<Jxchz>();
	
	/*Receives the INFOLIST data for the chart page*/
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("INFOLIST_PIECHART")) {
				// Serializable extra cast back to the list type, hence the unchecked-warning
				// suppression.
				list2 = (List<Jxchz>) intent.getSerializableExtra("INFOLIST");
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_kcjgfxl);
		
		// setListener must follow initView: the page listener attached there reads the two tab
		// TextViews, which are only found in setListener.
		initView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver registered in initView so the local broadcast manager stops
		// referencing this activity.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}


	/**
	 * 初化控件
	 */
	private void initView() {
		/*title bar text*/
		title2 = (TextView) findViewById(R.id.tv_common_title_other);
		title2.setText("经销商库存表");
		
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		
		
		/*Fragment being ready*/
		viewPager = (ViewPager) findViewById(R.id.vp1);
		pieChartFragment = new BubbleChatFragment();
		infoFragment = new JxshzfxInfoFragment();
		list.add(pieChartFragment);
		list.add(infoFragment);
		// Adapter order defines page indices, chart then detail, which MyClick and onPageSelected
		// assume.
		adapter = new FragmentAdapter(getSupportFragmentManager(),list);
		viewPager.setAdapter(adapter);
		// Selected before the listener is added, so tab styling for page 1 comes from setData
		// rather than onPageSelected.
		viewPager.setCurrentItem(1);
		
		LocalBroadcastManager broadManager = LocalBroadcastManager.getInstance(getApplicationContext());
		IntentFilter itfilter =new IntentFilter();
		itfilter.addAction("INFOLIST_PIECHART");
		broadManager.registerReceiver(mReceiver, itfilter);
		
		/*changing the page changes the tab colors*/
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Highlights the label of the chosen page in white and makes only it focusable;
				// the other label reverts to the normal font colour.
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
				// Every scroll state transition of a swipe refreshes the chart with the latest
				// received list.
				pieChartFragment.setValue(list2);
			}
		});
		
		/*Click Back Button*/
		backBtn.setOnClickListener(new MyClick2());
	}

	/**
	 * 事件监听
	 */
	private void setListener() {
		/*this is the info button*/
		infoTxt = (TextView) findViewById(R.id.info);
		/*and this is the chart button*/
		pieChartNumberTxt = (TextView) findViewById(R.id.pieChart_number);
		
		// Tapping the detail label moves to page 1 and tapping the chart label to page 0.
		infoTxt.setOnClickListener(new MyClick(1));
		pieChartNumberTxt.setOnClickListener(new MyClick(0));
		
		setData();
	}

	/**
	 * 默认选中明细页
	 */
	private void setData() {
		// Repeats the page-1 branch of onPageSelected to style the tabs for the initial page.
		infoTxt.setFocusable(true);
		infoTxt.setFocusableInTouchMode(true);
		pieChartNumberTxt.setFocusable(false);
		pieChartNumberTxt.setFocusableInTouchMode(false);
		infoTxt.requestFocus();
		infoTxt.setTextColor(getResources().getColor(R.color.white));
		pieChartNumberTxt.setTextColor(getResources().getColor(R.color.font_text_color));
	}

	class MyClick implements View.OnClickListener{
		private int index = 0;
		public MyClick(int i){
			index = i;
		}
		@Override
		public void onClick(View v) {
			// The list is handed to the chart on both sides of the page switch.
			pieChartFragment.setValue(list2);
			viewPager.setCurrentItem(index);
			pieChartFragment.setValue(list2);
		}
	}
	
	class MyClick2 implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// getActivity here is this activity, since both fragments are added through its
			// fragment manager; it is finished and then onBackPressed runs.
			pieChartFragment.getActivity().finish();
			infoFragment.getActivity().finish();
			JxsjxcmxlActivity.this.onBackPressed();
		}
	}
}
