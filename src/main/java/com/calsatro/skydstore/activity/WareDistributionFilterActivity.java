/*
 * Lets the user set the filters for a list of distribution documents and hands them to
 * WareDistributionActivity. On open, the last-used criteria are restored from the "waredisFilter"
 * preferences, and MyTask fetches the server date in the background to fill any empty date fields.
 * Tapping a row opens a helper screen, and onActivityResult copies the chosen name into a view and
 * its id into a field. The query button turns the criteria into an "&key=value" string, saves
 * them, starts the list screen and finishes; the clear button resets everything. The ids (houseid,
 * custid, wareid, salemanid, departid) are kept apart from their display text and must stay in
 * step with it.
 */
package com.calsatro.skydstore.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.LinearLayout;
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
 * 
 * @ClassName: WareDistributionFilterActivity
 * @Description: 配货筛选条件
 */
public class WareDistributionFilterActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private TextView tv_startDate, tv_endDate, tv_title;
	private TextView tv_shop, tv_cust, tv_depart, tv_saleman;
	private EditText et_handno, et_shangpin, et_remark;
	private Button btn_chaxun, btn_clear;
	private RelativeLayout re_shop, re_cust, rlyt_department, rlyt_saleman;
	private ImageButton imgBtn_back, imgBtn_warehelp;
	private DatePickerDialog.OnDateSetListener dateListener1, dateListener2;
	private LinearLayout llyt_remark;
	private Calendar calendar;
	private DatePickerDialog dialog;
	private RadioGroup rdg;
	// 货仓id
	private String houseid = "";
	// 客户id
	private String custid = "";
	// 商品id
	private String wareid = "";
	// 商品编号选择判断变量
	private int tag;
	// 业务员id
	private String salemanid;
	// 部门id
	private String departid;
	// 统计方式 (0.未提交 1.已提交 2.全部)
	private int cxfs = 2;
	/**
	 * Points to the "waredisFilter" preferences: initView reads them, the query button writes them
	 * and the clear button wipes them.
	 */
	private SharedPreferences sp;
	// 服务器日期
	private String serverDate;
	// 开始日期
	private String startDate;
	// 判断从哪个页面进入的
	private int index;
	// 统一转菊
	private Dialog dialog2;
	// 部门结果码
	private static final int RESULTCODE_DEPARTMENT = 7;
	/**
	 * Account id taken from the launching intent and passed on to the warehouse and customer
	 * helpers only.
	 */
	private String accid;

	/**
	 * initView must run before setListener, because the listeners attach to views that initView
	 * looks up. The server-date task starts last, so the cached startDate is already loaded when
	 * onPostExecute checks it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ware_distribution_filter);

		initView();
		setListener();
		// 时间选择器
		getDatePickerlistener();
		// 设置 开始日期(startDate )和结束日期(endDate) 的默认值
		MyTask mTask = new MyTask();
		mTask.execute();
	}

	// 获取服务器时间作为默认日期 请求时显示进度条
	class MyTask extends AsyncTask<String, Void, String> {

		/**
		 * Runs on the UI thread after doInBackground and closes the loading dialog that
		 * showProgressBar opened.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog2 != null && dialog2.isShowing()) {
				dialog2.dismiss();
				dialog2 = null;
			}

			// A null result (any failure) sets serverDate to "", so a later Clear leaves both date
			// fields blank.
			if (result == null) {
				serverDate = "";
			} else {
				serverDate = result; // 设置开始和结束的默认日期 当 startDate就是为空时
				// The server date fills both date fields only when no start date was cached, so
				// restored criteria take priority over the server date.
				if (startDate == null || startDate.equals("")) {
					tv_startDate.setText(result);
					tv_endDate.setText(result);
				}
			}

		}

		@Override
		protected String doInBackground(String... params) {
			// doInBackground runs off the UI thread, so showProgressBar posts the dialog creation
			// to the UI thread.
			showProgressBar();
			// The query is appended straight onto Constants.HOST, so HOST must already end where a
			// query parameter can begin.
			String url = Constants.HOST + "action=serverdate";
			try {
				URI uri = URI.create(url);
				Log.v("info--getServerDate", "获取服务器时间请求发送成功....");
				String response = HttpUtils.get(uri);
				Log.v("info-getServer", "获取服务器时间返回数据为：" + response);
				JSONObject jsonObj = new JSONObject(response);
				// getString throws if the key is missing; the catch below then shows the network
				// toast and null is returned.
				String dateValue = jsonObj.getString("SERVERDATE");
				if (!dateValue.equals("")) {
					return dateValue;
				} else {
					// An empty server date only shows a toast; control falls through to return
					// null.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(WareDistributionFilterActivity.this,
									"获取服务器时间出现问题", Toast.LENGTH_SHORT).show();
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(WareDistributionFilterActivity.this,
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				Log.v("getServerDate..", "获取服务器时间出错........");

			}

			return null;
		}

	}

	/**
	 * 获取控件
	 */
	private void initView() {
		// A single Calendar is shared by both date pickers and is reset from the field's text each
		// time a picker opens.
		calendar = Calendar.getInstance();

		accid = getIntent().getStringExtra("accid");
		// 标题
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("配货单筛选条件");
		// 货仓
		tv_shop = (TextView) findViewById(R.id.tv_wareouth_filter_shopName);
		// 客户
		tv_cust = (TextView) findViewById(R.id.tv_wareouth_filter_provideName);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Defaults to 0 when the caller gives no index; the value is sent back unchanged as the
		// "value" extra on query.
		index = getIntent().getIntExtra("index", 0);

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_warehelp = (ImageButton) findViewById(R.id.img_wareouth_filter_huohao);
		tv_startDate = (TextView) findViewById(R.id.tv_wareouth_filter_startDate);
		tv_endDate = (TextView) findViewById(R.id.tv_wareouth_filter_endDate);
		et_handno = (EditText) findViewById(R.id.et_wareouth_filter_zibianhao);
		et_shangpin = (EditText) findViewById(R.id.et_wareouth_filter_huohao);
		re_shop = (RelativeLayout) findViewById(R.id.re_wareouth_filter_house);
		re_cust = (RelativeLayout) findViewById(R.id.re_wareouth_filter_cust);
		// 查询按钮
		btn_chaxun = (Button) findViewById(R.id.btn_wareouthfilter_chaxun);
		// 清除按钮
		btn_clear = (Button) findViewById(R.id.btn_wareouthfilter_clear);
		// 备注部分
		llyt_remark = (LinearLayout) findViewById(R.id.llyt_wareouth_filter_remark);
		// 显示出业务员
		rlyt_saleman = (RelativeLayout) findViewById(R.id.re_wareouth_filter_saleman);
		// 备注
		et_remark = (EditText) findViewById(R.id.et_wareouth_filter_remark);
		// 业务员
		tv_saleman = (TextView) findViewById(R.id.tv_wareouth_filter_saleman);
		rlyt_saleman.setVisibility(View.VISIBLE);
		// 备注
		llyt_remark.setVisibility(View.VISIBLE);

		// 部门
		rlyt_department = (RelativeLayout) findViewById(R.id.re_wareouth_filter_department);
		// 部门
		tv_depart = (TextView) findViewById(R.id.tv_wareouth_filter_department);
		rlyt_department.setVisibility(View.VISIBLE);
		// 单据类型
		rdg = (RadioGroup) findViewById(R.id.rdg_filter);

		// 取出上次查询条件的缓存数据
		sp = getSharedPreferences("waredisFilter", MODE_PRIVATE);
		// startDate is kept as a field because onPostExecute needs it; the other cached values are
		// only shown, so they stay local.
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
		// Defaults to 2 (all documents) when nothing has been saved.
		cxfs = sp.getInt("cxfs", 2);

		// 把缓存的查询条件显示
		tv_startDate.setText(startDate);
		tv_endDate.setText(endDate);
		tv_shop.setText(housename);
		tv_cust.setText(custname);
		et_handno.setText(handno);
		et_shangpin.setText(wareno);
		et_remark.setText(remark);
		tv_saleman.setText(saleman);
		tv_depart.setText(department);

		// Any saved value other than 0 or 1 selects "all". setListener has not run yet, so this
		// check does not reach onCheckedChanged; cxfs is already set.
		if (cxfs == 0) {
			rdg.check(R.id.rbt_filter_uncommit);
		} else if (cxfs == 1) {
			rdg.check(R.id.rbt_filter_committed);
		} else {
			rdg.check(R.id.rbt_filter_all);
		}

	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		// The class itself declares only OnCheckedChangeListener, so BaseActivity must supply the
		// click listener and text watcher passed here as this.
		imgBtn_back.setOnClickListener(this);
		imgBtn_warehelp.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		re_cust.setOnClickListener(this);
		btn_chaxun.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		// Works with the tag flag in afterTextChanged to decide whether an edit to the product
		// number drops wareid.
		et_shangpin.addTextChangedListener(this);
		// 业务员
		rlyt_saleman.setOnClickListener(this);
		// 部门
		rlyt_department.setOnClickListener(this);
		// 单据类型
		rdg.setOnCheckedChangeListener(this);
	}

	/**
	 * 设置点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		// 开始日期
		case R.id.tv_wareouth_filter_startDate:
			// The text is expected in yyyy-MM-dd form. Splitting on "-" gives year, month and day;
			// a month of "07" parses to 7 and is stored as 6 because Calendar months start at 0.
			String start = tv_startDate.getText().toString();
			if (TextUtils.isEmpty(start)) {
				// Setting the calendar to its own fields changes nothing, so the picker opens on
				// whatever date the calendar last held, which is today at first.
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				String[] s = start.split("\\-");
				int year = Integer.parseInt(s[0]);
				int month = Integer.parseInt(s[1]);
				int day = Integer.parseInt(s[2]);
				calendar.set(year, month - 1, day);
			}
			// dateListener1 writes the picked date back into the start field; the end branch below
			// does the same with dateListener2.
			dialog = new DatePickerDialog(this, dateListener1,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		// 结束日期
		case R.id.tv_wareouth_filter_endDate:

			String end = tv_endDate.getText().toString();
			if (TextUtils.isEmpty(end)) {
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				String[] s = end.split("\\-");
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
		// 货仓帮助
		case R.id.re_wareouth_filter_house:
			// Every helper is started with request code 0, so onActivityResult tells them apart by
			// result code instead.
			Intent houseIntent = new Intent(this, HouseHelpActivity.class);
			houseIntent.putExtra("accid", accid);
			startActivityForResult(houseIntent, 0);
			break;
		// 客户帮助
		case R.id.re_wareouth_filter_cust:
			Intent custIntent = new Intent(this, CustomerHelpActivity.class);
			custIntent.putExtra("accid", accid);
			startActivityForResult(custIntent, 0);
			break;
		// 商品帮助
		case R.id.img_wareouth_filter_huohao:
			String wareno = et_shangpin.getText().toString();
			Intent warecodeIntent = new Intent(this, WarecodeHelpActivity.class);
			// The typed product number is passed on, presumably so the helper can start from it.
			warecodeIntent.putExtra("wareno", wareno);
			startActivityForResult(warecodeIntent, 0);
			break;

		// 业务员
		case R.id.re_wareouth_filter_saleman:
			Intent emplIntent = new Intent(this, EmplhelpActivity.class);
			startActivityForResult(emplIntent, 0);
			break;

		// 部门
		case R.id.re_wareouth_filter_department:
			Intent departIntent = new Intent(this, DepartMentHelpActivity.class);
			startActivityForResult(departIntent, 0);
			break;

		// 查询
		case R.id.btn_wareouthfilter_chaxun:
			// 开始日期
			String startDate = tv_startDate.getText().toString();
			// 结束日期
			String endDate = tv_endDate.getText().toString();
			// 自编号
			String handno = et_handno.getText().toString();
			// 货仓
			String housename = tv_shop.getText().toString();
			// 客户
			String custname = tv_cust.getText().toString();
			// 商品编号
			wareno = et_shangpin.getText().toString();
			// 备注
			String remark = et_remark.getText().toString();
			// 业务员
			String saleman = tv_saleman.getText().toString();
			// 部门
			String department = tv_depart.getText().toString();
			String warename = et_shangpin.getText().toString();

			Intent resultIntent = new Intent();

			String stat = null;
			// Both dates are always sent, even when they are empty.
			stat = "&mindate=" + startDate + "&maxdate=" + endDate;

			// Each id is added only when its display text is non-empty, and ids are sent without
			// URI encoding. Free-text fields (handno, wareno, remark) are encoded.
			if (!TextUtils.isEmpty(housename)) {
				stat = stat + "&houseid=" + houseid;
			}

			if (!TextUtils.isEmpty(custname)) {
				stat = stat + "&custid=" + custid;
			}

			if (!TextUtils.isEmpty(handno)) {
				stat = stat + "&handno=" + Uri.encode(handno);
			}

			// warename and wareno both come from et_shangpin, so both parameters are added
			// together. If the number was typed by hand, wareid is "" and "&wareid=" goes out
			// empty.
			if (!TextUtils.isEmpty(warename)) {
				stat = stat + "&wareid=" + wareid;
			}
			if (!TextUtils.isEmpty(warename)) {
				stat = stat + "&wareno=" + Uri.encode(wareno);
			}

			if (!TextUtils.isEmpty(remark)) {
				stat = stat + "&remark=" + Uri.encode(remark);
			}

			if (!TextUtils.isEmpty(department)) {
				stat = stat + "&dptid=" + departid;
			}
			// 传单据类型
			stat = stat + "&cxfs=" + cxfs;

			if (!TextUtils.isEmpty(saleman)) {
				stat = stat + "&salemanid=" + salemanid;
			}
			stat = stat.trim();
			resultIntent.setClass(this, WareDistributionActivity.class);
			resultIntent.putExtra("flattag", "bb");
			resultIntent.putExtra("stat", stat);
			resultIntent.putExtra("value", index);

			// 暂时的用来保存查询条件
			sp = getSharedPreferences("waredisFilter", MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			// 开始日期
			edit.putString("startdate", startDate);
			// 结束日期
			edit.putString("enddate", endDate);
			// 货仓id
			edit.putString("houseid", houseid);
			// 客户id
			edit.putString("custid", custid);
			// 货仓名称
			edit.putString("housename", housename);
			// 客户名称
			edit.putString("custname", custname);
			// 自编号
			edit.putString("handno", handno);
			// 商品id
			edit.putString("wareid", wareid);
			// 商品编号
			edit.putString("wareno", wareno);
			// 备注
			edit.putString("remark", remark);
			// 业务员id
			edit.putString("salemanid", salemanid);
			// 业务员
			edit.putString("saleman", saleman);
			// 部门id
			edit.putString("departid", departid);
			// 部门
			edit.putString("department", department);
			// 统计方式
			edit.putInt("cxfs", cxfs);

			// 保存
			edit.commit();

			startActivity(resultIntent);

			// Finishing removes this filter screen from the back stack; the list screen opened
			// above takes its place.
			finish();
			break;
		// 清空
		case R.id.btn_wareouthfilter_clear:
			// Ids are cleared along with their text so that no stale id can be sent while its name
			// field is empty.
			houseid = "";
			wareid = "";
			custid = "";
			salemanid = "";
			departid = "";
			tv_depart.setText("");
			// Removes every saved key, so the next launch falls back to the getString/getInt
			// defaults.
			sp.edit().clear().commit();
			// serverDate is "" if the server-date fetch failed or has not finished yet.
			tv_startDate.setText(serverDate);
			tv_endDate.setText(serverDate);
			tv_shop.setText("");
			tv_cust.setText("");
			et_handno.setText("");
			et_shangpin.setText("");
			et_remark.setText("");
			tv_saleman.setText("");
			// Checking "all" calls onCheckedChanged, which sets cxfs back to 2.
			rdg.check(R.id.rbt_filter_all);
			break;
		default:
			break;
		}
	}

	/**
	 * 单据类型监听
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked radio button to cxfs: uncommitted is 0, committed is 1, all is 2. The
		// value is sent as "&cxfs=" and saved.
		switch (checkedId) {
		case R.id.rbt_filter_uncommit:
			// 未提交
			cxfs = 0;
			break;
		case R.id.rbt_filter_committed:
			// 已提交
			cxfs = 1;
			break;
		case R.id.rbt_filter_all:
			// 全部
			cxfs = 2;
			break;
		default:
			break;
		}
	}

	/**
	 * 商品编号的监听 手动修改商品编号时清空商品id
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Called for every change to et_shangpin. A manual edit clears wareid because the id no
		// longer matches the text. A change made by the product helper arrives with tag 1, which
		// keeps wareid and resets tag to 0 for the next edit.
		super.afterTextChanged(s);
		// 由商品帮助选中时保留商品id
		if (tag == 0) {
			wareid = "";
		} else {
			tag = 0;
		}
	}

	/**
	 * 接收返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code set by each helper (1 product, 4 warehouse, 31 customer, 3
		// salesperson, 7 department). Any other code, such as a cancel, changes nothing.
		switch (resultCode) {
		// 商品
		case 1:
			// 设置为1 使文本监听不清空商品id
			tag = 1;
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_shangpin.setText(warecode.getWareno());
			wareid = warecode.getWareId();
			break;
		// 货仓
		case 4:
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			tv_shop.setText(store.getHousename());
			houseid = store.getHouseid();
			break;

		// 客户
		case 31:
			Customer cust = (Customer) data.getSerializableExtra("customer");
			tv_cust.setText(cust.getCustname());
			custid = cust.getCustid();
			break;
		// 业务员
		case 3:
			Employe emp = (Employe) data.getSerializableExtra("empl");
			tv_saleman.setText(emp.getEp_Name());
			salemanid = emp.getEp_Id();
			break;
		// 部门
		case RESULTCODE_DEPARTMENT:
			// The department helper returns a Salecode; its name is shown and its id becomes
			// departid, which is sent as "&dptid=".
			Salecode mSalecode = (Salecode) data.getSerializableExtra("depart");
			String depart = mSalecode.getSalename();
			tv_depart.setText(depart);
			departid = mSalecode.getSaleid();

			break;

		default:
			break;
		}
	}

	/**
	 * 显示菊花
	 */
	public void showProgressBar() {
		// Can be called from the background task; the dialog is created on the UI thread and kept
		// in dialog2 so that onPostExecute can close it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog2 = LoadingDialog
						.getLoadingDialog(WareDistributionFilterActivity.this);
				dialog2.show();
			}
		});
	}

	/**
	 * 获取时间选择器的监听
	 */
	private void getDatePickerlistener() {
		// Turns the picker's 0-based month into a padded yyyy-MM-dd string. For example,
		// monthOfYear 2 becomes 3 and then "03", and day 12 stays "12". This is the same form that
		// onClick splits back apart.
		dateListener1 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				tv_startDate.setText(year
						+ "-"
						+ (monthOfYear + 1 > 9 ? monthOfYear + 1 : "0"
								+ (monthOfYear + 1)) + "-"
						+ (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth));
			}
		};

		// Same formatting as dateListener1, but writes into the end-date field, which
		// dateListener1 never touches.
		dateListener2 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				tv_endDate.setText(year
						+ "-"
						+ (monthOfYear + 1 > 9 ? monthOfYear + 1 : "0"
								+ (monthOfYear + 1)) + "-"
						+ (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth));
			}
		};
	}
}
