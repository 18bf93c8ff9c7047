/*
 * Collects the criteria for a summary report and launches CxdbhzzlActivity with them as a JSON
 * string. The criteria are a date range, houses, ware, brand, type, season, production year,
 * grouping, sort item and direction. Grouping, sort item and direction are restored from the
 * "DBDHHZ" preferences when the screen opens, saved on each query and wiped by the clear button.
 * Helper screens return houses, brands and wares through onActivityResult, told apart by result
 * code. The ware type arrives instead by a broadcast whose receiver is registered in onCreate and
 * unregistered in onDestroy. Each chosen date is also kept in a Calendar, so its picker reopens on
 * the last choice.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.content.res.Resources;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view sends its clicks to this activity's onClick, which branches on the view id.
 */
public class CxdbhzzActivity extends BaseActivity {
	private SharedPreferences sp;
	//查询条件 业务日期	            *
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Holds the end date picked in the second dialog; the first calendar does the same for the
	 * start date. Clear replaces both with fresh instances set to now.
	 */
	private Calendar calendar2 = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener dateListener;
	private DatePickerDialog.OnDateSetListener dateListener2;
	/**
	 * Filled from the text views only when a query runs; they are not kept in step while the user
	 * edits.
	 */
	private String startTime,endTime;//日期
	private TextView endTimeTxt;	
	private TextView startTimeTxt;
	//仓库
	private TextView houseTxt;
	private String houseidlist,housename;//仓库name =null对应houseidlist 仓库ID
	//排序方式	    *
	private TextView summerywayTxt;
	private String summaryway;
	/**
	 * The first number is the committed grouping index. The second holds the pending choice while
	 * the dialog is open and is copied over only on OK, so Cancel leaves the committed index as it
	 * was.
	 */
	private int summarywayNumber,summarywayNumber2;
	private TextView sortTxt;
	private String sortway;
	/**
	 * Same committed/pending pair as the grouping index, for the sort item.
	 */
	private int sortNumber,sortNumber2;	
	private RadioButton aseRbt,desRbt;
	/**
	 * "asc" or "desc" once a radio button has been read, or "" when nothing was stored.
	 */
	private String sortType;//排序方式 升序，降序
	//商品
	private EditText wareNameTxt;
	private EditText warenoTxt;
	private ImageButton warenoBtn;
	/**
	 * wareid is set only from the ware help screen's result and is sent only in the flag 2 case.
	 */
	private String wareno,wareid;
	//品牌
	private EditText brandTxt;
	private String brandidlist,brandname;//品牌name null对应brandidlist 品牌ID
	//类型
	private TextView typeTxt;
	private String typename,typeid;
	//季节
	private EditText seasonTxt;
	private ImageButton seasonBtn;
	private String seasonName;
	//年代  
	private TextView prodyearTxt;
	private String prodyear;
	private DatePickerDialog.OnDateSetListener dateListener3;
	/**
	 * Kept in a field because CustomerDatePickerDialog writes its title to this dialog.
	 */
	private DatePickerDialog dialog4;
	private Calendar calendar3 = Calendar.getInstance();
	//返回按钮
	private ImageButton backBtn;
	//查询按钮
	private Button selectBtn;
	private Button clearBtn;	
	private Intent intent;
	private TextView title;

