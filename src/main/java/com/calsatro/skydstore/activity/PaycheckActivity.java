/*
 * Collects filters for a payables reconciliation report (a date range, a store or warehouse and a
 * supplier) and opens PaychecklActivity with a query URL built from them. Account ids, the default
 * store and a signature key are read from MainActivity and SingatureUtil when the screen is
 * created. Two date listeners write the picked date to a text view and a Calendar. The click
 * handler launches the pickers and two lookup screens, and onActivityResult stores what those
 * screens return. Select reads everything back into the URL, while Clear resets the dates and both
 * filters.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @category 应付款对账表
 */

@SuppressLint("SimpleDateFormat")
public class PaycheckActivity extends BaseActivity{

	private TextView titleTxt;
	private ImageButton backBtn;
	private TextView startTimeTxt,endTimeTxt, houseNameTxt,providTxt;
	private Button selectBtn,clearBtn;
	private DatePickerDialog.OnDateSetListener dateListener, dateListener2;
	/**
	 * Separate calendars for start and end, so each picker reopens at its own last chosen date.
	 */
	private Calendar calendar = Calendar.getInstance(),calendar2 = Calendar.getInstance();
	private Intent intent;
	private String startTime, endTime;
	/**
	 * provid and provname stay null until a supplier is chosen or after Clear; houseName and
	 * houseId start from MainActivity.
	 */
	private String houseName, houseId,accid,epid,key,provid,provname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paycheck);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		epid=MainActivity.epid;
		accid=MainActivity.accid;
		houseName=MainActivity.housename;
		houseId=MainActivity.houseid;
		// Must run after epid is set, since the signature is derived from it.
		key=SingatureUtil.getSingature(epid);
		// initView must come before registListener, which attaches handlers to the views it looks
		// up.
		initView();
		datelistener();
		datelistener2();
		registListener();
	}

	private void initView() {
		titleTxt = (TextView) findViewById(R.id.tv_common_title_other);
		String progname = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			titleTxt.setText(progname);
		}else{
			titleTxt.setText("应付款对账表");
		}
		
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime_pc);
		endTimeTxt = (TextView) findViewById(R.id.tv_overTime_pc);
		houseNameTxt= (TextView)findViewById(R.id.tv_housename_pc);
		houseNameTxt.setText(houseName);
		// Both dates start as today in yyyy-MM-dd, the text later sent as mindate and maxdate.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		String time=df.format(new Date());
		startTimeTxt.setText(time);
		endTimeTxt.setText(time);
		providTxt = (TextView) findViewById(R.id.tv_provid_pc);
		selectBtn = (Button)findViewById(R.id.Btn_select_pc);
		clearBtn=(Button)findViewById(R.id.Btn_clear_pc);
	}
	
	private void registListener() {
		backBtn.setOnClickListener(new myClick());
		startTimeTxt.setOnClickListener(new myClick());
		endTimeTxt.setOnClickListener(new myClick());
		providTxt.setOnClickListener(new myClick());
		selectBtn.setOnClickListener(new myClick());
		clearBtn.setOnClickListener(new myClick());
		houseNameTxt.setOnClickListener(new myClick());
	}
	private void datelistener() {
		
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year,
					int mounth, int day) {
				// DatePicker months are zero-based, so one is added and values below 10 get a
				// leading zero: mounth 2, day 5 gives -03-05.
				startTimeTxt.setText(year
						+ "-"
						+ (mounth+1 > 9 ? (mounth+1) : "0"
								+ (mounth+1))
						+ "-"
						+ (day > 9 ? day : "0" + day));
				// Keeps the calendar in step so the next start picker opens on this date.
				calendar.set(Calendar.YEAR, year); // 设置年
				calendar.set(Calendar.MONTH, mounth); // 设置月
				calendar.set(Calendar.DAY_OF_MONTH, day); // 设置日
			}
		};
	}
	
	private void datelistener2() {
		
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				endTimeTxt.setText(year + "-"
								+ (month+1 > 9 ? (month+1) : "0"+ (month+1))+"-"+ (day > 9 ? day : "0" + day));
				calendar2.set(Calendar.YEAR, year); // 设置年
				calendar2.set(Calendar.MONTH, month); // 设置月
				calendar2.set(Calendar.DAY_OF_MONTH, day); // 设置日
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code, since both lookups start with request
		// code 1: 4 carries a WareHouse under store, 32 a Provide under provide, and any other
		// code changes nothing.
		switch (resultCode) {
		case 4:
			// 接收返回店铺选择
			WareHouse house = (WareHouse) data.getSerializableExtra("store");
			houseName = house.getHousename();
			houseId = house.getHouseid();
			houseNameTxt.setText(houseName);
			break;
		case 32:
			//接收返回供应商选择
			Provide provide = (Provide) data.getSerializableExtra("provide");
			provid = provide.getProvid();
			provname = provide.getProvname();
			providTxt.setText(provname);
			break;

		default:
			break;
		}
	}
	
	private class myClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_common_back_other: //返回
				onBackPressed();
				break;
			case R.id.tv_startTime_pc: //年月日选择
				DatePickerDialog startDialog = new DatePickerDialog(
						PaycheckActivity.this, 
						dateListener, 
						calendar.get(Calendar.YEAR), 
						calendar.get(Calendar.MONTH), 
						calendar.get(Calendar.DAY_OF_MONTH));
				
				startDialog.show();
				break;
				
			case R.id.tv_overTime_pc:
				DatePickerDialog endDialog = new DatePickerDialog(
						PaycheckActivity.this, 
						dateListener2, 
						calendar2.get(Calendar.YEAR), 
						calendar2.get(Calendar.MONTH), 
						calendar2.get(Calendar.DAY_OF_MONTH));
				
				endDialog.show();
				break;
				
			case R.id.Btn_select_pc://详细报表
				//读取所选时间
				startTime = startTimeTxt.getText().toString().trim();
				endTime = endTimeTxt.getText().toString().trim();
				
				// key is appended straight after accid with no separator added here; the dates are
				// the raw text of the two views.
				String url=Constants.HOST+"action=totalpaycheck&epid="+epid+"&accid="+accid+key
					+"&mindate="+startTime+"&maxdate="+endTime;
				// Supplier filter depends on provname, which Clear nulls together with provid.
				if(!TextUtils.isEmpty(provname)){
					url+="&provid="+provid;
				}
				// Store filter depends on the visible text, not on houseId: Clear empties the text
				// but keeps houseId, so the parameter is left out until a store is picked again.
				if(!TextUtils.isEmpty(houseNameTxt.getText().toString())){
					url+="&houseid="+houseId;
				}
				intent = new Intent();
				intent.setClass(PaycheckActivity.this, PaychecklActivity.class);
				// The whole URL travels under the extra name stat.
				intent.putExtra("stat", url);
				startActivity(intent);
				break;
			case R.id.Btn_clear_pc://清除
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
				String time=df.format(new Date());
				// Fresh calendars reset the pickers to today as well as the text.
				calendar=Calendar.getInstance();
				calendar2=Calendar.getInstance();
				startTimeTxt.setText(time);
				endTimeTxt.setText(time);
				houseNameTxt.setText("");
				providTxt.setText("");
				provid = null;
				provname = null;
				break;
			case R.id.tv_provid_pc: //选择供应商
				intent = new Intent();
				intent.setClass(PaycheckActivity.this, ProvideHelpActivity.class);
				// The choice comes back through onActivityResult as result code 32.
				startActivityForResult(intent, 1);
				break;
			case R.id.tv_housename_pc: //选择店铺/仓库
				intent = new Intent(PaycheckActivity.this, HouseHelpActivity.class);
				intent.putExtra("shopflag", 1);
				intent.putExtra("accid", accid);
				// The choice comes back through onActivityResult as result code 4.
				startActivityForResult(intent, 1);
				break;
				
			default:
				break;
			}
		}
	}
}
