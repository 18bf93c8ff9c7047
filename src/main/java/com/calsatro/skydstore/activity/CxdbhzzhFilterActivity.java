/*
 * Collects a date range, house, ware, brand, type, season, year, summary and sort choices, packs
 * them into a JSON query string and returns it to the calling activity with result code 7. Choices
 * arrive by three routes: inline dialogs (date pickers and single-choice lists), helper activities
 * started for a result and handled by result code in onActivityResult, and a broadcast receiver
 * that delivers the ware type. The "CXDBORDER" preferences hold the last submitted choices;
 * initView reloads them once isFirstCome4 is false, and the select button writes them back before
 * finishing. The date text views and the calendar fields must stay in step, because each picker
 * opens at its calendar's value.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.AppUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CxdbhzzhFilterActivity extends BaseActivity {
	private TextView typeTxt,summerywayTxt; 
	private EditText wareNameTxt,warenoTxt;
	private ImageButton backBtn,warenoBtn,seasonBtn;
	private RadioButton desRbt,aseRbt;
	private Button selectBtn,clearBtn;
	private TextView title,tv_house;
	/**
	 * Backs the start date picker; initView, dateListener and the clear button each keep it
	 * matched to startTimeTxt.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Backs the end date picker, kept matched to endTimeTxt the same way.
	 */
	private Calendar calendar2 = Calendar.getInstance();
	private TextView startTimeTxt;
	private String startTime;
	private String wareno;
	private String endTime;
	private String houseid;
	private String housename;
	/**
	 * wareid is set only by a ware code result, and is sent in place of wareno when flag is 2.
	 */
	private String wareid,time0,time1;
	private TextView seasonTxt,sortTxt;
	private EditText brandTxt;
	private String brandid;

	private TextView prodyearTxt;
	private SharedPreferences sp;
	private String typename,brandname,typeid;
	/**
	 * Set from the radio buttons on submit; if neither is checked it keeps its last value, and the
	 * clear button restores "desc".
	 */
	private String sortType = "desc";
	/**
	 * Comma-free handling is left to the house helper: this string arrives from result 36 and is
	 * handed back to that helper each time it is reopened.
	 */
	private String houseidlist;
	private TextView endTimeTxt;
	private String summaryway;
	private DatePickerDialog dialog4;
	private String sortway;
	private String brandidlist;
	private String seasonName;
	private String prodyear;
	private Intent intent;
	/**
	 * sortNumber and summarywayNumber hold the checked index of each list dialog so reopening
	 * shows the last pick; tag is sent with each result and then incremented; flag is 1 for a
	 * typed ware number and 2 once a ware is picked in the helper.
	 */
	private  int sortNumber = 0,summarywayNumber = 0,tag=1,flag=1; 
	private DatePickerDialog.OnDateSetListener dateListener,dateListener2,dateListener3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxdbhzzh_filter);
		
		// Keeps the keyboard closed on entry, since the screen has several EditText fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// initView must run before setListener, because the listeners attach to the views it looks
		// up; registerBroadcast is paired with the unregister in onDestroy.
		initView();
		setListener();
		registerBroadcast();
		datelistener();
	}

	private void initView() {
		// 初始化标题
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText(getResources().getString(R.string.title_filter));
		// Same pattern the date listeners build by hand and that TIME0/TIME1 are stored in, so all
		// date strings share one form.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		//各项组件赋值操作
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
		endTimeTxt = (TextView) findViewById(R.id.tv_overTime);
		// Today is only a default; the branch at the end of this method overwrites both dates.
		startTimeTxt.setText(df.format(new Date()));
		endTimeTxt.setText(df.format(new Date()));
		summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
		seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);
		desRbt = (RadioButton) findViewById(R.id.rbt_descending);
		aseRbt = (RadioButton) findViewById(R.id.rbt_accending);
		selectBtn = (Button) findViewById(R.id.Btn_select_rank);
		clearBtn = (Button) findViewById(R.id.Btn_clear_rank);
		tv_house = (TextView) findViewById(R.id.tv_house);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		typeTxt = (TextView) findViewById(R.id.et_type);
		wareNameTxt = (EditText) findViewById(R.id.et_warename);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (TextView) findViewById(R.id.et_prodyear);
		sortTxt = (TextView) findViewById(R.id.et_sort);
		// Dates passed by the caller take precedence over the stored ones.
		time0 = getIntent().getStringExtra("time0");
		time1 = getIntent().getStringExtra("time1");
		sp = getSharedPreferences("CXDBORDER",MODE_PRIVATE);
		// Stays true until the first submit writes false; the clear button wipes the file, which
		// makes it true again.
		Boolean isfirstcome = sp.getBoolean("isFirstCome4", true);
		
		if(!isfirstcome){
				housename = sp.getString("HOUSENAME", "");
				houseid = sp.getString("HOUSEID", "");
				// Null default, so the submit step leaves the houseidlist key out of the JSON.
				houseidlist = sp.getString("HOUSEIDLIST", null);
				tv_house.setText(housename);
				
				wareno = sp.getString("WARENAME", "");
				wareid = sp.getString("WAREID", "");
				warenoTxt.setText(wareno);
				wareNameTxt.setText(sp.getString("WARENAME2", ""));
				
				brandname = sp.getString("BRANDNAME", "");
				brandid = sp.getString("BRANDID", "");
				brandidlist = sp.getString("BRANDIDLIST", null);
				brandTxt.setText(brandname);
				
				typename = sp.getString("TYPENAME", "");
				typeid = sp.getString("TYPEID", "");
				typeTxt.setText(typename);
				
				seasonName = sp.getString("SEAONNAME", "");
				seasonTxt.setText(seasonName);
				
				prodyear = sp.getString("PRODYEAR", "");
				prodyearTxt.setText(prodyear);
				
		}
		// If either extra is missing, both dates come from preferences, falling back to today; a
		// caller passing only time0 therefore has it ignored. The calendars are set too, so the
		// pickers open at the shown date.
		if(TextUtils.isEmpty(time0)||TextUtils.isEmpty(time1)){
			String time1 = sp.getString("TIME0", df.format(new Date()));
			String time2 = sp.getString("TIME1", df.format(new Date()));
			startTimeTxt.setText(time1);
			endTimeTxt.setText(time2);
			Date date = AppUtility.String3Date(time1);
			Date date2 = AppUtility.String3Date(time2);
			calendar.setTime(date);
			calendar2.setTime(date2);
		}else{
			startTimeTxt.setText(time0);
			endTimeTxt.setText(time1);
			Date date = AppUtility.String3Date(time0);
			Date date2 = AppUtility.String3Date(time1);
			calendar.setTime(date);
			calendar2.setTime(date2);
		}
	}

	private void setListener() {
		backBtn.setOnClickListener(this);
		startTimeTxt.setOnClickListener(this);
		endTimeTxt.setOnClickListener(this);
		tv_house.setOnClickListener(this);
		warenoBtn.setOnClickListener(this);
		seasonBtn.setOnClickListener(this);
		brandTxt.setOnClickListener(this);
		typeTxt.setOnClickListener(this);
		seasonTxt.setOnClickListener(this);
		prodyearTxt.setOnClickListener(this);
		summerywayTxt.setOnClickListener(this);
		sortTxt.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All clickable views route here and are dispatched by view id.
		switch (v.getId()) {
		// 开始时间选择
		case R.id.tv_startTime:
			// The picker opens at calendar's date; dateListener writes the picked date back to
			// both the text and calendar.
			DatePickerDialog dialog = new DatePickerDialog(CxdbhzzhFilterActivity.this,
					dateListener, calendar.get(Calendar.YEAR), 
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.tv_overTime:
			DatePickerDialog dialog2 = new DatePickerDialog(CxdbhzzhFilterActivity.this,
					dateListener2, calendar2.get(Calendar.YEAR),
					calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			dialog2.show();
			break;
		//汇总方式
		case R.id.tv_summaryway:
			// A tap stores the item text and index at once, but the text view changes only on
			// confirm; confirming without a tap keeps the earlier summaryway.
			final String[] summarywayArray = new String[] { "商品","商品,颜色",
					"商品,颜色,尺码","供应商","品牌","类型","季节" };
			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					summarywayArray);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setSingleChoiceItems(summaryAdapter,
					summarywayNumber,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							summaryway = summaryAdapter.getItem(item)
									.toString();
							summarywayNumber = item;
						}
					});
			// Not cancelable, so only the two buttons close it.
			builder2.setCancelable(false);
			builder2.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							summerywayTxt.setText(summaryway);
						}
					});
			// Cancel leaves the text view as it was, though a tap made before it has already
			// changed summaryway and summarywayNumber.
			builder2.setNegativeButton("取消", null);
			builder2.create().show();
			break;
		case R.id.et_sort:
			// Same pattern as the summary list, using sortway and sortNumber.
			final String[] sortArray = new String[] { "汇总方式","订单数","完成数",
					"未完数","完成率"};
			final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					sortArray);
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setSingleChoiceItems(sortAdapter,
					sortNumber,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							sortway = sortAdapter.getItem(item)
									.toString();
							sortNumber = item;
						}
					});
			builder3.setCancelable(false);
			builder3.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							sortTxt.setText(sortway);
						}
					});
			builder3.setNegativeButton("取消", null);
			builder3.create().show();
			break;
		// 货号查询
		case R.id.imgBtn_wareno:
			// Passes the typed ware number to the helper; its pick comes back as result code 1.
			intent = new Intent();
			intent.setClass(this, WarecodeHelpActivity.class);
			intent.putExtra("wareno", warenoTxt.getText()
					.toString());
			startActivityForResult(intent, 1);
			break;
		// 品牌选择
		case R.id.et_brand:
			// Passes the current brand id list; the helper's choice returns as result code 37.
			intent = new Intent(this, BrandHelpMultiChoiceActivity.class	);
			intent.putExtra("brandidlist", brandidlist);
			startActivityForResult(intent, 1);
			break;
		// 类型
		case R.id.et_type:
			// The chosen type is applied by the receiver for action_modiWareType rather than by
			// onActivityResult.
			intent = new Intent();
			intent.setClass(this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;

		// 季节
		case R.id.imgBtn_season:
			final String[] seasonList = getResources().getStringArray(
					R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
					CxdbhzzhFilterActivity.this,
					android.R.layout.select_dialog_singlechoice, seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					CxdbhzzhFilterActivity.this);
			// -1 opens the season list with nothing checked, unlike the other lists, which
			// remember an index.
			builder.setSingleChoiceItems(seasonAdapter, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							seasonName = seasonAdapter.getItem(item).toString();
						}
					});
			builder.setCancelable(false);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							seasonTxt.setText(seasonName);
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;

		// 年份选择
		case R.id.et_prodyear:
			// Opens at calendar3; only its year is ever read or updated.
			dialog4 = new DatePickerDialog(
					CxdbhzzhFilterActivity.this, dateListener3,
					calendar3.get(Calendar.YEAR), 
					calendar3.get(Calendar.MONTH),
					calendar3.get(Calendar.DAY_OF_MONTH));
			dialog4.show(); 
			// The dialog is shown before the search so its window decor already contains the
			// picker. The month and day columns, found by the platform's ids, are then hidden,
			// leaving a year-only choice; dateListener3 reads only the year.
			DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());  
            if (dp != null) {  
                View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
                // The null checks let the dialog still work as a full date picker when a platform
                // layout lacks these ids.
                if (month != null) month.setVisibility(View.GONE);
            }  
            if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null) {  
                View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                if (day != null) day.setVisibility(View.GONE);
            }  
			break;
		// 排序
		case R.id.Btn_select_rank:
			// Every field is reread from its view at submit, so text typed directly into the
			// EditTexts is what gets sent.
			summaryway = summerywayTxt.getText().toString().trim();
			sortway = sortTxt.getText().toString().trim();
			startTime = startTimeTxt.getText().toString().trim();
			endTime = endTimeTxt.getText().toString().trim();
			housename = tv_house.getText().toString().trim();
			wareno = warenoTxt.getText().toString()
					.trim();
			brandname = brandTxt.getText().toString().trim();
			typename = typeTxt.getText().toString()
					.trim();
			seasonName = seasonTxt.getText().toString()
					.trim();
			prodyear = prodyearTxt.getText().toString()
					.trim();
			String warename = wareNameTxt.getText().toString().trim();
			if (summaryway == null) {
				Toast.makeText(this, "汇总方式不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (sortway == null) {
				Toast.makeText(this, "排序项目不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (aseRbt.isChecked()) {
				 sortType= "asc";
			} else if (desRbt.isChecked()) {
				 sortType = "desc";
			}
			try {
				// Both date pairs receive the same start and end.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("mindate0", startTime);
				jsonObject.put("maxdate0", endTime);
				jsonObject.put("mindate1", startTime);
				jsonObject.put("maxdate1", endTime);
				
				// Optional keys are added only when non-empty, so the receiver sees an absent key
				// rather than an empty string.
				if (!TextUtils.isEmpty(houseidlist)) {
					jsonObject.put("houseidlist", houseidlist);
				}

				// A typed number is sent as wareno; after a pick in the ware helper, flag 2 sends
				// the picked wareid instead.
				if (!TextUtils.isEmpty(wareno)) {
					if(flag==1){
						jsonObject.put("wareno", wareno);
					}else if(flag==2){
						jsonObject.put("wareid", wareid);
					}
				}
				if (!TextUtils.isEmpty(warename)) {
					jsonObject.put("warename", warename);
				}
				if (!TextUtils.isEmpty(brandidlist)) {
					jsonObject.put("brandidlist", brandidlist);
				}
				// Gated on the displayed type name, but the value sent is typeid from the
				// receiver.
				if (!TextUtils.isEmpty(typename)) {
					jsonObject.put("typeidlist", typeid);
				}
				if (!TextUtils.isEmpty(seasonName)) {
					jsonObject.put("seasonname", seasonName);
				}
				if (!TextUtils.isEmpty(prodyear)) {
					jsonObject.put("prodyear", prodyear);
				}

				// The result carries tag, the "filter" marker, the summary choice as its own
				// extra, and the JSON string.
				intent = new Intent();
				intent.putExtra("tag", tag);
				intent.putExtra("flattag", "filter");
				intent.putExtra("summaryway", summaryway);

				intent.putExtra("json", jsonObject.toString());
				// Keys here must match those read in initView: the ware number is stored as
				// WARENAME, the ware name as WARENAME2, and the season under SEAONNAME.
				sp = getSharedPreferences("CXDBORDER",MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putString("TIME1", endTime);
				et.putString("TIME0", startTime);
				et.putString("HOUSENAME", housename);
				et.putString("HOUSEID", houseid);
				et.putString("HOUSEIDLIST", houseidlist);
				et.putString("WARENAME2", wareNameTxt.getText().toString());
				et.putString("BRANDNAME", brandname);
				et.putString("BRANDID", brandid);
				et.putString("BRANDIDLIST", brandidlist);
				et.putString("WARENAME", wareno);
				et.putString("WAREID", wareid);
				et.putString("TYPENAME", typename);
				et.putString("TYPEID", typeid);
				et.putString("SEAONNAME", seasonName);
				et.putString("PRODYEAR", prodyear);
				// Marks the file so the next opening restores these values.
				et.putBoolean("isFirstCome4", false);
				// commit writes synchronously, so the values are on disk before finish.
				et.commit();
				setResult(7, intent);
				tag++;
				// Back to typed-number mode for the next query.
				flag = 1;
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// 重置选中
		case R.id.Btn_clear_rank:
			// Clearing the whole file also drops isFirstCome4, so the next opening starts from
			// defaults; views, calendars, list indices and the id lists are reset here to match.
			sp.edit().clear().commit();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			startTimeTxt.setText(str);
			endTimeTxt.setText(str);
			calendar.setTime(new Date());
			calendar2.setTime(new Date());
			sortNumber = 0;
			summarywayNumber = 0;
			sortType = "desc";
			summerywayTxt.setText("商品");
			sortTxt.setText("订货数");
			tv_house.setText("");
			warenoTxt.setText("");
			brandTxt.setText("");
			typeTxt.setText("");
			seasonTxt.setText(""); 
			wareNameTxt.setText("");
			prodyearTxt.setText("");
			houseidlist = null;
			brandidlist = null;
			flag = 1;
			break;
		// Passes the current house id list; the helper's choice returns as result code 36.
		case R.id.imgBtn_house:
		case R.id.tv_house:
			intent = new Intent(this, HouseHelpMultiChoiceActivity.class);
			intent.putExtra("houseidlist", houseidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SharedPreferences sp = getSharedPreferences("CXORDERL", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear().commit();
	}

	/**
	 * Builds the three picker callbacks used by onClick. The month arrives zero-based, so it is
	 * incremented and both month and day are zero-padded: month index 2 and day 5 give "-03-05",
	 * matching yyyy-MM-dd.
	 */
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				startTimeTxt.setText(year
						+ "-"
						+ (mounth + 1 > 9 ? (mounth + 1) : ("0" + (mounth + 1)))
						+ "-" + (day > 9 ? day : ("0" + day)));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				endTimeTxt.setText(year
						+ "-"
						+ (mounth + 1 > 9 ? (mounth + 1) : ("0" + (mounth + 1)))
						+ "-" + (day > 9 ? day : ("0" + day)));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		
		// Only the year is shown and stored, matching the year-only layout set up in onClick.
		dateListener3 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				prodyearTxt.setText(year+"");
				calendar3.set(Calendar.YEAR, year);
			}
		};
	}
	/**
	 * A DatePickerDialog whose date changes retitle dialog4, the field, with the year and a suffix
	 * character.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {  
	    public CustomerDatePickerDialog(Context context,  
	            OnDateSetListener callBack, int year, int monthOfYear,  
	            int dayOfMonth) {  
	        super(context, callBack, year, monthOfYear, dayOfMonth);  
	    }  
	  
	    @Override  
	    public void onDateChanged(DatePicker view, int year, int month, int day) {  
	        super.onDateChanged(view, year, month, day);  
	        dialog4.setTitle(year + "年");  
	    }  
	} 
	/**
	 * Depth-first search returning the first DatePicker found under group; null for a null group
	 * or when none exists.
	 */
	private DatePicker findDatePicker(ViewGroup group) {  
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
	 * Backs the year picker; declared here, yet as an instance field it is set before any click
	 * can read it.
	 */
	private Calendar calendar3 = Calendar.getInstance();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// House multi-choice: ids and display names arrive as strings; the local housename leaves
		// the field unchanged.
		case 36:
			houseidlist = data.getStringExtra("store");
			String housename = data.getStringExtra("store2");
			tv_house.setText(housename);
			Log.v("info", "houseidlist="+houseidlist);
			break;
		// Ware code pick: stores number and id and switches the submit step to send wareid.
		case 1:
			WareCode warecode = (WareCode) data
					.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt.setText(wareno);
			flag = 2;             //判断货号查询或者和精确查询。
			break;
		// Single house pick: sets houseid and the housename field that is saved on submit.
		case 4:
			WareHouse store = (WareHouse) data
					.getSerializableExtra("store");
			houseid = store.getHouseid();
			this.housename = store.getHousename();
			tv_house.setText(this.housename);
			break;
		// 品牌
		case 37:
			brandidlist = data.getStringExtra("brand");
			String brandname = data.getStringExtra("brand2");
			brandTxt.setText(brandname);
			Log.v("info", "brandidlist="+brandidlist);
			break;
		default:
			break;

		}
	}

	// 注册广播
	public void registerBroadcast() {
		// Both actions are registered, but the receiver acts only on action_modiWareType.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}

	private BroadcastReceiver MReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The full name is only displayed; typename holds the short name, whose non-emptiness
			// gates sending typeid.
			if (intent.getAction().equals("action_modiWareType")) {
				WareType waretype = (WareType) intent
						.getSerializableExtra("wareType");
				String fullname = intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typename = waretype.getTypeName();
				typeTxt.setText(fullname);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with registerBroadcast in onCreate, so the receiver lives only as long as the
		// activity.
		super.onDestroy();
		unregisterReceiver(MReceiver);
	}
}
