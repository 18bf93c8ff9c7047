/*
 * Builds the sales-trend query form: a summary mode (月, 周 or 日), a date range, a business type and
 * optional customer, warehouse, ware, brand, type, season and year filters, which it turns into a
 * request string for XsqsfxlActivity. onCreate loads the saved summary mode, business type, date
 * label and range from the "KCJGFX" preferences, wires one click handler to every input, fetches
 * the season list in the background and listens for brand and ware-type broadcasts. Customer,
 * warehouse and ware choices come back through onActivityResult, while brand and type choices
 * arrive through the broadcast receiver. The date pickers fill the shared time1 and time2 range
 * that the query step sends as mindate and maxdate.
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
import android.content.SharedPreferences.Editor;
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
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.AppUtility;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.DateUtil;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.MonPickerDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class XsqsfxActivity extends BaseActivity {

	// 各个控件
	private TextView summerywayTxt_qs, title_qs;
	private EditText worktypeTxt_qs, typeTxt_qs, warenoTxt_qs, seasonTxt_qs,
			brandTxt_qs, customerTxt_qs, prodyearTxt_qs,  houseTxt_qs,prodyearTxt_qs_date, wareNameTxt;
	private ImageButton typeBtn_qs, imgBtn_qs,backBtn_qs,  houseBtn_qs, customerBtn_qs,
			workBtntype_qs, prodyearBtn_qs, proddateBtn_qs, seasonBtn_qs,warenoBtn_qs, brandBtn_qs;
	private Button selectBtn_qs,clearBtn_qs;
	private SharedPreferences sp;
	/**
	 * Both defaults are replaced in onCreate by the values held in MainActivity's static fields.
	 */
	private String accid = "1";
	private String epid = "1";
	private Context mContext;

	private String summaryway;// 汇总方式
	private String worktypeway;// 业务方式
	/**
	 * Sent with every query and incremented after each one, so each launch of the result screen
	 * carries a different count.
	 */
	private int tag = 1;
	private int summarywayNumber,summarywayNumber2;// 汇总方式
	private int worktypeNumber,worktypeNumber2;// 业务
	/**
	 * 1 means the ware number field is sent as typed text (wareno); 2 means a ware was picked in
	 * the lookup screen and its id (wareid) is sent instead.
	 */
	private int flag = 1;
	private String prodyear;// 年份
	private String startTime;// 开始时间
	private String wareno,wareid,warename,custid,customName,key,housename,houseid,brandid,brandname 
	,typeid,typename,seasonName,prodyear_date;
	private String date;// 日期选择
	/**
	 * Date range sent as mindate and maxdate, in the form "yyyy-MM-dd" for a year and with an
	 * unpadded month in time2 for a month, for example "2023-01-01" to "2023-12-31".
	 */
	private String time1,time2;
	
	/**
	 * The *tag fields become 1 once a choice dialog has been confirmed, and the *hzfs fields keep
	 * the index confirmed there, so that a later 取消 can put that index back.
	 */
	private int summarywayNumbertag=0,summarywayNumberhzfs=0,worktypeNumbertag=0,worktypeNumberhzfs=0;
	

	/**
	 * Shared by both year dialogs: it supplies their starting date, and their listeners write the
	 * picked year back so that the next dialog opens on it.
	 */
	private Calendar calendar = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener dateListener3;
	private DatePickerDialog.OnDateSetListener dateListener4;
	/**
	 * dialog4 is the production-year picker and dialog6 the whole-year range picker;
	 * CustomerDatePickerDialog retitles whichever dialog is held in dialog4.
	 */
	private DatePickerDialog dialog4,dialog6;
	private Intent intent;

	/**
	 * Starts empty and is replaced only by a non-empty server result, so the season dialog shows
	 * no items until mTask has finished.
	 */
	ArrayList<String> seasonList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Activity自带的标题
		setContentView(R.layout.activity_xsqsfx);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mContext = this;
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		// The signature suffix is appended raw to each request URL built below, so it must be
		// ready before mTask or any query runs.
		key = SingatureUtil.getSingature(epid);
		// initView must come before registerButtonList and the date listeners, because they use
		// the views it looks up.
		initView();
		registerButtonList();
		// 季节列表的网络请求（异步任务处理）
		new mTask().execute();
		// 注册广播接收者
		registerBroadcast();
		// Both listeners must exist before a year dialog opens, because the click handler passes
		// them in when it creates the dialog.
		datelistener3();
		datelistener4();
	}

	/**
	 * 实例化组件
	 */
	private void initView() {

		title_qs = (TextView) findViewById(R.id.tv_common_title_other);
		title_qs.setText("销售趋势分析");
		summerywayTxt_qs = (TextView) findViewById(R.id.tv_summaryway_qs);// 汇总方式文本框
		imgBtn_qs = (ImageButton) findViewById(R.id.imgBtn_sort2_qs);
		backBtn_qs = (ImageButton) findViewById(R.id.img_common_back_other);
			houseBtn_qs = (ImageButton) findViewById(R.id.imgBtn_house_qs);// 仓库选择按钮
			wareNameTxt = (EditText) findViewById(R.id.warenameTxt_wc_m);// 商品名称文本框
			warenoBtn_qs = (ImageButton) findViewById(R.id.imgBtn_wareno_qs);// 货号按钮
			customerBtn_qs = (ImageButton) findViewById(R.id.imgBtn_custom);
			brandBtn_qs = (ImageButton) findViewById(R.id.imgBtn_brand_qs);
			typeBtn_qs = (ImageButton) findViewById(R.id.imgBtn_type_qs);
			seasonBtn_qs = (ImageButton) findViewById(R.id.imgBtn_season_qs);
			prodyearBtn_qs = (ImageButton) findViewById(R.id.imgBtn_prodyear_qs);
			proddateBtn_qs = (ImageButton) findViewById(R.id.imgBtn_prodyear_date);
			workBtntype_qs = (ImageButton) findViewById(R.id.imgBtn_worktype);// 业务方式按钮
			selectBtn_qs = (Button) findViewById(R.id.Btn_select_rank_qs);
			clearBtn_qs = (Button) findViewById(R.id.Btn_clear_rank_qs);
			houseTxt_qs = (EditText) findViewById(R.id.et_house_qs);// 仓库选择文本框
			warenoTxt_qs = (EditText) findViewById(R.id.et_wareno_qs);// 货号文本框
			brandTxt_qs = (EditText) findViewById(R.id.et_brand_qs);
			typeTxt_qs = (EditText) findViewById(R.id.et_type_qs);
			seasonTxt_qs = (EditText) findViewById(R.id.et_season_qs);
			customerTxt_qs = (EditText) findViewById(R.id.et_custom);
			prodyearTxt_qs = (EditText) findViewById(R.id.et_prodyear_qs);
			prodyearTxt_qs_date = (EditText) findViewById(R.id.et_prodyear_date);
			worktypeTxt_qs = (EditText) findViewById(R.id.et_worktype);// 业务方式文本框
			
	// 定义SharedPreferences
	sp = getSharedPreferences("KCJGFX", MODE_PRIVATE);
	// 系统设置---业务方式
	worktypeNumber = sp.getInt("WWYNQS", 2);// 获取工作类型的下标
	// The defaults match the clear button's reset: index 2 is "所有" in the business-type list
	// {"零售","批发","所有"}.
	worktypeway = sp.getString("WWYN2QS", "所有");// 工作类型
	worktypeTxt_qs.setText(worktypeway);
	// 系统设置---汇总方式
	summarywayNumber = sp.getInt("HHZFSQS", 0);// 下标
	// Index 0 is "月" in the summary list {"月","周","日"}; the index, not the text, is what the query
	// sends as hzfs.
	summaryway = sp.getString("HZFS2QS", "月");// 汇总方式
	summerywayTxt_qs.setText(summaryway);
	// 汇总方式---日期
	prodyear_date = sp.getString("HHZFS2RQ","请选择");
	// "请选择" is the placeholder that the query step treats the same as an empty date.
	prodyearTxt_qs_date.setText(prodyear_date);
	// An empty range is read when no date has been saved yet, but the query step refuses to run
	// until a date label is filled, which also sets these values.
	time1 = sp.getString("TIME1", "");
	time2 = sp.getString("TIME2", "");
	}

	/**
	 * 给组件注册监听
	 */
	private void registerButtonList() {
		// Every view gets its own myClick instance, which dispatches on the view id, so a view
		// whose id has no case there does nothing on click and is edited by typing.
		customerTxt_qs.setOnClickListener(new myClick());
		houseTxt_qs.setOnClickListener(new myClick());
		warenoTxt_qs.setOnClickListener(new myClick());
		imgBtn_qs.setOnClickListener(new myClick());
		brandTxt_qs.setOnClickListener(new myClick());
		typeTxt_qs.setOnClickListener(new myClick());
		seasonTxt_qs.setOnClickListener(new myClick());
		customerTxt_qs.setOnClickListener(new myClick());
		prodyearTxt_qs.setOnClickListener(new myClick());
		worktypeTxt_qs.setOnClickListener(new myClick());
		customerBtn_qs.setOnClickListener(new myClick());
		workBtntype_qs.setOnClickListener(new myClick());
		backBtn_qs.setOnClickListener(new myClick());
		houseBtn_qs.setOnClickListener(new myClick());
		warenoBtn_qs.setOnClickListener(new myClick());
		brandBtn_qs.setOnClickListener(new myClick());
		typeBtn_qs.setOnClickListener(new myClick());
		seasonBtn_qs.setOnClickListener(new myClick());
		prodyearTxt_qs_date.setOnClickListener(new myClick());
		prodyearBtn_qs.setOnClickListener(new myClick());
		proddateBtn_qs.setOnClickListener(new myClick());
		summerywayTxt_qs.setOnClickListener(new myClick());
		selectBtn_qs.setOnClickListener(new myClick());
		clearBtn_qs.setOnClickListener(new myClick());
	}

	/**
	 * 设置时间格式
	 */
	public static String clanderTodatetime(Calendar calendar, String style) {
		// A new formatter is built on each call, using the default locale and time zone; for
		// example, with "yyyy-MM" a calendar in March 2024 gives "2024-03".
		SimpleDateFormat formatter = new SimpleDateFormat(style);
		return formatter.format(calendar.getTime());
	}

	/**
	 * 从另一个界面传回来的信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code set by the helper screen, not on the request code, so
		// several pickers can share request code 1: 1 is a ware, 31 a customer, 4 a warehouse, and
		// any other code is ignored.
		switch (resultCode) {
		case 1:
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");// 获取货号的信息
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();//商品id
			warenoTxt_qs.setText(wareno);
			// Records that wareid matches the text now in the ware number field; the query step
			// checks this before sending the id.
			flag = 2;// 已选择货号
			break;
		case 31:
			Customer cust = (Customer) data.getSerializableExtra("customer");// 获取客户关键字的信息
			custid = cust.getCustid();
			customName = cust.getCustname();
			customerTxt_qs.setText(customName);
			break;
		case 4:
			WareHouse store = (WareHouse) data.getSerializableExtra("store");// 获取仓库的信息
			houseid = store.getHouseid();
			housename = store.getHousename();//仓库名称
			houseTxt_qs.setText(housename);
			break;
		}
	}

	/**
	 * 找childCount的dataPicker的方法
	 * 
	 * @param group
	 * @return
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Searches depth-first in child order and returns the first DatePicker found, or null when
		// the tree holds none or the group is null.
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

	/**
	 * 要监听的匿名内部类(prodyearTxt_qs)
	 */
	private void datelistener3() {
		dateListener3 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// Only the year is used; month and day are ignored because their spinners are
				// hidden when this dialog opens.
				prodyearTxt_qs.setText("" + year);
				calendar.set(Calendar.YEAR, year);
			}
		};
	}

	/**
	 * 要监听的匿名内部类(prodyearTxt_qs_date)
	 */
	private void datelistener4() {
		dateListener4 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// Turns a picked year into a whole-year range, for example 2023 gives "2023-01-01"
				// to "2023-12-31"; the label shows just the year.
				time1 = String.valueOf(year) + "-" + "01" + "-" + "01";
				time2 = String.valueOf(year) + "-" + "12" + "-" + "31";
				prodyearTxt_qs_date.setText(String.valueOf(year));
				Log.v("mytime1", time1);
				Log.v("mytime2", time2);
				calendar.set(Calendar.YEAR, year);
			}
		};
	}

	/**
	 * 注册广播接收者
	 */
	public void registerBroadcast() {
		// Brand and ware-type choices come back as broadcasts with these two actions and are
		// handled by MReceiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_modibrandName");// 品牌的action
		intentFilter.addAction("action_modiWareType");// 商品类型
		registerReceiver(MReceiver, intentFilter);
	}

	/**
	 * 销毁Reveiver
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call made in onCreate.
		unregisterReceiver(MReceiver);
	}

	/**
	 * 弹出提示信息窗口
	 */
	private void Alert(final String message) {
		// Posts the toast to the UI thread, so Alert can be called from any thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(XsqsfxActivity.this, message,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 标题显示所选年份的日期对话框
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {
		public CustomerDatePickerDialog(Context context,
				DatePickerDialog.OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			// Retitles the dialog held in dialog4, not necessarily this one, for example to
			// "2024年" when the year scrolls to 2024.
			dialog4.setTitle(year + "年");
		}
	}

	/**
	 * 获取季节列表
	 */
	class mTask extends AsyncTask<String, List<String>, ArrayList<String>> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			// A null result, which means an empty list, a failed parse or an error, leaves the
			// previous season list in place.
			if (result != null) {
				seasonList = result;
			}
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			// accid and the signature key are appended without a separator, so any separator the
			// key needs must already be part of it.
			String url = Constants.HOST + "action=seasonlist&accid=" + accid
					+ key;
			URI uri = URI.create(url);
			String result = HttpUtils.get(uri);
			try {
				JSONObject json = new JSONObject(result);
				// A non-numeric "total" or a reply that is not JSON throws, and the catch below
				// turns that into a null result.
				int total = Integer.parseInt(json.getString("total"));
				JSONArray array = json.getJSONArray("rows");
				// The rows are read only when total is above zero; the number of names added
				// follows the length of the rows array, not total.
				if (total > 0) {
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						String seasonName = array.getJSONObject(i).getString(
								"SEASONNAME");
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

	/**
	 * 添加对于button和editText的监听事件
	 */
	private class myClick implements android.view.View.OnClickListener {

		@SuppressLint("SimpleDateFormat")
		public void onClick(View v) {
			// Each case below handles both a text field and its arrow button by sharing the same
			// branch.
			switch (v.getId()) {
			case R.id.et_custom:// 客户的监听事件
			case R.id.imgBtn_custom:
				intent = new Intent();
				intent.putExtra("accid", accid);// 把accid传给客户检索活动界面
				intent.setClass(XsqsfxActivity.this, CustomerHelpActivity.class);
				// The customer screen's reply is matched on its result code 31 in
				// onActivityResult; request code 0 is not checked there.
				startActivityForResult(intent, 0);
				break;

			case R.id.img_common_back_other:// 返回上一级界面
				summaryway= summerywayTxt_qs.getText().toString().trim();
				prodyear_date=prodyearTxt_qs_date.getText().toString().trim();
				worktypeway=worktypeTxt_qs.getText().toString().trim();
				intent = new Intent();
				
				// Saves the form under the same keys that initView reads, so reopening the screen
				// restores the summary mode, business type, date label and range.
				sp = getSharedPreferences("KCJGFX", MODE_PRIVATE);// 1.获取shareparences的实例
				Editor editor = sp.edit();// 获取编辑器对象
				editor.putInt("HHZFSQS", summarywayNumber);
				editor.putInt("WWYNQS", worktypeNumber);
				editor.putString("HZFS2QS", summaryway);
				editor.putString("HHZFS2RQ", prodyear_date);
				editor.putString("WWYN2QS", worktypeway);
				editor.putString("TIME1", time1);
				editor.putString("TIME2", time2);
				editor.commit();// 提交编辑内容
				finish();
				break;
			case R.id.et_worktype:// 业务类型
			case R.id.imgBtn_worktype:
				String[] sortArray3 = new String[] { "零售", "批发", "所有" };// 业务类型
				final ArrayAdapter<String> sortAdapter3 = new ArrayAdapter<String>(
						XsqsfxActivity.this,
						android.R.layout.select_dialog_singlechoice, sortArray3);
				AlertDialog.Builder builder31 = new AlertDialog.Builder(XsqsfxActivity.this);
				// Selection only stages a choice in worktypeNumber2 and worktypeway;
				// worktypeNumber and the text change only when 确定 is pressed.
				worktypeNumber2 = worktypeNumber;
				worktypeway = worktypeTxt_qs.getText().toString().trim();
				builder31.setSingleChoiceItems(sortAdapter3, worktypeNumber,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								worktypeway = sortAdapter3.getItem(item)
										.toString();
								worktypeNumber2 = item;
							}
						});
				builder31.setCancelable(false);
				builder31
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Marks that a business type has been confirmed once, so
										// that a later 取消 restores worktypeNumberhzfs.
										worktypeNumbertag=1;
										worktypeNumber = worktypeNumber2;
										worktypeNumberhzfs = worktypeNumber;
										worktypeTxt_qs.setText(worktypeway);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										if (worktypeNumbertag == 1){
										worktypeNumber = worktypeNumberhzfs;}
										dialog.cancel();
									}
								});
				AlertDialog alertDialog3 = builder31.create();
				alertDialog3.show();
				break;
			case R.id.tv_summaryway_qs:// 汇总方式文本
			case R.id.imgBtn_sort2_qs:// 汇总方式按钮
				String[] summarywayArray = new String[] { "月", "周", "日" };// 汇总方式
				final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(
						XsqsfxActivity.this,
						android.R.layout.select_dialog_singlechoice,
						summarywayArray);
				AlertDialog.Builder builder2 = new AlertDialog.Builder(XsqsfxActivity.this);
				// The dialog opens on the current index, for example index 1 with "周" checked, and
				// a row tap stages its index in summarywayNumber2.
				summarywayNumber2 = summarywayNumber;
				summaryway = summerywayTxt_qs.getText().toString().trim();
				builder2.setSingleChoiceItems(summaryAdapter,summarywayNumber,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								summaryway = summaryAdapter.getItem(item)
										.toString();
								summarywayNumber2 = item;
							}
						});
				builder2.setCancelable(false);
				builder2.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								summarywayNumbertag=1;
								summarywayNumber = summarywayNumber2;
								summarywayNumberhzfs = summarywayNumber;
								summerywayTxt_qs.setText(summaryway);
								// The date label depends on the summary mode (a year for 月 and 周,
								// a month for 日), so it is cleared and the query is blocked until
								// a new date is picked.
								prodyearTxt_qs_date.setText("");
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										if (summarywayNumbertag == 1){
										summarywayNumber = summarywayNumberhzfs;}
										dialog.cancel();
									}
								});
				AlertDialog alertDialog2 = builder2.create();
				alertDialog2.show();
				break;

			case R.id.et_prodyear_date:// 年度文本框
			case R.id.imgBtn_prodyear_date:// 年度下拉箭头
				// "月" and "周" take the else branch, a whole-year picker; "日" opens a month picker;
				// any other text opens nothing.
				if ((!summerywayTxt_qs.getText().toString().trim().equals("月"))
						&& (!summerywayTxt_qs.getText().toString().trim().equals("周"))){
					if(summerywayTxt_qs.getText().toString().trim().equals("日")){
						final Calendar pickerCalendar = Calendar.getInstance();
						pickerCalendar.setTime(AppUtility.strToDate("yyyy-MM", summerywayTxt_qs.getText().toString()));
						// The picked month is turned into a first-to-last-day range below, and the
						// chosen day of the month is ignored.
						MonPickerDialog monPickerDialog = new MonPickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
								pickerCalendar.set(Calendar.YEAR, year);
								pickerCalendar.set(Calendar.MONTH, monthOfYear);
								// monthOfYear is zero-based, as in Calendar, so 1 is February and
								// its range ends on day 28, or 29 in a leap year. time1 pads months
								// below 10 with a zero and time2 does not. For example, year 2024
								// with monthOfYear 1 gives "2024-02-01" and "2024-2-29".
								if(monthOfYear==1){
									time1 = String.valueOf(year) + "-"+ "0"+String.valueOf(monthOfYear + 1)+ "-" + "01";
									time2 = String.valueOf(year) + "-"+ String.valueOf(monthOfYear + 1) + "-" + DateUtil.getMonthDays(year, monthOfYear);
								}else if(monthOfYear==0||monthOfYear==2||monthOfYear==4||monthOfYear==6||monthOfYear==7){
									// Months with 31 days and a single-digit number: index 0 is
									// January, for example "2024-01-01" to "2024-1-31".
									time1 = String.valueOf(year) + "-"+ "0"+String.valueOf(monthOfYear + 1)+ "-" + "01";
									time2 = String.valueOf(year) + "-"+ String.valueOf(monthOfYear + 1) + "-" +"31";
								}else if(monthOfYear==11){
									// December has a two-digit number, so neither bound is padded:
									// "2024-12-01" to "2024-12-31".
									time1 = String.valueOf(year) + "-"+ String.valueOf(monthOfYear + 1)+ "-" + "01";
									time2 = String.valueOf(year) + "-"+ String.valueOf(monthOfYear + 1) + "-" +"31";
								}else if(monthOfYear==3||monthOfYear==5||monthOfYear==8){
									// April, June and September have 30 days, for example index 3
									// gives "2024-04-01" to "2024-4-30".
									time1 = String.valueOf(year) + "-"+ "0"+String.valueOf(monthOfYear + 1)+ "-" + "01";
									time2 = String.valueOf(year) + "-"+ String.valueOf(monthOfYear + 1) + "-" +"30";
								}else if(monthOfYear==10){
									// November gives "2024-11-01" to "2024-11-30".
									time1 = String.valueOf(year) + "-"+ String.valueOf(monthOfYear + 1)+ "-" + "01";
									time2 = String.valueOf(year) + "-"+ String.valueOf(monthOfYear + 1) + "-" +"30";
								}else if(monthOfYear==9){
									// October gives "2024-10-01" to "2024-10-31"; together with
									// the branches above, this covers every index from 0 to 11.
									time1 = String.valueOf(year) + "-"+ String.valueOf(monthOfYear + 1)+ "-" + "01";
									time2 = String.valueOf(year) + "-"+ String.valueOf(monthOfYear + 1) + "-" +"31";
								}
								Log.v("totime1", time1);
								Log.v("totime2", time2);
								// The range is saved at once, not only when the back button is
								// pressed, so it survives even if the screen is left some other
								// way.
								sp = getSharedPreferences("KCJGFX", MODE_PRIVATE);// 1.获取shareparences的实例
								Editor et3 = sp.edit();// 获取编辑器对象
								et3.putString("TIME1", time1);
								et3.putString("TIME2", time2);
								Log.v("jcl", time1+"--"+time2);
								et3.commit();// 提交编辑内容	
								// The label takes the form "2024年2月", which is a non-empty date
								// for the query check.
								prodyearTxt_qs_date.setText(String.valueOf(year) + "年"+ String.valueOf(monthOfYear + 1)+ "月");
							}
						}, pickerCalendar.get(Calendar.YEAR), pickerCalendar.get(Calendar.MONTH), pickerCalendar.get(Calendar.DATE));
						monPickerDialog.show();// 显示DatePicker对话框 
					}
				}else{
					// The dialog starts at the shared calendar's date, and dateListener4 turns the
					// picked year into a January-to-December range.
					dialog6 = new DatePickerDialog(XsqsfxActivity.this,
						dateListener4, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
				dialog6.show();
				// 这一块是隐藏相应的月份以及日
				DatePicker datePicker3 = findDatePicker((ViewGroup)dialog6.getWindow().getDecorView());
				// The month and day spinners are found through the platform's "month" and "day"
				// ids; if an id or view is missing, that spinner stays visible.
				if (datePicker3 != null) {
					View month = datePicker3.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
					if (month != null) month.setVisibility(View.GONE);
				}
				// This repeats the same search, so datePicker3 is non-null whenever this branch
				// runs.
				if (findDatePicker((ViewGroup) dialog6
						.getWindow().getDecorView()) != null) {
					View day = datePicker3.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					if (day != null) day.setVisibility(View.GONE);
				}
				}
				break;
			case R.id.et_house_qs:// 选择仓库(et_house_qs)
			case R.id.imgBtn_house_qs:// 或者是点击的箭头
				intent = new Intent();
				intent.putExtra("accid", accid);// 把accid传给仓库检索活动界面
				intent.setClass(XsqsfxActivity.this, HouseHelpActivity.class);
				// The warehouse screen's reply is matched on result code 4 in onActivityResult.
				startActivityForResult(intent, 1);
				break;
			case R.id.imgBtn_wareno_qs:// 选择货号按钮
				String wareno = warenoTxt_qs.getText().toString();
				intent = new Intent();
				intent.putExtra("accid", accid);// 把accid传给商品检索活动界面
				// The current ware-number text is passed as the starting search term for the
				// lookup screen.
				intent.putExtra("wareno", wareno);// 把warenoTxt中的信息传给商品检索活动界面
				intent.setClass(XsqsfxActivity.this, WarecodeHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.et_brand_qs:
			case R.id.imgBtn_brand_qs:
				// No reply is handled for this request: the brand screen's choice comes back
				// through the action_modibrandName broadcast.
				intent = new Intent();
				intent.setClass(XsqsfxActivity.this, BrandHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.et_type_qs:
			case R.id.imgBtn_type_qs:
				intent = new Intent();
				intent.setClass(XsqsfxActivity.this, WareTypeHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.imgBtn_season_qs:// 季节的按钮
				final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
						XsqsfxActivity.this,
						android.R.layout.select_dialog_singlechoice,
						seasonList);
				AlertDialog.Builder builder = new AlertDialog.Builder(XsqsfxActivity.this);
				// A checked index of -1 starts with no row selected, so pressing 确定 without
				// tapping a row writes whatever seasonName held before.
				builder.setSingleChoiceItems(seasonAdapter, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								seasonName = seasonAdapter.getItem(item)
										.toString();
								Log.v("msg", "seasonName" + seasonName); // 输出季节名称
							}
						});
				builder.setCancelable(false);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Only the text is stored here; the query step rereads seasonName
								// from this field.
								seasonTxt_qs.setText(seasonName);
							}
							
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog adialog = builder.create();
				adialog.show();
				break;
			case R.id.et_prodyear_qs:// 年度文本框
			case R.id.imgBtn_prodyear_qs:// 年度下拉箭头
				// The listener writes only the year into the field, which is sent later as
				// prodyear.
				dialog4 = new DatePickerDialog(XsqsfxActivity.this,
						dateListener3, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
				dialog4.show();
				// 这一块是隐藏相应的月份以及日
				DatePicker datepicker1 = findDatePicker((ViewGroup) dialog4
						.getWindow().getDecorView());
				if (datepicker1 != null) {
					View month = datepicker1.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
					if (month != null) month.setVisibility(View.GONE);
				}
				if (findDatePicker((ViewGroup) dialog4
						.getWindow().getDecorView()) != null) {
					View day = datepicker1.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					if (day != null) day.setVisibility(View.GONE);
				}
				break;
			case R.id.Btn_select_rank_qs:
				worktypeway = worktypeTxt_qs.getText().toString().trim();
				customName = customerTxt_qs.getText().toString().trim();
				summaryway = summerywayTxt_qs.getText().toString().trim();
				warename=wareNameTxt.getText().toString();
				startTime = prodyearTxt_qs_date.getText().toString().trim();
				housename=houseTxt_qs.getText().toString().trim();
				// If the ware field was edited after a ware was picked, the stored wareid no
				// longer matches, so the field is sent as typed text instead.
				if (flag == 2 && !warenoTxt_qs.getText().toString().trim().equals(XsqsfxActivity.this.wareno)) flag = 1;
				String wareno2 = warenoTxt_qs.getText().toString().trim();
				brandname=brandTxt_qs.getText().toString().trim();
				typename=typeTxt_qs.getText().toString().trim();
				seasonName=seasonTxt_qs.getText().toString().trim();
				prodyear=prodyearTxt_qs.getText().toString().trim();
				prodyear_date=prodyearTxt_qs_date.getText().toString().trim();
				// "请选择", the initView default, and "", set by the summary dialog and the clear
				// button, both mean no date has been picked.
				if (summaryway == null) {
					Alert("汇总方式不能为空");
				} else if (prodyear_date.equals("请选择") || prodyear_date.equals("")) {
					Alert("日期不能为空");
				} else if (worktypeway == null) {
					Alert("业务类型不能为空");
				} else {
						// hzfs is the summary index (0 月, 1 周, 2 日) and xsid the business index (0
						// 零售, 1 批发, 2 所有); for 月, 所有, year 2023 and no other filters, this gives
						// "...action=totalxsqsfx&hzfs=0&mindate=2023-01-01&maxdate=2023-12-31&accid="
						// plus accid, the key and "&xsid=2".
						String stat = Constants.HOST + "action=totalxsqsfx&hzfs="+ summarywayNumber +"&mindate="+ time1 + "&maxdate=" + time2;
						stat += "&accid=" + accid + key;
						// Each filter is added only when its field has text; ids come from the
						// last pick made in a lookup screen or broadcast, while typed names are
						// URL-encoded with Uri.encode.
						if (!customName.equals("")) {
							stat = stat + "&custid=" + custid;
						}
						if (!worktypeway.equals("")) {
							stat = stat + "&xsid=" + worktypeNumber;
						}
						if (!housename.equals("")) {
							stat = stat + "&houseid=" + houseid;
						}
						if (!warename.equals("")) {
							stat = stat + "&warename=" + Uri.encode(warename);
						}
						// With flag 1 the typed number is sent as wareno; with flag 2 the picked
						// ware's id is sent as wareid.
						if (!wareno2.equals("")){
							if(flag == 1){
								stat +=  "&wareno=" + Uri.encode(wareno2);
							}else if(flag == 2){
								stat +=  "&wareid=" + wareid;
							}
						}
						if(!brandname.equals("")){
							stat = stat + "&brandid=" + brandid;
						}
						if(!typename.equals("")){
							stat = stat + "&typeid=" + typeid;
						}
						if(!seasonName.equals("")){
							stat = stat + "&seasonname=" + Uri.encode(seasonName);
						}
						if(!prodyear.equals("")){
							stat = stat + "&prodyear=" + prodyear;
						}
						stat = stat.trim();
						intent = new Intent();
						// Along with the request string, the result screen gets the query count,
						// the date label and both choice indexes.
						intent.setClass(XsqsfxActivity.this, XsqsfxlActivity.class);
						intent.putExtra("stat", stat);
						intent.putExtra("tag", tag);
						intent.putExtra("starttime", startTime);
						intent.putExtra("wyn", worktypeNumber);// 传入业务类型下标
						intent.putExtra("hzfs", summarywayNumber);// 传入汇总方式下标	
						// These keys differ from the ones initView reads, so the form's restored
						// state comes only from the back button and the month picker.
						sp = getSharedPreferences("KCJGFX", MODE_PRIVATE);// 1.获取shareparences的实例
						Editor et = sp.edit();// 获取编辑器对象
						et.putInt("WYN", worktypeNumber);
						et.putString("WYN2", worktypeway);
						et.putInt("HZFSQS", summarywayNumber);
						et.putString("HZFS2RQ", prodyear_date);
						et.commit();// 提交编辑内容
						startActivityForResult(intent, 1);

						// The flag is reset to 1, so a following query sends the typed ware number
						// unless a ware is picked again.
						tag++;// TAG加1
						flag = 1;// 将flag从2赋为1，为再次查询做准备
				}
				break;
			case R.id.Btn_clear_rank_qs:
				// Stored ids such as custid, houseid, brandid and typeid are not reset, but each
				// is sent only when its text field is non-empty, so clearing the text drops that
				// filter.
				customerTxt_qs.setText("");
				houseTxt_qs.setText("");
				prodyearTxt_qs_date.setText("");
				warenoTxt_qs.setText("");
				brandTxt_qs.setText("");
				// Restores the same defaults initView uses, index 2 "所有" and index 0 "月"; time1
				// and time2 are kept, but the cleared date label blocks queries until a new date
				// is picked.
				worktypeTxt_qs.setText("所有");
				worktypeNumber=2;
				summerywayTxt_qs.setText("月");
				summarywayNumber=0;
				typeTxt_qs.setText("");
				wareNameTxt.setText("");
				seasonTxt_qs.setText("");
				prodyearTxt_qs.setText("");
				flag = 1;
				break;
			}
		}
	}

	/**
	 * 注册接收者(接收的是品牌的信息,商品类型的信息)
	 */
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two actions added in registerBroadcast reach this receiver, so any other
			// action leaves the form unchanged.
			String action = intent.getAction();// 获取启动该Reveiver的action
			if (action.equals("action_modibrandName")) {// 品牌
				Brand brand = (Brand) intent.getSerializableExtra("brand");// 获取品牌名的信息
				brandid=brand.getBrandId();
				brandname=brand.getBrandName();
				brandTxt_qs.setText(brand.getBrandName());
			} else if (action.equals("action_modiWareType")) {// wareType
				WareType waretype = (WareType) intent.getSerializableExtra("wareType");// 获取商品类型的信息
				String fullname = intent.getStringExtra("fullname");// 获取商品类型的全称
				typeid=waretype.getTypeId();
				typename=waretype.getTypeName();
				// The field shows the type's full name from the "fullname" extra, while typename
				// keeps the short name; only typeid is sent in the query.
				typeTxt_qs.setText(fullname);
			}
		}
	};

}
