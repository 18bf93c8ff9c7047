/*
 * Builds a paged comparison report inside the host activity, using parameters read from that
 * activity's intent. PrepareTask first posts the intent's JSON to "totalxstbfx" and shows four
 * summary totals. Only if that succeeds does it start MyTask, which posts to "listxstbfx" for one
 * page of grouped rows. Further MyTask runs are triggered when the list is scrolled to its end and
 * comes to rest. The fields list, page, total and isLoading are shared between these tasks'
 * background and UI callbacks. After each page, the whole accumulated list is also sent as the
 * local broadcast "INFOLIST_PIECHART".
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.XstbfxAdapter;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to its own list's scrolling so it can tell when the last row is reached and fetch the
 * next page.
 */
public class XstbfxInfoFragment extends Fragment implements AbsListView.OnScrollListener {
	private View view;
	public ListView listView;
	
	private Dialog dialog;
	private TextView totalRecord, showRecord, sortName,
					nowNum, NowMoney, OtherNum, OtherMoney, 
					antAmountTxt,curr1AmountTxt,numberAmountTxt,retailAmountTxt;
	/**
	 * page is the next page to request; it starts at 1 and rises only after a response with total
	 * > 0. total is the server's row count, which onLoad compares with list.size(). hzfs selects
	 * the grouping column.
	 */
	private int total = 0, page = 1, listSize, lastVisibleItem, totalItemCount, sortid, hzfs;
	private String orderType, startTime, endTime, codeName, jsonData;
	/**
	 * Holds the rows of every page loaded so far. Each MyTask replaces it with a copy before
	 * appending.
	 */
	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();

