/*
 * A two-page chart screen: page 0 holds a pie chart fragment and page 1 an info fragment, and it
 * opens on page 1. Two tab labels switch pages, and both the taps and page changes swap which
 * label is focused and white. A list arrives through the local broadcast "INFOLIST_PIECHART" and
 * is kept in list2. It is handed to the pie chart on each scroll-state change and each tab tap.
 * The receiver is registered in initView and unregistered in onDestroy.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.FragmentAdapter;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.fragment.XszkfxInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class XszkfxlActivity extends FragmentActivity {
    
    private TextView title2;
    private ImageButton backBtn;
    private TextView infoTxt;//基本信息
   	private TextView pieChartNumberTxt;
   	private TextView pieChartRetailTxt;
    /**
     * The title extra, from 0 to 4, picks the heading. Any other value leaves the layout's own
     * text.
     */
    private int title;
    
    private ViewPager viewPager;//用来放置界面切换
    private PieChartFragmentOther pieChartFragment;
    private XszkfxInfoFragment infoFragment;//详细信息
    
    private List<Fragment> list = new ArrayList<Fragment>();//将要分页显示的View装入数组中
    private FragmentAdapter adapter;
	/**
	 * This is empty until the first broadcast. Each broadcast replaces the reference rather than
	 * the contents.
	 */
	List<Kcjgfx> list2 = new ArrayList<Kcjgfx>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_kcjgfxl);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // title must be read before initView, because its switch reads it.
        title = this.getIntent().getIntExtra("title",0);
        
        initView();
    	registListener();
	}

	@Override
	protected void onDestroy() {
		// This matches the registration in initView, which uses the same application-context
		// manager.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

    private void initView(){
    	title2= (TextView) findViewById(R.id.tv_common_title_other);
    	switch (title) {
		case 0:
			title2.setText("销售占比分析");
			break;
		case 1:
			title2.setText("销售折扣分析");
			break;
		case 2:
			title2.setText("销售尺码分析");
			break;
		case 3:
			title2.setText("库存结构分析");
			break;
		case 4:
			title2.setText("销售同比分析");
			break;
		default:
			break;
		}
    	backBtn = (ImageButton) findViewById(R.id.img_common_back_other);//返回
    	viewPager = (ViewPager) findViewById(R.id.vp1);//左右切换的容器
    	
		pieChartFragment=new PieChartFragmentOther();
		infoFragment=new XszkfxInfoFragment();
		// The add order sets the page indexes, 0 for the chart and 1 for the info page. The
		// MyClick indexes and the onPageSelected cases rely on this order.
		list.add(pieChartFragment);
		list.add(infoFragment);
		adapter=new FragmentAdapter(getSupportFragmentManager(),list);
		
		viewPager.setAdapter(adapter);
    	// This runs before the page listener is attached, so onPageSelected does not fire here.
    	// setdate applies the page-1 label style instead.
    	viewPager.setCurrentItem(1);
    	
		LocalBroadcastManager broadManager = LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("INFOLIST_PIECHART");
        broadManager.registerReceiver(mReceiver, filter);
    	
    	viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0://饼图
					// The labels are looked up in registListener, which runs after initView. That
					// is safe because page callbacks only come after onCreate.
					pieChartNumberTxt.setFocusable(true);    
					pieChartNumberTxt.setFocusableInTouchMode(true);
					infoTxt.setFocusable(false);    
                    infoTxt.setFocusableInTouchMode(false);
                    pieChartNumberTxt.requestFocus();
                    pieChartNumberTxt.setTextColor(XszkfxlActivity.this.getResources()
                    		.getColor(R.color.white));
                    infoTxt.setTextColor(XszkfxlActivity.this.getResources()
                    		.getColor(R.color.font_text_color));
					break;
				case 1://基本信息
					infoTxt.setFocusable(true);    
					infoTxt.setFocusableInTouchMode(true);
					pieChartNumberTxt.setFocusable(false);   
					pieChartNumberTxt.setFocusableInTouchMode(false);
					infoTxt.requestFocus();
					infoTxt.setTextColor(XszkfxlActivity.this.getResources()
							.getColor(R.color.white));
					pieChartNumberTxt.setTextColor(XszkfxlActivity.this.getResources()
							.getColor(R.color.font_text_color));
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
			    // Every state change (dragging, settling, idle) pushes the current list2 to the
			    // chart, so it shows the latest broadcast after a swipe.
			    pieChartFragment.setValue(list2);
			}
		});
    	
    	backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id=v.getId();
				if(id==backBtn.getId())
				{
					XszkfxlActivity.this.onBackPressed();
				}
			}
		});
    }
    //注册监听
	private void registListener() {
		infoTxt=(TextView)findViewById(R.id.info);
		pieChartNumberTxt=(TextView)findViewById(R.id.pieChart_number);
        // This gives the info label the focused, white style to match the starting page 1.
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
		infoTxt.setTextColor(XszkfxlActivity.this.getResources().getColor(R.color.white));
		pieChartNumberTxt.setTextColor(XszkfxlActivity.this.getResources().getColor(R.color.font_text_color));
		
	}
    
	//左右切换监听事件
	class MyClick implements View.OnClickListener {
		/**
		 * This is the page index the tap moves the pager to: 1 for info and 0 for the chart.
		 */
		private int index=0;
		
		public MyClick(int i) {
			index=i; 
		}

		@Override
		public void onClick(View v) {
			// The chart gets list2 both before and after the page switch.
			pieChartFragment.setValue(list2);
			viewPager.setCurrentItem(index);//选择数据源
			pieChartFragment.setValue(list2);
		}
		
	}
	class getListInfo {
		public List<Kcjgfx> list;

		public List<Kcjgfx> getList() {
			return list;
		}

		public void setList(List<Kcjgfx> list) {
			this.list = list;
		}
	}
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equals("INFOLIST_PIECHART")) {
	        	// If the extra is absent, list2 becomes null, and that null reaches the chart on
	        	// the next scroll-state change or tab tap.
	        	list2 = (List<Kcjgfx>) intent.getSerializableExtra("INFOLIST");
	        	
	        }
	    }
	};
}
