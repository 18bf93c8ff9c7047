/*
 * Edits one existing customer. It takes the customer from the launching intent, fetches the full
 * record from the server and fills the form; on save or delete it posts the change and, on
 * success, broadcasts the outcome and finishes. Every server call sends a JSON body through
 * HttpUtils.doPost away from the UI thread, in an AsyncTask (record load, area names, name check)
 * or a plain Thread (save, delete), and hands results back through onPostExecute or runOnUiThread.
 * These jobs share one loading dialog, created by showProgressBar and dismissed as each job ends.
 * Loaded values such as custname, oldnoused, pricetype_code and noused are then changed by the
 * dialogs and click handlers and read by save.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户详情
 *
 */
public class CustomerModiActivity extends BaseActivity implements View.OnFocusChangeListener {

    /**
     * The one loading dialog shared by every background job here. showProgressBar creates it on
     * first use and shows it again later, and each job passes it to
     * LoadingDialog.setLoadingDialogDismiss when it ends. It stays null until the first
     * showProgressBar post reaches the UI thread.
     */
    private Dialog dialog;
    private ImageButton imgBtn_back;
    private Button btn_save;
    private CheckBox cb_forbidden;
    private ImageButton imgBtn_area;
    private Button btn_delete;
    private Button ibtn_branddisc;
    private TextView tv_pricetype;
    private ImageButton imgBtn_pricetype;
    private CheckBox cb_permission;
    /**
     * The editable customer fields. MyTask fills them from the server record, and save reads them
     * back after trimming them and removing every space.
     */
    private EditText et_custname, et_addrs, et_postcpde, et_linkman, et_tel, et_mobile,
            et_discount, et_baozhengjin, et_bankname, et_taxno, et_accountno, et_remark;
    /**
     * Credit switch. save turns its checked state into creditID "1" or "0", and MyTask checks it
     * unless CREDITOK is "0".
     */
    private CheckBox useCredit;

    private EditText areaEdt;
    private EditText creditCurrTxt;
    /**
     * Digit taken from the first character of MainActivity.qxpublic. A value of 1 makes the
     * all-users checkbox visible.
     */
    private int authorize_param;

    /**
     * Price type labels from the pricetype_cust resource, reloaded each time showDialogs opens. An
     * item's index is its price type code.
     */
    private String[] data;
    /**
     * Item picked inside the open price type dialog. It is copied to pricetype_code only when OK
     * is pressed.
     */
    private int position_chioce;
    /**
     * Price type code sent as pricetype on save. It starts at 0, is set from the loaded PRICETYPE
     * and is replaced by the dialog choice. It is also the checked row when the dialog opens.
     */
    private int pricetype_code;
    /**
     * custid comes from the launching customer and is then replaced by CUSTID from the loaded
     * record. nousedfilter is only passed through to the save broadcast.
     */
    private String custid, nousedfilter;
    /**
     * pricetype holds the label of the last tapped dialog item, and save sends pricetype_code
     * instead. creditID is set by save just before its request is built.
     */
    private String pricetype, creditID;
    /**
     * NOUSED as first loaded. It goes into the save broadcast next to a customer built with the
     * current noused, so the broadcast carries the forbidden flag both before and after the edit.
     */
    private String oldnoused;
    /**
     * This starts as "0" and is set from the loaded customer and by clicks on the forbidden checkbox.
     */
    private String noused = "0";

    /**
     * index is the checked row when the area dialog opens. index2 is the last row tapped and keeps
     * its value between openings.
     */
    private int index, index2;
    /**
     * Working area name for the open area dialog. It is seeded from the field and written back on
     * OK.
     */
    private String areaname;
    /**
     * Name as loaded by MyTask. onFocusChange skips the duplicate-name check while the field still
     * equals it. Until the load ends it is null, so any non-empty name triggers the check.
     */
    private String custname;
    /**
     * Area names for the picker. MyAreaTask appends to this list once, when it ends.
     */
    private List<String> areaList = new ArrayList<String>();

