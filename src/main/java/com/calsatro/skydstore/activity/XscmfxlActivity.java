/*
 * Shows stock rows summarised by one grouping (hzfs 0 to 6) in a paged table, with a pie chart of
 * quantity shares and a bar chart of retail amounts for the leading rows. PrepareTask posts the
 * totals request, built from today's date or from JSON handed over by the intent or the filter
 * screen, writes two totals into the header and then starts MyTask. MyTask fetches one page into a
 * copy of list, and on the UI thread that copy becomes list, the adapter is refreshed and both
 * charts are redrawn. The grouping, sort-header and search handlers clear the adapter and list,
 * reset page to 1 and start PrepareTask again, while scrolling to the end with rows still missing
 * starts another MyTask. Each row's horizontal scroller is registered in mHScrollViews, and
 * onScrollChanged moves every registered scroller except mTouchView to the given offset.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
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
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.utils.AppUtility;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.AttachUtil;
import com.calsatro.skydstore.utils.CacheActivity;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.DragTopLayout;
import com.calsatro.skydstore.view.JYFXScollView;
import com.calsatro.skydstore.view.MyMarkerView3;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives selections from both the pie chart and the bar chart, and overrides the click,
 * text-change and scroll callbacks that setListener registers on this activity.
 */
public class XscmfxlActivity extends BaseActivity implements OnChartValueSelectedListener {
	// 标题栏
	private TextView showRecord, totalRecord; // 数据条数,总数
	private ListView listView;
	private XschimaAdapter adapter;
	public HorizontalScrollView mTouchView;

	/**
	 * Horizontal scrollers moved together: the header and footer scrollers added in initView, then
	 * one per row added through addHViews, which starts each new one at the offset of the last
	 * entry.
	 */
	protected List<JYFXScollView> mHScrollViews = new ArrayList<JYFXScollView>();
	private JYFXScollView headerScroll, footScroll;
	private Context mContext;
	private String time1;
	private SimpleDateFormat df;
	private LayoutInflater flater; // 自动布局
	private View footer;
	/**
	 * Written by onScroll and compared with lastVisibleItem in onScrollStateChanged to detect that
	 * the list end is on screen.
	 */
	private int totalItemCount;
	private int lastVisibleItem;
	/**
	 * True from the start of a scroll-triggered load until MyTask's onPostExecute; it stops
	 * onScrollStateChanged from starting a second load.
	 */
	private boolean isLoading;
	/**
	 * Rows loaded so far over all pages. MyTask replaces this reference with its grown copy, and
	 * the adapter is then given the same object, so clearing either one empties both.
	 */
	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
	/**
	 * Row count from the last listkcjgfx response; onLoad compares list.size() with it to decide
	 * whether another page exists.
	 */
	private int total;
	private int listSize;
	/**
	 * Next page to request; reset to 1 before each fresh query and advanced by MyTask after a
	 * response whose total is above 0.
	 */
	private int page = 1;
	/**
	 * Scratch values parsed from one response row in MyTask.doInBackground before being wrapped in
	 * a Kcjgfx.
	 */
	private String codeName, codeid, amount, rateAMT, curr, fixedcurr, rateCUR,
			skc, price;
	private Kcjgfx jgfx;
	// 账号信息
	private String accid, epid, accname;

	/**
	 * Body of the totalkcjgfx request: built in PrepareTask when flattag is empty, otherwise taken
	 * from the intent or the filter result and given the current hzfs.
	 */
	private String jsonData;
	private SharedPreferences sp;
	private ImageButton imgBtn_filter, imgBtn_back, findBtn, clearBtn;// 过滤器
	private EditText searchTxt;
	/**
	 * Empty means PrepareTask builds the default body from time1; any other value makes it parse
	 * jsonData instead.
	 */
	private String flattag;
	private String strURI;
	private Intent intent;
	// 汇总方式、排序列、查询类型
	private int hzfs = 0, sortid, date = 1, hzfs2 = 0;
	/**
	 * Either "desc" or "asc"; sent as order by MyTask and used by puthzfs and sethzfs to choose
	 * between sortName and sortNameup.
	 */
	private String sortType = "desc";// 排序方式

	/**
	 * Summary-dialog state: sumNumber is the confirmed dialog row (0, 1, 2 for hzfs 4, 5, 6),
	 * sortNumberhzfs a saved copy of it, and sortNumbertag becomes 1 once a row has been
	 * confirmed.
	 */
	private int sumNumber, sortNumberhzfs, sortNumbertag = 0;
	private DragTopLayout drag_layout;
	private String stat;

	private String liststat;

	private PieChart mChart;
	private BarChart mChart2;
	private String summaryway;
	private Typeface tf;
	private String param;
	private TextView nameTxt, rateTxt, numberTxt, retailAmountTxt,
			numberAmountTxt;
	private View yan1view;
	private MyMarkerView3 mv;
	private Dialog dialog;
	/**
	 * Dialog row chosen before OK is pressed; preset to the current mode's row when hzfs is 4, 5
	 * or 6.
	 */
	private int sumNumber2;

	private String mynull;

	private RadioGroup rg_cgdh;
	private RadioButton Rbt_warename, Rbt_waretype, Rbt_brand, Rbt_mybuy;

	private TextView dinghuonochoiceTv, wanchengnochoiceTv, noDonenochoiceTv,
			doneRatenochoiceTv, jinjianochoiceTv, dinghuoTv, wanchengTv,
			jinjiaTv, noDoneTv, doneRateTv, sortNameTTv, dinghuo0Tv,
			wancheng0Tv, noDone0Tv, doneRate0Tv, jinjia0Tv;
	private int dinghuotag, wanchengtag, noDonetag, doneRatetag, shanpintag;

	private TextView sortName, sortNameup; // 品牌tv
	private Rect mRectSrc = new Rect();

	private ImageButton imgBtn_filter2;
	/**
	 * Last non-zero horizontal offset seen in addHViews; a new row whose predecessor sits at 0 is
	 * moved here instead. MyTask sets it back to 0 after each loaded page.
	 */
	private int slapTag = 0; // 平移滚轮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_xscmfxl);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 隐藏软键盘
		// 初始化账号信息
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		mContext = this;

		// 获取页面信息
		GetInfo();

