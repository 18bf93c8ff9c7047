/*
 * Shows a filter form for a customer purchase-and-sales summary, packs the chosen filters into a
 * JSON object and opens CustJxchzlActivity with it. Picker screens hand selections back through
 * onActivityResult, keyed by result code, while brand and ware type choices arrive through a
 * broadcast receiver that lives from onCreate to onDestroy. Both paths fill ID fields that the
 * query button later reads. The chosen summary mode is saved in the "CUSTJXCHZ" preferences so it
 * is restored on the next open, and it decides which grouping columns are sent. The flag field
 * records whether the ware code was picked, so wareid is sent, or typed, so wareno is sent.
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
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.BrandHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.CustHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.ProvHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustJxchzActivity extends BaseActivity {
	private TextView title, startTimeTxt, endTimeTxt, summerywayTxt;
	private EditText  wareNameTxt, prodyearTxt,  typeTxt, seasonTxt,et_locale,warenoTxt,brandTxt,houseTxt;
	private ImageButton backBtn, warenoBtn,  ibtn_season;
	private Button selectBtn, clearBtn;
	private TextView tv_prov;

	/**
	 * Each calendar seeds one date dialog (start, end, production year); the date listeners update
	 * it so reopening a dialog starts at the last pick, and Clear resets all three to now.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private Calendar calendar3 = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener dateListener, dateListener2,  dateListener3;
	private DatePickerDialog dialog4;
	private Intent intent;
	private String summaryway;

	private String brandid, brandname,  typeid, typename,  prodyear;
	/**
	 * wareno keeps the last ware code so the query can tell whether the text was edited after a
	 * pick.
	 */
	private String seasonName,  wareno = null;
	/**
	 * Passed as the "tag" extra and incremented after every query launch, so launches are numbered
	 * 1, 2, 3 and so on.
	 */
	private int tag = 1;
	private String startTime, endTime, houseid, housename,  wareid,providlist,custidlist;
	private SharedPreferences sp;
	/**
	 * Index into this array is summarywayNumber, which also picks the grouplist sent: 0, 1 or 2.
	 */
	private String[] summarywayArray = {"商品", "商品,颜色", "商品,颜色,尺码"};
	/**
	 * summarywayNumber2 holds the choice while the mode dialog is open; it is copied into
	 * summarywayNumber only on OK.
	 */
	private int summarywayNumber, summarywayNumber2;

	/**
	 * 1 means send the typed wareno; 2 means the code came from the ware picker and wareid is sent
	 * instead.
	 */
	private int flag = 1;// 用于标识编码的类型
	/**
	 * Multi-choice ID strings from the picker screens; null or empty means the filter is left out
	 * of the query.
	 */
	private String brandidlist,houseidlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jxchz);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initView must run before setListener because the listeners attach to views found there;
		// datelistener builds the listeners the date dialogs use later.
		initView();
		setListener();
		datelistener();
		registerBroadcast();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		// The title comes from the "progname" extra when one is given, otherwise the default text
		// is shown.
		String progname=getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			title.setText(progname);
		}else {
			title.setText("客户进销汇总");
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
		// Both dates start as today in yyyy-MM-dd, the same format the date listeners write and
		// the query sends as mindate and maxdate.
		startTimeTxt.setText(df.format(new Date()));
		endTimeTxt = (TextView) findViewById(R.id.tv_overTime);
		endTimeTxt.setText(df.format(new Date()));

		summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
		ibtn_season = (ImageButton) findViewById(R.id.imgBtn_season);

		selectBtn = (Button) findViewById(R.id.Btn_select_rank);
		clearBtn = (Button) findViewById(R.id.Btn_clear_rank);

		houseTxt = (EditText) findViewById(R.id.et_house);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		typeTxt = (EditText) findViewById(R.id.et_type);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		wareNameTxt=(EditText) findViewById(R.id.et_warename);
		prodyearTxt = (EditText) findViewById(R.id.et_prodyear);
		et_locale = (EditText) findViewById(R.id.et_cxkczy_locale);
		tv_prov = (TextView) findViewById(R.id.tv_provid);

		TextView tv=(TextView) findViewById(R.id.textView11);
		// The label is changed to "customer" because houseTxt is used for the customer
		// multi-choice below, not for a house.
		tv.setText("客        户");
		sp=getSharedPreferences("CUSTJXCHZ",MODE_PRIVATE);
		// Restores the mode saved by the last query; the defaults 0 and "商品" match the first array
		// entry.
		summarywayNumber = sp.getInt("HZFS", 0);
		summaryway =sp.getString("HZFS2", "商品");
		summerywayTxt.setText(summaryway);
	}




	private void setListener() {
		// Every listener is this activity, so all taps are routed to onClick below.
		backBtn.setOnClickListener(this);
		startTimeTxt.setOnClickListener(this);
		endTimeTxt.setOnClickListener(this);
		houseTxt.setOnClickListener(this);
		warenoBtn.setOnClickListener(this);
		brandTxt.setOnClickListener(this);
		typeTxt.setOnClickListener(this);
		ibtn_season.setOnClickListener(this);
		prodyearTxt.setOnClickListener(this);
		summerywayTxt.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		tv_prov.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The dialog opens at calendar's date, which dateListener updates, so a second open shows
		// the previous pick.
		case R.id.tv_startTime:
			// 选择开始日期
			DatePickerDialog dialog = new DatePickerDialog(CustJxchzActivity.this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.tv_overTime:
			// 选择结束日期
			DatePickerDialog dialog2 = new DatePickerDialog(CustJxchzActivity.this, dateListener2, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
			dialog2.show();
			break;
		case R.id.tv_summaryway:
			// 选择汇总方式
			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(CustJxchzActivity.this, android.R.layout.select_dialog_singlechoice, summarywayArray);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			// Starting from the committed index means Cancel leaves summarywayNumber unchanged;
			// summaryway is reloaded from the text, and the query rereads that text anyway.
			summarywayNumber2 = summarywayNumber;
			summaryway = summerywayTxt.getText().toString().trim();
			builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					summaryway = summaryAdapter.getItem(item).toString();
					summarywayNumber2 = item;
				}
			});
			// Touching outside cannot close the dialog; only OK or Cancel does.
			builder2.setCancelable(false);
			builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					summarywayNumber = summarywayNumber2;
					summerywayTxt.setText(summaryway);
				}
			});
			builder2.setNegativeButton("取消", null);
			AlertDialog alert = builder2.create();
			alert.show();
			break;
		case R.id.imgBtn_wareno:
			intent = new Intent();
			intent.setClass(CustJxchzActivity.this, WarecodeHelpActivity.class);
			// The current text is passed along; the picked code comes back under result code 1.
			intent.putExtra("wareno", warenoTxt.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.et_house:
		case R.id.imgBtn_house:
			// The previous custidlist is passed so earlier choices can be shown; the customer list
			// that comes back is handled under result code 31.
			intent = new Intent(CustJxchzActivity.this, CustHelpMultiChoiceActivity.class);
			intent.putExtra("custidlist", custidlist);
			startActivityForResult(intent, 0);
			break;
		case R.id.et_brand :
			// The picked brands come back under result code 37, which fills brandidlist.
			intent = new Intent(CustJxchzActivity.this, BrandHelpMultiChoiceActivity.class);
			intent.putExtra("brandidlist",brandidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_type:
			// No result code handles the type; typeid and the text are set by the
			// "action_modiWareType" broadcast.
			intent = new Intent();
			intent.setClass(CustJxchzActivity.this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgBtn_season://季节选择...
			final String[] seasonList = getResources().getStringArray(R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// -1 preselects nothing; if OK is pressed without a click, seasonTxt gets whatever
			// seasonName already holds, such as the value read by the last query.
			builder.setSingleChoiceItems(seasonAdapter, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					seasonName = seasonAdapter.getItem(item).toString();
				}
			});
			builder.setCancelable(false); // 设置点击屏幕Dialog不消失
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					seasonTxt.setText(seasonName);
				}
			});
			builder.setNegativeButton("取消", null);
			AlertDialog alert1 = builder.create();
			alert1.show();
			break;
		case R.id.et_prodyear:
			// 选择年份，隐藏月和日
			dialog4 = new DatePickerDialog(CustJxchzActivity.this, dateListener3, calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH), calendar3.get(Calendar.DAY_OF_MONTH));

			// The dialog is shown first, then its DatePicker is searched for and the month and day
			// columns are hidden by their platform IDs, leaving only the year that dateListener3
			// uses. If a picker style lacks those IDs, the columns stay visible.
			dialog4.show();
			DatePicker dp;
			dp = findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());
			if (dp != null) {
				View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}
			if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null) {
				View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}
			break;

		// 查询
		case R.id.Btn_select_rank:
			// Every field is reread from its view, so typed edits count even without a picker.
			summaryway = summerywayTxt.getText().toString().trim();//汇总方式
			startTime = startTimeTxt.getText().toString().trim();
			endTime = endTimeTxt.getText().toString().trim();

			housename = houseTxt.getText().toString().trim();
			// A picked ware (flag 2) whose text was edited falls back to the typed code: pick
			// "A01", then type "A02", and wareno "A02" is sent instead of the old wareid.
			if (flag == 2 && !warenoTxt.getText().toString().trim().equals(wareno)) flag = 1;
			wareno = warenoTxt.getText().toString().trim();
			brandname = brandTxt.getText().toString().trim();
			typename = typeTxt.getText().toString().trim();
			seasonName = seasonTxt.getText().toString().trim();
			prodyear=prodyearTxt.getText().toString().trim();
			String wareName=wareNameTxt.getText().toString().trim();
			// All spaces are removed, so "A 1 2" is sent as "A12".
			String locale=et_locale.getText().toString().trim().replace(" ","");
			String provname=tv_prov.getText().toString();

			if (summaryway == null) {
				Alert("汇总方式不能为空");
			} else {
				try {
					// Each optional filter is added only when non-empty, so a missing key means
					// that filter is not applied.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("mindate", startTime);
					jsonObject.put("maxdate", endTime);
					if(!TextUtils.isEmpty(houseidlist)){
						jsonObject.put("houseidlist", houseidlist);
					}
					if(!TextUtils.isEmpty(custidlist)){
						jsonObject.put("custidlist", custidlist);
					}

					if(!TextUtils.isEmpty(brandidlist)){
						jsonObject.put("brandidlist", brandidlist);
					}

					if (!TextUtils.isEmpty(wareno)) {
						if (flag == 1) {
							jsonObject.put("wareno", wareno);
						} else if (flag == 2) {
							jsonObject.put("wareid", wareid);
						}
					}
					// Whether to send the key depends on the shown provider text, but the value
					// sent is the providlist set by result code 32.
					if(!TextUtils.isEmpty(provname)){
						jsonObject.put("providlist", providlist);
					}
					if(!TextUtils.isEmpty(wareName)){
						jsonObject.put("warename", wareName);
					}


					// brandid and typeid come from the broadcast receiver; their keys depend on
					// the visible text, so clearing the text drops the filter.
					if (!TextUtils.isEmpty(brandname)) {
						jsonObject.put("brandid", brandid);
					}

					if (!TextUtils.isEmpty(typename)) {
						jsonObject.put("typeid", typeid);
					}

					if (!TextUtils.isEmpty(seasonName)){
						jsonObject.put("seasonname",seasonName);
					}
					if(!TextUtils.isEmpty(prodyear)) {
						jsonObject.put("prodyear", prodyear);
					}

					if(!TextUtils.isEmpty(locale)){
						jsonObject.put("locale", locale);
					}

					intent = new Intent();
					intent.setClass(CustJxchzActivity.this, CustJxchzlActivity.class);
					intent.putExtra("tag", tag);
					intent.putExtra("hzfs", summarywayNumber);
					intent.putExtra("json", jsonObject.toString());
					// 商品
					if (summarywayNumber == 0) {
						intent.putExtra("grouplist","a.wareid,b.wareno,b.warename,b.retailsale");
					// 商品,颜色
					} else if (summarywayNumber == 1) {
						intent.putExtra("grouplist","a.wareid,b.wareno,b.warename,a.colorid,c.colorname,b.retailsale");
					// 商品,颜色,尺码
					} else if (summarywayNumber == 2) {
						intent.putExtra("grouplist","a.wareid,b.wareno,b.warename,a.colorid,c.colorname,a.sizeid,d.sizename,b.retailsale");
					}
					// The mode is saved before launching, so the next onCreate restores it.
					sp=getSharedPreferences("CUSTJXCHZ",MODE_PRIVATE);
					SharedPreferences.Editor et = sp.edit();
					et.putInt("HZFS", summarywayNumber);
					et.putString("HZFS2", summaryway);
					et.commit();
					startActivityForResult(intent, 1);
					// After each launch tag moves on and flag returns to 1, so a later query with
					// the same text sends wareno rather than wareid.
					tag++;
					flag = 1;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		// 清空
		case R.id.Btn_clear_rank:
			//清空数据
			sp.edit().clear().commit();
			// Clear wipes the saved mode, resets the dates and calendars to now, and empties every
			// field and ID list. brandid, typeid and wareid keep their values but are not sent,
			// because their keys depend on text that is now empty.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			calendar = Calendar.getInstance();
			calendar2 = Calendar.getInstance();
			calendar3 = Calendar.getInstance();

			startTimeTxt.setText(str);
			endTimeTxt.setText(str);
			summarywayNumber = 0;
			summaryway="商品";

			houseTxt.setText("");
			warenoTxt.setText("");
			brandTxt.setText("");
			typeTxt.setText("");
			seasonTxt.setText("");
			prodyearTxt.setText("");
			wareNameTxt.setText("");
			et_locale.setText("");
			tv_prov.setText("");

			summarywayNumber2 = 0;
			summarywayNumber = 0;
			summerywayTxt.setText(summarywayArray[0]);
			flag = 1;
			providlist=null;
			brandidlist=null;
			houseidlist=null;
			custidlist=null;
			break;
		case R.id.tv_provid:
			   intent = new Intent();
			   intent.setClass(CustJxchzActivity.this,ProvHelpMultiChoiceActivity.class) ;
			   intent.putExtra("providlist",providlist);
			   startActivityForResult(intent, 1);
			break;
		case R.id.img_common_back_other:
			// Back clears the "JXCHZL" preferences, not "CUSTJXCHZ", before leaving.
			SharedPreferences sp=getSharedPreferences("JXCHZL",MODE_PRIVATE);
			sp.edit().clear().commit();
			onBackPressed();
			break;

		default:
			break;

		}
	}

	// 日期监听事件
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				// The picker's month is 0-based, so 1 is added, and both parts are padded to two
				// digits: month index 2 and day 5 give "-03-05".
				startTimeTxt.setText(year + "-" + ((mounth + 1) > 9 ? (mounth + 1) : "0" + (mounth + 1)) + "-" + ((day > 9 ? day : "0" + day)));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				endTimeTxt.setText(year + "-" + ((mounth + 1) > 9 ? (mounth + 1) : "0" + (mounth + 1)) + "-" + ((day > 9 ? day : "0" + day)));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		dateListener3 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				// Only the year is kept; month and day are ignored.
				prodyearTxt.setText(year + "");
				calendar3.set(Calendar.YEAR, year);
			}
		};
	}

	/**
	 * Depth-first search that returns the first DatePicker found in the view tree, or null when
	 * there is none or the group is null.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null) return result;
				}
			}
		}
		return null;
	}

	/**
	 * @param requestCode 请求代码
	 * @param resultCode 返回的结果
	 * @param data 返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch uses resultCode rather than requestCode, because several pickers share
		// request code 1 and the kind of selection is told apart by the code each returns.
		switch (resultCode) {
			case 4://返回提交的商店ID
				// Case 4 sets houseid, housename and the house text from a single store object.
				WareHouse store = (WareHouse) data.getSerializableExtra("store");
				houseid = store.getHouseid();
				housename = store.getHousename();
				houseTxt.setText(housename);
				break;
			//多选的客户选择的ID
			case 31:
				List<Customer> custData=(List<Customer>)data.getSerializableExtra("customer");
				StringBuilder sb=new StringBuilder();
				StringBuilder sb2=new StringBuilder();

				// IDs are joined with "^" and one more is added at the end, so IDs 7 and 9 give
				// "^7^9^". Names get a trailing comma, as in "A,B,". An empty list leaves
				// custidlist and the text unchanged.
				for(int i=0;i<custData.size();i++){
					Customer c=custData.get(i);
					sb.append("^"+c.getCustid());
					sb2.append(c.getCustname()+",");
				}
				if(sb.length()!=0){
					custidlist= sb.toString()+"^";
					houseTxt.setText(sb2.toString());
					Log.v("info","custidlist="+custidlist);
				}
				break;
			//供应商多选ID
			case 32:
				// "prov" holds the ID list sent as providlist, and "prov2" the names shown.
				providlist = data.getStringExtra("prov");
                String provname =data.getStringExtra("prov2");
                tv_prov.setText(provname);
				Log.v("info","providlist="+providlist);
				break;
			case 36:
				// "store" holds the ID list and "store2" the display names; both share houseTxt
				// with the customer choice.
				houseidlist = data.getStringExtra("store");
				String housename =data.getStringExtra("store2");
				houseTxt.setText(housename);
				Log.v("info","houseidlist="+houseidlist);
				break;
			case 37:
				brandidlist = data.getStringExtra("brand");
				String brandname =data.getStringExtra("brand2");
				brandTxt.setText(brandname);
				Log.v("info","brandidlist="+brandidlist);
				break;
			case 1:
				// A picked ware sets flag to 2, so the query sends wareid unless the text is
				// edited first.
				WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
				wareno = warecode.getWareno();
				wareid = warecode.getWareId();
				warenoTxt.setText(wareno);
				flag = 2;
			break;

			default:
				break;
		}
	}

	////////////注册监听
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandid = brand.getBrandId();
				brandname = brand.getBrandName();
				brandTxt.setText(brandname);
			} else if (action.equals("action_modiWareType")) {
				WareType waretype = (WareType) intent.getSerializableExtra("wareType");
				String fullname=intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typename= waretype.getTypeName();
				// The text shows the full type path from "fullname", while typeid and typename
				// come from the WareType object.
				typeTxt.setText(fullname);
			}
		}
	};

	// 注册监听
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
			filter.addAction("action_modibrandName");
			filter.addAction("action_modiWareType");
		// Only the two actions above reach the receiver, so action is one of them in onReceive.
		registerReceiver(MReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MReceiver);
	}

	private void Alert(final String str) {
		// Posting through runOnUiThread lets Alert show its toast even when called off the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CustJxchzActivity.this, str, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * A DatePickerDialog that retitles dialog4 with the year plus "年" whenever the date changes;
	 * it relies on dialog4 already being assigned.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {
		public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			dialog4.setTitle(year + "年");
		}
	}
}
