/*
 * Shows a paged, searchable list of devices loaded from the "listuserdevice" service, and loads
 * more pages as the user scrolls to the bottom. Every load runs in MyTask: it copies the current
 * list, posts the page number and, in quick-search mode, the search text, then appends the parsed
 * Device rows to the copy. It removes duplicates, hands the result to the adapter and updates the
 * shown and total counters. Search, clear and filter results reset page to 1 and clear the list
 * before loading, and a broadcast receiver adjusts the adapter and counters after add, delete and
 * save events.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import com.calsatro.skydstore.adapter.DeviceAuthorizeAdapter;
import com.calsatro.skydstore.domain.Device;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself as the click, item-click, scroll and text listener, so BaseActivity must supply
 * those interfaces along with showNumberChanged.
 */
public class DeviceAuthorizeActivity extends BaseActivity{

	private TextView tv_showRecord, tv_totalRecord,tv_title;
	
	private ImageButton imgBtn_delete, imgBtn_find,imgBtn_back;
	private ListView lv_store;
	private EditText et_quick_search;
	private List<Device> list = new ArrayList<Device>();
	private DeviceAuthorizeAdapter adapter;
	private LayoutInflater inflater;
	private View footer;
	/**
	 * Filled by onScroll and read by onScrollStateChanged. The two are equal when the last row,
	 * which is the footer, is on screen.
	 */
	private int lastVisibleItem, totalItemCount;
	/**
	 * Only mode 3 changes the request, by adding the search text.
	 */
	private int mode = 1;// 1：表示初始读取数据，2：读取过滤条件后数据，3：快速搜索读取数据
	/**
	 * The 1-based page that the next request asks for. The background task increments it after a
	 * response with at least one row.
	 */
	private int page = 1;
	/**
	 * Blocks a second scroll load while one is running. onPreExecute sets it and onPostExecute
	 * clears it.
	 */
	private boolean isLoading;
	/**
	 * showNumber is the number of rows held and total is the server's count. When the two are
	 * equal, paging stops.
	 */
	private int showNumber, total;
	private Dialog dialog;
	private MyBroadcaseReceiver receiver;
	// 过滤条件参数
	private String housename, nousedfilter = "0";
	
