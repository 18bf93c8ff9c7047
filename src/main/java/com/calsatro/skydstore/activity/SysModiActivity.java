/*
 * Shows and edits the account details for the accid and accname passed in. On create, MyasyTask
 * fetches the account by name, fills the views and caches mobile and password for the child
 * screens. The mobile row opens SysMobActivity for a result, and the password row opens
 * SysPwdActivity. Save posts five editable fields on a worker thread. A shared loading dialog is
 * created lazily by showProgressBar, used by both the load and the save, and dismissed on each of
 * their outcomes.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Account;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息修改界面
 * 
 */
public class SysModiActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton imBtn_back;
	private Button btn_baocun;
	private RelativeLayout rtl_modiMobile;
	private RelativeLayout rtl_modiPwd;
	private TextView tv_mobile;
	private TextView tv_password;
	private TextView tv_remain_money;
	private EditText et_company;
	private EditText et_address;
	private EditText et_email;
	private EditText et_linkman;
	private EditText et_tel;
	/**
	 * Account name from the Intent, used to query the account; if it is empty, no request is made.
	 */
	private String accname;
	private String accid;
	/**
	 * The balance with everything from its last dot onward removed, set by the background load.
	 */
	private String balcurrs;
	private TextView tv_account;
	private String company;
	private String address;
	private String email;
	private String linkman;
	private String tel;
	/**
	 * Filled by the background load and forwarded to the child screens; it stays null until the
	 * load succeeds.
	 */
	private String mobile;
	private String password;
	/**
	 * Created on first showProgressBar and reused for later shows; dismissed only through
	 * LoadingDialog.
	 */
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_modi);
		initView();
		setListener();

		//进来开始获取网络数据进行显示
		new MyasyTask().execute();
	}

	private void initView() {
		Intent intent = getIntent();
		accid = intent.getStringExtra("accid");
		accname = intent.getStringExtra("accname");
		
		imBtn_back = (ImageButton) findViewById(R.id.im_sys_modi_back);
		btn_baocun = (Button) findViewById(R.id.btn_sys_modi_baocun);
		rtl_modiMobile = (RelativeLayout) findViewById(R.id.relat_sys_modi_mobile);
		rtl_modiPwd = (RelativeLayout) findViewById(R.id.relat_sys_modi_pwd);
		tv_account = (TextView) findViewById(R.id.tv_sys_modi_account);
		tv_mobile = (TextView) findViewById(R.id.tv_sys_modi_mobile);
		tv_password = (TextView) findViewById(R.id.tv_sys_pwd);
		tv_remain_money = (TextView) findViewById(R.id.tv_sys_remaining_money);
		et_company = (EditText) findViewById(R.id.et_sys_company);
		et_address = (EditText) findViewById(R.id.et_sys_address);
		et_email = (EditText) findViewById(R.id.et_sys_email);
		et_linkman = (EditText) findViewById(R.id.et_sys_linkman);
		et_tel = (EditText) findViewById(R.id.et_sys_tel);
		
		
		tv_account.setText(accname);
	}

	private void setListener() {
		imBtn_back.setOnClickListener(this);
		btn_baocun.setOnClickListener(this);
		rtl_modiMobile.setOnClickListener(this);
		rtl_modiPwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relat_sys_modi_mobile:
			Intent i1 = new Intent(SysModiActivity.this, SysMobActivity.class);
			i1.putExtra("mobile", mobile);
			i1.putExtra("accid", accid);
			// Request code 1; the reply is handled in onActivityResult.
			startActivityForResult(i1,1);
			break;
		case R.id.relat_sys_modi_pwd: 
			Intent i2 = new Intent(SysModiActivity.this, SysPwdActivity.class);
			// Forwards the password cached by the load, which is null if the load has not
			// finished.
			i2.putExtra("password", password);
			i2.putExtra("accid", accid);
			startActivity(i2);
			break;
		case R.id.btn_sys_modi_baocun:
			baoCun();
			break;
		case R.id.im_sys_modi_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回键退出时没有结果数据
		if (data == null) {
			return;
		}
		// Only result codes 0 and 1 update the shown number, each reading its own extra key; other
		// codes leave the display unchanged.
		switch (resultCode) {
		case 0:
			String mobile0 = data.getStringExtra("mobile0");
			tv_mobile.setText(mobile0);
			break;
		case 1:
			String mobile1 = data.getStringExtra("mobile1");
			tv_mobile.setText(mobile1);
			break;
		default:
			break;
		}
	}

	/**
	 * 保存信息
	 */
	protected void baoCun() {
		// A worker thread is used because HttpUtils.post blocks; the field text is read inside it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String danwei = et_company.getText().toString();
				String address = et_address.getText().toString();
				String email = et_email.getText().toString();
				String contact = et_linkman.getText().toString();
				String gudingPhone = et_tel.getText().toString();
				
				// Only the company name is required; the other fields may be empty and are sent as
				// empty strings.
				if(TextUtils.isEmpty(danwei)){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SysModiActivity.this, "公司名称不能为空", Toast.LENGTH_SHORT).show();
						}
					});
				}else {
					// The dialog appears only after validation passes, and is shown via the UI
					// thread.
					showProgressBar();
					// accid goes in the query string, while the edited values go as TXT_ form
					// parameters.
					String str = Constants.HOST
							+ "action=updateaccregbyid&accid="+ accid;
					URI uri = URI.create(str);
					List<NameValuePair> formparams = new ArrayList<NameValuePair>();
					formparams.add(new BasicNameValuePair("TXT_company", danwei));
					formparams.add(new BasicNameValuePair("TXT_address", address));
					formparams.add(new BasicNameValuePair("TXT_email", email));
					formparams.add(new BasicNameValuePair("TXT_linkman", contact));
					formparams.add(new BasicNameValuePair("TXT_tel", gudingPhone));
					try {
						String string = HttpUtils.post(uri, formparams);
						JSONObject json = new JSONObject(string);
						// A non-numeric result throws into the catch, which dismisses the dialog.
						int result = Integer.parseInt(json.getString("result"));
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(SysModiActivity.this, "修改成功",
											Toast.LENGTH_SHORT).show();
								}
							});
							// finish runs right after the success toast and dialog dismissal are
							// queued, so the screen closes on success only.
							SysModiActivity.this.finish();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(SysModiActivity.this, "修改失败",
											Toast.LENGTH_SHORT).show();
								}
							});
							Log.v("info", "修改用户失败。。。。。。");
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
			}
		}).start();
	}

	/**
	 * Posts to the UI thread so worker threads and doInBackground can call it; the dialog is built
	 * once and then reused.
	 */
	public void showProgressBar(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(dialog != null){
					dialog.show();
				}else {
					dialog = LoadingDialog.getLoadingDialog(SysModiActivity.this);
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * doInBackground fetches the account off the UI thread and returns a one-element list, or null
	 * on any failure; onPostExecute then fills the views on the UI thread.
	 */
	class MyasyTask extends AsyncTask<String, Void, ArrayList<Account>>{

		@Override
		protected void onPostExecute(ArrayList<Account> result) {
			super.onPostExecute(result);
			// Dismissed whether or not data arrived, which closes the dialog that doInBackground
			// opened.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if(result!=null){
				// A non-null result always holds exactly one Account.
				Account account = result.get(0);
				et_company.setText(account.getCompany());
				et_address.setText(account.getAddress());
				et_email.setText(account.getEmail());
				et_linkman.setText(account.getLinkman());
				et_tel.setText(account.getTel());
				tv_mobile.setText(account.getMobile());
				// The password is masked with a fixed seven asterisks whatever its length.
				tv_password.setText("*******");
				tv_remain_money.setText(account.getBalcurr());
			}
		}

		@Override
		protected ArrayList<Account> doInBackground(String... params) {
			showProgressBar();
			// accname is URL-encoded with Uri.encode so spaces or non-ASCII characters survive in
			// the query.
			String str = Constants.HOST + "action=getaccregbyname&accname="
					+ Uri.encode(accname) + "&fieldlist=*";
			URI uri = URI.create(str);	
			try {
				// An empty name sends no request, shows "请输入账号" and returns null.
				if (!TextUtils.isEmpty(accname)) {
					String string = HttpUtils.get(uri);
					
					JSONObject json = new JSONObject(string);
					int total = Integer.parseInt(json.getString("total"));
					// Only exactly one matching row is used; a total of 0 or more shows the
					// failure toast and returns null.
					if (total == 1) {
						JSONArray jsonArray = json.getJSONArray("rows");
						Log.v("info", jsonArray.toString());
						JSONObject obj = (JSONObject) jsonArray.get(0);
						Log.v("info", obj.toString());
						// This local accname shadows the field and is used only to build the
						// Account.
						String accname = obj.getString("ACCNAME");
						company = obj.getString("COMPANY");
						address = obj.getString("ADDRESS");
						email = obj.getString("EMAIL");
						linkman = obj.getString("LINKMAN");
						tel = obj.getString("TEL");
						mobile = obj.getString("MOBILE");
						password = obj.getString("PASSWORD");
						String balcurr = obj.getString("BALCURR");
						// Truncates rather than rounds: "1234.50" becomes "1234", "9.99" becomes
						// "9", and a value with no dot is kept as is.
						int dot = balcurr.lastIndexOf(".");
						balcurrs = dot >= 0 ? balcurr.substring(0, dot) : balcurr;
						
						ArrayList<Account> accountlist = new ArrayList<Account>();
						// The Account gets accid from the Intent, not from the reply.
						Account account = new Account(accid, accname, company, address, email, linkman, tel, mobile, password, balcurrs);
						accountlist.add(account);
						return accountlist;
					} else {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(SysModiActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}else {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(SysModiActivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				// Any network or JSON failure shows the connection toast, and the method falls
				// through to return null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
	
}
