/*
 * Collects query conditions for a dealer summary screen and launches JxsjxchzlActivity with them,
 * sending the filters as a JSON string along with the sort settings. onCreate binds the views,
 * routes every tap to the single onClick switch, registers a broadcast receiver and builds three
 * date listeners. Values picked on helper screens land in shared fields: ware code, color and size
 * come back through onActivityResult, while dealer and ware type arrive through the receiver. The
 * sort column index, sort label and sort order persist in a private preferences file. initView
 * restores them, and both the query and the back button write them.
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
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.ColorHelpActivity;
import com.calsatro.skydstore.activity.MyBuyHelpActivity;
import com.calsatro.skydstore.activity.SizeHelpActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Mybuy;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经销商进销存汇总
 */
public class JxsjxchzActivity extends BaseActivity {
	/**
	 * Set by a tap in the season dialog, then overwritten from the season text field when a query
	 * runs.
	 */
	private String seasonName;
	private String prodyear;
	private ImageButton backBtn_jxchz;
	private RadioButton aseRbt_jxchz;// 升序单选按钮
	private RadioButton desRbt_jxchz;// 降序单选按钮
	private EditText sortTxt_jxchz;// 排序方式
	private EditText warenoTxt_jxchz;// 商编
	private EditText jxsTxt_jxchz;// 经销商
	private ImageButton jxsBtn_zb, warenoBtn_jxchz;
	private Button selectBtn_jxchz;// 查询
	private ImageButton sortBtn_jxchz, typeBtn_jxchz;// 排序方式按钮
	private EditText typeTxt_jxchz;// 类型
	private Button clearBtn_jxchz;// 清空
	private TextView endTimetxt_zb;
	private TextView startTimeTxt_zb;
	private String endTime;
	private String startTime;
	private String sortway;
	private String sortType;
	private String wareno;
	private String warename;
	private String typename;
	private String jxsname;
	/**
	 * Dealer account id, set only by the receiver; it is sent only while the dealer text field is
	 * non-empty.
	 */
	private String buyeraccid;
	private int flag = 1; // 1: 按输入的商编查询, 2: 按辅助选择的wareid查询
	private int tag = 1;// 次数
	private Intent intent;
	/**
	 * Confirmed index into the five sort labels, 0 to 4; sent as sortid and stored under SORTLLL.
	 */
	private int sortNumber;// 排序方式
	/**
	 * Pending index while the sort dialog is open; it is copied into sortNumber only when OK is
	 * pressed.
	 */
	private int sortNumber2;// 排序方式
	private SharedPreferences sp;
	/**
	 * Never changed in this class, so the title extra sent with each query is always 0.
	 */
	private int titleNumber = 0;
	private String summarynmway;
	private TextView title_jxchz;
	private String wareid = null;// 按商编查询的wareid
	/**
	 * Index saved at the last OK of the sort dialog; Cancel copies it back into sortNumber once
	 * sortNumbertag shows that an OK has happened.
	 */
	private int sortNumberhzfs = 0;// 已确定的排序方式
	private int sortNumbertag = 0;
	private EditText tv_color;
	private RelativeLayout re_color, re_size;
	private EditText tv_size;
	private ImageButton seasonBtn_cm, prodyearBtn_cm;
	private EditText seasonTxt_cm, prodyearTxt_cm;
	private String colorName;
	/**
	 * Color and size ids come from their helper screens; the query sends them only while the
	 * matching text field is non-empty.
	 */
	private String colorid;
	private String sizeid;
	private String sizeName;
	private String typeid;
	/**
	 * Holds the last end date picked, so the end date dialog reopens on it; calendar3 does the
	 * same for the start date and calendar2 for the production year.
	 */
	private Calendar calendar = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener dateListener, dateListener2,
			dateListener3;
	private Calendar calendar2 = Calendar.getInstance();
	private Calendar calendar3 = Calendar.getInstance();
	private DatePickerDialog dialog4;
	private EditText wareNameTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Listeners are built in datelistener after setListener, which still comes before any tap
		// can open a date dialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jxsjxchz);
		// Keeps the soft keyboard hidden when the screen opens, even though the screen has several
		// EditTexts.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();
		registerBroadcast();
		datelistener();
	}

	// 初始化控件
	private void initView() {
		title_jxchz = (TextView) findViewById(R.id.tv_common_title_other);
		// The title comes from the launching intent's progname extra, with a fixed label when that
		// extra is missing or empty.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title_jxchz.setText(progname);
		} else {
			title_jxchz.setText("经销商进销存");
		}
		// 季节选择按钮
		seasonBtn_cm = (ImageButton) findViewById(R.id.imgBtn_season_cm);
		// 初始化日期选择
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		prodyearBtn_cm = (ImageButton) findViewById(R.id.imgBtn_prodyear_cm);
		seasonTxt_cm = (EditText) findViewById(R.id.et_season_cm);
		prodyearTxt_cm = (EditText) findViewById(R.id.et_prodyear_cm);
		tv_color = (EditText) findViewById(R.id.tv_wareinmadd_color);
		tv_size = (EditText) findViewById(R.id.tv_wareinmadd_size);
		startTimeTxt_zb = ((TextView) findViewById(R.id.tv_startTime_zb));
		// Both dates start as today in yyyy-MM-dd, the text the query later sends as mindate and
		// maxdate.
		startTimeTxt_zb.setText(df.format(new Date()));
		endTimetxt_zb = ((TextView) findViewById(R.id.endtime));
		endTimetxt_zb.setText(df.format(new Date()));
		re_color = (RelativeLayout) findViewById(R.id.re_color);
		re_size = (RelativeLayout) findViewById(R.id.re_size);
		jxsBtn_zb = (ImageButton) findViewById(R.id.imgBtn_jxs_jxchz);
		jxsTxt_jxchz = (EditText) findViewById(R.id.et_jxs_jxchz);
		wareNameTxt = (EditText) findViewById(R.id.warenameTxt_wc_m);
		sortTxt_jxchz = ((EditText) findViewById(R.id.et_sort_jxchz));
		backBtn_jxchz = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn_jxchz = (ImageButton) findViewById(R.id.imgBtn_wareno_jxchz);
		typeBtn_jxchz = (ImageButton) findViewById(R.id.imgBtn_type_jxchz);
		sortBtn_jxchz = (ImageButton) findViewById(R.id.imgBtn_sort_jxchz);
		desRbt_jxchz = (RadioButton) findViewById(R.id.rbt_descending_jxchz);
		aseRbt_jxchz = ((RadioButton) findViewById(R.id.rbt_accending_jxchz));
		selectBtn_jxchz = ((Button) findViewById(R.id.Btn_select_rank_jxchz));
		clearBtn_jxchz = ((Button) findViewById(R.id.Btn_clear_rank_jxchz));
		warenoTxt_jxchz = ((EditText) findViewById(R.id.et_wareno_jxchz));
		typeTxt_jxchz = (EditText) findViewById(R.id.et_type_jxchz);
		sp = getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
		// Restores the sort settings saved by the last query or back press; with nothing saved,
		// the index is 0 and the label is the dealer label, which is item 0 of the sort dialog.
		sortNumber = this.sp.getInt("SORTLLL", 0);
		sortway = this.sp.getString("SORTJXS2", "经销商");
		sortTxt_jxchz.setText(sortway);
		sortType = sp.getString("ORDER", "");
		// Any other stored order, including the empty default, leaves both radio buttons as the
		// layout sets them.
		if (sortType.equals("asc")) {
			aseRbt_jxchz.setChecked(true);
		} else if (sortType.equals("desc")) {
			desRbt_jxchz.setChecked(true);
		}
	}

	// 设置监听
	private void setListener() {
		// Every control routes to this activity's onClick, which dispatches on the view id.
		seasonBtn_cm.setOnClickListener(this);
		prodyearBtn_cm.setOnClickListener(this);
		seasonTxt_cm.setOnClickListener(this);
		prodyearTxt_cm.setOnClickListener(this);
		sortTxt_jxchz.setOnClickListener(this);
		jxsTxt_jxchz.setOnClickListener(this);
		tv_color.setOnClickListener(this);
		tv_size.setOnClickListener(this);
		startTimeTxt_zb.setOnClickListener(this);
		warenoTxt_jxchz.setOnClickListener(this);
		typeTxt_jxchz.setOnClickListener(this);
		endTimetxt_zb.setOnClickListener(this);
		jxsBtn_zb.setOnClickListener(this);
		re_color.setOnClickListener(this);
		re_size.setOnClickListener(this);
		backBtn_jxchz.setOnClickListener(this);
		warenoBtn_jxchz.setOnClickListener(this);
		typeBtn_jxchz.setOnClickListener(this);
		sortBtn_jxchz.setOnClickListener(this);
		selectBtn_jxchz.setOnClickListener(this);
		clearBtn_jxchz.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_startTime_zb:
			// Opens on calendar3, the last start date picked, and writes the result back through
			// dateListener2.
			new DatePickerDialog(JxsjxchzActivity.this, dateListener2,
					calendar3.get(Calendar.YEAR),
					calendar3.get(Calendar.MONTH),
					calendar3.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.img_common_back_other:// 回退按钮
			// 判断升序和倒序的排序
			if (aseRbt_jxchz.isChecked()) {
				sortType = "asc";
			} else if (desRbt_jxchz.isChecked()) {
				sortType = "desc";
			}
			// The label saved here under SORTJXS2 is the one initView restores. The query path
			// writes it there as well as under SORTJXS.
			sortway = sortTxt_jxchz.getText().toString().trim();
			intent = new Intent();
			sp = getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
			SharedPreferences.Editor et2 = sp.edit();
			et2.putInt("SORTLLL", sortNumber);
			et2.putString("SORTJXS2", sortway);
			et2.putString("ORDER", sortType);
			et2.commit();
			finish();
			break;
		case R.id.endtime:
			new DatePickerDialog(JxsjxchzActivity.this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.et_sort_jxchz:
		case R.id.imgBtn_sort_jxchz:
			// 排序条件选择
			String sortArray[] = new String[5];
			// The position in this array is the sort id sent to the result screen, so reordering
			// the labels changes the id sent for a given label.
			sortArray[0] = "经销商";
			sortArray[1] = "期初";
			sortArray[2] = "进货";
			sortArray[3] = "销售";
			sortArray[4] = "结存";
			final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
					JxsjxchzActivity.this,
					android.R.layout.select_dialog_singlechoice, sortArray);
			AlertDialog.Builder builder3 = new AlertDialog.Builder(
					JxsjxchzActivity.this);
			// 排序listView
			android.content.DialogInterface.OnClickListener sortListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// A tap only updates the pending label and index; nothing is shown or
					// committed until OK.
					sortway = sortAdapter.getItem(item).toString();
					sortNumber2 = item;
				}
			};
			// Seeding the pending values means that OK without a tap keeps the current index and
			// label.
			sortNumber2 = sortNumber;
			sortway = sortTxt_jxchz.getText().toString().trim();
			// Preselects the confirmed index, which stays within 0 to 4 because only dialog
			// positions, a restored value or 0 are ever assigned to it.
			builder3.setSingleChoiceItems(sortAdapter, sortNumber,
					sortListener);
			builder3.setCancelable(false);
			builder3.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							sortNumbertag = 1;
							sortNumber = sortNumber2;
							sortNumberhzfs = sortNumber;
							sortTxt_jxchz.setText(sortway);
						}
					});
			builder3.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Before any OK this dialog has not changed sortNumber, so only a previously
					// confirmed index needs to be put back.
					if (sortNumbertag == 1) {
						sortNumber = sortNumberhzfs;
					}
					dialog.cancel();
				}
			});
			builder3.create().show();
			break;
		case R.id.et_jxs_jxchz:
		case R.id.imgBtn_jxs_jxchz:
			intent = new Intent();
			// The dealer choice is applied by MReceiver on the action_modimybuyName broadcast;
			// onActivityResult handles no dealer result.
			intent.setClass(JxsjxchzActivity.this, MyBuyHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgBtn_wareno_jxchz: {
			// 商编辅助
			String wareno = warenoTxt_jxchz.getText().toString();
			intent = new Intent();
			intent.putExtra("wareno", wareno);
			intent.setClass(JxsjxchzActivity.this, WarecodeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.et_type_jxchz:
		case R.id.imgBtn_type_jxchz:
			intent = new Intent();
			// The type choice is applied by MReceiver on the action_modiWareType broadcast.
			intent.setClass(JxsjxchzActivity.this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.re_color:
		case R.id.tv_wareinmadd_color:
			Intent it1 = new Intent(JxsjxchzActivity.this,
					ColorHelpActivity.class);
			// Color and size helpers share request code 0; onActivityResult tells their results
			// apart by result codes 2 and 3.
			it1.putExtra("isVisible", false);
			startActivityForResult(it1, 0);
			break;
		case R.id.re_size:
		case R.id.tv_wareinmadd_size:
			Intent it2 = new Intent(JxsjxchzActivity.this,
					SizeHelpActivity.class);
			it2.putExtra("isVisible", false);
			startActivityForResult(it2, 0);
			break;
		case R.id.imgBtn_season_cm:// 季节
			String[] seasonList = getResources().getStringArray(
					R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			DialogInterface.OnClickListener seasonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					seasonName = seasonAdapter.getItem(item).toString();
				}
			};
			// No item is preselected, so OK without a tap writes whatever seasonName already
			// holds.
			builder.setSingleChoiceItems(seasonAdapter, -1, seasonListener);
			builder.setCancelable(false);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							seasonTxt_cm.setText(seasonName);
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		case R.id.imgBtn_prodyear_cm:
		case R.id.et_prodyear_cm:
			// Opens on calendar2 so a previously picked year is shown; dateListener3 keeps only
			// the year.
			dialog4 = new DatePickerDialog(this, dateListener3,
					calendar2.get(Calendar.YEAR),
					calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			dialog4.show();
			// 只保留年份选择，隐藏月和日
			DatePicker dp = findDatePicker((ViewGroup) dialog4
					.getWindow().getDecorView());
			// This hides the picker's month and day columns, found by the platform's ids, leaving
			// only the year. A column whose id is absent stays, and the null check
			// skips hiding when no picker is found.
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
		case R.id.Btn_select_rank_jxchz:
			// 界面条件获取
			colorName = tv_color.getText().toString();//颜色
			sizeName = tv_size.getText().toString();//尺码
			jxsname = jxsTxt_jxchz.getText().toString().trim();//经销商
			sortway = sortTxt_jxchz.getText().toString().trim();//排序方式
			// This runs before the local wareno below is declared, so it compares the text with
			// the field set by the ware code helper. If the text was edited after a pick, the
			// query falls back to sending the typed code.
			if (flag == 2 && !warenoTxt_jxchz.getText().toString().trim().equals(wareno)) flag = 1;
			String wareno = warenoTxt_jxchz.getText().toString().trim();//商编
			warename = wareNameTxt.getText().toString();//产品名称
			typename = typeTxt_jxchz.getText().toString().trim();//类别
			seasonName = seasonTxt_cm.getText().toString().trim();//季节
			prodyear = prodyearTxt_cm.getText().toString().trim();//年份
			endTime = endTimetxt_zb.getText().toString().trim();//终止日期
			startTime = startTimeTxt_zb.getText().toString().trim();//起始日期
			if (sortway == null) {
				Toast.makeText(getApplicationContext(), "排序项目不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// 判断升序和倒序的排序
			if (aseRbt_jxchz.isChecked()) {
				sortType = "asc";
			} else if (desRbt_jxchz.isChecked()) {
				sortType = "desc";
			}
			JSONObject jsonObject;
			// Each filter key is added only when its text field is non-empty, and id keys take
			// their values from helper picks rather than from the text. For example, with flag 2
			// and text still equal to the picked code, wareid is sent instead of wareno.
			try {
				jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");// 标识码
				jsonObject.put("mindate", startTime);// 起始时间
				jsonObject.put("maxdate", endTime);// 终止时间
				if (!TextUtils.isEmpty(wareno)) {
					if (flag == 1) {
						jsonObject.put("wareno", wareno);
					} else if (flag == 2) {
						jsonObject.put("wareid", wareid);
					}
				}
				if (!TextUtils.isEmpty(warename)) {
					jsonObject.put("warename", warename);
				}
				if (!TextUtils.isEmpty(typename)) {
					jsonObject.put("typeid", typeid);
				}

				if (!TextUtils.isEmpty(jxsname)) {
					jsonObject.put("buyeraccid", buyeraccid);
				}
				if (!TextUtils.isEmpty(colorName)) {
					jsonObject.put("colorid", colorid);
				}
				if (!TextUtils.isEmpty(sizeName)) {
					jsonObject.put("sizeid", sizeid);
				}
				if (!TextUtils.isEmpty(seasonName)) {
					jsonObject.put("seasonname", seasonName);
				}
				if (!TextUtils.isEmpty(prodyear)) {
					jsonObject.put("prodyear", prodyear);
				}
				// Extras read by the summary list screen: title, tag, sortid, order and the JSON
				// filter string.
				intent = new Intent();
				intent.putExtra("title", titleNumber);
				intent.setClass(JxsjxchzActivity.this, JxsjxchzlActivity.class);
				intent.putExtra("tag", tag);// 次数
				intent.putExtra("sortid", sortNumber);// 排序方式
				intent.putExtra("order", sortType);// 升序倒序
				intent.putExtra("json", jsonObject.toString());
				// Saves the sort settings before launching, so initView restores them the next
				// time this screen opens.
				sp = getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("SORTLLL", sortNumber);
				et.putString("SORTJXS", sortway);
				et.putString("SORTJXS2", sortway);
				et.putString("ORDER", sortType);
				et.commit();
				startActivityForResult(intent, 1);
				// tag counts the queries made from this screen. flag returns to 1, so the next
				// query sends the typed code unless the helper is used again.
				tag++;
				flag = 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.Btn_clear_rank_jxchz:
			// Resets every condition to its start state: today's dates, the dealer sort label with
			// index 0 to match it, and ascending order.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			startTimeTxt_zb.setText(str);
			endTimetxt_zb.setText(str);
			// Puts the start and end pickers back on today; calendar2, used by the year picker,
			// keeps its last year.
			calendar3.setTime(new Date());
			calendar.setTime(new Date());
			tv_color.setText("");
			tv_size.setText("");
			warenoTxt_jxchz.setText("");
			jxsTxt_jxchz.setText("");
			typeTxt_jxchz.setText("");
			sortTxt_jxchz.setText("经销商");
			sortNumber = 0;
			seasonTxt_cm.setText("");
			prodyearTxt_cm.setText("");
			wareNameTxt.setText("");
			aseRbt_jxchz.setChecked(true);
			flag = 1;
			// Clearing the ids means no pick made before the clear can be sent by a later query.
			colorid = null;
			sizeid = null;
			typeid = null;
			wareid = null;
			buyeraccid = null;
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code, not the request code: 1 is a ware code, 2 a color and 3 a
		// size, and any other code is ignored.
		switch (resultCode) {
		case 1:
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt_jxchz.setText(wareno);
			// flag 2 makes the next query send wareid for as long as the code text still equals
			// this wareno.
			flag = 2;
			break;
		case 2:
			Color color = (Color) data.getSerializableExtra("color");
			colorid = color.getColorId();
			colorName = color.getColorName();
			tv_color.setText(colorName);
			break;
		case 3:
			Size size = (Size) data.getSerializableExtra("size");
			sizeid = size.getSizeId();
			sizeName = size.getSizeName();
			tv_size.setText(sizeName);
			break;
		}
	}

	// 监听
	private void datelistener() {
		// 设置终止日期监听
		this.dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				endTimetxt_zb
						.setText(year
								+ "-"
								+ (mounth + 1 > 9 ? (mounth + 1) : ("0" + (mounth + 1))) + "-"
								+ (day > 9 ? day : ("0" + day)));
				JxsjxchzActivity.this.calendar.set(Calendar.YEAR, year);
				JxsjxchzActivity.this.calendar.set(Calendar.MONTH, mounth);
				JxsjxchzActivity.this.calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		// 设置年份监听
		this.dateListener3 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				prodyearTxt_cm.setText("" + year);
				JxsjxchzActivity.this.calendar2.set(Calendar.YEAR, year);
			}
		};
		// 设置开始日期监听
		this.dateListener2 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				startTimeTxt_zb
						.setText(year
								+ "-"
								+ (mounth + 1 > 9 ? (mounth + 1) : ("0" + (mounth + 1))) + "-"
								+ (day > 9 ? day : ("0" + day)));
				JxsjxchzActivity.this.calendar3.set(Calendar.YEAR, year);
				JxsjxchzActivity.this.calendar3.set(Calendar.MONTH, mounth);
				JxsjxchzActivity.this.calendar3
						.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}

	/**
	 * Searches the view tree depth-first and returns the first DatePicker found, or null when
	 * group is null or holds none.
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

	// 注册广播
	public void registerBroadcast() {
		// Receives dealer and ware type picks sent with these two actions; the registration is
		// paired with unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modimybuyName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}

	/**
	 * Stores the dealer account id and type id that the query sends as buyeraccid and typeid. The
	 * type field displays the fullname extra, while typename keeps the plain type name.
	 */
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_modimybuyName")) {
				Mybuy mybuy = (Mybuy) intent.getSerializableExtra("mybuy");
				buyeraccid = mybuy.getAccid();
				jxsname = mybuy.getCustname();
				jxsTxt_jxchz.setText(jxsname);
			} else if (action.equals("action_modiWareType")) {
				WareType waretype = (WareType) intent
						.getSerializableExtra("wareType");
				String fullname = intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typename = waretype.getTypeName();
				typeTxt_jxchz.setText(fullname);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, so it stops receiving once the activity
		// is destroyed.
		unregisterReceiver(MReceiver);
	}
}
