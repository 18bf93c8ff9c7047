/*
 * Shows the current account's link requests as a paged list. MyTask loads one page at a time from
 * mybuyeracclinklist and appends it to a copy of the last loaded list. It runs once from onCreate
 * and again from the scroll listener when the footer comes into view and fewer rows are shown than
 * the server total. Tapping a row opens the detail screen with the row and its position. When an
 * action.mybuydetail.deal broadcast arrives, the receiver removes that row, lowers the counters
 * and steps the page back; the last reported state is returned with result code 1 on back.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.MyApplyAdapter;
import com.calsatro.skydstore.domain.Acclink;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 经销商申请列表Activity
 * 
 *
 */
public class MybuyApplyActivity extends BaseActivity{
	
	private final int ROWS=Constants.ROWS;
	/**
	 * Next page to request. MyTask increments it on each response that has records, and the
	 * receiver steps it back by one, never below 1.
	 */
	private int page=1;
	
	private ImageButton imgBtn_back;
	private TextView tv_title;
	private ListView lv_applymsg;
	private View footer;
	private LayoutInflater inflater;
	private List<Acclink> list=new ArrayList<Acclink>();
	private TextView tv_showRecord,tv_totalRecord;
	
	private MyApplyAdapter adapter;
	private MyBroadcaseReceiver receiver;
	/**
	 * Set by onScroll to the first visible index plus the visible count. It equals totalItemCount,
	 * which includes the footer, once the footer is on screen.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Cleared when a load finishes, whether or not a page arrives.
	 */
	private boolean isLoading;//防止同时加载多次
	/**
	 * showNumber counts the rows in the list and total holds the server's total; onLoad compares
	 * them to decide whether another page exists.
	 */
	private int showNumber;
	private int total;
	
	private String accname;
	private String accid;
	private String epid;
	private String key;
	
