/*
 * Loads one employee record from the server, shows it in a form whose editable parts depend on the
 * logged-in user's level, and sends back edits, a deletion or a password reset. onCreate reads the
 * launching Intent and MainActivity's static login fields, wires the listeners, then runs MyTask,
 * which posts getemployebyid in the background and fills the views in onPostExecute. save, delete
 * and recoverPwd each start a plain Thread that posts JSON through HttpUtils and returns to the UI
 * with runOnUiThread. All four operations share the single loading dialog held in the dialog
 * field. A successful save or delete is announced by broadcast carrying the list position, and the
 * screen then closes.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.EditInputFilter;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.MD5Utils;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 员工修改界面
 */
public class EmplModiActivity extends BaseActivity {

	private ImageButton imgBtn_back;
	private CheckBox cb_isLogin, cb_forbidden;
	private RelativeLayout re_belongHouse, re_user_role, re_loginTime;
	private Button btn_save, btn_delete, btn_recover;
	private TextView tv_title, tv_sex, tv_levelname, tv_workdate,
			tv_belongHousename, tv_ontime, tv_offtime;
	private EditText et_epno, et_epname, et_epaddress,
			et_eppostcode, et_tel, et_mobile, et_epidno, et_duty, et_remark,et_yhrate;
	// 是否已过滤，是否为禁用员工
	private String noused, oldnoused, accid, accname, emplno, sex, current_epname,
			login_epno, lastop, login_epid,emplepid,login_levelid,levelid_code,passkey,houseid;

	private ImageButton imgBtn_sex;
	private DatePickerDialog.OnDateSetListener dateListener;
	/**
	 * Loading dialog that showProgressBar creates lazily and the worker threads dismiss;
	 * onPostExecute sets it back to null, so the next operation builds a fresh one.
	 */
	private Dialog dialog;
	/**
	 * Shared by both pickers: the date picker reads its year, month and day, while the time cases
	 * overwrite it with set(0, 0, 0, hour, minute) and read back only the hour and minute.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Row index from the caller's Intent, or -1 if absent; it is echoed in the save and delete
	 * broadcasts so the receiver can find that row.
	 */
	private int position;
	/**
	 * The only flag ever passed to showDialogs; it selects the sex list.
	 */
	private final static int FLAG_ONE = 1;

	/**
	 * Items of the choice dialog currently open; showDialogs fills it from R.array.sex when the
	 * flag is FLAG_ONE.
	 */
	private  String []data;

	/**
	 * One listener serves both the on-time and the off-time picker; the click field tells it which
	 * TextView to write.
	 */
	private TimePickerDialog.OnTimeSetListener timeListener1;
	/**
	 * Pieces of the tapped "HH:mm" text; for example "08:30" splits into {"08", "30"}.
	 */
	private String [] time;
	/**
	 * click is 1 for the on-time picker and 2 for the off-time picker, and is set in onClick just
	 * before the shared picker opens.
	 */
	private int hour,minute,click;//点击标识
	private MyTimePickerDialog timedialog;//修改时间的Dialog
	
