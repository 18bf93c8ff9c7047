/*
 * Runs the refund screen for a return note. It loads the note's receivable, the customer's balance
 * and credit data, and the usable pay methods from the server. It builds a label-and-input row for
 * each pay method and keeps the payment total and the on-account amount (receivable minus discount
 * minus payments) current as the user types. Confirming posts the amounts and a pay list;
 * submit-and-print then either prints through a background printer or fetches the full note and
 * opens a Bluetooth scan page. listPayWay, listEt and listTv are filled in step and share indexes,
 * and the dialog field holds one loading dialog that the requests share.
 */
package com.calsatro.skydstore.activity.Sell.bulkSell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MinScanBluetoothActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.BgPrintUtil;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.MyInputFilter;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.EditTextWithDel;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Click and text-change events also arrive here, because this activity is passed to
 * setOnClickListener and addTextChangedListener. onClick and afterTextChanged override
 * BaseActivity and sort those events by view id and by focus.
 */
public class WareouthRetpayActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnTouchListener {

    private ImageButton imgBtn_back;
    // 提交按钮
    private Button btn_commit;

    private TextView tv_title;
    /**
     * Row showing the available credit; it stays hidden unless the server reports credit mode "1".
     */
    private RelativeLayout re_xinyongyue;
    private TextView tv_leijiqiankuan;
    private TextView tv_xinyonyue;
    /**
     * Receivable for this note, filled from the server's TOTALCURR; every payment check and
     * on-account computation starts from this view's text.
     */
    private TextView tv_bendanyingshou;
    /**
     * Sum of all pay-method inputs, rewritten by afterTextChanged rather than typed by the user.
     */
    private TextView tv_shoukuanheji;
    /**
     * On-account amount, recomputed from receivable, discount and payment total whenever one of
     * those inputs changes.
     */
    private EditText et_guazhang;
    /**
     * Discount input; afterTextChanged tells its edits apart from pay-method edits by checking
     * which view has focus.
     */
    private EditText et_zherang;

    /**
     * One input per PayWay, where index i matches listPayWay index i; commit relies on this to
     * pair an amount with its payid.
     */
    private List<EditText> listEt = new ArrayList<EditText>();
    /**
     * Pay-method labels, with the same indexes as listEt; onTouch finds the tapped row by
     * comparing the touched view's id with these labels.
     */
    private List<TextView> listTv = new ArrayList<TextView>();
    /**
     * Filled only by GetNoteBill and appended to its request URL.
     */
    private String key; // 接口密钥
    // 单据号
    private String noteno;
    private String custid;
    private String houseid;
    private String totalcurr;
    private String totalamt;
    private String accid;
    private String accname;
    /**
     * Discount text captured in commit and sent as paycurr0; an empty value becomes "0".
     */
    private String paycurr0;
    /**
     * Payment total captured in commit, sent as zpaycurr and copied into the broadcast Wareouth.
     */
    private String zpaycurr;
    private String noteid;
    private String custname;
    private String handno;
    private String remark;

    private String epid; // 业务员epid
    private String epname;
    /**
     * "1" selects the add broadcast after a submit. Any other value selects the modify broadcast,
     * including the empty string set when no extra is passed.
     */
    private String flag;
    /**
     * Row position of the note in the calling list, or -1 when not passed; it is echoed back in
     * broadcast intents so the list can update that row.
     */
    private int position;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    private CheckBox cb_print;
    private String phonetype;
    private Dialog dialog;
    private String notedate;
    private Button btn_commitAndPrint;
    /**
     * Set after a successful submit-and-print, so onBackPressed returns result 6 instead of taking
     * the other paths.
     */
    private boolean isPrint;
    /**
     * Printer id from getprintcs, passed on to BgPrintUtil.
     */
    private String prtid;
    /**
     * Printer address from getprintcs. Direct background printing is used only when both this
     * value and MainActivity.prtserip are non-empty.
     */
    private String ipstr;
    private int port;
    /**
     * Print route, taken from the third character of the XXX field returned by getprintcs: 1 means
     * background printing, and any other value uses the Bluetooth path. It stays 0 until
     * GetPrintParamsTask finishes.
     */
    private int printWay;
    /**
     * Print program id sent to getprintcs and addbackprint and parsed as BgPrintUtil's print type;
     * nothing in this class reassigns it.
     */
    private String progid = "1303";
    private String housename;
    private int where;// 从哪儿进来的 0 表示 从单据查询进来的， 1 表示新增的退货单提交
    /**
     * Container that MyTask fills with the pay-method rows it builds.
     */
    private LinearLayout ll_viewgroup;
    private int fromCash; // 1 从现金销售退货单再编辑进来的
    // /////////付款的集合//////////////////
    ArrayList<PayWay> listPayWay = new ArrayList<PayWay>();

