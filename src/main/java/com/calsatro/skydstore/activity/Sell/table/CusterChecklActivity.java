/*
 * Shows a per-customer sales reconciliation report: summary figures, two pie charts, a bar chart
 * and a paged, sortable table that scrolls sideways. onCreate builds the views, takes the date
 * range from the intent, wires the listeners and starts PrepareTask. PrepareTask fetches the
 * summary and, on success, starts CustCheckListTask for one page of rows. Each page is appended to
 * a copy of list, which then replaces list and the adapter's data, and the totals and charts are
 * redrawn. Scrolling to the end calls onLoad for the next page. Changing the sort column or date
 * range resets page to 1, empties the rows and starts PrepareTask again.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.umeng.socialize.UMShareAPI;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.CustCheckActivity;
import com.calsatro.skydstore.activity.CustomerMXActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.httpUtil.HttpUtilRetrofit;
import com.calsatro.skydstore.httpUtil.httpinterface.HttpResult;
import com.calsatro.skydstore.utils.AppUtility;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.AttachUtil;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShareUtils;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.DragTopLayout;
import com.calsatro.skydstore.view.MyCuScrollView;
import com.calsatro.skydstore.view.MyMarkerView4;
import com.calsatro.skydstore.view.MyScroll2Activity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles toolbar taps through onClick and slice taps on mChart13 through onValueSelected. The
 * column header labels use MyClick instead, and the list uses MyScrollListener for paging.
 */
public class CusterChecklActivity extends MyScroll2Activity implements View.OnClickListener, OnChartValueSelectedListener {

	private LinearLayout time_piechart;
	private TextView pfTxt;// 客户数
	private TextView lsTxt;// 应收
	private TextView lrTxt;// 已收
	private TextView lrlTxt;// 回款率
	private TextView jfPanTxt;// 欠款客户数
	private TextView xsJinTxt;// 期末
	private TextView nameTxt, rateTxt, numberTxt, custName_tv;
	private View yan1view;
	CusterChecklAdapter adapter;
	private Context mContext;
	private LayoutInflater inFlater;
	private String kehuNumberString;// 客户数
	private String qiankkehunumString;// 欠款客户数
	private String yinshouString;// 应收
	private String yishouString;// 已收
	private List<Map<String, String>> list;
	private Map<String, String> map;
	private Map<String, String> currMap;
	private Dialog getPictureDiaLog;
	private TextView startTimeTv, endTimeTv;
	/**
	 * Next page number that CustCheckListTask requests. It starts at 1, goes up only after a reply
	 * whose total is above zero, and is set back to 1 whenever a new query starts.
	 */
	private int page = 1;
	/**
	 * Sent as "qkid" in the list and share requests. In filter mode it comes from the intent
	 * extra, with 2 as the default when the extra is absent.
	 */
	private int qkid = 2;
	/**
	 * Row count reported by the last list reply. onLoad compares it with the size of list to
	 * decide whether another page is needed.
	 */
	private int total;
	/**
	 * Start and end of the range as yyyy-MM-dd text. They are sent as mindate and maxdate, prefill
	 * the custom range dialog and are passed to the filter screen.
	 */
	private String time0, time1;
	private PieChart mChart13;
	private BarChart mChart2;
	Typeface tf;
	private TextView TotalQCCurrTxt;
	private TextView TotalXSAmtTxt;
	private TextView TotalXSCurrTxt;
	private TextView TotalXTAmtTxt;
	private TextView TotalXTCurrTxt;
	private TextView TotalYSCurrTxt;
	private TextView TotalZRCurrTxt;
	private TextView TotalYSJETxt;
	private TextView TotalYSEDCurrTxt;
	private TextView TotalQMCurrTxt;
	/**
	 * Last non-zero horizontal offset read from the header scroll view. addHViews applies it to
	 * new rows when the header reads 0, and each finished page load resets it to 0.
	 */
	private int tag = 0;
	// 总条数
	private TextView totalRecord;
	// 已加载条数
	private TextView showRecord;
	private View footer;
	// 最后一个可见的item
	private int lastVisibleItem;
	// 总共的item
	private int totalItemCount;
	/**
	 * Set by the scroll listener just before onLoad and cleared when a page load ends or all rows
	 * are loaded, so one reach of the list end starts at most one request.
	 */
	private boolean isLoading;
	private int listSize;
	// 分享
	private ImageButton img_share;
	// 流程标示
	private String flattag;
	/**
	 * Summary request body. In filter mode it arrives from the filter screen; otherwise
	 * PrepareTask builds it. Each PrepareTask run rewrites the dates and dateid into it before
	 * sending.
	 */
	private String jsonData;
	/**
	 * Highest list index drawn in the bar chart: 9 allows at most ten bars, indices 0 to 9.
	 */
	private int timetag = 9;
	private String huikuanluString;
	private PieChart mChart10;

	private String qimoString;// 期末

	private RadioButton Rbt_warename;
	private RadioButton Rbt_waretype;
	private RadioButton Rbt_brand;
	private RadioButton Rbt_mybuy;
	private TextView dinghuonochoiceTv;
	private TextView wanchengnochoiceTv;
	private TextView noDonenochoiceTv;
	private TextView doneRatenochoiceTv;
	private TextView xsjrnochoiceTv;
	private TextView thjrnochoiceTv;
	private TextView fyjrnochoiceTv;
	private TextView xszrnochoiceTv;
	private TextView ysfynochoiceTv;
	private TextView dinghuoTv;
	private TextView dinghuo0Tv;
	private TextView wanchengTv;
	private TextView wancheng0Tv;
	private TextView noDoneTv;
	private TextView noDone0Tv;
	private TextView doneRateTv;
	private TextView doneRate0Tv;
	private TextView xsjrTv;
	private TextView xsjr0Tv;
	private TextView thjrTv;
	private TextView thjr0Tv;
	private TextView fyjrTv;
	private TextView fyjr0Tv;
	private TextView xszrTv;
	private TextView xszr0Tv;
	private TextView ysfyTv;
	private TextView ysfy0Tv;
	private TextView sortName;
	private TextView sortNameTTv;
	private TextView sortNameup;
	private RadioGroup rg_cgdh;
	// 时间段选择
	private ImageButton imgBtn_filter2;
	// 筛选
	private ImageButton filterBtn;
	private ImageButton backBtn;
	private TextView titleTxt;
	// 时间转换
	private SimpleDateFormat df;
	private String stat;
	private String stat1;
	// 时间段：0今天 1昨天 2近7天 3近30天 4自定义
	private int dateid = 3;
	/**
	 * Range code kept in step with dateid. getInfo uses it to pick the radio button, PrepareTask
	 * sends it in filter mode, and the filter button passes it on.
	 */
	private int dateid2 = 3;
	private MyCuScrollView headerScroll;
	private MyCuScrollView footScroll;
	private DragTopLayout drag_layout;// 上滑控件
	/**
	 * Column key sent as "sort". Each value that MyClick assigns matches a field name read from
	 * the rows in CustCheckListTask, such as CUSTNAME, XSAMT or CURR3.
	 */
	private String sort = "CUSTNAME";
	private DatePickerDialog.OnDateSetListener dateListener1;
	private DatePickerDialog.OnDateSetListener dateListener2;
	/**
	 * Dates shown in the two pickers: calendar for the start and calendar2 for the end. In filter
	 * mode with dateid 4, getInfo seeds them from mindate and maxdate.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private DatePickerDialog datePickerDialog;
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String DATEPICKER_TAG2 = "datepicker2";
	/**
	 * Only "desc" or "asc" is ever assigned; it is sent as "order".
	 */
	private String sortType = "desc";// 排序
	private SharedPreferences sp;
	private MyMarkerView4 mv;
	// progress框
	private Dialog dialog;

