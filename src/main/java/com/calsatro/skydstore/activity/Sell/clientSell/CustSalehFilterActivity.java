/*
 * Filter screen for customer sales documents. It restores the last used criteria from the private
 * preferences file "custSalehFilter", lets the user pick dates, a customer and a ware code (the
 * latter two through help screens), and on query returns a list of key/value pairs plus a state
 * tag to the caller, then saves the values back. At start a background task fetches the server
 * date; if no start date was saved, that date fills both date fields, and Clear resets both fields
 * to it. The ware id follows the ware number field: typing clears it, while a number set from the
 * ware help screen keeps it through the one-shot tag flag.
 */
package com.calsatro.skydstore.activity.Sell.clientSell;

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

/**
 * 客户销售单据筛选界面
 */

public class CustSalehFilterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private ImageButton imgBtn_back;
	private ImageButton imgBtn_warehelp;
	private Button btn_chaxun;
	private Button btn_clear;
	private TextView tv_title;
	private TextView tv_startDate;
	private TextView tv_endDate;
	private TextView tv_shop;
	private EditText et_handno;
	private EditText et_shangpin;
	private LinearLayout llyt_remark;
	private EditText et_remark;

	/**
	 * One picker field is reused for both the start and end date dialogs; each click replaces it
	 * with a new dialog.
	 */
	private DatePickerDialog dialog;
	private DatePickerDialog.OnDateSetListener dateListener1;
	private DatePickerDialog.OnDateSetListener dateListener2;
	/**
	 * Shared by both date clicks, so it is set from the clicked field before each dialog is built.
	 */
	private Calendar calendar;
	private RelativeLayout re_shop;
	private RelativeLayout re_provide;
	private SharedPreferences sp;
	/**
	 * Saved start date read in initView; it only decides whether the fetched server date may fill
	 * the date fields.
	 */
	private String startDate;
	private String custid;
	private String wareid;
	private Dialog dialog2;
	/**
	 * Holds the fetched server date, or an empty string when the fetch failed, in which case Clear
	 * blanks both date fields.
	 */
	private String serverDate;
	private RadioGroup rdg;
	/**
	 * 0 means uncommitted, 1 committed and 2 all, matching the radio buttons.
	 */
	private int statetag;
	/**
	 * Set to 1 just before the ware help result writes the ware number, so the text change it
	 * causes keeps wareid; afterTextChanged resets it to 0.
	 */
	private int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh_filter);
		initView();
		setListener();
		getDatePickerlistener();// 日期选择监听器
		// Started after the views exist, because onPostExecute writes into the date fields.
		new MyTask().execute();
	}

	private void initView() {
		calendar = Calendar.getInstance();
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("筛选条件");
		tv_shop = (TextView) findViewById(R.id.tv_wareinh_filter_shopName);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_warehelp = (ImageButton) findViewById(R.id.img_filter_huohao);
		tv_startDate = (TextView) findViewById(R.id.tv_wareinh_filter_startDate);
		tv_endDate = (TextView) findViewById(R.id.tv_wareinh_filter_endDate);
		et_handno = (EditText) findViewById(R.id.et_wareinh_filter_zibianhao);
		et_shangpin = (EditText) findViewById(R.id.et_filter_huohao);

		re_shop = (RelativeLayout) findViewById(R.id.re_filter_house);
		re_provide = (RelativeLayout) findViewById(R.id.re_filter_provide);
		re_provide.setVisibility(View.GONE);

		btn_chaxun = (Button) findViewById(R.id.btn_wareinhfilter_chaxun);
		btn_clear = (Button) findViewById(R.id.btn_wareinhfilter_clear);

		llyt_remark = (LinearLayout) findViewById(R.id.llyt_wareinh_filter_remark);
		et_remark = (EditText) findViewById(R.id.et_wareinh_filter_remark);
		llyt_remark.setVisibility(View.VISIBLE);
		rdg = (RadioGroup) findViewById(R.id.rdg_filter);

		TextView textView3 = (TextView) findViewById(R.id.textView3);
		textView3.setText("客        户");

		sp = getSharedPreferences("custSalehFilter", Context.MODE_PRIVATE);
		startDate = sp.getString("startdate", "");
		String endDate = sp.getString("enddate", "");
		String handno = sp.getString("handno", "");
		wareid = sp.getString("wareid", "");
		String wareno = sp.getString("wareno", "");
		custid = sp.getString("custid", "");
		String custname = sp.getString("custname", "");
		String remark = sp.getString("remark", "");
		// Default 2 selects "all"; any stored value other than 0 or 1 also falls to "all" below.
		statetag = sp.getInt("statetag", 2);

		tv_startDate.setText(startDate);
		tv_endDate.setText(endDate);
		tv_shop.setText(custname);
		et_handno.setText(handno);
		et_shangpin.setText(wareno);
		et_remark.setText(remark);

		// The radio listener is registered later in setListener, so these checks do not fire
		// onCheckedChanged; statetag already holds the loaded value.
		if (statetag == 0) {
			rdg.check(R.id.rbt_filter_uncommit);
		} else if (statetag == 1) {
			rdg.check(R.id.rbt_filter_committed);
		} else {
			rdg.check(R.id.rbt_filter_all);
		}

	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_warehelp.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		btn_chaxun.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		// Registered after initView has restored the saved ware number, so restoring it does not
		// clear the saved wareid.
		et_shangpin.addTextChangedListener(this);
		rdg.setOnCheckedChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.img_common_back_other: // 返回
			onBackPressed();
			break;
		case R.id.tv_wareinh_filter_startDate: // 开始日期
			String startDate = tv_startDate.getText().toString();
			String[] split = null;
			if (TextUtils.isEmpty(startDate)) {
				// Setting the calendar to its own fields keeps whatever date it last held: today
				// on first use, or the date most recently parsed from either field.
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				// Expects the yyyy-MM-dd text written by the date listeners; a month part of "03"
				// parses to 3 and is stored as 2 because Calendar months are zero-based.
				split = startDate.split("\\-");
				int y = Integer.parseInt(split[0]);
				int m = Integer.parseInt(split[1]);
				int d = Integer.parseInt(split[2]);
				calendar.set(y, m - 1, d);
			}
			dialog = new DatePickerDialog(this, dateListener1,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.tv_wareinh_filter_endDate: // 结束日期
			String endDate = tv_endDate.getText().toString();
			if (TextUtils.isEmpty(endDate)) {
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				String[] split1 = endDate.split("\\-");
				int y = Integer.parseInt(split1[0]);
				int m = Integer.parseInt(split1[1]);
				int d = Integer.parseInt(split1[2]);
				calendar.set(y, m - 1, d);
			}
			dialog = new DatePickerDialog(this, dateListener2,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.re_filter_house: // 点击客户赋值
			intent = new Intent(CustSalehFilterActivity.this,
					CustomerHelpActivity.class);
			// Both help screens use request code 0; onActivityResult tells them apart by result
			// code instead.
			startActivityForResult(intent, 0);
			break;
		case R.id.img_filter_huohao: // 点击商品编号,进入商品帮助界面
			String wareno = et_shangpin.getText().toString();
			intent = new Intent(CustSalehFilterActivity.this,
					WarecodeHelpActivity.class);
			intent.putExtra("wareno", wareno);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_wareinhfilter_chaxun: // 点击查询
			String start = tv_startDate.getText().toString();
			String end = tv_endDate.getText().toString();
			String handNo = et_handno.getText().toString();
			String wareNo = et_shangpin.getText().toString();
			String custName = tv_shop.getText().toString();
			String remak = et_remark.getText().toString();

			// mindate and maxdate are always sent, even when empty, while the other keys are added
			// only when their field has text.
			List<String[]> listFiter = new ArrayList<String[]>();
			listFiter.add(new String[] { "mindate", start });
			listFiter.add(new String[] { "maxdate", end });
			// The customer id is sent only while a customer name is shown, so clearing the name
			// drops the filter even if custid is still set.
			if (!TextUtils.isEmpty(custName)) {
				listFiter.add(new String[] { "custid", custid });
			}
			if (!TextUtils.isEmpty(handNo)) {
				listFiter.add(new String[] { "handno", handNo });
			}
			if (!TextUtils.isEmpty(wareid)) {
				listFiter.add(new String[] { "wareid", wareid });
			}
			if (!TextUtils.isEmpty(wareNo)) {
				listFiter.add(new String[] { "wareno", wareNo });
			}

			if (!TextUtils.isEmpty(remak)) {
				listFiter.add(new String[] { "remark", remak });
			}
			intent = new Intent();
			intent.putExtra("statetag", statetag);
			intent.putExtra("listFilter", (Serializable) listFiter);
			// The caller receives result code 3 with the pair list and the state tag.
			setResult(3, intent);

			SharedPreferences.Editor edit = sp.edit();
			edit.putString("startdate", start);
			edit.putString("enddate", end);
			edit.putString("custid", custid);
			edit.putString("custname", custName);
			edit.putString("handno", handNo);
			edit.putString("wareid", wareid);
			edit.putString("wareno", wareNo);
			edit.putString("remark", remak);
			edit.putInt("statetag", statetag);
			// commit writes synchronously, so the saved criteria are stored before the screen
			// finishes.
			edit.commit();
			finish();
			break;
		case R.id.btn_wareinhfilter_clear: // 点击清空
			custid = null;
			wareid = null;
			sp.edit().clear().commit();
			// Date fields fall back to the server date; setting the ware number text below also
			// runs afterTextChanged with tag 0, setting wareid to "".
			tv_startDate.setText(serverDate);
			tv_endDate.setText(serverDate);
			tv_shop.setText("");
			et_handno.setText("");
			et_shangpin.setText("");
			et_remark.setText("");
			// Checking "all" fires onCheckedChanged, which resets statetag to 2.
			rdg.check(R.id.rbt_filter_all);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbt_filter_uncommit: // 未提交
			statetag = 0;
			break;
		case R.id.rbt_filter_committed: // 已提交
			statetag = 1;
			break;
		case R.id.rbt_filter_all: // 全部
			statetag = 2;
			break;
		}
	}

	/**
	 * 手动修改商品编号时清空wareid，从商品帮助界面带回的编号则保留
	 */
	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		// With tag 0 the change came from typing or clearing, so the old id no longer matches the
		// text.
		if (tag == 0) {
			wareid = "";
		} else {
			tag = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code: 1 comes from the ware help screen and 31 from the customer
		// help screen. Other codes, such as a back press without a result, are ignored, so a null
		// data intent is not read.
		switch (resultCode) {
		case 1:// 点击商品编号
			// Must be set before setText, because setText calls afterTextChanged synchronously.
			tag = 1;
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_shangpin.setText(warecode.getWareno());
			wareid = warecode.getWareId();
			break;
		case 31:// 点击客户名称
			Customer cust = (Customer) data.getSerializableExtra("customer");
			tv_shop.setText(cust.getCustname());
			custid = cust.getCustid();
			break;

		}
	}

	/**
	 * Called from the background thread, so the dialog work is posted to the UI thread; the dialog
	 * is created once and shown again if hidden.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog2 == null) {
					dialog2 = LoadingDialog
							.getLoadingDialog(CustSalehFilterActivity.this);
					dialog2.show();
				} else if (!dialog2.isShowing()) {
					dialog2.show();
				}
			}
		});
	}

	/**
	 * 日历监听器
	 */
	private void getDatePickerlistener() {
		dateListener1 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int month, int dayOfMonth) {
				// Month is zero-based and both parts are padded to two digits; month 2, day 5
				// gives "-03-05", the form onClick parses back.
				tv_startDate.setText(year
						+ "-"
						+ (month + 1 > 9 ? (month + 1) : ("0" + (month + 1)))
						+ "-"
						+ (dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth)));
			}
		};

		dateListener2 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int month, int dayOfMonth) {
				tv_endDate.setText(year
						+ "-"
						+ (month + 1 > 9 ? (month + 1) : ("0" + (month + 1)))
						+ "-"
						+ (dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth)));
			}
		};

	}

	/**
	 * 异步获取服务器时间
	 */
	class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs on the worker thread; showProgressBar posts the dialog to the UI thread.
			showProgressBar();
			final String url = Constants.HOST_NEW_JAVA
					+ "action=serverdate";
			try {
				URI uri = URI.create(url);
				String result = HttpUtils.get(uri);
				JSONObject json = new JSONObject(result);
				// getString throws when the key is missing, which lands in the catch block and
				// shows the network toast.
				String serverDate = json.getString("SERVERDATE");
				if (!TextUtils.isEmpty(serverDate)) {
					return serverDate;
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"获取服务器时间出现问题", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			} 
			// Null is returned both for an empty date and for any exception.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed and nulled so a later showProgressBar builds a fresh dialog.
			if (dialog2 != null && dialog2.isShowing()) {
				dialog2.dismiss();
				dialog2 = null;
			}
			if (result == null) {
				serverDate = "";
			} else {
				serverDate = result;
				// Only fills the fields when no start date was saved, so restored criteria are not
				// overwritten by the server date.
				if (TextUtils.isEmpty(startDate)) {
					tv_startDate.setText(result);
					tv_endDate.setText(result);
				}
			}
		}
	}

}
