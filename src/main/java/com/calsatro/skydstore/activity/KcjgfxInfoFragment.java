/*
 * Shows a paged report as a list: it first fetches the summary count and amount from the URL
 * passed in the host activity's intent, then requests rows page by page from a second endpoint.
 * Two AsyncTasks are chained. MyTask2 fills in the totals and, when that succeeds, starts MyTask
 * for the first page. When the list comes to rest at its end, the scroll listener starts MyTask
 * again for the next page. The fields page, total, klist and isLoading are shared by the scroll
 * listener and both tasks. After each page load, the rows and totals are broadcast locally under
 * INFOLIST_PIECHART for the host activity.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.KcjgfxAdapter;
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

/**
 *库存结构分析资料列表
 */
public class KcjgfxInfoFragment extends Fragment{
	private View view;
	private TextView showRecord;
	private TextView totalRecord;
	private TextView sortName; //作为品牌、类型、季节、店铺、颜色、供应商
	private TextView numberAmountTxt; //件数
	private TextView retailAmountTxt; //金额
	private ListView listView;
	private LayoutInflater inflater;
	private View footer;
	/**
	 * Next page to request; starts at 1, and MyTask advances it only when the server reports a
	 * positive total.
	 */
	private int page = 1;
	/**
	 * Set while a page load is pending, so the scroll listener does not start overlapping loads;
	 * MyTask clears it in onPostExecute.
	 */
	private boolean isLoading;
	/**
	 * First plus visible positions from the last onScroll; it equals totalItemCount when the list,
	 * footer included, is scrolled to its end.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	private Intent intent;
	private int sortid;
	private int hzfs; //汇总方式
	private String orderType;
	private KcjgfxAdapter adapter;
	private String codeName;
	private String amount;
	private String rateAMT; //数量占百分比
	private String curr;
	private String rateCUR; //金额占百分比
	/**
	 * Row count reported by the list endpoint; onLoad compares it with the size of klist to decide
	 * whether pages remain.
	 */
	private int total;
	private Kcjgfx jgfx;
	/**
	 * Rows loaded so far; each MyTask replaces it with an enlarged copy rather than appending in
	 * place.
	 */
	private List<Kcjgfx> klist = new ArrayList<Kcjgfx>();
	private int listSize;
	private String epid;
	private String accid;
	private String accname;
	private String key;
	/**
	 * Loading dialog from the latest showProgressBar call; each call replaces it, and the tasks
	 * dismiss whatever it holds.
	 */
	private Dialog dialog;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_kcjgfx_numbertable, null);
		initView();
		return view;
	}
	
	private void initView() {
		// Account ids come from static fields of MainActivity; key is derived from epid and
		// appended to every page URL.
		epid = MainActivity.epid;
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		key = SingatureUtil.getSingature(epid);
		
		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
		sortName = (TextView) view.findViewById(R.id.sortName);
		numberAmountTxt = (TextView)view.findViewById(R.id.numberamount);
		retailAmountTxt = (TextView)view.findViewById(R.id.retailamount_f);
		listView = (ListView)view.findViewById(R.id.infoList);
		inflater = LayoutInflater.from(getActivity());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// The footer stays attached for the list's lifetime and only its load_layout is toggled;
		// it counts in totalItemCount, so reaching the end means the footer is in view.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);
		listView.setOnScrollListener(new myScroll());
		// getInfo must run before the switch, because it is what sets hzfs from the intent; a
		// value outside 0 to 5 leaves the heading as the layout gives it.
		getInfo();
		switch (hzfs) {
		case 0:
			sortName.setText("品牌"); break;
		case 1:
			sortName.setText("类型"); break;
		case 2:
			sortName.setText("季节"); break;
		case 3:
			sortName.setText("店铺"); break;
		case 4:
			sortName.setText("颜色"); break;
		case 5:
			sortName.setText("供应商"); break;
		}
		
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void getInfo() {
		// stat is the complete summary URL that MyTask2 requests; tag defaults to 1, which always
		// refetches.
		intent = getActivity().getIntent();
		String stat = intent.getStringExtra("stat");
		int tag = intent.getIntExtra("tag", 1);
		sortid = intent.getIntExtra("sortid", 0);
		orderType = intent.getStringExtra("order");
		hzfs = intent.getIntExtra("hzfs", 0);
		if(tag == 1) {
				new MyTask2().execute(stat);
		} 
		else {
				// For other tag values, the totals come from the KCJGFXL preferences when the
				// saved STAT equals stat; in that case no task is started, so no rows are
				// requested here.
				SharedPreferences sp = getActivity().getSharedPreferences("KCJGFXL", getActivity().MODE_PRIVATE);
				String oldStat = sp.getString("STAT", "");
				if(oldStat.equals(stat)) {
					String numberAmount = sp.getString("NUMBERAMOUNT", "0");
					String retailAmount = sp.getString("RETAILAMOUNT", "0.00");
					numberAmountTxt.setText(numberAmount);
					retailAmountTxt.setText(retailAmount);
				}
				else {
					new MyTask2().execute(stat);
				}
		}
	}
	
	private void showProgressBar() {
		// Called from doInBackground on a worker thread, so the dialog is built and shown on the
		// UI thread; it does nothing once the fragment is detached.
		final android.app.Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(activity);
				dialog.show();
			}
		});
	}
	
	
	private class myScroll implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// Example: first visible 10 with 6 visible gives 16, which equals totalItemCount when
			// there are 15 rows plus the footer.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			KcjgfxInfoFragment.this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A load starts only when the list has come to rest with its last item in view and no
			// load is pending.
			if(totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
				if(isLoading){
					return;
				} else {
					isLoading = true;
					footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
					onLoad();
				}
			}
		}
		
	}
	
	private void onLoad() {
		// When every row counted by total has been loaded, the footer is hidden and a toast is
		// shown instead of sending another request.
		if(klist.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}
	
	/**
	 * 查询汇总的数量、金额
	 */
	class MyTask2 extends AsyncTask<String, List<String>, String> {

		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread; the list load starts only after the totals are shown, so the
			// broadcast from MyTask carries them.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if(getActivity() == null) {
				return;
			}
			if(result!= null){
				// The result has the form "count|amount". When the result flag is not 1, the
				// result is null.
				String[] s = result.split("\\|");
				numberAmountTxt.setText(s[0]);
				retailAmountTxt.setText(s[1]);
				new MyTask().execute();

				// Caches the totals under KCJGFXL, so a later getInfo with a tag other than 1 can
				// restore them.
				SharedPreferences sp = getActivity().getSharedPreferences("KCJGFXL", getActivity().MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("NUMBERAMOUNT", s[0]);
				editor.putString("RETAILAMOUNT", s[1]);
				editor.commit();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			//显示进度条
			showProgressBar();
    		String url = params[0];
			URI uri = URI.create(url);
			String result = HttpUtils.get(uri);
			// If the fragment was detached during the request, this yields null, and onPostExecute
			// then changes nothing.
			if(getActivity() == null) {
				return null;
			}
			JSONObject json;
			try {
				json = new JSONObject(result);
				// Any occurrence of syserror in the response text shows the signed-in-elsewhere
				// prompt; the method then falls through and returns null.
				if(json.toString().contains("syserror")) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(getActivity(), accid, accname, "您的账号在另一台设备登入！");
						}
					});
				}
				else {
					// This local total holds the result flag and hides the field total, which only
					// MyTask sets.
					int total = json.getInt("result");
					String numberAmount = null;
					String currAmount = null;
					if(total == 1) {
						numberAmount = json.getString("TOTALAMT");
						// Always two decimals: 1234.5 becomes "1234.50".
						DecimalFormat df=new DecimalFormat ("####0.00"); 
						double d = json.getDouble("TOTALCURR");
						currAmount = df.format(d);
					}
					else {
						// A flag other than 1 dismisses the dialog and yields null, leaving the
						// shown totals unchanged.
						android.app.Activity activity = getActivity();
						if(activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
								}
							});
						}
						return null;
					}
					return numberAmount+"|"+currAmount;
				}
			} catch (Exception e) {
				// Parse errors and missing keys also dismiss the dialog and yield null.
				android.app.Activity activity = getActivity();
				if(activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
				}
				e.printStackTrace();
			}
			return null;
		}

		
	}

	class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {
		
		/**
		 * This run's private copy of klist, so rows are added off the UI thread without touching
		 * the list the adapter shows.
		 */
		private ArrayList<Kcjgfx> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			rows = new ArrayList<Kcjgfx>(klist);
		}
		
		@Override
		protected void onPostExecute(List<Kcjgfx> result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if(getActivity() == null) {
				return;
			}
			/*
			 * 把列表和汇总数据广播给KcjgfxlActivity，用于生成饼状图
			 */
			Intent intent = new Intent();
			intent.setAction("INFOLIST_PIECHART");
			// The result is the task's copy of klist or null. The broadcast goes out in both cases.
			intent.putExtra("INFOLIST", (Serializable) result);
			intent.putExtra("total", total);
			intent.putExtra("totalAmount", numberAmountTxt.getText().toString());
			intent.putExtra("currAmount", retailAmountTxt.getText().toString());
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// A null result, from an empty report or an error, keeps the current rows; the counts
			// are reset to 0 only if nothing has loaded yet.
			if(result == null) {
				if(klist.isEmpty()) {
					listSize = 0;
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
				}
				isLoading = false;
			} else {
				// doInBackground returns the growing copy of klist, so the adapter always gets every
				// page loaded so far.
				klist = result;
				listSize = klist.size();
				if(adapter == null) {
					adapter = new KcjgfxAdapter(getActivity(), result);
					listView.setAdapter(adapter);
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
					isLoading = false;
				} else {
					adapter.updateData(result);
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
					isLoading = false;
				}
			}
		}

		@Override
		protected List<Kcjgfx> doInBackground(String... params) {
			showProgressBar();
    		// page, sortid, order and epid go into the query, and key is appended as it is after
    		// epid.
    		String url = Constants.HOST+"action=listkcjgfx&page="+page+"&rows="+Constants.ROWS+"&sortid="+sortid+"&order="+orderType+"&epid="+epid+key;
			URI uri = URI.create(url);
			String result = HttpUtils.get(uri);
			if(getActivity() == null) {
				return null;
			}
			try {
				JSONObject json = new JSONObject(result);
				if(json.toString().contains("syserror")) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(getActivity(), accid, accname, "您的账号在另一台设备登入！");
						}
					});
				}
				else {
					total = json.getInt("total");
					// A total of 0 or less returns null without advancing page.
					if(total > 0 ) {
						// page advances before the rows are read, so the next request asks for the
						// following page.
						page ++;
						JSONArray array = json.getJSONArray("rows");
						for(int i= 0; i<array.length(); i++) {
							json = array.getJSONObject(i);
							codeName = json.getString("CODENAME");
							amount = json.getString("AMOUNT");
							// Drops the last three characters, e.g. "120.00" becomes "120"; a
							// value shorter than three characters throws, and the page yields
							// null.
							amount = amount.substring(0, amount.length()-3);
							// One decimal is used for both rates: 12.36 becomes "12.4".
							DecimalFormat df=new DecimalFormat ("####0.0"); 
							double d = json.getDouble("RATEAMT");
							rateAMT = df.format(d);
							curr = json.getString("CURR");
							double d2 = json.getDouble("RATECUR");
							rateCUR =  df.format(d2);
							jgfx = new Kcjgfx(codeName, amount, rateAMT, curr,rateCUR);
							// Rows are appended to the copy of klist made in onPreExecute, which the
							// adapter does not hold until updateData.
							rows.add(jgfx);
						}
						return rows;
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}
}
