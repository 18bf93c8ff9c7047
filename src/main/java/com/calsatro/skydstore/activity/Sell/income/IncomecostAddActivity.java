/*
 * Collects one sales expense record and sends it to the server, either saved as a draft or
 * submitted. The customer, charge item and warehouse are chosen through help screens, and MyTask
 * fills in the date from the server. checkEdit copies the form into member fields, and CommitTask
 * then reads those fields on a background thread, so checkEdit must run first. On success
 * CommitTask clears the form and broadcasts "action_addIncomecost" with an Incomecost. It closes
 * the screen only after a submit. Both tasks share one loading dialog, which showProgressBar
 * creates the first time it is needed.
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
import com.calsatro.skydstore.activity.ChargesHelpActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Incomecost;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FilterEdit;

import java.net.URI;
import java.util.List;

import org.json.JSONObject;

/**
 * 增加销售费用
 */
public class IncomecostAddActivity extends BaseActivity {
	/**
	 * Reused for every picker launch and for the success broadcast; each use replaces the previous
	 * Intent.
	 */
	private Intent intent;
	private TextView title;
	private ImageButton backBtn;
	private EditText dateTxt, remarkTxt, cgnameTxt, custnameTxt, houseNameTxt;
	private EditText handnoTxt;
	private FilterEdit currTxt;
	private Button saveBtn, commitBtn;
	/**
	 * Filled by checkEdit and by the picker results, then read by CommitTask when it builds the
	 * request and the broadcast record.
	 */
	private String curr, remark, cgname, custname;
	private String cgid, custid;
	/**
	 * id, noteno and code come from the server reply. CommitTask overwrites notedate with the date
	 * the server returns.
	 */
	private String notedate, handno, noteno, id, code;
	private String epname;
	private Incomecost incomecost;

	/**
	 * Created once by showProgressBar and kept for reuse, so later tasks show the same dialog
	 * again.
	 */
	private Dialog dialog;

