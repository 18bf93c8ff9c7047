/*
 * Collects filters for a dealer stock report (date range, product code or name, category, dealer,
 * season, production year, grouping and sort column and order) and opens JxsjxcmxlActivity with
 * them packed as JSON. onCreate binds views, then attaches this activity as click listener,
 * registers the broadcast receiver and builds the date listeners; views must exist before
 * listeners are attached. Product code picks come back through onActivityResult, while dealer and
 * category picks arrive as broadcasts handled by MReceiver. Grouping index, sort index, their
 * labels and the sort order are shared through the "KCJGFX" preferences, written on back and on
 * each query and wiped by the clear button.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MyBuyHelpActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Mybuy;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//经销商商库存表
public class JxsjxcmxActivity extends BaseActivity {
	private EditText jxsTxt_mx,warenoTxt_mx,sortTxt_mx,typeTxt_mx,seasonTxt_cm,prodyearTxt_cm,wareNameTxt;
	private Button selectBtn_mx,clearBtn_mx;
	private ImageButton backBtn_mx,jxsBtn_mx,warenoBtn_mx,sortBtn_mx,typeBtn_mx,prodyearBtn_cm,seasonBtn_cm,otherBtn_cm;
	private TextView summerywayTxt_mx,startTimeTxt,endTimeTxt,title_mx;
	private Intent intent;
	/**
	 * wareid, typeid and buyeraccid hold ids from the pickers and go into the query JSON, while
	 * the edit texts only show names.
	 */
	private  String wareid,wareno,warename,typeid,typename,buyeraccid,jxsname,prodyear,seasonName,summarynmway,epid;
	private SharedPreferences sp;
	private RadioButton aseRbt_mx,desRbt_mx;
	private DatePickerDialog dialog4;
	private OnDateSetListener dateListener,dateListener2,dateListener3;
	/**
	 * calendar backs the start date dialog, calendar2 the production year dialog and calendar3 the
	 * end date dialog; each keeps the last picked value so a dialog reopens there.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private Calendar calendar3 = Calendar.getInstance();
	/**
	 * Incremented after every launched query and passed as the "tag" extra, so each launch carries
	 * a different number.
	 */
	private int tag = 1;
	private int titleNumber = 0;
	private String sortType,sortway,summaryway;
	/**
	 * sortNumber and summarywayNumber are the confirmed list indices; the "2" copies hold the
	 * pending choice while a dialog is open and are copied over only on OK.
	 */
	private int sortNumber = 0;
	private int summarywayNumber = 0;
	private int sortNumber2 = 0;
	private int summarywayNumber2 = 0;
	/**
	 * 1 means send the typed product code as "wareno"; 2 means a code was picked and its "wareid"
	 * is sent instead.
	 */
	private int flag = 1;
	/**
	 * hzfs and sortNumberhzfs keep the last confirmed grouping and sort indices, and the tag
	 * fields mark that a confirm has happened, so Cancel can restore them.
	 */
	private int hzfs = 0, hzfstag = 0,sortNumberhzfs = 0,sortNumbertag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jxsjxcmx);
		//点击后自动隐藏键盘，而不是跳出
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();
		registerBroadcast();
		datelistener();
	}

	private void initView(){
		//修改标题
		title_mx = (TextView) this.findViewById(R.id.tv_common_title_other);
		String progname = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			title_mx.setText(progname);
		}else{
			title_mx.setText("经销商库存表");
		}
		//利用简单时间类获取系统时间并赋值
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
		startTimeTxt.setText(df.format(new Date()));
		endTimeTxt = (TextView) findViewById(R.id.tv_overTime);
		endTimeTxt.setText(df.format(new Date()));
		seasonBtn_cm = (ImageButton) findViewById(R.id.imgBtn_season_cm);
		prodyearBtn_cm = (ImageButton) findViewById(R.id.imgBtn_prodyear_cm);
		otherBtn_cm = (ImageButton) findViewById(R.id.imgBtn_sort2_mx);
		jxsBtn_mx = (ImageButton) findViewById(R.id.imgBtn_jxs_mx);
		jxsTxt_mx = (EditText) findViewById(R.id.et_jxs_mx);
		wareNameTxt = (EditText) findViewById(R.id.warenameTxt_wc_m);
		sortTxt_mx = (EditText) findViewById(R.id.et_sort_mx);
		summerywayTxt_mx = (TextView) findViewById(R.id.tv_summaryway_mx);
		backBtn_mx = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn_mx = (ImageButton) findViewById(R.id.imgBtn_wareno_mx);
		typeBtn_mx = (ImageButton) findViewById(R.id.imgBtn_type_mx);
		sortBtn_mx = (ImageButton) findViewById(R.id.imgBtn_sort_mx);
		desRbt_mx = (RadioButton) findViewById(R.id.rbt_descending_mx);
		aseRbt_mx = (RadioButton) findViewById(R.id.rbt_accending_mx);
		seasonTxt_cm = (EditText) findViewById(R.id.et_season_cm);
		prodyearTxt_cm = (EditText) findViewById(R.id.et_prodyear_cm);
		selectBtn_mx = (Button) findViewById(R.id.Btn_select_rank_mx);
		clearBtn_mx = (Button) findViewById(R.id.Btn_clear_rank_mx);
		warenoTxt_mx = (EditText) findViewById(R.id.et_wareno_mx);
		typeTxt_mx = (EditText) findViewById(R.id.et_type_mx);
		//读取保存的查询条件
		sp = getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
		// Index and label are stored under separate keys and read independently, so the
		// preselected dialog row comes from SORTID while the shown text comes from SORTJXSMX2.
		sortNumber = sp.getInt("SORTID", 0);
		sortway = sp.getString("SORTJXSMX2", "商品");
		sortTxt_mx.setText(sortway);
		summarywayNumber = sp.getInt("HZFSXXXX", 0);
		summaryway = sp.getString("HZFSJXSMX2", "商品");
		summerywayTxt_mx.setText(summaryway);
		// An empty saved order matches neither branch, leaving both radio buttons as the layout
		// sets them.
		sortType = sp.getString("ORDER", "");
		if(sortType.equals("asc")){
			aseRbt_mx.setChecked(true);
		}else if(sortType.equals("desc")){
			desRbt_mx.setChecked(true);
		}
	}

	/**
	 * 初始化按钮
	 */
	private void setListener(){
		startTimeTxt.setOnClickListener(this);
		endTimeTxt.setOnClickListener(this);
		seasonTxt_cm.setOnClickListener(this);
		prodyearTxt_cm.setOnClickListener(this);
		otherBtn_cm.setOnClickListener(this);
		seasonBtn_cm.setOnClickListener(this);
		prodyearBtn_cm.setOnClickListener(this);
		jxsTxt_mx.setOnClickListener(this);
		sortTxt_mx.setOnClickListener(this);
		warenoTxt_mx.setOnClickListener(this);
		typeTxt_mx.setOnClickListener(this);
		jxsBtn_mx.setOnClickListener(this);
		warenoBtn_mx.setOnClickListener(this);
		typeBtn_mx.setOnClickListener(this);
		backBtn_mx.setOnClickListener(this);
		summerywayTxt_mx.setOnClickListener(this);
		sortBtn_mx.setOnClickListener(this);
		selectBtn_mx.setOnClickListener(this);
		clearBtn_mx.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			//开始时间
			case R.id.tv_startTime:
				// Opens at calendar, which dateListener updates, so the dialog shows the last
				// chosen start date or today.
				DatePickerDialog dialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
				break;
			//结束时间
			case R.id.tv_overTime:
				// The end date dialog opens at calendar3, which only the end date listener
				// updates.
				DatePickerDialog dialog2 = new DatePickerDialog(this, dateListener2, calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH), calendar3.get(Calendar.DAY_OF_MONTH));
				dialog2.show();
				break;
			//后退键
			case R.id.img_common_back_other:
				// If neither radio button is checked, sortType keeps its earlier value, which may
				// be the empty string read from preferences.
				if(aseRbt_mx.isChecked() == true){
					sortType = "asc";
				}else if(desRbt_mx.isChecked() == true){
					sortType = "desc";
				}
				// Labels are reread from the views, not the fields, because dialog taps overwrite
				// the fields even when the dialog is cancelled.
				sortway = sortTxt_mx.getText().toString().trim();
				summaryway = summerywayTxt_mx.getText().toString().trim();
				intent = new Intent();
				sp = getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
				Editor et2 = sp.edit();
				et2.putInt("HZFSXXXX", summarywayNumber);
				et2.putInt("SORTID", sortNumber);
				et2.putString("HZFSJXSMX2", summaryway);
				et2.putString("SORTJXSMX2", sortway);
				et2.putString("ORDER", sortType);
				// commit writes synchronously, so the preferences are stored before finish runs.
				et2.commit();
				finish();
				break;
			//季节(单选提示框)
			case R.id.imgBtn_season_cm:
				// 创建数组
				final String[] seasonList = getResources().getStringArray(R.array.array_season);
				final ArrayAdapter<String> seasonAdapter=new ArrayAdapter<String>(JxsjxcmxActivity.this,android.R.layout.select_dialog_singlechoice,seasonList);
				final AlertDialog.Builder builder = new AlertDialog.Builder(JxsjxcmxActivity.this);
				// -1 preselects no row; if OK is pressed without a tap, the field shows whatever
				// seasonName already held.
				builder.setSingleChoiceItems(seasonAdapter, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						seasonName = seasonAdapter.getItem(item).toString();
					}
				});
				builder.setCancelable(false);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						seasonTxt_cm.setText(seasonName);
					}
				});
				builder.setNegativeButton("取消",null);
				builder.create().show();
				break;
			case R.id.imgBtn_prodyear_cm:
			case R.id.et_prodyear_cm:
				// Opens at calendar2; dateListener3 only reads the year from the result.
				dialog4 = new DatePickerDialog(this ,dateListener3,calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
				dialog4.show();
				// 隐藏月或者日的部分
				DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());
				if (dp != null) {
					View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
					if (month != null) month.setVisibility(View.GONE);
				}
				// The search runs again only as a null check; the day spinner is then taken from
				// dp found above.
				if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null) {
					View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					if (day != null) day.setVisibility(View.GONE);
				}
				break;
			//分项项目
			case R.id.tv_summaryway_mx:
			case R.id.imgBtn_sort2_mx:
				// 创建数组
				final String[] summarywayArray = new String[]{"商品","商品,颜色","商品,颜色,尺码"};
				final ArrayAdapter<String> summaryAdapter=new ArrayAdapter<String>(JxsjxcmxActivity.this,android.R.layout.select_dialog_singlechoice,summarywayArray);
				AlertDialog.Builder builder2 = new AlertDialog.Builder(JxsjxcmxActivity.this);
				// Seeds the pending index with the confirmed one so OK without a tap keeps the
				// current grouping.
				summarywayNumber2 = summarywayNumber;
				summaryway = summerywayTxt_mx.getText().toString().trim();
				builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						summaryway = summaryAdapter.getItem(item).toString();
						summarywayNumber2 = item;
						summarynmway = String.valueOf(summarywayNumber2);
					}
				});
				builder2.setCancelable(false);
				builder2.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Records that a grouping was confirmed and saves it in hzfs for later
						// cancels.
						hzfstag = 1;
						summarywayNumber = summarywayNumber2;
						hzfs = summarywayNumber;
						summerywayTxt_mx.setText(summaryway);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Taps only change summarywayNumber2, so summarywayNumber is reassigned
						// the last confirmed value only after at least one OK.
						if (hzfstag == 1) {
							summarywayNumber = hzfs;
						}
						dialog.cancel();
					}
				});
				builder2.create().show();
				break;
			//排序项目
			case R.id.et_sort_mx:
			case R.id.imgBtn_sort_mx:
				// 创建数组
				final String[] sortArray = new String[]{"商品","期初","进货","销售","结存"};
				final ArrayAdapter<String> sortAdapter=new ArrayAdapter<String>(JxsjxcmxActivity.this,android.R.layout.select_dialog_singlechoice,sortArray);
				AlertDialog.Builder builder3 = new AlertDialog.Builder(JxsjxcmxActivity.this);
				// Same pending-copy pattern as the grouping dialog: taps change sortNumber2, only
				// OK commits it to sortNumber.
				sortNumber2 = sortNumber;
				sortway = sortTxt_mx.getText().toString().trim();
				builder3.setSingleChoiceItems(sortAdapter, sortNumber, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						sortway = sortAdapter.getItem(item).toString();
						sortNumber2 = item;
					}
				});
				builder3.setCancelable(false);
				builder3.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						sortNumbertag = 1;
						sortNumber = sortNumber2;
						sortNumberhzfs = sortNumber;
						sortTxt_mx.setText(sortway);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if(sortNumbertag == 1){
							sortNumber = sortNumberhzfs;
						}
						dialog.cancel();
					}
				});
				builder3.create().show();
				break;
			//经销商
			case R.id.et_jxs_mx:
			case R.id.imgBtn_jxs_mx:
				// Dealer id and name are filled in by MReceiver on the "action_modimybuyName"
				// broadcast; this class does not read the dealer from onActivityResult.
				intent = new Intent(JxsjxcmxActivity.this,MyBuyHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			//货号按钮
			case R.id.imgBtn_wareno_mx: {
				// The current text is passed along as the "wareno" extra; this local shadows the
				// field only inside these braces.
				String wareno = warenoTxt_mx.getText().toString();
				intent = new Intent(JxsjxcmxActivity.this, WarecodeHelpActivity.class);
				intent.putExtra("wareno",wareno);
				startActivityForResult(intent, 1);
				break;
			}
			//类别帮助按钮
			case R.id.et_type_mx:
			case R.id.imgBtn_type_mx:
				// The chosen category is applied by MReceiver on "action_modiWareType", which sets
				// typeid and the shown full name.
				intent = new Intent();
				intent.setClass(JxsjxcmxActivity.this,WareTypeHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			//生成
			case R.id.Btn_select_rank_mx:
				//获取输入框的内容
				String startTime = startTimeTxt.getText().toString().trim();
				String endTime = endTimeTxt.getText().toString().trim();
				seasonName = seasonTxt_cm.getText().toString().trim();
				prodyear = prodyearTxt_cm.getText().toString().trim();
				jxsname = jxsTxt_mx.getText().toString().trim();
				summaryway = summerywayTxt_mx.getText().toString().trim();
				sortway = sortTxt_mx.getText().toString().trim();
				// Here wareno is still the field set by the last pick, since the local below is
				// not yet in scope; e.g. pick code A (flag 2), then edit the text to B, and flag
				// drops to 1 so "wareno":"B" is sent instead of A's id.
				if (flag == 2 && !warenoTxt_mx.getText().toString().trim().equals(wareno)) flag = 1;
				String wareno = warenoTxt_mx.getText().toString().trim();
				warename = wareNameTxt.getText().toString();
				typename = typeTxt_mx.getText().toString().trim();
				// getText().toString() gives a String, so an empty label passes both checks.
				if(summaryway == null){
					Toast.makeText(getApplicationContext(),"分项项目不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if(sortway == null){
					Toast.makeText(getApplicationContext(), "排序项目不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				//判断是否选中
				if(aseRbt_mx.isChecked() == true){
					sortType = "asc";
				}else if(desRbt_mx.isChecked() == true){
					sortType = "desc";
				}
				JSONObject jsonObject = null;
				try {
					 jsonObject = new JSONObject();
					// Fixed value sent with every query alongside the date range; the remaining
					// keys are added only when their text field is non-empty.
					jsonObject.put("flyang", "20150107");
					jsonObject.put("mindate", startTime);
					jsonObject.put("maxdate", endTime);
					// A code is sent either as typed text or as the picked id, never both.
					if(!TextUtils.isEmpty(wareno)){
						if(flag == 1){
							jsonObject.put("wareno", wareno);
						}else if(flag == 2){
							jsonObject.put("wareid", wareid);
						}
					}
					if(!TextUtils.isEmpty(warename)){
						jsonObject.put("warename", warename);
					}
					// The id is sent, not the shown text; if typeid is null, JSONObject.put
					// removes the key, so typing a category without picking it adds nothing.
					if(!TextUtils.isEmpty(typename)){
						jsonObject.put("typeid", typeid);
					}
					if(!TextUtils.isEmpty(jxsname)){
						jsonObject.put("buyeraccid", buyeraccid);
					}
					if(!TextUtils.isEmpty(seasonName)){
						jsonObject.put("seasonname", seasonName);
					}
					if(!TextUtils.isEmpty(prodyear)){
						jsonObject.put("prodyear", prodyear);
					}
					intent = new Intent();
					// titleNumber is never changed in this class, so "title" is always 0.
					intent.putExtra("title",titleNumber);
					intent.setClass(JxsjxcmxActivity.this, JxsjxcmxlActivity.class);
					intent.putExtra("tag", tag);
					intent.putExtra("hzfs", summarywayNumber);
					intent.putExtra("sortid", sortNumber);
					intent.putExtra("order", sortType);
					intent.putExtra("json", jsonObject.toString());
					// Query settings are saved before launching so the screen reopens with the
					// same grouping, sort and order.
					sp = getSharedPreferences("KCJGFX",Context.MODE_PRIVATE);
					Editor et = sp.edit();
					et.putInt("HZFSXXXX", summarywayNumber);
					et.putString("HZFSJXSMX2", summaryway);
					et.putInt("SORTID", sortNumber);
					et.putString("SORTJXSMX2", sortway);
					et.putString("ORDER", sortType);
					et.commit();
					startActivityForResult(intent, 1);
					tag++;
					// The pick state resets after each query, so the next query sends the typed
					// code unless a new pick is made.
					flag = 1;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			//清空条件
			case R.id.Btn_clear_rank_mx:
				// Clears every key in "KCJGFX", so on the next start the defaults ("商品", index 0,
				// empty order) apply.
				sp.edit().clear().commit();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String str = df.format(new Date());
				// New calendars make all three date dialogs reopen at today.
				calendar = Calendar.getInstance();
				calendar2 = Calendar.getInstance();
				calendar3 = Calendar.getInstance();
				startTimeTxt.setText(str);
				endTimeTxt.setText(str);
				seasonTxt_cm.setText("");
				prodyearTxt_cm.setText("");
				warenoTxt_mx.setText("");
				jxsTxt_mx.setText("");
				sortTxt_mx.setText("商品");
				sortNumber = 0;
				sortNumberhzfs = 0;
				summerywayTxt_mx.setText("商品");
				summarywayNumber = 0;
				hzfs = 0;
				typeTxt_mx.setText("");
				wareNameTxt.setText("");
				// After a clear, ascending is checked, so back or query saves "asc" as the order.
				aseRbt_mx.setChecked(true);
				flag = 1;
				typeid = null;
				buyeraccid = null;
				wareid = null;
			// The clear case has no break and falls into default, which only breaks.
			default:
				break;
		}
	}

	/**
	 * Depth-first search of the view tree; returns the first DatePicker found, or null if v is
	 * null or none exists.
	 */
	private DatePicker findDatePicker(ViewGroup v) {
		if (v != null) {
			int j = v.getChildCount();
			for ( int i = 0; i < j ; i++) {
				View child = v.getChildAt(i);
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
	 * Switches on resultCode, not requestCode, because every picker here is started with request
	 * code 1; result 1 is read as a product code pick with a "warecode" extra.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case 1:
				WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
				wareno = warecode.getWareno();
				wareid = warecode.getWareId();
				warenoTxt_mx.setText(wareno);
				flag = 2;
				break;
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
	 * as the activity.
	 */
	public void registerBroadcast() {
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modimybuyName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}

	/**
	 * Receives picker results as broadcasts: a Mybuy sets the dealer id and name, a WareType sets
	 * the category id and name.
	 */
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("action_modimybuyName")) {
			Mybuy mybuy = (Mybuy) intent.getSerializableExtra("mybuy");
			buyeraccid = mybuy.getAccid();
			jxsname = mybuy.getCustname();
			jxsTxt_mx.setText(jxsname);
		} else if (action.equals("action_modiWareType")) {
			WareType waretype = (WareType) intent.getSerializableExtra("wareType");
			// The edit text shows the full category name while typename keeps the short name from
			// WareType.
			String fullname = intent.getStringExtra("fullname");
			typeid = waretype.getTypeId();
			typename = waretype.getTypeName();
			typeTxt_mx.setText(fullname);
		}
	  }
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MReceiver);// 注销广播
	}

	/**
	 * Builds the three date callbacks; they must exist before a date field is tapped, since
	 * onClick passes them to the dialogs.
	 */
	private void datelistener(){
		//开始时间
		dateListener = new OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				// Month arrives zero-based and both parts are padded to two digits; e.g. month 2
				// and day 5 give "year-03-05", matching the yyyy-MM-dd start text.
				startTimeTxt.setText(year + "-" + (mounth + 1 > 9 ? (mounth + 1) : "0" + (mounth + 1)) + "-" + (day > 9 ? day : "0" + day));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		//结束时间
		dateListener2 = new OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				endTimeTxt.setText(year + "-" + (mounth + 1 > 9 ? (mounth + 1) : "0" + (mounth + 1)) + "-" + (day > 9 ? day : "0" + day));
				// Updates calendar3, which the end date dialog opens from.
				calendar3.set(Calendar.YEAR, year);
				calendar3.set(Calendar.MONTH, mounth);
				calendar3.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		//产品年份
		dateListener3 = new OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				// Only the year is shown and stored; month and day in calendar2 stay unchanged.
				prodyearTxt_cm.setText(""+year);
				calendar2.set(Calendar.YEAR, year);
			}
		};
	}
}
