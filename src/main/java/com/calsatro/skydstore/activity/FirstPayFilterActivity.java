/*
 * Filter screen for the opening payable list. On opening, it restores the last criteria from the
 * "FIRSTPAY" preferences, with today's date as the default for both dates. The dates are chosen
 * with date pickers, and the supplier and warehouse with picker screens whose ids are kept next to
 * the shown names. Pressing the query button builds a list of key and value pairs, saves the
 * criteria back to preferences and returns the list with result code 5. Clear only resets the
 * fields and ids; the preferences keep their values until the next query.
 */
package com.calsatro.skydstore.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareHouse;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FirstPayFilterActivity  extends BaseActivity{
	private TextView title,startTime,endTime;
	private Button selectBtn,clearBtn;
	private ImageButton provBtn,backBtn;
	private EditText notenoTxt,handnoTxt, provnameTxt,remarkTxt;
	private TextView houseNameTxt;
	private Intent intent;
	/**
	 * provid and houseId hold the ids that match the supplier and warehouse names shown.
	 */
	private String noteno, starttime,endtime,handno, provname,remark,provid;
	private SharedPreferences sp;
	/**
	 * These calendars set the dates the two pickers open on. They start at today rather than at
	 * the restored text, and they follow each date that is picked.
	 */
	Calendar calendar = Calendar.getInstance();
	Calendar calendar2 = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener dateListener;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private String houseId,houseName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstpay_filter);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		datelistener();
		mRegisterBtnListener();
	}

	private void initView(){
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("筛选条件");
		notenoTxt = (EditText) findViewById(R.id.txt_noteno_pay_f);
		startTime = (TextView) findViewById(R.id.txt_startdate_pay_f);
		endTime =  (TextView) findViewById(R.id.txt_enddate_pay_f);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_pay_f);
		provnameTxt = (EditText) findViewById(R.id.txt_provid_pay_f);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_pay_f);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		provBtn = (ImageButton) findViewById(R.id.imgbtn_provid_pay_f);
		selectBtn = (Button) findViewById(R.id.Btn_save_pay_f);
		clearBtn = (Button) findViewById(R.id.Btn_clear_pay_f);
		houseNameTxt = (TextView)findViewById(R.id.txt_housename_pc_a);
		
		// Dates use the yyyy-MM-dd format; today's date is the fallback when nothing is stored.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		starttime = df.format(new Date());
		endtime = df.format(new Date());
		sp = this.getSharedPreferences("FIRSTPAY", Context.MODE_PRIVATE);
		startTime.setText(sp.getString("STARTTIME",starttime ));
		endTime.setText(sp.getString("ENDTIME", endtime));
		notenoTxt.setText(sp.getString("NOTENO", ""));
		provnameTxt.setText(sp.getString("PROVNAME", ""));
		// The supplier and warehouse ids are restored separately, because the text fields show
		// only the names.
		provid = sp.getString("PROVID", "");
		handnoTxt.setText(sp.getString("HANDNO","" ));
		remarkTxt.setText(sp.getString("REMARK", ""));
		houseNameTxt.setText(sp.getString("HOUSENAME", ""));
		houseId = sp.getString("HOUSEID", "");
	
		
	}
	private void mRegisterBtnListener(){
		backBtn.setOnClickListener(this);
		provBtn.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		// The date fields use their own listeners instead of the shared onClick.
		startTime.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				//开始日期
				 DatePickerDialog dia = new DatePickerDialog(FirstPayFilterActivity.this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				 dia.show();
			}
		});
		endTime.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
			//结束日期
				 DatePickerDialog dia2 = new DatePickerDialog(FirstPayFilterActivity.this, dateListener2, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
			       dia2.show();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.txt_housename_pc_a:
			intent = new Intent(FirstPayFilterActivity.this,HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			startActivityForResult(intent,1);
		break;
		case R.id.imgbtn_provid_pay_f:
			intent = new Intent();
			intent.setClass(this,ProvideHelpActivity.class);
			startActivityForResult(intent,1);
			break;
		case R.id.Btn_save_pay_f:
		
			noteno = notenoTxt.getText().toString();
			starttime = startTime.getText().toString();
			endtime = endTime.getText().toString();
			handno = handnoTxt.getText().toString();
			String provname2 = provnameTxt.getText().toString();
			remark = remarkTxt.getText().toString();
		String housename = houseNameTxt.getText().toString();
		// Each entry is a two-element array of key and value. mindate and maxdate are always
		// added. Supplier and warehouse are sent as ids, but whether they are added depends on
		// their name text not being empty.
		List<String[]> listFiter = new ArrayList<String[]>();
		listFiter.add(new String[]{"mindate",starttime});
		listFiter.add(new String[]{"maxdate",endtime});
		if(!TextUtils.isEmpty(provname2)){
			listFiter.add(new String[]{"provid",provid});
		}
		if(!TextUtils.isEmpty(noteno)){
			listFiter.add(new String[]{"noteno",noteno});
		}
		if(!TextUtils.isEmpty(handno)){
			listFiter.add(new String[]{"handno",handno});
		}
		if(!TextUtils.isEmpty(remark)){
			listFiter.add(new String[]{"remark",remark});
		}
		if(!TextUtils.isEmpty(housename)){
			listFiter.add(new String[]{"houseid",houseId});
		}
		intent = new Intent();
		// The list is cast to Serializable so the Intent can carry it.
		intent.putExtra("listFilter", (Serializable)listFiter);
		sp =FirstPayFilterActivity.this.getSharedPreferences("FIRSTPAY",Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putString("STARTTIME", starttime);
		et.putString("ENDTIME", endtime);
		et.putString("NOTENO", noteno);
		et.putString("PROVNAME", provname2);
		et.putString("PROVID", provid);
		et.putString("HANDNO", handno);
		et.putString("REMARK", remark);
		et.putString("HOUSEID", houseId);
		et.putString("HOUSENAME", housename);
		// commit writes the preferences synchronously, before the result is returned.
		et.commit();
		// Result code 5 tells the calling screen that filter criteria are attached.
		setResult(5,intent);
		finish();
			
		break;
	case R.id.Btn_clear_pay_f:
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		//清空筛选条件，恢复到默认状态
		notenoTxt.setText("");
		// Both calendars return to today so the pickers open on the reset dates; nothing is
		// written to preferences here.
		calendar = Calendar.getInstance();
		calendar2 = Calendar.getInstance();
		startTime.setText(df.format(new Date()));
		endTime.setText(df.format(new Date()));
		handnoTxt.setText("");
		provnameTxt.setText("");
		remarkTxt.setText("");
		houseNameTxt.setText("");
		provid="";
		houseId="";
		break;
		default:
			break;
	}
		
}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		// The switch is on resultCode only, because both pickers use request code 1: 32 is the
		// supplier picker and 4 is the warehouse picker.
		switch (resultCode) {
		case 32:
			Provide provide = (Provide) data.getSerializableExtra("provide");
			provid = provide.getProvid();
			provname = provide.getProvname();
			provnameTxt.setText(provname);
			break;
		case 4:
			WareHouse house = (WareHouse) data.getSerializableExtra("store");
			houseName = house.getHousename();
			houseId = house.getHouseid();	
			houseNameTxt.setText(houseName);
			break;
		default:
			break;
		}


	}
	private void datelistener(){
		dateListener = new DatePickerDialog.OnDateSetListener() {
	        public void onDateSet(DatePicker datepicker, int year, int mounth, int day) {
	         // The picker's month starts at 0, so 1 is added, and a month or day below 10 gets a
	         // leading zero. For example, mounth 2 and day 5 give "-03-05".
	         startTime.setText(year+"-"+((mounth+1)>9?(mounth+1) : "0"+(mounth+1))+"-"+(day>9 ? day : "0"+day));
	         // Keeps the calendar in step with the text, so reopening the picker shows the chosen
	         // date.
	         calendar.set(Calendar.YEAR, year);
	        	calendar.set(Calendar.MONTH, mounth);
	        	calendar.set(Calendar.DATE, day);
	     }
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
	        public void onDateSet(DatePicker datepicker, int year, int mounth, int day) {
	        	// Same formatting as the start date, written to the end date field and calendar2.
	        	endTime.setText(year+"-"+((mounth+1)>9?(mounth+1) : "0"+(mounth+1))+"-"+(day>9 ? day : "0"+day));
	        	calendar2.set(Calendar.YEAR, year);
	        	calendar2.set(Calendar.MONTH, mounth);
	        	calendar2.set(Calendar.DATE, day);
      	}
    };
}
}
