/*
 * Verifies an enterprise account name against the server before login. On the first visit it also
 * shows a guide overlay, until the user taps it. The typed name goes to MyasyTask, which accepts
 * it only when exactly one account matches. The task then stores the account id, name and an
 * isUserChange flag in the "enterprise" preferences, opens LoginActivity and closes this screen.
 * Other taps open registration or password recovery, or close the screen.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;

import org.json.JSONObject;

public class CompanyActivity extends BaseActivity {

	private ImageButton imgBtn_back, imgBtn_setup;
	private EditText et_accname;
	private Button btn_sure;
	private TextView tv_regist;
	private Dialog dialog;
	/**
	 * sp holds the enterprise account (accid, accname, isUserChange), and sp3 holds the one-time
	 * guide flag.
	 */
	private SharedPreferences sp, sp3;
	private String accid, accname;
	private boolean isUserChange;
	private RelativeLayout layout_guide;
	private ImageView iv_second_guide;
	private TextView tv_findPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company);
		CommonUtils.translucentSystemBar(this); // 沉浸式状态栏的支持
		initView();
		setListener();
	}

	private void initView() {
		imgBtn_back = (ImageButton) findViewById(R.id.img_company_back);
		imgBtn_setup = (ImageButton) findViewById(R.id.img_company_setup);
		et_accname = (EditText) findViewById(R.id.et_company_account);
		btn_sure = (Button) findViewById(R.id.btn_company_sure);
		tv_regist = (TextView) findViewById(R.id.tv_company_regist);
		tv_findPwd = (TextView) findViewById(R.id.tv_company_findpwd);
		layout_guide = (RelativeLayout) findViewById(R.id.layout_company_guide);
		iv_second_guide = (ImageView) findViewById(R.id.iv_second_guide);
		// 第二页操作引导 如果是第一次显示引导操作
		sp3 = getSharedPreferences("Guide", MODE_PRIVATE);
		// The key defaults to true, so the overlay keeps appearing until a tap on the guide image
		// stores false.
		if (sp3.getBoolean("secondpage", true)) {
			layout_guide.setVisibility(View.VISIBLE);
			iv_second_guide.setOnClickListener(this);
		}

		sp = getSharedPreferences("enterprise", MODE_PRIVATE);
		// A stored "0" marks that no account is saved. The accname field keeps this stored name
		// for comparison with the server's answer.
		accid = sp.getString("accid", "0");
		accname = sp.getString("accname", "0");
		isUserChange = sp.getBoolean("isUserChange", false);
		if (!accname.equals("0")) {
			et_accname.setText(accname);
		}
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_setup.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		tv_findPwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_company_back:
			finish();
			break;
		case R.id.btn_company_sure:
			// This local shadows the field, so the field still holds the previously stored name
			// when the task finishes.
			String accname = et_accname.getText().toString();
			if (TextUtils.isEmpty(accname)) {
				Toast.makeText(this, "请输入验证企业账号", Toast.LENGTH_SHORT).show();
				return;
			}
			new MyasyTask().execute(accname);
			break;
		case R.id.tv_company_regist:
			Intent it1 = new Intent(this, RegistActivity.class);
			startActivity(it1);
			break;
		case R.id.tv_company_findpwd:
			Intent it2 = new Intent(this, FindPwdActivity.class);
			startActivity(it2);
			break;
		case R.id.iv_second_guide:
			sp3.edit().putBoolean("secondpage", false).commit();
			layout_guide.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Looks up the typed name on the server and yields {ACCID, ACCNAME} only when exactly one
	 * account matches. Otherwise it returns null after a toast, and the screen stays open.
	 */
	class MyasyTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {

			showProgressBar();
			String accname = params[0];
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("accname", accname);
				jsonObject.put("fieldlist", "accid,accname");
				String response = HttpUtils.doPost("getaccregbyname",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				int total = json.getInt("total");
				// Zero matches and several matches are both reported as a missing account.
				if (total == 1) {
					JSONObject obj = (JSONObject) json.getJSONArray("rows").get(
							0);
					String accid = obj.getString("ACCID");
					String accname1 = obj.getString("ACCNAME");
					return new String[] { accid, accname1 };
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(CompanyActivity.this, "企业账号不存在",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// The dialog is dismissed and dropped on every outcome, so showProgressBar builds a
			// new one next time.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			if (null != result && result[0] != null && result[1] != null) {
				// Set when the verified account differs from the stored one. For example, stored
				// "shopA" with "shopB" returned gives true. On first use the stored "0" makes it
				// true for any real name.
				if (!accname.equals(result[1])) {
					isUserChange = true;
				} else {
					isUserChange = false;
				}

				Intent it = new Intent(CompanyActivity.this, LoginActivity.class);
				SharedPreferences.Editor et = sp.edit();
				et.putString("accid", result[0]);
				et.putString("accname", result[1]);
				et.putBoolean("isUserChange", isUserChange);
				TextUtils.isEmpty("字符串");
				// The new account replaces the stored one before LoginActivity is opened and this
				// screen is closed.
				et.apply();
				startActivity(it);
				finish();
			}

		}
	}

	/**
	 * Posts to the UI thread because it is called from doInBackground, and reuses the dialog while
	 * one exists.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(CompanyActivity.this);
					dialog.show();
				}
			}
		});
	}

}
