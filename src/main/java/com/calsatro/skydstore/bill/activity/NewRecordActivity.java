/*
 * Shows one Jxchz record from the starting intent as a read-only detail page, and lets a tap on
 * the row open NewAddBookActivity for editing when the record allows it. onCreate sets up the
 * window and tints the status bar from colorTag through jugeTint. Then initView reads the intent
 * and fills the views, and setListner wires the taps; initView must run first because the
 * listeners read record and rowLayout. The last initialised page is kept in a static field that
 * getInstance exposes and onDestroy clears. The same getQichu value both shows the check row and
 * blocks editing.
 */
package com.calsatro.skydstore.bill.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.domain.Jxchz;

import java.text.DecimalFormat;

public class NewRecordActivity extends Activity {
	/**
	 * Two-decimal formatter for the amount, created in initView; with the pattern #0.00 a value of
	 * 3.5 prints as 3.50.
	 */
	private DecimalFormat df;
	private RelativeLayout rowLayout;
	private RelativeLayout checkLayout;

	private ImageButton backBtn;
	private TextView dateshowTv;
	private TextView salesTv;
	private TextView diaoruTv;
	private TextView amountTv;
	private TextView sort2Tv;
	private TextView monthDayTv;
	private TextView checkManTv;
	private TextView checkManLabelTv;
	private TextView retailTv;
	private String checkMan;
	private ImageView iconImage;
	/**
	 * Record deserialised from the "image" extra; every shown field and every edit check reads
	 * from it, so the starting intent must carry it.
	 */
	private Jxchz record;
	/**
	 * Static handle to the most recently initialised page, read through getInstance.
	 */
	private static NewRecordActivity instance;
	/**
	 * Hex colour string used for the header background and the status bar tint, and passed on to
	 * the edit page; it is assigned in onCreate before jugeTint reads it.
	 */
	private String colorTag;
	private String pageTag2;
	private String bookid;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
		setContentView(R.layout.activity_new_record);

		// setTranslucentStatus uses a flag that exists from API 19, so it is called only on KitKat
		// and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		colorTag = "#3c444e";
		if (TextUtils.isEmpty(colorTag)) {
			colorTag = "#3c444e";
		}
		// jugeTint reads colorTag, so colorTag has to be assigned above before this tint setup.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		jugeTint(tintManager);

