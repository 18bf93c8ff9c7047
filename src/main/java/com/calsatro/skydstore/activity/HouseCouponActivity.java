/*
 * Coupon management screen with two tabs, unused and used coupons, each a fragment in a
 * NoScrollViewPager. Tapping a tab title moves the pager, and the page-change listener then slides
 * the underline image and recolours the titles in tvList2. onCreate must run initView before
 * setLinstener, because the listener reads offset and bmpW when it is built and they are measured
 * in initCursor. The add button opens HouseCouponAddActivity only when a shop is selected.
 */
package com.calsatro.skydstore.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.fragment.HouseCouponHistoryFragment;
import com.calsatro.skydstore.fragment.HouseCouponusingFragment;
import com.calsatro.skydstore.utils.CacheActivity;
import com.calsatro.skydstore.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

//优惠券管理
public class HouseCouponActivity extends FragmentActivity implements View.OnClickListener {

	private ImageButton imgBtn_back, imgBtn_filter, imgBtn_add; // 分别为返回 , 过滤 , 添加
	private TextView tv_title;
	private NoScrollViewPager mViewPager;
	private AQuery aQuery;
	private ImageView imaNa;
	private int offset;
	private int bmpW; // 图片宽度
	private Intent intent;

	private HouseCouponusingFragment fragmentCouponusing;
	private HouseCouponHistoryFragment fragmentCouponhistory;
	private TextView messageTxt, noticeTxt;
	private ArrayList<TextView> tvList2 = new ArrayList<TextView>();
	private int currentIndex = 0;
	/**
	 * Page currently under the underline; with oldIndex2 it tells onPageSelected where the
	 * animation starts and which title to turn black.
	 */
	private int currentIndex2 = 0; // 待用，已用
	private int oldIndex2 = 0;
	private int oldIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_house_coupon);
		initView();
		setLinstener();
		// tvList2 is filled here, in position order (0 unused, 1 used), which onPageSelected
		// relies on when indexing it.
		txtClick();
	}

	private void txtClick() {
		messageTxt.setTextColor(getResources().getColor(R.color.base_red));
		tvList2.add(messageTxt);
		tvList2.add(noticeTxt);

		noticeTxt.setOnClickListener(new MyClick(1));
		messageTxt.setOnClickListener(new MyClick(0));
	}
	
	private void setLinstener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		
		List<Fragment> list = new ArrayList<Fragment>();
		 fragmentCouponusing = new HouseCouponusingFragment();
		 fragmentCouponhistory = new HouseCouponHistoryFragment();
		list.add(fragmentCouponusing);
		list.add(fragmentCouponhistory);
		FragmentManager fm = getSupportFragmentManager();
		MyPagerAdapter adapter = new MyPagerAdapter(fm, list);

	mViewPager.setAdapter(adapter);
	 
	mViewPager.setCurrentItem(0);
	mViewPager.setNoScroll(true);
	mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		// Width of one tab; for example a 1080 px screen and a 100 px image give offset 220, so
		// one is 220*2+100 = 540, half the screen.
		int one = offset * 2 + bmpW;// 移动一页的偏移量
		@Override
		public void onPageSelected(int position) {
			// Moves from the old tab's position to the new one, e.g. 0 to 540 when going from page
			// 0 to page 1.
			Animation animation = new TranslateAnimation(one * currentIndex2, one
					* position, 0, 0);
			currentIndex2 = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imaNa.startAnimation(animation);
			// New title red first, then the previous title black; when both indexes are equal the
			// black call overrides the red.
			tvList2.get(currentIndex2).setTextColor(getResources().getColor(R.color.base_red));
			tvList2.get(oldIndex2).setTextColor(getResources().getColor(android.R.color.black));
			oldIndex2 = currentIndex2;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	});
	}
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		imgBtn_filter.setVisibility(View.GONE);// 优惠券页面不显示过滤按钮
		aQuery = new AQuery(this);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager_wareoutcash);
		imaNa=(ImageView) findViewById(R.id.img_na);
		messageTxt = (TextView) findViewById(R.id.housemessage);
		noticeTxt = (TextView) findViewById(R.id.housenotice);
		mViewPager.setOffscreenPageLimit(2);
		tv_title.setText("优惠券管理");
		// Registered with CacheActivity only once even if initView runs again.
		if (!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}

		initCursor();// 初始化动画
	}
	
	private void initCursor() {
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.icon_underline)
				.getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the underline inside the first half of the screen; with 1080 and 100 the image
		// starts at (540-100)/2 = 220.
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imaNa.setImageMatrix(matrix);// 设置动画初始位置
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back:
			CacheActivity.finishActivity();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.img_common_add:
			// A houseid of "0" means no shop is chosen, so the add screen is blocked with a toast.
			if(MainActivity.houseid.equals("0")){
				Toast.makeText(this, "请选择相关店铺后，再进行有关操作", Toast.LENGTH_LONG).show();
			}else{
			intent = new Intent();
			intent.setClass(HouseCouponActivity.this, HouseCouponAddActivity.class);
			startActivity(intent);
			}
			break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the default finish does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CacheActivity.finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;

	/**
	 * Holds the fragments created in setLinstener; getItem returns those same instances by
	 * position.
	 */
	public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
	super(fm);
	this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
	return list.get(position);
	}

	@Override
	public int getCount() {
	return list.size();
	}
	}
	class MyClick implements View.OnClickListener {// 设置顶部栏的tab的位置

		private int indexx = 0;

		public MyClick(int index) {
			this.indexx = index;
		}

		@Override
		public void onClick(View v) {
			// Only the pager and add button change here; the underline and title colours follow
			// from onPageSelected when the page actually changes.
			if (indexx == 0) {
				mViewPager.setCurrentItem(0);
				messageTxt.setTextColor(getResources().getColor(R.color.base_red));
				imgBtn_add.setVisibility(View.VISIBLE);
			} else if (indexx == 1) {
				mViewPager.setCurrentItem(1);
				imgBtn_add.setVisibility(View.GONE);// 已使用优惠券页面不显示添加按钮
			}
		}
	}
}