	private View footer;
	private LayoutInflater inflater;
	private XstbfxAdapter adapter;
	/**
	 * Stops a second page load from starting while one is running. It is set before loading and
	 * cleared in MyTask.onPostExecute.
	 */
	private boolean isLoading;
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_xstb_item, null);
		initView();
		return view;
	}

	private void initView() {

		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
		sortName = (TextView) view.findViewById(R.id.sortName);
		nowNum = (TextView) view.findViewById(R.id.textView6);
		NowMoney = (TextView) view.findViewById(R.id.textView7);
		OtherNum = (TextView) view.findViewById(R.id.textView8);
		OtherMoney = (TextView) view.findViewById(R.id.textView9);
		antAmountTxt = (TextView) view.findViewById(R.id.textView10);
		curr1AmountTxt = (TextView) view.findViewById(R.id.textView12);
		numberAmountTxt = (TextView) view.findViewById(R.id.numberamount);
		retailAmountTxt = (TextView) view.findViewById(R.id.retailamount_f);
		listView = (ListView) view.findViewById(R.id.infoList);
		inflater = LayoutInflater.from(getActivity());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// The footer stays hidden except while a page is being fetched.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);
		// Must run before the switch below, because getInfo is what assigns hzfs. A value outside
		// 0–5 leaves the label untouched.
		getInfo();

		switch (hzfs) {
		case 0:
			sortName.setText("品牌");
			break;
		case 1:
			sortName.setText("类型");
			break;
		case 2:
			sortName.setText("季节");
			break;
		case 3:
			sortName.setText("店铺");
			break;
		case 4:
			sortName.setText("客户");
			break;
		case 5:
			sortName.setText("销售类型");
			break;
		}
		nowNum.setText("本期\n数量");
		NowMoney.setText("比较期\n数量");
		OtherNum.setText("本期\n金额");
		OtherMoney.setText("比较期\n金额");
		listView.setOnScrollListener(this);

	}

	private void getInfo() {
		// jsonData becomes the request body for the totals call. The other extras feed the page
		// requests built in MyTask.
		intent = getActivity().getIntent();
		String stat = intent.getStringExtra("stat");
		intent.getIntExtra("tag", 1);
		sortid = intent.getIntExtra("sortid", 0);
		orderType = intent.getStringExtra("order");
		hzfs = intent.getIntExtra("hzfs", 0);
		startTime = intent.getStringExtra("starttime");
		endTime = intent.getStringExtra("endtime");
		jsonData = intent.getStringExtra("json");
		// Starts the chain: totals first, then the first page from PrepareTask.onPostExecute.
		new PrepareTask().execute(stat);
	}

	// 重写OnScrollListener的onScroll和onScrollStateChanged方法
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This is one past the last visible position. For example, first 30 plus 10 visible gives
		// 40, which equals totalItemCount (footer included) at the bottom.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when the end of the list is visible and scrolling has stopped.
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) { // 判断是否是正在加载
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * Called from doInBackground, so the dialog is touched on the UI thread. It is created once
	 * and reshown if it was dismissed.
	 */
	private void showProgressBar() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(getActivity());
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	private void onLoad() {// 加载更多数据
		// Everything is loaded once the accumulated rows reach the server total. For example, with
		// total 45 and 20 rows per page, the third page brings the list to 45.
		if(list.size()==total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			new MyTask().execute();
		}	
	}
	
	/**
	 * Fetches the four summary totals. It returns them in order (two counts, then two formatted
	 * amounts), or null on error.
	 */
	class PrepareTask extends AsyncTask<String, Void, String[]> {
		private String warning;
		
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// The fragment is detached, so only the dialog is closed.
			if (getActivity() == null) {
				LoadingDialog.setLoadingDialogDismiss(dialog);
				return;
			}
			if(!TextUtils.isEmpty(warning)) {
				Toast.makeText(getActivity(), warning, Toast.LENGTH_SHORT).show();
			}
			// Null comes from a syserror, a result other than 1, or an exception. In that case no
			// page load is started.
			if (result == null) {
				LoadingDialog.setLoadingDialogDismiss(dialog);
			} else {
				// Zero totals are recoloured. Only the exact strings "0" for counts and "0.00" for
				// formatted amounts match.
				if("0".equals(result[0])){
					numberAmountTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_underline));
				}
				if("0".equals(result[1])) {
					antAmountTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_underline));
				}	
				if("0.00".equals(result[2])){
					retailAmountTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_underline));
				}
				if("0.00".equals(result[3])){
					curr1AmountTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_underline));
				}
				numberAmountTxt.setText(result[0]);
				antAmountTxt.setText(result[1]);
				retailAmountTxt.setText(result[2]);
				curr1AmountTxt.setText(result[3]);				
				new MyTask().execute();
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				String response = HttpUtils.doPost("totalxstbfx", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A syserror key takes precedence over every other field. It is shown in a prompt
				// dialog and null is returned.
				if(json.has("syserror")) {
					final String syserror = json.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, "", "", syserror);
						}
					});
				} else {
					int result = json.getInt("result");
					// The warning is read before result is checked, so it is shown even when
					// result is not 1. A missing key throws and ends in the network toast.
					warning = json.getString("warning");
					if(result == 1) {
						String totalamt0 = json.getString("totalamt0");
						String totalamt1 = json.getString("totalamt1");
						// Only the amount fields go through ArithUtils.format; the counts are used
						// as received.
						String totalcurr0 = ArithUtils.format(0, json.getString("totalcurr0"));
						String totalcurr1 = ArithUtils.format(0, json.getString("totalcurr1"));
						String[] myTaskParams = { totalamt0,totalamt1, totalcurr0,totalcurr1 };
						return myTaskParams;
					}
				}	
				
			} catch (Exception e) {
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
	

	/**
	 * Fetches the next page, appends its rows to list, and returns the whole list, or null when
	 * nothing was added.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Later appends then go to a new list, not to the instance already given to the
			// adapter or the broadcast.
			list = new ArrayList<Kcjgfx>(list);
		}

		@Override
		protected void onPostExecute(List<Kcjgfx> result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the detach check so it never stays on screen.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (getActivity() == null) {
				return;
			}
			
			// This is sent even when result is null, carrying whatever list currently holds.
			Intent intent = new Intent();
			intent.setAction("INFOLIST_PIECHART");
			intent.putExtra("INFOLIST", (Serializable) list);
			intent.putExtra("time", startTime);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
					intent);
						
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// On a null result the displayed rows stay as they were. The counters are reset only
			// if nothing was ever loaded.
			if (result == null) {
				isLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
			} else {
				// result is the accumulated list, so this is the total shown, not the page size.
				listSize = result.size();
				if (adapter == null) {
					adapter = new XstbfxAdapter(getActivity(), result);
					listView.setAdapter(adapter);
				} else {
					// The adapter is created on the first page; later pages pass it the full
					// accumulated list.
					adapter.updateData(result);
				}
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
				isLoading = false;
			}
		}

		@Override
		protected List<Kcjgfx> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("order", orderType);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sortid", sortid);
				jsonObject.put("hzfs", hzfs);
				// The sort column follows hzfs, and the loop below reads the same column name from
				// each row. For hzfs outside 0–5 no sort is sent and codeName keeps its previous
				// value.
				if (hzfs == 0) {
					jsonObject.put("sort", "BRANDNAME");
				} else if (hzfs == 1) {
					jsonObject.put("sort", "TYPENAME");
				} else if (hzfs == 2) {
					jsonObject.put("sort", "SEASONNAME");
				} else if (hzfs == 3) {
					jsonObject.put("sort", "HOUSENAME");
				} else if (hzfs == 4) {
					jsonObject.put("sort", "CUSTNAME");
				} else if (hzfs == 5) {
					jsonObject.put("sort", "SALENAME");
				}

				String response = HttpUtils.doPost("listxstbfx", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if(json.has("syserror")) {
					final String syserror = json.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, "", "", syserror);
						}
					});
				} else {
					// total is refreshed on every response and drives onLoad's stop check.
					total = json.getInt("total");
					if (total > 0) {
						page++;
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							// json now points at the current row, not the response.
							json = array.getJSONObject(i);
							if (hzfs == 0) {
								codeName = json.getString("BRANDNAME");
							} else if (hzfs == 1) {
								codeName = json.getString("TYPENAME");
							} else if (hzfs == 2) {
								codeName = json.getString("SEASONNAME");
							} else if (hzfs == 3) {
								codeName = json.getString("HOUSENAME");
							} else if (hzfs == 4) {
								codeName = json.getString("CUSTNAME");
							} else if (hzfs == 5) {
								codeName = json.getString("SALENAME");
							}
							
							// Constructor order is codeName, AMOUNT0, AMOUNT1, formatted CURR0,
							// formatted CURR1.
							String amount = json.getString("AMOUNT0");
							String rateAMT = ArithUtils.format(0, json.getString("CURR0"));
							String curr = json.getString("AMOUNT1");
							String rateCUR = ArithUtils.format(0, json.getString("CURR1"));
							Kcjgfx jgfx = new Kcjgfx(
									codeName, amount, curr, rateAMT, rateCUR);
							list.add(jgfx);
						}
						// Rows are appended to the shared list (a copy made in onPreExecute), so
						// each page adds to the earlier ones. A total of 0 returns null.
						return list;
					}
				}
					
			} catch (Exception e) {
				// Any failure, including unparsable JSON, gives the same toast and a null result.
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}
		

}
