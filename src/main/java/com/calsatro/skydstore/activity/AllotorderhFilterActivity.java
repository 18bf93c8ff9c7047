/*
 * Lets the user set filter criteria for an order list: a date range, a house, a hand number, a
 * ware code, a remark and a state. On start it restores the last saved criteria from private
 * preferences, and a background task fetches the server date, which fills both date fields if no
 * start date was saved. The house and ware-code pickers are helper activities whose picks come
 * back through onActivityResult. The query button returns the non-empty criteria as name/value
 * pairs under result code 3, saves them, and finishes. The tag flag ties wareid to the ware-code
 * text, so typing in that field drops a picked id.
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
import android.widget.LinearLayout;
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

public class AllotorderhFilterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private TextView tv_title;
	private TextView tv_startDate;
	private TextView tv_endDate;
	private TextView tv_shop;
	private TextView tv_provide;
	private ImageButton imgBtn_warehelp;
	private ImageButton imgBtn_back;
	private EditText et_handno;
	private EditText et_shangpin;
	private Button btn_chaxun;
	private RelativeLayout re_shop;
	private RelativeLayout re_provide;
	private Button btn_clear;
	private Calendar calendar;
	private SharedPreferences sp;
	private String startDate;
	private String houseid;
	private String wareid;
	private LinearLayout llyt_remark;
	private EditText et_remark;
	private RadioGroup rdg;
	/**
	 * Sent back as the statetag extra and saved; it defaults to 2 when nothing is saved.
	 */
	private int statetag; //0为未审核,1为已审核2为全部
	/**
	 * Set to 1 just before a picked ware code is written into et_shangpin, so that one text change
	 * keeps wareid; 0 means the change came from typing.
	 */
	private int tag;
	private Dialog dialog2;
	private DatePickerDialog dialog;
	private DatePickerDialog.OnDateSetListener dateListener1;
	private DatePickerDialog.OnDateSetListener dateListener2;
	/**
	 * Holds the fetched server date, or "" if the fetch failed; it stays null until the task
	 * finishes, and the clear button writes it into both date fields.
	 */
	private String serverDate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh_filter);
		// initView runs before setListener, so restoring et_shangpin and the radio group does not
		// fire the watcher or onCheckedChanged, and the saved wareid survives.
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
		re_provide.setVisibility(View.GONE);//设置供应商的选择不可见
		btn_chaxun = (Button) findViewById(R.id.btn_wareinhfilter_chaxun);
		btn_clear = (Button) findViewById(R.id.btn_wareinhfilter_clear);
		llyt_remark = (LinearLayout) findViewById(R.id.llyt_wareinh_filter_remark);
		et_remark = (EditText) findViewById(R.id.et_wareinh_filter_remark);
		llyt_remark.setVisibility(View.VISIBLE);
		rdg = (RadioGroup) findViewById(R.id.rdg_filter);
		// The keys read here are the same ones the query branch writes, so criteria persist
		// between visits.
		sp = getSharedPreferences("allotorderhFilter", MODE_PRIVATE);
		/*
		 * 把数据设置到控件上
		 */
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
		if(statetag==0){
			rdg.check(R.id.rbt_filter_uncommit);
		}else if(statetag == 1){
			rdg.check(R.id.rbt_filter_committed);
		}else{
			rdg.check(R.id.rbt_filter_all);
		}
	}
	//监听
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_warehelp.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		btn_chaxun.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		// Editing the ware code clears wareid through afterTextChanged unless tag is set.
		et_shangpin.addTextChangedListener(this);
		rdg.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unknown id leaves statetag unchanged.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.tv_wareinh_filter_startDate: {
			String startDate = tv_startDate.getText().toString();
			if(TextUtils.isEmpty(startDate)){
				// The calendar is shared by both date fields, so an empty field opens on whatever
				// date it last held: creation time or the last parsed date.
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			}else{
				// Expects the yyyy-MM-dd text written by the date listeners or the server;
				// Calendar months are zero-based, so a month part of "03" becomes index 2.
				String[] split = startDate.split("\\-");
				int year = Integer.parseInt(split[0]);
				int month = Integer.parseInt(split[1]);
				int day = Integer.parseInt(split[2]);
				calendar.set(year, month - 1, day);
			}
			dialog = new DatePickerDialog(this, dateListener1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		}
		case R.id.tv_wareinh_filter_endDate: {
			String endDate = tv_endDate.getText().toString();
			if(TextUtils.isEmpty(endDate)){
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			}else{
				String[] split = endDate.split("\\-");
				int year = Integer.parseInt(split[0]);
				int month = Integer.parseInt(split[1]);
				int day = Integer.parseInt(split[2]);
				calendar.set(year, month - 1, day);
			}
			dialog = new DatePickerDialog(this, dateListener2, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		}
		case R.id.re_filter_house:
			// Both pickers use request code 0, so onActivityResult tells them apart by result
			// code; this one answers with 4.
			Intent intent = new Intent(this,HouseHelpActivity.class);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 0);
			break;

		case R.id.img_filter_huohao:
			String wareCode = et_shangpin.getText().toString();
			Intent intent2 = new Intent(this,WarecodeHelpActivity.class);
			// The current text is passed so the picker can start from it; a pick returns with
			// result code 1.
			intent2.putExtra("wareno", wareCode);
			startActivityForResult(intent2, 0);
			break;
		case R.id.btn_wareinhfilter_chaxun:
			String mindate = tv_startDate.getText().toString();
			String maxdate = tv_endDate.getText().toString();
			// replace removes every inner space, not only the outer ones trim drops.
			String handno = et_handno.getText().toString().trim().replace(" ", "");
			String wareno = et_shangpin.getText().toString().trim().replace(" ", "");
			String housefrom = tv_shop.getText().toString();
			String remark = et_remark.getText().toString().trim().replace(" ", "");
			//需要传递的参数
			List<String[]> listFiter = new ArrayList<String[]>();
			listFiter.add(new String [] {"mindate",mindate});
			listFiter.add(new String [] {"maxdate",maxdate});
			// houseid is sent only while a house name is shown.
			if(!TextUtils.isEmpty(housefrom)){
				
				listFiter.add(new String [] {"houseid",houseid});
			}
			if(!TextUtils.isEmpty(handno)){
				listFiter.add(new String [] {"handno",handno});
			}
			if(!TextUtils.isEmpty(wareid)){
				// When a code was picked, wareid and wareno are both sent.
				listFiter.add(new String [] {"wareid",wareid});
			}
			if(!TextUtils.isEmpty(wareno)){
				listFiter.add(new String [] {"wareno",wareno});
			}
			if(!TextUtils.isEmpty(remark)){
				listFiter.add(new String [] {"remark",remark});
			}
			Intent resultintent = new Intent();
			// An ArrayList of String arrays is serializable, so it can travel as one extra.
			resultintent.putExtra("listFilter",(Serializable)listFiter);
			resultintent.putExtra("statetag", statetag);
			setResult(3, resultintent);
			//需要保存的条件
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("startdate", mindate);
			edit.putString("enddate", maxdate);
			edit.putString("houseid", houseid);
			edit.putString("housename", housefrom);
			edit.putString("handno", handno);
			edit.putString("wareid", wareid);
			edit.putString("wareno", wareno);
			edit.putString("remark", remark);
			edit.putInt("statetag", statetag);
			// commit writes synchronously, so the saved criteria are stored before finish runs.
			edit.commit();
			finish();
			break;
		case R.id.btn_wareinhfilter_clear:
			// Setting et_shangpin to "" below fires afterTextChanged with tag 0, which turns
			// wareid from null into "".
			houseid = null;
			wareid = null;
			sp.edit().clear().commit();//先清除，再重新设置
			// If the server date has not arrived yet, this sets null text and both fields show
			// empty.
			tv_startDate.setText(serverDate);
			tv_endDate.setText(serverDate);
			tv_shop.setText("");
			et_handno.setText("");
			et_shangpin.setText("");
			et_remark.setText("");
			rdg.check(R.id.rbt_filter_all);
			break;

		default:
			break;
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		// Typing, or any setText while tag is 0, drops the picked id so a stale wareid is not sent
		// with a changed code.
		if(tag==0){
			wareid="";
		}else{
			tag = 0;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancel, leaves the fields unchanged.
		switch (resultCode) {
		case 1:
			// tag must be set before setText so the watcher keeps wareid; the watcher then resets
			// tag to 0.
			tag =  1;
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_shangpin.setText(warecode.getWareno());
			wareid = warecode.getWareId();
			break;
		case 4:
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			tv_shop.setText(store.getHousename());
			houseid = store.getHouseid();
			break;
		default:
			break;
		}
	}
	 
	/**
	 * Fetches the server date off the UI thread and hands it to onPostExecute, or null on failure.
	 */
	class MyTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(dialog2 != null && dialog2.isShowing()){
				dialog2.dismiss();
				dialog2 = null;
			}
			// A null result leaves the date fields as they are, while the clear button will write
			// "" into them.
			if(result==null){
				serverDate="";
			}else{
				serverDate = result;
				// A saved start date takes precedence, so restored criteria are not overwritten by
				// the server date.
				if(TextUtils.isEmpty(startDate)){
					tv_startDate.setText(result);
					tv_endDate.setText(result);
				}
				
			}
		}
		@Override
		protected String doInBackground(String... params) {
			// Called from the background thread; it posts the dialog work to the UI thread.
			showProgressBar();
			String path = Constants.HOST_NEW_JAVA+"action=serverdate";
			try {
				URI uri = URI.create(path);
				String result = HttpUtils.get(uri);
				final JSONObject jsonObject = new JSONObject(result);
				// getString throws if the key is missing, which lands in the catch and shows the
				// network message.
				String date = jsonObject.getString("SERVERDATE");
				if(!TextUtils.isEmpty(date)){
					return date;
				}else{
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "获取服务器时间出现问题", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Reached both when the date is empty and after an exception.
			return null;
		}
		
		
		
	}
	
	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The dialog is created once and reused; onPostExecute nulls it after dismissing,
				// so a new one is made next time.
				if (dialog2 == null) {
					dialog2 = LoadingDialog.getLoadingDialog(AllotorderhFilterActivity.this);
					dialog2.show();
				} else {
					if (!dialog2.isShowing()) {
						dialog2.show();
					}
				}
			}
		});

	}
	private void getDatePickerlistener(){
		dateListener1 = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Pads the month and day to two digits: month index 2 becomes "03" and day 7
				// becomes "07", which matches the split parsing in onClick.
				tv_startDate.setText(year+"-"+((monthOfYear+1)>9?(monthOfYear+1):"0"+(monthOfYear+1))+"-"+(dayOfMonth>9?dayOfMonth:"0"+dayOfMonth));
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Uses the same padding as the start-date listener, so both fields stay in
				// yyyy-MM-dd form.
				tv_endDate.setText(year + "-"
					+ ((monthOfYear + 1) > 9 ? (monthOfYear + 1) : "0" + (monthOfYear + 1)) + "-"
					+ (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth));
			}
		};
	}

}
