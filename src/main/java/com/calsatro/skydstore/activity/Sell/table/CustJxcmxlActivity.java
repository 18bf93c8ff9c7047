/*
 * Shows a paged table of customer stock in and out detail rows fetched from the server, with eight
 * summary totals in separate views. onCreate reads the launching intent, then either runs MyTask2
 * to request the totals or restores totals cached in the "JXCMX" preferences. In both cases the
 * first list page is loaded afterwards, by MyTask. MyTask appends each fetched page to a copy of
 * the accumulated rows and hands the whole list to the adapter; scrolling to the footer asks
 * onLoad for the next page until the loaded count equals the server total. The fields page, total
 * and isLoading are shared between the scroll listener and the tasks, and one lazily created
 * loading dialog serves every task.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MyScrollActivity;
import com.calsatro.skydstore.activity.NoteDetailsActivity;
import com.calsatro.skydstore.adapter.JxcmxAdapter;
import com.calsatro.skydstore.domain.Jxcmx;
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
 * 客户进销存明细页面
 *
 */
public class CustJxcmxlActivity extends MyScrollActivity {

    private LayoutInflater inFlater;
    /**
     * Footer row appended to the list; its load_layout child is shown while a page is being
     * fetched, and because the footer is part of the list it counts toward the item total seen by
     * the scroll listener.
     */
    private View footer;
    /**
     * Scroll views of the table's total and foot rows; initView adds both to the inherited
     * mHScrollViews collection.
     */
    private InteractScrollView headerScrollView;
    private InteractScrollView footScrollView;

    private ImageButton backBtn;
    // 标题
    private TextView title;
    //条目数
    private TextView showRecord;
    //条目总数
    private TextView totalRecord;

    /**
     * Next page number sent with the list request; it starts at 1 and is advanced only after a
     * response reports a positive total, so a failed or empty request asks for the same page
     * again.
     */
    private int page = 1;
    /**
     * One past the index of the last visible list item, set by onScroll and compared with
     * totalItemCount to detect that the footer is in view.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Set when a list load starts and cleared when MyTask finishes; while it is set the scroll
     * listener starts no further load.
     */
    private boolean isLoading;
    /**
     * Row count reported by the last list response; onLoad stops paging once the loaded list size
     * equals it.
     */
    private int total;
    private JxcmxAdapter adapter;
    private Jxcmx jxcmx;
    /**
     * Every row loaded so far across pages; MyTask replaces it with a larger copy instead of
     * changing it in place, and the row click listener indexes it.
     */
    private List<Jxcmx> list = new ArrayList<Jxcmx>();

    //入库总计统计
    private TextView tv_rkamt;

    //入库原币统计
    private TextView tv_rkcurr0;

    //入库原币(入库)统计
    private TextView tv_rkcurrrk;

    //出库总计统计
    private TextView tv_ckamt1;

    //出库原币统计
    private TextView tv_ckcurr1;

    //出库原币系数统计
    private TextView tv_ckcurrxs;

    //结存金额总计统计
    private TextView tv_balamt;

    //结存原币总计统计
    private TextView tv_balcurr;

    private String notedate;
    private String noteno;
    private int listSize;
    //入库总计值
    private String inAmount;
    //出库总计值
    private String toAmount;
    //结存
    private String balanceAmount;
    private String amount1;
    private String amount2;
    private String amount3;
    private String digest;
    //路径标志
    private String stat;
    // 路径判断标志
    private int tag;
    //json数据
    private String jsonData;
    private Intent intent;
    /**
     * Preferences file "JXCMX" holding the last stat under "URI" and the cached totals under
     * inAmount, toAmount and balanceAmount as comma-joined strings.
     */
    private SharedPreferences sp;

