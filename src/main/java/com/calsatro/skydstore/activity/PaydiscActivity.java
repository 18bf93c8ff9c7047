/*
 * Shows a paged list of purchase discount notes fetched from the server, with quick search, a
 * filter screen, and add, edit and delete screens. MyTask posts the current page, tag and search
 * or filter values to "paydisclist", appends the returned rows to a copy of the held list, drops
 * duplicate ids and hands the result to the adapter. Scrolling to the bottom while idle calls
 * onLoad, which starts another task until the list holds total rows. The fields page, tag, total
 * and list are shared between the UI callbacks and the task, and each new search or filter first
 * resets page to 1 and clears the adapter.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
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
import com.calsatro.skydstore.adapter.PaydiscAdapter;
import com.calsatro.skydstore.domain.Paydisc;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 采购折让 */
public class PaydiscActivity extends BaseActivity {

    /** 标题栏控件 */
    private TextView title, showRecord; // 标题 、 显示的记录数

    private TextView totalRecord, currSun; // 总记录数、“总计” 本位币金额合计

    private EditText searchEdit; // 快速搜索框

    private ImageButton backBtn, addBtn, findBtn, filterBtn, clearBtn; // 返回 、 添加 、 搜索 、 过滤 、 清除

    /** 综合查询 */
    private List<String[]> listFilter;

    /** 采购折让 */
    private ListView paydiscList;

    /** 采购折让适配器 */
    private PaydiscAdapter adapter;

    /** 采购折让集合 */
    private List<Paydisc> list = new ArrayList<Paydisc>();

    /** 请求参数 页码 */
    private int page = 1;

    /** 标记 */
    private int tag = 1;

    /** listView条目总数量 */
    private int totalItemCount;

    /** ListView最后一条item的position,用以判断是否加载到底 */
    private int lastVisibleItem;

    /** 意图 */
    private Intent intent;

    /** 点击条目的位置 */
    private int position;

    /* 接受服务器返回过来的json数据 */
    private String id;

    /**
     * Per-row values are written in doInBackground while the rows are parsed; sum instead holds
     * the server's totalcurr formatted to two decimals, and onPostExecute shows it.
     */
    private String noteno, date, provname, curr, sum, operant;

    /**
     * Created once by showProgressBar and then reused; onPostExecute dismisses it after every
     * request.
     */
    private Dialog dialog;

    /**
     * Guards against overlapping page loads: MyTask sets it before the request and onPostExecute
     * or onLoad clears it, so onScrollStateChanged starts no second load while one is running.
     */
    private boolean isLoading;

    private int listSize; // 集合的数量

    /**
     * Record count reported by the server for the current query; onLoad compares it with
     * list.size() to decide whether more pages remain, and local adds and deletes adjust it by
     * one.
     */
    private int total;

    private int statetag;

