/*
 * Lets the user set filters for a guest type list: a name and a status choice stored as "0", "1"
 * or "2". The last choices are kept in the "GUESTTYPE" preferences and loaded back into the form
 * on open. The find button returns them with result code 7 as "VTNAME" and "DATE" and saves them;
 * the clear button wipes the saved values and resets the form.
 */
package com.calsatro.skydstore.activity;

import android.content.Context;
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

public class GuestTypeFilterActivity extends BaseActivity {

	private EditText vtNameTxt;
	private RadioGroup radioGroup;
	private RadioButton useBtn;
	private RadioButton banBtn;
	private RadioButton allBtn;
	/**
	 * Status code sent back as "DATE": "0" for the used button, "1" for the banned button, "2" for
	 * all; kept in step by MyCheck.
	 */
	private String date = "0";
	private Button findBtn;
	private Button clearBtn;
	private ImageButton backBtn;
	private Intent intent;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guesttype_filter);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 关闭软件盘
		initView();
	}

	public void initView() {
		vtNameTxt = (EditText) findViewById(R.id.gtName_gt_f);
		radioGroup = (RadioGroup) findViewById(R.id.radio_gt_f);
		findBtn = (Button) findViewById(R.id.selectBtn_gt_f);
		clearBtn = (Button) findViewById(R.id.clearBtn_gt_f);
		backBtn = (ImageButton) findViewById(R.id.backBtn_gt_f);
		useBtn = (RadioButton) findViewById(R.id.used_gt_f);
		banBtn = (RadioButton) findViewById(R.id.banBtn_gt_f);
		allBtn = (RadioButton) findViewById(R.id.allBtn_gt_f);
		sp = getSharedPreferences("GUESTTYPE", Context.MODE_PRIVATE);
		vtNameTxt.setText(sp.getString("VTNAME", ""));
		// If the stored value is not 0, 1 or 2, no button is checked and date keeps that stored
		// value.
		date = sp.getString("NOUSED", "0");
		if (date.equals("0")) {
			useBtn.setChecked(true);
		} else if (date.equals("1")) {
			banBtn.setChecked(true);
		} else if (date.equals("2")) {
			allBtn.setChecked(true);
		}
		findBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		// Attached after the initial setChecked, so loading saved values does not go through
		// MyCheck; date already holds the stored value.
		radioGroup.setOnCheckedChangeListener(new MyCheck());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.selectBtn_gt_f) {
			// Removes every space, not just the ends, e.g. " a b " becomes "ab".
			String vtname = vtNameTxt.getText().toString().trim().replace(" ", "");
			intent = new Intent();
			intent.putExtra("VTNAME", vtname);
			intent.putExtra("DATE", date);
			setResult(7, intent);
			SharedPreferences sp = getSharedPreferences("GUESTTYPE",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("VTNAME", vtname);
			editor.putString("NOUSED", date);
			editor.commit();
			finish();
		} else if (v.getId() == R.id.clearBtn_gt_f) {
			// Checking useBtn goes through MyCheck, which sets date back to "0", matching the
			// cleared preferences' default.
			sp.edit().clear().commit();
			useBtn.setChecked(true);
			vtNameTxt.setText("");
		} else if (v.getId() == R.id.backBtn_gt_f) {
			this.onBackPressed();
		}
	}

	public class MyCheck implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == useBtn.getId()) {
				date = "0";
			} else if (checkedId == banBtn.getId()) {
				date = "1";
			} else if (checkedId == allBtn.getId()) {
				date = "2";
			}
		}

	}
}
