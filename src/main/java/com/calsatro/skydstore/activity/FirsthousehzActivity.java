/*
 * Builds the query form for an opening stock-in summary. The form takes a date range, optional
 * warehouse, ware, brand, type, season and production-year filters, a summary mode, and a sort
 * item and direction. On create it reads the account and operator IDs from MainActivity, derives a
 * key from the operator ID, and restores the summary and sort choices saved under "CXFIRST". It
 * then starts a background load of the season list and registers a receiver. Warehouse and ware
 * picks come back through onActivityResult, while brand and type picks arrive as broadcasts; both
 * store ids in fields that the query button later reads to build a request URL for
 * FirsthousehzlActivity.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *	查询期初入库汇总窗口
 */
public class FirsthousehzActivity extends BaseActivity {
	private TextView title;
	private TextView startTimeTxt,endTimeTxt, summerywayTxt ;
	private ImageButton backBtn, houseBtn ,warenoBtn,brandBtn,typeBtn,seasonBtn,prodyearBtn,sortBtn;
	private Button selectBtn, clearBtn;
	private RadioButton aseRbt, desRbt;
	/**
	 * One calendar seeds all three date dialogs, and every listener writes its pick back into it,
	 * so the next dialog opens on the last chosen date whichever field that date was for.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private Intent intent;
	private EditText houseTxt,warenoTxt,brandTxt,typeTxt,seasonTxt,prodyearTxt,sortTxt;
	private SharedPreferences sp;
	/**
	 * The id fields are what go into the query; the matching names are only tested for being
	 * non-empty, and they are re-read from the text fields when the query runs.
	 */
	private String summaryway,startTime,endTime,houseid,housename,wareid,wareno,brandid,brandname;
	private String typeid,typename, seasonName,prodyear,sortway,sortType;
	/**
	 * These defaults are replaced in onCreate; key is appended straight after the epid value in
	 * every URL, with no parameter name of its own.
	 */
	private String accid = "1", epid = "1",key;//加密动态口令
	private DatePickerDialog.OnDateSetListener dateListener, dateListener2, dateListener3;
	/**
	 * Positions in the summary and sort option arrays; they preselect the dialog rows and are
	 * passed on as the hzfs and sortid extras.
	 */
	private int summarywayNumber,sortNumber;
	/**标识重新查询的次数*/
	private int tag=1;
	/**
	 * Replaced by mTask only when the load succeeds; until then it is empty, and the season dialog
	 * offers no choices.
	 */
	ArrayList<String> seasonList = new ArrayList<String>();
	/**
	 * Kept as a field so CustomerDatePickerDialog can retitle it.
	 */
	private DatePickerDialog dialog4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_firsthousehz);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 公司ID
		accid = MainActivity.accid;
		epid = MainActivity.epid;// 操作员ID
		//动态口令
		key = SingatureUtil.getSingature(epid);
		
		// initView must come first, because registerButtonList attaches listeners to the views it
		// looks up; the date listeners are created later in onCreate, but before any click can be
		// handled.
		initView();
		registerButtonList();
		mTask mtask = new mTask();
		// Runs asynchronously; the season list arrives on the UI thread after onCreate has
		// returned.
		mtask.execute();
		registerBroadcast();
		datelistener(); 
		datelistener2();
		datelistener3();
	}

	@SuppressLint("SimpleDateFormat")
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("查询期初入库汇总");

		// 当前手机时间
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
		// Both dates default to today in yyyy-MM-dd, the same form the date listeners write.
		startTimeTxt.setText(df.format(new Date()));
		endTimeTxt = (TextView) findViewById(R.id.tv_overTime);
		endTimeTxt.setText(df.format(new Date()));
		summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
		
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		houseBtn = (ImageButton) findViewById(R.id.imgBtn_house);
		warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
		brandBtn = (ImageButton) findViewById(R.id.imgBtn_brand);
		typeBtn = (ImageButton) findViewById(R.id.imgBtn_type);
		seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);
		prodyearBtn = (ImageButton) findViewById(R.id.imgBtn_prodyear);
		sortBtn = (ImageButton) findViewById(R.id.imgBtn_sort);
		desRbt = (RadioButton) findViewById(R.id.rbt_descending);
		aseRbt = (RadioButton) findViewById(R.id.rbt_accending);
		selectBtn = (Button) findViewById(R.id.Btn_select_rank);
		clearBtn = (Button) findViewById(R.id.Btn_clear_rank);
		
		houseTxt = (EditText) findViewById(R.id.et_house);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		typeTxt = (EditText) findViewById(R.id.et_type);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (EditText) findViewById(R.id.et_prodyear);
		sortTxt = (EditText) findViewById(R.id.et_sort);
		
		//默认是数量
		sp = getSharedPreferences("CXFIRST", MODE_PRIVATE);		
		// Index 1 and "数量" match sortArray[1], so the restored position and the restored text
		// agree on first use.
		sortNumber = sp.getInt("SORTID", 1);
		sortway = sp.getString("SORTID2","数量");
		sortTxt.setText(sortway);
		//默认是商品
		summarywayNumber = sp.getInt("HZFS",0);
		summaryway = sp.getString("HZFS2","商品");
		summerywayTxt.setText(summaryway);
		sortType = sp.getString("ORDER", "");
		// If ORDER was never saved it is empty, so neither radio button is checked here.
		if(sortType.equals("asc"))
		{
			aseRbt.setChecked(true);
		}else if(sortType.equals("desc")){
			desRbt.setChecked(true);
		}
	}

	/** 为每个button注册监听器 */
	private void registerButtonList() {
		// Each view gets its own myClick instance; they share no state and dispatch purely on the
		// view id.
		backBtn.setOnClickListener(new myClick());
		startTimeTxt.setOnClickListener(new myClick());
		endTimeTxt.setOnClickListener(new myClick());
		houseBtn.setOnClickListener(new myClick());
		warenoBtn.setOnClickListener(new myClick());
		brandBtn.setOnClickListener(new myClick());
		typeBtn.setOnClickListener(new myClick());
		seasonBtn.setOnClickListener(new myClick());
		prodyearBtn.setOnClickListener(new myClick());
		summerywayTxt.setOnClickListener(new myClick());
		sortBtn.setOnClickListener(new myClick());
		selectBtn.setOnClickListener(new myClick());
		clearBtn.setOnClickListener(new myClick());
	}

	/** 设置日期 */
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
					// Pads month and day to two digits; for example, month index 0 and day 9 give
					// the middle and last parts "01" and "09".
					startTimeTxt.setText(""+year+"-"+(mounth+1>9?(mounth+1):("0"+(mounth+1)))+"-"+(day>9?day:("0"+day)));
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, mounth);
					calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}
	/** 设置日期 */
	private void datelistener2() {
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
					endTimeTxt.setText(""+year+"-"+(mounth+1>9?(mounth+1):("0"+(mounth+1)))+"-"+(day>9?day:("0"+day)));
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, mounth);
					calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}
	/** 设置年份 */
	private void datelistener3() {
		dateListener3 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
					// Only the year is kept; the month and day passed in are ignored.
					prodyearTxt.setText(year+"");
					calendar.set(Calendar.YEAR, year);
			}
		};
	}
	/**
	 * @param dpf
	 *            dialog的父布局，在其中递归查找DatePicker
	 * */
	private DatePicker findDatePicker(ViewGroup dpf) {
		if (dpf != null) {
			int t = dpf.getChildCount();
			for (int i = 0; i < t; i++) {
				View v = dpf.getChildAt(i);
				if (v instanceof DatePicker)// 如果是DatePicker直接返回
					return (DatePicker) v;
				if (v instanceof ViewGroup) { // 如果是容器view，再循环它的子view，如果找不到就返回null
					// A null result from a subtree lets the loop go on to the next sibling instead
					// of stopping.
					v = findDatePicker((ViewGroup) v);
					if (v != null) {
						return (DatePicker) v;
					}
				}
			}
		}

		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode rather than requestCode, since every launch uses request code 1:
		// 4 carries a warehouse and 1 a ware code, and any other code, such as RESULT_CANCELED
		// (0), changes nothing.
		switch (resultCode) {
		case 4:
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			houseid = store.getHouseid();
			housename = store.getHousename();
			houseTxt.setText(housename);
			break;
		case 1:
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt.setText(wareno);
			break;
		default:
			break;
		}
	}

	/**
	 * Called once from onCreate and paired with the unregisterReceiver call in onDestroy.
	 */
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}

	/** 定义广播接收对象 */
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
				// The field shows the fullname extra, while typename keeps the type's own name;
				// only typeid reaches the query.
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

	/**显示一些操作的提示*/
	private void Alert(final String msg) {
		FirsthousehzActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(FirsthousehzActivity.this, msg,Toast.LENGTH_LONG ).show();
			}
		});
	}
	
	@SuppressLint("SdCardPath")
	private class myClick implements View.OnClickListener {
		@Override
		@SuppressLint("SimpleDateFormat")
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_common_back_other:
				// 判断是否存在该文件
				File file_del = new File("/data/data/" + getPackageName().toString() + "/shared_prefs", "CXFIRST.xml");
				if (file_del.exists()) {
					SharedPreferences.Editor et = getSharedPreferences("CXFIRST", MODE_PRIVATE).edit();
					et.clear();
					et.commit();
				}
				onBackPressed();
				break;
			case R.id.tv_startTime:
				// Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
				new DatePickerDialog(FirsthousehzActivity.this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.tv_overTime:
				new DatePickerDialog(FirsthousehzActivity.this, dateListener2, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.tv_summaryway:
				// Order matters: the checked position is stored in summarywayNumber and sent as
				// hzfs.
				final String summarywayArray[] = {"商品","商品,颜色","商品,颜色,尺码","类型","品牌","季节","日期","店铺"};
				//选择汇总方式
				final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(FirsthousehzActivity.this, android.R.layout.select_dialog_singlechoice,
						summarywayArray);
				AlertDialog.Builder summaryBuilder = new AlertDialog.Builder(FirsthousehzActivity.this);
				// Picking an item stores its name. 确定 takes the checked index and its name and
				// copies the name into the field.
				summaryBuilder.setSingleChoiceItems(summaryAdapter, summarywayNumber, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						summaryway = summaryAdapter.getItem(item).toString();
					}
				});
				summaryBuilder.setCancelable(false);
				summaryBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Cancel leaves this index and the text field unchanged even if a row
						// click already changed summaryway; the query re-reads summaryway from the
						// text, so the text is what counts.
						summarywayNumber = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
						summaryway = summaryAdapter.getItem(summarywayNumber).toString();
						summerywayTxt.setText(summaryway);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog sumAlert = summaryBuilder.create();
				sumAlert.show();
				break;
			case R.id.imgBtn_sort:
				// Position 1 is the default selection restored in initView.
				final String sortArray[] = new String[3];
				sortArray[0] = "汇总方式";
				sortArray[1] = "数量";
				sortArray[2] = "金额";
				//选择排序项目
				final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(FirsthousehzActivity.this, android.R.layout.select_dialog_singlechoice,
						sortArray);
				AlertDialog.Builder sortBuilder = new AlertDialog.Builder(FirsthousehzActivity.this);
				sortBuilder.setSingleChoiceItems(sortAdapter, sortNumber, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						sortway = sortAdapter.getItem(item).toString();
					}
				});
				sortBuilder.setCancelable(false);
				sortBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Takes the checked row, not the last clicked value; Cancel keeps the old
						// text, which is what the query reads.
						sortNumber = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
						sortway = sortAdapter.getItem(sortNumber).toString();
						sortTxt.setText(sortway);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog sortAlert = sortBuilder.create();
				sortAlert.show();
				break;
			case R.id.imgBtn_wareno:
				// All pickers use request code 1; onActivityResult tells them apart by result
				// code.
				intent = new Intent();
				intent.setClass(FirsthousehzActivity.this, WarecodeHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.imgBtn_brand:
				intent = new Intent();
				intent.setClass(FirsthousehzActivity.this, BrandHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.imgBtn_type:
				intent = new Intent();
				intent.setClass(FirsthousehzActivity.this, WareTypeHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.imgBtn_season:
				// 选择季节
				final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(FirsthousehzActivity.this, android.R.layout.select_dialog_singlechoice,
						seasonList);
				AlertDialog.Builder builder = new AlertDialog.Builder(FirsthousehzActivity.this);
				// Starting from the current text means that pressing OK without picking a row
				// keeps the field as it is.
				seasonName = seasonTxt.getText().toString();
				// -1 opens the list with no row preselected.
				builder.setSingleChoiceItems(seasonAdapter, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						seasonName = seasonAdapter.getItem(item).toString();
						Log.v("msg", "seasonName" + seasonName);
					}
				});
				builder.setCancelable(false);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						seasonTxt.setText(seasonName);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog seasonAlert = builder.create();
				seasonAlert.show();
				break;
			case R.id.imgBtn_prodyear:
				dialog4 = new DatePickerDialog(FirsthousehzActivity.this, dateListener3, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				// The dialog must be shown first so its decor view holds the picker to search.
				dialog4.show();
				// 只保留年份，隐藏DatePicker中的其余选择组件
				DatePicker dp = findDatePicker((ViewGroup) (dialog4.getWindow().getDecorView()));
				if (dp != null) {
					// Looks up the platform's internal "month" and "day" view ids by name; when no
					// view is found, nothing is hidden.
					View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
					if (month != null) month.setVisibility(View.GONE);
				}
				if (findDatePicker((ViewGroup) (dialog4.getWindow().getDecorView())) != null) {
					// Hides the day column the same way the month column is hidden above.
					View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					if (day != null) day.setVisibility(View.GONE);
				}
				break;
			
			case R.id.Btn_select_rank:
				//按所选条件查询期初入库汇总
				summaryway = summerywayTxt.getText().toString().trim();
				sortway = sortTxt.getText().toString().trim();
				startTime = startTimeTxt.getText().toString().trim();
				endTime = endTimeTxt.getText().toString().trim();
				housename = houseTxt.getText().toString().trim();
				wareno = warenoTxt.getText().toString().trim();
				brandname = brandTxt.getText().toString().trim();
				typename  = typeTxt.getText().toString().trim();
				seasonName = seasonTxt.getText().toString().trim();
				prodyear = prodyearTxt.getText().toString().trim();
				if(summaryway == null){
					Alert("汇总方式不能为空");
					break;
				}
				if(sortway == null){
					Alert("排序项目不能为空");
					break;
				}
				// If neither button is checked, sortType keeps its restored or previous value.
				if(aseRbt.isChecked()){
					sortType = "asc";
				}else if(desRbt.isChecked()){
					sortType = "desc";
				}
				// Example with accid and epid both 1: the URL contains
				// "action=totalfirsthousehz&epid=1", then the key, then "&accid=1&mindate=..."
				// with the two dates.
				String stat = Constants.HOST + "action=" + "totalfirsthousehz" + "&epid=" + epid + key + "&accid=" + accid + "&mindate=" + startTime + "&maxdate=" + endTime ;
				// Each optional filter is added only when its text is non-empty, but the value
				// sent is the id stored earlier by the picker; only seasonname is URI-encoded.
				if(!housename.equals("")){
					stat  = stat + "&houseid=" + houseid ;
				}
				if(!wareno.equals("")){
					stat  = stat + "&wareid=" + wareid ;
				}
				if(!brandname.equals("")){
					stat  = stat + "&brandid=" + brandid ;
				}
				if (!typename.equals("")) {
					stat = stat + "&typeid=" +typeid;
				}
				if (!seasonName.equals("")) {
					stat = stat + "&seasonname=" + Uri.encode(seasonName);
				}
				if (!prodyear.equals("")) {
					stat = stat + "&prodyear=" + prodyear;
				}
				stat = stat.trim();
				intent = new Intent();
				intent.setClass(FirsthousehzActivity.this, FirsthousehzlActivity.class);
				intent.putExtra("stat", stat);
				intent.putExtra("tag", tag);
				// The result screen receives the URL together with the tag, the summary position
				// and name, the sort position and the order.
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("summaryway",summaryway);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);
				
				// Saves the choices that initView restores, so the next opening starts with this
				// query's summary, sort and order.
				sp = getSharedPreferences("CXFIRST",MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				et.putInt("SORTID", sortNumber);
				et.putString("SORTID2", sortway);
				et.putString("ORDER",sortType );
				et.commit();
				startActivityForResult(intent, 1);	
				// Incremented only after the launch, so the current query carries the old value.
				tag++;
				break;
			case R.id.Btn_clear_rank:
				// Resets the dates and filters and selects ascending order, but keeps the summary
				// and sort choices.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String str = df.format(new Date());
				startTimeTxt.setText(str);
				endTimeTxt.setText(str);
				houseTxt.setText("");
				warenoTxt.setText("");
				brandTxt.setText("");
				typeTxt.setText("");
				seasonTxt.setText("");
				prodyearTxt.setText("");
				aseRbt.setChecked(true);
				break;
			case R.id.imgBtn_house:
				intent = new Intent();
				// Passes the account ID and an isVisible flag of false to the warehouse picker.
				intent.putExtra("accid",accid);
				intent.setClass(FirsthousehzActivity.this,HouseHelpActivity.class);
				intent.putExtra("isVisible",false);
				startActivityForResult(intent, 1);
				break;
			}
		}
	}
	/**
	 * On every date change it sets the title of the dialog in dialog4 to the year followed by 年.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {
		// 构造函数
		public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
		@Override
		public void onDateChanged(android.widget.DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			// 标题只显示年份
			dialog4.setTitle(year + "年");
		}
	}
	//加载季节列表
	class mTask extends AsyncTask<String, List<String>, ArrayList<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			// A null result leaves the previous list in place.
			if (result != null) {
				seasonList = result;
			}
		}
		/** 在后台线程中请求季节列表，不能在此操作UI控件 */
		@Override
		protected ArrayList<String> doInBackground(String... params) {
			// The key is appended right after the accid value.
			String str = Constants.HOST + "action=" +"seasonlist" + "&accid=" + accid +key;
			URI uri = URI.create(str);
			String resultLogin = HttpUtils.get(uri);
			JSONObject rootObject = null;
			try {
				rootObject = new JSONObject(resultLogin);
				// total is read as a string and parsed; when it is 0 or less, the method falls
				// through and returns null.
				int total = Integer.parseInt(rootObject.getString("total"));
				JSONArray array = rootObject.getJSONArray("rows");
				if (total > 0) {
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						String seasonName = jo.getString("SEASONNAME");
						// Appends to a new list, which onPostExecute then assigns to the
						// activity's field on the UI thread.
						list.add(seasonName);
					}
					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
