/*
 * Screen with two swipeable pages, a book list fragment and a chart fragment, kept in step with a
 * two-button radio group, plus a right-side filter drawer. On start MyInfoTask posts a signed
 * request and fills two grids with book and sub-item options. The user picks start and end dates,
 * an employee, a remark and one of two direction checkboxes. Confirm gathers the selected grid ids
 * into caret lists and sends a BookChartEvent on RxBus, and reset restores the default range and
 * sends a BookRestartWayEvent. Date changes arrive as bus events that update the shared time0 and
 * time1 fields, which confirm then reads.
 */
package com.calsatro.skydstore.bill.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.EmplhelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.bookadapter.BookCartGuestView2Adapter;
import com.calsatro.skydstore.bill.bookadapter.BookCartGuestViewAdapter;
import com.calsatro.skydstore.bill.fragment.BusinessBooksFragment;
import com.calsatro.skydstore.bill.fragment.BusunessBooksChartFragment;
import com.calsatro.skydstore.bill.rxbus.BookChartEvent;
import com.calsatro.skydstore.bill.rxbus.BookRestartWayEvent;
import com.calsatro.skydstore.bill.rxbus.ChangSingleAndDou2Event;
import com.calsatro.skydstore.bill.rxbus.ChangSingleAndDou3Event;
import com.calsatro.skydstore.bill.rxbus.RxBus;
import com.calsatro.skydstore.bill.utils.BookSingatureUtil;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.domain.ImageItem;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.PrefUtility;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.OtherGridView;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements the click listener itself, so one onClick switch handles every view registered with
 * setOnClickListener(this).
 */
