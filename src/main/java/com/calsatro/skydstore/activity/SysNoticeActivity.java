/*
 * Shows system notices from the server in a pull-to-refresh RecyclerView and acts on a tapped
 * notice. MyTask posts a getmsglists request off the UI thread, parses the reply with Gson and
 * replaces the adapter's data with the rows. A tap picks its action from the row's MSGTYPE: notice
 * and stock-warning rows open a dialog, and other listed types launch another screen. Opening an
 * unread notice also posts readmsglists, lowers the unread count held on MainActivity, broadcasts
 * the change and reloads the list. Each request shares one loading dialog field, shown by
 * showProgressBar and dismissed when the request ends.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.SysnoticeRlvAdapter;
import com.calsatro.skydstore.bean.SysNoticeBean;
import com.calsatro.skydstore.dialog.SysNoticeDialog;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ResUtil;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统公告
 */
public class SysNoticeActivity extends BaseActivity {
    /**
     * Sent as "page" in every list request.
     */
    private int page = 1;
    /**
     * Rows from the last successful parse; MyTask also returns this list.
     */
    private List<SysNoticeBean.RowsBean> rows;
    private RecyclerView ex;
    private ImageButton imgBtn_back;
    private TextView tv_title;

    /**
     * Set before onLoad is called, so a second idle scroll at the end cannot start another load.
     */
    private boolean isLoading;
    /**
     * Index just past the last visible item, from the latest onScroll.
     */
    private int lastVisibleItem;
    /**
     * Server total from the last list reply; onLoad compares it with showNumber.
     */
    private int total;
    private int showNumber;
    /**
     * Shared loading dialog: created lazily on the UI thread by showProgressBar, dismissed and set
     * to null in onPostExecute, and only dismissed by the onReading paths.
     */
    private Dialog dialog;
    /**
     * Copied from MainActivity.epid in initView and sent with every request.
     */
    private String epid;
    private int totalItemCount;
    ResUtil resUtil;
    private SysnoticeRlvAdapter adapter = new SysnoticeRlvAdapter();
    private SmartRefreshLayout refreshLayout;

    /**
     * Views must exist before listeners attach and before MyTask.onPreExecute touches
     * refreshLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_notice);
        initView();
        setListener();
        // Initial load of the list.
        new MyTask().execute();

    }

    private void initView() {
        resUtil = new ResUtil();
        epid = MainActivity.epid;
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Load-more is off in both the refresh layout and the adapter, so only pull-to-refresh and
        // the scroll callbacks request data.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Pull-to-refresh reruns the same request.
                new MyTask().execute();
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_common_title_other);
        tv_title.setText("系统公告");

        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);

        ex = (RecyclerView) this.findViewById(R.id.expand_sys_notice);
        ex.setLayoutManager(new LinearLayoutManager(this));
        // The adapter built with the field is replaced here, so setListener must run after
        // initView to attach the click listener to the adapter the RecyclerView actually uses.
        adapter = new SysnoticeRlvAdapter();
        ex.setAdapter(adapter);
        adapter.setEnableLoadMore(false);
    }

    private void setListener() {
        imgBtn_back.setOnClickListener(this);

        //条目的点击事件处理
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The data comes from the adapter passed to the callback, which is the one
                // attached to the list.
                SysNoticeBean.RowsBean bean = (SysNoticeBean.RowsBean) adapter.getData().get(position);
                // A MSGTYPE with no case below does nothing on tap.
                switch (bean.getMSGTYPE()) {
                    case "0":
                        if (bean.getRDBJ().equals("0")) {//未读就提交到后台让后台修改未读标记为已读
                            // Marking runs on its own thread, so the dialog below opens without
                            // waiting for the reply.
                            onReading(bean.getGGID(), bean.getMSGTYPE());
                        }
                        showDialog("系统公告", bean.getCONTENT());
                        break;

                    case "1":
                        showDialog("库存预警", bean.getCONTENT());
                        break;

                    case "2":
                        // ResUtil receives a code string and a screen title as given.
                        resUtil.startActivity(SysNoticeActivity.this, "1614", "销售对帐分析");
                        break;

                    case "3":
                        Intent intent = new Intent(SysNoticeActivity.this, MybuyActivity.class);
                        startActivity(intent);
                        break;

                    case "4":
                        resUtil.startActivity(SysNoticeActivity.this, "1301", "客户订单");
                        break;
                    case "5":
                        resUtil.startActivity(SysNoticeActivity.this, "1403", "调拨入库");
                        break;

                    case "6":
                        Intent inten = new Intent(SysNoticeActivity.this, MysellActivity.class);
                        startActivity(inten);
                        break;

                    case "7":
                        resUtil.startActivity(SysNoticeActivity.this, "1102", "采购入库");
                        break;
                }
            }
        });
    }

    /**
     * Most recently built dialog; its positive button dismisses through this field.
     */
    private SysNoticeDialog messageDialog;

