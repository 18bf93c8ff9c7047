/*
 * Loads one payment note from the server, shows it as an editable or a read-only form, and lets
 * the user save, commit, delete, revoke or print it. The flow starts in getPaycurrId, which runs
 * MyTask. MyTask's result fills shared fields (id, noteno, payid, providid, houseId, statetag,
 * lastop, paycurr), and the later tasks and click handlers read those fields, so the views and
 * menu actions depend on that load having finished. Picker screens report back through
 * onActivityResult by result code. Each AsyncTask shows the one shared progress dialog from its
 * worker thread and dismisses it when it ends. Closing results go to the caller as code 6 with an
 * updated Paycurr, or code 7 with only the list position.
 */
package com.calsatro.skydstore.activity.Buy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MinScanBluetoothActivity;
import com.calsatro.skydstore.activity.PaywayHelpActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.activity.SettingPrinterActivity;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Paycurr;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.BgPrintUtil;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FilterEdit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 修改付款单
 * 
 * 
 * 1.如果档案锁定, 不能修改, 只能阅览. 2.如果制单人与操作员不是同一个,只能阅览.
 * 
 */
public class PaycurrModiActivity extends BaseActivity {
	/**
	 * These views are bound by initView or initView2 only after MyTask succeeds, so they stay null
	 * until the load completes.
	 */
	private EditText notenoTxt, dateTxt, handnoTxt, provnameTxt,
			paynameTxt, remarkTxt, houseNameTxt;
	private ImageButton provBtn, cgBtn, backBtn, optionBtn;
	private FilterEdit currTxt;
	private ImageView houseBtn;
	private Intent intent;
	private Dialog dialog;
	private PopupWindow mPopupWindow;
	private TextView title, tv_ljqk;
	/**
	 * Rows parsed by MyTask are appended here and returned; onPostExecute reads only element 0.
	 */
	ArrayList<Paycurr> list2 = new ArrayList<Paycurr>();
	private RelativeLayout re_delete, re_revoke, re_print, re_bgprint,
			re_setprinter;
	private Button saveBtn, commitBtn;

	/**
	 * Sent as the program id in print requests, used as the SharedPreferences file name for the
	 * print mode, and parsed to an int for BgPrintUtil.
	 */
	private static final String PROGID = "1601"; // 制单标识
	private String noteno, handno, notedate, provname, payid, payname, remark;

	/**
	 * statetag is 0 for an editable note and 1 for a submitted one. tag picks ModifyTask's
	 * endpoint: 1 updates the note, 2 cancels it. Only the revoke confirmation sets tag to 2, and
	 * nothing resets it.
	 */
	private int statetag = 0, tag = 1;
	private String id, epname, lastop, curr, houseId, houseName, providid;
	/**
	 * Built in MyTask and replaced by ModifyTask on success. BalcurrTask adds the balance to it,
	 * and it is handed to the Bluetooth print screens.
	 */
	private Paycurr paycurr;// 付款单对象，因为用来传递进行打印
	/**
	 * Stays null until GetPrintParamsTask gets a non-null result; getPrintWay reads the print mode
	 * only when this is set.
	 */
	private SharedPreferences sp;// 定义shared接收打印机相关设置信息
	private int printWay;
	/**
	 * Read from the character at index 13 of MainActivity.qxpublic. When it is 1, BalcurrTask also
	 * sends the warehouse id.
	 */
	private int param_check_house;// 判断是否入库
	/**
	 * Echoed back to the caller in result codes 6 and 7 so it can find the list row.
	 */
	private int position;//接收并修改列表项

	// 记录IP,PORT,PRTID
	private String ipstr, prtid;
	/**
	 * ipstr, port and prtid are filled by GetPrintParamsTask or by the printer settings screen
	 * (result code 38). A non-empty ipstr selects the direct BgPrintUtil path in background
	 * printing.
	 */
	private int port;