public class AccountBookActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Created lazily by addSubscription and unsubscribed in onDestroy, so the bus observer
	 * registered in onCreate stops receiving events once the activity is destroyed.
	 */
	private CompositeSubscription _subscription;
	private DrawerLayout drawerLayout;
	private ViewPager mViewPager;// 页卡内容
	private RadioGroup rdg_choice;
	private RadioButton rb_0, rb_1;
	private Button restartBtn, makesureBtn, out_btn;
	private RelativeLayout llom2, llom3, llom4, llom01, llom22;
	private TextView showoptionTv, search_keytype22, search_keytype23;
	private CheckBox bidingbtn, tejiabtn3, mcheckBox1, mcheckBox2;
	private ImageView iv_first_guide;
	private LinearLayout layout_guide;
	private SharedPreferences sp;
	private ImageButton bidingIm, tejiaIm;

	private EditText showRemark;
	private BusinessBooksFragment fragmentS;
	private BusunessBooksChartFragment fragmentJxs;
	/**
	 * Initial pager page read from the "value" intent extra in initView, 0 when absent; 0 is the
	 * book list fragment and 1 the chart fragment.
	 */
	private int value = 0;
	private BookCartGuestViewAdapter bookCartGuestViewAdapter;
	private BookCartGuestView2Adapter bookCartGuestViewAdapter2;
	/**
	 * Backing lists for the two grid adapters; MyInfoTask clears them before each load and refills
	 * them on the UI thread.
	 */
	private List<ImageItem> listImages = new ArrayList<ImageItem>();
	private List<ImageItem> listImages2 = new ArrayList<ImageItem>();
	private OtherGridView otherGridView1, otherGridView2;
	/**
	 * time0 and time1 are the yyyy-MM-dd start and end of the range sent with each chart event;
	 * colorTag is the hex colour for the top bar and both adapters; remarkString holds the trimmed
	 * remark at confirm time.
	 */
	private String time0, time1, colorTag, remarkString;
	private Context mContext;
	private SystemBarTintManager tintManager;
	/**
	 * newtime0 and newtime1 keep the first-of-month and today values from initView so a reset can
	 * restore them; bookidlist and subidlist are caret-delimited id lists such as "^A^B^".
	 */
	private String newtime0, newtime1, bookidlist = "", subidlist = "";
	// 加载框
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏设置，隐藏窗口要在setcontentView前
		setContentView(R.layout.activity_account_book);

		// FLAG_TRANSLUCENT_STATUS exists only from KitKat on, hence this check matching the
		// @TargetApi on setTranslucentStatus.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		colorTag = "#3c444e";
		// 更改沉浸式状态栏
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		jugeTint();

		// initView must run first, because initEvents, setLinstener and jugeTint2 use the views it
		// looks up; MyInfoTask starts last so its results land in grids that already exist.
		initView();
		initEvents();
		// 接受事件总线消息
		RxBusObservers();
		setLinstener();
		new MyInfoTask().execute();
	}

	private void initView() {

		// Writes "1" under the preference key "fx" each time the views are set up.
		PrefUtility.put("fx", "1");
		layout_guide = (LinearLayout) findViewById(R.id.layout_login_guide);
		iv_first_guide = (ImageView) findViewById(R.id.iv_first_guide);
		bidingbtn = (CheckBox) findViewById(R.id.cb_waremadd_itme);
		bidingIm = (ImageButton) findViewById(R.id.img_channelware_add_delete);

		tejiabtn3 = (CheckBox) findViewById(R.id.cb_waremadd_itme2);
		tejiaIm = (ImageButton) findViewById(R.id.img_channelware_add_delete2);
		showRemark = (EditText) findViewById(R.id.txt_charges_imc_f);
		// 新增的开始时间

		search_keytype23 = (TextView) findViewById(R.id.search_keytype23);
		search_keytype22 = (TextView) findViewById(R.id.search_keytype22);
		mcheckBox1 = (CheckBox) findViewById(R.id.cbx_item_ware_manager_zhankai2);
		mcheckBox2 = (CheckBox) findViewById(R.id.cbx_item_ware_manager_zhankai);
		// The checkboxes serve only as expand indicators; making them unclickable leaves the row
		// handlers in onClick as the one place that flips them together with the grid visibility.
		mcheckBox1.setClickable(false);
		mcheckBox2.setClickable(false);
		llom01 = (RelativeLayout) findViewById(R.id.llom9);
		llom22 = (RelativeLayout) findViewById(R.id.llom2);
		llom3 = (RelativeLayout) findViewById(R.id.r1112);
		llom4 = (RelativeLayout) findViewById(R.id.r1116);
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
		// 结束时间为今天
		time1 = df2.format(new Date()).toString().trim();
		newtime1 = time1;
		Calendar c1 = Calendar.getInstance();
		// 开始时间为本月第一天
		c1.set(Calendar.DAY_OF_MONTH, 1);
		// Only the day field changes, so month and year stay current; on the 17th, for example,
		// the default range spans days 1 to 17 of this month.
		Date monday = c1.getTime();
		time0 = df2.format(monday);
		newtime0 = time0;
		search_keytype23.setText(time0);
		search_keytype22.setText(time1);

		showoptionTv = (TextView) findViewById(R.id.txt_housename_pc_a);

		otherGridView1 = (com.calsatro.skydstore.view.OtherGridView) findViewById(R.id.gg_channel_size3);
		otherGridView2 = (OtherGridView) findViewById(R.id.gg_channel_size2);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Locked closed so a swipe cannot open the drawer; the listener set in initEvents unlocks
		// it only while it is open.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		restartBtn = (Button) findViewById(R.id.btn_go_setting);
		makesureBtn = (Button) findViewById(R.id.btn_save_gv_m);
		// 返回按钮
		out_btn = (Button) findViewById(R.id.img_common_back_help);
		llom2 = (RelativeLayout) findViewById(R.id.rl1);
		llom2.setBackgroundColor(Color.parseColor(colorTag));
		rdg_choice = (RadioGroup) findViewById(R.id.rdg_wareoutcash);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_wareoutcash);
		rb_0 = (RadioButton) findViewById(R.id.allorder);
		rb_1 = (RadioButton) findViewById(R.id.pricefoorder);
		mContext = this;
		Intent it = this.getIntent();
		value = it.getIntExtra("value", 0);
		// Needs rdg_choice, rb_0, rb_1, both buttons and both checkboxes already found, which is
		// why it sits near the end of initView.
		jugeTint2();
		otherGridView1.setFocusable(false);
		otherGridView2.setFocusable(false);
		showoptionTv.setOnClickListener(this);
		llom01.setOnClickListener(this);
		llom22.setOnClickListener(this);
	}

	private void setLinstener() {
		// 引导
		sp = getSharedPreferences("GuideBook", MODE_PRIVATE);
		// The flag is cleared as soon as the guide is shown, so it appears once even if the user
		// never taps it; the tap handler writes the same value again.
		Boolean ifFirstCome = sp.getBoolean("firstcomebook", true);
		if (ifFirstCome) {
			layout_guide.setVisibility(View.VISIBLE);
			iv_first_guide.setOnClickListener(this);
			sp.edit().putBoolean("firstcomebook", false).commit();
		}
		out_btn.setOnClickListener(this);

		// The order fixes the page indexes: 0 is BusinessBooksFragment and 1 the chart fragment,
		// matching rb_0, rb_1 and the "value" extra.
		List<Fragment> list = new ArrayList<Fragment>();
		fragmentS = new BusinessBooksFragment();
		fragmentJxs = new BusunessBooksChartFragment();
		list.add(fragmentS);
		list.add(fragmentJxs);

		FragmentManager fm = getSupportFragmentManager();
		MyPagerAdapter adapter = new MyPagerAdapter(fm, list);
		mViewPager.setAdapter(adapter);

		RadioGroupListener rdglistener = new RadioGroupListener();

		rdg_choice.setOnCheckedChangeListener(rdglistener);

		ViewPagerListener pagerListener = new ViewPagerListener();
		mViewPager.setOnPageChangeListener(pagerListener);

		mViewPager.setCurrentItem(value);

		search_keytype23.setOnClickListener(this);
		search_keytype22.setOnClickListener(this);
		makesureBtn.setOnClickListener(this);
		restartBtn.setOnClickListener(this);
		// The two checkboxes act as an either-or choice: checking one unchecks the other and hides
		// its image; unchecking leaves both unchecked, which confirm treats as fx 0.
		bidingbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					bidingIm.setVisibility(View.VISIBLE);
					tejiabtn3.setChecked(false);
					tejiaIm.setVisibility(View.GONE);
				} else {
					bidingIm.setVisibility(View.GONE);
				}
			}
		});

		// Mirror of the listener above; unchecking the other box fires that box's listener with
		// false, which only hides its own image, so the two listeners do not loop.
		tejiabtn3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					tejiaIm.setVisibility(View.VISIBLE);
					bidingbtn.setChecked(false);
					bidingIm.setVisibility(View.GONE);

				} else {
					tejiaIm.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {

		mViewPager.getCurrentItem();

		switch (v.getId()) {
		// Same drawer-first rule as onBackPressed, but finishes the activity when the drawer is
		// already closed.
		case R.id.img_common_back_help:
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				finish();
			}
			break;

		case R.id.iv_first_guide:
			layout_guide.setVisibility(View.GONE);
			// 记录已经不是第一次登陆了
			sp.edit().putBoolean("firstcomebook", false).commit();
			break;

		// The row click toggles the sub-item grid and its indicator together; the llom9 case does
		// the same for the book grid.
		case R.id.llom2:
			if (mcheckBox2.isChecked()) {
				mcheckBox2.setChecked(false);
				otherGridView2.setVisibility(View.GONE);
			} else {
				mcheckBox2.setChecked(true);
				otherGridView2.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.btn_go_setting:
			// This restores both the displayed dates and time0 and time1. The chart event sent on
			// confirm carries time0 and time1, not the text of these views.
			time0 = newtime0;
			time1 = newtime1;
			bookidlist = "";
			subidlist = "";
			search_keytype23.setText(newtime0);
			search_keytype22.setText(newtime1);
			// Sent only while the bus has a subscriber, so with nobody listening the reset event
			// is dropped; the same guard applies to the chart event on confirm.
			if (RxBus.newInstance().hasObservable()) {
				RxBus.newInstance().send(new BookRestartWayEvent(1, "tag"));
			}
			// Adapters exist only after MyInfoTask finishes, so each is null-checked before its
			// selections are cleared.
			if (null != bookCartGuestViewAdapter) {
				bookCartGuestViewAdapter.cancelEdit();
			}
			if (null != bookCartGuestViewAdapter2) {
				bookCartGuestViewAdapter2.cancelEdit();
			}

			showoptionTv.setText("");
			showRemark.setText("");
			bidingbtn.setChecked(false);
			bidingIm.setVisibility(View.GONE);
			tejiabtn3.setChecked(false);
			tejiaIm.setVisibility(View.GONE);
			remarkString = "";
			// After 20 ms the drawer is toggled, closed if open and otherwise opened, the same
			// logic as cehua.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						drawerLayout.closeDrawer(Gravity.RIGHT);
					} else {
						drawerLayout.openDrawer(Gravity.RIGHT);
					}
				}
			}, 20);

			break;

		case R.id.btn_save_gv_m:// 侧滑确认

			// Holds the employee name set in onActivityResult, empty when none was chosen.
			String showoption = showoptionTv.getText().toString().trim();
			remarkString = showRemark.getText().toString().trim();
			if (showoption.equals("")) {
				showoption = "";
			}
			// Items whose moditag is "1" are the selected ones; the first id opens the list as
			// "^id^" and each later id appends "id^", so ids A then B give "^A^B^".
			bookidlist = "";
			if (null != bookCartGuestViewAdapter) {
				if (bookCartGuestViewAdapter.getCount() > 0) {
					for (int j = 0; j < bookCartGuestViewAdapter.getCount(); j++) {
						if (bookCartGuestViewAdapter.getItem(j).getModitag()
								.equals("1")) {
							String p_warename = bookCartGuestViewAdapter
									.getItem(j).getId();
							if (bookidlist.equals("")) {
								Log.v("lk", "增加无数据时");
								bookidlist = "^" + p_warename + "^";
							} else {
								Log.v("lk", "增加数据时" + p_warename);
								bookidlist = bookidlist + p_warename + "^";
							}
						}
					}
				}
			}

			// Both adapters are null only before the first MyInfoTask result arrives, since
			// onPostExecute creates both on success and on failure; in that case a toast is shown,
			// the drawer is toggled and no event is sent.
			if (bookCartGuestViewAdapter == null
					&& bookCartGuestViewAdapter2 == null) {
				BookUtility.showVipInfoToast("无筛选条件 请去添加账本或用户");
				if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					drawerLayout.closeDrawer(Gravity.RIGHT);
				} else {
					drawerLayout.openDrawer(Gravity.RIGHT);
				}
				return;
			}

			// Built the same way as bookidlist, from the sub-item grid.
			subidlist = "";
			if (null != bookCartGuestViewAdapter2) {
				if (bookCartGuestViewAdapter2.getCount() > 0) {
					for (int j = 0; j < bookCartGuestViewAdapter2.getCount(); j++) {
						if (bookCartGuestViewAdapter2.getItem(j).getModitag()
								.equals("1")) {
							String p_warename = bookCartGuestViewAdapter2
									.getItem(j).getId();
							if (subidlist.equals("")) {
								Log.v("lk", "增加无数据时");
								subidlist = "^" + p_warename + "^";
							} else {
								Log.v("lk", "增加数据时" + p_warename);
								subidlist = subidlist + p_warename + "^";
							}
						}
					}
				}

			}

			Log.v("lk", bookidlist + "bookidlist");
			Log.v("lk", subidlist + "subidlist");
			// With both boxes unchecked fx is also 0, so only tejiabtn3 checked alone yields 1.
			int fx;
			if (bidingbtn.isChecked()) {
				fx = 0;// 0 正常
			} else if (tejiabtn3.isChecked()) {
				fx = 1;// 1 反向
			} else {
				fx = 0; // 默认值是 正常
			}
			if (RxBus.newInstance().hasObservable()) {
				// Carries time0 and time1, which only the date events update; a year-only pick
				// changes the date text but not these values.
				RxBus.newInstance().send(
						new BookChartEvent(fx, time0, time1, bookidlist,
								subidlist, showoption, remarkString));
			}

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						drawerLayout.closeDrawer(Gravity.RIGHT);
					} else {
						drawerLayout.openDrawer(Gravity.RIGHT);
					}
				}
			}, 20);

			break;
		case R.id.search_keytype23:
			// Started without a result; the start date changes only through
			// ChangSingleAndDou2Event handled in RxBusObservers.
			String timeString23 = search_keytype23.getText().toString().trim();
			Intent it23 = new Intent();
			it23.setClass(this, SelectCalendarChart1Activity.class);
			it23.putExtra("time", timeString23);
			startActivity(it23);
			break;
		case R.id.search_keytype22:
			// Likewise for the end date, which only ChangSingleAndDou3Event updates.
			String timeString22 = search_keytype22.getText().toString().trim();
			Intent it22 = new Intent();
			it22.setClass(this, SelectCalendarChart2Activity.class);
			it22.putExtra("time", timeString22);
			startActivity(it22);
			break;
		case R.id.txt_housename_pc_a:
			// Started for a result with request code 0; the chosen name comes back in
			// onActivityResult.
			Intent it3 = new Intent(AccountBookActivity.this,
					EmplhelpActivity.class);
			it3.putExtra("accid", MainActivity.accid);
			startActivityForResult(it3, 0);
			break;

		case R.id.llom9:
			if (mcheckBox1.isChecked()) {
				mcheckBox1.setChecked(false);
				otherGridView1.setVisibility(View.GONE);
			} else {
				mcheckBox1.setChecked(true);
				otherGridView1.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}

	}

	// 选择员工后的回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 3 is handled, and it needs an Employe under "empl"; only the name is
		// kept, and confirm sends it as the option text.
		switch (resultCode) {
		case 3:
			Employe employe = (Employe) data.getSerializableExtra("empl");
			employe.getEp_Id();
			String epname = employe.getEp_Name();
			showoptionTv.setText(epname);
			break;
		}
	}

	/**
	 * 重写按钮点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack;
		// The back key finishes the activity here even with the drawer open; every other key goes
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			isBack = true;
		} else {
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;
	}

	/***
	 * 顶端差值为零
	 * 
	 * @param on
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		// Reads the window attributes, sets or clears the flag bit and applies the result with
		// setAttributes; onCreate only ever passes true.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	// 添加事件总线获取两个日期的变化
	private void RxBusObservers() {
		// One subscriber for every bus object, ignoring all types but the two date events: Dou3
		// events set the end date (search_keytype22 and time1), Dou2 events the start date
		// (search_keytype23 and time0).
		Subscription subscription = RxBus.newInstance().toObservable()
				.subscribe(new Action1<Object>() {
					@Override
					public void call(Object event) {
						if (event instanceof ChangSingleAndDou3Event) {
							// 每个事件可以发送很多种变化参数
							ChangSingleAndDou3Event et2 = (ChangSingleAndDou3Event) event;
							String colortag0 = et2.getInfo();
							int pagetag = et2.getTag();
							Log.v("lk", "colortag" + colortag0);
							// "aa" means no change and is only logged. Tag 0 shows info alone in
							// the view and leaves time1 as it was; tag 1 treats info, info2 and
							// info3 as year, month and day.
							if (colortag0.equals("aa")) {
								Log.v("lk", "colortag" + colortag0);
							} else {
								if (pagetag == 0) {
									// 选中年份
									search_keytype22.setText(colortag0);
								} else if (pagetag == 1) {
									String colortag11 = et2.getInfo2();
									String colortag21 = et2.getInfo3();
									search_keytype22.setText(colortag0 + "-"
											+ colortag11 + "-" + colortag21);
									// Calendar months start at 0, so month "3" becomes MONTH 2;
									// yyyy-MM-dd then pads, so month 3 day 5 shows as -3-5 in the
									// view but -03-05 in time1. Hour and minute never reach the
									// formatted text, and non-numeric parts make Integer.valueOf
									// throw.
									Calendar c = Calendar.getInstance();
									c.set(Calendar.YEAR,
											Integer.valueOf(colortag0));
									// 月-1
									c.set(Calendar.MONTH,
											Integer.valueOf(colortag11) - 1);
									// 日
									c.set(Calendar.DAY_OF_MONTH,
											Integer.valueOf(colortag21));
									c.set(Calendar.HOUR, 5);
									c.set(Calendar.MINUTE, 10);
									c.set(Calendar.SECOND, 0);
									c.set(Calendar.MILLISECOND, 0);
									Date date = c.getTime();
									SimpleDateFormat df = new SimpleDateFormat(
											"yyyy-MM-dd");
									time1 = df.format(date);
								}

							}

						} else if (event instanceof ChangSingleAndDou2Event) {
							// Same rules as the end-date branch, writing search_keytype23 and
							// time0 instead.
							ChangSingleAndDou2Event et = (ChangSingleAndDou2Event) event;
							String colortag = et.getInfo();
							int pagetag = et.getTag();
							Log.v("lk", "colortag" + colortag);
							if (colortag.equals("aa")) {
								Log.v("lk", "colortag" + colortag);
							} else {
								if (pagetag == 0) {
									// 第一个为年
									search_keytype23.setText(colortag);
								} else if (pagetag == 1) {
									String colortag1 = et.getInfo2();
									String colortag2 = et.getInfo3();
									search_keytype23.setText(colortag + "-"
											+ colortag1 + "-" + colortag2);
									Calendar c = Calendar.getInstance();
									c.set(Calendar.YEAR,
											Integer.valueOf(colortag));
									// 月-1
									c.set(Calendar.MONTH,
											Integer.valueOf(colortag1) - 1);
									// 日
									c.set(Calendar.DAY_OF_MONTH,
											Integer.valueOf(colortag2));
									c.set(Calendar.HOUR, 5);
									c.set(Calendar.MINUTE, 10);
									c.set(Calendar.SECOND, 0);
									c.set(Calendar.MILLISECOND, 0);
									Date date = c.getTime();
									SimpleDateFormat df = new SimpleDateFormat(
											"yyyy-MM-dd");
									time0 = df.format(date);
								}
							}

						}
					}
				});
		addSubscription(subscription);

	}

	/**
	 * Creates the composite on first use so onDestroy can unsubscribe everything added here in one
	 * call.
	 */
	private void addSubscription(Subscription subscription) {
		if (_subscription == null) {
			_subscription = new CompositeSubscription();
		}
		_subscription.add(subscription);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (_subscription != null) {
			_subscription.unsubscribe();
		}
	}

	// 在底部打开的tint
	public void jugeTint() {

		// Needs tintManager created first, as onCreate does just before calling it.
		tintManager.setStatusBarTintResource(R.color.base_circlecolor1);
	}

	// 在底部打开的tint
	public void jugeTint2() {
		// Only restyles views with drawables and colours; setBackground requires API 16 or later.
		rdg_choice.setBackground(getResources().getDrawable(
				R.drawable.book_shape_rectangle_addone));

		rb_0.setBackground(getResources().getDrawable(
				R.drawable.book_selecter_order));
		rb_1.setBackground(getResources().getDrawable(
				R.drawable.book_selecter_rightorder));

		restartBtn.setBackgroundColor(getResources().getColor(
				R.color.base_circlecolor1));
		makesureBtn.setBackgroundColor(getResources().getColor(
				R.color.base_circlecolor1));

		bidingbtn.setBackground(getResources().getDrawable(
				R.drawable.booksl_waremadd_item_bg0));
		tejiabtn3.setBackground(getResources().getDrawable(
				R.drawable.booksl_waremadd_item_bg0));

	}

	@Override
	public void onBackPressed() {
		// Unlike the header back button this never finishes the activity; it only closes an open
		// drawer.
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
		}

	}

	private void initEvents() {
		// Keeps the drawer locked closed except while it is open, so a swipe can close it but
		// never open it; only code such as cehua or the delayed toggles opens it.
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
				Log.v("lk", newState + "状态值");
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				Log.v("lk", "打开中");
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				Log.v("lk", "已打开");
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				Log.v("lk", "已关闭");

			}
		});
	}

	/**
	 * Public toggle of the right drawer: closes it when open, otherwise opens it.
	 */
	public void cehua() {
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
		} else {
			drawerLayout.openDrawer(Gravity.RIGHT);
		}
	}

	public void showProgressBar() {
		// doInBackground calls this from a worker thread, so the dialog is built and shown on the
		// UI thread; onPostExecute, queued later on the same thread, dismisses the dialog saved in
		// the field.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(AccountBookActivity.this);
				dialog.show();
			}
		});
	}

	public void showFresh() {
		// Same reset as the reset button, minus clearing the grid selections and toggling the
		// drawer; it then reloads the options, which rebuilds both adapters with every item at
		// moditag "0".
		time0 = newtime0;
		time1 = newtime1;
		bookidlist = "";
		subidlist = "";
		search_keytype23.setText(newtime0);
		search_keytype22.setText(newtime1);
		if (RxBus.newInstance().hasObservable()) {
			RxBus.newInstance().send(new BookRestartWayEvent(1, "tag"));
		}
		showoptionTv.setText("");
		showRemark.setText("");
		bidingbtn.setChecked(false);
		bidingIm.setVisibility(View.GONE);
		tejiabtn3.setChecked(false);
		tejiaIm.setVisibility(View.GONE);
		remarkString = "";
		new MyInfoTask().execute();
	}

	// 点击跳转传过来的参数
	public void shouAndzhichu(String subidlistTo) {
		// Takes a caret list such as "^A^B^": substring(1) gives "A^B^" and split drops the
		// trailing empty string, leaving A and B. Every sub-item selection is cleared first, then
		// each item whose id matches is marked "1", and ids not in the grid are ignored. An empty
		// string only clears, and with no adapter loaded only subidlist is stored.
		subidlist = subidlistTo;
		if (subidlistTo.equals("")) {
			subidlist = "";
			// 先取消选中的所有条目值
			if (null != bookCartGuestViewAdapter2) {
				bookCartGuestViewAdapter2.cancelEdit();
			}
		} else {
			// 先取消选中的所有条目值
			if (null != bookCartGuestViewAdapter2) {
				bookCartGuestViewAdapter2.cancelEdit();
			}
			String[] s = subidlistTo.substring(1, subidlistTo.length()).split(
					"\\^");
			if (null != bookCartGuestViewAdapter2) {
				if (bookCartGuestViewAdapter2.getCount() > 0) {
					for (int jj = 0; jj < s.length; jj++) {
						for (int j = 0; j < bookCartGuestViewAdapter2.getCount(); j++) {
							if (bookCartGuestViewAdapter2.getItem(j).getId()
									.equals(s[jj])) {
								Log.v("lk", bookCartGuestViewAdapter2.getItem(
										j).getId()
										+ "id的值");
								bookCartGuestViewAdapter2.updateSingleStatus(j,
										"1");
							}
						}

					}

				}

			}
		}

	}

	// ************************************* 查询方法************************************//
	class MyInfoTask extends AsyncTask<String, List<String>, List<ImageItem>> {
		/**
		 * Filled on the worker thread and copied into the shared lists only in onPostExecute, on
		 * the UI thread.
		 */
		private List<ImageItem> rows = new ArrayList<ImageItem>();
		private List<ImageItem> rows2 = new ArrayList<ImageItem>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the adapters' backing lists before the request starts.
			if (!listImages.isEmpty()) {
				listImages.clear();
			}
			if (!listImages2.isEmpty()) {
				listImages2.clear();
			}
		}

		@Override
		protected void onPostExecute(List<ImageItem> result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// A null result covers a server error, a result below 1 and any exception; empty
			// adapters are still created so later null checks pass and both grids show nothing.
			if (result == null) {
				if (!listImages.isEmpty()) {
					listImages.clear();
				}
				if (!listImages2.isEmpty()) {
					listImages2.clear();
				}
				if (null != bookCartGuestViewAdapter) {
					bookCartGuestViewAdapter.clear();
				}
				if (null != bookCartGuestViewAdapter2) {
					bookCartGuestViewAdapter2.clear();
				}
				bookCartGuestViewAdapter = new BookCartGuestViewAdapter(
						AccountBookActivity.this, listImages, colorTag);
				otherGridView1.setAdapter(bookCartGuestViewAdapter);
				bookCartGuestViewAdapter2 = new BookCartGuestView2Adapter(
						AccountBookActivity.this, listImages2, colorTag);
				otherGridView2.setAdapter(bookCartGuestViewAdapter2);
			} else {
				// The rows built by doInBackground are handed over here, on the UI thread.
				listImages.addAll(rows);
				listImages2.addAll(rows2);
				// New adapters replace the old ones on each load, so earlier selections do not
				// carry over.
				bookCartGuestViewAdapter = new BookCartGuestViewAdapter(
						AccountBookActivity.this, listImages, colorTag);
				otherGridView1.setAdapter(bookCartGuestViewAdapter);
				bookCartGuestViewAdapter2 = new BookCartGuestView2Adapter(
						AccountBookActivity.this, listImages2, colorTag);
				otherGridView2.setAdapter(bookCartGuestViewAdapter2);
			}
		}

		@Override
		protected List<ImageItem> doInBackground(String... params) {
			showProgressBar();
			// The body is a JSON object signed by BookSingatureUtil and posted as the form fields
			// "data" and "sign"; a null signature pair lands in the catch below and the task
			// returns null.
			String str = Constants.HOST_NEW_JAVA_MALL + "action=getbookoption";
			try {

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");

				String[] signs = BookSingatureUtil.getData(jsonObject
						.toString());
				if (null == signs) {
					throw new NullPointerException("The data is empty!!");
				}

				URI uri = URI.create(str);

				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				formparams.add(new BasicNameValuePair("data", signs[0]));
				formparams.add(new BasicNameValuePair("sign", signs[1]));
				String string = HttpUtils.post(uri, formparams);
				JSONObject json = new JSONObject(string);
				Log.v("lk", json.toString() + "解析的数据");
				// Any response whose text contains "syserror" is treated as an error and shown in
				// a prompt dialog, and the task returns null.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									AccountBookActivity.this, MainActivity.accid,
									MainActivity.accname, syserror);
						}
					});
				} else {
					int total = json.getInt("result");
					// booklist entries give BOOKID and BOOKNAME, subitemlist entries SUBID and
					// SUBNAME; every item starts at moditag "0", unselected, and a missing key
					// throws, making the result null.
					if (total >= 1) {
						JSONArray booklistarray = json
								.getJSONArray("booklist");
						JSONArray subitemlistarray = json
								.getJSONArray("subitemlist");
						for (int i = 0; i < booklistarray.length(); i++) {
							JSONObject obj = booklistarray.getJSONObject(i);
							String bookname = obj.getString("BOOKNAME");
							String bookid = obj.getString("BOOKID");
							ImageItem mImageItem2 = new ImageItem(bookid,
									bookname);
							mImageItem2.setModitag("0");
							rows.add(mImageItem2);
						}
						for (int i = 0; i < subitemlistarray.length(); i++) {
							JSONObject obj = subitemlistarray.getJSONObject(i);
							String subname = obj.getString("SUBNAME");
							String subid = obj.getString("SUBID");
							ImageItem mImageItem2 = new ImageItem(subid, subname);
							mImageItem2.setModitag("0");
							rows2.add(mImageItem2);
						}
						// Only non-null matters to onPostExecute, which reads rows and rows2 from
						// the fields.
						return rows;
					} else {
						json.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

							}

						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	// ************************************* 查询方法************************************//

	// ************************************ 一系列滑动Fragment数据监听************************//

	class ViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Checking a radio button fires RadioGroupListener, so reaching page 1 by swiping also
			// calls setRefresh on the chart fragment.
			switch (position) {
			case 0:
				rb_0.setChecked(true);
				break;
			case 1:
				rb_1.setChecked(true);
				break;
			default:
				break;
			}

		}
	}

	class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Keeps pager and radio group in step; switching to page 1 also asks the chart
			// fragment to refresh.
			switch (checkedId) {
			case R.id.allorder:
				mViewPager.setCurrentItem(0);
				break;

			case R.id.pricefoorder:
				mViewPager.setCurrentItem(1);
				fragmentJxs.setRefresh();
				break;
			}

		}
	}

	/**
	 * Serves the fixed list built in setLinstener, where position is the list index, so the pager
	 * has exactly the two fragments added there.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> list;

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
	// ************************************* 一系列滑动Fragment数据监听************************//
}
