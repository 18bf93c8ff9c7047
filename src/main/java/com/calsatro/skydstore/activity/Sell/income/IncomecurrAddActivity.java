/*
 * Adds a sales receipt note. On start it fills the note date from the server. The user picks a
 * warehouse, customer, payment method and handler through helper screens, and the note is then
 * posted to the server. Choosing a customer, or choosing a warehouse once a customer is known,
 * runs BalcurrTask to show the running balance. Save and commit both pass checkEdit, which copies
 * the form into fields that CommitTask sends; commit adds a confirmation step and a status flag.
 * All three tasks share one loading dialog, shown through showProgressBar from their background
 * threads and dismissed when they finish.
 */
package com.calsatro.skydstore.activity.Sell.income;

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
import com.calsatro.skydstore.domain.Employe;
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

/*
 *@description：增加销售收款单，onCreate先获取服务器时间，选择客户或仓库后再查询累计欠款
 */
public class IncomecurrAddActivity extends BaseActivity{

	private FilterEdit currTxt ;
	private EditText remarkTxt , paynameTxt , custnameTxt , dateTxt , handnoTxt;
	private ImageButton backBtn , custnameBtn , paynameBtn;
	private Button saveBtn , commitBtn;
	private TextView title , tv_ljqk ;	
	private EditText houseNameTxt;
	/**
	 * Form state. Ids come from picker results, and houseId starts from MainActivity. Names and
	 * typed values are re-read from the views by checkEdit on each save.
	 */
	private String  houseId , houseName ,payid , payname , custid , custname ,  noteno , notedate , curr , handno , remark;
	/**
	 * id and code are filled from the server reply in CommitTask. handmanid stays null until an
	 * employee is picked, and is then sent with every later save.
	 */
	private String id ,code , handmanid;
	private Incomecurr incomecurr;
	/**
	 * One loading dialog shared by MyTask, BalcurrTask and CommitTask, created lazily in
	 * showProgressBar.
	 */
	private Dialog dialog;
	private Intent intent;
	private String epname; //制单人
	/**
	 * When it is 1, BalcurrTask adds houseid to its request; otherwise only the customer is sent.
	 */
	private int param_check_house; // 参数，是否检验仓库销售收款单
	private TextView tv_handman;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incomecurr_add);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		// Fetches the server date; the task shows the loading dialog itself.
		new MyTask().execute();
	}

	private void initView() {
		
		// Defaults come from MainActivity's static fields, so the current warehouse is preselected
		// and shown.
		epname = MainActivity.epname; 
		houseName = MainActivity.housename;
		houseId = MainActivity.houseid ;
		String qxpublic = MainActivity.qxpublic;
		if(!TextUtils.isEmpty(qxpublic)){
			// Reads the character at index 13 of qxpublic as a single digit; the value stays 0
			// when qxpublic is empty.
			param_check_house = Integer.parseInt(String.valueOf(qxpublic.charAt(13)));
		}
		title = (TextView)findViewById(R.id.tv_common_title_other);
		title.setText("增加销售收款");
		backBtn = (ImageButton)findViewById(R.id.img_common_back_other);
		custnameBtn = (ImageButton)findViewById(R.id.imgbtn_custname_ic_a);
		paynameBtn = (ImageButton)findViewById(R.id.imgbtn_payname_ic_a);
		
		dateTxt = (EditText)findViewById(R.id.txt_notedate_ic_a);
		handnoTxt = (EditText)findViewById(R.id.txt_handno_ic_a);
		custnameTxt = (EditText)findViewById(R.id.txt_custname_ic_a);
		paynameTxt = (EditText)findViewById(R.id.txt_payname_ic_a);
		currTxt = (FilterEdit)findViewById(R.id.txt_curr_ic_a);
		// The amount field is capped at 8 characters.
		currTxt.setMaxLength(8);
		remarkTxt = (EditText)findViewById(R.id.txt_remark_ic_a);
		saveBtn = (Button)findViewById(R.id.saveBtn_ic_a);
		houseNameTxt = (EditText)findViewById(R.id.txt_housename_pc_a);
		tv_ljqk = (TextView)findViewById(R.id.tv_ljqk);
		tv_handman=(TextView) findViewById(R.id.tv_handman);	
		commitBtn = (Button)findViewById(R.id.commitBtn_ic_a);
		
		houseNameTxt.setText(houseName);
		
		backBtn.setOnClickListener(this);
		custnameBtn.setOnClickListener(this);
		paynameBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		tv_handman.setOnClickListener(this);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Dispatches on resultCode. The payment and employee pickers both answer with 3, so
		// requestCode 10, used only for the employee picker, tells them apart. The customer and
		// payment pickers share request code 2 and are told apart by result codes 31 and 3.
		switch (resultCode) {
		case 3:
			if(requestCode==10){
				Employe employe=(Employe) data.getSerializableExtra("empl");
				handmanid=employe.getEp_Id();
				tv_handman.setText(employe.getEp_Name());
				// The break inside the if keeps an employee result from reaching the PayWay cast
				// below.
				break;
			}
			PayWay payway = (PayWay)data.getSerializableExtra("payway");
			payid = payway.getId();
			payname = payway.getPayname();
			paynameTxt.setText(payname);
			break;
		case 4:
			WareHouse house = (WareHouse) data.getSerializableExtra("store");
			houseName = house.getHousename();
			houseId = house.getHouseid();
			houseNameTxt.setText(houseName);
			// The balance needs a customer, so changing the warehouse before a customer is chosen
			// only updates the name.
			if(!TextUtils.isEmpty(custid)){
				new BalcurrTask().execute();
			}
			break;
		case 31:
			Customer customer = (Customer)data.getSerializableExtra("customer");
			custname = customer.getCustname();
			custid = customer.getCustid();
			custnameTxt.setText(custname);
			if(!TextUtils.isEmpty(custid)){
				new BalcurrTask().execute();
			}
			break;
		default:
			break;
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The warehouse helper returns its choice with result code 4.
		case R.id.txt_housename_pc_a:
			intent = new Intent(this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_handman:				
			Intent it=new Intent(this,EmplhelpActivity.class);
			startActivityForResult(it, 10);
			break;
		case R.id.imgbtn_custname_ic_a:
			intent = new Intent();
			
			intent.setClass(this, CustomerHelpActivity.class);
			intent.putExtra("isVisible", true);
			startActivityForResult(intent, 2);
			break;
		case R.id.imgbtn_payname_ic_a:

			intent = new Intent();
			intent.setClass(this, PaywayHelpActivity.class);
			intent.putExtra("TAG", 10);
			intent.putExtra("isAddView", true);
			startActivityForResult(intent, 2);
			break;
		case R.id.saveBtn_ic_a:
			if(checkEdit()){				
				// "0" is a plain save: the screen stays open and the form is cleared for the next
				// entry.
				new CommitTask().execute(new String[]{"0"});
			}
			break;
		case R.id.commitBtn_ic_a:
			if(checkEdit()){				
		        // CommitTask runs only from the positive button. "5" makes it send statetag 1 and
		        // close the screen on success.
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		        builder.setMessage("提交之后不能修改,删除是否确定提交？")    
		        .setPositiveButton("确定",   
		            new DialogInterface.OnClickListener() {  
		                @Override 
		                public void onClick(DialogInterface dialogInterface, int which) {
		                	new CommitTask().execute(new String[]{"5"});
		                }  
		            }).setNegativeButton("取消", null);  
		        AlertDialog alert = builder.create();  
		        alert.show();  
			}
			break;
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	

	private boolean checkEdit(){
		// Values are copied before validation, so CommitTask sends exactly what was checked.
		// Checks run in order, and only the first failure shows a toast and returns false.
		boolean valid = false;
		notedate = dateTxt.getText().toString();
		handno = handnoTxt.getText().toString();
		curr = currTxt.getText().toString();
		remark = remarkTxt.getText().toString();
		custname = custnameTxt.getText().toString(); 
		if (custname.equals("")) {
			Toast.makeText(getApplicationContext(), "未选择客户", Toast.LENGTH_SHORT).show();
		} else if(paynameTxt.getText().toString().equals("")){
			Toast.makeText(this, "未选择结算方式", Toast.LENGTH_SHORT).show();
		}
		else if(currTxt.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "金额不能为空", Toast.LENGTH_SHORT).show();
			currTxt.setFocusable(true);
			currTxt.setFocusableInTouchMode(true);
			currTxt.requestFocus();
		}
		else if(currTxt.getText().toString().equals("0")){
			Toast.makeText(getApplicationContext(), "金额不能为0", Toast.LENGTH_SHORT).show();
			currTxt.setText("");
			currTxt.setFocusable(true);
			currTxt.setFocusableInTouchMode(true);
			currTxt.requestFocus();
		}
		else
		{valid=true;}
		return valid;
	}
	
	public void showProgressBar(){

		// Called from doInBackground, so the work is posted to the UI thread. An existing dialog
		// is reused and shown only when not already showing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(dialog!=null){
					if(!dialog.isShowing()){
						dialog.show();
					}
				}else{
					dialog = LoadingDialog.getLoadingDialog(IncomecurrAddActivity.this);
					dialog.show();
				}
			}
		});
	}
	
	class MyTask extends  AsyncTask<String,List<String>, String>{

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The result is null when the fetch failed; TextView shows null as empty text.
			dialog.dismiss();
			dateTxt.setText(result);
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			String date=null;
			String url = Constants.HOST_NEW_JAVA+"action=serverdatetime";
			try {
				URI uri = URI.create(url);
				String response = HttpUtils.get(uri);
				JSONObject jsonObject = new JSONObject(response);
				// The reply must carry SERVERDATETIME; a missing key throws into the catch and
				// shows the network toast.
				String result = jsonObject.getString("SERVERDATETIME");
				if(!TextUtils.isEmpty(result)){
					date = result;
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "获取服务器时间出现问题", Toast.LENGTH_SHORT).show();
						}
					});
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
			return date;
		}
		
	}
	
	class BalcurrTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// When result is null, the previous balance text stays on screen.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			if(result!=null){
				tv_ljqk.setText(result);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			String response=null;
			String CURR=null;
			try{
				JSONObject jsonObject = new JSONObject();
				// The same fixed flyang value is sent with every request in this file.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("custid", custid);
				// houseid is added only when the parameter is 1 and a warehouse is set.
				if(param_check_house == 1&&!TextUtils.isEmpty(houseId)){
					jsonObject.put("houseid", houseId);
				}
				response = HttpUtils.doPost("getincomebal", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// Searches the whole serialized reply for the text "syserror" and shows its
				// message in a dialog; CURR then stays null.
				if(json.toString().contains("syserror")){					
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(IncomecurrAddActivity.this, "", "", syserror);
						}
					});
				}else{					
					// A reply without CURR leaves the balance label unchanged.
					if(response.contains("CURR")){						
						CURR = json.getString("CURR");
					}
				}
				
			}catch(Exception e){
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return CURR;			
		}
		
	}
	
	private class CommitTask extends AsyncTask<String, List<String>, String>{

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			
		}

		@Override
		protected String doInBackground(String... param) {
			showProgressBar();
			String response = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("handno", handno);
				jsonObject.put("notedate", notedate);
				jsonObject.put("custid", custid);
				jsonObject.put("payid", payid);
				jsonObject.put("curr", curr);
				jsonObject.put("remark", remark);
				jsonObject.put("houseid", houseId);
				// "5" sends statetag "1"; "0" omits it.
				if("5".equals(param[0])){
					jsonObject.put("statetag", "1");
				}
				if(!TextUtils.isEmpty(handmanid)){
					jsonObject.put("handmanid", handmanid);
				}
				// A payid of "0" adds fs 1 to the request.
				if("0".equals(payid)){
					jsonObject.put("fs", 1);
				}
				response = HttpUtils.doPost("addincomecurr", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if(json.toString().contains("syserror")){					
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(IncomecurrAddActivity.this, "", "", syserror);
						}
					});
				}else{
					// A result of "1" means success; any other value shows the server's msg as a
					// toast.
					code = json.getString("result");
					if(code.equals("1")){
						id = json.getString("ID");
						noteno = json.getString("NOTENO");
						notedate = json.getString("NOTEDATE");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if("5".equals(param[0])){
									Toast.makeText(IncomecurrAddActivity.this, "提交成功", Toast.LENGTH_LONG).show();
								}else{
									Toast.makeText(IncomecurrAddActivity.this, "添加成功", Toast.LENGTH_LONG).show();
								}
								// Only the visible fields are cleared; custid, payid, houseId and
								// handmanid keep their values. The next save then fails checkEdit
								// until a customer and payment method are picked again, because
								// their text is empty.
								handnoTxt.setText("");
								custnameTxt.setText("");
								paynameTxt.setText("");
								currTxt.setText("");
								remarkTxt.setText("");
								dialog.dismiss();
							}
						});
						intent = new Intent();
						intent.setAction("action_addIncomecurr");
						// Keeps the first 11 characters of the server's NOTEDATE for the list
						// entry.
						notedate = notedate.substring(0,11);
						if("5".equals(param[0])){
							// Status 1 marks a committed note and 0 a saved one. custname comes
							// from the last checkEdit and payname from the payment picker.
							incomecurr = new Incomecurr(id, noteno, notedate, custname, payname, curr, 1, epname);
						}else{
							incomecurr = new Incomecurr(id, noteno, notedate, custname, payname, curr, 0, epname);
						}
						intent.putExtra("Incomecurr", incomecurr);
						// The broadcast with action action_addIncomecurr carries the new note to
						// any registered receiver.
						sendBroadcast(intent);
						if("5".equals(param[0])){
							// Only a commit closes the screen; a save keeps it open for the next
							// entry.
							finish();
						}
					}else{
						final String msg = json.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(IncomecurrAddActivity.this, msg, Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				
			}catch(Exception e){
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Always returns null; onPostExecute only dismisses the loading dialog.
			return null;
		}
	
	}
}
