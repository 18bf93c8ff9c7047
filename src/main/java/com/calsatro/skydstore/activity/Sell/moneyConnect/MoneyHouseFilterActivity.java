/*
 * Collects filter criteria for the cash-flow list (start date, end date, store and cashier) and
 * hands them back to the calling screen as a list of name/value pairs with result code 7. Every
 * applied filter is also written to the MONEYHOUSE preferences with isFirstCome set to false, so
 * the next opening restores the same values instead of today's date and the default store. The two
 * Calendar fields mirror the dates shown, so each DatePickerDialog opens on the current selection.
 * The store comes back from HouseHelpActivity, and the clear button wipes the saved preferences
 * and resets the form.
 */
package com.calsatro.skydstore.activity.Sell.moneyConnect;

import android.app.DatePickerDialog;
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
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.AppUtility;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @Desc  现金流水   ---  筛选
 */
public class MoneyHouseFilterActivity extends BaseActivity {

	/**
	 * ibtn_back 返回
	 */
	private ImageButton ibtn_back;

	private EditText cashEditText;

	private SharedPreferences sp;

	/**
	 * These are read from the form only when the filter button is pressed.
	 */
	private String startTime, endtime, submcash;
	// 选择开始时间
	private TextView startTimeTxt_zb, startTimeTxt_total;
	
	private Intent intent;

	/**
	 * calendar backs the start date and calendar1 the end date; the date callbacks, the restore in
	 * initView and the clear button all update them.
	 */
	Calendar calendar = Calendar.getInstance();
	Calendar calendar1 = Calendar.getInstance();

	private Button saveBtn, clearBtn;

	private TextView housename;

	/**
	 * houseid is kept apart from the displayed name and changes only on restore from preferences
	 * or when a store is picked.
	 */
	private String houseString, houseid;

	private ImageButton leftHouseBtn;
	private DatePickerDialog.OnDateSetListener dateListener2;

