/*
 * Shows how far purchase orders are completed for each ware. It first fetches the overall ordered,
 * finished and unfinished totals, then loads the ware rows page by page into a ListView. onCreate
 * reads the launching Intent, builds the views and starts PrepareTask. The first MyTask starts
 * only when PrepareTask succeeds. Later pages are requested by scrolling to the footer, through
 * onScrollStateChanged and onLoad. Both tasks share the page counter, total, row list and amount
 * fields with the activity, and isLoading stops a scroll from starting a second load while one is
 * running.
 */
package com.calsatro.skydstore.activity.Buy;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.calsatro.skydstore.adapter.CgdhinSeeAdapter;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 采购订单完成情况
 * 
 */
public class CgdhinSeeActivity extends BaseActivity {
	private TextView title, showRecord, totalRecord, orderAmountTxt,
			finishAmountTxt, unfinishAmountTxt;
	private ImageButton backBtn;
	private Dialog dialog;
	private CgdhinSeeAdapter adapter;
	// 滚动条底部
	private int lastVisibleItem, totalItemCount;
	/**
	 * Set true when a scroll starts a load and again in MyTask.onPreExecute. Cleared when the task
	 * finishes or when onLoad finds nothing left to fetch, so repeated idle scrolls at the bottom
	 * do not queue extra requests.
	 */
	private boolean isLoading;
	private View footer;
	private LayoutInflater inFlater;
	private Intent intent;
	/**
	 * jsonData is the JSON request text handed over by the caller; PrepareTask posts it unchanged
	 * to fetch the totals.
	 */
	private String stat, liststat, order, jsonData;
	private int hzfs, sortid;
	/**
	 * Holds every row loaded so far. MyTask replaces it with a longer copy instead of appending in
	 * place.
	 */
	private List<Jxchz> list = new ArrayList<Jxchz>();
	// 总记录数
	private int total, listSize, page = 1;
	private Jxchz wctj;
	/**
	 * PrepareTask first writes the formatted totals here, then MyTask overwrites the three amounts
	 * for each row, so after a page loads they hold the last row's values.
	 */
	private String wareNo, wareName, orderAmount, finishAmount, unfinishAmount;
	private ListView infoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cgdhin_see);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 默认隐藏键盘
		getInfo();
		initView();
		new PrepareTask().execute();
	}

	private void getInfo() {
		stat = getIntent().getStringExtra("stat");
		liststat = getIntent().getStringExtra("liststat");
		hzfs = getIntent().getIntExtra("hzfs", 0);
		sortid = getIntent().getIntExtra("sortid", 1);
		order = getIntent().getStringExtra("order");
		jsonData = getIntent().getStringExtra("json");

	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_quickadd_title);
		title.setText("订单详细数据");
		backBtn = (ImageButton) findViewById(R.id.img_quickadd_close);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		orderAmountTxt = (TextView) findViewById(R.id.numberamount);
		finishAmountTxt = (TextView) findViewById(R.id.textView10a);
		unfinishAmountTxt = (TextView) findViewById(R.id.textView12);
		infoList = (ListView) findViewById(R.id.infoList);
		inFlater = LayoutInflater.from(getApplicationContext());
		// The footer is added before any adapter is set, which older Android versions require. Its
		// load_layout stays hidden except while a page is being fetched.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		infoList.addFooterView(footer);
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastVisibleItem is one past the last visible position, and the footer counts in
		// totalItemCount. The two are equal only when the footer is on screen; for example, first
		// 10 with 5 visible gives 15, matching a total of 15.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requiring the idle state means a fling is checked once, when it stops, rather than on
		// every scroll frame.
		if ((this.totalItemCount == this.lastVisibleItem)
				&& (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
			if (!this.isLoading) {
				this.isLoading = true;
				footer.findViewById(R.id.load_layout)
						.setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	// 显示Dialog
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(
							CgdhinSeeActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}

	// 刷新
	private void onLoad() {
		// Stops once the held rows match the server total, for example 45 rows held with total 45;
		// otherwise it fetches the next page.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	private class MyTask extends AsyncTask<String, List<String>, List<Jxchz>> {

		/**
		 * A copy of list made on the UI thread in onPreExecute. The background thread appends to
		 * this copy only, and the adapter's list stays untouched until onPostExecute swaps it in.
		 */
		private List<Jxchz> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			rows = new ArrayList<Jxchz>(list);
		}

		@Override
		protected void onPostExecute(List<Jxchz> result) {
			super.onPostExecute(result);
			// Closes the dialog opened by showProgressBar on both the success and failure paths.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (result == null) {
				// A null result (error, server refusal or total of 0) keeps the rows already shown
				// and only refreshes the counters and hides the footer.
				listSize = list.size();
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
			} else {
				list = result;
				listSize = list.size();
				if (adapter == null) {
					// result holds every page loaded so far, so the adapter always sees them
					// all.
					adapter = new CgdhinSeeAdapter(CgdhinSeeActivity.this,
							result);
					infoList.setAdapter(adapter);
				} else {
					adapter.updateData(result); // 刷新
				}
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				isLoading = false;
			}
		}

		@Override
		protected List<Jxchz> doInBackground(String... params) {
			// Runs on the background thread; showProgressBar posts to the UI thread itself.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("grouplist", "a.wareid,b.wareno,b.warename,b.imagename0");
				// A fixed ascending WARENO sort keeps page order stable, so page n continues where
				// page n-1 ended.
				jsonObject.put("sortlist", "WARENO asc");
				String str = HttpUtils.doPost("listallotorderwc", jsonObject, 0);
				JSONObject object = new JSONObject(str);
				if (!object.has("syserror")) {
					total = object.getInt("total");
					// With total 0 or less, page is not advanced and the method falls through to
					// return null.
					if (total > 0) {
						page++;
						JSONArray jArray = object.getJSONArray("rows");
						for (int i = 0; i < jArray.length(); i++) {
							object = jArray.getJSONObject(i);
							wareNo = object.getString("WARENO");
							wareName = object.getString("WARENAME");
							orderAmount = object.getString("AMOUNT0");
							finishAmount = object.getString("AMOUNT1");
							unfinishAmount = object.getString("AMOUNT2");
							String imageurl = object.getString("IMAGENAME0");
							String ratewc = object.getString("RATEWC");
							String wareId = object.getString("WAREID");
							// The image name, completion rate and ware id are stored on the row
							// through setPankui, setQimo and setJingxiao.
							wctj = new Jxchz(wareName, wareNo,	orderAmount, finishAmount, unfinishAmount);
							wctj.setPankui(imageurl);
							wctj.setQimo(ratewc);
							wctj.setJingxiao(wareId);
							rows.add(wctj);
						}
						return rows;
					}
				} else {
					final String syserror = object.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									CgdhinSeeActivity.this, "", "", syserror);
						}
					});
				}
			} catch (Exception e) {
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

	private class PrepareTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// 0 means an exception, a server error or result not above 0. The dialog closes and no
			// list is fetched.
			if (result == 0) {
				LoadingDialog.setLoadingDialogDismiss(dialog);
			} else {
				// A zero amount is drawn in the common_underline colour. The comparison is against
				// the formatted string, so it matches the "0" produced by the "#0" pattern.
				if (orderAmount.equals("0")) {
					orderAmountTxt.setTextColor(ContextCompat.getColor(
							CgdhinSeeActivity.this, R.color.common_underline));
				}
				if (finishAmount.equals("0")) {
					finishAmountTxt.setTextColor(ContextCompat.getColor(
							CgdhinSeeActivity.this, R.color.common_underline));
				}
				if (unfinishAmount.equals("0")) {
					unfinishAmountTxt
							.setTextColor(ContextCompat.getColor(
									CgdhinSeeActivity.this,
									R.color.common_underline));
				}
				orderAmountTxt.setText(orderAmount);
				finishAmountTxt.setText(finishAmount);
				unfinishAmountTxt.setText(unfinishAmount);
				// The list load starts only after the totals are shown. The progress dialog stays
				// open until MyTask dismisses it.
				new MyTask().execute();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			showProgressBar();
			try {
				// jsonData must be valid JSON; null or malformed text throws, is caught below and
				// yields 0.
				JSONObject jsonObject = new JSONObject(jsonData);
				String str = HttpUtils.doPost("totalallotorderwc", jsonObject, 0);
				JSONObject object = new JSONObject(str);
				if (!object.has("syserror")) {
					int result = object.getInt("result");
					if (result > 0) {
						orderAmount = ArithUtils.format3("#0",object.getString("TOTALAMT0"));
						finishAmount = ArithUtils.format3("#0",object.getString("TOTALAMT1"));
						unfinishAmount = ArithUtils.format3("#0",object.getString("TOTALAMT2"));
						return 1;
					} else {
						final String msg = object.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_LONG).show();
							}
						});
					}
				} else {
					final String syserror = object.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									CgdhinSeeActivity.this, "", "", syserror);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

}
