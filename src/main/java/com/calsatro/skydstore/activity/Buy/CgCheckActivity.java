/*
 * A filter screen that gathers a date range, a supplier list, a warehouse and a debt state, and
 * starts CgdzChecklActivity with them. The fields open with the choices last saved in the
 * "CUSTORDER2" preferences. The supplier and warehouse pickers are started with request code 1,
 * and onActivityResult tells their answers apart by result code. Pressing select builds a JSON
 * filter, saves the current choices back to the preferences and launches the query. Pressing clear
 * resets every field and wipes the preferences.
 */
package com.calsatro.skydstore.activity.Buy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.ProvHelpMultiChoiceActivity;
import com.calsatro.skydstore.domain.WareHouse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CgCheckActivity extends BaseActivity{
	
	private ImageButton backBtn;
    private TextView startTimeTxt;
    private TextView endTimeTxt;
    private TextView houseNameTxt;
    private TextView tv_prov;
    private TextView debtTxt;
    private String houseName;
	private String houseId;
	private String startTime;
	private String endTime;
	private String timee0, timee1;
    private Button selectBtn;
    private Button clearBtn;
    private TextView titleTxt;
    private Intent intent;
	
	private DatePickerDialog.OnDateSetListener dateListener;
	private DatePickerDialog.OnDateSetListener dateListener2;
    /**
     * The date dialogs open on these two calendars. Each one starts at today and changes only in
     * its own onDateSet, so a dialog opens on the date last picked in it, not on the text in its
     * field.
     */
    private Calendar calendar=Calendar.getInstance();
    private Calendar calendar2=Calendar.getInstance();
    private SharedPreferences sp;
    private String providlist,provname;
    private String debtStyle;
    /**
     * dateid falls back to 3 when the caller sends none. tag goes up by one after each launched
     * query.
     */
    private int dateid,tag = 1;
    private int debtItem = 2;//0为有欠款，1为有余额，2为所有
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cgcheck);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();
		// The date listeners are built here, after setListener, but onCreate finishes before any
		// tap, so they exist before the first date dialog is created.
		datelistener();
	}
    
    private void initView(){
    	// These two values fill the date fields. A query sends the fields' dates as
    	// mindate/maxdate, with range code 4 once they differ from these.
    	timee0 = this.getIntent().getStringExtra("time0");
    	timee1 = this.getIntent().getStringExtra("time1");
    	dateid = this.getIntent().getIntExtra("dateid", 3);
    	titleTxt = (TextView) findViewById(R.id.tv_common_title_other);
    	titleTxt.setText("筛选条件");
    	backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
    	startTimeTxt = (TextView) findViewById(R.id.tv_startTime_pc);
    	endTimeTxt = (TextView) findViewById(R.id.tv_overTime_pc);
    	houseNameTxt = (TextView) findViewById(R.id.tv_housename_pc);
 
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    	String str = df.format(new Date());//system_current_date
    	// A missing or empty extra leaves the field showing today, formatted like the picker
    	// output.
    	startTimeTxt.setText(TextUtils.isEmpty(timee0) ? str : timee0);
    	endTimeTxt.setText(TextUtils.isEmpty(timee1) ? str : timee1);
    	tv_prov = (TextView) findViewById(R.id.tv_custor_pc);
    	selectBtn = (Button) findViewById(R.id.Btn_select_pc);
    	clearBtn = (Button) findViewById(R.id.Btn_clear_pc);
    	debtTxt = (TextView) findViewById(R.id.tv_debt_pc);
    	
    	sp=getSharedPreferences("CUSTORDER2",Context.MODE_PRIVATE);
    	houseName=sp.getString("HOUSENAME","");
        houseId=sp.getString("HOUSEID","");
        provname=sp.getString("provname", "");//供应商名称
        providlist=sp.getString("providlist", "");
        // The defaults 2 and "所有" match index 2 of the debt choice list in onClick, so label and
        // code agree on first use.
        debtItem=sp.getInt("debtItem", 2);
        debtStyle=sp.getString("debtStyle", "所有");
        
        tv_prov.setText(provname);
    	houseNameTxt.setText(houseName);
    	debtTxt.setText(debtStyle);
    }
    
    private void setListener(){
    	// Each view passes the activity itself as its listener, so every tap goes to the onClick
    	// switch below.
    	backBtn.setOnClickListener(this);
    	startTimeTxt.setOnClickListener(this);
    	endTimeTxt.setOnClickListener(this);
    	tv_prov.setOnClickListener(this);
    	selectBtn.setOnClickListener(this);
    	clearBtn.setOnClickListener(this);
    	debtTxt.setOnClickListener(this);
    	houseNameTxt.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_startTime_pc:
			DatePickerDialog timePickerDialog=new DatePickerDialog(
			this, dateListener,
			calendar.get(Calendar.YEAR),
			calendar.get(Calendar.MONTH),
			calendar.get(Calendar.DATE));
			timePickerDialog.show();
			break;
			
		case R.id.tv_overTime_pc:
			DatePickerDialog dialog=new DatePickerDialog(
			this, dateListener2,
			calendar2.get(Calendar.YEAR),
			calendar2.get(Calendar.MONTH),
			calendar2.get(Calendar.DATE));
			dialog.show();
			break;
			
		case R.id.tv_custor_pc:
			intent = new Intent();
			intent.setClass(this, ProvHelpMultiChoiceActivity.class);//多供应商选择界面
			intent.putExtra("providlist",providlist);
			// The supplier and warehouse pickers both use request code 1. onActivityResult tells
			// them apart by result code, 32 for suppliers and 4 for a warehouse.
			startActivityForResult(intent,1);
			break;
			
		case R.id.tv_housename_pc:
			intent = new Intent(this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			intent.putExtra("isVisible",false);
			startActivityForResult(intent, 1);
			break;
			
		case R.id.tv_debt_pc://有无欠款
			// The array order must match the debtItem codes, because the tapped index is stored as
			// debtItem and sent as qkid.
			final String[] debtStyles = {"有欠款","有余额","所有"};
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>
			      (this,android.R.layout.select_dialog_singlechoice,debtStyles);
			AlertDialog.Builder builder =new AlertDialog.Builder(this);
			// The tapped choice is held until 确定; 取消 keeps the previous debtItem and label.
			final int[] picked = {debtItem};
			// The current debtItem is used as the pre-checked row, so the dialog opens on the
			// saved choice.
			builder.setSingleChoiceItems(adapter, debtItem, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					picked[0] = which;
				}
			});
			// The dialog cannot be closed with back or by tapping outside it, only with 确定 or 取消.
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					debtItem = picked[0];
					debtStyle = adapter.getItem(picked[0]).toString();
					debtTxt.setText(debtStyle);
				}
			});
			builder.setNegativeButton("取消",null);
			builder.show();
			break;
			
		case R.id.Btn_select_pc:
			startTime=startTimeTxt.getText().toString().trim();
			endTime=endTimeTxt.getText().toString().trim();
			provname = tv_prov.getText().toString().trim();
			houseName = houseNameTxt.getText().toString();
			// If the caller sent no time0 or time1, equals(null) is false, so dateid becomes 4
			// even when the fields still show today.
			if (!startTime.equals(timee0) || !endTime.equals(timee1)) {
				dateid = 4;
			}
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("qkid", debtItem);
				// The id list and house id are added only when their labels are non-empty. After
				// clear empties the labels, the old houseId is kept but not sent.
				if(!TextUtils.isEmpty(provname)){
					jsonObject.put("providlist", providlist);
				}
				if(!TextUtils.isEmpty(houseName)){
					jsonObject.put("houseid", houseId);
				}
				
				intent = new Intent();
			    intent.setClass(this, CgdzChecklActivity.class);
			    // CLEAR_TOP closes any activities above an existing CgdzChecklActivity in the
			    // task, this screen included.
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    intent.putExtra("tag", tag);
			    intent.putExtra("flattag", "filter");
			    intent.putExtra("dateid", dateid);
			    intent.putExtra("mindate", startTime);
			    intent.putExtra("maxdate", endTime);
			    intent.putExtra("qkid", debtItem);
			    intent.putExtra("json", jsonObject.toString());
			    // commit writes at once, so the choices are on disk before the next screen starts.
			    // The same keys are read back in initView.
			    SharedPreferences.Editor et = sp.edit();
			    et.putString("provname", provname);
			    et.putString("providlist", providlist);
			    et.putString("HOUSENAME", houseName);
			    et.putString("HOUSEID", houseId);
			    et.putString("debtStyle", debtStyle);
			    et.putInt("debtItem", debtItem);
			    et.commit();
			    startActivity(intent);
			    // tag rises only after a successful launch. For example, the first query sends 1
			    // and the second sends 2.
			    tag++;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			break;
			
		case R.id.Btn_clear_pc:
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	    	String str = df.format(new Date());//system_current_date
	    	startTimeTxt.setText(str);
	    	endTimeTxt.setText(str);
	    	houseNameTxt.setText("");
	    	tv_prov.setText("");
	    	debtTxt.setText("所有");
	    	debtItem = 2;
	    	debtStyle = "所有";
	    	// clear() removes every key in the CUSTORDER2 file, not only the six written on
	    	// select.
	    	providlist = null;
	    	sp.edit().clear().commit();
			break;
		case R.id.img_common_back_other:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}
	private void datelistener() {
		dateListener=new DatePickerDialog.OnDateSetListener() {
			
		    @Override
			public void onDateSet(DatePicker mview, int myear,
				int mounth, int dayOfMonth) {
		    	// The month is 0-based and values under 10 get a leading zero. For example, month
		    	// index 8 and day 5 become "-09-05".
		    	startTimeTxt.setText(myear+"-"+(mounth+1>9?(mounth+1):("0"+(mounth+1)))+"-"+(dayOfMonth>9?dayOfMonth:("0"+dayOfMonth)));
		    	// The calendar is kept in step so that reopening this dialog starts on the picked
		    	// date.
		    	calendar.set(Calendar.YEAR, myear);
		    	calendar.set(Calendar.MONTH, mounth);
		    	calendar.set(Calendar.DATE, dayOfMonth);
			}
		};
		dateListener2=new DatePickerDialog.OnDateSetListener() {
		    @Override
			public void onDateSet(DatePicker mview, int myear,
					int mounth, int dayOfMonth) {
		    	endTimeTxt.setText(myear+"-"+(mounth+1>9?(mounth+1):("0"+(mounth+1)))+"-"+(dayOfMonth>9?dayOfMonth:("0"+dayOfMonth)));
		    	calendar2.set(Calendar.YEAR, myear);
		    	calendar2.set(Calendar.MONTH, mounth);
		    	calendar2.set(Calendar.DATE, dayOfMonth);
		    }
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on the result code, not the request code. Any other code, such as a
		// cancel, leaves the fields unchanged.
		switch (resultCode) {
		case 32:
			providlist = data.getStringExtra("prov");
			// This local variable hides the field. The field provname is only refreshed when
			// select reads the label.
			String provname = data.getStringExtra("prov2");
			tv_prov.setText(provname);
			break;
		case 4:
			WareHouse house=(WareHouse) data.getSerializableExtra("store");
			houseName = house.getHousename();
			// The name and id change together, so the id sent on select always belongs to the name
			// shown.
			houseId =	house.getHouseid();
			houseNameTxt.setText(houseName);
			break;
		default:
			break;
		}
	}
}
