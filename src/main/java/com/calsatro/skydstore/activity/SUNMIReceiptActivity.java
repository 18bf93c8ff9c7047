/*
 * Runs a checkout screen that takes an order from a scanned code, records a payment row on the
 * back end, hands the charge to an external payment app and writes the outcome back. Scanning
 * fills ywnoteno, ywtag, lklcurr and totalcurr. SearchSerialsNoteStateTask then asks the server
 * for an existing row for that order. Depending on that row it shows the order as paid, offers the
 * payment buttons again, or, for a pending row, requests merchant info and queries the order over
 * HTTP. A payment button runs checkMoney, then AddNewSerialsNoteTask, then submit; the app's
 * result drives ModiSerialsNoteTask on success or CancelSerialsNoteTask on failure. The tasks
 * share activity fields and one loading dialog, so each later step reads what an earlier one
 * stored.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.alipay.Rsa;
import com.calsatro.skydstore.domain.TransactionEntity;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.DateTimeUtil;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.StringUtil;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks arrive through onClick because setListener registers the activity itself as each view's
 * listener, which compiles only because BaseActivity makes it a click listener.
 */
public class SUNMIReceiptActivity extends BaseActivity {

    // 全局
    private ImageButton ibtn_back;
    private Button btn_scan;
    private Button btn_scan_lkl, btn_scan_alipay;
    private Button btn_bank_lkl;
    private TextView tv_curr;
    private TextView tv_description;
    private TextView tv_note_detail;

    private String ywnoteno;//业务单据号
    private String ywtag;//业务标识
    /**
     * Total amount from the scanned code; it is only forwarded to the server when a payment row is
     * created.
     */
    private String totalcurr;
    /**
     * Amount read from the scan, or restored from a pending row, and put into the remark. The
     * amount actually charged is money, which checkMoney reads back from tv_curr.
     */
    private String lklcurr;
    private String money;//交易金额字符串
    /**
     * Server row number returned by adddealrecord or restored by SearchSerialsNoteStateTask. Both
     * status tasks send it as noteno, so it must be set before either of them runs.
     */
    private String serilNoteno;//数据库流水号
    /**
     * Order number used by SearchSFTOrderTask. It is filled only by SearchSerialsNoteStateTask,
     * because AddNewSerialsNoteTask keeps its generated number in its own field of the same name.
     */
    private String outtradeno;//交易流水号
    /**
     * Built from the payment app's result extras. ModiSerialsNoteTask reads it and sends empty
     * strings while it is still null.
     */
    private TransactionEntity transactionEntity;
    /**
     * Payment sub-type. AddNewSerialsNoteTask sets it to the button flag plus one (bank 1, scan 2,
     * third button 3), and ModiSerialsNoteTask sends it back with the status update.
     */
    private int payfs1;
    /**
     * Switches checkMoney to require a negative amount and makes submit send transName 1 instead
     * of a sale with amount and order number.
     */
    private boolean isRefund;

    /**
     * Single loading dialog, created lazily by showProgressBar and dismissed by each task's
     * onPostExecute.
     */
    private Dialog dialog;
    private final Gson gson = new Gson();

    /**
     * Message type put into the sale and refund bundles of doBank and doScan; the query helpers
     * send 0300 instead.
     */
    private String msg_tp = "0200";
    /**
     * Request code used by submit; onActivityResult matches the same value as the literal 11.
     */
    private final int REQUESTCODE_SUNMI = 11;

