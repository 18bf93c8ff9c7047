/*
 * Shows the transfer-in summary report as a paged list. onCreate reads the request JSON and
 * display options from the launching Intent, sets up the columns for the chosen summary mode, then
 * starts a MyTask. Each MyTask posts the request plus paging, sort and field parameters to
 * repcxdbrk in the background, appends the returned rows to the shared list, and on the UI thread
 * hands a copy of that list to the adapter along with the counts and totals. An idle scroll at the
 * bottom of the list starts the next page through onLoad, and isLoading keeps requests from
 * overlapping.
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
 * 调拨入库汇总表
 */
public class CxdrhzlActivity extends BaseActivity {
	private ImageButton backBtn; // 返回键
	private TextView title; // 标题
	private TextView showRecord; // 返回行数
	private TextView totalRecord; // 总行数
	private LayoutInflater inFlater; // 布局填充
	private ListView infoList; // 汇总列表
	private View footer; // 尾布局
	/**
	 * Decides both which columns initView reveals and which JSON keys each row is read from; 0 to
	 * 8 are parsed, and any other value adds no rows.
	 */
	private int hzfs; // 汇总方式编号
	private Intent intent;

	private boolean isLoading; // 加载更多数据
	/**
	 * Holds every row loaded so far across all pages; doInBackground appends to it and returns it,
	 * and onLoad compares its size with total.
	 */
	private List<SortBean> list = new ArrayList<SortBean>();
	private SortBean sortbean;
	private String orderType; // 排序的类型
	private String stat;
	private String summaryway; // 汇总方式
	/**
	 * Next page number to request; it is advanced only after a reply with total above zero, so an
	 * empty or syserror reply asks for the same page again.
	 */
	private int page = 1; // 初始值
	/**
	 * Row count the server reports for the whole query, overwritten by each reply.
	 */
	private int total; // 全部数据的总数
	private int listSize; // 当前数据的长度
	/**
	 * Position just past the last visible row, set in onScroll and compared with totalItemCount to
	 * detect the bottom of the list.
	 */
	private int lastVisibleItem;
	private int totalItemCount;

	/**
	 * Scratch values for the row being parsed, overwritten for each JSON row before a SortBean is
	 * built from them.
	 */
	private String sort1, sort2, sort3, sort4, amount, SKU, curr; // 数据填充
	private CxcghzzlAdapter adapter;
	private TextView totalTxt; // 汇总栏
	private TextView colorTitle; // 颜色标题
	private TextView colorFoot; // 颜色统计
	private TextView sizeTitle; // 尺码标题
	private TextView sizeFoot; // 尺码统计
	private TextView amountTxt; // 数量
	private TextView currTxt; // 结算金额
	private String totalamount, totalcurr; // 数量、结算金额
	private String jsonData;
	private Dialog dialog;
	/**
	 * Columns requested per group: summed quantity, the number of distinct ware and colour pairs
	 * as skc, and summed curr; the row parsing reads them back as AMOUNT, SKC and CURR.
	 */
	private static final String fieldlist = "sum(b.amount) as amount,count(distinct'^'||b.wareid||'^'||b.colorid||'^') as skc,sum(b.curr) as curr";
	/**
	 * Grand totals over the whole query, with nvl turning an empty sum into 0; they are read back
	 * as totalamt and totalcurr.
	 */
	private static final String sumlist = "nvl(sum(amount),0) as totalamt,nvl(sum(curr),0) as totalcurr";
	private int tag;
	/**
	 * 入口函数
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxdrhzzl);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Must run first: initView needs hzfs to pick columns, and MyTask needs jsonData and
		// orderType.
		getInfo(); //获取上一个界面传递的数据
		initView();
		new MyTask().execute(); // 异步请求数据
	}

	/**
	 * 获取上一个界面传递的数据
	 * 
	 */
	private void getInfo() {
		intent = getIntent();
		stat = intent.getStringExtra("stat");
		// Defaults to 0 when absent, which is the grouping by ware number.
		hzfs = intent.getIntExtra("hzfs", 0);
		sortid = intent.getIntExtra("sortid", 1);
		orderType = intent.getStringExtra("order");
		tag = intent.getIntExtra("tag", 1);
		summaryway = intent.getStringExtra("summaryway"); //汇总
		// Base request body, parsed again for every page so the paging fields go into a fresh
		// object each time.
		jsonData = intent.getStringExtra("json");
	}

