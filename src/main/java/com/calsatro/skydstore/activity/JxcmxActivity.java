/*
 * Collects filter criteria for a stock movement detail ledger and hands them, as one JSON string,
 * to JxcmxlActivity. Most fields are filled by help screens. Every one of them is started with
 * request code 1, and onActivityResult tells their answers apart by result code. Brand and type
 * arrive instead through a broadcast receiver that is registered in onCreate and unregistered in
 * onDestroy. The ware number can also be filled by a barcode scan, or looked up when its box loses
 * focus. Both lookups run off the main thread and write the shared wareid field. The flag field
 * decides whether the query later sends the typed wareno or that wareid.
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
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to setOnClickListener and addTextChangedListener, so every click on the form goes
 * through onClick and every ware number edit reaches onTextChanged.
 */
public class JxcmxActivity extends BaseActivity {
	private TextView title;

	// 仓库
	private EditText houseTxt;
	/**
	 * Only houseidlist goes into the query. houseid is set only for users whose level is 1, 2 or
	 * 9, and housename is read again from the text box when the query is built.
	 */
	private String housename, houseid, houseidlist;
	// 起始时间
	private TextView startTimeTxt;
	private String startTime;
	// 结束时间
	private TextView endTimeTxt;
	private String endTime;
	// 商品货号
	private EditText warenoTxt;
	private String wareno;
	/**
	 * Set by the ware help screen (result 1), by a barcode lookup or by the focus-loss lookup, but
	 * sent in the query only while flag is 2.
	 */
	private String wareid;
	// 品牌
	private EditText brandTxt;
	/**
	 * brandidlist comes from the multi-choice screen (result 37) and is sent as "brandidlist".
	 * brandid comes from the brand broadcast and is sent as "brandid" whenever the brand box has
	 * text.
	 */
	private String brandid, brandname, brandidlist;
	// 类型
	private EditText typeTxt;
	private String typeid, typename;
	// 季节
	private EditText seasonTxt;
	private String seasonName;
	// 年份
	private EditText prodyearTxt;
	private String prodyear;
	// 商品名称
	private EditText wareNameTxt;
	// 颜色
	private TextView colorTxt;
	private String colorId;
	// 尺码
	private TextView sizeTxt;
	private String sizeId;
	// 供应商
	private TextView providTxt;
	private String provid;

	// 返回按钮
	private ImageButton backBtn;
	// 货号帮助按钮
	private ImageButton warenoBtn;
	// 季节帮助按钮
	private ImageButton seasonBtn;
	// 扫码按钮
	private ImageButton ibtn_scan;
	// 统计按钮
	private Button selectBtn;
	// 重置按钮
	private Button clearBtn;

