/*
 * Shows a searchable, paged list of warehouses (id and name) fetched from the "warehouselistx"
 * service, and returns the tapped one to the calling screen. onCreate wires the views and
 * listeners, then starts MyTask for page 1. Scrolling to the bottom runs further MyTask fetches
 * until the loaded count reaches the server total. The find and clear buttons reset paging and
 * switch between filtered and unfiltered requests. The fields page, tag, total, isLoading and
 * list/list2 are shared between the UI callbacks and the background task.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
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

public class HouseHelpExtraActivity extends BaseActivity {
	private ListView lv_shopHelp;
	private ImageButton imgBtn_back, imgBtn_clear, imgBtn_find, imgBtn_add;
	private EditText et_search;
	private TextView tv_title,tv_showRecord,tv_totalRecord;
	private ShopHelpAdapter adapter;
	private Dialog dialog;
	private ArrayList<WareHouse> list = new ArrayList<WareHouse>();
	private View footer;
	private LayoutInflater inflater;
	/**
	 * Set in onScroll and read in onScrollStateChanged to detect when the list has reached its
	 * bottom.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Set while a fetch runs so that a second bottom-of-list scroll does not start an overlapping
	 * page request.
	 */
	private boolean isLoading;
	/**
	 * total holds the server's "result" count of all matching rows, and listSize holds the number
	 * of rows loaded so far.
	 */
	private int total,listSize;
	/**
	 * page is the next page to request and only grows after a successful fetch. A tag of 1 means
	 * an unfiltered listing and 2 means a listing filtered by the search text.
	 */
	private int page = 1,shopflag;
	private int tag = 1;
	private String accid="1008",accname,key,epid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_help);
		initView();
		setListener();
		new MyTask().execute();
		
	}
	private void initView() {
		Intent intent = getIntent();
		accid = intent.getStringExtra("accid");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_help);
		imgBtn_clear = (ImageButton) findViewById(R.id.img_common_delete);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add_help);
		et_search = (EditText) findViewById(R.id.et_quick_search);
		tv_title = (TextView) findViewById(R.id.tv_common_title_help);
		lv_shopHelp = (ListView) findViewById(R.id.lv_shop_help);
		tv_title.setText("店铺帮助");
		
		imgBtn_add.setVisibility(View.GONE);
		
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		
		inflater = LayoutInflater.from(HouseHelpExtraActivity.this);
		// The footer is inflated once and attached as the last list row. Its load_layout is made
		// visible only while a page load is running.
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
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.img_common_back_help:
			onBackPressed();
			break;
		case R.id.img_common_add_help:
			Intent intent = new Intent();
			intent.setClass(HouseHelpExtraActivity.this, ShopAddActivity.class);
			intent.putExtra("accid", accid);
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_delete:
			// A refetch happens only when a search was active (tag 2). It goes back to page 1 of
			// the unfiltered list.
			et_search.setText("");
			if (tag == 2) {
				page = 1;
				tag = 1;
				if (adapter != null) {
					adapter.clear();
				}
				new MyTask().execute();
			}
			break;
		case R.id.img_common_find:
			// A search restarts at page 1 with tag 2, so doInBackground adds the housename filter
			// to the request.
			page = 1;
			tag = 2;
			if (adapter != null) {
				adapter.clear();
			}
			new MyTask().execute();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// addFooterView(View) registers the footer with null data, so tapping the footer row
		// yields null here and is ignored.
		WareHouse store = (WareHouse) lv_shopHelp.getItemAtPosition(position);
		if (store == null) {
			return;
		}
		Intent it = new Intent();
		// The caller receives the chosen warehouse under "store" with result code 4.
		it.putExtra("store", store);
		setResult(4,it);
		finish();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		
		String str = s.toString();
		if (str.length() != 0) {
			imgBtn_clear.setVisibility(View.VISIBLE);
		} else
			imgBtn_clear.setVisibility(View.GONE);
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// This is one past the last visible index. With first 15, visible 6 and total 21 (footer
		// included), 21 == 21 means the footer row is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);

		// The next page loads only once scrolling stops with the bottom row showing.
		if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
			if (isLoading == false) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	
	private void onLoad() {
		// When the rows loaded so far equal the server total (for example 25 of 25), no request is
		// sent and a toast reports that everything is loaded.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else  
			new MyTask().execute();	
	}
	/**
	 * This list lives outside the task and takes each result, with each page appended to a copy
	 * of it. The list returned to onPostExecute therefore holds every row loaded so far, not just
	 * the newest page.
	 */
	ArrayList<WareHouse> list2 = new ArrayList<WareHouse>();
	class MyTask extends AsyncTask<String, Void, ArrayList<WareHouse>> {
		private ArrayList<WareHouse> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The new page is appended to a copy, so the list the adapter currently holds is not
			// changed from the background thread.
			rows = new ArrayList<WareHouse>(list2);
		}

		@Override
		protected void onPostExecute(final ArrayList<WareHouse> result) {
			super.onPostExecute(result);
			// This dismisses the dialog opened by showProgressBar. Clearing the field makes the
			// next fetch build a fresh dialog.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// A null result comes from a server error, an exception or a zero total. In those
			// cases only the loading flag and footer are reset below.
			if(result != null){
				// list and list2 now refer to the same accumulated list, so the next task's copy
				// starts from every row loaded so far.
				list = result;
				list2 = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new ShopHelpAdapter(HouseHelpExtraActivity.this, result);
					lv_shopHelp.setAdapter(adapter);
					tv_showRecord.setText(""+listSize);
					tv_totalRecord.setText(""+total);
					isLoading = false;

				} else {
					// Later loads hand the whole accumulated list to the existing adapter instead
					// of creating a new adapter.
					adapter.onDateChange(result);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					tv_showRecord.setText(""+listSize);
					tv_totalRecord.setText(""+total);
				}
			}
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);

		}

		@Override
		protected ArrayList<WareHouse> doInBackground(String... params) {

            // showProgressBar posts to the UI thread, because doInBackground runs off it.
            showProgressBar();

		 try {
			JSONObject jsonObject = new JSONObject();
			// The request carries the page number, the page size from Constants.ROWS, ascending
			// order by houseid, and a request for just the id and name fields.
			jsonObject.put("flyang", "20150107");
			jsonObject.put("page", page);
			jsonObject.put("rows", Constants.ROWS);
			jsonObject.put("sort", "houseid");
			jsonObject.put("order", "asc");
			jsonObject.put("fieldlist", "houseid,housename");
			
			if (tag == 2) {
			// The search text is trimmed and all spaces are removed, so " A 1 " is sent as "A1".
			String housename = et_search.getText().toString().trim().replace(" ", "");
			jsonObject.put("housename", housename);
			}
			String str = HttpUtils.doPost("warehouselistx",jsonObject, 0);
			JSONObject json = new JSONObject(str);
			// A "syserror" key means the server rejected the call. Its message is shown in a
			// prompt dialog on the UI thread and no rows are returned.
			if(json.has("syserror")){				
				final String syserror = json.getString("syserror");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ShowDialog.showPromptDialog(HouseHelpExtraActivity.this, accid, accname, syserror);
					}
				});
				return null;
			}
			JSONArray array = null;
			JSONObject obj = null;
			// "result" is the total match count and "rows" is just this page. A total below 1
			// falls through to the final return null.
			total = json.getInt("result");		
			array = json.getJSONArray("rows");
		    if (total >= 1) {
					for (int i = 0; i < array.length(); i++) {
						obj = array.getJSONObject(i);
						String houseid = obj.getString("HOUSEID");
						String housename = obj.getString("HOUSENAME");


						WareHouse store = new WareHouse();
						store.setHouseid(houseid);
						store.setHousename(housename);
						rows.add(store);
					}
						// page advances only after rows were parsed, so a failed attempt asks for
						// the same page again.
						page++;
							return (rows);
				}
		    }catch(Exception e){
		    	e.printStackTrace();
		    	runOnUiThread(new Runnable() {
		    		
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();						
					}
				});
		    	return null;
			}	
		 return null;
		}
	}

