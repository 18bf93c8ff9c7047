/*
 * Collects search criteria for a list screen and hands them back to the activity that opened it.
 * On creation it restores the last saved criteria from the "wareinhFilter" preferences, then
 * fetches the server's date in the background to pre-fill empty date fields. Shop, provider and
 * item code are chosen through help activities whose results arrive in onActivityResult, keyed by
 * result code, and set both the visible text and the hidden id fields. The query button packs the
 * criteria into a list of key/value pairs, returns it with result code 3, saves everything to
 * preferences and finishes.
 */
package com.calsatro.skydstore.activity.Buy;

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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Provide;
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

/**
 * The activity itself is registered as the click and text-change listener, so BaseActivity must
 * supply those interfaces; the radio group listener is implemented here.
 */
public class WareinhFilterActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private TextView tv_title;
	private TextView tv_startDate;
	private TextView tv_endDate;
	private TextView tv_shop;
	private TextView tv_provide;
	private EditText et_handno;
	private EditText et_shangpin;
	private EditText et_remark;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_warehelp;
	private RelativeLayout re_shop;
	private RelativeLayout re_provide;
	private Button btn_chaxun;
	private Button btn_clear;
	private LinearLayout llyt_remark;
	private RadioGroup rdg;

	/**
	 * Flag telling afterTextChanged that the next change to the item code field came from a picker
	 * result rather than typing; 1 means skip clearing wareid once.
	 */
	private int tag;
	/**
	 * Ids chosen in the help activities; they travel with the displayed names but are only sent
	 * when the matching name text is non-empty.
	 */
	private String houseid = "";
	private String provid = "";
	private String wareid = "";

	/**
	 * Start date as restored from preferences; only read later to decide whether the server date
	 * should overwrite the date fields.
	 */
	private String startDate;
	/**
	 * State filter: 0 and 1 map to the two specific radio buttons, 2 (also the default when
	 * nothing is saved) maps to the "all" button.
	 */
	private int statetag;

	/**
	 * Shared by both date pickers, so it keeps whichever date was last opened in either one.
	 */
	private Calendar calendar;
	private DatePickerDialog dialog;
	private DatePickerDialog.OnDateSetListener dateListener1;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private Dialog dialog2;
	/**
	 * Stays null until MyTask finishes, then holds the server date or "" if the fetch failed; the
	 * clear button writes it into both date fields.
	 */
	private String serverDate;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh_filter);
		// initView must run before setListener: restoring the item code text and checking the
		// saved radio button happen while no listeners are attached, so the restored wareid and
		// statetag are not overwritten.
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
		btn_chaxun = (Button) findViewById(R.id.btn_wareinhfilter_chaxun);
		btn_clear = (Button) findViewById(R.id.btn_wareinhfilter_clear);
		llyt_remark = (LinearLayout) findViewById(R.id.llyt_wareinh_filter_remark);
		et_remark = (EditText) findViewById(R.id.et_wareinh_filter_remark);
		llyt_remark.setVisibility(View.VISIBLE);
		rdg = (RadioGroup) findViewById(R.id.rdg_filter);

		sp = getSharedPreferences("wareinhFilter", MODE_PRIVATE);
		startDate = sp.getString("startdate", "");
		String endDate = sp.getString("enddate", "");
		String handno = sp.getString("handno", "");
		wareid = sp.getString("wareid", "");
		String wareno = sp.getString("wareno", "");
		provid = sp.getString("provid", "");
		houseid = sp.getString("houseid", "");
		String housename = sp.getString("housename", "");
		String provname = sp.getString("provname", "");
		String remark = sp.getString("remark", "");
		statetag = sp.getInt("statetag", 2);

		tv_startDate.setText(startDate);
		tv_endDate.setText(endDate);
		tv_shop.setText(housename);
		tv_provide.setText(provname);
		et_handno.setText(handno);
		et_shangpin.setText(wareno);
		et_remark.setText(remark);

		// Any saved value other than 0 or 1 falls through to the "all" button.
		if (statetag==0) {
			rdg.check(R.id.rbt_filter_uncommit);
		} else if (statetag==1) {
			rdg.check(R.id.rbt_filter_committed);
		} else {
			rdg.check(R.id.rbt_filter_all);
		}
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_warehelp.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		re_provide.setOnClickListener(this);
		btn_chaxun.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		et_shangpin.addTextChangedListener(this);
		rdg.setOnCheckedChangeListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		// Typing in the item code field drops the id picked earlier, because the text may no
		// longer match it; a picker result sets tag to 1 first so its own setText keeps the new
		// id, and the flag is reset here for the next edit.
		if (tag == 0) {
			wareid = "";
		} else {
			tag = 0;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.tv_wareinh_filter_startDate:
			String startDate = tv_startDate.getText().toString();
			// With no date shown, the calendar is set to its own current fields, so the picker
			// opens on whatever date the calendar already holds.
			if (TextUtils.isEmpty(startDate)) {
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				// The text is expected as year-month-day separated by hyphens; a text with fewer
				// than three parts or non-numeric parts throws here.
				String[] s = startDate.split("\\-");
				int year = Integer.parseInt(s[0]);
				int month = Integer.parseInt(s[1]);
				int day = Integer.parseInt(s[2]);
				// Calendar months are zero-based, so a month part of "03" becomes Calendar month
				// 2.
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
		case R.id.re_filter_house:
			Intent houseIntent = new Intent(this, HouseHelpActivity.class);
			houseIntent.putExtra("qxfs", 2);
			// All three pickers use request code 0; onActivityResult tells them apart by their
			// result code instead.
			startActivityForResult(houseIntent, 0);
			break;
		case R.id.re_filter_provide:
			Intent provideIntent = new Intent(this, ProvideHelpActivity.class);
			provideIntent.putExtra("isVisible", true);
			startActivityForResult(provideIntent, 0);
			break;
		case R.id.img_filter_huohao:
			String wareno = et_shangpin.getText().toString();
			Intent warecodeIntent = new Intent(this, WarecodeHelpActivity.class);
			warecodeIntent.putExtra("wareno", wareno);
			startActivityForResult(warecodeIntent, 0);
			break;
		case R.id.btn_wareinhfilter_chaxun:
			String startDate1 = tv_startDate.getText().toString();
			String endDate1 = tv_endDate.getText().toString();
			// Removes every space, not only the ends, so "A 12 " is sent as "A12".
			String handno1 = et_handno.getText().toString().trim()
					.replace(" ", "");
			String housename1 = tv_shop.getText().toString();
			String provname1 = tv_provide.getText().toString();
			String wareno1 = et_shangpin.getText().toString();
			String remark = et_remark.getText().toString().trim();

			List<String[]> listFiter = new ArrayList<String[]>();
			// Both date bounds are always sent, even when empty; every other criterion is added
			// only when non-empty.
			listFiter.add(new String[] { "mindate", startDate1 });
			listFiter.add(new String[] { "maxdate", endDate1 });
			// Inclusion is decided by the displayed shop name, not by houseid itself.
			if (!TextUtils.isEmpty(housename1))
				listFiter.add(new String[] { "houseid", houseid });
			if (!TextUtils.isEmpty(provname1))
				listFiter.add(new String[] { "provid", provid });
			if (!TextUtils.isEmpty(handno1))
				listFiter.add(new String[] { "handno", handno1 });
			if (!TextUtils.isEmpty(wareid))
				listFiter.add(new String[] { "wareid", wareid });
			if (!TextUtils.isEmpty(wareno1))
				listFiter.add(new String[] { "wareno", wareno1 });
			if (!TextUtils.isEmpty(remark))
				listFiter.add(new String[] { "remark", remark });

			Intent resultIntent = new Intent();
			resultIntent.putExtra("listFilter", (Serializable) listFiter);
			resultIntent.putExtra("statetag", statetag);
			// Result code 3 is what the caller sees; the list is passed as a Serializable
			// ArrayList of two-element String arrays.
			setResult(3, resultIntent);

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("startdate", startDate1);
			editor.putString("enddate", endDate1);
			editor.putString("houseid", houseid);
			editor.putString("provid", provid);
			editor.putString("housename", housename1);
			editor.putString("provname", provname1);
			editor.putString("handno", handno1);
			editor.putString("wareid", wareid);
			editor.putString("wareno", wareno1);
			editor.putString("remark", remark);
			editor.putInt("statetag", statetag);
			// commit writes synchronously, so the saved criteria are on disk before finish returns
			// to the caller.
			editor.commit();
			finish();
			break;
		case R.id.btn_wareinhfilter_clear:
			houseid = "";
			provid = "";
			wareid = "";
			// Clearing wipes the saved preferences at once, without waiting for the query button;
			// the date fields fall back to the server date, or blank if it is not yet known.
			sp.edit().clear().commit();
			tv_startDate.setText(serverDate);
			tv_endDate.setText(serverDate);
			tv_shop.setText("");
			tv_provide.setText("");
			et_handno.setText("");
			et_shangpin.setText("");
			et_remark.setText("");
			// Checking the "all" button fires onCheckedChanged, which resets statetag to 2.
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
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each picker reports its kind through the result code: 1 for an item code, 4 for a shop,
		// 32 for a provider; any other code, such as a cancelled picker, changes nothing.
		switch (resultCode) {
		case 1:
			// Must be set before setText so afterTextChanged keeps the wareid assigned just below.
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
		case 32:
			Provide prov = (Provide) data.getSerializableExtra("provide");
			tv_provide.setText(prov.getProvname());
			provid = prov.getProvid();
			break;
		default:
			break;
		}
	}

	// 获取日期选择器结果
	private void getDatePickerlistener() {

		this.dateListener1 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int dayOfMonth) {
				// Picker months are zero-based, so month 2 and day 5 become "-03-05"; values under
				// 10 get a leading zero to match the format the click handler parses back.
				tv_startDate.setText(year
						+ "-"
						+ ((month + 1) > 9 ? (month + 1) : "0" + (month + 1))
						+ "-"
						+ (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth));
			}
		};

		this.dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int dayOfMonth) {
				tv_endDate.setText(year
						+ "-"
						+ ((month + 1) > 9 ? (month + 1) : "0" + (month + 1))
						+ "-"
						+ (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth));
			}
		};

	}

	public void showProgressBar() {
		// Called from doInBackground, so showing the dialog has to be posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				dialog2 = LoadingDialog.getLoadingDialog(WareinhFilterActivity.this);
				dialog2.show();
			}
		});
	}

	class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// dialog2 is cleared after dismissing so a later call cannot dismiss a stale dialog.
			if (dialog2 != null && dialog2.isShowing()) {
				dialog2.dismiss();
				dialog2 = null;
			}
			if (result==null) {
				serverDate = "";
			} else {
				serverDate = result;
				// Only fills the dates when preferences held no start date, so restored criteria
				// are not replaced by today's server date.
				if (TextUtils.isEmpty(startDate)) {
					tv_startDate.setText(result);
					tv_endDate.setText(result);
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			// The host constant is expected to end so that the query string can be appended
			// directly.
			String url = Constants.HOST_NEW_JAVA + "action=serverdate";
			try {
				URI uri = URI.create(url);
				String response = HttpUtils.get(uri);
				JSONObject jsonObject = new JSONObject(response);
				// getString throws if the key is absent, which is handled by the catch below like
				// a network failure.
				String serverTime = jsonObject.getString("SERVERDATE");
				if (!TextUtils.isEmpty(serverTime)) {
					return serverTime;
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(WareinhFilterActivity.this, "获取服务器时间出现问题", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(WareinhFilterActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Reached after either error toast; onPostExecute treats null as "no server date".
			return null;
		}
	}
}
