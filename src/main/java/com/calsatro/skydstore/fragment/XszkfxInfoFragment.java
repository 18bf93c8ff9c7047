/*
 * Shows a sales discount analysis: first the totals for a query, then a paged list of discount
 * rows. getInfo reads the query from the host activity's intent and starts MyTask2, which fetches
 * the total quantity and amount from the stat URL. When that succeeds, its onPostExecute starts
 * MyTask for the first page. MyTask fetches one page at a time, adds the rows to the shared list,
 * refreshes the adapter and broadcasts the whole list. myScroll asks for further pages through
 * onLoad, and both tasks share the dialog, page, total and isLoading fields.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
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

/*
 * 销售折扣分析信息
 */
public class XszkfxInfoFragment extends Fragment{
	private TextView sortName;
	public ListView listView;
	private View view;
	/**
	 * Created when the first page arrives; later pages only call updateData on it.
	 */
	private XschimaAdapter adapter;
	private Kcjgfx jgfx;
	private Intent intent;
	private String codeName;
	private String amount;
	private String rateAMT;
	private String curr;
	private String rateCUR;
	private int lastVisibleItem;
	private int totalItemCount;
	private LayoutInflater inflater;
	/**
	 * Every row loaded so far across pages. MyTask replaces it with a copy before each load and
	 * returns it whole, so it feeds both the adapter and the broadcast.
	 */
	private List<Kcjgfx> list=new ArrayList<Kcjgfx>();
	private View footer;
	private String epid;
	private String key;
	/**
	 * Next page to request. It starts at 1, and MyTask increments it only after a response whose
	 * total is positive.
	 */
	private int page=1;
	private String orderType;
	private String accid="1";
	private String accname;
	private int sortid;
	/**
	 * Row count reported by the list service; onLoad compares the list size with it to decide
	 * whether more pages remain.
	 */
	private int total;
	private boolean isLoading;
	private int listSize;// listView中item的数量
	private TextView showRecord;
	private TextView totalRecord;
	private Dialog dialog;
	/**
	 * Selects the header label (0 to 6), read from the intent extra hzfs with default 0.
	 */
	private int hzfs;
	private TextView numberAmountTxt;
	private TextView retailAmountTxt;
	private String endTime;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view=inflater.inflate(R.layout.fragment_other2_item, null);
		initView();
		return view;
	}
	private void initView() {
		// Account and enterprise ids come from static fields of MainActivity, so they must be set
		// before this fragment builds its view. key is concatenated as is onto each list URL.
		accid=MainActivity.accid;
		epid=MainActivity.epid;
		accname=MainActivity.accname;
		key=SingatureUtil.getSingature(epid);
		
		showRecord=(TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord=(TextView) view.findViewById(R.id.tv_common_totalRecord);
		sortName=(TextView) view.findViewById(R.id.sortName);
		numberAmountTxt=(TextView) view.findViewById(R.id.numberamount);
		retailAmountTxt=(TextView) view.findViewById(R.id.retailamount_f);
		
		listView=(ListView) view.findViewById(R.id.infoList);
		
		inflater=LayoutInflater.from(getActivity());
		// The footer is added before any adapter is set, which older ListView versions require.
		footer=inflater.inflate(R.layout.listview_footer_item, null);
		//初始化页面时将footer隐藏
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		
		listView.addFooterView(footer);
		
		listView.setOnScrollListener(new myScroll());
		
		// getInfo must run before the switch below, because it is what sets hzfs from the intent.
		getInfo();
		//将查询条件中要查询的属性名称显示在每一条相关信息的上方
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
			sortName.setText("销售");
			break;
		case 6:
			sortName.setText("折扣比例");
			break;	
		// Any other hzfs value leaves the label as defined in the layout.
		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * 获取intent数据配置
	 */
	private void getInfo() {
		// stat is a complete totals URL, and tag chooses whether to always fetch. sortid and order
		// feed the list request, and hzfs feeds the header.
		intent = getActivity().getIntent();
		
		String stat = intent.getStringExtra("stat");
		
		int tag=intent.getIntExtra("tag", 1);

		sortid = intent.getIntExtra("sortid", 0);
		orderType = intent.getStringExtra("order");
		hzfs = intent.getIntExtra("hzfs", 0);
		endTime=intent.getStringExtra("endtime");
		if(tag ==1){
			MyTask2 task2 = new MyTask2();
			task2.execute(stat);
		}else{
			// For a tag other than 1, the cached totals in the KCJGFX preferences are reused when
			// the stored STAT equals stat. In that case only the totals are shown and no list page
			// is requested, since MyTask is started only from MyTask2.
			SharedPreferences sp = getActivity().getSharedPreferences("KCJGFX", getActivity().MODE_PRIVATE);
			String oldStat = sp.getString("STAT", "");
			if(oldStat.equals(stat)){
				String numberAmount = sp.getString("NUMBERAMOUNT", "0");
				String retailAmount = sp.getString("RETAILAMOUNT", "0.00");
				numberAmountTxt.setText(numberAmount);
				retailAmountTxt.setText(retailAmount);
			}else{
				MyTask2 task2 =new MyTask2();
				task2.execute(stat);
			}
		}
		
	}
	
	/**
	 * 显示加载框
	 */
	private void showProgressBar() {
		// Called from the background threads of both tasks, so the dialog is built and shown on
		// the UI thread. Each call replaces the shared dialog field that the later dismiss calls
		// use.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();
			}
		});
	}
	/**
	 * 加载数据
	 */
	private void onLoad() {
		// When every reported row is already loaded, no request is sent. For example, 45 rows with
		// total 45 stops here, while 40 of 45 starts MyTask for the next page.
		if(list.size() == total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
		}else{
			MyTask task = new MyTask();
			task.execute();
		}
	}
	
	/**
	 * 下载合计数量、金额的异步线程
	 *
	 */
	class MyTask2 extends AsyncTask<String, List<String>, String>{
		

		/**
		 * Parses the quantity|amount|message string built by doInBackground; null means an error
		 * or no data.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			if(result== null){
				Toast.makeText(getActivity(), "暂无数据请检查时间", Toast.LENGTH_SHORT).show();
			}else {
				Log.v("lk", result.toString().trim());
				
				// For example, "12|1234.50|aa" splits into quantity 12, amount 1234.50 and the aa
				// marker, which means the server sent no message.
				String[] s = result.split("\\|");
				
				if(s[0].equals("0")){
					numberAmountTxt.setTextColor(getResources().getColor(R.color.common_underline));
					numberAmountTxt.setText("0");
				}
				if(s[1].equals("0.00")){
					retailAmountTxt.setTextColor(getResources().getColor(R.color.common_underline));
					retailAmountTxt.setText("0.00");
				}
				
				if(s[0].equals("0") && s[1].equals("0.00")){
					Toast.makeText(getActivity(), "暂无数据 请检查时间", Toast.LENGTH_SHORT).show();
				}else{
					// A real message is shown as a toast instead of the totals, and no list is
					// loaded. Only the aa case fills the totals, starts the first list page and
					// caches the totals.
					if(!s[2].equals("aa")){
						Toast.makeText(getActivity(), s[2], Toast.LENGTH_SHORT).show();
					}else{
						numberAmountTxt.setText(s[0]);
						retailAmountTxt.setText(s[1]);
					
						MyTask task = new MyTask();
						task.execute();
						
						getActivity();
						SharedPreferences sp = getActivity().getSharedPreferences("KCJGFX", getActivity().MODE_PRIVATE);
						SharedPreferences.Editor et = sp.edit();
						et.putString("NUMBERAMOUNT", s[0]);
						et.putString("RETAILAMOUNT", s[1]);
						et.commit();
					}
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// The loading dialog is shown before the request, and each branch below dismisses it.
			showProgressBar();
				
			String path= params[0];
			URI uri = URI.create(path);
			String result = null;
			try {
				String response = HttpUtils.get(uri);
				JSONObject json = new JSONObject(response);
				Log.v("lk", json.toString());
				// Any response text containing syserror is treated as the account being logged in
				// elsewhere. The prompt dialog is shown and result stays null.
				if(!json.toString().contains("syserror")){
					// Here result is a status flag, held in a local variable that hides the total
					// field; only 1 counts as success.
					int total = json.getInt("result");
					String currAmount = null;
					String numberAmount=null;
					String mess=null;
					String currAmount2 = null;
					// When result is not 1, the dialog is closed and null is returned, so
					// onPostExecute shows the no-data toast and loads no list.
					if(total==1){
						numberAmount = json.getString("TOTALAMT");
						currAmount = json.getString("TOTALCURR");
						mess=json.getString("MESS");
						
						// TOTALCURR is reformatted to two decimals, so 1234.5 becomes 1234.50. A
						// non-numeric value throws and ends in the catch block.
						double currAmount3 = Double.valueOf(currAmount);
						DecimalFormat myformat = new DecimalFormat("0.00");
						 currAmount2 = myformat.format(currAmount3);
						Log.v("jcl", currAmount2);
						Log.v("lk", json.toString());
						Log.v("jcl", currAmount + "");
					
						final Activity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								dialog.dismiss();
							}
						});
					}else{
						final Activity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dialog.dismiss();
							}
						});
						return null;
					}
					// An empty MESS is replaced by aa, so the split in onPostExecute has a third
					// part to compare.
					if (TextUtils.isEmpty(mess)) {
						result = numberAmount + "|" + currAmount2 + "|aa";
					} else {
						result = numberAmount + "|" + currAmount2 + "|" + mess;
					}
				}else{
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dialog.dismiss();
							ShowDialog.showPromptDialog(activity, accid, accname, "您的账号在另一台设备登入！");
						}
					});
				}
			} catch (final Exception e) {
				// A malformed or null URL, bad JSON or a missing key all land here. The dialog is
				// closed, the network toast is shown and null is returned.
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {//请求失败时关闭加载框并提示
					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
				e.printStackTrace();
			}
			return result;
		}
	}
	/**
	 * listView实现分页加载数据
	 *
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading=true;
			// The background thread appends to a fresh copy rather than to the list object handed
			// to the adapter earlier.
			list=new ArrayList<Kcjgfx>(list);
		}
		@Override
		protected void onPostExecute(List<Kcjgfx> result) {
			super.onPostExecute(result);
			// The field is cleared after dismissal so a later load does not dismiss a stale
			// dialog.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
			if (getActivity() == null) {
				return;
			}
			
			//发广播将list传出去
			Intent intent = new Intent();
			// Each finished load, even an empty one, broadcasts every row loaded so far to
			// receivers of INFOLIST_PIECHART. The cast works because the list is an ArrayList.
			intent.setAction("INFOLIST_PIECHART");
		    intent.putExtra("INFOLIST", (Serializable) list);
		    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// null covers a zero total, syserror and failures; isLoading is cleared so scrolling
			// can retry.
			if(result == null){
				Toast.makeText(getActivity(), "暂无数据请添加", Toast.LENGTH_SHORT).show();
				isLoading=false;
				//当没有数据时，显示的条数为0
				if(list.isEmpty()){
					listSize = 0;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
			}else{
				// result is the same list object filled in doInBackground, so this keeps the field
				// and the adapter data in step.
				list = result;
				listSize = list.size();
				//将listView中添加的记录条数和总记录条数显示在头部
				if(adapter == null){
					adapter = new XschimaAdapter(getActivity(), result);
					listView.setAdapter(adapter);
					showRecord.setText(listSize + "");
					totalRecord.setText(total+"");
					isLoading=false;
				}else{
					adapter.updateData(result);
					showRecord.setText(listSize + "");
					totalRecord.setText(total  + "");
					isLoading=false;
				}
			}
		}

		@Override
		protected List<Kcjgfx> doInBackground(String... params) {
			showProgressBar();
				
			// page and rows paginate the request, and key is appended directly after accid.
			String path=Constants.HOST + "action=listxszkfx&page="+page+"&rows="+ Constants.ROWS+"&sortid=" + sortid
					+ "&order=" + orderType  + "&epid=" + epid
					+ "&accid=" + accid + key;
			Log.v("mystr2",path);
			URI uri = URI.create(path);
			try {
				String string = HttpUtils.get(uri);
				JSONObject json = new JSONObject(string);
				if (!json.toString().contains("syserror")) {
					// total is stored before parsing so onLoad can compare against it. page
					// advances only when the total is positive, so a zero total asks for the same
					// page again next time.
					total = json.getInt("total");
					if (total > 0) {
						page++;
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);
							codeName = json.getString("DISCOUNT");
							amount = json.getString("AMOUNT");
							rateAMT = json.getString("RATEAMT");
							curr = json.getString("CURR");
							rateCUR = json.getString("RATECUR");
							// Each Kcjgfx takes, in order, the DISCOUNT, AMOUNT, RATEAMT, CURR and
							// RATECUR values of one row.
							jgfx = new Kcjgfx(codeName,amount,rateAMT,curr,rateCUR);
							// Rows are appended to the shared list (a copy made in onPreExecute) and
							// the whole list is returned, so the adapter always receives every row.
							list.add(jgfx);
						}
						return list;
					}
				} else {
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							ShowDialog.showPromptDialog(activity, accid, accname, "您的账号在另一台设备登入！");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
			}
			// Reached for a zero total, a syserror response or an exception, all of which
			// onPostExecute treats alike.
			return null;
		}
		
	}
	/**
	 * 监听滚动的状态
	 *
	 */
	private class myScroll implements AbsListView.OnScrollListener {
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, first item 5 with 10 visible gives 15. That equals totalItemCount
			// (which counts the footer) when 15 items exist, meaning the bottom is visible.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			XszkfxInfoFragment.this.totalItemCount = totalItemCount;
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loading triggers only when scrolling has stopped at the bottom. isLoading blocks a
			// second task until onPostExecute clears it.
			if(totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE){
				if(!isLoading){
					isLoading=true;
					//当滚动到最下方时，将加载更多框显示在最下面
					footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
					//当滚动到最后一行时执行加载步骤逻辑
					onLoad();
				}
			}
		}
	}
}
