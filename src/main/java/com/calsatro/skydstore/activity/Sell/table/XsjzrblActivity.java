/*
 * Shows a daily retail checkout report. A one-time summary request returns overall totals and a
 * list of pay ways. A paged list request then fills a ListView one page at a time as the user
 * scrolls to its end. PrepareTask must finish before any MyTask, because it sets sumsql and
 * payWayList, which every page request and every row reads. Pay-way columns are added as extra
 * header and footer TextViews, and all registered horizontal scroll strips are kept at the same
 * offset.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.NoteDetailsActivity;
import com.calsatro.skydstore.adapter.XsjzrbAdapter;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.MyScrollView7;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XsjzrblActivity extends BaseActivity {
	private LinearLayout titleLayout, footLayout;
	private MyScrollView7 headerScroll, footScroll;
	/**
	 * The strip currently reporting scroll changes; onScrollChanged skips it so it is not scrolled
	 * back toward the position it just reported.
	 */
	public HorizontalScrollView mTouchView;
	/**
	 * Horizontal strips kept in step by onScrollChanged; initView registers the header and footer
	 * strips, and addHViews appends more.
	 */
	protected List<MyScrollView7> mHScrollViews = new ArrayList<MyScrollView7>();
	private TextView totalAmtTxt, totalCurrTxt, checkCurrTxt, changeCurrTxt, freeCurrTxt, discountTxt, showRecord,
			totalRecord;
	private DecimalFormat df;
	private ListView infoList;
	private Dialog dialog;
	/**
	 * lastVisibleItem and totalItemCount come from onScroll. page is the next page to request,
	 * total is the server's row count, and listSize is the number of rows loaded so far.
	 */
	private int lastVisibleItem, totalItemCount, page = 1, total, listSize;
	/**
	 * Set while a page request is pending so idle-scroll events don't start a second one;
	 * MyTask.onPostExecute clears it.
	 */
	private boolean isLoading;
	private View footer;
	/**
	 * jsonData is the query posted with the summary request; sumsql comes back in that reply and
	 * is sent again with every page request.
	 */
	private String jsonData, sumsql;
	private XsjzrbAdapter adapter;
	/**
	 * Summary values in a fixed order: 0 totalamt, 1 totalcurr, 2 freecurr, 3 jfcurr, 4 checkcurr,
	 * 5 zpaycurr, 6 changecurr, 7 xjpaycurr.
	 */
	List<String> totalList = new ArrayList<>();
	/**
	 * One map per pay way holding payId, payName, payNo and the formatted curr; its order sets the
	 * order of header cells and of the PAYCURR keys read for each row.
	 */
	List<Map<String, String>> payWayList = new ArrayList<Map<String, String>>();
	/**
	 * All rows loaded so far; each MyTask copies it, appends one page, and the grown list then
	 * replaces it.
	 */
	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xsjzrbl);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// getInfo must run before the task starts, since PrepareTask posts jsonData.
		getInfo();
		initView();
		new PrepareTask().execute();
	}

	private void getInfo() {
		Intent intent = getIntent();
		intent.getStringExtra("URI");//获取查询的接口
		jsonData = intent.getStringExtra("json");

	}

	private void initView() {
		((TextView) findViewById(R.id.tv_common_title_other)).setText("零售结账日报");
		totalAmtTxt = (TextView) findViewById(R.id.totalamt);
		totalCurrTxt = (TextView) findViewById(R.id.totalcurr);
		freeCurrTxt = (TextView) findViewById(R.id.freecurr);
		checkCurrTxt = (TextView) findViewById(R.id.checkcurr);
		changeCurrTxt = (TextView) findViewById(R.id.changecurr);
		discountTxt = (TextView) findViewById(R.id.dicountcurr);
		infoList = (ListView) findViewById(R.id.infoList);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		titleLayout = (LinearLayout) findViewById(R.id.ly_payway);
		footLayout = (LinearLayout) findViewById(R.id.ly_foot_payway);
		headerScroll = (MyScrollView7) findViewById(R.id.totalScroll);
		footScroll = (MyScrollView7) findViewById(R.id.footScroll);
		// The footer stays attached to the list; only its load_layout is shown or hidden to signal
		// loading.
		footer = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		infoList.addFooterView(footer);
		mHScrollViews.add(headerScroll);
		mHScrollViews.add(footScroll);
		infoList.setOnScrollListener(this);
		findViewById(R.id.img_common_back_other).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Two decimals with no grouping: 1234.5 becomes "1234.50" and 0 becomes "0.00".
		df = new DecimalFormat("####0.00");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index one past the last visible item; it equals totalItemCount when the list, footer
		// included, is scrolled to its end.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: 20 rows plus the footer give a totalItemCount of 21. Showing items 11 to 20
		// gives 11 + 10 = 21, so the next page loads once scrolling stops.
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}

		}
	}

	private void showProgressBar() {
		// Called from doInBackground, so the dialog is created and shown on the UI thread; the
		// same dialog is reused and dismissed when each page arrives.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(XsjzrblActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/**
	 * 联动设置
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Copies the reported offset onto every other registered strip so the header, footer and
		// rows scroll sideways as one.
		for (MyScrollView7 scrollView : mHScrollViews) {
			if (mTouchView != scrollView)
				scrollView.smoothScrollTo(l, t);
		}
	}

	public void addHViews(final MyScrollView7 hScrollView) {
		// A new strip takes the offset of the last registered one, so a row that appears after a
		// sideways scroll lines up. The scroll is posted so it runs after the list lays out.
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			MyScrollView7 scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			if (scrollX != 0) {
				infoList.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);

					}
				});
			}
		}
		mHScrollViews.add(hScrollView);
	}

	private void onLoad() {
		// listSize counts the rows loaded and total is the server's count, so equality means every
		// page is already in.
		if (listSize == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	private void mAddView() {
		// For each pay way, adds a header cell with its name and a footer cell with its total.
		// Both cells are 210 pixels wide, share one LayoutParams, and follow payWayList order so
		// they line up with the row columns.
		for (int i = 0; i < payWayList.size(); i++) {

			titleLayout = (LinearLayout) findViewById(R.id.ly_payway);
			final TextView tv = new TextView(this);
			tv.setId(i + 1);
			tv.setText(payWayList.get(i).get("payName"));
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(210, LinearLayout.LayoutParams.FILL_PARENT);

			tv.setLayoutParams(p);
			tv.setTextColor(getResources().getColor(R.color.font_text_color));
			tv.getPaint().setFakeBoldText(true);
			tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			titleLayout.addView(tv);
			footLayout = (LinearLayout) findViewById(R.id.ly_foot_payway);

			final TextView tv2 = new TextView(this);
			// Footer ids are offset by 100, while header ids are i + 1.
			tv2.setId(i + 100);
			tv2.setText(payWayList.get(i).get("curr"));
			tv2.setLayoutParams(p);
			tv2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			footLayout.addView(tv2);
		}

	}

	private XsjzrbAdapter.MyItemClickListener myClickListener = new XsjzrbAdapter.MyItemClickListener() {

		@Override
		public void MyClick(View v, int position) {
			Intent intent = new Intent(XsjzrblActivity.this, NoteDetailsActivity.class);
			String noteNo = dataList.get(position).get("noteNo");
			noteNo = noteNo.trim().replace("\n", "");
			if (!TextUtils.isEmpty(noteNo)) {
				String noteType = noteNo.substring(0, 2);
				intent.putExtra("noteno", noteNo);
				intent.putExtra("noteType", noteType);
				startActivity(intent);
			}
		}
	};

	/**
	 * Posts jsonData to the summary endpoint, then fills totalList and payWayList. It returns
	 * payWayList only when there is no syserror and result is 1; any other reply, or any
	 * exception, returns null.
	 */
	private class PrepareTask extends AsyncTask<String, List<String>, List<Map<String, String>>> {
		private String warning;

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			// The dialog stays open through the first MyTask, which dismisses it.
			showProgressBar();

			try {
				String result = HttpUtils.doPost("totalwaresalesy", new JSONObject(jsonData), 0);
				JSONObject json = new JSONObject(result);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							ShowDialog.showPromptDialog(XsjzrblActivity.this, "", "", syserror);
						}
					});

				} else {
					// warning is read from every non-error reply but shown only on success.
					int resultId = json.getInt("result");
					warning = json.getString("warning");
					if (resultId == 1) {
						String totalAMT = json.getString("totalamt");
						String totalCurr = df.format(json.getDouble("totalcurr"));
						String freeCurr = df.format(json.getDouble("freecurr"));
						String jfCurr = df.format(json.getDouble("jfcurr"));
						String checkCurr = df.format(json.getDouble("checkcurr"));
						String zPayCurr = df.format(json.getDouble("zpaycurr"));
						String changeCurr = df.format(json.getDouble("changecurr"));
						String xjpaycurr = df.format(json.getDouble("xjpaycurr"));
						sumsql = json.getString("sumsql");
						totalList.add(totalAMT);
						totalList.add(totalCurr);
						totalList.add(freeCurr);
						totalList.add(jfCurr);
						totalList.add(checkCurr);
						totalList.add(zPayCurr);
						totalList.add(changeCurr);
						totalList.add(xjpaycurr);
						JSONArray array = json.getJSONArray("columns");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String payId = obj.getString("PAYID");
							String payName = obj.getString("PAYNAME");
							String payNo = obj.getString("PAYNO");
							String curr = obj.getString("CURR");
							Map<String, String> map = new HashMap<>();
							map.put("payId", payId);
							map.put("payName", payName);
							map.put("payNo", payNo);
							map.put("curr", ArithUtils.format(0, curr));
							payWayList.add(map);
						}
						return payWayList;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(XsjzrblActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});

			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			// On null, only the dialog is dismissed and no page request follows, so the list stays
			// empty.
			if (result == null) {
				LoadingDialog.setLoadingDialogDismiss(dialog);
			} else {
				if (!TextUtils.isEmpty(warning)) {
					Toast.makeText(getApplicationContext(), warning, Toast.LENGTH_SHORT).show();
				}
				if (totalList.size() != 0) {
					totalAmtTxt.setText(totalList.get(0));
					totalCurrTxt.setText(totalList.get(1));
					freeCurrTxt.setText(totalList.get(2));
					// The discount field shows jfcurr (index 3); indexes 5 and 7 are not shown
					// here.
					discountTxt.setText(totalList.get(3));
					checkCurrTxt.setText(totalList.get(4));
					changeCurrTxt.setText(totalList.get(6));
				}
				mAddView();

				// The first page is requested only now, after sumsql and payWayList are set.
				new MyTask().execute();

			}
		}
	}

	/**
	 * Requests the next page and appends its rows to a copy of dataList. On the UI thread it then
	 * swaps the grown list into the adapter and updates the loaded and total counts.
	 */
	class MyTask extends AsyncTask<String, Void, List<Map<String, String>>> {

		private List<Map<String, String>> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is taken on the UI thread, so the background thread appends to its own list
			// rather than to the one the adapter holds.
			rows = new ArrayList<Map<String, String>>(dataList);
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			LoadingDialog.setLoadingDialogDismiss(dialog);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// A null or empty result (a syserror, a total of 0, or an exception) keeps the
			// existing rows and only clears isLoading.
			if (result != null && result.size() != 0) {
				dataList = result;
				listSize = result.size();

				if (adapter == null) {
					adapter = new XsjzrbAdapter(XsjzrblActivity.this, result, myClickListener, payWayList);
					infoList.setAdapter(adapter);
				} else {
					adapter.updateData(result);
				}
				isLoading = false;
				totalRecord.setText(total + "");
				showRecord.setText(listSize + "");

			} else {
				isLoading = false;
			}
		}

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("sort", "NOTENO");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sumsql", sumsql);

				String result = HttpUtils.doPost("listwaresalesy", jsonObject, 0);
				JSONObject json = new JSONObject(result);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(XsjzrblActivity.this, "", "", syserror);
						}
					});

				} else {
					// page advances only when total is above zero, so a failed or empty reply
					// requests the same page next time.
					total = json.getInt("total");
					JSONArray array = json.getJSONArray("rows");
					if (total > 0) {
						page += 1;
						for (int i = 0; i < array.length(); i++) {
							Map<String, String> map = new HashMap<>();
							JSONObject obj = array.getJSONObject(i);
							String noteNo = obj.getString("NOTENO");
							// Splits the note number after its eighth character for two-line
							// display; a shorter value throws and ends in the catch below.
							String no1 = noteNo.substring(0, 8);
							String no2 = noteNo.substring(8, noteNo.length());
							noteNo = no1 + "\r\n" + no2;
							map.put("noteNo", noteNo);
							String noteDate = obj.getString("NOTEDATE");
							map.put("noteDate", noteDate);
							String totalAmt = obj.getString("TOTALAMT");
							map.put("totalAmt", totalAmt);
							String totalCurr = obj.getString("TOTALCURR");
							map.put("totalCurr", totalCurr);
							String freeCurr = obj.getString("FREECURR");
							map.put("freeCurr", ArithUtils.format(0, freeCurr));
							String checkCurr = obj.getString("CHECKCURR");
							map.put("checkCurr", checkCurr);
							String zPayCurr = obj.getString("ZPAYCURR");
							map.put("zPayCurr", zPayCurr);
							String jfCurr = obj.getString("JFCURR");
							map.put("jfCurr", ArithUtils.format(0, jfCurr));
							String changeCurr = obj.getString("CHANGECURR");
							map.put("changeCurr", changeCurr);
							String operant = obj.getString("OPERANT");
							map.put("operant", operant);
							// Adds one PAYCURR<payId> entry per pay way. A row missing any of
							// these keys makes getString throw, which ends this page with the
							// toast.
							for (int j = 0; j < payWayList.size(); j++) {
								String id = payWayList.get(j).get("payId");
								String payname = "PAYCURR" + id;
								String curr = ArithUtils.format(0, obj.getString(payname));
								map.put(payname, curr);
							}
							rows.add(map);
						}
						return rows;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(XsjzrblActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

}
