/*
 * Shows a paged list of return-application notes for the logged-in operator, loading pages from
 * the "refundaskhlist" endpoint in a background task and showing record count, quantity and money
 * totals under the list. The mode field (browse, filter or find) decides which query fields MyTask
 * adds: filter criteria come back through onActivityResult, and find uses the quick-search text
 * plus dates kept by the filter screen. Scrolling to the bottom while idle fetches the next page
 * until the shown count equals the server total. Add and modify screens broadcast their changes,
 * and the receiver applies them to the adapter and running totals without querying again. The page
 * counter, list and totals are shared by the UI thread, the receiver and the task, so the reset
 * paths clear the list and set page back to 1 before starting a new task.
 */
package com.calsatro.skydstore.activity.Sell.clientReturn;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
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
 * 退货申请单
 */
public class ApplyOfReturnActivity extends BaseActivity {
	/**
	 * Result code with which a child screen asks for a full reload: onActivityResult clears the
	 * rows, returns to browse mode and page 1, and queries again.
	 */
	private static final int AAD_COMMIT_FLAG = 7;
	private ListView lv_custorderh;
	private TextView tv_showRecord, tv_totalRecord, tv_totalSum, tv_totalMoney,
			tv_unreadMsg, tv_titlename;
	private EditText et_quick_search;
	/**
	 * showNumber is the number of rows currently shown; onLoad compares it with finaltotal to
	 * decide whether more pages remain.
	 */
	private int showNumber, tag = 1;
	/**
	 * Next page to request. doInBackground advances it after a page with records, and the delete
	 * and revoke broadcasts step it back by one.
	 */
	private int page = 1;
	/**
	 * Rows currently held; onPostExecute replaces it with the task's result, and each new task
	 * starts from a copy of it.
	 */
	private List<Custorderh> list = new ArrayList<Custorderh>();
	private CustorderhAdapter adapter;
	private Button btn_add;
	// 1：浏览，2：筛选，3：查找
	private int mode = 1;
	List<Custorderh> listCustorderh = new ArrayList<Custorderh>();
	private String accid, custid, epid, wareid;

	/**
	 * Server-side totals for the whole query, not for one page: finaltotal is the record count,
	 * finalSum the quantity and finalMoney the amount. Each response overwrites them, and
	 * broadcasts adjust them locally.
	 */
	private int finaltotal;
	private int finalSum;
	private double finalMoney;
	/**
	 * Key/value pairs from the filter screen; in mode 2 each s[0] becomes a request key with the
	 * value s[1].
	 */
	private List<String[]> listFilter;
	private String startDate, endDate, epname;
	/**
	 * State filter from the filter screen, 2 when it sends none.
	 */
	private int filterStatetag;

	private ImageButton imgBtn_back, imgBtn_filter, imgBtn_add, imgBtn_delete,
			imgBtn_find;

