/*
 * Shows one ledger's entries for a chosen year and month, grouped into one row per day, with
 * header totals, paging, pull-to-refresh and actions on each entry. onCreate reads the intent
 * extras, styles the screen from colorTag, finds the views, subscribes to RxBus and starts MyTask.
 * MyTask posts a signed listbookdetail request for the current page, and its onPostExecute appends
 * the parsed Jxchz rows to listMybuy on the UI thread. BookWorkoutDetailAdapter groups that list
 * by date, and each day row holds a nested list drawn by BookWorkoutDetailInfoAdapter. Tapping an
 * entry opens a bottom dialog that can edit it, delete it or toggle its check mark; delete and
 * check run on plain threads and then patch the adapter. Each reload path sets page back to 1,
 * clears the adapter when there is one, and then runs MyTask.
 */
package com.calsatro.skydstore.bill.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.eftimoff.androidplayer.Player;
import com.eftimoff.androidplayer.actions.property.PropertyAction;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.rxbus.ChartOptionsEvent;
import com.calsatro.skydstore.bill.rxbus.RetuenBusinessModiEvent;
import com.calsatro.skydstore.bill.rxbus.RetuenBusinessOptionsEvent;
import com.calsatro.skydstore.bill.rxbus.ReturnRefreshEvent;
import com.calsatro.skydstore.bill.rxbus.RxBus;
import com.calsatro.skydstore.bill.utils.BookSingatureUtil;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.PrefUtility;
import com.calsatro.skydstore.utils.ShowDialog;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Row taps are handled by listeners inside the nested adapter, so the OnItemClickListener
 * implemented here only logs the position.
 */
public class BusinessBooksActivity extends Activity implements AdapterView.OnItemClickListener {
	private String TAG = BusinessBooksActivity.class.getSimpleName();
	private Context mContext;
	private ListView lv_mybuy;
	private BookWorkoutDetailAdapter adapter;
	private AQuery aq;
	/**
	 * Next page number sent to listbookdetail. Every reload resets it to 1, and doInBackground
	 * increments it after each page whose total is at least 1, so the scroll loader asks for page
	 * 2, then 3, and so on.
	 */
	private int page = 1;
	/**
	 * Points at whatever onPostExecute last published, which is listMybuy after the first non-null
	 * page. The date listener clears it together with the adapter.
	 */
	private ArrayList<Jxchz> list = new ArrayList<Jxchz>();
	private Jxchz mybuy;// 定义订单对象
	/**
	 * Row count the server reports for the selected month. It is overwritten by every page, and
	 * onLoad stops paging once showNumber reaches it.
	 */
	private int total;// 总记录条数
	private LayoutInflater inflater;
	private View footer;
	/**
	 * Set to the size of listMybuy after each page, so it counts every entry loaded so far, not
	 * only the last page.
	 */
	private int showNumber; // 显示在listview中的条数
	private int lastVisibleItem;// 最后一条可见的item
	private int pagesize = Constants.ROWS;// 每页显示数据条数
	private Dialog getPictureDiaLog;
	/**
	 * Blocks a second load while one is running. The scroll listener sets it to true before
	 * calling onLoad, and onPostExecute sets it back to false.
	 */
	private boolean isLoading;
	/**
	 * Copied from onScroll. ListView counts the footer view in this number, so it equals
	 * lastVisibleItem only when the footer is on screen.
	 */
	private int totalItemCount;// 一共有多少条数据
	/**
	 * Header totals taken from totalcurr0 and totalcurr1 as strings. MyTask and MyTask2 write them
	 * on background threads, the UI thread formats them into the header, and getRefrsh lowers them
	 * after a delete.
	 */
	private String shouruCurr;
	private String zhichuCurr;
	private RelativeLayout llom2;
	private LinearLayout llom;
	private LinearLayout dateLlom, bottomllom;
	private RelativeLayout llor;
	private TextView zhichu1TV, shouru1TV;
	private TextView riqidaTeTV, yearTV;
	/**
	 * Month sent as monthid, two digits with a leading zero, for example "03" for the third month.
	 */
	private String riqidaTe;
	/**
	 * Year sent as yearid. The RxBus handler compares it with the year of an edited entry's date.
	 */
	private String yeardaTe;
	private TextView zhichuCurrTV;
	private TextView shouruCurrTV;
	private Calendar now;
	private Dialog dialog;
	private int monetInt;
	private int yearInt;
	private String bookid;
	private TextView titleTV;
	/**
	 * Year and month the date picker opens on. Every path that changes the displayed month also
	 * updates it, so the next picker starts there.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Built in datelistener2, which setupView calls at its end, so it is ready before initListener
	 * hands it to the DatePickerDialogs.
	 */
	private android.app.DatePickerDialog.OnDateSetListener dateListener2;
	private DatePickerDialog dialog4;
	private SwipeRefreshLayout refreshLayout;

