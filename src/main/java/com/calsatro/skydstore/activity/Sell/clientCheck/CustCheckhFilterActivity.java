/*
 * Edits the filter for the customer statement list and hands it back to the calling screen.
 * onCreate restores the last used values from the "custcheckhFilter" preferences, attaches the
 * listeners and starts MyTask to fetch the server date, which fills both date fields only when no
 * start date was saved. Customer and article are chosen in helper screens whose results set custid
 * and wareid next to the shown names. The query button packs the non-empty fields into name/value
 * pairs, returns them with statetag under result code 3, saves them for next time and closes; the
 * clear button wipes the preferences and resets the fields.
 */
package com.calsatro.skydstore.activity.Sell.clientCheck;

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
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.WareCode;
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
 * 
 * <p>Description: 销售管理（就是开客户对账单的单）主表筛选界面</p>
 */
public class CustCheckhFilterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener
{
	/**另一个TitleView*/
	private TextView tv_title; 
	private ImageButton imgBtn_back; 
	/**货号帮助*/
	private ImageButton imgBtn_warehelp;
	/**开始日期*/
	private TextView tv_startDate;
	/**结束日期*/
	private TextView tv_endDate;
	/**商品货号*/
	private EditText et_shangpin;
	/**客户*/
	private RelativeLayout re_shop;
	/**查询都按钮*/
	private Button btn_chaxun;
	/**清空按钮*/
	private Button btn_clear;
	/**
	 * Shows the chosen customer name; its text, not custid, decides whether custid is sent with
	 * the query.
	 */
	private TextView tv_shop;
	/**提交状态筛选,0==未提交，1==已提交，2==全部*/
	private int statetag;
	/**
	 * Holds the last used filter, read in initView and rewritten by the query and clear buttons.
	 */
	private SharedPreferences sp;
	/**获取当前本机器的日期*/
	private Calendar calendar;
	/**
	 * Shared by both date pickers; each tap replaces it with a new dialog.
	 */
	private DatePickerDialog dialog ;
	private RadioGroup rdg;
	private EditText et_handno;
	private LinearLayout llyt_remark;
	private EditText et_remark;
	/**
	 * Set to 1 just before a picked article number is written into et_shangpin, so
	 * afterTextChanged keeps the picked wareid; while it is 0, any edit of that field clears
	 * wareid.
	 */
	private int tag;
	private DatePickerDialog.OnDateSetListener dateListener1;
	private DatePickerDialog.OnDateSetListener dateListener2;
	/**服务器时间*/
	private String serverDate;
	/**
	 * Loading dialog; null until showProgressBar creates it and again after onPostExecute
	 * dismisses it.
	 */
	private Dialog dialog2;
	/**商品id*/
	private String wareid=null;
	/**客户id*/
	private String custid=null;
	/**
	 * Saved start date; empty means no saved filter, which lets the server date fill the date
	 * fields.
	 */
	private String startDate;


