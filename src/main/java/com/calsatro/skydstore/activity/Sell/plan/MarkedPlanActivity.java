/*
 * Shows and edits a year's sales plan as a grid. LoadSaleplanTask loads one overall row and, on
 * success, starts HousePlanTask, which fetches one row per house page by page; the pull-up footer
 * starts it again for later pages. Row r of the twelve-per-row edtList belongs with entry r of
 * totalEdtList, and row 0 is the overall plan. Two text watchers keep each pair in step, one
 * summing months into the total and one spreading a typed total over the months, guarded by the
 * shared mCheckMonth and mCheckTotal flags. Save buttons copy a row into arrays and SavePlanTask
 * posts it. Picking a year clears the grid and reloads.
 */
package com.calsatro.skydstore.activity.Sell.plan;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.domain.MarkedPlan;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.PullToRefreshView;
import com.calsatro.skydstore.view.PullToRefreshView.OnFooterRefreshListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售计划
 */
public class MarkedPlanActivity extends BaseActivity implements OnClickListener, OnFooterRefreshListener {
	private ImageButton backBtn;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Next page HousePlanTask will request. Each successful fetch increments it, so it reads 2
	 * right after the first page is shown. addInfo and HousePlanTask.onPostExecute rely on that
	 * value.
	 */
	private int page = 1;// 起始页码
	/**
	 * Read by SavePlanTask to pick the save action. It must be set before the task is executed.
	 */
	private int TAG = 1; // TAG等于1保存年度总计划，TAG等于2保存店铺计划
	/**
	 * Record count reported by the server. onLoad compares it with list.size() to decide whether
	 * more pages remain.
	 */
	private int total;// 记录总数
	/**
	 * House whose row is being saved. MyClick sets it from list, and SavePlanTask sends it only
	 * when TAG is 2.
	 */
	private String houseId;// 当前保存的店铺ID

	private TextView titleTxt;
	private TextView yearTxt;
	private TextView year2Txt;
	private TextView showRecardTxt;
	private TextView totalaRecardTxt;
	private LinearLayout infoLayout;
	private LinearLayout totalLayout;
	private LinearLayout seasonLayout;
	private RelativeLayout selectYearBtn;
	/**
	 * All houses loaded so far, in page order. It stays null until the first HousePlanTask
	 * response, and MyClick indexes into it.
	 */
	private List<MarkedPlan> list;
	private Dialog timeDialog;
	private DatePickerDialog.OnDateSetListener dateListener;

	/**
	 * Holds the last year chosen, so the next picker opens on that year.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Single loading dialog, created lazily by showProgressBar and dismissed by every task's
	 * onPostExecute.
	 */
	private Dialog dialog; // 菊花进度条
	/**
	 * Houses from the latest page only. update draws them, and onPostExecute empties the list
	 * afterwards, so the next page does not redraw old rows.
	 */
	private List<MarkedPlan> freshList = new ArrayList<MarkedPlan>();

	private List<EditText> edtList = new ArrayList<EditText>(); // 所有月份输入框
	/**
	 * Index 0 holds the row total and indexes 1 to 12 hold the months. getLinearLayoutValue fills
	 * it and SavePlanTask sends it as curr and curr1 to curr12.
	 */
	private String[] arrays = new String[13]; // 月度打包成数组上传服务器的值

	// 计算月合计标志
	private boolean mCheckMonth = true;
	// 计算总明细标志
	private boolean mCheckTotal = true;

	// 总合计(显示)
	private List<String> hejiList = new ArrayList<String>();

	// 总计划(从服务器加载)
	private List<String> saleList = new ArrayList<String>();

	/**
	 * Numeric keyboard that accepts a decimal point. It is used for every total field.
	 */
	private int intputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
	/**
	 * Index 0 is the overall total field, followed by one field per house in list order, so entry
	 * r matches row r of edtList.
	 */
	private List<EditText> totalEdtList = new ArrayList<EditText>(); // 合计编辑框

