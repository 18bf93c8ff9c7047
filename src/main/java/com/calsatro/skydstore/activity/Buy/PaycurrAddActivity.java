/*
 * Lets the user enter a supplier payment or discount record: pick a store, a supplier and a
 * settlement method on helper screens, type an amount, then save it as a draft or submit it to the
 * server. On start it loads the server's current date-time into the date field. Whenever a
 * supplier or store is chosen and a supplier is set, it fetches that supplier's balance into
 * tv_ljqk. Selection results and text fields fill the activity's String fields, which the
 * background tasks read when building their JSON posts, so checkEdit must run before CommitTask.
 * After a successful save the new record is broadcast under action_addPaycurr.
 */
package com.calsatro.skydstore.activity.Buy;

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
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.PaywayHelpActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Paycurr;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FilterEdit;

import java.net.URI;
import java.util.List;

import org.json.JSONObject;

public class PaycurrAddActivity extends BaseActivity {

	private ImageButton provBtn, backBtn, cgBtn;
	private Button saveBtn, commitBtn;
	private EditText notenoTxt, dateTxt, provnameTxt, paynameTxt,remarkTxt, houseNameTxt, handnoTxt;
	private FilterEdit currTxt;
	/**
	 * Ids such as payid, providid and houseId come from the helper screens, while provide,
	 * paywayname, handno, notedate, curr and remark are snapshots taken by checkEdit and read
	 * later by CommitTask on a background thread.
	 */
	private String provide, paywayname,payid, providid,houseId, houseName, handno, notedate, curr,remark,noteno,id,
	payname,provname,epname;
	private Intent intent;
	private TextView title,tv_ljqk;

	private Paycurr paycurr;
	/**
	 * Filled from one digit of MainActivity.qxpublic; only the value 1 makes the balance query
	 * send the store id.
	 */
	private int param_check_house;