	/**
	 * Counter passed as the "tag" extra; it starts at 1 and goes up by one after each query is
	 * launched.
	 */
	private int tag =1;
	private int flag =1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cxdbhzz);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initView must run before setListener, which attaches this activity to the views it
		// finds.
		initView();
		setListener();
		registerBroadcast();
		datelistener();	
	}
	private void initView(){
		title = (TextView) findViewById(R.id.tv_common_title_other);
		// The caller may supply the screen title; a fixed title is used when the extra is missing
		// or empty.
		String progname = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			title.setText(progname);
		}else{
			title.setText("调拨订单汇总表");
		}	
		// Both dates default to today, in the same yyyy-MM-dd form the date listeners produce.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
		startTimeTxt.setText(df.format(new Date()));
		endTimeTxt = (TextView) findViewById(R.id.tv_overTime);
		endTimeTxt.setText(df.format(new Date()));
		summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
		seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);		
		desRbt = (RadioButton) findViewById(R.id.rbt_descending);
		aseRbt = (RadioButton) findViewById(R.id.rbt_accending);
		
		selectBtn = (Button) findViewById(R.id.Btn_select_rank);
		clearBtn = (Button) findViewById(R.id.Btn_clear_rank);
		houseTxt = (TextView) findViewById(R.id.et_house);
		wareNameTxt = (EditText) findViewById(R.id.et_warename);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		typeTxt = (TextView) findViewById(R.id.et_type);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (TextView) findViewById(R.id.et_prodyear);
		sortTxt=(TextView) findViewById(R.id.et_sort);
		
		sp = getSharedPreferences("DBDHHZ", Context.MODE_PRIVATE);
		// Defaults are sort index 1 with its label and grouping index 0 with its label, matching
		// the second sort option and the first grouping option in onClick.
		sortNumber = sp.getInt("SORTID", 1);
		sortway = sp.getString("SORTID2","订单数");
		sortTxt.setText(sortway);
		summarywayNumber = sp.getInt("HZFS",0);
		summaryway = sp.getString("HZFS2","商品");
		summerywayTxt.setText(summaryway);
		// When the stored order is empty, neither radio button is checked here.
		sortType = sp.getString("ORDER", "");

		if(sortType.equals("asc")){
			aseRbt.setChecked(true);
		}else if(sortType.equals("desc")){
			desRbt.setChecked(true);
		}		
	}
	private void setListener(){
		backBtn.setOnClickListener(this);
		startTimeTxt.setOnClickListener(this);
		endTimeTxt.setOnClickListener(this);
		houseTxt.setOnClickListener(this);
		warenoBtn.setOnClickListener(this);
		brandTxt.setOnClickListener(this);
		typeTxt.setOnClickListener(this);
		seasonBtn.setOnClickListener(this);
		prodyearTxt.setOnClickListener(this);
		summerywayTxt.setOnClickListener(this);
		sortTxt.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.tv_startTime:
			// Opens on the date held in calendar, which dateListener updates on each pick.
			DatePickerDialog dialog = new DatePickerDialog(CxdbhzzActivity.this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			dialog.show();							
			break;
		case R.id.tv_overTime:
			DatePickerDialog dialog2 = new DatePickerDialog(CxdbhzzActivity.this, dateListener2, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DATE));
			dialog2.show();			
			break;
		case R.id.tv_summaryway:
			// The position in this array is the grouping index that selects grouplist at query
			// time, so the order must match the if chain there.
			String[] summarywayArray = {"商品","商品,颜色","商品,颜色,尺码","类型","品牌","季节","日期","店铺"};
			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(CxdbhzzActivity.this, android.R.layout.select_dialog_singlechoice,summarywayArray);
			
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			// Starts the pending choice from the committed one, so OK without a tap keeps the
			// current grouping.
			summarywayNumber2 = summarywayNumber;
			summaryway = summerywayTxt.getText().toString();
			builder2.setSingleChoiceItems(summaryAdapter,summarywayNumber, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int item) {
					summaryway = summaryAdapter.getItem(item).toString();
					summarywayNumber2 = item;
				}	
			});
			// Not cancelable, so only OK or Cancel can close the dialog.
			builder2.setCancelable(false);
			builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					summerywayTxt.setText(summaryway);	
					summarywayNumber = summarywayNumber2;
				}	
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}		
			});
			AlertDialog summaryDialog = builder2.create();
			summaryDialog.show();					
			break;	
		case R.id.et_sort:
			// Only the index of the chosen item travels to the result screen, as the "sortid"
			// extra.
			String[] sortArray = {"汇总方式","订单数","完成数"};
			final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(CxdbhzzActivity.this, android.R.layout.select_dialog_singlechoice,sortArray);
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			sortNumber2 = sortNumber;
			sortway = sortTxt.getText().toString();
			builder3.setSingleChoiceItems(sortAdapter, sortNumber, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int item) {
					sortway = sortAdapter.getItem(item).toString();
					sortNumber2 = item;
				}	
			});
			builder3.setCancelable(false);
			builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					sortTxt.setText(sortway);
					sortNumber = sortNumber2;
				}	
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}		
			});
			AlertDialog sortDialog = builder3.create();
			sortDialog.show();				
			break;
		case R.id.imgBtn_wareno:
			intent = new Intent();
			intent.setClass(this,WarecodeHelpActivity.class);
			intent.putExtra("wareno", warenoTxt.getText().toString());
			// All helper screens use request code 1; onActivityResult tells them apart by result
			// code instead.
			startActivityForResult(intent, 1);
			break;	
		case R.id.et_brand:
			intent = new Intent(CxdbhzzActivity.this,BrandHelpMultiChoiceActivity.class);
			// Passes the current brand IDs so the multi-choice screen can show earlier picks; null
			// before any pick or after clear.
			intent.putExtra("brandidlist", brandidlist);
			startActivityForResult(intent, 1);
			break;	
		case R.id.et_type:
			intent = new Intent();
			intent.setClass(this,WareTypeHelpActivity.class);
			// The chosen type comes back through the "action_modiWareType" broadcast, not through
			// onActivityResult.
			startActivityForResult(intent, 1);
			break;	
		case R.id.imgBtn_season:
			String[] seasonList  = getResources().getStringArray(R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(CxdbhzzActivity.this, android.R.layout.select_dialog_singlechoice,seasonList);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// -1 preselects nothing. OK without a tap writes whatever seasonName last held, which
			// may be the last query's season.
			builder.setSingleChoiceItems(seasonAdapter, -1, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int item) {
					seasonName = seasonAdapter.getItem(item).toString();
				}	
			});
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					seasonTxt.setText(seasonName);
				}	
			});
			builder.setNegativeButton("取消",null);
			AlertDialog seasonDialog = builder.create();
			seasonDialog.show();
			break;						
		case R.id.et_prodyear:
		
			// Starts at calendar3, which only dateListener3 moves.
			dialog4 = new DatePickerDialog(CxdbhzzActivity.this, dateListener3, calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH), calendar3.get(Calendar.DATE));
			dialog4.show();
			// 只选年份：隐藏月、日两列
			DatePicker dp= findDatePicker((ViewGroup)dialog4.getWindow().getDecorView());
	  		if(dp!=null){
	  			View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
	  			if (month != null) month.setVisibility(View.GONE);
	  			
	  			}
		
	  		if(findDatePicker((ViewGroup)dialog4.getWindow().getDecorView())!=null){
	  			View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
	  			if (day != null) day.setVisibility(View.GONE);
	  		}
			
			break;				
		case R.id.Btn_select_rank:
			// Criteria are read from the views at query time, so typing in or blanking a field
			// directly counts.
			summaryway = summerywayTxt.getText().toString().trim();
			sortway = sortTxt.getText().toString().trim();
			startTime = startTimeTxt.getText().toString().trim();
			endTime = endTimeTxt.getText().toString().trim();
			housename = houseTxt.getText().toString().trim();
			wareno = warenoTxt.getText().toString().trim();
			brandname = brandTxt.getText().toString().trim();
			typename = typeTxt.getText().toString().trim();
			seasonName = seasonTxt.getText().toString().trim();
			prodyear = prodyearTxt.getText().toString().trim();
			String wareName = wareNameTxt.getText().toString().trim();
			
			if(TextUtils.isEmpty(summaryway)){
				Toast.makeText(this, "汇总方式不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(sortway)){
				Toast.makeText(this, "排序项目不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// If neither radio button is checked, sortType keeps its earlier value.
			if(aseRbt.isChecked()){
				sortType = "asc";
			}else if(desRbt.isChecked()){
				sortType = "desc";
			}
			try {
				JSONObject   jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("mindate", startTime);
				jsonObject.put("maxdate", endTime);				
				// ID lists are sent only while their display text is non-empty. Blanking the text
				// leaves the ID out even though the field still holds it.
				if(!TextUtils.isEmpty(housename)){
					jsonObject.put("houseidlist", houseidlist);
				}
				if(!TextUtils.isEmpty(wareno)){
					// flag 1 sends the typed ware number as text. flag 2 means the number came
					// from the ware help screen (set in onActivityResult), so its wareid is sent
					// instead while the field still shows it. flag goes back to 1 after each query and on clear.
					if(flag ==1 || !wareno.equals(warenoTxt.getTag())){
						jsonObject.put("wareno", wareno);
					}else if(flag ==2){
						jsonObject.put("wareid", wareid);
					}	
				}
				
				if(!TextUtils.isEmpty(wareName)){
					jsonObject.put("warename", wareName);
				}
				if(!TextUtils.isEmpty(brandname)){
					jsonObject.put("brandidlist", brandidlist);
				}
				if(!TextUtils.isEmpty(typename)){
					jsonObject.put("typeid", typeid);
				}	
				if(!TextUtils.isEmpty(seasonName)){
					jsonObject.put("seasonname", seasonName);
				}
				if(!TextUtils.isEmpty(prodyear)){
					jsonObject.put("prodyear", prodyear);
				}
				// Current time is added to the request as "currdatetime".
				jsonObject.put("currdatetime", CommonUtils.getTime("yyyy-MM-dd HH:mm:ss"));
				// The grouping index picks the columns. For example, index 2 sends ware, color and
				// size columns, and index 6 groups by note date as yyyy-mm-dd. An index outside
				// 0–7 adds no grouplist.
				if(summarywayNumber ==0){
					jsonObject.put("grouplist", "b.wareid,c.wareno,c.warename");
				}else if(summarywayNumber ==1){
					jsonObject.put("grouplist", "b.wareid,c.wareno,c.warename,b.colorid,d.colorname");
				}else if(summarywayNumber ==2){
					jsonObject.put("grouplist", "b.wareid,c.wareno,c.warename,b.colorid,d.colorname,b.sizeid,e.sizename");
				}else if(summarywayNumber ==3){
					jsonObject.put("grouplist", "c.typeid,g.fullname");
				}else if(summarywayNumber ==4){
					jsonObject.put("grouplist", "c.brandid,f.brandname");
				}else if(summarywayNumber ==5){
					jsonObject.put("grouplist", "c.seasonname");
				}else if(summarywayNumber ==6){
					jsonObject.put("grouplist", "to_char(a.notedate,'yyyy-mm-dd') as notedate");
				}else if(summarywayNumber ==7){
					jsonObject.put("grouplist", "a.houseid,h.housename");
				}
				
				intent = new Intent();
				intent.setClass(this, CxdbhzzlActivity.class);
				intent.putExtra("tag", tag);
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("summaryway", summaryway);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);
				intent.putExtra("json", jsonObject.toString());
				
				// Settings are committed before the result screen starts, so the next visit
				// restores them.
				SharedPreferences.Editor et = sp.edit();
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				et.putInt("SORTID", sortNumber);
				et.putString("SORTID2", sortway);
				et.putString("ORDER", sortType);
				et.commit();						
				startActivityForResult(intent, 1);
				tag++;
				// The next query sends the typed ware number unless the help screen supplies a new
				// choice.
				flag =1;
		
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.Btn_clear_rank:
			// Clearing also resets the calendars, so every picker reopens on today.
			sp.edit().clear().commit();
			SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
			String str 	= df2.format(new Date());
			calendar = Calendar.getInstance();
			calendar2 = Calendar.getInstance();
			calendar3 = Calendar.getInstance();
			startTimeTxt.setText(str);
			endTimeTxt.setText(str);
			sortNumber =1;
			sortway = "订单数";
			sortTxt.setText(sortway);
			summarywayNumber =0;
			summaryway = "商品";
			summerywayTxt.setText(summaryway);
			wareNameTxt.setText("");
			houseTxt.setText("");
			warenoTxt.setText("");
			brandTxt.setText("");
			typeTxt.setText("");	
			seasonTxt.setText("");	
			prodyearTxt.setText("");
			typeid=null;
			wareid=null;
			houseidlist =null;
			brandidlist=null;	
			flag=1;
			// After clear, ascending is checked even though the stored order is now gone.
			aseRbt.setChecked(true);
			break;	
		case R.id.et_house:
			intent = new Intent(CxdbhzzActivity.this,HouseHelpMultiChoiceActivity.class);
			intent.putExtra("houseidlist", houseidlist);
			startActivityForResult(intent, 1);
			break;
		}
	}	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears "DBDHHZL", a different preference file from the "DBDHHZ" this screen saves to.
		getSharedPreferences("DBDHHZL", Context.MODE_PRIVATE).edit().clear().commit();
	}
	private void datelistener() {
		dateListener = new  DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int day) {
				// Month is zero-based and is zero-padded to two digits; month 2 and day 5 give
				// "-03-05" after the year.
				startTimeTxt.setText(year + "-" + ((month+1) > 9?  (month + 1):("0"+(month+1))) + "-"+ (day >9 ? day:("0"+day)));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		dateListener2= new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,int day) {
				endTimeTxt.setText(year + "-" + ((month+1) > 9? (month+1):("0"+(month+1))) + "-"+ (day >9 ? day:("0"+day)));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, month);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		dateListener3 = new DatePickerDialog.OnDateSetListener() {		      
		    @Override  
		    public void onDateSet(DatePicker dp, int year, int month, int day){
		    // Only the year is kept; the month and day from the picker are dropped.
		    prodyearTxt.setText(year+"");
		    calendar3.set(Calendar.YEAR, year);		    	
		    }
		    
		};	
	}
	/**
	 * Depth-first search that returns the first DatePicker under group, or null when group is null
	 * or holds none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {  
	    if(group!=null) { 
	        for(int i = 0, j = group.getChildCount(); i < j; i++) {  
	            View child=group.getChildAt(i);  
	            if(child instanceof DatePicker) {  
	                return(DatePicker)child;  
	            }else if(child instanceof ViewGroup) {  
	                DatePicker result=findDatePicker((ViewGroup)child);  
	                if(result!=null) {
	                    return result;
	                }
	            }  
	        }             
	    }
	  
	    return null;  
	    	  
	}
	/**
	 * On each date change it sets dialog4's title to the year followed by 年.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog { 
	    
	    public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {  
	        super(context, callBack, year, monthOfYear, dayOfMonth);  
	    }  
	  
	    @Override  
	    public void onDateChanged(DatePicker view, int year, int month, int day) {  
	         super.onDateChanged(view, year, month, day);  
	         dialog4.setTitle(year+"年");  
	    }
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		 super.onActivityResult(requestCode, resultCode, data);
		 // Branches on the result code set by the helper screen: 37 for brands, 36 for houses and
		 // 1 for a ware. data must be non-null in these cases.
		 switch(resultCode)
		 {
		 case 37:
			 brandidlist = data.getStringExtra("brand");
			 // This local shadows the field; the field is read from the brand text again at query
			 // time.
			 String brandname = data.getStringExtra("brand2");
			 brandTxt.setText(brandname);
			 Log.v("info", "brandidlist="+brandidlist);	
			 break;	
		 case 36:		
			 houseidlist = data.getStringExtra("store");
			 String housename = data.getStringExtra("store2");
			 houseTxt.setText(housename);
			 Log.v("info", "houseidlist="+houseidlist);		
			 break;
		 case 1:
			 WareCode warecode= (WareCode) data.getSerializableExtra("warecode");
			 wareno= warecode.getWareno();
			 wareid = warecode.getWareId();
			 warenoTxt.setText(wareno);
			 // The tag stores the number as shown. If the user later edits the field, the text no
			 // longer matches the tag and the typed number is sent.
			 warenoTxt.setTag(warenoTxt.getText().toString().trim());
			 flag =2;
			 break;
		 }	 
	 }	
	/**
	 * Called from onCreate; the matching unregister is in onDestroy.
	 */
	public void registerBroadcast(){
	    	IntentFilter mFilter = new IntentFilter();
	    	mFilter.addAction("action_modiWareType");
	    	registerReceiver(MReceiver, mFilter);
	    }
	private BroadcastReceiver MReceiver = new BroadcastReceiver(){
	    	 public void onReceive(Context context, Intent intent) {
	    		 if(intent.getAction().equals("action_modiWareType")){
	    			 // Keeps the type's ID and name but displays the broadcast's full name; the
	    			 // query sends typeid whenever that text is non-empty.
	    			 WareType waretype = (WareType) intent.getSerializableExtra("wareType");
	    			 String fullname = intent.getStringExtra("fullname");
	    			 typeid = waretype.getTypeId();
	    			 typename = waretype.getTypeName();
	    			 typeTxt.setText(fullname);
	    		 }
	    	 }	    	 
	    };	    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MReceiver);
	}    
}