    /**
     * Builds the views, then chooses between fresh and cached totals; on every branch the list
     * load is started only after the totals are on screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_jxcmxl);
        // 默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        sp = getSharedPreferences("JXCMX", MODE_PRIVATE);
        // getInfo must run before initView, because initView reads the json extra through the
        // intent field that getInfo sets.
        getInfo();
        initView();
        // tag defaults to 1, so the totals are fetched unless the caller passes another tag.
        // Otherwise they are fetched again only when stat differs from the one stored under "URI";
        // when it matches, the saved totals are shown and only the list is loaded.
        if (tag == 1) {
            new MyTask2().execute();
        } else {
            String oldstat = sp.getString("URI", "");
            if (!oldstat.equals(stat)) {
                new MyTask2().execute();
            } else {
                // The three cached strings are joined with commas and split into eight parts, one
                // per total view; for example "10,2,3", "4,5,6" and "7,8" give 10, 2, 3, 4, 5, 6,
                // 7 and 8 in view order. With nothing cached the defaults join to seven commas,
                // and the limit of -1 keeps the empty pieces, so each of the eight views gets an
                // empty string.
                String[] saved = (sp.getString("inAmount", ",,") + "," + sp.getString("toAmount", ",,") + "," + sp.getString("balanceAmount", ",")).split(",", -1);
                TextView[] totals = {tv_rkamt, tv_rkcurr0, tv_rkcurrrk, tv_ckamt1, tv_ckcurr1, tv_ckcurrxs, tv_balamt, tv_balcurr};
                for (int i = 0; i < totals.length; i++) totals[i].setText(saved[i]);
                new MyTask().execute();
            }
        }
    }


    /**
     * 初始化，注册监听器
     */
    private void initView() {
        // Request body for the totals call, parsed into a JSONObject in MyTask2; the list request
        // does not use it.
        jsonData = intent.getStringExtra("json");
        title = (TextView) findViewById(R.id.tv_common_title_other);
        title.setText("客户进销存明细");
        backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
        //条目数
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        //总条目数
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

        //入库总计统计
        tv_rkamt = (TextView) findViewById(R.id.tv_jxcmxl_rkamt);
        //入库原币统计
        tv_rkcurr0 = (TextView) findViewById(R.id.tv_jxcmxl_rkcurr0);
        //入库原币(入库)统计
        tv_rkcurrrk = (TextView) findViewById(R.id.tv_jxcmxl_rkcurrrk);


        //出库总计统计
        tv_ckamt1 = (TextView) findViewById(R.id.tv_jxcmxl_ckamt1);
        //出库原币统计
        tv_ckcurr1 = (TextView) findViewById(R.id.tv_jxcmxl_ckcurr1);
        //出库原币系数统计
        tv_ckcurrxs = (TextView) findViewById(R.id.tv_jxcmxl_ckcurrxs);

        //结存总计统计
        tv_balamt = (TextView) findViewById(R.id.tv_jxcmxl_balamt);
        //结存原币统计
        tv_balcurr = (TextView) findViewById(R.id.tv_jxcmxl_balcurr);


        headerScrollView = (InteractScrollView) findViewById(R.id.item_scroll_total);
        footScrollView = (InteractScrollView) findViewById(R.id.item_scroll_foot);
        mHScrollViews.add(headerScrollView);
        mHScrollViews.add(footScrollView);
        infoList = (ListView) findViewById(R.id.infoList);

        inFlater = LayoutInflater.from(getApplicationContext());
        footer = inFlater.inflate(R.layout.listview_footer_item, null);
        // The footer's loading indicator starts hidden; the scroll listener shows it and MyTask
        // hides it again.
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        infoList.addFooterView(footer);
        backBtn.setOnClickListener(new MyClick());
        infoList.setOnScrollListener(new MyScroll());
    }


    /**
     * 返回按钮监听器
     *
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == backBtn.getId()) {
                CustJxcmxlActivity.this.onBackPressed();
            }
        }
    }

    private class MyScroll implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // totalItemCount includes the footer, so with 20 rows it is 21; when the first visible
            // item is 12 and 9 are visible, lastVisibleItem is 21 and the two match, meaning the
            // footer is on screen. The check runs only when scrolling comes to rest.
            if (totalItemCount == lastVisibleItem
                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (!isLoading) {
                    // Set here before onLoad, so another idle event at the bottom cannot start a
                    // parallel request.
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(
                            View.VISIBLE);
                    onLoad();
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            CustJxcmxlActivity.this.totalItemCount = totalItemCount;
        }
    }

    /**
     * Fetches one page of detail rows in the background and publishes the accumulated list on the
     * UI thread.
     */
    private class MyTask extends AsyncTask<String, List<String>, List<Jxcmx>> {
        private String message;
        private List<Jxcmx> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The flag is set as soon as a list task starts, and cleared when it ends.
            isLoading = true;
            // Copies the current rows so the worker thread appends to its own list while the
            // adapter keeps using the old one.
            rows = new ArrayList<Jxcmx>(list);
        }

