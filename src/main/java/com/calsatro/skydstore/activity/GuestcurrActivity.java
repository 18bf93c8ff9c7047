/*
 * Shows one guest's stored-value account: a member header and a paged list of top-up and spending
 * records, plus a menu that opens the entry screen for either kind. onCreate reads guestid from
 * the launching intent, then starts MyTask2 for the header and MyTask for the first page of
 * records. Scrolling to the bottom of the list and stopping calls onLoad, which starts another
 * MyTask until showNumber equals the server's total. Both tasks share the loading dialog, and
 * MyTask shares page, total, list, listMybuy and isLoading with the scroll code.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.GuestcurrAdapter;
import com.calsatro.skydstore.domain.Guestvip;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * setListener passes this as the item-click, scroll and click listener, so those listener
 * interfaces come through BaseActivity; onClick, onScroll and onScrollStateChanged here are the
 * callbacks it receives.
 */
public class GuestcurrActivity extends BaseActivity {

    private ImageButton ibtn_back;
    private ImageButton imgBtn_options;
    private LayoutInflater inflater;
    private ListView lv_mybuy;
    private TextView tv_vipName, tv_vipNo, tv_vipCent, tv_showRecord, tv_totalRecord;
    private RelativeLayout re_jiezhang, re_shanchu;
    private TextView centpop1, centpop2;
    /**
     * showNumber is how many records the list holds now and total is the count the server reports;
     * when they are equal, paging stops. page is the server page number the next MyTask will
     * request, starting at 1.
     */
    private int showNumber, total;
    private int page = 1;
    private String vtno, vtname;
    private String balcent, balcurr;
    private String guestname, sex, phone, birthday, height, hobby,guestid;
    /**
     * Rows the adapter is rebuilt from when a load fails; each successful load replaces it with
     * the full result.
     */
    private ArrayList<Jxchz> list = new ArrayList<Jxchz>();
    private GuestcurrAdapter adapter;
    private Dialog dialog;
    private View footer;//底部刷新状态
    private Guestvip guestvip;
    private int lastVisibleItem;//表明的是当前屏幕显示出来的最后一个item的position
    private int totalItemCount;//总共的item的个数
    private boolean isLoading;//是否正在加载
    private PopupWindow mPopupWindow;
    /**
     * Seed list that each MyTask copies before running; it is replaced by every successful result,
     * so the next page is appended after all rows loaded so far.
     */
    ArrayList<Jxchz> listMybuy = new ArrayList<Jxchz>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guestcurr);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        setListener();
        // initView must run first because it fills guestid from the intent, which MyTask2 receives
        // as its only parameter and MyTask sends in its request.
        new MyTask2().execute(guestid);
        new MyTask().execute();
    }

    private void initView() {
        guestid = getIntent().getStringExtra("guestid");
        TextView tv_title = (TextView) this.findViewById(R.id.tv_common_title_option);
        ibtn_back = (ImageButton) this.findViewById(R.id.img_common_back_option);//返回
        imgBtn_options = (ImageButton) this.findViewById(R.id.img_common_options_option);
        tv_showRecord = (TextView) this.findViewById(R.id.tv_common_showRecord);
        tv_totalRecord = (TextView) this.findViewById(R.id.tv_common_totalRecord);
        tv_vipName = (TextView) this.findViewById(R.id.edt_name_gv_a);
        tv_vipNo = (TextView) this.findViewById(R.id.edt_carnum_gv_a);
        tv_vipCent = (TextView) this.findViewById(R.id.edt_phonenumber_gv_a);
        lv_mybuy = (ListView) this.findViewById(R.id.lv_guestvip);
        inflater = LayoutInflater.from(GuestcurrActivity.this.getApplicationContext());
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        // The footer is a real list item, so totalItemCount in onScroll counts it; it stays hidden
        // except while a page is loading.
        lv_mybuy.addFooterView(footer);
        tv_title.setText("会员储值");
    }

    private void setListener() {
        lv_mybuy.setOnItemClickListener(this);
        lv_mybuy.setOnScrollListener(this);
        imgBtn_options.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_option:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.img_common_options_option:
                // Builds the popup on first use; later calls reuse the same instance.
                getPopuoWindowInstance();
                mPopupWindow.showAsDropDown(v);
                break;
            // Both menu rows open GuestcurrAddActivity with the same guestid; "sex" and "cent" are
            // "0" for a top-up and "1" for spending. finish() takes this screen off the back
            // stack, so it is not resumed after the entry screen.
            case R.id.re_shopsalepay_jiezhang://增加储值
                mPopupWindow.dismiss();
                Intent intent2 = new Intent(GuestcurrActivity.this,
                        GuestcurrAddActivity.class);
                intent2.putExtra("guestid", guestid);
                intent2.putExtra("sex", "0");
                intent2.putExtra("cent", "0");
                startActivity(intent2);
                this.finish();
                break;
            case R.id.re_shopsalepay_delete://消费
                mPopupWindow.dismiss();
                Intent intent41 = new Intent(GuestcurrActivity.this,
                        GuestcurrAddActivity.class);
                intent41.putExtra("guestid", guestid);
                intent41.putExtra("sex", "1");
                intent41.putExtra("cent", "1");
                startActivity(intent41);
                this.finish();
                break;
            default:
                break;
        }
    }

    private void getPopuoWindowInstance() {
        // If the popup already exists and is hidden, nothing is rebuilt and the caller shows the
        // existing one.
        if (null != mPopupWindow) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                return;
            }
        } else {
            initPopupWindow();
        }
    }

    private void initPopupWindow() {
        // 获取自定义布局文件的视图
        View popupWindow = LayoutInflater.from(this).inflate(
                R.layout.popup_window_cent, null);

        // 创建PopupWindow实例,宽度和高度
        mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置允许在外点击消失
        mPopupWindow.setOutsideTouchable(true);
        // Focusable plus outside-touchable with a non-null background lets a touch outside the
        // popup close it.
        mPopupWindow.setFocusable(true);
        // 设置透明背景
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        centpop1 = (TextView) popupWindow.findViewById(R.id.centpopup1);
        centpop2 = (TextView) popupWindow.findViewById(R.id.centpopup2);
        re_jiezhang = (RelativeLayout) popupWindow
                .findViewById(R.id.re_shopsalepay_jiezhang);
        re_shanchu = (RelativeLayout) popupWindow
                .findViewById(R.id.re_shopsalepay_delete);
        // Clicks on the two rows come back to onClick, which tells them apart by view id.
        re_jiezhang.setOnClickListener(this);
        re_shanchu.setOnClickListener(this);
        centpop1.setText("储值增加");
        centpop2.setText("储值消费");
    }

    /**
     * 监听listview的滚动方式，如果滚动停止，那么判断底部是否有到达底部，如果到达底部，那么加载更多数据
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //滚到底部，并且这时的状态是加载完毕
        if (lastVisibleItem == totalItemCount
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // isLoading blocks a second MyTask while one is running; MyTask.onPostExecute resets
            // it on success and on failure.
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(
                        View.VISIBLE);
                onLoad();
            }
        }
    }

    /**
     * 记录当前显示的最后一个item的位置和item总数
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 5 and visibleItemCount 6 give lastVisibleItem 11; with 10
        // records plus the footer, totalItemCount is 11, so the two match and the list is at its
        // bottom.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    /**
     * 如果数据已全部加载则提示，否则执行异步加载
     */
    private void onLoad() {
        // Example with pages of 10 and a total of 25: showNumber goes 10, 20, 25, and the next
        // scroll to the bottom lands here. With nothing loaded, both are 0 and this branch is
        // taken too.
        if (showNumber == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(GuestcurrActivity.this, "已加载完全部数据",
                    Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    public void showNumber() {
        tv_showRecord.setText(showNumber + "");
        tv_totalRecord.setText(total + "");
    }

    /**
     * 在runOnUiThread中将加载进度显示出来
     */
    private void showProgressBar() {
        // Called from doInBackground on a worker thread, so the dialog is created and shown on the
        // UI thread; an existing dialog is reused and only shown if hidden.
        runOnUiThread(new Runnable() {
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(GuestcurrActivity.this);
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
     * Loads one page of stored-value records for guestid. Rows are appended to a copy of listMybuy,
     * which is kept across pages, so each successful run returns every row loaded so far, not just
     * the new page.
     */
    class MyTask extends AsyncTask<String, Void, ArrayList<Jxchz>> {

        private ArrayList<Jxchz> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The copy is taken on the UI thread before doInBackground starts, so the background
            // work appends to its own list rather than to listMybuy.
            rows = new ArrayList<Jxchz>(listMybuy);
        }

        @Override
        protected void onPostExecute(ArrayList<Jxchz> result) {
            super.onPostExecute(result);
            // Setting dialog to null makes the next showProgressBar create a fresh dialog.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // Null means a server error, no rows or an exception. The counters keep the rows
            // already shown and the current list is rebound.
            if (result == null) {
                adapter = new GuestcurrAdapter(GuestcurrActivity.this, list);
                lv_mybuy.setAdapter(adapter);
                showNumber = list.size();
                // With no records at all, total is forced to 0 so onLoad's equality check reports
                // everything loaded instead of requesting again.
                if (showNumber == 0) {
                    total = 0;
                }
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                isLoading = false;
                showNumber();
            } else {
                // list and listMybuy now refer to the same result list; the next MyTask copies it
                // and appends the next page.
                list = result;
                listMybuy = result;
                showNumber = result.size();
                // The first successful load creates the adapter; later loads hand it the whole
                // accumulated list through onDataChange.
                if (adapter == null) {
                    adapter = new GuestcurrAdapter(GuestcurrActivity.this, result);
                    lv_mybuy.setAdapter(adapter);
                } else {
                    adapter.onDataChange(result);
                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                }
                //将标记复位
                isLoading = false;
                showNumber();
            }
        }

        @Override
        protected ArrayList<Jxchz> doInBackground(String... params) {
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                // page moves forward only after a response with total of at least 1, so a failed
                // or empty request asks for the same page next time.
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("sort", "id");
                jsonObject.put("order", "desc");
                jsonObject.put("guestid", guestid);
                jsonObject.put("fieldlist", "*");
                // A response that is not valid JSON makes the JSONObject constructor throw, which
                // ends in the catch block and a null result.
                String response = HttpUtils.doPostBuy("guestcurrlist",
                        jsonObject, 0);
                JSONObject json = new JSONObject(response);
                // The check matches "syserror" anywhere in the serialized response, not only as a
                // key; this path returns null after showing the message.
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(GuestcurrActivity.this, "",
                                    "", syserror);
                        }
                    });
                } else {
                    // total arrives as a string; a non-numeric value throws NumberFormatException,
                    // which the catch handles.
                    total = Integer.parseInt(json.getString("total"));
                    // total 0 skips parsing and falls through to return null, so onPostExecute
                    // takes its failure path.
                    if (total >= 1) {
                        page++;
                        JSONArray jsonArray = json.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Each row maps to Jxchz as CURR to sort1, NOTEDATE to sort2,
                            // HOUSENAME to sort3, REMARK to sort4, FS to sort5, PAYNAME to pankui
                            // and PAYCURR to qimo. A missing key makes getString throw, which
                            // discards the whole page.
                            String sort2 = obj.getString("NOTEDATE");//时间
                            String sort3 = obj.getString("HOUSENAME");//门店
                            String sort1 = obj.getString("CURR");
                            String sort4 = obj.getString("REMARK");//备注
                            String sort5 = obj.getString("FS");//方式 0:增加，1：消费
                            String pankui = obj.getString("PAYNAME");
                            String qimo = obj.getString("PAYCURR");

                            Jxchz mybuy = new Jxchz();

                            mybuy.setSort1(sort1);
                            mybuy.setSort2(sort2);
                            mybuy.setSort3(sort3);
                            mybuy.setSort4(sort4);
                            mybuy.setSort5(sort5);
                            mybuy.setPankui(pankui);
                            mybuy.setQimo(qimo);

                            rows.add(mybuy);
                        }
                        return rows;
                    }
                }
            } catch (Exception e) {
                // Any exception, from the network, JSON parsing or the number parse, shows the
                // connection toast and yields null.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GuestcurrActivity.this,
                                "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }
    /**
     * Loads the member header for the guest id passed as the first parameter; the result only
     * fills text views and does not affect paging.
     */
    class MyTask2 extends AsyncTask<String, List<String>,  Guestvip> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Guestvip result) {
            super.onPostExecute(result);
            // dialog may already be null here if MyTask finished first, since MyTask clears the
            // field after dismissing it.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            // A null result leaves the header fields as they were.
            if (result != null) {
                tv_vipName.setText(result.getName());
                tv_vipNo.setText(result.getCarnumber());
                tv_vipCent.setText(result.getMoneybalance());
            }
        }

        @Override
        protected Guestvip doInBackground(String... param) {
            showProgressBar();
            Guestvip result;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("guestid", param[0]);
                // These columns match the keys read from each row below.
                jsonObject.put("fieldlist",
                        "a.guestname,a.sex,a.vipno,a.mobile,b.vtname,a.birthday,a.stature,a.likesome,a.balcent,a.balcurr");
                String response = HttpUtils.doPostBuy("getguestvipbyid",
                        jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(GuestcurrActivity.this,
                                    "", "", syserror);
                        }
                    });
                } else {
                    int result1 = json.getInt("total");
                    JSONArray array = json.getJSONArray("rows");
                    // Only a response reporting exactly one match is used; if rows holds several
                    // entries, the loop keeps the last. Guestvip is built from the guestid field,
                    // which is the same value onCreate passes as param[0].
                    if (result1 == 1) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            vtname = obj.getString("VTNAME");
                            guestname = obj.getString("GUESTNAME");
                            sex = obj.getString("SEX");
                            vtno = obj.getString("VIPNO");
                            phone = obj.getString("MOBILE");
                            birthday = obj.getString("BIRTHDAY");
                            height = obj.getString("STATURE");
                            hobby = obj.getString("LIKESOME");
                            balcent = obj.getString("BALCENT");
                            balcurr = obj.getString("BALCURR");

                            guestvip = new Guestvip(guestid, guestname, sex,
                                    vtno, phone, vtname, birthday, height, hobby,
                                    balcent, balcurr);
                        }
                        // If rows is empty, guestvip keeps its earlier value, which is null on the
                        // first run, so onPostExecute then leaves the header unchanged.
                        result = guestvip;
                        return result;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GuestcurrActivity.this
                                        .getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Reached on a syserror response, a total other than 1, or any exception.
            return null;
        }
    }
}