	private DatePickerDialog.OnDateSetListener dateListener3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_house_filter);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// initView must run first because initListener and the dialogs use the views it looks up;
		// the date callbacks are created last, but before any tap can open a picker.
		initView();
		initListener();
		datelistener2();
	}

	/*
	 * 注册监听事件
	 */
	private void initListener() {
		ibtn_back.setOnClickListener(this);
		startTimeTxt_zb.setOnClickListener(this);
		startTimeTxt_total.setOnClickListener(this);
		housename.setOnClickListener(this);
		leftHouseBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
	}

	/*
	 * 初始化 控件
	 */
	private void initView() {
		houseString = MainActivity.housename;
		houseid = MainActivity.houseid;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		startTimeTxt_zb = (TextView) findViewById(R.id.tv_startTime_zb);
		startTimeTxt_total = (TextView) findViewById(R.id.tv_startTime_zbtotal);
		startTimeTxt_zb.setText(df.format(new Date()));
		startTimeTxt_total.setText(df.format(new Date()));
		housename = (TextView) findViewById(R.id.edt_guesttype_gv_a);
		housename.setText(houseString);
		leftHouseBtn = (ImageButton) findViewById(R.id.ImgBtn_guesttype_gv_a);
		cashEditText = (EditText) findViewById(R.id.warenoTxt_wc_f);
		saveBtn = (Button) findViewById(R.id.selectBtn_wc_f);
		clearBtn = (Button) findViewById(R.id.clearBtn_wc_f);
		ibtn_back = (ImageButton) findViewById(R.id.backBtn_wc_f);

		sp = getSharedPreferences("MONEYHOUSE", MODE_PRIVATE);
		// The flag defaults to true, so on a first visit or after clear nothing is restored and
		// the form keeps today's date and MainActivity's store.
		Boolean isFirString = sp.getBoolean("isFirstCome", true);
		if (!isFirString) {
			String time1 = sp.getString("STARTTIME",
					df.format(new Date(System.currentTimeMillis())));
			String time2 = sp.getString("ENDTIME",
					df.format(new Date(System.currentTimeMillis())));
			String hounameString = sp.getString("HOUSENAME",
					MainActivity.housename);
			String houseidString = sp.getString("houseid",
					MainActivity.houseid);
			String cashString = sp.getString("CASHNAME", MainActivity.houseid);
			startTimeTxt_zb.setText(time1);
			startTimeTxt_total.setText(time2);
			housename.setText(hounameString);
			houseid = houseidString;
			cashEditText.setText(cashString);
			// The calendars are reset from the saved text so reopened pickers start on the
			// restored dates rather than today.
			Date date = AppUtility.String3Date(time1);
			Date date2 = AppUtility.String3Date(time2);
			calendar.setTime(date);
			calendar1.setTime(date2);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn_wc_f:
			// 返回按钮
			onBackPressed();
			break;
		case R.id.tv_startTime_zb:
			// 时间
			DatePickerDialog dialog2 = new DatePickerDialog(this, dateListener2,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog2.show();
			break;
		case R.id.edt_guesttype_gv_a:
		case R.id.ImgBtn_guesttype_gv_a:
			// 店铺
			intent = new Intent();
			intent.setClass(this, HouseHelpActivity.class);
			intent.putExtra("isVisible", false);
			// The chosen store is picked up in onActivityResult by result code 4, not by this
			// request code.
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_startTime_zbtotal:
			// 时间
			DatePickerDialog dialog3 = new DatePickerDialog(this, dateListener3,
					calendar1.get(Calendar.YEAR),
					calendar1.get(Calendar.MONTH),
					calendar1.get(Calendar.DAY_OF_MONTH));
			dialog3.show();
			break;
		case R.id.selectBtn_wc_f:
			// 筛选
			startTime = startTimeTxt_zb.getText().toString().trim();
			endtime = startTimeTxt_total.getText().toString().trim();
			submcash = cashEditText.getText().toString().trim();
			houseString = housename.getText().toString().trim();

			List<String[]> listFiter = new ArrayList<String[]>();
			// Whether the houseid pair is added depends on the store name text; once clear empties
			// that text, no store filter is sent even though houseid still holds a value.
			if (!TextUtils.isEmpty(houseString)) {
				listFiter.add(new String[] { "houseid", houseid });
			}
			if (!TextUtils.isEmpty(startTime)) {
				listFiter.add(new String[] { "mindate", startTime });
			}
			if (!TextUtils.isEmpty(endtime)) {
				listFiter.add(new String[] { "endtime", endtime });
			}
			if (!TextUtils.isEmpty(submcash)) {
				listFiter.add(new String[] { "cashier", submcash });
			}
			intent = new Intent();
			// Each entry is a two-element array of key and value; only non-empty fields appear, in
			// the order houseid, mindate, endtime, cashier.
			intent.putExtra("listFilter", (Serializable) listFiter);
			setResult(7, intent);
			// The applied values are saved with isFirstCome false so initView restores them next
			// time.
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("CASHNAME", submcash);
			edit.putString("houseid", houseid);
			edit.putString("HOUSENAME", houseString);
			edit.putString("STARTTIME", startTime);
			edit.putString("ENDTIME", endtime);
			edit.putBoolean("isFirstCome", false);
			edit.commit();
			finish();

			break;
		case R.id.clearBtn_wc_f:
			// 清空
			sp.edit().clear().commit();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			startTimeTxt_zb.setText(str);
			startTimeTxt_total.setText(str);
			// Both pickers go back to today to match the reset labels.
			calendar.setTime(new Date());
			calendar1.setTime(new Date());
			housename.setText("");
			cashEditText.setText("");

			break;
		}
	}

	// 日期选择回调，格式为 yyyy-MM-dd
	private void datelistener2() {
		dateListener2 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// The picker's month is zero-based, so one is added, and values under 10 get a
				// leading zero; month index 2 and day 7 become "-03-07", matching the yyyy-MM-dd
				// text used in initView.
				startTimeTxt_zb.setText(year
						+ "-"
						+ ((mounth + 1) > 9 ? (mounth + 1) : "0"
								+ (mounth + 1))
						+ "-"
						+ (day > 9 ? day
								: "0" + day));
				// The calendar is updated as well so the next dialog opens on this date.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		// Same formatting for the end date label, with the selection stored in calendar1.
		dateListener3 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				startTimeTxt_total.setText(year
						+ "-"
						+ ((mounth + 1) > 9 ? (mounth + 1) : "0"
								+ (mounth + 1))
						+ "-"
						+ (day > 9 ? day
								: "0" + day));
				calendar1.set(Calendar.YEAR, year);
				calendar1.set(Calendar.MONTH, mounth);
				calendar1.set(Calendar.DAY_OF_MONTH, day);
			}
		};

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; code 4 means the picker returned a WareHouse under
		// "store", whose id and name replace the current ones.
		switch (resultCode) {
		case 4:
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			houseid = store.getHouseid();
			houseString = store.getHousename();
			housename.setText(houseString);
			break;

		default:
			break;
		}
	}

}
