/*
 * Shows a month calendar of a store's salesperson sales plan and lets the user change month, jump
 * to today, run an automatic allocation or open one day's plan detail. Loading goes through
 * MyTask. It snapshots the selected year and month with a zeroed list sized like dayList, posts
 * them on a background thread and fills per-day amounts from the reply. It publishes them to
 * monthDateView only if the selection has not changed. Every month change runs initList before
 * MyTask so dayList has the right size first; AutoAllocationTask and a detail screen returning
 * result code 100 both reload through MyTask.
 */
package com.calsatro.skydstore.activity.Sell.plan;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.PlanDetailActivity;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.DateUtil;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.MonthDateView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *内容摘要：营业员计划
 */
public class SalemanPlanActivity extends BaseActivity {
	private MonthDateView monthDateView;
	private TextView tv_date;// 顶部时间显示区域
	private TextView tv_today;// Today 按钮
	private TextView tv_week;// 星期显示
	private TextView titleTxt;// 头部标题
	private TextView autoTxt;// 顶部自动分配按钮
	private TextView totalCurrTxt;
	private TextView totalCurr1Txt;
	private TextView yearTxt;
	private TextView monthTxt;
	/**
	 * Holds the selected month as a 0-based Calendar.MONTH, starting at today; it seeds the picker
	 * dialog and gives the year passed to DateUtil.getMonthDays.
	 */
	private Calendar calendar = Calendar.getInstance();//日历对象
	private RelativeLayout choiceMonthLayout;
	/**
	 * Strings sent to the server and compared by MyTask to drop stale replies; month is 1-based,
	 * e.g. "3" for March, unlike calendar's 0-based MONTH.
	 */
	private String  year;//选择的年
	private String month;//选择的月
	/**
	 * One amount per day of the selected month at index day-1; initList refills it with zeros and
	 * a finished MyTask replaces it with its own list.
	 */
	private List<Integer> dayList = new ArrayList<Integer>();//显示某月中某天钱数的集合
	private String houseId;//传递服务器的houseid
	private TextView houseNameTxt;//头部显示店铺名称
	private DatePickerDialog.OnDateSetListener dateListener;//dialog的点击事件
	private DatePickerDialog dateDialog;//dialog
	/**
	 * Created lazily by showProgressBar and shared by both tasks.
	 */
	private Dialog dialog;//本页面加载圈圈
	private ImageButton ibtn_back;//返回键
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salemanplan);
		// initView must run before MyTask, since MyTask's onPreExecute reads year, month and the
		// size of dayList set there.
		initView();
		setListener();
		new MyTask().execute();
	}

	/**
	 * 得到控件及相关初始化
	 */
	private void initView() {
		monthDateView = (MonthDateView) findViewById(R.id.monthDateView);
		tv_date = (TextView) findViewById(R.id.date_text);
		tv_week = (TextView) findViewById(R.id.week_text);
		tv_today = (TextView) findViewById(R.id.tv_today);
		titleTxt = (TextView) findViewById(R.id.tv_common_title_other);
		totalCurrTxt = (TextView) findViewById(R.id.txt_planmoney);
		totalCurr1Txt = (TextView) findViewById(R.id.txt_fenpeimoney);
		yearTxt = (TextView) findViewById(R.id.textView2);
		monthTxt = (TextView) findViewById(R.id.tv_year2);
		autoTxt = (TextView) findViewById(R.id.tv_auto_title_other);
		houseNameTxt = (TextView) findViewById(R.id.txt_housename);
		choiceMonthLayout = (RelativeLayout) findViewById(R.id.rl_choiceyear);
		ibtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		houseNameTxt.setText(MainActivity.housename);
		monthDateView.setTextView(tv_date, tv_week);
		titleTxt.setText("店员销售计划");
		datelistener();
		// Store id and name are read once from static fields on MainActivity.
		houseId = MainActivity.houseid;
		year = calendar.get(Calendar.YEAR)+"";
		yearTxt.setText(year);
		// Calendar.MONTH is 0-based, so March (2) is stored and shown as "3", while initList still
		// gets the 0-based value.
		month = (calendar.get(Calendar.MONTH)+1)+"";
		monthTxt.setText(month+"月");
		initList(calendar.get(Calendar.MONTH));
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		tv_today.setOnClickListener(this);
		choiceMonthLayout.setOnClickListener(this);
		autoTxt.setOnClickListener(this);
		ibtn_back.setOnClickListener(this);
		monthDateView.setDateClick(new MonthDateView.DateClick() {
			@Override
			public void onClickOnDate() {
				//跳转到所选日期的计划明细
				Intent intent=new Intent(SalemanPlanActivity.this,PlanDetailActivity.class);
				// Builds the date without zero padding, e.g. "2015", "3" and day 7 give
				// "2015-3-7"; on return only the result code is checked, not request code 1.
				intent.putExtra("currdate", year+"-"+month+"-"+monthDateView.getmSelDay());
				startActivityForResult(intent, 1);
				Log.v("info2","currdate="+year+"-"+month+"-"+monthDateView.getmSelDay());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.rl_choiceyear:
			// The picker opens on calendar's date, so it starts at the month last chosen.
			dateDialog = new MyDatePickDialog(SalemanPlanActivity.this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();
			/*隐藏滚轮选择器中的年与日，只保留月份*/
			DatePicker dp = findDatePicker((ViewGroup) dateDialog.getWindow().getDecorView());
			if (dp != null) {
				View year = dp.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
				if (year != null) year.setVisibility(View.GONE);
			}
			DatePicker dp1 = findDatePicker((ViewGroup) dateDialog.getWindow().getDecorView());
			if (dp1 != null) {
				View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_auto_title_other://执行自动分配
			new AutoAllocationTask().execute();
			break;
		case R.id.tv_today:
			Calendar today = Calendar.getInstance();
			// Reuses the picker callback with a null DatePicker, which the listener never reads;
			// only today's month takes effect.
			dateListener.onDateSet(null, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
	}
	/** 
	 * 自定义DatePickerDialog,修改滚轮选择器
	 */
	public static class MyDatePickDialog extends DatePickerDialog
	{
	    /* @param context 上下文
	     * @param callBack 日期设置回调方法
	     * @param year 要显示的初始年（初始Dialog显示该年）
	     * @param monthOfYear 要显示的初始月（初始Dialog显示该月）
	     * @param dayOfMonth 要显示的初始日（初始Dialog显示该日）
	     */ 
      public MyDatePickDialog(Context context,OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth)
      {
          super(context,callBack, year, monthOfYear, dayOfMonth);      
      }
      /**
       * @param context 上下文
       * @param theme 样式
       * @param callBack 日期设置回调方法
       * @param year 要显示的初始年（初始Dialog显示该年）
       * @param monthOfYear 要显示的初始月（初始Dialog显示该月）
       * @param dayOfMonth 要显示的初始日（初始Dialog显示该日）
       */
      public MyDatePickDialog(Context context,int theme,OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth)
      {
          super(context,theme,callBack, year, monthOfYear, dayOfMonth);      
      }
		/**
		 * With an empty body, DatePickerDialog's own onStop handling does not run when this dialog
		 * stops.
		 */
		@Override
		protected void onStop() {
			// 不调用父类的onStop
		}
	}
	/**
	 * 自定义DatePickerDialog,修改滚轮选择器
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
			dateDialog.setTitle(month+"月");
		}
		
	}
	/**
	 * 设置一个日期选择对话框
	 */
	private void datelistener() {
		// Shared by the picker dialog and the Today button; it changes only the month, so
		// calendar's year and the year field keep their earlier values.
		dateListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				Log.v("info","onDateSet()");
				monthTxt.setText(mounth+1+"月");
				// Day is set to 1 before the month so a late day cannot roll over: from 31
				// January, setting February with day 31 kept would resolve to 3 March.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.MONTH, mounth);
				month =(mounth+1)+"";
				monthDateView.setMounth(mounth);
				// initList must come before MyTask so the new task sizes its day list for the new
				// month.
				initList(mounth);
				new MyTask().execute();
			}
		};
	}
	
	/**
	 * 在视图树中查找DatePicker
	 */
	private DatePicker findDatePicker(ViewGroup group) {  
        // Depth-first search returning the first DatePicker reached; a null group or a tree
        // without one gives null.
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
	 * 显示加载
	 */
	private void showProgressBar() {
		// Called from doInBackground, so the dialog work is posted to the UI thread; the first
		// call creates the dialog and later calls only re-show it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(SalemanPlanActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 from the detail screen reloads the month; any other result, including
		// cancel, leaves the calendar unchanged.
		if(resultCode==100){
			new MyTask().execute();
		}
	}
	
	/*初始化数字集合 并将值初始化为0*/
	private void initList(int mounth) {
		if(dayList!=null){
			dayList.clear();
		}
		// The day count uses calendar's year with the 0-based month callers pass, and every day
		// starts at 0 until a load fills it.
		int size = DateUtil.getMonthDays(calendar.get(Calendar.YEAR), mounth);
		for (int i = 0; i < size; i++) {
			dayList.add(0);
		}
		Log.v("day", "size-initday="+dayList.size());
	}
	
	/**
	 * <p>
	 * 类名： MyTask
	 * </br>
	 * 描述： 异步任务 得到该人员计划
	 * </p>
	 */
	private class MyTask extends AsyncTask<String, List<String>, String> {
		/**
		 * Formatted totals, set in doInBackground only when the reply has no syserror and read in
		 * onPostExecute.
		 */
		private String totalCurr;//月销售计划
		private String totalCurr1;//日销售分配
		private String yearnum;
		private String monthnum;
		private List<Integer> days;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Snapshots the selection on the UI thread so the request and the staleness check in
			// onPostExecute both use the month this task was started for.
			yearnum = year;
			monthnum = month;
			// A fresh zero list with one entry per day of the current dayList, so a reply fills it
			// without touching the list monthDateView shows.
			days = new ArrayList<Integer>(Collections.nCopies(dayList.size(), 0));
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed on every outcome, including a failure or a stale reply.
			LoadingDialog.setLoadingDialogDismiss(dialog);//加载圈消失
			// Drops a stale reply: a February task finishing after March was picked has monthnum
			// "2" against month "3", so nothing is shown.
			if (result != null && yearnum.equals(year) && monthnum.equals(month)) {
				/*将相应信息显示*/
				totalCurrTxt.setText(ArithUtils.mul2(totalCurr, "10000", 2));
				totalCurr1Txt.setText(totalCurr1);
				dayList = days;
				monthDateView.setMoneys(dayList);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();//显示加载圈

			try {
				// 创建JSON对象
				JSONObject jsonObject = new JSONObject();
				//key
				jsonObject.put("flyang","20150107");
				//店铺号
				jsonObject.put("houseid",houseId);
				//得到年月
				jsonObject.put("yearnum",yearnum);
				jsonObject.put("monthnum",monthnum);
				// 调用工具类，将jsonObject中的数据提交给服务器
				String result = HttpUtils.doPostBuy("getsalemanplan",
						jsonObject, 0);
				// 得到服务器返回的数据
				JSONObject json = new JSONObject(result);
				// A syserror reply shows the server's text in a prompt and falls through to return
				// null, so onPostExecute leaves the screen unchanged.
				if (json.has("syserror")) {// 如果存在异常
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(SalemanPlanActivity.this, "", "", syserror);
						}
					});

				} else {
					// 得到服务器返回的数据
					int result2 = json.getInt("result");
					// A result other than 1 means the month has no plan: totals show 0 and the
					// days stay 0.
					if (result2 == 1) {// 有计划
						/*先拿到计划值*/
						totalCurr = ArithUtils.format(0, json.getString("TOTALCURR"));
						totalCurr1 = ArithUtils.format(0, json.getString("TOTALCURR1"));
						/*拿到每日的计划值*/
						JSONArray array = json.getJSONArray("daycurr");
						for(int i=0;i<array.length();i++){
							JSONObject obj = array.getJSONObject(i);
							int daystr = obj.getInt("DAYSTR");
							int curr = obj.getInt("CURR");
							// DAYSTR is taken as a 1-based day of the month. The slot must already
							// exist, because days is sized like dayList, which initList sized for the
							// selected month; days the reply leaves out stay 0. A day past that size
							// throws, and the catch below reports it as a network problem.
							days.set(daystr-1, curr);
						}
						return "success";
					} else {// 无计划
						// Both totals get literal zeros and days keeps its zeros, so publishing
						// clears amounts left from an earlier month.
						totalCurr = "0";
						totalCurr1 = "0.00";
						return "success";
					}

				}
			} catch (Exception e) {
				// Any failure, including a reply that is not JSON or lacks a key, ends here with
				// the same network toast and a null result.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			return null;
		}

	}

	/**
	 * <p>
	 * 类名： AutoAllocationTask
	 * </br>
	 * 描述： 异步任务 自动分配值
	 * </p>
	 */
	private class AutoAllocationTask extends AsyncTask<String, List<String>, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On success the loading dialog stays up and the MyTask started below dismisses it
			// when it finishes; a null result dismisses it here.
			if(result==null){
				LoadingDialog.setLoadingDialogDismiss(dialog);
			}
			// The reload runs whatever the outcome, so the calendar shows the server's plan after
			// every allocation attempt.
			new MyTask().execute();//直接执行主页面的异步加载 
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();//显示加载圈

			try {
				// 创建JSON对象
				JSONObject jsonObject = new JSONObject();
				//key
				jsonObject.put("flyang","20150107");
				//店铺号
				jsonObject.put("houseid",houseId);
				//得到年月
				jsonObject.put("yearnum",year);
				jsonObject.put("monthnum",month);
				// 调用工具类，将jsonObject中的数据提交给服务器
				String result = HttpUtils.doPostBuy("autosalemanplan",
						jsonObject, 0);
				// 得到服务器返回的数据
				JSONObject json = new JSONObject(result);
				if (json.has("syserror")) {// 如果存在异常
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(SalemanPlanActivity.this, "", "", syserror);
						}
					});

				} else {
					// 得到服务器返回的数据
					int result1 = json.getInt("result");
					// The server's msg is toasted for both success and failure; only result 1
					// returns "success".
					final String msg = json.getString("msg");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SalemanPlanActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					});
					if (result1 == 1) {// 如果成功
						return "success";
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			return null;
		}

	}
	
}
