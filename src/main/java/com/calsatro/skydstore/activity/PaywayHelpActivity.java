/*
 * Lists payment methods fetched page by page from the "paywaylist" endpoint and hands the chosen
 * one back to the calling screen. onCreate finds the views, registers the "AddPayway" receiver and
 * starts MyTask for the first page. Scroll callbacks record the list position, and when the last
 * row is reached and scrolling stops, onLoad starts another MyTask until the shown count equals
 * the server total. MyTask shares page, tag, list and list2 with the click handlers: it copies
 * list2, appends the fetched page, and its result replaces both lists. Tapping a row or the
 * discount row puts a PayWay in the result intent and finishes.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.PaywayHelpAdapter;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description:支付方式帮助
 */
public class PaywayHelpActivity extends BaseActivity {

	private ImageButton backBtn, searchBtn, clearBtn, addBtn;
	private EditText searchTxt;
	private TextView totalRecord, showRecord, title, tv_disount;
	private ListView paywayList;
	/**
	 * accid and accname are copied from MainActivity's static fields and are only passed to the
	 * server-error prompt; payid, payname and payno hold the fields of the row being parsed.
	 */
	private String accid, accname, payid, payname, payno;
	private Dialog dialog;
	private PayWay payway;
	/**
	 * Rows shown by the adapter; onLoad compares its size with total to decide whether more pages
	 * exist.
	 */
	private ArrayList<PayWay> list = new ArrayList<PayWay>();
	private PaywayHelpAdapter adapter;
	private boolean isLoading = false;
	/**
	 * lastVisibleItem and totalItemCount are written by onScroll and read by onScrollStateChanged;
	 * total is the "total" value of the latest response.
	 */
	private int lastVisibleItem, total, totalItemCount;
	private Intent intent;
	/**
	 * tag comes from the "TAG" extra (default 1): 2 adds the search text as findbox, 20 sends sybj
	 * 1 and nov 0, and 5 makes a row tap return result code 5 instead of 3.
	 */
	private int tag, listSize;
	/**
	 * Next page to request; it goes up by one after each non-empty response and a search resets it
	 * to 1.
	 */
	private int page = 1;
	private RelativeLayout rlyt_discount;