    /**
     * 新增采购折让时执行的广播接收器
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When no adapter exists yet (for example the first fetch returned nothing), a new
            // adapter is built around list holding only the new note, so both counters start at 1;
            // otherwise addItem returns the new row count.
            if (intent.getAction().equals("AddPaydisc")) {
                if (adapter == null) {
                    Paydisc paydisc = (Paydisc) intent.getSerializableExtra("paydisc");
                    list.add(paydisc);
                    adapter = new PaydiscAdapter(PaydiscActivity.this, list);
                    paydiscList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    listSize = 1;
                    total = 1;
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    currSun.setText(adapter.getSun());
                } else {
                    Paydisc paydisc = (Paydisc) intent.getSerializableExtra("paydisc");
                    listSize = adapter.addItem(paydisc);
                    total++;
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    currSun.setText(adapter.getSun());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paydisc);
        // Keeps the keyboard closed on entry even though the search box is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView(); // 初始化化控件
        // The receiver is registered before the first fetch so a note added from
        // PaydiscAddActivity is picked up; onDestroy unregisters it.
        mRegister();
        new MyTask().execute(); // 访问网络获取数据
    }

    /*
     * 初始化化控件
     */
    private void initView() {
        title = (TextView) findViewById(R.id.tv_common_title);
        String progname = getIntent().getStringExtra("progname");
        if (!TextUtils.isEmpty(progname)) {
            title.setText(progname);
        } else {
            title.setText("采购折让");
        }
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        currSun = (TextView) findViewById(R.id.view_suncurr_pd);
        searchEdit = (EditText) findViewById(R.id.et_quick_search);
        paydiscList = (ListView) findViewById(R.id.paydiscLV_pd);
        backBtn = (ImageButton) findViewById(R.id.img_common_back);
        addBtn = (ImageButton) findViewById(R.id.img_common_add);
        findBtn = (ImageButton) findViewById(R.id.img_common_find);
        filterBtn = (ImageButton) findViewById(R.id.img_common_filter); // 过滤按钮
        clearBtn = (ImageButton) findViewById(R.id.img_common_delete); // 清除按钮
        // Quick-search input is capped at 16 characters.
        searchEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        findBtn.setOnClickListener(this);
        paydiscList.setOnScrollListener(this);
        paydiscList.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_common_add: // 添加按钮
            intent = new Intent();
            intent.setClass(this, PaydiscAddActivity.class);
            startActivity(intent);
            break;

        case R.id.img_common_back: // 返回按钮
            onBackPressed();
            break;

        case R.id.img_common_filter: // 过滤按钮
            intent = new Intent();
            intent.setClass(this, PaydiscFilterActivity.class);
            startActivityForResult(intent, 1);
            break;

        case R.id.img_common_delete: // 清除搜索内容
            searchEdit.setText("");
            // Tag 3 means the list shows quick-search results; only then does clearing refetch
            // from page 1, switching to tag 2 so any listFilter from the filter screen applies
            // again. In any other state clearing only empties the text.
            if (tag == 3) {
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                tag = 2;
                new MyTask().execute();
            }
            break;

        // A search always restarts at page 1 with tag 3, so doInBackground sends the search box
        // text as findbox.
        case R.id.img_common_find: // 快速搜索
            if (adapter != null) {
                adapter.clear();
            }
            page = 1;
            tag = 3;
            new MyTask().execute();
            break;

        default:
            break;
        }
    }

    /**
     * 点击返回按键执行此方法
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the "PAYDISC" preferences on leaving drops whatever other screens stored there
        // during this visit.
        SharedPreferences share = getSharedPreferences("PAYDISC", MODE_PRIVATE);
        share.edit().clear().commit();
    }

    /**
     * 注册广播 接收器
     */
    private void mRegister() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("AddPaydisc");
        registerReceiver(mReceiver, filter);
    }

    /**
     * 取消广播监听
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * ListView 滑动监听
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index one past the last visible row; with firstVisibleItem 10 and 10 visible rows this
        // is 20, which equals totalItemCount when a 20-row list is scrolled to its end.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    /**
     * 重写 滑动监听 listView
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts only after scrolling stops at the very end of the list and no other load
        // is running.
        if (totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
            isLoading = true;
            onLoad();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position, id, note number and state tag travel to PaydiscModiActivity; resultCode 3
        // or 4 later uses the position to update or remove this row.
        Paydisc paydisc = (Paydisc) paydiscList.getItemAtPosition(position);
        String discid = paydisc.getId();
        intent = new Intent();
        intent.putExtra("ID", discid);
        intent.putExtra("noteno", paydisc.getNoteno());
        intent.putExtra("position", position);
        intent.putExtra("STATETAG", paydisc.getStatetag());
        intent.setClass(this, PaydiscModiActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * 快速搜索时的文本改变监听
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = s.toString();
        if (str.length() == 0) {
            clearBtn.setVisibility(View.GONE);
        } else {
            clearBtn.setVisibility(View.VISIBLE);
        }
        if (list.size() == 0) {
        }
    }

    /**
     * 重写此方法在修改界面返回时刷新界面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case 4: // 删除成功
            // The position is read back from the intent that onItemClick stored in the field, not
            // from data, with 1 as the default.
            position = intent.getIntExtra("position", 1);
            listSize = adapter.deleteItem(position);
            total--;
            showRecord.setText(listSize + "");
            totalRecord.setText(total + "");
            currSun.setText(adapter.getSun() + "");
            // One row fewer shifts the server's paging, so page is stepped back by one for the
            // next scroll load, but never below 1.
            if (page - 1 == 0) {
                page = 1; // 页数置为1,防止补全时page=0
            } else {
                page--;
            }
            break;

        case 3: // 保存成功
            Paydisc paydisc = (Paydisc) data.getSerializableExtra("paydisc");
            position = intent.getIntExtra("position", 1);
            adapter.updateItem(position, paydisc);
            currSun.setText(adapter.getSun() + "");
            break;

        case 5: // 过滤
            // Each array holds a request key in s[0] and its value in s[1]; doInBackground copies
            // every pair into the request while tag is 2.
            listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
            page = 1;
            tag = 2;
            if (!list.isEmpty()) {
                adapter.clear();
            }
            new MyTask().execute();
            break;

        default:
            break;
        }
    }

    /**
     * 当页面加载到底时，自动加载下一页数据
     */
    private void onLoad() {
        // Once the held rows reach the server total, the load flag is released and a toast reports
        // that everything is loaded, with no request.
        if (total == list.size()) {
            isLoading = false;
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    /**
     * 获取网络数据的异步任务
     */
    class MyTask extends AsyncTask<String, List<String>, List<Paydisc>> { // 实现异步访问网络

        /**
         * Filled from the response's "warning" field and shown as a toast once the request
         * finishes.
         */
        private String message;

        /**
         * Starts as a copy of the held list, so each new page is added after the rows already
         * loaded.
         */
        private List<Paydisc> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            rows = new ArrayList<Paydisc>(list);
        }

        /**
         * 把访问完的数据设置在listView上
         */
        @Override
        protected void onPostExecute(List<Paydisc> result) {
            super.onPostExecute(result);
            // 隐藏进度条
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(PaydiscActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            // Reached on a request error, a "syserror" response, or a zero total. When no rows are
            // held, the counts and the sum are reset to zero.
            if (result == null) {
                isLoading = false;
                if (list.isEmpty()) {
                    listSize = 0;
                    total = 0;
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    currSun.setText("0.00");
                }
            } else {
                // For each row i, later rows are scanned from the end and any with the same id is
                // removed, keeping the first occurrence; ids A, B, A become A, B.
                for (int i = 0; i < result.size(); i++) { // 滤除重复项
                    for (int j = result.size() - 1; j > i; j--) {
                        if ((result.get(i).getId()).equals(result.get(j).getId())) {
                            result.remove(j);
                        }
                    }
                }
                // The merged result replaces list, so list.size() now counts every page loaded so
                // far.
                list = result;
                listSize = list.size();
                if (adapter == null) {
                    adapter = new PaydiscAdapter(PaydiscActivity.this, result);
                    paydiscList.setAdapter(adapter);
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    currSun.setText(sum);
                    isLoading = false;
                } else {
                    adapter.onDateChanged(result);
                    isLoading = false;
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    currSun.setText(sum);
                }
            }
        }

        @Override
        protected List<Paydisc> doInBackground(String... params) {
            // Runs on the worker thread, so the dialog is shown through runOnUiThread.
            showProgressBar();
            try {
                // 1,封装请求参数
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("page", page);
                // Constants.ROWS sets the page size sent with each request.
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("sort", "noteno,id");
                jsonObject.put("order", "asc");
                jsonObject.put("fieldlist", "a.id,a.noteno,a.notedate,a.curr,a.remark,a.operant,b.provname,a.statetag");
                // Tag 1 (initial load) adds no query values; tag 2 adds the filter pairs and tag 3
                // the search text.
                if (tag == 2) { // 综合查询
                    if (listFilter != null) {
                        for (String[] s : listFilter) {
                            jsonObject.put(s[0], s[1]);
                        }
                    }
                } else if (tag == 3) { // 快速搜索查询
                    String findbox = searchEdit.getText().toString();
                    jsonObject.put("findbox", findbox);
                }
                // 2,发送请求
                String response = HttpUtils.doPost("paydisclist", jsonObject, 0);
                // 3,解析json数据
                JSONObject json = new JSONObject(response);
                // 如果用户账号在另一台设备上登陆
                if (!json.toString().contains("syserror")) {
                    // total and sum are written here on the worker thread and read by
                    // onPostExecute after the task finishes.
                    total = json.getInt("total");
                    DecimalFormat df = new DecimalFormat("0.00");
                    // A non-numeric totalcurr throws, which the catch block reports as a network
                    // toast and turns into a null result.
                    double d = Double.parseDouble(json.getString("totalcurr"));
                    sum = df.format(d);
                    message = json.getString("warning");
                    // page moves forward only when rows exist, so a query with zero matches leaves
                    // it unchanged and returns null.
                    if (total > 0) {
                        page++;
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            json = array.getJSONObject(i);
                            id = json.getString("ID");
                            noteno = json.getString("NOTENO");
                            date = json.getString("NOTEDATE");
                            provname = json.getString("PROVNAME");
                            curr = json.getString("CURR");
                            operant = json.getString("OPERANT");
                            statetag = json.getInt("STATETAG");
                            // Keeps the first 11 characters of NOTEDATE; a shorter string throws
                            // and ends in the catch block like a failed request.
                            date = date.substring(0, 11);
                            Paydisc paydisc = new Paydisc(statetag, id, noteno, date, provname, curr, operant);
                            rows.add(paydisc);
                        }
                        return rows;
                    }
                } else {
                    // A response containing "syserror" shows the signed-in-elsewhere prompt and
                    // yields a null result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 您的账号在另一台设备登入
                            ShowDialog.showPromptDialog(PaydiscActivity.this, "", "", "您的账号在另一台设备登入！");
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
            // Null marks a failed request, a syserror response or an empty query; onPostExecute
            // then keeps the current rows.
            return null;
        }
    }

    /**
     * 显示加载框
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first call creates the dialog; later calls only reshow it when hidden, so at
                // most one loading dialog exists.
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(PaydiscActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }
}
