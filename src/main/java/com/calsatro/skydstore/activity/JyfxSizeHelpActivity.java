/*
 * Shows the server's size records as a paged list, narrows the loaded rows by typed text, and
 * returns a tapped record to the caller with result code 3. MyTask builds a request URL from tag,
 * page and stat, parses the JSON reply into Size objects and appends them to a copy of the loaded
 * list. The de-duplicated result then replaces list and is pushed into the adapter. Scrolling to
 * the footer, a filter result or an "AddSize" broadcast all work on the shared fields page, total,
 * listSize, isLoading, list, adapter and dialog. dialog is created on the UI thread by
 * showProgressBar and dismissed when a load ends.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.SizeAdapter;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 尺码选择帮助界面
 */
public class JyfxSizeHelpActivity extends Activity {
	private EditText sizeNameTxt;
	private ImageButton backBtn, clearImgBtn, addBtn, filterBtn;
	private TextView title, showRecord, totalRecord;
	private ListView sizeList;

	private Intent intent; // 意图
	private List<Size> list = new ArrayList<Size>(); // 集合
	private Size size; // 对象

	private LayoutInflater inflater;
	private View footer;
	private boolean isLoading;
	/**
	 * Next page number to request, starting at 1; doInBackground advances it only after a reply
	 * with a total of at least 1.
	 */
	private int page = 1;
	/**
	 * total is the record count the server last reported, adjusted locally on add and delete;
	 * listSize is the number of rows held locally.
	 */
	private int total, listSize;
	private int totalItemCount;
	private int position;
	private int lastVisibleItem;
	private String accid;
	private String epid;
	private String key;
	private String sizeNum;
	private SizeAdapter adapter;
	private Dialog dialog;
	private String groupNum;
	/**
	 * Base request URL handed back by the filter screen; used only when tag is 2.
	 */
	private String strURI;
	private int tag = 1; // 标志 1：普通显示 2：调用筛选接口加载时的显示
	private int stat = 0; // 筛选的状态
	private String sizeName;
	private String sizeId;
	private Message msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_size);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The signature key is appended to every request URL that MyTask builds.
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		key = SingatureUtil.getSingature(epid);
		// 加载数据
		new MyTask().execute();
		// 初始化控件
		initView();
		// 添加滚动监听
		sizeList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// totalItemCount includes the footer row. With 20 rows plus the footer (21 items),
				// first visible 12 and 9 visible gives lastVisibleItem 21, so the bottom counts as
				// reached once scrolling stops.
				if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) { // 滚动到底部
					if (!isLoading) {
						// Setting the flag here stops another request from starting until
						// onPostExecute clears it.
						isLoading = true;
						footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
						onLoad();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleItem = firstVisibleItem + visibleItemCount;
				JyfxSizeHelpActivity.this.totalItemCount = totalItemCount;
			}
		});
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AddSize");
		// Paired with unregisterReceiver in onDestroy; added sizes arrive through
		// mRefreshReceiver.
		registerReceiver(mRefreshReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消注册广播功能
		unregisterReceiver(mRefreshReceiver);
	}

	/**
	 * @desc 初始化界面
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title);
		title.setText("尺码资料");
		sizeNameTxt = (EditText) findViewById(R.id.et_quick_search);
		sizeNameTxt.addTextChangedListener(new MyWatcher());
		backBtn = (ImageButton) findViewById(R.id.img_common_back);
		clearImgBtn = (ImageButton) findViewById(R.id.img_common_delete);
		addBtn = (ImageButton) findViewById(R.id.img_common_add);
		filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
		sizeList = (ListView) findViewById(R.id.sizeLV_s);
		sizeList.setOnItemClickListener(new OnItemClick());
		addBtn.setOnClickListener(new MyClick());
		clearImgBtn.setOnClickListener(new MyClick());
		filterBtn.setOnClickListener(new MyClick());
		backBtn.setOnClickListener(new MyClick());
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		// 初始化加载更多布局
		inflater = LayoutInflater.from(getApplicationContext());
		// Inflated without a parent and hidden until the list is scrolled to the bottom.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		sizeList.addFooterView(footer);
	}

	/**
	 * @desc 接收返回的数据刷新界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode: 5 replaces a row, 6 removes one, 7 applies a
		// filter.
		switch (resultCode) {
		case 5: // 更新条目
			size = (Size) data.getSerializableExtra("size");
			position = data.getIntExtra("position", 0);
			adapter.update(position, size);
			break;
		case 6: // 删除条目
			position = data.getIntExtra("position", 0);
			listSize = adapter.deleItem(position);
			// The local total is lowered to match the removed row without asking the server again.
			total--;
			showRecord.setText(listSize + "");
			totalRecord.setText(total + "");
			// page is stepped back by one but never below 1, so page 3 becomes 2 and page 1 stays
			// 1.
			if (page - 1 == 0) {
				page = 1;
			} else {
				page--;
			}
			break;
		case 7: // 从筛选界面返回参数
			strURI = data.getStringExtra("URI");
			stat = data.getIntExtra("STAT", 0);
			// Filtering restarts from page 1 and switches tag to 2, so MyTask builds its URL from
			// strURI. The adapter is cleared first so old rows do not stay on screen.
			page = 1;
			tag = 2;
			adapter.clear();
			new MyTask().execute(); // 刷新
			break;
		}
	}

	/**
	 * @desc 滚动条底部,加载数据方法
	 */
	private void onLoad() {
		// Loaded row count equal to the server total means every page is already held, so no
		// request is made.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * @desc 集合数据去重
	 */
	private List<Size> removeRepetition(List<Size> list) {
		// The HashSet keeps the first occurrence of each equal Size, and newList keeps that
		// first-seen order.
		List<Size> newList = new ArrayList<Size>();
		HashSet<Size> set = new HashSet<Size>();
		Iterator<Size> ite = list.iterator();
		while (ite.hasNext()) {
			Size size = ite.next();
			if (set.add(size)) {
				newList.add(size);
			}
		}
		// Rewrites the argument in place and returns that same list instance.
		list.clear();
		list.addAll(newList);
		return list;
	}

	/**
	 * @desc 接收新增尺码的广播
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AddSize")) {
				Size size = (Size) intent.getSerializableExtra("size");
				// With no adapter yet, nothing has been shown, so the added size becomes the only
				// row and the counts start at 1.
				if (adapter == null) {
					list.add(size);
					adapter = new SizeAdapter(JyfxSizeHelpActivity.this, list);
					sizeList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					total = 1;
					listSize = 1;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				} else {
					// addItem returns the adapter's new row count, which is shown as the displayed
					// count.
					listSize = adapter.addItem(size);
					adapter.notifyDataSetChanged();
					total = total + 1;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
			}
		}
	};

	/**
	 * @desc 自定义输入框改变监听器
	 */
	public class MyWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Shows the unfiltered counts again before each edit.
			showRecord.setText("" + listSize);
			totalRecord.setText("" + total);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String str = s.toString();
			if (s.length() > 0) {
				clearImgBtn.setVisibility(View.VISIBLE);
			} else {
				clearImgBtn.setVisibility(View.GONE);// 间距消除
			}
			// Pattern.quote makes the typed text literal, so "1.5" matches only that exact
			// substring, ignoring case. Empty text matches every name.
			Pattern p = Pattern.compile(Pattern.quote(str), Pattern.CASE_INSENSITIVE);
			List<Size> searchList = new ArrayList<Size>();
			// Only rows already loaded into list are searched; the server is not queried.
			for (int i = 0; i < list.size(); i++) {
				Size size = list.get(i);
				Matcher matcher = p.matcher(size.getSizeName().toString());
				if (matcher.find()) {
					searchList.add(size);
				}
			}
			// The matches go through the handler, which replaces adapter with a new SizeAdapter
			// over searchList. Later updates, deletions and page loads therefore act on that
			// adapter.
			msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = searchList;
			handler.sendMessage(msg);
			showRecord.setText("" + searchList.size());
			totalRecord.setText("" + searchList.size());
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty box restores the unfiltered counts; the empty pattern in onTextChanged has
			// already put every loaded row back in view.
			if (s.toString().equals("")) {
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
			}
		}
	}

	/**
	 * @desc listView的条目的单击事件监听器
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			System.out.println(position + "...........position");
			// The footer row yields no Size, so tapping it does nothing.
			size = (Size) sizeList.getItemAtPosition(position);
			if (size == null) {
				return;
			}
			intent = new Intent();
			intent.putExtra("size", size);
			setResult(3, intent);
			onBackPressed();
		}
	}

	/**
	 * @desc 返回按钮,清空按钮，添加按钮，筛选按钮的监听事件
	 */
	@SuppressLint("SdCardPath")
	class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Separate if tests compare view ids, so each click runs only the branch for its
			// button.
			if (v.getId() == addBtn.getId()) {
				intent = new Intent();
				intent.setClass(JyfxSizeHelpActivity.this, SizeAddActivity.class);
				startActivity(intent);
			}
			if (v.getId() == filterBtn.getId()) { // 跳转到筛选界面
				intent = new Intent();
				intent.setClass(JyfxSizeHelpActivity.this, SizeFilterActivity.class);
				// The filter screen's reply arrives in onActivityResult as resultCode 7.
				startActivityForResult(intent, 1);
			}
			if (v.getId() == backBtn.getId()) {
				// The "SIZE" preferences are cleared before leaving, but only if their backing
				// file exists.
				File file = new File("/data/data/" + getPackageName().toString() + "/shared_prefs", "SIZE.xml");
				if (file.exists()) {
					SharedPreferences sp = getSharedPreferences("SIZE", Context.MODE_PRIVATE);
					SharedPreferences.Editor et = sp.edit();
					et.clear();
					et.commit();
				}
				onBackPressed();
			}
			if (v.getId() == clearImgBtn.getId()) {
				sizeNameTxt.setText("");
			}
		}
	}

	/**
	 * @desc 显示搜索结果
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				List<Size> listData = (List<Size>) msg.obj;
				// Each search result gets a fresh adapter instead of changing the existing one.
				adapter = new SizeAdapter(JyfxSizeHelpActivity.this, listData);
				sizeList.setAdapter(adapter);
			}
				break;
			}
		}
	};

	/**
	 * @desc 异步加载数据
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Size>> {
		/**
		 * Snapshot of list taken on the UI thread, so the background thread appends to its own
		 * copy.
		 */
		private List<Size> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set for every load, including the first one and the one after a filter.
			isLoading = true;
			rows = new ArrayList<Size>(list);
		}

		@Override
		protected void onPostExecute(List<Size> result) {
			// doInBackground returns null when the total is 0 or less, or when the JSON cannot be
			// parsed.
			if (result == null) { // 搜索数据为空时
				isLoading = false;
				dialog.dismiss();
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
			} else {
				// This local list shadows the field until the next line assigns it back.
				final List<Size> list = removeRepetition(result);
				JyfxSizeHelpActivity.this.list = list;
				listSize = JyfxSizeHelpActivity.this.list.size(); // 列表数据条数
				if (adapter == null) {
					adapter = new SizeAdapter(JyfxSizeHelpActivity.this, list);
					sizeList.setAdapter(adapter);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isLoading = false;
					dialog.dismiss();
				} else {
					// The adapter is given the whole accumulated list, not only the page just
					// fetched.
					adapter.onDateChange(list);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					dialog.dismiss();
				}
			}
		}

		@Override
		protected List<Size> doInBackground(String... params) {
			// Called from the background thread; the dialog is created and shown on the UI thread.
			showProgressBar();
			String path = null;
			// Both URL forms send the same page, rows, sort, noused, accid, key and field list.
			// Only the base differs: Constants.HOST or strURI.
			if (tag == 1) {
				path = Constants.HOST + "action=sizecodelist&page=" + page + "&rows=" + Constants.ROWS
						+ "&sort=sizeid&noused=" + stat + "&order=asc&accid=" + accid + key
						+ "&fieldlist=sizeid,sizename,groupno,sizeno,noused";
			} else if (tag == 2) {
				path = strURI + "&page=" + page + "&rows=" + Constants.ROWS + "&sort=sizeid&noused=" + stat
						+ "&order=asc&accid=" + accid + key + "&fieldlist=sizeid,sizename,groupno,sizeno,noused";
			}
			URI uri = URI.create(path);
			Log.v("msg", "uri" + uri);
			String json = HttpUtils.get(uri);
			try {
				JSONObject obj = new JSONObject(json);
				// total is written here on the background thread and read later on the UI thread.
				total = obj.getInt("total");
				if (total >= 1) {
					page++;
					JSONArray array = obj.getJSONArray("rows");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObj = array.getJSONObject(i);
						sizeName = jsonObj.getString("SIZENAME");
						sizeNum = jsonObj.getString("SIZENO");
						sizeId = jsonObj.getString("SIZEID");
						groupNum = jsonObj.getString("GROUPNO");
						// This local stat shadows the filter field stat used in the URL.
						int stat = Integer.parseInt(jsonObj.getString("NOUSED"));
						size = new Size(sizeId, sizeName, sizeNum, groupNum, stat);
						// New rows are appended to the copy made in onPreExecute, so the result is
						// every page loaded so far, not just this page.
						rows.add(size);
					}
					return rows;
				} else if (total == 0) {
					// A zero total shows its toast and dismiss on the UI thread. The method still
					// returns null, so onPostExecute then takes its null branch.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(JyfxSizeHelpActivity.this, "暂无数据请添加", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.v("info", "................json解析异常");
			}
			return null;
		}
	}

	/**
	 * @desc 显示加载条界面
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new dialog is made on each call and stored in the shared field that
				// onPostExecute and the zero-total branch dismiss.
				dialog = LoadingDialog.getLoadingDialog(JyfxSizeHelpActivity.this);
				dialog.show();
			}
		});
	}
}
