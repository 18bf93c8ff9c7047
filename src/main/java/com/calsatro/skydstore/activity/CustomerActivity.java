/*
 * Shows a paged list of customer records fetched from the "customerlist" service, in one of three
 * query modes: plain listing, a filtered query using criteria returned by CustomerFilterActivity,
 * or a quick search on the text box. MyTask posts the current page and mode from a background
 * thread, then on the UI thread appends the returned rows to listCustomer, drops duplicate custids
 * and hands the merged list to the adapter. Scrolling to the end of the list while idle loads the
 * next page until showNumber reaches the server's total. The add and edit screens report back
 * through broadcasts, which MyBroadcaseReceiver applies to the adapter and counters in place
 * without fetching again. Each query change resets page to 1 and empties the loaded rows before a
 * new task starts.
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
import com.calsatro.skydstore.adapter.CustomerAdapter;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户资料界面功能：1.查询数据 2.新增资料 3.修改资料 4.删除资料 5.过滤查询
 */
public class CustomerActivity extends BaseActivity {
	private TextView tv_title;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_add;
	private ImageButton imgBtn_filter;
	private ImageButton imgBtn_delete;
	private ImageButton imgBtn_find;
	private EditText et_quick_search;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private ListView lv_customer;
	/**
	 * Rows bound to the adapter; after each successful load it is replaced by the merged
	 * listCustomer, so both fields then refer to the same list.
	 */
	private List<Customer> list = new ArrayList<Customer>();
	private CustomerAdapter adapter;
	private Dialog dialog;
	private MyBroadcaseReceiver receiver;
	/**
	 * Number of rows currently loaded; onLoad compares it with total to decide whether another
	 * page exists.
	 */
	private int showNumber;
	/**
	 * Server-reported row count for the current query, overwritten by every response and adjusted
	 * by add and delete broadcasts.
	 */
	private int total;
	private LayoutInflater inflater;
	private View footer;
	/**
	 * Keeps a second page load from starting while one is running; set in onScrollStateChanged and
	 * cleared in onPostExecute or onLoad.
	 */
	private boolean isLoading;
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Next page number to request; doInBackground advances it only after a response with a total
	 * of at least 1.
	 */
	private int page = 1;
	private String accid;
	private String custname, linkman, mobile, remark;
	/**
	 * Status value sent in filter mode and forwarded to the edit screen; it starts as "0", the
	 * same value plain mode sends.
	 */
	private String nousedfilter = "0";
	private int mode = 1;    //1：列表数据（默认） 2：过滤查询 3：快速查询
	/**
	 * Accumulates rows across pages for the current query; MyTask merges each new page into it.
	 */
	List<Customer> listCustomer = new ArrayList<Customer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cust);
		initView();
		setLintener();
		// The first load runs with mode 1 and page 1.
		new MyTask().execute();
		registerBroadcast();
	}

	/**
	 * 注册广播
	 */

	public void registerBroadcast() {
		accid = MainActivity.accid;
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.custadd.save");
		filter.addAction("action.custmodi.save");
		filter.addAction("action.custmodi.delete");
		receiver = new MyBroadcaseReceiver();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call made in onCreate.
		unregisterReceiver(receiver);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		// 通过intent传参
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			tv_title.setText(progname);
		} else {
			tv_title.setText("客户资料");
		}
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		lv_customer = (ListView) findViewById(R.id.lv_customer);
		inflater = LayoutInflater.from(this);
		// Inflated without a parent; load_layout stays hidden until a page load starts.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// 添加底部加载项视图到listview中
		lv_customer.addFooterView(footer);
		// 限制输入字符为30个
		et_quick_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
	}

	private void setLintener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		lv_customer.setOnItemClickListener(this);
		lv_customer.setOnScrollListener(this);
		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		et_quick_search.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_filter:
			Intent filterIntent = new Intent(this, CustomerFilterActivity.class);
			// Request code 0; onActivityResult acts only when the result is RESULT_OK.
			startActivityForResult(filterIntent, 0);
			break;
		case R.id.img_common_back:
			this.finish();
			break;
		case R.id.img_common_add:
			Intent addIntent = new Intent(this, CustomerAddActivity.class);
			addIntent.putExtra("accid", accid);
			startActivity(addIntent);
			break;
		case R.id.img_common_delete: //删除输入框内容，同时自动重新加载数据
			et_quick_search.setText("");
			// Clearing the text also fires afterTextChanged, which hides this button again.
			mode = 1;
			page = 1;
			if (adapter != null) {
				listCustomer.clear();
				list.clear();
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_find: //搜索对应字段
			// The search text is read when doInBackground runs, not at the moment of the click.
			page = 1;
			mode = 3;
			if (adapter != null) {
				listCustomer.clear();
				list.clear();
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		default:
			break;
		}

	}

	/**
	 * 单击客户事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Customer customer = (Customer) lv_customer.getItemAtPosition(position);
		// The footer was added without data, so tapping it yields null and nothing opens.
		if (customer == null) {
			return;
		}
		Intent modiIntent = new Intent(this, CustomerModiActivity.class);
		// The edit screen broadcasts this position back, and the receiver uses it to index the
		// adapter's rows; the footer sits after the rows, so row positions equal list indices.
		modiIntent.putExtra("position", position);
		modiIntent.putExtra("customer", customer);
		modiIntent.putExtra("accid", accid);
		modiIntent.putExtra("nousedfilter", nousedfilter);
		startActivity(modiIntent);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		String text = s.toString();
		// The clear button is shown only while the search box has text.
		if (text.length() == 0) {
			imgBtn_delete.setVisibility(View.GONE);
		} else {
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			mode = 2;
			page = 1;
			// 获取前面Activity返回的参数
			custname = data.getStringExtra("custname");
			linkman = data.getStringExtra("linkman");
			mobile = data.getStringExtra("mobile");
			remark = data.getStringExtra("remark");
			// Later edit broadcasts compare a customer's status against this filter value.
			nousedfilter = data.getStringExtra("nousedfilter");
			listCustomer.clear();
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;

		default:
			break;
		}
	}

	/**
	 * 滚动事件
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// totalItemCount includes the footer: with 20 rows there are 21 items, and when positions
		// 15 to 20 are visible lastVisibleItem is 21, so an idle stop there triggers a load.
		if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// One past the last visible position, so it equals totalItemCount only when the footer is
		// on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	/**
	 * 加载数据
	 */
	private void onLoad() {
		// Example: with a total of 45 and 20 rows per page, loads at 20 and 40 continue, and once
		// 45 rows are loaded the next scroll only shows the toast.
		if (showNumber == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(CustomerActivity.this, "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * 显示record记录数
	 */
	public void showNumber() {
		// Concatenating with "" passes a String, because setText(int) would treat the number as a
		// resource id.
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(total + "");
	}

	/**
	 * 显示加载进度圈
	 */
	public void showProgressBar() {
		// doInBackground calls this from its worker thread, so the dialog is created on the UI
		// thread; onPostExecute later dismisses it and clears the field.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(CustomerActivity.this);
				dialog.show();
			}
		});
	}

	/**
	 * 接收广播：1.新增客户成功后，若此时adapter不为空，添加一条客户到列表中，
	 * 					  若为空，则新建一个adapter添加进listview，同时显示数据
	 * 		   2.删除客户首先对页码进行相应的更新，如page变量减1，同时更新adapter数据，并显示到listView中
	 * 		   3.修改客户分为不同过滤情况和不同修改条件情况，会对应更新对应的page页对应的list数据
	 */
	class MyBroadcaseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.custadd.save")) {
				Customer customer = (Customer) intent.getSerializableExtra("customer");
				// A null adapter means nothing has been loaded yet, so the new customer becomes
				// the only row and both counters start at 1.
				if (adapter == null) {
					list.add(customer);
					adapter = new CustomerAdapter(CustomerActivity.this, list);
					lv_customer.setAdapter(adapter);
					total = 1;
					showNumber = 1;
					showNumber();
				} else {
					showNumber = adapter.addItem(customer);
					total = total + 1;
					showNumber();
				}
			} else if (action.equals("action.custmodi.delete")) {
				// Steps page back by one but never below 1.
				if (page - 1 == 0) {
					page = 1;
				} else {
					page = page - 1;
				}
				// If the extra is missing the position defaults to -1.
				int position = intent.getIntExtra("position", -1);
				showNumber = adapter.delete(position);
				total = total - 1;
				showNumber();
			} else if (action.equals("action.custmodi.save")) {
				Customer customer = (Customer) intent.getSerializableExtra("customer");
				int position = intent.getIntExtra("position", -1);
				// Status values are compared as the strings "0" and "1"; under filter "2" every
				// edit updates the row in place whatever its status.
				String newnoused = customer.getNoused();
				String oldnoused = intent.getStringExtra("oldnoused");
				String nousedfilter = intent.getStringExtra("nousedfilter");
				// nousedfilter为0时的修改数据判断
				if (nousedfilter.equals("0")) {
					// Under filter "0" a change from 0 to 1 no longer matches the list, so the row
					// is removed; an unchanged 0 is updated in place.
					if (oldnoused.equals("0") && newnoused.equals("1")) {
						showNumber = adapter.delete(position);
						total = total - 1;
						showNumber();
					}
					if (oldnoused.equals("0") && newnoused.equals("0")) {
						showNumber = adapter.upDate(position, customer);
					}
					// nousedfilter为1时的修改判断
				} else if (nousedfilter.equals("1")) {
					// Under filter "1" the rule mirrors the "0" case: a change to 0 removes the
					// row and an unchanged 1 updates it.
					if (oldnoused.equals("1") && newnoused.equals("0")) {
						showNumber = adapter.delete(position);
						total = total - 1;
						showNumber();
					}
					if (oldnoused.equals("1") && newnoused.equals("1")) {
						showNumber = adapter.upDate(position, customer);
						showNumber();
					}
					// nousedfilter为2时的修改判断
				} else if (nousedfilter.equals("2")) {
					showNumber = adapter.upDate(position, customer);
					showNumber();
				}
			}
		}
	}

	/**
	 * The String parameters are not used; the request is built from page, mode, the filter fields
	 * and the search box.
	 */
	class MyTask extends AsyncTask<String, Void, List<Customer>> {

		@Override
		protected void onPostExecute(List<Customer> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// Reached on server error, network failure or a zero total. Rows already listed stay
			// and a later scroll loads again; with none, both counters read 0.
			if (result == null) {
				Toast.makeText(CustomerActivity.this, "无数据", Toast.LENGTH_SHORT).show();
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				// Rows already on screen keep their adapter and counters.
				if (!list.isEmpty()) {
					return;
				}
				adapter = new CustomerAdapter(CustomerActivity.this, list);
				lv_customer.setAdapter(adapter);
				showNumber = 0;
				total = 0;
				showNumber();
			} else {
				// The new page is appended to every row loaded so far before duplicates are
				// removed.
				listCustomer.addAll(result);
				result = listCustomer;
				// 删除相同数据
				for (int i = 0; i < result.size(); i++) {
					// For each i, this scans from the end down to i+1 and removes later rows with
					// the same custid; going backward keeps the unvisited indices valid. Example:
					// A, B, A becomes A, B.
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getCustid().equals(result.get(j).getCustid())) {
							result.remove(j);
						}
					}
				}
				// From here list and listCustomer are the same object.
				list = result;
				showNumber = result.size();
				if (adapter == null) {
					isLoading = false;
					adapter = new CustomerAdapter(CustomerActivity.this, result);
					lv_customer.setAdapter(adapter);
					showNumber();
				} else {
					isLoading = false;
					adapter.onDateChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					showNumber();
				}
			}
		}

		@Override
		protected List<Customer> doInBackground(String... params) {
			// Runs on the worker thread; showProgressBar posts the dialog to the UI thread.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "custid");
				jsonObject.put("order", "asc");
				// Plain and quick-search modes send "0"; filter mode overwrites it with
				// nousedfilter.
				jsonObject.put("noused", "0");
				jsonObject.put("fieldlist", "a.custid,a.accid,a.custname,a.linkman,a.mobile,a.noused");
				if (mode == 2) {
					jsonObject.put("noused", nousedfilter);
					if (!TextUtils.isEmpty(custname)) {
						jsonObject.put("custname", custname);
					}
					if (!TextUtils.isEmpty(linkman)) {
						jsonObject.put("linkman", linkman);
					}
					if (!TextUtils.isEmpty(mobile)) {
						jsonObject.put("mobile", mobile);
					}
					if (!TextUtils.isEmpty(remark)) {
						jsonObject.put("remark", remark);
					}
				}else if(mode == 3){
					// Mode 3 sends the current search box text as findbox.
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("customerlist",jsonObject,0);
				JSONObject json = new JSONObject(response);
				String responseString = json.toString();
				// Searches the whole serialized response for "syserror", shows that message on the
				// UI thread, and returns null so onPostExecute shows its no-data handling.
				if (responseString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustomerActivity.this, accid, "", syserror);
						}
					});
					return null;
				}
				// A total below 1 returns null without advancing page, so onPostExecute shows
				// "无数据".
				total = json.getInt("total");
				if (total >= 1) {
					page++;
				} else {
					return null;
				}
				List<Customer> rows = new ArrayList<Customer>();
				JSONArray jsonArray = json.getJSONArray("rows");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					// getString throws when a key is absent, which leads to the catch block and
					// its network toast.
					String custid = obj.getString("CUSTID");
					String custname = obj.getString("CUSTNAME");
					String accid = obj.getString("ACCID");
					String linkman = obj.getString("LINKMAN");
					String mobile = obj.getString("MOBILE");
					String noused = obj.getString("NOUSED");
					Customer cust = new Customer(custid, accid, custname, linkman, mobile, noused);
					rows.add(cust);
				}
				// Only this page's rows are returned; onPostExecute appends them to listCustomer,
				// which keeps growing across pages. Any reset must clear it and set page to 1.
				return rows;
			} catch (Exception e) {
				// Any failure here, including a response that is not valid JSON, shows the network
				// toast and returns null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(CustomerActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}
		}
	}

}