		initView();
		setListner();
	}

	//	页面初始化
	public void initView() {
		// This is set again on every initView, so getInstance returns the last initialised
		// instance, or null before any and once that one is destroyed.
		instance = this;
		rowLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		checkLayout = (RelativeLayout) findViewById(R.id.rl1_check);

		// Color.parseColor needs a valid colour string, so an empty tag takes the default before
		// it is parsed.
		if (TextUtils.isEmpty(colorTag)) {
			colorTag = "#3c444e";
			checkLayout.setBackgroundColor(Color.parseColor(colorTag));
		} else {
			checkLayout.setBackgroundColor(Color.parseColor(colorTag));
		}

		backBtn = (ImageButton) findViewById(R.id.btn_back_gv_aa);
		sort2Tv = (TextView) findViewById(R.id.search_keytype2);
		monthDayTv = (TextView) findViewById(R.id.search_keytype);
		checkManLabelTv = (TextView) findViewById(R.id.tv_wareouth_notedate2);
		checkManTv = (TextView) findViewById(R.id.llom4);
		salesTv = (TextView) findViewById(R.id.search_keytypea);
		diaoruTv = (TextView) findViewById(R.id.tv_wareouth_notenumber);
		amountTv = (TextView) findViewById(R.id.tv_wareouth_notedate);
		retailTv = (TextView) findViewById(R.id.tv_wareouth_notenumber2);
		iconImage = (ImageView) findViewById(R.id.listitem_image);

		// bookid and colorTag are forwarded to the edit page when the row is tapped.
		bookid = getIntent().getStringExtra("bookid");
		pageTag2 = getIntent().getStringExtra("pagetag2");
		record = (Jxchz) getIntent().getSerializableExtra("image");
//		进行判断是否有审核
		checkMan = record.getQichu();
		// TextUtils.isEmpty is true for both null and an empty string, so either case hides the
		// label and the value together.
		if (TextUtils.isEmpty(checkMan) || checkMan.equals("")) {
			checkManLabelTv.setVisibility(View.GONE);
			checkManTv.setVisibility(View.GONE);
		} else {
			checkManLabelTv.setVisibility(View.VISIBLE);
			checkManTv.setVisibility(View.VISIBLE);
			checkManTv.setText(checkMan);
		}

		df = new DecimalFormat("#0.00");
//         日期显示逻辑
		id = record.getSort1();
		String dateString = record.getSort5();
		// Expects sort5 laid out as yyyy-MM-dd or longer: characters 5-6 give the month and 8-9
		// the day, so a string shorter than ten characters throws here.
		String month = dateString.substring(5, 7);
		String dayString = dateString.substring(8, 10);
		monthDayTv.setText(month + "月" + dayString + "日");
		salesTv.setText(record.getLingshou());
		diaoruTv.setText(record.getDiaoru());
		sort2Tv.setText(record.getSort2());
		// When sort3 is exactly "0" or "0.00", sort4 is shown negated, so a sort4 of 3.5 shows
		// -3.50. Otherwise sort3 is shown, as 3.50 for 3.5, only if sort4 is "0" or "0.00", and
		// amountTv is left unchanged when both are non-zero. Other zero spellings such as "0.0" do
		// not count as zero.
		if (record.getSort3().equals("0") || record.getSort3().equals("0.00")) {
			String sort = record.getSort4();
			amountTv.setText("-" + df.format(Double.parseDouble(sort)));
		} else {
			if (record.getSort4().equals("0") || record.getSort4().equals("0.00")) {
				String sort = record.getSort3();
				amountTv.setText(df.format(Double.parseDouble(sort)));
			}

		}
		retailTv.setText(record.getRetail());
		// Runs after record is set, since the icon choice reads getJingxiao.
		setImgdaDe();
	}

	public static NewRecordActivity getInstance() {
		return instance;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the handle only when it still points at this page, so destroying an older page
		// does not wipe a newer one that has since registered itself.
		if (instance == this) {
			instance = null;
		}
	}

	public void setListner() {
		// The checks run in order. A getChushi of "0" blocks first, then a non-empty getQichu
		// blocks. Only after both must MainActivity.epname equal getQimo for the edit page to
		// open, and each refusal shows its own toast.
		rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (record.getChushi().equals("0")) {
					BookUtility.showVipInfoToast("已转账账本 不允许操作!");
				} else if (TextUtils.isEmpty(record.getQichu())) {
					// 只有自己创建的记录才能进入编辑
					if (MainActivity.epname.equals(record.getQimo())) {
						Intent intent = new Intent();
						intent.setClass(NewRecordActivity.this, NewAddBookActivity.class);
						intent.putExtra("bookid", bookid);
						intent.putExtra("image", record);
						intent.putExtra("pagetag", "bb");
						intent.putExtra("pagetag2", "cc");
						intent.putExtra("colorTag", colorTag);
						startActivity(intent);
					} else {
						BookUtility.showVipInfoToast("不是自己的记录不允许操作!");
					}
				} else {
					BookUtility.showVipInfoToast("已审核的不允许操作!");
				}
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	//	图标的显示
	public void setImgdaDe() {
		// Maps getJingxiao values "0" to "29" onto icon_addtype1 to icon_addtype30, one number
		// higher than the code, so "12" shows icon_addtype13; any other string falls back to
		// icon_addtype1.
		if (record.getJingxiao().equals("0")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype1));
		} else if (record.getJingxiao().equals("1")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype2));
		} else if (record.getJingxiao().equals("2")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype3));
		} else if (record.getJingxiao().equals("3")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype4));
		} else if (record.getJingxiao().equals("4")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype5));
		} else if (record.getJingxiao().equals("5")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype6));
		} else if (record.getJingxiao().equals("6")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype7));
		} else if (record.getJingxiao().equals("7")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype8));
		} else if (record.getJingxiao().equals("8")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype9));
		} else if (record.getJingxiao().equals("9")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype10));
		} else if (record.getJingxiao().equals("10")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype11));
		} else if (record.getJingxiao().equals("11")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype12));
		} else if (record.getJingxiao().equals("12")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype13));
		} else if (record.getJingxiao().equals("13")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype14));
		} else if (record.getJingxiao().equals("14")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype15));
		} else if (record.getJingxiao().equals("15")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype16));
		} else if (record.getJingxiao().equals("16")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype17));
		} else if (record.getJingxiao().equals("17")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype18));
		} else if (record.getJingxiao().equals("18")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype19));
		} else if (record.getJingxiao().equals("19")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype20));
		} else if (record.getJingxiao().equals("20")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype21));
		} else if (record.getJingxiao().equals("21")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype22));
		} else if (record.getJingxiao().equals("22")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype23));
		} else if (record.getJingxiao().equals("23")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype24));
		} else if (record.getJingxiao().equals("24")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype25));
		} else if (record.getJingxiao().equals("25")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype26));
		} else if (record.getJingxiao().equals("26")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype27));
		} else if (record.getJingxiao().equals("27")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype28));
		} else if (record.getJingxiao().equals("28")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype29));
		} else if (record.getJingxiao().equals("29")) {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype30));
		} else {
			iconImage.setBackground(getResources().getDrawable(R.drawable.icon_addtype1));
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		// The flag change takes effect only once the edited params are handed back through
		// setAttributes below.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Turning on sets the translucent-status bit with OR; turning off clears just that bit
		// with AND NOT, leaving the other window flags as they were.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void jugeTint(SystemBarTintManager tintManager) {
		// Matches colorTag by exact, case-sensitive string against fifteen base_circlecolor
		// resources, so #2babee gives base_circlecolor3. Any unmatched value falls back to
		// base_circlecolor1, the same resource the default #3c444e selects.
		if (colorTag.equals("#3c444e")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor1);//通知栏所需颜色
		} else if (colorTag.equals("#8b572a")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor2);
		} else if (colorTag.equals("#2babee")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor3);
		} else if (colorTag.equals("#b8bd00")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor4);
		} else if (colorTag.equals("#0091a2")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor5);
		} else if (colorTag.equals("#e44856")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor6);
		} else if (colorTag.equals("#d85146")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor7);
		} else if (colorTag.equals("#ff885a")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor8);
		} else if (colorTag.equals("#ff9934")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor9);
		} else if (colorTag.equals("#f9c051")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor10);
		} else if (colorTag.equals("#065381")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor11);
		} else if (colorTag.equals("#0174b8")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor12);
		} else if (colorTag.equals("#3e5ea1")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor13);
		} else if (colorTag.equals("#00605e")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor14);
		} else if (colorTag.equals("#52a642")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor15);
		} else {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor1);
		}
	}
}
