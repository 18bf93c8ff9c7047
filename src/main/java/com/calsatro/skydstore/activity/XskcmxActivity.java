/*
 * Collects filters for a stock and sales query, packs them into a JSON string and opens
 * XskcmxlActivity with it. Filters include a date range, ware number or name, brands, type,
 * season, production year, warehouses, a summary level, a sort field and an order. Helper screens
 * return ware, house and brand picks through onActivityResult, keyed by result code. The ware type
 * arrives instead through a broadcast receiver that is registered in onCreate and unregistered in
 * onDestroy. The summary, sort, order and sale-only choices are read from the "CPFBMX" preferences
 * when the screen opens, saved on each query, and wiped by the clear button.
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
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class XskcmxActivity extends BaseActivity{
	private DatePickerDialog dialog4;
	private TextView title;
	private TextView startTimeTxt,endTimetxt_zb;
	private RelativeLayout re_size,re_color;
	private RadioButton desRbt,aseRbt;
	private ImageButton backBtn,seasonBtn,houseBtn_zb, warenoBtn;
	private Button selectBtn,clearBtn;
	/**
	 * Seeds the production-year picker; only its year field is ever updated.
	 */
	private Calendar calendar=Calendar.getInstance();
	/**
	 * Start-date state: dateListener updates it and clear resets it, so the start picker reopens
	 * on the last date chosen.
	 */
	private Calendar calendar2=Calendar.getInstance();
	private Calendar calendar3=Calendar.getInstance();//结束日期
	private DatePickerDialog.OnDateSetListener dateListener,dateListener3;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private EditText warenoTxt,brandTxt,typeTxt,seasonTxt,wareNameTxt;
	private EditText  tv_color,tv_size,tv_house,prodyearTxt;
	/**
	 * Sent as the "tag" extra and incremented after every launched query, so each query gets a
	 * higher value than the one before.
	 */
	private int tag=1;
	/**
	 * 1 means the typed ware number is sent as "wareno". 2 means the number came from the
	 * ware-code picker, so its "wareid" is sent instead. Reset to 1 after each query and on clear.
	 */
	private int flag=1;
	private TextView summerywayTxt,sortWayTxt;
	/**
	 * Committed summary index (0, 1 or 2); it picks the "grouplist" and is saved as "HZFS".
	 */
	private int summarywayNumber;
	/**
	 * Pending index while the summary dialog is open; copied into summarywayNumber only on OK.
	 */
	private int summarywayNumber2;
	private String summaryway;
	/**
	 * hzfs keeps the last confirmed summary index; tag becomes 1 after the first OK, and from then
	 * on cancel restores the index from hzfs.
	 */
	private int summarywayNumberhzfs=0,summarywayNumbertag = 0;//汇总方式记录上次选择
	private int sortNumber;
	private int sortNumber2;
	private String sortway;
	private int sortNumberhzfs=0,sortNumbertag = 0;
	/**
	 * Comma-style id list returned by the house picker, or taken from MainActivity at start; sent
	 * only while the house text is non-empty.
	 */
	private String sortType,houseidlist;
	private String brandidlist;
	private String seasonName;
	private Intent intent;
	private String sizeid,colorid;
	private SharedPreferences sp;
	/**
	 * wareno and wareid hold the last ware-code picker result; wareno is compared with the text
	 * box to see whether the user has edited it since.
	 */
	private String wareno,wareid,brandid,typeid;
	private boolean hasSale;
	private CheckBox cb_hassale;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xskcmx);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) ; 
		initView();
		setListener();
		registerBroadcast();
		datelistener();
		
	}
	
	
	/**
	 * The title comes from the "progname" extra, with a fixed fallback. Both date fields start at
	 * today in yyyy-MM-dd form. Saved choices are restored with defaults: sort index 1, the second
	 * sort entry, and summary index 0, the first summary entry.
	 */
	private void initView() {		
		title = (TextView) findViewById(R.id.tv_common_title_other);
		String progname = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			title.setText(progname);
		}else{
			title.setText("库存销售分析");
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		endTimetxt_zb = (TextView)findViewById(R.id.endtime);
		endTimetxt_zb.setText(df.format(new Date()));
		startTimeTxt = (TextView)findViewById(R.id.tv_startTime);
		startTimeTxt.setText(df.format(new Date()));
		houseBtn_zb = (ImageButton) findViewById(R.id.imgBtn_house_zb);
		tv_color = (EditText) findViewById(R.id.tv_wareinmadd_color);
		tv_house = (EditText)findViewById(R.id.et_house_zb);
		tv_size = (EditText)findViewById(R.id.tv_wareinmadd_size);
		re_color = (RelativeLayout)findViewById(R.id.re_color);
		re_size = (RelativeLayout)findViewById(R.id.re_size);
		summerywayTxt = (TextView)findViewById(R.id.tv_summaryway);
		sortWayTxt = (TextView)findViewById(R.id.et_sort);
		
		desRbt = (RadioButton)findViewById(R.id.rbt_descending);
		aseRbt = (RadioButton)findViewById(R.id.rbt_accending);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn = (ImageButton)findViewById(R.id.imgBtn_wareno);
		
		seasonBtn = (ImageButton)findViewById(R.id.imgBtn_season);
		
		selectBtn = (Button)findViewById(R.id.Btn_select_rank);
		clearBtn = (Button)findViewById(R.id.Btn_clear_rank);
		warenoTxt = (EditText)findViewById(R.id.et_wareno);
		brandTxt = (EditText)findViewById(R.id.et_brand);
		typeTxt = (EditText)findViewById(R.id.et_type);
		seasonTxt = (EditText)findViewById(R.id.et_season);
		prodyearTxt = (EditText)findViewById(R.id.et_prodyear);
		wareNameTxt = (EditText)findViewById(R.id.et_warename);
		cb_hassale = (CheckBox)findViewById(R.id.cb_hassale);

		// The warehouse name and ids start from MainActivity's static fields, so a query is
		// filtered by that house unless it is changed or cleared.
		tv_house.setText(MainActivity.housename);
		houseidlist = MainActivity.houseid;
		// The colour and size rows stay hidden, and their text is never added to the query.
		re_color.setVisibility(View.GONE);
		re_size.setVisibility(View.GONE);
		
		sp = getSharedPreferences("CPFBMX",Context.MODE_PRIVATE);
		sortNumber = sp.getInt("SORTID", 1);
		sortway = sp.getString("SORTID2", "数量");
		sortWayTxt.setText(sortway);
		
		summarywayNumber = sp.getInt("HZFS", 0);
		summaryway = sp.getString("HZFS2", "商品");
		summerywayTxt.setText(summaryway);
		
		// A missing or empty "ORDER" matches neither branch, so both radio buttons keep the state
		// set by the layout.
		sortType= sp.getString("ORDER", "");
		if(sortType.equals("asc")){
			aseRbt.setChecked(true);
		}else if(sortType.equals("desc")){
			desRbt.setChecked(true);
		}
		
		hasSale = sp.getBoolean("HASSALE", true);
		cb_hassale.setChecked(hasSale);
	}
	private void setListener() {
		backBtn.setOnClickListener(this);
		startTimeTxt.setOnClickListener(this);
		endTimetxt_zb.setOnClickListener(this);
		warenoBtn.setOnClickListener(this);
		sortWayTxt.setOnClickListener(this);
		brandTxt.setOnClickListener(this);
		typeTxt.setOnClickListener(this);
		seasonBtn.setOnClickListener(this);
		prodyearTxt.setOnClickListener(this);
		summerywayTxt.setOnClickListener(this);
		re_color.setOnClickListener(this);
		re_size.setOnClickListener(this);
		houseBtn_zb.setOnClickListener(this);
		tv_color.setOnClickListener(this);
		tv_size.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// One handler serves every view registered in setListener, dispatching on the view id.
		switch (v.getId()) {
		case R.id.tv_startTime:
			DatePickerDialog dialog=new DatePickerDialog(this, dateListener,	calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),	calendar2.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.tv_summaryway:
			String[] summarywayArray = new String[]{"商品","商品,颜色","商品,颜色,尺码"};
			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice,summarywayArray);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			// The pending index starts at the committed one and the label is re-read from the
			// text. Pressing OK without tapping an item therefore keeps the current choice.
			summarywayNumber2 = summarywayNumber;
			summaryway = summerywayTxt.getText().toString().trim();
			builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					summaryway=summaryAdapter.getItem(item).toString();
					summarywayNumber2 =item;
				}
			});
			builder2.setCancelable(false);
			builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int id) {
					summarywayNumbertag = 1;
					summarywayNumber = summarywayNumber2;
					summarywayNumberhzfs = summarywayNumber;
					summerywayTxt.setText(summaryway);
				}
			});
			builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Cancel drops the pending pick; once a choice has been confirmed, the index
					// is restored from the copy kept on OK.
					if(summarywayNumbertag == 1){
						summarywayNumber = summarywayNumberhzfs;
					}
					dialog.cancel();
				}
			});
			AlertDialog alert2 = builder2.create();
			alert2.show();
			break;
		case R.id.et_sort:
			String[] sortArray = new String[]{"汇总方式","数量"};
			final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice,sortArray);
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			// Same pending, commit and restore scheme as the summary dialog, applied to the sort
			// field.
			sortNumber2 = sortNumber;
			sortway = sortWayTxt.getText().toString().trim();
			builder3.setSingleChoiceItems(sortAdapter, sortNumber, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					sortway=sortAdapter.getItem(item).toString();
					sortNumber2=item;
				}
			});
			builder3.setCancelable(false);
			builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int id) {
					sortNumbertag = 1;
					sortNumber = sortNumber2;
					sortNumberhzfs = sortNumber;
					sortWayTxt.setText(sortway);
				}
			});
			builder3.setNegativeButton("取消", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int id) {
					if(sortNumbertag == 1){
						sortNumber = sortNumberhzfs;
					}
					dialog.cancel();
				}
			});
			AlertDialog alert3 = builder3.create();
			alert3.show();
			break;
		// The helper receives the current text and answers with result code 1, which carries a
		// WareCode and sets flag to 2.
		case R.id.imgBtn_wareno:
			 intent = new Intent();
			 intent.setClass(this, WarecodeHelpActivity.class);
			 intent.putExtra("wareno",warenoTxt.getText().toString());
			 startActivityForResult(intent, 1);
			break;
		// The brand picker gets the current id list so it can show prior picks; it answers with
		// result code 37.
		case R.id.et_brand:
			 intent = new Intent(this,BrandHelpMultiChoiceActivity.class);
			 intent.putExtra("brandidlist", brandidlist);
			 startActivityForResult(intent, 1);
			break;
		// The chosen type does not come back through onActivityResult but through the
		// "action_modiWareType" broadcast handled by MReceiver.
		case R.id.et_type:
			 intent = new Intent();
			 intent.setClass(this, WareTypeHelpActivity.class);
			 startActivityForResult(intent, 1);
			break;
		case R.id.imgBtn_season:
			final String[] seasonList=getResources().getStringArray(R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
					this,android.R.layout.select_dialog_singlechoice,seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// With -1 no season is preselected. OK writes whichever item was tapped last, which
			// may be left over from an earlier opening of this dialog.
			builder.setSingleChoiceItems(seasonAdapter, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					seasonName=seasonAdapter.getItem(item).toString();
				}
			});
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int id) {
					seasonTxt.setText(seasonName);
				}
			});
			builder.setNegativeButton("取消", null);
			AlertDialog alert1 = builder.create();
			alert1.show();			
			break;
		case R.id.et_prodyear:
			// Only the year from this picker is used; dateListener2 writes it alone into the
			// production-year field.
			dialog4=new DatePickerDialog(this, dateListener2,	calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),	calendar.get(Calendar.DAY_OF_MONTH));
			dialog4.show();
			// The picker is searched only after show(), so the dialog's views exist. Hiding
			// its month and day columns, found by the platform's ids, leaves only the year column.
			DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());

			// If no DatePicker is found, both columns stay visible and the full date picker shows.
			if (dp != null) {
				View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}
			if(findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null){
				View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}
				
			
			break;
		case R.id.Btn_select_rank:
			String summaryway = summerywayTxt.getText().toString().trim();
			String startTime = startTimeTxt.getText().toString().trim();
			String endTime = endTimetxt_zb.getText().toString().trim();
			// This runs before the local wareno below hides the field, so it compares the text
			// with the picked number. For example, pick "A01" and then type "A02": flag drops to 1
			// and "A02" is sent as wareno.
			if (flag == 2 && !warenoTxt.getText().toString().trim().equals(wareno)) flag = 1;
			String wareno = warenoTxt.getText().toString().trim();
			String housename = tv_house.getText().toString().trim();
			String brandname = brandTxt.getText().toString().trim();
			String typename = typeTxt.getText().toString().trim();
			tv_color.getText().toString();
			tv_size.getText().toString();
			String seasonName=seasonTxt.getText().toString().trim();
			String prodyear=prodyearTxt.getText().toString().trim();
			String sortway = sortWayTxt.getText().toString().trim();
			String warename=wareNameTxt.getText().toString();
			// If neither button is checked, sortType keeps the value restored from preferences.
			if(aseRbt.isChecked()){
				sortType="asc";
			}else if(desRbt.isChecked()){
				sortType="desc";
			}	
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");		
				jsonObject.put("mindate", startTime);	
				jsonObject.put("maxdate", endTime);
					
				// The ware filter is sent only while the text box is non-empty. With flag 2 the
				// picked wareid is sent, not the text.
				if(!TextUtils.isEmpty(wareno)){
					if(flag == 1){
						jsonObject.put("wareno",wareno);
					}else if(flag ==2){
						jsonObject.put("wareid",wareid);
					}			
				}
		
				if(!TextUtils.isEmpty(warename)){
					jsonObject.put("warename",warename);
				}
				// A non-empty field sends the stored id list, not the shown names, so names typed
				// by hand add no ids.
				if(!TextUtils.isEmpty(brandname)){
					jsonObject.put("brandidlist", brandidlist);
				}
				if(!TextUtils.isEmpty(housename)){
					jsonObject.put("houseidlist", houseidlist);
				}
				if(!TextUtils.isEmpty(typename)){				
					jsonObject.put("typeid", typeid);					
				}
				if(!TextUtils.isEmpty(seasonName)){						
					jsonObject.put("seasonname",seasonName);
				}
				if(!TextUtils.isEmpty(prodyear)){						
					jsonObject.put("prodyear",prodyear);
				}	
				
				// hasSale is updated here so that the value saved below matches what was sent as
				// "onlyxs".
				if(cb_hassale.isChecked()){
					hasSale = true;
					jsonObject.put("onlyxs","1");
				}else{
					hasSale = false;
					jsonObject.put("onlyxs","0");
				}
				
				intent = new Intent();
				intent.setClass(this, XskcmxlActivity.class);
				intent.putExtra("tag", tag);
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);
				intent.putExtra("json", jsonObject.toString());
				// The summary index picks the group-by column list: 0 groups by ware, 1 adds
				// colour and 2 adds colour and size. Any other index sends no "grouplist".
				if(summarywayNumber == 0){
					intent.putExtra("grouplist","a.wareid,b.wareno,b.warename,b.imagename0");
				}else if(summarywayNumber == 1){
					intent.putExtra("grouplist","a.wareid,b.wareno,b.warename,a.colorid,c.colorname,b.imagename0");
				}else if(summarywayNumber == 2){
					intent.putExtra("grouplist","a.wareid,b.wareno,b.warename,a.colorid,c.colorname,a.sizeid,d.sizeno,d.sizename,b.imagename0");
				}
				// The choices are saved before launching, so the next time this screen opens it
				// shows what was last queried.
				sp = getSharedPreferences("CPFBMX", Context.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				et.putInt("SORTID", sortNumber);
				et.putString("SORTID2", sortway);
				et.putString("ORDER", sortType);
				et.putBoolean("HASSALE", hasSale);
				et.commit();
				startActivityForResult(intent, 1);
				// After launching, tag moves on and flag returns to 1, so a later query sends the
				// typed ware number unless the picker is used again.
				tag++;
				flag = 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}														
			break;
		case R.id.Btn_clear_rank:	
			// This wipes every key in "CPFBMX", so the next onCreate falls back to the defaults in
			// initView.
			sp.edit().clear().commit();	
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			startTimeTxt.setText(str);
			endTimetxt_zb.setText(str);
			// Resetting both calendars makes the date pickers reopen on today. The production-year
			// calendar is not reset.
			calendar3.setTime(new Date());
			calendar2.setTime(new Date());
			sortWayTxt.setText("数量");
			sortNumber = 1;
			summerywayTxt.setText("商品");
			summarywayNumber = 0;
			warenoTxt.setText("");
			wareNameTxt.setText("");
			tv_size.setText("");
			tv_color.setText("");
			colorid = "";
			sizeid = "";
			brandTxt.setText("");
			typeTxt.setText("");
			seasonTxt.setText("");
			prodyearTxt.setText("");
			tv_house.setText("");			
			aseRbt.setChecked(true);
			flag = 1;
			// The ids are cleared along with the house text, so no house filter is sent until the
			// picker sets one again.
			houseidlist = null;
			brandidlist = null;
			cb_hassale.setChecked(true);
			break;
		case R.id.imgBtn_house_zb:
			// The house picker gets the current id list and answers with result code 36.
			intent = new Intent(XskcmxActivity.this,HouseHelpMultiChoiceActivity.class);
			intent.putExtra("houseidlist", houseidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.endtime:
			DatePickerDialog dialog1=new DatePickerDialog(this, dateListener3,	calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH),	calendar3.get(Calendar.DAY_OF_MONTH));
			dialog1.show();
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the three date listeners. The start and end listeners pad the one-based month and the
	 * day to two digits: month index 2 and day 5 give "-03-05" after the year. Each also stores
	 * the date in its calendar so the picker reopens there.
	 */
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {					
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				startTimeTxt.setText(new StringBuilder().append(year).append("-").append((mounth + 1) > 9?(mounth + 1):"0"+(mounth + 1))
						.append("-").append(day>9?day:("0"+day)));
			    calendar2.set(Calendar.YEAR, year); 
			    calendar2.set(Calendar.MONTH, mounth); 
			    calendar2.set(Calendar.DAY_OF_MONTH, day); 
			}
		};
		dateListener3 = new DatePickerDialog.OnDateSetListener() {					
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				endTimetxt_zb.setText(new StringBuilder().append(year).append("-").append((mounth + 1) > 9?(mounth + 1):"0"+(mounth + 1))
						.append("-").append(day>9?day:("0"+day)));
			    calendar3.set(Calendar.YEAR, year); 
			    calendar3.set(Calendar.MONTH, mounth); 
			    calendar3.set(Calendar.DAY_OF_MONTH, day); 
			}
		};
		
		dateListener2 = new DatePickerDialog.OnDateSetListener() {					
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				// Only the year is kept; the month and day chosen are ignored.
				prodyearTxt.setText(year+"");
			    calendar.set(Calendar.YEAR, year); 
			}
		};
	}
	/**
	 * Searches the view tree depth-first and returns the first DatePicker found. It returns null
	 * if the group is null or holds no DatePicker.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
	    if(group != null){
		    for (int i = 0, j = group.getChildCount(); i < j; i++) {
	            View child = group.getChildAt(i);
	            if(child instanceof DatePicker ){
	                return (DatePicker) child;
	            }else if (child instanceof ViewGroup) {
	            	DatePicker result = findDatePicker((ViewGroup) child);
	                if (result != null)
	                    return result;
	            }
	        }
	    }
	    return null;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {	
		case 1:
			// Filling the ware number and name from the pick and setting flag to 2 makes the next
			// query send wareid, unless the text is edited first.
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt.setText(wareno);
			wareNameTxt.setText(warecode.getWarename());
			flag = 2;
			break;
			
			// House picker reply: "store" holds the ids used in the query and "store2" the names
			// shown.
			case 36:   
				houseidlist=data.getStringExtra("store"); 
				String housename = data.getStringExtra("store2");
				tv_house.setText(housename);
				Log.v("info","houseidlist="+houseidlist);
				break;
			// Brand picker reply: "brand" holds the ids used in the query and "brand2" the names
			// shown.
			case 37:   
				brandidlist=data.getStringExtra("brand"); 
				String brandname = data.getStringExtra("brand2");
				brandTxt.setText(brandname);
				Log.v("info","brandidlist="+brandidlist);
				break;
	}
	}
	
	/**
	 * Only "action_modiWareType" is handled: it stores the type id for the query and shows the
	 * full type name. Other actions in the filter are ignored.
	 */
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("action_modiWareType")){
				WareType waretype = (WareType) intent.getSerializableExtra("wareType");
				String fullname = intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typeTxt.setText(fullname);
			}		
		}
	};
	
	/**
	 * Registered once in onCreate and unregistered in onDestroy, so the receiver lives as long as
	 * the activity.
	 */
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MReceiver);
	}
	
	//TODO 重写时间控件的用户交互
	class CustomerDatePickerDialog extends DatePickerDialog {
		/**
		 * A date dialog subclass whose only change is the title shown as the picker moves.
		 */
		public CustomerDatePickerDialog(Context context, OnDateSetListener callBack,
		        int year, int monthOfYear, int dayOfMonth) {
		    super(context, callBack, year, monthOfYear, dayOfMonth);
		}
		/**
		 * On each picker change, after the base handling, the dialog4 field's title is set to the
		 * year followed by 年.
		 */
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			dialog4.setTitle(year + "年");
		}		
	}
}
