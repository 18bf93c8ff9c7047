/*
 * Collects filter settings for a sales statistics query, builds a JSON request from them and opens
 * XsyjtjlActivity with it. onCreate looks up the views, attaches listeners, registers a broadcast
 * receiver and builds three date listeners, in that order. onClick handles every tap: it opens
 * picker activities, whose results return through onActivityResult keyed by result code, or it
 * opens dialogs that write straight into the form. Picked ids are kept in fields that the query
 * step mostly sends only when the matching text field is non-empty. The sort item, its index and
 * the asc/desc order are saved to the KCJGFX preferences on query and on back, and initView
 * restores them.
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
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.BrandHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.EmplhelpActivity;
import com.calsatro.skydstore.activity.HouseHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.ProvHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售统计
 */
public class XsyjtjActivity extends BaseActivity {

	private ImageButton backBtn_yj;               //返回按扭
	private TextView startTimeTxt_yj,endTimetxt_yj;
	private EditText tv_house, typeTxt_yj, tv_brand, warenoTxt_yj, seasonTxt_yj,prodyearTxt_yj, sortTxt_yj;  //编辑框
	private ImageButton houseBtn_yj, typeBtn_yj, brandBtn_yj, warenoBtn_yj, seasonBtn_yj, prodyearBtn_yj, sortBtn_yj; //信息帮助
	private RadioButton desRbt_yj, aseRbt_yj;     //升降radio
	private Button clearBtn_yj, selectBtn_yj; //清空和查询按扭
	private EditText wareNameTxt;//品名名称
	private EditText et_local;//地域
	/**
	 * Snapshots of the form taken when a query starts; wareno and wareid are set by the ware code
	 * picker result, and the query compares this wareno with the typed text.
	 */
	private String warename,epname, wareno,wareid, endTime, sortway, startTime,housename,brandname, seasonName, prodyear, typename;
	private SharedPreferences sp;
	/**
	 * sortNumber is the index into the sort list {职员, 数量, 销售额}, 0 to 2, saved and sent as sortid;
	 * sortNumber2 holds the choice while the sort dialog is open and is copied over only on
	 * confirm.
	 */
	private int sortNumber,sortNumber2;
	/**
	 * typeid comes from the ware type broadcast, salemanid from the employee picker, and the three
	 * id lists from the multi-choice pickers, which get the current list back when reopened.
	 */
	private String typeid, sortType,brandidlist,houseidlist,salemanid;
	private ImageButton iv_saleman;
	private EditText tv_saleman;//营销员

	private String provid,providlist;
	private TextView tv_prov; // 厂商
	/**
	 * calendar seeds the start date dialog, calendar2 the end date dialog and calendar3 the year
	 * dialog; each listener writes the picked date back, so a reopened dialog starts at the last
	 * choice.
	 */
	private Calendar calendar = Calendar.getInstance();//获取系统日历
	private Calendar calendar2 = Calendar.getInstance();//获取系统日历
	private Calendar calendar3 = Calendar.getInstance();//获取系统日历

