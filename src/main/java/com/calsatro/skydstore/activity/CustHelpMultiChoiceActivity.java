/*
 * Shows a paged, searchable list of customers loaded from the server with checkboxes, and on back
 * returns the checked customers to the caller under result code 31. onCreate and every search,
 * clear or scroll-to-bottom start MyTask. It posts the page number, page size and, in search mode,
 * the search text, then turns the returned rows into Customer objects, pre-checking those whose id
 * came in the "custidlist" extra. onPostExecute appends each page to list2, which is the same list
 * the adapter shows. The fields page, tag, total and isLoading carry paging and search state
 * between the listeners and the task.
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
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户多选帮助界面
 * 
 */
public class CustHelpMultiChoiceActivity extends BaseActivity {

	private TextView title, showRecord, totalRecord;
	private ImageButton backBtn, searchBtn, clearBtn, addBtn;
	private EditText searchTxt;
	private ListView customerList;
	private MultiChoiceAdapter adapter;
	private LayoutInflater inFlater;
	private boolean isLoading;
	/**
	 * onScroll fills totalItemCount and lastVisibleItem, and onScrollStateChanged compares them to
	 * detect the bottom; total is the server's row count from the latest response.
	 */
	private int listSize, totalItemCount, lastVisibleItem, total;
	private Dialog dialog;
	private Customer customer;
	private View footer; // footer layout

