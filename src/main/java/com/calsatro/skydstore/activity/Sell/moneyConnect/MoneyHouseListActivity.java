/*
 * Shows a paged list of shift handover records for the current house, fetched by posting JSON to
 * the "houseworklist" endpoint, with summary totals above the list. Each request runs in MyTask:
 * onPreExecute copies the rows already held, doInBackground builds the request for the mode in
 * date and appends the new page, and onPostExecute de-duplicates, hands the list to
 * MoneyHouseAdapter and refreshes the counts and totals. The fields date, flattag, page and
 * listFilter are shared by the click, result and scroll handlers and the task, and each new query
 * resets page to 1 before it starts a task. Scrolling to the end while idle fetches the next page
 * until the held rows match the server's total.
 */
package com.calsatro.skydstore.activity.Sell.moneyConnect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.MoneyHouseAdapter;
import com.calsatro.skydstore.domain.Guestvip;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyHouseListActivity extends BaseActivity {

    private ImageButton backBtn, filterBtn, findBtn, clearBtn;
    private TextView showRecord, totalRecord, tv_title;
    private EditText searchTxt;
    private ListView guestvipList;
    private LayoutInflater flater;
    private IntentFilter filter;
    /**
     * id, name, phone, vtname and vipno are overwritten for each parsed row. timesString holds
     * today's date as yyyy-MM-dd, set once in initView and sent as both ends of the date range.
     */
    private String id, timesString, name, phone, vtname, vipno, accid, houseid;
    private SharedPreferences sp;
    private View footer;
    /**
     * lastVisibleItem and totalItemCount come from onScroll, and totalItemCount includes the
     * footer view. listSize is the number of rows held, while total is the count the server
     * reports.
     */
    private int lastVisibleItem, listSize, totalItemCount;
    private int total;
    private Intent intent;
    /**
     * Set while a request is pending, so the scroll handler does not start a second page load.
     */
    private boolean isLoading;
    private Guestvip vip;
    private MoneyHouseAdapter adapter;
    private Dialog dialog;
    /**
     * Key/value pairs from the filter screen. Each pair is copied as a field into requests in
     * modes 2 and 4.
     */
    private List<String[]> listFilter;
    private TextView s1,s2,s3,s4,s5;
    /**
     * Summary values from the last successful response. They keep their previous values when a
     * request fails.
     */
    private String currxsString = "0.00";
    private String curryhString = "0.00";
    private String currykString = "0.00";
    private String yhbingshuo="0";
    private String sybingshuo="0";
    /**
     * Stays 0 until a filter result arrives, then becomes 1. It decides whether a search uses mode
     * 3 or 4 and whether clearing the search returns to mode 1 or 2.
     */
    private int flattag = 0;

    private List<Guestvip> list = new ArrayList<Guestvip>();

    /**
     * date 代表访问的是哪个接口
     */
    private int date = 1;
    /**
     * One-based page number sent with each request. It goes up only after a page is parsed, and
     * every new query resets it to 1.
     */
    private int page = 1;
    private int visibleitem = 1;

    ArrayList<Guestvip> list2=new ArrayList<Guestvip>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_house_list);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        setListener();

        // The first load uses mode 1: today's records for the current house.
        new MyTask().execute();
    }

    /**
     * 填充汇总数据，零值以灰色显示
     */
    private void initDate() {
        // Only s1's value is reformatted, so "1234.5" becomes "1234.50" and "7" becomes "7.00".
        // Text that is not a number makes parseDouble throw NumberFormatException.
        DecimalFormat    df   = new DecimalFormat("#0.00");
        checkStrAndSetTxt(s1, df.format(Double.parseDouble(currxsString)));
       checkStrAndSetTxt(s2,curryhString);
        checkStrAndSetTxt(s3,currykString);
        checkStrAndSetTxt2(s4,yhbingshuo);
        checkStrAndSetTxt2(s5,sybingshuo);
    }

    public void initView() {
        // The house id is read once from MainActivity's static field, so later changes to that
        // field do not reach this screen.
        houseid=MainActivity.houseid;
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        String progname = getIntent().getStringExtra("progname");
        if(!TextUtils.isEmpty(progname)){
            tv_title.setText(progname);
        }else {
            tv_title.setText("交班记录");
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        timesString = df.format(new Date());
        s1 = (TextView) findViewById(R.id.search_keytypea22);
        s2 = (TextView) findViewById(R.id.search_keytypea32);
        s3 = (TextView) findViewById(R.id.search_keytypea52);
        s4 = (TextView) findViewById(R.id.search_keytypea31);
        s5 = (TextView) findViewById(R.id.search_keytypea51);
        backBtn = (ImageButton) findViewById(R.id.img_common_back);
        filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
        findBtn = (ImageButton) findViewById(R.id.img_common_find);
        clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        searchTxt = (EditText) findViewById(R.id.et_quick_search);
        guestvipList = (ListView) findViewById(R.id.lv_guestvip);
        flater = LayoutInflater.from(getApplicationContext());
        footer = flater.inflate(R.layout.listview_footer_item, null);
        // The footer stays hidden until a page load starts. It is added before any adapter is set.
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        guestvipList.addFooterView(footer);

        // Search input is capped at 11 characters.
        searchTxt.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(11)
        });

    }

    private void setListener() {
        backBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        findBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        guestvipList.setOnScrollListener(this);
        guestvipList.setOnItemClickListener(this);
        searchTxt.addTextChangedListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, a first visible position of 13 with 8 rows visible gives 21.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page loads only when the last visible position equals the item count, footer
        // included, and scrolling has stopped. For example, 20 rows plus the footer give 21, so a
        // first position of 13 with 8 visible triggers it.
        if (totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Refreshes the shown and total counters from the fields on each edit of the search box.
        showRecord.setText(listSize + "");
        totalRecord.setText(total + "");
    }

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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        vip = (Guestvip) guestvipList.getItemAtPosition(position);
        // 点击列表底部的加载行时没有数据
        if (vip == null) {
            return;
        }

        String guestid=vip.getId();

        intent = new Intent();

        intent.setClass(MoneyHouseListActivity.this, MoneyHouseActivity.class);
        intent.putExtra("values", 9999);
        // The record id is sent with everything after its first dot dropped, so "15.0" goes out as
        // "15".
        intent.putExtra("classid", getNum(guestid));
        intent.putExtra("remark", vip.getRemark());
        intent.putExtra("lastop", vip.getCarnumber());
        startActivity(intent);


    }
    /**
     * Keeps the text before the first dot only when that dot is not the first character. "12.50"
     * gives "12", while ".5" and "12" come back unchanged. A null argument throws
     * NullPointerException.
     */
    private String getNum(String moneyStr){
        if(moneyStr.indexOf(".")>0){
            moneyStr=moneyStr.substring(0,moneyStr.indexOf("."));
        }
        return   moneyStr;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backBtn.getId()) {
            // Back stores isFirstCome=true in the MONEYHOUSE preferences before closing. onKeyDown
            // does the same for the hardware back key.
            sp = getSharedPreferences("MONEYHOUSE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isFirstCome",true);
            editor.commit();
            finish();
        } else if (v.getId() == filterBtn.getId()) {
            intent = new Intent();
            intent.setClass(MoneyHouseListActivity.this, MoneyHouseFilterActivity.class);
            // Request code 1 is sent, but onActivityResult dispatches on the result code only.
            startActivityForResult(intent, 1);
        } else if (v.getId() == clearBtn.getId()) {
            searchTxt.setText("");
            // Clearing the text re-queries only when a search is active. It then returns to the
            // unsearched mode, 1 or 2 depending on flattag.
            if (date == 3 || date == 4) {
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                if (flattag == 0) {
                    date = 1;
                } else if (flattag == 1) {
                    date = 2;
                }
                new MyTask().execute();
            }
        } else if (v.getId() == findBtn.getId()) {
            if (adapter != null) {
                adapter.clear();
            }
            // A search starts again from page 1, in mode 3 (today, this house) or, once a filter
            // has been applied, in mode 4 (filter plus search text).
            page = 1;
            if (flattag == 0) {
                date = 3;
            } else if (flattag == 1) {
                date = 4;
            }
            new MyTask().execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 7 carries the filter pairs. Any other result leaves the list as it is.
        switch (resultCode) {
            case 7:
                listFilter = (List<String[]>) intent.getSerializableExtra("listFilter");
                page = 1;
                // From here on, flattag keeps searches and cleared searches within the filter.
                flattag = 1;
                date = 2;
                if (adapter != null) {
                    adapter.clear();
                }
                new MyTask().execute();
                break;
            default:
                break;
        }
    }

    private void onLoad() {
        // All rows are held when the list size equals the server's total. In that case the footer
        // is hidden and a toast is shown instead of sending another request.
        if (list.size() == total) {
            isLoading = false;
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    class MyTask extends AsyncTask<String, List<String>, ArrayList<Guestvip>> {
        private ArrayList<Guestvip> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // Starts from a copy of the rows already held, so the result of a later page also
            // contains every earlier page.
            rows = new ArrayList<Guestvip>(list);
        }

        @Override
        protected void onPostExecute(ArrayList<Guestvip> result) {
            super.onPostExecute(result);
            LoadingDialog.setLoadingDialogDismiss(dialog);
            // A null result comes from total < 1, a syserror reply or any exception. Counts show
            // 0 when no rows are held, while the summary fields keep their last values.
            if (result ==null) {
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                if (list.isEmpty()) {
                    totalRecord.setText("0");
                    showRecord.setText("0");
                }
                initDate();
            } else {
                // removeRepetition rewrites the copy in place and returns it, so list and the
                // adapter's data are the same list afterwards.
                ArrayList<Guestvip> result1 = (ArrayList) removeRepetition(result);
                list = result1;
                listSize = list.size();
               // The linearLayout11 and line1 views are hidden when there are no rows and shown
               // otherwise.
               if(listSize==0){
                findViewById(R.id.linearLayout11).setVisibility(View.GONE);
                   findViewById(R.id.line1).setVisibility(View.GONE);
                 }else if(listSize>=1){
                    findViewById (R.id.linearLayout11).setVisibility(View.VISIBLE);
                    findViewById(R.id.line1).setVisibility(View.VISIBLE);
                }
                // The first successful load creates the adapter, and later loads pass the new list
                // to onDateChanged.
                if (adapter == null) {
                    adapter = new MoneyHouseAdapter(MoneyHouseListActivity.this, result1);
                    guestvipList.setAdapter(adapter);
                } else {
                    adapter.onDateChanged(result1);
                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                }
                isLoading = false;
                totalRecord.setText("" + total);
                showRecord.setText("" + listSize);
                initDate();
            }
        }

        @Override
        protected ArrayList<Guestvip> doInBackground(String... params) {
            // The dialog is created and shown on the UI thread, because doInBackground runs on a
            // worker thread.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("page", page);
                // Every request carries the page number and the page size from Constants.ROWS.
                jsonObject.put("rows", Constants.ROWS);
                // Mode 1 asks for today only, for this house.
                if (date == 1) {
                    jsonObject.put("mindate", timesString);
                    jsonObject.put("endtime", timesString);
                    jsonObject.put("houseid", houseid);
                } else if (date == 2) {


                    // Modes 2 and 4 send only the filter pairs, with no date range or house id of
                    // their own. A later pair with the same key replaces an earlier one, because
                    // JSONObject.put overwrites.
                    if(listFilter!=null){
                        for(String[] s:listFilter){
                            jsonObject.put(s[0], s[1]);
                        }
                    }

                } else if (date == 3) {
                    // Mode 3 adds the trimmed search text to today's range for this house.
                    String findbox = searchTxt.getText().toString().trim();
                    jsonObject.put("mindate", timesString);
                    jsonObject.put("endtime", timesString);
                    jsonObject.put("houseid", houseid);
                    jsonObject.put("findbox", findbox);
                } else if (date == 4) {
                    String findbox = searchTxt.getText().toString().trim();

                        if(listFilter!=null) {
                            for (String[] s:listFilter){
                                jsonObject.put(s[0], s[1]);
                            }
                        }
                    jsonObject.put("findbox", findbox);
                }
                // The response must be a JSON object, or the constructor throws and the catch
                // below handles it.
                String response=HttpUtils.doPost("houseworklist", jsonObject,0);
                JSONObject json = new JSONObject(response);

                if (!json.has("syserror")) {
                    // Summary fields are written here on the worker thread and read by initDate in
                    // onPostExecute. getInt and getString throw JSONException when a key is
                    // missing, which also ends in the catch.
                    total = json.getInt("total");
                    currxsString = json.getString("currxs");
                    curryhString = json.getString("curryh");
                    yhbingshuo = json.getString("numyh");
                    currykString = json.getString("curryk");
                    sybingshuo = json.getString("numyk");
                    JSONArray array = json.getJSONArray("rows");
                    // A total below 1 returns null even if rows were already held, so
                    // onPostExecute keeps the current list.
                    if (total >= 1) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            id = obj.getString("CLASSID");
                            name = obj.getString("HOUSENAME");
                            phone = obj.getString("BEGINDATE");
                            vtname = obj.getString("ENDDATE");
                            vipno = obj.getString("LASTOP");
                            String moneybalance = obj.getString("CURRYE");
                            String sex = obj.getString("CURRYK");
                            String height = obj.getString("CURRYH");
                            String hobby = obj.getString("CURRJC");
                            String remark = obj.getString("REMARK");
                            String cuurrxs = obj.getString("CURRXS");
                            String birthday = obj.getString("CURRQC");
                            String intergral = obj.getString("CURRFY");
                            String currxj = obj.getString("CURRXJ");

                            // Column values go into Guestvip setters whose names differ from the
                            // columns, for example CURRYK into setSex and CURRQC into setBirthday.
                            vip = new Guestvip(id, name, phone, vtname, vipno);
                            vip.setMoneybalance(moneybalance);
                            vip.setSex(sex);
                            vip.setHeight(height);
                            vip.setHobby(hobby);
                            vip.setRemark(remark);
                            vip.setCurrxs(cuurrxs);
                            vip.setBirthday(birthday);
                            vip.setIntergral(intergral);
                            vip.setCurrxj(currxj);
                            rows.add(vip);
                        }
                        // page advances only after a page is parsed, so a failed request asks for
                        // the same page on the next scroll.
                        page++;
                        return rows;
                    } else {

                        return null;
                    }
                } else {//程序运行过程中的异常
                    // The server's error text is shown in a dialog on the UI thread, and the
                    // method then falls through to return null.
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(MoneyHouseListActivity.this, "", "", syserror);
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, whether from the network or from JSON parsing, shows the
                // connection toast and also returns null.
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
     * Keeps the first occurrence of each element in order, judging duplicates by Guestvip's equals
     * and hashCode. It then writes the survivors back into the given list and returns that same
     * list, so [A, B, A] becomes [A, B].
     */
    private List<Guestvip> removeRepetition(List<Guestvip> list) {
        List<Guestvip> newList = new ArrayList<Guestvip>();
        HashSet<Guestvip> set = new HashSet<Guestvip>();
        Iterator<Guestvip> ite = list.iterator();

        while (ite.hasNext()) {
            Guestvip vip = ite.next();
            if (set.add(vip)) {
                newList.add(vip);
            }
        }
        list.clear();
        list.addAll(newList);
        return list;
    }

    //显示加载ProgressDialog
    private void showProgressBar() {
        // Creates the loading dialog on first use and shows it again on later calls. onPostExecute
        // dismisses it through LoadingDialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(MoneyHouseListActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }
    private void checkStrAndSetTxt(TextView tv,String str){
        // Treats "0", "0.00" and three forms ending in a space, among them "0(0单) ", as zero and
        // shows it grey as "0.00". Any other value is shown orange, as received.
        if("0 ".equals(str)||"0.00 ".equals(str)||"0(0单) ".equals(str)||"0.00".equals(str)||"0".equals(str)){
            tv.setTextColor(getResources().getColor(R.color.common_underline));
            tv.setText("0.00");
        }else{
            tv.setTextColor(Color.parseColor("#FF6600"));
            tv.setText(str);
        }
    }
    private void checkStrAndSetTxt2(TextView tv,String str){
        // Uses the same zero test as checkStrAndSetTxt but shows zero as "0", for the count
        // fields.
        if("0 ".equals(str)||"0.00 ".equals(str)||"0(0单) ".equals(str)||"0.00".equals(str)||"0".equals(str)){
            tv.setTextColor(getResources().getColor(R.color.common_underline));
            tv.setText("0");
        }else{
            tv.setText(str);
            tv.setTextColor(Color.parseColor("#FF6600"));
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key, so the event is consumed after the preference write.
        // Other keys go to the superclass.
        boolean result =true;
        if(keyCode==KeyEvent.KEYCODE_BACK){
            sp = getSharedPreferences("MONEYHOUSE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isFirstCome",true);
            editor.commit();
            finish();
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
