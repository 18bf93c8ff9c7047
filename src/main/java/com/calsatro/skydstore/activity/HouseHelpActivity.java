/*
 * Lets the user pick a shop (WareHouse) from a paged server list and hands the chosen one back to
 * the calling screen as an activity result. onCreate registers the broadcast receiver, binds views
 * and listeners, then starts the first MyTask. Each MyTask posts the page number, query fields and
 * search text to "warehousehelplist", parses the rows into WareHouse objects and, on the UI
 * thread, pushes the combined list into the adapter with the shown and total counts. Further tasks
 * start from an idle scroll to the footer, the find button and the clear button, all coordinated
 * through the shared page, tag and isLoading fields. Shops saved in ShopAddActivity arrive by the
 * "action.shopadd.save" broadcast and are added to the list without a reload.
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
import com.calsatro.skydstore.adapter.ShopHelpAdapter;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseHelpActivity  extends BaseActivity {
	private String accid;
	private String accname;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_clear;
	private ImageButton imgBtn_find;
	private EditText  et_search;
	private ListView   lv_shopHelp;
	private ShopHelpAdapter adapter;
	private View footer;
	private LayoutInflater inflater;
	/**
	 * total is the row count reported by the server for the current query; listSize is how many
	 * rows are currently held and shown.
	 */
	private  int  total,listSize;;
	private boolean isLoading; 
	private int shopflag;
	private ImageButton addBtn;
	private String epid;
	private ArrayList<WareHouse> list = new ArrayList<WareHouse>();

	/**
	 * Next page to request, starting at 1; it only advances after a page that returned rows.
	 */
	private  int page = 1;
	/**
	 * Query mode: 1 lists every shop, 2 filters by the text in et_search.
	 */
	private  int tag = 1;
	
	private  int qxfs;
	
    private  TextView tv_showRecord,tv_totalRecord;
    private TextView tv_title;
	private Dialog dialog;
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Rows loaded so far; each new task copies this list and appends its page to the copy.
	 */
	ArrayList<WareHouse> list2 = new ArrayList<WareHouse>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_help);
		this.RegisterBroadcast();
		initView();
		setListener();
		new MyTask().execute();
	}
	private void initView() {
		 accname = MainActivity.accname;
		 epid    = MainActivity.epid;
		 accid = MainActivity.accid;
		//判断是否是调价单  1（ 进价单及其他），2(调价单)
		Intent it = getIntent();
		// shopflag decides the result code sent back and whether "cxdr" goes into the request.
		shopflag = it.getIntExtra("shopflag",1);
		qxfs = it.getIntExtra("qxfs",1);
		boolean isVisible = it.getBooleanExtra("isVisible", true);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_help);
		imgBtn_clear = (ImageButton) findViewById(R.id.img_common_delete);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		addBtn=(ImageButton) findViewById(R.id.img_common_add_help);
		et_search = (EditText) findViewById(R.id.et_quick_search);
		tv_title = (TextView) findViewById(R.id.tv_common_title_help);
		lv_shopHelp = (ListView) findViewById(R.id.lv_shop_help);
		tv_title.setText("选择店铺");
		
		addBtn.setVisibility(isVisible?View.VISIBLE:View.GONE);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord  = (TextView) findViewById(R.id.tv_common_totalRecord);
		inflater = LayoutInflater.from(this);
		// The footer starts with its loading layout hidden. Because it is a list footer it counts
		// in totalItemCount, which the bottom-of-list check in onScrollStateChanged relies on.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_shopHelp.addFooterView(footer);
	}
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_clear.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		et_search.addTextChangedListener(this);
		lv_shopHelp.setOnItemClickListener(this);
		lv_shopHelp.setOnScrollListener(this);
		addBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.img_common_back_help:
			//返回按钮
			onBackPressed();
			break;
		case R.id.img_common_add_help:
			Intent intent=new Intent();
			intent.setClass(HouseHelpActivity.this, ShopAddActivity.class);
			intent.putExtra("accid", accid);
			startActivityForResult(intent, 1);
			break;
        case R.id.img_common_find:
        	//查询按钮
			page = 1;
		    tag = 2;
        	if(adapter != null){
				this.adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_delete:
	         et_search.setText("");
	         // The list is reloaded only when a search was active; in browse mode clearing just
	         // empties the box.
	         if(tag == 2){
		         page = 1;
		         tag = 1;
		         if(adapter != null){
		        	 this.adapter.clear();
		         }
		         new MyTask().execute();
	         }
			break;
		default :
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		//Listview子项点击事件
		WareHouse store = (WareHouse) lv_shopHelp.getItemAtPosition(position);
		// A row with no data, such as the footer added without data, gives null and is ignored.
		if (store == null) {
			return;
		}
		Intent it = new Intent();
		// Both branches put the shop under "store"; the caller tells them apart by result code 4
		// (shopflag 1) or 8 (any other value).
		if(shopflag == 1){
			it.putExtra("store", store);
			setResult(4,it);
		}else{
			it.putExtra("store", store);
			setResult(8,it);
		}
		finish();
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		String str = s.toString();
		// The clear button is only visible while the search box holds text.
		if(str.length() != 0){
			imgBtn_clear.setVisibility(View.VISIBLE);
		}else {
			imgBtn_clear.setVisibility(View.GONE);
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// With firstVisibleItem 10 and visibleItemCount 5 this gives 15; if totalItemCount is also
		// 15, the last row, the footer, is on screen.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// The next page is fetched only when the list has stopped at the bottom and no task is
		// already running.
		if(lastVisibleItem == totalItemCount  && scrollState== AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			if(!isLoading){
				isLoading = true;
				//ProgressBar 显示出来
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}
	private void onLoad() {
		// Paging stops once the held rows equal the server total; for instance, with 20 rows per
		// page and a total of 45, a fourth request is never made after 45 rows.
		if (list.size() == total ) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
			Toast.LENGTH_SHORT).show();
			} else {
				new MyTask().execute();
		}
	}
	/**
	 * This method is called from doInBackground, so the dialog work is posted to the UI thread. It
	 * reuses an existing dialog and creates one only when none is held.
	 */
	public void showProgressBar(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(dialog != null){
		    		if (!dialog.isShowing()){
		    			dialog.show();
			    	}
		        }else{
		        	dialog = LoadingDialog.getLoadingDialog(HouseHelpActivity.this);
		        	dialog.show();
		        }
			}
		});
	 }
	/* *********************** 内部类线程（访问网络数据） **************************/ 
	class MyTask extends AsyncTask<String, Void, ArrayList<WareHouse>>{
		private ArrayList<WareHouse> rows;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is taken on the UI thread before the background work starts, so the new
			// page is added to a separate list rather than to list2 itself.
			rows = new ArrayList<WareHouse>(list2);
		}

		// 更新UI线程
		@Override
		protected void onPostExecute(ArrayList<WareHouse> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// A null result (server error, zero rows or exception) leaves the list and adapter
			// unchanged and only hides the loading indicators.
			if (result != null) {
				// list2 and list now refer to the same result list, which the next task will copy
				// again.
				list2 = result;
				list = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new ShopHelpAdapter(HouseHelpActivity.this, result);
					lv_shopHelp.setAdapter(adapter);
					tv_showRecord.setText(listSize + "");
		    		tv_totalRecord.setText(total + "");
                    isLoading = false;
				} else {
					adapter.onDateChange(result);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
					tv_showRecord.setText(listSize + "");
		    		tv_totalRecord.setText(total + "");
				}
			}
		}

		// 执行访问网络逻辑
		@Override
		protected ArrayList<WareHouse> doInBackground(String... params) {
			// Runs on the worker thread; the dialog itself is shown through runOnUiThread inside
			// showProgressBar.
			showProgressBar();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang",  "20150107");
				jsonObject.put("page",  page);
				jsonObject.put("rows",  Constants.ROWS);
				jsonObject.put("sort",  "houseid");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist","houseid,housename,pricetype1,twobarimage");
				jsonObject.put("qxfs", qxfs);
				// For shopflag 2, "cxdr" is sent as 1 in both modes; other flags only add the name
				// filter when in search mode.
				if(shopflag == 2){
					// 如果是调价单 查询条件
					if(tag == 1){
						jsonObject.put("cxdr", 1);
					}else if(tag == 2){
						// Every space is removed, not just the ends, so " a b " is sent as "ab".
						String housename = et_search.getText().toString().trim().replace(" ", "");
						jsonObject.put("housename", housename);
						jsonObject.put("cxdr", 1);
					}
				}else{
					if(tag == 2){
						String housename = et_search.getText().toString().trim().replace(" ", "");
						jsonObject.put("housename", housename);
					}
				}
				
				String str = HttpUtils.doPost("warehousehelplist",
						jsonObject, 0);
                JSONObject jsonObject2 = new JSONObject(str);

				// A "syserror" reply is shown in a prompt dialog on the UI thread, and the null
				// return keeps the rows already loaded.
				if (jsonObject2.has("syserror")) {
					final String syserror = jsonObject2.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									HouseHelpActivity.this, accid, accname,
									syserror);
						}
					});
					return null;
				}else{
					// total is stored before the rows are read; a total below 1 returns null, so
					// page is not advanced.
					total = jsonObject2.getInt("total");
					JSONArray jsonArray = jsonObject2.getJSONArray("rows");
					if (total >= 1) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = jsonArray.getJSONObject(i);
							String houseid = jo.getString("HOUSEID");
							String housename = jo.getString("HOUSENAME");
							String pricetype1 = jo.getString("PRICETYPE1");
							String twobarimage = jo.getString("TWOBARIMAGE");
							WareHouse store = new WareHouse();
							store.setHouseid(houseid);
							store.setHousename(housename);   
							store.setPricetype1(pricetype1);
							store.setTwobarimage(twobarimage);
							// Rows are appended to a copy of list2, which persists across tasks, so
							// each result holds every page loaded so far.
							rows.add(store);
						}
						// 下次请求下一页
						page++;
						return rows;
					} else {
						return null;
					}
				}							
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}
		}
	}
	
    BroadcastReceiver MReceiver =new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// ShopAddActivity's save broadcast carries the new shop under "warehouse".
			if(intent.getAction().equals("action.shopadd.save")){
				WareHouse ws = (WareHouse)intent.getSerializableExtra("warehouse");
				// With no adapter yet, no page has loaded, so the new shop is the only row and
				// both counters are set to 1.
				if(adapter == null){
					list.add(ws);
					adapter = new ShopHelpAdapter(HouseHelpActivity.this, list);
					lv_shopHelp.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					tv_showRecord.setText("1");
		    		tv_totalRecord.setText("1");
				}else{
				   // addItem returns the adapter's new size, which becomes the shown count; the
				   // server total is raised by one to match.
				   listSize =adapter.addItem(ws);
				   total = total + 1;
				   tv_showRecord.setText(listSize + "");
		    	   tv_totalRecord.setText(total + "");
				}
			}
		}
    };
    
    private void RegisterBroadcast(){
		IntentFilter filter = new IntentFilter();  
		filter.addAction("action.shopadd.save");
		// On Android 13 and later a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(MReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(MReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(MReceiver);
	}
}
