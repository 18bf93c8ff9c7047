/*
 * Takes a payment for a business document on a supported card terminal. A scanned code supplies
 * the document number, type and amounts. The server is then asked whether a payment record already
 * exists for that document. If not, a new record is created and the external payment app is
 * launched for a card or scan payment; if a pending record exists, its outcome is queried from
 * that app instead. Replies from the app arrive in onActivityResult, which updates the record
 * through ModiSerialsNoteTask (statetag 1) or CancelSerialsNoteTask (statetag 2). The four
 * AsyncTask classes share the progress dialog and the fields serilNoteno, payfs1 and lklcurr, so a
 * scan must happen before any payment or query.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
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
import com.calsatro.skydstore.domain.TransactionEntity;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.DateTimeUtil;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.StringUtil;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉卡拉收款
 */
public class LklReceiptActivity extends BaseActivity {

	private ImageButton ibtn_back;
	/**
	 * btn_scan opens the code scanner. btn_scan_lkl and btn_bank_lkl start a scan or card payment;
	 * they are hidden whenever a payment is starting or is already done.
	 */
	private Button btn_scan,btn_scan_lkl,btn_bank_lkl;
	private TextView tv_description, tv_curr;

	/**
	 * Set only from a scanned code in onActivityResult. Every server request and print_info reads
	 * them, so a scan must come before any payment.
	 */
	private String ywtag,ywnoteno;  //ywtag:业务单据类型, ywnoteno:业务单据号
	private String totalcurr;   //totalcurr:实收总金额
	/**
	 * Set by a scan and cleared by the scan button. For a pending record,
	 * SearchSerialsNoteStateTask overwrites it with the stored curr. The "0310" reply branch
	 * compares the reported amount against it.
	 */
	private String lklcurr;     //lklcurr: 拉卡拉实收金额【小写】
	
	/**
	 * Comes from the server reply in AddNewSerialsNoteTask or from an existing row in
	 * SearchSerialsNoteStateTask. CancelSerialsNoteTask and ModiSerialsNoteTask send it as noteno
	 * to pick the record they update.
	 */
	private String serilNoteno;  //serilNoteno: 【流水号】单据号
	/**
	 * Written as flag + 1 in AddNewSerialsNoteTask, or read back from the stored row.
	 * ModiSerialsNoteTask sends it with the final update.
	 */
	private int payfs1;  //payfs1:【流水号】支付方式明细：1、拉卡拉银行卡；2：拉卡拉扫码
	
	
	/**
	 * Request type sent with sale and refund launches. onActivityResult declares a local of the
	 * same name that holds the reply type instead.
	 */
	private String msg_tp = "0200";// 交易发起方的消息类型
	/**
	 * Last value that checkMoney read from tv_curr. It is sent as curr when the record is created
	 * and as amt to the payment app.
	 */
	private String money;
	/**
	 * When true, doBank and doScan send refund requests without an amount, and checkMoney requires
	 * a negative amount.
	 */
	private boolean isRefund;
	/**
	 * Created on first use by showProgressBar and reused after that. Each task's onPostExecute
	 * dismisses it.
	 */
	private Dialog dialog;
	
	/**
	 * Parsed from the payment app's txndetail extra. ModiSerialsNoteTask reads its batch number,
	 * trace number and terminal id.
	 */
	private TransactionEntity transactionEntity;
	