	/**
	 * Only sets the layout and starts the load; no view is bound here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paycurr_modi);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//设置软键盘默认隐藏
		getPaycurrId();
	}

	// 接收上级页面传过来的参数 id,noteno
	private void getPaycurrId() {
		// epname is compared with the note's lastop to choose between edit and read-only mode.
		epname = MainActivity.epname;// 获取操作员名
		String qxpublic = MainActivity.qxpublic;// 获取是否分店,是否入库
		// Only the single digit at index 13 is parsed; for example a '1' there sets
		// param_check_house to 1. If qxpublic is empty the field stays 0, and the balance query
		// never sends houseid.
		if (!TextUtils.isEmpty(qxpublic)) {
			param_check_house = Integer.parseInt(String.valueOf(qxpublic
					.charAt(13)));// 1:入库,0:不入库
		}
		intent = getIntent();
		id = intent.getStringExtra("id");
		noteno = intent.getStringExtra("noteno");
		// Falls back to 1 when the caller passes no position.
		position = intent.getIntExtra("position", 1);
		// The note is loaded once per activity creation.
		new MyTask().execute();
	}

	// 查询当前单据的数据
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Paycurr>> {

		@Override
		protected void onPostExecute(ArrayList<Paycurr> result) {
			// With a null result only the dialog is dismissed, and the form stays unbound.
			super.onPostExecute(result);
			if (dialog != null &
					dialog.isShowing()) {
				dialog.dismiss();// 取消加载框
			}
			if (result != null) {
				// 状态为1时 或 制单人和操作员不同，则显示浏览界面
				if (statetag == 0 && epname.equals(lastop)) {
					initView();
				} else if (statetag == 1 || !epname.equals(lastop)) {
					initView2();
				}
				if (statetag == 1) {// 如果单据锁定状态为1
					// Only submitted notes can be printed, so the print parameters are fetched
					// only here; the popup later uses them to pick a local or background print
					// row.
					new GetPrintParamsTask().execute();// 获取打印的相关参数
				}
				notenoTxt.setText(result.get(0).getNoteno());
				houseNameTxt.setText(houseName);
				dateTxt.setText(result.get(0).getNotedate());
				handnoTxt.setText(result.get(0).getHandno());
				provnameTxt.setText(result.get(0).getProvname());
				currTxt.setText(result.get(0).getCurr());
				remarkTxt.setText(result.get(0).getRemark());
				// A payid of "0" marks a discount (折让) payment. The picker button is hidden and
				// the label is fixed, and initView also leaves that button without a listener.
				if ("0".equals(payid)) {
					cgBtn.setVisibility(View.GONE);
					paynameTxt.setText("<折让>");
				} else {
					paynameTxt.setText(result.get(0).getPayname());
				}
				// The balance query needs a supplier id, so it is skipped when the loaded note has
				// none.
				if (!TextUtils.isEmpty(providid)) {
					new BalcurrTask().execute();// 获取累计欠款
				}
			}
		}

		@Override
		protected ArrayList<Paycurr> doInBackground( String... params) {
			// This runs on a worker thread; showProgressBar posts the dialog work to the UI
			// thread.
			showProgressBar();// 显示进度圈
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				jsonObject.put("id", id);
				jsonObject
						.put("fieldlist",
								"a.id,a.noteno,a.notedate,a.handno,b.provname,b.provid,c.payname,a.payid,a.curr,a.remark,a.statetag,a.lastop,d.houseid,d.housename");
				String response = HttpUtils
						.doPost("getpaycurrbyid", jsonObject,0);
				JSONObject json = new JSONObject(response);
				// The total is compared as text; a JSON number 1 is read by getString as "1" as
				// well.
				String total = json.getString("total");
				if (total.equals("1")) {
					JSONArray arry = json.getJSONArray("rows");
					// Each row overwrites the shared fields and paycurr, so with several rows the
					// last row's values stay in the fields while the UI shows row 0.
					for (int i = 0; i < arry.length(); i++) {
						JSONObject obj = arry.getJSONObject(i);
						houseName = obj.getString("HOUSENAME");
						houseId = obj.getString("HOUSEID");
						noteno = obj.getString("NOTENO");
						id = obj.getString("ID");
						notedate = obj.getString("NOTEDATE");
						handno = obj.getString("HANDNO");
						providid = obj.getString("PROVID");
						provname = obj.getString("PROVNAME");
						payid = obj.getString("PAYID");
						payname = obj.getString("PAYNAME");
						curr = obj.getString("CURR");
						remark = obj.getString("REMARK");
						// STATETAG=1 表示单据已提交, 只能阅览
						statetag = obj.getInt("STATETAG");
						// 制单人与操作员不同时, 单据也只能阅览
						lastop = obj.getString("LASTOP");
						// isToday is stored in paycurr so the popup can offer revoke only for
						// today's notes.
						int isToday = obj.getInt("ISTODAY");
						paycurr = new Paycurr(id, noteno, notedate, handno,
								providid, provname, payid, payname, curr,
								remark, statetag,isToday);
						paycurr.setHouseName(houseName);
						list2.add(paycurr);
					}
					return list2;
				}

			} catch (Exception e) {
				// Any network or JSON failure ends here; the toast is posted to the UI thread, and
				// the task returns null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}

	@SuppressWarnings("deprecation")
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_option);
		title.setText("修改付款单");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
		optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
		provBtn = (ImageButton) findViewById(R.id.imgbtn_provname_pc_m);
		cgBtn = (ImageButton) findViewById(R.id.imgbtn_payno_pc_m);
		notenoTxt = (EditText) findViewById(R.id.txt_noteno_pc_m);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_pc_m);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_pc_m);
		provnameTxt = (EditText) findViewById(R.id.txt_provname_pc_m);
		paynameTxt = (EditText) findViewById(R.id.txt_payno_pc_m);
		currTxt = (FilterEdit) findViewById(R.id.txt_curr_pc_m);
		currTxt.setMaxLength(8);// 输入长度限制为8位
		remarkTxt = (EditText) findViewById(R.id.txt_remark_pc_m);
		saveBtn = (Button) findViewById(R.id.saveBtn_pc_m);
		commitBtn= (Button) findViewById(R.id.btn_pc_m_commit);
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		tv_ljqk = (TextView) findViewById(R.id.tv_ljqk);

		backBtn.setOnClickListener(this);
		provBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		optionBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		if (!"0".equals(payid)) {
			cgBtn.setOnClickListener(this);
		}
	}

	// 当档案锁定或制单人和操作员不同时 显示本界面
	/**
	 * 1.如果档案锁定, 不能修改, 只能阅览.
	 * 2.如果制单人与操作员不是同一个,只能阅览.
	 */
	@SuppressWarnings("deprecation")
	private void initView2() {
		// Binds the same widgets plus houseBtn, then hides or disables every editing control. Only
		// back and the options menu stay clickable, which leaves print, delete or revoke reachable
		// through the popup.
		title = (TextView) findViewById(R.id.tv_common_title_option);
		title.setText("浏览付款单");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
		optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
		provBtn = (ImageButton) findViewById(R.id.imgbtn_provname_pc_m);
		cgBtn = (ImageButton) findViewById(R.id.imgbtn_payno_pc_m);
		notenoTxt = (EditText) findViewById(R.id.txt_noteno_pc_m);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_pc_m);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_pc_m);
		provnameTxt = (EditText) findViewById(R.id.txt_provname_pc_m);
		paynameTxt = (EditText) findViewById(R.id.txt_payno_pc_m);
		currTxt = (FilterEdit) findViewById(R.id.txt_curr_pc_m);
		currTxt.setMaxLength(8);// 输入长度限制为8位
		remarkTxt = (EditText) findViewById(R.id.txt_remark_pc_m);
		saveBtn = (Button) findViewById(R.id.saveBtn_pc_m);
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		commitBtn= (Button) findViewById(R.id.btn_pc_m_commit);
		tv_ljqk = (TextView) findViewById(R.id.tv_ljqk);
		houseBtn = (ImageView) findViewById(R.id.imgbtn_housename_pc_m);
		backBtn.setOnClickListener(this);
		optionBtn.setOnClickListener(this);

		// 设置控件的可见性
		saveBtn.setVisibility(View.GONE);
		provBtn.setEnabled(false);
		commitBtn.setVisibility(View.GONE);
		commitBtn.setEnabled(false);
		provBtn.setVisibility(View.GONE);
		houseBtn.setVisibility(View.GONE);
		cgBtn.setEnabled(false);
		cgBtn.setVisibility(View.GONE);
		notenoTxt.setEnabled(false);
		dateTxt.setEnabled(false);
		handnoTxt.setEnabled(false);
		provnameTxt.setEnabled(false);
		houseBtn.setEnabled(false);
		paynameTxt.setEnabled(false);
		currTxt.setEnabled(false);
		remarkTxt.setEnabled(false);
	}

	// 返回上级页面，获取传回来的付款方式/供应商/仓库/打印机数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode, not requestCode: the pickers are all started with request 1
		// and the settings screen with 0, so the returned code identifies the source. Code 3 is
		// payment type, 32 is supplier, 4 is warehouse and 38 is printer settings.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 3:
			PayWay payway = (PayWay) data.getSerializableExtra("payway");
			// The new payid is kept only in memory; it is sent on the next save or commit.
			payid = payway.getId();
			payname = payway.getPayname();
			paynameTxt.setText(payname);
			break;
		case 32:
			Provide provid = (Provide) data.getSerializableExtra("provide");
			provname = provid.getProvname();
			providid = provid.getProvid();
			provnameTxt.setText(provname);
			if (!TextUtils.isEmpty(providid)) {
				// The balance depends on the supplier and, when param_check_house is 1, on the
				// warehouse, so changing either one re-queries it.
				new BalcurrTask().execute();// 获取累计欠款
			}
			break;
			// 获取打印机设置页面返回的参数
			case 38:
				ipstr = data.getStringExtra("ipstr");
				// port falls back to 0 if the extra is missing.
				port = data.getIntExtra("port", 0);
				prtid = data.getStringExtra("prtid");
				break;
		case 4:
			WareHouse house = (WareHouse) data.getSerializableExtra("store");
			houseName = house.getHousename();
			houseId = house.getHouseid();
			houseNameTxt.setText(houseName);
			if (!TextUtils.isEmpty(providid)) {
				new BalcurrTask().execute();// 获取累计欠款
			}
			break;
		default:
			break;
		}
	}

	// 获取累计欠款 任务
	class BalcurrTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// A null result clears the label. Only a real value is stored in paycurr, so a print
			// still carries the last known balance.
			tv_ljqk.setText(result != null ? result : "");
			if (result != null) {
				paycurr.setBalcurr(result);// 将累计欠款传入
			}

		}

		@Override
		protected String doInBackground(String... params) {
			String json = null;
			showProgressBar();// 显示进度圈
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("provid", providid);
				String nowdate = dateTxt.getText().toString().trim();
				if (!TextUtils.isEmpty(nowdate)) {
					// Keeps the first ten characters; for example a "yyyy-MM-dd HH:mm" text
					// becomes "yyyy-MM-dd". A non-empty date shorter than ten characters throws
					// here and lands in the catch.
					nowdate = nowdate.substring(0, 10);
					jsonObject.put("nowdate", nowdate);// 当前日期
				}
				if (param_check_house == 1) {// 1:入库,0:不入库
					if (!TextUtils.isEmpty(houseId)) {
						jsonObject.put("houseid", houseId);
					}
				}
				String response = HttpUtils
						.doPost("getpaybal", jsonObject,0);
				JSONObject jsonobj = new JSONObject(response);
				// A server error is detected by searching the whole JSON text for "syserror". It
				// is shown in a prompt dialog, and json stays null.
				if (jsonobj.toString().contains("syserror")) {
					final String syserror = jsonobj.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(PaycurrModiActivity.this,
									"", "", syserror);
						}
					});
				} else {
					// When the reply has no CURR the task returns null, and the balance label
					// is cleared.
					if (response.contains("CURR")) {
						json = jsonobj.getString("CURR");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
					}
				});
			}
			return json;
		}

	}

	/* 监听点击事件 */
	@Override
	public void onClick(View v) {
		// One handler serves both the screen buttons and the popup rows, told apart by view id.
		switch (v.getId()) {

		// 获取仓库列表
		case R.id.txt_housename_pc_a:
			// The intent field is reused for every navigation; only the intent sent last is kept.
			intent = new Intent(PaycurrModiActivity.this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgbtn_provname_pc_m:// 供应商查询
			intent = new Intent();
			intent.setClass(PaycurrModiActivity.this, ProvideHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgbtn_payno_pc_m:// 付款方式查询
			intent = new Intent(PaycurrModiActivity.this, PaywayHelpActivity.class);
			intent.putExtra("TAG", 10);
			startActivityForResult(intent, 1);
			break;
		// 更新保存单据
		case R.id.saveBtn_pc_m:
			noteno = notenoTxt.getText().toString();
			notedate = dateTxt.getText().toString();
			// The hand number has its ends trimmed and all inner spaces removed before saving.
			handno = handnoTxt.getText().toString().trim().replace(" ", "");
			provname = provnameTxt.getText().toString();
			payname = paynameTxt.getText().toString();
			curr = currTxt.getText().toString();
			remark = remarkTxt.getText().toString().trim();
			String curr = currTxt.getText().toString();
			// The amount check compares the raw text only: empty is rejected, and exactly "0" is
			// rejected and cleared. Text such as "0.00" is not equal to "0", so it passes through
			// to the server.
			if (TextUtils.isEmpty(curr)) {
				Toast.makeText(getApplicationContext(), "金额不能为空",
						Toast.LENGTH_SHORT).show();
				currTxt.setFocusable(true);
				currTxt.setFocusableInTouchMode(true);
				currTxt.requestFocus();//获取焦点 光标出现
			} else if (curr.equals("0")) {
				Toast.makeText(getApplicationContext(), "金额不能为0",
						Toast.LENGTH_SHORT).show();
				currTxt.setText("");
				currTxt.setFocusable(true);
				currTxt.setFocusableInTouchMode(true);
				currTxt.requestFocus();//获取焦点 光标出现
			} else {
				// The supplier is checked only after the amount is accepted, so only one toast
				// appears per tap.
				if (TextUtils.isEmpty(provnameTxt.getText().toString())) {
					Toast.makeText(PaycurrModiActivity.this, "供应商不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// The argument becomes the request's statetag: "0" saves the note and keeps it
					// editable, while commit sends "1".
					new ModifyTask().execute("0");
				}
			}
			break;
		case R.id.btn_pc_m_commit:
			// Commit asks for confirmation, because a note with statetag 1 reopens read-only and
			// its popup hides delete.
			AlertDialog.Builder builder = new AlertDialog.Builder(PaycurrModiActivity.this);
			builder.setMessage("单据提交后禁止修改及删除,是否继续提交?");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new ModifyTask().execute("1");
						}

					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		case R.id.img_common_back_option:
			onBackPressed();// 返回上级页面，关闭本页面
			break;
		case R.id.img_common_options_option:
			// getPopuWindow builds the popup on first use, or refreshes its print rows afterwards;
			// it is then anchored under the options button.
			getPopuWindow();
			mPopupWindow.showAsDropDown(v, 0, 0);
			break;
		// 删除单据
		case R.id.re_shanchu:
			mPopupWindow.dismiss();
			new AlertDialog.Builder(PaycurrModiActivity.this)
					.setMessage("单据删除后不能回复,是否继续?").setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletion runs only after the confirmation dialog's positive
									// button.
									new DeleteTask().execute();

								}
							}).show();
			break;
		case R.id.re_dayin:// 使用系统默认蓝牙打印
				mPopupWindow.dismiss();
				// Below API 18 (JELLY_BEAN_MR2) the MinScanBluetoothActivity screen is used,
				// otherwise ScanBluetoothActivity. Both get the same TAG and the current paycurr.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
					intent = new Intent();
					intent.setClass(PaycurrModiActivity.this, MinScanBluetoothActivity.class);
					intent.putExtra("TAG", 2000);
					intent.putExtra("PAYCURR", paycurr);
					startActivity(intent);
				} else {
					intent = new Intent();
					intent.setClass(PaycurrModiActivity.this, ScanBluetoothActivity.class);
					intent.putExtra("TAG", 2000);
					intent.putExtra("PAYCURR", paycurr);
					startActivity(intent);
				}
			break;
			// 点击进入设置打印机页面
			case R.id.re_note_settingprinter:
				mPopupWindow.dismiss();
				// This local intent hides the field of the same name inside this case only. The
				// settings screen returns its values through result code 38.
				Intent intent=new Intent(PaycurrModiActivity.this, SettingPrinterActivity.class);
				intent.putExtra("PROGID", PROGID);
				startActivityForResult(intent, 0);
				break;

			case R.id.re_bgprint:// 使用后台打印
				mPopupWindow.dismiss();
				// If MainActivity.prtserip is empty, printing always goes through the server task.
				// Otherwise a known printer IP sends directly through BgPrintUtil with prtid and
				// houseId, and without an IP it falls back to the server task.
				if (TextUtils.isEmpty(MainActivity.prtserip)) {
					new BackgroudPrintTask().execute();//调用接口添加服务器端后台打印
				} else {
					if(!TextUtils.isEmpty(ipstr)){
						BgPrintUtil bgPrintUtil=new BgPrintUtil(this,Integer.parseInt(PROGID),noteno,prtid,houseId);
						bgPrintUtil.sendDataToBgPrinter();
					}else{
						new BackgroudPrintTask().execute();//调用接口添加服务器端后台打印
					}
				}
				break;
		case R.id.re_revoke:
			mPopupWindow.dismiss();
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setMessage("是否确定撤单?");
			builder2.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Setting tag to 2 makes ModifyTask call the cancel endpoint. The "0"
							// argument has no effect there, because statetag is added only in the
							// update branch.
							tag = 2;
							new ModifyTask().execute("0");
						}

					});
			builder2.setNegativeButton("取消", null);
			builder2.create().show();
			break;
		default:
			break;
		}
	}

	// 删除单据任务
	class DeleteTask extends AsyncTask<String, List<String>, String> {

		// 请求完成后的影藏进度框的操作
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// LoadingDialog.setLoadingDialogDismiss hides the shared progress dialog once the
			// request finishes.
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();// 显示进度圈
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				String response = HttpUtils.doPost("delpaycurrbyid", jsonObject,0);
				JSONObject jsonobj = new JSONObject(response);
				if (jsonobj.toString().contains("syserror")) {
					final String syserror = jsonobj.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(PaycurrModiActivity.this,
									 "", "",  syserror);
						}
					});
				} else {
					int result = jsonobj.getInt("result");
					final String msg = jsonobj.getString("msg");
					if (result == 1) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(PaycurrModiActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
						intent = new Intent();
						intent.putExtra("position", position);
						setResult(7, intent);
						finish();
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(PaycurrModiActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}

	// 更新或撤单单据任务
	class ModifyTask extends AsyncTask<String, List<String>, String> {

		// 请求完成后的影藏进度框的操作
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();// 显示进度圈
			try {
				JSONObject jsonObject = new JSONObject();
				String url = null;
				jsonObject.put("flyang", "20150107");
				// noteno and id go into the request before the form is re-read below, so the
				// request carries the values loaded by MyTask. The re-read values only shape the
				// Paycurr returned to the caller.
				jsonObject.put("noteno", noteno);
				jsonObject.put("id", id);
				// In the update branch (tag 1) the editable fields are re-read so that both save
				// and commit send what is on screen.
				if(tag ==1){		
					url = "updatepaycurrbyid";
					noteno = notenoTxt.getText().toString();
					handno = handnoTxt.getText().toString();
					provname = provnameTxt.getText().toString();
					payname = paynameTxt.getText().toString();
					curr = currTxt.getText().toString();
					remark = remarkTxt.getText().toString();
					jsonObject.put("handno", handno);
					// notedate is re-read from the form only by the save button's handler, so a
					// commit sends the value that MyTask loaded.
					jsonObject.put("notedate", notedate);
					jsonObject.put("provid", providid);
					jsonObject.put("payid", payid);
					jsonObject.put("curr",curr);
					jsonObject.put("remark",remark);
					jsonObject.put("statetag",params[0]);
					jsonObject.put("houseid",houseId);
					// A discount note (payid "0") adds fs = 1 to the update request.
					if ("0".equals(payid)) {
						jsonObject.put("fs", 1);//付款类型为折让时
					}
				}else if(tag ==2){
					url = "paycurrcancel";
				}
				
				String response = HttpUtils.doPost(url, jsonObject,0);
				JSONObject jsonobj = new JSONObject(response);
				if (jsonobj.toString().contains("syserror")) {
					final String syserror = jsonobj.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(PaycurrModiActivity.this,
									 "", "",  syserror);
						}
					});
				} else {
					// result 1 means success; any other value shows the server's msg and keeps the
					// screen open.
					int result = jsonobj.getInt("result");
					final String msg = jsonobj.getString("msg");
					if (result == 1) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(PaycurrModiActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
						// When the operator is the note's maker, code 6 returns a summary Paycurr
						// with the new statetag so the caller can update the row. Otherwise code 7
						// returns only the position, the same code that delete uses.
						if (lastop.equals(epname)) {
							intent = new Intent();
							// Keeps at most the first 11 characters of the date.
							notedate = notedate.substring(0, Math.min(11, notedate.length()));
							paycurr = new Paycurr(id, noteno, notedate,
									provname, payname, curr, Integer
											.parseInt(params[0]), epname);
							intent.putExtra("paycurr", paycurr);
							intent.putExtra("position", position);
							setResult(6, intent);//返回到全部付款单界面即上一级界面
						}else{
							intent = new Intent();
							intent.putExtra("position", position);
							setResult(7, intent);//返回到全部付款单界面即上一级界面
						}
						finish();//关闭当前界面
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(PaycurrModiActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}
/***
 * 填充popupWindow
 */
	private void getPopuWindow() {
		// On later opens only the print rows are refreshed, because the print mode may have been
		// stored after the popup was first built. An already showing popup is dismissed before it
		// is shown again.
		if (mPopupWindow != null) {
			getPrintWay();//刷新当前PopupWindow显示样式
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}

/***
 * 初始化popupWindow中的数据
 */
	private void initPopupWindow() {
		// Inflates the menu and sets its rows' visibility. For a submitted note, delete is hidden,
		// background print and printer settings are shown, and revoke appears only with the
		// permission from CommonUtils.judgePermission and an isToday value of 1. For an editable
		// note, local print is hidden, and delete is hidden unless the operator made the note.
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window_zn, null);
		mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A focusable popup with a transparent background drawable is dismissed by touches outside
		// it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		re_print = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
		re_bgprint= (RelativeLayout) popupWindow.findViewById(R.id.re_bgprint);
		re_delete = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
		re_revoke= (RelativeLayout) popupWindow.findViewById(R.id.re_revoke);
		re_setprinter= (RelativeLayout) popupWindow.findViewById(R.id.re_note_settingprinter);
		re_delete.setOnClickListener(this);
		re_print.setOnClickListener(this);
		re_revoke.setOnClickListener(this);
		re_bgprint.setOnClickListener(this);
		re_setprinter.setOnClickListener(this);
		//statetag=1 表示单据已提交
		if (statetag == 1) {
			re_delete.setVisibility(View.GONE);
			//判断权限
			if (CommonUtils.judgePermission()) {
				//判断是否为今日单据？
				if(paycurr.getIsToday()==1){
					re_revoke.setVisibility(View.VISIBLE);
				}
			}
			re_bgprint.setVisibility(View.VISIBLE);
			re_setprinter.setVisibility(View.VISIBLE);
			getPrintWay();
		} else {
			re_print.setVisibility(View.GONE);
			if (!epname.equals(lastop)) {
				re_delete.setVisibility(View.GONE);
			}
		}
	}
	
/***
 * 获取当前打印模式
 */
	public void getPrintWay() {
		// Applies only to submitted notes. When sp is still null, the field printWay keeps its
		// previous value, which starts at 0 (local Bluetooth). A value of 0 shows the local print
		// row; any other value shows the background row.
		if (statetag == 1) {
			if (sp != null) {
				printWay = sp.getInt("PrintClass", 0);
			}
			if (printWay == 0) {
				re_print.setVisibility(View.VISIBLE);// 使用本地打印
				re_bgprint.setVisibility(View.GONE);
			} else {
				re_bgprint.setVisibility(View.VISIBLE);// 使用后台打印
				re_print.setVisibility(View.GONE);
			}
		}
	}
	/***
	 * 异步获取打印时的相关信息
	 * **/
	 private class GetPrintParamsTask extends AsyncTask<String,Void,String>{

		 @Override
		 protected void onPostExecute(String result) {
			 super.onPostExecute(result);
			 LoadingDialog.setLoadingDialogDismiss(dialog);
			 // This local variable hides the field; the field changes only when getPrintWay reads
			 // the stored preference back.
			 int printWay;
			 if(result!=null){
				 // A string shorter than three characters means mode 0. For example, "001" gives
				 // the digit '1' at index 2, so printWay becomes 1 and the background print row is
				 // shown.
				 if(result.length()<3){
					 printWay=0;//默认为蓝牙打印
				 }else {
					 printWay=Integer.parseInt(String.valueOf(result.charAt(2)));
				 }
				 sp =getSharedPreferences(PROGID,Context.MODE_PRIVATE);
				 SharedPreferences.Editor et = sp.edit();

				 // 以key-value的形式添加数据
				 et.putInt("PrintClass", printWay);
				 et.commit();
			 }

		 }

		 @Override
		 protected String doInBackground(String... strings) {
			 showProgressBar();
			 try {
				 JSONObject jsonObject = new JSONObject();
				 jsonObject.put("flyang", "20150107");
				 jsonObject.put("progid", PROGID);
				 if(PROGID.equals("1201")||PROGID.equals("1302")||PROGID.equals("1303")){
					 jsonObject.put("houseid",houseId);
				 }
				 String response = HttpUtils.doPost("getprintcs", jsonObject,0);
				 JSONObject json = new JSONObject(response);
				 if (!json.has("syserror")) {
					 int total = json.getInt("result");
					 if (total > 0) {
						prtid=json.getString("PRTID");
						ipstr = json.getString("IPSTR");
					    String str = json.getString("PORT");
						// An empty or literal "null" PORT becomes 0 so the parseInt call succeeds.
						if (TextUtils.isEmpty(str) || "null".equals(str)) {
							str = "0";
						}
						port = Integer.parseInt(str);
						String XXX = json.getString("XXX");
						// An empty XXX becomes "000", which gives print mode 0.
						if (TextUtils.isEmpty(XXX)) {
							XXX = "000";
						}
						return XXX;
					 } else {
						 return null;
					 }
				 } else {
					 final String syserror = json.getString("syserror");
					 runOnUiThread(new Runnable() {
						 public void run() {
							 ShowDialog.showPromptDialog(PaycurrModiActivity.this,"", "", syserror);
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
	/***
	 * 后台打印任务，表示将要打印的数据交给服务器管理，由服务器主动进行数据打印
	 * 
	 */
	private class BackgroudPrintTask extends
			AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();// 显示进度圈
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", PROGID);
				jsonObject.put("houseid", houseId);
				jsonObject.put("noteid", id);
				jsonObject.put("noteno", noteno);
				jsonObject.put("lastop", epname);
				String response = HttpUtils.doPost("addbackprint",
						jsonObject,0);
				final JSONObject jsonobj = new JSONObject(response);
				if (jsonobj.toString().contains("syserror")) {
					final String syserror = jsonobj.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(PaycurrModiActivity.this,
									"", "", syserror);
						}
					});
				} else {
					int result = jsonobj.getInt("result");
					final String msg = jsonobj.getString("msg");
					if (result == 1) {// 此处为1则添加打印成功
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(PaycurrModiActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(PaycurrModiActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(PaycurrModiActivity.this, "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}
	/**
	 * 添加显示圈
	 */
	private void showProgressBar() {
		// Every task calls this from its worker thread, so the work is posted to the UI thread.
		// The one shared dialog is created on first use and re-shown if hidden, so overlapping
		// tasks share one spinner, and the first task to finish dismisses it.
		runOnUiThread(new Runnable() {
			public void run() {
				if(dialog == null){
					dialog = LoadingDialog.getLoadingDialog(PaycurrModiActivity.this);
					dialog.show();
				}else{
					if(!dialog.isShowing()){
						dialog.show();
					}
				}
			}
		});
	}

}