	ArrayList<Device> listShop=new ArrayList<Device>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deveice_authorize);
		initView();
		setListener();
		new MyTask().execute();
	}

	private void initView() {
		tv_title=(TextView) findViewById(R.id.tv_common_title_other);
		String progname=getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			tv_title.setText(progname);
		}else{
			tv_title.setText("登录设备管理");
		}
		lv_store = (ListView) findViewById(R.id.lv_store);
		tv_showRecord = (TextView) findViewById(R.id.tv_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_totalRecord);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);

		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);

		// The footer is added before any adapter is set, which older Android versions require. Its
		// loading row stays hidden until a scroll load starts.
		inflater = LayoutInflater.from(getApplicationContext());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_store.addFooterView(footer);
		
		// 快速搜索输入框字符长度
		et_quick_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
		// Non-administrators only see a warning here. Nothing on this screen is disabled.
		if(MainActivity.gLevelid==null || !MainActivity.gLevelid.equals("0")){
			Toast.makeText(this, "只允许系统管理员修改！", Toast.LENGTH_SHORT).show();
		}
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		lv_store.setOnItemClickListener(this);
		lv_store.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);
	}

	/**
	 * Zeroes both counters on every edit of the search box. The rows already shown stay until a
	 * search or clear runs.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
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
	 * Reacts to any request code but only to RESULT_OK. It needs non-null data and an adapter that
	 * already exists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			mode = 2;
			page = 1;
			housename = data.getStringExtra("housename");
			nousedfilter = data.getStringExtra("nousedfilter");
			adapter.clear();
			new MyTask().execute();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Reached only from a scroll to the bottom. Once every server row is held, it hides the footer
	 * instead of loading.
	 */
	private void onLoad() {
		if (showNumber == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG)
					.show();
		} else {
			new MyTask().execute();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer was added without data, so tapping it yields null and is ignored.
		Device device = (Device) lv_store.getItemAtPosition(position);
		if (device == null) {
			return;
		}
		Intent intent = new Intent(this, PrintSetModiActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("Device", device);
		intent.putExtra("nousedfilter", nousedfilter);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.img_common_delete:
			// Clearing the text also fires the text watcher, which zeroes the counters.
			et_quick_search.setText("");
			mode = 1;
			page = 1;
			if (adapter != null) {
				// Both lists are emptied first, so the next task's onPreExecute copies an empty
				// list and page 1 replaces the old rows.
				listShop.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_find:
			page = 1;
			mode = 3;
			if (adapter != null) {
				listShop.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;

		// The filter screen reports back through onActivityResult with request code 0.
		case R.id.img_filter1:
			Intent intent1 = new Intent(this, PrintSetFilterActivity.class);
			startActivityForResult(intent1, 0);
			break;
		case R.id.img_add1:
			Intent intent2 = new Intent(this, PrintSetAddActivity.class);
			startActivity(intent2);
			break;

		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 10 rows plus the footer, totalItemCount is 11. If row 5 is the first
		// visible one and 6 rows are visible, lastVisibleItem is 11, so stopping the scroll there
		// starts a load.
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			if (isLoading == false) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	public void showNumber() {
		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText("" + total);
	}

	/**
	 * Steps page back by one, but never below 1, so the next load asks for the previous page
	 * again. Rows that were already held come back and are removed by the duplicate check.
	 * Example: page 3 becomes 2, while page 1 stays 1.
	 */
	@Override
	public void showNumberChanged(int position) {
		if(page -1 ==0){
			page=1;
		}else{
			page = page - 1;
		}
		
		showNumber = adapter.delete(position);
		total = total - 1;
		showNumber();
	}

	/**
	 * Called from the background thread, so the dialog is created on the UI thread. onPostExecute
	 * dismisses it.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(DeviceAuthorizeActivity.this);
				dialog.show();
			}
		});
	}
	
	/**
	 * Ignores its parameters. The result is every row loaded since the last reset, or null when
	 * there are no rows or the load fails.
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Device>>{

		/**
		 * Copied from list on the UI thread before the background work starts, so doInBackground
		 * never changes list itself.
		 */
		private ArrayList<Device> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			rows = new ArrayList<Device>(list);
		}

		@Override
		protected void onPostExecute(ArrayList<Device> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// A null result comes from no data, a server error or a failed request. The list shows
			// whatever is in list, and both counters are zeroed when no rows are held.
			if (result == null) {
				// Rebuilds the adapter on whatever list holds, so earlier pages stay visible after
				// a failed later load.
				adapter = new DeviceAuthorizeAdapter(DeviceAuthorizeActivity.this, list);
				lv_store.setAdapter(adapter);
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty()) {
					showNumber = 0;
					total = 0;
					showNumber();
				}
			} else {
				//下面的循环实现去重
				for (int i = 0; i < result.size(); i++) {
					// Removes later duplicates by EPID and device number and keeps the first one.
					// Scanning j from the end means a removal never shifts index i or an unchecked
					// j. Example: rows A, B, A, C, B become A, B, C, so showNumber is 3.
					for (int j = result.size()-1; j > i; j--) {
						if (result.get(i).getEpid().equals(result.get(j).getEpid()) && result.get(i).getDeviceno().equals(result.get(j).getDeviceno())) {
							result.remove(j);
						}
					}
				}
				// Keeps the merged rows so the next task starts from them.
				list = result;
				showNumber = result.size();
				if (adapter == null) {
					adapter = new DeviceAuthorizeAdapter(DeviceAuthorizeActivity.this, result);
					lv_store.setAdapter(adapter);
				} else {
					adapter.onDateChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}

				isLoading = false;
				showNumber();
			}
		}

		@Override
		protected ArrayList<Device> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				// Page size comes from Constants.ROWS.
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("fieldlist", "*");
				if (mode == 3) {
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("listuserdevice", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				// Checks the whole serialized response as text, so "syserror" anywhere in it
				// counts. That path shows the message and falls through to return null.
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(DeviceAuthorizeActivity.this, "", "", syserror);
						}
					});
				} else {
					// Written from the background thread. A total below 1 ends the load with null
					// before page moves on.
					total = json.getInt("total");
					if (total < 1) {
						return null;
					}
					page++;
					JSONArray jsonArray = json.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String epid = obj.getString("EPID");
						String deviceno = obj.getString("DEVICENO");
						String devicetype = obj.getString("DEVICETYPE");
						String lastdate = obj.getString("LASTDATE");
						int loginenabled = obj.getInt("LOGINENABLED");
						String epname = obj.getString("EPNAME");
						String lx = obj.getString("LX");
						// The constructor takes the device type first, before the EPID.
						Device device = new Device(devicetype, epid, deviceno, lastdate, loginenabled, epname, lx);
						rows.add(device);
					}
					// rows is a copy of every page fetched since the last reset, so this returns
					// all rows loaded so far, not only this page.
					return rows;
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG)
								.show();
					}
				});
			}
			return null;
		}
		
	}
	/**
	 * Handles three actions: a device added, a device deleted by position, and a device saved
	 * after editing.
	 */
	class MyBroadcaseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.shopadd.save")) {// 添加发布一个用户信息广播，增加listview适配器中项目，
				Device device = (Device) intent.getSerializableExtra("Device");
				if (adapter == null) {
					list.add(device);
					adapter = new DeviceAuthorizeAdapter(DeviceAuthorizeActivity.this, list);
					lv_store.setAdapter(adapter);
					total = 1;
					showNumber = 1;
					showNumber();
				} else {
					showNumber = adapter.addItem(device);
					total = total + 1;
					showNumber();
				}
			} else if (action.equals("action.shopmodi.delete")) {// 删除
				if( page - 1 ==0){
					page=1;
				}else{
					page = page - 1;
				}
				// When position is missing it stays -1 and is passed to the adapter as is.
				int position = intent.getIntExtra("position", -1);
				showNumber = adapter.delete(position);
				total = total - 1;
				showNumber();
			} else if (action.equals("action.shopmodi.save")) {// 在适配器存入修改后的数据
				Device device = (Device) intent.getSerializableExtra("Device");
				int position = intent.getIntExtra("position", -1);
				// The new state is read from the device's EPID and compared with "0" and "1".
				String newnoused = device.getEpid();
				String oldnoused = intent.getStringExtra("oldnoused");
				String nousedfilter = intent.getStringExtra("nousedfilter");

				// Under filter "0" or "1", a device whose state changes away from the filter's
				// value is removed and total drops. A device that keeps the value is updated in
				// place. Under "2" every saved device is updated. Any other combination changes
				// nothing.
				if (nousedfilter.equals("0")) {
					if (oldnoused.equals("0") && newnoused.equals("1")) {
						showNumber = adapter.delete(position);
						total = total - 1;
						showNumber();
					}
					if (oldnoused.equals("0") && newnoused.equals("0")) {
						showNumber = adapter.upDate(position, device);
					}
				} else if (nousedfilter.equals("1")) {

					if (oldnoused.equals("1") && newnoused.equals("0")) {
						showNumber = adapter.delete(position);
						total = total - 1;
						showNumber();
					}
					if (oldnoused.equals("1") && newnoused.equals("1")) {
						showNumber = adapter.upDate(position, device);
						showNumber();
					}

				} else if (nousedfilter.equals("2")) {
					showNumber = adapter.upDate(position, device);
					showNumber();
				}

			}
		}

	}


}
