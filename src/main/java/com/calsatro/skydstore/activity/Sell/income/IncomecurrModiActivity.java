/*
 * Loads one sales receipt note from the server by its note number and shows it either as an
 * editable form or as a read-only view, then lets the user save, submit, revoke, delete or print
 * it. onCreate reads the note keys from the launching intent and starts MyTask. Views are bound
 * only in MyTask.onPostExecute, which picks initView or initView2 from the loaded state and
 * operator, fills the widgets, then starts BalcurrTask for the customer's running balance and, for
 * submitted notes, GetPrintParamsTask for printer settings. The tasks and click handlers share the
 * activity's note fields (id, noteno, custid, payid, houseId and others) instead of passing
 * values, so customer, payment and warehouse picker results overwrite what the next save sends. On
 * success, ModiTask and DeleteTask report back through setResult with the list position and then
 * finish.
 */
package com.calsatro.skydstore.activity.Sell.income;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.EmplhelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MinScanBluetoothActivity;
import com.calsatro.skydstore.activity.PaywayHelpActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.activity.SettingPrinterActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.domain.Incomecurr;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.BgPrintUtil;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FilterEdit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every clickable view and popup entry registers this activity as its listener, so all clicks
 * arrive in onClick and are routed by view id.
 */
public class IncomecurrModiActivity extends BaseActivity {
    private Intent intent;
    private ImageButton custnameBtn, optionBtn;
    private Button saveBtn, commitBtn;
    private ImageButton paynameBtn, backBtn;
    private EditText notenoTxt, dateTxt, handnoTxt, custnameTxt, paynameTxt, remarkTxt, houseNameTxt;
    private FilterEdit currTxt;
    private TextView title, tv_ljqk, tv_handman;
    private RelativeLayout re_print, re_revoke, re_delete, re_bgprint, re_setprinter;

    /**
     * Working copy of the note: MyTask fills these from the server row and ModiTask sends them
     * back, with custid, payid and houseId changed only through picker results.
     */
    private String id, noteno, notedate, handno, custname, payname, custid, remark, curr;
    private String payid;
    /**
     * 0 means the note is still editable and 1 means it has been submitted; it starts from the
     * intent extra, is then replaced by the server's STATETAG, and decides the layout and which
     * popup entries appear.
     */
    private int statetag;
    /**
     * One loading dialog shared by all tasks; showProgressBar toggles it and each task's
     * onPostExecute closes it.
     */
    private Dialog dialog;
    private SharedPreferences sp;

    private String code;
    private String msg;

    /**
     * Selects what ModiTask sends: 1 posts a full update, 2 posts only the note number to the
     * cancel endpoint; the revoke confirmation sets it to 2.
     */
    private int tag = 1;
    /**
     * Program id sent to the print-settings and background-print endpoints, and also the
     * SharedPreferences file name that holds PrintClass.
     */
    private static final String PROGID = "1607";
    /**
     * ipstr, port and prtid come from GetPrintParamsTask or from a result with code 38; an empty
     * ipstr sends background printing through the server instead of BgPrintUtil.
     */
    private String houseName, ipstr, prtid;
    private int port;
    /**
     * Cached PrintClass value: 0 shows the Bluetooth print entry, any other value shows the
     * background print entry.
     */
    private int printWay;

    /**
     * lastop is the operator who last saved the note; comparing it with epname, the signed-in
     * employee, decides whether editing and deleting are offered.
     */
    private String houseId, lastop;
    private String epname;
    /**
     * 1 when the server flags the note as today's, which is required before the revoke entry is
     * shown.
     */
    private int isToday;
    /**
     * Digit at index 13 of the public permission string; when it is 1, the balance query is
     * narrowed to the chosen warehouse.
     */
    private int param_check_house;

    /**
     * List index from the caller, put back into every result intent so the caller can find the
     * same row; it defaults to 1 when the extra is absent.
     */
    private int position;

    ArrayList<Incomecurr> list2 = new ArrayList<>();
    private PopupWindow mPopupWindow;

