/*
 * Shows a paged, searchable list of order records fetched from a remote service for a date range.
 * It supports pull-to-refresh, loads further pages when the list is scrolled to the bottom, and
 * offers a dialog for picking the start and end dates. Each load runs in MyTask: onPreExecute
 * copies the rows already held, doInBackground posts the page number, date range and search text
 * and appends the parsed rows, and onPostExecute drops rows with repeated IDs and hands the list
 * to HisttoryProvorderhAdapter. The fields page, list, listProvorderh, total, showNumber and
 * isLoading are shared by the UI handlers, the scroll listener and the task. Each refresh, search
 * or date change resets page to 1 and, once an adapter exists, clears the held rows before
 * starting a task.
 */
package com.calsatro.skydstore.shoppingmall.activity;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Provorderh;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistoryActivity extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener ,TextWatcher {

	public static final String DATEPICKER_TAG = "datepicker";
	public static final String DATEPICKER_TAG2 = "datepicker2";
	private Button btn_addtime ;
	private HisttoryProvorderhAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Number of rows currently held after duplicate IDs are removed; onLoad compares it with total
	 * to decide whether another page is requested.
	 */
	private int showNumber = 0;
	/**
	 * Page number sent in the next request; starts at 1, is reset to 1 by every refresh or new
	 * search, and rises by one after each response reporting at least one record.
	 */
	private int page = 1;
	/**
	 * Copied from MainActivity's static fields in initView; qxparam holds the one character of
	 * qxpublic that decides whether money totals are shown.
	 */
	private String qxpublic, accname, epname, key, epid, accid = "1",qxparam;
	private ImageButton imgBtn_back, imgBtn_find,imgBtn_delete;
	private TextView startTimeTv, endTimeTv, tv_showRecord, tv_totalRecord, tv_totalSum, tv_totalMoney;
	private Context mContext;
	private Dialog dialog, getPictureDiaLog;
	private EditText et_quick_search,et_quick_search2;
	/**
	 * Rows shown so far, replaced by each non-null task result. After any task finishes, the
	 * adapter holds this same list object, so clearing the adapter empties it too.
	 */
	private List<Provorderh> list = new ArrayList<Provorderh>();
	private ListView lv_provorderh;
	private LayoutInflater inflater;
	private SimpleDateFormat df;
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private DatePickerDialog datePickerDialog, datePickerDialog2;
	private DatePickerDialog.OnDateSetListener dateListener1, dateListener2;

	private int lastVisibleItem;// 当前显示的最后一条数据在跟视图中的位置
	private int totalItemCount;// 当前一共的item数量

	private boolean isLoading;// 是否进行加载数据操作
	private View footer;// footerView
	/**
	 * Record count reported by the server in the last successful response, shown beside
	 * showNumber.
	 */
	private int total;
	private int timetag = 9;
	/**
	 * Start and end of the queried range as yyyy-MM-dd text; both start as today and change only
	 * when the date dialog is confirmed with both fields filled.
	 */
	private String time0, time1;
	private ImageView showImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature is requested before setContentView, which such window feature requests
		// must precede.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_history);
		// The translucent status flag exists from API 19, so it is set only on KitKat or later;
		// the tint manager then colours the area behind the status bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);

		tintManager.setStatusBarTintEnabled(true);

		tintManager.setStatusBarTintResource(R.color.common_title);


		// Keeps the soft keyboard hidden when the screen opens, even though the search field can
		// take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Views must be bound before setListener attaches handlers, and both must be in place
		// before the first task reads the search field and list view.
		initView();
		setListener();
		new MyTask().execute();
	}

	// 初始化控件
	private void initView() {
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		qxpublic = MainActivity.qxpublic;
		mContext = this;
		// Date format for the default range; it matches the text the date pickers write and the
		// click handlers split on '-'.
		df = new SimpleDateFormat("yyyy-MM-dd");
		time0 = df.format(new Date()).toString().trim();
		time1 = time0;
		showImage = (ImageView) findViewById(R.id.listitem_image2);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_add_help);
		btn_addtime = (Button) findViewById(R.id.img_common_back_help);
		tv_totalSum = (TextView) findViewById(R.id.tv_totalSum_provorderh);
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney_provorderh);
		//下拉刷新
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		et_quick_search2 = (EditText) findViewById(R.id.et_quick_search2);
		et_quick_search.setVisibility(View.GONE);
		et_quick_search2.setVisibility(View.VISIBLE);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		lv_provorderh = (ListView) findViewById(R.id.lv_provorderh);
		inflater = LayoutInflater.from(this);
		// The footer row holds the loading indicator; it stays hidden until the scroll listener
		// reaches the bottom and is hidden again when a task finishes.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_provorderh.addFooterView(footer);

		// 根据权限设置是否显示应收应付金额
		if (qxpublic == null) {
			tv_totalMoney.setText("***");
		} else {
			// The character at index 20 of the permission string decides money visibility; any
			// value but "1" masks the total as "***", and the adapter applies the same test to
			// each row.
			qxparam = String.valueOf(qxpublic.charAt(20));
			if (!qxparam.equals("1")) {
				tv_totalMoney.setText("***");
			}
			// Search text is capped at 20 characters; this filter is only installed when a
			// permission string is present.
			et_quick_search2.setFilters(new InputFilter[]{
					new InputFilter.LengthFilter(20)
			});
		}

			// 下拉刷新：重新加载第一页
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Refresh restarts from page 1 and empties both the working copy and the shown
					// rows, so the new task does not append to old ones.
					page = 1;
					if (adapter !=null){
						listProvorderh.clear();
						list.clear();
						adapter.clear();
					}
					new MyTask().execute();
					// The spinner stops after a fixed 3000 ms rather than when the task finishes,
					// so it can stop before or after the data arrives.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshLayout.setRefreshing(false);
						}
					}, 3000);
				}
			});
			// 设置下拉刷新进度条的颜色变化
			refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
			refreshLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
			refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);// 设置圆圈背景颜色
			refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);// 设置圆圈大小

	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_addtime.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		lv_provorderh.setOnItemClickListener(this);

		// The scroll listener enables pull-to-refresh only at the top of the list and triggers
		// loading of the next page at the bottom.
		lv_provorderh
				.setOnScrollListener(new SwpipeListViewOnScrollListener(
						refreshLayout));
		// The activity itself watches the search text, to reset the shown count and toggle the
		// clear button.
		et_quick_search2.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// btn_addtime carries this ID and opens the date range dialog, while the image button with
		// img_common_add_help closes the screen.
		case R.id.img_common_back_help:
			showGetPictureDiaLog();
			break;
		case R.id.img_common_add_help:
			finish();
			break;
		case R.id.img_common_delete:
			// Clearing the text fires the text watcher, which zeroes the shown count, before the
			// unfiltered first page is fetched.
			et_quick_search2.setText("");
			page =1;
			if (adapter !=null){
				listProvorderh.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_find:
			// Searches with the current text and date range from page 1.
			page =1;
			if (adapter !=null){
				listProvorderh.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ProvorderhOrderHistoryActivity.class);
		Provorderh provorderh = (Provorderh) lv_provorderh
				.getItemAtPosition(position);
		// A position with no record behind it, such as the footer row, which was added without
		// data, opens nothing.
		if (provorderh == null) {
			return;
		}
		intent.putExtra("provorderh", provorderh);
		intent.putExtra("position", position);
		intent.putExtra("accid", accid);
		intent.putExtra("epname", epname);
		// Request code 0; the detail screen receives the record, its list position, the account ID
		// and the name.
		startActivityForResult(intent, 0);
	}

	/**
	 * Called by the scroll listener at the bottom of the list. When every reported record is
	 * already shown, it hides the footer and says so; otherwise it starts a task for the page held
	 * in page. For example, with total 1500 and 1000 rows shown, page 2 is requested.
	 */
	private void onLoad() {
		if (showNumber == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Any edit to the search text zeroes the shown count on screen; rows are not fetched again
		// until find is pressed.
		showNumber =0;
		showNumber();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		// The clear button appears only while there is search text.
		if (str.length() == 0){
			imgBtn_delete.setVisibility(View.GONE);
		} else {
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	// 填充单据个数
	public void showNumber() {
		// Writes the number of held rows and the server total into the two record counters;
		// callers set showNumber and total first.
		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText("" + total);
	}

	/**
	 * Posted to the UI thread because MyTask calls it from doInBackground; an existing dialog
	 * object is reused, otherwise LoadingDialog builds a new one.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null){
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(OrderHistoryActivity.this);
					dialog.show();
				}
			}
		});
	}

	/**
	 * Builds the date range dialog each time it opens. The two date fields start from time0 and
	 * time1, and each opens a DatePickerDialog seeded from its own text. Confirming copies both
	 * fields back to time0 and time1 and restarts loading from page 1.
	 */
	private void showGetPictureDiaLog() {
		View view = getLayoutInflater().inflate(R.layout.view_saledetaillayout,
				null);
		startTimeTv = (TextView) view.findViewById(R.id.tv_startTime_zb);
		endTimeTv = (TextView) view.findViewById(R.id.endtime);
		startTimeTv.setText(time0);
		endTimeTv.setText(time1);
		Button cancel = (Button) view.findViewById(R.id.selectBtn_wc_f);
		Button makesure = (Button) view.findViewById(R.id.clearBtn_wc_f);
		// 根据屏幕设置dialog大小
		getPictureDiaLog = new Dialog(mContext);
		getPictureDiaLog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getPictureDiaLog.setContentView(view);
		getPictureDiaLog.show();
		Window window = getPictureDiaLog.getWindow();
		// The dialog spans the full screen width, with a height from a dimension resource, applied
		// after show() has been called.
		int height = getResources().getDimensionPixelSize(R.dimen.left_offset22);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		Log.d("lk", "屏幕宽度为:" + width);
		window.setLayout(width, height);
		window.setGravity(Gravity.CENTER);

		// 添加动画
		window.setWindowAnimations(R.style.CustomDialog);

		// The listeners are created here, before the click handlers below pass them to the
		// pickers.
		getDatePickerlistener();
		startTimeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String startDate1 = startTimeTv.getText().toString();
				// For an empty field, the calendar is set to its own current values, so its date
				// stays as it was. Otherwise the text is split on '-'; a month field of 3 becomes
				// Calendar month 2, because Calendar months start at 0.
				if (TextUtils.isEmpty(startDate1)) {
					calendar.set(calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
				} else {
					String[] s = startDate1.split("\\-");
					int year = Integer.parseInt(s[0]);
					int month = Integer.parseInt(s[1]);
					int day = Integer.parseInt(s[2]);
					calendar.set(year, month - 1, day);
				}
				// The picker takes the 0-based month straight from the calendar.
				datePickerDialog = new DatePickerDialog(OrderHistoryActivity.this,
						dateListener1, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}


		});

		endTimeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String endDate1 = endTimeTv.getText().toString();
				// Same parsing as the start field, but on calendar2.
				if (TextUtils.isEmpty(endDate1)) {
					calendar2.set(calendar2.get(Calendar.YEAR),
							calendar2.get(Calendar.MONTH),
							calendar2.get(Calendar.DAY_OF_MONTH));
				} else {
					String[] s = endDate1.split("\\-");
					int year = Integer.parseInt(s[0]);
					int month = Integer.parseInt(s[1]);
					int day = Integer.parseInt(s[2]);
					calendar2.set(year, month - 1, day);
				}
				// The end picker reuses the datePickerDialog field and writes back to the end
				// field through dateListener2.
				datePickerDialog = new DatePickerDialog(OrderHistoryActivity.this,
						dateListener2, calendar2.get(Calendar.YEAR),
						calendar2.get(Calendar.MONTH),calendar2.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}

		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPictureDiaLog.dismiss();
			}
		});
		makesure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the field text is committed; picking dates and then cancelling leaves time0
				// and time1 unchanged.
				time0 = startTimeTv.getText().toString().trim();
				time1 = endTimeTv.getText().toString().trim();
				if (TextUtils.isEmpty(time0) || TextUtils.isEmpty(time1)) {
					Toast.makeText(getApplicationContext(), "请选择时间", Toast.LENGTH_SHORT).show();
				} else {
					// Only the adapter is cleared here. It holds the same object as list once a
					// task has finished, so the next task's copy starts empty.
					page =1;
					if (adapter !=null){
						adapter.clear();
					}
					new MyTask().execute();
					getPictureDiaLog.dismiss();
				}
			}
		});
	}

	/**
	 * Both listeners write the picked date back as yyyy-MM-dd with zero-padded month and day, the
	 * form the click handlers parse.
	 */
	private void getDatePickerlistener() {

		dateListener1 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int month, int dayOfMonth) {
				// DatePicker months start at 0, so 1 is added; for example month 2 and day 5 give
				// "-03-05" after the year.
				startTimeTv.setText(year + "-"
						+ (month + 1 > 9 ? (month + 1) : "0" + (month + 1))
						+ "-"
						+ (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth));

			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int month, int dayOfMonth) {
				endTimeTv.setText(year + "-"
						+ (month + 1 > 9 ? (month + 1) : "0" + (month + 1))
						+ "-"
						+ (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth));

			}
		};
	}
	/**
	 * Working list the running task appends to; onPreExecute replaces it with a copy of list, and
	 * the refresh, clear and find paths empty it.
	 */
	List<Provorderh> listProvorderh = new ArrayList<Provorderh>();

	/**
	 * Loads one page in the background. On success the returned list is the rows already held plus
	 * the new page, so it replaces list as a whole rather than being appended to it.
	 */
	class MyTask extends AsyncTask<String, Void, List<Provorderh>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks a load in progress so the scroll listener does not start a second one; both
			// branches of onPostExecute clear it.
			isLoading = true;
			listProvorderh = new ArrayList<Provorderh>(list);
		}

		@Override
		protected void onPostExecute(List<Provorderh> result) {
			super.onPostExecute(result);
			// showProgressBar's runnable was posted to the main thread before doInBackground
			// returned, so it runs before this. Nulling it makes the next showProgressBar build a
			// new dialog.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (result == null) {
				// With no result, an adapter over the current list is still bound, and the
				// empty-state image is shown when no rows are held.
				adapter = new HisttoryProvorderhAdapter(OrderHistoryActivity.this, list);
				lv_provorderh.setAdapter(adapter);
				isLoading = false;
				if (list.isEmpty()) {
					showImage.setVisibility(View.VISIBLE);
					showNumber = 0;
					showNumber();
				}

			} else {
				//过滤掉同样单号的单据
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid()
								.equals(result.get(j).getNoteid())) {
							result.remove(j);

						}
					}
				}
				// showNumber counts rows after duplicates are removed, so it can end up below
				// total.
				list = result;
				showNumber = result.size();
				if (showNumber > 0) {
					showImage.setVisibility(View.GONE);
				}

				// The first successful load binds a new adapter; later loads hand the combined
				// list to the existing one, which swaps its reference and redraws.
				if (adapter == null) {
					adapter = new HisttoryProvorderhAdapter(OrderHistoryActivity.this, result);
					lv_provorderh.setAdapter(adapter);
					showNumber();
					isLoading = false;

				} else {
					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected List<Provorderh> doInBackground(String... params) {
			JSONObject jsonObject;
			// This local list shadows the field and stays null unless a page with records is
			// parsed, so a syserror reply or zero records return null.
			List<Provorderh> list=null;
			String findbox = et_quick_search2.getText().toString();
			// Called from the background thread; the method posts its dialog work to the UI
			// thread.
			showProgressBar();
			try {
				jsonObject = new JSONObject();
				// The request carries a fixed flag value, the page number, a page size of 1000
				// rows, the date range and the search text.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page",page);
				jsonObject.put("rows","1000");
				jsonObject.put("mindate", time0);
				jsonObject.put("maxdate",time1);
				jsonObject.put("findbox", findbox);

				// Posts the JSON to the named service action. The reply must parse as a JSON
				// object; any parsing or network failure lands in the catch block below.
				String response = HttpUtils.doPostBuy(
						"getcityhouseprovorderhlist", jsonObject,0);
				JSONObject json = new JSONObject(response);
				// A syserror key means the server rejected the request; its message is shown in a
				// prompt and null is returned.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(OrderHistoryActivity.this, "", "",syserror);
						}
					});
				} else {
					// total is stored even when it is 0. page advances only when at least one
					// record is reported, so an empty reply leaves it unchanged.
					total = Integer.parseInt(json.getString("total"));
					if (total >= 1) {
						page++;
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							// The ID and note number are trimmed and have their inner spaces
							// removed, so IDs that differ only in spaces count as duplicates
							// later.
							String noteid = obj.getString("ID").trim().replace(" ", "");
							String noteno = obj.getString("NOTENO").trim().replace(" ", "");
							String notedate = obj.getString("NOTEDATE");
							String provid = obj.getString("PROVID");
							String provname = obj.getString("PROVNAME");
							String operant = obj.getString("OPERANT");
							String totalamt = obj.getString("TOTALAMT");
							String totalcurr = obj.getString("TOTALCURR");
							String rownumber = obj.getString("ROWNUMBER");
							String cyhousename = obj.getString("CTHOUSENAME");
							// rownumber is passed for three of the constructor's parameters.
							Provorderh provorderh = new Provorderh(noteid, noteno,accid, notedate, provid, operant, cyhousename, rownumber, totalamt, totalcurr, provname, rownumber, rownumber);
							// Rows go into the listProvorderh field, a copy of list made in
							// onPreExecute, so the returned list holds every page added since
							// that field was last cleared.
							listProvorderh.add(provorderh);
						}
						// Assigns the local list, which now refers to the working list that is
						// returned.
						list =listProvorderh;
					} else {
						Log.v("info",".......无记录......");
					}
				}

			} catch (Exception e) {
				// On any exception a network warning is toasted on the UI thread, and the local
				// list, still null, is returned.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}

			return list;
		}
	}

	/**
	 * Renders each record as number, date, provider, quantity, money and state tag. The add,
	 * delete, update and clear methods change the held list in place and redraw, while
	 * onDataChange swaps the reference instead.
	 */
	public class HisttoryProvorderhAdapter extends BaseAdapter {
		private List<Provorderh> list;
		private Context context;
		private LayoutInflater inflater;
		/**
		 * Read once at construction; its character 20 decides whether each row's money is masked.
		 */
		private String qxpublic;

		public HisttoryProvorderhAdapter(Context context, List<Provorderh> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
			qxpublic = MainActivity.qxpublic;
		}

		/**
		 * Replaces the list reference rather than copying it, so later changes to the passed list
		 * appear on the next redraw; returns the new row count.
		 */
		public int onDataChange(List<Provorderh> list) {
			this.list = list;
			this.notifyDataSetChanged();
			return this.getCount();
		}

		/**
		 * Inserts the record at the top and returns the new count.
		 */
		public int addItem(Provorderh provorderh) {
			list.add(0, provorderh);
			this.notifyDataSetChanged();
			return this.getCount();
		}

		public int deleteItem(int position) {
			list.remove(position);
			this.notifyDataSetChanged();
			return this.getCount();
		}

		public int upData(int position,Provorderh provorderh) {
			list.set(position, provorderh);
			this.notifyDataSetChanged();
			return this.getCount();
		}

		/**
		 * Empties the held list in place; after a task has finished this is the same object as the
		 * activity's list.
		 */
		public void clear() {
			list.clear();
			this.notifyDataSetChanged();
		}

		/**
		 * Sets the row's state tag to "0"; that tag is what the last column of the row displays.
		 */
		public void revokeNote(int postion) {
			Provorderh prov = list.get(postion);
			prov.setStatetag("0");
			list.set(postion, prov);
			this.notifyDataSetChanged();
		}

		/**
		 * Sums quantities as whole numbers by dropping any part after the last '.' before parsing;
		 * "12.50" counts as 12 and "3" as 3.
		 */
		public int getTotalAmount() {
			int sum = 0;
			for (int i = 0; i < list.size(); i++) {
				String mAmount = list.get(i).getTotalamt();
				if (mAmount.contains(".")) {
					mAmount = mAmount.substring(0, mAmount.lastIndexOf("."));
				}
				int amount = Integer.parseInt(mAmount);
				sum += amount;
			}
			return sum;
		}

		/**
		 * Sums the money strings as doubles, with no rounding.
		 */
		public double getTotalMoney() {
			double sum = 0;
			for (int i = 0; i < list.size(); i++) {
				String mAmount = list.get(i).getTotalcurr();
				Double amount = Double.parseDouble(mAmount);
				sum += amount;
			}
			return sum;
		}

		@Override
		public int getCount() {
			// Returns 0 when no list is held.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The row layout is inflated only when there is no view to recycle; recycled rows
			// reuse the ViewHolder stored in their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.activity_orderhistory2_item, null);
				viewHolder.tv_noteNo = (TextView) convertView
						.findViewById(R.id.tv_notenumber);
				viewHolder.tv_noteDate = (TextView) convertView
						.findViewById(R.id.tv_notedate);
				viewHolder.tv_noteProvider = (TextView) convertView
						.findViewById(R.id.tv_noteprovider);
				viewHolder.tv_noteSum = (TextView) convertView
						.findViewById(R.id.tv_notesum);
				viewHolder.tv_noteMoney = (TextView) convertView
						.findViewById(R.id.tv_notemoney);
				viewHolder.tv_operant = (TextView) convertView
						.findViewById(R.id.tv_noteoperant);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Provorderh provorderh = list.get(position);
			// The date column shows the first ten characters of the note date string.
			String notedate= provorderh.getNotedate().substring(0,10);
			viewHolder.tv_noteNo.setText(provorderh.getNoteno());
			viewHolder.tv_noteDate.setText(notedate);
			viewHolder.tv_noteProvider.setText(provorderh.getProvname());
			viewHolder.tv_noteSum.setText(provorderh.getTotalamt());
			viewHolder.tv_noteMoney.setText(provorderh.getTotalcurr());
			viewHolder.tv_operant.setText(provorderh.getStatetag());
			viewHolder.tv_noteNo.setTextColor((context.getResources().getColor(
					R.color.note_commit)));
			viewHolder.tv_noteProvider.setTextColor((context.getResources().getColor(
					R.color.note_commit)));
			// The money column is masked with "***" unless the permission string's character 20 is
			// '1', the same test as in initView.
			if (qxpublic == null) {
				viewHolder.tv_noteMoney.setText("***");
			} else {
				if (qxpublic.charAt(20) != '1') {
					viewHolder.tv_noteMoney.setText("***");
				} else {
					viewHolder.tv_noteMoney.setText(provorderh.getTotalcurr());
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_noteNo, tv_noteDate, tv_noteProvider, tv_noteSum,
					tv_noteMoney, tv_operant;
		}
	}

	public class SwpipeListViewOnScrollListener implements
			AbsListView.OnScrollListener {
		private AbsListView.OnScrollListener mOnScrollListener;
		private SwipeRefreshLayout mSwipeView;

		public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
			this.mSwipeView = swipeView;
		}

		/**
		 * This form forwards only onScroll to the wrapped listener; scroll state changes are not
		 * forwarded.
		 */
		public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView,
				AbsListView.OnScrollListener onScrollListener) {
			this.mSwipeView = swipeView;
			mOnScrollListener = onScrollListener;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动到底部并且列表已停止滚动，且当前没有正在加载的数据时，加载下一页
			if (totalItemCount == lastVisibleItem
					&& scrollState == SCROLL_STATE_IDLE && !isLoading) {
				// Set before onLoad so repeated idle events do not start another task; the
				// footer's loading indicator stays visible until the task finishes.
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Only used when firstVisibleItem is 0, where this is the first child; its top offset
			// shows whether the list is at its very top.
			View v = view.getChildAt(firstVisibleItem);
			lastVisibleItem = firstVisibleItem + visibleItemCount;// 当前显示的最后一条数据的position
			OrderHistoryActivity.this.totalItemCount = totalItemCount;// 数据总数量
			if (firstVisibleItem == 0 && (v == null || v.getTop() == 0)) {//v=null,是滚到空列表时候执行的。
				mSwipeView.setEnabled(true);//所以不需要重新定义下拉刷新事件
			} else {
				mSwipeView.setEnabled(false);
			}
			// Passes scroll events on to the wrapped listener, if one was given.
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		}
	}

	/**
	 * Sets or clears the translucent status flag on the window attributes, then reapplies them; it
	 * is called only on API 19 or later.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if(on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

}
