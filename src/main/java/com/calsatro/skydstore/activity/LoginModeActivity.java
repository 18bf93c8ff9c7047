/*
 * Lets a visitor enter the demo account by giving a referrer's mobile number, and links to company
 * registration and to an explanation dialog. show() checks the input and the network, hashes a
 * fixed password with MD5Utils, then sends an employelogin request with HttpUtils.doPost on a new
 * thread. On result 1 the response fields and each grouplist entry's groupid are copied into a
 * Bundle and MainActivity is started, unless grouplist is empty. The other outcomes close the
 * progress dialog and show a toast, and every UI update from the worker thread goes through
 * runOnUiThread.
 */
package com.calsatro.skydstore.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.dialog.SysNoticeDialog;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.MD5Utils;
import com.calsatro.skydstore.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginModeActivity extends BaseActivity {
	private TextView tv_referrer;// 说明
	private EditText et_check_phone;// 推荐人手机号
	/**
	 * Kept in a field so the positive button's listener in showDialog can dismiss it.
	 */
	private SysNoticeDialog messageDialog;
	private Button btn_login;
	private ImageButton im_regist_back;
	/**
	 * Set on the UI thread in show() just before the login thread starts, then read by that
	 * thread; if hashing throws, newPwd keeps its earlier value.
	 */
	private String  imei,newPwd;
	/**
	 * Created anew for each login attempt and cancelled in each outcome of the request.
	 */
	private ProgressDialog pd;
	private TextView tv_company_regist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_mode_check);
		initView();
	}

	private void initView() {
		// 登陆演示账套
		btn_login = (Button) findViewById(R.id.btn_login);
		et_check_phone = (EditText) findViewById(R.id.et_check_phone);
		// 推荐人
		tv_referrer = (TextView) findViewById(R.id.tv_referrer);
		// 公司用户注册
		tv_company_regist = (TextView) findViewById(R.id.tv_company_regist);
		// 关闭
		im_regist_back = (ImageButton) findViewById(R.id.im_regist_back);

		// 关闭
		im_regist_back.setOnClickListener(this);
		// 登陆演示
		btn_login.setOnClickListener(this);
		// 说明
		tv_referrer.setOnClickListener(this);
		// 公司注册
		tv_company_regist.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// View ids not listed fall to default and do nothing.
		switch (v.getId()) {
		// 公司注册用户
		case R.id.tv_company_regist:
			Intent intent = new Intent(this,RegistActivity.class);
			startActivity(intent);
			break;
		// 登陆演示账套
		case R.id.btn_login:
			show();
			break;
		// 关闭
		case R.id.im_regist_back:
			finish();
			break;
		// 推荐人
		case R.id.tv_referrer:

			// Explains why a referrer number is required and what to do without one.
			showDialog(
					"说明",
					"由于示例系统升级服务，暂时增加了演示账套的权限，即必须要有推荐人，才能正常使用演示账号。\n推荐人必须是示例系统的工作人员。\n如果您没有推荐人：\n1、您可以拨打客服电话400-000-0000 与我们取得联系。\n2、您也可以通过线下渠道联系工作人员，输入他们的手机号即可登入演示账套。\n3、注册账号。");
			break;

		default:
			break;
		}

	}

	/**
	 * 登陆演示
	 */
	private void show() {
		// Empty input stops here with a toast; the value is final so the login thread can capture
		// it.
		final String phone = et_check_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show("请输入推荐人手机号码！");
		} else {
			// 首先判断网络的情况
			boolean has_rule = MyApplication.isNetworkAvailable(LoginModeActivity.this);
			if (!has_rule) {
				Toast.makeText(LoginModeActivity.this, "网络断开,请开启网络", Toast.LENGTH_SHORT).show();
			} else {
				// 有网络
				imei = MyApplication.imei;
				try {
					// The same fixed password is hashed for every demo login; a hashing exception
					// is only logged.
					newPwd = MD5Utils.getMD5("DEMO_PASSWORD");
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// Shown before the thread starts and not closed by outside touches; each branch
				// below cancels it.
				pd = new ProgressDialog(LoginModeActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("正在登入......");
				pd.show();

				new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							// Request body for employelogin: fixed account 1000, staff number DEMO
							// and device type APH, plus the entered phone and the imei value.
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
							jsonObject.put("accid", 1000);
							jsonObject.put("epno", "DEMO");
							jsonObject.put("password", newPwd);
							jsonObject.put("devicetype", "APH");
							jsonObject.put("mobile", phone);
							jsonObject.put("deviceno", imei);
							String response = HttpUtils.doPost("employelogin",
									jsonObject, 0);
							// getInt and getString throw if a key is missing, which lands in the
							// catch block and shows the network toast.
							JSONObject json = new JSONObject(response);
							int result = json.getInt("result");
							if (result == 1) {
								String epid = json.getString("EPID");
								String epname = json.getString("EPNAME");
								String levelid = json.getString("LEVELID");
								String balcurr = json.getString("BALCURR");
								String houseid = json.getString("HOUSEID");// 仓库id
								String housename = json.getString("HOUSENAME");// 仓库名
								// Spaces are removed from the QXPUBLIC, ACCPUBLIC and ROLEPUBLIC
								// strings before they are passed on.
								String qxpublic = json.getString("QXPUBLIC")
										.trim().replace(" ", "");
								String accesskey = json.getString("ACCESSKEY");

								String address = json.getString("ADDRESS");// 地址
								String locked = json.getString("LOCKED");
								String levelname = json.getString("LEVELNAME");
								String gLevelid = json.getString("GLEVELID");
								String accdate = json.getString("ACCDATE");
								JSONArray jsonArray = json
										.getJSONArray("grouplist");
								String menudate = json.getString("MENUDATE");
								String imagename = json.getString("IMAGENAME");
								String tel = json.getString("MOBILE");
								String tag = json.getString("TAG");
								int validday = json.getInt("VALIDDAY");
								String accpublic = json
										.getString("ACCPUBLIC").trim()
										.replace(" ", "");
								String rolepublic = json
										.getString("ROLEPUBLIC").trim()
										.replace(" ", "");

								String prtserip = json.getString("PRTSERIP");
								// The dialog is cancelled before the grouplist check, so both
								// branches below run without it.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										
										pd.setMessage("进入演示账号....");
										pd.cancel();
									}
								});
								

								// An empty grouplist means MainActivity is not started; the user
								// stays on this screen with a toast.
								if (jsonArray.length() == 0) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											pd.cancel();
											Toast.makeText(
													getApplicationContext(),
													"此用户未授权功能！", Toast.LENGTH_LONG).show();
										}
									});

								} else {
									// Example: a grouplist of [{groupid:3},{groupid:7}] becomes
									// [3, 7] under "grouplist".
									ArrayList<Integer> grouplist = new ArrayList<>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject obj = jsonArray
												.getJSONObject(i);
										grouplist.add(obj.getInt("groupid"));
									}

									Intent i = new Intent(LoginModeActivity.this,
											MainActivity.class);

									Bundle bundle = new Bundle();
									bundle.putString("epid", epid);
									// Account id, account name, staff number and password are
									// fixed values here, not taken from the response.
									bundle.putString("accid", "1000");
									bundle.putString("accname", "skydemo");
									bundle.putString("epname", epname);
									bundle.putString("epno", "ADMIN");
									bundle.putString("levelid", levelid);
									bundle.putString("gLevelid", gLevelid);
									bundle.putString("balcurr", balcurr);
									bundle.putString("address", address);
									bundle.putString("houseid", houseid);
									bundle.putString("housename", housename);
									bundle.putString("qxpublic", qxpublic);
									bundle.putString("accesskey", accesskey);
									bundle.putString("password", "******");
									bundle.putString("locked", locked);
									bundle.putString("levelname", levelname);
									bundle.putString("accdate", accdate);
									bundle.putString("menudate", menudate);
									bundle.putString("imagename", imagename);
									bundle.putString("tag", tag);
									bundle.putString("tel", tel);
									bundle.putInt("validday", validday);
									bundle.putIntegerArrayList("grouplist",
											grouplist);
									bundle.putString("accpublic", accpublic);
									bundle.putString("rolepublic", rolepublic);
									bundle.putString("prtserip", prtserip);
									i.putExtra("bundle", bundle);
									// Started from the worker thread; finish removes this screen
									// so the back button does not return to it.
									startActivity(i);
									finish();
								}
							} else {
								// Any result other than 1 shows the server's msg text.
								final String msg = json.getString("msg");
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										Toast.makeText(getApplicationContext(),
												msg, Toast.LENGTH_SHORT).show();
										pd.cancel();
									}
								});
							}
						} catch (Exception e) {
							// Covers network failures and JSON errors alike with the same toast.
							e.printStackTrace();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									pd.cancel();
									Toast.makeText(getApplicationContext(),
											"您的网络不佳，请检查连接是否正常",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}).start();
			}
		}

	}

	/**
	 * 弹出提示框
	 * 
	 * @param title
	 * @param message
	 */
	private void showDialog(String title, String message) {
		// Builds a fresh SysNoticeDialog on each call and stores it in messageDialog, which the
		// positive button dismisses.
		SysNoticeDialog.Builder builder = new SysNoticeDialog.Builder(
				LoginModeActivity.this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						messageDialog.dismiss();
					}
				});

		messageDialog = builder.create();
		messageDialog.show();
	}

}
