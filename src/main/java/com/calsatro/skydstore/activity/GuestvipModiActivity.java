/*
 * Shows one member's profile for editing, loaded by guest id, and lets the user save changes,
 * delete the member, pick a level, birthday, expiry date and height, or dial the phone number.
 * initView reads the guest id, list position and new-member flag from the launching intent and
 * starts MyTask, which fetches the record in the background and fills the form in onPostExecute.
 * Save and delete each post a JSON request on a plain thread and share one loading dialog through
 * showProgressBar. On success they hand the list position back with result code 5 (save, plus a
 * Guestvip summary) or 6 (delete) and finish; for a new member both also lower the unread counter
 * in MainActivity.vipnum.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.GuestType;
import com.calsatro.skydstore.domain.Guestvip;
import com.calsatro.skydstore.utils.BaseTools;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Title: GuestvipModiActivity<br>
 * Description:会员资料修改<br>
 */
public class GuestvipModiActivity extends BaseActivity{
	
	private ImageButton backBtn;//返回键
	private Button saveBtn;//保存键
	private Button deleteBtn;//删除键
	
	private RadioGroup sexRadioGroup;
	private RadioButton manBtn;
	private RadioButton womanBtn;
	
	private EditText guestnameTxt;
	private EditText vtnoTxt;
	private EditText phoneTxt;
	private TextView vtNameTxt;
	private EditText birthdayTxt;
	private EditText heightTxt;
	private EditText hobbyTxt;
	private EditText balcentTxt;
	private EditText balcurrTxt;
	private EditText remarkTxt;
	private TextView validdateTxt;
	private ImageButton ibtn_tel;//拨号
	
	/**
	 * Holds the launching intent at first, and is later replaced by the result intent built by
	 * delete or modify.
	 */
	private Intent intent;
	private Guestvip guestvip;
	private String guestid;
	/**
	 * The profile strings below are first filled by MyTask from the server reply, then overwritten
	 * by modify from the form just before saving.
	 */
	private String vtname;	//等级名称
	private String guestname;//名字
	private String sex;		//性别
	private String vtno;	//会员卡号
	private String phone;	//会员手机号码
	private String birthday;//会员生日
	private String height;	//身高
	private String hobby;	//爱好
	private String balcent; //积分
	private String balcurr;	//会员余额
	private String remark;//会员备注信息
	private String vtid; //会员等级ID
	private String validdate;//到期日期
	
	/**
	 * Loading dialog created lazily by showProgressBar and reused by the load, save and delete
	 * requests, so each of them dismisses the same instance.
	 */
	private Dialog dialog;
	private String epname;
	private String accid;
	
