/*
 * Shows a form for a new order meeting (name, address, start date, end date and remark) and posts
 * it to the server with the addomsubject action. onCreate builds the views, copies the account and
 * company fields from MainActivity's static fields, computes the signature key, and wires the
 * text-length limits and the two date listeners. MyClick routes taps: back closes the screen, each
 * date field opens a picker seeded from its Calendar, and save reads the form and sends it on a
 * worker thread. The worker shows the loading dialog through showProgressBar, and each outcome
 * posts back to the UI thread to dismiss it and report the result. On success OrderMeetActivity
 * opens and this screen finishes.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Guestvip;
import com.calsatro.skydstore.utils.AppUtility;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderMeetAddActivity extends Activity {
    private ImageButton backBtn;
    private Button saveBtn;
    private EditText guestnameTxt, remarkTxt, guestplaceTxt;// 名称，备注，地址
    private TextView startTimeTxt_zb, endTimetxt_zb;// 开始时间，结束时间
    /**
     * guestname, guestplace, startTime and endTime are copied from the views when save is tapped,
     * so the worker thread reads these strings rather than the views.
     */
    private String guestname, guestplace, phone, sex, birthday, height, hobby,
            remark, endTime, startTime;
    private Intent intent;
    // 初始日期
    private Calendar calendar = Calendar.getInstance();
    /**
     * calendar holds the last picked end date and calendar2 the last picked start date. Each one
     * seeds its own picker, so reopening a picker shows the previous choice. Both start at the
     * current time, which matches the text initView writes into the fields.
     */
    private Calendar calendar2 = Calendar.getInstance();
    private Context mContext;

    private String vtid, vtno, vtname;
    private String code;
    private String guestid;
    /**
     * Loading dialog created on the UI thread by showProgressBar and dismissed by the save result
     * callbacks; it stays null until the first save.
     */
    private Dialog dialog;
    private Guestvip guestvip;
    private String accid;// 账号id
    private String epid;// 公司id
    private String accname;// 操作人
    private String epname;
    /**
     * Signature suffix from SingatureUtil.getSingature(epid). It is computed once in onCreate and
     * appended straight after accid in the save URL.
     */
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_meet_add);
        MyApplication.listActivity.add(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        // Assigning mContext after initView causes no problem, because the text watchers that use
        // it are only added in initListener below and fire on later edits.
        mContext = this;
        accid = MainActivity.accid;
        accname = MainActivity.accname;
        epid = MainActivity.epid;
        epname = MainActivity.epname;
        key = SingatureUtil.getSingature(epid);
        // 添加监听
        initListener();
        // MyClick passes dateListener and dateListener2 to the pickers it creates, so both must be
        // set here before any date field is tapped.
        datelistener();
        datelistener2();
    }

    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.btn_back_gv_a);
        saveBtn = (Button) findViewById(R.id.btn_save_gv_a);
        guestnameTxt = (EditText) findViewById(R.id.edt_name_gv_a);
        guestplaceTxt = (EditText) findViewById(R.id.edt_name_gv_aa);
        // Both date fields start as today's date in yyyy-MM-dd, the same pattern the pickers
        // write. A save without picking therefore sends today for both dates.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        startTimeTxt_zb = (TextView) findViewById(R.id.tv_startTime_zb);
        startTimeTxt_zb.setText(df.format(new Date()));
        endTimetxt_zb = (TextView) findViewById(R.id.endtime);
        endTimetxt_zb.setText(df.format(new Date()));

        remarkTxt = (EditText) findViewById(R.id.edt_remark_gv_add);
        // 添加监听
        backBtn.setOnClickListener(new MyClick());
        endTimetxt_zb.setOnClickListener(new MyClick());
        startTimeTxt_zb.setOnClickListener(new MyClick());
        saveBtn.setOnClickListener(new MyClick());
    }

    /**
     * 添加监听
     */
    private void initListener() {

        // Caps the name at 20 characters: longer input shows a toast and is cut back to the first
        // 20. The setText call fires onTextChanged again, but at exactly 20 characters the check
        // fails, so there is no loop. Pasting 25 characters leaves 20, and setSelection puts the
        // cursor after the 20th.
        guestnameTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String str = s.toString();
                if (str.length() > 20) {
                    AppUtility.showToastMsg(mContext, "请输入少于20个字符");
                    str = str.substring(0, 20);
                    guestnameTxt.setText(str);
                    guestnameTxt.setSelection(str.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same truncation rule as the name field, with a 40-character limit for the address.
        guestplaceTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String str = s.toString();
                if (str.length() > 40) {
                    AppUtility.showToastMsg(mContext, "请输入少于40个字符");
                    str = str.substring(0, 40);
                    guestplaceTxt.setText(str);
                    guestplaceTxt.setSelection(str.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same truncation rule again, with a 200-character limit for the remark.
        remarkTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String str = s.toString();
                if (str.length() > 200) {
                    AppUtility.showToastMsg(mContext, "请输入少于200个字符");
                    str = str.substring(0, 200);
                    remarkTxt.setText(str);
                    remarkTxt.setSelection(str.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 时间监听
     */
    private void datelistener() {

        // Writes the picked end date as yyyy-MM-dd and stores it in calendar, so the next end
        // picker opens on it. DatePicker months are zero-based, so month + 1 is shown, and single
        // digits get a leading zero: month index 2 and day 5 become "-03-05".
        dateListener = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                endTimetxt_zb.setText(year + "-"
                        + (month + 1 > 9 ? month + 1 : "0" + (month + 1)) + "-"
                        + (day > 9 ? day : "0" + day));
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
            }
        };
    }

    /**
     * 时间监听
     */
    private void datelistener2() {
        // Mirror of datelistener for the start date field; it stores the pick in calendar2.
        dateListener2 = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                startTimeTxt_zb.setText(year + "-"
                        + (month + 1 > 9 ? month + 1 : "0" + (month + 1)) + "-"
                        + (day > 9 ? day : "0" + day));
                calendar2.set(Calendar.YEAR, year);
                calendar2.set(Calendar.MONTH, month);
                calendar2.set(Calendar.DAY_OF_MONTH, day);
            }
        };
    }

    /**
     * One handler for all four clickable views. The checks are independent ifs, so the clicked
     * view's id alone decides which branch runs.
     */
    class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == backBtn.getId()) {
                finish();
                // Called right after finish so that this close uses the slide-right animation
                // instead of the default one.
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }// 开始时间
            if (v.getId() == startTimeTxt_zb.getId()) {

                // Opens on calendar2, which holds the last start date chosen or today.
                DatePickerDialog dialog2 = new DatePickerDialog(
                        OrderMeetAddActivity.this, dateListener2,
                        calendar2.get(Calendar.YEAR),
                        calendar2.get(Calendar.MONTH),
                        calendar2.get(Calendar.DAY_OF_MONTH));
                dialog2.show();
            }
            if (v.getId() == endTimetxt_zb.getId()) {

                DatePickerDialog dialog = new DatePickerDialog(
                        OrderMeetAddActivity.this, dateListener, calendar
                        .get(Calendar.YEAR), calendar
                        .get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
            if (v.getId() == saveBtn.getId()) {

                // Form text is read here on the UI thread before the worker starts; the remark is
                // the exception and is read from remarkTxt inside the worker.
                guestname = guestnameTxt.getText().toString();

                guestplace = guestplaceTxt.getText().toString();
                endTime = endTimetxt_zb.getText().toString().trim();// 定货截止时间
                startTime = startTimeTxt_zb.getText().toString().trim();// 表单开始时间
                // Network work runs off the UI thread, and every result path below hands its UI
                // changes back with runOnUiThread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // showProgressBar only posts the dialog creation. The dismiss runnables
                        // posted later in this method queue behind it on the UI thread, so they
                        // run after dialog has been assigned.
                        showProgressBar();
                        try {
                        // 表单参数放在post体中提交给服务器
                        String url = Constants.HOST
                                + "action=addomsubject&";
                        // accid is followed directly by the key suffix, then lastop carries the
                        // company name (epname) URL-encoded with Uri.encode.
                        url += "accid=" + accid + key + "&lastop="+ Uri.encode(epname);
                        URI uri = URI.create(url);
                        // 日志中不输出签名
                        Log.v("lk", Constants.HOST + "action=addomsubject&accid=" + accid + "&lastop=" + epname);
                        // 发送一个post请求
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("TXT_omname", guestname));
                        params.add(new BasicNameValuePair("TXT_address",
                                guestplace));
                        params.add(new BasicNameValuePair("TXT_begindate",
                                startTime));
                        // Dates are sent as the yyyy-MM-dd text shown in the fields, not read from
                        // the Calendar objects.
                        params.add(new BasicNameValuePair("TXT_enddate", endTime));
                        params.add(new BasicNameValuePair("TXT_remark", remarkTxt
                                .getText().toString()));
                        String msg = HttpUtils.post(uri, params);
                            // A reply that is not JSON throws and ends in the catch, which closes
                            // the loading dialog and shows a message.
                            JSONObject json = new JSONObject(msg);
                            String mString = json.toString();
                            // Any reply whose text contains syserror is treated as the account
                            // being signed in on another device: the dialog closes and a prompt
                            // appears, and result is never read.
                            if (mString.contains("syserror")) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        ShowDialog.showPromptDialog(
                                                OrderMeetAddActivity.this, accid,
                                                accname, "您的账号在另一台设备登入！");

                                    }
                                });

                            } else {
                                // Otherwise result decides success, and msg carries either the new
                                // entry's id or, on failure, the text shown in the toast. A
                                // missing key throws and lands in the catch.
                                code = json.getString("result");

                                guestid = json.getString("msg");
                                Log.v("lk", json.toString());
                                // Only result "1" counts as success. Any other value shows msg in
                                // a long toast and leaves the form open.
                                if (code.equals("1")) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            Toast.makeText(OrderMeetAddActivity.this,
                                                    "添加订货会成功", Toast.LENGTH_SHORT)
                                                    .show();
                                            dialog.dismiss();
                                            guestvip = new Guestvip(guestid, guestname,
                                                    phone, vtname, vtno);
                                            // Success opens OrderMeetActivity and finishes this
                                            // screen, using the same slide animation as back.
                                            intent = new Intent();
                                            intent.setClass(OrderMeetAddActivity.this,
                                                    OrderMeetActivity.class);
                                            startActivity(intent);
                                            finish();

                                            overridePendingTransition(
                                                    R.anim.push_right_in,
                                                    R.anim.push_right_out);
                                        }
                                    });

                                } else {
                                    // 数据插入失败
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    OrderMeetAddActivity.this,
                                                    guestid, Toast.LENGTH_LONG).show();
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // A network failure, a non-JSON reply or a missing result/msg key all
                            // end here with the same toast.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(OrderMeetAddActivity.this,
                                            "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Posts the creation of a fresh loading dialog to the UI thread and stores it in dialog.
     * Because it only posts, the worker thread can call it.
     */
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(OrderMeetAddActivity.this);
                dialog.show();
            }
        });
    }

    /***********
     * 声明时间
     **********/
    private DatePickerDialog.OnDateSetListener dateListener2,// 开始日期
            dateListener;// 结束日期
}