        @Override
        protected List<Jxcmx> doInBackground(String... strings) {
            // Runs on the worker thread; showProgressBar posts the dialog work to the UI thread.
            showProgressBar();
            try {
                //存放参数
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("cxfs", 0);
                // page and Constants.ROWS select the slice to fetch; the other parameters are sent
                // with fixed values.
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                String response = HttpUtils.doPost("listjxckhmx", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                // A syserror reply shows a prompt and falls through to return null, leaving page
                // and the list unchanged.
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //弹出提示框
                            ShowDialog.showPromptDialog(CustJxcmxlActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    //查询到的总条目数
                    total = json.getInt("total");
                    // A total of 0 also ends in a null result, which onPostExecute turns into a
                    // zero record count.
                    if (total > 0) {
                        page++;
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            json = array.getJSONObject(i);
                            String notedate = json.getString("NOTEDATE");
                            String notetype = json.getString("NOTETYPE");
                            String noteno = json.getString("NOTENO").trim();
                            String remark = json.getString("REMARK");
                            String wlremark = json.getString("WLREMARK");
                            String amount0 = json.getString("AMOUNT0");
                            String curr0 = json.getString("CURR0");
                            String currrk = json.getString("CURRRK");
                            String amount1 = json.getString("AMOUNT1");
                            String curr1 = json.getString("CURR1");
                            String currxs = json.getString("CURRXS");
                            String amount2 = json.getString("AMOUNT2");
                            String price2 = json.getString("PRICE2");
                            String curr2 = json.getString("CURR2");
                            if (noteno.length() >= 8) {
                                // A number of 8 or more characters is split after the eighth; a
                                // shorter one is shown as it is. For example, "ABCDEFGHIJ" becomes
                                // "ABCDEFGH\nIJ".
                                String noteno1 = noteno.substring(0, 8);
                                // When the number has exactly 8 characters noteno2 is empty, so
                                // "ABCDEFGH" becomes "ABCDEFGH" followed by a line break.
                                String noteno2 = noteno.substring(8, noteno.length());
                                noteno = noteno1 + "\n" + noteno2;
                            }
                            //截取小数点后的位数
                            price2 = ArithUtils.format(1, price2);
                            jxcmx = new Jxcmx(notedate, notetype, noteno, remark, wlremark,
                                    amount0, curr0, currrk, amount1, curr1, currxs, amount2, price2, curr2);
                            rows.add(jxcmx);
                        }
                        // Returns a copy of the field list with this page appended, so it keeps
                        // every page loaded so far. The adapter is always given the whole list.
                        return rows;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The message is shown as a toast in onPostExecute, and the method then returns
                // null.
                message = "您的网络不佳，请检查连接是否正常";
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Jxcmx> list) {
            super.onPostExecute(list);
            // Dismisses the dialog that MyTask2 and this task share.
            dialog.dismiss();
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(CustJxcmxlActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            // With no rows held, a null result shows 0 loaded records next to the last known total.
            if (list == null) {
                isLoading = false;
                // When earlier pages are already shown, a failed page leaves the counts and
                // adapter as they were, and since page was not advanced a later scroll to the
                // bottom asks for the same page again.
                if (CustJxcmxlActivity.this.list.isEmpty()) {
                    listSize = 0;
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                }
            } else {
                // The field list now holds every loaded page, so the count covers them all.
                CustJxcmxlActivity.this.list = list;
                listSize = CustJxcmxlActivity.this.list.size();
                // The adapter is built on the first successful page and afterwards only given the
                // new list through updateDate.
                if (adapter == null) {
                    adapter = new JxcmxAdapter(CustJxcmxlActivity.this, list, clictNoteNolistener);
                    infoList.setAdapter(adapter);
                } else {
                    adapter.updateDate(list);
                }
                showRecord.setText("" + listSize);
                totalRecord.setText("" + total);
                isLoading = false;
            }

        }
    }

    /**
     * Fetches the eight summary totals, shows and caches them, and only then starts the first list
     * page.
     */
    private class MyTask2 extends AsyncTask<String, Void, String[]> {

        private String warning;

        @Override
        protected String[] doInBackground(String... params) {
            showProgressBar();

            // The current stat is stored under "URI" before the request is sent; onCreate compares
            // it with the next stat to decide whether cached totals can be reused.
            sp = getSharedPreferences("JXCMX", MODE_PRIVATE);
            SharedPreferences.Editor et = sp.edit();
            et.putString("URI", stat);
            et.commit();
            try {
                String response = HttpUtils.doPost("totaljxckhmx", new JSONObject(jsonData), 0);
                JSONObject json = new JSONObject(response);
                if (!json.has("syserror")) {
                    //判断返回数据状态
                    if (json.getInt("result") > 0) {
                        warning = json.getString("WARNING");
                        //入库总计
                        String totalamt0 = json.getString("TOTALAMT0");
                        //入库原币
                        String totalcurr0 = json.getString("TOTALCURR0");
                        //入库原币(入库)
                        String totalcurrrk = json.getString("TOTALCURRRK");
                        //出库总计
                        String totalamt1 = json.getString("TOTALAMT1");
                        //出库原币
                        String totalcurr1 = json.getString("TOTALCURR1");
                        //出库原币系数
                        String totalcurrxs = json.getString("TOTALCURRXS");
                        //结存金额
                        String balamt = json.getString("BALAMT");
                        //结存原币
                        String balcurr = json.getString("BALCURR");

                        // The order matters: onPostExecute writes the elements to the views by
                        // index, and onCreate reads the cache back in the same order.
                        return new String[]{totalamt0, totalcurr0, totalcurrrk, totalamt1, totalcurr1, totalcurrxs, balamt, balcurr};
                    } else {
                        final String msg = json.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CustJxcmxlActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(CustJxcmxlActivity.this, "", "", syserror);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CustJxcmxlActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);
            dialog.dismiss();
            // A null result means the totals request did not succeed; no list task is started from
            // this path, so the list is not loaded.
            if (strings != null) {
                if (!TextUtils.isEmpty(warning)) {
                    Toast.makeText(getApplicationContext(), warning, Toast.LENGTH_SHORT).show();
                }

                tv_rkamt.setText(strings[0]);
                tv_rkcurr0.setText(strings[1]);
                tv_rkcurrrk.setText(strings[2]);

                tv_ckamt1.setText(strings[3]);
                tv_ckcurr1.setText(strings[4]);
                tv_ckcurrxs.setText(strings[5]);

                tv_balamt.setText(strings[6]);
                tv_balcurr.setText(strings[7]);

                // Each group is joined with commas so onCreate can restore all eight values with a
                // single split.
                inAmount = strings[0] + "," + strings[1] + "," + strings[2];
                toAmount = strings[3] + "," + strings[4] + "," + strings[5];
                balanceAmount = strings[6] + "," + strings[7];
                sp = getSharedPreferences("JXCMX", MODE_PRIVATE);
                SharedPreferences.Editor et = sp.edit();
                et.putString("inAmount", inAmount);
                et.putString("toAmount", toAmount);
                et.putString("balanceAmount", balanceAmount);
                et.commit();
                // Starting the list here makes its first page wait until the totals have arrived.
                new MyTask().execute();
            }
        }
    }


    /**
     * Opens the detail screen for the tapped row; position is used as an index into the field
     * list.
     */
    private JxcmxAdapter.MyItemClickListener clictNoteNolistener = new JxcmxAdapter.MyItemClickListener() {

        @Override
        public void myClick(View v, int position) {
            //获取单据类型
            String noteType = list.get(position).getNotetype();

            Intent intent = new Intent(CustJxcmxlActivity.this, NoteDetailsActivity.class);
            // Removes the line break inserted when MyTask split the number, so the detail screen
            // gets the trimmed number as received from the server.
            String noteno = list.get(position).getNoteno().replace("\n", "");
            //单据号
            intent.putExtra("noteno", noteno);
            //单据类型
            intent.putExtra("noteType", noteType);
            startActivity(intent);
        }
    };

    /**
     * Called by the scroll listener with isLoading already set; when every row is loaded it only
     * hides the footer indicator and shows a toast.
     */
    private void onLoad() {
        // isLoading is not cleared on this branch, so later scrolls to the bottom do not call
        // onLoad again.
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
                    .show();
        } else {
            new MyTask().execute();
        }
    }

    // 进度条对话框
    private Dialog dialog;

    // 显示进度条
    private void showProgressBar() {
        // Callable from worker threads because the work is posted to the UI thread; the dialog is
        // created once and reused, and shown only when not already showing, so overlapping tasks
        // share one dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(CustJxcmxlActivity.this);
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
     * 获取数据
     *
     */
    private void getInfo() {
        intent = getIntent();
        // stat is null when the extra is missing; onCreate then finds it unequal to the stored
        // value and fetches fresh totals.
        stat = intent.getStringExtra("stat");
        tag = intent.getIntExtra("tag", 1);
    }
}