	/**
	 * Each calendar keeps the last date picked in its picker, so the picker reopens on that date.
	 * The reset button replaces all three with the current time.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private Calendar calendar3 = Calendar.getInstance();

	private DatePickerDialog.OnDateSetListener dateListener;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private DatePickerDialog.OnDateSetListener dateListener3;

	private Intent intent;

	/**
	 * Passed to the result screen with each query, then incremented, so the first query carries 1,
	 * the second 2, and so on.
	 */
	private int tag = 1;
	/**
	 * 1 means the query sends the typed text as "wareno", and 2 means it sends the wareid chosen
	 * in the ware help screen. Any edit of the ware number box sets it back to 1.
	 */
	private int flag = 1;
	/** 进度条 */
	private Dialog dialog;
	/**
	 * Kept in a field so that CustomerDatePickerDialog can set its title.
	 */
	private DatePickerDialog dialog4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jxcmx);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Views must be looked up before setListener attaches handlers to them. The receiver
		// registered here is removed in onDestroy.
		initView();
		setListener();
		registerBroadcast();
		datelistener();
	}

	private void initView() {

		title = (TextView) findViewById(R.id.tv_common_title_other);
		// The caller may supply a screen title through the "progname" extra; if it is missing or
		// empty, the default title is shown.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("进销存明细帐");
		}

		// Both dates start as today, in the same yyyy-MM-dd form that the date listeners write, so
		// the query always carries a mindate and a maxdate.
		String pattern = "yyyy-MM-dd";
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
		startTimeTxt.setText(df.format(new Date()));
		endTimeTxt = (TextView) findViewById(R.id.tv_overTime);
		endTimeTxt.setText(df.format(new Date()));
		colorTxt = (TextView) findViewById(R.id.et_color);
		sizeTxt = (TextView) findViewById(R.id.et_size);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
		seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);

		selectBtn = (Button) findViewById(R.id.Btn_select_rank);
		clearBtn = (Button) findViewById(R.id.Btn_clear_rank);

		houseTxt = (EditText) findViewById(R.id.et_house);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		typeTxt = (EditText) findViewById(R.id.et_type);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (EditText) findViewById(R.id.et_prodyear);
		wareNameTxt = (EditText) findViewById(R.id.et_warename);
		providTxt = (TextView) findViewById(R.id.tv_provid);
		ibtn_scan = (ImageButton) findViewById(R.id.ibtn_scan);

		// levelid is read from a static field of MainActivity. For levels 1, 2 and 9 the house
		// list starts as the user's own house, and the reset button empties it again.
		if (!TextUtils.isEmpty(MainActivity.levelid)) {
			String levelid = MainActivity.levelid;
			// 级别为1、2、9的用户默认显示其所属仓库
			if (levelid.equals("1") || levelid.equals("2")
					|| levelid.equals("9")) {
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
		seasonBtn.setOnClickListener(this);
		prodyearTxt.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		colorTxt.setOnClickListener(this);
		sizeTxt.setOnClickListener(this);
		providTxt.setOnClickListener(this);
		warenoTxt.addTextChangedListener(this);
		ibtn_scan.setOnClickListener(this);
		// 货号输入框焦点变化事件
		warenoTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When a non-empty ware number loses focus, it is copied to the field and
				// FocusChangeTask is started to find its wareid. flag is not changed here, so
				// after typing, the query still sends the typed wareno.
				if (!hasFocus) { // 失去焦点

					String wareno = warenoTxt.getText().toString();
					if (!TextUtils.isEmpty(wareno)) {
						JxcmxActivity.this.wareno = wareno;
						new FocusChangeTask().execute();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each date picker opens on the date last set through it, or on today.
		case R.id.tv_startTime:
			new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.tv_overTime:
			new DatePickerDialog(this, dateListener2, calendar2
					.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2
					.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.imgBtn_wareno:
			intent = new Intent();
			intent.setClass(this, WarecodeHelpActivity.class);
			intent.putExtra("wareno", warenoTxt.getText().toString());
			startActivityForResult(intent, 1);
			break;
		// The current brand id list is passed so that the multi-choice screen can show it; its
		// answer comes back with result code 37.
		case R.id.et_brand:
			intent = new Intent(this, BrandHelpMultiChoiceActivity.class);
			intent.putExtra("brandidlist", brandidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_type:
			intent = new Intent();
			intent.setClass(this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgBtn_season:
			final String[] seasonList = getResources().getStringArray(
					R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Starts from the text already in the box, so pressing OK without choosing keeps the
			// current season. No item is preselected (-1), and Cancel leaves the box unchanged.
			seasonName = seasonTxt.getText().toString();
			builder.setSingleChoiceItems(seasonAdapter, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							seasonName = seasonAdapter.getItem(item)
									.toString();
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
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.et_prodyear:
			// The same picker dialog is used for the year: dateListener3 stores only the year, and
			// the month and day columns are hidden after show().
			dialog4 = new DatePickerDialog(this, dateListener3, calendar3
					.get(Calendar.YEAR), calendar3.get(Calendar.MONTH),
					calendar3.get(Calendar.DAY_OF_MONTH));
			dialog4.show();
			// The picker's views exist only once show() has run, so it is looked up afterwards.
			// Its month and day columns are found by the platform's ids and hidden, and only the
			// year is kept by dateListener3.
			DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow()
					.getDecorView());
			if (dp != null) {
				View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}
			// The second lookup walks the same decor view again, so the day column is hidden only
			// when a DatePicker was found there.
			if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null) {
				View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}
			break;
		case R.id.Btn_select_rank:
			// 交易开始时间
			startTime = startTimeTxt.getText().toString().trim();
			// 交易结束时间
			endTime = endTimeTxt.getText().toString().trim();
			// 仓库
			housename = houseTxt.getText().toString().trim();
			// 货号
			wareno = warenoTxt.getText().toString().trim();
			// 品牌
			brandname = brandTxt.getText().toString().trim();
			// 类型
			typename = typeTxt.getText().toString().trim();
			// 季节
			seasonName = seasonTxt.getText().toString().trim();
			// 年份
			prodyear = prodyearTxt.getText().toString().trim();
			// 名称
			String wareName = wareNameTxt.getText().toString().trim();
			// 颜色
			String colorName = colorTxt.getText().toString().trim();
			// 尺码
			String sizeName = sizeTxt.getText().toString().trim();
			// mindate, maxdate and cxfs 0 are always sent. Each other key is added only when its
			// source is non-empty, and most id keys are gated on the text shown in their box
			// rather than on the id itself.
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("mindate", startTime);
				jsonObject.put("maxdate", endTime);
				jsonObject.put("cxfs", 0);
				if (!TextUtils.isEmpty(houseidlist))
					jsonObject.put("houseidlist", houseidlist);
				if (!TextUtils.isEmpty(brandidlist))
					jsonObject.put("brandidlist", brandidlist);
				// For example, typing A100 leaves flag at 1 and sends "wareno":"A100". Picking a
				// ware in the help screen sets flag to 2 and sends its "wareid" instead.
				if (!TextUtils.isEmpty(wareno)) {
					if (flag == 1) {
						jsonObject.put("wareno", wareno);
					} else if (flag == 2) {
						jsonObject.put("wareid", wareid);
					}
				}
				if (!TextUtils.isEmpty(provid))
					jsonObject.put("provid", provid);
				if (!TextUtils.isEmpty(wareName))
					jsonObject.put("warename", wareName);
				// brandid is set only by the brand broadcast; a brand list chosen through result
				// 37 travels separately as brandidlist.
				if (!TextUtils.isEmpty(brandname))
					jsonObject.put("brandid", brandid);
				if (!TextUtils.isEmpty(typename))
					jsonObject.put("typeid", typeid);
				if (!TextUtils.isEmpty(seasonName))
					jsonObject.put("seasonname", seasonName);
				if (!TextUtils.isEmpty(prodyear))
					jsonObject.put("prodyear", prodyear);
				if (!TextUtils.isEmpty(colorName))
					jsonObject.put("colorid", colorId);
				if (!TextUtils.isEmpty(sizeName))
					jsonObject.put("sizeid", sizeId);

				// The result screen is also started with request code 1, so any result code it
				// returns goes through the same switch in onActivityResult.
				intent = new Intent();
				intent.setClass(this, JxcmxlActivity.class);
				intent.putExtra("tag", tag);
				intent.putExtra("json", jsonObject.toString());// 将查询条件传到下一个页面
				startActivityForResult(intent, 1);
				// The counter is advanced only after the screen has been started; if building the
				// JSON throws, neither happens.
				tag = tag + 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Emptying the boxes is enough for the ids gated on text, such as brandid, typeid,
		// colorId, sizeId and wareid. provid, houseidlist and brandidlist are gated on their own
		// values, so they are set to null.
		case R.id.Btn_clear_rank:
			String pattern = "yyyy-MM-dd";
			SimpleDateFormat df = new SimpleDateFormat(pattern);
			String str = df.format(new Date());
			// 重置时间
			calendar = Calendar.getInstance();
			// All three pickers will reopen on the current date.
			calendar2 = Calendar.getInstance();
			calendar3 = Calendar.getInstance();
			startTimeTxt.setText(str);
			endTimeTxt.setText(str);
			houseTxt.setText("");
			warenoTxt.setText("");
			wareNameTxt.setText("");
			colorTxt.setText("");
			sizeTxt.setText("");
			brandTxt.setText("");
			typeTxt.setText("");
			seasonTxt.setText("");
			prodyearTxt.setText("");
			providTxt.setText("");
			provid = null;
			houseidlist = null;
			brandidlist = null;
			flag = 1;
			break;
		// The house help screen gets the current id list for preselection and answers with result
		// code 36.
		case R.id.et_house:
		case R.id.imgBtn_house:
			intent = new Intent(this, HouseHelpMultiChoiceActivity.class);
			intent.putExtra("houseidlist", houseidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_provid:
			intent = new Intent();
			intent.setClass(this, ProvideHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.ibtn_scan:
			intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			startActivityForResult(intent, 1);
			break;
		// Color and size help screens are both started with isVisible set to false, and they
		// answer with result codes 2 and 3.
		case R.id.et_color:
			intent = new Intent(this, ColorHelpActivity.class);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_size:
			intent = new Intent(this, SizeHelpActivity.class);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_back_other:
			// The "JXCMX" preferences are cleared before leaving this screen.
			SharedPreferences sp = getSharedPreferences("JXCMX", MODE_PRIVATE);
			sp.edit().clear().commit();
			onBackPressed();
			break;
		}
	}

	/**
	 * This also runs for setText calls made by the code, including those in onActivityResult and
	 * in the barcode lookup.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		flag = 1;
	}

	private void datelistener() {
		// 交易开始日期
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// The picker's month is zero-based, so 1 is added, and a 0 is put in front of
				// values below 10. For example, month index 2 and day 5 give -03-05.
				startTimeTxt.setText(year
						+ "-"
						+ (mounth + 1 > 9 ? (mounth + 1) : "0"
								+ (mounth + 1))
						+ "-"
						+ (day > 9 ? day : "0" + day)
						+ "");
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		// 交易结束日期
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				endTimeTxt.setText(year
						+ "-"
						+ (mounth + 1 > 9 ? (mounth + 1) : "0"
								+ (mounth + 1))
						+ "-"
						+ (day > 9 ? day : "0" + day)
						+ "");
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		// 年份
		dateListener3 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Only the year is kept; the month and day from the picker are ignored.
				prodyearTxt.setText(year + "");
				calendar3.set(Calendar.YEAR, year);
			}

		};
	}

	/**
	 * Searches depth-first through the children and returns the first DatePicker found. It returns
	 * null if the group is null or holds no DatePicker.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every screen is started with request code 1, so results are told apart by result code:
		// RESULT_OK from the scanner, 1 ware, 2 colour, 3 size, 32 supplier, 36 house list, 37
		// brand list. Type and single brand arrive by broadcast instead.
		switch (resultCode) {
		case RESULT_OK:
			/** 条码扫描返回结果 */
			String code = data.getStringExtra("code");
			// The scanner's code extra is handed to a background lookup, which fills the ware
			// number box when exactly one match is found.
			getWareInfoBarcode(code);
			break;
		case 1:
			// 商品信息
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			// setText fires onTextChanged, which sets flag to 1. flag is set to 2 only after that,
			// so these two lines must stay in this order or the chosen wareid would not be sent.
			warenoTxt.setText(wareno);
			flag = 2;
			break;
		case 2:
			// 颜色
			Color color = (Color) data.getSerializableExtra("color");
			colorId = color.getColorId();
			colorTxt.setText(color.getColorName());
			break;
		case 3:
			// 尺码
			Size size = (Size) data.getSerializableExtra("size");
			sizeId = size.getSizeId();
			sizeTxt.setText(size.getSizeName());
			break;
		case 32:
			// 供应商帮助界面返回--显示到界面上
			Provide prov = (Provide) data.getSerializableExtra("provide");
			String provname = prov.getProvname();
			provid = prov.getProvid();
			providTxt.setText(provname);
			break;
		case 36:
			// 仓库
			houseidlist = data.getStringExtra("store");
			String housename = data.getStringExtra("store2");
			houseTxt.setText(housename);
			break;
		case 37:
			// 品牌
			brandidlist = data.getStringExtra("brand");
			String brandname = data.getStringExtra("brand2");
			brandTxt.setText(brandname);
			Log.v("info", "brandidlist=" + brandidlist);
			break;
		}
	}

	/**
	 * Called once from onCreate; onDestroy unregisters the same receiver, so the two calls must
	 * stay paired.
	 */
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		this.registerReceiver(this.MReceiver, filter);
	}

	/**
	 * A receiver registered this way runs on the main thread, so it can update the text boxes
	 * directly. The brand broadcast fills brandid and the brand box; the type broadcast fills
	 * typeid and shows the full type name.
	 */
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_modibrandName")) {// 若是关于品牌类修改的广播
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				// 保存品牌类的信息
				brandid = brand.getBrandId();
				brandname = brand.getBrandName();
				brandTxt.setText(brandname);
			} else if (action.equals("action_modiWareType")) {// 若是关于商品分类修改的广播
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
		super.onDestroy();
		unregisterReceiver(MReceiver);
	}

	/**
	 * Runs the lookup on a new thread and sends all dialog, toast and view work to the UI thread.
	 * Success requires a total of exactly 1. The finally block always dismisses the loading
	 * dialog, whether the lookup fails or succeeds.
	 */
	private void getWareInfoBarcode(final String barcode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				String url = "getwarebarcodebyno";
				try {
					String jsonString;
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("barcode", barcode);
					jsonObject.put("fieldlist", "a.wareid,b.wareno");
					// The result column names are read back in upper case, WAREID and WARENO.
					jsonString = HttpUtils.doPost(url, jsonObject, 0);
					JSONObject json = new JSONObject(jsonString);
					/** 系统错误 */
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(JxcmxActivity.this, "", "", syserror);
							}
						});
					}
					/** 查询到条码信息 */
					else if (json.getInt("total") == 1) {
						JSONObject obj = json.getJSONArray("rows").getJSONObject(0);
						wareid = obj.getString("WAREID");
						final String wareno = obj.getString("WARENO");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Setting the text fires onTextChanged, which resets flag to 1, so
								// a scanned ware is sent by its wareno.
								warenoTxt.setText(wareno);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "无此条码记录", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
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

	/**
	 * Creates the loading dialog once and keeps it in the dialog field, then shows it again on
	 * later calls if it is hidden.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(JxcmxActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/** 商品货号输入框焦点变化事件异步任务 */
	private class FocusChangeTask extends AsyncTask<String, List<String>, String> {
		/**
		 * Reads the wareno field at the moment it runs. Unlike the barcode lookup, it accepts any
		 * total of 1 or more and takes the first row. It writes only wareid and leaves flag as it
		 * is.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				String jsonString;
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("wareno", wareno);
				jsonObject.put("fieldlist", "a.wareid");
				jsonString = HttpUtils.doPost("getwarecodebyno", jsonObject, 0);
				JSONObject json = new JSONObject(jsonString);
				/** 系统错误 */
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(JxcmxActivity.this, "", "", syserror);
						}
					});
					/** 查询到货号信息 */
				} else if (json.getInt("total") >= 1) {
					JSONObject obj = json.getJSONArray("rows").getJSONObject(0);
					wareid = obj.getString("WAREID");
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "无此商品货号记录", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * Each time the date changes, it sets the title of the dialog held in dialog4 to the year
	 * followed by 年, not the title of this instance.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {
		public CustomerDatePickerDialog(Context context, OnDateSetListener callBack,
                                        int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			dialog4.setTitle(year + "年");
		}
	}

}
