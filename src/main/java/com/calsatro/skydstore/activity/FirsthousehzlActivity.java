/*
 * Shows an opening-stock summary report: a scrolling list of grouped rows plus grand totals for
 * quantity and amount. Launch extras choose the grouping mode, sort and order, and the URL for the
 * totals. MyTask2 fetches the totals and caches them in shared preferences against that URL, so
 * reopening the same report can skip that request. MyTask fetches one page of rows at a time and
 * adds it to what is already shown. The scroll listener calls onLoad at the bottom of the list to
 * fetch the next page until every row the server reports has arrived.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.CxcghzzlAdapter;
import com.calsatro.skydstore.domain.SortBean;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirsthousehzlActivity extends BaseActivity {

	private Intent intent;

	/**
	 * Signature derived from epid, appended straight after the epid value in each list request
	 * URL.
	 */
	private String key;

	private SharedPreferences sp;

	private Dialog dialog;

	private CxcghzzlAdapter adapter;

	private TextView title,showRecord,totalRecord,amountTxt,currTxt,totalTxt;

	private ImageButton backBtn;

	private ListView infoList;

	private LayoutInflater inFlater;

	/**
	 * total is the row count the server reports for the whole report, and onLoad compares it with
	 * list.size(); lastVisibleItem and totalItemCount are refreshed by the scroll listener on
	 * every scroll.
	 */
	private int listSize,total,lastVisibleItem,totalItemCount;

	/**
	 * Guards against overlapping page loads; both the scroll listener and MyTask.onPreExecute set
	 * it, and MyTask.onPostExecute clears it.
	 */
	private boolean isLoading;

	private View footer;

	/**
	 * Every row loaded so far; each finished page replaces it with a larger copy rather than
	 * changing it in place.
	 */
	private List<SortBean> list = new ArrayList<SortBean>();

	private String orderType;

	/**
	 * Extra read in getInfo, defaulting to 1; a value of 1 makes the totals refetch without
	 * checking the cache.
	 */
	private int tag;

	private String totalamount;

	private String totalcurr;

	/**
	 * Full totals URL from the launch intent; it is also the cache key stored under "URI".
	 */
	private String stat;

	private  String epid = "1";

	private SortBean sortbean;

	/**
	 * Scratch values for the row being parsed in MyTask; they hold only the last row's values once
	 * parsing ends.
	 */
	private String sort1, sort2,sort3,sort4,amount,SKU,curr,summaryway;

	/**
	 * hzfs picks the grouping and so which JSON fields each row carries; page is the next page to
	 * request, starting at 1.
	 */
	private int hzfs,sortid,page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.activity_firsthousehzl);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//获取系统账号
		epid=MainActivity.epid;
		key= SingatureUtil.getSingature(epid);//校验码
		sp = this.getSharedPreferences("INTURIFIRST", Context.MODE_PRIVATE);
		// getInfo must run before initView, because initView puts summaryway into the header.
		getInfo();
		initView();

		// Both branches write to the total text views, so initView has to finish first.
		if (tag==1) {
			new MyTask2().execute();
		} else {
			// If the cached URL equals stat, the stored totals are shown and no totals request is
			// made; any other value fetches them again.
			String oldstat=sp.getString("URI","");
			Log.v("msg", "oldstat...."+oldstat);
			if (!oldstat.equals(stat)) {  //判断uri是否参数有改变
				new MyTask2().execute();
			} else {
				totalcurr=sp.getString("TOTALCURR","0.00");
				totalamount=sp.getString("TOTALAMOUNT","0");
				currTxt.setText(totalcurr);
				amountTxt.setText(totalamount);
			}
		}
		// Always loads page 1 of the rows, whichever way the totals were obtained.
		new MyTask().execute();
	}

	private void initView(){
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("期初入库汇总报表");
		backBtn = (ImageButton)findViewById(R.id.img_common_back_other);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		amountTxt = (TextView)findViewById(R.id.tv_amount);
		currTxt= (TextView)findViewById(R.id.tv_curr);
		infoList = (ListView)findViewById(R.id.infoList);
		inFlater = LayoutInflater.from(getApplicationContext());
		totalTxt= (TextView) findViewById(R.id.sunmmary_item);
		totalTxt.setText(summaryway);
		//底部加载更多部分
		footer=inFlater.inflate(R.layout.listview_footer_item, null);
		// The footer starts hidden and is shown only while a scroll-triggered load runs.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);  //隐藏加载更多
		infoList.addFooterView(footer);  //在加载之前监听  添加在底部

		backBtn.setOnClickListener(new myClick()); //返回按钮监听
		infoList.setOnScrollListener(new myScroll());  //滚动条监听
	}

	/**
	 * 显示进度条
	 */
	private void showProgressBar() {
		// Both tasks call this from doInBackground, so showing the dialog is posted to the UI
		// thread; the dialog field is shared by both tasks.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(FirsthousehzlActivity.this);
				}
				dialog.show();
			}
		});

	}

	/**
	 * 加载更多
	 */
	private void onLoad() {
		// When every reported row is loaded (say total 45 and 45 rows in list), no request is made
		// and the user is told everything has loaded.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}
	
	private void getInfo(){
        intent=getIntent();
        stat=intent.getStringExtra("stat");
		Log.v("msg", "stat...."+stat);
        hzfs=intent.getIntExtra("hzfs",0);
        sortid=intent.getIntExtra("sortid", 1);
        orderType=intent.getStringExtra("order");
        tag=intent.getIntExtra("tag", 1);
		summaryway= intent.getStringExtra("summaryway");
	 }

	private class myClick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			if (view.getId() == backBtn.getId()) {
				onBackPressed();
			}
		}
	}

    //总笔数，金额的异步加载
	private class MyTask2 extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog field is shared, so whichever task finishes first dismisses it and clears
			// the field; a later showProgressBar call creates a new one.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
			// A null result means the request or parse failed, so nothing is cached and the old
			// text stays.
			if (result == null) {
				return;
			}
			currTxt.setText(totalcurr);
			amountTxt.setText(totalamount);		
			// Caches the URL with its totals, so the next launch with the same stat and a tag
			// other than 1 reads them in onCreate.
			sp = FirsthousehzlActivity.this.getSharedPreferences("INTURIFIRST",Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString("URI", stat);   //stat为地址
			editor.putString("TOTALCURR", totalcurr);
			editor.putString("TOTALAMOUNT", totalamount);
			editor.commit();
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			String address = stat;
			URI uri = URI.create(address);
			Log.v("msg", "uri2......" + uri);
			String result = HttpUtils.get(uri);
			try {
				JSONObject json = new JSONObject(result);
				// A positive "result" means success; any other value shows the server's "msg" and
				// the task returns null.
				int count = json.getInt("result");
				if (count>0) {
					double totalValue = json.getDouble("TOTALCURR");

					// Positive totals are formatted to two decimals, for example 1234.5 becomes
					// "1234.50".
					if(totalValue>0.00d){
						DecimalFormat df = new DecimalFormat("####.00");
						totalcurr=df.format(totalValue);
					}

					if(totalValue<=0.00d){
						// A zero or negative total gets one "0" added to its default text, so 0.0
						// becomes "0.00" and -12.5 becomes "-12.50".
						totalcurr=Double.toString(totalValue)+"0";  //末尾补0
					}
					totalamount = json.getString("TOTALAMT");
					return result;
				}else{
					final String msg=json.getString("msg");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(FirsthousehzlActivity.this, msg, Toast.LENGTH_LONG).show();
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		
			return null;
		}

	}

	private class MyTask extends AsyncTask<String, List<String>, List<SortBean>>{
		private List<SortBean> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The flag is set here, so no scroll to the bottom can trigger another load until this
			// one ends.
			isLoading = true;
			// Copies the rows already shown, so new rows are added to the copy on the worker
			// thread while the list being shown is not touched.
			rows = new ArrayList<SortBean>(list);
		}

		@Override
		protected void onPostExecute(List<SortBean> result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}			
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// On failure the rows already loaded stay on screen; only an empty list resets the
			// shown count to 0.
			if (result==null) {
				isLoading = false;
				Toast.makeText(FirsthousehzlActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
				}
			} else {
				// listSize counts all rows accumulated across pages.
				list = result;
				listSize = list.size();
				// The first successful load creates and attaches the adapter; later pages pass the
				// grown list to the existing adapter.
				if(adapter==null){					
					adapter = new CxcghzzlAdapter(FirsthousehzlActivity.this, result);
					infoList.setAdapter(adapter);
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
					isLoading = false;
				}else{
					adapter.updateDate(result);
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
					isLoading = false;
				}
			}
		}

		@Override
		protected List<SortBean> doInBackground(String... params) {
			showProgressBar();			
			String address = Constants.HOST +
					"action=listwareinhz&page=" + page +
					"&rows="+Constants.ROWS+"&hzfs="+hzfs+"&sortid="+sortid+"&order="+orderType+"&epid="+epid+key;
			URI uri = URI.create(address);
			Log.v("msg", "uri...."+uri);
			String result = HttpUtils.get(uri);
			try{
				JSONObject json = new JSONObject(result);
				// total is overwritten on every response, even when no rows are returned.
				total = json.getInt("total");
				if(total>0){
					// page advances only when rows came back, so a failed page is requested again
					// on the next load.
					page++;				
					JSONArray array = json.getJSONArray("rows");
					for(int index=0;index<array.length();index++){
						json = array.getJSONObject(index); 
						// Grouping modes 0 to 7 each read a different key column and build
						// SortBean with its own argument count; any other hzfs value adds no rows,
						// but the copied list is still returned.
						switch (hzfs) {
							case 0:
								sort1=json.getString("WARENO");
			    				sort2=json.getString("WARENAME");
			    				amount=json.getString("AMOUNT");
			    				SKU=json.getString("SKU");
			    				curr=json.getString("CURR");
			    				
			    				sortbean=new SortBean(sort1, sort2, amount, SKU,curr);

								rows.add(sortbean);
								break;
							case 1:
								sort1=json.getString("WARENO");
			    				sort2=json.getString("WARENAME");
			    				sort3=json.getString("COLORNAME");
			    				amount=json.getString("AMOUNT");
			    				SKU=json.getString("SKU");
			    				curr=json.getString("CURR");
			    				
			    				sortbean=new SortBean(sort1,sort2, sort3, amount, SKU, curr);

								rows.add(sortbean);		
								break;
							case 2:
								sort1=json.getString("WARENAME");
			    				sort2=json.getString("COLORNAME");
			    				sort3=json.getString("SIZENAME");	
			    				sort4=json.getString("WARENO");	
			    				amount=json.getString("AMOUNT");
			    				SKU=json.getString("SKU");
			    				curr=json.getString("CURR");
			    				
			    				sortbean=new SortBean(sort1, sort2, sort3,sort4, amount, SKU, curr);

								rows.add(sortbean);	
								break;
							case 3:
								sort1=json.getString("TYPENAME");
			    				amount=json.getString("AMOUNT");
			    				SKU=json.getString("SKU");
			    				curr=json.getString("CURR");
			    				
			    				sortbean=new SortBean(sort1, amount, SKU,curr);

								rows.add(sortbean);					
								break;
							case 4:
								sort1=json.getString("BRANDNAME");
			    				amount=json.getString("AMOUNT");
			    				SKU=json.getString("SKU");
			    				curr=json.getString("CURR");
			    				
			    				sortbean=new SortBean(sort1, amount, SKU,curr);

								rows.add(sortbean);
								break;			
							case 5:
								sort1=json.getString("SEASONNAME");
			    				amount=json.getString("AMOUNT");
			    				SKU=json.getString("SKU");
			    				curr=json.getString("CURR");
			    				
			    				sortbean=new SortBean(sort1, amount, SKU,curr);

								rows.add(sortbean);				
								break;
							case 6:
								sort1=json.getString("NOTEDATE");
			    				amount=json.getString("AMOUNT");
			    				SKU=json.getString("SKU");
			    				curr=json.getString("CURR");
			    				
			    				sortbean=new SortBean(sort1, amount, SKU,curr);

								rows.add(sortbean);		
								break;
							case 7:
								sort1=json.getString("HOUSENAME");
			    				amount=json.getString("AMOUNT");
			    				SKU=json.getString("SKU");
			    				curr=json.getString("CURR");

								sortbean=new SortBean(sort1, amount, SKU,curr);

								rows.add(sortbean);
								break;
							default:
								break;
						}						
					}
					// This returns a copy of the list holding every page loaded so far, not just
					// this batch, so the adapter always receives the full set.
					return rows;					
				}else{
					// A zero total also ends with a null result, so onPostExecute shows its own
					// no-data toast as well.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(FirsthousehzlActivity.this, "没有数据,请检查时间是否正确", Toast.LENGTH_LONG).show();
						}
					});
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
	}

	//监听滚动条
	private class myScroll implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer, so the bottom is reached when, for example,
			// first 5 plus visible 6 equals 11 items.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			FirsthousehzlActivity.this.totalItemCount = totalItemCount;
		}

		//滚动状态改变时调用
		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			// A load starts only once scrolling stops with the last item in view, not on every
			// scroll event.
			if(totalItemCount==lastVisibleItem && scrollState== SCROLL_STATE_IDLE){  //判断当前状态未被拖拽
				if (!isLoading) {
					// Set before onLoad, so another idle event at the bottom cannot start a second
					// load while this one runs.
					isLoading = true;
					footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
					onLoad();
				}
			}
		}
	}
}
