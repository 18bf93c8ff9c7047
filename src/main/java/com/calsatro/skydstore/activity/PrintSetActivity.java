/*
 * Shows a paged list of print ports loaded from the server's "printsetlist" call, with three query
 * modes: normal, filter and quick search. The filter mode uses criteria returned by
 * PrintSetFilterActivity, and quick search uses the search box. Each load runs MyTask, which sends
 * the page and mode-specific fields in the background, adds the parsed rows to those already held,
 * and then dedupes them by id and hands the whole list to PrintSetAdapter. Scrolling to the end
 * while idle loads the next page until the shown count equals the server total. A broadcast
 * receiver applies additions, edits and deletions from the add and modify screens without
 * reloading.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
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
import com.calsatro.skydstore.adapter.PrintSetAdapter;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintSetActivity extends BaseActivity{
	private TextView tv_title;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private EditText et_quick_search;
	private ImageButton imgBtn_delete;
	private ImageButton imgBtn_find;
	private ImageButton imgBtn_filter;
	private ImageButton imgBtn_add;
	private ImageButton imgBtn_back;

	private LayoutInflater inflater;
	private View footer;
	private ListView lv_store;

	private PrintSetAdapter adapter;
	private Dialog dialog;
	/**
	 * Holds the loaded rows; after each successful load this and listShop refer to the same
	 * deduplicated list.
	 */
	private List<WareHouse> list=new ArrayList<WareHouse>();
	private MyBroadcaseReceiver receiver;

	/**
	 * total is the server-reported row count; showNumber is how many rows the list currently
	 * holds, and onLoad compares the two.
	 */
	private int total;
	private int showNumber;
	private int mode=1;//1：正常模式 2：筛选查询模式 3：快速查询模式
	/**
	 * Next page to request; it only advances after a response with total of at least 1.
	 */
	private int page=1;
	/**
	 * Written by onScroll and compared in onScrollStateChanged to detect that the last item, the
	 * footer, is on screen.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so a scroll cannot start a second load
	 * while one is running.
	 */
	private boolean isLoading;
	
	/**
	 * Defaults to "0". The filter result replaces it, it is passed to the modify screen, and the
	 * receiver gets it back from there.
	 */
	private String  nousedfilter="0";
	private String  housename;

	ArrayList<WareHouse> listShop = new ArrayList<WareHouse>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_set);

		initView();
		setListener();
		registerBroadcast();

		new MyTask().execute();
	}

	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.shopadd.save");
		filter.addAction("action.shopmodi.save");
		filter.addAction("action.shopmodi.delete");
		receiver=new MyBroadcaseReceiver();
		// From Android 13 on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; earlier
		// versions use the plain registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		String progname=getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			tv_title.setText(progname);
		}else{
			tv_title.setText("打印端口设置");
		}

		lv_store = (ListView) findViewById(R.id.lv_store);
		tv_showRecord = (TextView) findViewById(R.id.tv_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_totalRecord);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_filter1);
		imgBtn_add = (ImageButton) findViewById(R.id.img_add1);
		imgBtn_back = (ImageButton) findViewById(R.id.im_shop_back);
		inflater = LayoutInflater.from(getApplicationContext());
		// The footer holds the loading indicator; it stays hidden except while a page is being
		// fetched.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_store.addFooterView(footer);

		et_quick_search.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(20) });//快速查询输入框 字符限制为20.

	}
	private void setListener(){
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		lv_store.setOnItemClickListener(this);
		lv_store.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);

	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Any edit to the search box zeroes both displayed counters; the list itself is not
		// cleared until a search or reset runs.
		showNumber=0;
		total=0;
		showNumber();
	}
	@Override
	public void afterTextChanged(Editable s) {
		String str=s.toString();
		if(str.length()>0){
			imgBtn_delete.setVisibility(View.VISIBLE);
		}else{
			imgBtn_delete.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so cancelling the filter screen leaves the list as it is.
		switch (resultCode) {
		case RESULT_OK:
			mode=2;
			page=1;
			housename=data.getStringExtra("housename");
			nousedfilter=data.getStringExtra("nousedfilter");
			// listShop must be emptied because the next task seeds its accumulator from it;
			// otherwise the filtered rows would be appended to the old ones.
			listShop.clear();
			list.clear();
			adapter.clear();
			//清空列表后按筛选条件重新加载
			new MyTask().execute();
			break;
		}
	}
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the "printsetfilter" preferences file after the screen is left.
		getSharedPreferences("printsetfilter", MODE_PRIVATE).edit().clear().commit();
	}

	private void onLoad() {
		// Example: showNumber 20 and total 45 starts the next page, while 45 and 45 hides the
		// footer and reports that everything is loaded.
		if(showNumber==total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
		}else{
			new MyTask().execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the footer yields no item, so the null check skips it.
		WareHouse warehouse=(WareHouse) lv_store.getItemAtPosition(position);
		if(warehouse==null){
			return;
		}
		Intent in=new Intent(this, PrintSetModiActivity.class);
		// The position is passed along so the modify screen can send it back in its broadcast,
		// which identifies the row to update or delete.
		in.putExtra("position", position);
		in.putExtra("warehouse", warehouse);
		in.putExtra("nousedfilter", nousedfilter);
		startActivity(in);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_delete://清空查询内容并重新加载
			// Setting empty text fires the text watcher, which zeroes the counters and hides this
			// delete button.
			et_quick_search.setText("");
			mode=1;
			page=1;
			if(adapter!=null){
				listShop.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_find://快速查询功能
			page=1;	
			// Mode 3 sends the current search box text as findbox, even when it is empty.
			mode=3;
			if(adapter!=null){
				listShop.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.im_shop_back:		
			onBackPressed();
			break;
		case R.id.img_filter1:
			Intent intent1=new Intent(this, PrintSetFilterActivity.class);
			// The chosen criteria come back through onActivityResult.
			startActivityForResult(intent1, 0);
			break;
		case R.id.img_add1:
			Intent intent2 = new Intent(this,PrintSetAddActivity.class);
			// A new entry arrives later through the "action.shopadd.save" broadcast rather than a
			// result.
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
		if(totalItemCount==lastVisibleItem && scrollState==SCROLL_STATE_IDLE){
			if(isLoading){
				//正在加载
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
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	public void showNumber(){
		tv_showRecord.setText(""+showNumber);
		tv_totalRecord.setText(""+total);
	}
	
	/**
	 * Called from doInBackground, so the dialog is created on the UI thread; keeping it in the
	 * field lets onPostExecute dismiss it.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog=LoadingDialog.getLoadingDialog(PrintSetActivity.this);
				dialog.show();
			}
		});
	}

	class MyTask extends AsyncTask<String, List<String>, ArrayList<WareHouse>>{
		private ArrayList<WareHouse> rows;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading=true;
			// Copies the rows already loaded, so each page is appended to them and the task
			// returns the complete list, not only the new page.
			rows=new ArrayList<WareHouse>(listShop);
		}
		@Override
		protected void onPostExecute(ArrayList<WareHouse> result) {
			super.onPostExecute(result); 
			//销毁进度条
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog=null;
			}
			// On null with no rows held, the empty list is shown again and both counters read 0.
			if(result==null){
				if(list.isEmpty()){
				adapter=new PrintSetAdapter(PrintSetActivity.this,list);
				lv_store.setAdapter(adapter);
				showNumber=0;
				total=0;
				showNumber();
				}
				// The footer and flag are reset on every failure, even when rows are already
				// shown, so a later scroll can retry.
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				isLoading=false;
			}else{
				//去除编号重复的条目
				for (int i = 0; i < result.size(); i++) {
					// Scans backward from the end and removes later duplicates of entry i, so the
					// first occurrence stays and removals never shift indices not yet checked.
					// Example: ids A,B,A,C,B become A,B,C,B after i=0 and A,B,C after i=1.
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getHouseid().equals((result.get(j).getHouseid()))) {
							result.remove(j);
						}
					}
				}
				list=result;
				listShop=result;
				showNumber=result.size();
				// The first success creates the adapter; later ones hand it the full list through
				// onDateChange.
				if(adapter==null){
					adapter=new PrintSetAdapter(PrintSetActivity.this,result);
					lv_store.setAdapter(adapter);
				}else{
					adapter.onDateChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				isLoading=false;
				showNumber();
			}
		}
		@Override
		protected ArrayList<WareHouse> doInBackground(String... params) {
			showProgressBar();
			try {
				//---------------向服务器发送请求  获取数据---------------------------
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows",Constants.ROWS);
				// Rows are requested sorted by prtid ascending, Constants.ROWS per page, with
				// noused 0 unless the filter mode overrides it.
				jsonObject.put("sort", "prtid");
				jsonObject.put("order","asc");
				jsonObject.put("noused", 0);//默认过滤为0
				jsonObject.put("fieldlist", "prtid,prtname,ipstr,port");
				if(mode==2){
					jsonObject.put("noused", nousedfilter);
					// findbox is sent only when the filter supplied a non-empty name.
					if(!TextUtils.isEmpty(housename)){
						jsonObject.put("findbox", housename);
					}
				}else if(mode==3){//快速查询
					String findbox =et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				String result = HttpUtils.doPost("printsetlist", jsonObject, 0);
				//----------------得到服务器传入的结果，判断是否正确，并且读取数据------------------=
				JSONObject json=new JSONObject(result);
				// Checks for "syserror" anywhere in the serialized response; if found, it shows
				// that message and returns null, so nothing is appended.
				if(json.toString().contains("syserror")){
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(PrintSetActivity.this, "", "", syserror);
						}
					});
					return null;
				}
				total=json.getInt("total");
				// If total is below 1, the code falls through to return null and the page does not
				// advance.
				if(total>=1){//防止出现界面没有数据
					page++;
					JSONArray jsonArray=json.getJSONArray("rows");
					for (int i=0;i<jsonArray.length();i++) {
						JSONObject obj=jsonArray.getJSONObject(i);
						// The server returns upper-case keys; a missing key throws and ends in the
						// network-error toast.
						String prtid=obj.getString("PRTID");
						String prtname=obj.getString("PRTNAME");

							WareHouse warehouse=new WareHouse();
							warehouse.setHouseid(prtid);
							warehouse.setHousename(prtname);
							rows.add(warehouse);
					}
					return rows;
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}
	}

	class MyBroadcaseReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("action.shopadd.save")){
				WareHouse warehouse=(WareHouse) intent.getSerializableExtra("warehouse");
				// With no adapter yet, the list starts with this item and both counters are set to
				// 1; otherwise the count returned by addItem becomes the shown count.
				if(adapter==null){
					list.add(warehouse);
					adapter=new PrintSetAdapter(PrintSetActivity.this, list);
					lv_store.setAdapter(adapter);
					total=1;
					showNumber=1;
					showNumber();
				}
				else{
					showNumber=adapter.addItem(warehouse);
					total=total+1;
					showNumber();
				}
			}else if(action.equals("action.shopmodi.delete")){
				// Steps the page back by one without going below 1. Example: page 3 becomes 2, and
				// page 1 stays 1.
				if(page-1==0){
					page=1;
				}else{
					page=page-1;
				}
				int position=intent.getIntExtra("position", -1);
				showNumber=adapter.delete(position);
				total=total-1;
				showNumber();
			}else if(action.equals("action.shopmodi.save")){
				WareHouse warehouse=(WareHouse) intent.getSerializableExtra("warehouse");
				int position=intent.getIntExtra("position", -1);
				String newnoused=warehouse.getNoused();
				String oldnoused=intent.getStringExtra("oldnoused");
				// This local value comes from the broadcast and hides the field; it is the filter
				// value the modify screen was given.
				String nousedfilter=intent.getStringExtra("nousedfilter");
				// Under filter "0", a row switched from 0 to 1 leaves the list and one still at 0
				// is updated in place; "1" mirrors this, and "2" always updates in place. Any
				// other combination changes nothing.
				if(nousedfilter.equals("0")){
					if (oldnoused.equals("0") && newnoused.equals("1")) {
						showNumber= adapter.delete(position);
						total = total - 1;
						showNumber();
					}
					if (oldnoused.equals("0") && newnoused.equals("0")) {
						showNumber = adapter.upDate(position, warehouse);
					}
				}
				else if(nousedfilter.equals("1")){
					if(oldnoused.equals("1") && newnoused.equals("0")){
						showNumber= adapter.delete(position);
						total=total-1;
						showNumber();
					}
					if(oldnoused.equals("1") && newnoused.equals("1")){
						showNumber= adapter.upDate(position, warehouse);
						showNumber();
					}
				}
				else if(nousedfilter.equals("2")){
					showNumber= adapter.upDate(position, warehouse);
					showNumber();
				}  
			}
		}
	}
}
