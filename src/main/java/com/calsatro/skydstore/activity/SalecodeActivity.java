/*
 * Shows the sale type list a page at a time and keeps it in step with the add, modify and filter
 * screens. MyTask posts to salecodelist for the current page, and tag picks the query: 1 is plain,
 * 2 uses the filter returned by SalecodeFilterActivity, and 3 uses the quick-search text.
 * Switching modes clears the adapter and resets page to 1 first. Scrolling idle onto the footer
 * calls onLoad for the next page, guarded by isLoading. Additions arrive by the AddSalecode
 * broadcast and edits or deletions through onActivityResult, all updating the shared list,
 * listSize and total that feed the two counters.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.calsatro.skydstore.adapter.SalecodeAdapter;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售类型列表
 */
public class SalecodeActivity extends BaseActivity {

    private TextView title;
    private ImageButton backBtn, addBtn, filterBtn, clearBtn, findBtn;
    private ListView saleList;
    private SalecodeAdapter adapter;
    private EditText searchTxt;
    private TextView showRecord, totalRecord;
    private View footer;
    private LayoutInflater flater;

    private Salecode salecode;
    private Intent intent;
    /**
     * salenameFilter is the name returned by the filter screen; doInBackground sends it as findbox
     * while tag is 2.
     */
    private String saleid, accid, accname, salename, salenameFilter;
    /**
     * stat is the status returned by the filter screen (0 in use, 1 disabled, 2 all) and replaces
     * the default noused in tag 2 requests.
     */
    private int position, noused, stat;
    /**
     * Rows shown so far; each successful MyTask replaces it with a longer list because the task
     * starts from a copy of it.
     */
    private List<Salecode> list = new ArrayList<>();

    /**
     * True from the start of a fetch until its result is handled; it stops scrolling from starting
     * a second task.
     */
    private boolean isLoading;
    /**
     * page is the next page to request, tag the query mode, and info stays 1 until the filter
     * screen is first opened.
     */
    private int page = 1, tag = 1, info = 1, lastVisibleItem, totalItemCount;
    /**
     * total is the server's count for the current mode, adjusted locally by adds and deletes;
     * listSize is the shown count.
     */
    private int total, listSize;
    /**
     * state is "0" throughout this class and is passed to the modify and filter screens and into
     * every Salecode built here.
     */
    private String state = "0";

