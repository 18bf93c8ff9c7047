/*
 * Shows an inventory count summary (book quantity, counted quantity, difference and difference
 * value) that is fetched page by page from a server into a ListView. onCreate reads the query
 * settings from the launching Intent, sizes the header and footer columns for the chosen grouping,
 * then starts a MyTask. Scrolling to the bottom while idle calls onLoad, which starts another
 * MyTask until the held rows match the server's total. Each task copies the current list on the UI
 * thread, appends the next page in the background, and hands the longer list to onPostExecute,
 * which swaps it in and refreshes the totals and counts. The fields page, total, list and
 * isLoading are shared between the scroll callbacks and the tasks.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.KcpdhzAdapter;
import com.calsatro.skydstore.domain.Kcpdhz;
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
 * 描述：库存盘点汇总
 * 
 */
public class KcpdhzzlActivity extends BaseActivity {
	private TextView warenameTileTxt, colornameTitleTxt, sizenameTitleTxt,
			zhangmianshuTitleTxt, shipanshuTitleTxt, yingkuishuTitleTxt,
			yingkuijineTitleTxt;// 标题文本框：名称、颜色、尺码、账面数、实盘数、盈亏数、盈亏金额
	private TextView warenameFootTxt, colornameFootTxt, sizenameFootTxt,
			zhangmianshuTxt, shipanshuTxt, yingkuishuTxt, yingkuijineTxt,
			totalRecord, showRecord;// 表尾文本框：名称、颜色、尺码、账面数、实盘数、盈亏数、盈亏金额、总记录数、显示记录数
	private ListView infoList;// 库存盘点汇总列表
	private List<Kcpdhz> list = new ArrayList<Kcpdhz>();// 库存盘点汇总数据集合
	private Kcpdhz pdhz;// 库存盘点汇总
	private KcpdhzAdapter adapter;
	private ImageButton backBtn;
	private TextView title;
	private String jsonData;// 查询条件json数据
	/**
	 * hzfs picks the grouping that both the column layout and the row parsing switch on: 0 by
	 * ware, 1 adds color, 2 adds color and size, and 3 reads a HOUSENAME per row. page starts at 1
	 * and advances only after a response that reports rows.
	 */
	private int hzfs, page = 1, listSize, totalItemCount, lastVisibleItem,
			total, tag, sort, listId;// 汇总方式、页数、列表条数、滚动位置、总条数等
	private Intent intent;
	private boolean isLoading;// 列表跟新加载数据开关
	private Dialog dialog;// 数据加载进度条对话框
	private LayoutInflater inFlater;
	private View footer;// listview脚
	private String accname, warename, wareno, accid, colorname, sizename,
			order, stat, message, yingkuijine, yingkuishu, shipanshu,
			zhangmianshu, zhangmianshuAmount, shipanshuAmount,
			yingkuishuAmount, yingkuijineAmount;
	private SharedPreferences sp;
	private String epid;

