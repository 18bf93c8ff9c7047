/*
 * Shows a paged, searchable list of brands fetched from the "brandhelplist" server endpoint and
 * hands the chosen brand back to the caller. onCreate builds the views and runs the first MyTask.
 * Later fetches start when the list is scrolled to its bottom, or from the search and clear
 * buttons. All tasks share page, tag, list and total with the activity: page is the next page to
 * request, tag selects listing all or searching, and total is the server's count. A picked row is
 * sent both as a broadcast and as the activity result, and an "AddBrand" broadcast receiver
 * appends brands created elsewhere.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
 * The views and the scroll, item-click, click and text-watcher callbacks are all wired to this
 * activity in initView, so each override below runs for every such event.
 */
public class BrandHelpActivity extends BaseActivity {
	private TextView title, showRecord, totalRecord;
	private EditText searchTxt;
	private ImageButton backBtn, searchBtn, clearBtn, addBtn;
	private ListView brandList;
	private ArrayList<Brand> list = new ArrayList<Brand>();
	private BrandAdapter adapter;
	// tag: 1 = list all, 2 = search by findbox
	private int page = 1, listSize, tag = 1;
	private LayoutInflater inFlater;
	private View footer;
	/**
	 * isLoading stops the scroll listener from starting a second fetch while one is running.
	 */
	private boolean isLoading;
	private int lastVisibleItem, totalItemCount;
	private Dialog dialog;

