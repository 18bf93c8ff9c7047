/*
 * Lets the user add a house coupon: a name of at most 9 characters, a remark of at most 10
 * characters that is either the literal full-store text or a number, and an expiry date. The
 * expiry defaults to one week ahead and can be changed with a date picker. On save, the inputs are
 * checked on the UI thread. A worker thread then posts them, with the account id, signature key,
 * house id and operator name, to the server and hands each outcome back through runOnUiThread. The
 * loading dialog is created by showProgressBar and dismissed in every result branch, and success
 * opens the coupon list screen and closes this one.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.utils.AppUtility;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HouseCouponAddActivity extends Activity{
	private String accid;
	private String accname;
	private Kcjgfx jgfx;
	private Button saveBtn;
	private Button cancleBtn;
	private EditText guestnameTxt;
	private EditText remarkTxt;
	private String guestname;
	private String guestplace;
	private String guestid;
	private Intent intent;
	private Context mContext;
	private String remark;
	private String startTime;
	private String phone;
	private String epname;
	private String epid;
	private Dialog dialog;
	/**
	 * The date the picker opens on. It is set to the default expiry in initView and updated with
	 * each picked date, so reopening the picker starts from the last choice.
	 */
	private Calendar calendar2 = Calendar.getInstance();
	private TextView startTimeTxt_zb;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private String vtno;
	private String vtname;
	private int stag=0;	//判断是普通券还是全场通用标识
	/**
	 * Signature text derived from epid in onCreate and appended to the request URL straight after
	 * the account id.
	 */
	private String key;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_coupon_add);
        MyApplication.listActivity.add(this);
		//禁止弹出软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        mContext=this;
        accid=MainActivity.accid;
        accname=MainActivity.accname;
        epid=MainActivity.epid;
        epname=MainActivity.epname;
        key=SingatureUtil.getSingature(epid);
        // Attached after mContext is assigned, since both watchers pass mContext to the toast
        // helper.
        initListener();
        // Builds dateListener2, which must exist before the date field is tapped because the
        // picker is created with that listener.
        datelistener2();
    }

	private void initView(){
		saveBtn=(Button) findViewById(R.id.btn_go_quit);
        cancleBtn=(Button) findViewById(R.id.btn_go_setting);
        guestnameTxt=(EditText) findViewById(R.id.edt_name_gv_m);
        // The full timestamp pattern lets Timestamp.valueOf parse the formatted time back, and its
        // first ten characters are exactly the yyyy-MM-dd part.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        startTimeTxt_zb=(TextView) findViewById(R.id.tv_startTime_zb);
		Timestamp time = Timestamp.valueOf(df.format(new Date()));
		// Adds one week: 7 * 24 * 60 * 60 * 1000 = 604,800,000 milliseconds, so the default expiry
		// is the calendar date seven days ahead, rolling over month or year ends as needed.
		long l = time.getTime() + 7 * 24 * 60 * 60 * 1000;
		time.setTime(l);
		String dd = df.format(timestampToDate(time)).subSequence(0, 10).toString();
        startTimeTxt_zb.setText(dd);
        // Parsing the shown text back keeps the picker's starting date equal to the displayed
        // default.
        calendar2.setTime(String2Date4(dd));
        remarkTxt=(EditText) findViewById(R.id.edt_name_gv_aa);
        // Each view gets its own MyClick instance; onClick tells them apart by view id.
        startTimeTxt_zb.setOnClickListener(new MyClick());
        saveBtn.setOnClickListener(new MyClick());
        cancleBtn.setOnClickListener(new MyClick());
	}

	private void initListener(){
		guestnameTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String regex = s.toString();
				// Caps the name at 9 characters, so a 12-character paste is cut to its first 9.
				// The setText call fires this watcher again, but the text is then short enough to
				// pass through, and setSelection puts the cursor back at the end.
				if (regex.length() > 9) {
					AppUtility.showToastMsg(mContext, "请输入少于9个字符");
					regex = regex.substring(0, 9);
					guestnameTxt.setText(regex);
					guestnameTxt.setSelection(regex.length());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		remarkTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String regex = s.toString();
				// Same truncation as the name field with a limit of 10, which also bounds the
				// amount or full-store text sent on save.
				if (regex.length() > 10) {
					AppUtility.showToastMsg(mContext, "请输入少于10个字符");
					regex = regex.substring(0, 10);
					remarkTxt.setText(regex);
					remarkTxt.setSelection(regex.length());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

    }



	class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == startTimeTxt_zb.getId()) {
				// Opens on calendar2's date; the chosen date comes back through dateListener2.
				DatePickerDialog dlg = new DatePickerDialog(
						HouseCouponAddActivity.this, dateListener2,
						calendar2.get(Calendar.YEAR),
						calendar2.get(Calendar.MONTH),
						calendar2.get(Calendar.DAY_OF_MONTH));
				dlg.show();
			}
			if (v.getId() ==cancleBtn.getId()) {
				finish();
				// Called after finish so the closing screen slides down instead of using the
				// default exit animation.
				overridePendingTransition(0, R.anim.push_down_out);
			}
			if (v.getId() == saveBtn.getId()) {
				// 新增优惠券
				guestname = guestnameTxt.getText().toString();
				startTime = startTimeTxt_zb.getText()
						.toString().trim();
				Log.v("lk", "时间是" + startTime);
				remark = remarkTxt.getText().toString();
				// Only blank checks happen here; the expiry text always holds a date because
				// initView prefills it.
				if (guestnameTxt.getText().toString().equals("") || remarkTxt.getText().toString().equals("")) {
					Toast.makeText(HouseCouponAddActivity.this, "请选择完整", Toast.LENGTH_SHORT).show();
				}else {
					//判断是全场通用还是金额
					if(remark.equals("全场通用")|| isDecimal(remark) || isInteger(remark)||isDouble(remark)||isInteger2(remark)){
						// stag picks the form field: 1 sends the text as TXT_remark, and 0 sends
						// the number as TXT_xfcurr.
						if(remark.equals("全场通用")){
							stag=1;
						}else{
							stag=0;
						}
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Posts the dialog creation to the UI thread; the dialog field is
								// assigned there and dismissed later by the result branches.
								showProgressBar();
								String uri = Constants.HOST
										+ "action=addhousecoupon&accid="
										+ accid + key + "&houseid="+MainActivity.houseid+"&lastop="+Uri.encode(epname);
								final URI uriend = URI.create(uri);
								List<NameValuePair> qparams = new ArrayList<NameValuePair>();
								qparams.add(new BasicNameValuePair("TXT_curr", guestname));
								qparams.add(new BasicNameValuePair("TXT_overdate", startTime));
								if(stag==0){
									qparams.add(new BasicNameValuePair("TXT_xfcurr", remarkTxt.getText().toString()));
								}
								else if(stag==1){
									qparams.add(new BasicNameValuePair("TXT_remark", remarkTxt.getText().toString()));
								}
								// Blocking network call, which is why the whole request runs on
								// this worker thread.
								String result = HttpUtils.post(uriend, qparams);
								try {
									final JSONObject json = new JSONObject(result);
									// Any response whose text contains syserror anywhere is
									// treated as a system error and shown in the shared prompt
									// dialog with the account details.
									if(json.toString().contains("syserror")){
										final String syserror= json.getString("syserror");
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												dialog.dismiss();
												ShowDialog.showPromptDialog(HouseCouponAddActivity.this,accid,accname,syserror);

											}
										});
									}else {
										 final String code = json.getString("result");
										 Log.v("lk",json.toString());
										 // Only result "1" counts as success; any other code shows
										 // the network-error toast.
										 if (code.equals("1")){
											 guestid = json.getString("remark");
											 // The id value is not stored, but a response lacking
											 // id throws JSONException here and lands in the catch
											 // branch, so success needs both remark and id.
											 json.getString("id");
											 runOnUiThread(new Runnable() {
												 public void run() {
													 Toast.makeText(HouseCouponAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
													 dialog.dismiss();
													 intent = new Intent();
													 // Opens HouseCouponActivity and then finishes this
													 // screen, so going back does not return to the
													 // filled-in form.
													 intent.setClass(
															 HouseCouponAddActivity.this,
															 HouseCouponActivity.class);
													 startActivity(intent);
													 finish();
												 }
											 });
										}else{
											runOnUiThread(new Runnable() {
												public void run() {
													Toast.makeText(HouseCouponAddActivity.this, "网络异常", Toast.LENGTH_LONG).show();
													dialog.dismiss();
												}
											});
										}

									}

								} catch (Exception e) {
									// Covers JSON parsing failures and missing keys as well as
									// network failures, all reported with the same network-error
									// toast.
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(HouseCouponAddActivity.this, "网络异常", Toast.LENGTH_LONG).show();
											dialog.dismiss();
										}
									});
								}
							}
						}).start();
					}else {
						Toast.makeText(HouseCouponAddActivity.this, "请输入规定的合法字符", Toast.LENGTH_SHORT).show();
					}

				}
			}
		}
	}
	
	
	
	/**
	 * 日期选择回调
	 */
	private void datelistener2() {
		// The month arrives zero-based, hence the +1. Single-digit month and day values get a
		// leading zero, so month index 2 and day 5 give "03" and "05", keeping the yyyy-MM-dd
		// shape.
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
								  int day) {
				// 修改日历控件的年，月，日
				startTimeTxt_zb.setText(new StringBuilder().append(year)
						.append("-")
						.append((mounth + 1) > 9 ? (mounth + 1) : "0" + (mounth + 1))
						.append("-").append((day > 9 ? day : "0" + day))
						.toString());
				// calendar2 keeps the zero-based month as given, matching Calendar.MONTH.
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}


    /**
     * 进度条
     */
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(HouseCouponAddActivity.this);
                dialog.show();
            }
        });
    }


	/**
	 * Null or empty input is refused before matching. Otherwise digits with at most one dot pass,
	 * so "12.50", "7." and ".5" match while "-1" and "1.2.3" do not.
	 */
	public static boolean isDecimal(String str) { // 判断输入的数字的合法性(含小数点)

		if (str == null || "".equals(str))
			return false;

		Pattern p1 = Pattern.compile("[0-9]*(\\.?)[0-9]*");

		Matcher m1 = p1.matcher(str);
		if (m1.matches()) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * An optional sign, then a number with at most one dot and at least one digit.
	 */
	public static boolean isDouble(String str) {
			// For example "-3.", "+.5" and "10" match, while "1e3" and "1.2.3" do not.
			Pattern pattern = Pattern.compile("^[-\\+]?(\\d+\\.?\\d*|\\.\\d+)$");
			return pattern.matcher(str).matches();
	}

	/**
	 * Unsigned whole numbers only: "007" passes, while "-7" and "7.0" fail.
	 */
	public static boolean isInteger(String str) {
		if (str == null) {
			return false;
		}
		Pattern pattern = Pattern.compile("[0-9]+");
		return pattern.matcher(str).matches();
	}

	/**
	 * An optional sign, then one or more digits.
	 */
	public static boolean isInteger2(String str) {
			// Accepts "+42" and "-7" but not "4.2".
			Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
			return pattern.matcher(str).matches();
	}
	public static Date timestampToDate(Timestamp tt) { // timestamp to date
		return new Date(tt.getTime());
	}

	public static String Date2String2(Date date) {
		String dateString = null;
		// Date(0) is written as "0", which String2Date4 maps back to Date(0), so the two
		// round-trip.
		if (date.equals(new Date(0))) {
			dateString = "0";
		} else {
			SimpleDateFormat df_hyphen = new SimpleDateFormat("yyyy-MM-dd");
			dateString = df_hyphen.format(date);
		}
		return dateString;

	}

	public static Date String2Date4(String dateString) { // spcial format
		Date date = null;
		// Null, empty or "0" input yields Date(0), and so does text that fails to parse; valid
		// text gives midnight of that day in the default time zone.
		if (dateString == null || dateString.equals("")
				|| dateString.equals("0"))
			date = new Date(0);
		else {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				date = df.parse(dateString);
			} catch (Exception e) {
				e.printStackTrace();
				date = new Date(0);
			}
		}
		return date;
	}
	
}