    private Dialog dialog;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("AddSalecode")) {
                salecode = (Salecode) intent.getSerializableExtra("salecode");
                // The adapter is only created by a non-null fetch result, so a null adapter means
                // no rows are shown yet and this entry starts the list with both counters at 1.
                if (adapter == null) {
                    list.add(salecode);
                    adapter = new SalecodeAdapter(SalecodeActivity.this, list);
                    saleList.setAdapter(adapter);
                    listSize = 1;
                    total = 1;
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                } else {
                    // The value addItem returns becomes the shown count, and total rises by one so
                    // the counters match without a reload.
                    listSize = adapter.addItem(salecode);
                    total += 1;
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salecode);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        // Registration here pairs with the unregister in onDestroy; the first page then loads in
        // plain mode, since tag starts at 1.
        mRegister();
        new MyTask().execute();
    }

    private void initView() {
        accid = MainActivity.accid;
        accname = MainActivity.accname;
        title = (TextView) findViewById(R.id.tv_common_title);
        String progname = getIntent().getStringExtra("progname");
        if (!TextUtils.isEmpty(progname)) {
            title.setText(progname);
        } else {
            title.setText("销售类型");
        }
        backBtn = (ImageButton) findViewById(R.id.img_common_back);
        addBtn = (ImageButton) findViewById(R.id.img_common_add);
        filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
        clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
        findBtn = (ImageButton) findViewById(R.id.img_common_find);
        searchTxt = (EditText) findViewById(R.id.et_quick_search);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        saleList = (ListView) findViewById(R.id.lv_salelist_sac);
        flater = LayoutInflater.from(getApplicationContext());
        // The footer holds a loading row that stays hidden except while a scroll-triggered page is
        // fetched.
        footer = flater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        // Added without data, the footer yields null from getItemAtPosition, which onItemClick
        // checks.
        saleList.addFooterView(footer);
        // The activity itself is the listener, so the overrides below handle text, click, item and
        // scroll events.
        searchTxt.addTextChangedListener(this);
        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        findBtn.setOnClickListener(this);
        saleList.setOnItemClickListener(this);
        saleList.setOnScrollListener(this);
        searchTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                10) });
    }

    private void mRegister() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("AddSalecode");
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back:
                // SalecodeFilterActivity saves its last name and status in these preferences;
                // clearing them on exit makes the next visit open the filter blank.
                getSharedPreferences("SALECODE", MODE_PRIVATE).edit().clear()
                        .commit();
                onBackPressed();
                break;
            case R.id.img_common_add:
                intent = new Intent();
                intent.setClass(this, SalecodeAddActivity.class);
                startActivity(intent);
                break;
            case R.id.img_common_filter:
                intent = new Intent();
                intent.setClass(this, SalecodeFilterActivity.class);
                // The first opening sends no extras; later ones pass the last filter name and
                // state.
                if (info == 1) {
                    startActivityForResult(intent, 1);
                    info += 1;
                } else {
                    intent.putExtra("salename", salenameFilter);
                    intent.putExtra("state", state + "");
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.img_common_delete:
                searchTxt.setText("");
                // Only a list loaded by search (tag 3) needs a reload to plain mode; otherwise
                // emptying the box changes no rows.
                if (tag == 3) {
                    if (adapter != null) {
                        adapter.clear();
                    }
                    page = 1;
                    tag = 1;
                    new MyTask().execute();
                }
                break;
            case R.id.img_common_find:
                if (adapter != null) {
                    adapter.clear();
                }
                // Search always restarts at page 1 with tag 3; doInBackground reads the search box
                // when it runs.
                page = 1;
                tag = 3;
                new MyTask().execute();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on result code: 5 and 6 come from the modify screen, 7 from the filter
        // screen, and anything else, such as a cancel, is ignored.
        switch (resultCode) {
            case 5:
                salecode = (Salecode) data.getSerializableExtra("salecode");
                position = data.getIntExtra("position", 0);
                // position is the list position onItemClick sent, so the row is replaced in place
                // without a refetch.
                adapter.updateItem(position, salecode);
                break;
            case 6:
                position = data.getIntExtra("position", 0);
                // total drops by one with the row so both counters stay in step.
                listSize = adapter.deleteItem(position);
                total -= 1;
                showRecord.setText(listSize + "");
                totalRecord.setText(total + "");
                break;
            case 7:
                // These values stay stored so later pages in tag 2 keep sending the same filter
                // until another mode is chosen.
                salenameFilter = data.getStringExtra("SALENAME");
                stat = data.getIntExtra("NOUSED", 0);
                page = 1;
                if (adapter != null) {
                    adapter.clear();
                }
                tag = 2;
                new MyTask().execute();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
        salecode = (Salecode) saleList.getItemAtPosition(position);
        // Null means the footer row was tapped.
        if (salecode == null) {
            return;
        }
        saleid = salecode.getSaleid();
        intent = new Intent();
        intent.putExtra("saleid", saleid);
        intent.putExtra("state", state);
        // The modify screen returns this position with result 5 or 6 so the matching row can be
        // updated or removed.
        intent.putExtra("position", position);
        intent.setClass(this, SalecodeModiActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // lastVisibleItem is one past the last visible index; with first 30 and 10 visible it is
        // 40, equal to totalItemCount when 39 rows plus the footer exist, which marks the bottom.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView v, int scrollState) {
        // Loading starts only once scrolling stops at the bottom with no fetch running, so one
        // fling cannot start several tasks.
        if (totalItemCount == lastVisibleItem
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(
                        View.VISIBLE);
                onLoad();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // The counters are redrawn from the fields before each edit of the search box.
        showRecord.setText(listSize + "");
        totalRecord.setText(total + "");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = s.toString();
        // The clear button is shown only while the search box has text.
        if (str.length() > 0) {
            clearBtn.setVisibility(View.VISIBLE);
        } else {
            clearBtn.setVisibility(View.GONE);
        }
    }

    private void onLoad() {
        // Example: total 45 with 20 rows per page; after pages 1 and 2 the list holds 40, so page
        // 3 is fetched, and at 45 the loader hides and the toast appears.
        if (list.size() == total) {
            isLoading = false;
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据",
                    Toast.LENGTH_SHORT).show();
        } else {
            // page was advanced by the last successful fetch, so this asks for the next page.
            new MyTask().execute();
        }

    }

    public void showProgressBar() {
        // Called from doInBackground on the worker thread; the dialog is built on the UI thread
        // and kept in the field so onPostExecute can dismiss it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(SalecodeActivity.this);
                dialog.show();
            }
        });
    }

    /**
     * Fetches one page per run. doInBackground appends the rows to a copy of the list field and
     * returns that copy, so the list grows across pages. page advances only after a non-empty
     * response, so a failed request retries the same page.
     */
    private class MyTask extends AsyncTask<String, List<String>, List<Salecode>> {

        private List<Salecode> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // The copy is taken on the UI thread before the request, so the new page is appended
            // after the rows already shown.
            rows = new ArrayList<Salecode>(list);
        }

        @Override
        protected void onPostExecute(List<Salecode> result) {
            super.onPostExecute(result);
            // The loading dialog is dismissed on every outcome, null or not.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            // A null result covers a server error, an exception and a total of 0. The counters are
            // reset only when no rows are shown, and the rows already shown are kept.
            if (result == null) {
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                if (list.isEmpty()) {
                    listSize = 0;
                    total = 0;
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                }
            } else {
                // remove entries with a duplicate saleid
                for (int i = 0; i < result.size(); i++) {
                    // j runs downward so a removal never shifts an index still to be checked; ids
                    // A,B,A,A become A,B. The scan covers all pages loaded plus broadcast
                    // additions, so an added entry that later arrives in a page is dropped.
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getSaleid()
                                .equals(result.get(j).getSaleid())) {
                            result.remove(j);
                        }
                    }
                }
                // result becomes the list field, so listSize counts every page loaded so far.
                list = result;
                listSize = list.size();
                if (adapter == null) {
                    // The first non-null result creates the adapter; later ones pass the grown
                    // list through updateDate and hide the loading row.
                    adapter = new SalecodeAdapter(SalecodeActivity.this, result);
                    saleList.setAdapter(adapter);
                } else {
                    adapter.updateDate(result);
                    footer.findViewById(R.id.load_layout)
                            .setVisibility(View.GONE);
                }
                showRecord.setText(listSize + "");
                totalRecord.setText(total + "");
                isLoading = false;
            }
        }

        @Override
        protected List<Salecode> doInBackground(String... params) {
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                // By default the request asks for Constants.ROWS rows of the page, sorted by
                // saleid ascending, with only in-use entries (noused 0) and three fields.
                jsonObject.put("flyang", "20150107");
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("sort", "saleid");
                jsonObject.put("order", "asc");
                jsonObject.put("noused", "0");
                jsonObject.put("fieldlist", "saleid,salename,noused");
                // Tag 2 swaps in the filter status and adds the name as findbox only when
                // non-empty; tag 3 sends the search text as findbox even when empty and keeps
                // noused 0.
                if (tag == 2) {
                    jsonObject.put("noused", stat);
                    if (!TextUtils.isEmpty(salenameFilter)) {
                        jsonObject.put("findbox", salenameFilter);
                    }
                } else if (tag == 3) {
                    String findbox = searchTxt.getText().toString();
                    jsonObject.put("findbox", findbox);
                }
                String response = HttpUtils.doPost("salecodelist", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                // The error test is a substring search over the whole serialized reply, so any key
                // or value containing syserror counts as an error.
                if (!(json.toString().contains("syserror"))) {
                    // total set here is what onPostExecute shows and onLoad compares; a total of 0
                    // falls through to return null.
                    total = json.getInt("total");
                    if (total > 0) {
                        // page advances only when the server reports rows for this query.
                        page += 1;
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            json = array.getJSONObject(i);
                            salename = json.getString("SALENAME");
                            saleid = json.getString("SALEID");
                            noused = json.getInt("NOUSED");
                            salecode = new Salecode(saleid, salename, noused,
                                    state);
                            rows.add(salecode);
                        }
                        return rows;
                    }
                } else {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(SalecodeActivity.this, accid, accname, syserror);
                        }
                    });
                }
            } catch (Exception e1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Null covers a server error, any exception and a total of 0.
            return null;
        }
    }
}
