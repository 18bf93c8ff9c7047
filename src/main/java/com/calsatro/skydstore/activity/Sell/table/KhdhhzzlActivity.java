/*
 * Shows a paged list of customer order totals grouped by the hzfs value from the launching intent,
 * with grand totals in a footer. getInfo reads the intent, initView sets up the columns, and each
 * MyTask run posts the base JSON plus paging and aggregate fields to "repcxkhdh". The response
 * rows are turned into SortBean items and added to a copy of the current list, which then replaces
 * the list and refreshes the adapter. The scroll callbacks start the next page when the list is
 * idle at its end, with isLoading blocking overlapping requests.
 */
package com.calsatro.skydstore.activity.Sell.table;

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
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.KhdhhzzlAdapter;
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
 * The activity handles its own back-button clicks and list scroll events, since it registers
 * itself as both listeners in initView.
 */
public class KhdhhzzlActivity extends BaseActivity {
	private TextView title, showRecord;
	private ImageButton backBtn;
	private TextView colorTitle, colorFoot;
	private TextView sizeTitle, sizeFoot;
	private TextView totalTxt;

	private TextView tv_totalamt;
	private TextView tv_totalfactamt;
	private TextView tv_totalbalamt;
	private TextView tv_totalcurr;
	
	private TextView totalRecord;

	
	private TextView tv_header_totalcurr;

	/**
	 * Holds every row loaded so far, across all pages; onLoad compares its size with total to
	 * decide whether another page exists.
	 */
	private List<SortBean> list = new ArrayList<SortBean>();
	private KhdhhzzlAdapter adapter;

	private int sortid;// 分类
	private int tag;
	/**
	 * Scratch fields reused for each parsed row and overwritten on the next one; SKU is never
	 * assigned here, so it reaches SortBean as null.
	 */
	private String amount,sort1, sort2, sort3, sort4, SKU;
	private String balamt;
	private String factamt;
	private String curr;
	private String totalamt;
	private String totalbalamt;
	private String totalfactamt;
	private String totalcurr;
	
	private int listSize;
	private int hzfs;// 汇总依据
	private String orderType;
	/**
	 * page is the next page to request and only advances after a response that reports rows; total
	 * is the server's full row count.
	 */
	private int page = 1, total;
	private String stat;
	private String summaryway;
	private SortBean sortbean;
	private Intent intent;

	/**
	 * Base request JSON from the intent; each request parses a fresh copy of it, so the paging
	 * fields never change this string.
	 */
	private String jsonData;

	private LayoutInflater inFlater;

	private View footer;
	private ListView infoList;
	private boolean isLoading;
	private int lastVisibleItem, totalItemCount;// listView的上次可见位置，和总条数
	private Dialog dialog;

