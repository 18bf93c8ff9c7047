/*
 * Shows a paged list of guest VIP records fetched from the server, and loads more pages as the
 * user scrolls to the end. Each MyTask run builds a request from the current mode in date (1 first
 * load, 2 filter results, 3 quick search) and from page. It then appends the returned rows to a
 * copy of list, removes duplicate ids and hands the result to the adapter. The counters listSize
 * and total fill the two record text views. They are kept in step by the task, by results from the
 * edit and filter screens, and by an add broadcast. Each switch of mode clears the adapter and
 * resets page to 1 before a new task runs.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.GuestvipAdapter;
import com.calsatro.skydstore.domain.Guestvip;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuestvipActivity extends BaseActivity {
	
	private ListView guestvipList;
	private TextView showRecord,totalRecord;
	private EditText searchTxt;
	private GuestvipAdapter adapter;
	private ImageButton backBtn,clearBtn,moneyBtn,banlenceBtn,addBtn,findBtn,filterBtn;
	private LayoutInflater flater;
	private View footer;
	/**
	 * listSize is the number of rows currently held and total is the count the server reported for
	 * the current query; onLoad stops paging once the two are equal. lastVisibleItem and
	 * totalItemCount hold the scroll position captured by onScroll.
	 */
	private int lastVisibleItem, totalItemCount,listSize,newsvipnum,srdays,total;
	private boolean isLoading;
	private Dialog dialog;
	private Intent intent;
	private IntentFilter filter;
	private List<Guestvip> list = new ArrayList<Guestvip>();
	/**
	 * date selects how doInBackground builds the request: 1 for the first load, 2 for filter
	 * results, 3 for quick search. page is the next page to request and only advances after a load
	 * that returned rows.
	 */
	private int date = 1,page = 1;
	/**
	 * Key and value pairs from the filter screen; each str[0] is sent as a request field with
	 * str[1] as its value.
	 */
	private List<String[]> listFilter;
	private TextView tv_title;
	/**
	 * Scratch fields overwritten for each row parsed in doInBackground.
	 */
	private String id,name,phone,vtname,vipno;
	
	ArrayList<Guestvip> list2 = new ArrayList<Guestvip>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guestvip);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); //输入法默认不显示
		//清空会员类型
		getSharedPreferences("VIP_TYPE", Context.MODE_PRIVATE).edit().clear().commit();
		initView();
		setListener();
		mRegisterReceiver();
		// The first load runs with date 1 and page 1.
		new MyTask().execute();		
	}
	
	
	private void setListener(){
		guestvipList.setOnScrollListener(this);
		guestvipList.setOnItemClickListener(this);
		searchTxt.addTextChangedListener(this);
		backBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
	}
	
	public void initView(){
		Intent it = getIntent();
		// srdays defaults to -1 when the caller passes none, and is sent unchanged on the first
		// load.
		newsvipnum = it.getIntExtra("newsvipnum", 0);
		srdays = it.getIntExtra("srdays", -1);
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			tv_title.setText(progname);
		}else{
			tv_title.setText("会员档案");
		}
		backBtn = (ImageButton) findViewById(R.id.img_common_back);
		addBtn = (ImageButton) findViewById(R.id.img_common_add);
		filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		guestvipList = (ListView) findViewById(R.id.lv_guestvip);
		flater = LayoutInflater.from(getApplicationContext());
		// The footer holds a loading layout that starts hidden and is shown while a further page
		// loads; as a footer it also counts in totalItemCount.
		footer = flater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		guestvipList.addFooterView(footer);
		
		// Quick search text is capped at 11 characters.
		searchTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastVisibleItem is one past the last visible position, so it equals totalItemCount when
		// the footer row is on screen; e.g. first 10 with 8 visible and 18 items gives 18.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Waiting for SCROLL_STATE_IDLE gives one load per stop at the bottom, and isLoading
		// blocks a second task while one is running.
		if(totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE){
			if(!isLoading){
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}
	
	public void mRegisterReceiver(){
		filter = new IntentFilter();
		// Only the add action is put in the filter, so only broadcasts with that action reach
		// mReceiver.
		filter.addAction("action_addVIP");
		registerReceiver(mReceiver, filter);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("action_addVIP")){
				Guestvip guestvip = (Guestvip) intent.getSerializableExtra("guestvip");
					if(adapter == null){	//尚无列表数据
						list.add(guestvip);
						adapter = new GuestvipAdapter(GuestvipActivity.this, list);
						guestvipList.setAdapter(adapter);
						// With no adapter yet, the new record is the only row, so both counters
						// restart at 1.
						listSize = 1;
						total = 1;
						showRecord.setText(listSize+"");
						totalRecord.setText(total+"");
					}else{
						// addItem returns the adapter's new row count, which becomes listSize;
						// total grows by one to match.
						listSize = adapter.addItem(guestvip);
						total += 1;
						showRecord.setText(listSize+"");
						totalRecord.setText(total+"");
					}
			}else if(action.equals("action_ModiVIP")){	//修改会员信息
				Guestvip guestvip = (Guestvip) intent.getSerializableExtra("guestvip");
				// position defaults to 1 when the extra is absent.
				int position = intent.getIntExtra("position", 1);
				adapter.updateItem(position, guestvip);
				showRecord.setText(listSize+"");
				totalRecord.setText(total+"");
			}else if(action.equals("action_deleteVIP")){	//删除会员信息
				int position = intent.getIntExtra("position", 1);
				// deleItem returns the remaining row count.
				listSize = adapter.deleItem(position);
				total -= 1;
				showRecord.setText(listSize+"");
				totalRecord.setText(total+"");
			}
		}
	};
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Refreshes both counters before each edit to the search text.
		showRecord.setText(listSize+"");
		totalRecord.setText(total+"");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String searchContent = s.toString();
		// The clear button is visible only while the search box has text.
		if(searchContent.length() > 0){
			clearBtn.setVisibility(View.VISIBLE);
		}else{
			clearBtn.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition returns null for the footer row, since it was added without data, so
		// clicking it does nothing.
		Guestvip guestvip = (Guestvip) guestvipList.getItemAtPosition(position);
		if(guestvip == null){
			return;
		}
		String guestid = guestvip.getId();
		
		intent = new Intent();
		intent.setClass(this, GuestvipModiActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("guestid", guestid);
		if(!TextUtils.isEmpty(guestvip.getVtid())){
			if(guestvip.getVtid().equals("0")){//会员类型为0时标记为新会员
				intent.putExtra("isnewvip", true);
			}
		}
		// onActivityResult switches on the result code only, so request code 1 is not checked
		// there.
		startActivityForResult(intent,1);//更新或删除
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == backBtn.getId()){
			onBackPressed();
		}else if(v.getId() == addBtn.getId()){ //新增
			intent = new Intent();
			intent.setClass(this, GuestvipAddActivity.class);
			startActivity(intent);
		}else if(v.getId() == filterBtn.getId()){	//筛选
			intent = new Intent();
			intent.setClass(this, GuestvipFilterActivity.class);
			intent.putExtra("srdays", srdays);
			startActivityForResult(intent, 1);
		}else if(v.getId() == clearBtn.getId()){
			// Clearing the box reloads the first-load list only when a quick search is showing; in
			// other modes the held rows stay as they are.
			searchTxt.setText("");
			if(date == 3){
				if(adapter != null)
					adapter.clear();
				page = 1;
				date = 1;
				new MyTask().execute();
			}
		}else if(v.getId() == findBtn.getId()){
			if(adapter != null)
				adapter.clear();
			// A search always restarts from page 1 with the current box text, replacing any rows
			// held.
			page =  1;
			date = 3;
			new MyTask().execute();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result codes 5, 6 and 7 are handled; any other code changes nothing.
		switch (resultCode) {
		case 5:	//更新成功后传回的结果
			Guestvip guestvip = (Guestvip) data.getSerializableExtra("guestvip");
			int p = data.getIntExtra("position",0);
			adapter.updateItem(p, guestvip);
			break;
		case 6:	//删除成功后传回的结果
			int pos = data.getIntExtra("position", 0);
			listSize = adapter.deleItem(pos);
			total--;
			// One row fewer moves the next page request back by one, never below 1; e.g. page 3
			// becomes 2 and page 1 stays 1.
			if(page-1 == 0){
				page = 1;
			}else if(page-1 > 0){
				page--;
			}
			showRecord.setText(listSize+"");
			totalRecord.setText(total+"");
			break;
		case 7:	//筛选成功后传回来的筛选列表
			listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
			// srdays falls back to 0 when no value is sent back.
			srdays = data.getIntExtra("srdays", 0);
			if(adapter != null)
				adapter.clear();
			// Filter mode sends the listFilter pairs instead of srdays on the following loads.
			date = 2;
			page = 1;
			new MyTask().execute();
			break;
		}
	}
	
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Guestvip>>{

		/**
		 * rows starts as a copy of the rows already held, so each run returns the full accumulated
		 * list, not just the new page.
		 */
		private ArrayList<Guestvip> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// isLoading is set here too because the first load and mode changes start a task
			// without passing through the scroll handler; it stays true until onPostExecute.
			isLoading = true;
			rows = new ArrayList<Guestvip>(list);
		}
		
		@Override
		protected void onPostExecute(ArrayList<Guestvip> result) {
			super.onPostExecute(result);
			// The loading dialog is created by showProgressBar from doInBackground; it is
			// dismissed and dropped here so the next run creates a new one.
			if(dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
			// A null result means an exception, a syserror reply or a total below 1; the held rows
			// are kept and the counters are zeroed only if none are held.
			if(result == null){
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					if(list.isEmpty()){
						totalRecord.setText("0");
						showRecord.setText("0");
					}
			}else{
				// Removes later rows whose id matches an earlier one and keeps the first; e.g. ids
				// A, B, A become A, B. Scanning j downward keeps the indexes still to be checked
				// valid after each removal.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size()-1; j > i; j--) {
						if(result.get(i).getId().equals(result.get(j).getId())){
							result.remove(j);
						}
					}
				}
				// The deduplicated copy replaces list, so onLoad compares its size with total.
				list = result;
				listSize = list.size();
				if(adapter == null){
					adapter = new GuestvipAdapter(GuestvipActivity.this, result);
					guestvipList.setAdapter(adapter);
				}else{
					// onDateChanged hands the whole accumulated list to the existing adapter.
					adapter.onDateChanged(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				showRecord.setText(listSize+"");
				totalRecord.setText(total+"");
				isLoading = false;
			}
		}

		@Override
		protected ArrayList<Guestvip> doInBackground(String... params) {
			// This runs off the UI thread, so showProgressBar shows the dialog through
			// runOnUiThread.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				// Rows are requested Constants.ROWS per page, ordered by guest id ascending, so
				// successive pages follow one order.
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "guestid");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "a.guestid,a.vipno,a.guestname,a.vtid,b.vtname,a.mobile,a.balcurr");
				
				if(date == 1){	//第一次进入
					// When the caller reports new VIPs, the first load asks for vtid 0 only, the
					// value onItemClick treats as a new VIP.
					if(newsvipnum > 0){
						jsonObject.put("vtid", 0);
					}
					jsonObject.put("srdays", srdays);
				}else if(date == 2){	//筛选
					if(listFilter != null && listFilter.size() > 0){
						Iterator<String[]> it = listFilter.iterator();
						while(it.hasNext()){
							String[] str = it.next();
							jsonObject.put(str[0], str[1]);
						}
					}
				}else if(date == 3){	//快速搜索
					String findbox = searchTxt.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				String guestviplist = HttpUtils.doPostBuy("guestviplist", jsonObject,0);
				JSONObject jsonObject2 = new JSONObject(guestviplist);
				// Any reply whose text contains syserror is treated as a failure; its message is
				// shown in a prompt dialog on the UI thread and the held rows stay unchanged.
				if(jsonObject2.toString().contains("syserror")){
					final String syserror = jsonObject2.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(GuestvipActivity.this, "", "", syserror);
						}
					});
					return null;
				}else{
					// total is overwritten on every reply without syserror, so the counters follow
					// the latest query.
					total = jsonObject2.getInt("total");
					JSONArray jsonArray = jsonObject2.getJSONArray("rows");
					// A total below 1 returns null, and onPostExecute then shows 0 for both
					// counters when no rows are held.
					if(total >= 1){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject3 = jsonArray.getJSONObject(i);
							// Row keys are read in upper case; a missing key throws and ends in
							// the network toast below.
							id = jsonObject3.getString("GUESTID");
							name = jsonObject3.getString("GUESTNAME");
							phone = jsonObject3.getString("MOBILE");
							vtname = jsonObject3.getString("VTNAME");
							vipno = jsonObject3.getString("VIPNO");
							String vtid = jsonObject3.getString("VTID");
							Guestvip guestvip = new Guestvip(id, name, phone, vtname, vipno);
							guestvip.setVtid(vtid);
							rows.add(guestvip);
						}
						// page advances only after rows were added, so a failed or empty reply
						// requests the same page again next time.
						page++;
						return rows;
					}
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, such as a failed request or malformed JSON, shows the same
				// network toast and the method returns null.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(GuestvipActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
			
	}
	
	private void onLoad(){
		// When every row of the query is held, no request is made and the footer is hidden again;
		// otherwise the next page is fetched.
		if(list.size() == total){
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
			return;
		}else{
			new MyTask().execute();
		}
	}
	
	
	public void doPositiveClick(String id,String name,String carname,
			String intergral,int gtid) {//如果是积分会员，跳转到积分会员中心，否则跳转到储值会员中心
		// gtid 1 opens GuestcentActivity and any other value GuestcurrActivity, both with the same
		// four extras; this screen then closes.
		if(gtid == 1){
			Intent intent = new Intent(GuestvipActivity.this, GuestcentActivity.class);
			intent.putExtra("guestid", id);
			intent.putExtra("name", name);
			intent.putExtra("carname", carname);
			intent.putExtra("intergral", intergral);
			startActivity(intent);
		}else{
			Intent intent = new Intent(GuestvipActivity.this, GuestcurrActivity.class);
			intent.putExtra("guestid", id);
			intent.putExtra("name", name);
			intent.putExtra("carname", carname);
			intent.putExtra("intergral", intergral);
			startActivity(intent);
		}
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made by mRegisterReceiver in onCreate.
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * Keeps the first of each group of records that are equal under Guestvip's equals and
	 * hashCode, in their original order, and rewrites the given list in place before returning it.
	 */
	private List<Guestvip> removeRepetition(List<Guestvip> list){
		List<Guestvip> newList = new ArrayList<Guestvip>();
		HashSet<Guestvip> set=new HashSet<Guestvip>();
		Iterator<Guestvip> ite=list.iterator();
		Guestvip g;
		while(ite.hasNext()){
		    g=ite.next();
		    if(set.add(g)){
		        newList.add(g);
		    }
		}
		list.clear();
		list.addAll(newList);
		return list;
	}
	
	private void showProgressBar(){
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The dialog is created once per task run, since onPostExecute nulls it after
					// dismissing; an existing hidden dialog is shown again.
					if(dialog == null){
						dialog = LoadingDialog.getLoadingDialog(GuestvipActivity.this);
						dialog.show();
					}else{
						if(!dialog.isShowing()){
							dialog.show();
						}
					}
				}
			});
			
	}
}