    /**
     * Order matters: views are bound before listeners attach, and MyTask then loads the data and
     * builds the pay rows, so the three lists stay empty until it finishes.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wareouth_retpay);
        initView();
        setListener();
        new MyTask().execute();
    }

    private void initView() {
        phonetype = Build.MODEL; // 手机型号
        // 销售员和仓库管理员
        accname = MainActivity.accname;
        // Operator data is read from MainActivity's static fields as they stand when this page
        // opens; epname is later sent as operant and lastop.
        epid = MainActivity.epid;
        accid = MainActivity.accid;
        epname = MainActivity.epname;
        // 因为每个页面加载这个页面的目的都是为了提交退货单，所以根据从哪个页面进入 本页面的数据源是否一样，想要的数据是否和其它页面的通用
        // 所以接收一个规则
        Intent it = getIntent();
        // All note data arrives as intent extras. A missing string extra is null, and several of
        // them are sent to the server only when non-empty.
        noteid = it.getStringExtra("noteid");
        noteno = it.getStringExtra("noteno"); // 单据号
        notedate = it.getStringExtra("notedate");
        custid = it.getStringExtra("custid");
        houseid = it.getStringExtra("houseid");
        totalcurr = it.getStringExtra("totalcurr");
        custname = it.getStringExtra("custname");
        totalamt = it.getStringExtra("totalamt");
        flag = it.getStringExtra("flag");
        position = it.getIntExtra("position", -1);
        handno = it.getStringExtra("handno");
        remark = it.getStringExtra("remark");
        where = it.getIntExtra("where", 0);
        // Normalises flag so that flag.equals("1") in the success handler cannot throw when the
        // extra is missing.
        if (TextUtils.isEmpty(flag)) { // 不传就为空
            flag = "";
        }
        // Only the value 1 changes behaviour, and only in commit2's broadcasts.
        fromCash = it.getIntExtra("fromcash", 0);
        tv_title = (TextView) findViewById(R.id.tv_common_title_other);
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
        tv_title.setText("退款");

        // 提交按钮
        btn_commit = (Button) findViewById(R.id.btn_wareouthpay_commit);
        btn_commitAndPrint = (Button) findViewById(R.id.btn_wareouthpay_commitand_print);
        // Shown for every caller, so every entry point offers submit-and-print.
        btn_commitAndPrint.setVisibility(View.VISIBLE);
        ll_viewgroup = (LinearLayout) findViewById(R.id.linear_wareouthpay);
        re_xinyongyue = (RelativeLayout) findViewById(R.id.re_wareouthpay_xinyongyue);
        tv_leijiqiankuan = (TextView) findViewById(R.id.tv_wareouthpay_leijiqiankuan);
        tv_xinyonyue = (TextView) findViewById(R.id.tv_wareouthpay_xinyongyue);
        tv_bendanyingshou = (TextView) findViewById(R.id.tv_wareouthpay_bendanyingshou);
        tv_shoukuanheji = (TextView) findViewById(R.id.tv_wareouthpay_shoukuanheji);
        et_guazhang = (EditText) findViewById(R.id.tv_wareouthpay_guazhang);
        et_zherang = (EditText) findViewById(R.id.et_wareouthpay_zherang);
        cb_print = (CheckBox) findViewById(R.id.cb_wareouthpay_print);
        // The print checkbox state survives restarts: it is read here from the "wareouthpay"
        // preferences and written back by onCheckedChanged.
        sp = this.getSharedPreferences("wareouthpay", Context.MODE_PRIVATE);
        edit = sp.edit();
        boolean isChecked = sp.getBoolean("isChecked", false);
        if (isChecked) {
            cb_print.setChecked(true);
        }
    }

    private void setListener() {
        // The back button and both submit buttons route to onClick, with this activity as the
        // listener.
        imgBtn_back.setOnClickListener(this);
        // 设置提交监听
        btn_commit.setOnClickListener(this);
        // 提交并打印监听
        btn_commitAndPrint.setOnClickListener(this);
        cb_print.setOnCheckedChangeListener(this);
         /*添加修改监听-*/
        et_zherang.addTextChangedListener(this);
        // setFilters replaces any filters on the discount box with MyInputFilter alone.
        et_zherang.setFilters(new InputFilter[]{new MyInputFilter()});
    }

    // android、手机的返回键
    public void onBackPressed() {
        // Result codes are 6 after submit-and-print and RESULT_OK for a new return note
        // (where == 1). Any other case uses the default back behaviour, which keeps whatever
        // result was already set.
        if (isPrint) { // 已执行提交并打印，直接关闭当前页面
            setResult(6);
            this.finish();
        } else {
            if (where == 1) { // 新增的退货单提交进来的
                setResult(RESULT_OK);
                finish();
            } else // 从其他页面进来的，则点击时，直接结束
                super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Both submit buttons only open a confirmation dialog; the request itself starts from the
        // dialog's positive button.
        switch (v.getId()) {
            case R.id.img_common_back_other:
                onBackPressed();
                break;
            /**
             * 提交 1 提交 2 提交并退货 3 提交并打印
             */
            case R.id.btn_wareouthpay_commit: // 提交
                // Blank texts count as zero, so the subtraction below works on numeric strings.
                String totalMoney = tv_shoukuanheji.getText().toString(); // 收款合计
                String realMoney = tv_bendanyingshou.getText().toString(); // 本单应收款
                if (TextUtils.isEmpty(totalMoney)) {
                    totalMoney = "0";
                }
                if (TextUtils.isEmpty(realMoney)) {
                    realMoney = "0";
                }
                // sub2 takes and returns decimal strings. For example, payments of 120 against a
                // receivable of 100 give "20", so d > 0 and the overpayment warning is shown; 100
                // against 100 gives 0 and the plain prompt.
                String big = ArithUtils.sub2(totalMoney, realMoney);
                double d = Double.parseDouble(big);
                String msg = "";
                if (d <= 0) {
                    msg = "是否确认提交？";
                } else {
                    msg = "本次收款大于应收金额，是否确认提交？";
                }
                // Mode 1 leads to commit(1), which finishes the page on success.
                showDialog(1, msg);
                break;
            case R.id.btn_wareouthpay_commitand_print:
                // Mode 3 leads to commit(3), which starts printing after a successful submit.
                showDialog(3, "确定提交并打印？");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A tap on a pay-method label puts the whole amount into that method and clears the
        // others, so after each tap only one method carries the payment.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (int i = 0; i < listTv.size(); i++) {
                    // listEt and listTv share indexes, so et is the input in the same row as label
                    // i.
                    EditText et = listEt.get(i);
                    if (v.getId() == listTv.get(i).getId()) {
                        et.setFocusable(true);
                        et.setFocusableInTouchMode(true);
                        // Focus moves first because afterTextChanged branches on the focused view.
                        // With focus on a pay input, each setText below recomputes the payment
                        // total instead of being handled as a discount edit.
                        et.requestFocus();
                        // 点中的支付方式填入应收减折让后的金额
                        String s = ArithUtils.sub2(tv_bendanyingshou.getText().toString(), et_zherang.getText()
                                .toString());
                        // For example, a receivable of 100 and a discount of 5 fill this input
                        // with "95".
                        et.setText(s);
                        // The caret is moved to the end only when the text has at most 8
                        // characters.
                        if (s.length() <= 8) {
                            et.setSelection(s.length());
                        }
                    } else {
                        // Clearing the other rows drops amounts typed there earlier, so the total
                        // holds only the tapped method's amount.
                        et.setText("");
                    }
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the label's normal touch handling still
        // runs.
        return false;
    }

    /**
     * The flag parameter shadows the field of the same name, and only 1 and 3 trigger a submit.
     * The dialog is not cancelable, so the user must press one of its buttons.
     */
    public void showDialog(final int flag, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        // Runs on the UI thread; commit then reads the views and starts its own worker thread.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (flag == 1) { // 提交
                    commit(1);
                } else if (flag == 3) { // 提交并打印

                    commit(3);
                }
            }
        });
        // A null listener means cancel just closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * The state is written synchronously with commit(), so the next opening of this page restores
     * it in initView.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            edit.putBoolean("isChecked", true);
            edit.commit();

        } else {
            edit.putBoolean("isChecked", false);
            edit.commit();

        }

    }

    /**
     * Recomputes the amounts after any watched input changes. The formula used depends on which
     * view has focus, not on which Editable changed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // In the discount branch this is the discount text, because the discount box has focus
        // only while the user is editing it.
        String str = s.toString(); //
        // 得到屏幕中的视图
        View rootview = this.getWindow().getDecorView();
        // 得到屏幕中获取对象控件的id
        int focusId = rootview.findFocus().getId();
        // 判断是否是折让的输入框
        if (focusId == et_zherang.getId()) {
            // Discount branch: on-account becomes receivable minus discount minus the current
            // payment total.
            String realMoney = tv_bendanyingshou.getText().toString(); // 本单应收款
            String totalMoney = tv_shoukuanheji.getText().toString(); // 收款合计
            if (TextUtils.isEmpty(realMoney)) {
                realMoney = "0";
            }
            if (TextUtils.isEmpty(str)) {
                str = "0";
            }
            if (TextUtils.isEmpty(totalMoney)) {
                totalMoney = "0";
            }
            // A lone decimal point leaves the on-account field unchanged until a digit follows.
            if (str.equals(".")) {
                return;
            }
            // For example, a receivable of 100, a discount of 10 and payments of 60 give 100 - 10
            // = 90, then 90 - 60 = 30 on account.
            String guazhang = ArithUtils.sub2(realMoney, str); // 挂账=应收-折让-收款合计
            guazhang = ArithUtils.sub2(guazhang, totalMoney);
            et_guazhang.setText(guazhang);

        } else {
            // Pay branch: the payment total is rebuilt from every input, starting from "0".
            String sum = "0";
            // 首先循环各个输入框
            for (int i = 0; i < listEt.size(); i++) {
                String paycurr = listEt.get(i).getText().toString();
                // Blank inputs and a lone "." count as 0, so a half-typed amount does not break
                // the sum.
                if (TextUtils.isEmpty(paycurr) || paycurr.equals(".")) {
                    paycurr = "0";
                }
                // 执行加法算数
                sum = ArithUtils.add2(sum, paycurr);
            }
            // 更新视图上的收款合计
            String totalMoney = sum;
            // For example, inputs "50", blank and "20.5" show a total of 70.5.
            tv_shoukuanheji.setText(totalMoney);
            String realMoney = tv_bendanyingshou.getText().toString(); // 本单应收款
            String zherang = et_zherang.getText().toString(); // 折让

            if (TextUtils.isEmpty(realMoney)) {
                realMoney = "0";
            }
            if (TextUtils.isEmpty(zherang)) {
                zherang = "0";
            }
            // Same formula as the discount branch, using the stored discount. For example, a
            // receivable of 100, no discount and payments of 70.5 leave 29.5 on account.
            String guazhang = ArithUtils.sub2(realMoney, zherang); // 挂账
            guazhang = ArithUtils.sub2(guazhang, totalMoney);
            et_guazhang.setText(guazhang);
        }

    }

    /**
     * 提交退单
     */
    private void commit(final int mode) {
        // All amounts are read from the views on the UI thread before the worker thread starts;
        // the worker uses these captured values and the fields.
        final String checkcurr = tv_bendanyingshou.getText().toString(); // 本单应收款
        zpaycurr = tv_shoukuanheji.getText().toString(); // 收款合计
        paycurr0 = et_zherang.getText().toString(); // 折让金额
        String guazhang = et_guazhang.getText().toString(); // 挂账
        // totalcurr is overwritten with the displayed receivable, replacing the value that came in
        // as an intent extra before it is sent.
        totalcurr = tv_bendanyingshou.getText().toString(); // 单据订单金额
        // An empty receivable stops the submit with a toast.
        if (TextUtils.isEmpty(totalcurr)) {
            Toast.makeText(WareouthRetpayActivity.this, "本单应收款为空,不能提交", Toast.LENGTH_SHORT).show();
            return;
        }
        // 本单应收款
        if (TextUtils.isEmpty(checkcurr)) {
            Toast.makeText(WareouthRetpayActivity.this, "本单应收款为空,不能提交", Toast.LENGTH_SHORT).show();
            return;
        }
        // Empty amounts are sent as "0" rather than as empty strings.
        if (TextUtils.isEmpty(paycurr0)) {
            paycurr0 = "0";
        }
        if (TextUtils.isEmpty(guazhang)) {
            guazhang = "0";
        }
        if (TextUtils.isEmpty(zpaycurr)) {
            zpaycurr = "0";
        }
        // Network I/O runs on a plain thread, and every UI change goes back through runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // This posts to the UI thread, so the dialog may appear after the request has
                // already started.
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The same fixed flyang value is sent with every request in this class.
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("id", noteid); // 单据id
                    jsonObject.put("noteno", noteno); // 单据号
                    // ntid "2" and statetag "1" are fixed for this screen, so every submit from
                    // here uses the same note type and sets state 1.
                    jsonObject.put("ntid", "2"); // 单据类型
                    jsonObject.put("operant", epname); // 当前操作员
                    jsonObject.put("statetag", "1"); // 单据状态0未审核1已审核9作废
                    jsonObject.put("totalcurr", totalcurr); // 订单总金额
                    jsonObject.put("checkcurr", checkcurr); // 本单应收款
                    jsonObject.put("freecurr", "0"); // 免单金额
                    jsonObject.put("zpaycurr", zpaycurr); // 收款合计
                    jsonObject.put("changecurr", "0"); // 找零金额
                    jsonObject.put("paycurr0", paycurr0); // 折让金额
                    // Optional fields are left out of the request when empty rather than sent
                    // blank.
                    if (!TextUtils.isEmpty(handno))
                        jsonObject.put("handno", handno); // 手工单号
                    if (!TextUtils.isEmpty(remark))
                        jsonObject.put("remark", remark); // 备注
                    if (!TextUtils.isEmpty(custid))
                        jsonObject.put("custid", custid); // 客户id
                    if (!TextUtils.isEmpty(houseid))
                        jsonObject.put("houseid", houseid); // 供货单位id
                    JSONArray jsonArray = new JSONArray();

                    // Builds the pay list from non-empty inputs only. For example, three methods
                    // holding "95", "" and "" produce one entry with the first method's payid and
                    // "95".
                    for (int i = 0; i < listEt.size(); i++) {
                        EditText et = listEt.get(i);
                        String paycurr = et.getText().toString();
                        if (TextUtils.isEmpty(paycurr))
                            continue; // 本次付款为空，就不提交
                        // Pairs the input with the pay method at the same index; this holds
                        // because MyTask built both lists in one loop.
                        String payid = listPayWay.get(i).getId();// 支付id
                        JSONObject obj = new JSONObject();
                        obj.put("payid", payid);
                        obj.put("paycurr", paycurr);
                        jsonArray.put(obj);
                    }
                    jsonObject.put("paylist", jsonArray);
                    // A "syserror" key in the reply marks a system error; otherwise result and msg
                    // carry the outcome.
                    String response = HttpUtils.doPost("updatewareouthbyid", jsonObject, 0);
                    final JSONObject json = new JSONObject(response);
                    if (!json.has("syserror")) {
                        // 返回的标志
                        final int result = json.getInt("result");
                        // 返回的结果
                        final String msg = json.getString("msg");
                        // Only result 1 counts as success. Any other value shows the server's msg
                        // and keeps the page open for another try.
                        if (result == 1) { // 执行成功
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(WareouthRetpayActivity.this, "提交成功", Toast.LENGTH_SHORT)
                                            .show();

                                    // When the page was opened from the note query, the updated
                                    // note is both broadcast and returned as result data, so the
                                    // list can refresh the row at position.
                                    if (where == 0) { // 单据查询进入的,发送广播
                                        // 发送广播
                                        Wareouth wareouth = new Wareouth(
                                                noteid,
                                                noteno,
                                                notedate,
                                                epname,
                                                "1",
                                                totalamt,
                                                totalcurr, "");
                                        // The broadcast copy carries the new receivable and
                                        // payment total along with the values passed in.
                                        wareouth.setCustname(custname);
                                        wareouth.setCheckcurr(checkcurr);
                                        wareouth.setZpaycurr(zpaycurr);
                                        Intent it = new Intent();
                                        it.putExtra("wareouth", wareouth);
                                        // Flag "1" sends the add action, and other flags send the
                                        // modify action; both carry position.
                                        if (flag.equals("1")) // 出库单
                                        {
                                            it.setAction("action.refundouthadd.commit");
                                            // 新增出库单退货和现金销售退货时，并没有对position赋值，传position之前要赋值
                                            it.putExtra("position", position);
                                        } else {
                                            it.putExtra("position", position);// 现在从现金销售过来的，点击时点击时库存中修改 ，提交成功后在本页面直接修改
                                            //1.退单修改  2.现金销售修改
                                            it.setAction("action.wareouthmodi.commit");
                                            it.setAction("action.refundouthmodi.commit");
                                        }
                                        sendBroadcast(it);
                                        // Result 6 goes with the same intent, so a caller that
                                        // started this page for a result also gets the note.
                                        setResult(6, it);

                                    } else {
                                        // For new notes, result 6 is set without data.
                                        setResult(6);
                                    }
                                    // Mode 3 does not finish the page here; the print paths below
                                    // handle closing.
                                    if (mode == 3) { // 提交并打印
                                        // isPrint makes a later back press return result 6.
                                        isPrint = true; // 说明执行的提交并打印
                                        if (printWay == 1) { // 后台打印
                                            // Direct background printing needs both a print server
                                            // address and a printer address; otherwise the server
                                            // is asked to queue the print.
                                            if (!TextUtils.isEmpty(MainActivity.prtserip)
                                                    && !TextUtils.isEmpty(ipstr)) {
                                                // "1303" parses to the int print type that
                                                // BgPrintUtil takes.
                                                int printType = Integer.parseInt(progid);
                                                BgPrintUtil bgPrintUtil = new BgPrintUtil(
                                                        WareouthRetpayActivity.this, printType, // 打印类型
                                                        noteno,
                                                        prtid, houseid);
                                                bgPrintUtil.sendDataToBgPrinter();
                                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                            } else {
                                                // BackgroudPrintTask closes the dialog and finishes
                                                // the page when it is done.
                                                new BackgroudPrintTask().execute();
                                            }

                                        } else {
                                            // GetNoteInfoTask fetches the full note for Bluetooth
                                            // printing and finishes the page once it has it.
                                            new GetNoteInfoTask().execute(); // 请求打印
                                        }

                                    } else {
                                        // Plain submit: close the loading dialog and leave the
                                        // page.
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        finish();
                                    }
                                }
                            });
                        } else { // 执行失败
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(WareouthRetpayActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        // System errors go to a prompt dialog, which also receives the account id
                        // and name.
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(WareouthRetpayActivity.this, accid, accname, syserror);
                            }
                        });

                    }
                } catch (Exception e) {
                    // Any failure, including a network error, a non-JSON reply or a missing key,
                    // shows the network message and leaves the page open.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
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

    /**
     * 单据提交，提交并退货
     *
     * @param zt zt 1表示退货 。2 提交
     */
    private void commit2(final int zt) {
        // Submits or returns the note through submitwareouth, with zt 1 for a return and 2 for a
        // submit. Unlike commit, it shows no loading dialog.
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107"); // 校验码
                    jsonObject.put("id", noteid); // 单据id
                    jsonObject.put("noteno", noteno); // 单据号
                    // zt is sent as the number passed in.
                    jsonObject.put("zt", zt); // 1表示退货 。2 提交
                    jsonObject.put("houseid", houseid); // 供货商和客户箱的都传入houseid
                    jsonObject.put("ntid", 2); // 单据类型
                    if (!TextUtils.isEmpty(remark))
                        jsonObject.put("remark", remark); // 备注
                    if (!TextUtils.isEmpty(handno))
                        jsonObject.put("handno", handno); // 手工单号
                    String response = HttpUtils.doPost("submitwareouth",
                            jsonObject, 0);
                    final JSONObject json = new JSONObject(response);
                    if (!json.has("syserror")) {
                        // 返回的标志
                        final int result = json.getInt("result");
                        // 返回的结果
                        final String msg = json.getString("msg");
                        // The success path branches on zt; a return finishes the page without
                        // setting a result.
                        if (result == 1) { // 执行成功
                            runOnUiThread(new Runnable() {
                                public void run() {

                                    if (zt == 1) { //
                                        Toast.makeText(getApplicationContext(),
                                                "退单成功", Toast.LENGTH_SHORT)
                                                .show();
                                        // The return broadcast carries only the note's amounts and
                                        // its position.
                                        Intent intent = new Intent();
                                        Wareouth wareouth = new Wareouth();
                                        wareouth.setTotalamt(totalamt);
                                        wareouth.setTotalcurr(totalcurr);
                                        intent.putExtra("wareouth", wareouth);
                                        intent.putExtra("position", position);
                                        // 现金销售过来的 退单，退单成功之后，首先修改现金销售列表中。然后修改当前列表
                                        // fromCash = 1 表示现金销售
                                        if (fromCash == 1) {
                                            // Sent only when fromCash is 1, so other callers get
                                            // no broadcast about the return.
                                            intent.setAction("action.refundouthmodi.delete");
                                            sendBroadcast(intent);
                                        }

                                        finish();
                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                "提交成功", Toast.LENGTH_SHORT)
                                                .show();
                                        // 发送广播
                                        Intent it = new Intent();
                                        // The submit broadcast builds a fuller Wareouth, with
                                        // state "3" and the house name.
                                        Wareouth wareouth = new Wareouth(
                                                noteid, noteno, accid,
                                                notedate, houseid,
                                                epname, "3", handno,
                                                totalamt, totalcurr,
                                                housename);
                                        wareouth.setCustname(custname);
                                        it.putExtra("wareouth", wareouth);
                                        it.putExtra("position", position);
                                        // Broadcast only for cash-sale notes, while every caller
                                        // still gets result 6 with the note below.
                                        if (fromCash == 1) // 现金销售的修改的提交反馈给订单列表，然后再提交退货
                                        {
                                            it.setAction("action.refundouthmodi.commit");
                                            sendBroadcast(it);
                                        }
                                        setResult(6, it);
                                        finish();
                                    }
                                }
                            });

                        } else { // 执行失败
                            // Failures toast the server's msg and keep the page open.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(),
                                            msg, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });

                            return;
                        }
                    } else {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ShowDialog.showPromptDialog(
                                        WareouthRetpayActivity.this, accid,
                                        accname, syserror);
                            }
                        });
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }).start();

    }

    // 显示进度条
    private void showProgressBar() {
        // Can be called from doInBackground or a worker thread, because the work is posted to the
        // UI thread. The dialog is created once and reused; after GetNoteInfoTask clears the
        // field, the next call creates a new one.
        runOnUiThread(new Runnable() {
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog
                            .getLoadingDialog(WareouthRetpayActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });

    }

    /**
     * 退单类型后台打印任务
     */
    private class BackgroudPrintTask extends
            AsyncTask<String, List<String>, String> {

        // 该方法在异步任务请求完数据时在执行
        protected void onPostExecute(String result) {
            // The page finishes with result 6 whether or not the server accepted the print; the
            // outcome appears only as a toast.
            super.onPostExecute(result);
            dialog.dismiss();
            setResult(6);
            finish();
        }

        @Override
        protected String doInBackground(String... params) {
            // Shows the loading dialog that onPostExecute dismisses.
            showProgressBar();
            try {
                // Asks the server to queue a background print of this note under progid, with
                // epname as lastop.
                JSONObject jsonObject = new JSONObject(); // 转化为json对象
                jsonObject.put("flyang", "20150107");
                jsonObject.put("progid", progid);
                jsonObject.put("houseid", houseid);
                jsonObject.put("noteid", noteid);
                jsonObject.put("noteno", noteno);
                jsonObject.put("lastop", epname);

                String response = HttpUtils.doPost("addbackprint", jsonObject,
                        0);
                final JSONObject json = new JSONObject(response);
                if (!json.has("syserror")) {
                    // 返回的标志
                    final int total = json.getInt("result");
                    // 返回的结果
                    final String msg = json.getString("msg");

                    // Success and failure both toast the server's msg.
                    if (total == 1) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(WareouthRetpayActivity.this, msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(WareouthRetpayActivity.this, msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } else {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ShowDialog.showPromptDialog(
                                    WareouthRetpayActivity.this, accid, accname,
                                    syserror);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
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
     * 获取打印参数，返回值的第三位为打印方式，1 表示后台打印
     */
    class GetPrintParamsTask extends AsyncTask<String, Void, String> {
        /**
         * Reads the print route from the XXX string. For example, "001" gives printWay 1
         * (background) and "000" gives 0. A null result, from any failure or a non-positive result
         * code, leaves printWay unchanged.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses the loading dialog, which MyTask started and this task showed again.
            dialog.dismiss();
            if (result != null) {
                // Strings shorter than 3 characters have no route digit, so they fall back to 0.
                if (result.length() < 3) {
                    printWay = 0;
                } else {
                    printWay = Integer.parseInt(String.valueOf(result
                            .charAt(2)));
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject(); // 转化为json对象
                jsonObject.put("flyang", "20150107");
                jsonObject.put("progid", progid);
                // Since progid is "1303" here, the house id is sent with this request.
                if (progid.equals("1201") || progid.equals("1302")
                        || progid.equals("1303")) {// 这些单据类型需要传入单据houseid
                    jsonObject.put("houseid", houseid);
                }
                String response = HttpUtils.doPost("getprintcs", jsonObject, 0);
                final JSONObject json = new JSONObject(response);
                if (!json.has("syserror")) {
                    // 返回的标志
                    int total = json.getInt("result");
                    // A result of 0 or less returns null without a message.
                    if (total > 0) {
                        prtid = json.getString("PRTID");
                        ipstr = json.getString("IPSTR");
                        String str = json.getString("PORT");
                        // An empty value or the text "null" becomes 0, so parseInt gets a number.
                        if (TextUtils.isEmpty(str) || "null".equals(str))
                            str = "0";
                        port = Integer.parseInt(str);
                        String retrun = json.getString("XXX");
                        // An empty XXX becomes "000", which maps to printWay 0.
                        if (TextUtils.isEmpty(retrun))
                            retrun = "000";
                        return retrun;
                    }
                } else {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ShowDialog.showPromptDialog(
                                    WareouthRetpayActivity.this, accid, accname,
                                    syserror);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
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
     * 获取当前单据信息
     */
    class GetNoteInfoTask extends AsyncTask<String, Void, Wareouth> {
        /**
         * On success, hands the note to a Bluetooth scan page and finishes with result 6. On null
         * the page stays open, and doInBackground has already posted a message.
         */
        protected void onPostExecute(Wareouth result) {
            super.onPostExecute(result);
            // The dialog is cancelled and the field cleared, so the next showProgressBar creates a
            // new dialog.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
            if (result != null) {

                // SDK 18 is Android 4.3. Older devices open MinScanBluetoothActivity and newer
                // ones open ScanBluetoothActivity, both with the same extras.
                int ver = Build.VERSION.SDK_INT;
                if (ver < 18) { // 如果是 4.3以下的跳转到 之前旧的蓝牙连接页面
                    Intent intent = new Intent();
                    intent.setClass(WareouthRetpayActivity.this, MinScanBluetoothActivity.class);
                    intent.putExtra("REFOUNDOUT", result);
                    intent.putExtra("HOUSEID", result.getHouseid());
                    intent.putExtra("TAG", 1303);
                    WareouthRetpayActivity.this.startActivity(intent);
                } else {// 如果是大于可以跳转到 新的连接页面
                    Intent intent = new Intent();
                    intent.setClass(WareouthRetpayActivity.this, ScanBluetoothActivity.class);
                    intent.putExtra("REFOUNDOUT", result);
                    intent.putExtra("HOUSEID", result.getHouseid());
                    intent.putExtra("TAG", 1303);
                    WareouthRetpayActivity.this.startActivity(intent);
                }
                // 直接关闭掉
                setResult(6);
                WareouthRetpayActivity.this.finish();
            }
        }

        @Override
        protected Wareouth doInBackground(String... params) {
            showProgressBar();
            // Columns requested from the server; the row comes back with the upper-case keys read
            // below.
            String fieldlist = "a.id,a.noteno,a.totalcost,a.accid,a.notedate,a.houseid,a.remark,"
                    + "a.dptid,e.dptname,a.totalcurr,a.totalamt,c.housename,a.custid,b.custname,"
                    + "a.handno,a.operant,a.statetag,b.pricetype,b.discount,b.address,b.tel,b.mobile,"
                    + "a.cleartag,c.twobarimage";
            try {
                JSONObject jsonObject = new JSONObject(); // 转化为json对象
                jsonObject.put("flyang", "20150107");
                jsonObject.put("id", noteid);
                jsonObject.put("noteno", noteno);
                jsonObject.put("fieldlist", fieldlist);
                String response = HttpUtils.doPost("getwareouthbyid", jsonObject, 0);
                final JSONObject json = new JSONObject(response);
                if (!json.has("syserror")) {
                    // 返回的标志
                    int total = json.getInt("total");
                    JSONArray rows = json.getJSONArray("rows");
                    // Only a single matching note counts as found; any other total shows a message
                    // and returns null.
                    if (total == 1) {
                        JSONObject obj = rows.getJSONObject(0);
                        // These locals shadow the activity's fields of the same names, so those
                        // fields stay unchanged.
                        String noteId = obj.getString("ID"); // 单据id
                        String noteNumber = obj.getString("NOTENO");// 单据编号
                        String accid = obj.getString("ACCID");
                        String notedate = obj.getString("NOTEDATE"); // 单据日期
                        String houseid = obj.getString("HOUSEID"); // 仓库id
                        String housename = obj.getString("HOUSENAME"); // 仓库名称
                        String custid = obj.getString("CUSTID"); // 客户id
                        String custname = obj.getString("CUSTNAME"); // 客户名称
                        String handno = obj.getString("HANDNO"); // 手工单号
                        String operant = obj.getString("OPERANT");
                        String statetag = obj.getString("STATETAG");// 单薄状态0未审核1已审核9作废
                        String pricetype = obj.getString("PRICETYPE"); // 售价类型
                        String discount = obj.getString("DISCOUNT");
                        String isToday = obj.getString("ISTODAY");
                        String remark = obj.getString("REMARK"); // 备注
                        String address = obj.getString("ADDRESS"); // 地址
                        String phone = obj.getString("TEL"); // 电话
                        String salemanlist = obj.getString("SALEMANLIST"); // 营业员列表
                        String totalamt = obj.getString("TOTALAMT");
                        String totalcurr = obj.getString("TOTALCURR");
                        String twobarimage = obj.getString("TWOBARIMAGE");
                        String totalcost = obj.getString("TOTALCOST");
                        String dptname = obj.getString("DPTNAME");
                        String mobile = obj.getString("MOBILE");
                        Wareouth wareouth = new Wareouth();
                        wareouth.setNoteid(noteId);
                        wareouth.setAccid(accid);
                        wareouth.setNoteno(noteNumber);
                        wareouth.setNotedate(notedate);
                        wareouth.setHouseid(houseid);
                        wareouth.setHousename(housename);
                        wareouth.setCustid(custid);
                        wareouth.setCustname(custname);
                        wareouth.setHandno(handno);
                        wareouth.setIsToday(isToday);
                        wareouth.setRemark(remark);
                        wareouth.setSaleman(salemanlist);
                        wareouth.setTotalamt(totalamt);
                        wareouth.setTotalcurr(totalcurr);
                        wareouth.setOperant(operant);
                        wareouth.setStatetag(statetag);
                        wareouth.setDptname(dptname);
                        wareouth.setTotalcost(totalcost);

                        // Phone line: mobile only when TEL is empty, otherwise "tel mobile"; for
                        // example, "123" and "456" give "123 456".
                        if (TextUtils.isEmpty(phone)) {
                            wareouth.setCustmoTel(mobile);
                        } else {
                            wareouth.setCustmoTel(phone + " " + mobile);
                        }
                        wareouth.setCustomAddress(address);
                        wareouth.setHouseImageUrl(twobarimage);
                        return wareouth;
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(WareouthRetpayActivity.this,
                                        "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } else {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ShowDialog.showPromptDialog(
                                    WareouthRetpayActivity.this, accid, accname,
                                    syserror);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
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
     * 获取支付方式的异步任务
     */
    class MyTask extends AsyncTask<String, Void, String[]> {

        // 该方法在异步任务请求完数据时在执行
        protected void onPostExecute(String[] result) {
            // A null result means the check failed, so the loading dialog is closed and no pay
            // rows are built. On success, GetPrintParamsTask starts first and dismisses the dialog
            // when it ends.
            if (result == null) {
                LoadingDialog.setLoadingDialogDismiss(dialog);
            } else {
                // 加载打印参数任务
                new GetPrintParamsTask().execute();
                // 累计欠款，本单应收款
                tv_leijiqiankuan.setText(result[0]);
                // ss[3] is the note's receivable, and it seeds the on-account field before any
                // payment is typed.
                tv_bendanyingshou.setText(result[3]);
                String bdyingshou = tv_bendanyingshou.getText().toString();
                // 信用月
                if (result[2].equals("1")) {
                    // Credit mode shows the available credit as credit limit minus balance; for
                    // example, 5000 - 1200 = 3800.
                    re_xinyongyue.setVisibility(View.VISIBLE);
                    String xinyongyue = ArithUtils.sub2(result[1], result[0]);
                    tv_xinyonyue.setText(xinyongyue);
                    // Subtracting "0" passes the receivable through sub2, so in both branches
                    // on-account starts equal to the receivable.
                    String guazhang = ArithUtils.sub2(bdyingshou, "0");
                    et_guazhang.setText(guazhang);
                } else {
                    et_guazhang.setText(bdyingshou);
                }
                // 动态加载各支付方式
                for (int i = 0; i < listPayWay.size(); i++) {
                    // Each pay method gets one RelativeLayout row: the label at the left, the
                    // input to its right and a 2-pixel divider at the bottom.
                    RelativeLayout re_item = new RelativeLayout(
                            WareouthRetpayActivity.this);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // 添加文字TextView
                    TextView tv = new TextView(WareouthRetpayActivity.this);
                    tv.setText(listPayWay.get(i).getPayname());
                    tv.setHeight((int) getResources().getDimension(
                            R.dimen.common_height));
                    tv.setWidth(300);
                    tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    tv.setTextColor(getResources().getColor(
                            R.color.font_text_right_color));
                    // Label ids run from 1 to n, and onTouch matches the touched view against
                    // them.
                    tv.setId(i + 1);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    listTv.add(tv);
                    // 添加输入框
                    EditTextWithDel et = new EditTextWithDel(
                            WareouthRetpayActivity.this);
                    // Input ids are i + 2, so an input shares its id with the next row's label.
                    // RIGHT_OF is resolved within this row, which holds only these three views.
                    et.setId(i + 2);
                    et.setBackground(null);
                    et.setTextColor(getResources().getColor(
                            R.color.font_text_color));
                    et.setGravity(Gravity.RIGHT);
                    et.setHint("<输入>");
                    et.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(8) // 设置输入边界
                    });
                    et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    // Brings up a numeric keypad with a decimal point for the amount.
                    int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                    et.setInputType(inputType);
                    et.setFilters(new InputFilter[]{new MyInputFilter()});
                    listEt.add(et);
                    // 添加灰色分割View
                    TextView view = new TextView(WareouthRetpayActivity.this);
                    view.setHeight(2);
                    view.setBackgroundColor(getResources().getColor(
                            R.color.common_underline));
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // Places the input to the right of the label with id i + 1, which is this
                    // row's label.
                    params2.addRule(RelativeLayout.RIGHT_OF, i + 1);
                    re_item.addView(tv, params1);
                    re_item.addView(et, params2);
                    re_item.addView(view, params);
                    ll_viewgroup.addView(re_item);
                }
                // 给每个输入框添加监听
                for (int i = 0; i < listEt.size(); i++) {
                    // Watchers are attached only after every row exists, so afterTextChanged sums
                    // the full listEt.
                    listEt.get(i).addTextChangedListener(
                            WareouthRetpayActivity.this);
                }
                for (int i = 0; i < listTv.size(); i++) {
                    // Touch listeners on the labels drive onTouch's fill-this-method behaviour.
                    listTv.get(i).setOnTouchListener(WareouthRetpayActivity.this);
                }

            }
        }

        @Override
        protected String[] doInBackground(String... params) {
            // Runs the receivable check for this note. It returns the amounts in a 4-element array
            // and fills listPayWay along the way.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("noteno", noteno);
                if (!TextUtils.isEmpty(houseid))
                    jsonObject.put("houseid", houseid);
                String response = HttpUtils.doPost("getwareoutcheck",
                        jsonObject, 0);
                final JSONObject json = new JSONObject(response);
                if (!json.has("syserror")) {
                    // 返回的标志
                    final int result = json.getInt("result");
                    // Any result of 1 or more counts as success.
                    if (result >= 1) { // 成功
                        String totalcurr = json.getString("TOTALCURR"); // 单据应收金额
                        String balcurr = json.getString("BALCURR");
                        String creditcurr = json.getString("CREDITCURR"); // 授信金额
                        String creditok = json.getString("CREDITOK"); // 是否信用月
                        // onPostExecute reads the array in this order: 0 balance, 1 credit limit,
                        // 2 credit flag, 3 receivable.
                        String[] ss = new String[4];
                        ss[0] = balcurr;
                        ss[1] = creditcurr; // 授信金额
                        ss[2] = creditok; // 信用月
                        ss[3] = totalcurr; // 订单总金额
                        JSONArray jsonArray = json.getJSONArray("PAYLIST");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String payname = obj.getString("PAYNAME"); // 支付方式名称
                            String payid = obj.getString("PAYID"); // 支付方式id
                            // Pay methods numbered V or R are skipped and get no row.
                            String payno = obj.getString("PAYNO"); // 支付方式编号
                            // 跳过编号为 V 和 R 的支付方式
                            if (payno.equals("V") || payno.equals("R"))
                                continue;
                            PayWay payway = new PayWay();
                            payway.setId(payid);
                            payway.setPayname(payname);
                            // listPayWay is filled on the background thread and read in
                            // onPostExecute after this method returns.
                            listPayWay.add(payway);
                        }

                        return ss;
                    } else {
                        // A result below 1 returns null with no message.
                        return null;
                    }

                } else {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ShowDialog.showPromptDialog(
                                    WareouthRetpayActivity.this, accid, accname,
                                    syserror);
                        }
                    });
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_SHORT).show();
                    }
                });
                return null;

            }

        }
    }

    /**
     * 获取应收款余额的异步任务
     */
    class GetNoteBill extends AsyncTask<String, Void, String[]> {

        // 该方法在异步任务请求完数据时在执行
        protected void onPostExecute(String[] result) {
            // Closes the dialog and shows the balance; in credit mode it also sets on-account to
            // what the credit still allows.
            super.onPostExecute(result);
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (result != null) {
                tv_leijiqiankuan.setText(result[0]);

                if (result[2].equals("1")) { // 表示信用月
                    // 设置信用月可见
                    re_xinyongyue.setVisibility(View.VISIBLE);
                    // Available credit is the credit limit minus the balance.
                    String xinyongyue = ArithUtils.sub2(result[1], result[0]);
                    tv_xinyonyue.setText(xinyongyue);
                    if (xinyongyue == null)
                        xinyongyue = "0";
                    double xinyong = Double.parseDouble(xinyongyue);
                    // 信用月小于0
                    if (xinyong < 0) {
                        // With no credit left, on-account is set to 0.
                        et_guazhang.setText("0");
                    } else {
                        String leijiqiankuan = tv_leijiqiankuan.getText()
                                .toString();
                        if (TextUtils.isEmpty(leijiqiankuan)) {
                            leijiqiankuan = "0";
                        }
                        // 累积欠款小于0
                        double leijiqk = Double.parseDouble(leijiqiankuan);
                        // With a negative balance, on-account takes the full available credit.
                        if (leijiqk < 0)
                            et_guazhang.setText(xinyongyue);
                            // 信用月大于累积欠款
                        else if (leijiqk < xinyong) {
                            // Otherwise on-account takes the smaller of balance and available
                            // credit. With a limit of 5000 and a balance of 1200, available is
                            // 3800, so 1200; with a balance of 4000, available is 1000, so 1000.
                            et_guazhang.setText(leijiqiankuan);
                        } else {
                            et_guazhang.setText(xinyongyue);
                        }
                    }

                }
            }
        }

        @Override
        protected String[] doInBackground(String... params) {
            // The signature is built from epid and appended to the URL as query text.
            key = SingatureUtil.getSingature(epid); // 得到签名
            showProgressBar();
            // GET request with accid and custid placed in the query string.
            String str = Constants.HOST + "action=getincomebal&accid=" + accid
                    + "&custid=" + custid + key;
            URI uri = URI.create(str);
            try {
                String response = HttpUtils.get(uri);
                JSONObject json = new JSONObject(response);
                // These checks search the whole JSON text, so any key or value containing
                // "syserror" or "CURR" matches.
                if (!json.toString().contains("syserror")) {
                    if (!json.toString().contains("CURR")) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(WareouthRetpayActivity.this, "无应收款余额", Toast.LENGTH_SHORT).show();
                            }
                        });

                        return null;
                    }
                    String curr = json.getString("CURR");
                    String creditcurr = json.getString("CREDITCURR"); // 授信金额
                    String creditok = json.getString("CREDITOK"); // 信用月
                    // onPostExecute reads these in order: balance, credit limit, credit flag.
                    String[] ss = {curr, creditcurr, creditok};
                    return ss;
                } else {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ShowDialog.showPromptDialog(
                                    WareouthRetpayActivity.this, accid, accname,
                                    syserror);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_SHORT).show();
                    }
                });

            }

            // The error branches fall through to null, so onPostExecute only closes the dialog.
            return null;
        }
    }

}
