/*
 * Shows a paged list of charge items fetched from the "chargeslist" endpoint, with quick search, a
 * filter screen, and add, modify and delete round trips. Each MyTask run builds a JSON query from
 * the shared page, stat, tag and cgname fields and posts it off the UI thread. It parses the rows
 * into Charges and, back on the UI thread, merges them into list2, drops repeated charge ids and
 * hands the merged list to the adapter. The tag field picks the query mode, and each mode change
 * clears the adapter and resets page to 1 before starting a task. Scrolling to the footer loads
 * the next page until the list size reaches total, and the add, modify and filter screens report
 * back through a broadcast or onActivityResult.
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
import com.calsatro.skydstore.adapter.ChargesAdapter;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargesActivity extends BaseActivity {

	private EditText chargesNameTxt;
	private ImageButton filterBtn, backBtn, addBtn, findBtn, clearImgBtn;
	private ListView chargesList;
	/**
	 * The list currently on screen, replaced by the merged and de-duplicated result after each
	 * fetch; onLoad compares its size with total to decide whether more pages exist.
	 */
	private List<Charges> list = new ArrayList<Charges>();
	private ChargesAdapter adapter;
	private LayoutInflater inflater;
	private View footer;
	/**
	 * Set when a load starts and cleared when a task finishes or everything is loaded, so a second
	 * idle scroll at the bottom does not start an overlapping fetch.
	 */
	private boolean isLoading;
	private Dialog dialog;
	/**
	 * page is the next page to request and only advances in doInBackground after a response with
	 * total of 1 or more; lastVisibleItem and totalItemCount are captured by onScroll for the
	 * bottom check.
	 */
	private int page = 1, lastVisibleItem, totalItemCount, position;
	private TextView showRecord, totalRecord;
	/**
	 * stat is the "noused" value sent to the server (0, 1 or 2 from the filter screen, 0 by
	 * default); total is the server's record count, adjusted locally on add and delete; tag is 1
	 * for unfiltered, 2 for the filter screen's name and 3 for the quick-search text.
	 */
	private int stat = 0, total, tag = 1,listSize;// 已启用状态
	/**
	 * Name returned by the filter screen; it is sent as findbox only while tag is 2 and only when
	 * not empty.
	 */
	private String cgname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_charges);

		// 解决页面加载时输入法会自动弹出的问题
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initView runs first so that footer, chargesList and the counter views exist before the
		// receiver or the task can touch them.
		initView();

		// 接收广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AddCharges");
		// Registered here and unregistered in onDestroy, so items saved in ChargesAddActivity
		// reach this list while it stays in the back stack.
		registerReceiver(mRefreshReceiver, intentFilter);

		// The first load uses tag 1 and stat 0, so no findbox is sent.
		new MyTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshReceiver);
	}

	private void initView() {
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		String progname = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)) {
			tv_title.setText(progname);
		} else {
			tv_title.setText("费用项目");
		}
		
		chargesNameTxt = (EditText) findViewById(R.id.et_quick_search);
		clearImgBtn = (ImageButton) findViewById(R.id.img_common_delete);
		backBtn = (ImageButton) findViewById(R.id.backBtn_c);
		addBtn = (ImageButton) findViewById(R.id.addBtn_c);
		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		filterBtn = (ImageButton) findViewById(R.id.filterBtn_c);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		chargesList = (ListView) findViewById(R.id.chargesLV_c);

		inflater = LayoutInflater.from(getApplicationContext());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// The loading indicator stays hidden until a load-more starts; since the footer is added
		// with addFooterView(View), its list item is null, which onItemClick ignores.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		chargesList.addFooterView(footer);

		chargesNameTxt.addTextChangedListener(this);
		addBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		clearImgBtn.setOnClickListener(this);
		chargesList.setOnItemClickListener(this);
		chargesList.setOnScrollListener(this);
		
		//限制费用名称输入长度
		chargesNameTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
	}

	@Override
	public void onClick(View v) {
		// The add screen is started without a result; new items come back through the "AddCharges"
		// broadcast instead.
		if (v.getId() == R.id.addBtn_c) {
			Intent addBtn = new Intent();
			addBtn.setClass(this, ChargesAddActivity.class);
			startActivity(addBtn);
		} else if (v.getId() == R.id.img_common_delete) {
			// In tag 1 the list is already unfiltered, so only the text is cleared; in a search or
			// filter mode clearing also drops the query and reloads page 1 unfiltered.
			if (tag==1) {
				chargesNameTxt.setText("");
			} else {
				chargesNameTxt.setText("");
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				tag = 1;
				new MyTask().execute();
			}
		} else if (v.getId() == R.id.filterBtn_c) {
			Intent filterBtn = new Intent();
			filterBtn.setClass(this, ChargesFilterActivity.class);
			// Request code 1 is shared with the modify screen; the filter screen answers with
			// result code 7, which onActivityResult tells apart.
			startActivityForResult(filterBtn, 1);
		} else if (v.getId() == R.id.backBtn_c) {
			onBackPressed();
		} else if (v.getId() == findBtn.getId()) {
			if (adapter != null) {
				adapter.clear();
			}
			page = 1;
			// Tag 3 makes doInBackground send the current search text as findbox.
			tag = 3;
			new MyTask().execute();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clearing the "CHARGES" preferences on leaving makes the filter screen open next time
		// with an empty name and status 0.
		SharedPreferences sp = getSharedPreferences("CHARGES", MODE_PRIVATE);
		sp.edit().clear().commit(); // 清空条件sp
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Charges charges = (Charges) chargesList.getItemAtPosition(position);
		if (charges == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, ChargesModiActivity.class);
		intent.putExtra("charges", charges);
		// The row position travels to the modify screen and comes back with result 5 or 6 so the
		// adapter can update or remove that exact row.
		intent.putExtra("position", position);
		intent.putExtra("STAT",stat);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With the footer counted, lastVisibleItem equals totalItemCount only when the footer is
		// on screen; for example 20 rows plus the footer give a total of 21, and firstVisibleItem
		// 15 with 6 visible gives 21, which triggers onLoad.
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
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
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Runs before each edit and rewrites the counters from listSize and total.
		showRecord.setText("" + listSize);
		totalRecord.setText("" + total);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		// The clear button is only shown or hidden while the list has rows; with an empty list its
		// visibility is left unchanged.
		if (list.size() != 0) {
			if (str.length() > 0) {
				clearImgBtn.setVisibility(View.VISIBLE);
			} else {
				clearImgBtn.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// Result codes for request 1: 5 from a modify, 6 from a delete, 7 from the filter
			// screen.
			switch (resultCode) {
			case 5:// 修改
				Charges charges = (Charges) data.getSerializableExtra("charges");
				position = data.getIntExtra("position", 0);
				adapter.upData(position, charges);
				break;
			case 6:// 删除
				position = data.getIntExtra("position", 0);
				// deleteData returns the new row count, which becomes the shown count.
				listSize = adapter.deleteData(position);
				total -= 1;
				showRecord.setText(""+ listSize);
				totalRecord.setText("" + total);
				// After a delete, page steps back by one but never below 1, e.g. from 3 to 2, so
				// the next load asks again for the page whose rows moved up after the removal.
				if (page - 1 == 0) {
					page = 1;
					break;
				}
				page -= 1;
				break;
			case 7:// 界面跳转
				cgname = data.getStringExtra("cgname");
				// The filter screen's status and name replace the current ones, and tag 2 makes
				// doInBackground send that name.
				stat = data.getIntExtra("STAT", 0);
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				tag = 2;
				new MyTask().execute();
				break;
			default:
				break;
			}
		}
	}

	// 广播
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AddCharges")) {
				Charges charges = (Charges) intent.getSerializableExtra("charges");
				// With no adapter yet (no rows were fetched so far), the list starts from this one
				// item and both counters are set to 1.
				if (adapter == null) {
					list.add(charges);
					adapter = new ChargesAdapter(ChargesActivity.this, list);
					chargesList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					listSize = 1;
					total = 1;
					showRecord.setText("1");
					totalRecord.setText("1");
				} else {
					// addItem returns the new row count; total grows by one to match the server's
					// new record.
					listSize = adapter.addItem(charges);
					adapter.notifyDataSetChanged();
					total += 1;
					showRecord.setText(""+listSize);
					totalRecord.setText("" + total);
				}
			}
		}
	};
	
	private void onLoad() {
		// All rows are loaded once the list size equals the server's total; otherwise the next
		// page is fetched.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	// 显示进度
	private void showProgressBar() {
		// Called from doInBackground, so the dialog work is posted to the UI thread; the dialog is
		// created once and reused for later loads.
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(ChargesActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	class MyTask extends AsyncTask<String, List<String>, ArrayList<Charges>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set for every load, including the first one and reloads that do not come from
			// scrolling.
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Charges> result) {
			// The dialog is dismissed whatever the outcome.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// A null result means the server reported no rows or an error, or the request failed;
			// the counters are only reset when nothing is shown.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
			} else {
				// list2 accumulates every fetched page, so the adapter receives the whole set
				// rather than just the newest page.
				list2.addAll(result);
				result = list2;
				//去掉重复的
				for (int i = 0; i < result.size(); i++) {  
			           for (int j = result.size() - 1; j > i; j--) {
			                if (result.get(i) .getChargesId().equals(result.get(j).getChargesId())) {  
			                    result.remove(j);
			                }
			          }
			     }
				list = result;
				listSize = list.size();
				// The first successful fetch creates the adapter over result; later fetches pass
				// the merged list to onDateChange and hide the loading footer.
				if (adapter == null) {
					adapter = new ChargesAdapter(ChargesActivity.this, result);
					chargesList.setAdapter(adapter);
				} else {
					adapter.onDateChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				isLoading = false;
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
			}
		}

		@Override
		protected ArrayList<Charges> doInBackground(String... params) {

			showProgressBar();
			try {
				JSONObject jo = new JSONObject();
				// A fixed "flyang" value is sent with every request, here and in the add screen.
				jo.put("flyang", "20150107");
				jo.put("page", page);
				jo.put("rows", Constants.ROWS);
				// Rows come Constants.ROWS per page in ascending cgid order, filtered by stat
				// through "noused".
				jo.put("sort", "cgid");
				jo.put("order", "asc");
				jo.put("noused", stat);
				jo.put("fieldlist", "cgid,cgname,noused,bj");

				// Tag 2 sends the filter name only when it is set; tag 3 always sends the search
				// text, even when it is empty; tag 1 sends no findbox.
				if (tag == 2) {
					if (!TextUtils.isEmpty(cgname)) {
						jo.put("findbox", cgname);
					}
				} else if (tag == 3) {
					String findbox = chargesNameTxt.getText().toString();
					jo.put("findbox", findbox);
				}

				final String responseString = HttpUtils.doPost(
						"chargeslist", jo, 0);
				JSONObject jsonObject = new JSONObject(responseString);

				// A server error is detected by the key text appearing anywhere in the response;
				// its message is shown in a dialog and the method falls through to return null.
				if (!jsonObject.toString().contains("syserror")) {
					total = jsonObject.getInt("total");
					if (total >= 1) {
						// page only advances when rows exist, so an empty answer leaves it where
						// it was.
						page += 1;
						ArrayList<Charges> rows = new ArrayList<Charges>();
						JSONArray ja2 = jsonObject.getJSONArray("rows");
						for (int i = 0; i < ja2.length(); i++) {
							JSONObject data = ja2.getJSONObject(i);
							String cgName = data.getString("CGNAME");
							String cgId = data.getString("CGID");
							String bj = data.getString("BJ");
							// NOUSED arrives as a string; a non-numeric value throws and ends up
							// in the catch below.
							int noused = Integer.parseInt(data
									.getString("NOUSED"));

							Charges charges = new Charges(cgId, cgName, noused);
							charges.setBj(bj);
							rows.add(charges);
						}
						return rows;
					} else {
						return null;
					}
				} else {
					final String syserror = jsonObject.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(ChargesActivity.this, "", "", syserror);
						}
					});
				}
			} catch (Exception e) {
				// Any failure, whether network, JSON or number parsing, shows the poor-network
				// toast and yields null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
	
	/**
	 * Holds every row fetched so far across pages; onPostExecute appends to it and then removes
	 * repeats.
	 */
	ArrayList<Charges> list2 = new ArrayList<Charges>();
}
