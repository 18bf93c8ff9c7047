/*
 * Shows a filter form for a list of first income records, prefilled from the "FIRSTINCOME"
 * preferences, and hands the chosen filters back to the caller. onCreate builds the views, wires
 * the clicks and then creates the two date listeners. The date pickers read the listener fields
 * only when clicked, so by then the listeners already exist. Customer and warehouse are picked
 * through helper activities, whose results fill both the shown name and the hidden id. Saving
 * gathers the fields into key/value arrays, writes every field to preferences and finishes with
 * result code 5. Clearing only resets the form.
 */
package com.calsatro.skydstore.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.WareHouse;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FirstIncomeFilterActivity extends BaseActivity{

	private TextView title;	// 标题
	private EditText notenoTxt; // 单号
	private EditText handnoTxt; // 手牌
	private EditText remarkTxt; // 备注
	private TextView custnameTxt; // 客户
	private TextView houseNameTxt; // 仓库
	private TextView startTime; // 开始日期
	private TextView endTime; // 结束日期

	private ImageButton backBtn; // 后退按钮
	private Button selectBtn; // 筛选按钮
	private Button clearBtn; // 清空按钮

	private String noteno; // 单号
	private String starttime; // 开始日期
	private String endtime; // 结束日期
	private String handno; // 手牌
	private String custname; // 客户
	private String remark; // 备注
	private String houseName; // 仓库

	private Intent intent;
	private SharedPreferences sp;
	
	/**
	 * Hidden ids that go with the shown customer and warehouse names. They come from saved
	 * preferences or from helper results, and become empty after clearing.
	 */
	private String custid; // 客户id
	private String houseId; // 仓库id

	// 日期
	private DatePickerDialog.OnDateSetListener dateListener;
	private DatePickerDialog.OnDateSetListener dateListener2;
	/**
	 * Backs the start picker's initial date, while calendar2 backs the end picker. Each is kept in
	 * step with its label so a picker reopens on the date last shown.
	 */
	Calendar calendar = Calendar.getInstance();
	Calendar calendar2 = Calendar.getInstance();
	
	private String accid;
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstincome_filter);
		// Keeps the keyboard hidden when the screen opens, even though the first field is an
		// EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();
		datelistener();
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		// 获取公用标题控件
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("筛选条件");
		
		notenoTxt = (EditText) findViewById(R.id.txt_noteno_income_f);
		startTime = (TextView) findViewById(R.id.txt_startdate_income_f);
		endTime = (TextView) findViewById(R.id.txt_enddate_income_f);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_income_f);
		custnameTxt = (TextView) findViewById(R.id.txt_customer_income_f);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_income_f);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		selectBtn = (Button) findViewById(R.id.Btn_save_income_f);
		clearBtn = (Button) findViewById(R.id.Btn_clear_income_f);
		houseNameTxt = (TextView) findViewById(R.id.txt_housename_pc_a);
		
		// 设置起始时间，默认当前日期
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Today's date is used only as the fallback when no start or end date was saved.
		starttime = df.format(new Date());
		endtime = df.format(new Date());
		sp = getSharedPreferences("FIRSTINCOME", Context.MODE_PRIVATE);
		startTime.setText(sp.getString("STARTTIME", starttime));
		endTime.setText(sp.getString("ENDTIME", endtime));
		notenoTxt.setText(sp.getString("NOTENO", ""));
		custnameTxt.setText(sp.getString("CUSTNAME", ""));
		custid = sp.getString("CUSTID", "");
		handnoTxt.setText(sp.getString("HANDNO", ""));
		remarkTxt.setText(sp.getString("REMARK", ""));
		houseNameTxt.setText(sp.getString("HOUSENAME", ""));
		houseId = sp.getString("HOUSEID", "");
		
		// Read again with an empty default so the calendar moves only when a date was actually
		// saved. The text is expected as yyyy-MM-dd, so characters 0–3 are the year, 5–6 the month
		// and 8–9 the day. The month is reduced by one because Calendar months start at zero, so
		// "04" becomes 3.
		String startStr = sp.getString("STARTTIME", "");
		// 初始化日历对象
		if (!TextUtils.isEmpty(startStr)) {
			calendar.set(Calendar.YEAR, Integer.parseInt(startStr.substring(0, 4)));
			calendar.set(Calendar.MONTH, Integer.parseInt(startStr.substring(5, 7)) - 1);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startStr.substring(8, 10)));			
		}
		
		String endStr = sp.getString("ENDTIME", "");
		// 初始化日历对象
		if (!TextUtils.isEmpty(endStr)) {
			calendar2.set(Calendar.YEAR, Integer.parseInt(endStr.substring(0, 4)));
			calendar2.set(Calendar.MONTH, Integer.parseInt(endStr.substring(5, 7)) - 1);
			calendar2.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endStr.substring(8, 10)));	
		}
		
	}

	/*
	 * 设置事件
	 */
	private void setListener() {
		backBtn.setOnClickListener(this);
		custnameTxt.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		// Each click opens a new dialog at the date held in calendar. A chosen date goes through
		// dateListener, which updates both the label and calendar.
		startTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(FirstIncomeFilterActivity.this, 
						dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});

		endTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dialog2 = new DatePickerDialog(FirstIncomeFilterActivity.this, 
						dateListener2, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
						calendar2.get(Calendar.DAY_OF_MONTH));
				dialog2.show();
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other: // 后退按钮
			onBackPressed();
			break;
		case R.id.txt_housename_pc_a: // 仓库
			// Both helpers use request code 1. onActivityResult therefore tells them apart only by
			// result code: 4 for a warehouse, 31 for a customer.
			intent = new Intent(this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			intent.putExtra("accid", accid);
			startActivityForResult(intent,1);
			break;
		case R.id.txt_customer_income_f: // 客户
			intent = new Intent();
			intent.setClass(this, CustomerHelpActivity.class);
			intent.putExtra("isVisible", true);
			startActivityForResult(intent, 1);
			break;
		case R.id.Btn_save_income_f: // 保存按钮
			// Spaces inside the text are removed, not just trimmed, so "A 12" becomes "A12" in
			// both the filter and the preferences.
			noteno = notenoTxt.getText().toString().trim().replace(" ", "");
			starttime = startTime.getText().toString();
			endtime = endTime.getText().toString();
			handno = handnoTxt.getText().toString().trim().replace(" ", "");
			custname = custnameTxt.getText().toString();
			remark = remarkTxt.getText().toString().trim().replace(" ", "");
			String housename = houseNameTxt.getText().toString();
			// 添加筛选条件List
			List<String[]> listFiter = new ArrayList<String[]>();
			listFiter.add(new String[]{"mindate",starttime});
			listFiter.add(new String[]{"maxdate",endtime});
			if(!TextUtils.isEmpty(noteno)){
				listFiter.add(new String[]{"noteno",noteno});
			}
			if(!TextUtils.isEmpty(handno)){
				listFiter.add(new String[]{"handno",handno});
			}
			if(!TextUtils.isEmpty(custname)){
				listFiter.add(new String[]{"custid",custid});
			}
			if(!TextUtils.isEmpty(remark)){
				listFiter.add(new String[]{"remark",remark});
			}
			if(!TextUtils.isEmpty(housename)){
				listFiter.add(new String[]{"houseid",houseId});
			}
			intent = new Intent();
			// 存储关键字
			intent.putExtra("listFilter", (Serializable) listFiter);
			// Every field is written, even when empty, so the form reopens with exactly the values
			// used for this filter. commit writes synchronously before finish.
			SharedPreferences.Editor et = sp.edit();
			et.putString("STARTTIME", starttime);
			et.putString("ENDTIME", endtime);
			et.putString("NOTENO", noteno);
			et.putString("CUSTNAME", custname);
			et.putString("CUSTID", custid);
			et.putString("HANDNO", handno);
			et.putString("REMARK", remark);
			et.putString("HOUSEID", houseId);
			et.putString("HOUSENAME", housename);
			et.commit();
			// The caller receives the list under the "listFilter" extra with result code 5.
			setResult(5, intent);
			finish();
			break;
		case R.id.Btn_clear_income_f: // 清空数据
			// Resets the labels to today and replaces both calendars with fresh instances, but
			// writes nothing to preferences. The saved values stay until the next save.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			startTime.setText(df.format(new Date()));
			endTime.setText(df.format(new Date()));
			// 清空时间
			calendar = Calendar.getInstance();
			calendar2 = Calendar.getInstance();
			notenoTxt.setText("");
			handnoTxt.setText("");
			custnameTxt.setText("");
			remarkTxt.setText("");
			houseNameTxt.setText("");
			custid = "";
			houseId = "";
			break;
		default:
			break;
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 31 carries a Customer under "customer" and 4 a WareHouse under "store". Any
		// other code, such as a cancelled helper, changes nothing.
		switch (resultCode) {
		case 31: // 客户
			Customer cust = (Customer) data.getSerializableExtra("customer");
			custid = cust.getCustid();
			custname = cust.getCustname();
			custnameTxt.setText(custname);
			break;
		case 4: // 仓库
			WareHouse house = (WareHouse) data.getSerializableExtra("store");
			houseName = house.getHousename();
			houseId = house.getHouseid();
			houseNameTxt.setText(houseName);
			break;
		default:
			break;
		}
	}
	
	// 构建一个监听器
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datepicker, int year,
					int month, int day) {
				// The picker's month is zero-based, hence the plus one. Single-digit months and
				// days get a leading zero, so month 0 and day 7 give "-01-07", the yyyy-MM-dd
				// shape that initView parses.
				startTime.setText(year + "-"
						+ ((month + 1 > 9) ? (month + 1) : ("0" + (month + 1)))
						+ "-" + ((day > 9) ? day : ("0" + day)));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}

		};
		
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datepicker, int year,
					int month, int day) {
				// Same formatting as the start date, but it updates the end label and calendar2.
				endTime.setText(year + "-"
						+ ((month + 1 > 9) ? (month + 1) : ("0" + (month + 1)))
						+ "-" + ((day > 9) ? day : ("0" + day)));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, month);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}

		};
	}
}
