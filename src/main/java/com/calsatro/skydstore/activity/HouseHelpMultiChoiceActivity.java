/*
 * Shows a searchable, paged list of warehouses with a checkbox on each row, and hands the ticked
 * ones back to the caller. MyTask posts a page request to "warehousehelplist" and appends the rows
 * to list2, which the adapter holds by reference. The search and clear buttons reset page and tag
 * and restart from page one; scrolling to the bottom fetches the next page through onLoad. Ids
 * passed in "houseidlist" start out ticked. Pressing back returns the ticked ids and names with
 * result code 36.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseHelpMultiChoiceActivity extends BaseActivity {
	private TextView title,showRecord,totalRecord;
	private LayoutInflater inFlater;
	private View footer;
	private ImageButton backBtn,searchBtn,addBtn,clearBtn;
	private EditText et_search;
	private ListView customerList;
	private MultiChoiceAdapter adapter;
	private Dialog dialog;
	/**
	 * One-based number of the next page to request; doInBackground advances it only after a page
	 * is parsed.
	 */
	private int page = 1;
	/**
	 * Request mode: 1 lists every warehouse, 2 adds the search box text as "findbox".
	 */
	private int tag = 1;
	private String key,accid,epid;
	private int listSize;
	private int total;
	/**
	 * Ids to pre-tick, split on "^" from the incoming extra; it stays null when the extra is
	 * empty.
	 */
	private String[] choiceData;
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Blocks a second scroll-triggered load while one is pending; it is set before a task runs and
	 * cleared in onPostExecute.
	 */
	private boolean isLoading;
	private boolean isVisible;
	/**
	 * Every row fetched so far; the adapter wraps this same list, so adapter.clear() empties it
	 * too.
	 */
	ArrayList<WareHouse> list2=new ArrayList<WareHouse>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
		new MyTask().execute();
	}
	private void initView() {
		accid=MainActivity.accid;
		epid=MainActivity.epid;
		Intent intent=getIntent();
		isVisible=intent.getBooleanExtra("isVisible", false);
		String houseidlist=intent.getStringExtra("houseidlist");
		if (!TextUtils.isEmpty(houseidlist)) {
			// The "^"-joined form matches what onBackPressed returns, e.g. "^A1^B2^" yields ids A1
			// and B2.
			choiceData=houseidlist.split("\\^");
		}
		title=(TextView) findViewById(R.id.tv_common_title_help);
		title.setText("选择店铺");
		et_search=(EditText) findViewById(R.id.et_quick_search);
		backBtn=(ImageButton) findViewById(R.id.img_common_back_help);
		searchBtn=(ImageButton) findViewById(R.id.img_common_find);
		clearBtn=(ImageButton) findViewById(R.id.img_common_delete);
		addBtn=(ImageButton) findViewById(R.id.img_common_add_help);
		customerList=(ListView) findViewById(R.id.helpLV);
		showRecord=(TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord=(TextView) findViewById(R.id.tv_common_totalRecord);
		inFlater=LayoutInflater.from(getApplicationContext());
		// The footer's loading row starts hidden and is shown only while a scroll-triggered page
		// loads.
		footer=inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		customerList.addFooterView(footer);
		if (isVisible) {
			addBtn.setVisibility(View.VISIBLE);
		}else {
			addBtn.setVisibility(View.GONE);
		}
		searchBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		et_search.addTextChangedListener(this);
		customerList.setOnItemClickListener(this);
		customerList.setOnScrollListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==backBtn.getId()) {
			onBackPressed();
		}else if (v.getId()==searchBtn.getId()) {
			// A search restarts at page one in mode 2 and drops the rows held, so the next result
			// replaces rather than extends them.
			page=1;
			tag=2;
			if (adapter!=null) {
				adapter.clear();
			}
			new MyTask().execute();
		}else if (v.getId()==clearBtn.getId()) {
			// Clearing reloads the full list only when a search was active; otherwise it just
			// empties the text box.
			if (tag==2) {
				page=1;
				tag=1;
				if (adapter!=null) {
					adapter.clear();
				}
				new MyTask().execute();
			}
			et_search.setText("");
		}
	}

	@Override
	public void onBackPressed() {
		if (adapter!=null) {
			List<WareHouse> lists = adapter.getData();
			StringBuilder sb = new StringBuilder();
			StringBuilder sb2=new StringBuilder();
			WareHouse house;
			// Collects each row tagged 1. For ticked A1 and B2 named X and Y this gives "^A1^B2^"
			// and "X,Y,".
			for (int i = 0; i < lists.size(); i++) {
				house = lists.get(i);
				if (house.getTag()==1) {
					sb.append("^"+house.getHouseid());
					sb2.append(house.getHousename()+",");
				}
			}
			// With nothing ticked no result is set, so the caller gets the default result.
			if (sb.length()!=0) {
				Intent it = new Intent();
				it.putExtra("store", sb.toString()+"^");
				it.putExtra("store2", sb2.toString());
				setResult(36, it);
			}
		}
		super.onBackPressed();
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastVisibleItem equals totalItemCount, which counts the footer, only when the list end
		// is on screen, so a load starts after scrolling stops at the bottom.
		if (totalItemCount==lastVisibleItem&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading=true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Exclusive end index of the visible rows, e.g. first 10 plus 10 visible gives 20.
		lastVisibleItem=firstVisibleItem+visibleItemCount;
		this.totalItemCount=totalItemCount;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 31 from a started screen is passed straight back to this screen's caller,
		// and this screen closes.
		switch (resultCode) {
		case 31:
			setResult(31, data);
			finish();
			break;
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		String str=s.toString();
		// The clear button is shown only while the search box holds text.
		if (str.length()>0) {
			clearBtn.setVisibility(View.VISIBLE);
		}else {
			clearBtn.setVisibility(View.GONE);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckBox checkbox=(CheckBox) view.findViewById(R.id.colorCheck_ch_i);
		// The footer has no checkbox, so a tap on it does nothing.
		if (checkbox==null) {
			return;
		}
		WareHouse itemAtPosition = (WareHouse)customerList.getItemAtPosition(position);
		checkbox.toggle();
		// The row's tag mirrors the checkbox, so the state survives redraws and is read by
		// onBackPressed.
		if (checkbox.isChecked()) {
			adapter.updateTag(position, 1);
		}else {
			adapter.updateTag(position, 0);
		}
	}
	private void onLoad() {
		// When the rows held reach the server's total, no request is made and a toast says
		// everything is loaded.
		if (list2.size()==total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else {
			new MyTask().execute();
		}
	}
	public class MultiChoiceAdapter extends BaseAdapter {
		private List<WareHouse> list;
		private LayoutInflater inflater;
		public MultiChoiceAdapter(Context context, List<WareHouse> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}
		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}
		/**
		 * Replaces the wrapped list; MyTask passes the same list2, so this mainly triggers a
		 * redraw.
		 */
		public void onDateChange(List<WareHouse> list2) {
			this.list = list2;
			this.notifyDataSetChanged();
		}
		public void updateTag(int pos,int tag) {
			// The position comes straight from the list view; since the footer sits after all
			// rows, it matches this list's index.
			WareHouse customer = list.get(pos);
			customer.setTag(tag);
			list.set(pos, customer);
			notifyDataSetChanged();
		}
		public List<WareHouse> getData() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are always inflated anew rather than recycled
			if (true) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_help_multi_choice_item, null);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.colorNametv_ch_i);
				viewHolder.choiceBox=(CheckBox) convertView.findViewById(R.id.colorCheck_ch_i);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			WareHouse house = list.get(position);
			viewHolder.nameView.setText(house.getHousename());
			// Tag 1 ticks the box and 0 clears it; any other tag leaves the box as the freshly
			// inflated layout sets it.
			if (house.getTag()==1) {
				viewHolder.choiceBox.setChecked(true);
			}else if (house.getTag()==0) {
				viewHolder.choiceBox.setChecked(false);
			}
			return convertView;
		}
		class ViewHolder {
			TextView nameView;
			CheckBox choiceBox;
		}
	}
	/**
	 * Fetches one page off the UI thread and merges it on the UI thread; it returns null on a
	 * server error, a total below one, or any exception.
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<WareHouse>> {
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading=true;
		};
		protected void onPostExecute(ArrayList<WareHouse> result) {
			super.onPostExecute(result);
			// Closes the loading dialog opened by showProgressBar and nulls it, so the next
			// request creates a new one.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (result != null) {
				list2.addAll(result);
				listSize = list2.size();
				// The first page creates the adapter over list2; later pages only redraw it and
				// hide the footer's loading row.
				if (adapter==null) {
					adapter=new MultiChoiceAdapter(HouseHelpMultiChoiceActivity.this, list2);
					customerList.setAdapter(adapter);
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");
					isLoading=false;
				}else {
					adapter.onDateChange(list2);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				totalRecord.setText(total+"");
				showRecord.setText(listSize+"");
				isLoading=false;
			} else {
				showRecord.setText(list2.size()+"");
				totalRecord.setText(total+"");
			}
			isLoading=false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		};
		@Override
		protected ArrayList<WareHouse> doInBackground(String... params) {
			// Posts the dialog to the UI thread, because views cannot be touched from this
			// background thread.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "houseid");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "houseid,housename,pricetype1");
				if (tag==2) {
					// Spaces are removed as well as trimmed, so " a b " is sent as "ab".
					String findbox = et_search.getText().toString().trim().replace(" ", "");
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("warehousehelplist", jsonObject, 0);
				JSONObject jsonObject2 = new JSONObject(response);
				// A "syserror" key means the server refused the request; its text is shown in a
				// prompt and no rows are added.
				if (jsonObject2.has("syserror")) {
					final String syserror = jsonObject2.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(HouseHelpMultiChoiceActivity.this, "", "", syserror);
						}
					});
					return null;
				} else {
					// The total is stored before the rows are read, and onLoad compares it with
					// list2's size to tell when paging ends.
					total = Integer.parseInt(jsonObject2.getString("total"));
					JSONArray jsonArray = jsonObject2.getJSONArray("rows");
					// A total below one adds no rows and yields null; the counters then show the
					// rows held.
					if (total < 1) {
						return null;
					} else {
						ArrayList<WareHouse> pageList=new ArrayList<WareHouse>();
						JSONObject json;
						String houseid,housename,pricetype1;
						for (int i = 0; i < jsonArray.length(); i++) {
							json = jsonArray.getJSONObject(i);
							houseid = json.getString("HOUSEID");
							housename = json.getString("HOUSENAME");
							pricetype1 = json.getString("PRICETYPE1");
							WareHouse store=new WareHouse();
							store.setHouseid(houseid);
							store.setHousename(housename);
							store.setPricetype1(pricetype1);
							if (choiceData!=null) {
								for (String string : choiceData) {
									// A warehouse whose id was passed in starts tagged 1, so it
									// appears ticked.
									if (houseid.equals(string)) {
										store.setTag(1);
										break;
									}
								}
							}
							pageList.add(store);
						}
						page++;
						// Only this page's rows are returned; they are appended to the growing
						// list on the UI thread, so the adapter always shows all pages fetched so far.
						return pageList;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a network, parse or missing-key error, shows a network
				// toast and adds no rows.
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
	 * Creates the loading dialog on first use on the UI thread; after that it only shows the
	 * dialog again if hidden.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(HouseHelpMultiChoiceActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}
}
