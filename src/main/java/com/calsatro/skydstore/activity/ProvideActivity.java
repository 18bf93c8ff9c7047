/*
 * Shows a list of supplier records loaded page by page from the server's "providelist" endpoint.
 * MyTask builds the request from the current mode: plain listing, the filter values returned by
 * ProvideFilterActivity, or the quick-search text. It appends the new page to a copy of the rows
 * already loaded, removes repeated provid values and hands the whole list to the adapter.
 * Scrolling to the footer starts the next page, and isLoading keeps loads from overlapping. A
 * broadcast receiver applies adds, edits and deletes made on other screens to the adapter and the
 * shown/total counters without reloading.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.ProvideAdapter;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvideActivity extends BaseActivity {
	private LayoutInflater inflater;
	private View footer;
	private boolean isLoading;
	private ImageButton imgBtn_back,imgBtn_add,imgBtn_filter,imgBtn_delete,imgBtn_find;
	private TextView tv_title,tv_showRecord,tv_totalRecord;
	private ListView lv_provide;
	private EditText et_quick_search;
	private ProvideAdapter adapter;
	/**
	 * After each successful load, list and listProvide are both set to the same result object, so
	 * they share one list.
	 */
	private List<Provide> list=new ArrayList<Provide>();
	/**
	 * The next page to request; doInBackground raises it only after a response with a total of at
	 * least 1.
	 */
	private int page=1;
	private Dialog dialog;
	private MyBroadcaseReceiver receiver;
	private int totalItemCount;
	private String provname;
	private String linkman;
	private String mobile;
	private String remark;
	/**
	 * Sent as the noused filter in mode 2 and passed to the edit screen; the receiver checks for
	 * "0", "1" and "2".
	 */
	private String nousedfilter="0";
	private int mode=1;//mode=1:首页，mode=2:过滤，mode=3:查询
	ArrayList<Provide> listProvide=new ArrayList<Provide>();
	private String accname,accid,epid;
	/**
	 * initView must run before setListener, because the listeners are attached to the views it
	 * looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provide);
		initView();
		setListener();
		new MyTask().execute();
		registerBroadcast();
	}
	//注册广播
	private void registerBroadcast() {
		receiver = new MyBroadcaseReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.provadd.save");
		filter.addAction("action.provmodi.save");
		filter.addAction("action.provmodi.delete");
		registerReceiver(receiver, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	private void initView() {
		// Account values are read from MainActivity's static fields once, when the activity is
		// created.
		accname=MainActivity.accname;
		accid=MainActivity.accid;
		epid=MainActivity.epid;
		tv_title=(TextView) findViewById(R.id.tv_common_title);
		String progname=getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			tv_title.setText(progname);
		}
		else{
			tv_title.setText("供应商档案");
		}
		imgBtn_back=(ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add=(ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter=(ImageButton) findViewById(R.id.img_common_filter);
		imgBtn_delete=(ImageButton) findViewById(R.id.img_common_delete);
		imgBtn_find=(ImageButton) findViewById(R.id.img_common_find);
		et_quick_search=(EditText) findViewById(R.id.et_quick_search);
		tv_showRecord=(TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord=(TextView) findViewById(R.id.tv_common_totalRecord);
		lv_provide=(ListView) findViewById(R.id.lv_provide);
		inflater=LayoutInflater.from(this);
		// The footer is inflated without a parent, and its load_layout stays hidden until a
		// scroll-triggered load.
		footer=inflater.inflate(R.layout.listview_footer_item,null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_provide.addFooterView(footer);
		// The search text is capped at 30 characters and is only sent, as findbox, when mode is 3.
		et_quick_search.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
	}
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		lv_provide.setOnItemClickListener(this);
		lv_provide.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);
		imgBtn_delete.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_common_back:
			finish();
			break;
			
		// The new record comes back through the action.provadd.save broadcast, not through an
		// activity result.
		case R.id.img_common_add:
			Intent addIntent=new Intent(this,ProvideAddActivity.class);
			addIntent.putExtra("accid", accid);
			startActivity(addIntent);
			break;
			
		// onActivityResult checks only resultCode, so the request code 0 is not used to tell
		// results apart.
		case R.id.img_common_filter:
			Intent filterIntent=new Intent(this,ProvideFilterActivity.class);
			startActivityForResult(filterIntent,0);
			break;
			
		case R.id.img_common_delete:
			et_quick_search.setText("");
			mode=1;
			page=1;
			if(adapter!=null){
				// Both lists must be emptied before reloading page 1, because doInBackground
				// appends to a copy of listProvide instead of replacing it.
				listProvide.clear();
				list.clear();
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
			
		// In mode 3, doInBackground reads the search box at request time, so the query is whatever
		// text is in the box then.
		case R.id.img_common_find:
			page=1;
			mode=3;
			list.clear();
			listProvide.clear();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The footer was added without data, so clicking it returns null here and is ignored.
		Provide prov=(Provide) parent.getItemAtPosition(position);
		if(prov==null){
			return;
		}
		Intent modiIntent=new Intent(this,ProvideModiActivity.class);
		// The row position and the current nousedfilter are passed on so the edit screen's
		// broadcasts can point back to this adapter row and filter.
		modiIntent.putExtra("position", position);
		modiIntent.putExtra("prov", prov);
		modiIntent.putExtra("accid", accid);
		modiIntent.putExtra("nousedfilter", nousedfilter);
		startActivity(modiIntent);
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// The record display is zeroed on every keystroke, so it shows 0 until the next
		// load.
		tv_showRecord.setText("0");
		tv_totalRecord.setText("0");
	}
	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		String str=s.toString();
		if(str.length()==0){
			imgBtn_delete.setVisibility(View.GONE);
		}else{
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled: a cancelled filter screen leaves the mode, the lists and the
		// filter values unchanged.
		switch(resultCode){
		case RESULT_OK:
			mode=2;
			page=1;
			provname=data.getStringExtra("provname");
			linkman=data.getStringExtra("linkman");
			mobile=data.getStringExtra("mobile");
			remark=data.getStringExtra("remark");
			nousedfilter=data.getStringExtra("nousedfilter");
			list.clear();
			listProvide.clear();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		}
	}
	private int lastVisibleItem;
	private int showNumber;
	private int total;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads when scrolling stops with the footer visible. For example, with 15
		// rows plus the footer, first=5 and visible=11 give lastVisibleItem 16, which equals
		// totalItemCount 16.
		if(lastVisibleItem==totalItemCount&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			if(!isLoading){
				isLoading=true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
				
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This is one past the index of the last visible item, so it can equal totalItemCount.
		lastVisibleItem=firstVisibleItem+visibleItemCount;
		this.totalItemCount=totalItemCount;
	}
	private void onLoad() {
		// When the loaded count has reached the server total, the footer is hidden and no request
		// is made.
		if(showNumber==total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(ProvideActivity.this, "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			new MyTask().execute();
		}
	}
	public void showNumber() {
		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText("" + total);
		
	}
	/**
	 * onPreExecute copies listProvide into rows on the UI thread, so a successful load returns the
	 * earlier rows plus the new page.
	 */
	class MyTask extends AsyncTask<String,Void,ArrayList<Provide>>{
		private ArrayList<Provide> rows;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading=true;
			rows=new ArrayList<Provide>(listProvide);
		}
		@Override
		protected void onPostExecute(ArrayList<Provide> result) {
			super.onPostExecute(result);
			// The dialog is cleared so that showProgressBar creates a new one for the next load.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog=null;
			}
			// A null result comes from a server error, a total below 1 or an exception. Rows
			// already loaded stay on screen; only when none are loaded is an empty adapter
			// installed and the counters reset to 0.
			if(result==null){
				isLoading=false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if(listProvide.isEmpty()){
				showNumber=0;
				total=0;
				showNumber();
				adapter=new ProvideAdapter(ProvideActivity.this, null);
				lv_provide.setAdapter(adapter);
				}
			}
			else{
				//按provid去重
				for(int i=0;i<result.size();i++){
					// j counts down so that removing index j does not shift entries still to be
					// compared. For example, [A,B,A] with i=0 removes index 2, leaving [A,B].
					for(int j=result.size()-1;j>i;j--){
						if(result.get(i).getProvid().equals(result.get(j).getProvid())){
							result.remove(j);
						}
					}
				}
				// list now holds every row loaded so far, not just the newest page, because
				// doInBackground keeps appending to a copy of listProvide.
				list=result;
				listProvide=result;
				// The first successful load creates the adapter; later loads pass the whole
				// accumulated list to onDateChange.
				if(adapter==null){
					adapter=new ProvideAdapter(ProvideActivity.this, listProvide);
					lv_provide.setAdapter(adapter);
					isLoading=false;
					showNumber=result.size();
					showNumber();
				}else{
					adapter.onDateChange(list);
					isLoading=false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					showNumber=result.size();
					showNumber();
				}
			}
			
			
		}

		@Override
		protected ArrayList<Provide> doInBackground(String...params) {
			// doInBackground runs off the UI thread, so the dialog is posted to the UI thread.
			showProgressBar();
			try{
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				// page and Constants.ROWS choose the slice, and the rows are sorted by provid in
				// ascending order.
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "provid");
				jsonObject.put("order", "asc");
				// The default noused value is "0"; mode 2 replaces it with the filter value.
				jsonObject.put("noused", "0");
				jsonObject.put("fieldlist", "provid,accid,provname,linkman,mobile,noused");
				if(mode==2){
					jsonObject.put("noused", nousedfilter);
					if(!TextUtils.isEmpty(provname)){
						jsonObject.put("provname", provname);
					}
					if(!TextUtils.isEmpty(linkman)){
						jsonObject.put("linkman", linkman);
					}
					if(!TextUtils.isEmpty(mobile)){
						jsonObject.put("mobile", mobile);
					}
					if(!TextUtils.isEmpty(remark)){
						jsonObject.put("remark", remark);
					}
				}
				else if(mode==3){
					String findbox=et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				final String response=HttpUtils.doPost("providelist", jsonObject,0);
				final JSONObject json=new JSONObject(response);
				String mString=json.toString();
				// The serialized JSON text is searched for "syserror"; if found, the message is
				// shown in a dialog and no rows are returned.
				if(mString.contains("syserror")){
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ProvideActivity.this, accid,accname,  syserror);
							
						}
					});
					return null;
				}else{
				// total is the server's full record count, which onLoad compares with showNumber
				// to decide whether more pages remain.
				total=Integer.parseInt(json.getString("total"));
				if(total>=1){
					page++;
					JSONArray jsonArray=json.getJSONArray("rows");
					Log.v("info", jsonArray.toString());
					for(int i=0;i<jsonArray.length();i++){
						JSONObject obj=jsonArray.getJSONObject(i);
						// The response uses upper-case field names, unlike the lower-case names in
						// the request's fieldlist.
						String provid=obj.getString("PROVID");
						String provname=obj.getString("PROVNAME");
						String accid=obj.getString("ACCID");
						String linkman=obj.getString("LINKMAN");
						String mobile=obj.getString("MOBILE");
						String noused=obj.getString("NOUSED");
						Provide prov=new Provide(provid,accid, provname,linkman,mobile, noused);
						rows.add(prov);
					}
					return rows;
				}else{
					return null;
				}
			}
			} catch (Exception e) {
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
	/**
	 * An existing dialog is reused; a new one is created only after onPostExecute has cleared it.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(ProvideActivity.this);
					dialog.show();
				}
			}
		});
	}
	/**
	 * Changes the adapter in place instead of reloading, keeping showNumber and total in step with
	 * the rows shown.
	 */
	class MyBroadcaseReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action==null){
				return;
			}
			if(action.equals("action.provadd.save")){
				Provide provide=readProvide(intent);
				if(provide==null){
					return;
				}
				// The adapter is null only before any load has completed, so the first row starts
				// a new adapter with both counters set to 1.
				if(adapter==null){
					list.add(provide);
					adapter=new ProvideAdapter(ProvideActivity.this, list);
					lv_provide.setAdapter(adapter);
					total=1;
					showNumber=1;
					showNumber();
				}else{
					showNumber=adapter.addItem(provide);
					total=total+1;
					showNumber();
				}
			}else if(action.equals("action.provmodi.delete")){
				// A missing position defaults to -1, which isValidPosition rejects.
				int position=intent.getIntExtra("position", -1);
				if(!isValidPosition(position)){
					return;
				}
				// Removing a row moves page back by one and never below 1. For example, page 3
				// becomes 2, while page 1 stays 1.
				if(page-1==0){
					page=1;
				}else{
					page=page-1;
				}
				showNumber=adapter.delete(position);
				total=total-1;
				showNumber();
			}else if(action.equals("action.provmodi.save")){
				Provide provide=readProvide(intent);
				int position=intent.getIntExtra("position", -1);
				if(provide==null||!isValidPosition(position)){
					return;
				}
				String newnoused=provide.getNoused();
				String oldnoused=intent.getStringExtra("oldnoused");
				String nousedfilter=intent.getStringExtra("nousedfilter");
				if(newnoused==null||oldnoused==null||nousedfilter==null){
					return;
				}
				// This nousedfilter is the local copy taken from the intent. With filter "0",
				// changing noused from "0" to "1" removes the row from view, and a row whose value
				// is unchanged is updated in place.
				if(nousedfilter.equals("0")){
					
					if(oldnoused.equals("0")&&newnoused.equals("1")){
						showNumber=adapter.delete(position);
						total=total-1;
						showNumber();
					}if(oldnoused.equals("0")&&newnoused.equals("0")){
						showNumber=adapter.upDate(position,provide);
					}
				}else if(nousedfilter.equals("1")){
					if(oldnoused.equals("1")&&newnoused.equals("0")){
						showNumber=adapter.delete(position);
						total=total-1;
						showNumber();
					}if(oldnoused.equals("1")&&newnoused.equals("1")){
						showNumber=adapter.upDate(position,provide);
						showNumber();
					}
				}else if(nousedfilter.equals("2")){
					showNumber=adapter.upDate(position,provide);
					showNumber();
				}
			}
		}
		/**
		 * Returns null when the extra is missing, is not a Provide, or throws a runtime exception
		 * while being read.
		 */
		private Provide readProvide(Intent intent){
			try{
				Object extra=intent.getSerializableExtra("provide");
				return extra instanceof Provide?(Provide) extra:null;
			}catch(RuntimeException e){
				return null;
			}
		}
		/**
		 * Valid only when an adapter exists and the position lies within its current item count.
		 */
		private boolean isValidPosition(int position){
			return adapter!=null&&position>=0&&position<adapter.getCount();
		}
	}
}
