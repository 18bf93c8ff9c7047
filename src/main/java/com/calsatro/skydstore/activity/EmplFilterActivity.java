/*
 * Lets the user build an employee search filter, hands it back to the calling screen as string
 * extras and saves it in the "emplfilter" preferences so the next visit starts with the same
 * values. initView fills the form from those preferences, then setListener attaches the listeners,
 * so the restoring radio checks do not reach onCheckedChanged. Radio changes, the level dialog and
 * the warehouse picker's result each update fields, and search reads those fields rather than the
 * widgets. Clear resets the form and wipes the saved preferences but stays open.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareHouse;

public class EmplFilterActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private ImageButton imgBtn_back, imgBtn_levelid;
	private Button btn_search, btn_clear;
	private TextView tv_levelid, tv_belongHousename;
	private RelativeLayout re_belongHouse;
	private EditText et_epname, et_epno, et_mobile;
	private RadioGroup rdg, rdg2;
	private String[] data;
	private SharedPreferences sp;
	private String levelid_name;

	/**
	 * Warehouse id from the picker result; the picker shows only the name, so the id is kept
	 * separately.
	 */
	private String houseid;
	/**
	 * Status filter: "0" in use, "1" forbidden, "2" all.
	 */
	private String nousedfilter;
	/**
	 * Login filter: "1" allowed, "0" forbidden, "2" all.
	 */
	private String loginid;
	/**
	 * Level code: 0 means no level chosen; otherwise it is the dialog item's index plus one.
	 */
	private int levelid_code;
	/**
	 * Pending level code while the dialog is open; it moves to levelid_code only on confirm.
	 */
	private int position_chioce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empl_filter);
		initView();
		setListener();
	}

	private void initView() {
		imgBtn_levelid = (ImageButton) findViewById(R.id.img_empl_filter_levelname);
		imgBtn_back = (ImageButton) findViewById(R.id.im_empl_filter_back);
		btn_search = (Button) findViewById(R.id.btn_emp_filter_chaxun);
		btn_clear = (Button) findViewById(R.id.btn_empl_filter_clear);
		tv_levelid = (TextView) findViewById(R.id.tv_empl_filter_levelname);
		re_belongHouse = (RelativeLayout) findViewById(R.id.re_empl_filter__house);
		tv_belongHousename = (TextView) findViewById(R.id.tv_empl_filter__house);
		et_epname = (EditText) findViewById(R.id.et_empl_filter_epname);
		et_epno = (EditText) findViewById(R.id.et_empl_filter_epno);
		et_mobile = (EditText) findViewById(R.id.et_empl_filter_mobile);
		rdg = (RadioGroup) findViewById(R.id.empl_filter_rdg);
		rdg2 = (RadioGroup) findViewById(R.id.empl_filter_rdg_login);
		sp = getSharedPreferences("emplfilter", Context.MODE_PRIVATE);
		String emplname = sp.getString("emplname", "");
		String emplno = sp.getString("emplno", "");
		String mobile = sp.getString("mobile", "");
		houseid = sp.getString("houseid", "");
		String housename = sp.getString("housename", "");
		// With no saved filter, status defaults to "0" (in use) while login defaults to "2" (all).
		nousedfilter = sp.getString("nousedfilter", "0");
		loginid = sp.getString("loginid", "2");
		et_epname.setText(emplname);
		et_epno.setText(emplno);
		et_mobile.setText(mobile);
		tv_belongHousename.setText(housename);

		// Any stored value other than "0" or "1" selects "all", matching the "2" that
		// onCheckedChanged writes.
		if (nousedfilter.equals("0")) {
			rdg.check(R.id.rbt_empl_filter_inuse);
		} else if (nousedfilter.equals("1")) {
			rdg.check(R.id.rbt_empl_filter_forbidden);
		} else {
			rdg.check(R.id.rbt_empl_filter_all);
		}
		
		if (loginid.equals("0")) {
			rdg2.check(R.id.rbt_empl_filter_login_forbidden);
		} else if (loginid.equals("1")) {
			rdg2.check(R.id.rbt_empl_filter_login_allow);
		} else {
			rdg2.check(R.id.rbt_empl_filter_login_all);
		}
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		imgBtn_levelid.setOnClickListener(this);
		rdg.setOnCheckedChangeListener(this);
		rdg2.setOnCheckedChangeListener(this);
		re_belongHouse.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_empl_filter_back:
			finish();
			break;
		case R.id.re_empl_filter__house:
			Intent intent = new Intent(this, HouseHelpActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.img_empl_filter_levelname:
			choice();
			break;
		case R.id.btn_emp_filter_chaxun:
			String emplname = et_epname.getText().toString();
			String emplno = et_epno.getText().toString();
			String mobile = et_mobile.getText().toString();
			String housename = tv_belongHousename.getText().toString();
			Intent it = new Intent();
			it.putExtra("emplname", emplname);
			it.putExtra("emplno", emplno);
			it.putExtra("mobile", mobile);
			it.putExtra("houseid", houseid);
			// The int code becomes a string, so no level is sent as "0".
			it.putExtra("levelid", levelid_code + "");
			it.putExtra("nousedfilter", nousedfilter);
			it.putExtra("loginid", loginid);
			setResult(RESULT_OK, it);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("emplname", emplname);
			editor.putString("emplno", emplno);
			editor.putString("mobile", mobile);
			editor.putString("houseid", houseid);
			editor.putString("loginid", loginid);
			// The displayed house name is saved too, because initView restores the label from it
			// rather than looking it up by id.
			editor.putString("housename", housename);
			editor.putString("levelid", levelid_code + "");
			editor.putString("nousedfilter", nousedfilter);
			// commit writes synchronously, so the values are stored before finish returns to the
			// caller.
			editor.commit();
			finish();
			break;
		case R.id.btn_empl_filter_clear:
			nousedfilter = "2";
			loginid = "2";
			et_epname.setText("");
			et_epno.setText("");
			et_mobile.setText("");
			tv_belongHousename.setText("");
			tv_levelid.setText("");
			levelid_code = 0;
			et_epname.setFocusable(true);
			et_epname.setFocusableInTouchMode(true);
			et_epname.requestFocus();
			// Clearing empties the preferences, so reopening without a search restores status "0"
			// (in use), not the "all" shown here.
			sp.edit().clear().commit();
			houseid = null;
			// These checks fire onCheckedChanged, which writes the same "2" values set above.
			rdg.check(R.id.rbt_empl_filter_all);
			rdg2.check(R.id.rbt_empl_filter_login_all);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One listener serves both groups; any group other than the status group is treated as the
		// login group.
		if (group.getId() == rdg.getId()) {
			switch (checkedId) {
			case R.id.rbt_empl_filter_inuse:
				nousedfilter = "0";
				break;
			case R.id.rbt_empl_filter_forbidden:
				nousedfilter = "1";
				break;
			case R.id.rbt_empl_filter_all:
				nousedfilter = "2";
				break;
			}
		} else {
			switch (checkedId) {
			case R.id.rbt_empl_filter_login_allow:
				loginid = "1";
				break;
			case R.id.rbt_empl_filter_login_forbidden:
				loginid = "0";
				break;
			case R.id.rbt_empl_filter_login_all:
				loginid = "2";
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 4 from the warehouse picker is handled; any other code, including a
		// cancel, leaves the current house unchanged.
		switch (resultCode) {
		case 4:
			// The result must carry a WareHouse under "store"; the request code is not checked.
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			tv_belongHousename.setText(store.getHousename());
			houseid = store.getHouseid();
			break;
		}
	}

	private void choice() {
		data = getResources().getStringArray(R.array.attribute_item);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Snapshot the current label and code, so confirming without a tap keeps them unchanged.
		levelid_name = tv_levelid.getText().toString();
		position_chioce = levelid_code;
		// -1 preselects no item, even when a level is already chosen.
		builder.setSingleChoiceItems(data, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						levelid_name = data[position].toString();
						// Codes are 1-based so 0 can mean none: tapping the third item gives 3.
						position_chioce = position + 1;
					}
				});
		// Back and outside taps cannot dismiss the dialog; only its buttons can.
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_levelid.setText(levelid_name);
						// The code changes only on confirm; confirming without tapping an item
						// keeps the shown level and its code.
						levelid_code = position_chioce;
					}
				});
		// Cancel just dismisses the dialog; the pending name and code are dropped, and the next
		// choice() call takes a fresh snapshot.
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
}
