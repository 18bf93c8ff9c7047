/*
 * Hosts a two-page store screen for one warehouse, identified by the "cthouseid" and "cthousename"
 * extras: page 0 is goods and page 1 is new items, each shown by its own fragment. The shared
 * field index records the current page. Every toolbar, search and popup action uses index to pick
 * which fragment gets find, delete, deleteOne, deleteAll or cancelAll. onCreate must run initView,
 * then setLinstener, then txtClick, because the underline geometry, the fragments and the tab list
 * are built in that order and read later. Changing the new-items open date posts it from a
 * background thread and saves it in PrefUtility on success.
 */
package com.calsatro.skydstore.shoppingmall.activity;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.shoppingmall.fragment.PurchasingmallGoodFragment;
import com.calsatro.skydstore.shoppingmall.fragment.PurchasingmallNewFragment;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.utils.AppUtility;
import com.calsatro.skydstore.utils.CacheActivity;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.PrefUtility;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.NoScrollViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PurchasingcartMallActivity extends FragmentActivity implements View.OnClickListener,TextWatcher,
TextView.OnEditorActionListener {
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_add;
	private TextView titleTxt, noticeTxt, messageTxt,editext;
	/**
	 * time0 holds the open date as "yyyy-MM-dd". cthouseid keys both the saved date and the server
	 * requests.
	 */
	private String message,time0,cthouseid,cthousename;
	private ImageView imaNa, iv_first_guide;
	/**
	 * offset is the blank space on each side of the underline inside one half-screen tab. It is
	 * set in initCursor.
	 */
	private int offset;
	
	private Dialog dialog;
	private PopupWindow mPopupWindow;
	private RelativeLayout re_ok ,re_allChecked,re_cancel,re_modi;
	private NoScrollViewPager mViewPager;
	private Intent intent;
	private ArrayList<TextView> tvList2 = new ArrayList<TextView>();
	private int oldIndex = 0;
	private int currentIndex = 0;
	private int currentIndex2 = 0;
	/**
	 * oldIndex2 is the tab whose text was last highlighted. bmpW is the pixel width of the
	 * underline bitmap.
	 */
	private int oldIndex2 = 0, bmpW;
	private PurchasingmallGoodFragment fragmentnotice;
	private PurchasingmallNewFragment fragmentmesage;
	private SharedPreferences sp2;
	private String markString;
	private ImageButton imgBtn_delete;
    private ImageButton imgBtn_find;
    private EditText et_quick_search;
	/**
	 * Formats today's date as the fallback open date, so the text always splits into three numeric
	 * parts later.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private TextView dateOpenTxt;
	public final static String DATEPICKER_TAG = "datepicker";
	private int cancleTag=9;
	private LinearLayout layout_guide;
	/** 日历时间选择 */
	private DatePickerDialog datePickerDialog;
	private DatePickerDialog.OnDateSetListener dateListener1;
	private Calendar calendar = Calendar.getInstance();
	private Effectstype effect;
	private Animation animation2;
	private AQuery aQuery;
	/**
	 * Current page, 0 for goods and 1 for new items. It is seeded from the "value" extra and
	 * updated by tab clicks and page changes.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_purchasingcart_mall);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.common_title);//通知栏所需颜色

		initView();
		setLinstener();
		txtClick();
	}

	//字初始化
	private void txtClick() {
		// The underline starts under tab 0, so for index 1 it slides one tab width to the right.
		// fillAfter keeps it there when the 100 ms animation ends.
		if (index == 0) {
			messageTxt.setTextColor(getResources().getColor(R.color.color_main));
			noticeTxt.setTextColor(getResources().getColor(R.color.black));

		} else if (index == 1) {
			messageTxt.setTextColor(getResources().getColor(R.color.black));
			noticeTxt.setTextColor(getResources().getColor(R.color.color_main));
			animation2 = new TranslateAnimation(
					0,
					offset * 2 + bmpW,
					0, 0);

			animation2.setFillAfter(true);
			animation2.setDuration(100);
			imaNa.startAnimation(animation2);
		}

		// Order must match the page positions, because onPageSelected colours
		// tvList2.get(position).
		tvList2.add(messageTxt);
		tvList2.add(noticeTxt);
	}


	// 判断是否显示引导
	public void getOnVisible() {
		// 第一次进入提示界面
		Boolean iffirstcomestore = sp2.getBoolean("firstcomestorecart", true);
		if (iffirstcomestore) {
			layout_guide.setVisibility(View.VISIBLE);
			iv_first_guide.setOnClickListener(this);
			sp2.edit().putBoolean("firstcomestorecart", false).commit();
		}
		return;
	}

	// 传值
	public void getremark(String remark) {
		markString = remark;
		// The "aa" marker clears the label, and any other text is shown as given. A null remark
		// would throw on equals.
		if (markString.equals("aa")) {
			editext.setText("");
		} else {
			editext.setText(markString);
		}
	}

	public void getVisible(int tag) {
	}

	private void setLinstener() {
		imgBtn_find.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		editext.setOnClickListener(this);
		et_quick_search.addTextChangedListener(this);
		et_quick_search.setOnEditorActionListener(this);
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		noticeTxt.setOnClickListener(new MyClick(1));
		messageTxt.setOnClickListener(new MyClick(0));
		// The list order fixes the page positions: the goods fragment is page 0 and the new-items
		// fragment is page 1.
		List<Fragment> list = new ArrayList<Fragment>();
		fragmentnotice = new PurchasingmallGoodFragment();
		fragmentmesage = new PurchasingmallNewFragment();
		list.add(fragmentnotice);
		list.add(fragmentmesage);
		FragmentManager fm = getSupportFragmentManager();
		MyPagerAdapter adapter = new MyPagerAdapter(fm, list);
		mViewPager.setAdapter(adapter);
		ViewPagerListener pagerListener = new ViewPagerListener();
		mViewPager.setOnPageChangeListener(pagerListener);

		Log.v("lk","index的值"+index);
		if (index == 0) {
			mViewPager.setCurrentItem(0);
		} else if (index == 1) {
			mViewPager.setCurrentItem(1);
		}

		/*回弹动画-主图标*/
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Computed once, when the listener is created, which is after initCursor has set
			// offset and bmpW. For a 1080 px screen and a 100 px bitmap, offset is 220 and one is
			// 540, exactly half the screen.
			int one = offset * 2 + bmpW;
			public void onPageSelected(int position) {
				// Slides the underline from the previous tab to the new one. Going from page 0 to
				// page 1 moves it from x 0 to x one.
				Animation animation = new TranslateAnimation(one * currentIndex2, one * position, 0, 0);
				currentIndex2 = position;
				index = position;
				animation.setFillAfter(true);
				animation.setDuration(300);
				imaNa.startAnimation(animation);

				// Highlights the new tab and blacks out the previous one, then remembers the new
				// tab for the next change.
				tvList2.get(currentIndex2).setTextColor(getResources().getColor(R.color.color_main));
				tvList2.get(oldIndex2).setTextColor(getResources().getColor(android.R.color.black));
				oldIndex2 = currentIndex2;

			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});

	}


	// 初始化界面
	private void initView() {
			effect = Effectstype.Sidefill;
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_add_help);
		cthouseid = getIntent().getStringExtra("cthouseid");
		cthousename = getIntent().getStringExtra("cthousename");
		aQuery = new AQuery(this);
		imgBtn_add = (ImageButton) findViewById(R.id.img_ordermeet_choice);
		mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager_wareoutcash);
		// Read before initCursor and setLinstener so that the first page and the first highlight
		// both use it.
		index = getIntent().getIntExtra("value", 0);
		imaNa = (ImageView) findViewById(R.id.img_na);
		messageTxt = (TextView) findViewById(R.id.housemessage);
		noticeTxt = (TextView) findViewById(R.id.housenotice);
		editext = (TextView) findViewById(R.id.img_common_filter);
		layout_guide = (LinearLayout) findViewById(R.id.layout_login_guide);
		iv_first_guide = (ImageView) findViewById(R.id.iv_first_guide);
		titleTxt = (TextView) findViewById(R.id.tv_common_title_help);
		titleTxt.setText(cthousename+"-商品");
		// 开放时间
		time0=PrefUtility.get("TIME" + cthouseid, "a");
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);//搜索框
		mViewPager.setOffscreenPageLimit(2);
		// 添加activity到缓存
		if (!CacheActivity.activityList2.contains(this)) {
			CacheActivity.addActivity2(this);
		}
		//未保存过开放时间时，设置为当前日期
		if(time0.trim().equals("a")){
			time0= df.format(new Date()).toString().trim();
		}
		Date date = AppUtility.String3Date(time0);
		// Seeds the calendar that opens the date picker when the open-date text is empty.
		calendar.setTime(date);
		initCursor();
		sp2 = getSharedPreferences("GuideToastStoreCart", Context.MODE_PRIVATE);
	}


	/* 回弹属性 */
	private void initCursor() {
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_underline).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// The underline is centred in half the screen width. For example, (1080 / 2 - 100) / 2 =
		// 220 px of margin on each side.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imaNa.setImageMatrix(matrix);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_ordermeet_choice://更多选择
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;

		case R.id.img_common_add_help://返回
			CacheActivity.finishActivity2();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		case R.id.img_common_filter:
			// Acts only while the label shows the cancel text that single-delete mode sets. It
			// leaves that mode on the current page's fragment and clears the label.
			if(editext.getText().toString().trim().equals("取消")){
				if(index==0){
					fragmentnotice.cancelAll();
				}else if(index==1){//新品
					fragmentmesage.cancelAll();
				}
				editext.setText("");
			}
			break;
			//关闭引导，下次不再显示
		case R.id.iv_first_guide:
			layout_guide.setVisibility(View.GONE);
			// Persisting the flag here as well keeps the guide hidden on later visits.
			sp2.edit().putBoolean("firstcomestorecart", false).commit();
			break;
			//清空搜索
		case R.id.img_common_delete:
            // Empties the search box and tells the current page's fragment to reset its list. The
            // text watcher then hides this button.
            et_quick_search.setText("");
            if(index == 0){
                fragmentnotice.delete();
            }else if(index == 1){//新品
                fragmentmesage.delete();
            }
			break;

		case R.id.img_common_find://搜索
			// Unlike the keyboard search action, this passes the text to find even when it is
			// empty.
			String findbox=  et_quick_search.getText().toString();
			if(index == 0){
				fragmentnotice.find(findbox);
			}else if(index == 1){//新品
				fragmentmesage.find(findbox);
			}
			break;

			/** Popupwindow菜单点击 */
		case R.id.re_limit_checkall://单选删除              更多中的-->单选删除
			mPopupWindow.dismiss();
			// Puts the current fragment into single-delete mode. The filter label then turns into
			// a cancel button that leads back to cancelAll.
			if(index==0){
				fragmentnotice.deleteOne();
			}else if(index==1){
				fragmentmesage.deleteOne();
			}
					cancleTag=index;
                    editext.setText("取消");
			break;
		case R.id.re_limit_checkall4://全部删除               更多中的-->全部删除
			mPopupWindow.dismiss();
			// The confirm text differs per page: goods for index 0 and new items otherwise.
			if(index==0){
				message="确定要全部删除商品？";
			}else {
				message = "确定要全部删除新品？";
			}
			final NiftyDialogBuilder dialogBuilder= NiftyDialogBuilder.getInstance(this);
			dialogBuilder.withTitle("提示").withTitleColor("#FFFFFFFF")
					.withMessage(message)
					.withMessageColor("#FFFFFFFF").withDialogColor("#23b9cb")
					.isCancelableOnTouchOutside(true).withDuration(900).withEffect(effect).withButton1Text("确定").withButton2Text("取消").setButton1Click(new View.OnClickListener(){
				@Override
				public void onClick(View v)	{
					dialogBuilder.dismiss();
					// The page is read when confirm is tapped, not when the dialog opens.
					if(index==0){
						    fragmentnotice.deleteAll(cthouseid);
					}else if(index==1){
						fragmentmesage.deleteAll(cthouseid);
					}
					cancleTag=index;
				}
			}).setButton2Click(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialogBuilder.dismiss();

				}
			}).show();

			break;
		case R.id.re_limit_cancel://跳转到商品帮助界面
			mPopupWindow.dismiss();
			intent = new Intent();
			intent.putExtra("cthouseid", cthouseid);
			intent.putExtra("cthousename", cthousename);
			// Passes the current page along so the help screen knows which list the goods are
			// added to.
			intent.putExtra("index", index);
			intent.setClass(PurchasingcartMallActivity.this, HouseCityWarecodeHelpActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.re_limit_cancel3://修改开放日期
			mPopupWindow.dismiss();
			// Open dates apply only to the new-items page, so page 0 gets just a toast.
			if(index==0){
                Toast.makeText(getApplicationContext(),"只能适用于新品",Toast.LENGTH_SHORT).show();
			}else {
				final View view = getLayoutInflater().inflate(R.layout.view_locttime, null);
				dateOpenTxt = (TextView) view
						.findViewById(R.id.tv_strattime);
				dateOpenTxt.setText(time0);

				final NiftyDialogBuilder dialogBuilder2 = NiftyDialogBuilder.getInstance(this);
				dialogBuilder2.withTitle("提示").withTitleColor("#FFFFFFFF")
						.withMessage("修改开放日期").setCustomView(view, this).withMessageColor("#FFFFFFFF").withDialogColor("#23b9cb")
						.isCancelableOnTouchOutside(true).withDuration(900).withEffect(effect).withButton1Text("确定").withButton2Text("取消").setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder2.dismiss();
						//修改开放时间
						time0=dateOpenTxt.getText().toString().trim();
						upHouse(time0);

					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder2.dismiss();
					}
				}).show();
				//日期选择监听
				getDatePickerlistener();
				dateOpenTxt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String endDate1 = dateOpenTxt.getText().toString();
						if (TextUtils.isEmpty(endDate1)) {
							calendar.set(calendar.get(Calendar.YEAR),
									calendar.get(Calendar.MONTH),
									calendar.get(Calendar.DAY_OF_MONTH));
						} else {
							// Splits "yyyy-MM-dd" into numbers. The month is lowered by one
							// because Calendar months start at 0, so "03" becomes index 2.
							String[] s = endDate1.split("\\-");
							int year = Integer.parseInt(s[0]);
							int month = Integer.parseInt(s[1]);
							int day = Integer.parseInt(s[2]);
							calendar.set(year, month - 1, day);
						}

						datePickerDialog = new DatePickerDialog(
								PurchasingcartMallActivity.this, dateListener1,
								calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH));
						datePickerDialog.show();
					}
				});
			}
			break;

		default:
			break;
		}
	}
	
	//日期选择
	private void getDatePickerlistener(){
		dateListener1 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int dayOfMonth) {
				// Turns the picker's zero-based month back into a two-digit, one-based month and
				// zero-pads the day. Month index 2 with day 5 gives "-03-05".
				dateOpenTxt.setText(new StringBuilder().append(year).append("-")
						.append((month + 1) > 9 ? (month + 1) : "0" + (month + 1)).append("-")
						.append(dayOfMonth > 9 ? dayOfMonth : "0" +dayOfMonth).toString());
			}
		};
	}

	// MyClick.
	class MyClick implements View.OnClickListener {
		/**
		 * Target page, fixed when the listener is created: 0 for the message tab and 1 for the
		 * notice tab.
		 */
		private int indexx = 0;

		public MyClick(int i) {
			indexx = i;
		}

		public void onClick(View v) {
			if (indexx == 0) {
				// Switching the page and setting index here keeps index right for the fragment
				// actions even before the page listener fires.
				mViewPager.setCurrentItem(0);
				messageTxt.setTextColor(getResources().getColor(R.color.color_main));
				index = 0;
			} else if (indexx == 1) {
				mViewPager.setCurrentItem(1);
				index = 1;

			}
		}
	}


	//fragment 状态变化监听
	class ViewPagerListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {

			// Maps the selected position to index. Only positions 0 and 1 are handled.
			switch (position) {
            case 0:
                mViewPager.setCurrentItem(0);
                index=0;
            	messageTxt.setTextColor(getResources().getColor(R.color.base_red));
                break;
			case 1:
				mViewPager.setCurrentItem(1);
				index = 1;
				break;
			}
		}

	}

	// FragmentPagerAdapter
	class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The fragments are held in page order, and getCount returns two for the list built in
		 * setLinstener.
		 */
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
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		 mViewPager.getCurrentItem();

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		// The clear button is shown only while the search box has text.
		if(str.length() == 0){
            imgBtn_delete.setVisibility(View.GONE);
		}else{
            imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	/**
	 * 获取PopupWindow实例
	 */
	private void getPopuoWindowInstance() {
		// The popup is created lazily on first use and reused afterwards. A tap while it is
		// showing dismisses it and returns early.
		if (null != mPopupWindow) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				return;
			}
		} else {
			initPopupWindow();
		}
	}
	/**
	 * 创建PopupWindow
	 */
	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window_ordermeet, null);
		mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// Sets a background alongside setOutsideTouchable so that touches outside the popup close
		// it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 实例化控件
		re_ok  = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_checkall);
		re_allChecked  = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_checkall4);
		re_cancel  = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_cancel);
		re_modi  = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_cancel3);

		TextView makesure = (TextView) popupWindow.findViewById(R.id.makesure);
		TextView allcheck = (TextView) popupWindow.findViewById(R.id.allcheck);
		TextView allclear = (TextView) popupWindow.findViewById(R.id.allclear);
		// The layout's item labels are replaced here. The fourth item, re_limit_cancel3, keeps its
		// layout text and opens the open-date change.
		makesure.setText("单选删除");
		allcheck.setText("全部删除");
		allclear.setText("添加商品");


		re_ok.setOnClickListener(this);
		re_allChecked.setOnClickListener(this);
		re_cancel.setOnClickListener(this);
		re_modi.setOnClickListener(this);

	}

	//显示加载框
	public void showProgressBar()
	{
		// This is called from upHouse's worker thread, so the dialog must be created on the UI
		// thread. The dismiss runnables are posted after this one, so dialog is set before they
		// run.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				dialog = LoadingDialog.getLoadingDialog(PurchasingcartMallActivity.this);
				dialog.show();
			}
		});
	}
	//回退事件
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean falg;
		// Back is handed to CacheActivity.finishActivity2. Returning true stops the default back
		// handling, and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CacheActivity.finishActivity2();
			falg=true;
		} else
		{
			falg= super.onKeyDown(keyCode, event);
		}
		return falg;
	}

	public void upHouse(final String time) {

		
			// The network call runs off the UI thread. Every outcome is posted back to the UI
			// thread to dismiss the loading dialog and report.
			new Thread(new Runnable() {
				@Override
				public void run() {
						showProgressBar();
					try {
						JSONObject jsonObject=new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("cthouseid",cthouseid);
						jsonObject.put("opendate",time);
						String url = "changecityhousewareopendate";//修改开放时间
						String requestResult = HttpUtils.doPostBuy(url,jsonObject,0);
						final JSONObject json = new JSONObject(requestResult);
						final int i;
						// A "syserror" key takes priority over "result" and is shown in a prompt
						// dialog.
						if(json.has("syserror")){
							final String syserror =json.getString("syserror");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(PurchasingcartMallActivity.this, "", "",
											syserror);
								}
							});
						}else {
							// "result" must be numeric text, and 1 means success. Any other value
							// shows the server's "msg".
							i = Integer.parseInt(json.getString("result"));
							final String msg = json.getString("msg");
							if (i == 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(PurchasingcartMallActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
										fragmentmesage.delete();
										// The date is saved only after the server accepts it. It
										// is stored under "TIME" + cthouseid, the key initView
										// reads.
										PrefUtility.put("TIME" + cthouseid, time0);
									}
								});
							

							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(PurchasingcartMallActivity.this,msg,Toast.LENGTH_SHORT).show();
									}
								});

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(PurchasingcartMallActivity.this, "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
	}

	/* 沉浸式状态栏设置 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only the translucent status bar bit and leaves the other window flags
		// alone. onCreate calls this only on KitKat and later.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Only the keyboard's search action with non-empty text starts a search. Returning false
		// lets the editor finish its default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String findbox=  et_quick_search.getText().toString();
			if (!TextUtils.isEmpty(findbox)) {
				if(index == 0){
					fragmentnotice.find(findbox);
				}else if(index == 1){//新品
					fragmentmesage.find(findbox);
				}
			}
		}
		return false;
	}
}
