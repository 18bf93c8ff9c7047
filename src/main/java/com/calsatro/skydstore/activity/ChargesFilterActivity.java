/*
 * Lets the user choose a name filter and a status, restores the last choice from the "CHARGES"
 * preferences, and on find saves it back and returns it with result code 7 to ChargesActivity.
 * date holds the status and stays in step with the radio group through onCheckedChanged.
 */
package com.calsatro.skydstore.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calsatro.skydstore.R;

public class ChargesFilterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private EditText cgNameTxt;
	private RadioButton allBtn, useBtn, banBtn;
	private RadioGroup radioGroup;
	private Button clearBtn, findBtn;
	private ImageButton backBtn;
	/**
	 * Status code sent as STAT: 0 for useBtn, 1 for banBtn, 2 for allBtn.
	 */
	private int date;
	private Intent intent;
	private String cgName;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_charges_filter);

		// 解决页面加载时输入法会自动弹出的问题
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		initView();
	}
	
	public void initView() {
		cgNameTxt = (EditText) findViewById(R.id.chargesName_c_f);
		radioGroup = (RadioGroup) findViewById(R.id.radio_c_f);
		findBtn = (Button) findViewById(R.id.findBtn_c_f);
		clearBtn = (Button) findViewById(R.id.delefilterBtn_c_f);
		backBtn = (ImageButton) findViewById(R.id.backBtn_c_f);
		useBtn = (RadioButton) findViewById(R.id.used_c_f);
		banBtn = (RadioButton) findViewById(R.id.banBtn_c_f);
		allBtn = (RadioButton) findViewById(R.id.allBtn_c_f);

		findBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);

		sp = getSharedPreferences("CHARGES", MODE_PRIVATE);// 设置条件sp存储池
		cgName = sp.getString("CHARGENAME", "");
		cgNameTxt.setText(cgName);
		
		// The listener is already registered, so setChecked also runs onCheckedChanged and sets
		// date to the same value; a stored value outside 0 to 2 checks no button and keeps date as
		// stored.
		date = sp.getInt("STAT", 0);
		if (date == 0) {
			useBtn.setChecked(true);
		} else if (date == 1) {
			banBtn.setChecked(true);
		} else if (date == 2) {
			allBtn.setChecked(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == findBtn.getId()) {
			// The name is trimmed before it is saved and returned.
			cgName = cgNameTxt.getText().toString().trim();
			intent = new Intent();
			intent.putExtra("cgname", cgName);
			intent.putExtra("STAT", date);
			
			// Saved so the next opening restores this choice; ChargesActivity clears these
			// preferences when it is left with back.
			SharedPreferences.Editor et = sp.edit();
			et.putInt("STAT", date);
			et.putString("CHARGENAME", cgName);
			et.commit();

			// ChargesActivity handles code 7 under request code 1 by reloading page 1 with this
			// name and status.
			setResult(7, intent);
			finish();
		} else if (v.getId() == R.id.delefilterBtn_c_f){
			// Resets to status 0 through onCheckedChanged and empties the name, but nothing is
			// saved or returned until find is pressed.
			useBtn.setChecked(true);
			cgNameTxt.setText("");
		} else if (v.getId() == R.id.backBtn_c_f) {
			onBackPressed();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == useBtn.getId()) {
			date = 0;
		} else if (checkedId == banBtn.getId()) {
			date = 1;
		} else if (checkedId == allBtn.getId()) {
			date = 2;
		}
	}
}
