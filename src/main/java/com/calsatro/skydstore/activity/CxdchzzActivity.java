/*
 * Collects filters for a transfer-out summary query and opens a result screen with the filters
 * packed into a JSON string. onCreate finds the views, attaches click handlers, registers a
 * receiver for type picks and builds the date listeners. onClick opens pickers and helper screens.
 * Their answers come back through onActivityResult, keyed by result code, or through the receiver,
 * and are kept in id fields. The query button reads the text boxes, maps the summary index to a
 * grouping column list, saves the summary, sort and order choices in the "CXDC" preferences, and
 * starts CxdchzzlActivity. The reset button returns the form to today's date and the default
 * choices.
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

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CxdchzzActivity extends BaseActivity {
	private TextView startTimeTxt;
	private TextView endTimeTxt;
	private TextView summerywayTxt;
	private ImageButton backBtn;
	private EditText drhouseTxt, dchouseTxt, wareNameTxt, warenoTxt, brandTxt, typeTxt, seasonTxt,
			prodyearTxt, sortTxt;
	private ImageButton warenoBtn, seasonBtn;
	private RadioButton desRbt, aseRbt;
	private Button selectBtn, clearBtn;
	/**
	 * calendar, calendar2 and calendar3 hold the last picked start date, end date and production
	 * year. Each picker opens on its own calendar's date, and reset replaces all three with today.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private Calendar calendar3 = Calendar.getInstance();
	private Intent intent;
	private String drhouseid, drhousename, dchouseid, dchousename, wareid, wareno,
			brandid, brandname, typeid, typename, seasonName, prodyear,
			startTime, endTime;
	// 汇总方式
	private String summaryway;
	// 排序方式
	private String sortway;
	/**
	 * Committed index into the nine-entry summary list. It picks the grouplist sent with the query
	 * and is the preselected row when the dialog reopens.
	 */
	private int summarywayNumber;
	/**
	 * Committed index into the three-entry sort list. The default 1 is the second entry, which
	 * matches the default text "数量".
	 */
	private int sortNumber;
	/**
	 * Pending sort index while the sort dialog is open. It is copied into sortNumber only on
	 * confirm.
	 */
	private int sortNumber2;

	// 汇总方式
	private int summarywayNumber2;

	private TextView title;

	/**
	 * Holds "asc" or "desc", or "" when nothing was saved yet. At query time it is left unchanged
	 * if neither radio button is checked.
	 */
	private String sortType;
	private SharedPreferences sp;
	/**
	 * Brand id string from the brand picker (result code 37). It is handed back to that picker
	 * when it reopens and is sent as brandidlist only while the brand box has text.
	 */
	private String brandidlist;
	// 每点一次Btn tag的游标会增加
	private int tag = 1;
	// 物品编号来源 1：输入框 2：选择列表
	private int flag = 1;
	private DatePickerDialog.OnDateSetListener dateListener;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private DatePickerDialog.OnDateSetListener dateListener3;
	/**
	 * Kept in a field so CustomerDatePickerDialog can retitle it as the year changes.
	 */
	private DatePickerDialog dialog4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxdchzz);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initView must run before setListener, because the listeners attach to views found there.
		// The date listeners are read only when a picker opens, so building them last is enough.
		initView();
		setListener();
		registerBroadcast();
		datelistener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		// The "progname" extra sets the title; a fixed title is used when the extra is missing or
		// empty.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("调拨出库汇总");
		}
		// Both dates default to today as yyyy-MM-dd, the same shape the date listeners write.
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
		startTimeTxt = (TextView)findViewById(R.id.tv_startTime);
		startTimeTxt.setText(df.format(new Date()));
		endTimeTxt =(TextView)findViewById(R.id.tv_overTime);
		endTimeTxt.setText(df.format(new Date()));
		summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
		seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);
		desRbt = (RadioButton) findViewById(R.id.rbt_descending);
		aseRbt = (RadioButton) findViewById(R.id.rbt_accending);
		selectBtn = (Button) findViewById(R.id.Btn_select_rank);
		clearBtn = (Button) findViewById(R.id.Btn_clear_rank);
		drhouseTxt = (EditText) findViewById(R.id.et_drhouse);
		dchouseTxt = (EditText) findViewById(R.id.et_dchouse);
		wareNameTxt = (EditText) findViewById(R.id.et_warename);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		typeTxt = (EditText) findViewById(R.id.et_type);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (EditText) findViewById(R.id.et_prodyear);
		sortTxt = (EditText) findViewById(R.id.et_sort);
		// 从sp中读取上次保存的排序方式、汇总方式与升降序
		sp = getSharedPreferences("CXDC", MODE_PRIVATE);
		// 排序方式默认为数量
		sortNumber = sp.getInt("SORTID", 1);
		sortway = sp.getString("SORTID2", "数量");
		sortTxt.setText(sortway);
		// 汇总方式默认为商品
		summarywayNumber = sp.getInt("HZFS", 0);
		summaryway = sp.getString("HZFS2", "商品");
		summerywayTxt.setText(summaryway);
		// When no order was saved yet, sortType is "" and neither radio button is checked here.
		sortType = sp.getString("ORDER", "");
		// 单选按钮
		if (sortType.equals("asc")) {
			aseRbt.setChecked(true);
		} else if (sortType.equals("desc")) {
			desRbt.setChecked(true);
		}
	}

	private void setListener() {
		backBtn.setOnClickListener(this);
		startTimeTxt.setOnClickListener(this);
		endTimeTxt.setOnClickListener(this);
		drhouseTxt.setOnClickListener(this);
		dchouseTxt.setOnClickListener(this);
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
		switch (v.getId()) {
		// 返回
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		// 选择开始时间
		case R.id.tv_startTime:

			// The dialog opens at calendar's date. dateListener writes the text and updates
			// calendar, so the next opening starts at the picked date.
			DatePickerDialog dialog = new DatePickerDialog(
					CxdchzzActivity.this, dateListener, calendar
							.get(Calendar.YEAR), calendar
							.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		// 选择结束时间
		case R.id.tv_overTime:
			DatePickerDialog dialog2 = new DatePickerDialog(
					CxdchzzActivity.this, dateListener2, calendar2
							.get(Calendar.YEAR), calendar2
							.get(Calendar.MONTH), calendar2
							.get(Calendar.DAY_OF_MONTH));
			dialog2.show();
			break;
		// 选择汇总方式
		case R.id.tv_summaryway:
			final String[] summarywayArray = new String[] { "商品", "商品,颜色",
					"商品,颜色,尺码", "类型", "品牌", "季节", "日期", "调出店铺", "调入店铺" };
			ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					summarywayArray);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			// The pending index starts from the committed one. Row taps change only the pending
			// values, and confirm copies them into summarywayNumber and the text box, so cancel
			// keeps the old index.
			summarywayNumber2 = summarywayNumber;
			summaryway = summerywayTxt.getText().toString();
			builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							summaryway = summaryAdapter.getItem(item)
									.toString();
							summarywayNumber2 = item;
						}
					});
			builder2.setCancelable(false);
			builder2.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							summerywayTxt.setText(summaryway);
							summarywayNumber = summarywayNumber2;
						}
					});
			builder2.setNegativeButton("取消", null);
			builder2.create().show();
			break;
		// 选择排序方式
		case R.id.et_sort:

			String[] sortArray = new String[] { "汇总方式", "数量", "金额" };
			ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_singlechoice, sortArray);
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			sortNumber2 = sortNumber;
			sortway = sortTxt.getText().toString();
			builder3.setSingleChoiceItems(sortAdapter, sortNumber,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							sortway = sortAdapter.getItem(item).toString();
							sortNumber2 = item;
						}
					});
			builder3.setCancelable(false);
			builder3.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							sortTxt.setText(sortway);
							sortNumber = sortNumber2;
						}
					});
			builder3.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder3.create().show();
			break;
		// 选择物品编号
		case R.id.imgBtn_wareno:
			// The helper gets the current text as its starting value; its pick returns under
			// result code 1.
			intent = new Intent();
			intent.setClass(CxdchzzActivity.this, WarecodeHelpActivity.class);
			intent.putExtra("wareno", warenoTxt.getText().toString());
			startActivityForResult(intent, 1);
			break;
		// 选择品牌
		case R.id.et_brand:
			// Every helper is started with request code 1, so onActivityResult tells the answers
			// apart by result code instead.
			intent = new Intent(CxdchzzActivity.this,
					BrandHelpMultiChoiceActivity.class);
			intent.putExtra("brandidlist", brandidlist);
			startActivityForResult(intent, 1);
			break;
		// 选择类型
		case R.id.et_type:
			// onActivityResult has no case for type picks; typeid and the type text are set by
			// MReceiver on the "action_modiWareType" broadcast.
			intent = new Intent();
			intent.setClass(CxdchzzActivity.this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		// 选择季节
		case R.id.imgBtn_season:
			final String[] seasonList = getResources().getStringArray(
					R.array.array_season);
			ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_singlechoice, seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// -1 preselects no row. If the user confirms without tapping a row, seasonTxt gets
			// whatever seasonName already held.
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
		// 选择年份
		case R.id.et_prodyear:
			// Year-only picker: it keeps the month and day of calendar3 but shows only the year
			// column.
			dialog4 = new CustomerDatePickerDialog(
					CxdchzzActivity.this, dateListener3, calendar3
							.get(Calendar.YEAR), calendar3
							.get(Calendar.MONTH), calendar3
							.get(Calendar.DAY_OF_MONTH));
			// show() comes first so the dialog's decor view holds the DatePicker. Its month and
			// day columns are then looked up by their platform ids "month" and "day" and hidden; a
			// column that is not found stays visible.
			dialog4.show();
			// 只保留年份，隐藏日期选择器中的其余两列
			DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow()
					.getDecorView());
			if (dp != null) {
				View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}
			
			if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null) {

				View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);

			}

			break;
		// 选择调出店铺
		case R.id.et_dchouse:
			intent = new Intent();
			// shopflag 1 here and 2 for the in-house box. The house picks come back under result
			// code 4 (stored as dchouseid) or 8 (stored as drhouseid).
			intent.putExtra("shopflag", 1);
			intent.setClass(CxdchzzActivity.this, HouseHelpActivity.class);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;

		// 选择调入店铺
		case R.id.et_drhouse:
			intent = new Intent();
			intent.setClass(CxdchzzActivity.this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 2);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
		// 查询开始
		case R.id.Btn_select_rank:
			// 汇总方式
			summaryway = summerywayTxt.getText().toString().trim();
			// 排序方式
			sortway = sortTxt.getText().toString().trim();
			// The query sends the trimmed text of every box, so a box cleared by hand drops its
			// filter even though its id field still holds an old value.
			startTime = startTimeTxt.getText().toString().trim();
			endTime = endTimeTxt.getText().toString().trim();
			drhousename = drhouseTxt.getText().toString().trim();
			dchousename = dchouseTxt.getText().toString().trim();
			wareno = warenoTxt.getText().toString().trim();
			brandname = brandTxt.getText().toString().trim();
			typename = typeTxt.getText().toString().trim();
			seasonName = seasonTxt.getText().toString().trim();
			prodyear = prodyearTxt.getText().toString().trim();
			String wareName = wareNameTxt.getText().toString().trim();
			// 顺序
			if (aseRbt.isChecked()) {
				sortType = "asc";
			} else if (desRbt.isChecked()) {
				sortType = "desc";
			}
			// json参数传递
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// 起始日期
				jsonObject.put("mindate", startTime);
				// 结束日期
				jsonObject.put("maxdate", endTime);
				// 判断调出店铺
				if (!TextUtils.isEmpty(dchousename)) {
					jsonObject.put("houseidlist", dchouseid);
				} 
				// 判断调入店铺
				if (!TextUtils.isEmpty(drhousename)) {
					jsonObject.put("tohouseidlist", drhouseid);
				} 
				// 判断物品编号
				if (!TextUtils.isEmpty(wareno) ) {
					// 如果根据物品编号则传wareno参数
					if (flag == 1 || !wareno.equals(warenoTxt.getTag())) {
						jsonObject.put("wareno", wareno);
					}
					// 如果从列表选择则传其id
						else if (flag == 2) {
							jsonObject.put("wareid", wareid);
					}
				}
				if (!TextUtils.isEmpty(wareName)) {
					jsonObject.put("warename", wareName);
				} 
				// 判断品牌
				if (!TextUtils.isEmpty(brandname)) {
					jsonObject.put("brandidlist", brandidlist);
				}
				// 判断类型
				if (!TextUtils.isEmpty(typename)) {
					jsonObject.put("typeid", typeid);
				}
				// 判断季节
				if (!TextUtils.isEmpty(seasonName)) {
					jsonObject.put("seasonname", seasonName);
				}
				// 判断年份
				if (!TextUtils.isEmpty(prodyear)) {
					jsonObject.put("prodyear", prodyear);
				}
				// Current time is sent as yyyy-MM-dd HH:mm:ss.
				jsonObject.put("currdatetime", CommonUtils.getTime("yyyy-MM-dd HH:mm:ss"));

				// 根据汇总方式设置分组字段
				if (summarywayNumber == 0) {
					jsonObject.put("grouplist", "b.wareid,c.wareno,c.warename");
				} else if (summarywayNumber == 1) {
					jsonObject.put("grouplist",
							"b.wareid,c.wareno,c.warename,b.colorid,d.colorname");
				} else if (summarywayNumber == 2) {
					jsonObject.put("grouplist",
							"b.wareid,c.wareno,c.warename,b.colorid,d.colorname,b.sizeid,e.sizename");
				} else if (summarywayNumber == 3) {
					jsonObject.put("grouplist","c.typeid,g.fullname");
				} else if (summarywayNumber == 4) {
					jsonObject.put("grouplist", "c.brandid,f.brandname");
				} else if (summarywayNumber == 5) {
					jsonObject.put("grouplist", "c.seasonname");
				} else if (summarywayNumber == 6){
					jsonObject.put("grouplist", "to_char(a.notedate,'yyyy-mm-dd') as notedate");
				} else if (summarywayNumber == 7) {
					jsonObject.put("grouplist", "a.houseid,h.housename");
				} else if (summarywayNumber == 8) {
					jsonObject.put("grouplist", "a.tohouseid,i.housename as tohousename");
				}

				// The result screen gets the raw choices along with the JSON. hzfs and sortid are
				// indexes, and summaryway is the display text.
				intent = new Intent();
				intent.setClass(CxdchzzActivity.this,
						CxdchzzlActivity.class);
				intent.putExtra("tag", tag);
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("summaryway", summaryway);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);
				intent.putExtra("json", jsonObject.toString());
				// 持久化当前选择作为默认值
				SharedPreferences.Editor et = sp.edit();
				// 汇总方式
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				// 排序方式
				et.putInt("SORTID", sortNumber);
				et.putString("SORTID2", sortway);
				// 升降序
				et.putString("ORDER", sortType);
				et.commit();
				startActivityForResult(intent, 1);
				// tag grows by one per query. flag returns to 1, so a later query sends the typed
				// code unless a new pick is made.
				tag++;
				flag =1;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		// 查询 重置
		case R.id.Btn_clear_rank:
			// Reset returns both dates to today, summary to index 0, sort to index 1 and the order
			// to ascending. It also nulls the brand and house ids; type and ware ids stay but are
			// sent only when their now-empty boxes have text.
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			// 时间
			calendar = Calendar.getInstance();
			calendar2 = Calendar.getInstance();
			calendar3 = Calendar.getInstance();
			startTimeTxt.setText(str);
			endTimeTxt.setText(str);
			// 排序方式
			sortNumber = 1;
			sortway = "数量";
			sortTxt.setText(sortway);
			// 汇总方式
			summarywayNumber = 0;
			summaryway = "商品";
			summerywayTxt.setText(summaryway);
			// 调入店铺
			drhouseTxt.setText("");
			// 调出店铺
			dchouseTxt.setText("");
			// 商品编号
			warenoTxt.setText("");
			// 品牌
			brandTxt.setText("");
			// 类型
			typeTxt.setText("");
			// 季节
			seasonTxt.setText("");
			// 年份
			prodyearTxt.setText("");
			//商品名称
			wareNameTxt.setText("");
			
			//物品编号默认为编辑框
			flag=1;
			// 顺序默认为升序
			aseRbt.setChecked(true);

			brandidlist = null;
			drhouseid=null;
			dchouseid=null;
			break;
		}
	}

	/**
	 *时间监听
	 */
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// The picker's month is zero-based, so one is added, and values below 10 get a
				// leading zero. For example mounth 2 and day 7 become "03" and "07".
				startTimeTxt.setText(year
						+ "-"
						+ (mounth + 1 > 9 ? mounth + 1 : "0" + (mounth + 1))
						+ "-" + (day > 9 ? day : "0" + day));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				endTimeTxt.setText(year
						+ "-"
						+ (mounth + 1 > 9 ? mounth + 1 : "0" + (mounth + 1))
						+ "-" + (day > 9 ? day : "0" + day));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		// 年份
		dateListener3 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				// Only the year is written and stored; the month and day from the picker are
				// ignored.
				prodyearTxt.setText(year + "");
				calendar3.set(Calendar.YEAR, year);
			}
		};

	}

	/**
	 * 在视图树中递归查找DatePicker
	 */

	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search in child order that returns the first DatePicker found, or null when
		// there is none or group is null.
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
	 *数据接收更新
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The switch uses resultCode, not requestCode. Each handled code reads a Serializable or
		// string extra from data; other codes, such as a cancelled pick, change nothing.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// 接收商品编号信息
		case 1:
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt.setText(wareno);
			// The tag keeps the picked code's text so the query can tell whether the box still
			// shows that code.
			warenoTxt.setTag(warenoTxt.getText().toString().trim());
			//选择编号
			flag = 2;
			break;
		case 8:
			// 接收调入店铺信息
			WareHouse store2 = (WareHouse) data
					.getSerializableExtra("store");
			// Result code 8 fills the in-house id and name, and code 4 below fills the out-house
			// id and name.
			drhouseid = store2.getHouseid();
			drhousename = store2.getHousename();
			drhouseTxt.setText(drhousename);
			break;
		case 4:
			// 接收调出店铺信息
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			dchouseid = store.getHouseid();
			dchousename = store.getHousename();
			dchouseTxt.setText(dchousename);
			break;
		// 品牌
		case 37:
			 // brand holds the ids kept for the query and for reopening the picker; brand2 is the
			 // text shown in the box.
			 brandidlist = data.getStringExtra("brand");
			String brandname = data.getStringExtra("brand2");
			
			 brandTxt.setText(brandname);
			 Log.v("info", "brandidlist=" + brandidlist);
			break;

		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy. The receiver stays active while the
	 * activity exists, even while a helper screen is in front.
	 */
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MReceiver);
	}

	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Keeps the type id and name for the query. The box shows the separate "fullname"
			// extra, and the query checks only that this box has text.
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
	/**
	 * Date dialog that sets the dialog4 title to the current year followed by 年 on every change.
	 * It works on the field dialog4, which the year case assigns to this dialog.
	 */
	class CustomerDatePickerDialog extends  DatePickerDialog {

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
}
