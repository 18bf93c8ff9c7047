/*
 * Shows sales trend figures for a date range: three summary totals, a paged list of rows, a line
 * chart of quantities and a bar chart of sales amounts, both built from the loaded rows. Each
 * reload starts PrepareTask, which posts the "totalxsqsfx" request and fills the summary labels;
 * when that succeeds it starts MyTask, which posts "listxsqsfx" for the current page, sort column,
 * order and optional search text, and appends the rows to the shared list. Header clicks, the
 * radio group, the summary-way dialog and the search buttons set sortid, sortType, hzfs, date and
 * page, clear the adapter, and start PrepareTask again. Scrolling to the end of the list while
 * idle loads the next page until the list size reaches total. The header, the footer and every row
 * view are kept at the same horizontal offset through mHScrollViews.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.XstimefxActivity;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.AttachUtil;
import com.calsatro.skydstore.utils.CacheActivity;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.DragTopLayout;
import com.calsatro.skydstore.view.MyMarkerView3;
import com.calsatro.skydstore.view.XSQSScollView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * setListener passes this activity as the scroll, text-change and click listener, so the onScroll,
 * onScrollStateChanged, beforeTextChanged, onTextChanged and onClick overrides below receive those
 * events; chart taps arrive through onValueSelected.
 */
public class XstimeqsfxlActivity extends BaseActivity implements OnChartValueSelectedListener {

    private LayoutInflater flater;
    /**
     * Footer view added to the list; its load_layout child is shown while a further page loads and
     * hidden again by onLoad or MyTask.onPostExecute.
     */
    private View footer;
    private ListView listView;
    private LineChart mChart;
    private BarChart mChart2;
    private TextView rateTxt;
    private TextView numberTxt;
    private TextView nameTxt;
    private TextView sortName;
    private TextView sortNameup;
    private TextView sortNameTTv;
    /**
     * Stays null until the first successful MyTask, which is why every handler checks it before
     * clearing.
     */
    private XsqsTimeAdapter adapter;
    private Context mContext;
    /**
     * The header and footer scroll views are the first two entries of mHScrollViews, so each row
     * scrolls horizontally together with them.
     */
    private XSQSScollView headerScroll;
    private XSQSScollView footScroll;
    private TextView showRecord;
    private TextView totalRecord;
    private TextView dinghuonochoiceTv;
    private TextView wanchengnochoiceTv;
    private TextView noDonenochoiceTv;
    private TextView doneRatenochoiceTv;
    private Typeface tf;

    private ImageButton imgBtn_filter; // 块内筛选
    private ImageButton imgBtn_filter2;  // 倒三角的筛选
    private ImageButton imgBtn_back;

    private ImageButton findBtn;//搜索图标
    private ImageButton clearBtn;// 清楚图标
    private EditText searchTxt; //搜索框

    private Intent intent;
    /**
     * Set from the filter screen's result; nothing shown here reads it back.
     */
    private String strURI;
    /**
     * Request body for the totals call. In default mode PrepareTask rebuilds it on every run; in
     * report mode it comes from the launching intent; after filtering it comes from the filter
     * result.
     */
    private String jsonData;
    /**
     * Blocks overlapping page loads: set before onLoad and in MyTask.onPreExecute, cleared when
     * MyTask finishes.
     */
    private boolean isLoading;
    /**
     * One past the index of the last visible item, written by onScroll and compared with
     * totalItemCount in onScrollStateChanged.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Rows loaded so far. MyTask replaces this reference with its result and hands the same list
     * to the adapter, so the two share one list.
     */
    private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
    /**
     * Total row count reported by the most recent list response; onLoad stops requesting pages
     * once list.size() equals it.
     */
    private int total;
    private int listSize;
    /**
     * Next page to request, starting at 1. Every reload resets it to 1, and MyTask increments it
     * after each response whose total is above zero.
     */
    private int page = 1;
    /**
     * Summary mode: 0 and 1 come from the two radio buttons, while 2, 3 and 4 come from dialog
     * items 0, 1 and 2 (day, week, month).
     */
    private int hzfs = 0;
    /**
     * Dialog index preselected from hzfs, or -1 when hzfs is 0 or 1, so that no item starts
     * checked.
     */
    private int hzfs2 = 0;
    /**
     * 1 for a normal load and 3 for a search. MyTask sends the search box text only when this is
     * 3, and clearing the box reloads only in that state.
     */
    private int date = 1;
    /**
     * Either "asc" or "desc". It is sent as "order" in the list request and decides which arrow
     * label is shown.
     */
    private String sortType = "asc";
    /**
     * Column the list is sorted by: 0 time, 1 to 5 for the five other header columns, in the order
     * they appear in onClick.
     */
    private int sortid = 0;
    private String stat;
    private String liststat;
    /**
     * Empty in default mode and "bb" in report mode; GetInfo and PrepareTask branch on it, and a
     * filter result replaces it.
     */
    private String flattag;
    private int noDonetag = 0;
    private int doneRatetag = 0;
    private int shanpintag = 0;
    private int dinghuotag = 0;
    private int wanchengtag = 0;
    /**
     * sumNumber is the dialog index applied on "确定"; sumNumber2 is the index tapped but not yet
     * confirmed.
     */
    private int sumNumber;
    private int sumNumber2;
    private String summaryway;

    private TextView dinghuo0Tv;
    private TextView wancheng0Tv;
    private TextView noDone0Tv;
    private TextView doneRate0Tv;
    private TextView jinjiaTv;
    private TextView jinjianochoiceTv;
    private TextView jinjia0Tv;
    private TextView dinghuoTv;
    private TextView wanchengTv;
    private TextView noDoneTv;
    private TextView doneRateTv;
    private TextView numberAmountTxt;
    private TextView retailAmountTxt;
    private TextView maoliTxt;
    private SharedPreferences sp;
    private MyMarkerView3 mv;


    /**
     * Loading dialog created on first use by showProgressBar and shared by both tasks.
     */
    private Dialog dialog;
    private SimpleDateFormat df;

