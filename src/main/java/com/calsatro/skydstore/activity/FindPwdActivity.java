/*
 * Recovers and resets an account password in three button-driven steps. The first sends an SMS
 * verification code to a phone number. The second exchanges that number and code for the account's
 * id, name and stored password. The third posts a new MD5-hashed password for that account.
 * Network work runs off the UI thread (a nested thread, an AsyncTask and an anonymous thread), and
 * results return through runOnUiThread or onPostExecute. The steps share fields: mobile and
 * identifyCode feed the lookup, the lookup fills accid and oldPwd for the reset, and all steps use
 * the one dialog field.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.AESUtil;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.DataTools;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.MD5Utils;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.EditTextWithDel;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 找回密码
 * @ClassName: FindPwdActivity 
 */
public class FindPwdActivity extends BaseActivity {
	
	private EditTextWithDel et_mobile;
	private EditTextWithDel et_xiaozhengma;
	private EditTextWithDel et_accname;
	private EditTextWithDel et_pwd;
	private EditTextWithDel et_surePwd;
	private ImageButton imgBtn_back;
	private Button btn_sure;
	private CheckBox cb_updateAdminPwd;
	private Button btn_resetPwd;
	private Button btn_xiaozhengma;
	private LinearLayout ll_resetAccount;
	private String mobile;    //输入的手机号
	private String identifyCode;
	/**
	 * Countdown that locks the code button after a code is sent; onDestroy cancels it.
	 */
	private TimeCount time;
	/**
	 * Timestamp formatter for the signed SMS request; the pattern yields a 12-digit string.
	 */
	private SimpleDateFormat format;
	/**
	 * Single loading dialog shared by every request, created lazily by either showProgressBar and
	 * dismissed by whichever request finishes.
	 */
	private Dialog dialog;
	/**
	 * accid, accname and oldPwd are written by a successful lookup in MyasyTask and later read by
	 * reset() when building its request.
	 */
	private String accid;
	private String accname;
	private String oldPwd;
	private String newPwd;
	/**
	 * Holds the last code-request thread so getIdentifyingCode can ignore taps while it is alive.
	 */
	private Thread myThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		initView();
		setListener();
	}
	/**
	 * 初始化布局
	 */
	private void initView() {
		et_mobile = (EditTextWithDel) findViewById(R.id.et_findpwd_phonenumber);
		et_xiaozhengma = (EditTextWithDel)findViewById(R.id.et_findpwd_xiaozhengma);
		et_accname = (EditTextWithDel) findViewById(R.id.et_findpwd_accname);
		et_pwd = (EditTextWithDel) findViewById(R.id.et_findpwd_pwd);
		et_surePwd = (EditTextWithDel) findViewById(R.id.et_findpwd_surepwd);
		imgBtn_back = (ImageButton) findViewById(R.id.img_findpwd_back);
		btn_sure = (Button) findViewById(R.id.btn_findpwd_sure);
		cb_updateAdminPwd = (CheckBox) findViewById(R.id.cb_find_pwd);
		btn_resetPwd = (Button) findViewById(R.id.btn_findpwd_resetpwd);
		btn_xiaozhengma=(Button)findViewById(R.id.btn_findpwd_xiaozhengma);
		ll_resetAccount=(LinearLayout)findViewById(R.id.linear_findpwd_resetaccount);
		// The account name is display-only and is filled from the lookup result.
		et_accname.setEnabled(false);
		format = new SimpleDateFormat("yyMMddHHmmss");
	}
	
	/**
	 * 监听事件
	 */
	private void setListener(){
		imgBtn_back.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		btn_resetPwd.setOnClickListener(this);
		btn_xiaozhengma.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_findpwd_back:
			finish();
			break;
			
		case R.id.btn_findpwd_xiaozhengma:
			// Stored in the field because Mythread reads this field, not the input box, when
			// building its payload.
			mobile = et_mobile.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(FindPwdActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else {
				getIdentifyingCode();
			}
			break;
			
		// 点击确定，进行网络请求数据，返回信息：accid、accname、password
		case R.id.btn_findpwd_sure:
			// Both values are re-read on every tap, so edits made after an earlier failed lookup
			// are used.
			mobile = et_mobile.getText().toString();
			identifyCode = et_xiaozhengma.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(FindPwdActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(identifyCode)) {
				Toast.makeText(FindPwdActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				new MyasyTask().execute();
			}
			break;

		// 点击重置密码
		case R.id.btn_findpwd_resetpwd:
			reset();
			break;
		}
	}

	/**
	 * 重置访问密码
	 */
	private void reset() {
		// Both entries are trimmed, stripped of all spaces and upper-cased before comparing and
		// hashing, so "ab c12 3" and "ABC123" count as equal and produce the same hash.
		String newPassword_0 = et_pwd.getText().toString().trim().replace(" ", "").toUpperCase();
		String surePassword_0 = et_surePwd.getText().toString().trim().replace(" ", "").toUpperCase();
		if(newPassword_0.equals("123456")){
			Toast.makeText(this, "密码过于简单，请重新输入", Toast.LENGTH_SHORT).show();
		}else if(newPassword_0.length()<6){
			Toast.makeText(this, "请输入密码长度为6-10位字母或数字", Toast.LENGTH_SHORT).show();
		}else{
			if (TextUtils.isEmpty(newPassword_0)) {
				Toast.makeText(FindPwdActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(surePassword_0)) {
				Toast.makeText(FindPwdActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
			} else if (!newPassword_0.equals(surePassword_0)) {
				Toast.makeText(FindPwdActivity.this, "两次密码输入的不一样", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// The hash is taken of the normalized upper-case text; if hashing throws,
					// newPwd keeps whatever it held before.
					newPwd = MD5Utils.getMD5(newPassword_0);										
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {					
					e1.printStackTrace();
				}
	
				new Thread(new Runnable() {
	
					@Override
					public void run() {
						// Posts to the UI thread, so the dialog may appear slightly after the
						// request has started.
						showProgressBar();
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
	
							jsonObject.put("accid", accid);
	
							jsonObject.put("pwd", newPwd);
							jsonObject.put("oldpwd", oldPwd);
							// pswsync is sent only when the box is checked; otherwise the key is
							// absent.
							if (cb_updateAdminPwd.isChecked()) {
								jsonObject.put("pswsync", 1);
							} 
	
							// Any exception here, including a non-JSON response or a missing
							// "result" key, goes to the network-error branch below.
							String response = HttpUtils.doPost("resetaccnamepwd", jsonObject, 0);
							JSONObject json = new JSONObject(response);
							int result = json.getInt("result");
							if (result == 1) {
								runOnUiThread(new Runnable() {
	
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
										et_pwd.setText("");
										et_surePwd.setText("");
									}
								});
								// Called from the background thread right after posting the UI
								// runnable; the toast uses the application context, so it can
								// still appear after the activity closes.
								finish();
							} else {
								final String msg = json.getString("msg");
								runOnUiThread(new Runnable() {
	
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
									}
								});
							}
	
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
	
								@Override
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
	
	/**
	 * Shows the existing dialog if there is one, otherwise creates it; unlike the AsyncTask's
	 * version, it does not check whether the dialog is already showing.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(FindPwdActivity.this);
					dialog.show();
				}
			}
		});
	}
	

	
	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from updating the button of a destroyed activity.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	/**
	 * While counting, the code button is unclickable and shows the whole seconds left; when it
	 * finishes, the button is clickable again with a retry label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_xiaozhengma.setClickable(true);
			btn_xiaozhengma.setText("重新验证");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_xiaozhengma.setClickable(false);
			// Integer division truncates, so 45600 ms left shows "45秒".
			btn_xiaozhengma.setText(millisUntilFinished / 1000 + "秒");
		}

	}
	

	/**
	 * Background lookup of the account by phone and SMS code. It returns {accid, accname, oldPwd}
	 * when result is 1, and null on a server error message or an exception.
	 */
	class MyasyTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// The dialog is dismissed and the field cleared, so the next showProgressBar call
			// builds a fresh one.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if(result!=null){
				// On success the reset section is shown and both lookup buttons are disabled, so
				// the lookup cannot be repeated on this screen.
				ll_resetAccount.setVisibility(View.VISIBLE);
				// Index 1 is the account name, following the order used in doInBackground.
				et_accname.setText(result[1]);
				btn_xiaozhengma.setEnabled(false);
				btn_sure.setEnabled(false);
				btn_xiaozhengma.setText("获取效验码");
				btn_xiaozhengma.setBackgroundColor(getResources().getColor(R.color.btn_start_register_login_choose));
				btn_sure.setBackgroundColor(getResources().getColor(R.color.btn_start_register_login_choose));
			}

		}

		@Override
		protected String[] doInBackground(String... params) {
			showProgressBar();
			String[] result=null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("smspwd", identifyCode);
				jsonObject.put("mobile", mobile);
				
				String response = HttpUtils.doPost("getaccnamebymobile", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				int result2 = json.getInt("result");
				if (result2 == 1) {
					// These fields are what reset() later sends as accid and oldpwd.
					accid = json.getString("ACCID");
					accname= json.getString("ACCNAME");
					oldPwd = json.getString("PASSWORD");
					result=new String[]{accid,accname,oldPwd};
				}else{
					final String msg = json.getString("msg");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(FindPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(FindPwdActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						
					}
				});
			}
			return result;
			
		}

		/**
		 * Creates the dialog if needed, and otherwise shows it only if it is not already visible.
		 */
		private void showProgressBar() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog == null) {
						dialog = LoadingDialog.getLoadingDialog(FindPwdActivity.this);
						dialog.show();
					} else if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			});
		}
	}
	
	// 手机获取验证码网络请求
		class Mythread extends Thread {
			/**
			 * run only starts an inner thread that does the request. That thread builds a JSON
			 * payload holding the phone number and a timestamp sign. It derives an AES key from an
			 * MD5 of the sign wrapped in fixed text, encrypts the payload and Base64-encodes the
			 * sign. It then posts both as form fields "data" and "sign".
			 */
			@Override
			public void run() {
				new Thread(new Runnable() {

					@Override
					public void run() {
						showProgressBar();
						// 签名数据
						String data = "{\"flyang\":\"20150107\",\"mobile\":\"" + mobile + "\"}";
						String timeStr = format.format(new Date());
						String sign = "{\"timestamp\":\"" + timeStr + "\"}";
						Log.v("info", data);
						Log.v("info", sign);
						try {
							// The key comes from the sign after removing spaces and upper-casing,
							// placed between the fixed prefix and suffix; the sign itself is sent
							// in plain Base64 next to the encrypted data.
							String aesKey = SingatureUtil.getSingatureMD5(
									"<SIGN_PREFIX>" + sign.trim().replace(" ", "").toUpperCase() + "<SIGN_SUFFIX>");
							data = AESUtil.encode(data, aesKey);
							sign = Base64.encodeToString(sign.getBytes(), Base64.DEFAULT);
						} catch (NoSuchAlgorithmException e1) {
							e1.printStackTrace();
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						// The request is skipped only if encryption or encoding left either value
						// null; after a caught exception they keep their unencrypted values.
						if (data == null || sign == null)
							return;

						String url = Constants.GET_MSG_HOST + "action=getsms";

						URI uri = URI.create(url);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("data", data));
						params.add(new BasicNameValuePair("sign", sign));

						String response;
						int result;

						try {
							response = HttpUtils.post(uri, params);
							JSONObject json = new JSONObject(response);
							// The result is read as a string and then parsed, so a non-numeric
							// value throws and shows the network-error toast.
							result = Integer.parseInt(json.getString("result"));

							final String msg = json.getString("msg");

							if (result == 1) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(FindPwdActivity.this, "验证码获取成功", Toast.LENGTH_SHORT).show();
										// Success starts a 99-second countdown with one-second
										// ticks that locks the code button.
										time = new TimeCount(99000, 1000);// 构造CountDownTimer对象
										time.start();
									}
								});
							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(FindPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(FindPwdActivity.this, "您的网络不佳，请检查连接是否正常",
											Toast.LENGTH_SHORT).show();
								}
							});
							Log.v("info.......UpdateUserInfoAcitivity....", "json解析异常");
							return;
						}
					}
				}).start();
			}
		}
		/**
		 * Validates its own copy of the input with DataTools.isMobileNO, then starts a new
		 * Mythread unless the previous one is still alive.
		 */
		public void getIdentifyingCode() {
			String mobile = et_mobile.getText().toString();
			
			boolean mobileNO = DataTools.isMobileNO(mobile);

			if (!mobileNO) {
				Toast.makeText(FindPwdActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			} else {
				if(myThread != null && myThread.isAlive()){
					return;
				}else{
					myThread = new Mythread();
					myThread.start();
				}
			}
		}
}