	/**
	 * Set from the "isnewvip" extra; when true, loading applies the saved level from preferences
	 * and a successful save or delete lowers MainActivity.vipnum.
	 */
	private boolean isnewvip;
	private int vipnum;
	/**
	 * List position of this member in the caller, echoed back in the result so the caller can
	 * update or remove that row.
	 */
	private int position;
	private String code;
	/**
	 * Only assigned in onPostExecute for a new member, so a save writes preferences only after
	 * that load has completed.
	 */
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guestvip_modi);
		
		// Keeps the soft keyboard hidden when the screen opens, even though the first field is
		// editable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		
		initView();
		
		setListener();
		
		datelistener();
	}
	private void initView(){
		this.backBtn=(ImageButton) findViewById(R.id.btn_back_gv_m);
		this.saveBtn=(Button) findViewById(R.id.btn_save_gv_m);
		this.deleteBtn=(Button) findViewById(R.id.btn_delete_gv_m);
		this.sexRadioGroup=(RadioGroup) findViewById(R.id.rgb_sex_m);
		this.manBtn=(RadioButton) findViewById(R.id.rdb_man_gv_m);
		this.womanBtn=(RadioButton) findViewById(R.id.rdb_woman_gv_m);
		
		
		this.guestnameTxt=(EditText) findViewById(R.id.edt_name_gv_m);
		this.vtnoTxt=(EditText) findViewById(R.id.edt_carnum_gv_m);
		this.phoneTxt=(EditText) findViewById(R.id.edt_phonenumber_gv_m);
		this.vtNameTxt=(TextView) findViewById(R.id.edt_guesttype_gv_m);
		this.birthdayTxt=(EditText) findViewById(R.id.edt_birthday_gv_m);
		this.heightTxt=(EditText) findViewById(R.id.edt_height_gv_m);
		this.hobbyTxt=(EditText) findViewById(R.id.edt_hobby_gv_m);
		this.balcentTxt=(EditText) findViewById(R.id.edt_intergral_gv_m);
		this.balcurrTxt=(EditText) findViewById(R.id.edt_monybalance_gv_m);
		this.remarkTxt=(EditText)findViewById(R.id.edt_remark_gv_modi);
		this.validdateTxt=(TextView)findViewById(R.id.edt_validdate_gv_m);
		//拨号
		this.ibtn_tel = (ImageButton)findViewById(R.id.ibtn_tel);

		
		// Default expiry shown before the load returns is one year from today in yyyy-MM-dd; a
		// loaded expiry date replaces it in onPostExecute.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		calendar2.setTime(new Date());
		calendar2.add(Calendar.YEAR, 1);//默认年限加1，
		calendar2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
		validdateTxt.setText(df.format(calendar2.getTime()));
		
		intent=getIntent();
		guestid=intent.getStringExtra("guestid");
		// Falls back to position 1 when the caller passes no position.
		position=intent.getIntExtra("position", 1);
		isnewvip = intent.getBooleanExtra("isnewvip", false);
		
		// The request starts before setListener runs, and the form is filled asynchronously when
		// onPostExecute runs.
		new MyTask().execute(guestid);
	}
	private void setListener(){
		backBtn.setOnClickListener(this);
		vtNameTxt.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		heightTxt.setOnClickListener(this);
		birthdayTxt.setOnClickListener(this);		
		validdateTxt.setOnClickListener(this);
		ibtn_tel.setOnClickListener(this);//拨号图标监听事件
		
		sexRadioGroup.setOnCheckedChangeListener(new MyCheck());
	}
	
	//日历开始
	Calendar calendar = Calendar.getInstance();
	/**
	 * calendar seeds the birthday picker and calendar2 the expiry picker; both are field
	 * initializers, so they exist before initView sets calendar2.
	 */
	Calendar calendar2 = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener dateListener,dateListener2;
	/**
	 * 生日
	 */
	private void datelistener(){
		dateListener =new DatePickerDialog.OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				// DatePicker months are zero-based, so one is added and single digits are
				// zero-padded: month index 2 and day 5 give "-03-05".
				birthdayTxt.setText(new StringBuilder().append(year).append("-").append((month+1)>9 ? (month+1):("0"+(month+1))).append("-").append((day>9)? day : ("0"+day )));
				// Storing the picked date makes the next birthday dialog open on it.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DATE, day);
			}
		};
		
		dateListener2 =new DatePickerDialog.OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				validdateTxt.setText(new StringBuilder().append(year).append("-").append((month+1)>9 ? (month+1):("0"+(month+1))).append("-").append((day>9)? day : ("0"+day )));
				// Keeps the expiry picker in step with the text so reopening starts on the chosen
				// date.
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, month);
				calendar2.set(Calendar.DATE, day);
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the result code 34 sent back by the level chooser is checked; the request code is
		// ignored.
		if(resultCode==34){
			GuestType guestType=(GuestType) data.getSerializableExtra("guestType");
			vtNameTxt.setText(guestType.getVtName());
			
			// The chosen level id is kept for modify to send as "vtid".
			vtid=guestType.getVtId();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==backBtn.getId()){
			onBackPressed();
		}else if(v.getId()==ibtn_tel.getId()){//拨号事件
			// Copied into a final local so the confirm button's listener can use it after this
			// method returns.
			final String tel = phoneTxt.getText().toString();
			if (TextUtils.isEmpty(tel)) {//判断是否有手机号
				Toast.makeText(this, "无手机号请添加！", Toast.LENGTH_SHORT).show();
			}else {
				AlertDialog.Builder  builder = new AlertDialog.Builder(this);
				builder.setMessage("确定拨打" + tel + "？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dialing happens only after the user confirms the number in the dialog.
						BaseTools.call(GuestvipModiActivity.this, tel);
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
		else if(v.getId()==vtNameTxt.getId()){//选择会员等级
			Intent intent=new Intent(this, GuestTypeHelpActivity.class);
			// Passes the current level name so the chooser can show it.
			intent.putExtra("vtname", vtNameTxt.getText().toString());
			startActivityForResult(intent, 1);
		}else if(v.getId()==birthdayTxt.getId())
		{
			// Opens on calendar, which stays at today until a birthday is picked here; a loaded
			// birthday text does not move it.
			DatePickerDialog dialog= new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			dialog.show();
		}
		
		else if(v.getId()==heightTxt.getId()){
			// Choices come from the vtheight string array; the -1 below means none is preselected.
			final ArrayAdapter<String> heightAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,getResources().getStringArray(R.array.vtheight));
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(heightAdapter ,-1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					 // Sets the height field that modify sends, because the height text box itself
					 // is never read back.
					 height = heightAdapter.getItem(item).toString();
					 heightTxt.setText(height);
					dialog.cancel();
				}
			});
			AlertDialog dialog=builder.create();
			dialog.show();
			
		}else if(v.getId()==validdateTxt.getId()){//到期时间
			// Opens on calendar2, i.e. the default one-year date or the last picked expiry.
			DatePickerDialog dialog= new DatePickerDialog(this, dateListener2, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DATE));
			dialog.show();
		}else if(v.getId()==saveBtn.getId()){ //修改会员资料
			modify();
		}else if(v.getId()==deleteBtn.getId()){//删除
			// Deletion runs only after the user confirms that it cannot be undone.
			new AlertDialog.Builder(GuestvipModiActivity.this).setMessage("确定删除会员信息删除后将无法恢复?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					delete();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
		}
	}
	
	/**
	 * 显示进度条
	 */
	private void showProgressBar(){
		// Called from worker threads, so the dialog work is posted to the UI thread; the dialog is
		// built once and later only reshown if hidden.
		GuestvipModiActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(dialog==null){
					dialog=LoadingDialog.getLoadingDialog(GuestvipModiActivity.this);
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
	 * 删除会员
	 */
	private void delete(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Posts the loading dialog to the UI thread; the request below does not wait for
				// it to appear.
				showProgressBar();
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("guestid", guestid);
					jsonObject.put("lastop", epname);
					String response = HttpUtils.doPostBuy("delguestvipbyid", jsonObject,0);
					JSONObject json=new JSONObject(response);
					// Any occurrence of "syserror" in the reply is treated as the account being
					// signed in on another device.
					if (json.toString().contains("syserror")) {
						//登录帐号在其他设备登入！
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(GuestvipModiActivity.this, "", "", "您的账号在另一台设备登入！");
							}
						});
					}else {
						// Here the result is read as a string and compared to "1".
						String code=json.getString("result");
						final String msg=json.getString("msg");
						if (code.equals("1")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(GuestvipModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								}
							});
							
							// setResult and finish are called from this worker thread once the
							// server confirms the delete.
							intent=new Intent();
							intent.putExtra("position", position);
							setResult(6, intent);
							finish();
							
							if(isnewvip){
								String vipnuming = MainActivity.vipnum;
								if(!TextUtils.isEmpty(vipnuming)){
									// Lowers the unread count by one and clamps it at "0": "3"
									// becomes "2", while "1" or "0" becomes "0"; a non-numeric
									// value throws and ends in the network toast.
									int vipnumUnread = Integer.parseInt(vipnuming);
									if(--vipnumUnread > 0){
										MainActivity.vipnum = vipnumUnread + "";
									}else{
										MainActivity.vipnum = "0";
									}
								}
							}
						}else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(GuestvipModiActivity.this, msg, Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(GuestvipModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
						}
					});
				}finally{
					// Runs on every path, so the loading dialog is dismissed after success, server
					// error or exception.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}
	
	//修改会员资料
	private void modify(){
		// If neither button is checked, sex keeps the value loaded from the server.
		if(manBtn.isChecked()){
			sex = "男";
		}else if(womanBtn.isChecked()){
			sex = "女";
		}
		
		// Level, name, hobby and remark are trimmed and have every space removed, so " Li Ming "
		// is sent as "LiMing"; card number, phone and birthday are sent as typed.
		vtname=vtNameTxt.getText().toString().trim().replace(" ", "");
		guestname=guestnameTxt.getText().toString().trim().replace(" ", "");
		vtno=vtnoTxt.getText().toString();
		phone=phoneTxt.getText().toString();
		birthday=birthdayTxt.getText().toString();
		hobby=hobbyTxt.getText().toString().trim().replace(" ", "");
		remark=remarkTxt.getText().toString().trim().replace(" ", "");
		
		// Read on the UI thread before the request thread starts, because the thread sends only
		// this copy.
		final String vipday=validdateTxt.getText().toString();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("guestid",guestid);
					jsonObject.put("lastop", epname);
					jsonObject.put("guestname", guestname);
					jsonObject.put("sex", sex);
					jsonObject.put("vipno", vtno);
					jsonObject.put("mobile", phone);
					// vtid comes from the load, the level chooser or, for a new member, the saved
					// preferences.
					jsonObject.put("vtid", vtid);
					jsonObject.put("birthday", birthday);
					jsonObject.put("stature", height);
					jsonObject.put("likesome", hobby);
					jsonObject.put("remark", remark);
					jsonObject.put("validdate", vipday);
					
					String response=HttpUtils.doPostBuy("updateguestvipbyid", jsonObject,0);
					JSONObject json=new JSONObject(response);
					if (json.toString().contains("syserror")) {// 登录帐号在其他设备登入！
						runOnUiThread(new Runnable() {  
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(GuestvipModiActivity.this, "", "", "您的账号在另一台设备登入！");
							}
						});
						
					}else {
						// Unlike delete, the result is read as an int here.
						final int result=json.getInt("result");
						final String msg=json.getString("msg");
						if(result==1){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									Toast.makeText(GuestvipModiActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
							
							intent=new Intent();
							// The summary returned to the caller carries only id, name, phone,
							// level name and card number.
							guestvip = new Guestvip(guestid, guestname, phone, vtname, vtno);
							intent.putExtra("guestvip", guestvip);
							intent.putExtra("position", position);
							setResult(5, intent);
							
							if(isnewvip){
								// For a new member the chosen level is saved under "VIP_TYPE" so
								// the next load of a new member preselects it.
								if(sp!=null){
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("vtname", vtname);
									editor.putString("vtid", vtid);
									editor.commit();
								}
								// Same clamped decrement of the unread counter as in delete.
								String vipnuming = MainActivity.vipnum;
								if(!TextUtils.isEmpty(vipnuming)){
									int vipnumUnread = Integer.parseInt(vipnuming);
									if(--vipnumUnread > 0){
										MainActivity.vipnum = vipnumUnread + "";
									}else{
										MainActivity.vipnum = "0";
									}
								}
							}
							
							// Finishes only after the result and the counter have been updated.
							finish();
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									Toast.makeText(GuestvipModiActivity.this, msg, Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(GuestvipModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 通过GuestID查询会员资料
	 * */
	class MyTask extends AsyncTask<String, List<String>, Guestvip>{
		/**	执行完doInBackground()方法后会调用onPostExecute()
		 *	参数result为返回的对象
		 */
		@Override
		protected void onPostExecute(Guestvip result) {
			super.onPostExecute(result);
			// Dismisses the loading dialog that doInBackground requested, if it is still showing.
			if(dialog!=null)
				if(dialog.isShowing())
					dialog.dismiss();
			
			// On null the form keeps its defaults, including the one-year expiry date.
			if(result!=null){
				guestnameTxt.setText(result.getName());
				
				if(result.getSex().equals("男")){
					manBtn.setChecked(true);
				}else if(result.getSex().equals("女")){
					womanBtn.setChecked(true);
				}
				
				vtnoTxt.setText(result.getCarnumber());
				phoneTxt.setText(result.getPhonenumber());
				vtNameTxt.setText(result.getType());
				// Uses the validdate field set in doInBackground and keeps its first 10
				// characters, the yyyy-MM-dd part; shorter or empty values leave the default date.
				if(!TextUtils.isEmpty(validdate) && validdate.length() >= 10){
					validdateTxt.setText(validdate.substring(0, 10));
				}
				
				birthdayTxt.setText(result.getBirthday());
				heightTxt.setText(result.getHeight());
				hobbyTxt.setText(result.getHobby());
				balcentTxt.setText(result.getIntergral());
				balcurrTxt.setText(result.getMoneybalance());
				// The remark comes from the field filled during loading, not from the Guestvip
				// object.
				remarkTxt.setText(remark);
				
				if(isnewvip){
					// A new member's level text and id are replaced by the saved values, or empty
					// strings when none were saved.
					sp = getSharedPreferences("VIP_TYPE", Context.MODE_PRIVATE);
					vtNameTxt.setText(sp.getString("vtname", ""));
					vtid = sp.getString("vtid", "");
				}
			}
		}
		/** 
		 * 该函数返回值将做为onPostExecute方法的参数传入 
		 */
		@Override
		protected Guestvip doInBackground(String... param) {
			// Only posts the dialog to the UI thread; the network call below runs on this
			// background thread.
			showProgressBar();
			try {
				// Column list sent to the server; the reply uses the same names in upper case
				// without the table prefixes.
				String fieldlist="a.guestname,a.sex,a.vipno,a.mobile,b.vtname,b.vtid,a.birthday,a.stature,a.likesome,a.balcent,a.balcurr,a.remark,a.validdate";
				
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("guestid", param[0]);
				jsonObject.put("fieldlist", fieldlist);
				
				String response = HttpUtils.doPostBuy("getguestvipbyid", jsonObject,0);
				JSONObject json=new JSONObject(response);
				if (json.toString().contains("syserror")) {//登录帐号在其他设备登入！
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(GuestvipModiActivity.this, "", "", "您的账号在另一台设备登入！");
						}
					});
				}
				else
				{
					int total=json.getInt("total");
					JSONArray array=json.getJSONArray("rows");
					// Exactly one row is expected; if several came back, the fields and the
					// returned object would hold the last one.
					if (total==1) {
						for(int i=0;i<array.length();i++){
							JSONObject obj=array.getJSONObject(i);
							
							vtname=obj.getString("VTNAME");
							guestname=obj.getString("GUESTNAME");
							sex = obj.getString("SEX");
							vtno = obj.getString("VIPNO");
							vtid= obj.getString("VTID");
							phone = obj.getString("MOBILE");
							birthday = obj.getString("BIRTHDAY");
							height = obj.getString("STATURE");
							hobby = obj.getString("LIKESOME");
							balcent = obj.getString("BALCENT");
							balcurr = obj.getString("BALCURR");
							remark = obj.getString("REMARK");
							validdate = obj.getString("VALIDDATE");
							
							// Besides building the result, the loop leaves every profile field
							// set, which onPostExecute and modify later rely on.
							guestvip = new Guestvip(guestid, guestname, sex, vtno, phone, vtname, birthday, height, hobby, balcent, balcurr);
						}
						return guestvip;
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(GuestvipModiActivity.this, "获取会员信息失败！", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(GuestvipModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}
	}
	
	class MyCheck implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkid) {
			// Keeps sex in step with the radio group; modify still reads the buttons again before
			// saving.
			if(checkid==manBtn.getId()){
				manBtn.setChecked(true);
				sex = "男";
			}else if(checkid==womanBtn.getId()){
				womanBtn.setChecked(true);
				sex = "woman";
			}
		}
	}
}
