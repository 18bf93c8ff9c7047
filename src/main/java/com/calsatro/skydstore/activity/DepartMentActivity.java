/*
 * Shows the department list one server page at a time, with a fuzzy search box, a filter screen,
 * and add, edit and delete screens that report back. Every load goes through MyTask, and its
 * request is shaped by the shared fields tag, page, stat and dptnameFilter. The reload paths set
 * page to 1, clear the adapter and set tag before starting the task, while scrolling to the end of
 * the list reuses the current tag and page. New departments arrive through the AddSalecode
 * broadcast and edits and deletes through activity results; each path keeps listSize and total in
 * step with the two counter labels.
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
import android.text.InputFilter;
import android.text.TextUtils;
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
import com.calsatro.skydstore.adapter.SalecodeAdapter;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartMentActivity extends BaseActivity {
	private TextView title, showRecord, totalRecord;
	private ImageButton backBtn;
	private Intent intent;
	private ListView saleList;
	private View footer;
	private EditText searchTxt; 
	/**
	 * Holds the rows currently loaded. Each successful MyTask result replaces it, and onLoad
	 * compares its size with total to decide whether more pages remain.
	 */
	private List<Salecode> list = new ArrayList<Salecode>();
	private Salecode salecode;
	private LayoutInflater flater;
	private int page = 1; // 首次加载数据
	private String key, saleid, salename;
	private ImageButton filterBtn, clearBtn, findBtn, addBtn;
	private SalecodeAdapter adapter;
	/**
	 * total is the server's full match count from the last response, and listSize is the number of
	 * rows the adapter holds.
	 */
	private int total, listSize, lastVisibleItem, totalItemCount, position, noused; // 回传参数ShowRecord,totalRecord
	/**
	 * Set by a scroll-triggered load and in MyTask.onPreExecute, and cleared in onPostExecute, so
	 * repeated idle scrolls at the end don't start a second load while one is running.
	 */
	private boolean isLoading;
	private int tag = 1, stat; // 查询标志，1代表初始加载，2代表条件查询，3代表模糊查询,stat代表筛选条件下拉选项
	private int info = 1;// 判断进入筛选界面否为第一次
	private String state = "0"; // 级别
	private Dialog dialog;
	private String dptnameFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_salecode);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		// The receiver is registered here and unregistered in onDestroy. The first MyTask runs
		// with tag 1 and page 1, which is the unfiltered first page.
		mRegister();
		new MyTask().execute();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title);
		title.setText("销售部门");
		backBtn = (ImageButton) findViewById(R.id.img_common_back);
		addBtn = (ImageButton) findViewById(R.id.img_common_add);
		filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		saleList = (ListView) findViewById(R.id.lv_salelist_sac);
		flater = LayoutInflater.from(getApplicationContext());
		// The footer holds the load-more indicator, hidden until a scroll reaches the end. As a
		// footer it has no data item, so onItemClick gets null for it and returns.
		footer = flater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		saleList.addFooterView(footer);

		searchTxt.addTextChangedListener(this);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		saleList.setOnItemClickListener(this);
		saleList.setOnScrollListener(this);
		searchTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
	}

	private void mRegister() {
		IntentFilter filter = new IntentFilter();
		// Matches the action that DepartMentAddActivity broadcasts after a successful add.
		filter.addAction("AddSalecode");
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_add:
			intent = new Intent();
			intent.setClass(this, DepartMentAddActivity.class);
			startActivity(intent);
			break;
		case R.id.img_common_filter:
			intent = new Intent();
			intent.setClass(this, DepartMentFilterActivity.class);
			// The first open passes no extras, so the filter screen starts from its defaults;
			// later opens pass the salename and state fields to it.
			if (info == 1) {
				startActivityForResult(intent, 1);
				info++;
			} else {
				intent.putExtra("salename", salename);
				intent.putExtra("state", state + "");
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.img_common_back:
			onBackPressed();
			break;
		case R.id.img_common_delete:
			searchTxt.setText("");
			// Clearing reloads only when a fuzzy search is showing, and then it falls back to the
			// unfiltered list (tag 1) from page 1. A filtered list (tag 2) stays as it is.
			if (tag == 3) {
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				tag = 1;
				new MyTask().execute();
			}
			break;
		case R.id.img_common_find:
			if (adapter != null) {
				adapter.clear();
			}
			// A search always restarts from page 1; doInBackground reads the box text when the
			// task runs.
			page = 1;
			tag = 3;
			new MyTask().execute();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving the screen empties the DEPARTMENT preferences, after super.onBackPressed has
		// finished the activity.
		SharedPreferences shared = getSharedPreferences("DEPARTMENT", MODE_PRIVATE);
		shared.edit().clear().commit();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AddSalecode")) {
				salecode = (Salecode) intent.getSerializableExtra("salecode");
				// With no adapter yet (the first load found nothing or failed), the new row starts
				// a fresh list and both counters become 1. Otherwise addItem returns the new row
				// count and total grows by one.
				if (adapter == null) {
					list.add(salecode);
					adapter = new SalecodeAdapter(DepartMentActivity.this, list);
					saleList.setAdapter(adapter);
					listSize = 1;
					total = 1;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				} else {
					listSize = adapter.addItem(salecode);
					total += 1;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, because both the filter and edit screens are
		// started with request code 1. position falls back to 0 when the extra is missing.
		switch (resultCode) {
		case 5: // 编辑资料返回结果
			salecode = (Salecode) data.getSerializableExtra("salecode");
			position = data.getIntExtra("position", 0);
			adapter.updateItem(position, salecode);
			break;
		case 6: // 删除资料返回结果
			position = data.getIntExtra("position", 0);
			listSize = adapter.deleteItem(position);
			total--;
			showRecord.setText("" + listSize);
			totalRecord.setText("" + total);
			break;
		case 7: // 筛选结果
			// 往服务器发送报文参数，重新更新listview数据
			dptnameFilter = data.getStringExtra("DPTNAME");
			// NOUSED becomes the noused request field and DPTNAME, when not empty, becomes the
			// findbox field. Tag 2 keeps them in use for later pages too.
			stat = data.getIntExtra("NOUSED", 0);
			page = 1;
			if (adapter != null) {
				adapter.clear();
			}
			tag = 2;
			new MyTask().execute();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		salecode = (Salecode) saleList.getItemAtPosition(position);
		if (salecode == null) {
			return;
		}
		saleid = salecode.getSaleid();
		// Rows whose id is "0" don't open the edit screen. The list position is sent along, and
		// results 5 and 6 read a position extra to locate the row.
		if (!"0".equals(saleid)) {
			intent = new Intent();
			intent.putExtra("saleid", saleid);
			intent.putExtra("state", state);
			intent.putExtra("position", position);
			intent.setClass(DepartMentActivity.this, DepartMentModiActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// lastVisibleItem is one past the last visible index, so it equals totalItemCount (which
		// counts the footer) only when the footer is on screen. Example: 20 rows plus the footer
		// give 21 items, and first 11 with 10 visible gives 21.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int scrollState) {
		// A load starts only once scrolling has stopped at the end, so one fling past the bottom
		// starts at most one load.
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		showRecord.setText("" + listSize);
		totalRecord.setText("" + total);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		if (str.length() > 0) { // 输入时出现clear按钮
			clearBtn.setVisibility(View.VISIBLE);
		} else {
			clearBtn.setVisibility(View.GONE);
		}
		if (list.size() == 0) {
		}
	}

	/**
	 * 加载更多数据
	 */
	private void onLoad() {
		// All rows are in when the loaded count equals the server total. Otherwise the next page
		// is requested with the current tag, and page was already advanced by the previous load.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * 显示进度条
	 */
	private void showProgressBar() {
		// doInBackground calls this off the UI thread, so the dialog work is posted. The dialog is
		// created once and shown again on later loads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(DepartMentActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	private class MyTask extends AsyncTask<String, List<String>, List<Salecode>> {
		private List<Salecode> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is taken on the UI thread before doInBackground starts appending to it.
			rows = new ArrayList<Salecode>(list);
		}

		@Override
		protected void onPostExecute(List<Salecode> result) {
			super.onPostExecute(result);
			// Dismisses the dialog that showProgressBar opened from doInBackground.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// null covers a server error, zero matches and any exception. A failed first page
			// shows 0 in both counters; a failed load-more keeps the rows and counters shown.
			if (result == null) { // 未查询到符合条件数据 或 网络环境不佳
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (page == 1) {
					listSize = 0;
					total = 0;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
				return;
			}
			// 去除重复的部门
			for (int i = 0; i < result.size(); i++) {
				for (int j = result.size() - 1; j > i; j--) {
					if (result.get(i).getSaleid().equals(result.get(j).getSaleid())) {
						result.remove(j);
					}
				}
			}
			// list now points at the accumulated result, so the next MyTask copies it.
			list = result;
			listSize = list.size();
			// The first success creates the adapter, and later ones hand it the full accumulated
			// list.
			if (adapter == null) {
				adapter = new SalecodeAdapter(DepartMentActivity.this, result);
				saleList.setAdapter(adapter);
			} else {
				adapter.updateDate(result);
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
			showRecord.setText("" + listSize);
			totalRecord.setText("" + total);
			isLoading = false;
		}

		@Override
		protected List<Salecode> doInBackground(String... params) {
			showProgressBar();
			try {
				// The defaults give the unfiltered query, sorted by dptid ascending, with
				// Constants.ROWS per page. Tags 2 and 3 then override noused and add findbox.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "dptid");
				jsonObject.put("order", "asc");
				jsonObject.put("noused", 0); // 筛选条件
				jsonObject.put("fieldlist", "*");
				if (tag == 2) { // 条件查询
					jsonObject.put("noused", stat);
					if (!TextUtils.isEmpty(dptnameFilter)) {
						jsonObject.put("findbox", dptnameFilter);
					}
				} else if (tag == 3) { // 模糊查询
					key = searchTxt.getText().toString();
					jsonObject.put("findbox", key);
				}
				String response = HttpUtils.doPost("departmentlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A substring test on the whole response text. The server's syserror message is
				// shown in a prompt dialog and the task returns null.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(DepartMentActivity.this, "", "", syserror);
						}
					});
					return null;
				}
				// total is the server's full count of matches, not the size of this page. Any
				// positive count advances page so that the next load asks for the following page,
				// and a count of 0 returns null.
				total = json.getInt("total");
				if (total > 0) {
					page++;
					JSONArray array = json.getJSONArray("rows");
					for (int i = 0; i < array.length(); i++) {
						json = array.getJSONObject(i);
						salename = json.getString("DPTNAME");
						saleid = json.getString("DPTID");
						noused = json.getInt("NOUSED");
						// state passes through to every row; in this activity it stays "0".
						salecode = new Salecode(saleid, salename, noused, state);
						// Rows are appended to a copy of list, so pages accumulate. Each reload
						// path resets page to 1 and clears the adapter before starting.
						rows.add(salecode);
					}
				} else {
					return null;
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
			}
			return null;
		}
	}
}