	/**
	 * The year text must be set in initView before LoadSaleplanTask runs, because the task sends
	 * that text as yearnum.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marketingplan);

		initView();
		datelistener();

		new LoadSaleplanTask().execute();
	}

	private void initView() {
		titleTxt = (TextView) findViewById(R.id.tv_common_title_other);
		titleTxt.setText("年度销售计划");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		yearTxt = (TextView) findViewById(R.id.tv_year);
		year2Txt = (TextView) findViewById(R.id.tv_year2);
		selectYearBtn = (RelativeLayout) findViewById(R.id.rl_choiceyear);
		showRecardTxt = (TextView) findViewById(R.id.tv_common_showRecord);
		totalaRecardTxt = (TextView) findViewById(R.id.tv_common_totalRecord);
		seasonLayout = (LinearLayout) findViewById(R.id.seasonLayout);
		totalLayout = (LinearLayout) findViewById(R.id.totalLayout);
		infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshView);

		// Both year labels start at the current year. The tasks read yearTxt, not calendar.
		String year = CommonUtils.getTime("yyyy");
		yearTxt.setText(year);
		year2Txt.setText(year);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Opens a DatePickerDialog on the remembered date. dateListener receives the choice and
		// triggers the reload.
		selectYearBtn.setOnClickListener(new OnClickListener() {
			/**
			 * 选择年度以后重新加载
			 */
			@Override
			public void onClick(View v) {
				timeDialog = new DatePickerDialog(MarkedPlanActivity.this, dateListener,
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				timeDialog.show();

				DatePicker dp = findDatePicker((ViewGroup) timeDialog.getWindow().getDecorView());
				// Hides the month and day columns, found by the platform's ids, leaving only
				// the year selectable. A column whose id is absent stays; when no
				// DatePicker is found, the full picker stays.
				if (dp != null) {
					View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
					if (month != null) month.setVisibility(View.GONE);
				}

				dp = findDatePicker((ViewGroup) timeDialog.getWindow().getDecorView());
				if (dp != null) {
					View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					if (day != null) day.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 菊花
	 */
	private void showProgressBar() {
		// Called from doInBackground, so the dialog work is posted to the UI thread. An existing
		// dialog is reused and shown again only if it is hidden.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(MarkedPlanActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/**
	 * 上拉加载
	 */
	private void onLoad() {
		// A null list means no house page has loaded yet. Equal counts mean every record is
		// already shown. In both cases the footer is released without a request.
		if (list == null || total == list.size()) {
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			new HousePlanTask().execute();
		}
	}

	/**
	 * The fixed headers and the overall row are built once, on the first page. Watchers are
	 * attached only after every field has its loaded text, so filling the grid does not trigger
	 * sums or redistribution.
	 */
	private void addView() {
		addHouse();
		addTotal();
		addInfo();

		// The position in each list becomes the watcher index. MyMothTextWatcher derives the row
		// as index / 12, and MyTotalTextWatcher uses its index as the row directly.
		for (int i = 0; i < edtList.size(); i++) {
			edtList.get(i).addTextChangedListener(new MyMothTextWatcher(i));
		}

		for (int i = 0; i < totalEdtList.size(); i++) {
			totalEdtList.get(i).addTextChangedListener(new MyTotalTextWatcher(i));
		}
	}

	/**
	 * Builds infoLayout children in a fixed order: 0 the quarter header, 1 the month names, 2 the
	 * editable overall row, 3 the allocated totals, and 4 onward the houses. getLinearLayoutValue
	 * reaches rows through these positions.
	 */
	private void addInfo() {
		int height = (int) getResources().getDimension(R.dimen.listview_item_height_one);
		int width = (int) getResources().getDimension(R.dimen.plan_item_width);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		int width2 = (int) getResources().getDimension(R.dimen.plan_item_width2);
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(width2, height);

		/**
		 * 添加头
		 */
		LinearLayout ly = new LinearLayout(this);
		ly.setLayoutParams(params);
		ly.setOrientation(LinearLayout.HORIZONTAL);
		String[] s = { "第一季度", "第二季度", "第三季度", "第四季度", "操作" };
		for (int i = 0; i < s.length; i++) {
			TextView tv = new TextView(this);
			tv.setBackground(ContextCompat.getDrawable(this, R.drawable.markplan_shap_border_total));
			tv.setTextColor(ContextCompat.getColor(this, R.color.white));
			tv.setText(s[i]);
			tv.setGravity(Gravity.CENTER);

			// 操作列宽度不同，
			if (i == 4) {
				// The fifth header cell, the operation column, uses the wider plan_item_width2.
				tv.setLayoutParams(param2);
			} else {
				tv.setLayoutParams(param);
			}

			ly.addView(tv);
		}
		infoLayout.addView(ly);
		/**
		 * 头添加完毕
		 */
		/**
		 * 添加月份行
		 */
		param.gravity = Gravity.CENTER;

		String[] s2 = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二" };
		LinearLayout ly2 = new LinearLayout(this);
		ly2.setLayoutParams(params);
		ly2.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < s2.length; i++) {
			TextView tv = new TextView(this);
			tv.setBackground(ContextCompat.getDrawable(this, R.drawable.markplan_shap_border));
			tv.setText(s2[i]);
			tv.setGravity(Gravity.CENTER);

			tv.setLayoutParams(param2);
			ly2.addView(tv);
		}
		infoLayout.addView(ly2);
		/**
		 * 添加总计划输入行
		 */
		View v = LayoutInflater.from(MarkedPlanActivity.this).inflate(R.layout.item_markplan_item, null);
		// The overall months come from saleList 1 to 12. These twelve fields become edtList row 0
		// and pair with the overall total field at totalEdtList 0.
		EditText et1 = (EditText) v.findViewById(R.id.editText1);
		et1.setText(saleList.get(1));
		et1.clearFocus();
		edtList.add(et1);

		EditText et2 = (EditText) v.findViewById(R.id.editText2);
		et2.setText(saleList.get(2));
		et2.clearFocus();
		edtList.add(et2);

		EditText et3 = (EditText) v.findViewById(R.id.editText3);
		et3.setText(saleList.get(3));
		et3.clearFocus();
		edtList.add(et3);

		EditText et4 = (EditText) v.findViewById(R.id.editText4);
		et4.setText(saleList.get(4));
		et4.clearFocus();
		edtList.add(et4);

		EditText et5 = (EditText) v.findViewById(R.id.editText5);
		et5.setText(saleList.get(5));
		et5.clearFocus();
		edtList.add(et5);

		EditText et6 = (EditText) v.findViewById(R.id.editText6);
		et6.setText(saleList.get(6));
		et6.clearFocus();
		edtList.add(et6);

		EditText et7 = (EditText) v.findViewById(R.id.editText7);
		et7.setText(saleList.get(7));
		et7.clearFocus();
		edtList.add(et7);

		EditText et8 = (EditText) v.findViewById(R.id.editText8);
		et8.setText(saleList.get(8));
		et8.clearFocus();
		edtList.add(et8);

		EditText et9 = (EditText) v.findViewById(R.id.editText9);
		et9.setText(saleList.get(9));
		et9.clearFocus();
		edtList.add(et9);

		EditText et10 = (EditText) v.findViewById(R.id.editText10);
		et10.setText(saleList.get(10));
		et10.clearFocus();
		edtList.add(et10);

		EditText et11 = (EditText) v.findViewById(R.id.editText11);
		et11.setText(saleList.get(11));
		et11.clearFocus();
		edtList.add(et11);

		EditText et12 = (EditText) v.findViewById(R.id.editText12);
		et12.setText(saleList.get(12));
		et12.clearFocus();
		edtList.add(et12);

		Button btn = (Button) v.findViewById(R.id.button1);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TAG = 1;
				// Passing -2 selects child 2 of both totalLayout and infoLayout, which are the
				// overall total field and the overall month row.
				getLinearLayoutValue(-2);
				new SavePlanTask().execute();
			}
		});

		infoLayout.addView(v);

		LinearLayout ly3 = new LinearLayout(this);
		ly3.setLayoutParams(params);
		ly3.setOrientation(LinearLayout.HORIZONTAL);
		// hejiList indexes 2 to 13 hold the server's allocated sums for months 1 to 12. They are
		// shown read-only beneath the overall row.
		for (int i = 2; i <= 13; i++) {
			TextView tv = new TextView(this);
			tv.setBackground(ContextCompat.getDrawable(this, R.drawable.markplan_shap_border));
			tv.setText(hejiList.get(i));
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(param2);
			ly3.addView(tv);
		}
		infoLayout.addView(ly3);

		addInfo(list);
	}

