/*
 * Lets the user set filter conditions for a list of outgoing stock documents and hands them back
 * to the calling screen. On creation it restores the last saved conditions from the
 * "wareouthFilter" preferences, attaches listeners and fetches the server date in the background
 * to fill empty date fields. Picker screens for warehouse, customer, item code, salesperson and
 * department return their choice through onActivityResult, which puts the visible name in a view
 * and the matching id in a field. Query builds a list of name/value pairs plus a state tag,
 * returns them with result code 3, saves every condition to the preferences and closes. Clear
 * resets fields, views and the preferences.
 */
package com.calsatro.skydstore.activity.Sell.bulkSell;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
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
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.DepartMentHelpActivity;
import com.calsatro.skydstore.activity.EmplhelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.domain.Salecode;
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

/***
 * 出库单据查询的筛选
 *
 */
public class WareouthFilterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Result code the department picker answers with; onActivityResult matches it alongside the
	 * literal codes 1, 3, 4 and 31 used by the other pickers.
	 */
	private static final int RESULTCODE_DEPARTMENT = 7;
	private RelativeLayout re_shop;
	private RelativeLayout re_cust;
	private RelativeLayout rlyt_saleman;
	private RelativeLayout rlyt_department;
	private TextView tv_shop;
	private TextView tv_cust;
	private TextView tv_saleman;
	private TextView tv_depart;
	private Button btn_chaxun;
	private Button btn_clear;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_warehelp;
	private TextView tv_startDate;
	private TextView tv_endDate;
	private TextView tv_title;
	private EditText et_handno;
	private EditText et_shangpin;
	private EditText et_remark;
	private Dialog dialog2;
	private RadioGroup rdg;

	/**
	 * Ids chosen in the pickers, kept apart from the names shown in the views; the query step
	 * sends an id only when its matching name or text is non-empty.
	 */
	private String houseid = "";
	private String custid = "";
	private String wareid = "";
	private String salemanid;
	private String departid;
	/**
	 * Set to 1 just before the item picker writes its code into et_shangpin, so afterTextChanged
	 * can tell that edit apart from typing by the user.
	 */
	private int tag;
	private String accid;
	private SharedPreferences sp;
	private Calendar calendar;
	private DatePickerDialog dialog;
	private DatePickerDialog.OnDateSetListener dateListener1;
	private DatePickerDialog.OnDateSetListener dateListener2;

	/**
	 * Document state filter: 0 uncommitted, 1 committed, 2 all, which is also the default when
	 * nothing is saved.
	 */
	private int statetag;
	/**
	 * Saved start date read in initView; when it is empty, the server date fetched by MyTask fills
	 * both date views.
	 */
	private String startDate;
	/**
	 * Last server date from MyTask, or empty if the fetch failed; clear writes it back into both
	 * date views.
	 */
	private String serverDate;
	private LinearLayout llyt_remark;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views and saved values must exist before listeners are attached, the date
		// listeners must be ready before any date click, and the task reads the startDate set in
		// initView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareouth_filter);
		initView();
		setListener();
		getDatePickerlistener();
		new MyTask().execute();
	}

	/***
	 * 初始化布局
	 */
	private void initView() {
		calendar = Calendar.getInstance();
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("筛选条件");
		tv_shop = (TextView) findViewById(R.id.tv_wareouth_filter_shopName);
		tv_cust = (TextView) findViewById(R.id.tv_wareouth_filter_provideName);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_warehelp = (ImageButton) findViewById(R.id.img_wareouth_filter_huohao);
		tv_startDate = (TextView) findViewById(R.id.tv_wareouth_filter_startDate);
		tv_endDate = (TextView) findViewById(R.id.tv_wareouth_filter_endDate);
		et_handno = (EditText) findViewById(R.id.et_wareouth_filter_zibianhao);
		et_shangpin = (EditText) findViewById(R.id.et_wareouth_filter_huohao);
		re_shop = (RelativeLayout) findViewById(R.id.re_wareouth_filter_house);
		re_cust = (RelativeLayout) findViewById(R.id.re_wareouth_filter_cust);
		btn_chaxun = (Button) findViewById(R.id.btn_wareouthfilter_chaxun);
		btn_clear = (Button) findViewById(R.id.btn_wareouthfilter_clear);
		llyt_remark = (LinearLayout) findViewById(R.id.llyt_wareouth_filter_remark);
		rlyt_saleman = (RelativeLayout) findViewById(R.id.re_wareouth_filter_saleman);
		et_remark = (EditText) findViewById(R.id.et_wareouth_filter_remark);
		tv_saleman = (TextView) findViewById(R.id.tv_wareouth_filter_saleman);
		rlyt_saleman.setVisibility(View.VISIBLE);
		llyt_remark.setVisibility(View.VISIBLE);
		rlyt_department = (RelativeLayout) findViewById(R.id.re_wareouth_filter_department);
		tv_depart = (TextView) findViewById(R.id.tv_wareouth_filter_department);
		rlyt_department.setVisibility(View.VISIBLE);
		rdg = (RadioGroup) findViewById(R.id.rdg_filter);

		// 保存的信息
		sp = getSharedPreferences("wareouthFilter", Context.MODE_PRIVATE);
		// Each key here is the same one written on query, so the screen reopens with the previous
		// conditions; with nothing saved every string is empty and statetag falls back to 2.
		startDate = sp.getString("startdate", "");
		String endDate = sp.getString("enddate", "");
		String handno = sp.getString("handno", "");
		String wareno = sp.getString("wareno", "");
		wareid = sp.getString("wareid", "");
	    custid = sp.getString("custid", "");
		houseid = sp.getString("houseid", "");
		String housename = sp.getString("housename", "");
		String custname = sp.getString("custname", "");
		String remark = sp.getString("remark", "");
		salemanid = sp.getString("salemanid", "");
		String saleman = sp.getString("saleman", "");
		departid = sp.getString("departid", "");
		String department = sp.getString("department", "");
		statetag = sp.getInt("statetag", 2);

		tv_startDate.setText(startDate);
		tv_endDate.setText(endDate);
		tv_shop.setText(housename);
		tv_cust.setText(custname);
		et_handno.setText(handno);
		et_shangpin.setText(wareno);
		et_remark.setText(remark);  // 备注
        tv_saleman.setText(saleman);
        tv_depart.setText(department);
		// The button is checked before setListener attaches onCheckedChanged, so this only syncs
		// the view with the saved statetag.
		if (statetag == 0) {
			rdg.check(R.id.rbt_filter_uncommit);
		} else if (statetag == 1) {
			rdg.check(R.id.rbt_filter_committed);
		} else {
			rdg.check(R.id.rbt_filter_all);
		}
	}

	/***
	 * 设置监听
	 */
	private void setListener() {
		// The activity itself receives every click and the item-code text changes, dispatched to
		// onClick by view id and to afterTextChanged.
		imgBtn_back.setOnClickListener(this);
		imgBtn_warehelp.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		re_cust.setOnClickListener(this);
		btn_chaxun.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		et_shangpin.addTextChangedListener(this);
		rlyt_saleman.setOnClickListener(this);
		rlyt_department.setOnClickListener(this);
		rdg.setOnCheckedChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 后退
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		// 开始时间
		case R.id.tv_wareouth_filter_startDate:
			// An empty view opens the picker on whatever the shared calendar holds, today unless
			// an earlier click parsed a date; otherwise the text is split on hyphens as
			// year-month-day and the month is stored minus one because Calendar months start at 0,
			// so a shown month 03 becomes 2.
			String startDate1 = tv_startDate.getText().toString();
			if (TextUtils.isEmpty(startDate1)) {
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				String[] split = startDate1.split("\\-");
				int year = Integer.parseInt(split[0]);
				int month = Integer.parseInt(split[1]);
				int day = Integer.parseInt(split[2]);
				calendar.set(year, month - 1, day);
			}
			dialog = new DatePickerDialog(this, dateListener1,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;

		// 结束时间
		case R.id.tv_wareouth_filter_endDate:
			// Same steps as the start date, but the dialog reports to dateListener2, which writes
			// the end date view.
			String endDate1 = tv_endDate.getText().toString();
			if (TextUtils.isEmpty(endDate1)) {
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				String[] split = endDate1.split("\\-");
				int year = Integer.parseInt(split[0]);
				int month = Integer.parseInt(split[1]);
				int day = Integer.parseInt(split[2]);
				calendar.set(year, month - 1, day);
			}
			dialog = new DatePickerDialog(this, dateListener2,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;

		// 进入仓库的窗口
		case R.id.re_wareouth_filter_house:
			// The house picker gets accid and a qxfs value of 3; every picker uses request code 0,
			// so onActivityResult tells them apart only by result code.
			intent = new Intent(this, HouseHelpActivity.class);
			intent.putExtra("accid", accid);
			intent.putExtra("qxfs", 3);
			startActivityForResult(intent, 0);
			break;
		// 进入客户的窗口
		case R.id.re_wareouth_filter_cust:
			intent = new Intent(this, CustomerHelpActivity.class);
			intent.putExtra("accid", accid);
			intent.putExtra("isVisible", true);
			startActivityForResult(intent, 0);
			break;

		// 进入货号的窗口
		case R.id.img_wareouth_filter_huohao:
			// Passes the typed text so the item picker can start from it.
			String warenoInput = et_shangpin.getText().toString();
			intent = new Intent(this, WarecodeHelpActivity.class);
			intent.putExtra("wareno", warenoInput);
			startActivityForResult(intent, 0);
			break;

		//业务员
		case R.id.re_wareouth_filter_saleman:
			intent = new Intent(this, EmplhelpActivity.class);
			startActivityForResult(intent, 0);
			break;
		//部门
		case R.id.re_wareouth_filter_department:
			intent = new Intent(this, DepartMentHelpActivity.class);
			startActivityForResult(intent, 0);
			break;

			// 查询
		case R.id.btn_wareouthfilter_chaxun:
			String startDate = tv_startDate.getText().toString();
			String endDate = tv_endDate.getText().toString();
			String handno = et_handno.getText().toString();
			String housename = tv_shop.getText().toString();
			String custname = tv_cust.getText().toString();
			String wareno = et_shangpin.getText().toString();
			String remark = et_remark.getText().toString();
			String saleman = tv_saleman.getText().toString();
			String department = tv_depart.getText().toString();

			// mindate and maxdate are always sent, even when empty; every other pair is added only
			// when its input is non-empty. For example, with a warehouse name shown but no
			// customer, the list holds mindate, maxdate and houseid only.
			List<String[]> listFiter = new ArrayList<String[]>();
			listFiter.add(new String[] { "mindate", startDate });
			listFiter.add(new String[] { "maxdate", endDate });
			if (!TextUtils.isEmpty(housename)) {
				listFiter.add(new String[] { "houseid", houseid });
			}
			if (!TextUtils.isEmpty(custname)) {
				listFiter.add(new String[] { "custid", custid });
			}
			if (!TextUtils.isEmpty(handno)) {
				listFiter.add(new String[] { "handno", handno });
			}
			// Unlike the other ids, wareid is checked on its own value; afterTextChanged blanks it
			// whenever the user types in the item field, so a typed code is sent as wareno alone.
			if (!TextUtils.isEmpty(wareid)) {
				listFiter.add(new String[] { "wareid", wareid });
			}
			if (!TextUtils.isEmpty(wareno)) {
				listFiter.add(new String[] { "wareno", wareno });
			}
			if(!TextUtils.isEmpty(remark)){

				listFiter.add(new String[]{"remark",remark});

			}
			if(!TextUtils.isEmpty(saleman)){

				listFiter.add(new String[]{"salemanid",salemanid});
			}
			if(!TextUtils.isEmpty(department)){

				listFiter.add(new String[]{"dptid",departid});
			}
			// Result code 3 with the list under "listFilter" (an ArrayList, hence Serializable)
			// and the state tag is what the caller receives.
			intent = new Intent();
			intent.putExtra("listFilter", (Serializable) listFiter);
			intent.putExtra("statetag", statetag); // 状态
			setResult(3, intent);

			// 保存筛选条件
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("startdate", startDate);
			edit.putString("enddate", endDate);
			edit.putString("houseid", houseid);
			edit.putString("custid", custid);
			edit.putString("housename", housename);
			edit.putString("custname", custname);
			edit.putString("handno", handno);
			edit.putString("wareid", wareid);
			edit.putString("wareno", wareno);
			edit.putString("remark",remark);
			edit.putString("salemanid",salemanid);
			edit.putString("saleman",saleman);
			edit.putString("departid",departid);
			edit.putString("department",department);
			edit.putInt("statetag", statetag);
			edit.commit();

			finish();
			break;
			// 清空
		case R.id.btn_wareouthfilter_clear:
			// Ids become null rather than empty, the dates reset to the server date (empty if the
			// fetch failed), and the preferences file is wiped so reopening starts blank.
			houseid = null;
			wareid = null;
			custid = null;
			salemanid = null;
			departid = null;
            tv_depart.setText("");
			sp.edit().clear().commit();
			tv_startDate.setText(serverDate);
			tv_endDate.setText(serverDate);
			tv_shop.setText("");
			tv_cust.setText("");
			et_handno.setText("");
			et_shangpin.setText("");
			et_remark.setText("");
			tv_saleman.setText("");
			// When another state button was checked, this fires onCheckedChanged, which sets
			// statetag back to 2.
			rdg.check(R.id.rbt_filter_all);
			break;
		}
	}

	/***
	 * 单据状态选择
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked radio button to statetag; an id not listed leaves it unchanged.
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
		// Any edit not made by the item picker clears wareid, so a hand-typed code never travels
		// with an old id; the picker's own setText arrives with tag 1, which is consumed and reset
		// to 0 here.
		if (tag == 0) {
			wareid = "";
		} else {
			tag = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is by result code because all requests use code 0: 1 item, 3 salesperson, 4
		// warehouse, RESULTCODE_DEPARTMENT department, 31 customer. Any other code, such as 0 from
		// a cancelled picker, changes nothing.
		switch (resultCode) {
		case 1:
			// tag is set before setText because setText triggers afterTextChanged at once; that
			// call then skips clearing and resets tag, and wareid is assigned the picked id
			// afterwards.
			tag = 1;
			WareCode wareCode = (WareCode) data.getSerializableExtra("warecode");
			et_shangpin.setText(wareCode.getWareno());
			wareid = wareCode.getWareId();
			break;
		case 3:
			Employe emp = (Employe) data.getSerializableExtra("e"
					+ "mpl");
			String saleMan = emp.getEp_Name();
			tv_saleman.setText(saleMan);
			salemanid = emp.getEp_Id();
			break;
		case 4:
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			tv_shop.setText(store.getHousename());
			houseid = store.getHouseid();
			break;
		case RESULTCODE_DEPARTMENT:
			Salecode salecode = (Salecode) data.getSerializableExtra("depart");
			String department = salecode.getSalename();
			tv_depart.setText(department);
			departid = salecode.getSaleid();
			break;
		case 31:
			Customer cust = (Customer) data.getSerializableExtra("customer");
			tv_cust.setText(cust.getCustname());
			custid = cust.getCustid();
			break;

		}
	}

	/***
	 * 任务进度条显示
	 */
	public void showProgressBar() {
		// Posted to the UI thread because doInBackground calls this from a worker thread and a
		// dialog must be shown from the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog2 = LoadingDialog.getLoadingDialog(WareouthFilterActivity.this);
				dialog2.show();
			}
		});
	}

	/***
	 * 获得服务器时间
	 */
	class MyTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismisses the loading dialog opened by showProgressBar and drops the reference.
			if (dialog2 != null && dialog2.isShowing()) {
				dialog2.dismiss();
				dialog2 = null;
			}
			if (result == null) {
				serverDate = "";
			} else {
				serverDate = result;
				// The server date fills the date views only when no start date was saved, so
				// restored conditions are kept; serverDate is stored either way for clear.
				if (TextUtils.isEmpty(startDate)) {
					tv_startDate.setText(result);
					tv_endDate.setText(result);
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Requests the server date from HOST_NEW_JAVA with action=serverdate and reads the
			// SERVERDATE field of the JSON reply; an empty value shows one toast, and any
			// exception (network, parse, missing field) shows another.
			String serverDate = null;
			showProgressBar();
			String hostName = Constants.HOST_NEW_JAVA;// 服务器地址

			String action = "action=serverdate";// 请求命令

			String uri1 = hostName + action;
			try {
				URI uri = URI.create(uri1);
				String result = HttpUtils.get(uri);
				serverDate = new JSONObject(result).getString("SERVERDATE");
				if (!TextUtils.isEmpty(serverDate)) {
					return serverDate;
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WareouthFilterActivity.this
									.getApplicationContext(), "获取服务器时间出现问题", Toast.LENGTH_SHORT).show();
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WareouthFilterActivity.this
								.getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Reached on both failure paths; onPostExecute turns null into an empty serverDate.
			return null;
		}

	}


	/***
	 * 两个监听事件
	 * 
	 * 1.获取开始日期 2.获取结束日期
	 */
	private void getDatePickerlistener() {
		// Two listeners are needed because one dialog field serves both dates; the listener passed
		// in onClick decides which view receives the chosen date.
		dateListener1 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Builds year-month-day with month and day padded to two digits; monthOfYear is
				// zero-based, so monthOfYear 2 and dayOfMonth 7 give "03" and "07". This is the
				// form onClick later splits on hyphens.
				tv_startDate.setText(year + "-"
						+ (monthOfYear + 1 > 9 ? (monthOfYear + 1) : "0"
								+ (monthOfYear + 1)) + "-"
						+ (dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth)));
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Same formatting as the start date, written to the end date view.
				tv_endDate.setText(year
						+ "-"
						+ (monthOfYear + 1 > 9 ? (monthOfYear + 1) : "0"
								+ (monthOfYear + 1)) + "-"
						+ (dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth)));
			}
		};
	}

}
