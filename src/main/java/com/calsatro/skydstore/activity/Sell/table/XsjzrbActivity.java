/*
 * Collects filters for a retail checkout daily report and launches XsjzrblActivity with them as
 * one JSON string. The date and time labels default to today from 00:00 to 23:59. They are changed
 * through a combined date-time picker whose date and time listeners write to two Calendars. Store,
 * operator, salesman, ware and provider come back from helper activities in onActivityResult,
 * while the product type arrives through a broadcast receiver registered in onCreate and
 * unregistered in onDestroy. The visible labels decide which filters are sent, and the ids stored
 * when each item was picked supply the values.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.EmplhelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.ProvHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.view.DateTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//零售结账日报

public class XsjzrbActivity extends BaseActivity implements View.OnClickListener {
	private TextView startTimeTxt;
	private TextView overTimeTxt;
	private TextView shopTxt, productTypeTxt, providerTxt;
	private TextView productNameEdt;
	private Intent intent;
	private TextView saleNameTxt, employeTxt;
	private EditText wareNoEdt;
	private ImageView wareImgBtn;
	/**
	 * Ids captured from the picker results. Each is sent only while its matching label is
	 * non-empty, so an id left over after the clear button empties the labels is not sent.
	 */
	private String houseid, typeid, typename, saleId, epid;
	private String accid, wareId, providlist;

	/**
	 * listener and listener3 take the date, and listener2 and listener4 take the time, for the
	 * start and end of the range; all four are built in dateListener1.
	 */
	private DatePickerDialog.OnDateSetListener listener, listener3;
	private TimePickerDialog.OnTimeSetListener listener2, listener4;
	/**
	 * Zero-padded date ("yyyy-MM-dd") and time ("HH:mm") parts, kept between the date callback and
	 * the time callback that joins them into the label.
	 */
	private String startTime, startMinute, overTime, overMinute;
	/**
	 * Hold the last picked start and end moments so each picker reopens on them; the clear button
	 * replaces both with the current time.
	 */
	private Calendar startCalendar = Calendar.getInstance(), overCalendar = Calendar
			.getInstance();
	/**
	 * Chooses how the ware number is sent: 1 sends the id from the ware picker as "wareid", 2
	 * sends the typed text as "wareno". The text watcher sets it to 1 before and 2 after every
	 * edit, so any edit, including setText from code, leaves it at 2.
	 */
	private int tag = 1;

	/**
	 * Order matters: initView binds the views that the listeners and the receiver write to, and
	 * dateListener1 must run before a date label is tapped because onClick hands its listeners to
	 * the picker.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_xsjzrb);
		initView();
		registerBroadcast();
		dateListener1();
	}

	/**
	 * Sets the title from the "progname" extra or falls back to the fixed title, fills the default
	 * range, and wires every clickable view and the ware-number watcher to this activity.
	 */
	private void initView() {
		TextView titleTxt = (TextView) findViewById(R.id.tv_common_title_other);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			titleTxt.setText(progname);
		} else {
			titleTxt.setText("零售结账日报");
		}
		SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd");
		String time = sm.format(System.currentTimeMillis());
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime_pc);
		// The label text itself is what the query later sends as mindate, so this format is also
		// the request format.
		startTimeTxt.setText(time + " 00:00");
		SimpleDateFormat sm2 = new SimpleDateFormat("yyyy-MM-dd");
		String time2 = sm2.format(System.currentTimeMillis());
		overTimeTxt = (TextView) findViewById(R.id.tv_overTime_pc);
		overTimeTxt.setText(time2 + " 23:59");

		shopTxt = (TextView) findViewById(R.id.tv_shop_xsjzrb);// 门店
		productTypeTxt = (TextView) findViewById(R.id.tv_shangpin_lx_jzrb);// 商品类别
		productNameEdt = (EditText) findViewById(R.id.et_shangpin_mc_xsjzrb);// 商品名称
		providerTxt = (TextView) findViewById(R.id.tv_gongyingshang_jzrb);// 供应商
		employeTxt = (TextView) findViewById(R.id.tv_employe_xsjzrb);// 操作员

		findViewById(R.id.Btn_select_pc).setOnClickListener(this);
		findViewById(R.id.Btn_clear_pc).setOnClickListener(this);
		findViewById(R.id.img_common_back_other).setOnClickListener(this);
		saleNameTxt = (TextView) findViewById(R.id.tv_sale_xsjzrb);
		wareNoEdt = (EditText) findViewById(R.id.et_ware_xsjzrb);

		wareImgBtn = (ImageView) findViewById(R.id.img_wareno);
		// Passing this works because the activity acts as a TextWatcher; its before and after
		// callbacks drive tag.
		wareNoEdt.addTextChangedListener(this);

		startTimeTxt.setOnClickListener(this);
		overTimeTxt.setOnClickListener(this);
		shopTxt.setOnClickListener(this);
		employeTxt.setOnClickListener(this);
		saleNameTxt.setOnClickListener(this);
		wareImgBtn.setOnClickListener(this);
		productTypeTxt.setOnClickListener(this);
		providerTxt.setOnClickListener(this);
	}

	/**
	 * Each view id opens a picker, starts a helper activity for a result, builds the query, resets
	 * the form, or goes back; the request code used decides how onActivityResult reads the reply.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_startTime_pc:
			// The dialog opens on the values in startCalendar and reports back through listener
			// for the date and listener2 for the time.
			DateTimePickerDialog startDialog = new DateTimePickerDialog(this,
					ProgressDialog.STYLE_SPINNER, listener,
					startCalendar.get(Calendar.YEAR),
					startCalendar.get(Calendar.MONTH),
					startCalendar.get(Calendar.DAY_OF_MONTH), listener2,
					startCalendar.get(Calendar.HOUR_OF_DAY),
					startCalendar.get(Calendar.MINUTE));
			startDialog.show();
			break;
		case R.id.tv_overTime_pc:
			DateTimePickerDialog overDialog = new DateTimePickerDialog(this,
					ProgressDialog.STYLE_SPINNER, listener3,
					overCalendar.get(Calendar.YEAR),
					overCalendar.get(Calendar.MONTH),
					overCalendar.get(Calendar.DAY_OF_MONTH), listener4,
					overCalendar.get(Calendar.HOUR_OF_DAY),
					overCalendar.get(Calendar.MINUTE));
			overDialog.show();
			break;
		// Builds the request from the label texts: the date range is always sent, and each other
		// filter is added only when its label is non-empty.
		case R.id.Btn_select_pc:
			productNameEdt.getText().toString();
			String productType = productTypeTxt.getText().toString();
			String provider = providerTxt.getText().toString();
			String mindate = startTimeTxt.getText().toString();
			String maxdate = overTimeTxt.getText().toString();
			String houseName = shopTxt.getText().toString();
			String epName = employeTxt.getText().toString();
			String saleName = saleNameTxt.getText().toString();
			String wareNo = wareNoEdt.getText().toString();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("mindate", mindate);
				jsonObject.put("maxdate", maxdate);

				// Sends the id list kept from the multi-choice picker, not the provider names
				// shown in the label.
				if (!TextUtils.isEmpty(provider)) {
					jsonObject.put("providlist", providlist);
				}
				if (!TextUtils.isEmpty(productType)) {
					jsonObject.put("typeid", typeid);
				}
				if (!TextUtils.isEmpty(houseName)) {
					jsonObject.put("houseid", houseid);
				}
				// The operator filter sends the shown name as "lastop", because the operator
				// picker result keeps no id.
				if (!TextUtils.isEmpty(epName)) {
					jsonObject.put("lastop", epName);
				}
				if (!TextUtils.isEmpty(saleName)) {
					jsonObject.put("salemanid", saleId);
				}
				// For example, after "A01" is typed into the ware field, tag is 2 and
				// "wareno":"A01" is sent; with tag 1 the stored wareId would be sent instead.
				if (!TextUtils.isEmpty(wareNo)) {
					if (tag == 1) {
						jsonObject.put("wareid", wareId);
					} else if (tag == 2) {
						jsonObject.put("wareno", wareNo);
					}
				}
				// The whole filter set travels as one JSON string in the "json" extra; a
				// JSONException skips the launch.
				intent = new Intent(this, XsjzrblActivity.class);
				intent.putExtra("json", jsonObject.toString());
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Resets the range to today, empties every label, and forgets the provider selection and
		// the ware mode.
		case R.id.Btn_clear_pc:
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
			// New Calendars make the pickers reopen on the current date and time instead of the
			// last choice.
			startCalendar = Calendar.getInstance();
			overCalendar = Calendar.getInstance();
			startTimeTxt.setText(sd.format(new Date()) + " 00:00");
			overTimeTxt.setText(sd.format(new Date()) + " 23:59");
			shopTxt.setText("");
			employeTxt.setText("");
			saleNameTxt.setText("");
			wareNoEdt.setText("");
			productNameEdt.setText("");
			productTypeTxt.setText("");
			providerTxt.setText("");
			providlist = null;
			tag = 1;
			break;
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		// Store, operator, ware, type and provider pickers all use request code 1, so their
		// replies are told apart by result code.
		case R.id.tv_shop_xsjzrb:
			intent = new Intent();
			intent.setClass(this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			intent.putExtra("isVisible", false);// 查询所有门店
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_employe_xsjzrb:
			intent = new Intent();
			intent.setClass(this, EmplhelpActivity.class);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
		// The salesman opens the same employee picker as the operator; request code 3 is what
		// routes this reply to the salesman label and saleId.
		case R.id.tv_sale_xsjzrb:
			intent = new Intent();
			intent.setClass(this, EmplhelpActivity.class);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 3);
			break;
		// Marks the ware filter as a number and passes the current text so the picker can start
		// from it.
		case R.id.img_wareno:
			tag = 2;
			intent = new Intent();
			intent.setClass(this, WarecodeHelpActivity.class);
			intent.putExtra("wareno", wareNoEdt.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_shangpin_lx_jzrb:
			intent = new Intent();
			intent.setClass(this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_gongyingshang_jzrb:
			intent = new Intent();
			intent.setClass(this, ProvHelpMultiChoiceActivity.class);
			// Passing the stored list lets the multi-choice picker start with the earlier
			// selection; after a clear it is null.
			intent.putExtra("providlist", providlist);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs before each change to the ware field, including changes made by setText.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		 tag =1;
	}

	/**
	 * Runs last for each change, so tag ends at 2 after any edit.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		tag =2;

	}

	/**
	 * Request code 3 means the salesman; every other reply is sorted by result code: 1 ware, 3
	 * operator, 4 store, 32 providers. Any other result code changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3) {
			if (resultCode == 3) {
				Employe emp = (Employe) data.getSerializableExtra("empl");
				saleNameTxt.setText(emp.getEp_Name());
				saleId = emp.getEp_Id();
			}
		} else {
			switch (resultCode) {
			case 1:
				WareCode wareCode = (WareCode) data
						.getSerializableExtra("warecode");
				// Setting the text fires the watcher, which leaves tag at 2 after this picker
				// returns.
				wareNoEdt.setText(wareCode.getWareno());
				productNameEdt.setText(wareCode.getWarename());
				wareId = wareCode.getWareId();
				break;
			case 3:
				// Only the name is kept; the query later sends this name as the operator filter.
				Employe employe = (Employe) data.getSerializableExtra("empl");
				employeTxt.setText(employe.getEp_Name());
				break;
			case 4:
				WareHouse house = (WareHouse) data.getSerializableExtra("store");
				houseid = house.getHouseid();
				shopTxt.setText(house.getHousename());
				break;
			case 32:
				// "prov" holds the ids sent in the query, and "prov2" holds the names shown in the
				// label.
				providlist = data.getStringExtra("prov");
				String provname = data.getStringExtra("prov2");
				providerTxt.setText(provname);
				Log.v("info", "providlist=" + providlist);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 日期监听
	 */
	private void dateListener1() {
		// Stores the start date as zero-padded text and in startCalendar; the label is not changed
		// until the time listener runs.
		listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Month is zero-based, so monthOfYear 0 and day 5 give "-01-05", while monthOfYear
				// 11 and day 31 give "-12-31".
				startTime = year
						+ "-"
						+ ((monthOfYear + 1) > 9 ? (monthOfYear + 1) : "0"
								+ (monthOfYear + 1)) + "-"
						+ (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth);
				startCalendar.set(Calendar.YEAR, year);
				startCalendar.set(Calendar.MONTH, monthOfYear);
				startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		};
		listener2 = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Pads hour and minute the same way, so 9 and 5 become "09:05", then writes the
				// label from the stored date plus this time.
				startMinute = (hourOfDay > 9 ? hourOfDay : "0" + hourOfDay)
						+ ":" + (minute > 9 ? minute : "0" + minute);
				startTimeTxt.setText(startTime + " " + startMinute);
				startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				startCalendar.set(Calendar.MINUTE, minute);
			}
		};

		// Mirrors the start listeners for the end of the range, writing overTime, overMinute and
		// overCalendar.
		listener3 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				overTime = year
						+ "-"
						+ ((monthOfYear + 1) > 9 ? (monthOfYear + 1) : "0"
								+ (monthOfYear + 1)) + "-"
						+ (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth);
				overCalendar.set(Calendar.YEAR, year);
				overCalendar.set(Calendar.MONTH, monthOfYear);
				overCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		};
		listener4 = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				overMinute = (hourOfDay > 9 ? hourOfDay : "0" + hourOfDay)
						+ ":" + (minute > 9 ? minute : "0" + minute);
				overTimeTxt.setText(overTime + " " + overMinute);
				overCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				overCalendar.set(Calendar.MINUTE, minute);
			}
		};
	}

	/**
	 * 注册广播
	 */
	public void registerBroadcast() {
		// Registered in onCreate and paired with unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}

	/**
	 * Fills the product type label with the "fullname" extra and stores the id that the query
	 * sends as typeid. onActivityResult has no case for ware types, so the type label and typeid
	 * are set only here.
	 */
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_modiWareType")) {
				WareType waretype = (WareType) intent
						.getSerializableExtra("wareType");
				String fullname = intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typename = waretype.getTypeName();
				productTypeTxt.setText(fullname);
			}
		}
	};

	/**
	 * Unregisters the receiver registered in onCreate, so it stops writing to this activity's
	 * views once the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MReceiver);
	}
}
