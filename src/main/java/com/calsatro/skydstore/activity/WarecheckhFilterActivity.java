/*
 * Builds the filter screen for a warehouse-check document list and returns the chosen criteria to
 * the caller. Saved values from the "warecheckhFilter" preferences fill the fields at start, and a
 * background request fetches the server date to use as the default for both dates. Two helper
 * screens return either a product (wareid) or a warehouse (houseid), and typing over the product
 * text drops the stored wareid. The query button packs the non-empty criteria into a list of
 * key/value pairs, saves every field back to preferences, returns result code 3 and closes. The
 * clear button resets the fields to the server date and empty values.
 */
package com.calsatro.skydstore.activity;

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
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class WarecheckhFilterActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private TextView tv_title, tv_shop, tv_startDate, tv_endDate;
	/**
	 * dateListener1 writes the chosen date into tv_startDate and dateListener2 into tv_endDate,
	 * both as year-MM-dd; they are built in getDatePickerlistener, which onCreate calls before any
	 * dialog can be opened.
	 */
	private DatePickerDialog.OnDateSetListener dateListener1, dateListener2;// 开始日期、结束日期
	private ImageButton imgBtn_back,imgBtn_warehelp;
	private EditText et_shangpin, et_handno, et_remark;// 商品、自编号、备注
	private Button btn_chaxun, btn_clear;
	private RelativeLayout re_shop;
	/**
	 * 0 means uncommitted, 1 committed and 2 all; 2 is also the default when nothing is saved.
	 */
	private int statetag;//单据状态
	private RadioGroup rdg;
	/**
	 * Set to 1 just before the product help screen writes its text into et_shangpin, so the next
	 * text change keeps the wareid it brought back; any other change clears wareid.
	 */
	private int tag;// 监听文本框内容是否变化

	/**
	 * Filled from preferences or the warehouse help result; it is sent only when the warehouse
	 * name shown is non-empty.
	 */
	private  String houseid = null;
	private LinearLayout llyt_remark;
	private String wareid = null;
	/**
	 * Saved start date read in initView; if it is empty, the server date fills both date fields
	 * once MyTask finishes.
	 */
	private String startDate;
	private Dialog dialog2;
	private SharedPreferences sp;
	private Calendar calendar;//日历对象
	private DatePickerDialog dialog;
	/**
	 * Stays null until MyTask finishes, then holds the server's date or "" on failure; the clear
	 * button writes it into both date fields.
	 */
	private String serverDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warecheck_filter);
		initView();
		setListener();
		getDatePickerlistener();
		new MyTask().execute(new String[0]);
	}

	private void initView() {
		calendar=Calendar.getInstance();
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("筛选条件");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_warehelp = (ImageButton) findViewById(R.id.img_warecheckh_filter_huohao);
		tv_shop = (TextView) findViewById(R.id.tv_warecheckh_filter_shopName);
		tv_startDate = (TextView) findViewById(R.id.tv_warecheckh_filter_startDate);
		tv_endDate = (TextView) findViewById(R.id.tv_warecheckh_filter_endDate);
		et_shangpin = (EditText) findViewById(R.id.et_warecheckh_filter_huohao);
		re_shop = (RelativeLayout) findViewById(R.id.re_warecheckh_filter_house);
		btn_chaxun = (Button) findViewById(R.id.btn_warecheckh_filter_chaxun);

		btn_clear = (Button) findViewById(R.id.btn_warecheckh_filter_clear);
		rdg = (RadioGroup) findViewById(R.id.rdg_filter);
		// 自编号
		et_handno = (EditText) findViewById(R.id.et_wareouth_filter_zibianhao);
		llyt_remark = (LinearLayout) findViewById(R.id.llyt_wareouth_filter_remark);
		llyt_remark.setVisibility(View.VISIBLE);
		et_remark = (EditText) findViewById(R.id.et_wareouth_filter_remark);
		// The saved texts are set before setListener adds the text watcher, so filling et_shangpin
		// here does not clear the saved wareid.
		sp = getSharedPreferences("warecheckhFilter", Context.MODE_PRIVATE);
		startDate = sp.getString("startdate", "");
		String endDate = sp.getString("enddate", "");
		wareid = sp.getString("wareid", "");
		houseid = sp.getString("houseid", "");
		String wareno = sp.getString("wareno", "");
		String housename = sp.getString("housename", "");
		statetag = sp.getInt("statetag", 2);
		String handno=sp.getString("handno", "");
		String remark=sp.getString("remark", "");
		tv_startDate.setText(startDate);
		tv_endDate.setText(endDate);
		tv_shop.setText(housename);
		et_shangpin.setText(wareno);
		et_remark.setText(remark);
		et_handno.setText(handno);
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
		et_shangpin.addTextChangedListener(this);
		rdg.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.img_common_back_other:
			this.onBackPressed();
			break;
		case R.id.tv_warecheckh_filter_startDate: {
			String startDate1 = tv_startDate.getText().toString();
			if (TextUtils.isEmpty(startDate1)) {
				// With no date shown, the dialog opens on the calendar's current value, which is
				// the time it was created or the last date opened.
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			} else {
				// Expects year-month-day text as written by the date listeners; the month is
				// one-based in the text and zero-based in Calendar, so month 3 becomes Calendar
				// month 2.
				String[] s = startDate1.split("\\-");
				int year = Integer.parseInt(s[0]);
				int month = Integer.parseInt(s[1]);
				int day = Integer.parseInt(s[2]);
				calendar.set(year, month - 1, day);
			}
			dialog=new DatePickerDialog(this, dateListener1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			dialog.show();
			break;
		}
		case R.id.tv_warecheckh_filter_endDate: {
			String endDate1 = tv_endDate.getText().toString();
			if (TextUtils.isEmpty(endDate1)) {
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			} else {
				String[] s = endDate1.split("\\-");
				int year = Integer.parseInt(s[0]);
				int month = Integer.parseInt(s[1]);
				int day = Integer.parseInt(s[2]);
				calendar.set(year, month - 1, day);
			}
			dialog=new DatePickerDialog(this, dateListener2, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			dialog.show();
			break;
		}
		case R.id.re_warecheckh_filter_house: {
			Intent houseIntent = new Intent(WarecheckhFilterActivity.this,
					HouseHelpActivity.class);
			// Both help screens start with request code 0, so onActivityResult tells their answers
			// apart by result code alone.
			houseIntent.putExtra("isVisible", false);
			houseIntent.putExtra("qxfs", 3);
			startActivityForResult(houseIntent, 0);
			break;
		}
		case R.id.img_warecheckh_filter_huohao: {
			String currentWareno = et_shangpin.getText().toString();
			Intent warecodeIntent = new Intent(
					WarecheckhFilterActivity.this, WarecodeHelpActivity.class);
			warecodeIntent.putExtra("wareno", currentWareno);
			startActivityForResult(warecodeIntent, 0);
			break;
		}
		case R.id.btn_warecheckh_filter_chaxun: {
			String startDate=tv_startDate.getText().toString();
			String endDate=tv_endDate.getText().toString();
			String wareno=et_shangpin.getText().toString();
			String housename=tv_shop.getText().toString();
			String handno=et_handno.getText().toString();
			String remark=et_remark.getText().toString();
			
			List<String[]> listFiter=new ArrayList<String[]>();
			// The two date keys are always sent, even when empty; every other key is added only
			// when its value is non-empty.
			listFiter.add(new String[]{"mindate", startDate});
			listFiter.add(new String[]{"maxdate", endDate});
			// Tests the shown warehouse name, not houseid, so a name with no id can still add a
			// null houseid entry.
			if(!TextUtils.isEmpty(housename)){
				listFiter.add(new String[]{"houseid", houseid});
			}
			if(!TextUtils.isEmpty(handno)){
				listFiter.add(new String[]{"handno", handno});
			}
			if(!TextUtils.isEmpty(wareid)){
				listFiter.add(new String[]{"wareid", wareid});
			}
			if(!TextUtils.isEmpty(wareno)){
				listFiter.add(new String[]{"wareno", wareno});
			}
			if(!TextUtils.isEmpty(remark)){
				listFiter.add(new String[]{"remark", remark});
			}
			Intent resultIntent=new Intent();
			resultIntent.putExtra("listFilter", (Serializable)listFiter);
			resultIntent.putExtra("statetag", statetag);
			// Result code 3 carries the filter list and statetag back to the calling screen.
			setResult(3, resultIntent);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("startdate", startDate);
			editor.putString("enddate", endDate);
			editor.putString("houseid", houseid);
			editor.putString("housename", housename);
			editor.putString("wareid", wareid);
			editor.putString("wareno", wareno);
			editor.putInt("statetag", statetag);
			editor.putString("handno", handno);
			editor.putString("remark", remark);
			
			// Every field is saved, including empty ones, so the next opening of this screen shows
			// the same criteria.
			editor.commit();
			finish();
			break;
		}
		case R.id.btn_warecheckh_filter_clear:
			houseid = null;
			wareid = null;
			// Wipes all saved criteria, so a later opening falls back to the server date and state
			// 2.
			sp.edit().clear().commit();
			tv_startDate.setText(serverDate);
			tv_endDate.setText(serverDate);
			tv_shop.setText("");
			et_handno.setText("");
			et_remark.setText("");
			// This text change runs afterTextChanged with tag 0, which also sets wareid to "".
			et_shangpin.setText("");
			// Checking this button calls onCheckedChanged, which sets statetag back to 2.
			rdg.check(R.id.rbt_filter_all);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Keeps statetag in step with the checked button, so the query button and preferences
		// always see the current choice.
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
		// Any edit not set up by the product help result clears wareid, so the query falls back to
		// the typed product number alone.
		if (tag == 0) {
			wareid = "";
		} else {
			// The help result's own setText lands here; the flag is reset so the next user edit
			// clears wareid again.
			tag = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 comes from the product help screen and code 4 from the warehouse help screen; any
		// other code, such as a cancel, changes nothing.
		switch (resultCode) {
		case 1: {// 商品帮助resultCode
			// Must be set before setText, because setText runs afterTextChanged right away and
			// would otherwise clear the wareid set below.
			tag = 1;
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_shangpin.setText(warecode.getWareno());
			wareid = warecode.getWareId();
			break;
		}
		case 4: {// 仓库
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			tv_shop.setText(store.getHousename());
			houseid = store.getHouseid();
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Can be called from any thread; it posts to the UI thread, reuses dialog2 if it exists and
	 * shows it only when hidden.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog2 == null) {
					dialog2 = LoadingDialog
							.getLoadingDialog(WarecheckhFilterActivity.this);
					dialog2.show();
				} else {
					if (!dialog2.isShowing()) {
						dialog2.show();
					}
				}
			}
		});
	}

	class MyTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			String url = Constants.HOST_NEW_JAVA + "action=serverdate";
			try {
				URI uri = URI.create(url);
				String response = HttpUtils.get(uri);
				JSONObject jsonObject = new JSONObject(response);
				// getString throws when the key is missing, so that case reaches the catch block
				// and shows the network toast.
				String dateValue = jsonObject.getString("SERVERDATE");
				if (!TextUtils.isEmpty(dateValue)) {
					return dateValue;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"获取服务器时间出现问题", Toast.LENGTH_SHORT).show();
					}
				});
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
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// dialog2 is set to null after dismissing, so the next showProgressBar call builds a
			// new dialog.
			if (dialog2 != null && dialog2.isShowing()) {
				dialog2.dismiss();
				dialog2 = null;
			}
			if (result == null) {
				serverDate = "";
			} else {
				serverDate = result;
				// Only fills the dates when no saved start date was loaded, so saved criteria are
				// not overwritten by the server date.
				if (TextUtils.isEmpty(startDate)) {// 默认
					tv_startDate.setText(result);
					tv_endDate.setText(result);
				}
			}
		}

	}

	private void getDatePickerlistener(){
		dateListener1 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Pads month and day to two digits: Calendar month 2 gives 3 and then "03", day 12
				// stays "12", matching the text that onClick parses back.
				tv_startDate.setText(new StringBuilder().append(year).append("-")
						.append((monthOfYear + 1) > 9 ? (monthOfYear + 1) : ("0" + (monthOfYear + 1)))
						.append("-").append((dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth))));
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				tv_endDate.setText(new StringBuilder().append(year).append("-")
						.append((monthOfYear + 1) > 9 ? (monthOfYear + 1) : ("0" + (monthOfYear + 1)))
						.append("-").append((dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth))));
			}
		};
	}

}