    /**
     * Last loaded or saved note; it is handed to the Bluetooth print screen and receives the
     * running balance from BalcurrTask, and stays null until MyTask finds exactly one row.
     */
    private Incomecurr incomecurr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomecurr_modi);

        // Operator, default warehouse and permission string come from static fields of
        // MainActivity, so they must be set before this screen opens; the loaded note later
        // replaces houseId and houseName.
        epname = MainActivity.epname;
        houseId = MainActivity.houseid;
        houseName = MainActivity.housename;
        String qxpublic = MainActivity.qxpublic;
        if (!TextUtils.isEmpty(qxpublic)) {
            // Only the single character at index 13 is read and parsed as a digit; an empty
            // permission string leaves param_check_house at 0.
            param_check_house = Integer.parseInt(String.valueOf(qxpublic.charAt(13)));
        }
        // No views are bound yet; they are bound after the note loads, so no widget field may be
        // touched before MyTask.onPostExecute runs.
        getPaycurrId();
    }

    /**
     * Binds the editable form used when the note is a draft last saved by the current operator.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.tv_common_title_option);
        title.setText("修改销售收款");
        optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
        backBtn = (ImageButton) findViewById(R.id.img_common_back_option);

        custnameBtn = (ImageButton) findViewById(R.id.imgbtn_custname_ic_m);
        paynameBtn = (ImageButton) findViewById(R.id.imgbtn_payname_ic_m);
        notenoTxt = (EditText) findViewById(R.id.txt_noteno_ic_m);
        dateTxt = (EditText) findViewById(R.id.txt_notedate_ic_m);
        handnoTxt = (EditText) findViewById(R.id.txt_handno_ic_m);
        custnameTxt = (EditText) findViewById(R.id.txt_custname_ic_m);
        paynameTxt = (EditText) findViewById(R.id.txt_payname_ic_m);
        currTxt = (FilterEdit) findViewById(R.id.txt_curr_ic_m);
        // Caps the amount input at eight characters through the custom FilterEdit.
        currTxt.setMaxLength(8);
        remarkTxt = (EditText) findViewById(R.id.txt_remark_ic_m);
        saveBtn = (Button) findViewById(R.id.saveBtn_ic_m);
        houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
        commitBtn = (Button) findViewById(R.id.btn_ic_m_commit);
        tv_ljqk = (TextView) findViewById(R.id.tv_ljqk);
        tv_handman = (TextView) findViewById(R.id.tv_handman);

        backBtn.setOnClickListener(this);
        custnameBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        optionBtn.setOnClickListener(this);
        houseNameTxt.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        tv_handman.setOnClickListener(this);

        // Payment id "0" is the allowance case that MyTask labels "<折让>"; its picker button gets
        // no listener, so the method cannot be changed.
        if (!("0").equals(payid)) {
            paynameBtn.setOnClickListener(this);
        }
    }

    /**
     * Binds the read-only view used for submitted notes or for notes last saved by another
     * operator: inputs are disabled and the picker, save and commit buttons are hidden.
     */
    private void initView2() {
        title = (TextView) findViewById(R.id.tv_common_title_option);
        title.setText("浏览销售收款");
        optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
        backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
        custnameBtn = (ImageButton) findViewById(R.id.imgbtn_custname_ic_m);
        custnameBtn.setVisibility(View.GONE);
        paynameBtn = (ImageButton) findViewById(R.id.imgbtn_payname_ic_m);
        paynameBtn.setVisibility(View.GONE);
        notenoTxt = (EditText) findViewById(R.id.txt_noteno_ic_m);
        notenoTxt.setEnabled(false);
        dateTxt = (EditText) findViewById(R.id.txt_notedate_ic_m);
        dateTxt.setEnabled(false);
        handnoTxt = (EditText) findViewById(R.id.txt_handno_ic_m);
        handnoTxt.setEnabled(false);
        custnameTxt = (EditText) findViewById(R.id.txt_custname_ic_m);
        custnameTxt.setEnabled(false);
        houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
        houseNameTxt.setEnabled(false);
        paynameTxt = (EditText) findViewById(R.id.txt_payname_ic_m);
        paynameTxt.setEnabled(false);
        currTxt = (FilterEdit) findViewById(R.id.txt_curr_ic_m);
        currTxt.setMaxLength(8);
        currTxt.setEnabled(false);
        remarkTxt = (EditText) findViewById(R.id.txt_remark_ic_m);
        remarkTxt.setEnabled(false);
        saveBtn = (Button) findViewById(R.id.saveBtn_ic_m);
        saveBtn.setVisibility(View.GONE);
        commitBtn = (Button) findViewById(R.id.btn_ic_m_commit);
        commitBtn.setVisibility(View.GONE);
        tv_ljqk = (TextView) findViewById(R.id.tv_ljqk);
        tv_handman = (TextView) findViewById(R.id.tv_handman);

        // Only back and options get listeners here, so the handler label and the warehouse field
        // stay inert in this view.
        backBtn.setOnClickListener(this);
        optionBtn.setOnClickListener(this);
    }

    /**
     * Builds the options popup on first use; later calls only refresh the print entries from the
     * saved PrintClass and close the popup if it is still open, after which onClick shows it
     * again.
     */
    private void getPopuWindow() {
        if (null != mPopupWindow) {
            getPrintWay();
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } else {
            initPopupWindow();
        }

    }

    /**
     * Creates a focusable popup with a transparent background so taps outside close it, wires all
     * five entries to onClick, and sets which entries appear from the note state.
     */
    private void initPopupWindow() {
        final View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window_zn, null);
        mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        re_print = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
        re_delete = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
        re_revoke = (RelativeLayout) popupWindow.findViewById(R.id.re_revoke);
        re_bgprint = (RelativeLayout) popupWindow.findViewById(R.id.re_bgprint);
        re_setprinter = (RelativeLayout) popupWindow.findViewById(R.id.re_note_settingprinter);
        re_delete.setOnClickListener(this);
        re_print.setOnClickListener(this);
        re_revoke.setOnClickListener(this);
        re_bgprint.setOnClickListener(this);
        re_setprinter.setOnClickListener(this);

        // Submitted note: delete is hidden; revoke is made visible only with the revoke permission
        // and when the server marked the note as today's; printer entries are shown, and
        // getPrintWay then keeps only one of Bluetooth or background print.
        if (statetag == 1) {
            re_delete.setVisibility(View.GONE);
            if (CommonUtils.judgePermission()) {// 撤单权限
                if (incomecurr.getIsToday() == 1) {
                    re_revoke.setVisibility(View.VISIBLE);
                }
            }
            re_bgprint.setVisibility(View.VISIBLE);
            re_setprinter.setVisibility(View.VISIBLE);
            getPrintWay();
        } else if (statetag == 0) {
            re_print.setVisibility(View.GONE);
            if (!lastop.equals(epname)) {
                re_delete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing for drafts. For submitted notes it reads PrintClass, written by
     * GetPrintParamsTask; while sp is still null the previous printWay is kept, which starts at 0
     * and so shows the Bluetooth entry.
     */
    public void getPrintWay() {// 获取打印方式，非0为后台打印
        if (statetag == 1) {
            if (sp != null) {
                printWay = sp.getInt("PrintClass", 0);
            }
            if (printWay == 0) {
                re_print.setVisibility(View.VISIBLE);
                re_bgprint.setVisibility(View.GONE);
            } else {
                re_bgprint.setVisibility(View.VISIBLE);
                re_print.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 31:
                // Code 31 is the customer picker; a non-empty customer id triggers a fresh balance
                // lookup.
                Customer c = (Customer) data.getSerializableExtra("customer");
                custname = c.getCustname();
                custid = c.getCustid();
                custnameTxt.setText(custname);
                if (!TextUtils.isEmpty(custid)) {
                    new BalcurrTask().execute();
                }
                break;
            case 3:
                // Request 10 comes from the handler label; only the displayed name changes, and no
                // id is kept or sent by ModiTask.
                if (requestCode == 10) {
                    Employe employe = (Employe) data.getSerializableExtra("empl");
                    tv_handman.setText(employe.getEp_Name());
                } else {
                    // Any other request with code 3 is the payment picker; the new payid is what
                    // ModiTask sends.
                    PayWay payway = (PayWay) data.getSerializableExtra("payway");
                    payid = payway.getId();
                    payname = payway.getPayname();
                    paynameTxt.setText(payname);
                }
                break;
            case 4:
                // Code 4 is the warehouse picker; the balance can be filtered by warehouse, so it
                // is reloaded when a customer is set.
                WareHouse st2 = (WareHouse) data.getSerializableExtra("store");
                houseName = st2.getHousename();
                houseId = st2.getHouseid();
                houseNameTxt.setText(houseName);
                if (!TextUtils.isEmpty(custid)) {
                    new BalcurrTask().execute();
                }
                break;
            // A result code equal to the printer settings entry id closes the popup and opens the
            // printer settings screen without waiting for a result.
            case R.id.re_note_settingprinter:
                mPopupWindow.dismiss();
                Intent intent2 = new Intent(this, SettingPrinterActivity.class);
                intent2.putExtra("PROGID", PROGID);
                startActivity(intent2);
                break;
            case 38:
                // Code 38 delivers printer address, port and printer id, replacing those from
                // GetPrintParamsTask; a missing port becomes 0.
                ipstr = data.getStringExtra("ipstr");
                port = data.getIntExtra("port", 0);
                prtid = data.getStringExtra("prtid");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_option:
                onBackPressed();
                break;
            case R.id.img_common_options_option:
                // getPopuWindow must run first because the popup is created lazily there.
                getPopuWindow();
                mPopupWindow.showAsDropDown(v, 0, 0);
                break;
            case R.id.imgbtn_custname_ic_m:
                // All three pickers use request code 1; onActivityResult tells them apart by their
                // result codes.
                intent = new Intent(this, CustomerHelpActivity.class);
                intent.putExtra("isVisible", true);
                startActivityForResult(intent, 1);
                break;
            case R.id.imgbtn_payname_ic_m:
                intent = new Intent(this, PaywayHelpActivity.class);
                intent.putExtra("TAG", 10);
                startActivityForResult(intent, 1);
                break;
            case R.id.txt_housename_pc_a:// 仓库
                intent = new Intent(this, HouseHelpActivity.class);
                intent.putExtra("shopflag", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.re_bgprint:
                mPopupWindow.dismiss();
                // With no print server address in MainActivity or no printer address here, the job
                // goes to the server's addbackprint endpoint; otherwise BgPrintUtil sends it
                // straight to the printer identified by prtid.
                if (TextUtils.isEmpty(MainActivity.prtserip) || TextUtils.isEmpty(ipstr)) {
                    new BackgroudPrintTask().execute();
                } else {
                    BgPrintUtil bgPrintUtil = new BgPrintUtil(this, Integer.parseInt(PROGID), noteno, prtid, houseId);
                    bgPrintUtil.sendDataToBgPrinter();
                }
                break;
            case R.id.tv_handman:// 经手人
                Intent it = new Intent(IncomecurrModiActivity.this, EmplhelpActivity.class);
                startActivityForResult(it, 10);
                break;
            case R.id.saveBtn_ic_m:
                // Reads every field fresh from the widgets and checks customer, amount, non-zero
                // amount and payment method in that order; the first failure shows a toast and
                // stops.
                notedate = dateTxt.getText().toString();
                handno = handnoTxt.getText().toString();
                curr = currTxt.getText().toString();
                remark = remarkTxt.getText().toString();
                custname = custnameTxt.getText().toString();
                payname = paynameTxt.getText().toString();
                if (TextUtils.isEmpty(custname)) {
                    Toast.makeText(getApplicationContext(), "客户不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(curr)) {
                    Toast.makeText(getApplicationContext(), "金额不能为空", Toast.LENGTH_SHORT).show();
                    currTxt.setFocusable(true);
                    currTxt.setFocusableInTouchMode(true);
                    currTxt.requestFocus();
                } else if ("0".equals(curr) || "00".equals(curr)) {
                    Toast.makeText(getApplicationContext(), "金额不能为0", Toast.LENGTH_SHORT).show();
                    currTxt.setText("");
                    currTxt.setFocusable(true);
                    currTxt.setFocusableInTouchMode(true);
                    currTxt.requestFocus();
                } else if (TextUtils.isEmpty(payname)) {
                    Toast.makeText(this, "结算方式不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // "0" is sent as statetag, so the note stays a draft and can be edited again.
                    new ModiTask().execute("0");
                }
                break;
            case R.id.btn_ic_m_commit:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // After confirmation, submit sends statetag "1"; a later load of the accepted note
                // then picks the read-only view.
                builder.setMessage("提交之后不能修改及删除,是否提交?").setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                new ModiTask().execute("1");
                            }
                        });
                builder.create().show();
                break;
            case R.id.re_shanchu:// 删除
                // DeleteTask runs only after the user confirms in the dialog.
                mPopupWindow.dismiss();
                new AlertDialog.Builder(this).setMessage("删除付款单后将数据无法恢复").setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DeleteTask().execute();
                            }
                        }).create().show();
                break;
            case R.id.re_dayin:
                mPopupWindow.dismiss();
                // Devices below API 18 open MinScanBluetoothActivity and newer ones
                // ScanBluetoothActivity; both get print tag 2003 and the loaded note, including
                // the balance set by BalcurrTask.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent = new Intent();
                    intent.setClass(this, MinScanBluetoothActivity.class);
                    intent.putExtra("TAG", 2003);
                    intent.putExtra("INCOMECURR", incomecurr);
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(this, ScanBluetoothActivity.class);
                    intent.putExtra("TAG", 2003);
                    intent.putExtra("INCOMECURR", incomecurr);
                    startActivity(intent);
                }
                break;
            case R.id.re_note_settingprinter:
                mPopupWindow.dismiss();
                Intent intent2 = new Intent(this, SettingPrinterActivity.class);
                intent2.putExtra("PROGID", PROGID);
                // Opened for a result with request code 0, so whatever the settings screen returns
                // reaches onActivityResult.
                startActivityForResult(intent2, 0);
                break;
            case R.id.re_revoke:// 撤单
                mPopupWindow.dismiss();
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setMessage("是否确定撤单？");
                builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // tag must be set before ModiTask runs because doInBackground reads it to
                        // choose the cancel endpoint; the "0" argument is not sent in that path
                        // but is still parsed into the returned note's state.
                        tag = 2;
                        new ModiTask().execute("0");
                    }
                });
                builder2.setNegativeButton("取消", null);
                builder2.create().show();
                break;
        }
    }

    private void getPaycurrId() {
        // statetag defaults to 0 and position to 1 when the extras are absent; statetag and the
        // note fields are replaced once MyTask reads the server row.
        intent = getIntent();
        id = intent.getStringExtra("id");
        noteno = intent.getStringExtra("noteno");
        position = intent.getIntExtra("position", 1);
        statetag = intent.getIntExtra("statetag", 0);
        new MyTask().execute();
    }

    /**
     * Fetches the note by number on a background thread and, back on the UI thread, binds the
     * matching layout and fills it.
     */
    class MyTask extends AsyncTask<String, List<String>, Incomecurr> {

        @Override
        protected void onPostExecute(Incomecurr result) {
            super.onPostExecute(result);
            if (null != dialog & dialog.isShowing()) {
                dialog.dismiss();
            }
            if (null != result) {
                // The note is read-only when submitted or when another operator saved it last; for
                // example statetag 0 with lastop equal to epname gives the editable form, while
                // statetag 0 with a different lastop gives the read-only one.
                if (statetag == 1 || !lastop.equals(epname)) {
                    initView2();
                } else if (statetag == 0 && lastop.equals(epname)) {
                    initView();
                }
                if (statetag == 1) {
                    // Print settings are fetched only for submitted notes, since drafts hide the
                    // print entries.
                    new GetPrintParamsTask().execute();
                }

                notenoTxt.setText(result.getNoteno());
                dateTxt.setText(result.getNotedate());
                handnoTxt.setText(result.getHandno());
                custnameTxt.setText(result.getCustname());
                paynameTxt.setText(result.getPayname());
                currTxt.setText(result.getCurr());
                remarkTxt.setText(result.getRemark());
                // houseName here is the note's own warehouse, already replaced by doInBackground.
                houseNameTxt.setText(houseName);
                tv_handman.setText(result.getHandman());

                // A payid of "0" overrides the loaded method name with the allowance label and
                // hides its picker.
                if (("0").equals(payid)) {
                    paynameBtn.setVisibility(View.GONE);
                    paynameTxt.setText("<折让>");
                } else {
                    paynameTxt.setText(result.getPayname());
                }

                // The balance lookup starts only once the customer id is known from the loaded
                // row.
                if (!TextUtils.isEmpty(custid)) {
                    new BalcurrTask().execute();
                }

            }
        }

        @Override
        protected Incomecurr doInBackground(String... params) {
            // Posts the dialog toggle to the UI thread, since this method runs off it.
            showProgressBar();

            try {
                String ipstr = "getincomecurrbyid";
                // Column list requested from the server; the keys read below (ID, HOUSENAME,
                // HANDMANNAME and others) come back in upper case.
                String fieldlist = "a.id,a.noteno,a.notedate,a.handno,b.custname,b.custid,c.payname," +
                        "a.payid,a.curr,a.remark,a.statetag,a.lastop,d.houseid,d.housename,a.handmanid,e.epname as handmanname";
                JSONObject object = new JSONObject();
                object.put("flyang", "20150107");
                object.put("noteno", noteno);
                object.put("fieldlist", fieldlist);
                String res = HttpUtils.doPost(ipstr, object, 0);
                final JSONObject json = new JSONObject(res);
                // The whole serialized response is searched, so "syserror" anywhere in it, as key
                // or value, is treated as a server error.
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(IncomecurrModiActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    String total = json.getString("total");
                    // Exactly one matching row is required; any other total returns null, and the
                    // views then stay unbound.
                    if (total.equals("1")) {
                        JSONArray arry = json.getJSONArray("rows");
                        for (int i = 0; i < arry.length(); i++) {
                            JSONObject obj = arry.getJSONObject(i);
                            id = obj.getString("ID");
                            houseName = obj.getString("HOUSENAME");
                            houseId = obj.getString("HOUSEID");
                            noteno = obj.getString("NOTENO");
                            notedate = obj.getString("NOTEDATE");
                            handno = obj.getString("HANDNO");
                            custname = obj.getString("CUSTNAME");
                            custid = obj.getString("CUSTID");
                            payname = obj.getString("PAYNAME");
                            payid = obj.getString("PAYID");
                            curr = obj.getString("CURR");
                            remark = obj.getString("REMARK");
                            // These replace the intent's statetag and set the operator used for
                            // the editable check in onPostExecute.
                            statetag = obj.getInt("STATETAG");
                            lastop = obj.getString("LASTOP");
                            isToday = obj.getInt("ISTODAY");
                            String handman = obj.getString("HANDMANNAME");

                            // Only id, numbers, date, names, amount, remark, state and the today
                            // flag go into the note; custid, payid and houseId stay in the
                            // activity fields.
                            incomecurr = new Incomecurr(id, noteno, notedate, handno, custname, payname, curr, remark, statetag, isToday);
                            incomecurr.setHouseName(houseName);
                            incomecurr.setHandman(handman);
                        }
                        return incomecurr;
                    }
                }

            } catch (final Exception e) {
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
     * 获取累计欠款
     */
    class BalcurrTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
                tv_ljqk.setText(result);
                if (incomecurr != null) {
                    // Stored on the note so the Bluetooth print screen receives the balance too.
                    incomecurr.setBalcurr(result);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            String balcurr = null;

            try {
                String ipstr = "getincomebal";
                JSONObject object = new JSONObject();
                object.put("flyang", "20150107");
                object.put("custid", custid);
                // The warehouse filter applies only when the permission digit is 1 and a warehouse
                // is set.
                if (param_check_house == 1) {
                    if (!TextUtils.isEmpty(houseId)) {
                        object.put("houseid", houseId);
                    }
                }
                String nowdate = dateTxt.getText().toString().trim();
                if (!TextUtils.isEmpty(nowdate)) {
                    // Keeps the first 10 characters, the date part of a value shaped like
                    // "YYYY-MM-DD hh:mm:ss"; an empty date field sends no date at all.
                    nowdate = nowdate.substring(0, 10);
                    object.put("nowdate", nowdate);
                }
                String res = HttpUtils.doPost(ipstr, object, 0);
                final JSONObject json = new JSONObject(res);
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(IncomecurrModiActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    // The raw text is checked for "CURR" before reading, so a reply without it
                    // returns null and onPostExecute leaves the label unchanged.
                    if (res.contains("CURR")) {
                        balcurr = json.getString("CURR");
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return balcurr;
        }
    }

    /**
     * Sends either the edited note or a cancel request, chosen by tag, and on success returns the
     * outcome to the caller and finishes.
     */
    private class ModiTask extends AsyncTask<String, List<String>, String> {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            LoadingDialog.setLoadingDialogDismiss(dialog);
        }

        @Override
        protected String doInBackground(String... arg) {
            showProgressBar();
            try {
                String ipString = null;
                JSONObject object = new JSONObject();
                object.put("flyang", "20150107");
                if (tag == 1) {
                    ipString = "updateincomecurrbyid";
                    // Inputs are re-read here because submit reaches this task without going
                    // through the save handler; custid, payid and houseId come from the fields set
                    // by the loader and the pickers.
                    notedate = dateTxt.getText().toString();
                    handno = handnoTxt.getText().toString();
                    curr = currTxt.getText().toString();

                    remark = remarkTxt.getText().toString();
                    payname = paynameTxt.getText().toString();
                    object.put("id", id);
                    object.put("noteno", noteno);
                    object.put("lastop", epname);
                    object.put("handno", handno);
                    object.put("notedate", notedate);
                    object.put("custid", custid);
                    object.put("payid", payid);
                    object.put("curr", curr);
                    object.put("remark", remark);
                    // arg[0] is the target state: "0" from save or revoke, "1" from submit.
                    object.put("statetag", arg[0]);
                    object.put("houseid", houseId);
                    // Payment id "0" adds fs = 1 to the update request.
                    if ("0".equals(payid)) {
                        object.put("fs", 1);
                    }
                } else if (tag == 2) {
                    ipString = "incomecurrcancel";
                    object.put("noteno", noteno);
                }


                String res = HttpUtils.doPost(ipString, object, 0);
                final JSONObject json = new JSONObject(res);
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(IncomecurrModiActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    // result "1" means success; any other value shows msg and keeps the screen
                    // open.
                    code = json.getString("result");
                    msg = json.getString("msg");
                    if (code.equals("1")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IncomecurrModiActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        });

                        // When the current operator last saved the note, code 5 returns a rebuilt
                        // note for the caller's row; otherwise code 6 returns only the position.
                        if (lastop.equals(epname)) {
                            intent = new Intent();
                            // The note date is cut to its first 11 characters before it goes into
                            // the returned note.
                            notedate = notedate.substring(0, 11);
                            incomecurr = new Incomecurr(id, noteno, notedate, custname, payname, curr, Integer.parseInt(arg[0]), epname);
                            intent.putExtra("Incomecurr", incomecurr);
                            intent.putExtra("position", position);
                            setResult(5, intent);
                        } else {
                            intent = new Intent();
                            intent.putExtra("position", position);
                            setResult(6, intent);
                        }

                        finish();


                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IncomecurrModiActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                }
            } catch (final Exception e) {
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

    private class DeleteTask extends AsyncTask<String, List<String>, String> {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            LoadingDialog.setLoadingDialogDismiss(dialog);
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            try {
                String url = "delincomecurrbyid";
                JSONObject object = new JSONObject();
                object.put("flyang", "20150107");
                object.put("noteno", noteno);
                object.put("id", id);
                String res = HttpUtils.doPost(url, object, 0);
                final JSONObject json = new JSONObject(res);
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(IncomecurrModiActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    String code = json.getString("result");
                    final String msg = json.getString("msg");
                    if (code.equals("1")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IncomecurrModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                        intent = new Intent();
                        intent.putExtra("position", position);
                        setResult(6, intent);
                        finish();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IncomecurrModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (final Exception e) {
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

    private class GetPrintParamsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("flyang", "20150107");
                jsonObj.put("progid", PROGID);
                // PROGID is fixed to "1607", so the houseid parameter is never added from this
                // screen.
                if (PROGID.equals("1201") || PROGID.equals("1302") || PROGID.equals("1303")) {// 以上单据增加仓库id参数判断打印方式
                    jsonObj.put("houseid", houseId);
                }
                String res = HttpUtils.doPost("getprintcs", jsonObj, 0);
                final JSONObject json = new JSONObject(res);
                if (!json.has("syserror")) {
                    int total = json.getInt("result");
                    if (total > 0) {
                        prtid = json.getString("PRTID");
                        ipstr = json.getString("IPSTR");
                        String portStr = json.getString("PORT");
                        // An empty or "null" port becomes 0 before parsing.
                        if (TextUtils.isEmpty(portStr) || "null".equals(portStr)) {
                            portStr = "0";
                        }
                        port = Integer.parseInt(portStr);
                        String XXX = json.getString("XXX");
                        if (TextUtils.isEmpty(XXX)) {
                            XXX = "000";
                        }
                        return XXX;
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        final String syserror = json.getString("syserror");

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(IncomecurrModiActivity.this, "", "", syserror);
                        }
                    });
                }

            } catch (final Exception e) {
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

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result != null) {
                int i;
                // The third character of the flag string is saved as PrintClass; for example "001"
                // stores 1, which getPrintWay turns into the background print entry, while "000"
                // or a string shorter than three characters stores 0 for Bluetooth.
                if (result.length() < 3) {
                    i = 0;
                } else {
                    i = Integer.parseInt(String.valueOf(result.charAt(2)));
                }
                // 第一步：通过Context.getSharedPreferences(String name, int mode)拿到SharedPreferences。
                sp = IncomecurrModiActivity.this.getSharedPreferences(PROGID, Activity.MODE_PRIVATE);
                // 第二步：拿到sharedPreferences之后就可以再获得其对应的Editor
                SharedPreferences.Editor et = sp.edit();
                // 第三步: 把数据存进去
                et.putInt("PrintClass", i);
                // 第四步：提交数据
                et.commit();
            }
        }
    }

    private class BackgroudPrintTask extends AsyncTask<String, List<String>, String> {

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            try {
                String url = "addbackprint";
                JSONObject sbObj1 = new JSONObject();
                sbObj1.put("flyang", "20150107");
                sbObj1.put("progid", PROGID);
                sbObj1.put("houseid", houseId);
                sbObj1.put("noteid", id);
                sbObj1.put("noteno", noteno);
                sbObj1.put("lastop", epname);
                String res = HttpUtils.doPost(url, sbObj1, 0);
                JSONObject json = new JSONObject(res);
                // Unlike the load, balance, save and delete tasks, this one checks for a syserror
                // key instead of searching the text.
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(IncomecurrModiActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    int total = json.getInt("result");
                    final String msg = json.getString("msg");
                    if (total == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IncomecurrModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IncomecurrModiActivity.this, msg, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {


                    @Override
                    public void run() {
                        Toast.makeText(IncomecurrModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
        }
    }

    /**
     * Toggles the shared dialog on the UI thread: if one is already showing it is dismissed,
     * otherwise a new one is created and shown, so a call made while a dialog is up closes it
     * rather than adding a second one.
     */
    private void showProgressBar() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                } else {
                    dialog = LoadingDialog.getLoadingDialog(IncomecurrModiActivity.this);
                    dialog.show();
                }
            }
        });

    }
}