	/**
	 * Order matters. getInfo checks a radio button before setListener attaches the RadioGroup
	 * listener, so setChecked there does not start a second load. PrepareTask starts last, once
	 * the views, dates and listeners are in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_custer_checkl);
		mContext = this;
		// Empty means the screen builds its own query for the last 30 days; "filter" means the
		// query parameters come from intent extras.
		flattag = getIntent().getStringExtra("flattag");
		// Used by the radio listener to turn today's date into yyyy-MM-dd text.
		df = new SimpleDateFormat("yyyy-MM-dd");
		initView();
		getInfo();
		setListener();
		new PrepareTask().execute();
	}

	/**
	 * Looks up every view, adds the loading footer, registers the header and foot scroll views,
	 * loads the typeface and configures the three charts.
	 */
	private void initView() {
		titleTxt = (TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			titleTxt.setText(progname);
		} else {
			titleTxt.setText("销售对账分析");
		}
		custName_tv = (TextView) findViewById(R.id.custname);
		mChart10 = (PieChart) findViewById(R.id.piechart1);
		mChart13 = (PieChart) findViewById(R.id.piechartone1);
		mChart2 = (BarChart) findViewById(R.id.chart2);
		nameTxt = (TextView) findViewById(R.id.name_piechart);
		drag_layout = (DragTopLayout) findViewById(R.id.drag_layout);
		rateTxt = (TextView) findViewById(R.id.rate_piechart);
		time_piechart = (LinearLayout) findViewById(R.id.time_piechart2);
		numberTxt = (TextView) findViewById(R.id.number_piechart);
		yan1view = (View) findViewById(R.id.yanse);
		backBtn = (ImageButton) findViewById(R.id.img_common_back);
		pfTxt = (TextView) findViewById(R.id.pifa);
		lsTxt = (TextView) findViewById(R.id.lingsou);
		lrTxt = (TextView) findViewById(R.id.liring);
		lrlTxt = (TextView) findViewById(R.id.liringlu);
		jfPanTxt = (TextView) findViewById(R.id.ljfkv);
		xsJinTxt = (TextView) findViewById(R.id.ljfkvb);
		imgBtn_filter2 = (ImageButton) findViewById(R.id.imgBtn_sort);
		rg_cgdh = (RadioGroup) findViewById(R.id.rgb_sex);
		Rbt_warename = (RadioButton) findViewById(R.id.rdb_man_gv_no);
		Rbt_waretype = (RadioButton) findViewById(R.id.rdb_man_gv_a);
		Rbt_brand = (RadioButton) findViewById(R.id.rdb_woman_gv_a);
		Rbt_mybuy = (RadioButton) findViewById(R.id.rdb_woman_gv_nn);
		dinghuonochoiceTv = (TextView) findViewById(R.id.textViewnochoice6);
		wanchengnochoiceTv = (TextView) findViewById(R.id.textViewnochoice7);
		noDonenochoiceTv = (TextView) findViewById(R.id.textViewnochoice9);
		doneRatenochoiceTv = (TextView) findViewById(R.id.textViewnochoic10);
		xsjrnochoiceTv = (TextView) findViewById(R.id.textViewxsje);
		thjrnochoiceTv = (TextView) findViewById(R.id.tuihuo);
		fyjrnochoiceTv = (TextView) findViewById(R.id.textViewfeiyong);
		xszrnochoiceTv = (TextView) findViewById(R.id.textViewxszr);
		ysfynochoiceTv = (TextView) findViewById(R.id.textViewysfy);
		dinghuo0Tv = (TextView) findViewById(R.id.textView6up);
		wancheng0Tv = (TextView) findViewById(R.id.textView7up);
		noDone0Tv = (TextView) findViewById(R.id.textViewup9);
		doneRate0Tv = (TextView) findViewById(R.id.textViewup10);
		xsjr0Tv = (TextView) findViewById(R.id.textViewxsjeup);
		thjr0Tv = (TextView) findViewById(R.id.tuihuoup9);
		fyjr0Tv = (TextView) findViewById(R.id.textViewfeiyongup);
		xszr0Tv = (TextView) findViewById(R.id.textviewxszrup);
		ysfy0Tv = (TextView) findViewById(R.id.textViewysfyup);
		dinghuoTv = (TextView) findViewById(R.id.textView6);
		wanchengTv = (TextView) findViewById(R.id.textView7);
		noDoneTv = (TextView) findViewById(R.id.textView9);
		doneRateTv = (TextView) findViewById(R.id.textView10);
		xsjrTv = (TextView) findViewById(R.id.textViewxsjedown);
		thjrTv = (TextView) findViewById(R.id.tuihuodown);
		fyjrTv = (TextView) findViewById(R.id.textViewfeiyongdown);
		xszrTv = (TextView) findViewById(R.id.textviewxszrdown);
		ysfyTv = (TextView) findViewById(R.id.textViewysfydown);
		sortNameTTv = (TextView) findViewById(R.id.sortName0);
		sortNameup = (TextView) findViewById(R.id.sortNameup);
		sortName = (TextView) findViewById(R.id.sortName);
		filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
		infoList = (ListView) findViewById(R.id.infoList);
		inFlater = LayoutInflater.from(getApplicationContext());
		// The footer's load_layout stays hidden until the scroll listener reaches the list end.
		// addFooterView runs here, before any adapter is set, because older platform versions do
		// not allow a footer to be added after setAdapter.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		infoList.addFooterView(footer);
		TotalQCCurrTxt = (TextView) findViewById(R.id.textView22);
		TotalXSAmtTxt = (TextView) findViewById(R.id.textView23);
		TotalXSCurrTxt = (TextView) findViewById(R.id.textView24);
		TotalXTAmtTxt = (TextView) findViewById(R.id.textView25);
		TotalXTCurrTxt = (TextView) findViewById(R.id.textView26);
		TotalYSCurrTxt = (TextView) findViewById(R.id.textView27);
		TotalZRCurrTxt = (TextView) findViewById(R.id.textView28);
		TotalYSEDCurrTxt = (TextView) findViewById(R.id.textView30);
		TotalYSJETxt = (TextView) findViewById(R.id.textView31);
		TotalQMCurrTxt = (TextView) findViewById(R.id.textView29);
		headerScroll = (MyCuScrollView) findViewById(R.id.item_scroll_title);
		footScroll = (MyCuScrollView) findViewById(R.id.item_scroll_foot);
		// headerScroll is added first so it sits at index 0, which addHViews reads as the
		// reference offset for every new row.
		mHScrollViews.add(headerScroll);
		mHScrollViews.add(footScroll);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		img_share = (ImageButton) findViewById(R.id.img_share);
		img_share.setVisibility(View.VISIBLE);
		// This listener drives paging by calling onLoad at the list end.
		infoList.setOnScrollListener(new MyScrollListener());
		// tf has to be loaded before initBarChart, which applies it to the legend and both axes.
		tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		initPieChart();
		initPieChart13();
		initBarChart();
	}

	/**
	 * Sets the date range, and in filter mode also jsonData, stat, qkid and dateid2, from either
	 * the intent or today's date. It then checks the radio button that matches dateid2.
	 */
	private void getInfo() {
		if (TextUtils.isEmpty(flattag)) {
			// Without flattag the range ends today and starts 30 days earlier through
			// Calendar.add. dateid2 keeps its value of 3, so the 30-day button is checked below.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			time1 = df.format(new Date()).toString().trim();
			Calendar c1 = Calendar.getInstance();
			c1.add(Calendar.DATE, -30);
			Date monday = c1.getTime();
			time0 = df.format(monday);
			sortType = "desc";
		} else if (flattag.equals("filter")) {

			jsonData = getIntent().getStringExtra("json");
			// The defaults 3 and 2 apply when the filter screen leaves these extras out.
			dateid2 = getIntent().getIntExtra("dateid", 3);
			stat1 = getIntent().getStringExtra("stat");
			time0 = getIntent().getStringExtra("mindate");
			time1 = getIntent().getStringExtra("maxdate");
			qkid = getIntent().getIntExtra("qkid", 2);
			// For a custom range (code 4), both dates are parsed so the pickers open on them
			// later.
			if (dateid2 == 4) {
				stat = stat1 + "&dateid=4&mindate=" + time0 + "&maxdate="
						+ time1;
				Date date = AppUtility.String3Date(time0);
				Date date2 = AppUtility.String3Date(time1);

				calendar.setTime(date);
				calendar2.setTime(date2);
			} else {
				stat = stat1 + "&dateid=" + dateid2;
			}
		}
		// Codes 0 to 3 each check one preset button. Any other code, such as 4 for a custom range,
		// leaves no button checked.
		if (dateid2 == 0) {
			Rbt_warename.setChecked(true);
		} else if (dateid2 == 1) {
			Rbt_waretype.setChecked(true);
		} else if (dateid2 == 2) {
			Rbt_brand.setChecked(true);
		} else if (dateid2 == 3) {
			Rbt_mybuy.setChecked(true);
		} else {
			rg_cgdh.clearCheck();
		}
	}

	// 选择自定义时间段的对话框
	private void showGetPictureDiaLog() {
		// Builds a new range dialog on each call, with the fields prefilled from time0 and time1,
		// full screen width and a height from the dimension resource.
		View view = getLayoutInflater().inflate(
				R.layout.view_saledetaillayout, null);
		startTimeTv = (TextView) view.findViewById(R.id.tv_startTime_zb);
		endTimeTv = (TextView) view.findViewById(R.id.endtime);
		startTimeTv.setText(time0);
		endTimeTv.setText(time1);
		Button cancel = (Button) view.findViewById(R.id.selectBtn_wc_f);
		Button makesure = (Button) view.findViewById(R.id.clearBtn_wc_f);
		getPictureDiaLog = new Dialog(mContext);
		getPictureDiaLog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getPictureDiaLog.setContentView(view);
		getPictureDiaLog.show();
		Window window = getPictureDiaLog.getWindow();
		int height = this.getResources().getDimensionPixelSize(
				R.dimen.left_offset22);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		window.setLayout(width, height);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.CustomDialog);

		// This must run before a date field can be tapped, because each tap hands dateListener1 or
		// dateListener2 to a new DatePickerDialog.
		getDatePickerlistener();

		startTimeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text leaves calendar on its current date. Otherwise the yyyy-MM-dd text is
				// split on "-" and the month is reduced by one, because Calendar months start at
				// 0: a text month of 03 becomes 2.
				String startDate1 = startTimeTv.getText().toString();
				if (TextUtils.isEmpty(startDate1)) {
					calendar.set(calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DATE));
				} else {

					String[] s = startDate1.split("\\-");
					int year = Integer.parseInt(s[0]);
					int month = Integer.parseInt(s[1]);
					int day = Integer.parseInt(s[2]);
					calendar.set(year, month - 1, day);
				}
				// The picker writes its choice back only as text, through dateListener1. calendar
				// is re-read from that text on the next tap.
				datePickerDialog = new DatePickerDialog(
						CusterChecklActivity.this,
						dateListener1, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE));
				datePickerDialog.show();
			}
		});

		endTimeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String endDate1 = endTimeTv.getText().toString();
				if (TextUtils.isEmpty(endDate1)) {
					calendar2.set(calendar2.get(Calendar.YEAR),
							calendar2.get(Calendar.MONTH),
							calendar2.get(Calendar.DATE));
				} else {

					// Same parsing as the start field, applied to calendar2 for the end date.
					String[] s = endDate1.split("\\-");
					int year = Integer.parseInt(s[0]);
					int month = Integer.parseInt(s[1]);
					int day = Integer.parseInt(s[2]);
					calendar2.set(year, month - 1, day);
				}
				datePickerDialog = new DatePickerDialog(
						CusterChecklActivity.this,
						dateListener2, calendar2.get(Calendar.YEAR),
						calendar2.get(Calendar.MONTH),
						calendar2.get(Calendar.DATE));
				datePickerDialog.show();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPictureDiaLog.dismiss();

			}
		});
		makesure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clearCheck makes the RadioGroup report checkedId -1, which matches no branch of
				// the listener, so no preset load starts alongside this one.
				rg_cgdh.clearCheck();
				time0 = startTimeTv.getText().toString().trim();
				time1 = endTimeTv.getText().toString().trim();
				// Both fields must hold text; otherwise the dialog stays open and a toast asks for
				// a time.
				if (!TextUtils.isEmpty(time0) && !TextUtils.isEmpty(time1)) {
					getPictureDiaLog.dismiss();
					stat = stat1 + "&dateid=" + 4 + "&mindate=" + time0
							+ "&maxdate=" + time1;
					// The reset starts a new query: page 1, both codes set to 4 and the rows
					// cleared before PrepareTask runs. Without flattag, PrepareTask then sends
					// dateid 4 with these dates.
					page = 1;
					dateid = 4;
					dateid2 = 4;
					if (adapter != null) {
						adapter.clear();
					}
					new PrepareTask().execute();
				} else {
					Toast.makeText(getApplicationContext(), "请选择时间",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * Every header label gets its own MyClick instance; MyClick tells the labels apart by view id.
	 */
	private void setListener() {
		img_share.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		imgBtn_filter2.setOnClickListener(this);
		dinghuonochoiceTv.setOnClickListener(new MyClick());
		wanchengnochoiceTv.setOnClickListener(new MyClick());
		noDonenochoiceTv.setOnClickListener(new MyClick());
		doneRatenochoiceTv.setOnClickListener(new MyClick());
		xsjrnochoiceTv.setOnClickListener(new MyClick());
		thjrnochoiceTv.setOnClickListener(new MyClick());
		fyjrnochoiceTv.setOnClickListener(new MyClick());
		xszrnochoiceTv.setOnClickListener(new MyClick());
		ysfynochoiceTv.setOnClickListener(new MyClick());
		dinghuoTv.setOnClickListener(new MyClick());
		dinghuo0Tv.setOnClickListener(new MyClick());
		wanchengTv.setOnClickListener(new MyClick());
		wancheng0Tv.setOnClickListener(new MyClick());
		xsjrTv.setOnClickListener(new MyClick());
		xsjr0Tv.setOnClickListener(new MyClick());
		thjrTv.setOnClickListener(new MyClick());
		thjr0Tv.setOnClickListener(new MyClick());
		fyjrTv.setOnClickListener(new MyClick());
		fyjr0Tv.setOnClickListener(new MyClick());
		xszrTv.setOnClickListener(new MyClick());
		xszr0Tv.setOnClickListener(new MyClick());
		ysfyTv.setOnClickListener(new MyClick());
		ysfy0Tv.setOnClickListener(new MyClick());
		noDoneTv.setOnClickListener(new MyClick());
		noDone0Tv.setOnClickListener(new MyClick());
		doneRateTv.setOnClickListener(new MyClick());
		doneRate0Tv.setOnClickListener(new MyClick());
		sortName.setOnClickListener(new MyClick());
		sortNameup.setOnClickListener(new MyClick());
		sortNameTTv.setOnClickListener(new MyClick());

		// Each preset sets time0 and time1, both range codes and stat, resets page and rows, then
		// reruns PrepareTask. checkedId -1 from clearCheck falls through all branches.
		rg_cgdh.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Today: start and end are both today's date.
				if (checkedId == R.id.rdb_man_gv_no) {
					time1 = df.format(new Date()).toString().trim();
					time0 = time1;
					stat = stat1 + "&dateid=0";
					dateid = 0;
					dateid2 = 0;
					page = 1;
					if (adapter != null) {
						adapter.clear();
					}
					new PrepareTask().execute();
				} else if (checkedId == R.id.rdb_man_gv_a) {
					// Yesterday: Calendar steps back one day, and start and end are both set to
					// that date.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					Calendar c1 = Calendar.getInstance();
					c1.add(Calendar.DATE, -1);
					Date monday = c1.getTime();
					time0 = df.format(monday);
					time1 = time0;
					dateid = 1;
					dateid2 = 1;
					page = 1;
					if (adapter != null) {
						adapter.clear();
					}
					stat = stat1 + "&dateid=1";
					new PrepareTask().execute();

				} else if (checkedId == R.id.rdb_woman_gv_a) {
					// Seven-day preset: the range ends today and starts seven days earlier.
					time1 = df.format(new Date()).toString().trim();
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					dateid = 2;
					dateid2 = 2;
					Calendar c1 = Calendar.getInstance();
					c1.add(Calendar.DATE, -7);
					Date monday = c1.getTime();
					time0 = df.format(monday);
					page = 1;
					if (adapter != null) {
						adapter.clear();
					}
					stat = stat1 + "&dateid=2";
					new PrepareTask().execute();

				} else if (checkedId == R.id.rdb_woman_gv_nn) {
					// Thirty-day preset: the range ends today and starts 30 days earlier, the same
					// range getInfo builds without flattag.
					time1 = df.format(new Date()).toString().trim();
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					dateid = 3;
					dateid2 = 3;
					Calendar c1 = Calendar.getInstance();
					c1.add(Calendar.DATE, -30);
					page = 1;
					Date monday = c1.getTime();
					time0 = df.format(monday);
					if (adapter != null) {
						adapter.clear();
					}
					stat = stat1 + "&dateid=3";
					new PrepareTask().execute();

				}

			}
		});
	}

	// 自定义选择时间对话框
	private void getDatePickerlistener() {
		// The picker's month is 0-based, so 1 is added. Months and days below 10 get a leading
		// zero: month index 2 and day 5 give "-03-05". This keeps the yyyy-MM-dd form that the tap
		// handlers split.
		dateListener1 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int month,
					int dayOfMonth) {
				startTimeTv.setText(year
						+ "-"
						+ (month + 1 > 9 ? (month + 1) : ("0" + (month + 1)))
						+ "-"
						+ (dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth)));

			}
		};

		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int month,
					int dayOfMonth) {
				endTimeTv.setText(year
						+ "-"
						+ (month + 1 > 9 ? (month + 1) : ("0" + (month + 1)))
						+ "-"
						+ (dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth)));

			}
		};
	}

	// 柱状
	private void initBarChart() {
		// The x axis is disabled, so customer names are not drawn under the bars. The left axis
		// uses LargeValueFormatter, and the 30 percent top space leaves room for the legend inside
		// the chart.
		mChart2.setDescription("");
		mChart2.setPinchZoom(false);
		mChart2.setDrawBarShadow(false);
		mChart2.setDrawGridBackground(false);
		mChart2.animateY(3000);
		Legend l = mChart2.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
		l.setTypeface(tf);
		l.setYOffset(0f);
		l.setYEntrySpace(0f);
		l.setTextSize(8f);
		XAxis xl = mChart2.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setSpaceBetweenLabels(0);
		xl.setDrawGridLines(false);
		xl.setTypeface(tf);
		xl.setEnabled(false);
		xl.setAvoidFirstLastClipping(false);
		YAxis leftAxis = mChart2.getAxisLeft();
		leftAxis.setTypeface(tf);
		leftAxis.setValueFormatter(new LargeValueFormatter());
		leftAxis.setDrawGridLines(false);
		leftAxis.setSpaceTop(30f);
		mChart2.getAxisRight().setEnabled(false);
	}

	// 饼状1
	private void initPieChart() {
		// Percent values are on and the hole radius is 0, so a full pie is drawn with no slice
		// text and no legend. No value listener is registered here, so taps on this chart never
		// reach onValueSelected.
		mChart10.setUsePercentValues(true);
		mChart10.setDescription("");
		mChart10.setDragDecelerationFrictionCoef(0.95f);

		mChart10.setCenterTextTypeface(Typeface.createFromAsset(getAssets(),
				"OpenSans-Light.ttf"));

		mChart10.setDrawHoleEnabled(true);
		mChart10.setDrawSliceText(false);
		mChart10.setHoleColorTransparent(true);

		mChart10.setTransparentCircleColor(Color.WHITE);
		mChart10.setHoleRadius(0f);
		mChart10.setTransparentCircleRadius(0f);

		mChart10.setTouchEnabled(true);

		mChart10.setDrawCenterText(true);

		mChart10.setRotation(0);
		mChart10.setRotationEnabled(true);

		mChart10.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad,
				Easing.EasingOption.EaseInOutQuad);

		Legend l = mChart10.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
		l.setXEntrySpace(0.1f);
		l.setYEntrySpace(0f);
		l.setEnabled(false);
		l.setYOffset(0f);
	}

	// 饼状2
	private void initPieChart13() {
		mChart13.setUsePercentValues(true);
		mChart13.setDescription("");
		mChart13.setDragDecelerationFrictionCoef(0.95f);
		mChart13.setCenterTextTypeface(Typeface.createFromAsset(getAssets(),
				"OpenSans-Light.ttf"));
		mChart13.setDrawHoleEnabled(true);
		mChart13.setDrawSliceText(false);
		mChart13.setHoleColorTransparent(true);
		mChart13.setTransparentCircleColor(Color.WHITE);
		mChart13.setHoleRadius(0f);
		mChart13.setTransparentCircleRadius(0f);
		mChart13.setTouchEnabled(true);
		mChart13.setDrawCenterText(true);
		mChart13.setRotation(0f);
		mChart13.setRotationEnabled(true);
		// Slice taps on this chart are routed to onValueSelected, which fills the name, balance
		// and share views.
		mChart13.setOnChartValueSelectedListener(this);
		mChart13.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad,
				Easing.EasingOption.EaseInOutQuad);
		Legend l = mChart13.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
		l.setXEntrySpace(0.0f);
		l.setEnabled(false);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);
	}

	/**
	 * Calls MyScroll2Activity's onClick first, then handles the toolbar ids. Header labels never
	 * reach this method because they use MyClick.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.img_common_back:
			// Back writes isFirstComenn = true into the CUSTORDER preferences before finishing.
			// onKeyDown does the same for the hardware back key, so both exits leave the same
			// flag.
			sp = getSharedPreferences("CUSTORDER", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFirstComenn", true);
			editor.commit();
			finish();
			break;
		case R.id.img_common_filter:
			// Hands the current dates and dateid2 to the filter screen. FLAG_ACTIVITY_CLEAR_TOP
			// means that if that screen is already in the task, the activities above it, this one
			// included, are finished and it receives the intent.
			intent = new Intent(this, CustCheckActivity.class);
			intent.putExtra("time0", time0);
			intent.putExtra("time1", time1);
			intent.putExtra("dateid", dateid2);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.img_share:
			ShareUtils.sharerecords("1614");
			share();
			break;
		case R.id.imgBtn_sort:
			showGetPictureDiaLog();
			break;

		default:
			break;
		}
	}

	// 分享单据
	private void share() {
		// Builds the share request from the current sort, order, qkid and range, always with page
		// "1" as text, and posts it as ShareCustCheck. A reply with result 1 opens the share panel
		// using the account name, a title and the returned msg.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("flyang", "20150107");
			jsonObject.put("page", "1");
			jsonObject.put("qkid", qkid);
			jsonObject.put("sort", sort);
			jsonObject.put("order", sortType);
			jsonObject.put("mindate", time0);
			jsonObject.put("maxdate", time1);
		} catch (Exception e1) {
			Log.e("info", e1.toString());
		}
		HttpUtilRetrofit.post(new HttpResult() {
			int total;
			String msg;

			@Override
			public void onSuccess(String json) {

				try {
					JSONObject result = new JSONObject(json);
					// syserror is checked first, and result and msg are read only when it is
					// absent. A JSONException, for example from a missing result, is printed and
					// nothing is shown.
					if (result.has("syserror")) {
						final String syserror = result.getString("syserror");
						CusterChecklActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(
										CusterChecklActivity.this, MainActivity.accid,
										MainActivity.accname, syserror);
							}
						});
					} else {
						total = result.getInt("result");
						msg = result.getString("msg");
						if (total == 1) {
							String[] data = {MainActivity.accname,"客户对账", msg};
							ShareUtils
									.showShare(CusterChecklActivity.this, null, true,
											data);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String error) {

			}
		}, jsonObject, "ShareCustCheck");
	}

	/**
	 * Puts all nine amount columns back to their unsorted label and hides both arrow labels of
	 * each. The three customer name labels are left for MyClick to set.
	 */
	private void getshanpin() {
		dinghuonochoiceTv.setVisibility(View.VISIBLE);
		wanchengnochoiceTv.setVisibility(View.VISIBLE);
		noDonenochoiceTv.setVisibility(View.VISIBLE);
		doneRatenochoiceTv.setVisibility(View.VISIBLE);
		xsjrnochoiceTv.setVisibility(View.VISIBLE);
		thjrnochoiceTv.setVisibility(View.VISIBLE);
		fyjrnochoiceTv.setVisibility(View.VISIBLE);
		xszrnochoiceTv.setVisibility(View.VISIBLE);
		ysfynochoiceTv.setVisibility(View.VISIBLE);
		xsjr0Tv.setVisibility(View.GONE);
		xsjrTv.setVisibility(View.GONE);
		thjr0Tv.setVisibility(View.GONE);
		thjrTv.setVisibility(View.GONE);
		fyjrTv.setVisibility(View.GONE);
		fyjr0Tv.setVisibility(View.GONE);
		xszr0Tv.setVisibility(View.GONE);
		xszrTv.setVisibility(View.GONE);
		ysfy0Tv.setVisibility(View.GONE);
		ysfyTv.setVisibility(View.GONE);
		dinghuoTv.setVisibility(View.GONE);
		dinghuo0Tv.setVisibility(View.GONE);
		wancheng0Tv.setVisibility(View.GONE);
		wanchengTv.setVisibility(View.GONE);
		doneRateTv.setVisibility(View.GONE);
		doneRate0Tv.setVisibility(View.GONE);
		noDoneTv.setVisibility(View.GONE);
		noDone0Tv.setVisibility(View.GONE);
	}

	/**
	 * Returns the name column to its neutral label and the other amount columns to unsorted, but
	 * leaves the three CURR0 labels for MyClick to set. The following methods apply the same
	 * pattern to their own column.
	 */
	private void getdinhuo() {
		sortNameTTv.setVisibility(View.VISIBLE);
		sortNameTTv.setText("客户");
		sortName.setVisibility(View.GONE);
		sortNameup.setVisibility(View.GONE);

		wanchengnochoiceTv.setVisibility(View.VISIBLE);
		noDonenochoiceTv.setVisibility(View.VISIBLE);
		doneRatenochoiceTv.setVisibility(View.VISIBLE);
		xsjrnochoiceTv.setVisibility(View.VISIBLE);
		thjrnochoiceTv.setVisibility(View.VISIBLE);
		fyjrnochoiceTv.setVisibility(View.VISIBLE);
		xszrnochoiceTv.setVisibility(View.VISIBLE);
		ysfynochoiceTv.setVisibility(View.VISIBLE);
		xsjr0Tv.setVisibility(View.GONE);
		xsjrTv.setVisibility(View.GONE);
		thjr0Tv.setVisibility(View.GONE);
		thjrTv.setVisibility(View.GONE);
		fyjrTv.setVisibility(View.GONE);
		fyjr0Tv.setVisibility(View.GONE);
		xszr0Tv.setVisibility(View.GONE);
		xszrTv.setVisibility(View.GONE);
		ysfy0Tv.setVisibility(View.GONE);
		ysfyTv.setVisibility(View.GONE);

		wancheng0Tv.setVisibility(View.GONE);
		wanchengTv.setVisibility(View.GONE);
		doneRateTv.setVisibility(View.GONE);
		doneRate0Tv.setVisibility(View.GONE);
		noDoneTv.setVisibility(View.GONE);
		noDone0Tv.setVisibility(View.GONE);
	}

	/**
	 * Same reset, sparing the XSAMT column's labels.
	 */
	private void getwancheng() {
		sortNameTTv.setVisibility(View.VISIBLE);
		sortNameTTv.setText("客户");
		sortName.setVisibility(View.GONE);
		sortNameup.setVisibility(View.GONE);

		dinghuonochoiceTv.setVisibility(View.VISIBLE);
		noDonenochoiceTv.setVisibility(View.VISIBLE);
		doneRatenochoiceTv.setVisibility(View.VISIBLE);
		xsjrnochoiceTv.setVisibility(View.VISIBLE);
		thjrnochoiceTv.setVisibility(View.VISIBLE);
		fyjrnochoiceTv.setVisibility(View.VISIBLE);
		xszrnochoiceTv.setVisibility(View.VISIBLE);
		ysfynochoiceTv.setVisibility(View.VISIBLE);
		xsjr0Tv.setVisibility(View.GONE);
		xsjrTv.setVisibility(View.GONE);
		thjr0Tv.setVisibility(View.GONE);
		thjrTv.setVisibility(View.GONE);
		fyjrTv.setVisibility(View.GONE);
		fyjr0Tv.setVisibility(View.GONE);
		xszr0Tv.setVisibility(View.GONE);
		xszrTv.setVisibility(View.GONE);
		ysfy0Tv.setVisibility(View.GONE);
		ysfyTv.setVisibility(View.GONE);

		dinghuoTv.setVisibility(View.GONE);
		dinghuo0Tv.setVisibility(View.GONE);
		doneRateTv.setVisibility(View.GONE);
		doneRate0Tv.setVisibility(View.GONE);
		noDoneTv.setVisibility(View.GONE);
		noDone0Tv.setVisibility(View.GONE);
	}

	/**
	 * Same reset, sparing the XTAMT column's labels.
	 */
	private void getnodone() {
		sortNameTTv.setVisibility(View.VISIBLE);
		sortNameTTv.setText("客户");
		sortName.setVisibility(View.GONE);
		sortNameup.setVisibility(View.GONE);

		dinghuonochoiceTv.setVisibility(View.VISIBLE);
		wanchengnochoiceTv.setVisibility(View.VISIBLE);
		doneRatenochoiceTv.setVisibility(View.VISIBLE);
		xsjrnochoiceTv.setVisibility(View.VISIBLE);
		thjrnochoiceTv.setVisibility(View.VISIBLE);
		fyjrnochoiceTv.setVisibility(View.VISIBLE);
		xszrnochoiceTv.setVisibility(View.VISIBLE);
		ysfynochoiceTv.setVisibility(View.VISIBLE);
		xsjr0Tv.setVisibility(View.GONE);
		xsjrTv.setVisibility(View.GONE);
		thjr0Tv.setVisibility(View.GONE);
		thjrTv.setVisibility(View.GONE);
		fyjrTv.setVisibility(View.GONE);
		fyjr0Tv.setVisibility(View.GONE);
		xszr0Tv.setVisibility(View.GONE);
		xszrTv.setVisibility(View.GONE);
		ysfy0Tv.setVisibility(View.GONE);
		ysfyTv.setVisibility(View.GONE);

		dinghuoTv.setVisibility(View.GONE);
		dinghuo0Tv.setVisibility(View.GONE);
		wancheng0Tv.setVisibility(View.GONE);
		wanchengTv.setVisibility(View.GONE);
		doneRateTv.setVisibility(View.GONE);
		doneRate0Tv.setVisibility(View.GONE);
	}

	/**
	 * Same reset, sparing the CURR3 column's labels.
	 */
	private void getrate() {

		sortNameTTv.setVisibility(View.VISIBLE);
		sortNameTTv.setText("客户");
		sortName.setVisibility(View.GONE);
		sortNameup.setVisibility(View.GONE);

		dinghuonochoiceTv.setVisibility(View.VISIBLE);
		wanchengnochoiceTv.setVisibility(View.VISIBLE);
		noDonenochoiceTv.setVisibility(View.VISIBLE);
		xsjrnochoiceTv.setVisibility(View.VISIBLE);
		thjrnochoiceTv.setVisibility(View.VISIBLE);
		fyjrnochoiceTv.setVisibility(View.VISIBLE);
		xszrnochoiceTv.setVisibility(View.VISIBLE);
		ysfynochoiceTv.setVisibility(View.VISIBLE);
		xsjr0Tv.setVisibility(View.GONE);
		xsjrTv.setVisibility(View.GONE);
		thjr0Tv.setVisibility(View.GONE);
		thjrTv.setVisibility(View.GONE);
		fyjrTv.setVisibility(View.GONE);
		fyjr0Tv.setVisibility(View.GONE);
		xszr0Tv.setVisibility(View.GONE);
		xszrTv.setVisibility(View.GONE);
		ysfy0Tv.setVisibility(View.GONE);
		ysfyTv.setVisibility(View.GONE);

		dinghuoTv.setVisibility(View.GONE);
		dinghuo0Tv.setVisibility(View.GONE);
		wancheng0Tv.setVisibility(View.GONE);
		wanchengTv.setVisibility(View.GONE);
		noDoneTv.setVisibility(View.GONE);
		noDone0Tv.setVisibility(View.GONE);
	}

	/**
	 * Same reset, sparing the XSCURR column's labels.
	 */
	private void xsjr() {

		sortNameTTv.setVisibility(View.VISIBLE);
		sortNameTTv.setText("客户");
		sortName.setVisibility(View.GONE);
		sortNameup.setVisibility(View.GONE);

		dinghuonochoiceTv.setVisibility(View.VISIBLE);
		wanchengnochoiceTv.setVisibility(View.VISIBLE);
		doneRatenochoiceTv.setVisibility(View.VISIBLE);
		noDonenochoiceTv.setVisibility(View.VISIBLE);
		thjrnochoiceTv.setVisibility(View.VISIBLE);
		fyjrnochoiceTv.setVisibility(View.VISIBLE);
		xszrnochoiceTv.setVisibility(View.VISIBLE);
		ysfynochoiceTv.setVisibility(View.VISIBLE);
		thjr0Tv.setVisibility(View.GONE);
		thjrTv.setVisibility(View.GONE);
		fyjrTv.setVisibility(View.GONE);
		fyjr0Tv.setVisibility(View.GONE);
		xszr0Tv.setVisibility(View.GONE);
		xszrTv.setVisibility(View.GONE);
		ysfy0Tv.setVisibility(View.GONE);
		ysfyTv.setVisibility(View.GONE);

		dinghuoTv.setVisibility(View.GONE);
		dinghuo0Tv.setVisibility(View.GONE);
		wancheng0Tv.setVisibility(View.GONE);
		wanchengTv.setVisibility(View.GONE);
		doneRateTv.setVisibility(View.GONE);
		doneRate0Tv.setVisibility(View.GONE);
		noDoneTv.setVisibility(View.GONE);
		noDone0Tv.setVisibility(View.GONE);
	}

	/**
	 * Same reset, sparing the XTCURR column's labels.
	 */
	private void thjr() {

		sortNameTTv.setVisibility(View.VISIBLE);
		sortNameTTv.setText("客户");
		sortName.setVisibility(View.GONE);
		sortNameup.setVisibility(View.GONE);

		dinghuonochoiceTv.setVisibility(View.VISIBLE);
		wanchengnochoiceTv.setVisibility(View.VISIBLE);
		noDonenochoiceTv.setVisibility(View.VISIBLE);
		doneRatenochoiceTv.setVisibility(View.VISIBLE);
		xsjrnochoiceTv.setVisibility(View.VISIBLE);
		fyjrnochoiceTv.setVisibility(View.VISIBLE);
		xszrnochoiceTv.setVisibility(View.VISIBLE);
		ysfynochoiceTv.setVisibility(View.VISIBLE);
		xsjr0Tv.setVisibility(View.GONE);
		xsjrTv.setVisibility(View.GONE);
		fyjrTv.setVisibility(View.GONE);
		fyjr0Tv.setVisibility(View.GONE);
		xszr0Tv.setVisibility(View.GONE);
		xszrTv.setVisibility(View.GONE);
		ysfy0Tv.setVisibility(View.GONE);
		ysfyTv.setVisibility(View.GONE);

		dinghuoTv.setVisibility(View.GONE);
		dinghuo0Tv.setVisibility(View.GONE);
		wancheng0Tv.setVisibility(View.GONE);
		wanchengTv.setVisibility(View.GONE);
		doneRateTv.setVisibility(View.GONE);
		doneRate0Tv.setVisibility(View.GONE);
		noDoneTv.setVisibility(View.GONE);
		noDone0Tv.setVisibility(View.GONE);
	}

	/**
	 * Same reset, sparing the FYCURR column's labels.
	 */
	private void fyjr() {

		sortNameTTv.setVisibility(View.VISIBLE);
		sortNameTTv.setText("客户");
		sortName.setVisibility(View.GONE);
		sortNameup.setVisibility(View.GONE);

		dinghuonochoiceTv.setVisibility(View.VISIBLE);
		wanchengnochoiceTv.setVisibility(View.VISIBLE);
		noDonenochoiceTv.setVisibility(View.VISIBLE);
		doneRatenochoiceTv.setVisibility(View.VISIBLE);
		xsjrnochoiceTv.setVisibility(View.VISIBLE);
		thjrnochoiceTv.setVisibility(View.VISIBLE);
		xszrnochoiceTv.setVisibility(View.VISIBLE);
		ysfynochoiceTv.setVisibility(View.VISIBLE);
		xsjr0Tv.setVisibility(View.GONE);
		xsjrTv.setVisibility(View.GONE);
		thjr0Tv.setVisibility(View.GONE);
		thjrTv.setVisibility(View.GONE);
		xszr0Tv.setVisibility(View.GONE);
		xszrTv.setVisibility(View.GONE);
		ysfy0Tv.setVisibility(View.GONE);
		ysfyTv.setVisibility(View.GONE);

		dinghuoTv.setVisibility(View.GONE);
		dinghuo0Tv.setVisibility(View.GONE);
		wancheng0Tv.setVisibility(View.GONE);
		wanchengTv.setVisibility(View.GONE);
		doneRateTv.setVisibility(View.GONE);
		doneRate0Tv.setVisibility(View.GONE);
		noDoneTv.setVisibility(View.GONE);
		noDone0Tv.setVisibility(View.GONE);
	}

	/**
	 * Same reset, sparing the ZKCURR column's labels.
	 */
	private void xszr() {

		sortNameTTv.setVisibility(View.VISIBLE);
		sortNameTTv.setText("客户");
		sortName.setVisibility(View.GONE);
		sortNameup.setVisibility(View.GONE);

		dinghuonochoiceTv.setVisibility(View.VISIBLE);
		wanchengnochoiceTv.setVisibility(View.VISIBLE);
		noDonenochoiceTv.setVisibility(View.VISIBLE);
		doneRatenochoiceTv.setVisibility(View.VISIBLE);
		xsjrnochoiceTv.setVisibility(View.VISIBLE);
		thjrnochoiceTv.setVisibility(View.VISIBLE);
		fyjrnochoiceTv.setVisibility(View.VISIBLE);
		ysfynochoiceTv.setVisibility(View.VISIBLE);
		xsjr0Tv.setVisibility(View.GONE);
		xsjrTv.setVisibility(View.GONE);
		thjr0Tv.setVisibility(View.GONE);
		thjrTv.setVisibility(View.GONE);
		fyjrTv.setVisibility(View.GONE);
		fyjr0Tv.setVisibility(View.GONE);
		ysfy0Tv.setVisibility(View.GONE);
		ysfyTv.setVisibility(View.GONE);

		dinghuoTv.setVisibility(View.GONE);
		dinghuo0Tv.setVisibility(View.GONE);
		wancheng0Tv.setVisibility(View.GONE);
		wanchengTv.setVisibility(View.GONE);
		doneRateTv.setVisibility(View.GONE);
		doneRate0Tv.setVisibility(View.GONE);
		noDoneTv.setVisibility(View.GONE);
		noDone0Tv.setVisibility(View.GONE);
	}

	/**
	 * Same reset, sparing the CURR2 column's labels.
	 */
	private void ysfy() {

		sortNameTTv.setVisibility(View.VISIBLE);
		sortNameTTv.setText("客户");
		sortName.setVisibility(View.GONE);
		sortNameup.setVisibility(View.GONE);

		dinghuonochoiceTv.setVisibility(View.VISIBLE);
		wanchengnochoiceTv.setVisibility(View.VISIBLE);
		noDonenochoiceTv.setVisibility(View.VISIBLE);
		doneRatenochoiceTv.setVisibility(View.VISIBLE);
		xsjrnochoiceTv.setVisibility(View.VISIBLE);
		thjrnochoiceTv.setVisibility(View.VISIBLE);
		fyjrnochoiceTv.setVisibility(View.VISIBLE);
		xszrnochoiceTv.setVisibility(View.VISIBLE);
		xsjr0Tv.setVisibility(View.GONE);
		xsjrTv.setVisibility(View.GONE);
		thjr0Tv.setVisibility(View.GONE);
		thjrTv.setVisibility(View.GONE);
		fyjrTv.setVisibility(View.GONE);
		fyjr0Tv.setVisibility(View.GONE);
		xszr0Tv.setVisibility(View.GONE);
		xszrTv.setVisibility(View.GONE);

		dinghuoTv.setVisibility(View.GONE);
		dinghuo0Tv.setVisibility(View.GONE);
		wancheng0Tv.setVisibility(View.GONE);
		wanchengTv.setVisibility(View.GONE);
		doneRateTv.setVisibility(View.GONE);
		doneRate0Tv.setVisibility(View.GONE);
		noDoneTv.setVisibility(View.GONE);
		noDone0Tv.setVisibility(View.GONE);
	}

	/**
	 * Each column has three labels: nochoice (unsorted), Tv (shown while sorting descending) and
	 * 0Tv (shown while ascending). Tapping nochoice or 0Tv sorts descending and shows Tv; tapping
	 * Tv sorts ascending and shows 0Tv, so repeated taps alternate. Every branch then clears the
	 * rows, sets page to 1 and reruns PrepareTask.
	 */
	private class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// For the name column, sortNameTTv is the neutral label, sortName marks descending and
			// sortNameup marks ascending.
			if (v.getId() == sortNameTTv.getId()) {
				getshanpin();
				sortNameup.setVisibility(View.GONE);
				sortNameTTv.setVisibility(View.GONE);
				sortName.setVisibility(View.VISIBLE);
				sortName.setText("客户");
				sort = "CUSTNAME";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();

			} else if (v.getId() == sortName.getId()) {
				getshanpin();
				sortName.setVisibility(View.GONE);
				sortNameTTv.setVisibility(View.GONE);
				sortNameup.setVisibility(View.VISIBLE);

				sortNameup.setText("客户");
				sort = "CUSTNAME";
				sortType = "asc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == sortNameup.getId()) {
				getshanpin();
				sortNameup.setVisibility(View.GONE);
				sortNameTTv.setVisibility(View.GONE);
				sortName.setVisibility(View.VISIBLE);
				sortName.setText("客户");
				sort = "CUSTNAME";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == dinghuonochoiceTv.getId()) {
				getdinhuo();
				dinghuo0Tv.setVisibility(View.GONE);
				dinghuoTv.setVisibility(View.VISIBLE);
				dinghuonochoiceTv.setVisibility(View.GONE);
				sort = "CURR0";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == dinghuoTv.getId()) {
				getdinhuo();
				dinghuoTv.setVisibility(View.GONE);
				dinghuo0Tv.setVisibility(View.VISIBLE);
				dinghuonochoiceTv.setVisibility(View.GONE);
				sort = "CURR0";
				sortType = "asc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == dinghuo0Tv.getId()) {
				getdinhuo();
				dinghuo0Tv.setVisibility(View.GONE);
				dinghuoTv.setVisibility(View.VISIBLE);
				dinghuonochoiceTv.setVisibility(View.GONE);
				sort = "CURR0";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == wanchengnochoiceTv.getId()) {
				getwancheng();
				wancheng0Tv.setVisibility(View.GONE);
				wanchengTv.setVisibility(View.VISIBLE);
				wanchengnochoiceTv.setVisibility(View.GONE);
				sort = "XSAMT";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == wanchengTv.getId()) {
				getwancheng();
				wanchengTv.setVisibility(View.GONE);
				wancheng0Tv.setVisibility(View.VISIBLE);
				wanchengnochoiceTv.setVisibility(View.GONE);
				sort = "XSAMT";
				sortType = "asc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == wancheng0Tv.getId()) {
				getwancheng();
				wancheng0Tv.setVisibility(View.GONE);
				wanchengTv.setVisibility(View.VISIBLE);
				wanchengnochoiceTv.setVisibility(View.GONE);
				sort = "XSAMT";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == noDonenochoiceTv.getId()) {
				getnodone();
				noDone0Tv.setVisibility(View.GONE);
				noDoneTv.setVisibility(View.VISIBLE);
				noDonenochoiceTv.setVisibility(View.GONE);
				sort = "XTAMT";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == noDoneTv.getId()) {
				getnodone();
				noDoneTv.setVisibility(View.GONE);
				noDone0Tv.setVisibility(View.VISIBLE);
				noDonenochoiceTv.setVisibility(View.GONE);
				sort = "XTAMT";
				sortType = "asc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == noDone0Tv.getId()) {
				getnodone();
				noDone0Tv.setVisibility(View.GONE);
				noDoneTv.setVisibility(View.VISIBLE);
				noDonenochoiceTv.setVisibility(View.GONE);
				sort = "XTAMT";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == doneRatenochoiceTv.getId()) {
				getrate();
				doneRate0Tv.setVisibility(View.GONE);
				doneRateTv.setVisibility(View.VISIBLE);
				doneRatenochoiceTv.setVisibility(View.GONE);
				sort = "CURR3";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == doneRateTv.getId()) {
				getrate();
				doneRateTv.setVisibility(View.GONE);
				doneRate0Tv.setVisibility(View.VISIBLE);
				doneRatenochoiceTv.setVisibility(View.GONE);
				sort = "CURR3";
				sortType = "asc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == doneRate0Tv.getId()) {
				getrate();
				doneRate0Tv.setVisibility(View.GONE);
				doneRateTv.setVisibility(View.VISIBLE);
				doneRatenochoiceTv.setVisibility(View.GONE);
				sort = "CURR3";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == xsjrnochoiceTv.getId()) {
				xsjr();
				xsjr0Tv.setVisibility(View.GONE);
				xsjrTv.setVisibility(View.VISIBLE);
				xsjrnochoiceTv.setVisibility(View.GONE);
				sort = "XSCURR";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == xsjrTv.getId()) {
				xsjr();
				xsjrTv.setVisibility(View.GONE);
				xsjr0Tv.setVisibility(View.VISIBLE);
				xsjrnochoiceTv.setVisibility(View.GONE);
				sort = "XSCURR";
				sortType = "asc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == xsjr0Tv.getId()) {
				xsjr();
				xsjr0Tv.setVisibility(View.GONE);
				xsjrTv.setVisibility(View.VISIBLE);
				xsjrnochoiceTv.setVisibility(View.GONE);
				sort = "XSCURR";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == thjrnochoiceTv.getId()) {
				thjr();
				thjr0Tv.setVisibility(View.GONE);
				thjrTv.setVisibility(View.VISIBLE);
				thjrnochoiceTv.setVisibility(View.GONE);
				sort = "XTCURR";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == thjrTv.getId()) {
				thjr();
				thjrTv.setVisibility(View.GONE);
				thjr0Tv.setVisibility(View.VISIBLE);
				thjrnochoiceTv.setVisibility(View.GONE);
				sort = "XTCURR";
				sortType = "asc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == thjr0Tv.getId()) {
				thjr();
				thjr0Tv.setVisibility(View.GONE);
				thjrTv.setVisibility(View.VISIBLE);
				thjrnochoiceTv.setVisibility(View.GONE);
				sort = "XTCURR";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == fyjrnochoiceTv.getId()) {
				fyjr();
				fyjr0Tv.setVisibility(View.GONE);
				fyjrTv.setVisibility(View.VISIBLE);
				fyjrnochoiceTv.setVisibility(View.GONE);
				sort = "FYCURR";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == fyjrTv.getId()) {
				fyjr();
				fyjrTv.setVisibility(View.GONE);
				fyjr0Tv.setVisibility(View.VISIBLE);
				fyjrnochoiceTv.setVisibility(View.GONE);
				sort = "FYCURR";
				sortType = "asc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == fyjr0Tv.getId()) {
				fyjr();
				fyjr0Tv.setVisibility(View.GONE);
				fyjrTv.setVisibility(View.VISIBLE);
				fyjrnochoiceTv.setVisibility(View.GONE);
				sort = "FYCURR";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == xszrnochoiceTv.getId()) {
				xszr();
				xszr0Tv.setVisibility(View.GONE);
				xszrTv.setVisibility(View.VISIBLE);
				xszrnochoiceTv.setVisibility(View.GONE);
				sort = "ZKCURR";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == xszrTv.getId()) {
				xszr();
				xszrTv.setVisibility(View.GONE);
				xszr0Tv.setVisibility(View.VISIBLE);
				xszrnochoiceTv.setVisibility(View.GONE);
				sort = "ZKCURR";
				sortType = "asc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == xszr0Tv.getId()) {
				xszr();
				xszr0Tv.setVisibility(View.GONE);
				xszrTv.setVisibility(View.VISIBLE);
				xszrnochoiceTv.setVisibility(View.GONE);
				sort = "ZKCURR";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == ysfynochoiceTv.getId()) {
				ysfy();
				ysfy0Tv.setVisibility(View.GONE);
				ysfyTv.setVisibility(View.VISIBLE);
				ysfynochoiceTv.setVisibility(View.GONE);
				sort = "CURR2";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == ysfyTv.getId()) {
				ysfy();
				ysfyTv.setVisibility(View.GONE);
				ysfy0Tv.setVisibility(View.VISIBLE);
				ysfynochoiceTv.setVisibility(View.GONE);
				sort = "CURR2";
				sortType = "asc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			} else if (v.getId() == ysfy0Tv.getId()) {
				ysfy();
				ysfy0Tv.setVisibility(View.GONE);
				ysfyTv.setVisibility(View.VISIBLE);
				ysfynochoiceTv.setVisibility(View.GONE);
				sort = "CURR2";
				sortType = "desc";
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new PrepareTask().execute();
			}

		}

	}

	/**
	 * Example: with total 45 and 20 rows held, the next page is fetched; with 45 rows held, paging
	 * stops and a toast says all rows are loaded. A null list counts as 0 rows.
	 */
	private void onLoad() {
		if ((list == null ? 0 : list.size()) == total) {
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new CustCheckListTask().execute();
		}

	}

	/**
	 * Holds a reference to the rows it is given rather than a copy, so clear and update act on the
	 * list the activity also points to.
	 */
	public class CusterChecklAdapter extends BaseAdapter {

		class ViewHolder {
			TextView custNameTxt;// 客户名
			TextView qcqcurrTxt;// 期初欠款
			TextView xsamtTxt;// 销售单数
			TextView xscurrTxt;// 销售金额
			TextView xtamtTxt;// 退货单数
			TextView xtcurrTxt;// 退货金额
			TextView yscurrTxt;// 费用
			TextView zrcurrTxt;
			TextView qmCurrTxt;// 期末欠款
			TextView ysedcurrTxt;// 已收额度
			TextView yinShouTxt;// 应收款
			MyCuScrollView myScrollView;

		}

		private LayoutInflater flater;
		private Map<String, String> map;
		private List<Map<String, String>> list;
		private MyScroll2Activity activity;

		/**
		 * The context has to be a MyScroll2Activity, otherwise the cast throws ClassCastException.
		 */
		public CusterChecklAdapter(Context context,
				List<Map<String, String>> list) {
			activity = ((MyScroll2Activity) context);
			this.list = list;
			flater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * The adapter holds the activity's own list object, so this also empties the list that
		 * CustCheckListTask copies. Every reset calls it together with page = 1 so that a new
		 * query does not land after the old rows.
		 */
		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Replacing the reference keeps the adapter and the activity on the same list object after
		 * each page load.
		 */
		public void update(List<Map<String, String>> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder = null;
			// 没有可复用的行视图时才创建
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = flater.inflate(R.layout.custchenck_item, null);
				viewHolder.custNameTxt = (TextView) convertView
						.findViewById(R.id.textView1);
				viewHolder.qcqcurrTxt = (TextView) convertView
						.findViewById(R.id.textView2);
				viewHolder.xsamtTxt = (TextView) convertView
						.findViewById(R.id.textView3);
				viewHolder.xscurrTxt = (TextView) convertView
						.findViewById(R.id.textView4);
				viewHolder.xtamtTxt = (TextView) convertView
						.findViewById(R.id.textView5);
				viewHolder.xtcurrTxt = (TextView) convertView
						.findViewById(R.id.textView6);
				viewHolder.yscurrTxt = (TextView) convertView
						.findViewById(R.id.textView7);
				viewHolder.zrcurrTxt = (TextView) convertView
						.findViewById(R.id.textView8);
				viewHolder.qmCurrTxt = (TextView) convertView
						.findViewById(R.id.textView9);
				viewHolder.ysedcurrTxt = (TextView) convertView
						.findViewById(R.id.textView10);
				viewHolder.yinShouTxt = (TextView) convertView
						.findViewById(R.id.textView11);
				viewHolder.myScrollView = (MyCuScrollView) convertView
						.findViewById(R.id.item_myscrollview);
				// Each newly inflated row registers its scroll view so that it scrolls together
				// with the header.
				addHViews(viewHolder.myScrollView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The name view's tag carries the position that MyItemClickListener reads back. The
			// amount views' tags hold their original colours through setZeroColor, so setZeroColor
			// must not be used on the name view.
			viewHolder.custNameTxt.setTag(position);

			// Rows are reused, so each amount's colour is set on every call: grey for zero
			// values and the view's own colour otherwise.
			map = list.get(position);
			viewHolder.custNameTxt.setText(map.get("custName"));
			String qccurr = map.get("curr0");
			// Only the exact strings "0.00" for amounts and "0" for bill counts count as zero
			// here; any other text keeps the view's own colour.
			setZeroColor(viewHolder.qcqcurrTxt, "0.00".equals(qccurr));
			viewHolder.qcqcurrTxt.setText(qccurr);
			String yinshoucurr = map.get("curr1");
			setZeroColor(viewHolder.yinShouTxt, "0.00".equals(yinshoucurr));
			viewHolder.yinShouTxt.setText(yinshoucurr);
			String xsamt = map.get("xsamt");
			setZeroColor(viewHolder.xsamtTxt, "0".equals(xsamt));
			viewHolder.xsamtTxt.setText(xsamt);
			setZeroColor(viewHolder.xscurrTxt, "0.00".equals(map.get("xscurr")));
			viewHolder.xscurrTxt.setText(map.get("xscurr"));
			String xtamt = map.get("xtamt");
			setZeroColor(viewHolder.xtamtTxt, "0".equals(xtamt));
			viewHolder.xtamtTxt.setText(xtamt);
			setZeroColor(viewHolder.xtcurrTxt, "0.00".equals(map.get("xtcurr")));
			viewHolder.xtcurrTxt.setText(map.get("xtcurr"));
			setZeroColor(viewHolder.yscurrTxt, "0.00".equals(map.get("fycurr"))
					|| "0".equals(map.get("fycurr")));
			viewHolder.yscurrTxt.setText(map.get("fycurr"));
			setZeroColor(viewHolder.zrcurrTxt, "0.00".equals(map.get("zkcurr")));
			viewHolder.zrcurrTxt.setText(map.get("zkcurr"));
			setZeroColor(viewHolder.ysedcurrTxt, "0.00".equals(map.get("curr2")));
			viewHolder.ysedcurrTxt.setText(map.get("curr2"));
			setZeroColor(viewHolder.qmCurrTxt, "0.00".equals(map.get("curr3")));
			viewHolder.qmCurrTxt.setText(map.get("curr3"));
			// Tapping a customer name opens that customer's detail through clickListener2.
			viewHolder.custNameTxt.setOnClickListener(clickListener2);
			return convertView;

		}

		/**
		 * Index 0 is headerScroll, the reference for new rows. Example: header scrolled to 240
		 * sets tag to 240 and the row to 240; header at 0 scrolls the row to the remembered tag
		 * instead, which is 0 after a page load.
		 */
		public void addHViews(final MyCuScrollView hScrollView) {
			if (!mHScrollViews.isEmpty()) {
				MyCuScrollView scrollView = mHScrollViews.get(0);
				final int scrollX = scrollView.getScrollX();
				if (scrollX != 0) {
					tag = scrollX;
				}
				// The scroll runs later on the list's message queue, after getView has returned
				// the row.
				infoList.post(new Runnable() {
					@Override
					public void run() {
						if (scrollX == 0) {
							hScrollView.scrollTo(tag, 0);
						} else {
							hScrollView.scrollTo(scrollX, 0);
						}
					}
				});
			}
			mHScrollViews.add(hScrollView);
		}

		public abstract class MyItemClickListener implements
				View.OnClickListener {

			@Override
			public void onClick(View v) {
				// The tapped view must carry an Integer tag; getView sets the row position on the
				// name view for this.
				myClick(v, (Integer) v.getTag());
			}

			public abstract void myClick(View v, int position);
		}

	}

	private com.calsatro.skydstore.adapter.CusterChecklAdapter.MyItemClickListener clickListener2 = new com.calsatro.skydstore.adapter.CusterChecklAdapter.MyItemClickListener() {

		// Opens CustomerMXActivity with the custId and custName of the row at the tapped position
		// in the activity's list.
		@Override
		public void myClick(View v, int position) {
			Intent intent = new Intent(CusterChecklActivity.this,
					CustomerMXActivity.class);
			intent.putExtra("custId", list.get(position).get("custId"));
			intent.putExtra("custName", list.get(position).get("custName"));
			startActivity(intent);

		}
	};

	// 查询详细信息
	private class CustCheckListTask extends
			AsyncTask<String, List<String>, List<Map<String, String>>> {

		private List<Map<String, String>> rows;

		/**
		 * Runs on the UI thread before the background work, so the copy holds every row loaded so
		 * far and the new page is appended to that copy.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rows = list == null ? null : new ArrayList<Map<String, String>>(list);
		}

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			// Safe to call from the worker thread, because showProgressBar posts its work to the
			// UI thread.
			showProgressBar();
			JSONObject jsonObject;
			try {

				// The list body carries page, qkid, sort and order along with a fixed flyang
				// value.
				jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("qkid", qkid);
				jsonObject.put("sort", sort);
				jsonObject.put("order", sortType);
				String response = HttpUtils.doPost("listcustcheckhz",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (!json.has("syserror")) {
					// Report totals are formatted with ArithUtils.format and kept in currMap.
					// curr1 is stored under "yscurr", the key onPostExecute reads for
					// TotalYSJETxt.
					String xscurr = ArithUtils.format(0, json.getString("xscurr"));
					String xtcurr = ArithUtils.format(0, json.getString("xtcurr"));
					String fycurr = ArithUtils.format(0, json.getString("fycurr"));
					String zkcurr = ArithUtils.format(0, json.getString("zkcurr"));
					String curr0 = ArithUtils.format(0, json.getString("curr0"));
					String yscurr = ArithUtils.format(0, json.getString("curr1"));
					String curr2 = ArithUtils.format(0, json.getString("curr2"));
					String curr3 = ArithUtils.format(0, json.getString("curr3"));
					currMap = new HashMap<String, String>();
					currMap.put("curr0", curr0);
					currMap.put("xtamt", json.getString("xtamt"));
					currMap.put("xsamt", json.getString("xsamt"));
					currMap.put("xscurr", xscurr);
					currMap.put("xtcurr", xtcurr);
					currMap.put("fycurr", fycurr);
					currMap.put("zkcurr", zkcurr);
					currMap.put("yscurr", yscurr);
					currMap.put("curr2", curr2);
					currMap.put("curr3", curr3);
					total = json.getInt("total");
					// page advances only when total is above zero, so an empty result asks for the
					// same page next time.
					if (total > 0) {
						page++;
						JSONArray array = json.getJSONArray("rows");
						for (int index = 0; index < array.length(); index++) {
							// Each row map uses lowercase keys (custId, custName, xsamt, curr0 and
							// so on), which getView, the charts and clickListener2 read.
							JSONObject obj = array.getJSONObject(index);
							String custId = obj.getString("CUSTID");
							String custName = obj.getString("CUSTNAME");

							String xsamt = obj.getString("XSAMT");
							String xtamt2 = obj.getString("XTAMT");
							String xscurr2 = ArithUtils.format(0, obj.getString("XSCURR"));
							String xtcurr2 = ArithUtils.format(0, obj.getString("XTCURR"));
							String fycurr2 = ArithUtils.format(0, obj.getString("FYCURR"));
							String zkcurr2 = ArithUtils.format(0, obj.getString("ZKCURR"));
							String totalCurr0 = ArithUtils.format(0, obj
									.getString("CURR0"));
							String curr1 = ArithUtils.format(0, obj.getString("CURR1"));
							String totalCurr2 = ArithUtils.format(0, obj
									.getString("CURR2"));
							String totalCurr3 = ArithUtils.format(0, obj
									.getString("CURR3"));

							map = new HashMap<String, String>();
							map.put("custId", custId);
							map.put("custName", custName);

							map.put("xsamt", xsamt);
							map.put("xtamt", xtamt2);
							map.put("xscurr", xscurr2);
							map.put("xtcurr", xtcurr2);
							map.put("fycurr", fycurr2);
							map.put("zkcurr", zkcurr2);
							map.put("curr0", totalCurr0);
							map.put("curr1", curr1);
							map.put("curr2", totalCurr2);
							map.put("curr3", totalCurr3);

							// Rows from every page collect in a copy of list. onLoad compares its
							// size with the server's total to decide whether more pages remain.
							if (rows != null) {
								rows.add(map);
							} else {
								rows = new ArrayList<Map<String, String>>();
								rows.add(map);
							}
						}
					}
					// Returns the copy, which onPostExecute makes the shared list, so the adapter
					// and the activity keep seeing the same rows.
					return rows;
				} else {
					// After showing the error, control falls through to the final return null.
					final String syserror = json.getString("syserror");
					CusterChecklActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									CusterChecklActivity.this, "", "", syserror);
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			// Also closes the spinner that PrepareTask opened, because PrepareTask leaves it
			// showing on success.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// Totals are redrawn from currMap on every page load once it exists, before the null
			// check.
			if (currMap != null) {
				checkStrAndSetTxt2(TotalQCCurrTxt, currMap.get("curr0"));
				checkStrAndSetTxt2(TotalXSAmtTxt, currMap.get("xsamt"));
				checkStrAndSetTxt2(TotalXSCurrTxt, currMap.get("xscurr"));
				checkStrAndSetTxt2(TotalXTAmtTxt, currMap.get("xtamt"));
				checkStrAndSetTxt2(TotalXTCurrTxt, currMap.get("xtcurr"));
				checkStrAndSetTxt2(TotalYSCurrTxt, currMap.get("fycurr"));
				checkStrAndSetTxt2(TotalZRCurrTxt, currMap.get("zkcurr"));
				checkStrAndSetTxt2(TotalYSJETxt, currMap.get("yscurr"));
				checkStrAndSetTxt2(TotalYSEDCurrTxt, currMap.get("curr2"));
				checkStrAndSetTxt2(TotalQMCurrTxt, currMap.get("curr3"));
			}
			// A null result means an exception or a syserror reply. Counts then show 0 when no
			// rows are held, and only the first pie is redrawn.
			if (result == null) {
				isLoading = false;
				if (list == null || list.isEmpty()) {
					showRecord.setText("0");
					totalRecord.setText("0");
				}
				setData(10f);
			} else {
				// The copy becomes the shared list, and tag goes back to 0 so new rows follow the
				// header's current offset.
				list = result;
				listSize = list.size();
				tag = 0;
				if (adapter == null) {
					adapter = new CusterChecklAdapter(
							CusterChecklActivity.this, result);
					infoList.setAdapter(adapter);
				} else {
					adapter.update(result);
				}
				isLoading = false;
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
				// setData redraws the paid/receivable pie, setData2 the bar chart and setData13
				// the balance pie, all from the updated list.
				setData(10f);
				setData2();
				setData13(10f);
			}

		}

	}

	/**
	 * A new marker view is built from the current list each time. Up to ten rows are drawn, with
	 * two bars per customer: the whole part of curr1 and of curr2.
	 */
	public void setData2() {
		mv = new MyMarkerView4(getApplicationContext(), list,
				R.layout.custom_marker_view);
		mChart2.setMarkerView(mv);
		ArrayList<String> xValue = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			if (i <= timetag) {
				// Names longer than three characters are cut to their first three characters, and
				// shorter names are used as they are.
				if (list.get(i).get("custName").length() <= 3) {
					xValue.add(list.get(i).get("custName"));
				} else {
					xValue.add(list.get(i).get("custName").substring(0, 3));
				}

			}
		}
		ArrayList<BarEntry> yValue1 = new ArrayList<BarEntry>();
		ArrayList<BarEntry> yValue2 = new ArrayList<BarEntry>();
		for (int i = 0; i < list.size(); i++) {
			if (i <= timetag) {
				String value = getMoneyNum(list.get(i).get("curr1"));
				// The x index i keeps each bar aligned with its name in xValue. getMoneyNum drops
				// the decimals, so "1234.56" becomes 1234f.
				yValue1.add(new BarEntry(Float.parseFloat(value), i));
			}
		}
		for (int i = 0; i < list.size(); i++) {
			if (i <= timetag) {
				String value = getMoneyNum(list.get(i).get("curr2"));
				yValue2.add(new BarEntry(Float.parseFloat(value), i));
			}
		}
		BarDataSet set1 = new BarDataSet(yValue1, "应收款");
		set1.setColor(Color.rgb(255, 113, 167));
		BarDataSet set2 = new BarDataSet(yValue2, "已收款");
		set2.setColor(Color.rgb(0, 166, 174));
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);
		dataSets.add(set2);
		BarData data = new BarData(xValue, dataSets);
		data.setValueTypeface(tf);
		mChart2.setData(data);
		mChart2.invalidate();
	}

	/**
	 * Slices are the whole parts of paid (yishouString) and receivable (yinshouString), each times
	 * range plus range/5. With range 10, paid 300 and receivable 700 give 3002 and 7002, drawn as
	 * about 30% and 70%. Both strings come from PrepareTask, which has to have succeeded first.
	 */
	public void setData(float range) {
		
		float mult = range;
		ArrayList<Entry> yList = new ArrayList<Entry>();
		String linstring = getMoneyNum(yishouString);
		String pifaString = getMoneyNum(yinshouString);
		Integer x = Integer.parseInt(linstring);
		Integer x2 = Integer.parseInt(pifaString);
		yList.add(new Entry(
				x * mult + mult / 5f, 0));
		yList.add(new Entry(
				x2 * mult + mult / 5f, 1));
		List<String> xList = new ArrayList<String>();
		xList.add("已收款");
		xList.add("用收款");
		PieDataSet dataSet = new PieDataSet(yList, "");
		dataSet.setSliceSpace(0f);
		dataSet.setSelectionShift(10f);
		int[] color = { Color.rgb(152, 109, 150), Color.rgb(57, 181, 74) };
		dataSet.setColors(color);
		PieData data = new PieData(xList, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(12f);
		data.setValueTextColor(Color.BLACK);
		data.setValueTypeface(tf);

		if (data.getDataSetCount() == 0) {
			mChart10.setCenterText("");
		}
		mChart10.setData(data);
		mChart10.invalidate();
	}

	/**
	 * Rows 0 to 8 each get a slice of curr3 times range plus range/5, and rows 9 onward are summed
	 * into one "其他" slice at index 9. Example: 12 rows give nine single slices plus one slice for
	 * rows 9, 10 and 11.
	 */
	public void setData13(float range) {
		float mult = range;
		float sum1 = 0;
		ArrayList<Entry> yList = new ArrayList<Entry>();
		for (int i = 0; i < list.size(); i++) {
			if (i <= 8) {
				String number = list.get(i).get("curr3");

				float x = Float.parseFloat(number);
				yList.add(new Entry(x * mult + mult / 5f, i));
			} else {
				String number2 = list.get(i).get("curr3");
				sum1 = sum1 + Float.parseFloat(number2);
			}
		}
		if (list.size() >= 9) {
			yList.add(new Entry(sum1 * mult + mult / 5f, 9));
		}
		List<String> xList = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			if (i <= 8) {
				xList.add(list.get(i).get("custName"));
			}
		}
		if (list.size() >= 9) {
			xList.add("其他");
		}

		PieDataSet dataSet = new PieDataSet(yList, "");
		dataSet.setSliceSpace(0f);
		dataSet.setSelectionShift(6f);
		// Ten colours are taken from AppUtility.CHART_COLORS, one for each of the at most ten
		// slices.
		int[] colors = new int[10];
		for (int i = 0; i < 10; i++) {
			colors[i] = AppUtility.CHART_COLORS[i];
		}
		dataSet.setColors(colors);
		PieData data = new PieData(xList, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(12f);
		// Transparent value text hides the percentages; onValueSelected shows a tapped slice's
		// details instead.
		data.setValueTextColor(Color.TRANSPARENT);
		data.setValueTypeface(tf);

		if (data.getDataSetCount() == 0) {
			mChart13.setCenterText("");
		}
		mChart13.setData(data);
		mChart13.invalidate();
	}

	/**
	 * totalItemCount includes the footer view. Example: 20 rows plus the footer is 21 items; with
	 * the first visible item at 12 and 9 visible, lastVisibleItem is 21, so a load starts once
	 * scrolling is idle.
	 */
	private class MyScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (totalItemCount == lastVisibleItem
					&& scrollState == SCROLL_STATE_IDLE) {
				if (!isLoading) {
					isLoading = true;
					// 底部布局展现
					footer.findViewById(R.id.load_layout).setVisibility(
							View.VISIBLE);
					onLoad();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// On every scroll, the drag layout's touch mode follows AttachUtil's check of the
			// list.
			drag_layout.setTouchMode(AttachUtil.isAdapterViewAttach(infoList));
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			CusterChecklActivity.this.totalItemCount = totalItemCount;
		}
	}

	// 先加载完第一个网址的信息然后再加载第二个网址
	private class PrepareTask extends AsyncTask<String, Void, String> {
		/**
		 * Optional message from the summary reply, shown as a toast on success.
		 */
		private String warning;

		@Override
		protected String doInBackground(String... params) {
			// flag stays null unless the reply has result 1, and a null flag stops the chain in
			// onPostExecute.
			String flag = null;
			showProgressBar();
			try {
				// Without flattag a new body is built from dateid and the dates. In filter mode
				// the saved body keeps its filters, and only mindate, maxdate and dateid (sent as
				// dateid2's value) are replaced.
				if (TextUtils.isEmpty(flattag)) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("qkid", 2);
					jsonObject.put("dateid", dateid);
					jsonObject.put("mindate", time0);
					jsonObject.put("maxdate", time1);
					jsonData = jsonObject.toString();
				} else {
					JSONObject jsonObject = new JSONObject(jsonData);
					jsonObject.put("mindate", time0);
					jsonObject.put("maxdate", time1);
					if (dateid2 == 4) {
						jsonObject.put("dateid", 4);
					} else {
						jsonObject.put("dateid", dateid2);
					}
					jsonData = jsonObject.toString();
				}
				JSONObject jsonObject1 = new JSONObject(jsonData);
				String response = HttpUtils.doPost("totalcustcheck",
						jsonObject1, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					CusterChecklActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									CusterChecklActivity.this, "", "", syserror);
						}
					});
				} else {
					// On result 1, the summary figures are kept as strings for onPostExecute and
					// for setData's pie.
					int result = json.getInt("result");
					if (result == 1) {
						kehuNumberString = json.getString("CUSTNUM");
						yinshouString = json.getString("CURR1");
						yishouString = json.getString("CURR2");
						huikuanluString = json.getString("HKRATE");
						qiankkehunumString = json.getString("QKCUSTNUM");
						qimoString = json.getString("CURR3");
						warning = json.getString("WARNING");
						flag = "success";

					}
				}
			} catch (Exception e) {
				// Any failure, including a parse error, shows the network toast and leaves flag
				// null.
				e.printStackTrace();
				CusterChecklActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return flag;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure only the spinner is closed and no list request starts. On success the
			// spinner stays up until CustCheckListTask finishes.
			if (result == null) {
				LoadingDialog.setLoadingDialogDismiss(dialog);
			} else {
				if (!TextUtils.isEmpty(warning)) {
					Toast.makeText(getApplicationContext(), warning,
							Toast.LENGTH_SHORT).show();
				}
				// Two decimals are forced, so "1234.5" becomes "1234.50" and "7" becomes "7.00".
				DecimalFormat df = new DecimalFormat("#0.00");
				String s1 = df.format(Double.parseDouble(yinshouString));
				String s2 = df.format(Double.parseDouble(yishouString));
				checkStrAndSetTxt(pfTxt, kehuNumberString);
				checkStrAndSetTxt(lsTxt, s1);
				checkStrAndSetTxt(lrTxt, s2);
				checkStrAndSetTxt(lrlTxt, huikuanluString + "%");
				checkStrAndSetTxt(jfPanTxt, qiankkehunumString);
				checkStrAndSetTxt(xsJinTxt, qimoString);
				time_piechart.setVisibility(View.VISIBLE);
				// The list request starts only after the summary, because setData in its
				// onPostExecute reads yinshouString and yishouString.
				new CustCheckListTask().execute();

			}

		}

	}

	// 显示progress小人
	private void showProgressBar() {
		// Called from doInBackground, so the dialog work is posted to the UI thread. The dialog is
		// created once and reused, and is shown again only when it is hidden.
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(CusterChecklActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	private void checkStrAndSetTxt(TextView tv, String str) {
		tv.setText(str);
	}
	
	/**
	 * Keeps the digits before the first dot: "1234.56" gives "1234" and "12" stays "12". moneyStr
	 * must not be null.
	 */
	private String getMoneyNum(String moneyStr) {
		String Num;
		if (moneyStr.indexOf(".") > 0) {
			return Num = moneyStr.substring(0, moneyStr.indexOf("."));
		} else {
			return Num = moneyStr;
		}
	}

	@Override
	public void onNothingSelected() {

	}

	/**
	 * On a slice tap, shows the slice label, the curr3 of the list row with the same index (for
	 * the combined last slice, the sum of the rows it holds), the slice colour, and that share of
	 * the overall curr3 total.
	 */
	@Override
	public void onValueSelected(Entry entry, int dataSetIndex, Highlight h) {
		custName_tv.setText(mChart13.getXValue(entry.getXIndex()));
		String scurr3;
		// Index 9 is the combined slice, so its balance is the sum of rows 9 onward, the same
		// grouping setData13 uses.
		if (entry.getXIndex() >= 9) {
			double sum = 0;
			for (int i = 9; i < list.size(); i++) {
				sum += Double.parseDouble(list.get(i).get("curr3"));
			}
			scurr3 = new DecimalFormat("#0.00").format(sum);
		} else {
			scurr3 = list.get(entry.getXIndex()).get("curr3");
		}
		rateTxt.setText(" 余额" + scurr3);
		rateTxt.setPadding(mChart13.getPaddingLeft(), 0, 0, 0);
		// The colour swatch takes the colour of the tapped slice's index in the chart's colour
		// array.
		this.yan1view.setBackgroundColor(mChart13.getData().getColors()[entry
				.getXIndex()]);
		this.yan1view.setPadding(mChart13.getPaddingLeft(), 0, 0, 0);
		// The share is updated only when the overall curr3 total is non-empty and not a zero form;
		// otherwise numberTxt keeps its previous text.
		if (!TextUtils.isEmpty(currMap.get("curr3"))
				&& !currMap.get("curr3").equals("0")
				&& !currMap.get("curr3").equals("0.00")
				&& !currMap.get("curr3").equals("0.0")) {
			// Example: a slice balance of "250.00" over a total of "1000.00" gives "0.25", which
			// getzanbi2 turns into " 25.00%".
			String s2 = ArithUtils.div(scurr3, currMap.get("curr3"), 2);
			numberTxt.setText(" " + getzanbi2(s2) + "%");
			numberTxt.setPadding(mChart13.getPaddingLeft(), 0, 0, 0);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Writes the same CUSTORDER flag as the back button before finishing, and returns true so
		// the key is not passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sp = getSharedPreferences("CUSTORDER", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFirstComenn", true);
			editor.commit();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	private String getzanbi(String zanbString) {
		String n3;
		DecimalFormat df = new DecimalFormat("#0.00");
		if (zanbString.equals("0.00") || zanbString.equals("0")
				|| zanbString.equals("0.000")) {
			n3 = "0.00";
		} else if (zanbString.equals("1.00")) {
			n3 = "100.00";
		} else {
			n3 = df.format(Double.parseDouble(zanbString) * 100);
		}
		return n3;
	}

	/**
	 * Turns a ratio string into a percentage with two decimals: "0.25" gives "25.00", "1.00" gives
	 * "100.00", and "0", "0.00" or "0.000" give "0.00".
	 */
	private String getzanbi2(String zanbString) {
		String n3;
		DecimalFormat df = new DecimalFormat("#0.00");
		if (zanbString.equals("0.00") || zanbString.equals("0")
				|| zanbString.equals("0.000")) {
			n3 = "0.00";
		} else if (zanbString.equals("1.00")) {
			n3 = "100.00";
		} else {
			n3 = df.format(Double.parseDouble(zanbString) * 100);
		}
		return n3;
	}

	/**
	 * Zero totals are greyed before the text is set, and other totals get their own colour back.
	 * This includes the forms with a trailing space and the "0(0单) " bill-count form.
	 */
	private void checkStrAndSetTxt2(TextView tv, String str) {
		setZeroColor(tv, "0 ".equals(str) || "0.00 ".equals(str) || "0(0单) ".equals(str)
				|| "0.00".equals(str) || "0".equals(str));
		tv.setText(str);
	}

	/**
	 * Greys the view when grey is true, otherwise restores the colour it had on its first call.
	 */
	private void setZeroColor(TextView tv, boolean grey) {
		if (tv.getTag() == null) {
			tv.setTag(tv.getTextColors());
		}
		if (grey) {
			tv.setTextColor(this.getResources().getColor(
					R.color.common_underline));
		} else {
			tv.setTextColor((ColorStateList) tv.getTag());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share SDK so that share callbacks can complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

}
