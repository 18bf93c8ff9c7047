/*
 * Loads one sales expense note from the server and shows it either read-only or editable, then
 * lets the user save, commit, revoke, delete or print it. `getPaycurrId` reads the note id and
 * number from the intent and starts `MyTask`. `MyTask` fills the shared fields (`lastop`,
 * `statetag`, `incomecost` and others) and picks `initView` or `initView2`. Clicks are routed
 * through `onClick` to `ModifyTask`, `DeleteTask`, picker screens or a Bluetooth print screen. A
 * successful change finishes the activity with result 5 (updated note plus list position) or 6
 * (position only). The popup and the save paths read fields that `MyTask` sets, so they depend on
 * the load having finished.
 */
package com.calsatro.skydstore.activity.Sell.income;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.ChargesHelpActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MinScanBluetoothActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Incomecost;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FilterEdit;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单据维护：点击销售费用单据的界面
 *
 */
public class IncomecostModiActivity extends BaseActivity {

    /**
     * Loading dialog shared by all three tasks: `showProgressBar` creates it on first use and each
     * task's `onPostExecute` dismisses it.
     */
    private Dialog dialog;
    private TextView title;

    private EditText notenoTxt;

    private EditText dateTxt;

    /**
     * Amount field; both init methods cap it at 8 characters.
     */
    private FilterEdit currTxt;
    private EditText cgnameTxt;

    private ImageButton optionBtn;
    private ImageButton backBtn;
    private ImageButton custnameBtn;
    private ImageButton cgnameBtn;

    private Button saveBtn;

    private EditText custnameTxt;

    private EditText remarkTxt;

    private EditText handnoTxt;

    private EditText houseNameTxt;

    private Button commitBtn;

    /**
     * Starts as the intent's `id` extra and is replaced by the `ID` column when `MyTask` reads the
     * server row.
     */
    private String id;
    private String noteno;
    private String notedate;
    private String epname;
    private String houseId;
    private String houseName;
    private String levelId;
    private String epno;
    /**
     * Set only when a customer is picked in `onActivityResult`; `ModifyTask` sends it as `custid`.
     */
    private String custid;
    private String custname;
    private String handno;
    /**
     * Set only when a charge is picked in `onActivityResult`; `ModifyTask` sends it as `cgid`.
     */
    private String cgid;
    private String cgname;
    private String curr;
    private String remark;
    /**
     * Operator who last touched the note, from the server row. It is compared with `epname` to
     * decide edit mode, delete visibility and which result code is returned.
     */
    private String lastop;
    /**
     * Starts as the intent extra (default 1) and is then replaced by the server's `STATETAG`. 1
     * leads to read-only display; 0 allows editing when the note is the operator's own.
     */
    private int statetag;
    private int isToday;

    private String code;
    private String msg;

    /**
     * Built on the first options click and reused afterwards.
     */
    private PopupWindow mPopupWindow;
    private RelativeLayout re_print;
    private RelativeLayout re_delete;
    private Intent intent;
    private Incomecost incomecost;
    /**
     * Selects the request in `ModifyTask`: 1 sends an update, 2 sends a cancel. Only the revoke
     * confirmation sets it to 2, and nothing sets it back.
     */
    private int tag = 1;

