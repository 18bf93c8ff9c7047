/*
 * Provides the filter screen for return applications: it restores saved criteria from the
 * "applyFilter" preferences, lets the user choose dates, a customer and a ware, and on query
 * returns them to the caller. The query list goes back with result code 3, together with a state
 * flag from the radio group, and the same criteria are written back to preferences. The customer
 * and ware helper screens report back through onActivityResult, which sets custid and wareid
 * alongside the visible text. MyTask fetches the server date at startup; it fills empty date
 * fields and is reused when the criteria are cleared. The field tag coordinates programmatic and
 * typed changes to the ware text so that wareid is dropped only on user edits.
 */
package com.calsatro.skydstore.activity.Sell.clientReturn;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 筛选条件
 */
public class ApplyOfReturnFilterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {


    private TextView tv_title;
    private Button btn_chaxun, btn_clear;
    private EditText et_handno, et_shangpin, et_remark;
    private TextView tv_startDate, tv_endDate, tv_cust;

    private Calendar calendar;
    private DatePickerDialog dialog;
    private DatePickerDialog.OnDateSetListener dateListener1;
    private DatePickerDialog.OnDateSetListener dateListener2;
    private ImageButton imgBtn_back, imgBtn_warehelp;
    private Dialog dialog2;//进度条
    /**
     * Set to 1 just before the ware text is changed from code, so the next afterTextChanged
     * consumes the flag instead of blanking wareid.
     */
    private int tag;
    private RadioGroup rdg;
    private RelativeLayout re_cust, re_handno, re_shop;
    private LinearLayout llyt_remark;
    /**
     * Start date restored from preferences; when it is empty, MyTask fills both date fields with
     * the server date.
     */
    private String startDate;
    /**
     * Id of the chosen customer, set only from the customer helper result; sent with a query only
     * when non-empty, and null after clearing.
     */
    private String custid;
    private SharedPreferences sp;
    private String serverDate;
    /**
     * Id of the ware chosen in the helper; reset to "" whenever the user edits the ware text by
     * hand.
     */
    private String wareid;
    /**
     * 0 = uncommitted, 1 = committed, 2 = all; kept in step with the radio group by
     * onCheckedChanged and defaulting to 2.
     */
    private int statetag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wareouth_filter);
        // initView fills the fields before setListener attaches the text watcher and radio
        // listener, so restoring the ware text does not wipe the restored wareid.
        initView();
        setListener();
        getDatePickerlistener();
        // Started last because onPostExecute writes into the date views built by initView and
        // reads startDate loaded there.
        new MyTask().execute(new String[]{});
    }

    /**
     * 初始化
     */
    private void initView() {

        calendar = java.util.Calendar.getInstance();

        tv_title = (TextView) findViewById(R.id.tv_common_title_other);
        tv_title.setText("筛选条件");
        tv_cust = (TextView) findViewById(R.id.tv_wareouth_filter_provideName);
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
        imgBtn_warehelp = (ImageButton) findViewById(R.id.img_wareouth_filter_huohao);
        tv_startDate = (TextView) findViewById(R.id.tv_wareouth_filter_startDate);
        tv_endDate = (TextView) findViewById(R.id.tv_wareouth_filter_endDate);
        et_handno = (EditText) findViewById(R.id.et_wareouth_filter_zibianhao);
        et_shangpin = (EditText) findViewById(R.id.et_wareouth_filter_huohao);
        re_shop = (RelativeLayout) findViewById(R.id.re_wareouth_filter_house);
        re_handno = (RelativeLayout) findViewById(R.id.re_wareouth_filter_handno);
        re_cust = (RelativeLayout) findViewById(R.id.re_wareouth_filter_cust);


        re_shop.setVisibility(View.GONE);
        llyt_remark = (LinearLayout) findViewById(R.id.llyt_wareouth_filter_remark);
        et_remark = (EditText) findViewById(R.id.et_wareouth_filter_remark);
        llyt_remark.setVisibility(View.VISIBLE);


        btn_chaxun = (Button) findViewById(R.id.btn_wareouthfilter_chaxun);
        btn_clear = (Button) findViewById(R.id.btn_wareouthfilter_clear);

        rdg = (RadioGroup) findViewById(R.id.rdg_filter);


        // Keys and defaults mirror what the query button writes, so reopening the screen shows the
        // last submitted criteria.
        sp = getSharedPreferences("applyFilter", Context.MODE_PRIVATE);
        startDate = sp.getString("startdate", "");
        String endDate = sp.getString("enddate", "");
        String handno = sp.getString("handno", "");
        wareid = sp.getString("wareid", "");
        String wareno = sp.getString("wareno", "");
        custid = sp.getString("custid", "");
        String custname = sp.getString("custname", "");
        statetag = sp.getInt("statetag", 2);

        String remark = sp.getString("remark", "");

        tv_startDate.setText(startDate);
        tv_endDate.setText(endDate);
        tv_cust.setText(custname);
        et_handno.setText(handno);
        et_shangpin.setText(wareno);
        et_remark.setText(remark);
        // Runs before the radio listener is attached, so statetag keeps its saved value; any value
        // outside 0..2 just shows "all" checked.
        switch (statetag) {
            case 0:
                rdg.check(R.id.rbt_filter_uncommit);
                break;
            case 1:
                rdg.check(R.id.rbt_filter_committed);
                break;
            case 2:
                rdg.check(R.id.rbt_filter_all);
                break;
            default:
                rdg.check(R.id.rbt_filter_all);
                break;
        }
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        imgBtn_warehelp.setOnClickListener(this);

        re_cust.setOnClickListener(this);

        btn_chaxun.setOnClickListener(this);
        btn_clear.setOnClickListener(this);

        tv_startDate.setOnClickListener(this);
        tv_endDate.setOnClickListener(this);

        // The activity itself is the text watcher; its afterTextChanged uses tag to tell picked
        // values from typed ones.
        et_shangpin.addTextChangedListener(this);
        rdg.setOnCheckedChangeListener(this);
    }

    /**
     * 按钮按下
     *
     * @param v
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_other://返回按钮

                onBackPressed();
                break;
            case R.id.tv_wareouth_filter_startDate://起始日期
                // The field holds year-MM-dd text; a month part of 03 becomes Calendar month 2
                // because Calendar months are zero-based.
                String startDate = tv_startDate.getText().toString();
                if (TextUtils.isEmpty(startDate)) {
                    // With an empty field, the shared calendar is set to its own fields, so the
                    // picker opens on whatever date it last held (initially now).
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    String[] s = startDate.split("\\-");
                    int year = Integer.parseInt(s[0]);
                    int month = Integer.parseInt(s[1]);
                    int day = Integer.parseInt(s[2]);
                    calendar.set(year, month - 1, day);
                }

                // dateListener1 writes the picked date back into tv_startDate in the same format
                // parsed above.
                dialog = new DatePickerDialog(this, dateListener1, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;

            case R.id.tv_wareouth_filter_endDate://结束日期
                String endDate = tv_endDate.getText().toString();
                if (TextUtils.isEmpty(endDate)) {
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    String[] s = endDate.split("\\-");
                    int year = Integer.parseInt(s[0]);
                    int month = Integer.parseInt(s[1]);
                    int day = Integer.parseInt(s[2]);
                    calendar.set(year, month - 1, day);
                }
                dialog = new DatePickerDialog(this, dateListener2, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;

            case R.id.re_wareouth_filter_house://仓库帮助
                Intent it1 = new Intent(this, HouseHelpActivity.class);
                startActivityForResult(it1, 0);
                break;
            case R.id.re_wareouth_filter_cust://客户帮助

                // The customer helper's choice returns with result code 31.
                Intent it2 = new Intent(this, CustomerHelpActivity.class);
                it2.putExtra("isVisible", true);
                startActivityForResult(it2, 0);
                break;
            case R.id.img_wareouth_filter_huohao://商品

                // The current ware text is passed on as a starting value; a chosen ware returns
                // with result code 1.
                String wareno4 = et_shangpin.getText().toString();
                Intent it4 = new Intent(this, WarecodeHelpActivity.class);
                it4.putExtra("wareno", wareno4);
                startActivityForResult(it4, 0);
                break;
            case R.id.btn_wareouthfilter_chaxun://查询
                String startDate2 = tv_startDate.getText().toString();
                String endDate2 = tv_endDate.getText().toString();
                String custname = tv_cust.getText().toString();
                String wareno2 = et_shangpin.getText().toString();
                // Handno and remark are trimmed and all inner spaces removed, e.g. " A 12 "
                // becomes "A12".
                String handno = et_handno.getText().toString().trim().replace(" ", "");
                String remark = et_remark.getText().toString().trim().replace(" ", "");
                // Pairs of key and value: mindate and maxdate are always included even when empty,
                // while every other pair is added only when non-empty.
                List<String[]> listFiter = new ArrayList();
                listFiter.add(new String[]{"mindate", startDate2});
                listFiter.add(new String[]{"maxdate", endDate2});
                if (!TextUtils.isEmpty(custid)) {
                    listFiter.add(new String[]{"custid", custid});
                }

                if (!TextUtils.isEmpty(handno)) {
                    listFiter.add(new String[]{"handno", handno});
                }
                if (!TextUtils.isEmpty(wareid)) {
                    listFiter.add(new String[]{"wareid", wareid});
                }
                if (!TextUtils.isEmpty(wareno2)) {
                    listFiter.add(new String[]{"wareno", wareno2});
                }

                if (!TextUtils.isEmpty(remark)) {
                    listFiter.add(new String[]{"remark", remark});
                }


                Intent it3 = new Intent();
                // The ArrayList is passed as Serializable; the caller receives result code 3 with
                // the list and statetag.
                it3.putExtra("listFilter", (Serializable) listFiter);
                it3.putExtra("statetag", statetag);
                setResult(3, it3);
                // Also stores custname, which is only display text, so the customer label can be
                // restored; commit writes synchronously before finish.
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("startdate", startDate2);
                edit.putString("enddate", endDate2);
                edit.putString("custid", custid);
                edit.putString("custname", custname);
                edit.putString("handno", handno);
                edit.putString("wareid", wareid);
                edit.putString("wareno", wareno2);
                edit.putInt("statetag", statetag);
                edit.putString("remark", remark);
                edit.commit();

                finish();
                break;
            case R.id.btn_wareouthfilter_clear://清空条件
                // Clearing empties preferences and resets both dates to serverDate, which is "" if
                // the fetch failed. Setting the ware text to "" runs afterTextChanged with tag 0,
                // and checking "all" sets statetag to 2 through onCheckedChanged.
                wareid = null;
                custid = null;
                sp.edit().clear().commit();
                tv_startDate.setText(serverDate);
                tv_endDate.setText(serverDate);
                tv_cust.setText("");
                et_handno.setText("");
                et_remark.setText("");

                et_shangpin.setText("");
                rdg.check(R.id.rbt_filter_all);
                break;

            default:
                break;
        }
    }

    /**
     * 得到结果
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every helper is started with request code 0, so the branch depends on the helper's
        // result code: 1 means a ware and 31 a customer. Any other code, such as a cancel, changes
        // nothing.
        switch (resultCode) {

            case 1://商品
                // The flag makes the following setText count as programmatic; afterTextChanged
                // resets tag to 0 and wareid is then taken from the chosen item.
                tag = 1;
                WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
                et_shangpin.setText(warecode.getWareno());
                wareid = warecode.getWareId();
                break;
            case 31://选择客户
                Customer cust = (Customer) data.getSerializableExtra("customer");
                tv_cust.setText(cust.getCustname());
                custid = cust.getCustid();
                break;
        }
    }

    /**
     * 商品条码监听的方法
     */
    public void afterTextChanged(Editable s) {
        // A typed change (tag 0) drops wareid, so the typed text is not sent together with the id
        // of a previously picked ware.
        super.afterTextChanged(s);
        if (tag == 0) {
            wareid = "";
        } else {
            tag = 0;
        }

    }

    /**
     * 日期控件监听
     */
    private void getDatePickerlistener() {

        dateListener1 = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // Formats as year-MM-dd with zero padding; monthOfYear is zero-based, so
                // monthOfYear 2 and day 5 give "-03-05", which onClick can parse back.
                tv_startDate.setText(year + "-" + ((monthOfYear + 1) > 9 ? (monthOfYear + 1) : ("0" + (monthOfYear + 1))) + "-" + ((dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth))));

            }
        };

        dateListener2 = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                tv_endDate.setText(year + "-" + ((monthOfYear + 1) > 9 ? (monthOfYear + 1) : ("0" + (monthOfYear + 1))) + "-" + ((dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth))));
            }
        };

    }

    /**
     * 显示进度条
     */
    public void showProgressBar() {
        // Called from doInBackground on a worker thread, so the dialog is created and shown on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog2 = LoadingDialog.getLoadingDialog(ApplyOfReturnFilterActivity.this);
                dialog2.show();
            }
        });
    }

    /**
     * 获取服务器时间
     */
    class MyTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hides the loading dialog opened by showProgressBar before the result is applied.
            if (dialog2.isShowing()) {
                dialog2.dismiss();
                dialog2 = null;
            }
            // A null result means the fetch failed; serverDate stays empty, so a later clear
            // blanks the date fields.
            if (result == null) {
                serverDate = "";
            } else {
                serverDate = result;
                // The date fields are filled only when no start date was restored, so saved
                // criteria are not overwritten.
                if (TextUtils.isEmpty(startDate)) {
                    tv_startDate.setText(result);
                    tv_endDate.setText(result);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            String ip = Constants.HOST_NEW_JAVA;
            // The request is the host constant with "action=serverdate" appended; the reply is
            // JSON read below.
            String url = ip + "action=serverdate";
            try {
                URI uri = URI.create(url);
                String json = HttpUtils.get(uri);
                JSONObject jo = new JSONObject(json);
                // getString throws when the key is missing, which lands in the catch and its
                // network toast; an empty value instead gets the server-time toast.
                String serverdate = jo.getString("SERVERDATE");
                if (!TextUtils.isEmpty(serverdate)) {
                    return serverdate;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "获取服务器时间出现问题", Toast.LENGTH_SHORT).show();
                        }
                    });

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

            // Both failure paths reach this point, and onPostExecute treats null as "no server
            // date".
            return null;
        }
    }

    /**
     * 获取选择的单号状态
     *
     * @param group
     * @param checkedId
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id leaves statetag unchanged.
        switch (checkedId) {
            case R.id.rbt_filter_uncommit:
                statetag = 0;
                break;
            case R.id.rbt_filter_committed:
                statetag = 1;
                break;
            case R.id.rbt_filter_all:
                statetag = 2;
                break;
        }
    }


}
