/*
 * Shows a paged list of sales income and cost records loaded from the "incomecostlist" server
 * call, with a running count and money total. Each MyTask run posts the current page, the stored
 * filter pairs and the search text for the current mode. It adds the parsed rows to a copy of the
 * rows already held, removes rows with repeated ids and passes the whole list to the adapter. The
 * fields page, date, total, sum, list and isLoading are shared by the task, the scroll handlers
 * and the result handlers. A broadcast adds newly created records, and the results from the modify
 * and filter screens update, delete or reload rows.
 */
package com.calsatro.skydstore.activity.Sell.income;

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
import com.calsatro.skydstore.adapter.IncomecostAdapter;
import com.calsatro.skydstore.domain.Incomecost;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.TextColorUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description:销售收支界面
 */
public class IncomecostActivity extends BaseActivity {
    private ListView incomecostList;
    private EditText searchTxt;
    private TextView currView;// 合计金额
    private TextView showRecord;// 当前数目
    private TextView totalRecord;// 总条目
    private TextView title;
    private Intent intent;

    /**
     * Rows currently held; each non-null task result replaces it, so its size is the loaded count
     * that onLoad compares with total.
     */
    private List<Incomecost> list = new ArrayList<Incomecost>();
    List<Incomecost> list2 = new ArrayList<Incomecost>();
    private ImageButton backBtn;
    private ImageButton addBtn;
    private ImageButton filterBtn;
    private ImageButton clearBtn;
    private ImageButton findBtn;
    private IncomecostAdapter adapter;
    private View footer;
    /**
     * totalItemCount and lastVisibleItem are recorded by onScroll and compared in
     * onScrollStateChanged to detect that the list end, footer included, is on screen.
     */
    private int totalItemCount;
    private int lastVisibleItem;
    private boolean isLoading;
    private LayoutInflater inFlater;
    private Dialog dialog;
    /**
     * Record count reported by the server; the broadcast adds one to it and a delete result
     * subtracts one, so the counter stays current between fetches.
     */
    private int total;
    private int statetag, listSize;
    /**
     * sum holds the formatted server total; the other strings hold only the fields of the most
     * recently parsed row.
     */
    private String sum, id, noteno, notedate, custname, curr, cgname, operant;
    /**
     * Key/value pairs from the filter screen; each pair becomes one field of the request in filter
     * and find modes.
     */
    private List<String[]> listFilter;
    /**
     * Mode 1 sends neither filter pairs nor search text.
     */
    private int date = 1;// 1为新建，2为筛选,3为查找
    /**
     * Next page to request; it is raised after each response that reports a nonzero total and
     * reset to 1 whenever the list is rebuilt.
     */
    private int page = 1;

    BroadcastReceiver mreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Incomecost incomecost = (Incomecost) intent.getSerializableExtra("Incomecost");
            if (action.equals("action_addIncomecost")) {
                // With no adapter yet there are no fetched rows, so the new record starts the list
                // and both counters become 1.
                if (adapter == null) {
                    list.add(incomecost);
                    adapter = new IncomecostAdapter(IncomecostActivity.this, list);
                    incomecostList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    total = 1;
                    listSize = 1;
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    currView.setText("" + adapter.getSun());
                } else {
                    // addItem returns the adapter's new row count, which becomes the shown count.
                    listSize = adapter.addItem(incomecost);
                    total++;
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    currView.setText("" + adapter.getSun());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomecost);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        // The first fetch runs in mode 1 on page 1.
        new MyTask().execute();
        mRegisterBroadcast();
    }

    /**
     * @Description:初始化
     */
    private void initView() {
        title = (TextView) findViewById(R.id.tv_common_title);
        String progname = getIntent().getStringExtra("progname");
        if (!TextUtils.isEmpty(progname)) {
            title.setText(progname);
        } else {
            title.setText("销售费用");
        }
        /*更新不同界面的颜色*/
        TextView color_hint = (TextView) findViewById(R.id.color_hint);
        color_hint.setVisibility(View.VISIBLE);
        TextColorUtil.twoOrderColor(getApplicationContext(), color_hint);

        backBtn = (ImageButton) findViewById(R.id.img_common_back);
        addBtn = (ImageButton) findViewById(R.id.img_common_add);
        filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
        clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
        findBtn = (ImageButton) findViewById(R.id.img_common_find);
        searchTxt = (EditText) findViewById(R.id.et_quick_search);
        currView = (TextView) findViewById(R.id.view_suncurr_imc);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        incomecostList = (ListView) findViewById(R.id.incomecostLV_imc);
        inFlater = LayoutInflater.from(getApplicationContext());
        // The loading footer starts hidden and is shown only while a scroll-triggered load runs.
        footer = inFlater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        incomecostList.addFooterView(footer);
        searchTxt.addTextChangedListener(this);
        incomecostList.setOnScrollListener(this);
        incomecostList.setOnItemClickListener(this);
        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        findBtn.setOnClickListener(this);
        // The search text is capped at 16 characters.
        searchTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Refreshes both counters from the fields whenever the search text is about to change.
        showRecord.setText("" + listSize);
        totalRecord.setText("" + total);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = s.toString();
        // The clear button is visible only while the search box holds text.
        if (str.length() == 0) {
            clearBtn.setVisibility(View.GONE);
        } else {
            clearBtn.setVisibility(View.VISIBLE);
        }
        if (list.size() == 0) {
        }
    }

