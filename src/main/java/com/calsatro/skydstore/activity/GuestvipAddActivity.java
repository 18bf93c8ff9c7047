/*
 * Collects a new VIP member's details from a form and sends them to the server under the
 * "addguestvip" action on a background thread. The guest type comes from GuestTypeHelpActivity,
 * and is accepted when the result code is 34. The birthday and the valid date come from date
 * pickers, and the height from a single-choice list. The listeners, onActivityResult and save
 * share the fields sex, height, vtid and vtname. On a result of 1 the form is cleared. If
 * isFromHelp is set, the new Guestvip goes back to the caller with result 35; otherwise it is
 * broadcast as "action_addVIP".
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 添加VIP会员页面
 */
public class GuestvipAddActivity extends BaseActivity {	
	private ImageButton backBtn;	//返回按钮
	private Button saveBtn;	//保存按钮
	private EditText guestnameTxt, phoneTxt, hobbyTxt, vtnoTxt, birthdayTxt, heightTxt,remarkTxt;	//文本框名字、电话、爱好
	private TextView vtNameTxt;	//VIP类型
	private RadioGroup sexRadioGroup;	//性别选择组
	private RadioButton manBtn, womanBtn;	//性别单选按钮
	/**
	 * Values gathered by save and the pickers; sex, height, vtid and vtname are set outside save
	 * and read when the request is built.
	 */
	private String guestname, sex, phone, birthday, height, hobby, vtno, vtname, vtid, remark;
	private TextView  validdateTxt;
	private boolean isFromHelp;
	private Dialog dialog;	//加载对话框
	/**
	 * Seeds the birthday picker: today at first, then the last picked birthday.
	 */
	Calendar  calendar = Calendar.getInstance();
	/**
	 * Seeds the valid-date picker; initView sets it to one year from today.
	 */
	Calendar  calendar2 = Calendar.getInstance();
	/**
	 * Created in datelistener; each is only used once its field is clicked, after onCreate has
	 * run.
	 */
	private DatePickerDialog.OnDateSetListener dateListener,dateListener2;
	private Intent intent;
	private Guestvip guestvip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guestvip_add);
		
		// 进入页面时隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// initView runs before datelistener, which is safe because the picker listeners are read
		// only on a later click.
		initView();
		datelistener();
	}

	//初始化界面
	private void initView(){
		// Decides the success path in save: return a result and finish, or broadcast and stay
		// open.
		isFromHelp = getIntent().getBooleanExtra("isFromHelp", false);
		backBtn = (ImageButton) findViewById(R.id.btn_back_gv_a);
		saveBtn = (Button) findViewById(R.id.btn_save_gv_a);
		
		sexRadioGroup = (RadioGroup) findViewById(R.id.rgb_sex);
		manBtn = (RadioButton) findViewById(R.id.rdb_man_gv_a);
		womanBtn = (RadioButton) findViewById(R.id.rdb_woman_gv_a);
		
		guestnameTxt = (EditText) findViewById(R.id.edt_name_gv_a);
		vtnoTxt = (EditText) findViewById(R.id.edt_carnum_gv_a);
		phoneTxt = (EditText) findViewById(R.id.edt_phonenumber_gv_a);
		vtNameTxt = (TextView) findViewById(R.id.edt_guesttype_gv_a);
		birthdayTxt = (EditText) findViewById(R.id.edt_birthday_gv_a);
		heightTxt = (EditText) findViewById(R.id.edt_height_gv_a);
		hobbyTxt = (EditText) findViewById(R.id.edt_hobby_gv_a);
		remarkTxt = (EditText) findViewById(R.id.edt_remark_gv_add);
		validdateTxt = (TextView) findViewById(R.id.edt_validdate_gv_a);
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		calendar2.setTime( new Date() );
		calendar2.add(Calendar.YEAR, 1);
		calendar2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
		// Same yyyy-MM-dd shape that dateListener2 writes, so the box looks the same before and
		// after picking.
		validdateTxt.setText(df.format(calendar2.getTime()));
		
		validdateTxt.setOnClickListener(this);
		
		backBtn.setOnClickListener(this);
		vtNameTxt.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		birthdayTxt.setOnClickListener(this);
		heightTxt.setOnClickListener(this);
		
		sexRadioGroup.setOnCheckedChangeListener(new MyCheck());
		
		if(isFromHelp){
			// Only the label changes; the save logic is the same either way.
			saveBtn.setText("保  存");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the result code is checked, not the request code; any result 34 with data sets the
		// type's name, vtname and vtid together.
		if(resultCode == 34 && data != null){
			GuestType guestType = (GuestType) data.getSerializableExtra("guestType");
			vtNameTxt.setText(guestType.getVtName());
			vtname = guestType.getVtName();
			vtid = guestType.getVtId();
		}
	}
	
	/**
	 * Sets sex when the selection changes; save sets it again from the checked buttons whenever
	 * one is checked, so that value is what gets sent.
	 */
	class MyCheck implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkid) {
			if(checkid == manBtn.getId()){
				manBtn.setChecked(true);
				sex = "男";
			}else if(checkid == womanBtn.getId()){
				womanBtn.setChecked(true);
				sex = "woman";
			}
		}
	}
	
	//日期选择监听
	private void datelistener(){
		 dateListener = new DatePickerDialog.OnDateSetListener() {// 确定按钮的监听事件
			 @Override
			 public void onDateSet(DatePicker datePicker, int year, int month,int day) {// 设置的日期在此
				 // The picker's month is zero-based, hence the +1; parts below 10 get a leading
				 // zero, so month 2 and day 5 give "...-03-05".
				 birthdayTxt.setText(new StringBuilder()
						 .append(year).append("-")
						 .append((month + 1) > 9 ? (month + 1) : ("0" + (month + 1))).append("-")
						 .append((day) > 9 ? (day) : "0" + (day)).toString());
				 // Stored so that reopening the birthday picker starts at the last chosen date.
				 calendar.set(Calendar.YEAR, year);
				 calendar.set(Calendar.MONTH, month);
				 calendar.set(Calendar.DAY_OF_MONTH, day );
			 }
		 };
		 
		 dateListener2 = new DatePickerDialog.OnDateSetListener() {// 确定按钮的监听事件
			 @Override
			 public void onDateSet(DatePicker datePicker, int year, int month,int day) {// 设置的日期在此
				 validdateTxt.setText(new StringBuilder()
						 .append(year).append("-")
						 .append((month + 1) > 9 ? (month + 1) : ("0" + (month + 1))).append("-")
						 .append((day) > 9 ? (day) : "0" + (day)).toString());
				 // Stored so that reopening the valid-date picker starts at the last chosen date.
				 calendar2.set(Calendar.YEAR, year);
				 calendar2.set(Calendar.MONTH, month);
				 calendar2.set(Calendar.DAY_OF_MONTH, day );
			 }
		 };
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == backBtn.getId()){	//返回上一页面
			onBackPressed();
		}else if(v.getId() == vtNameTxt.getId()){
			Intent intent = new Intent(GuestvipAddActivity.this, GuestTypeHelpActivity.class);
			// Request code 1; the result is handled in onActivityResult by result code 34.
			startActivityForResult(intent, 1);
		}else if(v.getId() == birthdayTxt.getId()){
			DatePickerDialog dialog = new DatePickerDialog(GuestvipAddActivity.this,
					 dateListener,  
					 calendar.get(Calendar.YEAR),
					 calendar.get(Calendar.MONTH),
					 calendar.get(Calendar.DAY_OF_MONTH));
			 dialog.show();
		}else if(v.getId() == heightTxt.getId()){
			// Choices come from R.array.vtheight; -1 means no item is preselected.
			final ArrayAdapter<String> heightAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.vtheight));
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(heightAdapter, -1, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// The chosen text is kept in height, which save sends, as well as being shown
					// in the box.
					height = heightAdapter.getItem(item).toString();
					heightTxt.setText(height);
					dialog.cancel();
				}
			});
			builder.create().show();
		}else if (v.getId() == validdateTxt.getId()) {
			DatePickerDialog dialog = new DatePickerDialog(GuestvipAddActivity.this,dateListener2,  
					 calendar2.get(Calendar.YEAR),
					 calendar2.get(Calendar.MONTH),
					 calendar2.get(Calendar.DAY_OF_MONTH));
			 dialog.show();
		}else if(v.getId() == saveBtn.getId()){
			save();
		}
	}
	
	
	//保存VIP会员信息
	private void save(){		
		// If neither button is checked, sex keeps whatever MyCheck last set, or null.
		if (manBtn.isChecked()) {
			sex = "男";
		} else if (womanBtn.isChecked()) {
			sex = "女";
		}
		// Trims, then removes every remaining space, so " a b " becomes "ab"; vtno, phone and
		// birthday are taken as typed.
		guestname = guestnameTxt.getText().toString().trim().replace(" ", "");
		vtno = vtnoTxt.getText().toString();
		phone = phoneTxt.getText().toString();
		birthday = birthdayTxt.getText().toString();
		hobby = hobbyTxt.getText().toString().trim().replace(" ", "");
		remark = remarkTxt.getText().toString().trim().replace(" ", "");
		// Final local because the background Runnable reads it; the other values go through
		// fields.
		final String validdate = validdateTxt.getText().toString();
		
		// The network call runs off the UI thread; every view change below is posted back with
		// runOnUiThread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("guestname", guestname);
					jsonObject.put("sex", sex);
					jsonObject.put("vipno", vtno);
					jsonObject.put("mobile", phone);
					jsonObject.put("vtid", vtid);
					jsonObject.put("birthday", birthday);
					jsonObject.put("stature", height);
					jsonObject.put("likesome", hobby);
					jsonObject.put("remark", remark);
					jsonObject.put("validdate", validdate);
					// The reply is parsed as JSON; a reply that is not JSON throws and ends in the
					// catch block's network toast.
					String response = HttpUtils.doPostBuy("addguestvip", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// Matches "syserror" anywhere in the serialized reply, as a key or a value. It
					// then shows the other-device login prompt and returns; the finally block
					// still runs.
					if(json.toString().contains("syserror")){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(GuestvipAddActivity.this, "", "", "您的账号在另一台设备登入！");
							}
						});
						return;
					}
					// On success msg is taken as the new guest id; otherwise the same text is
					// shown as the error toast.
					final int result = json.getInt("result");
					final String guestid = json.getString("msg");
					if(result == 1){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(GuestvipAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
								guestnameTxt.setText("");
								vtnoTxt.setText("");
								phoneTxt.setText("");
								vtNameTxt.setText("");
								// vtid and height are cleared along with their boxes because save
								// reads the fields, not the boxes.
								vtid = null;
								heightTxt.setText("");
								height = null;
								hobbyTxt.setText("");
								birthdayTxt.setText("");
								remarkTxt.setText("");
								intent = new Intent();
								// Built from the field values captured before the request, not
								// from the boxes cleared just above.
								guestvip = new Guestvip(guestid, guestname, phone, vtname, vtno);
								intent.putExtra("guestvip", guestvip);
								// With isFromHelp the caller gets result 35 with the new Guestvip;
								// otherwise the activity stays open and announces it with a
								// broadcast.
								if(isFromHelp){
									setResult(35, intent);
									finish();
								}else{
									intent.setAction("action_addVIP");
									sendBroadcast(intent);
								}
							}
						});
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(GuestvipAddActivity.this, guestid, Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(GuestvipAddActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
						}
					});
				}finally{
					// Dismisses the dialog on every path, including the early syserror return and
					// exceptions.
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
	
	/**
	 * Posts to the UI thread so it can be called from the worker. It creates the loading dialog
	 * once and reuses it.
	 */
	private void showProgressBar(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(dialog == null){
					dialog = LoadingDialog.getLoadingDialog(GuestvipAddActivity.this);
					dialog.show();
				}else if(!dialog.isShowing()){
					dialog.show();
				}
			}
		});
	}
}
