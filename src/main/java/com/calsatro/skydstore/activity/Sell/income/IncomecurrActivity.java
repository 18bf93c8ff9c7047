/*
 * Shows a paged list of sales receipts fetched from the incomecurrlist endpoint, with a row count,
 * the server's record count and a formatted total amount. Each load runs MyTask: onPreExecute
 * copies the rows already held in list2, doInBackground posts page, filters and search text and
 * appends the parsed rows, and onPostExecute drops duplicate ids and hands the merged list to the
 * adapter. The fields date and page carry the query mode and next page between loads, and every
 * reset path clears both lists and sets page back to 1 before starting a task. Results from the
 * filter and edit screens, and a broadcast from the add screen, patch the adapter in place.
 */
package com.calsatro.skydstore.activity.Sell.income;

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
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.adapter.IncomecurrAdapter;
import com.calsatro.skydstore.domain.Incomecurr;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.TextColorUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售收款列表
 */
public class IncomecurrActivity extends BaseActivity {

	private	TextView title;
	private	EditText searchTxt;
	private	ImageButton backBtn,addBtn,filterBtn,clearBtn,findBtn;
	private	ListView incomecurrList;
	private	LayoutInflater inFlater;
	private	View footer;
	private	Intent intent;
	private	TextView currView;
	private	TextView showRecord;
	private	TextView totalRecord;
	private	IncomecurrAdapter	adapter;
	/**
	 * Set while a task is in flight so scroll events do not start a second load; cleared in each
	 * branch of onPostExecute and when onLoad finds nothing more to fetch.
	 */
	private	boolean	isLoading;
	/**
	 * Filled by onScroll; totalItemCount includes the footer row, so the two are equal once the
	 * footer is on screen.
	 */
	private	int	lastVisibleItem,totalItemCount;
	private	Dialog	dialog;
	private	Incomecurr	incomecurr;
	/**
	 * Rows currently shown; after a successful load it is the same object as list2.
	 */
	private	List<Incomecurr>		list = new ArrayList<Incomecurr>();
	/**
	 * total is the server's record count for the current query; listSize is the number of rows
	 * held.
	 */
	private int total,listSize;
	/**
	 * Pairs from the filter screen, each array holding a request field name at index 0 and its
	 * value at index 1.
	 */
	private List<String[]>		listFilter;
	/**
	 * date selects the query mode: 1 plain list, 2 with filters, 3 with filters plus the search
	 * box text; page is the next page to request, advanced only after a load that returns records.
	 */
	private	int date = 1,page = 1;
	private	int	cxfs = 2;
	/**
	 * Scratch fields written per row while parsing the response in doInBackground.
	 */
	private	String noteno,notedate,id,custname,payname,curr,operant;
	/**
	 * Server's totalcurr formatted to two decimals, shown in currView.
	 */
	private String sum;
	private	int	statetag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incomecurr);

		initView();
		mRegisterBroadcast();
		// First load runs with date 1 and page 1, so no filter or search keys are sent.
		new MyTask().execute();

	}

	private	void initView(){
		title = (TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("销售收款");
		}
		TextView	color_hint = (TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.twoOrderColor(getApplicationContext(), color_hint);
		backBtn = (ImageButton) findViewById(R.id.img_common_back);
		addBtn = (ImageButton) findViewById(R.id.img_common_add);
		filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		currView = (TextView) findViewById(R.id.view_suncurr_ic);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		incomecurrList = (ListView) findViewById(R.id.incomecurrLV_ic);

		inFlater = LayoutInflater.from(this.getApplicationContext());
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		// The footer's loading indicator starts hidden and is shown only while a scroll-triggered
		// load runs.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		incomecurrList.addFooterView(footer);

		searchTxt.addTextChangedListener(this);
		incomecurrList.setOnScrollListener(this);
		incomecurrList.setOnItemClickListener(this);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		searchTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
	}

	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		if (str.length() == 0) {
			clearBtn.setVisibility(View.GONE);
		} else {
			clearBtn.setVisibility(View.VISIBLE);
		}
	}

	private	void mRegisterBroadcast(){
		IntentFilter	filter = new IntentFilter();
		filter.addAction("action_addIncomecurr");
		registerReceiver(mreceiver,filter);
	}

	/**
	 * Handles items saved on the add screen. With no adapter yet, list becomes the adapter's data
	 * and counts start at 1; otherwise addItem returns the new row count and total grows by one
	 * without a reload.
	 */
	BroadcastReceiver	mreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			incomecurr = (Incomecurr) intent.getSerializableExtra("Incomecurr");
			if (action.equals("action_addIncomecurr")) {
				if (adapter == null) {
					list.add(incomecurr);
					adapter = new IncomecurrAdapter(IncomecurrActivity.this, list);
					incomecurrList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					total = 1;
					listSize = 1;
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
					currView.setText(""+adapter.getSun());
				} else {
					listSize = adapter.addItem(incomecurr);
					total = total + 1;
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
					currView.setText(""+adapter.getSun());
				}
			}
		}
	};

	/**
	 * Rows accumulated across pages; MyTask copies it before each load, so a new page is appended
	 * to what is already loaded.
	 */
	List<Incomecurr> list2= new ArrayList<Incomecurr>();
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_filter:
			intent = new Intent();
			intent.setClass(IncomecurrActivity.this, IncomecurrFilterActivity.class);
			this.startActivityForResult(intent, 1);
			break;
		case R.id.img_common_back:
			// Clears the INCOMECURR preferences before leaving the screen.
			IncomecurrActivity.this.getSharedPreferences("INCOMECURR", Context.MODE_PRIVATE).edit().clear().commit();
			this.onBackPressed();
			break;
		case R.id.img_common_add:
			intent = new Intent();
			intent.setClass(this, IncomecurrAddActivity.class);
			startActivity(intent);
			break;
		case R.id.img_common_delete:
			searchTxt.setText("");
			// Clearing the box reloads only when the list came from a search, and drops back to
			// mode 2 so filters already chosen still apply.
			if (date==3) {
				list2.clear();
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				page = 1;
				date = 2;
				new MyTask().execute();
			}
			break;
		case R.id.img_common_find:
			// A fresh search empties both lists and resets page so the result is not merged with
			// earlier rows.
			list2.clear();
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			page = 1;
			date = 3;
			new MyTask().execute();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Filter and edit screens both use request code 1, so the result code tells them apart: 7
		// brings new filters, 5 an edited row, 6 a deleted row.
		if (requestCode == 1) {
			switch (resultCode) {
			case 7:
				listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
				// New filters replace any previous ones and the list reloads from page 1 in mode
				// 2.
				date = 2;
				page = 1;
				list.clear();
				list2.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
				break;
			case 5:
				incomecurr = (Incomecurr) data.getSerializableExtra("Incomecurr");
				// position is the list position the edit screen received from onItemClick.
				int position = data.getIntExtra("position", 0);
				adapter.updateItem(position, incomecurr);
				currView.setText(""+adapter.getSun());
				break;
			case 6:
				position = data.getIntExtra("position", 0);
				listSize = adapter.deleteItem(position);
				total--;
				showRecord.setText(""+listSize);
				totalRecord.setText(""+total);
				currView.setText(adapter.getSun());
				// Steps page back by one but never below 1, so 3 becomes 2 and 1 stays 1; the next
				// load may re-request rows already held, and the id pass in onPostExecute keeps
				// the held copies.
				if (page-1==0) {
					page = 1;
				}else {
					page--;
				}
				break;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index one past the last visible row; with 20 rows plus the footer and rows 12 to 20 on
		// screen, 12 + 9 = 21 equals totalItemCount.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when the last row is visible and scrolling has stopped, and isLoading
		// blocks repeats until the running task ends.
		if (totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (isLoading == false) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		incomecurr = (Incomecurr) incomecurrList.getItemAtPosition(position);
		// The footer row has no data item, so clicks on it return here.
		if (incomecurr == null) {
			return;
		}
		String id1 = incomecurr.getId();
		statetag = incomecurr.getStatetag();
		intent = new Intent();
		intent.setClass(IncomecurrActivity.this, IncomecurrModiActivity.class);
		intent.putExtra("id", id1);
		intent.putExtra("noteno", incomecurr.getNoteno());
		intent.putExtra("position", position);
		intent.putExtra("statetag", statetag);
		// Request code 1 routes the edit screen's result codes 5 and 6 to onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mreceiver);
	}

	private void onLoad() {
		// Stops once every record the server counted is held; with total 45 and 45 rows loaded it
		// shows the all-loaded toast instead of requesting another page.
		if (list.size() == total) {
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	class MyTask extends AsyncTask<String,List<String>,List<Incomecurr>>{

		private	String	message;
		/**
		 * Working copy of list2 that doInBackground appends new rows to and returns.
		 */
		private List<Incomecurr> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Taken on the main thread before the background work starts, so the new page is added
			// to a copy of the rows already held.
			rows = new ArrayList<Incomecurr>(list2);
		}

		@Override
		protected void onPostExecute(List<Incomecurr> result) {
			super.onPostExecute(result);
			// Dismisses the dialog created by showProgressBar at the start of doInBackground.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
			// Reached on zero rows, on a server error or on an exception. Counts are reset to 0
			// when list2 holds no rows, and the adapter shows list2 as it is.
			if (result==null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list2.isEmpty()) {
					listSize = 0;
					total = 0;
					showRecord.setText("0");
					totalRecord.setText("0");
				}
				currView.setText(sum);
				if (adapter == null) {
					adapter = new IncomecurrAdapter(IncomecurrActivity.this, list2);
					incomecurrList.setAdapter(adapter);
				}else {
					adapter.onDateChanged(list2);
				}
			}else{
				// drop duplicate ids, keeping the first occurrence
				for (int i = 0; i < result.size(); i++) {
					// Walking j from the end means a removal never shifts an index still to be
					// checked; ids A,B,A,C,B reduce to A,B,C.
					for (int j = result.size()-1; j > i; j--) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				// Both fields now point at the merged result, so resets that clear one clear the
				// other.
				list2 = result;
				list = result;
				listSize = result.size();
				if (adapter == null) {
					adapter = new IncomecurrAdapter(IncomecurrActivity.this, list2);
					incomecurrList.setAdapter(adapter);
				} else {
					adapter.onDateChanged(list2);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				showRecord.setText(""+listSize);
				totalRecord.setText(""+total);
				currView.setText(sum);
				isLoading = false;
			}

		}

		@Override
		protected List<Incomecurr> doInBackground(String... params) {
			// Creates and shows the loading dialog on the main thread; onPostExecute dismisses it.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "noteno,id");
				jsonObject.put("order", "asc");
				jsonObject.put("cxfs", cxfs);
				jsonObject.put("fieldlist", "a.id,a.noteno,a.notedate,a.curr,a.payid,b.custname,c.payname," +
						"a.statetag,a.operant");
				// Mode 2 sends the filter pairs; mode 3 sends them too and adds the search text as
				// findbox; mode 1 sends only the fixed keys above.
				if (date==2) {
					if (listFilter != null) {
						for (String[] s : listFilter) {
							jsonObject.put(s[0], s[1]);
						}
					}
				} else if (date==3) {
					if (listFilter != null) {
						for (String[] s : listFilter) {
							jsonObject.put(s[0], s[1]);
						}
					}
					String findbox = searchTxt.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("incomecurrlist", jsonObject, 0);
				JSONObject	json = new JSONObject(response);
				// Any reply containing the text syserror is treated as a server error: its message
				// is shown in a prompt dialog and the task returns null.
				if (!json.toString().contains("syserror")) {
					total = json.getInt("total");
					// getString throws JSONException when a key is absent, so a reply without
					// warning, totalcurr or any row field ends in the catch below.
					message =json.getString("warning");

					// Formats with at least one integer digit and exactly two decimals, so 1234.5
					// becomes 1234.50 and 0.456 becomes 0.46.
					DecimalFormat   df   =new DecimalFormat("####0.00");
					double unitCurr1 = Double.parseDouble(json.getString("totalcurr"));
					sum = df.format(unitCurr1);

					// page advances only when the query matched records; a zero count returns null
					// and leaves page unchanged.
					if (total > 0) {
						page++;
						JSONArray array = json.getJSONArray("rows");

						for (int i = 0; i < array.length(); i++) {

							json = array.getJSONObject(i);
							noteno = json.getString("NOTENO");
							notedate = json.getString("NOTEDATE");
							id = json.getString("ID");
							custname = json.getString("CUSTNAME");
							curr = json.getString("CURR");
							statetag = json.getInt("STATETAG");
							operant = json.getString("OPERANT");
							payname = json.getString("PAYNAME0");
							notedate = notedate.substring(0, 11);
							incomecurr = new Incomecurr(id, noteno, notedate, custname, payname, curr,statetag,operant);
							rows.add(incomecurr);
						}
						return rows;
					} else {
						return null;
					}
				} else {
					final String error = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							ShowDialog.showPromptDialog(IncomecurrActivity.this, "", "", error);
						}
					});
				}
			} catch (Exception e) {
				// Network, parse and format failures all end here and show a network toast on the
				// main thread before null is returned.
				e.printStackTrace();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Toast.makeText(IncomecurrActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}

	/**
	 * Posts to the main thread because it is called from doInBackground; dialog is assigned only
	 * when that runnable runs.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(IncomecurrActivity.this);
				dialog.show();
			}
		});
	}

}