    /**
     * pricetype0 and discount0 keep the loaded price type and discount. They are passed unchanged
     * to the brand price screen, even after the form values are edited.
     */
    private int pricetype0;
    private String discount0;
    /**
     * List position from the launching intent, or -1 if absent. It is sent back in the save and
     * delete broadcasts.
     */
    private int position;
    private TextView tv_handman;
    /**
     * Salesperson id, set only when a pick comes back in onActivityResult. The loaded record fills
     * only the name, so save sends handmanid only after a new pick.
     */
    private String handmanid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before listeners are attached to them. After that, the record load
        // and the area list load each start in their own AsyncTask.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_modi);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        setListener();
        new MyTask().execute();
        new MyAreaTask().execute();
    }

    //获得控件，获取数据
    private void initView() {
        // The intent must carry a Serializable "customer". Its id is read at once, so a launch
        // without that extra fails here.
        Intent it = this.getIntent();
        position = it.getIntExtra("position", -1);
        Customer customer = (Customer) it.getSerializableExtra("customer");
        nousedfilter = it.getStringExtra("nousedfilter");
        custid = customer.getCustid();
        btn_delete = (Button) findViewById(R.id.btn_cust_delete);
        et_discount = (EditText) findViewById(R.id.et_cust_modi_discount);
        tv_pricetype = (TextView) findViewById(R.id.tv_cust_modi_pricetype);
        et_baozhengjin = (EditText) findViewById(R.id.et_custbaozhengjin1);
        creditCurrTxt = (EditText) findViewById(R.id.et_creditcurr);
        ibtn_branddisc = (Button) findViewById(R.id.ibtn_cust_modi_options);
        // Tapping this label opens the salesperson picker.
        tv_handman = (TextView) findViewById(R.id.tv_handman);
        //设置最多能只能输入的小数位
        InputFilter[] filters = {new EditInputFilter()};
        // Limits typing in the discount field to values no greater than 1 with at most two
        // decimals; see EditInputFilter.
        et_discount.setFilters(filters);
        areaEdt = (EditText) findViewById(R.id.tv_cust_modi_area);
        useCredit = (CheckBox) findViewById(R.id.cb_usecredit_m);
        //当没有查询信息查看权限，将信息置为不可点击
        if (!CommonUtils.judgePermission()) {
            // Without the permission, the discount, price type, et_baozhengjin, credit amount and
            // credit switch controls are disabled. MyTask still fills them, and save still sends
            // their values.
            et_discount.setEnabled(false);
            tv_pricetype.setEnabled(false);
            et_baozhengjin.setEnabled(false);
            creditCurrTxt.setEnabled(false);
            useCredit.setEnabled(false);
        }
        cb_forbidden = (CheckBox) findViewById(R.id.cb_cust_forbidden);
        imgBtn_back = (ImageButton) findViewById(R.id.im_cust_modi_back);
        btn_save = (Button) findViewById(R.id.btn_cust_save);
        et_custname = (EditText) findViewById(R.id.et_custname1);
        et_addrs = (EditText) findViewById(R.id.et_custaddress1);
        et_postcpde = (EditText) findViewById(R.id.et_custpostcode1);
        et_linkman = (EditText) findViewById(R.id.et_custlinkman1);
        et_tel = (EditText) findViewById(R.id.et_custtel1);
        et_mobile = (EditText) findViewById(R.id.et_custmobile1);
        et_bankname = (EditText) findViewById(R.id.et_custbankname1);
        et_accountno = (EditText) findViewById(R.id.et_custaccountno1);
        et_taxno = (EditText) findViewById(R.id.et_custtaxno1);
        et_remark = (EditText) findViewById(R.id.et_cust_remark1);
        imgBtn_pricetype = (ImageButton) findViewById(R.id.img_cust_modi_pricetype);
        imgBtn_area = (ImageButton) findViewById(R.id.img_cust_modi_area);
        cb_permission = (CheckBox) findViewById(R.id.cb_pro_permission);
        // An empty qxpublic leaves the checkbox as laid out. Otherwise its first character must be
        // a decimal digit for parseInt.
        if (!TextUtils.isEmpty(MainActivity.qxpublic)) {
            authorize_param = Integer.parseInt(String.valueOf(MainActivity.qxpublic.charAt(0)));
            if (authorize_param == 1) {
                cb_permission.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        imgBtn_pricetype.setOnClickListener(this);
        cb_forbidden.setOnClickListener(this);
        imgBtn_area.setOnClickListener(this);
        ibtn_branddisc.setOnClickListener(this);
        tv_handman.setOnClickListener(this);
        // Only the name field listens for focus changes, so the duplicate check runs when the user
        // leaves it.
        et_custname.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Runs when focus leaves the field. The comparison uses the raw text, while MyTask2 strips
        // spaces and slashes before sending. Text that differs from the loaded name only by spaces
        // therefore still triggers a check.
        if (hasFocus == false) {
            String custname = et_custname.getText().toString();
            if (!custname.equals(this.custname) && !TextUtils.isEmpty(custname)) {
                new MyTask2().execute();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_handman: {
                // Request code 0. onActivityResult does not check it and accepts the pick whenever
                // resultCode is 3.
                Intent intent = new Intent(this, EmplhelpActivity.class);
                this.startActivityForResult(intent, 0);
                break;
            }
            case R.id.btn_cust_delete:
                showDeleteDialog();
                break;
            case R.id.im_cust_modi_back:
                onBackPressed();
                break;
            case R.id.img_cust_modi_pricetype:
                showDialogs();
                break;
            // Passes the loaded price type and discount, not the values being edited.
            case R.id.ibtn_cust_modi_options: {
                Intent it = new Intent(this, BrandPriceAndDiscHelpActivity.class);
                it.putExtra("custid", custid);
                it.putExtra("pricetype0", pricetype0);
                it.putExtra("discount0", discount0);
                this.startActivity(it);
                break;
            }
            case R.id.img_cust_modi_area: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // An area not in the list gives -1, which shows no item checked. areaList is
                // filled when MyAreaTask ends, so opening this before that task ends
                // shows an empty list.
                index = areaList.indexOf(areaEdt.getText().toString());
                areaname = areaEdt.getText().toString();
                // Snapshot of the names for this dialog. Names added later appear the next time it
                // opens.
                final String areaArray[] = areaList.toArray(new String[0]);
                // A tap only records the choice; the field changes on OK.
                builder.setSingleChoiceItems(areaArray, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        areaname = areaArray[which];
                        index2 = which;
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK without tapping keeps the area shown when the dialog opened.
                        index = index2;
                        areaEdt.setText(areaname);
                    }
                }).setNegativeButton("取消", null);
                builder.create().show();
                break;
            }
            case R.id.cb_cust_forbidden:
                // The click arrives after the checkbox has toggled, so isChecked is already the
                // new state.
                if (cb_forbidden.isChecked()) {
                    noused = "1";
                } else {
                    noused = "0";
                }
                break;
            case R.id.btn_cust_save:
                save();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 3 with an "empl" extra is handled. Any other result leaves the
        // salesperson unchanged.
        if (resultCode == 3) {
            Employe employe = (Employe) data.getSerializableExtra("empl");
            handmanid = employe.getEp_Id();
            tv_handman.setText(employe.getEp_Name());
        }
    }

    /**
     * 自定义Dialog 选择下拉框
     */
    private void showDialogs() {
        // Labels are reloaded on each opening. The current code is the checked row, so code 2
        // checks the third label.
        data = getResources().getStringArray(R.array.pricetype_cust);
        position_chioce = pricetype_code;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(data, pricetype_code, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int position) {
                pricetype = data[position].toString();
                position_chioce = position;
            }
        });
        // Not cancelable, so the dialog closes only through OK or Cancel.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // position_chioce starts at the current code and changes only when an item is
                // tapped. OK without tapping keeps the current code.
                pricetype_code = position_chioce;
                tv_pricetype.setText(data[pricetype_code]);
            }
        });
        // Cancel keeps pricetype_code, although pricetype keeps any label tapped before it.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // 自定义对话框
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("客户资料删除后不能恢复,是否继续删除？");
        // Not cancelable, so deletion starts only from OK.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                delete();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //删除客户资料
    protected void delete() {
        // The request runs on a new thread, and every UI change it makes is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Shows the shared loading dialog. The call only posts to the UI thread, so it
                // works from this thread.
                showProgressBar();
                try {

                    JSONObject jsonObject = new JSONObject();
                    // Every request in this class carries this same flyang value.
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("custid", custid);
                    String response = HttpUtils.doPost("delcustomerbyid", jsonObject, 0);
                    final JSONObject json = new JSONObject(response);

                    // A reply whose text contains syserror anywhere is shown as that key's message
                    // instead of being read as a result.
                    if (json.toString().contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(
                                        CustomerModiActivity.this, "", "", syserror);
                            }
                        });
                    } else {
                        // result arrives as a string here and must parse as an integer, or the
                        // catch shows the network toast. A value of 1 means deleted.
                        int result = Integer.parseInt(json.getString("result"));
                        final String msg = json.getString("msg");
                        if (result == 1) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(CustomerModiActivity.this, "删除成功", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                            // Sent from the worker thread right after the toast is posted. The
                            // broadcast carries the launch position, and the screen then closes.
                            Intent it = new Intent();
                            it.putExtra("position", position);
                            it.setAction("action.custmodi.delete");
                            sendBroadcast(it);
                            finish();
                        } else {
                            // On any result other than 1, the server's msg is shown and the screen
                            // stays open.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(CustomerModiActivity.this, msg, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    // Any failure in the request or in parsing the reply ends here. The dialog is
                    // dismissed and the generic network message is shown.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    //保存新的客户资料信息
    private void save() {
        // Names containing / or \ are refused outright, so the later removal of those characters
        // never changes an accepted name.
        if (!et_custname.getText().toString().contains("/") && !et_custname.getText().toString().contains("\\")) {
            // Every space is removed, not just those at the ends: " Shop A " becomes "ShopA". The
            // other text fields are cleaned the same way.
            final String custname = et_custname.getText().toString().trim().replace(" ", "").replace("\\", "").replace("/", "");
            final String address = et_addrs.getText().toString().trim().replace(" ", "");
            final String postcode = et_postcpde.getText().toString().trim().replace(" ", "");
            final String linkman = et_linkman.getText().toString().trim().replace(" ", "");
            final String tel = et_tel.getText().toString().trim().replace(" ", "");
            final String mobile = et_mobile.getText().toString().trim().replace(" ", "");
            final String bankname = et_bankname.getText().toString().trim().replace(" ", "");
            final String accountno = et_accountno.getText().toString().trim().replace(" ", "");
            final String taxno = et_taxno.getText().toString().trim().replace(" ", "");
            final String baozhengjin = et_baozhengjin.getText().toString().trim().replace(" ", "");
            final String remark = et_remark.getText().toString().trim().replace(" ", "");
            final String discount = et_discount.getText().toString().trim().replace(" ", "");
            // The shown price type label. It is only checked for being non-empty.
            String pricetypeId = tv_pricetype.getText().toString().trim().replace(" ", "");
            final String area = areaEdt.getText().toString().trim().replace(" ", "");
            // The credit amount is sent exactly as typed, without trimming.
            final String creditCurr = creditCurrTxt.getText().toString();
            // Checks run in this order: empty name; a discount of just "." or nothing, which asks
            // for a discount; the discount range; the number of decimals; then a shown price type
            // label with a code other than -1.
            if (TextUtils.isEmpty(custname)) {
                Toast.makeText(this, "客户名称不能为空", Toast.LENGTH_SHORT).show();
            } else if (!discount.equals(".") && !TextUtils.isEmpty(discount)) {
                // A one-character discount is parsed as an integer: "2" to "9" are refused, and
                // "0" and "1" pass.
                if (discount.length() == 1) {
                    int d = Integer.parseInt(discount);
                    if (d > 1) {
                        Toast.makeText(this, "请输入小于1且最多带两位小数的折扣数", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Longer values are compared by value, so "1.5" is refused while "0.85" and "1.00"
                // pass. The next check counts digits after the point: "0.12345" gives 7 - 1 - 1 =
                // 5, which is over four and refused.
                if (discount.length() > 1 && new BigDecimal(discount).doubleValue() > 1) {
                    Toast.makeText(this, "请输入小于1且最多带两位小数的折扣数", Toast.LENGTH_SHORT).show();
                } else if (discount.contains(".") && discount.length() - discount.indexOf(".") - 1 > 4) {
                    Toast.makeText(this, "最多只能输入四位有效数字", Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(pricetypeId) && pricetype_code != -1) {
                    // creditID is a field written here on the UI thread before the worker thread
                    // that reads it is started.
                    if (useCredit.isChecked()) {
                        creditID = "1";
                    } else {
                        creditID = "0";
                    }
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            showProgressBar();
                            try {

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("flyang", "20150107");
                                jsonObject.put("custid", custid);
                                jsonObject.put("custname", custname);
                                jsonObject.put("noused", noused);
                                jsonObject.put("discount", discount);
                                // The code goes out as a string, so 4 becomes "4".
                                jsonObject.put("pricetype", pricetype_code + "");
                                jsonObject.put("creditcurr", creditCurr);
                                jsonObject.put("creditok", creditID);

                                // Optional fields are added only when non-empty. A field the user
                                // cleared is left out of the request rather than sent blank.
                                if (!TextUtils.isEmpty(address))
                                    jsonObject.put("address", address);
                                if (!TextUtils.isEmpty(postcode))
                                    jsonObject.put("postcode", postcode);
                                if (!TextUtils.isEmpty(tel))
                                    jsonObject.put("tel", tel);
                                if (!TextUtils.isEmpty(linkman))
                                    jsonObject.put("linkman", linkman);
                                if (!TextUtils.isEmpty(mobile))
                                    jsonObject.put("mobile", mobile);
                                if (!TextUtils.isEmpty(bankname))
                                    jsonObject.put("bankname", bankname);
                                if (!TextUtils.isEmpty(taxno))
                                    jsonObject.put("taxno", taxno);
                                if (!TextUtils.isEmpty(accountno))
                                    jsonObject.put("accountno", accountno);
                                if (!TextUtils.isEmpty(baozhengjin))
                                    jsonObject.put("currbzj", baozhengjin);
                                if (!TextUtils.isEmpty(remark))
                                    jsonObject.put("remark", remark);
                                if (!TextUtils.isEmpty(area))
                                    jsonObject.put("areaname", area);
                                // handmanid is present only after a pick made while this screen is
                                // open.
                                if (!TextUtils.isEmpty(handmanid))
                                    jsonObject.put("handmanid", handmanid);
                                // Sent as 1 or 0 even when the checkbox is hidden. A hidden
                                // checkbox keeps its layout state.
                                if (cb_permission.isChecked()) {
                                    jsonObject.put("alluser", 1);
                                } else {
                                    jsonObject.put("alluser", 0);
                                }
                                String response = HttpUtils.doPost("updatecustomerbyid", jsonObject, 0);
                                final JSONObject json = new JSONObject(response);

                                if (json.toString().contains("syserror")) {
                                    final String syserror = json.getString("syserror");
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            LoadingDialog.setLoadingDialogDismiss(dialog);
                                            ShowDialog.showPromptDialog(
                                                    CustomerModiActivity.this, "",
                                                    "", syserror);
                                        }
                                    });
                                } else {
                                    // Here result is read with getInt. A value of 1 means saved.
                                    int result = json.getInt("result");
                                    final String msg = json.getString("msg");
                                    if (result == 1) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                                Toast.makeText(CustomerModiActivity.this,
                                                        "修改成功", Toast.LENGTH_SHORT).show();
                                                // The form is cleared and refocused, although the
                                                // screen finishes right after the broadcast.
                                                et_custname.setText("");
                                                et_addrs.setText("");
                                                et_postcpde.setText("");
                                                et_linkman.setText("");
                                                et_tel.setText("");
                                                et_mobile.setText("");
                                                et_bankname.setText("");
                                                et_taxno.setText("");
                                                et_accountno.setText("");
                                                et_remark.setText("");
                                                et_custname.setFocusable(true);
                                                et_custname.setFocusableInTouchMode(true);
                                                et_custname.requestFocus();
                                            }
                                        });

                                        // 重新赋值customer对象
                                        Customer customer = new Customer(custid, "",
                                                custname, linkman, mobile, noused);
                                        // 意图发送出去，更新主界面数据
                                        Intent it = new Intent();
                                        // The broadcast customer carries only the id, name,
                                        // linkman, mobile and forbidden flag, all taken from the
                                        // values just saved.
                                        it.setAction("action.custmodi.save");
                                        it.putExtra("customer", customer);
                                        // Besides the customer, the broadcast carries the flag as
                                        // loaded, the launch position and the passed-through
                                        // filter.
                                        it.putExtra("oldnoused", oldnoused);
                                        it.putExtra("position", position);
                                        it.putExtra("nousedfilter", nousedfilter);
                                        sendBroadcast(it);
                                        finish();
                                    } else {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                                Toast.makeText(CustomerModiActivity.this, msg, Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(getApplicationContext(),
                                                "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    // Shown when no price type label is set or the code is -1.
                    Toast.makeText(this, "请选择价格方式", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "请输入折扣", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Shown for names that contain / or \.
            Toast.makeText(this, "客户名称不能包含/与\\", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callable from any thread. The work is posted to the UI thread, which creates the dialog on
     * first use and reuses it afterwards.
     */
    public void showProgressBar() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (dialog != null) {
                    dialog.show();
                } else {
                    dialog = LoadingDialog
                            .getLoadingDialog(CustomerModiActivity.this);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Android calls filter before each edit of the discount text. Returning null keeps the typed
     * text, and returning dest.subSequence(dstart, dend) puts back the replaced span, which drops
     * the edit.
     */
    public class EditInputFilter implements InputFilter {
        /**
         * Allows at most two decimal places and a value no greater than MAX_VALUE.
         */
        public static final int PONTINT_LENGTH = 2;
        public static final int MAX_VALUE = 1;
        /**
         * Matches a run of digits, including an empty one.
         */
        Pattern p = Pattern.compile("[0-9]*");

        @Override
        public CharSequence filter(CharSequence src, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            CharSequence result = null;
            String oldtext = dest.toString();
            System.out.println(oldtext);
            // 验证删除等按键
            if ("".equals(src.toString())) {
                // Deletions arrive with an empty src and always pass.
                return null;
            }

            Matcher m = p.matcher(src);
            // When a point is already present, non-digit input is checked only for a second point.
            // If the text left after the replaced span still has a point and src brings one, the
            // edit is dropped, so "0.5" plus "." stays "0.5". Other non-digit input returns null
            // here.
            if (oldtext.contains(".")) {
                if (!m.matches()) {
                    String rest = oldtext.substring(0, dstart) + oldtext.substring(dend);
                    if (rest.contains(".") && src.toString().contains(".")) {
                        return dest.subSequence(dstart, dend);
                    }
                    return null;
                }
            } else {
                // When there is no point yet, input that is neither digits nor a lone "." returns
                // null here and skips the value checks below.
                if (!m.matches() && !src.equals(".")) {
                    return null;
                }
            }
            if (!src.toString().equals("")) {
                // A leading point becomes "0.": typing "." in an empty field shows "0.".
                if (oldtext.length() == 0
                        && ".".equals(String.valueOf(src.toString().charAt(0)))) {
                    return "0" + ".";
                }
                // The value check appends src to the end of the old text, wherever the cursor is.
                // "1" plus "2" parses to 12, which is above 1, so the edit is dropped with a
                // toast. "0.9" plus "5" gives 0.95 and passes.
                double dold = Double.parseDouble(oldtext + src.toString());
                if (dold > MAX_VALUE) {
                    Toast.makeText(CustomerModiActivity.this, "折扣不能大于"
                            + MAX_VALUE, Toast.LENGTH_SHORT).show();
                    return dest.subSequence(dstart, dend);
                }
                // Stops a point after a whole 1: "1" plus "." parses to 1.0, which equals
                // MAX_VALUE, so "1." is refused.
                if (dold == MAX_VALUE && src.toString().equals(".")) {
                    Toast.makeText(CustomerModiActivity.this, "折扣不能大于"
                            + MAX_VALUE, Toast.LENGTH_SHORT).show();
                    return dest.subSequence(dstart, dend);
                }
            }

            // 验证小数位精度是否正确
            if (oldtext.contains(".")) {
                // Limits decimals by edit position. In "0.8" the point is at 1, and typing at the
                // end gives dend 3, so 3 - 1 = 2 and "0.85" is accepted. In "0.85", dend is 4, so
                // 4 - 1 = 3 > 2 and the edit is dropped.
                int index = oldtext.indexOf(".");
                if (dend - index > PONTINT_LENGTH) {
                    return dest.subSequence(dstart, dend);
                }
            }
            // The typed text replaces the span dstart..dend.
            result = src.subSequence(start, end);
            return result;
        }
    }

    /**
     * Fetches the area names used by the area picker.
     */
    private class MyAreaTask extends AsyncTask<String, List<String>, List<String>> {

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);
            // Runs on the UI thread, so areaList is changed only there, even when the list is
            // empty. It also dismisses the shared dialog, which this task never shows.
            areaList.addAll(strings);
            LoadingDialog.setLoadingDialogDismiss(dialog);
        }

        @Override
        protected List<String> doInBackground(String... params) {
            // Stays empty on a server error, a total of 0 or an exception, which leaves the picker
            // empty.
            List<String> names = new ArrayList<String>();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                String response = HttpUtils.doPost("custarealist", jsonObject, 0);
                final JSONObject json = new JSONObject(response);

                // This code runs in the background, so the server error text is shown by posting
                // to the UI thread.
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(CustomerModiActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    // Rows are read only when total is above 0. Each row's AREANAME becomes one
                    // name, in server order.
                    int total = json.getInt("total");
                    if (total > 0) {
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String areaname = obj.getString("AREANAME");
                            names.add(areaname);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The names read are returned and added to areaList on the UI thread.
            return names;
        }
    }

    /**
     * Checks the edited name with the server. It yields "1" when the name passes, the server's msg
     * when it does not, and null on a server error or failure.
     */
    class MyTask2 extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LoadingDialog.setLoadingDialogDismiss(dialog);
            // A null result means the problem was already reported, and "1" needs no prompt. Any
            // other text is shown, and OK clears the name field for retyping.
            if (result != null && !result.equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        CustomerModiActivity.this);
                builder.setMessage(result);
                builder.setCancelable(false);
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                et_custname.setText("");
                                et_custname.setFocusable(true);
                                et_custname.requestFocus();
                                et_custname.setFocusableInTouchMode(true);
                            }

                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            // Posts the loading dialog to the UI thread; onPostExecute dismisses it.
            showProgressBar();
            // Cleaned the same way save cleans the name, so the name checked is the one that would
            // be sent.
            String custname = et_custname.getText().toString().trim().replace(" ", "").replace("\\", "").replace("/", "");
            try {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                // The current custid is sent along with the name.
                jsonObject.put("custid", custid);
                jsonObject.put("custname", custname);
                String response = HttpUtils.doPost("findcustomerbyname", jsonObject, 0);
                final JSONObject json = new JSONObject(response);

                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(CustomerModiActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    int result = json.getInt("result");
                    if (result == 1) {
                        s = "1";
                    } else {
                        s = json.getString("msg");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(CustomerModiActivity.this.getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return s;
        }
    }

    /**
     * Loads the full customer record and fills the form. While parsing, it also sets custid,
     * custname and oldnoused.
     */
    class MyTask extends AsyncTask<String, Void, Customer> {
        @Override
        protected void onPostExecute(Customer result) {
            super.onPostExecute(result);
            // A null record leaves the form as laid out. An error or empty result was already
            // reported from doInBackground.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (result != null) {
                et_custname.setText(result.getCustname());
                et_addrs.setText(result.getAddress());
                et_postcpde.setText(result.getPostcode());
                et_linkman.setText(result.getLinkman());
                et_tel.setText(result.getTel());
                et_mobile.setText(result.getMobile());
                et_bankname.setText(result.getBankname());
                et_accountno.setText(result.getAccountno());
                et_taxno.setText(result.getTaxno());
                et_remark.setText(result.getRemark());
                et_baozhengjin.setText(ArithUtils.format(0, result.getCurrbzj()));
                et_discount.setText(ArithUtils.format(1, result.getDiscount()));
                creditCurrTxt.setText(result.getCreditCurr());
                // PRICETYPE must be an integer string. It sets both the working code and the copy
                // kept for the brand price screen.
                pricetype_code = Integer.parseInt(result.getPricetype());
                pricetype0 = Integer.parseInt(result.getPricetype());
                discount0 = result.getDiscount();
                // Fixed labels cover codes 1 to 5. Code 0 and any other code show the last label.
                if (pricetype_code == 1) {
                    tv_pricetype.setText("售价一");
                } else if (pricetype_code == 2) {
                    tv_pricetype.setText("售价二");
                } else if (pricetype_code == 3) {
                    tv_pricetype.setText("售价三");
                } else if (pricetype_code == 4) {
                    tv_pricetype.setText("批发价");
                } else if (pricetype_code == 5) {
                    tv_pricetype.setText("打包价");
                } else {
                    tv_pricetype.setText("零售价");
                }
                // noused is kept in step with the checkbox, so save sends the loaded flag if the
                // checkbox is never clicked.
                if (result.getNoused().equals("1")) {
                    cb_forbidden.setChecked(true);
                    noused = "1";
                } else {
                    cb_forbidden.setChecked(false);
                    noused = "0";
                }
                // Only "0" means off; any other CREDITOK value checks the box.
                if (result.getCreditId().equals("0")) {
                    useCredit.setChecked(false);
                } else {
                    useCredit.setChecked(true);
                }
                areaEdt.setText(result.getAreaname());
                // Only the name is shown; handmanid is not set from the record.
                tv_handman.setText(result.getHandman());
            }
        }

        @Override
        protected Customer doInBackground(String... params) {
            // The loading dialog is posted from here and dismissed in onPostExecute.
            showProgressBar();
            // Columns requested from the server. The row keys below are read in upper case.
            String fieldlist = "a.custid,a.custname" +
                    ",a.accid,a.address,a.tel,a.noused,a.postcode,a.linkman,a.mobile" +
                    ",a.bankname,a.accountno,a.taxno,a.currbzj,a.discount,a.pricetype" +
                    ",a.remark,a.creditcurr,a.creditok,a.areaname,a.handmanid";

            Customer customer = null;
            try {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("custid", custid);
                jsonObject.put("fieldlist", fieldlist);
                String response = HttpUtils.doPost("getcustomerbyid", jsonObject, 0);
                final JSONObject json = new JSONObject(response);
                String mString = json.toString();
                // 添加判断语句，若返回的数据有syserror，则用提示框将内容显示出来
                if (mString.contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(CustomerModiActivity.this, "", "", syserror);
                        }
                    });
                } else {

                    int total = json.getInt("total");
                    // Exactly one row is needed. Any other total posts a no-record toast and
                    // returns null.
                    if (total == 1) {
                        JSONArray jsonArray = json.getJSONArray("rows");
                        JSONObject obj = jsonArray.getJSONObject(0);
                        // These assignments run on the background thread. The server's custid
                        // replaces the launch value for later requests, and custname becomes the
                        // reference for the duplicate check.
                        custid = obj.getString("CUSTID");
                        custname = obj.getString("CUSTNAME");
                        String address = obj.getString("ADDRESS");
                        String tel = obj.getString("TEL");
                        oldnoused = obj.getString("NOUSED");
                        String postcode = obj.getString("POSTCODE");
                        String linkman = obj.getString("LINKMAN");
                        String mobile = obj.getString("MOBILE");
                        String bankname = obj.getString("BANKNAME");
                        String accountno = obj.getString("ACCOUNTNO");
                        String taxno = obj.getString("TAXNO");
                        String currbzj = obj.getString("CURRBZJ");
                        String discount = obj.getString("DISCOUNT");
                        String pricetype = obj.getString("PRICETYPE");
                        String remark = obj.getString("REMARK");
                        String creditcurr = obj.getString("CREDITCURR");
                        String creditid = obj.getString("CREDITOK");
                        String areaname = obj.getString("AREANAME");
                        String handman = obj.getString("HANDMANNAME");

                        // The salesperson name is set after construction.
                        customer = new Customer(custid, custname, "", oldnoused, address, postcode, tel, linkman, mobile,
                                bankname, taxno, accountno, discount, pricetype, remark, currbzj, creditcurr, creditid, areaname
                        );
                        customer.setHandman(handman);
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(CustomerModiActivity.this, "无记录", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any request or parse failure posts the network toast and returns null.
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(CustomerModiActivity.this.getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return customer;
        }

    }

}
