/*
 * Shows a paged list of size codes loaded from the server and returns the tapped size to the
 * caller with result code 3. Each MyTask run requests the current page, from the ware-specific
 * list when a wareid extra is given and from the general list otherwise. It appends the returned
 * rows to those already loaded and hands the whole list to SizeHelpAdapter. Scrolling to the
 * footer fetches the next page, the search button restarts from page 1 with the search text, and
 * the clear button restarts without it. Sizes arriving in an "AddSize" broadcast are added to the
 * list and counters without a reload.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.SizeHelpAdapter;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 尺码帮助
 */
public class SizeHelpActivity extends BaseActivity {


    /**
     * showRecord displays how many rows are loaded and totalRecord the total the server reported.
     */
    private TextView title, showRecord, totalRecord;
    private ImageButton backBtn,
            searchBtn, clearBtn, addBtn;
    private EditText searchTxt;
    private ListView sizeList;
    private Dialog dialog;
    private ArrayList<Size> list;// 尺码数组对象
    /**
     * Next page to request; MyTask raises it after each response with a total of at least 1, and
     * search or clear resets it to 1.
     */
    private int page = 1;
    /**
     * While tag is 2, every request built by MyTask also carries the current search text as
     * findbox.
     */
    private int tag = 1; // 1.没有点击搜索按钮 2.点击搜索按钮后

    private SizeHelpAdapter adapter;
    // 脚布局
    private LayoutInflater inFlater;
    /**
     * Footer view whose load_layout is shown while a further page is being fetched and hidden
     * again afterwards.
     */
    private View footer;
    // 最后一项
    private int lastVisibleItem;
    // 判断是否正在加载
    private boolean isLoading;
    /**
     * total is overwritten by each server response, and onLoad stops paging once the loaded list
     * reaches it.
     */
    private int total, listSize; // 总记录数,显示的记录数
    /**
     * Latest count from onScroll; it includes the footer row, so it is one more than the number of
     * loaded sizes.
     */
    private int totalItemCount;
    private String sizename, sizeid,
            wareid, accname, accid;

    /**
     * Rows from every page are appended to a copy of this list, which then replaces it, so the
     * adapter always receives all rows loaded so far, not just the latest page.
     */
    ArrayList<Size> list2 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // 初始化组件
        initView();
        // 设置监听事件
        setListener();

        // 注册广播
        registerReceiver();

        // 启动异步任务访问服务器
        new MyTask().execute();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        // 初始化全局变量
        accid = MainActivity.accid;
        accname = MainActivity.accname;

        Intent it = getIntent();
        // When wareid is empty or absent the general size list is requested; isVisible defaults to
        // true, which shows the add button.
        wareid = it.getStringExtra("wareid");
        boolean isVisible = it.getBooleanExtra("isVisible", true);

        title = (TextView) findViewById(R.id.tv_common_title_help);
        title.setText("尺码类型帮助");
        searchTxt = (EditText) findViewById(R.id.et_quick_search);
        searchTxt.addTextChangedListener(this);
        backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
        searchBtn = (ImageButton) findViewById(R.id.img_common_find);
        clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
        addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
        sizeList = (ListView) findViewById(R.id.helpLV);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

        inFlater = LayoutInflater.from(getApplicationContext());
        // The footer is added before any adapter is set, which older Android versions require; its
        // loading part starts hidden.
        footer = inFlater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        sizeList.addFooterView(footer);

