/*
 * Shows the employee management menu and a summary of attendance counts for a date range picked
 * with radio buttons, and opens the detail screens behind a per-feature device check. On create
 * and on every radio change, MyTask fetches the totals in the background and onPostExecute writes
 * the numbers, the date range and five proportional bar widths into the views. A menu click first
 * checks the balance copied from MainActivity, then stores a progid and calls getDevicesIMEI,
 * whose worker thread asks the server and starts the chosen activity on success. Both paths share
 * the single loading dialog field, which showProgressBar creates or reuses and each finishing path
 * dismisses and nulls.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.DataTools;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;

import org.json.JSONObject;

/**
 * Employee  Management Interface
 */
public class EmplManageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private ImageButton ibtn_back;
    private RelativeLayout re_kaoqin;
    private RelativeLayout re_ygda;
    private RelativeLayout re_kaoqinmx;
    private RelativeLayout re_kaoqinhz;
    private RelativeLayout re_kaoqintotal;
    private RelativeLayout re_dpfy;
    private RelativeLayout re_employe;
    /**
     * Copied from MainActivity's static fields in initView, so they hold whatever those fields
     * held when this screen was created.
     */
    private String accid, accname, epid, levelid, balcurr;
    /**
     * Read once when the activity object is built and sent as deviceno in every device check.
     */
    private String imei2 = MyApplication.imei;// imei
    /**
     * Set by onClick just before getDevicesIMEI runs, which copies it so a later click cannot
     * change a request already started.
     */
    private String progid;
    /**
     * Shared loading dialog: created or reused by showProgressBar and set to null after each
     * dismiss, so the next request builds a new one.
     */
    private Dialog dialog;
    private RadioGroup rbtn_group;
    /**
     * Range index sent to the server as dateid: 0 on create, 0 to 3 from the four radio buttons.
     */
    private int dateid;
    private TextView tv_totalnum, tv_date1, tv_date2, tv_late, tv_absenteeism, tv_holiday, tv_sick, tv_casual, tv_title;
    private FrameLayout view;
    private TextView vLate, vAbsent, vHoliday, vSick, vCasual;
    /**
     * Full bar length in pixels; each bar gets this length scaled by its count over the total.
     */
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empl_manage);
        initView();
        setListener();
        // Loads the summary for range 0, which the rbtn1 case also requests.
        new MyTask().execute(0);
    }

    private void initView() {
        accid = MainActivity.accid;
        accname = MainActivity.accname;
        epid = MainActivity.epid;
        levelid = MainActivity.levelid;
        // A null level becomes an empty string, so code using levelid can call methods on it.
        if (levelid == null) {
            levelid = "";
        }
        balcurr = MainActivity.balcurr;
        ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
        re_kaoqin = (RelativeLayout) findViewById(R.id.rlyt01);
        re_ygda = (RelativeLayout) findViewById(R.id.rlyt02);
        re_kaoqinmx = (RelativeLayout) findViewById(R.id.rlyt03);
        re_kaoqinhz = (RelativeLayout) findViewById(R.id.rlyt04);
        tv_totalnum = (TextView) findViewById(R.id.tv_totalnum);
        tv_date1 = (TextView) findViewById(R.id.tv_date1);
        tv_date2 = (TextView) findViewById(R.id.tv_date2);
        tv_late = (TextView) findViewById(R.id.tv_late);
        tv_absenteeism = (TextView) findViewById(R.id.tv_absenteeism);
        tv_holiday = (TextView) findViewById(R.id.tv_holiday);
        tv_sick = (TextView) findViewById(R.id.tv_sick);
        tv_casual = (TextView) findViewById(R.id.tv_casual);
        view = (FrameLayout) findViewById(R.id.framelayout);
        vLate = (TextView) findViewById(R.id.view1);
        vAbsent = (TextView) findViewById(R.id.view2);
        vHoliday = (TextView) findViewById(R.id.view3);
        vSick = (TextView) findViewById(R.id.view4);
        vCasual = (TextView) findViewById(R.id.view5);
        rbtn_group = (RadioGroup) findViewById(R.id.rbtn_group);
        width = DataTools.dip2px(this, 60);

    }

    private void setListener() {
        re_kaoqin.setOnClickListener(this);
        re_ygda.setOnClickListener(this);
        re_kaoqinhz.setOnClickListener(this);
        re_kaoqinmx.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        // Changing the checked radio button reloads the summary with a new range index.
        rbtn_group.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each button starts a new MyTask; an id outside these four cases leaves the summary as it
        // is.
        switch (checkedId) {
            case R.id.rbtn1:
                new MyTask().execute(0);
                break;
            case R.id.rbtn2:
                new MyTask().execute(1);
                break;
            case R.id.rbtn3:
                new MyTask().execute(2);
                break;
            case R.id.rbtn4:
                new MyTask().execute(3);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A null or empty balance skips all menu handling and asks the user to log in again.
        if (balcurr != null && !balcurr.equals("")) {
            int money = Integer.parseInt(balcurr);
            // At zero or below only the recharge message is shown and no screen opens; from 1 to
            // 10 a low-balance warning appears, but the click still goes through.
            if (money <= 0) {
                Toast.makeText(this, "您的枫杨果已消耗完毕,请充值后再使用!", Toast.LENGTH_SHORT).show();
            } else {
                if (money > 0 && money <= 10) {
                    Toast.makeText(this, "您的枫杨果即将消耗完毕,请尽快充值!", Toast.LENGTH_SHORT).show();
                }
                switch (v.getId()) {
                    case R.id.ibtn_back:
                        this.onBackPressed();
                        break;
                    case R.id.rlyt02: // Employee  Document Entry
                        // Each menu row sets its own progid, which the server checks for this
                        // device before the screen opens.
                        progid = "1901";
                        getDevicesIMEI(v.getId());
                        break;
                    case R.id.rlyt01: // Attendance List
                        progid = "1902";
                        getDevicesIMEI(v.getId());
                        break;
                    case R.id.rlyt03: // Attendance List
                        progid = "1903";
                        getDevicesIMEI(v.getId());
                        break;
                    case R.id.rlyt04: // Attendance total table
                        progid = "1904";
                        getDevicesIMEI(v.getId());

                        break;
                }
            }
        } else {
            Toast.makeText(this, "获取余额失败,请重新登入使用!", Toast.LENGTH_SHORT).show();
        }


    }

    /*
     * Checks with the server that this device may use progid, then opens the screen for the clicked item
     */
    private void getDevicesIMEI(final int id) {
        final String progid = this.progid;
        new Thread(new Runnable() {
            private String msg;

            @Override
            public void run() {
                // Runs on the worker thread; showProgressBar posts the dialog to the UI thread
                // itself.
                showProgressBar();
                // progid is captured when the thread is started, so it holds the value of the click
                // that started it.
                String url = Constants.HOST + "action=devicevalid&epid=" + epid + "&deviceno=" + imei2 + "&progid=" + progid;

                URI uri = URI.create(url);
                try {
                    String json = HttpUtils.get(uri);
                    JSONObject obj = new JSONObject(json);
                    // getString throws if result or msg is absent, which lands in the catch block
                    // and shows the network toast.
                    String result = obj.getString("result");
                    msg = obj.getString("msg");
                    // Only a result of "1" opens a screen; the clicked view id picks which
                    // activity, and each gets the account id as the "accid" extra.
                    if (result.equals("1")) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        if (id == R.id.rlyt02) {// Employee 
                            Intent emplMakeIntent = new Intent(EmplManageActivity.this, EmplActivity.class);
                            emplMakeIntent.putExtra("accid", accid);
                            startActivity(emplMakeIntent);
                        } else if (id == R.id.rlyt01) {// Attendance List
                            Intent kaoqinIntent = new Intent(EmplManageActivity.this, CheckonWorkActivity.class);
                            kaoqinIntent.putExtra("accid", accid);
                            startActivity(kaoqinIntent);
                        } else if (id == R.id.rlyt03) {// Attendance List
                            Intent kaoqinmxIntent = new Intent(EmplManageActivity.this, CheckWorkmxActivity.class);
                            kaoqinmxIntent.putExtra("accid", accid);
                            startActivity(kaoqinmxIntent);
                        } else if (id == R.id.rlyt04) {// Attendance total table
                            Intent emplkaoqinmgrIntent = new Intent(EmplManageActivity.this, WorkoutTotalActivity.class);
                            emplkaoqinmgrIntent.putExtra("accid", accid);
                            startActivity(emplkaoqinmgrIntent);
                        }
                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        String message;
                        // The message text is matched by substring; several checks can match the
                        // same msg, and each match opens its own prompt dialog through showToast.
                        if (result.equals("0") && msg.contains("您的授权出现异常")) {
                            message = "您的授权出现异常,请重新登录！";
                            showToast(message);
                        }
                        if (result.equals("0") && msg.contains("您已在另外的设备登录")) {
                            message = "您已在另外的设备登录！";
                            showToast(message);
                        }
                        if (result.equals("0") && msg.contains("您的授权已过期")) {
                            message = "您的授权已过期，请重新登录！";
                            showToast(message);
                        }
                        // Unlike the checks above, this one does not need result to be "0" and
                        // shows a plain toast instead of a prompt dialog.
                        if (msg.contains("该功能未授权")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "该功能未授权", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Network errors and JSON parse errors alike end here, with the dialog closed
                    // and a long toast.
                    e.printStackTrace();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Despite the name, shows a prompt dialog with the account id and name, and posts it to the UI
     * thread so the worker threads can call it.
     */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowDialog.showPromptDialog(EmplManageActivity.this, accid, accname, msg);
            }
        });
    }

    /*
     * Show Progress Bar
     */
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuses a dialog that has not been dismissed yet; otherwise makes a new one from
                // LoadingDialog.
                if (dialog != null) {
                    dialog.show();
                } else {
                    dialog = LoadingDialog.getLoadingDialog(EmplManageActivity.this);
                    dialog.show();
                }
            }
        });
    }


    /**
     * Loads the attendance totals for one range index. doInBackground returns seven strings: the
     * total, late, absent, casual-leave, sick-leave and holiday counts, then the date range; it
     * returns null on error or a result other than 1.
     */
    class MyTask extends AsyncTask<Integer, Void, String[]> {
        private ViewGroup.LayoutParams layoutParams;

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // The dialog is dismissed even when result is null, so a failed or rejected load does
            // not leave it showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // Null means the server error or network error was already shown, so the views keep
            // their old values.
            if (result != null) {
                tv_totalnum.setText(result[0]);
                String date = result[6];
                // A range such as "A至B" is split at the first 至: A goes to tv_date1 and B to
                // tv_date2. Without the separator, the whole text goes to tv_date1 and tv_date2 is
                // not changed.
                if (date.contains("至")) {
                    tv_date1.setText(date.substring(0, date.indexOf("至")));
                    tv_date2.setText(date.substring(date.indexOf("至") + 1, date.length()));
                } else {
                    tv_date1.setText(date);
                }
                // Indexes follow the order doInBackground filled: 3 holds KQSJNUM and 4 holds
                // KQBJNUM, so sick reads index 4 and casual reads index 3.
                int total = Integer.parseInt(result[0]);
                int kqcdnum = Integer.parseInt(result[1]);
                int kqkgnum = Integer.parseInt(result[2]);
                int kqbjnum = Integer.parseInt(result[4]);
                int kqsjnum = Integer.parseInt(result[3]);
                int kqgxnum = Integer.parseInt(result[5]);

                tv_late.setText(kqcdnum + "");
                tv_absenteeism.setText(kqkgnum + "");
                tv_holiday.setText(kqgxnum + "");
                tv_sick.setText(kqbjnum + "");
                tv_casual.setText(kqsjnum + "");

                // Stops a division by zero when there are no records; the counts are then zero
                // too, so every bar gets width 0.
                if (total == 0) {
                    total = 1;
                }
                layoutParams = vLate.getLayoutParams();
                // Example: width 120, total 20, late 5 gives round(120 * 0.25) = 30 px; the float
                // cast keeps 5/20 from becoming integer 0.
                layoutParams.width = Math.round(width * ((float) kqcdnum / total));
                vLate.setLayoutParams(layoutParams);

                layoutParams = vAbsent.getLayoutParams();
                layoutParams.width = Math.round(width * ((float) kqkgnum / total));
                vAbsent.setLayoutParams(layoutParams);

                layoutParams = vHoliday.getLayoutParams();
                layoutParams.width = Math.round(width * ((float) kqgxnum / total));
                vHoliday.setLayoutParams(layoutParams);

                layoutParams = vSick.getLayoutParams();
                layoutParams.width = Math.round(width * ((float) kqbjnum / total));
                vSick.setLayoutParams(layoutParams);

                layoutParams = vCasual.getLayoutParams();
                layoutParams.width = Math.round(width * ((float) kqsjnum / total));
                vCasual.setLayoutParams(layoutParams);
            }

        }

        @Override
        protected String[] doInBackground(Integer... params) {
            // Writes the shared dateid field from the background thread before the URL is built.
            dateid = params[0];
            // Shows the loading dialog through the UI thread, since this runs in the background.
            showProgressBar();
            String sing = SingatureUtil.getSingature("");
            // The signature string is appended right after the dateid value with no separator
            // added here.
            String url = Constants.HOST + "action=totalemplpage&dateid=" + dateid + sing;
            try {
                URI uri = URI.create(url);
                String json = HttpUtils.get(uri);
                JSONObject obj = new JSONObject(json);
                String mString = obj.toString();
                // Tests the whole JSON text, so the word syserror anywhere in the reply, even
                // inside a value, sends this down the error path.
                if (mString.contains("syserror")) {
                    final String syserror = obj.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(EmplManageActivity.this, accid, accname, syserror);
                        }
                    });
                } else {
                    // getInt throws when result is absent or not numeric, and that is handled by
                    // the catch below.
                    int result = obj.getInt("result");
                    if (result == 1) {
                        String daterange = obj.getString("daterange");
                        String kqzsnum = obj.getString("KQZSNUM");
                        String kqcdnum = obj.getString("KQCDNUM");
                        String kqkgnum = obj.getString("KQKGNUM");
                        String kqsjnum = obj.getString("KQSJNUM");
                        String kqbjnum = obj.getString("KQBJNUM");
                        String kqgxnum = obj.getString("KQGXNUM");
                        // Fixed order that onPostExecute relies on: total, late, absent, casual,
                        // sick, holiday, date range.
                        String[] mString2 = new String[7];
                        mString2[0] = kqzsnum;
                        mString2[1] = kqcdnum;
                        mString2[2] = kqkgnum;
                        mString2[3] = kqsjnum;
                        mString2[4] = kqbjnum;
                        mString2[5] = kqgxnum;
                        mString2[6] = daterange;
                        return mString2;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Reached after a syserror reply, a result other than 1, or an exception;
            // onPostExecute then only closes the dialog.
            return null;
        }
    }
}
