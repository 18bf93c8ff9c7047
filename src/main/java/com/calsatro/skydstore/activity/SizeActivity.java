/*
 * Lists size records from the "sizecodelist" endpoint one page at a time. Each MyTask saves a copy
 * of list and the current searchId before it runs. In the background it posts a request built from
 * page, stat and the tag mode (plain, filter pairs or search-box text), and appends the parsed
 * rows to that copy. onPostExecute adopts the result only if searchId hasn't changed since the
 * task started. Scrolling to the footer asks for the next page until list.size() reaches total.
 * Rows come in through the "AddSize" broadcast and are edited, deleted or refiltered through
 * result codes 5, 6 and 7 from child screens.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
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
import com.calsatro.skydstore.adapter.SizeAdapter;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SizeActivity extends BaseActivity {
	private ListView sizeList;
	private Size size;
	private TextView showRecord, totalRecord, title;
	private LayoutInflater inflater;
	private View footer;
	private SizeAdapter adapter;
	private ImageButton clearImgBtn, filterBtn, addBtn, backBtn, findBtn;
	private Intent intent;
	private EditText sizeNameTxt;
	private boolean isLoading;
	/**
	 * The next page to request; it is incremented after each non-null result and reset to 1
	 * whenever a new query starts.
	 */
	private int page = 1;
	private int searchId; // 每次查询、清除或筛选加一，之前开始的加载结果作废
	private String accid, accname, epid;
	private String sizeName, sizeNum, sizeId, strURI, groupNum;
	private List<Size> list = new ArrayList<Size>();
	private List<String[]> listFilter;
	/**
	 * total is the server's record count and listSize is the number of rows shown; lastVisibleItem
	 * and totalItemCount are kept by onScroll for the end-of-list check.
	 */
	private int total, listSize, position, lastVisibleItem, totalItemCount;
	private Dialog dialog;
	/**
	 * tag selects the request mode: 1 is the plain list, 2 adds the listFilter pairs, and 3 sends
	 * the search-box text. stat is sent as "noused" and passed on to the edit screen.
	 */
	private int tag = 1,stat=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_size);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		new MyTask().execute();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AddSize");
		// Registered here and unregistered in onDestroy, so broadcasts arrive only while the
		// activity exists.
		registerReceiver(mRefreshReceiver, intentFilter);

	}

	private void initView() {
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;

		title = (TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("尺码资料");
		}

		sizeNameTxt = (EditText) findViewById(R.id.et_quick_search);
		sizeNameTxt.addTextChangedListener(this);
		backBtn = (ImageButton) findViewById(R.id.img_common_back);
		clearImgBtn = (ImageButton) findViewById(R.id.img_common_delete);
		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		addBtn = (ImageButton) findViewById(R.id.img_common_add);
		filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
		sizeList = (ListView) findViewById(R.id.sizeLV_s);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		inflater = LayoutInflater.from(getApplicationContext());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		sizeList.addFooterView(footer);
		sizeList.setOnItemClickListener(this);
		addBtn.setOnClickListener(this);
		clearImgBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		sizeList.setOnScrollListener(this);
		sizeNameTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
	}

	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("AddSize")) {
				Size addSize = (Size) intent.getSerializableExtra("size");
				// No adapter or nothing listed, so the new size becomes the only row and both
				// counts become 1.
				if (adapter == null || total == 0) {
					list.add(addSize);
					adapter = new SizeAdapter(SizeActivity.this, list);
					sizeList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					total = 1;
					listSize = 1;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				} else {
					// addItem returns the adapter's new row count, and that count becomes the
					// shown count.
					listSize = adapter.addItem(addSize);
					adapter.notifyDataSetChanged();
					total++;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshReceiver);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With first visible item 0, 10 items visible and 10 items in total (footer included),
		// lastVisibleItem is 10, which equals totalItemCount, so the end of the list has been
		// reached.
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
			// isLoading prevents a second request until onPostExecute resets it.
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}

		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == addBtn.getId()) {
			intent = new Intent();
			intent.setClass(this, SizeAddActivity.class);
			startActivity(intent);
		} else if (v.getId() == filterBtn.getId()) {
			intent = new Intent();
			intent.setClass(this, SizeFilterActivity.class);
			startActivityForResult(intent, 1);
		} else if (v.getId() == backBtn.getId()) {
			SharedPreferences sharedPreferences = getSharedPreferences("SIZE", MODE_PRIVATE);
			// Clears the "SIZE" preferences before leaving the screen.
			sharedPreferences.edit().clear().commit();
			onBackPressed();
		} else if (v.getId() == clearImgBtn.getId()) {
			sizeNameTxt.setText("");
			// Clearing the text reloads only when a search-box query is active; in the other modes
			// it just empties the field.
			if (tag == 3) {
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				page = 1;
				// Bumping searchId makes onPostExecute ignore any task that is already running.
				searchId++;
				tag = 1;
				new MyTask().execute();
			}
		} else if (v.getId() == findBtn.getId()) {
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			page = 1;
			searchId++;
			tag = 3;
			new MyTask().execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row has no data item, so a tap on it returns null and is ignored.
		size = (Size) sizeList.getItemAtPosition(position);
		if (size == null) {
			return;
		}
		intent = new Intent();
		intent.setClass(this, SizeModiActivity.class);
		intent.putExtra("size", size);
		intent.putExtra("position", position);
		intent.putExtra("STAT", stat);
		startActivityForResult(intent, 1);

	}

	@Override
	public void afterTextChanged(Editable s) {

		String sizeName1 = s.toString();
		// When the search text becomes empty, the record counts are shown again.
		if (sizeName1.equals("")) {
			showRecord.setText("" + listSize);
			totalRecord.setText("" + total);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		showRecord.setText("" + listSize);
		totalRecord.setText("" + total);

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		String serchtxt = s.toString();
		if (serchtxt.length() > 0) {
			clearImgBtn.setVisibility(View.VISIBLE);
		} else {
			clearImgBtn.setVisibility(View.GONE);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code rather than the request code: 5 replaces a row, 6 deletes a
		// row and 7 applies a new filter.
		switch (resultCode) {
		case 5:
			size = (Size) data.getSerializableExtra("size");
			position = data.getIntExtra("position", 0);
			adapter.update(position, size);
			break;
		case 6:
			position = data.getIntExtra("position", 0);
			listSize = adapter.deleItem(position);
			total--;
			showRecord.setText("" + listSize);
			totalRecord.setText("" + total);
			// Steps page back by one but never below 1, so page 3 becomes 2 and page 1 stays 1.
			if ((page - 1) == 0) {
				page = 1;
			} else {
				page--;
			}
			break;
		case 7:
			// Each entry is a key/value pair that doInBackground copies into the request while tag
			// is 2.
			listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
			stat = data.getIntExtra("STAT", 0);
			page = 1;
			searchId++;
			tag = 2;
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	private void onLoad() {
		// When every record is loaded (for example, 45 rows against a total of 45), no request is
		// made and the footer is hidden.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
			return;
		}
		new MyTask().execute();

	}

	private void showProgressBar() {
		// Runs on the UI thread because doInBackground calls this method.
		runOnUiThread(new Runnable() {
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(SizeActivity.this);
				dialog.show();
			}
		});
	}

	class MyTask extends AsyncTask<String, List<String>, List<Size>> {
		/**
		 * A copy of list taken at start; the new page is appended to it, so the result holds all
		 * earlier rows plus the new ones.
		 */
		private List<Size> rows;
		private int id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			rows = new ArrayList<Size>(list);
			id = searchId;
		}

		@Override
		protected void onPostExecute(List<Size> result) {
			// The dialog is dismissed even when the result is about to be discarded as stale.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// The task started under an older searchId, so its rows belong to a query that has
			// been replaced.
			if (id != searchId) {
				return;
			}
			// A null result comes from a zero total, a server error or an exception. When no rows
			// are held, the shown row count becomes 0.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					if (adapter != null) {
						adapter.clear();
					} else {
						adapter = new SizeAdapter(SizeActivity.this, list);
						sizeList.setAdapter(adapter);
					}
				}
			} else {
				page++;
				// drop entries whose size id already appears earlier in the list
				for (int i = 0; i < result.size(); i++) {
					// Walks j down from the end, so removing an element never shifts an index that
					// is still to be checked; ids [A, B, A] become [A, B].
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getSizeId().equals(result.get(j).getSizeId())) {
							result.remove(j);
						}
					}
				}
				// result is a copy of list with this page added, so rows accumulate across pages.
				list = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new SizeAdapter(SizeActivity.this, result);
					sizeList.setAdapter(adapter);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading = false;
				} else {
					// An existing adapter gets the new list instead of being replaced, which keeps
					// the list's scroll position.
					adapter.onDateChange(result);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
			}
		}

		@Override
		protected List<Size> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				// Each page holds Constants.ROWS records, sorted by size id in ascending order.
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "sizeid");
				jsonObject.put("order", "asc");
				jsonObject.put("noused", stat);
				jsonObject.put("fieldlist", "sizeid,sizename,groupno,sizeno,noused");
				if(tag == 2){
					if (listFilter != null) {
						for (String[] s : listFilter) {
							// s[0] is the field name and s[1] its value; a later pair with the
							// same name overwrites an earlier one.
							jsonObject.put(s[0], s[1]);
						}
					}
				}else if(tag == 3){
					String findbox = sizeNameTxt.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				
				String result1 = HttpUtils.doPost("sizecodelist", jsonObject, 0);
				JSONObject json = new JSONObject(result1);
				// Any "syserror" text in the response opens the prompt dialog, and the method then
				// falls through to return null.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(SizeActivity.this, accid, accname, syserror);
						}
					});

				} else {
					// A total below 1 returns null, which onPostExecute handles as an empty
					// result.
					total = json.getInt("total");
					if(total >= 1) {
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							sizeName = obj.getString("SIZENAME");
							sizeNum = obj.getString("SIZENO");
							sizeId = obj.getString("SIZEID");
							groupNum = obj.getString("GROUPNO");
							// A non-numeric NOUSED value throws, and the catch below then shows
							// the network toast and returns null.
							int noused=Integer.parseInt(obj.getString("NOUSED"));
							Size size = new Size(sizeId, sizeName, sizeNum,groupNum, noused);
							rows.add(size);
						}
						return rows;
					} else {
						return null;
					}
				}
			} catch (Exception e) {
				// Any network or JSON failure ends here, shows a toast on the UI thread and yields
				// null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
				return null;
			}
			return null;

		}

	}

}
