/*
 * Shows attendance totals for a date range: the user picks start and end dates, optionally a store
 * and a search text, and presses the query button. putIndate sends a totalcheckworkhz request on a
 * plain thread, and when its result is "1" it starts MyTask. MyTask fetches a page of
 * checkworklisthz rows, parses them into Jxchz objects and hands them to onPostExecute, which
 * appends them to listMybuy and binds or refreshes WorkoutTotalAdapter. Scrolling to the bottom
 * while idle calls onLoad, which starts another MyTask until the loaded count equals the server's
 * total. The page counter, filter fields, counters and isLoading flag are shared by the click
 * handlers, the worker thread and the task.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.WorkoutTotalAdapter;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.AttachUtil;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.DragTopLayout;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//考勤统计页面
public class WorkoutTotalActivity extends Activity 
       implements  OnItemClickListener, OnScrollListener
{

	/** 日期查询事件监听器 */
	private OnDateSetListener dateListener2, dateListener3;
	// 用来保存时间的类;
	Calendar calendar = Calendar.getInstance();
	
	/**
	 * Holds the end date for the second date dialog, while calendar above holds the start date;
	 * both start at today and are updated by the date listeners, so a reopened dialog shows the
	 * last picked date.
	 */
	Calendar calendar1 = Calendar.getInstance();
	
	/**
	 * startTime and endtime are copied from the two date text views when a query runs and sent as
	 * mindate and maxdate; stat holds the URL that putIndate builds and its worker thread reads.
	 */
	private String param, startTime, endtime, stat;
	private Intent intent;
	// 控件变量
	private AQuery aq;
	private Context mContext;
	private DragTopLayout drag_layout;
	private Button saveBtn;
	private TextView startTimeTxt_zb,startTimeTxt_total;
	private TextView tv_showRecord, tv_totalRecord, housename;
	private EditText searchTxt;
	private ImageButton findBtn, clearBtn, houseBtn;
	// 数据变量
	private String accid, accname, epid, key, epname;
	/**
	 * Next page to request; every new query resets it to 1, and doInBackground increments it only
	 * when the response reports at least one row.
	 */
	private int page = 1;
	private int date = 1;// 查询类型：1为日期查询，3为带搜索框查询

	// 数据变量
	private ArrayList<Jxchz> list = new ArrayList<Jxchz>();
	private int sumtag = 0;// 是否已点击过查询

	/**
	 * houseid and houseString come from the store picker in onActivityResult; submoney holds the
	 * server's msg text, shown as a toast when the summary request does not return "1".
	 */
	private String houseid, houseString, submoney, daString;
	// 控件变量
	private ListView lv_mybuy;
	private WorkoutTotalAdapter adapter;
	private int sumSeach = 0;
	/**
	 * Rows per page, sent as rows= in both requests.
	 */
	private int pagesize = Constants.ROWS;
	/**
	 * True from the moment a bottom-of-list load starts until onPostExecute clears it, so
	 * overlapping page requests are not started.
	 */
	private boolean isLoading;
	// 定义上次位置变量
	private int lastVisibleItem;
	/**
	 * Set in onScroll; lastVisibleItem equals it when the final item, footer included, is on
	 * screen.
	 */
	private int totalItemCount;
	private LayoutInflater inflater;
	private View footer;

	private LinearLayout llcheckLayout;
	private ImageView Imageshow;
	private TextView showImageTxt;
	/**
	 * Accumulates every page returned by MyTask; after the first page, list refers to this same
	 * object.
	 */
	ArrayList<Jxchz> listMybuy = new ArrayList<Jxchz>();
	private Jxchz mybuy;
	/**
	 * showNumber counts the rows loaded so far and total is the server's row count; onLoad
	 * compares them to decide whether more pages remain.
	 */
	private int showNumber, total;

	/**
	 * Loading dialog created on the UI thread by showProgressBar, then dismissed and set to null
	 * in onPostExecute.
	 */
	private Dialog dialog;



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 隐藏标题栏代码
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		// requestWindowFeature above has to run before this call, because window features cannot
		// be requested once content is set.
		setContentView(R.layout.activity_workout_total);
		MyApplication.listActivity.add(this);
		// 默认隐藏软键盘
		this.getWindow().setSoftInputMode(
		 WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 查询控件,进行从xml文件中拿到对应的各种button等
		aq = new AQuery(this);
		mContext = this;
		// setupView must run before initListener, which attaches listeners to the views it looks
		// up.
		setupView();
		// 初始化共通数据;
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		// 根据epid生成签名参数;
		key = SingatureUtil.getSingature(epid);
		epname = MainActivity.epname;
		initListener();
		// *** 将日期显示到textview的方法！
		datelistener2();
		
		// Both date listeners must exist before a date text view is tapped, because MyClick passes
		// them to DatePickerDialog.
		datelistener3();

	}

	// 监听
	private void initListener()
	{
		// 返回按钮
		((AQuery) aq.id(R.id.img_common_back_option)).clicked(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// overridePendingTransition follows finish so the slide-out animation applies to
				// this exit.
				WorkoutTotalActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			
			}
		});
		
		
		// Each view gets its own MyClick instance, which switches on the clicked view's id.
		startTimeTxt_zb.setOnClickListener(new MyClick());
		startTimeTxt_total.setOnClickListener(new MyClick());
		// 门店选择按钮和门店文本使用同一点击事件
		houseBtn.setOnClickListener(new MyClick());
		housename.setOnClickListener(new MyClick());
		// 实现删除搜索文本后面的那个叉叉的功能;
		clearBtn.setOnClickListener(new MyClick());
		findBtn.setOnClickListener(new MyClick());
		// 切换查询条件区域的显示
		Imageshow.setOnClickListener(new MyClick());
		// The watcher shows or hides the clear button as the search text changes.
		searchTxt.addTextChangedListener(new MyWatcher());
		saveBtn.setOnClickListener(new MyClick());
		lv_mybuy.setOnItemClickListener(this);
		// 响应列表滑动事件，用于分页加载
		lv_mybuy.setOnScrollListener(this);

	}

	@SuppressLint("SimpleDateFormat")
	private void setupView()
	{
		((AQuery) aq.id(R.id.tv_common_title_option)).text("考勤统计");
		((AQuery) aq.id(R.id.img_common_options_option)).visibility(View.GONE);
		// *** 下面的代码是实现 进行 初始化时，获去 系统时间，并显示到时间控件上来;***************
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// df.format(new Date())得到的是 系统时间， 格式化为 “yyyy-MM-dd” 这种形式的 时间字符串；
		startTimeTxt_zb = (TextView) findViewById(R.id.tv_startTime_zb);
		// Both date fields start at today, so a query without picking dates sends today as both
		// mindate and maxdate.
		startTimeTxt_zb.setText(df.format(new Date()));
		
		startTimeTxt_total = (TextView) findViewById(R.id.tv_startTime_zbtotal);
		startTimeTxt_total.setText(df.format(new Date()));
		
		drag_layout = (DragTopLayout) findViewById(R.id.drag_layout);
		housename = (TextView) findViewById(R.id.edt_guesttype_gv_a);
		// houseString is still null here, so the store field starts empty and putIndate leaves
		// houseid out of the URL until a store is picked.
		housename.setText(houseString);
		houseBtn = (ImageButton) findViewById(R.id.ImgBtn_guesttype_gv_a);
		searchTxt = (EditText) findViewById(R.id.et_quick_search);

		llcheckLayout = (LinearLayout) findViewById(R.id.rl2_check);
		Imageshow = (ImageView) findViewById(R.id.textView11);
		showImageTxt = (TextView) findViewById(R.id.intv);

		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);

		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		saveBtn = (Button) findViewById(R.id.btn_save_gv_a);
		lv_mybuy = (ListView) findViewById(R.id.lv_guestvip);

		inflater = LayoutInflater.from(getApplicationContext());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// *** 将footer 不显示， 这种定义实际上就是 在每个listview 后面加一个 footer view;
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer holds the loading indicator; it is hidden above and shown by
		// onScrollStateChanged while a page loads, and as a list row it counts toward
		// totalItemCount.
		lv_mybuy.addFooterView(footer);

	}

	// 主要判断是开始点击搜索框还是选择日期是进行查询;搜索框里有东西就是date = 3,否则是date = 1;
	// 判断是哪次搜索;
	private void putIndate()
	{

		// Both branches build the same summary URL; date 3 adds findbox with the search text, and
		// houseid is added only when the store field shows a name. key, built from epid in
		// onCreate, is appended as-is right after accid.
		if (date == 1)
		{
			if (housename.getText().toString().trim().equals(""))
			{
				stat = Constants.HOST + "action=totalcheckworkhz&accid="
						+ accid + key + "&page=" + page + "&epid="
						+ epid + "&rows="+pagesize+"&mindate="+startTime+"&maxdate="+endtime;
				Log.v("lk",stat);
			
			}
			else
			{
				stat = Constants.HOST + "action=totalcheckworkhz&accid="
						+ accid + key + "&page=" + page + "&epid="
						+ epid + "&rows="+pagesize+"&mindate="+startTime
						+"&maxdate="+endtime+ "&houseid=" + houseid;
				
				Log.v("llk",stat);
			}

		} else if (date == 3)
		{
			// Uri.encode escapes the search text so spaces or ampersands in it cannot split the
			// query string.
			String param = Uri.encode(searchTxt.getText().toString());
			if (housename.getText().toString().trim().equals(""))
			{
				stat = Constants.HOST + "action=totalcheckworkhz&accid="
						+ accid
						+ key
						+ "&page="
						+ page
						+ "&epid="
						+ epid
						+ "&findbox="
						+ param+"&rows="+pagesize+"&mindate="+startTime
						+"&maxdate="+endtime;
				Log.v("lk",stat);
			}
			else
			{
				stat = Constants.HOST + "action=totalcheckworkhz&accid="
						+ accid
						+ key
						+ "&page="
						+ page
						+ "&epid="
						+ epid
						+ "&findbox="
						+ param
						+ "&rows="+pagesize+"&mindate="+startTime
						+"&maxdate="+endtime+ "&houseid=" + houseid;
				
				
				Log.v("lk",stat);
			}

		}

		// 创建一个子线程，以便网络请求获取数据;
		new Thread(new Runnable()
		{

			// Runs off the UI thread because HttpUtils.get blocks; it reads stat as set just
			// before start.
			public void run()
			{
				// 获取网络数据;
				URI uri = URI.create(stat);
				String result = HttpUtils.get(uri);
				Log.v("info", result);
				// 对该json数据进行解析；
				try
				{
					// 新建一个json解析器;
					JSONObject json = new JSONObject(result);
					// A result of "1" starts the list download, anything else shows msg as a
					// toast; any exception, such as a missing key or an unparsable body, ends in
					// the network-error toast.
					String code = json.getString("result");
					submoney = json.getString("msg");
					Log.v("jcl", code);
					Log.v("lk", submoney);
					if (code.equals("1"))
					{
						// 开启异步，获取之后的列表数据;
						new MyTask().execute();
					}
					else
					{
						// Toasts are posted to the UI thread because this code runs on the worker
						// thread.
						runOnUiThread(new Runnable()
						{

							public void run()
							{
								Toast.makeText(WorkoutTotalActivity.this,
										submoney, Toast.LENGTH_LONG).show();

							}
						});
					}

				} catch (Exception e)
				{
					e.printStackTrace();
					runOnUiThread(new Runnable()
					{

						public void run()
						{
							Toast.makeText(WorkoutTotalActivity.this,
									"网络异常", Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		}).start();
	}

	// *** 将日期显示到textview的方法！*************
	private void datelistener2()
	{
		dateListener2 = new OnDateSetListener()
		{

			// 该监听 也就是 调用 year, 月份 mouth ,日期 day .
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day)
			{
				// Formats the pick as yyyy-MM-dd to match setupView's SimpleDateFormat; DatePicker
				// months are 0-based, so mounth 2 and day 5 give the suffix -03-05.
				startTimeTxt_zb.setText(new StringBuilder().append(year)
						.append("-")
						.append((mounth + 1) > 9 ? (mounth + 1) : "0"
								+ (mounth + 1)).append("-")
						.append((day > 9) ? day : "0" + day).toString());
				//将获取到的时间 传给 calendar ；
				calendar.set(calendar.YEAR, year);
				// calendar keeps the picked date so the next start-date dialog in MyClick opens on
				// it.
				calendar.set(calendar.MONTH, mounth);
				calendar.set(calendar.DAY_OF_MONTH, day);
			}
		};
	}
	
	private void datelistener3()
	{
		// Same as dateListener2, but writes the end-date field and calendar1.
		dateListener3 = new OnDateSetListener()
		{

			// 该监听 也就是 调用 year, 月份 mouth ,日期 day .
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day)
			{
				startTimeTxt_total.setText(new StringBuilder().append(year)
						.append("-")
						.append((mounth + 1) > 9 ? (mounth + 1) : "0"
								+ (mounth + 1)).append("-")
						.append((day > 9) ? day : "0" + day).toString());
				//将获取到的时间 传给 calendar ；
				calendar1.set(calendar1.YEAR, year);
				calendar1.set(calendar1.MONTH, mounth);
				calendar1.set(calendar1.DAY_OF_MONTH, day);
			}
		};
	}

	// 接收门店选择结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode: result code 4 carries a WareHouse in the
		// "store" extra. The chosen id is kept for the next query; picking a store does not start
		// one by itself.
		switch (resultCode)
		{

		case 4:
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			houseid = store.getHouseid();
			Log.v("llk", houseid);
			houseString = store.getHousename();
			housename.setText(houseString);

		}
	}

	/**
	 * Downloads one page of attendance rows in doInBackground and merges it into the list on the
	 * UI thread in onPostExecute; it reads and advances the activity's page field and sets total
	 * from the response.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Jxchz>>
	{

		@Override
		protected void onPostExecute(ArrayList<Jxchz> result)
		{
			super.onPostExecute(result);
			// dialog is created by showProgressBar from doInBackground; nulling it after dismiss
			// lets the next task create a fresh one.
			if(dialog.isShowing())
			{
				
				dialog.dismiss();
				dialog = null;
			}
			
			Log.v("lk", "sssss");
			// A null result means no rows or a parse error. When no rows are held, the counters
			// are reset to 0 and the adapter is rebound to the current list.
			if (result == null)
			{
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty())
				{
					adapter = new WorkoutTotalAdapter(
							WorkoutTotalActivity.this, list);
					lv_mybuy.setAdapter(adapter);
					showNumber = 0;
					total = 0;
					showNumber();
				}

			} else
			{
				// Appends the new page to the accumulated list and points list at it, so
				// showNumber counts all rows loaded: if pages of 20 rows arrive twice, showNumber
				// becomes 40, which onLoad compares with total.
				listMybuy.addAll(result);
				result = listMybuy;
				list = result;
				showNumber = list.size();

				// The first page creates and binds the adapter; later pages pass the whole list to
				// onDataChange and hide the loading footer.
				if (adapter == null)
				{
					isLoading = false;
					adapter = new WorkoutTotalAdapter(
							WorkoutTotalActivity.this, list);
					lv_mybuy.setAdapter(adapter);
					showNumber();
				} else
				{
					isLoading = false;
					adapter.onDataChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
					showNumber();
				}
			}

		}

		@Override
		protected ArrayList<Jxchz> doInBackground(
				String... params)
		{

			// showProgressBar posts the dialog to the UI thread, since doInBackground runs off it.
			showProgressBar();
			// 获取查询到的数据;
			String url = Constants.HOST + "action=checkworklisthz&accid="
					+ accid + key + "&page=" + page + "&epid="
					+ epid + "&rows="+pagesize;
			// The list URL carries accid, key, page, epid and rows only; the date, store and
			// search values appear only in putIndate's summary request.
			Log.v("职员列表：", "..." + url + "...");
			Log.v("lk", url);

			// 开始获取网络数据
			URI uri = URI.create(url);
			try
			{
				String response = HttpUtils.get(uri);
				JSONObject json = new JSONObject(response);
				// total is the server's row count for the query; it fills the total counter and is
				// onLoad's stop test. A value of 0 shows a no-data toast and returns null.
				total = Integer.parseInt(json.getString("total"));

				if (total >= 1)
				{
					// page advances only after a non-empty response, so a failed request asks for
					// the same page on the next bottom scroll.
					page++;
					ArrayList<Jxchz> rows = new ArrayList<Jxchz>();

					JSONArray jsonArray = json.getJSONArray("rows");

					// 判断每次json任务获取到的数据;
					Log.v("info", jsonArray.toString());

					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject obj = jsonArray.getJSONObject(i);

						// Maps response keys to Jxchz fields: EPNAME to sort2, HOUSENAME to sort5,
						// ZT1 to sort1, ZT2 to sort4, ZT3 to sort3, and ZT4, ZT5, ZT6 to qimo,
						// pankui and retail. A missing key throws JSONException and the whole page
						// is dropped.
						String sort2 = obj.getString("EPNAME");
						String sort5 = obj.getString("HOUSENAME");
						String sort1 = obj.getString("ZT1");
						String sort4 = obj.getString("ZT2");
						String sort3 = obj.getString("ZT3");
						String qimo = obj.getString("ZT4");
						String pankui = obj.getString("ZT5");
						String retail = obj.getString("ZT6");

						mybuy = new Jxchz();
						mybuy.setSort1(sort1);
						mybuy.setSort2(sort2);
						mybuy.setSort3(sort3);
						mybuy.setSort4(sort4);
						mybuy.setSort5(sort5);
						mybuy.setPankui(pankui);
						mybuy.setQimo(qimo);
						mybuy.setRetail(retail);
						rows.add(mybuy);

					}
					Log.v("lk", "sssssssssssssssssswre");
					
					// onPostExecute appends this page to listMybuy, which keeps the rows of earlier
					// pages, so list.size() there counts every row loaded so far.
					return rows;

				} else if (total == 0)
				{
					// Posted to the UI thread because doInBackground runs off it.
					runOnUiThread(new Runnable()
					{

						public void run()
						{
							Toast.makeText(WorkoutTotalActivity.this,
									"无数据", Toast.LENGTH_SHORT).show();
						}
					});
					
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
				runOnUiThread(new Runnable()
				{

					public void run()
					{
						Toast.makeText(WorkoutTotalActivity.this,
								"网络异常", Toast.LENGTH_SHORT).show();
					}
				});
				
				Log.v("info", "json解析异常或请求错误！");
			}
			// Reached when total is below 1 or parsing fails; onPostExecute treats null as no new
			// rows.
			return null;

		}

	}

	/**
	 * Called from onScrollStateChanged with isLoading already true. When every row is loaded it
	 * only hides the footer and toasts, so isLoading stays true; for example showNumber 40 with
	 * total 40 stops, while 40 with total 55 fetches the next page.
	 */
	private void onLoad()
	{
		//判断数据是否已全部加载，如果没有，继续加载数据；
		if(showNumber == total)
		{
			
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(WorkoutTotalActivity.this, "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		}else
		{
			
			new MyTask().execute();
		}
	}

	/**
	 * Writes the loaded and total row counts into the two record text views.
	 */
	public void showNumber()
	{
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(total + "");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// 当不滚动时
		if (lastVisibleItem == totalItemCount)
		{
			// Loads more only when scrolling stops with the last item visible; for example first
			// visible 30 plus 10 visible equals totalItemCount 40.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
			{
				// isLoading stays true until onPostExecute runs, so repeated idle events at
				// the bottom do not start a second page request while one is running.
				if (!isLoading)
				{
					isLoading = true;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.VISIBLE);
					onLoad();
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Lets the top layout take touches depending on AttachUtil's check of the list, then
		// records where the visible window ends for onScrollStateChanged.
		drag_layout.setTouchMode(AttachUtil.isAdapterViewAttach(lv_mybuy));
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Only logs the position; rows have no click action.
		Log.v("lk", String.valueOf(position));

	}

	// 下面是自定义点击事件；
	private class MyClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Dispatches by view id; the store text and its button share one case.
			switch (v.getId())
			{
			case R.id.textView11:
				// Toggles the filter area and swaps its icon and hint text; hiding it gives the
				// list the full screen.
				if (llcheckLayout.getVisibility() == View.VISIBLE)
				{
					llcheckLayout.setVisibility(View.GONE);
					Imageshow.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.icon_chidao_down));
					showImageTxt.setText("点击右侧图标显示查询条件");
				} else if (llcheckLayout.getVisibility() == View.GONE)
				{
					llcheckLayout.setVisibility(View.VISIBLE);
					Imageshow.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.icon_chidao));
					showImageTxt.setText("点击右侧图标全屏显示数据");
				}

				break;
			case R.id.tv_startTime_zb:
				// Opens on the date last stored in calendar, which starts at today.
				DatePickerDialog dialog2 = new DatePickerDialog(
						WorkoutTotalActivity.this, dateListener2,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog2.show();
				break;			
				
			case R.id.tv_startTime_zbtotal:
				DatePickerDialog dialog3 = new DatePickerDialog(
						WorkoutTotalActivity.this, dateListener3,
						calendar1.get(Calendar.YEAR),
						calendar1.get(Calendar.MONTH),
						calendar1.get(Calendar.DAY_OF_MONTH));
				dialog3.show();
				
				break;

			case R.id.edt_guesttype_gv_a:
			case R.id.ImgBtn_guesttype_gv_a:
				// 确定条件，再次搜索门店
				intent = new Intent();
				intent.putExtra("accid", accid);
				intent.setClass(WorkoutTotalActivity.this, HouseHelpActivity.class);
				// Request code 1 is passed, while onActivityResult matches on result code 4.
				startActivityForResult(intent, 1);
				break;

			case R.id.btn_save_gv_a:
				// 重新查询
				startTime = startTimeTxt_zb.getText().toString().trim();
				endtime = startTimeTxt_total.getText().toString().trim();
				// sumtag marks that a query has run, which the find and clear buttons require; on
				// later queries the adapter is cleared before reloading.
				if (sumtag == 0)
				{
					sumtag = 1;// 第一次点击查询
				} else if (sumtag == 1 && adapter != null)
				{
					adapter.clear();
				}
				// Empty search text selects date 1, with no findbox; any text selects date 3.
				if (searchTxt.getText().toString().equals(""))
				{

					date = 1;
				} else if (!searchTxt.getText().toString().equals(""))
				{

					date = 3;
				}

				// Every new query restarts at page 1 before putIndate builds its URL.
				page = 1;
				putIndate();
				break;
			case R.id.img_common_find:

				if (sumtag == 0)
				{
					Toast.makeText(WorkoutTotalActivity.this,
							"请点击查询按钮", Toast.LENGTH_SHORT).show();
				} else if (sumtag == 1)
				{
					startTime = startTimeTxt_zb.getText().toString().trim();
					endtime = startTimeTxt_total.getText().toString().trim();
					if (adapter != null)
						adapter.clear();
					page = 1;
					// The find button sends findbox even when the search text is empty.
					date = 3;
					putIndate();
				}
				break;
			case R.id.img_common_delete:
				// Clearing the text also reruns the query without findbox once a query has been
				// made.
				searchTxt.setText("");
				if (sumtag == 0)
				{
					Toast.makeText(WorkoutTotalActivity.this,
							"请点击查询按钮开始查询", Toast.LENGTH_SHORT).show();
				} else if (sumtag == 1)
				{
					if (adapter != null)
						adapter.clear();
					page = 1;
					date = 1;
					putIndate();
				}
				break;

			}

		}
	}

	// 定义监听器，判断搜索框的值改变了并且若EditText中有值就显示清空
	class MyWatcher implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable s)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

			// Refreshes the record counters before each edit; the counts themselves do not change
			// here.
			tv_showRecord.setText(showNumber + "");
			tv_totalRecord.setText(total + "");

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{

			String content = s.toString();
			// The clear button is visible only while the box holds text.
			if (content.length() > 0)
			{
				clearBtn.setVisibility(View.VISIBLE);
			} else
			{
				clearBtn.setVisibility(View.GONE);
			}

		}

	}
	public void showProgressBar()
	{
		// The dialog is built and shown on the UI thread because this method is called from
		// doInBackground.
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				dialog = LoadingDialog
						.getLoadingDialog(WorkoutTotalActivity.this);
				dialog.show();

			}
		});
	}


}
