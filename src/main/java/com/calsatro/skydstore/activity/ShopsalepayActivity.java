/*
 * Runs the checkout screen for one retail sale note. It loads the amount due and the configured
 * pay methods from the server, and lets the operator enter a waived amount, member points, stored
 * balance and a coupon. As fields change, it recomputes the real amount, the total received and
 * the change, then submits the note with its pay list. On devices whose Build.MODEL matches listed
 * strings, a card or scan payment goes to an external terminal app through startActivityForResult,
 * inside a server-side deal record that is created, marked paid or cancelled and linked to the
 * final commit by serilNoteno. Member deductions need server verification through apply(), which
 * keeps the commit buttons hidden until the server answers. After a successful commit the note is
 * broadcast back, and printing goes to a background print request or a Bluetooth print screen
 * depending on printWay.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.alipay.Rsa;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.TransactionEntity;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.BgPrintUtil;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.DateTimeUtil;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.MyInputFilter;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.utils.StringUtil;
import com.calsatro.skydstore.view.EditTextWithDel;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收款
 */
public class ShopsalepayActivity extends BaseActivity implements  CompoundButton.OnCheckedChangeListener,View.OnTouchListener {
    private TextView tv_title;
    /**
     * btn_apply takes the place of the two commit buttons while a member deduction (points,
     * balance or coupon) is waiting for server verification. updateBtnCount, the coupon result
     * handler and apply() switch the visibility of these three buttons against each other.
     */
    private Button btn_commit,btn_commitAndPrint,btn_apply;
    /**
     * MyTask fills this container with one built row per pay method whose payno is not V, R or S.
     * Its child count later decides whether the balance row and the terminal rows are shown.
     */
    private LinearLayout ll_viewgroup;

    private ImageButton imgBtn_back,ibtn_del;

    /**
     * These are the four derived money labels: the server total, the real amount still due after
     * waivers and deductions, the sum of entered payments, and change, which is received minus
     * real. The commit reads these labels as shown instead of recomputing them.
     */
    private TextView tv_totalMoney,tv_realMoney,tv_receiveMoney,tv_changeMoney;
    /**
     * Holds the waived amount. Its edits go to afterTextChanged, which subtracts it from the total
     * before rounding.
     */
    private EditText et_freeMoney;
    private CheckBox cb_print;
    /**
     * et_jife takes whole points, and tv_jifedikou shows their money value, which is the points
     * divided by the ratio held in value.
     */
    private  TextView tv_jifedikou;
    private  EditText et_jife;
    /**
     * Holds the stored-balance amount. It is both a deduction that needs verification and a pay
     * row in listEt once MyTask adds it.
     */
    private  EditText et_balcurr;
    private TextView tv_balcurr;
    /**
     * The verification code typed by the member. isDataPrepared and commit read it into
     * yanzhengma.
     */
    private EditTextWithDel et_yanzhengma;

    /**
     * tv_hyq holds the coupon amount actually applied, which every money calculation reads as a
     * deduction. tv_hyq_hint holds the coupon description, and tv_hyq_unused is shown instead when
     * the chosen coupon returns an amount of 0.
     */
    private TextView tv_hyq,tv_hyq_hint,tv_hyq_unused;
    /**
     * listEt and listTv are parallel, so index i of both refers to the same pay row. commit also
     * pairs listEt index i with listPayWay index i to get payid and payno, so the lists must be
     * built and pruned in the same order.
     */
    private List<EditText> listEt = new ArrayList<EditText>();
    private  List<TextView> listTv = new ArrayList<TextView>();

    /**
     * A TextView used as the send-code button. TimeCount makes it unclickable while the countdown
     * runs.
     */
    private TextView btn_yanzhengma;

    private String noteid ;       //单据id
    private String noteno ;         //单据号
    private String notedate ;     //单据日期
    private String houseid;       //客户id
    private String totalcurr;     //应收金额
    private String housename;     //客户名称
    private String totalamt;      //数量
    private String guestid;       //会员id
    private String vipbalcent;    //会员积分余额
    private String vipno;         //会员卡号
    private String vipmobile;     //会员手机号码
    private String vipbalcurr;    //会员储值余额
    private String dptid;         //部门id
    private String remark;        //备注
    private String handno;        //单据手工号；
    /**
     * The waived amount read from et_freeMoney at validation or commit time. It defaults to "0"
     * when empty.
     */
    private String freecurr;
    private String jfcurr;       //积分抵扣金额
    private String usecent;      //使用积分
    private String usebalcurr;   //使用余额
    /**
     * The amount the coupon applies to, as returned by the coupon screen in strings[3]. apply()
     * sends it as xfcurr.
     */
    private String xfcurr;       //参与优惠券金额
    /**
     * An intent extra. "1" makes the commit broadcast use the add action; any other value,
     * including the empty default, uses the modify action.
     */
    private String flag;
    /**
     * The goods unit used only inside the deal-record remark text. It is forced to "" so the
     * remark never shows the word null.
     */
    private String unit;         //货号单位
    private String accname;
    private String accid;      //员工id
    private String epname ;       //员工名称
    private String epid ;         //操作员id
    /**
     * A permission string copied from MainActivity. initView reads characters 4 to 7 as the points
     * ratio, character 15 as the rounding switch and character 17 as the verification switch, so a
     * non-empty value needs at least 18 characters, with digits at 15 and 17.
     */
    private  String qxpublic;        //权限信息

    /**
     * The verification code read from the input at validation and commit time.
     */
    private String yanzhengma;
    /**
     * The countdown started after a verification code is sent successfully. It is created on the
     * UI thread because CountDownTimer posts its ticks to the thread that creates it.
     */
    private TimeCount time;
    /**
     * Set from strings[0] when a coupon with a non-zero amount is chosen, and cleared by the
     * delete button. The commit sends it as vcpid only when it is non-empty.
     */
    private String vcpid;              //有效的会员优惠券的id

    /**
     * Set from the "where" extra. 0 makes a successful commit broadcast the Wareouth and return it
     * with result 6; 1 makes back press return RESULT_OK.
     */
    private int where;                  //标识从哪个界面跳转过来的
    /**
     * The print template id from GetPrintParamsTask. It is passed to BgPrintUtil for direct
     * background printing.
     */
    private String prtid;
    /**
     * Taken from the third character of the print parameter string XXX. 1 means background print;
     * any other value, including the default 0, opens the Bluetooth print flow after
     * commit-and-print.
     */
    private int printWay;
    /**
     * The list position from the caller, returned in the commit broadcast so the caller can update
     * that row.
     */
    private int position;

    //商户平台
    private String merchantId, lklCurr,outtradeno;
    /**
     * The terminal amount as text. checkMoney reads it from the terminal field, and it is sent as
     * the terminal amount and as curr in the deal record.
     */
    private String money;               //交易金额
    /**
     * isLklPay and isSUNMIPay are fixed by device model. The two Payed flags are set once a
     * terminal payment is confirmed; after that, back press is blocked and commit is allowed.
     * isPrint makes back press return 6 after commit-and-print. isRefund is set when the real
     * amount is negative at load, which turns terminal calls into reversals and makes checkMoney
     * require a negative amount.
     */
    private boolean isLklPayed, isLklPay,isPrint,isReapply,isRefund;
    private RelativeLayout rlyt_lkl, rlyt_yhq;
    private TextView tv_lkl;
    private EditText et_lkl, et_lkl_orderno;
    private Button btn_lkl ,btn_bank,btn_scan;
    private Button btn_scan_wechat;
    /**
     * The message type sent with terminal pay and reversal requests. The two search methods send
     * their own literal instead.
     */
    private String msg_tp="0200";
    /**
     * A failure text from a terminal. CancelSerialsNoteTask sends it as failedremark when it is
     * non-empty. The REQUESTCODE_SUNMI cancel branch stores into this field, while the other
     * terminal branch reads a local variable of the same name.
     */
    private String reason;

    /**
     * ipstr comes from the print parameters and decides between direct and server-side background
     * printing. serilNoteno is the server number of the current deal record; Modi and Cancel tasks
     * address the record by it, and commit sends it as paynoteno_lkl.
     */
    private String ipstr,serilNoteno;
    /**
     * Parsed from PORT, with an empty or literal "null" value giving 0.
     */
    private int port;

    /**
     * The program id sent with print requests. GetPrintParamsTask sends houseid as well only for
     * 1201, 1302 or 1303.
     */
    private String progid="1201";
    /**
     * 1 makes the next apply() send newask=1 and then drop back to 0, so later taps ask for the
     * verification result instead of starting a new request. It is re-armed by results 3 and 4 and
     * by a repeated coupon choice.
     */
    private int newask = 1;

    /**
     * The last terminal transaction, filled from a terminal result or an order query.
     * ModiSerialsNoteTask reads batchno, systraceno and termid from it, so it must be set before
     * that task runs.
     */
    private TransactionEntity transactionEntity;

    /**
     * The pay methods returned by MyTask, in server order. MyTask removes V, R or S entries that
     * get no row, and commit indexes this list by listEt position.
     */
    ArrayList<PayWay> listPayWay = new ArrayList<PayWay>();

    private int where2;
    private int param_retail;           //是否四舍五入
    private int value=0;                //参数设置里的积分抵扣比例
    /**
     * 1 shows the coupon row for a member whose guestid is not "0", and makes updateBtnCount route
     * any deduction through apply().
     */
    private int vip_verify;
    private  String OriginalRealMoney; //记录初始实结金额
    /**
     * re_jife is shown when the member has points and the ratio is non-zero. re_balcurr is shown
     * by MyTask when a usable balance pay method exists.
     */
    private RelativeLayout re_jife,re_balcurr;
    /**
     * Set in MyTask when a V pay method exists and the member has a positive stored balance.
     */
    private boolean isVisible;
    /**
     * The shared loading dialog. showProgressBar creates it lazily on the UI thread, the tasks
     * dismiss it, and GetNoteInfoTask also nulls it so the next show builds a fresh one.
     */
    private Dialog dialog;
    /**
     * Holds the signature computed from epid when a commit starts.
     */
    private String key;
    /**
     * A private preference file whose only key is isChecked, the remembered state of the print
     * checkbox.
     */
    private SharedPreferences sp;
    private  SharedPreferences.Editor edit;

    private final  Gson gson = new Gson();
    /**
     * The device model string that initView compares against fixed model names to pick a terminal
     * path.
     */
    private String phonetype = Build.MODEL;
    private boolean isSUNMIPay,isSUNMIPayed;
    /**
     * et_sunmi_oldNo lives in payDialog and holds the original voucher number that reversals on
     * the isSUNMIPay path require.
     */
    private EditText et_sunmi_orderno,et_sunmi_oldNo;