    /**
     * initView must run before setListener, since the listener calls use the views that initView
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sunmireceipt);
        initView();
        setListener();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_common_title_other);
        // The title keeps the layout's text when the caller passes no progname extra.
        String progname = getIntent().getStringExtra("progname");
        if (!TextUtils.isEmpty(progname)) {
            tv_title.setText(progname);
        }
        ibtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
        btn_scan = (Button) findViewById(R.id.btn_scan);
        btn_scan_lkl = (Button) findViewById(R.id.btn_scan_receipt);
        btn_scan_alipay = (Button) findViewById(R.id.btn_scan_alipay);
        btn_bank_lkl = (Button) findViewById(R.id.btn_bank_receipt);
        tv_curr = (TextView) findViewById(R.id.tv_curr);
        tv_description = (TextView) findViewById(R.id.tv_description);
        tv_note_detail = (TextView) findViewById(R.id.tv_note_detail);
    }

    private void setListener() {
        ibtn_back.setOnClickListener(this);
        btn_scan.setOnClickListener(this);
        btn_scan_lkl.setOnClickListener(this);
        btn_bank_lkl.setOnClickListener(this);
        btn_scan_alipay.setOnClickListener(this);
    }

    /**
     * The three payment buttons differ only in the flag they pass: bank 0, scan 1, third button 2.
     * That flag becomes payfs1 = flag + 1 and the barcodeType sent by submit.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_other://返回
                this.onBackPressed();
                break;
            case R.id.btn_scan:
                // Resetting the amount to 0 and clearing lklcurr before scanning means checkMoney
                // rejects a payment until a new code fills tv_curr.
                tv_curr.setText("0");
                lklcurr = "";
                tv_description.setText("");
                tv_note_detail.setText("");
                Intent it = new Intent(SUNMIReceiptActivity.this, CaptureActivity.class);
                startActivityForResult(it, 10);
                break;
            case R.id.btn_scan_receipt:
                // checkMoney also stores the displayed amount into money, which
                // AddNewSerialsNoteTask and submit read later. The buttons are hidden before the
                // task starts so a second tap cannot create a second payment row.
                // CancelSerialsNoteTask or SearchSerialsNoteStateTask shows them again.
                if (checkMoney()) {
                    btn_scan_lkl.setVisibility(View.GONE);
                    btn_bank_lkl.setVisibility(View.GONE);
                    btn_scan_alipay.setVisibility(View.GONE);
                    new AddNewSerialsNoteTask().execute(1);
                }
                break;
            case R.id.btn_bank_receipt:
                if (checkMoney()) {
                    btn_scan_lkl.setVisibility(View.GONE);
                    btn_bank_lkl.setVisibility(View.GONE);
                    btn_scan_alipay.setVisibility(View.GONE);
                    new AddNewSerialsNoteTask().execute(0);
                }
                break;
            case R.id.btn_scan_alipay://盛付通支付宝扫码
                if (checkMoney()) {
                    btn_scan_lkl.setVisibility(View.GONE);
                    btn_bank_lkl.setVisibility(View.GONE);
                    btn_scan_alipay.setVisibility(View.GONE);
                    new AddNewSerialsNoteTask().execute(2);
                }
                break;
        }
    }

    /**
     * Three request codes are handled: 11 for the payment result from submit, 10 for the scanner
     * and 12 for merchant info from merchantnfo. Any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 11){//盛付通收款返回值
            // With no extras there is nothing to record, but a cancel still marks the row with
            // statetag 2 so the order can be paid again.
            if (data == null || data.getExtras() == null) {
                if (resultCode == RESULT_CANCELED) {
                    new CancelSerialsNoteTask().execute(2);
                }
                return;
            }
            Bundle extras = data.getExtras();
            Set<String> bundleStr = extras.keySet();
            for(String str:bundleStr){
                Log.d("info","onActivityResult: "+ str +":"+extras.get(str)) ;
            }
            Log.d("info","onActivityResult: "+ resultCode) ;
            // A fresh entity replaces any earlier one, so ModiSerialsNoteTask reports the trace
            // and terminal numbers of this result only.
            transactionEntity = new TransactionEntity();
            transactionEntity.setSystraceno(extras.getString("traceNo"));//交易流水号
            transactionEntity.setTermid(extras.getString("terminalId"));//终端号
            // Result codes other than OK and CANCELED leave the server row unchanged.
            switch (resultCode) {
                case RESULT_OK:
                    if(isRefund){//退款交易
                        // For a refund the amount extra goes through ArithUtils.subZeroBefore and
                        // is divided by 100, but the value is only logged.
                        String curr = ArithUtils.subZeroBefore(extras.getString("amount"));
                        curr = ArithUtils.div(curr, "100");
                        Log.v("info", "curr=" + curr);
                    }
                    // statetag 1 marks the row paid. The toast is shown before the server update
                    // finishes.
                    new ModiSerialsNoteTask().execute(1);
                    showTip("交易成功！");
                    break;
                case RESULT_CANCELED://交易失败
                    //获取交易失败原因
                    reason = data.getStringExtra("reason");
                    if (reason != null) {
                        showTip(reason);
                        Log.v("info", "支付：" + reason);
                    }
                    new CancelSerialsNoteTask().execute(2);
                    break;
            }
        }else if(requestCode==10){
            switch (resultCode) {
                case RESULT_OK://扫码成功
                    // The scanned text becomes JSON by deleting every space and wrapping it in
                    // braces. A code like "ywnoteno":"A1","curr":"5" parses as an object, but
                    // spaces inside values are lost too.
                    String code = data.getStringExtra("code");
                    code = code.trim().replace(" ", "");
                    if (!TextUtils.isEmpty(code)) {
                        Log.v("info", code);
                        code = "{" + code + "}";
                        try {
                            JSONObject jsonObject = new JSONObject(code);
                            // getString throws when a key is missing, which lands in the catch and
                            // shows the format tip, so all four keys are required.
                            ywnoteno = jsonObject.getString("ywnoteno");//业务单据号
                            lklcurr = jsonObject.getString("curr");//当前支付金额
                            totalcurr = jsonObject.getString("totalcurr");//总收款金额
                            ywtag = jsonObject.getString("ywtag");
                            tv_curr.setText(lklcurr);
                            if (!TextUtils.isEmpty(ywnoteno)) {
                                tv_note_detail.setVisibility(View.VISIBLE);
                                tv_note_detail.setText("收款单据：" + ywnoteno);
                            }
                            // The server lookup decides what happens next for this order;
                            // SearchSerialsNoteStateTask handles each row state.
                            new SearchSerialsNoteStateTask().execute(1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showTip("格式错误");
                        }
                    }
                    break;
            }
        }else if(requestCode == 12){//商户信息返回值
            switch (resultCode) {
                case RESULT_OK:
                    // A pending row found by SearchSerialsNoteStateTask arrives here through
                    // merchantnfo, and the merchant id is needed to query that order's status.
                    String merchantId = data.getExtras().getString("merchantId");
                    Log.v("info", "merchantid=" + merchantId);
                    new SearchSFTOrderTask().execute(merchantId);
                    break;
                case RESULT_CANCELED://获取商户信息失败
                    showTip("获取商户信息失败!");
                    break;
            }
        }
    }

    /**
     * 盛付通查询
     */
    private class SearchSFTOrderTask extends AsyncTask<String, Void, String> {
        /**
         * Holds the amt field of a response whose respCode is 00.
         */
        private String amt;

