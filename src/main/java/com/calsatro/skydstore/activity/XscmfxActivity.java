/*
 * Collects filter choices for a size-group stock report and returns them to the calling screen as
 * one JSON string. onCreate builds the views and restores earlier choices from the "KCJGFXCIMA"
 * preferences. It also routes clicks to onClick, registers a receiver for brand and type picks,
 * and starts a background fetch of the size-group list. Ware, color and house picks come back
 * through onActivityResult, brand and type picks through the receiver, and season, summary, sort
 * and size group through single-choice dialogs shown on this screen. The query button builds the
 * JSON, saves the choices, returns result code 7 and finishes; a filter's ID is sent only when its
 * name field is non-empty.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.AppUtility;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result Intent carries tag, flattag, hzfs (summary index), sortid (sort index) and json, the
 * filter object.
 */
public class XscmfxActivity extends BaseActivity {

	private ImageButton backBtn, warenoBtn, seasonBtn,chimaBtn_cm;
	private EditText warenoTxt, typeTxt, seasonTxt,wareNameTxt, prodyearTxt, sortTxt, brandTxt,houseTxt,colorTxt;
	private RadioButton desRbt, aseRbt;
	private Dialog dialog;
	private Button selectBtn, clearBtn;
	private Intent intent;
	/**
	 * calendar seeds the date dialog and is kept in step with the shown date, so the dialog
	 * reopens on the last chosen day.
	 */
	private Calendar calendar = Calendar.getInstance(); // 有日期选择弹出框显示当前的时间
	/**
	 * calendar2 seeds the year-only dialog; dateListener3 updates only its YEAR field.
	 */
	private Calendar calendar2 = Calendar.getInstance();
	private TextView title, summerywayTxt,summerywayTxt_cm, startTimeTxt;
	/**
	 * The name fields mirror the text boxes, and the ID fields hold the key of the item last
	 * chosen in a picker or restored from preferences.
	 */
	private String startTime = null, houseid = null,housename = null,prodyear = null, wareno = null, wareid = null, seasonName = null,
					brandname = null,brandid = null, typename = null,typeid = null,wareName = null,colorId = null,colorname = null;
	private String summaryway, summarywaycima,sortway;
    private String time1;
	/**
	 * The fields ending in 2 hold the pending choice while a dialog is open, and OK copies it into
	 * the committed field, so Cancel leaves the committed index unchanged; both committed indices
	 * start at 0.
	 */
	private int sortNumber,summarywayNumber,sortNumber2,summarywayNumber2;
	private String stat;
	/**
	 * Sent in the result as "tag" and incremented after each query.
	 */
	private int tag = 1;
	/**
	 * 1 sends the ware number as typed, and 2 sends wareid because the ware came from the picker.
	 */
	private int flag = 1;//判断用户输入货品编号还是选择查询
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xscmfx);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 隐藏软件盘
		initView();
		setListener();
		registerBroadcast();
		datelistener();
		// Until this fetch finishes, sizegroupList is empty and the size-group dialog shows no
		// items.
		new getSizeGroup().execute();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		 String progname = getIntent().getStringExtra("progname");
         if (!TextUtils.isEmpty(progname)) {
             title.setText(progname);
         } else {
             title.setText("库存结构分析");
         }

		// 获取当前日期（yyyy-MM-dd）
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
		startTimeTxt.setText(df.format(new Date()));
		summerywayTxt_cm = (TextView) findViewById(R.id.tv_summaryway_cm);
		time1 = getIntent().getStringExtra("time1");
		summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
		chimaBtn_cm = (ImageButton) findViewById(R.id.imgBtn_sort2_cm);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
		seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);
		desRbt = (RadioButton) findViewById(R.id.rbt_descending);
		aseRbt = (RadioButton) findViewById(R.id.rbt_accending);
		selectBtn = (Button) findViewById(R.id.Btn_select_rank);
		clearBtn = (Button) findViewById(R.id.Btn_clear_rank);
		houseTxt = (EditText) findViewById(R.id.et_house);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		colorTxt = (EditText) findViewById(R.id.et_color);
		typeTxt = (EditText) findViewById(R.id.et_type);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (EditText) findViewById(R.id.et_prodyear);
		sortTxt = (EditText) findViewById(R.id.et_sort);
		wareNameTxt = (EditText) findViewById(R.id.et_warename);
		
		// isFirstComecima stays true until a query is made and is set back to true by reset; only
		// when it is false are the saved choices restored.
		sp = getSharedPreferences("KCJGFXCIMA", MODE_PRIVATE);
		Boolean	isFirString = sp.getBoolean("isFirstComecima", true);
		if (!isFirString) {
			housename = sp.getString("HOUSENAME", "");
			houseid = sp.getString("HOUSEID", "");
			houseTxt.setText(housename);
			colorname = sp.getString("COLORNAME", "");
			colorId = sp.getString("COLORID", "");
			colorTxt.setText(colorname);
			// The summary index is restored only together with a non-empty size group, because the
			// query saves summarywayNumber only in that case.
			if (!TextUtils.isEmpty(sp.getString("summarywaycima", ""))) {
				summarywaycima = sp.getString("summarywaycima", "");
				summarywayNumber = sp.getInt("summarywayNumber", -1);
				summerywayTxt_cm.setText(summarywaycima);
			}
			
			// WARENAME holds the ware number and WARENAME2 the ware name text; flag stays 1 here,
			// so a restored ware is sent as a number.
			wareno = sp.getString("WARENAME", "");
			wareid = sp.getString("WAREID", "");
			warenoTxt.setText(wareno);
			wareNameTxt.setText(sp.getString("WARENAME2", ""));
			brandname = sp.getString("BRANDNAME", "");
			brandid = sp.getString("BRANDID", "");
			brandTxt.setText(brandname);
			typename = sp.getString("TYPENAME", "");
			typeid = sp.getString("TYPEID", "");
			typeTxt.setText(typename);
			seasonName = sp.getString("SEAONNAME", "");
			seasonTxt.setText(seasonName);
			prodyear = sp.getString("PRODYEAR", "");
			prodyearTxt.setText(prodyear);
		}
		// 获取第一次默认时间
		if (TextUtils.isEmpty(time1)) {
			String time2 = sp.getString("TIME1", df.format(new Date()));
			startTimeTxt.setText(time2);
			Date date = AppUtility.String3Date(time2);
			calendar.setTime(date);
		} else {
			startTimeTxt.setText(time1);
			Date date = AppUtility.String3Date(time1);
			calendar.setTime(date);
		}
	}

	/**
	 * Every registered view is handled by the shared onClick switch.
	 */
	private void setListener() {
		backBtn.setOnClickListener(this);
		startTimeTxt.setOnClickListener(this);
		houseTxt.setOnClickListener(this);
		warenoBtn.setOnClickListener(this);
		brandTxt.setOnClickListener(this);
		typeTxt.setOnClickListener(this);
		seasonBtn.setOnClickListener(this);
		prodyearTxt.setOnClickListener(this);
		summerywayTxt.setOnClickListener(this);
		sortTxt.setOnClickListener(this);
		colorTxt.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		summerywayTxt_cm.setOnClickListener(this);
		chimaBtn_cm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择时间
		case R.id.tv_startTime:
			// dateListener writes the picked date back into startTimeTxt and calendar.
			DatePickerDialog dialog = new DatePickerDialog(
					XscmfxActivity.this, dateListener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
			
			// 选择汇总方式
		case R.id.tv_summaryway:
			final String[] summarywayArray = new String[] { "品牌", "类型", "季节", "店铺", "颜色", "供应商" };
			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice,summarywayArray);
			android.app.AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			// Taps inside the dialog only change the pending index and summaryway, and OK commits
			// them; a stale summaryway after Cancel does no harm because the query re-reads the
			// text view.
			summarywayNumber2 = summarywayNumber;
			summaryway = summerywayTxt.getText().toString().trim();
			builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber, new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog,int item) {
																
																	summaryway = summaryAdapter.getItem(item).toString();
																	summarywayNumber2 = item;
																}
															});
			builder2.setCancelable(false);
			builder2.setPositiveButton("确定",new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int id) {
															summarywayNumber = summarywayNumber2;
															summerywayTxt.setText(summaryway);
														}
													});
			builder2.setNegativeButton("取消", null);
			builder2.create().show();
			break;

			// 选择排序
		case R.id.et_sort:
			// The index in this array is sent as "sortid"; reset selects index 1.
			final String[] sortArray = new String[] { "汇总方式", "数量", "金额" };
			final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice,sortArray);
			android.app.AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			sortNumber2 = sortNumber;
			sortway = sortTxt.getText().toString().trim();
			builder3.setSingleChoiceItems(sortAdapter,sortNumber, new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog,int item) {
																
																	sortway = sortAdapter.getItem(item).toString();
																	sortNumber2 = item;
																}
															});
			builder3.setCancelable(false);
			builder3.setPositiveButton("确定",new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int id) {
															sortNumber = sortNumber2;
															sortTxt.setText(sortway);
														}
													});
			builder3.setNegativeButton("取消", null);
			builder3.create().show();
			break;

			// 货品
		case R.id.imgBtn_wareno:
			// Every picker uses request code 1, so onActivityResult tells them apart by result
			// code instead.
			intent = new Intent();
			intent.setClass(XscmfxActivity.this, WarecodeHelpActivity.class);
			intent.putExtra("wareno", warenoTxt.getText().toString());
			startActivityForResult(intent, 1);
			break;
			// 品牌
		case R.id.et_brand:
			// The brand picker's choice arrives through the MReceiver broadcast, not through
			// onActivityResult.
			intent = new Intent();
			intent.setClass(XscmfxActivity.this, BrandHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
			// 类型
		case R.id.et_type:
			intent = new Intent();
			intent.setClass(XscmfxActivity.this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
			// 选择季节
		case R.id.imgBtn_season:
			final String[] seasonList = getResources().getStringArray(R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice,seasonList);
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Nothing is preselected, and the text changes only on OK.
			builder.setSingleChoiceItems(seasonAdapter, -1,new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog,int item) {
																
																	seasonName = seasonAdapter.getItem(item).toString();
																}
															});
			builder.setCancelable(false);
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int id) {
															seasonTxt.setText(seasonName);
														}
													});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
			// 年份，隐藏月和日只选年
		case R.id.et_prodyear:
			// The dialog is kept in a field so the year-hiding code below and
			// CustomerDatePickerDialog can reach it.
			dialog4 = new DatePickerDialog(
					XscmfxActivity.this, dateListener3, calendar2.get(Calendar.YEAR),
					calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			dialog4.show();
			// Hides the month and day spinners, found by the platform's ids inside the
			// DatePicker, so only the year can be picked. A spinner whose id is absent stays.
			// If no DatePicker
			// is found, the full picker stays visible.
			final DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());
		    if (dp!= null ){
		        View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
		        if (month != null) month.setVisibility(View.GONE);
		    }
		    if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null ){
		        View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
		        if (day != null) day.setVisibility(View.GONE);
		    }
			break;
			// 查询
		case R.id.Btn_select_rank:
			// Every filter is re-read from its view, so text typed by hand overrides values set
			// earlier by pickers.
			summaryway = summerywayTxt.getText().toString().trim();
			sortway = sortTxt.getText().toString().trim();
			summarywaycima = summerywayTxt_cm.getText().toString();
			startTime = startTimeTxt.getText().toString().trim();
			housename = houseTxt.getText().toString().trim();
			// When the ware number is edited after a pick, the typed number is sent instead of the
			// old wareid. For example, picking "A1" sets flag 2, and typing "A12" then drops flag
			// to 1 and sends "wareno":"A12".
			if (flag == 2 && !warenoTxt.getText().toString().trim().equals(wareno)) flag = 1;
			wareno = warenoTxt.getText().toString().trim();
			brandname = brandTxt.getText().toString().trim();
			typename = typeTxt.getText().toString().trim();
			seasonName = seasonTxt.getText().toString().trim();
			prodyear = prodyearTxt.getText().toString().trim();
			wareName = wareNameTxt.getText().toString();
			colorname = colorTxt.getText().toString();

			if(sortway == null ){
				Toast.makeText(getApplicationContext(), "排序项目不能为空", Toast.LENGTH_SHORT).show();
			}else {
				 try {
				JSONObject jsonObject = new JSONObject();
				// The same fixed pair is sent with the size-group request too.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("nowdate", startTime);
				// Each optional key is added only when its text is non-empty; for house, brand,
				// type and color the stored ID is sent, not the name.
				if(!TextUtils.isEmpty(summarywaycima)){
					jsonObject.put("sizegroupno", summarywaycima);
				} 
				if(!TextUtils.isEmpty(housename)){
					jsonObject.put("houseid", houseid);
				}
				if(!TextUtils.isEmpty(wareno)){
					if(flag == 1){
						jsonObject.put("wareno", wareno);	
					}else if(flag == 2){
						jsonObject.put("wareid", wareid);
					}
					
				} 
				if(!TextUtils.isEmpty(wareName)){
					jsonObject.put("warename", wareName);
				}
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
				if(!TextUtils.isEmpty(colorname)){
					jsonObject.put("colorid", colorId);
				}

				intent = new Intent();
				intent.putExtra("tag", tag);
				intent.putExtra("flattag", "bb");
				// hzfs is the index into the summary array and sortid the index into the sort
				// array.
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("json", jsonObject.toString());
				// Empty values are saved too, so a field the user cleared stays cleared on the
				// next visit, while an ID is overwritten only when its name is non-empty.
				SharedPreferences.Editor et = sp.edit();
				et.putString("TIME1", startTime);
				if(!TextUtils.isEmpty(summarywaycima)){
					et.putInt("summarywayNumber", summarywayNumber);
					et.putString("summarywaycima", summarywaycima);
				} else{
					et.putString("summarywaycima", summarywaycima);
				}
				if(!TextUtils.isEmpty(housename)){
					et.putString("HOUSENAME", housename);
					et.putString("HOUSEID", houseid);
				} else{
					et.putString("HOUSENAME", housename);
				}
				if(!TextUtils.isEmpty(colorname)){
					et.putString("COLORNAME", colorname);
					et.putString("COLORID", colorId);
				}else{
					et.putString("COLORNAME", colorname);
				}
				et.putString("WARENAME2", wareNameTxt.getText().toString());
				if(!TextUtils.isEmpty(brandname)){
					et.putString("BRANDNAME", brandname);
					et.putString("BRANDID", brandid);
				} else{
					et.putString("BRANDNAME", brandname);
				}
				if(!TextUtils.isEmpty(wareno)){
					et.putString("WARENAME", wareno);
					et.putString("WAREID", wareid);
				}else{
					et.putString("WARENAME", wareno);
				}
				if(!TextUtils.isEmpty(typename)){
					et.putString("TYPENAME", typename);
					et.putString("TYPEID", typeid);
				} else{
					et.putString("TYPENAME", typename);
				}
				et.putString("SEAONNAME", seasonName);
				et.putString("PRODYEAR", prodyear);
				// Marks that saved choices exist, so initView restores them next time.
				et.putBoolean("isFirstComecima", false);
				// commit writes synchronously, so the values are stored before finish() closes the
				// screen.
				et.commit();
				// The caller receives result code 7 together with the filter Intent.
				setResult(7, intent);
			 	tag++;
			 	flag = 1;
				finish();
				 } catch (JSONException e) {
						e.printStackTrace();
					}
			}
			break;
			// 重置
		case R.id.Btn_clear_rank: {
			// Restores the defaults: sort index 1, summary index 0, today's date, and fresh
			// calendars. The ID fields are not cleared, but they are not sent while their name
			// boxes stay empty.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			sortTxt.setText("数量");
			sortNumber = 1;
			summerywayTxt.setText("品牌");
			summarywayNumber=0;
			startTimeTxt.setText(str);
			calendar = Calendar.getInstance(); // 有日期选择弹出框显示当前的时间
			calendar2 = Calendar.getInstance();
			houseTxt.setText("");
			warenoTxt.setText("");
			brandTxt.setText("");
			summerywayTxt_cm.setText("");
			typeTxt.setText("");
			colorTxt.setText("");
			seasonTxt.setText("");
			prodyearTxt.setText("");
			wareNameTxt.setText("");
			flag = 1;
			desRbt.setChecked(true);
			SharedPreferences.Editor editor = sp.edit();
			// Only the flag is reset; the other saved keys stay in the file but are not read while
			// it is true.
			editor.putBoolean("isFirstComecima", true); 
			editor.commit();
			break;
		}
		// The house and color pickers get isVisible=false and reply with result codes 4 and 2.
		case R.id.et_house:
			intent = new Intent();
			intent.setClass(this, HouseHelpActivity.class);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_color:
			intent = new Intent();
			intent.setClass(this, ColorHelpActivity.class);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_back_other:
			onBackPressed();
			break;
			// 码段
		case R.id.tv_summaryway_cm:
		case R.id.imgBtn_sort2_cm:
			// Each entry shows the group number and its size list on two lines; the list keeps
			// sizegroupList's order, so a tapped index maps straight back to its group.
			List<String> helpList = new ArrayList<String>();
			for (int i = 0; i < sizegroupList.size(); i++) {
				String str = sizegroupList.get(i).get("groupno") + "\r\n"
								+ sizegroupList.get(i).get("sizelist");
				helpList.add(str);
			}
			final ArrayAdapter<String> sizeadapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice,helpList);
			android.app.AlertDialog.Builder builder21 = new AlertDialog.Builder(this);
			builder21.setSingleChoiceItems(sizeadapter, -1,new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int item) {
																
																	// Only the group number is kept, and the query sends
																	// it as "sizegroupno".
																	summarywaycima = sizegroupList.get(item).get("groupno");
																}
															});
			builder21.setPositiveButton("确定",new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int id) {
															summerywayTxt_cm.setText(summarywaycima);
														}
													});
			builder21.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {

					dialog.cancel();
				}
			});
			builder21.create().show();
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the "KCJGFXL" preferences, not the "KCJGFXCIMA" file this screen restores from,
		// so choices saved here survive leaving by back.
		SharedPreferences sp = getSharedPreferences("KCJGFXL", MODE_PRIVATE);
		sp.edit().clear().commit();
	}
	private DatePickerDialog.OnDateSetListener dateListener, dateListener3;
	private DatePickerDialog dialog4;
	/**
	 * Must run before any date dialog opens; onCreate calls it before the user can click.
	 */
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// DatePicker months start at zero, so one is added, and values below 10 are
				// padded; mounth 8 and day 5 become "09" and "05".
				startTimeTxt.setText(new StringBuilder().append(year).append("-").
						append((mounth + 1) > 9 ? (mounth + 1) : ("0" + (mounth + 1))).
						append("-").append(day > 9 ? day : ("0" + day)).toString());
				// 重新设置日期
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);

			}
		};
		dateListener3 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// Only the year is kept; the month and day the dialog passes are ignored.
				prodyearTxt.setText(year+"");
				// 重新设置年份
				calendar2.set(Calendar.YEAR, year);

			}
		};
	}

	//循环查询子view
	private DatePicker findDatePicker(ViewGroup group) {
	    // Depth-first search that returns the first DatePicker in child order, or null if the
	    // group is null or holds none.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes: 1 is a ware, 2 a color, 4 a house; any other code, such as a cancelled
		// picker, changes nothing.
		switch (resultCode) {
		case 1:
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt.setText(wareno);
			// Marks the ware as picked, so the query sends wareid unless the number is edited
			// first.
			flag = 2;
			break;
		case 2:
			Color color = (Color)  data.getSerializableExtra("color");
			// colorname is not set here; the query reads it from colorTxt, and a non-empty value
			// sends this colorId.
			colorId = color.getColorId();
			String name = color.getColorName();
			colorTxt.setText(name);
			break;
		case 4:
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			houseid = store.getHouseid();
			housename = store.getHousename();
			houseTxt.setText(housename);
		default:
			break;
		}
	}
	// 注册广播监听，监听选择品牌和类型的广播
	public void registerBroadcast() {
		// These two actions carry brand and type choices from their picker screens.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}

	// 定义广播接收者
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Sets the brand ID and name that the query sends as "brandid" when the box is
			// non-empty.
			if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandid = brand.getBrandId();
				brandname = brand.getBrandName();
				brandTxt.setText(brandname);
			}else if(action.equals("action_modiWareType")){
				WareType  whType = (WareType) intent.getSerializableExtra("wareType");
				// The box shows the "fullname" extra while typename keeps the type's short name;
				// the query re-reads the box, and only whether it is empty decides if typeid is
				// sent.
				String wareName   = intent.getStringExtra("fullname");
				typeid = whType.getTypeId();
				typename = whType.getTypeName();
				typeTxt.setText(wareName);
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerBroadcast in onCreate.
		unregisterReceiver(MReceiver);
	}
	/**
	 * Creates the loading dialog once and reuses it, running on the UI thread so it can be called
	 * from a background task.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(XscmfxActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
	/**
	 * Each time the date changes, the title shows the year followed by the year character.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {

		public CustomerDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			dialog4.setTitle(year + "年");
		}
	}
	/**
	 * Replaced as a whole when a fetch succeeds, and left as it was on any failure.
	 */
	List<Map<String, String>> sizegroupList = new ArrayList<Map<String, String>>();

	class getSizeGroup extends AsyncTask<String, List<String>, List<Map<String, String>>> {

		@Override
		protected void onPostExecute(
				List<Map<String, String>> result) {
			super.onPostExecute(result);
			// null means an error, zero rows or an exception, so the earlier list is kept.
			if (result != null) {
				sizegroupList = result;
			}
		}

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// Requests the size-group list through HttpUtils.doPost; a failure there is caught
				// below and yields null.
				String response = HttpUtils.doPost("sizegrouplist",jsonObject,0);
				JSONObject json = new JSONObject(response);
				// A "syserror" reply is shown in a prompt dialog on the UI thread, and the task
				// then returns null.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					XscmfxActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(XscmfxActivity.this, "",
									"", syserror);
						}
					});

				} else {
					// "total" comes as a string; a non-numeric value throws, is caught below, and
					// yields null.
					int total = Integer.parseInt(json.getString("total"));
					if (total >= 1) {
						// Each row must have GROUPNO and SIZELIST, since a missing key throws and
						// the whole list is dropped.
						JSONArray array = json.getJSONArray("rows");
						List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							String sizegroup = obj.getString("GROUPNO");
							String sizelist = obj.getString("SIZELIST");
							map.put("groupno", sizegroup);
							map.put("sizelist", sizelist);
							// Rows are collected in a local list, which onPostExecute then
							// assigns to the activity's list on the UI thread.
							rows.add(map);
						}
						return rows;

					} else {
						XscmfxActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached after a syserror reply, a zero total or any exception.
			return null;
		}

		
	}
}