	private Dialog dialog;
	/**
	 * Stays null until a broadcast reports a handled request, and is returned to the caller in
	 * onBackPressed.
	 */
	private String state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybuy_apply);
		initView();
		setListener();
		new MyTask().execute();
		registerBroadcast();
	}

	public void registerBroadcast(){
		IntentFilter filter=new IntentFilter();
		filter.addAction("action.mybuydetail.deal");
		receiver=new MyBroadcaseReceiver();
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives for the
		// whole activity.
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	private void initView(){
		  accname=MainActivity.accname;
	 	  accid=MainActivity.accid;
	 	  epid=MainActivity.epid;
	 	  key=SingatureUtil.getSingature(epid);
		imgBtn_back=(ImageButton) findViewById(R.id.img_common_back_other);
		tv_title=(TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("经销商申请");
		lv_applymsg=(ListView) findViewById(R.id.lv_mybuy_applylist);
		tv_showRecord=(TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord=(TextView) findViewById(R.id.tv_common_totalRecord);
		inflater=LayoutInflater.from(this);
		// The footer is added before any adapter is set; its loading row stays hidden until a
		// scroll load starts.
		footer=inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_applymsg.addFooterView(footer);
	}
	private void setListener(){
		imgBtn_back.setOnClickListener(this);
		lv_applymsg.setOnItemClickListener(this);
		lv_applymsg.setOnScrollListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;

		}
		
	}
	
	@Override
	public void onBackPressed() {
		Intent it=new Intent();
		it.putExtra("state", state);
		// Result code 1 is set even when no request was handled, in which case state is null.
		setResult(1, it);
		super.onBackPressed();
	}
	
	/**
	 * Last list returned by a successful MyTask. Each new task starts from a copy of it, so new
	 * rows go into a fresh list rather than into listAcclink itself.
	 */
	ArrayList<Acclink> listAcclink=new ArrayList<Acclink>();
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Acclink>>{
		private ArrayList<Acclink> rows;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading=true;
			// The copy is taken on the UI thread before doInBackground starts.
			rows = new ArrayList<Acclink>(listAcclink);
		}
		@Override
		protected void onPostExecute(ArrayList<Acclink> result) {
			super.onPostExecute(result);
			  footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				// The dialog is dropped after dismissal, so showProgressBar builds a new one for
				// the next load.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
					dialog=null;
				}
			// A null result comes from a syserror, from total below 1, or from an exception. If no
			// list is shown yet, it is shown empty and both counters are zeroed.
			if(result==null){
				isLoading=false;
				if(adapter==null){
				// Uses the empty list field, so the screen shows an empty list with 0 of 0 instead
				// of having no adapter.
				adapter=new MyApplyAdapter(MybuyApplyActivity.this, list);
				lv_applymsg.setAdapter(adapter);
				showNumber=0;
				total=0;
				showNumber();
				}
			}else{
				// On success the whole accumulated list replaces the adapter's data. showNumber
				// becomes its size: for example, two full pages give 20 if ROWS were 10.
				listAcclink=result;
				showNumber=result.size();
				if(adapter==null){
					isLoading=false;
						adapter=new MyApplyAdapter(MybuyApplyActivity.this, result);
						lv_applymsg.setAdapter(adapter);
						showNumber();
				}else{
					isLoading=false;
						adapter.onDataChange(result);
						footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
						showNumber();
				}
			}
		}
		@Override
		protected ArrayList<Acclink> doInBackground(String... params) {
			// The show runnable is posted before the result is delivered, so the dialog appears
			// before onPostExecute dismisses it.
			showProgressBar();
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows",ROWS);
				jsonObject.put("sort", "applydate,id");
				jsonObject.put("order", "asc");
				if(!TextUtils.isEmpty(accid)){
					jsonObject.put("accid", accid);
				}
				jsonObject.put("fieldlist", "a.id,a.tag,a.buyaccid,a.refuse,a.request,a.applydate,a.b.company,b.mobile,b.linkman");
				String response=HttpUtils.doPost("mybuyeracclinklist", jsonObject, 0);
				JSONObject json=new JSONObject(response);
				String mString=json.toString();
				if(mString.contains("syserror")){
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(MybuyApplyActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}else{
				total=json.getInt("total");
				// With no records the task returns null, and onPostExecute handles that the same
				// way as an error.
				if(total<1){
					return null;
				}
				// Rows of this page that are already shown are skipped.
				int shown=rows.size()-(page-1)*ROWS;
				// page moves on before the rows are parsed, so a parse failure below still
				// advances it.
				page++;
				JSONArray jsonArray=json.getJSONArray("rows");
				// Example: if ROWS were 10, page 3 and rows held 25, then shown is 5 and items 0
				// to 4 of this response are skipped. A negative value, when rows holds fewer than
				// the earlier pages, starts the loop at 0.
				for(int i=Math.max(shown,0);i<jsonArray.length();i++){
					JSONObject obj=jsonArray.getJSONObject(i);
					   // Every listed key must be present in each row. Otherwise getString throws,
					   // and the whole page is discarded with the network toast.
					   String id = obj.getString("ID");
					   String buyaccid =obj.getString("BUYACCID");
					   String buyaccname = obj.getString("BUYACCNAME");
					   String tag =obj.getString("TAG");
					   String request =obj.getString("REQUEST");
					   String refuse =obj.getString("REFUSE");
					   String company = obj.getString("COMPANY");
					   String mobile =obj.getString("MOBILE");
					   String linkman = obj.getString("LINKMAN");
					   Acclink acclink=new Acclink(id, tag, refuse, request, linkman, company, mobile);
					   acclink.setAccid(buyaccid);
					   acclink.setAccname(buyaccname);
					   rows.add(acclink);
				}
				return rows;
				}
			}catch (Exception e) {
				e.printStackTrace();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();

							}
						});
			}
			return null;
		}
		
	}
		
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// For the footer this is null, so tapping it opens nothing.
		Acclink acclink = (Acclink) lv_applymsg.getItemAtPosition(position);
		if (acclink == null) {
			return;
		}
		Intent it=new Intent(this, MybuyApplyDetailActivity.class);
		it.putExtra("acclink", acclink);
		// position is the list index that MyBroadcaseReceiver expects in the broadcast when it
		// removes the row.
		it.putExtra("position", position);
		startActivity(it);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only an idle scroll with the footer in view starts a load, and isLoading blocks a second
		// load while one is running.
		if(lastVisibleItem==totalItemCount&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			if(isLoading==true){
				return ;
			}else{
				isLoading=true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
				
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem=firstVisibleItem+visibleItemCount;
		this.totalItemCount=totalItemCount;
	}
	private void onLoad(){
		// Loading stops once showNumber reaches total.
		if(showNumber>=total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(this, "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
		new MyTask().execute();
		}
	}
	
	public void showNumber(){
		// The counters are joined to an empty string because setText with an int would be read as
		// a resource id.
		tv_showRecord.setText(""+showNumber);
		tv_totalRecord.setText(""+total);

	}

	/**
	 * 广播接收器，详细页面处理申请后更新列表数据
	 * 
	 *
	 */
	class MyBroadcaseReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("action.mybuydetail.deal")){
				int position=intent.getIntExtra("position", -1);
				// Positions outside the current adapter are ignored, including the -1 default used
				// when the extra is missing.
				if(adapter==null||position<0||position>=adapter.getCount()){
					return;
				}
				state=intent.getStringExtra("state");
				// The adapter's return value becomes showNumber, and total drops by one to match
				// the removed row.
				showNumber=adapter.deleteItem(position);
				total=total-1;
				showNumber();
				// Stepping page back by one, but not below 1, makes the next load request the
				// previous page again. doInBackground then skips as many of its rows as the list
				// already holds past the earlier pages.
				if(page-1==0){
					page=1;
				}else{
				page=page-1;
				}
			}
		}
	}
	
	public void showProgressBar(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each call shows the dialog, building a new one if onPostExecute dropped the
				// last.
				if(dialog!=null){
					dialog.show();
				}else{
					dialog=LoadingDialog.getLoadingDialog(MybuyApplyActivity.this);
					dialog.show();
				}
			}
		});
	}
	
}