    /**
     * @Description:广播来更新ListView
     */
    private void mRegisterBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_addIncomecost");
        registerReceiver(mreceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_add:
                intent = new Intent();
                intent.setClass(this, IncomecostAddActivity.class);
                startActivity(intent);
                break;
            case R.id.img_common_find:
                // 按条件查找
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                date = 3;
                new MyTask().execute();
                break;
            case R.id.img_common_delete:
                // 清除查询条件
                searchTxt.setText("");
                // Clearing only reloads when find mode was active; it falls back to filter mode,
                // so the stored filter pairs still apply.
                if (date == 3) {
                    if (adapter != null) {
                        adapter.clear();
                    }
                    page = 1;
                    date = 2;
                    new MyTask().execute();
                }
                break;
            case R.id.img_common_filter:
                // 条件筛选
                intent = new Intent();
                intent.setClass(this, IncomecostFilterActivity.class);
                // Request code 1 is shared with the modify screen; the result code tells the cases
                // apart in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.img_common_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes every key from the "INCOMECOST" preferences each time the screen is left with
        // back.
        SharedPreferences sp = getSharedPreferences("INCOMECOST", MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Result code 5 replaces a row, 6 removes a row, and 7 applies a new filter.
            switch (resultCode) {
                case 5:
                    Incomecost incomecost = (Incomecost) data.getSerializableExtra("Incomecost");
                    // The row position sent by onItemClick comes back here, and defaults to 0 if
                    // it is absent.
                    int position = data.getIntExtra("position", 0);
                    adapter.updateItem(position, incomecost);
                    currView.setText("" + adapter.getSun());
                    break;
                case 6:
                    int position2 = data.getIntExtra("position", 0);
                    listSize = adapter.deleteItem(position2);
                    total--;
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    currView.setText(adapter.getSun());
                    // Page is stepped back by one, with 1 as the floor, e.g. 3 becomes 2. The next
                    // load then asks for an earlier page, and rows already held are dropped by the
                    // id check in onPostExecute.
                    if (page - 1 == 0) {
                        page = 1;
                    } else {
                        page--;
                    }
                    break;
                case 7:
                    listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
                    date = 2;
                    page = 1;
                    // The adapter is cleared only when rows exist, then the list reloads from page
                    // 1 in filter mode.
                    if (!list.isEmpty()) {
                        adapter.clear();
                    }
                    new MyTask().execute();
                    break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // One past the last visible index; because the footer counts as an item, with 20 rows plus
        // the footer, first 12 and 9 visible gives 21, equal to the total of 21.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // isLoading keeps a second scroll at the bottom from starting a parallel request. It
            // is also set in onPreExecute and is cleared when the request ends.
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the footer yields null here, because it was added without data, so no screen
        // opens.
        Incomecost incomecost = (Incomecost) incomecostList.getItemAtPosition(position);
        if (incomecost == null) {
            return;
        }
        String id2 = incomecost.getId();
        statetag = incomecost.getStatetag();
        intent = new Intent();
        intent.setClass(this, IncomecostModiActivity.class);
        intent.putExtra("id", id2);
        intent.putExtra("noteno", incomecost.getNoteno());
        // Since the list has no header, this position equals the adapter index used by updateItem
        // and deleteItem.
        intent.putExtra("position", position);
        intent.putExtra("statetag", statetag);
        startActivityForResult(intent, 1);
    }

    /**
     * @Description:注销广播
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mreceiver);
    }

    private void onLoad() {
        // When every reported row is held, e.g. 45 of 45, loading stops and a toast says all data
        // is loaded; otherwise the next page is fetched.
        if (list.size() == total) {
            isLoading = false;
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    /**
     * Keeps the first occurrence of each element as judged by Incomecost's equals and hashCode,
     * keeps their order, and rewrites the given list in place.
     */
    private List<Incomecost> removeRepetition(List<Incomecost> list) {
        List<Incomecost> newList = new ArrayList<Incomecost>();
        HashSet<Incomecost> set = new HashSet<Incomecost>();
        Iterator<Incomecost> ite = list.iterator();
        while (ite.hasNext()) {
            Incomecost incomecost = ite.next();
            if (set.add(incomecost)) {
                newList.add(incomecost);
            }
        }
        list.clear();
        list.addAll(newList);
        return list;
    }

    /**
     * @Description:AsyncTask进行网络加载
     */
    class MyTask extends AsyncTask<String, List<String>, List<Incomecost>> {
        /**
         * Text of the response's "warning" field, shown as a toast after the task ends.
         */
        private String message;
        private List<Incomecost> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // Copying the held rows on the UI thread before the background work lets each page be
            // appended to earlier ones.
            rows = new ArrayList<Incomecost>(list);
        }

        @Override
        protected void onPostExecute(List<Incomecost> result) {
            super.onPostExecute(result);
            // Closes the loading dialog opened by showProgressBar before handling the outcome.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (!TextUtils.isEmpty(message))
                Toast.makeText(IncomecostActivity.this, message, Toast.LENGTH_SHORT).show();
            // A null result covers an empty result set, a server error and an exception. With no
            // rows held the counters then read 0, and the sum shows the last value set, or null if
            // none was set.
            if (result == null) {
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                if (list.isEmpty()) {
                    listSize = 0;
                    total = 0;
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    currView.setText(sum);
                }
            } else {
                // Removes rows whose id repeats an earlier row and keeps the first one; j runs
                // downward so a removal never shifts an index still to be checked. For example,
                // ids A,B,A,C become A,B,C when i=0 and j=2 match.
                for (int i = 0; i < result.size(); i++) {
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getId().equals(result.get(j).getId())) {
                            result.remove(j);
                        }
                    }
                }
                // The accumulated result becomes the held list, so later tasks copy it and onLoad
                // compares its size with total.
                list = result;
                listSize = result.size();
                // The first non-null result creates the adapter; later results pass the whole
                // accumulated list to onDateChanged.
                if (adapter == null) {
                    adapter = new IncomecostAdapter(IncomecostActivity.this, result);
                    incomecostList.setAdapter(adapter);
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    currView.setText(sum);
                    isLoading = false;
                } else {
                    adapter.onDateChanged(result);
                    isLoading = false;
                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    currView.setText(sum);
                }
            }
        }

