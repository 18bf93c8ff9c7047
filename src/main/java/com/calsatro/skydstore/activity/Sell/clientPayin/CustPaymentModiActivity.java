/*
 * Loads one customer payment note from the server by its note number, then shows it as an editable
 * form or as a read-only view. The choice depends on the server's posted flag and on whether the
 * last operator matches the logged-in employee. MyTask fills the shared string fields and the
 * incomecurr object, and those values feed the form. The other tasks send the same fields back to
 * save, submit, cancel, delete, print or fetch the customer's running balance. Helper screens
 * report picks through onActivityResult, and the caller learns the outcome through result code 5
 * or 6 together with the list position it passed in.
 */
package com.calsatro.skydstore.activity.Sell.clientPayin;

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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.EmplhelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MinScanBluetoothActivity;
import com.calsatro.skydstore.activity.PaywayHelpActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.activity.SettingPrinterActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Incomecurr;
import com.calsatro.skydstore.domain.PayWay;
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

/**
 * 客户缴款单修改页面
 */
public class CustPaymentModiActivity extends BaseActivity {
	// 客户缴款单的程序id
	private static final String PROGID = "1610";
	// 返回键
	private ImageButton backBtn;
	// 标题
	private TextView title;
	// 选项菜单按钮
	private ImageButton optionBtn;
	// 保存按钮
	private Button saveBtn;
	/**
	 * Form fields; which of them are editable depends on whether initView or initView2 bound them.
	 */
	private EditText remarkTxt,houseNameTxt;
	private EditText custnameTxt,paynameTxt, notenoTxt, dateTxt, handnoTxt;
	private FilterEdit currTxt;
	//已累计欠款
	private TextView tv_ljqk;
	/**
	 * Login context copied from MainActivity's static fields in onCreate; epname is also compared
	 * with lastop to decide edit rights.
	 */
	private String accid, accname, epname;
	private String id;
	/**
	 * Note values; MyTask fills them from the server row and ModiTask rereads several of them from
	 * the form before sending.
	 */
	private String noteno, notedate, handno, custname, payname, curr, remark;
	/**
	 * Server ids for the chosen customer and payment method; these ids, not the displayed names,
	 * are what ModiTask sends.
	 */
	private String custid, payid;
	private ImageButton custnameBtn,paynameBtn;
	private Intent intent;
	private Dialog dialog;
	private String epid, levelId, houseId, houseName;
	// 返回码
	private String code, msg;
	/**
	 * The loaded note; the same object is passed to the Bluetooth print screen and gets its
	 * balance set by BalcurrTask.
	 */
	private Incomecurr incomecurr;
	/**
	 * Operator who last saved the note, from the LASTOP column; it must be loaded before
	 * initPopupWindow or ModiTask compare it with epname.
	 */
	private String lastop;
	/**
	 * List position received from the caller and handed back unchanged in every result intent so
	 * the caller can update that row.
	 */
	private int position, isToday;
	/**
	 * 0 means not posted and 1 means posted; the intent's value is replaced by the server's
	 * STATETAG once MyTask parses the row.
	 */
	private int statetag;