    /**
     * Date range as yyyy-MM-dd strings: time0 is the first day of the current month and time1 is
     * today, both set in GetInfo.
     */
    private String time0;
    private String time1;
    /**
     * Last non-zero horizontal offset seen by addHViews. A new row whose neighbour reports 0 falls
     * back to it, and MyTask resets it to 0 after each successful load.
     */
    private int slapTag = 0;
    private DragTopLayout drag_layout;
    /**
     * The scroll view excluded from the offset broadcast in onScrollChanged, so the view that is
     * producing the scroll does not also get moved.
     */
    public HorizontalScrollView mTouchView;
    /**
     * Header and footer first, then one entry for every row view that XsqsTimeAdapter.getView
     * creates.
     */
    protected List<XSQSScollView> mHScrollViews = new ArrayList<XSQSScollView>();
    private View yan1view;
    private RadioGroup rg_cgdh;
    /**
     * sortNumberhzfs keeps the last dialog index confirmed with "确定", and sortNumbertag becomes 1
     * once any index has been confirmed, so that "取消" can restore it.
     */
    private int sortNumberhzfs = 0;
    private int sortNumbertag = 0;
    /**
     * First character of MainActivity.rolepublic, "0" by default. Only "1" shows the maoli totals
     * and the matching row column; any other value shows "***".
     */
    private String qxparam = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: flattag and df must exist before GetInfo, which branches on one and
        // formats dates with the other, and the views must exist before setListener wires them up.
        // The first load starts last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xstimeqsfxl);

