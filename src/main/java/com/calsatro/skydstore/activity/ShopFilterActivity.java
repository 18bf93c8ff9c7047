/*
 * Lets the user choose the shop list filter, a house name plus an in-use state "0", "1" or "2"
 * picked with radio buttons. The last values are restored from the "shopfilter" preferences when
 * the screen opens. The query button saves them and returns them to the caller as RESULT_OK
 * extras. The clear button resets the fields and the saved values without closing. ShopActivity
 * clears the same preferences when the user backs out of it.
 */
package com.calsatro.skydstore.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.calsatro.skydstore.R;

/**
 * 类描述：经营地址过滤
 */
public class ShopFilterActivity extends BaseActivity {

	private ImageButton	imgBtn_back;

	private RadioGroup rdg;

	private Button btn_chaxun;
	private Button btn_clear;
	private EditText et_housename;

	private SharedPreferences sp;
	private String nousedfilter;

	public ShopFilterActivity() {
		super();
		// Until a radio button changes it, the filter is "0", the in-use records.
		this.nousedfilter =	"0";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_filter);
		initView();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		imgBtn_back = (ImageButton) findViewById(R.id.im_shop_filter_back);
		rdg = (RadioGroup) findViewById(R.id.shop_filter_rdg);
		et_housename = (EditText) findViewById(R.id.et_stoName2);
		btn_chaxun = (Button) findViewById(R.id.btn_storeChaXun);
		btn_clear = (Button) findViewById(R.id.btn_clearCondition);
		sp = getSharedPreferences("shopfilter", Context.MODE_PRIVATE);
		String housename = sp.getString("housename", "");
		// A missing key gives "0" and selects the in-use button. Any value other than "0" or "1"
		// selects all.
		nousedfilter = sp.getString("nousedfilter", "0");
		et_housename.setText(housename);
		if (nousedfilter.equals("0")) {
			// These checks run before setListener registers RadioListener, so nousedfilter keeps
			// the value read from preferences.
			rdg.check(R.id.rbt_inuse);
		} else if (nousedfilter.equals("1")) {
			rdg.check(R.id.rbt_forbidden);
		} else {
			rdg.check(R.id.rbt_all);
		}
	}


	/**
	 * 注册点击监听
	 */
	public void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_chaxun.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		RadioListener listener = new RadioListener();
		rdg.setOnCheckedChangeListener(listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_shop_filter_back:
			// Leaving without a result gives the caller RESULT_CANCELED, which ShopActivity
			// ignores.
			finish();
			break;
		case R.id.btn_storeChaXun:
			String housename = et_housename.getText().toString();
			Intent it = new Intent();
			it.putExtra("housename", housename);
			it.putExtra("nousedfilter", nousedfilter);
			setResult(RESULT_OK, it);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("housename", housename);
			editor.putString("nousedfilter", nousedfilter);
			editor.commit();
			finish();
			break;
		case R.id.btn_clearCondition:
			et_housename.setText("");
			et_housename.setFocusable(true);
			et_housename.setFocusableInTouchMode(true);
			et_housename.requestFocus();
			// Checking the in-use button fires RadioListener, which resets nousedfilter to "0". No
			// result is sent until the query button is pressed.
			rdg.check(R.id.rbt_inuse);
			sp.edit().clear().commit();
			break;
		}
	}


	/**
	 * 单选按钮监听类
	 */
	class RadioListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each button id maps to the code ShopActivity sends as "noused".
			switch (checkedId) {
			case R.id.rbt_inuse:
				nousedfilter = "0";
				break;
			case R.id.rbt_forbidden:
				nousedfilter = "1";
				break;
			case R.id.rbt_all:
				nousedfilter = "2";
				break;
			}
		}
	}
}
