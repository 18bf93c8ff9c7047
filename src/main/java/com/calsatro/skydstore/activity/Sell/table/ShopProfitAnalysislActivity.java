/*
 * Shows a paged, horizontally scrollable profit table with one row per shop or per date, plus
 * totals in a fixed footer. onCreate reads the request and options from the launching Intent. It
 * then runs MyTask, which sends that JSON to "totalshopcost". Only when MyTask returns "success"
 * does it start MyTask2, which fetches pages from "listshopcost" and appends each page to a copy
 * of the loaded rows. Scrolling to the bottom of the list calls onLoad, which starts another
 * MyTask2 until the row count reaches the server's total. Header, footer and every row scroll view
 * are kept in mHScrollViews, so a horizontal scroll in one is copied to all of them.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.WareHouse;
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
 * Registers itself as the back button's click listener and the list's scroll listener, and
 * receives scroll-change callbacks through the overrides that BaseActivity declares.
 */
public class ShopProfitAnalysislActivity extends BaseActivity {

    private ImageButton backBtn;
    private TextView title;
    private ListView infoList;
    private CustSalesAdapter adapter;
    /**
     * Footer cells for the totals across all records, filled from the top-level fields of each
     * listshopcost reply rather than summed from the rows.
     */
    private TextView tv_footer_amountxs, tv_footer_currxs, tv_footer_amountxt, tv_footer_currxt, tv_footer_currys, tv_footer_currsk, tv_footer_currqk, tv_footer_currcb,
            tv_footer_currfy,tv_footer_currml;
    /**
     * Rows loaded so far. Each successful MyTask2 replaces this reference, and onLoad compares its
     * size with total to decide whether another page exists.
     */
    private List<WareHouse> list = new ArrayList<WareHouse>();
    private TextView showRecord;
    private TextView totalRecord;
    /**
     * hzfs 0 groups by shop and any other value groups by date; it also picks the header label and
     * the sort column. page starts at 1 and advances after each reply whose total is above zero.
     */
    private int hzfs, tag, sort, page = 1;
    /**
     * Totals from the latest reply. The currency totals pass through ArithUtils.format, while
     * amountxs and amountxt are kept as received.
     */
    private String accid, accname, epid, jsonData, order, amountxs, currxs, amountxt, currxt, currys, currsk, currqk, currcb, currfy, currml;
    private Dialog dialog;
    /**
     * onScrollChanged skips this view when it copies an offset, so the view that reported the
     * scroll is not scrolled again.
     */
    public HorizontalScrollView mTouchView;
    /**
     * Every horizontal scroller that must share one offset: the header, the footer and each
     * visible row. addHViews reads the last entry, so the order of entries matters.
     */
    protected List<InteractScrollView> mHScrollViews = new ArrayList<InteractScrollView>();
    private InteractScrollView headerScroll, footScroll;
    private int lastVisibleItem;
    /**
     * Last nonzero horizontal offset seen by addHViews. It is reset to 0 on each successful page
     * load.
     */
    private int slapTag = 0;
    private int totalItemCount;
    /**
     * True while a page request is pending or has just been triggered; it blocks scroll-triggered
     * loading.
     */
    private boolean isLoading;
    /**
     * listSize is the number of rows shown and total is the record count the server reports; both
     * feed the record counters.
     */
    private int listSize, total, listId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_profit_analysisl);

        initView();
        // Only the validation task is started here. The first page is fetched after MyTask
        // succeeds.
        new MyTask().execute();
    }

    private void initView() {
        // accid and accname are passed on to the prompt dialog shown for a syserror reply.
        epid = MainActivity.epid;
        accid = MainActivity.accid;
        accname = MainActivity.accname;

        Intent intent = getIntent();
        // jsonData is parsed in MyTask; a missing or malformed value makes the JSONObject
        // constructor throw, which ends in the network toast and no data.
        jsonData = intent.getStringExtra("json");
        hzfs = intent.getIntExtra("hzfs",0);
        tag = intent.getIntExtra("tag", 1);
        sort = intent.getIntExtra("sortid", 2);
        order = intent.getStringExtra("order");

        title = (TextView) findViewById(R.id.tv_common_title_other);
        title.setText("店铺利润汇总");
        backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

        TextView tv_header_first = (TextView) findViewById(R.id.tv_header_first);
        // The first column's header follows the grouping mode, matching the HOUSENAME or NOTEDATE
        // text each row shows.
        if(hzfs==0){
            tv_header_first.setText("店铺");
        }else{
            tv_header_first.setText("日期");
        }
        tv_footer_amountxs = (TextView) findViewById(R.id.tv_footer_xsamthj);
        tv_footer_currxs = (TextView) findViewById(R.id.tv_footer_xscurrhj);
        tv_footer_amountxt = (TextView) findViewById(R.id.tv_footer_thamthj);
        tv_footer_currxt = (TextView) findViewById(R.id.tv_footer_thcurrhj);
        tv_footer_currys = (TextView) findViewById(R.id.tv_footer_currys);
        tv_footer_currsk = (TextView) findViewById(R.id.tv_footer_currsk);
        tv_footer_currqk = (TextView) findViewById(R.id.tv_footer_currqz);
        tv_footer_currcb = (TextView) findViewById(R.id.tv_footer_currcb);
        tv_footer_currfy = (TextView) findViewById(R.id.tv_footer_currfy);
        tv_footer_currml = (TextView) findViewById(R.id.tv_footer_currlr);



        infoList = (ListView) findViewById(R.id.infoList);
        headerScroll = (InteractScrollView) findViewById(R.id.item_scroll_title);
        footScroll = (InteractScrollView) findViewById(R.id.item_scroll_foot);
        // The header and footer join the synced set before any row, so the first row's alignment
        // is taken from the footer's offset.
        mHScrollViews.add(headerScroll);
        mHScrollViews.add(footScroll);

        backBtn.setOnClickListener(this);
        infoList.setOnScrollListener(this);
        // A row scroll view that moves to the scrap heap is dropped from the synced set, so
        // offsets stop being pushed to views that are off screen.
        infoList.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                mHScrollViews.remove(view.findViewById(R.id.scroll_item));
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stores values for onScrollStateChanged. For example, with first visible item 10 and 8
        // items visible, lastVisibleItem becomes 18, which equals totalItemCount when the list
        // holds 18 rows and the bottom row is shown.
        this.totalItemCount = totalItemCount;
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // lastVisibleItem equals totalItemCount only when the last row is on screen; loading waits
        // for the list to stop moving, and isLoading blocks a second trigger until MyTask2 ends.
        if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE && !isLoading) {
            isLoading = true;
            onLoad();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backBtn.getId()) {
            onBackPressed();
        }

    }

    /**
     * Called from background threads, so creating and showing the dialog is moved to the UI
     * thread. One dialog is created lazily and reused by both tasks.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(ShopProfitAnalysislActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    private void onLoad() {
        // Compares the rows loaded with the server total. For example, with 45 records and a page
        // size of 20, the third page brings the size to 45, so the next bottom scroll shows the
        // toast instead of starting a request.
        if (list.size() == total) {
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask2().execute();
        }
    }

    /**
     * Binds WareHouse rows to table cells. It holds the list reference it was given, so the
     * activity's list and the adapter's list are the same object after each page load.
     */
    public class CustSalesAdapter extends BaseAdapter {
        private List<WareHouse> list;
        private LayoutInflater inflater;
        private Context context;
        private int hzfs;

        /**
         * Holds one row's cells; the Chinese comments name each column.
         */
        class ViewHolder {
            // 店铺/日期
            private TextView tv_first;
            // 销售数量
            private TextView tv_amountxs;
            // 销售金额
            private TextView tv_currxs;
            // 退货数量
            private TextView tv_amountxt;
            // 退货金额
            private TextView tv_currxt;
            // 应收总额
            private TextView tv_currys;
            // 实收总额
            private TextView tv_currsk;
            // 欠款总额
            private TextView tv_currqk;
            // 成本
            private TextView tv_currcb;
            // 费用
            private TextView tv_currfy;
            // 毛利
            private TextView tv_currml;

            /**
             * The row's own horizontal scroller; getView adds it to the synced set.
             */
            InteractScrollView scrollView;

        }

        public CustSalesAdapter(Context context, List<WareHouse> list,int hzfs) {
            this.list = list;
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.hzfs  = hzfs;
        }

        /**
         * Empties the list it holds, which after a page load is also the activity's list, so the
         * record comparison in onLoad is affected as well.
         */
        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        /**
         * Swaps in the new list reference and redraws; MyTask2 passes the full set of rows loaded
         * so far, not just the new page.
         */
        public void updateData(List<WareHouse> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since rows carry no numeric key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are never recycled; each new row registers its own scroll view
            if (true) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_shop_profit_analysis_item, null);

                viewHolder.scrollView = (InteractScrollView) convertView.findViewById(R.id.scroll_item);
                viewHolder.tv_first = (TextView) convertView.findViewById(R.id.tv_item_first);
                viewHolder.tv_amountxs = (TextView) convertView.findViewById(R.id.tv_item_amountxs);
                viewHolder.tv_currxs = (TextView) convertView.findViewById(R.id.tv_item_currxs);
                viewHolder.tv_amountxt = (TextView) convertView.findViewById(R.id.tv_item_amountxt);
                viewHolder.tv_currxt = (TextView) convertView.findViewById(R.id.tv_item_currxt);
                viewHolder.tv_currcb = (TextView) convertView.findViewById(R.id.tv_item_currcb);
                viewHolder.tv_currys = (TextView) convertView.findViewById(R.id.tv_item_currys);
                viewHolder.tv_currsk = (TextView) convertView.findViewById(R.id.tv_item_currsk);
                viewHolder.tv_currqk = (TextView) convertView.findViewById(R.id.tv_item_currqk);
                viewHolder.tv_currfy = (TextView) convertView.findViewById(R.id.tv_item_currfy);
                viewHolder.tv_currml = (TextView) convertView.findViewById(R.id.tv_item_currml);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each new or reused row copies the current horizontal offset and joins the synced set;
            // a row moved to the scrap heap leaves it again.
            if (!mHScrollViews.contains(viewHolder.scrollView)) {
                addHViews(viewHolder.scrollView);
            }

            // Every value column below follows one rule: an empty value or the exact zero string
            // ("0" for counts, "0.00" for amounts) is shown as zero in the underline color. Any
            // other text is shown as received in the layout's own color, because each row is
            // freshly inflated.
            WareHouse lis = list.get(position);
            viewHolder.tv_first.setText(lis.getHousename());
            if (TextUtils.isEmpty(lis.getAmountxs())) {
                viewHolder.tv_amountxs.setText("0");
                viewHolder.tv_amountxs.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else if (lis.getAmountxs().equals("0")) {
                viewHolder.tv_amountxs.setText("0");
                viewHolder.tv_amountxs.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else {
                viewHolder.tv_amountxs.setText(lis.getAmountxs());
            }

            if (TextUtils.isEmpty(lis.getCurrxs())) {
                viewHolder.tv_currxs.setText("0.00");
                viewHolder.tv_currxs.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else if (lis.getCurrxs().equals("0.00")) {
                viewHolder.tv_currxs.setText("0.00");
                viewHolder.tv_currxs.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else {
                viewHolder.tv_currxs.setText(lis.getCurrxs());
            }

            if (TextUtils.isEmpty(lis.getAmountxt())) {
                viewHolder.tv_amountxt.setText("0");
                viewHolder.tv_amountxt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else if (lis.getAmountxt().equals("0")) {
                viewHolder.tv_amountxt.setText("0");
                viewHolder.tv_amountxt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else {
                viewHolder.tv_amountxt.setText(lis.getAmountxt());
            }

            if (TextUtils.isEmpty(lis.getCurrxt())) {
                viewHolder.tv_currxt.setText("0.00");
                viewHolder.tv_currxt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else if (lis.getCurrxt().equals("0.00")) {
                viewHolder.tv_currxt.setText("0.00");
                viewHolder.tv_currxt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else {
                viewHolder.tv_currxt.setText(lis.getCurrxt());
            }

            if (TextUtils.isEmpty(lis.getCurrys())) {
                viewHolder.tv_currys.setText("0.00");
                viewHolder.tv_currys.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else if (lis.getCurrys().equals("0.00")) {
                viewHolder.tv_currys.setText("0.00");
                viewHolder.tv_currys.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else {
                viewHolder.tv_currys.setText(lis.getCurrys());
            }

            if (TextUtils.isEmpty(lis.getCurrsk())) {
                viewHolder.tv_currsk.setText("0.00");
                viewHolder.tv_currsk.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else if (lis.getCurrsk().equals("0.00")) {
                viewHolder.tv_currsk.setText("0.00");
                viewHolder.tv_currsk.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else {
                viewHolder.tv_currsk.setText(lis.getCurrsk());
            }

            if (TextUtils.isEmpty(lis.getCurrqk())) {
                viewHolder.tv_currqk.setText("0.00");
                viewHolder.tv_currqk.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else if (lis.getCurrqk().equals("0.00")) {
                viewHolder.tv_currqk.setText("0.00");
                viewHolder.tv_currqk.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else {
                viewHolder.tv_currqk.setText(lis.getCurrqk());
            }

            if (TextUtils.isEmpty(lis.getCurrcb())) {
                viewHolder.tv_currcb.setText("0.00");
                viewHolder.tv_currcb.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else if (lis.getCurrcb().equals("0.00")) {
                viewHolder.tv_currcb.setText("0.00");
                viewHolder.tv_currcb.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else {
                viewHolder.tv_currcb.setText(lis.getCurrcb());
            }

            if (TextUtils.isEmpty(lis.getCurrfy())) {
                viewHolder.tv_currfy.setText("0.00");
                viewHolder.tv_currfy.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else if (lis.getCurrfy().equals("0.00")) {
                viewHolder.tv_currfy.setText("0.00");
                viewHolder.tv_currfy.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else {
                viewHolder.tv_currfy.setText(lis.getCurrfy());
            }

            if (TextUtils.isEmpty(lis.getCurrml())) {
                viewHolder.tv_currml.setText("0.00");
                viewHolder.tv_currml.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else if (lis.getCurrml().equals("0.00")) {
                viewHolder.tv_currml.setText("0.00");
                viewHolder.tv_currml.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else {
                viewHolder.tv_currml.setText(lis.getCurrml());
            }

            return convertView;
        }
    }

    /**
     * Checks the request with totalshopcost. It returns "success" only for a reply whose result is
     * 1, and only then starts MyTask2. Any other outcome returns null, and the dialog is
     * dismissed.
     */
    private class MyTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                dialog.dismiss();
            } else {
                new MyTask2().execute();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            String status = null;
            // Runs on the worker thread; showProgressBar posts the dialog work to the UI thread.
            showProgressBar();

            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                String response = HttpUtils.doPost("totalshopcost", jsonObject, 0);

                JSONObject json = new JSONObject(response);
                // The whole serialized reply is searched for the text syserror, so a reply holding
                // that word only inside another value also takes this branch. getString then
                // throws because the key is absent, and the catch shows the network toast.
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ShopProfitAnalysislActivity.this, accid, accname, syserror);
                        }
                    });
                } else {
                    // A missing result key makes getInt throw, which leads to the catch and a null
                    // status.
                    int result = json.getInt("result");
                    if (result == 1) {
                        status = "success";
                    } else {
                        final String msg = json.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShopProfitAnalysislActivity.this, msg, Toast.LENGTH_LONG).show();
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
                    }
                });
            }
            // null for a syserror reply, a result other than 1, or any exception.
            return status;
        }
    }

    /**
     * Fetches the next page from listshopcost and returns all rows loaded so far, or null when
     * nothing should change.
     */
    private class MyTask2 extends AsyncTask<String, Void, List<WareHouse>> {

        private List<WareHouse> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread as soon as execute is called, which blocks scroll-triggered
            // loading until the task ends.
            isLoading = true;
            // The copy is taken on the UI thread before the request, so the worker appends to its
            // own list while the adapter keeps reading the old one.
            rows = new ArrayList<WareHouse>(list);
        }

        @Override
        protected void onPostExecute(List<WareHouse> result) {
            super.onPostExecute(result);
            // The loading dialog is dismissed whatever the outcome, including a null result.
            LoadingDialog.setLoadingDialogDismiss(dialog);


            // null comes from a syserror reply, total 0 or an exception; when no rows are held,
            // the counter then shows 0 loaded.
            if (result == null) {
                isLoading = false;
                if (list.isEmpty()) {
                    listSize = 0;
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                }
            } else {
                // A new page resets the stored offset, so rows added from now on align with the
                // offset read from the last registered scroller.
                slapTag = 0;
                // From here the activity and the adapter share one list object, so the next
                // MyTask2 copies exactly what is on screen.
                list = result;
                listSize = result.size();
                if (adapter == null) {
                    adapter = new CustSalesAdapter(ShopProfitAnalysislActivity.this, result,hzfs);
                    infoList.setAdapter(adapter);
                } else {
                    adapter.updateData(result);
                }
                isLoading = false;
                showRecord.setText("" + listSize);
                totalRecord.setText("" + total);
                // The footer repeats the totals from the latest reply; they describe all records,
                // not only the rows loaded.
                tv_footer_amountxs.setText(amountxs);
                tv_footer_currxs.setText(currxs);
                tv_footer_amountxt.setText(amountxt);
                tv_footer_currxt.setText(currxt);
                tv_footer_currys.setText(currys);
                tv_footer_currsk.setText(currsk);
                tv_footer_currqk.setText(currqk);
                tv_footer_currcb.setText(currcb);
                tv_footer_currfy.setText(currfy);
                tv_footer_currml.setText(currml);
            }
        }

        @Override
        protected List<WareHouse> doInBackground(String... param) {
            showProgressBar();
            try {
                // Request for one page: page is the next page number and rows is the page size.
                // sort names the column that matches the grouping, in the same upper-case form as
                // the row keys.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("hzfs",hzfs);
                jsonObject.put("order",order);
                if(hzfs == 0){
                    jsonObject.put("sort", "HOUSENAME");
                }else{
                    jsonObject.put("sort", "NOTEDATE");
                }


                String response = HttpUtils.doPost("listshopcost", jsonObject, 0);

                JSONObject json = new JSONObject(response);
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ShopProfitAnalysislActivity.this, accid, accname, syserror);
                        }
                    });

                    return null;
                } else {
                    // total is stored before the check, so a reply with total 0 also resets the
                    // counter that onPostExecute shows when no rows are held.
                    total = json.getInt("total");
                    if (total > 0) {
                        page++;
                        amountxs = json.getString("amountxs");
                        currxs = ArithUtils.format(json.getString("currxs"));
                        amountxt = json.getString("amountxt");
                        currxt = ArithUtils.format(json.getString("currxt"));
                        currys = ArithUtils.format(json.getString("currys"));
                        currsk = ArithUtils.format(json.getString("currsk"));
                        currqk = ArithUtils.format(json.getString("currqk"));
                        currcb = ArithUtils.format(json.getString("currcb"));
                        currfy = ArithUtils.format(json.getString("currfy"));
                        currml = ArithUtils.format(json.getString("currml"));
                        JSONArray array = json.getJSONArray("rows");
                        String housename = null;
                        String houseid = null;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // Shop rows carry HOUSEID and HOUSENAME; a row without HOUSEID is a
                            // date row, and its NOTEDATE becomes the first-column label.
                            if(obj.has("HOUSEID")){
                                houseid = obj.getString("HOUSEID");
                                housename = obj.getString("HOUSENAME");
                            }else{
                                housename = obj.getString("NOTEDATE");
                            }
                            // These locals shadow the activity's total fields of the same names,
                            // so per-row values never overwrite the footer totals.
                            String currxs, currxt, currml, currcb, currfy;

                            String amountxs, amountxt;


                            amountxs = obj.getString("AMOUNTXS");
                            currxs = ArithUtils.format(obj.getString("CURRXS"));
                            amountxt = obj.getString("AMOUNTXT");
                            currxt = ArithUtils.format(obj.getString("CURRXT"));
                            String currys = ArithUtils.format(obj.getString("CURRYS"));
                            String currsk = ArithUtils.format(obj.getString("CURRSK"));
                            String currqk = ArithUtils.format(obj.getString("CURRQK"));
                            currcb = ArithUtils.format(obj.getString("CURRCB"));
                            currfy = ArithUtils.format(obj.getString("CURRFY"));
                            currml = ArithUtils.format(obj.getString("CURRML"));


                            // Arguments follow the WareHouse constructor order: id, label, sales
                            // count and amount, return count and amount, then the receivable,
                            // received, owed, cost, expense and margin amounts.
                            WareHouse wareHouse = new WareHouse(houseid,housename, amountxs, currxs, amountxt, currxt, currys, currsk, currqk, currcb, currfy, currml);

                            // Rows are appended to a copy of the activity's list, so each page
                            // extends what the adapter already shows.
                            rows.add(wareHouse);
                        }
                        // Holds the earlier rows followed by this page, in reply order.
                        return rows;
                    } else {
                        return null;
                    }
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
            // Reached only after an exception; onPostExecute treats this like an empty reply.
            return null;
        }
    }

    /**
     * Receives a scroller's new offset and pushes it to every registered scroller except
     * mTouchView, so the header, footer and rows move together.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        for (InteractScrollView scrollView : mHScrollViews) {
            // 防止重复滑动
            if (mTouchView != scrollView)
                scrollView.smoothScrollTo(l, t);
        }
    }

    /**
     * Aligns a newly shown row with the table's current horizontal offset before adding it to the
     * synced set. For example, if the last registered scroller sits at 120, slapTag becomes 120
     * and the new row is scrolled to 120. If that scroller sits at 0, the row takes slapTag, the
     * last nonzero offset since the latest page load.
     */
    public void addHViews(final InteractScrollView hScrollView) {
        if (!mHScrollViews.isEmpty()) {
            int size = mHScrollViews.size();
            InteractScrollView scrollView = mHScrollViews.get(size - 1);
            final int scrollX = scrollView.getScrollX();
            if (scrollX != 0) {
                slapTag = scrollX;
            }
            // The scroll is posted to the list's message queue, so it runs after getView has
            // returned the row.
            infoList.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollX == 0) {
                        hScrollView.scrollTo(slapTag, 0);
                    } else {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                }
            });
        }

        // Appended last, so the next call to addHViews reads this view's offset.
        mHScrollViews.add(hScrollView);
    }
}
