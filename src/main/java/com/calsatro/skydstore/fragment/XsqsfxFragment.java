/*
 * Shows a sales trend table, one row per month, week or day, with summary totals above it. getInfo
 * reads the "stat" URL and the "tag" and "hzfs" extras from the host activity's intent. MyTask2
 * fetches the totals from that URL and, on an "aa" reply, shows and caches them and starts MyTask.
 * MyTask loads one page of rows per run, feeds the adapter and broadcasts the list, and the scroll
 * listener asks for the next page at the list's end. The tasks share list, page, total, isLoading
 * and the loading dialog.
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
import com.calsatro.skydstore.adapter.XsqsfxAdapter;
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

public class XsqsfxFragment extends Fragment {

	private View view;
	private TextView showRecord;
	private TextView totalRecord;
	private TextView sortName;
	private TextView nowNum;
	private TextView NowMoney;
	private TextView OtherNum;
	private TextView OtherMoney;
	public ListView listView;
	
	private TextView numberAmountTxt;
	private TextView numberAmountTxt2;
    	private TextView retailAmountTxt;
   	/**
   	 * Replaced rather than cleared between loads, and its size is what onLoad compares with total
   	 * to decide whether another page exists.
   	 */
   	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
	private Kcjgfx jgfx;
	private XsqsfxAdapter adapter;
    /**
     * Next page number to request; MyTask advances it only when a response reports a positive
     * total, so an empty or failed request asks for the same page again.
     */
    private int page = 1;
    private String accid = "1";
    private String epid;
    /**
     * Signature derived from epid and appended to each MyTask query URL.
     */
    private String key;
    private String accname;
    /**
     * Written by the scroll listener on every scroll so onScrollStateChanged can tell whether the
     * last item is on screen.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Row count the server reports for the whole query, reset by each MyTask response; shown as
     * the total record count and compared with the list size in onLoad.
     */
    private int total;
    private int listSize;
    /**
     * These fields are scratch holders overwritten for each parsed row before it is wrapped in a
     * Kcjgfx.
     */
    private String codeName;
	private String amount;
	private String rateAMT;
	private String rateCUR;
	private String curr;
	/**
	 * Grouping mode from the "hzfs" extra: 0 month, 1 week, 2 day; any other value leaves the
	 * header as inflated.
	 */
	private int hzfs;
	private View footer;
	private LayoutInflater inflater;
	/**
	 * True while a page load is pending; set by the scroll listener and MyTask, cleared in
	 * MyTask.onPostExecute.
	 */
	private boolean isLoading;
	/**
	 * Loading dialog created on the UI thread by showProgressBar; each task run replaces it, and
	 * the tasks close it.
	 */
	private Dialog dialog;
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// view must be assigned before initView, which looks up every child through it.
		view = inflater.inflate(R.layout.fragment_xsqs_numbertable, null);
		initView();
		
		return view;
	}

	private void initView() {
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		accname = MainActivity.accname;
    	key = SingatureUtil.getSingature(epid);
		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
		sortName = (TextView) view.findViewById(R.id.sortName);
		nowNum = (TextView) view.findViewById(R.id.textView6);
		NowMoney = (TextView) view.findViewById(R.id.textView7);
		OtherNum = (TextView) view.findViewById(R.id.textView8);
		OtherMoney = (TextView) view.findViewById(R.id.textView9);
		
		numberAmountTxt = (TextView) view.findViewById(R.id.numberamount);
		numberAmountTxt2 = (TextView) view.findViewById(R.id.retailamount_f);
		retailAmountTxt = (TextView) view.findViewById(R.id.textView12);
		
		listView = (ListView) view.findViewById(R.id.infoList);
		inflater = LayoutInflater.from(getActivity());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer is added before any adapter is set, which older ListView versions require,
		// and stays hidden until the scroll listener starts a load.
		listView.addFooterView(footer);
		
		listView.setOnScrollListener(new myScroll());
		
		// getInfo must run before the switch because it is what sets hzfs; with no extra, hzfs is
		// 0 and the header reads month.
		getInfo();
		switch(hzfs){
		case 0:
			sortName.setText("月");
			break;
		case 1:
			sortName.setText("周");
			break;
		case 2:
			sortName.setText("日");
			break;
		}
		// Column headings are relabelled for this table as quantity, SKC and sales, and the second
		// amount column is hidden.
		nowNum.setText("数量");
		NowMoney.setVisibility(View.GONE);
		numberAmountTxt2.setVisibility(View.GONE);
		OtherNum.setText("SKC");
		OtherMoney.setText("销售额");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	private void getInfo() {
		intent = getActivity().getIntent();
		String stat = intent.getStringExtra("stat");
		// A missing "tag" counts as 1, which always fetches fresh totals instead of reading the
		// cache.
		int tag =intent.getIntExtra("tag",1);
		hzfs =intent.getIntExtra("hzfs",0);
		if (tag==1) {
			Log.v("mytag",String.valueOf(tag));
			new MyTask2().execute(stat);	
		}else {
	            getActivity();
				SharedPreferences sp = getActivity().getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
	            String oldStat = sp.getString("STAT", "");
	            // Cached totals are used only when the stored "STAT" equals the current stat URL;
	            // then only the totals are shown and no page request starts, since MyTask is
	            // launched only from MyTask2. The fallbacks "0" and "0.00" show when nothing was
	            // stored.
	            if (oldStat.equals(stat)) {
	                            String numberAmount = sp.getString("NUMBERAMOUNT", "0");
	                            String retailAmount = sp.getString("RETAILAMOUNT", "0.00");
	                           
	                            numberAmountTxt.setText(numberAmount);
	                            retailAmountTxt.setText(retailAmount);

	            	}else {
	            		new MyTask2().execute(stat);
				
	            	}
		}
	}
	
	
	private void showProgressBar() {
		// Posted to the UI thread because both tasks call this from doInBackground; the dismiss
		// calls they post later queue behind it, so dialog is already assigned when they run.
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();
			}
		});
	}
	
	private void onLoad() {
		// Example: with total 45 and 45 rows held, no request is made and a toast says everything
		// is loaded; with 40 rows another MyTask fetches the next page.
		if(list.size() == total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
		}else{
		new MyTask().execute();
		
		}
	}
	/**
	 * Fetches the summary totals from the full URL passed in as the "stat" extra and returns them
	 * as "amount|amount with two decimals|aa-or-message", or null when the request fails, the
	 * server reports "syserror" or its result is not 1.
	 */
	class MyTask2 extends AsyncTask<String, List<String>, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The fragment may have been detached while the request ran, and toasting or reading
			// resources would then fail.
			if (getActivity() == null) {
				return;
			}
			if (result == null) {
				Toast.makeText(getActivity(), "暂无数据请检查时间", Toast.LENGTH_SHORT).show();
			} else {
				Log.v("lk", result.toString().trim());
				Log.v("myresult",result);
				Log.i("myresult",result);
				// The string from doInBackground always has three parts: the amount, the amount
				// with two decimals, and "aa" or the server message.
				String[] s=result.split("\\|");
				// Zero totals are greyed with the underline colour here; non-zero values get their
				// text only in the "aa" branch below.
				if(s[0].equals("0")){
					numberAmountTxt.setTextColor(getResources().getColor(R.color.common_underline));
					numberAmountTxt.setText("0");
				}
				if(s[1].equals("0.00")){
					retailAmountTxt.setTextColor(getResources().getColor(R.color.common_underline));
					retailAmountTxt.setText("0.00");
				}
			// Example: "0|0.00|aa" leaves two grey zeros and shows the no-data toast without
			// loading rows; "120|3456.70|aa" shows both values, starts the first page load and
			// caches them.
			if (s[0].equals("0") && (s[1].equals("0.00"))) {
					Toast.makeText(getActivity(), "暂无数据 请检查时间", Toast.LENGTH_SHORT).show();
				} else if (s[2].equals("aa")) {
					numberAmountTxt.setText(s[0]);
					retailAmountTxt.setText(s[1]);
					new MyTask().execute();
				
			    	getActivity();
			    	SharedPreferences sp = getActivity().getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
			    	SharedPreferences.Editor et = sp.edit();
			    	et.putString("NUMBERAMOUNT", s[0]);
			    	et.putString("RETAILAMOUNT", s[1]);
			    	et.commit();
				} else {
					// Any other third part is a server message, shown as a toast while the
					// non-zero totals stay unset.
					Toast.makeText(getActivity(), s[2], Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();

			
			String url = params[0];
			URI uri = URI.create(url);
			try {
				String result = HttpUtils.get(uri);
				JSONObject json = new JSONObject(result);
				Log.v("lk", json.toString());
				// Any occurrence of "syserror" in the response text is treated as the account
				// having signed in on another device.
				if (!json.toString().contains("syserror")) {
					int total = json.getInt("result");
					String numberAmount = null;
					String formattedAmount = null;
					String mess = null;
					// When "result" is not 1, the dialog is closed and null is returned.
					if(total == 1) {
					numberAmount = json.getString("TOTALAMT");
					String currAmount = json.getString("TOTALCURR");
					mess = json.getString("MESS");
					// A TOTALCURR that is not a number throws here and ends in the network toast
					// of the catch block; "1234.5" formats as "1234.50".
					double currAmountValue = Double.valueOf(currAmount);
					DecimalFormat myformat = new DecimalFormat("0.00");
					Log.v("lk", json.toString());
					formattedAmount = myformat.format(currAmountValue);
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
				}else {
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();	
						}
					});
					return null;
				}
					// "aa" marks a result without a server message
					if (TextUtils.isEmpty(mess)) {
						return numberAmount + "|" + formattedAmount + "|aa";
					} else {
						return numberAmount + "|" + formattedAmount + "|" + mess;

					}

				} else {
					// After this prompt the method falls through to the final return null, so
					// onPostExecute also shows the no-data toast.
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							ShowDialog.showPromptDialog(activity, accid, accname, "您的账号在另一台设备登入！");
						}
					});

				}

			} catch (Exception e) {
				e.printStackTrace();
				// Both network and JSON parsing errors end here.
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}

	}
	
	/**
	 * Loads one page of rows per run, appends them to a copy of the shared list made in
	 * onPreExecute and returns it, so the adapter always receives every row loaded so far.
	 */
	class  MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			list = new ArrayList<Kcjgfx>(list);
		}
		@Override
		protected void onPostExecute(List<Kcjgfx> result) {
			super.onPostExecute(result);
			// The dialog is nulled after dismissal; the next run's showProgressBar assigns a fresh
			// one.
			if(dialog.isShowing())
			{
				dialog.dismiss();
				dialog = null;
			}
			if (getActivity() == null) {
				return;
			}
			// The list is broadcast under "INFOLIST_PIECHART" on every completion, including
			// failed loads, so receivers get whatever rows are held so far.
			Intent intent = new Intent();
			intent.setAction("INFOLIST_PIECHART");
			intent.putExtra("INFOLIST", (Serializable)list);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if(result == null){
				Toast.makeText(getActivity(), "暂无数据请添加", Toast.LENGTH_SHORT).show();
				isLoading = false;
				// Counters are reset only when nothing has loaded; a failed later page keeps the
				// earlier rows and counts on screen.
				if (list.isEmpty()) {
					listSize = 0 ;
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");
				}
			}else{
				list = result;
				listSize = list.size();
				// The first successful page creates the adapter; later pages hand the grown list
				// to updateData.
				if(adapter == null){
					adapter = new XsqsfxAdapter(getActivity(), result);
					listView.setAdapter(adapter);
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");
					isLoading = false;
				}else {
					adapter.updateData(result);
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");
					isLoading = false;
				}
			}
					
		}

		@Override
		protected List<Kcjgfx> doInBackground(String... params) {
			showProgressBar();
			String query = Constants.HOST+"action=listxsqsfx&page="+page+"&rows="+Constants.ROWS+"&accid="+accid;
			// the signature is kept out of the log
			Log.v("lk", query);
			String url = query+key;
			URI uri =URI.create(url);
			try{
				String response = HttpUtils.get(uri);
				JSONObject json = new JSONObject(response);
				if(!json.toString().contains("syserror")){
					// total is overwritten by every response, including one that reports zero.
					total = json.getInt("total");
					if(total>0){
						// The page number advances before the rows are parsed, so a parse error
						// midway still moves the next request to the following page.
						page ++; 
						JSONArray array= json.getJSONArray("rows");
						for(int i=0;i<array.length();i++){
							JSONObject jsonObject= array.getJSONObject(i);
							codeName = jsonObject.getString("DATESTR");
							amount = jsonObject.getString("AMOUNT");
							rateAMT =jsonObject.getString("ROWNUMBER");
							curr =jsonObject.getString("SKC");
							rateCUR=jsonObject.getString("CURR");
							// Constructor argument order is DATESTR, AMOUNT, ROWNUMBER, SKC, CURR.
							jgfx = new Kcjgfx(codeName,amount,rateAMT,curr,rateCUR);
							list.add(jgfx);
						}
						// Returns the whole accumulated list, not just this page's rows.
						return list;
					}else{
						final Activity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(activity, "没有数据,请检查时间是否正确", Toast.LENGTH_LONG).show();
								dialog.dismiss();
							}
						});
						
					}
				}else{
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, accid, accname, "您的账号在另一台设备登入！");
						}
					});
				}
			}catch(Exception e){
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}
		
	}
	private class myScroll implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// Example: 20 rows plus the footer give 21 items; with the first visible at 12 and 9
			// visible, lastVisibleItem is 21, matching totalItemCount, so the list is at its end.
			lastVisibleItem = firstVisibleItem+visibleItemCount;
			XsqsfxFragment.this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The isLoading flag keeps repeated idle events at the bottom from starting
			// overlapping page requests; MyTask clears it when the load ends.
			if(totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
				if(!isLoading) {
					isLoading = true;
					// The footer is shown before onLoad, which hides it again when every row is
					// already loaded.
					footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
					onLoad();
				}
			}
		}

	}
}
