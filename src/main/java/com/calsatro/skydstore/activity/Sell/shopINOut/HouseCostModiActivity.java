/*
 * Screen for one store expense record: it loads the record from the server, then lets the user
 * edit, commit, revoke, delete or print it. onCreate reads the record id and note number from the
 * launching intent and starts MyTask. MyTask fills the activity's fields and then chooses the
 * editable or the read-only layout. Picker screens send their choices back through
 * onActivityResult, which overwrites the same fields that ModifyTask later posts. ModifyTask and
 * DeleteTask post to the server and, on success, finish the screen with result code 4 (updated
 * record) or 5 (list position).
 */
package com.calsatro.skydstore.activity.Sell.shopINOut;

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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.ChargesHelpActivity;
import com.calsatro.skydstore.activity.DepartMentHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MinScanBluetoothActivity;
import com.calsatro.skydstore.activity.PaywayHelpActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Paycost;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * The same fields hold the fetched record, the picker results and the form text, so the order of
 * the flow matters: fetch first, then pick, then save.
 */
public class HouseCostModiActivity extends BaseActivity {
	private EditText notenoTxt, dateTxt, handnoTxt, cgnameTxt, houseNameTxt, currTxt, remarkTxt;
	private Button saveBtn, commitBtn;
	private ImageButton backBtn, cgBtn, optionBtn;
	private RadioButton r1, r2;
	private RadioGroup paymentWayGroup;
	private TextView title, tv_department;
	private RelativeLayout re_department, re_revoke, re_print, re_delete, paymentWayLayout, jiesuanfangshiLayout;
	/**
	 * lastop is the last operator from the server. It is compared with epname, the logged-in user,
	 * to decide whether this user may edit or delete the record.
	 */
	private String id, noteno, notedate, houseName, houseId, cgname, curr, handno, remark, cgid, 
	lastop, dptid;
	/**
	 * statetag is 0 while the record can still be changed and 1 once committed. fs is 1 for an
	 * expense and 0 for income, and the server value replaces it during the fetch. position
	 * defaults to 1 and is only handed back to the caller.
	 */
	private int statetag, position, isToday, fs = 1;
	/**
	 * 1 makes ModifyTask send an update; the revoke menu sets it to 2 so the next ModifyTask sends
	 * a cancel instead.
	 */
	private int tag=1;
	private PopupWindow mPopupWindow;
	private Paycost paycost;
	private Intent intent;
	/**
	 * Result code that DepartMentHelpActivity is expected to return. onActivityResult switches on
	 * result codes, not request codes.
	 */
	private static final int RESULTCODE_DEPARTMENT = 7;
	private ImageView iv_department;
	private String epname;
	private Dialog dialog;
	private TextView tv_payway;

