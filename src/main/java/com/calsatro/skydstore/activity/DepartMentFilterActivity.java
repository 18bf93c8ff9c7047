/*
 * Lets the user edit a department-name filter and a usage-status choice, both restored from the
 * "DEPARTMENT" preferences when the screen opens. The MyCheck radio listener keeps noused in step
 * with the checked button. The select button returns the name and status to the caller with result
 * code 7 and saves them back. The clear button wipes the stored preferences and resets the form to
 * the all-status choice.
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
import android.widget.TextView;

import com.calsatro.skydstore.R;

/**
 * @type Java类
 * @Description:部门档案筛选
 */
public class DepartMentFilterActivity extends BaseActivity {

	private TextView title, classTxt;
	private ImageButton backBtn;
	private EditText nameTxt;
	private Button selectBtn, clearBtn;
	private RadioGroup rbfilter;// 使用状态：0 使用，1 禁用，2 全部
	private RadioButton useBtn, banBtn, allBtn;
	private SharedPreferences sp;
	private String salename;
	/**
	 * Usage status as sent back: 0 use, 1 ban, 2 all; defaults to 0 when nothing has been stored.
	 */
	private int noused = 0;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salecode_filter);
		// The keyboard starts hidden even though the name field is editable.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("筛选条件");

		classTxt = (TextView) findViewById(R.id.textView7);
		classTxt.setText("部门名称");

		nameTxt = (EditText) findViewById(R.id.et_salename_sc_f);

		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		
		rbfilter = (RadioGroup) findViewById(R.id.rb_sc_f);
		selectBtn = (Button) findViewById(R.id.Btn_select_sc_f);
		clearBtn = (Button) findViewById(R.id.Btn_clear_sc_f);
		useBtn = (RadioButton) findViewById(R.id.rb_use_sc_f);
		banBtn = (RadioButton) findViewById(R.id.rb_ban_sc_f);
		allBtn = (RadioButton) findViewById(R.id.rb_all_sc_f);

		sp = getSharedPreferences("DEPARTMENT", Context.MODE_PRIVATE);

		nameTxt.setText(sp.getString("DPTNAME", ""));
		noused = sp.getInt("NOUSED", 0);
		
		// Any stored value other than 0 or 1 falls through to the all button.
		if(noused==0){
			useBtn.setChecked(true);
		}else if(noused==1){
			banBtn.setChecked(true);
		}else{
			allBtn.setChecked(true);
		}

		backBtn.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		// The listener is attached after the initial setChecked call, so restoring the saved state
		// does not go through MyCheck; noused already holds the stored value.
		rbfilter.setOnCheckedChangeListener(new MyCheck());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.Btn_select_sc_f:
			salename = nameTxt.getText().toString().trim();
			intent = new Intent();
			intent.putExtra("NOUSED", noused);
			intent.putExtra("DPTNAME", salename);
			// The caller reads the NOUSED and DPTNAME extras under result code 7.
			setResult(7, intent);
			sp = getSharedPreferences("DEPARTMENT", Context.MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();
			et.putString("DPTNAME", salename);
			et.putInt("NOUSED", noused);
			// commit writes synchronously, so the saved filter is in place before finish and is
			// restored the next time the screen opens.
			et.commit();
			finish();
			break;
		case R.id.Btn_clear_sc_f:
			// Both keys are removed, so if the user leaves without pressing select, the next
			// opening shows an empty name and noused 0.
			sp.edit().clear().commit();
			nameTxt.setText("");
			// Checking this button also fires MyCheck, which sets noused to 2 as well.
			allBtn.setChecked(true);
			noused = 2;
			break;

		default:
			break;
		}
	}

	private class MyCheck implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedid) {
			// Ids are compared against the three buttons; an unknown id leaves noused unchanged.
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
