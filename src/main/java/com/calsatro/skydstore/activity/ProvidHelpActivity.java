/*
 * Shows a paged, searchable list of suppliers loaded from the server and returns the one the user
 * taps to the calling activity. onCreate registers a broadcast receiver, reads account fields from
 * MainActivity and starts MyTask. MyTask builds a request URL from page, tag and the search text,
 * parses "total" and "rows" from the JSON reply, and returns the list gathered so far;
 * onPostExecute puts that list into the adapter and the record counters. Scrolling to the footer
 * loads further pages through onLoad until the list size reaches total, while the search and clear
 * buttons reset page and switch tag. The fields page, tag, total, isLoading and list2 are state
 * shared by the listeners, the task and the receiver.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.ProvideHelpAdapter;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 供应商帮助界面
 */
public class ProvidHelpActivity extends Activity {

    /**
     * List returned by the last successful load; onLoad compares its size with total to decide
     * whether pages remain, and the receiver appends to it while no adapter exists yet.
     */
    private ArrayList<Provide> list = new ArrayList<Provide>();
    private ListView providList;
    private View footer;//加载更多的item
    private ImageButton backBtn;//返回按钮
    private ImageButton searchBtn;//搜索按钮
    private TextView title;//标题提示
    private EditText searchTxt;//查找框
    private ImageButton clearBtn;//清除按钮
    private ImageButton addBtn;//增加动作按钮
    private TextView showRecord;//当前浏览的记录数
    private TextView totalRecord;//总共的记录数
    private String accid;//提交的账号id
    private String epid;
    private String key;//请求签名
    private String accname;//提交的帐号名
    private Intent intent;//意图类
    private LayoutInflater inFlater;//加载的xml
    /**
     * One-based page number sent with the next request; MyTask advances it after a page yields
     * rows, and the search and clear buttons reset it to 1.
     */
    private int page = 1;
    /**
     * Record count reported by the server's last reply; the receiver adds one for each supplier
     * saved elsewhere so the counters and onLoad stay in step.
     */
    private int total;
    /**
     * Set by the scroll listener and onPreExecute and cleared in onPostExecute; while it is true,
     * a scroll to the bottom starts no further load.
     */
    private boolean isLoading;//查看是否正在下载数据
    private ProvideHelpAdapter adapter;//供应商帮助适配器
    private String providid;
    private String providname;
    private Provide provide;
    /**
     * Copied from onScroll; the footer counts as an item, so with 20 rows the list holds 21 items.
     */
    private int totalItemCount;//总共的item数量
    /**
     * One past the last visible index, so it equals totalItemCount only when the footer is on
     * screen, e.g. first visible 12 plus 9 visible gives 21.
     */
    private int lastVisibleItem;//最后可见Item之后的位置
    private int listSize;
    /**
     * Selects the request kind: 1 lists all suppliers, 2 adds the search box text as findbox.
     */
    private int tag = 1;
    /**
     * Loading dialog built lazily by showProgressBar and nulled after dismissal in onPostExecute.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设定固定显示方式，不使用系统生成的Actionbar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_provid_help);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //注册广播
        RegisterBroadcast();
        //得到当前的账号信息
        accname = MainActivity.accname;
        // Account values are read once from MainActivity's static fields, so they must already be
        // set when this activity starts.
        accid = MainActivity.accid;
        epid = MainActivity.epid;
        // Signature derived from epid; doInBackground recomputes it before every request, then the
        // first page of the full listing is loaded.
        key = SingatureUtil.getSingature(epid);
        //初始化控件
        initView();
        //开启加载数据
        new MyTask().execute();
    }


    /**
     * 初始化资源
     */
    private void initView() {
        //初始化控件
        title = (TextView) findViewById(R.id.tv_common_title_help);
        title.setText("供应商帮助");
        searchTxt = (EditText) findViewById(R.id.et_quick_search);
        searchTxt.addTextChangedListener(new MyWatcher());
        backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
        searchBtn = (ImageButton) findViewById(R.id.img_common_find);
        clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
        addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
        providList = (ListView) findViewById(R.id.providnameLV);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        inFlater = LayoutInflater.from(getApplicationContext());
        // Footer carries the load-more progress area, hidden until a scroll-triggered load starts.
        footer = inFlater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);//进度条
        // Added before any adapter is set, since MyTask installs the adapter later; tapping it
        // yields a null item, which onItemClick ignores.
        providList.addFooterView(footer);//添加页脚
        //添加监听器
        backBtn.setOnClickListener(new MyClick());
        clearBtn.setOnClickListener(new MyClick());
        addBtn.setOnClickListener(new MyClick());
        searchBtn.setOnClickListener(new MyClick());
        providList.setOnItemClickListener(new MyItemClick());
        //上拉加载
        providList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滑到底部且停止滚动时加载更多
                if (totalItemCount == lastVisibleItem
                        && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // Guard against a second idle event starting another task while one is
                    // running.
                    if (isLoading) {
                        return;
                    }
                    // Set before onLoad so the flag also covers the branch where nothing more is
                    // fetched.
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                    onLoad();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // With the footer visible this sum equals totalItemCount, which
                // onScrollStateChanged treats as reaching the bottom.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                ProvidHelpActivity.this.totalItemCount = totalItemCount;
            }

        });

    }

    /**
     * 异步加载更多数据
     */
    private void onLoad() {
        // Stops once every record is loaded; e.g. with total 45 and 20 rows per page, the sizes
        // run 20, 40, 45 and the fourth scroll only shows the toast.
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    /**
     * 进度条显示
     */
    public void showProgressBar() {
        // Called from doInBackground, so the dialog work is posted to the UI thread; an existing
        // dialog is reused, otherwise a new one is built.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //改变UI控件，需要在UI线程进行
                if (dialog != null) {
                    dialog.show();
                } else {
                    dialog = LoadingDialog.getLoadingDialog(ProvidHelpActivity.this);
                    dialog.show();
                }
            }
        });
    }

    //后台加载数据的AsyncTask子类
    class MyTask extends AsyncTask<String, List<String>, ArrayList<Provide>> {

        /**
         * Per-task copy of list2 that this task appends to and returns.
         */
        private ArrayList<Provide> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Also set here so the initial load and search loads count as in progress.
            isLoading = true;
            rows = new ArrayList<Provide>(list2);
        }

        @Override
        protected void onPostExecute(ArrayList<Provide> result) {
            super.onPostExecute(result);
            // The dialog is created on the UI thread from doInBackground before the network call,
            // but an earlier load may already have dismissed and cleared it. It is set to null so
            // the next load builds a new one.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // A null result covers an error reply, a total of 0 and any exception; the list is
            // then left as it was and only the loading state is reset.
            if (result != null) {
                list = result;
                // list and list2 now refer to the same returned list, which the next task copies
                // in onPreExecute.
                list2 = result;
                listSize = list.size();
                // The first successful load creates and attaches the adapter; later loads hand the
                // whole accumulated list to onDateChange.
                if (adapter == null) {
                    adapter = new ProvideHelpAdapter(ProvidHelpActivity.this, result);
                    providList.setAdapter(adapter);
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
            } else {
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            }

        }

        @Override
        protected ArrayList<Provide> doInBackground(String... params) {
            showProgressBar();
            //重新获取签名
            key = SingatureUtil.getSingature(epid);
            String json = null;
            //if判断区分加载更多和搜索
            if (tag == 1) {
                json = Constants.HOST + "action=providelisthelp&page=" + page +
                        "&rows=" + Constants.ROWS + "&sort=provid&order=asc&accid=" + accid
                        + "&fieldlist=provid,provname" + key;
            } else if (tag == 2) {
                // Search text is read when the task runs, not when the button was pressed;
                // Uri.encode keeps characters such as spaces or '&' from splitting the query.
                final String strName = searchTxt.getText().toString();
                json = Constants.HOST + "action=providelisthelp&page=" + page +
                        "&rows=" + Constants.ROWS + "&sort=provid&order=asc&accid=" + accid
                        + "&findbox=" + Uri.encode(strName) + "&fieldlist=provid,provname" + key;
            }
            URI uri = URI.create(json);
            try {
                String result = HttpUtils.get(uri);
                JSONObject jsonObject = new JSONObject(result);
                //出现错误！弹窗提示
                if (jsonObject.toString().contains("syserror")) {
                    final String syserror = jsonObject.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ProvidHelpActivity.this, accid, accname, syserror);
                        }
                    });
                } else {
                    // total arrives as a string; a non-numeric value throws and ends in the
                    // network toast below.
                    total = Integer.parseInt(jsonObject.getString("total"));
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                    //有数据才执行
                    if (total >= 1) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // 得到 每个对象：
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Row keys are read in upper case, although fieldlist requests them in
                            // lower case.
                            providname = object.getString("PROVNAME");
                            providid = object.getString("PROVID");
                            provide = new Provide(providid, providname);
                            // rows copies list2, which collects rows across pages, and each task
                            // returns it whole. So list holds every page loaded so far, and onLoad
                            // can compare its size with total.
                            rows.add(provide);
                        }
                        // page advances only after rows were parsed, so a failed request retries
                        // the same page next time.
                        page++;
                        return rows;
                    }
                }

            } catch (Exception e) {
                // Network and JSON parsing failures both end here: a toast is posted to the UI
                // thread and null is returned.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }


    }

    /**
     * Accumulator copied by each task in onPreExecute and replaced with each successful result.
     */
    ArrayList<Provide> list2 = new ArrayList<Provide>();
    /**
     * A message with what 1 replaces the adapter with a new one built from the list carried in
     * obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    Log.v("msg", "进入Handler");
                    List<Provide> listDate = (List<Provide>) msg.obj;
                    adapter = new ProvideHelpAdapter(ProvidHelpActivity.this, listDate);
                    providList.setAdapter(adapter);

                }
                break;
            }
        }
    };

    //给listView注册条目响应事件
    class MyItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer row has no data, so a tap on it returns here without finishing.
            Provide provide = (Provide) providList.getItemAtPosition(position);
            if (provide == null) {
                return;
            }
            intent = new Intent();
            intent.putExtra("provid", provide);
            // The chosen supplier goes back under the key "provid" with result code 2, then the
            // activity closes.
            setResult(2, intent);
            finish();
        }
    }

    //文字监听器
    class MyWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Each edit refreshes both counters from listSize and total.
            showRecord.setText("" + listSize);
            totalRecord.setText("" + total);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString();
            // The clear button appears only while the search box holds text.
            if (str.length() > 0) {
                clearBtn.setVisibility(View.VISIBLE);
            } else {
                clearBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    //对按钮进行动作监听
    class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == backBtn.getId()) {
                onBackPressed();
            }
            if (v.getId() == searchBtn.getId()) {
                // A search restarts from page 1 in mode 2 and empties the adapter before the task
                // loads the matches.
                page = 1;
                tag = 2;
                if (adapter != null) {
                    adapter.clear();
                }
                //开启加载数据
                new MyTask().execute();
            }
            if (v.getId() == clearBtn.getId()) {
                // The full listing is reloaded only when leaving search mode; emptying the text
                // afterwards hides the clear button through MyWatcher.
                if (tag == 2) {
                    tag = 1;
                    page = 1;
                    if (adapter != null) {
                        adapter.clear();
                    }
                    //开启加载数据
                    new MyTask().execute();
                }
                searchTxt.setText("");
            }
            if (v.getId() == addBtn.getId()) {
                Intent intent = new Intent();
                intent.setClass(ProvidHelpActivity.this, ProvideAddActivity.class);
                intent.putExtra("accid", accid);
                intent.putExtra("TAG", 2);
                // Opens the add screen with the account id and TAG 2 under request code 1.
                startActivityForResult(intent, 1);
            }
        }
    }


    /**
     * 注册广播
     */
    private void RegisterBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.provadd.save");
        // Registered in onCreate and unregistered in onDestroy, so supplier saves are received
        // only while this activity exists.
        registerReceiver(MReceiver, filter);
    }

    //广播接收器，处理
    BroadcastReceiver MReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.provadd.save")) {
                //获得意图传递的序列化数据
                Provide provide = (Provide) intent.getSerializableExtra("provide");
                // With no adapter yet, the new supplier is added to list, an adapter is built
                // around it, and both counters are set to 1.
                if (adapter == null) {
                    list.add(provide);
                    adapter = new ProvideHelpAdapter(ProvidHelpActivity.this, list);
                    providList.setAdapter(adapter);
                    showRecord.setText("" + 1);
                    totalRecord.setText("" + 1);
                } else {
                    // addItem returns the adapter's new size; total rises by one so the
                    // size-to-total check in onLoad still matches.
                    listSize = adapter.addItem(provide);
                    total += 1;
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in onCreate; without it the receiver would
        // stay registered after the activity is gone.
        super.onDestroy();
        //注销广播
        unregisterReceiver(MReceiver);
    }

}