	/**
	 * initView must run first because setListener attaches to the views it finds, and startDate
	 * must be loaded before MyTask's onPostExecute checks it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_warecheck_filter);
		initView();
		setListener();
		getDatePickerlistener();
		new MyTask().execute();
		
	}

	private void initView()
	{
		calendar = Calendar.getInstance();
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		
		tv_title.setText("筛选条件");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_warehelp = (ImageButton) findViewById(R.id.img_warecheckh_filter_huohao);
		
		tv_shop = (TextView) findViewById(R.id.tv_warecheckh_filter_shopName);
		tv_startDate = (TextView) findViewById(R.id.tv_warecheckh_filter_startDate);
		tv_endDate = (TextView) findViewById(R.id.tv_warecheckh_filter_endDate);
		et_shangpin = (EditText) findViewById(R.id.et_warecheckh_filter_huohao);
		re_shop = (RelativeLayout) findViewById(R.id.re_warecheckh_filter_house);
		
		btn_chaxun = (Button) findViewById(R.id.btn_warecheckh_filter_chaxun);
		btn_clear = (Button) findViewById(R.id.btn_warecheckh_filter_clear);
		
		rdg = (RadioGroup) findViewById(R.id.rdg_filter);
		et_handno = (EditText) findViewById(R.id.et_wareouth_filter_zibianhao);
		llyt_remark = (LinearLayout) findViewById(R.id.llyt_wareouth_filter_remark);
		llyt_remark.setVisibility(View.VISIBLE);
		et_remark = (EditText) findViewById(R.id.et_wareouth_filter_remark);
		TextView tv_custompno = (TextView) findViewById(R.id.textView3);
		tv_custompno.setText("客        户");
		
		//用sharepreferences保存筛选结果，用于下次访问的缺省值
		sp = getSharedPreferences("custcheckhFilter", MODE_PRIVATE);
		// With nothing saved, every text defaults to "" and statetag to 2, the "all" state.
		startDate = sp.getString("startdate", "");
		String endDate = sp.getString("enddate", "");
		wareid = sp.getString("wareid", "");
		custid = sp.getString("custid", "");
		String custname = sp.getString("custname", "");
		String wareno = sp.getString("wareno", "");
		statetag = sp.getInt("statetag", 2);
		String handno = sp.getString("handno", "");
		String remark = sp.getString("remark", "");
		
		tv_startDate.setText(startDate);
		tv_endDate.setText(endDate);
		tv_shop.setText(custname);
		et_shangpin.setText(wareno);
		et_remark.setText(remark);
		et_handno.setText(handno);
		// Any saved value other than 0 or 1 selects "all"; the radio listener is not attached yet,
		// so statetag keeps the saved value.
		if(statetag==0){
			rdg.check(R.id.rbt_filter_uncommit);    
		}else if(statetag==1){
			rdg.check(R.id.rbt_filter_committed);
		}else{
			rdg.check(R.id.rbt_filter_all);
		}
	}

	private void setListener()
	{
		imgBtn_back.setOnClickListener(this);
		imgBtn_warehelp.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		btn_chaxun.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		et_shangpin.addTextChangedListener(this);
		rdg.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
			case R.id.img_common_back_other:
				onBackPressed();
				break;
			case R.id.tv_warecheckh_filter_startDate:
			{
				// The shown text is expected as year-month-day joined by "-".
				String startDate = tv_startDate.getText().toString();
				if(TextUtils.isEmpty(startDate)){
					// Setting the calendar to its own fields keeps whatever it holds: the time at
					// creation, or the date parsed on an earlier tap of either field.
					calendar.set(calendar.get(Calendar.YEAR), 
							calendar.get(Calendar.MONTH), 
							calendar.get(Calendar.DAY_OF_MONTH));
				}else{
					String[] s = startDate.split("\\-");
					int year = Integer.parseInt(s[0]);
					int month =Integer.parseInt(s[1]);
					int day = Integer.parseInt(s[2]);
					// Calendar months start at 0, so text month "03" parses to 3 and is set as 2.
					calendar.set(year, month-1, day);
				}
				dialog = new DatePickerDialog(this,
						dateListener1, calendar.get(Calendar.YEAR), 
						calendar.get(Calendar.MONTH), 
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
				break;
			}
			case R.id.tv_warecheckh_filter_endDate:
			{
				String endDate = tv_endDate.getText().toString();
				if(TextUtils.isEmpty(endDate)){
					calendar.set(calendar.get(Calendar.YEAR), 
							calendar.get(Calendar.MONTH), 
							calendar.get(Calendar.DAY_OF_MONTH));
				}else{
					String[] s = endDate.split("\\-");
					int year = Integer.parseInt(s[0]);
					int month =Integer.parseInt(s[1]);
					int day = Integer.parseInt(s[2]);
					calendar.set(year, month-1, day);
				}
				dialog = new DatePickerDialog(this,
						dateListener2, calendar.get(Calendar.YEAR), 
						calendar.get(Calendar.MONTH), 
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
				break;
			}
			case R.id.re_warecheckh_filter_house:
			{
				// The picked customer comes back in onActivityResult under result code 31.
				Intent intent = new Intent(this, CustomerHelpActivity.class);
				intent.putExtra("isVisible", false);
				this.startActivityForResult(intent, 0);
				break;
			}
			case R.id.img_warecheckh_filter_huohao:
			{
				// The typed article number is passed as the helper's starting text; the picked
				// article comes back under result code 1.
				String wareno4 = et_shangpin.getText().toString();
				Intent intent = new Intent(this, WarecodeHelpActivity.class);
				intent.putExtra("wareno",wareno4);
				this.startActivityForResult(intent, 0);
				break;
			}
			case R.id.btn_warecheckh_filter_chaxun:
			{
				String startDate1 = tv_startDate.getText().toString();
				String endDate1 = tv_endDate.getText().toString();
				String wareno = et_shangpin.getText().toString();
				String custname = tv_shop.getText().toString();
				String handno = et_handno.getText().toString();
				String remark = et_remark.getText().toString();
				List<String[]> listFiter = new ArrayList<String[]>();
				
				// Both date bounds are always sent, even when empty; the other pairs are added
				// only when they have a value.
				listFiter.add(new String[]{"mindate", startDate1});
				listFiter.add(new String[]{"maxdate", endDate1});
				if(!TextUtils.isEmpty(custname)){
					// custid may still be null here if the name was restored from preferences
					// without a saved id.
					listFiter.add(new String[]{"custid", custid});
				}
				if(!TextUtils.isEmpty(handno)){
					listFiter.add(new String[]{"handno", handno});
				}
				if(!TextUtils.isEmpty(wareid)){
					listFiter.add(new String[]{"wareid", wareid});
				}
				if(!TextUtils.isEmpty(wareno)){
					listFiter.add(new String[]{"wareno", wareno});
				}
				if(!TextUtils.isEmpty(remark)){
					listFiter.add(new String[]{"remark", remark});
				}
				Intent intent = new Intent();
				// The list is an ArrayList, which is Serializable, so it can travel in the Intent;
				// the caller reads it with statetag under result code 3.
				intent.putExtra("listFilter", (Serializable)listFiter);
				intent.putExtra("statetag", statetag);
				CustCheckhFilterActivity.this.setResult(3, intent);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("startdate", startDate1);
				editor.putString("enddate", endDate1);
				editor.putString("custid", custid);
				editor.putString("custname", custname);
				editor.putString("wareid",wareid);
				editor.putString("wareno", wareno);
				editor.putInt("statetag", statetag);
				editor.putString("handno", handno);
				editor.putString("remark", remark);
				// commit writes synchronously, so the saved filter is on disk before the screen
				// finishes.
				editor.commit();
				this.finish();
				break;
			}
			case R.id.btn_warecheckh_filter_clear:
				// With the ids nulled, a later query skips wareid because TextUtils.isEmpty treats
				// null as empty; custid is skipped because the customer name is cleared too.
				custid=null;
				wareid=null;
				sp.edit().clear().commit();
				// serverDate is still null if MyTask has not finished, and "" if the fetch failed.
				tv_startDate.setText(serverDate);
				tv_endDate.setText(serverDate);
				tv_shop.setText("");
				et_handno.setText("");
				et_remark.setText("");
				// With tag at 0 this also fires afterTextChanged, which sets wareid to "".
				et_shangpin.setText("");
				rdg.check(R.id.rbt_filter_all);
				break;
			default:
				break;
				
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Keeps statetag in step with the radio buttons: 0 uncommitted, 1 committed, 2 all.
		switch(checkedId){
			case R.id.rbt_filter_uncommit:
				statetag=0;
				break;
			case R.id.rbt_filter_committed:
				statetag=1;
				break;
			case R.id.rbt_filter_all:
				statetag=2;
				break;
			default:
				break;
		}
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		super.afterTextChanged(s);
		// A change right after an article pick (tag 1) only resets tag, so the picked wareid
		// survives; any later edit means the text no longer matches that id and wareid is cleared.
		if(tag==0){
			wareid="";
			
		}else{
			tag=0;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Both helpers are started with request code 0, so the result code tells them apart; any
		// other code, such as backing out, changes nothing.
		switch(resultCode){
			case 31:
				Customer cust = (Customer) data.getSerializableExtra("customer");
				tv_shop.setText(cust.getCustname());
				custid=cust.getCustid();
				break;
			case 1:
				// tag must be set before setText, because setText fires afterTextChanged right
				// away; wareid is assigned after, so it overwrites nothing.
				tag=1;
				WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
				et_shangpin.setText(warecode.getWareno());
				wareid=warecode.getWareId();
				break;
		}
	}
	
	/**
	 * 
	 * @Description:显示非强制性进程等待框  
	 */
	private void showProgressBar(){
		// Called from doInBackground on a worker thread, so the dialog work is posted to the UI
		// thread; an existing hidden dialog is shown again rather than a second one created.
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (dialog2 == null) {
					dialog2 = LoadingDialog.getLoadingDialog(CustCheckhFilterActivity.this);
					dialog2.show();
				}else if(!dialog2.isShowing()){
					dialog2.show();
				}
			}
		});
	}
	
	/**
	 * 
	 * @Description:获取年月日的监听器  
	 */
	private void getDatePickerlistener() {
		// Pads month and day to two digits; monthOfYear starts at 0, so 0 gives "01" and day 7
		// gives "07".
		dateListener1 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				//月份要加一
				tv_startDate.setText(year+"-"+(monthOfYear+1 > 9?(monthOfYear+1):"0"+(monthOfYear+1))+"-"+(dayOfMonth > 9?dayOfMonth:"0"+dayOfMonth));
				
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				//月份要加一
				tv_endDate.setText(year+"-"+(monthOfYear+1 > 9?(monthOfYear+1):"0"+(monthOfYear+1))+"-"+(dayOfMonth > 9?dayOfMonth:"0"+dayOfMonth));
			}
		};

		
	}
	
	/**
	 * 
	 * <p>Description: 异步获取服务器时间</p>
	 */
	class MyTask extends AsyncTask<String, Void, String>{


		@Override
		protected void onPostExecute(String result)
		{
			// Runs on the UI thread after doInBackground, so it may touch views directly.
			super.onPostExecute(result);
			//隐藏progressBar
			if(dialog2 != null && dialog2.isShowing()){
				dialog2.dismiss();
				dialog2 = null;
			}
			// A null result means the fetch failed; serverDate becomes "" so clearing empties the
			// date fields.
			if(result==null){
				serverDate="";
			}else{
				serverDate = result;
				// Only a screen with no saved start date takes the server date, so a restored
				// filter is not overwritten.
				if(TextUtils.isEmpty(startDate)){
					tv_startDate.setText(result);
					tv_endDate.setText(result);
				}
			}
		}

		@Override
		protected String doInBackground(String... params)
		{
			// The show request is posted to the UI thread and may run after onPostExecute has
			// already checked dialog2.
			showProgressBar();
			String url = Constants.HOST_NEW_JAVA+"action=serverdate";
			try {
				URI uri = URI.create(url);
				String httpGet = HttpUtils.get(uri);
				JSONObject object = new JSONObject(httpGet);
				// getString throws if the key is missing, which lands in the catch block below.
				String serData = object.getString("SERVERDATE");
				if(!TextUtils.isEmpty(serData)){
					return serData;
				}else{
					CustCheckhFilterActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(CustCheckhFilterActivity.this.getApplicationContext(), "获取服务器时间出现问题", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				CustCheckhFilterActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(CustCheckhFilterActivity.this.getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				}
			// Reached when the date is empty or any step threw; onPostExecute treats null as
			// failure.
			return null;
		}
		
	}

}
