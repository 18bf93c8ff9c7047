/*
 * Collects stock-query filters (date, warehouses, brands, type, season, production year, color,
 * size, supplier, ware number or scanned barcode, quantity range, grouping and sort order) and
 * launches CxkczylActivity with them as a JSON string plus sort and group clauses. Picker
 * activities hand choices back through onActivityResult, which mostly dispatches on the result
 * code. Brand and type choices also arrive through a broadcast receiver that is registered in
 * onCreate and unregistered in onDestroy. Summary mode, sort field, order and return days are
 * restored from the "CXKCZY" preferences on start and saved again each time a query is launched. A
 * scanned barcode is turned into a ware number on a background thread.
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
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.AppUtility;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 库存资源明细界面
 */
public class CxkczyActivity extends BaseActivity {
	private ImageButton warenoBtn,backBtn,seasonBtn;
	private EditText brandTxt,typeTxt,amountTxt,seasonTxt,sortTxt,prodyearTxt,houseTxt,warenoTxt,wareNameTxt,maxEdt,minEdt,et_retday;
	private EditText et_locale;
	private TextView TimeTxt,sizeTxt,colorTxt,summerywayTxt,provTxt;
	/**
	 * Kept as a field so the production-year picker can be retitled from
	 * CustomerDatePickerDialog.onDateChanged.
	 */
	private DatePickerDialog dialog4;
	private DatePickerDialog.OnDateSetListener dateListener,dateListener2;
	/**
	 * calendar seeds the query-date picker and calendar2 seeds the production-year picker. Both
	 * are updated by their listeners, so a picker reopens at the last choice, and both are reset
	 * to now by the clear button.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private Button selectBtn,clearBtn;
	private Intent intent;
	/**
	 * Passed as the "tag" extra and incremented after every launch, so successive queries carry 1,
	 * 2, 3 and so on.
	 */
	private int tag = 1;
	/**
	 * amountItem indexes the quantity choices {有库存, 无库存, 指定范围, 所有} and is sent as xsid. The
	 * default 3 means 所有, and 2 shows the min/max row. flag picks how the ware is sent: 1 sends
	 * the typed wareno, 2 sends wareid.
	 */
	private int amountItem = 3,flag=1;//flag：1-货品编码；2-货品ID
	private String seasonName,prodyear,amountStyle,summaryway,housename,wareno,wareid,brandname,typename,sortway;
	private String sortType,provId,sizeId,colorId,houseid,typeid,startTime,brandid;
	private RadioButton desRbt,aseRbt;
	private RelativeLayout numberLayout;
	/**
	 * The "2" variants hold the row picked while a choice dialog is open. They are copied into the
	 * committed value only on 确定, so 取消 leaves the committed value unchanged.
	 */
	private int sortNumber,sortNumber2,summarywayNumber,summarywayNumber2,amountItem2 = 3;
	private TextView title;
	/**
	 * Loading dialog, created lazily by showProgressBar and reused for later barcode lookups.
	 */
	private Dialog dialog;
	private String brandidlist,houseidlist;//查询多个品牌、仓库使用
	private ImageButton ibtn_scan;
	private SharedPreferences sp;//存储查询条件到共享
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxkczy);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		// initView must run before setListener because the listeners attach to the views it looks
		// up.
		initView();	
		setListener();			
		datelistener();
		// Paired with unregisterReceiver in onDestroy.
		registerBroadcast();
	}

	private void initView() {

		title = (TextView) findViewById(R.id.tv_common_title_other);
		// The caller may pass a program name for the title; otherwise the default label is shown.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname); 
		}else {
			title.setText("库存资源明细");
		}

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		TimeTxt = (TextView) findViewById(R.id.tv_Time);
		TimeTxt.setText(df.format(new Date()));// new Date()为获取当前系统时间
		colorTxt = (TextView) findViewById(R.id.et_color);
		sizeTxt = (TextView) findViewById(R.id.et_size);
		summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
		seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);
		desRbt = (RadioButton) findViewById(R.id.rbt_descending);
		aseRbt = (RadioButton) findViewById(R.id.rbt_accending);
		selectBtn = (Button) findViewById(R.id.Btn_select_cxkc);
		clearBtn = (Button) findViewById(R.id.Btn_clear_cxkc);
		amountTxt = (EditText)findViewById(R.id.et_kcamount);//库存数量
		houseTxt = (EditText) findViewById(R.id.et_house);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		wareNameTxt = (EditText) findViewById(R.id.et_warename);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		typeTxt = (EditText) findViewById(R.id.et_type);
		seasonTxt = (EditText)findViewById(R.id.et_season);
		prodyearTxt = (EditText)findViewById(R.id.et_prodyear);
		sortTxt = (EditText)findViewById(R.id.et_sort);
		minEdt = (EditText) findViewById(R.id.edt_min);//最小金额数量
		maxEdt = (EditText) findViewById(R.id.edt_max);
		numberLayout = (RelativeLayout) findViewById(R.id.rl29);//指定数量
		provTxt = (TextView) findViewById(R.id.txt_prov);//供应商
		et_retday = (EditText) findViewById(R.id.et_filter_retday);//退仓天数
		ibtn_scan = (ImageButton) findViewById(R.id.ibtn_scan);//扫描条码
		sp = getSharedPreferences("CXKCZY", MODE_PRIVATE);
		// With no saved value, sort index 1 (数量) is used and its label is hard-coded. For any
		// other index, the label saved under SORTID2 at the last query is shown.
		sortNumber =sp.getInt("SORTID",1);
		sortway = sp.getString("SORTID2", "");
		et_retday.setText(sp.getString("RETDAY", ""));
		if(sortNumber==1){
			sortTxt.setText("数量");
		}else {
			sortTxt.setText(sortway);
		}
		// Quantity filter is not persisted: each start shows 所有, matching the default amountItem
		// of 3.
		amountTxt.setText("所有");
		
		 summarywayNumber = sp.getInt("HZFS",0);
		 summaryway = sp.getString("HZFS2", "商品");
		 summerywayTxt.setText(summaryway);
		// If the stored value is neither "asc" nor "desc", neither radio button is checked.
		sortType = sp.getString("ORDER", "asc");//排序方式
		if (sortType.equals("asc")) {
			aseRbt.setChecked(true);
		}else if (sortType.equals("desc")) {
			desRbt.setChecked(true);
		}	
		et_locale = (EditText) findViewById(R.id.et_cxkczy_locale);
		
		// For level ids 1, 2 and 9 the user's own warehouse is prefilled. That houseid travels
		// only as the separate "houseid" extra; the JSON filter uses houseidlist.
		if (!TextUtils.isEmpty(MainActivity.levelid)) {
			String levelid = MainActivity.levelid;
			if (levelid.equals("1") || levelid.equals("2") || levelid.equals("9")) { 
				houseid = MainActivity.houseid;
				houseTxt.setText(MainActivity.housename);
			}
		}
		
		
	}
	private void setListener() {
		// Every registered view routes to onClick, which dispatches on the view id.
		backBtn.setOnClickListener(this);
		TimeTxt.setOnClickListener(this);
		warenoBtn.setOnClickListener(this);
		brandTxt.setOnClickListener(this);
		typeTxt.setOnClickListener(this);
		seasonBtn.setOnClickListener(this);
		prodyearTxt.setOnClickListener(this);
		summerywayTxt.setOnClickListener(this);
		sortTxt.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		amountTxt.setOnClickListener(this);
		houseTxt.setOnClickListener(this);
		colorTxt.setOnClickListener(this);
		sizeTxt.setOnClickListener(this);
		provTxt.setOnClickListener(this);
		ibtn_scan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:	
			// The "CXKCZYL" shared store is deleted before leaving; onKeyDown and onDestroy do the
			// same.
			AppUtility.DeleShared(this,"CXKCZYL");		
			onBackPressed();	
			break;

		case R.id.tv_Time:								//选择日期		
			// Opens at calendar's date, which dateListener keeps in step with the shown text.
			DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;	

		case R.id.imgBtn_provid:						//供应商选择
			intent = new Intent();
			intent.setClass(this, ProvideHelpActivity.class);
			startActivityForResult(intent, 1);
			break;

		case R.id.imgBtn_wareno:						//货号选择
			intent = new Intent();
			intent.setClass(this, WarecodeHelpActivity.class);
			// Current text is passed so the help screen can start from it; the chosen ware comes
			// back with result code 1.
			intent.putExtra("wareno", warenoTxt.getText().toString());
			startActivityForResult(intent, 1);
			break;
			
		case R.id.et_color:
			intent = new Intent(this, ColorHelpActivity.class);
			// Color and size pickers return with result codes 2 and 3.
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
			
		case R.id.et_size:
			intent = new Intent(this, SizeHelpActivity.class);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
			
		case R.id.txt_prov:
			intent = new Intent(this, ProvideHelpActivity.class);
			// Request code 5 is the one onActivityResult handles apart from the rest, expecting
			// result code 32 with a Provide.
			startActivityForResult(intent, 5);
			break;
		
		case R.id.et_house:
		case R.id.imgBtn_house:
			intent = new Intent(this, HouseHelpMultiChoiceActivity.class);
			// Current houseidlist is passed so earlier choices can be preset; the picker answers
			// with result code 36.
			intent.putExtra("houseidlist", houseidlist);
			startActivityForResult(intent, 1);
			break;

		case R.id.et_kcamount:							//库存数量选择
			// Array order defines the index stored in amountItem and sent as xsid; index 2 (指定范围)
			// is the one that shows the range inputs.
			String[] amountArray = {"有库存","无库存","指定范围","所有"};
			final ArrayAdapter<String> amountAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice,amountArray);
			AlertDialog.Builder builder5 = new AlertDialog.Builder(this);
			// Preselects the committed index; a tap only records the pending row in amountItem2.
			builder5.setSingleChoiceItems(amountAdapter, amountItem, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					amountStyle = amountAdapter.getItem(item).toString();
					amountItem2 = item;
				}
			});

			// Not cancelable, so only 确定 or 取消 close it.
			builder5.setCancelable(false);

			builder5.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					amountTxt.setText(amountStyle);
					amountItem = amountItem2;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Range inputs are visible only for 指定范围 and hidden for every other
							// choice.
							if (amountItem==2) {
								numberLayout.setVisibility(View.VISIBLE);
							}else {
								numberLayout.setVisibility(View.GONE);
							}
						}
					});
					
				}
			});
			builder5.setNegativeButton("取消", null);
			builder5.create().show();
			break;

		case R.id.Btn_select_cxkc:						//点击查询按钮
			// All filters are read from the views at click time, not from values cached when the
			// pickers returned.
			String locale = et_locale.getText().toString();
			summaryway = summerywayTxt.getText().toString().trim();
			sortway = sortTxt.getText().toString().trim();
			startTime = TimeTxt.getText().toString().trim();
			housename = houseTxt.getText().toString().trim();
			wareno = warenoTxt.getText().toString().trim();
			brandname = brandTxt.getText().toString().trim();
			typename = typeTxt.getText().toString().trim();
			seasonName = seasonTxt.getText().toString().trim();
			prodyear = prodyearTxt.getText().toString().trim();
			String provName = provTxt.getText().toString();
			String wareName = wareNameTxt.getText().toString().trim();
			String maxNumber = maxEdt.getText().toString();
			String minNumber = minEdt.getText().toString();
			String sizeName = sizeTxt.getText().toString();
			String colorName = colorTxt.getText().toString();
			String retday = et_retday.getText().toString();
			try {
				JSONObject jsonObject = new JSONObject();
				// Fixed field sent with every request from this screen, including the barcode
				// lookup.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("nowdate", startTime);
				jsonObject.put("xsid", amountItem);
				//两种方式选择排序
				if (aseRbt.isChecked()) {
					jsonObject.put("order", "asc");
					sortType = "asc";
				}else if (desRbt.isChecked()) {
					jsonObject.put("order", "desc");
					sortType = "desc";
				}
				
				if(!TextUtils.isEmpty(locale)){
					jsonObject.put("locale", locale);
				}
				if (!TextUtils.isEmpty(wareno)) {
						// flag 1 sends the typed text as wareno. flag 2 (set by the ware picker)
						// sends the picked wareid instead, and the text itself is not sent.
						if (flag==1) {
							jsonObject.put("wareno", wareno);
						}else if (flag==2) {
							jsonObject.put("wareid", wareid);
						}
						
				}
				if (!TextUtils.isEmpty(wareName)) {
					jsonObject.put("warename", wareName);
				}
				if (!TextUtils.isEmpty(houseidlist)) {
					jsonObject.put("houseidlist", houseidlist);
				}
				
				
				if (!TextUtils.isEmpty(brandidlist)) {
					jsonObject.put("brandidlist", brandidlist);
				}
				// Presence is tested on the displayed text but the id is sent. Type, color, size
				// and supplier therefore rely on the id set when that text was filled in.
				if (!TextUtils.isEmpty(typename)) {
					jsonObject.put("typeid", typeid);
				}
				if (!TextUtils.isEmpty(seasonName)) {
					jsonObject.put("seasonname", seasonName);
				}
				if (!TextUtils.isEmpty(prodyear)) {
					jsonObject.put("prodyear", prodyear);
				}
				if (!TextUtils.isEmpty(colorName)) {
					jsonObject.put("colorid", colorId);
				}
				if (!TextUtils.isEmpty(sizeName)) {
					jsonObject.put("sizeid", sizeId);
				}
				if (!TextUtils.isEmpty(provName)) {
					jsonObject.put("provid", provId);
				}
				
				if (!TextUtils.isEmpty(retday)) {
					jsonObject.put("retday", retday);
				}
				
				// Empty bounds become "0". Both bounds are always sent, even when the quantity
				// choice is not 指定范围.
				if (TextUtils.isEmpty(maxNumber)) {
					maxNumber = "0";
				}
				
				if (TextUtils.isEmpty(minNumber)) {
					minNumber = "0";
				}
				jsonObject.put("minamt", minNumber);
				jsonObject.put("maxamt", maxNumber);
				intent = new Intent();
				intent.setClass(this, CxkczylActivity.class);
				intent.putExtra("tag", tag);
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("summaryway", summaryway);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);
				intent.putExtra("xsid", amountItem);
				intent.putExtra("maxamt", maxNumber);
				intent.putExtra("minamt", minNumber);
				intent.putExtra("houseid", houseid);
				intent.putExtra("nowdate", startTime);
				intent.putExtra("json", jsonObject.toString());
				 // Sort index 0 (汇总项目) sorts ascending by the grouping columns and ignores the
				 // order buttons. Index 1 sorts by amount and index 2 by curr in the chosen
				 // direction; for example, index 1 with desc gives "amount desc".
				 if (sortNumber== 0 ) {
					if (summarywayNumber==0) {
						intent.putExtra("sortlist", "wareno asc");
					}else if (summarywayNumber==1) {
						intent.putExtra("sortlist", "wareno asc,colorname asc");
					}else if (summarywayNumber==2) {
						intent.putExtra("sortlist", "wareno asc,colorname asc,sizeno asc");
					}
					
				}else if (sortNumber==1) {
					intent.putExtra("sortlist", "amount " + sortType);
				}else if (sortNumber==2) {
					intent.putExtra("sortlist", "curr " + sortType);
				} 
				// Each summary level adds columns to the grouping: 0 groups by ware, 1 adds color,
				// 2 adds color and size.
				if (summarywayNumber==0) {
					intent.putExtra("grouplist","a.wareid,b.wareno,b.warename,b.imagename0,b.locale" );
				}else if (summarywayNumber==1) {
					intent.putExtra("grouplist","a.wareid,b.wareno,b.warename,a.colorid,c.colorname,b.imagename0,b.locale" );
				}else if (summarywayNumber==2) {
					intent.putExtra("grouplist","a.wareid,b.wareno,b.warename,a.colorid,c.colorname,a.sizeid,d.sizeno,d.sizename,b.imagename0,b.locale" );
				}
				
				//将选择保存到共享参数中
				SharedPreferences.Editor et = sp.edit();
				// Choices are persisted only when a query is launched, so abandoned edits are not
				// saved.
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				et.putInt("SORTID", sortNumber);
				et.putString("SORTID2", sortway);
				et.putString("ORDER", sortType);
				et.putString("RETDAY", retday);
				et.commit();
				startActivityForResult(intent, 1);
				// flag returns to 1 after each launch, so a picked wareid is sent only once; the
				// next query sends the wareno text.
				tag++;
				flag = 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case R.id.Btn_clear_cxkc:						//清空查询条件
			// Preferences are wiped and the screen is reset to the same defaults initView uses
			// when nothing is stored: 数量, 商品, 所有, ascending.
			sp.edit().clear().commit();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			// Fresh calendars make both date pickers reopen at today.
			calendar = Calendar.getInstance();
			calendar2 = Calendar.getInstance();
			sortNumber = 1;
			sortway = "数量";
			sortTxt.setText("数量");
			amountTxt.setText("所有");
			amountItem = 3;
			numberLayout.setVisibility(View.GONE);
			summarywayNumber = 0;
			summaryway = "商品";
			summerywayTxt.setText(summaryway);
			TimeTxt.setText(str);
			houseTxt.setText("");
			warenoTxt.setText("");
			brandTxt.setText("");
			colorTxt.setText("");
			typeTxt.setText("");
			seasonTxt.setText("");
			prodyearTxt.setText("");
			et_locale.setText("");
			sizeTxt.setText("");
			provTxt.setText("");
			wareNameTxt.setText("");
			et_retday.setText("");
			houseid = null;
			provId = null;
			sizeId = null;
			colorId = null;
			brandidlist = null;
			houseidlist = null;
			flag = 1;
			aseRbt.setChecked(true);
			break;

		case R.id.et_sort:								//排序方式选择
			// Indices 0, 1 and 2 match the sortNumber branches that build sortlist when the query
			// is launched.
			String[] sortArray = {"汇总项目","数量","金额"};
			final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice,sortArray);
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			// Pending values are seeded from the current ones, so 确定 without a tap keeps the
			// current sort.
			sortNumber2 = sortNumber;
			sortway = sortTxt.getText().toString();
			builder3.setSingleChoiceItems(sortAdapter, sortNumber, new DialogInterface.OnClickListener() {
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
			});
			builder3.setNegativeButton("取消", null);
			builder3.create().show();
			break;

		case R.id.tv_summaryway:						//选择汇总方式
	
			String[] summarywayArray = {"商品","商品,颜色","商品,颜色,尺码"};

			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice,summarywayArray);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			// Same seeding as the sort dialog: 确定 without a tap keeps the current summary mode.
			summarywayNumber2 = summarywayNumber;
			summaryway = summerywayTxt.getText().toString();
			builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					summaryway = summaryAdapter.getItem(item).toString();
					summarywayNumber2 = item;
				}
			});
			//对话框不可取消
			builder2.setCancelable(false);

			builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					summerywayTxt.setText(summaryway);
					summarywayNumber = summarywayNumber2;
				}
			});
			builder2.setNegativeButton("取消", null);
			builder2.create().show();
			break;

		case R.id.et_brand:								//选择品牌
			// Passes the current brandidlist for preselection; the picker answers with result code
			// 37.
			intent = new Intent(this,BrandHelpMultiChoiceActivity.class);
			intent.putExtra("brandidlist", brandidlist);
			startActivityForResult(intent, 1);
			break;

		case R.id.et_type:

			intent = new Intent();
			intent.setClass(this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;

		case R.id.imgBtn_season:
			String[] seasonList = getResources().getStringArray(R.array.array_season);
			
			//封装到arrayadapter中
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice,seasonList);	

			AlertDialog.Builder builder = new AlertDialog.Builder(this);		//创建对话框,并设置选择框
			// -1 preselects nothing. Tapping writes seasonName directly, and 确定 copies it into the
			// field.
			builder.setSingleChoiceItems(seasonAdapter, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					seasonName=seasonAdapter.getItem(item).toString();
				}
			});

			builder.setCancelable(false);

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					seasonTxt.setText(seasonName);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		case R.id.et_prodyear:					//选择生产年份
			// Only the year of this picker is used, which dateListener2 writes to prodyearTxt.
			dialog4 = new DatePickerDialog(this,dateListener2,calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			dialog4.show();
			//隐藏日期，月份
			DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());  
			if (dp!= null) {  
			    View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
			    if (month != null) month.setVisibility(View.GONE);
			}
			if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView())!=null) {
				 View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				 if (day != null) day.setVisibility(View.GONE);
			}
			break;
			
		case R.id.ibtn_scan:
			intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			// The scanner answers with RESULT_OK and the barcode under "code".
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The supplier picker returns result code 32 for request 5. All other pickers use request
		// 1 and are told apart only by result code.
		if (requestCode==5) {
			if (resultCode==32) {
				Provide prov = (Provide) data.getSerializableExtra("provide");
				provTxt.setText(prov.getProvname());
				provId = prov.getProvid();
			}
		}else {
			switch (resultCode) {
			case 4:
				WareHouse store = (WareHouse) data.getSerializableExtra("store");
				// Result code 4 carries a single warehouse and fills houseid.
				houseid = store.getHouseid();
				this.housename = store.getHousename();
				houseTxt.setText(this.housename);
				break;
				
			case 36://查询多个仓库，多个仓库的houseid拼接成字符串返回houseidlist
				houseidlist = data.getStringExtra("store");
				String housename = data.getStringExtra("store2");
				houseTxt.setText(housename);
				Log.v("info", "houseidlist="+houseidlist);
				break;
				
			case 37://查询多个品牌，多个品牌的brandid拼接成字符串返回brandidlist
				brandidlist = data.getStringExtra("brand");
				String brandname = data.getStringExtra("brand2");
				brandTxt.setText(brandname);
				Log.v("info", "brandidlist="+brandidlist);
				break;
				
			case RESULT_OK:
				String code = data.getStringExtra("code");	//调用getWareInfoBarcode函数获取货品信息
				// RESULT_OK comes only from the scanner here; the barcode is resolved over the
				// network.
				getWareInfoBarcode(code);
				break;
			case 1:
				WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
				wareno = warecode.getWareno();
				wareid = warecode.getWareId();
				warenoTxt.setText(wareno);
				// Makes the next query send this wareid instead of the text.
				flag = 2;
				break;
			case 2:
				Color color = (Color) data.getSerializableExtra("color");
				colorId = color.getColorId();
				colorTxt.setText(color.getColorName());
				break;
				
			case 3:
				Size size = (Size) data.getSerializableExtra("size");
				sizeId = size.getSizeId();
				sizeTxt.setText(size.getSizeName());
				break;
				
			default:
				break;
			}
		}

		
		
	}
	public void registerBroadcast() {
		// Brand and type selections are also delivered as broadcasts with these two actions.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);// 注册广播
	}



	private BroadcastReceiver MReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action;
			action = intent.getAction();
			if (action.equals("action_modibrandName")) {

				Brand brand = (Brand) intent.getSerializableExtra("brand");
				// A broadcast brand sets brandid and the text. The query JSON sends only
				// brandidlist, which is filled by result code 37.
				brandid = brand.getBrandId();
				brandname = brand.getBrandName();
				brandTxt.setText(brandname);
			}else if (action.equals("action_modiWareType")) {

				WareType waretype = (WareType) intent.getSerializableExtra("wareType");
				// The field shows "fullname" while typeid is what the query sends.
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
		// Balances registerReceiver in registerBroadcast.
		unregisterReceiver(MReceiver);
		AppUtility.DeleShared(this,"CXKCZYL");
	}
	private void datelistener(){
		//选择年月日
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				// The month argument is zero-based, so it is shifted by one and both parts are
				// zero-padded; for example, month 2 and day 5 give "-03-05".
				TimeTxt.setText(year + "-"	+ (mounth+1 > 9 ? mounth+1 : ("0" + (mounth+1))) + "-"	+ ((day > 9) ? day : ("0" + day)));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);			
			}
		};
		//生产年份
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				// Only the year is kept; the picked month and day are dropped.
				prodyearTxt.setText(year+"");
				calendar2.set(Calendar.YEAR, year);
			}
		};
	}

	/**
	 * 仅选择年份
	 */
	class CustomerDatePickerDialog extends DatePickerDialog{
		 public CustomerDatePickerDialog(Context context,OnDateSetListener callBack,int year,int monthOfYear,int dayOfMonth) {  
			 super(context, callBack, year, monthOfYear, dayOfMonth);
		 }
		@Override  
		public void onDateChanged(DatePicker view, int year, int month, 
			int day) {
			super.onDateChanged(view, year, month, day);
			// Retitles the production-year dialog held in dialog4 with the year on each spinner
			// change.
			dialog4.setTitle(year+"年");
		}
	}
	
	 /**
	  * Depth-first search of the view tree that returns the first DatePicker found, or null when
	  * there is none or group is null.
	  */
	 private DatePicker findDatePicker(ViewGroup group) {
	        if (group != null) {
	            for (int i = 0, j = group.getChildCount(); i < j; i ++) {
	                View child = group.getChildAt(i);
	                if (child instanceof DatePicker) {
	                    return (DatePicker) child;
	                }else if(child instanceof ViewGroup) {
	                    DatePicker result = findDatePicker((ViewGroup) child);
	                    if (result != null)
	                        return result;
	                }
	            }
	        }
	        return null;
	    }	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		// Back is consumed here (returns true) after clearing the same shared store as the back
		// button; other keys fall through to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			AppUtility.DeleShared(this,"CXKCZYL");	
			onBackPressed();
			flag=true;
		} else {
			flag= super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * The network call runs on a new thread and every view change is posted back with
	 * runOnUiThread. On success, wareid is set on the worker thread and the text on the UI thread.
	 * flag is not changed, so a scanned ware is later sent as wareno text.
	 */
	private void getWareInfoBarcode(final String barcode) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("barcode", barcode);
					jsonObject.put("fieldlist","a.wareid,b.wareno");
					String response = HttpUtils.doPost("getwarebarcodebyno",jsonObject,0);
					JSONObject json = new JSONObject(response);
					// A "syserror" key in the reply means the server reported a failure, which is
					// shown in a prompt.
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(CxkczyActivity.this, "", "",syserror);
							}
						});
					}else {
						// Only an exact single match is accepted; zero or several rows give the
						// "no such barcode" toast.
						if (json.getInt("total")==1) {
							JSONObject obj = json.getJSONArray("rows").getJSONObject(0);
							wareid = obj.getString("WAREID");
							final String wareno = obj.getString("WARENO");
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									warenoTxt.setText(wareno);
								}
							});
						}else {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "无此条码记录", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}finally {
					// The loading dialog is dismissed whatever the outcome.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
				
			}
		}).start();
	}
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Creates the dialog once and reuses it, calling show() only when it is not
				// already showing.
				if (dialog==null) {
					dialog = LoadingDialog.getLoadingDialog(CxkczyActivity.this);
					dialog.show();
				}else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}

}
