/*
 * Builds the filter form for a stock-count summary query and hands the finished query to
 * KcpdhzzlActivity. Date, year and option pickers, plus help screens for ware number, brand, house
 * and type, fill the text fields and side fields such as id lists. The query button reads every
 * field back, turns the non-empty ones into JSON keys, picks a grouping column list from the
 * summary choice, saves the chosen options to the "KCPDHZ" preferences and starts the result
 * screen. initView restores those saved options the next time the form is built. Ware type picks
 * arrive by a broadcast registered in onCreate and unregistered in onDestroy; the other help
 * screens answer through onActivityResult, keyed by result code.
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
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class KcpdhzzActivity extends BaseActivity {
	
	// 起始时间控件
	private TextView startTimeTxt;
	private TextView endTimeTxt;
	/**
	 * dateListener fills the start date, dateListener2 the end date and dateListener3 the
	 * production year; dateListener() creates all three in onCreate.
	 */
	private DatePickerDialog.OnDateSetListener dateListener;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private DatePickerDialog.OnDateSetListener dateListener3;
	/**
	 * calendar and calendar2 hold the last picked start and end dates and seed their pickers;
	 * reset replaces them with fresh instances set to now.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	
	private SharedPreferences sp;
	
	/**
	 * sortNumber is the committed sort index (0 汇总方式, 1 数量, 2 金额) sent as "sortid". sortNumber2
	 * holds the index tapped in the open dialog until 确定 copies it over, so 取消 leaves the
	 * committed index untouched. The summary and show fields below follow the same pattern.
	 */
	private int sortNumber;
	private int sortNumber2;
	private String sortway;
	private String sortType;
	
	/**
	 * summarywayNumber indexes 商品, 商品+颜色, 商品+颜色+尺码 and 店铺 (0 to 3) and chooses the grouplist sent
	 * with the query.
	 */
	private int summarywayNumber;
	private int summarywayNumber2;
	private String summaryway;
	
	/**
	 * showItem indexes 盘盈, 盘亏, 盈亏 and 所有 (default 3, 所有) and is sent both as JSON "yktag" and as
	 * the "showitem" extra.
	 */
	private int showItem;
	private int showItem2;
	private String showName;
	
	private EditText warenoTxt;
	private EditText wareNameTxt;
	private EditText brandTxt;
	private EditText typeTxt;
	private EditText houseTxt;
	private EditText seasonTxt;
	private ImageButton warenoBtn;
	private ImageButton seasonBtn;
	private EditText prodyearTxt;
	private Calendar calendar3 = Calendar.getInstance();
	
	private Intent intent;
	/**
	 * brandidlist and houseidlist come back from the multi-choice help screens (result codes 37
	 * and 36) and are sent only while the matching name field is non-empty.
	 */
	private String brandidlist;
	private String houseidlist;
	private String wareid;
	private String typeid;
	private String typename;
	private String brandname;
	private String seasonName;
	private String startTime;
	private String endTime;
	private String wareno;
	private String prodyear;
	
	private ImageButton backBtn;
	private Button selectBtn;
	private Button clearBtn;
	
	private RadioButton desRbt;
	private RadioButton aseRbt;
	private TextView title;
	/**
	 * Starts at 1, goes to the result screen as the "tag" extra and grows by one after each
	 * launched query.
	 */
	private int tag = 1;
	
	private TextView sortTxt;
	private TextView summerywayTxt;
	private TextView numberShowTxt;
	private int flag = 1; // 区别是否输入精确的货号
	/**
	 * 年份选择器对话框
	 */
	private DatePickerDialog dialog4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kcpdhzz);
		
		//不自动弹出软盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// initView finds the views that setListener attaches click handlers to, so it has to run
		// first.
		initView();
		setListener();
		registerBroadcast();
		dateListener();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		// A null or empty "progname" extra falls back to the fixed title 库存盘点汇总.
		String progname = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		}else{
			title.setText("库存盘点汇总");
		}
		
		// Both dates start as today in the same yyyy-MM-dd form that the date listeners write.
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
		
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		wareNameTxt = (EditText) findViewById(R.id.et_warename);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		typeTxt = (EditText) findViewById(R.id.et_type);
		houseTxt = (EditText) findViewById(R.id.et_house);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (EditText) findViewById(R.id.et_prodyear);
		sortTxt = (TextView) findViewById(R.id.et_sort);
		numberShowTxt = (TextView) findViewById(R.id.et_numbershow);
		
		// 获取记忆之前的SharedPreferences
		sp = getSharedPreferences("KCPDHZ", Context.MODE_PRIVATE);
		
		// First-run defaults are sort index 1 (数量), summary index 0 (商品) and show index 3 (所有).
		// The query button saves each index together with its label text, so the pairs stay in
		// step.
		sortNumber = sp.getInt("SORTID", 1);
		sortway = sp.getString("SORTID2", "数量");
		sortTxt.setText(sortway);
		summarywayNumber = sp.getInt("HZFS", 0);
		summaryway = sp.getString("HZFS2", "商品");
		summerywayTxt.setText(summaryway);
		String numbershow = sp.getString("NUMERSHOW", "所有");
		numberShowTxt.setText(numbershow);
		
		showItem = sp.getInt("SHOWITEM", 3);
		
		// An empty stored ORDER, as on first run, checks neither radio button here, so the
		// layout's own state stands.
		sortType = sp.getString("ORDER", "");
		if(sortType.equals("asc")) {
			aseRbt.setChecked(true);
		}else if(sortType.equals("desc")) {
			desRbt.setChecked(true);
		}
	}

	private void setListener() {
		backBtn.setOnClickListener(this);
		startTimeTxt.setOnClickListener(this);
		endTimeTxt.setOnClickListener(this);
		warenoBtn.setOnClickListener(this);
		brandTxt.setOnClickListener(this);
		typeTxt.setOnClickListener(this);
		seasonBtn.setOnClickListener(this);
		prodyearTxt.setOnClickListener(this);
		
		summerywayTxt.setOnClickListener(this);
		sortTxt.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		numberShowTxt.setOnClickListener(this);
		houseTxt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			// Clears the "KCPDHZL" preferences file before leaving; the options saved in "KCPDHZ"
			// are kept.
			getSharedPreferences("KCPDHZL", Context.MODE_PRIVATE).edit().clear().commit();
			onBackPressed();
			break;
		case R.id.tv_startTime: // 起始时间
			// The picker opens on calendar's date, which starts at now and follows each pick made
			// through dateListener.
			DatePickerDialog dialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.tv_overTime: // 截止时间
			DatePickerDialog dialog2 = new DatePickerDialog(this, dateListener2, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
			dialog2.show();
			break;
		case R.id.tv_summaryway: // 汇总方式
			final String[] summarywayArray = new String[] { "商品","商品,颜色","商品,颜色,尺码","店铺" };
			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, summarywayArray);
			
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			// Seeding the temporary index and name from the committed state means 确定 without a tap
			// writes the current choice back unchanged. A tapped-then-cancelled name can stay in
			// summaryway, but the query button re-reads summaryway from the text view, so it never
			// reaches the query.
			summarywayNumber2 = summarywayNumber;
			summaryway = summerywayTxt.getText().toString().trim();
			builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber, new DialogInterface.OnClickListener() {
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
			
			AlertDialog alert2 = builder2.create();
			alert2.show();
			break;
		case R.id.et_sort: // 排序
			final String[] sortArray = new String[] { "汇总方式", "数量", "金额" };
			final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, sortArray);

			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			// Same commit-on-确定 scheme as the summary dialog; the preselected index 1 matches the
			// 数量 default.
			sortNumber2 = sortNumber;
			sortway = sortTxt.getText().toString().trim();
			builder3.setSingleChoiceItems(sortAdapter, sortNumber, new DialogInterface.OnClickListener() {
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

			AlertDialog alert3 = builder3.create();
			alert3.show();
			break;
		case R.id.imgBtn_wareno: // 获取货号，进入货号帮助界面
			// Sends the current text to the help screen. A pick comes back with result code 1,
			// which sets wareid and switches flag to 2.
			intent = new Intent();
			intent.setClass(this, WarecodeHelpActivity.class);
			intent.putExtra("wareno", warenoTxt.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.et_brand: // 品牌帮助
			// Passes the current brandidlist, which is null until a pick is made and again after
			// reset.
			intent = new Intent(this, BrandHelpMultiChoiceActivity.class);
			intent.putExtra("brandidlist", brandidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_type: // 类别帮助
			// No result code here sets the type; typeid and the type text are filled by MReceiver
			// when an action_modiWareType broadcast arrives.
			intent = new Intent();
			intent.setClass(this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgBtn_season: // 季节帮助
			final String[] seasonList = getResources().getStringArray(R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, seasonList);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// -1 starts with nothing selected. Pressing 确定 without a tap writes the field's
			// own value back.
			seasonName = seasonTxt.getText().toString();
			builder.setSingleChoiceItems(seasonAdapter, -1, new DialogInterface.OnClickListener() {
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
			
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.et_prodyear:
			// The dialog is shown first so that its decor view already holds the DatePicker. The
			// month and day spinners are then found by their Android system id names and hidden,
			// leaving a year-only picker. Where the platform picker has no such ids, the full date
			// stays visible.
			dialog4 = new DatePickerDialog(this, dateListener3, calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH), calendar3.get(Calendar.DAY_OF_MONTH));
			dialog4.show();
			// 隐藏月和日，只选择年份
			DatePicker dp = findDatePicker((ViewGroup)dialog4.getWindow().getDecorView());
	        if (dp != null) {
	            View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
	            if (month != null) month.setVisibility(View.GONE);
	        }
	        if (findDatePicker((ViewGroup)dialog4.getWindow().getDecorView()) != null) {
	            View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
	            if (day != null) day.setVisibility(View.GONE);
	        }
			break;
		case R.id.Btn_select_rank: // 汇总查询
			// Every value is re-read from its field, so typed edits count as well as picks.
			summaryway = summerywayTxt.getText().toString().trim();
			sortway = sortTxt.getText().toString().trim();
			startTime = startTimeTxt.getText().toString().trim();
			endTime = endTimeTxt.getText().toString().trim();
			// This has to run before wareno is overwritten on the next line, because wareno still
			// holds the number from the last help pick here.
			if (flag == 2 && !warenoTxt.getText().toString().trim().equals(wareno)) flag = 1;
			wareno = warenoTxt.getText().toString().trim();
			brandname = brandTxt.getText().toString().trim();
			typename = typeTxt.getText().toString().trim();
			seasonName = seasonTxt.getText().toString().trim();
			prodyear = prodyearTxt.getText().toString().trim();
			showName = numberShowTxt.getText().toString().trim();
			String housename = houseTxt.getText().toString().trim();
			String wareName = wareNameTxt.getText().toString().trim();

			
			// With neither button checked, sortType keeps its last stored value, which may be
			// empty.
			if(aseRbt.isChecked()) {
				sortType = "asc";
			}else if(desRbt.isChecked()) {
				sortType = "desc";
			}

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("mindate", startTime);
				jsonObject.put("maxdate", endTime);
				jsonObject.put("yktag", showItem);
				// Each id-list filter is keyed on its visible name field: clearing the name drops
				// the filter even though the id list is still held.
				if (!(TextUtils.isEmpty(housename))) {
					jsonObject.put("houseidlist", houseidlist);
				}
				if (!(TextUtils.isEmpty(wareno))) {
					// flag 1 sends the typed ware number as text. flag 2 is set only when a code
					// is picked in the ware code help screen, and it sends that pick's wareid
					// instead. flag 2 stays until the next query or reset; a query whose text no
					// longer matches the picked number goes back to flag 1.
					if (flag == 1) {
						jsonObject.put("wareno", wareno);
					} else if (flag == 2) {
						jsonObject.put("wareid", wareid);
					}
				}
				if (!(TextUtils.isEmpty(wareName))) {
					jsonObject.put("warename", wareName);
				}
				
				if (!(TextUtils.isEmpty(brandname))) {
					jsonObject.put("brandidlist", brandidlist);
				}
				// typeid is the one set by MReceiver; typename here only decides whether it is
				// sent.
				if (!(TextUtils.isEmpty(typename))) {
					jsonObject.put("typeid", typeid);
				}
				if (!(TextUtils.isEmpty(seasonName))) {
					jsonObject.put("seasonname", seasonName);
				}
				if ( !(TextUtils.isEmpty(prodyear)) ) {
					jsonObject.put("prodyear", prodyear);
				}
				
				jsonObject.put("currdatetime", CommonUtils.getTime("yyyy-MM-dd HH:mm:ss"));
				
				// The dialog can only yield 0 to 3. Index 3 groups by house, and indexes 0 to 2
				// add color and then size columns to the ware columns.
				if (summarywayNumber == 0) {
					jsonObject.put("grouplist", "b.wareid,c.wareno,c.warename");
				} else if (summarywayNumber == 1) {
					jsonObject.put("grouplist","b.wareid,c.wareno,c.warename,b.colorid,d.colorname");
				} else if (summarywayNumber == 2) {
					jsonObject.put("grouplist","b.wareid,c.wareno,c.warename,b.colorid,d.colorname,b.sizeid,e.sizename");
				} else if (summarywayNumber == 3) {
					jsonObject.put("grouplist", "a.houseid,h.housename");
				}
				
				// The result screen gets the display options as separate extras and the filters as
				// one JSON string.
				intent = new Intent();
				intent.setClass(this, KcpdhzzlActivity.class);
				intent.putExtra("tag", tag);
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);
				intent.putExtra("showitem", showItem);
				intent.putExtra("json", jsonObject.toString());
				// Options are saved before the launch so the next open restores them; commit
				// writes them synchronously.
				sp = getSharedPreferences("KCPDHZ", Context.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				et.putInt("SORTID", sortNumber);
				et.putString("SORTID2", sortway);
				et.putString("ORDER", sortType);
				et.putString("NUMERSHOW", showName);
				et.putInt("SHOWITEM", showItem);
				et.commit();
				startActivityForResult(intent, 1);
				
				tag += 1;
				// After each launch the next query sends the typed text again unless the ware code
				// help screen sets a new pick.
				flag = 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.Btn_clear_rank: // 重置
			// Reset returns the dates to today, the options to the same defaults initView uses on
			// first run, and the sort order to ascending. It also clears the text fields and nulls
			// the id lists and wareid. typeid is not cleared, but it is not sent while typeTxt is
			// empty. Preferences change only at the next query.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			startTimeTxt.setText(str);
			endTimeTxt.setText(str);
			calendar = Calendar.getInstance();
			calendar2 = Calendar.getInstance();
			calendar3 = Calendar.getInstance();
			sortNumber = 1;
			sortway = "数量";
			sortTxt.setText(sortway);
			summarywayNumber = 0;
			summaryway = "商品";
			summerywayTxt.setText(summaryway);
			numberShowTxt.setText("所有");
			showItem = 3;
			warenoTxt.setText("");
			brandTxt.setText("");
			typeTxt.setText("");
			seasonTxt.setText("");
			prodyearTxt.setText("");
			houseTxt.setText("");
			wareNameTxt.setText("");
			
			flag = 1;
			aseRbt.setChecked(true);
			brandidlist = null;
			houseidlist = null;
			wareid = null;
			break;
		case R.id.et_house: // 仓库帮助
			intent = new Intent(this, HouseHelpMultiChoiceActivity.class);
			intent.putExtra("houseidlist", houseidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_numbershow:
			// The tapped position becomes showItem, which is the value sent as "yktag".
			final String[] numbershowArray = { "盘盈", "盘亏", "盈亏", "所有" };
			ArrayAdapter<String> showAdapter = new ArrayAdapter<String>(
					KcpdhzzActivity.this, android.R.layout.select_dialog_singlechoice,
					numbershowArray);
			AlertDialog.Builder numberBuilder = new AlertDialog.Builder(KcpdhzzActivity.this);
			showItem2 = showItem;
			showName = numberShowTxt.getText().toString();
			numberBuilder.setSingleChoiceItems(showAdapter, showItem,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showName = numbershowArray[which];
							showItem2 = which;
						}
					});
			numberBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					numberShowTxt.setText(showName);
					showItem = showItem2;
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog showAlert = numberBuilder.create();
			showAlert.show();
			break;
		default:
			break;

		}
	}

	/**
	 * 初始化日期选择监听
	 */
	private void dateListener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// DatePicker months are zero-based, so 1 is added and single digits are
				// zero-padded: month index 2 and day 5 become "-03-05".
				startTimeTxt.setText(year + "-"
						+ (mounth + 1 > 9 ? mounth + 1 : "0" + (mounth + 1))
						+ "-" + (day > 9 ? day : "0" + day));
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
				// Only the year is kept for the production-year field; the month and day the
				// picker reports are ignored.
				prodyearTxt.setText(year + "");
				calendar3.set(Calendar.YEAR, year);
			}
		};
	}
	
	/** 
	* Try to find a DatePicker in ViewGroup 
	* @param group 
	* @return datePicker; or null 
	*/ 
	private DatePicker findDatePicker(ViewGroup group) {         
	// Searches depth-first in child order and returns the first DatePicker found, or null when
	// group is null or holds none.
	if (group != null) { 
	  for (int i = 0, j = group.getChildCount(); i < j; i++) { 
	     View child = group.getChildAt(i); 
	     if (child instanceof DatePicker) { 
	           return (DatePicker) child;         
	     } else if (child instanceof ViewGroup) { 
	           DatePicker result = findDatePicker((ViewGroup) child); 
	           if (result != null) { 
	               return result;         
	           } 
	     } 
	   } 
	} 
		return null; 
	}
	
	/**
	 * On each date change it retitles dialog4 with the year followed by 年.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog{

	    public CustomerDatePickerDialog(Context context,
	            OnDateSetListener callBack, int year, int monthOfYear,
	            int dayOfMonth) {
	        super(context, callBack, year, monthOfYear, dayOfMonth);
	    }

	    public void onDateChanged(DatePicker view, int year, int month, int day) {
	        super.onDateChanged(view, year, month, day);
	        dialog4.setTitle(year + "年");
	    }
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every help screen is started with request code 1, so the source is told apart by
		// resultCode: 1 is a ware code, 36 houses, 37 brands. Any other code falls through and
		// changes nothing.
		switch (resultCode) {
		case 1:
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			// Storing the picked number in wareno lets the query button detect a later edit of the
			// text and fall back to sending the typed number.
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt.setText(wareno);
			flag = 2;
			break;
		case 36:
			houseidlist = data.getStringExtra("store");
			String housename = data.getStringExtra("store2");
			houseTxt.setText(housename);
			Log.v("info", "houseidlist=" + houseidlist);
			break;
		case 37:
			brandidlist = data.getStringExtra("brand");
			String brandname = data.getStringExtra("brand2");
			brandTxt.setText(brandname);
			Log.v("info", "brandidlist=" + brandidlist);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Two actions are registered, but onReceive only acts on action_modiWareType.
	 */
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}
	
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_modiWareType")) {
				WareType waretype = (WareType) intent.getSerializableExtra("wareType");
				String fullname = intent.getStringExtra("fullname");
				// typeTxt shows the full name from the broadcast, while typeid is what the query
				// sends. typename is overwritten from typeTxt at query time.
				typeid = waretype.getTypeId();
				typename = waretype.getTypeName();
				typeTxt.setText(fullname);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast in onCreate, so the receiver lives exactly as long as the
		// activity.
		unregisterReceiver(MReceiver);
	}


}
