/*
 * Shows a paged purchase order summary list that is requested from the "repcxcgdh" endpoint and
 * grouped in the way the launching screen chose. getInfo reads the base request JSON and the
 * grouping mode hzfs from the Intent, and initView shows the column headers for that mode. Each
 * MyTask copies the rows loaded so far and adds paging and SQL-style field expressions to the
 * request. It posts the request, turns each returned row into a SortBean and hands the whole list
 * back for the UI thread to show. Scrolling to the bottom starts the next page until list.size()
 * reaches the server's total. The fields page, list, total, isLoading and the four total strings
 * are shared between the UI thread and the background task.
 */
package com.calsatro.skydstore.activity.Buy;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.PurchaseOrderhzAdapter;
import com.calsatro.skydstore.domain.SortBean;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchasingOrderlActivity extends BaseActivity {
    private LayoutInflater inFlater;
    private View footer;
    private ImageButton backBtn;
    /**
     * Next page to request; it starts at 1 and is advanced only after a response without syserror
     * that has total > 0, so a failed request asks for the same page again.
     */
    private int page = 1;
    private com.calsatro.skydstore.adapter.PurchaseOrderhzAdapter adapter;
    /**
     * Stops scrolling from starting a second load while one runs; it is set by
     * onScrollStateChanged and onPreExecute and cleared when loading ends.
     */
    private boolean isLoading;
    private Intent intent;
    private String jsonData,orderType;
    private String stat;
    private ListView infoList;
    /**
     * hzfs picks the grouping, and 0 is used when the extra is absent; total is the server's row
     * count for the whole query, which onLoad compares with list.size() to stop paging.
     */
    private int total, hzfs, sortid, tag, listSize;
    private int lastVisibleItem;
    private int totalItemCount;
    private String SKU, sort1, sort2, sort3, sort4, curr, amount, factamt, balamt,summaryway;
    private TextView title, showRecord, totalRecord, colorTitle, sizeTitle, colorFoot, sizeFoot, tv_totalamt, tv_totalfactamt, tv_totalbalamt, tv_totalcurr, totalTxt;
    /**
     * Holds every row loaded so far; each successful task replaces it with a new list rather than
     * adding to it in place.
     */
    private List<SortBean> list = new ArrayList<>();
    private SortBean sortbean;
    private Dialog dialog;
    private String totalamt, totalfactamt, totalbalamt, totalcurr;
    /**
     * Sent to the server as column expressions; balamt is amount minus factamt, so 10 ordered with
     * 6 delivered gives 4.
     */
    private final String fieldlist = "sum(b.amount) as amount,sum(b.factamt) as factamt,sum(b.amount-b.factamt) as balamt,sum(b.curr) as curr";
    /**
     * Price per row is curr divided by amount, rounded to 2 places, and 0 when amount is 0: curr
     * 150 over amount 4 gives 37.5.
     */
    private final String calcfield = "case amount when 0 then 0 else round(curr/amount,2) end as price";
    /**
     * nvl turns a missing sum into 0, so the footer totals read 0 rather than null when no rows
     * match.
     */
    private final String sumlist = "nvl(sum(amount),0) as totalamt,nvl(sum(factamt),0) as totalfactamt,nvl(sum(balamt),0) as totalbalamt,nvl(sum(curr),0) as totalcurr";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchasingorderl);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must run before initView, whose switch reads hzfs and summaryway.
        getInfo();
        initView();
        // Loads the first page.
        new MyTask().execute();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tv_common_title_other);
        title.setText("采购订单汇总");
        backBtn = (ImageButton) findViewById(R.id.img_common_back_other);// 返回按钮
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);//当前显示记录
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);//总记录数
        tv_totalamt = (TextView) findViewById(R.id.tv_footer_totalamt);
        tv_totalfactamt = (TextView) findViewById(R.id.tv_footer_totalfactamt);
        tv_totalbalamt = (TextView) findViewById(R.id.tv_footer_totalbalamt);
        tv_totalcurr = (TextView) findViewById(R.id.tv_footer_totalcurr);
        TextView tv_header_totalcurr = (TextView) findViewById(R.id.tv_header_totalcurr);
        infoList = (ListView) findViewById(R.id.infoList);//列表显示
        totalTxt = (TextView) findViewById(R.id.sunmmary_item);//汇总方式名称
        inFlater = LayoutInflater.from(getApplicationContext());
        // 首先为listView添加尾布，这时必须在listview.setAdapter()方法之前
        footer = inFlater.inflate(R.layout.listview_footer_item, null);
        // 设置尾部view不可见
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        infoList.addFooterView(footer);
        backBtn.setOnClickListener(this);
        infoList.setOnScrollListener(this);

        // Mode 1 shows the color column and mode 2 shows color and size; any other mode, 0 and 3
        // to 7 included, puts the summaryway text in the summary header instead.
        switch (hzfs) {
            case 1:
                // 显示、隐藏汇总项
                colorTitle = (TextView) findViewById(R.id.color_item);
                colorFoot = (TextView) findViewById(R.id.color_foot);
                // 显示颜色汇总
                colorTitle.setVisibility(View.VISIBLE);
                colorFoot.setVisibility(View.VISIBLE);
                break;
            case 2:
                colorTitle = (TextView) findViewById(R.id.color_item);
                colorFoot = (TextView) findViewById(R.id.color_foot);
                sizeTitle = (TextView) findViewById(R.id.size_item);
                sizeFoot = (TextView) findViewById(R.id.size_foot);
                // 显示颜色、尺码汇总
                colorTitle.setVisibility(View.VISIBLE);
                colorFoot.setVisibility(View.VISIBLE);
                sizeTitle.setVisibility(View.VISIBLE);
                sizeFoot.setVisibility(View.VISIBLE);
                break;
            default:
                totalTxt.setText(summaryway);
                break;
        }
        //设置调出看进看销
        if (MainActivity.rolepublic.charAt(0) != '1') {
            // When the first character of MainActivity.rolepublic is not '1', the curr total and
            // its header are hidden; this covers only those two views, not the adapter's rows.
            tv_totalcurr.setVisibility(View.GONE);
            tv_header_totalcurr.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backBtn.getId()) {// 返回
            onBackPressed();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // This is one past the last visible position, so it equals totalItemCount at the bottom:
        // first 0 plus 10 visible gives 10 for a 10-item list, and the footer counts as an item.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 改变加载状态
        if (this.totalItemCount == this.lastVisibleItem
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && !this.isLoading) {
            this.isLoading = true;
            footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
            onLoad();
        }
    }

    /**
     * 开始进度条
     */
    private void showProgressBar() {
        // Called from doInBackground, so the work is posted to the UI thread; the dialog is built
        // once and reused afterwards.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(PurchasingOrderlActivity.this);
                    dialog.show();
                } else {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * load more data
     */
    private void onLoad() {
        // Once every server row is loaded no request is sent, and isLoading, which
        // onScrollStateChanged set, is cleared here. With total 45 and 45 rows loaded, the toast
        // appears instead.
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            isLoading = false;
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Requests the page held in page, which the last successful task advanced.
            new MyTask().execute();
        }
    }

    /**
     * 读取入口传入的参数
     */
    private void getInfo() {
        intent = getIntent();
        stat = intent.getStringExtra("stat");
        hzfs = intent.getIntExtra("hzfs", 0);
        // Fallbacks apply when the launching Intent leaves out an extra.
        sortid = intent.getIntExtra("sortid", 1);
        // 获取入口传来的订单类型
        orderType = intent.getStringExtra("order");
        tag = intent.getIntExtra("tag", 1);
        summaryway = intent.getStringExtra("summaryway");
        // Base request body; each task parses it again, so the keys added in doInBackground never
        // pile up in this string.
        jsonData = intent.getStringExtra("json");
    }

    // 请求网络的异步线程
    private class MyTask extends AsyncTask<String, List<String>, List<SortBean>> {
        /**
         * Set only when an exception is caught, and shown as a toast in onPostExecute.
         */
        private String warning;
        private List<SortBean> rows;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // Copied on the UI thread before background work starts, so new rows are added to this
            // copy and not to the list the adapter is showing.
            rows = new ArrayList<SortBean>(list);
        }

        @Override
        protected void onPostExecute(List<SortBean> result) {
            super.onPostExecute(result);
            // The loading dialog and footer spinner are dismissed whatever the outcome.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            if (!TextUtils.isEmpty(warning)) {
                Toast.makeText(PurchasingOrderlActivity.this,
                        warning, Toast.LENGTH_SHORT)
                        .show();
            }
            // A null result means an exception, a syserror or a total of 0; the old list stays,
            // only the counters are refreshed, and the footer total views are not updated.
            if (result == null) {
                listSize = list.size();
                isLoading = false;
                showRecord.setText("" + listSize);
                totalRecord.setText("" + total);
            } else {
                // The result already holds all pages, so replacing list keeps list.size() equal to
                // the number of rows loaded.
                list = result;
                listSize = list.size();
                if (adapter == null) {
                    adapter = new com.calsatro.skydstore.adapter.PurchaseOrderhzAdapter(PurchasingOrderlActivity.this, result);
                    infoList.setAdapter(adapter);
                } else {
                    // Passes the full list, not only the new page.
                    adapter.updateDate(result);
                }
                showRecord.setText("" + listSize);
                totalRecord.setText("" + total);
                isLoading = false;
                tv_totalcurr.setText(totalcurr);
                tv_totalamt.setText(totalamt);
                tv_totalbalamt.setText(totalbalamt);
                tv_totalfactamt.setText(totalfactamt);
            }
        }

        /**
         * This method is run on the background thread.<br/>
         * 获取采购订单汇总数据
         */
        @Override
        protected List<SortBean> doInBackground(String... params) {
            // Shows the progress dialog.
            showProgressBar();
            try {
                // Paging, sort order and the expression strings are added on top of the base
                // request for each call.
                JSONObject jsonObject = new JSONObject(jsonData);
                jsonObject.put("sortlist", "AMOUNT asc");
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("order", orderType);
                jsonObject.put("fieldlist", fieldlist);
                jsonObject.put("calcfield", calcfield);
                jsonObject.put("sumlist", sumlist);
                String response = HttpUtils.doPost("repcxcgdh", jsonObject, 0);
                // A response that is not valid JSON throws here and ends in the catch below.
                JSONObject json = new JSONObject(response);
                // 判断返回是否成功
                if (!json.has("syserror")) {
                    // The total and sums are read before the row check, so they are updated even
                    // when total is 0.
                    total = json.getInt("total");
                    totalamt=json.getString("totalamt");
                    totalfactamt=json.getString("totalfactamt");
                    totalbalamt=json.getString("totalbalamt");
                    totalcurr=json.getString("totalcurr");
                    if (total > 0) {
                        // Advanced before the rows are parsed, so the next task asks for the
                        // following page.
                        page++;
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            // json is reused for each row object from here on.
                            json = array.getJSONObject(i);
                            amount = json.getString("AMOUNT");
                            factamt = json.getString("FACTAMT");
                            balamt = json.getString("BALAMT");
                            curr = json.getString("CURR");
                            // hzfs picks which key columns are read and which SortBean constructor
                            // is used; mode 0 reads WARENO and WARENAME, and a value outside 0 to
                            // 7 adds no row.
                            switch (hzfs) {
                                case 0:
                                    sort1 = json.getString("WARENO");
                                    sort2 = json.getString("WARENAME");
                                    sortbean = new SortBean(sort1, sort2, amount, SKU, curr);
                                    sortbean.setFactamt(factamt);
                                    sortbean.setBalamt(balamt);
                                    rows.add(sortbean);
                                    break;
                                case 1:
                                    sort1 = json.getString("WARENO");
                                    sort2 = json.getString("WARENAME");
                                    sort3 = json.getString("COLORNAME");
                                    curr = json.getString("CURR");
                                    sortbean = new SortBean(sort1, sort2, sort3, amount, SKU, curr);
                                    sortbean.setFactamt(factamt);
                                    sortbean.setBalamt(balamt);
                                    rows.add(sortbean);
                                    break;
                                case 2:
                                    sort1 = json.getString("WARENO");
                                    sort2 = json.getString("WARENAME");
                                    sort3 = json.getString("COLORNAME");
                                    sort4 = json.getString("SIZENAME");
                                    curr = json.getString("CURR");
                                    sortbean = new SortBean(sort1, sort2, sort3, sort4, amount, SKU, curr);
                                    sortbean.setFactamt(factamt);
                                    sortbean.setBalamt(balamt);
                                    rows.add(sortbean);
                                    break;
                                case 3:
                                    // In modes 3 to 7 one column names the group: FULLNAME,
                                    // BRANDNAME, SEASONNAME, NOTEDATE or PROVNAME.
                                    sort1 = json.getString("FULLNAME");
                                    curr = json.getString("CURR");
                                    sortbean = new SortBean(sort1, amount, SKU, curr);
                                    sortbean.setFactamt(factamt);
                                    sortbean.setBalamt(balamt);
                                    rows.add(sortbean);
                                    break;
                                case 4:
                                    sort1 = json.getString("BRANDNAME");
                                    sortbean = new SortBean(sort1, amount, SKU, curr);
                                    sortbean.setFactamt(factamt);
                                    sortbean.setBalamt(balamt);
                                    rows.add(sortbean);
                                    break;
                                case 5:
                                    sort1 = json.getString("SEASONNAME");
                                    sortbean = new SortBean(sort1, amount, SKU, curr);
                                    sortbean.setFactamt(factamt);
                                    sortbean.setBalamt(balamt);
                                    rows.add(sortbean);
                                    break;
                                case 6:
                                    sort1 = json.getString("NOTEDATE");
                                    sortbean = new SortBean(sort1, amount, SKU, curr);
                                    sortbean.setFactamt(factamt);
                                    sortbean.setBalamt(balamt);
                                    rows.add(sortbean);
                                    break;
                                case 7:
                                    sort1 = json.getString("PROVNAME");
                                    sortbean = new SortBean(sort1, amount, SKU, curr);
                                    sortbean.setFactamt(factamt);
                                    sortbean.setBalamt(balamt);
                                    rows.add(sortbean);
                                    break;
                            }
                        }
                        // This returns a copy of list holding every page so far, so the adapter
                        // always receives all loaded rows, not just the new page.
                        return rows;
                    }
                } else {
                    // The server message is shown in a prompt dialog posted to the UI thread, and
                    // the method then returns null.
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(PurchasingOrderlActivity.this, "", "", syserror);
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure, such as a missing key, a parse error or an exception from the
                // request, sets warning and returns null, which leaves the loaded list as it was.
                e.printStackTrace();
                warning = "数据加载失败";
            }
            return null;
        }
    }


}