	/**
	 * Next page to request; doInBackground advances it only after a response with total of at
	 * least 1.
	 */
	private int page = 1;
	/**
	 * 1 loads the full list and 2 sends the search text as findbox; the clear button reloads only
	 * when this is 2.
	 */
	private int tag = 1;
	/**
	 * Holds every page loaded so far. Each page is appended here in onPostExecute, so the adapter shares it,
	 * and adapter.clear() also empties it before a new search or reset.
	 */
	ArrayList<Customer> list2 = new ArrayList<Customer>();
	private String custname, custid;
	private boolean isVisible;
	/**
	 * Ids of customers to show as already checked, for example "C01^C07" gives {"C01","C07"}.
	 */
	private String[] choiceData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
		new MyTask().execute();
	}

	private void initView() {
		isVisible = getIntent().getBooleanExtra("isVisible", false);
		String custidlist = getIntent().getStringExtra("custidlist");
		if (!TextUtils.isEmpty(custidlist)) {
			// The caret is escaped because split takes a regular expression, in which ^ is an
			// anchor.
			choiceData = custidlist.split("\\^");
		}

		title = (TextView) findViewById(R.id.tv_common_title_help);
		title.setText("客户帮助");
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
		searchBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
		customerList = (ListView) findViewById(R.id.helpLV);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		inFlater = LayoutInflater.from(getApplicationContext());
		// set footer
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer row is counted in totalItemCount, so with 20 customers the bottom is reached
		// when lastVisibleItem is 21.
		customerList.addFooterView(footer);
		if (isVisible) {
			addBtn.setVisibility(View.VISIBLE);
		} else {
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
			onBackPressed();
		} else if (v.getId() == searchBtn.getId()) {
			// Clearing through the adapter also empties list2, so the new search results replace
			// the old rows rather than being appended to them.
			page = 1;
			tag = 2;
			if (adapter != null) {
				adapter.clear();
			}
			new MyTask().execute();
		} else if (v.getId() == clearBtn.getId()) {
			// The list is reloaded only when leaving search mode; the text box is emptied either
			// way.
			if (tag == 2) {
				page = 1;
				tag = 1;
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
		if (adapter != null) {
			// Rows pre-checked from custidlist count as chosen unless the user unchecked them.
			List<Customer> lists = adapter.getData();
			List<Customer> listChoice = new ArrayList<Customer>();
			for (int i = 0; i < lists.size(); i++) {
				Customer c = lists.get(i);
				if (c.getTag() == 1) {
					listChoice.add(lists.get(i));
				}
			}
			// When nothing is checked no result is set, so the caller receives the default result
			// for a back press.
			if (listChoice.size() != 0) {
				Intent it = new Intent();
				// The list goes out as a Serializable extra, so its Customer elements must also be
				// serializable when the intent is marshalled.
				it.putExtra("customer", (Serializable) (listChoice));
				setResult(31, it);
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
			// isLoading stops a second task from starting while one is still running.
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This is the count of rows up to and including the last visible one, so it equals
		// totalItemCount only when the list is scrolled to the end.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // A result of 31 from an activity started from here is passed unchanged to this
            // activity's caller, and this screen closes.
            case 31:
                setResult(31, data);
                finish();
                break;

            default:
                break;
        }
    }

	/* 搜索内容 */
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		if (str.length() > 0) {
			clearBtn.setVisibility(View.VISIBLE);
		} else {
			clearBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row has no checkbox, so taps on it are ignored here.
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.colorCheck_ch_i);
		if (checkbox == null) {
			return;
		}
		customer = (Customer) customerList.getItemAtPosition(position);
		// The new state is written back as the customer's tag because getView sets each checkbox
		// from that tag. Positions match list indexes because the only extra row is the footer at
		// the end.
		checkbox.toggle();
		if (checkbox.isChecked()) {
			adapter.updateTag(position, 1);
		} else {
			adapter.updateTag(position, 0);
		}
	}

	private void onLoad() {
		// For example, with a total of 45 and 20 rows per page, pages 1 to 3 give 20+20+5 = 45,
		// and the next scroll to the bottom only shows the toast.
		if (list2.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	// Progress Bar
	public void showProgressBar() {
		// Called from doInBackground on a worker thread, so the dialog is created and shown on the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(CustHelpMultiChoiceActivity.this);
				dialog.show();
			}
		});
	}

	class MyTask extends AsyncTask<String, List<String>, ArrayList<Customer>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Setting the flag here also covers the first load and searches, not only loads
			// started by scrolling.
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Customer> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (result != null) {
				list2.addAll(result);
				result = list2;
				// list2 now holds every loaded page, so this count is what the record counter
				// shows.
				listSize = result.size();
				if (adapter == null) {
					adapter = new MultiChoiceAdapter(CustHelpMultiChoiceActivity.this, result);
					customerList.setAdapter(adapter);
				} else {
					adapter.onDateChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
				isLoading = false;
			} else {
				// A null result comes from an error, a syserror reply or a total of 0. The
				// counters are refreshed and page stays the same, so the next scroll asks for the
				// same page again.
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				showRecord.setText("" + list2.size());
				totalRecord.setText("" + total);
				isLoading = false;
			}

		}

		@Override
		protected ArrayList<Customer> doInBackground(String... params) {
			// The loading dialog appears for every request, including each additional page.
			showProgressBar();
			ArrayList<Customer> list = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "custid");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "custid,custname,discount,pricetype");

				String findbox;
				// Only in search mode is the text sent, trimmed and with every space removed, for
				// example " ab c " becomes "abc".
				if (tag == 2) {
					findbox = searchTxt.getText().toString().trim().replace(" ", "");
					jsonObject.put("findbox", findbox);
				}

				String response = HttpUtils.doPost("customerlisthelp", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A syserror reply is shown in a prompt dialog and leaves list null.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(CustHelpMultiChoiceActivity.this, "", "", syserror);
						}
					});
				} else {
					total = json.getInt("total");
					JSONArray array = json.getJSONArray("rows");
					// Each row's CUSTID is compared by exact string match against choiceData to
					// set its tag to 1.
					if (total >= 1) {
						list = new ArrayList<Customer>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							custname = obj.getString("CUSTNAME");
							custid = obj.getString("CUSTID");
							String discount = obj.getString("DISCOUNT");
							String pricetype = obj.getString("PRICETYPE");

							customer = new Customer(custid, custname);
							customer.setDiscount(discount);
							customer.setPricetype(pricetype);
							if (choiceData != null) {
								for (String choiceId : choiceData) {
									if (custid.equals(choiceId)) {
										customer.setTag(1);
										break;
									}
								}
							}
							list.add(customer);
						}
						page++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				CustHelpMultiChoiceActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return list;
		}

	}

	/**
	 * Keeps a reference to the list it is given rather than a copy, so clear and updateTag act on
	 * list2 directly.
	 */
	public class MultiChoiceAdapter extends BaseAdapter {
		private List<Customer> list;
		private LayoutInflater inflater;

		public MultiChoiceAdapter(Context context, List<Customer> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Empties the shared list in place, which is how list2 is reset before a new search.
		 */
		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		/**
		 * Swaps the reference and redraws; the activity always passes list2 here.
		 */
		public void onDateChange(List<Customer> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public void updateTag(int pos, int tag) {
			Customer customer = list.get(pos);
			customer.setTag(tag);
			list.set(pos, customer);
			notifyDataSetChanged();
		}

		public List<Customer> getData() {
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
			// Row ids are just positions and are not stable across clears.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// 每次都重新创建条目视图，不复用 convertView
			if (true) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_help_multi_choice_item, null);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.colorNametv_ch_i);
				viewHolder.choiceBox = (CheckBox) convertView.findViewById(R.id.colorCheck_ch_i);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Customer color = list.get(position);
			viewHolder.nameView.setText(color.getCustname());
			// Tags other than 0 or 1 leave the checkbox as the freshly inflated layout sets it.
			if (color.getTag() == 1) {
				viewHolder.choiceBox.setChecked(true);
			} else if (color.getTag() == 0) {
				viewHolder.choiceBox.setChecked(false);
			}
			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			CheckBox choiceBox;
		}
	}
}
