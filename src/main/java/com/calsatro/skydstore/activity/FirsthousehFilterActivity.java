/*
 * Edits a set of list filters (date range, house, ware code, hand number, remark and commit state)
 * and returns them to the calling screen. initView restores the last-used values from the
 * "firsthousehFilter" preferences before any listeners are attached. MyTask then fetches the
 * server date, which fills empty date fields and is the value a reset falls back to. The house and
 * ware pickers report back through onActivityResult, which stores their ids. The query button
 * packs the non-empty values into a list of key/value pairs, returns it with result code 3, saves
 * the same values and closes the screen.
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

/**
 * The activity is also passed as click listener and text watcher, so onClick and afterTextChanged
 * override methods inherited from BaseActivity.
 */
public class FirsthousehFilterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private EditText et_handno;
	private TextView tv_startDate;
	private TextView tv_endDate;
	private EditText et_shangpin;
	private TextView tv_shop;
	private TextView tv_provide;
	//重置按钮
	private Button btn_clear;
	//查询按钮
	private Button btn_chaxun;
	private RelativeLayout re_shop;
	private RelativeLayout re_provide;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_warehelp;
	private TextView tv_title;
	private LinearLayout llyt_remark;
	private EditText et_remark;
	
	private DatePickerDialog dialog;
	private Calendar calendar;
	private DatePickerDialog.OnDateSetListener dateListener1;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private RadioGroup rdg;
	private SharedPreferences sp;
	/**
	 * Commit-state filter: 0 for the uncommitted radio button, 1 for committed, 2 for all; it is
	 * changed only by onCheckedChanged and the restore in initView.
	 */
	private int statetag;
	private String startDate;
	/**
	 * Filled by MyTask; it stays empty when the fetch failed, and a reset then leaves both date
	 * fields blank.
	 */
	private String serverDate;
	private Dialog dialog2;
	/**
	 * These ids come from the help screens and travel with the shown names; they are saved and
	 * restored alongside them.
	 */
	private String houseid="";
	private String wareid="";
	private String accid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh_filter);
		//实例化控件
		initView();
		//给按钮或空间添加监听器
		setListener();
		//获取开始和结束时间选择器的监听事件
		getDatePickerlistener();
		// Started after initView because onPostExecute writes straight into the date views.
		new MyTask().execute();
	}

	private void initView(){
		calendar = Calendar.getInstance();
		accid = getIntent().getStringExtra("accid");
		//给标题设置字样
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("筛选条件");
		//获得店铺名称和供应商名称的控件
		tv_shop = (TextView) findViewById(R.id.tv_wareinh_filter_shopName);
		tv_provide = (TextView) findViewById(R.id.tv_wareinh_filter_provideName);
		//获取后退控件
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		//获取货号帮助
		imgBtn_warehelp = (ImageButton) findViewById(R.id.img_filter_huohao);
		//获取开始日期和结束日期控件
		tv_startDate = (TextView) findViewById(R.id.tv_wareinh_filter_startDate);
		tv_endDate = (TextView) findViewById(R.id.tv_wareinh_filter_endDate);
		//获取自编号和货号的控件，注意货号帮助这个ImageButton；
		et_handno = (EditText) findViewById(R.id.et_wareinh_filter_zibianhao);
		et_shangpin = (EditText) findViewById(R.id.et_filter_huohao);
		//获取店铺和供应商的关联布局，关联布局主要是为了让用户更加容易点击
		//因为用户可以点击整个布局了，不止是TextView了。
		//两个关联布局：一个是店铺另一个是供应商
		re_shop = (RelativeLayout) findViewById(R.id.re_filter_house);
		re_provide = (RelativeLayout) findViewById(R.id.re_filter_provide);
		//将供应商所在的布局隐藏起来
		re_provide.setVisibility(View.GONE);
		//设置查询和重置按钮
		btn_chaxun = (Button) findViewById(R.id.btn_wareinhfilter_chaxun);
		btn_clear = (Button) findViewById(R.id.btn_wareinhfilter_clear);
		
		//显示并设置备注字段
		llyt_remark = (LinearLayout) findViewById(R.id.llyt_wareinh_filter_remark);
		et_remark = (EditText) findViewById(R.id.et_wareinh_filter_remark);
		llyt_remark.setVisibility(View.VISIBLE);
		
		//获取单选按钮
		rdg = (RadioGroup) findViewById(R.id.rdg_filter);
		
		//更新数据，注意从SharePreferences 中读取筛选条件：即找到上次用户筛选的条件
		//并让上述控件显示条件上次设置的条件
		sp = getSharedPreferences("firsthousehFilter", MODE_PRIVATE);
		// Kept in a field so MyTask can tell whether a saved range exists and must not be
		// overwritten by the server date.
		startDate = sp.getString("startdate", "");
		String endDate = sp.getString("enddate", "");
		String handno = sp.getString("handno", "");
		wareid = sp.getString("wareid", "");
		String wareno = sp.getString("wareno", "");
		houseid = sp.getString("houseid", "");
		String housename = sp.getString("housename", "");
		String remark = sp.getString("remark", "");
		// Any stored value other than 0 or 1 falls through to the "all" button below.
		statetag = sp.getInt("statetag", 2);
		
		tv_startDate.setText(startDate);
		tv_endDate.setText(endDate);
		tv_shop.setText(housename);
		et_handno.setText(handno);
		et_shangpin.setText(wareno);
		et_remark.setText(remark);
		// The group has no listener yet at this point, so these checks do not re-trigger
		// onCheckedChanged.
		if(statetag == 0){
			rdg.check(R.id.rbt_filter_uncommit);
		}else if(statetag == 1){
			rdg.check(R.id.rbt_filter_committed);
		}else{
			rdg.check(R.id.rbt_filter_all);
		}
	}
	
	private void setListener(){
		imgBtn_back.setOnClickListener(this);
		imgBtn_warehelp.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		btn_chaxun.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		// The watcher is attached after initView has restored the ware number, so the restored
		// wareid is not cleared on start.
		et_shangpin.addTextChangedListener(this);
		rdg.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		//弹出日期选择器
		case R.id.tv_wareinh_filter_startDate: {
			String startDate = tv_startDate.getText().toString();
			if(TextUtils.isEmpty(startDate)){
				// Setting the calendar to its own fields leaves it unchanged, so the picker opens
				// on whatever date the shared calendar last held.
				calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
			}else{
				// The text must be three dash-separated numbers; a month text of "03" becomes
				// Calendar month 2 because Calendar months are zero-based.
				String[] s = startDate.split("\\-");
				int year = Integer.parseInt(s[0]);
				int month = Integer.parseInt(s[1]);
				int day = Integer.parseInt(s[2]);
				calendar.set(year, month-1, day);
			}
			dialog = new DatePickerDialog(this, dateListener1, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		}
		case R.id.tv_wareinh_filter_endDate: {
			String endDate = tv_endDate.getText().toString();
			if(TextUtils.isEmpty(endDate)){
				calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
			}else{
				String[] s = endDate.split("\\-");
				int year = Integer.parseInt(s[0]);
				int month = Integer.parseInt(s[1]);
				int day = Integer.parseInt(s[2]);
				calendar.set(year, month-1, day);
			}
			dialog = new DatePickerDialog(this, dateListener2, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		}
		case R.id.re_filter_house:
			Intent it1 = new Intent(this,HouseHelpActivity.class);
			it1.putExtra("accid", accid);
			it1.putExtra("qxfs", 2);
			// Both pickers use request code 0; onActivityResult tells them apart by result code
			// instead (4 for a house, 1 for a ware code).
			startActivityForResult(it1, 0);
			break;
		case R.id.img_filter_huohao:
			String wareno4 = et_shangpin.getText().toString();
			Intent it4 = new Intent(this,WarecodeHelpActivity.class);
			it4.putExtra("wareno", wareno4);
			startActivityForResult(it4, 0);
			break;
		//假如用户点击查询按钮
		case R.id.btn_wareinhfilter_chaxun:
			//首先将所有的控件的文字取出来赋值在临时变量中
			 String startDate1 = tv_startDate.getText().toString();
			 String endDate1 = tv_endDate.getText().toString();
			 String handno=et_handno.getText().toString();
			 String wareno=et_shangpin.getText().toString();
			 String housename=tv_shop.getText().toString();
			 String remark=et_remark.getText().toString();
			 
			 //准备封装数据
			 List<String[]> listFiter = new ArrayList<String[]>();
			 listFiter.add(new String[]{"mindate",startDate1});
			 listFiter.add(new String[]{"maxdate",endDate1});
			 // The house id is sent only when a house name is shown, so after a reset or with no
			 // house chosen the key is left out.
			 if(!TextUtils.isEmpty(housename)){
				 listFiter.add(new String[]{"houseid",houseid});
			 }
			 if(!TextUtils.isEmpty(handno)){
				 listFiter.add(new String[]{"handno",handno});
			 }
			 // wareid is non-empty only when a code was chosen in the picker and its text has not
			 // been edited since.
			 if(!TextUtils.isEmpty(wareid)){
				 listFiter.add(new String[]{"wareid",wareid});
			 }
			 if(!TextUtils.isEmpty(wareno)){
				 listFiter.add(new String[]{"wareno",wareno});
			 }
			 if(!TextUtils.isEmpty(remark)){
				 listFiter.add(new String[]{"remark",remark});
			 }
			 Intent it3= new Intent();
			 it3.putExtra("statetag", statetag);
			 it3.putExtra("listFilter", (Serializable)listFiter);
			 // The caller receives result code 3 with the state tag and the pair list.
			 setResult(3 , it3);
			 
			 SharedPreferences.Editor editor= sp.edit();
			 editor.putString("startdate", startDate1);
			 editor.putString("enddate", endDate1);
			 editor.putString("houseid", houseid);
			 editor.putString("housename", housename);
			 editor.putString("handno", handno);
			 editor.putString("wareid", wareid);
			 editor.putString("wareno", wareno);
			 editor.putString("remark", remark);
			 editor.putInt("statetag", statetag);
			 // commit writes synchronously, so the values are stored before finish closes the
			 // screen.
			 editor.commit();
			 finish();
			break;
		case R.id.btn_wareinhfilter_clear:
			// Reset clears both ids and every saved key, so the next visit starts from defaults;
			// the dates fall back to the server date.
			houseid = "";
			wareid = "";
			sp.edit().clear().commit();
			tv_startDate.setText(serverDate);
			tv_endDate.setText(serverDate);
			tv_shop.setText("");
			et_handno.setText("");
			et_shangpin.setText("");
			et_remark.setText("");
			// If another button was checked, this fires onCheckedChanged and sets statetag to 2;
			// if "all" was already checked, statetag is already 2.
			rdg.check(R.id.rbt_filter_all);
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbt_filter_uncommit://未定案
			statetag = 0;
			break;
		case R.id.rbt_filter_committed://已定案
			statetag = 1;
			break;
		case R.id.rbt_filter_all://全部
			statetag = 2;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Set to 1 by the ware picker so that the next text change, caused by its own setText, does
	 * not clear wareid.
	 */
	private int tag;
	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		// Trace: the picker sets tag to 1, and setText triggers this call once, which only resets
		// tag to 0 and keeps wareid. Any later typing reaches the first branch and clears wareid.
		if(tag==0){
			wareid = "";//当监听到用户输入时，表示用户改变了货号，则货号id就要变为空字符串了。
		}else{
			tag = 0;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//给货号或店铺赋值
		super.onActivityResult(requestCode, resultCode, data);
		// Chooses by result code; both cases read the extra straight from data.
		switch (resultCode) {
		case 1:
			// Must be set before setText, because setText runs afterTextChanged synchronously.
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
		default:
			break;
		}
	}

	/**
	 * Runs the server-date request off the UI thread and shows a loading dialog for as long as it
	 * runs.
	 */
	class MyTask extends AsyncTask<String, Void, String>{//获取服务器时间
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(dialog2 != null && dialog2.isShowing()){
				dialog2.dismiss();
				dialog2 = null;
			}
			// On failure the restored dates stay as they are and serverDate becomes empty.
			if(result == null){
				serverDate = "";
			}else{
				serverDate = result;
				// Only a screen with no saved start date gets both fields set to the server date.
				if(TextUtils.isEmpty(startDate)){
					tv_startDate.setText(result);
					tv_endDate.setText(result);
				}
			}
		}
		@Override
		protected String doInBackground(String... params) {
			// Called from the worker thread; showProgressBar posts the dialog work to the UI
			// thread, and onPostExecute dismisses it.
			showProgressBar();
			String url = Constants.HOST_NEW_JAVA+"action=serverdate";
			try {
				URI uri = URI.create(url);
				String response = HttpUtils.get(uri);
				// A missing SERVERDATE key or an unparsable reply throws here and ends in the
				// network toast below, with a null result.
				String string = new JSONObject(response).getString("SERVERDATE");
				if(!TextUtils.isEmpty(string)){
					return string;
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
			return null;
		}
	}
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// onPostExecute sets dialog2 to null after dismissing it, so a later run builds a
				// new dialog.
				if (dialog2 == null) {
					dialog2 = LoadingDialog.getLoadingDialog(FirsthousehFilterActivity.this);
					dialog2.show();
				} else if(!dialog2.isShowing()){//如果Dialog窗口没有显示
					dialog2.show();// 显示进度条窗口对象
				}
			}
		});
	}
	//用来生成日期选择器的监听器
    private void getDatePickerlistener(){
    	dateListener1 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
					int dayOfMonth) {
				// Zero-pads month and day to the year-MM-dd form that onClick splits back;
				// monthOfYear 2 with day 5 gives "-03-05".
				tv_startDate.setText(year+"-"+(monthOfYear+1>9 ? (monthOfYear+1):("0"+(monthOfYear+1)))+"-"+
						(dayOfMonth>9 ? dayOfMonth:("0"+dayOfMonth)));
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
					int dayOfMonth) {
				// Same formatting as the start listener, written to the end-date field.
				tv_endDate.setText(year+"-"+(monthOfYear+1>9 ? (monthOfYear+1):("0"+(monthOfYear+1)))+"-"+
						(dayOfMonth>9 ? dayOfMonth:("0"+dayOfMonth)));
			}
		};
    }
	
}
