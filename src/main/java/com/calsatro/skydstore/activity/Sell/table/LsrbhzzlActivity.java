/*
 * Shows a paged retail summary report, grouped according to the "hzfs" grouping mode sent in the
 * launching intent. onCreate reads the intent extras, builds the header columns for that mode and
 * starts the first MyTask. Each MyTask posts the intent's JSON filter, with the current page and
 * fixed aggregate columns, to the server. It turns the returned rows into SortBean entries and
 * hands the grown list to the adapter. Scrolling to the bottom while idle starts the next page,
 * until the held row count equals the server's total.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.adapter.CxcghzzlAdapter;
import com.calsatro.skydstore.domain.SortBean;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LsrbhzzlActivity extends BaseActivity {
	private ImageButton backBtn;
	private ListView infoList;
	private LayoutInflater inFlater;
	private TextView totalRecord, showRecord, title, totalTxt, colorTitle, sizeTitle, colorFoot, sizeFoot, amountTxt, currTxt;
	private String stat, orderType, jsonData, sort1, sort2, sort3, sort4, amount, SKU, curr, summaryway, totalamount, totalcurr;
	/**
	 * hzfs selects both the visible header columns and which response fields each row is read
	 * from; page is the next page to request, starts at 1 and only advances after a page with
	 * rows.
	 */
	private int hzfs, sortid, tag, page = 1;
	private View footer;
	private CxcghzzlAdapter adapter;
	private SortBean sortbean;
	private Intent intent;
	/**
	 * Holds every row loaded so far; it is replaced, not mutated, when a task finishes, because
	 * each task builds its own copy.
	 */
	private List<SortBean> list = new ArrayList<SortBean>();
	private Dialog dialog;
	/**
	 * Guards against starting a second page request while one is pending; set on scroll-trigger
	 * and in onPreExecute, cleared in onPostExecute.
	 */
	private boolean isLoading;
	/**
	 * total is the server's row count from the latest response and is what onLoad compares the
	 * held rows against to stop paging.
	 */
	private int listSize, lastVisibleItem, totalItemCount, total;
	
	/**
	 * The distinct key concatenates wareid and colorid between '^' delimiters, so the skc column
	 * counts distinct ware/color pairs in each group.
	 */
	private static final String fieldlist = "sum(amount) as amount,count(distinct'^'||wareid||'^'||colorid||'^') as skc,sum(curr) as curr," +
			"sum(amount*retailsale) as retailcurr";//汇总查询列
	/**
	 * nvl turns a null sum (no matching rows) into 0, so the totals are numeric even for an empty
	 * result.
	 */
	private static final String sumlist = "nvl(sum(amount),0) as totalamt,nvl(sum(curr),0) as totalcurr,nvl(sum(retailcurr),0) as totalretailcurr";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lsrbhzzl);
		
		// getInfo must run before initView, since initView switches on hzfs to decide which header
		// columns to show.
		getInfo();
		initView();
		
		new MyTask().execute();
	}
	
	private void initView()
	{
		title = (TextView)findViewById(R.id.tv_common_title_other);
		title.setText("零售出库汇总");
		backBtn = (ImageButton)findViewById(R.id.img_common_back_other);
		showRecord = (TextView)findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView)findViewById(R.id.tv_common_totalRecord);
		amountTxt = (TextView)findViewById(R.id.tv_amount);
		currTxt = (TextView)findViewById(R.id.tv_curr);
		infoList = (ListView)findViewById(R.id.infoList);
		inFlater=LayoutInflater.from(getApplicationContext());
		totalTxt = (TextView)findViewById(R.id.sunmmary_item);
		
		// The footer holds the loading indicator; it starts hidden and is shown only while a
		// scroll-triggered page is loading.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		infoList.addFooterView(footer);
		
		backBtn.setOnClickListener(this);
		infoList.setOnScrollListener(this);
		// Modes 2 and 3 reveal extra color (and size) columns and label the first column with a
		// fixed caption; every other mode uses the summaryway extra as that caption.
		switch (hzfs) {
		case 2://款号颜色
			colorTitle = (TextView)findViewById(R.id.color_item);
			colorFoot = (TextView)findViewById(R.id.color_foot);
			colorTitle.setVisibility(View.VISIBLE);
			colorFoot.setVisibility(View.VISIBLE);
			totalTxt.setText("商品");
			break;
		case 3://款号颜色尺码
			colorTitle = (TextView)findViewById(R.id.color_item);
			colorFoot = (TextView)findViewById(R.id.color_foot);
			sizeTitle = (TextView)findViewById(R.id.size_item);
			sizeFoot = (TextView)findViewById(R.id.size_foot);
			colorTitle.setVisibility(View.VISIBLE);
			colorFoot.setVisibility(View.VISIBLE);
			sizeTitle.setVisibility(View.VISIBLE);
			sizeFoot.setVisibility(View.VISIBLE);
			totalTxt.setText("商品");
			break;
		default: totalTxt.setText(summaryway);
		break;
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==backBtn.getId())
		{
			onBackPressed();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The sum of first and visible counts equals totalItemCount when the last item, the
		// footer, is on screen, e.g. first 12 plus 9 visible equals 21 items for 20 rows and the
		// footer.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A new page is requested only once scrolling stops with the footer visible, not on every
		// scroll frame.
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			// If onLoad finds every row already loaded, isLoading stays true, so later scrolls to
			// the end start nothing more.
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}
	
	private void showProgressBar()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(LsrbhzzlActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}
	
	private void onLoad() {
		// Paging ends when the held row count equals the server total, e.g. 40 rows held and total
		// 40.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}
	
	private void getInfo()
	{
		intent = getIntent();
		stat = intent.getStringExtra("stat");
		hzfs = intent.getIntExtra("hzfs", 0);
		sortid = intent.getIntExtra("sortid", 1);
		orderType = intent.getStringExtra("order");
		tag = intent.getIntExtra("tag", 1);
		summaryway = intent.getStringExtra("summaryway");
		jsonData = intent.getStringExtra("json");
	}
	
	/**
	 * Each run fetches the page in "page" and appends its rows to a copy of the shared list, which
	 * onPostExecute hands to the adapter. It returns null when the server reports zero rows, an
	 * error, or when the request or parsing fails.
	 */
	private class MyTask extends AsyncTask<String, List<String>, List<SortBean>>
	{
		private String warning;
		private List<SortBean> rows;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The task appends to a copy of the current rows, so the adapter's list is not changed
			// from the background thread.
			rows = new ArrayList<SortBean>(list);
		}
		@Override
		protected void onPostExecute(List<SortBean> result) {
			super.onPostExecute(result);
			// The loading dialog and footer are hidden whether the request succeeded or not.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (result == null) {
				isLoading = false;
				// On a null result, existing rows and totals stay on screen; only an empty list
				// resets the counters to 0 rows of the last reported total.
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
			} else {
				// The server's warning text is shown as a toast only when it is not empty.
				if (!TextUtils.isEmpty(warning)) {
					Toast.makeText(getApplicationContext(), warning, Toast.LENGTH_SHORT).show();
				}
				// result becomes the accumulated list, and the count is taken from it.
				list = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new CxcghzzlAdapter(LsrbhzzlActivity.this, result);
					infoList.setAdapter(adapter);
				} else {
					adapter.updateDate(result);
					
				}
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
				isLoading = false;
				// The totals come from the sumlist columns of the latest response, not from
				// summing the loaded rows.
				currTxt.setText(totalcurr);
				amountTxt.setText(totalamount);
			}
		}

		@Override
		protected List<SortBean> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				// A fixed flyang value is added to every request alongside the paging fields; the
				// intent's JSON supplies the other request fields.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("fieldlist", fieldlist);
				jsonObject.put("sumlist", sumlist);
				// Each call posts synchronously on this background thread; a network or parse
				// failure falls into the catch below.
				String jsonRequest = HttpUtils.doPost("repcxlsck0", jsonObject, 0); 
				JSONObject jsonObjects = new JSONObject(jsonRequest);
				if (!jsonObjects.has("syserror")) {
					// getString and getInt throw when a key is absent, so a reply lacking warning,
					// the totals or total ends in the catch and its network toast.
					warning = jsonObjects.getString("warning");
					totalamount = jsonObjects.getString("totalamt");
					totalcurr = jsonObjects.getString("totalcurr");
					jsonObjects.getString("totalretailcurr");
					total = jsonObjects.getInt("total");
					
					//列表内容
					if (total > 0) {	
						// page advances only here, so an empty or failed request retries the same
						// page next time.
						page++;
						JSONArray jsonArray = jsonObjects.getJSONArray("rows");
						for(int k=0;k<jsonArray.length();k++)
						{
							jsonObjects = jsonArray.getJSONObject(k);
							// Each grouping mode reads its own label columns, plus AMOUNT, SKC and
							// CURR; a mode outside 0 to 10 adds no rows but still returns the
							// copied list.
							switch (hzfs) {
								case 0://款号
									sort1 = jsonObjects.getString("WARENO");
									sort2 = jsonObjects.getString("WARENAME");
									amount = jsonObjects.getString("AMOUNT");
									SKU = jsonObjects.getString("SKC");
									curr = jsonObjects.getString("CURR");
									sortbean = new SortBean(sort1, sort2, amount, SKU, curr);
									rows.add(sortbean);
									break;
								case 1://颜色
									sort1 = jsonObjects.getString("COLORNAME");
									amount = jsonObjects.getString("AMOUNT");
									SKU = jsonObjects.getString("SKC");
									curr = jsonObjects.getString("CURR");
									sortbean = new SortBean(sort1, amount, SKU, curr);
									rows.add(sortbean);
									break;
								case 2://款号颜色
									sort1 = jsonObjects.getString("WARENO");
									sort2 = jsonObjects.getString("WARENAME");
									sort3 = jsonObjects.getString("COLORNAME");
									amount = jsonObjects.getString("AMOUNT");
									SKU = jsonObjects.getString("SKC");
									curr = jsonObjects.getString("CURR");
									sortbean = new SortBean(sort1, sort2, sort3, amount, SKU, curr);
									rows.add(sortbean);
									break;
								case 3://款号颜色尺码
									sort1 = jsonObjects.getString("WARENO");
									sort2 = jsonObjects.getString("WARENAME");
									sort3 = jsonObjects.getString("COLORNAME");
									sort4 = jsonObjects.getString("SIZENAME");
									amount = jsonObjects.getString("AMOUNT");
									SKU = jsonObjects.getString("SKC");
									curr = jsonObjects.getString("CURR");
									sortbean = new SortBean(sort1, sort2, sort3, sort4, amount, SKU, curr);
									rows.add(sortbean);
									break;
								case 4://机构
									sort1 = jsonObjects.getString("FULLNAME");
									amount = jsonObjects.getString("AMOUNT");
									SKU = jsonObjects.getString("SKC");
									curr = jsonObjects.getString("CURR");
									sortbean = new SortBean(sort1, amount, SKU, curr);
									rows.add(sortbean);
									break;
								case 5:// 品牌
									sort1 = jsonObjects.getString("BRANDNAME");
									amount = jsonObjects.getString("AMOUNT");
									SKU = jsonObjects.getString("SKC");
									curr = jsonObjects.getString("CURR");
									sortbean = new SortBean(sort1, amount, SKU, curr);
									rows.add(sortbean);
									break;
								case 6:// 季节
									sort1 = jsonObjects.getString("SEASONNAME");
									amount = jsonObjects.getString("AMOUNT");
									SKU = jsonObjects.getString("SKC");
									curr = jsonObjects.getString("CURR");
									sortbean = new SortBean(sort1, amount, SKU, curr);
									rows.add(sortbean);
									break;
								case 7:// 日期
									sort1 = jsonObjects.getString("NOTEDATE");
									amount = jsonObjects.getString("AMOUNT");
									SKU = jsonObjects.getString("SKC");
									curr = jsonObjects.getString("CURR");
									sortbean = new SortBean(sort1, amount, SKU, curr);
									rows.add(sortbean);
									break;
								case 8:// 仓库
									sort1 = jsonObjects.getString("HOUSENAME");
									amount = jsonObjects.getString("AMOUNT");
									SKU = jsonObjects.getString("SKC");
									curr = jsonObjects.getString("CURR");
									sortbean = new SortBean(sort1, amount, SKU, curr);
									rows.add(sortbean);
									break;
								case 9:// 客户
									sort1 = jsonObjects.getString("GUESTNAME");
									amount = jsonObjects.getString("AMOUNT");
									SKU = jsonObjects.getString("SKC");
									curr = jsonObjects.getString("CURR");
									sortbean = new SortBean(sort1, amount, SKU, curr);
									rows.add(sortbean);
									break;
								case 10:// 省份
									sort1 = jsonObjects.getString("PROVNAME");
									amount = jsonObjects.getString("AMOUNT");
									SKU = jsonObjects.getString("SKC");
									curr = jsonObjects.getString("CURR");
									sortbean = new SortBean(sort1, amount, SKU, curr);
									rows.add(sortbean);
									break;
							}
						}
						// Returns the previously held rows plus this page's rows, e.g. 20 held and
						// 20 fetched gives 40.
						return rows;
					} else {
						// A total of zero is treated like a failure, so onPostExecute clears the
						// counters only if nothing is held yet.
						return null;
					}
					
				}else {
					// A server-side error is shown as a dialog, and the task then returns null, so
					// the view shows 0 rows when none are held.
					final String syserror = jsonObjects.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(LsrbhzzlActivity.this, "", "", syserror);
						}
					});
				}
			} catch (Exception e) {
				// Any exception from building the request, the post or the JSON parsing ends up
				// here and is reported to the user as a connection problem.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Reached after a syserror or an exception; onPostExecute then keeps whatever rows
			// were already shown.
			return null;
		}
		
	}

}
