/*
 * Collects the filter, grouping and sorting choices for a purchase-order summary query and
 * launches PurchasingOrderlActivity with them packed into a JSON string. initView restores the
 * last grouping, sort item and sort direction from the "CXORDER" preferences, and onClick opens
 * date pickers, choice dialogs and picker activities. Picker activities answer through
 * onActivityResult, and a broadcast receiver supplies brand and type choices. Pressing the query
 * button rereads every field, builds the JSON and saves the grouping and sort choices back to
 * "CXORDER". Pressing the clear button empties that file and resets every field.
 */
package com.calsatro.skydstore.activity.Buy;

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
import com.calsatro.skydstore.activity.ProvHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view ids are handled in onClick, which setListener routes here through BaseActivity.
 */
public class PurchasingOderActivity extends BaseActivity {
	
	// 开始时间
	private TextView startTimeTxt;
	private DatePickerDialog.OnDateSetListener dateListener;
	/**
	 * Holds the last confirmed start date so that reopening the start picker begins on it;
	 * calendar2 and calendar3 do the same for the end date and the year.
	 */
	private Calendar calendar = Calendar.getInstance();
	// 结束时间
	private TextView endTimeTxt;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private Calendar calendar2 = Calendar.getInstance();

	// 返回
	private ImageButton backBtn;
	// 条码查询
	private ImageButton warenoBtn;
	private EditText warenoTxt;
	// 供货商
	private TextView tv_prov;
	private String provid;
	private Intent intent;
	private String providname;
	private String providlist;
	// 主题
	private TextView title;
	// 季节
	private ImageButton seasonBtn;
	private TextView seasonTxt;
	private String seasonName;

	// 品牌
	private EditText brandTxt;
	private String brandname;
	private String wareno;
	// 类型
	private TextView typeTxt;
	// 年份
	private TextView prodyearTxt;
	private DatePickerDialog.OnDateSetListener dateListener3;
	private Calendar calendar3 = Calendar.getInstance();
	/**
	 * Kept as a field so CustomerDatePickerDialog can retitle the year dialog while its date
	 * changes.
	 */
	private DatePickerDialog dialog4;

	// 商品
	private EditText wareNameTxt;
	// 升降方式
	private RadioButton desRbt;
	private RadioButton aseRbt;
	// 汇总方式
	private TextView summerywayTxt;
	private String summaryway;
	/**
	 * Index into the grouping choices shown in onClick; at query time it alone selects the
	 * "grouplist" column set.
	 */
	private int summarywayNumber;
	// 开窗和取消
	private Button selectBtn;
	private Button clearBtn;
	// 排序方式
	private TextView sortTxt;
	private String sortway;
	/**
	 * Index into the sort choices "汇总方式", "数量", "金额"; it is sent as "sortid".
	 */
	private int sortNumber;

	// 开始日期
	private String startTime;
	// 结束日期
	private String endTime;
	/**
	 * Holds "asc", "desc" or the stored value; the query branch overwrites it only when one of the
	 * radio buttons is checked.
	 */
	private String sortType;
	private SharedPreferences sp;
	private String brandid;

	
	/**
	 * Counts queries launched from this screen; it is sent as "tag" and goes up by one after each
	 * launch.
	 */
	private int tag = 1;
	/**
	 * Brand ids returned by the brand picker under result code 37; the query sends this list, not
	 * the visible brand names.
	 */
	private String brandidlist;

	private String epid;
	
	//扫码功能
	private ImageButton ibtn_scan;
	
	//商品warid
	private String wareid;
	/**
	 * 1 means the query sends the typed ware number, 2 means it sends the wareid picked through
	 * result code 1.
	 */
	private int flag=1;
	
	//增加年份
	private String prodyear;
	private String typeid;
	private String typename;
	