	/**
	 * Builds totalLayout children in a fixed order: 0 the header, 1 a blank cell, 2 the editable
	 * overall total, 3 the allocated total, then one field per house. getLinearLayoutValue reads
	 * child index + 4.
	 */
	private void addTotal() {
		int height = (int) getResources().getDimension(R.dimen.listview_item_height_one);
		int width = (int) getResources().getDimension(R.dimen.plan_item_width2);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);

		TextView tv = new TextView(this);
		tv.setText("合计");
		tv.setTextColor(ContextCompat.getColor(this, R.color.white));
		tv.setBackground(ContextCompat.getDrawable(this, R.drawable.markplan_shap_border_total));
		tv.setLayoutParams(param);
		tv.setGravity(Gravity.CENTER);
		totalLayout.addView(tv);

		TextView tv2 = new TextView(this);
		tv2.setBackground(ContextCompat.getDrawable(this, R.drawable.markplan_shap_border));
		tv2.setGravity(Gravity.CENTER);
		tv2.setLayoutParams(param);
		totalLayout.addView(tv2);

		// 可编辑
		EditText tv3 = new EditText(this);
		// The overall total field, filled from saleList 0. Its hint shows 0 when it is empty.
		tv3.setBackground(ContextCompat.getDrawable(this, R.drawable.markplan_shap_border));
		tv3.setLayoutParams(param);
		tv3.setHint("0");
		tv3.setText(saleList.get(0));

