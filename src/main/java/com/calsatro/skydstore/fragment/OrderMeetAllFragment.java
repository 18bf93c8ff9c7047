/*
 * Shows a paged, multi-column list of order-meeting ware summaries fetched from the server, and
 * opens a detail screen for a tapped item or a scanned barcode. onCreateView inflates the layout
 * once and calls lazyLoad, which reads the host intent's extras and starts MyTask only when the
 * view is ready and visible. MyTask requests the current page on a background thread, appends the
 * rows to a copy of the shared list, drops duplicate ware ids and hands the result to the adapter.
 * Scrolling to the end at rest loads further pages until the list holds total rows, while find,
 * delete and showRefresh restart from page 1. The page, total, isDoneLoading and dialog fields are
 * shared between the UI callbacks, the task and the barcode thread.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.OrderAllMeetActivity;
import com.calsatro.skydstore.activity.OrderMeetDetailActivity;
import com.calsatro.skydstore.adapter.OrderMeetAllAdapter;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.lib.MultiColumnListView;
import com.calsatro.skydstore.lib.internal.PLA_AbsListView;
import com.calsatro.skydstore.lib.internal.PLA_AdapterView;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderMeetAllFragment extends MyLazyFragment implements
		PLA_AdapterView.OnItemClickListener, PLA_AbsListView.OnScrollListener {
	private OrderAllMeetActivity orderAllMeetActivity;
	private ImageView topImg;
	private MultiColumnListView mListView = null;
	@SuppressWarnings("unused")
	private LayoutInflater inflater;
	private TextView showRecord, totalRecord;
	/**
	 * Set by onScroll as first visible index plus visible count, and compared in
	 * onScrollStateChanged with totalDoneItemCount to detect that the last item is on screen.
	 */
	private int lastVisibleDoneItem;
	private int totalDoneItemCount;
	/**
	 * True while a page request is pending; set by onScrollStateChanged and onPreExecute, cleared
	 * by onPostExecute and by onLoad once everything is loaded.
	 */
	private boolean isDoneLoading;
	private OrderMeetAllAdapter allAdapter;
	private int listSize;
	/**
	 * One-based page sent with each list request; doInBackground increments it after a response
	 * with a positive total, so the next MyTask asks for the following page.
	 */
	private int page = 1;
	private Kcjgfx jgfx;
	/**
	 * Rows shown so far; onPostExecute replaces it with the task's result list instead of changing
	 * it in place.
	 */
	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
	private String stagtag;
	private View view;
	private String accid = "1";
	private String key;
	private String findbox = "",scans="";
	private String paramInfo;
	/**
	 * Row count reported by the server; onLoad compares the list size with it to decide whether
	 * more pages remain.
	 */
	private int total;
	/**
	 * Set once the layout is inflated; lazyLoad does nothing before that.
	 */
	private boolean isPrepared;
	/**
	 * Loading dialog created by showProgressBar and dismissed when a request finishes.
	 */
	private Dialog dialog;
	private Intent intent;
	private String omid;
	private String accidorder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is cached in a field, so a re-created view reuses it and lazyLoad runs
		// only on the first inflation.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_allorder, container,false);
			isPrepared = true;
			lazyLoad();
		}
		// The cached view can still be attached to its previous container; Android refuses to add
		// a view that already has a parent, so it is detached before being returned.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		return view;
	}

	@Override
	protected void lazyLoad() {
		page=1;
		// Loading waits until the layout exists and the inherited isVisible flag is set. Each
		// later call that passes re-runs initView and fetches page 1, although page is reset even
		// when the call returns early.
		if (!isPrepared || !isVisible) {
			return;
		}
		initView();
		Log.v("lk", "到lazy这一步");
		new MyTask().execute();
	}

	private void initView() {
		accid = MainActivity.accid;
		key = SingatureUtil.getSingature(MainActivity.epid);
		// The host activity's intent supplies stagtag, the omid (sent under the key guestid) and
		// the order accid; omid goes into every request and every detail intent.
		stagtag = getActivity().getIntent().getStringExtra("stagtag");
		orderAllMeetActivity = (OrderAllMeetActivity) getActivity();
		topImg = (ImageView) view.findViewById(R.id.ib_view);
		mListView = (MultiColumnListView) view.findViewById(R.id.list);
		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
		omid = getActivity().getIntent().getStringExtra("guestid");
		accidorder = getActivity().getIntent().getStringExtra("accid");
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		Log.v("lk", "全部"+omid);
		// The top button jumps back to the start of the list; it is only visible after scrolling,
		// see onScroll.
		topImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (allAdapter != null) {
					mListView.setSelection(1);
					allAdapter.notifyDataSetInvalidated();
				}

			}
		});
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Starts a new search from page 1. The list and adapter are cleared only once an adapter
	 * exists, so a search before the first load just fetches.
	 */
	public void find(String find) {
		if(find==null||find.equals("")){
			findbox="";
		}
		findbox = find;
		page = 1;
		if (allAdapter != null) {
			list.clear();
			allAdapter.clear();
		}
		new MyTask().execute();

	}

	/**
	 * Clears the search text and reloads page 1.
	 */
	public void delete() {
		findbox = "";
		page = 1;
		if (allAdapter != null) {
			list.clear();
			allAdapter.clear();
		}
		new MyTask().execute();
	}
	public void Scan(String scan){
		if(scan==null){
			scans = "";
		}
		scans = scan;
		getDatabyBarcode(scans);
	}
	/**
	 * Looks up one barcode on a plain thread. Every UI outcome is posted back with runOnUiThread
	 * and dismisses the dialog, and each is skipped if the fragment is no longer attached.
	 */
	private void getDatabyBarcode(String barcode) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// showProgressBar and the later dismiss are both posted to the UI thread queue in
				// that order, so the dismiss runs after the dialog was created.
				showProgressBar();
				key = SingatureUtil.getSingature(MainActivity.epid);
				final String newurl = Constants.HOST
						+ "action=getwarebarcodebyno1" + "&accid="
						+ accidorder + "&barcode=" + barcode + "&omid=" + omid
								+ "&fieldlist="+ "A.BARCODE,A.WAREID,B.WARENO,B.WARENAME,B.UNITS,A.COLORID,C.COLORNAME,A.SIZEID,D.SIZENAME,B.ENTERSALE,B.RETAILSALE" + key;
				// the request signature is left out of the log
				Log.v("lk", key == null ? newurl : newurl.replace(key, ""));
				try {
					URI url = URI.create(newurl);
					String s = HttpUtils.get(url);
					JSONObject json = new JSONObject(s);
					// The whole JSON text is searched, so "syserror" appearing anywhere in the
					// response selects the error prompt.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						final Activity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(activity,
										accid, MainActivity.accname,
										syserror);
							}
						});
					} else {
						// A result of 1 means the barcode was found; a non-numeric value throws
						// and ends in the network-error toast below.
						if (Integer.parseInt(json.getString("result")) == 1) {
							final String wareId = json.getString("WAREID");
							json.getString("WARENO");
							final Activity activity = getActivity();
							if (activity != null) activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Intent intentOrder = new Intent(
											activity,
											OrderMeetDetailActivity.class);
									intentOrder.putExtra("wareid", wareId);
									intentOrder.putExtra("omid", omid);
									intentOrder.putExtra("value", "2");
									intentOrder.putExtra("accid", accidorder);
									intentOrder.putExtra("stagtag", stagtag);
									intentOrder.putExtra("position", 10000);
									startActivity(intentOrder);
									activity
									.overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out);
						
								}
							});

						} else {
							final Activity activity = getActivity();
							if (activity != null) activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(activity, "无此条码记录",
											Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.v("info", ".....json解析出现问题.....");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_LONG).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}

			}
		}).start();

	}

	/**
	 * For example with total 45, a list of 45 rows shows the all-loaded toast and clears the flag,
	 * while 40 rows starts another MyTask for the next page.
	 */
	private void onLoad() {
		if (list.size()==total) {
			isDoneLoading = false;
			Toast.makeText(getActivity(), "已加载完全部数据",
					Toast.LENGTH_LONG).show();
		}else{
			new MyTask().execute();
		}
	}

	public void showRefresh() {
		page = 1;
		if (allAdapter != null) {
			allAdapter.clear();
		}
		new MyTask().execute();
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// The next page is requested only when the last item is on screen and scrolling has
		// stopped. The isDoneLoading flag is set first so that repeated idle events do
		// not start overlapping requests.
		if (totalDoneItemCount == lastVisibleDoneItem
				&& scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !isDoneLoading) {
			isDoneLoading = true;
			onLoad();
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalDoneItemCount) {
		// For example first item 10 with 6 visible gives 16, which equals a total of 16 when the
		// list end is reached.
		lastVisibleDoneItem = firstVisibleItem + visibleItemCount;
		this.totalDoneItemCount = totalDoneItemCount;
		// The back-to-top button shows once the first visible item index is 5 or more.
		if (firstVisibleItem >= 5) {
			topImg.setVisibility(View.VISIBLE);
		} else {
			topImg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		jgfx = (Kcjgfx) mListView.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(),
				OrderMeetDetailActivity.class);
		intent.putExtra("curr", jgfx.getTime());
		intent.putExtra("wareid", jgfx.getNumber());
		intent.putExtra("omid", omid);
		intent.putExtra("wareno", jgfx.getSortName());
		intent.putExtra("warename", jgfx.getSkc());
		intent.putExtra("value", "2");
		intent.putExtra("stagtag", stagtag);
		intent.putExtra("jgfx", jgfx);
		intent.putExtra("position", position);
		// Pads the number ratio to two decimals for the allmoney extra: "12" becomes "12.00",
		// "12.5" becomes "12.50", "12.50" is kept, and three or more decimals put no allmoney
		// extra at all.
		String numstring = jgfx.getNumberRatio();
		int bitPos = numstring.indexOf(".");
		if(bitPos>=0){
			int numOfBits = numstring.length()-bitPos-1;
			if(numOfBits ==1){
				intent.putExtra("allmoney", jgfx.getNumberRatio()+"0");
			}else if(numOfBits == 2){
				intent.putExtra("allmoney", jgfx.getNumberRatio());
			}
		}else{
			intent.putExtra("allmoney", jgfx.getNumberRatio()+".00");
		}
		Log.v("lk",  "=======跳转前omid===" + omid);
		Log.v("lk",  "=======跳转前wareid===" + jgfx.getNumber());
		// onActivityResult switches on the result code the detail screen returns, not on this
		// request code 0.
		startActivityForResult(intent, 0);
		getActivity().overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out);
		
	}

	/**
	 * Callable from any thread; it needs the fragment to be attached because getActivity is used
	 * without a null check.
	 */
	public void showProgressBar() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The dialog field is assigned later on the UI thread, not when this method
				// returns. A dialog already showing is kept, so no shown dialog is lost.
				if (dialog == null || !dialog.isShowing()) {
					dialog = LoadingDialog.getLoadingDialog(getActivity());
					dialog.show();
				}
			}
		});
	}

	/**
	 * onPreExecute copies the shared list on the UI thread, doInBackground appends the fetched
	 * page to that copy, and onPostExecute installs it as the new list.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {
		private List<Kcjgfx> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isDoneLoading = true;
			// The copy is taken before the background work starts, so the background thread
			// appends to its own list rather than to the one the adapter shows.
			rows = new ArrayList<Kcjgfx>(list);
		}

		@Override
		protected void onPostExecute(List<Kcjgfx> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;

			}
			// Once the fragment is detached the result is discarded, since the views and adapter
			// can no longer be updated.
			if (getActivity() == null) {
				return;
			}
			// A null result means a syserror, a zero total or an exception; when nothing is loaded
			// yet the counters are reset to 0.
			if (result == null) {
				isDoneLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
			} else {
				// drop entries with a ware id already seen earlier in the list
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNumber()
								.equals(result.get(j).getNumber())) {
							result.remove(j);
						}
					}
				}
				// The result is the copy of the list that doInBackground appended to.
				list = result;
				listSize = list.size();
				// The first result creates the adapter; later results are pushed into the existing
				// one.
				if (allAdapter == null) {
					allAdapter = new OrderMeetAllAdapter(getActivity(), result,
							omid);
					mListView.setAdapter(allAdapter);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isDoneLoading = false;
				} else {
					allAdapter.updateData(result);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isDoneLoading = false;
				}
			}

		}

		@Override
		protected List<Kcjgfx> doInBackground(String... params) {
			// Called from the background thread; the dialog is created through a UI-thread post.
			showProgressBar();
			// Only the search text is URL-encoded; the signature key is appended directly after
			// accid.
			String url = Constants.HOST + "action=listomdetailsum" + "&accid="
					+ accid + key + "&page=" + page + "&findbox=" + Uri.encode(findbox)
					+ "&rows=" + Constants.ROWS + "&omid=" + omid + "&ordbj=2";
			// the request signature is left out of the log
			Log.v("lk", key == null ? url : url.replace(key, ""));
			URI uri = URI.create(url);
			try {
				String s = HttpUtils.get(uri);
				JSONObject json = new JSONObject(s);
				Log.v("info", json.toString());
				if (json.toString().contains("syserror")) {
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, accid,
									MainActivity.accname, "您的账号在另一台设备登入！");

						}
					});

				} else {
					total = json.getInt("total");
					// A total of 0 leaves page unchanged and returns null.
					if (total>0) {
						page++;
						JSONArray jsarray = json.getJSONArray("rows");
						for (int i = 0; i < jsarray.length(); i++) {
							json = jsarray.getJSONObject(i);
							String codeName = json.getString("WARENO");
							String wareid = json.getString("WAREID");
							String rateAMT = json.getString("RETAILSALE");
							String curr = json.getString("UNITS");
							String rateCUR = json.getString("AMOUNT");
							String warename = json.getString("WARENAME");
							String retailcurr = json.getString("RETAILCURR");
							String imagename = json.getString("IMAGENAME");
							// WARENAME is stored via setSkc and RETAILCURR via setTime;
							// onItemClick later reads getNumber as the ware id, getSortName as the
							// ware number and getTime as curr.
							jgfx = new Kcjgfx(codeName, wareid,
									rateAMT, curr, rateCUR);
							jgfx.setSkc(warename);
							jgfx.setTime(retailcurr);
							jgfx.setImageurl(imagename);
							rows.add(jgfx);
						}
						return rows;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_LONG).show();
					}
				});
			}

			// Reached after a syserror, a zero total or any exception.
			return null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Result code 0 appends the returned item to the list and rebuilds the adapter with the
		// omid from the extras.
		case 0:
			if (data == null) {
				Log.v("lk", "判断它的值weikong");
			} else {
				Log.v("lk", "ALLFragment");
				Bundle extras = data.getExtras();
				Kcjgfx jgfx = (Kcjgfx) extras
						.getSerializable("jgfx");
				
				String omid = extras.getString("omid");
				list.add(jgfx);
				allAdapter = new OrderMeetAllAdapter(getActivity(), list,
						omid);
				mListView.setAdapter(allAdapter);
				
			}

			break;
		// Result code 2 updates the count at the returned position. Defaults are sum 0 and gg2 1,
		// and a gg2 of 0 forces the sum to 0. The host activity then refreshes its other views.
		case 2:
			if (data == null) {
				Log.v("lk", "判断它的值为空");
			} else {
				Log.v("lk", "进入另一个");

			}
			Bundle extras = data.getExtras();
			int sum = extras.getInt("sum", 0);
			int gg = extras.getInt("gg2", 1);
			if (gg == 1) {
				Log.v("lk", "XX00ordermeetALl");
			} else if (gg == 0) {
				sum = 0;
			}
			int position = extras.getInt("position", 0);
			allAdapter.updateNumberStatus(position, sum);
			orderAllMeetActivity.getRefrseh2();
			orderAllMeetActivity.getRefrseh3();
			break;

		}
	}
	
	/**
	 * Resets both counters to 0 without touching the list or adapter.
	 */
	public void prepareNumber() {
		listSize = 0;
		total = 0;
		showRecord.setText("" + listSize);
		totalRecord.setText("" + total);

	}
}
