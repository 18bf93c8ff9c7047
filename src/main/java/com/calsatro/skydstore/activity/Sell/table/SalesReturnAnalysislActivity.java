/*
 * Shows a sales-return summary screen. A totals request runs first, then a paged list of rows
 * grouped by customer, store or goods according to the hzfs extra. onCreate reads the intent
 * extras, binds views and starts PrepareTask, which posts the caller's JSON to totalxsthhz, fills
 * the header totals and, on a usable response, starts MyTask. MyTask posts paging and sort fields
 * to listxsthhz, appends the page to a copy of list and hands it to SalesReturnAdapter. Reaching
 * the list end while the list is idle starts another MyTask, until the loaded count equals total.
 * Header, footer and each inflated row strip are registered in mHScrollViews, so onScrollChanged
 * scrolls them sideways together.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.domain.Kcpdhz;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.InteractScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the state shared by the two tasks, the adapter and the scroll callbacks. Background tasks
 * write fields such as total, page and the total strings, and the UI thread reads them in
 * onPostExecute.
 */
public class SalesReturnAnalysislActivity extends BaseActivity {

    private ListView infoList;
    private ImageButton backBtn;
    private TextView zhangmianshuTxt, shipanshuTxt,yingkuishuTxt,yingkuijineTxt,warenameTileTxt;
    private TextView totalRecord, tuihuoluTxt;
    private TextView showRecord;
    private TextView title;
    /**
     * Stops a second page load from starting while one is pending; it is set before MyTask runs
     * and cleared in both branches of MyTask.onPostExecute.
     */
    private boolean isLoading;
    /**
     * All rows loaded so far; MyTask replaces this reference with its result list, which the
     * adapter then holds as well.
     */
    private List<Kcpdhz> list = new ArrayList<Kcpdhz>();
    private Kcpdhz pdhz;
    /**
     * Scratch values for the row being parsed in MyTask.doInBackground. rateString is also written
     * by PrepareTask with the overall rate, which is shown before MyTask runs.
     */
    private String warename, wareno, zhangmianshu, shipanshu, yingkuishu, yingkuijine, rateString;
    private String yingkuijineAmount;
    private String yingkuishuAmount;
    /**
     * Header totals, filled by PrepareTask.doInBackground only when result is 1 and shown in its
     * onPostExecute; otherwise they stay null.
     */
    private String totalBookAMT;
    private String totalCURR1;
    private String totalAMT;
    private String totalCURR2;
    /**
     * total is the row count the server reports with each page; listSize is the number of rows
     * currently held, shown in the record counter.
     */
    private int total, listSize;
    private int tag;
    /**
     * Grouping mode from the intent: 0 customer, 1 store, 2 goods. It picks the header label, the
     * sort column and the JSON keys read for each row.
     */
    private int hzfs;
    private int sort;
    private Intent intent;
    /**
     * Request body for the totals call, passed as a JSON string in the "json" extra.
     */
    private String jsonData;
    private LayoutInflater inFlater;
    private View footer;
    /**
     * Next page to request, starting at 1; MyTask advances it only after a response whose total is
     * above zero.
     */
    private int page = 1;
    private int listId;
    private SalesReturnAdapter adapter;
    private Dialog dialog;
    /**
     * Updated on every onScroll call and compared in onScrollStateChanged; totalItemCount includes
     * the footer view.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Last nonzero horizontal offset seen in addHViews. New row strips use it when the newest
     * registered strip reports 0, and it is reset to 0 after each successful page load.
     */
    private int slapTag = 0;
    private String stat;
    private String order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_return_analysisl);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // getInfo must run before initView, because initView reads hzfs to choose the header
        // label.
        getInfo();
        initView();
        // Only the totals task starts here; the list task is started from its onPostExecute.
        new PrepareTask().execute();
    }

    private void getInfo() {
        intent = getIntent();
        stat = intent.getStringExtra("stat");
        // Missing extras fall back to hzfs 0, tag 1 and sortid 0; stat and order are null when
        // absent.
        hzfs = intent.getIntExtra("hzfs", 0);
        tag = intent.getIntExtra("tag", 1);
        sort = intent.getIntExtra("sortid", 0);
        order = intent.getStringExtra("order");
        jsonData = intent.getStringExtra("json");
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tv_common_title_other);
        title.setText("销售退货分析");
        warenameTileTxt = (TextView) findViewById(R.id.warename_title);
        zhangmianshuTxt = (TextView) findViewById(R.id.zhangmianshuTxt);
        shipanshuTxt = (TextView) findViewById(R.id.shipanshuTxt);
        yingkuishuTxt = (TextView) findViewById(R.id.yingkuishuTxt);
        yingkuijineTxt = (TextView) findViewById(R.id.yingkuijineTxt);
        tuihuoluTxt = (TextView) findViewById(R.id.yingkuijineTxt2);
        // Any value other than 0, 1 or 2 leaves the label text from the layout unchanged.
        switch (hzfs) {
            case 0:
                warenameTileTxt.setText("客户");
                break;
            case 1:
                warenameTileTxt.setText("店铺");
                break;
            case 2:
                warenameTileTxt.setText("商品");
                break;
            default:
                break;
        }
        backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        infoList = (ListView) findViewById(R.id.infoList);
        inFlater = LayoutInflater.from(getApplicationContext());
        footer = inFlater.inflate(R.layout.listview_footer_item, null);
        // The footer's loading area starts hidden and is shown only while a scroll-triggered load
        // is pending.
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        infoList.addFooterView(footer);
        headerScroll = (InteractScrollView) findViewById(R.id.item_scroll_title);
        footScroll = (InteractScrollView) findViewById(R.id.item_scroll_foot);
        // 将所有的HorizontalScrollView放入到mHScrollViews中
        mHScrollViews.add(headerScroll);
        // Header and footer strips are registered first, so the first inflated row takes its
        // starting offset from the footer strip.
        mHScrollViews.add(footScroll);
        // The activity is both the click and the scroll listener, so onClick, onScroll and
        // onScrollStateChanged below receive these events.
        backBtn.setOnClickListener(this);
        infoList.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        // Example: rows 15 to 19 visible out of 20 items gives lastVisibleItem 20, equal to
        // totalItemCount, meaning the end of the list is on screen.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts only when the end is visible and scrolling has stopped; isLoading keeps
        // repeated idle events from starting a second task.
        if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backBtn.getId()) {
            onBackPressed();
        }
    }

    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                // The dialog is created once and reused, and later calls only show it again if it
                // is hidden. Posting to the UI thread lets the background tasks call this.
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(SalesReturnAnalysislActivity.this);
                    dialog.show();
                } else {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }

    private void onLoad() {
        // Compares the rows held with the total from the last response. For example, 45 of 45
        // loaded shows the all-loaded toast instead of requesting another page.
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据",
                    Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }

    }

    /**
     * ListView刷新任务
     */
    private class MyTask extends AsyncTask<String, List<String>, List<Kcpdhz>> {

        /**
         * Working copy of list, taken on the UI thread before the request. New page rows are
         * appended to it in the background, and list is left untouched until onPostExecute.
         */
        private List<Kcpdhz> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            rows = new ArrayList<Kcpdhz>(list);
        }

        @Override
        protected void onPostExecute(List<Kcpdhz> result) {
            super.onPostExecute(result);
            // Dismisses the dialog shown at the start of doInBackground, on success and on failure
            // alike.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            // A null result means no rows, a syserror, or a network failure. When no rows are
            // held, the counter then shows 0 loaded rows.
            if (result == null) {
                isLoading = false;
                if (list.isEmpty()) {
                    listSize = 0;
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                }
            } else {
                slapTag = 0;
                // This counts all rows loaded so far, not only this page, because result holds
                // the earlier rows too.
                list = result;
                listSize = list.size();
                // The adapter is built on the first non-null result; later results only replace
                // its list reference.
                if (adapter == null) {
                    adapter = new SalesReturnAdapter(
                            SalesReturnAnalysislActivity.this, result, hzfs);
                    infoList.setAdapter(adapter);
                } else {
                    adapter.updateData(result);
                }
                showRecord.setText(listSize + "");
                totalRecord.setText(total + "");
                isLoading = false;
            }
        }

        @Override
        protected List<Kcpdhz> doInBackground(String... params) {
            // Shows the loading dialog through the UI thread, because this method runs on a worker
            // thread.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                // Request body: the fixed flyang field, paging by page and Constants.ROWS, and the
                // order and sortid taken from the intent.
                jsonObject.put("flyang", "20150107");
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("order", order);
                jsonObject.put("sortid", sort);
                jsonObject.put("hzfs", hzfs);
                // The sort column follows hzfs; any other value sends no sort field.
                if (hzfs == 0) {
                    jsonObject.put("sort", "CUSTNAME");
                } else if (hzfs == 1) {
                    jsonObject.put("sort", "HOUSENAME");
                } else if (hzfs == 2) {
                    jsonObject.put("sort", "WARENAME");
                }
                String response = HttpUtils.doPost("listxsthhz", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (!json.has("syserror")) {
                    // total is refreshed on every page, so the stop check in onLoad uses the
                    // latest count.
                    total = json.getInt("total");
                    if (total > 0) {
                        // The page counter advances before the rows are parsed, so an exception
                        // later in this block still leaves page moved on.
                        page++;
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            json = array.getJSONObject(i);
                            // The three cases differ only in the name and id keys:
                            // CUSTNAME/CUSTID, HOUSENAME/HOUSEID and WARENAME/WARENO. The amount
                            // keys and THRATE are shared, and a missing key throws into the catch
                            // below.
                            switch (hzfs) {
                                case 0:
                                    warename = json.getString("CUSTNAME");
                                    wareno = json.getString("CUSTID");
                                    zhangmianshu = json.getString("AMOUNT0");
                                    shipanshu = json.getString("CURR0");
                                    yingkuishu = json.getString("AMOUNT1");
                                    yingkuijine = json.getString("CURR1");
                                    rateString = json.getString("THRATE");// 退货率
                                    pdhz = new Kcpdhz(warename, wareno,
                                            zhangmianshu, shipanshu,
                                            yingkuishu, yingkuijine,
                                            rateString);
                                    rows.add(pdhz);
                                    break;
                                case 1:
                                    warename = json.getString("HOUSENAME");
                                    wareno = json.getString("HOUSEID");
                                    zhangmianshu = json.getString("AMOUNT0");
                                    shipanshu = json.getString("CURR0");
                                    yingkuishu = json.getString("AMOUNT1");
                                    yingkuijine = json.getString("CURR1");
                                    rateString = json.getString("THRATE");// 退货率
                                    pdhz = new Kcpdhz(warename, wareno,
                                            zhangmianshu, shipanshu,
                                            yingkuishu, yingkuijine,
                                            rateString);
                                    rows.add(pdhz);
                                    break;
                                case 2:
                                    warename = json.getString("WARENAME");
                                    wareno = json.getString("WARENO");
                                    zhangmianshu = json.getString("AMOUNT0");
                                    shipanshu = json.getString("CURR0");
                                    yingkuishu = json.getString("AMOUNT1");
                                    yingkuijine = json.getString("CURR1");
                                    rateString = json.getString("THRATE");// 退货率
                                    pdhz = new Kcpdhz(warename, wareno,
                                            zhangmianshu, shipanshu,
                                            yingkuishu, yingkuijine,
                                            rateString);
                                    rows.add(pdhz);
                                    break;
                                // Rows for any other hzfs are skipped.
                                default:
                                    break;
                            }
                        }
                        // Returns a copy of the activity's accumulating list with this page
                        // added. onPostExecute makes it the list the adapter and the activity
                        // share, so clear() in the adapter empties both.
                        return rows;
                    }
                } else {
                    // A syserror field means the server rejected the request; its text is shown in
                    // a prompt dialog and null is returned.
                    final String syserror = json.getString("syserror");
                    SalesReturnAnalysislActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(SalesReturnAnalysislActivity.this, "", "", syserror);
                        }
                    });
                }
            } catch (Exception e) {
                // Any JSON or network exception ends here: a poor-network toast is posted to the
                // UI thread, then null is returned.
                e.printStackTrace();
                SalesReturnAnalysislActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Reached on syserror, on an exception, and when total is 0.
            return null;
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Each strip except the one held in mTouchView is smooth-scrolled to the same offset,
        // which keeps the header, footer and row strips aligned.
        for (InteractScrollView scrollView : mHScrollViews) {
            if (mTouchView != scrollView) {
                scrollView.smoothScrollTo(l, t);
            }
        }
    }

    /**
     * Registers a newly inflated row strip and starts it at the offset of the most recently
     * registered strip. Example: footer at 120 sets slapTag to 120, and the new strip is scrolled
     * to 120.
     */
    public void addHViews(final InteractScrollView hScrollView) {
        if (!mHScrollViews.isEmpty()) {
            int size = mHScrollViews.size();
            InteractScrollView scrollView = mHScrollViews.get(size - 1);
            final int scrollX = scrollView.getScrollX();
            // 记住最近一次非零的横向滚动位置
            if (scrollX != 0) {
                slapTag = scrollX;
            }
            // 使用post方法对ListView的添加处理进行延迟处理
            infoList.post(new Runnable() {
                @Override
                public void run() {
                    // When 0 was captured, the last nonzero offset is used instead; for example,
                    // slapTag 80 scrolls the new strip to 80.
                    if (scrollX == 0) {
                        hScrollView.scrollTo(slapTag, 0);
                    } else {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                }
            });
        }
        // The strip is added only after the previous strip's offset is read, so it never copies
        // its own offset.
        mHScrollViews.add(hScrollView);
    }

    /**
     * Initialised at declaration, so it already exists when initView adds the header and footer
     * strips.
     */
    protected List<InteractScrollView> mHScrollViews = new ArrayList<InteractScrollView>();
    /**
     * Compared by reference in onScrollChanged; whatever strip it holds is not moved to match the
     * others.
     */
    public HorizontalScrollView mTouchView;
    private InteractScrollView headerScroll;
    private InteractScrollView footScroll;

    /**
     * Binds Kcpdhz rows to item views and draws zero values in the underline colour. It keeps the
     * list reference it is given instead of copying it.
     */
    public class SalesReturnAdapter extends BaseAdapter {

        private List<Kcpdhz> list;
        private Context context;
        private LayoutInflater flater;
        /**
         * The adapter's own copy of the grouping mode; a value of 2 adds the number under the
         * name.
         */
        private int hzfs;

        public SalesReturnAdapter(Context context, List<Kcpdhz> list, int hzfs) {
            this.list = list;
            this.context = context;
            this.flater = LayoutInflater.from(context);
            this.hzfs = hzfs;
        }


        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        /**
         * 更新适配器数据
         *
         * @param list
         */
        public void updateData(List<Kcpdhz> list) {
            // Swaps in the new reference rather than copying it, then redraws.
            this.list = list;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // A null list counts as empty.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // 没有可复用的行视图时才创建
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = flater.inflate(R.layout.activity_sales_return_anaitem, null);

                viewHolder.warenameTxt = (TextView) convertView
                        .findViewById(R.id.warename);
                viewHolder.zhangmianshuTxt = (TextView) convertView
                        .findViewById(R.id.zhangmianshu);
                viewHolder.zhangmianshuTxt2 = (TextView) convertView
                        .findViewById(R.id.zhangmianshu2);
                viewHolder.shipanshuTxt = (TextView) convertView
                        .findViewById(R.id.shipanshu);
                viewHolder.yingkuishuTxt = (TextView) convertView
                        .findViewById(R.id.yingkuishu);
                viewHolder.yingkuijineTxt = (TextView) convertView
                        .findViewById(R.id.yingkuijine);
                // Original text colours are saved once per inflated view so that reuse can restore
                // them.
                viewHolder.zhangmianshuColors = viewHolder.zhangmianshuTxt.getTextColors();
                viewHolder.zhangmianshuColors2 = viewHolder.zhangmianshuTxt2.getTextColors();
                viewHolder.shipanshuColors = viewHolder.shipanshuTxt.getTextColors();
                viewHolder.yingkuishuColors = viewHolder.yingkuishuTxt.getTextColors();
                viewHolder.yingkuijineColors = viewHolder.yingkuijineTxt.getTextColors();
                InteractScrollView hScrollView = (InteractScrollView) convertView
                        .findViewById(R.id.scroll_item);
                // Only a freshly inflated row registers its strip here, so mHScrollViews grows
                // with the number of row views.
                addHViews(hScrollView);
                // The tag holds the position the view was inflated for; reuse leaves it unchanged.
                viewHolder.warenameTxt.setTag(position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.zhangmianshuTxt.setTextColor(viewHolder.zhangmianshuColors);
                viewHolder.zhangmianshuTxt2.setTextColor(viewHolder.zhangmianshuColors2);
                viewHolder.shipanshuTxt.setTextColor(viewHolder.shipanshuColors);
                viewHolder.yingkuishuTxt.setTextColor(viewHolder.yingkuishuColors);
                viewHolder.yingkuijineTxt.setTextColor(viewHolder.yingkuijineColors);
            }
            Kcpdhz kc = list.get(position);
            if (hzfs == 2) {
                // Goods rows show the name and the number on two lines.
                viewHolder.warenameTxt.setText(kc.getWarename() + "\r\n" + kc.getWareno());
            } else {
                viewHolder.warenameTxt.setText(kc.getWarename());
            }

            // This column's text comes from getColorname; only the exact string "0" gets the
            // underline colour.
            String zhangmianshu2 = kc.getColorname();
            if (zhangmianshu2.equals("0")) {
                // Zero values are drawn in the underline colour. Reused rows get their original
                // colours back first, so this colour cannot carry over to another position.
                viewHolder.zhangmianshuTxt2.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            }
            viewHolder.zhangmianshuTxt2.setText(zhangmianshu2);

            String zhangmianshu = kc.getZhangmianshu();
            // Both "0" and "0.00" count as zero in this column, while the shipanshu check below
            // matches only "0".
            if (zhangmianshu.equals("0") || zhangmianshu.equals("0.00")) {
                viewHolder.zhangmianshuTxt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            }
            viewHolder.zhangmianshuTxt.setText(zhangmianshu);

            String shipanshu = kc.getShipanshu();
            if (shipanshu.equals("0")) {
                viewHolder.shipanshuTxt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            }
            viewHolder.shipanshuTxt.setText(shipanshu);

            String yingkuishu = kc.getYingkuishu();
            if (yingkuishu.equals("0") || yingkuishu.equals("0.00")) {
                viewHolder.yingkuishuTxt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            }
            viewHolder.yingkuishuTxt.setText(yingkuishu);

            String yingkuijine = kc.getYingkuijine();
            if (yingkuijine.equals("0.00") || yingkuijine.equals("0")) {
                viewHolder.yingkuijineTxt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            }
            // This column is shown with a percent sign appended to the stored text.
            viewHolder.yingkuijineTxt.setText(yingkuijine + "%");
            return convertView;
        }

        /**
         * Holds the row's text views and the colour lists they had when they were inflated.
         */
        class ViewHolder {
            TextView warenameTxt, zhangmianshuTxt, zhangmianshuTxt2, shipanshuTxt,yingkuishuTxt,yingkuijineTxt;
            ColorStateList zhangmianshuColors, zhangmianshuColors2, shipanshuColors, yingkuishuColors, yingkuijineColors;
        }
    }

    /**
     * Fetches the header totals; its onPostExecute starts the first page load.
     */
    private class PrepareTask extends AsyncTask<String, List<String>, String> {
        /**
         * Server WARNING text, toasted on the UI thread when it is not empty.
         */
        private String warning;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(warning)) {
                Toast.makeText(getApplicationContext(), warning, Toast.LENGTH_SHORT).show();
            }
            // Null means a syserror or an exception: the dialog is dismissed and no list load
            // starts. Otherwise the dialog stays up until MyTask dismisses it.
            if (result == null) {
                LoadingDialog.setLoadingDialogDismiss(dialog);
            } else {
                zhangmianshuTxt.setText(totalBookAMT);
                shipanshuTxt.setText(totalCURR1);
                yingkuishuTxt.setText(totalAMT);
                yingkuijineTxt.setText(totalCURR2);
                // rateString still holds the overall THRATE here, because MyTask has not run yet;
                // a null rate shows as blank.
                tuihuoluTxt.setText(rateString == null ? "" : rateString + "%");
                new MyTask().execute();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            try {
                // Parsing jsonData throws if the intent had no "json" extra. The exception is
                // caught, null is returned, the dialog is dismissed and the network message shown.
                String response = HttpUtils.doPost("totalxsthhz", new JSONObject(jsonData), 0);
                JSONObject json = new JSONObject(response);
                if (!json.has("syserror")) {
                    int result = json.getInt("result");
                    // WARNING is read before result is checked, so a response without it throws
                    // even when result is 1.
                    warning = json.getString("WARNING");
                    if (result == 1) {
                        totalBookAMT = json.getString("TOTALAMT0");
                        // Both CURR totals pass through ArithUtils.format with 0 as the first
                        // argument, while the AMT totals are shown as received.
                        totalCURR1 = ArithUtils.format(0, json.getString("TOTALCURR0"));
                        totalAMT = json.getString("TOTALAMT1");
                        totalCURR2 = ArithUtils.format(0, json.getString("TOTALCURR1"));
                        rateString = json.getString("THRATE");
                    } else {
                        // When result is not 1, the server msg is toasted and the totals fields
                        // keep whatever they held.
                        final String msg = json.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SalesReturnAnalysislActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // Any response without syserror returns "success", so the list load still
                    // starts after a msg toast.
                    return "success";
                } else {
                    final String syserror = json.getString("syserror");
                    SalesReturnAnalysislActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(SalesReturnAnalysislActivity.this, "", "", syserror);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                SalesReturnAnalysislActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }

}
