/*
 * Lets the user pick a ware code from a paged, searchable list loaded from the "warecodelisthelp"
 * service, and returns the chosen WareCode to the caller with result code 1. Each query runs in a
 * MyTask. When the task is created on the UI thread it captures the current page and queryId. Its
 * background step posts the request and appends the parsed rows to a copy of list2, and
 * onPostExecute makes that copy list2 and hands it to the adapter. Search, clear and the provider
 * checkbox increment queryId and reset page to 1, so a task still running from an older query has
 * its result dropped. Scrolling to the footer and stopping calls onLoad, which requests the next
 * page until list2 holds total rows.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.WarecodeHelpAdapter;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品编码界面
 * 
 */
public class WarecodeHelpActivity extends BaseActivity {

	private EditText searchTxt;
	private ImageButton backBtn;
	private ImageButton addBtn;
	private ImageButton searchBtn;
	private ImageButton clearBtn;
	private ListView warecodeList;
	private String accid;
	private String accname;
	private TextView title;
	private TextView showRecord;
	private TextView totalRecord;
	private int listSize;
	/**
	 * Row count the server reports for the current query; onLoad compares list2's size with it to
	 * decide whether more pages remain.
	 */
	private int total;
	/**
	 * 1 sends no search text; 2 sends the trimmed search box text as findbox.
	 */
	private int tag = 1;
	private String key;
	private LayoutInflater inFlater;
	private View footer;
	/**
	 * Set while a task is in flight, so an idle scroll at the bottom does not start a second page
	 * request.
	 */
	private boolean isLoading;
	private int lastVisibleItem;
	private int totalItemCount;
	private Dialog dialog;
	private WarecodeHelpAdapter adapter;
	/**
	 * Next page to request; a new query resets it to 1 and a successful result advances it.
	 */
	private int page = 1;
	/**
	 * Generation counter; each task copies it when created, and onPostExecute discards the result
	 * if it has changed since.
	 */
	private int queryId;
	private String epid;
	private String provid;
	private CheckBox cb_provider;
	private SharedPreferences sp;
	private boolean isCBChecked;
	/**
	 * Rows from every page loaded so far. A copy with the new page is returned to onPostExecute,
	 * which makes it this list and hands it to the adapter, so clearing it empties what the
	 * adapter shows.
	 */
	ArrayList<WareCode> list2 = new ArrayList<WareCode>();
	private String wareid;
	private String warename;
	private String wareno;
	private String brandname;
	private String typename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warecode_help);
		initView();
		setListener();
		new MyTask().execute();
	}

	private void initView() {
		this.accid = MainActivity.accid;
		this.accname = MainActivity.accname;
		this.epid = MainActivity.epid;
		title = (TextView) findViewById(R.id.tv_common_title_help);
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
		searchBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		warecodeList = (ListView) findViewById(R.id.wareLV_wh);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
		cb_provider = (CheckBox) findViewById(R.id.cb_help_provider);
		title.setText("商品编码");

		inFlater = LayoutInflater.from(getApplicationContext());
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		// The loading row stays hidden until a scroll-triggered load begins.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		warecodeList.addFooterView(footer);

		Intent it = getIntent();
		String strName = it.getStringExtra("wareno");
		String progid = it.getStringExtra("progid");

		// A ware number passed in pre-fills the search box and makes the first query a filtered
		// one.
		if (TextUtils.isEmpty(strName)) {
			tag = 1;
		} else {
			searchTxt.setText(strName);
			tag = 2;
			clearBtn.setVisibility(View.VISIBLE);
		}

		this.provid = it.getStringExtra("provid");
		boolean isVisible = it.getBooleanExtra("isVisible", false);

		if (isVisible)
			addBtn.setVisibility(View.VISIBLE);
		else
			addBtn.setVisibility(View.GONE);

		// The provider checkbox and its saved state are set up only for progid 1, 2 or 3;
		// otherwise sp stays null and isCBChecked stays false, so provid is never sent.
		if (!TextUtils.isEmpty(progid)) {
			if (progid.equals("1") || progid.equals("2") || progid.equals("3")) {
				cb_provider.setVisibility(View.VISIBLE);
				sp = getSharedPreferences("warecodehelp", MODE_PRIVATE);
				isCBChecked = sp.getBoolean("isChecked", false);
				cb_provider.setChecked(isCBChecked);
			}
		}

	}

	private void setListener() {
		searchTxt.addTextChangedListener(this);
		searchBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		warecodeList.setOnItemClickListener(this);
		warecodeList.setOnScrollListener(this);
		cb_provider.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// sp is null when initView did not set up the checkbox.
				if (sp != null)
					sp.edit().putBoolean("isChecked", isChecked).commit();
				isCBChecked = isChecked;
				// Toggling the filter discards any running task, restarts from page 1 and empties
				// the shown list before requesting.
				queryId++;
				page = 1;
				list2.clear();
				if (adapter != null) {
					adapter.clear();
				}
				new MyTask().execute();
			}

		});

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// onScroll keeps lastVisibleItem as the first visible position plus the visible count; for
		// example, first 10, visible 8 and 18 items (footer included) means the footer is on
		// screen, so a load starts once scrolling stops.
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code: when a child screen returns 1, its
		// data is passed on to this screen's caller.
		switch (resultCode) {
		case 1:
			setResult(1, data);
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			onBackPressed();
		} else if (v.getId() == searchBtn.getId()) {
			// A new search invalidates running tasks, starts again at page 1 and turns the text
			// filter on.
			queryId++;
			page = 1;
			tag = 2;
			list2.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
		} else if (v.getId() == clearBtn.getId()) {
			// Re-queries only when a text filter was in use; the box is emptied either way, which
			// also hides this button through onTextChanged.
			if (tag == 2) {
				tag = 1;
				queryId++;
				page = 1;
				if (adapter != null) {
					list2.clear();
					adapter.clear();
				}
				new MyTask().execute();
			}
			searchTxt.setText("");
		} else if (v.getId() == addBtn.getId()) {
			Intent it1 = new Intent(this, WareCodeHelpAddActivity.class);
			startActivityForResult(it1, 0);
		}

	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before,
			int count) {
		String content = text.toString();
		// Typing only toggles the clear button; a query runs only when the search button is
		// pressed.
		if (content.length() > 0) {
			clearBtn.setVisibility(View.VISIBLE);
		} else {
			clearBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		WareCode warecode = (WareCode) warecodeList
				.getItemAtPosition(position);
		// Tapping the footer row yields null, because the footer was added without a data object,
		// so nothing is returned.
		if (warecode == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("warecode", warecode);
		sendBroadcast(intent);
		// Result code 1 is also what onActivityResult forwards, so a selection made further down
		// the chain reaches the first caller the same way.
		setResult(1, intent);
		finish();
	}

	class MyTask extends
			android.os.AsyncTask<String, List<String>, ArrayList<WareCode>> {
		private String sizeId;
		private String colorId;
		private String sizeName;
		private String colorName;
		private ArrayList<WareCode> rows;
		/**
		 * Field initialisers run on the UI thread when the task is constructed, so these hold the
		 * query and page that were current at that moment.
		 */
		private final int taskQueryId = queryId;
		private final int taskPage = page;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// rows starts as a copy of the rows already shown, so the background step can append
			// to it without touching the list the adapter holds.
			rows = new ArrayList<WareCode>(list2);
		}

		@Override
		protected void onPostExecute(ArrayList<WareCode> result) {
			super.onPostExecute(result);
			// A newer query has started since this task was created, so its rows would mix with
			// the new results.
			if (taskQueryId != queryId)
				return;
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// null covers no matches, a server error and a failure; rows already shown stay, and
			// the counters drop to 0 only when nothing is listed.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list2.isEmpty()) {
					showRecord.setText("0");
					totalRecord.setText("0");
				}
			} else {
				// Derived from the task's own page rather than incremented; for example, a task
				// for page 3 that succeeds sets page to 4.
				page = taskPage + 1;
				list2 = result;
				// listSize counts every row shown so far, not just the last page, because result
				// also holds the earlier rows.
				listSize = result.size();
				if (adapter == null) {
					adapter = new WarecodeHelpAdapter(WarecodeHelpActivity.this,
							result);
					warecodeList.setAdapter(adapter);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isLoading = false;
				} else {
					adapter.onDateChange(result);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
			}
		}

		@Override
		protected ArrayList<WareCode> doInBackground(String... params) {
			// Posts to the UI thread; the dialog is closed in onPostExecute or in the failure path
			// below.
			showProgressBar();
			String fieldlist;
			try {
				fieldlist = "a.wareid,a.wareno,a.entersale,a.retailsale,a.sale1,"
						+ "a.sale2,a.sale3,a.sale4,a.sale5,a.units,a.warename,b.typename,c.brandname,"
						+ "a.colorid0,a.sizeid0,a.imagename0";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", taskPage);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "wareno");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", fieldlist);
				
				if (tag == 2) {
					// All spaces are removed, not just those at the ends: " ab c " is sent as
					// "abc".
					key = searchTxt.getText().toString().trim().replace(" ", "");
					jsonObject.put("findbox", key);
				}
				// When the checkbox is ticked, the list is limited to the provider id passed in by
				// the caller.
				if (isCBChecked) {
					jsonObject.put("provid", provid);
				}
				String response = HttpUtils.doPost("warecodelisthelp",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A "syserror" key marks a server-side error; its text is shown in a prompt
				// dialog, and the task returns null.
				if (!json.has("syserror")) {
					total = json.getInt("total");
					JSONArray array = json.getJSONArray("rows");
					// Zero matches returns null before any row is read, leaving the counters to
					// onPostExecute.
					if (total < 1) {
						return null;
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						wareid = obj.getString("WAREID");
						warename = obj.getString("WARENAME");
						wareno = obj.getString("WARENO");
						brandname = obj.getString("BRANDNAME");
						typename = obj.getString("TYPENAME");
						// colorId and sizeId are task fields, so they are reset for a row without
						// these keys.
						this.colorId = obj.has("COLORID0") ? obj.getString("COLORID0") : null;
						this.sizeId = obj.has("SIZEID0") ? obj.getString("SIZEID0") : null;
						String imageurl = obj.getString("IMAGENAME0");
						String entersale = obj.getString("ENTERSALE");
						String retailsale = obj.getString("RETAILSALE");
						String sale1 = obj.getString("SALE1");
						String sale2 = obj.getString("SALE2");
						String sale3 = obj.getString("SALE3");
						String sale4 = obj.getString("SALE4");
						String sale5 = obj.getString("SALE5");
						String units = obj.getString("UNITS");

						WareCode wareCode = new WareCode(wareid, warename,
								wareno, brandname, typename);
						wareCode.setSeasonName(imageurl);
						wareCode.setImgName(imageurl);
						wareCode.setUnits(units);
						wareCode.setEnterSale(entersale);
						wareCode.setRetailsale(retailsale);
						wareCode.setSale1(sale1);
						wareCode.setSale2(sale2);
						wareCode.setSale3(sale3);
						wareCode.setSale4(sale4);
						wareCode.setSale5(sale5);
						wareCode.setColorid0(colorId);
						wareCode.setColorname(colorName);
						wareCode.setSizeid0(sizeId);
						wareCode.setSizename(sizeName);
						rows.add(wareCode);
					}
					// Holds the earlier rows followed by this page.
					return rows;
				} else {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(WarecodeHelpActivity.this, accid, accname, syserror);
							
						}
					});

				}
			} catch (Exception e) {
				// Any network or parse failure shows a network toast and closes the loading
				// dialog; the task then returns null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
						LoadingDialog.setLoadingDialogDismiss(dialog);
					}
				});
			}
			return null;

		}
	}

	private void onLoad() {

		// Compares the rows loaded with the server total; for example, 40 loaded of 40 shows the
		// all-loaded toast instead of sending another request.
		if (list2.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The dialog is created on first use and reused for later loads.
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(WarecodeHelpActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
}
