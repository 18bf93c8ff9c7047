/*
 * Shows a paged, scrollable list summarising wholesale outbound records, grouped in the way chosen
 * by the "hzfs" extra, with total amount and total currency shown beside the list. The launching
 * Intent supplies the grouping, sort column, sort order and a base JSON query; getInfo reads them
 * before initView sets up the column headers. MyTask posts the base query plus paging and summary
 * fields to "repcxpfck" in the background, appends the returned rows to a copy of the rows already
 * shown, and replaces the list on the UI thread. Scrolling to the bottom while idle fetches the
 * next page until the row count reaches the server's total. The share button posts a separate
 * summary query to "sharerepcxpfck" and opens a share dialog with the returned message.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.CxcghzzlAdapter;
import com.calsatro.skydstore.domain.SortBean;
import com.calsatro.skydstore.httpUtil.HttpUtilRetrofit;
import com.calsatro.skydstore.httpUtil.httpinterface.HttpResult;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShareUtils;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CxxshzzlActivity extends BaseActivity {

	private TextView title, totalTxt, colorTitle, sizeTitle, showRecord,
			totalRecord, amountTxt, currTxt, colorFoot, sizeFoot;
	private ImageButton backBtn, img_share;
	private ListView infoList;
	private View footer;
	private LayoutInflater inFlater;
	private CxcghzzlAdapter adapter;
	private List<SortBean> list = new ArrayList<SortBean>();
	private SortBean sortbean;
	private boolean isLoading;
	/**
	 * total is the server's row count for the whole query and is compared with list.size() to stop
	 * paging; page starts at 1 and only moves forward after a non-empty response.
	 */
	private int total, lastVisibleItem, totalItemCount, page = 1, listSize;
	private String sort1, sort2, sort3, sort4, SKU, amount, curr, message,
			jsonData;
	private Dialog dialog;
	private String totalamount, totalcurr;
	/**
	 * SQL column list sent to the server: amount and curr are negated for rows whose a.ntid is 2,
	 * and skc counts distinct ware and color pairs, built by joining their ids with '^'.
	 */
	private static final String fieldlist = "sum(case a.ntid when 2 then -b.amount else b.amount end) as amount,count(distinct'^'||b.wareid||'^'||b.colorid||'^') as skc,sum(case a.ntid when 2 then -b.curr else b.curr end) as curr";
	private String stat, sortid, orderType, summaryway;
	private int hzfs, tag;
	/**
	 * Totals over the whole result, with nvl turning a null sum into 0 so an empty result still
	 * gives numbers.
	 */
	private static final String sumlist = "nvl(sum(amount),0) as totalamt,nvl(sum(curr),0) as totalcurr";
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxxshzzl);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// getInfo must run before initView, whose header switch reads hzfs and summaryway, and
		// before MyTask, which needs jsonData, sortid and orderType.
		getInfo();
		initView();
		new MyTask().execute();
	}

	/**
	 * Reads the launch extras into fields; hzfs defaults to 0 and tag to 1 when missing, while
	 * missing strings stay null.
	 */
	private void getInfo() {
		intent = getIntent();
		stat = intent.getStringExtra("stat");
		hzfs = intent.getIntExtra("hzfs", 0);
		sortid = intent.getStringExtra("sortid");
		orderType = intent.getStringExtra("order");
		tag = intent.getIntExtra("tag", 1);
		summaryway = intent.getStringExtra("summaryway");
		jsonData = intent.getStringExtra("json");

	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("批发出库汇总");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		amountTxt = (TextView) findViewById(R.id.tv_amount);
		currTxt = (TextView) findViewById(R.id.tv_curr);
		infoList = (ListView) findViewById(R.id.infoList);
		inFlater = LayoutInflater.from(getApplicationContext());
		totalTxt = (TextView) findViewById(R.id.sunmmary_item);
		// The footer holds the "loading more" indicator; it starts hidden and is shown only while
		// a further page is being fetched.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		infoList.addFooterView(footer);
		backBtn.setOnClickListener(this);
		infoList.setOnScrollListener(this);
		img_share = (ImageButton) findViewById(R.id.img_share);
		img_share.setVisibility(View.VISIBLE);
		img_share.setOnClickListener(this);

		// Shows extra header and footer columns for the groupings with more than one label: 2 adds
		// a color column, 3 adds color and size, and 10 puts the date first with the goods in the
		// second column. Every other value keeps one column headed by the summaryway extra.
		switch (hzfs) {
		case 2:
			colorTitle = (TextView) findViewById(R.id.color_item);
			colorFoot = (TextView) findViewById(R.id.color_foot);
			colorTitle.setVisibility(View.VISIBLE);
			colorFoot.setVisibility(View.VISIBLE);
			totalTxt.setText("商品");
			colorTitle.setText("颜色");
			break;
		case 3:
			colorTitle = (TextView) findViewById(R.id.color_item);
			colorFoot = (TextView) findViewById(R.id.color_foot);
			sizeTitle = (TextView) findViewById(R.id.size_item);
			sizeFoot = (TextView) findViewById(R.id.size_foot);
			colorTitle.setVisibility(View.VISIBLE);
			colorFoot.setVisibility(View.VISIBLE);
			sizeTitle.setVisibility(View.VISIBLE);
			sizeFoot.setVisibility(View.VISIBLE);
			totalTxt.setText("商品");
			colorTitle.setText("颜色");
			break;
		case 10:
			colorTitle = (TextView) findViewById(R.id.color_item);
			colorFoot = (TextView) findViewById(R.id.color_foot);
			colorTitle.setText("商品");
			colorTitle.setVisibility(View.VISIBLE);
			colorFoot.setVisibility(View.VISIBLE);
			totalTxt.setText("日期");
			break;
		default:
			totalTxt.setText(summaryway);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			onBackPressed();
		} else if (v.getId() == img_share.getId()) {
			// Calls sharerecords with a fixed code before the share request itself is sent.
			ShareUtils.sharerecords("1305");
			share();
		}
	}

	/**
	 * Builds its own query from the date range extras and a fixed goods grouping rather than from
	 * jsonData, so the shared summary does not follow the hzfs grouping on screen.
	 */
	private void share() {
		String starttime = intent.getStringExtra("mindate");
		String endtime = intent.getStringExtra("maxdate");
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("flyang", "20150107");
			jsonObject.put("sortlist", sortid + " " + orderType);
			jsonObject.put("order", orderType);
			jsonObject.put("fieldlist", fieldlist);
			jsonObject.put("yktag", 3);
			jsonObject.put("grouplist", "b.wareid,c.wareno,c.warename");
			jsonObject.put("cxfs", 2);
			jsonObject.put("havesale", 1);
			jsonObject.put("sumlist", sumlist);
			jsonObject.put("mindate", starttime);
			jsonObject.put("maxdate", endtime);
		} catch (Exception e1) {
			Log.e("info", e1.toString());
		}

		HttpUtilRetrofit.post(new HttpResult() {
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject result = new JSONObject(json);
					int total = result.getInt("result");
					String msg = result.getString("msg");
					// result 0 sends the server message to onFailed as a toast; result 1 opens the
					// share dialog with the account name, report title and message, and any other
					// value does nothing.
					if (total == 0)
						onFailed(msg);
					if (total == 1) {
						String data[] = new String[] { MainActivity.accname,
								"批发出库汇总", msg };
						ShareUtils.showShare(CxxshzzlActivity.this, null, true,
								data);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String error) {
				ToastUtils.show(error);
			}
		}, jsonObject, "sharerepcxpfck");

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The index just past the last visible row; when it equals totalItemCount, the footer is
		// on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fetches more only when the bottom is reached and scrolling has stopped, and isLoading
		// blocks a second request while one is running.
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
			if (isLoading == false) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	private void showProgressBar() {
		// Called from doInBackground, so the loading dialog is created and shown on the UI thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(CxxshzzlActivity.this);
				dialog.show();
			}
		});
	}

	private void onLoad() {
		// Once every row the server counted is loaded, hides the footer and reports the end
		// instead of requesting again.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * Each execution fetches one page; onPreExecute and onPostExecute run on the UI thread,
	 * doInBackground on a worker thread.
	 */
	private class MyTask extends AsyncTask<String, List<String>, List<SortBean>> {

		private String warning;

		private List<SortBean> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Copies the rows already shown so the new page is appended to the copy, and the list
			// the adapter holds is not changed from the worker thread.
			rows = new ArrayList<SortBean>(list);
		}

		@Override
		protected void onPostExecute(List<SortBean> result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// A null result means no rows, a server error or an exception; the list stays as it
			// was, and only a still empty list gets its counters set to 0.
			if (result == null) {
				isLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
			} else {
				if (!TextUtils.isEmpty(warning))
					Toast.makeText(getApplicationContext(), warning,
							Toast.LENGTH_SHORT).show();
				// The result holds every row loaded so far, so it replaces list and listSize
				// rather than being added to them.
				list = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new CxcghzzlAdapter(CxxshzzlActivity.this, result);
					infoList.setAdapter(adapter);
				} else {
					adapter.updateDate(result);
				}
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
				isLoading = false;

				currTxt.setText(totalcurr);
				amountTxt.setText(totalamount);
			}
		}

		@Override
		protected List<SortBean> doInBackground(String... params) {
			showProgressBar();

			JSONObject json = null;
			try {
				// jsonData supplies the filters; the fields below are added or overwritten on
				// every page, with page deciding which slice the server returns.
				json = new JSONObject(jsonData);
				json.put("flyang", "20150107");
				json.put("sortlist", sortid + " " + orderType);
				json.put("page", page);
				json.put("rows", Constants.ROWS);
				json.put("order", orderType);
				json.put("fieldlist", fieldlist);
				json.put("sumlist", sumlist);
				String result = HttpUtils.doPost("repcxpfck", json, 0);
				json = new JSONObject(result);
				// A "syserror" key means the query failed; otherwise warning, total and the two
				// totals are read from the response before any rows.
				if (!json.has("syserror")) {
					warning = json.getString("warning");
					total = json.getInt("total");
					totalamount = json.getString("totalamt");
					totalcurr = json.getString("totalcurr");
					totalcurr = ArithUtils.format(0, totalcurr);
					// page is raised only when rows exist, so after the first successful fetch
					// page goes from 1 to 2 and the next scroll asks for page 2.
					if (total > 0) {
						page++;
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);
							String co = json.getString("CURR");
							curr = ArithUtils.format(0, co);
							// hzfs selects the summary grouping of each row
							switch (hzfs) {
							case 0:
								sort1 = json.getString("WARENO");
								sort2 = json.getString("WARENAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								sortbean = new SortBean(sort1, sort2, amount,
										SKU, curr);
								rows.add(sortbean);
								break;
							case 1:
								sort1 = json.getString("COLORNAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								sortbean = new SortBean(sort1, amount, SKU,
										curr);
								rows.add(sortbean);
								break;
							case 2:
								sort1 = json.getString("WARENO");
								sort2 = json.getString("WARENAME");
								sort3 = json.getString("COLORNAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								sortbean = new SortBean(sort1, sort2, sort3,
										amount, SKU, curr);
								rows.add(sortbean);
								break;
							case 3:
								sort1 = json.getString("WARENO");
								sort2 = json.getString("WARENAME");
								sort3 = json.getString("COLORNAME");
								sort4 = json.getString("SIZENAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								sortbean = new SortBean(sort1, sort2, sort3,
										sort4, amount, SKU, curr);
								rows.add(sortbean);
								break;
							case 4:
								sort1 = json.getString("FULLNAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								sortbean = new SortBean(sort1, amount, SKU,
										curr);
								rows.add(sortbean);
								break;
							case 5:
								sort1 = json.getString("BRANDNAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								sortbean = new SortBean(sort1, amount, SKU,
										curr);
								rows.add(sortbean);
								break;
							case 6:
								sort1 = json.getString("SEASONNAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								sortbean = new SortBean(sort1, amount, SKU,
										curr);
								rows.add(sortbean);
								break;
							case 7:
								sort1 = json.getString("NOTEDATE");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								sortbean = new SortBean(sort1, amount, SKU,
										curr);
								rows.add(sortbean);
								break;
							case 8:
								sort1 = json.getString("HOUSENAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								sortbean = new SortBean(sort1, amount, SKU,
										curr);
								rows.add(sortbean);
								break;
							case 9:
								sort1 = json.getString("CUSTNAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								sortbean = new SortBean(sort1, amount, SKU,
										curr);
								rows.add(sortbean);
								break;
							case 10:
								sort2 = json.getString("NOTEDATE");
								sort3 = json.getString("WARENO");
								sort4 = json.getString("WARENAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								// Here the first constructor argument is the literal "12" and the
								// date moves to the second position, which sets this case apart
								// from case 3.
								sortbean = new SortBean("12", sort2, sort3,
										sort4, amount, SKU, curr);
								rows.add(sortbean);
								break;

							case 11:
								sort1 = json.getString("SALENAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								sortbean = new SortBean(sort1, amount, SKU,
										curr);
								rows.add(sortbean);
								break;
							default:
								break;
							}
						}
						// Returns the copy with the new page appended, even when this page adds no
						// rows, such as an hzfs value with no matching case.
						return rows;
					} else {
						return null;
					}
				} else {
					// A server error is shown in a prompt dialog on the UI thread, and the code
					// then falls through to return null.
					final String syserror = json.getString("syserror");
					CxxshzzlActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									CxxshzzlActivity.this, "", "", syserror);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception here, from the request or from a missing JSON key, is reported as
				// a network problem toast and ends in a null result.
				CxxshzzlActivity.this.runOnUiThread(new Runnable() {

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result of a share screen opened by ShareUtils to the share library so it can
		// finish the share.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
