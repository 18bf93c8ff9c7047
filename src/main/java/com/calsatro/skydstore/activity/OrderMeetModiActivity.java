/*
 * Loads one order meeting by the "guestid" extra, shows its name, place, remark and start and end
 * dates for editing, and posts the edited values back to the server. onCreate reads account fields
 * from MainActivity's static members and builds the signature key. It then binds views and date
 * listeners, applies the edit rules for the "selid" state, and starts MyTask to fetch the record.
 * Saving runs a background thread that shows the shared loading dialog, posts the form, and
 * reports back through runOnUiThread. The calendar and calendar2 fields are seeded by MyTask and
 * updated by the date pickers, so each picker reopens on the last known date.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Guestvip;
import com.calsatro.skydstore.utils.AppUtility;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderMeetModiActivity extends Activity {
	private Intent intent;
	private String id;// 订货会id
	private String accid;// 账号id
	private Guestvip guestvip;
	private String guestname;
	private EditText guestnameTxt;
	private String guestplace;
	private EditText guestplaceTxt;
	private DatePickerDialog.OnDateSetListener dateListener;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private String height;
	private String sex;
	private String vtno;
	private String birthday;
	private String remark;
	private EditText remarkTxt;
	private String omname;
	private String phone;
	private String vtname;
	private String accname;
	private String hobby;
	private String address;
	private String remarkTo;
	/**
	 * Loading dialog created by showProgressBar; the save result handlers dismiss it from the UI
	 * thread.
	 */
	private Dialog dialog;
	private String code;
	private String guestid;
	private String key;
	private String epid;
	private String epname;
	private ImageButton backBtn;
	private Button saveBtn;
	private int position;
	private Context mContext;
	private String endTime;
	private String startTime;
	private TextView startTimeTxt_zb;
	/**
	 * Backs the end-date picker, while calendar2 backs the start-date picker; both start at the
	 * current time until MyTask or a picker sets them.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private TextView endTimetxt_zb;
	private TextView modTxt;
	/**
	 * Meeting state from the caller: "0" not started, "1" started, "2" ended.
	 */
	private String selid;
	private String vtid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉窗口的标题栏
		setContentView(R.layout.activity_order_meet_modi);
		MyApplication.listActivity.add(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mContext = this;// 为弹出吐司拿上下文
		accid = MainActivity.accid;// 拿到用户账号
		accname = MainActivity.accname;// 用户名
		epid = MainActivity.epid;
		epname = MainActivity.epname;
		// The key is appended directly after accid in both the fetch and update URLs.
		key = SingatureUtil.getSingature(epid);
		// Must be present, because setListener calls equals on it and a missing extra would throw.
		selid = this.getIntent().getStringExtra("selid");//判断值
		// initView must run first, since MyTask's onPostExecute writes into the views it binds and
		// the date listeners it creates are needed once the date texts are clicked.
		initView();// 初始化控件
		getGuestIdAndPosition();// 列表传过来的guestid及位置参数
		setListener();
	}
	private void setListener() {
		// Only states "0" and "1" attach the date pickers. State "2" hides save, stops the text
		// fields taking touch focus and makes the dates unclickable; any other value leaves the
		// dates without pickers.
		if (selid.equals("1")) {// 订货会已开始
			modTxt.setText("订货会已开始");
			endTimetxt_zb.setOnClickListener(new MyClick());
			startTimeTxt_zb.setOnClickListener(new MyClick());
		} else if(selid.equals("2")) {//已经结束不可操作
			modTxt.setText("订货会已结束");
			saveBtn.setVisibility(View.GONE);
			guestnameTxt.setFocusableInTouchMode(false);
			remarkTxt.setFocusableInTouchMode(false);
			guestplaceTxt.setFocusableInTouchMode(false);
			startTimeTxt_zb.setClickable(false);
			endTimetxt_zb.setClickable(false);
		}else if (selid.equals("0")) {//未开始
			endTimetxt_zb.setOnClickListener(new MyClick());
			startTimeTxt_zb.setOnClickListener(new MyClick());
		}
		// Back and save get listeners in every state, including "2" where save is hidden.
		backBtn.setOnClickListener(new MyClick());
		saveBtn.setOnClickListener(new MyClick());
		guestnameTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text over 20 characters is cut back, e.g. a 25-character paste keeps the first
				// 20 with the cursor at the end. The setText call re-enters this method with 20
				// characters, which passes the check, so it does not loop.
				String temp = s.toString();
				if (temp.length() > 20) {
					AppUtility.showToastMsg(mContext, "请输入少于20个字符");
					temp = temp.substring(0, 20);
					guestnameTxt.setText(temp);
					guestnameTxt.setSelection(temp.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		guestplaceTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String temp = s.toString();
				// Same truncation as the name field, with a 40-character limit for the place.
				if (temp.length() > 40) {
					AppUtility.showToastMsg(mContext, "请输入少于40个字符");
					temp = temp.substring(0, 40);
					guestplaceTxt.setText(temp);
					guestplaceTxt.setSelection(temp.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		remarkTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String temp = s.toString();
				// Same truncation, with a 200-character limit for the remark.
				if (temp.length() > 200) {
					AppUtility.showToastMsg(mContext, "请输入少于200个字符");
					temp = temp.substring(0, 200);
					remarkTxt.setText(temp);
					remarkTxt.setSelection(temp.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	/**
	 * One instance is created per view; onClick picks the action by comparing the clicked view's
	 * id with each known view.
	 */
	class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == backBtn.getId()) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			// The picker opens on calendar2, which holds the loaded start date or the last start
			// date picked.
			if(v.getId()==startTimeTxt_zb.getId()){
				// 创建一个DatePickerDialog
				DatePickerDialog dialog = new DatePickerDialog(OrderMeetModiActivity.this, dateListener2,
				// 设置初始日期
						calendar2.get(Calendar.YEAR),
						// 当取值为0-11时表示1-12月
						calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}

			if (v.getId() == endTimetxt_zb.getId()) {
				// 创建一个DatePickerDialog
				DatePickerDialog dialog = new DatePickerDialog(OrderMeetModiActivity.this, dateListener,
				// 设置初始日期
						calendar.get(Calendar.YEAR),
						// 当取值为0-11时表示1-12月
						calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
			// The name, place and dates are read on the UI thread before the thread starts; the
			// remark is read inside the thread.
			if (v.getId() == saveBtn.getId()) {
				guestname = guestnameTxt.getText().toString();
				guestplace = guestplaceTxt.getText().toString();
				endTime = endTimetxt_zb.getText().toString().trim();
				startTime = startTimeTxt_zb.getText().toString().trim();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// showProgressBar only posts to the UI queue. Because the result Runnables
						// are posted later to the same queue, the dialog field is set before they
						// call dismiss.
						showProgressBar();
						// The meeting id sent as omid is guestid, and lastop carries epname,
						// URL-encoded.
						String path = Constants.HOST + "action=updateomsubject&accid=" + accid + key + "&omid="
								+ guestid + "&lastop=" + Uri.encode(epname);
						Log.v("lk", path);
						URI uri = URI.create(path);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("TXT_omname", guestname));
						params.add(new BasicNameValuePair("TXT_address", guestplace));
						params.add(new BasicNameValuePair("TXT_begindate", startTime));
						params.add(new BasicNameValuePair("TXT_enddate", endTime));
						params.add(new BasicNameValuePair("TXT_remark", remarkTxt.getText().toString()));
						String results = HttpUtils.post(uri, params);
						// 检验json格式
						try {
							JSONObject json = new JSONObject(results);
							// Any reply whose JSON text contains "syserror" is handled as the
							// account being logged in on another device.
							if (json.toString().contains("syserror")) {
								OrderMeetModiActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ShowDialog.showPromptDialog(OrderMeetModiActivity.this, accid, accname,
												"您的账号在另一台设备登入！");
									}
								});
							} else {
								code = json.getString("result");
								final String msg = json.getString("msg");
								// A result of "1" means success; any other value shows the
								// server's msg text.
								if (code.equals("1")) {
									OrderMeetModiActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(OrderMeetModiActivity.this, "修改订货会成功",
													Toast.LENGTH_SHORT).show();
											dialog.dismiss();
											guestvip = new Guestvip(guestid, guestname, phone, vtname, vtno);
											intent = new Intent();
											// On success, the activity opens OrderMeetActivity and
											// then finishes itself.
											intent.setClass(OrderMeetModiActivity.this, OrderMeetActivity.class);
											startActivity(intent);
											finish();
											overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
										}
									});
								} else {
									OrderMeetModiActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(OrderMeetModiActivity.this, msg, Toast.LENGTH_LONG).show();
											dialog.dismiss();
										}
									});
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							OrderMeetModiActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The dialog is checked for null only on this path.
									if (dialog != null) {
										dialog.dismiss();
									}
									Toast.makeText(OrderMeetModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}

		}
	}
	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.btn_back_gv_m);
		saveBtn = (Button) findViewById(R.id.btn_save_gv_m);
		guestnameTxt = (EditText) findViewById(R.id.edt_name_gv_m);
		remarkTxt = (EditText) findViewById(R.id.edt_remark_gv_add);
		guestplaceTxt = (EditText) findViewById(R.id.edt_name_gv_aa);
		startTimeTxt_zb = (TextView) findViewById(R.id.tv_startTime_zb);
		endTimetxt_zb = (TextView) findViewById(R.id.endtime);
		modTxt = (TextView)findViewById(R.id.tv_tonghua1);
		datelistener();
		datelistener2();
	}
	private void getGuestIdAndPosition() {
		intent = getIntent();
		guestid = intent.getStringExtra("guestid");
		position = intent.getIntExtra("position", 1);
		// The fetch runs with the id just read from the intent.
		new MyTask().execute(guestid);
	}
	
	// 时间设置监听器
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				// 修改日历控件的年，月，日
				// 这里的mounth参数范围是0-11，所以要+1
				endTimetxt_zb.setText(year + "-" + ((mounth + 1) > 9 ? (mounth + 1) : "0" + (mounth + 1)) + "-"
						+ (day > 9 ? day : "0" + day));
				// The end calendar is updated so that reopening the picker starts at the chosen
				// date.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}
	private void datelistener2() {
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				// 修改日历控件的年，月，日
				// 这里的mounth参数范围是0-11，所以要+1
				startTimeTxt_zb.setText(year + "-" + ((mounth + 1) > 9 ? (mounth + 1) : "0" + (mounth + 1)) + "-"
						+ (day > 9 ? day : "0" + day));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}
	/**
	 * doInBackground fetches and parses the record off the UI thread and returns it, or null on
	 * any failure; onPostExecute fills the form on the UI thread.
	 */
	class MyTask extends AsyncTask<String, List<String>, Guestvip> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Guestvip result) {
			super.onPostExecute(result);
			// 查询失败时没有数据可回显
			if (result == null) {
				return;
			}
			// Empty or null values are written as "" so the fields never keep stale text.
			if(!TextUtils.isEmpty(result.getName())){
				guestnameTxt.setText(result.getName());
			}else{
				guestnameTxt.setText("");
			}
			if(!TextUtils.isEmpty(result.getCarnumber())){
				guestplaceTxt.setText(result.getCarnumber());
			}else{
				guestplaceTxt.setText("");
			}
			if(!TextUtils.isEmpty(result.getRemark())){
				remarkTxt.setText(result.getRemark());
			}else{
				remarkTxt.setText("");
			}
			// df is used only for the end-date fallback to today's date.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// getPhonenumber is treated as the start date and getType as the end date; if either
			// one does not parse, its calendar keeps its current value.
			Date startDate = AppUtility.String2Date(result.getPhonenumber());
			Date endDate = AppUtility.String2Date(result.getType());
			if(startDate!=null){//判断订货会时间是否为null用于初始化DatePickerDialog时间
				calendar2.setTime(startDate);
			}
			if(endDate!=null){
				calendar.setTime(endDate);
			}
			String starttime=result.getPhonenumber();
			// Only the first 10 characters are shown, e.g. "yyyy-MM-dd HH:mm:ss" becomes
			// "yyyy-MM-dd"; a shorter or null value is passed through as it is.
			startTimeTxt_zb.setText(starttime != null && starttime.length() >= 10 ? starttime.subSequence(0, 10) : starttime);//只显示订货会的年月日
			// When there is no end date, or one shorter than yyyy-MM-dd, today's date is shown
			// instead and the end picker keeps its current calendar value.
			if(!TextUtils.isEmpty(result.getType()) && result.getType().length() >= 10){
				String endtime=result.getType();
				endTimetxt_zb.setText(endtime.subSequence(0, 10));
			}else{
				endTimetxt_zb.setText(df.format(new Date()));
			}
		}
		@Override
		protected Guestvip doInBackground(String... params) {
				String path = Constants.HOST + "action=getomsubject&accid=" + accid + key + "&omid=" + params[0];
				URI uri = URI.create(path);
				String result = HttpUtils.get(uri);
			// The URL is logged only after the request has returned.
			Log.v("lk", path);
			try {
				JSONObject json = new JSONObject(result);
				if (json.toString().contains("syserror")) {
					OrderMeetModiActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(OrderMeetModiActivity.this, accid, accname,
									"您的账号在另一台设备登入！");
						}
					});
				} else {
					// Only a total of exactly "1" counts as found. Because "rows" is read before
					// that check, a missing "rows" key throws into the catch, which returns null
					// without a toast.
					String code = json.getString("total");
					JSONArray array = json.getJSONArray("rows");
					if (code.equals("1")) {
						// Each row overwrites the same fields, so the last row wins; these
						// activity fields are written from the background thread.
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							id = obj.getString("OMID");
							omname = obj.getString("OMNAME");
							phone = obj.getString("BEGINDATE");
							vtname = obj.getString("ENDDATE");
							address = obj.getString("ADDRESS");
							remarkTo = obj.getString("REMARK");
							guestvip = new Guestvip(guestid, omname, phone, vtname, address, remarkTo);
						}
						// If "rows" is empty, this returns whatever guestvip already holds, which
						// is null unless it was set earlier.
						return guestvip;
					} else {
						OrderMeetModiActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(OrderMeetModiActivity.this, "查询失败请检查网络连接", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after the "syserror" branch, a failed query or an exception; onPostExecute
			// then leaves the form unchanged.
			return null;
		}
	}
	/**
	 * Can be called from any thread. Each call builds a new loading dialog and replaces the field,
	 * so only the latest one is dismissed by the result handlers.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 创建自定义样式的dialog
				dialog = LoadingDialog.getLoadingDialog(OrderMeetModiActivity.this);
				dialog.show();
			}
		});
	}
}