	private String key;
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before setListener, because the listeners attach to the views that
		// initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchasingorder);
		// edittext失去焦点，隐藏键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();
		registerBroadcast();
		datelistener();
	}



	/**
	 * Reads the screen title from the "progname" extra and falls back to a fixed title when the
	 * extra is absent or empty.
	 */
	private void initView() {

		title = (TextView) findViewById(R.id.tv_common_title_other);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		}else{
			title.setText("采购定单汇总");
		}

		// Both date fields start as today in yyyy-MM-dd form, which is the form the query later
		// sends as mindate and maxdate.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// 开始时间和结束时间初始化为当天的时间
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
		endTimeTxt = (TextView) findViewById(R.id.tv_overTime);
		startTimeTxt.setText(df.format(new Date()));
		endTimeTxt.setText(df.format(new Date()));	
		
		summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		
		warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
		seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);
		desRbt = (RadioButton) findViewById(R.id.rbt_descending);
		aseRbt = (RadioButton) findViewById(R.id.rbt_accending);
		selectBtn = (Button) findViewById(R.id.Btn_select_rank);
		clearBtn = (Button) findViewById(R.id.Btn_clear_rank);

		tv_prov = (TextView) findViewById(R.id.tv_provid);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		typeTxt = (TextView) findViewById(R.id.et_type);
		wareNameTxt = (EditText) findViewById(R.id.et_warename);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (TextView) findViewById(R.id.et_prodyear);
		sortTxt = (TextView) findViewById(R.id.et_sort);
		
		//扫码
		ibtn_scan=(ImageButton) findViewById(R.id.ibtn_scan);

		/**
		 * 首先在sp查找数据,检查是否有值,如果有值则显示,、如果没有值,则用默认的数据
		 */
		
		sp = getSharedPreferences("CXORDER", Context.MODE_PRIVATE);// 存储采购定单汇总的信息
		
		//排序项目的默认值为数量
		sortNumber = sp.getInt("SORTID",1);// 排序的方式
		// The stored sort index and its label default to 1 and "数量", which agree because "数量" sits
		// at index 1 of the sort choices.
		sortway = sp.getString("SORTID2", "数量");
		sortTxt.setText(sortway);
		
		// 汇总方式的默认值为商品
		summarywayNumber = sp.getInt("HZFS", 0);// 汇总的方式
		// The grouping index and label default to 0 and "商品", the first grouping choice.
		summaryway = sp.getString("HZFS2", "商品");
		summerywayTxt.setText(summaryway);
		
		//升降方式
		sortType = sp.getString("ORDER", "");// 升序或者降序
		// With no stored value the string is empty, so neither radio button is checked here.
		if (sortType.equals("asc")) {
			aseRbt.setChecked(true);
		} else if (sortType.equals("desc")) {
			desRbt.setChecked(true);
		}
	}


	/**
	 * Every clickable view shares this activity as its listener, and onClick tells them apart by
	 * view id.
	 */
	private void setListener() {
		backBtn.setOnClickListener(this);
		ibtn_scan.setOnClickListener(this);
		startTimeTxt.setOnClickListener(this);
		endTimeTxt.setOnClickListener(this);
		tv_prov.setOnClickListener(this);
		warenoBtn.setOnClickListener(this);
		seasonBtn.setOnClickListener(this);
		brandTxt.setOnClickListener(this);
		typeTxt.setOnClickListener(this);
		seasonTxt.setOnClickListener(this);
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
		// 开始时间
		case R.id.tv_startTime:
			// Each picker opens on its calendar, which its date listener updates whenever a date
			// is confirmed.
			DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		// 结束时间
		case R.id.tv_overTime:
			DatePickerDialog dialog2 = new DatePickerDialog(this, dateListener2,
					calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			dialog2.show();
					break;
		case R.id.tv_summaryway:// 汇总方式
			final String[] summarywayArray = new String[] { "商品", "商品,颜色",
					"商品,颜色,尺码", "类型", "品牌", "季节", "日期", "供应商" };
			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					summarywayArray);
			// The index is captured before the dialog opens, because tapping an item changes
			// summarywayNumber at once and "取消" must undo that.
			final int prevSummaryNumber = summarywayNumber;
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							// Tapping an item changes only the fields; the label shown on screen
							// changes only on "确定", and the query rereads that label.
							summaryway = summaryAdapter.getItem(item)
									.toString();

							summarywayNumber = item;
						}
					});
			builder2.setCancelable(false);
			builder2.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							summerywayTxt.setText(summaryway);
						}
					});
			builder2.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Restores the index so that it keeps matching the label still shown
							// on screen.
							summarywayNumber = prevSummaryNumber;
							dialog.cancel();
						}
					});
			builder2.create().show();
			break;
		case R.id.et_sort:// 排序项目
			final String[] sortArray = new String[] { "汇总方式", "数量", "金额" };
			final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					sortArray);
			// Same pattern as the grouping dialog: capture the index, change it on tap, restore it
			// on "取消".
			final int prevSortNumber = sortNumber;
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setSingleChoiceItems(sortAdapter, sortNumber,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							sortway = sortAdapter.getItem(item).toString();

							sortNumber = item;
						}
					});
			builder3.setCancelable(false);
			builder3.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							sortTxt.setText(sortway);
						}
					});
			builder3.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							sortNumber = prevSortNumber;
							dialog.cancel();
						}
					});
			builder3.create().show();
			break;
		// 供应商
		case R.id.et_provid:
			intent = new Intent();
			intent.setClass(this, ProvideHelpActivity.class);
			startActivityForResult(intent, 1);
		case R.id.tv_provid:
			intent = new Intent();
			intent.setClass(this, ProvHelpMultiChoiceActivity.class);
			// Hands the current provider id list to the multi-choice picker, which answers with
			// result code 32.
			intent.putExtra("providlist", providlist);
			startActivityForResult(intent, 1);			
			break;
		// 定位
		case R.id.imgBtn_wareno:
			intent = new Intent();
			intent.setClass(this, WarecodeHelpActivity.class);
			// Hands over the typed ware number; the picker answers with result code 1 and a
			// WareCode.
			intent.putExtra("wareno", warenoTxt.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.et_brand:
			intent = new Intent(this, BrandHelpMultiChoiceActivity.class);
			intent.putExtra("brandidlist", brandidlist);
			startActivityForResult(intent, 1);
			break;
		
		// 类型
		case R.id.et_type:
			intent = new Intent();
			intent.setClass(this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		// 季节
		case R.id.imgBtn_season:
			// 用字符数组存储需要显示的季节数据
			final String[] seasonList = getResources().getStringArray(
					R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// -1 starts the list with no item checked, so seasonName keeps its previous value
			// until an item is tapped.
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
						@Override
						public void onClick(DialogInterface dialog, int id) {
							seasonTxt.setText(seasonName);
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		// 年份
		case R.id.et_prodyear:
			dialog4 = new DatePickerDialog(this,dateListener3,
			calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH),
			calendar3.get(Calendar.DAY_OF_MONTH));
			dialog4.show();

			// DatePickerDialog只显示年份的设置
			DatePicker dp = findDatePicker((ViewGroup) dialog4
					.getWindow().getDecorView());
			if (dp != null) {
				View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}
			if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null) {
				View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}

			break;
		// 点击开窗统计
		case R.id.Btn_select_rank:

			// Every condition is reread from the screen, so values typed by hand count as well as
			// values set by pickers.
			summaryway = summerywayTxt.getText().toString().trim();
			sortway = sortTxt.getText().toString().trim();
			startTime = startTimeTxt.getText().toString().trim();
			endTime= endTimeTxt.getText().toString().trim();
			providname = tv_prov.getText().toString().trim();// 供应商
			// A picked ware sets flag to 2; if the ware number text has since been edited away
			// from that pick, flag goes back to 1 so the typed number is sent instead of the stale
			// wareid.
			if (flag == 2 && !TextUtils.equals(warenoTxt.getText().toString().trim(), wareno)) {
				flag = 1;
			}
			wareno= warenoTxt.getText().toString().trim();
			brandname = brandTxt.getText().toString().trim();// 品牌
			typename = typeTxt.getText().toString().trim();// 类型
			seasonName = seasonTxt.getText().toString().trim();// 季节
			prodyear = prodyearTxt.getText().toString().trim();// 年份
			String wareName = wareNameTxt.getText().toString().trim();// 商品名称

			if (TextUtils.isEmpty(summaryway)) {
				Toast.makeText(this, "汇总方式不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(sortway)) {
				Toast.makeText(this, "排序项目不能为空", Toast.LENGTH_SHORT).show();
				break;
			}

			// If neither radio button is checked, sortType keeps the value loaded from
			// preferences.
			if (aseRbt.isChecked()) {
				sortType = "asc";
			} else if (desRbt.isChecked()) {
				sortType = "desc";
			}

			// A fixed "flyang" value and the two dates are always sent; each other filter is added
			// only when its field on screen is not empty.
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("mindate", startTime);
				jsonObject.put("maxdate", endTime);
				
				// The provider and brand filters test the visible names but send the id lists
				// returned by the pickers.
				if(!TextUtils.isEmpty(providname)){
					jsonObject.put("providlist", providlist);
				}
				
				if(!TextUtils.isEmpty(wareno)){
					if(flag==1){
						jsonObject.put("wareno", wareno);
					}else if(flag==2){
						jsonObject.put("wareid", wareid);
					}

				}
			
				if(!TextUtils.isEmpty(wareName)){
					jsonObject.put("warename", wareName);
				}
				

				if(!TextUtils.isEmpty(brandname)){
					jsonObject.put("brandidlist", brandidlist);
				}
				if(!TextUtils.isEmpty(typename)){
					jsonObject.put("typeid", typeid);
				}
				if(!TextUtils.isEmpty(seasonName)){
					jsonObject.put("seasonname", seasonName);
				}
				if(!TextUtils.isEmpty(prodyear)){
					jsonObject.put("prodyear", prodyear);
				}
				

				// The grouping index picks the grouped column list; for example index 1 ("商品,颜色")
				// sends the ware columns plus b.colorid and d.colorname, and index 6 groups by the
				// order date formatted as yyyy-mm-dd.
				if (summarywayNumber == 0) {
					jsonObject.put("grouplist",
							"b.wareid,c.wareno,c.warename");
				} else if (summarywayNumber == 1) {
					jsonObject
							.put("grouplist",
									"b.wareid,c.wareno,c.warename,b.colorid,d.colorname");
				} else if (summarywayNumber == 2) {
					jsonObject
							.put("grouplist",
									"b.wareid,c.wareno,c.warename,b.colorid,d.colorname,b.sizeid,e.sizename");
				} else if (summarywayNumber == 3) {
					jsonObject
							.put("grouplist",
									"c.typeid,g.fullname");

				} else if (summarywayNumber == 4) {
					jsonObject.put("grouplist",
							"c.brandid,f.brandname");
				} else if (summarywayNumber == 5) {
					jsonObject.put("grouplist", "c.seasonname");
				} else if (summarywayNumber == 6) {
					jsonObject.put(
							"grouplist",
							"to_char(a.notedate,'yyyy-mm-dd') as notedate");
				} else if (summarywayNumber == 7) {
					jsonObject.put("grouplist", "a.provid,i.provname");
				}
				

				// The grouping index and its label, the sort index and the direction travel as
				// separate extras next to the JSON.
				intent = new Intent();
				intent.setClass(this, PurchasingOrderlActivity.class);
				intent.putExtra("tag", tag);
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("summaryway", summaryway);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);
				intent.putExtra("json", jsonObject.toString());

				// Only the grouping, the sort item and the direction are saved; the filter fields
				// are not saved, and initView restores only these five values.
				sp = getSharedPreferences("CXORDER", Context.MODE_PRIVATE); 
				SharedPreferences.Editor et = sp.edit();
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				et.putInt("SORTID", sortNumber);
				et.putString("SORTID2", sortway);
				et.putString("ORDER", sortType);
				et.commit();
				
				startActivityForResult(intent, 1);

				// flag is reset after launching, so a later query sends the wareid again only if a
				// ware is picked again.
				tag++;
				flag=1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// 重置查询条件
		case R.id.Btn_clear_rank:
			// Empties "CXORDER", so the next initView falls back to the defaults "商品", "数量" and no
			// direction.
			sp.edit().clear().commit();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			
			//时间
			calendar = Calendar.getInstance();
			calendar2 = Calendar.getInstance();
			calendar3 = Calendar.getInstance();
			
			startTimeTxt.setText(str);
			endTimeTxt.setText(str);
			// These values match the preference defaults, so the dialogs open on "数量" and "商品".
			sortNumber = 1;
			summarywayNumber = 0;
			
			summerywayTxt.setText("商品");//汇总方式
			sortTxt.setText("数量");//排序项目
			tv_prov.setText("");//供应商
			warenoTxt.setText("");//货号
			brandTxt.setText("");//品牌
			typeTxt.setText("");//类型
			seasonTxt.setText("");//季节
			prodyearTxt.setText("");//年份
			wareNameTxt.setText("");//商品名称
			flag=1;
			aseRbt.setChecked(true);
			sortType = "asc";
			
			// The id lists are cleared together with their visible names, so that an old selection
			// is not passed to the pickers again.
			providlist=null;
			brandidlist=null;
			break;
			
		//二维码扫描
		case R.id.ibtn_scan:
			intent=new Intent();
			intent.setClass(this, CaptureActivity.class);
			startActivityForResult(intent, 1);
			
			break;
		default:
			break;
		}
	}
	
	// 返回时清除 CXORDERL 中保存的数据
	@Override
	public void onBackPressed(){
		// Clears the separate "CXORDERL" preferences file; "CXORDER" is left untouched, so the
		// grouping and sort choices outlast leaving the screen.
		super.onBackPressed();
		getSharedPreferences("CXORDERL",Context.MODE_PRIVATE)
		       .edit().clear().commit();
	}
	

	/**
	 * Builds the listeners used by the start, end and year pickers; each writes the chosen value
	 * back to its text field and its calendar.
	 */
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// DatePicker months are zero-based, so 1 is added and single digits get a leading
				// zero; month index 2 and day 5 become "03" and "05".
				startTimeTxt.setText(new StringBuilder()
						.append(year)
						.append("-")
						.append((mounth + 1) > 9 ? (mounth + 1) : "0"
								+ (mounth + 1)).append("-")
						.append((day > 9 ? day : "0" + day)));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				endTimeTxt.setText(new StringBuilder()
						.append(year)
						.append("-")
						.append((mounth + 1) > 9 ? (mounth + 1) : "0"
								+ (mounth + 1)).append("-")
						.append((day > 9 ? day : "0" + day)));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		dateListener3 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				// Only the year is shown and stored, matching the year-only picker opened from
				// onClick.
				prodyearTxt.setText(year + "");
				calendar3.set(Calendar.YEAR, year);
			}
		};
		
		
	}

	/**
	 * 查看dialog中的DatePicker
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search of the view tree that returns the first DatePicker found, or null
		// when there is none.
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

		// The branch is chosen by result code: 32 is the provider picker, 37 the brand picker, and
		// 1 a ware code from the ware picker.
		switch (resultCode) {
		case 32:
			// "prov" carries the id list sent in the query, while "prov2" carries the names shown
			// on screen.
			providlist = data.getStringExtra("prov");
			
			String provname=data.getStringExtra("prov2");
			tv_prov.setText(provname);
			Log.v("info", "providlist="+providlist);
			
			break;			
		case 37:
			brandidlist=data.getStringExtra("brand");
			String brandname=data.getStringExtra("brand2");
			brandTxt.setText(brandname);
			Log.v("info", "brandidlist="+brandidlist);
			
			break;			
			
		case 1:
			// Keeps both the number and the id, and flag 2 makes the next query send the id as
			// long as the text still equals this number.
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt.setText(wareno);
			flag=2;
			break;

		}
	}
	
	/**
	 * The receiver registered here is unregistered in onDestroy, so each is used once per activity
	 * instance.
	 */
	public void registerBroadcast(){
		IntentFilter filter =new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);

	}
	
	// 创建一个广播接收器，用于接收Activity传递过来的数据
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A brand broadcast stores brandid and shows the name, while a type broadcast stores
			// typeid, which the query sends when the type field is not empty.
			if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandid = brand.getBrandId();
				brandname = brand.getBrandName();
				brandTxt.setText(brandname);
			} else if (action.equals("action_modiWareType")) {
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
		// Pairs with registerBroadcast in onCreate; it is called after super.onDestroy.
		unregisterReceiver(MReceiver);
	}
	
	/**
	 * DatePickerDialog subclass that, on each date change, sets dialog4's title to the chosen year
	 * followed by "年".
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {

		public CustomerDatePickerDialog(Context context,
				DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			// Writes to dialog4, not to this dialog, so the title shows on whatever dialog4
			// currently refers to.
			dialog4.setTitle(year + "年");
		}
	}
	
	
}