	/**
	 * Set from the "isAddView" extra; when true an extra "<折让>" row is shown above the list.
	 */
	private boolean isAddView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payway_help);
		initView();
		RegisterBroadcast();
		new MyTask().execute();
	}

	private void initView() {
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		intent = getIntent();
		tag = intent.getIntExtra("TAG", 1);
		isAddView = intent.getBooleanExtra("isAddView", false);
		title = (TextView) findViewById(R.id.tv_common_title_help);
		title.setText("支付方式帮助");
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
		searchBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
		paywayList = (ListView) findViewById(R.id.helpLV);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_disount = (TextView) findViewById(R.id.tv_payway_name);
		rlyt_discount = (RelativeLayout) findViewById(R.id.rlyt_payway_zr);

		if (isAddView) {
			rlyt_discount.setVisibility(View.VISIBLE);
			tv_disount.setText("<折让>");

			rlyt_discount.setOnClickListener(this);

		}

		searchBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		paywayList.setOnItemClickListener(this);
		paywayList.setOnScrollListener(this);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastVisibleItem equals totalItemCount only when the last row is on screen, e.g. first 10
		// plus 5 visible of 15 rows; isLoading keeps a second idle event from starting another
		// request.
		if (totalItemCount == lastVisibleItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			this.onBackPressed();
		} else if (v.getId() == searchBtn.getId()) {
			// Resetting page and emptying list2 makes the search results start from an empty list
			// instead of being appended to the previous query's rows.
			page=1;
			tag = 2;
			list2.removeAll(list2);
			new MyTask().execute();
		} else if (v.getId() == clearBtn.getId()) {
			searchTxt.setText("");
		} else if (v.getId() == addBtn.getId()) {
			Intent intent = new Intent();
			intent.setClass(this, PayWayAddActivity.class);
			// A payment method added on that screen comes back through the "AddPayway" broadcast
			// handled by MReceiver.
			startActivityForResult(intent, 1);
		} else if (v.getId() == rlyt_discount.getId()) {

			// Discount pseudo-entry built locally with id and number "0"; it always returns result
			// code 3, whatever tag is.
			payway = new PayWay("0", "<折让>", "0");

			intent = new Intent();
			intent.putExtra("payway", payway);
			setResult(3, intent);
			finish();

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		payway = (PayWay) paywayList.getItemAtPosition(position);
		intent = new Intent();
		intent.putExtra("payway", payway);
		if (tag == 5) {
			setResult(5, intent);
		} else {
			setResult(3, intent);
		}

		finish();
	}

	private void onLoad() {
		// total is the server count for the current query, so equal sizes mean every page has been
		// loaded.
		if (list.size() == total) {
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();

		} else {
			new MyTask().execute();
		}
	}

	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The dialog is created on first use and reused for later pages.
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(PaywayHelpActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/**
	 * Loads one page in the background and returns list2 plus that page, or null when nothing was
	 * added.
	 */
	class MyTask extends
			AsyncTask<String, List<String>, ArrayList<PayWay>> {

		private ArrayList<PayWay> rows;

		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// rows starts as a copy of list2, so page 2's rows land after page 1's; a search
			// clears list2 first, so rows starts empty.
			rows = new ArrayList<PayWay>(list2);
		}

		protected void onPostExecute(ArrayList<PayWay> result) {
			super.onPostExecute(result);
			dialog.dismiss();

			// Null comes from an empty result, a server error or an exception; the adapter is
			// rebuilt over the current list and the counters keep their old text.
			if (result == null) {
				adapter = new PaywayHelpAdapter(PaywayHelpActivity.this,
						PaywayHelpActivity.this.list);
				paywayList.setAdapter(adapter);
				isLoading = false;
			} else {
				// result is list2 plus this page, so list keeps growing page by page and onLoad can
				// compare its size with total.
				list = result;
				list2 = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new PaywayHelpAdapter(PaywayHelpActivity.this,
							result);
					paywayList.setAdapter(adapter);
				} else {
					adapter.onDateChange(result);
				}
				isLoading = false;
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
			}
		}

		protected ArrayList<PayWay> doInBackground(
				String... params0) {
			// doInBackground runs off the UI thread, so showProgressBar posts the dialog work
			// through runOnUiThread.
			showProgressBar();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "payno");
				jsonObject.put("order", "asc");
				jsonObject.put("nov", 1);
				jsonObject.put("fieldlist", "payid,payno,payname");
				if (tag == 2) {
					String findbox = searchTxt.getText().toString();
					jsonObject.put("findbox", findbox);
				} else if (tag == 20) {
					jsonObject.put("sybj", 1);
					jsonObject.put("nov", 0);
				}

				String response = HttpUtils.doPost("paywaylist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (!json.has("syserror")) {

					total = Integer.parseInt(json.getString("total"));
					JSONArray array = json.getJSONArray("rows");
					// With no matching rows page is not advanced and null is returned.
					if (total >= 1) {
						page++;
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							payid = obj.getString("PAYID");
							payname = obj.getString("PAYNAME");
							payno = obj.getString("PAYNO");
							payway = new PayWay(payid, payname, payno);
							rows.add(payway);
						}
						return rows;

					} else {
						return null;
					}

				} else {
					// The server's error text is shown in a prompt dialog on the UI thread; the
					// method then falls through to return null.
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									PaywayHelpActivity.this, accid, accname,
									syserror);
						}
					});

				}
			} catch (final Exception e) {
				e.printStackTrace();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	ArrayList<PayWay> list2 = new ArrayList<PayWay>();

	private void RegisterBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("AddPayway");
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
		// long as the activity.
		registerReceiver(MReceiver, filter);
	}

	BroadcastReceiver MReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AddPayway")) {
				PayWay s = (PayWay) intent.getSerializableExtra("payway");
				// With no adapter yet, the new entry becomes the first shown row and both counters
				// read 1.
				if (adapter == null) {
					list.add(s);
					adapter = new PaywayHelpAdapter(PaywayHelpActivity.this, list);
					paywayList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					showRecord.setText("1");
					totalRecord.setText("1");
				} else {
					// addItem's return value is used as the new shown count; total is raised by
					// one to match.
					listSize = adapter.addItem(s);
					total = total + 1;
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
}
