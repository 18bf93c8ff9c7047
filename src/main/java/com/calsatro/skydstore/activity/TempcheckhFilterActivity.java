/*
 * Collects filter criteria for a query and hands them back to the calling screen. Criteria saved
 * from the last search are restored from the private preferences "tempcheckhFilter". The user
 * picks dates, a warehouse and a ware code, the last two through helper screens. On search it
 * returns name/value pairs plus a state flag with result code 3, then saves them back. onCreate
 * builds the views, wires the listeners and date callbacks, then starts MyTask, which fetches the
 * server date as the default range when no start date was saved.
 */
package com.calsatro.skydstore.activity;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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

public class TempcheckhFilterActivity extends BaseActivity implements
		OnCheckedChangeListener {
	private EditText et_shangpin;
	private EditText et_handno;
	private EditText et_remark;

	private LinearLayout llyt_remark;

	private TextView tv_startDate;
	private TextView tv_endDate;
	private TextView tv_shop;
	private TextView tv_provide;
	private TextView tv_title;

	private ImageButton imgBtn_back;
	private ImageButton imgBtn_warehelp;

	private Button btn_chaxun;
	private Button btn_clear;

	private SharedPreferences sp;
	private Calendar calendar;

	/**
	 * Restored start date; MyTask checks it to decide whether the server date may overwrite both
	 * date fields.
	 */
	private String startDate;
	/**
	 * Id of the chosen ware code, kept apart from the visible ware number; it is cleared whenever
	 * the number is edited by hand.
	 */
	private String wareid;
	/**
	 * Server date from MyTask, or "" if the fetch failed; the clear button writes it into both
	 * date fields.
	 */
	private String serverDate;
	/**
	 * Set to 1 just before a picked ware number is written into the text box, so afterTextChanged
	 * skips clearing wareid exactly once.
	 */
	private int tag;
	/**
	 * Loading dialog shown while MyTask runs; created lazily on the UI thread and set back to null
	 * when dismissed.
	 */
	private Dialog dialog2;

	private DatePickerDialog dialog;
	private OnDateSetListener dateListener1;
	private OnDateSetListener dateListener2;

	private String houseid;

	private RelativeLayout re_shop;
	private RelativeLayout re_provide;

	private RadioGroup rdg;
	/**
	 * Query state from the radio group: 0 uncommitted, 1 committed, 2 all; the default is 2.
	 */
	private int statetag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh_filter);
		initView();
		setListener();
		getDatePickerlistener();
		new MyTask().execute();
	}

	private void initView() {
		calendar = Calendar.getInstance();

		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("筛选条件");

		tv_shop = (TextView) findViewById(R.id.tv_wareinh_filter_shopName);
		tv_provide = (TextView) findViewById(R.id.tv_wareinh_filter_provideName);

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_warehelp = (ImageButton) findViewById(R.id.img_filter_huohao);

		tv_startDate = (TextView) findViewById(R.id.tv_wareinh_filter_startDate);
		tv_endDate = (TextView) findViewById(R.id.tv_wareinh_filter_endDate);
		et_handno = (EditText) findViewById(R.id.et_wareinh_filter_zibianhao);
		et_shangpin = (EditText) findViewById(R.id.et_filter_huohao);

		re_shop = (RelativeLayout) findViewById(R.id.re_filter_house);
		re_provide = (RelativeLayout) findViewById(R.id.re_filter_provide);
		re_provide.setVisibility(View.GONE);

		btn_chaxun = (Button) findViewById(R.id.btn_wareinhfilter_chaxun);
		btn_clear = (Button) findViewById(R.id.btn_wareinhfilter_clear);

		llyt_remark = (LinearLayout) findViewById(R.id.llyt_wareinh_filter_remark);
		et_remark = (EditText) findViewById(R.id.et_wareinh_filter_remark);
		llyt_remark.setVisibility(View.VISIBLE);// 显示备注框

		rdg = (RadioGroup) findViewById(R.id.rdg_filter);

		sp = getSharedPreferences("tempcheckhFilter", Context.MODE_PRIVATE);// 保存之前的查询条件，上次查询条件
																			// 初始化

		startDate = sp.getString("startdate", "");
		String endDate = sp.getString("enddate", "");
		String handno = sp.getString("handno", "");
		wareid = sp.getString("wareid", "");
		String wareno = sp.getString("wareno", "");
		houseid = sp.getString("houseid", "");
		String housename = sp.getString("housename", "");
		String remark = sp.getString("remark", "");
		statetag = sp.getInt("statetag", 2);

		tv_startDate.setText(startDate);
		tv_endDate.setText(endDate);
		tv_shop.setText(housename);
		et_handno.setText(handno);
		et_shangpin.setText(wareno);
		et_remark.setText(remark);
		// Any stored value other than 0 or 1 falls through to the "all" button.
		if (statetag == 0) {
			rdg.check(R.id.rbt_filter_uncommit);
		} else if (statetag == 1) {
			rdg.check(R.id.rbt_filter_committed);
		} else {
			rdg.check(R.id.rbt_filter_all);
		}

	}

	/**
	 * The activity itself is registered as click listener and text watcher, so every click goes
	 * through onClick and edits to the ware number reach afterTextChanged.
	 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_warehelp.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		btn_chaxun.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		et_shangpin.addTextChangedListener(this);

		rdg.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.tv_wareinh_filter_startDate:
			String startDate = tv_startDate.getText().toString();
			if (TextUtils.isEmpty(startDate)) {
				// With an empty field the calendar is set to its own fields and keeps whatever
				// date it last held, which is the creation time at first.
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE));
			} else {
				// Expects "yyyy-MM-dd"; month - 1 turns it into Calendar's zero-based month, so
				// "-03-05" opens the picker on month index 2, day 5.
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
		case R.id.tv_wareinh_filter_endDate:
			String endDate = tv_endDate.getText().toString();
			if (TextUtils.isEmpty(endDate)) {
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE));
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
		case R.id.re_filter_house:
			Intent it1 = new Intent(this, HouseHelpActivity.class);
			it1.putExtra("qxfs", 3);
			it1.putExtra("isVisible", false);
			startActivityForResult(it1, 0);
			break;
		case R.id.img_filter_huohao:
			String wareno4 = et_shangpin.getText().toString();
			Intent it4 = new Intent(this, WarecodeHelpActivity.class);
			it4.putExtra("wareno", wareno4);
			startActivityForResult(it4, 0);
			break;
		case R.id.btn_wareinhfilter_chaxun:
			startDate = tv_startDate.getText().toString();
			String endDate1 = tv_endDate.getText().toString();
			String handno = et_handno.getText().toString();

			String wareno = et_shangpin.getText().toString();
			String housename = tv_shop.getText().toString();
			String remark = et_remark.getText().toString();

			List<String[]> listFiter = new ArrayList<String[]>();
			// Both date bounds are always sent, even when empty. The other criteria are added only
			// when their field has text.
			listFiter.add(new String[] { "mindate", startDate });
			listFiter.add(new String[] { "maxdate", endDate1 });

			// houseid is sent only while a warehouse name is shown, so a stale id left after
			// clearing the name is not sent.
			if (!TextUtils.isEmpty(housename)) {
				listFiter.add(new String[] { "houseid", houseid });
			}

			if (!TextUtils.isEmpty(handno)) {
				listFiter.add(new String[] { "handno", handno });
			}
			if (!TextUtils.isEmpty(wareid)) {
				listFiter.add(new String[] { "wareid", wareid });
			}
			if (!TextUtils.isEmpty(wareno)) {
				listFiter.add(new String[] { "wareno", wareno });
			}
			if (!TextUtils.isEmpty(remark)) {
				listFiter.add(new String[] { "remark", remark });
			}
			Intent it3 = new Intent();
			it3.putExtra("listFilter", (Serializable) listFiter);
			it3.putExtra("statetag", statetag);
			// Result code 3 is what the caller receives; the criteria are persisted afterwards so
			// they reappear on the next visit.
			setResult(3, it3);
			Editor editor = sp.edit();
			editor.putString("startdate", startDate);
			editor.putString("enddate", endDate1);
			editor.putString("houseid", houseid);
			editor.putString("housename", housename);
			editor.putString("handno", handno);
			editor.putString("wareid", wareid);
			editor.putString("wareno", wareno);// 保存上次查询条件
			editor.putString("remark", remark);// 保存上次查询条件
			editor.putInt("statetag", statetag);
			editor.commit();
			finish();
			break;
		case R.id.btn_wareinhfilter_clear:
			// Clearing the preferences removes every saved criterion, so the next visit starts
			// from defaults and the server date.
			houseid = null;
			wareid = null;
			sp.edit().clear().commit();
			tv_startDate.setText(serverDate);
			tv_endDate.setText(serverDate);
			tv_shop.setText("");
			et_handno.setText("");
			et_shangpin.setText("");
			et_remark.setText("");

			rdg.check(R.id.rbt_filter_all);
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
		// Typing changes the ware number, which no longer matches the picked id, so wareid is
		// dropped. A change caused by a helper pick (tag 1) only resets tag.
		if (tag == 0) {
			wareid = "";
		} else {
			tag = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is ignored. Result code 1 carries a WareCode from the ware helper and 4
		// a WareHouse from the house helper.
		switch (resultCode) {
		case 1:
			// tag must be set before setText, because setText fires afterTextChanged at once;
			// wareid is assigned after that, so it survives.
			tag = 1;
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_shangpin.setText(warecode.getWareno());
			wareid = warecode.getWareId();
			break;
		case 4:
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			tv_shop.setText(store.getHousename());
			houseid = store.getHouseid();
			break;
		}
	}

	class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The loading dialog is posted to the UI thread, because doInBackground runs off it.
			showProgressBar();
			String urlPath = Constants.HOST_NEW_JAVA + "action=serverdate";
			try {
				URI uri = URI.create(urlPath);
				String response = HttpUtils.get(uri);
				JSONObject jsonObject = new JSONObject(response);
				String serverdate = jsonObject.getString("SERVERDATE");

				// An empty SERVERDATE and any failure both return null, after a toast on the UI
				// thread.
				if (!TextUtils.isEmpty(serverdate)) {
					return serverdate;
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "获取服务器时间出现问题",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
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
			if (dialog2 != null && dialog2.isShowing()) {
				dialog2.dismiss();
				dialog2 = null;
			}
			// On null, serverDate becomes "" and the date fields keep their restored values.
			if (result == null) {
				serverDate = "";
			} else {
				serverDate = result;
				// Only when nothing was restored are both bounds set to the server date, making
				// the default range a single day.
				if (TextUtils.isEmpty(startDate)) {
					tv_startDate.setText(result);// 开始时间
					tv_endDate.setText(result);
				}
			}

		}
	}

	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog2 == null) {
					dialog2 = LoadingDialog.getLoadingDialog(TempcheckhFilterActivity.this);
					dialog2.show();
				} else {
					if (!dialog2.isShowing()) {
						dialog2.show();
					}
				}
			}
		});
	}

	private void getDatePickerlistener() {
		dateListener1 = new OnDateSetListener() {// 开始时间监听
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Pads month and day to two digits, e.g. monthOfYear 2 and dayOfMonth 5 give year
				// + "-03-05", which matches the format onClick splits back apart.
				tv_startDate.setText(year
						+ "-"
						+ (monthOfYear + 1 > 9 ? (monthOfYear + 1) : "0"
								+ (monthOfYear + 1))
						+ "-"
						+ (dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth)));
			}
		};

		// Same formatting as the start-date listener, but written into the end-date field.
		dateListener2 = new OnDateSetListener() {// 结束时间监听
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				tv_endDate.setText(year
						+ "-"
						+ (monthOfYear + 1 > 9 ? (monthOfYear + 1) : "0"
								+ (monthOfYear + 1))
						+ "-"
						+ (dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth)));
			}
		};
	}
}
