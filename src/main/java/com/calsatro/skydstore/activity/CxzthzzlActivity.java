/*
 * Shows a paged, summarized list of in-transit goods. onCreate reads the query settings from the
 * launching Intent, sets up the header columns for the grouping mode in hzfs, and starts a MyTask.
 * Each MyTask posts the stored JSON query, plus paging and field parameters, to the repcxdbzt
 * endpoint and appends the returned rows to the shared list as SortBean objects. Scrolling to the
 * bottom while idle starts another MyTask until the list size equals the server total. The
 * isLoading flag, page counter and list are shared between the scroll callbacks and the task.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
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
import com.calsatro.skydstore.adapter.CxzthzlAdapter;
import com.calsatro.skydstore.domain.SortBean;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CxzthzzlActivity extends BaseActivity {
	private TextView title;
	private ImageButton backBtn;
	private String stat;
	private int hzfs;// 汇总格式
	private String amt, skc;// 数量，款数
	private String money;// 金额
	/**
	 * Holds every row from all pages loaded so far; onLoad compares its size with total to decide
	 * whether more pages remain.
	 */
	private List<SortBean> list = new ArrayList<SortBean>();
	private SortBean sortbean;
	private String sort1, sort2, sort3, sort4;
	private int sortid;
	private Dialog dialog;
	private String orderType;
	private String summaryway;
	private String jsonData;
	private int tag;
	private TextView showRecord;
	private TextView totalRecord;
	private TextView totalTxt;
	/** listview底部视图 **/
	private View footer;
	/**
	 * Next page number to request; it starts at 1 and is incremented in doInBackground only when a
	 * response reports total greater than 0.
	 */
	private int page = 1;
	private LayoutInflater inFlater;
	private CxzthzlAdapter adapter;
	private ListView infoList;
	private int listSize;
	/**
	 * Row count the server reports for the whole query; each response overwrites it.
	 */
	private int total;
	private Intent intent;
	/**
	 * Set while a MyTask runs and cleared in onPostExecute, so onScrollStateChanged cannot launch
	 * overlapping requests.
	 */
	private boolean isLoading;
	/**
	 * Updated by onScroll; when the two are equal, the last adapter item, including the footer, is
	 * on screen.
	 */
	private int lastVisibleItem, totalItemCount;
	private TextView colorTitleTxt, colorFootTxt, sizeTitleTxt, sizeFootTxt;
	/**
	 * Sent as the fieldlist parameter. It asks for the summed amount, a count of distinct ware and
	 * color pairs built as a concatenated key, and the summed curr, whose aliases line up with the
	 * AMOUNT, SKC and CURR keys read from each row.
	 */
	private static final String fieldlist = "sum(b.amount) as amount,"
			+ "count(distinct'^'||b.wareid||'^'||b.colorid||'^') as skc,"
			+ "sum(b.curr) as curr";
	/**
	 * Sent as sumlist to get grand totals; nvl turns an empty sum into 0, and the totals come back
	 * as totalamt and totalcurr.
	 */
	private static final String sumlist = "nvl(sum(amount),0) as totalamt,"
			+ "nvl(sum(curr),0) as totalcurr";
	private TextView amountTxt, currTxt;
	private String totalamount, totalcurr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxzthzzl);
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// getInfo must run before initView, which switches on hzfs, and before the first MyTask,
		// which parses jsonData.
		getInfo();
		initView();
		new MyTask().execute();
	}

	/**
	 * 获取前一activity传递过来的数据
	 */
	private void getInfo() {
		intent = this.getIntent();
		stat = intent.getStringExtra("stat");
		hzfs = intent.getIntExtra("hzfs", 0);
		sortid = intent.getIntExtra("sortid", 1);
		orderType = intent.getStringExtra("order");
		tag = intent.getIntExtra("tag", 1);
		summaryway = intent.getStringExtra("summaryway");
		// Base query object; doInBackground parses it afresh for every page, so a value that does
		// not parse makes every load end with the generic failure warning.
		jsonData = intent.getStringExtra("json");
	}

	/**
	 * UI界面初始化
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("查询在途商品汇总");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		showRecord = (TextView) this.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) this.findViewById(R.id.tv_common_totalRecord);
		amountTxt = (TextView) findViewById(R.id.tv_amount);
		currTxt = (TextView) findViewById(R.id.tv_curr);
		infoList = (ListView) findViewById(R.id.infoList);
		
		inFlater = LayoutInflater.from(getApplicationContext());
		totalTxt = (TextView) findViewById(R.id.sunmmary_item);
		// The footer holds the loading indicator; it starts hidden and is shown only while a
		// further page is being fetched.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer counts in totalItemCount, so the bottom check in onScrollStateChanged passes
		// only once the footer is scrolled into view.
		infoList.addFooterView(footer);
		backBtn.setOnClickListener(this);
		infoList.setOnScrollListener(this);
		
		// hzfs picks the extra columns. 1 adds color, 2 adds color and size, and any other value
		// keeps only the first column, labelled with summaryway.
		switch (hzfs) {
		case 1:// 商品+颜色
			totalTxt.setText("商品");
			colorTitleTxt = (TextView) findViewById(R.id.colortile_cxzt);
			colorFootTxt = (TextView) findViewById(R.id.colorfoot_cxzt);
			colorTitleTxt.setVisibility(View.VISIBLE);
			colorFootTxt.setVisibility(View.VISIBLE);
			break;
		case 2:// 商品+颜色+尺码
			totalTxt.setText("商品");
			colorTitleTxt = (TextView) findViewById(R.id.colortile_cxzt);
			colorFootTxt = (TextView) findViewById(R.id.colorfoot_cxzt);
			sizeTitleTxt = (TextView) findViewById(R.id.sizetitle_cxzt);
			sizeFootTxt = (TextView) findViewById(R.id.sizefoot_cxzt);
			colorTitleTxt.setVisibility(View.VISIBLE);
			colorFootTxt.setVisibility(View.VISIBLE);
			sizeTitleTxt.setVisibility(View.VISIBLE);
			sizeFootTxt.setVisibility(View.VISIBLE);
			break;
		default:
			totalTxt.setText(summaryway);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			this.onBackPressed();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index just past the last visible item. For example, first 10 with 8 visible gives 18,
		// which equals a totalItemCount of 18 when the footer at index 17 is showing.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops with the last item in view, so a fling past the bottom
		// loads once it settles.
		if (totalItemCount == lastVisibleItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * 显示进度条
	 */
	private void showProgressBar() {
		// doInBackground calls this from a worker thread, so the dialog is created and shown on
		// the UI thread; it is created once and reused for later pages.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(CxzthzzlActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	private void onLoad() {
		// All rows are loaded once the list size reaches the server total, for example 45 rows
		// held with a total of 45.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Fetches the next page; page was already advanced by the previous successful
			// response.
			new MyTask().execute();
		}
	}

	/**
	 * Runs one page request. doInBackground builds and posts the query and parses rows into the
	 * shared list, and onPostExecute refreshes the adapter, totals and record counters on the UI
	 * thread.
	 */
	private class MyTask extends AsyncTask<String, List<String>, List<SortBean>> {

		private String warning;// 请求结果提示
		/**
		 * Holds the whole response first, then is reassigned to each row object while the rows are
		 * parsed.
		 */
		private JSONObject json;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This runs on the UI thread as soon as execute() is called. The flag stays set until
			// the task ends.
			isLoading = true;
		}

		@Override
		protected void onPostExecute(List<SortBean> result) {
			super.onPostExecute(result);
			// Dismisses the dialog from showProgressBar whether or not the request succeeded.
			LoadingDialog.setLoadingDialogDismiss(dialog);// 结束转圈
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (!TextUtils.isEmpty(warning)) {
				Toast.makeText(getApplicationContext(), warning, Toast.LENGTH_SHORT).show();
			}
			// A null result comes from a syserror, a parse or network exception, or total 0. All
			// of them show the rows already loaded.
			if (null == result) {
				isLoading = false;
				listSize = list.size();
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
			} else {
				// This is the count of every row loaded so far, not only this page. result is the
				// same accumulated list, and the adapter always receives a copy of every row.
				listSize = list.size();
				if (adapter == null) {// 首次显示
					adapter = new CxzthzlAdapter(CxzthzzlActivity.this, new ArrayList<SortBean>(result));
					infoList.setAdapter(adapter);
				} else {// 刷新内容
					adapter.updateDate(new ArrayList<SortBean>(result));
				}

				// These totals come from the latest response, so they describe the full query, not
				// only the rows shown.
				currTxt.setText(totalcurr);
				amountTxt.setText(totalamount);
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
				isLoading = false;
			}
		}

		@Override
		protected List<SortBean> doInBackground(final String... params) {
			// Shows the loading dialog for every page, not just the first.
			showProgressBar();
			SingatureUtil.getSingature("");
			JSONObject jsonObj = null;
			String result = null;
			try {
				jsonObj = new JSONObject(jsonData);
				jsonObj.put("flyang", "20150107");
				jsonObj.put("sortlist", "AMOUNT asc");// 按数量升序
				// page and rows select which slice of the result set the server returns.
				jsonObj.put("page", page);
				jsonObj.put("rows", Constants.ROWS);
				jsonObj.put("order", orderType);// 排序顺序
				jsonObj.put("fieldlist", fieldlist);
				jsonObj.put("sumlist", sumlist);
				
				// Blocking POST on the worker thread; the response text must be a JSON object, or
				// the parse below throws into the catch.
				result = HttpUtils.doPost("repcxdbzt", jsonObj, 0);

				json = new JSONObject(result);
				// A syserror response shows a dialog and falls through to return null, leaving
				// list, page and total unchanged.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CxzthzzlActivity.this,
									"", "", syserror);
						}
					});

				}else{
					// getString or getInt throws if warning, total, totalamt or totalcurr is
					// missing, which lands in the catch and replaces warning with the generic
					// failure message.
					warning = json.getString("warning");// 其他错误信息
					total = json.getInt("total");// 总记录数
					totalamount=json.getString("totalamt");
					totalcurr=json.getString("totalcurr");
					totalcurr=ArithUtils.format(0, totalcurr);
					// With total 0, page stays the same and null is returned, so onPostExecute
					// only refreshes the counters.
					if (total > 0) {
						// page advances before the rows are parsed, so if a row fails to parse,
						// the rows before it stay in the list and the next load asks for the
						// following page.
						page++;
						JSONArray temp = json.getJSONArray("rows");
						for (int i = 0; i < temp.length(); i++) {
							json = temp.getJSONObject(i);
							// Each hzfs mode reads a different set of group keys, and each reads
							// AMOUNT, SKC and CURR. Modes 3 to 8 store one key column through the
							// four-argument SortBean constructor. An hzfs outside 0 to 8 adds no
							// rows.
							switch (hzfs) {
							case 0:// 商品
								sort1 = json.getString("WARENO");
								sort2 = json.getString("WARENAME");
								amt = json.getString("AMOUNT");
								skc = json.getString("SKC");
								money = json.getString("CURR");
								sortbean = new SortBean(sort1, sort2, amt, skc, money);
								list.add(sortbean);
								break;
							case 1:// 商品+颜色
								sort1 = json.getString("WARENO");
								sort2 = json.getString("WARENAME");
								sort3 = json.getString("COLORNAME");
								amt = json.getString("AMOUNT");
								skc = json.getString("SKC");
								money = json.getString("CURR");
								sortbean = new SortBean(sort1, sort2, sort3, amt, skc, money);
								list.add(sortbean);
								break;
							case 2:// 商品+颜色+尺码
								sort1 = json.getString("WARENO");
								sort2 = json.getString("WARENAME");
								sort3 = json.getString("COLORNAME");
								sort4 = json.getString("SIZENAME");
								amt = json.getString("AMOUNT");
								skc = json.getString("SKC");
								money = json.getString("CURR");
								sortbean = new SortBean(sort1, sort2, sort3, sort4, amt, skc, money);
								list.add(sortbean);
								break;
							case 3:// 类别
								sort1 = json.getString("TYPENAME");
								amt = json.getString("AMOUNT");
								skc = json.getString("SKC");
								money = json.getString("CURR");
								sortbean = new SortBean(sort1, amt, skc, money);
								list.add(sortbean);
								break;
							case 4:// 品牌
								sort1 = json.getString("BRANDNAME");
								amt = json.getString("AMOUNT");
								skc = json.getString("SKC");
								money = json.getString("CURR");
								sortbean = new SortBean(sort1, amt, skc, money);
								list.add(sortbean);
								break;
							case 5:// 季节
								sort1 = json.getString("SEASONNAME");
								amt = json.getString("AMOUNT");
								skc = json.getString("SKC");
								money = json.getString("CURR");
								sortbean = new SortBean(sort1, amt, skc, money);
								list.add(sortbean);
								break;
							case 6:// 日期
								sort1 = json.getString("NOTEDATE");
								amt = json.getString("AMOUNT");
								skc = json.getString("SKC");
								money = json.getString("CURR");
								sortbean = new SortBean(sort1, amt, skc, money);
								list.add(sortbean);
								break;
							// Mode 7 groups by HOUSENAME and mode 8 by TOHOUSENAME.
							case 7:
								sort1 = json.getString("HOUSENAME");
								amt = json.getString("AMOUNT");
								skc = json.getString("SKC");
								money = json.getString("CURR");
								sortbean = new SortBean(sort1, amt, skc, money);
								list.add(sortbean);
								break;
								
							case 8:
								sort1 = json.getString("TOHOUSENAME");
								amt = json.getString("AMOUNT");
								skc = json.getString("SKC");
								money = json.getString("CURR");
								sortbean = new SortBean(sort1, amt, skc, money);
								list.add(sortbean);
								break;
							default:
								break;
							}

						}
						return list;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Overwrites any server warning already read, so the toast shows only the generic
				// failure.
				warning = "数据加载失败";
			}
			return null;
		}
	}
}