	private final Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lkl_receipt);
		String phonetype = android.os.Build.MODEL;
		// Exact string match on the device model. Only these models get the view wiring and click
		// handlers.
		if(phonetype.equals("APOS A8") || phonetype.equals("V8") || phonetype.equals("V8.4")){
			initView();
			setListener();
		}else if(phonetype.equals("P1")){
			// The incoming intent is reused with only its target class changed, so the other
			// activity receives the same extras, such as progname.
			Intent it = getIntent();
			it.setClass(this, SUNMIReceiptActivity.class);
			startActivity(it);
			finish();
		}else{
			Toast.makeText(this, "该设备不支持智能POS收款！", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void initView() {
		
		TextView tv_title = (TextView)findViewById(R.id.tv_common_title_other);
		String progname = getIntent().getStringExtra("progname");
		// When progname is missing or empty, the title keeps the text from the layout.
		if(!TextUtils.isEmpty(progname)){
			tv_title.setText(progname);
		}
		
		this.ibtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		this.btn_scan = (Button)findViewById(R.id.btn_scan);
		this.btn_scan_lkl = (Button)findViewById(R.id.btn_scan_receipt);
		this.btn_bank_lkl = (Button)findViewById(R.id.btn_bank_receipt);
		this.tv_curr = (TextView)findViewById(R.id.tv_curr);
		this.tv_description = (TextView)findViewById(R.id.tv_description);	

	}

	private void setListener() {
		// The activity itself is passed as the listener, so every tap below arrives in onClick.
		this.ibtn_back.setOnClickListener(this);
		this.btn_scan.setOnClickListener(this);
		this.btn_scan_lkl.setOnClickListener(this);
		this.btn_bank_lkl.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.btn_scan:
			// The amount is reset to "0" before scanning. If the scan is cancelled or fails,
			// checkMoney then rejects payment, because 0 is not greater than 0.
			tv_curr.setText("0");
			lklcurr = "";
			tv_description.setText("");
			Intent it = new Intent(this,CaptureActivity.class);
			// Request code 10 routes the scanner's reply to the first branch of onActivityResult.
			startActivityForResult(it, 10);
			break;
		case R.id.btn_scan_receipt:
			// The buttons are hidden before the task starts, so a second tap cannot create a
			// second record. Argument 1 selects a scan payment (payfs1 2); argument 0 below
			// selects a card payment (payfs1 1).
			if(checkMoney()){
				btn_scan_lkl.setVisibility(View.GONE);
				btn_bank_lkl.setVisibility(View.GONE);
				new AddNewSerialsNoteTask().execute(1);
			}	
			break;
		case R.id.btn_bank_receipt:
			if(checkMoney()){
				btn_scan_lkl.setVisibility(View.GONE);
				btn_bank_lkl.setVisibility(View.GONE);
				new AddNewSerialsNoteTask().execute(0);
			}				break;
		}
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 comes from the scanner; request code 1 comes from every launch of the
		// payment app.
		if(requestCode == 10){
			if(resultCode == RESULT_OK){
				// Spaces are removed and the text is wrapped in braces. For example,
				// "ywnoteno":"A1","curr":"5.00","totalcurr":"8.00","ywtag":"T" becomes a JSON
				// object with those four keys. A missing key throws JSONException, which is only
				// printed, and fields read before that key keep their new values.
				String code = data.getStringExtra("code").trim().replace(" ", "");
				if(!TextUtils.isEmpty(code)){
					Log.v("info", code);
					code = "{"+code+"}";
					try {
						JSONObject jsonObject = new JSONObject(code);
						ywnoteno = jsonObject.getString("ywnoteno");
						lklcurr = jsonObject.getString("curr");
						totalcurr = jsonObject.getString("totalcurr");
						ywtag = jsonObject.getString("ywtag");
						// The display now shows the scanned curr, and checkMoney later reads it
						// back as the payment amount.
						tv_curr.setText(lklcurr);
						// Before any pay button is offered, the server is asked whether this
						// document already has a payment record.
						new SearchSerialsNoteStateTask().execute(1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}else if (requestCode == 1) {
			// The payment app may return no data. An empty bundle is put in its place so each
			// getString below returns null instead of failing.
			if (data == null || data.getExtras() == null)
				data = new Intent().putExtras(new Bundle());
			// This local holds the reply type and hides the field of the same name, which holds
			// the request type.
			String msg_tp = data.getExtras().getString("msg_tp");				
			String out_trade_no = data.getExtras().getString("refernumber");
			String order_no = data.getExtras().getString("order_no"); // 交易流水号
			String batchbillno = data.getExtras().getString("batchbillno"); // 批次流水号
			String reason = data.getExtras().getString("reason");// 交易失败或查询失败原因
			String time_stamp = data.getExtras().getString("time_stamp");// 交易返回时间
			String adddataword = data.getExtras().getString("adddataword");
			
			String txndetail = data.getExtras().getString("txndetail");
			// txndetail may be absent, which leaves transactionEntity null; the branches below
			// check for that before using it.
			transactionEntity = gson.fromJson(txndetail, TransactionEntity.class);
			
			// RESULT_CANCELED and -2 both reset the amount to "0" and mark the serial note with
			// statetag 2; the pay buttons return only if that update succeeds.
			switch (resultCode) {
            case RESULT_CANCELED:
            	if(reason != null){
            		showTip(reason);
            		Log.v("info", "支付：" + reason);
            	}
            	tv_curr.setText("0");
            	new CancelSerialsNoteTask().execute(2);
                break;
            case RESULT_OK:
               // "0210" is handled as the reply to a sale. The record is marked statetag 1 only
               // when transaction details came back, but the success tip is shown in either case.
               if ("0210".equals(msg_tp)){
            	   if(transactionEntity != null){
            		   if(isRefund){
            			   String curr = StringUtil.unformatMount(transactionEntity.getTransamount());
               				Log.v("info", "curr="+curr);
            		   }
            		   new ModiSerialsNoteTask().execute(1);            		  
            	   }
            	   	showTip("交易成功！");
               }
               else if ("0310".equals(msg_tp)){
            	   if(transactionEntity != null){
            		   String curr = StringUtil.unformatMount(transactionEntity.getTransamount());
            		   Log.v("info", "curr="+curr+"\n"+"searchcurr="+lklcurr);
            		   // Example: unformatted amount 12.50 against lklcurr 12.50 gives 0, so the
            		   // display shows 12.50. Against lklcurr 10.00 the difference is nonzero and
            		   // the mismatch tip appears.
            		   double curr_ = Double.parseDouble(ArithUtils.sub(curr, lklcurr));
            		   if(curr_ != 0){
            			   showTip("交易记录金额与拉卡拉查询返回金额不等");
            		   }else{
            			   tv_curr.setText(curr);
            		   }
            		   // The record is updated to statetag 1 whether or not the amounts matched.
            		   new ModiSerialsNoteTask().execute(1);
            	   }
            	   Log.v("info", "查询成功！");
               }
                break;
            case -2:
            	if(reason != null){
            		showTip(reason);
            		Log.v("info", "交易：" + reason);
            	}
            	tv_curr.setText("0");
            	new CancelSerialsNoteTask().execute(2);
                break;
            default:
                break;
		}
		}
	}
	
    /*
     * 是否为有效的交易
     */
    public boolean checkMoney() {
        boolean isTrue = false;
        // The amount is read from the display rather than passed in, and it is stored in money as
        // a side effect. For example, "" gives an input tip and "abc" gives a format tip, both
        // returning false; "5.00" returns true for a sale.
        money =tv_curr.getText().toString();

        if (StringUtil.isEmpty(money)) {
            showTip("请输入交易金额");
        } else {
        	double DMoney;
			try {
				DMoney = Double.parseDouble(money);
			} catch (Exception e) {
				showTip("输入金额格式错误");
				return isTrue;
			}
        	
            // A sale needs an amount above 0 and a refund needs one below 0, so 0 is rejected
            // either way.
            if(!isRefund){
            	if (DMoney <= 0) {
                    showTip("交易金额要大于0");
                } else
                	isTrue = true;
            }else{
            	if (DMoney >= 0) {
                    showTip("退款金额要小于0");
                } else
                	isTrue = true;
            }
        }
        return isTrue;
    }

    /**
     * A new short Toast is created, centred, for every call.
     */
    public void showTip(String msg) {
		Toast mToast = null;
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        }
        mToast.setText(msg);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
    
    
    /**
     * 拉卡拉银行卡消费
     */
    private void doBank(String out_trade_no) {
		// Printed on the receipt. For example, order number "A1x" and document "A1" give
		// "商户流水:A1x" and "单据号:A1" on two lines.
		String print_info ="商户流水:" + out_trade_no+"\n单据号:"+ywnoteno;
		
		// The refund request differs from the sale request below in its processing code, carries
		// no amt, and sends an empty order_no and batchbillno.
		if(isRefund){
			Log.i("info", "消费撤销开始");
			try {
				
				// The payment app is addressed by explicit package and class. If it cannot be
				// started, the exception is only logged: the pay buttons stay hidden and the
				// record created on the server is left as is.
				ComponentName componentName = new ComponentName(
	                    "com.lkl.cloudpos.payment",
	                    "com.lkl.cloudpos.payment.activity.MainMenuActivity");
	            Intent intent = new Intent();
	            intent.setComponent(componentName);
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
	            bundle.putString("batchbillno", ""); // 批次流水号
	            bundle.putString("time_stamp", DateTimeUtil.getCurrentDate("yyyyMMddHHmmss"));
	            intent.putExtras(bundle);
	            // Request code 1 routes the app's reply to the payment branch of onActivityResult.
	            startActivityForResult(intent, 1);
	        } catch (ActivityNotFoundException e) {
	            Log.e("info", e.toString());
	        } catch (Exception e) {
	            Log.e("info", e.toString());
	        }
		}else{
			// checkMoney is run again, so money matches the amount on screen at the moment of
			// launch.
			if(checkMoney()){
				try {
					ComponentName componentName = new ComponentName(
		                    "com.lkl.cloudpos.payment",
		                    "com.lkl.cloudpos.payment.activity.MainMenuActivity");
		            Intent intent = new Intent();
		            intent.setComponent(componentName);
		            Bundle bundle = new Bundle();
		            bundle.putString("msg_tp", msg_tp);
		            bundle.putString("pay_tp", "0");
		            bundle.putString("proc_tp", "00");
		            bundle.putString("adddataword", "零售单");
		            bundle.putString("return_type", "");
		            bundle.putString("proc_cd", "000000");
		            // This is the same money value that AddNewSerialsNoteTask already stored as
		            // curr on the record.
		            bundle.putString("amt", money);// 消费金额
		            bundle.putString("order_no", out_trade_no);// 订单号
		            bundle.putString("print_info", print_info);
		            bundle.putString("appid", "com.calsatro.skydstore");// 应用的唯一标识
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
     * Works like doBank, but sends pay_tp "1", the same value as the scan flag given to
     * AddNewSerialsNoteTask. It also uses its own processing codes for refund and sale.
     */
    private void doScan(String out_trade_no) {
		String print_info ="商户流水:" + out_trade_no +"\n单据号:"+ywnoteno;
		
		if(isRefund){
			Log.i("info", "扫码撤销开始");
			try {
				
				ComponentName componentName = new ComponentName(
	                    "com.lkl.cloudpos.payment",
	                    "com.lkl.cloudpos.payment.activity.MainMenuActivity");
	            Intent intent = new Intent();
	            intent.setComponent(componentName);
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
	            bundle.putString("batchbillno", ""); // 批次流水号
	            bundle.putString("time_stamp", DateTimeUtil.getCurrentDate("yyyyMMddHHmmss"));
	            intent.putExtras(bundle);
	            startActivityForResult(intent, 1);
	        } catch (ActivityNotFoundException e) {
	            Log.e("info", e.toString());
	        } catch (Exception e) {
	            Log.e("info", e.toString());
	        }
		}else{
			if(checkMoney()){
				try {
					ComponentName componentName = new ComponentName(
		                    "com.lkl.cloudpos.payment",
		                    "com.lkl.cloudpos.payment.activity.MainMenuActivity");
		            Intent intent = new Intent();
		            intent.setComponent(componentName);
		            Bundle bundle = new Bundle();
		            bundle.putString("msg_tp", msg_tp);
		            bundle.putString("pay_tp", "1");
		            bundle.putString("proc_tp", "00");
		            bundle.putString("return_type", "");
		            bundle.putString("adddataword", "零售单");
		            bundle.putString("proc_cd", "660000");
		            bundle.putString("amt", money); // 消费金额
		            bundle.putString("order_no", out_trade_no);// 订单号
		            bundle.putString("print_info", print_info);
		            bundle.putString("appid", "com.calsatro.skydstore");// 应用的唯一标识
		            bundle.putString("time_stamp",
		                    DateTimeUtil.getCurrentDate("yyyyMMddHHmmss"));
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
     * Asks the payment app for the outcome of an earlier card payment. It sends type "0300",
     * pay_tp "0", and the order number and batch id taken from the stored row; the "0310" branch
     * of onActivityResult handles the reply.
     */
    private void searchBank(String out_trade_no,String batchbillno) {
		Log.i("info", "银行卡查询开始");
				try {
					ComponentName componentName = new ComponentName(
		                    "com.lkl.cloudpos.payment",
		                    "com.lkl.cloudpos.payment.activity.MainMenuActivity");
		            Intent intent = new Intent();
		            intent.setComponent(componentName);
		            Bundle bundle = new Bundle();
		            bundle.putString("msg_tp", "0300");
		            bundle.putString("pay_tp", "0");
		            bundle.putString("order_no", out_trade_no);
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
     * Same query as searchBank, but with pay_tp "1" for a scan payment.
     */
    private void searchScan(String out_trade_no,String batchbillno) {
		Log.i("info", "扫码查询开始");
				try {
					ComponentName componentName = new ComponentName(
		                    "com.lkl.cloudpos.payment",
		                    "com.lkl.cloudpos.payment.activity.MainMenuActivity");
		            Intent intent = new Intent();
		            intent.setComponent(componentName);
		            Bundle bundle = new Bundle();
		            bundle.putString("msg_tp", "0300");
		            bundle.putString("pay_tp", "1");
		            bundle.putString("order_no", out_trade_no);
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
	
	//显示进度条
	private void showProgressBar(){
		// Called from doInBackground on a worker thread, so it posts to the UI thread. That post
		// is queued before the task's onPostExecute, which also runs on the UI thread, so the
		// dismiss there finds the dialog already set.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(dialog == null){
					dialog = LoadingDialog.getLoadingDialog(LklReceiptActivity.this);
					dialog.show();
				}else{
					if(!dialog.isShowing()){
						dialog.show();
					}
				}
			}
		});
	}
	
	//get new serial note
	private class AddNewSerialsNoteTask extends AsyncTask<Integer, List<String>, String> {

		/**
		 * ywnoteno followed by a random number. The same order number goes to the server record
		 * and to the payment app.
		 */
		private String outtradeno;
		private int flag;

		@Override
		protected String doInBackground(Integer... params) {
			 String result = null;
			 flag = params[0];
	    		showProgressBar();
	    		// Example: lklcurr 5.00 gives the remark "购物消费;5.00".
	    		String remark = "购物消费" + ";" + lklcurr;
		        outtradeno = ywnoteno + StringUtil.getRandomNo();
		        Log.v("info", "remark="+remark);
		        Log.v("info", "outtradeno="+outtradeno);
		        // 0 becomes 1 (card) and 1 becomes 2 (scan), the numbering that
		        // SearchSerialsNoteStateTask and ModiSerialsNoteTask read back.
		        payfs1 = flag + 1;
			 try {
				 	JSONObject jsonObject = new JSONObject();
 			        jsonObject.put("flyang", "20150107");
 			        jsonObject.put("ywtag", ywtag);
 			        jsonObject.put("ywnoteno", ywnoteno);
 			        // payfs 2 is the value the paid-note description in SearchSerialsNoteStateTask
 			        // shows as this payment app.
 			        jsonObject.put("payfs", "2");
 			        jsonObject.put("payfs1","" +( flag+1));
 			        jsonObject.put("curr", money);
 			        jsonObject.put("totalcurr", totalcurr);
 			        jsonObject.put("outtradeno", outtradeno);
 			        jsonObject.put("remark", remark);
 			        
 			        // A reply containing syserror shows a dialog. A result of 1 keeps the new note
 			        // number. Any other result shows msg. Any exception leaves result null.
 			        String returnStr = HttpUtils.doPost("adddealrecord", jsonObject, 0);
 			        JSONObject json =  new JSONObject(returnStr);
 			        if(json.has("syserror")){
 		            	final String syserror = json.getString("syserror");
 		            	runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(LklReceiptActivity.this, "", "", syserror);
							}
						});
 		            }else{
 		            	int result_state = json.getInt("result");
 		            	if(result_state == 1){
 		            		
 		            		// CancelSerialsNoteTask and ModiSerialsNoteTask use this number to
 		            		// update the record later.
 		            		serilNoteno = json.getString("noteno");//单据编号		                     
 		            		result = "1";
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
	           
	        }
			 return result;
	        
		}
		
		@Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
             dialog.dismiss();

            // On failure the pay buttons, hidden in onClick, stay hidden.
            if (result == null) {
            	Toast.makeText(getApplicationContext(), "生成流水号失败，请重新生成！", Toast.LENGTH_SHORT).show();
            } else {
                if(flag == 0){//银行卡
                	doBank(outtradeno);
                }else if(flag == 1){//扫码
                	doScan(outtradeno);
                }
            }
        }
		
	}
	
	
	//search state of serial note
	private class SearchSerialsNoteStateTask extends AsyncTask<Integer, List<String>, String> {

		@Override
		protected String doInBackground(Integer... params) {
			 String result = null;
	    		showProgressBar();
	    		
	    		try {
	    			
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    // The lookup is by the business document number ywnoteno, sent under the key
                    // noteno.
                    jsonObject.put("noteno", ywnoteno);
                    jsonObject.put("payfs", "2");
                    jsonObject.put("ywtag", ywtag);
                    
                    String returnStr = HttpUtils.doPost("getdealrecordbyno", jsonObject, 0);
                    JSONObject json1 =  new JSONObject(returnStr);
                    
                    if(json1.has("syserror")){
                    	final String syserror = json1.getString("syserror");
                    	runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(LklReceiptActivity.this, "", "", syserror);
							}
						});
                    	return result;
                    }else{
                    	int result_state = json1.getInt("result");
                    	
                    	if (result_state != 1) {
							final String msg = json1.getString("msg");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											msg, Toast.LENGTH_SHORT).show();
								}
							});
							return result;
						}
                    	int total = json1.getInt("total");
                    	// No record yet means no payment was started, so a new one is allowed.
                    	if(total <= 0){
                    		//未进行第3方交易
    	                	return "-1"; //重新交易
                    	}
                    	JSONArray jsonArray = json1.getJSONArray("rows");
                    
                    	JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                    	// Only the first row is examined. A statetag of "0" is treated as not yet
                    	// settled, so the outcome is asked of the payment app instead of starting
                    	// a new charge; "2" (failed) shows the pay buttons again; any other value
                    	// is shown as a paid note.
                    	if(jsonObject1.getString("statetag").equals("2")){
                    		return "-1"; //重新交易
                    	}
                    	if(jsonObject1.getString("statetag").equals("0")){
                    		//向拉卡拉查询交易结果
                    		final String outtradeno =  jsonObject1.getString("outtradeno");
                    		// The row's serial, amount, batch id and payfs1 are copied into the
                    		// fields, so the query reply can be compared and the same record
                    		// updated.
                    		serilNoteno = jsonObject1.getString("noteno");
                    		lklcurr = jsonObject1.getString("curr");
                    		// payidstr holds what ModiSerialsNoteTask stored (batch number
                    		// followed by trace number). It is sent to the query as batchbillno.
                    		final String batchbillno = jsonObject1.getString("payidstr");
        					payfs1 = jsonObject1.getInt("payfs1");
                    		runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// A payfs1 other than 1 or 2 launches no query, although
									// result is still "0".
									if(payfs1 ==1){
										searchBank(outtradeno,batchbillno);
									}else if(payfs1 ==2){
	    								searchScan(outtradeno,batchbillno);
	    							}
								}
							});
	    					result = "0";
	    				}
                    	else{                 		
	                    	
		                    // Final copies are made for the UI runnable. The local ywnoteno and
		                    // payfs1 hide the fields, so the fields keep their current values.
		                    final String curr =  jsonObject1.getString("curr");
		                    final String noteno =  jsonObject1.getString("noteno");
		                    final String ywnoteno =  jsonObject1.getString("ywnoteno");
		                    final String payidstr =  jsonObject1.getString("payidstr");
		                    final String payaccno = jsonObject1.getString("payaccno");
		                    final String outtradeno =  jsonObject1.getString("outtradeno");
		                    final int payfs =  jsonObject1.getInt("payfs"); //支付宝 0 微信 1 拉卡拉 2
		                    final int payfs1 =  jsonObject1.getInt("payfs1");//1-拉卡拉银行；2-拉卡拉扫码

		                    
		                    runOnUiThread(new Runnable() {
		    					
		    					@Override
		    					public void run() {
		    						btn_scan_lkl.setVisibility(View.GONE);
		    						btn_bank_lkl.setVisibility(View.GONE);
		    						tv_curr.setText(curr);
		    						showTip("已付款单据！");
		    						String desc = "流水号：" + noteno + "\n业务单据号：" + ywnoteno + 
		    								"\n订单号：" + outtradeno + "\n批次流水号：" +  payidstr +  "\n终端号：" + payaccno + "\n";
		    					    // payfs 2 with a payfs1 other than 1 or 2 adds no
		    					    // payment-method line.
		    					    if(payfs == 0){
		    					    	desc = desc + "支付方式：支付宝\n";
		    					    }else if(payfs == 1){
		    					    	desc = desc + "支付方式：微信\n";
		    					    }else if(payfs == 2){
		    					    	if(payfs1 == 1){
		    					    	desc = desc + "支付方式：拉卡拉银行卡\n";
		    					    	}else if(payfs1 == 2){
		    					    	desc = desc + "支付方式：拉卡拉扫码\n";
		    					    	}
		    					    }
		    						tv_description.setText("交易完成" + "\n" + desc);
		    					}
		    				});             
		                }                              
                      }
	    		} catch (Exception e) {
		            // Any failure, including a key missing from the reply, shows the network tip
		            // and returns null.
		            e.printStackTrace();
		            runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
		            Log.v("info", "查询交易状态失败！");
	    		}
	    		 
			return result;
		}
		
		@Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();

            if (result == null) {
            	
            } else {
                // For "0", the buttons stay hidden until the query reply arrives in
                // onActivityResult.
                if(result.equals("-1")){//重新发起交易
                	//显示收款按钮
                	btn_scan_lkl.setVisibility(View.VISIBLE);
            		btn_bank_lkl.setVisibility(View.VISIBLE);
                }
            }
        }
		
	}

	
