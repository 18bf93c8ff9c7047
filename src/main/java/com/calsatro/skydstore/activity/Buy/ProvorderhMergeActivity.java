/*
 * Shows customer orders in a date range, loaded page by page from the custorderhlist endpoint, and
 * merges the orders the user ticks into the order whose noteno came with the launching intent.
 * onCreate builds the views, sets the range to the last 30 days and starts MyTask for page one.
 * Scrolling to the footer starts more MyTask runs until the shown count reaches the server total.
 * Each finished page is added to listCustorderh, rows with a repeated noteno are removed, and the
 * list goes to ProvorderhMergeAdapter while showNumber() refreshes the labels. A popup menu
 * selects all, clears the selection or asks to confirm, and save() then posts the chosen notenos
 * to mergecustorder and finishes with result code 6 on success.
 */
package com.calsatro.skydstore.activity.Buy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.ProvorderhMergeAdapter;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onClick, onScroll and onScrollStateChanged override BaseActivity methods, which is why
 * setListener can pass this as the click and scroll listener.
 */
public class ProvorderhMergeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private TextView tv_title;
    private ImageButton imgBtn_back, imgBtn_options;
    private TextView tv_startDate, tv_endDate;//开始日期，结束日期
    private TextView tv_showRecord, tv_totalRecord;//显示记录数，总记录数
    private TextView tv_totalSum, tv_totalMoney;//合计数量，合计金额
    private ListView lv_custorderh;//listview
    private RadioGroup rdg;
    private RadioButton rbt_append, rbt_update;
    private RelativeLayout re_radioGroup;
    private RelativeLayout re_save, re_cancel, re_checkall;//合并，取消，全选

    private String epname;
    private String noteno;
    private ProvorderhMergeAdapter adapter;
    /**
     * Set to 0 by the append button and 1 by the update-only button in onCheckedChanged; the radio
     * row holding them is hidden in initView.
     */
    private int fs;//保存方式
    /**
     * Row count in the list after duplicates are removed; onLoad compares it with finaltotal to
     * decide whether another page exists.
     */
    private int showNumber = 0;
    /**
     * Rewritten from the server's total field by every response without a syserror.
     */
    private int finaltotal;//总条数
    /**
     * Quantity and money totals from the server's totalamount and totalcurr fields, shown by
     * showNumber().
     */
    private int finalSum;
    private double finalMoney;
    /**
     * Starts at 1 and advances only after a response whose total is at least 1, so a syserror or
     * an empty total asks for the same page again; reset to 1 when a start date is confirmed.
     */
    private int page = 1;//下一次请求的页码
    /**
     * Rows handed to the adapter. After the first successful page it refers to the same object as
     * listCustorderh, so clearing one clears the other.
     */
    private List<Custorderh> list = new ArrayList<Custorderh>();

    private Calendar calendar;
    private PopupWindow mPopupWindow;
    private DatePickerDialog.OnDateSetListener dateListener1, dateListener2;
    private DatePickerDialog mDatePickerDialog;
    /**
     * Set in onScroll to the first visible position plus the visible count; it equals
     * totalItemCount once the footer row is on screen.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    //此处的footer用于实现页面滑到底部时，触发其加载更多的功能
    private View footer;
    /**
     * Set by the scroll handler and by MyTask.onPreExecute, cleared when a load finishes or when
     * no pages remain; while true, reaching the bottom starts nothing.
     */
    private boolean isLoading;//标识页面加载状态
    private LayoutInflater inflater;//用于加载列表底部的footer
    /**
     * Created on demand by showProgressBar and set to null in onPostExecute, so each page load
     * builds a new dialog.
     */
    private Dialog dialog;//当在网络请求时候，所显示的进度条

    //累积所有已加载页的数据
    List<Custorderh> listCustorderh = new ArrayList<Custorderh>();
    /**
     * The order matters: initView must find the views before setListener attaches to them, and the
     * date fields must hold text before MyTask reads them as the query range.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warecheck_merge);
        initView();
        getDatePickerlistener();
        setListener();
        new MyTask().execute();
    }

    private void initView() {
        epname = MainActivity.epname;
        noteno = getIntent().getStringExtra("noteno");
        tv_title = (TextView) findViewById(R.id.tv_common_title_option);
        tv_title.setText("合并客户订单");
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
        imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
        tv_startDate = (TextView) findViewById(R.id.tv_warecheck_merge_startDate);
        tv_endDate = (TextView) findViewById(R.id.tv_warecheck_merge_endDate);
        tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        tv_totalSum = (TextView) findViewById(R.id.tv_warecheck_merge_totalSum);
        tv_totalMoney = (TextView) findViewById(R.id.tv_warecheck_merge_totalMoney);
        rdg = (RadioGroup) findViewById(R.id.rdg_warecheckmerge);
        rbt_append = (RadioButton) findViewById(R.id.rbt_warecheckmerge_update_append);
        rbt_update = (RadioButton) findViewById(R.id.rbt_warecheckmerge_only_update);

        // check() runs before setListener registers onCheckedChanged, so it does not fire it; fs
        // keeps its default 0, which matches the append button.
        rdg.check(R.id.rbt_warecheckmerge_update_append);
        re_radioGroup = (RelativeLayout) findViewById(R.id.relat_radiogroup);

        re_radioGroup.setVisibility(View.GONE);


        calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        // 30L forces long arithmetic: 30 * 24 * 3600 * 1000 = 2,592,000,000 ms, which is above the
        // int maximum of 2,147,483,647 and would overflow in int math.
        long last = now - 30L * 24 * 3600 * 1000;
        tv_startDate.setText("" + format.format(new Date(last)));
        // calendar stays at the moment the screen opened and seeds the end-date picker;
        // dateListener2 changes only the text, not calendar.
        calendar.setTimeInMillis(now);
        tv_endDate.setText("" + format.format(calendar.getTime()));

        lv_custorderh = (ListView) findViewById(R.id.lv_warecheck_merge);
        inflater = LayoutInflater.from(this);
        // The footer starts with its loading indicator hidden. It also makes the list's item count
        // one larger than the row count, which the bottom test in onScrollStateChanged uses.
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        lv_custorderh.addFooterView(footer);
    }

    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        imgBtn_options.setOnClickListener(this);
        tv_startDate.setOnClickListener(this);
        tv_endDate.setOnClickListener(this);
        lv_custorderh.setOnScrollListener(this);
        rdg.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_warecheck_merge_startDate:
                // The text must be in yyyy-MM-dd form. The month is lowered by one because
                // DatePickerDialog counts months from 0, so a month field of 03 opens the picker
                // at index 2.
                String[] time1 = tv_startDate.getText().toString().split("\\-");
                int year1 = Integer.parseInt(time1[0]);
                int month1 = Integer.parseInt(time1[1]);
                int day1 = Integer.parseInt(time1[2]);
                mDatePickerDialog = new DatePickerDialog(this, dateListener1, year1, month1 - 1, day1);
                mDatePickerDialog.show();
                // The positive button becomes MyDatePickerDialog, which sets the text and also
                // clears the loaded rows and reloads from page one; the end-date picker keeps its
                // default button and only changes the text.
                mDatePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new MyDatePickerDialog());
                break;
            case R.id.tv_warecheck_merge_endDate:
                // Seeded from calendar, the moment the screen opened, not from the end date shown
                // in the field.
                mDatePickerDialog = new DatePickerDialog(this, dateListener2, calendar.get(Calendar.YEAR), calendar
                        .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.show();
                break;
            case R.id.img_common_back_option:
                finish();
                break;
            case R.id.img_common_options_option:
                // getPopuoWindowInstance builds the popup on first use; if it is already showing
                // it is dismissed there and then shown again here below the button.
                getPopuoWindowInstance();
                mPopupWindow.showAsDropDown(v);
                break;
            //弹出菜单：合并，取消，全选
            case R.id.re_merge_cancel:
                // Each menu action closes the popup first, then passes the selection change to the
                // adapter.
                mPopupWindow.dismiss();
                adapter.cancalChecked();
                break;
            case R.id.re_merge_checkall:
                mPopupWindow.dismiss();
                adapter.allChecked();
                break;
            case R.id.re_merge_sure:
                mPopupWindow.dismiss();
                // The merge starts only when the confirmation dialog's positive button calls
                // save().
                String msg = "是否确认合并订单？";
                showDialog(msg);
                break;
        }
    }
    /**
     * The dialog cannot be cancelled, so the user must press one of its buttons; the negative
     * button has no listener and only closes it.
     */
    public void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save();
            }
        });
        builder.create().show();
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbt_warecheckmerge_update_append:
                fs = 0;
                break;
            case R.id.rbt_warecheckmerge_only_update:
                fs = 1;
                break;
        }
    }
    /**
     * 获取PopuoWindow实例
     */
    private void getPopuoWindowInstance() {
        // The caller shows mPopupWindow right after this call, so the field must be non-null when
        // this returns.
        if (mPopupWindow != null) {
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
        // The three menu rows send their clicks to this activity's onClick, which tells them apart
        // by view id.
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window_merge, null);
        mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        // Outside touches plus focus, together with a background drawable, let a tap outside the
        // popup or the back key close it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        re_save = (RelativeLayout) popupWindow.findViewById(R.id.re_merge_sure);
        re_cancel = (RelativeLayout) popupWindow.findViewById(R.id.re_merge_cancel);
        re_checkall = (RelativeLayout) popupWindow.findViewById(R.id.re_merge_checkall);
        re_save.setOnClickListener(this);
        re_cancel.setOnClickListener(this);
        re_checkall.setOnClickListener(this);
    }

    /**
     * 在顶部显示 显示记录数  ， 总记录数  ， 合计金额
     **/
    public void showNumber() {
        // showNumber is the row count after duplicates are removed, and finaltotal is the server's
        // figure, so the two labels can differ.
        tv_showRecord.setText("" + showNumber);
        tv_totalRecord.setText("" + finaltotal);
        tv_totalSum.setText("" + finalSum);
        // A single decimal digit is padded to two: 12.5 gives lastIndexOf 2 and length 4, and 4 -
        // 2 - 1 = 1, so "12.50" is shown; 12.25 gives 2 and is shown as is; 12.0 becomes "12.00".
        String mFinalMoney = String.valueOf(finalMoney);
        int index = mFinalMoney.lastIndexOf(".");
        int length = mFinalMoney.length();
        int number = length - index - 1;
        if (number == 1) {
            tv_totalMoney.setText(mFinalMoney + "0");
        } else {
            tv_totalMoney.setText(mFinalMoney);
        }
    }

    /**
     * 获取两个日期选择框的监听事件
     **/
    private void getDatePickerlistener() {
        dateListener1 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // month arrives counted from 0, so one is added; month and day below 10 get a
                // leading zero, e.g. month 2 and day 5 give "-03-05", which keeps the yyyy-MM-dd
                // form that onClick splits.
                tv_startDate.setText("" + year + "-" + (month + 1 > 9 ? (month + 1) : "0" + (month + 1)) + "-" + (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth));
            }
        };
        dateListener2 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Same formatting as the start date. The new end date is read by the next request
                // but does not start one by itself.
                tv_endDate.setText("" + year + "-" + (month + 1 > 9 ? (month + 1) : "0" + (month + 1)) + "-" + (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth));
            }
        };
    }
    /**
     * 滚动时记录最后可见项和总项数
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // E.g. first visible 10 with 8 visible gives 18; with 17 rows plus the footer,
        // totalItemCount is also 18 and the list counts as scrolled to its end.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;

    }

    /**
     * 状态改变的时候调用，静止时改变
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        // Fires only when scrolling stops with the last item, the footer, on screen and no load is
        // running. The footer spinner is shown before onLoad decides whether to fetch.
        if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener
                .SCROLL_STATE_IDLE) {
            if (isLoading == false) {
                isLoading = true;
                footer.findViewById(R
                        .id
                        .load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }

    }

    //将加载进行显示 并进行异步操作执行事件

    private void onLoad() {
        // Paging stops only when the shown row count equals the server total. isLoading is reset
        // here, so later scrolls to the bottom can check again.
        if (showNumber == finaltotal) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            isLoading = false;
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            // isLoading stays true until MyTask.onPostExecute clears it.
            new MyTask().execute();
        }
    }

    /**
     * Fetches a page on a background thread and merges it into the list on the UI thread; each run
     * asks for whatever page holds at the moment it runs.
     */
    class MyTask extends AsyncTask<String, Void, List<Custorderh>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set here as well because onCreate and the start-date button start MyTask without
            // going through the scroll handler.
            isLoading = true;
        }

        @Override
        protected void onPostExecute(List<Custorderh> result) {
            super.onPostExecute(result);
            // The progress dialog is closed and dropped before the result is checked, on the null
            // path and the success path alike.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
            // Null means a failed request, a syserror, or a total below 1. The adapter is rebuilt
            // over the field list, which can still hold rows from earlier pages, and the counters
            // follow those rows. isLoading is reset so that a later scroll can retry.
            if (result == null) {
                adapter = new ProvorderhMergeAdapter(ProvorderhMergeActivity.this, list);
                lv_custorderh.setAdapter(adapter);
                showNumber = list.size();
                if (list.isEmpty()) {
                    finalMoney = 0;
                    finalSum = 0;
                }
                showNumber();
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                isLoading = false;
            } else {
                // New rows are added to the running list and result is pointed at it, so the
                // duplicate removal below and the adapter both cover every loaded page.
                listCustorderh.addAll(result);
                result = listCustorderh;
                //在result里删除相同的noteNo值
                for (int x = 0; x < result.size(); x++) {
                    for (int y = result.size() - 1; y > x; y--) {
                        if (TextUtils.equals(result.get(x).getNoteno(), result.get(y).getNoteno())) {
                            result.remove(y);
                        }
                    }
                }
                // list now refers to listCustorderh, and showNumber counts the rows left after
                // duplicates are removed.
                list = result;
                showNumber = result.size();
                // The first successful load creates the adapter; later loads pass the grown list
                // to onDataChange and hide the footer spinner.
                if (adapter == null) {
                    adapter = new ProvorderhMergeAdapter(ProvorderhMergeActivity.this, result);
                    lv_custorderh.setAdapter(adapter);
                } else {
                    adapter.onDataChange(result);
                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                }
                showNumber();
                isLoading = false;
            }
        }

        @Override
        protected List<Custorderh> doInBackground(String... params) {
            // The range is read from the two fields when the request runs, so a changed end date
            // applies from the next page request on.
            String startDate = tv_startDate.getText().toString();
            String endDate = tv_endDate.getText().toString();
            // showProgressBar posts its work to the UI thread, so the dialog appears while this
            // method goes on with the request.
            showProgressBar();
            List<Custorderh> list = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                // Asks for page number page with Constants.ROWS rows, sorted by notedate then id
                // ascending, within the date range and with statetag 1.
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("sort", "notedate,id");
                jsonObject.put("order", "asc");
                jsonObject.put("mindate", startDate);
                jsonObject.put("maxdate", endDate);
                jsonObject.put("statetag", 1);
                jsonObject.put("fieldlist", "a.id,a.accid,a.noteno,a.notedate,b.custname,a.totalcurr,a.totalamt,a" +
                        ".operant,a.statetag");
                String response = HttpUtils.doPost("custorderhlist", jsonObject, 0);
                // A reply that is not JSON makes this constructor throw; the catch below handles
                // it and list stays null.
                JSONObject json = new JSONObject(response);
                // A syserror reply leaves list null and page and the totals unchanged; the message
                // is shown on the UI thread.
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ProvorderhMergeActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    // Totals are stored before the row check. When total is below 1 and nothing is
                    // loaded yet, onPostExecute sets the sum and money back to 0.
                    finaltotal = json.getInt("total");
                    finalSum = json.getInt("totalamount");
                    finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
                    if (finaltotal < 1) {
                        list = null;
                    } else {
                        page++;
                        list = new ArrayList<Custorderh>();
                        JSONArray jsonArray = json.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Row keys are upper case; a missing key throws JSONException and ends
                            // the parse in the catch.
                            String noteid = obj.getString("ID");
                            String accid = obj.getString("ACCID");
                            String noteno = obj.getString("NOTENO");
                            String notedate = obj.getString("NOTEDATE");
                            String custname = obj.getString("CUSTNAME");
                            String operant = obj.getString("OPERANT");
                            String statetag = obj.getString("STATETAG");
                            String totalamt = obj.getString("TOTALAMT");
                            String totalcurr = obj.getString("TOTALCURR");
                            Custorderh custorderh = new Custorderh(noteid, noteno, accid, notedate, operant,
                                    statetag, totalamt, totalcurr, custname);
                            // onPostExecute piles rows from every page up in listCustorderh, and the
                            // whole list is handed to the adapter each time.
                            list.add(custorderh);
                        }
                    }
                }
            } catch (Exception e) {
                // If reading the rows fails, list holds the rows parsed so far and page has
                // already advanced, and that partial list is returned.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return list;
        }
    }

    /*
     * 开始日期选择框的确定按钮：
     * 清空已加载的数据并从第一页重新加载
     */
    class MyDatePickerDialog implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            DatePicker picker = ((DatePickerDialog) dialog).getDatePicker();
            dateListener1.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            // list and listCustorderh are one object after a successful load, but both are cleared
            // because before that they are separate lists.
            list.clear();
            listCustorderh.clear();
            adapter.clear();
            page = 1;
            new MyTask().execute();
        }
    }

    /**
     * Needs at least one ticked order and a non-empty noteno from the intent; otherwise it only
     * shows a toast.
     */
    private void save() {
        final List<Custorderh> tempChecked = adapter.getChoiceData();
        int checkedNumber = tempChecked.size();
        if (checkedNumber == 0) {
            Toast.makeText(this, "请选择客户订单！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(noteno)) {
            Toast.makeText(this, "盘点单据好为空，请重新进去当前页面", Toast.LENGTH_SHORT).show();
        } else {
            // The request runs on a plain thread, and every UI change inside it goes through
            // runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //显示进度条
                    showProgressBar();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("flyang", "20150107");
                        // The body holds the target noteno, epname as lastop, and custorderlist
                        // with one {noteno} object for each ticked order.
                        jsonObject.put("noteno", noteno);
                        jsonObject.put("lastop", epname);
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < tempChecked.size(); i++) {
                            String noteno = tempChecked.get(i).getNoteno();
                            JSONObject obj = new JSONObject();
                            obj.put("noteno", noteno);
                            jsonArray.put(obj);
                        }
                        jsonObject.put("custorderlist", jsonArray);
                        String response = HttpUtils.doPost("mergecustorder", jsonObject, 0);
                        JSONObject json = new JSONObject(response);
                        if (json.has("syserror")) {
                            final String syserror = json.getString("syserror");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //关闭
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    ShowDialog.showPromptDialog(ProvorderhMergeActivity.this, "", "", syserror);
                                }
                            });
                        } else {
                            // result must be a number string; a value that is not a number throws,
                            // and the catch reports it with the network toast.
                            final int i = Integer.parseInt(json.getString("result"));
                            final String msg = json.getString("msg");
                            if (i == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(ProvorderhMergeActivity.this, "合并成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // Result code 6 tells the launching screen that the merge
                                // succeeded; finish() follows right after the toast is posted.
                                setResult(6);
                                finish();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ProvorderhMergeActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Can be called from a worker thread because the work is posted to the UI thread; it reuses
     * dialog when it exists and calls show() only when it is not already showing.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(ProvorderhMergeActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });

    }
}
