/*
 * Shows a paged list of departments fetched from the "departmenthelplist" endpoint and returns the
 * tapped one to the caller as the "depart" extra with result code 7. MyTask requests one page in
 * the background and hands back all rows gathered so far; onPostExecute pushes them into the
 * adapter and the record counters. Scrolling to the bottom while idle calls onLoad, which fetches
 * the next page until the list size equals total. A receiver registered in onCreate and
 * unregistered in onDestroy appends departments added elsewhere.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * @type Java类
 * @Description:部门档案帮助
 */
public class DepartMentHelpActivity extends BaseActivity {

	private TextView title, showRecord, totalRecord;
	private EditText searchTxt;
	private ImageButton backBtn, searchBtn, clearBtn, addBtn;
	private ListView SalecodeList;
	
	private View footer;

	// 当前加载出来最后一个条目的索引
	private int lastVisibleItem;
	// 列表中条目总数
	private int totalItemCount;
	// 是否在加载更多数据
	private boolean isLoading;
	// 总数
	private int total;
	// 列表中数据大小
	private int listSize;

	private LayoutInflater inFlater;
	private SalecodeAdapter adapter;
	private ArrayList<Salecode> list = new ArrayList<Salecode>();
	/**
	 * Next page to request; it is reset to 1 by search and clear, and increased after each
	 * response whose total is above zero.
	 */
	private int page = 1;
	/**
	 * 1 loads the full listing; 2 adds the search text as findbox to the request.
	 */
	private int tag = 1;
	private Dialog dialog;
	/**
	 * Rows gathered so far; each MyTask starts from a copy of it so that a new page is appended.
	 */
	ArrayList<Salecode> list2 = new ArrayList<Salecode>();
	/**
	 * Used both for returning a tapped row and for forwarding a department chosen in the add
	 * screen.
	 */
	private static final int  RESULTCODE_DEPARTMENT = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_help);
		initView();
		RegisterBroadCast();
		new MyTask().execute();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_help);
		title.setText("销售部门帮助");
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
		searchBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
		SalecodeList = (ListView) findViewById(R.id.brandLV_bh);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		inFlater = LayoutInflater.from(getApplicationContext());
		// The footer holds the loading indicator, which stays hidden until a scroll-triggered load
		// starts.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		SalecodeList.addFooterView(footer);
		// When the extra is absent, the add button is shown.
		boolean isVisible = getIntent()
				.getBooleanExtra("isVisible", true);

		if (isVisible) {
			addBtn.setVisibility(View.VISIBLE);
		} else {
			addBtn.setVisibility(View.GONE);
		}
		searchBtn.setOnClickListener(this);
		searchTxt.addTextChangedListener(this);

		backBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		SalecodeList.setOnItemClickListener(this);
		addBtn.setOnClickListener(this);
		SalecodeList.setOnScrollListener(this);
		
	}

	BroadcastReceiver MReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("AddSalecode")) {
				Salecode mSalecode = (Salecode) intent
						.getSerializableExtra("salecode");
				// If no page has been shown yet, the list starts with this single item and both
				// counters are set to 1; otherwise addItem returns the new row count.
				if (adapter == null) {
					list.add(mSalecode);
					adapter = new SalecodeAdapter(DepartMentHelpActivity.this, list);
					SalecodeList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					listSize = 1;
					total = 1;
					showRecord.setText("1");
					totalRecord.setText("1");
				} else {
					listSize = adapter.addItem(mSalecode);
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
		unregisterReceiver(MReceiver);
	}

	@Override
	public void onClick(View v) {
		// These are separate checks rather than else branches; each compares the clicked id
		// against one button.
		if (v.getId() == backBtn.getId()) {
			onBackPressed();
		}

		if (v.getId() == searchBtn.getId()) {
			if (adapter != null) {
				adapter.clear();
			}
			// A search restarts from page 1 in tag 2, so doInBackground sends the typed text.
			page = 1;
			tag = 2;
			new MyTask().execute();
		}
		if (v.getId() == addBtn.getId()) {
			Intent intent = new Intent(this, DepartMentAddActivity.class);
			intent.putExtra("isFromHelp", true);
			startActivityForResult(intent, 0);
		}
		

		if (v.getId() == clearBtn.getId()) {
			// In listing mode only the text is cleared; after a search, the full listing is
			// reloaded from page 1.
			if (tag == 1) {
				searchTxt.setText("");
			} else {
				searchTxt.setText("");
				page = 1;
				tag = 1;
				if (adapter != null) {
					adapter.clear();
				}
				new MyTask().execute();
			}
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		// The clear button is visible only while there is text.
		if (str.length() > 0) {
			clearBtn.setVisibility(View.VISIBLE);
		} else {
			clearBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// For example, with 20 rows the count includes the footer, so totalItemCount is 21;
		// firstVisibleItem 10 plus visibleItemCount 11 gives 21, meaning the bottom has been
		// reached.
		if (totalItemCount == lastVisibleItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// The isLoading flag stops a second request while one is running; onPostExecute clears
			// it.
			if (!isLoading) {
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
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Salecode Salecodes = (Salecode) SalecodeList
				.getItemAtPosition(position);
		// Tapping the footer, which was added without data, yields null and is ignored.
		if (Salecodes == null) {
			return;
		}
		Intent it = new Intent();
		it.putExtra("depart", Salecodes);
		setResult(RESULTCODE_DEPARTMENT, it);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A department returned by the add screen under the same code is passed straight back to
		// this screen's caller.
		if (resultCode == RESULTCODE_DEPARTMENT) {
			Salecode mSalecode = (Salecode) data
					.getSerializableExtra("depart");
			Intent it = new Intent();
			it.putExtra("depart", mSalecode);
			setResult(RESULTCODE_DEPARTMENT, it);
			finish();
		}
	}

	private void onLoad() {
		// For example, with 40 rows loaded and a total of 40, a toast is shown and no request is
		// made.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
					.show();

		} else {
			new MyTask().execute();
		}
	}
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Salecode>> {
		private ArrayList<Salecode> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is taken on the UI thread before the background work starts.
			rows = new ArrayList<Salecode>(list2);
		}

		@Override
		protected void onPostExecute(ArrayList<Salecode> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {

				dialog.dismiss();
				dialog = null;
			}
			if (result != null) {
				// list and list2 both refer to the result, so the next task copies the accumulated
				// rows.
				list = result;
				list2 = result;

				listSize = list.size();

				if (adapter == null) {
					adapter = new SalecodeAdapter(DepartMentHelpActivity.this, result);
					SalecodeList.setAdapter(adapter);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading = false;
				} else {
					adapter.updateDate(result);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
			} else {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.GONE);
				listSize = list.size();
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
			}
		}

		@Override
		protected ArrayList<Salecode> doInBackground(String... params) {
			ArrayList<Salecode> list = null;
			// Shown through runOnUiThread because this method runs off the main thread.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "dptid");
				// The request always asks for status 0, unlike the filter screen.
				jsonObject.put("noused", 0);
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "*");

				
				
				if (tag == 2) {
					String findbox = searchTxt.getText().toString();					
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("departmenthelplist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				
				// On a syserror, a prompt is shown, total is left unchanged and null is returned.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(DepartMentHelpActivity.this, "",
									"", syserror);

						}
					});
				} else {
					// total drives both the counter text and onLoad's stop condition.
					total = json.getInt("total");
					if (total > 0) {
						page++;
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);
							String dptname = json.getString("DPTNAME");
							String dptid = json.getString("DPTID");
							Salecode salecode = new Salecode();
							salecode.setSalename(dptname);
							salecode.setSaleid(dptid);
							// rows is a copy of list2, so rows from every page are appended to it and
							// the whole accumulated list is returned, not just this page.
							rows.add(salecode);
						}
						// A non-null list is returned only when a page with total above zero
						// parsed completely.
						list = rows;

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			return list;
		}

	}

	/**
	 * An existing dialog is reused and shown again rather than created anew.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(DepartMentHelpActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});

	}

	/**
	 * 注册广播
	 */
	private void RegisterBroadCast() {
		// Matches the action checked in MReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("AddSalecode");
		registerReceiver(MReceiver, filter);
	}
}
