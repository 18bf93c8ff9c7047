/*
 * Shows a paged, searchable list of shop records fetched from the "warehouselist" service, with
 * counters for rows shown and the server's total. MyTask builds a request from the page counter
 * and one of three modes: 1 is plain, 2 uses the filter returned by ShopFilterActivity, and 3 uses
 * the quick-search text. It appends the parsed rows to a copy of listShop, removes duplicate house
 * ids and hands the list to the adapter. Scrolling to the end while idle fetches the next page
 * until shown equals total. A receiver registered in onCreate and unregistered in onDestroy
 * applies adds, edits and deletes from other screens to the adapter and counters without
 * refetching.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.ShopAdapter;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：店铺档案
 */
public class ShopActivity extends BaseActivity {

	private ImageButton imgBtn_filter;
	private ImageButton imgBtn_find;
	private ImageButton	imgBtn_add;
	private ImageButton	imgBtn_delete;
	private ImageButton	imgBtn_back;

	private View footer;
	private EditText et_quick_search;

	private ListView lv_store;
	private List<WareHouse> list;

	private LayoutInflater inflater;
	private MyBroadcaseReceiver receiver;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;

	private int page;
	private int total;
	private int totalItemCount;
	private int lastVisibleItem;
	private int mode;
	private int showNumber;

	private Dialog dialog;
	private boolean isLoading;  //是否正在加载

	private ShopAdapter adapter;
	private String key;

	private String accid;
	private String accname;
	private String epid;

	private String nousedfilter;
	private String housename;

	ArrayList<WareHouse> listShop;

	// 构造函数
	public ShopActivity() {
		super();
		// Defaults are plain mode (1), first page, and filter "0", the in-use records.
		this.list = new ArrayList<WareHouse>();
		this.mode = 1;
		this.page = 1;
		this.nousedfilter = "0";
		this.listShop = new ArrayList<WareHouse>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		initView();
		setListener();
		// The first page is requested before the receiver is registered, so a broadcast can arrive
		// while adapter is still null.
		new MyTask().execute();
		registerBroadcast();
	}


	/**
	 * 注册广播接收者
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		// These action strings are matched again in MyBroadcaseReceiver.onReceive, so a change
		// here must be made there too.
		filter.addAction("action.shopadd.save");
		filter.addAction("action.shopmodi.save");
		filter.addAction("action.shopmodi.delete");
		receiver = new MyBroadcaseReceiver();
		this.registerReceiver(this.receiver, filter);
	}


	/**
	 * 初始化控件
	 */
	private void initView() {
		Intent i = getIntent();
		// The account values come from MainActivity's static fields and are passed on to the add
		// screen, the edit screen and the error dialog.
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;

		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		String progname = i.getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			tv_title.setText(progname);
		} else {
			tv_title.setText("店铺档案");
		}

