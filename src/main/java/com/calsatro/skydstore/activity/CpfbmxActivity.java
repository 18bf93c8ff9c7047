/*
 * Collects filter criteria for a stock distribution query and opens CpfbmxlActivity with them.
 * onCreate builds the views, restores the saved summary and sort choices from the "CPFBMX"
 * preferences, wires click handlers and date listeners, then registers a receiver for brand and
 * category picks. Helper activities return a ware code, a warehouse list or a brand list through
 * onActivityResult, keyed on the result code. The query button builds a JSON object from the
 * non-empty filters, picks a group column list from the summary index, saves the choices and
 * launches the result screen.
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
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品分布明细界面
 */
public class CpfbmxActivity extends BaseActivity {
	private TextView title;
	private Intent intent;
	private TextView startTimeTxt,summerywayTxt,sortWayTxt;//历史截止日、汇总方式、排序方式
	private EditText houseTxt, brandTxt,typeTxt,seasonTxt,prodyearTxt,warenoTxt,wareNameTxt;	
	private RadioButton desRbt,aseRbt;
	private Button selectBtn,clearBtn;
	private ImageButton backBtn,warenoBtn,seasonBtn; 
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
    private DatePickerDialog dialog4;	
    private DatePickerDialog.OnDateSetListener dateListener,dateListener2;
    /**
     * Id fields (brandidlist, houseidlist, wareid, brandid, typeid) are filled by pickers and
     * broadcasts, not typed, and are sent in place of the visible text.
     */
    private String sortType,brandidlist,prodyear,houseidlist,startTime,wareno,wareid,brandname,typename,typeid,seasonName,brandid;
	/**
	 * tag goes up by one after each query launch. flag is 2 only while warenoTxt holds a code
	 * chosen in the ware code picker, so wareid is sent, and 1 when wareno is sent.
	 */
	private int sortNumber,sortNumber2,summarywayNumber,summarywayNumber2, tag = 1,flag=1;
	private String sortway,summaryway;
	private SharedPreferences sp;
	/**
	 * The index into this array is summarywayNumber and selects one of the three grouplist strings
	 * built in the query branch.
	 */
	private String[] summarywayArray = {"商品","商品,颜色","商品,颜色,尺码"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cpfbmx);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();
		datelistener();
		registerBroadcast();	
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		}else{
			title.setText("库存分布状态");
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		//历史截止日
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
		startTimeTxt.setText(df.format(new Date()));
		//汇总方式
		summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
		//排序方式
		sortWayTxt = (TextView) findViewById(R.id.et_sort);
		desRbt = (RadioButton) findViewById(R.id.rbt_descending);
		aseRbt = (RadioButton) findViewById(R.id.rbt_accending);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
		seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);
		selectBtn = (Button) findViewById(R.id.Btn_select_rank);
		clearBtn = (Button) findViewById(R.id.Btn_clear_rank);	
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		typeTxt = (EditText) findViewById(R.id.et_type);
		seasonTxt = (EditText) findViewById(R.id.et_season);	
		prodyearTxt = (EditText) findViewById(R.id.et_prodyear);
		wareNameTxt = (EditText) findViewById(R.id.et_warename);
		houseTxt = (EditText) findViewById(R.id.et_house);
		sp = getSharedPreferences("CPFBMX",Context.MODE_PRIVATE);
		//获取保存的“汇总方式”、"排序方式"
		sortNumber = sp.getInt("SORTID", 1);
		sortway = sp.getString("SORTID2", "数量");
		sortWayTxt.setText(sortway);
		summarywayNumber = sp.getInt("HZFS", 0);
		summaryway = sp.getString("HZFS2", "商品");
		summerywayTxt.setText(summaryway);
		//排序方式（升序、降序）
		sortType = sp.getString("ORDER", "asc");
		if(sortType.equals("asc")){
			aseRbt.setChecked(true);
		}else if(sortType.equals("desc")){
			desRbt.setChecked(true);
		}	
		
	}

	/**
	 * 初始化控件的监听
	 */
	private void setListener() {
		backBtn.setOnClickListener(this);
		warenoBtn.setOnClickListener(this);
		startTimeTxt.setOnClickListener(this);
		sortWayTxt.setOnClickListener(this);
		brandTxt.setOnClickListener(this);
		typeTxt.setOnClickListener(this);
		seasonBtn.setOnClickListener(this);
		prodyearTxt.setOnClickListener(this);
		summerywayTxt.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		houseTxt.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_startTime:{
            DatePickerDialog dialog = new DatePickerDialog(this,
    				dateListener, calendar.get(Calendar.YEAR), calendar
    						.get(Calendar.MONTH), calendar
    						.get(Calendar.DAY_OF_MONTH));
    		dialog.show();
    		break;
		}
		case R.id.tv_summaryway:{
			// 设置汇总方式
		     final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice,summarywayArray);
		     AlertDialog.Builder builder2=new AlertDialog.Builder(this);
		     // The dialog works on the copy summarywayNumber2, so pressing cancel leaves
		     // summarywayNumber unchanged and only the OK button commits the pick.
		     summarywayNumber2=summarywayNumber;
		     // summaryway may be overwritten by a pick that is later cancelled; this does no harm
		     // because the query re-reads the text view.
		     summaryway=summerywayTxt.getText().toString();
		     builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber, new  DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					summaryway = summaryAdapter.getItem(item).toString();
					summarywayNumber2=item;
				}
			 });
		     builder2.setCancelable(false);
			 builder2.setPositiveButton("确定", new  DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					summerywayTxt.setText(summaryway);
					summarywayNumber=summarywayNumber2;
				}
			 });	
			 builder2.setNegativeButton("取消", null);
			 builder2.create().show();    
		     break;
		}	
		case R.id.et_sort:{
			 // 设置排序方式
			 final String sortArray[]={"汇总方式","数量"};
		     final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice,sortArray);
		     AlertDialog.Builder builder3=new AlertDialog.Builder(this);
		     // Same copy-then-commit pattern as the summary dialog: sortNumber changes only when
		     // OK is pressed.
		     sortNumber2=sortNumber;
		     sortway=sortWayTxt.getText().toString();
		     builder3.setSingleChoiceItems(sortAdapter, sortNumber, new  DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					sortway = sortAdapter.getItem(item).toString();
					sortNumber2=item;
				}
			 });
		     builder3.setCancelable(false);
			 builder3.setPositiveButton("确定", new  DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					sortWayTxt.setText(sortway);
					sortNumber=sortNumber2;
				}
			 });	
			 builder3.setNegativeButton("取消", null);
			 builder3.create().show();    
		     break;	    
		}
        case R.id.imgBtn_wareno:{
        	intent = new Intent();
			intent.setClass(this, WarecodeHelpActivity.class);
			intent.putExtra("wareno", warenoTxt.getText().toString());
			startActivityForResult(intent, 1);
	    	break;
        }
        case R.id.et_brand:{
			intent = new Intent(this,BrandHelpMultiChoiceActivity.class);
			intent.putExtra("brandidlist", brandidlist);
			startActivityForResult(intent, 1);
			break;
		}
        case R.id.et_type:{
			intent = new Intent();
			intent.setClass(this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
        case R.id.imgBtn_season: // 季别
             String[] seasonList = getResources().getStringArray(R.array.array_season);
		 	 final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice,seasonList);
		 	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 	 // -1 preselects no item. If OK is pressed without a pick, seasonName keeps whatever
		 	 // value it last held.
		 	 builder.setSingleChoiceItems(seasonAdapter, -1, new  DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int item) {
					seasonName = seasonAdapter.getItem(item).toString();
					}
				});
			
			 builder.setCancelable(false);
			 builder.setPositiveButton("确定", new  DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					seasonTxt.setText(seasonName);
					}
				});
			 
			 builder.setNegativeButton("取消", null);
			 builder.create().show();
			 break;
        case R.id.et_prodyear:
        	// The year-only picker is built from calendar2, which is only reset by the clear
        	// button, so it opens on the current date.
        	dialog4 = new DatePickerDialog(this,
                    dateListener2, calendar2.get(Calendar.YEAR), calendar2
                    .get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
			dialog4.show();
			// 只显示年份，隐藏月、日
		   	 DatePicker dp = findDatePicker((ViewGroup) ((ViewGroup) dialog4.getWindow().getDecorView()));    
	     	 if(dp!=null){    
	     		 View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
	     		 if (month != null) month.setVisibility(View.GONE);
	     	    }
	    	 if(findDatePicker((ViewGroup) ((ViewGroup) dialog4.getWindow().getDecorView()))!=null){    
	   	       View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
	   	       if (day != null) day.setVisibility(View.GONE);
	    	}
             break;
		case R.id.Btn_select_rank:{
			//获取查询条件
			summaryway=summerywayTxt.getText().toString().trim();
			startTime = startTimeTxt.getText().toString().trim();
			// A code chosen in the picker sets flag to 2. If the user then edits the text, it no
			// longer equals wareno, so flag drops back to 1 and the typed code is sent as wareno
			// instead of the stale wareid.
			if(flag==2 && !warenoTxt.getText().toString().trim().equals(wareno)) flag=1;
			wareno = warenoTxt.getText().toString().trim();
			brandname = brandTxt.getText().toString().trim();
			typename = typeTxt.getText().toString().trim();
			seasonName = seasonTxt.getText().toString().trim();
			prodyear = prodyearTxt.getText().toString().trim();
			sortway = sortWayTxt.getText().toString().trim();
			String wareName = wareNameTxt.getText().toString().trim();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("nowdate", startTime);
				// 升降排序
				if(aseRbt.isChecked()){
					sortType = "asc";
					jsonObject.put("order", "asc");
				}else if(desRbt.isChecked()){
					sortType = "desc";
					jsonObject.put("order", "desc");
				}			
				// Every filter is added only when non-empty, so the JSON holds just the criteria
				// the user filled in.
				if(!TextUtils.isEmpty(houseidlist)){
					jsonObject.put("houseidlist", houseidlist);
				}
				if(!TextUtils.isEmpty(brandidlist)){
					jsonObject.put("brandidlist", brandidlist);
				}
				if(!TextUtils.isEmpty(wareno)){
					if(flag==1){
						jsonObject.put("wareno", wareno);
					}else if(flag==2){
						jsonObject.put("wareid", wareid);
					}
				}
				if(!TextUtils.isEmpty(wareName)){
					jsonObject.put("warename", wareName);
				}
				// The visible brand text gates the key, but the value sent is brandid from the
				// brand broadcast. With org.json, putting a null value removes the key rather than
				// storing null.
				if(!TextUtils.isEmpty(brandname)){
					jsonObject.put("brandid", brandid);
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
				intent = new Intent();
				intent.setClass(this, CpfbmxlActivity.class);
				intent.putExtra("tag", tag);
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);
				intent.putExtra("json", jsonObject.toString());
				// For example, summarywayNumber 1 groups by ware and color. Any index outside 0 to
				// 2 adds no grouplist extra.
				if(summarywayNumber==0){
					intent.putExtra("grouplist", "a.wareid,b.wareno,b.warename,b.imagename0,b.retailsale");
				}else if(summarywayNumber==1){
					intent.putExtra("grouplist", "a.wareid,b.wareno,b.warename,b.imagename0,a.colorid,c.colorname,b.retailsale");
				}else if(summarywayNumber==2){
					intent.putExtra("grouplist", "a.wareid,b.wareno,b.warename,b.imagename0,a.colorid,c.colorname,a.sizeid,d.sizeno,d.sizename,b.retailsale");
				}
				// 保存“汇总方式”、"排序方式"
				sp = getSharedPreferences("CPFBMX",Context.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				et.putInt("SORTID", sortNumber);
				et.putString("SORTID2", sortway);
				et.putString("ORDER", sortType);	
				et.commit();
				startActivityForResult(intent,1);
				// After a launch flag returns to 1, so the next query sends the typed wareno
				// unless the picker is used again.
				tag++;
				flag=1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.Btn_clear_rank:{
			// Clearing the preferences makes the next onCreate fall back to its defaults for
			// summary, sort field and order.
			sp.edit().clear().commit();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			// 重置日期为当天
			calendar = Calendar.getInstance(); 
			calendar2 = Calendar.getInstance();
			startTimeTxt.setText(str);
			warenoTxt.setText("");
			brandTxt.setText("");
			typeTxt.setText("");
			seasonTxt.setText("");
			prodyearTxt.setText("");
			houseTxt.setText(null);
			wareNameTxt.setText(null);
			aseRbt.setChecked(true);
			flag=1;
			// The summary text and both summary indexes are reset together, so the dialog
			// preselects the first entry and the query sends the first grouplist.
			summerywayTxt.setText(summarywayArray[0]);
			summarywayNumber2=0;
			summarywayNumber=0;
			// Dropping the id lists stops stale warehouse, brand or ware ids being sent once their
			// text fields are empty.
			houseidlist=null;
			brandidlist=null;
			wareid=null;
			break;
		}
		case R.id.et_house:
			// The current houseidlist is passed so the multi-choice screen can show the existing
			// selection.
			intent = new Intent(this,HouseHelpMultiChoiceActivity.class);
			intent.putExtra("houseidlist", houseidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		default:
			break;
		}
	}
    /**
     * 选择日期
     */
    private void datelistener() {
   	     /* 日期控件的响应事件  历史截止日*/
        dateListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int year,
                    int mounth, int day) {
            	// mounth is zero-based, so 1 is added before padding. For example, mounth 8 and
            	// day 9 give "-09-09", while mounth 10 and day 12 give "-11-12".
            	startTimeTxt.setText(year + "-" + ((mounth + 1>9)?(mounth+1):("0"+(mounth + 1))) + "-" + ((day>9)?day:("0" + day)));
                // Storing the pick in calendar makes the next dialog open on the chosen date.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, mounth);
                calendar.set(Calendar.DAY_OF_MONTH, day);
            }
        };
        
        //年份
        dateListener2 = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int year,
                    int mounth, int day) {
            	// Only the year is kept, matching the picker whose month and day views are hidden.
            	prodyearTxt.setText(year + "");
            }
        };
    }
    /**通过UI结构找到DatePicker
     */
    private DatePicker findDatePicker(ViewGroup group) {    
    	 // Searches depth-first through child views and returns the first DatePicker met. It
    	 // returns null when group is null or when no child is a DatePicker.
    	 if (group != null) {    
    	        for (int i = 0, j = group.getChildCount(); i < j; i++) {    
    	            View child = group.getChildAt(i);    
    	            if (child instanceof DatePicker) {    
    	                return (DatePicker) child;    
    	            } else if (child instanceof ViewGroup) {    
    	                DatePicker result = findDatePicker((ViewGroup) child);    
    	                if (result != null)    
    	                    return result;    
    	            }    
    	        }    
    	    }    
    	    return null;   
	}

    /**
     * 自定义DatePickerDialog类
     *
     */
    class CustomerDatePickerDialog extends DatePickerDialog {    
    	      
    	    public CustomerDatePickerDialog(Context context, OnDateSetListener callBack,    
                int year, int monthOfYear, int dayOfMonth) {    
    	        super(context, callBack, year, monthOfYear, dayOfMonth);    
    	    }    
    	    /**
    	     * Shows the selected year in the title of dialog4 each time the picked date changes.
    	     */
    	    public void onDateChanged(DatePicker view, int year, int month, int day) {   
    	        super.onDateChanged(view, year, month, day);    
    	        dialog4.setTitle(year+"年");
    	    }    
    	}
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every helper is started with request code 1, so the branch is chosen by result code: 1
		// for a ware code, 36 for warehouses, 37 for brands. Other result codes, such as a
		// cancelled pick, change nothing.
		switch (resultCode) {
		case 1: {
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();		
			wareid=warecode.getWareId();
			warenoTxt.setText(wareno);
			// Marks the code as picker-chosen so the query sends wareid rather than the text.
			flag=2;
			break;
		}
		case 36:         // 仓库
			// The id list ("store") is kept for the query and for reopening the picker, while the
			// names ("store2") are only displayed.
			houseidlist = data.getStringExtra("store");
			String housename = data.getStringExtra("store2");
			houseTxt.setText(housename);
			Log.v("info", "houseidlist="+houseidlist);
			break;
		case 37:{
    		/* 商品品牌 */
    		brandidlist = data.getStringExtra("brand");	
    		String brandname=data.getStringExtra("brand2");
    		brandTxt.setText(brandname);
    		Log.v("info", "brandidlist="+brandidlist);
    		break;
    		}
		}
	}
	// 用于接收品牌和分类
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Brand and category picks arrive as broadcasts and fill the single brandid and typeid
			// values that the query sends.
			String action = intent.getAction();
			if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandid = brand.getBrandId();
				brandname = brand.getBrandName();
				brandTxt.setText(brandname);
			}else if (action.equals("action_modiWareType")) {
				WareType waretype = (WareType) intent.getSerializableExtra("wareType");
				String fullname = intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typename = waretype.getTypeName();
				// The field shows the full category name from the broadcast, while typename keeps
				// the short name.
				typeTxt.setText(fullname);
			}

		}
	};
	public void registerBroadcast() {
		// The filter holds the same two actions that onReceive checks. The registration made in
		// onCreate is undone in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with registerBroadcast in onCreate, so the receiver does not outlive
		// the activity.
		unregisterReceiver(MReceiver);
	}
}