	/**
	 * One loading dialog shared by all three tasks: showProgressBar creates it and each
	 * onPostExecute dismisses it.
	 */
	private Dialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paycurr_add);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		// Runs once per creation, so the date field is filled only when the screen opens.
		new MyTask().execute();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		epname = MainActivity.epname;
		houseName = MainActivity.housename;
		houseId = MainActivity.houseid;
		String qxpublic = MainActivity.qxpublic;
		if (!TextUtils.isEmpty(qxpublic)) {
			// Reads the character at index 13 as a single digit, so qxpublic must be at least 14
			// characters long with a digit there or this throws. When qxpublic is empty the field
			// stays 0 and the balance query never sends a store id.
			param_check_house = Integer.parseInt(String.valueOf(qxpublic.charAt(13)));
		}

		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("增加付款及折让");
		notenoTxt = (EditText) findViewById(R.id.txt_noteno_pc_a);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		provBtn = (ImageButton) findViewById(R.id.imgbtn_provname_pc_a);
		cgBtn = (ImageButton) findViewById(R.id.imgbtn_payno_pc_a);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_pc_a);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_pc_a);
		provnameTxt = (EditText) findViewById(R.id.txt_provname_pc_a);
		paynameTxt = (EditText) findViewById(R.id.txt_payno_pc_a);
		currTxt = (FilterEdit) findViewById(R.id.txt_curr_pc_a);
		currTxt.setMaxLength(8);//最多输入8位
		remarkTxt = (EditText) findViewById(R.id.txt_remark_pc_a);
		saveBtn = (Button) findViewById(R.id.saveBtn_pc_a);
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		tv_ljqk = (TextView)findViewById(R.id.tv_ljqk);

		// Defaults to the store held by MainActivity until the user picks another.
		houseNameTxt.setText(houseName);
		commitBtn = (Button) findViewById(R.id.commitBtn_pc_a);


		// The activity itself is the listener, and onClick reacts only to the view ids listed in
		// its switch.
		backBtn.setOnClickListener(this);
		provBtn.setOnClickListener(this);
		cgBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		paynameTxt.setOnClickListener(this);
		provnameTxt.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, not the request code, because every helper screen is
		// started with request code 1; codes 3, 4 and 32 tell which screen answered. Any other
		// code, such as a cancelled pick, changes nothing.
		switch (resultCode) {
		case 3:// 结算方式选择
			PayWay payway = (PayWay) data.getSerializableExtra("payway");
			payid = payway.getId();
			payname = payway.getPayname();
			paynameTxt.setText(payname);
			break;
		case 4:// 商店选择
			WareHouse house = (WareHouse) data.getSerializableExtra("store");
			houseName = house.getHousename();
			houseId = house.getHouseid();
			houseNameTxt.setText(houseName);
			// The store changes the balance query only when param_check_house is 1, but the
			// balance is refreshed on every store change once a supplier is set.
			if (!TextUtils.isEmpty(providid)) {
				new BalcurrTask().execute();
			}
			break;
		case 32:// 供应商选择
			Provide provid = (Provide) data.getSerializableExtra("provide");
			provname = provid.getProvname();
			providid = provid.getProvid();
			provnameTxt.setText(provname);
			// 供应商改变时查询当前供应商余额
			if (!TextUtils.isEmpty(providid)) {
				new BalcurrTask().execute();
			}
			break;
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 所属店铺选择
		case R.id.txt_housename_pc_a:
			intent = new Intent(this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			// The store comes back with result code 4, handled in onActivityResult.
			startActivityForResult(intent, 1);
			break;
			// 返回
			case R.id.img_common_back_other://自定义返回键事件
				onBackPressed();
				break;
		// 供应商选择
		case R.id.txt_provname_pc_a:
			intent = new Intent();
			intent.putExtra("isVisible", true);
			intent.setClass(this, ProvideHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		// 付款方式选择
		case R.id.txt_payno_pc_a:
			intent = new Intent();
			intent.setClass(this, PaywayHelpActivity.class);
			intent.putExtra("isAddView", true);
			startActivityForResult(intent, 1);
			break;
		// 保存
		case R.id.saveBtn_pc_a:
			if (checkEdit()) {
				// "0" saves a record that stays editable; CommitTask compares this argument with
				// "5".
				new CommitTask().execute("0");
			}
			break;
		// 提交
		case R.id.commitBtn_pc_a:
			if (checkEdit()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("提交之后不能修改,删除,是否确定提交？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
//										提交
										new CommitTask().execute("5");
									}
								}).setNegativeButton("取消", null);//什么都不需要执行
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		}

	}
	// 判断输入信息是否为空
		private boolean checkEdit() {
			// Checks run in the order supplier, settlement method, amount, and only the first
			// missing one is reported. Emptiness is tested on the raw text, so a field holding
			// only spaces passes. remark is captured only when every check passes.
			boolean flag = false;
			notedate = dateTxt.getText().toString();
			provide = provnameTxt.getText().toString();
			paywayname = paynameTxt.getText().toString();
			// Every space is removed, not just the outer ones, so " A 12 " becomes "A12".
			handno = handnoTxt.getText().toString().trim().replace(" ", "");// 去除空格
			curr = currTxt.getText().toString();
			if (TextUtils.isEmpty(provide)) {
				Toast.makeText(getApplicationContext(), "未选择供应商",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(paywayname)) {
				Toast.makeText(getApplicationContext(), "未选择结算方式",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(curr)) {
				Toast.makeText(getApplicationContext(), "请输入金额",
						Toast.LENGTH_SHORT).show();
			} else {
				remark = remarkTxt.getText().toString().trim();
				flag = true;
			}
			return flag;
		}
	//显示进度条
	private void showProgressBar() {
		// Posted to the UI thread because the tasks call this from doInBackground. If the dialog
		// is already showing, it is dismissed rather than shown again.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				} else {
					dialog = LoadingDialog.getLoadingDialog(PaycurrAddActivity.this);
					dialog.show();
				}
			}
		});
	}

	