	/** 选项框状态的控件id */
	private RelativeLayout re_print, re_delete, re_revoke, re_bgprint, re_setprinter;
	/** 选项框 */
	private PopupWindow mPopupWindow;
	/**
	 * Preferences named after PROGID; null until GetPrintParamsTask has stored a print mode, so
	 * getPrintWay keeps the previous printWay until then.
	 */
	private SharedPreferences sp;
	// 打印方式
	private int printWay;
	/**
	 * Printer id, address and port, set by GetPrintParamsTask or by the printer settings screen
	 * through result code 38.
	 */
	private String prtid;
	private String ipstr;
	private int port;
	// 提交按钮
	private Button btn_commit;
	/**
	 * Chooses ModiTask's request: 1 sends the full update, 2 sends the cancel request; once the
	 * cancel dialog sets it to 2 it stays 2 for this screen.
	 */
	private int tag = 1;
	// 客户缴款单列表
	ArrayList<Incomecurr> list2 = new ArrayList<Incomecurr>();
	// 是否开启制单仓库合控制操作仓库
	private int param_check_house;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incomecurr_modi);
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//获取登录信息
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		houseId = MainActivity.houseid;
		houseName = MainActivity.housename;
		levelId = MainActivity.levelid;
		//权限
		String qxpublic = MainActivity.qxpublic;
		// The permission string is read at index 13 as a single digit; when that digit is 1,
		// BalcurrTask adds the house id to the balance query.
		if (!TextUtils.isEmpty(qxpublic)) {
			param_check_house = Integer.parseInt(String.valueOf(qxpublic.charAt(13)));
		}
		// 获取客户缴款单
		getPaycurrId();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_option);
		title.setText("修改客户缴款");

		optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
		// 客户、结算按钮
		custnameBtn = (ImageButton) findViewById(R.id.imgbtn_custname_ic_m);
		paynameBtn = (ImageButton) findViewById(R.id.imgbtn_payname_ic_m);

		notenoTxt = (EditText) findViewById(R.id.txt_noteno_ic_m);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_ic_m);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_ic_m);

		custnameTxt = (EditText) findViewById(R.id.txt_custname_ic_m);
		paynameTxt = (EditText) findViewById(R.id.txt_payname_ic_m);
		currTxt = (FilterEdit) findViewById(R.id.txt_curr_ic_m);
		currTxt.setMaxLength(8);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_ic_m);
		// 保存按钮事件绑定
		saveBtn = (Button) findViewById(R.id.saveBtn_ic_m);
		//选择仓库
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		//提交按钮
		btn_commit = (Button) findViewById(R.id.btn_ic_m_commit);
		tv_ljqk = (TextView) findViewById(R.id.tv_ljqk);
		//隐藏经手人的
		RelativeLayout rlyt_handman = (RelativeLayout) findViewById(R.id.rlyt_handman);
		rlyt_handman.setVisibility(View.GONE);
		
		backBtn.setOnClickListener(this);
		custnameBtn.setOnClickListener(this);
		paynameBtn.setOnClickListener(this);

		saveBtn.setOnClickListener(this);
		optionBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	/**
	 * 初始化控件2
	 */
	private void initView2() {
		title = (TextView) findViewById(R.id.tv_common_title_option);
		title.setText("浏览客户缴款");

		optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
		// 客户、结算按钮
		custnameBtn = (ImageButton) findViewById(R.id.imgbtn_custname_ic_m);
		custnameBtn.setVisibility(View.GONE);
		paynameBtn = (ImageButton) findViewById(R.id.imgbtn_payname_ic_m);
		paynameBtn.setVisibility(View.GONE);

		notenoTxt = (EditText) findViewById(R.id.txt_noteno_ic_m);
		notenoTxt.setEnabled(false);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_ic_m);
		dateTxt.setEnabled(false);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_ic_m);
		handnoTxt.setEnabled(false);

		custnameTxt = (EditText) findViewById(R.id.txt_custname_ic_m);
		custnameTxt.setEnabled(false);
		//选择仓库
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		houseNameTxt.setEnabled(false);
		
		paynameTxt = (EditText) findViewById(R.id.txt_payname_ic_m);
		paynameTxt.setEnabled(false);
		currTxt = (FilterEdit) findViewById(R.id.txt_curr_ic_m);
		currTxt.setMaxLength(8);
		currTxt.setEnabled(false);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_ic_m);
		remarkTxt.setEnabled(false);
		// 保存按钮事件绑定
		saveBtn = (Button) findViewById(R.id.saveBtn_ic_m);
		saveBtn.setVisibility(View.GONE);
		//提交按钮
		btn_commit = (Button) findViewById(R.id.btn_ic_m_commit);
		btn_commit.setVisibility(View.GONE);
		tv_ljqk = (TextView) findViewById(R.id.tv_ljqk);
		
		//隐藏经手人的
		RelativeLayout rlyt_handman = (RelativeLayout) findViewById(R.id.rlyt_handman);
		rlyt_handman.setVisibility(View.GONE);
		
		backBtn.setOnClickListener(this);

		optionBtn.setOnClickListener(this);
	}

	/**
	 * Builds the options window on its first use. Later calls only refresh which print entry is
	 * visible and close the window if it is open, so the show call that follows always starts from
	 * a closed window.
	 */
	private void getPopuWindow() {
		if (null != mPopupWindow) {
			getPrintWay();
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}

	/**
	 * 选项框
	 */
	private void initPopupWindow() {
		// 获取自定义布局文件popup_window_zn.xml的视图
		View popupWindow_view = LayoutInflater.from(CustPaymentModiActivity.this).inflate(R.layout.popup_window_zn, null, false);
		// 创建PopupWindow实例
		mPopupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// 点击其他地方消失
		mPopupWindow.setOutsideTouchable(true);
		// Focusable plus a transparent background lets a touch outside the window dismiss it.
		mPopupWindow.setFocusable(true);
		// 设置透明背景
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_print = (RelativeLayout) popupWindow_view.findViewById(R.id.re_dayin);
		re_delete = (RelativeLayout) popupWindow_view.findViewById(R.id.re_shanchu);
		re_revoke = (RelativeLayout) popupWindow_view.findViewById(R.id.re_revoke);
		re_bgprint = (RelativeLayout) popupWindow_view.findViewById(R.id.re_bgprint);
		re_setprinter = (RelativeLayout) popupWindow_view.findViewById(R.id.re_note_settingprinter);
		re_delete.setOnClickListener(this);
		re_print.setOnClickListener(this);
		re_revoke.setOnClickListener(this);
		re_bgprint.setOnClickListener(this);
		re_setprinter.setOnClickListener(this);
		// A posted note hides delete, shows cancel only when the permission check passes, and then
		// lets getPrintWay choose between Bluetooth print and server print.
		if (statetag == 1) {
			// 删除按钮不显示
			re_delete.setVisibility(View.GONE);
			// 已过账且有权限就显示撤消
			if (CommonUtils.judgePermission()) {
				re_revoke.setVisibility(View.VISIBLE);
			}
			re_bgprint.setVisibility(View.VISIBLE);
			re_setprinter.setVisibility(View.VISIBLE);
			getPrintWay();
		} else if (statetag == 0) {
			// 打印按钮不显示
			re_print.setVisibility(View.GONE);
			// For an unposted note, delete stays visible only to the employee who last saved it.
			if (!lastop.equals(epname)) {
				re_delete.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A stored PrintClass of 0 shows the Bluetooth print entry and any other value shows the
	 * server print entry. Example: a stored 1 hides re_print and shows re_bgprint. Nothing changes
	 * for unposted notes.
	 */
	public void getPrintWay() {
		if (statetag == 1) {
			if (sp != null) {
				printWay = sp.getInt("PrintClass", 0);
			}
			if (printWay == 0) {
				re_print.setVisibility(View.VISIBLE);
				re_bgprint.setVisibility(View.GONE);
			} else {
				re_bgprint.setVisibility(View.VISIBLE);
				re_print.setVisibility(View.GONE);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code set by each helper screen, not on the request code; the
		// customer, payment and house screens are all started with request code 1, so the result
		// code is what tells them apart.
		switch (resultCode) {
		case 31:
			// Result 31 carries the chosen customer; a new customer id changes the running
			// balance, so it is fetched again.
			Customer customer = (Customer) data.getSerializableExtra("customer");
			custname = customer.getCustname();
			custid = customer.getCustid();
			custnameTxt.setText(custname);
			// The balance query needs a customer id, so it is skipped while none is set.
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
			// A new house can change the balance when the house-check permission is on, so the
			// balance is refreshed as well.
			if (!TextUtils.isEmpty(custid)) {
				new BalcurrTask().execute();
			}
			break;
		case 38:
			// Result 38 returns printer details that the server print entry later uses to send
			// directly with BgPrintUtil.
			ipstr = data.getStringExtra("ipstr");
			port = data.getIntExtra("port", 0);
			prtid = data.getStringExtra("prtid");
			break;
		case R.id.re_note_settingprinter:
			mPopupWindow.dismiss();
			Intent intent = new Intent(this, SettingPrinterActivity.class);
			intent.putExtra("PROGID", PROGID);
			startActivity(intent);
			break;
		}
	}

	/** 页面控件的点击事件 */
	@Override
	public void onClick(View v) {
		// Read-only mode binds only back and options, so the other cases can fire only from the
		// editable layout or from the popup entries.
		switch (v.getId()) {
		// 选择仓库帮助窗体
		case R.id.txt_housename_pc_a:
			intent = new Intent(this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			intent.putExtra("accid", accid);
			// Every helper screen is started with request code 1, and onActivityResult relies on
			// each one returning a distinct result code.
			startActivityForResult(intent, 1);
			break;
		// 选择经手人
		case R.id.tv_handman:
			Intent it = new Intent(this, EmplhelpActivity.class);
			startActivityForResult(it, 10);
			break;
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		case R.id.img_common_options_option:
			// getPopuWindow must run first because it creates mPopupWindow on the first tap, and
			// the next line dereferences it.
			getPopuWindow();
			mPopupWindow.showAsDropDown(v, 0, 0);
			break;
		case R.id.imgbtn_custname_ic_m:
			intent = new Intent(this, CustomerHelpActivity.class);
			intent.putExtra("isVisible", true);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgbtn_payname_ic_m:
			intent = new Intent(this, PaywayHelpActivity.class);
			intent.putExtra("TAG", 10);
			startActivityForResult(intent, 1);
			break;
		// 保存按钮
		case R.id.saveBtn_ic_m:
			// Copies the form into the fields before validation; custid and payid are not read
			// from the form because they change only through the helper screens.
			notedate = dateTxt.getText().toString();
			handno = handnoTxt.getText().toString();
			curr = currTxt.getText().toString();
			remark = remarkTxt.getText().toString();
			custname = custnameTxt.getText().toString();
			if (custname.equals("")) {
				Toast.makeText(getApplicationContext(), "客户不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (currTxt.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "金额不能为空", Toast.LENGTH_SHORT).show();
				currTxt.setFocusable(true);
				currTxt.setFocusableInTouchMode(true);
				currTxt.requestFocus();
				return;
			}
			// The check compares the exact text "0", after the empty check has already passed.
			if (currTxt.getText().toString().equals("0")) {
				Toast.makeText(getApplicationContext(), "金额不能为0", Toast.LENGTH_SHORT).show();
				currTxt.setText("");
				currTxt.setFocusable(true);
				currTxt.setFocusableInTouchMode(true);
				currTxt.requestFocus();
				return;
			}
			if (paynameTxt.getText().toString().equals("")) {
				Toast.makeText(this, "结算方式不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// The argument "0" is sent as statetag, so saving keeps the note unposted; the commit
			// button sends "1" instead.
			new ModiTask().execute("0");
			break;
		// 删除按钮
		case R.id.re_shanchu:
			mPopupWindow.dismiss();
			new AlertDialog.Builder(this).setMessage("删除付款单后将数据无法恢复").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletion runs only after the user confirms, because the server call cannot
					// be undone.
					new DeleteTask().execute();
				}
			}).create().show();
			break;
		case R.id.re_dayin:
			// Android versions below 4.3 (API 18) use MinScanBluetoothActivity and newer ones use
			// ScanBluetoothActivity; both receive TAG 2003 and the loaded note to print.
			mPopupWindow.dismiss();
			// 按系统版本选择蓝牙扫描页面
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				intent = new Intent();
				intent.setClass(CustPaymentModiActivity.this, MinScanBluetoothActivity.class);
				intent.putExtra("TAG", 2003);
				intent.putExtra("INCOMECURR", incomecurr);
				startActivity(intent);
			} else {
				intent = new Intent();
				intent.setClass(CustPaymentModiActivity.this, ScanBluetoothActivity.class);
				intent.putExtra("TAG", 2003);
				intent.putExtra("INCOMECURR", incomecurr);
				startActivity(intent);
			}
			break;
		case R.id.re_note_settingprinter:
			mPopupWindow.dismiss();
			Intent intent = new Intent(this, SettingPrinterActivity.class);
			intent.putExtra("PROGID", PROGID);
			startActivityForResult(intent, 0);
			break;
		case R.id.re_bgprint:
			mPopupWindow.dismiss();
			if (!TextUtils.isEmpty(MainActivity.prtserip)) {
				// Printing goes straight to the printer through BgPrintUtil only when both a
				// print-server address and a printer address are known; otherwise the server is
				// asked to queue the print job.
				if (!TextUtils.isEmpty(ipstr)) {
					BgPrintUtil bg = new BgPrintUtil(this,Integer.parseInt(PROGID),noteno,prtid,houseId);
					bg.sendDataToBgPrinter();
				} else {
					new BackgroudPrintTask().execute();
				}
			} else {
				new BackgroudPrintTask().execute();
			}
			break;
		case R.id.re_revoke:
			mPopupWindow.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否确定撤单？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 撤单
					tag = 2;
					// ModiTask reads tag when it runs, so tag is set to 2 first to make it send
					// the cancel request rather than the full update.
					new ModiTask().execute("0");
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		//提交按钮
		case R.id.btn_ic_m_commit:
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setMessage("提交之后不能修改及删除,是否提交?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Submitting sends statetag "1"; the dialog warns that the note can't be
					// edited or deleted afterward.
					new ModiTask().execute("1");
				}
			});
			builder3.create().show();
			break;
		}
	}

	/**
	 * Reads what the list screen passed in and starts the load; nothing is bound to views until
	 * MyTask finishes.
	 */
	private void getPaycurrId() {
		intent = getIntent();
		id = intent.getStringExtra("id");
		noteno = intent.getStringExtra("noteno");
		// position defaults to 1 when the caller sends none; it is only echoed back in result
		// intents.
		position = intent.getIntExtra("position", 1);
		statetag = intent.getIntExtra("statetag", 0);
		// 根据单号获取客户缴款单
		new MyTask().execute();
	}

	/** 切换加载对话框 */
	private void showProgressBar() {
		// Toggles the loading dialog on the UI thread: it closes the dialog if one is showing and
		// otherwise opens a new one. Each task calls it from doInBackground to open the dialog and
		// closes it in onPostExecute.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				} else {
					dialog = LoadingDialog.getLoadingDialog(CustPaymentModiActivity.this);
					dialog.show();
				}
			}
		});
	}

	/** 获取打印方式 */
	private class GetPrintParamsTask extends AsyncTask<String, Void, String> {
		/**
		 * Stores the digit at index 2 of the returned string as PrintClass. Example: "001" gives
		 * 1, which selects server printing, and a string shorter than three characters gives 0. A
		 * null result, from an error or a zero result count, leaves the stored mode unchanged.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				int printWay;
				if (result.length() < 3) {
					printWay = 0;
				} else {
					printWay = Integer.parseInt((String.valueOf(result.charAt(2))));
				}
				// 把结果添加到共享文件
				sp = getSharedPreferences(PROGID, Context.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("PrintClass", printWay);
				et.commit();
			}
		}

		/**
		 * Asks the server for this program's print settings and keeps the printer id, address and
		 * port in the activity fields as a side effect.
		 */
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", PROGID);
				if ("1201".equals(PROGID) || "1302".equals(PROGID) || "1303".equals(PROGID)) {
					jsonObject.put("houseid", houseId);
				}
				String response = HttpUtils.doPost("getprintcs", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// 服务器异常
				if (!json.has("syserror")) {
					// 返回结果
					int total = json.getInt("result");
					if (total > 0) {
						prtid = json.getString("PRTID");
						ipstr = json.getString("IPSTR");
						String str = json.getString("PORT");
						// A missing or literal "null" port becomes 0 so that parseInt does not
						// throw.
						if (TextUtils.isEmpty(str) || "null".equals(str)) {
							str = "0";
						}
						port = Integer.parseInt(str);
						// 打印方式
						final String syserror = json.getString("XXX");
						// An empty XXX value becomes "000", which makes onPostExecute store print
						// mode 0.
						return TextUtils.isEmpty(syserror) ? "000" : syserror;
					}
				} else {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustPaymentModiActivity.this, "", "", syserror);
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
			return null;
		}
	}

	/** 服务器打印 */
	private class BackgroudPrintTask extends AsyncTask<String, List<String>, String> {
		/**
		 * Closes the loading dialog opened in doInBackground; no other action depends on the
		 * result.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
		}

		/**
		 * Asks the server to queue a print of this note, identified by note id, note number and
		 * house, and records the current employee as operator.
		 */
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", "1607");
				jsonObject.put("houseid", houseId);
				jsonObject.put("noteid", id);
				jsonObject.put("noteno", noteno);
				jsonObject.put("lastop", epname);
				String response = HttpUtils.doPost("addbackprint", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// 服务器异常
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustPaymentModiActivity.this, accid, accname, syserror);
						}
					});
				} else {
					// 返回结果
					int total = json.getInt("result");
					final String msg = json.getString("msg");
					// Whether result is 1 or not, the server's msg is shown as a toast.
					if (total == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CustPaymentModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CustPaymentModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CustPaymentModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * 获取已累计欠款
	 */
	class BalcurrTask extends AsyncTask<String, Void, String> {
		/**
		 * Shows the running balance and copies it into incomecurr so that a later Bluetooth print
		 * carries the new value. The dialog is closed only if it is still showing.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null result, from an error or a response without CURR, leaves the displayed
			// balance as it was.
			if (result != null) {
				tv_ljqk.setText(result);
				if(incomecurr != null){
					incomecurr.setBalcurr(result);
				}
			}
		}

		/**
		 * Posts the customer id, an optional house id and the note date to getincomebal, and
		 * returns the CURR value as text or null.
		 */
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			String balcurr = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("custid", custid);
				// The house filter is sent only when the permission digit is 1 and a house is set.
				if(param_check_house == 1 && !TextUtils.isEmpty(houseId)){
					jsonObject.put("houseid", houseId);
				}
				//取日期
				String nowdate = dateTxt.getText().toString().trim();
				// Only the first 10 characters of the note date are sent, so "2023-05-01 10:30" is
				// sent as "2023-05-01".
				if(!TextUtils.isEmpty(nowdate)){
					nowdate = nowdate.substring(0, 10);
					jsonObject.put("nowdate", nowdate);
				}
				String response = HttpUtils.doPost("getincomebal", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// 服务器异常:服务器出现的异常
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustPaymentModiActivity.this, accid, accname, syserror);
						}
					});
				} else if(response.contains("CURR")) {
					balcurr = json.getString("CURR");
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
			return balcurr;
		}

	}
	/**
	 * 删除客户缴款单
	 */
	private class DeleteTask extends AsyncTask<String, List<String>, String> {
		/**
		 * Closing the dialog goes through LoadingDialog's helper instead of calling dismiss
		 * directly.
		 */
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		/**
		 * Deletes the note by its number and id. On result "1" it returns code 6 with the list
		 * position, the same code ModiTask uses when only the position changes.
		 */
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				jsonObject.put("id", id);
				// The server's syserror or msg text is shown as is; only result "1" closes the
				// screen.
				String response = HttpUtils.doPost("delcustcurrbyid", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// 服务器异常:服务器出现的异常
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustPaymentModiActivity.this, accid, accname, syserror);
						}
					});
				} else {
					// 返回码
					String code = json.getString("result");
					final String msg = json.getString("msg");
					// The result code is compared as a string, so "1" is the only success value.
					if (code.equals("1")) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(CustPaymentModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
						// Only the position is returned, so the caller can remove that row from
						// its list.
						intent = new Intent();
						intent.putExtra("position", position);
						setResult(6, intent);
						finish();
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(CustPaymentModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
			}
			return null;
		}
	}

	/**
	 * 修改客户缴款单
	 */
	private class ModiTask extends AsyncTask<String, List<String>, String> {
		/**
		 * Runs whether the request succeeded or failed; on success the activity may already be
		 * finishing.
		 */
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		/**
		 * With tag 1 it posts the whole note to updatecustcurrbyid using params[0] as the new
		 * statetag; with tag 2 it posts only the note number to custcurrcancel. Every caller
		 * passes "0" or "1" as params[0], which the success path parses back into an int.
		 */
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				String url = null;
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// The form is read again here so the saved values match the form even when the
				// commit button skips the save button's checks.
				if (tag == 1) {
					// 全部修改客户缴款单
					url = "updatecustcurrbyid";
					notedate = dateTxt.getText().toString();
					handno = handnoTxt.getText().toString();
					curr = currTxt.getText().toString();
					remark = remarkTxt.getText().toString();
					jsonObject.put("accid", accid);
					jsonObject.put("id", id);
					jsonObject.put("noteno", noteno);
					jsonObject.put("lastop", epname);
					jsonObject.put("handno", handno);
					jsonObject.put("notedate", notedate);
					jsonObject.put("custid", custid);
					jsonObject.put("payid", payid);
					jsonObject.put("curr", curr);
					jsonObject.put("remark", remark);
					// "0" keeps the note as a draft and "1" posts it.
					jsonObject.put("statetag", params[0]);
					jsonObject.put("houseid", houseId);
				} else if (tag == 2) {
					// 撤单
					url = "custcurrcancel";
					// Cancellation identifies the note only by its number.
					jsonObject.put("noteno", noteno);
				}
				// Any tag other than 1 or 2 would leave url null; the code only ever sets tag to
				// those two values.
				String response = HttpUtils.doPost(url, jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// 服务器异常
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustPaymentModiActivity.this, accid, accname, syserror);
						}
					});
				} else {
					// 返回码
					code = json.getString("result");
					msg = json.getString("msg");
					// On success the activity finishes. Code 5 returns a rebuilt note built from
					// the current fields and the sent statetag, while code 6 returns only the
					// position.
					if (code.equals("1")) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(CustPaymentModiActivity.this, msg, Toast.LENGTH_LONG).show();
							}
						});
						// 最后操作人为当前登录人员时返回修改后的单据，否则只返回位置
						if (lastop.equals(epname)) {
							// lastop still holds the operator loaded by MyTask, so this branch is
							// taken when the current employee was the last one to save the note.
							intent = new Intent();
							// This keeps at most the first 11 characters. For "yyyy-MM-dd HH:mm"
							// it keeps "yyyy-MM-dd" plus the following space.
							notedate = notedate.substring(0, Math.min(11, notedate.length()));
							incomecurr = new Incomecurr(id, noteno, notedate, custname, payname, curr, Integer.parseInt(params[0]), epname);
							intent.putExtra("Incomecurr", incomecurr);
							intent.putExtra("position", position);
							setResult(5, intent);
						} else {
							// When another operator last saved the note, no note object is
							// returned.
							intent = new Intent();
							intent.putExtra("position", position);
							setResult(6, intent);
						}
						// finish is called only on success; a failed save or cancel keeps the
						// screen open with the server's message shown.
						finish();
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(CustPaymentModiActivity.this, msg, Toast.LENGTH_LONG).show();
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
			}
			return null;
		}
	}

	/**
	 * 根据单号获取客户缴款单
	 */
	class MyTask extends AsyncTask<String, List<String>, Incomecurr> {
		/**
		 * Builds the screen only after the note has loaded. A posted note, or one last saved by
		 * someone else, gets the read-only layout, and an unposted note of the current employee
		 * gets the editable layout. Views are bound here, so setText must come after initView or
		 * initView2.
		 */
		@Override
		protected void onPostExecute(Incomecurr result) {
			super.onPostExecute(result);
			if (dialog != null & dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null result, from an error or a total other than "1", leaves every view unbound
			// and the form empty.
			if (result != null) {
				// 0未过账 1已过账
				if (statetag == 1 || !lastop.equals(epname)) {
					// statetag and lastop here are the server values set in doInBackground, not
					// the ones passed in the intent.
					initView2();
				} else if (statetag == 0 && lastop.equals(epname)) {
					initView();
				}
				// 如果已过账则获取打印方式
				if (statetag == 1) {
					// The print mode is needed only for posted notes, because only posted notes
					// show print entries.
					new GetPrintParamsTask().execute();
				}
				// Views are filled from the returned object, while the house name comes from the
				// field set during parsing.
				notenoTxt.setText(result.getNoteno());
				dateTxt.setText(result.getNotedate());
				handnoTxt.setText(result.getHandno());
				custnameTxt.setText(result.getCustname());
				paynameTxt.setText(result.getPayname());
				currTxt.setText(result.getCurr());
				remarkTxt.setText(result.getRemark());

				houseNameTxt.setText(houseName);
				// custid was set from the server row, so the balance is fetched once a customer
				// exists.
				if (!TextUtils.isEmpty(custid)) {
					new BalcurrTask().execute();
				}
			}
		}

		/**
		 * Requests the note by account and note number, with an explicit column list, and parses
		 * it into the activity fields and a new Incomecurr object.
		 */
		@Override
		protected Incomecurr doInBackground(String... params) {
			showProgressBar();
			try {
				// The column list tells the server which joined columns to return; the upper-case
				// keys read below must match these columns.
				String fieldlist = "a.id,a.noteno,a.notedate,a.handno,b.custname,b.custid,c.payname,c.payid," + "a.curr,a.remark,a.statetag,a.lastop,d.houseid,d.housename";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("accid", accid);
				jsonObject.put("noteno", noteno);
				jsonObject.put("fieldlist", fieldlist);
				String response = HttpUtils.doPost("getcustcurrbyid", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// 服务器异常:服务器出现的异常
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustPaymentModiActivity.this, accid, accname, syserror);
						}
					});
				} else {
					// 总记录数
					String total = json.getString("total");
					// Exactly one matching note is required; any other total returns null.
					if (total.equals("1")) {
						// 返回的json数组
						JSONArray arry = json.getJSONArray("rows");
						// 解析返回的单据
						for (int i = 0; i < arry.length(); i++) {
							JSONObject obj = arry.getJSONObject(i);
							// These assignments overwrite the intent's note number and statetag
							// and set the ids that later saves and queries send.
							id = obj.getString("ID");
							houseName = obj.getString("HOUSENAME");
							houseId = obj.getString("HOUSEID");
							noteno = obj.getString("NOTENO");
							notedate = obj.getString("NOTEDATE");
							handno = obj.getString("HANDNO");
							custname = obj.getString("CUSTNAME");
							custid = obj.getString("CUSTID");
							payname = obj.getString("PAYNAME");
							payid = obj.getString("PAYID");
							curr = obj.getString("CURR");
							remark = obj.getString("REMARK");
							// STATETAG is parsed as an int, while the other columns are kept as
							// strings.
							statetag = obj.getInt("STATETAG");
							lastop = obj.getString("LASTOP");
							
							// isToday is passed as it stands, since nothing in this screen assigns
							// it.
							incomecurr = new Incomecurr(id, noteno, notedate, handno, custname, payname, curr, remark, statetag, isToday);
							incomecurr.setHouseName(houseName);
						}
						// With one row, the object built in the loop is what gets returned.
						return incomecurr;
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
			}
			return null;
		}
	}
}
