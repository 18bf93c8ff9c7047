/*
 * Loads purchase-receipt summary rows from the server page by page and shows them in a list, with
 * grand totals of amount and curr. onCreate reads the launch extras in getInfo, builds the views
 * in initView and starts MyTask for the first page. Scrolling to the end while idle calls onLoad,
 * which either reports that everything is loaded or starts another MyTask. Each task copies the
 * current list, appends the next page's rows (parsed by hzfs) and swaps the copy in on the UI
 * thread. page, total, isLoading and the totals are shared between the task and the activity.
 */
package com.calsatro.skydstore.activity.Buy;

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
import com.calsatro.skydstore.activity.BaseActivity;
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
 * 采购入库汇总
 */
public class CxcghzzlActivity extends BaseActivity {

	/** 文本显示标题 */
	private TextView title;
	/** 返回按钮 */
	private ImageButton backBtn;
	/** 当前显示数 */
	private TextView showRecord;
	/** 总记录数 */
	private TextView totalRecord;
	/**
	 * Holds the query results; footer is added to it as an extra last row.
	 */
	private ListView infoList;

	private LayoutInflater inFlater;
	/**
	 * Written by onScroll and compared in onScrollStateChanged to detect that the last row,
	 * counting the footer, is on screen.
	 */
	private int lastVisibleItem, totalItemCount;
	/** 页面listView的尾部view */
	private View footer;
	/**
	 * amountTxt and currTxt show the server's grand totals; the color and size views are looked up
	 * only when hzfs is 1 or 2 and stay null otherwise.
	 */
	private TextView amountTxt, currTxt, colorTitle, sizeTitle, colorFoot,
			sizeFoot, totalTxt;
	/**
	 * 预处理数据
	 */
	private String fieldlist = "sum(case a.ntid when 0 then b.amount else -b.amount end) as amount,count(distinct"
			+ "'^'||b.wareid||'^'||b.colorid||'^') as skc,sum(case a.ntid when 0 then b.curr else -b.curr end) as curr";
	/**
	 * Both strings are sent with every request. fieldlist adds amount and curr when a.ntid is 0
	 * and subtracts them otherwise, and counts distinct ware/color pairs as skc. Here nvl turns
	 * empty sums into 0.
	 */
	private String sumlist = "nvl(sum(amount),0) as totalamt,nvl(sum(curr),0) as totalcurr";
	/**
	 * 保存查询结果
	 */
	private List<SortBean> list = new ArrayList<SortBean>();
	/**
	 * Scratch holder reused for each parsed row before it is added to the task's rows.
	 */
	private SortBean sortbean;
	/** 初始页数 */
	private int page = 1;
	/** 传入参数 */
	private String stat, orderType, summaryway, jsonData;
	/**
	 * Per-row scratch values, plus totalamt and totalcurr, which doInBackground writes and
	 * onPostExecute shows.
	 */
	private String sort1, sort2, sort3, sort4, amount, SKU, curr, totalamt,
			totalcurr;
	/**
	 * hzfs picks both the extra columns in initView and the row fields read in doInBackground; it
	 * defaults to 0 when the extra is absent.
	 */
	private int sortid, tag, hzfs;
	private int listSize;
	/**
	 * Row count reported by the server; onLoad stops paging once list.size() equals it.
	 */
	private int total;
	/** 是否正在加载 */
	private boolean isLoading;
	/** 适配器 */
	private CxcghzzlAdapter adapter;
	private Intent intent;
	/**
	 * Created lazily by showProgressBar and dismissed in onPostExecute.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxcghzzl);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// getInfo must run first: initView switches on hzfs, and MyTask builds its request from
		// jsonData.
		getInfo();
		initView();
		new MyTask().execute();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("采购入库汇总");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		amountTxt = (TextView) findViewById(R.id.tv_amount);
		currTxt = (TextView) findViewById(R.id.tv_curr);
		infoList = (ListView) findViewById(R.id.infoList);
		inFlater = LayoutInflater.from(getApplicationContext());
		totalTxt = (TextView) findViewById(R.id.sunmmary_item);
		// 初始化footer
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		// The loading row stays hidden until a scroll to the end triggers another page.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// 为查询结果加上footer内容
		infoList.addFooterView(footer);
		// The activity handles clicks and scroll events through its own onClick, onScroll and
		// onScrollStateChanged.
		backBtn.setOnClickListener(this);
		infoList.setOnScrollListener(this);
		// hzfs 1 reveals the color column, 2 reveals color and size, and any other value only
		// writes summaryway into the summary header.
		switch (hzfs) {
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

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			onBackPressed();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 10 and 8 visible gives 18, which equals totalItemCount when the
		// footer, the last item, is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only after scrolling has stopped at the end; the isLoading check keeps a second
		// task from starting while one is running.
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

	/**
	 * 显示加载对话框
	 */
	private void showProgressBar() {
		// Posted to the UI thread because doInBackground calls this from a worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 若初始化对话框时，dialog为空，则执行以下语句，添加对话框
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(CxcghzzlActivity.this);
					dialog.show();
				}
				// 如果对话框存在但并非显示状态，则执行show语句
				else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/** 加载更多数据 */
	private void onLoad() {
		// Example: total 45 and 45 rows held means no request is sent, the footer is hidden and a
		// toast says everything is loaded.
		if (list.size() == total) {
			// 移除footer
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();

		} else {
			new MyTask().execute();

		}
	}