	/**
	 * Order matters: initView must find the views before setListener attaches to them, and MyTask
	 * runs last so that its onPostExecute has views to fill. noused starts at "0" and changes only
	 * through the forbidden checkbox or when the loaded record is disabled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empl_modi);
		noused = "0";
		initView();
		DateListener();
		setListener();
		MyTask mt = new MyTask();
		mt.execute();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// 从MainActivity获取登录信息
		login_epno=MainActivity.epno;
		// The logged-in user's name; save compares it with current_epname to decide whether
		// MainActivity.epname must follow a rename.
		lastop = MainActivity.epname;	
		login_epid=MainActivity.epid;
		accname=MainActivity.accname;//获取当前帐套
		login_levelid=MainActivity.levelid;
		Intent it = getIntent();
		// Provisional value: MyTask replaces it with the ACCID returned by the server.
		accid = it.getStringExtra("accid");
		// The caller must pass an Employe extra. Only its epid is used here; every other field is
		// reloaded from the server by MyTask.
		Employe employe = (Employe)it.getSerializableExtra("employe");
		this.position = it.getIntExtra("position",-1);
		// Not used for display; it is passed unchanged into the save broadcast.
		nousedfilter = it.getStringExtra("nousedfilter");
		emplepid=employe.getEp_Id();
		// 找到布局控件
		imgBtn_back = (ImageButton) findViewById(R.id.im_empl_modi_back);
		tv_title = (TextView) findViewById(R.id.tv_empl_modi_title);
		cb_isLogin = (CheckBox) findViewById(R.id.cb_emp_modi_isLogin);
		cb_forbidden = (CheckBox) findViewById(R.id.cb_empl_modi_forbidden);
		imgBtn_sex = (ImageButton) findViewById(R.id.img_empl_modi_sex);
		tv_sex = (TextView) findViewById(R.id.tv_empl_modi_sex);
		tv_levelname=(TextView) findViewById(R.id.tv_empl_modi_levelname);
		re_user_role = (RelativeLayout) findViewById(R.id.re_empl_modi_levelname);
		re_belongHouse = (RelativeLayout) findViewById(R.id.re_empl_modi_house);
		tv_belongHousename = (TextView) findViewById(R.id.tv_empl_modi_house);
		et_epno = (EditText) findViewById(R.id.et_empl_modi_epno);
		et_epname = (EditText) findViewById(R.id.et_empl_modi_epname);
		et_epaddress = (EditText) findViewById(R.id.et_empl_modi_address);
		et_eppostcode = (EditText) findViewById(R.id.et_empl_modi_postcode);
		et_tel = (EditText) findViewById(R.id.et_empl_modi_tel);
		et_mobile = (EditText) findViewById(R.id.et_empl_modi_mobile);
		et_epidno = (EditText) findViewById(R.id.et_empl_modi_idno);
		et_duty = (EditText) findViewById(R.id.et_empl_modi_duty);
		et_remark = (EditText) findViewById(R.id.et_empl_modi_beizhu);
		btn_save = (Button) findViewById(R.id.btn_empl_modi_save);
		btn_delete = (Button) findViewById(R.id.btn_empl_modi_delete);
		btn_recover = (Button) findViewById(R.id.btn_empl_modi_recover);
		tv_workdate = (TextView) findViewById(R.id.tv_empl_modi_workdate);
		tv_ontime = (TextView) findViewById(R.id.tv_empl_modi_login_ontime);
		tv_offtime = (TextView) findViewById(R.id.tv_empl_modi_login_offtime);
		re_loginTime = (RelativeLayout) findViewById(R.id.relative_login_time);
		et_yhrate = (EditText) findViewById(R.id.et_empl_modi_yhrate);
		InputFilter[] inputFilters={new EditInputFilter(this)};	//限制优惠率的输入格式
		et_yhrate.setFilters(inputFilters);
		// Placeholders until onPostExecute writes the stored times, or keeps "00:00" when those
		// times are empty.
		tv_ontime.setText("00:00");
		tv_offtime.setText("00:00");
		//如果是超级管理员，可修改是否允许登录
		if (login_levelid.equals("0")) {
			cb_isLogin.setEnabled(true);
			btn_recover.setVisibility(RelativeLayout.VISIBLE);
		}else{
			cb_isLogin.setEnabled(false);
		}
		//判断是否有权限修改
		if (accname.equals("skydemo") || "1000".equals(accid)) {
			cb_isLogin.setEnabled(false);
			cb_forbidden.setEnabled(true);
			btn_delete.setEnabled(true);
			btn_recover.setEnabled(false);
			btn_save.setEnabled(true);
			et_epname.setEnabled(true);
			et_epno.setEnabled(true);
			et_epidno.setEnabled(true);
			et_tel.setEnabled(true);
			et_mobile.setEnabled(true);
			et_epaddress.setEnabled(true);
			et_eppostcode.setEnabled(true);
			et_duty.setEnabled(true);
			tv_workdate.setEnabled(true);
			et_remark.setEnabled(true);
		}else {
			//经理及管理员可修改，其他只能浏览
			if(login_levelid.equals("4") || login_levelid.equals("0")){
				cb_forbidden.setEnabled(true);//可修改是否禁用员工
				btn_delete.setEnabled(true);//可删除员工
				btn_save.setEnabled(true);
				tv_offtime.setEnabled(true);
				tv_ontime.setEnabled(true);
			} else {
				tv_title.setText("浏览职员");
				imgBtn_sex.setEnabled(false);
				re_belongHouse.setEnabled(false);
				// Only fades the delete button; its enabled state is left as the layout set it.
				btn_delete.getBackground().setAlpha(60);// 0~255透明度值
			}
			// Text fields stay editable at every level, but save is enabled only for levels "4"
			// and "0", so other users can type but cannot submit.
			et_epname.setEnabled(true);	
			et_epno.setEnabled(true);
			imgBtn_sex.setEnabled(login_levelid.equals("4") || login_levelid.equals("0"));
			et_epidno.setEnabled(true);
			et_tel.setEnabled(true);
			et_mobile.setEnabled(true);
			et_epaddress.setEnabled(true);
			et_eppostcode.setEnabled(true);
			et_duty.setEnabled(true);
			tv_workdate.setEnabled(true);
			re_belongHouse.setEnabled(login_levelid.equals("4") || login_levelid.equals("0"));
			et_remark.setEnabled(true);
			btn_save.setEnabled(login_levelid.equals("4") || login_levelid.equals("0"));
		}

	}

	/**
	 * 添加监听事件
	 */
	private void setListener() {
		// Passing this requires the activity to be an OnClickListener; every click arrives in
		// onClick below and is dispatched by view id.
		imgBtn_back.setOnClickListener(this);
		imgBtn_sex.setOnClickListener(this);
		tv_workdate.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		cb_forbidden.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_recover.setOnClickListener(this);
		re_belongHouse.setOnClickListener(this);
		re_user_role.setOnClickListener(this);
		cb_isLogin.setOnClickListener(this);
		tv_ontime.setOnClickListener(this);
		tv_offtime.setOnClickListener(this);
		// Resets the shared calendar to the current moment, so the first date picker opens on
		// today.
		calendar = Calendar.getInstance();
		// 监听控件
		et_epname.addTextChangedListener(this);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only warns and does not trim the text; save refuses to send a name over the same length
		// of 10.
		if (CommonUtils.calculateStrLength(s.toString()) > 10) {
			Toast.makeText(this, "最多输入五个汉字或10个字母或10个数字！",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.im_empl_modi_back:
			onBackPressed();
			break;
		case R.id.img_empl_modi_sex:
			showDialogs(FLAG_ONE);
			break;
		case R.id.tv_empl_modi_workdate:// 监听工作日期
			// Opens on the date held in calendar; the chosen date reaches tv_workdate through
			// dateListener.
			DatePickerDialog dialog = new DatePickerDialog(EmplModiActivity.this,
					dateListener, calendar.get(Calendar.YEAR), calendar
							.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.re_empl_modi_levelname:// 监听用户角色
			// levelid_code is the edited employee's level, either loaded by MyTask or picked in
			// UserRoleActivity; "0" locks the role.
			if("0".equals(levelid_code)){
				Toast.makeText(EmplModiActivity.this, "修改用户为系统管理员不可修改角色属性！",
						Toast.LENGTH_SHORT).show();
			}else{
				// A non-administrator may change the role only of an employee who is not allowed
				// to log in.
				if (!this.login_levelid.equals("0") && this.cb_isLogin.isChecked()) {
					Toast.makeText(EmplModiActivity.this, "允许登入账号只能管理员修改角色！",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent(EmplModiActivity.this,UserRoleActivity.class);
					// Role and house pickers both use request code 0; onActivityResult tells them
					// apart by result code (2 for role, 4 for house).
					startActivityForResult(it, 0);
				}
			}

			break;
		case R.id.re_empl_modi_house://所属店铺
			Intent intent = new Intent(EmplModiActivity.this,HouseHelpActivity.class);
			intent.putExtra("accid", accid);
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_empl_modi_login_ontime: //上班打卡时间
			click=1;
			String ontime = tv_ontime.getText().toString();
			if (!TextUtils.isEmpty(ontime)) {
				// The text must be "HH:mm" with digits, as written by onTimeSet or loaded from
				// ONTIME; other text makes parseInt throw.
				time = ontime.split("\\:");
				hour = Integer.parseInt(time[0]);
				minute = Integer.parseInt(time[1]);
				// The year, month and day arguments are placeholders, since only HOUR_OF_DAY and
				// MINUTE are read back for the 24-hour picker.
				calendar.set(0, 0, 0, hour, minute);
			}else{
				calendar.set(0, 0, 0, 0, 0);
			}
			timedialog = new MyTimePickerDialog(this, timeListener1,
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true);
			timedialog.setTitle("设置登录时间"); 
			timedialog.show();
			break;
		case R.id.tv_empl_modi_login_offtime: //下班打卡时间
			click=2;
			String offtime = tv_offtime.getText().toString();
			if (!TextUtils.isEmpty(offtime)) {
				time = offtime.split("\\:");
				hour = Integer.parseInt(time[0]);
				minute = Integer.parseInt(time[1]);
				calendar.set(0, 0, 0, hour, minute);
			}else{
				calendar.set(0, 0, 0, 0, 0);
			}
			timedialog = new MyTimePickerDialog(this, timeListener1,
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true);
			timedialog.setTitle("设置登录时间");
			timedialog.show();
			break;
		case R.id.cb_emp_modi_isLogin://是否允许登录
			// Login permission needs an account number, so the box is unchecked again when the
			// account field is empty.
			if (TextUtils.isEmpty(et_epno.getText().toString())) {
				Toast.makeText(this, "必须输入用户账号才能勾选此功能！",
						Toast.LENGTH_SHORT).show();
				cb_isLogin.setChecked(false);
			}
			break;
		case R.id.cb_empl_modi_forbidden:
			// noused mirrors the box as "1" or "0" and is sent by save.
			if (cb_forbidden.isChecked()) {
				noused = "1";
			} else {
				noused = "0";
			}
			break;
		case R.id.btn_empl_modi_save: //保存
			save();
			break;
		case R.id.btn_empl_modi_delete:
			// emplno here is the field MyTask set from the server's EPNO, not the text currently
			// typed in the form.
			if (login_epno.equals(emplno)){
				Toast.makeText(EmplModiActivity.this, "不允许删除自己！", Toast.LENGTH_SHORT).show();
			}else{
				if("0".equals(levelid_code)){
					Toast.makeText(EmplModiActivity.this,"系统管理员不可删除！",Toast.LENGTH_SHORT).show();
				}else {
					// Flag 2 leads to delete; recoverPwd uses flag 1.
					showUpadeteDialog(2,"职员资料删除后不能恢复,是否继续删除？");
				}
			}

			break;
		case R.id.btn_empl_modi_recover:
			if("0".equals(levelid_code)){
				Toast.makeText(EmplModiActivity.this,"系统管理员无此功能！",Toast.LENGTH_SHORT).show();
			}else {
				showUpadeteDialog(1,"确定恢复为初始密码吗？");
			}
			break;
		default:
			break;
		}

	}
	/**
	 * startActivityForResult方式后回调的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode rather than requestCode. For codes 2 and 4, data must carry the
		// matching extra; any other code, such as a cancelled picker, is ignored.
		switch (resultCode) {
		case 2:
			UserRole role = (UserRole) data.getSerializableExtra("role");
			String levelids = role.getLevelid();
			// A role with no levelid is rejected, and the previously chosen levelid_code is kept.
			if (levelids == null) {
				Toast.makeText(EmplModiActivity.this, "选择失败，请重新选择！",
						Toast.LENGTH_SHORT).show();
			} else {
				levelid_code = levelids;
				tv_levelname.setText(role.getLevelname());
			}
			break;
		case 4: // 店铺
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			tv_belongHousename.setText(store.getHousename());
			// This houseid replaces the one loaded by MyTask and is what save sends; the house
			// name is only shown on screen.
			houseid = store.getHouseid();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 显示更新提示的Dialog
	 */
	public void showUpadeteDialog(final int flag,String msg) {
		// The dialog cannot be dismissed by tapping outside, so the user must choose. On confirm,
		// any flag other than 1 deletes.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (flag==1) {
					recoverPwd();
				}else{
					delete();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
	
	/**
	 * 恢复初始密码
	 */
	private void recoverPwd() {
		// Network work must stay off the UI thread; showProgressBar posts itself to the UI thread,
		// so calling it from here is allowed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				String md5_pwd = null;
				try {
					// The reset sends a fixed initial password, hashed on the device with
					// MD5Utils.
					md5_pwd = MD5Utils.getMD5("123456");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("epid", emplepid);
					jsonObject.put("password", md5_pwd);
					// The password reset reuses updateemployebyid and sends only epid and the
					// hashed password.
					String response = HttpUtils.doPost("updateemployebyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// Checks the whole response text, so any response containing "syserror"
					// anywhere is treated as a server error and shown by ShowDialog.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(EmplModiActivity.this,accid,accname,syserror);
							}
						});
					} else {
						// result arrives as a string; a non-numeric value throws and ends in the
						// network-failure toast below.
						int result = Integer.parseInt(json.getString("result"));
						json.getString("msg");
						if (result  == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(getApplicationContext(), "恢复成功",Toast.LENGTH_SHORT).show();
								};
							});
							EmplModiActivity.this.finish();
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(getApplicationContext(), "恢复失败",Toast.LENGTH_SHORT).show();
								};
							});
						}
					}
				} catch (Exception e) {
					// Every failure, including a malformed response, produces the same network
					// message.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						};
					});
				}
			}
		}).start();
	}
	
	/**
	 * Filter value received from the caller and passed back unchanged in the save broadcast.
	 */
	private String nousedfilter;
	/**
	 * 选择性别显示的Dialog
	 */
	protected void showDialogs(int flag) {
		final int which_button = flag;
		if (which_button == FLAG_ONE) {
			data = getResources().getStringArray(R.array.sex);
			sex = tv_sex.getText().toString();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(data, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						if (which_button == FLAG_ONE) {
							// Tapping an item only records the choice; tv_sex changes when the
							// user confirms.
							sex = data[position].toString();
						} 
					}
				});
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which_button == FLAG_ONE) {
					tv_sex.setText(sex);
				} 
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling leaves tv_sex untouched. Any tapped value left in sex is replaced
				// from tv_sex the next time the dialog opens.
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * 删除员工
	 */
	private void delete() {
		// Sends only the employee's epid to delemployebyid.
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("epid",emplepid);
					String response = HttpUtils.doPost("delemployebyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(EmplModiActivity.this,accid,accname,syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						// On failure, the server's own msg text is shown to the user.
						final String msg = json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(EmplModiActivity.this, "删除成功",Toast.LENGTH_SHORT).show();
									// The "action.emplmodi.delete" broadcast with position lets a
									// listening list screen remove the row before this screen
									// closes.
									Intent it = new Intent();
									it.putExtra("position", position);
									it.setAction("action.emplmodi.delete");
									sendBroadcast(it);
									onBackPressed();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(EmplModiActivity.this, msg,Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						};
					});
				}
			}
		}).start();

	}

	/**
	 * 保存员工数据
	 */
	public void save() {
		// 获取要修改的数据信息
		final String emplno = et_epno.getText().toString().trim().replace(" ", "");
		// replace removes every space, not just the ends, so "a b" is stored as "ab".
		final String emplname = et_epname.getText().toString().trim().replace(" ", "");
		final String address = et_epaddress.getText().toString();
		final String postcode = et_eppostcode.getText().toString();
		final String tel = et_tel.getText().toString();
		final String sex = tv_sex.getText().toString();
		final String mobile = et_mobile.getText().toString();
		final String idno = et_epidno.getText().toString();
		final String duty = et_duty.getText().toString();
		final String workdate = tv_workdate.getText().toString();
		final String remark = et_remark.getText().toString();
		// belonghouse and levelname are only checked for being empty and copied into the
		// broadcast; the request sends houseid and levelid_code instead.
		String belonghouse = tv_belongHousename.getText().toString();
		String levelname=tv_levelname.getText().toString();
		String ontime=tv_ontime.getText().toString();
		String offtime=tv_offtime.getText().toString();
		final String yhrate=et_yhrate.getText().toString();
		// Checks run in this order, and the first one that fails shows its toast and sends
		// nothing.
		if (TextUtils.isEmpty(emplname)) {
			Toast.makeText(EmplModiActivity.this, "请输入职员姓名！", Toast.LENGTH_SHORT).show();
		} else if (CommonUtils.calculateStrLength(emplname.toString()) > 10) {
			Toast.makeText(EmplModiActivity.this, "最多输入五个汉字或10个字母或10个数字！", Toast.LENGTH_LONG) .show();
		}else if(("0".equals(levelid_code) && TextUtils.isEmpty(emplno))){
			Toast.makeText(EmplModiActivity.this, "系统管理员的用户账号不允许为空！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(sex)){
			Toast.makeText(EmplModiActivity.this, "未选择性别！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(workdate)){
			Toast.makeText(EmplModiActivity.this, "请填写入职日期！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(levelname)){
			Toast.makeText(EmplModiActivity.this, "未选择角色！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(belonghouse)){
			Toast.makeText(EmplModiActivity.this, "请选择所属店铺！", Toast.LENGTH_SHORT).show();
		}
		else {
			// passkey is "1" or "0", taken from the login-permission box at save time.
			if (cb_isLogin.isChecked()) {
				passkey = "1";
			}else {
				passkey = "0";
			}
			new Thread(new Runnable() {
				public void run() {
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("epid", emplepid);
						jsonObject.put("epname", emplname);
						jsonObject.put("epno", emplno);
						jsonObject.put("address", address);
						jsonObject.put("postcode", postcode);
						jsonObject.put("tel", tel);
						jsonObject.put("sex", sex);
						jsonObject.put("mobile", mobile);
						jsonObject.put("idno",idno);
						jsonObject.put("duty",duty);
						jsonObject.put("workdate", workdate);
						jsonObject.put("levelid", levelid_code);
						jsonObject.put("remark", remark);
						jsonObject.put("noused",noused);
						jsonObject.put("passkey", passkey);
						jsonObject.put("houseid",houseid);
						jsonObject.put("ontime",ontime);
						jsonObject.put("offtime",offtime);
						// The yhrate key is left out of the request when the field is empty.
						if(!TextUtils.isEmpty(yhrate)){
							jsonObject.put("yhrate", yhrate);
						}
						String response = HttpUtils.doPost("updateemployebyid",jsonObject, 0);
						JSONObject json = new JSONObject(response);
						if (json.toString().contains("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(EmplModiActivity.this,accid,accname,syserror);
								}
							});
						} else {
							int result = json.getInt("result");
							String msg = json.getString("msg");
							if (result  == 1) {
								// Editing your own record also updates the app-wide
								// Constants.YHRATE, with an empty field stored as "0".
								if (emplepid.equals(MainActivity.epid)) {
									Constants.YHRATE = TextUtils.isEmpty(yhrate) ? "0" : yhrate;
								}
								// The match is by name, not by id: if the loaded name equals the
								// logged-in name, MainActivity takes the new name and its change
								// flag is set.
								if (lastop.equals(current_epname)) {
									MainActivity.epname=emplname;
									MainActivity.isEpnameChanged = true;
								}
								// Only a summary Employe goes into the broadcast. oldnoused is
								// sent with it so the receiver can compare the old disabled state
								// with the new one against nousedfilter.
								Employe emp = new Employe(emplepid,emplno,accid,emplname,mobile,levelid_code,noused); 
								emp.setLevelname(levelname);
								emp.setHousename(belonghouse);
								Intent it = new Intent();
								it.setAction("action.emplmodi.save");
								it.putExtra("employe", emp);
								it.putExtra("oldnoused", oldnoused);
								it.putExtra("position", position);
								it.putExtra("nousedfilter",nousedfilter);
								it.putExtra("position", position);
								sendBroadcast(it);
								EmplModiActivity.this.finish();
								LoadingDialog.setLoadingDialogDismiss(dialog);
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(EmplModiActivity.this, msg,Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
							};
						});
					}
				}
			}).start();
		}
	}


	/**
	 * Builds the date and time listeners once, before any picker can be opened.
	 */
	private void DateListener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int dayOfMonth) {
				// The month argument is zero-based and each part is padded to two digits; for
				// example, month 8 and day 3 become "-09-03".
				tv_workdate.setText(year + "-" + ((month + 1) > 9 ? (month + 1)
						: ("0" + (month + 1))) + "-"
						+ (dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth)));
			}
		};
		timeListener1 = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Pads to "HH:mm"; for example, hour 7 and minute 5 give "07:05".
				StringBuilder sb = new StringBuilder();
				sb.append((hourOfDay < 10) ? ("0" + hourOfDay) : hourOfDay).append(":")
				.append((minute < 10) ? ("0" + minute) : minute);
				// With click still at its initial 0, nothing is written.
				if (click == 1) {
					tv_ontime.setText(sb.toString());
				}else if (click == 2) {
					tv_offtime.setText(sb.toString());
				}
			}
		};
	}


	/**
	 * 显示进度条dialog
	 */
	public void showProgressBar() {
		// Callable from any thread because the work is posted to the UI thread; an existing dialog
		// is shown again rather than rebuilt.
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(EmplModiActivity.this);
					dialog.show();
				}
			}
		});
	}

	/**
	 * 创建AsyncTask子类
	 */
	class MyTask extends AsyncTask<String, Void, Employe> {
		@Override
		protected Employe doInBackground(String... params) {
			showProgressBar();
			// Columns requested from the server; the row comes back with upper-case keys, as read
			// below.
			String fiedlist="a.epid,a.epno,a.epname,a.accid,a.address,a.ontime,a.offtime,a.postcode,a.houseid,b.housename,a.levelid,a.sex,a.qxstr," +
					"a.mobile,a.tel,a.idno,a.workdate,a.duty,a.remark,a.password,a.passkey,a.noused,c.levelname,a.YHRATE";
			Employe employe=null;
			try {
				JSONObject jsonObject = new JSONObject() ;
				jsonObject.put("flyang", "20150107");
				jsonObject.put("epid", emplepid);
				jsonObject.put("fieldlist", fiedlist);
				String response = HttpUtils.doPost("getemployebyid", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(EmplModiActivity.this,accid,accname,syserror);
						}
					});
				} else {
					
					int total = json.getInt("total");
					// Only a single matching row fills the form; zero or several rows show "无记录".
					if (total == 1) {
						JSONArray jsonArray = json.getJSONArray("rows");
						JSONObject obj = jsonArray.getJSONObject(0);
						// accid, emplepid, emplno, levelid_code and houseid are written straight
						// to the activity's fields here; later clicks and save read them.
						accid = obj.getString("ACCID");
						emplepid = obj.getString("EPID");
						String emplname = obj.getString("EPNAME");
						emplno = obj.getString("EPNO");
						String address = obj.getString("ADDRESS");
						String postcode = obj.getString("POSTCODE");
						String tel = obj.getString("TEL");
						String mobile = obj.getString("MOBILE");
						levelid_code=obj.getString("LEVELID");
						String sex = obj.getString("SEX");
						String duty = obj.getString("DUTY");
						String idno = obj.getString("IDNO");
						String workdate = obj.getString("WORKDATE");
						String remark = obj.getString("REMARK");
						String qxstr = obj.getString("QXSTR");
						// This local shadows the field; the field oldnoused is assigned in
						// onPostExecute from the built Employe.
						String oldnoused=obj.getString("NOUSED");
						String passkey = obj.getString("PASSKEY");
						String password = obj.getString("PASSWORD");
						houseid = obj.getString("HOUSEID");
						String housename = obj.getString("HOUSENAME");
						String levelname=obj.getString("LEVELNAME");
						String ontime=obj.getString("ONTIME");
						String offtime=obj.getString("OFFTIME");
						// YHRATE is optional and defaults to "0"; non-empty values pass through
						// ArithUtils.format(1, ...).
						String yhrate = obj.optString("YHRATE","0");
						if(!TextUtils.isEmpty(yhrate)){
							yhrate = ArithUtils.format(1,yhrate);
						}
						employe=new Employe(emplepid, emplno, emplname, accid, levelid_code, sex, mobile, address, postcode, tel, idno, 
								workdate, duty, remark, oldnoused, password, passkey, qxstr, houseid, housename);
						employe.setLevelname(levelname);
						employe.setOntime(ontime);
						employe.setOfftime(offtime);
						employe.setYhrate(yhrate);
					}else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(EmplModiActivity.this,"无记录",Toast.LENGTH_SHORT).show();
							}
						});
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
					};
				});
			}
			return employe;
		}

		@Override
		protected void onPostExecute(Employe result) {
			super.onPostExecute(result);
			// Dismisses the dialog and clears the field, so the next showProgressBar call creates
			// a new one.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (result != null) {

				emplepid = result.getEp_Id();
				accid = result.getAccid();
				et_epno.setText(result.getEp_No());
				current_epname = result.getEp_Name();
				et_yhrate.setText(result.getYhrate());
				// An employee with level "0" gets a locked account number shown in red, locked
				// disabled and login boxes, and a hidden login-time row.
				if (result.getEp_levelid().equals("0")) {
					et_epno.setEnabled(false);
					et_epno.setTextColor(Color.RED);
					cb_forbidden.setEnabled(false);
					cb_isLogin.setTextColor(getResources().getColor(R.color.common_underline));
					cb_isLogin.setEnabled(false);
					re_loginTime.setVisibility(View.GONE);
				}
				// levelid_code was just loaded from the same LEVELID value, so this hides the
				// reset button for those employees as well.
				if (levelid_code.equals("0")) {
					btn_recover.setVisibility(View.GONE);
				}
				et_epname.setText(current_epname);
				et_epaddress.setText(result.getEp_address());
				et_eppostcode.setText(result.getEp_postcode());
				et_tel.setText(result.getEp_tel());
				tv_sex.setText(result.getEp_sex().toString());
				tv_levelname.setText(result.getLevelname());
				et_mobile.setText(result.getEp_Mobile());//手机号
				et_epidno.setText(result.getEp_idno());
				et_duty.setText(result.getEp_duty());
				oldnoused=result.getEp_noused();
				// For a disabled record, noused is set to "1", so a save that leaves the box
				// untouched keeps the employee disabled.
				if (oldnoused.equals("0")) {
					cb_forbidden.setChecked(false);
				} else {
					cb_forbidden.setChecked(true);
					noused = "1";
				}
				// Only "1" checks the box; any other value leaves it as the layout set it.
				if (result.getPasskey().equals("1")) {
					cb_isLogin.setChecked(true);
				}
				
				if (!result.getEp_workdate().equals("") && result.getEp_workdate() != null) {
					String workdate = result.getEp_workdate().trim().replace(" ", "");
					// A date containing "1900-01-01" is shown as empty; otherwise the first ten
					// characters, with spaces removed, are kept.
					if (workdate.contains("1900-01-01")) {
						tv_workdate.setText("");
					} else {
						String date = workdate.substring(0, 10);
						tv_workdate.setText(date);
					}
				} else {
					tv_workdate.setText("");
				}
				et_remark.setText(result.getEp_remark());
				tv_belongHousename.setText(result.getHousename());
				// Empty stored times fall back to "00:00", which the time cases in onClick can
				// parse.
				if (TextUtils.isEmpty(result.getOntime())) {
					tv_ontime.setText("00:00");
				} else {
					tv_ontime.setText(result.getOntime());
				}
				if (TextUtils.isEmpty(result.getOfftime())) {
					tv_offtime.setText("00:00");
				} else {
					tv_offtime.setText(result.getOfftime());
				}
			}
		}
	}
	
	/**
	 * Both time cases open this dialog with timeListener1 in 24-hour mode; its constructors pass
	 * straight through to TimePickerDialog.
	 */
	class MyTimePickerDialog extends TimePickerDialog {

		public MyTimePickerDialog(Context context, OnTimeSetListener callBack,
                                  int hourOfDay, int minute, boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}
		
		public MyTimePickerDialog(Context context, int theme,
                                  OnTimeSetListener callBack, int hourOfDay, int minute,
                                  boolean is24HourView) {
			super(context, theme, callBack, hourOfDay, minute, is24HourView);
		}

		/* 留空，不执行父类的onStop */ 
		@Override 
		protected void onStop() { 
		}
	}
}
