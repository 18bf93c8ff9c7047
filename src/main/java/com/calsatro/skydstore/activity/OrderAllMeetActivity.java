/*
 * Hosts a six-page on-site ordering screen: a ViewPager of fragments kept in step with a
 * RadioGroup of six buttons, plus a shared search box, a scan button and clear and find buttons
 * whose actions go to whichever page is current. initView binds the views and reads the starting
 * page from the "value" intent extra. setLinstener then builds the fragments, adapter and
 * listeners and jumps to that page, so the two must run in that order. The page handlers show the
 * scan button only on pages 0 to 2 and set index flags that gate the public getRefrseh methods.
 * Back navigation goes through CacheActivity.finishActivity instead of the default key handling.
 */
package com.calsatro.skydstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.fragment.OrderMeetAllFragment;
import com.calsatro.skydstore.fragment.OrderMeetJxsFragment;
import com.calsatro.skydstore.utils.CacheActivity;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 现场订货主页
 * 
 * @ClassName: OrderAllMeetActivity
 * 
 */
public class OrderAllMeetActivity extends FragmentActivity implements View.OnClickListener, TextWatcher {

	private ImageButton imgBtn_back, imgBtn_scanbar;
	private TextView tv_title;// 标题
	private RadioGroup rdg_choice;
	/**
	 * rb_0 to rb_5 map one to one onto pager positions 0 to 5 in onPageSelected.
	 */
	private RadioButton rb_0, rb_1, rb_2, rb_3, rb_4, rb_5;
	private ViewPager mViewPager;
	/**
	 * These fragment fields are reassigned in instantiateItem, so they point to the instance the
	 * pager actually shows, including restored ones.
	 */
	private OrderMeetAllFragment fragmentS;// 所有商品
	private OrderMeetDoneActivity fragmentW;// 信息无误
	private OrderMeetNoWorkActivity fragmentF;// 信息有误
	private OrderMeetSortActivity fragmentWSort;// 信息无误订单排序
	private OrderMeetTotalActivity fragmentTotal;// 合计
	private OrderMeetJxsFragment fragmentJxs;// 经销商汇总
	private ImageButton imgBtn_find, imgBtn_delete;// 清除和查询按钮
	private EditText et_quick_search;// 快速查询
	/**
	 * Starting page index; getIntExtra falls back to 0 when the extra is absent.
	 */
	private int value = 0;// 获取从上面传过来的index
	/**
	 * index01 starts at 1, so getRefrseh1 can refresh page 0 before any page change. index02 and
	 * index03 start at 0 and become 1 once pages 1 and 2 are selected, and nothing here sets them
	 * back to 0.
	 */
	private int index01 = 1;
	private int index02 = 0;
	private int index03 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);// 禁止截屏
		// requestWindowFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_allmeet);
		initView();
		setLinstener();
	}

	/**
	 * @Title: initView
	 * @Description: 初始化view
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_common_title_order);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_order);
		imgBtn_scanbar = (ImageButton) findViewById(R.id.img_scanbar_order);
		rdg_choice = (RadioGroup) findViewById(R.id.rdg_wareoutcash);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_wareoutcash);
		rb_0 = (RadioButton) findViewById(R.id.allorder);
		rb_1 = (RadioButton) findViewById(R.id.info);
		rb_2 = (RadioButton) findViewById(R.id.nodecise);
		rb_3 = (RadioButton) findViewById(R.id.infoorder);
		rb_4 = (RadioButton) findViewById(R.id.total);
		rb_5 = (RadioButton) findViewById(R.id.jxshz);
		// Keeps one page on each side of the current one; pages farther away are detached and pass
		// through instantiateItem again when revisited.
		mViewPager.setOffscreenPageLimit(1);// 缓存页面
		tv_title.setText("现场订货");
		// 清除和查询按钮
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		// 快速查询
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		// 获取从上面传过来的index
		value = getIntent().getIntExtra("value", 0);
		// The guard keeps this activity from being added twice to the shared CacheActivity list.
		if (!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}
	}

	/**
	 * @Title: setLinstener
	 * @Description: 设置监听以及viewpager的fragment
	 */
	private void setLinstener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_scanbar.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		et_quick_search.addTextChangedListener(this);
		// viewpager的fragment
		List<Fragment> list = new ArrayList<Fragment>();
		fragmentS = new OrderMeetAllFragment();// 所有商品
		fragmentW = new OrderMeetDoneActivity();// 信息无误
		fragmentF = new OrderMeetNoWorkActivity();// 信息有误
		fragmentWSort = new OrderMeetSortActivity();// 信息无误订单排序
		fragmentTotal = new OrderMeetTotalActivity();// 合计
		fragmentJxs = new OrderMeetJxsFragment();// 经销商汇总
		list.add(fragmentS);
		list.add(fragmentW);
		list.add(fragmentF);
		list.add(fragmentWSort);
		list.add(fragmentTotal);
		list.add(fragmentJxs);
		FragmentManager fm = getSupportFragmentManager();
		MyPagerAdapter adapter = new MyPagerAdapter(fm, list);
		mViewPager.setAdapter(adapter);

		// 设置radioGroup的监听
		RadioGroupListener rdglistener = new RadioGroupListener();
		rdg_choice.setOnCheckedChangeListener(rdglistener);
		// 设置viewpager的监听
		ViewPagerListener pagerListener = new ViewPagerListener();
		// The listener is set before setCurrentItem, so a jump to a nonzero value also syncs the
		// UI: for value 3, onPageSelected(3) checks rb_3 and hides the scan button.
		mViewPager.setOnPageChangeListener(pagerListener);
		// 默认显示第一个页面,接收从上个界面传递过来的数据
		mViewPager.setCurrentItem(value);// index
	}

	@Override
	public void onClick(View v) {
		// The current page decides which fragment receives delete or find.
		int index = mViewPager.getCurrentItem();
		switch (v.getId()) {
		case R.id.img_common_back_order:// 返回
			CacheActivity.finishActivity();
			break;
		case R.id.img_scanbar_order:
			Intent it = new Intent(OrderAllMeetActivity.this, CaptureActivity.class);
			// Request code 1 is not checked in onActivityResult; only the result code is.
			startActivityForResult(it, 1);
			break;
		// 清除和查询按钮
		case R.id.img_common_delete:
			// Clearing the text fires the TextWatcher first: prepareNumber runs on the current
			// page and the delete button is hidden, and only then does delete() run.
			et_quick_search.setText("");
			if (index == 0) {
				fragmentS.delete();
			} else if (index == 1) {
				fragmentW.delete();
			} else if (index == 2) {
				fragmentF.delete();
			} else if (index == 3) {
				fragmentWSort.delete();
			} else if (index == 4) {
				fragmentTotal.delete();
			} else if (index == 5) {
				fragmentJxs.delete();
			}
			break;
		case R.id.img_common_find:
			// An empty box is passed on as "", not null.
			String findbox = et_quick_search.getText().toString();
			if (index == 0) {
				fragmentS.find(findbox);
			} else if (index == 1) {
				fragmentW.find(findbox);
			} else if (index == 2) {
				fragmentF.find(findbox);
			} else if (index == 3) {
				fragmentWSort.find(findbox);
			} else if (index == 4) {
				fragmentTotal.find(findbox);
			} else if (index == 5) {
				fragmentJxs.find(findbox);
			}
			break;
		}
	}

	class MyPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> list;

		public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			// The list is kept by reference, so positions follow the order built in setLinstener.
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

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After recreation the pager hands back restored fragments, so the fields follow them.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			// Each cast depends on the position matching the list order in setLinstener.
			if (position == 0) {
				fragmentS = (OrderMeetAllFragment) f;
			} else if (position == 1) {
				fragmentW = (OrderMeetDoneActivity) f;
			} else if (position == 2) {
				fragmentF = (OrderMeetNoWorkActivity) f;
			} else if (position == 3) {
				fragmentWSort = (OrderMeetSortActivity) f;
			} else if (position == 4) {
				fragmentTotal = (OrderMeetTotalActivity) f;
			} else if (position == 5) {
				fragmentJxs = (OrderMeetJxsFragment) f;
			}
			return f;
		}
	}

	class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Checking a button moves the pager, which fires onPageSelected and checks the same
			// button again. The loop stops there because setChecked on an already-checked button
			// does not report again.
			switch (checkedId) {
			case R.id.allorder:
				mViewPager.setCurrentItem(0);
				index01 = 1;
				imgBtn_scanbar.setVisibility(View.VISIBLE);
				break;
			case R.id.info:
				mViewPager.setCurrentItem(1);
				index02 = 1;
				imgBtn_scanbar.setVisibility(View.VISIBLE);
				break;
			case R.id.nodecise:
				mViewPager.setCurrentItem(2);
				index03 = 1;
				imgBtn_scanbar.setVisibility(View.VISIBLE);
				break;
			case R.id.infoorder:
				mViewPager.setCurrentItem(3);
				// The scan button is hidden on pages 3 to 5, matching onActivityResult, which
				// forwards scans only to pages 0 to 2.
				imgBtn_scanbar.setVisibility(View.GONE);
				break;
			case R.id.total:
				mViewPager.setCurrentItem(4);
				imgBtn_scanbar.setVisibility(View.GONE);
				break;
			case R.id.jxshz:
				mViewPager.setCurrentItem(5);
				imgBtn_scanbar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	class ViewPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Mirrors the radio handler so that swiping also updates the checked button, the scan
			// button and the refresh flags.
			switch (position) {
			case 0:
				rb_0.setChecked(true);
				index01 = 1;
				imgBtn_scanbar.setVisibility(View.VISIBLE);
				break;
			case 1:
				rb_1.setChecked(true);
				index02 = 1;
				imgBtn_scanbar.setVisibility(View.VISIBLE);
				break;
			case 2:
				rb_2.setChecked(true);
				index03 = 1;
				imgBtn_scanbar.setVisibility(View.VISIBLE);
				break;
			case 3:
				rb_3.setChecked(true);
				imgBtn_scanbar.setVisibility(View.GONE);
				break;
			case 4:
				rb_4.setChecked(true);
				imgBtn_scanbar.setVisibility(View.GONE);
				break;
			case 5:
				rb_5.setChecked(true);
				imgBtn_scanbar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; any other result leaves the search box unchanged.
		switch (resultCode) {
		case RESULT_OK:
			String barcode = data.getStringExtra("code");
			if (barcode == null) {
				// A missing "code" extra becomes "", so setText and Scan always receive a non-null
				// string.
				barcode = "";
			}
			// setText fires the TextWatcher, so prepareNumber runs on the current page before
			// Scan.
			et_quick_search.setText(barcode);
			int index = mViewPager.getCurrentItem();
			if (index == 0) {
				fragmentS.Scan(barcode);
			} else if (index == 1) {
				fragmentW.Scan(barcode);
			} else if (index == 2) {
				fragmentF.Scan(barcode);
			}
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// 只刷新当前页面
		int index = mViewPager.getCurrentItem();
		// Runs before every edit, including the programmatic setText calls in onClick and
		// onActivityResult.
		if (index == 0) {
			fragmentS.prepareNumber();
		} else if (index == 1) {
			fragmentW.prepareNumber();
		} else if (index == 2) {
			fragmentF.prepareNumber();
		} else if (index == 3) {
			fragmentWSort.prepareNumber();
		} else if (index == 4) {
			fragmentTotal.prepareNumber();
		} else if (index == 5) {
			fragmentJxs.prepareNumber();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	// 根据输入框是否有内容显示或隐藏清除按钮
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		// For input "ab" the length is 2 and the delete button shows; for "" it is hidden.
		if (str.length() == 0) {
			imgBtn_delete.setVisibility(View.GONE);
		} else {
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * @Title: getRefrseh1
	 * @Description: 刷新第一个接口看是否需要重新获取数据
	 */
	public void getRefrseh1() {
		// The null check covers calls made before setLinstener has created the fragments.
		if (fragmentS != null) {
			if (index01 == 1) {
				// 得到第一个的fragmeng做刷新
				fragmentS.showRefresh();
			}
		}
	}

	/**
	 * @Title: getRefrseh2
	 * @Description: 刷新第二个接口看是否需要重新获取数据
	 */
	public void getRefrseh2() {
		if (fragmentW != null) {
			// Page 1 is refreshed only after it has been selected at least once, because index02
			// starts at 0.
			if (index02 == 1) {
				// 得到第2个的fragmeng做刷新
				fragmentW.showRefresh();
			}
		}
	}

	/**
	 * @Title: getRefrseh3
	 * @Description: 刷新第3个接口看是否需要重新获取数据
	 */
	public void getRefrseh3() {
		if (fragmentF != null) {
			// Same gate as getRefrseh2, for page 2 and index03.
			if (index03 == 1) {
				// 得到第3个的fragmeng做刷新
				fragmentF.showRefresh();
			}
		}
	}

	// 后退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true keeps the back key from reaching super.onKeyDown, so closing always goes
		// through CacheActivity.finishActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			CacheActivity.finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
