/*
 * Serves as a filter screen for a sales trend query: it prefills a date range, an on-duty and
 * off-duty hour, and optional warehouse, ware, brand, type, season, year and customer filters from
 * intent extras and from the "KCJGFXQUSHI" preferences. The user picks values through date and
 * time dialogs, through lookup activities whose picks come back in onActivityResult, and through
 * broadcasts caught by MReceiver. The ids that these callbacks store in fields are read only when
 * the confirm button is pressed. Confirm builds a JSON filter, saves every choice back to
 * preferences, returns it with result code 7 and finishes.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.AppUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class XstimefxActivity extends BaseActivity {

	private EditText warenoTxt_time; // 商品编号
	private EditText brandTxt_time; //品牌
	private EditText customerTxt_qs; // 客户名称

	private EditText seasonTxt_time; // 季节
	private EditText typeTxt_time; // 商品类型
	private EditText prodyearTxt_time; // 年份
	private EditText worktypeTxt_time; // 统计方式
	private EditText houseTxt_time; // 仓库
	private EditText wareNameTxt;

	private ImageButton backBtn_time; // 返回按钮
	private ImageButton warenoBtn_time; // 商品编号按钮
	private ImageButton brandBtn_time;
	private ImageButton typeBtn_time;// 商品类型
	private ImageButton seasonBtn_time; // 季节
	private ImageButton prodyearBtn_time; // 年份
	private ImageButton workBtntype_time; // 统计方式
	private ImageButton houseBtn_time;
	private ImageButton customerBtn_qs;

	private Button selectBtn_time; // 确定按钮
	private Button clearBtn_time; // 重置按钮
	/**
	 * calendar holds the start date, calendar2 the end date and calendar3 the production year;
	 * each seeds its picker dialog so it opens on the value last shown.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private Calendar calendar3 = Calendar.getInstance();
	private DatePickerDialog dialog4;
	private Intent intent;
	private TextView title_time;

	private String wareno; // 商品编号
	private String warename;
	private String brandname; // 品牌名称
	private String brandid;//品牌编号
	private String wareid; // 商品编编号
	private String seasonName; // 季节名称
	private String prodyear; // 产品年份
	private int rsaleid;
	private String typename; // 商品类型名称
	private String typeid; // 商品类型编号
	private String saleid;
	private String housename; // 仓库名称
	private String houseid; // 仓库id
	private String customName; // 客户名称
	private String custid; // 客户Id

	private TextView tv_onduty,tv_offduty;

	private String worktypeway; // 统计方式
	private String time0, time1;
	private TextView startTimeTxt_time;
	private TextView endTimetxt_time;

	/**
	 * A value of 1 sends the typed ware number; 2 means a ware was picked through the lookup, so
	 * its wareid is sent instead.
	 */
	private int flag = 1;
	/**
	 * flag2 and flag3 count how often each hour dialog was opened; only the first opening presets
	 * calendar4 or calendar5 to 8:00 or 18:00.
	 */
	private int flag2 = 1;//开始时间点击的次数
	private int flag3 = 1;//结束时间点击的次数

	private String startTime;
	private String endTime;
	private String ontime;//上班时间
	private String offtime;//下班时间

	/**
	 * titleNumber and tag travel to the caller as extras; tag is incremented after each confirm.
	 */
	private int titleNumber = 1;

	private int tag = 1;

	private SharedPreferences sp;
	private DatePickerDialog.OnDateSetListener dateListener;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private DatePickerDialog.OnDateSetListener dateListener3;
	private TimePickerDialog timedialog;
	private TimePickerDialog.OnTimeSetListener timeListener1;
	private TimePickerDialog timedialog2;
	private TimePickerDialog.OnTimeSetListener timeListener2;


	/**
	 * calendar4 and calendar5 hold the chosen start and end hour; the time listeners always force
	 * their minute to 0.
	 */
	private Calendar calendar4 = Calendar.getInstance();
	private Calendar calendar5 =Calendar.getInstance();
	/**
	 * Sent to the caller both as "xsid" in the JSON and as the "wyn" extra; 1 goes with the "批发"
	 * label.
	 */
	private int worktypeNumber; // 统计方式编号
	private int worktypeNumber2;
	private int worktypeNumberhzfs = 0;
	private int worktypeNumbertag = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before setListener, because the listeners are attached to the views it
		// looks up. The listener objects are built before any click can open a dialog, and the
		// receiver registered here is released in onDestroy.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xstimefx);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();
		datelistener();
		timeListener1();
		registerBroadcast();
	}

	private void initView() {
		// Title标题
		title_time = (TextView) findViewById(R.id.tv_common_title_other);
		// A non-empty "progname" extra overrides the default title.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title_time.setText(progname);
		} else {
			title_time.setText("销售趋势分析");
		}
		customerTxt_qs = (EditText) findViewById(R.id.et_custom);
		customerBtn_qs = (ImageButton) findViewById(R.id.imgBtn_custom);

		// Dates are shown as a four-digit year, then a two-digit month and day, joined by dashes;
		// the date listeners produce the same shape.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		// 开始时间
		time0 = getIntent().getStringExtra("time0");
		time1 = getIntent().getStringExtra("time1");

		startTimeTxt_time = (TextView) findViewById(R.id.tv_startTime_time);
		startTimeTxt_time.setText(df.format(new Date()));

		endTimetxt_time = (TextView) findViewById(R.id.endtime);
		endTimetxt_time.setText(df.format(new Date()));

		tv_onduty=(TextView)findViewById(R.id.tv_start_time);
		tv_offduty=(TextView)findViewById(R.id.tv_endtime);

		// Hours are shown as two-digit strings without minutes, matching the 8:00 and 18:00
		// presets of calendar4 and calendar5.
		tv_onduty.setText("08");
		tv_offduty.setText("18");

		// 返回点击按钮
		backBtn_time = (ImageButton) findViewById(R.id.img_common_back_other);
		// 库房点击按钮
		houseBtn_time = (ImageButton) findViewById(R.id.imgBtn_house_time);
		// 商品编号点击按钮
		warenoBtn_time = (ImageButton) findViewById(R.id.imgBtn_wareno_time);
		//品牌点击按钮
		brandBtn_time = (ImageButton) findViewById(R.id.imgBtn_brand_time);
		// 商品类型点击按钮
		typeBtn_time = (ImageButton) findViewById(R.id.imgBtn_type_time);
		// 季节点击按钮
		seasonBtn_time = (ImageButton) findViewById(R.id.imgBtn_season_time);
		wareNameTxt = (EditText) findViewById(R.id.warenameTxt_wc_m);

		// 年份点击按钮
		prodyearBtn_time = (ImageButton) findViewById(R.id.imgBtn_prodyear_time);
		// 统计方式点击按钮
		workBtntype_time = (ImageButton) findViewById(R.id.imgBtn_worktype);

		// 确定按钮
		selectBtn_time = (Button) findViewById(R.id.Btn_select_rank_time);

		clearBtn_time = (Button) findViewById(R.id.Btn_clear_rank_time);

		// 库房文本框
		houseTxt_time = (EditText) findViewById(R.id.et_house_time);
		// 商品编号文本框
		warenoTxt_time = (EditText) findViewById(R.id.et_wareno_time);
		brandTxt_time = (EditText) findViewById(R.id.et_brand_time);
		// 商品类型文本框
		typeTxt_time = (EditText) findViewById(R.id.et_type_time);
		// 季节文本框
		seasonTxt_time = (EditText) findViewById(R.id.et_season_time);
		// 年份文本框
		prodyearTxt_time = (EditText) findViewById(R.id.et_prodyear_time);
		// 统计方式文本框
		worktypeTxt_time = (EditText) findViewById(R.id.et_worktype);

		// The "KCJGFXQUSHI" preferences hold the last confirmed filter. "isFirstComequshi" stays
		// true until the first confirm and is set back to true by the clear button, which switches
		// the restore below off.
		sp = getSharedPreferences("KCJGFXQUSHI", MODE_PRIVATE);
		Boolean isFirString = sp.getBoolean("isFirstComequshi", true);
		// These are the defaults; when a saved filter exists, the restore below overrides both the
		// label and the number together.
		worktypeTxt_time.setText("批发");
		worktypeNumber = 1;

		if (!isFirString) {
			housename = sp.getString("HOUSENAME", "");
			houseid = sp.getString("HOUSEID", "");
			houseTxt_time.setText(housename);

			worktypeNumber = sp.getInt("worktypeNumber", 1);
			worktypeTxt_time.setText(sp.getString("worktypeway", ""));

			customName = sp.getString("CUSTNAME", "");
			custid = sp.getString("CUSTID", "");

			customerTxt_qs.setText(customName);

			// The "WARENAME" key holds the ware number, and "WARENAME2" holds the ware name; the
			// confirm branch writes them the same way.
			wareno = sp.getString("WARENAME", "");
			wareid = sp.getString("WAREID", "");

			warenoTxt_time.setText(wareno);
			wareNameTxt.setText(sp.getString("WARENAME2", ""));

			brandname = sp.getString("BRANDNAME","");
			brandid = sp.getString("BRANDID","");
			brandTxt_time.setText(brandname);

			typename = sp.getString("TYPENAME", "");
			typeid = sp.getString("TYPEID", "");
			typeTxt_time.setText(typename);

			seasonName = sp.getString("SEAONNAME", "");
			seasonTxt_time.setText(seasonName);

			prodyear = sp.getString("PRODYEAR", "");
			prodyearTxt_time.setText(prodyear);
		}

		// The intent's time0 and time1 win only when both are non-empty. Otherwise the saved TIME0
		// and TIME1 are used, and today is used if they were never saved.
		if (!TextUtils.isEmpty(time0) && !TextUtils.isEmpty(time1)) {
			startTimeTxt_time.setText(time0);
			endTimetxt_time.setText(time1);

			// calendar and calendar2 are set from the same strings that are shown, so the date
			// pickers open on the displayed dates.
			Date date = AppUtility.String3Date(time0);
			Date date2 = AppUtility.String3Date(time1);
			calendar.setTime(date);
			calendar2.setTime(date2);
		} else {
			// This local time1 shadows the field time1 inside this block only.
			String time1 = sp.getString("TIME0", df.format(new Date()));
			String time2 = sp.getString("TIME1", df.format(new Date()));
			startTimeTxt_time.setText(time1);
			endTimetxt_time.setText(time2);

			Date date = AppUtility.String3Date(time1);
			Date date2 = AppUtility.String3Date(time2);
			calendar.setTime(date);
			calendar2.setTime(date2);
		}
	}

	/**
	 * Every view routes to this activity's onClick, which tells them apart by view id.
	 */
	private void setListener() {
		tv_onduty.setOnClickListener(this);
		tv_offduty.setOnClickListener(this);
		customerTxt_qs.setOnClickListener(this);
		customerBtn_qs.setOnClickListener(this);
		houseTxt_time.setOnClickListener(this);
		warenoTxt_time.setOnClickListener(this);
		brandTxt_time.setOnClickListener(this);
		typeTxt_time.setOnClickListener(this);
		seasonTxt_time.setOnClickListener(this);
		prodyearTxt_time.setOnClickListener(this);
		worktypeTxt_time.setOnClickListener(this);
		endTimetxt_time.setOnClickListener(this);
		workBtntype_time.setOnClickListener(this);
		backBtn_time.setOnClickListener(this);
		startTimeTxt_time.setOnClickListener(this);
		houseBtn_time.setOnClickListener(this);
		warenoBtn_time.setOnClickListener(this);
		brandBtn_time.setOnClickListener(this);
		typeBtn_time.setOnClickListener(this);
		seasonBtn_time.setOnClickListener(this);
		prodyearBtn_time.setOnClickListener(this);
		selectBtn_time.setOnClickListener(this);
		clearBtn_time.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Each text field and its image button share one case, so tapping either opens the same
		// picker.
		switch (v.getId()) {

			case R.id.et_custom:
			// The picked customer comes back in onActivityResult under result code 31.
			case R.id.imgBtn_custom:
				intent = new Intent();
				intent.setClass(this, CustomerHelpActivity.class);
				startActivityForResult(intent, 0);
				break;

			// Back does not set a result. It only stores the statistics mode, under different
			// keys, in the separate "KCJGFX" preferences.
			case R.id.img_common_back_other:
				// 返回时间分析
				worktypeway = worktypeTxt_time.getText().toString().trim();
				intent = new Intent();
				sp = getSharedPreferences("KCJGFX", MODE_PRIVATE);
				SharedPreferences.Editor et2=sp.edit();
				et2.putInt("WWYNtime", worktypeNumber);
				et2.putString("WYN2time", worktypeway);
				et2.commit();
				finish();
				break;
			case R.id.endtime:
				// The dialog is seeded from calendar2, and dateListener2 writes the pick back into
				// both the text and calendar2.
				DatePickerDialog dialog = new DatePickerDialog(this, dateListener2, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
				dialog.show();
				break;
			case R.id.tv_endtime:
				// Only on the first opening is the hour preset to 18:00; later openings show the
				// hour last chosen in calendar5. The year, month and day given here are never
				// read.
				if (flag3 == 1) {
					calendar5.set(0, 0, 0, 18, 0);
				}

				// Dialog对话框打开
				timedialog2 = new TimePickerDialog(this,
						timeListener2, calendar5.get(Calendar.HOUR_OF_DAY), calendar5.get(Calendar.MINUTE), true);
				// show() comes first so that the dialog window and its TimePicker exist for the
				// search below.
				timedialog2.show();

				// 隐藏时间选择器中的第二个选项
				TimePicker ddp2 = this
						.findTimePicker((ViewGroup) timedialog2.getWindow()
								.getDecorView());
				// Hides the minute spinner and its divider so only the hour can be picked. If no
				// picker is found, the dialog shows unchanged.
				if (ddp2 != null) {
					// The minute spinner and divider are found by their platform id names. If a
					// name is unknown, getIdentifier gives 0, findViewById returns null, and the
					// null checks leave the dialog as it is.
					View minute = ddp2.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
					if (minute != null) minute.setVisibility(View.GONE);
					View divider = ddp2.findViewById(Resources.getSystem().getIdentifier("divider", "id", "android"));
					if (divider != null) divider.setVisibility(View.GONE);

				}
				// After this increment the 18:00 preset is skipped on every later opening.
				flag3++;
				break;
			case R.id.tv_startTime_time:
				DatePickerDialog dialog2 = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dialog2.show();
				break;
			case R.id.tv_start_time:
				// This mirrors the end-hour case, with calendar4 preset to 8:00 on the first
				// opening only.
				if (flag2 == 1) {
					calendar4.set(0, 0, 0, 8, 0);
				}

				// Dialog对话框打开
				timedialog = new TimePickerDialog(this,
						timeListener1, calendar4.get(Calendar.HOUR_OF_DAY), calendar4.get(Calendar.MINUTE), true);
				timedialog.show();

				// 隐藏时间选择器中的第二个选项
				TimePicker ddp = this
						.findTimePicker((ViewGroup) timedialog.getWindow()
								.getDecorView());
				if (ddp != null) {
					View minute = ddp.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
					if (minute != null) minute.setVisibility(View.GONE);
					View divider = ddp.findViewById(Resources.getSystem().getIdentifier("divider", "id", "android"));
					if (divider != null) divider.setVisibility(View.GONE);

				}
				flag2++;
				break;
			case R.id.et_house_time:
			case R.id.imgBtn_house_time:
				intent = new Intent();
				intent.setClass(this, HouseHelpActivity.class);
				// The house lookup reports back through onActivityResult with result code 4, even
				// though it shares request code 1 with the ware and brand lookups.
				intent.putExtra("isVisible", false);
				startActivityForResult(intent, 1);
				break;
			case R.id.imgBtn_wareno_time:
				wareno = warenoTxt_time.getText().toString();
				intent = new Intent();
				// The current text is passed along as "wareno". A pick returns under result code
				// 1, which sets flag to 2.
				intent.putExtra("wareno", wareno);
				intent.setClass(this, WarecodeHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.et_brand_time:
			case R.id.imgBtn_brand_time:
				intent = new Intent();
				// onActivityResult has no brand case; the brand choice arrives through MReceiver's
				// "action_modibrandName" broadcast.
				intent.setClass(this, BrandHelpActivity.class);
				intent.putExtra("isVisible",false);
				startActivityForResult(intent, 1);
				break;
			case R.id.et_type_time:
			case R.id.imgBtn_type_time:
				intent = new Intent();
				// The type choice likewise arrives through the "action_modiWareType" broadcast.
				intent.setClass(this, WareTypeHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.imgBtn_season_time:
				// The season choice is written to seasonName on each tap, but reaches the text
				// field only when the user presses 确定. With -1 nothing is preselected, so pressing
				// 确定 without tapping an item shows the previous seasonName. The confirm branch
				// rereads the text, so a tap followed by 取消 has no effect on the query.
				String[] seasonList = getResources()
						.getStringArray(R.array.array_season);
				final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
						this, android.R.layout.select_dialog_singlechoice,
						seasonList);
				new AlertDialog.Builder(this)
						.setSingleChoiceItems(seasonAdapter, -1,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int item) {

										seasonName = seasonAdapter.getItem(
												item).toString();// 当前季节名称
									}
								})
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {

										seasonTxt_time.setText(seasonName);
									}
								}).setNegativeButton("取消", null)
						.create().show();
				break;
			case R.id.et_prodyear_time:
			case R.id.imgBtn_prodyear_time:
				// Dialog对话框打开
				dialog4 = new DatePickerDialog(this, dateListener3, calendar3
						.get(Calendar.YEAR), calendar3.get(Calendar.MONTH), calendar3.get(Calendar.DAY_OF_MONTH));
				dialog4.show();

				// 以上代码生成了Dialog对话框，但仍旧没隐藏DatePicker两个选项
				// 找到日期选择月份和日的两个选项
				DatePicker dp = this
						.findDatePicker((ViewGroup) dialog4.getWindow()
								.getDecorView());
				if (dp != null) {
					View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
					if (month != null) month.setVisibility(View.GONE);
				}
				DatePicker dp2 = this
						.findDatePicker((ViewGroup) dialog4.getWindow()
								.getDecorView());
				if (dp2 != null) {
					View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					if (day != null) day.setVisibility(View.GONE);
				}
				break;

			case R.id.Btn_select_rank_time:
				// 销售趋势分析查询按钮
				ontime=tv_onduty.getText().toString().trim();//上班时间
				offtime=tv_offduty.getText().toString().trim();//下班时间
				worktypeway = worktypeTxt_time.getText().toString().trim();
				endTime = endTimetxt_time.getText().toString().trim();
				startTime = startTimeTxt_time.getText().toString().trim();
				housename = houseTxt_time.getText().toString().trim();
				// A ware picked through the lookup leaves flag at 2. If the text was edited
				// afterwards so that it no longer equals the picked wareno, the typed number is
				// sent instead. This check must run before wareno is overwritten on the next line.
				if (flag == 2 && !warenoTxt_time.getText().toString().trim().equals(wareno)) flag = 1;
				wareno = warenoTxt_time.getText().toString().trim();
				warename = wareNameTxt.getText().toString();
				brandname = brandTxt_time.getText().toString().trim();
				customName = customerTxt_qs.getText().toString().trim();
				typename = typeTxt_time.getText().toString().trim();
				seasonName = seasonTxt_time.getText().toString().trim();
				prodyear = prodyearTxt_time.getText().toString().trim();

				// break leaves onClick with a toast; nothing is saved and the screen stays open.
				if (TextUtils.isEmpty(ontime)) {
					Toast.makeText(getApplicationContext(), "请选择开始时间！", Toast.LENGTH_SHORT).show();
					break;
				} else if (TextUtils.isEmpty(offtime)) {
					Toast.makeText(getApplicationContext(), "请选择结束时间！", Toast.LENGTH_SHORT).show();
					break;
				}
				// 传值
				try {
					// mindate and maxdate are the displayed date strings. Each optional key is
					// added only when its visible text is non-empty, and most send the id stored
					// by the last pick or restore, not the text. For example, a customer name
					// restored from preferences sends the saved CUSTID.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("mindate",startTime);
					jsonObject.put("maxdate",endTime);
					jsonObject.put("xsid",worktypeNumber);
					if (!TextUtils.isEmpty(housename)) {
						jsonObject.put("houseid", houseid);
					}
					if (!TextUtils.isEmpty(wareno)) {
						// After a lookup pick, flag is 2 and the picked wareid is sent, unless
						// the ware number text was edited afterwards.
						if (flag == 1) {
							jsonObject.put("wareno", wareno);
						} else if (flag == 2) {
							// 选择商品后获得的id
							jsonObject.put("wareid", wareid);
						}
					}
					if (!TextUtils.isEmpty(warename)) {
						jsonObject.put("warename", warename);
					}
					if (!TextUtils.isEmpty(brandname)) {
						jsonObject.put("brandid", brandid);
					}
					if (!TextUtils.isEmpty(seasonName)) {
						jsonObject.put("seasonname", seasonName);
					}
					if (!TextUtils.isEmpty(prodyear)) {
						jsonObject.put("prodyear", prodyear);
					}
					if (!TextUtils.isEmpty(customName)) {
						jsonObject.put("custid", custid);
					}
					if (!TextUtils.isEmpty(typename)) {
						jsonObject.put("typeid", typeid);
					}


					//下一级页面
					intent = new Intent();
					// hzfs is always 6 and flattag always "filter" from this screen.
					intent.putExtra("title", titleNumber);// 当前的标题

					intent.putExtra("tag", tag);
					intent.putExtra("flattag", "filter");
					intent.putExtra("starttime", startTime);
					intent.putExtra("endtime", endTime);
					intent.putExtra("wyn", worktypeNumber);
					intent.putExtra("hzfs",6);

					intent.putExtra("json", jsonObject.toString());

					// 存一下值
					sp = getSharedPreferences("KCJGFXQUSHI", MODE_PRIVATE);
					SharedPreferences.Editor et = sp.edit();
					et.putString("TIME1", endTime);
					et.putString("TIME0", startTime);
					et.putInt("worktypeNumber",worktypeNumber);
					et.putString("worktypeway",worktypeway);
					et.putString("HOUSENAME",housename);
					et.putString("HOUSEID",houseid);
					et.putString("CUSTNAME",customName);
					et.putString("CUSTID",custid);
					et.putString("WARENAME2",wareNameTxt.getText().toString());
					et.putString("BRANDNAME",brandname);
					et.putString("BRANDID", brandid);
					et.putString("WARENAME",wareno);
					et.putString("WAREID", wareid);
					et.putString("TYPENAME",typename);
					et.putString("TYPEID",typeid);
					et.putString("SEAONNAME",seasonName);
					et.putString("PRODYEAR",prodyear);
					et.putBoolean("isFirstComequshi", false);
					et.commit();

					// The caller receives the filter under result code 7. flag returns to 1 before
					// finishing.
					setResult(7, intent);
					tag++;
					flag = 1;
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;


			case R.id.Btn_clear_rank_time:
				// Clear resets the texts and calendars to today, 8:00 to 18:00 and "批发". The
				// stored ids are left as they are, but because their texts are now empty the
				// confirm branch does not send them.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String str = df.format(new Date());
				startTimeTxt_time.setText(str);
				customerTxt_qs.setText("");
				endTimetxt_time.setText(str);

				calendar.setTime(new Date());
				calendar2.setTime(new Date());
				tv_onduty.setText("08");
				tv_offduty.setText("18");
				// Resetting calendar4 and calendar5 here makes the next hour dialog open on 8:00
				// or 18:00 even after flag2 or flag3 have passed 1.
				calendar4.set(0, 0, 0, 8, 0);
				calendar5.set(0,0, 0, 18, 0);
				houseTxt_time.setText("");
				warenoTxt_time.setText("");
				brandTxt_time.setText("");
				worktypeTxt_time.setText("批发");
				wareNameTxt.setText("");
				worktypeNumber = 1;
				typeTxt_time.setText("");
				wareNameTxt.setText("");
				seasonTxt_time.setText("");
				prodyearTxt_time.setText("");
				flag = 1;
				sp = getSharedPreferences("KCJGFXQUSHI", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Only the flag is reset; the other saved keys stay in the file but are skipped by
				// initView.
				editor.putBoolean("isFirstComequshi", true);
				editor.commit();

				break;
		}

	}

	// 日期事件监听
	private void datelistener() {

		// The picker's month is zero-based, so 1 is added and single digits are zero-padded. For
		// example, mounth 2 and day 5 give "year-03-05".
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int mounth, int day) {
				startTimeTxt_time.setText(year
						+ "-"
						+ (mounth + 1 > 9 ? (mounth + 1) : "0"
						+ (mounth + 1))
						+ "-"
						+ (day > 9 ? day : "0" + day));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int mounth, int day) {
				endTimetxt_time.setText(year
						+ "-"
						+ (mounth + 1 > 9 ? (mounth + 1) : "0"
						+ (mounth + 1))
						+ "-"
						+ (day > 9 ? day : "0" + day));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		// Only the year is kept; the month and day the user left in the picker are dropped.
		dateListener3 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int mounth, int day) {
				prodyearTxt_time.setText(year + "");
				calendar3.set(Calendar.YEAR, year);
			}
		};

	}
	private void timeListener1(){
		// Hours below 10 get a leading zero, so 7 becomes "07" and 18 stays "18". The chosen
		// minute is ignored and stored as 0.
		timeListener1 = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				String hour = null;
				if (hourOfDay > 9 && hourOfDay != 0) {
					hour = hourOfDay + "";
				} else {
					hour = "0" + hourOfDay;
				}

				tv_onduty.setText(hour);

				calendar4.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar4.set(Calendar.MINUTE, 0);
			}
		};
		timeListener2 = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String hour = null;
				if (hourOfDay > 9 && hourOfDay != 0) {
					hour = hourOfDay + "";
				} else {
					hour = "0" + hourOfDay;
				}

				tv_offduty.setText(hour);

				calendar5.set(Calendar.HOUR_OF_DAY, hourOfDay);
				 calendar5.set(Calendar.MINUTE, 0);
			}
		};
	}
	/**
	 * A depth-first search returns the first DatePicker found. It returns null when the group is
	 * null or none is present.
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
	 * This is the same depth-first search, for the first TimePicker.
	 */
	private TimePicker findTimePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof TimePicker) {
					return (TimePicker) child;
				} else if (child instanceof ViewGroup) {
					TimePicker result = findTimePicker((ViewGroup) child);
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
		// The switch reads the result code, not the request code: 1 is a ware, 4 a house and 31 a
		// customer. The ware and house lookups both use request code 1 and are told apart only by
		// this value.
		switch (resultCode) {
			case 1:
				WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
				wareno = warecode.getWareno();
				wareid = warecode.getWareId();
				warenoTxt_time.setText(wareno);
				wareNameTxt.setText(warecode.getWarename());
				// This makes the confirm branch send wareid rather than the typed number, unless
				// the text changes first.
				flag = 2;
				break;
			case 4:
				WareHouse store = (WareHouse) data.getSerializableExtra("store");
				houseid = store.getHouseid();
				housename = store.getHousename();

				houseTxt_time.setText(housename);
				break;
			case 31:
				Customer cust = (Customer) data.getSerializableExtra("customer");
				custid = cust.getCustid();
				customName = cust.getCustname();
				customerTxt_qs.setText(customName);
				break;
			default:
				break;
		}

	}

	// 接收品牌和商品类型的选择结果
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// These two actions are the only ones added to the filter in registerBroadcast, so one
			// of the branches below matches each delivered broadcast.
			String action = intent.getAction();
			if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandid = brand.getBrandId();
				brandname = brand.getBrandName();

				brandTxt_time.setText(brandname);
			} else if (action.equals("action_modiWareType")) {

				WareType waretype = (WareType) intent.getSerializableExtra("wareType");

				// The text field shows the "fullname" extra while typename stores the short name.
				// The confirm branch reads the text, so a non-empty fullname is enough to send
				// typeid.
				String fullname = intent.getStringExtra("fullname");

				typeid = waretype.getTypeId();
				typename = waretype.getTypeName();

				typeTxt_time.setText(fullname);
			}
		}
	};

	public void registerBroadcast() {
		// This is called once from onCreate, and onDestroy unregisters the same receiver object.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate, so the receiver is released when the
		// activity is destroyed.
		unregisterReceiver(MReceiver);
	}
}
