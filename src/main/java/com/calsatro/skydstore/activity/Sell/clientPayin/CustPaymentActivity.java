/*
 * Shows a paged list of customer payment records loaded from the custcurrlist endpoint, with shown
 * and total counts and a summed amount. MyTask sends the current page and query mode (default,
 * filter conditions, or search box text), appends the returned rows to a copy of list2, and on the
 * UI thread removes duplicate ids and hands the whole list to IncomecurrAdapter. Scrolling to the
 * footer, the find and clear buttons and a filter result each reset or advance page before
 * starting a new task. New records arrive by broadcast, and results 5, 6 and 7 of request 1
 * update, delete or refilter the list.
 */
package com.calsatro.skydstore.activity.Sell.clientPayin;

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
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.IncomecurrAdapter;
import com.calsatro.skydstore.domain.Incomecurr;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.TextColorUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户缴款
 */
public class CustPaymentActivity extends BaseActivity {
	private LayoutInflater inFlater;
	/**
	 * Shared scratch holder: the receiver, onActivityResult, onItemClick and the background parser
	 * each overwrite it, so it only means something right after one of them sets it.
	 */
	private Incomecurr incomecurr;
	private TextView title, showRecord, totalRecord, currView;
	// 数据列表
	private ListView incomecurrList;
	// 定义listview数据显示总条目数，显示加载条目，数据加载flag
	private int totalItemCount, lastVisibleItem, listSize;
	/**
	 * True from the start of a load until its results are shown; onScrollStateChanged checks it so
	 * a second page request cannot start while one is running.
	 */
	private boolean isLoading;
	private View footer;
	// 头视图中的按钮控件
	private ImageButton backBtn, addBtn, filterBtn, clearBtn, findBtn;
	// 输入框中的控件
	private EditText searchTxt;
	/**
	 * Compared with total in onLoad; after each successful load it refers to the same list as
	 * list2.
	 */
	private List<Incomecurr> list = new ArrayList<Incomecurr>();
	// listFilter集合存放筛选的传过来的条件
	private List<String[]> listFilter;
	private Intent intent;
	/**
	 * Per-row scratch fields filled one row at a time while parsing the response.
	 */
	private String custname, payname, noteno, notedate, epname, epid, id,
			accname, accid, curr, key, operant;
	private int statetag;
	/**
	 * Server total amount, formatted to two decimals in the background and shown in onPostExecute.
	 */
	private String sum;
	// 标记查询方式 date==1默认加载，date==2使用筛选条件，date==3使用输入框查找
	private int date = 1, page = 1, total;
	private Dialog dialog;
	private IncomecurrAdapter adapter;

