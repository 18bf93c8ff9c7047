/*
 * Screen for entering an opening payable (supplier, amount, hand number, remark and warehouse) and
 * sending it to the server's addfirstpaycurr call. On creation MyTask fetches the server date and
 * time into the date field. The two buttons both run CommitTask: save passes "0", and commit
 * passes "5", which adds a statetag of 1. On success the form is cleared and a FirstPay is
 * broadcast with action AddFirstPay; only a commit closes the screen. Both tasks share the single
 * loading dialog that showProgressBar creates, and the supplier id and warehouse id come back from
 * picker screens through onActivityResult.
 */
package com.calsatro.skydstore.activity;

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
import com.calsatro.skydstore.domain.FirstPay;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FilterEdit;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FirstPayAddActivity extends BaseActivity{
	private TextView title;
	private ImageButton backBtn,provBtn;
	private EditText dateTxt,provnameTxt,handnoTxt,remarkTxt,houseNameTxt;
	private FilterEdit currTxt;
	private Button addBtn,commitBtn;
	private Intent intent;
	/**
	 * provid and houseId are the ids sent to the server, while provname and houseName are only
	 * shown. id, noteno and notedate are filled from a successful save response.
	 */
	private String provid,houseId,houseName,provname,curr,noteno,notedate,handno,remark,id,epname;
	/**
	 * Loading dialog shared by showProgressBar and both tasks. MyTask cancels it and sets it to
	 * null, while CommitTask dismisses it through LoadingDialog.
	 */
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstpay_add);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		initView();
		mRegisterBtnListener();
		 // Fills the date field with the server's date and time.
		 MyTask task = new MyTask();
		 task.execute();
	
	}
	private void initView(){
		// The warehouse and operator name start from MainActivity's static fields; the warehouse
		// picker can replace the warehouse.
		houseName = MainActivity.housename;
		houseId = MainActivity.houseid;
		epname = MainActivity.epname;
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("增加期初应付款");	
		//应付日期
		dateTxt = (EditText) findViewById(R.id.txt_notedate_pay_a);
		//供应商
		provnameTxt = (EditText) findViewById(R.id.txt_provid_pay_a);	
		//金额
		currTxt = (FilterEdit) findViewById(R.id.txt_curr_pay_a);
		currTxt.setMaxLength(8);
		//收货号
		handnoTxt = (EditText) findViewById(R.id.txt_handno_pay_a);
		//备注
		remarkTxt = (EditText) findViewById(R.id.txt_remark_pay_a);
		
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		provBtn = (ImageButton) findViewById(R.id.imgbtn_provid_pay_a);
		addBtn = (Button) findViewById(R.id.saveBtn_pay_a);
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		houseNameTxt.setText(houseName);
		
		commitBtn = (Button) findViewById(R.id.commitBtn_pay_a);
	
	}
	private void mRegisterBtnListener(){
		backBtn.setOnClickListener(this);
		provBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
		break;
		case R.id.txt_housename_pc_a:
			// Both pickers use request code 1, so onActivityResult tells them apart by result
			// code.
			intent = new Intent(FirstPayAddActivity.this,HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			startActivityForResult(intent,1);
		break;
		case R.id.imgbtn_provid_pay_a:
			intent = new Intent();
			intent.setClass(this,ProvideHelpActivity.class);
			intent.putExtra("isVisible", true);
			startActivityForResult(intent,1);
			break;
		case R.id.saveBtn_pay_a:
			if(checkEdit()){
				CommitTask task = new CommitTask();
				// "0" is a plain save: no statetag is sent, and the screen stays open for the next
				// entry.
				task.execute("0");
			}
			break;
		case R.id.commitBtn_pay_a:
			
			if(checkEdit()){
			// Commit asks for confirmation first, because the prompt warns that a submitted entry
			// can no longer be changed or deleted.
			AlertDialog.Builder builder = new AlertDialog.Builder(FirstPayAddActivity.this);
			builder.setMessage("提交之后不能修改,删除,是否确定提交？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
						CommitTask task = new CommitTask();
						task.execute("5");
					}
				}).setNegativeButton("取消", null);
			
			AlertDialog alert = builder.create();
			alert.show();
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Result 32 comes from the supplier picker with a "provide" extra, and result 4 comes
			// from the warehouse picker with a "store" extra.
			if(resultCode==32){
				Provide provide = (Provide) data.getSerializableExtra("provide");
				provid = provide.getProvid();
				provname = provide.getProvname();
				provnameTxt.setText(provname);
			}else if(resultCode==4){
				WareHouse house = (WareHouse) data.getSerializableExtra("store");
				houseName = house.getHousename();
				houseId = house.getHouseid();
				houseNameTxt.setText(houseName);
			}
			break;	
		default:
			break;
		}
		
	}
	/**
	 * Checks run in order and stop at the first failure: supplier name empty, then amount empty,
	 * then amount equal to the text "0.00". Only when all three pass does it return true.
	 */
	private boolean checkEdit(){
		boolean check = false;
		// Only the shown supplier name is checked here; provid is set only by the supplier picker.
		provname = provnameTxt.getText().toString();
		String curr = currTxt.getText().toString();
		if(TextUtils.isEmpty(provname)){
			Toast.makeText(this, "供应商不能为空", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(curr)){
			Toast.makeText(this, "金额不能为空", Toast.LENGTH_SHORT).show();
			currTxt.setFocusable(true);
			currTxt.setFocusableInTouchMode(true);
			currTxt.requestFocus();
		}else if(curr.equals("0.00")){
			Toast.makeText(this, "金额不能为0", Toast.LENGTH_SHORT).show();
			currTxt.setText("");
			currTxt.setFocusable(true);
			currTxt.setFocusableInTouchMode(true);
			currTxt.requestFocus();
		}else{
			check=true;
		}
		
		return check;
	}
	/**
	 * Sends the form to the server. params[0] is "0" for a save and "5" for a commit.
	 */
	class CommitTask extends AsyncTask<String, List<String>, String>{

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		@Override
		protected String doInBackground(final String... params) {
			showProgressBar();
			handno = handnoTxt.getText().toString().trim().replace(" ", "");
			remark = remarkTxt.getText().toString().trim();
			curr = currTxt.getText().toString().trim().replace(" ", "");
			List<NameValuePair> parms = new ArrayList<NameValuePair>();
			parms.add(new BasicNameValuePair("TXT_provid", provid));
			parms.add(new BasicNameValuePair("TXT_curr", curr));
			parms.add(new BasicNameValuePair("TXT_handno", handno));
			parms.add(new BasicNameValuePair("TXT_remark", remark));
			parms.add(new BasicNameValuePair("TXT_houseid", houseId));
			if("5".equals(params[0])){
				parms.add(new BasicNameValuePair("TXT_statetag", "1"));
			}
			try {
				// The JSON body always carries provid and curr. houseid, handno and remark are
				// added only when they are not empty.
				JSONObject msg = new JSONObject();
				msg.put("flyang", "20150107");
				msg.put("provid", provid);
				msg.put("curr", curr);
				if(!TextUtils.isEmpty(houseId)){
					msg.put("houseid", houseId);
				}
				if(!TextUtils.isEmpty(handno)){
					msg.put("handno", handno);
				}
				if(!TextUtils.isEmpty(remark)){
					msg.put("remark", remark);
				}
				// A commit marks the record with statetag 1.
				if("5".equals(params[0])){
					msg.put("statetag", 1);
				}
				String result = HttpUtils.doPost("addfirstpaycurr", msg, 0);
				JSONObject jsons = new JSONObject(result);
				// Searches the whole serialized response for "syserror" and shows that server
				// message in a prompt on the UI thread.
				if(jsons.toString().contains("syserror")){
					final String syserror = jsons.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(FirstPayAddActivity.this, "","",syserror);
						}
					});
				}else{
					// A result of 1 means success; any other value leads to the server's "msg"
					// being shown as a toast.
					int tag = jsons.getInt("result");
					if(tag==1){
						id = jsons.getString("ID");
						noteno = jsons.getString("NOTENO");
						notedate = jsons.getString("NOTEDATE");
						// Keeps only the first 11 characters of NOTEDATE.
						notedate = notedate.substring(0, 11);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if("5".equals(params[0])){
									Toast.makeText(FirstPayAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(FirstPayAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
								}
								provnameTxt.setText("");
								currTxt.setText("");
								remarkTxt.setText("");
								handnoTxt.setText("");
								
							}
						});
						// The first FirstPay argument is 1 for a committed entry and 0 for a saved
						// one, and it follows params[0].
						FirstPay pay ;
						if("5".equals(params[0])){
							 pay = new FirstPay(1, id, noteno, notedate, provname, curr, epname);
						}else{
							 pay = new FirstPay(0, id, noteno, notedate, provname, curr, epname);
						}
						// Listeners registered for the AddFirstPay action receive the new entry
						// under the "pay" extra.
						intent = new Intent();
						intent.putExtra("pay", pay);
						intent.setAction("AddFirstPay");
						sendBroadcast(intent);  		
						// Only a commit closes the screen; after a save, the cleared form stays
						// open.
						if("5".equals(params[0])){
							finish();
						}
					}else{
						final String msg2 = jsons.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(FirstPayAddActivity.this, msg2, Toast.LENGTH_SHORT).show();
								
							}
						});
					}
				}
			}catch(Exception e){
				// Any exception here, such as a network failure, a response that is not JSON or a
				// missing key, ends with the same poor-network toast.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(FirstPayAddActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();		
					}
				});
			}
			// The return value is not used; onPostExecute only dismisses the dialog.
			return null;
		}
		
	}
	/**
	 * 获取服务器日期
	 */
	class MyTask extends AsyncTask<String, List<String>, String>{

		@Override
		protected void onPostExecute(String dates) {
			super.onPostExecute(dates);
			// Cancels the dialog and clears the field, so the next showProgressBar call builds a
			// new one.
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog = null;
			}
			// dates stays null when the request fails or the server reports syserror.
			dateTxt.setText(dates);
		}

		@Override
		protected String doInBackground(String... params) {
			//开启加载进度条
			showProgressBar();
			String serverdate = null;
			try {
				JSONObject msg = new JSONObject();
				msg.put("flyang", "20150107");
				msg.put("noteno",noteno);
				String result = HttpUtils.doPost("serverdatetime", msg, 0);
				JSONObject jsons = new JSONObject(result);
				
				if(jsons.toString().contains("syserror")){
					final String syserror = jsons.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(FirstPayAddActivity.this, "","",syserror);
						}
					});
				}else{
					serverdate = jsons.getString("SERVERDATETIME");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return serverdate;
		}
		
	}
	/**
	 * 显示加载进度条
	 */
	private void showProgressBar(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Creates the dialog on first use; after that it only shows it again if it is
				// hidden.
				if(dialog == null){
					dialog = LoadingDialog.getLoadingDialog(FirstPayAddActivity.this);
					dialog.show();
				}else if(!dialog.isShowing()){
					dialog.show();
				}
			}
		});
	}
}
