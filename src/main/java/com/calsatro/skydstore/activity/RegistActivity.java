/*
 * Registers a company account: the form is checked on the main thread, the request runs on a
 * worker thread, and the answer comes back through runOnUiThread. On success the new account id,
 * account name and password go in a "bundle" extra to CreatHouseActivity and this screen closes;
 * on any failure a toast shows the back end's message or a network message, and the form stays
 * open for another try.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;

import org.json.JSONObject;

/**
 * 企业注册: registers a company account through the back end (action addaccreg: accname,
 * company, linkman, mobile, password). The new account's id comes back in "msg"; the account
 * name, id and password then go on in a "bundle" to CreatHouseActivity (建立店铺档案), which
 * leads to the login of the account's ADMIN user.
 */
public class RegistActivity extends BaseActivity {

	private EditText et_accname, et_company, et_linkman, et_mobile, et_pwd, et_pwd2;
	private CheckBox cb_agree;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_company);
		et_accname = (EditText) findViewById(R.id.et_regist_accname);
		et_company = (EditText) findViewById(R.id.et_regist_company);
		et_linkman = (EditText) findViewById(R.id.et_regist_linkman);
		et_mobile = (EditText) findViewById(R.id.et_regist_mobile);
		et_pwd = (EditText) findViewById(R.id.et_regist_pwd);
		et_pwd2 = (EditText) findViewById(R.id.et_regist_pwd2);
		cb_agree = (CheckBox) findViewById(R.id.cb_regist_agree);
		findViewById(R.id.img_regist_back).setOnClickListener(this);
		findViewById(R.id.tv_regist_protocol).setOnClickListener(this);
		findViewById(R.id.btn_regist).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_regist_back) {
			finish();
		} else if (v.getId() == R.id.tv_regist_protocol) {
			startActivity(new Intent(this, UserProtocolActivity.class));
		} else if (v.getId() == R.id.btn_regist) {
			regist();
		}
	}

	private void regist() {
		// The account name is upper-cased, so "abc" and "ABC" register the same name.
		final String accname = et_accname.getText().toString().trim().toUpperCase();
		final String company = et_company.getText().toString().trim();
		final String linkman = et_linkman.getText().toString().trim();
		final String mobile = et_mobile.getText().toString().trim();
		final String pwd = et_pwd.getText().toString().trim();
		// Only the contact name may be left empty.
		if (TextUtils.isEmpty(accname) || TextUtils.isEmpty(company) || TextUtils.isEmpty(mobile)
				|| TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "企业账号、公司名称、手机号和密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both passwords are compared after trimming, so leading or trailing spaces never cause a
		// mismatch.
		if (!pwd.equals(et_pwd2.getText().toString().trim())) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!cb_agree.isChecked()) {
			Toast.makeText(this, "请先阅读并同意用户协议", Toast.LENGTH_SHORT).show();
			return;
		}
		// A new dialog is made on every press; it is dismissed on the main thread once the request
		// ends.
		dialog = LoadingDialog.getLoadingDialog(this);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Kept when the request or the JSON parsing throws, so any exception is shown as a
				// network problem.
				String message = "您的网络不佳，请检查连接是否正常";
				String accid = null;
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("accname", accname);
					jsonObject.put("company", company);
					jsonObject.put("linkman", linkman);
					jsonObject.put("mobile", mobile);
					jsonObject.put("password", pwd);
					JSONObject json = new JSONObject(HttpUtils.doPost("addaccreg", jsonObject, 0));
					if (json.has("syserror")) {
						message = json.getString("syserror");
					} else if (json.getInt("result") == 1) {
						accid = json.getString("msg");
					} else {
						message = json.getString("msg");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into finals for the UI runnable; a null id is how the UI side tells
				// failure from success.
				final String newAccid = accid;
				final String error = message;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.setLoadingDialogDismiss(dialog);
						if (newAccid == null) {
							Toast.makeText(RegistActivity.this, error, Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
						Bundle bundle = new Bundle();
						bundle.putString("accid", newAccid);
						bundle.putString("accname", accname);
						// The password goes on as typed (trimmed), not as returned by the back
						// end.
						bundle.putString("pwd", pwd);
						Intent it = new Intent(RegistActivity.this, CreatHouseActivity.class);
						it.putExtra("bundle", bundle);
						startActivity(it);
						// Closing here means back from the next screen doesn't return to the
						// filled-in form.
						finish();
					}
				});
			}
		}).start();
	}
}
