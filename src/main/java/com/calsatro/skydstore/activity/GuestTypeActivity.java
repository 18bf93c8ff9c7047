/*
 * Shows a paged list of guest types fetched from the server and keeps the shown and total counters
 * in step with adds, edits, deletes, searches and filters. Each load runs MyTask, which posts the
 * current page, mode and criteria to guesttypelist, appends the returned rows to those collected
 * so far in list2, drops duplicate ids and gives the whole list to the adapter. Scrolling to the
 * end loads the next page through onLoad. Search, a filter result, or clearing the box after a
 * search resets page to 1 and clears the adapter before loading. New rows arrive by broadcast, and
 * edits and deletes return through onActivityResult result codes.
 */
package com.calsatro.skydstore.activity;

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
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.GuestTypeAdapter;
import com.calsatro.skydstore.domain.GuestType;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is passed as the click, scroll, item-click and text-change listener, so BaseActivity must
 * supply those listener interfaces.
 */
public class GuestTypeActivity extends BaseActivity {
	private ListView guestTypeList;
	private ImageButton backBtn;// 返回标题栏
	private ImageButton findBtn;// 搜索标题栏
	private ImageButton addBtn;// 添加标题栏
	private ImageButton clearBtn;// 清除EditView搜索框的内容
	private List<GuestType> list = new ArrayList<GuestType>();
	private GuestTypeAdapter adapter;
	/**
	 * Set by onScroll. When it equals totalItemCount (which counts the footer), the list is
	 * scrolled to its end; for example, first 10 plus visible 5 equals a total of 15.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Next page to request; MyTask increments it after each fetch that reports a total above zero.
	 */
	private int page = 1;
	/**
	 * Load mode read by doInBackground: 1 plain list, 2 filter (vtname and noused from params), 3
	 * quick search (findbox).
	 */
	private int tag = 1;
	/**
	 * Blocks a second scroll-triggered load while one is running.
	 */
	private boolean isLoading;
	private GuestType guestType;
	private View footer;
	private TextView title;
	private Intent intent;
	private String vtName;
	private String vtId;
	private String discount;
	private String centrate;
	private String noused;
	private EditText searchEdit;
	private TextView showRecord;
	private TextView totalRecord;
	private LayoutInflater inflater;
	/**
	 * Server-reported row count; onLoad compares it with list.size() to decide whether more pages
	 * exist.
	 */
	private int total;
	private int listSize;
	/**
	 * Default noused value sent with each request; filter mode overwrites it with params[1].
	 */
	private int stat = 0;
	private ImageButton filterBtn;
	/**
	 * Filter criteria kept so later pages of a filtered list send the same values.
	 */
	private String filterVtName;
	private String filterNoused;

