/*
 * Loads the logged-in employee's record and lets the user edit and save it. onCreate reads session
 * values from MainActivity's static fields, wires listeners, then runs MyModiUserInfoTask. That
 * task posts "getemployebyid" through HttpUtils.doPost and fills the form in onPostExecute. save
 * checks the name length and the account, then posts "updateemployebyid" on a worker thread. On
 * success it writes the new name and account back into MainActivity and finishes with result code
 * 1. A single loading dialog is created lazily by showProgressBar and dismissed on each outcome.
 * Replies containing "syserror" are shown through ShowDialog.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改用户信息
 */
public class UserInfoModiAcitivity extends BaseActivity {
	private String key;
	/**
	 * Passed to showDialogs to select the sex-choice dialog, the only flag it handles.
	 */
	private static final int FLAG_ONE = 1;
	private String epname;
	private String accname;
	private String accid;
	private String epid;
	private String login_epid;
	/**
	 * Set by a dialog item tap and shown on confirm. save reads the text view instead of this
	 * field.
	 */
	private String sex;
	/**
	 * Shared by the UI and worker threads, but only created, shown and dismissed on the UI thread.
	 */
	private Dialog dialog;
	/**
	 * Filled by the load task and forwarded to UserPwdActivity; null until that task succeeds.
	 */
	private String password;


	/** 返回按钮 */
	private ImageButton imgBtn_back;
	/** 保存 */
	private Button btn_save;
	/** 性别 */
	private TextView tv_usersex;