        @Override
        protected List<Incomecost> doInBackground(String... params) {
            // Posts the dialog to the UI thread, because this method runs on a worker thread.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                // Rows are requested sorted by noteno and then id, ascending, so page numbers map
                // to a stable order.
                jsonObject.put("sort", "noteno,id");
                jsonObject.put("order", "asc");
                jsonObject.put("fieldlist", "a.id,a.noteno,a.notedate,a.curr,b.custname,c.cgname,a.statetag,a.operant");
                // Filter mode sends only the filter pairs; find mode sends the same pairs plus the
                // search text as "findbox".
                if (date == 2) {
                    if (listFilter != null) {
                        for (String[] s : listFilter) {
                            jsonObject.put(s[0], s[1]);
                        }
                    }
                } else if (date == 3) {
                    if (listFilter != null) {
                        for (String[] s : listFilter) {
                            jsonObject.put(s[0], s[1]);
                        }
                    }
                    String findbox = searchTxt.getText().toString();
                    jsonObject.put("findbox", findbox);
                }
                String response = HttpUtils.doPost("incomecostlist", jsonObject, 0);

                JSONObject json = new JSONObject(response);
                // A server error is recognized by the text "syserror" appearing anywhere in the
                // serialized response.
                if (!json.toString().contains("syserror")) {
                    total = json.getInt("total");
                    // The pattern forces two decimals and at least one integer digit with no
                    // grouping, e.g. 1234.5 gives "1234.50" and 0.456 gives "0.46".
                    DecimalFormat df = new DecimalFormat("####0.00");
                    String totalcurr = json.getString("totalcurr");
                    double d = Double.parseDouble(totalcurr);
                    sum = df.format(d);
                    // org.json's getString and getInt throw if a key is missing, so a response
                    // without these fields ends in the catch and its network toast.
                    message = json.getString("warning");
                    // A zero total returns null, which onPostExecute treats as empty and uses to
                    // reset the counters.
                    if (total > 0) {
                        page++;
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            json = array.getJSONObject(i);
                            noteno = json.getString("NOTENO");
                            notedate = json.getString("NOTEDATE");
                            id = json.getString("ID");
                            custname = json.getString("CUSTNAME");
                            curr = json.getString("CURR");
                            statetag = json.getInt("STATETAG");
                            operant = json.getString("OPERANT");
                            cgname = json.getString("CGNAME");
                            // Keeps only the first 11 characters; a shorter value throws and is
                            // handled by the catch below.
                            notedate = notedate.substring(0, 11);
                            Incomecost incomecost = null;
                            incomecost = new Incomecost(id, noteno, notedate, custname, cgname,
                                    curr, statetag, operant);

                            // rows is a copy of list, so each page is appended to the rows of
                            // earlier pages and the whole accumulated list is returned, not only
                            // the new page.
                            rows.add(incomecost);
                        }
                        return rows;
                    } else {
                        return null;
                    }
                } else {
                    // 服务器错误
                    final String syserror = json.getString("syserror");
                    // The server's error text is shown in a dialog on the UI thread, and the
                    // method then falls through to return null.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(IncomecostActivity.this, "", "", syserror);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse or network exception shows the same connection toast and returns null.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }

    /**
     * @Description:显示正在加载动画
     */
    private void showProgressBar() {
        // One loading dialog is created lazily and reused, and it is shown again only if it is not
        // already visible.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(IncomecostActivity.this);
                    dialog.show();
                } else {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }

}
