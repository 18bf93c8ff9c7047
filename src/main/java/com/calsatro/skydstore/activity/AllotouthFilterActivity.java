/*
 * Edits the filter conditions for a list screen and hands them back to the caller. initView
 * restores the last saved conditions from the "allotouthFilter" SharedPreferences. The user then
 * picks the out and in houses and a ware code through helper activities, picks dates with
 * DatePickerDialogs and a state with the radio group. The query button returns the conditions as a
 * list of key/value pairs plus statetag under result code 3, and saves them again. MyTask fetches
 * the server date once at creation; it fills empty dates and is used when the conditions are
 * cleared.
 */
package com.calsatro.skydstore.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class AllotouthFilterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private TextView tv_shopdiaoru, tv_shopdiaochu, tv_title, tv_startDate,
			tv_endDate;
	private ImageButton imgBtn_back, imgBtn_warehelp;
	private EditText et_shangpin;
	private Button btn_chaxun, btn_clear;
	private RelativeLayout re_shopdiaochu, re_shopdiaoru;
	private String accid;
	/**
	 * Ids behind the displayed house names and ware number; they come from helper results or
	 * SharedPreferences, and only the ids are sent with the query.
	 */
	private String wareid, houseid, tohouseid;
	/**
	 * 0 means uncommitted, 1 committed, 2 all, matching the three radio buttons.
	 */
	private int statetag;
	private RadioGroup rdg;
	/**
	 * An empty startDate means no saved filter, which lets MyTask fill both dates; serverDate is
	 * "" until MyTask succeeds and is what the clear button writes into the dates.
	 */
	private String startDate, serverDate;// 默认起始时间
	/**
	 * Set to 1 just before the ware code helper result writes into et_shangpin, so that
	 * afterTextChanged can tell a programmatic change from typing.
	 */
	private int tag;
	private SharedPreferences sp;
	private Calendar calendar;
	private DatePickerDialog dialog;
	private DatePickerDialog.OnDateSetListener dateListener1, dateListener2;
	private Dialog dialog2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allotouth_filter);
		initView();// 初始化视图
		setListener();// 设置监听事件
		getDatePickerlistener();// 数据选择器的时间选择监听事件获得
		// initView must run before MyTask, because onPostExecute reads startDate and the date
		// views; the date listeners must exist before any date view is clicked.
		new MyTask().execute();
	}

	private void initView() {
		calendar = Calendar.getInstance();
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("筛选条件");
		tv_shopdiaochu = (TextView) findViewById(R.id.tv_allotouth_filter_shopName);
		tv_shopdiaoru = (TextView) findViewById(R.id.tv_allotouth_filter_provideName);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_warehelp = (ImageButton) findViewById(R.id.img_allotouth_filter_huohao);
		tv_startDate = (TextView) findViewById(R.id.tv_allotouth_filter_startDate);
		tv_endDate = (TextView) findViewById(R.id.tv_allotouth_filter_endDate);
		et_shangpin = (EditText) findViewById(R.id.et_allotouth_filter_huohao);
		re_shopdiaochu = (RelativeLayout) findViewById(R.id.re_filter_shop_diaochu);
		re_shopdiaoru = (RelativeLayout) findViewById(R.id.re_filter_shop_diaoru);
		btn_chaxun = (Button) findViewById(R.id.btn_allotouth_filter_chaxun);
		btn_clear = (Button) findViewById(R.id.btn_allotouth_filter_clear);
		rdg = (RadioGroup) findViewById(R.id.rdg_filter);

		sp = getSharedPreferences("allotouthFilter", MODE_PRIVATE);
		// 从sp取出数据
		startDate = sp.getString("startdate", "");
		String endDate = sp.getString("enddate", "");
		// 数据用于查询
		wareid = sp.getString("wareid", "");
		String wareno = sp.getString("wareno", "");
		houseid = sp.getString("houseid", "");
		tohouseid = sp.getString("tohouseid", "");
		String housename = sp.getString("housename", "");
		String tohousename = sp.getString("tohousename", "");
		// With no saved value, 2 selects the "all" radio button.
		statetag = sp.getInt("statetag", 2);
		// 给界面赋值
		tv_startDate.setText(startDate);
		tv_endDate.setText(endDate);
		tv_shopdiaochu.setText(housename);
		tv_shopdiaoru.setText(tohousename);
		et_shangpin.setText(wareno);
		if (statetag == 0) {
			rdg.check(R.id.rbt_filter_uncommit);
		} else if (statetag == 1) {
			rdg.check(R.id.rbt_filter_committed);
		} else {
			rdg.check(R.id.rbt_filter_all);
		}

	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_warehelp.setOnClickListener(this);
		re_shopdiaochu.setOnClickListener(this);
		re_shopdiaoru.setOnClickListener(this);
		btn_chaxun.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		// Passing this means BaseActivity must already be a click listener and a text watcher;
		// this class overrides onClick and afterTextChanged from them.
		et_shangpin.addTextChangedListener(this);
		rdg.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.re_filter_shop_diaochu:// 调出店铺
			// Every helper is started with request code 0, so onActivityResult tells the answers
			// apart only by the result code the helper returns.
			Intent it1 = new Intent(this, HouseHelpActivity.class);
			it1.putExtra("shopflag", 1);
			// 权限方式
			it1.putExtra("qxfs", 3);
			it1.putExtra("isVisible", false);
			startActivityForResult(it1, 0);
			break;
		case R.id.re_filter_shop_diaoru:// 调入店铺
			Intent it2 = new Intent(this, HouseHelpActivity.class);
			it2.putExtra("isVisible", false);
			it2.putExtra("shopflag", 2);
			it2.putExtra("qxfs", 0);
			startActivityForResult(it2, 0);
			break;
		// 选择货号
		case R.id.img_allotouth_filter_huohao:
			String wareno = et_shangpin.getText().toString();
			Intent it4 = new Intent(this, WarecodeHelpActivity.class);
			it4.putExtra("wareno", wareno);
			it4.putExtra("isVisible", false);
			startActivityForResult(it4, 0);
			break;
		// 开始日期
		case R.id.tv_allotouth_filter_startDate:
			String startDate = tv_startDate.getText().toString();
			if (TextUtils.isEmpty(startDate)) {
				// Setting the calendar to its own fields keeps whatever it last held, so an empty
				// date opens on the date picked most recently in this screen, or on today if none
				// was picked.
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				// The text must be year-month-day with '-' separators, as the date listeners write
				// it; for example "-03-07" gives Calendar month index 2 and day 7.
				String[] s = startDate.split("\\-");
				int year = Integer.parseInt(s[0]);
				int month = Integer.parseInt(s[1]);
				int day = Integer.parseInt(s[2]);
				calendar.set(year, month - 1, day);
			}
			dialog = new DatePickerDialog(this, dateListener1,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		// 结束日期
		case R.id.tv_allotouth_filter_endDate:
			String endDate = tv_endDate.getText().toString();
			if (TextUtils.isEmpty(endDate)) {
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				String[] s = endDate.split("\\-");
				int year = Integer.parseInt(s[0]);
				int month = Integer.parseInt(s[1]);
				int day = Integer.parseInt(s[2]);
				calendar.set(year, month - 1, day);
			}
			dialog = new DatePickerDialog(this, dateListener2,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;

		case R.id.btn_allotouth_filter_chaxun:
			// 从界面取数据
			String startDate1 = tv_startDate.getText().toString();
			String endDate1 = tv_endDate.getText().toString();
			String houseName1 = tv_shopdiaochu.getText().toString();
			String toHouseName = tv_shopdiaoru.getText().toString();
			// All spaces are removed, not just leading and trailing ones.
			String wareNo = et_shangpin.getText().toString().trim()
					.replace(" ", "");
			// mindate and maxdate are always sent, even when empty; houseid and tohouseid are sent
			// only while a house name is shown, and wareid and wareno only when they are
			// non-empty.
			List<String[]> listFiter = new ArrayList<String[]>();
			listFiter.add(new String[] { "mindate", startDate1 });
			listFiter.add(new String[] { "maxdate", endDate1 });
			if (!TextUtils.isEmpty(houseName1)) {
				listFiter.add(new String[] { "houseid", houseid });
			}
			if (!TextUtils.isEmpty(toHouseName)) {
				listFiter.add(new String[] { "tohouseid", tohouseid });
			}
			if (!TextUtils.isEmpty(wareid)) {
				listFiter.add(new String[] { "wareid", wareid });
			}
			if (!TextUtils.isEmpty(wareNo)) {
				listFiter.add(new String[] { "wareno", wareNo });
			}
			Intent it3 = new Intent();
			it3.putExtra("listFilter", (Serializable) listFiter);
			it3.putExtra("statetag", statetag);
			// The caller reads result code 3 as "filter chosen" and takes listFilter and statetag
			// from the extras.
			setResult(3, it3);// 筛选的result码3
			// 记录筛选条件到sp
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("startdate", startDate1);
			editor.putString("enddate", endDate1);
			editor.putString("houseid", houseid);
			editor.putString("housename", houseName1);
			editor.putString("tohouseid", tohouseid);
			editor.putString("tohousename", toHouseName);
			editor.putString("wareid", wareid);
			editor.putString("wareno", wareNo);
			editor.putInt("statetag", statetag);
			// commit writes synchronously, so the conditions are stored before finish() closes the
			// screen.
			editor.commit();

			finish();
			break;
		case R.id.btn_allotouth_filter_clear:
			// 清空wareid，houseid, tohouseid
			wareid = null;
			houseid = null;
			tohouseid = null;
			// 清空sp文件
			sp.edit().clear().commit();
			// 给控件赋值,重置界面
			tv_startDate.setText(serverDate);// 开始时间设为当天时间
			tv_endDate.setText(serverDate);// 结束时间设为当天
			tv_shopdiaochu.setText("");// 清空调出店铺
			tv_shopdiaoru.setText("");// 清空调入店铺
			// This setText triggers afterTextChanged with tag 0, which sets wareid to "" right
			// after it was set to null above.
			et_shangpin.setText("");// 把商品货号设置为空
			// If "all" was not already checked, this fires onCheckedChanged, which sets statetag
			// back to 2.
			rdg.check(R.id.rbt_filter_all);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbt_filter_uncommit:
			statetag = 0;
			break;
		case R.id.rbt_filter_committed:
			statetag = 1;
			break;
		case R.id.rbt_filter_all:
			statetag = 2;
			break;
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		// Any edit the user types drops the selected ware id, so a hand-typed number is sent only
		// as wareno; an edit made by the helper result only consumes the flag.
		if (tag == 0) {
			// 如果不是通过商品helpActivity选择货号的，wareid置空
			wareid = "";
		} else {
			tag = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by resultCode, not requestCode; 4 is the out house, 8 the in house
		// and 1 the ware code, each carrying a Serializable extra.
		switch (resultCode) {
		case 4:// 调出店铺
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			String houseName = store.getHousename();
			tv_shopdiaochu.setText(houseName);
			houseid = store.getHouseid();
			// The name is shown even when the id is empty; the toast asks the user to pick again.
			if (TextUtils.isEmpty(houseid)) {
				Toast.makeText(this, "获取调出店铺失败,请重新选择店铺", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case 8:// 调入店铺
			WareHouse stores = (WareHouse) data.getSerializableExtra("store");
			String toHousename = stores.getHousename();
			tv_shopdiaoru.setText(toHousename);
			tohouseid = stores.getHouseid();
			if (TextUtils.isEmpty(tohouseid)) {
				Toast.makeText(this, "获取调入店铺失败,请重新选择店铺", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case 1:// warecode
			// tag goes up before setText so the text watcher resets it instead of clearing wareid;
			// wareid is assigned after the text change, so the helper's id is what remains.
			tag = 1;
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_shangpin.setText(warecode.getWareno());
			wareid = warecode.getWareId();
			break;
		}

	}

	/**
	 * Fetches the server date on a background thread; showProgressBar opens the loading dialog,
	 * and onPostExecute closes it and applies the date.
	 */
	class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// showProgressBar posts its work to the UI thread, so calling it from doInBackground
			// is allowed.
			showProgressBar();
			// 获取服务器时间
			String url = Constants.HOST_NEW_JAVA + "action=serverdate";
			try {
				URI uri = URI.create(url);
				String result = HttpUtils.get(uri);
				// The response must be a JSON object with a SERVERDATE string; an empty value
				// shows a toast, and the method falls through to return null.
				String date = new JSONObject(result).getString("SERVERDATE");
				if (!TextUtils.isEmpty(date)) {
					return date;
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"获取服务器时间出现问题", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (final Exception e) {
				// Any network or JSON failure lands here, shows a network toast and also ends with
				// null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// dialog2 is set to null after dismissing so a later check does not close it twice.
			if (dialog2 != null && dialog2.isShowing()) {
				dialog2.dismiss();
				dialog2 = null;
			}
			if (result == null) {
				// Without a server date, clearing the conditions leaves both date views empty.
				serverDate = "";
			} else {
				serverDate = result;
				// Dates are filled only when nothing was restored, so a saved filter is never
				// overwritten by today's date.
				if (TextUtils.isEmpty(startDate)) {
					tv_startDate.setText(result);// 开始时间设为当天时间
					tv_endDate.setText(result);// 结束时间设为当天
				}
			}
		}

	}

	/** 显示自定义进度条 **/
	public void showProgressBar() {
		// Dialogs must be created and shown on the UI thread; the dialog is stored in dialog2 so
		// onPostExecute can dismiss it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog2 = LoadingDialog.getLoadingDialog(AllotouthFilterActivity.this);
				dialog2.show();
			}
		});
	}

	/**
	 * 数据选择器的时间选择监听事件获得
	 */
	private void getDatePickerlistener() {
		// DatePicker months are zero-based, so 1 is added, and month and day are zero-padded to
		// two digits; monthOfYear 2 and day 7 give "-03-07", the format that onClick parses.
		dateListener1 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				tv_startDate.setText(year
						+ "-"
						+ ((monthOfYear + 1 > 9) ? monthOfYear + 1
								: ("0" + (monthOfYear + 1)))
						+ "-"
						+ ((dayOfMonth > 9) ? dayOfMonth : ("0" + dayOfMonth)));
			}
		};
		// Same formatting as the start date, written into the end-date view.
		dateListener2 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				tv_endDate.setText(year
						+ "-"
						+ ((monthOfYear + 1 > 9) ? monthOfYear + 1
								: ("0" + (monthOfYear + 1)))
						+ "-"
						+ ((dayOfMonth > 9) ? dayOfMonth : ("0" + dayOfMonth)));
			}
		};
	}
}
