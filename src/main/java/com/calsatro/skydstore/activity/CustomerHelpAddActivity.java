/*
 * Collects a new customer's details, checks them and posts them to the "addcustomer" endpoint,
 * then hands the created customer back to the caller through result code 31 and closes. When the
 * name field loses focus, MyTask looks the name up through "findcustomerbyname" and, for any
 * answer other than "1", shows it and clears the name. EditInputFilter limits discount input while
 * typing, and save checks it again. One loading dialog, kept in the dialog field, is created by
 * showProgressBar and dismissed on each outcome of the network calls.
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
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 新建客户
 */
public class CustomerHelpAddActivity extends BaseActivity implements
        View.OnFocusChangeListener {

    private ImageButton imgBtn_back;
    private EditText et_custname, et_addrs, et_postcode, et_linkman, et_tel,
            et_mobile, et_bankname, et_accountno, et_taxno, et_baozhengjin,
            et_discount, et_remark;
    private TextView tv_pricetype;

    private Button btn_add;
    private CheckBox useCredit;
    private EditText areaEdt;
    private EditText creditCurrTxt;
    private ImageButton imgBtn_pricetype;
    private ImageButton imgBtn_area;
    private String creditId;
    private String reditCurr;
    /**
     * Loading dialog shared by save and MyTask. It is created lazily in showProgressBar and then
     * reused, so one instance is shown and dismissed across both requests.
     */
    private Dialog dialog;
    /**
     * Price type picked in the open dialog but not yet confirmed. showDialogs resets it from the
     * label each time, so cancelling leaves the label unchanged.
     */
    private String pricetype;
    /**
     * Pending position paired with pricetype. It is copied into pricetype_code only when the
     * positive button is pressed.
     */
    private int position_chioce;
    private String[] data;
    /**
     * Confirmed position of the area text in areaList. indexOf yields -1 when the text is not in
     * the list, and a single-choice dialog opened with -1 starts with no item checked.
     */
    private int index = 0;
    /**
     * Pending area position, set as the user taps an item and copied to index on confirm.
     */
    private int index2 = 0;
    /**
     * Pending area text. It starts as the current field text, so confirming without a tap leaves
     * the field as it was.
     */
    private String areaname;
    private List<String> areaList = new ArrayList<String>();

    /**
     * Position in the pricetype_cust array that the price dialog checks first, and the number sent
     * as "pricetype"; save refuses -1.
     */
    private int pricetype_code = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_help_add);
        // Keeps the keyboard hidden when the screen opens, even if an EditText takes focus first.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Views must be found before setListener attaches handlers to them.
        initView();
        setListener();
    }

    private void initView() {
        imgBtn_back = (ImageButton) findViewById(R.id.im_cust_add_back);
        btn_add = (Button) findViewById(R.id.btn_cust_saveAgoon);
        et_custname = (EditText) findViewById(R.id.et_custname);
        et_addrs = (EditText) findViewById(R.id.et_custaddress);
        et_postcode = (EditText) findViewById(R.id.et_custpostcode);
        et_linkman = (EditText) findViewById(R.id.et_custlinkman);
        et_tel = (EditText) findViewById(R.id.et_custtel);
        et_mobile = (EditText) findViewById(R.id.et_custmobile);
        et_bankname = (EditText) findViewById(R.id.et_custbankname);
        et_accountno = (EditText) findViewById(R.id.et_custaccountno);
        et_taxno = (EditText) findViewById(R.id.et_custtaxno);
        et_baozhengjin = (EditText) findViewById(R.id.et_custbaozhengjin);
        areaEdt = (EditText) findViewById(R.id.tv_cust_add_area);
        useCredit = (CheckBox) findViewById(R.id.cb_credit_a);
        creditCurrTxt = (EditText) findViewById(R.id.et_creditcurr);
        et_discount = (EditText) findViewById(R.id.et_custdiscount);
        // Discount starts at "1", the largest value that both the filter and save accept.
        et_discount.setText("1");
        // The filter runs on every edit of the discount field, so characters that would push it
        // out of range never appear.
        InputFilter[] filters = { new EditInputFilter() };
        et_discount.setFilters(filters);
        et_remark = (EditText) findViewById(R.id.et_cust_remark);

        tv_pricetype = (TextView) findViewById(R.id.tv_cust_add_pricetype);
        // save reads this label back and refuses an empty one, so this preset lets a save go
        // through without opening the price dialog.
        tv_pricetype.setText("批发价");
        imgBtn_pricetype = (ImageButton) findViewById(R.id.img_cust_add_pricetype);
        imgBtn_area = (ImageButton) findViewById(R.id.img_cust_add_area);

    }

    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        imgBtn_pricetype.setOnClickListener(this);
        // Only the name field reports focus changes; leaving it starts the name lookup in MyTask.
        et_custname.setOnFocusChangeListener(this);
        imgBtn_area.setOnClickListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Acts only when focus leaves the field and the field holds text, so each exit from a
        // filled name field sends one "findcustomerbyname" request.
        if (!hasFocus) {
            String custname2 = et_custname.getText().toString();
            if (!TextUtils.isEmpty(custname2)) {
                new MyTask().execute();
            }
        }
    }

    /**
     * Clicks from the back, save, price type and area buttons wired in setListener arrive here and
     * are told apart by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.im_cust_add_back:
            finish();
            break;
        case R.id.img_cust_add_pricetype:
            showDialogs();
            break;

        case R.id.img_cust_add_area:
            final String[] areaArray;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            index = areaList.indexOf(areaEdt.getText().toString());
            areaname = areaEdt.getText().toString();
            index2 = index;

            // The chooser takes a fixed array, and the item listener reads it by the tapped index,
            // hence the final local copy.
            areaArray = (String[]) areaList.toArray(new String[0]);
            builder.setSingleChoiceItems(areaArray, index,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            areaname = areaArray[which];
                            index2 = which;
                        }
                    });
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only confirming commits the pending choice; the negative button
                            // leaves index and the field text untouched.
                            index = index2;
                            areaEdt.setText(areaname);

                        }
                    }).setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // This dialog parameter shadows the loading-dialog field, so cancel
                            // closes the chooser only.
                            dialog.cancel();
                        }
                    });
            builder.create().show();

            break;
        case R.id.btn_cust_saveAgoon:
            save();
            break;
        default:
            break;
        }
    }

    private void showDialogs() {
        // Items are reloaded from resources on every open; pricetype_code indexes into this array,
        // so the two must stay in step.
        data = getResources().getStringArray(R.array.pricetype_cust);
        pricetype = tv_pricetype.getText().toString();
        // The pending position starts at the confirmed one, so confirming without a tap keeps the
        // current price type.
        position_chioce = pricetype_code;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(data, pricetype_code,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {

                        pricetype = data[position].toString();
                        position_chioce = position;
                    }
                });
        // Back and outside touches do not close this dialog, so it closes only through one of its
        // two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("\u786e\u5b9a",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        tv_pricetype.setText(pricetype);

                        // Label and code change together here, which keeps the shown text and the
                        // sent number in step.
                        pricetype_code = position_chioce;
                    }
                });
        builder.setNegativeButton("\u53d6\u6d88",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
        builder.create().show();

    }

    private void save() {

        // Every space is dropped, not just the ends, so a name typed as "a b" is saved as "ab";
        // the same holds for the other fields read here.
        final String custname = et_custname.getText().toString().trim()
                .replace(" ", "");
        final String address = et_addrs.getText().toString().trim()
                .replace(" ", "");

        final String mobile = et_mobile.getText().toString().trim()
                .replace(" ", "");
        final String discount = et_discount.getText().toString().trim()
                .replace(" ", "");
        String priceType = tv_pricetype.getText().toString().trim()
                .replace(" ", "");
        // Checks run in order: name, then mobile, then discount, then price type. The first
        // failure shows its toast and stops the save.
        if (TextUtils.isEmpty(custname)) {
            Toast.makeText(this, "请输入客户名称！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "请输入移动电话！", Toast.LENGTH_SHORT).show();
        } else {

            // A lone "." would make parseInt or BigDecimal throw below, so it is caught together
            // with the empty case.
            if (discount.equals(".") || TextUtils.isEmpty(discount)) {
                Toast.makeText(this, "请输入折扣！", Toast.LENGTH_SHORT).show();
                return;
            }
            // A single character other than "." is read as a digit: "1" passes and "5" is refused.
            if (discount.length() == 1) {
                int d = Integer.parseInt(discount);
                if (d > 1) {
                    Toast.makeText(this, "请输入小于1且最多带两位小数的折扣数",
                            Toast.LENGTH_SHORT).show();
                    return;

                }

            }
            // Longer values go through BigDecimal: "0.85" gives 0.85 and passes, "1.5" is refused,
            // and "1.00" equals 1 and passes.
            if (discount.length() > 1) {
                BigDecimal big = new BigDecimal(discount);
                if (big.doubleValue() > 1) {
                    Toast.makeText(this, "请输入小于1且最多带两位小数的折扣数",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

            }
            if (discount.contains(".")) {
                // Counts the digits after the point: "0.12345" has length 7 and its point at 1,
                // giving 7 - 1 - 1 = 5, which exceeds 4 and is refused.
                if (discount.length() - discount.indexOf(".") - 1 > 4) {
                    Toast.makeText(this, "最多只能输入四位有效数字",
                            Toast.LENGTH_SHORT).show();
                    return;

                }
            }
            if (TextUtils.isEmpty(priceType) || pricetype_code == -1) {

                Toast.makeText(this, "请选择价格方式", Toast.LENGTH_SHORT).show();
                return;

            }

            // The network call runs off the UI thread; every view change below is posted back with
            // runOnUiThread.
            new Thread(new Runnable() {
                // Holds the "msg" field of the reply: the new customer's id on success, or the
                // text shown in the failure toast.
                private String custid = null;

                @Override
                public void run() {

                    // showProgressBar posts to the UI thread itself, so it can be called from this
                    // worker thread.
                    showProgressBar();
                    try {
                        // The request carries the fixed "flyang" value, the name, address, mobile,
                        // discount string and price type code; the other form fields are not sent.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("flyang", "20150107");
                        jsonObject.put("custname", custname);
                        jsonObject.put("address", address);
                        jsonObject.put("mobile", mobile);
                        jsonObject.put("discount", discount);
                        jsonObject.put("pricetype", pricetype_code);

                        String response = HttpUtils.doPost("addcustomer",
                                jsonObject, 0);
                        JSONObject json = new JSONObject(response);
                        // A "syserror" key takes precedence over "result"; its text is shown in a
                        // prompt dialog and nothing is returned to the caller.
                        if (json.has("syserror")) {
                            final String syserror = json.getString("syserror");
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    ShowDialog.showPromptDialog(
                                            CustomerHelpAddActivity.this, "",
                                            "", syserror);
                                }
                            });

                        } else {
                            int result = json.getInt("result");
                            custid = json.getString("msg");
                            // Only result 1 counts as success; any other value shows msg as a
                            // toast and keeps the form filled.
                            if (result == 1) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(CustomerHelpAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                        et_custname.setText("");
                                        et_addrs.setText("");
                                        et_postcode.setText("");
                                        et_linkman.setText("");
                                        et_tel.setText("");
                                        et_mobile.setText("");
                                        et_bankname.setText("");
                                        et_taxno.setText("");
                                        et_accountno.setText("");
                                        et_remark.setText("");
                                        et_baozhengjin.setText("");
                                        creditCurrTxt.setText("");

                                        // Focus returns to the name field so the next customer can
                                        // be typed straight away.
                                        et_custname.setFocusable(true);
                                        et_custname
                                                .setFocusableInTouchMode(true);
                                        et_custname.requestFocus();

                                    }
                                });
                                // The returned Customer carries the new id, name, mobile, discount
                                // and price type code. The caller receives it under the "customer"
                                // extra with result code 31.
                                Customer cust = new Customer(custid, "", custname, "", mobile, "0");
                                cust.setDiscount(discount);
                                cust.setPricetype(pricetype_code + "");
                                Intent intt = new Intent();
                                intt.putExtra("customer", cust);
                                // setResult must come before finish so that the result reaches the
                                // caller.
                                setResult(31, intt);
                                CustomerHelpAddActivity.this.finish();
                            } else {
                                //失败
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(CustomerHelpAddActivity.this, custid, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Any failure ends here with a network toast and the loading dialog
                        // dismissed. This includes a reply that is not JSON or has no "result"
                        // key.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                Toast.makeText(getApplicationContext(),
                                        "您的网络不佳，请检查连接是否正常",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();

        }
    }

    /**
     * Limits the discount field to a number from 0 to 1 with at most two digits after the point
     * when typing at the end. For example, "0.85" can be typed but "1.5" and "0.123" cannot.
     */
    public class EditInputFilter implements InputFilter {
        public static final int MAX_VALUE = 1;
        public static final int PONTINT_LENGTH = 2;
        /**
         * Matches text made only of digits and is used to tell digit input apart from other
         * characters.
         */
        Pattern p = Pattern.compile("[0-9]*");

        @Override
        public CharSequence filter(CharSequence src, int start, int end,
                Spanned dest, int dstart, int dend) {

            // Returning null accepts src as typed. Returning dest.subSequence(dstart, dend) keeps
            // the text being replaced, which for a plain insertion is empty, so the input is
            // dropped.
            String oldtext = dest.toString();
            System.out.println(oldtext);
            // Deletions arrive as an empty src and are always allowed.
            if ("".equals(src.toString())) { // 删除等特殊字符，直接返回
                return null;
            } else {
                Matcher m = p.matcher(src);
                // Once a point exists, any non-digit input, including a second point, is refused.
                if (oldtext.contains(".")) {
                    if (!m.matches()) {
                        return dest.subSequence(dstart, dend);
                    }
                } else {
                    if (!m.matches()) {
                        if (!src.equals(".")) {

                            return null;
                        }
                    }
                }

                if (!src.toString().equals("")) {
                    // A point typed into an empty field becomes "0.", so the value never starts
                    // with a bare point.
                    if (oldtext.length() == 0 && !src.toString().equals("")) {
                        if (".".equals(String.valueOf(src.toString().charAt(0)))) {
                            return "0.";
                        }
                    }

                    // 判断大小类型是否合法

                    double dold = Double.parseDouble(oldtext + src.toString());

                    // 验证输入的数字是否超出最大值

                    if (dold > 1) {
                        // The candidate value appends src to the end of the old text, wherever the
                        // cursor is: old "1" plus "0" gives 10, which is over 1, so it is refused
                        // with a toast.
                        Toast.makeText(CustomerHelpAddActivity.this,
                                "折扣不能大于1", Toast.LENGTH_SHORT).show();
                        return dest.subSequence(dstart, dend);
                    } else if (dold == 1 && src.toString().equals(".")) {
                        // Old "1" plus "." parses as 1.0 and is refused, so no decimal part can
                        // follow a leading 1 and values like "1.5" cannot be typed.
                        Toast.makeText(CustomerHelpAddActivity.this,
                                "折扣不能大于1", Toast.LENGTH_SHORT).show();
                        return dest.subSequence(dstart, dend);

                    }

                }
                // 验证小数位精度是否正确
                if (oldtext.contains(".")) {
                    int index = oldtext.indexOf(".");

                    // dend is the end of the replaced range. Typing at the end of "0.1" gives 3 -
                    // 1 = 2 and the digit is accepted, while at the end of "0.12" it gives 3 and
                    // the digit is refused.
                    if (dend - index > 2) {
                        return dest.subSequence(dstart, dend);

                    }

                }

                // Reaching here means every check passed, so the typed range is kept as it is.
                return src.subSequence(start, end);

            }
        }
    }

    /**
     * Looks up the typed name on a background thread. doInBackground returns null on a system
     * error or exception, "1" when the server's result is 1, and the server's message otherwise.
     */
    class MyTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissing here covers every path, since doInBackground itself never hides the
            // loading dialog.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            // Only a message other than "1" is shown, in a dialog that closes only through its
            // button. That button clears the name so another one can be entered.
            if (result != null && !result.equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        CustomerHelpAddActivity.this);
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

                builder.create().show();

            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Called from the worker thread. The dialog field is shared with save, so a lookup and
            // a save reuse one loading dialog.
            showProgressBar();
            String result = null;
            // Reads the name untrimmed, unlike save, so spaces typed in the field are sent as
            // entered.
            String custname = et_custname.getText().toString();
            try {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("custname", custname);

                    String response = HttpUtils.doPost("findcustomerbyname",
                            jsonObject, 0);
                    JSONObject json = new JSONObject(response);
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ShowDialog.showPromptDialog(
                                        CustomerHelpAddActivity.this, "", "",
                                        syserror);
                            }
                        });

                    } else {
                        // A total of 1 shows msg as a toast and maps the result to "1", so
                        // onPostExecute stays silent; any other value passes msg on to be shown in
                        // the alert.
                        int total = json.getInt("result");
                        final String msg = json.getString("msg");
                        result = msg;
                        if (total == 1) {
                            result = "1";
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), msg,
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
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_SHORT).show();
                    }
                });

            }
            return result;
        }
    }

    /**
     * Posts to the UI thread, so both the save thread and MyTask can call it. It creates the
     * loading dialog on first use and shows the same instance afterwards.
     */
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (dialog != null) {
                    dialog.show();
                } else {
                    dialog = LoadingDialog
                            .getLoadingDialog(CustomerHelpAddActivity.this);
                    dialog.show();
                }
            }
        });
    }

}
