/*
 * Collects filters and grouping and sorting choices for a retail daily summary query, builds them
 * into a JSON request and opens LsrbhzzlActivity with it. Date fields use DatePickerDialogs, and
 * the grouping, sort, scope, season and attribute fields use single-choice AlertDialogs. Ware,
 * brand, type, house and customer pickers are started for a result, and onActivityResult or the
 * broadcast receiver writes their values back. Choices go into the "LSRBHZ" SharedPreferences on
 * each query, initView restores them on the next launch, and the clear button or back press wipes
 * them. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.calsatro.skydstore.activity.Sell.table;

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

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.BrandHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.GuestvipHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.GuestvipHelp;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 零售日报汇总活动类
 */
public class LsrbhzzActivity extends BaseActivity {
	
	private TextView title;

	private ImageButton backBtn;
	private TextView startTimeTxt, endTimeTxt, summerywayTxt, sortTxt, brandTxt, typeTxt, prodyearTxt, scopeTxt, vipTxt,tv_ware_attribute;
	private EditText seasonTxt;
	private ImageButton warenoBtn, seasonBtn;
	private RadioButton desRbt, aseRbt;
	private Button selectBtn, clearBtn;
	private EditText warenoTxt;
	/**
	 * Holds the start date picked last, so reopening the start-date dialog shows it; it is reset
	 * to now on clear.
	 */
	private Calendar calendar = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener dateListener, dateListener2, dateListener3;