	/** 从上个页面获取数据 */
	private void getInfo() {
		// Missing int extras default to hzfs 0, sortid 1 and tag 1. jsonData is the base request
		// body and is parsed in doInBackground, so malformed JSON ends in its catch branch.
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
	 * Fetches one page: copies list before the work, appends parsed rows in the background and
	 * hands the new list to the UI thread.
	 */
	private class MyTask extends AsyncTask<String, List<String>, List<SortBean>> {

		/**
		 * Server warning text or the network message; shown as a toast when not empty.
		 */
		private String warning;

		/**
		 * Built from list on the UI thread so the background appends never touch the list the
		 * adapter is showing until onPostExecute swaps it in.
		 */
		private List<SortBean> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Also set for the first load so scroll events cannot start a parallel task.
			isLoading = true;
			rows = new ArrayList<SortBean>(list);
		}

		@Override
		protected void onPostExecute(List<SortBean> result) {
			super.onPostExecute(result);
			// 关闭加载对话框
			LoadingDialog.setLoadingDialogDismiss(dialog);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			if (!TextUtils.isEmpty(warning)) {
				Toast.makeText(getApplicationContext(), warning,
						Toast.LENGTH_SHORT).show();
			}
			// A null result covers total 0, a syserror response or an exception; the shown rows
			// are kept and only the counts are refreshed, not the totals.
			if (result == null) {
				// 获取listView的总条目数
				listSize = list.size();
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
			} else {
				// The copy built by this task becomes the list, and the adapter receives the same
				// reference.
				list = result;
				// 获取listView的总条目数
				listSize = list.size();
				// 若无适配器则为listView绑定适配器，若有适配器则刷新适配器
				if (adapter == null) {
					adapter = new CxcghzzlAdapter(CxcghzzlActivity.this, result);
					infoList.setAdapter(adapter);
				} else {
					adapter.updateDate(result);
				}
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
				isLoading = false;
				amountTxt.setText(totalamt);
				currTxt.setText(ArithUtils.format(0, totalcurr));
			}
		}

		@Override
		protected List<SortBean> doInBackground(String... params) {
			// Starts the loading dialog; it runs on the UI thread through runOnUiThread.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				// Adds paging fields to the caller's JSON: page is the next page to fetch and rows
				// the page size from Constants.ROWS.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("fieldlist", fieldlist);
				jsonObject.put("sumlist", sumlist);
				String s = HttpUtils.doPost("repcxcgrk", jsonObject, 0);
				jsonObject = new JSONObject(s);
				// A syserror key marks a failed query; otherwise total, warning and both totals
				// must all be present, or getInt/getString throw into the catch branch.
				if (!jsonObject.has("syserror")) {
					total = jsonObject.getInt("total");
					warning = jsonObject.getString("warning");
					totalamt = jsonObject.getString("totalamt");
					totalcurr = jsonObject.getString("totalcurr");
					if (total > 0) {
						// page advances only after a successful response with rows, so a failed
						// request retries the same page.
						page++;
						JSONArray array = jsonObject.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							jsonObject = array.getJSONObject(i);
							// 0 reads ware number and name, 1 adds color, 2 adds color and size,
							// and 3 to 8 each read one label column. Any other value adds nothing
							// for that row.
							switch (hzfs) {
							case 0:
								sort1 = jsonObject.getString("WARENO");
								sort2 = jsonObject.getString("WARENAME");
								amount = jsonObject.getString("AMOUNT");
								SKU = jsonObject.getString("SKC");
								curr = jsonObject.getString("CURR");
								sortbean = new SortBean(sort1, sort2, amount,
										SKU, curr);
								rows.add(sortbean);
								break;
							case 1:
								sort1 = jsonObject.getString("WARENO");
								sort2 = jsonObject.getString("WARENAME");
								sort3 = jsonObject.getString("COLORNAME");
								amount = jsonObject.getString("AMOUNT");
								SKU = jsonObject.getString("SKC");
								curr = jsonObject.getString("CURR");
								sortbean = new SortBean(sort1, sort2, sort3,
										amount, SKU, curr);
								rows.add(sortbean);
								break;
							case 2:
								sort1 = jsonObject.getString("WARENO");
								sort2 = jsonObject.getString("WARENAME");
								sort3 = jsonObject.getString("COLORNAME");
								sort4 = jsonObject.getString("SIZENAME");
								amount = jsonObject.getString("AMOUNT");
								SKU = jsonObject.getString("SKC");
								curr = jsonObject.getString("CURR");
								sortbean = new SortBean(sort1, sort2, sort3,
										sort4, amount, SKU, curr);
								rows.add(sortbean);
								break;
							case 3:
								sort1 = jsonObject.getString("FULLNAME");
								amount = jsonObject.getString("AMOUNT");
								SKU = jsonObject.getString("SKC");
								curr = jsonObject.getString("CURR");
								sortbean = new SortBean(sort1, amount, SKU,
										curr);
								rows.add(sortbean);
								break;
							case 4:
								sort1 = jsonObject.getString("BRANDNAME");
								amount = jsonObject.getString("AMOUNT");
								SKU = jsonObject.getString("SKC");
								curr = jsonObject.getString("CURR");
								sortbean = new SortBean(sort1, amount, SKU,
										curr);
								rows.add(sortbean);
								break;
							case 5:
								sort1 = jsonObject.getString("SEASONNAME");
								amount = jsonObject.getString("AMOUNT");
								SKU = jsonObject.getString("SKC");
								curr = jsonObject.getString("CURR");
								sortbean = new SortBean(sort1, amount, SKU,
										curr);
								rows.add(sortbean);
								break;
							case 6:
								sort1 = jsonObject.getString("NOTEDATE");
								amount = jsonObject.getString("AMOUNT");
								SKU = jsonObject.getString("SKC");
								curr = jsonObject.getString("CURR");
								sortbean = new SortBean(sort1, amount, SKU,
										curr);
								rows.add(sortbean);
								break;
							case 7:
								sort1 = jsonObject.getString("PROVNAME");
								amount = jsonObject.getString("AMOUNT");
								SKU = jsonObject.getString("SKC");
								curr = jsonObject.getString("CURR");
								sortbean = new SortBean(sort1, amount, SKU,
										curr);
								rows.add(sortbean);
								break;
							case 8:
								sort1 = jsonObject.getString("HOUSENAME");
								amount = jsonObject.getString("AMOUNT");
								SKU = jsonObject.getString("SKC");
								curr = jsonObject.getString("CURR");
								sortbean = new SortBean(sort1, amount, SKU,
										curr);
								rows.add(sortbean);
								break;
							}
						}
					} else {
						// With no rows the adapter is left as it was, so an empty query never
						// creates one.
						return null;
					}
					return rows;
				} else {
					// The server message is shown in a prompt dialog on the UI thread, then the
					// method falls through to return null.
					final String syserror = jsonObject.getString("syserror");

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									CxcghzzlActivity.this, "", "", syserror);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Every exception, including a JSON parse error, is reported with this network
				// message.
				warning = "您的网络不佳，请检查连接是否正常";
			}
			return null;
		}

	}
}
