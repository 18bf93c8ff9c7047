/*
 * Loads one payable note from the server by its note number, then builds either an editable form
 * or a read-only form, depending on the state flag the server returns. From that form the user can
 * save, submit, revoke, delete or print the note. Control starts in onCreate, which reads the
 * intent extras and starts MyTask; the views are only looked up and given listeners once MyTask's
 * result arrives, so every view field is null until then. MyTask, ModiTask and DeleteTask share
 * the activity's string fields and one loading dialog, and ModiTask and DeleteTask close the
 * activity with result code 3 or 4 when the server reports success.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.FirstPay;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FilterEdit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 应付款修改
 */
public class FirstPayModiActivity extends BaseActivity {

	private TextView title;
	private EditText notenoTxt, dateTxt, provnameTxt;
	private FilterEdit currTxt;
	private EditText handnoTxt, remarkTxt, houseNameTxt;
	private ImageButton backBtn, provBtn, optionBtn;
	private Button saveBtn, commitBtn;// 保存、提交按钮
	private Intent intent;
	/**
	 * Copied from MainActivity's static fields in getPay; houseName and houseId are later
	 * overwritten by the MyTask response and again by the warehouse picker.
	 */
	private String epname, houseName, houseId, levelId;
	private String noteno, provid, provname, notedate;
	private String curr, handno, remark, lastop;
	/**
	 * Taken from the "ID" extra and sent unchanged in the update and delete requests; the id
	 * column in the server row is requested but never read.
	 */
	private String id;
	private PopupWindow mPopupWindow;
	/**
	 * The single loading dialog shared by all three tasks; showProgressBar creates it lazily and
	 * MyTask cancels it and sets it back to null.
	 */
	private Dialog dialog;
	private RelativeLayout re_print, re_delete, re_revoke;
	/**
	 * Starts from the "STATETAG" extra, but MyTask replaces it with the server's STATETAG before
	 * any view is built, so the server value decides which form is shown.
	 */
	private int statetag = 0;// 标记,1为只看,0时为修改
	/**
	 * Sent back with result code 4 so the caller can find the affected list row.
	 */
	private int position = 0;// 标记ListView的位置
	/**
	 * Set to 2 only by the revoke confirmation and never reset, so ModiTask sends the cancel
	 * request from then on.
	 */
	private int tag = 1;// 标记为,1时为修改,2时为撤单
	private int isToday;