//	选择供应商或店铺时显示当前余额
		class BalcurrTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				tv_ljqk.setText(result != null ? result : "");
			}

			@Override
			protected String doInBackground(String... params) {
				String getBalcurr = null;
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("provid", providid);

					// The store id is added only when param_check_house is 1 and a store is set.
					if(param_check_house == 1){
						if (!TextUtils.isEmpty(houseId)) {
							jsonObject.put("houseid", houseId);
						}
					}

					String responseEntity = HttpUtils.doPost("getpaybal", jsonObject, 0);
					JSONObject json = new JSONObject(responseEntity);
					// Tests the whole serialized JSON text for "syserror", so that word anywhere
					// in the reply triggers this branch; the server's message is shown and the
					// balance result stays null.
					if(json.toString().contains("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(PaycurrAddActivity.this, "", "", syserror);
							}
						});
					}else {
						// With no CURR in the response the task returns null, and onPostExecute
						// then clears the balance text.
						if (responseEntity.contains("CURR")) {
							getBalcurr = json.getString("CURR");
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
				return getBalcurr;
			}

		}
		// 提交增加应付明细
		private class CommitTask extends AsyncTask<String, List<String>, String> {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				LoadingDialog.setLoadingDialogDismiss(dialog);
			}
			@Override
			protected String doInBackground(final String... param) {
				showProgressBar();
				String responseEntity;
				String msg;
				//请求网络数据
				try {
						int result;
						//封装参数
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("handno", handno);
						jsonObject.put("notedate", notedate);
						jsonObject.put("curr", curr);
						jsonObject.put("remark", remark);
						// Ids are sent only when set, so an unset id is left out of the JSON
						// rather than sent empty.
						if(!TextUtils.isEmpty(payid)){
							jsonObject.put("payid", payid);
						}
						if(!TextUtils.isEmpty(providid)){
							jsonObject.put("provid", providid);
						}
						if(!TextUtils.isEmpty(houseId)){
							jsonObject.put("houseid", houseId);
						}
						if("5".equals(param[0])){//提交
							jsonObject.put("statetag", 1);
						}
						// When the chosen settlement method has id "0", an extra fs flag of 1 is
						// sent.
						if("0".equals(payid)) {//结算方式id为0时传fs标记
							jsonObject.put("fs", 1);
						}
						//json数据
						responseEntity = HttpUtils.doPost("addpaycurr", jsonObject, 0);
						JSONObject json = new JSONObject(responseEntity);
						// Any syserror reply here is shown with a fixed message about another
						// device logging in, whatever text the server sent.
						if(json.toString().contains("syserror")){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ShowDialog.showPromptDialog(PaycurrAddActivity.this, "", "", "您的账号在另一台设备登入！");
								}
							});
						}else {
							result = json.getInt("result");
								//判断是否保存成功
								if (result == 1) {
//									保存成功，取回单据信息
									id = json.getString("ID");
									noteno = json.getString("NOTENO");
									notedate = json.getString("NOTEDATE");
									// Keeps the first 11 characters of NOTEDATE. A shorter value
									// throws and ends in the catch below, which shows the network
									// message. The later substring(0, 11) then leaves this value
									// unchanged.
									notedate = (String) notedate.subSequence(0, 11);

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if("5".equals(param[0])) {
												Toast.makeText(PaycurrAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
											}else{
												Toast.makeText(PaycurrAddActivity.this, "添加成功", Toast.LENGTH_LONG).show();
											}
											// Resets the form for another entry. payid, providid
											// and houseId keep their values, but the cleared names
											// make checkEdit reject a save until new picks are
											// made.
											notenoTxt.setText("");
											handnoTxt.setText("");
											provnameTxt.setText("");
											paynameTxt.setText("");
											// The amount is reset to "0" rather than left empty,
											// so checkEdit's amount check passes on it.
											currTxt.setText("0");
											remarkTxt.setText("");
											handnoTxt.setFocusable(true);
											handnoTxt.setFocusableInTouchMode(true);
											handnoTxt.requestFocus();
										}
									});
//									把新产生的笔传递过去
									intent = new Intent();
									intent.setAction("action_addPaycurr");
									notedate = notedate.substring(0, 11);
									// The state argument is 1 for a submit and 0 for a save.
									if("5".equals(param[0])) {
										paycurr = new Paycurr(id, noteno,
												notedate, provide,
												paywayname, curr, 1,epname);
									}else{
										paycurr = new Paycurr(id, noteno,
												notedate, provide,
												paywayname, curr, 0,epname);
									}

									intent.putExtra("paycurr", paycurr);
									sendBroadcast(intent);
//									点击提交之后关闭此界面
									if("5".equals(param[0])) {
										// Only a submit closes the screen; a save keeps it open
										// for the next entry.
										finish();
									}
								} else {
									// 错误信息
									msg = json.getString("msg");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(PaycurrAddActivity.this, msg, Toast.LENGTH_LONG).show();
										}
									});
								}

						}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PaycurrAddActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
						}
					});
				}
				return null;
			}
		}
		/**
		 * Fetches the server date-time with a plain GET and returns it for dateTxt. On an empty
		 * value or any error it shows a toast and returns null.
		 */
		class MyTask extends AsyncTask<String, List<String>, String> {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				LoadingDialog.setLoadingDialogDismiss(dialog);
					// Receives the full SERVERDATETIME string as sent, unlike the 11-character
					// date kept after a save.
					dateTxt.setText(result);

			}
			@Override
			protected String doInBackground(String... args) {
				showProgressBar();
				//获取服务器当前时间
				String reqEntity = Constants.HOST_NEW_JAVA + "action=serverdatetime";
				try {
					URI uri = URI.create(reqEntity);
					//链接服务器获取时间
					String responseEntity = HttpUtils.get(uri);
					JSONObject jsonObject = new JSONObject(responseEntity);
					String serverTime = jsonObject.getString("SERVERDATETIME");
					if(!TextUtils.isEmpty(serverTime)){
						return serverTime;
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),"获取服务器时间出现问题", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
				return null;
			}
	}

}