	private String payName;
	private String payId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paycost_modi);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// No views are bound here; the layout-specific binding happens only after MyTask has
		// fetched the record's state.
		getPaycostid();
	}

	private void getPaycostid() {
		epname = MainActivity.epname;
		intent = getIntent();
		id = intent.getStringExtra("id");
		noteno = intent.getStringExtra("noteno");
		position = intent.getIntExtra("position", 1);
		statetag= intent.getIntExtra("statetag", 0);
		// Runs the fetch off the UI thread. Any view access must wait for onPostExecute, where
		// initView or initView2 binds the widgets.
		new MyTask().execute();
	}
	
	// 判断statetag为0(未过账)显示的布局
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_option);
		title.setText("修改店铺费用");
		// relativeLayout5 is hidden in both layouts; it is not used on this screen.
		RelativeLayout re = (RelativeLayout) findViewById(R.id.relativeLayout5);
		re.setVisibility(View.GONE);
		optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);

		notenoTxt = (EditText) findViewById(R.id.txt_noteno_pco_m);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
		cgBtn = (ImageButton) findViewById(R.id.imgbtn_charges_pco_m);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_pco_m);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_pco_m);
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		cgnameTxt = (EditText) findViewById(R.id.txt_charges_pco_m);
		currTxt = (EditText) findViewById(R.id.txt_curr_pco_m);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_pco_m);
		saveBtn = (Button) findViewById(R.id.saveBtn_pco_m);
		commitBtn = (Button) findViewById(R.id.btn_pco_m_commit);
		paymentWayLayout = (RelativeLayout) findViewById(R.id.relativeLayout25);
		paymentWayLayout.setVisibility(View.VISIBLE);
		jiesuanfangshiLayout = (RelativeLayout) findViewById(R.id.relativeLayout26);
		jiesuanfangshiLayout.setVisibility(View.VISIBLE);
		paymentWayGroup = (RadioGroup) findViewById(R.id.rgroup_paymentWay);
		r1 = (RadioButton) findViewById(R.id.r0);
		r2 = (RadioButton) findViewById(R.id.r1);
		tv_payway = (TextView) findViewById(R.id.txt_jiesuanfangshi_pco_a);
		re_department = (RelativeLayout) findViewById(R.id.re_paycost_department);
		iv_department = (ImageView) findViewById(R.id.iv_paycost_department);
		tv_department = (TextView) findViewById(R.id.tv_paycost_department);
		re_department.setVisibility(View.VISIBLE);
		tv_payway.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		cgBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		optionBtn.setOnClickListener(this);
		re_department.setOnClickListener(this);
		// 点击付款方式
		paymentWayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The button with id r1 (field r2) means expense, fs = 1; the other means income,
				// fs = 0. This listener exists only in the editable layout, so in read-only mode
				// fs keeps its fetched value.
				if (group.getCheckedRadioButtonId() == R.id.r1) {
					fs = 1;
				} else {
					fs = 0;
				}
			}
		});
	}
	
	// 判断statetag为1(已过账)显示的布局
	private void initView2 () {
		title = (TextView) findViewById(R.id.tv_common_title_option);
		title.setText("浏览店铺费用");
		optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
		notenoTxt = (EditText) findViewById(R.id.txt_noteno_pco_m);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
		cgBtn = (ImageButton) findViewById(R.id.imgbtn_charges_pco_m);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_pco_m);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_pco_m);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout5);
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		cgnameTxt = (EditText) findViewById(R.id.txt_charges_pco_m);
		currTxt = (EditText) findViewById(R.id.txt_curr_pco_m);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_pco_m);
		paymentWayLayout = (RelativeLayout) findViewById(R.id.relativeLayout25);
		jiesuanfangshiLayout = (RelativeLayout) findViewById(R.id.relativeLayout26);
		paymentWayGroup = (RadioGroup) findViewById(R.id.rgroup_paymentWay);
		tv_payway = (TextView) findViewById(R.id.txt_jiesuanfangshi_pco_a);
		saveBtn = (Button) findViewById(R.id.saveBtn_pco_m);
		commitBtn = (Button) findViewById(R.id.btn_pco_m_commit);
		r1 = (RadioButton) findViewById(R.id.r0);
		r2 = (RadioButton) findViewById(R.id.r1);
		re_department = (RelativeLayout) findViewById(R.id.re_paycost_department);
		iv_department = (ImageView) findViewById(R.id.iv_paycost_department);
		tv_department = (TextView) findViewById(R.id.tv_paycost_department);
		ImageView iv_house = (ImageView) findViewById(R.id.iv_paycost_house);
		re_department.setVisibility(View.VISIBLE);
		// Read-only mode hides the save and commit buttons, the charge picker, the payment-method
		// row and the picker arrows. It also disables every input, so only back and the options
		// menu stay active.
		rl.setVisibility(View.GONE);
		cgBtn.setVisibility(View.GONE);
		paymentWayLayout.setVisibility(View.VISIBLE);
		jiesuanfangshiLayout.setVisibility(View.GONE);
		saveBtn.setVisibility(View.GONE);
		commitBtn.setVisibility(View.GONE);
		iv_department.setVisibility(View.GONE);
		iv_house.setVisibility(View.GONE);
		
		currTxt.setEnabled(false);
		remarkTxt.setEnabled(false);
		notenoTxt.setEnabled(false);
		paymentWayGroup.setEnabled(false);
		dateTxt.setEnabled(false);
		handnoTxt.setEnabled(false);
		houseNameTxt.setEnabled(false);
		cgnameTxt.setEnabled(false);
		tv_payway.setEnabled(false);
		// Disabling the RadioGroup does not stop its children from being tapped, so each radio
		// button is made unclickable as well.
		r1.setClickable(false);
		r2.setClickable(false);
		
		backBtn.setOnClickListener(this);
		optionBtn.setOnClickListener(this);
	}
	
	private void getPopuWindow() {
		// The window is created once and then reused. A later call only dismisses it, and the
		// caller shows it again right away, so the menu visibility chosen in initPopupWindow is
		// fixed at first use.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		} else {
			initPopupWindow();
		}
	}

	private void initPopupWindow() {
		View popwindow = LayoutInflater.from(this).inflate(R.layout.popup_window_zn, null);
		mPopupWindow = new PopupWindow(popwindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_print = (RelativeLayout) popwindow.findViewById(R.id.re_dayin);
		re_delete = (RelativeLayout) popwindow.findViewById(R.id.re_shanchu);
		re_revoke = (RelativeLayout) popwindow.findViewById(R.id.re_revoke);
		re_delete.setOnClickListener(this);
		re_print.setOnClickListener(this);
		re_revoke.setOnClickListener(this);
		
		// Committed record: delete is hidden, and revoke is shown only with permission and when
		// the record's ISTODAY flag is 1. Uncommitted record: print is hidden, and delete is
		// hidden unless the current user is the last operator.
		if (statetag == 1) {
			re_delete.setVisibility(View.GONE);
			if (CommonUtils.judgePermission()) {
				if (paycost.getIsToday() == 1) {
					re_revoke.setVisibility(View.VISIBLE);
				}
			}
		} else if (statetag == 0) {
			re_print.setVisibility(View.GONE);
			if (!lastop.equals(epname)) {
				re_delete.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each picker identifies itself by its result code: 3 for charges, 4 for store, 5 for
		// payment method, 7 for department. The request code passed to startActivityForResult is
		// ignored.
		switch (resultCode) {
		case 3:
			Charges charges = (Charges) data.getSerializableExtra("charges");
			String cgname = charges.getChargesName();
			cgid = charges.getChargesId();
			cgnameTxt.setText(cgname);
			
			break;
		case 4:
			//店铺
			WareHouse house = (WareHouse) data.getSerializableExtra("store");
			// The chosen store replaces houseName and houseId, so the next save sends the new
			// houseid.
			houseName = house.getHousename();
			houseNameTxt.setText(houseName);
			houseId = house.getHouseid();
			
			break;
		case 5:
			//支付方式
			PayWay payway = (PayWay) data.getSerializableExtra("payway");
			tv_payway.setText(payway.getPayname());
			// Only payId is stored; payName keeps its fetched value, and the label text is what
			// ModifyTask uses later.
			payId = payway.getId();
			break;
		case RESULTCODE_DEPARTMENT:
			//部门
			Salecode mSalecode = (Salecode) data.getSerializableExtra("depart");
			String depart=mSalecode.getSalename();
			tv_department.setText(depart);
			dptid = mSalecode.getSaleid();
			// A department without an id clears the label and asks the user to choose again; dptid
			// stays empty, so ModifyTask leaves it out.
			if(TextUtils.isEmpty(dptid)){
				tv_department.setText("");
				Toast.makeText(this, "获取部门失败,请重新选择！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_housename_pc_a:
			intent = new Intent();
			intent.setClass(this, HouseHelpActivity.class);
			// shopflag 1 is passed to the store picker, which replies through result code 4.
			intent.putExtra("shopflag", 1);
			startActivityForResult(intent, 1);

			break;
		case R.id.re_paycost_department://部门
			Intent it7 = new Intent(this, DepartMentHelpActivity.class);
			startActivityForResult(it7, 0);
			break;
		case R.id.txt_jiesuanfangshi_pco_a:// 付款方式
			intent = new Intent(this, PaywayHelpActivity.class);
			intent.putExtra("TAG", 5);
			// TAG 5 is passed to the payment-method picker, whose reply arrives as result code 5.
			startActivityForResult(intent, 1);
			break;
		case R.id.imgbtn_charges_pco_m:
			intent = new Intent();
			intent.setClass(this, ChargesHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		// 保存
		case R.id.saveBtn_pco_m:
			noteno = notenoTxt.getText().toString();
			notedate = dateTxt.getText().toString();
			handno = handnoTxt.getText().toString();
			cgname = cgnameTxt.getText().toString();
			curr = currTxt.getText().toString();
			remark = remarkTxt.getText().toString().trim();
			curr = currTxt.getText().toString();
			// Validation order: an empty amount, then the exact text "0", then an empty store,
			// then an empty charge name. The first failure shows a toast and stops the save. The
			// zero check compares strings, so "0.00" is not rejected here.
			if (TextUtils.isEmpty(curr)){
				Toast.makeText(getApplicationContext(), "金额不能为空", Toast.LENGTH_SHORT).show();
				currTxt.setFocusable(true);
				currTxt.setFocusableInTouchMode(true);
				currTxt.requestFocus();
				return;
			}else if(curr.equals("0")){
				Toast.makeText(getApplicationContext(), "金额不能为0", Toast.LENGTH_SHORT).show();
				currTxt.setText("");
				currTxt.setFocusable(true);
				currTxt.setFocusableInTouchMode(true);
				currTxt.requestFocus();
				return;
			}else if(houseNameTxt.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(), "供应商不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			else if(cgnameTxt.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(), "费用名称不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// "0" is sent as statetag, so the record is saved but stays editable.
			new ModifyTask().execute("0");
			break;
		case R.id.btn_pco_m_commit:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("提交之后不能修改及删除,是否提交?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// "1" commits the record. The dialog warns that after this it can no
							// longer be modified or deleted.
							new ModifyTask().execute("1");
						}
					}).setNegativeButton("取消", null);
			builder.create().show();

			break;
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		case R.id.img_common_options_option:
			getPopuWindow();
			// On the first click getPopuWindow builds the window. On later clicks it dismisses the
			// window, and it is shown again here, so the menu always ends up visible.
			mPopupWindow.showAsDropDown(v, 0, 0);
			break;
		case R.id.re_shanchu:// 删除
			mPopupWindow.dismiss();
			new AlertDialog.Builder(this)
			.setMessage("删除后将无法恢复,是否继续?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					new DeleteTask().execute();
				}
			}).setNegativeButton("取消", null)
			.show();
			break;
		case R.id.re_dayin:// 打印
			mPopupWindow.dismiss();

			// Devices below API 18 use MinScanBluetoothActivity and newer ones use
			// ScanBluetoothActivity. Both receive TAG 2001 and the fetched Paycost to print.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
				intent = new Intent();
				intent.setClass(this, MinScanBluetoothActivity.class);
				intent.putExtra("TAG", 2001);
				intent.putExtra("PAYCOST", paycost);
				startActivity(intent);
			}else{
				intent = new Intent();
				intent.setClass(this, ScanBluetoothActivity.class);
				intent.putExtra("TAG", 2001);
				intent.putExtra("PAYCOST", paycost);
				startActivity(intent);
			}
			break;
		case R.id.re_revoke:// 撤销

			mPopupWindow.dismiss();
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setMessage("是否确定撤单？");
			builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// tag stays 2 for the rest of this screen. Any later ModifyTask here would
					// also send a cancel.
					tag = 2;
					new ModifyTask().execute("0");
				}
			});
			builder2.setNegativeButton("取消", null);
			builder2.create().show();
			break;
		}
	}

	/**
	 * 展示进度条
	 */
	private void showProgressBar() {
		// The tasks call this from doInBackground, so the dialog is created and shown by posting
		// to the UI thread; one dialog instance is reused.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(HouseCostModiActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}

	class ModifyTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// onPostExecute dismisses the same shared dialog, so every task closes the indicator
			// that its doInBackground opened.
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		@Override
		protected String doInBackground(String... arg) {
			// arg[0] is the statetag text: "0" for save or revoke, "1" for commit.
			showProgressBar();
			String action = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				// The update sends the current form values. The cancel request carries only the
				// fixed key and the note number.
				if (tag == 1) {
					action = "updatehousecostbyid";
					cgname = cgnameTxt.getText().toString();
					curr = currTxt.getText().toString();
					remark = remarkTxt.getText().toString().trim();
					// Trim, then remove every remaining space, for example " A 12 " becomes "A12".
					handno = handnoTxt.getText().toString().trim().replace(" ", "");
					jsonObject.put("handno", handno);
					jsonObject.put("curr", curr);
					jsonObject.put("remark", remark);
					jsonObject.put("statetag", arg[0]);
					jsonObject.put("fs", fs);
					// Optional ids are added only when they are non-empty, so a missing id leaves
					// its key out of the request.
					if (!TextUtils.isEmpty(cgid))
						jsonObject.put("cgid", cgid);
					if (!TextUtils.isEmpty(houseId))
						jsonObject.put("houseid", houseId);
					if (!TextUtils.isEmpty(payId))
						jsonObject.put("payid", payId);
					if (!TextUtils.isEmpty(dptid))
						jsonObject.put("dptid", dptid);
				} else if (tag == 2) {// 撤销
					action = "housecostcancel";
				}
				// The action string chooses the server operation. flyang and noteno go with every
				// request.
				String response = HttpUtils.doPost(action, jsonObject,0);
				JSONObject json = new JSONObject(response);
				// A response containing syserror is shown in a prompt dialog and is not read as a
				// result. Otherwise result == 1 means success and msg is shown either way.
				if(json.toString().contains("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(HouseCostModiActivity.this,"","",syserror);
						}
					});
				}else{
					int result = json.getInt("result");
					final String msg = json.getString("msg");
					if (result == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(HouseCostModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
						// Only the last operator gets the rebuilt record back through result code
						// 4. Anyone else gets result code 5 with the list position.
						if (lastop.equals(epname)) {
							intent = new Intent();
							// Keeps the first 11 characters of the fetched date. A shorter string
							// throws, and the catch below then shows the network toast.
							notedate = notedate.substring(0, 11);
							//请求成功后  判断请求的参数值,来传给下个页面进行修改
							if(fs == 1){
								// The returned name joins charge, direction and payment label. For
								// example, "Rent" with fs = 1 and "Cash" gives "Rent.支出.Cash", and
								// with fs = 0 gives "Rent.收入.Cash".
								cgname = cgname+".支出."+tv_payway.getText().toString();
							}else{
								cgname = cgname+".收入."+tv_payway.getText().toString();
							}
							// The submitted state is passed back, so a commit ("1") makes the
							// caller show the record as committed.
							int statetag = Integer.parseInt(arg[0]);  //保存成功后 传浏览状态到下个页面显示浏览布局
							// houseName is the fetched field, replaced by the store picker's
							// result when a different store was chosen.
							paycost = new Paycost(id, noteno, notedate, houseName, curr, cgname, statetag, epname);

							intent.putExtra("paycost", paycost);
							// Result code 4 carries the updated Paycost.
							setResult(4, intent);

						} else {
							// Result code 5 returns only the position; DeleteTask uses the same
							// code after a delete.
							intent = new Intent();
							intent.putExtra("position", position);
							setResult(5, intent);
						}
						// finish runs only on success. On failure the screen stays open with the
						// server's message.
						HouseCostModiActivity.this.finish();
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(HouseCostModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(HouseCostModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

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
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				// Delete identifies the record by both its id and its note number.
				jsonObject.put("id", id);
				String response = HttpUtils.doPost("delhousecostbyid", jsonObject,0);
				JSONObject json = new JSONObject(response);
				if(json.toString().contains("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(HouseCostModiActivity.this,"","",syserror);
						}
					});
				}else{
					int result = json.getInt("result");
					final String msg = json.getString("msg");
					if (result == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(HouseCostModiActivity.this,msg,Toast.LENGTH_SHORT).show();
							}
						});
						// Result code 5 with the stored position; the caller cannot tell a delete
						// from a non-owner update by this code alone.
						intent = new Intent();
						intent.putExtra("position", position);
						setResult(5, intent);
						HouseCostModiActivity.this.finish();
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(HouseCostModiActivity.this, msg, Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(HouseCostModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG)
								.show();
					}
				});
			}
			return null;
		}
	}

	class MyTask extends AsyncTask<String, List<String>, Paycost> {

		@Override
		protected void onPostExecute(Paycost result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// A null result comes from a failed fetch or an error response. In that case no layout
			// is bound and the screen stays empty.
			if (result != null) {
				// The read-only view is used when the record is committed or was last changed by
				// another user. Only an uncommitted record owned by the current user is editable.
				if (statetag == 1 || !lastop.equals(epname)) {
					initView2();
				} else if (statetag == 0 && lastop.equals(epname)) {
					initView();
				}
				notenoTxt.setText(result.getNoteno());
				dateTxt.setText(result.getNotedate());
				cgnameTxt.setText(result.getCgname());
				// The form text comes from the Paycost object, while the ids sent on save come
				// from the fields set in doInBackground.
				houseNameTxt.setText(result.getProvname());
				currTxt.setText(result.getCurr());
				handnoTxt.setText(result.getHandno());
				remarkTxt.setText(result.getRemark());
				tv_payway.setText(payName);//付款方式
				tv_department.setText(result.getDptname());
				// Checking a button fires the editable layout's listener, which sets fs again to
				// the same value.
				if (fs == 1) {
					r2.setChecked(true);
				} else {
					r1.setChecked(true);
				}
			}
		}

		@Override
		protected Paycost doInBackground(String... params) {
			showProgressBar();
			try {
				// Column list sent to the server. The reply rows use upper-case keys, read below.
				String fieldlist = "a.id,a.noteno,a.handno,a.notedate,a.curr,a.statetag,a.remark,b.housename,b.houseid,c.cgname,c.cgid,a.lastop,a.fs,d.payname,d.payid,a.dptid,e.dptname";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				jsonObject.put("id", id);
				jsonObject.put("fieldlist", fieldlist);
				String response = HttpUtils.doPost("gethousecostbyid", jsonObject,0);
				JSONObject json = new JSONObject(response);
				if(json.toString().contains("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(HouseCostModiActivity.this,"","",syserror);
						}
					});
				}else{
					int total = json.getInt("total");
					// Only a single matching row is used. Otherwise paycost keeps its earlier
					// value, which is null on a fresh screen, and onPostExecute binds no view.
					if (total == 1) {
						json = json.getJSONArray("rows").getJSONObject(0);
						id = json.getString("ID");
						noteno = json.getString("NOTENO");
						notedate = json.getString("NOTEDATE");
						houseName = json.getString("HOUSENAME");
						houseId = json.getString("HOUSEID");
						cgname = json.getString("CGNAME");
						cgid = json.getString("CGID");
						curr = json.getString("CURR");
						handno = json.getString("HANDNO");
						remark = json.getString("REMARK");
						statetag = json.getInt("STATETAG");
						lastop = json.getString("LASTOP");
						isToday = json.getInt("ISTODAY");
						payId = json.getString("PAYID");
						payName = json.getString("PAYNAME");
						dptid = json.getString("DPTID");
						String dptname = json.getString("DPTNAME");
						fs = json.getInt("FS");
						// This Paycost is the one used for printing and for the ISTODAY check on
						// the revoke menu; the department and program name are added with setters.
						paycost = new Paycost(id, noteno, notedate, handno, houseName, cgname, curr, remark, statetag,isToday);
						paycost.setHouseName(houseName);
						paycost.setDptname(dptname);
						paycost.setDptid(dptid);
						paycost.setProgname("店铺费用收支");
					}
					// The shared paycost field is returned, the same object that the popup and
					// print actions read later.
					return paycost;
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