	/**
	 * Sums per group, where balamt is amount minus factamt; for example amount 100 and factamt 60
	 * give balamt 40.
	 */
	private final String fieldlist = "sum(b.amount) as amount,sum(b.factamt) as factamt,"
			+ "sum(b.amount-b.factamt) as balamt,sum(b.curr) as curr";
	/**
	 * nvl returns 0 in place of a null sum, so the footer totals read 0 rather than null when
	 * nothing matches.
	 */
	private final String sumlist="nvl(sum(amount),0) as totalamt,nvl(sum(factamt),0) as totalfactamt,"
			+ "nvl(sum(balamt),0) as totalbalamt,nvl(sum(curr),0) as totalcurr";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cust_order);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// getInfo must run before initView, because initView picks its columns from hzfs and
		// summaryway.
		getInfo();
		initView();
		new MyTask().execute();
	}

	private void getInfo() {
		intent = getIntent();
		stat = intent.getStringExtra("stat");
		// Without the extra, hzfs is 0, which parses rows by ware number and name.
		hzfs = intent.getIntExtra("hzfs", 0);
		sortid = intent.getIntExtra("sortid", 1);
		orderType = intent.getStringExtra("order");
		tag = intent.getIntExtra("tag", 1);
		summaryway = intent.getStringExtra("summaryway");
		jsonData = intent.getStringExtra("json");

	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("客户定单汇总");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord=(TextView) findViewById(R.id.tv_common_totalRecord);
		infoList = (ListView) findViewById(R.id.infoList);
		inFlater = LayoutInflater.from(getApplicationContext());


		totalTxt = (TextView) findViewById(R.id.sunmmary_item);

		tv_totalamt = (TextView) findViewById(R.id.tv_footer_totalamt);
		tv_totalfactamt = (TextView) findViewById(R.id.tv_footer_totalfactamt);
		tv_totalbalamt = (TextView) findViewById(R.id.tv_footer_totalbalamt);
		tv_totalcurr = (TextView) findViewById(R.id.tv_footer_totalcurr);
		tv_header_totalcurr = (TextView) findViewById(R.id.tv_header_totalcurr);

		// The footer's loading area starts hidden and is shown only while a scroll-triggered page
		// is being fetched.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		infoList.addFooterView(footer);
		// The currency total column and its header stay visible only when the first character of
		// MainActivity.rolepublic is '1'.
		if (MainActivity.rolepublic.charAt(0) != '1') {
			tv_totalcurr.setVisibility(View.GONE);
			tv_header_totalcurr.setVisibility(View.GONE);
		}
		backBtn.setOnClickListener(this);
		infoList.setOnScrollListener(this);
		
		// hzfs 1 adds colour columns and 2 adds colour and size; any other value labels the
		// summary column with summaryway.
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
		// Index just past the last visible row; for example first 10 and 8 visible give 18. The
		// count includes the footer view.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// True only when the list has stopped with its last item, the footer, on screen, such as
		// 18 visible through of 18 items.
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			if (isLoading == false) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * Reuses one dialog across requests and runs on the UI thread, because doInBackground calls it
	 * from a worker thread.
	 */
	private void showProgressBar() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(KhdhhzzlActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing())
						dialog.show();
				}
			}
		});
	}

	private void onLoad() {
		// Once the rows held equal the server total, for example 45 of 45, no request is sent and
		// the footer is hidden again.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
					.show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * Fetches one page; doInBackground returns the whole list with the new rows appended, or null
	 * on an error, a syserror or a zero total.
	 */
	private class MyTask extends AsyncTask<String, List<String>, List<SortBean>> {
		String warning;

		private List<SortBean> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is made on the UI thread before the background work, so rows are appended
			// off-thread without touching the list the adapter shows.
			rows = new ArrayList<SortBean>(list);
		}

		@Override
		protected void onPostExecute(List<SortBean> result) {
			super.onPostExecute(result);
			// The dialog and footer spinner are cleared on every outcome, including failures.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (!TextUtils.isEmpty(warning)) {
				Toast.makeText(getApplicationContext(), warning,
						Toast.LENGTH_SHORT).show();
			}
			// On null the list and footer totals are kept; the counters are only reset when
			// nothing has been loaded yet.
			if (result == null) {
				isLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText("" + listSize);
					totalRecord.setText(""+total);
				}
			} else {
				// The list and adapter always end up with the same instance, so the next MyTask
				// copies exactly what is on screen.
				list = result;
				listSize=list.size();
				if (adapter == null) {
					adapter = new KhdhhzzlAdapter(KhdhhzzlActivity.this, result);
					infoList.setAdapter(adapter);

				} else {
					adapter.updateDate(result);
				}
				showRecord.setText(listSize+ "");
				totalRecord.setText(total+"");
				isLoading = false;
				// The footer totals come from the latest response and are overwritten with each
				// page.
				tv_totalcurr.setText(totalcurr);
				tv_totalamt.setText(totalamt);
				tv_totalbalamt.setText(totalbalamt);
				tv_totalfactamt.setText(totalfactamt);
			}
		}

		@Override
		protected List<SortBean> doInBackground(String... params) {
			showProgressBar();
			try {

				// The paging and aggregate fields go into a new object parsed from jsonData on
				// each call, with page taken from the shared counter.
				JSONObject jsonObject = new JSONObject(jsonData);
				jsonObject.put("flyang", "20150107");
				jsonObject.put("sortlist", "AMOUNT asc");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("order", orderType);
				jsonObject.put("fieldlist",fieldlist);// 字段列表
				
				jsonObject.put("sumlist", sumlist);

				String result = HttpUtils.doPost("repcxkhdh", jsonObject, 0);
				JSONObject object = new JSONObject(result);
				// A syserror reply shows a prompt and returns null, so page stays the same and the
				// same page is requested again next time.
				if (object.has("syserror")) {
					final String syserror = object.getString("syserror");
					KhdhhzzlActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(KhdhhzzlActivity.this,"" , "", syserror);
						}
					});
				} else {
					// getString and getInt throw when a key is missing, which sends the call to
					// the catch block and returns null.
					total = object.getInt("total");					
					warning = object.getString("warning");
					totalamt = object.getString("totalamt");
					totalfactamt = object.getString("totalfactamt");
					totalbalamt = object.getString("totalbalamt");
					// Only the currency total passes through ArithUtils.format; the other totals
					// are shown as the server sent them.
					totalcurr = ArithUtils.format(0, object.getString("totalcurr"));
					// page moves on before the rows are parsed, so a parse failure part way
					// through still skips to the next page.
					if (total > 0) {
						page++;
						JSONArray array = object.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							// object is reused for each row; the response object is no longer
							// needed once the totals and array have been read.
							object = array.getJSONObject(i);
							amount = object.getString("AMOUNT");
							factamt = object.getString("FACTAMT");
							balamt = object.getString("BALAMT");
							curr = object.getString("CURR");
							// Every branch reads AMOUNT again and passes it with curr to the
							// SortBean constructor; the other fields come from the shared factamt
							// and balamt setters.
							switch (hzfs) {
							case 0:
								sort1 = object.getString("WARENO");
								sort2 = object.getString("WARENAME");
								amount = object.getString("AMOUNT");
								sortbean = new SortBean(sort1, sort2, amount,
										SKU, curr);
								sortbean.setFactamt(factamt);
								sortbean.setBalamt(balamt);
								rows.add(sortbean);
								break;
							case 1:
								sort1 = object.getString("WARENO");
								sort2 = object.getString("WARENAME");
								sort3 = object.getString("COLORNAME");
								amount = object.getString("AMOUNT");
								sortbean = new SortBean(sort1, sort2, sort3,
										amount, SKU, curr);
								sortbean.setFactamt(factamt);
								sortbean.setBalamt(balamt);
								rows.add(sortbean);
								break;
							case 2:
								sort1 = object.getString("WARENO");
								sort2 = object.getString("WARENAME");
								sort3 = object.getString("COLORNAME");
								sort4 = object.getString("SIZENAME");
								amount = object.getString("AMOUNT");
								sortbean = new SortBean(sort1, sort2, sort3,
										sort4, amount, SKU, curr);
								sortbean.setFactamt(factamt);
								sortbean.setBalamt(balamt);
								rows.add(sortbean);
								break;
							case 3:
								// hzfs 3 to 7 each fill only the first sort field, from the full
								// name, brand, season, note date or customer name.
								sort1 = object.getString("FULLNAME");
								amount = object.getString("AMOUNT");
								sortbean = new SortBean(sort1, amount, SKU, curr);
								sortbean.setFactamt(factamt);
								sortbean.setBalamt(balamt);
								rows.add(sortbean);
								break;
							case 4:
								sort1 = object.getString("BRANDNAME");
								amount = object.getString("AMOUNT");
								sortbean = new SortBean(sort1, amount, SKU, curr);
								sortbean.setFactamt(factamt);
								sortbean.setBalamt(balamt);
								rows.add(sortbean);
								break;
							case 5:
								sort1 = object.getString("SEASONNAME");
								amount = object.getString("AMOUNT");
								sortbean = new SortBean(sort1, amount, SKU, curr);
								sortbean.setFactamt(factamt);
								sortbean.setBalamt(balamt);
								rows.add(sortbean);
								break;
							case 6:
								sort1 = object.getString("NOTEDATE");
								amount = object.getString("AMOUNT");
								sortbean = new SortBean(sort1, amount, SKU, curr);
								sortbean.setFactamt(factamt);
								sortbean.setBalamt(balamt);
								rows.add(sortbean);
								break;
								case 7:
								sort1 = object.getString("CUSTNAME");
								amount = object.getString("AMOUNT");
								sortbean = new SortBean(sort1, amount, SKU, curr);
								sortbean.setFactamt(factamt);
								sortbean.setBalamt(balamt);
								rows.add(sortbean);
								break;
							// Rows for an unknown hzfs are skipped, so the list stays as it was
							// while page still advances.
							default:
								break;
							}
						}
						// When total is positive but the array is empty, the unchanged copy comes
						// back and the counters are refreshed.
						return rows;
					}
				}
			} catch (Exception e) {
				// Any parse or network error falls through to the null return after the toast.
				e.printStackTrace();
				KhdhhzzlActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Reached on a syserror, an exception, or a total of 0.
			return null;
		}
	}
}