	private int sortid;
	/**
	 * 初始化界面
	 * 
	 */

	private void initView() {

		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("调拨入库汇总表");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		amountTxt=(TextView)findViewById(R.id.tv_amount);//数量
		currTxt=(TextView)findViewById(R.id.tv_curr);//结算金额
		infoList = (ListView) findViewById(R.id.infoList);
		inFlater = LayoutInflater.from(getApplicationContext());
		// 汇总栏
		totalTxt = (TextView) findViewById(R.id.sunmmary_item);
		// The footer holds the loading indicator; it is added hidden and before any adapter is
		// set, which older ListView versions require.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		infoList.addFooterView(footer);
		backBtn.setOnClickListener(this);
		infoList.setOnScrollListener(this);

		// 按汇总方式显示对应的列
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
			sizeTitle.setVisibility(View.VISIBLE);
			sizeFoot.setVisibility(View.VISIBLE);
			colorTitle.setVisibility(View.VISIBLE);
			colorFoot.setVisibility(View.VISIBLE);
			break;
		default:
			totalTxt.setText(summaryway);
			break;
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			onBackPressed();
		}
	}
	/*
	 * (非 Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with row 10 first and 8 rows visible this gives 18, which equals totalItemCount
		// once the last row is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops with the last row visible and no task running;
		// isLoading is set here so a second idle event cannot start another request.
		if (totalItemCount == lastVisibleItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLoading == false) {
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();
		}
	}
	
	/**
	 * Called from doInBackground, so the dialog work is posted to the UI thread; the dialog is
	 * built once, then reshown only when hidden.
	 */
	private void showProgressBar() { // 显示加载条
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(CxdrhzlActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
	
	private void onLoad() {
		// Stops when every server row is held: with total 45 and 45 rows loaded it hides the
		// footer and toasts that all data is loaded instead of requesting.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
					.show();
		} else {
			new MyTask().execute();
		}
	}
	
	/**
	 * Fetches one page; a null result means a failure, a syserror reply or a total of zero.
	 */
	private class MyTask extends AsyncTask<String, Void, List<SortBean>> {
		/**
		 * Warning text from the latest reply, set in the background and shown as a toast once the
		 * task finishes.
		 */
		private String warning;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// isLoading stays set while a task runs and is cleared when it finishes.
			isLoading = true;
		}
		
		/*
		 * (非 Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(List<SortBean> result) {
			super.onPostExecute(result);
			// Runs on every outcome, so the dialog and the footer indicator are cleared even when
			// no rows arrived.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (!TextUtils.isEmpty(warning)) {
				Toast.makeText(getApplicationContext(), warning,
						Toast.LENGTH_SHORT).show();
			}

			// On no data, the row count shows the rows already loaded while the total shown is whatever total holds now.
			if (result == null) { // 无数据
				isLoading = false;
				listSize = list.size();
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");

			} else { // 有数据
				listSize = list.size();
				if (adapter == null) {
					// The adapter always receives a copy of the full accumulated list, not only
					// the new page.
					adapter = new CxcghzzlAdapter(CxdrhzlActivity.this, new ArrayList<SortBean>(result));
					infoList.setAdapter(adapter);
				} else {
					adapter.updateDate(new ArrayList<SortBean>(result));
				}
				// These totals come from sumlist and cover the whole query, not just the pages
				// loaded so far.
				currTxt.setText(totalcurr);
				amountTxt.setText(totalamount);
			
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
				isLoading = false;
			}

		}
		
		@Override
		protected List<SortBean> doInBackground(String... params) {
			showProgressBar();
			try {
				// Request body: the caller's filters plus page, Constants.ROWS as the page size,
				// the order from the Intent and the field and total expressions; put replaces any
				// key of the same name from jsonData.
				JSONObject jsonObject = new JSONObject(jsonData);
				jsonObject.put("flyang", "20150107");
				jsonObject.put("sortlist", "AMOUNT asc");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("order", orderType);
				jsonObject.put("fieldlist", fieldlist);
				jsonObject.put("sumlist", sumlist);

				String url = "repcxdbrk";
				String json = HttpUtils.doPost(url, jsonObject, 0);
				JSONObject object = new JSONObject(json);
				// A syserror reply shows its text in a prompt dialog and returns null without
				// touching list, page or total.
				if (object.has("syserror")) {
					final String syserror = object.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(
									CxdrhzlActivity.this, "", "",
									syserror);
						}
					});
					return null;
				}

				// getString and getInt throw when a key is missing, so a reply lacking warning,
				// total, totalamt or totalcurr ends in the catch block with the network toast.
				warning = object.getString("warning");
				total = object.getInt("total");
				totalamount = object.getString("totalamt");
				totalcurr = object.getString("totalcurr");
				totalcurr=ArithUtils.format(0, totalcurr);
				// page advances before the rows are parsed; a total of 0 leaves page unchanged and
				// returns null.
				if (total > 0) { // 	获得数据的总数目
					page++;
					JSONArray reportArray = object.getJSONArray("rows");

					for (int i = 0; i < reportArray.length(); i++) {
						object = reportArray.getJSONObject(i);
						// hzfs picks the grouping keys: 0 reads ware number and name, 1 adds
						// colour and 2 adds colour and size, while 3 to 8 each read one name
						// field; every mode also reads AMOUNT, SKC and CURR.
						switch (hzfs) {
						case 0: //以货号汇总
							sort1 = object.getString("WARENO");
							sort2 = object.getString("WARENAME");
							amount = object.getString("AMOUNT");
							SKU = object.getString("SKC");
							curr = object.getString("CURR");
							sortbean = new SortBean(sort1, sort2, amount, SKU,
									curr);
							list.add(sortbean);
							break;
						case 1: //以货号加颜色汇总
							sort1 = object.getString("WARENO");
							sort2 = object.getString("WARENAME");
							sort3 = object.getString("COLORNAME");
							amount = object.getString("AMOUNT");
							SKU = object.getString("SKC");
							curr = object.getString("CURR");
							sortbean = new SortBean(sort1, sort2, sort3, amount,
									SKU, curr);
							list.add(sortbean);
							break;
						case 2: //以货号加颜色加尺码汇总
							sort1 = object.getString("WARENO");
							sort2 = object.getString("WARENAME");
							sort3 = object.getString("COLORNAME");
							sort4 = object.getString("SIZENAME");
							amount = object.getString("AMOUNT");
							SKU = object.getString("SKC");
							curr = object.getString("CURR");
							sortbean = new SortBean(sort1, sort2, sort3, sort4,
									amount, SKU, curr);
							list.add(sortbean);
							break;
						case  3://以大类汇总
							sort1 = object.getString("TYPENAME");
							amount = object.getString("AMOUNT");
							SKU = object.getString("SKC");
							curr = object.getString("CURR");
							sortbean = new SortBean(sort1, amount, SKU,
									curr);
							list.add(sortbean);
							break;
						case 4://以品牌汇总
							sort1 = object.getString("BRANDNAME");
							amount = object.getString("AMOUNT");
							SKU = object.getString("SKC");
							curr = object.getString("CURR");
							sortbean = new SortBean(sort1, amount, SKU,
									curr);
							list.add(sortbean);
							break;
						case 5://以季节汇总
							sort1 = object.getString("SEASONNAME");
							amount = object.getString("AMOUNT");
							SKU = object.getString("SKC");
							curr = object.getString("CURR");
							sortbean = new SortBean(sort1, amount, SKU,
									curr);
							list.add(sortbean);
							break;
						case 6://以到货年月汇总
							sort1 = object.getString("NOTEDATE");
							amount = object.getString("AMOUNT");
							SKU = object.getString("SKC");
							curr = object.getString("CURR");
							sortbean = new SortBean(sort1, amount, SKU,
									curr);
							list.add(sortbean);
							break;
						case 7://以仓位汇总
							sort1 = object.getString("HOUSENAME");
							amount = object.getString("AMOUNT");
							SKU = object.getString("SKC");
							curr = object.getString("CURR");
							sortbean = new SortBean(sort1, amount, SKU,
									curr);
							list.add(sortbean);
							break;
						case 8:	//出库仓位汇总
							sort1 = object.getString("FROMHOUSENAME");
							amount = object.getString("AMOUNT");
							SKU = object.getString("SKC");
							curr = object.getString("CURR");
							sortbean = new SortBean(sort1, amount, SKU,
									curr);
							list.add(sortbean);				
							break;
						default:
							break;
						}				
					}
					// Returns the whole shared list, so onPostExecute sees every page, not only
					// this one.
					return list;
				} else {
					return null;
				}

			} catch (Exception e) {
				// Any failure in building, posting or parsing is reported as a poor network
				// connection, and the method returns null.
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

}
