/*
 * Collects filters for a grouped summary query over stock transferred between houses, then hands
 * them to a result screen. Tapping a field opens one of three things: a date picker, a
 * single-choice list, or a helper activity. Helpers report back through onActivityResult, keyed by
 * result code, or, for the ware type, through a broadcast; each fills both the visible text and a
 * hidden id field. The query button reads every field and adds each id only when its text is
 * non-empty. It maps the confirmed summary index to a grouping column list, saves the summary,
 * sort and order choices under the "CXDR" preferences, and starts CxdrhzlActivity with the JSON.
 * The receiver is registered in onCreate and unregistered in onDestroy.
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
import android.widget.Toast;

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

/**
 * 
 * 调拨入库汇总表
 */
public class CxdrhzActivity extends BaseActivity {
	private ImageButton backBtn;
	private Button selectBtn, clearBtn;
	private TextView startTimeTxt, endTimeTxt, title, summerywayTxt;
	private ImageButton warenoBtn, seasonBtn;
	private EditText warenoTxt, drhouseTxt,dchouseTxt, typeTxt, brandTxt, seasonTxt, prodyearTxt,
			sortTxt, wareNameTxt;
	private RadioButton desRbt, aseRbt;
	private Intent intent;
	private SharedPreferences sp;
	/**
	 * The three calendars hold the last picked start date, end date and year, so each picker
	 * reopens on its previous choice; the clear button resets all three to now.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private Calendar calendar3 = Calendar.getInstance();
	/**
	 * The id fields (typeid, brandidlist, drhouseid, dchouseid, wareid) come from helper screens
	 * and go into the JSON; the matching name fields only decide whether an id is sent.
	 */
	private String typeid, typename, seasonName, prodyear, sortway, sortType, wareno, startTime, endTime,
			brandidlist, summaryway, dchousename,dchouseid,drhousename,drhouseid, wareid,brandname;
	private DatePickerDialog dialog4;
	/**
	 * tag counts launched queries, starting at 1. sortNumber and summarywayNumber are confirmed
	 * indices into their choice arrays, while the ...2 copies hold the pending pick while a dialog
	 * is open. flag is 1 for a typed ware number and 2 after one is picked in the helper.
	 */
	private int tag = 1, sortNumber, sortNumber2,summarywayNumber, summarywayNumber2, flag = 1;
	// 开始时间
	private DatePickerDialog.OnDateSetListener dateListener = null;
	// 结束时间
	private DatePickerDialog.OnDateSetListener dateListener2 = null;
	// 年份
	private DatePickerDialog.OnDateSetListener dateListener3 = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the soft keyboard on entry, since most fields open dialogs or helpers rather than
		// taking typed text.
		setContentView(R.layout.activity_cxdrhzz);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initView must run before setListener, which attaches this activity to the views it
		// finds. The date listeners are created last and are read only when a date field is
		// tapped.
		initView();
		setListener();
		registerBroadcast();
		datelistener();

	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		// 从上一个界面传过来的标题
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("调拨入库汇总");
		}
		// Both date fields start at today in yyyy-MM-dd, the same form the date listeners write
		// and the query sends as mindate and maxdate.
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
		drhouseTxt = (EditText) findViewById(R.id.et_drhouse);
		dchouseTxt = (EditText) findViewById(R.id.et_dchouse);
		// 商品编号
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		// 品牌
		brandTxt = (EditText) findViewById(R.id.et_brand);
		// 类型
		typeTxt = (EditText) findViewById(R.id.et_type);
		// 商品名称
		wareNameTxt = (EditText) findViewById(R.id.et_warename);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (EditText) findViewById(R.id.et_prodyear);
		sortTxt = (EditText) findViewById(R.id.et_sort);

		// 保存筛选条件
		sp = getSharedPreferences("CXDR", Context.MODE_PRIVATE);
		// Restores the last confirmed choices. The defaults pair index 1 with "数量" in sortArray
		// and index 0 with "商品" in summarywayArray, so the stored number and its label stay in
		// step.
		sortNumber = sp.getInt("SORTID", 1);
		sortway = sp.getString("SORTID2", "数量");
		sortTxt.setText(sortway);
		summarywayNumber = sp.getInt("HZFS", 0);
		summaryway = sp.getString("HZFS2", "商品");
		summerywayTxt.setText(summaryway);
		// With the empty default, neither radio button is changed here, so the layout's initial
		// check state stands.
		sortType = sp.getString("ORDER", "");
		if (sortType.equals("asc")){
			aseRbt.setChecked(true);
		}else if(sortType.equals("desc")){
			desRbt.setChecked(true);
		}

	}

	/**
	 * 控件注入监听器
	 */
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

	/**
	 * 控件监听器
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each date picker opens on its calendar, which its listener updates after every pick.
		case R.id.tv_startTime:
			DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.tv_overTime:
			DatePickerDialog dialog2 = new DatePickerDialog(this,
					dateListener2, calendar2.get(Calendar.YEAR),
					calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			dialog2.show();
			break;
		case R.id.tv_summaryway:
			final String summarywayArray[] = { "商品", "商品,颜色", "商品,颜色,尺码",
					"类型", "品牌", "季节", "日期", "调入店铺", "调出店铺" };
			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					summarywayArray);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			// The dialog works on summarywayNumber2 and only 确定 copies it back, so 取消 leaves the
			// confirmed index unchanged. For example, tapping "类型" sets the pending index to 3;
			// confirming stores 3, which later selects grouplist "c.typeid,g.fullname".
			summarywayNumber2 = summarywayNumber;
			summaryway = summerywayTxt.getText().toString();
			builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							summaryway = summaryAdapter.getItem(item).toString();
							summarywayNumber2 = item;
						}
					});
			// Not cancelable, so the list closes only through its two buttons and the pending pick
			// is either committed or dropped.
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
		case R.id.et_sort:
			final String sortArray[] = { "汇总方式", "数量", "金额" };
			final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					sortArray);
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			// Same pending/confirm pattern for the sort item: 0 is "汇总方式", 1 is "数量", 2 is "金额".
			// The confirmed index is sent to the result screen as "sortid".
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
			builder3.setNegativeButton("取消", null);
			builder3.create().show();
			break;
		case R.id.imgBtn_wareno:
			// Every helper is started with request code 1; onActivityResult tells the replies
			// apart by result code instead.
			intent = new Intent(this, WarecodeHelpActivity.class);
			// 把商品条码那里的值传过去
			intent.putExtra("wareno", warenoTxt.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.et_brand:
			// Passes the current brand id list, which is null until a brand is picked and again
			// after clear.
			intent = new Intent(this, BrandHelpMultiChoiceActivity.class);
			intent.putExtra("brandidlist", brandidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_type:
			// The chosen type is read from the action_modiWareType broadcast in MReceiver;
			// onActivityResult has no case for it.
			intent = new Intent(this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgBtn_season:
			final String[] seasonList = getResources().getStringArray(
					R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Starts with nothing preselected; 确定 writes seasonName, which holds the last tapped
			// item.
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
		case R.id.et_prodyear:
			// DATE is the same field as DAY_OF_MONTH, so the picker reopens on the full calendar3
			// date even though only the year is used.
			dialog4 = new DatePickerDialog(this, dateListener3,
					calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH),
					calendar3.get(Calendar.DATE));
			// The dialog is shown first so that its window's view tree already holds the
			// DatePicker that findDatePicker searches.
			dialog4.show();
			// 隐藏月和日，只选年份
			DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow()
					.getDecorView());
			// Hides the month and day columns, found by the platform's ids, so only the year can
			// be chosen; a column whose id is absent stays.
			if (dp != null) {
				View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}
			if (findDatePicker((ViewGroup) dialog4.getWindow()
					.getDecorView()) != null) {
				View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}
			break;
		case R.id.Btn_select_rank:
			// Every filter is re-read from its widget here, so values typed since the last pick
			// take effect.
			summaryway = summerywayTxt.getText().toString().trim();
			sortway = sortTxt.getText().toString().trim();
			// 开始时间
			startTime = startTimeTxt.getText().toString().trim();
			// 结束时间
			endTime = endTimeTxt.getText().toString().trim();
			// 调入仓库
			drhousename = drhouseTxt.getText().toString().trim();
			//调出仓库
			dchousename = dchouseTxt.getText().toString().trim();
			// 商品条码
			wareno = warenoTxt.getText().toString().trim();
			// 品牌
			brandname = brandTxt.getText().toString().trim();
			// 类型
			typename = typeTxt.getText().toString().trim();
			// 季节
			seasonName = seasonTxt.getText().toString().trim();
			// 年份
			prodyear = prodyearTxt.getText().toString().trim();
			// 商品名称
			String warename = wareNameTxt.getText().toString();
			if (summaryway == null) {
				Toast.makeText(this, "汇总方式不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (sortway == null) {
				Toast.makeText(this, "排序项目不能为空", Toast.LENGTH_SHORT).show();
				break;
			}

			// 升降序
			if (aseRbt.isChecked()) {
				sortType = "asc";
			} else if (desRbt.isChecked()) {
				sortType = "desc";
			}

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// 开始时间
				jsonObject.put("mindate", startTime);
				// 结束时间
				jsonObject.put("maxdate", endTime);
				// 调入仓库
				if (!TextUtils.isEmpty(drhousename)) {
					// Sent only while the name field shows text; the id was set in the result code
					// 8 branch of onActivityResult.
					jsonObject.put("houseidlist", drhouseid);
				}
				//调出仓库
				if(!TextUtils.isEmpty(dchousename)){
					// The from-house id comes from the result code 4 branch of onActivityResult.
					jsonObject.put("fromhouseidlist", dchouseid);
				}
				// 商品编号
				if (!TextUtils.isEmpty(wareno)) {
					// flag 1 (typed text) sends wareno and flag 2 (picked) sends wareid while
					// the field still shows the picked number; it is reset to 1 after each query and
					// on clear.
					if (flag == 1 || !wareno.equals(warenoTxt.getTag())) {
						jsonObject.put("wareno", wareno);
					} else if (flag == 2) {
						jsonObject.put("wareid", wareid);
					}
				}
				// 商品名称
				if (!TextUtils.isEmpty(warename)) {
					// The ware name is sent as typed, without trimming.
					jsonObject.put("warename", warename);
				}
				// 品牌
				if (!TextUtils.isEmpty(brandname)) {
					// brandidlist is the id string returned with result code 37.
					jsonObject.put("brandidlist", brandidlist);
				}
				// 类型
				if (!TextUtils.isEmpty(typename)) {
					// typeid is set by the ware type broadcast.
					jsonObject.put("typeid", typeid);
				}
				// 季节
				if (!TextUtils.isEmpty(seasonName)) {
					jsonObject.put("seasonname", seasonName);
				}

				// 年份
				if (!TextUtils.isEmpty(prodyear)) {
					jsonObject.put("prodyear", prodyear);
				}
				// Adds the current time, then the grouplist chosen by summarywayNumber in
				// summarywayArray order. Index 4 ("品牌") gives "c.brandid,f.brandname", and an
				// index outside 0..8 adds no grouplist at all.
				jsonObject.put("currdatetime", CommonUtils.getTime("yyyy-MM-dd HH:mm:ss"));
				// 汇总方式
				if (summarywayNumber == 0) {
					// 商品
					jsonObject.put("grouplist",
							"b.wareid,c.wareno,c.warename");
				} else if (summarywayNumber == 1) {
					// 商品+颜色
					jsonObject.put("grouplist",
							"b.wareid,c.wareno,c.warename,b.colorid,d.colorname");
				} else if (summarywayNumber == 2) {
					// 商品+颜色+尺码
					jsonObject
							.put("grouplist",
									"b.wareid,c.wareno,c.warename,b.colorid,d.colorname,b.sizeid,e.sizename");
				} else if (summarywayNumber == 3) {
					// 类型
					jsonObject.put("grouplist", "c.typeid,g.fullname");
				} else if (summarywayNumber == 4) {
					// 品牌
					jsonObject.put("grouplist", "c.brandid,f.brandname");
				} else if (summarywayNumber == 5) {
					// 季节
					jsonObject.put("grouplist", "c.seasonname");
				} else if (summarywayNumber == 6) {
					// 日期
					jsonObject.put("grouplist","to_char(a.notedate,'yyyy-mm-dd') as notedate");
				} else if (summarywayNumber == 7) {
					// 调入店铺
					jsonObject.put("grouplist", "a.houseid,h.housename");
				} else if (summarywayNumber == 8) {
					// 调出店铺
					jsonObject.put("grouplist", "a.fromhouseid,i.housename as fromhousename");
				}
				// The result screen receives the display indices, the summary label, the sort
				// order, the query count and the JSON text.
				intent = new Intent(this, CxdrhzlActivity.class);
				intent.putExtra("tag", tag);
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("summaryway", summaryway);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);
				intent.putExtra("json", jsonObject.toString());
				//保存筛选条件
				SharedPreferences.Editor et = getSharedPreferences("CXDR", Context.MODE_PRIVATE).edit();
				// These five values are what initView restores next time. commit writes them
				// synchronously before the result screen starts.
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				et.putInt("SORTID", sortNumber);
				et.putString("SORTID2", sortway);
				et.putString("ORDER", sortType);
				et.commit();
				startActivityForResult(intent, 1);
				// After each launch the count rises and flag returns to 1, so the next query sends
				// a typed ware number unless a new one is picked.
				tag++;
				flag = 1;
			} catch (JSONException e) {
				// If building the JSON fails, nothing is launched or saved and the counters stay
				// unchanged.
				e.printStackTrace();
			}
			break;
		case R.id.Btn_clear_rank:
			// Resets the dates and calendars to today, sort to index 1 ("数量"), summary to index 0
			// ("商品"), and order to ascending. It also clears the house and brand ids with their
			// text, so a later query sends none of them.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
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
			flag = 1;
			aseRbt.setChecked(true);
			brandidlist = null;
			drhouseid = null;
			dchouseid = null;
			break;		
		case R.id.et_dchouse:
			// shopflag 1 is used for the from-house field and 2 for the into-house field.
			// onActivityResult fills the from-house fields on result code 4 and the into-house
			// fields on 8.
			intent = new Intent(this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_drhouse:
			intent = new Intent(this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 2);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_back_other:
			SharedPreferences sp = getSharedPreferences("INTURIDRL", Context.MODE_PRIVATE);
			sp.edit().clear().clear();
			onBackPressed();
			break;
		}
	}

	/**
	 * 时间监听
	 */
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// The picker's month is zero-based, hence the +1. One-digit months and days get a
				// leading zero: month 2, day 5 becomes "-03-05".
				startTimeTxt.setText(year + "-"
						+ (((mounth + 1) > 9) ? (mounth + 1) : ("0" + (mounth + 1)))
						+ "-" + ((day > 9) ? day : ("0" + day)));
				// Stored so that the next start-date dialog opens on this date.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				endTimeTxt
						.setText(year
								+ "-"
								+ (((mounth + 1) > 9) ? (mounth + 1)
										: ("0" + (mounth + 1)))
								+ "-"
								+ ((day > 9) ? (day) : ("0" + day)));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		dateListener3 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int day) {
				// Only the year is written and kept, matching the year-only picker whose month and
				// day columns are hidden.
				prodyearTxt.setText(year + "");
				calendar3.set(Calendar.YEAR, year);
			}
		};
	}
	/**
	 * DatePickerDialog subclass that, on every date change, retitles dialog4 with the new year
	 * followed by 年.
	 */
	@SuppressWarnings("deprecation")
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

	/**
	 * Depth-first search through the view tree that returns the first DatePicker in child order.
	 * It returns null for a null group or when no DatePicker is found.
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
		// Dispatches on the helper's result code, since all requests share code 1; a result code
		// without a case does nothing.
		switch (resultCode) {
		case 1:
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt.setText(wareno);
			// The tag records the picked number, trimmed. At query time it is compared with the
			// field text, so an edited number is sent as wareno rather than the picked wareid.
			warenoTxt.setTag(warenoTxt.getText().toString().trim());
			flag = 2;
			break;
		case 4:
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			// The from-house id and name from the house helper; the name also gates whether the id
			// is sent.
			dchouseid = store.getHouseid();
			dchousename = store.getHousename();
			dchouseTxt.setText(dchousename);
			break;
		case 8:
			WareHouse store2 = (WareHouse) data.getSerializableExtra("store");
			drhouseid = store2.getHouseid();
			drhousename = store2.getHousename();
			drhouseTxt.setText(drhousename);
			break;
		case 37:
			// Brand ids and their display names arrive as two strings; only the ids are sent with
			// the query.
			brandidlist = data.getStringExtra("brand");
			String brandname = data.getStringExtra("brand2");
			brandTxt.setText(brandname);
			Log.v("info", "brandidlist=" + brandidlist);
			break;
		}
	}
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// For a ware type, typeid is kept for the query and typename for reference, while the
			// field shows the type's fullname.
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
	 * 注册品牌和商品分类的广播
	 */
	public void registerBroadcast() {
		// Called from onCreate, and paired with unregisterReceiver in onDestroy, so the receiver
		// lives exactly as long as the activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");// 品牌
		filter.addAction("action_modiWareType");// 商品分类
		registerReceiver(MReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MReceiver);
	}
}