		tv3.setInputType(intputType);
		tv3.setTextSize(14);
		tv3.setGravity(Gravity.CENTER);

		totalLayout.addView(tv3);
		totalEdtList.add(tv3);

		// 不可编辑
		TextView tv4 = new TextView(this);
		// The allocated year total, hejiList 1. It is not editable.
		tv4.setBackground(ContextCompat.getDrawable(this, R.drawable.markplan_shap_border));
		tv4.setGravity(Gravity.CENTER);
		tv4.setText(hejiList.get(1));
		tv4.setLayoutParams(param);
		totalLayout.addView(tv4);

		addTotal(list);
	}

	/**
	 * Builds the left column: four fixed labels aligned with the four fixed rows, then one house
	 * name per row.
	 */
	private void addHouse() {
		int height = (int) getResources().getDimension(R.dimen.listview_item_height_one);
		int width = (int) getResources().getDimension(R.dimen.plan_item_width2);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);

		TextView tv = new TextView(this);
		tv.setLayoutParams(param);
		tv.setTextColor(ContextCompat.getColor(this, R.color.white));
		tv.setBackground(ContextCompat.getDrawable(this, R.drawable.markplan_shap_border_total));
		tv.setText("季节");
		tv.setGravity(Gravity.CENTER);
		seasonLayout.addView(tv);

		TextView tv2 = new TextView(this);
		tv2.setBackground(ContextCompat.getDrawable(this, R.drawable.markplan_shap_border));
		tv2.setLayoutParams(param);
		tv2.setText("月份");
		tv2.setGravity(Gravity.CENTER);
		seasonLayout.addView(tv2);

		TextView tv3 = new TextView(this);
		tv3.setBackground(ContextCompat.getDrawable(this, R.drawable.markplan_shap_border));
		tv3.setLayoutParams(param);
		tv3.setText("计划任务");
		tv3.setGravity(Gravity.CENTER);
		seasonLayout.addView(tv3);

		TextView tv4 = new TextView(this);
		tv4.setBackground(ContextCompat.getDrawable(this, R.drawable.markplan_shap_border));
		tv4.setLayoutParams(param);
		tv4.setText("已分配");
		tv4.setGravity(Gravity.CENTER);
		seasonLayout.addView(tv4);

		addHouse(list);
	}

	/**
	 * Loaded values equal to the string "0" become empty, so the field shows nothing. Any other
	 * value goes through ArithUtils.format with a first argument of 0.
	 */
	private String FormatNumber(String text) {
		return ("0".equals(text)) ? "" : ArithUtils.format(0, text);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The 100 ms delay runs onLoad on the UI thread after the footer callback returns.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 100);
	}

	/**
	 * Appends only the houses from the latest page to the three columns, then attaches watchers by
	 * position across all fields.
	 */
	private void update() {
		addHouse(freshList);
		addTotal(freshList);
		addInfo(freshList);

		for (int i = 0; i < edtList.size(); i++) {
			edtList.get(i).removeTextChangedListener(new MyMothTextWatcher(i));
			edtList.get(i).addTextChangedListener(new MyMothTextWatcher(i));
		}

		for (int i = 0; i < totalEdtList.size(); i++) {
			totalEdtList.get(i).removeTextChangedListener(new MyTotalTextWatcher(i));
			totalEdtList.get(i).addTextChangedListener(new MyTotalTextWatcher(i));
		}
	}

	private void addHouse(List<MarkedPlan> lists) {
		int height = (int) getResources().getDimension(R.dimen.listview_item_height_one);
		int width = (int) getResources().getDimension(R.dimen.plan_item_width2);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
		for (int i = 0; i < lists.size(); i++) {
			TextView tv = new TextView(this);
			tv.setBackground(ContextCompat.getDrawable(this, R.drawable.markplan_shap_border));
			tv.setLayoutParams(param);
			tv.setText(lists.get(i).getHouseName());
			tv.setGravity(Gravity.CENTER);
			seasonLayout.addView(tv);
		}
	}

	private void addTotal(List<MarkedPlan> lists) {
		int height = (int) getResources().getDimension(R.dimen.listview_item_height_one);
		int width = (int) getResources().getDimension(R.dimen.plan_item_width2);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);

		for (int i = 0; i < lists.size(); i++) {
			EditText tv = new EditText(this);
			tv.setBackground(ContextCompat.getDrawable(this, R.drawable.markplan_shap_border));
			tv.setLayoutParams(param);
			// House total fields select all their text on focus, so typing replaces the value.
			tv.setSelectAllOnFocus(true);
			tv.setGravity(Gravity.CENTER);
			tv.setInputType(intputType);
			tv.setTextSize(14);
			totalLayout.addView(tv);

			// The text is set after the field is added and before any watcher exists, so loading a
			// value triggers no redistribution.
			tv.setText(FormatNumber(lists.get(i).getTotal()));
			totalEdtList.add(tv);
		}
	}

	/**
	 * 添加每月份计划
	 */
	private void addInfo(List<MarkedPlan> lists) {
		// Each house row adds twelve fields to edtList in month order, so house i occupies edtList
		// positions (i + 1) * 12 to (i + 1) * 12 + 11 after row 0.
		for (int i = 0; i < lists.size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.item_markplan_item, null);

			EditText et1 = (EditText) view.findViewById(R.id.editText1);
			edtList.add(et1);
			et1.setText(FormatNumber(lists.get(i).getJan()));

			EditText et2 = (EditText) view.findViewById(R.id.editText2);
			edtList.add(et2);
			et2.setText(FormatNumber(lists.get(i).getFeb()));

			EditText et3 = (EditText) view.findViewById(R.id.editText3);
			edtList.add(et3);
			et3.setText(FormatNumber(lists.get(i).getMar()));

			EditText et4 = (EditText) view.findViewById(R.id.editText4);
			edtList.add(et4);
			et4.setText(FormatNumber(lists.get(i).getApr()));

			EditText et5 = (EditText) view.findViewById(R.id.editText5);
			edtList.add(et5);
			et5.setText(FormatNumber(lists.get(i).getMay()));

			EditText et6 = (EditText) view.findViewById(R.id.editText6);
			edtList.add(et6);
			et6.setText(FormatNumber(lists.get(i).getJune()));

			EditText et7 = (EditText) view.findViewById(R.id.editText7);
			edtList.add(et7);
			et7.setText(FormatNumber(lists.get(i).getJuly()));

			EditText et8 = (EditText) view.findViewById(R.id.editText8);
			edtList.add(et8);
			et8.setText(FormatNumber(lists.get(i).getAug()));

			EditText et9 = (EditText) view.findViewById(R.id.editText9);
			edtList.add(et9);
			et9.setText(FormatNumber(lists.get(i).getSept()));

			EditText et10 = (EditText) view.findViewById(R.id.editText10);
			edtList.add(et10);
			et10.setText(FormatNumber(lists.get(i).getOct()));

			EditText et11 = (EditText) view.findViewById(R.id.editText11);
			edtList.add(et11);
			et11.setText(FormatNumber(lists.get(i).getNov()));

			EditText et12 = (EditText) view.findViewById(R.id.editText12);
			edtList.add(et12);
			et12.setText(FormatNumber(lists.get(i).getDec()));

			Button btn = (Button) view.findViewById(R.id.button1);
			// page has already been incremented by the fetch. On the first page (2 - 2) * 12 + i
			// gives i, and on the second page it gives 12 + i. These match list positions when
			// each earlier page added twelve houses.
			btn.setOnClickListener(new MyClick((page - 2) * 12 + i));

			infoLayout.addView(view);
		}
	}

	/**
	 * 时间选择监听类
	 */
	private void datelistener() {
		// Only the year is used. Month and day are ignored.
		dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				yearTxt.setText(year + "");
				year2Txt.setText(year + "");
				calendar.set(Calendar.YEAR, year);

				// One listener instance serves every dialog, and every date set reloads the
				// chosen year.
				totalLayout.removeAllViews();
				seasonLayout.removeAllViews();
				infoLayout.removeAllViews();
				// Field lists are cleared only once a house page has loaded, that is, once list
				// exists. The views are removed in every case.
				if (list != null) {
					edtList.clear();
					totalEdtList.clear();
					freshList.clear();
					list.clear();
				}
				// Resetting to 1 makes the next HousePlanTask response count as a first load (page
				// becomes 2), so addView rebuilds the headers.
				page = 1;
				new LoadSaleplanTask().execute();
			}
		};
	}

	/*
	 * 递归查找视图中的DatePicker
	 * 
	 * @param group
	 * @return
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search over the children. It returns the first DatePicker found, or null for
		// a null group or when none exists.
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * Fetches the year's overall plan. A non-null result means saleList was filled, and only then
	 * is the house list fetched.
	 */
	private class LoadSaleplanTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result covers a syserror reply, a result other than 1, or an exception. The
			// chain stops and the loading dialog is closed.
			if (result == null) {
				LoadingDialog.setLoadingDialogDismiss(dialog);
			} else {
				new HousePlanTask().execute();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// The progress call is safe from the background thread because showProgressBar posts
			// to the UI thread.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("yearnum", yearTxt.getText().toString());

				String response = HttpUtils.doPostBuy("loadsaleplan", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(MarkedPlanActivity.this, "", "", syserror);
						}
					});
				} else {
					int result = json.getInt("result");
					if (result == 1) {
						// CURR为总计划，CURR1-CURR12为各月计划
						saleList.clear();
						// saleList ends with 13 entries: index 0 is CURR, the year total, and
						// indexes 1 to 12 are CURR1 to CURR12. addTotal and addInfo read it by
						// these positions.
						saleList.add(json.getString("CURR"));
						for (int i = 1; i < 13; i++) {
							saleList.add(json.getString("CURR" + i));
						}

						return "success";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Also reached when result is not 1, with no message shown.
			return null;
		}
	}

	/**
	 * Fetches one page of house plans plus the server's totals. It appends the rows to list and
	 * freshList, then draws either the full grid or the new rows.
	 */
	private class HousePlanTask extends AsyncTask<String, List<String>, List<MarkedPlan>> {
		@Override
		protected void onPostExecute(List<MarkedPlan> result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);

			// page == 2 means the first page was just fetched, so the grid is built even with no
			// houses. Later pages draw only when list is non-empty.
			if (result != null && (result.size() != 0 || page == 2)) {
				showRecardTxt.setText(list.size() + "");
				totalaRecardTxt.setText(total + "");

				if (page == 2) {
					// 第一次加载
					addView();
				} else {
					// 上拉加载
					update();
				}
				// Every freshList entry is also in list, so this empties freshList once its rows
				// are drawn.
				freshList.removeAll(list);
			} else if (list == null || list.isEmpty()) {
				// Shown when a request failed and nothing has loaded yet.
				showRecardTxt.setText("0");
				totalaRecardTxt.setText("0");
			}
			// The footer is released on every outcome, including failures.
			mPullToRefreshView.onFooterRefreshComplete();
		}

		@Override
		protected List<MarkedPlan> doInBackground(String... params) {
			// Page, rows and year are read at run time, so an earlier task's page++ affects the
			// next request.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("yearnum", yearTxt.getText().toString());

				String response = HttpUtils.doPostBuy("houseplanlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);

				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(MarkedPlanActivity.this, "", "", syserror);
						}
					});
				} else {
					// hejiList is rebuilt on every page: index 0 is the record count, 1 is
					// totalcurr, and 2 to 13 are totalcurr1 to totalcurr12.
					hejiList.clear();

					total = json.getInt("total");
					hejiList.add(json.getString("total"));

					hejiList.add(ArithUtils.format(0, json.getString("totalcurr")));
					hejiList.add(ArithUtils.format(0, json.getString("totalcurr1")));
					hejiList.add(ArithUtils.format(0, json.getString("totalcurr2")));
					hejiList.add(ArithUtils.format(0, json.getString("totalcurr3")));
					hejiList.add(ArithUtils.format(0, json.getString("totalcurr4")));
					hejiList.add(ArithUtils.format(0, json.getString("totalcurr5")));
					hejiList.add(ArithUtils.format(0, json.getString("totalcurr6")));
					hejiList.add(ArithUtils.format(0, json.getString("totalcurr7")));
					hejiList.add(ArithUtils.format(0, json.getString("totalcurr8")));
					hejiList.add(ArithUtils.format(0, json.getString("totalcurr9")));
					hejiList.add(ArithUtils.format(0, json.getString("totalcurr10")));
					hejiList.add(ArithUtils.format(0, json.getString("totalcurr11")));
					hejiList.add(ArithUtils.format(0, json.getString("totalcurr12")));

					// page advances before the rows are parsed, once the response has no syserror.
					page++;

					if (list == null) {
						list = new ArrayList<MarkedPlan>();
					}
					// With no house rows the task returns the empty list, so the first page still
					// builds the overall plan row.
					if (total > 0) {
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String houseId = obj.getString("HOUSEID");
							String houseName = obj.getString("HOUSENAME");
							// Inside the loop, total is this row's CURR string and shadows the
							// record-count field.
							String total = obj.getString("CURR");
							String curr1 = obj.getString("CURR1");
							String curr2 = obj.getString("CURR2");
							String curr3 = obj.getString("CURR3");
							String curr4 = obj.getString("CURR4");
							String curr5 = obj.getString("CURR5");
							String curr6 = obj.getString("CURR6");
							String curr7 = obj.getString("CURR7");
							String curr8 = obj.getString("CURR8");
							String curr9 = obj.getString("CURR9");
							String curr10 = obj.getString("CURR10");
							String curr11 = obj.getString("CURR11");
							String curr12 = obj.getString("CURR12");
							MarkedPlan plan = new MarkedPlan(houseId, houseName, total, curr1, curr2, curr3, curr4,
									curr5, curr6, curr7, curr8, curr9, curr10, curr11, curr12);
							list.add(plan);
							freshList.add(plan);
						}
					}
					// The accumulated list is returned, not just this page, so onPostExecute's
					// size check reflects all loaded houses.
					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// A null result means a syserror reply or an exception.
			return null;
		}
	}

	/**
	 * Copies one grid row into arrays. Index -2 is the overall row and i is house i, because both
	 * layouts have fixed children before the house rows. Empty cells become "0.00". The cast
	 * requires the inflated row's first twelve children to be the month EditTexts.
	 */
	private void getLinearLayoutValue(int index) {
		// 合计
		TextView tv = (TextView) totalLayout.getChildAt(index + 4);
		String total = tv.getText().toString();
		if (TextUtils.isEmpty(total)) {
			total = "0.00";
		}
		arrays[0] = total;

		// Same offset as totalLayout: index + 4, so -2 gives the overall row at child 2 and house
		// 0 is at child 4.
		LinearLayout linear = (LinearLayout) infoLayout.getChildAt(index + 4);
		for (int i = 0; i < 12; i++) {
			EditText et = (EditText) linear.getChildAt(i);
			String demp = et.getText().toString();
			if (TextUtils.isEmpty(demp)) {
				demp = "0.00";
			}
			arrays[i + 1] = demp;
		}
	}

	/**
	 * 保存计划任务
	 */
	private class SavePlanTask extends AsyncTask<String, List<String>, String> {
		/**
		 * Only closes the loading dialog. The server's message or error was already shown from
		 * doInBackground.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		/**
		 * Reads TAG, houseId and arrays when it runs, so the click handler sets all three before
		 * execute.
		 */
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("yearnum", yearTxt.getText().toString());
				String action = null;
				// TAG 1 saves the overall plan. TAG 2 saves one house and adds its houseid.
				if (TAG == 1) {
					action = "savesaleplan";
				} else if (TAG == 2) {
					action = "savehouseplan";
					jsonObject.put("houseid", houseId);
				}

				jsonObject.put("curr", arrays[0]);
				jsonObject.put("curr1", arrays[1]);
				jsonObject.put("curr2", arrays[2]);
				jsonObject.put("curr3", arrays[3]);
				jsonObject.put("curr4", arrays[4]);
				jsonObject.put("curr5", arrays[5]);
				jsonObject.put("curr6", arrays[6]);
				jsonObject.put("curr7", arrays[7]);
				jsonObject.put("curr8", arrays[8]);
				jsonObject.put("curr9", arrays[9]);
				jsonObject.put("curr10", arrays[10]);
				jsonObject.put("curr11", arrays[11]);
				jsonObject.put("curr12", arrays[12]);

				String response = HttpUtils.doPostBuy(action, jsonObject, 0);
				JSONObject json = new JSONObject(response);

				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(MarkedPlanActivity.this, "", "", syserror);
						}
					});
				} else {
					// On success the server's msg text is shown as a toast.
					final String msg = json.getString("msg");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * Save button for a house row. index is that house's position in list and its row offset for
	 * getLinearLayoutValue.
	 */
	private class MyClick implements OnClickListener {

		int index;

		public MyClick(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			TAG = 2;
			// The house id is looked up in list at click time, using the index fixed when the row
			// was built.
			houseId = list.get(index).getHouseId();
			getLinearLayoutValue(index);
			new SavePlanTask().execute();
		}
	}

	/**
	 * 日期选择对话框，标题显示所选年份
	 * 
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {

		/**
		 * Keeps DatePickerDialog's behaviour and adds a title update.
		 */
		public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			// On each wheel change, sets the title of the dialog held in timeDialog to the year
			// followed by 年.
			timeDialog.setTitle(year + "年");
		}
	}

	// 月计划输入框
	public class MyMothTextWatcher implements TextWatcher {

		/**
		 * Position in edtList: row index / 12, month index % 12.
		 */
		private int index;

		public MyMothTextWatcher(int index) {
			this.index = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// A lone "." or empty text is ignored, so partial input does not reach ArithUtils.
			String mString = s.toString();
			if (TextUtils.isEmpty(mString) || mString.equals(".")) {
				return;
			}

			// For index 27: row 2 (the second house) and month 3.
			int lineNum = index % 12;
			int rowNum = (int) Math.floor(index / 12);
			String tmp = edtList.get(rowNum * 12 + lineNum).getText().toString();
			if (TextUtils.isEmpty(tmp)) {
			}
			// This is false while MyTotalTextWatcher is writing months, so its twelve setText
			// calls do not recompute the total.
			if (mCheckMonth) {
				// Clearing mCheckTotal keeps the setText below from triggering MyTotalTextWatcher,
				// which would spread the total back over the months.
				mCheckTotal = false;
				String tmpTotal = "0";
				// Sums all twelve months of the row, counting empty fields as 0. For months of
				// 100, 200 and ten empty fields, the total becomes 300 formatted by
				// ArithUtils.format.
				for (int i = 0; i < 12; i++) {
					String text = edtList.get(rowNum * 12 + i).getText().toString();
					if (TextUtils.isEmpty(text)) {
						text = "0";
					}
					tmpTotal = ArithUtils.add2(tmpTotal, text);
				}
				EditText tv = totalEdtList.get(rowNum);
				tv.setText(ArithUtils.format(0, tmpTotal));
				mCheckTotal = true;
			}
		}
	}

	// 总计划输入框
	public class MyTotalTextWatcher implements TextWatcher {

		/**
		 * Row index, shared by totalEdtList and the row's twelve-field block in edtList.
		 */
		private int index;

		public MyTotalTextWatcher(int index) {
			this.index = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String inputTotalCurr = s.toString();
			if (TextUtils.isEmpty(inputTotalCurr) || inputTotalCurr.equals(".")) {
				return;
			}
			String tmp = totalEdtList.get(index).getText().toString();
			// This is false while MyMothTextWatcher writes the total, so a sum written by the
			// month watcher is not redistributed.
			if (mCheckTotal) {
				mCheckMonth = false;

				// Divides the total by 12 through ArithUtils.div2 with arguments 2 and 3. leftCurr
				// is whatever twelve of those shares leave over.
				String everyMonthCurr = ArithUtils.div2(tmp, "12", 2, 3);
				// If div2 returned 8.33 for a total of 100, twelve shares make 99.96 and leftCurr
				// is 0.04.
				String leftCurr = ArithUtils.sub(inputTotalCurr, ArithUtils.mul2(everyMonthCurr, "12", 2));

				// 总额平均分到12个月，余数计入12月
				for (int j = 0; j < 12; j++) {
					// December receives the share plus leftCurr. In the example above that is
					// 8.37, so the twelve months add back up to the typed total.
					if (j == 11) {
						edtList.get(index * 12 + 11).setText(ArithUtils.add2(everyMonthCurr, leftCurr));
					} else {
						edtList.get(index * 12 + j).setText(everyMonthCurr);
					}
				}

				mCheckMonth = true;
			}
		}
	}
}