	/**
	 * Handles action.addGuestType. If no adapter exists yet, for example because the first load
	 * returned nothing, it builds one around the new item and sets both counters to 1; otherwise
	 * it appends and bumps total.
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			guestType = (GuestType) intent.getSerializableExtra("guestType");
			if (action.equals("action.addGuestType")) {
				if (adapter == null) {
					list.add(guestType);
					adapter = new GuestTypeAdapter(GuestTypeActivity.this, list);
					guestTypeList.setAdapter(adapter);
					total = 1;
					listSize = 1;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				} else {
					listSize = adapter.addItem(guestType);
					total = total + 1;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
			}
		}
	};
	private Dialog dialog;

	// 分页加载时累积的结果
	ArrayList<GuestType> list2 = new ArrayList<GuestType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guesttype);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		// 创建IntentFilter
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.addGuestType");
		// 注册广播接收者
		registerReceiver(mRefreshReceiver, intentFilter);
		// First load runs with tag 1, page 1 and no params.
		new MyTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 解除广播接收者
		unregisterReceiver(mRefreshReceiver);
	}

	/**
	 * 该方法很重要,所有的组件都必须在此方法中声明，包括组件事件的监听
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("会员类型");
		}
		searchEdit = (EditText) findViewById(R.id.et_quick_search);
		backBtn = (ImageButton) findViewById(R.id.img_common_back);
		addBtn = (ImageButton) findViewById(R.id.img_common_add);
		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
		guestTypeList = (ListView) findViewById(R.id.infoList);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		inflater = LayoutInflater.from(getApplicationContext());
		// The footer's loading row stays hidden except while a scroll-triggered page load runs.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		guestTypeList.addFooterView(footer);
		searchEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				11) });
		// 添加这些组件的监听事件一定要在多有组件声明之后
		backBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		searchEdit.addTextChangedListener(this);
		// 加载更多监听事件
		guestTypeList.setOnScrollListener(this);
		// 绑定listView监听事件
		guestTypeList.setOnItemClickListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when the last visible position reaches the item count and scrolling has
		// stopped, so a fling past the end triggers one request.
		if (totalItemCount == lastVisibleItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == filterBtn.getId()) {
			intent = new Intent();
			intent.setClass(GuestTypeActivity.this, GuestTypeFilterActivity.class);
			startActivityForResult(intent, 1);
		} else if (v.getId() == addBtn.getId()) {
			intent = new Intent();
			intent.setClass(GuestTypeActivity.this, GuestTypeAddActivity.class);
			startActivity(intent);
		} else if (v.getId() == clearBtn.getId()) {
			// 清空输入框中的内容
			searchEdit.setText("");
			// Only a search (tag 3) needs reloading; otherwise clearing just empties the box.
			if (tag == 3) {
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				tag = 1;
				new MyTask().execute();
			}
		} else if (v.getId() == backBtn.getId()) {
			onBackPressed();
		} else if (v.getId() == findBtn.getId()) {
			if (adapter != null) {
				adapter.clear();
			}
			page = 1;
			tag = 3;
			new MyTask().execute();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving the screen wipes the GUESTTYPE preferences file.
		SharedPreferences sharedPreferences = getSharedPreferences("GUESTTYPE", MODE_PRIVATE);
		sharedPreferences.edit().clear().commit();
	}

	// 绑定listView的监听事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer view sits at position list.size(), so taps on it are ignored.
		if (position >= list.size()) {
			return;
		}
		guestType = list.get(position);
		intent = new Intent();
		intent.putExtra("guestType", guestType);
		intent.putExtra("position", position);
		intent.setClass(GuestTypeActivity.this, GuestTypeModiActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.toString().equals("")) {
			showRecord.setText("" + listSize);
			totalRecord.setText("" + total);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Any edit to the search box first resets the counters to the loaded and total counts.
		showRecord.setText("" + listSize);
		totalRecord.setText("" + total);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		if (str.length() == 0) {
			clearBtn.setVisibility(View.GONE);
		} else {
			clearBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes: 5 replaces an edited row, 6 removes a deleted row, 7 applies a filter.
		switch (resultCode) {
		// 接收修改会员资料回传的参数，则更新listView的显示内容
		case 5:
			GuestType gt = (GuestType) data.getSerializableExtra("GUESTTYPE");
			int p = data.getIntExtra("position", 0);
			adapter.upData(p, gt);
			break;
		case 6:
			int position = data.getIntExtra("position", 0);
			// deleteData returns the remaining size. Page steps back by one unless it is 1, so the
			// next scroll load re-requests the previous page.
			listSize = adapter.deleteData(position);
			if (page == 1) {
				page = 1;
			} else if (page > 1) {
				page--;
			}
			total--;
			totalRecord.setText("" + total);
			showRecord.setText("" + listSize);
			break;
		case 7:
			String vtname = data.getStringExtra("VTNAME");
			// The filter screen's DATE extra is sent to the server as noused.
			String noused = data.getStringExtra("DATE");
			filterVtName = vtname;
			filterNoused = noused;
			tag = 2;
			page = 1;
			if (adapter != null) {
				adapter.clear();
			}
			// The order vtname, noused matches params[0] and params[1] in doInBackground's tag 2
			// branch.
			new MyTask().execute(vtname, noused);
			break;
		}
	}

	/**
	 * 异步加载更多数据,防止卡顿现象
	 */
	private void onLoad() {

		// For example, with total 25 and 25 rows loaded, no request is made.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			// Filter values are passed each time but are read only when tag is 2.
			new MyTask().execute(filterVtName, filterNoused);
		}
	}

	/**
	 * Runs on the UI thread because doInBackground calls it, and reuses one dialog across loads.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(GuestTypeActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/**
	 * Fetches one page in the background and publishes the accumulated list on the UI thread.
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<GuestType>> {
		private ArrayList<GuestType> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Starts from a copy of the rows accumulated so far, so each page is appended to them.
			rows = new ArrayList<GuestType>(list2);
		}

		@Override
		protected void onPostExecute(ArrayList<GuestType> result) {
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// Null means no rows (total zero), a session error, or a failed request.
			if (result == null) {
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				isLoading = false;
			} else {
				// Removes later rows whose vtId repeats an earlier one, keeping the first; ids A,
				// B, A become A, B. The inner loop runs backward so removals don't shift indices
				// still to be checked.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getVtId().equals(result.get(j).getVtId())) {
							result.remove(j);
						}
					}
				}
				// list and list2 now refer to the same object, so the next task copies everything
				// shown.
				list = result;
				list2 = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new GuestTypeAdapter(GuestTypeActivity.this, result);
					guestTypeList.setAdapter(adapter);
				} else {
					adapter.onDateChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
				// isLoading is cleared when the task ends, whether or not rows arrived, so
				// scrolling to the end can start a further load.
				isLoading = false;
			}
		}

		@Override
		protected ArrayList<GuestType> doInBackground(String... params) {
			// The loading dialog is shown from here on each load.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "vtid");
				jsonObject.put("order", "asc");
				// Filter mode replaces this noused value just below.
				jsonObject.put("noused", stat);
				jsonObject.put("fieldlist", "vtid,vtname,discount,centrate,noused,defbj");
				if (tag == 2) {
					jsonObject.put("noused", params[1]);
					jsonObject.put("vtname", params[0]);
				} else if (tag == 3) {
					String findbox = searchEdit.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPostBuy("guesttypelist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// Any response containing syserror is reported as a login on another device, and
				// the method falls through to return null.
				if (!json.toString().contains("syserror")) {
					// total is written on the background thread and read later by onLoad and
					// onPostExecute.
					total = json.getInt("total");
					if (total > 0) {
						// page advances only when rows exist, so an empty result leaves it
						// unchanged.
						page = page + 1;
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int k = 0; k < jsonArray.length(); k++) {
							JSONObject obj = jsonArray.getJSONObject(k);
							vtId = obj.getString("VTID");
							vtName = obj.getString("VTNAME");
							discount = ArithUtils.format(1, obj.getString("DISCOUNT"));
							centrate = obj.getString("CENTRATE");
							noused = obj.getString("NOUSED");
							String dflag = obj.getString("DEFBJ");
							GuestType guestType = new GuestType(vtId, vtName, discount, centrate, noused);
							guestType.setDefbj(dflag);
							rows.add(guestType);
						}
						return rows;
					} else {
						return null;
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(GuestTypeActivity.this, "", "",
									"您的账号在另一台设备登入！");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse or network exception shows a toast and ends with null.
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
}
