/*
 * Runs a screen for entering one customer payment note. On start it shows the server's date-time,
 * and the warehouse, customer and settlement method are filled in from picker screens whose
 * results come back through onActivityResult. The note is then posted either as a plain save ("0")
 * or as a commit ("5"). checkEdit copies the form text into activity fields, and the background
 * tasks read those fields. All three tasks share the one loading dialog that showProgressBar
 * creates on first use. Picking a customer, or changing the warehouse once a customer is set, runs
 * BalcurrTask to show that customer's balance figure.
 */
package com.calsatro.skydstore.activity.Sell.clientPayin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.EmplhelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.PaywayHelpActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Incomecurr;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FilterEdit;

import java.net.URI;
import java.util.List;

import org.json.JSONObject;

public class CustPaymentAddActivity extends BaseActivity{
	
	private EditText dateTxt,custnameTxt,paynameTxt,remarkTxt,handnoTxt,houseNameTxt;
	private FilterEdit currTxt;
	private Button saveBtn,commitBtn;
	private TextView title,tv_ljqk;
	private Intent intent;
	private ImageButton backBtn,custnameBtn,paynameBtn;
	private Dialog dialog;
	/**
	 * Form values shared between the UI thread and the background tasks: checkEdit fills the text
	 * values, the pickers fill the ids and names, and CommitTask reads them all.
	 */
	private String payname,notedate,custname,custid,payid,curr,remark,handno,noteno;
	private String id,code,epname,time,houseName,houseId;
	private Incomecurr incomecurr;
	/**
	 * Stays 0 when MainActivity.qxpublic is empty. When it is 1, the balance lookup is narrowed to
	 * the chosen warehouse.
	 */
	private int param_check_house;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incomecurr_add);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//初始化界面
		initView();
		//获取系统时间
		new MyTask().execute();
	}
	private void initView() {
		// The operator, warehouse name and warehouse id start from static fields on MainActivity.
		// The warehouse can be changed later through the picker.
		epname = MainActivity.epname;
		houseName = MainActivity.housename;
		houseId = MainActivity.houseid;
		String qxpublic = MainActivity.qxpublic;
		if(!TextUtils.isEmpty(qxpublic)) {
			// qxpublic is read as a string of digit flags, and only index 13 (the fourteenth
			// character) is used here. The string must be at least 14 characters long with a digit
			// there, or charAt or parseInt throws.
			String param_check_house_s = String.valueOf(qxpublic.charAt(13));
			param_check_house = Integer.parseInt(param_check_house_s);
		}
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("增加客户缴款");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		custnameBtn = (ImageButton) findViewById(R.id.imgbtn_custname_ic_a);
		paynameBtn = (ImageButton) findViewById(R.id.imgbtn_payname_ic_a);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_ic_a);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_ic_a);
		custnameTxt = (EditText) findViewById(R.id.txt_custname_ic_a);
		paynameTxt = (EditText) findViewById(R.id.txt_payname_ic_a);
		currTxt = (FilterEdit) findViewById(R.id.txt_curr_ic_a);
		currTxt.setMaxLength(8);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_ic_a);
		saveBtn = (Button) findViewById(R.id.saveBtn_ic_a);
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		tv_ljqk = (TextView) findViewById(R.id.tv_ljqk);
		commitBtn = (Button) findViewById(R.id.commitBtn_ic_a);
		RelativeLayout rlyt_handman = (RelativeLayout) findViewById(R.id.rlyt_handman);
		// The handler row is hidden, and the note is posted without any handler value.
		rlyt_handman.setVisibility(View.GONE);

		// The warehouse text field also acts as a button that opens the warehouse picker.
		houseNameTxt.setText(houseName);
		backBtn.setOnClickListener(this);
		custnameBtn.setOnClickListener(this);
		paynameBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode. The customer and settlement pickers are both
		// started with request code 2, so only the result code tells them apart. Any other result
		// code, including a cancelled picker, matches no case and changes nothing.
		switch(resultCode){//根据返回码执行相应操作
		case 31:
			Customer customer = (Customer) data.getSerializableExtra("customer");
			custname = customer.getCustname();
			custid = customer.getCustid();
			custnameTxt.setText(custname);
			// The balance can only be looked up once the picker has supplied a customer id.
			if (!TextUtils.isEmpty(custid)) {
				new BalcurrTask().execute();
			}
			break;
		case 3:
			PayWay payway = (PayWay) data.getSerializableExtra("payway");
			payid = payway.getId();
			payname = payway.getPayname();
			paynameTxt.setText(payname);
			break;
		case 4:
			WareHouse house = (WareHouse) data.getSerializableExtra("store");
			houseName = house.getHousename();
			houseId = house.getHouseid();
			houseNameTxt.setText(houseName);
			// Changing the warehouse refreshes the balance, because the lookup includes the
			// warehouse id when param_check_house is 1.
			if (!TextUtils.isEmpty(custid)) {
				new BalcurrTask().execute();
			}
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.txt_housename_pc_a://仓库
				intent = new Intent(this, HouseHelpActivity.class);
				intent.putExtra("shopflag", 1);
				startActivityForResult(intent, 1);
				break;
			case R.id.tv_handman ://处理人
				Intent it = new Intent(this, EmplhelpActivity.class);
				startActivityForResult(it, 10);
				break;
			case R.id.imgbtn_custname_ic_a://客户
				intent = new Intent();
				intent.setClass(this,CustomerHelpActivity.class);
				intent.putExtra("isVisible", true);
				startActivityForResult(intent,2);
				break;
			
			case R.id.imgbtn_payname_ic_a://结算方式
				intent = new Intent();
				intent.setClass(this,PaywayHelpActivity.class);
				intent.putExtra("TAG", 10);
				startActivityForResult(intent,2);
				break;
			
			case R.id.saveBtn_ic_a :
				// checkEdit must run first. Besides validating, it copies the form text into the
				// fields that CommitTask sends.
				if(checkEdit()){
					new CommitTask().execute("0");
				}
				break;
				
			case R.id.commitBtn_ic_a :
				if(checkEdit()){
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this );  
				     
					// A commit needs confirmation because, as the message says, a committed note
					// can no longer be edited or deleted. The task starts only from the positive
					// button.
					builder.setMessage("提交之后不能修改,删除是否确定提交？") .setPositiveButton( "确定",   
					          new DialogInterface.OnClickListener() {  
								
								public void onClick(DialogInterface dialogInterface, int which) {
									new CommitTask().execute("5");
								}  
					        });  
					       builder.setNegativeButton("取消" , null);  
					    AlertDialog  alert = builder.create();  
					    alert.show();
					
				}
				break;
			case R.id.img_common_back_other ://返回上层界面
				onBackPressed();
			break;
		}
	}
	/**
	 * Returns true only when the customer name, amount and settlement method are all non-empty and
	 * the amount is not "0". Only the first failing check gets a toast. custid and payid are not
	 * checked here, since they come from the pickers rather than the text fields.
	 */
	private boolean checkEdit() {
		boolean flag = false;
		notedate = dateTxt.getText().toString();
		handno =handnoTxt.getText().toString();
		curr = currTxt.getText().toString();
		remark = remarkTxt.getText().toString();
		custname = custnameTxt.getText().toString();
		if(custname.equals("")){
			Toast.makeText(getApplicationContext(), "客户不能为空",Toast.LENGTH_SHORT).show();
		}else if (currTxt.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "金额不能为空",Toast.LENGTH_SHORT).show();
			currTxt.setFocusable(true);
			currTxt.setFocusableInTouchMode(true);
			currTxt.requestFocus();
		}else if(currTxt.getText().toString().equals("0")){
			Toast.makeText(getApplicationContext(), "金额不能为0", Toast.LENGTH_SHORT).show();
			currTxt.setText("");
			currTxt.setFocusable(true);
			currTxt.setFocusableInTouchMode(true);
			currTxt.requestFocus();
		}else if(paynameTxt.getText().toString().equals("")){
			Toast.makeText(this, "结算方式不能为空", Toast.LENGTH_SHORT).show();
		}
		else{
			flag = true;
		}
		return flag;
		
	}
	
	/**
	 * Safe to call from doInBackground because the work is posted to the UI thread. The dialog is
	 * built once and then reused by every task.
	 */
	public void showProgressBar(){
		runOnUiThread(new Runnable() {
			public void run() {
				if(dialog!=null){
					if(!dialog.isShowing()){
						
						dialog.show();
					}
				}else{
					dialog = LoadingDialog.getLoadingDialog(CustPaymentAddActivity.this);
					dialog.show();
				}
			}
		});
	}
	//检索服务器时间
		class MyTask extends AsyncTask<String, List<String>, String>{
			/**
			 * result is null when the time lookup fails, and is written to the date field either
			 * way.
			 */
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dialog.dismiss();
				 dateTxt.setText(result);
			}
			@Override
			protected String doInBackground(String... params) {
				showProgressBar();
				// Plain GET. The reply must be JSON with a non-empty SERVERDATETIME value,
				// otherwise a toast is shown and null is returned.
				String path = Constants.HOST_NEW_JAVA+"action=serverdatetime";
				try {
					URI uri = URI.create(path);
					String jsonStr =HttpUtils.get(uri);
					JSONObject jsonObject = new JSONObject(jsonStr);
					String time = jsonObject.getString("SERVERDATETIME");
					if(!TextUtils.isEmpty(time)){
						return time;
					}else{
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "获取服务器时间出现问题", Toast.LENGTH_SHORT).show();
							}
						});
					}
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
		
		 // 上传缴款单数据.
		 private class CommitTask extends AsyncTask<String, List<String>, String> {
				@Override
				protected void onPostExecute(String s) {
					super.onPostExecute(s);
					LoadingDialog.setLoadingDialogDismiss(dialog);
				}
				@Override
				protected String doInBackground(final String... param) {
					showProgressBar();
					// 准备将数据以JSON格式传送给服务器，进行单据对象的处理.
					try {
						// Only fields captured by checkEdit and the picker ids are sent. The text
						// boxes are not read on this background thread.
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("handno", handno);
						jsonObject.put("notedate", notedate);// 业务日期
						jsonObject.put("custid", custid);// 客户编号
						jsonObject.put("payid", payid);// 结算方式
						jsonObject.put("curr", curr);//金额
						jsonObject.put("remark", remark);// 备注
						jsonObject.put("houseid", houseId);//仓库
						//提交标志
						String type_commit = param[0];
						// Only a commit sends statetag 1. A save leaves the key out entirely.
						if ("5".equals(type_commit)) {
							jsonObject.put("statetag", 1);
						}
						// If parsing the reply or reading result (or, on success, ID, NOTENO or
						// NOTEDATE) fails, the exception is caught below and the user sees the
						// network toast.
						String jsonStr =HttpUtils.doPost("addcustcurr", jsonObject, 0);
						JSONObject json = new JSONObject(jsonStr);
						// A syserror reply is shown in a prompt dialog and takes precedence over
						// result. The form is left as it was, so the user can retry.
						if (json.has("syserror")) {
							final String str = json.getString("syserror");
							runOnUiThread(new Runnable() {
								public void run() {
									ShowDialog.showPromptDialog(CustPaymentAddActivity.this, "", "", str);
								}
							});
						} else {
							code = json.getString("result");
							// The server reports success as "1". Any other value comes with a msg
							// field that is shown as is, and without the note's ID, NOTENO and
							// NOTEDATE, so those are read only on success.
							if (code.equals("1")) {
								id = json.getString("ID");
								noteno = json.getString("NOTENO");
								notedate = json.getString("NOTEDATE");
								// Clears only the text boxes. The picked ids, the warehouse and
								// the balance label keep their values.
								runOnUiThread(new Runnable() {
									public void run() {
										if("5".equals(param[0])){
											Toast.makeText(CustPaymentAddActivity.this,
													"提交成功", Toast.LENGTH_LONG).show();
										}else{
											Toast.makeText(CustPaymentAddActivity.this,
													"添加成功", Toast.LENGTH_LONG).show();
										}
										// 清空界面，准备下一个单据的操作.
										handnoTxt.setText("");
										custnameTxt.setText("");
										paynameTxt.setText("");
										currTxt.setText("");
										remarkTxt.setText("");
									}
								});
								
								intent = new Intent();
								intent.setAction("action_addIncomecurr");
								// Keeps the first 11 characters of the server NOTEDATE for the
								// broadcast copy. A shorter value throws, and the exception ends
								// in the network toast even though the note was already stored.
								notedate = notedate.substring(0, 11);
								// The status passed to Incomecurr is 1 for a committed note and 0
								// for a saved one.
								if("5".equals(param[0])){
									incomecurr= new Incomecurr(id,noteno,notedate,custname,payname,curr,1,epname);
								}else{
									incomecurr= new Incomecurr(id,noteno,notedate,custname,payname,curr,0,epname);
								}
								intent.putExtra("Incomecurr", incomecurr);
								// Any receiver registered for action_addIncomecurr gets the new
								// note as the serializable "Incomecurr" extra.
								sendBroadcast(intent);
								// Only a commit closes the screen. After a save it stays open for
								// the next note.
								if("5".equals(param[0])){
									finish();
								}
							} else{
								final String msg = json.getString("msg");
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(CustPaymentAddActivity.this, msg, Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText( getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							}
						});
					}
					return null;
				}
			}
		 /**
		  * Posts getincomebal for the chosen customer and shows the returned CURR value in
		  * tv_ljqk.
		  */
		 class BalcurrTask extends AsyncTask<String, Void, String> {

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// This uses the same dialog that showProgressBar opens, so a dialog already
					// closed by another task is left alone.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// A null result (error, syserror or no CURR in the reply) keeps the previous
					// label text.
					if(result!=null) {
						tv_ljqk.setText(result);
					}
					
				}

				@Override
				protected String doInBackground(String... params) {
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("custid", custid);
						// The warehouse is added only when the flag is 1 and a warehouse id
						// exists. Otherwise the lookup covers the customer across all warehouses.
						if(param_check_house==1 && !TextUtils.isEmpty(houseId)) {
							jsonObject.put("houseid", houseId);
						}
						String jsonStr =HttpUtils.doPost("getincomebal", jsonObject, 0);
						JSONObject json = new JSONObject(jsonStr);
						if (json.has("syserror")) {
							final String str = json.getString("syserror");
							runOnUiThread(new Runnable() {
								public void run() {
									ShowDialog.showPromptDialog(CustPaymentAddActivity.this, "","", str);
								}
							});
						} else {
							// The raw reply text is checked for "CURR" before the key is read, so
							// a reply without it returns null instead of throwing.
							if (jsonStr.contains("CURR")) {
								String str = json.getString("CURR");
								return str;
							}
						}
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
}
