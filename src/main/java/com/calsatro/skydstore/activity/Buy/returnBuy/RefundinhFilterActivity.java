/*
 * Collects filter criteria, returns them to the calling screen as key/value pairs with result code
 * 3, and remembers them in the "refundinhFilter" preferences. initView restores the last saved
 * criteria. MyTask fetches the server date and fills both date fields with it when no start date
 * was saved. The house, provider and ware-code pickers are separate activities; their choices come
 * back through onActivityResult, which stores the ids in fields while the views show only names.
 * The query button writes the criteria back to preferences; the clear button wipes the preferences
 * and resets the fields to the server date.
 */
package com.calsatro.skydstore.activity.Buy.returnBuy;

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
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Provide;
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
 * 采购退货筛选界面
 */
public class RefundinhFilterActivity extends BaseActivity implements  RadioGroup.OnCheckedChangeListener{
	private TextView tv_title, tv_shop, tv_provide,tv_startDate,tv_endDate;
	/**
	 * houseid, provid and wareid hold ids picked in helper screens; the views show only the
	 * matching names or codes.
	 */
	private String startDate,serverDate,wareid ,houseid,provid;
	private Button btn_chaxun,btn_clear;
	private RadioGroup rdg;
	private ImageButton imgBtn_back,imgBtn_warehelp;
	private Dialog dialog2;
	private LinearLayout llyt_remark;
	private EditText et_shangpin,et_handno,et_remark;
	private RelativeLayout re_shop,re_provide ;
	
	/**
	 * tag is 1 only while a picked ware code is being written into the text field. statetag is 0
	 * for uncommitted, 1 for committed and 2 for all, matching the radio buttons.
	 */
	private int tag,statetag;
	private SharedPreferences sp;
	
