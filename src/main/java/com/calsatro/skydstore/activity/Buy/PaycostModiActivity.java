/*
 * Loads one cost note from the server by id and note number, then shows it either as an editable
 * form or read-only, and sends save, commit, revoke or delete requests back. getPaycostid reads
 * the caller's extras and starts MyTask. When MyTask returns a note, its onPostExecute picks
 * initView or initView2 from the loaded statetag and from whether lastop equals the current
 * operator name, then fills the fields. The UI thread, the help-screen results and the background
 * tasks all share fields such as noteno, id, providid, cgid, houseId, lastop and paycost, and the
 * tasks read them to build requests. ModifyTask and DeleteTask end the activity with result 4 or 5
 * on success, so the caller can update or drop the row at position.
 */
package com.calsatro.skydstore.activity.Buy;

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
import com.calsatro.skydstore.activity.ChargesHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MinScanBluetoothActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.domain.Paycost;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FilterEdit;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every listener registered here is this activity, so all clicks, including the popup rows, arrive
 * in onClick and are told apart by view id.
 */
public class PaycostModiActivity extends BaseActivity{
	/**
	 * noteno and id come from the launching intent and are then replaced by the values the server
	 * returns. handno, curr and remark are read again from the form before each modify request.
	 */
	private String noteno, handno, curr, remark, cgname,id,houseId,houseName;
	private EditText notenoTxt,  handnoTxt, provnameTxt, cgnameTxt, remarkTxt,houseNameTxt;
	private FilterEdit currTxt;
	private EditText dateTxt;
	private Button commitBtn, saveBtn;
	private ImageButton cgBtn, provBtn,backBtn,optionBtn;
	/**
	 * notedate, providid, cgid, provname and lastop are set only once MyTask has parsed the server
	 * row. providid and cgid can then be replaced by picks from the help screens, and lastop is
	 * compared with epname to decide edit rights.
	 */
	private String notedate,  providid, cgid, provname,epname,lastop;
	private Intent intent;
	private TextView title;
	private Paycost paycost;
	private Dialog dialog;
	/**
	 * statetag starts as the caller's extra and is then replaced by the server's STATETAG, where 0
	 * is an uncommitted note and 1 a committed one. isToday holds the server's ISTODAY.
	 */
	private int statetag,isToday;
	private int position;
	/**
	 * Only the revoke confirmation sets this to 2, and nothing sets it back to 1.
	 */
	private int tag=1;//1为修改；2为撤单
	/**
	 * Built on the first options tap, after the note has loaded, because which rows it shows
	 * depends on the loaded note.
	 */
	private PopupWindow mPopupWindow;
	private RelativeLayout re_delete, re_print,re_revoke;
	private ImageView iv_paycost_house;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paycost_modi);
		// Keeps the soft keyboard hidden when the screen opens, even though the form has editable
		// fields.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// No widgets are bound here. They are looked up only after MyTask returns a note, so the
		// screen stays blank and unclickable until then.
		getPaycostid();
	}
	/**
	 * Takes the current operator and default warehouse from MainActivity's static fields. houseId
	 * and houseName are later overwritten by the server's HOUSEID and HOUSENAME if the load
	 * succeeds.
	 */
	private void getPaycostid() {
		epname=MainActivity.epname;
		houseId=MainActivity.houseid;
		houseName=MainActivity.housename;
		intent = getIntent();
		id=intent.getStringExtra("id");
		noteno=intent.getStringExtra("noteno");
		position = intent.getIntExtra("position", 1);
		// Seeds statetag before loading. MyTask overwrites it with the server value, and that
		// value decides the view.
		statetag=intent.getIntExtra("statetag", 0);
		// Runs the load on a background thread; the views are bound later in onPostExecute.
		new MyTask().execute();
	}

	/**
	 * Binds the editable form used for the current operator's uncommitted note. It routes the
	 * picker buttons, save, commit, the warehouse field and the options button to onClick.
	 */
	private void initView() {
		title=(TextView)findViewById(R.id.tv_common_title_option);
		title.setText("修改采购费用单");
		
		optionBtn=(ImageButton)findViewById(R.id.img_common_options_option);
		notenoTxt = (EditText) findViewById(R.id.txt_noteno_pco_m);	
		backBtn=(ImageButton)findViewById(R.id.img_common_back_option);
		provBtn=(ImageButton)findViewById(R.id.imgbtn_provname_pco_m);
		cgBtn=(ImageButton)findViewById(R.id.imgbtn_charges_pco_m);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_pco_m);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_pco_m);
		provnameTxt = (EditText) findViewById(R.id.txt_provname_pco_m);
		cgnameTxt = (EditText) findViewById(R.id.txt_charges_pco_m);
		currTxt = (FilterEdit) findViewById(R.id.txt_curr_pco_m);
		// FilterEdit limits the amount field to 8 characters.
		currTxt.setMaxLength(8);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_pco_m);
		saveBtn = (Button) findViewById(R.id.saveBtn_pco_m);
		houseNameTxt=(EditText) findViewById(R.id.txt_housename_pc_a);
		commitBtn=(Button)findViewById(R.id.btn_pco_m_commit);
		
		//设置监听
		backBtn.setOnClickListener(this);
		provBtn.setOnClickListener(this);
		cgBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		optionBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}
	/**
	 * Binds the same widgets as initView in read-only form. The picker buttons, save and commit
	 * are hidden, every field is disabled, and only back and options get listeners, so the popup
	 * menu is the only way to act on the note.
	 */
	private void initView2() {
		title=(TextView)findViewById(R.id.tv_common_title_option);
		title.setText("浏览采购费用");
		
		optionBtn=(ImageButton)findViewById(R.id.img_common_options_option);
		notenoTxt = (EditText) findViewById(R.id.txt_noteno_pco_m);				
		backBtn=(ImageButton)findViewById(R.id.img_common_back_option);
		provBtn=(ImageButton)findViewById(R.id.imgbtn_provname_pco_m);
		cgBtn=(ImageButton)findViewById(R.id.imgbtn_charges_pco_m);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_pco_m);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_pco_m);
		provnameTxt = (EditText) findViewById(R.id.txt_provname_pco_m);
		cgnameTxt = (EditText) findViewById(R.id.txt_charges_pco_m);
		currTxt = (FilterEdit) findViewById(R.id.txt_curr_pco_m);		
		remarkTxt = (EditText) findViewById(R.id.txt_remark_pco_m);
		houseNameTxt=(EditText) findViewById(R.id.txt_housename_pc_a);
		saveBtn = (Button) findViewById(R.id.saveBtn_pco_m);
		commitBtn=(Button)findViewById(R.id.btn_pco_m_commit);
		iv_paycost_house=(ImageView) findViewById(R.id.iv_paycost_house);
		iv_paycost_house.setVisibility(View.GONE);
		iv_paycost_house.setEnabled(false);
		provBtn.setVisibility(View.GONE);
		cgBtn.setVisibility(View.GONE);
		currTxt.setMaxLength(8);
		saveBtn.setVisibility(View.GONE);
		commitBtn.setVisibility(View.GONE);
		
		dateTxt.setEnabled(false);
		notenoTxt.setEnabled(false);
		handnoTxt.setEnabled(false);
		provnameTxt.setEnabled(false);
		cgnameTxt.setEnabled(false);
		currTxt.setEnabled(false);
		remarkTxt.setEnabled(false);
		houseNameTxt.setEnabled(false);
		
		//设置监听
		backBtn.setOnClickListener(this);
		optionBtn.setOnClickListener(this);
	}
	/**
	 * The first call builds the popup. Later calls dismiss the existing one before onClick shows
	 * it again with showAsDropDown.
	 */
	private void getPopuWindow()
	{
		if(mPopupWindow!=null)
		{
			mPopupWindow.dismiss();
		}
		else
		{
			initPopupWindow();
		}
		
	}
	/**
	 * 展示下阶菜单列表
	 */
	private void initPopupWindow() {
		// A focusable popup with a transparent background, so a touch outside closes it. Its
		// delete, print and revoke rows all report back to onClick.
		View popwindow=LayoutInflater.from(this).inflate(R.layout.popup_window_zn, null);
		mPopupWindow=new PopupWindow(popwindow,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_print = (RelativeLayout) popwindow.findViewById(R.id.re_dayin);
		re_delete = (RelativeLayout) popwindow.findViewById(R.id.re_shanchu);
		re_revoke = (RelativeLayout) popwindow.findViewById(R.id.re_revoke);
		re_delete.setOnClickListener(this);
		re_print.setOnClickListener(this);
		re_revoke.setOnClickListener(this);
		// A committed note (1) cannot be deleted. It offers revoke only with permission and when
		// the note is from today. An uncommitted note (0) cannot be printed, and only the
		// operator who last handled it may delete it.
		if(statetag==1)
		{
			re_delete.setVisibility(View.GONE);
			// paycost is non-null here because the options button is wired only after MyTask has
			// returned a note.
			if(CommonUtils.judgePermission()&&(paycost.getIsToday()==1))
			{
				re_revoke.setVisibility(View.VISIBLE);
			}
			
		}else if(statetag==0)
		{
			re_print.setVisibility(View.GONE);
			// lastop is non-null here, since it was read with getString from the loaded row.
			if(!lastop.equals(epname))
			{
				re_delete.setVisibility(View.GONE);
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int index, int resultCode, Intent data) {
		super.onActivityResult(index, resultCode, data);
		switch (resultCode) {
		case 32:
			Provide provid = (Provide) data.getSerializableExtra("provide");
			provname = provid.getProvname();
			providid = provid.getProvid();
			provnameTxt.setText(provname);
			break;
		case 3:
			Charges charges = (Charges) data.getSerializableExtra("charges");
			cgid = charges.getChargesId();
			cgname = charges.getChargesName();
			cgnameTxt.setText(cgname);
			break;
		case 4:
			WareHouse house=(WareHouse) data.getSerializableExtra("store");
			houseName=house.getHousename();
			houseId=house.getHouseid();
			houseNameTxt.setText(houseName);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		case R.id.imgbtn_provname_pco_m:
			// 跳转页面并获取返回值
			intent = new Intent();
			intent.setClass(this, ProvideHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgbtn_charges_pco_m:
			intent = new Intent();
			intent.setClass(this, ChargesHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case  R.id.btn_pco_m_commit://单据提交
			// Commit checks only the amount, using exact string compares. An empty field or the
			// literal "0" is refused, while "0.00" passes.
			if (currTxt.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "金额不能为空",
						Toast.LENGTH_SHORT).show();
				currTxt.requestFocus();
				break;
			} else if (currTxt.getText().toString().equals("0")) {
				Toast.makeText(getApplicationContext(), "金额不能为0",
						Toast.LENGTH_SHORT).show();
				currTxt.setText("");
				currTxt.requestFocus();
				break;
			}
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			// Commit sends statetag "1" through the same update request as save. The form values
			// are read inside ModifyTask, while noteno and notedate keep their loaded values.
			builder.setMessage("提交之后不能修改及删除,是否提交?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					new ModifyTask().execute("1");
				}
			}).setNegativeButton("取消", null);
			builder.create().show();
			break;
		case R.id.saveBtn_pco_m:
			// 获取修改项的值
			noteno = notenoTxt.getText().toString();
			notedate = dateTxt.getText().toString();
			handno = handnoTxt.getText().toString().trim().replace(" ", "");
			cgname = cgnameTxt.getText().toString();
			curr = currTxt.getText().toString();
			remark = remarkTxt.getText().toString().trim();
			// Checks run in order: empty amount, amount exactly "0", empty supplier name, empty
			// charge name. The first failure stops the save, and only when all pass is statetag
			// "0" sent.
			if (currTxt.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "金额不能为空",
						Toast.LENGTH_SHORT).show();
				currTxt.setFocusable(true);
				currTxt.setFocusableInTouchMode(true);
				currTxt.requestFocus();
			} else if (currTxt.getText().toString().equals("0")) {
				Toast.makeText(getApplicationContext(), "金额不能为0",
						Toast.LENGTH_SHORT).show();
				currTxt.setText("");
				currTxt.setFocusable(true);
				currTxt.setFocusableInTouchMode(true);
				currTxt.requestFocus();
			} else if (provnameTxt.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "供应商不能为空",
						Toast.LENGTH_SHORT).show();

			} else if (cgnameTxt.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "费用名称不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				new ModifyTask().execute("0");
				
			}
			break;
		case R.id.txt_housename_pc_a://选择仓库
			// shopflag 1 is passed to the warehouse picker, whose answer comes back as result code
			// 4.
			intent=new Intent(this,HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_options_option:
			// Anchors the popup directly under the options button, with no offset.
			getPopuWindow();
			mPopupWindow.showAsDropDown(v, 0, 0);
			break;
		// Per the popup rules, this row is visible only for an uncommitted note last handled by
		// the current operator.
		case R.id.re_shanchu:
			mPopupWindow.dismiss();
			new AlertDialog.Builder(this).setMessage("删除后将无法恢复,是否继续?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new DeleteTask().execute();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.re_dayin:
			mPopupWindow.dismiss();
			// Below API 18 a separate scanner activity is started. Both activities receive TAG
			// 2001 and the loaded Paycost as PAYCOST.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				intent=new Intent();
				intent.setClass(this, MinScanBluetoothActivity.class);
				intent.putExtra("TAG", 2001);
				intent.putExtra("PAYCOST", paycost);
				startActivity(intent);
			}else {
				intent=new Intent();
				intent.setClass(this, ScanBluetoothActivity.class);
				intent.putExtra("TAG", 2001);
				intent.putExtra("PAYCOST", paycost);
				startActivity(intent);
			}
			break;

		case R.id.re_revoke://单据撤回
			mPopupWindow.dismiss();
			AlertDialog.Builder builder2=new AlertDialog.Builder(this);
			builder2.setMessage("是否确定撤单?");
			builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// tag 2 switches ModifyTask to the cancel action, which sends only noteno. The
					// "0" argument is then used only for the Paycost returned to the caller.
					tag=2;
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

	/**
	 * 打开进度框
	 */
	private void showProgressBar() {
		// This is called from doInBackground, so the dialog work is posted to the UI thread. A
		// single dialog instance is created once and shown again by later tasks.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(PaycostModiActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});

	}
	
	/**
	 * 修改项任务
	 */
	class ModifyTask extends AsyncTask<String, List<String>, String> {

		/**
		 * Only hides the loading dialog. Replies and errors are already shown from doInBackground
		 * through runOnUiThread, which is why it returns null.
		 */
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		@Override
		protected String doInBackground(String... arg) {
			showProgressBar();
			try {
				String action = null;
				JSONObject jsonObject = new JSONObject();
				// Every request in this activity carries this same fixed flyang entry alongside
				// the action name.
				jsonObject.put("flyang", "20150107");
				if (tag==1) {
					action="updatepaycostbyid";
					// handno and remark have all spaces removed, not only the outer ones, so a
					// remark typed as "a b" is sent as "ab".
					handno = handnoTxt.getText().toString().trim().replace(" ", "");
					curr = currTxt.getText().toString();
					remark = remarkTxt.getText().toString().trim().replace(" ", "");
					jsonObject.put("id", id);
					jsonObject.put("noteno", noteno);
					jsonObject.put("handno", handno);
					jsonObject.put("curr", curr);
					jsonObject.put("remark", remark);
					// arg[0] becomes the note's new statetag. Save passes "0" and commit passes
					// "1". The commit button runs the empty and zero amount checks before
					// reaching here.
					jsonObject.put("statetag", arg[0]);
					// Supplier, charge and warehouse ids are sent only when non-empty. They hold
					// the loaded values or the latest picks from onActivityResult.
					if (!TextUtils.isEmpty(providid)) {
						jsonObject.put("provid", providid);
					}
					if (!TextUtils.isEmpty(cgid)) {
						jsonObject.put("cgid", cgid);
					}
					if (!TextUtils.isEmpty(houseId)) {
						jsonObject.put("houseid", houseId);
					}
				}else if (tag==2) 
				{
					action="paycostcancel";
					jsonObject.put("noteno", noteno);
				}
				
				String response = HttpUtils
						.doPost(action, jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A syserror key anywhere in the serialized reply takes precedence. It is shown in
				// a prompt dialog, and the activity stays open.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(PaycostModiActivity.this,"", "", syserror);
						}
					});
				}else {
					// Otherwise result 1 means success, and msg is shown in either case. A missing
					// result or msg key throws and ends in the network toast.
					int result = json.getInt("result");
					final String msg = json.getString("msg");
					if (result == 1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(PaycostModiActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
						// The current operator gets result 4 with a rebuilt Paycost so the caller
						// can update the row. Anyone else, for example after revoking from the
						// read-only view, gets result 5 with the row position.
						if (lastop.equals(epname)) {
							intent = new Intent();
							// Keeps at most the first 11 characters of the loaded date string.
							notedate = notedate.substring(0, Math.min(11, notedate.length()));
							// This Paycost uses a different constructor from MyTask's and carries
							// the statetag parsed from arg[0]: 1 after commit, and 0 after save or
							// revoke.
							paycost = new Paycost(id, noteno,
									notedate, provname,
									curr, cgname,Integer.parseInt(arg[0]),
									epname);
							intent.putExtra("paycost", paycost);
							setResult(4, intent);
						} else {
							intent = new Intent();
							intent.putExtra("position", position);
							setResult(5, intent);
						}
						// finish is called from the background thread once the result has been
						// set.
						finish();
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(PaycostModiActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				
			} catch (Exception e) {
				// JSON errors and network failures both end here and show the same connectivity
				// toast.
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(PaycostModiActivity.this, "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
	
	/**
	 * 删除费用单任务
	 */
	class DeleteTask extends AsyncTask<String, List<String>, String> {

		/**
		 * Deletes the note by noteno and id, with the same syserror, result and msg handling as
		 * ModifyTask.
		 */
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
				jsonObject.put("id", id);
				String response = HttpUtils.doPost(
						"delpaycostbyid", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(PaycostModiActivity.this,
									"","", syserror);
						}
					});
				} else {
					int result = json.getInt("result");
					final String msg = json.getString("msg");
					if (result == 1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(PaycostModiActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
						// A deleted row is always reported with result code 5 and its position,
						// whoever deleted it.
						intent = new Intent();
						intent.putExtra("position", position);
						setResult(5, intent);
						finish();
					}else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(PaycostModiActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(PaycostModiActivity.this, "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			return null;
		}
	}
	/**
	 * 获取费用单详细信息
	 */
	class MyTask extends AsyncTask<String, List<String>, Paycost> {

		/**
		 * A null result leaves no views bound and the screen blank, because the error was already
		 * reported from doInBackground.
		 */
		@Override
		protected void onPostExecute(Paycost result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (result != null) {
				// Together the two branches cover every case. Committed notes and notes last
				// handled by someone else are read-only, and only the operator's own uncommitted
				// note is editable.
				if(statetag==1||(!lastop.equals(epname))){
					//状态为1或非本人单据，只读浏览
					initView2();
				}else if(statetag==0&&lastop.equals(epname)){
					//状态为0且为本人单据，显示修改项
					initView();
				}
				notenoTxt.setText(result.getNoteno());
				dateTxt.setText(result.getNotedate());
				cgnameTxt.setText(result.getCgname());
				provnameTxt.setText(result.getProvname());
				currTxt.setText(result.getCurr());
				handnoTxt.setText(result.getHandno());
				remarkTxt.setText(result.getRemark());
				// Shows the houseName read from the server row, not the one copied from
				// MainActivity.
				houseNameTxt.setText(houseName);
			}
		}

		@Override
		protected Paycost doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				jsonObject.put("id", id);
				// fieldlist names the columns to return, and the row keys in the reply are read in
				// upper case below.
				jsonObject.put("fieldlist", "a.id,a.noteno,a.handno,a.notedate,a.curr,a.statetag,a.remark,b.provname,b.provid,c.cgname,c.cgid,a.lastop,d.houseid,d.housename");
				String response = HttpUtils
						.doPost("getpaycostbyid", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {							
							ShowDialog.showPromptDialog(PaycostModiActivity.this,
									"","", syserror);
						}
					});
				} else {
					// Only a reply whose total is exactly 1 yields a note. Zero or several matches
					// return null with no message.
					int total=json.getInt("total");
					// 获取JSON数组
					if(total==1)
					{
						JSONArray jsonArray = json.getJSONArray("rows");
						JSONObject jsonObject2 = jsonArray.getJSONObject(0);				
						// getString and getInt throw if a key is absent, which falls through to
						// the network toast and a null result.
						id=jsonObject2.getString("ID");
						houseName=jsonObject2.getString("HOUSENAME");
						houseId=jsonObject2.getString("HOUSEID");
						noteno=jsonObject2.getString("NOTENO");
						notedate=jsonObject2.getString("NOTEDATE");
						provname=jsonObject2.getString("PROVNAME");
						providid=jsonObject2.getString("PROVID");
						cgname=jsonObject2.getString("CGNAME");
						cgid=jsonObject2.getString("CGID");
						curr=jsonObject2.getString("CURR");
						handno=jsonObject2.getString("HANDNO");
						remark=jsonObject2.getString("REMARK");
						statetag=jsonObject2.getInt("STATETAG");
						lastop=jsonObject2.getString("LASTOP");
						isToday=jsonObject2.getInt("ISTODAY");
						// The loaded Paycost keeps isToday for the revoke check, and it is the
						// object the print row passes on.
						paycost=new Paycost(id, noteno, notedate, handno, provname, cgname, curr, remark,statetag,isToday);
						paycost.setHouseName(houseName);
						return paycost;
					}
				}
			} catch (Exception e) {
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