		// The contains check keeps this instance from being added to CacheActivity twice.
		if (!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}
		// initView must run before setListener, which dereferences the views it looks up, and
		// before PrepareTask, whose results are written into those views and charts.
		initView(); // 初始化页面
		setListener(); // 设置按钮监听函数
		// First load: totals first, then PrepareTask starts MyTask for page 1.
		new PrepareTask().execute(); // 初始化数据

	}

	/**
	 * With no flattag, the totals request is built from today's date (yyyy-MM-dd) in descending
	 * order. With flattag "bb", stat and jsonData are read from the intent's stat and json.
	 */
	private void GetInfo() {
		Intent intent = this.getIntent(); // 获取已有的intent对象
		flattag = intent.getStringExtra("flattag");
		df = new SimpleDateFormat("yyyy-MM-dd");
		if (TextUtils.isEmpty(flattag)) {
			// time1 is set only on this path; it is sent as nowdate by PrepareTask and passed on
			// to the filter screen.
			time1 = df.format(new Date()).toString().trim();
			sortType = "desc";

		} else if (flattag.equals("bb")) {
			stat = intent.getStringExtra("stat");
			jsonData = intent.getStringExtra("json");
		}
	}

	/**
	 * Puts every numeric column header back to its unsorted label, hiding both the descending
	 * (*Tv) and ascending (*0Tv) variants; the name-header clicks call it before sorting by sortid
	 * 0.
	 */
	private void getshanpin() {
		dinghuonochoiceTv.setVisibility(View.VISIBLE);
		wanchengnochoiceTv.setVisibility(View.VISIBLE);
		noDonenochoiceTv.setVisibility(View.VISIBLE);
		doneRatenochoiceTv.setVisibility(View.VISIBLE);
		jinjianochoiceTv.setVisibility(View.VISIBLE);

		jinjia0Tv.setVisibility(View.GONE);
		jinjiaTv.setVisibility(View.GONE);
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
	 * Shows the plain name header sortNameTTv with the label for hzfs 0 to 6 and hides its sorted
	 * variants, because a numeric column has taken the sort. Any other hzfs leaves the text
	 * unchanged.
	 */
	public void getHzfs() {
		sortNameTTv.setVisibility(View.VISIBLE);
		sortName.setVisibility(View.GONE);
		sortNameup.setVisibility(View.GONE);
		switch (hzfs) {
		case 0:
			sortNameTTv.setText("品牌");
			break;
		case 1:
			sortNameTTv.setText("类型");
			break;
		case 2:
			sortNameTTv.setText("季节");
			break;
		case 3:
			sortNameTTv.setText("店铺");
			break;
		case 4:
			sortNameTTv.setText("颜色");
			break;
		case 5:
			sortNameTTv.setText("供应商");
			break;
		case 6:
			sortNameTTv.setText("尺码");
			break;
		}
	}

	/**
	 * Header reset for a sort on sortid 1: the name header and the other four numeric columns
	 * return to their unsorted labels, and the caller then shows the chosen variant of this
	 * column.
	 */
	private void getdinhuo() {
		sortNameTTv.setVisibility(View.VISIBLE);
		sortName.setVisibility(View.GONE);
		sortNameup.setVisibility(View.GONE);

		jinjianochoiceTv.setVisibility(View.VISIBLE);
		jinjia0Tv.setVisibility(View.GONE);
		jinjiaTv.setVisibility(View.GONE);

		wanchengnochoiceTv.setVisibility(View.VISIBLE);
		noDonenochoiceTv.setVisibility(View.VISIBLE);
		doneRatenochoiceTv.setVisibility(View.VISIBLE);

		wancheng0Tv.setVisibility(View.GONE);
		wanchengTv.setVisibility(View.GONE);
		doneRateTv.setVisibility(View.GONE);
		doneRate0Tv.setVisibility(View.GONE);
		noDoneTv.setVisibility(View.GONE);
		noDone0Tv.setVisibility(View.GONE);
	}

	/**
	 * Header reset for a sort on sortid 2; this column's own labels are left to the caller.
	 */
	private void getwancheng() {
		sortNameTTv.setVisibility(View.VISIBLE);
		sortName.setVisibility(View.GONE);
		sortNameup.setVisibility(View.GONE);

		jinjianochoiceTv.setVisibility(View.VISIBLE);
		jinjia0Tv.setVisibility(View.GONE);
		jinjiaTv.setVisibility(View.GONE);

		dinghuonochoiceTv.setVisibility(View.VISIBLE);
		noDonenochoiceTv.setVisibility(View.VISIBLE);
		doneRatenochoiceTv.setVisibility(View.VISIBLE);

		dinghuoTv.setVisibility(View.GONE);
		dinghuo0Tv.setVisibility(View.GONE);
		doneRateTv.setVisibility(View.GONE);
		doneRate0Tv.setVisibility(View.GONE);
		noDoneTv.setVisibility(View.GONE);
		noDone0Tv.setVisibility(View.GONE);
	}

	/**
	 * Header reset for a sort on sortid 3; this column's own labels are left to the caller.
	 */
	private void getnodone() {
		sortNameTTv.setVisibility(View.VISIBLE);
		jinjianochoiceTv.setVisibility(View.VISIBLE);
		jinjia0Tv.setVisibility(View.GONE);
		jinjiaTv.setVisibility(View.GONE);

		sortName.setVisibility(View.GONE);
		sortNameup.setVisibility(View.GONE);
		dinghuonochoiceTv.setVisibility(View.VISIBLE);

		wanchengnochoiceTv.setVisibility(View.VISIBLE);
		doneRatenochoiceTv.setVisibility(View.VISIBLE);

		dinghuoTv.setVisibility(View.GONE);
		dinghuo0Tv.setVisibility(View.GONE);
		wancheng0Tv.setVisibility(View.GONE);
		wanchengTv.setVisibility(View.GONE);
		doneRateTv.setVisibility(View.GONE);
		doneRate0Tv.setVisibility(View.GONE);
	}

	/**
	 * Header reset for a sort on sortid 4; unlike the other helpers it also resets this column, so
	 * callers set its label after calling it.
	 */
	private void getrate() {
		sortNameTTv.setVisibility(View.VISIBLE);
		sortName.setVisibility(View.GONE);
		sortNameup.setVisibility(View.GONE);

		jinjia0Tv.setVisibility(View.GONE);
		jinjiaTv.setVisibility(View.GONE);

		dinghuonochoiceTv.setVisibility(View.VISIBLE);
		wanchengnochoiceTv.setVisibility(View.VISIBLE);
		noDonenochoiceTv.setVisibility(View.VISIBLE);
		doneRatenochoiceTv.setVisibility(View.VISIBLE);

		jinjianochoiceTv.setVisibility(View.VISIBLE);
		dinghuoTv.setVisibility(View.GONE);
		dinghuo0Tv.setVisibility(View.GONE);

		wancheng0Tv.setVisibility(View.GONE);
		wanchengTv.setVisibility(View.GONE);

		noDoneTv.setVisibility(View.GONE);
		noDone0Tv.setVisibility(View.GONE);

		doneRateTv.setVisibility(View.GONE);
		doneRate0Tv.setVisibility(View.GONE);
	}

	/**
	 * Header reset for a sort on sortid 5; this column's own labels are left to the caller.
	 */
	private void getjinhuo() {
		sortNameTTv.setVisibility(View.VISIBLE);
		sortName.setVisibility(View.GONE);
		sortNameup.setVisibility(View.GONE);

		dinghuonochoiceTv.setVisibility(View.VISIBLE);
		wanchengnochoiceTv.setVisibility(View.VISIBLE);
		noDonenochoiceTv.setVisibility(View.VISIBLE);
		doneRatenochoiceTv.setVisibility(View.VISIBLE);

		doneRateTv.setVisibility(View.GONE);
		doneRate0Tv.setVisibility(View.GONE);

		dinghuoTv.setVisibility(View.GONE);
		dinghuo0Tv.setVisibility(View.GONE);

		wancheng0Tv.setVisibility(View.GONE);
		wanchengTv.setVisibility(View.GONE);

		noDoneTv.setVisibility(View.GONE);
		noDone0Tv.setVisibility(View.GONE);

	}

	/* 设置监听函数 */
	private void setListener() {
		searchTxt.addTextChangedListener(this);
		clearBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		imgBtn_filter2.setOnClickListener(this);

		dinghuonochoiceTv.setOnClickListener(this);
		wanchengnochoiceTv.setOnClickListener(this);
		noDonenochoiceTv.setOnClickListener(this);
		doneRatenochoiceTv.setOnClickListener(this);
		jinjianochoiceTv.setOnClickListener(this);

		dinghuoTv.setOnClickListener(this);
		dinghuo0Tv.setOnClickListener(this);
		wanchengTv.setOnClickListener(this);
		wancheng0Tv.setOnClickListener(this);

		jinjiaTv.setOnClickListener(this);
		jinjia0Tv.setOnClickListener(this);

		noDoneTv.setOnClickListener(this);
		noDone0Tv.setOnClickListener(this);
		doneRateTv.setOnClickListener(this);
		doneRate0Tv.setOnClickListener(this);

		sortName.setOnClickListener(this);
		sortNameup.setOnClickListener(this);
		sortNameTTv.setOnClickListener(this);

		// Scroll events drive both paging (onScrollStateChanged) and the drag layout's touch mode
		// (onScroll).
		listView.setOnScrollListener(this);

		// 汇总方式切换
		rg_cgdh.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// The summary dialog's OK calls clearCheck, which reports checkedId -1 here; no branch
			// matches, so that does not start a second query.
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 根据各页面选择对应查询内容
				if (checkedId == R.id.rdb_man_gv_no) { // 品牌
					// sethzfs only reads sortid and sortType, so calling it before hzfs is set
					// picks the same label; the query itself depends on hzfs.
					sethzfs("品牌");
					hzfs = 0;
					// After the first page the adapter holds the same list object, so this empties
					// the table before page 1 is fetched again.
					if (adapter != null) {
						adapter.clear();
						list.clear();
					}
					page = 1;
					new PrepareTask().execute();

				} else if (checkedId == R.id.rdb_man_gv_a) { // 类型
					sethzfs("类型");

					hzfs = 1;
					if (adapter != null) {
						adapter.clear();
						list.clear();
					}
					page = 1;
					new PrepareTask().execute();

				} else if (checkedId == R.id.rdb_woman_gv_a) { // 季节
					sethzfs("季节");
					hzfs = 2;
					if (adapter != null) {
						adapter.clear();
						list.clear();
					}
					page = 1;
					new PrepareTask().execute();

				} else if (checkedId == R.id.rdb_woman_gv_nn) { // 店铺
					sethzfs("店铺");
					hzfs = 3;
					if (adapter != null) {
						adapter.clear();
						list.clear();
					}
					page = 1;
					new PrepareTask().execute();

				}
			}

		});
	}

	/**
	 * Labels the name header with the given text: when it is the sort column (sortid 0) the
	 * descending or ascending variant is shown according to sortType, otherwise the plain
	 * sortNameTTv.
	 */
	private void sethzfs(String string) {
		if (sortid == 0) {
			if (sortType.equals("desc")) {
				sortNameTTv.setVisibility(View.GONE);
				sortName.setVisibility(View.VISIBLE);
				sortNameup.setVisibility(View.GONE);
				sortName.setText(string);
			} else {
				sortNameTTv.setVisibility(View.GONE);
				sortName.setVisibility(View.GONE);
				sortNameup.setVisibility(View.VISIBLE);
				sortNameup.setText(string);
			}
		} else {
			sortNameTTv.setVisibility(View.VISIBLE);
			sortName.setVisibility(View.GONE);
			sortNameup.setVisibility(View.GONE);
			sortNameTTv.setText(string);
		}

	}

	/* 初始化控件 */
	private void initView() {
		// 标题栏
		TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
		// A progname extra replaces the default title.
		String proname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(proname)) {
			tv_title.setText(proname);
		} else {
			tv_title.setText("库存结构分析");
		}

		// 显示记录数
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		// 总记录数
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		listView = (ListView) findViewById(R.id.infoList);
		flater = LayoutInflater.from(getApplicationContext());
		footer = flater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer starts hidden and is shown only while a page loads; it is added before
		// setAdapter, which older Android versions require for footer views.
		listView.addFooterView(footer);

		imgBtn_filter2 = (ImageButton) findViewById(R.id.imgBtn_sort);// 折叠

		drag_layout = (DragTopLayout) findViewById(R.id.drag_layout);
		headerScroll = (JYFXScollView) findViewById(R.id.item_scroll_title);
		footScroll = (JYFXScollView) findViewById(R.id.item_scroll_foot);
		// These two are the first entries, so the first row inflated takes its starting offset
		// from footScroll.
		mHScrollViews.add(headerScroll);
		mHScrollViews.add(footScroll);

		dinghuonochoiceTv = (TextView) findViewById(R.id.textViewnochoice6);
		wanchengnochoiceTv = (TextView) findViewById(R.id.textViewnochoice7);
		noDonenochoiceTv = (TextView) findViewById(R.id.textViewnochoice9);
		doneRatenochoiceTv = (TextView) findViewById(R.id.textViewnochoic10);
		jinjianochoiceTv = (TextView) findViewById(R.id.textViewnochoic11);

		// Each numeric column has three header views, *nochoiceTv unsorted, *Tv descending and
		// *0Tv ascending, and the header clicks switch among them.
		dinghuo0Tv = (TextView) findViewById(R.id.textView6up);
		wancheng0Tv = (TextView) findViewById(R.id.textView7up);
		noDone0Tv = (TextView) findViewById(R.id.textViewup9);
		doneRate0Tv = (TextView) findViewById(R.id.textViewup10);
		jinjia0Tv = (TextView) findViewById(R.id.textViewup11);

		dinghuoTv = (TextView) findViewById(R.id.textView6);
		wanchengTv = (TextView) findViewById(R.id.textView7);
		noDoneTv = (TextView) findViewById(R.id.textView9);
		doneRateTv = (TextView) findViewById(R.id.textView10);
		jinjiaTv = (TextView) findViewById(R.id.textView11);

		// The name column uses the same scheme: sortNameTTv unsorted, sortName descending,
		// sortNameup ascending.
		sortNameTTv = (TextView) findViewById(R.id.sortName0);
		sortNameup = (TextView) findViewById(R.id.sortNameup);
		sortName = (TextView) findViewById(R.id.sortName);

		numberAmountTxt = (TextView) findViewById(R.id.numberamount);
		retailAmountTxt = (TextView) findViewById(R.id.textView12);

		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		// 汇总方式切换
		rg_cgdh = (RadioGroup) findViewById(R.id.rgb_sex);
		Rbt_warename = (RadioButton) findViewById(R.id.rdb_man_gv_no);
		Rbt_waretype = (RadioButton) findViewById(R.id.rdb_man_gv_a);
		Rbt_brand = (RadioButton) findViewById(R.id.rdb_woman_gv_a);
		Rbt_mybuy = (RadioButton) findViewById(R.id.rdb_woman_gv_nn);
		// 设置图表
		nameTxt = (TextView) findViewById(R.id.name_piechart);
		rateTxt = (TextView) findViewById(R.id.rate_piechart);
		numberTxt = (TextView) findViewById(R.id.number_piechart);
		yan1view = findViewById(R.id.yanse);
		mChart2 = (BarChart) findViewById(R.id.chart2);
		mChart = (PieChart) findViewById(R.id.chart1);
		// Font used for the legend, axes and values of both charts.
		tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		// Both charts are set up once here; setData and setData2 fill them after each page.
		initPieChart();
		initBarChart();
	}

	/**
	 * 柱状图
	 **/
	private void initBarChart() {
		mChart2.clear();
		mChart2.setOnChartValueSelectedListener(this);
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
		// The X axis is disabled, so no category names are drawn under the bars.
		xl.setEnabled(false);
		xl.setAvoidFirstLastClipping(false);

		YAxis leftAxis = mChart2.getAxisLeft();
		leftAxis.setTypeface(tf);
		// LargeValueFormatter shortens big left-axis values, e.g. 1000 drawn as 1k.
		leftAxis.setValueFormatter(new LargeValueFormatter());
		leftAxis.setDrawGridLines(false);
		// Leaves 30 percent headroom above the tallest bar.
		leftAxis.setSpaceTop(30f);
		mChart2.getAxisRight().setEnabled(false);

	}

	/**
	 * 饼状图
	 **/
	private void initPieChart() {
		mChart.clear();
		// Slice values are shown as percentages of the total; setData formats them with
		// PercentFormatter but draws them in transparent text.
		mChart.setUsePercentValues(true);
		mChart.setDescription("");
		mChart.setDragDecelerationFrictionCoef(0.95f);
		mChart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(),
				"OpenSans-Light.ttf"));
		mChart.setDrawHoleEnabled(true);
		mChart.setDrawSliceText(false);
		mChart.setHoleColorTransparent(true);
		mChart.setTransparentCircleColor(Color.WHITE);
		// Hole and ring radius 0 draw a full pie rather than a ring.
		mChart.setHoleRadius(0);
		mChart.setTransparentCircleRadius(0);
		mChart.setTouchEnabled(true);
		mChart.setDrawCenterText(true);
		mChart.setRotation(0);
		mChart.setRotationEnabled(true);
		mChart.setOnChartValueSelectedListener(this);

		mChart.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad,
				Easing.EasingOption.EaseInOutQuad);

		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
		l.setXEntrySpace(0f);
		l.setYEntrySpace(0f);
		// The legend is off; slice details appear in nameTxt, rateTxt and numberTxt when a slice
		// is selected.
		l.setEnabled(false);
		l.setYOffset(0f);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Refreshes the two counters on every edit; the search itself runs only from the find
		// button.
		showRecord.setText(listSize + "");
		totalRecord.setText(total + "");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String temp = s.toString();
		// The clear button is visible only while the search box holds text.
		if (temp.length() > 0) {
			clearBtn.setVisibility(View.VISIBLE);
		} else {
			clearBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		/*************** 页面按钮点击事件 ***************/
		if (v.getId() == imgBtn_back.getId()) { // 返回
			// Stores isFirstComecima = true under KCJGFXCIMA before leaving; onKeyDown repeats
			// these steps for the hardware back key.
			sp = getSharedPreferences("KCJGFXCIMA", MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("isFirstComecima", true);
			edit.commit();
			// The charts are cleared only once a page has loaded, which is when adapter exists.
			if (adapter != null) {
				mChart.clear();
				mChart2.clear();
			}
			CacheActivity.finishActivity();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

		} else if (v.getId() == sortNameTTv.getId()) {

			// Unsorted name header clicked: sort by the name column (sortid 0) descending, with
			// every numeric header reset.
			getshanpin();
			sortNameup.setVisibility(View.GONE);
			sortNameTTv.setVisibility(View.GONE);
			sortName.setVisibility(View.VISIBLE);
			shanpintag = 0;
			sortid = 0;
			sortType = "desc";
			puthzfs(hzfs);

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			// date 1 leaves any search text out of the next request; only date 3 adds findbox.
			date = 1;
			new PrepareTask().execute();

		} else if (v.getId() == sortName.getId()) {

			// Descending name header clicked: switch to ascending on the same column.
			getshanpin();
			sortName.setVisibility(View.GONE);
			sortNameTTv.setVisibility(View.GONE);
			sortNameup.setVisibility(View.VISIBLE);
			shanpintag = 1;
			sortid = 0;
			sortType = "asc";
			puthzfs(hzfs);

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 1;
			new PrepareTask().execute();

		} else if (v.getId() == sortNameup.getId()) {

			// Ascending name header clicked: switch back to descending.
			getshanpin();
			sortNameup.setVisibility(View.GONE);
			sortNameTTv.setVisibility(View.GONE);
			sortName.setVisibility(View.VISIBLE);
			shanpintag = 0;
			sortid = 0;
			sortType = "desc";
			puthzfs(hzfs);

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 1;
			new PrepareTask().execute();

		} else if (v.getId() == dinghuonochoiceTv.getId()) {

			// Unsorted column 1 clicked: it becomes the descending sort column while the other
			// headers are reset.
			getdinhuo();
			getHzfs();

			dinghuo0Tv.setVisibility(View.GONE);
			dinghuoTv.setVisibility(View.VISIBLE);
			dinghuonochoiceTv.setVisibility(View.GONE);
			dinghuotag = 0;
			sortid = 1;
			sortType = "desc";

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 1;
			new PrepareTask().execute();

		} else if (v.getId() == dinghuoTv.getId()) {

			// Descending column 1 clicked: switch to ascending; the next two branches follow the
			// same three-state cycle for this column.
			getdinhuo();
			getHzfs();

			dinghuoTv.setVisibility(View.GONE);
			dinghuo0Tv.setVisibility(View.VISIBLE);
			dinghuonochoiceTv.setVisibility(View.GONE);
			dinghuotag = 1;
			sortid = 1;
			sortType = "asc";

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 1;
			new PrepareTask().execute();

		} else if (v.getId() == dinghuo0Tv.getId()) {

			getdinhuo();
			getHzfs();

			dinghuo0Tv.setVisibility(View.GONE);
			dinghuoTv.setVisibility(View.VISIBLE);
			dinghuonochoiceTv.setVisibility(View.GONE);
			dinghuotag = 0;
			sortid = 1;
			sortType = "desc";

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 1;
			new PrepareTask().execute();

		} else if (v.getId() == wanchengnochoiceTv.getId()) {

			// Column 2 uses the same cycle: unsorted or ascending header to descending, descending
			// header to ascending.
			getwancheng();
			getHzfs();

			wancheng0Tv.setVisibility(View.GONE);
			wanchengTv.setVisibility(View.VISIBLE);
			wanchengnochoiceTv.setVisibility(View.GONE);
			wanchengtag = 0;
			sortid = 2;
			sortType = "desc";

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 1;
			new PrepareTask().execute();

		} else if (v.getId() == wanchengTv.getId()) {

			getwancheng();
			getHzfs();

			wanchengTv.setVisibility(View.GONE);
			wancheng0Tv.setVisibility(View.VISIBLE);
			wanchengnochoiceTv.setVisibility(View.GONE);
			wanchengtag = 1;
			sortid = 2;
			sortType = "asc";

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 1;
			new PrepareTask().execute();

		} else if (v.getId() == wancheng0Tv.getId()) {

			getwancheng();
			getHzfs();

			wancheng0Tv.setVisibility(View.GONE);
			wanchengTv.setVisibility(View.VISIBLE);
			wanchengnochoiceTv.setVisibility(View.GONE);
			wanchengtag = 0;
			sortid = 2;
			sortType = "desc";

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 1;
			new PrepareTask().execute();

		} else if (v.getId() == noDonenochoiceTv.getId()) {

			// Column 3 uses the same cycle; getHzfs can run before or after the label changes
			// because it touches only the name header.
			getnodone();
			getHzfs();

			noDone0Tv.setVisibility(View.GONE);
			noDoneTv.setVisibility(View.VISIBLE);
			noDonenochoiceTv.setVisibility(View.GONE);
			noDonetag = 0;
			sortid = 3;
			sortType = "desc";

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 1;
			new PrepareTask().execute();

		} else if (v.getId() == noDoneTv.getId()) {

			getnodone();

			noDoneTv.setVisibility(View.GONE);
			getHzfs();
			noDone0Tv.setVisibility(View.VISIBLE);
			noDonenochoiceTv.setVisibility(View.GONE);
			noDonetag = 1;
			sortid = 3;
			sortType = "asc";

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 1;
			new PrepareTask().execute();

		} else if (v.getId() == noDone0Tv.getId()) {

			getnodone();

			noDone0Tv.setVisibility(View.GONE);
			noDoneTv.setVisibility(View.VISIBLE);
			noDonenochoiceTv.setVisibility(View.GONE);
			noDonetag = 0;
			getHzfs();
			sortid = 3;
			sortType = "desc";

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 1;
			new PrepareTask().execute();

		} else if (v.getId() == doneRatenochoiceTv.getId()) {

			// Column 4 uses the same cycle; getrate resets this column too, so its label must be
			// set after that call.
			getrate();
			doneRate0Tv.setVisibility(View.GONE);
			getHzfs();
			doneRateTv.setVisibility(View.VISIBLE);
			doneRatenochoiceTv.setVisibility(View.GONE);

			doneRatetag = 0;
			sortid = 4;
			sortType = "desc";

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 1;
			new PrepareTask().execute();

		} else if (v.getId() == doneRateTv.getId()) {

			getrate();
			doneRateTv.setVisibility(View.GONE);
			getHzfs();
			doneRate0Tv.setVisibility(View.VISIBLE);
			doneRatenochoiceTv.setVisibility(View.GONE);

			noDonetag = 1;
			sortid = 4;
			sortType = "asc";

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 1;
			new PrepareTask().execute();

		} else if (v.getId() == doneRate0Tv.getId()) {

			getHzfs();
			getrate();

			doneRate0Tv.setVisibility(View.GONE);
			doneRateTv.setVisibility(View.VISIBLE);
			doneRatenochoiceTv.setVisibility(View.GONE);
			doneRatetag = 0;
			sortid = 4;
			sortType = "desc";

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 1;
			new PrepareTask().execute();

		} else if (v.getId() == jinjianochoiceTv.getId()) {

			// Column 5 uses the same cycle; getjinhuo leaves this column alone, so the labels set
			// below survive.
			getHzfs();
			getjinhuo();
			jinjia0Tv.setVisibility(View.GONE);
			jinjiaTv.setVisibility(View.VISIBLE);
			jinjianochoiceTv.setVisibility(View.GONE);
			doneRatetag = 0;
			sortid = 5;
			getHzfs();
			sortType = "desc";

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 1;
			new PrepareTask().execute();
		} else if (v.getId() == jinjiaTv.getId()) {

			getjinhuo();
			getHzfs();
			jinjiaTv.setVisibility(View.GONE);
			jinjia0Tv.setVisibility(View.VISIBLE);
			jinjianochoiceTv.setVisibility(View.GONE);
			noDonetag = 1;
			sortid = 5;
			sortType = "asc";

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 1;
			new PrepareTask().execute();

		} else if (v.getId() == jinjia0Tv.getId()) {

			getjinhuo();
			jinjia0Tv.setVisibility(View.GONE);
			getHzfs();
			jinjiaTv.setVisibility(View.VISIBLE);
			jinjianochoiceTv.setVisibility(View.GONE);
			doneRatetag = 0;
			sortid = 5;
			sortType = "desc";

			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 1;
			new PrepareTask().execute();

		} else if (v.getId() == imgBtn_filter.getId()) { // 筛选
			// Opens XscmfxActivity with request code 1; onActivityResult acts on its result code
			// 7. time1 is passed only for the default query.
			intent = new Intent();
			intent.setClass(XscmfxlActivity.this, XscmfxActivity.class);
			if (TextUtils.isEmpty(flattag)) {
				intent.putExtra("time1", time1);
			}
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		} else if (v.getId() == imgBtn_filter2.getId()) { // 汇总方式

			// Dialog rows 0, 1 and 2 map to hzfs 4, 5 and 6; hzfs 0 to 3 come from the radio group
			// instead.
			String[] summarywayArray = { "颜色", "供应商", "尺码" };
			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					summarywayArray);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

			// Preselects the row of the current mode, e.g. hzfs 5 gives row 1; for hzfs 0 to 3 it
			// passes -1, so no row is checked.
			if (hzfs == 4 || hzfs == 5 || hzfs == 6) {

				if (hzfs == 4) {
					hzfs2 = 0;
				} else if (hzfs == 5) {
					hzfs2 = 1;
				} else if (hzfs == 6) {
					hzfs2 = 2;
				}
				sumNumber2 = hzfs2;

			} else {
				hzfs2 = -1;
			}

			builder2.setSingleChoiceItems(summaryAdapter, hzfs2,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// Only records the tap; nothing is queried until OK is pressed.
							sumNumber2 = item;
							summaryway = summaryAdapter.getItem(item)
									.toString();
						}
					});
			builder2.setCancelable(false);

			builder2.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Pressing OK without tapping a row applies the preselected row, or
							// with none preselected, whatever sumNumber2 last held. The radio buttons are
							// unchecked because the mode now comes from this dialog.
							rg_cgdh.clearCheck();
							sortNumbertag = 1;
							sumNumber = sumNumber2;
							if (adapter != null) {
								adapter.clear();
								list.clear();
							}
							// Keeps the confirmed row so Cancel can put sumNumber back after a
							// later dialog.
							sortNumberhzfs = sumNumber;
							// e.g. sumNumber 1 sets hzfs 5 and labels the name header "供应商".
							if (sumNumber == 0) {
								hzfs = 4;
								sethzfs("颜色");
							} else if (sumNumber == 1) {
								hzfs = 5;
								sethzfs("供应商");
							} else if (sumNumber == 2) {
								hzfs = 6;
								sethzfs("尺码");
							}
							page = 1;
							date = 1;
							new PrepareTask().execute();
						}
					});

			builder2.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// 取消汇总方式回复到原来的效果
							if (sortNumbertag == 1) {
								sumNumber = sortNumberhzfs;
							}
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = builder2.create();
			alertDialog.show();

		} else if (v.getId() == clearBtn.getId()) { // 清空查找 清空条件 重新查询 搜索
			// Emptying the box also hides the clear button through onTextChanged; the list reloads
			// only when the shown rows came from a search (date 3).
			searchTxt.setText("");
			if (date == 3) {
				if (adapter != null) {
					adapter.clear();
					list.clear();
				}
				page = 1;
				date = 1;
				new PrepareTask().execute();
			}

		} else if (v.getId() == findBtn.getId()) { // 查找
			// date 3 makes MyTask send the trimmed search text as findbox; PrepareTask's totals
			// request does not include it.
			if (adapter != null) {
				adapter.clear();
				list.clear();
			}
			page = 1;
			date = 3;
			new PrepareTask().execute();

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The drag layout's touch mode follows AttachUtil.isAdapterViewAttach(listView), rechecked
		// on every scroll.
		drag_layout.setTouchMode(AttachUtil.isAdapterViewAttach(listView));
		// One past the last visible position, e.g. first 20 plus 8 visible gives 28, which equals
		// totalItemCount when the last item, the footer, is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// isLoading goes back to false when MyTask ends. A load after the last page starts no
		// MyTask, so it blocks further scroll loads.
		if (totalItemCount == lastVisibleItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !isLoading) {
			// The footer's loading view is shown before onLoad, which hides it again when no rows
			// are left.
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();
		}

	}

	/* 加载 */
	private void onLoad() {
		// All rows are loaded once list.size() equals total, e.g. 45 of 45; then a toast is shown
		// instead of a request.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * 去除list中的重复值
	 */
	private List<Jxchz> removeRepetition(List<Jxchz> list) {
		// Keeps the first occurrence of each element according to Jxchz's equals and hashCode and
		// keeps their order, then writes the result back into the given list, which is also
		// returned.
		List<Jxchz> newList = new ArrayList<Jxchz>();
		HashSet<Jxchz> set = new HashSet<Jxchz>();
		Iterator<Jxchz> ite = list.iterator();
		Jxchz vip;
		while (ite.hasNext()) {
			vip = ite.next();
			if (set.add(vip)) {
				newList.add(vip);
			}
		}
		list.clear();
		list.addAll(newList);
		return list;
	}

	/**
	 * 根据汇总方式和排序方式显示排序列标题
	 */
	private void puthzfs(int which) {
		// Values outside 0 to 6 leave the headers unchanged.
		switch (which) {
		case 0: // 品牌
			if (sortType.equals("desc")) {
				sortName.setVisibility(View.VISIBLE);
				sortNameup.setVisibility(View.GONE);
				sortName.setText("品牌");
			} else {
				sortNameup.setVisibility(View.VISIBLE);
				sortName.setVisibility(View.GONE);
				sortNameup.setText("品牌");
			}
			sortNameTTv.setVisibility(View.GONE);
			break;
		case 1: // 类型
			if (sortType.equals("desc")) {
				sortName.setVisibility(View.VISIBLE);
				sortNameup.setVisibility(View.GONE);
				sortName.setText("类型");
			} else {
				sortNameup.setVisibility(View.VISIBLE);
				sortName.setVisibility(View.GONE);
				sortNameup.setText("类型");
			}
			sortNameTTv.setVisibility(View.GONE);
			break;
		case 2: // 季节
			if (sortType.equals("desc")) {
				sortName.setVisibility(View.VISIBLE);
				sortNameup.setVisibility(View.GONE);
				sortName.setText("季节");
			} else {
				sortNameup.setVisibility(View.VISIBLE);
				sortName.setVisibility(View.GONE);
				sortNameup.setText("季节");
			}
			sortNameTTv.setVisibility(View.GONE);
			break;
		case 3: // 店铺
			if (sortType.equals("desc")) {
				sortName.setVisibility(View.VISIBLE);
				sortNameup.setVisibility(View.GONE);
				sortName.setText("店铺");
			} else {
				sortNameup.setVisibility(View.VISIBLE);
				sortName.setVisibility(View.GONE);
				sortNameup.setText("店铺");
			}
			sortNameTTv.setVisibility(View.GONE);
			break;
		case 4: // 颜色
			if (sortType.equals("desc")) {
				sortName.setVisibility(View.VISIBLE);
				sortNameup.setVisibility(View.GONE);
				sortName.setText("颜色");
			} else {
				sortNameup.setVisibility(View.VISIBLE);
				sortName.setVisibility(View.GONE);
				sortNameup.setText("颜色");
			}
			sortNameTTv.setVisibility(View.GONE);
			break;
		case 5: // 供应商
			if (sortType.equals("desc")) {
				sortName.setVisibility(View.VISIBLE);
				sortNameup.setVisibility(View.GONE);
				sortName.setText("供应商");
			} else {
				sortNameup.setVisibility(View.VISIBLE);
				sortName.setVisibility(View.GONE);
				sortNameup.setText("供应商");
			}
			sortNameTTv.setVisibility(View.GONE);
			break;
		case 6: // 尺码
			if (sortType.equals("desc")) {
				sortName.setVisibility(View.VISIBLE);
				sortNameup.setVisibility(View.GONE);
				sortName.setText("尺码");
			} else {
				sortNameup.setVisibility(View.VISIBLE);
				sortName.setVisibility(View.GONE);
				sortNameup.setText("尺码");
			}
			sortNameTTv.setVisibility(View.GONE);
			break;
		}
	}

	/* 显示进度条 */
	private void showProgressBar() {
		// Called from doInBackground, so the dialog is created and shown on the UI thread. One
		// dialog is reused while it exists, and MyTask nulls it after dismissing so the next call
		// builds a new one.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(XscmfxlActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex,
			Highlight h) {
		// Both charts report here. The x index is used as a row index into list and into the pie's
		// colour array, so it must stay below 10. Pie slices 0 to 8 are rows 0 to 8, the pie's
		// slice 9 (其他) sums rows 9 on, and bar i is row i.
		nameTxt.setText(mChart.getXValue((e.getXIndex())));
		// Quantity and ratio are decimal strings; for the merged slice they are summed with
		// ArithUtils.add2 starting from "0".
		String s = "0", ratio = "0";
		// A bar at index 9 is a single row, so only a pie selection takes the summing branch.
		if (e.getXIndex() == 9 && !(e instanceof BarEntry)) {
			for (int i = 9; i < list.size(); i++) {
				s = ArithUtils.add2(s, list.get(i).getNumber());
				ratio = ArithUtils.add2(ratio, list.get(i).getNumberRatio());
			}
		} else {
			s = list.get(e.getXIndex()).getNumber();
			ratio = list.get(e.getXIndex()).getNumberRatio();
		}
		rateTxt.setText(" 数量" + s);
		rateTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);

		// The colour comes from the pie data even when a bar was selected, so a bar picks the
		// colour of the slice with the same index.
		yan1view.setBackgroundColor(mChart.getData().getColors()[e.getXIndex()]);
		yan1view.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
		numberTxt.setText(" 占比" + ratio + "%");
		numberTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
	}

	@Override
	public void onNothingSelected() {
	}
	
	/**
	 * Sets the ListView height to the sum of its rows' measured heights plus dividers, with
	 * 10-pixel margins. Only MyTask calls it, when the first adapter is attached, so later pages
	 * do not resize the list. Each getView here inflates a row and registers its scroller in
	 * mHScrollViews.
	 */
	public void setListViewHeightBasedOnChildren (ListView listView){
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if ( listAdapter == null ){
			return;
		}
		int totalHeight = 0;
		for ( int i = 0, len = listAdapter.getCount(); i < len; i++ ){ // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView( i, null, listView );
			// 计算子项View 的宽高
			listItem.measure( 0, 0 );
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// e.g. three rows of 60 px and a 1 px divider give 60 * 3 + 1 * 2 = 182. The cast below
		// requires the list's layout params to be MarginLayoutParams.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams)params).setMargins(10,10,10,10);
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	// 初始化页面时第一个图表显示的第一个类型数据
	private void initFirstDate() {
		// Shows row 0 in the summary views; setData must run first because the colour is read from
		// the pie data.
		if (list.size() > 0) {
			nameTxt.setText( list.get(0).getSortName());
			
			String s = list.get(0).getNumber();
			
			rateTxt.setText(" 数量" + s);
			rateTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
			
			yan1view.setBackgroundColor(mChart.getData().getColors()[0]);
			yan1view.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
			numberTxt.setText(" 占比" + list.get(0).getNumberRatio() + "%");
			numberTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
		}
	}
	
	/**
	 * Builds the pie: rows 0 to 8 become slices 0 to 8 and rows 9 onwards a single slice 9
	 * labelled "其他". Each value is range * quantity + range / 5, so with range 10 a quantity of 4
	 * gives 42 and a quantity of 0 still gives 2.
	 */
	public void setData(float range) {

		float mult = range;
		double sum1 = 0;
		ArrayList<Entry> yList = new ArrayList<Entry>();

		for (int i = 0; i < list.size(); i++) {
			
			if (i <= 8) {
				String number = list.get(i).getNumber();

				double x = Double.parseDouble(number);

				yList.add(new Entry((float) (mult * x) + mult / 5, i));
			} else {
				sum1 += Double.valueOf(list.get(i).getNumber());
			}

		}
		// With exactly nine rows sum1 stays 0, so slice 9 still appears with value range / 5,
		// which is 2 for range 10.
		if (list.size() >= 9) {
			yList.add(new Entry((float) (mult * sum1) + mult / 5, 9));
		}

		List<String> xList = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			if (i <= 8) {
				xList.add(list.get(i).getSortName());
			}
		}
		if (list.size() >= 9) {
			xList.add("其他");
		}
		PieDataSet dataSet = new PieDataSet(yList, "");
		dataSet.setSliceSpace(0f); // 设置饼状Item之间的间隙
		dataSet.setSelectionShift(6f);

		// One colour per slice index 0 to 9, read back by onValueSelected and initFirstDate;
		// AppUtility.CHART_COLORS must hold at least ten entries.
		int[] colors = new int[10];

		for (int i = 0; i < 10; i++) {
			colors[i] = AppUtility.CHART_COLORS[i];
		}
		dataSet.setColors(colors);

		PieData data = new PieData(xList, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(12f);
		// Transparent value text keeps the percentages off the slices.
		data.setValueTextColor(Color.TRANSPARENT);
		data.setValueTypeface(tf);

		if (data.getDataSetCount() == 0) {
			mChart.setCenterText("");
		}
		mChart.setData(data);
		mChart.invalidate();
	}

	/**
	 * Builds the bar chart from rows 0 to 9, one bar per row, valued at the retail amount cut at
	 * the decimal point, e.g. "1234.56" becomes 1234.
	 */
	public void setData2() {

		// The marker view is rebuilt with the current list object after each page.
		if (list.size() >= 1) {
			/** 提示框 调用 **/
			mv = new MyMarkerView3(getApplicationContext(), list,
					R.layout.custom_marker_view);
			mChart2.setMarkerView(mv);
		}

		ArrayList<String> xValue = new ArrayList<String>();

		for (int i = 0; i < list.size(); i++) {
			if (i <= 9) {
				if (list.get(i).getSortName().length() <= 2) {
					xValue.add(list.get(i).getSortName());
				} else {
					xValue.add(list.get(i).getSortName());
				}
			}
		}
		ArrayList<BarEntry> yValue1 = new ArrayList<BarEntry>();
		for (int i = 0; i < list.size(); i++) {
			if (i <= 9) {
				// getRetail must give a number string; the part before the point must parse as a
				// float.
				String n = getMoneyNum(list.get(i).getRetail());
				yValue1.add(new BarEntry(Float.parseFloat(n), i));

			}
		}

		BarDataSet set1 = new BarDataSet(yValue1, "零售额");
		set1.setColor(Color.rgb(0, 166, 174));

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);
		BarData data = new BarData(xValue, dataSets);
		data.setValueTextSize(10f);
		data.setValueTypeface(tf);
		mChart2.setData(data);
		mChart2.invalidate();
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (JYFXScollView scrollView : mHScrollViews) {
			if (mTouchView != scrollView) {
				scrollView.smoothScrollTo(l, t);
			}
		}
	}

	/**
	 * Starts a new row scroller at the offset of the last registered one, e.g. 120 px; if that one
	 * sits at 0, the last non-zero offset kept in slapTag is used. The scroll is posted so it runs
	 * after getView returns and the row is attached.
	 */
	public void addHViews(final JYFXScollView hScrollView) {
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			JYFXScollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			if (scrollX != 0) {
				slapTag = scrollX; // 记住最近一次的横向滚动位置
			}
			listView.post(new Runnable() {
				@Override
				public void run() {
					if (scrollX == 0) { // 平移滚轮，让直接滑到尾局
						hScrollView.scrollTo(slapTag, 0);
					} else {
						hScrollView.scrollTo(scrollX, 0);
					}

				}
			});
		}

		mHScrollViews.add(hScrollView);
	}

	/** 屏蔽系统返回键 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same steps as the title-bar back button, without the slide animation; returning true
		// stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sp = getSharedPreferences("KCJGFXCIMA",
					MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("isFirstComecima", true);
			edit.commit();
			if (adapter != null) {
				mChart.clear();
				mChart2.clear();
			}
			CacheActivity.finishActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** 将指定的时间戳转换为日期类型 **/
	public static Date timestampToDate(Timestamp tt) {
		// Same instant in milliseconds; tt must not be null.
		return new Date(tt.getTime());
	}

	/**
	 * Requests page `page` in sortType order for the current hzfs and appends the rows to a copy
	 * of list. Returns the copy on success, and null on a server error, on total 0 or on any
	 * exception.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {
		/**
		 * Copy of list taken on the UI thread in onPreExecute, so doInBackground appends to this
		 * copy instead of the list the adapter shows.
		 */
		private List<Kcjgfx> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			rows = new ArrayList<Kcjgfx>(list);
		}

		@Override
		protected void onPostExecute(List<Kcjgfx> result) {
			super.onPostExecute(result);
			// Dismissed and set to null, so the next showProgressBar creates a fresh dialog.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (result == null) { // 没有数据加载
				isLoading = false;
				// Counters are reset only when nothing is loaded; a failed later page keeps the
				// current counts.
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
			} else {
				// result is a copy of list with this page added, and becomes the list.
				list = result;
				listSize = list.size();
				slapTag = 0;
				if (adapter == null) {
					adapter = new XschimaAdapter(
							mContext, result);
					listView.setAdapter(adapter);
					// Runs only for the first adapter; later pages just call updateData.
					setListViewHeightBasedOnChildren(listView);
				} else {
					adapter.updateData(result);
				}
				isLoading = false;

				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");

				mChart.setTouchEnabled(true);
				mChart2.setTouchEnabled(true);
				// Charts are redrawn from every row loaded so far, so rows from later pages add to
				// the "其他" slice.
				setData(10);
				setData2();
				initFirstDate();

			}
		}

		@Override
		protected List<Kcjgfx> doInBackground(String... params) {
			showProgressBar(); // 显示进度条
			try {
				JSONObject ja = new JSONObject();
				ja.put("flyang", "20150107");
				// page, sortType, sortid and hzfs are read when the task runs, so the request uses
				// the state left by the handler that started it.
				ja.put("page", page);
				ja.put("order", sortType);
				// Constants.ROWS rows per page.
				ja.put("rows", Constants.ROWS);
				ja.put("sortid", sortid); // 排序列
				ja.put("hzfs", hzfs);
				// Only date 3 (the find button) adds findbox, e.g. "  ab " is sent as "ab".
				if (date == 3) { // 查找时带上搜索内容
					ja.put("findbox", searchTxt.getText().toString().trim());
				}

				String result = HttpUtils.doPost("listkcjgfx", ja, 0); // 服务器请求连接
				JSONObject obtain = new JSONObject(result); // 将结果看成json对象
				// A syserror shows a prompt and the task then returns null, so no rows are added.
				if (obtain.has("syserror")) {
					final String syserror = obtain.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(XscmfxlActivity.this,
									accid, accname, syserror);
						}
					});
				} else {
					// total is updated even when it is 0, which onLoad and the counters then use.
					total = obtain.getInt("total");
					if (total > 0) {
						// page is advanced before the rows are parsed.
						page++;
						JSONArray array = obtain.getJSONArray("rows");
						JSONObject object = null;
						for (int i = 0; i < array.length(); i++) {
							object = array.getJSONObject(i);
							codeName = object.getString("CODENAME");
							codeid = object.getString("CODEID");
							amount = object.getString("AMOUNT");
							rateAMT = object.getString("RATEAMT");
							// Amounts are passed through ArithUtils.format(0, ...); CODENAME,
							// CODEID, AMOUNT and SKC are kept as received.
							rateAMT = ArithUtils.format(0, rateAMT);
							curr = ArithUtils.format(0, object.getString("CURR"));
							fixedcurr  = ArithUtils.format(0, object.getString("FIXEDCURR"));
							skc = object.getString("SKC");
							price = ArithUtils.format(0, object.getString("PRICE"));
							rateCUR = ArithUtils.format(0,object.getString("RATECUR"));

							jgfx = new Kcjgfx(codeName, amount, rateAMT, curr,
									rateCUR);
							jgfx.setSkc(skc);
							jgfx.setWareid(codeid);
							// Price goes into time and FIXEDCURR into imageurl; getView reads them
							// back through getTime and getImageurl.
							jgfx.setTime(price);
							jgfx.setImageurl(fixedcurr);
							rows.add(jgfx);
						}

						return rows;
					}else{
						// total 0 disables touch on both charts and returns null, leaving the
						// current list in place.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mChart.setTouchEnabled(false);
								mChart2.setTouchEnabled(false);
							}
						});						
					}

				}

			} catch (Exception e) {
				// Network errors and malformed JSON both end here with a toast and a null result.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Fetches the totals for the current hzfs, writes result[0] and result[1] into the two header
	 * views, then starts MyTask; on any failure it only dismisses the loading dialog and no rows
	 * are requested.
	 */
	class PrepareTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (result == null) {
				LoadingDialog.setLoadingDialogDismiss(dialog);
			} else {
				checkStrAndSetTxt( numberAmountTxt, result[0]);
				checkStrAndSetTxt(retailAmountTxt,  result[1]);
				new MyTask().execute();

			}
		}
		@Override
		protected String[] doInBackground(String... params) {
			showProgressBar(); // 显示进度条
			try {

				// The default body always asks for desc order, whatever sortType holds.
				if (TextUtils.isEmpty(flattag)) { // 首页库存：
					JSONObject ja = new JSONObject();
					ja.put("flyang", "20150107");
					ja.put("nowdate", time1);
					ja.put("order", "desc");
					ja.put("hzfs", hzfs);
					jsonData = ja.toString();
				} else {
					// The filter's JSON is parsed and only its hzfs is replaced, so switching
					// grouping keeps the other filter fields.
					JSONObject ja = new JSONObject(jsonData);
					ja.put("hzfs", hzfs); // 库存汇总方式传输
					jsonData = ja.toString();
				}
				String result = HttpUtils.doPost("totalkcjgfx",
						new JSONObject(jsonData), 0); // 服务器请求连接

				JSONObject obtain = new JSONObject(result); // 将结果看成json对象
				if (obtain.has("syserror")) {
					final String syserror = obtain.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(XscmfxlActivity.this, "", "", syserror);
						}
					});
				} else {

					int result2 = obtain.getInt("result");
					// Only result 1 yields totals; any other value returns null.
					if (result2 == 1) {
						String amount = obtain.getString("amount");
						String curr = obtain.getString("curr");
						String fixedcurr = obtain.getString("fixedcurr");
						String checkcurr = obtain.getString("checkcurr");
						// Order matters: onPostExecute reads amount at index 0 and curr at index
						// 1.
						return new String[]{amount,curr,fixedcurr,checkcurr};
					} 
				}

			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});

				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Adapter over the same list object the activity holds: clear empties that shared list and
	 * updateData swaps in the new reference.
	 */
	public class XschimaAdapter extends BaseAdapter {
		private Context context;
		private List<Kcjgfx> list;
		private LayoutInflater flater; // 自动布局
		private String s;

		public XschimaAdapter(Context context, List<Kcjgfx> list) {
			this.context = context;
			this.list = list;
			flater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		public void updateData(List<Kcjgfx> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;

			// A recycled row is not reused, so its scroller leaves the sync list.
			if (convertView != null) {
				mHScrollViews.remove(convertView.findViewById(R.id.scroll_item));
			}
			// 每次都新建行视图，让每一行的横向滚动条都登记到 mHScrollViews
			if (true) {
				viewHolder = new ViewHolder();
				convertView = flater.inflate(R.layout.activity_xscmkcjg_item,
						null);

				JYFXScollView scrollView1 = (JYFXScollView) convertView
						.findViewById(R.id.scroll_item);
				// addHViews gives the new row the current horizontal offset and registers it for
				// syncing.
				addHViews(scrollView1);

				viewHolder.sortTxt = (TextView) convertView
						.findViewById(R.id.sortname);
				viewHolder.numberTxt = (TextView) convertView
						.findViewById(R.id.number);
				viewHolder.numberRadioTxt = (TextView) convertView
						.findViewById(R.id.numberradio);
				viewHolder.retailTxt = (TextView) convertView
						.findViewById(R.id.retail);
				viewHolder.retailRadioTxt = (TextView) convertView
						.findViewById(R.id.retailradio);

				viewHolder.skcTxt = (TextView) convertView
						.findViewById(R.id.number2);
				viewHolder.danjiaTxt = (TextView) convertView
						.findViewById(R.id.numberradio2);
				viewHolder.jinjiaTxtTv = (TextView) convertView
						.findViewById(R.id.retailradio3);


				viewHolder.sortTxt.setTag(position);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 设置值
			final Kcjgfx jgfx = list.get(position);

			// Format codes: 0 and 3 show the value as is, 1 and 4 append "%", e.g. "12.5" with 4
			// shows "12.5%" and "0" with 4 shows "0.00%".
			checkStrAndSetTxt2(viewHolder.sortTxt, jgfx.getSortName(), 0);
			checkStrAndSetTxt2(viewHolder.numberTxt, jgfx.getNumber(), 3);
			checkStrAndSetTxt2(viewHolder.retailTxt, jgfx.getRetail(), 0);
			checkStrAndSetTxt2(viewHolder.numberRadioTxt, jgfx.getNumberRatio(), 4);
			checkStrAndSetTxt2(viewHolder.retailRadioTxt,jgfx.getRetailRadio(), 1);

			checkStrAndSetTxt2(viewHolder.skcTxt, jgfx.getSkc(), 0);
			checkStrAndSetTxt2(viewHolder.danjiaTxt, jgfx.getTime(), 0);
			checkStrAndSetTxt2(viewHolder.jinjiaTxtTv, jgfx.getImageurl(), 0);

			return convertView;
		}

		class ViewHolder {
			TextView sortTxt, numberTxt, numberRadioTxt, retailTxt,
					retailRadioTxt, jinjiaTxtTv, skcTxt, danjiaTxt;
		}
	}

	/**
	 * Cuts at the first "." when it is past index 0: "1234.56" gives "1234", "-3.2" gives "-3",
	 * and ".5" is kept because its point is at index 0.
	 */
	private String getMoneyNum(String moneyStr) {
		int lastindex = moneyStr.indexOf(".");
		if (lastindex > 0) {
			moneyStr = moneyStr.substring(0, lastindex);
		}
		return moneyStr;
	}

	/**
	 * Trimmed values "0" or "0.00" get the common_underline colour; the text is set unchanged
	 * either way, and non-zero values keep the view's current colour.
	 */
	private void checkStrAndSetTxt(TextView txt, String s){
		if(s.toString().trim().equals("0.00") || s.toString().trim().equals("0")){
			txt.setTextColor(getResources().getColor(R.color.common_underline));
			txt.setText(s);
		}else{
			txt.setText(s);
		}
	}
	
	private void checkStrAndSetTxt2(TextView txt, String s , int n){ // n为1或4时按百分比显示
		// e.g. n 4 with "0" shows "0.00%" and n 3 with "0.00" shows "0.00", both in the zero
		// colour.
		if(s.toString().trim().equals("0.00") || s.toString().trim().equals("0")){
			txt.setTextColor(getResources().getColor(R.color.common_underline));
			if(n == 1){
				txt.setText("0.00%");
			}else if(n == 4){
				txt.setText("0.00%");
			}else{
				txt.setText(s);
			}
		}else{
			if(n == 1|| n == 4){
				txt.setText(s+"%");
			}else{
				txt.setText(s);
			}
		}
	}
	/* 获取返回条件 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 7 from the filter screen is handled: its json becomes the totals
		// request body, and its flattag decides whether PrepareTask uses that json or builds the
		// default body.
		switch (resultCode) {
		case 7:
			strURI = data.getStringExtra("strURI");
			flattag = data.getStringExtra("flattag");
			jsonData = data.getStringExtra("json");

			page = 1;
			// adapter.clear also empties list, since both refer to the same object after the first
			// page; the summary views show "--" until a new page fills them.
			if (adapter != null) {
				adapter.clear();
				mChart.clear();
				mChart2.clear();
				nameTxt.setText("--");
				rateTxt.setText("--");
				numberTxt.setText("--");
			}
			new PrepareTask().execute();
			break;
		default:
			break;
		}
	}

}
