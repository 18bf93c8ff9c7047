/*
 * Loads one sales discount note from the server by id and note number, then shows it either as an
 * editable form or as a read-only view, and lets the user save, submit, revoke, delete or print
 * it. getIncome reads the launch extras and starts MyTask. MyTask's onPostExecute picks initView
 * or initView2, wires the click listeners and fills the fields, so no view or listener exists
 * until a record has loaded. The fields noteno, id, custid, houseId, lastop, notedate and statetag
 * hold the loaded values that ModifyTask and DeleteTask later send. Both tasks end a successful
 * request by setting result code 3 or 4 and finishing.
 */
package com.calsatro.skydstore.activity;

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
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Incomedisc;
import com.calsatro.skydstore.domain.WareHouse;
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
 * 销售折让单修改
 */
public class IncomediscModiActivity extends BaseActivity {
    private ImageButton custBtn;
    private Button saveBtn;
    private Button commitBtn;
    private ImageButton backBtn;
    private ImageButton optionBtn;
    private EditText custnameTxt;
    private EditText handnoTxt;
    private EditText notenoTxt;
    private EditText remarkTxt;
    private EditText dateTxt;
    private EditText houseNameTxt;
    private FilterEdit currTxt;
    private Intent intent;
    private TextView title;
    private PopupWindow mPopupWindow;
    private RelativeLayout re_print;
    private RelativeLayout re_delete;
    private RelativeLayout re_revoke;
    /**
     * Starts from MainActivity's static house values; MyTask then overwrites them with the note's
     * own house, and the warehouse picker (result code 4) can replace them again.
     */
    private String houseName;
    private String houseId;
    /**
     * Customer id sent by ModifyTask; it comes from the loaded note and is replaced when the
     * customer picker returns result code 31.
     */
    private String custid;
    private String remark;
    private String custname;
    private String handno;
    private String noteno;
    private String epname;
    /**
     * Operator name from the server; comparing it with epname decides the editable or read-only
     * layout, whether delete is offered, and which result ModifyTask returns.
     */
    private String lastop;
    private String id;
    /**
     * Starts from the STATETAG extra and is overwritten by the server value. 0 means not yet
     * submitted (editable by its owner) and 1 means submitted (browse only, may be revoked).
     */
    private int statetag = 0;
    private String msg;
    private String notedate;
    private String curr;
    /**
     * Row index from the caller, returned with result code 4 so the caller can find the affected
     * row.
     */
    private int position = 0;
    /**
     * Picks ModifyTask's request: 1 updates the note, 2 revokes it. The revoke confirmation sets
     * it to 2 and nothing sets it back to 1.
     */
    private int tag = 1;
    private int isToday;
    private Dialog dialog;
    /**
     * MyTask appends the loaded note here, and onPostExecute reads only element 0.
     */
    List<Incomedisc> list = new ArrayList<Incomedisc>();
    /**
     * The loaded note; the print menu item sends it, and its isToday flag controls whether revoke
     * is offered.
     */
    private Incomedisc disc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomedisc_modi);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getIncome();
    }

    /**
     * Gathers the starting state before any view is bound. Reading noteno, id and STATETAG from
     * the intent has to come first, because MyTask sends noteno and id in its request.
     */
    private void getIncome() {
        houseName = MainActivity.housename;
        houseId = MainActivity.houseid;
        epname = MainActivity.epname;
        intent = getIntent();
        id = intent.getStringExtra("ID");
        noteno = intent.getStringExtra("noteno");
        position = intent.getIntExtra("position", 0);
        statetag = intent.getIntExtra("STATETAG", 0);
        new MyTask().execute();
    }

    /**
     * Binds the views for the editable layout used for the owner's unsubmitted note. Every input
     * stays enabled and the amount field is capped at 8 characters.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.tv_common_title_option);
        title.setText("修改销售折让");
        notenoTxt = (EditText) findViewById(R.id.txt_noteno_icd_m);
        dateTxt = (EditText) findViewById(R.id.txt_notedate_icd_m);
        custnameTxt = (EditText) findViewById(R.id.txt_custname_icd_m);
        currTxt = (FilterEdit) findViewById(R.id.txt_curr_icd_m);
        currTxt.setMaxLength(8);
        handnoTxt = (EditText) findViewById(R.id.txt_handno_icd_m);
        remarkTxt = (EditText) findViewById(R.id.txt_remark_icd_m);
        backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
        custBtn = (ImageButton) findViewById(R.id.imgbtn_custname_icd_m);
        saveBtn = (Button) findViewById(R.id.saveBtn_icd_m);
        optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
        houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
        commitBtn = (Button) findViewById(R.id.btn_icd_m_commit);
    }

    /**
     * Binds the same views for browsing. It disables every input and hides the save, submit and
     * customer-picker buttons, so the only remaining actions are back and the options menu.
     */
    private void initView2() {
        title = (TextView) findViewById(R.id.tv_common_title_option);
        title.setText("浏览销售折让");
        notenoTxt = (EditText) findViewById(R.id.txt_noteno_icd_m);
        dateTxt = (EditText) findViewById(R.id.txt_notedate_icd_m);
        custnameTxt = (EditText) findViewById(R.id.txt_custname_icd_m);
        currTxt = (FilterEdit) findViewById(R.id.txt_curr_icd_m);
        handnoTxt = (EditText) findViewById(R.id.txt_handno_icd_m);
        houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
        remarkTxt = (EditText) findViewById(R.id.txt_remark_icd_m);
        backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
        custBtn = (ImageButton) findViewById(R.id.imgbtn_custname_icd_m);
        saveBtn = (Button) findViewById(R.id.saveBtn_icd_m);
        commitBtn=(Button)findViewById(R.id.btn_icd_m_commit);
        optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
        dateTxt.setEnabled(false);
        notenoTxt.setEnabled(false);
        custnameTxt.setEnabled(false);
        currTxt.setEnabled(false);
        handnoTxt.setEnabled(false);
        houseNameTxt.setEnabled(false);
        remarkTxt.setEnabled(false);
        saveBtn.setVisibility(View.GONE);
        custBtn.setVisibility(View.GONE);
        commitBtn.setVisibility(View.GONE);
        currTxt.setMaxLength(8);
    }

    /**
     * Creates the options popup on first use and afterwards reuses it. Menu visibility is set only
     * inside initPopupWindow, so it reflects the state at the first open.
     */
    private void getPopuWindow() {
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } else {
            initPopupWindow();
        }
    }

    /**
     * The activity itself is the click handler for every button. The three popup rows are
     * registered separately in initPopupWindow.
     */
    private void setListener() {
        backBtn.setOnClickListener(this);
        custBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        optionBtn.setOnClickListener(this);
        houseNameTxt.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id for screen buttons and popup rows alike; the popup rows first
        // dismiss the popup.
        switch (v.getId()) {
            case R.id.txt_housename_pc_a:
                intent = new Intent(IncomediscModiActivity.this,
                        HouseHelpActivity.class);
                // Opens the warehouse picker; the choice comes back through onActivityResult as
                // result code 4.
                intent.putExtra("shopflag", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.imgbtn_custname_icd_m:
                /* 点击进入客户帮助界面 */
                intent = new Intent();
                intent.setClass(IncomediscModiActivity.this,
                        CustomerHelpActivity.class);
                intent.putExtra("isVisible", true);
                startActivityForResult(intent, 2);
                break;
            // Validates the form, then saves without submitting by passing state "0" to
            // ModifyTask.
            case R.id.saveBtn_icd_m:
                curr = currTxt.getText().toString();
                handno = handnoTxt.getText().toString();
                remark = remarkTxt.getText().toString();
                if (currTxt.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "金额不能为空", Toast.LENGTH_SHORT).show();
                    currTxt.setFocusable(true);
                    currTxt.setFocusableInTouchMode(true);
                    currTxt.requestFocus();
                } else if (currTxt.getText().toString().equals("0")) {
                    Toast.makeText(getApplicationContext(), "金额不能为0", Toast.LENGTH_SHORT).show();
                    currTxt.setText("");
                    currTxt.setFocusable(true);
                    currTxt.setFocusableInTouchMode(true);
                    currTxt.requestFocus();
                } else if (custnameTxt.getText().toString().equals("")) {
                    Toast.makeText(IncomediscModiActivity.this, "客户不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    new ModifyTask().execute(new String[]{"0"});
                }

                break;
            // Submitting sends state "1" through the same update request. The confirmation warns
            // that the note can no longer be modified or deleted afterwards, which matches
            // initView2 being used once statetag is 1.
            case R.id.btn_icd_m_commit:
            AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
                builder.setMessage("提交之后不能修改,删除,是否确定提交?").setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new ModifyTask().execute(new String[] { "1" });
                            }
                        }).setNegativeButton("取消", null);
                builder.create().show();
                break;
            case R.id.img_common_back_option:
                onBackPressed();
                break;
            case R.id.img_common_options_option:
                // getPopuWindow creates the popup on first use, so mPopupWindow is not null by the
                // time showAsDropDown runs.
                getPopuWindow();
                mPopupWindow.showAsDropDown(v);
                break;
            case R.id.re_shanchu:
                mPopupWindow.dismiss();
               AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage("删除之后数据不能回复，是否继续？")
                        .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DeleteTask().execute();
                            }
                        }).setNegativeButton("取消", null);
                builder1.create().show();
                break;
            // Prints the loaded note through a Bluetooth scan screen, passing the note under
            // INCOMEDISC with TAG 2005.
            case R.id.re_dayin:
                mPopupWindow.dismiss();
                // Below JELLY_BEAN_MR2 (API 18) it opens MinScanBluetoothActivity, otherwise
                // ScanBluetoothActivity.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent = new Intent();
                    intent.setClass(IncomediscModiActivity.this,
                            MinScanBluetoothActivity.class);
                    intent.putExtra("TAG", 2005);
                    intent.putExtra("INCOMEDISC", disc);
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(IncomediscModiActivity.this,
                            ScanBluetoothActivity.class);
                    intent.putExtra("TAG", 2005);
                    intent.putExtra("INCOMEDISC", disc);
                    startActivity(intent);
                }

                break;

            case R.id.re_revoke: // 撤单按钮
                mPopupWindow.dismiss();
              AlertDialog.Builder builder3 = new AlertDialog.Builder(this) ;
                builder3.setMessage("是否确定撤单?");
                builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Switching tag to 2 makes ModifyTask call the revoke endpoint, which
                        // sends only the note number; the "0" argument is used only if the server
                        // reports success.
                        tag=2;
                        new ModifyTask().execute(new String[] { "0" });
                    }
                });
                builder3.setNegativeButton("取消", null);
                builder3.create().show();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the options menu from popup_window_zn with print, delete and revoke rows. It hides
     * rows to match the note's state.
     */
    private void initPopupWindow() {
        View popwindow = LayoutInflater.from(this).inflate(
                R.layout.popup_window_zn, null);
        mPopupWindow = new PopupWindow(popwindow, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        re_print = (RelativeLayout) popwindow.findViewById(R.id.re_dayin);
        re_delete = (RelativeLayout) popwindow.findViewById(R.id.re_shanchu);
        re_revoke = (RelativeLayout) popwindow.findViewById(R.id.re_revoke);
        re_delete.setOnClickListener(this);
        re_print.setOnClickListener(this);
        re_revoke.setOnClickListener(this);
        // For a submitted note, delete is hidden. Revoke is shown only when
        // CommonUtils.judgePermission() is true and the loaded note has isToday equal to 1.
        if (statetag == 1){
            re_delete.setVisibility(View.GONE);
            if (CommonUtils.judgePermission( )){

                if(disc.getIsToday()==1){
                    re_revoke.setVisibility(View.VISIBLE);
                }
            }

        } else if (statetag == 0){
            re_print.setVisibility(View.GONE);
            if (!lastop.equals(epname)) {
                re_delete.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 返回客户或仓库信息。
        switch (resultCode) {
            case 31:
                Customer cust = (Customer) data.getSerializableExtra("customer");
                custid = cust.getCustid();
                custname = cust.getCustname();
                custnameTxt.setText(custname);
                break;
            case 4:
                // 在仓库列表界面点击某一条后，传递的数据依次回填在相应编辑框中
                WareHouse ware = (WareHouse) data.getSerializableExtra("store");
                houseName = ware.getHousename();
                houseId = ware.getHouseid();
                houseNameTxt.setText(houseName);
                break;
            default:
                break;
        }
    }
    /**
     * 显示 网络请求前的进度条
     */
    private void showProgressBar() {
        // Called from doInBackground on a worker thread, so dialog creation and show are posted to
        // the UI thread. The single dialog is created once and shown again if it was hidden.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(IncomediscModiActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Deletes the note by number on the server. On success it returns result code 4 with the row
     * position and finishes.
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
                // Only the note number identifies the record for deletion; id is not sent.
                final String response = HttpUtils.doPost("delincomediscbyid", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                // After the prompt, the task returns without reading result and msg.
                if (json.toString().contains("syserror")){
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(IncomediscModiActivity.this,"","",syserror);
                        }
                    });
                    return null;
                }
                int result = json.getInt("result");
                final String msg = json.getString("msg");
                // A result of 1 means success. setResult and finish are called here from the
                // worker thread, and onPostExecute still dismisses the loading dialog afterwards.
                if (result == 1) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(IncomediscModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                    intent = new Intent();
                    intent.putExtra("position", position);
                    setResult(4, intent);
                    finish();
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(IncomediscModiActivity.this, msg,
                                    Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(IncomediscModiActivity.this,
                                "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

    }

    /**
     * Sends either an update or a revoke, chosen by tag. params[0] carries the state to store: "0"
     * for save, "1" for submit.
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
            // Reads the EditText contents on the background thread; the tag 1 branch below reads
            // them again and cleans them up.
            curr = currTxt.getText().toString();
            handno = handnoTxt.getText().toString();
            remark = remarkTxt.getText().toString();

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("noteno", noteno);
                String url = null;
                // An update sends id, custid, curr, houseid and the requested state. remark and
                // handno are added only when non-empty, so an empty field is simply left out of
                // the request.
                if (tag == 1) {
                    url = "updateincomediscbyid";
                    // Removes every space from the hand number, for example "A 12 3" becomes
                    // "A123".
                    handno = handnoTxt.getText().toString().trim()
                            .replace(" ", "");

                    curr = currTxt.getText().toString();
                    remark = remarkTxt.getText().toString().trim();
                    jsonObject.put("id", id);
                    jsonObject.put("custid", custid);
                    jsonObject.put("curr", curr);
                    jsonObject.put("statetag", params[0]);
                    jsonObject.put("houseid", houseId);
                    if (!TextUtils.isEmpty(remark)) {
                        jsonObject.put("remark", remark);
                    }
                    if (!TextUtils.isEmpty(handno)) {
                        jsonObject.put("handno", handno);
                    }
                }else if (tag == 2) {
                    url = "incomecurrcancel";
                }

                final String response = HttpUtils.doPost(url, jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(IncomediscModiActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    int result = json.getInt("result");
                    final String msg = json.getString("msg");
                    if (result == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IncomediscModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });

                        // When the current operator owns the note, the caller gets result 3 with a
                        // rebuilt Incomedisc whose state is params[0]. For anyone else it gets
                        // result 4 with the row position.
                        if (lastop.equals(epname)) {
                            intent = new Intent();
                            // Keeps the first 11 characters of the server date. A shorter string
                            // makes substring throw, and the catch then shows the network toast
                            // without finishing.
                            notedate =notedate.substring(0,11);
                            Incomedisc disc = new Incomedisc(Integer.parseInt(params[0]), id, noteno, notedate,
                                    custname, curr, epname);
                            intent.putExtra("incomedisc", disc);
                            setResult(3, intent);
                        } else {
                            intent = new Intent();
                            intent.putExtra("position", position);
                            setResult(4, intent);
                        }
                        // Finishes on every successful result; on failure the server's msg is
                        // toasted and the screen stays open.
                        finish();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IncomediscModiActivity.this, msg,
                                        Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

    }

    /**
     * Fetches the note by id and noteno and returns a one-element list, or null when the server
     * reports a syserror, does not return exactly one row, or the request fails.
     */
    class MyTask extends AsyncTask<String, List<String>, List<Incomedisc>> {

        @Override
        protected void onPostExecute(List<Incomedisc> result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
            if (result != null) {
                // 仅本人未提交的单据可修改，其余只能浏览
                if (statetag != 1 && lastop.equals(epname)) {
                    if (statetag == 0 && lastop.equals(epname)) {
                        initView();
                    }
                }else {
                    initView2();
                }
                setListener();
                notenoTxt.setText(result.get(0).getNoteno());
                dateTxt.setText(result.get(0).getDate());
                custnameTxt.setText(result.get(0).getCustname());
                currTxt.setText(result.get(0).getCurr());
                handnoTxt.setText(result.get(0).getHandno());
                remarkTxt.setText(result.get(0).getRemark());
                // The house field shows houseName, which doInBackground has already replaced with
                // the note's own house.
                houseNameTxt.setText(houseName);

            }
        }

        @Override
        protected List<Incomedisc> doInBackground(String... params) {
            showProgressBar();

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("noteno", noteno);
                jsonObject.put("id", id);
                // fieldlist names the columns to return; the row keys read below are the
                // upper-case forms of these column names.
                jsonObject.put("fieldlist",
                        "a.id,a.noteno,a.notedate,b.custname,b.custid,a.curr,a.handno,a.remark,a.statetag,a.lastop,d.houseid,d.housename");
                final String response = HttpUtils.doPost("getincomediscbyid", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(IncomediscModiActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    int total = json.getInt("total");
                    // Only exactly one matching row counts as found; zero or several rows both
                    // return null.
                    if (total == 1) {
                        JSONArray array = json.getJSONArray("rows");
                        JSONObject obj = array.getJSONObject(0);
                        houseName = obj.getString("HOUSENAME");
                        houseId = obj.getString("HOUSEID");
                        noteno = obj.getString("NOTENO");
                        notedate = obj.getString("NOTEDATE");
                        custname = obj.getString("CUSTNAME");
                        curr = obj.getString("CURR");
                        handno = obj.getString("HANDNO");
                        remark = obj.getString("REMARK");
                        statetag = obj.getInt("STATETAG");
                        custid = obj.getString("CUSTID");
                        lastop = obj.getString("LASTOP");
                        isToday = obj.getInt("ISTODAY");
                        disc = new Incomedisc(id, noteno, notedate, custname, curr, handno, remark, statetag, custid,isToday);
                        disc.setHouseName(houseName);
                        list.add(disc);
                       return list;
                    } else {
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }
}
