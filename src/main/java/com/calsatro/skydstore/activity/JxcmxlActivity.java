/*
 * Shows an inventory in/out/balance ledger: a header of eight totals and a paged list of detail
 * rows from the server. onCreate reads the intent and binds views, then either fetches totals with
 * MyTask2 or restores totals saved in the "JXCMX" preferences when the saved "URI" matches the
 * current "stat" extra. MyTask2 posts the intent's "json" body to "totaljxcmx", saves the totals
 * and, only on success, starts MyTask, which loads one page of rows from "listjxcmx". Later pages
 * start from the scroll listener when the list stops at its end. Tapping a row opens
 * NoteDetailsActivity for that document.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.JxcmxAdapter;
import com.calsatro.skydstore.adapter.JxcmxAdapter.MyItemClickListener;
import com.calsatro.skydstore.domain.Jxcmx;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.InteractScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**进销存明细帐*/
public class JxcmxlActivity extends MyScrollActivity{

	private TextView totalRecord,showRecord,title;
	private TextView tv_rkamt,tv_rkcurr0,tv_rkcurrrk;//入库总数量
	private TextView tv_ckamt1,tv_ckcurr1,tv_ckcurrxs;//出库总数量
	private TextView tv_balamt,tv_balcurr;//结余总数量
	private ImageButton backBtn;
	private Intent intent;
	private LayoutInflater inFlater;
	private View footer;
	private InteractScrollView headerScrollView,footScrollView;
	private Jxcmx jxcmx;
	/**
	 * stat is the query key compared with the "URI" preference to decide whether saved totals can
	 * be reused.
	 */
	private String stat,amount1,amount2,amount3;
	private String inAmount,toAmount,balanceAmount;
	private SharedPreferences sp;
	private JxcmxAdapter adapter;
	private List<Jxcmx> list=new ArrayList<Jxcmx>();
	private Dialog dialog;
	/**
	 * total is the row count reported by listjxcmx; lastVisibleItem and totalItemCount are written
	 * only by the scroll listener.
	 */
	private int total,listSize,lastVisibleItem, totalItemCount;
	private String jsonData;
	/**
	 * Guards against starting a second page load while one is pending; set by the scroll listener
	 * and MyTask.onPreExecute, cleared in MyTask.onPostExecute.
	 */
	private boolean isLoading;
	private String digest;
	/**
	 * Next page to request; starts at 1 and advances only after a response with total > 0.
	 */
	private int page=1;
	private int tag;

