/*
 * Collects the filters for a summary query: a date range, a dchouse and a drhouse, a ware code,
 * brand, type, season and production year, plus a grouping, a sort column and a direction. It
 * packs them into a JSON string and starts CxzthzzlActivity with it. onClick is the single
 * dispatcher: it opens date pickers and choice dialogs in place, and it starts helper screens with
 * request code 1. Their picks come back through onActivityResult, told apart by result code, while
 * a ware type arrives instead through the action_modiWareType broadcast. Picked ids live in fields
 * and their names in the text boxes, and the grouping, sort column and direction are saved to the
 * CXZTHZ preferences on each query and read back by initView.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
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

public class CxzthzzActivity extends BaseActivity{
	private ImageButton backBtn,warenoBtn,seasonBtn;
	private TextView title,startTimeTxt,endTimeTxt,summerywayTxt;
	private EditText drhouseTxt,dchouseTxt,warenoTxt,brandTxt,typeTxt,seasonTxt,prodyearTxt,sortTxt;
	private RadioButton desRbt,aseRbt;
	private Button selectBtn,clearBtn;
	/**
	 * One listener each for the start date, end date and production year pickers, built by
	 * datelistener and handed to the dialogs in onClick.
	 */
	private DatePickerDialog.OnDateSetListener dateListener,dateListener2,dateListener3;
	/**
	 * Kept as a field so CustomerDatePickerDialog.onDateChanged can retitle it.
	 */
	private DatePickerDialog dialog4;
	private Calendar calendar = Calendar.getInstance();// 将calendar实例化
	private Calendar calendar2 = Calendar.getInstance();// 将calendar实例化
	private Calendar calendar3 = Calendar.getInstance();// 将calendar实例化
	/**
	 * accid is passed to the house helper screen as the accid extra.
	 */
	private String accid="1",epid = "1";
	/**
	 * Ids returned by the pickers; each is sent in the query only when its matching text box is
	 * non-empty, so emptying the box is enough to leave it out.
	 */
	private String typeid,drhouseid,dchouseid,wareid;
	private Intent intent;
	private String brandidlist,sortway,summaryway,sortType,
	startTime,endTime,wareno,typename,brandname,drhousename,
	dchousename,prodyear,seasonName;
	/**
	 * sortNumber and summarywayNumber are the committed list indexes (defaults 1 and 0, the 数量 and
	 * 商品 entries of the dialog arrays); the ...2 copies hold a pending pick until the dialog's OK.
	 * tag counts queries started and goes out as an extra; flag is 2 only after a ware code was
	 * picked from the helper and before the next query.
	 */
	private int sortNumber,sortNumber2,summarywayNumber,summarywayNumber2,tag = 1,flag = 1;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxzthzz);
		// Keeps the keyboard closed on entry, since several EditTexts here act as click targets
		// that open pickers.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 加载布局
		initView();
		// Must follow initView, which assigns the views the listeners are set on.
		setListener();
		// Paired with unregisterReceiver in onDestroy.
		registerBroadcast();
		datelistener();
	}
	
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		}else {
			title.setText("在途商品汇总");
		}
		
		// Both dates start at today, and calendar and calendar2 also start at now, so the pickers
		// first open on the same day the boxes show.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
		startTimeTxt.setText(df.format(new Date()));// new Date()为获取当前系统时间
		endTimeTxt = (TextView) findViewById(R.id.tv_overTime);
		endTimeTxt.setText(df.format(new Date()));// new Date()为获取当前系统时间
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
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		typeTxt = (EditText) findViewById(R.id.et_type);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (EditText) findViewById(R.id.et_prodyear);
		sortTxt = (EditText) findViewById(R.id.et_sort);
		
		// Restores what the last query saved; the defaults match the clear button's reset values.
		// When ORDER is empty neither radio button is checked, so sortType stays empty unless the
		// user picks a direction.
		sp =  getSharedPreferences("CXZTHZ", Activity.MODE_PRIVATE);
		sortNumber = sp.getInt("SORTID", 1);
		sortway = sp.getString("SORTID2", "数量");
		sortTxt.setText(sortway);
		summarywayNumber = sp.getInt("HZFS", 0);
		summaryway = sp.getString("HZFS2", "商品");
		summerywayTxt.setText(summaryway);
		sortType = sp.getString("ORDER","");
		if (sortType.equals("asc")) {
			aseRbt.setChecked(true);
		}else if (sortType.equals("desc")) {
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
		case R.id.tv_startTime:
			// Opens at calendar's date, which dateListener updates, so reopening shows the last
			// pick.
			DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.tv_overTime:
			DatePickerDialog dialog2 = new DatePickerDialog(this, dateListener2,
					calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			dialog2.show();
			break;
		case R.id.tv_summaryway:
			// Each label's index is the summarywayNumber that selects the grouplist when the query
			// is built, e.g. index 1 (商品,颜色) maps to the ware columns plus colorid and colorname.
			final String[] summarywayArray = new String[9];
			summarywayArray[0] = "商品";
			summarywayArray[1] = "商品,颜色";
			summarywayArray[2] = "商品,颜色,尺码";
			summarywayArray[3] = "类型";
			summarywayArray[4] = "品牌";
			summarywayArray[5] = "季节";
			summarywayArray[6] = "日期";
			summarywayArray[7] = "调出店铺";
			summarywayArray[8] = "调入店铺";
			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_singlechoice, summarywayArray);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			// A tap only changes summarywayNumber2 and summaryway, and only OK commits the index,
			// so 取消 leaves summarywayNumber unchanged; summaryway is reloaded from the text view
			// first so OK without a tap keeps the current label, and the query rereads the label
			// from the text view anyway.
			summarywayNumber2 = summarywayNumber;
			summaryway = summerywayTxt.getText().toString();
			builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					summaryway = summaryAdapter.getItem(item).toString();
					summarywayNumber2 = item;
				}
			});
			builder2.setCancelable(false);
			builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					summerywayTxt.setText(summaryway);
					summarywayNumber = summarywayNumber2;
				}
			});
			builder2.setNegativeButton("取消", null);
			AlertDialog summaryDialog = builder2.create();
			summaryDialog.show();
			break;
		case R.id.et_sort:
			// The chosen index is what goes out as the sortid extra and is saved as SORTID; the
			// default index 1 is the 数量 entry.
			final String[] sortArray = new String[3];
			sortArray[0] = "汇总方式";
			sortArray[1] = "数量";
			sortArray[2] = "金额";
			final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_singlechoice, sortArray);
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			// Same pending-then-commit pattern as the grouping dialog: sortNumber changes only on
			// OK.
			sortNumber2 = sortNumber;
			sortway = sortTxt.getText().toString();
			builder3.setSingleChoiceItems(sortAdapter, sortNumber, new DialogInterface.OnClickListener() {
				@Override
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
			AlertDialog sortDialog = builder3.create();
			sortDialog.show();
			break;
		case R.id.imgBtn_wareno:
			intent=new Intent();
			intent.setClass(this, WarecodeHelpActivity.class);
			// Passes the typed code to the helper; a picked ware comes back under result code 1.
			intent.putExtra("wareno", warenoTxt.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.et_brand:
			intent = new Intent(this,BrandHelpMultiChoiceActivity.class);
			// brandidlist is null until a pick has returned result 37, and again after the clear
			// button.
			intent.putExtra("brandidlist", brandidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_type:
			intent=new Intent();
			intent.setClass(this, WareTypeHelpActivity.class);
			// onActivityResult has no case for a type; typeid and the type box are set by
			// MReceiver when the action_modiWareType broadcast arrives.
			startActivityForResult(intent, 1);
			break;
		case R.id.imgBtn_season:
			final String[] seasonList = getResources().getStringArray(R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_singlechoice, seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// -1 leaves no row preselected; OK writes seasonName as it stands, which is the last
			// tapped row or, with no tap, whatever seasonName held before.
			builder.setSingleChoiceItems(seasonAdapter, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					seasonName = seasonAdapter.getItem(item).toString();
				}
			});
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					seasonTxt.setText(seasonName);
				}
			});
			builder.setNegativeButton("取消", null);
			AlertDialog seasonDialog = builder.create();
			seasonDialog.show();
			break;
		case R.id.et_prodyear:
			// A normal date picker used for a year only: show() comes first so the dialog's views
			// exist when its decor view is searched for the DatePicker whose month and day columns
			// are hidden.
			dialog4 = new DatePickerDialog(this, dateListener3,
					calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH),
					calendar3.get(Calendar.DAY_OF_MONTH));
			dialog4.show();
			// 隐藏月、日选择列，只保留年份
			DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());
			if (dp != null) {
				// This looks up the platform DatePicker's month and day columns by id to hide
				// them; nothing is hidden when an id is absent.
				View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}
			// Repeats the search, so the day column is hidden only when a DatePicker was found.
			if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null) {
				View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}
			break;
		case R.id.Btn_select_rank:
			// Every filter is reread from the screen, so the query reflects what is shown rather
			// than values left in the fields by earlier picks.
			summaryway = summerywayTxt.getText().toString().trim();
			sortway = sortTxt.getText().toString().trim();
			startTime = startTimeTxt.getText().toString().trim();
			endTime = endTimeTxt.getText().toString().trim();
			drhousename = drhouseTxt.getText().toString().trim();
			dchousename = dchouseTxt.getText().toString().trim();
			wareno = warenoTxt.getText().toString().trim();
			brandname = brandTxt.getText().toString().trim();
			typename = typeTxt.getText().toString().trim();
			seasonName = seasonTxt.getText().toString().trim();
			prodyear = prodyearTxt.getText().toString().trim();
			
			// If neither button is checked, sortType keeps the value restored from preferences.
			if (aseRbt.isChecked()) {
				sortType = "asc";
			}else if (desRbt.isChecked()) {
				sortType = "desc";
			}
			
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("mindate", startTime);
				jsonObject.put("maxdate", endTime);
				// The dchouse id goes under houseidlist and the drhouse id under tohouseidlist,
				// each only when its box shows a name.
				if (!TextUtils.isEmpty(dchousename)) {
					jsonObject.put("houseidlist", dchouseid);
				}
				if (!TextUtils.isEmpty(drhousename)) {
					jsonObject.put("tohouseidlist", drhouseid);
				}
				if (!TextUtils.isEmpty(wareno)) {
					// With flag 1, or a code edited after the pick, the typed text goes out as
					// wareno; only an unchanged picked code (flag 2 and text equal to the tag set
					// in onActivityResult) sends its wareid instead. Because flag returns to 1
					// after each query, repeating a query without a new pick sends wareno.
					if (flag == 1 || !wareno.equals(warenoTxt.getTag())) {
						jsonObject.put("wareno", wareno);
					}else if (flag == 2) {
						jsonObject.put("wareid", wareid);
					}
				}
				if (!TextUtils.isEmpty(brandname)) {
					jsonObject.put("brandidlist", brandidlist);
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
				jsonObject.put("currdatetime", CommonUtils.getTime("yyyy-MM-dd HH:mm:ss"));
				// Maps the grouping index to the column list the query groups by; e.g. 2 adds
				// color and size to the ware columns, and 6 groups by the note date formatted as
				// yyyy-mm-dd. An index outside 0..8 leaves grouplist out.
				if (summarywayNumber == 0) {
					jsonObject.put("grouplist", "b.wareid,c.wareno,c.warename");
				}else if (summarywayNumber == 1) {
					jsonObject.put("grouplist", "b.wareid,c.wareno,c.warename,b.colorid,d.colorname");
				}else if (summarywayNumber == 2) {
					jsonObject.put("grouplist", "b.wareid,c.wareno,c.warename,b.colorid,d.colorname,b.sizeid,e.sizename");
				}else if (summarywayNumber == 3) {
					jsonObject.put("grouplist", "c.typeid,g.fullname");
				}else if (summarywayNumber == 4) {
					jsonObject.put("grouplist", "c.brandid,f.brandname");
				}else if (summarywayNumber == 5) {
					jsonObject.put("grouplist", "c.seasonname");
				}else if (summarywayNumber == 6) {
					jsonObject.put("grouplist", "to_char(a.notedate,'yyyy-mm-dd') as notedate");
				}else if (summarywayNumber == 7) {
					jsonObject.put("grouplist", "a.houseid,h.housename");
				}else if (summarywayNumber == 8) {
					jsonObject.put("grouplist", "a.tohouseid,i.housename as tohousename");
				}
				intent=new Intent();
				intent.setClass(this, CxzthzzlActivity.class);
				// The grouping label and its index travel separately; the same values are saved to
				// preferences below.
				intent.putExtra("tag", tag);
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("summaryway", summaryway);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);
				intent.putExtra("json", jsonObject.toString());
				// Saved before the next screen starts, so a later onCreate restores this grouping,
				// sort column and direction.
				sp =  getSharedPreferences("CXZTHZ", Activity.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				et.putInt("SORTID", sortNumber);
				et.putString("SORTID2", sortway);
				et.putString("ORDER", sortType);
				et.commit();
				startActivityForResult(intent, 1);
				// flag resets so the next query sends the typed ware code unless a new pick
				// arrives through onActivityResult.
				tag++;
				flag=1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.Btn_clear_rank:
			// Empties the saved preferences and resets the controls to the initView defaults,
			// except the direction, which is set to ascending here. The calendars are rebuilt so
			// every picker reopens on today, and emptying the boxes keeps the old ids out of the
			// next query.
			sp.edit().clear().commit();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
			String str = df.format(new Date());
			calendar = Calendar.getInstance();
			calendar2 = Calendar.getInstance();
			calendar3 = Calendar.getInstance();
			startTimeTxt.setText(str);
			endTimeTxt.setText(str);
			sortNumber = 1;
			sortway = "数量";
			sortTxt.setText(sortway);
			summarywayNumber = 0;
			summaryway = "商品";
			summerywayTxt.setText(summaryway);
			drhouseTxt.setText("");
			dchouseTxt.setText("");
			warenoTxt.setText("");
			brandTxt.setText("");
			typeTxt.setText("");
			seasonTxt.setText("");
			prodyearTxt.setText("");
			flag=1;
			aseRbt.setChecked(true);
			brandidlist = null;
			drhouseid = null;
			dchouseid = null;
			break;
		case R.id.et_dchouse:
			intent = new Intent();
			// shopflag is 1 for the dchouse box and 2 for the drhouse box below; onActivityResult
			// fills the dchouse on result 4 and the drhouse on result 8.
			intent.putExtra("shopflag", 1);
			intent.putExtra("accid", accid);
			intent.setClass(this, HouseHelpActivity.class);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_drhouse:
			intent = new Intent();
			intent.setClass(this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 2);
			intent.putExtra("accid", accid);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the CXZTHZL preferences file on leaving, which is a different file from the
		// CXZTHZ one this screen restores from.
		super.onBackPressed();
		SharedPreferences sp;
		sp =  getSharedPreferences("CXZTHZL", Activity.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
	
	private void datelistener(){
		// The month arrives zero-based, so it is shifted by one and both parts are zero-padded:
		// month index 2 gives 03 and day 5 gives 05, while index 10 gives 11. The calendar keeps
		// the pick so the next dialog opens on it.
		dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				// 在textView上显示日期
				startTimeTxt.setText(year + "-"
						+ ((mounth + 1) > 9 ? (mounth + 1) : ("0" + (mounth + 1))) + "-"
						+  (day > 9 ? day : ("0" + day)));

				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		
		dateListener2 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				// 在textView上显示日期
				endTimeTxt.setText(year + "-"
						+ ((mounth + 1) > 9 ? (mounth + 1) : ("0" + (mounth + 1))) + "-"
						+  (day > 9 ? day : ("0" + day)));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		
		// Only the year is shown and stored; calendar3's month and day stay as they were.
		dateListener3 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				// 在textView上显示日期
				prodyearTxt.setText( "" + year);
				calendar3.set(Calendar.YEAR, year);
			}
		};
	}
	
	/**
	 * Depth-first search returning the first DatePicker under group, or null when group is null or
	 * holds none.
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

	// 自定义年月对话框
	class CustomerDatePickerDialog extends DatePickerDialog {

		public CustomerDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		// 设置标题显示格式
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			// Retitles dialog4, the year dialog field, rather than this instance, with the year
			// followed by 年, so dialog4 must already exist when a date changes.
			dialog4.setTitle(year + "年");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every helper is started with request code 1, so the result code tells the picks apart: 1
		// a ware code, 4 the dchouse, 8 the drhouse, 37 a brand list. Any other result code
		// changes nothing.
		switch (resultCode) {
		case 1:
			WareCode warecode = (WareCode)data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt.setText(wareno);
			// The tag records the picked code; the query compares the box text with it to detect
			// an edit made after the pick.
			warenoTxt.setTag(warenoTxt.getText().toString().trim());
			flag=2;
			break;
		case 4:
			WareHouse store = (WareHouse)data.getSerializableExtra("store");
			dchouseid = store.getHouseid();
			dchousename = store.getHousename();
			dchouseTxt.setText(dchousename);
			break;
		case 8:
			WareHouse store2 = (WareHouse)data.getSerializableExtra("store");
			drhouseid = store2.getHouseid();
			drhousename = store2.getHousename();
			drhouseTxt.setText(drhousename);
			break;
		case 37:
			// brand holds the id list later sent as brandidlist, and brand2 the names shown in the
			// box.
			brandidlist = data.getStringExtra("brand");
			String brandname = data.getStringExtra("brand2");
			brandTxt.setText(brandname);
			Log.v("info", "brandidlist=" + brandidlist);
			break;
		}
	}
	
	// 接收商品类型选择广播，更新类型
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// typename gets the short name while the box shows fullname; the query only checks the
			// box for emptiness and then sends typeid.
			if (intent.getAction().equals("action_modiWareType")) {
				WareType waretype = (WareType) intent.getSerializableExtra("wareType");
				String fullname = intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typename = waretype.getTypeName();
				typeTxt.setText(fullname);
			}
		}
	};

	/* 自定义注册广播 */
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches registerReceiver in onCreate, so the receiver does not stay registered after the
		// activity is destroyed.
		unregisterReceiver(MReceiver);
	}
}