        if (isVisible) {
            addBtn.setVisibility(View.VISIBLE);
        } else {
            addBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        // The activity itself handles clicks, item taps and scrolling, so each handler below
        // branches on which view fired.
        searchBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        sizeList.setOnItemClickListener(this);
        sizeList.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backBtn.getId()) {
            onBackPressed();
        } else if (v.getId() == searchBtn.getId()) {
            // Search restarts paging from the first page in search mode and empties the visible
            // list before the new request.
            page = 1;
            tag = 2;
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            new MyTask().execute();
        } else if (v.getId() == clearBtn.getId()) {
            // If no search is active only the text is cleared; otherwise the unfiltered list is
            // reloaded from page 1.
            if (tag == 1) {
                searchTxt.setText("");
            } else {
                searchTxt.setText("");
                page = 1;
                tag = 1;
                if (adapter != null) {
                    adapter.clear();
                }
                new MyTask().execute();
            }
        } else if (v.getId() == addBtn.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, SizeAddActivity.class);
            // Opens the add screen with request code 1; the receiver below handles the "AddSize"
            // broadcast that inserts a new size.
            startActivityForResult(intent, 1);
        }
    }

    // 监听输入框中的字符是否有变化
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
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 获得当前点击的项,尺码对象
        Size size = (Size) sizeList.getItemAtPosition(position);
        // Tapping the footer yields null because it was added without data, so such taps are
        // ignored.
        if (size == null) {
            return;
        }
        Intent it = new Intent();
        it.putExtra("size", size);
        // The caller reads the chosen Size from the "size" extra under result code 3, and
        // onBackPressed then closes this screen.
        setResult(3, it);
        onBackPressed();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page is fetched only when the footer is the last visible row and scrolling has
        // stopped; isLoading blocks a second request while one is running.
        if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                // 加载更多数据
                onLoad();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: with 20 sizes plus the footer, totalItemCount is 21, and firstVisibleItem 10
        // with 11 visible rows also gives 21, which marks the bottom.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    // 加载数据
    private void onLoad() {
        // When every row the server counted is already loaded, no request is made and the footer
        // is hidden.
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // 数据并没有加载完
            new MyTask().execute();
        }
    }


    // 显示进度条
    private void showProgressBar() {
        // Called from doInBackground, so the dialog is created and shown on the UI thread;
        // onPostExecute dismisses it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 显示加载动画
                dialog = LoadingDialog.getLoadingDialog(SizeHelpActivity.this);
                dialog.show();
            }
        });
    }

    // 注册广播接受者
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("AddSize");
        // Calls the Context method with the receiver below; the matching unregister happens in
        // onDestroy.
        registerReceiver(MReceiver, filter);
    }

    BroadcastReceiver MReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("AddSize")) {
                Size size = (Size) intent.getSerializableExtra("size");
                // With no adapter yet, the first load produced nothing, so the list is built from
                // this one size and both counters show 1.
                if (adapter == null) {
                    // 首次加载没有数据时列表尚未创建
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(size);
                    adapter = new SizeHelpAdapter(SizeHelpActivity.this, list);
                    sizeList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    showRecord.setText("1");
                    totalRecord.setText("1");
                } else {
                    // addItem returns the new row count, and the server total is raised by one so
                    // paging still compares correctly.
                    listSize = adapter.addItem(size);
                    total += 1;
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(MReceiver);
    }

    /**
     * 继承AsyncTask执行耗时操作
     */
    class MyTask extends AsyncTask<String, List<String>, ArrayList<Size>> {

        /**
         * Rows collected by this run, seeded with every row loaded so far so that each page is
         * appended to the earlier ones.
         */
        private ArrayList<Size> rows;

        // 该方法完成初始化操作
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set here as well so that scrolling during the first load cannot start a second task.
            isLoading = true;
            // The copy is taken on the UI thread before the background work begins.
            rows = new ArrayList<Size>(list2);
        }

        // 在此方法中直接更新UI
        @Override
        protected void onPostExecute(ArrayList<Size> result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // result is null after an exception, a syserror reply or a total below 1; then only
            // the loading state is cleared and the current rows stay.
            if (result != null) {
                // list and list2 now refer to the accumulated rows, which the next run copies.
                list = result;
                list2 = result;
                listSize = list.size();
                if (adapter == null) {
                    adapter = new SizeHelpAdapter(SizeHelpActivity.this,
                            result);
                    sizeList.setAdapter(adapter);
                    showRecord.setText("" + listSize);
                    totalRecord.setText(total + "");
                    isLoading = false;
                } else {
                    // Later loads pass the whole accumulated list to the existing adapter rather
                    // than creating a new one.
                    adapter.onDateChange(result);
                    isLoading = false;
                    footer.findViewById(R.id.load_layout).setVisibility(
                            View.GONE); // 让加载布局消失
                    showRecord.setText("" + listSize);
                    totalRecord.setText(total + "");
                }
            } else {
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            }
        }

        // 完成耗时操作
        @Override
        protected ArrayList<Size> doInBackground(String... params) {
            // 显示进度条
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("page", page);
                // Each request asks for one page of Constants.ROWS rows, numbered by page.
                jsonObject.put("rows", Constants.ROWS);
                String action = "";
                String response = "";
                JSONObject json;
                // A wareid selects the ware-specific endpoint; otherwise the general endpoint is
                // asked for the listed fields sorted by sizeid ascending.
                if (!TextUtils.isEmpty(wareid)) {
                    action = "waresizecodelist";
                    jsonObject.put("wareid", wareid);
                    if (tag == 2) {
                        // 增加搜索字段
                        String findbox = searchTxt.getText().toString();
                        jsonObject.put("findbox", findbox);
                    }
                } else {
                    action = "sizecodelist";
                    jsonObject.put("sort", "sizeid");
                    jsonObject.put("noused", "0");
                    jsonObject.put("order", "asc");
                    jsonObject
                            .put("fieldlist", "sizeid,sizename,groupno,sizeno");
                    if (tag == 2) {
                        // 增加搜索字段
                        String findbox = searchTxt.getText().toString();
                        jsonObject.put("findbox", findbox);
                    }
                }

                response = HttpUtils.doPost(action, jsonObject, 0);

                json = new JSONObject(response);
                // A reply carrying "syserror" is shown in a prompt dialog with the account id and
                // name, and the task returns null.
                if (!json.has("syserror")) {
                    total = json.getInt("total");
                    JSONArray array = json.getJSONArray("rows");
                    // Example: a reply with total 45 while page is 1 moves page to 2, so the next
                    // scroll asks for the second page.
                    if (total >= 1) {
                        // 让页数+1
                        page += 1;
                        JSONObject obj = null;
                        Size size = null;
                        for (int i = 0; i < array.length(); i++) {
                            obj = array.getJSONObject(i);
                            // Each row must carry the upper-case keys SIZENAME, SIZEID and SIZENO;
                            // a missing key throws and ends in the network toast below.
                            sizename = obj.getString("SIZENAME");
                            sizeid = obj.getString("SIZEID");
                            String sizeno = obj.getString("SIZENO");

                            size = new Size(sizeid, sizename, sizeno, "");
                            rows.add(size);
                        }

                        return rows;
                    }

                } else {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(SizeHelpActivity.this,
                                    accid, accname, syserror);
                        }
                    });

                }
            } catch (Exception e) {
                // Any failure, whether network, parsing or a missing key, is reported to the user
                // as a poor connection, and the task returns null.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Reached after a syserror reply, a total below 1 or an exception, all of which leave
            // the loaded rows unchanged.
            return null;
        }
    }
}
