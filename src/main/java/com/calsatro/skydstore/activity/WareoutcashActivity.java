/*
 * Hosts a two-page cashier screen: a ViewPager holds a FragmentWareouth page and a
 * FragmentRefundouth page, and a search box, find button and clear button act on whichever page is
 * current. Radio buttons rb_1 and rb_2 and the pager keep each other in step through two
 * listeners. Every edit of the search box calls prepareNumber on the current fragment before the
 * change and toggles the clear button after it. setLinstener must run after initView, since it
 * wires the views that initView looks up.
 */
package com.calsatro.skydstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.fragment.FragmentRefundouth;
import com.calsatro.skydstore.fragment.FragmentWareouth;

import java.util.ArrayList;
import java.util.List;

public class WareoutcashActivity extends FragmentActivity implements View.OnClickListener,TextWatcher {
	private ImageButton imgBtn_back,imgBtn_find,imgBtn_delete;
	private TextView tv_title;
	private EditText et_quick_search;
	private ViewPager mViewPager;
	private RadioGroup rdg_choice;
	private RadioButton rb_0,rb_1,rb_2;
	private FragmentRefundouth fragmentF;
	private FragmentWareouth fragmentW;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wareoutcash);
		initView();
		setLinstener();
	}
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		rdg_choice = (RadioGroup) findViewById(R.id.rdg_wareoutcash);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_wareoutcash);
		rb_0 = (RadioButton) findViewById(R.id.rbt_case0);
		rb_1 = (RadioButton) findViewById(R.id.rbt_case1);
		rb_2 = (RadioButton) findViewById(R.id.rbt_case2);
		// A limit of 2 keeps both pages alive, so the fragment fields stay attached when switching
		// pages.
		mViewPager.setOffscreenPageLimit(2);
		String progname = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			tv_title.setText(progname);
		}else {
			tv_title.setText("收银台");
		}
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
	}
	
	private void setLinstener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		et_quick_search.addTextChangedListener(this);
		List<Fragment> list = new ArrayList<Fragment>();
		fragmentW = new FragmentWareouth();
		fragmentF = new FragmentRefundouth();
		list.add(fragmentW);
		list.add(fragmentF);
		FragmentManager fm = getSupportFragmentManager();
		MyPagerAdapter adapter = new MyPagerAdapter(fm, list);
		mViewPager.setAdapter(adapter);
		RadioGroupListener rdglistener = new RadioGroupListener();
		rdg_choice.setOnCheckedChangeListener(rdglistener);
		ViewPagerListener pagerListener = new ViewPagerListener();
		mViewPager.setOnPageChangeListener(pagerListener);
		mViewPager.setCurrentItem(0);
	}
	@Override
	public void onClick(View v) {
		// Index 0 is the FragmentWareouth page and 1 the FragmentRefundouth page, matching the
		// list order in setLinstener.
		int index = mViewPager.getCurrentItem();
		switch (v.getId()) {
		case R.id.img_common_back_other:
			finish();
			break;
		case R.id.img_common_find:
			String findbox = et_quick_search.getText().toString();
			if(index == 0){
				fragmentW.find(findbox);
			} else if(index == 1){
				fragmentF.find(findbox);
			}
			break;
		case R.id.img_common_delete:
			// Clearing the text fires the TextWatcher first, so the fragment's prepareNumber runs
			// and the clear button hides before delete() is called.
			et_quick_search.setText("");
			if(index == 0){
				fragmentW.delete();
			} else if(index == 1){
			    fragmentF.delete();
			}
			break;
		default:
			break;
		}
	}
	
	class MyPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> list;
		public MyPagerAdapter(FragmentManager fm,List<Fragment> list) {
			super(fm);
			this.list = list;
		}
		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		/**
		 * The FragmentManager may return an existing fragment instead of the one from getItem,
		 * e.g. after the activity is recreated, so the list and both fields are repointed to the
		 * instance actually shown, which is the one that find and delete reach.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			list.set(position, f);
			if (position == 0) {
				fragmentW = (FragmentWareouth) f;
			} else if (position == 1) {
				fragmentF = (FragmentRefundouth) f;
			}
			return f;
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}
	
	class ViewPagerListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int position) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			// Page 0 checks rb_1 and page 1 checks rb_2; rb_0 is never checked from here.
			switch (position) {
			case 0:
				rb_1.setChecked(true);
				break;
			case 1:
				rb_2.setChecked(true);
				break;
			}
		}
	}
	
	class RadioGroupListener implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Checking a button moves the pager, whose onPageSelected then checks the same button
			// again; that raises no further change event, so the two listeners do not loop.
			switch(checkedId){
			case R.id.rbt_case1:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.rbt_case2:
				mViewPager.setCurrentItem(1);
				break;
			}
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Runs before every change to the search text, including the clear done by the delete
		// button.
		int index = mViewPager.getCurrentItem();
		if(index == 0){
			fragmentW.prepareNumber();
		} else if(index == 1){
			fragmentF.prepareNumber();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		// The clear button shows only while there is search text.
		if(str.length() == 0){
			imgBtn_delete.setVisibility(View.GONE);
		}else{
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
