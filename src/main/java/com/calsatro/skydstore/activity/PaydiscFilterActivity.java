/*
 * Filter screen for the purchase discount list. It restores the last criteria from the PAYDISC
 * preferences and lets the user change the dates, supplier, warehouse and text fields. On search
 * it builds a list of name/value pairs and stores every field back in preferences. It then
 * finishes with result code 5, carrying the list as listFilter. Supplier and warehouse ids come
 * from the helper screens through onActivityResult and are kept beside the names shown. Clear
 * wipes the preferences and resets the form to today's dates.
 */
package com.calsatro.skydstore.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareHouse;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PaydiscFilterActivity extends BaseActivity {
	private SharedPreferences sp;
	private EditText noteno, handno, remark, provider;
	private TextView houseNameTxt, startTime, endTime;
	private ImageButton provBtn, backBtn;
	private Button selectBtn, clearBtn;
	private DatePickerDialog.OnDateSetListener dateListener, dateListener2;
	private SimpleDateFormat df;
	private Intent intent;
	private TextView title;
	private String starttime, endtime, noteno1, handno1,
			remark1, provider1, provid, houseId, houseName, provname, accid;
	/**
	 * These hold the last picked start and end dates so each picker reopens on them; they start at
	 * today, even when the dates shown were restored from preferences.
	 */
	Calendar calendar = Calendar.getInstance();
	Calendar calendar2 = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paydisc_filter);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		datelistener();
		mRegisterBtnListener();
	}

	private void initView() {
		accid = MainActivity.accid;
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("筛选条件");
		noteno = (EditText) findViewById(R.id.txt_noteno_pd_f);
		startTime = (TextView) findViewById(R.id.txt_startdate_pd_f);
		endTime = (TextView) findViewById(R.id.txt_enddate_pd_f);
		handno = (EditText) findViewById(R.id.txt_handno_pd_f);
		provider = (EditText) findViewById(R.id.txt_provname_pd_f);
		remark = (EditText) findViewById(R.id.txt_remark_pd_f);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		provBtn = (ImageButton) findViewById(R.id.imgbtn_provname_pd_f);
		selectBtn = (Button) findViewById(R.id.saveBtn_pd_f);
		clearBtn = (Button) findViewById(R.id.clearBtn_pd_f);
		houseNameTxt = (TextView) findViewById(R.id.txt_housename_pc_a);
		df = new SimpleDateFormat("yyyy-MM-dd");
		// Both dates default to today in yyyy-MM-dd when nothing is stored.
		starttime = df.format(new Date());
		endtime = df.format(new Date());
		// The same keys written on search are read here, so the form reopens with the previous
		// criteria and ids.
		sp = getSharedPreferences("PAYDISC", MODE_PRIVATE);
		startTime.setText(sp.getString("STARTTIME", starttime));
		endTime.setText(sp.getString("ENDTIME", endtime));
		noteno.setText(sp.getString("NOTENO", ""));
		provider.setText(sp.getString("PROVIDER", ""));
		provid = sp.getString("PROVID", "");
		handno.setText(sp.getString("HANDNO", ""));
		remark.setText(sp.getString("REMARK", ""));
		houseNameTxt.setText(sp.getString("HOUSENAME", ""));
		houseId = sp.getString("HOUSEID", "");
	}

	private void mRegisterBtnListener() {
		backBtn.setOnClickListener(this);
		provBtn.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		// Each date field opens its own picker. The listener fields are read at click time, after
		// datelistener() has set them in onCreate.
		startTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(
						PaydiscFilterActivity.this, dateListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE));
				dialog.show();
			}
		});
		endTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog endDialog = new DatePickerDialog(
						PaydiscFilterActivity.this, dateListener2,
						calendar2.get(Calendar.YEAR),
						calendar2.get(Calendar.MONTH),
						calendar2.get(Calendar.DATE));
				endDialog.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_housename_pc_a:
			intent = new Intent(this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			intent.putExtra("accid", accid);
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.imgbtn_provname_pd_f:
			intent = new Intent();
			intent.setClass(PaydiscFilterActivity.this, ProvideHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		// Both dates are always sent, and every other filter is sent only when its field is
		// non-empty.
		case R.id.saveBtn_pd_f:
			noteno1 = noteno.getText().toString();
			starttime = startTime.getText().toString();
			endtime = endTime.getText().toString();
			handno1 = handno.getText().toString().trim().replace(" ", "");
			provider1 = provider.getText().toString();
			remark1 = remark.getText().toString().trim();
			String housename = houseNameTxt.getText().toString();
			List<String[]> listFiter = new ArrayList<String[]>();
			listFiter.add(new String[] { "mindate", starttime });
			listFiter.add(new String[] { "maxdate", endtime });
			// Whether the filter is added depends on the visible name, but the value sent is
			// provid, which only the supplier helper or the stored preferences set.
			if (!TextUtils.isEmpty(provider1))
				listFiter.add(new String[] { "provid", provid });
			if (!TextUtils.isEmpty(noteno1))
				listFiter.add(new String[] { "noteno", noteno1 });
			if (!TextUtils.isEmpty(handno1))
				listFiter.add(new String[] { "handno", handno1 });
			if (!TextUtils.isEmpty(remark1))
				listFiter.add(new String[] { "remark", remark1 });
			if (!TextUtils.isEmpty(housename))
				listFiter.add(new String[] { "houseid", houseId });
			intent = new Intent();
			// The ArrayList is Serializable, so the whole list travels in the result Intent.
			intent.putExtra("listFilter", (Serializable) listFiter);
			SharedPreferences.Editor et = sp.edit();
			et.putString("STARTTIME", starttime);
			et.putString("ENDTIME", endtime);
			et.putString("NOTENO", noteno1);
			et.putString("PROVIDER", provider1);
			et.putString("PROVID", provid);
			et.putString("HANDNO", handno1);
			et.putString("REMARK", remark1);
			et.putString("HOUSEID", houseId);
			et.putString("HOUSENAME", housename);
			// commit writes synchronously, so the values are stored before finish returns control
			// to the caller.
			et.commit();
			setResult(5, intent);
			finish();
			break;
		case R.id.clearBtn_pd_f:
			// Clears every stored key, so the next opening starts empty with today's dates. The
			// ids are nulled so a later search does not carry an old one, but the calendars keep
			// their last picked dates.
			sp.edit().clear().commit();
			noteno.setText("");
			startTime.setText(df.format(new Date()));
			endTime.setText(df.format(new Date()));
			handno.setText("");
			provider.setText("");
			remark.setText("");
			houseNameTxt.setText("");
			provid = null;
			houseId = null;
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This switches on the result code alone: 32 is a supplier and 4 a warehouse. Any other
		// code, such as backing out, changes nothing and never touches data.
		switch (resultCode) {
		case 32:
			Provide provide = (Provide) data.getSerializableExtra("provide");
			provid = provide.getProvid();
			provname = provide.getProvname();
			provider.setText(provname);
			break;
		case 4:
			WareHouse house = (WareHouse) data.getSerializableExtra("store");
			houseName = house.getHousename();
			houseId = house.getHouseid();
			houseNameTxt.setText(houseName);
			break;
		}

	}

	private void datelistener() {
		// Formats the picked date as yyyy-MM-dd with zero padding. DatePicker months are 0-based,
		// so month 2 and day 5 become "-03-05".
		dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datepicker, int year, int mounth,
					int day) {
				startTime.setText(year
						+ "-"
						+ (mounth + 1 > 9 ? (mounth + 1) : "0" + (mounth + 1))
						+ "-" + (day > 9 ? day : ("0" + day)));
				// Stores the pick so the start picker reopens on it rather than on today.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DATE, day);
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datepicker, int year, int mounth,
					int day) {
				endTime.setText(year
						+ "-"
						+ (mounth + 1 > 9 ? (mounth + 1) : "0" + (mounth + 1))
						+ "-" + (day > 9 ? day : ("0" + day)));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DATE, day);
			}
		};
	}
}
