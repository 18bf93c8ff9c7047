package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.event.cangku.MsgCountRefreshEvent;
import com.calsatro.skydstore.exh.util.EUtil;
import com.calsatro.skydstore.fragment.FragmentMainControl;
import com.calsatro.skydstore.fragment.FragmentMainLeft;
import com.calsatro.skydstore.fragment.FragmentOptions2;
import com.calsatro.skydstore.httpUtil.HttpUtilRetrofit;
import com.calsatro.skydstore.httpUtil.httpinterface.HttpResult;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.MD5Utils;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.utils.VersionUtil;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements OnClickListener {

	public static String accid, epid, accname, epname, epno, levelid, balcurr,
			houseid, housename, address, accesskey, qxpublic,
			levelname, imageName, gLevelid, accdate, locked, tag, tel,
			onlinexxx, accpublic, rolepublic, prtserip, ztdcdnum,
			onHouseId, onHouseName, vipnum;
	public static int decimal_digits, sizenum;
	private String password;
	private DrawerLayout mDrawerLayout;
	private String md5_pwd;
	private Bundle bundle;
	private SharedPreferences sp;
	private FragmentMainControl fragContral;
	public static String sysnoticeUnread, mybuyUnread, mysellUnread, jxsordnum,
			jxsthnum, gysfhdnum;
	public static String menuDate;
	private Timer time;
	private Boolean isExit = false;
	private Dialog dialog;
	private String key;
	public static boolean isEpnameChanged;
	public static String balcurr2;
	private BroadcastReceiver receiver;
	private boolean isManual;// 手动刷新的消息不再发送通知栏消息
	public static int validday;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		CommonUtils.translucentSystemBar(MainActivity.this);

		MyApplication.listActivity.add(this);
		initData();// 初始化Bundle中的数据
		EventBus.getDefault().register(this);// EventBus注册
		// 初始密码时直接跳入修改密码页面
		if (password.equals("123456")) {
			try {
				md5_pwd = MD5Utils.getMD5(password);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Intent it = new Intent(MainActivity.this, UserPwdActivity.class);
			it.putExtra("flag", 1);
			it.putExtra("pwd", md5_pwd);
			startActivity(it);
		} else {
			this.time = new Timer();
			initView();
			initEvents();
			if (accname.equals("skydemo") || accid.equals("1000")) {
				showHintDialog();// 显示skydemo用户登陆提示
			}
			new MyTask().execute();
			registerBroadcast();
		}
	}

	/**
	 * 初始化Bundle中的数据
	 */
	private void initData() {
		bundle = getIntent().getBundleExtra("bundle");
		accid = bundle.getString("accid");
		epid = bundle.getString("epid");
		accname = bundle.getString("accname");
		epname = bundle.getString("epname");
		epno = bundle.getString("epno");
		levelid = bundle.getString("levelid");
		balcurr = bundle.getString("balcurr");
		houseid = bundle.getString("houseid");
		housename = bundle.getString("housename");
		address = bundle.getString("address");
		accesskey = bundle.getString("accesskey");
		password = bundle.getString("password");
		qxpublic = bundle.getString("qxpublic");
		locked = bundle.getString("locked");
		levelname = bundle.getString("levelname");
		menuDate = bundle.getString("menudate");
		imageName = bundle.getString("imagename");
		gLevelid = bundle.getString("gLevelid");
		accdate = bundle.getString("accdate");
		tag = bundle.getString("tag");
		tel = bundle.getString("tel");
		onlinexxx = bundle.getString("onlinexxx");
		validday = bundle.getInt("validday", 30);

		// 尺码个数
		sizenum = bundle.getInt("sizenum", 0);
		// 两个权限字段
		accpublic = bundle.getString("accpublic", "0000000000");
		rolepublic = bundle.getString("rolepublic", "0000000000");

		// 打印机IP地址
		prtserip = bundle.getString("prtserip");

		// 为EUtil的静态变量初始化
		EUtil.ACCID = accid;
		EUtil.EPID = epid;

		// 有效期判断
		if (validday < 10) {
			Toast toast = Toast.makeText(MainActivity.this, "您的有效期还有"
					+ validday + "天，为了不影响您的使用，请及时联系开发商！",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		reprot();
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.main.notification");
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				isManual = intent.getBooleanExtra("isManual", false);
				if (action.equals("action.main.notification")) {
					new MyTask().execute();
				}
			}
		};
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * 显示skydemo登陆提示
	 */
	private void showHintDialog() {
		final Dialog dialog = new Dialog(MainActivity.this,
				R.style.dialog_normal);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_warning4);
		Button btn = (Button) dialog.findViewById(R.id.btn_showhint);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		if (TextUtils.isEmpty(qxpublic)) {
			qxpublic = "0";
		}

		// 取出小数位数
		decimal_digits = Integer.parseInt(String.valueOf(qxpublic.charAt(3)));

		sp = getSharedPreferences("page_rows", Context.MODE_PRIVATE);
		Constants.ROWS = Integer.parseInt(
				sp.getString("rows", "10"));
		sp = getSharedPreferences("ParamsSetup", Context.MODE_PRIVATE);
		isAllowedNotify = sp.getBoolean("isAllowedNotify", false);
		// 抽屉布局
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		fragContral = new FragmentMainControl();
		fragContral.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame2, fragContral).commit();

		// 左侧菜单布局
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new FragmentMainLeft()).commit();
	}

	private void initEvents() {

		// 当菜单打开或关闭时，主界面要产生位置改变；
		mDrawerLayout.addDrawerListener(new DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// 使用属性动画库，对drawerLayout的子view，即content_fragment；这里叫mContent
				// 我们只需要在onDrawerSlide方法中对该子View中的内容View进行移动
				View mContent = mDrawerLayout.getChildAt(0);

				float scale = 1 - slideOffset;
				float rightScale = 0.8f + scale * 0.2f;
				if (drawerView.getTag().equals("LEFT")) {
					float leftScale = 1 - 0.3f * scale;
					ViewHelper.setScaleX(drawerView, leftScale);
					ViewHelper.setScaleY(drawerView, leftScale);
					ViewHelper.setAlpha(drawerView, 0.6f + 0.4f
							* (1 - scale));
					ViewHelper.setTranslationX(mContent,
							drawerView.getMeasuredWidth() * (1 - scale));
					ViewHelper.setPivotX(mContent, 0);
					ViewHelper.setPivotY(mContent,
							mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
					ViewHelper.setScaleX(mContent, rightScale);
					ViewHelper.setScaleY(mContent, rightScale);
				} else {
					ViewHelper.setTranslationX(mContent,
							-drawerView.getMeasuredWidth() * slideOffset);
					ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
					ViewHelper.setPivotY(mContent,
							mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
					ViewHelper.setScaleX(mContent, rightScale);
					ViewHelper.setScaleY(mContent, rightScale);
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_main_gengduo:// 显示更多
			if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.closeDrawers();
			} else {
				mDrawerLayout.openDrawer(Gravity.START);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			int index = data.getIntExtra("index", -1);
			int pageid = data.getIntExtra("pageid", -1);

			if (index != -1 && pageid != -1) {
				FragmentOptions2 mFragmentOptions = (FragmentOptions2) fragContral
						.getFragment(index);
				if (mFragmentOptions != null) {
					mFragmentOptions.refreshData(pageid);
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (isExit != false) {
			for (Activity activity : MyApplication.listActivity) {
				activity.finish();
			}
		} else {
			isExit = true;
			Toast.makeText(this, "再按一次退出蓝窗易批发", Toast.LENGTH_LONG)
					.show();
			TimerTask timeTask = new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			};
			time.schedule(timeTask, 2000);
		}
	}

	/**
	 * 接收到未读消息刷新事件,重新发送网络请求获取最新的消息数目
	 * 
	 * @param event
	 */
	@Subscribe
	public void event(MsgCountRefreshEvent event) {
		new MyTask().execute();
	}

	/**
	 * 显示加载对话框
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(MainActivity.this);
					dialog.show();
				}
			}
		});
	}

	@SuppressLint("InlinedApi")
	public void sendNotification(String tickerText) {
		// Get the notification manager
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				MainActivity.this);
		mBuilder.setContentTitle("蓝窗店管家").setContentText(tickerText)
				.setTicker(tickerText).setWhen(System.currentTimeMillis())
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE)
				.setSmallIcon(R.drawable.icon_small)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(tickerText));
		Notification notification = mBuilder.build();
		// 发送通知
		nm.notify(112, notification);
	}

	private boolean isAllowedNotify;

	/**
	 * 统计方法，如有异常均不关心，不影响框架流程
	 */
	private void reprot() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accId", accid);
			map.put("employeeId", epid);
			map.put("deviceNo", MyApplication.imei);

			HttpUtilRetrofit.reprot(new HttpResult() {
				@Override
				public void onSuccess(String json) {
					Log.e("info_reprot", "统计成功");
				}

				@Override
				public void onFailed(String error) {
					Log.e("info_error", error);
				}
			}, VersionUtil.getVersionName(this), map);
		} catch (Exception e) {
			Log.e("info_error", "统计接口异常");
		}
	}

	/**
	 * 后台发送网络请求，获取服务器中有没有新消息
	 * <p/>
	 * <p>
	 * .0 JSON节点： MESSNUM 系统公告未读数目
	 * .1 JSON节点： BUYERNUM 经销商申请待处理
	 * .2 JSON节点： SELLERNUM 供应商申请待处理
	 * .3 JSON节点： BALCURR 我的余额
	 * .4 JSON节点： JXSORDNUM 客户订单
	 * .5 JSON节点： GYSFHDNUM 供应商发货单
	 * .6 JSON节点： ZTDCDNUM 在途调拨单
	 * .7 JSON节点： VIPNUM 新加入会员
	 * .8 JSON节点： JXSTHNUM 客户退单
	 * </p>
	 */
	class MyTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			showProgressBar();
			key = SingatureUtil.getSingature(epid);
			String urlPath = Constants.HOST + "action=messstate" + "&"
					+ "accid=" + accid + key;
			String[] message = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("accid", accid);
				String response = HttpUtils.doPost("privatemessstate",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(MainActivity.this,
									accid, accname, syserror);
						}
					});
					message = null;
				} else {
					int total = json.getInt("total");// 返回结果的条目数目
					if (total == 1) {
						JSONArray jsonArray = json.getJSONArray("rows");
						JSONObject obj = jsonArray.getJSONObject(0);
						String[] sysnotice = obj.getString("MESSNUM").split(
								"\\.");
						String[] buyernum = obj.getString("BUYERNUM").split(
								"\\.");
						String[] sellernum = obj.getString("SELLERNUM").split(
								"\\.");
						String[] balcurr = obj.getString("BALCURR").split("\\.");
						String[] jxsordnum2 = obj.getString("JXSORDNUM").split(
								"\\.");
						String[] gysfhdnum2 = obj.getString("GYSFHDNUM").split(
								"\\.");
						String[] ztdcdnum2 = obj.getString("ZTDCDNUM").split(
								"\\.");
						String[] vipnum2 = obj.getString("VIPNUM").split("\\.");
						String[] jxsthnums = obj.getString("JXSTHNUM").split(
								"\\.");

						sysnoticeUnread = sysnotice[0];
						mybuyUnread = buyernum[0];
						mysellUnread = sellernum[0];
						balcurr2 = balcurr[0];
						jxsordnum = jxsordnum2[0];
						gysfhdnum = gysfhdnum2[0];
						ztdcdnum = ztdcdnum2[0];
						vipnum = vipnum2[0];
						jxsthnum = jxsthnums[0];

						message = new String[9];
						message[0] = sysnotice[0];
						message[1] = buyernum[0];
						message[2] = sellernum[0];
						message[3] = balcurr[0];
						message[4] = jxsordnum2[0];
						message[5] = gysfhdnum2[0];
						message[6] = ztdcdnum2[0];
						message[7] = vipnum2[0];
						message[8] = jxsthnums[0];
					}
				}
			} catch (Exception e) {// 请求或解析失败
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainActivity.this,
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			return message;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (result != null) {
				// 接收到后，首先取出返回数据
				sysnoticeUnread = result[0];
				mybuyUnread = result[1];
				mysellUnread = result[2];
				balcurr2 = result[3];
				jxsordnum = result[4];
				gysfhdnum = result[5];
				ztdcdnum = result[6];
				vipnum = result[7];
				jxsthnum = result[8];

				// 发送广播通知左侧菜单更新未读提示
				Intent it0 = new Intent();
				it0.setAction("action.leftmenu.notification");
				sendBroadcast(it0);

				// 判断是否弹出通知栏
				StringBuilder builder = new StringBuilder();// 将所有数目不为0的消息拼接在一起
				if (!sysnoticeUnread.equals("0")) {
					builder.append("系统公告" + sysnoticeUnread + "条,");
				}
				if (!mybuyUnread.equals("0")) {
					builder.append("经销商申请" + mybuyUnread + "条,");
				}
				if (!mysellUnread.equals("0")) {
					builder.append("供应商申请" + mysellUnread + "条,");
				}
				if (!jxsordnum.equals("0")) {
					builder.append("客户订单" + jxsordnum + "笔,");
				}
				if (!gysfhdnum.equals("0")) {
					builder.append("供应商发货" + gysfhdnum + "笔,");
				}
				if (!ztdcdnum.equals("0")) {
					builder.append("在途调拨单" + ztdcdnum + "笔,");
				}
				if (!vipnum.equals("0")) {
					builder.append("新增会员申请" + vipnum + "条,");
				}
				if (!jxsthnum.equals("0")) {
					builder.append("客户退单" + jxsthnum + "笔。");
				}
				// 拿到拼接字符串
				String message = builder.toString();
				// 如果有不为0的数目
				if (message.length() != 0) {
					String tickerText = "系统消息提醒:" + message;
					if (message.charAt(message.length() - 1) == ',') {
						tickerText = tickerText.substring(0,
								tickerText.length() - 1);
						tickerText = tickerText + "。";
					}
					if (isAllowedNotify) {
						// 如果不是手动消息
						if (!isManual) {
							sendNotification(tickerText);
						}

						// 发送更新通知，分别更新供应商发货、客户订单、在途调拨单、客户退单的消息数目
						Intent it = new Intent();
						Intent it2 = new Intent();
						Intent it3 = new Intent();
						Intent it4 = new Intent();

						it.setAction("action.cgjh.notification");
						it2.setAction("action.khdd.notification");
						it3.setAction("action.zydb.notification");
						it4.setAction("action.pftk.notification");

						it.putExtra("wareinh", gysfhdnum);
						it2.putExtra("cust", jxsordnum);
						it3.putExtra("allotinh", ztdcdnum);
						it4.putExtra("refundout", jxsthnum);

						sendBroadcast(it);
						sendBroadcast(it2);
						sendBroadcast(it3);
						sendBroadcast(it4);
					}

				}
			}
		}
	}
}
