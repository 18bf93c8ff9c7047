/*
 * Lists customer orders page by page from the "custorderhlist" service. It keeps four counters in
 * step with that list: the rows shown, the server's match total, the quantity sum and the money
 * sum. MyTask builds each request from the current mode (1 normal, 2 filter, 3 quick search) and
 * page, appends the returned rows to a copy of list, drops repeated order numbers and hands the
 * result to the adapter. Scrolling to the footer, results from the filter and add screens, the
 * find and clear buttons and the unread badge each reset or advance page and mode before starting
 * MyTask. A broadcast receiver patches the adapter and totals in place when the add or edit
 * screens report a change.
 */
package com.calsatro.skydstore.activity.Sell.clientOrder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.CustorderhAdapter;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.TextColorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户订单界面
 */
public class CustorderhActivity extends BaseActivity {
	/**
	 * Result code the add screen returns after committing; onActivityResult answers it with a full
	 * reload in mode 1 from page 1.
	 */
	private final static int AAD_COMMIT_FLAG = 7;
	private ImageButton imgBtn_add, imgBtn_find, imgBtn_filter, imgBtn_back,imgBtn_delete;
	private ListView lv_custorderh;
	private TextView tv_showRecord, tv_totalSum, tv_totalMoney, tv_totalRecord, tv_titlename,tv_unreadMsg;
	/**
	 * showNumber counts the rows held locally and finaltotal is the server's match count; onLoad
	 * compares the two to decide whether another page is requested.
	 */
	private int showNumber = 0, finalSum, finaltotal;
	private double finalMoney;
	private String startDate, endDate,epname,accname,epid;
	private String accid,wareno,handno,wareid;
	private String remark,custid,key;
	/**
	 * Set true while a page request is outstanding, so onScrollStateChanged does not start a
	 * second one.
	 */
	private boolean isLoading;
	/**
	 * Rows currently shown; MyTask's result replaces this reference, and the adapter shares the
	 * same list from then on.
	 */
	private List<Custorderh> list = new ArrayList<Custorderh>();
	List<Custorderh> listCustorderh = new ArrayList<Custorderh>();
	/**
	 * Name/value pairs from the filter screen, each copied unchanged into the request in mode 2.
	 */
	private List<String[]> listFilter;
	private CustorderhAdapter adapter;
	/**
	 * page is the next page to request; it starts at 1, advances only after a non-empty reply, and
	 * every reset path sets it back to 1.
	 */
	private int page = 1,lastVisibleItem,filterStatetag,totalItemCount;
	private LayoutInflater inflater;
	private View footer;
	private int tag = 1;
	private EditText et_quick_search;
	private Button btn_add;
	private SharedPreferences sp;
	private MyBroadcastReceiver receiver;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wareinh);
		// initView must run before setListener, which attaches listeners to the views it looks up;
		// the first load then runs in mode 1 on page 1.
		initView();
		setListener();
		registerBroadcast();
		new MyTask().execute();
	}

	// 注册广播接收新添加订单信息
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action.custorderhadd.commit");
		filter.addAction("action.custorderhadd.back");
		filter.addAction("action.custorderhmodi.commit");
		filter.addAction("action.custorderhmodi.delete");
		filter.addAction("action.custorderhmodi.back");
		filter.addAction("action.custorderhmodi.revoke");
		filter.addAction("action.custorderhmodi.complete");
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// sent from within this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate, so the receiver does not outlive the
		// screen.
		unregisterReceiver(receiver);
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		// Account and operator values are copied from MainActivity's static fields; epname is sent
		// as lastop on every request and is compared with the operant on revoke.
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		accname = MainActivity.accname;
		epid = MainActivity.epid;

		tv_titlename = (TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			tv_titlename.setText(progname);
		} else {
			tv_titlename.setText("客户订单");
		}

		TextView color_hint = (TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.twoOrderColor(getApplicationContext(), color_hint);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		btn_add = (Button) findViewById(R.id.btn_common_searchadd);
		imgBtn_add.setVisibility(View.GONE);
		btn_add.setVisibility(View.VISIBLE);

		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_totalSum = (TextView) findViewById(R.id.tv_totalSum);
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
		tv_unreadMsg = (TextView) findViewById(R.id.tv_unread_msg);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		lv_custorderh = (ListView) findViewById(R.id.lv_wareinh);

		inflater = LayoutInflater.from(this);
		// The footer holds the load_layout progress row, which stays hidden except while a
		// scroll-triggered page is loading; the footer also counts in the list's item total.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_custorderh.addFooterView(footer);

		String unreadMsg = MainActivity.jxsordnum;
		// The badge appears only for a non-null count other than "0"; tapping it opens
		// showHintDialog.
		if(unreadMsg != null && !unreadMsg.equals("0")){
			tv_unreadMsg.setVisibility(View.VISIBLE);
			tv_unreadMsg.setText(unreadMsg);
			tv_unreadMsg.setOnClickListener(this);
		}

		// Quick-search text is capped at 20 characters; mode 3 sends it unchanged as findbox.
		InputFilter[] filter = { new InputFilter.LengthFilter(20) };
		et_quick_search.setFilters(filter);// 限定输入长度

		// 清空筛选过滤
		getSharedPreferences("custorderhFilter", MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		// Item taps open the edit screen, and the scroll callbacks drive paging through onScroll
		// and onScrollStateChanged.
		lv_custorderh.setOnItemClickListener(this);
		lv_custorderh.setOnScrollListener(this);
		// The activity itself is the TextWatcher: each edit zeroes the totals and toggles the
		// clear button, but typing alone sends no request.
		et_quick_search.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back:
			finish();
			break;
		case R.id.tv_unread_msg:
			showHintDialog();
			break;
		
		case R.id.img_common_filter:	// 筛选
			// The filter screen is expected to return result code 3 with listFilter and statetag,
			// which onActivityResult handles.
			Intent it1 = new Intent(this,CustorderhFilterActivity.class);
			it1.putExtra("accid", accid);
			startActivityForResult(it1, 0);
			break;
		case R.id.img_common_delete:			//EditText快捷查询处的x按钮
			// After the box is cleared, the reload still runs in mode 3, sending an empty findbox
			// together with any date bounds held.
			et_quick_search.setText("");
			mode = 3;
			page = 1;
			if (adapter != null) {
				listCustorderh.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_find:
			page = 1;
			mode = 3;
			if (adapter != null) {
				listCustorderh.clear();
				list.clear();
				adapter.clear();
			}
			// initView empties these preferences on entry, so until they are written again both
			// dates read as empty and no mindate or maxdate is sent; sp is looked up once and
			// reused.
			if (sp == null) {
				sp = getSharedPreferences("custorderhFilter", MODE_PRIVATE);
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			} else {
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			}
			new MyTask().execute();
			break;
		case R.id.btn_common_searchadd:		//“新增”按钮
			Intent it3 = new Intent(this, CustorderhAddActivity.class);
			it3.putExtra("accid", accid);
			startActivityForResult(it3, 0);
			break;
		}

	}

	private void showHintDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否载入所有经销商的订单？");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming runs LoadingTask, which reloads the list only when the server reports
				// success.
				new LoadingTask().execute();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Chooses which extra request fields MyTask sends; each path sets it before starting MyTask.
	 */
	private int mode = 1;		//1代表普通加载;2代表筛选加载;3代表快速查询

	/**
	 * 处理筛选界面和新增界面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, since every screen here is started with request code 0;
		// any other code leaves the list unchanged.
		switch (resultCode) {
		case 3:						// 筛选界面传回的参数，resultCode = 3
			mode = 2;
			page = 1;
			// Each entry is a two-element array, name then value; statetag defaults to 2 when the
			// extra is absent.
			listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
			filterStatetag = data.getIntExtra("statetag", 2);
			list.clear();
			listCustorderh.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();	// 调用doInBackground()
			break;
		case AAD_COMMIT_FLAG:		//返回结果码，AAD_COMMIT_FLAG = 7
			if (adapter != null) {
				adapter.clear();
				list.clear();
				listCustorderh.clear();
			}
			mode = 1;
			page = 1;
			new MyTask().execute();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//跳转到客户订单修改界面
		Intent intent = new Intent(this, CustorderhModiActivity.class);

		// getItemAtPosition returns null for the footer row, so tapping the footer does nothing.
		Custorderh custorderh = (Custorderh) lv_custorderh.getItemAtPosition(position);
		if (custorderh == null) {
			return;
		}
		intent.putExtra("custorderh", custorderh);
		// The position is passed to the edit screen and comes back in its broadcasts, so the
		// receiver can update or remove the same row.
		intent.putExtra("position",position);
		intent.putExtra("accid",accid);
		intent.putExtra("epname",epname);
		startActivityForResult(intent, 0);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// lastVisibleItem is one past the last visible index, so it equals totalItemCount once the
		// footer is visible: for example, first 15 with 6 visible and 21 items gives 21 == 21.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);

		// 滚动到最后一项时自动加载
		if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE && !isLoading) {

			// Loading starts only when the list rests at the bottom with no request outstanding;
			// isLoading is set first, so further idle events are ignored.
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);

			onLoad();
		}
	}

	private void onLoad() {
		// With a total of 45 and 45 rows shown, a toast replaces the request and the footer is
		// hidden again.
		if (showNumber == finaltotal) {
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
			return;
		} else {
			new MyTask().execute();
		}
	}

	// 请求custorderhlist接口加载订单列表，并显示加载对话框
	class MyTask extends AsyncTask<String, Void, List<Custorderh>> {

		/**
		 * Starts as a copy of list taken on the UI thread in onPreExecute; doInBackground appends
		 * the new page to it, so the task returns the whole list rather than one page.
		 */
		private List<Custorderh> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			rows = new ArrayList<Custorderh>(list);
		}

		@Override
		protected void onPostExecute(List<Custorderh> result) {
			super.onPostExecute(result);
			// Closes the loading dialog that showProgressBar posted from doInBackground.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}

			// With no rows, the adapter is rebuilt over the current list and, when no rows are
			// held, the shown count, quantity and money are zeroed. finaltotal keeps whatever it
			// last held (0 when the server matched nothing).
			if (result == null) {
				adapter = new CustorderhAdapter(CustorderhActivity.this,list);
				lv_custorderh.setAdapter(adapter);
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty()) {
					showNumber = 0;
					finalMoney = 0.00;
					finalSum = 0;
					showNumber();
				}
			} else {
				// 去掉单号重复的订单
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if(result.get(i).getNoteno().equals(result.get(j).getNoteno())){
							result.remove(j);
						}
					}
				}

				// result is a copy of list with this page appended. After this, list and the
				// adapter hold one list, so clearing list empties both.
				list = result;
				// showNumber becomes the deduplicated row count, which onLoad compares with
				// finaltotal.
				showNumber = result.size();
				if (adapter == null) {
					adapter = new CustorderhAdapter(CustorderhActivity.this,result);
					lv_custorderh.setAdapter(adapter);
					showNumber();
					isLoading = false;
				} else {
					// Later pages reuse the existing adapter through onDataChange instead of
					// resetting the ListView.
					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected List<Custorderh> doInBackground(String... params) {
			// 加上加载响应框,调用progressBar(),让程序一进入就显示Progressdialog
			showProgressBar();
			try {
				String flyang = "20150107";
				String fieldlist = "a.id,a.accid,a.noteno,a.notedate,b.custname,a.overbj,a.totalcurr,a.totalamt,a.operant,a.statetag";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", flyang);
				// page selects which page to fetch; the page size comes from Constants.ROWS.
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("lastop", epname);
				jsonObject.put("fieldlist", fieldlist);
				// Mode 1 sends only the base fields; mode 2 adds date bounds, statetag and every
				// filter pair; mode 3 adds the search text and date bounds.
				if (mode == 2) {			//筛选
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
					jsonObject.put("statetag", filterStatetag);
					if (listFilter != null) {
						for (String[] s : listFilter) {
							// JSONObject.put replaces an existing key, so a filter name equal to a
							// base field such as page overrides it.
							jsonObject.put(s[0], s[1]);
						}
					}
				} else if (mode == 3) {			//快速查询
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
				}

				String url = "custorderhlist";

				int zxing = 0;
				String response = HttpUtils.doPost(url, jsonObject, zxing);
				JSONObject json = new JSONObject(response);
				// A syserror reply shows a prompt dialog and returns null, leaving the totals and
				// page unchanged.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustorderhActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}

				// The totals are stored before the row check, so a reply with total 0 still sets
				// finaltotal, finalSum and finalMoney to the server's values.
				finaltotal = json.getInt("total");
				finalSum = json.getInt("totalamount");
				finalMoney = json.getDouble("totalcurr");
				finalMoney = ArithUtils.format(finalMoney);

				if (finaltotal < 1) {	//总的数据量为零
					return null;
				}

				// page advances only after a non-empty reply, so a failed or empty request asks
				// for the same page next time.
				page++;
				// 加载期限
				if (json.has("warning")) {
					CommonUtils.toastDateLimit(CustorderhActivity.this, json.getString("warning"));
				}

				JSONArray jsonArray = json.getJSONArray("rows");
				int jsonlen = jsonArray.length();
				
				JSONObject obj = null;


				// Row keys are upper case, unlike the lower-case fieldlist; a missing OVERBJ
				// defaults to 0, but any other missing key throws and the whole page is dropped.
				for (int i = 0; i < jsonlen; i++) {
					obj = jsonArray.getJSONObject(i);
					String noteid = obj.getString("ID");
					accid = obj.getString("ACCID");
					String noteno = obj.getString("NOTENO");
					String notedate = obj.getString("NOTEDATE");
					int overbj = obj.optInt("OVERBJ",0);
					String custname = obj.getString("CUSTNAME");
					String operant = obj.getString("OPERANT");
					String statetag = obj.getString("STATETAG");
					String totalamt = obj.getString("TOTALAMT");
					String totalcurr = obj.getString("TOTALCURR");
					Custorderh custorderh = new Custorderh(noteid,noteno,accid,notedate,operant,statetag,totalamt,totalcurr,custname);
					custorderh.setOverbj(overbj);
					rows.add(custorderh);
				}

				return rows;
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Every edit in the search box blanks the shown count and totals before any search runs;
		// they stay zero until the next load.
		showNumber = 0;
		finalSum = 0;
		finalMoney = 0.00;
		finaltotal = 0;
		showNumber();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		if (str.length() == 0) {
			imgBtn_delete.setVisibility(View.GONE);
		} else {
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	public void showNumber() {
		// Writes the four counters to their views; callers update the fields first.
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_totalSum.setText(finalSum + "");
		tv_totalMoney.setText(ArithUtils.convert(finalMoney));
	}

	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(CustorderhActivity.this);		//全部使用新封装的对话框显示
				dialog.show();
			}
		});
	}
	
	class LoadingTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closes the dialog that showProgressBar opened from doInBackground.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// A non-null result means the server accepted the load: the badge is cleared both on
			// screen and in MainActivity, and the list restarts from page 1 in mode 1.
			if (result != null) {
				MainActivity.jxsordnum = "0";
				tv_unreadMsg.setVisibility(View.GONE);
				listCustorderh.clear();
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				page = 1;
				mode = 1;
				finalMoney = 0.00;
				finalSum = 0;
				finaltotal = 0;
				new MyTask().execute();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				String flyang = "20150107";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", flyang);
				jsonObject.put("accid", accid);
				jsonObject.put("lastop", epname);

				String url = "loadbuyerorder";
				int zxing = 0;
				String response = HttpUtils.doPost(url, jsonObject, zxing);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustorderhActivity.this, accid, accname, syserror);
						}
					});
				} else {
					// Only a result above 0 counts as success; any other reply, or a syserror,
					// falls through to return null, so no reload follows.
					final int result = json.getInt("result");
					if (result > 0) {
						return "success!!!";
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(CustorderhActivity.this, "载入失败", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
	
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action carries a serialized Custorderh or its amounts; the edit actions also
			// carry the row position sent by onItemClick.
			String action = intent.getAction();
			int position;
			if (action.equals("action.custorderhadd.commit")) {
				Custorderh custorderh = (Custorderh) intent.getSerializableExtra("custorderh");
				String totalamt = custorderh.getTotalamt();
				String totalcurr = custorderh.getTotalcurr();

				// With no adapter yet, the added order starts a one-row list and sets the totals
				// directly; otherwise addItem returns the new shown count and the totals grow by
				// the order's amounts.
				if (adapter == null) {
					list.add(custorderh);
					adapter = new CustorderhAdapter(CustorderhActivity.this, list);
					//定义列表适配器
					lv_custorderh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					// An empty quantity or money string contributes nothing; for example, totalamt
					// "12" and totalcurr "350.5" give 12 and 350.5.
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = 0;
						finalMoney = 0;
					} else {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}
					showNumber();
				} else {
					showNumber = adapter.addItem(custorderh);
					finaltotal+=1;
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0;
					} else {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					}
					showNumber();
				}
			} else if (action.equals("action.custorderhadd.back")) {
				// The add screen's back action is handled exactly like commit.
				Custorderh custorderh = (Custorderh) intent.getSerializableExtra("custorderh");
				String totalamt = custorderh.getTotalamt();
				String totalcurr = custorderh.getTotalcurr();

				if (adapter == null) {
					list.add(custorderh);
					adapter = new CustorderhAdapter(CustorderhActivity.this, list);
					//定义列表适配器
					lv_custorderh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = 0;
						finalMoney = 0;
					} else {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}
					showNumber();
				} else {
					showNumber = adapter.addItem(custorderh);
					finaltotal+=1;
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0;
					} else {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					}
					showNumber();
				}
			} else if (action.equals("action.custorderhmodi.commit")) {
				Custorderh custorderh = (Custorderh) intent.getSerializableExtra("custorderh");
				position = intent.getIntExtra("position", 0);
				int oldSum = adapter.getTotalAmount();
				double oldMoney = adapter.getTotalMoney();
				// upData replaces the row at position and returns the new shown count.
				showNumber = adapter.upData(position,custorderh);
				// After an edit, the quantity and money totals are adjusted by the change in the
				// adapter's sums.
				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				showNumber();
			} else if (action.equals("action.custorderhmodi.delete")) {
				// page steps back by one when a row is removed locally, but never below 1.
				if (page - 1 == 0) {
					page = 1;
				} else {
					page -=1;
				}
				Custorderh custorderh = (Custorderh) intent.getSerializableExtra("custorderh");
				position = intent.getIntExtra("position", -1);
				String totalamt = custorderh.getTotalamt();
				String totalcurr = custorderh.getTotalcurr();
				// Empty amounts count as zero, so the subtraction below can parse them.
				if (TextUtils.isEmpty(totalamt)) {
					totalamt = "0";
				}
				if (TextUtils.isEmpty(totalcurr)) {
					totalcurr = "0";
				}

				showNumber = adapter.deleteItem(position);
				finaltotal-=1;
				finalSum = finalSum - Integer.parseInt(totalamt);
				finalMoney = finalMoney - Double.parseDouble(totalcurr);
				showNumber();
			} else if (action.equals("action.custorderhmodi.back")) {
				Custorderh custorderh = (Custorderh) intent.getSerializableExtra("custorderh");
				position = intent.getIntExtra("position", -1);
				int oldSum = adapter.getTotalAmount();
				double oldMoney = adapter.getTotalMoney();
				// The edit screen's back action applies the same delta as commit.
				showNumber = adapter.upData(position,custorderh);
				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				showNumber();
			} else if (action.equals("action.custorderhmodi.revoke")) {			//修改界面撤销后返回
				position = intent.getIntExtra("position", -1);
				// The revoke is ignored without a valid position or an operant.
				if (position == -1) {
					return;
				}

				String operant = intent.getStringExtra("operant");
				String totalamt = intent.getStringExtra("totalamt");
				String totalcurr = intent.getStringExtra("totalcurr");

				if (TextUtils.isEmpty(operant)) {
					return;
				}

				if (TextUtils.isEmpty(totalamt)) {
					totalamt = "0";
				}
				if (TextUtils.isEmpty(totalcurr)) {
					totalcurr = "0";
				}

				// If the order's operator is the current operator, the row stays and revokeNote
				// changes only its state; otherwise the row is removed and the count, quantity and
				// money drop by its amounts.
				if (operant.equals(epname)) {
					adapter.revokeNote(position);
				} else {
					showNumber = adapter.deleteItem(position);
					if (page - 1 == 0) {
						page = 1;
					} else {
						page -=1;
					}
					finaltotal-=1;
					finalSum = finalSum - Integer.parseInt(totalamt);
					finalMoney = finalMoney - Double.parseDouble(totalcurr);
					showNumber();
				}
			} else if (action.equals("action.custorderhmodi.complete")) {
				position = intent.getIntExtra("position", -1);
				int overbj = intent.getIntExtra("overbj",0);
				if (position == -1) {
					return;
				}

				// Completion only sets the row's overbj flag through the adapter; the counters are
				// left as they are.
				adapter.updateObverbjState(position,overbj);
			}
		}
	}
}