        // Keeps the soft keyboard closed on entry, even though the screen holds a search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.mContext = this;
        flattag = getIntent().getStringExtra("flattag");
        df = new SimpleDateFormat("yyyy-MM-dd");
        GetInfo();
        // Registers the activity with CacheActivity only once, so finishActivity on back does not
        // see duplicate entries.
        if (!CacheActivity.activityList.contains(this)) {
            CacheActivity.addActivity(this);
        }
        initView();
        setListener();
        new PrepareTask().execute();
    }

    private void initView() {
        // Only the first character of the role string is kept, and it is compared with "1"
        // wherever amounts are masked.
        if (MainActivity.rolepublic != null) {
            qxparam = String.valueOf(MainActivity.rolepublic.charAt(0));
        }
        TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
        String progname = getIntent().getStringExtra("progname");
        // A non-empty "progname" extra from the caller replaces the default title.
        if (!TextUtils.isEmpty(progname)) {
            tv_title.setText(progname);
        } else {
            tv_title.setText("销售趋势分析");
        }
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        imgBtn_filter2 = (ImageButton) findViewById(R.id.imgBtn_sort);
        drag_layout = (DragTopLayout) findViewById(R.id.drag_layout);
        headerScroll = (XSQSScollView) findViewById(R.id.item_scroll_title);
        footScroll = (XSQSScollView) findViewById(R.id.item_scroll_foot);
        listView = (ListView) findViewById(R.id.infoList);

        // 设置添加加载更多的视图
        flater = LayoutInflater.from(getApplicationContext());
        // Inflated with no parent and added before MyTask sets the adapter; older Android releases
        // require footers to be added before setAdapter.
        footer = flater.inflate(R.layout.listview_footer_item, null);
        // Hidden until a further page is being fetched.
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        listView.addFooterView(footer);
        // Registering these two first makes them the reference offsets for rows added later by
        // addHViews.
        mHScrollViews.add(headerScroll);
        mHScrollViews.add(footScroll);

        dinghuonochoiceTv = (TextView) findViewById(R.id.textViewnochoice6);
        wanchengnochoiceTv = (TextView) findViewById(R.id.textViewnochoice7);
        noDonenochoiceTv = (TextView) findViewById(R.id.textViewnochoice9);
        doneRatenochoiceTv = (TextView) findViewById(R.id.textViewnochoic10);
        jinjianochoiceTv = (TextView) findViewById(R.id.textViewnochoic11);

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

        sortNameTTv = (TextView) findViewById(R.id.sortName0);
        sortNameup = (TextView) findViewById(R.id.sortNameup);
        sortName = (TextView) findViewById(R.id.sortName);
        numberAmountTxt = (TextView) findViewById(R.id.numberamount);
        retailAmountTxt = (TextView) findViewById(R.id.textView12);
        maoliTxt = (TextView) findViewById(R.id.maoli);
        imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
        findBtn = (ImageButton) findViewById(R.id.img_common_find);
        clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
        searchTxt = (EditText) findViewById(R.id.et_quick_search);
        rg_cgdh = (RadioGroup) findViewById(R.id.rgb_sex);
        nameTxt = (TextView) findViewById(R.id.name_piechart);
        rateTxt = (TextView) findViewById(R.id.rate_piechart);
        numberTxt = (TextView) findViewById(R.id.number_piechart);
        yan1view = (View) findViewById(R.id.yanse);

        // Masks the margin total up front; PrepareTask fills it with a value only when qxparam is
        // "1".
        if (!qxparam.equals("1")) {
            maoliTxt.setText("***");
        }
        mChart2 = (BarChart) findViewById(R.id.chart2);
        mChart = (LineChart) findViewById(R.id.chart1);
        // Loaded before the two chart setups below, which apply it to their legends and axes.
        tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        // Sets up mChart, the line chart; initBarChart sets up mChart2.
        initPieChart();
        initBarChart();
    }

    private void setListener() {
        listView.setOnScrollListener(this);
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

        // Each button first sets the time header label with sethzfs, then reloads only when it
        // actually changes hzfs. Checking the already active mode does nothing more. clearCheck in
        // the dialog sends checkedId -1, which matches neither branch.
        rg_cgdh.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rdb_man_gv_no) {
                    sethzfs("时间");
                    // For example, with hzfs 3 from the dialog, checking this button sets hzfs to
                    // 0, empties the list and both charts, and restarts from page 1.
                    if (hzfs != 0) {
                        hzfs = 0;
                        if (adapter != null) {
                            adapter.clear();
                            mChart.clear();
                            mChart2.clear();
                        }
                        page = 1;
                        new PrepareTask().execute();
                    }
                } else if (checkedId == R.id.rdb_man_gv_a) {
                    sethzfs("时间");
                    if (hzfs != 1) {
                        hzfs = 1;
                        if (adapter != null) {
                            adapter.clear();
                            mChart.clear();
                            mChart2.clear();
                        }
                        page = 1;
                        new PrepareTask().execute();
                    }
                }
            }
        });
    }


    private void GetInfo() {
        // Default mode uses the first day of the current month up to today, both as yyyy-MM-dd. In
        // report mode ("bb"), stat and the request json come from the launching intent instead.
        if (TextUtils.isEmpty(flattag)) {
            // time1 is today's date in yyyy-MM-dd, formatted with the field df created in
            // onCreate.
            time1 = df.format(new Date()).toString().trim();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal_1 = Calendar.getInstance();
            // Adding zero months leaves the calendar on the current month; setting DAY_OF_MONTH to
            // 1 then moves it to the first day, so time0 is always day 01 of the month containing
            // time1.
            cal_1.add(Calendar.MONTH, 0);
            cal_1.set(Calendar.DAY_OF_MONTH, 1);
            time0 = df.format(cal_1.getTime());

            stat = Constants.HOST + "action=totalxsqsfx&mindate=" + time0 + "&maxdate=" + time1;
            liststat = Constants.HOST + "action=listxsqsfx&rows=" + Constants.ROWS;
            sortType = "asc";
        } else {
            // bb  报表
            if (flattag.equals("bb")) {
                stat = getIntent().getStringExtra("stat");
                jsonData = getIntent().getStringExtra("json");
                liststat = Constants.HOST + "action=listxsqsfx&rows=" + Constants.ROWS;
            }
        }
    }

    /**
     * Puts all five other sort columns back to their unsorted labels, so that only the time column
     * can show an arrow; the caller then picks which time label is visible.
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
     * Shows the neutral time header with the label for the current hzfs: modes 0 and 1 both read
     * "时间", and 2, 3 and 4 read 日, 周 and 月. It is called when another column takes over sorting.
     */
    public void getHzfs() {
        sortNameTTv.setVisibility(View.VISIBLE);
        sortName.setVisibility(View.GONE);
        sortNameup.setVisibility(View.GONE);
        switch (hzfs) {
            case 0:
                sortNameTTv.setText("时间");
                break;
            case 1:
                sortNameTTv.setText("时间");
                break;
            case 2:
                sortNameTTv.setText("日");
                break;
            case 3:
                sortNameTTv.setText("周");
                break;
            case 4:
                sortNameTTv.setText("月");
                break;
            default:
                break;
        }
    }

    /**
     * Shows the neutral time header and resets every other column except dinghuo to unsorted; the
     * calling click handler then shows the dinghuo arrow it wants. getwancheng, getnodone and
     * getjinhuo follow the same pattern and leave out their own column, while getrate resets all
     * five and relies on its caller to override.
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

    private void getwancheng() {
        sortNameTTv.setVisibility(View.VISIBLE);

        jinjianochoiceTv.setVisibility(View.VISIBLE);

        dinghuonochoiceTv.setVisibility(View.VISIBLE);
        noDonenochoiceTv.setVisibility(View.VISIBLE);
        doneRatenochoiceTv.setVisibility(View.VISIBLE);
        sortName.setVisibility(View.GONE);
        sortNameup.setVisibility(View.GONE);
        jinjia0Tv.setVisibility(View.GONE);
        jinjiaTv.setVisibility(View.GONE);
        dinghuoTv.setVisibility(View.GONE);
        dinghuo0Tv.setVisibility(View.GONE);
        doneRateTv.setVisibility(View.GONE);
        doneRate0Tv.setVisibility(View.GONE);
        noDoneTv.setVisibility(View.GONE);
        noDone0Tv.setVisibility(View.GONE);
    }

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

    private void getrate() {
        sortNameTTv.setVisibility(View.VISIBLE);
        sortName.setVisibility(View.GONE);
        sortNameup.setVisibility(View.GONE);

        jinjianochoiceTv.setVisibility(View.VISIBLE);
        jinjia0Tv.setVisibility(View.GONE);
        jinjiaTv.setVisibility(View.GONE);

        dinghuonochoiceTv.setVisibility(View.VISIBLE);
        wanchengnochoiceTv.setVisibility(View.VISIBLE);
        noDonenochoiceTv.setVisibility(View.VISIBLE);
        doneRatenochoiceTv.setVisibility(View.VISIBLE);
        dinghuoTv.setVisibility(View.GONE);
        dinghuo0Tv.setVisibility(View.GONE);
        wancheng0Tv.setVisibility(View.GONE);
        wanchengTv.setVisibility(View.GONE);
        noDoneTv.setVisibility(View.GONE);
        noDone0Tv.setVisibility(View.GONE);
        doneRateTv.setVisibility(View.GONE);
        doneRate0Tv.setVisibility(View.GONE);

        jinjianochoiceTv.setVisibility(View.VISIBLE);
    }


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


    /**
     * Updates the time column header. When time is the sort column (sortid 0), the text goes on
     * sortName for "desc" or on sortNameup for "asc"; otherwise the neutral sortNameTTv shows it.
     * For example, sortid 0 with "asc" and the text 周 shows sortNameup reading 周.
     */
    private void sethzfs(String time) {
        if (sortid == 0) {
            if (sortType.equals("desc")) {
                sortNameTTv.setVisibility(View.GONE);
                sortName.setVisibility(View.VISIBLE);
                sortNameup.setVisibility(View.GONE);
                sortName.setText(time);
            } else {
                sortNameTTv.setVisibility(View.GONE);
                sortName.setVisibility(View.GONE);
                sortNameup.setVisibility(View.VISIBLE);
                sortNameup.setText(time);
            }
        } else {
            sortNameTTv.setVisibility(View.VISIBLE);
            sortName.setVisibility(View.GONE);
            sortNameup.setVisibility(View.GONE);
            sortNameTTv.setText(time);
        }

    }

    /**
     * Configures the bar chart of sales amounts: a bottom x axis without grid lines, only the left
     * y axis, no legend, and this activity as the tap listener.
     */
    private void initBarChart() {
        mChart2.setOnChartValueSelectedListener(this);
        mChart2.setDescription("");// 数据描述

        // scaling can now only be done on x- and y-axis separately
        mChart2.setPinchZoom(false);

        mChart2.setDrawBarShadow(false);
        mChart2.setDrawGridBackground(false);
        // Bars rise over 3000 ms when the chart is first drawn.
        mChart2.animateY(3000);
        mChart2.setNoDataText("无数据");
        Legend l = mChart2.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setTypeface(tf);
        l.setYOffset(0f);
        l.setYEntrySpace(0f);
        l.setTextSize(8f);
        l.setEnabled(false);//隐藏图例

        XAxis xl = mChart2.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setSpaceBetweenLabels(0);
        xl.setDrawGridLines(false);
        xl.setTypeface(tf);
        xl.setAvoidFirstLastClipping(false);

        YAxis leftAxis = mChart2.getAxisLeft();
        leftAxis.setTypeface(tf);
        // LargeValueFormatter shortens large amounts on the left axis labels.
        leftAxis.setValueFormatter(new LargeValueFormatter());
        leftAxis.setDrawGridLines(false);
        // Leaves 30 percent of the axis range free above the tallest bar, so value labels have
        // room.
        leftAxis.setSpaceTop(30f);

        YAxis rightAxis = mChart2.getAxisRight();
        // Only the left axis is drawn.
        rightAxis.setEnabled(false);
    }

    /**
     * Configures mChart, the line chart of quantities, despite the method name: white background,
     * no legend, bottom x axis, no grid lines, and this activity as the tap listener.
     */
    private void initPieChart() {
        mChart.setDescription(""); // 图表说明

        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDrawGridBackground(false);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setNoDataText("无数据");

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setTypeface(tf);
        l.setYOffset(0f);
        l.setYEntrySpace(0f);
        l.setTextSize(8f);
        l.setEnabled(false);//隐藏图例

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        // The line is revealed from left to right over 2500 ms.
        mChart.animateX(2500);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    }

    /**
     * Refreshes the shown and total record counts from the current listSize and total whenever the
     * search text is about to change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        showRecord.setText(listSize + "");
        totalRecord.setText(total + "");
    }

    /**
     * The clear button is visible only while the search box holds text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = s.toString();

        if (str.length() > 0) {
            clearBtn.setVisibility(View.VISIBLE);
        } else {
            clearBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Stores isFirstComequshi as true in the KCJGFXQUSHI preferences with a synchronous
        // commit, clears the charts if data was ever loaded, and closes through CacheActivity.
        // onKeyDown repeats this for the hardware back key.
        if (v.getId() == imgBtn_back.getId()) { // 返回
            sp = getSharedPreferences("KCJGFXQUSHI", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isFirstComequshi", true);
            editor.commit();
            if (adapter != null) {
                mChart.clear();
                mChart2.clear();
            }
            CacheActivity.finishActivity();
        } else if (v.getId() == sortNameTTv.getId()) {
            getshanpin();
            sortNameup.setVisibility(View.GONE);
            sortNameTTv.setVisibility(View.GONE);
            sortName.setVisibility(View.VISIBLE);
            shanpintag = 0;
            sortid = 0;
            sortType = "desc";
            // sortType has already been set above, so puthzfs picks the descending label and puts
            // the hzfs text on it.
            puthzfs(hzfs);
            if (adapter != null) {
                adapter.clear();
            }
            page = 1;
            date = 1;
            new PrepareTask().execute();
        } else if (v.getId() == sortName.getId()) {//降序倒三角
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
            }
            page = 1;
            date = 1;
            new PrepareTask().execute();
        } else if (v.getId() == sortNameup.getId()) {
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
            }
            page = 1;
            date = 1;
            new PrepareTask().execute();

        } else if (v.getId() == dinghuonochoiceTv.getId()) {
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
            }
            page = 1;
            date = 1;
            new PrepareTask().execute();
        } else if (v.getId() == dinghuoTv.getId()) {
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
            }
            page = 1;
            date = 1;
            new PrepareTask().execute();
        } else if (v.getId() == wanchengnochoiceTv.getId()) {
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
            }
            page = 1;
            date = 1;
            new PrepareTask().execute();

        } else if (v.getId() == noDonenochoiceTv.getId()) {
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
            }
            page = 1;
            date = 1;
            new PrepareTask().execute();
        } else if (v.getId() == doneRatenochoiceTv.getId()) {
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
            }
            page = 1;
            date = 1;
            new PrepareTask().execute();
            // Runs straight after execute, on the UI thread, before the task has returned; it
            // moves the header and footer by the offset of the last registered row.
            setScoll2();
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
            }
            page = 1;
            date = 1;
            new PrepareTask().execute();
            setScoll2();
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
            }
            page = 1;
            date = 1;
            new PrepareTask().execute();
            setScoll2();
        } else if (v.getId() == jinjianochoiceTv.getId()) {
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
            }
            page = 1;
            date = 1;
            new PrepareTask().execute();
            // Same timing as in the branches above, but setScoll also scrolls the header and
            // footer to the last row's offset before moving them.
            setScoll();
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
            }
            page = 1;
            date = 1;
            new PrepareTask().execute();
            setScoll();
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
            }
            page = 1;
            date = 1;
            new PrepareTask().execute();
            setScoll();
        } else if (v.getId() == imgBtn_filter.getId()) { //点击块内筛选
            intent = new Intent();
            intent.setClass(this, XstimefxActivity.class);
            if (TextUtils.isEmpty(flattag)) {
                intent.putExtra("time0", time0);
                intent.putExtra("time1", time1);
            }
            this.startActivityForResult(intent, 1);
        } else if (v.getId() == imgBtn_filter2.getId()) { // 汇总方式选择

            // Dialog items 0, 1 and 2 correspond to hzfs 2, 3 and 4 (day, week and month
            // summaries).
            final String[] summarywayArray = new String[]{"本月日汇总", "本年周汇总", "本年月汇总"};
            // 定制列表显示数据
            final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.select_dialog_singlechoice,
                    summarywayArray);
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);


            // Preselects the item that matches the current hzfs and makes it the pending choice.
            // With hzfs 0 or 1, -1 leaves every item unchecked.
            if (hzfs == 2 || hzfs == 3 || hzfs == 4) {
                if (hzfs == 2) {
                    hzfs2 = 0;
                } else if (hzfs == 3) {
                    hzfs2 = 1;
                } else if (hzfs == 4) {
                    hzfs2 = 2;
                }
                sumNumber2 = hzfs2;
            } else {
                hzfs2 = -1;
            }
            // Tapping an item only records the pending index and its text; the dialog stays open
            // until a button is pressed.
            builder2.setSingleChoiceItems(summaryAdapter, hzfs2,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            sumNumber2 = item;
                            summaryway = summaryAdapter.getItem(item)
                                    .toString();

                        }
                    });
            // Not cancelable, so the dialog closes only through "确定" or "取消", and each of those
            // updates sumNumber2.
            builder2.setCancelable(false);
            builder2.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Unchecks both radio buttons, because the dialog mode replaces
                            // theirs; the radio listener then sees -1 and does not reload.
                            rg_cgdh.clearCheck();
                            sortNumbertag = 1;
                            // If "确定" is pressed without tapping an item, the preselected item is
                            // used, or with none preselected, the last held sumNumber2.
                            sumNumber = sumNumber2;
                            if (adapter != null) {
                                adapter.clear();
                                mChart.clear();
                                mChart2.clear();
                            }
                            // Remembered for "取消", so that a later dialog which is cancelled after
                            // a tap falls back to this confirmed index.
                            sortNumberhzfs = sumNumber;
                            // Example: confirming item 2 sets hzfs to 4 and shows 月 on the time
                            // header, as an arrow label if time is the sort column or on the
                            // neutral header otherwise.
                            if (sumNumber == 0) {
                                hzfs = 2;
                                sethzfs("日");
                            } else if (sumNumber == 1) {
                                hzfs = 3;
                                sethzfs("周");
                            } else if (sumNumber == 2) {
                                hzfs = 4;
                                sethzfs("月");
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
                            // Drops an unconfirmed tap, so the next open of the dialog starts from
                            // the last confirmed index instead of the cancelled one.
                            if (sortNumbertag == 1) {
                                sumNumber = sortNumberhzfs;
                            }
                            sumNumber2 = sumNumber;
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog2 = builder2.create();
            alertDialog2.show();

        } else if (v.getId() == clearBtn.getId()) {
            searchTxt.setText("");
            if (date == 3) {
                if (adapter != null) {
                    adapter.clear();
                    // Also clears the activity list, which after a load is the same list the
                    // adapter holds.
                    list.clear();
                }
                page = 1;
                date = 1;
                new PrepareTask().execute();
            }
        } else if (v.getId() == findBtn.getId()) {

            // date 3 makes MyTask send the trimmed search text as "findbox"; PrepareTask still
            // refreshes the totals first.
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
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // On every scroll the drag layout's touch mode is set from AttachUtil.isAdapterViewAttach
        // for the list.
        drag_layout.setTouchMode(AttachUtil.isAdapterViewAttach(listView));
        // Example: first visible 10 with 8 visible gives 18, which equals a totalItemCount of 18,
        // counting the footer, once the end is on screen.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A next-page load starts only when the last item is visible, scrolling has stopped and no
        // load is running; isLoading is set before onLoad so that repeated idle events do not
        // start a second load.
        if (totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }
    }

    /**
     * Stops at the end of the data: once list.size() equals total, the footer is hidden and a
     * toast reports that everything has loaded. Otherwise MyTask fetches the page number held in
     * page.
     */
    private void onLoad() {

        // 如果集合数量等于总记录，则不可以加载
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据",
                    Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    /**
     * Shows the time column as the sort column, labelled by the given mode (0 and 1 read 时间, 2 to
     * 4 read 日, 周 and 月), on the descending or ascending view according to sortType, and hides the
     * neutral header. Values outside 0 to 4 change nothing.
     */
    private void puthzfs(int hzfs2) {
        switch (hzfs2) {
            case 0:
                if (sortType.equals("desc")) {
                    sortName.setVisibility(View.VISIBLE);
                    sortNameup.setVisibility(View.GONE);
                    sortName.setText("时间");
                } else {
                    sortNameup.setVisibility(View.VISIBLE);
                    sortName.setVisibility(View.GONE);
                    sortNameup.setText("时间");
                }
                sortNameTTv.setVisibility(View.GONE);
                break;
            case 1:
                if (sortType.equals("desc")) {
                    sortName.setVisibility(View.VISIBLE);
                    sortNameup.setVisibility(View.GONE);
                    sortName.setText("时间");
                } else {
                    sortNameup.setVisibility(View.VISIBLE);
                    sortName.setVisibility(View.GONE);
                    sortNameup.setText("时间");
                }
                sortNameTTv.setVisibility(View.GONE);

                break;
            case 2:
                if (sortType.equals("desc")) {
                    sortName.setVisibility(View.VISIBLE);
                    sortNameup.setVisibility(View.GONE);
                    sortName.setText("日");
                } else {
                    sortNameup.setVisibility(View.VISIBLE);
                    sortName.setVisibility(View.GONE);
                    sortNameup.setText("日");
                }
                sortNameTTv.setVisibility(View.GONE);
                break;
            case 3:
                if (sortType.equals("desc")) {
                    sortName.setVisibility(View.VISIBLE);
                    sortNameup.setVisibility(View.GONE);
                    sortName.setText("周");
                } else {
                    sortNameup.setVisibility(View.VISIBLE);
                    sortName.setVisibility(View.GONE);
                    sortNameup.setText("周");
                }
                sortNameTTv.setVisibility(View.GONE);
                break;
            case 4:
                if (sortType.equals("desc")) {
                    sortName.setVisibility(View.VISIBLE);
                    sortNameup.setVisibility(View.GONE);
                    sortName.setText("月");
                } else {
                    sortNameup.setVisibility(View.VISIBLE);
                    sortName.setVisibility(View.GONE);
                    sortNameup.setText("月");
                }
                sortNameTTv.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Called from the tasks' background threads, so the dialog work is posted to the UI thread.
     * The dialog is created once and shown again only if it is not already visible.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //显示ProgressBar
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(XstimeqsfxlActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Both charts are built from list in row order, so the tapped entry's x index is also the row
     * index; the detail labels show that row's name, quantity and share.
     */
    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, Highlight h) {
        nameTxt.setText(list.get(entry.getXIndex()).getSortName());
        String s = list.get(entry.getXIndex()).getNumber();

        rateTxt.setText(" 数量" + s);
        rateTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
        yan1view.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
        numberTxt.setText(" 占比" + list.get(entry.getXIndex()).getRetailRadio() + "%");
        numberTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
    }

    // 设置listview高度
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
                // Each call builds a fresh row through XsqsTimeAdapter.getView, which also
                // registers that row's scroll view in mHScrollViews.
                View listItem = listAdapter.getView(i, null, listView);
                // Measuring with 0, 0 means no size limit in either direction, so each row reports
                // its natural height.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Example: three items 60 px tall with 1 px dividers give 180 plus 2 times 1, which is
            // 182 px.
            params.height =
                    totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
            ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10); // 设置所有的外边框距离
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }

    /**
     * Fills the detail labels for the first row and colours the marker view with the line data's
     * first colour. It must run after setData, because it reads mChart's data, and only when rows
     * exist.
     */
    private void initFirstDate() {
        if (list.size() > 0) {
            nameTxt.setText(list.get(0).getSortName());
            String s = list.get(0).getNumber();
            rateTxt.setText(" 数量" + s);
            rateTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
            yan1view.setBackgroundColor(mChart.getData().getColors()[0]);
            yan1view.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
            numberTxt.setText(" 占比" + list.get(0).getRetailRadio() + "%");
            numberTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);


        }
    }

    /**
     * Builds the line chart from at most the first 15 rows (indices 0 to 14). Labels longer than
     * three characters are cut to three only in week mode (hzfs 3). Each quantity string is parsed
     * as an integer y value at the row's index.
     */
    public void setData(float range) {
        ArrayList<String> xValue = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            // Example: with 20 rows loaded, only rows 0 to 14 get labels and points, while the bar
            // chart still shows all 20.
            if (i <= 14) {
                if (list.get(i).getSortName().length() <= 3) {
                    xValue.add(list.get(i).getSortName());
                } else {
                    if (hzfs == 3) {
                        xValue.add(list.get(i).getSortName().substring(0, 3));
                    } else {
                        xValue.add(list.get(i).getSortName());
                    }
                }
            }
        }
        ArrayList<Entry> entries = new ArrayList<Entry>();
        for (int index = 0; index < list.size(); index++) {
            if (index <= 14) {
                String number = list.get(index).getNumber();
                Integer x = Integer.parseInt(number);
                entries.add(new Entry(x, index));
            }
        }

        LineDataSet set = new LineDataSet(entries, "数量曲线图");
        set.setColor(Color.rgb(3, 168, 158));
        set.setLineWidth(1f);
        set.setCircleColor(Color.rgb(255, 0, 0));
        set.setCircleSize(2.5f);
        set.setFillColor(Color.rgb(156, 102, 31));
        // Draws a smoothed curve through the points instead of straight segments.
        set.setDrawCubic(true); //曲线
        set.setDrawValues(true);  //显示数值
        set.setValueTextSize(10f);
        set.setValueTextColor(Color.rgb(3, 168, 158));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        LineData lineData = new LineData(xValue, set);
        mChart.setData(lineData);
        mChart.invalidate();
    }


    /**
     * Builds the bar chart from every loaded row, with the whole list given to the marker view so
     * taps can show row details. Labels longer than three characters are cut to three except in
     * day mode (hzfs 2). Each bar height is the retail amount with its fractional part removed.
     */
    public void setData2() {

        // 定义数据在点击时弹窗
        mv = new MyMarkerView3(getApplicationContext(),  list, R.layout.custom_marker_view);
        mChart2.setMarkerView(mv);

        ArrayList<String> xValue = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSortName().length() <= 3) {
                xValue.add(list.get(i).getSortName());
            } else {
                if (hzfs == 2) {
                    xValue.add(list.get(i).getSortName());
                } else {
                    xValue.add(list.get(i).getSortName().substring(0, 3));
                }
            }
        }
        ArrayList<BarEntry> yValue1 = new ArrayList<BarEntry>();
        for (int i = 0; i < list.size(); i++) {
            // Example: a retail value of "1234.56" becomes "1234" in getMoneyNum and is parsed to
            // a bar of 1234.
            String value = getMoneyNum(list.get(i).getRetail());
            yValue1.add(new BarEntry(Integer.parseInt(value), i));
        }

        BarDataSet set1 = new BarDataSet(yValue1, "销售金额");
        set1.setColor(Color.rgb(0, 166, 174));
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(xValue, dataSets);
        data.setValueTextSize(10f);
        data.setValueTypeface(tf);
        mChart2.setData(data);
        mChart2.invalidate();
    }

    // 横向滚动的处理
    @Override
    public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // Copies the new offset to every registered scroll view except mTouchView, keeping the
        // header, the footer and all rows aligned.
        for (XSQSScollView scrollView : mHScrollViews) {
            // 防止重复滑动
            if (mTouchView != scrollView)
                scrollView.smoothScrollTo(left, top);
        }
    }

    /**
     * ListView和ScrollView在滑动的时候，Item复用的原因，除了第一个可见的Item，其余的所有Item都要同步滑动到上一个可见的Item的位置
     */
    public void addHViews(final XSQSScollView hScrollView) {
        // Each new row scroll view is scrolled to the offset of the previously registered one.
        // When that offset is 0, slapTag is used, the last non-zero offset seen. Example: the last
        // view at 120 gives the new view 120 and slapTag 120; a later neighbour at 0 still gives
        // 120.
        int scrollX;
        if (!mHScrollViews.isEmpty()) {
            int size = mHScrollViews.size();
            XSQSScollView scrollView = mHScrollViews.get(size - 1);
            scrollX = scrollView.getScrollX();
            if (scrollX != 0) {
                slapTag = scrollX;
            }
            // Posted to the list so the scroll happens after the new row has been laid out.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollX == 0) {
                        hScrollView.scrollTo(slapTag, 0);
                    } else {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                }
            });
        }
        mHScrollViews.add(hScrollView); //将滑动限制假如hViews中

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回
            sp = getSharedPreferences("KCJGFXQUSHI", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isFirstComequshi", true);
            editor.commit();
            if (adapter != null) {
                mChart.clear();
                mChart2.clear();
            }
            CacheActivity.finishActivity();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    // timestamp型转换成date型
    public static Date timestampToDate(Timestamp tt) {
        return new Date(tt.getTime());
    }


    /**
     * Cuts the string at the first "." to drop the fractional part. Because the test is > 0, a
     * string without a dot or one that starts with a dot comes back unchanged, for example ".5".
     */
    private String getMoneyNum(String moneyStr) {
        if (moneyStr.indexOf(".") > 0) {
            moneyStr = moneyStr.substring(0, moneyStr.indexOf("."));
        }
        return moneyStr;
    }

    /**
     * Loads the summary totals and, when they arrive, starts MyTask. A list load therefore follows
     * only a successful totals request.
     */
    class PrepareTask extends AsyncTask<String, Void, String[]> {
        /**
         * 异常提示
         */
        private String warning;

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            // Any server warning is shown as a toast before the result is handled, whether or not
            // the request succeeded.
            if (!TextUtils.isEmpty(warning)) {
                Toast.makeText(XstimeqsfxlActivity.this.getApplicationContext(), warning,
                        Toast.LENGTH_SHORT).show();
            }
            // With no totals, the loading dialog is dismissed and no list load follows; a list
            // cleared by the caller stays empty.
            if (result == null) {
                LoadingDialog.setLoadingDialogDismiss(dialog);
            } else {
                // Result order is quantity, sales amount, then margin amount, matching the array
                // built in doInBackground.
                checkStrAndSetTxt(numberAmountTxt, result[0]);
                checkStrAndSetTxt(retailAmountTxt, result[1]);
                if (qxparam.equals("1")) {
                    checkStrAndSetTxt(maoliTxt, result[2]);
                } else {
                    maoliTxt.setText("***");
                }


                new MyTask().execute();
            }
        }

        @Override
        protected String[] doInBackground(String... params) {
            // Also reached for a reload while MyTask may still hold the dialog, which
            // showProgressBar reuses.
            showProgressBar();
            JSONObject jsonObject;
            String response;
            try {
                // 默认传入日期
                if (TextUtils.isEmpty(flattag)) {
                    jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("order", "desc");
                    jsonObject.put("mindate", time0);
                    jsonObject.put("maxdate", time1);
                    jsonObject.put("hzfs", hzfs);
                    jsonData = jsonObject.toString();
                }
                response = HttpUtils.doPost("totalxsqsfx",
                        new JSONObject(jsonData), 0);
                JSONObject json = new JSONObject(response);
                // 有错误时，显示提示框
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(
                                    XstimeqsfxlActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    // getString and getInt throw when a key is missing, which lands in the catch
                    // below and shows the network toast instead of a result.
                    int result = json.getInt("result");
                    warning = json.getString("warning");
                    // Only result 1 yields totals; any other value returns null, which stops the
                    // list load.
                    if (result == 1) {
                        String totalamt = json.getString("amount");
                        String totalcurr = ArithUtils.format(0, json.getString("curr"));
                        String totalmlcurr = ArithUtils.format(0, json.getString("mlcurr"));
                        ArithUtils.format(0, json.getString("retailcurr"));
                        ArithUtils.format(0, json.getString("fixedcurr"));
                        ArithUtils.format(0, json.getString("checkcurr"));
                        return new String[]{totalamt, totalcurr, totalmlcurr};
                    } else {
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }


    // 定义Adapter
    public class XsqsTimeAdapter extends BaseAdapter {
        private LayoutInflater flater;
        private Context context;
        private List<Kcjgfx> list;
        private String s;

        public XsqsTimeAdapter(Context context, List<Kcjgfx> list) {
            this.context = context;
            this.list = list;
            flater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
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

        /**
         * 清除内容并更新UI
         */
        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        /**
         * 更新数据
         *
         * @param list
         */
        public void updateData(List<Kcjgfx> list) {
            // This replaces the reference with the shared list that MyTask has just set, so both
            // hold the same list again.
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // 每次都重新创建条目视图
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                convertView = flater.inflate(R.layout.activity_xsqutime_item,
                        null);
                addHViews((XSQSScollView) convertView
                        .findViewById(R.id.scroll_item));
                viewHolder.sortTxt = (TextView) convertView
                        .findViewById(R.id.sortname);
                viewHolder.numberTxt = (TextView) convertView.findViewById(R.id.number);
                viewHolder.numberRadioTxt = (TextView) convertView.findViewById(R.id.numberradio);

                viewHolder.retailTxt = (TextView) convertView.findViewById(R.id.retail);
                viewHolder.retailRadioTxt = (TextView) convertView.findViewById(R.id.retailradio);

                viewHolder.skcTxt = (TextView) convertView.findViewById(R.id.number2);
                viewHolder.danjiaTxt = (TextView) convertView.findViewById(R.id.numberradio2);
                viewHolder.jinjiaTxtTv = (TextView) convertView.findViewById(R.id.retailradio3);
                viewHolder.sortTxt.setTag(position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Kcjgfx jgfx = list.get(position);
            // Only the flags 1 and 4 change formatting in checkStrAndSetTxt2 by adding a percent
            // sign; every other flag shows the text as it is.
            checkStrAndSetTxt2(viewHolder.sortTxt, jgfx.getSortName(), 0);
            checkStrAndSetTxt2(viewHolder.numberTxt, jgfx.getNumber(), 3);
            checkStrAndSetTxt2(viewHolder.retailTxt, jgfx.getRetail(), 0);
            checkStrAndSetTxt2(viewHolder.numberRadioTxt, jgfx.getNumberRatio(), 0);
            checkStrAndSetTxt2(viewHolder.retailRadioTxt, jgfx.getRetailRadio(), 1);
            checkStrAndSetTxt2(viewHolder.skcTxt, jgfx.getSkc(), 0);
            // The time field holds the average price that MyTask stored with setTime.
            checkStrAndSetTxt2(viewHolder.danjiaTxt, jgfx.getTime(), 0);
            if (qxparam.equals("1")) {
                // The image URL field holds the margin amount that MyTask stored with setImageurl,
                // shown only when qxparam is "1".
                checkStrAndSetTxt2(viewHolder.jinjiaTxtTv, jgfx.getImageurl(), 0);
            } else {
                viewHolder.jinjiaTxtTv.setText("***");
            }
            return convertView;
        }

        class ViewHolder {
            TextView sortTxt;
            TextView numberTxt;
            TextView retailTxt;
            TextView skcTxt;
            TextView danjiaTxt;
            TextView numberRadioTxt;
            TextView retailRadioTxt;
            TextView jinjiaTxtTv;
        }
    }

    // 异步加载列表数据
    class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {

        private List<Kcjgfx> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // Copies the current rows on the UI thread before the background work starts, so the
            // background thread appends to its own list and never to the one the adapter is
            // showing.
            rows = new ArrayList<Kcjgfx>(list);
        }

        @Override
        protected void onPostExecute(List<Kcjgfx> result) {
            super.onPostExecute(result);

            // The loading dialog is dismissed on every outcome, including errors and empty
            // results.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            if (result == null) {
                isLoading = false;
                // When a load fails or finds no rows and nothing is held, the shown count is reset
                // to 0 next to the last total.
                if (list.isEmpty()) {
                    listSize = 0;
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                }
            } else {
                // A new result restarts the horizontal offset fallback used by addHViews.
                slapTag = 0;
                list = result;
                listSize = list.size();
                // The first result creates the adapter and sizes the list to its rows; later
                // results only swap the list in.
                if (adapter == null) {
                    adapter = new XsqsTimeAdapter(mContext, result);
                    listView.setAdapter(adapter);
                    setListViewHeightBasedOnChildren(listView);
                } else {
                    adapter.updateData(result);
                }
                showRecord.setText(listSize + "");
                totalRecord.setText(total + "");
                isLoading = false;
                // The charts are re-enabled here after an empty response had disabled them.
                mChart.setTouchEnabled(true);
                mChart2.setTouchEnabled(true);
                // setData must come before initFirstDate, which reads colours from the line
                // chart's data.
                setData(10);
                setData2();
                initFirstDate();
            }
        }

        @Override
        protected List<Kcjgfx> doInBackground(String... params) {
            showProgressBar();
            JSONObject jsonObject;
            String response;
            try {

                // The list body carries only paging, sort and optional search fields.
                jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("order", sortType);
                jsonObject.put("sortid", sortid);
                if (date == 3) { // 查找时带上搜索内容
                    jsonObject.put("findbox", searchTxt.getText().toString().trim());
                }
                response = HttpUtils.doPost("listxsqsfx",
                        jsonObject, 0);
                JSONObject json = new JSONObject(response);
                // 有错误时，显示提示框
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(
                                    XstimeqsfxlActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    // The total is stored on every response, so onLoad compares against the latest
                    // count.
                    total = json.getInt("total");
                    if (total > 0) {
                        // Advanced before the rows are parsed, so the next onLoad asks for the
                        // following page.
                        page++;
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            json = array.getJSONObject(i);
                            String codeName = json.getString("DATESTR");
                            String codeid = json.getString("ROWNUMBER");
                            String amount = json.getString("AMOUNT");
                            String rateAMT = json.getString("SKC");
                            String curr = ArithUtils.format(0, json.getString("CURR")); //销售金额
                            String fixedcurr = ArithUtils.format(0, json.getString("MLCURR")); //毛利金额
                            String skc = ArithUtils.format(0, json.getString("DISCOUNT")); // 折扣数
                            String price = ArithUtils.format(0, json.getString("PRICE")); //销售均价
                            String rateCUR = ArithUtils.format(0, json.getString("RATECUR"));

                            // The setters store the DISCOUNT, ROWNUMBER, PRICE and MLCURR values
                            // in the skc, wareid, time and imageurl fields, which getView reads
                            // back for its columns.
                            Kcjgfx jgfx = new Kcjgfx(
                                    codeName, amount, rateAMT, curr, rateCUR);
                            jgfx.setSkc(skc); //折扣数
                            jgfx.setWareid(codeid);
                            jgfx.setTime(price); // 销售均价
                            jgfx.setImageurl(fixedcurr); // 毛利金额
                            rows.add(jgfx);
                        }
                        // A copy of the activity-wide list with this page appended is returned,
                        // and onPostExecute makes it the activity-wide list. The adapter therefore
                        // holds that list too, so adapter.clear() also empties it, and onLoad
                        // compares its size with total.
                        return rows;
                    } else {
                        // When total is 0 or less, the charts are made untouchable and the detail
                        // labels are reset. The method then returns null, so onPostExecute shows 0
                        // rows when none are held.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mChart.setTouchEnabled(false);
                                mChart2.setTouchEnabled(false);
                                nameTxt.setText("--");
                                rateTxt.setText("--");
                                numberTxt.setText("--");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }

    // 格式化显示数值，0值用标识色显示
    private void checkStrAndSetTxt2(TextView txt, String dataStr, int flag) {
        if (dataStr.toString().trim().equals("0.00") || dataStr.toString().trim().equals("0")) {
            txt.setTextColor(getResources().getColor(R.color.common_underline));

            if (flag == 1) {
                dataStr = "0.00%";
            } else if (flag == 4) {
                dataStr = "0.00%";
            }
        } else {
            if (flag == 1 || flag == 4) {
                dataStr = dataStr + "%";
            }
        }
        txt.setText(dataStr);
    }

    /**
     * An empty or null value is shown as "0". The first time a label turns zero, its original
     * colours are saved in the view tag and the label is greyed; a later non-zero value restores
     * those colours. Example: totals of "0" and then "350" show grey and then the original colour.
     */
    private void checkStrAndSetTxt(TextView txtView, String numstr) {
        if (TextUtils.isEmpty(numstr))
            numstr = "0";
        if (numstr.toString().trim().equals("0.00") || numstr.toString().trim().equals("0")) {
            if (txtView.getTag() == null) {
                txtView.setTag(txtView.getTextColors());
            }
            txtView.setTextColor(ContextCompat.getColor(this, R.color.common_underline));
            txtView.setText(numstr);
        } else {
            if (txtView.getTag() instanceof ColorStateList) {
                txtView.setTextColor((ColorStateList) txtView.getTag());
            }
            txtView.setText(numstr);
        }
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Switches on the result code, not the request code; 7 is the code the filter screen
        // returns with its query.
        switch (resultCode) {
            // 从块内筛选页面返回查询数据
            case 7:
                strURI = data.getStringExtra("strURI");
                // Taking flattag from the result makes PrepareTask send this json as it is instead
                // of rebuilding the default date range body.
                flattag = data.getStringExtra("flattag");
                jsonData = data.getStringExtra("json");
                page = 1;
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


    /**
     * Reads the horizontal offset of the last registered row; if it is non-zero, scrolls the
     * header and footer to it and also shifts the header's position by the same amount.
     */
    private void setScoll() {
        int scrollX;
        if (!mHScrollViews.isEmpty()) {
            int size = mHScrollViews.size();
            XSQSScollView scrollView = mHScrollViews.get(size - 1);
            scrollX = scrollView.getScrollX();
            if (scrollX != 0) {
                headerScroll.scrollTo(scrollX, 0);
                headerScroll.offsetLeftAndRight(scrollX);
                footScroll.scrollTo(scrollX, 0);
            }
        }

    }

    /**
     * Like setScoll, but it only shifts the header and footer positions by the last row's offset,
     * without scrolling them.
     */
    private void setScoll2() {
        int scrollX;
        if (!mHScrollViews.isEmpty()) {
            int size = mHScrollViews.size();
            XSQSScollView scrollView = mHScrollViews.get(size - 1);
            scrollX = scrollView.getScrollX();
            if (scrollX != 0) {
                headerScroll.offsetLeftAndRight(scrollX);
                footScroll.offsetLeftAndRight(scrollX);
            }
        }

    }
}