	/** 性别 选择按钮 */
	private ImageButton imgBtn_chioce;
	/** 修改密码 */
	private RelativeLayout re_modi_pwd;
	/** 姓名 */
	private EditText et_usersname;
	/** 员工账号 */
	private EditText et_userscount;
	/** 身份证号 */
	private EditText et_usersIDcard;
	/** 电话号码 */
	private EditText et_userstel;
	/** 手机号码 */
	private EditText et_usersmobile;
	/** 地址 */
	private EditText et_usersaddrs;
	/** 邮编 */
	private EditText et_userspostcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modi_login_userinfo);
		initView();
		setListener();
		new MyModiUserInfoTask().execute();
		
	}
	

	private void initView() {
		// MainActivity's statics must be set before this screen opens; a null accid or accname
		// makes the check below throw.
		accname = MainActivity.accname;
		login_epid = MainActivity.epid;
		Intent intent = getIntent();
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		epname = MainActivity.epname;

		imgBtn_back = (ImageButton) findViewById(R.id.im_usersback);
		btn_save = (Button) findViewById(R.id.btn_usersBaocun);

		imgBtn_chioce = (ImageButton) findViewById(R.id.img_modiusersinfo_chioce);
		
		re_modi_pwd = (RelativeLayout) findViewById(R.id.relat_modiuser_Pwd);
		
		et_usersname = (EditText) findViewById(R.id.et_usersname);
		tv_usersex = (TextView) findViewById(R.id.tv_userssex);
		et_userscount = (EditText) findViewById(R.id.et_userscount);
		et_usersIDcard = (EditText) findViewById(R.id.et_usersIDcard);
		et_userstel = (EditText) findViewById(R.id.et_userstel);
		et_usersmobile = (EditText) findViewById(R.id.et_usersmobile);
		et_usersaddrs = (EditText) findViewById(R.id.et_usersaddress);
		et_userspostcode = (EditText) findViewById(R.id.et_userspostcode);
		
		// Demo sessions get a disabled, greyed save button, so they can view but not submit.
		if (accid.equals("1000") || accname.equals("skydemo")) {
			btn_save.setEnabled(false);// 设置按钮不可用， 灰色状态
			// 设置文本颜色
			btn_save.setTextColor(getResources().getColor(R.color.qian_huise));
		}
		
		
		//设置 账号无法编辑   true 可编辑  false 不可编辑
		et_userscount.setEnabled(false);

	}

	private void setListener() {
		// The activity itself is the click listener and text watcher; onClick dispatches on the
		// view id.
		imgBtn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);

		imgBtn_chioce.setOnClickListener(this);
		re_modi_pwd.setOnClickListener(this);
		et_usersname.addTextChangedListener(this);
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// This only warns, on every edit while over 10. The text is not cut, so save repeats the
		// check.
		if (CommonUtils.calculateStrLength(s.toString())>10) { 
			Toast.makeText(this, "最多输入五个汉字或10个字母或10个数字！", Toast.LENGTH_SHORT).show();
		}
		
	}

	public void onClick(View v) {
		switch (v.getId()) {

		/** 返回按钮 */
		case R.id.im_usersback:
			onBackPressed();
			break;
			
			/** 弹出窗口 (性别选择) */
		case R.id.img_modiusersinfo_chioce:
			showDialogs(FLAG_ONE);
			break;

			/** 修改密码 */
		case R.id.relat_modiuser_Pwd:
			/** UserPwdActivity */
			Intent it = new Intent(UserInfoModiAcitivity.this, UserPwdActivity.class);
			// If loading has not finished or failed, the extra is null.
			it.putExtra("pwd", password);
			startActivity(it);
			break;
			
			/** 保存 */
		case R.id.btn_usersBaocun:
			save();
			break;

		}
	}

	/** RadioButton 选择 */
	private void showDialogs(int flag) {
		if (flag == FLAG_ONE) {
			// 定义AlertDialog.Builder 对象，当单击事件发生时使用AlertDialog.Builder就可以弹出对话框
			AlertDialog.Builder bulider = new AlertDialog.Builder(UserInfoModiAcitivity.this);

			// -1 preselects nothing. Pressing OK without choosing shows the previous sex value,
			// which is empty text while it is still null.
			bulider.setSingleChoiceItems(R.array.sex, -1,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Index 0 maps to 男; any other index maps to 女.
							if (which==0) {
								sex = "男";
							}else {
								sex = "女";
							}
						}
					});
			
			// Not cancelable, so only the two buttons close it.
			bulider.setCancelable(false);
			
			// 窗口的确定按钮
			bulider.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							tv_usersex.setText(sex);
						}
					});
			// 取消按钮的点击事件
			bulider.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Only the field is cleared; the text view keeps whatever it showed
							// before.
							sex = null;
							dialog.cancel();
						}
					});
			AlertDialog dialog = bulider.create();
			dialog.show();
		}
	}

	/** 保存 */
	private void save() {
		// Inner spaces are removed too, e.g. "张 三" becomes "张三".
		final String name = et_usersname.getText().toString().trim().replace(" ", "");// 姓名
		final String sex = tv_usersex.getText().toString();// 性别
		final String count = et_userscount.getText().toString();// 员工账号
		final String idcard = et_usersIDcard.getText().toString();// 身份证号
		final String tel = et_userstel.getText().toString();// 电话
		final String mobile = et_usersmobile.getText().toString();// 手机
		final String addrs = et_usersaddrs.getText().toString().trim();// 地址
		final String postcode = et_userspostcode.getText().toString();// 邮编

		
		// The name-length check runs first; the account check and the request happen only if it
		// passes.
		if (CommonUtils.calculateStrLength(name)>10) { 
			Toast.makeText(this, "最多输入五个汉字或10个字母或10个数字！", Toast.LENGTH_LONG).show();
		} else{
			
		if (TextUtils.isEmpty(count)) {
			Toast.makeText(this, "用户账号不能为空", Toast.LENGTH_SHORT).show();
			et_userscount.setFocusable(true);
			et_userscount.setFocusableInTouchMode(true);
			et_userscount.requestFocus();

		} else {
			
			// The update runs off the main thread. showProgressBar posts its work back to the UI
			// thread.
			new Thread(new Runnable() {

				public void run() {
					
					showProgressBar();

					try {

						final String path = "updateemployebyid";
						JSONObject client = new JSONObject();
						client.put("flyang", "20150107");
						// epid may have been replaced by the server's EPID during loading.
						client.put("epid", epid);
						client.put("epname", name);
						client.put("sex", sex);
						client.put("epno", count);
						client.put("idno", idcard);
						client.put("tel", tel);
						client.put("mobile", mobile);
						client.put("address", addrs);
						client.put("postcode", postcode);

						String json = HttpUtils.doPost(path, client, 0);

						JSONObject jsonObject = new JSONObject(json);
						String string = jsonObject.toString();
						// This matches "syserror" anywhere in the serialized reply, including
						// inside values.
						if (string.contains("syserror")) {
							
							final String syserror = jsonObject.getString("syserror");
							runOnUiThread(new Runnable() {

								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);

									ShowDialog.showPromptDialog(UserInfoModiAcitivity.this, accid, accname, syserror);
								}
							});
							// Returning skips result parsing; the dialog was already dismissed in
							// the posted runnable.
							return;
						}

						final int result = jsonObject.getInt("result");
						final String msg = jsonObject.getString("msg");

						if (result == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									// The statics are updated so other screens reading
									// MainActivity see the new name and account.
									MainActivity.epname = name;
									MainActivity.epno = count;
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(UserInfoModiAcitivity.this, "修改成功", Toast.LENGTH_SHORT).show(); 
									//界面跳转，传值到 MainActivity
									Intent it = new Intent(UserInfoModiAcitivity.this, MainActivity.class);
									it.putExtra("name", name);
									// The caller receives result code 1 with the new name under
									// "name".
									setResult(1, it);
									finish();
									
								}
							});

						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(UserInfoModiAcitivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}

					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {

								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
		
	 }
		
	}

	private void showProgressBar() {
		// Safe to call from any thread because the dialog work is posted to the UI thread.
		runOnUiThread(new Runnable() {

			public void run() {

				// The first call creates the dialog; later calls reshow the same instance only if
				// it is hidden.
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(UserInfoModiAcitivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}

			}
		});
		
	}

	/************************ 异步处理 ***************************/
	/** UserInfo Main 获取 用户信息 */
	class MyModiUserInfoTask extends AsyncTask<String, Void, Employe> {

		@Override
		protected Employe doInBackground(String... params) {
			// This runs on the task's background thread; showProgressBar posts the dialog to the
			// UI thread.
			showProgressBar();

			Employe emp = null;
			try {

				final String path = "getemployebyid";
				JSONObject client = new JSONObject();
				client.put("flyang", "20150107");
				client.put("epid", epid);
				// These columns are requested, and the reply's uppercase keys such as "EPID" are
				// read below.
				String fieldlist = "a.epid,a.accid,a.epname,a.sex"
						+ ",a.epno,a.idno,a.tel,a.levelid,a.mobile,a.address,a.postcode,a.password";
				client.put("fieldlist", fieldlist);

				String json = HttpUtils.doPost(path, client, 0);

				JSONObject jsonObject = new JSONObject(json);
				String string = jsonObject.toString();
				if (string.contains("syserror")) {
					final String syserror = jsonObject.getString("syserror");
					runOnUiThread(new Runnable() {

						public void run() {
							ShowDialog.showPromptDialog(UserInfoModiAcitivity.this, accid, accname, syserror);
						}
					});
					return null;

				}

				int total = jsonObject.getInt("total");

				// Only exactly one matching record is accepted. Otherwise a toast is shown and
				// null is returned.
				if (total == 1) {
					JSONArray rows = jsonObject.getJSONArray("rows");
					// The loop builds a new Employe per row, so if several rows arrive, the last
					// one wins.
					for (int i = 0; i < rows.length(); i++) {

						JSONObject j = rows.getJSONObject(i);
						// This overwrites the epid, accid and epname fields later used by save and
						// the error dialogs.
						epid = j.getString("EPID");
						String epno = j.getString("EPNO");// 账号
						accid = j.getString("ACCID");
						epname = j.getString("EPNAME");
						String epsex = j.getString("SEX");
						String epmobile = j.getString("MOBILE");
						String epaddress = j.getString("ADDRESS");
						String eppostcode = j.getString("POSTCODE");
						String eptel = j.getString("TEL");
						String epidno = j.getString("IDNO");
						String levelid = j.getString("LEVELID");
						password = j.getString("PASSWORD");
						
						emp = new Employe();
						emp.setEp_Id(epid);
						emp.setEp_Name(epname);
						emp.setEp_sex(epsex);
						emp.setEp_No(epno);
						emp.setEp_idno(epidno);
						emp.setEp_tel(eptel);
						emp.setEp_Mobile(epmobile);
						emp.setEp_address(epaddress);
						emp.setEp_postcode(eppostcode);
						emp.setPassword(password);
						emp.setEp_levelid(levelid);
						

					}

				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(UserInfoModiAcitivity.this, "获取职员信息失败", Toast.LENGTH_SHORT).show();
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
				return null;
			}
			// This is null after a "syserror" reply, an unmatched total, or an exception.
			// onPostExecute then only dismisses the dialog.
			return emp;
		}

		@Override
		protected void onPostExecute(Employe emp) {
			super.onPostExecute(emp);
			// The dismiss runs on the UI thread whether or not loading succeeded.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (emp!=null) {

				et_usersname.setText(emp.getEp_Name());
				tv_usersex.setText(emp.getEp_sex());
				
				et_userscount.setText(emp.getEp_No());//员工账号
				// The account is shown in red when the level is "0" or the account is "ADMIN".
				if (emp.getEp_levelid().equals("0")||emp.getEp_No().equals("ADMIN")) {
					et_userscount.setTextColor(Color.RED);
				}
				et_usersIDcard.setText(emp.getEp_idno());// 身份证号
				et_userstel.setText(emp.getEp_tel());// 电话
				et_usersmobile.setText(emp.getEp_Mobile());// 手机
				et_usersaddrs.setText(emp.getEp_address());// 地址
				et_userspostcode.setText(emp.getEp_postcode());// 邮编

			}
 
		}
	}

}
