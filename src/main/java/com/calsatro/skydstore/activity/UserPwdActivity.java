/*
 * Changes the logged-in employee's password. The stored password arrives as the "pwd" extra, and
 * the account fields come from MainActivity's static fields. ModiPwd normalises and checks the
 * three inputs on the UI thread, then posts the MD5 of the new password to "updateemployebyid" on
 * a worker thread and reports back through runOnUiThread. On success it finishes every activity in
 * MyApplication.listActivity, blanks the remembered password and opens LoginActivity. When the
 * "flag" extra is 1, both back paths are blocked, so the user must change the password before
 * leaving.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.MD5Utils;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.EditTextWithDel;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * 登陆密码修改界面
 *
 */
public class UserPwdActivity extends BaseActivity {
	private String accid, accname, epname;// 账户id，账户名称，员工姓名
	/**
	 * Set by ModiPwd before the worker thread starts; the thread reads md5_newpwd when it builds
	 * the request.
	 */
	private String md5_oldpwd, md5_newpwd;// 将原密码和新密码进行MD5转码运算
	private String password;// 获取原始的密码
	private String login_epid;// 帐号对应的员工的编号
	/**
	 * A value of 1 means a forced change: back is blocked and the old-password field is filled in.
	 */
	private int flag;
	private ImageButton imgBtn_back;
	private TextView tv_title;
	private EditTextWithDel et_oldPwd, et_newPwd, et_surePwd;
	private Button btn_sure;