public void showProgressBar() {
    runOnUiThread(new Runnable() {

        @Override
        public void run() {
            // This reuses the dialog while it is still referenced and otherwise builds a new
            // loading dialog.
            if (dialog != null) {
                dialog.show();
            } else {
                dialog = LoadingDialog.getLoadingDialog(HouseHelpExtraActivity.this);
                dialog.show();
            }
        }
    });
}
/**
 * Handles "action.shopadd.save" by adding the new warehouse. With no adapter yet, it builds one
 * around list holding that single item and shows 1 of 1. Otherwise adapter.addItem returns the new
 * row count and total is raised by one.
 */
BroadcastReceiver MReceiver = new BroadcastReceiver() {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("action.shopadd.save")) {
			WareHouse WareHouse = (WareHouse) intent.getSerializableExtra("warehouse");
			if (adapter == null) {
				list.add(WareHouse);
				adapter = new ShopHelpAdapter(HouseHelpExtraActivity.this, list);
				lv_shopHelp.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				tv_showRecord.setText("1");
				tv_totalRecord.setText("1");
			} else {
				listSize = adapter.addItem(WareHouse);
				++total;
				tv_showRecord.setText(""+listSize);
				tv_totalRecord.setText(""+total);
				
			}

		}
	}
};
	/**
	 * Subscribes MReceiver to the same action string that onReceive checks.
	 */
	private void RegisterBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.shopadd.save");
		registerReceiver(MReceiver, filter);
	}

}
