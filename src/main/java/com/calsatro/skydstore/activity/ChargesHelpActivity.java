/*
 * Shows a paged, searchable list of charge items fetched from the server and returns the tapped
 * item to the caller. Each MyTask run posts a JSON request for the current page, adding the
 * trimmed search text when tag is 2. A reply with rows appends them to list2, advances page, and
 * refreshes the adapter and the shown and total counters. When the list is scrolled to its end and
 * left idle, the next page is requested unless the loaded count already equals total. An
 * "AddCharges" broadcast carries a newly added item, which is appended and raises both counters;
 * the receiver is registered in onCreate and unregistered in onDestroy.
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
import com.calsatro.skydstore.adapter.ChargesHelpAdapter;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargesHelpActivity extends BaseActivity {

	private TextView title, showRecord, totalRecord;
	private ImageButton backBtn, clearBtn, addBtn;
	private EditText searchTxt;
	private Dialog dialog;
	private ListView chargesList;
	private ImageButton searchBtn;
	/**
	 * Written by onScroll and read by onScrollStateChanged to detect that the last row is on
	 * screen.
	 */
	private int totalItemCount, lastVisibleItem;
	private ArrayList<Charges> list;
	/**
	 * Set while a request is in flight so repeated idle scroll events at the bottom do not start
	 * overlapping page loads.
	 */
	private boolean isLoading;
	/**
	 * One-based page number sent with the next request; doInBackground increments it after each
	 * page that returns rows, and search and clear reset it to 1.
	 */
	private int page = 1;
	/**
	 * tag 1 requests the unfiltered list and tag 2 adds the search text; total is the count
	 * reported by the server and listSize is the count currently shown.
	 */
	private int total, listSize, tag = 1;
	private ChargesHelpAdapter adapter;
	private String cgname, cgid;
	private Charges charges;
	private Intent intent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		this.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		RegisterReceiver();
		new MyTask().execute();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_help);
		title.setText("费用项目");
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
		searchBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
		chargesList = (ListView) findViewById(R.id.helpLV);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		searchTxt.addTextChangedListener(this);
		searchBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		chargesList.setOnItemClickListener(this);
		chargesList.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 20 rows loaded, 8 visible and the first visible at 12, lastVisibleItem is
		// 20, which equals totalItemCount, so the next page loads once scrolling stops.
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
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

	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			onBackPressed();
		} else if (v.getId() == searchBtn.getId()) {
			// A search starts again from page 1 with tag 2, and list2 is emptied so the filtered
			// rows replace the earlier ones instead of being appended to them.
			page = 1;
			tag = 2;
			list2.removeAll(list2);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
		} else if (v.getId() == clearBtn.getId()) {
			searchTxt.setText("");

			searchTxt.setText("");
			page = 1;
			// Going back to tag 1 makes later requests, including scroll loads, omit the search
			// text.
			tag = 1;
			list2.clear();
			if (list != null) {
				list.clear();
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
		} else if (v.getId() == addBtn.getId()) {
			Intent intent = new Intent();
			intent.setClass(ChargesHelpActivity.this, ChargesAddActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		String textContent = s.toString();
		if (textContent.length() > 0) {
			clearBtn.setVisibility(View.VISIBLE);
		} else {
			clearBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Charges charges = (Charges) chargesList.getItemAtPosition(position);
		intent = new Intent();
		intent.putExtra("charges", charges);
		// Result code 3 carries the chosen Charges under the key "charges".
		setResult(3, intent);
		finish();
	}

	/**
	 * 列表滑动底部自动加载
	 */
	private void onLoad() {
		// list refers to list2 after a successful load, so its size counts every loaded row; once
		// it matches the server total no request is sent and isLoading is cleared so later scrolls
		// can check again.
		if (list.size() == total) {
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * 显示进度对话框
	 */
	private void showProgressBar() {
		// Called from doInBackground on a worker thread, so the dialog work is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The dialog is created on first use and reused for every later load.
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(ChargesHelpActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	private void RegisterReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("AddCharges");
		registerReceiver(MReceiver, filter);
	}

	BroadcastReceiver MReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AddCharges")) {
				Charges charges = (Charges) intent
						.getSerializableExtra("charges");
				// With no adapter yet, the received item is the only row shown, so both counters
				// are set to 1.
				if (adapter == null) {
					list.add(charges);
					adapter = new ChargesHelpAdapter(
							ChargesHelpActivity.this, list);
					chargesList.setAdapter(adapter);
					listSize = 1;
					total = 1;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				} else {
					// addItem returns the new row count, which becomes the shown count while the
					// total goes up by one.
					listSize = adapter.addItem(charges);
					total = total + 1;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
			}
		}
	};

	class MyTask extends
			AsyncTask<String, List<String>, ArrayList<Charges>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Also set here so a load started from search or clear blocks scroll loads until
			// onPostExecute clears the flag.
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Charges> result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			isLoading = false;
			// A null result covers a syserror reply, a total below 1, or an exception. On the first
			// page the counts then show 0; on later pages the rows already loaded stay shown.
			if (result == null && page == 1) {
				total = 0;
				listSize = 0;
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
				if (adapter == null) {
					adapter = new ChargesHelpAdapter(
							ChargesHelpActivity.this, null);
					chargesList.setAdapter(adapter);
				} else {
					adapter.onDateChange(result);
				}
			} else if (result != null) {
				// Appending to list2 and pointing list and result at it keeps every page in one
				// list, which the adapter receives and onLoad measures.
				list2.addAll(result);
				result = list2;
				list = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new ChargesHelpAdapter(
							ChargesHelpActivity.this, result);
					chargesList.setAdapter(adapter);
				} else {
					adapter.onDateChange(result);
				}
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
				isLoading = false;
			}
		}

		@Override
		protected ArrayList<Charges> doInBackground(String... params) {

			// The request itself runs on the worker thread while the dialog appears on the UI
			// thread.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "cgid");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "cgid,cgname"); // 需要返回的字段，注意字段大小写，用逗号隔开
				if (tag == 2) {
					String findbox = searchTxt.getText().toString().trim();
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("chargeslist",
						jsonObject, 0);

				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ChargesHelpActivity.this, "",
									"", syserror);
						}
					});

				} else {

					// total is written on the worker thread and read afterwards by onPostExecute
					// and onLoad.
					total = json.getInt("total");

					if (total >= 1) {
						ArrayList<Charges> rows = new ArrayList<Charges>();
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							cgid = obj.getString("CGID");
							cgname = obj.getString("CGNAME");
							charges = new Charges(cgname, cgid);
							rows.add(charges);
						}
						// page advances only after rows arrive, so a failed or empty request
						// leaves the same page to be requested next time.
						page++;
						return rows;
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
			return null;
		}
	}

	/**
	 * Collects rows across pages in onPostExecute and is handed to the adapter.
	 */
	ArrayList<Charges> list2 = new ArrayList<Charges>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		unregisterReceiver(MReceiver);
	}
}
