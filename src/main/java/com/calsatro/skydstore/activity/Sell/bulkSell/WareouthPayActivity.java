/*
 * Collects payment for one outbound sales note. On start it loads the note's due amount, prior
 * debt, credit data and allowed payment methods from the server, then builds one amount field per
 * method and recomputes the collected total, on-account amount and running debt as the user types.
 * On isLklPay or isSUNMIPay devices a card or scan payment goes through a server-side serial
 * record: look up an existing record, create one if none, launch the terminal app, then mark the
 * record paid or cancelled from its result. Submitting posts the amounts and optionally prints
 * through a back-end printer or a Bluetooth screen.
 */
package com.calsatro.skydstore.activity.Sell.bulkSell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MinScanBluetoothActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.alipay.Rsa;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.TransactionEntity;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.BgPrintUtil;
import com.calsatro.skydstore.utils.DateTimeUtil;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.MyInputFilter;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.StringUtil;
import com.calsatro.skydstore.view.EditTextWithDel;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售出库支付（出库）
 */
public class WareouthPayActivity extends BaseActivity implements View.OnTouchListener {
	private RelativeLayout rlyt_lkl,rlyt_sunmi;
	private RelativeLayout re_xinyongyue;
	private TextView tv_lkl;
	private TextView tv_sunmi;
	private TextView tv_bendanyingshou;
	private EditText et_guazhang;
	/**
	 * Starts as "0.00", is overwritten by the "totalcurr" intent extra, and is replaced again in
	 * commit by the displayed due amount before it is posted.
	 */
	private String totalcurr="0.00";
	private String accid;
	private String epid;
	private EditText et_lkl,et_sunmi;
	private Button btn_lkl,btn_sunmi;
	private Button btn_commit,btn_commitAndPrint;
	private EditText et_lkl_orderno,et_sunmi_orderno;
	private EditText et_sunmi_oldNo;
	private LinearLayout ll_viewgroup;
	private EditText et_zherang;
	private TextView tv_title;
	private TextView tv_shoukuanheji;
	private TextView tv_leijiqiankuan,tv_leijiqiankuan2;
	private TextView tv_xinyonyue;
	private ImageButton imgBtn_back;
	/**
	 * Amount fields, one per visible payment method, kept in the order MyTask added them. commit
	 * pairs index i here with listPayWay index i, so the two lists must stay aligned.
	 */
	private List<EditText> listEt=new ArrayList<EditText>();
	/**
	 * Labels parallel to listEt: touching listTv index i fills listEt index i in onTouch.
	 */
	private List<TextView> listTv=new ArrayList<TextView>();
	private String accname;
	private String zpaycurr;
	private Dialog dialog;
	private String totalamt="0";
	private String houseid;
	private String housename;
	private String merchantId;
	/**
	 * Merchant serial number of a pending (state 0) record found by SearchSerialsNoteStateTask. It
	 * is used for terminal queries and for the server order query; AddNewSerialsNoteTask keeps its
	 * own separate copy.
	 */
	private String outtradeno;
	/**
	 * 0 makes a successful commit broadcast the note to the list screen; 1 makes back return
	 * RESULT_OK.
	 */
	private int where;
	/**
	 * "1" broadcasts an add action and "2" a modify action after commit; initView replaces null
	 * with "" so those equals calls cannot fail.
	 */
	private String flag;
	private String ipstr;
	private String money;
	private Dialog payDialog;
	private String epname;
	private String noteno;
	private String notedate;
	private String serilNoteno;
	/**
	 * Server number of the serial record for the current terminal payment, set either by the
	 * lookup or by record creation. ModiSerialsNoteTask and CancelSerialsNoteTask update the
	 * record by this number.
	 */
	private String custname;
	private int position;
	private String handno;
	private String remark;
	private int fromCash;
	private String noteid;
	/**
	 * Filled from the third character of the print-parameter string in GetPrintParamsTask; it
	 * stays 0 (Bluetooth) until that task returns.
	 */
	private int printWay;//1后台打印，其余蓝牙打印
	/**
	 * Program id sent with print-parameter and back-end print requests; GetNoteInfoTask also
	 * passes the same number as TAG to the Bluetooth screen.
	 */
	private String progid="1302";
	private String prtid;
	private String unit;
	private String paycurr0;
	private String custid;
	/**
	 * Set once the isLklPay terminal reports success or an existing paid record is found. It locks
	 * the terminal field, blocks leaving the screen, and keeps onTouch from clearing that amount.
	 */
	private boolean isLklPayed;
	/**
	 * Chosen from Build.MODEL in initView. It decides whether the terminal views are bound and
	 * which terminal app the payment steps launch.
	 */
	private boolean isLklPay;
	private boolean isSUNMIPayed;
	private boolean isSUNMIPay;
	private boolean isPrint;
	private String phonetype = Build.MODEL;
	/**
	 * Set by MyTask when the due amount is negative. The terminal calls then send reversal
	 * requests, and checkMoney then requires a negative amount.
	 */
	private boolean isRefund;
	/**
	 * Amount of the pending record found by SearchSerialsNoteStateTask, for either terminal. It is
	 * compared with the amount a terminal or server query reports.
	 */
	private String lklCurr;
	/**
	 * Payment methods from the server, with payno "V" filtered out; MyTask later removes the
	 * terminal entry that has no field on this device.
	 */
	ArrayList<PayWay> listPayWay = new ArrayList<PayWay>();
	/**
	 * Reference data from the last terminal or server result. ModiSerialsNoteTask writes it into
	 * the serial record as payidstr and payaccno.
	 */
	private TransactionEntity transactionEntity;
	/**
	 * Failure text from the terminal app, sent as failedremark when CancelSerialsNoteTask marks a
	 * record failed.
	 */
	private String reason;
	/**
	 * Message type sent in both sale and reversal requests of doBank and doScan; the two differ by
	 * proc_cd and by whether an amount and order number are sent.
	 */
	private String msg_tp = "0200";
	private final Gson gson = new Gson();
	private String key;
	/**
	 * Printer port parsed in GetPrintParamsTask; an empty or "null" value becomes 0 so parseInt
	 * does not throw.
	 */
	private int port;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Order matters: initView reads extras and binds views that setListener then uses, and
		// MyTask builds the dynamic payment rows only after both.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareouth_pay);
		initView();
		setListener();
		// Loads debt, credit and payment methods in the background; its onPostExecute fills the
		// screen and chains GetPrintParamsTask.
		new MyTask().execute();
	}

	private void initView() {
		accname = MainActivity.accname;
		epid= MainActivity.epid;
		accid= MainActivity.accid;
		epname = MainActivity.epname;
		// Only the listed model strings turn on a terminal path; on any other model both flags are
		// false and the terminal views stay unbound (null), so every use of them is guarded by
		// these flags.
		isLklPay= phonetype.equals("APOS A8")||phonetype.equals("V8")||phonetype.equals("V8.4");
		isSUNMIPay= phonetype.equals("P1");
		Intent it = getIntent();
		//单据id
		noteid= it.getStringExtra("noteid");
		//单据号
		noteno= it.getStringExtra("noteno");
		//时间
		notedate= it.getStringExtra("notedate");
		custid = it.getStringExtra("custid");
		houseid = it.getStringExtra("houseid");
		//应收销售款
		totalcurr = it.getStringExtra("totalcurr");
		custname = it.getStringExtra("custname");
		//商品数量
		totalamt= it.getStringExtra("totalamt");
		flag= it.getStringExtra("flag");
		// -1 when the caller gave no list position; it is only passed back in the commit
		// broadcast.
		position = it.getIntExtra("position", -1);
		handno = it.getStringExtra("handno");
		remark = it.getStringExtra("remark");
		fromCash = it.getIntExtra("fromcash", 0);
		where= it.getIntExtra("where", 0); 
		if(TextUtils.isEmpty(flag)){
			flag="";
		}
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		tv_title.setText("收款");
		btn_commit = (Button) findViewById(R.id.btn_wareouthpay_commit);
		btn_commitAndPrint = (Button) findViewById(R.id.btn_wareouthpay_commitand_print);
		btn_commitAndPrint.setVisibility(View.VISIBLE);
		ll_viewgroup = (LinearLayout) findViewById(R.id.linear_wareouthpay);
		re_xinyongyue = (RelativeLayout) findViewById(R.id.re_wareouthpay_xinyongyue);
		tv_leijiqiankuan = (TextView) findViewById(R.id.tv_wareouthpay_leijiqiankuan);
		tv_leijiqiankuan2 = (TextView) findViewById(R.id.tv_wareouthpay_leijiqiankuan2);
		tv_xinyonyue = (TextView) findViewById(R.id.tv_wareouthpay_xinyongyue);
		tv_bendanyingshou = (TextView) findViewById(R.id.tv_wareouthpay_bendanyingshou);
		tv_shoukuanheji= (TextView) findViewById(R.id.tv_wareouthpay_shoukuanheji);
		et_guazhang= (EditText) findViewById(R.id.tv_wareouthpay_guazhang);
		et_zherang= (EditText) findViewById(R.id.et_wareouthpay_zherang);
		// Terminal rows exist in the layout but are bound only on a matching device; MyTask
		// decides later whether to show them.
		if(isLklPay){
			rlyt_lkl= (RelativeLayout) findViewById(R.id.rlyt_lakala);
			tv_lkl= (TextView) findViewById(R.id.tv_lakala);
			et_lkl= (EditText) findViewById(R.id.et_lakala);
			btn_lkl= (Button) findViewById(R.id.btn_lakala);
			et_lkl_orderno= (EditText) findViewById(R.id.et_lakala_orderno);
		}

		if(isSUNMIPay){
			rlyt_sunmi= (RelativeLayout) findViewById(R.id.rlyt_sunmi);
			tv_sunmi= (TextView) findViewById(R.id.tv_sunmi);
			et_sunmi= (EditText) findViewById(R.id.et_sunmi);
			btn_sunmi= (Button) findViewById(R.id.btn_sunmi);
			et_sunmi_orderno= (EditText) findViewById(R.id.et_sunmi_orderno);
		}
	}

	private void setListener() {
		// The activity itself handles clicks and text changes, so every button and watched field
		// is routed through onClick and afterTextChanged.
		imgBtn_back.setOnClickListener(this);
		btn_commitAndPrint.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		// Watching the discount field lets afterTextChanged recompute the on-account amount when
		// the discount changes.
		et_zherang.addTextChangedListener(this);
		et_zherang.setFilters(new InputFilter[]{new MyInputFilter()});
	}

	@Override
	public void onBackPressed() {
		// Checked in order: once a terminal payment has gone through, leaving is refused so the
		// paid amount gets submitted; after a printed commit the caller gets result 6.
		if(isLklPayed){
			Toast.makeText(this, "已使用拉卡拉支付，需提交此单据！", Toast.LENGTH_LONG).show();
		}else if(isSUNMIPayed){
			Toast.makeText(this, "已使用盛付通支付，需提交此单据！", Toast.LENGTH_LONG).show();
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
		switch (v.getId()) {
		case R.id.img_common_back_other://返回
			onBackPressed();
			break;

			case R.id.btn_sunmi:// 盛付通支付
			// A terminal payment is refused when the due amount is empty or formats to 0.00.
			// checkMoney then validates the typed amount and stores it in money.
			String bdys2 = tv_bendanyingshou.getText().toString();//本单应收
			if(TextUtils.isEmpty(bdys2)||ArithUtils.format(bdys2).equals("0.00")){
				Toast.makeText(this, "本单应收不能为0或者空！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(checkMoney()){
				// The argument is the payfs code sent to the server lookup (3 here, 2 for the
				// isLklPay terminal). The lookup either reuses an existing record or opens the pay
				// dialog.
				new SearchSerialsNoteStateTask().execute(3);
			}
			break;

		case R.id.btn_lakala:// 拉卡拉支付
			String bdys = tv_bendanyingshou.getText().toString();//本单应收
			if(TextUtils.isEmpty(bdys)||ArithUtils.format(bdys).equals("0.00")){
				Toast.makeText(this, "本单应收不能为0或者空！", Toast.LENGTH_SHORT).show();
				return;
			}
			//支付方式：拉卡拉支付
			if(checkMoney()){
				new SearchSerialsNoteStateTask().execute(2);
			}
			break;

		case R.id.btn_wareouthpay_commit://提交
			// An empty on-account field counts as 0 for the credit check.
			String guazhang1 = et_guazhang.getText().toString();//挂账金额
			if(TextUtils.isEmpty(guazhang1)){
				guazhang1="0";
			}
			// The credit row is visible only when MyTask saw that on-account sales are allowed.
			// Example: credit balance 500 and on-account 600 is refused, while 400 passes.
			if(re_xinyongyue.getVisibility() == View.VISIBLE){
				//提交之前检查是否欠账，如果欠账，信用余额必须大于欠账
				String xinyongyue = tv_xinyonyue.getText().toString();//信用余额
				if(TextUtils.isEmpty(xinyongyue)){
					xinyongyue="0";
				}
				double xinyong = Double.parseDouble(xinyongyue);
				double guazhangCurr = Double.parseDouble(guazhang1);
				if(guazhangCurr>0&&guazhangCurr>xinyong){
					Toast.makeText(getApplicationContext(), "挂账金额必须小于信用余额",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			String totalMoney = tv_shoukuanheji.getText().toString();//收款合计
			String realMoney = tv_bendanyingshou.getText().toString();//本单应收
			if(TextUtils.isEmpty(totalMoney)){
				totalMoney="0";
			}
			if(TextUtils.isEmpty(realMoney)){
				realMoney="0";
			}
			// Collected total minus due amount. Example: collected 120, due 100 gives 20, and the
			// confirm prompt includes that 20; a zero or negative difference gives the plain
			// prompt.
			String sub2 = ArithUtils.sub2(totalMoney, realMoney);
			String message = ""; 
			if(Double.parseDouble(sub2)<=0){
				message= "是否确认提交？";
			}else{
				message = "客户挂账" + sub2 + "，是否确认提交？";
			}
			// A terminal amount that was typed but not yet paid blocks submission, so an unpaid
			// terminal amount is never posted as collected.
			if(!isLklPayed&&isLklPay&&!TextUtils.isEmpty(et_lkl.getText().toString())){
				showTip("使用拉卡拉支付时，支付完成才能提交！");
				return;
			}
			if(!isSUNMIPayed&&isSUNMIPay&&!TextUtils.isEmpty(et_sunmi.getText().toString())){
				showTip("使用盛付通支付时，支付完成才能提交！");
				return;
			}
			// Code 1 makes the confirm button call commit(1), which finishes the screen without
			// printing.
			showDialog(1, message);
			break;

			case R.id.btn_wareouthpay_commitand_print://提交并打印
				// Commit-and-print repeats only the unpaid-terminal checks; it skips the credit
				// check and the difference prompt of the plain commit.
				if(isLklPay){
					String lklCurr = et_lkl.getText().toString();
					if(!isLklPayed&&!TextUtils.isEmpty(lklCurr)){
						showTip("使用拉卡拉支付时，支付完成才能提交！");
						return;
					}
				}
				if(isSUNMIPay){
					String sunmiCurr = et_sunmi.getText().toString();
					if(!isSUNMIPayed&&!TextUtils.isEmpty(sunmiCurr)){
						showTip("使用盛付通支付时，支付完成才能提交！");
						return;
					}
				}
				// Code 3 makes commit print after a successful save.
				showDialog(3, "确定提交并打印？");
			break;

			case R.id.btn_dlg_bankpay:
			// These three buttons live in the pay dialog. The amount is validated again, and a
			// SUNMI reversal also needs the original trace number typed into the dialog.
			if(checkMoney()){
				if(isSUNMIPay&&isRefund){
					String oldTraceNo = et_sunmi_oldNo.getText().toString().trim();
					if(TextUtils.isEmpty(oldTraceNo)){
						Toast.makeText(this, "请输入原凭证号", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The argument becomes the method code of the new record (stored as payfs1 = code
				// + 1) and decides which terminal call follows: 0 bank card here, 1 scan, 2 the
				// extra scan button.
				new AddNewSerialsNoteTask().execute(0);
			}
			break;

			case R.id.btn_dlg_scanpay:
			if(checkMoney()){
				if(isSUNMIPay&&isRefund){
					String oldTraceNo = et_sunmi_oldNo.getText().toString().trim();
					if(TextUtils.isEmpty(oldTraceNo)){
						Toast.makeText(this, "请输入原凭证号", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				new AddNewSerialsNoteTask().execute(1);
			}
			break;

			case R.id.btn_dlg_scanpay_wechat:
			if(checkMoney()){
				if(isSUNMIPay&&isRefund){
					String oldTraceNo = et_sunmi_oldNo.getText().toString().trim();
					if(TextUtils.isEmpty(oldTraceNo)){
						Toast.makeText(this, "请输入原凭证号", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				new AddNewSerialsNoteTask().execute(2);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 显示本地支付框
	 */
	private void showPayDialog(){
		// A new dialog is built on each call, so et_sunmi_oldNo always points to the latest
		// dialog's field, which is what the refund checks in onClick and submit read.
		payDialog = new Dialog(this);
		payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		payDialog.setContentView(R.layout.dlg_pay);
		Button btn_bank=(Button) payDialog.findViewById(R.id.btn_dlg_bankpay);
		Button btn_scan=(Button) payDialog.findViewById(R.id.btn_dlg_scanpay);
		Button btn_wechat=(Button) payDialog.findViewById(R.id.btn_dlg_scanpay_wechat);
		et_sunmi_oldNo= (EditText) payDialog.findViewById(R.id.et_dlg_oldtraceno);
		btn_bank.setOnClickListener(null);
		btn_scan.setOnClickListener(null);
		btn_bank.setOnClickListener(this);
		btn_scan.setOnClickListener(this);
		// Only the isSUNMIPay terminal shows the third button, so code 2 can reach
		// AddNewSerialsNoteTask only on that device.
		if(isSUNMIPay){//盛付通多两个支付方式(微信)
			btn_wechat.setVisibility(View.VISIBLE);
			btn_scan.setText("微信扫码支付");
			btn_wechat.setOnClickListener(null);
			btn_wechat.setOnClickListener(this);
		}
		// In refund mode the same buttons start reversals; only the isSUNMIPay reversal shows the
		// original-trace-number field.
		if(isRefund){
			btn_bank.setText("银行卡撤销");
			if(isLklPay){
				btn_scan.setText("扫码撤销");
			}else if(isSUNMIPay){
				btn_scan.setText("微信撤销");
				btn_wechat.setText("支付宝撤销");
				et_sunmi_oldNo.setVisibility(View.VISIBLE);
			}

		}
		payDialog.show();
	}
	
	/**
	 * 银行卡支付：消费;银行卡撤销：撤销
	 * @param order_no
	 */
	private void doBank(String order_no){
		// print_info carries the merchant serial and note number for the terminal app to print on
		// its slip.
		String print_info = "商户流水:" + order_no + "\n" + "单据号:" + noteno;
		// A reversal sends no amount and an empty order number, and it does not call checkMoney
		// itself; a sale sends money and the new serial and validates the amount first.
		if(isRefund){//撤销
			Log.i("info", "消费撤销开始");
			try {
				ComponentName componetName = new ComponentName(
						"com.lkl.cloudpos.payment",
						"com.lkl.cloudpos.payment.activity.MainMenuActivity");
				Intent intent = new Intent();
				intent.setComponent(componetName);
				Bundle bundle = new Bundle();
				bundle.putString("msg_tp", msg_tp);// 消息类型-消费：0200,消费撤销：0200 ,退货：0200 ,查询：0300,打印:0310,日结：0500
				bundle.putString("pay_tp", "0");// 银行卡
				bundle.putString("proc_tp", "00");// 处理方式
				bundle.putString("proc_cd", "200000");// 交易类型
				bundle.putString("return_type", "");// 交易流程
				bundle.putString("adddataword", "零售单");
				bundle.putString("order_no", "");// 商户流程号
				bundle.putString("print_info", print_info);
				bundle.putString("appid", "com.calsatro.skydstore");// appid
				bundle.putString("batchbillno", "");// 批次号，退货必填
				bundle.putString("time_stamp", DateTimeUtil.getCurrentDate("yyyyMMddHHmmss"));// 上送时间
				intent.putExtras(bundle);
				// Request code 1 routes the reply to the isLklPay branch of onActivityResult.
				startActivityForResult(intent, 1);
			} catch (ActivityNotFoundException e) {
				Log.e("info", e.toString());
			} catch (Exception e) {
				Log.e("info", e.toString());
			}
		}else{//消费
			if(checkMoney()){
				try {
					ComponentName componetName = new ComponentName(
							"com.lkl.cloudpos.payment",
							"com.lkl.cloudpos.payment.activity.MainMenuActivity");
					Intent intent = new Intent();
					intent.setComponent(componetName);
					Bundle bundle = new Bundle();
					bundle.putString("msg_tp", msg_tp);// 消息类型-消费：0200,消费撤销：0200 ,退货：0200 ,查询：0300,打印:0310,日结：0500
					bundle.putString("pay_tp", "0");// 银行卡
					bundle.putString("proc_tp", "00");// 处理方式
					bundle.putString("adddataword", "零售单");
					bundle.putString("return_type", "");
					bundle.putString("proc_cd", "000000");// 交易类型
					// money was set by the last checkMoney call, so that call must come before
					// this one.
					bundle.putString("amt", money);
					bundle.putString("order_no", order_no);
					bundle.putString("print_info", print_info);
					bundle.putString("appid","com.calsatro.skydstore");// appid
					bundle.putString("time_stamp", DateTimeUtil.getCurrentDate("yyyyMMddHHmmss"));
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 扫码支付：消费;扫码撤销：撤销
	 * @param order_no
	 */
	private void doScan(String order_no){
		// Same flow as doBank but with pay_tp "1" and scan transaction codes; the reply also comes
		// back under request code 1.
		String print_info = "商户流水:" + order_no + "\n" + "单据号:" + noteno;
		if(isRefund){//撤销
			Log.i("info", "扫码撤销开始");
			try {
				ComponentName componetName = new ComponentName(
						"com.lkl.cloudpos.payment",
						"com.lkl.cloudpos.payment.activity.MainMenuActivity");
				Intent intent = new Intent();
				intent.setComponent(componetName);
				Bundle bundle = new Bundle();
				bundle.putString("msg_tp", msg_tp);// 消息类型-消费：0200,消费撤销：0200 ,退货：0200 ,查询：0300,打印:0310,日结：0500
				bundle.putString("pay_tp", "1");// 扫码
				bundle.putString("proc_tp", "00");// 处理方式
				bundle.putString("return_type", "");
				bundle.putString("adddataword", "零售单");
				bundle.putString("proc_cd", "680000");
				bundle.putString("order_no", "");// 商户流程号
				bundle.putString("print_info", print_info);
				bundle.putString("appid","com.calsatro.skydstore");// appid
				bundle.putString("batchbillno", "");// 批次号，退货必填
				bundle.putString("time_stamp", DateTimeUtil.getCurrentDate("yyyyMMddHHmmss"));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			} catch (ActivityNotFoundException e) {
				Log.e("info", e.toString());
			} catch (Exception e) {
				Log.e("info", e.toString());
			}
		}else{//消费
			if(checkMoney()){
				try {
					ComponentName componetName = new ComponentName(
							"com.lkl.cloudpos.payment",
							"com.lkl.cloudpos.payment.activity.MainMenuActivity");
					Intent intent = new Intent();
					intent.setComponent(componetName);
					Bundle bundle = new Bundle();
					bundle.putString("msg_tp", msg_tp);// 消息类型-消费：0200,消费撤销：0200 ,退货：0200 ,查询：0300,打印:0310,日结：0500
					bundle.putString("pay_tp", "1");// 扫码
					bundle.putString("proc_tp", "00");// 处理方式
					bundle.putString("return_type", "");
					bundle.putString("adddataword", "零售单");
					bundle.putString("proc_cd", "660000");
					bundle.putString("amt", money);
					bundle.putString("order_no", order_no);
					bundle.putString("print_info", print_info);
					bundle.putString("appid","com.calsatro.skydstore");// appid
					bundle.putString("time_stamp", DateTimeUtil.getCurrentDate("yyyyMMddHHmmss"));
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 盛付通调起接口
	 * @param barcodeType
	 * @param order_no
     */
	public void submit(int barcodeType,String order_no) {
		// Launches the isSUNMIPay terminal app. A sale sends the amount in cents padded to 12
		// digits and the merchant serial; a reversal sends only the original trace number and
		// returns without launching if that number is empty.
		String print_info = "商户流水:" + order_no + "\n" + "单据号:" + noteno;
		String backAmount = getAmount(money);
		Intent intent= new Intent();
		ComponentName componetName = new ComponentName(
				"com.shengpay.smartpos.shengpaysdk",
				"com.shengpay.smartpos.shengpaysdk.activity.MainActivity");
		intent.setComponent(componetName);
	 	intent.putExtra("appId", getPackageName());
		if(!isRefund){//消费

			intent.putExtra("transName", "0");
			intent.putExtra("appIdB","批发开票");
			intent.putExtra("orderInfo", print_info);
			intent.putExtra("priOn","true");
			intent.putExtra("amount", backAmount);
			intent.putExtra("orderNoSFT",order_no);
		}else{//撤销
			String oldTraceNo = et_sunmi_oldNo.getText().toString().trim();
			if(TextUtils.isEmpty(oldTraceNo)){
				Toast.makeText(this, "请输入原凭证号", Toast.LENGTH_SHORT).show();
				return;
			}
			intent.putExtra("oldTraceNo",oldTraceNo);
			intent.putExtra("transName", "1");
		}

		// barcodeType is the pay-dialog button code (0, 1 or 2) passed through
		// AddNewSerialsNoteTask.
		intent.putExtra("barcodeType",String.valueOf(barcodeType));
		// Request code 10 routes the reply to the isSUNMIPay branch of onActivityResult.
		startActivityForResult(intent, 10);
	}

	// 金额转为分，左补0到12位
	private String getAmount(String money){
		// Returns null for an empty amount, so the terminal request then has no amount extra.
		String back = null;
		if(TextUtils.isEmpty(money)){
			return back;
		}
		// Multiplies by 100 to convert yuan to cents, with a scale argument of 0.
		String mul = ArithUtils.mul3(money, "100",0);
		// Left-pads with zeros to 12 characters: a product of 1250 becomes 000000001250, and
		// longer strings are left unchanged.
		while(mul.length()<12){
			mul = "0"+mul;
		}
		back = mul;
		return back;
	}

	/**
	 * 检查金额是否合法
	 * @return
	 */
	public boolean checkMoney(){
		// Copies the terminal field into money, which AddNewSerialsNoteTask, doBank, doScan and
		// submit all read. On a device with neither terminal, money keeps whatever value it
		// already had.
		boolean isAmountRight=false;
		if(isLklPay){
			money = et_lkl.getText().toString();
		}else if(isSUNMIPay){
			money = et_sunmi.getText().toString();
		}
		// 判断交易金额为空、为负数
		if (StringUtil.isEmpty(money)) {
			showTip("请输入交易金额");
		} else {
			double DMoney = 0;
			try {
				DMoney = Double.parseDouble(money);
			} catch (Exception ex) {
				showTip("输入金额格式错误");
				return isAmountRight;
			}
			
			// A sale must be positive and a reversal negative: with isRefund set, 50 is refused
			// and -50 passes.
			if(!isRefund){
				// 如果为交易
				if (DMoney <= 0) {// 交易金额要大于0
					showTip("交易金额要大于0");
					return isAmountRight;
				}
			}else{//撤销
				if(DMoney >= 0){//退款金额要小于0
					showTip("退款金额要小于0");
					return isAmountRight;
				}
			}
			isAmountRight = true;
		}
		return isAmountRight;
	}

	/**
	 * 显示Toast
	 * @param msg
	 */
	public void showTip(String msg) {
		// Shows the message as a short toast centered on the screen.
		Toast mToast = null;
		if (mToast == null) {
			mToast = Toast.makeText(this,msg,Toast.LENGTH_SHORT);
		}
		mToast.setText(msg);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	@Override public boolean onTouch(View v, MotionEvent event) {
		// Touching a method label moves focus to its field, fills it with what is still owed and
		// clears every other unlocked field. Returning false lets the touch continue to the view.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			for(int i=0;i<listTv.size();i++){
				EditText et = listEt.get(i);
				if(v.getId()==listTv.get(i).getId()){//点到的是Textview
					et.setFocusable(true);
					et.setFocusableInTouchMode(true);
					et.requestFocus();
					// Owed amount = due minus discount. Example: due 100 and discount 5 give 95.
					String s = ArithUtils.sub2(tv_bendanyingshou.getText().toString(), et_zherang.getText().toString());
					// With a terminal payment locked in, its amount is also subtracted: 95 minus a
					// paid 40 puts 55 in the touched field. Touching the locked terminal label
					// itself returns at once and changes nothing.
					if(isLklPayed ){
						if(v.getId()==tv_lkl.getId()){
							return false;
						}
						String lklcurr1 = et_lkl.getText().toString();
						if(TextUtils.isEmpty(lklcurr1)){
							lklcurr1="0";
						}
						String curr = ArithUtils.sub(s, lklcurr1);
						et.setText(curr);
						if(s.length()<=8){
							et.setSelection(curr.length());
						}
					}else if(isSUNMIPayed ){
						if(v.getId()==tv_sunmi.getId()){
							return false;
						}
						String sunmi1 = et_sunmi.getText().toString();
						if(TextUtils.isEmpty(sunmi1)){
							sunmi1="0";
						}
						String curr = ArithUtils.sub(s, sunmi1);
						et.setText(curr);
						if(s.length()<=8){
							et.setSelection(curr.length());
						}
					}else{
						// With no locked terminal payment, the touched field gets the whole owed
						// amount.
						et.setText(s);
						if(s.length()<=8){
							et.setSelection(s.length());
						}
					}
				Log.v("info", "s.length="+s.length());
				}else if(isLklPayed&&listTv.get(i).getId()==tv_lkl.getId()){
					//已支付的拉卡拉金额保持不变
				}else if(isSUNMIPayed&&listTv.get(i).getId()==tv_sunmi.getId()){
					//已支付的盛付通金额保持不变
				}else{
					// Fields other than the touched one and a locked terminal field are emptied,
					// so the touched field carries the full balance.
					et.setText("");
					et.addTextChangedListener(this);
				}
			}
		}	
		return false;
	}

	/**
	 * 提交或者打印提示框
	 * @param flag 标识
	 * @param msg 消息
     */
	public void showDialog(final int flag,String msg) {
		// Cancel just closes the dialog; confirm passes the code straight to commit as its mode.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
		.setNegativeButton("取消",null)
		.setPositiveButton("确定",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (flag == 1) {
					commit(1);
				} else if (flag == 3) {
					commit(3);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the isLklPay terminal reply. txndetail is JSON that Gson maps onto
		// TransactionEntity for the serial-record update.
		if(requestCode== 1 ){
			if(data == null){
				return;
			}
			// 返回数据的说明
			String msg_tp = data.getExtras().getString("msg_tp");
			// 参考号
			String refernumber = data.getExtras().getString("refernumber");
			// 订单号
			String order_no = data.getExtras().getString("order_no");
			// 批次号
			String batchbillno = data.getExtras().getString("batchbillno");
			reason = data.getExtras().getString("reason");
			// 上送的时间
			String time_stamp = data.getExtras().getString("time_stamp");
			String adddataword = data.getExtras().getString("adddataword");

			String txndetail = data.getExtras().getString("txndetail");
			transactionEntity = gson.fromJson(txndetail, TransactionEntity.class);

			switch (resultCode){
				case RESULT_OK://成功
					// Sale reply: a reversal shows the returned amount as negative, the record is
					// marked successful, and the terminal field is locked with isLklPayed set.
					if(msg_tp.equals("0210")){//消费
						if(transactionEntity!=null){
							if(isRefund){
								String curr = transactionEntity.getAmt();
								Log.v("info", "curr="+curr);
								et_lkl.setText("-"+curr);
								et_lkl.setVisibility(View.VISIBLE);
								et_lkl_orderno.setText("");
								et_lkl_orderno.setVisibility(View.GONE);
							}
							new ModiSerialsNoteTask().execute(1);
						}
						showTip("交易成功！");
						btn_lkl.setVisibility(View.GONE);
						et_lkl.setEnabled(false);
						isLklPayed=true;
					}else if(msg_tp.equals("0310")){//查询
						btn_lkl.setVisibility(View.GONE);
						et_lkl.setVisibility(View.VISIBLE);
						if(transactionEntity!=null){
							String curr = StringUtil.unformatMount(transactionEntity.getTransamount());
							Log.v("info", "curr="+curr+"\nsearchcurr="+lklCurr);
							if(Double.parseDouble(ArithUtils.sub(curr, lklCurr))!=0){
								showToast("交易记录金额与拉卡拉查询返回金额不等");
							}else{
								et_lkl.setText(curr);
							}
						}
						// The record is marked paid and the field locked whether or not the
						// amounts matched.
						et_lkl.setEnabled(false);
						isLklPayed = true;
						new ModiSerialsNoteTask().execute(1);
					}
					break;
				// Cancel marks the record state 2 with the reason as failedremark; a later lookup
				// treats state 2 as no usable record.
				case RESULT_CANCELED://取消
					if(reason!=null){
						showTip(reason);
						Log.v("info", "支付："+reason);
					}
					new CancelSerialsNoteTask().execute(2);
					break;
				// Failure does the same and reopens the pay dialog so the user can retry.
				case -2://失败
					if(reason!=null){
						showTip(reason);
						Log.v("info", "交易："+reason);
					}
					new CancelSerialsNoteTask().execute(2);
					//重新显示支付框
					showPayDialog();
					break;
			}
		}else if(requestCode == 10){//盛付通
			if(data == null){
				return;
			}
			Bundle extras1 = data.getExtras();
			Set<String> keySet = extras1.keySet();
			for (String key:keySet){
				Log.d("info", "onActivityResult: "+key+":"+extras1.get(key));
			}
			Log.d("info", "onActivityResult: "+resultCode);
			transactionEntity = new TransactionEntity();
			transactionEntity.setSystraceno(extras1.getString("traceNo"));
			transactionEntity.setBatchno(extras1.getString("referenceNo"));
			transactionEntity.setTermid(extras1.getString("terminalId"));
			switch (resultCode){
				case RESULT_OK://成功
					if(isRefund){
						// The reversal amount comes back in cents as a long; leading zeros are
						// stripped and it is divided by 100, so 1250 represents 12.50 and is shown
						// as negative.
						String curr1 = String.valueOf(extras1.getLong("amount"));
						curr1 = ArithUtils.subZeroBefore(curr1);
						String curr = ArithUtils.div(curr1, "100");
						Log.v("info", "curr="+curr);
						et_sunmi.setText("-"+curr);
						et_sunmi.setVisibility(View.VISIBLE);
						et_sunmi_orderno.setText("");
						et_sunmi_orderno.setVisibility(View.GONE);
					}
					// Any success, sale or reversal, marks the record paid and locks the terminal
					// field.
					new ModiSerialsNoteTask().execute(1);
					showTip("交易成功！");
					btn_sunmi.setVisibility(View.GONE);
					et_sunmi.setEnabled(false);
					isSUNMIPayed=true;
					break;
				case RESULT_CANCELED://失败
					// A failure marks the record failed with the reason but, unlike the isLklPay
					// path, does not reopen the pay dialog.
					reason = data.getStringExtra("reason");
					if(reason!=null){
						showTip(reason);
						Log.v("info", "支付："+reason);
					}
					new CancelSerialsNoteTask().execute(2);
					break;
			}
		}else if(requestCode==12){
			switch (resultCode){
				case RESULT_OK:
					merchantId = data.getExtras().getString("merchantId");
					Log.v("info", "merchantid="+merchantId);
					new SearchSFTOrderTask().execute();
					break;
				case RESULT_CANCELED:
					showToast("获取商户信息失败!");
					break;
			}
		}
	}

	@Override public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		String str = s.toString();
		// Which view has focus decides the branch: the discount field or any payment field.
		View rootview = this.getWindow().getDecorView();
		// 找到当前获取焦点的view
		int focusId = rootview.findFocus().getId();
		// Discount branch: on-account = due - discount - collected, and running debt = prior debt
		// + on-account. Example: due 100, discount 10, collected 60 give 30; prior debt 200 then
		// gives 230.
		if (focusId == et_zherang.getId()) {
		    String realMoney = tv_bendanyingshou.getText().toString();//本单应收
		    String totalMoney =tv_shoukuanheji.getText().toString();//收款合计
		    String scqiankuan =tv_leijiqiankuan.getText().toString();//上次欠款
		    if(TextUtils.isEmpty(scqiankuan)){
		    	scqiankuan="0";
		    }
		    if(TextUtils.isEmpty(realMoney)){
		    	realMoney="0";
		    }
			if(TextUtils.isEmpty(str)){
				str="0";
			}
			if(totalMoney.equals("")){
				totalMoney="0";
			}
			//保证s不等于输入负号或者小数点开头
			if((str.length()==1&&(str.charAt(0) == '+' || str.charAt(0) == '-')) || str.equals(".")||str.equals("+.")||str.equals("-.")){
				return;
			}
			// The early return before this step skips a lone sign or dot, so the arithmetic never
			// receives an incomplete number.
			String sub2 = ArithUtils.sub2(realMoney, str);
			String sub21 = ArithUtils.sub2(sub2, totalMoney);
			et_guazhang.setText(sub21);
			tv_leijiqiankuan2.setText(ArithUtils.add2(scqiankuan,sub21));
		} else {
			// A terminal amount starting with '.' is refused with a toast before any
			// recalculation.
			if(isLklPay&&focusId==et_lkl.getId()){
				if(TextUtils.isEmpty(str)){
					str="0";
				}
				if(str.charAt(0) == '.'){
					Toast.makeText(this, "请输入正确的数字格式！", Toast.LENGTH_SHORT).show();
					return;
				}
			}else if(isSUNMIPay&&focusId==et_sunmi.getId()){
				if(TextUtils.isEmpty(str)){
					str="0";
				}
				if(str.charAt(0) == '.'){
					Toast.makeText(this, "请输入正确的数字格式！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		    // Sums every method field and treats empty, sign-only or dot-only entries as 0.
		    // Example: 50, "-" and 20 sum to 70, which becomes the collected total.
		    String sum = "0";
			for(int i=0;i<listEt.size();i++){
			    String paycurr1 =listEt.get(i).getText().toString();//金额
			    if(TextUtils.isEmpty(paycurr1)||paycurr1.equals("+")||paycurr1.equals("-")||paycurr1.equals("+.")||paycurr1.equals("-.")||paycurr1.equals(".")){
			    	paycurr1="0";
			    }
				sum = ArithUtils.add2(sum, paycurr1);
			}
			String totalMoney = sum;
		    tv_shoukuanheji.setText(totalMoney);//收款合计=支付总和            	
		    String realMoney = tv_bendanyingshou.getText().toString();//本单应收
		    String zherang = et_zherang.getText().toString();
		    String scqiankuan1 =tv_leijiqiankuan.getText().toString();//上次欠款
			if(TextUtils.isEmpty(scqiankuan1)){
				scqiankuan1="0";
			}
		    if(TextUtils.isEmpty(realMoney)){
		    	realMoney="0";
		    }
		    if(TextUtils.isEmpty(zherang)){
		    	zherang="0";
		    }
			// Same formula as the discount branch, using the new collected total.
			String sub2 = ArithUtils.sub2(realMoney, zherang);
			String sub21 = ArithUtils.sub2(sub2, totalMoney);
			et_guazhang.setText(sub21);            
		    tv_leijiqiankuan2.setText(ArithUtils.add2(scqiankuan1, sub21));
		}
	}

	/**
	 * 销售出库收款
	 * @param mode 1直接提交，3提交并打印
     */
	private void commit(final int mode) {
		
		// All displayed values are read here on the UI thread, before the background thread that
		// posts them starts.
		final String checkcurr = tv_bendanyingshou.getText().toString();
		zpaycurr = tv_shoukuanheji.getText().toString();
		paycurr0= et_zherang.getText().toString();
		final String guazhang = et_guazhang.getText().toString();
		totalcurr = tv_bendanyingshou.getText().toString();
		if(TextUtils.isEmpty(totalcurr)){
			Toast.makeText(this, "本单应收款为空,不能提交", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(checkcurr)){
			Toast.makeText(this, "本单应收款为空,不能提交", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(paycurr0)){
			paycurr0="0";
		}
		if(TextUtils.isEmpty(guazhang)){
		}
		if(TextUtils.isEmpty(zpaycurr)){
			zpaycurr="0";
		}
		// The post runs on a plain thread; showProgressBar and every UI change are posted back
		// with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("flyang", "20150107");
					//id
					jsonObject.put("id", noteid);
					//出库单号
					jsonObject.put("noteno", noteno);
					//单据类型
					jsonObject.put("ntid", "1");
					//操作人
					jsonObject.put("operant", epname);
					//付款标志
					jsonObject.put("statetag", "1");
					//全部应收款
					jsonObject.put("totalcurr", totalcurr);
					//本单应收款
					jsonObject.put("checkcurr",checkcurr);
					//赠送
					jsonObject.put("freecurr", "0");
					//本单收款
					jsonObject.put("zpaycurr",zpaycurr);
					//找零
					jsonObject.put("changecurr", "0");
					//折让
					jsonObject.put("paycurr0", paycurr0);
					//交款人
					if(!TextUtils.isEmpty(handno)){
						jsonObject.put("handno", handno);
					}
					//备注
					if(!TextUtils.isEmpty(remark)){
						jsonObject.put("remark", remark);
					}
					if(!TextUtils.isEmpty(custid)){
						jsonObject.put("custid", custid);
					}
					if(!TextUtils.isEmpty(houseid)){
						jsonObject.put("houseid", houseid);
					}
					// Only non-empty fields become paylist entries, each tagged with the
					// listPayWay id at the same index.
					JSONArray jsonArray=new JSONArray();
					for(int i=0;i<listEt.size();i++){
						String paycurr1 = listEt.get(i).getText().toString();
						if(!TextUtils.isEmpty(paycurr1)){
							String id = listPayWay.get(i).getId();
							JSONObject obj = new JSONObject();
							obj.put("payid", id);
							obj.put("paycurr", paycurr1);
							jsonArray.put(obj);
						}
					}
					jsonObject.put("paylist", jsonArray);
					String response = HttpUtils.doPost("updatewareouthbyid",
							jsonObject, 0);
					JSONObject json=new JSONObject(response);
					// A syserror reply shows the server's prompt dialog instead of a result.
					if(json.has("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareouthPayActivity.this, accid, accname, syserror);
							}
						});
					}else{
						int result= json.getInt("result");
						final String msg = json.getString("msg");
						// On success, where 0 sends the updated note to the list screen by
						// broadcast (add or modify action chosen by flag) and also returns it with
						// result 6.
						if(result==1){
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
									if(where==0){//从销售出库进来的，支付完成，发广播通知销售出库
										Wareouth wareouth=new Wareouth(noteid, noteno, notedate, epname, "1", totalamt, totalcurr, "");
										wareouth.setCustname(custname);
										wareouth.setCheckcurr(checkcurr);
										wareouth.setZpaycurr(zpaycurr);
										Intent it=new Intent();
										it.putExtra("wareouth", wareouth);
										if(flag.equals("1")){//新增
											it.setAction("action.wareouthadd.commit");
											it.putExtra("position", position);
											sendBroadcast(it);
										}else if(flag.equals("2")){//修改
											it.putExtra("position", position);
											it.setAction("action.wareouthmodi.commit");
											sendBroadcast(it);
										}
										setResult(6, it);
									}else{
										setResult(6);
									}
									// Commit-and-print sets isPrint, so back returns 6 even if
									// printing leaves the screen open.
									if(mode==3){//提交并打印
										isPrint = true;
										//打印
										if(printWay==1){//后台打印
											if(!TextUtils.isEmpty(MainActivity.prtserip)&&!TextUtils.isEmpty(ipstr)){
												BgPrintUtil bgPrintUtil = new BgPrintUtil(WareouthPayActivity.this, Integer.parseInt(progid), noteno, prtid, houseid);
												bgPrintUtil.sendDataToBgPrinter();
												LoadingDialog.setLoadingDialogDismiss(dialog);
											}else{
												new BackgroudPrintTask().execute();
											}
										}else{//蓝牙打印机
											// Any other printWay fetches the full note and opens a
											// Bluetooth print screen.
											new GetNoteInfoTask().execute();
										}
									}else{
										// Plain commit finishes at once; the result was already
										// set above.
										WareouthPayActivity.this.finish();	
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
									
								}
							});
						}else{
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
					// Any exception, including a reply without result or msg, is reported as a
					// network problem.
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

	public void showToast(final String showMsg)
	{
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Can be called from background threads; it also hides the shared loading dialog.
				LoadingDialog.setLoadingDialogDismiss(dialog);  
				Toast.makeText(getApplicationContext(), showMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showProgressBar() {
	    runOnUiThread(new Runnable() 
		{	
			@Override
			public void run() 
			{
				// A single loading dialog is shared by all tasks and created on first use. Some
				// tasks dismiss it and others also null it, so the next call builds a new one.
				if (dialog == null) 
				{
					dialog=LoadingDialog.getLoadingDialog(WareouthPayActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) 
				{
					dialog.show();
				}
			}
			
		});
       
    }

	private void searchBank(String order_no,String batchbillno){
		Log.i("info", "银行卡查询开始");
		try {
			// 包名，启动类
			ComponentName componetName = new ComponentName(
					"com.lkl.cloudpos.payment",
					"com.lkl.cloudpos.payment.activity.MainMenuActivity");
			Intent intent = new Intent();
			intent.setComponent(componetName);
			Bundle bundle = new Bundle();
			// A query for an earlier bank-card payment by serial and reference number; the reply
			// returns under request code 1.
			bundle.putString("msg_tp", "0300");// 消息类型
			bundle.putString("pay_tp", "0");// 银行卡
			bundle.putString("order_no", order_no);// 商户流程号
			bundle.putString("batchbillno", batchbillno);// 批次号，退货必填
			bundle.putString("appid","com.calsatro.skydstore");
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			Log.e("info", e.toString());
		} catch (Exception e) {
			Log.e("info", e.toString());
		}
	}

	private void searchScan(String order_no,String batchbillno){
		Log.i("info", "扫码查询开始");
		try {
			// 包名，启动类
			ComponentName componetName = new ComponentName(
					"com.lkl.cloudpos.payment",
					"com.lkl.cloudpos.payment.activity.MainMenuActivity");
			Intent intent = new Intent();
			intent.setComponent(componetName);
			Bundle bundle = new Bundle();
			// The scan version of the query in searchBank, differing only in pay_tp.
			bundle.putString("msg_tp", "0300");// 消息类型
			bundle.putString("pay_tp", "1");// 扫码
			bundle.putString("order_no", order_no);// 商户流程号
			bundle.putString("batchbillno", batchbillno);// 批次号，退货必填
			bundle.putString("appid","com.calsatro.skydstore");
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
     */
	public void merchantnfo() {
		Intent intent= new Intent();
		ComponentName componetName = new ComponentName(
				"com.shengpay.smartpos.shengpaysdk",
				"com.shengpay.smartpos.shengpaysdk.activity.MainActivity");
		intent.setComponent(componetName);
		intent.putExtra("appId", getPackageName());
		// This transName asks the isSUNMIPay terminal app for merchant data; the reply arrives
		// under request code 12.
		intent.putExtra("transName", "10");
		startActivityForResult(intent, 12);
	}

	/**
	 * 查询盛付通交易记录
	 */
	private class SearchSFTOrderTask extends AsyncTask<String, Void, String> {
		private String amt;
		protected String doInBackground(String... params) {
			// A null code means failure, and onPostExecute then asks the user to query again.
			String code = null;
			showProgressBar();
			try {
				// Both the merchant id from the terminal app and the pending record's serial are
				// needed; without either the task returns null.
				if (TextUtils.isEmpty(merchantId)) {
					return code;
				}
				if(TextUtils.isEmpty(outtradeno)){
					return code;
				}
				String dataType = "1";
				String txnType = "QRY";
				String payKey = "YOUR_SHENGPAY_RSA_PRIVATE_KEY";
				String signType = "1";
				// Signed text is the four values joined with no separator, for example "1" + "QRY"
				// + merchant id + serial.
				String toBeSignedString = signType + txnType + merchantId + outtradeno;
				String sign = Rsa.sign(toBeSignedString, payKey);
				if (sign == null) {
					return code;
				}
				// Posts the form to the txnQuery endpoint of Constants.getServer().
				URI serverUri = URI.create(Constants.getServer() + "/mnp-facade/txnQuery");
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				formparams.add(new BasicNameValuePair("dataType", dataType));
				formparams.add(new BasicNameValuePair("txnType", txnType));
				formparams.add(new BasicNameValuePair("merchantId", merchantId));
				formparams.add(new BasicNameValuePair("merOrderId", outtradeno));
				formparams.add(new BasicNameValuePair("sign", sign));
				String data = HttpUtils.post(serverUri, formparams);
				JSONObject json = new JSONObject(data);
				// respCode comes back to onPostExecute; "00" also fills amt and transactionEntity.
				code = json.getString("respCode");
				if(code.equals("00")){
					//交易成功
					amt = json.getString("amt");
					// The server amount is in cents: 1250 becomes 12.5 before the comparison in
					// onPostExecute.
					amt = ArithUtils.div(amt, "100");
					transactionEntity = new TransactionEntity();
					transactionEntity.setSystraceno(json.getString("traceNo"));
					transactionEntity.setBatchno(json.getString("txnRef"));
					transactionEntity.setTermid(json.getString("terminalId"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				code = null;
			}
			return code;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if(result == null){
				Toast.makeText(getApplicationContext(), "查询交易记录失败，请重新查询！", Toast.LENGTH_SHORT).show();
				return;
			}
			// "00" locks the terminal field, showing the amount only if it equals lklCurr, and
			// marks the record paid.
			if(result.equals("00")){//00|交易成功
				btn_sunmi.setVisibility(View.GONE);
				et_sunmi.setVisibility(View.VISIBLE);
				if(Double.parseDouble(ArithUtils.sub(amt, lklCurr))!=0){
					showToast("交易记录金额与拉卡拉查询返回金额不等");
				}else{
					et_sunmi.setText(amt);
				}
				et_sunmi.setEnabled(false);
				isSUNMIPayed = true;
				new ModiSerialsNoteTask().execute(1);
			}else if(result.equals("12")||result.equals("25")){//作废本地流水，重新显示支付框
				new CancelSerialsNoteTask().execute(2,1);
			}else if(result.equals("30")){//30 |格式错误
				showTip("格式错误");
			}else if(result.equals("58")){//58 |不支持的交易
				showTip("不支持的交易");
			}else if(result.equals("63")){//63 |校验签名失败
				showTip("校验签名失败");
			}else if(result.equals("96")){//96 |系统异常
				showTip("系统异常");
				// "96" also cancels and reopens; the other listed codes only show a tip, and
				// unlisted codes do nothing.
				new CancelSerialsNoteTask().execute(2,1);
			}else if(result.equals("P0")){//P0 |交易处理中
				showTip("交易处理中");
			}
		}
	}

	//查询本地已经支付的记录
	private class SearchSerialsNoteStateTask extends AsyncTask<Integer, List<String>, String>{
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog field was set by showProgressBar in doInBackground.
			dialog.dismiss();
			if(result !=null){
				// "-1" (no record, or a failed one) opens the pay dialog; "0" or null leaves the
				// screen as is.
				if(result.equals("-1")){//没有查到记录
					showPayDialog();
				}
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			String back = null;
			// 2 for the isLklPay terminal and 3 for the isSUNMIPay terminal, as sent by onClick.
			final int payfs = params[0];//2拉卡拉 3盛付通
			showProgressBar();
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				jsonObject.put("payfs", payfs);
				// Only the first returned row is checked; its statetag picks the next step.
				jsonObject.put("ywtag", "0");//销售出库单
				String response = HttpUtils.doPost("getdealrecordbyno",
						jsonObject, 0);
				final JSONObject json=new JSONObject(response);
				if(json.has("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							ShowDialog.showPromptDialog(WareouthPayActivity.this, accid,
									accname, syserror);
						}
					});
				}else{
					int result= json.getInt("result");
					if(result==1){
						int total = json.getInt("total");
						// No rows means no earlier payment, so "-1" lets the user start a new one.
						if(total>0){
							JSONArray jsonArray = json.getJSONArray("rows");
							JSONObject obj = jsonArray.getJSONObject(0);
							String statetag = obj.getString("statetag");//0待确认，2交易失败，其余已支付
							if(statetag.equals("2")){
								back = "-1";
							}else if(statetag.equals("0")){
								// Pending record: its serial, record number and amount are kept
								// for the query and the later update.
								outtradeno = obj.getString("outtradeno");//商户流水号
								serilNoteno = obj.getString("noteno");//流水号
								lklCurr = obj.getString("curr");//金额
								final String batchbillno = obj.getString("payidstr");//参考号
								final int payfs1 = obj.getInt("payfs1");//付款方式
								// The isLklPay terminal is queried by the method stored on the
								// record (1 bank card, 2 scan); the isSUNMIPay terminal first asks
								// for merchant data, which then leads to SearchSFTOrderTask.
								if(payfs==2){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(payfs1==1){//银行卡
												searchBank(outtradeno, batchbillno);
											}else if(payfs1==2){//扫码
												searchScan(outtradeno, batchbillno);
											}
										}
									});
								}else if(payfs == 3){
									//查询盛付通交易记录
									merchantnfo();
								}
								// "0" keeps the pay dialog closed while the query runs.
								back = "0";
							}else{
								// Any other statetag counts as already paid: the amount is shown,
								// the field locked and the paid flag set, so the user cannot pay
								// twice.
								final String curr = ArithUtils.format(obj.getString("curr"));
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(isLklPay){
											btn_lkl.setVisibility(View.GONE);
											et_lkl.setVisibility(View.VISIBLE);
											et_lkl.setText(curr);
											et_lkl.setEnabled(false);
											isLklPayed = true;
										}else if(isSUNMIPay){
											btn_sunmi.setVisibility(View.GONE);
											et_sunmi.setVisibility(View.VISIBLE);
											et_sunmi.setText(curr);
											et_sunmi.setEnabled(false);
											isSUNMIPayed = true;
										}
									}
								});
							}
						}else{
							back = "-1";
						}
					}else{
						// A result other than 1 shows the server message and returns null, which
						// opens nothing.
						final String msg = json.getString("msg");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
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
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return back;
		}
	}

	private class CancelSerialsNoteTask extends AsyncTask<Integer, List<String>, String>{
		/**
		 * 1 means reopen the pay dialog after the update; it stays 0 when no second argument is
		 * given.
		 */
		private int doSearch;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if(doSearch==1){
				showPayDialog();
            }
		}

		@Override
		protected String doInBackground(Integer... params) {
			String back = null;
			// The statetag to store; 2 marks a failed or cancelled record.
			int serilStatetag = params[0];
			if(params.length>1){
				doSearch = params[1];//1表示完成后重新显示支付框
			}
			showProgressBar();
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("statetag", serilStatetag);
				jsonObject.put("noteno", serilNoteno);
				// The last terminal failure text, if any, is stored with the record.
				if(!TextUtils.isEmpty(reason)){
					jsonObject.put("failedremark", reason);
				}
				String response = HttpUtils.doPost("updatedealrecord",
						jsonObject, 0);
				final JSONObject json=new JSONObject(response);
				if(json.has("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							ShowDialog.showPromptDialog(WareouthPayActivity.this, accid,
									accname, syserror);
						}
					});
				}else{
					int result= json.getInt("result");
					final String msg = json.getString("msg");
					// back is "1" only on success; onPostExecute reopens the dialog whenever the
					// second argument was 1.
					if(result==1){
						back = "1";
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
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
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return back;
		}
	}

	//查询成功完成付款，更新流水表记录
	private class ModiSerialsNoteTask extends AsyncTask<Integer, List<String>, String>
	{
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			String back = null;
			// Callers pass 1, which marks the record successful.
			int serilStatetag=params[0];//1交易成功
			showProgressBar();
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("statetag", serilStatetag);
				jsonObject.put("noteno", serilNoteno);
				// Without a terminal result, the record is updated without reference data.
				if(transactionEntity!=null){
					// Reference is batch number followed by trace number with no separator; the
					// terminal id is stored as the account.
					String payidstr = transactionEntity.getBatchno()+transactionEntity.getSystraceno();
					String payaccno = transactionEntity.getTermid();
					jsonObject.put("payidstr", payidstr);
					jsonObject.put("payaccno", payaccno);
				}
				String response = HttpUtils.doPost("updatedealrecord",
						jsonObject, 0);
				final JSONObject json=new JSONObject(response);
				if(json.has("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							ShowDialog.showPromptDialog(WareouthPayActivity.this, accid,
									accname, syserror);
						}
					});
				}else{
					int result= json.getInt("result");
					final String msg = json.getString("msg");
					if(result==1){
						back = "1";
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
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
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return back;
		}
	}
	
	private class AddNewSerialsNoteTask extends AsyncTask<Integer, List<String>, String>{

		/**
		 * Button code from the pay dialog, copied here so onPostExecute can pick the terminal
		 * call.
		 */
		private int flag;
		/**
		 * This task's own serial, separate from the activity field of the same name, which is set
		 * only from a looked-up pending record.
		 */
		private String outtradeno ;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Null means creation failed, and no terminal app is launched.
			if(result == null){
				Toast.makeText(getApplicationContext(), "生成流水号失败，请重新生成！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(payDialog.isShowing()){
				payDialog.dismiss();
			}
			// The isLklPay terminal handles codes 0 (bank) and 1 (scan); the isSUNMIPay terminal
			// receives the code as barcodeType.
			if(isLklPay){
				if(flag==0){//银行卡
					doBank(outtradeno);
				}else if(flag==1){//扫码
					doScan(outtradeno);
				}
			}else if(isSUNMIPay){
				//盛付通支付
				submit(flag, outtradeno);
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			String back = null;
			flag = params[0];//0银行卡，1扫码，2盛付通第二种扫码
			showProgressBar();
			// The whole due amount is recorded as totalcurr, while curr is the amount of this
			// payment.
			String sjyfcurr = tv_bendanyingshou.getText().toString();
			String remark = housename+"购物消费;购买"+totalamt+unit+"商品支付"+money+"元;销售单号:"+noteno;
			// Serial = note number plus a random suffix, which keeps repeated attempts on the same
			// note distinct.
			outtradeno = noteno+StringUtil.getRandomNo();
			Log.v("info", "remark="+remark);
			Log.v("info", "outtradeno="+outtradeno);
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("ywtag", "0");//销售出库单
				jsonObject.put("ywnoteno", noteno);
				// Stored method is the button code plus one: 0→1 bank, 1→2 scan, 2→3. The lookup
				// reads it back as payfs1.
				jsonObject.put("payfs1", flag+1);//付款方式
				jsonObject.put("curr", money);
				jsonObject.put("totalcurr", sjyfcurr);
				jsonObject.put("outtradeno", outtradeno);
				jsonObject.put("remark", remark);
				// payfs tells the server which terminal made the record; the lookup filters on the
				// same value.
				if(isLklPay){
					jsonObject.put("payfs", "2");//拉卡拉
				}else if(isSUNMIPay){
					jsonObject.put("payfs", "3");//盛付通
				}
				String response = HttpUtils.doPost("adddealrecord",
						jsonObject, 0);
				final JSONObject json=new JSONObject(response);
				if(json.has("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							ShowDialog.showPromptDialog(WareouthPayActivity.this, accid,
									accname, syserror);
						}
					});
				}else{
					int result= json.getInt("result");
					if(result==1){
						// The server's record number is kept for the later paid or failed update.
						serilNoteno = json.getString("noteno");
						back = "1";
					}else{
						final String msg = json.getString("msg");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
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
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return back;
		}
	}
	
	// 打印需求任务
		class GetPrintParamsTask extends AsyncTask<String, Void, String> {

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dialog.dismiss();
				if (result != null) {
					// A missing or short parameter string means Bluetooth printing. Example: "011"
					// has third character '1', which selects background printing.
					if(result.length()<3){
						printWay =0;
					}else{
						printWay = Integer.parseInt(String.valueOf(result.charAt(2)));
					}
				}
			}

			@Override
			protected String doInBackground(String... params) {
				String back = null;
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("progid", progid);
					// progid is 1302 here, so houseid is always sent with this request.
					if(progid.equals("1201")||progid.equals("1302")||progid.equals("1303")){
						jsonObject.put("houseid", houseid);
					}
					String loginResult = HttpUtils.doPost("getprintcs", jsonObject,
							0);
					JSONObject json = new JSONObject(loginResult);
					if (json.has("syserror")) {
						// 错误信息
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ShowDialog.showPromptDialog(WareouthPayActivity.this, accid,
										accname, syserror);
							}
						});

					} else {
						// 如果查询到，0代表没有查询到，
						int isResult = json.getInt("result");
						// A zero result leaves back null, so printWay keeps its current value.
						if (isResult > 0) {
							prtid = json.getString("PRTID");
							ipstr = json.getString("IPSTR");
							String port1 = json.getString("PORT");
							if(TextUtils.isEmpty(port1)||"null".equals(port1)){
								port1 = "0";
							}
							port = Integer.parseInt(port1);
							String xxx = json.getString("XXX");
							// An empty XXX becomes "000", which selects Bluetooth printing.
							if(TextUtils.isEmpty(xxx)){
								xxx="000";
							}
							back = xxx;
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
				return back;
			}
		}
	
		private class BackgroudPrintTask extends AsyncTask<String, List<String>, String> {

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Unlike the other tasks, this clears the shared dialog reference, so the next
				// showProgressBar builds a new one.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				// The screen finishes with result 6 whatever the print request returned; both
				// outcomes were only shown as a toast.
				setResult(6);
				WareouthPayActivity.this.finish();
			}

			@Override
			protected String doInBackground(String... params) {
				String back = null;
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("progid", progid);
					jsonObject.put("houseid", houseid);
					jsonObject.put("noteid", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("lastop", epname);
					String loginResult = HttpUtils.doPost("addbackprint", jsonObject,
							0);
					JSONObject json = new JSONObject(loginResult);
					if (json.has("syserror")) {
						// 错误信息
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ShowDialog.showPromptDialog(WareouthPayActivity.this, accid,
										accname, syserror);
							}
						});

					} else {
						// Success and failure both just show the server message.
						int total = json.getInt("result");
						final String msg = json.getString("msg");
						if (total == 1) {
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
									Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
				return back;
			}
		}

	class GetNoteInfoTask extends AsyncTask<String, Void, Wareouth> {
		@Override
		protected void onPostExecute(Wareouth result) {
			super.onPostExecute(result);
			// Cancels and clears the shared loading dialog before leaving.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// On null (error or not exactly one row) the screen stays open after a toast.
			if (result != null) {
				// Devices below JELLY_BEAN_MR2 get MinScanBluetoothActivity and newer ones
				// ScanBluetoothActivity; both receive the note, its house id and the program code.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
					Intent intent = new Intent();
					intent.setClass(WareouthPayActivity.this, MinScanBluetoothActivity.class);
					intent.putExtra("WAREOUTH", result);
					intent.putExtra("HOUSEID", result.getHouseid());
					intent.putExtra("TAG", 1302);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(WareouthPayActivity.this, ScanBluetoothActivity.class);
					intent.putExtra("WAREOUTH", result);
					intent.putExtra("HOUSEID", result.getHouseid());
					intent.putExtra("TAG", 1302);
					startActivity(intent);
				}
				// Result 6 tells the caller the note was saved and printing was started.
				setResult(6);
				WareouthPayActivity.this.finish();
			}
		}

		@Override
		protected Wareouth doInBackground(String... params) {
			Wareouth wareouth = null;
			showProgressBar();
			// Columns requested from the server for the printed note; the parser below reads
			// upper-case keys from the returned row.
			String fieldlist="a.id,a.noteno,a.accid,a.notedate,a.totalcost,a.houseid,a.dptid,e.dptname,a.totalcurr,a.totalamt,a.remark,c.housename,a.custid,b.custname,a.handno,a.operant"+",a.statetag,b.pricetype,b.discount,b.address,b.tel,b.mobile,a.cleartag,a.fhtag,a.orderno,c.twobarimage";
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("id", noteid);
				jsonObject.put("noteno", noteno);
				jsonObject.put("fieldlist", fieldlist);
				String loginResult = HttpUtils.doPost("getwareouthbyid", jsonObject,
						0);
				final JSONObject json=new JSONObject(loginResult);
				if(json.has("syserror")){//如果服务器挂掉，返回error
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							ShowDialog.showPromptDialog(WareouthPayActivity.this, accid, accname, syserror);
						}
					});
				}else{
					int total = json.getInt("total");
					JSONArray array = json.getJSONArray("rows");
					// Anything but exactly one row is treated as a failure and returns null.
					if(total==1){
						JSONObject obj= array.getJSONObject(0);
						String noteId=obj.getString("ID");
						String noteNumber = obj.getString("NOTENO");
						String accid=obj.getString("ACCID");
						String notedate = obj.getString("NOTEDATE");
						String houseid = obj.getString("HOUSEID");
						String housename = obj.getString("HOUSENAME");
						String custid=obj.getString("CUSTID");
						String custname =obj.getString("CUSTNAME");
						String handno=obj.getString("HANDNO");
						String operant = obj.getString("OPERANT");
						String statetag = obj.getString("STATETAG");
						String pricetype=obj.getString("PRICETYPE");
						final String discount =obj.getString("DISCOUNT");
						String isToday=obj.getString("ISTODAY");
						String salemanlist = obj.getString("SALEMANLIST");
						String remark = obj.getString("REMARK");
						String totalamt=obj.getString("TOTALAMT");
						String totalcurr=obj.getString("TOTALCURR");
						String address=obj.getString("ADDRESS");
						String phone=obj.getString("TEL");
						String dptname=obj.getString("DPTNAME");
						String totalcost=obj.getString("TOTALCOST");
						String twobarimage = obj.getString("TWOBARIMAGE");
						String mobile = obj.getString("MOBILE");

						wareouth=new Wareouth();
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
						// With no landline only the mobile is used; otherwise both are joined with
						// a space.
						if(TextUtils.isEmpty(phone)){
							wareouth.setCustmoTel(mobile);
						}else{
							wareouth.setCustmoTel(phone+" "+mobile);
						}
						wareouth.setCustomAddress(address);
						wareouth.setSaleman(salemanlist);
						wareouth.setTotalamt(totalamt);
						wareouth.setTotalcurr(totalcurr);
						wareouth.setOperant(operant);
						wareouth.setStatetag(statetag);
						wareouth.setDptname(dptname);
						wareouth.setTotalcost(totalcost);
						wareouth.setHouseImageUrl(twobarimage);

					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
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
			return wareouth;
		}
	}

	class MyTask extends AsyncTask<String, Void, String[]>
	{
		/**
		 * Set when the device's terminal method is among the server methods; needed before the
		 * terminal row is shown.
		 */
		boolean isLklVisible;
		boolean isSUNMIVisible;
		
		protected void onPostExecute(String[] result) {
			// A null result (error or no data) only hides the loading dialog and leaves the screen
			// without payment rows.
			if(result==null){//获取失败
				if (dialog != null && dialog.isShowing()) {
	            	dialog.dismiss();
	            	dialog=null;
	            }
			}else{
				// Print settings are fetched only after a successful load; that task also
				// dismisses the loading dialog.
				new GetPrintParamsTask().execute();//获取打印机参数
				final String bdyingshou = result[3];
				String scqiankuan = result[0];
				tv_leijiqiankuan.setText(scqiankuan);
				tv_bendanyingshou.setText(bdyingshou);
				// result holds prior debt, credit limit, on-account flag and due amount at indices
				// 0 to 3.
				if(result[2].equals("1")){//允许挂账
					re_xinyongyue.setVisibility(View.VISIBLE);
					// Credit balance = limit - prior debt: 1000 and 300 give 700, checked against
					// the on-account amount at commit.
					String xinyongyue = ArithUtils.sub2(result[1], result[0]);
					if(xinyongyue==null){
						xinyongyue="0";
					}
					tv_xinyonyue.setText(xinyongyue);
					// Subtracting 0 normalises the due amount's format; nothing is collected yet,
					// so all of it starts on account.
					String sub2 = ArithUtils.sub2(bdyingshou,"0");
					et_guazhang.setText(sub2);
				}else{
					et_guazhang.setText(bdyingshou);
				}
				// Example: prior debt 300 and due 150 give a running debt of 450.
				tv_leijiqiankuan2.setText(ArithUtils.add2(scqiankuan, bdyingshou));//累计欠款=上次欠款+挂账金额
				for(int i=0;i<listPayWay.size();i++){//动态添加支付方式
					String payno = listPayWay.get(i).getPayno();
					// Terminal methods reuse the fixed layout rows and are added only on the
					// matching device; every other method gets a new row.
					if(payno.equals("R")){//拉卡拉
						if(isLklPay){
							isLklVisible= true;
							listEt.add(et_lkl);
							listTv.add(tv_lkl);
							tv_lkl.setText(listPayWay.get(i).getPayname());
						}
					}else if(payno.equals("S")){//盛付通
						if(isSUNMIPay){
							isSUNMIVisible=true;
							listEt.add(et_sunmi);
							listTv.add(tv_sunmi);
							tv_sunmi.setText(listPayWay.get(i).getPayname());
						}
					}else{
						// Each new row has a label on the left, an amount field to its right and a
						// 1-pixel underline at the bottom.
						RelativeLayout re_item = new RelativeLayout(WareouthPayActivity.this);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						TextView tv = new TextView(WareouthPayActivity.this);
						tv.setText(listPayWay.get(i).getPayname());
						tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
						tv.setWidth(300);
						tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						tv.setGravity(Gravity.CENTER_VERTICAL);
						tv.setTextColor(getResources().getColor(R.color.font_text_right_color));
						// The field is laid out RIGHT_OF the label through this id.
						tv.setId(i+1);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);//字体大小16sp
						listTv.add(tv);
						EditTextWithDel et = new EditTextWithDel(WareouthPayActivity.this);
						et.setId(i+2);
						et.setBackground(null);
						et.setTextColor(getResources().getColor(R.color.font_text_color));
						et.setGravity(Gravity.RIGHT);
						et.setHint("<输入>");
						et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
						et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						int inputType = InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED;
						et.setInputType(inputType);
						et.setFilters(new InputFilter[]{new MyInputFilter()});
						listEt.add(et);
						TextView view = new TextView(WareouthPayActivity.this);
						view.setHeight(1);
						view.setBackgroundColor(getResources().getColor(R.color.common_underline));
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						params2.addRule(RelativeLayout.RIGHT_OF, i+1);
						re_item.addView(tv, params1);
						re_item.addView(et, params2);
						re_item.addView(view, params);
						ll_viewgroup.addView(re_item);
					}
				}
				// The terminal row is shown only on a matching device, when some dynamic row
				// exists and the method came from the server. A negative due amount switches to
				// refund mode.
				if(isLklPay&&ll_viewgroup.getChildCount()!=0&&isLklVisible){//拉卡拉支付
					rlyt_lkl.setVisibility(View.VISIBLE);
					btn_lkl.setOnClickListener(WareouthPayActivity.this);
					btn_lkl.setText("支付");
					String bdys = tv_bendanyingshou.getText().toString();
					if(TextUtils.isEmpty(bdys)){
						bdys = "0.00";
					}
					if(Double.parseDouble(bdys)<0){//退货
						btn_lkl.setText("退款");
						isRefund= true;
					}
					// commit reads listPayWay by listEt's index, and the other terminal's method
					// has no field, so its entry is removed; only the first match is removed.
					for(int i=0;i<listPayWay.size();i++){//删除盛付通支付
						String payno = listPayWay.get(i).getPayno();
						if(payno.equals("S")){
							listPayWay.remove(i);
							break;
						}
					}
				}else if(isSUNMIPay&&ll_viewgroup.getChildCount()!=0&&isSUNMIVisible){//盛付通支付
					rlyt_sunmi.setVisibility(View.VISIBLE);
					btn_sunmi.setOnClickListener(WareouthPayActivity.this);
					btn_sunmi.setText("支付");
					String bdys = tv_bendanyingshou.getText().toString();
					if(TextUtils.isEmpty(bdys)){
						bdys = "0.00";
					}
					if(Double.parseDouble(bdys)<0){//退货
						btn_sunmi.setText("退款");
						isRefund= true;
					}
					for(int i=0;i<listPayWay.size();i++){//删除拉卡拉支付
						String payno = listPayWay.get(i).getPayno();
						if(payno.equals("R")){
							listPayWay.remove(i);
							break;
						}
					}
				}else{
					// With no usable terminal row, both terminal methods are removed from
					// listPayWay.
					for(int i=0;i<listPayWay.size();i++){//删除拉卡拉支付
						String payno = listPayWay.get(i).getPayno();
						if(payno.equals("R")){
							listPayWay.remove(i);
							break;
						}
					}
					for(int i=0;i<listPayWay.size();i++){//删除盛付通支付
						String payno = listPayWay.get(i).getPayno();
						if(payno.equals("S")){
							listPayWay.remove(i);
							break;
						}
					}
				}

				// Watchers and touch handlers are attached only after all rows exist, so every
				// field in listEt and every label in listTv is covered.
				for(int i = 0;i<listEt.size();i++){
					listEt.get(i).addTextChangedListener(WareouthPayActivity.this);
				}
				for(int i=0;i<listTv.size();i++){
					listTv.get(i).setOnTouchListener(WareouthPayActivity.this);
				}
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			showProgressBar();
			// Stays null on a syserror, a non-positive result or an exception; onPostExecute
			// treats null as a failed load.
			String list[]=null;
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				if(!TextUtils.isEmpty(houseid)){
					jsonObject.put("houseid", houseid);
				}
				String loginResult = HttpUtils.doPost("getwareoutcheck", jsonObject,
						0);
				final JSONObject json=new JSONObject(loginResult);
				if(json.has("syserror")){//如果服务器挂掉，返回error
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							ShowDialog.showPromptDialog(WareouthPayActivity.this, accid, accname, syserror);
						}
					});
				}else{
					int total = json.getInt("result");
					if(total>=1){
						String totalcurr = json.getString("TOTALCURR");
						String balcurr = json.getString("BALCURR");//上期欠款
						String creditcurr = json.getString("CREDITCURR");//最大欠款
						String creditok= json.getString("CREDITOK");//1允许挂账，0-正常
						// The order here is the index order onPostExecute relies on.
						list = new String[4];
						//上次欠款
						list[0] = balcurr;
						list[1] = creditcurr;
						list[2] = creditok;
						list[3] = totalcurr;
						JSONArray jsonArray = json.getJSONArray("PAYLIST");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject obj = jsonArray.getJSONObject(i);
							String payname = obj.getString("PAYNAME");
							String payid = obj.getString("PAYID");
							String payno = obj.getString("PAYNO");
							// Methods with payno "V" are dropped and never get a row.
							if(!payno.equals("V")){
								PayWay pay= new PayWay();
								pay.setId(payid);
								pay.setPayname(payname);
								pay.setPayno(payno);
								listPayWay.add(pay);
							}
						}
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
				list = null;
			}
			return list;
		}
	}
}
