/*
 * Shows a per-salesperson sales summary: grand totals from "totalxsyjtj" plus a paged list of rows
 * from "listxsyjtj". Filter values come from the host activity's intent. PrepareTask fetches the
 * totals first and, only on success, starts the first MyTask; later pages start from the scroll
 * listener when the list is idle with its last item visible. The fields page, total, list and
 * isLoading are shared by both tasks and the listener, and paging stops once list.size() equals
 * the server's total. Each successful page is also broadcast locally under "INFOLIST_PIECHART".
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.calsatro.skydstore.adapter.XsyjtjAdapter;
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

/**销售员业绩统计*/
public class XsyjtjInfoFragment extends Fragment implements AbsListView.OnScrollListener{

	private TextView showRecord,totalRecord,sortName;
	private TextView tv_totalamt;//总数量
	private TextView tv_totalcurr;//总金额
	private ListView listView;
	/**
	 * onScroll writes lastVisibleItem and totalItemCount; MyTask sets total from each page
	 * response, and onLoad compares it with list.size() to decide whether another page exists.
	 */
	private int lastVisibleItem,total;
	private int totalItemCount;  
	private boolean isLoading;  
	private View view,footer;
	private LayoutInflater inflater;
	private XsyjtjAdapter adapter;
	/**
	 * Next page to request. It starts at 1 and only MyTask increments it, after a response with
	 * total above zero.
	 */
	private int page=1;
	/**
	 * Rows from all pages loaded so far. Before each fetch MyTask swaps in a copy, which the
	 * background thread then appends to.
	 */
	private List<Kcjgfx> list=new ArrayList<Kcjgfx>();
	private Kcjgfx jgfx;
	private Dialog dialog;
	/**
	 * Per-row scratch values, overwritten on each pass of MyTask's parsing loop.
	 */
	private String codeName,amount,rateAMT,curr,rateCUR,skc,time1,key;
	private int listSize;
	private String jsonData,endTime,orderType,accid;
	private int sortid,hzfs;
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view=inflater.inflate(R.layout.fragment_other3_item, null);
		initView();
		return view;
	}

	private void initView() {
		showRecord=(TextView)view.findViewById(R.id.tv_common_showRecord);
		totalRecord=(TextView)view.findViewById(R.id.tv_common_totalRecord);
		sortName=(TextView)view.findViewById(R.id.sortName);
		tv_totalamt=(TextView)view.findViewById(R.id.numberamount);
		tv_totalcurr=(TextView)view.findViewById(R.id.retailamount_f);
		listView=(ListView)view.findViewById(R.id.infoList);
		inflater=LayoutInflater.from(getActivity());
		footer=inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);
		listView.setOnScrollListener(this);
		sortName.setText("职员");
		// getInfo starts tasks whose results are written into the views, so it must run after the
		// lookups above.
		getInfo();

	}

	/**接收Intent传来的值*/
	private void getInfo() {
		intent=getActivity().getIntent();
		intent.getStringExtra("stat");
		intent.getIntExtra("tag", 1);
		sortid=intent.getIntExtra("sortid", 0);
		orderType=intent.getStringExtra("order");
		hzfs=intent.getIntExtra("hzfs", 0);
		endTime=intent.getStringExtra("endtime");
		// This string is sent as the totals request body. If it is null or not valid JSON, the
		// JSONObject constructor throws inside PrepareTask and the network toast is shown.
		jsonData=intent.getStringExtra("json");
		new PrepareTask().execute();

	}
	/**显示progressBar对话框*/
	private void showProgressBar(){
		// Called from doInBackground, so the dialog work is posted to the UI thread. One dialog is
		// created once and reused on later calls.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(dialog==null){
					dialog=LoadingDialog.getLoadingDialog(getActivity());
					dialog.show();
				}else if(!dialog.isShowing()){
					dialog.show();
				} 
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// One past the last visible position, so it equals totalItemCount when the footer is on
		// screen. For example, first 0 with 10 visible out of 10 items (9 rows plus footer) gives
		// 10 == 10.
		lastVisibleItem=firstVisibleItem+visibleItemCount;
		this.totalItemCount=totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当不滚动时
		if(totalItemCount==lastVisibleItem && scrollState ==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){  
			// Stops a second fetch while one is in flight. MyTask clears the flag when it
			// finishes.
			if(!isLoading){
				isLoading=true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}

		}  
	}

	private void onLoad(){
		if(list.size()==total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			new MyTask().execute();
		}
	}

	/**异步任务—处理汇总行*/
	private class PrepareTask extends AsyncTask<String, Void, String[]>{
		
		private String warning;

		@Override
		protected String[] doInBackground(String... params) {
			// Holds [total quantity, formatted total amount]. Returning null tells onPostExecute
			// the request failed.
			String[] s=new String[2];
			showProgressBar();
			try {
				String result=HttpUtils.doPost("totalxsyjtj", new JSONObject(jsonData), 0);
				JSONObject json=new JSONObject(result);
				// A "syserror" key marks a server-side error. Its text is shown in a prompt dialog
				// and no totals are returned.
				if(json.has("syserror")){
					s=null;
					final String syserror=json.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity,"","",syserror);
							
						}
					});
				}else{
					// Only result 1 counts as success. Any other value yields null, so the first
					// page is never requested.
					int num=json.getInt("result");
					if(num==1){
						s[0]=json.getString("totalamt");
						s[1]=ArithUtils.format(0,json.getString("totalcurr"));
						warning=json.getString("warning");
					}else{
						s=null;
					}
				}
			} catch (Exception e) {
				s=null;
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						
					}
				});
			}
			return s;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// If the fragment is detached, only the dialog is closed and the views are left
			// untouched.
			if(getActivity()==null){
				LoadingDialog.setLoadingDialogDismiss(dialog);
				return;
			}
			if(!TextUtils.isEmpty(warning)){
				Toast.makeText(getActivity(), warning, Toast.LENGTH_SHORT).show();
			}
			// On failure only the dialog is dismissed. No page fetch follows, so the list stays
			// empty.
			if(result==null){
				LoadingDialog.setLoadingDialogDismiss(dialog);
			}else{
				// Zero values are compared as strings and shown as hints rather than text, so "0"
				// and "0.00" appear in the hint style.
				if("0".equals(result[0])){
					tv_totalamt.setHint("0");
				}else{
					tv_totalamt.setText(result[0]);
				}
				if("0.00".equals(result[1])){
					tv_totalcurr.setHint("0.00");
				}else{
					tv_totalcurr.setText(result[1]);
				}
				// The first page is requested only after the totals have arrived.
				new MyTask().execute();
			}
		}
		
	}
	
	/*
	 * 数据分页获取
	 * */
	private class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Also set for the first page, which comes from PrepareTask, so a scroll cannot start
			// a parallel fetch.
			isLoading=true;
			// The adapter holds the previous list object. Copying it means the background appends
			// never modify the list the adapter is currently displaying.
			list=new ArrayList<Kcjgfx>(list);
		}

		@Override
		protected void onPostExecute(List<Kcjgfx> result) {
			super.onPostExecute(result);
			// Dismissed before the detach check, so the dialog closes even if the fragment is
			// gone.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if(getActivity()==null){
				return;
			}
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// Null means a syserror, zero total or exception. The counters are reset to 0/total
			// only if nothing has been loaded yet; otherwise the existing rows stay.
			if(result==null){
				isLoading=false;
				if(list.isEmpty()){
					listSize=0;
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");
				}
			}else{
				Intent intent = new Intent(); 
				intent.setAction("INFOLIST_PIECHART");
				// The background task appends to this list object (a copy made in onPreExecute)
				// and returns it, so the broadcast carries every row loaded so far, not only the
				// newest page.
				intent.putExtra("INFOLIST", (Serializable)XsyjtjInfoFragment.this.list);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
				// The appended copy becomes the shared list and the adapter's data, so the next
				// MyTask copies it again.
				list=result;
				listSize=list.size();
				if(adapter==null){
					adapter=new XsyjtjAdapter(getActivity(), result);
					listView.setAdapter(adapter);
				}else{
					adapter.updateData(result);
				}
				showRecord.setText(listSize+"");
				totalRecord.setText(total+"");
				isLoading=false;
			}
		}

		@Override
		protected List<Kcjgfx> doInBackground(String... params) {
			showProgressBar();
			try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("page", page);
					jsonObject.put("rows", Constants.ROWS);
					jsonObject.put("order", orderType);
					// Maps sortid 0, 1, 2 to the name, amount and amount-of-money columns. Any
					// other value sends no "sort" key.
					if(sortid==0){
						jsonObject.put("sort", "epname");
					}else if(sortid==1){
						jsonObject.put("sort", "amount");
					}else if(sortid==2){
						jsonObject.put("sort", "curr");
					}
					String result=HttpUtils.doPost("listxsyjtj", jsonObject, 0);
					JSONObject json=new JSONObject(result);
					if(json.has("syserror")){
						final String syserror=json.getString("syserror");
						final Activity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(activity,"","",syserror);
								
							}
						});
					}else{
						// Overwritten on every page, so the stop check in onLoad always uses the
						// latest count.
						total=json.getInt("total");
						if(total>0){
							// Advanced only when rows came back, so a failed or empty response
							// repeats the same page next time.
							page++;
							JSONArray array=json.getJSONArray("rows");
							for (int i = 0; i < array.length(); i++) {
								json = array.getJSONObject(i);
								codeName = json.getString("EPNAME");
								amount = json.getString("AMOUNT");
								skc = json.getString("SKC");
								time1=json.getString("NUM");
								rateAMT=ArithUtils.format(0, json.getString("RATEAMT"));
								curr=ArithUtils.format(0, json.getString("CURR"));
								rateCUR=ArithUtils.format(0, json.getString("RATECUR"));
								
								jgfx = new Kcjgfx(codeName, amount,rateAMT,curr,rateCUR,skc,time1);
								list.add(jgfx);
							}
							// Returns the shared list itself, holding every page so far, not just
							// this page's rows.
							return list;
						}else{
							return null;
						}
					}

			}catch (Exception e) {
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