	private Calendar calendar;
	private DatePickerDialog.OnDateSetListener dateListener1,dateListener2; // 时间选择监听
	private DatePickerDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh_filter);
		initView();
		setListener();
		getDatePickerlistener();
		new MyTask().execute();
	}


	private void initView() {
		calendar = Calendar.getInstance();	
		tv_title = (TextView) this.findViewById(R.id.tv_common_title_other);
		tv_title.setText("筛选条件");
		tv_shop = (TextView) findViewById(R.id.tv_wareinh_filter_shopName);
		tv_provide = (TextView) findViewById(R.id.tv_wareinh_filter_provideName);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_warehelp = (ImageButton) findViewById(R.id.img_filter_huohao); 
		
		tv_startDate = (TextView) findViewById(R.id.tv_wareinh_filter_startDate);
		tv_endDate = (TextView) findViewById(R.id.tv_wareinh_filter_endDate);
		et_handno= (EditText) findViewById(R.id.et_wareinh_filter_zibianhao);
		et_shangpin = (EditText) findViewById(R.id.et_filter_huohao);

		re_shop = (RelativeLayout) findViewById(R.id.re_filter_house);
		re_provide = (RelativeLayout) findViewById(R.id.re_filter_provide);
		
		btn_chaxun = (Button) this.findViewById(R.id.btn_wareinhfilter_chaxun);
		btn_clear = (Button) this.findViewById(R.id.btn_wareinhfilter_clear);
		llyt_remark = (LinearLayout) this.findViewById(R.id.llyt_wareinh_filter_remark);
		et_remark = (EditText) this.findViewById(R.id.et_wareinh_filter_remark);
		llyt_remark.setVisibility(View.VISIBLE);
				
		rdg = (RadioGroup) this.findViewById(R.id.rdg_filter);
		sp = this.getSharedPreferences("refundinhFilter", MODE_PRIVATE);
        
		startDate = sp.getString("startdate", "");
		String endDate = sp.getString("enddate", "");
		String handno = sp.getString("handno", "");
		wareid = sp.getString("wareid", "");
		String wareno = sp.getString("wareno", "");
		provid = sp.getString("provid", "");
		houseid = sp.getString("houseid", "");
		String housename = sp.getString("housename", "");
		String provname = sp.getString("provname", "");
		String remark = sp.getString("remark", "");
		// A missing value defaults to 2, so a first visit checks "all".
		statetag = sp.getInt("statetag", 2);
		
		tv_startDate.setText(startDate);
		tv_endDate.setText(endDate);
		tv_shop.setText(housename);
		tv_provide.setText(provname);
		// These setText calls run before setListener adds the text watcher, so restoring the ware
		// code does not clear the restored wareid.
		et_handno.setText(handno);
		et_shangpin.setText(wareno);
		et_remark.setText(remark);
		
		if (statetag == 0) {
			rdg.check(R.id.rbt_filter_uncommit);
		}else if(statetag == 1){
			rdg.check(R.id.rbt_filter_committed);
		}else{
			rdg.check(R.id.rbt_filter_all);
		}
		
	}
	
	private void setListener() {
		// The activity itself is the listener for all of these; clicks go to onClick below and
		// text changes go to afterTextChanged.
		imgBtn_back.setOnClickListener(this);
		imgBtn_warehelp.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		re_provide.setOnClickListener(this);
		
		btn_chaxun.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		et_shangpin.addTextChangedListener(this);
		rdg.setOnCheckedChangeListener(this);
	}


	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.tv_wareinh_filter_startDate:
			String startDate = tv_startDate.getText().toString();
			// The calendar object is shared by both date fields. When a field is empty, this set
			// call keeps whatever date the calendar last held, which may be one parsed earlier
			// rather than today.
			if(TextUtils.isEmpty(startDate)){
				calendar.set(calendar.get(Calendar.YEAR), 
						calendar.get(Calendar.MONTH), 
						calendar.get(Calendar.DATE));
			}else{
				// Expects text as year-month-day. The month is reduced by one because Calendar
				// months count from zero, so a field "03" becomes month 2.
				String[] s = startDate.split("\\-");
				int year = Integer.parseInt(s[0]);
				int month = Integer.parseInt(s[1]);
				int day = Integer.parseInt(s[2]);
				
				calendar.set(year, month-1, day);
			}
			
			dialog = new DatePickerDialog(this,dateListener1,
					calendar.get(Calendar.YEAR), // year
					calendar.get(Calendar.MONTH), // monthOfYear
					calendar.get(Calendar.DATE) // dayOfMonth
			);
			dialog.show();
			break;
		case R.id.tv_wareinh_filter_endDate:
			String endDate = tv_endDate.getText().toString();
			if(TextUtils.isEmpty(endDate)){
				calendar.set(calendar.get(Calendar.YEAR), 
						calendar.get(Calendar.MONTH), 
						calendar.get(Calendar.DATE));
			}else{
				String[] s = endDate.split("\\-");
				int year = Integer.parseInt(s[0]);
				int month = Integer.parseInt(s[1]);
				int day = Integer.parseInt(s[2]);
				
				calendar.set(year, month-1, day);
			}
			
			dialog = new DatePickerDialog(this,dateListener2,
					calendar.get(Calendar.YEAR), // year
					calendar.get(Calendar.MONTH), // monthOfYear
					calendar.get(Calendar.DATE) // dayOfMonth
			);
			dialog.show();
			 break;
		case R.id.re_filter_house:
			Intent it1 = new Intent(this,HouseHelpActivity.class);
			it1.putExtra("qxfs", 2);
			// Every helper uses request code 0, so onActivityResult tells them apart by result
			// code.
			startActivityForResult(it1, 0);
			break;
		case R.id.re_filter_provide:
			Intent it2 = new Intent(this,ProvideHelpActivity.class);
			it2.putExtra("isVisible", true);
			startActivityForResult(it2, 0);
			break;
		case R.id.img_filter_huohao:
			String wareno=et_shangpin.getText().toString();
			Intent it4 = new Intent(this,WarecodeHelpActivity.class);
			it4.putExtra("wareno", wareno);
			startActivityForResult(it4, 0);
			break;
		case R.id.btn_wareinhfilter_chaxun:
			// This assigns the startDate local declared in the start-date case; the switch shares
			// one scope. The startDate field read by MyTask is not changed here.
			startDate = tv_startDate.getText().toString();
			String endDate1 = tv_endDate.getText().toString();
			String handno = et_handno.getText().toString();
			String housename=tv_shop.getText().toString();
			String provname=tv_provide.getText().toString();
			String wareno1=et_shangpin.getText().toString();
			String remark=et_remark.getText().toString();
			
			List<String[]> listFiter =new ArrayList<String[]>();
			// The date bounds are always sent, even when empty. The other keys are sent only when
			// their text is non-empty.
			listFiter.add(new String[] { "mindate", startDate});
			listFiter.add(new String[] { "maxdate", endDate1});
			if(!TextUtils.isEmpty(housename)){
				// Whether to send houseid depends on the shown house name, not on the id itself;
				// the same holds for provid below.
				listFiter.add(new String[] { "houseid", houseid});
			}
			if(!TextUtils.isEmpty(provname)){
				listFiter.add(new String[] { "provid", provid});
			}
			if(!TextUtils.isEmpty(handno)){
				listFiter.add(new String[] { "handno", handno});
			}
			if(!TextUtils.isEmpty(wareid)){
				listFiter.add(new String[] { "wareid", wareid});
			}
			if(!TextUtils.isEmpty(wareno1)){
				listFiter.add(new String[] { "wareno", wareno1});
			}
			if(!TextUtils.isEmpty(remark)){
				listFiter.add(new String[] { "remark", remark});
			}
			
			Intent it3 = new Intent();
			// The list is an ArrayList of String arrays, so it can be sent as a Serializable
			// extra.
			it3.putExtra("listFilter", (Serializable)listFiter);
			it3.putExtra("statetag", statetag);
			setResult(3,it3);
			
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("startdate", startDate);
			editor.putString("enddate", endDate1);
			editor.putString("houseid", houseid);
			editor.putString("provid", provid);
			editor.putString("housename", housename);
			editor.putString("provname", provname);
			editor.putString("handno", handno);
			editor.putString("wareid", wareid);
			editor.putString("wareno", wareno1);
			editor.putString("remark", remark);
			editor.putInt("statetag", statetag);
			// commit writes synchronously, so the saved criteria are on disk before the screen
			// closes.
			editor.commit();
			
			finish();
			
			break;
		case R.id.btn_wareinhfilter_clear:
			// Clearing the ware-code text below also runs afterTextChanged, which sets wareid to
			// "" while tag is 0.
			houseid=null;
			provid=null;
			wareid=null;
			
			sp.edit().clear().commit();
			
			// serverDate is "" if the server-date fetch failed or has not finished yet, so the
			// dates may come back blank.
			tv_startDate.setText(serverDate);
			tv_endDate.setText(serverDate);
			tv_shop.setText("");
			tv_provide.setText("");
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
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {   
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
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		if(tag == 0){
			wareid="";
		}else{
			tag = 0;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 comes from the ware-code picker, 4 from the house picker and 32 from the
		// provider picker; each branch reads its object from data.
		switch (resultCode) {
		case 1:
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
		case 32:
			Provide prov = (Provide) data.getSerializableExtra("provide");
			tv_provide.setText(prov.getProvname());
			provid = prov.getProvid();
			break;

		default:
			break;
		}
	}
	
	
	private void getDatePickerlistener() {
		dateListener1 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker,
					int year, int month, int dayOfMonth) {
				// The month is shifted from zero-based and padded to two digits. For example,
				// month 2 and day 7 give "-03-07".
				tv_startDate.setText(year + "-"
						+ ((month + 1) > 9 ? (month + 1) : ("0" + (month + 1)))
						+ "-" + (dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth)));
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker,
					int year, int month, int dayOfMonth) {
				tv_endDate.setText(year + "-"
						+ ((month + 1) > 9 ? (month + 1) : ("0" + (month + 1)))
						+ "-" + (dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth)));
		
			}
		};
	}
	
	
	private void showProgressBar() {
		// Runs on the UI thread because it is called from doInBackground. It creates the loading
		// dialog once and reshows it if it was hidden.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog2 == null) {
					dialog2 = LoadingDialog.getLoadingDialog(RefundinhFilterActivity.this);
					dialog2.show();
				} else if (!dialog2.isShowing()) {
					dialog2.show();
				} 
			}
		});
	}
	
	class MyTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog2 != null && dialog2.isShowing()) {
                dialog2.dismiss();
                // Nulling the dialog makes the next showProgressBar create a fresh one.
                dialog2 = null;
            }
			if (result == null) {
				serverDate = "";
			} else {
				serverDate = result; 
				// The dates are prefilled only when no start date was restored from preferences,
				// so saved criteria take priority.
				if(TextUtils.isEmpty(startDate)){
					tv_startDate.setText(result);
					tv_endDate.setText(result);
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			
			// Expects a JSON body with a SERVERDATE string. An empty date shows a server-time
			// toast, and any exception shows a network toast; both paths return null.
			String url = Constants.HOST_NEW_JAVA + "action=serverdate";
			try {
				URI uri = URI.create(url);
				String response = HttpUtils.get(uri);
				JSONObject json = new JSONObject(response);
				
				String date = json.getString("SERVERDATE");
				if (!TextUtils.isEmpty(date)) {
					return date;
				} else {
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
	
}
