/*
 * Lets the user pick a name and an in-use status to filter the sale type list, and remembers the
 * last choice. On open the fields are restored from the SALECODE preferences. Select returns
 * result code 7 with SALENAME and NOUSED, which SalecodeActivity uses to reload in filter mode,
 * and saves both back. Clear wipes the preferences and resets the fields without closing;
 * SalecodeActivity clears the same preferences when its back button is pressed.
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
import android.widget.TextView;

import com.calsatro.skydstore.R;

public class SalecodeFilterActivity extends BaseActivity {
	private TextView title;
	private EditText nameTxt;
	private ImageButton backBtn;
	private Button selectBtn, clearBtn;
	private RadioGroup rbfilter;
	private RadioButton useBtn, banBtn, allBtn;
	private String salename;
	/**
	 * Current status choice, restored from preferences and then kept by MyCheck.
	 */
	private int noused = 0;
	private Intent intent;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salecode_filter);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("筛选条件");
		nameTxt = (EditText) findViewById(R.id.et_salename_sc_f);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		rbfilter = (RadioGroup) findViewById(R.id.rb_sc_f);
		selectBtn = (Button) findViewById(R.id.Btn_select_sc_f);
		clearBtn = (Button) findViewById(R.id.Btn_clear_sc_f);
		useBtn = (RadioButton) findViewById(R.id.rb_use_sc_f);
		banBtn = (RadioButton) findViewById(R.id.rb_ban_sc_f);
		allBtn = (RadioButton) findViewById(R.id.rb_all_sc_f);
		sp = getSharedPreferences("SALECODE", MODE_PRIVATE);
		nameTxt.setText(sp.getString("SALENAME", ""));
		noused = sp.getInt("NOUSED", 0);
		// Any stored value other than 0 or 1 selects the all button.
		if (noused == 0) {
			useBtn.setChecked(true);
		} else if (noused == 1){
			banBtn.setChecked(true);
		} else {
			allBtn.setChecked(true);
		}

		backBtn.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		// The listener is attached after the restored check, so restoring does not run MyCheck;
		// noused already holds the stored value.
		rbfilter.setOnCheckedChangeListener(new MyCheck());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			// Closing without setResult gives the caller a cancel result, which its result switch
			// ignores.
			onBackPressed();
			break;
		case R.id.Btn_select_sc_f:
			salename = nameTxt.getText().toString().trim();
			String strURI = "";
			// strURI becomes "&salename=<name>" only for a non-empty name, so "abc" gives
			// "&salename=abc" and no name gives an empty string.
			if (!(salename.equals(""))) {
				strURI = strURI + "&salename=" + salename;
			}
			strURI = strURI.trim();
			intent = new Intent();
			intent.putExtra("STRURI", strURI);
			intent.putExtra("SALENAME", salename);
			intent.putExtra("NOUSED", noused);
			// The result is set before finish so the list screen receives code 7 with these
			// extras.
			setResult(7, intent);
			SharedPreferences.Editor et = sp.edit();
			et.putString("SALENAME", salename);
			et.putInt("NOUSED", noused);
			et.commit();
			finish();
			break;
		case R.id.Btn_clear_sc_f:
			sp.edit().clear().commit();
			nameTxt.setText("");
			// Checking the in-use button runs MyCheck when the selection changes, setting noused
			// back to 0; nothing is returned until Select is pressed.
			useBtn.setChecked(true);
			break;
		default:
			break;
		}
	}

	// 0 = in use, 1 = disabled, 2 = all
	private class MyCheck implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedid) {
			if (checkedid == useBtn.getId()) {
				noused = 0;
			} else if (checkedid == banBtn.getId()) {
				noused = 1;
			} else if (checkedid == allBtn.getId()) {
				noused = 2;
			}
		}
	}
}