	private  String notedate , noteno;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_jxcmxl);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		sp=getSharedPreferences("JXCMX",Context.MODE_PRIVATE);

		// getInfo must run first because initView reads the "json" extra through the intent field
		// that getInfo sets; reversed, initView would throw a NullPointerException.
		getInfo();
		initView();
		
		// tag defaults to 1 when the extra is absent, so the totals are always fetched. Otherwise
		// they are fetched again only when stat differs from the query saved under "URI"; if it
		// matches, the saved totals are shown and only the detail rows load.
		if (tag==1){
			new MyTask2().execute();	
		}else{
			String oldstat=sp.getString("URI", "");		
			if (!oldstat.equals(stat)) {				
				new MyTask2().execute();	
			}else{
				// The limit -1 keeps empty trailing fields, so missing preferences (",,", ",,",
				// ",") still split into 3+3+2 = 8 strings, one per TextView. For example, "1,2,3"
				// + "," + "4,5,6" + "," + "7,8" gives eight values in the order MyTask2 saved
				// them.
				String[] saved=(sp.getString("inAmount", ",,")+","+sp.getString("toAmount", ",,")+","+sp.getString("balanceAmount", ",")).split(",", -1);
				TextView[] totals={tv_rkamt,tv_rkcurr0,tv_rkcurrrk,tv_ckamt1,tv_ckcurr1,tv_ckcurrxs,tv_balamt,tv_balcurr};
				for (int i=0;i<totals.length;i++) totals[i].setText(saved[i]);
				new MyTask().execute();
			}	
		}	
		
		
	}

	private void initView() {
		jsonData=intent.getStringExtra("json");	
		
		title=(TextView) findViewById(R.id.tv_common_title_other);
		title.setText("进销存明细帐");
		
		backBtn=(ImageButton)findViewById(R.id.img_common_back_other);
		showRecord=(TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord=(TextView) findViewById(R.id.tv_common_totalRecord);
	
		
		tv_rkamt = (TextView) findViewById(R.id.tv_jxcmxl_rkamt);
		tv_rkcurr0 = (TextView) findViewById(R.id.tv_jxcmxl_rkcurr0);
		tv_rkcurrrk = (TextView) findViewById(R.id.tv_jxcmxl_rkcurrrk);
		tv_ckamt1 = (TextView) findViewById(R.id.tv_jxcmxl_ckamt1);
		tv_ckcurr1 = (TextView) findViewById(R.id.tv_jxcmxl_ckcurr1);
		tv_ckcurrxs = (TextView) findViewById(R.id.tv_jxcmxl_ckcurrxs);
		tv_balamt = (TextView) findViewById(R.id.tv_jxcmxl_balamt);
		tv_balcurr = (TextView) findViewById(R.id.tv_jxcmxl_balcurr);
			
		headerScrollView = (InteractScrollView) findViewById(R.id.item_scroll_total);
		footScrollView = (InteractScrollView) findViewById(R.id.item_scroll_foot);
		
		mHScrollViews.add(headerScrollView);
		mHScrollViews.add(footScrollView);
		
		infoList=(ListView)findViewById(R.id.infoList);
		
		inFlater = LayoutInflater.from(getApplicationContext());
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		// The loading row starts hidden. The footer is added before any adapter is set, and the
		// adapter is only set later in MyTask.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		infoList.addFooterView(footer);
		
		backBtn.setOnClickListener(new MyClick());
		infoList.setOnScrollListener(new MyScroll());
	}
	
	//显示加载进度框
	private void showProgressBar() {
		// Posted to the UI thread because both tasks call this from doInBackground; one dialog is
		// created and then shown again on later loads.
		runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				if (dialog==null) {
					dialog = LoadingDialog.getLoadingDialog(JxcmxlActivity.this);
					dialog.show();		
				}else if (!dialog.isShowing()) {
					dialog.show();
				}					
			}
		});	
	}
	
	//加载更多
	private void onLoad() {

		// Compares loaded rows with the server total. In this branch isLoading stays true as the
		// scroll listener left it, so later scrolls to the end start neither this toast nor a
		// request.
		if (list.size()==total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			new MyTask().execute();
		}
	}
	
	//获取传入参数
	private void getInfo() {
		intent = getIntent();
		stat = intent.getStringExtra("stat");
		tag=intent.getIntExtra("tag", 1);
	}
	
	private class MyClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if (v.getId() == backBtn.getId()) {
				onBackPressed();
			}	
		}
	}
	
	/**
	 * Loads the eight header totals. The result order (three in, three out, two balance) is the
	 * order onPostExecute writes to the views and saves to preferences.
	 */
	private class MyTask2 extends AsyncTask<String, Void, String[]>{
		private String warning;
		
		@Override
		protected void onPostExecute(String[] result) {
			
			super.onPostExecute(result);
			dialog.dismiss();
			if (result == null) {
				// Removing "URI" after a failure makes the next opening with the same stat fetch
				// totals again rather than restore old ones. MyTask only starts on success, so a
				// failure here leaves the detail list empty.
				sp.edit().remove("URI").commit();
			}
			if (result != null) {
				if (!TextUtils.isEmpty(warning)) {
					Toast.makeText(getApplicationContext(), warning, Toast.LENGTH_SHORT).show();
				}
				
				tv_rkamt.setText(result[0]);
				tv_rkcurr0.setText(result[1]);
				tv_rkcurrrk.setText(result[2]);
				tv_ckamt1.setText(result[3]);
				tv_ckcurr1.setText(result[4]);
				tv_ckcurrxs.setText(result[5]);
				tv_balamt.setText(result[6]);
				tv_balcurr.setText(result[7]);
				
				//保存汇总金额
				inAmount=result[0]+","+result[1]+","+result[2];
				// These three comma-joined strings are what onCreate splits back into eight
				// values.
				toAmount=result[3]+","+result[4]+","+result[5];
				balanceAmount=result[6]+","+result[7];
				sp=getSharedPreferences("JXCMX",Context.MODE_PRIVATE);	
				SharedPreferences.Editor editor=sp.edit();		
				editor.putString("inAmount", inAmount);
				editor.putString("toAmount", toAmount);
				editor.putString("balanceAmount", balanceAmount);
				editor.commit();
				
				new MyTask().execute();
			}	
		}
		@Override
		protected String[] doInBackground(String... params) {
			showProgressBar();
			//记录本次查询条件
			sp=getSharedPreferences("JXCMX",Context.MODE_PRIVATE);	
			SharedPreferences.Editor editor=sp.edit();
			// The query is recorded before the request; if the request fails, onPostExecute
			// removes it again.
			editor.putString("URI", stat);
			editor.commit();

			try {
				String url="totaljxcmx";				
					
				    JSONObject jsonObject = new JSONObject(jsonData);//转换成JSONObject对象

					String  data = HttpUtils.doPost(url, jsonObject,0);
					
					 
					 JSONObject json=new JSONObject(data);
					if (!json.has("syserror")) {
						
                          int rs=json.getInt("result");
						    String totalamt0 , totalcurr0 , totalcurrrk , totalamt1 , totalcurr1 , totalcurrxs , balamt,balcurr;
						
						// A positive result means success. Otherwise the server's msg is toasted
						// and null is returned; the syserror branch below falls through to the
						// final return null.
						if (rs>0) {
							 warning=json.getString("WARNING");
							  totalamt0=json.getString("TOTALAMT0");
							  totalcurr0=json.getString("TOTALCURR0");
							  totalcurrrk=json.getString("TOTALCURRRK");
							  totalamt1=json.getString("TOTALAMT1");
							  totalcurr1=json.getString("TOTALCURR1");
							  totalcurrxs=json.getString("TOTALCURRXS");
							  balamt=json.getString("BALAMT");
							  balcurr=json.getString("BALCURR");
							  
								
							String[] add={totalamt0,totalcurr0,totalcurrrk
									,totalamt1,totalcurr1,totalcurrxs
									,balamt,balcurr};
								
								return add;
								
							}else{
								
								final String msg=json.getString("msg");
								runOnUiThread(new Runnable() {		
									@Override
									public void run() {
										
										Toast.makeText(JxcmxlActivity.this, msg, Toast.LENGTH_SHORT).show();
									}
								});
								
								return null;
							}
						
						}else{
							final String syserror=json.getString("syserror"); 
							runOnUiThread(new Runnable() {		
						
								@Override
								public void run() {
									ShowDialog.showPromptDialog(JxcmxlActivity.this, "", "", syserror);
								}
							});		
						}				
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {		
					@Override
					public void run() {
						Toast.makeText(JxcmxlActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			return null;
		}
	}

	
	 //分页加载明细数据
     private class MyTask extends AsyncTask<String, List<String>, List<Jxcmx>>{
		/**
		 * message is set only when an exception is caught, so server-side errors produce no toast
		 * from onPostExecute.
		 */
		private String message;
		private List<Jxcmx> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Copying the current rows on the UI thread lets doInBackground append the new page
			// without changing the list the adapter shows; the returned copy then replaces list as
			// a whole.
			rows = new ArrayList<Jxcmx>(list);
		}

		@Override
		protected void onPostExecute(List<Jxcmx> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(JxcmxlActivity.this, message, Toast.LENGTH_SHORT).show();
			}
			
			// A null result means a syserror, a failed request, or no rows, so the shown count
			// keeps the rows already loaded.
			if (result == null) {
				isLoading = false;
				listSize = list.size();
				showRecord.setText(listSize+"");
				totalRecord.setText(total+"");
				
			}else{
				list = result;
				listSize = list.size();
				if (adapter == null) {
					
					adapter = new JxcmxAdapter(JxcmxlActivity.this,result,clictNoteNolistener);
					infoList.setAdapter(adapter);
				}else{
					// The adapter is created once; later pages pass the grown list to updateDate.
					adapter.updateDate(result);
				}
				showRecord.setText(listSize+"");
				totalRecord.setText(total+"");			
				isLoading = false;
			}
		}
		/**
		 * The request body does not use jsonData; only page changes between calls. page advances
		 * only when total > 0, so a failed request retries the same page on the next load.
		 */
		@Override
		protected List<Jxcmx> doInBackground(String... params) {
			showProgressBar();
			  
			try {
				
				 JSONObject jsonObject = new JSONObject();
				 jsonObject.put("flyang", "20150107");
				 jsonObject.put("cxfs", 0);
				 jsonObject.put("page", page);
				 jsonObject.put("rows", Constants.ROWS);//每页数据
				
				String  data = HttpUtils.doPost("listjxcmx", jsonObject,0);
				 JSONObject json=new JSONObject(data);

				if (json.has("syserror")) {
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {		
						@Override
						public void run() {
							ShowDialog.showPromptDialog(JxcmxlActivity.this, "", "", syserror);
						}
					});					
				}else{
					total = json.getInt("total");
					 
					if (total > 0) {
						page ++;
						JSONArray array = json.getJSONArray("rows");
						
						for(int i = 0; i < array.length(); i ++) {
							json = array.getJSONObject(i);
							String notedate=json.getString("NOTEDATE");
							String notetype=json.getString("NOTETYPE");
							String noteno=json.getString("NOTENO").trim();
							String remark=json.getString("REMARK");
							String wlremark=json.getString("WLREMARK");
							
							String amount0=json.getString("AMOUNT0");
							String curr0=json.getString("CURR0");
							String currrk=json.getString("CURRRK");
							String amount1=json.getString("AMOUNT1");
							String curr1=json.getString("CURR1");
							String currxs=json.getString("CURRXS");
							String amount2=json.getString("AMOUNT2");
							String price2=json.getString("PRICE2");
							String curr2=json.getString("CURR2");
							
							//单号前8位后换行显示
							if (noteno.length()>=8) {
								String head=noteno.substring(0, 8);
								String foot=noteno.substring(8, noteno.length());
								
								noteno=head + "\n" + foot;
							}
	
							price2=ArithUtils.format(1, price2);
							
							/** 每个数据*/
							jxcmx=new Jxcmx(notedate,notetype,noteno,remark,wlremark,amount0,
									curr0,currrk,amount1,curr1,currxs,amount2,price2,curr2);								
							rows.add(jxcmx);
						}	
						return rows;
					}
				}
				} catch (Exception e) {
				e.printStackTrace();
				message = "您的网络不佳，请检查连接是否正常";
			}
			
			return null;
		}		
	 }
     
     /**
      * Detects when the user has scrolled to the last item and starts the next page.
      */
     private class MyScroll implements OnScrollListener{

 		/**
 		 * The parameter total shadows the field of the same name. Here it is the list's item count
 		 * including the footer view, and the server total is left untouched.
 		 */
 		@Override
 		public void onScroll(AbsListView view, int first, int visibleCount,
 				int total) {
 			lastVisibleItem = first + visibleCount;
 			totalItemCount = total;
 		}
 		
 		@Override
 		public void onScrollStateChanged(AbsListView view, int scrollState) {
 			// 滚动到最后一个的时候
 			if (totalItemCount == lastVisibleItem && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
 				if (!isLoading) {
 					isLoading = true;
 					footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
 					onLoad();
 				}
 			}
 		}
 	}
     
 	//进销存明细列表点击时转到单据明细列表
 	private MyItemClickListener clictNoteNolistener=new MyItemClickListener() {

 		@Override
 		public void myClick(View v, int position) {
 			// position indexes list, which is the same list object last handed to the adapter.
 			String notetypeinfo=list.get(position).getNotetype();
 			Intent intent=new Intent(JxcmxlActivity.this,NoteDetailsActivity.class);
 			String noteno=list.get(position).getNoteno();   		
 	    	// The display newline is stripped so the plain number is passed. An empty number opens
 	    	// nothing.
 	    	if (!TextUtils.isEmpty(noteno)) {
 	    		noteno=noteno.replace("\n", "");
 	    		intent.putExtra("noteno",noteno);
 	    		intent.putExtra("noteType", notetypeinfo);
 				startActivity(intent);
 			}
 		}
 	};
}
