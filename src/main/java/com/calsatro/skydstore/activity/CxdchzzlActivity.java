/*
 * Shows a paged transfer-out summary report that is fetched from the server and grouped in the way
 * the caller chose. onCreate reads the intent extras, sets the visible columns to match the
 * grouping, and starts the first MyTask. The scroll callbacks track when the last row is in view,
 * and onLoad then either reports that every row is loaded or starts another MyTask. Each MyTask
 * posts the query for the current page, turns the returned rows into SortBean objects, appends
 * them to the shared list and advances page. The isLoading flag keeps two requests from running at
 * once.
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

/**
 * 调拨出库汇总-查询调拨汇总账类
 * 
 */
public class CxdchzzlActivity extends BaseActivity {

	private ImageButton backBtn;// 返回按钮
	private TextView title;// 标题
	/**
	 * Holds the rows from every page loaded so far. Each successful MyTask appends to it and gives
	 * the adapter a fresh copy of the whole list, so it must not be cleared between pages.
	 */
	private List<SortBean> list = new ArrayList<SortBean>();
	private CxcghzzlAdapter adapter;
	private ListView infoList;
	private LayoutInflater inFlater;
	private int listSize;
	private SortBean sortbean;
	private TextView showRecord;// 显示的记录条数
	private TextView totalRecord;// 总计的记录条数
	private TextView amountTxt;// 数量合计栏
	private TextView currTxt;// 金额合计栏
	private TextView totalTxt;// 汇总方式栏
	private TextView colorTitle;
	private TextView colorFoot;
	private TextView sizeTitle;
	private TextView sizeFoot;
	/**
	 * Chooses both the extra column headers in initView and the JSON keys read for each row in
	 * doInBackground; rows are parsed only for values 0 to 8, and any other value adds none.
	 */
	private int hzfs;// 汇总方式
	private Intent intent;// 获得Intent对象
	private String amount;// 数量
	private String curr;// 金额
	private String summaryway;// 汇总方式
	private String sort1;// 排序名(列名)栏目1
	private String sort2;// 排序名(列名)栏目2
	private String sort3;// 排序名(列名)栏目3
	private String sort4;// 排序名(列名)栏目4
	private String SKU;// 款色数
	private Dialog dialog;// 进度对话框
	/**
	 * Starts at 1 and only goes up after a response whose total is above zero, so a failed or
	 * error response requests the same page again on the next load.
	 */
	private int page = 1;// 页面数
	/**
	 * Updated from each response; onLoad compares the loaded row count with it to decide whether
	 * another page exists.
	 */
	private int total;// 总计的记录条数
	private int sortid;// 排序id
	private String totalamount;// 合计栏的数量总和
	private String totalcurr;// 合计栏的金额总和
	private String orderType;// 排序类型
	private int lastVisibleItem;// 最后一个可见的item
	private int totalItemCount;// 总数量
	/**
	 * Set before a request starts and cleared only in onPostExecute, so a scroll that arrives
	 * during a request is ignored.
	 */
	private boolean isLoading;// 是否正在加载
	private View footer;// 底部view
	private int tag;// 标识码
	private String stat;// 模块名字
	private String jsonData;// 传过来的json参数
	/**
	 * The aliases totalamt and totalcurr are the keys read back for the footer totals, and
	 * fieldlist's amount, skc and curr come back in the rows as AMOUNT, SKC and CURR.
	 */
	private static final String sumlist = "nvl(sum(amount),0) as totalamt,nvl(sum(curr),0) as totalcurr";// 合计栏参数
	private static final String fieldlist = "sum(b.amount) as amount,count(distinct'^'||b.wareid||'^'||b.colorid||'^') as skc,sum(b.curr) as curr";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxdchzzl);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Must run before initView, which switches on hzfs and shows summaryway.
		getInfo();
		initView();
		new MyTask().execute();
	}

	// 获得上一个界面传过来的参数
	private void getInfo() {
		intent = getIntent();
		stat = intent.getStringExtra("stat");
		// A missing extra gives 0, the case that shows no colour or size columns and reads
		// WARENO/WARENAME rows.
		hzfs = intent.getIntExtra("hzfs", 0);
		sortid = intent.getIntExtra("sortid", 1);
		orderType = intent.getStringExtra("order");
		tag = intent.getIntExtra("tag", 1);
		summaryway = intent.getStringExtra("summaryway");
		jsonData = intent.getStringExtra("json");

	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("调拨出库汇总报表");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		amountTxt = (TextView) findViewById(R.id.tv_amount);
		currTxt = (TextView) findViewById(R.id.tv_curr);
		infoList = (ListView) findViewById(R.id.infoList);

		inFlater = LayoutInflater.from(getApplicationContext());
		totalTxt = (TextView) findViewById(R.id.sunmmary_item);

		// The footer's loading row starts hidden and is shown only while a scroll-triggered page
		// load runs; it is added here, before MyTask first sets the adapter.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		infoList.addFooterView(footer);
		// Mode 1 shows the colour column, mode 2 shows colour and size, and every other mode puts
		// the passed-in summary text in the header instead.
		switch (hzfs) {
		case 1:// 颜色汇总
			colorTitle = (TextView) findViewById(R.id.color_item);
			colorFoot = (TextView) findViewById(R.id.color_foot);
			colorTitle.setVisibility(View.VISIBLE);
			colorFoot.setVisibility(View.VISIBLE);
			break;

		case 2:// 颜色+尺码汇总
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
			totalTxt.setText(summaryway);// 汇总方式
			break;
		}

		// The activity receives both the back-button clicks and the list's scroll events through
		// the onClick, onScroll and onScrollStateChanged overrides below.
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
		// Example: first visible row 10 with 8 rows visible gives 18, which equals totalItemCount
		// when the last row, counted with the footer, is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when the bottom is reached and scrolling has stopped, not on every scroll
		// frame.
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
			if (isLoading)
				return;
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();
		}

	}

	// 展示进度框
	private void showProgressBar() {
		// Called from doInBackground on a worker thread, so the dialog work is posted to the UI
		// thread; the dialog is made once and shown again on later loads.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(CxdchzzlActivity.this);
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
		// Example: total 45 with 45 rows loaded shows the toast; with 40 loaded, the next page is
		// requested.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * Run with no arguments; it returns the shared list after a page with rows is parsed, and null
	 * after an error, a failure or an empty result.
	 */
	private class MyTask extends AsyncTask<String, List<String>, List<SortBean>> {

		/**
		 * Filled from the response's warning field, or with the failure text when an exception is
		 * caught, and shown as a toast after the request.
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
			LoadingDialog.setLoadingDialogDismiss(dialog);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (!TextUtils.isEmpty(warning)) {
				Toast.makeText(getApplicationContext(), warning, Toast.LENGTH_SHORT).show();
			}
			// On null, the rows already shown stay as they are and only the counters are
			// refreshed.
			if (result == null) {
				listSize = list.size();
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
				isLoading = false;
			} else {
				listSize = list.size();
				if (adapter == null) {
					// A copy is passed so that the adapter's data stays apart from list, which the
					// next page appends to.
					adapter = new CxcghzzlAdapter(CxdchzzlActivity.this, new ArrayList<SortBean>(result));
					infoList.setAdapter(adapter);
				} else {
					adapter.updateDate(new ArrayList<SortBean>(result));
				}
				// These totals come from sumlist and cover the whole query, not only the pages
				// loaded so far; totalcurr is passed through ArithUtils.format first, while
				// totalamount is shown as received.
				currTxt.setText(totalcurr);
				amountTxt.setText(totalamount);
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
				isLoading = false;
			}

		}

		/**
		 * 从服务器分页获取调拨出库汇总数据
		 * */
		@Override
		protected List<SortBean> doInBackground(String... params) {
			showProgressBar();
			String response;
			try {
				// The base query is parsed again on each request, and the paging and field keys
				// are then written over it, so values from earlier pages don't carry over.
				JSONObject jsonObject = new JSONObject(jsonData);
				jsonObject.put("flyang", "20150107");
				jsonObject.put("sortlist", "AMOUNT asc");
				jsonObject.put("page", page);
				// Constants.ROWS sets the page size.
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("order", orderType);



				jsonObject.put("fieldlist", fieldlist);
				jsonObject.put("sumlist", sumlist);

				// A blocking call, made here on the AsyncTask worker thread.
				response = HttpUtils.doPost("repcxdbck", jsonObject, 0);

				JSONObject json = new JSONObject(response);
				// A syserror response shows a prompt dialog and falls through to return null,
				// leaving page unchanged.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(CxdchzzlActivity.this, "", "", syserror);
						}
					});
				} else {
					// getString and getInt throw when a key is absent, which lands in the catch
					// and gives the generic failure warning.
					warning = json.getString("warning");
					total = json.getInt("total");
					totalamount = json.getString("totalamt");
					totalcurr = json.getString("totalcurr");
					totalcurr = ArithUtils.format(0, totalcurr);

					// With a total of zero, page isn't advanced and null is returned, so the list
					// is left unchanged.
					if (total > 0) {
						page++;
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							// json is reused for each row object, because the response object is
							// no longer needed once its totals and rows are read.
							json = array.getJSONObject(i);
							// The SortBean constructor used depends on the mode: five arguments
							// for mode 0, six with colour, seven with colour and size, and four
							// for the single-column groupings in modes 3 to 8.
							switch (hzfs) {
							case 0:// 无汇总
								sort1 = json.getString("WARENO");
								sort2 = json.getString("WARENAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								curr = json.getString("CURR");
								sortbean = new SortBean(sort1, sort2, amount, SKU, curr);
								list.add(sortbean);
								break;
							case 1:// 颜色汇总
								sort1 = json.getString("WARENO");
								sort2 = json.getString("WARENAME");
								sort3 = json.getString("COLORNAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								curr = json.getString("CURR");

								sortbean = new SortBean(sort1, sort2, sort3, amount, SKU, curr);
								list.add(sortbean);
								break;
							case 2:// 颜色+尺码汇总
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
							case 3:// 按货品大类汇总
								sort1 = json.getString("TYPENAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								curr = json.getString("CURR");

								sortbean = new SortBean(sort1, amount, SKU, curr);
								list.add(sortbean);
								break;
							case 4:// 按货品品牌汇总
								sort1 = json.getString("BRANDNAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								curr = json.getString("CURR");

								sortbean = new SortBean(sort1, amount, SKU, curr);
								list.add(sortbean);
								break;
							case 5:// 按货品季节汇总
								sort1 = json.getString("SEASONNAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								curr = json.getString("CURR");

								sortbean = new SortBean(sort1, amount, SKU, curr);
								list.add(sortbean);
								break;
							case 6:// 按单据日期汇总
								sort1 = json.getString("NOTEDATE");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								curr = json.getString("CURR");

								sortbean = new SortBean(sort1, amount, SKU, curr);
								list.add(sortbean);
								break;
							case 7:// 按调出仓库汇总
								sort1 = json.getString("HOUSENAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								curr = json.getString("CURR");

								sortbean = new SortBean(sort1, amount, SKU, curr);
								list.add(sortbean);
								break;
							case 8:// 按调入仓库汇总
								sort1 = json.getString("TOHOUSENAME");
								amount = json.getString("AMOUNT");
								SKU = json.getString("SKC");
								curr = json.getString("CURR");

								sortbean = new SortBean(sort1, amount, SKU, curr);
								list.add(sortbean);
								break;
							}
						}
						// Returns the shared list itself; onPostExecute copies it before handing
						// it to the adapter.
						return list;
					}
				}
			} catch (Exception e) {
				// Any failure, in the network call or in JSON parsing, ends with this warning and
				// a null result.
				e.printStackTrace();
				warning = "数据加载失败";
			}
			return null;
		}
	}
}
