/*
 * Collects the filters for an inventory in/out summary query (date range, store, item number,
 * brand, type, season, year, location, region, grouping mode) and opens JxchzlActivity with them
 * as a JSON string. Picker screens are all started with request code 1 and answer through result
 * codes handled in onActivityResult. The single brand and type pickers answer through broadcasts
 * caught by MReceiver instead. The query button reads every field, builds the JSON and a group-by
 * column list from the chosen summary mode, and saves that mode under the preference file "JXCHZ"
 * so the next launch restores it. onCreate must call initView before setListener and datelistener,
 * since both use the views it looks up.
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
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views register this activity itself as their click listener in setListener, so every tap arrives
 * in onClick and is told apart by view id.
 */
public class JxchzActivity extends BaseActivity {
	private TextView startTimeTxt;
	private TextView endTimeTxt;
	private TextView summerywayTxt;
	private TextView title;
	private TextView tv_prov;
	private ImageButton backBtn;
	private ImageButton warenoBtn;
	private Button selectBtn;
	private Button clearBtn;
	private EditText houseTxt; // 实体店铺
	private EditText warenoTxt; // 货号
	private EditText brandTxt; // 品牌
	private EditText typeTxt; // 商品类型
	private EditText seasonTxt; // 季节
	private EditText prodyearTxt; // 年份
	private EditText wareNameTxt; // 商品名称
	private EditText et_locale; // 货位
	private ImageButton ibtn_season;

	/**
	 * Each calendar holds the last date picked in its dialog, so reopening that picker starts from
	 * the previous choice; Clear resets all three to now.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private Calendar calendar3 = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener dateListener; // 开始日期
	private DatePickerDialog.OnDateSetListener dateListener2; // 截止日期
	private DatePickerDialog.OnDateSetListener dateListener3; // 商品年份
	private Intent intent;
	private SharedPreferences sp;


	private String startTime;
	private String endTime;
	private String housename;
	private String houseid;
	private String wareno;
	private String wareid;
	private String brandname;
	private String brandid;
	private String typename;
	private String typeid;
	private String seasonName; // 季节
	private String prodyear; // 年份

	/* 区域 */
	private String providlist;

	/* 实体店铺 */
	private String houseidlist;

	/* 品牌 */
	private String brandidlist;

	/**
	 * summaryway is the label shown, summarywayNumber the committed index 0..2 into
	 * summarywayArray that picks grouplist, and summarywayNumber2 the pending choice inside the
	 * dialog, copied over only on OK so Cancel leaves the committed index unchanged.
	 */
	private String summaryway; // 汇总方式
	private int summarywayNumber; // 汇总方式对应下标
	private int summarywayNumber2; // 汇总方式选择框对应下标
	/**
	 * Sent to the result screen as "tag" and incremented after each query, so the first query
	 * sends 1, the second 2, and so on.
	 */
	private int tag = 1;
	/**
	 * Set to 2 only when the item picker returns (result code 1); the query then sends wareid
	 * instead of the typed wareno.
	 */
	private int flag = 1; // 1：货号；2：商品编号wareid
	
