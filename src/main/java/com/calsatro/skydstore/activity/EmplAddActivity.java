/*
 * Collects a new employee's details from a form, validates them, and posts them to the server's
 * addemploye action on a background thread. Pickers (a sex dialog, a date picker, two time
 * pickers, and role and store activities) fill read-only text views and the fields levelid and
 * houseid, which save() then reads. On success the text inputs are cleared, the new Employe is
 * broadcast with action "action.empladd.save", and the screen stays open for the next entry.
 * Account and login data come from static fields of MainActivity, read once in initView.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.domain.UserRole;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.EditInputFilter;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 职员添加页面
 *
 */
public class EmplAddActivity extends BaseActivity {
	private EditText et_epno,et_epname,et_epaddress,et_eppostcode,et_tel,et_mobile,et_epidcard,et_duty,et_beizhu,et_yhrate;
	private TextView tv_sex,tv_levelname,tv_belongHousename,tv_workdate,tv_ontime,tv_offtime;
	private RelativeLayout re_user_role,re_belongHouse;
	private ImageButton ImgBtn_sex,imgBtn_back;
	private Button btn_save;
	private String[] data;
	/**
	 * sex holds the pending choice inside the sex dialog until OK is pressed; houseid is set only
	 * by a store pick returned to onActivityResult and is sent as is by save().
	 */
	private String sex,accid,epno,accname,epname,houseid,login_epid,login_levelid;
	private CheckBox cb_isLogin;
	/**
	 * Set only from a returned role; it stays 0 until a role is picked, but save() refuses to send
	 * until the role name is filled in.
	 */
	private int levelid;//职员角色id
	private static final int FLAG_ONE=1;
	private Dialog dialog;
	private Calendar calendar=Calendar.getInstance();//获取实例
	private DatePickerDialog.OnDateSetListener dateListener;
	/**
	 * passkey is recomputed from the checkbox on every save, so its starting value is overwritten
	 * before each request.
	 */
	private String passkey="0",key;//判断是否成为登录人员,如果是1就是登录人员
	private TimePickerDialog.OnTimeSetListener timeListener1;
	private MyTimePickerDialog timedialog;
	private String [] time;
	/**
	 * click records which time view opened the shared time picker: 1 for on-time, 2 for off-time;
	 * timeListener1 reads it to decide where the result goes.
	 */
	private int hour,minute,click;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empl_add);
		// initView must run before DateListener and setListener, because both use the views it
		// looks up.
		initView();// 初始化控件
		DateListener();//得到时间回调
		setListener();// 设置按钮监听
	}

	private void initView() {
		accid=MainActivity.accid;
		epno=MainActivity.epno;
		accname=MainActivity.accname;
		login_epid=MainActivity.epid;
		login_levelid=MainActivity.levelid;
		imgBtn_back=(ImageButton)findViewById(R.id.im_empl_add_back);
		ImgBtn_sex=(ImageButton)findViewById(R.id.img_empl_add_sex);
		re_user_role=(RelativeLayout)findViewById(R.id.re_empl_add_levelname);
		cb_isLogin=(CheckBox)findViewById(R.id.cb_emp_add_isLogin);
		btn_save=(Button)findViewById(R.id.btn_empl_add_saveAgoon);
		tv_sex=(TextView)findViewById(R.id.tv_empl_add_sex);
		tv_levelname=(TextView)findViewById(R.id.tv_empl_add_levelname);
		et_epno=(EditText)findViewById(R.id.et_empl_add_epno);
		et_epname=(EditText)findViewById(R.id.et_empl_add_epname);
		et_epaddress=(EditText)findViewById(R.id.et_empl_add_address);
		et_eppostcode=(EditText)findViewById(R.id.et_empl_add_postcode);
		et_tel=(EditText)findViewById(R.id.et_empl_add_tel);
		re_belongHouse=(RelativeLayout)findViewById(R.id.re_empl_add_house);
		tv_belongHousename=(TextView)findViewById(R.id.tv_empl_add__house);
		et_mobile=(EditText)findViewById(R.id.et_empl_add_mobile);
		et_epidcard=(EditText)findViewById(R.id.et_empl_add_idno);
		et_duty=(EditText)findViewById(R.id.et_empl_add_duty);
		et_beizhu=(EditText)findViewById(R.id.et_empl_add_beizhu);
		tv_workdate=(TextView)findViewById(R.id.tv_empl_add_workdate);
		tv_ontime=(TextView)findViewById(R.id.tv_empl_add_login_ontime);
		tv_offtime=(TextView)findViewById(R.id.tv_empl_add_login_offtime);
		et_yhrate=(EditText)findViewById(R.id.et_empl_add_yhrate) ;
		// Each character typed into the rate field passes through EditInputFilter, so the string
		// save() sends is already limited to whatever format that filter allows.
		InputFilter[] inputFilters = {new EditInputFilter(EmplAddActivity.this)};
		et_yhrate.setFilters(inputFilters);//限制输入格式
		tv_ontime.setText("00:00");//默认为0点
		tv_offtime.setText("00:00");//默认为0点
		// Only a logged-in user whose level id is "0" sees the login checkbox; for anyone else its
		// visibility stays as the layout defines it.
		if (login_levelid.equals("0")){//登录人员角色为0时,显示可以设置成为登录人员
			cb_isLogin.setVisibility(View.VISIBLE);}
		// For the demo account or account id "1000" the checkbox is disabled and the else branch
		// is skipped, so the work date keeps the layout's text and the other fields keep their
		// layout enabled state.
		if (accname.equals("skydemo")||"1000".equals(accid)){//如果是demo中的职员 不可以设置成为登陆人员
			cb_isLogin.setEnabled(false);
		}else {//赋默认值给 入职日期
			// Today's date in yyyy-MM-dd form, the same shape DateListener writes after a pick.
			SimpleDateFormat sf  =   new SimpleDateFormat( "yyyy-MM-dd" );
			String date = sf.format(new Date());
			tv_workdate.setText(date);
			et_epno.setEnabled(true);
			tv_ontime.setEnabled(true);
			tv_offtime.setEnabled(true);
		}
	}

	private void setListener() {
		// Passing this means the activity itself must implement View.OnClickListener, and every
		// click below arrives in onClick.
		btn_save.setOnClickListener(this);
		ImgBtn_sex.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
		tv_workdate.setOnClickListener(this);
		re_belongHouse.setOnClickListener(this);
		re_user_role.setOnClickListener(this);
		cb_isLogin.setOnClickListener(this);
		tv_ontime.setOnClickListener(this);
		tv_offtime.setOnClickListener(this);
		calendar=Calendar.getInstance();
		// Same reasoning: the activity is the TextWatcher, and only onTextChanged does any work.
		et_epname.addTextChangedListener(this);
	}

	// 姓名长度校验
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// This only warns on every change past the limit and does not block typing; save() checks
		// the same limit of 10 again before sending.
		if (CommonUtils.calculateStrLength(s.toString())>10){
			Toast.makeText(EmplAddActivity.this, "最多输入五个汉字或10个字母或10个数字！", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
			case R.id.cb_emp_add_isLogin:
				// Ticking the box is undone right away when the number field is empty, so a login
				// employee always has a number.
				if (TextUtils.isEmpty(et_epno.getText().toString())){
					Toast.makeText(EmplAddActivity.this,"必须输入用户账号才能勾选此功能！",Toast.LENGTH_SHORT).show();
				cb_isLogin.setChecked(false);}
				break;
			case R.id.im_empl_add_back:
				onBackPressed();//返回上个页面
				break;
			case R.id.img_empl_add_sex:
				showDialogs(FLAG_ONE);
				break;
			case R.id.tv_empl_add_workdate:// 入职日期
				calendar=Calendar.getInstance();
				// This local dialog is the date picker and shadows the loading-dialog field of the
				// same name only inside this case.
				DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
				break;
			case R.id.re_empl_add_levelname:// 角色
				it = new Intent(this, UserRoleActivity.class);
				startActivityForResult(it, 0);
				break;
			case R.id.re_empl_add_house:// 所属店铺
				it = new Intent(this, HouseHelpActivity.class);
				it.putExtra("accid", accid);
				startActivityForResult(it, 0);
				break;
			case R.id.tv_empl_add_login_ontime:
				click=1;
				String ontime=tv_ontime.getText().toString();
				if(TextUtils.isEmpty(ontime)){
					// An empty text sets hour and minute to 0; otherwise "HH:mm" is split, so
					// "09:30" gives hour 9 and minute 30. Year, month and day are set to 0 because
					// only HOUR_OF_DAY and MINUTE are read back.
					calendar.set(0,0,0,0,0);}else{
					time= ontime.split("\\:");
					hour=Integer.parseInt(time[0]);
					minute=Integer.parseInt(time[1]);
					calendar.set(0,0,0,hour, minute);}
				// A new dialog is made on each click so it opens at the time currently shown.
				timedialog = new MyTimePickerDialog(EmplAddActivity.this,timeListener1,calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE),true);
				timedialog.setTitle("设置登录时间");//主题
				timedialog.show();
				break;

			case R.id.tv_empl_add_login_offtime:
				// Same as the on-time case, but click = 2 sends the chosen time to tv_offtime.
				click=2;
				String offtime=tv_offtime.getText().toString();
				if(TextUtils.isEmpty(offtime)){
					calendar.set(0,0,0,0,0);}else{
					time= offtime.split("\\:");
					hour=Integer.parseInt(time[0]);
					minute=Integer.parseInt(time[1]);
					calendar.set(0,0,0,hour, minute);}
				timedialog = new MyTimePickerDialog(EmplAddActivity.this,timeListener1,calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE),true);
				timedialog.setTitle("设置登录时间");//主题
				timedialog.show();
				break;

			case R.id.btn_empl_add_saveAgoon:// 保存并继续
				save();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pickers are started with request code 0, so the result code tells them apart: 2 for
		// a role, 4 for a store.
		switch (resultCode) {
			case 2:// 选择角色返回
				UserRole role = (UserRole) data.getSerializableExtra("role");
				String levelids = role.getLevelid();
				// A role with a null level id is rejected and leaves the previous role and levelid
				// unchanged.
				if (levelids== null) {
					Toast.makeText(EmplAddActivity.this, "选择失败，请重新选择！",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// A level id that is not a whole number throws NumberFormatException here.
				levelid = Integer.parseInt(levelids);//将String转换成int 类型
				tv_levelname.setText(role.getLevelname());
				break;
			case 4:// 店铺
				WareHouse store = (WareHouse) data.getSerializableExtra("store");
				tv_belongHousename.setText(store.getHousename());
				houseid = store.getHouseid();
				break;
		}
	}

	/**
	 * which_button is final so the anonymous listeners can read it; only FLAG_ONE loads the sex
	 * array, so data must be loaded before the builder uses it.
	 */
	protected void showDialogs(final int which_button) {
		if (which_button == FLAG_ONE) {
			data = getResources().getStringArray(R.array.sex);
			sex = tv_sex.getText().toString();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// -1 means no item starts selected. sex starts from tv_sex, and OK copies the tapped item
		// to tv_sex.
		builder.setSingleChoiceItems(data, -1,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which_button == FLAG_ONE) {
					// 性别
					sex = data[which].toString();
				} }
		}).setCancelable(false);
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which_button == FLAG_ONE) {
					// 性别
					tv_sex.setText(sex);
				}
			}
		});
		// Cancel has no listener, so the pending sex is dropped and tv_sex keeps its old value.
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	private void save() {
		// Number and name lose all spaces, not just outer ones, so "Li Ming" is sent as "LiMing".
		final String emplno=et_epno.getText().toString().trim().replace(" ", "");//编号
		final String emplname=et_epname.getText().toString().trim().replace(" ", "");//姓名
		final String epaddress=et_epaddress.getText().toString();//地址
		final String eppostcode=et_eppostcode.getText().toString();//邮编
		final String eptel=et_tel.getText().toString();//电话
		final String epmobile=et_mobile.getText().toString();//手机
		final String epidno=et_epidcard.getText().toString();//身份证
		final String epduty=et_duty.getText().toString();//职务
		final String epworkdate=tv_workdate.getText().toString();//入职日期
		final String epbeizhu=et_beizhu.getText().toString();//备注
		final String belonghouse=tv_belongHousename.getText().toString();//所属店铺
		// Every value is copied into a final local here on the UI thread, so the worker thread
		// below only reads these copies.
		final String sex=tv_sex.getText().toString();
		final String levelname=tv_levelname.getText().toString();
		final String ontime=tv_ontime.getText().toString();
		final String offtime=tv_offtime.getText().toString();
		final String yhrate=et_yhrate.getText().toString();
		// Checks run in order and only the first failure shows a toast; nothing is sent unless
		// name, name length, sex, work date, role and store all pass.
		if (TextUtils.isEmpty(emplname)) {Toast.makeText(EmplAddActivity.this, "请输入职员姓名", Toast.LENGTH_SHORT).show();
		} else if (CommonUtils.calculateStrLength(emplname.toString()) > 10) {
			Toast.makeText(EmplAddActivity.this, "最多输入五个汉字或10个字母或10个数字！", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(sex)) {Toast.makeText(EmplAddActivity.this, "未选择性别", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(epworkdate)){ Toast.makeText(EmplAddActivity.this, "请填写入职日期", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(levelname)){ Toast.makeText(EmplAddActivity.this, "未选择角色", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(belonghouse)){ Toast.makeText(EmplAddActivity.this, "请选择所属店铺", Toast.LENGTH_SHORT).show();
		}else {if (cb_isLogin.isChecked()){passkey="1";}//判断是否成为登录人员
				else {passkey="0";}
				// The network call runs off the UI thread; every UI change inside it goes through
				// runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						showProgressBar();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
							jsonObject.put("epno", emplno);
							jsonObject.put("epname", emplname);
							jsonObject.put("address", epaddress);
							jsonObject.put("postcode", eppostcode);
							jsonObject.put("tel", eptel);
							jsonObject.put("sex", sex);
							jsonObject.put("mobile", epmobile);
							jsonObject.put("idno", epidno);
							jsonObject.put("duty", epduty);
							jsonObject.put("workdate", epworkdate);
							jsonObject.put("levelid", levelid+"");
							jsonObject.put("remark", epbeizhu);
							jsonObject.put("passkey", passkey);// 0代表添加的不是登录职员 1 代表是
							jsonObject.put("houseid", houseid);
							jsonObject.put("ontime",ontime);
							jsonObject.put("offtime",offtime);
							// The rate key is left out when the field is empty instead of being
							// sent as an empty string.
							if (!TextUtils.isEmpty(yhrate)){jsonObject.put("yhrate",yhrate);}
							String response = HttpUtils.doPost("addemploye", jsonObject, 0);
							JSONObject json = new JSONObject(response);
							// The whole serialized reply is searched, so the key "syserror" or
							// that text in any value sends the flow to this branch.
							if (json.toString().contains("syserror")) {
								final String syserror = json.getString("syserror");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										ShowDialog.showPromptDialog(EmplAddActivity.this,
												accid, accname, syserror);
									}
								});
							} else {
								int result = json.getInt("result");
								// On success msg carries the new employee's id, which becomes the
								// Employe's id in the broadcast.
								final String epid = json.getString("msg");
								if (result == 1) {// 返回1成功
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(EmplAddActivity.this, "添加成功",
													Toast.LENGTH_SHORT).show();
											// Only the typed fields are cleared; sex, role, store,
											// work date, times and rate stay as they are, so they
											// carry over to the next employee.
											et_epname.setText("");
											et_epno.setText("");
											cb_isLogin.setChecked(false);
											et_epaddress.setText("");
											et_eppostcode.setText("");
											et_epidcard.setText("");
											et_tel.setText("");
											et_mobile.setText("");
											et_duty.setText("");
											et_beizhu.setText("");
											et_epname.setFocusable(true);
											et_epname.setFocusableInTouchMode(true);
											et_epname.requestFocus();

										}
									});
									String levelname=tv_levelname.getText().toString();
									// Built with the same number, name, mobile and levelid that
									// were sent, so a listener for "action.empladd.save" can show
									// the new row without reloading it.
									Employe emp = new Employe(epid, emplno,accid,emplname,epmobile,levelid+"","0");
									emp.setLevelname(levelname);
									Intent intt = new Intent();
									intt.putExtra("employe", emp);// 存储对象
									intt.setAction("action.empladd.save");
									sendBroadcast(intt);// 发送广播
								} else {
									// For any result other than 1, msg holds the server's reason
									// and is shown as is.
									final String msg = json.getString("msg");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(EmplAddActivity.this, msg, Toast.LENGTH_SHORT).show();
										}});}}
						} catch (final Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
											Toast.LENGTH_SHORT).show();
								}});}}
				}).start(); }
	}

	/**
	 * One loading dialog is kept in the field and reused: it is created on first use and shown
	 * again if hidden, and each reply branch dismisses it.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(EmplAddActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}}
		});
	}

	// 回调入职日期的时间
	private void DateListener() {
		// DatePicker months start at 0, so month + 1 is padded; month 2 and day 5 in year Y give
		// "Y-03-05".
		dateListener=new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				tv_workdate.setText(new StringBuilder()
						.append(year)
						.append("-")
						.append(month+1 > 9 ? month+1: "0" + (month+1))
						.append("-")
						.append(dayOfMonth > 9 ? dayOfMonth: "0" + dayOfMonth));
			}
		};
		// Pads hour and minute to two digits, so hour 7 and minute 5 give "07:05", the shape the
		// click handlers split back apart.
		timeListener1=new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				StringBuilder sb = new StringBuilder();
				sb.append(hourOfDay < 10 ? "0" + hourOfDay : hourOfDay)
						.append(":")
						.append(minute < 10 ? "0" + minute : minute);

				if (click==1){tv_ontime.setText(sb.toString());
				}else if (click==2){tv_offtime.setText(sb.toString());
				}
			}
		};

	}

	/**
	 * Exists only to override onStop.
	 */
	class MyTimePickerDialog extends TimePickerDialog{
		public MyTimePickerDialog(Context context, OnTimeSetListener callBack,
								  int hourOfDay, int minute, boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}
		public MyTimePickerDialog(Context context, int theme, OnTimeSetListener callBack,
								  int hourOfDay, int minute, boolean is24HourView) {
			super(context, theme, callBack, hourOfDay, minute, is24HourView);
		}
		/**
		 * The empty body replaces TimePickerDialog's own onStop, so none of the superclass's stop
		 * handling runs when the dialog closes.
		 */
		@Override
		protected void onStop() {
		}
	}




}