//更改单据状态
	private class CancelSerialsNoteTask extends AsyncTask<Integer, List<String>, String> {

		@Override
		protected String doInBackground(Integer... params) {
			 String result = null;
	    		int serilStatetag = params[0];
	    		showProgressBar();
	    		try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("statetag", ""+serilStatetag);
                    jsonObject.put("noteno", serilNoteno);
                    String returnStr = HttpUtils.doPost("updatedealrecord", jsonObject, 0);
                    JSONObject json =  new JSONObject(returnStr);
                    if(json.has("syserror")){
                    	final String syserror = json.getString("syserror");
                    	runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(LklReceiptActivity.this, "", "", syserror);
							}
						});
                    }else{
                    	int total = json.getInt("result");
                    	final String msg = json.getString("msg");
                        // Only a server result of 1 makes the task return "1". Any other result
                        // shows the server message.
                        if (total == 1) {
                        	result = "1";
                        }else{
                        	runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								}
							});
                        	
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
	                Log.v("info", "更改交易状态失败！");
	            }
			return result;
		}
		
		@Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();

            if (result == null) {
            	
            } else {
                if(result.equals("1")){//重新收款
                	btn_scan_lkl.setVisibility(View.VISIBLE);
            		btn_bank_lkl.setVisibility(View.VISIBLE);
                }
            }
        }
		
	}
	