		lv_store = (ListView) findViewById(R.id.lv_store);
		tv_showRecord = (TextView) findViewById(R.id.tv_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_totalRecord);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);

		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_filter1);
		imgBtn_add = (ImageButton) findViewById(R.id.img_add1);
		imgBtn_back = (ImageButton) findViewById(R.id.im_shop_back);

		inflater = LayoutInflater.from(getApplicationContext());
		// The footer's loading row starts hidden; onScrollStateChanged shows it while a page
		// loads, and it is hidden again when results arrive or when everything is loaded.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_store.addFooterView(footer);
		// The search text is capped at 20 characters and is sent as "findbox" only in mode 3.
		et_quick_search.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
	}


	/**
	 * 注册点击监听
	 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		lv_store.setOnItemClickListener(this);
		lv_store.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);
	}



	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Any edit to the search box zeroes both counters at once, but the list keeps its rows
		// until the find or clear button starts a new task.
		showNumber = 0;
		total = 0;
		showNumber();
	}

	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		if (str.length() > 0) {
			imgBtn_delete.setVisibility(View.VISIBLE);
		} else {
			imgBtn_delete.setVisibility(View.GONE);
		}
	}


	/**
	 * 获取选择的过滤条件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so the request code 0 sent from onClick is ignored. On
		// RESULT_OK the filter screen always supplies both extras.
		switch (resultCode) {
		case RESULT_OK:
			// Mode 2 restarts from page 1 with the chosen housename and noused filter.
			mode = 2;
			page = 1;
			housename = data.getStringExtra("housename");
			nousedfilter = data.getStringExtra("nousedfilter");
			adapter.clear();
			new MyTask().execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clearing the saved filter makes ShopFilterActivity open with its defaults the next time
		// it is shown.
		getSharedPreferences("shopfilter", Context.MODE_PRIVATE).edit().clear().commit();
	}


	/**
	 * 加载下一页数据
	 */
	private void onLoad(){
		// showNumber counts the de-duplicated rows held and total is the server's count. For
		// example, with total 45 and 45 rows held, a toast is shown instead of a request.
		if(showNumber == total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			new MyTask().execute();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row yields a null item, so taps on it do nothing.
		WareHouse warehouse = (WareHouse) lv_store.getItemAtPosition(position);
		if (warehouse == null) {
			return;
		}
		Intent in = new Intent(ShopActivity.this, ShopModiActivity.class);
		// The edit screen receives the position and the filter, and its broadcasts hand them back
		// to update or delete that exact adapter row.
		in.putExtra("position", position);
		in.putExtra("warehouse", warehouse);
		in.putExtra("accid", accid);
		in.putExtra("nousedfilter", nousedfilter);
		startActivity(in);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_delete:
			// Clearing the text returns to plain mode. All held lists are emptied so the new
			// task's rows start from nothing rather than from the old listShop.
			et_quick_search.setText("");
			mode = 1;
			page = 1;
			if (adapter != null) {
				listShop.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_find:
			page = 1;
			// Mode 3 sends the current search text. The lists are emptied as for the clear button
			// so results are not appended to the previous ones.
			mode = 3;
			if (adapter != null) {
				listShop.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.im_shop_back:
			this.onBackPressed();
			break;
		case R.id.img_filter1:
			Intent intent1 = new Intent(this,ShopFilterActivity.class);
			this.startActivityForResult(intent1, 0);
			break;
		case R.id.img_add1:
			Intent intent2 = new Intent(this,ShopAddActivity.class);
			intent2.putExtra("accid", accid);
			this.startActivity(intent2);
			break;
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The two values are equal only when the last row, footer included, is on screen.
		// isLoading stops a second request while one is running.
		if(totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			if (isLoading == false) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// lastVisibleItem is one past the last visible index. With first 10, visible 6 and total
		// 16 it becomes 16 and matches totalItemCount.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}


	public void showNumber() {
		tv_showRecord.setText(showNumber+"");
		tv_totalRecord.setText(total+"");
	}


	public void showProgressBar() {
		// This is called from doInBackground, so the dialog is created on the UI thread.
		// onPostExecute dismisses it.
		ShopActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(ShopActivity.this);
				dialog.show();

			}
		});
	}


	//访问网络
	class MyTask extends AsyncTask<String, List<String>, ArrayList<WareHouse>> {

		/**
		 * onPreExecute seeds rows with a copy of listShop, so each new page is appended after the
		 * rows already shown.
		 */
		private ArrayList<WareHouse> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			rows = new ArrayList<WareHouse>(listShop);
		}

		@Override
		protected void onPostExecute(ArrayList<WareHouse> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// null covers a server error, a total of zero, or any exception. When no rows are
			// held, the list then shows what it holds and both counters are zero.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty()) {
					adapter = new ShopAdapter(ShopActivity.this, list);
					lv_store.setAdapter(adapter);
					showNumber = 0;
					total = 0;
					showNumber();
				}
			} else {
				// 剔除重复显示的数据
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getHouseid()
								.equals(result.get(j).getHouseid())) {
							result.remove(j);
						}
					}
				}
				// list and listShop point to the same result, so the next task's copy contains
				// every row loaded so far.
				list = result;
				listShop = result;
				showNumber = result.size();
				if (adapter == null) {
					isLoading = false;
					adapter = new ShopAdapter(ShopActivity.this, result);
					lv_store.setAdapter(adapter);
					showNumber();
				} else {
					isLoading = false;
					adapter.onDateChange(result);
					// 最大加载完毕
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					showNumber();
				}
			}
		}

		@Override
		protected ArrayList<WareHouse> doInBackground(String... params) {
			showProgressBar();
			// This local list stays null unless the server reports at least one row and no
			// exception occurs. A null result makes onPostExecute take its empty branch.
			ArrayList<WareHouse> list = null;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "houseid");
				jsonObject.put("order", "asc");
				// "noused" defaults to "0" and is overwritten only in mode 2.
				jsonObject.put("noused", "0");
				jsonObject.put("fieldlist",	"houseid,accid,housename,address,tel,noused");
				if (mode == 2) {
					jsonObject.put("noused", nousedfilter);
					if (!TextUtils.isEmpty(housename)) {
						jsonObject.put("housename", housename);
					}
				} else if (mode == 3) {
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("warehouselist",	jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				// Any response whose JSON text contains "syserror" is treated as an error. A
				// dialog shows the message and null is returned.
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					ShopActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ShopActivity.this, accid, accname, syserror);
						}
					});
				} else {
					// The total is stored even when it is zero. page advances only when rows
					// exist, so the next scroll asks for the following page.
					total = Integer.parseInt(json.getString("total"));
					if (total >= 1) {
						page++;
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray
									.getJSONObject(i);

							// Upper-case keys are required. A missing key throws, and the catch
							// below discards the whole page.
							String houseid = obj.getString("HOUSEID");
							String accid = obj.getString("ACCID");
							String housename = obj.getString("HOUSENAME");
							String address = obj.getString("ADDRESS");
							String tel = obj.getString("TEL");
							obj.getString("NOUSED");

							String lx = obj.getString("LX");
							String ly = obj.getString("LY");

							WareHouse warehouse = new WareHouse(houseid,
									accid, housename, tel, address);
							warehouse.setLx(lx);
							warehouse.setLy(ly);
							rows.add(warehouse);
						}
						list = rows;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, whether network, JSON parsing or a missing key, shows the same
				// connection toast and returns null.
				ShopActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return list;
		}
	}

	class MyBroadcaseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.shopadd.save")) {
				WareHouse warehouse = (WareHouse) intent.getSerializableExtra("warehouse");
				// An add that arrives before any adapter exists builds one around the new record
				// and sets both counters to 1. Otherwise addItem returns the new shown count.
				if (adapter == null) {
					list.add(warehouse);
					adapter = new ShopAdapter(ShopActivity.this, list);
					lv_store.setAdapter(adapter);
					total = 1;
					showNumber = 1;
					showNumber();
				} else {
					showNumber = adapter.addItem(warehouse);
					total += 1;
					showNumber();
				}
			} else if (action.equals("action.shopmodi.delete")) {
				// page steps back by one but never below 1.
				if (page - 1 == 0) {
					page = 1;
				} else {
					page -= 1;
				}
				// The position comes from the edit screen's intent and falls back to -1 if it is
				// absent.
				int position = intent.getIntExtra("position", -1);
				showNumber = adapter.delete(position);
				total -= 1;
				showNumber();
			} else if (action.equals("action.shopmodi.save")) {
				WareHouse warehouse = (WareHouse) intent.getSerializableExtra("warehouse");
				int position = intent.getIntExtra("position", -1);
				String newnoused = warehouse.getNoused();
				String oldnoused = intent.getStringExtra("oldnoused");
				String nousedfilter = intent.getStringExtra("nousedfilter");
				// nousedfilter here is the one passed through the edit screen. Under filter "0" a
				// record switched to "1" leaves the list, and one still "0" is updated in place.
				if (nousedfilter.equals("0")) {
					if (oldnoused.equals("0")) {
						if (newnoused.equals("1")) {
							showNumber = adapter.delete(position);
							total -= 1;
							showNumber();
						}
					}
					if (oldnoused.equals("0")) {
						if (newnoused.equals("0")) {
							showNumber = adapter.upDate(position, warehouse);
						}
					}
				} else if (nousedfilter.equals("1")) {
					// Under filter "1" the rule is reversed: a record switched to "0" is removed,
					// and one still "1" is updated.
					if (oldnoused.equals("1")) {
						if (newnoused.equals("0")) {
							showNumber = adapter.delete(position);
							total -= 1;
							showNumber();
						}
					}
					if (oldnoused.equals("1")) {
						if (newnoused.equals("1")) {
							showNumber = adapter.upDate(position, warehouse);
							showNumber();
						}
					}
				} else if (nousedfilter.equals("2")) {
					// Filter "2" lists all records, so the edited row is always updated in place.
					showNumber = adapter.upDate(position, warehouse);
					showNumber();
				}
			}
		}
	}
}
