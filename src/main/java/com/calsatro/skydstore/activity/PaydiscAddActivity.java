/*
 * Screen for adding a purchase discount. On open it fetches the server's date-time into the date
 * field. The user picks a supplier and a warehouse from helper screens, then saves or commits the
 * record to the server. The ids those helpers return are kept in fields that CommitTask later
 * reads, so they are sent only if they were picked (or, for the warehouse, taken from
 * MainActivity). Save and commit share CommitTask, and its "0" or "5" argument decides the
 * statetag, the Paydisc state and whether the screen closes. Both tasks share one loading dialog
 * field.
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
import com.calsatro.skydstore.domain.Paydisc;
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

public class PaydiscAddActivity extends BaseActivity {
	private EditText dateTxt, provnameTxt, handnoTxt, remarkTxt, houseNameTxt;
	private TextView title;
	private FilterEdit currTxt;
	private ImageButton backBtn, provBtn;
	private Button commitBtn, addBtn;
	/**
	 * Form values shared between the UI thread and CommitTask; provid is never parsed from typed
	 * text and is set only by the supplier helper.
	 */
	private String epname, remark, handno, noteno, notedate, provid, provname,
			houseName, houseId, id, curr;
	private Intent intent;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paydisc_add);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();
		// The result fills dateTxt in MyTask.onPostExecute; if the fetch failed, that result is
		// null.
		new MyTask().execute();
	}

	private void initView() {
		// These defaults come from static fields of MainActivity, so the warehouse starts as the
		// current one until HouseHelpActivity returns another.
		epname = MainActivity.epname;
		houseName = MainActivity.housename;
		houseId = MainActivity.houseid;
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("增加采购折让");
		dateTxt = (EditText) findViewById(R.id.txt_notedate_pd_a);
		provnameTxt = (EditText) findViewById(R.id.txt_provname_pd_a);
		currTxt = (FilterEdit) findViewById(R.id.txt_curr_pd_a);
		currTxt.setMaxLength(8);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_pd_a);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_pd_a);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		provBtn = (ImageButton) findViewById(R.id.imgbtn_provname_pd_a);
		addBtn = (Button) findViewById(R.id.saveBtn_pd_a);
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		commitBtn = (Button) findViewById(R.id.commitBtn_pd_a);
		houseNameTxt.setText(houseName);
	}

	private void setListener() {
		backBtn.setOnClickListener(this);
		provBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both helper screens use request code 1, and onActivityResult tells them apart by result
		// code: 4 for a warehouse, 32 for a supplier.
		case R.id.txt_housename_pc_a:
			intent = new Intent(this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.imgbtn_provname_pd_a:
			intent = new Intent();
			intent.setClass(PaydiscAddActivity.this, ProvideHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.saveBtn_pd_a:
			if (!checkEdit())
				break;
			// "0" saves without sending statetag, builds Paydisc with state 0 and keeps the screen
			// open for another entry.
			new CommitTask().execute("0");
			break;
		case R.id.commitBtn_pd_a:
			if (!checkEdit())
				break;
			// Commit asks for confirmation first, because the message says a committed record
			// cannot be edited or deleted; only the positive button starts CommitTask with "5".
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("提交之后不能修改,删除,是否确定提交？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new CommitTask().execute("5");
								}
							})
					.setNegativeButton("取消", null);
			builder.create().show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// The Provide keeps its id for the request, while only the name is shown in the field.
			if (resultCode == 32) {
				Provide provide = (Provide) data
						.getSerializableExtra("provide");
				provid = provide.getProvid();
				provname = provide.getProvname();
				provnameTxt.setText(provname);
			} else if (resultCode == 4) {
				WareHouse house = (WareHouse) data.getSerializableExtra("store");
				houseName = house.getHousename();
				houseId = house.getHouseid();
				houseNameTxt.setText(houseName);
			}
			break;
		}
	}

	/**
	 * Checks, in order, the supplier name, an empty amount and an amount of exactly "0", stopping
	 * at the first failure with a toast. On an amount failure the field gets focus, and it is also
	 * cleared when it is "0". Only the literal "0" is rejected, so "00" passes here.
	 */
	private boolean checkEdit() {
		provname = provnameTxt.getText().toString();
		if (provname.equals("")) {
			Toast.makeText(PaydiscAddActivity.this, "供应商不能为空",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if (currTxt.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "金额不能为空",
						Toast.LENGTH_SHORT).show();
				currTxt.setFocusable(true);
				currTxt.setFocusableInTouchMode(true);
				currTxt.requestFocus();
				return false;
			}else{
				if(currTxt.getText().toString().equals("0")){
					Toast.makeText(getApplicationContext(), "金额不能为0",
							Toast.LENGTH_SHORT).show();
					currTxt.setText("");
					currTxt.setFocusable(true);
					currTxt.setFocusableInTouchMode(true);
					currTxt.requestFocus();
					return false;
				}
			}

			if (provnameTxt.getText().toString().equals("")) {
				Toast.makeText(PaydiscAddActivity.this, "供应商不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Posts the form to the addpaydisc action, with param[0] being "0" for save or "5" for commit.
	 * The loading dialog is shown from doInBackground and dismissed in onPostExecute, whatever the
	 * outcome.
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
			// Every space is removed, not only the ends, so " A 12 " becomes "A12".
			handno = handnoTxt.getText().toString().trim().replace(" ", "");
			remark = remarkTxt.getText().toString().trim();
			curr = currTxt.getText().toString().trim();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("curr", curr);
				jsonObject.put("handno", handno);
				jsonObject.put("remark", remark);
				// Ids are added only when set, so a supplier or warehouse that was never picked
				// goes without its id.
				if (!TextUtils.isEmpty(provid))
					jsonObject.put("provid", provid);
				if (!TextUtils.isEmpty(houseId))
					jsonObject.put("houseid", houseId);
				// 如果是提交折让 则statetag = 1
				if ("5".equals(param[0])) {
					jsonObject.put("statetag", 1);
				}
				String json = HttpUtils.doPost("addpaydisc", jsonObject, 0);
				JSONObject result = new JSONObject(json);
				// Any reply whose JSON text contains syserror is treated as a system error and
				// shown in a prompt dialog; result is read only when syserror is absent.
				if (result.toString().contains("syserror")) {
					final String syserror = result.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog
									.showPromptDialog(PaydiscAddActivity.this,
											"", "", syserror);
						}
					});

				} else if (result.getInt("result") == 1) {
					id = result.getString("ID");
					noteno = result.getString("NOTENO");
					notedate = result.getString("NOTEDATE"); // 返回采购折让的日期
					// Keeps the first 11 characters, so a "yyyy-MM-dd HH:mm:ss" value becomes
					// "yyyy-MM-dd " with the space. A shorter string throws and lands in the
					// catch.
					notedate = notedate.substring(0, 11);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if ("5".equals(param[0])) {
								Toast.makeText(PaydiscAddActivity.this, "提交成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(PaydiscAddActivity.this, "添加成功",
										Toast.LENGTH_SHORT).show();
							}
							// Resets the form on the UI thread so another entry can be typed; the
							// amount becomes "0", which checkEdit rejects until it is changed.
							provnameTxt.setText("");
							currTxt.setText("0");
							remarkTxt.setText("");
							handnoTxt.setText("");
						}
					});
					notedate = notedate.substring(0, 11);
					Paydisc paydisc;
					// State 1 goes with commit and 0 with save, matching whether statetag 1 was
					// sent.
					if ("5".equals(param[0])) {
						paydisc = new Paydisc(1, id, noteno, notedate,
								provname, curr, epname);
					} else {
						paydisc = new Paydisc(0, id, noteno, notedate,
								provname, curr, epname);
					}
					intent = new Intent();
					intent.putExtra("paydisc", paydisc);
					intent.setAction("AddPaydisc");// 广播过滤器
					// Receivers registered for the AddPaydisc action get the new Paydisc; after a
					// commit the screen closes, and after a save it stays.
					sendBroadcast(intent);
					if ("5".equals(param[0]))
						finish();
				} else {
					// Any other result shows the server's msg; if msg is missing, getString throws
					// and the catch shows the network toast.
					final String msg = result.getString("msg");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(PaydiscAddActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				// Every exception, JSON parse errors included, ends in the same poor-network
				// toast.
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(PaydiscAddActivity.this,
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * Builds the shared dialog on first use or re-shows it if hidden; it posts to the UI thread
	 * because both tasks call it from doInBackground.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(PaydiscAddActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing())
						dialog.show();
				}
			}
		});
	}

	/**
	 * Reads SERVERDATETIME from the serverdatetime action and returns it, or returns null after a
	 * toast when the value is empty or the request fails. onPostExecute cancels the dialog and
	 * drops it, so the next showProgressBar call builds a new one.
	 */
	class MyTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			dateTxt.setText(result);
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			String path = Constants.HOST_NEW_JAVA + "action=serverdatetime";
			try {
				URI uri = URI.create(path);
				String result = HttpUtils.get(uri);
				JSONObject obj = new JSONObject(result);
				String date = obj.getString("SERVERDATETIME");
				if (!TextUtils.isEmpty(date))
					return date;
				else
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"获取服务器时间出现问题", Toast.LENGTH_SHORT)
									.show();
						}
					});
			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}
}