	/**
	 * MyTask appends the loaded note here, and only element 0 is ever read.
	 */
	List<FirstPay> list = new ArrayList<FirstPay>();
	/**
	 * Built by MyTask; the print intent carries it, and the popup reads its isToday flag to decide
	 * whether revoke is offered.
	 */
	private FirstPay pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstpay_modi);
		// Keeps the soft keyboard hidden when the screen opens, even though edit fields are
		// present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Views are not set up here; getPay starts the asynchronous load, and the form is built
		// when it finishes.
		getPay();
	}

	private void getPay() {
		epname = MainActivity.epname;
		houseName = MainActivity.housename;
		houseId = MainActivity.houseid;
		levelId = MainActivity.levelid;

		intent = getIntent();
		id = intent.getStringExtra("ID");
		noteno = intent.getStringExtra("noteno");
		position = intent.getIntExtra("position", 0);
		// Defaults to 1 (view only) if the caller omits the extra.
		statetag = intent.getIntExtra("STATETAG", 1);

		// MyTask takes no parameters; it reads noteno from the field set just above.
		new MyTask().execute();
	}

	/**
	 * Editable form: only looks up views and caps the amount field at 8 characters, leaving all
	 * fields enabled and all buttons visible.
	 */
	private void initView() {

		title = (TextView) findViewById(R.id.tv_common_title_option);
		title.setText("修改应付款");
		notenoTxt = (EditText) findViewById(R.id.txt_noteno_pay_m);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_pay_m);
		provnameTxt = (EditText) findViewById(R.id.txt_provid_pay_m);
		currTxt = (FilterEdit) findViewById(R.id.txt_curr_pay_m);
		currTxt.setMaxLength(8);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_pay_m);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_pay_m);

		backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
		provBtn = (ImageButton) findViewById(R.id.imgbtn_provid_pay_m);
		saveBtn = (Button) findViewById(R.id.saveBtn_pay_m);
		optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		commitBtn = (Button) findViewById(R.id.btn_pay_m_commit);

	}

	/**
	 * 初始化只读的UI控件
	 */
	private void initView2() {

		title = (TextView) findViewById(R.id.tv_common_title_option);
		title.setText("浏览应付款");
		notenoTxt = (EditText) findViewById(R.id.txt_noteno_pay_m);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_pay_m);
		provnameTxt = (EditText) findViewById(R.id.txt_provid_pay_m);
		currTxt = (FilterEdit) findViewById(R.id.txt_curr_pay_m);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_pay_m);
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_pay_m);

		backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
		provBtn = (ImageButton) findViewById(R.id.imgbtn_provid_pay_m);
		saveBtn = (Button) findViewById(R.id.saveBtn_pay_m);
		optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
		commitBtn = (Button) findViewById(R.id.btn_pay_m_commit);

		// Hiding save, submit and the provider button and disabling every field makes the form
		// read-only. setListener still attaches listeners, but disabled views get no clicks, so
		// only back and options stay active.
		saveBtn.setVisibility(View.GONE);
		commitBtn.setVisibility(View.GONE);
		provBtn.setVisibility(View.GONE);
		houseNameTxt.setEnabled(false);
		handnoTxt.setEnabled(false);
		remarkTxt.setEnabled(false);
		currTxt.setEnabled(false);
		provnameTxt.setEnabled(false);
		dateTxt.setEnabled(false);
		notenoTxt.setEnabled(false);
		currTxt.setMaxLength(8);
	}

	/**
	 * The first call only creates the window. Later calls dismiss it if it is showing; otherwise
	 * they do nothing and leave the existing window for the caller to show.
	 */
	private void getPopuWindow() {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				return;
			}
		} else {
			initPopupWindow();
		}
	}

	/**
	 * The activity is the listener for every control, and onClick tells them apart by view id.
	 */
	private void setListener() {

		backBtn.setOnClickListener(this);
		provBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		optionBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		commitBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.txt_housename_pc_a:

			// Opens the warehouse picker with request code 1; its result is recognised in
			// onActivityResult by result code 4.
			intent = new Intent(FirstPayModiActivity.this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			startActivityForResult(intent, 1);

			break;
		case R.id.imgbtn_provid_pay_m:// 选择供应商
			intent = new Intent();
			intent.setClass(FirstPayModiActivity.this, ProvideHelpActivity.class);
			intent.putExtra("isVisible", true);
			// The provider picker reports back with result code 0x20, which sets provid and the
			// provider name.
			startActivityForResult(intent, 2);
			break;
		case R.id.saveBtn_pay_m:// 保存

			provname = provnameTxt.getText().toString().trim();
			// Inner spaces are removed as well as outer ones, so "1 000" is checked as "1000".
			String curr = currTxt.getText().toString().trim().replace(" ", "");
			// 判断供应商和金额
			if (provname.equals("")) {
				Toast.makeText(FirstPayModiActivity.this, "供应商不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(curr)) {
				Toast.makeText(FirstPayModiActivity.this, "金额不能为空", Toast.LENGTH_SHORT).show();
				currTxt.setFocusable(true);
				currTxt.setFocusableInTouchMode(true);
				currTxt.requestFocus();
				return;
			} else if (curr.matches("0+(\\.0*)?|0*\\.0+")) {
				Toast.makeText(FirstPayModiActivity.this, "金额不能为0", Toast.LENGTH_SHORT).show();
				currTxt.setText("");
				currTxt.setFocusable(true);
				currTxt.setFocusableInTouchMode(true);
				currTxt.requestFocus();
				return;
			}

			// 保存数据
			ModiTask task = new ModiTask();
			// "0" is sent as statetag, meaning save without submitting; tag is still 1 here unless
			// a revoke was confirmed earlier.
			task.execute("0");

			break;
		case R.id.btn_pay_m_commit:// 提交
			AlertDialog.Builder commitBuilder = new AlertDialog.Builder(this);
			commitBuilder.setMessage("提交之后不能修改,删除,是否确定提交?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				// 确定按钮后的操作
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ModiTask task = new ModiTask();
					// "1" marks the note as submitted, which the dialog warns cannot be edited or
					// deleted afterwards.
					task.execute("1");
				}
			}).setNegativeButton("取消", null);
			AlertDialog alert = commitBuilder.create();
			alert.show();
			break;
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		case R.id.img_common_options_option:
			getPopuWindow();
			// Anchors the options popup below the options button.
			mPopupWindow.showAsDropDown(v, 0, 0);
			break;
		case R.id.re_shanchu:// 删除
			mPopupWindow.dismiss();
			AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
			deleteBuilder.setMessage("删除之后数据不能恢复,是否继续？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				// 确定按钮后的操作
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DeleteTask task = new DeleteTask();
					task.execute();
				}
			}).setNegativeButton("取消", null);
			AlertDialog deleteAlert = deleteBuilder.create();
			deleteAlert.show();
			break;
		case R.id.re_dayin:// 打印
			mPopupWindow.dismiss();
			// API levels below JELLY_BEAN_MR2 go to MinScanBluetoothActivity, later ones to
			// ScanBluetoothActivity; both receive TAG 2006 and the loaded pay object.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				intent = new Intent();
				intent.setClass(FirstPayModiActivity.this, MinScanBluetoothActivity.class);
				intent.putExtra("TAG", 2006);
				intent.putExtra("FIRSTPAY", pay);
				startActivity(intent);
			} else {
				intent = new Intent();
				intent.setClass(FirstPayModiActivity.this, ScanBluetoothActivity.class);
				intent.putExtra("TAG", 2006);
				intent.putExtra("FIRSTPAY", pay);
				startActivity(intent);
			}
			break;
		case R.id.re_revoke:// 撤单
			mPopupWindow.dismiss();

			AlertDialog.Builder revokeBuilder = new AlertDialog.Builder(this);
			revokeBuilder.setMessage("是否确定撤单?");
			revokeBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// tag 2 switches ModiTask to the cancel endpoint. The "0" is only used
					// afterwards, when the success result object is built.
					tag = 2;
					new ModiTask().execute("0");
				}
			});
			revokeBuilder.setNegativeButton("取消", null);
			AlertDialog revokeAlert = revokeBuilder.create();
			revokeAlert.show();

			break;
		default:
			break;
		}

	}

	/**
	 * 初始化选择窗口
	 */

	private void initPopupWindow() {
		View popwindow = LayoutInflater.from(this).inflate(R.layout.popup_window_zn, null);
		// The trailing true makes the window focusable, and the transparent background lets
		// outside touches and the back key dismiss it.
		mPopupWindow = new PopupWindow(popwindow, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// 点击窗口之外可关闭
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		re_print = (RelativeLayout) popwindow.findViewById(R.id.re_dayin);
		re_delete = (RelativeLayout) popwindow.findViewById(R.id.re_shanchu);
		re_revoke = (RelativeLayout) popwindow.findViewById(R.id.re_revoke);
		re_delete.setOnClickListener(this);
		re_print.setOnClickListener(this);
		re_revoke.setOnClickListener(this);
		// 删除，打印
		if (statetag == 1) {
			re_delete.setVisibility(View.GONE);// 已提交的不能删除
			// 有权限且为当天的单据才能撤单
			if (CommonUtils.judgePermission() && pay.getIsToday() == 1) {
				re_revoke.setVisibility(View.VISIBLE);
			}
		} else if (statetag == 0) {
			re_print.setVisibility(View.GONE);// 未提交的不能打印
		}
	}

	/**
	 * 弹出窗口结束后的监听
	 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, not requestCode: 4 carries a WareHouse under "store" and 0x20
		// a Provide under "provide"; data is used without a null check in both cases.
		switch (resultCode) {
		case 4:

			WareHouse house = (WareHouse) data.getSerializableExtra("store");// 获取到店仓
			houseName = house.getHousename();
			houseId = house.getHouseid();
			houseNameTxt.setText(houseName);
			break;
		case 0x20:// 供应商帮助类
			Provide provide = (Provide) data.getSerializableExtra("provide");// 获取到供应商
			// 获取检索结果中的名称和ID
			provid = provide.getProvid();
			provname = provide.getProvname();
			provnameTxt.setText(provname);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示进度条
	 */
	private void showProgressBar() {
		// Posted to the UI thread because every caller runs in doInBackground. An existing dialog
		// is reused and only shown again if it is hidden.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(FirstPayModiActivity.this);
					dialog.show();
				} else if (!dialog.isShowing())
					dialog.show();
			}
		});
	}

	/**
	 * 请求数据
	 */
	class MyTask extends AsyncTask<String, List<String>, List<FirstPay>> {

		@Override
		protected void onPostExecute(List<FirstPay> result) {
			super.onPostExecute(result);
			// Setting dialog to null makes the next showProgressBar call build a new dialog
			// instead of reusing the cancelled one.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// A null result (network or JSON failure, or total of 0) leaves the screen without
			// views or listeners.
			if (result != null) {
				// The form is chosen from the server's statetag, which doInBackground has just
				// stored, and must exist before setListener and the setText calls below.
				if (statetag == 1) {
					initView2();
				} else if (statetag == 0) {
					initView();
				}
				setListener();
				notenoTxt.setText(result.get(0).getNoteno());
				dateTxt.setText(result.get(0).getDate());
				provnameTxt.setText(result.get(0).getProvname());
				currTxt.setText(result.get(0).getCurr());
				handnoTxt.setText(result.get(0).getHandno());
				remarkTxt.setText(result.get(0).getRemark());
				// The warehouse name comes from the field filled by the response, not from the
				// FirstPay object.
				houseNameTxt.setText(houseName);
			}
		}

		@Override
		protected List<FirstPay> doInBackground(String... params) {
			showProgressBar();
			try {

				JSONObject jsonObject = new JSONObject();
				// The fieldlist names the columns the server should return; the upper-case keys
				// read below correspond to them.
				jsonObject.put("validkey", "VALIDATE_KEY_PLACEHOLDER");
				jsonObject.put("noteno", noteno);// 网单编号查询
				// 需要返回的字段
				jsonObject.put("fieldlist", "a.id,a.noteno,a.notedate,b.provname," + "b.provid,a.curr,a.handno," + "a.remark,a.statetag,"
						+ "a.lastop," + "d.houseid,d.housename");

				String response = HttpUtils.doPost("getfirstpaycurrbyid", jsonObject, 0);

				JSONObject json = new JSONObject(response);
				int total = json.getInt("total");
				// Only the first row is used. A missing key makes getString or getInt throw, which
				// falls into the catch block and shows the network toast.
				if (total > 0) {
					JSONObject obj = json.getJSONArray("rows").getJSONObject(0);
					houseName = obj.getString("HOUSENAME");
					houseId = obj.getString("HOUSEID");
					noteno = obj.getString("NOTENO");
					notedate = obj.getString("NOTEDATE");
					provname = obj.getString("PROVNAME");
					curr = obj.getString("CURR");
					handno = obj.getString("HANDNO");
					remark = obj.getString("REMARK");
					statetag = obj.getInt("STATETAG");
					provid = obj.getString("PROVID");
					lastop = obj.getString("LASTOP");
					isToday = obj.getInt("ISTODAY");
					// The pay object takes its id from the intent extra, not from the response.
					pay = new FirstPay(id, noteno, notedate, provname, curr, handno, remark, statetag, provid, isToday);
					pay.setHouseName(houseName);
					list.add(pay);
					return list;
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
	 * 提交修改接口
	 */
	class ModiTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// Hides the shared dialog that doInBackground showed through showProgressBar.
			LoadingDialog.setLoadingDialogDismiss(dialog);

		}

		@Override
		protected String doInBackground(String... param) {
			// Takes the current text of the form fields so the request sends what the user sees;
			// handno and remark are not trimmed.
			handno = handnoTxt.getText().toString();
			provname = provnameTxt.getText().toString();
			curr = currTxt.getText().toString();
			remark = remarkTxt.getText().toString();
			showProgressBar();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("validkey", "VALIDATE_KEY_PLACEHOLDER");

				String urlStr = "";
				// tag 1 sends the full edit with statetag from param[0]; tag 2 sends only the note
				// number to the cancel endpoint.
				if (tag == 1) {// 修改
					urlStr = "updatefirstpaycurrbyid";
					jsonObject.put("id", id);
					jsonObject.put("noteno", noteno);// 原网单编号
					jsonObject.put("provid", provid);// 供应商编码
					jsonObject.put("curr", curr);// 修改的金额
					jsonObject.put("handno", handno);
					jsonObject.put("remark", remark);
					jsonObject.put("statetag", param[0]);// 0为保存,1为提交
					jsonObject.put("houseid", houseId);
				} else {// 撤单
					urlStr = "firstpaycurrcancel";
					jsonObject.put("noteno", noteno);
				}

				String response = HttpUtils.doPost(urlStr, jsonObject, 0);

				JSONObject json = new JSONObject(response);
				// Checks the whole serialized response for the text "syserror", then reads that
				// key and shows it in a prompt dialog instead of reading result.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(FirstPayModiActivity.this, "", "", syserror);
						}
					});

				} else {
					int result = json.getInt("result");
					final String msg = json.getString("msg");
					if (result == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(FirstPayModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
						// If the note's last operator is the current user, result code 3 returns a
						// rebuilt summary object. Otherwise result code 4 returns only the list
						// position, presumably so the caller removes the row.
						if (lastop.equals(epname)) {
							intent = new Intent();
							// Keeps the first ten characters, so "yyyy-MM-dd HH:mm:ss" becomes
							// "yyyy-MM-dd"; a shorter date throws, and the catch block reports it.
							notedate = notedate.substring(0, 10);
							// The parsed param[0] (0 saved, 1 submitted) becomes the summary's
							// state, with the current user as operator.
							FirstPay pay = new FirstPay(Integer.parseInt(param[0]), id, noteno, notedate, provname, curr, epname);
							intent.putExtra("pay", pay);
							setResult(3, intent);
						} else {
							intent = new Intent();
							intent.putExtra("position", position);
							setResult(4, intent);
						}

						FirstPayModiActivity.this.finish();
					} else {
						// For a result other than 1, only the server message is shown, and the
						// activity stays open so the user can retry.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(FirstPayModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(FirstPayModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * 删除应付款通知网单
	 */
	class DeleteTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		@Override
		protected String doInBackground(String... params) {

			showProgressBar();
			try {

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("validkey", "VALIDATE_KEY_PLACEHOLDER");
				// Deletion sends both the note number and the id taken from the intent.
				jsonObject.put("noteno", noteno);
				jsonObject.put("id", id);

				String response = HttpUtils.doPost("delfirstpaycurrbyid", jsonObject, 0);

				JSONObject json = new JSONObject(response);
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(FirstPayModiActivity.this, "", "", syserror);
						}
					});

				} else {
					// On success the caller gets result code 4 with the list position, as in the
					// ModiTask branch for another operator's note.
					if (json.getInt("result") == 1) {
						final String msg = json.getString("msg");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(FirstPayModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
						intent = new Intent();
						intent.putExtra("position", position);
						setResult(4, intent);
						finish();
					} else {
						final String msg = json.getString("msg");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(FirstPayModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(FirstPayModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}
}
