/*
 * Collects a date range, store, customer and debt filter for a report query, then opens
 * CxincomelActivity with the query URL (action=totalincomesum). onCreate copies session values
 * from MainActivity's static fields and derives the signature from epid. initView fills the
 * defaults: today for both dates and "所有" for debt. The store and customer come back through
 * onActivityResult from the helper screens. The query button reads the shown texts into the URL,
 * and the reset button restores the defaults.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CxincomeActivity extends BaseActivity {
	private TextView titleTxt;// title
	private ImageButton backBtn;// 返回按钮
	private TextView startTimeTxt;// 开始时间TextView
	private TextView endTimeTxt;// 结束时间TextView
	private TextView houseNameTxt;// 店铺名称
	private TextView custorTxt;// 客户TextView
	private TextView debtTxt;// 欠款TextView
	private Button selectBtn;// 查询Button
	private Button clearBtn;// 重置Button
	/**
	 * Holds the start date the picker opens at. It starts at now and follows each pick, so
	 * reopening the dialog shows the last chosen date; calendar2 does the same for the end date.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private String startTime;
	private String endTime;
	private String accid;// 账户Id
	private String epid;// ID
	/**
	 * Appended to the URL directly after accid, with no separator added here.
	 */
	private String key;// 签名
	private DatePickerDialog.OnDateSetListener dateListener;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private Intent intent = null;
	private String houseId;// 店铺Id
	private String houseName;// 店铺名字
	private String custname;// 客户名
	private String debtStyle;// 欠款类型
	/**
	 * Sent with each query and then incremented, so the first query carries 1, the second 2, and
	 * so on.
	 */
	private int tag = 1;
	/**
	 * Index into the dialog's {"有","无","所有"} list; the default 2 matches the initial "所有" text and
	 * is sent as xsid.
	 */
	private int debtItem = 2;
	private String custid;// 客户Id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cxincome);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The signature must be derived after epid is read, since it is computed from epid.
		epid = MainActivity.epid;
		accid = MainActivity.accid;
		key = SingatureUtil.getSingature(epid);
		houseName = MainActivity.housename;
		houseId = MainActivity.houseid;
		// Order matters: registListener attaches to the views initView finds, and the date
		// listeners must exist before a picker can open.
		initView();// 初始化数据
		datelistener();// 时间控制器
		datelistener2();// 时间控件
		registListener();// 事件监听
	}

	// 初始化界面
	private void initView() {
		titleTxt = (TextView) findViewById(R.id.tv_common_title_other);
		// A non-empty "progname" extra replaces the default title.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname))
			titleTxt.setText(progname);
		else
			titleTxt.setText("应收款汇总表");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime_pc);
		endTimeTxt = (TextView) findViewById(R.id.tv_overTime_pc);
		houseNameTxt = (TextView) findViewById(R.id.tv_housename_pc);
		houseNameTxt.setText(houseName);
		// Same yyyy-MM-dd form that the date callbacks produce and the URL sends as mindate and
		// maxdate.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String time = df.format(new Date());
		startTimeTxt.setText(time);// 开始时间为当前日期
		endTimeTxt.setText(time);// 结束时间为当前日期
		custorTxt = (TextView) findViewById(R.id.tv_custor_pc);
		selectBtn = (Button) findViewById(R.id.Btn_select_pc);
		clearBtn = (Button) findViewById(R.id.Btn_clear_pc);
		debtTxt = (TextView) findViewById(R.id.tv_debt_pc);
		debtTxt.setText("所有");
	}

	// 注册监听
	private void registListener() {
		backBtn.setOnClickListener(new myClick());
		startTimeTxt.setOnClickListener(new myClick());
		endTimeTxt.setOnClickListener(new myClick());
		custorTxt.setOnClickListener(new myClick());
		selectBtn.setOnClickListener(new myClick());
		clearBtn.setOnClickListener(new myClick());
		debtTxt.setOnClickListener(new myClick());
		houseNameTxt.setOnClickListener(new myClick());
	}

	// 开始时间控件
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int mounth, int day) {
				// The picker's month is zero-based, so it is shifted by one and zero-padded, and
				// the day is padded the same way: mounth 2 gives "03", day 7 gives "07", day 12
				// stays "12".
				startTimeTxt
						.setText(year
								+ "-"
								+ (mounth + 1 > 9 ? mounth + 1 : "0"
										+ (mounth + 1))
								+ "-"
								+ (day > 9 ? day : "0"
										+ day));
				// Stored so the next start-date dialog opens on the picked day.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}

	// 结束日期控件
	private void datelistener2() {
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				endTimeTxt
						.setText(year
								+ "-"
								+ (month + 1 > 9 ? month + 1 : "0"
										+ (month + 1))
								+ "-"
								+ (day > 9 ? day : "0"
										+ day));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, month);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode because both helper screens are started with request code 1. Code
		// 4 carries a WareHouse under "store", and code 31 carries a Customer under "customer".
		switch (resultCode) {
		case 4: {
			WareHouse house = (WareHouse) data.getSerializableExtra("store");
			houseName = house.getHousename();
			houseId = house.getHouseid();
			houseNameTxt.setText(houseName);
			break;
		}
		case 31: {
			Customer customer = (Customer) data.getSerializableExtra("customer");
			custname = customer.getCustname();
			custid = customer.getCustid();
			custorTxt.setText(custname);
			break;
		}
		}
	}

	private class myClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_common_back_other:
				onBackPressed();
				break;
			case R.id.tv_startTime_pc:
				DatePickerDialog dialog = new DatePickerDialog(
						CxincomeActivity.this, dateListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
				break;
			case R.id.tv_overTime_pc:
				DatePickerDialog dialog2 = new DatePickerDialog(
						CxincomeActivity.this, dateListener2,
						calendar2.get(Calendar.YEAR),
						calendar2.get(Calendar.MONTH),
						calendar2.get(Calendar.DAY_OF_MONTH));
				dialog2.show();
				break;
			case R.id.tv_custor_pc:
				// The request code is shared with the store helper; onActivityResult tells the two
				// apart by resultCode.
				intent = new Intent();
				intent.setClass(CxincomeActivity.this,
						CustomerHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.tv_housename_pc:
				intent = new Intent(CxincomeActivity.this,
						HouseHelpActivity.class);
				intent.putExtra("shopflag", 1);
				intent.putExtra("accid", accid);
				intent.putExtra("isVisible", false);
				startActivityForResult(intent, 1);
				break;
			case R.id.tv_debt_pc:
				// The array order fixes the indices 0 to 2 that become xsid.
				final String[] items = { "有", "无", "所有" };
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						CxincomeActivity.this,
						android.R.layout.select_dialog_singlechoice, items);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CxincomeActivity.this);
				// debtItem preselects the row. Tapping a row holds its index in checked, and 确定
				// stores that index and builds the label from it.
				final int[] checked = { debtItem };
				builder.setSingleChoiceItems(adapter, debtItem,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								// debtStyle follows each tap at once, while debtItem and debtTxt
								// change only on 确定.
								debtStyle = adapter.getItem(which).toString();
								checked[0] = which;
							}
						});
				// Back and outside taps do not close the dialog, so only 确定 or 取消 end it.
				builder.setCancelable(false);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								// 显示当前选中的欠款类型
								debtItem = checked[0];
								debtStyle = adapter.getItem(debtItem).toString();
								debtTxt.setText(debtStyle);
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface,
											int which) {
										dialogInterface.cancel();
									}
								});
				builder.show();
				break;
			case R.id.Btn_select_pc:
				// The filters are read from the displayed texts, so a reset or a pick is reflected
				// here.
				startTime = startTimeTxt.getText().toString().trim();
				endTime = endTimeTxt.getText().toString().trim();
				custname = custorTxt.getText().toString().trim();
				// With the default filters the tail is "&mindate=<today>&maxdate=<today>&xsid=2".
				String uri = Constants.HOST
						+ "action=totalincomesum&epid=" + epid + "&accid="
						+ accid + key + "&mindate=" + startTime + "&maxdate="
						+ endTime + "&xsid=" + debtItem;
				// The customer id is added only while a customer name is shown. After a reset the
				// text is empty, so custid is left out even though the field keeps its last value.
				if (!custname.equals(""))
					uri += "&custid=" + custid;
				// Likewise houseid is added only while a store name is shown.
				if (!"".equals(houseNameTxt.getText().toString()))
					uri += "&houseid=" + houseId;
				intent = new Intent();
				intent.setClass(CxincomeActivity.this,
						CxincomelActivity.class);
				intent.putExtra("stat", uri);
				intent.putExtra("tag", tag);
				intent.putExtra("startTime", startTimeTxt.getText().toString());
				intent.putExtra("endTime", endTimeTxt.getText().toString());
				intent.putExtra("shopName", houseNameTxt.getText().toString());
				intent.putExtra("shopId", houseId);
				intent.putExtra("custId", custid);
				// Before the debt dialog is ever used, debtStyle is null, and "".equals(null) is
				// false, so xsid is still put.
				if (!"".equals(debtStyle)) {
					intent.putExtra("xsid", debtItem);
				}
				startActivity(intent);
				// Incremented after the launch, so the screen just started gets the old value.
				tag++;
				break;
			case R.id.Btn_clear_pc:
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String time = df.format(new Date());
				// Fresh instances send both pickers back to today.
				calendar = Calendar.getInstance();
				calendar2 = Calendar.getInstance();
				startTimeTxt.setText(time);
				endTimeTxt.setText(time);
				debtTxt.setText("所有");
				debtItem = 2;
				// Clearing these texts drops houseid and custid from the next URL. houseId and
				// custid themselves are kept and still go out as the shopId and custId extras.
				houseNameTxt.setText("");
				custorTxt.setText("");
				break;
			}
		}
	}

}