	/**
	 * The "1" default is replaced in onCreate by the statetag extra, which is null when the extra
	 * is absent; setupView then treats it as empty and hides the bottom bar.
	 */
	private String statetag = "1";
	private String timestringlongs;
	/**
	 * Theme color passed to Color.parseColor, and matched against fifteen hex keys in jugeTint and
	 * in the nested adapter's row backgrounds.
	 */
	private String colorTag; // 标志位
	private int dade;
	/**
	 * Holds the intent's colorTag extra. It is only forwarded in the ReturnRefreshEvent sent from
	 * initListener.
	 */
	private String colorTag2;
	/**
	 * Intent position, forwarded only in the ReturnRefreshEvent sent from initListener.
	 */
	private int position;
	private String bookname;
	private ImageView showImage;
	/**
	 * Accumulates every loaded page. onPostExecute appends each result here and publishes this
	 * same object as list and as the adapter's data.
	 */
	ArrayList<Jxchz> listMybuy=new ArrayList<Jxchz>();
	/**
	 * Created lazily in addSubscription and unsubscribed in onDestroy.
	 */
	private CompositeSubscription _subscription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_business_books);
		mContext = this;
		aq = new AQuery(this);
		bookid = getIntent().getStringExtra("bookid");
		colorTag2 = getIntent().getStringExtra("colorTag");
		// colorTag is set to the default here, so the checks below keep "#3c444e"; the extra's own
		// value is kept in colorTag2.
		colorTag="#3c444e";
		position = getIntent().getIntExtra("position", 0);
		statetag = getIntent().getStringExtra("statetag");
		bookname = getIntent().getStringExtra("bookname");
		// Both fallbacks keep colorTag in the "#"-prefixed form that Color.parseColor needs in
		// setupView and showGetPictureDiaLog.
		if (TextUtils.isEmpty(colorTag)) {
			colorTag = "#3c444e";
		} else {
			if (!colorTag.contains("#")) {
				colorTag = "#3c444e";
			}
		}
		// FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat), so older devices skip it; the tint
		// manager is still set up below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		// jugeTint reads colorTag, so it has to run after colorTag has been settled above.
		jugeTint(tintManager);
		// setupView finds the views and builds dateListener2; initListener then attaches listeners
		// to those views, so the two must run in this order.
		setupView();
		RxBusObservers();
		initListener();
		// The first load uses page 1 and the current year and month that setupView computed.
		new MyTask().execute();
	}

	private void initListener() {
		// Runs the bottom bar animation before any listener is attached.
		animateSampleTwo3(bottomllom);
		lv_mybuy.setOnItemClickListener(this);
		// The back button and the hardware back key in onKeyDown do the same thing: finish, then
		// send ChartOptionsEvent(1, "aa") when RxBus reports observers.
		aq.id(R.id.btn_back_gv_aa).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
				if( RxBus.newInstance().hasObservable()){
					RxBus.newInstance().send(new ChartOptionsEvent(1, "aa"));
				}
			}
		});
		// R.id.llom is the same view as bottomllom. It opens NewAddBookActivity with pagetag "aa"
		// to add a new entry, while the entry dialog uses "bb" to edit one.
		aq.id(R.id.llom).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BusinessBooksActivity.this, NewAddBookActivity.class);
				intent.putExtra("bookid", bookid);
				intent.putExtra("pagetag", "aa");
				intent.putExtra("colorTag", colorTag);
				startActivity(intent);
			}
		});
		
		// Shows a picker at calendar's year, month and day, then searches its view tree and hides
		// the framework's "day" field, so only year and month can be chosen. If either lookup
		// fails, the full date picker stays visible.
		dateLlom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4 = new DatePickerDialog(BusinessBooksActivity.this, dateListener2,
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dialog4.show();
				DatePicker dp2 = findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());
				if (dp2 != null) {
					View day = dp2.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					if (day != null) day.setVisibility(View.GONE);
				}

			}
		});
		// Tapping llor opens the same month picker as dateLlom.
		llor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4 = new DatePickerDialog(BusinessBooksActivity.this, dateListener2,
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dialog4.show();
				DatePicker dp2 = findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());
				if (dp2 != null) {
					View day = dp2.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					if (day != null) day.setVisibility(View.GONE);
				}

			}
		});
		// refreshLayout must already be found, because the scroll listener switches it on and off
		// on every scroll.
		lv_mybuy.setOnScrollListener(new SwpipeListViewOnScrollListener(refreshLayout));
		   // Tells RxBus listeners which ledger is open, passing the intent's position, colorTag2
		   // and bookid.
		   if( RxBus.newInstance().hasObservable()){
			   RxBus.newInstance().send(new ReturnRefreshEvent(position,colorTag2,bookid));
			}
	}

	private void setupView() {
		llom2 = (RelativeLayout) findViewById(R.id.rl1_check);
		zhichu1TV = (TextView) findViewById(R.id.txt_home_sellmoney);
		shouru1TV = (TextView) findViewById(R.id.txt_home_sellbills);
		yearTV = (TextView) findViewById(R.id.yearTV);
		titleTV = (TextView) findViewById(R.id.llos);
		// When the bookname extra is missing or empty, a fixed title is shown.
		if (TextUtils.isEmpty(bookname)) {
			titleTV.setText("生意账本");
		} else {
			titleTV.setText(bookname);
		}
		// 0x60FAFAFA is ARGB with alpha 0x60 = 96 of 255, so these three labels draw near-white at
		// about 38% opacity.
		zhichu1TV.setTextColor(0x60FAFAFA);
		shouru1TV.setTextColor(0x60FAFAFA);
		yearTV.setTextColor(0x60FAFAFA);
		llom = (LinearLayout) findViewById(R.id.rl1_check2);
		bottomllom = (LinearLayout) findViewById(R.id.llom);
		// "0" or a missing value hides the bottom bar and "1" shows it; any other value leaves the
		// layout's own visibility.
		if (TextUtils.isEmpty(statetag)) {
			bottomllom.setVisibility(View.GONE);
		} else {
			if (statetag.equals("0")) {
				bottomllom.setVisibility(View.GONE);
			} else if (statetag.equals("1")) {
				bottomllom.setVisibility(View.VISIBLE);
			}
		}
		// Stores bookid and colorTag through PrefUtility before anything is loaded.
		PrefUtility.put("bookid", bookid);
		Log.v("lk", "回调的颜色" + colorTag);
		// Both branches store colorTag and paint the two header layouts with it; the empty branch
		// first resets it to the default.
		if (TextUtils.isEmpty(colorTag)) {
			colorTag = "#3c444e";
			PrefUtility.put("colorTag", colorTag);
			llom.setBackgroundColor(Color.parseColor(colorTag));
			llom2.setBackgroundColor(Color.parseColor(colorTag));
		} else {
			PrefUtility.put("colorTag", colorTag);
			llom.setBackgroundColor(Color.parseColor(colorTag));
			llom2.setBackgroundColor(Color.parseColor(colorTag));
		}

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1. For example, a stored 2 becomes 3, and
		// riqidaTe becomes "03"; 10 becomes 11 and stays "11".
		monetInt = now.get(Calendar.MONTH) + 1;
		riqidaTe = (monetInt > 9 ? "" : "0") + monetInt;
		yearInt = now.get(Calendar.YEAR);
		yeardaTe = String.valueOf(yearInt);
		llor = (RelativeLayout) findViewById(R.id.llor);
		showImage = (ImageView) findViewById(R.id.listitem_image2);
		dateLlom = (LinearLayout) findViewById(R.id.textViewfymodi01);
		riqidaTeTV = (TextView) findViewById(R.id.textView19);
		// At start the month label shows the unpadded number, such as "3", while the picker and
		// RxBus paths show the padded riqidaTe, such as "03".
		riqidaTeTV.setText("" + monetInt);
		yearTV.setText(yeardaTe + "年");
		zhichuCurrTV = (TextView) findViewById(R.id.textView21);
		shouruCurrTV = (TextView) findViewById(R.id.textView23);
		lv_mybuy = (ListView) findViewById(R.id.lv_mybuy);
		inflater = LayoutInflater.from(getApplicationContext());
		// Inflated with no parent; its load_layout stays hidden until the scroll loader shows it.
		// The footer is added before any setAdapter call, which older Android versions require for
		// footer views.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_mybuy.addFooterView(footer); // 设置列表底部视图
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull restarts from page 1 with an empty list, the same as picking a month.
				page = 1;
				if (adapter != null) {
					adapter.clear();
				}
				new MyTask().execute();
				// The spinner is stopped after 3000 ms whether or not the task has finished.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				}, 3000);
			}
		});
		refreshLayout.setColorSchemeColors(Color.parseColor(colorTag)); // 更新的圆形进度条的颜色
		// Pull distance in pixels needed to trigger onRefresh.
		refreshLayout.setDistanceToTriggerSync(300);// 滑动的距离
		refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);// 设置刷新的圆圈背景颜色
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);// 圆圈的样式
		// Must run before initListener, which passes dateListener2 to the DatePickerDialogs.
		datelistener2();
	}

	/**
	 * Takes a deleted entry's two amounts off the header totals. A nonzero first amount with a
	 * zero second amount lowers shouruCurr; a first amount of "0" or "0.00" lowers zhichuCurr;
	 * when both are nonzero, neither total changes. Both totals are then parsed and shown with the
	 * pattern "#0.00", so "87.5" is shown as "87.50" and "0.5" as "0.50".
	 */
	public void getRefrsh(String shouru, String zhichu) {
		Log.v("info", "到了这一步。。。。。");
		Log.v("lk", "原来的数：" + shouruCurr + "之间的" + zhichuCurr);
		if (!shouru.equals("0") && !shouru.equals("0.00")) {
			if (zhichu.equals("0") || zhichu.equals("0.00")) {
				shouruCurr = BookUtility.sub(shouruCurr, shouru);
			}
		} else {
			zhichuCurr = BookUtility.sub(zhichuCurr, zhichu);
			Log.v("lk", "支出合计：" + zhichuCurr);
		}
		 DecimalFormat df= new DecimalFormat("#0.00"); 
		 shouruCurrTV.setText(df.format(Double.parseDouble(shouruCurr)));
		 zhichuCurrTV.setText(df.format(Double.parseDouble(zhichuCurr)));
		 // The caller has already removed the entry from its lists, so a notify is enough here to
		 // redraw the rows.
		 adapter.getRefresh();
	}
	/**
	 * groupPosition picks the day row and ChildPosition picks the entry within it; both come back
	 * unchanged from the editing screen through RetuenBusinessModiEvent.
	 */
	public void getModiRefrsh(String pageType,String subid, String beizhu, String jiner,
			String imgindex, int groupPosition, int ChildPosition, String subName) {
		adapter.getModiRefresh(pageType,subid,beizhu,jiner,imgindex,groupPosition,ChildPosition,subName);
	}
	/**
	 * The first argument is the entry's CHECKMAN value from before the toggle, as the check flow
	 * passes it; the adapter flips it.
	 */
	public void getModishenhe(String subid, int groupPosition, int ChildPosition) {
		adapter.getModishenhe(subid,groupPosition,ChildPosition);
	}
	private void datelistener2() {

		// 日期
		dateListener2 = new android.app.DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				yeardaTe = "" + year;

				// mounth counts from 0. For example, 2 gives 3 and then "03", and 10 gives 11 and
				// then "11". The result is the same padded form that setupView builds.
				riqidaTe = ((mounth + 1) > 9 ? (mounth + 1) : ("0" + (mounth + 1))) + "";
				yearTV.setText(yeardaTe + "年");
				riqidaTeTV.setText(riqidaTe);
				// 当DatePickerDialog关闭时，更新日期显示

				calendar.set(Calendar.YEAR, year);
				// Only year and month are copied, so the picker's day of month stays as it was.
				calendar.set(Calendar.MONTH, mounth);
				// The loaded list is cleared only when an adapter exists; before the first result
				// there is nothing to clear.
				if (adapter != null) {
					adapter.clear();
					list.clear();
				}
				page = 1;
				new MyTask().execute();
			}
		};
	}

	/**
	 * Depth-first search of the view tree. It returns the first DatePicker in child order, or null
	 * when there is none or group is null.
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

	/**
	 * Compares loaded entries with the server total. For example, with total 45 and 30 rows per
	 * page, the first page gives showNumber 30, so page 2 is fetched; it adds 15, making 45, and
	 * the next call only hides the footer and shows "已加载完全部数据".
	 */
	private void onLoad() {
		if (showNumber == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			BookUtility.showVipDoneToast("已加载完全部数据");
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * Loads one page of the month in the background. It returns that page's rows, or null when the
	 * server reports an error, a total of 0, or the JSON cannot be handled.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Jxchz>> {

		@Override
		protected void onPostExecute(ArrayList<Jxchz> result) {
			super.onPostExecute(result);
			// Closes the loading dialog that showProgressBar opened, and drops the reference so
			// the next load creates a fresh one.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
				Log.v("lk", "第一类型");
				// A null result resets the screen to the empty placeholder only when nothing is
				// loaded yet. A failed later page keeps the rows already shown.
				if (result == null) {
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					if (list.isEmpty()) {
						adapter = new BookWorkoutDetailAdapter(BusinessBooksActivity.this, list,bookid);
						lv_mybuy.setAdapter(adapter);
						showNumber = 0;
						total = 0;
						showImage.setVisibility(View.VISIBLE);
						shouruCurrTV.setText("--");
						zhichuCurrTV.setText("--");
					}
				} else {
					// Appends the page and publishes the whole accumulated list, so the adapter
					// always gets every loaded entry, not just the latest page.
					listMybuy.addAll(result);
					result = listMybuy;
					list = result;
					showNumber = result.size();
					if (showNumber > 0) {
						showImage.setVisibility(View.GONE);
					}
					DecimalFormat df= new DecimalFormat("#0.00"); 
					// Shows the totals that doInBackground stored for this page; with the pattern
					// "#0.00", "120" becomes "120.00".
					shouruCurrTV.setText(df.format(Double.parseDouble(shouruCurr)));
					zhichuCurrTV.setText(df.format(Double.parseDouble(zhichuCurr)));					
					
					// The first page builds the adapter; later pages call onDataChange, which
					// regroups the whole list by date.
					if (adapter == null) {
						isLoading = false;
						adapter = new BookWorkoutDetailAdapter(BusinessBooksActivity.this, result,bookid);
						lv_mybuy.setAdapter(adapter);
					} else {
						isLoading = false;
						adapter.onDataChange(result);
						footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected ArrayList<Jxchz> doInBackground(String... params) {
			// Posts the loading dialog to the UI thread, because this method runs on a worker
			// thread.
			showProgressBar();
			String str = Constants.HOST_NEW_JAVA_MALL + "action=listbookdetail";
			try {

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				// Asks for 30 rows per page, whatever pagesize holds.
				jsonObject.put("rows", 30);
				jsonObject.put("bookid", bookid);
				jsonObject.put("dayhj", 1);
				jsonObject.put("yearid", yeardaTe);
				jsonObject.put("monthid", riqidaTe);
				// getData returns the encoded payload at index 0 and its signature at index 1. A
				// null result throws NullPointerException, which the JSONException handler below
				// does not catch.
				String[] signs = BookSingatureUtil.getData(jsonObject.toString());
				if (signs == null) {
					throw new NullPointerException(
							"The data is empty!!");
				}
				URI uri = URI.create(str);
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				formparams.add(new BasicNameValuePair("data", signs[0]));
				formparams.add(new BasicNameValuePair("sign", signs[1]));
				String string = HttpUtils.post(uri, formparams);
				JSONObject json = new JSONObject(string);
				Log.v("lk", json.toString() + "解析的数据");
				// Checks the whole serialized response for the text "syserror" and shows its
				// message in a prompt dialog. That path returns null.
				if (json.toString().contains("syserror")) {
					final String string3 = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(BusinessBooksActivity.this, MainActivity.accid,
									MainActivity.accname, string3);
						}
					});
				} else {
					// The total and both header totals are refreshed on every page, before the
					// rows are parsed.
					total = Integer.parseInt(json.getString("total"));
					shouruCurr = json.getString("totalcurr0");
					shouruCurr = BookUtility.getformat(shouruCurr);
					zhichuCurr = json.getString("totalcurr1");
					zhichuCurr = BookUtility.getformat(zhichuCurr);
					// page advances only when rows exist. A total of 0 shows the placeholder and
					// returns null, and a negative total returns null with no message.
					if (total >= 1) {// 如果总条数大于等于一
						page++;
						ArrayList<Jxchz> rows = new ArrayList<Jxchz>();
						JSONArray jsonArray = json.getJSONArray("rows");
						Log.v("info", jsonArray.toString());
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String sort2 = obj.getString("LASTOP");
							String sort1 = obj.getString("ID");
							String sort3 = obj.getString("CURR0");
							sort3 = BookUtility.getformat(sort3);
							String sort4 = obj.getString("CURR1");
							sort4 = BookUtility.getformat(sort4);
							String sort5 = obj.getString("NOTEDATE");
							// Keeps the first 10 characters of NOTEDATE, the "yyyy-MM-dd" part.
							// The adapter uses this as the grouping key and reads the month and
							// day from it.
							sort5=sort5.substring(0, 10);
							String retail=obj.getString("REMARK");
							String chushi=obj.getString("SUBID");
							String diaoru=obj.getString("SUBNAME");
							String panying=obj.getString("YWNOTENO");
							String lingshou=obj.getString("WEEKSTR");
							String jingxiao=obj.getString("IMGINDEX");
							// fixcurr keeps the full NOTEDATE, while sort5 keeps only its date
							// part.
							String fixcurr=obj.getString("NOTEDATE");
							// An empty CHECKMAN means the entry is unchecked, which drives the row
							// styling and the dialog buttons. LASTOP is stored in both sort2 and
							// qimo.
							String qichu=obj.getString("CHECKMAN");
							String qimo=obj.getString("LASTOP");
							mybuy = new Jxchz();
							mybuy.setSort1(sort1);
							mybuy.setSort2(sort2);
							mybuy.setSort3(sort3);
							mybuy.setSort4(sort4);
							mybuy.setSort5(sort5);
							mybuy.setFixcurr(fixcurr);
							mybuy.setRetail(retail);
							mybuy.setChushi(chushi);
							mybuy.setDiaoru(diaoru);
							mybuy.setPanying(panying);
							mybuy.setLingshou(lingshou);
							mybuy.setJingxiao(jingxiao);
							mybuy.setQichu(qichu);
							mybuy.setQimo(qimo);
							rows.add(mybuy);
						}
						// onPostExecute appends each page to the listMybuy field, so it holds
						// every entry loaded so far. showNumber is its size and onLoad
						// compares that with the server's total. Once an adapter has been built
						// from a result, its mOrderList is this same object, so adapter.clear()
						// also empties listMybuy before a reload.
						return rows;
					} else if (total == 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								BookUtility.showVipDoneToast("无数据");
								showImage.setVisibility(View.VISIBLE);
							}
						});

					}
				}
			} catch (JSONException e) {
				// Any JSON error, including a missing key, shows "网络异常" and falls through to
				// return null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(BusinessBooksActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
				Log.v("info", "json解析异常或请求错误！");
			}
			// Every path that does not return the parsed rows ends here.
			return null;
		}
	}
	
	/**
	 * Fetches only the month's header totals. It is used after an entry is edited in place, so the
	 * loaded rows are kept as they are.
	 */
	class MyTask2 extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
				Log.v("lk", "第二类型");
				if (result == null) {
					shouruCurrTV.setText("--");
					zhichuCurrTV.setText("--");
				}else {
					// split takes a regex, and "|" on its own means alternation, so it is escaped.
					// For example, "120.00|45.50" gives s[0] "120.00" and s[1] "45.50".
					String[] s = result.split("\\|");
					String shouru=s[0];
					String zhichu=s[1];
					DecimalFormat df= new DecimalFormat("#0.00"); 
					shouruCurrTV.setText(df.format(Double.parseDouble(shouru)));
					zhichuCurrTV.setText(df.format(Double.parseDouble(zhichu)));
					
				}
			}
		

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			String str = Constants.HOST_NEW_JAVA_MALL + "action=listbookdetail";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", 1);
				jsonObject.put("rows",30);
				jsonObject.put("bookid", bookid);
				jsonObject.put("dayhj", 1);
				jsonObject.put("yearid", yeardaTe);
				jsonObject.put("monthid", riqidaTe);
				String[] signs = BookSingatureUtil.getData(jsonObject.toString());
				if (signs == null) {
					throw new NullPointerException(
							"The data is empty!!");
				}
				URI uri = URI.create(str);
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				formparams.add(new BasicNameValuePair("data", signs[0]));
				formparams.add(new BasicNameValuePair("sign", signs[1]));
				String string = HttpUtils.post(uri, formparams);
				JSONObject json = new JSONObject(string);
				Log.v("lk", json.toString() + "解析的数据");
				if (json.toString().contains("syserror")) {
					final String string3 = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(BusinessBooksActivity.this, MainActivity.accid,
									MainActivity.accname, string3);
						}
					});
				} else {
					int total = Integer.parseInt(json.getString("total"));
					shouruCurr = json.getString("totalcurr0");
					shouruCurr = BookUtility.getformat(shouruCurr);
					zhichuCurr = json.getString("totalcurr1");
					zhichuCurr = BookUtility.getformat(zhichuCurr);
					if (total >= 1) {
						// The two totals are joined with "|" for onPostExecute to split. A total
						// of 0 returns null, which shows "--".
						return shouruCurr+"|"+zhichuCurr;
					} else if (total == 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								Log.v("lk", "没数据");
							}
						});

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(BusinessBooksActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
	/**
	 * Creates and shows a new loading dialog on the UI thread each time, storing it in dialog for
	 * onPostExecute and the action threads to dismiss.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(BusinessBooksActivity.this);
				dialog.show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.v("lk", String.valueOf(position));
	}

	/**
	 * Watches the list for two things: it enables pull-to-refresh only at the very top, and it
	 * starts the next page load when the footer is reached.
	 */
	public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {
		private SwipeRefreshLayout mSwipeView;
		private AbsListView.OnScrollListener mOnScrollListener;

		public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
			this.mSwipeView = swipeView;
		}

		public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView, AbsListView.OnScrollListener onScrollListener) {
			this.mSwipeView = swipeView;
			this.mOnScrollListener = onScrollListener;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当不滚动时
			if (totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isLoading) {
					isLoading = true;
					footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
					onLoad();
				}
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// getChildAt takes a child index, not an adapter position; the two are the same only
			// when firstVisibleItem is 0, which is the only case where the result is used.
			View firstView = absListView.getChildAt(firstVisibleItem);
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			BusinessBooksActivity.this.totalItemCount = totalItemCount;
			// Pulling is allowed only when the first row is at position 0 and its top edge is at
			// 0, so swiping down in mid-list scrolls the list instead of refreshing.
			if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
				mSwipeView.setEnabled(true);
			} else
				mSwipeView.setEnabled(false);
			// A chained listener, when given, receives only onScroll, not onScrollStateChanged.
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}

	}

	/**
	 * Turns the flat entry list into one list row per distinct sort5 date. getItem returns that
	 * day's entries, which getView passes to a nested ListView.
	 */
	public class BookWorkoutDetailAdapter extends BaseAdapter {
		/**
		 * Maps each date key to the entries with that date. The entries are the same objects that
		 * are in mOrderList.
		 */
		private Map<String, List<Jxchz>> mOrderListMap = new HashMap<String, List<Jxchz>>();
		private List<Jxchz> mOrderList;
		private String hzfs;
		private Context mcontext;
		private LayoutInflater flater;
		/**
		 * Date keys in the order they first appear in mOrderList. Row position n is the nth key.
		 */
		private List<String> mMapKeyS;

		/**
		 * hzfs receives bookid at both call sites, and getView passes it on to each nested
		 * adapter.
		 */
		public BookWorkoutDetailAdapter(Context context, List<Jxchz> list,String hzfs) {
			mcontext = context;
			mOrderList = list;
			this.hzfs=hzfs;
			flater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			initData();
		}

		/**
		 * Rebuilds the key list, then fills one list per key. For example, entries dated A, A, B
		 * give the keys [A, B], with two entries under A and one under B, so getCount is 2. Each
		 * key scans the whole list once.
		 */
		private void initData() {
			for (String mk : getMapKeyS()) {
				List<Jxchz> jxchzs = new ArrayList<Jxchz>();
				for (Jxchz jxchz : mOrderList) {
					if (mk.equals(jxchz.getSort5())) {
						jxchzs.add(jxchz);
					}
				}
				mOrderListMap.put(mk, jxchzs);
			}
		}

		/**
		 * 获取map中的最外层key集合（日期）
		 * 
		 * @return
		 */
		private List<String> getMapKeyS() {
			// contains is a linear scan, so this step grows with keys times entries.
			mMapKeyS = new ArrayList<String>();
			for (Jxchz jxchz : mOrderList) {
				if (!mMapKeyS.contains(jxchz.getSort5())) {
					mMapKeyS.add(jxchz.getSort5());
				}
			}
			return mMapKeyS;
		}

		/**
		 * Takes the new accumulated list, regroups it, and returns the new number of day rows.
		 */
		public int onDataChange(List<Jxchz> list) {
			this.mOrderList = list;
			initData();
			notifyDataSetChanged();
			return getCount();
		}

		/**
		 * mOrderList is the list the activity published, so clearing it here also empties
		 * listMybuy. Keys and map are emptied too, so getCount drops to 0.
		 */
		public void clear() {
			mOrderList.clear();
			mOrderListMap.clear();
			mMapKeyS.clear();
			this.notifyDataSetChanged();
		}
		/**
		 * pageType is the CHECKMAN value before the toggle. Empty means the entry was unchecked,
		 * so it is marked with MainActivity.epname; otherwise the mark is cleared to "". The entry
		 * is found through the day key at groupPosition and then ChildPosition within that day.
		 */
		public void getModishenhe(String pageType, int groupPosition,
				int ChildPosition) {
			Log.v("info", "到了这一步3333。。。。。");
			if (TextUtils.isEmpty(pageType)) {
				mOrderListMap.get(mMapKeyS.get(groupPosition)).get(ChildPosition).setQichu(MainActivity.epname);
			}else {
				mOrderListMap.get(mMapKeyS.get(groupPosition)).get(ChildPosition).setQichu("");
			}
			notifyDataSetChanged();
		}
		public void getModiRefresh(String pageType,String subid, String beizhu, String jiner,
				String imgindex, int groupPosition, int ChildPosition, String subName) {
			Log.v("info", "到了这一步3333。。。。。");
			// Patches the shared Jxchz object in place, so listMybuy sees the same change.
			mOrderListMap.get(mMapKeyS.get(groupPosition)).get(ChildPosition).setRetail(beizhu);
			mOrderListMap.get(mMapKeyS.get(groupPosition)).get(ChildPosition).setJingxiao(imgindex);
			mOrderListMap.get(mMapKeyS.get(groupPosition)).get(ChildPosition).setChushi(subid);
			mOrderListMap.get(mMapKeyS.get(groupPosition)).get(ChildPosition).setDiaoru(subName);
			// Only one of the two amounts stays nonzero. A pageType of "0" puts jiner in sort3 and
			// zeroes sort4; any other value does the reverse. This matches the rule the nested
			// adapter uses to display amounts.
			if(pageType.equals("0")){
				Log.v("lk", "11传过来的值"+jiner);
				mOrderListMap.get(mMapKeyS.get(groupPosition)).get(ChildPosition).setSort3(jiner);
				mOrderListMap.get(mMapKeyS.get(groupPosition)).get(ChildPosition).setSort4("0");
			}else {
				mOrderListMap.get(mMapKeyS.get(groupPosition)).get(ChildPosition).setSort3("0");
				mOrderListMap.get(mMapKeyS.get(groupPosition)).get(ChildPosition).setSort4(jiner);
				Log.v("lk", "22传过来的值"+jiner);
			}
			
			notifyDataSetChanged();
		}
		/**
		 * Only redraws the rows; the caller has already changed the data.
		 */
		public void getRefresh() {
			Log.v("info", "到了这一步2。。。。。");
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Counts day groups, not entries, and returns 0 before any list has been set.
			return mOrderList == null ? 0 : mOrderListMap.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrderListMap.get(mMapKeyS.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the standard holder pattern: views are found once on inflate and read back from
			// the tag when the row is recycled.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = flater.inflate(R.layout.activity_book_wareout, null);
				viewHolder.sortTxt = (TextView) convertView.findViewById(R.id.search_keytype);
				viewHolder.numberTxt = (TextView) convertView.findViewById(R.id.search_keytypea);
				viewHolder.textview11 = (TextView) convertView.findViewById(R.id.search_keytype2);
				viewHolder.textview12 = (TextView) convertView.findViewById(R.id.search_keytype23);
				viewHolder.lvInfo = (ListView) convertView.findViewById(R.id.infoList);
				// The tag is set only when the row is inflated, so a recycled row keeps its first
				// position here.
				viewHolder.sortTxt.setTag(position);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			List<Jxchz> jxchzs = (List<Jxchz>) getItem(position);
			// A group always holds at least one entry, because its key came from an entry. The
			// "yyyy-MM-dd" key gives the month at characters 5–6 and the day at 8–9.
			String munDade = jxchzs.get(0).getSort5();
			String moneth=munDade.substring(5, 7);
			String dayString=munDade.substring(8, 10);
			viewHolder.sortTxt.setText(moneth+"月"+dayString+"日");
			viewHolder.numberTxt.setText(jxchzs.get(0).getLingshou());
			int length = jxchzs.size();
			// A new nested adapter is built on each bind, carrying the day's size and this row
			// position so the dialog can find the entry again later.
			viewHolder.lvInfo.setAdapter(new BookWorkoutDetailInfoAdapter(mcontext, jxchzs,hzfs,length,position));
			
			// A ListView inside a list row does not size itself to its content, so its height is
			// set to the sum of its rows.
			setListViewHeightBasedOnChildren( viewHolder.lvInfo) ;
			double sum = 0;
			double total = 0;
			for (Jxchz ixchz : jxchzs) {
				// Amounts are parsed as decimals, so day totals keep cents. For example, "12.50"
				// and "3.75" add up to 16.25, shown as "16.25".
				double a = Double.parseDouble(ixchz.getSort3());
				sum = sum + a;
				double b = Double.parseDouble(ixchz.getSort4());
				total = total + b;
			}
			 DecimalFormat df= new DecimalFormat("#0.00"); 
			 // Turning the sum into a String and parsing it back gives the same double; the format
			 // then shows two decimals.
			 Double s1=Double.parseDouble(String.valueOf(sum));
			 Double s2=Double.parseDouble(String.valueOf(total));
			 viewHolder.textview11.setText(df.format(s1));
			 viewHolder.textview12.setText(df.format(s2));
			return convertView;
		}
		
		 /**
		  * Measures each child unconstrained and adds up their heights, plus one divider between
		  * each pair of rows. For example, 3 rows of 60 px with 1 px dividers give 180 + 2 = 182.
		  * A list with no adapter is left unchanged.
		  */
		 public void setListViewHeightBasedOnChildren(ListView listView) {
		        // 获取ListView对应的Adapter
		        ListAdapter listAdapter = listView.getAdapter();
		        if (listAdapter == null) {
		            return;
		        }
		        int totalHeight = 0;
		        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
		            View listItem = listAdapter.getView(i, null, listView);
		            listItem.measure(0, 0); // 计算子项View 的宽高
		            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		        }

		        ViewGroup.LayoutParams params = listView.getLayoutParams();
		        // With count 0 this adds minus one divider height.
		        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		        // The cast to MarginLayoutParams only works when the parent layout supplies
		        // margin-aware params. The 10 px margins are set on every call.
		        listView.setLayoutParams(params);
		    }

		class ViewHolder {
			TextView sortTxt, numberTxt, textview11,textview12;
			ListView lvInfo;
		}
		/**
		 * Drops everything from the first "." on, so "12.50" gives 12. A "." at index 0, as in
		 * ".5", fails the > 0 test, and parseInt(".5") throws NumberFormatException.
		 */
		private int getIntMoney(String moneyStr) {
			if (moneyStr.indexOf(".") > 0) {
				moneyStr = moneyStr.substring(0, moneyStr.indexOf("."));
			}
			return Integer.parseInt(moneyStr);
		}

		/**
		 * Same truncation as getIntMoney: "7.99" gives 7.
		 */
		private int getIntMoneyNum(String moneyStr) {
			if (moneyStr.indexOf(".") > 0) {
				moneyStr = moneyStr.substring(0, moneyStr.indexOf("."));
			}
			return Integer.parseInt(moneyStr);
		}
		/**
		 * Draws the entries of one day. childsize is the day's entry count and groupposition is
		 * the outer row index; both are handed to the action dialog.
		 */
		public class BookWorkoutDetailInfoAdapter extends BaseAdapter {
			private int groupposition ;
			private int childsize;
			private int childposition;
			private List<Jxchz> mOrderList;
			private Context mcontext;
			private LayoutInflater flater;
			private String mstring;
			private String hzfs;

			public BookWorkoutDetailInfoAdapter(Context context, List<Jxchz> list,String hzfs,int childsize,int groupposition) {
				mcontext = context;
				mOrderList = list;
				this.hzfs=hzfs;
				this.childsize=childsize;
				this.groupposition=groupposition;
				flater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			@Override
			public int getCount() {
				return mOrderList.size();
			}

			@Override
			public Object getItem(int position) {
				return mOrderList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = flater.inflate(R.layout.activity_addbook_item, null);
					viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_wareouth_notenumber);
					viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_wareouth_notedate);
					viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_wareouth_notenumber2);
					viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tv_wareouth_notedate2);
					viewHolder.iv_show = (ImageView) convertView.findViewById(R.id.listitem_image);
					viewHolder.llom = (RelativeLayout) convertView.findViewById(R.id.llom2);
					viewHolder.llom2=(LinearLayout) convertView.findViewById(R.id.linearLayout3);
					viewHolder.llomline=(View)convertView.findViewById(R.id.llomline);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				final Jxchz image = (Jxchz) getItem(position);
				mstring=image.getDiaoru();
				viewHolder.tvName.setText(mstring);
				viewHolder.tvPrice.setText(image.getRetail());
				viewHolder.tvMoney.setText(image.getSort2());
				// Hides the divider line under the last entry of the day.
				if(position==childsize-1){
					viewHolder.llomline.setVisibility(View.GONE);
				}
				DecimalFormat df= new DecimalFormat("#0.00"); 
				Log.v("lk","Sort3的值" + image.getSort3());
				Log.v("lk","Sort4的值" + image.getSort4());
				// One of the two amounts is expected to be zero. When sort3 is zero, sort4 is
				// shown negated, for example "-45.50"; when only sort4 is zero, sort3 is shown.
				// When both are nonzero, the text keeps whatever it held before.
				if(image.getSort3().equals("0")||image.getSort3().equals("0.00")){
					String sort=image.getSort4();
					 viewHolder.tvNumber.setText("-"+df.format(Double.parseDouble(sort)));
				}else {
					if(image.getSort4().equals("0")||image.getSort4().equals("0.00")){
						String sort=image.getSort3();
						viewHolder.tvNumber.setText(df.format(Double.parseDouble(sort)));
					}
				}
				
				// Both tappable areas open the same action dialog for this entry.
				viewHolder.llom.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Jxchz jgfx = (Jxchz) BookWorkoutDetailInfoAdapter.this.getItem(position);
						showGetPictureDiaLog(jgfx, position,mOrderList,groupposition);
					}

				});
				viewHolder.llom2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Jxchz jgfx = (Jxchz) BookWorkoutDetailInfoAdapter.this.getItem(position);
						showGetPictureDiaLog(jgfx, position,mOrderList,groupposition);
					}

				});

				// An unchecked entry (empty CHECKMAN) gets the circle drawable that matches
				// colorTag, falling back to the first one; a checked entry gets
				// bookcircle_addbtn_others.
				if(image.getQichu().equals("")){
					if(colorTag.equals("#3c444e")){
						viewHolder.llom.setBackground(mcontext.getResources().getDrawable(R.drawable.bookcircle_btn_circle1));
					}else if(colorTag.equals("#8b572a")){
						viewHolder.llom.setBackground(mcontext.getResources().getDrawable(R.drawable.bookcircle_btn_circle2));
					}else if(colorTag.equals("#2babee")){
						viewHolder.llom.setBackground(mcontext.getResources().getDrawable(R.drawable.bookcircle_btn_circle3));
					}else if(colorTag.equals("#b8bd00")){
						viewHolder.llom.setBackground(mcontext.getResources().getDrawable(R.drawable.bookcircle_btn_circle4));
					}else if(colorTag.equals("#0091a2")){
						viewHolder.llom.setBackground(mcontext.getResources().getDrawable(R.drawable.bookcircle_btn_circle5));		
					}else if(colorTag.equals("#e44856")){
						viewHolder.llom.setBackground(mcontext.getResources().getDrawable(R.drawable.bookcircle_btn_circle6));
					}else if(colorTag.equals("#d85146")){
						viewHolder.llom.setBackground(mcontext.getResources().getDrawable(R.drawable.bookcircle_btn_circle7));
					}else if(colorTag.equals("#ff885a")){
						viewHolder.llom.setBackground(mcontext.getResources().getDrawable(R.drawable.bookcircle_btn_circle8));
					}else if(colorTag.equals("#ff9934")){
						viewHolder.llom.setBackground(mcontext.getResources().getDrawable(R.drawable.bookcircle_btn_circle9));
					}else if(colorTag.equals("#f9c051")){
						viewHolder.llom.setBackground(mcontext.getResources().getDrawable(R.drawable.bookcircle_btn_circle10));
					}else if(colorTag.equals("#065381")){
						viewHolder.llom.setBackground(mcontext.getResources().getDrawable(R.drawable.bookcircle_btn_circle11));	
					}else if(colorTag.equals("#0174b8")){
						viewHolder.llom.setBackground(mcontext.getResources().getDrawable(R.drawable.bookcircle_btn_circle12));
					}else if(colorTag.equals("#3e5ea1")){
						viewHolder.llom.setBackground(mcontext.getResources().getDrawable(R.drawable.bookcircle_btn_circle13));
					}else if(colorTag.equals("#00605e")){
						viewHolder.llom.setBackground(mcontext.getResources().getDrawable(R.drawable.bookcircle_btn_circle14));
					}else if(colorTag.equals("#52a642")){
						viewHolder.llom.setBackground(mcontext.getResources().getDrawable(R.drawable.bookcircle_btn_circle15));
					}else {
						viewHolder.llom.setBackground(mcontext.getResources().getDrawable(R.drawable.bookcircle_btn_circle1));	
					}
				} else {
					viewHolder.llom.setBackground(mcontext.getResources().getDrawable(R.drawable.bookcircle_addbtn_others));
				}

				// IMGINDEX values "0" through "29" select icon 1 through 30, using the "new"
				// variant for unchecked entries and the plain variant for checked ones.
				if (image.getJingxiao().equals("0")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew01));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype1));
					}
				} else if (image.getJingxiao().equals("1")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew02));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype2));
					}
				} else if (image.getJingxiao().equals("2")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew03));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype3));
					}
				} else if (image.getJingxiao().equals("3")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew04));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype4));
					}
				} else if (image.getJingxiao().equals("4")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew05));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype5));
					}
				} else if (image.getJingxiao().equals("5")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew06));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype6));
					}
				} else if (image.getJingxiao().equals("6")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew07));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype7));
					}
				} else if (image.getJingxiao().equals("7")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew08));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype8));
					}
				} else if (image.getJingxiao().equals("8")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew09));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype9));
					}
				} else if (image.getJingxiao().equals("9")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew10));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype10));
					}
				} else if (image.getJingxiao().equals("10")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew11));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype11));
					}
				} else if (image.getJingxiao().equals("11")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew12));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype12));
					}
				} else if (image.getJingxiao().equals("12")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew13));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype13));
					}
				} else if (image.getJingxiao().equals("13")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew14));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype14));
					}
				} else if (image.getJingxiao().equals("14")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew15));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype15));
					}
				} else if (image.getJingxiao().equals("15")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew16));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype16));
					}
				} else if (image.getJingxiao().equals("16")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew17));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype17));
					}
				} else if (image.getJingxiao().equals("17")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew18));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype18));
					}
				} else if (image.getJingxiao().equals("18")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew19));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype19));
					}
				} else if (image.getJingxiao().equals("19")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew20));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype20));
					}
				} else if (image.getJingxiao().equals("20")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew21));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype21));
					}
				} else if (image.getJingxiao().equals("21")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew22));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype22));
					}
				} else if (image.getJingxiao().equals("22")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew23));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype23));
					}
				} else if (image.getJingxiao().equals("23")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew24));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype24));
					}
				} else if (image.getJingxiao().equals("24")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew25));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype25));
					}
				} else if (image.getJingxiao().equals("25")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew26));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype26));
					}
				} else if (image.getJingxiao().equals("26")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew27));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype27));
					}
				} else if (image.getJingxiao().equals("27")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew28));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype28));
					}
				} else if (image.getJingxiao().equals("28")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew29));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype29));
					}
				} else if (image.getJingxiao().equals("29")) {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew30));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype30));
					}
				}else {
					if(image.getQichu().equals("")){
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtypenew01));
					}else {
						viewHolder.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype1));
					}
				}

				return convertView;
			}

			class ViewHolder {
				RelativeLayout llom;
				LinearLayout llom2;
				View llomline;
				TextView tvMoney, tvPrice, tvName, tvNumber;
				ImageView iv_show;
			}
		}
		/**
		 * Builds a bottom sheet of five buttons for one entry. mOrderList is that day's list and
		 * position is the entry's index within it; the delete and check flows use both to patch
		 * the adapter.
		 */
		public void showGetPictureDiaLog(final Jxchz kcjgfx, final int position, final List<Jxchz> mOrderList ,final int groupposition) {
			View view = BusinessBooksActivity.this.getLayoutInflater().inflate(
					R.layout.book_view_layout, null);
			Button by_camera = (Button) view.findViewById(R.id.btn_cancel);
			Button by_bigimage = (Button) view.findViewById(R.id.btn_pick_photo);
			Button by_takephoto = (Button) view.findViewById(R.id.btn_take_photo);
			Button by_modi = (Button) view.findViewById(R.id.btn_modi_photo);
			Button by_modi2 = (Button) view.findViewById(R.id.btn_modi_photo2);
			
			// Every button is painted with colorTag; an empty value is first replaced by the
			// default.
			if(TextUtils.isEmpty(colorTag)){
				colorTag="#3c444e";
				by_camera.setBackgroundColor(Color.parseColor(colorTag));
				by_bigimage.setBackgroundColor(Color.parseColor(colorTag));
				by_takephoto.setBackgroundColor(Color.parseColor(colorTag));
				by_modi.setBackgroundColor(Color.parseColor(colorTag));
				by_modi2.setBackgroundColor(Color.parseColor(colorTag));
			}else {
				by_camera.setBackgroundColor(Color.parseColor(colorTag));
				by_bigimage.setBackgroundColor(Color.parseColor(colorTag));
				by_takephoto.setBackgroundColor(Color.parseColor(colorTag));
				by_modi.setBackgroundColor(Color.parseColor(colorTag));
				by_modi2.setBackgroundColor(Color.parseColor(colorTag));
			}
			getPictureDiaLog = new Dialog(BusinessBooksActivity.this);
			getPictureDiaLog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getPictureDiaLog.setContentView(view);
			getPictureDiaLog.show();

			Window window = getPictureDiaLog.getWindow();
			// Pins the dialog to the bottom of the screen and applies the CustomDialog animation.
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.CustomDialog);

			// by_takephoto and by_modi are shown only for an unchecked entry whose LASTOP matches
			// MainActivity.epname, the current user.
			if (kcjgfx.getQichu().equals("")) {
				if (MainActivity.epname.equals(kcjgfx.getQimo())) {
					by_takephoto.setVisibility(View.VISIBLE);
					by_modi.setVisibility(View.VISIBLE);
				} else {
					by_takephoto.setVisibility(View.GONE);
					by_modi.setVisibility(View.GONE);
				}
			} else {
				by_takephoto.setVisibility(View.GONE);
				by_modi.setVisibility(View.GONE);
			}
			// The check toggle is hidden unless gLevelid is "0", "3", "4" or "5". Within those
			// levels, an unchecked entry last edited by someone else can be checked, and an entry
			// checked by the current user can be unchecked; every other case hides the toggle.
			if(!MainActivity.gLevelid.equals("0")&&!MainActivity.gLevelid.equals("3")&&!MainActivity.gLevelid.equals("4")&&!MainActivity.gLevelid.equals("5")){
				by_modi2.setVisibility(View.GONE);
			}else {
				if (kcjgfx.getQichu().equals("")) {// 初审审核
					if (MainActivity.epname.equals(kcjgfx.getQimo())) {
						by_modi2.setVisibility(View.GONE);
					}else{
						by_modi2.setVisibility(View.VISIBLE);
						by_modi2.setText("进行审核");
					}
				}else if (MainActivity.epname.equals(kcjgfx.getQichu())) {
					by_modi2.setVisibility(View.VISIBLE);
					by_modi2.setText("取消审核");
				}else {
					by_modi2.setVisibility(View.GONE);
				}
			}
			// A SUBID of "0" hides the edit button, whatever the rules above decided.
			if(kcjgfx.getChushi().equals("0")){
				by_modi.setVisibility(View.GONE);
			}
			// Despite its name, by_camera only closes the dialog.
			by_camera.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getPictureDiaLog.dismiss();
				}
			});
			// Opens NewAddBookActivity in edit mode ("bb") with the entry and both positions; the
			// result comes back through RetuenBusinessModiEvent.
			by_modi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(BusinessBooksActivity.this, NewAddBookActivity.class);
					intent.putExtra("bookid", bookid);
					intent.putExtra("image", kcjgfx);
					intent.putExtra("pagetag","bb");
					intent.putExtra("childpositon",position);
					intent.putExtra("groupposition",groupposition);
					intent.putExtra("colorTag", colorTag);
					startActivity(intent);
					getPictureDiaLog.dismiss();
				}
			});
			// Despite its name, by_bigimage starts the delete flow: a confirmation dialog, then a
			// delbookdetail request.
			by_bigimage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getPictureDiaLog.dismiss();
					final Dialog dialog = new Dialog(BusinessBooksActivity.this, R.style.dialog_normal);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.book_dialog_network);
					dialog.getWindow().setWindowAnimations(R.style.CustomDialog);
					Button cancelbtn = (Button) dialog.findViewById(R.id.btn_go_setting);
					Button surebtn = (Button) dialog.findViewById(R.id.btn_go_quit);
					TextView titleTxt = (TextView) dialog.findViewById(R.id.tv_showhint_msg);
					TextView stateTxt = (TextView) dialog.findViewById(R.id.tv_showhint_msg1);
					TextView timeTxt = (TextView) dialog.findViewById(R.id.tv_showhint_msg3);
					titleTxt.setText("删除");
					stateTxt.setText("若删除 此条数据也将被删除");
					timeTxt.setText("删除后不可恢复!");
					cancelbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					surebtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							showProgressBar();
							// The request runs on a plain thread, and every UI change goes back
							// through runOnUiThread. Each outcome dismisses the loading dialog.
							new Thread(new Runnable() {
								@Override
								public void run() {

									String str = Constants.HOST_NEW_JAVA_MALL + "action=delbookdetail";
									try {
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("flyang", "20150107");
										jsonObject.put("bookid", bookid);
										// The server identifies the entry by its ID, stored in
										// sort1.
										jsonObject.put("id", kcjgfx.getSort1());
										String[] signs = BookSingatureUtil.getData(jsonObject.toString());
										if (signs == null) {
											throw new NullPointerException(
													"The data is empty!!");
										}
										URI uri = URI.create(str);
										List<NameValuePair> formparams = new ArrayList<NameValuePair>();
										formparams.add(new BasicNameValuePair("data", signs[0]));
										formparams.add(new BasicNameValuePair("sign", signs[1]));
										String string = HttpUtils.post(uri, formparams);
										JSONObject json = new JSONObject(string);
										Log.v("lk", json.toString());
										if (json.toString().contains("syserror")) {
											final String string3 = json.getString("syserror");
											runOnUiThread(new Runnable() {
												public void run() {
													LoadingDialog.setLoadingDialogDismiss(BusinessBooksActivity.this.dialog);
													ShowDialog.showPromptDialog(
															BusinessBooksActivity.this, MainActivity.accid,
															MainActivity.accname, string3);
												}
											});
										} else {
											// A result of 1 means success; any other value shows
											// the server's msg.
											int i = Integer.parseInt(json.getString("result"));
											final String msg = json.getString("msg");
											if (i == 1) {
												runOnUiThread(new Runnable() {
													public void run() {
														BookUtility.showVipDoneToast("删除成功");
														LoadingDialog.setLoadingDialogDismiss(BusinessBooksActivity.this.dialog);
														// If the entry is the only one left in its day
														// group, the whole month is reloaded from page 1
														// because the day row would vanish. Otherwise the
														// entry is removed from its group list and the
														// loaded list, and the header totals are adjusted
														// locally.
														if (mOrderList.size() == 1) {
															page = 1;
															adapter.clear();
															new MyTask().execute();
														} else {
															// listMybuy.remove matches by object, while the day
															// list is trimmed by index. getRefrsh then lowers
															// the header totals by this entry's two amounts.
															listMybuy.remove(kcjgfx);
															mOrderList.remove(position);
															getRefrsh(kcjgfx.getSort3(),kcjgfx.getSort4());
														}
													}
												});
											} else {
												runOnUiThread(new Runnable() {
													public void run() {
														LoadingDialog.setLoadingDialogDismiss(BusinessBooksActivity.this.dialog);
														BookUtility.showVipInfoToast(msg);
														Log.v("info", "删除失败。。。。。");
													}
												});
											}
										}
									} catch (Exception e) {
										runOnUiThread(new Runnable() {
											public void run() {
												LoadingDialog.setLoadingDialogDismiss(BusinessBooksActivity.this.dialog);
												Toast.makeText(BusinessBooksActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
												Log.v("info", "删除失败。。。。。");
											}
										});
									}
								}
							}).start();
						}
					});

					dialog.show();
				}
			});
			
			// Asks for confirmation, then sends checkbookdetail for the entry. The same request is
			// sent for both checking and unchecking.
			by_modi2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getPictureDiaLog.dismiss();
					getPictureDiaLog.dismiss();
					final Dialog dialog = new Dialog(BusinessBooksActivity.this, R.style.dialog_normal);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.book_dialog_network);
					dialog.getWindow().setWindowAnimations(R.style.CustomDialog);
					Button cancelbtn = (Button) dialog.findViewById(R.id.btn_go_setting);
					Button surebtn = (Button) dialog.findViewById(R.id.btn_go_quit);
					TextView titleTxt = (TextView) dialog.findViewById(R.id.tv_showhint_msg);
					TextView stateTxt = (TextView) dialog.findViewById(R.id.tv_showhint_msg1);
					TextView timeTxt = (TextView) dialog.findViewById(R.id.tv_showhint_msg3);
					// The title asks to check or uncheck, depending on whether CHECKMAN is empty.
					if (kcjgfx.getQichu().equals("")) {// 初审审核
						titleTxt.setText("确定进行审核?");											
					}else {
						titleTxt.setText("确定取消审核?");		
					}
					stateTxt.setVisibility(View.GONE);
					timeTxt.setVisibility(View.GONE);
					cancelbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					surebtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							showProgressBar();
							new Thread(new Runnable() {
								@Override
								public void run() {
									
									String str = Constants.HOST_NEW_JAVA_MALL + "action=checkbookdetail";
									try {
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("flyang", "20150107");
										jsonObject.put("bookid", bookid);
										jsonObject.put("id", kcjgfx.getSort1());
										String[] signs = BookSingatureUtil.getData(jsonObject.toString());
										if (signs == null) {
											throw new NullPointerException(
													"The data is empty!!");
										}
										URI uri = URI.create(str);
										List<NameValuePair> formparams = new ArrayList<NameValuePair>();
										formparams.add(new BasicNameValuePair("data", signs[0]));
										formparams.add(new BasicNameValuePair("sign", signs[1]));
										String string = HttpUtils.post(uri, formparams);
										JSONObject json = new JSONObject(string);
										Log.v("lk", json.toString());
										if (json.toString().contains("syserror")) {
											final String string3 = json.getString("syserror");
											runOnUiThread(new Runnable() {
												public void run() {
													LoadingDialog.setLoadingDialogDismiss(BusinessBooksActivity.this.dialog);
													ShowDialog.showPromptDialog(
															BusinessBooksActivity.this, MainActivity.accid,
															MainActivity.accname, string3);
												}
											});
										} else {
											int i = Integer.parseInt(json.getString("result"));
											final String msg = json.getString("msg");
											if (i == 1) {
												runOnUiThread(new Runnable() {
													public void run() {
														BookUtility.showVipDoneToast("操作成功");
														LoadingDialog.setLoadingDialogDismiss(BusinessBooksActivity.this.dialog);
														// getQichu still returns the value from before the
														// toggle here, which is the value getModishenhe
														// needs to decide which way to flip it.
														getModishenhe(kcjgfx.getQichu(),groupposition,position);			    
													}
												});
											} else {
												runOnUiThread(new Runnable() {
													public void run() {
														LoadingDialog.setLoadingDialogDismiss(BusinessBooksActivity.this.dialog);
														BookUtility.showVipInfoToast(msg);
														Log.v("info", "删除失败。。。。。");
													}
												});
											}
										}
									} catch (Exception e) {
										runOnUiThread(new Runnable() {
											public void run() {
												LoadingDialog.setLoadingDialogDismiss(BusinessBooksActivity.this.dialog);
												Toast.makeText(BusinessBooksActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
												Log.v("info", "删除失败。。。。。");
											}
										});
									}
								}
							}).start();
						}
					});
					
					dialog.show();
				}
			});

			// Opens NewRecordActivity with the entry, both positions and pagetag2 "cc".
			by_takephoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent2 = new Intent();
					intent2.setClass(BusinessBooksActivity.this, NewRecordActivity.class);
					intent2.putExtra("bookid", bookid);
					intent2.putExtra("image", kcjgfx);
					intent2.putExtra("childpositon",position);
					intent2.putExtra("groupposition",groupposition);
					intent2.putExtra("pagetag2", "cc");
					intent2.putExtra("colorTag", colorTag);
					startActivity(intent2);
					getPictureDiaLog.dismiss();
				}
			});

		}

	}

	/**
	 * Sets or clears the translucent-status bit in the window flags with OR and AND-NOT, leaving
	 * the other flags unchanged.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	/**
	 * Listens for two RxBus event types: a month change, and an edit made on another screen. Other
	 * event types are ignored.
	 */
	private void RxBusObservers() {
		Subscription subscription = RxBus.newInstance().toObservable()
				.subscribe(new Action1<Object>() {

					@Override
					public void call(Object event) {
						if (event instanceof RetuenBusinessOptionsEvent) {
							RetuenBusinessOptionsEvent et = (RetuenBusinessOptionsEvent) event;
							// info0 is the year and info2 is the month; info1 is kept in
							// timestringlongs.
							yeardaTe = et.getInfo0();
							riqidaTe = et.getInfo2();
							timestringlongs = et.getInfo1();
							yearTV.setText(yeardaTe + "年");
							riqidaTeTV.setText(riqidaTe);
							calendar.set(Calendar.YEAR, Integer.valueOf(yeardaTe));
							// Integer.valueOf("03") is 3, and Calendar.MONTH counts from 0, so 1
							// is subtracted to get 2.
							calendar.set(Calendar.MONTH, Integer.valueOf(riqidaTe) - 1);
							page = 1;
							if (adapter != null) {
								adapter.clear();
							}
							new MyTask().execute();
						} else if(event instanceof RetuenBusinessModiEvent){
							RetuenBusinessModiEvent et = (RetuenBusinessModiEvent) event;
							// info4 is the edited entry's new date and info7 its previous date;
							// both are read as "yyyy-MM-dd…" strings. This local variable shadows
							// the field of the same name.
							final String timestringlongs = et.getInfo4();
							String pageType = et.getInfo0();
							String subid = et.getInfo1();
							String remark = et.getInfo2();
							String shouruString = et.getInfo3();
							String bb=et.getInfo7();
							Log.v("lk", "传过来的值pageType"+pageType);
							Log.v("lk", "传过来的值0"+shouruString);
							String imgindex = et.getInfo5();
							String subName = et.getInfo6();
							int gruppostion=et.getPosition1();
							int childpostion=et.getPosition2();
							String year = timestringlongs.substring(0, 4);
							String moneth = timestringlongs.substring(5, 7);
							Log.v("lk","2个时间对比"+timestringlongs+"对比"+bb);
							// The month reloads unless the entry stayed on the same day in the
							// displayed month; for example, moving it from the 3rd to the 5th of
							// the same month still reloads, because its day row changes.
							if (year.equals(yeardaTe) && moneth.equals(riqidaTe)) {
								Log.v("lk", "走到了这一步");
								if (timestringlongs.substring(0, 10).equals(bb.substring(0, 10))) {
									Log.v("lk", "走到了这一步0");
									// Patches the entry in place, then MyTask2 reloads only the
									// header totals.
									getModiRefrsh(pageType,subid,remark,shouruString,imgindex,gruppostion,childpostion,subName);
									new MyTask2().execute();
								}else {
									Log.v("lk", "走到了这一步1");
									// The entry moved to another day, so the displayed month is
									// set from its new date and reloaded from page 1.
									yeardaTe = year;
									riqidaTe = moneth;
									yearTV.setText(yeardaTe + "年");
									riqidaTeTV.setText(riqidaTe);
									calendar.set(Calendar.YEAR, Integer.valueOf(yeardaTe));
									calendar.set(Calendar.MONTH, Integer.valueOf(riqidaTe) - 1);
									page = 1;
									if (adapter != null) {
										adapter.clear();
									}
									new MyTask().execute();
								}
							}else {
								// The entry moved to a different month, so the screen switches to
								// that month and reloads it from page 1.
								yeardaTe = year;
								riqidaTe = moneth;
								yearTV.setText(yeardaTe + "年");
								riqidaTeTV.setText(riqidaTe);
								calendar.set(Calendar.YEAR, Integer.valueOf(yeardaTe));
								calendar.set(Calendar.MONTH, Integer.valueOf(riqidaTe) - 1);
								page = 1;
								if (adapter != null) {
									adapter.clear();
								}
								new MyTask().execute();
							}
						}
					}
				});
		addSubscription(subscription);
	}
	/**
	 * Creates the CompositeSubscription on first use, so onDestroy can unsubscribe everything with
	 * one call.
	 */
	private void addSubscription(Subscription subscription) {
		if (this._subscription == null) {
			this._subscription = new CompositeSubscription();
		}
		this._subscription.add(subscription);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this._subscription != null)
			this._subscription.unsubscribe();
	}
	/**
	 * Builds a 400 ms translationY action with value 1600 and an accelerate-decelerate curve on
	 * the given bar, and plays it through Player.
	 */
	private void animateSampleTwo3(LinearLayout llom) {//底部菜单无透明度的动画
		final PropertyAction fabAction = PropertyAction.newPropertyAction(llom)
				.translationY(1600).duration(400)
				.interpolator(new AccelerateDecelerateInterpolator()).build();

		Player.init().animate(fabAction).play();
	}
	/**
	 * Maps colorTag to the matching status-bar color resource, using the same fifteen keys as the
	 * row backgrounds; any other value uses base_circlecolor1.
	 */
	public void jugeTint(SystemBarTintManager tintManager) {//状态栏颜色
		if (colorTag.equals("#3c444e")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor1);
		} else if (colorTag.equals("#8b572a")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor2);
		} else if (colorTag.equals("#2babee")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor3);
		} else if (colorTag.equals("#b8bd00")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor4);
		} else if (colorTag.equals("#0091a2")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor5);
		} else if (colorTag.equals("#e44856")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor6);
		} else if (colorTag.equals("#d85146")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor7);
		} else if (colorTag.equals("#ff885a")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor8);
		} else if (colorTag.equals("#ff9934")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor9);
		} else if (colorTag.equals("#f9c051")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor10);
		} else if (colorTag.equals("#065381")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor11);
		} else if (colorTag.equals("#0174b8")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor12);
		} else if (colorTag.equals("#3e5ea1")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor13);
		} else if (colorTag.equals("#00605e")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor14);
		} else if (colorTag.equals("#52a642")) {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor15);
		} else {
			tintManager.setStatusBarTintResource(R.color.base_circlecolor1);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				if (RxBus.newInstance().hasObservable()) {
					RxBus.newInstance().send(new ChartOptionsEvent(1, "aa"));
				}
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		return result;
	}
}
