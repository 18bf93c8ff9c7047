/*
 * Shows a member-management dashboard. On creation it copies session values from MainActivity's
 * static fields, finds and wires the views, and starts MyTask. MyTask posts a "totalvippage"
 * request off the UI thread, then on the UI thread fills the total text views and draws a pie
 * chart of each member type's share. Clicks first pass a balance check on balcurr and then open
 * the member-archive, member-type or birthday screens. getDevicesIMEI runs a "devicevalid" check
 * on a plain thread and opens those same screens on success. The loading dialog field is shared by
 * background work and UI callbacks: showProgressBar creates or reuses it, and each completion path
 * dismisses it and sets it to null.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.DragTopLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//会员管理主界面

public class MemberManageActivity extends BaseActivity {


    private RelativeLayout re_hylx;

    private RelativeLayout re_xfpc;

    private RelativeLayout re_hyhyd;

    private RelativeLayout re_ggtz;

    private RelativeLayout re_hyhf;

    private RelativeLayout re_srtx;

    private RelativeLayout re_yysy;

    private RelativeLayout re_shfw;

    private TextView tv_totalvip;

    private TextView tv_byhyxfrc;

    private TextView tv_byxfsl;

    private TextView tv_byxf;

    private TextView tv_byxzhys;

    private TextView tv_byxfds;

    private TextView tv_hyhyd;

    private TextView tv_srtx;

    private TextView tv_srtx_text;

    private TextView tv_xzhysqs;

    private RelativeLayout re_yhda;

    private ImageButton ibtn_back;

    private TextView tv_title;

    /**
     * Reused holder for the Intent of whichever screen is being opened; each navigation branch
     * overwrites it.
     */
    private Intent it;
    /**
     * Session values copied from MainActivity in initView; balcurr is read as an integer balance
     * by onClick.
     */
    private String accid, accname,epid;
    /**
     * progid is assigned in onClick before navigation and read by getDevicesIMEI when it builds
     * its request, so it must be set before that method runs.
     */
    private String progid,levelid,balcurr,houseid;
    /**
     * Loading dialog shared between threads; null means none is showing, and every completion path
     * dismisses it and resets it to null.
     */
    private Dialog dialog;
    /**
     * Count parsed from result[8] in onPostExecute; it stays 0 if the user opens a screen before
     * MyTask finishes.
     */
    private int newsvipnum;
    private String srdays;
    private String imei2= MyApplication.imei;//android 机器imei


    /**
     * Each entry is {type name, count as text}, in the server's order; setData uses the list index
     * as the slice index and the label index.
     */
    private List<String[]> vipType = new ArrayList<String[]>();
    private PieChart mChart;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_manage);
        // initView must run before setListener, because the listeners are attached to views found
        // there. The task starts last because onPostExecute writes into those views.
        initView();
        setListener();

        MyTask task = new MyTask();
        task.execute();
    }

    private void initView() {
        // Static session fields copied from MainActivity; a value that was never set there arrives
        // here as null.
        accid = MainActivity.accid;
        accname = MainActivity.accname;
        epid  =MainActivity.epid;
        levelid =MainActivity.levelid;
        balcurr=MainActivity.balcurr;
        houseid=MainActivity.houseid;

        ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
        re_yhda = (RelativeLayout) findViewById(R.id.rlyt01);
        re_hylx = (RelativeLayout) findViewById(R.id.rlyt02);
        re_xfpc = (RelativeLayout) findViewById(R.id.rlyt03);
        re_hyhyd = (RelativeLayout) findViewById(R.id.rlyt04);
        re_ggtz = (RelativeLayout) findViewById(R.id.rlyt05);
        re_hyhf = (RelativeLayout) findViewById(R.id.rlyt06);
        re_srtx = (RelativeLayout) findViewById(R.id.rlyt07);
        re_yysy = (RelativeLayout) findViewById(R.id.rlyt08);
        re_shfw = (RelativeLayout) findViewById(R.id.rlyt09);
        // Four of the entries are hidden; setListener still attaches listeners to them, but GONE
        // views receive no clicks.
        re_ggtz.setVisibility(View.GONE);
        re_hyhf.setVisibility(View.GONE);
        re_yysy.setVisibility(View.GONE);
        re_shfw.setVisibility(View.GONE);


        tv_totalvip = (TextView) findViewById(R.id.tv_totalvip);
        tv_byxf = (TextView) findViewById(R.id.tv_byxf);
        tv_byxfds = (TextView) findViewById(R.id.tv_byxfds);
        tv_byxfsl = (TextView) findViewById(R.id.tv_byxfsl);
        tv_byhyxfrc = (TextView) findViewById(R.id.tv_byhyxfrc);
        tv_hyhyd = (TextView) findViewById(R.id.tv_hyhyd);
        tv_byxzhys = (TextView) findViewById(R.id.tv_byxzhys);
        tv_srtx = (TextView) findViewById(R.id.tv_srtx);
        tv_srtx_text = (TextView) findViewById(R.id.tv_srtx_text);
        tv_xzhysqs = (TextView) findViewById(R.id.tv_xzhysqs);

        final DragTopLayout topLayout = (DragTopLayout) findViewById(R.id.dtly1);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_group);

        initPieChart();
        // On every touch, the drag layout may only be dragged while the scroll view sits at its
        // top. Returning false lets the ScrollView still handle the event itself.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                topLayout.setTouchMode(isScrollViewAttach(scrollView));
                return false;
            }
        });
    }

    /**
     * True when no scroll view is given or it is at the top, e.g. scrollY 0 gives true and scrollY
     * 120 gives false.
     */
    public boolean isScrollViewAttach(ScrollView scrollView) {
        return scrollView == null || scrollView.getScrollY() <= 0;
    }

    private void initPieChart() {
        mChart = (PieChart) findViewById(R.id.chart1);
        mChart.setHoleColor(Color.rgb(235, 235, 235));
        // A hole radius of 0 means no opaque hole is drawn, even though hole drawing is enabled;
        // only the 30% transparent circle shows.
        mChart.setHoleRadius(0f);
        mChart.setTransparentCircleRadius(30f);
        mChart.setDescription("");
        mChart.setNoDataTextDescription("无数据");
        mChart.setNoDataText("");
        mChart.setDrawCenterText(false);
        mChart.setDrawHoleEnabled(true);
        mChart.setRotationAngle(0);
        mChart.setDrawSliceText(false);
        mChart.setRotationEnabled(false);
        // With percent values on, the chart shows each slice as its share of the sum of all
        // entries. For counts 30 and 10 with totalvip 40, the entries 0.75 and 0.25 display as 75%
        // and 25%.
        mChart.setUsePercentValues(true);
        mChart.animateXY(1500, 1500);
        mChart.animateX(1800);
        mChart.animateY(1800);
        mChart.animateXY(1800, 1800);
        // The legend text size is set twice; the later call wins, so legend labels are drawn at
        // size 12.
        Legend l = mChart.getLegend();
        l.setYOffset(0);
        l.setYEntrySpace(0);
        l.setTextSize(8f);
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setTextColor(Color.rgb(0xff, 0x79, 0));
        l.setTextSize(12f);
        l.setXOffset(14f);
    }

    /**
     * Builds one slice per vipType entry, with each value being that type's count divided by
     * totalvip. If totalvip is 0, the float division gives Infinity or NaN rather than throwing.
     */
    private void setData(int totalvip) {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < vipType.size(); i++) {
            // A non-numeric count throws NumberFormatException here, on the UI thread inside
            // onPostExecute, outside any catch.
            int num = Integer.parseInt(vipType.get(i)[1]);
            yVals1.add(new Entry((float) num / totalvip, i));
        }
        for (int i = 0; i < vipType.size(); i++) {
            xVals.add(vipType.get(i)[0]);
        }
        PieDataSet set1 = new PieDataSet(yVals1, "");
        set1.setSliceSpace(0f);
        set1.setColors(ColorTemplate.JOYFUL_COLORS);
        // Labels are paired with slices by index, so xVals.get(i) names the slice built from
        // vipType.get(i).
        PieData data = new PieData(xVals, set1);
        data.setValueTextSize(14f);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextColor(getResources().getColor(R.color.white));
        mChart.setData(data);
        // Clears any highlighted slice from a previous data set before redrawing.
        mChart.highlightValues(null);
        mChart.animateX(1500);
        mChart.invalidate();
    }

    private void setListener() {
        // Every clickable entry routes to this activity's onClick, which tells them apart by view
        // id.
        ibtn_back.setOnClickListener(this);

        re_hyhf.setOnClickListener(this);
        re_ggtz.setOnClickListener(this);
        re_hyhyd.setOnClickListener(this);
        re_hylx.setOnClickListener(this);
        re_shfw.setOnClickListener(this);
        re_srtx.setOnClickListener(this);
        re_xfpc.setOnClickListener(this);
        re_yhda.setOnClickListener(this);
        re_yysy.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MainActivity.vipnum is updated by onPostExecute. On first start, onResume runs before
        // the task finishes, so the stored value shows until fresh data replaces it.
        String newvipnum = MainActivity.vipnum;
        if(TextUtils.isEmpty(newvipnum)){
            newvipnum="0";
        }
        tv_xzhysqs.setText("("+newvipnum+")");
    }

    @Override
    public void onClick(View v) {
        // The back button is handled before the balance check; with no balance or a balance of
        // 0 or less, every other view is blocked. A non-numeric balcurr makes parseInt throw.
        if (v.getId() == R.id.ibtn_back) {
            onBackPressed();
            return;
        }
        if (balcurr==null||balcurr.equals("")) {
            Toast.makeText(MemberManageActivity.this, "获取余额失败,请重新登入使用!", Toast.LENGTH_SHORT).show();
            return;
        }

        int money=Integer.parseInt(balcurr);

        // A balance of 1 to 10 only warns and still continues to the switch. For example, balcurr
        // "5" shows the warning and then navigates, while "0" or "-3" stops here.
        if(money<=0){
            Toast.makeText(MemberManageActivity.this, "您的枫杨果已消耗完毕,请充值后再使用!", Toast.LENGTH_SHORT).show();
            return;
        }else if(money>0&&money<=10){
            Toast.makeText(MemberManageActivity.this, "您的枫杨果即将消耗完毕,请尽快充值!", Toast.LENGTH_SHORT).show();
        }

        switch (v.getId()) {
            case R.id.ibtn_back:
                onBackPressed();
                break;
            case R.id.housenotice:
                Toast.makeText(MemberManageActivity.this, "此项功能即将上线，敬请关注！", Toast.LENGTH_SHORT).show();
                break;

            case R.id.rlyt02://会员类型

                // progid is recorded for this entry, but this branch opens the screen directly
                // without a device check.
                progid="1805";
                it = new Intent(MemberManageActivity.this, GuestTypeActivity.class);

                startActivity(it);
                break;
            case R.id.rlyt01://会员档案

                progid="1804";
                it = new Intent(MemberManageActivity.this, GuestvipActivity.class);
                // Passes 0 if MyTask has not yet filled newsvipnum.
                it.putExtra("newsvipnum", newsvipnum);
                startActivity(it);
                break;
            case R.id.rlyt07:
                // tv_srtx holds result[7], the birthday-member count set in onPostExecute. Empty
                // or "0" means there is no one to list, so navigation is cancelled.
                srdays =  tv_srtx.getText().toString();
                if(TextUtils.isEmpty(srdays)||srdays.equals("0")){
                    Toast.makeText(MemberManageActivity.this, "近期内无人过生日！", Toast.LENGTH_SHORT).show();
                    return;
                }

                progid="1804";
                it = new Intent(MemberManageActivity.this, GuestvipActivity.class);
                // 将新增申请会员数传递到会员详情界面
                it.putExtra("newsvipnum", newsvipnum);
                // Non-numeric text in tv_srtx would throw NumberFormatException here on the UI
                // thread.
                it.putExtra("srdays", Integer.parseInt(srdays));
                startActivity(it);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the enterprise id, device id and current progid to "devicevalid", then acts on the
     * reply. The id selects which screen to open after a successful check, using the same view ids
     * as onClick.
     */
    private void getDevicesIMEI(final int id) {
        new Thread(new Runnable() {
            private Intent it;
            private String msg;
            @Override
            public void run() {
                // Posts to the UI thread, so the dialog may appear only after the request has
                // already started.
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("epid", epid);
                    jsonObject.put("deviceno", imei2);
                    jsonObject.put("progid", progid);
                    String response = HttpUtils.doPost("devicevalid", jsonObject,0);
                    JSONObject json = new JSONObject(response);
                    String result = json.getString("result");
                    msg = json.getString("msg");
                    // 设备验证通过
                    if (result.equals("1")) {
                        // 关闭提示框
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        if (id == R.id.rlyt01) {
                            it = new Intent(MemberManageActivity.this, GuestvipActivity.class);
                            // 将新增申请会员数传递到会员详情界面
                            it.putExtra("newsvipnum", newsvipnum);
                            startActivity(it);
                        } else if (id == R.id.rlyt02) {
                            it = new Intent(MemberManageActivity.this, GuestTypeActivity.class);
                            startActivity(it);
                        } else if (id == R.id.rlyt07) {
                            it = new Intent(MemberManageActivity.this, GuestvipActivity.class);
                            // 将新增申请会员数传递到会员详情界面
                            it.putExtra("newsvipnum", newsvipnum);
                            // srdays must already hold numeric text from an earlier onClick on the
                            // birthday entry; null or non-numeric text throws and lands in the
                            // catch below.
                            it.putExtra("srdays", Integer.parseInt(srdays));
                            startActivity(it);
                        }
                    // 设备验证未通过
                    } else {
                        // 关闭提示框
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // Each check below is independent, so a msg containing several phrases
                        // shows several prompt dialogs; a msg matching none shows nothing.
                        String message;
                        // 授权异常
                        if (result.equals("0") && msg.contains("您的授权出现异常")) {
                            message = "您的授权出现异常,请重新登录！";
                            showToast(message);
                        }
                        // 账号已在其他机器上登陆
                        if (result.equals("0") && msg.contains("您已在另外的设备登录")) {
                            message = "您已在另外的设备登录！";
                            showToast(message);
                        }
                        // 授权过期
                        if (result.equals("0") && msg.contains("您的授权已过期")) {
                            message = "您的授权已过期，请重新登录！";
                            showToast(message);
                        }
                        // 功能未授权
                        if(msg.contains("该功能未授权")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MemberManageActivity.this, "该功能未授权", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any failure lands here, including a missing "result" or "msg" key or a bad
                    // srdays, and is reported as a network problem.
                    e.printStackTrace();
                    // 关闭提示框
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MemberManageActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 在子线程中显示提示框
     */
    public void showToast(final String msg) {
        // Posts to the UI thread, so it can be called from background threads. It shows a prompt
        // dialog that carries the account id and name, not a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowDialog.showPromptDialog(MemberManageActivity.this, accid, accname, msg);
            }
        });
    }

    /**
     * 显示加载框
     */
    public void showProgressBar() {
        // Reuses the existing dialog if there is one; otherwise it creates one, so repeated calls
        // keep a single dialog in the field.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.show();
                } else {
                    dialog = LoadingDialog.getLoadingDialog(MemberManageActivity.this);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Fetches the dashboard totals in the background. It yields a 10-element String[] in a fixed
     * order, or null on any error, a syserror reply, or a result other than 1.
     */
    class MyTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            // Runs on the UI thread; the dialog is closed whether or not data arrived.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            // On null the text views keep their layout text and no chart data is set.
            if (result != null) {

                // The index mapping follows the array built at the end of doInBackground, e.g.
                // result[7] is BIRTHDAYVIPNUM and result[9] is SRDAYS.
                tv_totalvip.setText(result[0]);
                tv_byxzhys.setText(result[1]);
                tv_byxf.setText(result[2]);
                tv_byxfsl.setText(result[3]);
                tv_byxfds.setText(result[4]);
                tv_byhyxfrc.setText(result[5]);
                tv_hyhyd.setText(result[6]);
                tv_srtx.setText(result[7]);
                tv_srtx_text.setText("近" + result[9] + "日会员过生日人数");
                // A new-applicant count is stored in MainActivity.vipnum as text so that onResume
                // can show it. A broadcast with action "action.leftmenu.notification" then lets
                // receivers refresh their count.
                if (!TextUtils.isEmpty(result[8])) {
                    tv_xzhysqs.setText("("+result[8]+")");
                    newsvipnum = Integer.parseInt(result[8]);
                    MainActivity.vipnum=""+newsvipnum;
                    Intent it=new Intent();
                    it.setAction("action.leftmenu.notification");
                    sendBroadcast(it);
                }

                // The chart is built last; a non-numeric total throws here after the text views
                // are already filled.
                int totalvip = Integer.parseInt(result[0]);
                setData(totalvip);
            }
        }

        @Override
        protected String[] doInBackground(String... params) {
            // Called off the UI thread; showProgressBar posts the dialog work back to the UI
            // thread.
            showProgressBar();

            String[] ss = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                String response = HttpUtils.doPost("totalvippage", jsonObject,0);
                JSONObject json = new JSONObject(response);
                // The check searches the whole serialized reply, so it also matches the word
                // inside any value. If no "syserror" key exists, getString throws and the catch
                // shows the network toast.
                String mString = json.toString();
                if(mString.contains("syserror")){
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(MemberManageActivity.this, "", "", syserror);
                        }
                    });
                    // Returns null so onPostExecute skips the display; the prompt dialog shows the
                    // server's message text.
                    return ss;
                }

                int result = json.getInt("result");
                if (result == 1) {

                    // Type entries are appended to the shared list. A failure partway through
                    // leaves the earlier entries in place while ss stays null.
                    JSONArray jsonArray = json.getJSONArray("viptypelist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String vtname = jsonArray.getJSONObject(i).getString("VTNAME");
                        String num = jsonArray.getJSONObject(i).getString("NUM");
                        String[] s = new String[]{vtname, num};
                        vipType.add(s);
                    }

                    String totalvipnum = json.getString("TOTALVIPNUM");
                    String newvipnum = json.getString("NEWVIPNUM");
                    String newsvipnum = json.getString("NEWSQVIPNUM");
                    String vipxscurr = json.getString("VIPXSCURR");
                    String vipxsamt = json.getString("VIPXSAMT");
                    String vipxsnum = json.getString("VIPXSNUM");
                    String vipnum = json.getString("VIPNUM");
                    String vipactive = json.getString("VIPACTIVE");
                    String birthdayvipnum = json.getString("BIRTHDAYVIPNUM");
                    String srdays = json.getString("SRDAYS");

                    // The order here defines result[0] to result[9] in onPostExecute: totals, new
                    // members, sales figures, activity, birthday count, new applicants, then the
                    // birthday window in days.
                    ss = new String[]{totalvipnum, newvipnum, vipxscurr, vipxsamt, vipxsnum, vipnum, vipactive, birthdayvipnum, newsvipnum, srdays};
                }
            } catch (Exception e) {
                // Any failure, whether network, JSON parsing or a missing key, shows the network
                // toast, and ss is returned as null.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                    }
                });

            }
            return ss;
        }

    }

}