    /**
     * Row index from the caller (default 1), handed back unchanged in every result intent.
     */
    private int position;
    private RelativeLayout re_revoke;
    private String accname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No views are bound here; binding waits until `MyTask` knows which mode to show.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomecost_modi);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getPaycurrId();
    }

    /**
     * Copies the operator, level and default warehouse from `MainActivity`'s static fields, reads
     * the intent extras, then starts the load. `epname` set here is later compared with the note's
     * `lastop`.
     */
    private void getPaycurrId() {
        epname = MainActivity.epname;
        levelId = MainActivity.levelid;
        epno = MainActivity.epno;
        houseName = MainActivity.housename;
        houseId = MainActivity.houseid;
        intent = getIntent();
        id = intent.getStringExtra("id");
        noteno = intent.getStringExtra("noteno");
        // Both `position` and `statetag` fall back to 1 when the caller omits them.
        position = intent.getIntExtra("position", 1);
        statetag = intent.getIntExtra("statetag", 1);
        new MyTask().execute();
    }

    /**
     * Editable mode: binds every view and registers the activity's `onClick` for back, options,
     * both pickers, save, commit and the warehouse field.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.tv_common_title_option);
        title.setText("修改销售费用");
        optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
        backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
        custnameBtn = (ImageButton) findViewById(R.id.imgbtn_custname_imc_m);
        cgnameBtn = (ImageButton) findViewById(R.id.imgbtn_charges_imc_m);
        notenoTxt = (EditText) findViewById(R.id.txt_noteno_imc_m);
        dateTxt = (EditText) findViewById(R.id.txt_notedate_imc_m);
        handnoTxt = (EditText) findViewById(R.id.txt_handno_imc_m);
        custnameTxt = (EditText) findViewById(R.id.txt_custname_imc_m);
        cgnameTxt = (EditText) findViewById(R.id.txt_charges_imc_m);
        currTxt = (FilterEdit) findViewById(R.id.txt_curr_imc_m);
        // `FilterEdit` limits the amount to 8 characters.
        currTxt.setMaxLength(8);
        remarkTxt = (EditText) findViewById(R.id.txt_remark_imc_m);
        saveBtn = (Button) findViewById(R.id.saveBtn_imc_m);
        houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
        commitBtn = (Button) findViewById(R.id.btn_imc_m_commit);
        backBtn.setOnClickListener(this);
        custnameBtn.setOnClickListener(this);
        cgnameBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        optionBtn.setOnClickListener(this);
        // Tapping the warehouse text opens the warehouse picker, since there is no separate button
        // for it.
        houseNameTxt.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    /**
     * Read-only mode: binds the same view ids as `initView` so `MyTask` can fill them either way.
     * It disables every input and hides save, commit and both picker buttons. Only back and
     * options get listeners, so the warehouse field does nothing when tapped.
     */
    private void initView2() {
        title = (TextView) findViewById(R.id.tv_common_title_option);
        title.setText("浏览销售费用");
        optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
        backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
        custnameBtn = (ImageButton) findViewById(R.id.imgbtn_custname_imc_m);
        cgnameBtn = (ImageButton) findViewById(R.id.imgbtn_charges_imc_m);
        notenoTxt = (EditText) findViewById(R.id.txt_noteno_imc_m);
        dateTxt = (EditText) findViewById(R.id.txt_notedate_imc_m);
        handnoTxt = (EditText) findViewById(R.id.txt_handno_imc_m);
        custnameTxt = (EditText) findViewById(R.id.txt_custname_imc_m);
        houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
        cgnameTxt = (EditText) findViewById(R.id.txt_charges_imc_m);
        currTxt = (FilterEdit) findViewById(R.id.txt_curr_imc_m);
        remarkTxt = (EditText) findViewById(R.id.txt_remark_imc_m);
        saveBtn = (Button) findViewById(R.id.saveBtn_imc_m);
        commitBtn = (Button) findViewById(R.id.btn_imc_m_commit);
        handnoTxt.setEnabled(false);
        notenoTxt.setEnabled(false);
        dateTxt.setEnabled(false);
        custnameTxt.setEnabled(false);
        houseNameTxt.setEnabled(false);
        cgnameTxt.setEnabled(false);
        currTxt.setEnabled(false);
        remarkTxt.setEnabled(false);
        saveBtn.setVisibility(View.GONE);
        cgnameBtn.setVisibility(View.GONE);
        custnameBtn.setVisibility(View.GONE);
        commitBtn.setVisibility(View.GONE);
        currTxt.setMaxLength(8);
        backBtn.setOnClickListener(this);
        optionBtn.setOnClickListener(this);
    }


    /**
     * On the first call this builds the popup. Later calls only dismiss the existing instance and
     * return; `onClick` then shows the same instance again.
     */
    private void getPopuWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            return;
        } else {
            initPopupWindow();
        }
    }

    /**
     * Builds the options popup with print, delete and revoke rows, each handled in `onClick`, and
     * hides rows according to the note's state. For `statetag` 1, delete is hidden, and revoke is
     * shown only when `CommonUtils` grants permission and the note's `isToday` is 1. For
     * `statetag` 0, print is hidden, and delete stays visible only when `lastop` equals `epname`.
     * Any other `statetag` keeps the layout's default visibility.
     */
    private void initPopupWindow() {
        LayoutInflater inflater = LayoutInflater.from(IncomecostModiActivity.this);
        View popwindow = inflater.inflate(R.layout.popup_window_zn, null);
        // The final `true` makes the popup focusable, so it takes input while shown.
        mPopupWindow = new PopupWindow(popwindow, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // A non-null background together with outside-touchable lets a tap outside the popup close
        // it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        re_print = (RelativeLayout) popwindow.findViewById(R.id.re_dayin);
        re_delete = (RelativeLayout) popwindow.findViewById(R.id.re_shanchu);
        re_revoke = (RelativeLayout) popwindow.findViewById(R.id.re_revoke);
        re_delete.setOnClickListener(this);
        re_print.setOnClickListener(this);
        re_revoke.setOnClickListener(this);

        if (statetag == 1) {
            re_delete.setVisibility(View.GONE);
            if (CommonUtils.judgePermission()
                    && incomecost.getIsToday() == 1) {
                re_revoke.setVisibility(View.VISIBLE);
            }
        } else if (statetag == 0) {
            re_print.setVisibility(View.GONE);
            if (!lastop.equals(epname)) {
                re_delete.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 第一个参数是区分哪一个子activity传回来的，第二个是该activity的结果值，第三个是该activity传回来的值的载体
        switch (resultCode) {
            case 31:
                Customer customer = (Customer) data.getSerializableExtra("customer");
                // Only the picked name and id are stored; `custid` here is the value `ModifyTask`
                // sends.
                custname = customer.getCustname();
                custid = customer.getCustid();
                custnameTxt.setText(custname);
                break;
            case 3:
                Charges charges = (Charges) data.getSerializableExtra("charges");
                cgid = charges.getChargesId();
                cgname = charges.getChargesName();
                cgnameTxt.setText(cgname);
                break;
            case 4:
                WareHouse house = (WareHouse) data.getSerializableExtra("store");
                // Overwrites the warehouse loaded by `MyTask`, so the next save sends this
                // `houseId`.
                houseName = house.getHousename();
                houseId = house.getHouseid();
                houseNameTxt.setText(houseName);
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_housename_pc_a:
                intent = new Intent(this, HouseHelpActivity.class);
                // `shopflag` 1 is passed to the warehouse picker; its meaning is decided by
                // `HouseHelpActivity`.
                intent.putExtra("shopflag", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.imgbtn_custname_imc_m:
                intent = new Intent();
                intent.setClass(IncomecostModiActivity.this, CustomerHelpActivity.class);
                // `isVisible` true is passed to the customer picker; its effect lives in
                // `CustomerHelpActivity`.
                intent.putExtra("isVisible", true);
                startActivityForResult(intent, 1);
                break;
            case R.id.imgbtn_charges_imc_m:
                intent = new Intent();
                intent.setClass(IncomecostModiActivity.this, ChargesHelpActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.saveBtn_imc_m:
                // Save reads the inputs and then checks, in this order: customer name empty,
                // amount empty, amount exactly "0", charge name empty. The first failure shows a
                // toast and stops. The amount checks also move focus to the amount field.
                notedate = dateTxt.getText().toString();
                handno = handnoTxt.getText().toString();
                curr = currTxt.getText().toString();
                remark = remarkTxt.getText().toString();
                custname = custnameTxt.getText().toString();
                String curr = currTxt.getText().toString();
                if (TextUtils.isEmpty(custname)) {
                    Toast.makeText(IncomecostModiActivity.this, "客户不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(curr)) {
                    Toast.makeText(IncomecostModiActivity.this, "金额不能为空", Toast.LENGTH_SHORT).show();
                    currTxt.setFocusable(true);
                    currTxt.setFocusableInTouchMode(true);
                    currTxt.requestFocus();
                } else if (curr.equals("0")) {
                    Toast.makeText(IncomecostModiActivity.this, "金额不能为0", Toast.LENGTH_SHORT).show();
                    // A zero amount is cleared before refocusing, so the user starts typing on an
                    // empty field.
                    currTxt.setText("");
                    currTxt.setFocusable(true);
                    currTxt.setFocusableInTouchMode(true);
                    currTxt.requestFocus();
                } else if (TextUtils.isEmpty(cgnameTxt.getText().toString())) {
                    Toast.makeText(IncomecostModiActivity.this, "费用名称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // "0" is sent as the new `statetag`: the note is saved but stays in its
                    // editable state.
                    new ModifyTask().execute("0");
                }
                break;
            case R.id.btn_imc_m_commit:
                // Commit asks for confirmation because the dialog warns that a committed note
                // cannot be modified or deleted. Only "OK" sends `statetag` "1".
                AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
                builder.setMessage("提交之后不能修改及删除,是否提交?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                new ModifyTask().execute("1");
                            }
                        })
                        .setNegativeButton("取消", null);
                builder.create().show();
                break;
            case R.id.img_common_back_option:
                this.onBackPressed();
                break;
            case R.id.img_common_options_option:
                this.getPopuWindow();
                // The anchor is the options button itself, with no offset.
                mPopupWindow.showAsDropDown(v, 0, 0);
                break;
            case R.id.re_shanchu:
                mPopupWindow.dismiss();
                // Deletion runs only after the user confirms that the data cannot be recovered.
                new AlertDialog.Builder(this).setMessage("删除付款单后将数据无法恢复").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteTask().execute();
                    }
                }).setNegativeButton("取消", null).show();
                break;
            case R.id.re_dayin:
                mPopupWindow.dismiss();
                // Below API 18 (`JELLY_BEAN_MR2`) printing goes through
                // `MinScanBluetoothActivity`, otherwise through `ScanBluetoothActivity`. Both
                // receive `TAG` 2004 and the `Incomecost` loaded by `MyTask`.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent = new Intent();
                    intent.setClass(IncomecostModiActivity.this,
                            MinScanBluetoothActivity.class);
                    intent.putExtra("TAG", 2004);
                    intent.putExtra("INCOMECOST", incomecost);
                    startActivity(intent);

                } else {
                    intent = new Intent();
                    intent.setClass(IncomecostModiActivity.this,
                            ScanBluetoothActivity.class);
                    intent.putExtra("TAG", 2004);
                    intent.putExtra("INCOMECOST", incomecost);
                    startActivity(intent);
                }

                break;
            case R.id.re_revoke:
                mPopupWindow.dismiss();
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this); // 先得到构造器
                builder2.setMessage("是否确定撤单?");
                builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Revoke reuses `ModifyTask` with `tag` 2, which sends only the note
                        // number to `incomecostcancel`. The "0" still becomes the `statetag` of
                        // the `Incomecost` returned to the caller.
                        tag = 2;
                        new ModifyTask().execute("0");
                    }
                });
                builder2.setNegativeButton("取消", null);
                builder2.create().show();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the note. `doInBackground` posts its request and parses the rows into fields and
     * `incomecost`. `onPostExecute` then binds the views for the chosen mode and fills them.
     */
    class MyTask extends AsyncTask<String, List<String>, Incomecost> {
        @Override
        protected void onPostExecute(Incomecost result) {
            super.onPostExecute(result);
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (result != null) {
                // Chooses the mode: `statetag` 1 or a note last handled by another operator gives
                // read-only `initView2`. Only `statetag` 0 on the operator's own note gives
                // editable `initView`. For example, `statetag` 0 with `lastop` equal to `epname`
                // is editable, and the same note from another operator is read-only.
                if (statetag == 1 || !lastop.equals(epname)) {
                    initView2();
                } else if (statetag == 0 && lastop.equals(epname)) {
                    initView();
                }
                notenoTxt.setText(result.getNoteno());
                dateTxt.setText(result.getNotedate());
                handnoTxt.setText(result.getHandno());
                custnameTxt.setText(result.getCustname());
                cgnameTxt.setText(result.getCgname());
                currTxt.setText(result.getCurr());
                remarkTxt.setText(result.getRemark());
                // Shows the warehouse name read from the server row, not the `MainActivity`
                // default.
                houseNameTxt.setText(houseName);
            }
        }

        @Override
        protected Incomecost doInBackground(String... params) {
            // `doInBackground` runs off the UI thread, so `showProgressBar` posts the dialog work
            // to the UI thread.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("noteno", noteno);
                jsonObject.put("id", id);
                // Requested columns; the response keys are read back in upper case, such as
                // `NOTENO` and `HOUSENAME`.
                jsonObject.put("fieldlist", "a.id,a.noteno,a.notedate,a.handno,b.custname,c.cgname,a.curr," +
                        "a.remark,a.statetag,a.lastop,d.houseid,d.housename");
                String response = HttpUtils.doPost("getincomecostbyid", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                String total = json.getString("total");
                // `total` is compared as a string; anything other than "1" skips parsing and the
                // task returns null, so no view is bound.
                if (total.equals("1")) {
                    JSONArray arry = json.getJSONArray("rows");
                    // Each row overwrites the shared fields and `incomecost`, so with several rows
                    // the last one would win; with `total` "1" there is one.
                    for (int i = 0; i < arry.length(); i++) {
                        JSONObject obj = arry.getJSONObject(i);
                        id = obj.getString("ID");
                        houseName = obj.getString("HOUSENAME");
                        houseId = obj.getString("HOUSEID");
                        noteno = obj.getString("NOTENO");
                        notedate = obj.getString("NOTEDATE");
                        handno = obj.getString("HANDNO");
                        custname = obj.getString("CUSTNAME");
                        cgname = obj.getString("CGNAME");
                        curr = obj.getString("CURR");
                        remark = obj.getString("REMARK");
                        statetag = obj.getInt("STATETAG");
                        lastop = obj.getString("LASTOP");
                        isToday = obj.getInt("ISTODAY");
                        incomecost = new Incomecost(id, noteno, notedate, handno, custname, cgname, curr, remark, statetag, isToday);
                        incomecost.setHouseName(houseName);
                    }
                    return incomecost;
                }
            } catch (Exception e) {
                // Any failure, whether from the network or from parsing, shows the poor-network
                // toast on the UI thread and returns null.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }


    /**
     * Creates the shared loading dialog once and reshows it if it was dismissed, so the tasks
     * never stack several dialogs.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(IncomecostModiActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Sends either an update or a cancel for the note, chosen by `tag`. `params[0]` is the
     * `statetag` string to store: "0" to save, "1" to commit.
     */
    class ModifyTask extends AsyncTask<String, List<String>, String> {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            LoadingDialog.setLoadingDialogDismiss(dialog);
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("noteno", noteno);
                String action = null;
                // The update body carries customer, charge, amount, new `statetag` and warehouse.
                // Remark and hand number are added only when non-empty after trimming.
                if (tag == 1) {
                    action = "updateincomecostbyid";
                    // Removes every space from the hand number, so " A 12 " becomes "A12".
                    handno = handnoTxt.getText().toString().trim().replace(" ", "");
                    curr = currTxt.getText().toString();
                    remark = remarkTxt.getText().toString().trim();
                    jsonObject.put("custid", custid);
                    jsonObject.put("cgid", cgid);
                    jsonObject.put("curr", curr);
                    jsonObject.put("statetag", params[0]);
                    jsonObject.put("houseid", houseId);
                    if (!TextUtils.isEmpty(remark)) {
                        jsonObject.put("remark", remark);
                    }
                    if (!TextUtils.isEmpty(handno)) {
                        jsonObject.put("handno", handno);
                    }
                } else if (tag == 2) {
                    action = "incomecostcancel";
                }
                String response = HttpUtils.doPost(action, jsonObject, 0);
                JSONObject json = new JSONObject(response);
                // The whole response text is searched for `syserror`. If found, its value is shown
                // in a prompt dialog and `result` is not read.
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(IncomecostModiActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    int result = json.getInt("result");
                    final String msg = json.getString("msg");
                    // `result` 1 means success: toast the server message, set the activity result,
                    // finish. Any other value only toasts the message and keeps the screen open.
                    if (result == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IncomecostModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // For the operator's own note, this returns result 5 with a rebuilt
                        // `Incomecost` and the row position. Otherwise it returns 6 with the
                        // position only.
                        if (lastop.equals(epname)) {
                            intent = new Intent();
                            // Keeps the first 10 characters of the date, so a value shaped like
                            // "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd".
                            notedate = notedate.substring(0, 10);
                            incomecost = new Incomecost(id, noteno, notedate, custname, cgname,
                                    curr, Integer.parseInt(params[0]), epname);
                            intent.putExtra("Incomecost", incomecost);
                            intent.putExtra("position", position);
                            setResult(5, intent);
                        } else {
                            intent = new Intent();
                            intent.putExtra("position", position);
                            setResult(6, intent);
                        }
                        IncomecostModiActivity.this.finish();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IncomecostModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(IncomecostModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Deletes the note by number and id. On `result` 1 it toasts the message, returns result 6
     * with the row position and finishes. On any other result it only toasts the server message.
     */
    class DeleteTask extends AsyncTask<String, List<String>, String> {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            LoadingDialog.setLoadingDialogDismiss(dialog);
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("noteno", noteno);
                jsonObject.put("id", id);
                // `delincomecostbyid` gets `noteno` and `id`, both as refreshed by `MyTask`.
                String response = HttpUtils.doPost("delincomecostbyid", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                int result = json.getInt("result");
                final String msg = json.getString("msg");
                if (result == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(IncomecostModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });

                    intent = new Intent();
                    intent.putExtra("position", position);
                    setResult(6, intent);
                    IncomecostModiActivity.this.finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(IncomecostModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                // A network or parsing failure leaves the screen open and shows the poor-network
                // toast.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(IncomecostModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }
}
