/*
 * Loads a paged transfer-order summary from the server and shows it in a list with running totals.
 * onCreate reads the report parameters from the launching Intent and sets up the views, with
 * visible columns chosen by the summary mode. It then starts MyTask, which posts the Intent's JSON
 * plus paging and field settings, appends the parsed rows to the shared list and moves to the next
 * page. onPostExecute gives the adapter a copy of everything collected so far and fills the count
 * and total labels. Scrolling to the end while idle fetches the next page, unless a load is
 * already running or every record has been fetched.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.CxcghzzlAdapter;
import com.calsatro.skydstore.domain.SortBean;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CxdbhzzlActivity extends BaseActivity {

	private TextView totalRecord;
	private int tag;
	/**
	 * Chooses which header and footer columns initView reveals and which row keys doInBackground
	 * reads; it is 0 when the Intent has no "hzfs" extra.
	 */
	private int summaryMode;
	private int sortid;
	private String orderType;
	private String summaryway;
	private String jsonData;
	private String totalamount;
	private String totalcurr;

	/**
	 * Next page to request; it starts at 1 and is advanced only when a response reports total > 0.
	 */
	private int page = 1;

	/**
	 * Collects the rows of every page fetched; onLoad compares its size with total to decide
	 * whether more pages exist.
	 */
	private List<SortBean> list = new ArrayList<SortBean>();
	private SharedPreferences sharedPrefs;
	private LayoutInflater inFlater;
	private View footer;
	private TextView totalTxt;
	private TextView colorTitle;
	private TextView colorFoot;
	private TextView sizeTitle;
	private TextView sizeFoot;
	private TextView showRecord;
	private TextView amountTxt;
	private TextView currTxt;
	private int totalItemCount;
	private int lastVisibleItem;
	/**
	 * Record count reported by the server; it stays 0 until the first successful response.
	 */
	private int total;
	private SortBean sortbean;
	private ImageButton backBtn;
	private Intent intent;
	private TextView title;
	private int listSize;
	private ListView infoList;
	private Dialog dialog;
	/**
	 * Blocks overlapping page requests; MyTask sets it before running and clears it when it
	 * finishes.
	 */
	private boolean isLoading;
	private String sort1;
	private String sort2;
	private String sort3;
	private String sort4;
	private String amount;
	private String SKU;
	private String curr;
	/**
	 * Column expressions sent to the server: summed amount, summed curr, and skc, a count of
	 * distinct ware/colour pairs built by joining the two ids with '^'.
	 */
	private static final String fieldlist = "sum(b.amount) as amount,count(distinct'^'||b.wareid||'^'||b.colorid||'^') as skc,sum(b.curr) as curr";
	/**
	 * Grand totals for the footer; nvl turns an empty result into 0 instead of null.
	 */
	private static final String sumlist = "nvl(sum(amount),0) as totalamt,nvl(sum(curr),0) as totalcurr";
	private CxcghzzlAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxdbhzzl);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		sharedPrefs = getSharedPreferences("DBDHHZL", Context.MODE_PRIVATE);
		getInfo();
		initView();
		// The first page is requested only after initView, because onPostExecute writes to the
		// views it looks up.
		new MyTask().execute();

	}

	private void getInfo() {
		intent = getIntent();
		summaryMode = intent.getIntExtra("hzfs", 0);
		sortid = intent.getIntExtra("sortid", 1);
		orderType = intent.getStringExtra("order");
		tag = intent.getIntExtra("tag", 1);
		summaryway = intent.getStringExtra("summaryway");
		// getStringExtra returns null when "json" or "order" is missing; an exception while
		// building the request is caught in doInBackground.
		jsonData = intent.getStringExtra("json");
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("调拨订单汇总");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		amountTxt = (TextView) findViewById(R.id.tv_amount);
		currTxt = (TextView) findViewById(R.id.tv_curr);
		infoList = (ListView) findViewById(R.id.infoList);

		inFlater = LayoutInflater.from(getApplicationContext());
		totalTxt = (TextView) findViewById(R.id.sunmmary_item);
		// The footer holds the loading indicator, which stays hidden until a scroll-triggered load
		// shows it.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		infoList.addFooterView(footer);
		// Mode 1 reveals the colour columns and mode 2 the colour and size columns; any other mode
		// puts summaryway in the header cell instead.
		switch (summaryMode) {
		case 1:
			colorTitle = (TextView) findViewById(R.id.color_item);
			colorFoot = (TextView) findViewById(R.id.color_foot);
			colorTitle.setVisibility(View.VISIBLE);
			colorFoot.setVisibility(View.VISIBLE);
			break;
		case 2:
			colorTitle = (TextView) findViewById(R.id.color_item);
			colorFoot = (TextView) findViewById(R.id.color_foot);
			sizeTitle = (TextView) findViewById(R.id.size_item);
			sizeFoot = (TextView) findViewById(R.id.size_foot);
			colorTitle.setVisibility(View.VISIBLE);
			colorFoot.setVisibility(View.VISIBLE);
			sizeTitle.setVisibility(View.VISIBLE);
			sizeFoot.setVisibility(View.VISIBLE);
			break;

		default:
			totalTxt.setText(summaryway);
			break;
		}
		backBtn.setOnClickListener(this);
		infoList.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			onBackPressed();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stores one past the last visible position for onScrollStateChanged; for example, first
		// 10 with 8 visible gives 18, which matches totalItemCount 18 once the footer at the end
		// is on screen.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when the list has come to rest with its last item visible, so a fling
		// that passes the end does not trigger one.
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * Called from doInBackground, so the dialog is posted to the UI thread; it is created once and
	 * shown again on later loads.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(CxdbhzzlActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	private void onLoad() {
		// Stops paging once every reported record is held; with 20 rows per page and total 45, the
		// list grows to 20, 40 and then 45, and the next scroll only shows this toast.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * Fetches one page in the background and returns the whole collected list, or null on a server
	 * error, an empty result or an exception.
	 */
	private class MyTask extends AsyncTask<String, List<String>, List<SortBean>> {
		/**
		 * Written on the background thread from the response and read in onPostExecute.
		 */
		private String warning;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;

		}

		@Override
		protected void onPostExecute(List<SortBean> result) {
			super.onPostExecute(result);
			// These three steps run even when the result is null, so the dialog and footer are
			// cleared and a later scroll can retry.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			if (result != null) {
				if (!TextUtils.isEmpty(warning)) {
					Toast.makeText(getApplicationContext(), warning, Toast.LENGTH_SHORT).show();
				}
				if (result == null) {
					listSize = 0;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				} else {
					listSize = list.size();
					if (adapter == null) {
						// The adapter gets a copy, so rows the next task appends to list do not
						// reach it until updateDate is called.
						adapter = new CxcghzzlAdapter(CxdbhzzlActivity.this, new ArrayList<SortBean>(result));
						infoList.setAdapter(adapter);
					} else {
						adapter.updateDate(new ArrayList<SortBean>(result));
					}
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isLoading = false;
					currTxt.setText(totalcurr);
					amountTxt.setText(totalamount);
				}
			}

		}

		@Override
		protected List<SortBean> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				// Only page changes between requests; rows sets the page size and sortlist fixes
				// the server-side order.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("sortlist", "AMOUNT asc");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("order", orderType);
				jsonObject.put("fieldlist", fieldlist);
				jsonObject.put("sumlist", sumlist);
				String response = HttpUtils.doPost("repcxdbdh", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A syserror response skips parsing and returns null, leaving page unchanged so
				// the same page is requested again.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CxdbhzzlActivity.this, "", "", syserror);
						}
					});

				} else {

					// getString and getInt throw if a key is missing, which drops the whole page
					// through the catch below.
					warning = json.getString("warning");
					total = json.getInt("total");
					totalamount = json.getString("totalamt");
					totalcurr = json.getString("totalcurr");
					totalcurr = ArithUtils.format(0, totalcurr);
					// A zero total returns null, so the list and the labels stay as they were.
					if (total > 0) {
						page++;
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							// Each row object replaces the response object in json, which is no
							// longer needed here.
							json = array.getJSONObject(i);
							// The mode picks which keys are read and which SortBean constructor is
							// used; modes above 7 add nothing but still return the list.
							switch (summaryMode) {
							case 0:
								sort1 = json.getString("WARENO");
								sort2 = json.getString("WARENAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								curr = json.getString("CURR");

								sortbean = new SortBean(sort1, sort2, amount, SKU, curr);
								list.add(sortbean);
								break;
							case 1:
								sort1 = json.getString("WARENO");
								sort2 = json.getString("WARENAME");
								sort3 = json.getString("COLORNAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								curr = json.getString("CURR");

								sortbean = new SortBean(sort1, sort2, sort3, amount, SKU, curr);
								list.add(sortbean);
								break;
							case 2:
								sort1 = json.getString("WARENO");
								sort2 = json.getString("WARENAME");
								sort3 = json.getString("COLORNAME");
								sort4 = json.getString("SIZENAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								curr = json.getString("CURR");

								sortbean = new SortBean(sort1, sort2, sort3, sort4, amount, SKU, curr);
								list.add(sortbean);
								break;
							case 3:
								sort1 = json.getString("TYPENAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								curr = json.getString("CURR");

								sortbean = new SortBean(sort1, amount, SKU, curr);
								list.add(sortbean);
								break;
							case 4:
								sort1 = json.getString("BRANDNAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								curr = json.getString("CURR");

								sortbean = new SortBean(sort1, amount, SKU, curr);
								list.add(sortbean);
								break;
							case 5:
								sort1 = json.getString("SEASONNAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								curr = json.getString("CURR");

								sortbean = new SortBean(sort1, amount, SKU, curr);
								list.add(sortbean);
								break;
							case 6:
								sort1 = json.getString("NOTEDATE");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								curr = json.getString("CURR");

								sortbean = new SortBean(sort1, amount, SKU, curr);
								list.add(sortbean);
								break;
							case 7:
								sort1 = json.getString("HOUSENAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								curr = json.getString("CURR");

								sortbean = new SortBean(sort1, amount, SKU, curr);
								list.add(sortbean);
								break;

							default:
								break;
							}
						}
						// This returns the shared list itself, not only the rows of this page.
						return list;
					}
				}
			} catch (Exception e) {
				// Any parse or network exception ends here, and the task returns null.
				e.printStackTrace();
			}
			return null;
		}

	}

}
