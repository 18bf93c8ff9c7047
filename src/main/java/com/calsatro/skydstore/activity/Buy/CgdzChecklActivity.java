/*
 * Shows a purchase reconciliation screen with summary totals, a paid and payable pie, a balance
 * pie, a bar chart and a paged, sortable supplier list whose columns scroll sideways together.
 * Every full refresh runs PrepareTask first. It posts the summary request and, only when the
 * response has a result of 1, fills the summary texts and starts MyTask. MyTask posts the list
 * request for one page of supplier rows, appends them to a copy of list, and redraws the list,
 * totals row and charts. The date range lives in dateid, time0 and time1, and the sort in sortid
 * and sortType; radio buttons, the custom date dialog and the column headers rewrite these, then
 * reset page to 1 and clear the adapter before reloading. Stopping a scroll with the footer on
 * screen asks MyTask for the next page until list holds total rows.
 */
package com.calsatro.skydstore.activity.Buy;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.AppUtility;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.AttachUtil;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.DragTopLayout;
import com.calsatro.skydstore.view.MyCuScrollView;
import com.calsatro.skydstore.view.MyMarkerView4;
import com.calsatro.skydstore.view.MyScroll2Activity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 采购对账分析首页
 */
public class CgdzChecklActivity extends MyScroll2Activity implements
        View.OnClickListener, AbsListView.OnScrollListener, OnChartValueSelectedListener {
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String DATEPICKER_TAG2 = "datepicker2";
    /**
     * Header and totals-row scroll views. initView puts both into mHScrollViews, the same list
     * addHViews fills with each row's scroll view, so new rows can take over their horizontal
     * offset.
     */
    private MyCuScrollView headerScroll;
    private MyCuScrollView footScroll;
    /**
     * Null until the first MyTask that returns rows. From then on it holds the same list object as
     * the list field, so adapter.clear() empties list as well.
     */
    private CusterChecklAdapter adapter;
    private LayoutInflater inFlater;
    /**
     * Totals-row texts. MyTask.onPostExecute fills them from currMap through checkStrAndSetTxt2,
     * which turns a "0" or "0.00" value gray.
     */
    private TextView TotalQCCurrTxt;
    private TextView TotalXSAmtTxt;
    private TextView TotalXSCurrTxt;
    /**
     * Looked up from the same id as TotalYSJETxt, so both fields refer to one view; MyTask writes
     * curr1 into it through TotalYSJETxt.
     */
    private TextView TotalxsfyTxt;
    private TextView TotalXTAmtTxt;
    private TextView TotalXTCurrTxt;
    private TextView TotalYSCurrTxt;
    private TextView TotalYSJETxt;
    private TextView TotalZRCurrTxt;
    private TextView TotalYSEDCurrTxt;
    private TextView TotalQMCurrTxt;
    private TextView titleTxt;
    private TextView totalRecord;
    private TextView showRecord;
    private TextView rateTxt;
    private TextView numberTxt;
    private ImageButton filterBtn;
    private ImageButton backBtn;
    /**
     * Position just past the last visible item, as computed in onScroll. It equals totalItemCount,
     * which counts the footer view too, only when the footer row is on screen.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Row count taken from the total key of the list response. onLoad compares the size of list
     * with it to decide whether another page exists.
     */
    private int total;
    /**
     * Footer row below the list. Its load_layout child is shown while a page request runs and
     * hidden again when that request ends or no page is left.
     */
    private View footer;
    /**
     * Set by onScrollStateChanged before a page request and cleared by MyTask.onPostExecute or
     * onLoad. While it is true, further scroll stops start no other request.
     */
    private boolean isLoading;
    private LinearLayout time_piechart;
    private SharedPreferences sp;
    // 汇总信息
    private TextView pfTxt;
    private TextView lsTxt;
    private TextView lrTxt;
    private TextView lrlTxt;
    private TextView jfPanTxt;
    /**
     * Supplier rows loaded so far, across all pages, in server order. Each map has the keys
     * custId, custName, xsamt, xtamt, xscurr, xtcurr, fycurr, zkcurr and curr0 to curr3. Null
     * before the first page arrives.
     */
    private List<Map<String, String>> list;
    /**
     * Totals from the latest list response, keyed curr0, cgamt, ctamt, cgcurr, ctcurr, fycurr,
     * zkcurr and curr1 to curr3. initFirstDate and onValueSelected divide a row balance by its
     * curr3.
     */
    private Map<String, String> currMap;
    private DragTopLayout drag_layout;
    /**
     * Marker view for the bar chart. setData2 builds a new one around the current list each time
     * it runs.
     */
    private MyMarkerView4 mv;
    // 汇总信息: 供应商数
    private String kehuNumberString;
    // 应收
    private String yinshouString;
    // 已收
    private String yishouString;
    // 回款率
    private String huikuanluString;
    // 欠款供应商数
    private String qiankkehunumString;
    // 期末额
    private String qimoString;
    // 前十户
    private PieChart mChart13;
    // 已收-应收
    private PieChart mChart10;
    // 前十户的名称
    private TextView nameTxt;
    // 饼状图的注释颜色
    private View yan1view;
    private BarChart mChart2;
    /**
     * Number of rows in list after the latest page, shown in showRecord.
     */
    private int listSize;
    private RadioGroup rg_cgdh;
    private RadioButton Rbt_warename;
    private RadioButton Rbt_waretype;
    private RadioButton Rbt_brand;
    private RadioButton Rbt_mybuy;
    private TextView dinghuoTv;
    private TextView dinghuo0Tv;
    private TextView wanchengTv;
    private TextView wancheng0Tv;
    private TextView noDoneTv;
    private TextView noDone0Tv;
    private TextView sortNameTTv;
    private TextView sortNameup;
    private TextView sortName;
    private TextView doneRateTv;
    private TextView doneRate0Tv;
    /**
     * Horizontal offset remembered by addHViews from the last nonzero scroll view it saw. A new
     * page resets it to 0 in MyTask.onPostExecute.
     */
    private int tag = 0;
    /**
     * Next page number to request. MyTask raises it after each response whose total is above 0,
     * and every reload path sets it back to 1.
     */
    private int page = 1;// 设置初始页
    private DatePickerDialog.OnDateSetListener dateListener1;
    private DatePickerDialog.OnDateSetListener dateListener2;
    private DatePickerDialog datePickerDialog;
    private DatePickerDialog datePickerDialog2;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private int qkid = 2;
    private Dialog getPictureDiaLog;
    /**
     * Calendars that seed the start and end date pickers. GetInfo sets them from a filtered custom
     * range, and each picker click first resets its calendar from the dialog text.
     */
    private Calendar calendar = Calendar.getInstance();
    private Calendar calendar2 = Calendar.getInstance();
    private String time0;// 开始时间
    private String time1;// 结束时间
    /**
     * yyyy-MM-dd format used for today's date in the radio handler. It gives the same text layout
     * as the date picker listeners.
     */
    private SimpleDateFormat df;
    private String stat;
    private String stat1;
    /**
     * Intent extra read in initView. When empty, the screen starts with a default range. The value
     * "filter" makes GetInfo take json, dateid, stat, mindate, maxdate and qkid from the intent.
     */
    private String flattag;
    /**
     * Body of the summary request. In filter mode it starts as the filter screen's json.
     * PrepareTask overwrites its date keys on every run and stores the result back here.
     */
    private String jsonData;
    private ImageButton imgBtn_filter2;
    private Typeface tf;
    private int timetag = 9;
    private TextView thjr0Tv;
    private TextView thjrTv;
    private TextView thjrnochoiceTv;
    private TextView fyjr0Tv;
    private TextView fyjrTv;
    private TextView fyjrnochoiceTv;
    private TextView xszr0Tv;
    private TextView xszrTv;
    private TextView xszrnochoiceTv;
    private TextView ysfy0Tv;
    private TextView ysfyTv;
    private TextView ysfynochoiceTv;
    private TextView xsjr0Tv;
    private TextView xsjrTv;
    private TextView xsjrnochoiceTv;
    private int dinghuotag = 0;
    private int wanchengtag = 0;
    private int noDonetag = 0;
    private TextView noDonenochoiceTv;
    private TextView dinghuonochoiceTv;
    private TextView wanchengnochoiceTv;
    private TextView doneRatenochoiceTv;
    private int doneRatetag = 0;
    private int shanpintag = 0;
    /**
     * Sent as order in the list request. MyClick sets it to "desc" or "asc"; the summary request
     * in a plain start always sends "desc".
     */
    private String sortType = "desc";
    /**
     * Sent with the list request to choose the sort column. MyClick sets 0 for the supplier header
     * and 1 to 9 for the other column headers.
     */
    private int sortid = 0;
    private int hzfs = 0;
    private TextView cgName_tv;
    /**
     * Range code chosen on this screen: 0 today, 1 yesterday, 2 last 7 days, 3 last 30 days, 4
     * custom. Sent in the list request, in the summary request when no filter result is present,
     * and passed to the filter screen.
     */
    private int dateid = 3;
    /**
     * Range code received from the filter screen, with the same meanings as dateid and a default
     * of 3. The filtered summary request reads this one.
     */
    private int dateid2 = 3;
    /**
     * Activity reference that the row adapter uses to resolve the gray text color.
     */
    private CgdzChecklActivity mContext;
    /**
     * Loading dialog that showProgressBar creates once and then reuses. MyTask always dismisses
     * it. PrepareTask dismisses it only when the summary fails, leaving it open for the MyTask it
     * starts.
     */
    private Dialog dialog;

    /**
     * The order matters. initView binds views, loads the typeface the bar chart setup uses and
     * reads flattag. GetInfo then checks a radio button before setListener adds the group
     * listener, so that initial check starts no request. PrepareTask loads the summary and, on
     * success, the first page.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_cgdz_checkl);
        initView();
        GetInfo();
        setListener();

        new PrepareTask().execute();
    }

    /**
     * Sets the starting range. With no flattag, time1 is today, time0 is 30 days back, and dateid
     * keeps its default 3. In filter mode, every range value comes from the intent and dateid
     * copies dateid2. The radio button for dateid2 is then checked, or none for the custom code 4.
     */
    private void GetInfo() {
        if (TextUtils.isEmpty(flattag)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            time1 = df.format(new Date()).toString().trim();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -30);
            Date monday = c.getTime();
            time0 = df.format(monday);

            sortType = "desc";
        } else if (flattag.equals("filter")) {
            jsonData = getIntent().getStringExtra("json");
            dateid2 = getIntent().getIntExtra("dateid", 3);
            dateid = dateid2;
            stat1 = getIntent().getStringExtra("stat");
            time0 = getIntent().getStringExtra("mindate");
            time1 = getIntent().getStringExtra("maxdate");
            qkid = getIntent().getIntExtra("qkid", 2);
            // For a custom range, the two calendars are set from the received strings, so the date
            // pickers in the range dialog open on those days.
            if (dateid2 == 4) {
                stat = stat1 + "&dateid=4" + "&mindate=" + time0 + "&maxdate=" + time1;
                Date d1 = AppUtility.String3Date(time0);
                Date d2 = AppUtility.String3Date(time1);
                calendar.setTime(d1);
                calendar2.setTime(d2);
            } else {
                stat = stat1 + "&dateid=" + dateid2;
            }
        }
        // dateid2 stays 3 unless the filter intent changed it, so a plain start checks the 30-day
        // button. The custom code 4, or any code above 3, clears the group.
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

    /**
     * 初始化视图控件
     */
    private void initView() {

        mContext = this;
        // flattag must be read here, before GetInfo and PrepareTask branch on it.
        flattag = getIntent().getStringExtra("flattag");
        df = new SimpleDateFormat("yyyy-MM-dd");
        TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
        String progname = getIntent().getStringExtra("progname");
        // The title comes from the progname extra when one is given, with a fixed title as the
        // fallback.
        if (!TextUtils.isEmpty(progname)) {
            tv_title.setText(progname);
        } else {
            tv_title.setText("采购对账分析");
        }
        cgName_tv = (TextView) findViewById(R.id.cgname);
        mChart10 = (PieChart) findViewById(R.id.piechart1);
        mChart13 = (PieChart) findViewById(R.id.piechartone1);
        time_piechart = (LinearLayout) findViewById(R.id.time_piechart2);
        mChart2 = (BarChart) findViewById(R.id.chart2);
        nameTxt = (TextView) findViewById(R.id.name_piechart);
        rateTxt = (TextView) findViewById(R.id.rate_piechart);
        numberTxt = (TextView) findViewById(R.id.number_piechart);
        drag_layout = (DragTopLayout) findViewById(R.id.drag_layout);
        yan1view = findViewById(R.id.yanse);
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
        TotalYSJETxt = (TextView) findViewById(R.id.textView31);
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
        // The footer is inflated without a parent and starts hidden. addFooterView is called
        // before any adapter is set, an order older Android releases require of this call.
        footer = inFlater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        infoList.addFooterView(footer);
        TotalQCCurrTxt = (TextView) findViewById(R.id.textView22);
        TotalXSAmtTxt = (TextView) findViewById(R.id.textView23);
        TotalXSCurrTxt = (TextView) findViewById(R.id.textView24);
        TotalxsfyTxt = (TextView) findViewById(R.id.textView31);
        TotalXTAmtTxt = (TextView) findViewById(R.id.textView25);
        TotalXTCurrTxt = (TextView) findViewById(R.id.textView26);
        TotalYSCurrTxt = (TextView) findViewById(R.id.textView27);
        TotalZRCurrTxt = (TextView) findViewById(R.id.textView28);
        TotalYSEDCurrTxt = (TextView) findViewById(R.id.textView30);

        TotalQMCurrTxt = (TextView) findViewById(R.id.textView29);

        headerScroll = (MyCuScrollView) findViewById(R.id.item_scroll_title);
        footScroll = (MyCuScrollView) findViewById(R.id.item_scroll_foot);
        // The header and totals rows join the list that addHViews also fills for each row, so all
        // of them can be moved to one horizontal offset.
        mHScrollViews.add(headerScroll);
        mHScrollViews.add(footScroll);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        // Loaded before initBarChart, which applies it to the legend and axes. setData, setData2
        // and setData13 also use it for value text.
        tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        // 设置监听
        filterBtn.setOnClickListener(this);
        infoList.setOnScrollListener(this);
        backBtn.setOnClickListener(this);
        initPieChart();
        initPieChart13();
        initBarChart();
    }

    /**
     * Handles the filter and back buttons. super.onClick runs first for every click this activity
     * receives.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_common_filter:
                // Passes the current range so the filter screen starts from it. With
                // FLAG_ACTIVITY_CLEAR_TOP, if CgCheckActivity is already in the task, the
                // activities above it are closed instead of a new copy being stacked.
                Intent intent = new Intent(this, CgCheckActivity.class);
                intent.putExtra("time0", time0);
                intent.putExtra("time1", time1);
                intent.putExtra("dateid", dateid);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                break;
            case R.id.img_common_back:
                // Sets isFirstComenn2 to true in the CUSTORDER2 preferences before closing with a
                // slide-out animation. onKeyDown writes the same flag for the hardware back key.
                sp = getSharedPreferences("CUSTORDER2", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isFirstComenn2", true);
                editor.commit();
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the custom range dialog. Two date fields are prefilled with time0 and time1 and each
     * opens a date picker. A cancel button closes the dialog, and the confirm button switches to
     * code 4 and reloads.
     */
    private void showGetPictureDiaLog() {
        View view = this.getLayoutInflater().inflate(
                R.layout.view_saledetaillayout, null);
        startTimeTv = (TextView) view.findViewById(R.id.tv_startTime_zb);
        endTimeTv = (TextView) view.findViewById(R.id.endtime);
        startTimeTv.setText(time0);
        endTimeTv.setText(time1);
        Button cancel = (Button) view.findViewById(R.id.selectBtn_wc_f);
        Button makesure = (Button) view.findViewById(R.id.clearBtn_wc_f);
        getPictureDiaLog = new Dialog(this);
        getPictureDiaLog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getPictureDiaLog.setContentView(view);
        getPictureDiaLog.show();
        Window window = getPictureDiaLog.getWindow();
        // The dialog window is as wide as the screen and as tall as the left_offset22 dimension,
        // and it is centered.
        int height = getResources().getDimensionPixelSize(
                R.dimen.left_offset22);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.CustomDialog);
        // Creates dateListener1 and dateListener2 before the click handlers below hand them to the
        // pickers.
        getDatePickerlistener();
        startTimeTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String startDate1 = startTimeTv.getText().toString();
                if (TextUtils.isEmpty(startDate1)) {
                    // With empty text, the calendar is set to its own current fields, so the
                    // picker opens on whatever day it already held.
                    calendar.set(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DATE));
                } else {
                    // The text is yyyy-MM-dd, and Calendar months start at 0, so a month part of
                    // 03 becomes month 2. Text that is not three dash-separated numbers makes
                    // parseInt or the array access throw.
                    String[] s = startDate1.split("\\-");
                    int year = Integer.parseInt(s[0]);
                    int month = Integer.parseInt(s[1]);
                    int day = Integer.parseInt(s[2]);
                    calendar.set(year, month - 1, day);
                }

                // Each open builds a new picker from the calendar just set, with the matching
                // listener, so the chosen day goes back into the right text field.
                datePickerDialog = new DatePickerDialog(CgdzChecklActivity.this,
                        dateListener1, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE));
                datePickerDialog.show();
            }
        });
        endTimeTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String endDate1 = endTimeTv.getText().toString();
                if (TextUtils.isEmpty(endDate1)) {
                    calendar2.set(calendar2.get(Calendar.YEAR),
                            calendar2.get(Calendar.MONTH),
                            calendar2.get(Calendar.DATE));
                } else {
                    String[] s = endDate1.split("\\-");
                    int year = Integer.parseInt(s[0]);
                    int month = Integer.parseInt(s[1]);
                    int day = Integer.parseInt(s[2]);
                    calendar2.set(year, month - 1, day);
                }

                datePickerDialog = new DatePickerDialog(CgdzChecklActivity.this,
                        dateListener2, calendar2.get(Calendar.YEAR),
                        calendar2.get(Calendar.MONTH),
                        calendar2.get(Calendar.DATE));
                datePickerDialog.show();
            }
        });
        // Cancel closes the dialog and leaves time0, time1 and dateid unchanged.
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getPictureDiaLog.dismiss();
            }
        });
        makesure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // clearCheck fires the group listener with -1. That id matches none of its
                // branches, so only the request below runs.
                rg_cgdh.clearCheck();
                time0 = startTimeTv.getText().toString().trim();
                time1 = endTimeTv.getText().toString().trim();
                // Both fields must hold text. Otherwise only a toast is shown and the dialog stays
                // open.
                if (!TextUtils.isEmpty(time0) && !TextUtils.isEmpty(time1)) {
                    stat = stat1 + "&dateid=4" + "&mindate=" + time0 + "&maxdate="
                            + time1;
                    page = 1;
                    if (adapter != null) {
                        adapter.clear();
                    }
                    // Code 4 makes MyTask send mindate and maxdate. In a plain start, PrepareTask
                    // also sends 4 as dateid.
                    dateid = 4;
                    new PrepareTask().execute();
                    getPictureDiaLog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), "请选择时间", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Each sort header view gets its own MyClick. The sort image button opens the custom range
     * dialog, and the radio group reloads on a preset range.
     */
    private void setListener() {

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
        imgBtn_filter2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showGetPictureDiaLog();
            }
        });

        rg_cgdh.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // Each branch sets time0, time1 and dateid for its preset, resets page to 1,
                // empties the rows and restarts PrepareTask. Today uses code 0, with both ends set
                // to today's date.
                if (checkId == R.id.rdb_man_gv_no) {
                    time1 = df.format(new Date()).toString().trim();
                    time0 = time1;
                    stat = stat1 + "&dateid=0";
                    dateid = 0;
                    page = 1;
                    if (adapter != null) {
                        adapter.clear();
                    }
                    new PrepareTask().execute();
                } else if (checkId == R.id.rdb_man_gv_a) {
                    // Yesterday uses code 1, with both ends set to the day before today.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, -1);
                    Date monday = c.getTime();
                    time0 = df.format(monday);
                    time1 = time0;
                    dateid = 1;
                    page = 1;
                    if (adapter != null) {
                        adapter.clear();
                    }
                    stat = stat1 + "&dateid=1";
                    new PrepareTask().execute();
                } else if (checkId == R.id.rdb_woman_gv_a) {
                    // Last 7 days uses code 2: time1 is today and time0 is today minus 7 calendar
                    // days.
                    time1 = df.format(new Date()).toString().trim();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    dateid = 2;
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, -7);
                    Date monday = c.getTime();
                    time0 = df.format(monday);
                    page = 1;
                    if (adapter != null) {
                        adapter.clear();
                    }
                    stat = stat1 + "&dateid=2";
                    new PrepareTask().execute();
                } else if (checkId == R.id.rdb_woman_gv_nn) {
                    // Last 30 days uses code 3: time1 is today and time0 is today minus 30
                    // calendar days, the same as the default start in GetInfo.
                    time1 = df.format(new Date()).toString().trim();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    dateid = 3;
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, -30);
                    page = 1;
                    Date monday = c.getTime();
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

    /**
     * Builds the two date-set listeners. Each writes year, month and day into its dialog field as
     * yyyy-MM-dd.
     */
    private void getDatePickerlistener() {
        dateListener1 = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Adds 1 to the zero-based month and pads month and day below 10 with a leading
                // zero. Month index 8 and day 7 give 09 and 07, while month index 10 gives 11.
                startTimeTv.setText(new StringBuilder().append(year).append("-")
                        .append((monthOfYear + 1) > 9 ? (monthOfYear + 1) : "0" + (monthOfYear + 1))
                        .append("-")
                        .append((dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth)).toString());
            }
        };
        dateListener2 = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                endTimeTv.setText(new StringBuilder().append(year).append("-")
                        .append((monthOfYear + 1) > 9 ? (monthOfYear + 1) : "0" + (monthOfYear + 1))
                        .append("-")
                        .append((dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth)).toString());
            }
        };
    }

    /**
     * Sets up the bar chart once. It has no description, pinch zoom, bar shadow or grid. The x
     * axis is hidden, the right axis is off and the legend sits inside on the right.
     */
    private void initBarChart() {
        mChart2.setDescription("");
        mChart2.setPinchZoom(false);
        mChart2.setDrawBarShadow(false);
        mChart2.setDrawGridBackground(false);
        // The bars grow in over 3000 milliseconds.
        mChart2.animateY(3000);
        Legend l = mChart2.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        l.setTypeface(tf);
        l.setYOffset(0);
        l.setYEntrySpace(0);
        l.setTextSize(8);
        XAxis xl = mChart2.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setSpaceBetweenLabels(0);
        xl.setDrawGridLines(false);
        xl.setTypeface(tf);
        xl.setEnabled(false);
        xl.setAvoidFirstLastClipping(false);
        YAxis leftAxis = mChart2.getAxisLeft();
        leftAxis.setTypeface(tf);
        // LargeValueFormatter shortens large axis numbers, and 30f of space is kept above the
        // tallest bar.
        leftAxis.setValueFormatter(new LargeValueFormatter());
        leftAxis.setDrawGridLines(false);
        leftAxis.setSpaceTop(30f);
        mChart2.getAxisRight().setEnabled(false);
    }

    /**
     * Sets up the paid and payable pie. With percent values on, slices show shares of the sum.
     * Hole and transparent ring radius are 0, so the pie is solid, and slice labels and legend are
     * off.
     */
    private void initPieChart() {
        mChart10.setUsePercentValues(true);
        mChart10.setDescription("");
        mChart10.setDragDecelerationFrictionCoef(0.95f);
        mChart10.setCenterTextTypeface(Typeface.createFromAsset(getAssets(),
                "OpenSans-Light.ttf"));
        mChart10.setDrawHoleEnabled(true);
        mChart10.setDrawSliceText(false);
        mChart10.setHoleColorTransparent(true);
        mChart10.setTransparentCircleColor(Color.WHITE);
        // No selection listener is set on this chart, so tapping its slices does not change the
        // detail texts below the balance pie.
        mChart10.setHoleRadius(0);
        mChart10.setTransparentCircleRadius(0);
        mChart10.setTouchEnabled(true);
        mChart10.setDrawCenterText(true);
        mChart10.setRotation(0);
        mChart10.setRotationEnabled(true);
        mChart10.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad,
                Easing.EasingOption.EaseInOutQuad);
        Legend l = mChart10.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        l.setXEntrySpace(0.10f);
        l.setYEntrySpace(0);
        l.setYOffset(0);
        l.setEnabled(false);
    }

    /**
     * Same setup for the balance pie, plus this activity as its selection listener.
     */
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
        mChart13.setHoleRadius(0);
        mChart13.setTransparentCircleRadius(0);
        mChart13.setTouchEnabled(true);
        mChart13.setDrawCenterText(true);
        mChart13.setRotation(0);
        mChart13.setRotationEnabled(true);
        // Tapping a slice of this chart runs onValueSelected.
        mChart13.setOnChartValueSelectedListener(this);
        mChart13.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad,
                Easing.EasingOption.EaseInOutQuad);
        Legend l = mChart13.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        l.setXEntrySpace(0);
        l.setEnabled(false);
        l.setYEntrySpace(0);
        l.setYOffset(0);
    }

    /**
     * Sets up the header row for a sort on the supplier column. Every numeric column shows its
     * unsorted view, and both arrow views of each column are hidden. MyClick then shows the
     * supplier header view that matches the new order.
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
     * Sets up the header row for sortid 1. The supplier header goes back to its plain view, and
     * every other column goes back to unsorted. This column's own three views are left for MyClick
     * to set.
     */
    private void getdinhuo() {
        sortNameTTv.setVisibility(View.VISIBLE);
        sortNameTTv.setText("供应商");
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
     * Same header reset as getdinhuo, for the column that MyClick sorts with sortid 2; its own
     * views are left for the caller.
     */
    private void getwancheng() {
        sortNameTTv.setVisibility(View.VISIBLE);
        sortNameTTv.setText("供应商");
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
     * Same header reset for the column that MyClick sorts with sortid 4; all other columns return
     * to unsorted and the supplier header to plain.
     */
    private void getnodone() {
        sortNameTTv.setVisibility(View.VISIBLE);
        sortNameTTv.setText("供应商");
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
     * Same header reset for the column that MyClick sorts with sortid 9; this column's views stay
     * as they are until MyClick sets them.
     */
    private void getrate() {
        sortNameTTv.setVisibility(View.VISIBLE);
        sortNameTTv.setText("供应商");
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
     * Same header reset for the column that MyClick sorts with sortid 3; its own up and down views
     * are not touched here.
     */
    private void xsjr() {
        sortNameTTv.setVisibility(View.VISIBLE);
        sortNameTTv.setText("供应商");
        sortName.setVisibility(View.GONE);
        sortNameup.setVisibility(View.GONE);
        dinghuonochoiceTv.setVisibility(View.VISIBLE);
        wanchengnochoiceTv.setVisibility(View.VISIBLE);
        noDonenochoiceTv.setVisibility(View.VISIBLE);
        doneRatenochoiceTv.setVisibility(View.VISIBLE);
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
     * Same header reset for the column that MyClick sorts with sortid 5.
     */
    private void thjr() {
        sortNameTTv.setVisibility(View.VISIBLE);
        sortNameTTv.setText("供应商");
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
     * Same header reset for the column that MyClick sorts with sortid 6.
     */
    private void fyjr() {
        sortNameTTv.setVisibility(View.VISIBLE);
        sortNameTTv.setText("供应商");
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
     * Same header reset for the column that MyClick sorts with sortid 7.
     */
    private void xszr() {
        sortNameTTv.setVisibility(View.VISIBLE);
        sortNameTTv.setText("供应商");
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
     * Same header reset for the column that MyClick sorts with sortid 8.
     */
    private void ysfy() {
        sortNameTTv.setVisibility(View.VISIBLE);
        sortNameTTv.setText("供应商");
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
     * Shows qimoString, the CURR3 value of the summary response, as sent.
     */
    private TextView xsJinTxt;

    /**
     * Loads one page of supplier rows. onPreExecute copies list on the UI thread, doInBackground
     * appends the new page to that copy, and onPostExecute makes the copy the new list. The list
     * the adapter shows is therefore not changed from the background thread.
     */
    private class MyTask extends AsyncTask<String, List<String>, List<Map<String, String>>> {

        private List<Map<String, String>> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A null list, as before the first page, leaves rows null. doInBackground then creates
            // it when the first row arrives.
            rows = list == null ? null : new ArrayList<Map<String, String>>(list);
        }

        @Override
        protected void onPostExecute(List<Map<String, String>> result) {
            super.onPostExecute(result);
            // The loading dialog is closed on both outcomes. PrepareTask left it open for this
            // task.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            // null means the request failed, the server sent an error, or no rows exist yet. With
            // no rows held the counters show 0, and the paid/payable pie is redrawn from the
            // summary strings alone.
            if (result == null) {
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                if (list == null || list.isEmpty()) {
                    showRecord.setText("0");
                    totalRecord.setText("0");
                }
                setData(10);
            } else {
                // The totals row reads currMap, which the same response filled in doInBackground.
                checkStrAndSetTxt2(TotalQCCurrTxt, currMap.get("curr0"));
                checkStrAndSetTxt2(TotalXSAmtTxt, currMap.get("cgamt"));
                checkStrAndSetTxt2(TotalXSCurrTxt, currMap.get("cgcurr"));
                checkStrAndSetTxt2(TotalXTAmtTxt, currMap.get("ctamt"));
                checkStrAndSetTxt2(TotalXTCurrTxt, currMap.get("ctcurr"));
                checkStrAndSetTxt2(TotalYSJETxt, currMap.get("curr1"));
                checkStrAndSetTxt2(TotalYSCurrTxt, currMap.get("fycurr"));
                checkStrAndSetTxt2(TotalZRCurrTxt, currMap.get("zkcurr"));
                checkStrAndSetTxt2(TotalYSEDCurrTxt, currMap.get("curr2"));
                checkStrAndSetTxt2(TotalQMCurrTxt, currMap.get("curr3"));
                // Clears the remembered offset, so addHViews takes the current scroll position of
                // the registered views for the rows drawn next.
                tag = 0;
                // From here on, list and the adapter hold the same object in both branches below,
                // which is why adapter.clear() later empties list.
                list = result;
                listSize = list.size();

                if (adapter == null) {
                    adapter = new CusterChecklAdapter(CgdzChecklActivity.this, result);
                    infoList.setAdapter(adapter);
                } else {
                    adapter.update(result);
                }

                // showRecord is the number of rows loaded and totalRecord is the server total. If
                // each page brings 20 rows and the total is 55, the second page shows 40 and 55.
                showRecord.setText("" + listSize);
                totalRecord.setText("" + total);
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                // The charts read list, currMap and the summary strings. initFirstDate runs after
                // setData13 because it reads the colors of the balance pie's data.
                setData(10);
                setData2();
                setData13(10);
                initFirstDate();
            }
        }

        @Override
        protected List<Map<String, String>> doInBackground(String... params) {
            // Posts to the UI thread, so the dialog opens there while this request runs.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("page", page);
                jsonObject.put("order", sortType);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("sortid", sortid);
                jsonObject.put("sort", "PROVNAME");
                // Only the custom range sends explicit dates. Preset codes send dateid alone.
                if (dateid == 4) {
                    jsonObject.put("mindate", time0);
                    jsonObject.put("maxdate", time1);
                    jsonObject.put("dateid", 4);
                } else {
                    jsonObject.put("dateid", dateid);
                }

                String response = HttpUtils.doPost("listprovcheckhz",jsonObject, 0);
                JSONObject json = new JSONObject(response);
                // A syserror response shows its text in a prompt and then falls through to return
                // null.
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(CgdzChecklActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    // getInt and getString throw when a key is absent. The catch below then shows
                    // the network toast, and null is returned.
                    total = json.getInt("total");

                    currMap = new HashMap<String, String>();
                    // cgamt and ctamt are stored as sent. The other totals pass through
                    // ArithUtils.format(0, ...).
                    currMap.put("curr0", ArithUtils.format(0, json.getString("curr0")));
                    currMap.put("cgamt", json.getString("cgamt"));
                    currMap.put("ctamt", json.getString("ctamt"));
                    currMap.put("cgcurr", ArithUtils.format(0, json.getString("cgcurr")));
                    currMap.put("ctcurr", ArithUtils.format(0, json.getString("ctcurr")));
                    currMap.put("fycurr", ArithUtils.format(0, json.getString("fycurr")));
                    currMap.put("zkcurr", ArithUtils.format(0, json.getString("zkcurr")));
                    currMap.put("curr1", ArithUtils.format(0, json.getString("curr1")));
                    currMap.put("curr2", ArithUtils.format(0, json.getString("curr2")));
                    currMap.put("curr3", ArithUtils.format(0, json.getString("curr3")));
                    // page advances only when the server reports rows, so the next scroll asks for
                    // the following page.
                    if (total > 0) {
                        page++;
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // Server keys are renamed to the keys that getView, setData2,
                            // setData13, onValueSelected and clickListener2 read. CGAMT becomes
                            // xsamt, CTAMT xtamt, CGCURR xscurr and CTCURR xtcurr; the other keys
                            // keep lower-case names.
                            String custId = obj.getString("PROVID");
                            String custName = obj.getString("PROVNAME");
                            String xsamt = obj.getString("CGAMT");
                            String xtamt = obj.getString("CTAMT");
                            String xscurr = ArithUtils.format(0, obj.getString("CGCURR"));
                            String xtcurr = ArithUtils.format(0, obj.getString("CTCURR"));
                            String fycurr = ArithUtils.format(0, obj.getString("FYCURR"));
                            String zkcurr = ArithUtils.format(0, obj.getString("ZKCURR"));
                            String curr0 = ArithUtils.format(0, obj.getString("CURR0"));
                            String curr1 = ArithUtils.format(0, obj.getString("CURR1"));
                            String curr2 = ArithUtils.format(0, obj.getString("CURR2"));
                            String curr3 = ArithUtils.format(0, obj.getString("CURR3"));
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("custId", custId);
                            map.put("custName", custName);
                            map.put("xsamt", xsamt);
                            map.put("xtamt", xtamt);
                            map.put("xscurr", xscurr);
                            map.put("xtcurr", xtcurr);
                            map.put("fycurr", fycurr);
                            map.put("zkcurr", zkcurr);
                            map.put("curr0", curr0);
                            map.put("curr1", curr1);
                            map.put("curr2", curr2);
                            map.put("curr3", curr3);
                            // The copy is created on the first row. With total 0 and no earlier
                            // rows it stays null, and null is returned.
                            if (rows != null) {
                                rows.add(map);
                            } else {
                                rows = new ArrayList<Map<String, String>>();
                                rows.add(map);
                            }
                        }
                    }
                    return rows;
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Adapter for the supplier rows. update replaces the list it holds and clear empties it in
     * place. Each row's horizontal scroll view joins mHScrollViews, so it follows the header's
     * offset.
     */
    public class CusterChecklAdapter extends BaseAdapter {
        private MyScroll2Activity activity;
        private LayoutInflater flater;
        private List<Map<String, String>> list;
        private Map<String, String> map;

        /**
         * context must be a MyScroll2Activity, because the cast throws for any other kind.
         */
        public CusterChecklAdapter(Context context, List<Map<String, String>> list) {
            this.activity = (MyScroll2Activity) context;
            this.list = list;
            this.flater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as no rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * Empties the held list in place. MyTask gave the adapter the same object as the
         * activity's list, so list ends up empty too, and the next MyTask copies an empty list.
         */
        public void clear(){
            list.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Swaps in the new list reference and redraws the rows.
         */
        public void update(List<Map<String, String>> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // 每次都重新创建条目视图
            if (true) {
                // When a recycled view comes in, its scroll view is removed from mHScrollViews
                // first, because that view is discarded and a new one is inflated below.
                if (convertView != null) {
                    mHScrollViews.remove(((ViewHolder) convertView.getTag()).myScrollView);
                }
                viewHolder = new ViewHolder();
                convertView = flater.inflate(R.layout.custchenck_item, null);
                viewHolder.custNameTxt = (TextView) convertView.findViewById(R.id.textView1);
                viewHolder.qcqcurrTxt = (TextView) convertView.findViewById(R.id.textView2);
                viewHolder.xsamtTxt = (TextView) convertView.findViewById(R.id.textView3);
                viewHolder.xscurrTxt = (TextView) convertView.findViewById(R.id.textView4);
                viewHolder.xtamtTxt = (TextView) convertView.findViewById(R.id.textView5);
                viewHolder.xtcurrTxt = (TextView) convertView.findViewById(R.id.textView6);
                viewHolder.yscurrTxt = (TextView) convertView.findViewById(R.id.textView7);
                viewHolder.zrcurrTxt = (TextView) convertView.findViewById(R.id.textView8);
                viewHolder.qmCurrTxt = (TextView) convertView.findViewById(R.id.textView9);
                viewHolder.ysedcurrTxt = (TextView) convertView.findViewById(R.id.textView10);
                viewHolder.yinShouTxt = (TextView) convertView.findViewById(R.id.textView11);
                viewHolder.myScrollView = (MyCuScrollView) convertView.findViewById(R.id.item_myscrollview);
                // Registers the new row's scroll view and moves it to the offset the registered
                // views already have.
                addHViews(viewHolder.myScrollView);
                convertView.setTag(viewHolder);
                // The row position is stored as an Integer tag on the name view, and
                // MyItemClickListener.onClick reads it back.
                viewHolder.custNameTxt.setTag(Integer.valueOf(position));
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Rows are read by position from the adapter's own list.
            map = list.get(position);

            viewHolder.custNameTxt.setText(map.get("custName"));// 名称
            String qccurr = map.get("curr0");
            // Zero values are drawn in the common_underline color. Money fields are compared with
            // "0.00", and the xsamt and xtamt amounts with "0".
            if ("0.00".equals(qccurr)) {
                viewHolder.qcqcurrTxt.setTextColor(ContextCompat.getColor(mContext, R.color.common_underline));
            }
            viewHolder.qcqcurrTxt.setText(qccurr);

            String yinshoucurr = map.get("curr1");
            if ("0.00".equals(yinshoucurr)) {
                viewHolder.yinShouTxt.setTextColor(ContextCompat.getColor(mContext, R.color.common_underline));
            }
            viewHolder.yinShouTxt.setText(yinshoucurr);
            String xsamt = map.get("xsamt");
            if ("0".equals(xsamt)) {
                viewHolder.xsamtTxt.setTextColor(ContextCompat.getColor(mContext, R.color.common_underline));
            }
            viewHolder.xsamtTxt.setText(xsamt);

            String xscurr = map.get("xscurr");
            if ("0.00".equals(xscurr)) {
                viewHolder.xscurrTxt.setTextColor(ContextCompat.getColor(mContext, R.color.common_underline));
            }
            viewHolder.xscurrTxt.setText(map.get("xscurr"));

            String xtamt = map.get("xtamt");
            if ("0".equals(xtamt)) {
                viewHolder.xtamtTxt.setTextColor(ContextCompat.getColor(mContext, R.color.common_underline));
            }
            viewHolder.xtamtTxt.setText(xtamt);

            String xtcurr = map.get("xtcurr");
            if ("0.00".equals(xtcurr)) {
                viewHolder.xtcurrTxt.setTextColor(ContextCompat.getColor(mContext, R.color.common_underline));
            }
            viewHolder.xtcurrTxt.setText(map.get("xtcurr"));

            String fycurr = map.get("fycurr");
            if ("0.00".equals(fycurr)) {
                viewHolder.yscurrTxt.setTextColor(ContextCompat.getColor(mContext, R.color.common_underline));
            }
            viewHolder.yscurrTxt.setText(map.get("fycurr"));

            String zkcurr = map.get("zkcurr");
            if ("0.00".equals(zkcurr)) {
                viewHolder.zrcurrTxt.setTextColor(ContextCompat.getColor(mContext, R.color.common_underline));
            }
            viewHolder.zrcurrTxt.setText(map.get("zkcurr"));

            String curr2 = map.get("curr2");
            if ("0.00".equals(curr2)) {
                viewHolder.ysedcurrTxt.setTextColor(ContextCompat.getColor(mContext, R.color.common_underline));
            }
            viewHolder.ysedcurrTxt.setText(map.get("curr2"));

            String curr3 = map.get("curr3");
            if ("0.00".equals(curr3)) {
                viewHolder.qmCurrTxt.setTextColor(ContextCompat.getColor(mContext, R.color.common_underline));
            }
            viewHolder.qmCurrTxt.setText(map.get("curr3"));

            // Tapping the supplier name opens the detail screen through clickListener2.
            viewHolder.custNameTxt.setOnClickListener(clickListener2);

            return convertView;
        }

        /**
         * 添加headerScrollView, 水平滚动事件统一由MyScroll2Activity处理
         */
        public void addHViews(final MyCuScrollView hScrollView) {
            // Reads the offset of the last registered scroll view. A nonzero offset is remembered
            // in tag and used. A zero offset falls back to tag. For example, a header at 150 sets
            // tag to 150 and the new row scrolls to 150; if the last view is a fresh row still at
            // 0, the new row still gets that 150.
            if (!mHScrollViews.isEmpty()) {
                int size = mHScrollViews.size();
                final MyCuScrollView scrollView = mHScrollViews.get(size - 1);
                final int scrollX = scrollView.getScrollX();
                if (scrollX != 0) {
                    tag = scrollX;
                }
                // 当listView刷新完成之后，把该控件的值赋值给HorizontalScrollView
                infoList.post(new Runnable() {
                    // Runs after the list has laid out the new row, so scrollTo acts on a view
                    // that is already measured.
                    public void run() {
                        if (scrollX == 0)
                            hScrollView.scrollTo(tag, 0);
                        else
                            hScrollView.scrollTo(scrollX, 0);
                    }
                });
            }
            mHScrollViews.add(hScrollView);
        }


        /**
         * Turns a click into myClick with the Integer position stored in the clicked view's tag. A
         * view without that tag fails on the unboxing cast.
         */
        public abstract class MyItemClickListener implements View.OnClickListener {
            public abstract void myClick(View v, int position);

            @Override
            public void onClick(View v) {
                myClick(v, (Integer) v.getTag());
            }
        }

        /**
         * 提高效率
         */
        class ViewHolder {
            TextView custNameTxt;
            TextView qcqcurrTxt;
            TextView xsamtTxt;
            TextView xscurrTxt;
            TextView xtamtTxt;
            TextView xtcurrTxt;
            TextView yscurrTxt;
            TextView zrcurrTxt;
            TextView qmCurrTxt;
            TextView yinShouTxt;
            TextView ysedcurrTxt;
            MyCuScrollView myScrollView;
        }
    }

    /**
     * Opens CgMXActivity for the tapped row, passing that row's custId and custName from list.
     */
    private com.calsatro.skydstore.adapter.CusterChecklAdapter.MyItemClickListener clickListener2 = new com.calsatro.skydstore.adapter.CusterChecklAdapter.MyItemClickListener() {
        @Override
        public void myClick(View v, int position) {
            Intent intent = new Intent(CgdzChecklActivity.this, CgMXActivity.class);
            intent.putExtra("custId", list.get(position).get("custId"));
            intent.putExtra("custName", list.get(position).get("custName"));
            startActivity(intent);
        }
    };

    /**
     * Loads the next page when scrolling stops with the footer in view and no load running. For
     * example, firstVisibleItem 30 and 11 visible items give lastVisibleItem 41. That matches
     * totalItemCount 41 when 40 rows plus the footer are in the list.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if ((totalItemCount == lastVisibleItem)
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && !isLoading) {
            isLoading = true;
            footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
            onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        //获取顶部是否有view
        boolean enable = AttachUtil.isAdapterViewAttach(infoList);
        // The result of AttachUtil.isAdapterViewAttach for the list turns the drag layout's touch
        // handling on or off on every scroll.
        drag_layout.setTouchMode(enable);

        // totalItemCount includes the footer view, so both values count it.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    /**
     * Stops once list holds total rows and shows a toast saying everything is loaded. Otherwise it
     * runs MyTask directly, with no new summary request. A null list counts as 0 rows, so with a
     * total of 0 the toast also appears.
     */
    private void onLoad() {
        if ((list == null ? 0 : list.size()) == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            isLoading = false;
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    /**
     * 设置显示的数据
     */
    public void setData2() {

        // Bar chart of the first 10 rows, indexes 0 to 9, with names cut to 3 characters. Payable
        // comes from curr1 and paid from curr2, integer part only, so a curr1 of "1520.75" draws a
        // bar of 1520.
        mv = new MyMarkerView4(getApplicationContext(), list, R.layout.custom_marker_view);
        mChart2.setMarkerView(mv);

        ArrayList<String> xValue = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            if (i <= 9) {
                if (list.get(i).get("custName").length() <= 3) {
                    xValue.add(list.get(i).get("custName"));
                } else {
                    xValue.add(list.get(i).get("custName")
                            .substring(0, 3));
                }
            }
        }
        ArrayList<BarEntry> yValue1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yValue2 = new ArrayList<BarEntry>();
        for (int i = 0; i < list.size(); i++) {
            if (i <= 9) {
                String xsamtvalue = list.get(i).get("curr1");
                String value1 = getMoneyNum(xsamtvalue);
                // BarEntry takes the value first and the x index second, so bar i lines up with
                // label i in xValue.
                yValue1.add(new BarEntry(Integer.parseInt(value1), i));
            }
        }
        for (int i = 0; i < list.size(); i++) {
            if (i <= 9) {
                String xsamtvalue = list.get(i).get("curr2");
                String value2 = getMoneyNum(xsamtvalue);
                yValue2.add(new BarEntry(Integer.parseInt(value2), i));
            }
        }
        BarDataSet set1 = new BarDataSet(yValue1, "应付款");
        set1.setColor(Color.rgb(255, 113, 167));
        BarDataSet set2 = new BarDataSet(yValue2, "已付款");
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
     * 汇总
     */

    public void setData(float range) {

        float mult = range;

        // Two slices: paid (yishouString, CURR2) at index 0 and payable (yinshouString, CURR1) at
        // index 1. Each is its integer part times range plus range/5. With range 10, paid 300 and
        // payable 700 give 3002 and 7002, shown as about 30.0% and 70.0%. A zero amount still gets
        // a slice worth 2.
        ArrayList<Entry> yList = new ArrayList<Entry>();
        String xvalue1 = yishouString;
        String xvalue2 = yinshouString;

        String linstring = getMoneyNum(xvalue1);
        String pifaString = getMoneyNum(xvalue2);

        Integer x = Integer.parseInt(linstring);
        Integer x2 = Integer.parseInt(pifaString);

        yList.add(new Entry(
                (x * mult + mult / 5), 0));
        yList.add(new Entry(
                (x2 * mult + mult / 5), 1));

        List<String> xList = new ArrayList<String>();
        xList.add("已收款");
        xList.add("用收款");


        PieDataSet dataSet = new PieDataSet(yList, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(10f);
        // add a lots of colors
        int[] color = {Color.rgb(152, 109, 150), Color.rgb(57, 181, 74),};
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
     * Fills the detail texts under the balance pie from row 0: name, balance, the color of slice
     * 0, and the share of the total balance when that total is not empty, "0" or "0.00". For
     * example, a quotient of 0.25 from ArithUtils.div is shown as 25.00%.
     */
    private void initFirstDate() {
        if (list.size() > 0) {
            cgName_tv.setText(list.get(0).get("custName"));
            String s = list.get(0).get("curr3");
            rateTxt.setText(" 余额" + s);
            rateTxt.setPadding(mChart13.getPaddingLeft(), 0, 0, 0);
            yan1view.setBackgroundColor(mChart13.getData().getColors()[0]);
            yan1view.setPadding(mChart13.getPaddingLeft(), 0, 0, 0);
            if (!TextUtils.isEmpty(currMap.get("curr3")) && !currMap.get("curr3").equals("0") && !currMap.get("curr3").equals("0.00")) {
                String s2 = ArithUtils.div(s, currMap.get("curr3"), 2);
                numberTxt.setText(" " + this.getzanbi(s2) + "%");
                numberTxt.setPadding(mChart13.getPaddingLeft(), 0, 0, 0);
            }
        }
    }

    /**
     * Turns a fraction string into a percentage with two decimals. "0.25" gives "25.00", "1.00"
     * returns "100.00" directly, and "0", "0.00" or "0.000" give "0.00". Any other text that is
     * not a number makes parseDouble throw.
     */
    private String getzanbi(String zanbString) {

        // 构造方法的字符格式这里如果小数不足2位,会以0补足.
        DecimalFormat df = new DecimalFormat("#0.00");
        // 格式化小数
        String n3;
        if (!zanbString.equals("0.00") && !zanbString.equals("0") && !zanbString.equals("0.000")) {
            if (zanbString.equals("1.00")) {
                n3 = "100.00";
                return n3;
            }
            n3 = df.format(Double.parseDouble(zanbString) * 100);
        } else {
            n3 = "0.00";
        }
        return n3;
    }

    /**
     * Balance pie built from curr3. Rows 0 to 8 each get a slice at their own index, and rows 9
     * onward are summed into a slice labeled 其他 at index 9. Each value is times range plus
     * range/5, so with range 10 a balance of 0 still yields 2.
     */
    public void setData13(float range) {
        float mult = range;
        int sum1 = 0;
        ArrayList<Entry> yList = new ArrayList<Entry>();
        for (int i = 0; i < list.size(); i++) {
            if (i <= 8) {
                String xvalue1 = list.get(i).get("curr3");
                // The integer part is the text minus its last three characters, which assumes two
                // decimals: "1234.56" gives 1234. Shorter text makes substring or parseInt throw.
                String zhengshuString = xvalue1.substring(0, xvalue1.length() - 3);
                Integer x = Integer.parseInt(zhengshuString);
                yList.add(new Entry(
                        (x * mult + mult / 5), i));
            } else {
                String xvalue1 = list.get(i).get("curr3");
                String zhengshuString = xvalue1.substring(0, xvalue1.length() - 3);
                sum1 += Integer.valueOf(zhengshuString);
            }
        }
        // The 其他 slice is added once list has 9 rows. With exactly 9 rows, sum1 is 0, so at range
        // 10 the slice has value 2.
        if (list.size() >= 9) {
            yList.add(new Entry((sum1 * mult + mult / 5), 9));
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
        // add a lots of colors
        int[] colors = new int[10];
        // Copies the first ten chart colors, one per possible slice. initFirstDate and
        // onValueSelected take the swatch color from this array by slice index.
        for (int i = 0; i < 10; i++) {
            colors[i] = AppUtility.CHART_COLORS[i];
        }
        dataSet.setColors(colors);
        PieData data = new PieData(xList, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(12f);
        // Color 0 is fully transparent, so the slice value labels are not visible.
        data.setValueTextColor(0);
        data.setValueTypeface(tf);
        if (data.getDataSetCount() == 0) {
            mChart13.setCenterText("");
        }
        mChart13.setData(data);
        mChart13.invalidate();
    }

    /**
     * Loads the summary. doInBackground returns 1 only for a response without syserror whose
     * result is 1. onPostExecute then fills the summary texts and starts MyTask; any other outcome
     * only closes the loading dialog.
     */
    private class PrepareTask extends AsyncTask<String, Void, Integer> {
        private String warning;

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // On failure, no list request follows, so the list and charts keep what they showed
            // before.
            if (result == 0) {
                LoadingDialog.setLoadingDialogDismiss(dialog);
            } else {
                if (!TextUtils.isEmpty(warning)) {
                    Toast.makeText(getApplicationContext(), warning, Toast.LENGTH_SHORT).show();
                }
                // Payable and paid are shown with two decimals, so "1234.5" becomes "1234.50". A
                // value that is not a number makes parseDouble throw here on the UI thread.
                DecimalFormat df = new DecimalFormat("#0.00");
                String s1 = df.format(Double.parseDouble(yinshouString));
                String s2 = df.format(Double.parseDouble(yishouString));
                checkStrAndSetTxt(pfTxt, kehuNumberString);
                checkStrAndSetTxt(lsTxt, s1);
                checkStrAndSetTxt(lrTxt, s2);
                // HKRATE is shown as sent, with a percent sign appended.
                checkStrAndSetTxt(lrlTxt, huikuanluString + "%");
                checkStrAndSetTxt(jfPanTxt, qiankkehunumString);
                checkStrAndSetTxt(xsJinTxt, qimoString);
                time_piechart.setVisibility(View.VISIBLE);
                // The list request starts only after a successful summary, so the setData call in
                // MyTask finds yishouString and yinshouString set.
                new MyTask().execute();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Opens the shared loading dialog. It stays up through the MyTask that follows.
            showProgressBar();
            try {
                // Plain start: a new body with order desc, dateid and both dates, which is also
                // stored in jsonData.
                if (TextUtils.isEmpty(flattag)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("order", "desc");
                    jsonObject.put("dateid", dateid);
                    jsonObject.put("mindate", time0);
                    jsonObject.put("maxdate", time1);
                    jsonData = jsonObject.toString();
                } else {
                    // Filter mode: the filter screen's body keeps its own keys, and mindate,
                    // maxdate and dateid are written over it. Both branches below write the value
                    // of dateid2.
                    JSONObject jsonObject = new JSONObject(jsonData);
                    jsonObject.put("mindate", time0);
                    jsonObject.put("maxdate", time1);
                    if (dateid2 == 4) {
                        jsonObject.put("dateid", 4);
                    }else{
                        jsonObject.put("dateid", dateid2);
                    }
                    jsonData = jsonObject.toString();
                }
                // The body is parsed again from jsonData, so it is the same text that is stored
                // for the next run.
                String response = HttpUtils.doPost("totalprovcheck",new JSONObject(jsonData), 0);
                JSONObject json = new JSONObject(response);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(CgdzChecklActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    // Only result 1 fills the summary strings. Any other result returns 0.
                    int result = json.getInt("result");
                    if (result == 1) {
                        kehuNumberString = json.getString("PROVNUM");
                        yinshouString = json.getString("CURR1");
                        yishouString = json.getString("CURR2");
                        huikuanluString = json.getString("HKRATE");
                        qiankkehunumString = json.getString("QKPROVNUM");
                        qimoString = json.getString("CURR3");
                        // WARNING must be present too. When it is absent, getString throws, the
                        // network toast appears, and 0 is returned.
                        warning = json.getString("WARNING");
                        return 1;
                    } else {
                        return 0;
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
            return 0;
        }
    }

    /**
     * 显示进度条
     */
    private void showProgressBar() {
        // Runs on the UI thread. It creates the dialog on the first call and later only reshows it
        // if hidden, so a call while it is open does nothing. Both tasks call it from
        // doInBackground.
        runOnUiThread(new Runnable() {
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(CgdzChecklActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Sets the text as given and, unlike checkStrAndSetTxt2, leaves the text color alone.
     */
    private void checkStrAndSetTxt(TextView tv, String str) {
        tv.setText(str);
    }

    /**
     * Cuts the text at the first dot: "1520.75" gives "1520" and "-8.10" gives "-8". Text without
     * a dot, or with the dot as its first character, is returned unchanged.
     */
    private String getMoneyNum(String moneyStr) {
        if (moneyStr.indexOf(".") > 0) {
            moneyStr = moneyStr.substring(0, moneyStr.indexOf("."));
        }
        return moneyStr;
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // The slice x index picks the chart color. Slices 0 to 8 read the row the slice was built
        // from, and slice 9 sums the balances of rows 9 onward.
        cgName_tv.setText(mChart13.getXValue(e.getXIndex()));
        // s holds the balance text for the tapped slice, either one row's curr3 or the sum for the
        // 其他 slice.
        String s;
        if (e.getXIndex() == 9) {
            BigDecimal other = BigDecimal.ZERO;
            for (int i = 9; i < list.size(); i++) {
                other = other.add(new BigDecimal(list.get(i).get("curr3")));
            }
            // Scale 2 with HALF_UP: balances "10" and "2.5" sum to 12.5, shown as "12.50".
            s = other.setScale(2, RoundingMode.HALF_UP).toPlainString();
        } else {
            s = list.get(e.getXIndex()).get("curr3");
        }
        rateTxt.setText(" 余额" + s);
        rateTxt.setPadding(mChart13.getPaddingLeft(), 0, 0, 0);
        yan1view.setBackgroundColor(mChart13.getData().getColors()[e.getXIndex()]);
        yan1view.setPadding(mChart13.getPaddingLeft(), 0, 0, 0);

        // The share is skipped when the total balance is empty or zero.
        if (!TextUtils.isEmpty(currMap.get("curr3")) && !currMap.get("curr3").equals("0") && !currMap.get("curr3").equals("0.00")) {
            // When the total balance is empty or zero, numberTxt keeps the share it showed before
            // the tap.
            String s2 = ArithUtils.div(s, currMap.get("curr3"), 2);
            numberTxt.setText(" " + getzanbi(s2) + "%");
            numberTxt.setPadding(mChart13.getPaddingLeft(), 0, 0, 0);
        }
    }

    /**
     * Clearing the selection leaves the detail texts as they were.
     */
    @Override
    public void onNothingSelected() {
    }

    /**
     * Handles sort header clicks. Each column has three views: an unsorted one, one shown while
     * sorting descending, and one shown while sorting ascending. Tapping the unsorted or the
     * ascending view switches to descending, and tapping the descending view switches to
     * ascending. Each click also sets sortid and sortType, resets page to 1, empties the rows and
     * restarts PrepareTask, so the summary reloads as well.
     */
    class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Supplier header with sortid 0. sortName is its descending view and sortNameup its
            // ascending view.
            if (v.getId() == sortNameTTv.getId()) {
                getshanpin();

                sortNameup.setVisibility(View.GONE);
                sortNameTTv.setVisibility(View.GONE);
                sortName.setVisibility(View.VISIBLE);
                sortName.setText("供应商");
                shanpintag = 0;

                sortid = 0;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            if (v.getId() == sortName.getId()) {
                getshanpin();
                Log.v("llk", hzfs + "");
                sortName.setVisibility(View.GONE);
                sortNameTTv.setVisibility(View.GONE);
                sortNameup.setVisibility(View.VISIBLE);
                sortNameup.setText("供应商");
                shanpintag = 1;

                sortid = 0;
                sortType = "asc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            if (v.getId() == sortNameup.getId()) {
                getshanpin();

                sortNameup.setVisibility(View.GONE);
                sortNameTTv.setVisibility(View.GONE);
                sortName.setVisibility(View.VISIBLE);
                sortName.setText("供应商");
                shanpintag = 0;
                sortid = 0;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            // Column with sortid 1. dinghuoTv shows while descending and dinghuo0Tv while
            // ascending.
            if (v.getId() == dinghuonochoiceTv.getId()) {
                getdinhuo();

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
                new PrepareTask().execute();
            }
            // The descending view was tapped, so the order flips to ascending and the ascending
            // view is shown.
            if (v.getId() == dinghuoTv.getId()) {
                getdinhuo();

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
                new PrepareTask().execute();
            }
            if (v.getId() == dinghuo0Tv.getId()) {
                getdinhuo();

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
                new PrepareTask().execute();
            }
            // Column with sortid 2, using the same three-view cycle with wanchengTv and
            // wancheng0Tv.
            if (v.getId() == wanchengnochoiceTv.getId()) {
                getwancheng();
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
                new PrepareTask().execute();
            }
            if (v.getId() == wanchengTv.getId()) {
                getwancheng();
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
                new PrepareTask().execute();
            }
            if (v.getId() == wancheng0Tv.getId()) {
                getwancheng();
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
                new PrepareTask().execute();
            }
            // Column with sortid 4, using noDoneTv for descending and noDone0Tv for ascending.
            if (v.getId() == noDonenochoiceTv.getId()) {
                getnodone();
                noDone0Tv.setVisibility(View.GONE);
                noDoneTv.setVisibility(View.VISIBLE);
                noDonenochoiceTv.setVisibility(View.GONE);
                noDonetag = 0;

                sortid = 4;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            if (v.getId() == noDoneTv.getId()) {
                getnodone();
                noDoneTv.setVisibility(View.GONE);
                noDone0Tv.setVisibility(View.VISIBLE);
                noDonenochoiceTv.setVisibility(View.GONE);
                noDonetag = 1;

                sortid = 4;
                sortType = "asc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            if (v.getId() == noDone0Tv.getId()) {
                getnodone();
                noDone0Tv.setVisibility(View.GONE);
                noDoneTv.setVisibility(View.VISIBLE);
                noDonenochoiceTv.setVisibility(View.GONE);
                noDonetag = 0;

                sortid = 4;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            // Column with sortid 9, using doneRateTv for descending and doneRate0Tv for ascending.
            if (v.getId() == doneRatenochoiceTv.getId()) {
                getrate();
                doneRate0Tv.setVisibility(View.GONE);
                doneRateTv.setVisibility(View.VISIBLE);
                doneRatenochoiceTv.setVisibility(View.GONE);
                doneRatetag = 0;
                sortid = 9;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            if (v.getId() == doneRateTv.getId()) {
                getrate();
                doneRateTv.setVisibility(View.GONE);
                doneRate0Tv.setVisibility(View.VISIBLE);
                doneRatenochoiceTv.setVisibility(View.GONE);
                noDonetag = 1;

                sortid = 9;
                sortType = "asc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            else if (v.getId() == doneRate0Tv.getId()) {
                getrate();

                doneRate0Tv.setVisibility(View.GONE);
                doneRateTv.setVisibility(View.VISIBLE);
                doneRatenochoiceTv.setVisibility(View.GONE);
                doneRatetag = 0;

                sortid = 9;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            // Column with sortid 3, using xsjrTv for descending and xsjr0Tv for ascending.
            if (v.getId() == xsjrnochoiceTv.getId()) {
                xsjr();
                xsjr0Tv.setVisibility(View.GONE);
                xsjrTv.setVisibility(View.VISIBLE);
                xsjrnochoiceTv.setVisibility(View.GONE);
                doneRatetag = 0;

                sortid = 3;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            if (v.getId() == xsjrTv.getId()) {
                xsjr();
                xsjrTv.setVisibility(View.GONE);
                xsjr0Tv.setVisibility(View.VISIBLE);
                xsjrnochoiceTv.setVisibility(View.GONE);
                noDonetag = 1;

                sortid = 3;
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
                doneRatetag = 0;

                sortid = 3;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            // Column with sortid 5, using thjrTv for descending and thjr0Tv for ascending.
            if (v.getId() == thjrnochoiceTv.getId()) {
                thjr();
                thjr0Tv.setVisibility(View.GONE);
                thjrTv.setVisibility(View.VISIBLE);
                thjrnochoiceTv.setVisibility(View.GONE);
                doneRatetag = 0;

                sortid = 5;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            if (v.getId() == thjrTv.getId()) {
                thjr();
                thjrTv.setVisibility(View.GONE);
                thjr0Tv.setVisibility(View.VISIBLE);
                thjrnochoiceTv.setVisibility(View.GONE);
                doneRatetag = 0;

                sortid = 5;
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
                doneRatetag = 0;
                sortid = 5;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            // Column with sortid 6, using fyjrTv for descending and fyjr0Tv for ascending.
            if (v.getId() == fyjrnochoiceTv.getId()) {
                fyjr();
                fyjr0Tv.setVisibility(View.GONE);
                fyjrTv.setVisibility(View.VISIBLE);
                fyjrnochoiceTv.setVisibility(View.GONE);
                doneRatetag = 0;
                sortid = 6;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            if (v.getId() == fyjrTv.getId()) {
                fyjr();
                fyjrTv.setVisibility(View.GONE);
                fyjr0Tv.setVisibility(View.VISIBLE);
                fyjrnochoiceTv.setVisibility(View.GONE);
                noDonetag = 1;

                sortid = 6;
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
                doneRatetag = 0;
                sortid = 6;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            // Column with sortid 7, using xszrTv for descending and xszr0Tv for ascending.
            if (v.getId() == xszrnochoiceTv.getId()) {
                xszr();

                xszr0Tv.setVisibility(View.GONE);
                xszrTv.setVisibility(View.VISIBLE);
                xszrnochoiceTv.setVisibility(View.GONE);
                doneRatetag = 0;
                sortid = 7;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            if (v.getId() == xszrTv.getId()) {
                xszr();
                xszrTv.setVisibility(View.GONE);
                xszr0Tv.setVisibility(View.VISIBLE);
                xszrnochoiceTv.setVisibility(View.GONE);
                noDonetag = 1;
                sortid = 7;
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
                doneRatetag = 0;
                sortid = 7;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            // Column with sortid 8, using ysfyTv for descending and ysfy0Tv for ascending.
            if (v.getId() == ysfynochoiceTv.getId()) {
                ysfy();

                ysfy0Tv.setVisibility(View.GONE);
                ysfyTv.setVisibility(View.VISIBLE);
                ysfynochoiceTv.setVisibility(View.GONE);
                doneRatetag = 0;
                sortid = 8;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
            if (v.getId() == ysfyTv.getId()) {
                ysfy();

                ysfyTv.setVisibility(View.GONE);
                ysfy0Tv.setVisibility(View.VISIBLE);
                ysfynochoiceTv.setVisibility(View.GONE);
                noDonetag = 1;
                sortid = 8;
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
                doneRatetag = 0;
                sortid = 8;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new PrepareTask().execute();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, this writes the same preference as the back button, then finishes
        // without the slide animation. It returns true, so the key counts as handled; every other
        // key goes to the superclass.
        boolean isKeyDownSuper = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                sp = getSharedPreferences("CUSTORDER2", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isFirstComenn2", true);
                editor.commit();
                finish();
                break;

            default:
                isKeyDownSuper = super.onKeyDown(keyCode, event);
                break;
        }
        return isKeyDownSuper;
    }

    /**
     * Sets str, and when it is "0.00" or "0" also switches the text to the common_underline color.
     */
    private void checkStrAndSetTxt2(TextView tv, String str) {
        if (!"0.00".equals(str) && !"0".equals(str)) {
            tv.setText(str);
        } else {
            tv.setTextColor(ContextCompat.getColor(this, R.color.common_underline));
            tv.setText(str);
        }
    }
}
