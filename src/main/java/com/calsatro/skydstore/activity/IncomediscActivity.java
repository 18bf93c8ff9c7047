/*
 * Shows a paged list of Incomedisc records fetched from the incomedisclist endpoint, with shown
 * and total counts and a money sum above it. MyTask does each fetch: it posts the next page
 * number, the filter pairs and the search text, appends the returned rows to a copy of the shown
 * list, and hands the whole list to the adapter. Scrolling to the footer starts the next page,
 * while find, filter results and clear after a search reset page to 1 first. An AddIncomedisc
 * broadcast and result codes 3 and 4 change the adapter in place without a fetch.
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
import com.calsatro.skydstore.adapter.IncomediscAdapter;
import com.calsatro.skydstore.domain.Incomedisc;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomediscActivity extends BaseActivity {

	/**
	 * True while a fetch is pending, so stopping at the end of the list starts at most one load;
	 * onPreExecute sets it and onPostExecute clears it.
	 */
	private boolean isLoading;
	/**
	 * Next page to request; doInBackground increments it after each fetch whose total is above
	 * zero, and the reset paths set it back to 1.
	 */
	private int page = 1;
	/**
	 * Row count the server reports for the current query, moved by one on local add and delete;
	 * onLoad compares it with list.size() to decide whether more pages remain.
	 */
	private int total;
	/**
	 * Filled by onScroll: lastVisibleItem is one past the last visible index, so it equals
	 * totalItemCount, which also counts the footer, when the end of the list is on screen.
	 */
	private int totalItemCount;
	private int lastVisibleItem;
	private int position;
	private String epname;
	private String noteno;
	private String date;
	private String custname;
	private String curr;
	private String operant;
	private int statetag;
	private String id;
	/**
	 * Number of rows shown, taken from the list size or from what the adapter's add and delete
	 * methods return.
	 */
	private int listSize;
	private Intent intent;
	/**
	 * Formatted totalcurr from the last successful response, shown after each load.
	 */
	private String sum;
	/**
	 * Query mode: 1 sends no filters, 2 sends the filter pairs, 3 sends the filter pairs plus the
	 * search box text as findbox.
	 */
	private int tag = 1;
	
	private TextView title;
	
	private TextView showRecord;
	private TextView totalRecord;
	private TextView currSun;
	
	private EditText searchEdit;
	private ImageButton backBtn;
	private ImageButton addBtn;
	private ImageButton filterBtn;
	private ImageButton clearBtn;
	private ImageButton findBtn;
	
	private ListView incomediscList;
	private IncomediscAdapter adapter;
	private View footer;
	private LayoutInflater flater;
	private Dialog dialog;
	/**
	 * Rows currently shown; onPostExecute replaces it with the merged result, and a newly built
	 * adapter gets that same list.
	 */
	private List<Incomedisc> list = new ArrayList<Incomedisc>();
	/**
	 * Pairs from the filter screen, each put into the request as key filter[0] with value
	 * filter[1].
	 */
	private List<String[]> listFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incomedisc);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Views must exist before listeners attach and before MyTask reads the search box, and the
		// receiver is registered before the first page loads.
		initView();
		setListener();
		mRegister();
		new MyTask().execute();
	}
	
	private void initView() {
		epname = MainActivity.epname;

		title = (TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("销售折让");
		}
		
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		currSun = (TextView) findViewById(R.id.view_suncurr_icd);
		
		searchEdit = (EditText) findViewById(R.id.et_quick_search);
		incomediscList = (ListView) findViewById(R.id.incomediscLV_icd);
		backBtn = (ImageButton) findViewById(R.id.img_common_back);
		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		addBtn = (ImageButton) findViewById(R.id.img_common_add);
		filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		
		flater = LayoutInflater.from(getApplicationContext());
		// The footer holds the loading row, hidden until a scroll triggers a load; it is added
		// with null item data, which onItemClick relies on.
		footer = flater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		incomediscList.addFooterView(footer);
		// Search text is capped at 16 characters before it is sent as findbox.
		searchEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
	}
	
	private void setListener() {
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		incomediscList.setOnScrollListener(this);
		incomediscList.setOnItemClickListener(this);
		searchEdit.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_filter:
			intent = new Intent();
			intent.setClass(IncomediscActivity.this, IncomediscFilterActivity.class);
			// Request code 1; the filter screen's answer is handled as result code 5 in
			// onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_back:
			onBackPressed();
			break;
		case R.id.img_common_add:
			intent = new Intent();
			intent.setClass(IncomediscActivity.this, IncomediscAddActivity.class);
			startActivity(intent);
			break;
		case R.id.img_common_delete:
			searchEdit.setText("");
			// Clearing only refetches when the last query was a search; it then drops to tag 2,
			// keeping the filter pairs but sending no findbox.
			if (tag == 3) {
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				tag = 2;
				new MyTask().execute();
			}
			break;
		case R.id.img_common_find:
			if (adapter != null) {
				adapter.clear();
			}
			// Find always starts over from page 1 with the filters and the current search text.
			page = 1;
			tag = 3;
			new MyTask().execute();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Preferences stored under INCOMEDISC are wiped after leaving this screen.
		getSharedPreferences("INCOMEDISC", MODE_PRIVATE).edit().clear().commit();
	}
	
	private void mRegister() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("AddIncomedisc");
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// from this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Incomedisc incomedisc = (Incomedisc) intent.getSerializableExtra("incomedisc");
			if (action.equals("AddIncomedisc")) {
				// With no adapter yet, the added item becomes the whole list and both counts are
				// set to 1.
				if (adapter == null) {
					list.add(incomedisc);
					adapter = new IncomediscAdapter(IncomediscActivity.this, list);
					incomediscList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					listSize = 1;
					total = 1;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					currSun.setText(adapter.getSun() + "");
				} else {
					// addItem returns the new shown count; total is raised by one alongside it.
					listSize = adapter.addItem(incomedisc);
					total = total + 1;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					currSun.setText(adapter.getSun() + "");
				}
			}
		}
		
	};
	
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 20 rows plus the footer, totalItemCount is 21; showing items 12 to 20
		// gives 12 + 9 = 21, so stopping there loads more.
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicking the footer yields a null item, which is ignored.
		Incomedisc incomedisc = (Incomedisc) incomediscList.getItemAtPosition(position);
		if (incomedisc == null) {
			return;
		}
		String discId = incomedisc.getId();
		intent = new Intent(IncomediscActivity.this, IncomediscModiActivity.class);
		intent.putExtra("noteno", incomedisc.getNoteno());
		intent.putExtra("ID", discId);
		// This position extra is read back in onActivityResult for result codes 3 and 4.
		intent.putExtra("position", position);
		intent.putExtra("STATETAG", incomedisc.getStatetag());
		startActivityForResult(intent, 1);
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		if (str.length() == 0) {
			clearBtn.setVisibility(View.GONE);
		} else {
			clearBtn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is on resultCode alone: 3 replaces a row, 4 deletes one, 5 applies new filters.
		switch (resultCode) {
		case 3:
			Incomedisc incomedisc = (Incomedisc) data.getSerializableExtra("incomedisc");
			// The position is taken from the intent field, the one this activity last built to
			// start a screen, not from data; 1 is the default.
			position = intent.getIntExtra("position", 1);
			adapter.updateItem(position, incomedisc);
			currSun.setText(adapter.getSun() + "");
			break;
		case 4:
			position = intent.getIntExtra("position", 1);
			listSize = adapter.deleteItem(position);
			total--;
			showRecord.setText(listSize + "");
			totalRecord.setText(total + "");
			currSun.setText(adapter.getSun() + "");
			// Example: page 3 becomes 2, so the next load asks for the previous page again and
			// rows it repeats are dropped by the id check in onPostExecute; page never goes below
			// 1.
			if (page - 1 == 0) {
				page = 1;
			} else {
				page--;
			}
			break;
		case 5:
			listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
			page = 1;
			tag = 2;
			// The adapter is only cleared when rows exist.
			if (!list.isEmpty()) {
				adapter.clear();
			}
			new MyTask().execute();
			break;
		}
	}
	
	private void onLoad() {
		// When every reported row is loaded, no fetch runs and the footer is hidden again.
		if (total == list.size()) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}
	
	private void showProgressBar(){
        // Called from doInBackground, so the dialog is created and shown on the UI thread; an
        // existing dialog is reused.
        runOnUiThread(new Runnable() {
            public void run() {            	
            	if (dialog == null){
                	dialog = LoadingDialog.getLoadingDialog(IncomediscActivity.this);
                	dialog.show();
                }else if (!dialog.isShowing()){
                    dialog.show();
                }
            }
        });
	}

	/**
	 * Each run fetches one page and returns the rows already shown plus that page, or null.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Incomedisc>> {
		private String message;
		private List<Incomedisc> rows;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Copied on the UI thread before the background work, so doInBackground appends to a
			// snapshot rather than to the list the adapter shows.
			rows = new ArrayList<Incomedisc>(list);
		}

		@Override
		protected void onPostExecute(List<Incomedisc> result) {
			super.onPostExecute(result);
        	LoadingDialog.setLoadingDialogDismiss(dialog);
        	if(!TextUtils.isEmpty(message)){
        		Toast.makeText(IncomediscActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        	// Null comes from a zero total, a server error or any exception. isLoading is
        	// cleared here, and a later page that fails keeps the rows and counts shown.
        	if (result == null) {
        		isLoading = false;
        		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        		if (page > 1) {
        			return;
        		}
        		listSize = 0;
        		total = 0;
        		currSun.setText("0.00");
        		showRecord.setText(listSize + "");
        		totalRecord.setText(total + "");
			} else {
				// drop entries with duplicate ids
				for (int i=0;i < result.size();i ++) {
					// Example: ids a, b, a, c become a, b, c; the inner loop walks from the end
					// down to i + 1 so removals don't shift indices still to be checked, and the
					// first occurrence stays.
					for (int j=result.size()-1;j>i;j--) {
						if (result.get(i).getId().equals(result.get(j).getId())) 
							result.remove(j);
					}
				}
				// The merged list replaces the shown one; onDateChanged hands it to the existing
				// adapter.
				list = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new IncomediscAdapter(IncomediscActivity.this, result);
					incomediscList.setAdapter(adapter);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					currSun.setText(sum);
					isLoading = false;
				} else {
					adapter.onDateChanged(result);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					currSun.setText(sum);
				}
			}
		}

		@Override
		protected List<Incomedisc> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				// Request body: page number, page size from Constants.ROWS, sorted by noteno then
				// id ascending, and the columns to return.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "noteno,id");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "a.id,a.noteno,a.notedate,a.curr,a.remark,a.operant,b.custname,a.statetag");
				// Tag 1 sends neither the filter pairs nor findbox.
				if (tag == 2) {
					if (listFilter != null) {
						for (String[] filter : listFilter) {
							jsonObject.put(filter[0], filter[1]);
						}
					}
				} else if (tag == 3) {
					if (listFilter != null) {
						for (String[] filter : listFilter) {
							jsonObject.put(filter[0], filter[1]);
						}
					}
					String findbox = searchEdit.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("incomedisclist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// Any occurrence of syserror in the response text counts as a server error: its
				// message is shown in a dialog and the task returns null.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {			
							ShowDialog.showPromptDialog(IncomediscActivity.this, "", "", syserror);
						}
					});
				} else {
					// A missing total, totalcurr or warning key throws and ends in the catch
					// below, which returns null.
					total = json.getInt("total");
					// Example: totalcurr 1234.5 is shown as 1234.50, with two decimals and no
					// grouping.
					DecimalFormat df = new DecimalFormat("####0.00");
					double totalCurr = Double.parseDouble(json.getString("totalcurr"));
					sum = df.format(totalCurr);
					message = json.getString("warning");
					// With a zero total no rows are read and null is returned, which onPostExecute
					// shows as an empty first page.
					if (total > 0) {
						page++;
						JSONArray array = json.getJSONArray("rows");
						for (int i=0;i < array.length();i ++) {
							json = array.getJSONObject(i);
							id = json.getString("ID");
							noteno = json.getString("NOTENO");
							date = json.getString("NOTEDATE");
							custname = json.getString("CUSTNAME");
							curr = json.getString("CURR");
							operant = json.getString("OPERANT");
							statetag = json.getInt("STATETAG");
							// Only the first 11 characters of the date are kept; a shorter date
							// throws and the catch turns it into a null result.
							date = date.substring(0, 11);
							Incomedisc incomedisc = new Incomedisc(statetag, id, noteno, date, custname, curr, operant);
							rows.add(incomedisc);
						}
						// Rows are appended to the copy made in onPreExecute, so it returns every
						// page loaded so far, not just this one; page only advances when total is
						// above zero.
						return rows;
					}
				}
			} catch (Exception e) {
				// Any failure here, including JSON and number parsing errors, shows the network
				// toast.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			return null;
		}
		
	}
}
