/*
 * Screen for entering a new receivable. It first shows the device time, then replaces it with the
 * server time that MyTask fetches. Customer and warehouse are picked through helper activities,
 * which report back to onActivityResult. Save and commit both validate with checkEdit and then run
 * CommitTask, which posts the form and broadcasts the new record. The dialog field is shared by
 * both tasks and by showProgressBar.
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
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.FirstIncome;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FilterEdit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 新增应收款
 */
public class FirstIncomeAddActivity extends BaseActivity{
	
	private TextView title;
	private Button addBtn,commitBtn;
	private EditText custnameTxt,remarkTxt,handnoTxt,dateTxt,houseNameTxt;
	private ImageButton backBtn,custBtn;
	private FilterEdit currTxt;
	private Intent intent;
	/**
	 * Loading dialog shared by both tasks; showProgressBar creates it lazily, and MyTask sets it
	 * back to null after closing it.
	 */
	private Dialog dialog;
	
	/**
	 * custid and houseId come from the pickers (houseId starts from MainActivity); id, noteno and
	 * notedate are filled from the server reply after a successful save.
	 */
	private String custid,custname,houseId,houseName,handno,remark,noteno,notedate,id,curr;
	private String epname;//制单人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstincome_add);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();
		// Runs after initView so dateTxt exists when the server time arrives; noteno is still null
		// at this point.
		new MyTask().execute();
	}

	private void initView() {
		// Warehouse defaults come from MainActivity, so houseid is sent even if the user never
		// opens the warehouse picker.
		epname = MainActivity.epname;
		houseName = MainActivity.housename;
		houseId = MainActivity.houseid;
		
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("增加应收款");
		
		dateTxt = (EditText) findViewById(R.id.txt_notedate_income_a);
		custnameTxt = (EditText) findViewById(R.id.txt_customer_income_a);
		currTxt = (FilterEdit) findViewById(R.id.txt_curr_income_a);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_income_a);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_income_a);
		
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		custBtn = (ImageButton) findViewById(R.id.imgbtn_customer_income_a);
		addBtn = (Button) findViewById(R.id.saveBtn_income_a);
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		commitBtn = (Button) findViewById(R.id.commitBtn_income_a);
		houseNameTxt.setText(houseName);
		currTxt.setMaxLength(8);
		
		// Device time is a placeholder; if the server time request fails, this value stays.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateTxt.setText(format.format(new Date()));
	}
	
	private void setListener() {
		backBtn.setOnClickListener(this);
		custBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}
	

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// Both pickers use request code 1, so onActivityResult tells them apart by result code
		// instead.
		case R.id.txt_housename_pc_a:
			intent = new Intent(FirstIncomeAddActivity.this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgbtn_customer_income_a:
			intent = new Intent();
			intent.setClass(FirstIncomeAddActivity.this, CustomerHelpActivity.class);
			intent.putExtra("isVisible", true);
			startActivityForResult(intent, 1);
			break;
		case R.id.saveBtn_income_a:
			if (checkEdit()) {
				// "0" is a plain save: the screen stays open for another entry.
				new CommitTask().execute("0");
			}
			break;
		case R.id.commitBtn_income_a:
			if (checkEdit()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Commit needs confirmation and passes "5", which CommitTask turns into statetag
				// 1; the screen closes on success.
				builder.setMessage("提交之后不能修改,删除,是否确定提交？")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										new CommitTask().execute("5");
									}
								}).setNegativeButton("取消", null);
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case R.id.img_common_back_other:
			FirstIncomeAddActivity.this.onBackPressed();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1://客户或仓库选择
			// 31 carries a Customer and 4 a WareHouse; any other result code, such as a cancelled
			// pick, changes nothing.
			if (resultCode == 31) {
				Customer cust = (Customer) data.getSerializableExtra("customer");
				custid = cust.getCustid();
				custname = cust.getCustname();
				custnameTxt.setText(custname);
			}else if (resultCode == 4) {
				WareHouse house = (WareHouse) data.getSerializableExtra("store");
				houseName = house.getHousename();
				houseId = house.getHouseid();
				houseNameTxt.setText(houseName);
			}
			break;
		}
	}
	
	private boolean checkEdit() {
		// Checks run in order (customer name, then amount); the first failure shows a toast and
		// returns false.
		boolean flag = false;
		custname = custnameTxt.getText().toString();
		// All spaces are stripped before checking, e.g. " 1 0 " becomes "10"; only the exact
		// string "0" counts as zero here.
		String curr = currTxt.getText().toString().trim().replace(" ", "");
		if (custname.equals("")) {
			Toast.makeText(this, "客户不能为空", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(curr)) {
			Toast.makeText(this, "金额不能为空", Toast.LENGTH_SHORT).show();
			// Makes the amount field focusable before requesting focus, so the cursor lands there.
			currTxt.setFocusable(true);
			currTxt.setFocusableInTouchMode(true);
		    currTxt.requestFocus();
		}else if (curr.equals("0")) {
			Toast.makeText(this, "金额不能为0", Toast.LENGTH_SHORT).show();
			currTxt.setText("");
			currTxt.setFocusable(true);
			currTxt.setFocusableInTouchMode(true);
		    currTxt.requestFocus();
		}else {
			flag = true;
		}
		return flag;
	}
	
	class MyTask extends AsyncTask<String, List<String>, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Nulls the dialog after cancelling so the next showProgressBar builds a fresh one.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			if (null != result) {
				dateTxt.setText(result);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// doInBackground runs off the UI thread, so showProgressBar posts the dialog work to
			// it.
			showProgressBar();
			// 获取服务器时间
			String url = Constants.HOST + "action=serverdatetime";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				String response = HttpUtils.doPost("serverdatetime", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// An error is detected by "syserror" appearing anywhere in the serialized reply;
				// the method then falls through to return null, leaving the device time in place.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(FirstIncomeAddActivity.this,"", "", syserror);
						}
					});
				} else {
					String serverdatetime = json.getString("SERVERDATETIME");
					return serverdatetime;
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
			return null;
		}
	}
	
	/**
	 * 添加单据
	 */
	class CommitTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		@Override
		protected String doInBackground(final String... param) {
			showProgressBar();
			// handno and remark lose every space, while curr is only trimmed at its ends.
			handno = handnoTxt.getText().toString().trim().replace(" ", "");
			remark = remarkTxt.getText().toString().trim().replace(" ", "");
			curr = currTxt.getText().toString().trim();
			// 提交
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("custid", custid);
				jsonObject.put("curr", curr);
				// Optional keys are added only when non-empty, so the server sees the key missing
				// rather than an empty value.
				if (!TextUtils.isEmpty(houseId)) {
					jsonObject.put("houseid", houseId);
				}
				if (!TextUtils.isEmpty(handno)) {
					jsonObject.put("handno", handno);
				}
				if (!TextUtils.isEmpty(remark)) {
					jsonObject.put("remark", remark);
				}
				// Only a commit sends statetag; a plain save omits the key.
				if ("5".equals(param[0])) {
					jsonObject.put("statetag", 1);
				}
				String response = HttpUtils.doPost("addfirstincomecurr", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(FirstIncomeAddActivity.this,"", "", syserror);
						}
					});
				} else if (json.getInt("result") == 1) {
					id = json.getString("ID");
					noteno = json.getString("NOTENO");
					notedate = json.getString("NOTEDATE");
					// Keeps the first 11 characters; for a yyyy-MM-dd HH:mm:ss value that is the
					// date plus the space after it.
					notedate = notedate.substring(0, 11);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if ("5".equals(param[0])) {
								Toast.makeText(FirstIncomeAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(FirstIncomeAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
							}
							// Clears the visible fields for the next entry; custid, houseId and
							// the warehouse text are kept.
							custnameTxt.setText("");
							currTxt.setText("");
							remarkTxt.setText("");
							handnoTxt.setText("");
						}
					});
					// The first argument is 1 for a committed record and 0 for a saved one,
					// matching the statetag choice above.
					FirstIncome income;
					if ("5".equals(param[0])) {
						income = new FirstIncome(1,id, noteno, notedate, custname,curr,epname);
					}else{
						income = new FirstIncome(0,id, noteno, notedate, custname,curr,epname);
					}
					intent = new Intent();
					intent.putExtra("income", income);
					intent.setAction("AddFirstIncome");
					// The "AddFirstIncome" broadcast lets a receiver add the new record without
					// reloading; only a commit closes this screen afterwards.
					sendBroadcast(intent);
					if ("5".equals(param[0])) {
						FirstIncomeAddActivity.this.finish();
					}
				} else {
					final String msg = json.getString("msg");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(FirstIncomeAddActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						// Also dismisses on failure; onPostExecute dismisses again, which covers
						// the success path.
						LoadingDialog.setLoadingDialogDismiss(dialog);
					}
				});
			}
			return null;
		}
	}
	
	/**
	 * Creates the dialog once and reuses it, showing it again only if it is hidden.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(FirstIncomeAddActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

}