	// 广播接收者监听新增信息
	BroadcastReceiver mreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			incomecurr = (Incomecurr) intent.getSerializableExtra("Incomecurr");
			// Only the add action is handled; with no adapter yet the record becomes the first row
			// and both counts start at 1, otherwise addItem's return becomes the shown count and
			// total grows by one.
			if (action.equals("action_addIncomecurr")) {
				if (adapter == null) {
					list.add(incomecurr);
					adapter = new IncomecurrAdapter(CustPaymentActivity.this,
							list);
					incomecurrList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					total = 1;
					listSize = 1;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					currView.setText("" + adapter.getSun());
				} else {
					listSize = adapter.addItem(incomecurr);
					total++;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					currView.setText("" + adapter.getSun());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incomecurr);
		// Views must exist before the receiver is registered and the task starts, because both
		// write to them.
		initView();
		// 注册广播接收者
		mRegisterBroadcast();
		// The first load runs with date 1 and page 1, so no filter or search keys are sent.
		new MyTask().execute();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Read from MainActivity's static fields; accid and accname are later passed to ShowDialog
		// when the server reports syserror.
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		title = (TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("客户缴款");
		}
		TextView color_hint = (TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.twoOrderColor(getApplicationContext(), color_hint);
		// 头视图按钮
		backBtn = (ImageButton) findViewById(R.id.img_common_back);
		addBtn = (ImageButton) findViewById(R.id.img_common_add);
		filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		// 输入框中的控件
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		currView = (TextView) findViewById(R.id.view_suncurr_ic);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		incomecurrList = (ListView) findViewById(R.id.incomecurrLV_ic);
		inFlater = LayoutInflater.from(getApplicationContext());
		// The footer's loading bar stays hidden until a page load starts; because it is added
		// without data, getItemAtPosition returns null for it and it is counted in totalItemCount.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		// 默认加载数据条目为隐藏
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		incomecurrList.addFooterView(footer);
		// The activity itself serves as the text, scroll, item click and button listener.
		searchTxt.addTextChangedListener(this);
		incomecurrList.setOnScrollListener(this);
		incomecurrList.setOnItemClickListener(this);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		// 设置输入框中的最大长度
		searchTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });
	}

	@Override
	public void afterTextChanged(Editable editable) {
		String txt = editable.toString();
		// The clear button is shown only while the search box holds text.
		if (txt.length() == 0) {
			clearBtn.setVisibility(View.GONE);
		} else {
			clearBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 注册广播接收者
	 */
	private void mRegisterBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_addIncomecurr");
		// Registered once per onCreate and unregistered in onDestroy.
		registerReceiver(mreceiver, filter);
	}

	@Override
	public void onClick(View v) {
		// 对控件事件的响应
		switch (v.getId()) {
		case R.id.img_common_filter:
			// Uses request code 1; a result of 7 carries the chosen filter conditions.
			intent = new Intent();
			intent.setClass(this, CustPaymentFilterActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_back:
			// Clears the CUSTCURR preferences before leaving the screen.
			getSharedPreferences("CUSTCURR", Context.MODE_PRIVATE).edit()
					.clear().commit();
			onBackPressed();
			break;
		case R.id.img_common_add:
			intent = new Intent();
			intent.setClass(this, CustPaymentAddActivity.class);
			startActivity(intent);
			break;
		case R.id.img_common_delete:
			searchTxt.setText("");
			// Only in search mode does clearing reload: it restarts at page 1 in mode 2, so any
			// saved listFilter applies again, or no extra keys if none was set.
			if (date == 3) {
				list2.clear();
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				page = 1;
				date = 2;
				new MyTask().execute();
			}
			break;
		case R.id.img_common_find:
			// Both lists are emptied so the next task's rows start from nothing instead of
			// appending to old results.
			list2.clear();
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			page = 1;
			date = 3;
			new MyTask().execute();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is shared by the filter screen and the modify screen; the result code alone
		// picks the action.
		if (requestCode == 1) {
			int position;
			switch (resultCode) {
			case 5:
				incomecurr = (Incomecurr) data
						.getSerializableExtra("Incomecurr");
				// 再次点击item时返回的数据，更新单个条目的信息
				position = data.getIntExtra("position", 0);
				// Position comes back from the extra set in onItemClick, defaulting to 0 if
				// absent.
				adapter.updateItem(position, incomecurr);
				currView.setText("" + adapter.getSun());
				break;
			case 6:
				position = data.getIntExtra("position", 0);
				listSize = adapter.deleteItem(position);
				total--;
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
				currView.setText(adapter.getSun());
				// After a delete, page steps back by one but never below 1, e.g. page 3 becomes 2
				// and page 1 stays 1.
				if (page - 1 == 0) {
					page = 1;
				} else {
					page--;
				}
				break;
			case 7:
				// Each entry is a key and value pair that doInBackground puts straight into the
				// request JSON while date is 2.
				listFilter = (List<String[]>) data
						.getSerializableExtra("listFilter");
				date = 2;
				page = 1;
				list.clear();
				list2.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
				break;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// E.g. first visible 30 and 10 visible gives 40; it equals totalItemCount, which includes
		// the footer, once the list end is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动到最后一项时加载显示“加载中....”的条目
		if (totalItemCount == lastVisibleItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Starts a load only when none is running, and shows the footer bar while it runs.
			if (isLoading != true) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicking the footer yields null here, so nothing opens.
		incomecurr = (Incomecurr) incomecurrList.getItemAtPosition(position);
		if (incomecurr == null) {
			return;
		}
		String itemId = incomecurr.getId();
		statetag = incomecurr.getStatetag();
		intent = new Intent();
		intent.setClass(this, CustPaymentModiActivity.class);
		intent.putExtra("id", itemId);
		intent.putExtra("noteno", incomecurr.getNoteno());
		intent.putExtra("position", position);
		intent.putExtra("statetag", statetag);
		// The position is sent so the modify screen can return it with result 5 or 6.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭此页面时注销广播接收者
		unregisterReceiver(mreceiver);
	}

	/**
	 * 上拉加载数据
	 */
	private void onLoad() {
		// list为已加载的数据，total为需要加载的总数据
		if (list.size() == total) {
			// When loaded rows equal the server total, e.g. 45 of 45, no request is made and the
			// footer is hidden again.
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			// page was already advanced by the previous successful load, so this fetches the next
			// page.
			new MyTask().execute();
		}
	}

	/**
	 * 显示加载进度条
	 */
	private void showProgressBar() {
		// Called from doInBackground, so the dialog is created and shown on the UI thread; one
		// dialog is reused for every load.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(CustPaymentActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/**
	 * Rows currently given to the adapter; each MyTask builds its result from a copy of it.
	 */
	List<Incomecurr> list2 = new ArrayList<Incomecurr>();

	/**
	 * Runs one page request: onPreExecute snapshots list2, doInBackground appends the new page to
	 * that snapshot, and onPostExecute replaces list2 and list with it and refreshes the views.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Incomecurr>> {
		private String message;
		private List<Incomecurr> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// A copy, so background appends never touch the list the adapter is showing.
			rows = new ArrayList<Incomecurr>(list2);
		}

		@Override
		protected void onPostExecute(List<Incomecurr> result) {
			super.onPostExecute(result);
			// The loading dialog is dismissed on every outcome, including errors.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
			// null means no rows, a server error or a failure; the counters drop to zero when
			// list2 holds no rows, and the adapter shows whatever list2 holds.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				// Counters are zeroed only when nothing was loaded before; a failure on a later
				// page leaves the earlier counts shown.
				if (list2.isEmpty()) {
					listSize = 0;
					total = 0;
					// 显示当前显示信息
					showRecord.setText(0 + "");
					// 显示当前所有信息
					totalRecord.setText(0 + "");
				}
				// 标题显示当前的金额
				currView.setText(sum);
				// adapter不为空时，添加新数据，否则创建adapter
				if (adapter == null) {
					adapter = new IncomecurrAdapter(CustPaymentActivity.this,
							list2);
					incomecurrList.setAdapter(adapter);
				} else {
					// 数据重新加载刷新adapter
					adapter.onDateChanged(list2);
				}
			} else {
				// 去掉listview中重复数据
				for (int i = 0; i < result.size(); i++) {
					// Scans from the end so that removing index j never shifts an index still to
					// be checked, and the first row with each id is kept. Because result becomes
					// list2, duplicates also disappear from the adapter's data.
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId()
								.equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				// list为已加载的数据
				list2 = result;
				list = result;
				// listSize counts rows after duplicates are removed, while total stays as the
				// server reported it.
				listSize = result.size();
				if (adapter == null) {
					adapter = new IncomecurrAdapter(CustPaymentActivity.this,
							list2);
					incomecurrList.setAdapter(adapter);
				} else {
					// 数据重新加载刷新adapter
					adapter.onDateChanged(list2);
					// The flag and footer are also reset on the first load's path by the isLoading
					// line below.
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				// 显示出当前显示的Item条目
				showRecord.setText(listSize + "");
				// 显示出当前所有条目
				totalRecord.setText(total + "");
				// 标题显示当前的金额
				currView.setText(sum);
				isLoading = false;
			}
		}

		@Override
		protected List<Incomecurr> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject json = new JSONObject();
				json.put("flyang", "20150107");
				// page is sent as it stands and only advanced after a response with rows.
				json.put("page", page);
				json.put("rows", Constants.ROWS);
				json.put("sort", "noteno,id");
				json.put("order", "asc");
				json.put("fieldlist",
						"a.id,a.noteno,a.notedate,a.curr,b.custname,c.payname,a.statetag,a.operant");
				// date==2使用筛选中的接口
				if (date == 2) {
					// 往json对象中添加筛选中添加的条件
					if (listFilter != null) {
						for (String[] s : listFilter) {
							json.put(s[0], s[1]);
						}
					}
				} else if (date == 3) {
					// 使用输入框查询时
					String findbox = searchTxt.getText().toString();
					json.put("findbox", findbox);
				}
				// A response that is not valid JSON throws here and ends in the catch block below.
				String result = HttpUtils.doPost("custcurrlist", json, 0);
				final JSONObject resultObj = new JSONObject(result);
				// The whole response text is searched, so syserror anywhere in it takes the error
				// branch.
				if (!resultObj.toString().contains("syserror")) {
					// 查询到的信息总数目
					total = resultObj.getInt("total");
					// 警告时显示的提示信息
					message = resultObj.getString("warning");
					// E.g. a totalcurr of 1234.5 becomes "1234.50" and 0 becomes "0.00".
					DecimalFormat df = new DecimalFormat("####0.00");
					double exchangeValue = Double.parseDouble(resultObj
							.getString("totalcurr"));
					String exchange = df.format(exchangeValue);
					// 总金额
					sum = exchange;
					// With a zero total the method returns null, which makes onPostExecute zero
					// the counters if list2 is empty.
					if (total > 0) {
						page++;
						JSONArray array = resultObj.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							noteno = obj.getString("NOTENO");
							notedate = obj.getString("NOTEDATE");
							// 点击item进入修改页面时需要用到的id，但不显示在listview中
							id = obj.getString("ID");
							custname = obj.getString("CUSTNAME");
							curr = obj.getString("CURR");
							statetag = obj.getInt("STATETAG");
							operant = obj.getString("OPERANT");
							payname = obj.getString("PAYNAME");
							// Keeps the first 11 characters; a shorter date throws and is reported
							// by the catch block.
							notedate = notedate.substring(0, 11);
							incomecurr = new Incomecurr(id, noteno, notedate,
									custname, payname, curr, statetag, operant);
							rows.add(incomecurr);
						}
						// Returns a copy of the whole accumulated list, not just this page, so
						// the result grows by one page per load.
						return rows;
					} else {
						return null;
					}
				} else {
					// Shows the server's error in a prompt dialog, then falls through to return
					// null.
					final String syserror = resultObj.getString("syserror");
					CustPaymentActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									CustPaymentActivity.this, accid, accname,
									syserror);
						}
					});
				}
			} catch (Exception e) {
				// Any failure, including a missing key read by getString or getInt, shows the
				// network toast and returns null.
				e.printStackTrace();
				CustPaymentActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CustPaymentActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

}