    /**
     * The request code for second-terminal payments. onActivityResult also handles 0 for coupons
     * and 12 for merchant info, and treats any other code as a first-terminal result; doBank,
     * doScan and the search methods use 1.
     */
    private static final int REQUESTCODE_SUNMI = 10;
    private TextView tv_sunmi;
    private RelativeLayout rlyt_sunmi;
    private Button btn_sunmi;
    private EditText et_sunmi;
    private Dialog payDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initView binds the views before setListener attaches this activity
        // to them. MyTask runs last because its onPostExecute builds pay rows and reads
        // param_retail, which initView parses.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopsalepay);
        initView();
        setListener();
        new MyTask().execute();
    }

    /**
     * Copies the session values from MainActivity, reads the note and member extras, parses the
     * permission switches, binds the views and restores the print checkbox. Nothing here touches
     * the network.
     */
    private void initView(){
        accname = MainActivity.accname;
        epid = MainActivity.epid;
        accid =  MainActivity.accid;
        epname = MainActivity.epname;
        qxpublic = MainActivity.qxpublic;

        // The model match decides the terminal path for the whole screen: the first set of names
        // enables the isLklPay path, and the other name enables isSUNMIPay.
        isLklPay = phonetype.equals("APOS A8")||phonetype.equals("V8")||phonetype.equals("V8.4");
        isSUNMIPay = phonetype.equals("P1");
        Intent it = getIntent();
        noteid = it.getStringExtra("noteid");
        noteno = it.getStringExtra("noteno");
        notedate = it.getStringExtra("notedate");
        houseid = it.getStringExtra("houseid");
        totalcurr = it.getStringExtra("totalcurr");
        housename = it.getStringExtra("housename");
        totalamt = it.getStringExtra("totalamt");
        guestid = it.getStringExtra("guestid");
        vipbalcent = it.getStringExtra("vipbalcent");
        vipno = it.getStringExtra("vipno");
        vipmobile= it.getStringExtra("vipmobile");
        vipbalcurr = it.getStringExtra("vipbalcurr");
        dptid= it.getStringExtra("dptid");
        handno = it.getStringExtra("handno");
        remark = it.getStringExtra("remark");
        flag = it.getStringExtra("flag");
        // -1 means no list position was supplied. It is passed back unchanged in the commit
        // broadcast.
        position= it.getIntExtra("position", -1);
        where = it.getIntExtra("where", 0);
        where2 = it.getIntExtra("fromcash", 0);
        unit = it.getStringExtra("unit");
        if(TextUtils.isEmpty(unit))
            unit = "";

        if(!TextUtils.isEmpty(qxpublic)){
            // For example, characters 4 to 7 of "0100" give value 100, so 250 points later become
            // floor(250/100) = 2, shown as 2.00. A non-numeric slice falls back to 0, which keeps
            // the points row hidden.
            String qx = qxpublic.substring(4, 8);
            try{
                value = Integer.parseInt(qx);
            }catch(Exception e){
                value = 0;
            }
            // Each of these is a single character parsed as a digit. param_retail 0 rounds down, 1
            // rounds half up, and any other value leaves the real amount unrounded.
            param_retail = Integer.parseInt(String.valueOf(qxpublic.charAt(15)));
            vip_verify = Integer.parseInt(String.valueOf(qxpublic.charAt(17)));
        }

        // An empty guestid becomes "" so that guestid.equals below and the later isEmpty checks do
        // not meet null.
        if(TextUtils.isEmpty(guestid))
            guestid = "";
        if(TextUtils.isEmpty(flag))
            flag = "";


        tv_title = (TextView)findViewById(R.id.tv_common_title_other);
        imgBtn_back = (ImageButton)findViewById(R.id.img_common_back_other);
        tv_title.setText("收款");
        btn_commit = (Button)findViewById(R.id.btn_shopsalepay_commit);
        btn_commitAndPrint = (Button)findViewById(R.id.btn_shopsalepay_commitand_print);
        btn_commitAndPrint.setVisibility(View.VISIBLE);

        ll_viewgroup = (LinearLayout)findViewById(R.id.linear_shopsalepay);

        tv_totalMoney = (TextView)findViewById(R.id.tv_shopsalepay_heji);
        tv_realMoney = (TextView)findViewById(R.id.tv_shopsalepay_shijie);
        tv_receiveMoney = (TextView)findViewById(R.id.tv_shopsalepay_shoukuanheji);
        tv_changeMoney = (TextView)findViewById(R.id.tv_shopsalepay_zhaoling);  //找零

        et_freeMoney = (EditText)findViewById(R.id.et_shopsalepay_miandan);
        cb_print = (CheckBox)findViewById(R.id.cb_shopsalepay_print);

        rlyt_yhq = (RelativeLayout)findViewById(R.id.re_shopsalepay_yhq);
        tv_hyq=(TextView)findViewById(R.id.tv_shopsalepay_yhq);
        tv_hyq_unused = (TextView)findViewById(R.id.tv_shopsalepay_yhq_unused);
        tv_hyq_hint =(TextView)findViewById(R.id.tv_shopsalepay_yhq_hint);
        btn_apply = (Button)findViewById(R.id.btn_shopsalepay_apply);
        ibtn_del= (ImageButton)findViewById(R.id.ibtn_del);

        et_jife = (EditText)findViewById(R.id.et_shopsalepay_jifen);
        re_jife = (RelativeLayout)findViewById(R.id.re_shopsalepay_jifendikou);
        tv_jifedikou =(TextView)findViewById(R.id.tv_shopsalepay_jifendikou);

        et_balcurr = (EditText)findViewById(R.id.et_shopsalepay_chuzhiyue);
        tv_balcurr = (TextView)findViewById(R.id.tv_8);
        et_yanzhengma =(EditTextWithDel)findViewById(R.id.et_shopsalepay_yanzhengma);
        re_balcurr = (RelativeLayout)findViewById(R.id.re_shopsalepay_chuzhiyue);

        btn_yanzhengma = (TextView)findViewById(R.id.btn_shopsalepay_yanzhengma);
        rlyt_lkl = (RelativeLayout)findViewById(R.id.rlyt_lakala);
        tv_lkl = (TextView)findViewById(R.id.tv_lakala);
        et_lkl = (EditText)findViewById(R.id.et_lakala);
        btn_lkl = (Button)findViewById(R.id.btn_lakala);
        et_lkl_orderno = (EditText)findViewById(R.id.et_lakala_orderno);
        // The coupon row is offered only when verification is on and the guest id is not "0".
        if(vip_verify ==1&&!guestid.equals("0")){
            rlyt_yhq.setVisibility(View.VISIBLE);
        }
        if (isLklPay) {
            rlyt_lkl = (RelativeLayout) findViewById(R.id.rlyt_lakala);
            tv_lkl = (TextView) findViewById(R.id.tv_lakala);
            et_lkl = (EditText) findViewById(R.id.et_lakala);
            btn_lkl = (Button) findViewById(R.id.btn_lakala);
            et_lkl_orderno = (EditText) findViewById(R.id.et_lakala_orderno);
        }
        // The second-terminal views are bound only on that device and stay null elsewhere.
        if (isSUNMIPay) {
            rlyt_sunmi = (RelativeLayout) findViewById(R.id.rlyt_sunmi);
            tv_sunmi = (TextView) findViewById(R.id.tv_sunmi);
            et_sunmi = (EditText) findViewById(R.id.et_sunmi);
            btn_sunmi = (Button) findViewById(R.id.btn_sunmi);
            et_sunmi_orderno= (EditText) findViewById(R.id.et_sunmi_orderno);
        }
        // The points row needs a non-empty, non-"0" points balance and a non-zero ratio; value
        // then also serves as the divisor in afterTextChanged. The hint shows the available points
        // at 12dp.
        if(!TextUtils.isEmpty(vipbalcent)&&!vipbalcent.equals("0")&&value!=0){
            re_jife.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString("<可用积分"+vipbalcent+">");
            AbsoluteSizeSpan  ass = new AbsoluteSizeSpan(12,true);
            ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            et_jife.setHint(new SpannedString(ss));

        }
        //获取sp
        sp = getSharedPreferences("shopsalepay", Context.MODE_PRIVATE);
        edit = sp.edit();

        // Restores the last print checkbox state saved by onCheckedChanged.
        boolean isChecked =  sp.getBoolean("isChecked",false);
        if(isChecked)
            cb_print.setChecked(true);


    }

    /**
     * The activity itself handles clicks and text changes. Only the waived-amount and points
     * fields get a text watcher here; the pay-row fields get theirs in MyTask once the rows exist.
     */
    private void setListener(){
        imgBtn_back.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        btn_commitAndPrint.setOnClickListener(this);
        et_freeMoney.addTextChangedListener(this);  //免单
        btn_commitAndPrint.setOnClickListener(this);
        et_jife.addTextChangedListener(this);
        rlyt_yhq.setOnClickListener(this);
        btn_apply.setOnClickListener(this);
        ibtn_del.setOnClickListener(this);
        cb_print.setOnCheckedChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        // Once a terminal payment has succeeded, leaving is refused and the user is told to submit
        // the note. After commit-and-print, back returns result code 6, as the commit path does.
        if(isLklPayed){
            Toast.makeText(this,"已使用拉卡拉支付，需提交此单据！",Toast.LENGTH_LONG).show();
        }else if(isSUNMIPayed){
            Toast.makeText(this,"已使用盛付通支付，需提交此单据！",Toast.LENGTH_LONG).show();
        }else if(isPrint){
            setResult(6);
            finish();
        }else if(where==1){
            setResult(RESULT_OK);
            finish();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.img_common_back_other:
                onBackPressed();
                break;
            // The coupon picker gets caculateRealMoney, which leaves out the current coupon, so
            // the base for a new coupon is not reduced by the old one. Its answer comes back under
            // request code 0.
            case R.id.re_shopsalepay_yhq:
                Intent intent2 = new Intent();
                intent2.setClass(this, DiscountCouponHelpActivity.class);
                intent2.putExtra("houseid", houseid);
                intent2.putExtra("guestid", guestid);
                intent2.putExtra("xfcurr", caculateRealMoney());
                startActivityForResult(intent2, 0);
                break;
            // Removing the coupon clears vcpid and the amount label and restores the commit
            // buttons. caculateMoney then treats the empty coupon label as 0.00.
            case R.id.ibtn_del:
                vcpid = null;
                btn_commitAndPrint.setVisibility(View.VISIBLE);
                btn_commit.setVisibility(View.VISIBLE);
                btn_apply.setVisibility(View.GONE);
                tv_hyq.setText("");
                tv_hyq_hint.setText("");
                ibtn_del.setVisibility(View.GONE);
                caculateMoney();
                break;
            // A terminal payment needs a real amount that formats to something other than 0.00 and
            // a valid terminal amount. Before a new payment starts, the note's existing deal
            // records for payfs 3 are looked up, so a pending payment can be queried instead of
            // paid twice.
            case R.id.btn_sunmi:
                String bdys2 = tv_realMoney.getText().toString();
                if (TextUtils.isEmpty(bdys2) || ArithUtils.format(bdys2).equals("0.00")){
                    Toast.makeText(this, "本单应收不能为0或者空！", Toast.LENGTH_SHORT).show();
                } else {
                    if (checkMoney())
                        new SearchSerialsNoteStateTask().execute(3);
                }
                break;
            // This is the same check for the first terminal, with payfs 2. The pay dialog opens
            // only when the lookup finds no record or a record with statetag 2.
            case R.id.btn_lakala:
                String bdys = tv_realMoney.getText().toString();
                if (TextUtils.isEmpty(bdys) || ArithUtils.format(bdys).equals("0.00")){
                    Toast.makeText(this, "本单应收不能为0或者空！", Toast.LENGTH_SHORT).show();
                } else {
                    if (checkMoney())
                        new SearchSerialsNoteStateTask().execute(2);
                }
                break;
            case R.id.btn_shopsalepay_yanzhengma:
                getIdentifyingCode();
                break;
            case R.id.btn_shopsalepay_apply:
                apply();
                break;
            // An amount typed into a terminal field but not yet paid blocks the commit. Without
            // this check the note would be saved with a terminal amount the terminal never took.
            case R.id.btn_shopsalepay_commit:
                if (isDataPrepared()) {
                    if (isLklPay) {
                        String lklCurr = et_lkl.getText().toString();
                        if (!isLklPayed && !TextUtils.isEmpty(lklCurr)) {
                            showTip("使用拉卡拉支付时，支付完成才能提交！");
                            break;
                        }
                    }
                    if (isSUNMIPay) {
                        String sunmiCurr = et_sunmi.getText().toString();
                        if (!isSUNMIPayed && !TextUtils.isEmpty(sunmiCurr)) {
                            showTip("使用盛付通支付时，支付完成才能提交！");
                            break;
                        }
                    }
                    showDialog(1, "是否确认提交？");
                }
                break;
            // This is the commit-and-print variant. It checks the same conditions in one
            // expression and confirms with dialog mode 3.
            case R.id.btn_shopsalepay_commitand_print:
                if (isDataPrepared()) {
                    if (!isLklPayed && isLklPay && !TextUtils.isEmpty(et_lkl.getText().toString())) {
                        showTip("使用拉卡拉支付时，支付完成才能提交！");
                        break;
                    }
                   if (!isSUNMIPayed && isSUNMIPay && !TextUtils.isEmpty(et_sunmi.getText().toString())) {
                        showTip("使用盛付通支付时，支付完成才能提交！");
                        break;
                    }
                    showDialog(3, "确定提交并打印？");
                }
                break;
            // The bank-card button creates a deal record with flag 0. On the isSUNMIPay path a
            // reversal first needs the original voucher number typed in the dialog.
            case R.id.btn_dlg_bankpay:
                if (checkMoney()) {
                    if (isSUNMIPay && isRefund) {
                        String oldNo = et_sunmi_oldNo.getText().toString().trim();
                        if (TextUtils.isEmpty(oldNo)) {
                            Toast.makeText(this, "请输入原凭证号", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    new AddNewSerialsNoteTask().execute(0);
                }
                break;
            // The scan button uses flag 1, which becomes payfs1 2 in the deal record and
            // barcodeType 1 on the second terminal.
            case R.id.btn_dlg_scanpay:
                if (checkMoney()) {
                    if (isSUNMIPay && isRefund) {
                        String oldNo = et_sunmi_oldNo.getText().toString().trim();
                        if (TextUtils.isEmpty(oldNo)) {
                            Toast.makeText(this, "请输入原凭证号", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    new AddNewSerialsNoteTask().execute(1);
                }
                break;
            // The third button, shown only on the isSUNMIPay path, uses flag 2.
            // AddNewSerialsNoteTask passes it to submit as barcodeType 2.
            case R.id.btn_dlg_scanpay_wechat:
                if (checkMoney()) {
                    if (isSUNMIPay && isRefund) {
                        String oldNo = et_sunmi_oldNo.getText().toString().trim();
                        if (TextUtils.isEmpty(oldNo)) {
                            Toast.makeText(this, "请输入原凭证号", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    new AddNewSerialsNoteTask().execute(2);
                }
                break;
            default:
                break;
        }
    }
    private void showPayDialog() {
        // A new dialog is built on each call, and its buttons send clicks back to onClick. A
        // reversal relabels the buttons, and on the isSUNMIPay path it also shows the
        // original-voucher field.
        payDialog = new Dialog(this);
        payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        payDialog.setContentView(R.layout.dlg_pay);
        btn_bank = (Button) payDialog.findViewById(R.id.btn_dlg_bankpay);
        btn_scan = (Button) payDialog.findViewById(R.id.btn_dlg_scanpay);
        btn_scan_wechat = (Button) payDialog.findViewById(R.id.btn_dlg_scanpay_wechat);
        et_sunmi_oldNo = (EditText)payDialog.findViewById(R.id.et_dlg_oldtraceno);
        btn_bank.setOnClickListener(null);
        btn_scan.setOnClickListener(null);
        btn_bank.setOnClickListener(this);
        btn_scan.setOnClickListener(this);
        if(isSUNMIPay) {
           btn_scan_wechat.setVisibility(View.VISIBLE);
           btn_scan.setText("微信扫码支付");
           btn_scan_wechat.setOnClickListener(null);
           btn_scan_wechat.setOnClickListener(this);
       }
        if (isRefund) {
            btn_bank.setText("银行卡撤销");
            if (isLklPay) {
                btn_scan.setText("扫码撤销");}
           else if(isSUNMIPay){
                btn_scan.setText("微信撤销");
               btn_scan_wechat.setText("支付宝撤销");
               et_sunmi_oldNo.setVisibility(View.VISIBLE);
            }
        }
        payDialog.show();
    }

    /**
     * Starts a bank-card sale or reversal in the first terminal app. The reply arrives in
     * onActivityResult under request code 1. Launch failures are only logged, so no result
     * callback follows.
     */
    private void doBank(String order_no) {
        // Text the terminal prints on its slip: the merchant serial from the new deal record, and
        // the note number.
        String print_info = "商户流水:" + order_no + "\n单据号:" + noteno;
        // A reversal sends a blank order number and no amount. A sale rechecks the amount and
        // sends money as amt together with the new serial.
        if (isRefund) {
            Log.i("info", "消费撤销开始");
            try {
                ComponentName component = new ComponentName(
                        "com.lkl.cloudpos.payment",
                        "com.lkl.cloudpos.payment.activity.MainMenuActivity");
                Intent intent = new Intent();
                intent.setComponent(component);
                Bundle bundle = new Bundle();
                bundle.putString("msg_tp", msg_tp);
                bundle.putString("pay_tp", "0");
                bundle.putString("proc_tp", "00");
                bundle.putString("proc_cd", "200000");
                bundle.putString("return_type", "");
                bundle.putString("adddataword", "零售单");
                bundle.putString("order_no", "");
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
        } else {
            if (checkMoney()) {
                try {
                    ComponentName component = new ComponentName(
                            "com.lkl.cloudpos.payment",
                            "com.lkl.cloudpos.payment.activity.MainMenuActivity");
                    Intent intent = new Intent();
                    intent.setComponent(component);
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
    }

    /**
     * Starts a scan sale or reversal in the first terminal app. It is built like doBank, but with
     * pay_tp 1 and its own processing codes.
     */
    private void doScan(String order_no) {
        String print_info = "商户流水:" + order_no + "\n单据号:" + noteno;
        if (isRefund) {
            Log.i("info", "扫码撤销开始");
            try {
                ComponentName component = new ComponentName(
                        "com.lkl.cloudpos.payment",
                        "com.lkl.cloudpos.payment.activity.MainMenuActivity");
                Intent intent = new Intent();
                intent.setComponent(component);
                Bundle bundle = new Bundle();
                bundle.putString("msg_tp", msg_tp);
                bundle.putString("pay_tp", "1");
                bundle.putString("proc_tp", "00");
                bundle.putString("return_type", "");
                bundle.putString("adddataword", "零售单");
                bundle.putString("proc_cd", "680000");
                bundle.putString("order_no", "");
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
        } else {
            if (checkMoney()) {
                try {

                    ComponentName component = new ComponentName(
                            "com.lkl.cloudpos.payment",
                            "com.lkl.cloudpos.payment.activity.MainMenuActivity");
                    Intent intent = new Intent();
                    intent.setComponent(component);
                    Bundle bundle = new Bundle();
                    bundle.putString("msg_tp", msg_tp);
                    bundle.putString("pay_tp", "1");
                    bundle.putString("proc_tp", "00");
                    bundle.putString("return_type", "");
                    bundle.putString("adddataword", "零售单");
                    bundle.putString("proc_cd", "660000");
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
    }
    /**
     * Starts a second-terminal sale or reversal. barcodeType is the flag of the dialog button that
     * was pressed, and the reply arrives under REQUESTCODE_SUNMI.
     */
    public void submit(int barcodeType, String order_no) {
        String print_info = "商户流水:" + order_no + "\n单据号:" + noteno;
        // getAmount turns the amount into a 12-character zero-padded string, so an ArithUtils.mul3
        // product of 1250 becomes 000000001250.
        String backAmount = getAmount(money);
        Intent i = new Intent();
        i.setComponent(new ComponentName("com.shengpay.smartpos.shengpaysdk",
                "com.shengpay.smartpos.shengpaysdk.activity.MainActivity"));
        i.putExtra("appId", getPackageName());
        if (!isRefund) {
            i.putExtra("transName", "0");
            i.putExtra("appIdB", "批发开票");
            i.putExtra("orderInfo", print_info);
            i.putExtra("priOn", "true");
            i.putExtra("amount",backAmount);
            i.putExtra("orderNoSFT",order_no);
        } else {
            String oldNo = et_sunmi_oldNo.getText().toString().trim();
            if (TextUtils.isEmpty(oldNo)) {
                Toast.makeText(this, "请输入原凭证号", Toast.LENGTH_SHORT).show();
                return;
            }
            i.putExtra("oldTraceNo", oldNo);
            i.putExtra("transName", "1");
        }
        i.putExtra("barcodeType", String.valueOf(barcodeType));
        startActivityForResult(i, REQUESTCODE_SUNMI);
    }
    /**
     * Returns null for an empty amount. Otherwise it multiplies by 100 through ArithUtils.mul3 and
     * left-pads with zeros until the string has 12 characters.
     */
    private String getAmount(String amount) {
        String result = null;
        if (TextUtils.isEmpty(amount)) {
            result = null;
        } else {
            String money = ArithUtils.mul3(amount, "100", 0);
            int valueLen = 12;
            while (money.length() < valueLen) {
                money = "0" + money;
            }
            result = money;
        }
        return result;
    }
    /**
     * Reads the terminal field for the current device into money, then requires a parseable
     * number: above 0 for a sale and below 0 for a refund. For example, "5" on a refund note is
     * rejected. Each failure shows a centred tip and returns false. On a device with neither
     * terminal, money keeps its earlier value.
     */
    public boolean checkMoney() {
        boolean flag = false;
        if (isLklPay)
            money = et_lkl.getText().toString();
        else if (isSUNMIPay)
            money = et_sunmi.getText().toString();
        if (StringUtil.isEmpty(money)) {
            showTip("请输入交易金额");
            return flag;
        } else {
            double DMoney;
            try {
                DMoney = Double.parseDouble(money);
            } catch (Exception e) {
                showTip("输入金额格式错误");
                return flag;
            }
            if (!isRefund) {
                if (DMoney <= 0.0) {
                    showTip("交易金额要大于0");
                    return flag;
                }
            } else {
                if (DMoney >= 0.0) {
                    showTip("退款金额要小于0");
                    return flag;
                }
            }
            flag = true;
        }
        return flag;
    }
    /**
     * 在屏幕中间显示短时Toast提示
     *
     * @param msg
     */
    public void showTip(String msg) {
        Toast mToast = null;
        if (null == mToast) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        }
        mToast.setText(msg);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the coupon picker. strings[0] is the coupon id, [1] its amount, [2] its
        // description and [3] the amount it applies to.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String[] strings = data.getStringArrayExtra("coupon");
                if (strings != null) {
                    String yhcurr = strings[1];

                    if (!TextUtils.isEmpty(yhcurr)) {
                        // The first coupon result only sets isReapply. Later results re-arm newask
                        // so the next apply() starts a new verification for the changed coupon.
                        if (!isReapply)
                            isReapply = true;
                        else
                            newask = 1;
                        // An amount of "0" means the chosen coupon does not apply. The other
                        // deductions then decide whether verification is still needed: with both
                        // rows hidden, or with points 0.00 and balance 0, the commit buttons come
                        // back.
                        if (yhcurr.equals("0")) {
                            tv_hyq.setVisibility(View.GONE);
                            tv_hyq_unused.setVisibility(View.VISIBLE);
                            tv_hyq_unused.setText(strings[2]);
                            tv_hyq_hint.setText("");
                            tv_hyq.setText("");
                            if(re_balcurr.getVisibility()==View.GONE&&re_jife.getVisibility()==View.GONE) {
                                btn_apply.setVisibility(View.GONE);
                                btn_commit.setVisibility(View.VISIBLE);
                                btn_commitAndPrint.setVisibility(View.VISIBLE);
                            }else{
                                String jfcurr = tv_jifedikou.getText().toString();
                                String balcurr = et_balcurr.getText().toString();
                                if(TextUtils.isEmpty(jfcurr))
                                    jfcurr = "0.00";
                                if(TextUtils.isEmpty(balcurr))
                                    balcurr ="0";
                                if(jfcurr.equals("0.00")&&balcurr.equals("0")) {
                                    btn_apply.setVisibility(View.GONE);
                                    btn_commit.setVisibility(View.VISIBLE);
                                    btn_commitAndPrint.setVisibility(View.VISIBLE);
                                }else{
                                    btn_apply.setVisibility(View.VISIBLE);
                                    btn_commit.setVisibility(View.GONE);
                                    btn_commitAndPrint.setVisibility(View.GONE);
                                    btn_apply.setText("发送会员验证");
                                }
                            }
                            caculateMoney();
                        } else {
                            // A usable coupon is capped at the coupon base. With base 80.00 and
                            // coupon 100, 80.00 − 100 is negative, so the label shows 80.00. The
                            // commit buttons stay hidden until apply() verifies it.
                            tv_hyq.setVisibility(View.VISIBLE);
                            tv_hyq_unused.setVisibility(View.GONE);
                            tv_hyq_hint.setText(strings[2]);
                            vcpid = strings[0];
                            xfcurr = strings[3];
                            String sjcurr = caculateRealMoney();
                            if (Double.parseDouble(ArithUtils.sub(sjcurr, yhcurr)) < 0) {
                                tv_hyq.setText(sjcurr);
                            } else {
                                tv_hyq.setText(yhcurr);
                            }
                            btn_apply.setVisibility(View.VISIBLE);
                            btn_commit.setVisibility(View.GONE);
                            btn_commitAndPrint.setVisibility(View.GONE);
                            btn_apply.setText("发送会员验证");
                            caculateMoney();
                        }
                    }
                }
            }
        }else if(requestCode==REQUESTCODE_SUNMI){
            // A missing result or missing extras are replaced with an empty bundle, so the key
            // reads below return null instead of throwing.
            if (data == null || data.getExtras() == null)
                data = new Intent().putExtras(new Bundle());
            Bundle bundle1 = data.getExtras();
            Set<String> keySet = bundle1.keySet();
            for (String key : keySet) {
                Log.d("info", "onActivityResult: " + key + ":" +bundle1.get(key));
            }

            Log.d("info", "onActivityResult: " + resultCode);

            // The trace number, reference number and terminal id are kept so ModiSerialsNoteTask
            // can store them on the deal record.
            transactionEntity = new TransactionEntity();
            transactionEntity.setSystraceno(bundle1.getString("traceNo"));
            transactionEntity.setBatchno(bundle1.getString("referenceNo"));
            transactionEntity.setTermid(bundle1.getString("terminalId"));
            switch (resultCode) {
                case RESULT_OK:
                    // On a refund the amount comes back as a long. Leading zeros are stripped and
                    // the value is divided by 100 before being shown negated in the locked
                    // terminal field, so a returned 1250 becomes the refund amount of 12.5 shown
                    // as negative.
                    if (isRefund) {
                        String curr = bundle1.getLong("amount") + "";
                        curr = ArithUtils.subZeroBefore(curr);
                        curr = ArithUtils.div(curr, "100");
                        Log.v("info","curr="+curr);
                        et_sunmi.setText("-" + curr);
                        et_sunmi.setVisibility(View.VISIBLE);
                        et_sunmi_orderno.setText("");
                        et_sunmi_orderno.setVisibility(View.GONE);
                    }
                    // A success marks the deal record paid with statetag 1, hides the pay button,
                    // locks the amount and sets isSUNMIPayed, which unblocks commit and blocks
                    // back press.
                    new ModiSerialsNoteTask().execute(1);
                    showTip("交易成功！");
                    btn_sunmi.setVisibility(View.GONE);
                    et_sunmi.setEnabled(false);
                    isSUNMIPayed = true;
                    break;
                // A cancel marks the deal record with statetag 2, the state that
                // SearchSerialsNoteStateTask treats as reopen the pay dialog.
                case RESULT_CANCELED:
                    reason = data.getStringExtra("reason");
                    if (reason != null) {
                        showTip(reason);
                        Log.v("info", "支付：" + reason);
                    }
                    new CancelSerialsNoteTask().execute(2);
                    break;
           }

        }else if(requestCode==12){
            Bundle bundle = null;
            switch (resultCode) {
                case RESULT_CANCELED: // 失败
                    showToast("获取商户信息失败!");
                    break;
                case RESULT_OK: // 调用成功返回
                    bundle =data.getExtras();
                    merchantId = bundle.getString("merchantId");
                    Log.v("info", "merchantid=" + merchantId);
                    new SearchSFTOrderTask().execute();
                    break;
            }
        }else {
            // Every other request code is a first-terminal reply. The pay dialog is closed first
            // so a retry can open a fresh one.
            if (payDialog != null&&payDialog.isShowing()) {
                payDialog.dismiss();
                payDialog = null;
            }
            if (data == null || data.getExtras() == null)
                data = new Intent().putExtras(new Bundle());

            String msg_tp = data.getExtras().getString("msg_tp");
            String traceno = data.getExtras().getString("refernumber");
            String outTradeNo = data.getExtras().getString("order_no");
            String payoutid = data.getExtras().getString("batchbillno");
            String reason = data.getExtras().getString("reason");
            String time_stamp = data.getExtras().getString("time_stamp");

            String adddataword = data.getExtras().getString("adddataword");

            String txndetail = data.getExtras().getString("txndetail");
            // txndetail is JSON parsed by Gson. A missing txndetail gives a null entity, which the
            // branches below check before using it.
            transactionEntity = gson.fromJson(txndetail, TransactionEntity.class);

            switch (resultCode) {
                case RESULT_OK: // 调用成功返回
                    // A 0210 reply confirms a sale or reversal. The deal record is updated only
                    // when the transaction detail parsed, but the screen is marked paid either
                    // way.
                    if ("0210".equals(msg_tp)) {
                        if (transactionEntity != null) {
                            if (isRefund) {
                                String curr = transactionEntity.getAmt();
                                Log.v("info","txndetail="+transactionEntity.toString());
                                Log.v("info","curr="+curr);
                                et_lkl.setText("-" + curr);
                                et_lkl.setVisibility(View.VISIBLE);
                                et_lkl_orderno.setText("");
                                et_lkl_orderno.setVisibility(View.GONE);
                            }
                            new ModiSerialsNoteTask().execute(1);
                        }
                        showTip("交易成功！");
                        btn_lkl.setVisibility(View.GONE);
                        et_lkl.setEnabled(false);
                        isLklPayed = true;
                    } else if ("0310".equals(msg_tp)) { // 查询
                        btn_lkl.setVisibility(View.GONE);
                        et_lkl.setVisibility(View.VISIBLE);
                        if (transactionEntity != null) {
                            String curr = transactionEntity.getTransamount();
                            curr= StringUtil.unformatMount(curr);
                            Log.v("info","curr="+curr+"\nsearchcurr="+lklCurr);
                            if(Double.parseDouble(ArithUtils.sub(curr, lklCurr))!=0) {
                                showToast("交易记录金额与拉卡拉查询返回金额不等");
                            }else{
                                et_lkl.setText(curr);
                            }
                        }
                        et_lkl.setEnabled(false);//标记已支付
                        isLklPayed = true;
                        new ModiSerialsNoteTask().execute(1);
                    }
                    break;
                // The terminal reported cancellation, so the deal record is closed with statetag
                // 2.
                case RESULT_CANCELED:

                    if (reason != null) {
                        showTip(reason);
                        Log.v("info", "支付：" + reason);
                    }
                    new CancelSerialsNoteTask().execute(2);
                    break;
                // Result -2 closes the record as well, then reopens the pay dialog so the operator
                // can choose a method again.
                case -2:
                    if (reason != null) {
                        showTip(reason);
                        Log.v("info", "交易：" + reason);
                    }
                    new CancelSerialsNoteTask().execute(2);
                    showPayDialog();
                    break;

                default:
                    break;
            }
        }
    }



    /**
     * Recomputes all three derived labels. Real = total − (waived + points money + coupon),
     * received = the sum of the pay fields, and change = received − real. For example, total
     * 100.00, waived 5, points 2.00 and coupon 10 give real 83.00; a cash entry of 100 then gives
     * change 17.00. Unlike afterTextChanged, this applies no param_retail rounding.
     */
    private void caculateMoney(){
        if(TextUtils.isEmpty(totalcurr)){
            totalcurr = "0.00";
        }
        String freeMoney = et_freeMoney.getText().toString();
        if(TextUtils.isEmpty(freeMoney)){
            freeMoney ="0.00";
        }
        String jfcurr = tv_jifedikou.getText().toString();
        if(TextUtils.isEmpty(jfcurr)){
            jfcurr = "0.00";
        }
        String yhcurr = tv_hyq.getText().toString();
        if(TextUtils.isEmpty(yhcurr))
            yhcurr = "0.00";
        String sjyfcurr = ArithUtils.sub(totalcurr, ArithUtils.add2(ArithUtils.add2(freeMoney, jfcurr), yhcurr));
        //实际应付金额
        tv_realMoney.setText(sjyfcurr);
        String sum = "0";
        for(int i=0;i<listEt.size();i++){
            String paycurr = listEt.get(i).getText().toString();
            // Half-typed entries such as a lone sign or dot count as 0, so ArithUtils is given a
            // parseable number.
            if(TextUtils.isEmpty(paycurr)||paycurr.equals("+")||paycurr.equals("-")||paycurr.equals("+.")||paycurr.equals("-.")||paycurr.equals(".")){
                paycurr = "0";
            }
            sum = ArithUtils.add2(sum, paycurr);
        }
        String receiveMoney = sum;
        //收款合计
        tv_receiveMoney.setText(ArithUtils.format(receiveMoney));
        String changeMoney = ArithUtils.sub(receiveMoney, sjyfcurr);
        //找零
        tv_changeMoney.setText(changeMoney);
    }

    /**
     * Total minus waived and points money, without the coupon. It is the base handed to the coupon
     * picker and the cap for the coupon amount.
     */
    private  String caculateRealMoney(){
        if(TextUtils.isEmpty(totalcurr)){
            totalcurr = "0.00";
        }
        String freeMoney = et_freeMoney.getText().toString();
        if(TextUtils.isEmpty(freeMoney)){
            freeMoney ="0.00";
        }
        String jfcurr = tv_jifedikou.getText().toString();
        if(TextUtils.isEmpty(jfcurr)){
            jfcurr = "0.00";
        }
        String sjyfcurr = ArithUtils.sub(totalcurr, ArithUtils.add2(freeMoney, jfcurr));
        return sjyfcurr;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < listTv.size(); i++) {
                EditText et = listEt.get(i);
                et.removeTextChangedListener(this);
                if (v.getId() == listTv.get(i).getId()) {// 点击了支付方式名称
                    et.setFocusable(true);
                    et.setFocusableInTouchMode(true);
                    et.requestFocus();
                    String s = tv_realMoney.getText().toString();
                    // After a terminal payment its field stays locked and the tapped field gets
                    // the remainder: real 100.00 with 60 paid by terminal gives 40.00. Tapping the
                    // terminal label itself returns at once.
                    if (isLklPayed) {
                        if (v.getId() == tv_lkl.getId()) {
                            tv_lkl.setEnabled(false);
                            return false;
                        }
                        String lklcurr = et_lkl.getText().toString();
                        if (TextUtils.isEmpty(lklcurr))
                            lklcurr = "0";
                        String curr = ArithUtils.sub(s, lklcurr);
                        et.setText(curr);
                        // The cursor is moved to the end only when the real-amount string has at
                        // most 8 characters.
                        if (s.length() <= 8)
                            et.setSelection(curr.length());
                    } else if (isSUNMIPayed) {
                        if (v.getId() == tv_sunmi.getId()) {
                            return false;
                        }
                        String sunmiCurr = et_sunmi.getText().toString();
                        if (TextUtils.isEmpty(sunmiCurr))
                            sunmiCurr = "0";
                        String curr = ArithUtils.sub(s, sunmiCurr);
                        et.setText(curr);
                        if (s.length() <= 8)
                            et.setSelection(curr.length());
                    } else {
                        et.setText(s);
                        if (s.length() <= 8)
                            et.setSelection(s.length());

                    }
                    // The received label is set to the real amount and change to sub2(s, s), which
                    // is zero.
                    tv_receiveMoney.setText(s);
                    et.addTextChangedListener(this);
                    String changeMoney = ArithUtils.sub2(s, s);
                    tv_changeMoney.setText(changeMoney);
                } else {
                    // A paid terminal field keeps its amount. Every other row is cleared and gets
                    // its watcher back.
                    if (isLklPayed && listTv.get(i).getId() == tv_lkl.getId())
                        continue;
                    else if (isSUNMIPayed && listTv.get(i).getId() == tv_sunmi.getId())
                        continue;
                    else {
                        et.setText("");
                        et.addTextChangedListener(this);
                    }
                }
            }
        }

        // Returning false lets the touch continue to the view's normal handling.
        return false;
    }


    /**
     * 确认提交对话框
     *
     * @param flag
     * @param msg
     */

    public void showDialog(final int flag, final String msg) {
        // Mode 1 commits and mode 3 commits and prints; mode 2 does nothing. Cancel simply closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (flag == 1) {
                    commit(1);
                } else if (flag == 2) {

                } else if (flag == 3) {
                    commit(3);
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            edit.putBoolean("isChecked",true);
            edit.commit();
        } else {
            edit.putBoolean("isChecked",false);
            edit.commit();
        }
    }

    /**
     * Applies the same presence checks as commit before the confirm dialog appears. On the way it
     * fills freecurr, usecent, jfcurr, usebalcurr and yanzhengma, defaulting the empty ones to
     * "0". It returns true when total, real, received and change are all non-empty.
     */
    private  boolean isDataPrepared(){
        boolean flag = false;
        freecurr = et_freeMoney.getText().toString();
        String checkcurr = tv_realMoney.getText().toString();
        String zpaycurr = tv_receiveMoney.getText().toString();
        String changecurr = tv_changeMoney.getText().toString();
        usecent  = et_jife.getText().toString();
        jfcurr = tv_jifedikou.getText().toString();
        usebalcurr = et_balcurr.getText().toString();
        yanzhengma = et_yanzhengma.getText().toString();
        if (TextUtils.isEmpty(totalcurr)) {
            Toast.makeText(this, "合计金额为空,不能提交", Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(freecurr))
                freecurr = "0";
            if (TextUtils.isEmpty(checkcurr)) {
                Toast.makeText(this, "实结金额为空,不能提交", Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.isEmpty(zpaycurr)) {
                    Toast.makeText(this, "收款合计为空,不能提交", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(changecurr)) {
                        Toast.makeText(this, "找零为空,不能提交", Toast.LENGTH_SHORT).show();
                    } else {
                        if (TextUtils.isEmpty(usecent))
                            usecent = "0";
                        if (TextUtils.isEmpty(jfcurr))
                            jfcurr = "0";
                        flag = true;
                    }
                }
            }
        }

        return flag;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        String str = s.toString();
        String totalMoney = tv_totalMoney.getText().toString();
        View rootview =  getWindow().getDecorView();

        int focusId = rootview.findFocus().getId();
        String centMoney = tv_jifedikou.getText().toString();
        if(TextUtils.isEmpty(centMoney))
            centMoney = "0";
        // Waived-amount path: real = total − waived − points money, then rounding by param_retail,
        // then minus coupon. For example, total 128.60, waived 0 and param_retail 0 give 128, and
        // a coupon of 10 leaves 118.00. With param_retail 1, 128.60 becomes 129.
        if(focusId==et_freeMoney.getId()){ //点击免单汇总
            if(!TextUtils.isEmpty(totalMoney)){
                if(TextUtils.isEmpty(str))
                    str="0";
                // A lone dot is rejected with a toast, and a lone sign is ignored until a digit
                // follows.
                if(str.equals("."))
                    Toast.makeText(this, "请输入正确的格式",Toast.LENGTH_SHORT).show();
                else {
                    if (str.length() == 1 && (str.charAt(0) == '+' || str.charAt(0) == '-'))
                        return;
                    String yhqcurr = tv_hyq.getText().toString();
                    if (TextUtils.isEmpty(yhqcurr))
                        yhqcurr = "0.00";
                    String realMoney = ArithUtils.sub(ArithUtils.sub(totalMoney, str), centMoney);
                    if(param_retail==0) {
                        BigDecimal bigDecimal = new BigDecimal(realMoney);
                        realMoney = bigDecimal.setScale(0, BigDecimal.ROUND_DOWN).toString();
                    }else if(param_retail==1){
                        BigDecimal bigDecimal = new BigDecimal(realMoney);
                        realMoney = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                    }
                    realMoney = ArithUtils.sub(realMoney,yhqcurr);
                    tv_realMoney.setText(ArithUtils.format(realMoney));
                    if (!TextUtils.isEmpty(realMoney)) {
                        String sum = "0";
                        int j = 0;
                        EditText et = null;
                        for (int i = 0; i < listEt.size(); i++) {
                            String paycurr = listEt.get(i).getText().toString();
                            if (TextUtils.isEmpty(paycurr) || paycurr.equals("+") || paycurr.equals("-") || paycurr.equals("+.") || paycurr.equals("-.") || paycurr.equals(".")) {
                                paycurr = "0";
                            }
                            if (!paycurr.equals("0")) {
                                j++;
                                et = listEt.get(i);
                            }
                            sum = ArithUtils.add2(sum, paycurr);
                        }
                        // When exactly one pay field holds a non-zero amount, that field is
                        // rewritten to the new real amount and change becomes 0; cash 100 with
                        // waived 5 becomes 95. The watcher is removed around setText to avoid
                        // re-entering this method.
                        if (j == 1) {
                            et.removeTextChangedListener(this);
                            et.setText(realMoney);
                            et.addTextChangedListener(this);
                            tv_receiveMoney.setText(realMoney);
                            String changeMoney = ArithUtils.sub(realMoney, realMoney);
                            tv_changeMoney.setText(changeMoney);
                        } else {
                            String receiveMoney = sum;
                            tv_receiveMoney.setText(ArithUtils.format(receiveMoney));
                            String changeMoney = ArithUtils.sub(receiveMoney, realMoney);
                            tv_changeMoney.setText(changeMoney);
                        }
                    }
                }
            }
        }else if(focusId==et_jife.getId()){    //点击积分
            if(TextUtils.isEmpty(str)){
                String yhjcurr = tv_hyq.getText().toString();
                String balcurr = et_balcurr.getText().toString();
                updateBtnCount(str,yhjcurr,balcurr);
            }else{
                int balcent = Integer.parseInt(str);
                int vipcent = Integer.parseInt(vipbalcent);
                if (balcent > vipcent){   //超出积分余额
                    Toast mToast = Toast.makeText(getApplicationContext(), "输入积分不能大于积分余额！", Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                    mToast.show();
                    et_jife.setText("");
                    tv_jifedikou.setText("");
                    tv_realMoney.setText("");
                }else{   //积分值小于积分余额
                    // The points are converted with integer division and then floored. With value
                    // 100, 250 points give 2 and are shown as 2.00. value is non-zero whenever the
                    // points row is shown.
                    String cent2 = ArithUtils.format2("0.00", Math.floor(balcent/value));
                    tv_jifedikou.setText(cent2);   //积分抵扣的金额
                    String yhjcurr = tv_hyq.getText().toString();
                    String balcurr = et_balcurr.getText().toString();
                    updateBtnCount(cent2,yhjcurr,balcurr);
                    String freeMoney = et_freeMoney.getText().toString();
                    if(!TextUtils.isEmpty(totalMoney)){
                        if(TextUtils.isEmpty(freeMoney))
                            freeMoney ="0";
                        String realMoney = ArithUtils.sub(ArithUtils.sub(totalMoney, freeMoney), cent2);
                        // The points money may not push total − waived below zero; if it does, the
                        // points entry is cleared.
                        if (Double.parseDouble(realMoney)<0){
                            Toast mToast = Toast.makeText(getApplicationContext(), "输入积分抵扣金额不能大于实结金额！", Toast.LENGTH_SHORT);
                            mToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                            mToast.show();
                            et_jife.setText("");
                            tv_jifedikou.setText("");
                            tv_realMoney.setText("");
                        }else{
                            String yhqcurr = tv_hyq.getText().toString();
                            if(TextUtils.isEmpty(yhqcurr))
                                yhqcurr = "0.00";
                            if(param_retail==0) {
                                BigDecimal bigDecimal = new BigDecimal(realMoney);
                                realMoney = bigDecimal.setScale(0, BigDecimal.ROUND_DOWN).toString();
                            }else if(param_retail==1){
                                BigDecimal bigDecimal = new BigDecimal(realMoney);
                                realMoney = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                            }
                            realMoney = ArithUtils.sub(realMoney,yhqcurr);
                            tv_realMoney.setText(ArithUtils.format(realMoney));
                            if (!TextUtils.isEmpty(realMoney)) {
                                String sum = "0";
                                int j = 0;
                                EditText et = null;
                                for (int i = 0; i < listEt.size(); i++) {
                                    String paycurr = listEt.get(i).getText().toString();
                                    if (TextUtils.isEmpty(paycurr) || paycurr.equals("+") || paycurr.equals("-") || paycurr.equals("+.") || paycurr.equals("-.") || paycurr.equals(".")) {
                                        paycurr = "0";
                                    }
                                    if (!paycurr.equals("0")) {
                                        j++;
                                        et = listEt.get(i);
                                    }
                                    sum = ArithUtils.add2(sum, paycurr);
                                }
                                if (j == 1) {
                                    et.removeTextChangedListener(this);
                                    et.setText(realMoney);
                                    et.addTextChangedListener(this);
                                    tv_receiveMoney.setText(realMoney);
                                    String changeMoney = ArithUtils.sub(realMoney, realMoney);
                                    tv_changeMoney.setText(changeMoney);
                                } else {
                                    String receiveMoney = sum; //相加的收款合计
                                    tv_receiveMoney.setText(ArithUtils.format(receiveMoney));
                                    String changeMoney = ArithUtils.sub(receiveMoney, realMoney);
                                    tv_changeMoney.setText(changeMoney);
                                }
                            }
                        }
                    }
                }
            }
        }else{
            String realMoney = tv_realMoney.getText().toString();
            if(!TextUtils.isEmpty(totalMoney)&&!TextUtils.isEmpty(realMoney)){
                if(str.length()==1&&(str.charAt(0)=='+'||str.charAt(0)=='-'))
                    return;
                if (isLklPay) {
                    if(focusId==et_lkl.getId()){
                        if(TextUtils.isEmpty(str)) {
                            str = "0";
                        }
                        if(str.charAt(0) == '.') {
                            Toast.makeText(this, "请输入正确的数字格式！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }else if(isSUNMIPay){
                    if(focusId==et_sunmi.getId()){
                        if(TextUtils.isEmpty(str)) {
                            str = "0";
                        }
                        if(str.charAt(0) == '.') {
                            Toast.makeText(this, "请输入正确的数字格式！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // A balance entry first updates the verification buttons. An amount above the
                // member's stored balance clears the balance, received and change labels and
                // stops.
                if(focusId==et_balcurr.getId()){ //输入储值余额
                    String jfcurr = tv_jifedikou.getText().toString();
                    String yhjcurr = tv_hyq.getText().toString();
                    updateBtnCount(jfcurr,yhjcurr,str);
                    if(TextUtils.isEmpty(str))
                        return;
                    else{
                        double balcurr = Double.parseDouble(str);
                        double vipbalcurr2 = Double.parseDouble(vipbalcurr);
                        if(balcurr>vipbalcurr2){
                            Toast mToast = Toast.makeText(getApplicationContext(), "输入储值金额不能大于储值余额！", Toast.LENGTH_SHORT);
                            mToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                            mToast.show();
                            et_balcurr.setText("");
                            tv_receiveMoney.setText("");
                            tv_changeMoney.setText("");
                            return;
                        }
                    }
                }
                // Any other pay edit only refreshes received and change against the real label
                // already shown.
                String sum = "0";
                for(int i=0;i<listEt.size();i++){
                    String paycurr = listEt.get(i).getText().toString();
                    if(TextUtils.isEmpty(paycurr)||paycurr.equals("+")||paycurr.equals("-")||paycurr.equals("+.")||paycurr.equals("-.")||paycurr.equals(".")){
                        paycurr = "0";
                    }
                    sum = ArithUtils.add2(sum, paycurr);
                }
                String receiveMoney = sum;           //相加的收款合计
                tv_receiveMoney.setText(ArithUtils.format(receiveMoney));
                String changeMoney = ArithUtils.sub(receiveMoney, realMoney);
                tv_changeMoney.setText(changeMoney);
            }
        }
    }

    /**
     * Applies only with verification on. When points money, coupon and balance add up to zero, the
     * commit buttons show; otherwise apply is shown. The sum is compared with both "0.0" and
     * "0.00".
     */
    private void updateBtnCount(String jfcurr, String yhjcurr, String balcurr) {
        if(vip_verify==1){
            String s = TextUtils.isEmpty(jfcurr)?"0.00":jfcurr;
            String s1 = TextUtils.isEmpty(yhjcurr)?"0.00":yhjcurr;
            String s2 = TextUtils.isEmpty(balcurr)?"0.00":balcurr;

            String sum = ArithUtils.add2(ArithUtils.add2(s, s1), s2);
            if(sum.equals("0.0")||sum.equals("0.00")){
                btn_apply.setVisibility(View.GONE);
                btn_commit.setVisibility(View.VISIBLE);
                btn_commitAndPrint.setVisibility(View.VISIBLE);
            }else{
                btn_apply.setVisibility(View.VISIBLE);
                btn_commit.setVisibility(View.GONE);
                btn_commitAndPrint.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Re-reads every label, validates as isDataPrepared does, then posts the note and its pay list
     * on a worker thread. The locals are final because the Runnable captures them. mode 3 triggers
     * printing after success.
     */
    private  void commit(final int mode){
        totalcurr = tv_totalMoney.getText().toString();
        freecurr = et_freeMoney.getText().toString();
        final String checkcurr = tv_realMoney.getText().toString();
        final String zpaycurr = tv_receiveMoney.getText().toString();
        final String changecurr = tv_changeMoney.getText().toString();
        usecent  = et_jife.getText().toString();
        jfcurr = tv_jifedikou.getText().toString();
        usebalcurr = et_balcurr.getText().toString();
        yanzhengma = et_yanzhengma.getText().toString();
        final String yhjcurr = tv_hyq.getText().toString();
        if (TextUtils.isEmpty(totalcurr)) {
            Toast.makeText(this, "合计金额为空,不能提交", Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(freecurr))
                freecurr = "0";
            if (TextUtils.isEmpty(checkcurr)) {
                Toast.makeText(this, "实结金额为空,不能提交", Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.isEmpty(zpaycurr)) {
                    Toast.makeText(this, "收款合计为空,不能提交", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(changecurr)) {
                        Toast.makeText(this, "找零为空,不能提交", Toast.LENGTH_SHORT).show();
                    } else {
                        if (TextUtils.isEmpty(usecent))
                            usecent = "0";
                        if (TextUtils.isEmpty(jfcurr))
                            jfcurr = "0";
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // showProgressBar posts itself to the UI thread, so it can be
                                // called from this worker thread.
                                showProgressBar();
                                key = SingatureUtil.getSingature(epid);
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("flyang", "20150107");
                                    jsonObject.put("id", noteid);
                                    jsonObject.put("noteno",noteno);
                                    jsonObject.put("ntid", "0");
                                    jsonObject.put("operant", epname);
                                    jsonObject.put("statetag", "1");
                                    jsonObject.put("totalcurr", totalcurr);
                                    jsonObject.put("checkcurr",checkcurr);
                                    jsonObject.put("freecurr", freecurr);
                                    jsonObject.put("zpaycurr", zpaycurr);
                                    jsonObject.put("changecurr", changecurr);
                                    jsonObject.put("usecent", usecent);
                                    jsonObject.put("jfcurr", jfcurr);

                                    if(!TextUtils.isEmpty(houseid))
                                        jsonObject.put("houseid", houseid);
                                    if(!TextUtils.isEmpty(guestid))
                                        jsonObject.put("guestid", guestid);
                                    if(!TextUtils.isEmpty(handno))
                                        jsonObject.put("handno", handno);
                                    if(!TextUtils.isEmpty(remark))
                                        jsonObject.put("remark", remark);
                                    if(!TextUtils.isEmpty(dptid))
                                        jsonObject.put("dptid", dptid);
                                    if(!TextUtils.isEmpty(yhjcurr))
                                        jsonObject.put("yhjcurr", yhjcurr);
                                    if(!TextUtils.isEmpty(vcpid))    //会员优惠券编码
                                        jsonObject.put("vcpid", vcpid);
                                    // Links the terminal deal record to the note, so the server
                                    // can tie the payment to it.
                                    if(!TextUtils.isEmpty(serilNoteno)) //未完成支付单据编号
                                        jsonObject.put("paynoteno_lkl", serilNoteno);

                                    // Only rows with text are sent. listPayWay is read at the same
                                    // index i, so that list must line up with listEt.
                                    JSONArray jsonArray = new JSONArray();
                                    for (int i = 0; i < listEt.size(); i++) {
                                        String paycurr = listEt.get(i).getText().toString();
                                        if (!TextUtils.isEmpty(paycurr)) {
                                            JSONObject obj = new JSONObject();
                                            String payid = listPayWay.get(i).getId();   //支付方式永久id
                                            String payno = listPayWay.get(i).getPayno();   //支付编码
                                            obj.put("payid", payid);
                                            obj.put("paycurr", paycurr);
                                            obj.put("payno", payno);
                                            jsonArray.put(obj);
                                        }
                                    }
                                    jsonObject.put("paylist", jsonArray);  //支付方式集合


                                    String response = HttpUtils.doPost("updatewaresalehbyid", jsonObject, 0);
                                    JSONObject json = new JSONObject(response);
                                    // A syserror reply opens the shared prompt dialog and ends the
                                    // commit without reading result.
                                    if(json.has("syserror")){
                                        final String syserror = json.getString("syserror");
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                                ShowDialog.showPromptDialog(ShopsalepayActivity.this, accid,accname,syserror);
                                            }
                                        });
                                        return;
                                    }
                                    int result = json.getInt("result");
                                    final String msg = json.getString("msg");
                                    if (result == 1) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                                                // With where 0 the saved amounts are broadcast on
                                                // the add or modify action, chosen by flag, and also
                                                // returned with result 6. The server msg is passed
                                                // on as cent.
                                                if (where == 0){
                                                    Wareouth wareouth = new Wareouth(noteid, noteno, notedate, epname, "1", totalamt, totalcurr, housename);
                                                    wareouth.setFreecurr(freecurr);
                                                    wareouth.setCheckcurr(checkcurr);
                                                    wareouth.setZpaycurr(zpaycurr);
                                                    wareouth.setChangecurr(changecurr);
                                                    wareouth.setUsecent(usecent);
                                                    wareouth.setJfcurr(jfcurr);
                                                    Intent it = new Intent();   //action传递值
                                                    it.putExtra("wareouth", wareouth);
                                                    if(re_jife.getVisibility()==View.VISIBLE)
                                                        it.putExtra("usecent", usecent);
                                                    it.putExtra("cent", msg);
                                                    it.putExtra("usebalcurr", usebalcurr);
                                                    if (flag.equals("1")) {
                                                        it.setAction("action.shopsalehadd.commit");
                                                        it.putExtra("position", position);
                                                    } else {
                                                        it.putExtra("position", position);
                                                        it.setAction("action.shopsalehmodi.commit");
                                                    }
                                                    sendBroadcast(it);
                                                    setResult(6, it);
                                                } else { // 显示界面操作后返回
                                                    setResult(6);
                                                }
                                                // Printing: printWay 1 without a server or printer
                                                // address goes through BackgroudPrintTask, which
                                                // finishes the screen. With both addresses set,
                                                // BgPrintUtil sends directly and the screen stays
                                                // open; isPrint makes a later back press return 6.
                                                if (mode == 3) { // 提交并打印
                                                    isPrint = true;
                                                    if (printWay == 1) { // 后台打印
                                                        if(TextUtils.isEmpty(MainActivity.prtserip)||TextUtils.isEmpty(ipstr)){
                                                            new BackgroudPrintTask().execute();

                                                        }else{
                                                            BgPrintUtil bgPrintUtil = new BgPrintUtil(ShopsalepayActivity.this,Integer.parseInt(progid),noteno,prtid,houseid);
                                                            bgPrintUtil.sendDataToBgPrinter();
                                                            LoadingDialog.setLoadingDialogDismiss(dialog);

                                                        }

                                                    } else { // 蓝牙打印
                                                        // The Bluetooth print path first fetches the saved
                                                        // note, then opens a printer scan screen.
                                                        new GetNoteInfoTask().execute();
                                                    }
                                                } else {
                                                    finish();
                                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                                }
                                            }
                                        });
                                    } else { // 提交失败
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            LoadingDialog.setLoadingDialogDismiss(dialog);
                                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();

                    }
                }
            }
        }
    }

    /**
     * Sends an SMS code request for the member's mobile number. On success it starts a 99-second
     * countdown that keeps the button unclickable.
     */
    private  void getIdentifyingCode(){
        /**
         * 获取手机验证码，线程异步获取结果
         */
        new Thread(new Runnable() {

            @Override
            public void run() {
                showProgressBar();
                String str = Constants.GET_MSG_HOST + "action=sendsms3&mobile=" + vipmobile + "&accid=" + accid;
                try{
                    URI uri = URI.create(str);
                    String string = HttpUtils.get(uri);
                    JSONObject json = new JSONObject(string);
                    int result = json.getInt("result");
                    final String msg = json.getString("msg");
                    if(result==1){
                        showToast("验证码获取成功");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                time = new TimeCount(99000, 1000);
                                time.start();
                            }
                        });

                    }else{
                        showToast(msg);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    showToast("您的网络不佳，请检查连接是否正常");
                }
            }
        }).start();
    }

    /**
     * Also dismisses the loading dialog, so background code can end a request and report it in one
     * call.
     */
    public void showToast(final String showMsg){
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoadingDialog.setLoadingDialogDismiss(dialog);
                Toast.makeText(getApplicationContext(), showMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 显示加载框
     */
    public void showProgressBar() {
        // Reuses the existing dialog when there is one. Running on the UI thread lets the
        // background tasks call this method directly.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(dialog != null) {
                    dialog.show();
                }else {
                    dialog  = LoadingDialog.getLoadingDialog(ShopsalepayActivity.this);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Sends the coupon, points and balance deductions for member verification. At least one of the
     * coupon amount, points money and balance must be non-empty, and the total must be known.
     */
    private void apply(){
        final String yhjcurr = tv_hyq.getText().toString();
        final String usercent = et_jife.getText().toString();
        final String jfcurr = tv_jifedikou.getText().toString();
        final String userbalcurr = et_balcurr.getText().toString();
        if (TextUtils.isEmpty(yhjcurr) && TextUtils.isEmpty(jfcurr) && TextUtils.isEmpty(userbalcurr)) {
            Toast.makeText(getApplicationContext(), "积分抵扣,优惠券额,储值卡选项，至少一个不为空！", Toast.LENGTH_SHORT).show();
        } else {
            //总金额有数
            if(TextUtils.isEmpty(totalcurr))
            {
                Toast.makeText(this, "合计金额为空，不能申请！", Toast.LENGTH_SHORT).show();
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showProgressBar();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("flyang", "20150107");
                        jsonObject.put("noteno", noteno);
                        // Only the first request after newask is armed carries newask=1. Later
                        // taps of the relabelled button ask for the result of that same request.
                        if (newask != 0) {   //新申请
                            newask = 0;
                            jsonObject.put("newask", 1);
                        }
                        if (!TextUtils.isEmpty(yhjcurr))
                            jsonObject.put("yhjcurr", yhjcurr);   //优惠券金额
                        if (!TextUtils.isEmpty(xfcurr))
                            jsonObject.put("xfcurr", xfcurr);  //参与优惠券金额
                        if (!TextUtils.isEmpty(usercent))
                            jsonObject.put("usecent", usercent);  //使用积分
                        if (!TextUtils.isEmpty(jfcurr))
                            jsonObject.put("jfcurr", jfcurr);  //积分抵扣金额
                        if (!TextUtils.isEmpty(userbalcurr))
                            jsonObject.put("payvcurr", userbalcurr);  //储值卡
                        jsonObject.put("totalcurr", totalcurr);    //应该收款金额


                        String response = HttpUtils.doPostBuy("sendvipmessage", jsonObject, 0);
                        JSONObject json = new JSONObject(response);
                        if (json.has("syserror")) {
                            final String syserror = json.getString("syserror");
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    ShowDialog.showPromptDialog(ShopsalepayActivity.this, accid, accname, syserror);
                                }
                            });
                        } else {
                            final int result = json.getInt("result");  //返回值结果
                            final String msg = json.getString("msg");  // 提示信息

                            // Any positive result locks the deduction inputs and hides the coupon
                            // delete button. Result 2 brings back the commit buttons; 3 and 4
                            // unlock the inputs and re-arm newask. Other positive results leave
                            // the button relabelled to fetch the verification result.
                            if (result > 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        btn_apply.setText("获取验证结果");
                                        et_freeMoney.setEnabled(false);
                                        et_jife.setEnabled(false);
                                        rlyt_yhq.setEnabled(false);
                                        et_balcurr.setEnabled(false);
                                        ibtn_del.setVisibility(View.GONE);
                                        if (result == 2) {
                                            btn_commit.setVisibility(View.VISIBLE);
                                            btn_commitAndPrint.setVisibility(View.VISIBLE);
                                            btn_apply.setVisibility(View.GONE);
                                            btn_apply.setText("发送会员验证");
                                        } else if (result == 3) {
                                            newask = 1;
                                            btn_apply.setText("发送会员验证");
                                            et_freeMoney.setEnabled(true);
                                            et_jife.setEnabled(true);
                                            rlyt_yhq.setEnabled(true);
                                            et_balcurr.setEnabled(true);
                                            btn_apply.setVisibility(View.VISIBLE);
                                            ibtn_del.setVisibility(View.VISIBLE);
                                        } else if (result == 4) {
                                            newask = 1;
                                            btn_apply.setText("发送会员验证");
                                            et_freeMoney.setEnabled(true);
                                            et_jife.setEnabled(true);
                                            rlyt_yhq.setEnabled(true);
                                            et_balcurr.setEnabled(true);
                                            btn_apply.setVisibility(View.VISIBLE);
                                            ibtn_del.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * 银行卡支付单据查询
     *
     * @param order_no
     * @param batchbillno
     */
    private void searchBank(String order_no, String batchbillno) {
        // Asks the first terminal app about a pending bank-card payment by merchant serial and
        // payidstr. The reply arrives under request code 1.
        Log.i("info", "银行卡查询开始");
        try {
            ComponentName component = new ComponentName(
                    "com.lkl.cloudpos.payment",
                    "com.lkl.cloudpos.payment.activity.MainMenuActivity");
            Intent intent = new Intent();
            intent.setComponent(component);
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
     * 扫码支付单据查询
     *
     * @param order_no
     * @param batchbillno
     */
    private void searchScan(String order_no, String batchbillno) {
        // The scan counterpart of searchBank, using pay_tp 1.
        Log.i("info", "扫码查询开始");
        try {
            ComponentName component = new ComponentName(
                    "com.lkl.cloudpos.payment",
                    "com.lkl.cloudpos.payment.activity.MainMenuActivity");
            Intent intent = new Intent();
            intent.setComponent(component);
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
    // 商户编号获取
    public void merchantnfo(){
        // Asks the second terminal app for merchant info with transName "10". The reply under
        // request code 12 starts SearchSFTOrderTask.
        Intent it = new Intent();
        it.setComponent(new ComponentName("com.shengpay.smartpos.shengpaysdk",
                "com.shengpay.smartpos.shengpaysdk.activity.MainActivity"));
        it.putExtra("appId", getPackageName());
        it.putExtra("transName", "10");
        startActivityForResult(it, 12);
    }
    /**
     * 获取商户版单据
     */
    private class SearchSFTOrderTask extends AsyncTask<String, Void, String> {
        /**
         * The amount reported by the order query. onPostExecute compares it with lklCurr.
         */
        private String amt;
        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            try{
                // The query needs merchantId from request 12 and outtradeno from the pending deal
                // record; without either it returns null, which shows the query-failed toast.
                if (TextUtils.isEmpty(merchantId)) {
                    return null;
                }

                String outtradeno = ShopsalepayActivity.this.outtradeno;
                if(TextUtils.isEmpty(outtradeno))
                    return null;
                String version = "1"; // 固定版本号
                String transType = "QRY"; // 交易码，数据查询：QRY
                String key = "YOUR_RSA_PRIVATE_KEY"; // 签名私钥
                // The signed text is version, transaction type, merchant id and order id joined
                // without separators. The same four values go into the form.
                String MD5Str = version + transType + merchantId
                        + outtradeno;
                String signStr = Rsa.sign(MD5Str, key);
                if (signStr == null)
                    return null;
                String url = Constants.getServer() + "/mnp-facade/txnQuery"; // 线上直连
                URI uri = URI.create(url);

                List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                formparams.add(new BasicNameValuePair("dataType", version));
                formparams.add(new BasicNameValuePair("txnType", transType));
                formparams.add(new BasicNameValuePair("merchantId", merchantId));
                formparams.add(new BasicNameValuePair("merOrderId", outtradeno));
                formparams.add(new BasicNameValuePair("sign", signStr));

                String string = HttpUtils.post(uri, formparams);
                JSONObject json = new JSONObject(string);
                String respCode = json.getString("respCode");
                // Response code "00" is treated as found: the amount and transaction identifiers
                // are kept for the mark-paid update.
                if (respCode.equals("00")) {
                    amt = json.getString("amt");
                    transactionEntity = new TransactionEntity();
                    transactionEntity.setSystraceno(json.getString("traceNo"));
                    transactionEntity.setBatchno(json.getString("txnRef"));
                    transactionEntity.setTermid(json.getString("terminalId"));
                }
                return respCode;
            }catch (Exception e) {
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
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (result == null) {
                Toast.makeText(getApplicationContext(), "查询交易记录失败，请重新查询！", Toast.LENGTH_SHORT).show();
                return;
            }
            // A found order is shown locked and marked paid like a direct success. A mismatch with
            // lklCurr only warns. Codes 12, 25 and 96 close the record with doSearch 1, which
            // reopens the pay dialog; the remaining listed codes only show a tip.
            if (result.equals("00")) {
                btn_sunmi.setVisibility(View.GONE);
                et_sunmi.setVisibility(View.VISIBLE);
                if(Double.parseDouble(ArithUtils.sub(amt, lklCurr))!=0) {
                    showToast("交易记录金额与拉卡拉查询返回金额不等");
                }else{
                    et_sunmi.setText(amt);
                }
                et_sunmi.setEnabled(false);
                isSUNMIPayed = true;
                new ModiSerialsNoteTask().execute(1);
            } else if (result.equals("12") || result.equals("25")) {
                new CancelSerialsNoteTask().execute(2,1);

            } else if (result.equals("30")) {
                showTip("格式错误");
            } else if (result.equals("58")) {
                showTip("不支持的交易");
            } else if (result.equals("63")) {
                showTip("校验签名失败");
            } else if (result.equals("96")) { // 系统异常
                showTip("系统异常");
                new CancelSerialsNoteTask().execute(2,1);
            } else if (result.equals("P0")) {
                showTip("交易处理中");
            }
        }
    }
    /**
     * 查询本单支付记录状态
     */
    private class SearchSerialsNoteStateTask extends AsyncTask<Integer, List<String>, String> {
        /**
         * Looks up the note's deal records for terminal type payfs (2 or 3). It returns "-1" to
         * open the pay dialog, "0" when a pending record is being queried, and null otherwise.
         */
        @Override
        protected String doInBackground(Integer... params) {
            final int payfs = params[0];
            showProgressBar();
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("noteno", noteno);
                jsonObject.put("payfs", payfs);
                jsonObject.put("ywtag", "0");
                String response = HttpUtils.doPost("getdealrecordbyno", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if(json.has("syserror")){
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ShopsalepayActivity.this, accid,accname,syserror);
                        }
                    });
                    return null;
                }
                int result = json.getInt("result");
                if(result==1){
                    final int total = json.getInt("total");
                    if (total <= 0){
                        return "-1";//直接显示支付框
                    }else{
                        //取最新一条记录
                        JSONObject row = json.getJSONArray("rows").getJSONObject(0);
                        String statetag = row.getString("statetag");
                        if (statetag.equals("2")){
                            return "-1";//直接显示支付框
                        }
                        if (statetag.equals("0")){
                            outtradeno = row.getString("outtradeno");
                            // These values from the pending record are reused by the query and by
                            // the later Modi, Cancel and commit requests.
                            serilNoteno = row.getString("noteno");
                            lklCurr = row.getString("curr");
                            final String batchbillno = row.getString("payidstr");
                            final int payfs1 = row.getInt("payfs1");
                            // On the first terminal, payfs1 picks the query type: 1 queries a card
                            // payment and 2 a scan. On the second terminal the query first needs
                            // merchant info.
                            if(payfs==2) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (payfs1 == 1) {
                                            searchBank(outtradeno, batchbillno);
                                        } else if (payfs1 == 2) {
                                            searchScan(outtradeno, batchbillno);
                                        }
                                    }
                                });
                            }else if(payfs==3){
                                merchantnfo();
                            }
                            return "0";
                        } else {
                            final String curr = ArithUtils.format(row.getString("curr")); //金额
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(isLklPay ){
                                        btn_lkl.setVisibility(View.GONE);
                                        et_lkl.setVisibility(View.VISIBLE);
                                        et_lkl.setText(curr);
                                        et_lkl.setEnabled(false);//标记已支付
                                        isLklPayed = true;
                                    }else if(isSUNMIPay){
                                        btn_sunmi.setVisibility(View.GONE);
                                        et_sunmi.setVisibility(View.VISIBLE);
                                        et_sunmi.setText(curr);
                                        et_sunmi.setEnabled(false);//标记已支付
                                        isSUNMIPayed = true;
                                    }
                                }
                            });
                        }
                    }
                }else{
                    final  String msg = json.getString("msg");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }catch (Exception e) {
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
            // The dialog exists because doInBackground called showProgressBar, which posts to the
            // UI thread before this runs.
            dialog.dismiss();
            if(result!=null&&result.equals("-1")){
                showPayDialog();
            }


        }

    }
    /**
     * 专用于取消支付记录，需要时随后弹出支付框
     */
    private class CancelSerialsNoteTask extends AsyncTask<Integer, List<String>, String> {
        /**
         * 1 makes onPostExecute reopen the pay dialog. It stays 0 when only the state is passed.
         */
        private int doSearch;
        @Override
        protected String doInBackground(Integer... params) {
            // params[0] is the state written to the record, and the optional params[1] is
            // doSearch.
            int serilStatetag = params[0];
            if(params.length>1)
                doSearch = params[1];
            showProgressBar();
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("statetag", ""+serilStatetag);
                jsonObject.put("noteno", serilNoteno);
                if(!TextUtils.isEmpty(reason))
                    jsonObject.put("failedremark", reason);
                String response = HttpUtils.doPost("updatedealrecord", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if(json.has("syserror")){
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ShopsalepayActivity.this, accid,accname,syserror);
                        }
                    });
                    return null;
                }
                int total = json.getInt("result");   //返回值结果
                final String msg = json.getString("msg"); //返回提示信息
                if(total==1){
                    return "1";
                }else{
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }catch (Exception e) {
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
            // The dialog reopens whenever doSearch is 1, whether or not the update succeeded.
            if(doSearch==1){
                showPayDialog();
            }
        }
    }

    /**
     * 专用于修改支付记录
     */
    private class ModiSerialsNoteTask extends AsyncTask<Integer, List<String>, String> {
        /**
         * Marks the current deal record with the given state and stores the terminal references.
         * It needs transactionEntity and serilNoteno to be set first.
         */
        @Override
        protected String doInBackground(Integer... params) {
            int serilStatetag = params[0];
            showProgressBar();
            try{
                // The reference is batch number followed by trace number, so batch 123456 and
                // trace 000789 give 123456000789.
                String payidstr = transactionEntity.getBatchno()+transactionEntity.getSystraceno(); // 银行支付单据编号
                String payaccno = transactionEntity.getTermid(); // 机器号
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("statetag", ""+serilStatetag);
                jsonObject.put("payidstr", payidstr);
                jsonObject.put("payaccno", payaccno);
                jsonObject.put("noteno", serilNoteno);
                String response = HttpUtils.doPost("updatedealrecord", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if(json.has("syserror")){
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ShopsalepayActivity.this, accid,accname,syserror);
                        }
                    });
                    return null;
                }
                int total = json.getInt("result");   //返回值结果
                final String msg = json.getString("msg"); //返回提示信息
                if(total==1)
                    return "1";
                else{
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }catch (Exception e) {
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
        }
    }

    /**
     * 专用于生成新的支付记录
     */
    private class AddNewSerialsNoteTask extends AsyncTask<Integer, List<String>, String> {
        /**
         * These two fields share names with the activity's fields. flag is the dialog button index
         * 0, 1 or 2, and outtradeno is this record's new serial, kept here and not in the activity
         * field.
         */
        private int flag;
        private String outtradeno;
        @Override
        protected String doInBackground(Integer... params) {
            flag = params[0];
            showProgressBar();
            String sjyfcurr = tv_realMoney.getText().toString();  //实际应付金额
            // A readable description stored on the deal record: store name, quantity and unit, the
            // terminal amount and the note number.
            String remark = housename + "购物消费;购买" + totalamt + unit + "商品支付"
                    + money + "元;销售单号:" + noteno;
             // The note number plus a random suffix, so repeated attempts for one note get
             // distinct serials.
             outtradeno = noteno + StringUtil.getRandomNo(); // 商户流水号
            Log.v("info", "remark=" + remark);
            Log.v("info", "outtradeno=" + outtradeno);
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("ywtag", "0");
                jsonObject.put("ywnoteno", noteno);
                // Stored as 1, 2 or 3 for the dialog's first, second and third button.
                // SearchSerialsNoteStateTask reads it back as payfs1.
                jsonObject.put("payfs1", ""+(flag+1)); //银行卡，扫码，微信
                jsonObject.put("curr", money);
                jsonObject.put("totalcurr", sjyfcurr);
                jsonObject.put("outtradeno", outtradeno);
                jsonObject.put("remark", remark);
                if(isLklPay){
                    jsonObject.put("payfs", "2");  //拉卡拉

                }else if(isSUNMIPay){
                    jsonObject.put("payfs", "3");  //盛付通
                }
                String response = HttpUtils.doPost("adddealrecord", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if(json.has("syserror")){
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ShopsalepayActivity.this, accid,accname,syserror);
                        }
                    });
                    return null;
                }
                int result = json.getInt("result");
                if(result==1){
                    // Keeps the new record's number so the terminal result can later update or
                    // cancel this record.
                    serilNoteno = json.getString("noteno");    //未结单编号
                   return "1";
                }else{
                    final  String msg = json.getString("msg");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }catch (Exception e) {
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
            dialog.dismiss();  //关闭显示正在加载的loading
            // Only a record created successfully closes the dialog and starts the terminal. The
            // first terminal handles flags 0 and 1; the second passes the flag on as barcodeType.
            if(result ==null){
                Toast.makeText(getApplicationContext(), "生成流水号失败，请重新生成！", Toast.LENGTH_SHORT).show();
            }else{
                if(payDialog.isShowing())
                    payDialog.dismiss();
                if(isLklPay) {
                    if (flag == 0) {
                        doBank(outtradeno);
                    } else if (flag == 1) {
                        doScan(outtradeno);
                    }
                }else if(isSUNMIPay){
                    submit(flag,outtradeno);
                }

            }

        }
    }

    /**
     * 获取打印参数
     */
    private class GetPrintParamsTask extends AsyncTask<String, Void, String> {
        /**
         * Reads the printer settings for the chosen template: it stores prtid, ipstr and port and
         * returns the XXX string, with "000" as the default.
         */
        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            // 根据用户选择模板去查询对应的打印参数信息
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("progid", progid);
                if(progid.equals("1201")||progid.equals("1302")||progid.equals("1303"))
                    jsonObject.put("houseid", houseid);
                String response = HttpUtils.doPost("getprintcs", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if(json.has("syserror")){
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ShopsalepayActivity.this, accid,accname,syserror);
                        }
                    });
                    return null;
                }
                int total  = json.getInt("result");
                if(total > 0) {

                    prtid = json.getString("PRTID");

                    ipstr = json.getString("IPSTR");
                    String str = json.getString("PORT");  //端口地址
                    if(TextUtils.isEmpty(str)||"null".equals(str)){
                        str = "0";
                    }
                    port = Integer.parseInt(str);

                    String string = json.getString("XXX");
                    if(TextUtils.isEmpty(string))
                        string = "000";
                    return string;
                }
            }catch (Exception e) {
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
                // The third character of XXX picks the print way, so "001" gives 1 (background)
                // and "000" gives 0 (Bluetooth). A string shorter than 3 characters gives 0, and a
                // null result leaves printWay unchanged.
                if (result.length() < 3) {
                    printWay = 0; // 没有配置蓝牙打印
                } else {
                    printWay = Integer.parseInt(String.valueOf(result.charAt(2)));
                }
            }
        }
    }

    /**
     * 后台打印
     */
    private class BackgroudPrintTask extends AsyncTask<String, List<String>, String> {

        /**
         * Queues the saved note for background printing on the server. The server msg is shown as
         * a toast.
         */
        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("progid", progid);
                jsonObject.put("houseid", houseid);
                jsonObject.put("noteid", noteid);
                jsonObject.put("noteno", noteno);
                jsonObject.put("lastop", epname);
                String response = HttpUtils.doPost("addbackprint", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if(json.has("syserror")){
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ShopsalepayActivity.this, accid,accname,syserror);
                        }
                    });
                    return null;
                }
                int total = json.getInt("result");
                final String msg = json.getString("msg");
                if(total==1){
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }catch (Exception e) {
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
            // The screen finishes with result 6 whether or not the print request succeeded.
            setResult(6);
            finish();
        }

    }

    /**
     * Fetches the committed note's header fields for the Bluetooth print screen. The result is
     * null unless the server returns exactly one row.
     */
    class GetNoteInfoTask extends AsyncTask<String, Void, Wareouth> {
        @Override
        protected Wareouth doInBackground(String... params) {
            showProgressBar();
            Wareouth wareouth = null;
            // These are the requested columns. The server returns them under upper-case keys,
            // which the reads below depend on.
            String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.dptid,a.guestid,a.houseid,a.remark,a.ntid,a.handno,a.operant,a.totalcurr,a.totalamt,a.statetag,"
                    + "b.guestname,b.vipno,a.checkcurr,a.freecurr,a.changecurr,a.zpaycurr,b.mobile,b.balcent,b.balcurr,"
                    + "c.housename,d.discount,d.vtid,d.vtname,c.address,c.tel,a.cent,a.usecent,a.jfcurr,"
                    + "e.dptname,c.twobarimage";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("id", noteid);
                jsonObject.put("noteno", noteno);
                jsonObject.put("fieldlist", fieldlist);
                String response = HttpUtils.doPost("getwaresalehbyid", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ShopsalepayActivity.this, accid, accname, syserror);
                        }
                    });
                    return null;
                }
                int total = json.getInt("total");
                JSONArray rows = json.getJSONArray("rows");
                if (total == 1) {
                    JSONObject obj = rows.getJSONObject(0);
                    String id = obj.getString("ID");
                    String noteNumber = obj.getString("NOTENO");
                    String accid = obj.getString("ACCID");
                    String notedate = obj.getString("NOTEDATE");
                    String houseid = obj.getString("HOUSEID");
                    String housename = obj.getString("HOUSENAME");
                    String guestid = obj.getString("GUESTID");
                    String guestname = obj.getString("GUESTNAME");
                    String handno = obj.getString("HANDNO");
                    String operant = obj.getString("OPERANT");
                    String statetag = obj.getString("STATETAG");
                    String discount = obj.getString("DISCOUNT");
                    String vtid = obj.getString("VTID");
                    String vtname = obj.getString("VTNAME");
                    String vipno = obj.getString("VIPNO");
                    String mobile = obj.getString("MOBILE");
                    String balcent = obj.getString("BALCENT");
                    String balcurr = obj.getString("BALCURR");
                    String address = obj.getString("ADDRESS");
                    String housephone = obj.getString("TEL");
                    String remark = obj.getString("REMARK");
                    String totalamt = obj.getString("TOTALAMT");
                    String totalcurr = obj.getString("TOTALCURR");
                    String cent = obj.getString("CENT");
                    String isToday = obj.getString("ISTODAY");
                    String freecurr = obj.getString("FREECURR");
                    String checkcurr = obj.getString("CHECKCURR");
                    String zpaycurr = obj.getString("ZPAYCURR");
                    String changecurr = obj.getString("CHANGECURR");
                    String usecent = obj.getString("USECENT");
                    String jfcurr = obj.getString("JFCURR");
                    String salemanlist = obj.getString("SALEMANLIST");
                    String twobarimage = obj.getString("TWOBARIMAGE");
                    String dptname = obj.getString("DPTNAME");


                    wareouth = new Wareouth();
                    wareouth.setNoteno(noteNumber);
                    wareouth.setNotedate(notedate);
                    wareouth.setHouseid(houseid);
                    wareouth.setHousename(housename);
                    wareouth.setGuestname(guestname);
                    wareouth.setHandno(handno);
                    wareouth.setMobile(mobile);
                    wareouth.setVtname(vtname);
                    wareouth.setVipno(vipno);
                    wareouth.setBalcent(balcent);
                    wareouth.setBalcurr(balcurr);
                    wareouth.setCent(cent);
                    wareouth.setIsToday(isToday);
                    wareouth.setOperant(operant);
                    wareouth.setRemark(remark);
                    wareouth.setFreecurr(freecurr);
                    wareouth.setCheckcurr(checkcurr);
                    wareouth.setZpaycurr(zpaycurr);
                    wareouth.setChangecurr(changecurr);
                    wareouth.setUsecent(usecent);
                    wareouth.setJfcurr(jfcurr);
                    wareouth.setHouseaddress(address);
                    wareouth.setHousephone(housephone);
                    wareouth.setSaleman(salemanlist);
                    wareouth.setTotalamt(totalamt);
                    wareouth.setTotalcurr(totalcurr);
                    wareouth.setHouseImageUrl(twobarimage);
                    wareouth.setDptname(dptname);

                }

            }catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return wareouth;
        }

        @Override
        protected void onPostExecute(Wareouth result) {
            super.onPostExecute(result);
            // Nulling the dialog makes the next showProgressBar build a new one, since this screen
            // is about to finish.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            if (result == null) {
                Toast.makeText(getApplicationContext(), "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = null;
                // Below API level 18 (JELLY_BEAN_MR2) the older scan screen is used. Both screens
                // get the note, its store and salesmen, and tag 1201.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent = new Intent();
                    intent.setClass(ShopsalepayActivity.this, MinScanBluetoothActivity.class);
                    intent.putExtra("SHOPSALE", result);
                    intent.putExtra("TAG", 1201);
                    intent.putExtra("HOUSEID", result.getHouseid());
                    intent.putExtra("SALENAME", result.getSaleman());
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(ShopsalepayActivity.this, ScanBluetoothActivity.class);
                    intent.putExtra("SHOPSALE", result);
                    intent.putExtra("HOUSEID", result.getHouseid());
                    intent.putExtra("TAG", 1201);
                    intent.putExtra("SALENAME", result.getSaleman());
                    startActivity(intent);
                }
                setResult(6);
                finish();
            }
        }
    }

    /**
     * Counts down on the send-code button once per second and makes it clickable again with a
     * re-verify label at the end.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onTick(long millisUntilFinished) {
            btn_yanzhengma.setClickable(false);//防止重复点击
            btn_yanzhengma.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            btn_yanzhengma.setClickable(true);//恢复点击
            btn_yanzhengma.setText("重新验证");
        }
    }

    /**
     * Loads the amount due and the pay methods, then builds the pay rows and decides which
     * terminal row, if any, is shown. isLklVisible and isSUNMIVisible record whether the server
     * listed R or S on a matching device.
     */
    class MyTask extends AsyncTask<String, Void, String[]> {
        private boolean isLklVisible;
        private boolean isSUNMIVisible;

        @Override
        protected String[] doInBackground(String... params) {
            showProgressBar();
            String[] strs = null;
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("noteno", noteno);
                jsonObject.put("lastop", epname);
                if(!TextUtils.isEmpty(houseid))
                    jsonObject.put("houseid", houseid);
                String response = HttpUtils.doPost("getwareoutcheck", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if(json.has("syserror")){
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ShopsalepayActivity.this, accid,accname,syserror);
                        }
                    });
                    return null;
                }
                int total = json.getInt("result");  //返回值结果
                // A result of 1 or more returns the total in a one-element array and appends each
                // listed method to listPayWay. Otherwise the array stays null.
                if(total>=1){
                    String totalcurr = json.getString("TOTALCURR");  //获取应付金额
                    strs = new String[1];
                    strs[0] = totalcurr;

                    //获取支付方式
                    JSONArray jsonArray = json.getJSONArray("PAYLIST");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String payname = obj.getString("PAYNAME"); //支付方式名称
                        String payid = obj.getString("PAYID"); //支付方式永久码
                        String payno = obj.getString("PAYNO"); //支付方式编号
                        PayWay payway = new PayWay();
                        payway.setId(payid);
                        payway.setPayname(payname);
                        payway.setPayno(payno);
                        listPayWay.add(payway);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return strs;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result == null) {
                LoadingDialog.setLoadingDialogDismiss(dialog);
            } else {
                // The print parameters are fetched as soon as the note loads, so printWay is ready
                // before a commit-and-print.
                new GetPrintParamsTask().execute();

                totalcurr = result[0];
                if(!TextUtils.isEmpty(totalcurr)){
                    totalcurr = ArithUtils.format(totalcurr);
                    tv_totalMoney.setText(totalcurr); //设置合计金额

                    String realMoney = result[0];
                    // The real amount is rounded by param_retail, and the rounding difference is
                    // pre-filled as the waived amount. Total 128.60 with rounding down gives real
                    // 128.00 and waived 0.60; a difference of 0.00 leaves the field empty.
                    if(param_retail==0) {
                        BigDecimal bigDecimal = new BigDecimal(realMoney);
                        realMoney = bigDecimal.setScale(0, BigDecimal.ROUND_DOWN).toString();
                    }else if(param_retail==1){
                        BigDecimal bigDecimal = new BigDecimal(realMoney);
                        realMoney = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                    }
                    OriginalRealMoney = ArithUtils.format(realMoney);
                    tv_realMoney.setText(ArithUtils.format(realMoney));    //实结金额
                    String freeMoney = ArithUtils.sub(totalcurr, realMoney);
                    if(!freeMoney.equals("0.00")){    //四舍五入后  实际的免单金额
                        et_freeMoney.setText(freeMoney);
                    }
                }
                for(int i=0;i<listPayWay.size();i++){
                    String payno = listPayWay.get(i).getPayno();
                    // V, R and S reuse the fixed balance and terminal fields when usable on this
                    // member or device. Any other payno gets a new row whose label id is i+1 and
                    // whose field id is i+2, placed to the right of that label.
                    if(payno.equals("V")){
                        if (!TextUtils.isEmpty(guestid)
                                &&!TextUtils.isEmpty(vipbalcurr)&&Double.parseDouble(vipbalcurr)>0){
                            isVisible = true;
                            listEt.add(et_balcurr);
                            listTv.add(tv_balcurr);
                        }
                    }else if(payno.equals("R")){
                        if(isLklPay){
                            isLklVisible = true;
                            listEt.add(et_lkl);
                            listTv.add(tv_lkl);
                        }
                    }else if(payno.equals("S")){
                        if(isSUNMIPay){
                            isSUNMIVisible = true;
                            listEt.add(et_sunmi);
                            listTv.add(tv_sunmi);
                            tv_sunmi.setText(listPayWay.get(i).getPayname());
                        }
                    } else {
                        RelativeLayout re_item = new RelativeLayout(ShopsalepayActivity.this);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);

                        TextView tv = new TextView(ShopsalepayActivity.this);
                        tv.setText(listPayWay.get(i).getPayname());
                        tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
                        tv.setWidth(300);
                        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        tv.setTextColor(getResources().getColor(R.color.font_text_right_color));
                        tv.setId(i + 1);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        listTv.add(tv);

                        EditTextWithDel et = new EditTextWithDel(ShopsalepayActivity.this);
                        et.setId(i + 2);
                        et.setBackground(null);
                        et.setTextColor(getResources().getColor(R.color.font_text_color));
                        et.setGravity(Gravity.RIGHT);
                        et.setHint("<输入>");
                        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
                        et.setInputType(inputType);
                        et.setFilters(new InputFilter[] {new MyInputFilter()});
                        listEt.add(et);

                        TextView view = new TextView(ShopsalepayActivity.this);
                        view.setHeight(1);
                        view.setBackgroundColor(getResources().getColor(R.color.common_underline));

                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);// 设置下划线
                        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params2.addRule(RelativeLayout.RIGHT_OF, i + 1);
                        re_item.addView(tv, params1);
                        re_item.addView(et, params2);
                        re_item.addView(view,params);
                        ll_viewgroup.addView(re_item);

                    }

                }
                // Without built rows or a usable balance, the V entry is dropped from listPayWay;
                // otherwise the balance row and the code button are enabled, with a hint showing
                // the available balance.
                if(ll_viewgroup.getChildCount() == 0||!isVisible){
                    for(int i=0;i<listPayWay.size();i++){
                        String payno = listPayWay.get(i).getPayno();
                        if(payno.equals("V")){
                            listPayWay.remove(i);
                            break;
                        }
                    }
                }else{
                    re_balcurr.setVisibility(View.VISIBLE);
                    SpannableString ss = new SpannableString("<可用余额"+vipbalcurr+">");
                    AbsoluteSizeSpan  ass = new AbsoluteSizeSpan(10,true);
                    ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    et_balcurr.setHint(new SpannedString(ss));

                    btn_yanzhengma.setOnClickListener(ShopsalepayActivity.this);  //验证码接口
                    SpannableString ss2 = new SpannableString("<输入验证码>");
                    AbsoluteSizeSpan  ass2 = new AbsoluteSizeSpan(10,true);
                    ss2.setSpan(ass, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    et_yanzhengma.setHint(new SpannedString(ss2));
                }
                // A terminal row needs at least one built row and the matching pay method. A
                // negative real amount turns it into a refund button and sets isRefund, and the
                // other terminal's method is dropped from listPayWay.
                if(isLklPay && ll_viewgroup.getChildCount() != 0&&isLklVisible){   //拉卡拉支付
                    rlyt_lkl.setVisibility(View.VISIBLE);
                    btn_lkl.setOnClickListener(ShopsalepayActivity.this);
                    btn_lkl.setText("支付");
                    String bdys = tv_realMoney.getText().toString();
                    if (TextUtils.isEmpty(bdys)){
                        bdys ="0.00";
                    }
                    if (Double.parseDouble(bdys)<0){
                        btn_lkl.setText("退款");
                        isRefund = true;
                    }
                    for (int i = 0; i < listPayWay.size(); i++) {
                        String payno = listPayWay.get(i).getPayno();
                        if (payno.equals("S")) {
                            listPayWay.remove(i);
                            break;
                        }
                    }
                }else if(isSUNMIPay && ll_viewgroup.getChildCount() != 0&&isSUNMIVisible){   //盛付通支付
                    rlyt_sunmi.setVisibility(View.VISIBLE);
                    btn_sunmi.setOnClickListener(ShopsalepayActivity.this);
                    btn_sunmi.setText("支付");
                    String bdys = tv_realMoney.getText().toString();
                    if (TextUtils.isEmpty(bdys)){
                        bdys ="0.00";
                    }
                    if (Double.parseDouble(bdys)<0){
                        btn_sunmi.setText("退款");
                        isRefund = true;
                    }
                    for (int i = 0; i < listPayWay.size(); i++) {
                        String payno = listPayWay.get(i).getPayno();
                        if (payno.equals("R")) {
                            listPayWay.remove(i);
                            break;
                        }
                    }
                }else{
                    // With no terminal row, both R and S are dropped from listPayWay.
                    for(int i=0;i<listPayWay.size();i++){
                        String payno = listPayWay.get(i).getPayno();
                        if(payno.equals("R")){
                            listPayWay.remove(i);
                            break;
                        }
                    }
                    for(int i=0;i<listPayWay.size();i++){
                        String payno = listPayWay.get(i).getPayno();
                        if(payno.equals("S")){
                            listPayWay.remove(i);
                            break;
                        }
                    }
                }
                // Watchers and label touch handlers are attached only now that listEt and listTv
                // are complete, so tap-to-fill and the running totals cover every row.
                for (int i = 0; i < listEt.size(); i++) {
                    listEt.get(i).addTextChangedListener(ShopsalepayActivity.this);  //加入文字监听器
                }
                for (int i = 0; i < listTv.size(); i++) {
                    listTv.get(i).setOnTouchListener(ShopsalepayActivity.this);
                }
            }
        }
    }

}
