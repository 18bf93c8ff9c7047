/*
 * Runs the query form for a receivables check report, where the user picks a start and end date,
 * and optionally a warehouse and a customer, then opens the result screen. onCreate copies the
 * account, shop and warehouse values from MainActivity's static fields. It then builds the views
 * and the two date listeners, and only after that attaches one shared click handler. Two Calendar
 * fields keep the last picked dates so each picker reopens there. onActivityResult fills in the
 * warehouse and customer ids, and the query button turns the form into a URI that it passes on
 * under the "stat" extra.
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
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat") 
public class IncomeCheckActivity extends BaseActivity{
	private DatePickerDialog.OnDateSetListener dateListener; 
	private DatePickerDialog.OnDateSetListener dateListener2; 
	/**
	 * Starts at now and is updated on each start-date pick so the dialog reopens on the last
	 * chosen day; the reset button replaces it with a fresh instance.
	 */
	private Calendar calendar = Calendar.getInstance();  
    private Calendar calendar2 = Calendar.getInstance();  
    private String epid;
    private String accid;
    private String key;
    private TextView titleTxt;
    private ImageButton backBtn;
    private TextView startTimeTxt;
    private TextView endTimeTxt;
    private TextView houseNameTxt;
    private TextView custorTxt;
    private Button selectBtn;
    private Button clearBtn;
    private Intent intent;
    
    /**
     * houseId and houseName start from MainActivity and are overwritten by a warehouse pick;
     * custid is set only by a customer pick.
     */
    private String houseId,houseName,startTime,endTime,custname,custid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_incomecheck);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    // MainActivity's static fields must already be filled before this screen opens; key is
	    // derived from epid, so epid has to be read first.
	    epid=MainActivity.epid;
	    accid = MainActivity.accid;
		houseName=MainActivity.housename;
		houseId=MainActivity.houseid;
	    key = SingatureUtil.getSingature(epid);
	    initView();
	    datelistener();
	    datelistener2();
	    registListener();
    }
	
    private void initView(){
    	titleTxt = (TextView) findViewById(R.id.tv_common_title_other);
    	String progname = getIntent().getStringExtra("progname");
    	if(!TextUtils.isEmpty(progname)){
    		titleTxt.setText(progname);
    	}else{
    		titleTxt.setText("应收款对账表");
    	}
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime_pc);
		
		endTimeTxt = (TextView) findViewById(R.id.tv_overTime_pc);
		
		houseNameTxt = (TextView) findViewById(R.id.tv_housename_pc);
		houseNameTxt.setText(houseName);
		
		// Both dates default to today in the same yyyy-MM-dd form the date listeners write, so the
		// query always receives one date format.
		SimpleDateFormat  df = new SimpleDateFormat ("yyyy-MM-dd");
		String time = df.format(new Date());
		startTimeTxt.setText(time);
		endTimeTxt.setText(time);
		
		custorTxt = (TextView) findViewById(R.id.tv_custor_pc);
		
		selectBtn = (Button) findViewById(R.id.Btn_select_pc);
		clearBtn = (Button) findViewById(R.id.Btn_clear_pc);
    }
	
	
    /**
	 * 注册监听器
	 */
	private void registListener() {
		// A single listener class handles every clickable view and tells them apart by view id.
		backBtn.setOnClickListener(new myClick());
		startTimeTxt.setOnClickListener(new myClick());
		endTimeTxt.setOnClickListener(new myClick());
		custorTxt.setOnClickListener(new myClick());
		selectBtn.setOnClickListener(new myClick());
		clearBtn.setOnClickListener(new myClick());
		houseNameTxt.setOnClickListener(new myClick());
	}
	
	
	private class myClick implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.img_common_back_other://返回按钮
				onBackPressed();
				break;
			case R.id.tv_startTime_pc://开始时间
				// The dialog opens on the date held in calendar, not necessarily today.
				DatePickerDialog dialog = new DatePickerDialog(IncomeCheckActivity.this,  
						dateListener,  calendar.get(Calendar.YEAR), 
						calendar.get(Calendar.MONTH),  
						calendar.get(Calendar.DAY_OF_MONTH));  
		        dialog.show(); 
				break;
			case R.id.tv_overTime_pc://结束时间
				DatePickerDialog dialog2 = new DatePickerDialog(IncomeCheckActivity.this,  
						dateListener2,  calendar2.get(Calendar.YEAR), 
						calendar2.get(Calendar.MONTH),  
						calendar2.get(Calendar.DAY_OF_MONTH));  
		        dialog2.show(); 
				break;
			case R.id.tv_custor_pc://经销商
				intent = new Intent();
				intent.setClass(IncomeCheckActivity.this, CustomerHelpActivity.class);
				// Both helper screens use request code 1, so onActivityResult tells them apart by
				// result code instead.
				startActivityForResult(intent, 1);
				break;
			case R.id.tv_housename_pc://仓库名称
				intent = new Intent(IncomeCheckActivity.this, HouseHelpActivity.class);
				intent.putExtra("shopflag", 1);
				intent.putExtra("accid", accid);
				startActivityForResult(intent, 1);
				break;
			case R.id.Btn_select_pc://查询
				startTime = startTimeTxt.getText().toString().trim();
				endTime = endTimeTxt.getText().toString().trim();
				custname = custorTxt.getText().toString().trim();
				// The dates are read back from the text views; key is appended directly after
				// accid with no separator of its own.
				String uri = Constants.HOST+"action=totalincomecheck&epid="+epid+"&accid="+accid+key+"&mindate="+startTime+"&maxdate="+endTime;
				// Inclusion depends on the displayed text, not the id; after a reset the texts are
				// empty, so any ids left from an earlier pick are not sent.
				if(!TextUtils.isEmpty(custname)){
					uri += "&custid="+custid;
				}
				// The warehouse name may come preset from MainActivity, so houseid can be sent
				// without the user ever opening the warehouse picker.
				if(!TextUtils.isEmpty(houseNameTxt.getText().toString())){
					uri += "&houseid="+houseId;
				}
				intent = new Intent();
				intent.setClass(IncomeCheckActivity.this, IncomeChecklActivity.class);
				intent.putExtra("stat", uri);
				startActivity(intent);
				break;
			case R.id.Btn_clear_pc://重置
				SimpleDateFormat  df = new SimpleDateFormat ("yyyy-MM-dd");
				String time = df.format(new Date());
				// New instances bring both pickers back to today, so they match the reset text.
				calendar = Calendar.getInstance();
				calendar2 = Calendar.getInstance();
				startTimeTxt.setText(time);
				endTimeTxt.setText(time);
				houseNameTxt.setText("");
				custorTxt.setText("");
				break;
			}
		}
	}

	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {  
		        @Override  
		        public void onDateSet(DatePicker picker, int year, int month,  
		                int day) {  
		        	// DatePicker months are zero-based, so one is added and single digits are
		        	// zero-padded; month 2 and day 5 give "-03-05".
		        	startTimeTxt.setText(year + "-" + ((month + 1) > 9 ? (month + 1) : ("0" + (month + 1))) + "-"
		        			+ (day > 9 ? day : ("0" + day)));
		        	calendar.set(Calendar.YEAR, year);  
		            calendar.set(Calendar.MONTH, month);  
		            calendar.set(Calendar.DAY_OF_MONTH, day);  
		        }  
		  
		    };  
	}
	
	private void datelistener2() {
		dateListener2 = new DatePickerDialog.OnDateSetListener() {  
	        @Override  
	        public void onDateSet(DatePicker picker, int year, int month,  
	                int day) {  
	        	endTimeTxt.setText(year + "-" + ((month + 1) > 9 ? (month + 1) : ("0" + (month + 1))) + "-"
	        			+ (day > 9 ? day : ("0" + day)));
	        	calendar2.set(Calendar.YEAR, year);  
	            calendar2.set(Calendar.MONTH, month);  
	            calendar2.set(Calendar.DAY_OF_MONTH, day);  
	        }  
	  
	    };  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 4 carries a WareHouse under "store" and 31 carries a Customer under
		// "customer"; any other code, such as a cancel, changes nothing.
		switch(resultCode){
		case 4:
			WareHouse house = (WareHouse) data.getSerializableExtra("store");
			houseName = house.getHousename();
			houseId = house.getHouseid();
			houseNameTxt.setText(houseName);
			break;
		case 31:
			Customer customer = (Customer) data.getSerializableExtra("customer");
			custname = customer.getCustname();
			custid = customer.getCustid();
			custorTxt.setText(custname);
			break;
		}
	}
}
