/*
 * Lists the members of one order meeting, chosen by the omid intent extra, page by page from the
 * selectommember action, and lets the user pick one. onCreate builds the views with a hidden
 * loading footer, registers this activity as its own click, item-click and scroll listener, and
 * starts the first MyTask. Scrolling to the bottom while idle loads the next page unless the shown
 * count has reached the server total. Each MyTask fetches one page, appends it to a copy of the
 * rows loaded so far and hands the whole list to the adapter. Tapping a row broadcasts it under
 * action_modimybuyName and goes back.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.MybuyhelpAdapter;
import com.calsatro.skydstore.domain.Mybuy;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderMeetBuyHelpActivity extends BaseActivity {
    private LayoutInflater inflater;
    private View footer;
    private ImageButton imgBtn_back, imgBtn_delete;
    private ListView lv_mybuy;
    private TextView tv_title, tv_showRecord, tv_totalRecord;
    private EditText et_quick_search;
    private Dialog dialog;
    private ArrayList<Mybuy> list = new ArrayList<Mybuy>();
    private MybuyhelpAdapter adapter;
    private String accname, accid, epid, omid, key;
    /**
     * total is the server's row count and showNumber the number of rows loaded so far; onLoad
     * stops requesting pages when they are equal.
     */
    private int total, showNumber;
    /**
     * Set when a bottom-of-list load starts and cleared in onPostExecute, so repeated idle events
     * at the bottom start only one load.
     */
    private boolean isLoading;
    /**
     * lastVisibleItem and totalItemCount are filled by onScroll and compared in
     * onScrollStateChanged to detect that the end of the list is on screen.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Next page to request. It starts at 1 and rises only after a reply whose total is at least 1.
     */
    private int page = 1;
    /**
     * Rows accumulate here across pages: each successful load returns a copy of this whole list
     * with the new page added, and the field takes it.
     */
    ArrayList<Mybuy> listMybuy = new ArrayList<Mybuy>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_buy_help);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        setListener();
        // The first page loads immediately; later pages come from scrolling.
        new MyTask().execute();
    }

    private void setListener() {
        // this is passed as every listener, so BaseActivity must implement these listener
        // interfaces; the overrides below supply the behaviour.
        imgBtn_delete.setOnClickListener(this);
        imgBtn_back.setOnClickListener(this);
        lv_mybuy.setOnItemClickListener(this);
        lv_mybuy.setOnScrollListener(this);
    }

    private void initView() {
        accname = MainActivity.accname;
        accid = MainActivity.accid;
        epid = MainActivity.epid;
        // omid selects the meeting whose members are listed and is appended to every page request.
        omid = getIntent().getStringExtra("omid");
        tv_title = (TextView) findViewById(R.id.tv_mybuy_musell);
        tv_title.setText("订货会经销商帮助");
        imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
        imgBtn_back = (ImageButton) findViewById(R.id.img_mybuy_back);
        et_quick_search = (EditText) findViewById(R.id.et_quick_search);
        tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        lv_mybuy = (ListView) findViewById(R.id.lv_mybuy);
        inflater = LayoutInflater.from(getApplicationContext());
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        // The footer is added once and stays in the list; only its load_layout is shown or hidden.
        // It also counts in the totalItemCount used for the bottom check.
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        lv_mybuy.addFooterView(footer);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        super.onItemClick(parent, view, position, id);
        // Tapping the footer row returns null from getItemAtPosition, because addFooterView was
        // given no data object, so that tap does nothing.
        Mybuy mybuy = (Mybuy) lv_mybuy.getItemAtPosition(position);
        if (mybuy == null) {
            return;
        }
        // The chosen member travels in the mybuy extra of a broadcast with action
        // action_modimybuyName, so Mybuy must be Serializable or Parcelable for putExtra to accept
        // it.
        Intent it = new Intent();
        it.setAction("action_modimybuyName");
        it.putExtra("mybuy", mybuy);
        sendBroadcast(it);
        Log.v("msg", "BroadCast send success");
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_mybuy_back:
                finish();

                break;
            case R.id.img_common_delete:
                et_quick_search.setText("");
                break;

            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The end is on screen when first visible plus visible count reaches totalItemCount,
        // footer included. For example, 21 rows plus the footer make 22 items, and first 16 with 6
        // visible gives 22.
        if (lastVisibleItem == totalItemCount
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 滚动到底部且未在加载时加载下一页
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    private void onLoad() {
        // Equal counts end paging: with total 45 and 45 rows shown, the toast appears instead of a
        // request.
        if (showNumber == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(this, "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            // 加载更多
            new MyTask().execute();
        }
    }

    /***
     * 显示已加载数和总数
     **********/
    public void showNumber() {

        tv_showRecord.setText(showNumber + "");
        tv_totalRecord.setText(total + "");
    }

    public void showProgressBar() {
        // Called from doInBackground, so it posts the dialog work to the UI thread and replaces
        // dialog with a new one on each call.
        runOnUiThread(new Runnable() {
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(OrderMeetBuyHelpActivity.this);
                dialog.show();
            }
        });
    }

    /********
     * 手动实现异步工具类
     **************/
    class MyTask extends AsyncTask<String, Void, ArrayList<Mybuy>> {

        /**
         * Working copy for one load. onPreExecute fills it, and the background thread appends to
         * this list rather than to listMybuy.
         */
        private ArrayList<Mybuy> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copying here, not in doInBackground, means listMybuy is read on the UI thread, where
            // onPostExecute also replaces it.
            rows = new ArrayList<Mybuy>(listMybuy);
        }


        @Override
        protected void onPostExecute(ArrayList<Mybuy> result) {
            super.onPostExecute(result);
            // showProgressBar's post is queued on the UI thread before onPostExecute runs, but an
            // earlier load may already have dismissed and cleared dialog. Nulling it means the
            // next load creates a new one.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // null means a syserror reply, a failed request or a total below 1. The screen then
            // keeps its current list, and an empty list also sets total to 0 so the counts read 0
            // and 0.
            if (result == null) {
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                if (adapter == null) {
                    adapter = new MybuyhelpAdapter(
                            OrderMeetBuyHelpActivity.this, list);
                    lv_mybuy.setAdapter(adapter);
                }
                showNumber = list.size();
                if (showNumber == 0) {
                    total = 0;
                }
                showNumber();
            } else {
                // Both fields point at the same returned list, which becomes the base for the next
                // page's copy.
                list = result;
                listMybuy = result;
                showNumber = result.size();
                if (adapter == null) {
                    isLoading = false;
                    adapter = new MybuyhelpAdapter(
                            OrderMeetBuyHelpActivity.this, result);
                    lv_mybuy.setAdapter(adapter);
                    showNumber();
                } else {
                    isLoading = false;
                    // Later pages reuse the adapter and pass it the full list, not only the new
                    // rows.
                    adapter.onDataChange(result);
                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                    showNumber();
                }

            }

        }

        @Override
        protected ArrayList<Mybuy> doInBackground(String... params) {
            // The key is recomputed for every page from epid and appended straight after omid.
            key = SingatureUtil.getSingature(epid);
            showProgressBar();
            String url = Constants.HOST
                    + "action=selectommember";
            url += "&page=" + page;
            url += "&rows=" + Constants.ROWS;
            url += "&omid=" + omid + key;
            URI uri = URI.create(url);
            // 日志中不输出签名
            Log.v("lk", Constants.HOST + "action=selectommember&page=" + page + "&rows=" + Constants.ROWS + "&omid=" + omid);
            JSONObject json;
            // Stays null unless a reply with total of at least 1 parses fully; onPostExecute
            // treats null as "nothing new".
            ArrayList<Mybuy> list = null;
            try {
                String string = HttpUtils.get(uri);
                json = new JSONObject(string);
                // A syserror reply shows the server's syserror text in a prompt and returns null
                // without advancing page.
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(OrderMeetBuyHelpActivity.this, accid,
                                    accname, syserror);

                        }
                    });

                    return null;
                }
                // total arrives as a string and is parsed; a value that is not a number throws
                // into the catch.
                total = Integer.parseInt(json.getString("total"));

                if (total >= 1) {
                    // page advances as soon as total is at least 1, before any row of this page is
                    // parsed.
                    ++page;
                    JSONArray jsonArray = json.getJSONArray("rows");
                    Log.v("info", jsonArray.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // The local accid and accname shadow the activity fields of the same names
                        // inside this loop only.
                        String accid = obj.getString("ACCID");
                        String accname = obj.getString("ACCNAME");
                        String company = obj.getString("COMPANY");
                        String mobile = obj.getString("JS");
                        String custname = obj.getString("MOBILE");
                        String customid = obj.getString("PACCID");
                        Mybuy mybuy = new Mybuy();
                        // Values are stored as mapped here: MOBILE goes to accname, ACCNAME to
                        // custname, JS to mobile and PACCID to custid.
                        mybuy.setAccid(accid);
                        mybuy.setAccname(custname);
                        mybuy.setCompany(company);
                        mybuy.setCustname(accname);
                        mybuy.setMobile(mobile);
                        mybuy.setCustid(customid);
                        rows.add(mybuy);
                    }
                    // rows already holds the earlier pages from onPreExecute, so the returned list
                    // contains every row loaded so far.
                    list = rows;
                }
            } catch (Exception e) {
                // Network errors and JSON errors both end here with the same toast and a null
                // result.
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Toast.makeText(getApplicationContext(),
                                        "您的网络不佳，请检查连接是否正常"
                                ,
                                Toast.LENGTH_SHORT).show();

                    }
                });
                Log.v("info", "json解析异常或请求错误！");
            }
            return list;
        }

    }
}