    private void showDialog(String title, String content) {
        SysNoticeDialog.Builder builder = new SysNoticeDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field was assigned right after create, before any click can reach
                        // this listener.
                        messageDialog.dismiss();
                    }
                });
        messageDialog = builder.create();
        messageDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_other:
                onBackPressed();
                break;
        }

    }


    /**
     * Stores the end index of the visible window and the item count for onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        lastVisibleItem=firstVisibleItem+visibleItemCount;
        this.totalItemCount=totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Loads only when the last item is visible and scrolling has stopped; e.g. first 10, 10
        // visible gives 20, which matches a count of 20.
        if (lastVisibleItem==totalItemCount){
            if (scrollState==SCROLL_STATE_IDLE){
                if (!isLoading){
                    isLoading=true;
                    onLoad();
                }
            }
        }

    }
    private void onLoad() {
        // When showNumber equals the server total, a toast replaces the request.
        if (showNumber==total){
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        }else {
            new MyTask().execute();
        }

    }

    /**
     * Marks one notice as read on a worker thread, then reloads the list on success.
     */
    protected void onReading(String ggid, String msgtype) {
        new Thread(new Runnable() {
            private String msg;
            @Override
            public void run() {
                // Posts to the UI thread, so the dialog appears asynchronously.
                showProgressBar();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("flyang", "20150107");
                        jsonObject.put("ggid", ggid);
                        jsonObject.put("msgtype", msgtype);
                        jsonObject.put("epid", epid);
                        String response = HttpUtils.doPost("readmsglists", jsonObject, 0);
                        JSONObject json = new JSONObject(response);
                        // The whole reply text is searched for "syserror"; if found, its message
                        // is shown in a prompt dialog and result is not read.
                        if (json.toString().contains("syserror")) {
                            String syserror = json.getString("syserror");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    ShowDialog.showPromptDialog(SysNoticeActivity.this, "", "", syserror);
                                }
                            });
                            } else {
                            int result = json.getInt("result");
                            msg = json.getString("msg");
                            // Only result 1 counts as success; any other value shows the reply's
                            // msg.
                            if (result == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                    }
                                });
                                // The unread count is kept as a String on MainActivity: "3"
                                // becomes "2". A non-numeric value throws and ends in the network
                                // toast below.
                                int unread = Integer.parseInt(MainActivity.sysnoticeUnread);
                                MainActivity.sysnoticeUnread=(""+(unread-1));

                                Intent it = new Intent();
                                // Announces the change to any receiver registered for this action.
                                it.setAction("action.sysnotice.deal");
                                sendBroadcast(it);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // MyTask is executed on the UI thread, where AsyncTask
                                        // expects execute to be called.
                                        new MyTask().execute();
                                    }
                                });

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(SysNoticeActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Any failure here, including JSON parsing, ends with the network toast.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();

                            }
                        });
                    }

            }
        }).start();
    }

    /**
     * Fetches one page of notices; params are not read, and the result is null unless rows were
     * parsed.
     */
    class MyTask extends AsyncTask<String, Void, List<SysNoticeBean.RowsBean>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Ends the pull indicator as soon as the request starts, not when it completes.
            refreshLayout.finishRefresh();

        }

        @Override
        protected void onPostExecute(List<SysNoticeBean.RowsBean> result) {
            super.onPostExecute(result);
            // Setting the field to null makes the next showProgressBar build a fresh dialog.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // A null result leaves the current rows shown; otherwise setNewData replaces them
            // rather than appending.
            if (result!=null) {
                adapter.setNewData(result);
            }
        }

        @Override
        protected List<SysNoticeBean.RowsBean> doInBackground(String... params) {
            // Called from the background thread; showProgressBar hops to the UI thread itself.
            showProgressBar();
                List<SysNoticeBean.RowsBean> list=null;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("page",page);
                    jsonObject.put("rows", Constants.ROWS);
                    jsonObject.put("epid", epid);
                    jsonObject.put("levelid", MainActivity.levelid);
                    jsonObject.put("fieldlist", "a.ggid,a.notedate,a.topical,a.content");
                    String response = HttpUtils.doPost("getmsglists", jsonObject, 0); //访问接口；
                    JSONObject json = new JSONObject(response);
                    // Same "syserror" convention as in onReading; list stays null.
                    if (json.toString().contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowDialog.showPromptDialog(SysNoticeActivity.this, "", "", syserror);

                            }
                        });
                    } else {
                        // total arrives as a string and is parsed; a non-numeric value falls into
                        // the catch.
                        total = Integer.parseInt(json.getString("total"));
                        JSONArray array = json.getJSONArray("rows");
                        if (total >= 1) {
                            Gson gson = new Gson();
                            // The full reply is parsed again with Gson, and only its rows are
                            // kept.
                            SysNoticeBean sysNoticeBean = gson.fromJson(response, SysNoticeBean.class);
                            rows = sysNoticeBean.getRows();
                            list = rows;
                        } else if (total == 0 && array.length() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SysNoticeActivity.this, "无数据", Toast.LENGTH_LONG).show();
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
            return list;
        }
    }


    /**
     * Callable from any thread; reuses the existing dialog when one is held and shows it if
     * hidden.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(SysNoticeActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }
}