	private String accid, accname;
	/**
	 * total is the record count the server reported for the current query; onLoad compares it with
	 * list.size() to decide whether more pages remain.
	 */
	private int total;
	ArrayList<Brand> list2 = new ArrayList<Brand>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_help);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		RegisterBroadCast();
		// The first fetch uses page 1 and tag 1, so it lists all brands without a search term.
		new MyTask().execute();

	}

	private void initView() {
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		// The add button appears only when the caller passes isVisible as true; a missing extra
		// hides it.
		boolean isVisible = getIntent().getBooleanExtra("isVisible", false);
		title = (TextView) findViewById(R.id.tv_common_title_help);
		title.setText("选择品牌");
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
		searchBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
		brandList = (ListView) findViewById(R.id.brandLV_bh);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		if (isVisible) {
			addBtn.setVisibility(View.VISIBLE);
		} else {
			addBtn.setVisibility(View.GONE);
		}

		inFlater = LayoutInflater.from(getApplicationContext());
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		// The footer's loading row stays hidden until a scroll to the bottom starts a fetch.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		brandList.addFooterView(footer);

		searchBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		brandList.setOnItemClickListener(this);
		addBtn.setOnClickListener(this);
		brandList.setOnScrollListener(this);
		searchTxt.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			onBackPressed();
		} else if (v.getId() == searchBtn.getId()) {
			if (adapter != null)
				adapter.clear();
			// Searching restarts paging at page 1 and sets tag 2, so the next request includes the
			// search text.
			page = 1;
			tag = 2;
			new MyTask().execute();
		} else if (v.getId() == addBtn.getId()) {
			Intent intent = new Intent();
			intent.setClass(this, BrandAddActivity.class);
			startActivityForResult(intent, 1);
		} else if (v.getId() == clearBtn.getId()) {
			// In list-all mode clearing only empties the text; in search mode it also reloads the
			// full list from page 1.
			if (tag == 1) {
				searchTxt.setText("");
			} else {
				searchTxt.setText("");
				page = 1;
				tag = 1;
				if (adapter != null)
					adapter.clear();
				new MyTask().execute();
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		if (str.length() > 0)
			clearBtn.setVisibility(View.VISIBLE);
		else
			clearBtn.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicking the footer gives a null item, so nothing is returned in that case.
		Brand brands = (Brand) brandList.getItemAtPosition(position);
		if (brands == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("action_modibrandName");
		intent.putExtra("brand", brands);
		sendBroadcast(intent);
		setResult(RESULT_OK, intent);
		onBackPressed();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// listview是否滑动到底部..
		if (totalItemCount == lastVisibleItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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
		// lastVisibleItem is one past the last visible position; for example, with 20 rows plus
		// the footer, first position 11 and 10 visible items give 21, equal to totalItemCount.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;

	}

	private void onLoad() {
		// When every record is loaded, the footer is hidden and isLoading is reset here, because
		// no task will run to clear it.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}

	}

	private void showProgressBar() {
		// Called from doInBackground, so the dialog work is posted to the UI thread; the dialog is
		// created once and then reused.
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(BrandHelpActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing())
						dialog.show();
				}
			}
		});
	}

	/**
	 * Each execution fetches page `page` and appends it to a copy of list, so every result it
	 * returns holds all rows loaded so far, not just the newest page.
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Brand>> {
		private ArrayList<Brand> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set again here so that search and clear reloads also block scroll-triggered loads
			// until onPostExecute runs.
			isLoading = true;
			rows = new ArrayList<Brand>(list);
		}

		@Override
		protected void onPostExecute(ArrayList<Brand> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {

				// The returned list replaces the shown one wholesale; the first result creates the
				// adapter and later ones go to onDateChange.
				list = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new BrandAdapter(BrandHelpActivity.this, result);
					brandList.setAdapter(adapter);
				} else {
					adapter.onDateChange(result);
					footer.findViewById(R.id.load_layout)
							.setVisibility(View.GONE);
				}
				isLoading = false;
			} else {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
			showRecord.setText(list.size() + "");
			totalRecord.setText(total + "");

		}

		@Override
		protected ArrayList<Brand> doInBackground(String... params) {
			showProgressBar();
			try {

				JSONObject jsonObject = new JSONObject();
				// Requests Constants.ROWS records of page page, sorted by brandid ascending, with
				// noused 0, and asks for only the brandid and brandname fields.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "brandid");
				jsonObject.put("order", "asc");
				jsonObject.put("noused", 0);
				jsonObject.put("fieldlist", "brandid,brandname");
				// The search term is read from the text field at fetch time and is sent only in
				// search mode.
				if (tag == 2) {
					String findbox = searchTxt.getText().toString();
					jsonObject.put("findbox", findbox);
				}

				String response = HttpUtils.doPost("brandhelplist",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);

				// A syserror key marks a server-side error; its message is shown in a prompt
				// dialog on the UI thread.
				if (!json.has("syserror")) {
					total = json.getInt("total");
					JSONArray array = json.getJSONArray("rows");
					if (total > 0) {
						// page is bumped only when total is above zero, so a failed or empty fetch
						// leaves the same page to be requested next time.
						page++;
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							// The server's row keys are upper case, unlike the lower-case names
							// sent in fieldlist.
							String brandId = obj.getString("BRANDID");
							String brandName = obj.getString("BRANDNAME");
							Brand brand = new Brand(brandName, brandId);
							// rows collects rows from every page fetched, which is why
							// list.size() can be compared with the server's total.
							rows.add(brand);
						}
						return rows;
					} else {
						// A zero total, a syserror reply or an exception all yield null, which
						// leaves the list unchanged; onPostExecute still shows its size and total.
						return null;
					}
				} else {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(
									BrandHelpActivity.this, accid, accname,
									syserror);
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	private void RegisterBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("AddBrand");
		// From API 33 a non-exported flag is passed when registering, so the receiver does not
		// receive broadcasts sent by other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(MReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(MReceiver, filter);
		}
	}

	BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AddBrand")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				// With no adapter yet, the new brand starts the list and both counters are set to
				// 1.
				if (adapter == null) {
					list.add(brand);
					adapter = new BrandAdapter(BrandHelpActivity.this, list);
					brandList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					listSize = 1;
					total = 1;
					showRecord.setText("1");
					totalRecord.setText("1");
				} else {
					// addItem returns the new row count, and total grows by one so that onLoad's
					// size check still matches.
					listSize = adapter.addItem(brand);
					total = total + 1;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with RegisterBroadCast in onCreate, so the receiver is unregistered when the
		// activity is destroyed.
		unregisterReceiver(MReceiver);
	}
}
