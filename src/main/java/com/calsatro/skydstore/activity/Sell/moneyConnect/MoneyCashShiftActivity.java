/*
 * Opens a cash shift for the logged-in store: the screen shows the default store name, a start
 * time and an opening amount, and saving posts them to the server on a background thread. onCreate
 * copies the account, employee and store values from MainActivity's static fields and builds the
 * signature key from epid, so these must be set before a request runs. The time picker rewrites
 * timeString, which is the value actually sent, while the label keeps the minute-level text. A
 * result of "1" opens MoneyHouseActivity with the returned msg as classid and closes this screen;
 * other outcomes re-enable the save button.
 */
package com.calsatro.skydstore.activity.Sell.moneyConnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.utils.AppUtility;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.DateAndTimePicker;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * @Desc  现金流水   ----  开班
 * 
 */
public class MoneyCashShiftActivity extends Activity {

	/**
	 * Scratch buffer used only in the picker's confirm handler to append the seconds part.
	 */
	private StringBuilder builderString;

	/**
	 * remark holds the opening amount sent as TXT_currqc; timeString holds the begin time in
	 * yyyyMMddHHmmss form sent as TXT_begindate; key is the signature text concatenated into the
	 * request URL.
	 */
	private String startTime,houname,remark,timeString,key
	;

	/**
	 * Loading dialog; it is assigned on the UI thread by showProgressBar and dismissed by the
	 * request's UI callbacks.
	 */
	private Dialog dialog;

	/**
	 * Last confirmed picker time; while it is null the picker opens at the current time.
	 */
	private Date mStartDate = null;

	private EditText remarkTxt;
	private TextView startTimeTxt_zb,guestnameTxt;

	private ImageView timeShowView;

	private Button cancleBtn, saveBtn;

	private Context mContext;

