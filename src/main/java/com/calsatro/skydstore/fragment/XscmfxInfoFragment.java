/*
 * Shows a size breakdown for one query. It has two totals at the top and a paged list below it.
 * getInfo reads the query from the hosting activity's Intent, then either shows cached totals from
 * SharedPreferences or starts MyTask2 to fetch them. When the summary is valid, MyTask2 starts
 * MyTask, which fetches list pages one at a time and adds each to the shared list. MyTask also
 * broadcasts the whole list locally for a pie-chart receiver. The scroll listener starts the next
 * MyTask once the list stops at its footer, and the isLoading flag keeps two page loads from
 * running together.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.XschimaAdapter;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.Serializable;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XscmfxInfoFragment extends Fragment {

	private View view;
	private LayoutInflater inflater;
	public ListView listView;
	private Intent intent;
	private TextView totalRecord;
	private TextView showRecord;
	private TextView sortName;
	private TextView numberAmountTxt;
	private TextView retailAmountTxt;
	/**
	 * Holds the rows from every page loaded so far. MyTask replaces it with a copy before each
	 * load, so its size grows page by page and onLoad compares it with total.
	 */
	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
	private View footer;
	private XschimaAdapter adapter;
	/**
	 * Next page number to request; it is raised only after a response reports total above zero.
	 */
	private int page = 1;
	private Dialog dialog;
	private Kcjgfx jgfx;
	private String accid = "1";
	private String epid;
	private String accname;
	/**
	 * Signature derived from epid; it is concatenated into MyTask's URL.
	 */
	private String key;
	private int totalItemCount;
	/**
	 * Set before a page load starts and cleared when MyTask delivers its result.
	 */
	private boolean isLoading;
	private int lastVisibleItem;
	private int sortid;
	private int listSize;
	/**
	 * Server-reported row count from the latest MyTask response; it is shown as the total record
	 * count and read by onLoad.
	 */
	private int total;

	private String orderType;
	private int hzfs;
	private String startTime;
	private String endTime;

	private String codeName;
	private String amount;
	private String rateAMT;
	private String curr;
	private String rateCUR;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_other_item, null);
		initView();
		return view;
	}

	private void initView() {
		// These are static fields of MainActivity, so that activity must have filled them before
		// this fragment builds its view.
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		accname = MainActivity.accname;
		key = SingatureUtil.getSingature(epid);

		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
		sortName = (TextView) view.findViewById(R.id.sortName);
		numberAmountTxt = (TextView) view.findViewById(R.id.numberamount);
		retailAmountTxt = (TextView) view.findViewById(R.id.retailamount_f);

		listView = (ListView) view.findViewById(R.id.infoList);
		inflater = LayoutInflater.from(getActivity());
		// The footer is added before any adapter is set and stays hidden until a scroll-triggered
		// load shows it.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);
		listView.setOnScrollListener(new myScroll());
		getInfo();
		sortName.setText("尺码");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void getInfo() {
		intent = getActivity().getIntent();
		// stat is the full request URL for the summary, and MyTask2 receives it as params[0].
		String stat = intent.getStringExtra("stat");
		// When the caller sends no tag, the default of 1 always fetches fresh totals.
		int tag = intent.getIntExtra("tag", 1);

		sortid = intent.getIntExtra("sortid", 0);
		orderType = intent.getStringExtra("order");

		hzfs = intent.getIntExtra("hzfs", 0);
		startTime = intent.getStringExtra("starttime");
		endTime = intent.getStringExtra("endtime");

		if (tag == 1) {
			new MyTask2().execute(stat);
		} else {
			// 获取’数量综述‘数据
			getActivity();
			SharedPreferences sp = getActivity().getSharedPreferences("KCJGFX",
					Context.MODE_PRIVATE);
			// A missing STAT key reads as an empty string, and a null stat never equals it. Only
			// the two cached amounts are shown in this branch, and no list page is requested.
			String oldStat = sp.getString("STAT", "");

			if (oldStat.equals(stat)) {
				String numberAmount = sp.getString("NUMBERAMOUNT", "0");
				String retailAmount = sp.getString("RETAILAMOUNT", "0.00");
				numberAmountTxt.setText(numberAmount);
				retailAmountTxt.setText(retailAmount);
			} else {
				new MyTask2().execute(stat);
			}
		}

	}

	private void showProgressBar() {
		// doInBackground calls this from a worker thread, so the dialog is created on the UI
		// thread. The dialog field is set whenever that posted Runnable runs.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();
			}
		});
	}

	class MyTask extends
			AsyncTask<String, List<String>, List<Kcjgfx>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Each load works on a fresh copy of the rows gathered so far, and doInBackground
			// appends the new page to it.
			list = new ArrayList<Kcjgfx>(list);
		}

		@Override
		protected void onPostExecute(List<Kcjgfx> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (getActivity() == null) {
				return;
			}

			// The broadcast is sent on success and on a null result alike, and it always carries
			// the full accumulated list and startTime.
			Intent intent = new Intent();
			intent.setAction("INFOLIST_PIECHART");
			intent.putExtra("INFOLIST", (Serializable) list);
			intent.putExtra("time", startTime);
			LocalBroadcastManager.getInstance(getActivity())
					.sendBroadcast(intent);

			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// A null result covers three cases: a request or parse failure, a syserror response,
			// or a total of zero.
			if (result == null) {
				Toast.makeText(getActivity(), "暂无数据请添加", Toast.LENGTH_SHORT)
						.show();
				isLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
			} else {
				// result is the same list doInBackground appended to, so this keeps every page
				// loaded so far.
				list = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new XschimaAdapter(getActivity(), result);
					listView.setAdapter(adapter);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading = false;
				} else {
					adapter.updateData(result);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading = false;
				}
			}
		}

		@Override
		protected List<Kcjgfx> doInBackground(String... params) {
			showProgressBar();
			// Each call asks for one page of Constants.ROWS rows. key is appended right after the
			// accid value, with no separator added here.
			String str = Constants.HOST + "action=listkccmfx" + "&page=" + page
					+ "&rows=" + Constants.ROWS + "&sortid=" + sortid
					+ "&order=" + orderType + "&epid=" + epid + "&accid="
					+ accid + key;

			Log.v("mystr", str);
			URI uri = URI.create(str);
			try {
				String result = HttpUtils.get(uri);
				JSONObject json = new JSONObject(result);
				// The whole JSON text is searched for "syserror" before total is read, and a match
				// shows the prompt dialog and returns null.
				if (json.toString().contains("syserror")) {
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, accid,
									accname, "您的账号在另一台设备登入！");
						}
					});

				} else {
					total = json.getInt("total");
					// If total is zero, page stays unchanged and the method falls through to
					// return null.
					if (total > 0) {
						// Advancing page here makes the next MyTask request the following page.
						page++;
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);
							codeName = json.getString("SIZENAME");
							amount = json.getString("AMOUNT");
							rateAMT = json.getString("RATEAMT");
							curr = json.getString("CURR");
							rateCUR = json.getString("RATECUR");
							jgfx = new Kcjgfx(codeName, amount,
									rateAMT, curr, rateCUR);
							// Rows are appended to a copy of the shared list made in onPreExecute,
							// so it grows across pages and list.size() can be compared with total.
							list.add(jgfx);
						}
						return list;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}

	}

	/**
	 * Fetches the two summary totals and packs them, plus the server message, into one
	 * "amount|curr|message" string for onPostExecute.
	 */
	class MyTask2 extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (getActivity() == null) {
				return;
			}

			if (result == null) {
				Toast.makeText(getActivity(), "暂无数据请检查时间",
						Toast.LENGTH_SHORT).show();
			} else {
				Log.v("lk", result.toString().trim());
				// split takes a regex, so the pipe is escaped. For example, "15|1234.50|aa" gives
				// ["15", "1234.50", "aa"].
				String[] parts = result.split("\\|");

				// A zero count and a zero amount are each drawn in the common_underline color.
				if (parts[0].equals("0")) {

					numberAmountTxt.setTextColor(getResources().getColor(
							R.color.common_underline));
					numberAmountTxt.setText("0");
				}

				if (parts[1].equals("0.00")) {

					retailAmountTxt.setTextColor(getResources().getColor(
							R.color.common_underline));
					retailAmountTxt.setText("0.00");
				}
				// When both totals are zero, no list page is requested and nothing is cached.
				if (parts[0].equals("0") && parts[1].equals("0.00")) {
					Toast.makeText(getActivity(), "暂无数据 请检查时间",
							Toast.LENGTH_SHORT).show();
				} else {
					// "aa" marks an empty server message. Any other third part is shown as a
					// toast, and then the list is not loaded and the cache is left as it was.
					if (!parts[2].equals("aa")) {
						Toast.makeText(getActivity(), parts[2],
								Toast.LENGTH_SHORT).show();
					} else {
						numberAmountTxt.setText(parts[0]);
						retailAmountTxt.setText(parts[1]);
						// The list is loaded only after the summary comes back valid, and the
						// cache write below follows it.
						new MyTask().execute();

						// 用SharedPreferences记录’数量综述‘数据
						getActivity();
						SharedPreferences sp = getActivity()
								.getSharedPreferences("KCJGFX",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor et = sp.edit();

						// The cached branch in getInfo reads these two keys back.
						et.putString("NUMBERAMOUNT", parts[0]);
						et.putString("RETAILAMOUNT", parts[1]);
						et.commit();
					}
				}
			}

		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			String url = params[0];
			URI uri = URI.create(url);
			String message = null;
			try {
				String content = HttpUtils.get(uri);
				JSONObject json = new JSONObject(content);
				// Any result code other than 1 leaves message null.
				if (json.getInt("result") == 1) {

					String numberAmount = json.getString("TOTALAMT");
					String currAmount = json.getString("TOTALCURR");
					String mess = json.getString("MESS");
					// 格式化保留两位小数

					double currAmount3 = Double.valueOf(currAmount);
					DecimalFormat myformat = new DecimalFormat("0.00");
					String currAmount2 = myformat.format(currAmount3);

					Log.v("lk", json.toString());
					if (TextUtils.isEmpty(mess)) {
						// "aa" stands in for an empty MESS, so onPostExecute can always read three
						// parts.
						message = numberAmount + "|" + currAmount2 + "|aa";
					} else {
						message = numberAmount + "|" + currAmount2 + "|" + mess;
					}
				} else {

					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity, "暂无数据,请检查时间",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_LONG).show();
					}
				});
				e.printStackTrace();
			}

			return message;
		}

	}

	private class myScroll implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer. With 20 rows plus the footer, 21 items exist, so
			// first 11 plus visible 10 equals 21 and the list is at the bottom.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			XscmfxInfoFragment.this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads only when scrolling has stopped at the bottom and no load is running;
			// isLoading blocks a second request until the running one ends.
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

	}

	private void onLoad() {
		// When the accumulated row count equals the server total, every page is loaded and no
		// request is made.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_LONG).show();
		} else {
			new MyTask().execute();
		}
	}

}
