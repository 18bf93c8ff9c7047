/*
 * A filter screen that restores the last criteria from private SharedPreferences, lets the user
 * change dates, customer, ware number, hand number, remark and a three-way state, and returns them
 * to the caller. Customer and ware code are chosen in help activities whose results land in
 * onActivityResult. The query button packs the criteria into name/value pairs with result code 3
 * and saves the same values for next time. On creation a background task fetches the server date,
 * which fills empty date fields and is what the clear button resets both dates to.
 */
package com.calsatro.skydstore.activity.Sell.clientOrder;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class CustorderhFilterActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private TextView tv_title, tv_startDate, tv_endDate, tv_cust;
	private ImageButton imgBtn_back, imgBtn_warehelp;
	private EditText et_handno, et_shangpin, et_remark;
	private RelativeLayout re_shop, re_handno, re_cust;
	private Button btn_chaxun, btn_clear;
	private SharedPreferences sp;
	private Calendar calendar;
	/**
	 * startDate holds the saved start date so MyTask can tell whether to overwrite the date
	 * fields; wareid and custid are the ids behind the displayed ware number and customer name.
	 */
	private String startDate, wareid, custid, serverDate;
	private DatePickerDialog dialog;
	private Dialog dialog2;
	private DatePickerDialog.OnDateSetListener dateListener1, dateListener2;
	private String accid;
	private LinearLayout llyt_remark;
	/**
	 * Set to 1 just before the ware number is filled in from a help result, so the next
	 * afterTextChanged keeps the new wareid instead of clearing it.
	 */
	private int tag;
	private RadioGroup rdg;
	/**
	 * State filter: 0 uncommitted, 1 committed, 2 all; kept in step with the radio group by
	 * onCheckedChanged.
	 */
	private int statetag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareouth_filter);
		initView();
		// Listeners are attached after initView has restored the saved texts, so restoring the
		// ware number does not fire afterTextChanged and wipe the saved wareid.
		setListener();
		getDatePickerlistener();
		// Date listeners must exist before any date dialog can open; the server-date task runs
		// last because its result may overwrite the date texts set above.
		new MyTask().execute();
	}

	private void initView() {
		calendar = Calendar.getInstance();
		accid = getIntent().getStringExtra("accid");
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("筛选条件");
		tv_cust = (TextView) findViewById(R.id.tv_wareouth_filter_provideName);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_warehelp = (ImageButton) findViewById(R.id.img_wareouth_filter_huohao);
		tv_startDate = (TextView) findViewById(R.id.tv_wareouth_filter_startDate);
		tv_endDate = (TextView) findViewById(R.id.tv_wareouth_filter_endDate);
		et_handno = (EditText) findViewById(R.id.et_wareouth_filter_zibianhao);
		et_shangpin = (EditText) findViewById(R.id.et_wareouth_filter_huohao);
		re_shop = (RelativeLayout) findViewById(R.id.re_wareouth_filter_house);
		re_handno = (RelativeLayout) findViewById(R.id.re_wareouth_filter_handno);
		re_cust = (RelativeLayout) findViewById(R.id.re_wareouth_filter_cust);
		re_shop.setVisibility(View.GONE);
		btn_chaxun = (Button) findViewById(R.id.btn_wareouthfilter_chaxun);
		btn_clear = (Button) findViewById(R.id.btn_wareouthfilter_clear);
		llyt_remark = (LinearLayout) findViewById(R.id.llyt_wareouth_filter_remark);
		et_remark = (EditText) findViewById(R.id.et_wareouth_filter_remark);
		
		llyt_remark.setVisibility(View.VISIBLE);
		// 状态
		rdg = (RadioGroup) findViewById(R.id.rdg_filter);
		// 获取上次保存的值
		sp = getSharedPreferences("custorderhFilter", Context.MODE_PRIVATE);
		startDate = sp.getString("startdate", "");
		String enddate = sp.getString("enddate", "");
		String handno = sp.getString("handno", "");
		wareid = sp.getString("wareid", "");
		String wareno = sp.getString("wareno", "");
		custid = sp.getString("custid", "");
		String custname = sp.getString("custname", "");
		String remark = sp.getString("remark", "");
		// Default 2 makes "all" the checked state the first time the screen opens.
		statetag = sp.getInt("statetag", 2);

		// 显示上次保存的值
		tv_startDate.setText(startDate);
		tv_endDate.setText(enddate);
		tv_cust.setText(custname);
		et_handno.setText(handno);
		et_shangpin.setText(wareno);
		et_remark.setText(remark);
		// The radio button is checked before its change listener is set, so statetag comes only
		// from the stored value here.
		if (statetag == 0) {
			rdg.check(R.id.rbt_filter_uncommit);
		} else if (statetag == 1) {
			rdg.check(R.id.rbt_filter_committed);
		} else
			rdg.check(R.id.rbt_filter_all);
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_warehelp.setOnClickListener(this);
		re_cust.setOnClickListener(this);
		btn_chaxun.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		et_shangpin.addTextChangedListener(this);
		rdg.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;

		case R.id.tv_wareouth_filter_startDate: {
			String startDate1 = tv_startDate.getText().toString();
			// The calendar field is shared by both date dialogs, so with an empty field this keeps
			// whatever date the calendar last held rather than resetting to today.
			if (TextUtils.isEmpty(startDate1)) {
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				// Expects year-month-day text with a 1-based month, e.g. month 3 becomes Calendar
				// month 2; text that is not three numbers throws NumberFormatException.
				String[] strings = startDate1.split("\\-");
				int year = Integer.parseInt(strings[0]);
				int month = Integer.parseInt(strings[1]);
				int day = Integer.parseInt(strings[2]);
				calendar.set(year, month - 1, day);
			}
			dialog = new DatePickerDialog(CustorderhFilterActivity.this,
					dateListener1, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		}

		case R.id.tv_wareouth_filter_endDate: {
			String endDate1 = tv_endDate.getText().toString();
			if (TextUtils.isEmpty(endDate1)) {
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				String[] strings = endDate1.split("\\-");
				int year = Integer.parseInt(strings[0]);
				int month = Integer.parseInt(strings[1]);
				int day = Integer.parseInt(strings[2]);
				calendar.set(year, month - 1, day);
			}
			dialog = new DatePickerDialog(CustorderhFilterActivity.this,
					dateListener2, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		}

		case R.id.re_wareouth_filter_house: {
			Intent intent = new Intent(CustorderhFilterActivity.this,
					HouseHelpActivity.class);
			intent.putExtra("accid", accid);
			startActivityForResult(intent, 0);
			break;
		}

		case R.id.re_wareouth_filter_cust: {
			Intent intent = new Intent(CustorderhFilterActivity.this,
					CustomerHelpActivity.class);
			intent.putExtra("accid", accid);
			// Customer picks come back with result code 31.
			intent.putExtra("isVisible", true);
			startActivityForResult(intent, 0);
			break;
		}

		case R.id.img_wareouth_filter_huohao: {
			// The typed ware number is passed so the help screen can start from it; its pick comes
			// back with result code 1.
			String wareno4 = et_shangpin.getText().toString();
			Intent intent = new Intent(CustorderhFilterActivity.this,
					WarecodeHelpActivity.class);
			intent.putExtra("wareno", wareno4);
			startActivityForResult(intent, 0);
			break;
		}
			
		case R.id.btn_wareouthfilter_chaxun: {
			String startDate = tv_startDate.getText().toString();
			String endDate = tv_endDate.getText().toString();
			String custname = tv_cust.getText().toString();
			String wareno = et_shangpin.getText().toString();
			String handno = et_handno.getText().toString();
			String remark = et_remark.getText().toString();
			// mindate and maxdate are always sent, even when empty; the other keys are added only
			// when non-empty, e.g. only a custid and a remark give four pairs.
			List<String[]> listFiter = new ArrayList<String[]>();
			listFiter.add(new String[] { "mindate", startDate });
			listFiter.add(new String[] { "maxdate", endDate });
			if (!TextUtils.isEmpty(custid)) {
				listFiter.add(new String[] { "custid", custid });
			}
			if (!TextUtils.isEmpty(handno)) {
				listFiter.add(new String[] { "handno", handno });
			}
			if (!TextUtils.isEmpty(wareid)) {
				listFiter.add(new String[] { "wareid", wareid });
			}
			if (!TextUtils.isEmpty(wareno)) {
				listFiter.add(new String[] { "wareno", wareno });
			}
			if (!TextUtils.isEmpty(remark)) {
				listFiter.add(new String[] { "remark", remark });
			}
			Intent intent = new Intent();
			intent.putExtra("listFilter", (Serializable) listFiter);
			intent.putExtra("statetag", statetag);

			// Result code 3 tells the calling activity that filter data is attached.
			setResult(3, intent);

			// 保存本次的值
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("startdate", startDate);
			editor.putString("enddate", endDate);
			editor.putString("custid", custid);
			editor.putString("custname", custname);
			editor.putString("handno", handno);
			editor.putString("wareid", wareid);
			editor.putString("wareno", wareno);
			editor.putString("remark", remark);
			editor.putInt("statetag", statetag);
			// commit writes synchronously, so the values are stored before finish closes the
			// screen.
			editor.commit();
			finish();
			break;
		}

		case R.id.btn_wareouthfilter_clear:
			// Nulling the ids works with the TextUtils.isEmpty checks above, which treat null and
			// "" alike.
			wareid = null;
			custid = null;
			// Clearing the stored values means the next opening starts empty except for the state,
			// which falls back to 2.
			sp.edit().clear().commit();
			// serverDate is "" if the fetch failed and still null if the task has not finished
			// yet.
			tv_startDate.setText(serverDate);
			tv_endDate.setText(serverDate);
			tv_cust.setText("");
			et_handno.setText("");
			et_shangpin.setText("");
			et_remark.setText("");
			// Fires onCheckedChanged and sets statetag to 2 when another state was checked; if
			// "all" was already checked, statetag is already 2.
			rdg.check(R.id.rbt_filter_all);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbt_filter_uncommit:
			statetag = 0;
			break;
		case R.id.rbt_filter_committed:
			statetag = 1;
			break;
		case R.id.rbt_filter_all:
			statetag = 2;
			break;

		default:
			break;
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		if (tag == 0) {
			wareid = "";
		} else {
			tag = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Customer cust;
		WareCode warecode;
		// Dispatch is on resultCode because every help activity is started with request code 0.
		switch (resultCode) {
		case 31:
			cust = (Customer) data.getSerializableExtra("customer");
			tv_cust.setText(cust.getCustname());
			custid = cust.getCustid();
			break;
		case 1:
			// tag must be set before setText, since setText triggers afterTextChanged
			// synchronously.
			tag = 1;
			warecode = (WareCode) data.getSerializableExtra("warecode");
			et_shangpin.setText(warecode.getWareno());
			wareid = warecode.getWareId();
			break;

		default:
			break;
		}
	}
	
	private void getDatePickerlistener() {
		dateListener1 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dataPicker, int year, int month,
					int day) {
				// DatePicker months are 0-based, so 1 is added and single digits are zero-padded,
				// e.g. month 4 and day 7 give "-05-07", matching the format parsed in onClick.
				tv_startDate.setText(year
						+ "-"
						+ (month + 1 > 9 ? month + 1 : "0" + (month + 1))
						+ "-"
						+ (day > 9 ? day : "0" + day));
			}
		};

		dateListener2 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dataPicker, int year, int month,
					int day) {
				tv_endDate.setText(year
						+ "-"
						+ (month + 1 > 9 ? month + 1 : "0" + (month + 1))
						+ "-" + (day > 9 ? day : "0" + day));
			}
		};
	}
	
	public void showProgressBar() {
		// Called from doInBackground, so the loading dialog is created and shown on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog2 = LoadingDialog
						.getLoadingDialog(CustorderhFilterActivity.this);
				dialog2.show();
			}
		});
	}
	
	class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dropped after dismissal so a later check does not act on a closed one.
			if (dialog2 != null && dialog2.isShowing()) {
				dialog2.dismiss();
				dialog2 = null;
			}
			if (result == null) {
				serverDate = "";
			} else {
				serverDate = result;
				// Dates are filled from the server only when no start date was restored, so saved
				// criteria are not overwritten.
				if (TextUtils.isEmpty(startDate)) {
					tv_startDate.setText(result);
					tv_endDate.setText(result);
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			// Builds the request for the server date; the response must be JSON with a SERVERDATE
			// key, and a missing key throws and is caught below.
			String url = Constants.HOST_NEW_JAVA + "action=serverdate";
			try {
				URI uri = URI.create(url);
				String response = HttpUtils.get(uri);
				JSONObject json = new JSONObject(response);
				String serverDate = json.getString("SERVERDATE");
				
				// An empty date shows a toast on the UI thread and falls through to return null,
				// which onPostExecute stores as "".
				if (!TextUtils.isEmpty(serverDate)) {
					return serverDate;
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(
									CustorderhFilterActivity.this
											.getApplicationContext(),
									"获取服务器时间出现问题", Toast.LENGTH_SHORT).show();
						}
					});
				}

			} catch (Exception e) {
				// Any network or parsing failure ends here: a toast is posted and null is
				// returned.
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(CustorderhFilterActivity.this
								.getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			return null;
		}
	}
}