	/**
	 * Order must match the indices 0, 1, 2 tested when building grouplist and stored under HZFS.
	 */
	private String[] summarywayArray = {"商品","商品,颜色","商品,颜色,尺码"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jxchz);
		// The form opens with several EditText fields; this keeps the keyboard hidden until the
		// user taps one.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();
		datelistener();
		registerBroadcast();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		// The caller can set the title through the "progname" extra; without it the default title
		// is used.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("进销存汇总帐");
		}

		// Both dates start as today in yyyy-MM-dd, the same layout the date listeners write, so
		// the query always sends dates in this form.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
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
		wareNameTxt = (EditText) findViewById(R.id.et_warename);
		prodyearTxt = (EditText) findViewById(R.id.et_prodyear);
		et_locale = (EditText) findViewById(R.id.et_cxkczy_locale);
		tv_prov = (TextView) findViewById(R.id.tv_provid);

		sp = getSharedPreferences("JXCHZ", Context.MODE_PRIVATE);
		// Index and label are stored separately under HZFS and HZFS2 and must be saved together to
		// stay in step.
		summarywayNumber = sp.getInt("HZFS", 0); //  0：商品；  1：商品,颜色；   2：商品,颜色,尺码
		summaryway = sp.getString("HZFS2", "商品");

		summerywayTxt.setText(summaryway);
		
		// For level ids 1, 2 and 9 the store is preset to the user's own house; setting
		// houseidlist as well makes the query filter on it and the house picker open with it
		// selected.
		if (!TextUtils.isEmpty(MainActivity.levelid)) {
			String levelid = MainActivity.levelid;
			if (levelid.equals("1") || levelid.equals("2") || levelid.equals("9")) {
				houseid = MainActivity.houseid;
				houseidlist = MainActivity.houseid;
				houseTxt.setText(MainActivity.housename);
			}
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
		case R.id.img_common_back_other:
			getSharedPreferences("JXCHZL", Context.MODE_PRIVATE).edit().clear().commit();
			onBackPressed();
			break;
		case R.id.tv_startTime: {
			// The dialog opens on the date held in calendar, which is today until dateListener
			// stores a pick.
			DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
			break;
		case R.id.tv_overTime: {
			DatePickerDialog dialog2 = new DatePickerDialog(this,
					dateListener2, calendar2.get(Calendar.YEAR),
					calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			dialog2.show();
		}
			break;
		case R.id.tv_summaryway: { // 汇总方式
			
			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(
					JxchzActivity.this, android.R.layout.select_dialog_singlechoice, summarywayArray);

			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			// Seeds the pending values from the committed ones, so pressing OK without tapping a
			// row keeps the current mode.
			summarywayNumber2 = summarywayNumber;
			summaryway = summerywayTxt.getText().toString().trim();
			// The committed index preselects the row; tapping a row only changes the pending label
			// and index.
			builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							summaryway = summaryAdapter.getItem(item)
									.toString();
							summarywayNumber2 = item;
						}
					});

			// Not cancelable, so the dialog closes only through its two buttons.
			builder2.setCancelable(false);
			builder2.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							summarywayNumber = summarywayNumber2;
							summerywayTxt.setText(summaryway);
						}
					});
			builder2.setNegativeButton("取消", null);
			builder2.create().show();
			break;

		}
		case R.id.imgBtn_wareno: {
			intent = new Intent();
			intent.setClass(JxchzActivity.this, WarecodeHelpActivity.class);
			intent.putExtra("wareno", warenoTxt.getText().toString());
			// Every helper screen is started with request code 1; onActivityResult tells them
			// apart by result code instead.
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.et_brand: {
			intent = new Intent(JxchzActivity.this,
					BrandHelpMultiChoiceActivity.class); // 多选
			// Passes the current id list so the picker can show earlier selections; it is null on
			// first open or after Clear.
			intent.putExtra("brandidlist", brandidlist);
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.et_type: {
			intent = new Intent();
			intent.setClass(JxchzActivity.this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.imgBtn_season: {
			String[] seasonList = getResources().getStringArray(R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
					JxchzActivity.this, android.R.layout.select_dialog_singlechoice, seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Seeded from the field so pressing OK without choosing writes the same text back.
			seasonName = seasonTxt.getText().toString();
			// -1表示默认不选中任何一项
			builder.setSingleChoiceItems(seasonAdapter, -1,
					new DialogInterface.OnClickListener() {
						@Override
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
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			break;
		}
		case R.id.et_prodyear:
			// A full date dialog is shown and then narrowed to a year picker; the spinners are
			// hidden only after show, once the dialog's view tree exists.
			dialog4 = new DatePickerDialog(this, dateListener3,
					calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH),
					calendar3.get(Calendar.DAY_OF_MONTH));
			dialog4.show();

			// 只保留年份选择，隐藏月和日
			DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());
			if (dp != null) {
				// Looks the spinners up by the platform ids "month" and "day"; when a view is not
				// found the null check leaves it visible.
				View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}
			if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null) {
				View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}
			break;
		case R.id.et_house:
		case R.id.imgBtn_house: {
			intent = new Intent(this, HouseHelpMultiChoiceActivity.class); // 多选
			intent.putExtra("houseidlist", houseidlist); // houseidlist已选过的id
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.tv_provid: {
			intent = new Intent();
			intent.setClass(JxchzActivity.this, ProvHelpMultiChoiceActivity.class);
			intent.putExtra("providlist", providlist);
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.Btn_select_rank: {
			// All filters are read fresh from the views at query time, so text typed by hand is
			// picked up as well as picker results.
			summaryway = summerywayTxt.getText().toString().trim();
			startTime = startTimeTxt.getText().toString().trim();
			endTime = endTimeTxt.getText().toString().trim();

			housename = houseTxt.getText().toString().trim();
			// If an item number chosen from the picker was then edited by hand, the stored wareid
			// no longer matches it, so the typed wareno is sent instead; e.g. picking A001 sets
			// flag 2, editing it to A002 resets flag to 1.
			if (flag == 2 && !warenoTxt.getText().toString().trim().equals(wareno)) flag = 1;
			wareno = warenoTxt.getText().toString().trim();
			brandname = brandTxt.getText().toString().trim();
			typename = typeTxt.getText().toString().trim();
			seasonName = seasonTxt.getText().toString().trim();
			prodyear = prodyearTxt.getText().toString().trim();
			String wareName = wareNameTxt.getText().toString().trim(); 
			// All spaces are removed, so a location typed as "A 01" is sent as "A01".
			String locale = et_locale.getText().toString().trim().replace(" ", ""); // 货位
			String provname = tv_prov.getText().toString(); // 地区

			if (summaryway == null) {
				Alert("汇总方式不能为空");
				break;
			}
			
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("mindate", startTime);
				jsonObject.put("maxdate", endTime);
			
				// Optional filters are added only when non-empty; a missing key means no filter on
				// that field. The id lists come from the pickers, not from the text shown.
				if (!TextUtils.isEmpty(houseidlist)) {
					jsonObject.put("houseidlist", houseidlist);
				}
				if (!TextUtils.isEmpty(brandidlist)) {
					jsonObject.put("brandidlist", brandidlist);
				}
				// Exactly one of wareno or wareid is sent, chosen by flag.
				if (!TextUtils.isEmpty(wareno)) {
					if (flag == 1) {
						jsonObject.put("wareno", wareno);
					} else if (flag == 2) {
						jsonObject.put("wareid", wareid);
					}
				}

				// The test is on the region label while the value sent is the id list returned
				// with it by the region picker.
				if (!TextUtils.isEmpty(provname)) {
					jsonObject.put("providlist", providlist);
				}
				if (!TextUtils.isEmpty(wareName)) {
					jsonObject.put("warename", wareName);
				}
				// brandid and typeid are set only by MReceiver; they are sent whenever the brand
				// or type text is non-empty.
				if (!TextUtils.isEmpty(brandname)) {
					jsonObject.put("brandid", brandid);
				}
				if (!TextUtils.isEmpty(typename)) {
					jsonObject.put("typeid", typeid);
				}
				if (!TextUtils.isEmpty(seasonName)) {
					jsonObject.put("seasonname", seasonName);
				}
				if (!TextUtils.isEmpty(prodyear)) {
					jsonObject.put("prodyear", prodyear);
				}
				if (!TextUtils.isEmpty(locale)) {
					jsonObject.put("locale", locale);
				}

				intent = new Intent();
				intent.setClass(JxchzActivity.this, JxchzlActivity.class);
				intent.putExtra("tag", tag);
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("json", jsonObject.toString());
				// Each mode widens the group-by list: 1 adds color columns and 2 adds color and
				// size columns before retailsale. An index outside 0..2 leaves grouplist unset.
				if (summarywayNumber == 0) {
					intent.putExtra("grouplist", "a.wareid,b.wareno,b.warename,b.retailsale");
				} else if (summarywayNumber == 1) {
					intent.putExtra("grouplist", "a.wareid,b.wareno,b.warename,a.colorid,c.colorname,b.retailsale");
				} else if (summarywayNumber == 2) {
					intent.putExtra("grouplist",
					"a.wareid,b.wareno,b.warename,a.colorid,c.colorname,a.sizeid,d.sizeno,d.sizename,b.retailsale");
				}

				// The mode is saved only once the JSON has been built, so the next launch restores
				// the mode of the last query.
				sp = getSharedPreferences("JXCHZ", Context.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				et.commit();

				startActivityForResult(intent, 1);
				// After each launch tag moves on and flag returns to 1, so the next query sends
				// the typed wareno unless an item is picked again.
				tag++;
				flag = 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

		case R.id.Btn_clear_rank: {
			// Clears the JXCHZ preferences, so the next launch also starts at mode 0.
			sp.edit().clear().commit();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			// Fresh calendars make the date dialogs reopen on today.
			calendar = Calendar.getInstance();
			calendar2 = Calendar.getInstance();
			calendar3 = Calendar.getInstance();
			startTimeTxt.setText(str);
			endTimeTxt.setText(str);
			summarywayNumber = 0;
			summaryway = "商品";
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
			// Nulling the id lists removes those filters from the next query and makes the pickers
			// open with nothing selected.
			providlist = null;
			brandidlist = null;
			houseidlist = null;
			break;
		}
		}

	}

	/******************* 日期选择 **********************/
	private DatePickerDialog dialog4;

	/**
	 * Date dialog subclass that sets dialog4's title to the chosen year followed by 年 each time
	 * the date changes.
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

	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// The picker's month is zero-based, so 1 is added and both parts are zero-padded:
				// month index 2 and day 5 give "-03-05".
				startTimeTxt.setText(year
						+ "-"
						+ (mounth + 1 > 9 ? mounth + 1 : "0" + (mounth + 1))
						+ "-" + (day > 9 ? day : "0" + day));
				// Stored so the start dialog reopens on the date just picked.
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
						+ (mounth + 1 > 9 ? mounth + 1 : "0" + (mounth + 1))
						+ "-" + (day > 9 ? day : "0" + day));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		dateListener3 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// Only the year is kept; the month and day from the picker are ignored.
				prodyearTxt.setText("" + year);
				calendar3.set(Calendar.YEAR, year);
			}
		};
	}

	// 递归查找视图中的DatePicker
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search that returns the first DatePicker found under the group, or null when
		// the group is null or holds none.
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

		// Switches on resultCode because all launches share request code 1; data is read without a
		// null check for the handled codes, and any other code, including the platform's cancel
		// and OK values 0 and -1, changes nothing.
		switch (resultCode) {
		case 1: {
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt.setText(wareno);
			// Marks the item number as picked, so the next query sends this wareid.
			flag = 2;
			break;
		}
		case 4: {
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			houseid = store.getHouseid();
			housename = store.getHousename();
			houseTxt.setText(housename);
			break;
		}

		// 区域
		case 32: {
			// "prov" carries the region ids sent in the query, "prov2" the names shown in the
			// field.
			providlist = data.getStringExtra("prov");
			String provname = data.getStringExtra("prov2");
			tv_prov.setText(provname);
			Log.v("info", "providlist="+providlist);
			break;
		}

		// 实体店铺
		case 36: {
			// Replaces any store preset by initView with the picked id list; "store2" holds the
			// names shown.
			houseidlist = data.getStringExtra("store");
			String housename = data.getStringExtra("store2");
			houseTxt.setText(housename);
			Log.v("info", "houseidlist="+houseidlist);
			break;
		}

		// 品牌
		case 37: {
			brandidlist = data.getStringExtra("brand");
			String brandname = data.getStringExtra("brand2");
			brandTxt.setText(brandname);
			Log.v("info", "brandidlist="+brandidlist);
			break;
		}
		}
	}

	/**
	 * The single brand and type pickers answer through these broadcasts; they set brandid and
	 * typeid, which the query sends when the matching text is non-empty.
	 */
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
				String fullname = intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typename = waretype.getTypeName();
				typeTxt.setText(fullname);
			}
		}
	};

	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		// Registered from onCreate and unregistered in onDestroy, so the receiver lives exactly as
		// long as this activity.
		registerReceiver(MReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MReceiver);
	}


	/**
	 * Posts the toast through runOnUiThread so Alert can be called from any thread.
	 */
	private void Alert(final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(JxchzActivity.this, str, Toast.LENGTH_LONG).show();
			}
		});
	}
}