	private String epid,accid,accname;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_money_cash_shift);
		//页面关闭集合
		MyApplication.listActivity.add(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mContext = this;
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid =  MainActivity.epid;
		//默认登陆的店铺
		houname = MainActivity.housename;
		key = SingatureUtil.getSingature(epid);
		initView();
	}

	private void initView() {

		timeShowView = (ImageView) findViewById(R.id.imageView3);
		saveBtn = (Button) findViewById(R.id.btn_go_quit);
		cancleBtn = (Button) findViewById(R.id.btn_go_setting);
		guestnameTxt = (TextView)findViewById(R.id.edt_name_gv_m);
		guestnameTxt.setText(houname);
		// The sent begin time defaults to the moment the screen opened, not the moment save is
		// pressed, unless the picker changes it.
		SimpleDateFormat dfnow = new SimpleDateFormat("yyyyMMddHHmmss");
		timeString = dfnow.format(new Date());
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		startTimeTxt_zb = (TextView) findViewById(R.id.tv_startTime_zb);
		startTimeTxt_zb.setText(df.format(new Date()));
		remarkTxt = (EditText) findViewById(R.id.edt_name_gv_aa);
		

		// 注册点击事件
		saveBtn.setOnClickListener(new MyClick());
		cancleBtn.setOnClickListener(new MyClick());
		startTimeTxt_zb.setOnClickListener(new MyClick());
		timeShowView.setOnClickListener(new MyClick());
	}
	/*
	 * 监听 自定义
	 */
	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The time text and the icon both open the same picker.
			if (v.getId() == startTimeTxt_zb.getId() || v.getId() == timeShowView.getId()) {
				showTimeDialog();
			}
			if (v.getId() == cancleBtn.getId()) {
				finish();
				overridePendingTransition(0,R.anim.push_down_out);
			}
			if (v.getId() == saveBtn.getId()) {
				startTime = startTimeTxt_zb.getText().toString().trim();
				Log.v("lk", "时间是"+startTime);
				// 期初金额
				remark  = remarkTxt.getText().toString();
				// A blank amount is sent as 0.00 rather than as an empty value.
				if (remark.trim().equals("")) {
					remark = "0.00";
				}
				// The store check reads MainActivity.housename at click time, not the copy taken
				// in onCreate; an empty value or the literal text "null" blocks the request.
				if (MainActivity.housename.trim()
						.equals("")|| MainActivity.housename.equals("null")) {
					Log.v("lk", "这一步");
					Toast.makeText(getApplicationContext(), "请选择默认店铺",
							Toast.LENGTH_SHORT).show();
				} else {

					//进行网络请求
					saveBtn.setEnabled(false);
					// Save is disabled before the thread starts so a second tap cannot post
					// another shift; every failure path turns it back on, and success finishes the
					// screen.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// showProgressBar only posts to the UI queue; the dismiss runnables
							// are posted later from this same thread, so they run after the dialog
							// has been created.
							showProgressBar();
							// key is joined directly after accid with no separator added, and
							// lastop is URL-encoded; the amount and begin time go in the POST body
							// instead.
							String path1 = Constants.HOST+  "action=houseworkopen" + "&accid=" + accid
									+key
									+ "&houseid=" + MainActivity.houseid+ "&lastop="+Uri.encode(MainActivity.epname) ;

							URI uri1 = URI.create(path1);
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("TXT_currqc", remark));
							params.add(new BasicNameValuePair("TXT_begindate", timeString));
							String result1 = HttpUtils
									.post(uri1, params);
							try {
								// If the post returns null or non-JSON text, the constructor
								// throws and the catch below only closes the dialog and re-enables
								// save, with no message shown.
								JSONObject json1 = new JSONObject(result1);
								
								// A syserror key anywhere in the serialized JSON is handled first,
								// before result and msg are read.
								if (json1.toString().contains("syserror")) {
									final	String syserror = json1.getString("syserror");
								
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											dialog.dismiss();
											saveBtn.setEnabled(true);
											ShowDialog.showPromptDialog(
													MoneyCashShiftActivity.this,
													accid, accname, syserror);
										}
									});
								} else {
									String code = json1.getString("result");
									final String msg = json1.getString("msg");
									Log.v("lk",json1.toString());
									
									// Only the string "1" counts as success; msg is then passed on
									// as the new shift's classid.
									if (code.equals("1")) {
										// code=1 跳转到单据主表
										
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(MoneyCashShiftActivity.this, "开班成功",
														Toast.LENGTH_SHORT).show();
												dialog.dismiss();
												intent = new Intent();
												intent.setClass(MoneyCashShiftActivity.this, MoneyHouseActivity.class);
												intent.putExtra("classid", msg);
												startActivity(intent);
												finish();
										
											}
										});
										
									} else {
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(MoneyCashShiftActivity.this, "网络异常",
														Toast.LENGTH_LONG).show();
												dialog.dismiss();
												saveBtn.setEnabled(true);
											}
										});
										
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dialog.dismiss();
										saveBtn.setEnabled(true);
									}
								});
							}
							
						}
					}).start();
				}

			}
		}
	}

	/*
	 * 时间 
	 */
	private void showTimeDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final DateAndTimePicker picker = new DateAndTimePicker(mContext);

		// Reopening the picker starts from the last confirmed time.
		if (mStartDate != null) {
			picker.setCurrentDate(mStartDate);
		} else {
			picker.setCurrentDate(System.currentTimeMillis());
		}

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mStartDate = picker.getCurrentDate().getTime();// 获取当前时间
				String showTime = AppUtility.Date2StringWithoutSS2(mStartDate);
				builderString = new StringBuilder();// 创建StringBulider对象

				builderString.append(showTime);
				// The label text has no seconds, so ":59" is appended before parsing with
				// yyyy-MM-dd HH:mm:ss; a label ending 09:05 makes the sent value end 090559. If
				// the label is not in that form, String2Date yields Date(0) and timeString becomes
				// empty.
				builderString.append(":59");
				String s = builderString.toString();
				Log.v("lk", s);
				startTimeTxt_zb.setText(showTime);
				timeString = Date2StringWithoutSS2(String2Date(s));
				Log.v("lk", "到了这里面");
				Log.v("lk", timeString);
				
			}
		});

		builder.setView(picker);
		builder.create().show();
	}
	/**
	 * 请求进入显示进度条
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(MoneyCashShiftActivity.this);
                dialog.show();
            }
        });
    }

	/**
	 * 将时间转化成字符串
	 */
	public static String Date2StringWithoutSS2(Date date) {
		// Date(0) is the value String2Date returns for empty or unparsable input, and it is mapped
		// back to an empty string here.
		if (date.equals(new Date(0))) {
			return "";
		} else {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			return df.format(date);
		}
	}
	/**
	 * 将时间转为date
	 */
	public static Date String2Date(String date) {
		// Null, empty, "0" and any text that fails to parse all give Date(0) instead of throwing.
		if (date == null || date.equals("") || date.equals("0")) {
			return new Date(0);
		} else {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				return df.parse(date);
			} catch (Exception e) {
				e.printStackTrace();
				return new Date(0);
				
			}

		}

	}
}
