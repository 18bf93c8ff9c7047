/*
 * Filters settlement methods. It restores the last name, code and status filters from the "PAYWAY"
 * preferences and lets the user edit them. Find stores the filters back and returns them to the
 * caller with result code 7. The status is kept in date, which MyCheck updates whenever the radio
 * selection changes.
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

/**
 * 结算方式界面 筛选
 * 
 * 
 */
public class PayWayFilterActivity extends BaseActivity  {
	private EditText paynoTxt, paynameTxt;// 代号，名称
	private Button findBtn, clearBtn;// 查找，重置
	private ImageButton backBtn;// 返回
	private RadioButton useBtn, banBtn, allBtn;// 正常，禁用，全部
	private RadioGroup radioGroup;
	/**
	 * Status filter: 0 normal, 1 disabled, 2 all, following the radio buttons.
	 */
	private int date;
	private Intent intent;
	private SharedPreferences sp;
	private String payname, payno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置当前 activity 主窗口的布局。
		setContentView(R.layout.activity_payway_filter);
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();

	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		paynoTxt = (EditText) findViewById(R.id.payno_pw_f);// 代号
		paynameTxt = (EditText) findViewById(R.id.payname_pw_f);// 名称
		radioGroup = (RadioGroup) findViewById(R.id.radio_pw_f);// 状态的分组
		findBtn = (Button) findViewById(R.id.findBtn_pw_f);// 查找
		clearBtn = (Button) findViewById(R.id.delefilterBtn_pw_f);// 重置
		backBtn = (ImageButton) findViewById(R.id.backBtn_pw_f);// 返回;
		useBtn = (RadioButton) findViewById(R.id.used_pw_f);// 正常
		banBtn = (RadioButton) findViewById(R.id.banBtn_pw_f);// 禁用
		allBtn = (RadioButton) findViewById(R.id.allBtn_pw_f);// 全部
		// 创建SharedPreferences
		sp = getSharedPreferences("PAYWAY", Context.MODE_PRIVATE);
		// 取出当前为结算方式 名称的筛选内容 有的话就写到名称,无的话就显示空字符串
		payname = sp.getString("PAYNAME", "");
		paynameTxt.setText(payname);
		// 取出当前为结算方式 代号的筛选内容 有的话就写到代号,无的话就显示空字符串
		payno = sp.getString("PAYNO", "");
		paynoTxt.setText(payno);
		// 取出当前为结算方式 状态的筛选内容
		date = sp.getInt("DATE", 0);
		// The listener is attached later, so these calls do not run MyCheck; date already holds
		// the stored value.
		if (date == 0) {
			useBtn.setChecked(true);
		} else if (date == 1) {
			banBtn.setChecked(true);
		} else if (date == 2) {
			allBtn.setChecked(true);
		}

		findBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		radioGroup.setOnCheckedChangeListener(new MyCheck());

	}

	/**
	 * 结算方式界面 筛选 界面点击事件的监听
	 * 
	 * @param 界面点击对象 v
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == backBtn.getId()) {// 返回
			onBackPressed();
		} else if (v.getId() == findBtn.getId()) {// 查找
			// 为了方便下一次进入该页面时显示已有的查找条件
			payname = paynameTxt.getText().toString().trim();
			payno = paynoTxt.getText().toString().trim();
			// 创建intent
			intent = new Intent();
			// 写入代号，名称
			intent.putExtra("payname", payname);
			intent.putExtra("payno", payno);

			// The caller reads the status under "STAT".
			intent.putExtra("STAT", date);
			// 将数据存入KEY
			SharedPreferences.Editor et = sp.edit();
			et.putString("PAYNAME", payname);
			et.putString("PAYNO", payno);
			et.putInt("DATE", date);
			// commit writes synchronously, so the filters are stored before the screen finishes.
			et.commit();
			// 设置结果码为7并返回
			setResult(7, intent);
			// finsh掉当前的activity
			finish();
		} else if (v.getId() == clearBtn.getId()) {// 重置
			paynameTxt.setText("");
			paynoTxt.setText("");
			// If another status was checked, this runs MyCheck and resets date to 0. Nothing is
			// stored until Find is pressed.
			useBtn.setChecked(true);

		}

	}

	/**
	 * 状态 筛选数据
	 * 
	 */
	class MyCheck implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedid) {
			// Maps the checked button to the status code stored in date.
			if (checkedid == useBtn.getId()) {// 正常 0
				date = 0;
			} else if (checkedid == banBtn.getId()) {// 禁用 1
				date = 1;
			} else if (checkedid == allBtn.getId()) {// 全部 2
				date = 2;
			}
		}
	}
}
