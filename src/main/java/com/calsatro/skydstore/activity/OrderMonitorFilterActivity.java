/*
 * Shows a pageable, searchable list of customers with check boxes and hands the ids of the checked
 * ones back to the caller. MyTask posts the page number, page size and optional search text to the
 * customerlisthelp service on a background thread. Its onPostExecute appends each returned page to
 * list2, which the adapter holds by reference, so clearing the adapter also empties list2. Letting
 * the list come to rest at the footer loads the next page until list2 holds total rows. Pressing
 * back packs the checked ids into a result with code 31.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderMonitorFilterActivity extends BaseActivity {
	/**
	 *@type boolean
	 *@decription 是否正在加载数据
	 */
	private boolean isLoading;
	/**
	 * @description 底部View
	 */
	private View footer;
	/**
	 * @description  布局填充器
	 */
	private LayoutInflater inFlater;
	private EditText searchTxt;
	private TextView title;
	private String accid;
	private ListView customerList;
	private TextView showRecord;
	private TextView totalRecord;
	private OrderMonitorFilterAdapter adapter;
	private Customer customer;
	private String custid ;
	private String custname ;
	private String epid;
	private ImageButton searchBtn;
	private ImageButton backBtn;
	private ImageButton clearBtn;
	private ImageButton addBtn;
	private ArrayList<Customer> list = new ArrayList<Customer>();
	private Dialog dialog;
	/**
	 * Row count the server reports for the current query; onLoad stops paging once list2 reaches
	 * it.
	 */
	private int total ;
	private int listSize;
	private Intent intent;
	private String key;
	private boolean isVisible;
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Next page to request: it starts at 1, search and clear set it back to 1, and it advances
	 * only after a page with rows arrives.
	 */
	private int page = 1;
	/**
	 * 1 asks for the full list; 2 also sends the search text as findbox.
	 */
	private int tag = 1;
	/**
	 * Every customer loaded so far for the current query. The adapter is given this same list, so
	 * adapter.clear() empties it too.
	 */
	ArrayList<Customer> list2 = new ArrayList<Customer>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_monitor_filter);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		new MyTask().execute();
		

	}

	
	private void initView() {
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		isVisible = getIntent().getBooleanExtra("isVisible", false);
		title = (TextView) findViewById(R.id.tv_common_title_help);
		title.setText("筛选条件");
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
		searchBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
		customerList = (ListView) findViewById(R.id.helpLV);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		inFlater = LayoutInflater.from(getApplicationContext());// 为视图填充
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		customerList.addFooterView(footer);
		if(isVisible){
			addBtn.setVisibility(View.VISIBLE);
		}else{
			addBtn.setVisibility(View.GONE);
		}
		searchBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		searchTxt.addTextChangedListener(this);
		customerList.setOnItemClickListener(this);
		customerList.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			OrderMonitorFilterActivity.this.onBackPressed();
		}else if(v.getId() == searchBtn.getId()){
			// Search restarts from the first page, and the adapter is cleared first so the
			// filtered rows do not pile up after the old ones.
			page = 1;
			tag=2;
			if (adapter != null) {
				adapter.clear();
			}
			new MyTask().execute();
		}else if(v.getId() == clearBtn.getId()){
			// The full list is reloaded only when a search is active; with tag 1 the button just
			// empties the box.
			if(tag==2){
				page = 1;
				tag=1;
				if (adapter != null) {
					adapter.clear();
				}
				 new MyTask().execute();
			}
			searchTxt.setText("");
		}
	}
	@Override
	public void onBackPressed() {
		// Each checked customer id gets a leading ^ and a final ^ closes the string, so checked
		// ids A and B give ^A^B^. With nothing checked, no result is set.
		if(adapter != null){
			List<Customer> lists = adapter.getData();
			StringBuilder sb = new StringBuilder();
			for(int i =0;i<lists.size();i++){
				Customer c = lists.get(i);
				if(c.getTag()==1){
					sb.append("^"+c.getCustid());
				}
			}
			if(sb.length()!=0){
				Intent it = new Intent();
				it.putExtra("customer", sb.toString()+"^");
				setResult(31, it);
			}
		}
		super.onBackPressed();
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when the list comes to rest with its last row in view. The count includes the
		// footer, so 20 rows plus footer give totalItemCount 21, reached when first visible 15
		// plus 6 visible rows equals 21. isLoading stops a second request from starting while one
		// runs.
		if (totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if(isLoading){
			}else{
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Records the scroll position that onScrollStateChanged compares to decide whether the
		// bottom is reached.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with code 31 from a screen started here is passed unchanged to this screen's
		// caller, and this screen closes.
		switch (resultCode) {
		case 31:
			setResult(31,data);
			finish();
			break;

		default:
			break;
		}
	}


	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		if(str.length()>0){
			clearBtn.setVisibility(View.VISIBLE);
		}else{
			clearBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row has no check box, so taps on it return here. List positions match adapter
		// indexes because no header view is added.
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.colorCheck_ch_i);
		if (checkbox == null) {
			return;
		}
		customer = (Customer) customerList.getItemAtPosition(position);
		checkbox.toggle();
		if(checkbox.isChecked()){
			adapter.updateTag(position, 1);
		}else{
			adapter.updateTag(position, 0);
		}
	}

	/**
	 * @description 加载下一页，全部加载完则提示
	 */
	private void onLoad() {
		// Once every row counted in total is loaded, the footer is hidden and a toast is shown
		// instead of a new request.
		if (list2.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	class MyTask extends AsyncTask<String, List<String>, ArrayList<Customer>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		/**
		 * @description 显示数据在listview，分情况
		 */
		@Override
		protected void onPostExecute(ArrayList<Customer> result) {
			super.onPostExecute(result);
			// Closes the dialog opened by showProgressBar whatever the result was.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// A null result (server error, no rows or an exception) leaves the list and both
			// counters unchanged.
			if(result!=null){
				list2.addAll(result);
				listSize=list2.size();
				if (adapter == null) {
					adapter = new OrderMonitorFilterAdapter(
							OrderMonitorFilterActivity.this, list2);
					customerList.setAdapter(adapter);
				} else {
					// list2 already holds the new rows, so this only redraws with the same list.
					adapter.onDateChange(list2);
				}
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
			}
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
		}

		/**
		 * @description 获得里面的返回数据
		 */
		@Override
		protected ArrayList<Customer> doInBackground(String... params) {
			// showProgressBar posts the dialog to the UI thread, because this method runs in the
			// background.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page",page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "custid");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "custid,custname,discount,pricetype");
				if(tag == 2){
					// Every space is removed, so " ab c " is sent as abc.
					String findbox=searchTxt.getText().toString().trim().replace(" ", "");
					jsonObject.put("findbox",findbox);
				}
					String response = HttpUtils
							.doPost("customerlisthelp", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// A syserror field means the server rejected the request. Its message is shown
					// in a dialog and nothing is added.
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(
										OrderMonitorFilterActivity.this, "", "",
										syserror);
							}
						});
						return null;
					} else {
						total = json.getInt("total");
						JSONArray array = json.getJSONArray("rows");
						// With total below 1 nothing matched, so null is returned and page does
						// not advance.
						if(total<1){
							return null;
						}else{
							ArrayList<Customer> rows = new ArrayList<Customer>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								custname = obj.getString("CUSTNAME");
								custid = obj.getString("CUSTID");
								String discount = obj.getString("DISCOUNT");
								String pricetype = obj.getString("PRICETYPE");
								customer = new Customer(custid,custname);
								customer.setDiscount(discount);
								customer.setPricetype(pricetype);
								rows.add(customer);
							}
							page++;
							// Only this page's rows are returned; they are appended to list2 on
							// the UI thread, so the adapter always shows every page loaded so
							// far.
							return rows;
						}
						
					}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while building, sending or parsing the request ends here and is
				// reported as a network problem.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				
				return null;
			}
		}
	}
	/**
	 * @description 显示进度条
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(OrderMonitorFilterActivity.this);
				dialog.show();
			}
		});
	}
	

	/**
	 * Shows each customer's name with a check box driven by the customer's tag: 1 is checked and 0
	 * is unchecked.
	 */
	public class OrderMonitorFilterAdapter extends BaseAdapter {
		private List<Customer> list;
		private LayoutInflater inflater;

		public OrderMonitorFilterAdapter(Context context, List<Customer> list) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);// 为视图填充器赋值
		}
		public void clear(){
			list.clear();
			notifyDataSetChanged();
		}
		public void onDateChange(List<Customer> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}
		/**
		 * Stores the tag in the customer object itself, so the checked state survives redraws and
		 * is what onBackPressed reads.
		 */
		public void updateTag(int pos,int tag){
			Customer customer = list.get(pos);
			customer.setTag(tag);
			list.set(pos, customer);
			this.notifyDataSetChanged();
		}
		public List<Customer> getData(){
			return list;
		}


		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View contentView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// 每次都重新填充行视图，不复用 contentView
			if (true) {
				viewHolder = new ViewHolder();
				contentView = inflater.inflate(
						R.layout.activity_ordermonitor_filter_item, null);// 找到布局文件

				viewHolder.nameView = (TextView) contentView
						.findViewById(R.id.colorNametv_ch_i);
				viewHolder.choiceBox = (CheckBox) contentView
						.findViewById(R.id.colorCheck_ch_i);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}

			Customer color = list.get(index);
			viewHolder.nameView.setText(color.getCustname());
			// Any tag other than 0 or 1 leaves the box in the layout's default state.
			if(color.getTag()==1){
				viewHolder.choiceBox.setChecked(true);
			}
			else if(color.getTag()==0){
				viewHolder.choiceBox.setChecked(false);
			}
			return contentView;
		}

		class ViewHolder {
			CheckBox choiceBox;
			TextView nameView;
		}

	}
	
}
