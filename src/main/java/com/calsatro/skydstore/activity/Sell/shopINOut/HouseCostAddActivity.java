/*
 * Records a new shop income or expense entry and posts it to the server. The form starts with the
 * current shop and operator. Picker screens supply the charge item, shop, settlement method and
 * department. When the screen is created, two background tasks run in a fixed order: the first
 * puts the server's date and time into the date field, and the second loads the first settlement
 * method. One shared loading dialog opens at the start of that chain and closes at its end. Save
 * and submit both run the same upload task, told apart by a mode string of "0" or "5". On success
 * it broadcasts the new record as a Paycost, and a submit also closes the screen.
 */
package com.calsatro.skydstore.activity.Sell.shopINOut;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.ChargesHelpActivity;
import com.calsatro.skydstore.activity.DepartMentHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.PaywayHelpActivity;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Paycost;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.net.URI;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseCostAddActivity extends BaseActivity {
    // 开单时间
    private EditText dateTxt;
    // 店铺名称
    private EditText houseNameTxt;
    // 结算方式
    private TextView jiesuanfangshiTxt;
    // 保存
    private Button saveBtn;
    // 提交
    private Button commitBtn;
    // 返回按钮
    private ImageButton backBtn;

    private TextView title;

    /**
     * Name of the logged-in operator, copied from MainActivity when the view is built and passed
     * into the broadcast Paycost.
     */
    private String epname;
    /**
     * Holds form values captured by checkEdit and ids set by the pickers or the startup tasks;
     * houseId and houseName start from MainActivity and may be replaced by the shop picker, and id
     * receives the record id the server returns.
     */
    private String houseName, handno, notedate, remark, houseId, payId,
            id;
    /**
     * Reused for each picker launch and again for the success broadcast.
     */
    private Intent intent;
    /**
     * Note number the server returns for the record just saved or submitted.
     */
    private String noteno;
    private Paycost paycost;
    /**
     * Charge item id and name from the charges picker; before the broadcast, cgname is rewritten
     * with the direction and settlement method appended.
     */
    private String cgid, cgname;
    /**
     * Loading dialog shared by all three background tasks; showProgressBar creates it on first
     * use, and PayWayTask or CommitTask dismisses it when they finish.
     */
    private Dialog dialog;
    private RelativeLayout paymentWayLayout, jiesuanfangshiLayout,re_department;
    private RadioGroup paymentWayGroup;
    //提交或者保存0:收入，1支出
    private int fs = 1;
    private EditText cgnameTxt, remarkTxt, handnoTxt;
    // 合计金额
    private EditText currTxt;
    private String curr;

    //部门
    private String dptid;
    private ImageView iv_department;
    private TextView tv_department;
    /**
     * Result code the department picker returns, matched in onActivityResult.
     */
    private static final int RESULTCODE_DEPARTMENT = 7;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paycost_add);
        // Keeps the soft keyboard closed when the form first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        initView();
        // Starts the startup chain; MyTask itself starts PayWayTask once the server time has
        // arrived.
        new MyTask().execute();

    }

    /**
     * Binds the form views, fills the shop from MainActivity and registers this activity as the
     * click listener for each tappable field and button; setOnClickListener(this) requires
     * BaseActivity to implement View.OnClickListener.
     */
    private void initView() {
        epname =MainActivity.epname;
        houseName = MainActivity.housename;

        houseId = MainActivity.houseid;

        title =(TextView)findViewById(R.id.tv_common_title_other);
        title.setText("增加店铺费用");
        ((RelativeLayout) findViewById(R.id.relativeLayout5)).setVisibility(View.GONE);

//		返回按钮
        backBtn = (ImageButton) findViewById(R.id.img_common_back_other);

        // 开单时间
        dateTxt = (EditText) findViewById(R.id.txt_notedate_pco_a);

        //单号
        handnoTxt = (EditText) findViewById(R.id.txt_handno_pco_a);
        // 店铺名称

        houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
        houseNameTxt.setText(houseName);
        // 收支项目
        cgnameTxt = (EditText) findViewById(R.id.txt_charges_pco_a);

        // 合计金额
        currTxt = (EditText) findViewById(R.id.txt_curr_pco_a);

        //备注
        remarkTxt = (EditText) findViewById(R.id.txt_remark_pco_a);
        // 保存
        saveBtn = (Button) findViewById(R.id.saveBtn_pco_a);
        //添加收支类型
        paymentWayLayout = (RelativeLayout) findViewById(R.id.relativeLayout25);
        // The payment-type, settlement and department rows are made visible in code, so they show
        // on this screen whatever their state in the layout.
        paymentWayLayout.setVisibility(View.VISIBLE);
        paymentWayGroup = (RadioGroup) findViewById(R.id.rgroup_paymentWay);

        //结算方式
        jiesuanfangshiLayout = (RelativeLayout) findViewById(R.id.relativeLayout26);
        jiesuanfangshiLayout.setVisibility(View.VISIBLE);

        jiesuanfangshiTxt = (TextView) findViewById(R.id.txt_jiesuanfangshi_pco_a);
        // 提交
        commitBtn = (Button) findViewById(R.id.commitBtn_pco_a);

        //部门
        re_department = (RelativeLayout) findViewById(R.id.re_paycost_department);
        iv_department = (ImageView) findViewById(R.id.iv_paycost_department);
        tv_department = (TextView) findViewById(R.id.tv_paycost_department);
        re_department.setVisibility(View.VISIBLE);
        // 设置监听事件
        jiesuanfangshiTxt.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        // Tapping the shop name opens the shop picker instead of acting as plain text entry.
        houseNameTxt.setOnClickListener(this);
        cgnameTxt.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        //点击部门
        re_department.setOnClickListener(this);

        paymentWayGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The r0 button marks income (fs 0); any other choice marks expense (fs
                        // 1), which is also the value before the user touches the group.
                        if (group.getCheckedRadioButtonId() == R.id.r0) {
                            fs = 0;
                        } else {
                            fs = 1;
                        }
                    }
                });

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code set by each picker, not on the request code, because the
        // charges, shop and settlement pickers are all started with request code 1; the codes are
        // 3 for charges, 4 for shop, 5 for settlement and 7 for department.
        switch (resultCode) {
            // 收支项目回调
            case 3:
                Charges charges = (Charges) data.getSerializableExtra("charges");
                cgid = charges.getChargesId();
                cgname = charges.getChargesName();
                cgnameTxt.setText(cgname);
                break;
            // 店铺列表回调
            case 4:
                WareHouse house = (WareHouse) data.getSerializableExtra("store");
                houseName = house.getHousename();
                houseNameTxt.setText(house.getHousename());
                houseId = house.getHouseid();
                break;
            // 结算方式回调
            case 5:
                PayWay payway = (PayWay) data.getSerializableExtra("payway");
                jiesuanfangshiTxt.setText(payway.getPayname());
                // This payId replaces the default that PayWayTask set at startup.
                payId = payway.getId();
                break;
            case RESULTCODE_DEPARTMENT:
                Salecode mSalecode = (Salecode) data
                        .getSerializableExtra("depart");
                String depart = mSalecode.getSalename();
                tv_department.setText(depart);
                dptid = mSalecode.getSaleid();
                // A department without an id cannot be sent, so the label is cleared and the user
                // is asked to choose again; dptid stays empty and is left out of the upload.
                if (TextUtils.isEmpty(dptid)) {
                    tv_department.setText("");
                    Toast
                            .makeText(HouseCostAddActivity.this,
                                    "获取部门失败,请重新选择！", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_housename_pc_a:
                intent = new Intent();
                intent.setClass(HouseCostAddActivity.this, HouseHelpActivity.class);
                // The shop picker receives shopflag 1 as an extra and answers with result code 4.
                intent.putExtra("shopflag", 1);
                HouseCostAddActivity.this.startActivityForResult(intent, 1);

                break;
            case R.id.img_common_back_other:
                onBackPressed();
                break;
            case R.id.re_paycost_department:
                Intent departIntent = new Intent(HouseCostAddActivity.this,
                        DepartMentHelpActivity.class);
                // Started with request code 0; the reply is recognised by RESULTCODE_DEPARTMENT in
                // onActivityResult.
                startActivityForResult(departIntent, 0);
                break;
            case R.id.txt_charges_pco_a:
                intent = new Intent();
                intent.setClass(HouseCostAddActivity.this, ChargesHelpActivity.class);
                HouseCostAddActivity.this.startActivityForResult(intent, 1);
                break;
            case R.id.txt_jiesuanfangshi_pco_a:
                intent = new Intent(HouseCostAddActivity.this, PaywayHelpActivity.class);
                // TAG 5 is handed to the settlement picker as an extra; its reply comes back with
                // result code 5.
                intent.putExtra("TAG", 5);
                HouseCostAddActivity.this.startActivityForResult(intent, 1);
                break;
            case R.id.saveBtn_pco_a:
                if (checkEdit()) {
                    // Save sends mode "0": the record stays editable, the form is cleared and the
                    // screen stays open for another entry.
                    new CommitTask().execute("0");
                }
                break;
            case R.id.commitBtn_pco_a:
                if (checkEdit()) {
                    // Submit asks for confirmation first, since a submitted record can no longer
                    // be changed or deleted; only the positive button starts the upload with mode
                    // "5".
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("提交之后不能修改,删除,是否确定提交？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            new CommitTask().execute("5");
                                        }
                                    }).setNegativeButton("取消", null);
                    android.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads the form fields into the values CommitTask sends, then checks shop, empty amount, zero
     * amount and charge name in that order; only the first failing check shows a toast, and it
     * returns true only when every check passes.
     */
    private boolean checkEdit() {
        boolean ss = false;
        notedate = dateTxt.getText().toString();
        cgname = cgnameTxt.getText().toString();
        curr = currTxt.getText().toString();
        remark = remarkTxt.getText().toString().trim();
        // Trims the number and removes any inner spaces, so " A 12 " becomes "A12".
        handno = handnoTxt.getText().toString().trim()
                .replace(" ", "");
        String jine = currTxt.getText().toString();
        // The shop check looks at the displayed shop name, not at houseId.
        if (houseNameTxt.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "店铺不能为空",
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(jine)) {
            Toast.makeText(getApplicationContext(), "金额不能为空",
                    Toast.LENGTH_SHORT).show();
            currTxt.setFocusable(true);
            currTxt.setFocusableInTouchMode(true);
            currTxt.requestFocus();
        } else if (jine.equals("0")) {
            Toast.makeText(getApplicationContext(), "金额不能为0", Toast.LENGTH_SHORT).show();
            currTxt.setText("");
            currTxt.setFocusable(true);
            currTxt.setFocusableInTouchMode(true);
            currTxt.requestFocus();
        } else if (cgnameTxt.getText().toString().equals("")) {
            Toast.makeText(this, "费用名称不能为空", Toast.LENGTH_SHORT).show();
        } else {
            ss = true;
        }
        return ss;
    }

    /**
     * Fetches settlement method number 0 and makes it the default: payId is set on the background
     * thread, and the name is returned to onPostExecute for the label.
     */
    class PayWayTask extends AsyncTask<String, List<String>, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Closes the loading dialog that MyTask opened, ending the startup chain.
            dialog.dismiss();
            jiesuanfangshiTxt.setText(result);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("payno", 0);
                jsonObject.put("fieldlist", "payid,payname");
                String result = HttpUtils.doPost("getpaywaybyno", jsonObject, 0);
                JSONObject object = new JSONObject(result);
                // The reply counts as an error whenever its text contains "syserror" anywhere; the
                // message is then shown on the UI thread and null is returned.
                if (object.toString().contains("syserror")) {
                    final String syserror = object.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(
                                    HouseCostAddActivity.this
                                    , "", "", syserror);
                        }
                    });
                } else {
                    int total = object.getInt("total");
                    // Only the first row is used, read by the keys PAYID and PAYNAME; with a total
                    // of 0, null is returned and payId stays unset.
                    if (total > 0) {
                        JSONArray array = object.getJSONArray("rows");
                        payId = array.getJSONObject(0).getString("PAYID");
                        return array.getJSONObject(0).getString("PAYNAME");
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

    }

    /**
     * Uploads the form in the mode given by param[0]: "0" saves and "5" submits.
     */
    class CommitTask extends AsyncTask<String, List<String>, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread after each upload attempt, success or failure, and closes the
            // dialog that doInBackground opened.
            LoadingDialog.setLoadingDialogDismiss(dialog);
        }

        @Override
        protected String doInBackground(final String... param) {
            // Called from the background thread; showProgressBar posts its dialog work to the UI
            // thread.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("handno", handno);
                jsonObject.put("notedate", notedate);
                jsonObject.put("curr", curr);
                jsonObject.put("remark", remark);
                jsonObject.put("fs", fs + "");
                // Optional ids are added only when set, so an unpicked shop, settlement method,
                // charge item or department is simply absent from the request.
                if (!TextUtils.isEmpty(houseId)) {
                    jsonObject.put("houseid", houseId);
                }
                if (!TextUtils.isEmpty(payId)) {
                    jsonObject.put("payid", payId);
                }
                if (!TextUtils.isEmpty(cgid)) {
                    jsonObject.put("cgid", cgid);
                }
                if (!TextUtils.isEmpty(dptid)) {
                    jsonObject.put("dptid", dptid);
                }
                // "5" 表示提交，"0" 表示保存
                if (("5").equals(param[0])) {
                    // statetag 1 marks the record as submitted; a save sends no statetag at all.
                    jsonObject.put("statetag", 1);
                }

                String result = HttpUtils.doPost("addhousecost", jsonObject, 0);
                JSONObject object = new JSONObject(result);
                if (object.toString().contains("syserror")) {
                    final String syserror = object.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(
                                    HouseCostAddActivity.this
                                    , "", "", syserror);
                        }
                    });
                } else {
                    int result2 = object.getInt("result");
                    // A result of 1 means success; any other value is reported to the user with
                    // the server's msg text.
                    if (result2 == 1) {
                        id = object.getString("ID");
                        noteno = object.getString("NOTENO");
                        notedate = object.getString("NOTEDATE");
                        // Keeps the first 11 characters of the returned date; a shorter value
                        // throws here and ends in the catch below, which shows the network toast.
                        notedate = notedate.substring(0, 11);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (("5").equals(param[0])) {
                                    Toast.makeText(HouseCostAddActivity.this,
                                            "提交成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(HouseCostAddActivity.this,
                                            "添加成功", Toast.LENGTH_SHORT).show();
                                }
                                // Only the text fields are cleared; cgid, payId, houseId and dptid
                                // keep their values, so a following save reuses them unless the
                                // user picks again.
                                handnoTxt.setText("");
                                cgnameTxt.setText("");
                                currTxt.setText("");
                                remarkTxt.setText("");
                            }
                        });

                        intent = new Intent();
                        intent.setAction("action_PaycostAdd");

                        // The date is already 11 characters long here, so this second cut leaves
                        // it unchanged.
                        notedate = notedate.substring(0, 11);

                        // For example, charge "Rent" with expense and settlement "Cash" gives
                        // "Rent.支出.Cash"; this combined text is the name the broadcast record
                        // carries.
                        if (fs == 0)
                            cgname = cgname + ".收入." + jiesuanfangshiTxt.getText().toString();
                        else
                            cgname = cgname + ".支出." + jiesuanfangshiTxt.getText().toString();
                        // The state flag passed to Paycost is 1 for a submit and 0 for a save,
                        // matching the statetag sent to the server.
                        if (("5").equals(param[0])) {
                            paycost = new Paycost(id, noteno, notedate,
                                    houseName, curr, cgname, 1, epname);
                        } else {
                            paycost = new Paycost(id, noteno, notedate,
                                    houseName, curr, cgname, 0, epname);
                        }
                        intent.putExtra("paycost", paycost);
                        // Listeners for action_PaycostAdd receive the new record through the
                        // paycost extra.
                        sendBroadcast(intent);
                        // Only a submit closes the screen; after a save the user stays on the
                        // cleared form.
                        if (("5").equals(param[0]))
                        {
                            finish();
                        }
                    } else {
                        final String msg = object.getString("msg");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(HouseCostAddActivity.this, msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any failure in building the request, in the HTTP call or in parsing ends here
                // and is reported as a network problem.
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return null;

        }

    }

    /**
     * Can be called from background threads because its work is posted to the UI thread. It
     * creates the shared dialog on first use and otherwise reshows it only when hidden, so
     * repeated calls never stack dialogs.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(
                            HouseCostAddActivity.this);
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
     * First step of the startup chain: fetches the server date and time for the date field, then
     * hands over to PayWayTask.
     */
    class MyTask extends AsyncTask<String, List<String>, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dateTxt.setText(result);
            // PayWayTask starts even when the time request failed and the result is null, so the
            // default settlement method still loads and the dialog still closes.
            new PayWayTask().execute();
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            // A plain GET with the action in the query string, unlike the JSON POSTs the other
            // tasks use.
            String path = Constants.HOST_NEW_JAVA + "action=serverdatetime";
            try {

                URI url = URI.create(path);

                String result = HttpUtils.get(url);

                JSONObject jsonObject = new JSONObject(result);

                String value = jsonObject.getString("SERVERDATETIME");
                // An empty time value gives a toast and a null result, and the date field is then
                // left empty.
                if (!TextUtils.isEmpty(value)) {
                    return value;
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "获取服务器时间出现问题",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }
}
