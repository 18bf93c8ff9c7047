/*
 * Shows a paged, searchable list of settlement methods fetched from the server's paywaylist
 * endpoint, and keeps it in step with the add, edit, delete and filter screens. Each MyTask run
 * posts the current page, the stat value and, depending on tag, either the filter fields or the
 * search box text. Its result is the accumulated rows, which replace the adapter's data and
 * refresh the shown and total counters. Scrolling down to the footer requests the next page until
 * the list size reaches the server total. Edits and deletes come back through onActivityResult
 * result codes, filters through code 7, and new entries arrive by the AddPayway broadcast that is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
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
import com.calsatro.skydstore.adapter.PayWayAdapter;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayWayActivity extends BaseActivity {

    /**
     * Rows currently shown; replaced by each non-null task result and compared with total in
     * onLoad to decide whether another page exists.
     */
    private List<PayWay> list = new ArrayList<PayWay>();
    /**
     * Record count reported by the server on the last request, then adjusted locally by deletes
     * and broadcast adds.
     */
    private int total;
    private Intent intent;
    /**
     * Next page number to request; reset to 1 before every fresh query and advanced in
     * doInBackground only when the server reports rows.
     */
    private int page = 1;
    private PayWayAdapter adapter;
    private int listSize;
    private Dialog dialog;
    private String paynameFilter;
    private String paynoFilter;
    private PayWay payway;
    /**
     * Sent to the server as noused on every request and forwarded to the edit screen; only a
     * filter result (code 7) sets it, otherwise it stays 0.
     */
    private int stat;
    private int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payway);
        // Keeps the soft keyboard from opening on start even though the screen has a search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        // 注册广播监听，接收新增的结算方式信息
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AddPayway");
        // The receiver touches the adapter and views, so it is registered here and unregistered in
        // onDestroy to keep both lifetimes paired.
        registerReceiver(mRefreshReceiver, intentFilter);
        // The first load runs with tag 1, so only paging, sort, stat and field-list values are
        // sent.
        new MyTask().execute();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tv_common_title);
        String progname = this.getIntent().getStringExtra("progname");
        if(!TextUtils.isEmpty(progname)){
            title.setText(progname);
        }else {
            title.setText("结算方式");
        }
        searchTxt = (EditText) findViewById(R.id.et_quick_search);
        backBtn = (ImageButton) findViewById(R.id.img_common_back);
        findBtn = (ImageButton) findViewById(R.id.img_common_find);
        clearImgBtn = (ImageButton) findViewById(R.id.img_common_delete);
        addBtn = (ImageButton) findViewById(R.id.img_common_add);
        filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        paywayList = (ListView) findViewById(R.id.paywayLV_pw);
        addBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        findBtn.setOnClickListener(this);
        clearImgBtn.setOnClickListener(this);
        paywayList.setOnScrollListener(this);   // 设置滑动监听器
        searchTxt.addTextChangedListener(this); // 设置输入框内容改变监听器
        paywayList.setOnItemClickListener(this);    // 设置条目监听器
        inflater = LayoutInflater.from(getApplicationContext());
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        // The footer stays in the list permanently and only its load_layout is toggled while a
        // page loads; because it is added without data, getItemAtPosition returns null for it.
        paywayList.addFooterView(footer);
        searchTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});   //  设置最大长度限制
    }

    @Override
    protected void onDestroy() {
            super.onDestroy();
            unregisterReceiver(mRefreshReceiver);   //  取消广播接收者的注册
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == addBtn.getId()) {
            intent = new Intent();
            intent.setClass(this, PayWayAddActivity.class);
            startActivity(intent);
        }
        else if (v.getId() == filterBtn.getId()) {
            intent = new Intent();
            intent.setClass(this, PayWayFilterActivity.class);
            // Request code 1; the filter screen's answer arrives as resultCode 7 in
            // onActivityResult.
            startActivityForResult(intent, 1);
        }
        else if (v.getId() == findBtn.getId()) {
            // A new search drops the shown rows and restarts from page 1 with tag 3, so
            // doInBackground sends the search box text as findbox.
            if (adapter != null) {
                adapter.clear();
            }
            page = 1;
            tag = 3;
            new MyTask().execute();
        }
        else if (v.getId() == backBtn.getId()) {
            onBackPressed();
        }
        else if (v.getId() == clearImgBtn.getId()) {
            searchTxt.setText("");
            // Only a list that currently shows search results is reloaded as a plain list; after a
            // filter or plain load, clearing just empties the text.
            if (tag == 3) {
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                tag = 1;
                new MyTask().execute();
            }
        }
    }

    // 实现back键事件
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 清空筛选条件的值
        getSharedPreferences("PAYWAY", MODE_PRIVATE).edit().clear().commit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        payway = (PayWay) paywayList.getItemAtPosition(position);
        // Tapping the footer yields null here, and the early return ignores it.
        if (payway == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(PayWayActivity.this, PayWayModiActivity.class);
        intent.putExtra("payway", payway);
        intent.putExtra("STAT", stat);
        intent.putExtra("position", position);
        // The edit screen gets the position back so that result 5 or 6 can update or remove the
        // same adapter row.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when the end of the visible range reaches the item count
        // (footer included), scrolling has stopped and no task is running; e.g. first 10 + visible
        // 8 = 18 equals 18 items.
        if (totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
            isLoading = true;
            footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
            onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Exclusive end of the visible range, read by onScrollStateChanged.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        showRecord.setText(listSize + "");
        totalRecord.setText("" + total);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String tempStr = s.toString();
        if (tempStr.length() > 0) {
            clearImgBtn.setVisibility(View.VISIBLE);
        } else {
            clearImgBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Once the box is empty, the counters of the loaded list are shown again.
        if (s.toString().equals("")) {
            showRecord.setText(listSize + "");
            totalRecord.setText("" + total);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode rather than requestCode, since both child screens use request
        // code 1: 5 replaces an edited row, 6 removes a deleted row, 7 applies new filters.
        switch (resultCode) {
            case 5:
                payway = (PayWay) data.getSerializableExtra("payway");
                position = data.getIntExtra("position", 0);
                adapter.upData(position, payway);
                break;
            case 6:
                position = data.getIntExtra("position", 0);
                // deleteData returns the new row count for the shown counter, while total drops by
                // one.
                listSize = adapter.deleteData(position);
                total--;
                showRecord.setText("" + listSize);
                totalRecord.setText("" + total);
                // Steps page back by one, never below 1, so the next scroll load asks for the
                // previous page number again; e.g. page 3 becomes 2, page 1 stays 1.
                if (page - 1 == 0) {
                    page = 1;
                } else {
                    page--;
                }
                break;
            case 7:
                paynameFilter = data.getStringExtra("payname");
                paynoFilter = data.getStringExtra("payno");
                // Filter values are kept in fields so that later page loads with tag 2 resend
                // them.
                stat = data.getIntExtra("STAT", 0);
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                tag = 2;
                new MyTask().execute();
                break;
            default:
                break;
        }
    }

    private void onLoad() {
        // All rows are loaded once the list size equals the server total; otherwise the next page
        // is fetched with the current page and tag.
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    private void showProgressBar() {
        // 在UI线程上运行
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(PayWayActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Fetches one page on a worker thread and returns all rows gathered so far (list2 plus the new
     * page), or null on a server error, a zero total or any exception.
     */
    class MyTask extends AsyncTask<String, List<String>, ArrayList<PayWay>> {

        private ArrayList<PayWay> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // Copies list2 on the main thread before the background work, so the new page is
            // appended to the rows already loaded.
            rows = new ArrayList<PayWay>(list2);
        }

        @Override
        protected void onPostExecute(ArrayList<PayWay> result) {
            dialog.dismiss();
            // A null result leaves the list unchanged; the counters are reset to zero only when
            // nothing has been loaded yet.
            if (result == null) {
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                if (list.isEmpty()) {
                    listSize = 0;
                    showRecord.setText(listSize + "");
                    totalRecord.setText("" + total);
                }
            } else {
                // Removes later rows whose id repeats an earlier one, scanning from the end so
                // removals don't shift unchecked indexes; e.g. ids A,B,A,C become A,B,C when i=0
                // removes j=2.
                for (int i=0;i<result.size();i++){
                    for(int j=result.size()-1;j>i;j--){
                        if(result.get(i).getId().equals(result.get(j).getId())){
                            result.remove(j);
                        }
                    }
                }
                // list and list2 now refer to the same object, so the next task's copy starts from
                // these deduplicated rows.
                list = result;
                list2 = result;
                listSize = list.size();
                // The first successful load creates the adapter; later loads hand the whole
                // accumulated list to onDateChange.
                if (adapter == null) {
                    adapter = new PayWayAdapter(PayWayActivity.this, result);
                    paywayList.setAdapter(adapter);
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    isLoading = false;
                } else {
                    adapter.onDateChange(result);
                    isLoading = false;

                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                }
            }
        }

        @Override
        protected ArrayList<PayWay> doInBackground(String... params) {
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                // 调用网络接口，请求要显示的数据
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("sort", "payno");
                jsonObject.put("noused", stat);
                jsonObject.put("order", "asc");
                jsonObject.put("fieldlist", "payno,payname,payid,noused");
                // tag decides the extra criteria: filter fields for 2, the search text for 3, none
                // for 1.
                if (tag == 2) {
                    // 含有筛选信息的表单提交
                    if (!TextUtils.isEmpty(paynameFilter)) {
                        jsonObject.put("payname", paynameFilter);
                    }
                    if (!TextUtils.isEmpty(paynoFilter)) {
                        jsonObject.put("payno", paynoFilter);
                    }
                } else if (tag == 3) {
                    // 含有findbox信息的表单提交
                    String findbox = searchTxt.getText().toString();
                    jsonObject.put("findbox", findbox);
                }
                // A response whose text contains syserror anywhere is treated as a server error,
                // shown in a dialog on the UI thread, and yields null.
                String response = HttpUtils.doPost("paywaylist", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(PayWayActivity.this, "", "", syserror);
                        }
                    });
                    return null;
                } else {
                    // total is written on the worker thread and read afterwards on the UI thread
                    // by onPostExecute and onLoad.
                    total = json.getInt("total");
                    if (total > 0) {
                        // page advances only when rows came back, so a failed or empty request is
                        // retried with the same page number.
                        page++;
                        JSONArray jsonArray = json.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Each row's upper-case keys are copied into a new PayWay that goes
                            // after the rows of earlier pages.
                            payName = obj.getString("PAYNAME");
                            payId = obj.getString("PAYID");
                            payno = obj.getString("PAYNO");
                            noused = obj.getString("NOUSED");
                            payway = new PayWay(payId, payName, payno, noused);
                            rows.add(payway);
                        }
                        return rows;
                    } else {
                        // A zero total yields null, which onPostExecute handles like a failure.
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, JSON parse errors included, shows the network toast and falls
                // through to return null.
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
     * Every successful page request sets this to all rows so far, so it keeps growing across pages
     * and is the whole data set handed to the adapter, not just the latest page.
     */
    ArrayList<PayWay> list2=new ArrayList<PayWay>();

    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("AddPayway")) {
                // 添加一条结算方式信息，即时刷新UI
                payway = (PayWay) intent.getSerializableExtra("payway");    // 添加的结算方式的基本信息
                // With no adapter yet, nothing has been loaded, so the list becomes this one entry
                // and both counters are set to 1.
                if (adapter == null) {
                    list.add(payway);
                    adapter = new PayWayAdapter(PayWayActivity.this, list);
                    paywayList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    listSize = 1;
                    total = 1;
                    showRecord.setText("1");
                    totalRecord.setText("1");
                } else {
                    // addItem returns the new row count, which becomes the shown counter.
                    listSize = adapter.addItem(payway);
                    total++;
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                }
            }
        }
    };

    private TextView title;
    private ListView paywayList;
    private ImageButton addBtn;
    private ImageButton clearImgBtn;
    private ImageButton backBtn;
    private EditText searchTxt;
    private ImageButton findBtn;
    private ImageButton filterBtn;
    private TextView totalRecord;
    private TextView showRecord;
    private LayoutInflater inflater;
    private View footer;
    private int tag = 1;   // 标识符，1表示普通显示，2表示根据筛选信息显示，3表示根据findbox信息显示
    private String payName;
    private String payId;
    private String payno;
    private String noused;
    private int lastVisibleItem;
    private int totalItemCount;
    private boolean isLoading;  // 标志变量，判断是否正在加载
    private String strURI;
}
