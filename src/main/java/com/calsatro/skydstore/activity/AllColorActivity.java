/*
 * Shows a paged, scrollable list of colors fetched from the server and lets the user pick one to
 * return to the caller. MyTask builds a colorlist request for the next page, parses the JSON rows
 * and appends them to a copy of the current list, which then replaces the list and refreshes the
 * adapter. Scrolling to the footer calls onLoad, which starts another MyTask until the list holds
 * as many rows as the server's reported total. Colors created elsewhere arrive through the
 * "AddColor" broadcast, which is registered in onCreate and unregistered in onDestroy.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.ColorHelpAdapter;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择颜色主页
 *
 */
public class AllColorActivity extends BaseActivity {
	private ImageButton addBtn, backBtn, clearBtn;
	private ListView infoList;
	private List<Color> list = new ArrayList<Color>();
	private EditText searchTxt;
	private String key, accid, epid;
	private LayoutInflater inFlater;
	private View footer;
	private TextView showRecord, totalRecord, title;
	/**
	 * total is the server-reported row count from the latest response; listSize is the number of
	 * rows currently shown, and both feed the record counters.
	 */
	private int total, listSize;
	private ColorHelpAdapter adapter;
	private boolean isLoading;
	/**
	 * Chooses the request form in MyTask: 1 fetches all colors, 2 filters by the search box text.
	 */
	private int tag = 1;
	private int lastVisibleItem;
	private int totalItemCount;
	private Dialog dialog;
	/**
	 * Next page number to request; MyTask increments it only after a response with at least one
	 * row.
	 */
	private int page = 1;
	/**
	 * Declared but not read by any code shown here.
	 */
	ArrayList<Color> list2 = new ArrayList<Color>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.activity_allcolor);
		initView();
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		// The signature is derived from epid and appended as-is to each request URL after accid.
		key = SingatureUtil.getSingature(epid);
		RegisterBrodcast();
		// Fetches the first page as soon as the view and credentials are ready.
		new MyTask().execute();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_help);
		title.setText("颜色帮助");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
		addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		searchTxt.addTextChangedListener(new MyWatcher());
		infoList = (ListView) findViewById(R.id.infoList);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		inFlater = LayoutInflater.from(getApplicationContext());
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		// The footer stays attached permanently, but its loading indicator is hidden until the
		// user scrolls to the bottom.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		infoList.addFooterView(footer);
		infoList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With 20 rows plus the footer, totalItemCount is 21; when the first visible item
				// is 11 and 10 are visible, lastVisibleItem is 21, so the bottom has been reached
				// and a load starts once scrolling stops.
				if (totalItemCount == lastVisibleItem
						&& scrollState == SCROLL_STATE_IDLE) {
					// isLoading prevents a second request from starting while one is still in
					// flight.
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
				AllColorActivity.this.totalItemCount = totalItemCount;
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchTxt.setText("");
			}
		});
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AllColorActivity.this, ColorAddActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		infoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition returns null for the footer row, so tapping the footer does
				// nothing.
				Color color = (Color) infoList.getItemAtPosition(position);
				if (color == null) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("color", color);
				// The caller receives the chosen Color under the "color" extra with result code
				// 33.
				setResult(33, intent);
				finish();
			}
		});
	}

	public class MyWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only toggles the clear button; typing does not trigger a new request.
			String str = s.toString();
			if (str.length() > 0) {
				clearBtn.setVisibility(View.VISIBLE);
			} else {
				clearBtn.setVisibility(View.GONE);
			}
		}

	}

	//载入数据
	private void onLoad() {
		// Once every reported row is loaded, no request is sent; the indicator is hidden and
		// isLoading is reset so a later scroll can check again.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	//显示进度对话框
	private void showProgressBar() {
		// doInBackground calls this off the UI thread, so the dialog is created and shown on the
		// UI thread; onPostExecute dismisses it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(AllColorActivity.this);
				dialog.show();
			}
		});
	}

	//colorlist
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Color>> {

		/**
		 * Starts as a copy of the current list, so each task returns the previous rows plus the
		 * new page rather than the page alone.
		 */
		private ArrayList<Color> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			rows = new ArrayList<Color>(list);
		}

		@Override
		protected void onPostExecute(ArrayList<Color> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				// The accumulated list replaces the old one, so list.size() is compared with total
				// on the next onLoad.
				list = result;
				listSize = list.size();
				// The first successful load creates and attaches the adapter; later loads only
				// hand it the new list.
				if (adapter == null) {
					adapter = new ColorHelpAdapter(AllColorActivity.this, result);
					infoList.setAdapter(adapter);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading = false;
				} else {
					adapter.onDateChange(result);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
			} else {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}

		}

		@Override
		protected ArrayList<Color> doInBackground(String... params) {
			showProgressBar();
			String str = null;
			if (tag == 1) {
				str = new StringBuilder(Constants.HOST).append("action=colorlist&page=")
						.append(page).append("&rows=").append(Constants.ROWS)
						.append("&sort=colorid&order=asc&accid=").append(accid)
						.append(key).append("&fieldlist=colorid,colorname,colorno")
						.toString();
			} else if (tag == 2) {
				String strName = searchTxt.getText().toString();
				str = new StringBuilder(Constants.HOST).append("action=colorlist&page=")
						.append(page).append("&rows=").append(Constants.ROWS)
						.append("&sort=colorid&order=asc&accid=").append(accid)
						.append(key).append("&colorname=").append(Uri.encode(strName))
						.append("&fieldlist=colorid,colorname,colorno")
						.toString();
			}
			URI uri = URI.create(str);
			String result = HttpUtils.get(uri);
			try {
				JSONObject json = new JSONObject(result);
				// total is overwritten even when the response has no rows, so onLoad compares
				// against the newest count.
				total = Integer.parseInt(json.getString("total"));
				JSONArray array = json.getJSONArray("rows");
				// A positive total means a page was returned; zero means no data, and a negative
				// value is treated as a request error.
				if (total >= 1) {
					page++;
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String colorname = obj.getString("COLORNAME");
						String colorid = obj.getString("COLORID");
						String colorno = obj.getString("COLORNO");
						Color color = new Color(colorid, colorname, colorno);
						rows.add(color);
					}
					return rows;
				} else if (total == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AllColorActivity.this, "暂无数据",
									Toast.LENGTH_LONG).show();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AllColorActivity.this, "请求出错",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("colorhelpActivity....", "json解析异常......");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AllColorActivity.this, "请求出错",
								Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}
	}

	BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast is ignored until the first page has created the adapter; addItem
			// returns the new row count, and total is incremented to match.
			if (intent.getAction().equals("AddColor") && adapter != null) {
				Color color = (Color) intent.getSerializableExtra("color");
				listSize = adapter.addItem(color);
				total++;
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
			}
		}
	};

	// 注册广播
	private void RegisterBrodcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("AddColor");
		registerReceiver(MReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate so it is not left attached after the
		// activity is gone.
		unregisterReceiver(MReceiver);
	}
}