	/**
	 * Aggregate expressions sent with every request: sums of bookamt, checkamt and amount, a
	 * distinct count of ware and color pairs as skc, and amount times retailsale as retailcurr.
	 * doInBackground reads each row's BOOKAMT, CHECKAMT, AMOUNT and RETAILCURR.
	 */
	private static final String fieldlist = "sum(b.bookamt) as bookamt,sum(b.checkamt) as checkamt,sum(b.amount) as amount,count(distinct'^'||b.wareid||'^'||b.colorid||'^') as skc,sum(b.amount*c.retailsale) as retailcurr";
	/**
	 * Grand totals over the whole result, with nvl turning an empty sum into 0. The aliases are
	 * the keys that doInBackground reads for the footer totals.
	 */
	private static final String sumlist = "nvl(sum(bookamt),0) as totalbookamt,nvl(sum(checkamt),0) as totalcheckamt,nvl(sum(amount),0) as totalamt,nvl(sum(retailcurr),0) as totalretailcurr";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kcpdhzzl);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// getInfo must run first, because initView switches on hzfs and MyTask needs jsonData and
		// order.
		getInfo();
		initView();
		new MyTask().execute();
	}

	/** 获取传递过来的数据 */
	private void getInfo() {
		intent = getIntent();
		stat = intent.getStringExtra("stat");
		// When an extra is missing, the default applies, so hzfs falls back to the per-ware layout
		// 0.
		hzfs = intent.getIntExtra("hzfs", 0);
		tag = intent.getIntExtra("tag", 1);
		sort = intent.getIntExtra("sortid", 0);
		order = intent.getStringExtra("order");
		listId = intent.getIntExtra("showitem", 3);
		jsonData = intent.getStringExtra("json");
	}

	/** 获取控件 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("库存盘点汇总");

		warenameTileTxt = (TextView) findViewById(R.id.warename_title);
		colornameTitleTxt = (TextView) findViewById(R.id.colorname_title);
		sizenameTitleTxt = (TextView) findViewById(R.id.sizename_title);
		warenameFootTxt = (TextView) findViewById(R.id.warename_foot);
		colornameFootTxt = (TextView) findViewById(R.id.colorname_foot);
		sizenameFootTxt = (TextView) findViewById(R.id.sizename_foot);
		zhangmianshuTitleTxt = (TextView) findViewById(R.id.zhangmianshuTxt_title);
		shipanshuTitleTxt = (TextView) findViewById(R.id.shipanshuTxt_title);
		yingkuishuTitleTxt = (TextView) findViewById(R.id.yingkuishuTxt_title);
		yingkuijineTitleTxt = (TextView) findViewById(R.id.yingkuijineTxt_title);
		zhangmianshuTxt = (TextView) findViewById(R.id.zhangmianshuTxt);
		shipanshuTxt = (TextView) findViewById(R.id.shipanshuTxt);
		yingkuishuTxt = (TextView) findViewById(R.id.yingkuishuTxt);
		yingkuijineTxt = (TextView) findViewById(R.id.yingkuijineTxt);
		// Each cell gets width 0 with a weight, so the weights alone share out the row. A title
		// cell and its footer cell always get the same weight, which keeps them aligned. For hzfs
		// 1 the weights are 3, 2, 2, 2, 2 and 3, so the name column takes 3 of 14 parts. A value
		// with no case here, such as 3, keeps the widths from the layout file.
		switch (hzfs) {
		case 0:
			warenameTileTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));
			warenameFootTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));
			zhangmianshuTitleTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));
			zhangmianshuTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));
			shipanshuTitleTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));
			shipanshuTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));
			yingkuishuTitleTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));
			yingkuishuTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));
			yingkuijineTitleTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));
			yingkuijineTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));

			break;
		case 1:
			// The color column, and in case 2 the size column, are shown only for the groupings
			// that carry those values per row.
			colornameFootTxt.setVisibility(View.VISIBLE);
			colornameTitleTxt.setVisibility(View.VISIBLE);
			warenameTileTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 3));
			warenameFootTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 3));
			colornameFootTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));
			colornameTitleTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));
			zhangmianshuTitleTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));
			zhangmianshuTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));
			shipanshuTitleTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));
			shipanshuTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));
			yingkuishuTitleTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));
			yingkuishuTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 2));
			yingkuijineTitleTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 3));
			yingkuijineTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 3));
			break;
		case 2:
			colornameFootTxt.setVisibility(View.VISIBLE);
			colornameTitleTxt.setVisibility(View.VISIBLE);
			sizenameTitleTxt.setVisibility(View.VISIBLE);
			sizenameFootTxt.setVisibility(View.VISIBLE);
			warenameTileTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 4));
			warenameFootTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 4));
			colornameFootTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 3));
			colornameTitleTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 3));
			sizenameTitleTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 3));
			sizenameFootTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 3));
			zhangmianshuTitleTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 3));
			zhangmianshuTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 3));
			shipanshuTitleTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 3));
			shipanshuTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 3));
			yingkuishuTitleTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 3));
			yingkuishuTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 3));
			yingkuijineTitleTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 4));
			yingkuijineTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 4));
			break;
		}

		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		infoList = (ListView) findViewById(R.id.infoList);

		inFlater = LayoutInflater.from(getApplicationContext());
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		// The footer is added once and then only shown or hidden. Its loading row is visible only
		// while a scroll-triggered load runs.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		infoList.addFooterView(footer);// 在初始化ListView的时候就添加加载更多布局并且设置隐藏
		backBtn.setOnClickListener(this);
		// onScroll and onScrollStateChanged below drive paging.
		infoList.setOnScrollListener(this);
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
		// This is one past the last visible index. It equals totalItemCount, which counts the
		// footer too, once the bottom is on screen: first 10 plus visible 8 gives 18 against a
		// total of 18.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requiring SCROLL_STATE_IDLE means a load starts once, when scrolling stops at the
		// bottom, rather than on every scroll frame.
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			if (isLoading == false) {
				// The flag is set before onLoad, so a second idle event at the bottom cannot start
				// another task while this one is pending.
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	/** 显示数据加载进度条 */
	private void showProgressBar() {
		// This is called from doInBackground on a worker thread, so the dialog work is posted to
		// the UI thread. The dialog is created once and shown again on later loads.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(KcpdhzzlActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}

			}
		});
	}

	/** 加载数据 */
	private void onLoad() {
		// Compares the held rows with the total from the last response. When they are equal, no
		// request is sent and the loading row is hidden again.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
					.show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * 描述：库存盘点汇总后台异步任务
	 */
	private class MyTask extends AsyncTask<String, List<String>, List<Kcpdhz>> {
		/**
		 * Totals are kept as the server's strings and shown unchanged in the footer cells.
		 */
		private String totalamt, totalbookamt, totalcheckamt, totalretailcurr;// 合计：盈亏数、账面数、实盘数、盈亏金额
		private String warning;// 服务器端返回警告信息
		private ArrayList<Kcpdhz> rowList;// 本次任务的数据集合副本

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is taken on the UI thread, so the background appends never touch the list
			// the adapter currently shows.
			rowList = new ArrayList<Kcpdhz>(list);
		}

		@Override
		protected void onPostExecute(List<Kcpdhz> result) {
			super.onPostExecute(result);
			// The dialog and the loading row are cleared first, whatever the result turns out to
			// be.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (!TextUtils.isEmpty(warning)) {
				Toast.makeText(getApplicationContext(), warning,
						Toast.LENGTH_SHORT).show();
			}
			// A null result covers both an empty query and a failed request. Either way the shown
			// count stays at the rows already held, and the footer totals keep their previous text.
			if (result == null) {
				isLoading = false;
				listSize = list.size();
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
			} else {
				// The grown copy becomes the activity's list, so the next task's copy starts from
				// every row loaded so far.
				list = result;
				listSize = list.size();
				// The adapter is built on the first page with rows. Later pages only pass the new
				// list to updateData.
				if (adapter == null) {
					adapter = new KcpdhzAdapter(KcpdhzzlActivity.this, result, hzfs);
					infoList.setAdapter(adapter);
				} else {
					adapter.updateData(result);
				}
				zhangmianshuTxt.setText(totalbookamt);
				shipanshuTxt.setText(totalcheckamt);
				yingkuishuTxt.setText(totalamt);
				yingkuijineTxt.setText(totalretailcurr);
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
				isLoading = false;
			}
		}

		@Override
		protected List<Kcpdhz> doInBackground(String... params) {
			showProgressBar();
			try {
				// The caller's query JSON is parsed afresh on each task and the paging and
				// aggregate fields are added to it. page and Constants.ROWS choose which slice the
				// server returns.
				JSONObject obj = new JSONObject(jsonData);
				obj.put("flyang", "20150107");
				obj.put("sortlist", "AMOUNT asc");
				obj.put("page", page);// 页数
				obj.put("rows", Constants.ROWS);// 查询条数
				obj.put("order", order);
				obj.put("fieldlist", fieldlist);
				obj.put("sumlist", sumlist);

				String json = HttpUtils.doPost("repcxkcpd", obj, 0);
				// A response holding syserror is a failure. Otherwise warning, total and the four
				// total keys are read with getString or getInt, which throw JSONException when a
				// key is absent, and the catch below then turns that into a null result.
				JSONObject jsonObject = new JSONObject(json);
				if (!jsonObject.has("syserror")) {
					warning = jsonObject.getString("warning");
						total = jsonObject.getInt("total");
						totalbookamt = jsonObject.getString("totalbookamt");
						totalcheckamt = jsonObject.getString("totalcheckamt");
						totalretailcurr = jsonObject
								.getString("totalretailcurr");
						totalamt = jsonObject.getString("totalamt");
						totalretailcurr = ArithUtils.format(0, totalretailcurr);

						// A total of 0 returns null, so onPostExecute keeps the earlier rows and
						// footer text.
						if (total > 0) {
							// This moves to the following page, so the next scroll load asks the
							// server for new rows.
							page++;
							JSONArray rows = jsonObject.getJSONArray("rows");
							for (int i = 0; i < rows.length(); i++) {
								// jsonObject is reused to hold each row object in turn, since the
								// response object is no longer needed.
								jsonObject = rows.getJSONObject(i);
								switch (hzfs) {
								case 0:
									warename = jsonObject.getString("WARENAME");
									wareno = jsonObject.getString("WARENO");
									zhangmianshu = jsonObject
											.getString("BOOKAMT");
									shipanshu = jsonObject
											.getString("CHECKAMT");
									yingkuishu = jsonObject.getString("AMOUNT");
									yingkuijine = jsonObject
											.getString("RETAILCURR");

									pdhz = new Kcpdhz(warename, wareno,
											zhangmianshu, shipanshu,
											yingkuishu, yingkuijine);
									// Rows are appended to the copy made in onPreExecute, so
									// each page adds to the earlier ones rather than replacing
									// them.
									rowList.add(pdhz);
									break;
								case 1:
									warename = jsonObject.getString("WARENAME");
									wareno = jsonObject.getString("WARENO");
									colorname = jsonObject
											.getString("COLORNAME");
									zhangmianshu = jsonObject
											.getString("BOOKAMT");
									shipanshu = jsonObject
											.getString("CHECKAMT");
									yingkuishu = jsonObject.getString("AMOUNT");
									yingkuijine = jsonObject
											.getString("RETAILCURR");

									pdhz = new Kcpdhz(warename, wareno,
											colorname, zhangmianshu, shipanshu,
											yingkuishu, yingkuijine);
									rowList.add(pdhz);
									break;
								case 2:
									warename = jsonObject.getString("WARENAME");
									wareno = jsonObject.getString("WARENO");
									colorname = jsonObject
											.getString("COLORNAME");
									sizename = jsonObject.getString("SIZENAME");
									zhangmianshu = jsonObject
											.getString("BOOKAMT");
									shipanshu = jsonObject
											.getString("CHECKAMT");
									yingkuishu = jsonObject.getString("AMOUNT");
									yingkuijine = jsonObject
											.getString("RETAILCURR");

									pdhz = new Kcpdhz(warename, wareno,
											colorname, sizename, zhangmianshu,
											shipanshu, yingkuishu, yingkuijine);
									rowList.add(pdhz);
									break;
								// This grouping builds each row from HOUSENAME and the four
								// amounts, with no ware, color or size.
								case 3:
									String housename = jsonObject
											.getString("HOUSENAME");
									zhangmianshu = jsonObject
											.getString("BOOKAMT");
									shipanshu = jsonObject
											.getString("CHECKAMT");
									yingkuishu = jsonObject.getString("AMOUNT");
									yingkuijine = jsonObject
											.getString("RETAILCURR");

									pdhz = new Kcpdhz(housename, zhangmianshu,
											shipanshu, yingkuishu, yingkuijine);
									rowList.add(pdhz);
									break;
								}
							}
							// The returned list holds every earlier page plus this one, and
							// onPostExecute takes it as the full list.
							return rowList;
						} else {
							return null;
						}
				} else {
					// The server's error text is shown in a prompt dialog on the UI thread.
					// Control then reaches the final return, so the task yields null.
					final String syserror = jsonObject.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									KcpdhzzlActivity.this, "", "", syserror);
						}
					});
				}
			} catch (Exception e) {
				// Any failure, whether in the request, parsing or a missing key, is only logged,
				// and the task returns null like an empty result.
				e.printStackTrace();
			}
			return null;
		}
	}
}
