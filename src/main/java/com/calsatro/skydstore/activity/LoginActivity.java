/*
 * Runs the login screen. On creation it loads saved enterprise and user preferences into the form,
 * registers a receiver for finished downloads, and asks the server whether a newer app version
 * exists. A login click checks the typed employee number and password and posts them with the
 * stored enterprise id to "employelogin" on a worker thread. On result 1 it packs the reply fields
 * into a bundle for MainActivity, registers push alias and tags, and saves the credentials. The
 * update dialogs queue an APK download and keep its id in downloadId, so the receiver installs
 * only that file and only when its signatures match the installed app.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.bean.VersionUpdateBean;
import com.calsatro.skydstore.domain.UpdateInfo;
import com.calsatro.skydstore.httpUtil.HttpUtilRetrofit;
import com.calsatro.skydstore.httpUtil.httpinterface.HttpResult;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.MD5Utils;
import com.calsatro.skydstore.utils.SpUtil;
import com.calsatro.skydstore.utils.VersionUtil;
import com.calsatro.skydstore.view.EditTextWithDel;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private Button btn_login;
	/**
	 * Set by login() on the UI thread before the worker thread starts, and read by that thread as
	 * the password field of the request.
	 */
	public String md5_pwd;
	private ImageButton imgBtn_help;
	private EditTextWithDel et_epno, et_password;
	public String currentVersion;
	public String newVersion;
	private LinearLayout layout_regist, layout_main, layout_yanshi,
			layout_guide;
	/**
	 * A new dialog is made for each login attempt; worker threads close it only through
	 * runOnUiThread, and a successful login sets it to null once it is closed.
	 */
	private ProgressDialog pd;
	private String newPwd;
	/**
	 * sp is the "user" file (saved epno, Base64 password, isFirst and isUserChange2), sp2 is the
	 * "enterprise" file (accid and accname), and sp3 is the "Guide" file (firstpage flag).
	 */
	private SharedPreferences sp, sp2, sp3;
	/**
	 * Counts taps on imageView1 and is never reset, so the sixth tap and every later tap each open
	 * EnviRonMentAvtivity.
	 */
	private int environmentTag = 0;
	private CheckBox cb_isRemember;
	private LinearLayout tv_login_hint;
	private ImageView imageView1, iv_first_guide;
	/**
	 * old_epno holds the epno saved by the last successful login; after the next success it is
	 * compared with the new epno to set isUserChange2.
	 */
	private String accid, accname, old_epno;
	private String imei;
	private SimpleDateFormat simpleDateFormat;
	private boolean isUserChange2;
	private String regist_pwd;
	private UpdateInfo updateInfo;
	private Dialog dialog;
	/**
	 * Stays -1 until an update download is queued; the receiver ignores completion broadcasts for
	 * any other id.
	 */
	private long downloadId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		CommonUtils.translucentSystemBar(this);
		// The test flag switches Constants to environment 0 before any request is built, so every
		// later call in this screen uses that environment.
		boolean isTest = (boolean) SpUtil.getParam(this, "isTest",
				false);
		if (isTest) {
			Constants.setEnvironment(0);
			Toast.makeText(this, "当前环境为测试环境", Toast.LENGTH_SHORT).show();
		}
		// Views must be found before setListener attaches click handlers to them; the receiver is
		// registered before the version check, so it is already listening when an update dialog
		// queues a download.
		initView();
		setListener();
		mRegisterReceiver();
		// 检测网络
		updateVersion();
	}

	/**
	 * Shows a dialog that either opens the wireless settings and finishes the given activity, or
	 * quits the app.
	 */
	public void netDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity, R.style.dialog_normal);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_network);
		Button btn_settting = (Button) dialog
				.findViewById(R.id.btn_go_setting);
		Button btn_quit = (Button) dialog.findViewById(R.id.btn_go_quit);
		dialog.show();
		// 转到无线设置界面
		btn_settting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// Above GINGERBREAD_MR1 the public settings action is used; older systems get an
				// explicit component in the settings package instead.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					intent.setClassName("com.android.settings",
							"com.android.settings.WirelessSettings");
				}
				activity.startActivity(intent);
				activity.finish();
				dialog.cancel();
			}
		});

		btn_quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes every activity tracked in MyApplication.listActivity before ending the
				// process, so none remains on the back stack.
				for (Activity activity : MyApplication.listActivity) {
					activity.finish();
				}
				System.exit(0);
				dialog.dismiss();
			}
		});
	}

	/**
	 * 初始化組件
	 */
	private void initView() {
		Intent intt = getIntent();
		// These intent values are replaced a few steps below by the ones read from the
		// "enterprise" preferences.
		accid = intt.getStringExtra("accid");
		accname = intt.getStringExtra("accname");
		imei = MyApplication.imei;
		int tag = intt.getIntExtra("isRegist", 0);
		regist_pwd = intt.getStringExtra("regist_pwd");
		imgBtn_help = (ImageButton) findViewById(R.id.img_login_help);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		btn_login = (Button) findViewById(R.id.btn_login);
		et_epno = (EditTextWithDel) findViewById(R.id.et_username);
		et_password = (EditTextWithDel) findViewById(R.id.et_userPasswords);
		cb_isRemember = (CheckBox) findViewById(R.id.cb_login_choice);
		tv_login_hint = (LinearLayout) findViewById(R.id.ll_login_hint);
		layout_regist = (LinearLayout) findViewById(R.id.layout_regist);
		layout_yanshi = (LinearLayout) findViewById(R.id.layout_yanshi);
		layout_main = (LinearLayout) findViewById(R.id.layout_login_main);
		layout_guide = (LinearLayout) findViewById(R.id.layout_login_guide);
		iv_first_guide = (ImageView) findViewById(R.id.iv_first_guide);
		sp3 = getSharedPreferences("Guide", MODE_PRIVATE);
		boolean isFirstInstall =  sp3.getBoolean("firstpage",true);
		// The guide overlay is shown until it is tapped once; onClick then stores firstpage=false.
		if(isFirstInstall) {
			layout_guide.setVisibility(View.VISIBLE);
			iv_first_guide.setOnClickListener(this);
		}
		// With isRegist 1 the form is filled with ADMIN and the registration password, but the
		// saved epno and password set below replace this text, even when they are empty.
		if (tag == 1) {
			et_epno.setText("ADMIN");
			et_password.setText(regist_pwd);
		}
		sp2 = getSharedPreferences("enterprise", MODE_PRIVATE);
		accid = sp2.getString("accid", "");
		accname = sp2.getString("accname", "");
		sp = getSharedPreferences("user", MODE_PRIVATE);
		String savedEpno = sp.getString("usecount", "");
		String savedPassword = sp.getString("password", "");
		isUserChange2 = sp.getBoolean("isUserChange2", false);
		old_epno = savedEpno;
		boolean isFirstLogin = sp.getBoolean("isFirst", true);
		// The password is stored Base64-encoded by login(), so it is decoded here before it goes
		// into the field.
		String decodedPassword = new String(Base64.decode(savedPassword.getBytes(),
				Base64.DEFAULT));// 用Base64解码
		et_epno.setText(savedEpno);
		et_password.setText(decodedPassword);
		// The hint stays visible until the first successful login writes isFirst=false.
		if (isFirstLogin) {
			tv_login_hint.setVisibility(View.VISIBLE);
		} else {
			tv_login_hint.setVisibility(View.GONE);
		}

		simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		btn_login.setOnClickListener(this);
		imgBtn_help.setOnClickListener(this);
		layout_yanshi.setOnClickListener(this);
		layout_regist.setOnClickListener(this);
		imageView1.setOnClickListener(this);
	}

	/**
	 * 跳转登录 实体店体验 注册
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_first_guide:
				layout_guide.setVisibility(View.GONE);
				// commit() writes synchronously, so the guide stays hidden on the next start even
				// if the app is killed right after.
				sp3.edit().putBoolean("firstpage", false).commit(); //进入页面保存
				break;
			case R.id.imageView1:
				environmentTag++;
				// Example: taps one to five only raise the counter to 5; the sixth makes it 6 and
				// opens the environment screen.
				if (environmentTag > 5) {
					startActivity(new Intent(this, EnviRonMentAvtivity.class));
				}
				break;
			case R.id.img_login_help:
				Intent helpIntent = new Intent(this, HelpAllActivity.class);
				helpIntent.putExtra("page_index", 11);
				startActivity(helpIntent);
				break;
			case R.id.btn_login:
				login();
				break;
			case R.id.layout_yanshi:
				Intent loginModeIntent = new Intent(this, LoginModeActivity.class);
				startActivity(loginModeIntent);
				break;
			case R.id.layout_regist:
				Intent companyIntent = new Intent(this, CompanyActivity.class);
				startActivity(companyIntent);
				break;

			default:
				break;
		}
	}

	/**
	 * 实体店体验
	 */
	private void show() {
		// Logs in with a fixed account: a hard-coded hashed password, accid 1000 and epno "demo".
		// On success it starts MainActivity with fixed accid, accname and epno values and a masked
		// password.
		boolean bool = MyApplication.isNetworkAvailable(this);
		if (!bool) {
			Toast.makeText(LoginActivity.this, "网络断开,请开启网络", Toast.LENGTH_SHORT)
					.show();
		} else {
			imei = MyApplication.imei;
			try {
				// If hashing throws, newPwd keeps its earlier value and the request is still sent.
				newPwd = MD5Utils.getMD5("2015301");
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			pd = new ProgressDialog(LoginActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("正在登入......");
			pd.show();

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("accid", 1000);
						jsonObject.put("epno", "demo");
						jsonObject.put("password", newPwd);
						jsonObject.put("devicetype", "APH");
						jsonObject.put("deviceno", imei);
						String response = HttpUtils.doPost("employelogin",
								jsonObject, 0);

						// Any missing key in the reply makes getString or getInt throw, which ends
						// in the catch below with the network toast.
						JSONObject json = new JSONObject(response);
						int result = json.getInt("result");
						if (result == 1) {
							String epid = json.getString("EPID");
							String epname = json.getString("EPNAME");
							String levelid = json.getString("LEVELID");
							String balcurr = json.getString("BALCURR");
							String houseid = json.getString("HOUSEID");
							String housename = json.getString("HOUSENAME");
							String qxpublic = json.getString("QXPUBLIC").trim()
									.replace(" ", "");
							String accesskey = json.getString("ACCESSKEY");
							String address = json.getString("ADDRESS");
							String locked = json.getString("LOCKED");
							String levelname = json.getString("LEVELNAME");
							String gLevelid = json.getString("GLEVELID");
							String accdate = json.getString("ACCDATE");
							JSONArray jsonArray = json.getJSONArray("grouplist");
							String menudate = json.getString("MENUDATE");
							String imagename = json.getString("IMAGENAME");
							String tel = json.getString("MOBILE");
							String tag = json.getString("TAG");
							int validday = json.getInt("VALIDDAY");
							String accpublic = json.getString("ACCPUBLIC").trim()
									.replace(" ", "");
							String rolepublic = json.getString("ROLEPUBLIC").trim()
									.replace(" ", "");
							String prtserip = json.getString("PRTSERIP");
							LoginActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									pd.setMessage("进入演示账号....");
									pd.cancel();
								}
							});
							// An empty grouplist means the account has no granted functions, so it
							// stays on the login screen and only shows a toast.
							if (jsonArray.length() == 0) {
								LoginActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										pd.cancel();
										Toast.makeText(getApplicationContext(),
												"此用户未授权功能！", Toast.LENGTH_LONG)
												.show();
									}
								});
							} else {
								ArrayList<Integer> grouplist = new ArrayList<Integer>();
								// Only each entry's groupid is kept; MainActivity receives them in
								// reply order.
								for (int i = 0; i < jsonArray.length(); i++) { // 分别取出grouplist下面的内容
									JSONObject obj = jsonArray.getJSONObject(i);
									grouplist.add(obj.getInt("groupid"));
								}
								Intent i = new Intent(LoginActivity.this,
										MainActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("epid", epid);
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
								bundle.putIntegerArrayList("grouplist", grouplist);
								// Empty permission strings become ten zeros, so MainActivity
								// always gets a non-empty value.
								if (TextUtils.isEmpty(accpublic)) {
									accpublic = "0000000000";
								}
								bundle.putString("accpublic", accpublic);
								if (TextUtils.isEmpty(rolepublic)) {
									rolepublic = "0000000000";
								}
								bundle.putString("rolepublic", rolepublic);// 角色权限
								bundle.putString("prtserip", prtserip); // 员工登入返回服务器IP
								i.putExtra("bundle", bundle);
								startActivity(i);
								finish();
							}
						} else {
							final String msg = json.getString("msg");
							LoginActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), msg,
											Toast.LENGTH_SHORT).show();
									pd.cancel();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						LoginActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.cancel();
								Toast.makeText(getApplicationContext(),
										"您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG)
										.show();
							}
						});
					}
				}
			}).start();
		}
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every download on the device can trigger this broadcast; the id check lets only the
			// download queued by an update dialog through.
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (id == -1 || id != downloadId) {
					return;
				}
				// 在这个位置运行安装

				String fileName = Environment.getExternalStorageDirectory().getPath();
				File apkFile = new File(fileName + "/Download/skydstore.apk");
				// Nothing is installed unless the downloaded package has this app's name and the
				// same signatures.
				if (!matchesInstalledSignature(apkFile)) {
					Log.e("info_error", "安装包签名不一致");
					return;
				}
				Intent intent1 = new Intent();
				intent1.setAction(Intent.ACTION_VIEW);
				intent1.setDataAndType(
						Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent1);
			}
		}

	};

	/**
	 * Returns false when the archive cannot be parsed, has no signatures, or has another package
	 * name. Otherwise it compares both signature arrays with Arrays.equals, which requires the
	 * same length, order and contents. A NameNotFoundException also gives false.
	 */
	private boolean matchesInstalledSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void mRegisterReceiver() {
		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Pairs with unregisterReceiver in onDestroy; the receiver lives as long as this activity.
		registerReceiver(mReceiver, filter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	private void login() {
		// With no network it returns at once, and no dialog or thread is started.
		boolean bool = MyApplication.isNetworkAvailable(LoginActivity.this);
		if (!bool) {
			Toast.makeText(LoginActivity.this, "网络断开,请开启网络", Toast.LENGTH_LONG).show();
			return;
		} else {
			// accid and accname are read again here, so a change made in the enterprise settings
			// after onCreate is used.
			accid = sp2.getString("accid", "");
			accname = sp2.getString("accname", "");
			// Both enterprise values must be non-empty; otherwise a centered toast asks for
			// enterprise validation and nothing is sent.
			if (!(TextUtils.isEmpty(accid) || TextUtils.isEmpty(accname))) {
				// Example: " ab 12 " becomes "AB12": trimmed, inner spaces removed and
				// upper-cased.
				final String epno = et_epno.getText().toString().trim().replace(" ", "")
						.toUpperCase();
				// The password is upper-cased but not trimmed, so "abc" and "ABC" give the same
				// hash; spaces stay part of it.
				final String mpwd = et_password.getText().toString().toUpperCase();
				if (TextUtils.isEmpty(epno)) {
					Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (TextUtils.isEmpty(mpwd)) {
					Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				} else {
					try {
						md5_pwd = MD5Utils.getMD5(mpwd);
					} catch (NoSuchAlgorithmException e1) {
						e1.printStackTrace();
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// This Base64 text is what gets saved on success and decoded by initView to
					// prefill the field.
					final String base64_pwd = Base64.encodeToString(mpwd.getBytes(),
							Base64.DEFAULT); // 用Base64编码
					pd = new ProgressDialog(LoginActivity.this);
					pd.setCanceledOnTouchOutside(false);
					// The dialog cannot be dismissed by the user, so only the worker thread's
					// outcome closes it.
					pd.setCancelable(false);
					pd.setMessage("正在登入......");
					pd.show();
					if (accid == null) {
						pd.cancel();
						Toast.makeText(LoginActivity.this, "登入异常", Toast.LENGTH_SHORT).show();
						return;
					} else
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("flyang", "20150107");
									jsonObject.put("accid", accid);
									jsonObject.put("epno", epno);
									jsonObject.put("password", md5_pwd);
									jsonObject.put("devicetype", "APH");
									jsonObject.put("deviceno", imei);
									String response = HttpUtils.doPost(
											"employelogin", jsonObject,
											0);
									JSONObject json = new JSONObject(response);
									int result = json.getInt("result");
									if (result == 1) {
										String epid = json.getString("EPID");
										String epname = json.getString("EPNAME");
										String levelid = json.getString("LEVELID");
										String balcurr = json.getString("BALCURR");
										String houseid = json.getString("HOUSEID");
										String housename = json.getString("HOUSENAME");
										String address = json.getString("ADDRESS");
										String qxpublic = json.getString("QXPUBLIC")
												.trim().replace(" ", "");
										String accesskey = json.getString("ACCESSKEY");
										String locked = json.getString("LOCKED");
										String levelname = json.getString("LEVELNAME");
										String gLevelid = json.getString("GLEVELID");
										String accdate = json.getString("ACCDATE");
										String menudate = json.getString("MENUDATE");
										String imagename = json.getString("IMAGENAME");
										String tel = json.getString("MOBILE");
										String onlinexxx = json.getString("ONLINEXXX");
										String tag = json.getString("TAG");
										int validday = json.getInt("VALIDDAY");
										int sizenum = json.getInt("SIZENUM");
										String accpublic = json.getString("ACCPUBLIC")
												.trim().replace(" ", "");
										String rolepublic = json.getString("ROLEPUBLIC")
												.trim().replace(" ", "");
										String prtserip = json.getString("PRTSERIP");
										// YHRATE defaults to "0" when the reply lacks it; a
										// non-empty value is passed through ArithUtils.format(1,
										// ...) before it is stored globally in Constants.
										Constants.YHRATE = json.optString("YHRATE",
												"0");
										if (!TextUtils.isEmpty(Constants.YHRATE)) {
											Constants.YHRATE = ArithUtils.format(1,
													Constants.YHRATE);
										}
										// Registers the alias "erp"+epid and the tag
										// "erptag"+accid with the push library, so pushes can
										// target this employee or all devices of this enterprise.
										Set<String> set = new LinkedHashSet<String>();
										set.add("erptag" + accid);
										JPushInterface.setAlias(LoginActivity.this, 0,
												"erp" + epid);
										JPushInterface.setTags(LoginActivity.this, 0,
												set);
										Intent i = new Intent(LoginActivity.this,
												MainActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("epid", epid);
										bundle.putString("accid", accid);
										bundle.putString("accname", accname);
										bundle.putString("epname", epname);
										bundle.putString("epno", epno);
										bundle.putString("levelid", levelid);
										bundle.putString("gLevelid", gLevelid);
										bundle.putString("balcurr", balcurr);
										bundle.putString("houseid", houseid);
										bundle.putString("housename", housename);
										bundle.putString("address", address);
										bundle.putString("qxpublic", qxpublic);
										bundle.putString("accesskey", accesskey);
										bundle.putString("password", mpwd);
										bundle.putString("locked", locked);
										bundle.putString("levelname", levelname);
										bundle.putString("accdate", accdate);
										bundle.putString("menudate", menudate);
										bundle.putString("imagename", imagename);
										bundle.putString("onlinexxx", onlinexxx);
										bundle.putString("tel", tel);
										bundle.putString("tag", tag);
										bundle.putInt("validday", validday);
										bundle.putInt("sizenum", sizenum);
										bundle.putString("accpublic", accpublic);
										bundle.putString("rolepublic", rolepublic);// 角色权限
										bundle.putString("prtserip", prtserip); // 员工登入返回服务器IP
										i.putExtra("bundle", bundle);
										// MainActivity is started from the worker thread before
										// the preferences are written; this activity finishes
										// later on the UI thread.
										startActivity(i);
										SharedPreferences.Editor edit = sp.edit();
										edit.putString("usecount", epno);
										edit.putString("password", base64_pwd);
										edit.putBoolean("isFirst", false);
										// 记住accid,accname
										edit.putString("accid", accid);
										edit.putString("accname", accname);
										// 判断是否更换过用户
										if (!old_epno.equals(epno)) {
											isUserChange2 = true;
										} else {
											isUserChange2 = false;
										}
										edit.putBoolean("isUserChange2", isUserChange2);
										// commit() blocks, which is acceptable here because this
										// runs on the worker thread.
										edit.commit();
										LoginActivity.this
												.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														pd.setMessage("登入成功");
														pd.cancel();
														// Cleared after closing so later code cannot reuse
														// this dialog; the next login attempt creates a new
														// one.
														pd = null;
														finish();
													}
												});
									} else {
										final String msg = json.getString("msg");
										LoginActivity.this
												.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														pd.cancel();
														// A rejected login clears only the password and
														// shows the server's msg text.
														et_password.setText("");
														Toast.makeText(LoginActivity.this,
																msg, Toast.LENGTH_LONG)
																.show();
													}
												});
									}
								} catch (Exception e) {
									e.printStackTrace();
									// Any failure, whether network, parsing or a missing key, ends
									// here; showToast closes the dialog and shows the hint on the
									// UI thread.
									final String tip;
									tip = "登入失败您的网络不佳，请检查连接是否正常";
									showToast(tip);
								}
							}
						}).start();
				}
			} else {
				Toast toast = Toast.makeText(this, "企业账号无效,请先在企业设置中验证!",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}

	}

	/**
	 * Closes pd and shows the text on the UI thread, so worker threads can call it; pd must
	 * already be set, as login() does before starting its thread.
	 */
	protected void showToast(final String tip) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pd.cancel();
				Toast.makeText(LoginActivity.this, tip, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 检测网络及版本升级
	 */
	private void updateVersion() {
		// Skips the version check when offline; otherwise it sends the current version name and
		// lets the server choose the update type.
		boolean net = MyApplication.isNetworkAvailable(getApplication());
		if (!net) {
			Toast.makeText(this, "网络已断开,请重新连接!", Toast.LENGTH_SHORT).show();
		} else {
			try {
				HttpUtilRetrofit.versionUpdate(new HttpResult() {
					@Override
					public void onSuccess(String json) {
						Gson gson = new Gson();
						// The parsed reply is kept in the updateInfo field, which the dialogs'
						// click handlers read instead of their parameter.
						VersionUpdateBean data = gson.fromJson(json, VersionUpdateBean.class);
						updateInfo = new UpdateInfo();
						updateInfo.setUrl(data.getUrl());
						updateInfo.setDescription(data.getDesc());
						updateInfo.setVersion(data.getToVersion());
						// "suggest" shows a dialog the user can cancel, "force" one they cannot;
						// "no" and any other value do nothing.
						switch (data.getUpdateType()) {
							case "suggest":
								showUpdateDialog(updateInfo);
								break;
							case "force":
								showUpdateDialogForce(updateInfo);
								break;
							case "no":
							default:
								break;
						}
					}

					@Override
					public void onFailed(String error) {
						Log.e("info_error", error);
					}
				}, VersionUtil.getVersionName(this));
			} catch (Exception e) {
				Log.e("info_error", "更新接口异常");
			}
		}
	}

	/**
	 * 强制升级提示对话框
	 *
	 * @param updateInfo
	 */
	private void showUpdateDialogForce(final UpdateInfo updateInfo) {
		// Not cancelable and has no negative button. A click queues the download, moves the task
		// to the background and calls this method again, so the dialog keeps blocking the screen
		// until the new version is installed.
		AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle("检测到新版本(" + updateInfo.getVersion() + ")，确定升级吗？")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
										int whichButton) {

						DownloadManager download = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						Uri uri = Uri.parse(LoginActivity.this.updateInfo.getUrl());
						Log.v("uri", uri.toString());
						DownloadManager.Request request = new DownloadManager.Request(
								uri);
						// 在什么网络情况下进行下载
						request.setAllowedOverRoaming(false);
						// 设置通知栏是否可见
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

						MimeTypeMap.getSingleton();
						request.setVisibleInDownloadsUi(true);

						request.setTitle("蓝窗店管家");

						// 设置下载文件保存的路径
						File file = new File("Download");
						if (!file.exists()) {
							file.mkdir();
						}
						// Any earlier APK at the same path is deleted first, so the receiver's
						// fixed path finds the new download.
						File f = new File(Environment.getExternalStorageDirectory()
								.getPath() + "/Download/skydstore.apk");
						if (f.exists()) {
							f.delete();
						}
						request.setDestinationInExternalPublicDir("Download",
								"skydstore.apk");
						// The id returned by enqueue is what the receiver compares against.
						downloadId = download.enqueue(request);
						moveTaskToBack(true);
						// Calling itself again is what keeps a forced update from being skipped by
						// returning to the app.
						showUpdateDialogForce(updateInfo);

					}
				}).create();
		alert.show();
	}

	/**
	 * 提示对话框
	 *
	 * @param updateInfo
	 */
	private void showUpdateDialog(final UpdateInfo updateInfo) {
		// Queues the same download as the forced dialog, but it has a cancel button, leaves the
		// app in front and does not reopen after the click.
		AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle("检测到新版本(" + updateInfo.getVersion() + ")，确定升级吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
										int whichButton) {

						DownloadManager download = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						Uri uri = Uri.parse(LoginActivity.this.updateInfo.getUrl());
						Log.v("uri", uri.toString());
						DownloadManager.Request request = new DownloadManager.Request(
								uri);
						// 在什么网络情况下进行下载
						request.setAllowedOverRoaming(false);
						// 设置通知栏是否可见
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

						MimeTypeMap.getSingleton();
						request.setVisibleInDownloadsUi(true);

						request.setTitle("蓝窗店管家");

						// 设置下载文件保存的路径
						File file = new File("Download");
						if (!file.exists()) {
							file.mkdir();
						}
						File f = new File(Environment.getExternalStorageDirectory()
								.getPath() + "/Download/skydstore.apk");
						if (f.exists()) {
							f.delete();
						}
						request.setDestinationInExternalPublicDir("Download",
								"skydstore.apk");
						// Replaces any earlier id, so only the latest queued download is installed
						// when it completes.
						downloadId = download.enqueue(request);

					}
				}).create();
		alert.show();
	}


}
