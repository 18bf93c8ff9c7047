/*
 * Lets the user change the account's bound mobile number in two steps: request an SMS code for the
 * typed number, then submit that code with the number. The code request runs on a worker thread.
 * It builds a JSON data body and a timestamp sign, encrypts the data with a key hashed from the
 * sign, and posts both as form fields. On success it starts a TimeCount countdown on the UI thread
 * that locks the request button. The confirm step posts accid, code and number, and on result 1
 * returns the new number to the caller and finishes.
 */
package com.calsatro.skydstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.AESUtil;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.DataTools;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.SingatureUtil;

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
 * 修改手机号码
 *
 */
public class SysMobActivity extends BaseActivity {

	private EditText et_mobile;
	private EditText et_xiaozheng;
	private Button btn_xiaozheng;
	private Button btn_sure;
	private ImageButton imgBtn_back;
	/**
	 * Taken from the launching Intent's extra and sent with the update request.
	 */
	private String accid;
	private String mobile1;
	/**
	 * Formats the sign's timestamp as 12 digits, two each for year, month, day, hour, minute and
	 * second.
	 */
	private SimpleDateFormat format;
	/**
	 * Created only after a successful code request, so it is null until then, which is why
	 * onDestroy checks it.
	 */
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_mob);
		initView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the button after the activity is
		// gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	private void initView() {
		Intent it = getIntent();
		mobile1 = it.getStringExtra("mobile");
		accid = it.getStringExtra("accid");
		et_mobile = (EditText) findViewById(R.id.et_yidongPhone);
		et_xiaozheng = (EditText) findViewById(R.id.et_xiaozheng);
		btn_xiaozheng = (Button) findViewById(R.id.btn_huoqu);
		btn_sure = (Button) findViewById(R.id.btn_quedingbanding);
		imgBtn_back = (ImageButton) findViewById(R.id.im_sys_mob_back);
		format = new SimpleDateFormat("yyMMddHHmmss");
	}
	private void setListener() {
		// Passing this makes onClick below the single handler, which dispatches on the clicked
		// view's id.
		btn_xiaozheng.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.im_sys_mob_back:
			onBackPressed();
			break;
		case R.id.btn_huoqu:// 获取验证码
			String phone = et_mobile.getText().toString();
			// A request goes out only when DataTools.isMobileNO accepts the text; otherwise the
			// toast asks for an 11-digit number and nothing is sent.
			boolean isMobileNO = DataTools.isMobileNO(phone);
			if(!isMobileNO){
				//手机号码不正确
				Toast.makeText(this, "请输入11位正确的手机号码", Toast.LENGTH_SHORT).show();
				return ;
			}
			getIdentifyingCode();
			break; 
		case R.id.btn_quedingbanding:// 点击确定按钮，完成绑定手机号码
			updateMobile();
			break;
		}
	}

	/**
	 * 更换绑定手机
	 */
	private void updateMobile() {
		// Read on the UI thread and captured as final so the worker thread can use it.
		final String identifyCode = et_xiaozheng.getText().toString();
		// An empty code only shows a toast; no request is made.
		if(TextUtils.isEmpty(identifyCode)){
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String mobile = et_mobile.getText().toString();
					JSONObject jsonObject =null;
					try {
						jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("accid", accid);
						jsonObject.put("smspwd", identifyCode);
						jsonObject.put("mobile", mobile);
						// Blocking network call, hence the worker thread; the reply must be JSON
						// with an integer result and a string msg, and a missing key throws into
						// the catch below.
						String json = HttpUtils.doPost("updateaccregbyid",
								jsonObject, 0);
						
						JSONObject json2 = new JSONObject(json);
						final Integer result = json2.getInt("result");
						final String msg = json2.getString("msg");
						// Only result 1 counts as success; any other value shows the server's msg
						// text.
						if(result == 1){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(SysMobActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
								}
							});
							// The new number travels back under the mobile0 extra with result code
							// 4, set before finish so the caller receives it.
							Intent in = new Intent(SysMobActivity.this,SysModiActivity.class);
							in.putExtra("mobile0", mobile);
							setResult(4, in);
							finish();
						}else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(SysMobActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
						// Any network, JSON or missing-key failure lands here and is reported as a
						// poor-connection toast.
						e.printStackTrace();
						runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								Toast.makeText(SysMobActivity.this,
										"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void getIdentifyingCode() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Trims and drops inner spaces, so "1 2 3" becomes "123" before it is put into the
				// body.
				String mobile = et_mobile.getText().toString().trim().replace(" ", "");
				String data = "{\"flyang\":\"20150107\",\"mobile\":\""+ mobile+ "\"}";
				// 组装sign
				String currentTime = format.format(new Date());
				// The sign carries only the current timestamp, so it differs on every request.
				String sign = "{\"timestamp\":\"" + currentTime + "\"}";
				Log.v("info", data);
				Log.v("info", sign);
				// 签名、加密
				try {
					// The key is the MD5 of the fixed prefix, the space-free upper-cased sign and
					// the fixed suffix; upper-casing turns {"timestamp":...} into
					// {"TIMESTAMP":...} before hashing.
					String aeskey = SingatureUtil.getSingatureMD5("SIGN_PREFIX_PLACEHOLDER"
							+ sign.trim().replace(" ", "").toUpperCase()
							+ "SIGN_SUFFIX_PLACEHOLDER");
					// data is replaced by its AES ciphertext, while sign is only Base64-encoded,
					// not encrypted.
					data = AESUtil.encode(data, aeskey);
					sign = Base64.encodeToString(sign.getBytes(),
							Base64.DEFAULT); // 每次传的都不一样
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				if (data != null && sign != null) {
					// The SMS action goes to GET_MSG_HOST, with data and sign posted as form
					// parameters.
					String str = Constants.GET_MSG_HOST + "action=sendsms";
					List<NameValuePair> formparams = new ArrayList<NameValuePair>();
					formparams.add(new BasicNameValuePair("data", data));
					formparams.add(new BasicNameValuePair("sign", sign));
					try {
						URI uri = URI.create(str);
						String string = HttpUtils.post(uri, formparams);
						JSONObject json = new JSONObject(string);
						// getString accepts a numeric or string result; a non-numeric value throws
						// NumberFormatException into the catch.
						int result = Integer.parseInt(json.getString("result"));
						String msg = json.getString("msg");
						
						if (result == 1) {
							showToast("验证码获取成功");
							runOnUiThread(new Runnable() { // 运行在UI线程
								@Override
								public void run() {
									// A 99-second countdown ticking every second, created inside
									// runOnUiThread so CountDownTimer gets the main thread's
									// Looper.
									time = new TimeCount(99000, 1000);
									time.start();
								}
							});
							
						} else {
							showToast(msg);
						}

					} catch (Exception e) {
						e.printStackTrace();
						showToast("您的网络不佳，请检查连接是否正常");
						Log.v("info...", "json解析异常或请求错误！");
					}
				}
			}
		}).start();
	}
	
	/**
	 * Posts the toast to the UI thread, so worker threads can call it directly; it uses the
	 * application context.
	 */
	public void showToast(final String showMsg){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), showMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	// 获取验证码倒计时
		class TimeCount extends CountDownTimer {
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			}

			@Override
			public void onFinish() {
				// When the countdown ends, the button becomes clickable again and its label
				// changes.
				btn_xiaozheng.setClickable(true);
				btn_xiaozheng.setText("重新验证");
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Each tick keeps the button locked and shows whole seconds left, e.g. 45300 ms
				// shows "45秒".
				btn_xiaozheng.setClickable(false);
				btn_xiaozheng.setText(millisUntilFinished / 1000 + "秒");
			}
		}
}