	/**
	 * Blocks a second page load while one is running; set on a scroll trigger and in onPreExecute,
	 * cleared when the load ends.
	 */
	private boolean isLoading;
	/**
	 * lastVisibleItem is one past the last visible position; totalItemCount includes the footer
	 * row, so the two are equal only at the very bottom.
	 */
	private int lastVisibleItem, totalItemCount;
	private SharedPreferences sp;
	private View footer;
	private LayoutInflater inflater;
	private Dialog dialog;
	private String accname;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private MyBroadcastReceiver receiver;
	private String wareno;
	private String handno;
	private String remark;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh);
		// Views must be looked up before setListener attaches handlers to them, and the receiver
		// is registered before the first load starts.
		initView();
		setListener();
		registerBroadcast();
		// 初始化数据
		new MyTask().execute();

	}

	/**
	 * 注册广播接收器
	 */
	private void registerBroadcast() {
		// Each action comes from the add or modify screen; onReceive branches on the action
		// string.
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action.custorderhadd.commit");
		filter.addAction("action.custorderhadd.back");
		filter.addAction("action.custorderhmodi.commit");
		filter.addAction("action.custorderhmodi.delete");
		filter.addAction("action.custorderhmodi.back");
		filter.addAction("action.custorderhmodi.revoke");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(receiver);
	}

	/**
	 * 初始化控件方法
	 */
	private void initView() {
		// 获取登录的后台管理人id和店员id
		accid = MainActivity.accid;
		epname=MainActivity.epname;
		accname=MainActivity.accname;
		epid=MainActivity.epid;
		// 设置标题和颜色提示
		tv_titlename = (TextView) findViewById(R.id.tv_common_title);
		// The launching screen may pass a title; otherwise the fixed title is used.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			tv_titlename.setText(progname);
		} else {
			tv_titlename.setText("退货申请单");
		}

		TextView color_hint = (TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.twoOrderColor(getApplicationContext(), color_hint);
		
		// 获得对应的控件的引用
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		btn_add=(Button) findViewById(R.id.btn_common_searchadd);
		imgBtn_add.setVisibility(View.GONE);
		btn_add.setVisibility(View.VISIBLE);
		
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_totalSum = (TextView) findViewById(R.id.tv_totalSum);
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
		tv_unreadMsg = (TextView) findViewById(R.id.tv_unread_msg);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);

		lv_custorderh = (ListView) findViewById(R.id.lv_wareinh);
		
		// 添加listview的脚布局内容
		inflater = LayoutInflater.from(ApplyOfReturnActivity.this);
		// Footer holds the loading indicator; it stays hidden until a page load is triggered.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_custorderh.addFooterView(footer);

		// 限制用户能输入的字符长度
		et_quick_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		// 清除高级搜索缓存
		getSharedPreferences("applyFilter", Context.MODE_PRIVATE).edit().clear().commit();

	}

	/**
	 * 设置监听事件的方法
	 */
	private void setListener() {
		// The activity itself is the listener for clicks, item clicks, scrolling and text changes.
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);

		lv_custorderh.setOnItemClickListener(this);
		lv_custorderh.setOnScrollListener(this);

		et_quick_search.addTextChangedListener(this);

	}

	/**
	 * 控件的监听事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_filter:
			// 开启筛选界面
			Intent it1 = new Intent(this, ApplyOfReturnFilterActivity.class);
			it1.putExtra("accid", accid);
			startActivityForResult(it1, 0);
			break;
		case R.id.img_common_back:
			this.finish();
			break;
		case R.id.img_common_delete:
			// Clearing the text fires the text watcher, which zeroes the statistics and hides this
			// button; the reload then runs find mode with an empty findbox.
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
		case R.id.img_common_find: // 查找
			page = 1;
			mode = 3;
			if (adapter != null) {
				listCustorderh.clear();
				list.clear();
				adapter.clear();
			}
			// The preferences are fetched once and kept; both branches read the same keys, so the
			// dates always come from the "applyFilter" store that initView clears at start.
			if (sp == null) {
				sp = getSharedPreferences("applyFilter", MODE_PRIVATE);
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			} else {
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			}
			new MyTask().execute();
			break;
		case R.id.btn_common_searchadd:
			// 开启添加详情界面
			Intent it2 = new Intent(this, ApplyOfReturnAddActivity.class);
			it2.putExtra("accid", accid);
			startActivityForResult(it2, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 请求码，返回码，返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 is a filter result and reads its criteria from data, so that screen must
		// return an Intent with it.
		switch (resultCode) {
		case 3:
			mode = 2;
			page = 1;
			listFilter = (List<String[]>) data
					.getSerializableExtra("listFilter");
			filterStatetag = data.getIntExtra(
					"statetag", 2);
			list.clear();
			listCustorderh.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		case AAD_COMMIT_FLAG:
			if (adapter != null) {
				adapter.clear();
				list.clear();
				listCustorderh.clear();
			}
			mode = 1;
			page = 1;
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * listview每一条点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击开启详情界面
		Intent intent = new Intent(this, ApplyOfReturnModiActivity.class);
		// The footer row has no data object, so tapping it gives null and the guard returns early.
		Custorderh custorderh = (Custorderh) lv_custorderh
				.getItemAtPosition(position);
		if (custorderh == null) {
			return;
		}
		intent.putExtra("custorderh", custorderh);
		// The position is echoed back in the modify broadcasts so the receiver can update or
		// remove the same row.
		intent.putExtra("position", position);
		intent.putExtra("accid", accid);
		intent.putExtra("epname", epname);
		startActivityForResult(intent, 0);

	}

	/**
	 * listview滚动监听事件
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Example: first visible 10 with 8 visible gives 18; with 17 rows plus the footer,
		// totalItemCount is 18 and the bottom is reached.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A load starts only once the list is at the bottom and scrolling has stopped.
		if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * 上拉加载方法
	 */
	private void onLoad() {
		// Example: 20 shown of a server total of 20 means everything is loaded; with 20 of 45 the
		// next page is requested at the current page number.
		if (showNumber == finaltotal) {
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
					.show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * 过滤的文本框监听事件
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		// Any edit of the search text zeroes the statistics until the next load sets them again.
		showNumber = 0;
		finalSum = 0;
		finalMoney = 0;
		finaltotal = 0;
		showNumber();

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 如果输入的文本框为空，则删除按钮消失
		String str = s.toString();
		if (str.length() == 0) {
			imgBtn_delete.setVisibility(View.GONE);
		} else {
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 底下是统计数据相关
	 */
	public void showNumber() {
		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText("" + finaltotal);
		tv_totalSum.setText("" + finalSum);
		// Money goes through ArithUtils.convert; the counts are shown as plain integers.
		tv_totalMoney.setText(ArithUtils.convert(finalMoney));

	}

	public void showProgressBar() {
		// Called from doInBackground, so creating and showing the dialog is posted to the UI
		// thread; onPostExecute cancels it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(ApplyOfReturnActivity.this);
				dialog.show();

			}
		});

	}

	/**
	 * Applies changes reported by the add and modify screens to the adapter and totals in place,
	 * without a new query.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.custorderhadd.commit")) {
				// 获取添加详情页面提交的Custorderh
				Custorderh custorderh = (Custorderh) intent
						.getSerializableExtra("custorderh");
				// 数量和金额
				String totalamt = custorderh.getTotalamt();
				String totalcurr = custorderh.getTotalcurr();
				// With no adapter yet, the new note starts the list and sets the totals; e.g.
				// totalamt "3" and totalcurr "45.5" give finalSum 3 and finalMoney 45.5.
				if (adapter == null) {
					list.add(custorderh);
					adapter = new CustorderhAdapter(ApplyOfReturnActivity.this,
							list);
					lv_custorderh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					// Both totals must be non-empty to be counted; if either is empty, nothing is
					// added. totalamt must then parse as an int and totalcurr as a double.
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					} else {
						finalSum = 0;
						finalMoney = 0;
					}
					showNumber();

				} else {
					// addItem returns the new row count, which becomes the shown count.
					showNumber = adapter.addItem(custorderh);
					finaltotal = finaltotal + 1;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					} else {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0;
					}
					showNumber();

				}

			} else if (action
					.equals("action.custorderhadd.back")) {
				// Returning from the add screen is handled exactly like a commit: the note is
				// appended and the totals grow.
				Custorderh custorderh = (Custorderh) intent
						.getSerializableExtra("custorderh");
				String totalamt = custorderh.getTotalamt();
				String totalcurr = custorderh.getTotalcurr();
				if (adapter == null) {
					list.add(custorderh);
					adapter = new CustorderhAdapter(ApplyOfReturnActivity.this,
							list);
					lv_custorderh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					} else {
						finalSum = 0;
						finalMoney = 0;
					}
					showNumber();
				} else {
					showNumber = adapter.addItem(custorderh);
					finaltotal = finaltotal + 1;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					} else {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0;
					}
					showNumber();
				}
			} else if (action
					.equals("action.custorderhmodi.commit")) {
				// 保存退货申请单
				Custorderh custorderh = (Custorderh) intent
						.getSerializableExtra("custorderh");
				int position = intent.getIntExtra(
						"position", 0);
				// Example: finalSum 50, adapter quantity 10 before the update and 12 after, gives
				// finalSum 52; the record count is unchanged.
				int oldSum = adapter.getTotalAmount();
				double oldMoney = adapter.getTotalMoney();
				showNumber = adapter.upData(position, custorderh);
				// A modified note changes no record count. Quantity and amount are adjusted by the
				// change in the adapter's sums.
				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				showNumber();
			} else if (action
					.equals("action.custorderhmodi.delete")) {
				// Page steps back by one but never below 1: page 3 becomes 2, page 1 stays 1.
				if ((page - 1) == 0) {
					page = 1;
				} else {
					page = page - 1;
				}
				// 删除退货申请单
				Custorderh custorderh = (Custorderh) intent
						.getSerializableExtra("custorderh");
				int position = intent.getIntExtra(
						"position", -1);
				String totalamt = custorderh.getTotalamt();
				String totalcurr = custorderh.getTotalcurr();
				// deleteItem returns the remaining row count.
				showNumber = adapter.deleteItem(position);
				finaltotal = finaltotal - 1;
				// As in the add branch, an empty total counts as 0.
				if (!totalamt.equals("") && !totalcurr.equals("")) {
					finalSum = finalSum - Integer.parseInt(totalamt);
					finalMoney = finalMoney - Double.parseDouble(totalcurr);
				}
				showNumber();

			} else if (action
					.equals("action.custorderhmodi.back")) {
				// Returning from the modify screen re-applies the note at its position, as the
				// modify commit does.
				Custorderh custorderh = (Custorderh) intent
						.getSerializableExtra("custorderh");
				int position = intent.getIntExtra(
						"position", -1);
				int oldSum = adapter.getTotalAmount();
				double oldMoney = adapter.getTotalMoney();
				showNumber = adapter.upData(position, custorderh);
				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				showNumber();
			} else if (action
					.equals("action.custorderhmodi.revoke")) {
				String operant = intent
						.getStringExtra("operant");
				int position = intent
						.getIntExtra(
								"position",
								-1);
				String totalamt = intent
						.getStringExtra("totalamt");
				String totalcurr = intent
						.getStringExtra("totalcurr");
				// Acts only with a valid position and a non-empty operant; missing totals are
				// taken as "0" so the parsing below has a number.
				if (position != -1 && operant != null && !operant.equals("")) {
					if (totalamt == null || totalamt.equals(""))
						totalamt = "0";
					if (totalcurr == null || totalcurr.equals(""))
						totalcurr = "0";
					// If the note's operant is the current clerk, the row stays and is marked
					// revoked; otherwise it is removed like a delete. Example: totalamt "2" and
					// totalcurr "30" with finalSum 10 and finalMoney 100 leave 8 and 70.
					if (operant.equals(epname)) {
						adapter.revokeNote(position);
					} else {
						showNumber = adapter.deleteItem(position);
						if ((page - 1) == 0) {
							page = 1;
						} else {
							page = page - 1;
						}
						finaltotal = finaltotal - 1;
						finalSum = finalSum - Integer.parseInt(totalamt);
						finalMoney = finalMoney - Double.parseDouble(totalcurr);
						showNumber();
					}
				}
			}

		}

	}

	/**
	 * 初始化数据
	 */
	class MyTask extends AsyncTask<String, Void, List<Custorderh>> {

		/**
		 * Rows for this run: a copy of list taken before the background work starts, then the new
		 * page's rows appended to it.
		 */
		private List<Custorderh> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Also set for the first load and for reloads, not only for scroll loads.
			isLoading = true;
			rows = new ArrayList<Custorderh>(list);
		}

		@Override
		protected void onPostExecute(List<Custorderh> result) {
			super.onPostExecute(result);
			// The dialog is set back to null so the next load creates a new one.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}

			// When there is no data, an adapter is still bound over list so the view shows the
			// rows held, with zeroed statistics when there are none.
			if (result == null) {
				adapter = new CustorderhAdapter(ApplyOfReturnActivity.this,
						list);
				lv_custorderh.setAdapter(adapter);
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				// Statistics are zeroed only when nothing is held; finaltotal keeps the value the
				// task set.
				if (list.isEmpty()) {
					showNumber = 0;
					finalMoney = 0;
					finalSum = 0;
					showNumber();
				}

			} else {

				// 去掉单号重复的记录
				for (int i = 0; i < result.size(); i++) {

					// j runs from the end down to i+1, so removing at j never shifts an index
					// still to be checked, and the first note of each number stays; e.g. notenos
					// A, B, A, C leave A, B, C.
					for (int j = result.size() - 1; j > i; j--) {

						if (TextUtils.equals(result.get(i).getNoteno(), result.get(j)
								.getNoteno())) {
							result.remove(j);
						}

					}
				}

				// list now refers to the result, so the next task's copy carries every row loaded
				// so far.
				list = result;
				showNumber = result.size();
				if (adapter == null) {
					adapter = new CustorderhAdapter(ApplyOfReturnActivity.this,
							result);
					lv_custorderh.setAdapter(adapter);
					showNumber();
					isLoading = false;
				} else {
					// The existing adapter is handed the new list instead of being rebuilt.
					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
				}
			}
		}

		@Override
		protected List<Custorderh> doInBackground(String... params) {

			// Runs on the background thread; showProgressBar posts the dialog to the UI thread.
			showProgressBar();
			// 获取当前登录条件下查询到的数据
			try {
				String fieldlist = "a.id,a.accid,a.noteno,a.notedate,b.custname,a.totalcurr,a.totalamt,a.operant,a.statetag,a.thtag";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// page and Constants.ROWS together select which slice of rows the server returns.
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);// 每页显示条数
				jsonObject.put("lastop", epname);
				jsonObject.put("fieldlist", fieldlist);
				// Mode 2 adds dates, the state filter and the filter pairs; mode 3 adds the search
				// text and dates; mode 1 sends only the base fields.
				if (mode == 2) {
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
					jsonObject.put("statetag", filterStatetag);
					if (listFilter != null) {
						for (String[] s : listFilter) {
							// JSONObject.put replaces an existing key, so a later pair with the
							// same key wins.
							jsonObject.put(s[0], s[1]);
						}
					}
				} else if (mode == 3) {
					// findbox is the quick-search text, at most 20 characters because of the input
					// filter.
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
				}

				String response = HttpUtils.doPost(
						"refundaskhlist", jsonObject, 0);

				JSONObject json = new JSONObject(response);
				// On a server error a prompt is shown on the UI thread and null is returned, so
				// onPostExecute keeps the rows already held.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							ShowDialog
									.showPromptDialog(ApplyOfReturnActivity.this,
											accid, accname, syserror);
						}
					});
					return null;
				} else {
					// These totals describe the whole query, so each page's response overwrites
					// them rather than adding to them.
					finaltotal = json
							.getInt("total");
					finalSum = json
							.getInt("totalamount");
					double format = json
							.getDouble("totalcurr");
					finalMoney = ArithUtils.format(format);

					// Page advances only when the server reports at least one record; a total of 0
					// returns null.
					if (finaltotal >= 1) {
						// 查询成功之后，页数+1
						page++;

						if (json.has("warning")) {
							CommonUtils.toastDateLimit(
									ApplyOfReturnActivity.this,
									json.getString("warning"));
						}

						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj
									.getString("ID");
							// The accid field is overwritten with each row's ACCID, so later
							// intents carry the value from the last row read.
							accid = obj
									.getString("ACCID");
							String noteno = obj
									.getString("NOTENO");
							String notedate = obj
									.getString("NOTEDATE");
							String custname = obj
									.getString("CUSTNAME");
							String operant = obj
									.getString("OPERANT");
							String statetag = obj
									.getString("STATETAG");
							String totalamt = obj
									.getString("TOTALAMT");
							String thtag = obj
									.getString("THTAG");
							String totalcurr = obj
									.getString("TOTALCURR");

							// The constructor takes noteid, noteno, accid, notedate, operant,
							// statetag, totalamt, totalcurr and custname in that order; thtag is
							// set separately.
							Custorderh custorderh = new Custorderh(noteid,
									noteno, accid, notedate, operant,
									statetag, totalamt, totalcurr, custname);
							custorderh.setThtag(thtag);
							rows.add(custorderh);
						}
					} else {
						return null;
					}
				}
			} catch (Exception e) {
				// Any exception here, from the request or from JSON parsing, shows the network
				// toast on the UI thread and returns null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}

			// rows, a copy of list, accumulates rows across pages and is returned whole. Every path
			// that resets page to 1 must clear list first, or old rows would be shown again.
			return rows;
		}
	}

}
