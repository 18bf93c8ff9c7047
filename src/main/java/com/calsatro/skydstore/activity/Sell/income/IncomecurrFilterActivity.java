/*
 * Filter screen for the cash income query that restores the last saved criteria from the
 * "INCOMECURR" preferences, lets the user change them, and hands them back to the caller. Dates
 * are picked with two DatePickerDialogs. Customer, pay account, warehouse and handler are chosen
 * in helper activities whose picks return through onActivityResult and are kept as ids next to the
 * shown names. Save turns the fields into key/value pairs, writes every field back to preferences
 * and finishes with result code 7. Clear wipes the preferences and resets the fields to defaults.
 */
package com.calsatro.skydstore.activity.Sell.income;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.EmplhelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.PaywayHelpActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.WareHouse;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 现款收入查询筛选
 */

public class IncomecurrFilterActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private ImageButton custnameBtn, paynameBtn, backBtn;
	private EditText custnameTxt, paynameTxt, notenoTxt,et_operant,
			handnoTxt, remarkTxt;
	private TextView houseNameTxt,tv_handman, startdateTxt, enddateTxt, title;
	private Intent intent;
	private Button saveBtn, clearBtn;
	/**
	 * The id fields come from preferences or helper results. Save sends an id only when the
	 * matching name text is non-empty, so a name and its id must be kept in step.
	 */
	private String startdate, enddate, custid, payid, houseId,noteno,
			handno, remark, custname, payname,handmanid, houseName;
	/**
	 * calendar and calendar2 set the day the start and end pickers open on. They start at the
	 * current time and are not parsed from the restored date texts.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private SharedPreferences sp;
	private DatePickerDialog.OnDateSetListener dateListener;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private RadioGroup rdg;
	/**
	 * Query mode sent as "cxfs": 0 and 1 match the two specific radio buttons, and 2 means all,
	 * which is also the default.
	 */
	private int cxfs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incomecurr_filter);
		initView();
		// The date click handlers read dateListener only when tapped, so registering the listeners
		// after initView is enough.
		datelistener();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("筛选条件");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		custnameBtn = (ImageButton) findViewById(R.id.imgbtn_custname_ic_f);// 客户选择按钮
		paynameBtn = (ImageButton) findViewById(R.id.imgbtn_payname_ic_f);// 帐户选择按钮
		paynameTxt = (EditText) findViewById(R.id.txt_payname_ic_f);
		notenoTxt = (EditText) findViewById(R.id.txt_noteno_ic_f);
		enddateTxt = (TextView) findViewById(R.id.txt_enddate_ic_f);
		startdateTxt = (TextView) findViewById(R.id.txt_startdate_ic_f);
		et_operant = (EditText) findViewById(R.id.et_incomecurr_operant);//操作人
		handnoTxt = (EditText) findViewById(R.id.txt_handno_ic_f);
		custnameTxt = (EditText) findViewById(R.id.txt_custname_ic_f);// 客户
		paynameTxt = (EditText) findViewById(R.id.txt_payname_ic_f);// 支付账户
		remarkTxt = (EditText) findViewById(R.id.txt_remark_ic_f);
		saveBtn = (Button) findViewById(R.id.saveBtn_ic_f);// 保存
		clearBtn = (Button) findViewById(R.id.clearBtn_ic_f);// 清空
		houseNameTxt = (TextView) findViewById(R.id.txt_housename_pc_a);
		tv_handman=(TextView) findViewById(R.id.tv_handman);//经手人
		rdg=(RadioGroup) findViewById(R.id.rdg_filter);
		
		// Today's date in yyyy-MM-dd form is used only as the fallback when no date was saved.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		startdate=df.format(new Date());
		enddate=df.format(new Date());
		sp=this.getSharedPreferences("INCOMECURR", MODE_PRIVATE);
		//获得SharedPreferences保存数据
		startdateTxt.setText(sp.getString("STARTTIME", startdate));// 起始日期
		enddateTxt.setText(sp.getString("ENDTIME", enddate));// 截止日期
		notenoTxt.setText(sp.getString("NOTENO", ""));// 单号
		custnameTxt.setText(sp.getString("CUSTNAME", ""));// 客户
		custid=sp.getString("CUSTID", "");
		paynameTxt.setText(sp.getString("PAYNAME", ""));// 支付帐户
		payid=sp.getString("PAYID", "");
		handnoTxt.setText(sp.getString("HANDNO", ""));// 申请单号
		remarkTxt.setText(sp.getString("REMARK", ""));// 备注
		houseNameTxt.setText(sp.getString("HOUSENAME", "")); // 仓库名称
		houseId=sp.getString("HOUSEID", "");
		et_operant.setText(sp.getString("OPERANT", ""));//操作人
		tv_handman.setText(sp.getString("handman", ""));//经手人
		handmanid=sp.getString("handmanid", "");
		// Any stored value other than 0 or 1 selects the "all" button.
		cxfs=sp.getInt("cxfs", 2);
		if(cxfs==0){
			rdg.check(R.id.rbt_filter_fk);
		}else if(cxfs==1){
			rdg.check(R.id.rbt_filter_zr);
		}else{
			rdg.check(R.id.rbt_filter_all);
		}
		
		backBtn.setOnClickListener(this);
		custnameBtn.setOnClickListener(this);// 客户选择
		paynameBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		tv_handman.setOnClickListener(this);//经手人
		// Registered after the rdg.check calls above, so restoring the saved button does not go
		// through onCheckedChanged; cxfs already holds the stored value.
		rdg.setOnCheckedChangeListener(this);
		startdateTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens on the date held in calendar, which is updated by a pick in
				// this screen or reset by clear, not by the stored text.
				DatePickerDialog dialog = new DatePickerDialog(
						IncomecurrFilterActivity.this, dateListener, calendar
								.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
		enddateTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				DatePickerDialog dialog2 = new DatePickerDialog(
						IncomecurrFilterActivity.this, dateListener2, calendar2
								.get(Calendar.YEAR), calendar2
								.get(Calendar.MONTH), calendar2
								.get(Calendar.DAY_OF_MONTH));
				dialog2.show();
			}

		});

	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked radio id back to cxfs. An unknown id leaves cxfs unchanged.
		switch (checkedId) {
		case R.id.rbt_filter_all:
			cxfs=2;
			break;
		case R.id.rbt_filter_zr:
			cxfs=1;
			break;
		case R.id.rbt_filter_fk:
			cxfs=0;
			break;
		default:
			break;
		}
		
	}
	/**
	 * 获取子Activity返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode because customer, pay account and warehouse are all started
		// with request code 1. Result code 3 is shared by the employee and pay account helpers, so
		// request code 10 separates the employee case.
		switch (resultCode) {
		case 3:
			if(requestCode==10){
				Employe e=(Employe) data.getSerializableExtra("empl");
				handmanid=e.getEp_Id();
				tv_handman.setText(e.getEp_Name());
			}else{
				PayWay payway = (PayWay) data.getSerializableExtra("payway");
				payid = payway.getId();
				payname = payway.getPayname();
				paynameTxt.setText(payname);
			}
			break;
		case 4:
			WareHouse store=(WareHouse)data.getSerializableExtra("store");
			houseName=store.getHousename();
			houseId=store.getHouseid();
			houseNameTxt.setText(houseName);
			break;
		case 31:
			Customer customer = (Customer) data.getSerializableExtra("customer");
			custname = customer.getCustname();
			custid = customer.getCustid();
			custnameTxt.setText(custname);
			break;

		default:
			break;
		}
	}
	/**
	 * 注册日期
	 */
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Zero-pads month and day. For example, monthOfYear 2 (zero-based) and dayOfMonth
				// 5 give "-03-05" after the year. Updating calendar makes the next dialog open on
				// the chosen day.
				startdateTxt.setText(year + "-"+ ((monthOfYear + 1) > 9 ? (monthOfYear + 1) : ("0" + (monthOfYear + 1))) + "-"+ ((dayOfMonth) > 9 ? (dayOfMonth) : ("0" + dayOfMonth)));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Same formatting as the start date, applied to the end date and calendar2.
				enddateTxt.setText(year + "-" + ((monthOfYear + 1) > 9 ? (monthOfYear + 1) : ("0" + (monthOfYear + 1))) + "-"+ ((dayOfMonth) > 9 ? (dayOfMonth) : ("0" + dayOfMonth)));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, monthOfYear);
				calendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			}
		};
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键点击事件
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.txt_housename_pc_a: // 仓库
			intent = new Intent(IncomecurrFilterActivity.this,HouseHelpActivity.class);
			// The warehouse helper is started with request code 1, and its pick comes back with
			// result code 4.
			intent.putExtra("shopflag", 1); 
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_handman://经手人
			Intent it=new Intent(this,EmplhelpActivity.class);
			// Request code 10 is how onActivityResult tells an employee pick from a pay account
			// pick, since both use result code 3.
			startActivityForResult(it, 10);
			break;
		case R.id.imgbtn_custname_ic_f:// 客户选择
			intent = new Intent();
			intent.setClass(IncomecurrFilterActivity.this,CustomerHelpActivity.class);
			intent.putExtra("isVisible", true);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgbtn_payname_ic_f:// 帐户选择
			intent = new Intent();
			intent.setClass(IncomecurrFilterActivity.this, PaywayHelpActivity.class);
			startActivityForResult(intent, 1);
			break;

		case R.id.saveBtn_ic_f:
			noteno = notenoTxt.getText().toString();
			// Keeps the first 10 characters, the yyyy-MM-dd part. This relies on the texts having
			// at least 10 characters, which the defaults, the pickers and the saved values all do.
			startdate = startdateTxt.getText().toString().substring(0, 10);
			enddate = enddateTxt.getText().toString().substring(0, 10);
			// All spaces are removed from the hand number, not only those at the ends.
			handno = handnoTxt.getText().toString().trim().replace(" ", "");
			remark = remarkTxt.getText().toString().trim();
			custname = custnameTxt.getText().toString();
			payname = paynameTxt.getText().toString();
			String operant=et_operant.getText().toString();
			String handman=tv_handman.getText().toString();
			houseName=houseNameTxt.getText().toString();
			// 初始化传递过去的参数
			List<String[]> listFiter = new ArrayList<String[]>();
			listFiter.add(new String[] { "mindate", startdate});// 开始时间
			listFiter.add(new String[] { "maxdate",  enddate });// 结束时间
			if (!TextUtils.isEmpty(noteno)) {
				listFiter.add(new String[] { "noteno", noteno });
			}
			if (!TextUtils.isEmpty(handno)) {
				listFiter.add(new String[] { "handno", handno });
			}
			if (!TextUtils.isEmpty(remark)) {
				listFiter.add(new String[] { "remark", remark });
			}
			if (!TextUtils.isEmpty(custname)) {
				listFiter.add(new String[] { "custid", custid });
			}

			if (!TextUtils.isEmpty(payname)) {
				listFiter.add(new String[] { "payid", payid });
			}
			if (!TextUtils.isEmpty(houseName)) {
				listFiter.add(new String[] { "houseid", houseId });
			}
			if(!TextUtils.isEmpty(operant)){//操作人
				listFiter.add(new String[]{"operant",operant});
			}
			if(!TextUtils.isEmpty(handman)){
				listFiter.add(new String[]{"handmanid",handmanid});
			}
			// cxfs is always sent, as a decimal string.
			listFiter.add(new String[]{"cxfs",""+cxfs});
			// 返回筛选的查询条件
			intent = new Intent();
			// An ArrayList of String arrays can be put as a Serializable extra.
			intent.putExtra("listFilter", (Serializable) listFiter);

			// 筛选条件保存在SharedPreferences对象中，方便筛选条件的填充
			sp = this.getSharedPreferences("INCOMECURR", MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();// 获得编辑对象
			et.putString("STARTTIME", startdate);// 起始日期
			et.putString("ENDTIME", enddate);// 截止日期
			et.putString("NOTENO", noteno);// 单号
			et.putString("CUSTNAME", custname);// 客户
			et.putString("CUSTID", custid);//客户id
			et.putString("PAYNAME",payname);// 支付帐户
			et.putString("PAYID",payid);//支付帐户ID
			et.putString("HANDNO", handno);// 申请单号
			et.putString("REMARK", remark);// 备注
	        et.putString("HOUSEID", houseId);
			et.putString("HOUSENAME", houseName); // 仓库名称
			et.putString("OPERANT", operant);//操作人
			et.putString("handman", handman);//经手人
			et.putString("handmanid", handmanid);//经手人id
			et.putInt("cxfs",cxfs);
			et.commit();
			// Result code 7 carries the "listFilter" extra back to the caller.
			setResult(7, intent);
			finish();
			break;
		case R.id.clearBtn_ic_f:
			// Clearing removes all keys, so the next visit falls back to today's dates and mode 2.
			// custid, payid and houseId keep their values in memory, but they are not sent because
			// their name texts are now empty.
			sp.edit().clear().commit();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			notenoTxt.setText("");
			startdateTxt.setText(df.format(new Date()));
			handnoTxt.setText("");
			custnameTxt.setText("");
			paynameTxt.setText("");
			enddateTxt.setText(df.format(new Date())+ "");
			// Resets both pickers to open on today, matching the reset texts.
			calendar.setTime(new Date());
			calendar2.setTime(new Date());
			remarkTxt.setText("");
			
			houseNameTxt.setText("");
			et_operant.setText("");
			tv_handman.setText("");
			handmanid="";
			// With the listener registered, this check resets cxfs to 2 through onCheckedChanged.
			// If "all" was already checked, cxfs is already 2.
			rdg.check(R.id.rbt_filter_all);
			notenoTxt.setFocusable(true);
			notenoTxt.setFocusableInTouchMode(true);
			notenoTxt.requestFocus();
			break;

		default:
			break;
		}
	}
}
