/*
 * Collects a new supplier's details, validates them and posts them to the "addprovide" endpoint on
 * a worker thread. On success it clears the form for the next entry and broadcasts the created
 * Provide under "action.provadd.save". When the name field loses focus, MyTask asks
 * "findprovidebyname" about the name; if the reply is not a success, it shows the message and
 * clears the name. EditInputFilter limits the discount field as it is typed, and save() checks it
 * again before sending. Both requests share the dialog field through showProgressBar and
 * LoadingDialog, and every UI change made from a worker thread goes through runOnUiThread.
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
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ProvideAddActivity extends BaseActivity implements View.OnFocusChangeListener {

    private ImageButton imgBtn_back, imgBtn_pricetype; // 返回
    private EditText et_linkman, et_mobile, et_tel, et_postcode;
    private EditText et_address, et_accountno, et_taxno, et_bankname, et_remark;
    private EditText et_discount, et_provname;
    private Button btn_save;
    private TextView tv_pricetype;
    private CheckBox cb_permission;
    /**
     * Loading dialog built on first use by showProgressBar and reused by both the save request and
     * the name check; it is dismissed through LoadingDialog.
     */
    private Dialog dialog;
    /**
     * Price-type labels reloaded from R.array.pricetype each time the picker opens; a label's
     * index in this array is the code sent as pricetype.
     */
    private String[] data;
    /**
     * Label picked in the open dialog; it is copied to tv_pricetype only when 确定 is pressed.
     */
    private String pricetype;
    /**
     * pricetype_code is the committed index sent to the server, position_chioce is the committed
     * list position, and position_chioce2 holds the position tapped while the dialog is open until
     * 确定 commits it.
     */
    private int pricetype_code = 0, position_chioce, position_chioce2 = 0;
    private int tag = 1; // 进入的标识，为2时保存成功后关闭页面
    /**
     * Digit parsed from the first character of MainActivity.qxpublic; only the value 1 shows
     * cb_permission.
     */
    private int authorize_param;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provide_add);
        // Keeps the soft keyboard hidden when the screen opens, even if a field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        setListener();
    }

    private void initView() {
        // A missing extra defaults to 1, which keeps the screen open after each save so the user
        // can keep adding.
        tag = getIntent().getIntExtra("TAG", 1);
        imgBtn_back = (ImageButton) findViewById(R.id.im_prov_add_back);
        btn_save = (Button) findViewById(R.id.btn_prov_saveAgoon);
        if (tag == 2) {
            btn_save.setText("保存");
        }
        et_provname = (EditText) findViewById(R.id.et_provname);
        et_address = (EditText) findViewById(R.id.et_provaddress);
        et_postcode = (EditText) findViewById(R.id.et_provpostcode);
        et_tel = (EditText) findViewById(R.id.et_provttel);
        et_linkman = (EditText) findViewById(R.id.et_provlinkman);
        et_mobile = (EditText) findViewById(R.id.et_provmobile);
        et_bankname = (EditText) findViewById(R.id.et_provbankname);
        et_accountno = (EditText) findViewById(R.id.et_provaccountno);
        et_taxno = (EditText) findViewById(R.id.et_provtaxno);
        et_discount = (EditText) findViewById(R.id.et_provdiscount);
        et_remark = (EditText) findViewById(R.id.et_prov_remark);
        tv_pricetype = (TextView) findViewById(R.id.tv_prov_add_pricetype);
        et_remark = (EditText) findViewById(R.id.et_prov_remark);
        imgBtn_pricetype = (ImageButton) findViewById(R.id.img_prov_add_pricetype);
        cb_permission = (CheckBox) findViewById(R.id.cb_pro_permission);

        // The discount starts at 1; the filter below caps typed values at 1, and save() restores
        // this value after each success.
        et_discount.setText("1");// 初始化

        InputFilter[] filters = {new EditInputFilter()};
        et_discount.setFilters(filters);

        tv_pricetype.setText("进价");

        /** 获取参数qxpublic，首位为1时显示权限选项 **/
        if (!TextUtils.isEmpty(MainActivity.qxpublic)) {
            // Only the first character of qxpublic is parsed, so "10" and "1" both show the
            // checkbox.
            authorize_param = Integer.parseInt(String.valueOf(MainActivity.qxpublic.charAt(0)));
            if (authorize_param == 1) {
                cb_permission.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 为所有按钮添加监听
     */
    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        imgBtn_pricetype.setOnClickListener(this);
        // Only the name field has a focus listener, so the duplicate-name check runs when focus
        // leaves it.
        et_provname.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 判断焦点，失去焦点时请求接口判断名称是否已存在
        if (!hasFocus) {
            String s = et_provname.getText().toString();
            if (!TextUtils.isEmpty(s)) {
                // Empty names are skipped; each focus loss with text starts a new request, so
                // leaving the field twice sends two checks.
                new MyTask().execute();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_prov_add_back:// 返回
                finish();
                break;
            case R.id.img_prov_add_pricetype:// 进货价格类型
                showDialogs();
                break;
            case R.id.btn_prov_saveAgoon:// 保存 并继续添加
                save();
                break;
            default:
                break;
        }
    }


    /**
     * 弹出对话框
     */
    private void showDialogs() {
        // Reloading the array and resetting pricetype and position_chioce2 to the committed choice
        // means a tap followed by 取消 leaves nothing behind for the next opening.
        data = getResources().getStringArray(R.array.pricetype);
        pricetype = data[position_chioce];
        position_chioce2 = position_chioce;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(data, position_chioce,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // A tap only stages the choice; nothing visible changes until confirm.
                        pricetype = data[position].toString();
                        position_chioce2 = position;
                    }
                });
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the confirm button commits: the label, the remembered position and the code
                // sent to the server all take the staged index. For example, tapping the third
                // item and then 确定 sets pricetype_code to 2.
                tv_pricetype.setText(pricetype);
                position_chioce = position_chioce2;
                pricetype_code = position_chioce;

            }
        });
        // Cancel has no listener, so the staged position is dropped and the previous choice stays.
        builder.setNegativeButton("取消", null);
        builder.create().show();

    }

    /**
     * 保存：调用接口添加供应商，成功后创建对象并发送广播
     */
    private void save() {
        // Each field is trimmed and then has every space removed, so "A B" is saved as "AB".
        String provname = et_provname.getText().toString().trim().replace(" ", "");
        String address = et_address.getText().toString().trim().replace(" ", "");
        String postcode = et_postcode.getText().toString().trim().replace(" ", "");
        String tel = et_tel.getText().toString().trim().replace(" ", "");
        String linkman = et_linkman.getText().toString().trim().replace(" ", "");
        String mobile = et_mobile.getText().toString().trim().replace(" ", "");
        String bankname = et_bankname.getText().toString().trim().replace(" ", "");
        String accountno = et_accountno.getText().toString().trim().replace(" ", "");
        String taxno = et_taxno.getText().toString().trim().replace(" ", "");
        String discount = et_discount.getText().toString().trim().replace(" ", "");
        String priceType = tv_pricetype.getText().toString().trim().replace(" ", "");
        String remark = et_remark.getText().toString().trim().replace(" ", "");

        // The checks run in order, and the first failure shows a toast and sends nothing; the
        // request starts only when all of them pass.
        if (TextUtils.isEmpty(provname)) {
            Toast.makeText(this, "供应商名称不能为空", Toast.LENGTH_SHORT).show();
        } else if (discount.equals(".") || TextUtils.isEmpty(discount)) {
            Toast.makeText(this, "请输入折扣", Toast.LENGTH_SHORT).show();
        } else if (discount.length() == 1 && Integer.parseInt(discount) > 1) {
            Toast.makeText(this, "请输入小于1且最多带两位小数的折扣数", Toast.LENGTH_SHORT).show();
            return;
        } else if (discount.length() > 1 && new BigDecimal(discount).doubleValue() > 1) {
            Toast.makeText(this, "请输入小于1且最多带两位小数的折扣数", Toast.LENGTH_SHORT).show();
            return;
        } else if (discount.contains(".")
                && discount.length() - discount.indexOf(".") - 1 > 4) {
            Toast.makeText(this, "最多只能输入四位有效数字", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(priceType) || pricetype_code == -1) {
            Toast.makeText(this, "请选择价格方式", Toast.LENGTH_SHORT).show();
        } else {

            // The network call runs off the UI thread; the anonymous Runnable captures the
            // validated local strings.
            new Thread(new Runnable() {
                // Holds the new id on success and the server message on failure; the UI-thread
                // runnables read it later.
                private String provid;

                @Override
                public void run() {
                    // Posts the dialog's show call to the UI thread; every branch below dismisses
                    // it again.
                    showProgressBar();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("flyang", "20150107");
                        jsonObject.put("provname", provname);
                        jsonObject.put("noused", "0");
                        jsonObject.put("discount", discount);
                        // Sent as the committed list index in string form.
                        jsonObject.put("pricetype", pricetype_code + "");
                        // Optional fields are left out of the request when empty rather than sent
                        // as empty strings.
                        if (!TextUtils.isEmpty(address)) {
                            jsonObject.put("address", address);
                        }
                        if (!TextUtils.isEmpty(postcode)) {
                            jsonObject.put("postcode", postcode);
                        }
                        if (!TextUtils.isEmpty(tel)) {
                            jsonObject.put("tel", tel);
                        }
                        if (!TextUtils.isEmpty(linkman)) {
                            jsonObject.put("linkman", linkman);
                        }
                        if (!TextUtils.isEmpty(mobile)) {
                            jsonObject.put("mobile", mobile);
                        }
                        if (!TextUtils.isEmpty(bankname)) {
                            jsonObject.put("bankname", bankname);
                        }
                        if (!TextUtils.isEmpty(taxno)) {
                            jsonObject.put("taxno", taxno);
                        }
                        if (!TextUtils.isEmpty(accountno)) {
                            jsonObject.put("accountno", accountno);
                        }
                        if (!TextUtils.isEmpty(remark)) {
                            jsonObject.put("remark", remark);
                        }

                        /** 勾选权限时alluser为1，否则为0 **/
                        if (cb_permission.isChecked()) {
                            jsonObject.put("alluser", 1);
                        } else {
                            jsonObject.put("alluser", 0);
                        }

                        String response = HttpUtils.doPost("addprovide", jsonObject, 0);

                        JSONObject json = new JSONObject(response);
                        // The whole reply text is searched for syserror; when it is found, that
                        // message is shown and result is not read.
                        if (json.toString().contains("syserror")) {
                            final String syserror = json.getString("syserror");

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    ShowDialog.showPromptDialog(ProvideAddActivity.this, "", "", syserror);

                                }
                            });
                        } else {

                            // A missing result or msg key throws a JSONException, which ends in
                            // the network-error toast below.
                            int result = json.getInt("result");
                            if (result == 1) {
                                // On success msg carries the new supplier id, which is used for
                                // the broadcast Provide.
                                provid = json.getString("msg");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(ProvideAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();

                                        // The text fields are cleared and focus returns to the
                                        // name for the next entry, but the price type and
                                        // permission checkbox keep their values.
                                        et_provname.setText("");
                                        et_address.setText("");
                                        et_postcode.setText("");
                                        et_linkman.setText("");
                                        et_tel.setText("");
                                        et_mobile.setText("");
                                        et_bankname.setText("");
                                        et_taxno.setText("");
                                        et_accountno.setText("");
                                        et_remark.setText("");

                                        et_provname.setFocusable(true);
                                        et_provname.setFocusableInTouchMode(true);
                                        et_provname.requestFocus();

                                        et_discount.setText("1");
                                    }
                                });


                                /** 发广播 **/
                                Provide prov = new Provide(provid, "", provname, linkman, mobile, "0");
                                prov.setDiscount(discount);
                                prov.setPricetype(pricetype_code + "");
                                // Listeners for action.provadd.save receive the new supplier with
                                // its id, name, contact, mobile, discount and price code. The
                                // broadcast is sent from the worker thread right after the form
                                // reset is posted.
                                Intent it = new Intent();
                                it.putExtra("provide", prov);
                                it.setAction("action.provadd.save");
                                sendBroadcast(it);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With tag 2 the screen closes after one successful save;
                                        // otherwise it stays open for more entries.
                                        if (tag == 2) {
                                            finish();
                                        }
                                    }
                                });


                            } else {
                                // 失败时提示接口返回的信息
                                provid = json.optString("msg");
                                // Any result other than 1 shows msg as the toast text, or an empty
                                // text when msg is absent, because optString is used.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(ProvideAddActivity.this, provid, Toast.LENGTH_SHORT).show();

                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Network failures, unparsable replies and missing keys all end here and
                        // get the same toast.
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
            }).start();// 保存线程
        }

    }


    /**
     * 折扣 的过滤器，保留两位小数;
     */
    public class EditInputFilter implements InputFilter {

        /**
         * Number of digits allowed after the point while typing.
         */
        public static final int PONTINT_LENGTH = 2; // 输入小数的位数
        public static final int MAX_VALUE = 1; // 输入最大值

        /**
         * Digits only. Once the field holds a point, typed text must match this, so a second point
         * is refused.
         */
        Pattern p = Pattern.compile("[0-9]*");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {

            String oldtext = dest.toString();
            System.out.println(oldtext);
            if ("".equals(source.toString())) {
                return null; // 删除时,返回全部
            }
            Matcher m = p.matcher(source);

            if (oldtext.contains(".")) {
                if (!m.matches()) {
                    return "";
                }
            } else {
                // When there is no point yet, typed text may contain one point among digits: a
                // pasted "0.5" is allowed, "1..2" is not.
                if (!source.toString().matches("[0-9]*\\.?[0-9]*")) {
                    return "";
                }
            }

            if (!source.toString().equals("")) {
                if (oldtext.length() == 0
                        && ".".equals(String.valueOf(source.toString().charAt(0)))) {
                    return "0.";
                }

                // The value is checked as it would read after the edit, with the typed text in
                // place of the selection. For example, "1" followed by "5" is checked as 15.
                String newtext = oldtext.substring(0, dstart) + source.toString() + oldtext.substring(dend);
                // The "0" prefix lets text such as ".5" parse as 0.5 before it is compared with
                // MAX_VALUE.
                double dold = Double.parseDouble("0" + newtext);
                if (dold > MAX_VALUE) {
                    Toast.makeText(ProvideAddActivity.this, "折扣不能大于1", Toast.LENGTH_SHORT).show();
                    // Returning the replaced span leaves the field unchanged; for a plain
                    // insertion dstart equals dend, so nothing is added.
                    return dest.subSequence(dstart, dend);
                } else if (dold == MAX_VALUE && source.toString().equals(".")) {
                    Toast.makeText(ProvideAddActivity.this, "折扣不能大于1", Toast.LENGTH_SHORT).show();
                    return dest.subSequence(dstart, dend);
                }

            }
            if (oldtext.contains(".")) {
                int index = oldtext.indexOf(".");
                // With the point at index 1 in "0.12", inserting at dend 4 gives 4 - 1 = 3 > 2 and
                // is refused, so at most two decimals can be typed. Edits before the point are not
                // limited here.
                if (dend - index > PONTINT_LENGTH) {
                    return dest.subSequence(dstart, dend);
                }

            }

            return source.toString();

        }
    }


    /**
     * 展示进度对话框
     */
    public void showProgressBar() {
        // Can be called from worker threads because the show is posted to the UI thread;
        // LoadingDialog builds the dialog once and it is reused afterwards.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.show();
                } else {
                    dialog = LoadingDialog.getLoadingDialog(ProvideAddActivity.this);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Checks the current name against the server. doInBackground returns "1" on success, the
     * server message for any other result, and null after syserror or an exception.
     */
    class MyTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses the loading dialog shown by doInBackground, whatever the outcome.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            // A non-null reply other than "1" opens a modal dialog with the server message;
            // confirming it clears the name and returns focus to it so another name can be typed.
            if (result != null && !result.equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProvideAddActivity.this);
                builder.setMessage(result);
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        et_provname.setText("");
                        et_provname.setFocusable(true);
                        et_provname.requestFocus();
                        et_provname.setFocusableInTouchMode(true);
                    }
                });
                builder.create().show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();

            // The name is read again here, so it can differ from the text that triggered the
            // check.
            final String provname = et_provname.getText().toString();

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("provname", provname);

                String response = HttpUtils.doPost("findprovidebyname", jsonObject, 0);

                JSONObject json = new JSONObject(response);
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ProvideAddActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    int result = json.getInt("result");
                    final String msg = json.getString("msg");
                    // On success the server message is only shown as a toast.
                    if (result == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                        return "1";
                    } else {
                        return msg;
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
            // Reached after syserror or an exception, so onPostExecute shows no dialog.
            return null;
        }
    }

}