	private DatePickerDialog.OnDateSetListener dateListener;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private DatePickerDialog.OnDateSetListener dateListener3;
	/**
	 * Kept as a field because CustomerDatePickerDialog sets the title of this dialog.
	 */
	private DatePickerDialog dialog4;
	// 记录跳转到其他Activity时tag的值
	private int tag = 1;
	/**
	 * Stays 1 and is sent as the "title" extra of every query.
	 */
	private int titleNumber = 1;
	private Intent intent;
	private TextView title_yj;
	/**
	 * 1 means the typed ware number is sent as wareno; 2 means a ware was picked and its wareid is
	 * sent instead. It goes back to 1 after each query, on clear, and when the text no longer
	 * matches the picked number.
	 */
	private int flag = 1;
	/**
	 * The cancel button copies this back into sortNumber, but only after sortNumbertag shows a
	 * confirm has happened at least once.
	 */
	private int sortNumberhzfs=0;//排序方式记录
	private int sortNumbertag=0;//排序方式状态记录；0代表不点击状态；1代表点击状态；

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xsyjtj);
		//默认隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initView must come before setListener, because the listeners attach to the views it
		// looks up.
		initView();// 初始化控件
		setListener();// 监听器
		registerBroadcast();//注册广播
		datelistener();// 时间选择监听
	}

	private void initView() {
		// 设置标题标题名称
		title_yj = (TextView) findViewById(R.id.tv_common_title_other);
		// A non-empty "progname" extra replaces the default title.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title_yj.setText(progname);
		} else {
			title_yj.setText("销售业绩统计");
		}
		// 时间
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		startTimeTxt_yj = (TextView) findViewById(R.id.tv_startTime_yj);
		// Both dates start as today in yyyy-MM-dd, the same format the date listeners write, and
		// the calendars also start at now, so the dialogs open on today.
		startTimeTxt_yj.setText(df.format(new Date()));
		endTimetxt_yj =  (TextView) findViewById(R.id.endtime);
		wareNameTxt = (EditText) findViewById(R.id.warenameTxt_wc_m);
		endTimetxt_yj.setText(df.format(new Date()));
		// 返回
		backBtn_yj = (ImageButton) findViewById(R.id.img_common_back_other);
		houseBtn_yj = (ImageButton) findViewById(R.id.imgBtn_house_yj);
		warenoBtn_yj = (ImageButton) findViewById(R.id.imgBtn_wareno_yj);
		brandBtn_yj = (ImageButton) findViewById(R.id.imgBtn_brand_yj);
		typeBtn_yj = (ImageButton) findViewById(R.id.imgBtn_type_yj);
		seasonBtn_yj = (ImageButton) findViewById(R.id.imgBtn_season_yj);
		prodyearBtn_yj = (ImageButton) findViewById(R.id.imgBtn_prodyear_yj);
		sortBtn_yj = (ImageButton) findViewById(R.id.imgBtn_sort_yj);
		desRbt_yj = (RadioButton) findViewById(R.id.rbt_descending_yj);
		aseRbt_yj = (RadioButton) findViewById(R.id.rbt_accending_yj);
		selectBtn_yj = (Button) findViewById(R.id.Btn_select_rank_yj);
		clearBtn_yj = (Button) findViewById(R.id.Btn_clear_rank_yj);
		tv_house = (EditText) findViewById(R.id.et_house_yj);
		warenoTxt_yj = (EditText) findViewById(R.id.et_wareno_yj);
		tv_brand = (EditText) findViewById(R.id.et_brand_yj);
		typeTxt_yj = (EditText) findViewById(R.id.et_type_yj);
		seasonTxt_yj = (EditText) findViewById(R.id.et_season_yj);
		prodyearTxt_yj = (EditText) findViewById(R.id.et_prodyear_yj);
		sortTxt_yj = (EditText) findViewById(R.id.et_sort_yj);
		et_local=(EditText) findViewById(R.id.et_xsyjtj_local);
		//厂商
		tv_prov = (TextView) findViewById(R.id.tv_xsyjtj_provide);
		tv_saleman = (EditText) findViewById(R.id.textView07);
		iv_saleman = (ImageButton) findViewById(R.id.iv_shopsaleh_add_saleman);

		// 记录排序方式，单选框；
		sp = getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
		// 显示上次的记录
		sortNumber = sp.getInt("SORTYYY", 0);
		// 销售业绩统计
		sortway = sp.getString("SORTYJ22", "职员");
		sortTxt_yj.setText(sortway);
		sortType = sp.getString("ORDER", "");
		// 升降序记录
		if (sortType.equals("asc")) {
			aseRbt_yj.setChecked(true);
		} else if (sortType.equals("desc")) {
			desRbt_yj.setChecked(true);
		}

	}

	private void setListener() {
		// 营销员
		iv_saleman.setOnClickListener(this);
		tv_saleman.setOnClickListener(this);
		// 仓库
		tv_house.setOnClickListener(this);
		// 商品货号
		warenoTxt_yj.setOnClickListener(this);
		// 品牌
		tv_brand.setOnClickListener(this);
		// 商品类型
		typeTxt_yj.setOnClickListener(this);
		// 季节
		seasonTxt_yj.setOnClickListener(this);
		// 适用年份
		prodyearTxt_yj.setOnClickListener(this);
		// 排序
		sortTxt_yj.setOnClickListener(this);
		// 时间
		endTimetxt_yj.setOnClickListener(this);
		// 返回
		backBtn_yj.setOnClickListener(this);
		// 时间
		startTimeTxt_yj.setOnClickListener(this);
		// 仓库
		houseBtn_yj.setOnClickListener(this);
		// 商品货号
		warenoBtn_yj.setOnClickListener(this);
		// 品牌
		brandBtn_yj.setOnClickListener(this);
		// 品类
		typeBtn_yj.setOnClickListener(this);
		// 季节
		seasonBtn_yj.setOnClickListener(this);
		// 年限
		prodyearBtn_yj.setOnClickListener(this);
		// 排序方式
		sortBtn_yj.setOnClickListener(this);
		// 清空和查询
		selectBtn_yj.setOnClickListener(this);
		clearBtn_yj.setOnClickListener(this);
		// 供应商类型
		tv_prov.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every listener set in setListener is this activity, so all taps are routed here by view
		// id.
		switch (v.getId()) {
		case R.id.imgBtn_custom:
			// 选择客户信息
			intent = new Intent();
			intent.setClass(this, CustomerHelpActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.iv_shopsaleh_add_saleman:
		case R.id.textView07:
			// 营销员
			Intent it3 = new Intent(XsyjtjActivity.this, EmplhelpActivity.class);
			it3.putExtra("isVisible",false);
			startActivityForResult(it3, 0);
			break;
		// Back reads the radio buttons and sort text and saves them before finishing; if neither
		// radio is checked, sortType keeps its earlier value.
		case R.id.img_common_back_other:
			if (aseRbt_yj.isChecked()) {
				sortType = "asc";
			} else if (desRbt_yj.isChecked()) {
				sortType = "desc";
			}
			sortway=sortTxt_yj.getText().toString().trim();
			intent = new Intent();
			// 退出前将当前排序状态记录到本地
			sp = getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
			SharedPreferences.Editor et2 = sp.edit();
			et2.putInt("SORTYYY", sortNumber);
			et2.putString("SORTYJ22", sortway);
			et2.putString("ORDER", sortType);
			// commit writes synchronously, so the values are stored before finish runs.
			et2.commit();
			finish();
			break;
		case R.id.endtime:
			new DatePickerDialog(XsyjtjActivity.this, dateListener2,
					calendar2.get(Calendar.YEAR),
					calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.tv_startTime_yj:
			new DatePickerDialog(XsyjtjActivity.this, dateListener,
					calendar.get(calendar.YEAR),
					calendar.get(calendar.MONTH),
					calendar.get(calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.et_sort_yj:
		case R.id.imgBtn_sort_yj:
			// The index of each entry is what sortNumber stores and sends as sortid; for example,
			// picking 销售额 gives 2.
			final String[] sortArray = { "职员", "数量", "销售额" };
			final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice, sortArray);
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			// Both pending values are reset from the current state, so confirming without tapping
			// an item keeps the current choice and text.
			sortNumber2 = sortNumber;
			sortway = sortTxt_yj.getText().toString().trim();
			builder3.setSingleChoiceItems(sortAdapter, sortNumber,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							sortway=sortAdapter.getItem(item).toString();
							sortNumber2=item;
						}
					});
			builder3.setCancelable(false);
			builder3.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Confirm commits the pending index, records it for a later cancel and
							// shows the label.
							sortNumbertag=1;
							sortNumber=sortNumber2;
							sortNumberhzfs=sortNumber;
							sortTxt_yj.setText(sortway);
						}
					});
			builder3.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Tapping items never changes sortNumber, so after a confirm to index
							// 2, opening again, tapping index 1 and cancelling still leaves 2.
							if(sortNumbertag==1){
								sortNumber=sortNumberhzfs;
							}
							
							dialog.cancel();
						}
					});
			builder3.create().show();
			break;
		case R.id.et_house_yj:
		case R.id.imgBtn_house_yj:
			// The picker gets the current id list; its result returns with result code 36.
			intent = new Intent(this, HouseHelpMultiChoiceActivity.class);
			intent.putExtra("houseidlist", houseidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgBtn_wareno_yj:
			// This local shadows the wareno field; the typed text goes to the ware code picker,
			// whose result returns with code 1.
			String wareno = warenoTxt_yj.getText().toString();
			intent = new Intent();
			intent.putExtra("wareno", wareno);
			intent.setClass(this, WarecodeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_brand_yj:
		case R.id.imgBtn_brand_yj:
			intent = new Intent(this, BrandHelpMultiChoiceActivity.class);
			intent.putExtra("brandidlist", brandidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_type_yj:
		case R.id.imgBtn_type_yj:
			// The chosen type reaches this class through the action_modiWareType broadcast, not
			// onActivityResult.
			intent = new Intent();
			intent.setClass(this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgBtn_season_yj:
			final String[] seasonList = getResources().getStringArray(
					R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// No item starts checked (-1). Confirming without a tap writes whatever seasonName
			// already holds, which may be left from an earlier query.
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
							// 点击确定按钮，设置到EditTex里面
							seasonTxt_yj.setText(seasonName);
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		case R.id.et_prodyear_yj:
		case R.id.imgBtn_prodyear_yj:
			// The year-only dialog is seeded from calendar3; only the year is kept when a date is
			// set.
			dialog4 = new DatePickerDialog(this,
					dateListener3,
					calendar3.get(calendar3.YEAR),
					calendar3.get(calendar3.MONTH),
					calendar3.get(calendar3.DAY_OF_MONTH));
			dialog4.show();
			// 只显示年份，隐藏月和日
			DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow()
					.getDecorView());
			// The platform DatePicker's month and day spinners are found by their ids and
			// hidden to leave only the year. A spinner whose id is absent stays.
			if (dp != null) {
				View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}
			if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null) {
				View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_xsyjtj_provide:// 厂商
			// Result code 32 returns the supplier ids and names.
			intent = new Intent();
			intent.setClass(this, ProvHelpMultiChoiceActivity.class);
			intent.putExtra("providlist", providlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.Btn_select_rank_yj:
			// The query reads every field again from its view, so edits typed straight into the
			// fields are used.
			warename = wareNameTxt.getText().toString();
			endTime = endTimetxt_yj.getText().toString().trim();
			epname=tv_saleman.getText().toString().trim();
			sortway = sortTxt_yj.getText().toString().trim();
			startTime = startTimeTxt_yj.getText().toString().trim();
			housename = tv_house.getText().toString().trim();
			// After picking ware A and then typing B, the text no longer equals the picked number,
			// so B is sent as wareno instead of A's wareid.
			if(flag==2 && !warenoTxt_yj.getText().toString().trim().equals(XsyjtjActivity.this.wareno)) flag=1;
			String warenofull = warenoTxt_yj.getText().toString().trim();
			brandname = tv_brand.getText().toString().trim();
			typename = typeTxt_yj.getText().toString().trim();
			seasonName = seasonTxt_yj.getText().toString().trim();
			prodyear = prodyearTxt_yj.getText().toString().trim();
			// All spaces are removed, not only those at the ends, so "a b" is sent as "ab".
			String locale=et_local.getText().toString().trim().replace(" ", "");
			String provname=tv_prov.getText().toString();
			// 判断排序项目不能为空
			if (TextUtils.isEmpty(sortway)) {
				Toast.makeText(XsyjtjActivity.this, "排序项目不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				// If neither radio button is checked, sortType keeps the value loaded from the
				// preferences or set earlier.
				if (aseRbt_yj.isChecked()) {
					sortType = "asc";

				} else if (desRbt_yj.isChecked()) {
					sortType = "desc";
				}
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject();
					// 版本
					jsonObject.put("flyang", "20150107");
					// 开始日期
					jsonObject.put("mindate", startTime);
					// 结束日期
					jsonObject.put("maxdate", endTime);
					// Nothing about the ware is sent when the text is empty, whatever flag holds.
					if(!TextUtils.isEmpty(warenofull)){
						if(flag==1){
							jsonObject.put("wareno", warenofull);
						}else if(flag==2){
							// 商品的id
							jsonObject.put("wareid", wareid);
						}
					}
					if (!TextUtils.isEmpty(warename)) {
						jsonObject.put("warename", warename);
					}
					//营销员
					if (!TextUtils.isEmpty(epname)) {
						// Sent only when the name field is non-empty. A name typed without using
						// the picker leaves salemanid null, and org.json's put with a null value
						// adds no key.
						jsonObject.put("epid", salemanid);
					}
					// 品牌
					if (!TextUtils.isEmpty(brandname)) {
						jsonObject.put("brandidlist", brandidlist);
					}
					// 仓库
					if (!TextUtils.isEmpty(houseidlist)) {
						jsonObject.put("houseidlist", houseidlist);
					}
					// 商品类型
					if (!TextUtils.isEmpty(typename)) {
						jsonObject.put("typeid", typeid);
					}
					// 季节
					if (!TextUtils.isEmpty(seasonName)) {
						jsonObject.put("seasonname", seasonName);
					}
					// 适用年限
					if (!TextUtils.isEmpty(prodyear)) {
						jsonObject.put("prodyear", prodyear);
					}
					//厂商
					if(!TextUtils.isEmpty(provname)){
						jsonObject.put("providlist", providlist);
					}
					if(!TextUtils.isEmpty(locale)){
						jsonObject.put("locale",locale);//地域
					}
					// The result screen gets the raw dates, the fixed summary mode 6, the sort
					// index and order, and the JSON request as a string.
					intent = new Intent();
					intent.putExtra("title", titleNumber);
					intent.setClass(this, XsyjtjlActivity.class);
					intent.putExtra("tag", tag);
					// 开始日期
					intent.putExtra("starttime", startTime);
					// 结束日期
					intent.putExtra("endtime", endTime);
					// 统计方式
					intent.putExtra("hzfs", 6);
					// 排序方式
					intent.putExtra("sortid", sortNumber);
					// 升降序
					intent.putExtra("order", sortType);
					// 接口json
					intent.putExtra("json", jsonObject.toString());
					// 记录排序方式
					sp = getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
					// The sort state is saved on every query, so it survives even if the screen is
					// left some other way than the back button.
					SharedPreferences.Editor et = sp.edit();
					et.putInt("SORTYYY", sortNumber);
					et.putString("SORTYJ22", sortway);
					et.putString("ORDER", sortType);
					et.commit();
					startActivityForResult(intent, 1);
					// tag counts the queries started, and flag goes back to typed-number mode for
					// the next query.
					tag++;
					flag=1;
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			break;
		case R.id.Btn_clear_rank_yj:

			// 清空控件
			// 当前时间。
			sp.edit().clear().commit();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			startTimeTxt_yj.setText(str);
			endTimetxt_yj.setText(str);
			calendar.setTime(new Date());
			calendar2.setTime(new Date());
			// 默认按职员排序
			sortNumber = 0;
			sortNumberhzfs = 0;
			sortTxt_yj.setText("职员");
			calendar.setTime(new Date());
			tv_house.setText("");
			warenoTxt_yj.setText("");
			tv_brand.setText("");
			wareNameTxt.setText("");
			tv_saleman.setText("");
			typeTxt_yj.setText("");
			seasonTxt_yj.setText("");
			prodyearTxt_yj.setText("");
			tv_prov.setText("");
			et_local.setText("");
			provid=null;
			// 默认升序排列
			aseRbt_yj.setChecked(true);
			flag=1;
			houseidlist=null;
			providlist=null;
			brandidlist=null;
			break;
		default:
			break;

		}
	}
	/**
	 * Each listener turns the 0-based month into 1-based and pads month and day to two digits; for
	 * example, month 2 and day 5 become "-03-05".
	 */
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
								  int day) {
				startTimeTxt_yj.setText(year + "-" + ((mounth + 1) > 9 ? (mounth + 1) : ("0" + (mounth + 1))) + "-"
						+ (day > 9 ? day : ("0" + day)));
				calendar.set(calendar.YEAR, year);
				calendar.set(calendar.MONTH, mounth);
				calendar.set(calendar.DAY_OF_MONTH, day);
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
								  int day) {
				endTimetxt_yj.setText(year + "-"
						+ ((mounth + 1) > 9 ? (mounth + 1)
						: ("0" + (mounth + 1)))
						+ "-" + (day > 9 ? day : ("0" + day)));
				calendar2.set(calendar2.YEAR, year);
				calendar2.set(calendar2.MONTH, mounth);
				calendar2.set(calendar2.DAY_OF_MONTH, day);
			}
		};
		dateListener3 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
								  int day) {
				// Only the year is shown and stored; the picked month and day are dropped.
				prodyearTxt_yj.setText("" + year);
				calendar3.set(calendar3.YEAR, year);

			}
		};
	}
	/**
	 * Depth-first search of the view tree that returns the first DatePicker found, or null if
	 * there is none or group is null.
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
	 * Date dialog that, after each date change, sets the title of whatever dialog4 holds to the
	 * year followed by 年.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by result code, which each picker sets: 1 for ware, 36 for house,
		// 37 for brand, 32 for supplier and 3 for employee.
		switch (resultCode) {
			case 1:
				WareCode warecode=(WareCode) data
						.getSerializableExtra("warecode");
				// 记录传递过来的商品信息
				wareno=warecode.getWareno();
				wareid=warecode.getWareId();
				warenoTxt_yj.setText(wareno);
				wareNameTxt.setText(warecode.getWarename());
				// Setting flag to 2 makes the next query send this wareid instead of the typed
				// number.
				flag=2;
				break;
			case 36:
				// "store" carries the id list for the query; "store2" carries the names shown in
				// the field.
				houseidlist = data.getStringExtra("store");
				String housename=data.getStringExtra("store2");
				tv_house.setText(housename);
				Log.v("info", "houseidlist="+houseidlist);
				break;
			case 37:
				brandidlist = data.getStringExtra("brand");
				String brandname=data.getStringExtra("brand2");
				tv_brand.setText(brandname);
				Log.v("info", "brandidlist="+brandidlist);
				break;
			case 32:
				providlist = data.getStringExtra("prov");
				String provname=data.getStringExtra("prov2");
				tv_prov.setText(provname);
				Log.v("info", "providlist="+providlist);
				break;
			case 3:
				// 营销员
				Employe employe=(Employe) data.getSerializableExtra("empl");
				// The id is kept for the epid key, and the field shows the name.
				salemanid=employe.getEp_Id();
				String saleman=employe.getEp_Name();
				tv_saleman.setText(saleman);
				break;
			default:
				break;
		}
	}
	public void registerBroadcast(){
		IntentFilter filter=new IntentFilter(); //广播过滤器
		filter.addAction("action_modibrandName");//品牌帮助
		filter.addAction("action_modiWareType");//商品类型帮助
		// The brand action is registered, but the receiver acts only on the ware type action. The
		// receiver is unregistered in onDestroy.
		registerReceiver(MReceiver, filter);
	}
	//定义广播接收者
	private BroadcastReceiver MReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("action_modiWareType")){ //接收到修改商品类型帮助广播
				WareType waretype=(WareType) intent.getSerializableExtra("wareType");
				String fullname=intent.getStringExtra("fullname");
				// typeid is sent when the type field is non-empty. The field shows the broadcast's
				// fullname, while typename keeps the plain type name.
				typeid=waretype.getTypeId();
				typename=waretype.getTypeName();
				typeTxt_yj.setText(fullname);

			}
		}

	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MReceiver); //注销广播
	}

}