//更改单据
	private class ModiSerialsNoteTask extends AsyncTask<Integer, List<String>, String> {

		@Override
		protected String doInBackground(Integer... params) {
			 String result = null;
	    		int serilStatetag = params[0];
	    		showProgressBar();
	    		try {
	    			// The two values are joined without a separator. For example, batch "000001"
	    			// and trace "000123" give "000001000123", which a later search sends back as
	    			// batchbillno.
	    			String payidstr = transactionEntity.getBatchno() + transactionEntity.getSystraceno();
	    			String payaccno = transactionEntity.getTermid();
	                JSONObject jsonObject = new JSONObject();
	                jsonObject.put("flyang", "20150107");
	                jsonObject.put("statetag", ""+serilStatetag);
	                jsonObject.put("payidstr", payidstr);
	                jsonObject.put("payfs1", payfs1);
	                // Stored as the terminal id and shown as 终端号 in the paid-note description.
	                jsonObject.put("payaccno",payaccno);
	                jsonObject.put("noteno", serilNoteno);
	                
	                String returnStr = HttpUtils.doPost("updatedealrecord", jsonObject, 0);
                    JSONObject json1 =  new JSONObject(returnStr);
                    if(json1.has("syserror")){
                    	final String syserror = json1.getString("syserror");
                    	runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(LklReceiptActivity.this, "", "", syserror);
							}
						});
                    }else{
                    	int total = json1.getInt("result");
                    	final String msg = json1.getString("msg");
                        if (total == 1) {
	                    	Log.v("info", "交易成功或者查询交易成功！");
		                    result = "1";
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
	                Log.v("info", "更改交易状态失败！");
	            }
			return result;
		}
		
		@Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();

            if (result == null) {
            	
            } else {
                // On failure the button visibility is left unchanged.
                if(result.equals("1")){//交易完成，隐藏收款按钮
                	btn_scan_lkl.setVisibility(View.GONE);
            		btn_bank_lkl.setVisibility(View.GONE);
                }
            }
        }
		
	}
	


}