	private SharedPreferences sp;
	/**
	 * The loading dialog is created lazily by showProgressBar and reused on later attempts.
	 */
	private Dialog dialog;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_pwd);

		initView();
		setListener();
	}

	private void initView() {
		Intent it = getIntent();
		password = it.getStringExtra("pwd");
		flag = it.getIntExtra("flag", 0);
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epname = MainActivity.epname;
		login_epid = MainActivity.epid;

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		et_oldPwd = (EditTextWithDel) findViewById(R.id.et_user_oldPassword);
		et_newPwd = (EditTextWithDel) findViewById(R.id.et_user_newPassword);
		et_surePwd = (EditTextWithDel) findViewById(R.id.et_user_okPassword);
		btn_sure = (Button) findViewById(R.id.btn_user_querenupadate);

		tv_title.setText("修改登入密码");

		// Forced mode disables the header back button and fills the old-password field with the
		// same literal that ModiPwd rejects as a new password.
		if (flag == 1) {
			imgBtn_back.setEnabled(false);
			et_oldPwd.setText("123456");
			Toast.makeText(this, "您的密码太过简单，请立即修收！", Toast.LENGTH_LONG).show();
		}
	}

	//屏蔽back
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key in forced mode keeps the activity open; in every other case the
		// default handling applies.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(flag == 1){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setListener() {
		btn_sure.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.btn_user_querenupadate:
			ModiPwd();
			break;
		}
	}

	private void ModiPwd() {
		// Each field is trimmed, stripped of all spaces and upper-cased, so " ab c1 " becomes
		// "ABC1". Hashing therefore ignores the letter case the user typed.
		String oldpwd = et_oldPwd.getText().toString().trim()
				.replace(" ", "").toUpperCase();
		String newpwd = et_newPwd.getText().toString().trim()
				.replace(" ", "").toUpperCase();
		String surepwd = et_surePwd.getText().toString().trim()
				.replace(" ", "").toUpperCase();

		if (TextUtils.isEmpty(oldpwd)) {
			Toast.makeText(UserPwdActivity.this, "请输入原始密码",
					Toast.LENGTH_SHORT).show();
		} else if (newpwd.equals("123456")) {
			Toast.makeText(UserPwdActivity.this, "密码过于简单，请重新输入",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Both hashes are computed before the empty-field checks below, so an empty new
				// password is hashed too.
				md5_oldpwd = MD5Utils.getMD5(oldpwd);
				md5_newpwd = MD5Utils.getMD5(newpwd);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();// nosuchalgorithm异常
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();// 编码异常
			}
			if (TextUtils.isEmpty(newpwd)) {
				Toast.makeText(UserPwdActivity.this, "请输入新密码",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(surepwd)) {
				Toast.makeText(UserPwdActivity.this, "请输入确认密码",
						Toast.LENGTH_SHORT).show();
			} else if (!md5_oldpwd.equals(password)) {
				Toast.makeText(UserPwdActivity.this, "原始密码不正确.请重新输入",
						Toast.LENGTH_SHORT).show();
			} else {
				// Both entries must be at least 6 characters; this branch checks no upper limit.
				if (newpwd.length() >= 6 && surepwd.length() >= 6) {
					if (newpwd.equals(surepwd)) {
						// The network call runs off the UI thread, and every UI update inside it
						// goes back through runOnUiThread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								showProgressBar();
								try {
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("flyang", "20150107");
									jsonObject.put("epid", login_epid);
									jsonObject.put("password", md5_newpwd);
									String response = HttpUtils.doPost(
											"updateemployebyid", jsonObject, 0);

									JSONObject json = new JSONObject(response);
									// Any reply whose JSON text contains "syserror" is handled as
									// a server error and shown in a prompt dialog.
									if (json.toString().contains("syserror")) {
										final String syserror = json
												.getString("syserror");
										runOnUiThread(new Runnable() {
											public void run() {
												LoadingDialog
														.setLoadingDialogDismiss(dialog);
												ShowDialog.showPromptDialog(
														UserPwdActivity.this,
														accid, accname,
														syserror);
											}
										});

									} else {
										// The "result" field is parsed as an integer, and only 1
										// counts as success. A missing or non-numeric result
										// throws and ends in the network-error toast.
										Integer i = Integer.parseInt(json
												.getString("result"));

										if (i == 1) {

											runOnUiThread(new Runnable() {
												public void run() {
													LoadingDialog
															.setLoadingDialogDismiss(dialog);
													Toast.makeText(
															UserPwdActivity.this,
															"密码修改成功",
															Toast.LENGTH_SHORT)
															.show();
												}
											});

											// 退出所有activity
											for (Activity activity : MyApplication.listActivity) {
												activity.finish();
											}

											// Gets the "remenberpwd" preferences the first time,
											// then clears their "password" entry; apply() writes
											// in the background.
											if (sp == null) {
												sp = getSharedPreferences(
														"remenberpwd",
														MODE_PRIVATE);
												sp.edit()
														.putString("password",
																"").apply();
											} else {
												sp.edit()
														.putString("password",
																"").apply();
											}

											// 密码修改成功，退回登录界面
											Intent it = new Intent(
													UserPwdActivity.this,
													LoginActivity.class);
											startActivity(it);
										} else {
											// 密码更改失败
											runOnUiThread(new Runnable() {
												public void run() {
													LoadingDialog
															.setLoadingDialogDismiss(dialog);
													Toast.makeText(
															UserPwdActivity.this,
															"密码修改失败",
															Toast.LENGTH_SHORT)
															.show();
												}
											});

										}
									}
								} catch (Exception e) {
									// Any failure here ends in this catch: building the JSON, the
									// HTTP call or parsing the reply.
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										public void run() {
											LoadingDialog
													.setLoadingDialogDismiss(dialog);
											Toast.makeText(
													getApplicationContext(),
													"您的网络不佳，请检查连接是否正常",
													Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						}).start();

					} else {
						Toast.makeText(UserPwdActivity.this, "两次输入的新密码不一致",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(UserPwdActivity.this, "请输入密码长度为6-10位字母或数字",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	
	/**
	 * Can be called from any thread, because it posts to the UI thread. Both branches show the
	 * dialog, and the second one first creates it.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(UserPwdActivity.this);
					dialog.show();
				}
			}
		});
	}
}
