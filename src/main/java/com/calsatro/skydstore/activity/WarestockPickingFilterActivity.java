/*
 * Collects a warehouse picking query: a date range, warehouse, customer, goods code, salesman,
 * department, hand number and remark, with each field restored from the "waredisFilter"
 * preferences when the screen opens. Picking a warehouse, customer, goods code, salesman or
 * department opens a help activity, and onActivityResult copies the returned name into the view
 * and its id into a field. The query button builds a parameter string, saves every field back to
 * the same preferences, opens WarestockPickingActivity and closes this screen. MyTask fetches the
 * server date in the background and uses it as the default start and end date when no start date
 * was saved.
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
import android.util.Log;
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
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * onClick and afterTextChanged receive the events, because setListener registers this activity as
 * click listener and text watcher; afterTextChanged calls up into BaseActivity.
 */
public class WarestockPickingFilterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private ImageButton imgBtn_back;
	private ImageButton imgBtn_warehelp;
	private TextView tv_startDate;
	private TextView tv_endDate;
	private EditText et_handno;
	private EditText et_shangpin;
	private TextView tv_shop;
	private RelativeLayout re_shop;
	private TextView tv_cust;
	private RelativeLayout re_cust;
	private TextView tv_title;
	private RadioGroup rdg;
	private TextView tv_saleman;

	private Button btn_chaxun;
	private Button btn_clear;
	private EditText et_remark;
	SharedPreferences sp;
	private Calendar calendar;
	private DatePickerDialog dialog;
	private DatePickerDialog.OnDateSetListener dateListener1,dateListener2;
	private String startDate;
	private String serverDate;
	/** 进度条显示的dialog */
	private Dialog dialog2;

	/**
	 * Ids behind the names shown in the views; help results set them, the preferences restore them
	 * and the clear button empties them.
	 */
	private String houseid = "";
	private String custid = "";
	private String wareid="";
	private String accid;
	/**
	 * Read from the launching intent and passed on unchanged to the result screen as "value".
	 */
	private int index;
	// 表示查询的方式：0为未提交状态 1为已提交状态 2 为 全部状态 
	private int cxfs = 2;
	
	//业务员Id
	private String salemanid;
	private String departid;

	/**
	 * Result code the department help returns; the other help screens use the literal codes in
	 * onActivityResult.
	 */
	private static final int RESULTCODE_DEPARTMENT = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ware_stock_filter);
		// initView fills the goods field before setListener adds the text watcher, so restoring
		// the saved goods code does not trigger afterTextChanged and wipe the restored wareid.
		initView();
		setListener();
		getDatePickerlistener();
		// 获取服务器的时间
		new MyTask().execute();
	}

	private void initView() {
		calendar = Calendar.getInstance();
		Intent it = getIntent();
		accid = it.getStringExtra("accid");
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("库存捡货筛选条件");
		tv_shop = (TextView) findViewById(R.id.tv_wareouth_filter_shopName);
		tv_cust = (TextView) findViewById(R.id.tv_wareouth_filter_provideName);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		index = getIntent().getIntExtra("index", 0);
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
		et_remark = (EditText) findViewById(R.id.et_wareouth_filter_remark);
		tv_saleman = (TextView) findViewById(R.id.tv_wareouth_filter_saleman);
		tv_depart = (TextView) findViewById(R.id.tv_wareouth_filter_department);
		rdg = (RadioGroup) findViewById(R.id.rdg_filter);
		
		// The same preference file is written by the query button and emptied by the clear button.
		sp = getSharedPreferences("waredisFilter", MODE_PRIVATE);
		
		// 文件中的存储的字段
		startDate = sp.getString("startdate", "");
		String enddate = sp.getString("enddate", "");
		String handno = sp.getString("handno", "");
		String wareno = sp.getString("wareno", "");
		wareid = sp.getString("wareid", "");
		custid = sp.getString("custid", "");
		houseid = sp.getString("houseid", "");
		String housename = sp.getString("housename", "");
		String custname=sp.getString("custname", "");
		String remark = sp.getString("remark", "");
		salemanid = sp.getString("salemanid", "");
		String saleman = sp.getString("saleman", "");
		departid = sp.getString("departid", "");
		String department = sp.getString("department", "");
		// 查询的方式：0为未提交 1为已提交 2为全部
		cxfs = sp.getInt("cxfs", 2);
		
		/*
		 * 对象的赋值
		 */
		tv_startDate.setText(startDate);
		tv_endDate.setText(enddate);
		tv_shop.setText(housename);
		tv_cust.setText(custname);
		et_handno.setText(handno);
		et_shangpin.setText(wareno);
		et_remark.setText(remark);
		tv_saleman.setText(saleman);
		tv_depart.setText(department);
		
		// Any stored value other than 0 or 1 selects "all"; the change listener is not yet
		// attached, so this does not call onCheckedChanged.
		if (cxfs==0) {
			rdg.check(R.id.rbt_filter_uncommit);
		} else if(cxfs==1){
			rdg.check(R.id.rbt_filter_committed);
		}else {
			rdg.check(R.id.rbt_filter_all);
		}
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_warehelp.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		re_cust.setOnClickListener(this);
		btn_chaxun.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		et_shangpin.addTextChangedListener(this);
		rdg.setOnCheckedChangeListener(this);
		// With the group hidden, cxfs changes only through the restored value or the clear button.
		rdg.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		// 弹出日期选择器
		case R.id.tv_wareouth_filter_startDate:
			String startDate = tv_startDate.getText().toString();
			if (TextUtils.isEmpty(startDate)) {
				// With no text, the shared calendar is set to its own fields, so the dialog opens
				// on whatever date it already holds: now on first use, or the last date parsed
				// here.
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				String[] s = startDate.split("\\-");
				int year = Integer.parseInt(s[0]);
				int month = Integer.parseInt(s[1]);
				int day = Integer.parseInt(s[2]);
				// Text is stored as year-month-day with a 1-based month, while Calendar months
				// start at 0, so "03" becomes month index 2.
				calendar.set(year, month - 1, day);
			}
			// The picked date comes back through dateListener1, which writes the start field.
			dialog = new DatePickerDialog(WarestockPickingFilterActivity.this,
					dateListener1, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.tv_wareouth_filter_endDate:
			String endDate2 = tv_endDate.getText().toString();
			if (TextUtils.isEmpty(endDate2)) {
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				String[] s = endDate2.split("\\-");
				int year = Integer.parseInt(s[0]);
				int month = Integer.parseInt(s[1]);
				int day = Integer.parseInt(s[2]);
				calendar.set(year, month - 1, day);
			}
			// Same as the start date, but reports through dateListener2 into the end field.
			dialog = new DatePickerDialog(WarestockPickingFilterActivity.this,
					dateListener2, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.re_wareouth_filter_house:
			// Every help screen is started with request code 0, so onActivityResult tells them
			// apart only by the result code each one returns.
			Intent it1 = new Intent(this, HouseHelpActivity.class);
			it1.putExtra("accid", accid);
			startActivityForResult(it1, 0);
			break;
		case R.id.re_wareouth_filter_cust:
			Intent it2 = new Intent(this, CustomerHelpActivity.class);
			it2.putExtra("accid", accid);
			startActivityForResult(it2, 0);
			break;
		case R.id.img_wareouth_filter_huohao:
			String wareno4 = et_shangpin.getText().toString();
			Intent it4 = new Intent(this, WarecodeHelpActivity.class);
			// The current text is passed so the goods help can start from what the user typed.
			it4.putExtra("wareno", wareno4);
			startActivityForResult(it4, 0);
			break;
		case R.id.re_wareouth_filter_saleman:
			Intent it5 = new Intent(this, EmplhelpActivity.class);
			startActivityForResult(it5, 0);
			break;
		case R.id.re_wareouth_filter_department:
			Intent it7 = new Intent(this, DepartMentHelpActivity.class);
			startActivityForResult(it7, 0);
			break;
		case R.id.btn_wareouthfilter_chaxun:
			String start = tv_startDate.getText().toString();
			String end = tv_endDate.getText().toString();
			String handno1 = et_handno.getText().toString();
			String shop = tv_shop.getText().toString();
			String cust = tv_cust.getText().toString();
			String wareno = et_shangpin.getText().toString();
			String remark = et_remark.getText().toString();
			String saleman = tv_saleman.getText().toString();
			String department = tv_depart.getText().toString();
			Intent it3 = new Intent();
			// With start S and end E this gives "&mindate=S&maxdate=E"; a chosen customer adds
			// "&custid=" and its id.
			String stat = "&mindate=" + start + "&maxdate=" + end;
			// The condition tests the displayed customer name, not custid, so the id is sent only
			// while a name is shown.
			if (!TextUtils.isEmpty(cust)) {
				stat = stat + "&custid=" + custid;
			}
			stat = stat.trim();
			it3.setClass(this, WarestockPickingActivity.class);
			it3.putExtra("flattag", "bb");
			it3.putExtra("stat", stat);
			it3.putExtra("value", index);

			// Every field and id is saved so the next opening of this screen restores the same
			// filter.
			sp = getSharedPreferences("waredisFilter", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("startdate", start);
			editor.putString("enddate", end);
			editor.putString("houseid", houseid);
			editor.putString("custid", custid);
			editor.putString("housename", shop);
			editor.putString("custname", cust);
			editor.putString("handno", handno1);
			editor.putString("wareid", wareid);
			editor.putString("wareno", wareno);
			editor.putString("remark", remark);
			editor.putString("salemanid", salemanid);
			editor.putString("saleman", saleman);
			editor.putString("departid", departid);
			editor.putString("department", department);
			editor.putInt("cxfs", cxfs);
			editor.commit();

			startActivity(it3);
			// Closing this screen means going back from the result screen does not return to the
			// filter.
			finish();
			break;
		case R.id.btn_wareouthfilter_clear:
			houseid = "";
			wareid = "";
			custid = "";
			salemanid = "";
			departid = "";
			tv_depart.setText("");
			// The preferences are emptied too, so on the next opening startDate is empty and
			// MyTask fills both dates with the server date.
			sp.edit().clear().commit();
			
			// serverDate is "" when MyTask could not get the server date.
			tv_startDate.setText(serverDate);
			tv_endDate.setText(serverDate);
			tv_shop.setText("");
			tv_cust.setText("");
			et_handno.setText("");
			et_shangpin.setText("");
			et_remark.setText("");
			tv_saleman.setText("");
			rdg.check(R.id.rbt_filter_all);
			break;
		default:
			break;
		}
	}
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbt_filter_uncommit:
			cxfs = 0;
			break;
		case R.id.rbt_filter_committed:
			cxfs = 1;
			break;
		case R.id.rbt_filter_all:
			cxfs = 2;
			break;
		default:
			break;
		}
	}
	/**
	 * Set to 1 just before the goods field is filled from a help result, so the afterTextChanged
	 * fired by that setText keeps wareid.
	 */
	private int tag;
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		// A typed edit (tag 0) drops the id of the previously chosen goods; a programmatic fill
		// only resets the flag, so the next typed edit clears the id again.
		if (tag==0) {
			wareid ="";
		} else {
			tag=0;
		}
	}
	private TextView tv_depart;
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode picks the case: 1 goods, 31 customer, 3 employee, 4 warehouse, 7 department;
		// any other code changes nothing.
		switch (resultCode) {
		case 1:
			tag=1;
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_shangpin.setText(warecode.getWareno());
			wareid = warecode.getWareId();
			break;
		case 31:
			Customer cust = (Customer) data
					.getSerializableExtra("customer");
			tv_cust.setText(cust.getCustname());
			custid = cust.getCustid();
			break;
		case 3:
			Employe empl = (Employe) data.getSerializableExtra("empl");
			tv_saleman.setText(empl.getEp_Name());
			salemanid = empl.getEp_Id();
			break;
		case 4:
			WareHouse store = (WareHouse)data.getSerializableExtra("store");
			tv_shop.setText(store.getHousename());
			houseid = store.getHouseid();
			break;
		case RESULTCODE_DEPARTMENT:
			Salecode depart = (Salecode)data.getSerializableExtra("depart");
			String department = depart.getSalename();
			tv_depart.setText(department);
			departid = depart.getSaleid();
			break;
		default:
			break;
		}
	}

	/**
	 * 展示进度条
	 */
	public void showProgressBar() {
		// Called from MyTask.doInBackground on a worker thread, so the dialog is created and shown
		// on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				dialog2 = LoadingDialog.getLoadingDialog(WarestockPickingFilterActivity.this);
				dialog2.show();
			}

		});
	}

	// 处理日期数据监听
	private void getDatePickerlistener() {
		dateListener1 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year,
					int month, int dayOfMonth) {
				// DatePicker months start at 0, so month 2 is written as "03" and day 7 as "07",
				// matching the pattern onClick splits on "-".
				tv_startDate.setText(year + "-"
						+ (month + 1 > 9 ? month + 1 : "0" + (month + 1)) + "-"
						+ (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth));
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year,
					int month, int dayOfMonth) {
				tv_endDate.setText(year + "-"
						+ (month + 1 > 9 ? month + 1 : "0" + (month + 1)) + "-"
						+ (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth));
			}
		};
	}
	// 用于获取服务器时间
		class MyTask extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... params) {

				// The progress dialog is posted to the UI thread, and onPostExecute dismisses it.
				showProgressBar();
				// 获取服务器的时间的网址
				String url = Constants.HOST + "action=serverdate";
				try {

					URI uri = URI.create(url);
					Log.v("info--getServerDate", "获取服务器时间请求发送成功....");
					String json = HttpUtils.get(uri);
					Log.v("info-getServer", "获取服务器时间返回数据为：" + json);
					JSONObject object = new JSONObject(json);
					// getString throws when the key is missing, and that case ends in the
					// network-error toast below.
					String serverDate = object.getString("SERVERDATE");
					// 返回服务器时间
					if (!serverDate.equals("")) {

						return serverDate;
					} else {
						runOnUiThread(new Runnable() {

							public void run() {
								Toast.makeText(WarestockPickingFilterActivity.this,
										"获取服务器时间出现问题", Toast.LENGTH_SHORT).show();

							}

						});

					}

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						public void run() {
							Toast.makeText(WarestockPickingFilterActivity.this,
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();

						}

					});
					Log.v("getServerDate..", "获取服务器时间出错........");

				}

				// Null means an empty server date or a failed request; onPostExecute then stores
				// "" and leaves both date views as they are.
				return null;

			}

			// 得到服务器时间之后运行 在UI线程中
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// 正常加载完成 取消dialog
				if (dialog2 != null && dialog2.isShowing()) {
					dialog2.dismiss();
					dialog2 = null;
				}

				if (result == null) {
					serverDate = "";
				} else {
					serverDate = result;
					// 设置服务器时间为 开始时间和结束时间
					// 如果sharepreference 存储的开始时间为空
					if (startDate == null || startDate.equals("")) {
						tv_startDate.setText(result);
						tv_endDate.setText(result);
					}

				}

			}

		}

}