        /**
         * Maps the query's respCode onto the row. 00 marks it paid; 12, 25 and 96 cancel it so the
         * buttons return; 30, 58, 63 and P0 only show a tip; any other code does nothing.
         * CancelSerialsNoteTask is given two arguments but reads only the first, statetag 2.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (result == null) {
                Toast.makeText(getApplicationContext(), "查询交易记录失败，请重新查询！", Toast.LENGTH_SHORT).show();
            } else {
                if (result.equals("00")) {//交易成功
                    new ModiSerialsNoteTask().execute(1);
                } else if (result.equals("12") || result.equals("25")) {//交易失败
                    new CancelSerialsNoteTask().execute(2, 1);
                } else if (result.equals("30")) {//出错
                    showTip("格式错误");
                } else if (result.equals("58")) {//出错
                    showTip("不支持的交易");
                } else if (result.equals("63")) {//失败
                    showTip("校验签名失败");
                } else if (result.equals("96")) {//系统异常
                    showTip("系统异常");
                    new CancelSerialsNoteTask().execute(2, 1);
                } else if (result.equals("P0")) {//该交易正在处理中
                    showTip("交易处理中");
                }
            }
        }

        /**
         * Returns null without a request when merchantId or outtradeno is empty or signing fails,
         * and onPostExecute then shows the retry toast.
         */
        @Override
        protected String doInBackground(String... strings) {
            showProgressBar();
            String merchantId = strings[0];
            try {
                if (TextUtils.isEmpty(merchantId) || TextUtils.isEmpty(outtradeno)) {
                    return null;
                }
                String txnType = "QRY";//	查询：QRY
                String dataType = "1";//	固定值：1
                // The signed string is the fields joined without separators: with merchantId M1
                // and outtradeno N1 it is 1QRYM1N1.
                String data = dataType + txnType + merchantId + outtradeno;
                String sign = Rsa.sign(data, "YOUR_RSA_PRIVATE_KEY");
                if (sign == null) {
                    return null;
                }
                // This query is a form post to Constants.getServer() plus the txnQuery path,
                // unlike the deal-record tasks, which use HttpUtils.doPost.
                URI uri = URI.create(Constants.getServer() + "/mnp-facade/txnQuery");
                List<NameValuePair> formparams = new ArrayList();
                formparams.add(new BasicNameValuePair("dataType", dataType));
                formparams.add(new BasicNameValuePair("txnType", txnType));
                formparams.add(new BasicNameValuePair("merchantId", merchantId));
                formparams.add(new BasicNameValuePair("merOrderId", outtradeno));
                formparams.add(new BasicNameValuePair("sign", sign));
                String result = HttpUtils.post(uri, formparams);
                // A response that is not JSON or lacks respCode throws into the catch, which shows
                // the network toast and returns null.
                JSONObject json = new JSONObject(result);
                String respCode = json.getString("respCode");
                if (respCode.equals("00")) {
                    amt = json.getString("amt");//交易金额
                }
                return respCode;
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Reads the amount from tv_curr into money and checks it. The result is true only for a
     * parsable number that is above 0 for a sale or below 0 for a refund. As a sale, 12.5 passes
     * while 0 and -3 fail; empty text or abc fails with a tip.
     */
    public boolean checkMoney() {
        money = tv_curr.getText().toString();
        if (StringUtil.isEmpty(money)) {
            showTip("请输入交易金额");
        } else {
            double DMoney = 0.00;
            try {
                DMoney = Double.parseDouble(money);
            } catch (Exception e) {
                showTip("输入金额格式错误");
                return false;
            }
            if (!isRefund) {//交易
                if (DMoney <= 0) {
                    showTip("交易金额要大于0");
                    return false;
                }
            } else {
                if (DMoney >= 0) {
                    showTip("退款金额要小于0");
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a new short toast on each call and centres it on screen.
     */
    public void showTip(String str) {
        Toast mToast = null;
        if (mToast == null) {
            mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        }
        mToast.setText(str);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * 拉卡拉银行卡支付操作
     */
    private void doBank(String order_no) {
        // Launches the external payment app's main activity by explicit component with request
        // code 1. A refund sends proc_cd 200000, empty order_no and batchbillno, and no amount. A
        // sale runs checkMoney first and sends proc_cd 000000 with money and order_no. Both print
        // order_no and ywnoteno on the receipt.
        String print_info = "商户流水:" + order_no + "\n单据号:" + ywnoteno; //打印小票

        if (isRefund) {//退货
            Log.i("info", "消费撤销开始");
            try {

                ComponentName com = new ComponentName("com.lkl.cloudpos.payment", "com.lkl.cloudpos.payment.activity.MainMenuActivity");
                Intent intent = new Intent();
                // 设置要启动的应用
                intent.setComponent(com);
                Bundle bundle = new Bundle();
                bundle.putString("msg_tp", msg_tp);
                bundle.putString("pay_tp", "0");
                bundle.putString("proc_tp", "00");
                bundle.putString("proc_cd", "200000");
                bundle.putString("return_type", "");
                bundle.putString("adddataword", "零售单");
                bundle.putString("order_no", "");   //商户订单号
                bundle.putString("print_info", print_info);  //打印小票
                bundle.putString("appid", "com.calsatro.skydstore");
                bundle.putString("batchbillno", "");
                bundle.putString("time_stamp", DateTimeUtil.getCurrentDate("yyyyMMddHHmmss"));

                intent.putExtras(bundle);
                startActivityForResult(intent, 1);

            } catch (ActivityNotFoundException e) {
                Log.e("info", e.toString());
            } catch (Exception e) {
                Log.e("info", e.toString());
            }
        } else if (checkMoney()) //银行卡支付
        {
            try {

                ComponentName com = new ComponentName("com.lkl.cloudpos.payment", "com.lkl.cloudpos.payment.activity.MainMenuActivity");
                Intent intent = new Intent();
                // 设置要启动的应用
                intent.setComponent(com);
                Bundle bundle = new Bundle();
                bundle.putString("msg_tp", msg_tp);
                bundle.putString("pay_tp", "0");
                bundle.putString("proc_tp", "00");
                bundle.putString("adddataword", "零售单");
                bundle.putString("return_type", "");
                bundle.putString("proc_cd", "000000");
                bundle.putString("amt", money);
                bundle.putString("order_no", order_no);
                bundle.putString("print_info", print_info);
                bundle.putString("appid", "com.calsatro.skydstore");
                bundle.putString("time_stamp", DateTimeUtil.getCurrentDate("yyyyMMddHHmmss"));

                intent.putExtras(bundle);
                startActivityForResult(intent, 1);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拉卡拉扫码支付操作
     */

    private void doScan(String order_no) {
        // Same launch as doBank but with pay_tp 1. A refund uses proc_cd 680000; a sale runs
        // checkMoney first and uses 660000 with amt and order_no.
        String print_info = "商户流水:" + order_no + "\n单据号:" + ywnoteno; //打印小票
        if (isRefund) {//退貨
            Log.i("info", "扫码撤销开始");
            try {

                ComponentName com = new ComponentName("com.lkl.cloudpos.payment", "com.lkl.cloudpos.payment.activity.MainMenuActivity");
                Intent intent = new Intent();
                // 设置要启动的应用
                intent.setComponent(com);
                Bundle bundle = new Bundle();
                bundle.putString("msg_tp", msg_tp);
                bundle.putString("pay_tp", "1");
                bundle.putString("proc_tp", "00");
                bundle.putString("return_type", "");
                bundle.putString("adddataword", "零售单");
                bundle.putString("proc_cd", "680000");
                bundle.putString("order_no", "");   //商户订单号
                bundle.putString("print_info", print_info);
                bundle.putString("appid", "com.calsatro.skydstore");
                bundle.putString("batchbillno", "");
                bundle.putString("time_stamp", DateTimeUtil.getCurrentDate("yyyyMMddHHmmss"));

                intent.putExtras(bundle);
                startActivityForResult(intent, 1);

            } catch (ActivityNotFoundException e) {
                Log.e("info", e.toString());
            } catch (Exception e) {
                Log.e("info", e.toString());
            }
        } else {//扫码支付
            if (checkMoney()) {
                try {
                    ComponentName com = new ComponentName("com.lkl.cloudpos.payment", "com.lkl.cloudpos.payment.activity.MainMenuActivity");
                    Intent intent = new Intent();
                    // 设置要启动的应用
                    intent.setComponent(com);
                    Bundle bundle = new Bundle();
                    bundle.putString("msg_tp", msg_tp);
                    bundle.putString("pay_tp", "1");
                    bundle.putString("proc_tp", "00");
                    bundle.putString("return_type", "");
                    bundle.putString("adddataword", "零售单");
                    bundle.putString("proc_cd", "660000");
                    bundle.putString("amt", money);
                    bundle.putString("order_no", order_no);   //商户订单号
                    bundle.putString("print_info", print_info);
                    bundle.putString("appid", "com.calsatro.skydstore");
                    bundle.putString("time_stamp", DateTimeUtil.getCurrentDate("yyyyMMddHHmmss"));

                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 盛付通收款
     */
    public void submit(int barcodeType, String order_no) {

        // Starts the second payment app for the order created by AddNewSerialsNoteTask, and its
        // answer arrives in onActivityResult under REQUESTCODE_SUNMI. barcodeType is the button
        // flag as text: 0 bank, 1 scan, 2 third button.
        String print_info = "商户流水:" + order_no + "\n单据号:" + ywnoteno; //打印小票
        // money must already hold the amount checked by checkMoney; it is sent in cents, padded to
        // 12 digits.
        String backAmount = getAmount(money);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.shengpay.smartpos.shengpaysdk", "com.shengpay.smartpos.shengpaysdk.activity.MainActivity"));


        intent.putExtra("appId", getPackageName());
        if (!isRefund) {
            intent.putExtra("transName", "0");
            intent.putExtra("appIdB", "PC单据收款");
            intent.putExtra("orderInfo", print_info);
            intent.putExtra("priOn", "true");
            intent.putExtra("amount", backAmount);
            intent.putExtra("orderNoSFT", order_no);//商户订单号
        } else {
            // A refund sends only the transaction type, barcodeType and appId, with no amount or
            // order number.
            intent.putExtra("transName", "1");
        }

        intent.putExtra("barcodeType", String.valueOf(barcodeType));

        startActivityForResult(intent, REQUESTCODE_SUNMI);
    }

    /**
     * 金额转为分，左补0至12位
     */
    private String getAmount(String amount) {
        // Empty input gives null. The product is left-padded with zeros: if mul3 returns 1250 for
        // 12.50, the loop makes 000000001250. A result of 12 or more digits is returned unchanged.
        String printAmount = null;
        if (TextUtils.isEmpty(amount)) {
            return null;
        }
        printAmount = ArithUtils.mul3(amount, "100", 0);
        while (printAmount.length() < 12) {
            printAmount = "0" + printAmount;
        }
        return printAmount;
    }

    /**
     * 拉卡拉银行卡查询操作
     */
    private void searchBank(String order_no, String batchbillno) {
        // Asks the payment app about an earlier card payment by order_no and batchbillno, using
        // msg_tp 0300 and pay_tp 0 under request code 1.
        Log.i("info", "银行卡查询开始");
        try {

            ComponentName com = new ComponentName("com.lkl.cloudpos.payment", "com.lkl.cloudpos.payment.activity.MainMenuActivity");
            Intent intent = new Intent();
            // 设置要启动的应用
            intent.setComponent(com);
            Bundle bundle = new Bundle();
            bundle.putString("msg_tp", "0300");
            bundle.putString("pay_tp", "0");
            bundle.putString("order_no", order_no);
            bundle.putString("batchbillno", batchbillno);
            bundle.putString("appid", "com.calsatro.skydstore");

            intent.putExtras(bundle);
            startActivityForResult(intent, 1);

        } catch (ActivityNotFoundException e) {
            Log.e("info", e.toString());
        } catch (Exception e) {
            Log.e("info", e.toString());
        }

    }

    /**
     * 拉卡拉扫码查询操作
     */
    private void searchScan(String order_no, String batchbillno) {
        // Same query as searchBank, with pay_tp 1 for scan payments.
        Log.i("info", "扫码查询开始");
        try {

            ComponentName com = new ComponentName("com.lkl.cloudpos.payment", "com.lkl.cloudpos.payment.activity.MainMenuActivity");
            Intent intent = new Intent();
            // 设置要启动的应用
            intent.setComponent(com);
            Bundle bundle = new Bundle();
            bundle.putString("msg_tp", "0300");
            bundle.putString("pay_tp", "1");
            bundle.putString("order_no", order_no);
            bundle.putString("batchbillno", batchbillno);
            bundle.putString("appid", "com.calsatro.skydstore");

            intent.putExtras(bundle);
            startActivityForResult(intent, 1);

        } catch (ActivityNotFoundException e) {
            Log.e("info", e.toString());
        } catch (Exception e) {
            Log.e("info", e.toString());
        }
    }

    /**
     * 获取商户信息
     * 盛付通
     */

    public void merchantnfo() {

        // Requests merchant details with transName 10. onActivityResult handles the answer under
        // request code 12 and starts SearchSFTOrderTask with the merchantId.
        // SearchSerialsNoteStateTask calls this for a pending row.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.shengpay.smartpos.shengpaysdk", "com.shengpay.smartpos.shengpaysdk.activity.MainActivity"));

        intent.putExtra("appId", getPackageName());
        intent.putExtra("transName", "10");

        startActivityForResult(intent, 12);

    }

    /**
     * 新建流水号
     */
    private class AddNewSerialsNoteTask extends AsyncTask<Integer, List<String>, String> {
        /**
         * Button flag from execute, kept so onPostExecute can pass it to submit.
         */
        private int flag;
        /**
         * Shadows the activity's outtradeno, so the generated order number reaches submit but not
         * SearchSFTOrderTask.
         */
        private String outtradeno;

        /**
         * Only a result of 1 continues to payment. On null the payment buttons stay hidden, since
         * this task does not show them.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result == null) {
                Toast.makeText(getApplicationContext(), "生成流水号失败，请重新生成！", Toast.LENGTH_SHORT).show();
            } else {
                submit(flag,outtradeno);
            }
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // payfs1 is set from the flag before the request, so ModiSerialsNoteTask later reports
            // the same sub-type.
            flag = integers[0];
            showProgressBar();
            String remark = "购物消费;" + lklcurr;
            // The order number is the business document number followed by
            // StringUtil.getRandomNo(), giving each attempt on a document its own suffix.
            outtradeno = ywnoteno + StringUtil.getRandomNo();
            Log.v("info", "remark=" + remark);
            Log.v("info", "outtradeno=" + outtradeno);
            payfs1 = flag + 1;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("ywtag", ywtag);
                jsonObject.put("ywnoteno", ywnoteno);
                jsonObject.put("payfs", "3");//支付方式
                jsonObject.put("payfs1", flag + 1);//支付方式细分
                jsonObject.put("curr", money);
                jsonObject.put("totalcurr", totalcurr);
                jsonObject.put("outtradeno", outtradeno);
                jsonObject.put("remark", remark);
                // A syserror, a result other than 1 or any exception all end in null. Only result
                // 1 stores the server's noteno in serilNoteno and returns 1.
                String result = HttpUtils.doPost("adddealrecord", jsonObject, 0);
                JSONObject json = new JSONObject(result);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ShowDialog.showPromptDialog(SUNMIReceiptActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    final int total = json.getInt("result");
                    if (total == 1) {
                        serilNoteno = json.getString("noteno");
                        return "1";
                    } else {
                        final String msg = json.getString("msg");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 更新流水状态
     */
    private class ModiSerialsNoteTask extends AsyncTask<Integer, List<String>, String> {
        /**
         * On success this hides the buttons with ids btn_scan_receipt and btn_bank_receipt; the
         * third button keeps its state.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result != null) {
                if (result.equals("1")) {
                    btn_scan_lkl.setVisibility(View.GONE);
                    btn_bank_lkl.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // statetag comes from execute, and both callers pass 1.
            int serilStatetag = integers[0];
            showProgressBar();
            try {
                // payidstr is the entity's batch number followed by its trace number. With no
                // entity, both payidstr and payaccno are empty strings.
                String payidstr = transactionEntity == null ? "" : transactionEntity.getBatchno() + transactionEntity.getSystraceno();//批次号+流水号
                String payaccno = transactionEntity == null ? "" : transactionEntity.getTermid();//终端号
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("statetag", serilStatetag + "");
                jsonObject.put("payidstr", payidstr);
                jsonObject.put("payfs1", payfs1);
                jsonObject.put("payaccno", payaccno);
                jsonObject.put("noteno", serilNoteno);
                String result = HttpUtils.doPost("updatedealrecord", jsonObject, 0);
                JSONObject json = new JSONObject(result);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ShowDialog.showPromptDialog(SUNMIReceiptActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    final int total = json.getInt("result");
                    // msg is read before the result check, so a response without msg throws and is
                    // reported as a network failure even when result is 1.
                    final String msg = json.getString("msg");
                    if (total == 1) {
                        Log.v("info", "交易成功或者查询交易成功！");
                        return "1";
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
                Log.v("info", "更改交易状态失败！");
            }
            return null;
        }
    }

    /**
     * 更新流水状态
     */
    private class CancelSerialsNoteTask extends AsyncTask<Integer, List<String>, String> {
        /**
         * On success this shows all three payment buttons again so the order can be retried.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result != null) {
                if (result.equals("1")) {
                    btn_scan_lkl.setVisibility(View.VISIBLE);
                    btn_bank_lkl.setVisibility(View.VISIBLE);
                    btn_scan_alipay.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // Every caller passes 2. Unlike ModiSerialsNoteTask, only statetag and noteno are
            // sent.
            int serilStatetag = integers[0];
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("statetag", serilStatetag + "");
                jsonObject.put("noteno", serilNoteno);
                String result = HttpUtils.doPost("updatedealrecord", jsonObject, 0);
                JSONObject json = new JSONObject(result);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ShowDialog.showPromptDialog(SUNMIReceiptActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    final int total = json.getInt("result");
                    final String msg = json.getString("msg");
                    if (total == 1) {
                        return "1";
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }

    /**
     * 流水状态检查
     */
    private class SearchSerialsNoteStateTask extends AsyncTask<Integer, List<String>, String> {
        /**
         * Only -1, meaning no row or a row with statetag 2, shows the payment buttons again; 0 and
         * null leave them unchanged.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result != null) {
                if (result.equals("-1")) {
                    btn_scan_lkl.setVisibility(View.VISIBLE);
                    btn_bank_lkl.setVisibility(View.VISIBLE);
                    btn_scan_alipay.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // Looks up the deal record by the scanned ywnoteno, payfs 3 and ywtag, and examines
            // only the first row.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("noteno", ywnoteno);
                jsonObject.put("payfs", "3");
                jsonObject.put("ywtag", ywtag);
                String result = HttpUtils.doPost("getdealrecordbyno", jsonObject, 0);
                JSONObject json = new JSONObject(result);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ShowDialog.showPromptDialog(SUNMIReceiptActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    final int total = json.getInt("result");
                    if (total == 1) {
                        if (json.getInt("total") > 0) {
                            JSONObject row = json.getJSONArray("rows").getJSONObject(0);
                            String statetag = row.getString("statetag");
                            // statetag 2 is what CancelSerialsNoteTask writes, so a cancelled
                            // attempt can be paid again.
                            if (statetag.equals("2")) {
                                return "-1";
                            }
                            // For statetag 0 the outcome is unknown. The row's numbers are
                            // restored into the activity fields, and merchantnfo starts the
                            // merchant query that leads to SearchSFTOrderTask checking outtradeno.
                            if (statetag.equals("0")) {
                                outtradeno = row.getString("outtradeno");
                                serilNoteno = row.getString("noteno");
                                lklcurr = row.getString("curr");
                                String payidstr = row.getString("payidstr");
                                payfs1 = row.getInt("payfs1");
                                merchantnfo();
                                return "0";
                            } else {
                                // Any other statetag, such as the 1 written by
                                // ModiSerialsNoteTask, is treated as paid. These locals shadow the
                                // fields, so the display changes no activity state; the buttons
                                // are hidden.
                                final String curr = row.getString("curr");
                                final String serilNoteno = row.getString("noteno");
                                final String ywnoteno = row.getString("ywnoteno");
                                final String payidstr = row.getString("payidstr");
                                final String payaccno = row.getString("payaccno");
                                final String outtradeno = row.getString("outtradeno");
                                final int payfs = row.getInt("payfs");
                                final int payfs1 = row.getInt("payfs1");
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        btn_scan_lkl.setVisibility(View.GONE);
                                        btn_bank_lkl.setVisibility(View.GONE);
                                        btn_scan_alipay.setVisibility(View.GONE);
                                        tv_curr.setText(curr);
                                        showTip("已付款单据！");
                                        String desc = "流水号：" + serilNoteno + "\n业务单据号：" + ywnoteno + "\n订单号：" + outtradeno + "\n批次流水号：" + payidstr + "\n终端号：" + payaccno + "\n";
                                        // payfs picks the channel, and for 2 and 3 payfs1 picks
                                        // the sub-type. Values not listed add no payment line.
                                        if (payfs == 0) {
                                            desc += "支付方式：支付宝\n";
                                        } else if (payfs == 1) {
                                            desc += "支付方式：微信\n";
                                        } else if (payfs == 2) {
                                            if (payfs1 == 1) {
                                                desc += "支付方式：拉卡拉银行卡\n";
                                            } else if (payfs1 == 2) {
                                                desc += "支付方式：拉卡拉扫码\n";
                                            }
                                        } else if (payfs == 3) {
                                            if (payfs1 == 1) {
                                                desc += "支付方式：盛付通银行卡\n";
                                            } else if (payfs1 == 2) {
                                                desc += "支付方式：盛付通微信扫码\n";
                                            } else if (payfs1 == 3) {
                                                desc += "支付方式：盛付通支付宝扫码\n";
                                            }
                                        }
                                        tv_description.setText("交易完成\n" + desc);
                                    }
                                });
                            }
                        } else {
                            // No row yet, so the order is new and may be paid.
                            return "-1";
                        }
                    } else {
                        final String msg = json.getString("msg");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
                Log.v("info", "查询交易状态失败！");
            }
            return null;
        }
    }

    /**
     * Failure reason from the payment app's cancel result, set in onActivityResult before it is
     * shown.
     */
    private String reason;

    /**
     * Called from doInBackground, so the work is posted to the UI thread. The runnable is queued
     * before the task's result, so dialog is set by the time onPostExecute dismisses it. The
     * dialog is created once and shown again on later calls.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(SUNMIReceiptActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

}