	/**
	 * Start from MainActivity's current warehouse and are replaced when a store comes back from
	 * the warehouse picker.
	 */
	private String houseName, houseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incomecost_add);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		// Runs after initView because its onPostExecute writes into dateTxt.
		new MyTask().execute();
	}

	private void initView() {
		houseName = MainActivity.housename;
		houseId = MainActivity.houseid;
		epname = MainActivity.epname;
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("增加销售费用");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_imc_a);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_imc_a);
		custnameTxt = (EditText) findViewById(R.id.txt_custname_imc_a);
		cgnameTxt = (EditText) findViewById(R.id.txt_charges_imc_a);
		currTxt = (FilterEdit) findViewById(R.id.txt_curr_imc_a);
		currTxt.setMaxLength(8);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_imc_a);
		saveBtn = (Button) findViewById(R.id.saveBtn_imc_a);

		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		commitBtn = (Button) findViewById(R.id.commitBtn_imc_a);
		houseNameTxt.setText(houseName);

		backBtn.setOnClickListener(this);
		custnameTxt.setOnClickListener(this);
		cgnameTxt.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode, because the customer and charge pickers both
		// use request code 2. The helper screens mark their replies with 31 for a customer, 3 for
		// a charge and 4 for a warehouse; any other code, such as a cancel, changes nothing.
		switch (resultCode) {
		case 31:
			Customer customer = (Customer) data
					.getSerializableExtra("customer");
			custname = customer.getCustname();
			custid = customer.getCustid();
			custnameTxt.setText(custname);
			break;
		case 3:
			Charges charges = (Charges) data.getSerializableExtra("charges");
			cgid = charges.getChargesId();
			cgname = charges.getChargesName();
			cgnameTxt.setText(cgname);
			break;
		case 4:
			WareHouse wareHouse = (WareHouse) data
					.getSerializableExtra("store");
			houseName = wareHouse.getHousename();
			houseId = wareHouse.getHouseid();
			houseNameTxt.setText(houseName);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			this.onBackPressed();
			break;
		case R.id.txt_housename_pc_a:
			intent = new Intent(this, HouseHelpActivity.class);
			// The warehouse picker's answer arrives in onActivityResult under result code 4.
			intent.putExtra("shopflag", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.txt_custname_imc_a:
			intent = new Intent();
			intent.setClass(this, CustomerHelpActivity.class);
			intent.putExtra("isVisible", true);
			startActivityForResult(intent, 2);
			break;
		case R.id.txt_charges_imc_a:
			intent = new Intent();
			intent.setClass(this, ChargesHelpActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.saveBtn_imc_a:
			if (checkEdit()) {
				new CommitTask().execute("0");
			}
			break;
		case R.id.commitBtn_imc_a:
			if (checkEdit()) {
				// The confirmation dialog sits between validation and sending; CommitTask("5")
				// starts only if the user taps the positive button.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("提交之后不能修改,删除是否确定提交?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										new CommitTask().execute("5");
									}
								}).setNegativeButton("取消", null);
				builder.create().show();
			}
		default:
			break;
		}
	}

	/**
	 * Checks the fields in a fixed order (customer, charge item, amount present, amount not zero)
	 * and shows the message for the first one that fails. It returns true only when all pass. The
	 * zero test compares text, so "0" is rejected while "0.0" or "00" gets through.
	 */
	private boolean checkEdit() {
		boolean flag = false;
		notedate = dateTxt.getText().toString();
		// Removes inner spaces as well as outer ones, so "12 3" is sent as "123".
		handno = handnoTxt.getText().toString().trim().replace(" ", "");
		curr = currTxt.getText().toString().trim().replace(" ", "");
		remark = remarkTxt.getText().toString().trim();
		custname = custnameTxt.getText().toString();
		cgname = cgnameTxt.getText().toString();
		if (TextUtils.isEmpty(custname)) {
			Toast.makeText(getApplicationContext(), "未选择客户", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(cgname)) {
			Toast.makeText(getApplicationContext(), "未选择费用项目", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(curr)) {
			Toast.makeText(getApplicationContext(), "金额不能为空", Toast.LENGTH_SHORT).show();
			// Makes the amount field focusable before requesting focus, so the cursor lands on it.
			currTxt.setFocusable(true);
			currTxt.setFocusableInTouchMode(true);
			currTxt.requestFocus();
		} else if (curr.equals("0")) {
			Toast.makeText(getApplicationContext(), "金额不能为0", Toast.LENGTH_SHORT).show();
			currTxt.setText("");
			currTxt.setFocusable(true);
			currTxt.setFocusableInTouchMode(true);
			currTxt.requestFocus();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Called from doInBackground, so the dialog work is posted to the UI thread. If the dialog is
	 * already showing, it is not shown a second time.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(IncomecostAddActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}

	/**
	 * Requests the server time. It returns the SERVERDATETIME text, or null when that value is
	 * empty or the request or parsing fails; each failure case shows its own toast.
	 */
	class MyTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected String doInBackground(String... param) {
			showProgressBar();
			String url = Constants.HOST_NEW_JAVA + "action=serverdatetime";
			try {
				URI uri = URI.create(url);
				String response = HttpUtils.get(uri);
				JSONObject jb = new JSONObject(response);
				String date = jb.getString("SERVERDATETIME");
				if (!TextUtils.isEmpty(date)) {
					return date;
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"获取服务器时间出现问题", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// A null result leaves the date field empty, and that empty date is what a later save
			// sends.
			dateTxt.setText(result);
		}
	}

	/**
	 * param[0] selects the mode: "0" saves a draft and "5" submits. Submitting adds statetag 1 to
	 * the request, marks the broadcast record with state 1 and closes the screen.
	 */
	class CommitTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected String doInBackground(final String... param) {
			showProgressBar();
			try {
				JSONObject jb = new JSONObject();
				// This fixed value goes into every add request.
				jb.put("flyang", "20150107");
				jb.put("notedate", notedate);
				// Optional values are left out of the JSON when empty. custid and cgid stay null
				// until their pickers return.
				if (!TextUtils.isEmpty(custid)) {
					jb.put("custid", custid);
				}
				if (!TextUtils.isEmpty(cgid)) {
					jb.put("cgid", cgid);
				}
				if (!TextUtils.isEmpty(curr)) {
					jb.put("curr", curr);
				}
				if (!TextUtils.isEmpty(remark)) {
					jb.put("remark", remark);
				}
				if (!TextUtils.isEmpty(handno)) {
					jb.put("handno", handno);
				}
				if (!TextUtils.isEmpty(houseId)) {
					jb.put("houseid", houseId);
				}
				if ("5".equals(param[0])) {
					jb.put("statetag", 1);// 提交
				}
				String response = HttpUtils.doPost("addincomecost", jb, 0);
				JSONObject json = new JSONObject(response);
				// Any reply whose JSON text contains "syserror" anywhere is treated as a system
				// error. It is shown in a prompt dialog, and the form is neither cleared nor
				// broadcast.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									IncomecostAddActivity.this, "", "",
									syserror);
						}
					});
				} else {

					code = json.getString("result");
					// A result of "1" means success. Any other value shows the server's "msg" text
					// and leaves the form as it is.
					if (code.equals("1")) {
						id = json.getString("ID");
						noteno = json.getString("NOTENO");
						notedate = json.getString("NOTEDATE");
						// Keeps the first 11 characters. A shorter value throws into the catch
						// below, so nothing is broadcast and the screen stays open.
						notedate = notedate.substring(0, 11);
						// Only the visible fields are cleared. The member fields keep the values
						// just sent, so the Incomecost built below still carries the customer,
						// charge and amount.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if ("5".equals(param[0])) {
									Toast.makeText(IncomecostAddActivity.this,
											"提交成功", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(IncomecostAddActivity.this,
											"添加成功", Toast.LENGTH_LONG).show();
								}
								handnoTxt.setText("");
								custnameTxt.setText("");
								cgnameTxt.setText("");
								currTxt.setText("");
								remarkTxt.setText("");
							}
						});
						// Lets other screens registered for "action_addIncomecost" add the new
						// record. The state passed to Incomecost is 1 for a submit and 0 for a
						// draft.
						intent = new Intent();
						intent.setAction("action_addIncomecost");
						if ("5".equals(param[0])) {
							// 提交
							incomecost = new Incomecost(id, noteno, notedate,
									custname, cgname, curr, 1, epname);
						} else {
							incomecost = new Incomecost(id, noteno, notedate,
									custname, cgname, curr, 0, epname);
						}
						intent.putExtra("Incomecost", incomecost);
						sendBroadcast(intent);
						// A draft save keeps the screen open so another expense can be entered.
						if ("5".equals(param[0])) {
							finish();// 如果是提交返回
						}
					} else {
						final String msg = json.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(IncomecostAddActivity.this, msg,
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			} catch (Exception e) {
				// Failures are logged and the user is told; onPostExecute still
				// dismisses the loading dialog.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

	}
}
