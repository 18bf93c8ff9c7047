/*
 * Shows a paged list of brands from the server's "brandlist" endpoint, where a plain listing, a
 * filter run and a quick search all share one request path. MyTask builds each request from the
 * shared fields page, tag, stat and brandname. Its onPostExecute appends the page to list2, drops
 * repeated brand ids and hands the merged list to the adapter. Scrolling to the idle bottom asks
 * for the next page through onLoad, while the search, clear and filter-result paths first reset
 * page to 1 and empty list2. Results from the edit and filter screens, and the "AddBrand"
 * broadcast from the add screen, patch the adapter and the two counters in place.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.BrandAdapter;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品牌管理界面
 * 
 */
public class BrandActivity extends BaseActivity {

	/**
	 * Copied from MainActivity's static fields in initView; accid and accname are passed to the
	 * error prompt dialog.
	 */
	private String accid;
	private String epid;
	private String accname;
	private ListView brandList;// 列表
	private List<Brand> list = new ArrayList<Brand>();// 数据集合
	private BrandAdapter adapter;// 适配器
	private Intent intent;
	private ImageButton backBtn, addBtn, filterBtn, clearImgBtn, findBtn;
	private EditText brandNameTxt;
	private TextView showRecord; // 显示 当前页 记录
	private TextView totalRecord; // 显示 总记录数
	private LayoutInflater inflater; // 提示加载更多的视图
	private View footer;
	/**
	 * Set by onScroll to the index just past the last visible row, so it equals totalItemCount,
	 * footer included, once the list is scrolled to its end.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	private boolean isLoading;
	private Dialog dialog;
	/**
	 * page is the next page to request; doInBackground increments it after each load whose total
	 * is at least 1, so it is 2 after the first page. total is the server's count of matching
	 * brands, shown in totalRecord.
	 */
	private int page = 1, total;
	private String strURI;
	/**
	 * Values used: 1 is the plain listing, 2 is a filter run from BrandFilterActivity's result and
	 * 3 is a quick search on the text box.
	 */
	private int tag = 1;// 用来标识 是 查询  还是 筛选
	/**
	 * Sent as "noused" in every request; it starts at 0 and is replaced by the filter screen's
	 * "STAT" value.
	 */
	private int stat = 0;// 用来对应数据库 中品牌的 状态
	private String brandname;
	private int position;
	private int listSize;
	/**
	 * Holds every page loaded since the last reset. After a successful load, list points to this
	 * same object.
	 */
	ArrayList<Brand> list2 = new ArrayList<Brand>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand);
		initView();
		setListener();
		
		// The receiver registered here is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("AddBrand");
		registerReceiver(mRefreshReceiver, filter);

		// The first load runs with page 1, tag 1 and stat 0.
		MyTask myTask = new MyTask();
		myTask.execute("");
	}

	private void initView() {
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		accname = MainActivity.accname;

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			tv_title.setText(progname);
		}
		
		brandNameTxt = (EditText) findViewById(R.id.et_quick_search);
		addBtn = (ImageButton) findViewById(R.id.addBtn_b);
		clearImgBtn = (ImageButton) findViewById(R.id.img_common_delete);
		backBtn = (ImageButton) findViewById(R.id.backBtn_b);
		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		filterBtn = (ImageButton) findViewById(R.id.filterBtn_b);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		brandList = (ListView) findViewById(R.id.brandLV_b);
		inflater = LayoutInflater.from(this);// 提示布局
		// The footer is hidden until a load starts. It is added before any adapter is set in
		// onPostExecute, and it counts as one item in totalItemCount.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		brandList.addFooterView(footer);
		brandNameTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
	}

	private void setListener() {
		brandNameTxt.addTextChangedListener(this);
		brandList.setOnItemClickListener(this);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		clearImgBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		brandList.setOnScrollListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播接收器
		unregisterReceiver(mRefreshReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Returns null for the footer row, which was added without data, so tapping it does
		// nothing.
		Brand brand = (Brand) brandList.getItemAtPosition(position);
		if (brand == null) {
			return;
		}
		intent = new Intent();
		intent.setClass(BrandActivity.this, BrandModiActivity.class);
		intent.putExtra("brand", brand);

		// BrandModiActivity hands this position back with result 5 or 6 so that exact row is
		// updated or removed.
		intent.putExtra("position", position);// 传递当前品牌的位置
		intent.putExtra("stat", stat);// 传递品牌状态
		startActivityForResult(intent, 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动到列表底部并停止滚动时，开始加载更多数据
		if (totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// isLoading keeps a second task from starting. It is set back to false when a task
			// finishes or when nothing is left to load.
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				// 这里去加载数据
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with 20 rows plus the footer, firstVisibleItem 10 and 11 visible rows give 21,
		// equal to totalItemCount, so an idle stop there loads more.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;// 最后一个可见条目之后的位置
		this.totalItemCount = totalItemCount;// listView一共有多少个条目
	}

	@Override
	public void afterTextChanged(Editable s) {
		// EditText 监听事件
		String str = s.toString();
		if (str.length() > 0) {
			clearImgBtn.setVisibility(View.VISIBLE);
		} else {
			clearImgBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.addBtn_b) {
			intent = new Intent();
			intent.setClass(BrandActivity.this, BrandAddActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.filterBtn_b) {
			intent = new Intent();
			intent.setClass(BrandActivity.this, BrandFilterActivity.class);
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.backBtn_b) {
			// Emptying the "BRAND" preferences makes the filter screen open next time with a blank
			// name and status 0.
			SharedPreferences mySharedPreferences = getSharedPreferences(
					"BRAND", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.clear().commit();
			onBackPressed();
		} else if (v.getId() == clearImgBtn.getId()) {
			// With no search or filter active, only the text is cleared. Otherwise the list
			// reloads from page 1 with tag 1, which drops brandname and the search text from the
			// request while stat is still sent.
			if (tag == 1) {
				brandNameTxt.setText("");
			} else {
				brandNameTxt.setText("");
				// 重新 全部  加载数据
				page = 1;
				tag = 1;
				list2.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				MyTask mytask = new MyTask();
				mytask.execute("");
			}
		} else if (v.getId() == findBtn.getId()) {
			// 当进行查询时
			page = 1;
			list2.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			tag = 3;
			MyTask mytask = new MyTask();
			mytask.execute("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Chooses by resultCode rather than requestCode because both child screens are started
		// with request 1: 5 is an edit, 6 a delete and 7 a filter choice.
		switch (resultCode) {
		case 5://修改成功
			Brand brand = (Brand) data.getSerializableExtra("brand");
			position = data.getIntExtra("position", 0);
			adapter.upData(position, brand);
			break;
			
		case 6://删除成功
			position = data.getIntExtra("position", 0);
			listSize = adapter.deleteData(position);
			showRecord.setText("" + listSize);
			total = total - 1;
			totalRecord.setText("" + total);
			
			// After a delete, page steps back one but never below 1, so the next scroll load asks
			// again for the last page fetched. Rows already held are then dropped by the id check
			// in onPostExecute.
			if (page - 1 == 0) {
				page = 1;
			}else{
				page = page -1;
			}
			break;

		case 7: // 点击筛选按钮的处理
			brandname = data.getStringExtra("brandname");
			stat  = data.getIntExtra("STAT", 0);
			page = 1;
			tag = 2;
			// 当前listview 全部设为空
			list2.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			MyTask mytask = new MyTask();
			mytask.execute("");
			break;
		}
	}

	/**
	 * 加载更多
	 */
	private void onLoad() {
		// Example: with total 45 and 20 rows per page, the third load brings list to 45, so the
		// next scroll only hides the footer and shows the toast.
		if (list.size() == total) {
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			MyTask myTask = new MyTask();
			myTask.execute("");
		}
	}

	/**
	 * The string parameter is ignored; all request inputs come from the activity's fields.
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Brand>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Brand> result) {
			// The runnable that showProgressBar posts at the start of doInBackground reaches the
			// main thread's queue before this callback, so dialog is set by now.
			dialog.dismiss();
			// null means an error or a server total below 1; unless earlier rows are held, the
			// counters shown are reset to zero.
			if (result == null) {
				isLoading = false;
				if (!list2.isEmpty()) {
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					return;
				}
				listSize = 0;
				total = 0;
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);

				if (adapter == null) {
					adapter = new BrandAdapter(BrandActivity.this, result);
					brandList.setAdapter(adapter);
				} else {
					adapter.onDateChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
			} else {
				// The new page is appended to list2, and the whole list2 is then deduplicated and
				// shown.
				list2.addAll(result);
				result = list2;
				// 先去除列表中的重复的数据
				for (int i = 0; i < result.size(); i++) {
					for (int j = (result.size() - 1); j > i; j--) {
						if (result.get(i).getBrandId().equals(result.get(j).getBrandId())) {
							result.remove(j);
						}
					}
				}

				// From here list and list2 are the same object, so onLoad's size check counts
				// every row held.
				list = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new BrandAdapter(BrandActivity.this, result);
					brandList.setAdapter(adapter);
				} else {
					adapter.onDateChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}

				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
				isLoading = false;
			}
		}

		@Override
		protected ArrayList<Brand> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// The same page, rows, sort and status fields go out for all three tags; only the
				// name fields below differ.
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "brandid");
				jsonObject.put("noused", stat);
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "brandid,brandname,noused");

				if (tag == 2) { // 通过 查询接口  进行查询   即 按照筛选条件进行查询
					if (!TextUtils.isEmpty(brandname)) {
						jsonObject.put("brandname", brandname);
					}
				} else if (tag == 3) {// 当进行查询时
					String findbox = brandNameTxt.getText().toString();
					jsonObject.put("findbox", findbox);
				}

				String response = HttpUtils.doPost("brandlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (!json.has("syserror")) {
					// A total below 1 skips the block below and falls through to return null,
					// which onPostExecute treats as an empty result.
					total = json.getInt("total");
					
					if (total >= 1){
					
					page++;
					JSONArray jsonArray = json.getJSONArray("rows");
					ArrayList<Brand> pageRows = new ArrayList<Brand>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);

						String brandname = obj.getString("BRANDNAME");
						String brandid = obj.getString("BRANDID");
						// NOUSED arrives as a string. A value that does not parse throws into the
						// catch below, which shows the network toast.
						int noused = Integer.parseInt(obj.getString("NOUSED"));
						
						Brand brand = new Brand(brandid, brandname, noused);
						pageRows.add(brand);
					}
					// Returns this page's rows; onPostExecute appends them to list2.
					return pageRows;
					}
				} else {
					// The server's error text is shown in a dialog on the UI thread, and the task
					// then returns null.
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(BrandActivity.this, accid, accname, syserror);
						}
					});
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

	/**
	 * 加载ProgressBar
	 */
	private void showProgressBar() {
		// doInBackground calls this from the worker thread, so the dialog is created and shown on
		// the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(BrandActivity.this);
				dialog.show();
			}
		});
	}
	
	/**
	 * 添加品牌 广播接收器
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AddBrand")){
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				// Before the first load finishes, or when nothing is listed, the list is built
				// around this one brand and both counts are 1.
				if(adapter == null || total == 0){
					list.add(brand);
					adapter = new BrandAdapter(BrandActivity.this, list);
					brandList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
					listSize = 1;
					total = 1;
					showRecord.setText("1");
					totalRecord.setText("1");
					
				}else {
					// addItem returns the adapter's new row count, which becomes the shown record
					// count.
					listSize = adapter.addItem(brand);
					total = total + 1;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
			}
		}
	};
}
