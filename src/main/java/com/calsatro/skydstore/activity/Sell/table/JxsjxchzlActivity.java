/*
 * Shows a dealer purchase-sales-inventory summary as two swipeable pages, a chart page at index 0
 * and a detail page at index 1, and opens on the detail page. A local broadcast carrying a Jxchz
 * list is stored in list2. That list is handed to the chart fragment whenever the pager's scroll
 * state changes or a tab label is clicked. Tab focus and colours follow the selected page. The
 * receiver is registered in initView and released in onDestroy.
 */
package com.calsatro.skydstore.activity.Sell.table;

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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.FragmentAdapter;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.fragment.JxsjxchzChartFragment;
import com.calsatro.skydstore.fragment.JxsjxchzInfoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 经销商进销存汇总（图表页与明细页）
 * 
 */
public class JxsjxchzlActivity extends FragmentActivity {
	/**图表Fragment*/
	private JxsjxchzChartFragment pieChartFragment;
	/**明细Fragment*/
	private JxsjxchzInfoFragment infoFragment;
	/**返回键*/
	private ImageButton backBtn;
	
	/**Fragment管理器*/
	private FragmentManager manager;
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
	 * Latest list from the INFOLIST_PIECHART broadcast; starts empty and is replaced whole, not
	 * merged, on each broadcast, so the chart only sees data once a broadcast has arrived.
	 */
	List<Jxchz> list2 = new ArrayList<Jxchz>();

	/*Receives the INFOLIST data for the chart page*/
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("INFOLIST_PIECHART")) {
				// The extra travels as a Serializable, hence the unchecked cast back to
				// List<Jxchz>.
				list2 = (List<Jxchz>) intent.getSerializableExtra("INFOLIST");
			}
		}
		
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_kcjgfxl);
		
		// Keeps the soft keyboard hidden when the window first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initView attaches the page listener that uses infoTxt and pieChartNumberTxt, but those
		// views are looked up only in setListener, which must therefore run before any page
		// change.
		initView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initView; LocalBroadcastManager would otherwise keep
		// holding mReceiver, and through it this activity, after destruction.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}


	/**
	 * 初化控件
	 */
	private void initView() {
		/*title bar text*/
		title2 = (TextView) findViewById(R.id.tv_common_title_other);
		title2.setText("经销商进销存汇总");
		
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		
		
		/*Fragment being ready*/
		viewPager = (ViewPager) findViewById(R.id.vp1);
		pieChartFragment = new JxsjxchzChartFragment();
		infoFragment = new JxsjxchzInfoFragment();
		list.add(pieChartFragment);
		list.add(infoFragment);
		// Page order follows list order, chart 0 and detail 1; the MyClick indices and the
		// onPageSelected cases depend on this.
		adapter = new FragmentAdapter(getSupportFragmentManager(),list);
		viewPager.setAdapter(adapter);
		// Set before the page-change listener is attached, so no listener fires here while the tab
		// views are still null; setData applies the matching tab styling instead.
		viewPager.setCurrentItem(1);
		
		LocalBroadcastManager broadManager = LocalBroadcastManager.getInstance(getApplicationContext());
		IntentFilter itfilter =new IntentFilter();
		itfilter.addAction("INFOLIST_PIECHART");
		broadManager.registerReceiver(mReceiver, itfilter);
		
		/*changing the page changes the tab colors*/
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The selected page's label gets focus and white text, and the other label loses
				// focusability and gets the normal font colour.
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
				// Runs on each drag, settle and idle transition, so a swipe pushes the most
				// recently received list2 to the chart.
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
		
		// Indices match the adapter order: detail label to page 1, chart label to page 0.
		infoTxt.setOnClickListener(new MyClick(1));
		pieChartNumberTxt.setOnClickListener(new MyClick(0));
		
		setData();
	}

	/**
	 * 默认选中明细页
	 */
	private void setData() {
		// Same styling as case 1 of onPageSelected, applied by hand because the initial
		// setCurrentItem(1) ran before the listener existed.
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
			// list2 is pushed both before and after the page switch, so the chart receives the
			// current list around the change.
			pieChartFragment.setValue(list2);
			viewPager.setCurrentItem(index);
			pieChartFragment.setValue(list2);
		}
		
	}
	
	class MyClick2 implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Both fragments are hosted by this activity, so both calls finish this same activity
			// before the back press is handled.
			pieChartFragment.getActivity().finish();
			infoFragment.getActivity().finish();
			JxsjxchzlActivity.this.onBackPressed();
		}
		
	}
}