	/**
	 * sortway and summaryway hold the visible labels, and sortType holds "asc" or "desc" for
	 * building the sortlist.
	 */
	private String sortway, sortType, summaryway;
	private String startTime, endTime;
	private String houseid, housename, seasonName;
	private String wareid, wareno;
	private String typeid, typename;
	/**
	 * houseidlist and brandidlist come back from the multi-choice pickers, and each is sent only
	 * when its text field is non-empty.
	 */
	private String brandid, brandname, vipid, vipname, houseidlist, brandidlist;
	private String scope, prodyear,attrs;
	private Calendar calendar2 = Calendar.getInstance();
	private Calendar calendar3 = Calendar.getInstance();
	private TextView houseTxt;
	private Intent intent;
	private SharedPreferences sp;
	private DatePickerDialog dialog4;
	private int tag = 1;/** 用于传给流水日报汇总列表 */
	/**
	 * sortNumber indexes {grouping key, quantity, amount}, and scopeItem and attrsItem index
	 * three-item lists whose item 2 means all, which is why 2 is the default.
	 */
	private int sortNumber, orderItem ,scopeItem = 2 ,attrsItem;
	/**
	 * Indexes summarywayArray (0..10) and selects both the grouplist and, when sortNumber is 0,
	 * the sortlist column.
	 */
	private int summarywayNumber;
	private int flag = 1;/** 1 时按款号查询，2 时按商品id查询 */
	/**
	 * The position in this array is the summarywayNumber, so reordering it changes which grouplist
	 * each label produces.
	 */
	String[] summarywayArray = { "商品", "颜色", "商品,颜色", "商品,颜色,尺码", "类型", "品牌", "季节", "日期", "店铺", "会员",
			"供应商" };

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters because setListener and datelistener use views that initView must find
		// first, and the date listeners are built last since they are only used when a date field
		// is clicked.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lsrbhzz);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();
		registerBroadcast();
		datelistener();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		// A caller may pass "progname" to rename the screen, and an empty or missing extra keeps
		// the default title.
		String progname = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("查询零售出库汇总");
		}
		// Both dates start as today in the same yyyy-MM-dd form that the date listeners write and
		// that is sent as mindate and maxdate.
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

		vipTxt = (TextView) findViewById(R.id.et_customer);
		houseTxt = (TextView) findViewById(R.id.et_house);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		brandTxt = (TextView) findViewById(R.id.et_brand);
		typeTxt = (TextView) findViewById(R.id.et_type);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (TextView) findViewById(R.id.et_prodyear);
		sortTxt = (TextView) findViewById(R.id.et_sort);
		scopeTxt = (TextView) findViewById(R.id.tv_scope);
		tv_ware_attribute = (TextView)findViewById(R.id.tv_ware_attribute);
		
		// Restores the choices saved by the last query; each default matches the initial UI state,
		// for example sort index 1 with label "数量".
		sp = getSharedPreferences("LSRBHZ", Context.MODE_PRIVATE);
		sortNumber = sp.getInt("SORTID", 1);
		sortway = sp.getString("SORTID2", "数量");
		sortTxt.setText(sortway);
		// orderItem is read from "HZFS", the key the query writes summarywayNumber under, and this
		// is consistent because the grouping dialog always sets both to the same index.
		orderItem = sp.getInt("HZFS", 0);
		summarywayNumber = orderItem;
		summaryway = sp.getString("HZFS2", "商品");
		summerywayTxt.setText(summaryway);
		scopeTxt.setText(sp.getString("SCOPE", "所有"));
		scopeItem = sp.getInt("SCOPEITEM", 2);
		attrsItem = sp.getInt("ATTRSITEM", 2);
		attrs = sp.getString("ATTRS", "所有");
		tv_ware_attribute.setText(attrs);
		
		
		sortType = sp.getString("ORDER", "asc");
		// If the saved order is neither value, neither radio button is checked here and the
		// layout's default checked state stays.
		if(sortType.equals("asc")) {
			aseRbt.setChecked(true);
		} else if(sortType.equals("desc")) {
			desRbt.setChecked(true);
		}
	}

	private void setListener() {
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
		scopeTxt.setOnClickListener(this);
		vipTxt.setOnClickListener(this);
		tv_ware_attribute.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.tv_startTime:
			DatePickerDialog dialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.tv_overTime:
			DatePickerDialog dialog2 = new DatePickerDialog(this, dateListener2, calendar2.get(Calendar.YEAR),
					calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
			dialog2.show();
			break;
		case R.id.tv_summaryway:
			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(LsrbhzzActivity.this,
					android.R.layout.select_dialog_singlechoice, summarywayArray);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(LsrbhzzActivity.this);
			// The old indexes are captured so that Cancel can undo picks made while the dialog was
			// open, since each pick writes the fields at once.
			final int oldOrderItem = orderItem;
			final int oldSummarywayNumber = summarywayNumber;
			// Seeding summaryway from the visible label means confirming without a new pick keeps
			// the current label.
			summaryway = summerywayTxt.getText().toString().trim();

			builder2.setSingleChoiceItems(summaryAdapter, orderItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					summaryway = summaryAdapter.getItem(item).toString();

					// Each case writes the picked index into both orderItem and summarywayNumber;
					// for example, picking "日期" at position 7 sets both to 7.
					switch(item) {
					case 0:
						orderItem = item;
						summarywayNumber = 0;
						break;
					case 1:
						orderItem = item;
						summarywayNumber = 1;
						break;
					case 2:
						orderItem = item;
						summarywayNumber = 2;
						break;
					case 3:
						orderItem = item;
						summarywayNumber = 3;
						break;
					case 4:
						orderItem = item;
						summarywayNumber = 4;
						break;
					case 5:
						orderItem = item;
						summarywayNumber = 5;
						break;
					case 6:
						orderItem = item;
						summarywayNumber = 6;
						break;
					case 7:
						orderItem = item;
						summarywayNumber = 7;
						break;
					case 8:
						orderItem = item;
						summarywayNumber = 8;
						break;
					case 9:
						orderItem = item;
						summarywayNumber = 9;
						break;
					case 10:
						orderItem = item;
						summarywayNumber = 10;
						break;
					}
				}
			});
			// With cancel disabled, the dialog closes only through OK or Cancel, so the restore in
			// Cancel always runs when the user backs out.
			builder2.setCancelable(false);
			builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					summerywayTxt.setText(summaryway);
				}
			});
			// Only the indexes are restored, and the summaryway string is re-read from the label
			// when querying, so a cancelled pick does not reach the request.
			builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					orderItem = oldOrderItem;
					summarywayNumber = oldSummarywayNumber;
				}
			});
			AlertDialog dialog3 = builder2.create();
			dialog3.show();
			break;
		case R.id.et_sort:
			// Index 0 sorts by the grouping column, and indexes 1 and 2 sort by the "amount" and
			// "curr" columns regardless of grouping.
			String sortArray[] = new String[] { "汇总方式", "数量", "金额" };

			final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(LsrbhzzActivity.this,
					android.R.layout.select_dialog_singlechoice, sortArray);
			AlertDialog.Builder builder3 = new AlertDialog.Builder(LsrbhzzActivity.this);
			final int oldSortNumber = sortNumber;
			sortway = sortTxt.getText().toString().trim();

			builder3.setSingleChoiceItems(sortAdapter, sortNumber, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					sortway = sortAdapter.getItem(item).toString();
					sortNumber = item;

				}
			});
			builder3.setCancelable(false);
			builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					sortTxt.setText(sortway);
				}
			});
			builder3.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					sortNumber = oldSortNumber;
				}
			});
			builder3.create().show();
			break;
		case R.id.imgBtn_wareno:
			// All spaces are removed, so "A 12" is sent to the ware code picker as "A12".
			String wareNo = warenoTxt.getText().toString().trim().replaceAll(" ", "");
			intent = new Intent(LsrbhzzActivity.this, WarecodeHelpActivity.class);
			intent.putExtra("wareno", wareNo);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_brand:
			intent = new Intent(LsrbhzzActivity.this, BrandHelpMultiChoiceActivity.class);
			
			// The current brand id list is handed over so the multi-choice picker can start with
			// it.
			intent.putExtra("brandidlist", brandidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_type:
			intent = new Intent(LsrbhzzActivity.this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgBtn_season:
			final String[] seasonList = getResources().getStringArray(R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(LsrbhzzActivity.this,
					android.R.layout.select_dialog_singlechoice, seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(LsrbhzzActivity.this);

			// -1 preselects nothing, so confirming without a pick writes the previously chosen
			// seasonName, or null the first time.
			builder.setSingleChoiceItems(seasonAdapter, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					seasonName = seasonAdapter.getItem(item).toString();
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
			builder.create().show();
			break;
		case R.id.et_prodyear:

			dialog4 = new DatePickerDialog(this, dateListener3, calendar3.get(Calendar.YEAR),
					calendar3.get(Calendar.MONTH), calendar3.get(Calendar.DAY_OF_MONTH));
			dialog4.show();
			// This runs after show() so that the dialog's views exist. It then hides the month
			// and day spinners inside the DatePicker, found by the platform's ids, leaving only
			// the year. When no DatePicker is found, dp is
			// null and nothing is hidden.
			DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());
			if(dp != null) {
				View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}
			if(findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null) {
				View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}
			break;
		case R.id.Btn_select_rank:
			// Every filter is re-read from its view here, so values typed by hand and labels left
			// by cancelled dialogs are what get sent.
			summaryway = summerywayTxt.getText().toString().trim();
			sortway = sortTxt.getText().toString().trim();
			startTime = startTimeTxt.getText().toString().trim();
			endTime = endTimeTxt.getText().toString().trim();
			vipname = vipTxt.getText().toString().trim();
			housename = houseTxt.getText().toString().trim();
			// flag 2 means the ware picker supplied wareid; if the text no longer matches that
			// wareno, for example "A100" edited to "A10", it drops back to sending the typed
			// wareno.
			if (flag == 2 && !warenoTxt.getText().toString().trim().equals(wareno)) flag = 1;
			wareno = warenoTxt.getText().toString().trim();
			brandname = brandTxt.getText().toString().trim();
			typename = typeTxt.getText().toString().trim();
			seasonName = seasonTxt.getText().toString().trim();
			prodyear = prodyearTxt.getText().toString().trim();
			scope = scopeTxt.getText().toString().trim();

			if(aseRbt.isChecked()) {
				sortType = "asc";
			} else if(desRbt.isChecked()) {
				sortType = "desc";
			}
			// A JSONException skips the whole query, so neither the preferences nor the next
			// screen are touched.
			try {
				JSONObject jsonObject = new JSONObject();

				jsonObject.put("flyang", "20150107");
				jsonObject.put("mindate", startTime);
				jsonObject.put("maxdate", endTime);
				// Ids are added only when the matching text field is non-empty, so clearing a
				// field drops its filter even if an id is still held.
				if(!TextUtils.isEmpty(vipname)) {
					jsonObject.put("guestid", vipid);
				}
				if(!TextUtils.isEmpty(housename)) {
					jsonObject.put("houseidlist", houseidlist);
				}
				if(!TextUtils.isEmpty(wareno)) {
					if(flag == 1) {
						jsonObject.put("wareno", wareno);
					} else if(flag == 2) {
						jsonObject.put("wareid", wareid);
					}
				}
				if(!TextUtils.isEmpty(brandname)) {
					jsonObject.put("brandidlist", brandidlist);
				}
				if(!TextUtils.isEmpty(typename)) {
					jsonObject.put("typeid", typeid);
				}
				if(!TextUtils.isEmpty(seasonName)) {
					jsonObject.put("seasonname", seasonName);
				}
				if(!TextUtils.isEmpty(prodyear)) {
					jsonObject.put("prodyear", prodyear);
				}
				if(!TextUtils.isEmpty(scope)) {
					// The scope is sent as its index (0 sale, 1 return, 2 all), and it is sent
					// only when the scope label is non-empty, which its "所有" default usually makes
					// true.
					jsonObject.put("cxfs", scopeItem);
				}
				// The ware attribute index is always sent, 2 meaning all when nothing was picked.
				jsonObject.put("spbj",attrsItem);
				// For example, grouping 3 with ascending order gives "wareno asc,colorid
				// asc,sizeno asc", and sort index 2 with descending order gives "curr desc".
				if(sortNumber == 0) {
					if(summarywayNumber == 0) {
						// 按商品
						jsonObject.put("sortlist", "wareno" + " " + sortType);
					} else if(summarywayNumber == 1) {
						// 按颜色
						jsonObject.put("sortlist", "colorname" + " " + sortType);
					} else if(summarywayNumber == 2) {
						// 按商品颜色
						jsonObject.put("sortlist", "wareno" + " " + sortType);
					} else if(summarywayNumber == 3) {
						// 按商品颜色尺码
						jsonObject.put("sortlist", "wareno" + " " + sortType + "," + "colorid" + " " + sortType + ","
								+ "sizeno" + " " + sortType);
					} else if(summarywayNumber == 4) {
						// 按类型
						jsonObject.put("sortlist", "fullname" + " " + sortType);
					} else if(summarywayNumber == 5) {
						// 按品牌
						jsonObject.put("sortlist", "brandname" + " " + sortType);
					} else if(summarywayNumber == 6) {
						// 按季节
						jsonObject.put("sortlist", "seasonname" + " " + sortType);
					} else if(summarywayNumber == 7) {
						// 按日期
						jsonObject.put("sortlist", "notedate" + " " + sortType);
					} else if(summarywayNumber == 8) {
						// 按店铺
						jsonObject.put("sortlist", "housename" + " " + sortType);
					} else if(summarywayNumber == 9) {
						// 按会员
						jsonObject.put("sortlist", "guestname" + " " + sortType);
					} else if(summarywayNumber == 10) {
						// 按供应商
						jsonObject.put("sortlist", "provname" + " " + sortType);
					}

				} else if(sortNumber == 1) {
					jsonObject.put("sortlist", "amount" + " " + sortType);
				} else if(sortNumber == 2) {
					jsonObject.put("sortlist", "curr" + " " + sortType);
				}
				// 汇总方式
				if(summarywayNumber == 0) {
					// 按商品
					jsonObject.put("grouplist", "wareid,wareno,warename");
				} else if(summarywayNumber == 1) {
					// 按颜色
					jsonObject.put("grouplist", "colorid,colorname");
				} else if(summarywayNumber == 2) {
					// 按商品颜色
					jsonObject.put("grouplist", "wareid,wareno,warename,colorid,colorname");
				} else if(summarywayNumber == 3) {
					// 按商品颜色尺码
					jsonObject.put("grouplist", "wareid,wareno,warename,colorid,colorname,sizeid,sizeno,sizename");
				} else if(summarywayNumber == 4) {
					// 按类型
					jsonObject.put("grouplist", "typeid,fullname");
				} else if(summarywayNumber == 5) {
					// 按品牌
					jsonObject.put("grouplist", "brandid,brandname");
				} else if(summarywayNumber == 6) {
					// 按季节
					jsonObject.put("grouplist", "seasonname");
				} else if(summarywayNumber == 7) {
					// 按日期
					jsonObject.put("grouplist", "to_char(notedate,'yyyy-mm-dd') as notedate");
				} else if(summarywayNumber == 8) {
					// 按店铺
					jsonObject.put("grouplist", "houseid,housename");
				} else if(summarywayNumber == 9) {
					// 按会员
					jsonObject.put("grouplist", "guestid,guestname");
				} else if(summarywayNumber == 10) {
					// 按供应商
					jsonObject.put("grouplist", "provname");
				}
				// The list screen receives the grouping index, its label, the sort index, the
				// order, a per-query tag and the JSON string.
				intent = new Intent(LsrbhzzActivity.this, LsrbhzzlActivity.class);
				intent.putExtra("tag", tag);
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("summaryway", summaryway);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);
				intent.putExtra("json", jsonObject.toString());
				// Saving happens just before launch, so returning from the list screen to a
				// recreated form restores these choices.
				SharedPreferences.Editor et = sp.edit();
				// 存储标记
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				et.putInt("SORTID", sortNumber);
				et.putString("SORTID2", sortway);
				et.putString("ORDER", sortType);
				et.putInt("ORDERITEM", orderItem);
				et.putInt("ATTRSITEM", attrsItem);
				et.putString("ATTRS", attrs);
				et.putString("SCOPE", scope);
				et.putInt("SCOPEITEM", scopeItem);
				// commit() writes synchronously, so the values are stored before the next activity
				// starts.
				et.commit();
				startActivityForResult(intent, 1);
				// tag counts queries made from this form, so each launch passes a higher value
				// than the last.
				tag++;
				// 切记 返回初始值
				flag = 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.Btn_clear_rank:
			// 清除sp
			if(sp != null) {
				// Wiping the preferences makes a later launch start from initView's defaults.
				sp.edit().clear().commit();
			}

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			// 时间置为为当前
			calendar = Calendar.getInstance();
			calendar2 = Calendar.getInstance();
			startTimeTxt.setText(str);
			endTimeTxt.setText(str);
			// 清空显示框
			vipTxt.setText("");
			houseTxt.setText("");
			warenoTxt.setText("");
			brandTxt.setText("");
			typeTxt.setText("");
			seasonTxt.setText("");
			prodyearTxt.setText("");

			flag = 1;
			aseRbt.setChecked(true);
			// The grouping index and the dialog's preselected item are both reset to 0 so that
			// they match the "商品" label set next.
			summarywayNumber =  0;
			orderItem = 0;
			summerywayTxt.setText(summarywayArray[0]);
			// The id lists are nulled with their text, so an old house or brand selection cannot
			// be sent after the fields are cleared.
			houseidlist = null;
			brandidlist = null;
			attrsItem = 2;
			tv_ware_attribute.setText("所有");
			break;
		case R.id.et_house:
		// The label and its image button open the same multi-choice picker, which gets the current
		// id list to start from.
		case R.id.imgBtn_house:
			intent = new Intent(LsrbhzzActivity.this,HouseHelpMultiChoiceActivity.class);
			intent.putExtra("houseidlist", houseidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_scope:
			String scopes[] = new String[] { "销货", "退货", "所有" };

			final ArrayAdapter<String> scopeAdapter = new ArrayAdapter<String>(LsrbhzzActivity.this,
					android.R.layout.select_dialog_singlechoice, scopes);
			AlertDialog.Builder builder4 = new AlertDialog.Builder(LsrbhzzActivity.this);
			// Cancel restores only the index, and the label is re-read at query time, so a
			// cancelled pick has no effect on the request.
			final int oldScopeItem = scopeItem;
			scope = scopeTxt.getText().toString().trim();

			builder4.setSingleChoiceItems(scopeAdapter, scopeItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					scope = scopeAdapter.getItem(item).toString();
					scopeItem = item;
				}
			});
			builder4.setCancelable(false);
			builder4.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					scopeTxt.setText(scope);
				}
			});
			builder4.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					scopeItem = oldScopeItem;
				}
			});
			AlertDialog dialog6 = builder4.create();
			dialog6.show();
			break;
		case R.id.et_customer:
			intent = new Intent(LsrbhzzActivity.this, GuestvipHelpActivity.class);
			// The customer picker is opened with "isVisible" set to false.
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_ware_attribute:

			String [] attribute = new String[] { "商品", "赠品", "所有" };
			final ArrayAdapter<String> attrsAdapter = new ArrayAdapter<String>(LsrbhzzActivity.this,
					android.R.layout.select_dialog_singlechoice, attribute);
			AlertDialog.Builder builder5 = new AlertDialog.Builder(LsrbhzzActivity.this);
			final int oldAttrsItem = attrsItem;
			// The label is saved as well, because attrs is written to preferences directly rather
			// than re-read from the view.
			final String oldAttrs = attrs;

			builder5.setSingleChoiceItems(attrsAdapter, attrsItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					attrs = attrsAdapter.getItem(item).toString();
					attrsItem = item;
				}
			});
			builder5.setCancelable(false);
			builder5.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					tv_ware_attribute.setText(attrs);
				}
			});
			builder5.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					attrsItem = oldAttrsItem;
					attrs = oldAttrs;
				}
			});
			AlertDialog dialog7= builder5.create();
			dialog7.show();
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Back clears the saved choices, so only returning from the list screen, not leaving the
		// form, keeps them for the next launch.
		super.onBackPressed();
		if(sp != null) {
			sp.edit().clear().commit();
		}

	}

	/**
	 * The start and end listeners turn the zero-based month into a padded yyyy-MM-dd string, so
	 * month index 2 and day 5 become "-03-05", and they copy the pick into their calendar for
	 * reopening.
	 */
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				startTimeTxt.setText(
						year + "-" + (mounth + 1 > 9 ? (mounth + 1) : ("0" + (mounth + 1))) + "-" + (day > 9 ? day : ("0" + day)));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				endTimeTxt.setText(
						year + "-" + (mounth + 1 > 9 ? (mounth + 1) : ("0" + (mounth + 1))) + "-" + (day > 9 ? day : ("0" + day)));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		// Only the year is kept, as the month and day spinners are hidden in this dialog; it is
		// written as plain text, for example "2019".
		dateListener3 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				prodyearTxt.setText(year + "");
				calendar3.set(Calendar.YEAR, year);
			}
		};

	}

	/**
	 * 搜索DatePicker的私有方法
	 */
	private DatePicker findDatePicker(ViewGroup viewGroup) {
		// Does a depth-first search in child order and returns the first DatePicker found, or null
		// for a null group or when there is none.
		if(viewGroup != null) {
			// 获得当前部局的子控件数量
			int j = viewGroup.getChildCount();
			// 遍历
			for(int i = 0; i < j; i++) {
				View view = viewGroup.getChildAt(i);
				// 如果当前获得的View是DatePicker类型,则直接返回
				if(view instanceof DatePicker)
					return (DatePicker) view;
				// 如果当前获得的View是ViewGroup类型，则进行递归调入此方法
				// 如果递归的得到DatePicker则需要进行判断
				if(view instanceof ViewGroup) {
					// Only a non-null result ends the search, so the siblings after an empty
					// subtree are still searched.
					DatePicker result = findDatePicker((ViewGroup) view);
					if(result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * Sets dialog4's title to the year plus "年" each time the picker's date changes, and it needs
	 * dialog4 to be assigned before any change happens.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {

		public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			dialog4.setTitle(year + "年");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every picker is launched with request code 1, so results are told apart by their
		// resultCode, and each code reads its own extras.
		switch(resultCode) {
		case 1:
			// Picking a ware stores both wareno and wareid and sets flag to 2, so the next query
			// sends wareid unless the text is edited.
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt.setText(wareno);
			flag = 2;
			break;
		case 4:
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			houseid = store.getHouseid();
			this.housename = store.getHousename();
			houseTxt.setText(this.housename);
			break;
		case 35:
			GuestvipHelp vip = (GuestvipHelp) data.getSerializableExtra("guestviphelp");
			vipid = vip.getGuestid();
			vipTxt.setText(vip.getGuestname());
			break;

		case 36:
			// "store" carries the id list that is sent, and "store2" carries the names shown in
			// the field.
			houseidlist = data.getStringExtra("store");
			String housename = data.getStringExtra("store2");
			houseTxt.setText(housename);
			Log.v("info", "houseidlist=" + houseidlist);
			break;
		case 37:
			// As with houses, "brand" carries the ids sent as brandidlist, and "brand2" carries
			// the displayed names.
			brandidlist = data.getStringExtra("brand");
			String brandname = data.getStringExtra("brand2");
			brandTxt.setText(brandname);
			Log.v("info", "brandidlist=" + brandidlist);
			break;
			
		default:
			break;
		}

	}

	// 注册广播
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		// These actions let the brand and type help screens push a selection back by broadcast
		// instead of a result.
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);

	}

	private BroadcastReceiver MReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The brand broadcast fills brandid and brandname and the label, while the query sends
			// brandidlist whenever the label is non-empty.
			if(action.equals("action_modibrandName")) {

				// 更新品牌信息
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandid = brand.getBrandId();
				brandname = brand.getBrandName();
				brandTxt.setText(brandname);

			} else if(action.equals("action_modiWareType")) {
				// The field shows the "fullname" extra, while typeid is taken from the WareType
				// object and sent as the type filter.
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
		// This pairs with registerReceiver in onCreate so that the receiver does not outlive the
		// activity.
		unregisterReceiver(MReceiver);
	}

}
