/*
 * Shows one purchase discount note fetched from the server and lets the user edit, commit, revoke,
 * delete or print it. getIncome reads the note number, id, list position and state from the
 * launching intent and starts MyTask. MyTask's result decides whether the editable or the
 * read-only bindings are used, and it fills the fields. Save, commit and revoke all run
 * ModifyTask, whose request depends on the shared tag field, while DeleteTask removes the note.
 * Both tasks report to the list screen through setResult, with code 3 (updated row) or 4 (position
 * to refresh), before finishing.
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
import com.calsatro.skydstore.domain.Paydisc;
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
 * 采购折让详情界面
 */
public class PaydiscModiActivity extends BaseActivity {

	private ImageButton backBtn, provBtn, optionBtn;
	private EditText notenoTxt, dateTxt, provnameTxt, handnoTxt,
			remarkTxt,houseNameTxt;
	private FilterEdit currTxt;
	private Button saveBtn,commitBtn;
	private Intent intent;
	/**
	 * Filled from the server response in MyTask; provid, provname, houseId and houseName are
	 * replaced by picker results, and ModifyTask sends provid and houseId only when they are
	 * non-empty.
	 */
	private String noteno, notedate, provname, curr, id, handno, remark, provid,
			epname, houseName,lastop,houseId;
	// 1: 修改/提交, 2: 撤单
	private int tag = 1;
	private RelativeLayout re_print, re_delete,re_revoke;//打印,删除,撤单
	private PopupWindow mPopupWindow;
	/**
	 * Starts from the STATETAG extra but is overwritten by the server's STATETAG in MyTask; 1
	 * gives the read-only view without delete, and 0 is a draft.
	 */
	private int statetag = 0;// 传递的类型
	/**
	 * Sent back with result code 4 so the list knows which row is stale.
	 */
	private int position = 0;//采购折让的位置
	/**
	 * Filled by MyTask; only element 0 is shown.
	 */
	List<Paydisc> list = new ArrayList<Paydisc>();
   private TextView title;
   private Dialog dialog;
   private String msg;
   /**
    * Built from the loaded row. The popup reads its isToday flag to decide on revoke, and print
    * hands it to the scan screens. The options button is wired only after a successful load, so
    * disc is set before the popup can use it.
    */
   private Paydisc disc;
   /**
    * 1 when the server flags the note as today's; revoke is offered only then.
    */
   private int isToday;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paydisc_modi);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getIncome();
	}

	/**
	 * Operator name and default warehouse come from static fields of MainActivity; a successful
	 * load replaces the warehouse with the note's own.
	 */
	private void getIncome() {
		// 获取用户名
		epname = MainActivity.epname;
		houseName = MainActivity.housename;
		houseId = MainActivity.houseid;
		
		intent = getIntent();
		id = intent.getStringExtra("ID");
		noteno = intent.getStringExtra("noteno");
		statetag = intent.getIntExtra("STATETAG", 0);
		position = intent.getIntExtra("position", 0);
		
		// Views are bound only in MyTask's onPostExecute, so no click handlers exist until the
		// load returns a row.
		MyTask mTask = new MyTask();
		mTask.execute();
	}
	/**
	 * 草稿状态视图显示
	 */
	private void initView() {
		// Editable binding: every button and the warehouse field send their clicks to this
		// activity's onClick.
		title = (TextView) findViewById(R.id.tv_common_title_option);
		title.setText("修改采购折让");
		notenoTxt = (EditText) findViewById(R.id.txt_noteno_pd_m);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_pd_m);
		provnameTxt = (EditText) findViewById(R.id.txt_provname_pd_m);
		currTxt = (FilterEdit) findViewById(R.id.txt_curr_pd_m);
		currTxt.setMaxLength(8);//限制输入的长度为8
		handnoTxt = (EditText) findViewById(R.id.txt_handno_pd_m);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_pd_m);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
		provBtn = (ImageButton) findViewById(R.id.imgbtn_provname_pd_m);
		saveBtn = (Button) findViewById(R.id.saveBtn_pd_m);
		optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		commitBtn = (Button) findViewById(R.id.btn_pd_m_commit);
		
		//设置点击事件
		backBtn.setOnClickListener(this);
		provBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		optionBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}
	/**
	 * 非草稿状态界面不能编辑
	 */
	private void initView2() {
		// Read-only binding: fields are disabled and the provider picker, save and commit are
		// hidden. Only back and the options menu are wired, so print or revoke stay reachable.
		title = (TextView) findViewById(R.id.tv_common_title_option);
		title.setText("浏览采购折让");
		notenoTxt = (EditText) findViewById(R.id.txt_noteno_pd_m);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_pd_m);
		provnameTxt = (EditText) findViewById(R.id.txt_provname_pd_m);
		currTxt = (FilterEdit) findViewById(R.id.txt_curr_pd_m);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_pd_m);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_pd_m);
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		
		backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
		provBtn = (ImageButton) findViewById(R.id.imgbtn_provname_pd_m);
		optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
		saveBtn = (Button) findViewById(R.id.saveBtn_pd_m);
		commitBtn = (Button) findViewById(R.id.btn_pd_m_commit);
		
		notenoTxt.setEnabled(false);
		dateTxt.setEnabled(false);
		provnameTxt.setEnabled(false);
		currTxt.setMaxLength(8);
		currTxt.setEnabled(false);
		handnoTxt.setEnabled(false);
		remarkTxt.setEnabled(false);
		houseNameTxt.setEnabled(false);
		
		provBtn.setVisibility(View.GONE);
		saveBtn.setVisibility(View.GONE);
		commitBtn.setVisibility(View.GONE);
		
		//设置点击事件
		backBtn.setOnClickListener(this);
		optionBtn.setOnClickListener(this);
	}
	/**
	 * 已创建时关闭菜单，否则创建菜单
	 */
	
	private void getPopuWindow() {
		// Once built, the popup is reused: this dismisses it, and the caller's showAsDropDown
		// opens it again.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			return;
		} else {
			initPopupWindow();
		}
	}

	@Override
	public void onClick(View v) {
		// One handler serves the screen's buttons and the popup rows; each popup row dismisses the
		// popup first.
		switch (v.getId()) {
		case R.id.txt_housename_pc_a:
			//点击仓库的EditText转向仓库的帮助表
			intent = new Intent(this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			// onActivityResult ignores request codes and tells the pickers apart by result code: 4
			// for a warehouse, 32 for a provider.
			startActivityForResult(intent, 1);
			break;
		case R.id.imgbtn_provname_pd_m:
			intent = new Intent();
			intent.setClass(this, ProvideHelpActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.saveBtn_pd_m:
			// These copies are not what gets sent, since ModifyTask reads the fields again itself.
			curr = currTxt.getText().toString();
			handno = handnoTxt.getText().toString();
			remark = remarkTxt.getText().toString();
			String curr1 = currTxt.getText().toString();
			// Only empty text or the exact text "0" is rejected, so "0.00" still reaches the
			// server.
			if(TextUtils.isEmpty(curr1)){
				Toast.makeText(getApplicationContext(), "金额不能为空", Toast.LENGTH_SHORT).show();
				currTxt.setFocusable(true);
				currTxt.setFocusableInTouchMode(true);
				currTxt.requestFocus();
			}else if(curr1.equals("0")){
				Toast.makeText(getApplicationContext(), "金额不能为0", Toast.LENGTH_SHORT).show();
				currTxt.setText("");
				currTxt.setFocusable(true);
				currTxt.setFocusableInTouchMode(true);
				currTxt.requestFocus();
			}else{
				// 判断供应商是否为空
				String provid = provnameTxt.getText().toString();
				if (provid.equals("")) {
					Toast.makeText(this, "供应商不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Sends statetag "0", which keeps the note a draft; commit below sends "1".
					new ModifyTask().execute("0");
				}
			}
			break;
		case R.id.btn_pd_m_commit:
			// 提交
			String curr2 = currTxt.getText().toString();
			if(TextUtils.isEmpty(curr2)){
				Toast.makeText(getApplicationContext(), "金额不能为空", Toast.LENGTH_SHORT).show();
				break;
			}else if(curr2.equals("0")){
				Toast.makeText(getApplicationContext(), "金额不能为0", Toast.LENGTH_SHORT).show();
				break;
			}else if(provnameTxt.getText().toString().equals("")){
				Toast.makeText(this, "供应商不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			AlertDialog.Builder commitBuilder = new AlertDialog.Builder(this);
			commitBuilder.setMessage("提交之后不能修改,删除,是否确定提交?")
			.setPositiveButton("确定", new Dialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new ModifyTask().execute("1");
				}
			})
			.setNegativeButton("取消", null);
			commitBuilder.create().show();
			break;
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		case R.id.img_common_options_option:
			getPopuWindow();
			mPopupWindow.showAsDropDown(v, 0, 0);
			break;
		case R.id.re_shanchu:
			//删除弹出框
			mPopupWindow.dismiss();
			AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
			deleteBuilder.setMessage("删除之后数据无法恢复，是否继续?")
			.setNegativeButton("取消", null)
			.setPositiveButton("确定", new Dialog.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new DeleteTask().execute();
				}
			});
			deleteBuilder.create().show();
			break;
		case R.id.re_dayin:
			mPopupWindow.dismiss();
			// Both branches open a scan screen with the same TAG and the loaded disc; only the
			// activity differs by API level.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
				//当前版本不支持蓝牙4.0
				intent = new Intent();
				intent.setClass(this, MinScanBluetoothActivity.class);
				intent.putExtra("TAG", 2002);
				intent.putExtra("PAYDISC", disc);
				startActivity(intent);
			}else{
				intent = new Intent();
				intent.setClass(this, ScanBluetoothActivity.class);
				intent.putExtra("TAG", 2002);
				intent.putExtra("PAYDISC", disc);
				startActivity(intent);
			}
			break;
		case R.id.re_revoke:
			mPopupWindow.dismiss();
			AlertDialog.Builder revokeBuilder = new AlertDialog.Builder(this);
			revokeBuilder.setMessage("是否确定撤单?");
			revokeBuilder.setPositiveButton("确定", new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Setting tag to 2 makes ModifyTask call the revoke action with only the
						// note number, so the "0" parameter is not used.
						tag = 2;
						new ModifyTask().execute("0");
					}
			});
			revokeBuilder.setNegativeButton("取消", null);
			revokeBuilder.create().show();
			break;
		default:
			break;
		}
	}

	/**
	 * 创建右上角的打印/删除/撤单菜单
	 */
	private void initPopupWindow() {
		// 准备popuWindow布局
		View popwindow = LayoutInflater.from(this).inflate(R.layout.popup_window_zn, null);
		// 加载popuWindow布局
		mPopupWindow = new PopupWindow(popwindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// 设置触摸和点击外部可以消失
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// 设置一个背景
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 获取popuWindow布局内的对应View
		re_print = (RelativeLayout) popwindow.findViewById(R.id.re_dayin);//打印
		re_delete = (RelativeLayout) popwindow.findViewById(R.id.re_shanchu);//删除
		re_revoke = (RelativeLayout) popwindow.findViewById(R.id.re_revoke);//撤单
		re_delete.setOnClickListener(this);
		re_print.setOnClickListener(this);
		re_revoke.setOnClickListener(this);
		//已提交状态下隐藏删除，有权限且为当天单据时显示撤单
		if(statetag==1){
			// In the committed state, revoke is made visible only with permission and for a note
			// flagged today; otherwise it keeps the visibility set in the layout.
			re_delete.setVisibility(View.GONE);
			if(CommonUtils.judgePermission()){
				if(disc.getIsToday()==1){
					re_revoke.setVisibility(View.VISIBLE);
				}
			}
		}else if(statetag==0){
			//草稿状态下隐藏打印
			re_print.setVisibility(View.GONE);
			// Draft notes from another operator already open read-only; here they lose delete as
			// well.
			if (!lastop.equals(epname)) {
				re_delete.setVisibility(View.GONE);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode: 32 carries a Provide and 4 a WareHouse. Each updates both the id
		// that ModifyTask sends and the shown name.
		switch (resultCode) {
		case 32:
			Provide provide = (Provide) data.getSerializableExtra("provide");
			provid = provide.getProvid();
			provname = provide.getProvname();
			provnameTxt.setText(provname);
			break;
		case 4:
			WareHouse house = (WareHouse) data.getSerializableExtra("store");
			houseName = house.getHousename();
			houseId = house.getHouseid();
			houseNameTxt.setText(houseName);
		default:
			break;
		}
	}
	
	// 显示ProgressBar
	private void showProgressBar() {
		// Called from doInBackground, so it posts to the UI thread; it reuses the shared dialog
		// unless MyTask cleared it.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(dialog==null){
					dialog = LoadingDialog.getLoadingDialog(PaydiscModiActivity.this);
					dialog.show();
				}else{
					if(!dialog.isShowing()){
						dialog.show();
					}
				}
			}
		});
	}
	/**
	 * Fetches the note by id and noteno on a worker thread. It returns the list with the parsed
	 * Paydisc, an empty list when total is 0, or null after a server error or exception.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Paydisc>> {
		@Override
		protected void onPostExecute(List<Paydisc> result) {
			// The dialog was created by the runnable that doInBackground posted earlier, but an
			// earlier load may already have dismissed and cleared it. Clearing it lets the next
			// showProgressBar build a fresh one.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			super.onPostExecute(result);
			// A null or empty result leaves the views unbound.
			if(result!=null && !result.isEmpty()){
				// A committed note, or one last handled by another operator, gets the read-only
				// binding; only a draft of the current operator is editable.
				if(statetag==1 || !lastop.equals(epname)){
					//已提交或非本人操作的单据 视图不可编辑
					initView2();
				}else if(statetag==0 && lastop.equals(epname)){
					initView();
				}
				notenoTxt.setText(result.get(0).getNoteno());
				dateTxt.setText(result.get(0).getDate());
				provnameTxt.setText(result.get(0).getProvname());
				currTxt.setText(result.get(0).getCurr());
				handnoTxt.setText(result.get(0).getHandno());
				remarkTxt.setText(result.get(0).getRemark());
				// Warehouse name comes from HOUSENAME parsed in doInBackground, not from the
				// Paydisc.
				houseNameTxt.setText(houseName);
			}
		}

		@Override
		protected List<Paydisc> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				// Every request here sends the same fixed flyang value.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				jsonObject.put("id", id);
				// fieldlist lists the wanted columns; the keys read below are upper-case.
				jsonObject.put("fieldlist","a.id,a.noteno,a.notedate,b.provname,b.provid,a.curr,a.handno,a.remark,a.statetag,a.lastop,d.houseid,d.housename");
       			String string = HttpUtils.doPost("getpaydiscbyid", jsonObject, 0);
				JSONObject json = new JSONObject(string);
				// A server error is detected by the text syserror appearing anywhere in the
				// response.
				if (!json.toString().contains("syserror")) {
					int total = json.getInt("total");
					// With total 0 nothing is added, and the empty list is returned.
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
						disc=new Paydisc(id, noteno, notedate, provname, curr, handno, remark,statetag,provid,isToday);
						disc.setHouseName(houseName);
						list.add(disc);
					}
					return list;
				} else {
					String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(PaydiscModiActivity.this, "", "", syserror);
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
	/**
	 * 即可以执行commit修改的动作，又可以执行撤单的动作
	 */
	class ModifyTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismisses the shared dialog whether or not the request succeeded.
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			String action = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				// With tag 1 the edited fields are sent, with statetag taken from params[0] ("0"
				// for save, "1" for commit); with tag 2 only noteno is sent, to the revoke action.
				if(tag==1){
				    action = "updatepaydiscbyid";
					//去除handno中所有空格
					handno = handnoTxt.getText().toString().trim().replace(" ", "");
					curr = currTxt.getText().toString();
					// Remark also loses every space, so " a b " becomes "ab".
					remark = remarkTxt.getText().toString().trim().replace(" ", "");
					jsonObject.put("id", id);
					jsonObject.put("handno", handno);
					jsonObject.put("curr", curr);
					jsonObject.put("remark", remark);
					jsonObject.put("statetag", params[0]);
					// Provider and warehouse ids are left out of the request when empty.
					if(!TextUtils.isEmpty(provid)){
						jsonObject.put("provid", provid);
					}
					if(!TextUtils.isEmpty(houseId)){
						jsonObject.put("houseid", houseId);
					}
				}else if(tag == 2){
					//撤单
					action = "paycurrcancel";
				}
				// action stays null only if tag is neither 1 nor 2, and the click handlers set
				// only those values.
				String string = HttpUtils.doPost(action,jsonObject, 0);
				JSONObject json = new JSONObject(string);
				if (!json.toString().contains("syserror")) {
					int res = json.getInt("result");
					// Kept in a field so the posted runnables can read it.
					msg = json.getString("msg");
					if (res == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PaydiscModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
						//最后操作人是当前用户时返回更新后的数据
						//否则通知采购折让列表刷新
						if(lastop.equals(epname)){
							intent = new Intent();
							// Keeps at most the first 10 characters of the date for the list row.
							notedate = notedate.substring(0, Math.min(10, notedate.length()));
							// The first argument is the statetag that was sent, so the list row
							// shows draft (0) or committed (1); revoke also sends "0". epname
							// becomes the row's operator.
							Paydisc paydisc = new Paydisc(Integer.parseInt(params[0]), id, noteno, notedate, provname, curr, epname);
							intent.putExtra("paydisc", paydisc);
							// Code 3 hands back the whole updated row, while code 4 below names
							// only the stale position.
							setResult(3, intent);
						}else{
							//传position告诉采购折让列表什么位置数据过期
							intent = new Intent();
							intent.putExtra("position",position);
							setResult(4,intent);
						}
						// Called from the worker thread; the list receives the result set just
						// before.
						finish();
					}else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PaydiscModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}else {
					String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(PaydiscModiActivity.this, "", "", syserror);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PaydiscModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
	/**
	 * 删除采购折让明细
	 */
	class DeleteTask extends AsyncTask<String, List<String>, String>{

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			android.os.Process.setThreadPriority(40);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// Deletion is keyed by noteno only, while the update also sends id.
				jsonObject.put("noteno", noteno);
				String path = "delpaydiscbyid";
				String string = HttpUtils.doPost(path,jsonObject, 0);
				JSONObject json = new JSONObject(string);
				if (!json.toString().contains("syserror")) {
					int res = json.getInt("result");
					final String mes = json.getString("msg");
					if (res == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PaydiscModiActivity.this, mes, Toast.LENGTH_SHORT).show();
							}
						});
						// 启动ListView自动刷新,将删除的item的position返回
						intent = new Intent();
						intent.putExtra("position", position);
						// Same code 4 and position as a modify by another operator, so the list
						// refreshes that row.
						setResult(4, intent);
						finish();
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PaydiscModiActivity.this, mes, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(PaydiscModiActivity.this, "", "", syserror);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				PaydiscModiActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PaydiscModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// onPostExecute ignores this value and only dismisses the dialog.
			return null;
		}
		
	}
}
