/*
 * Shows a scrollable, server-backed list of guest types that the user can page through, filter by
 * name, pick from, or add to. MyTask posts the page number and, when tag is 2, the search text to
 * the "guesttypelist" service. It appends the returned rows to a copy of list2 and hands the
 * merged list back to the UI thread, which swaps it into list, list2 and the adapter. Scrolling to
 * the footer while idle calls onLoad, which starts another MyTask until the loaded count reaches
 * total. A chosen or newly added guest type goes back to the caller with result code 34, and
 * "action.addGuestType" broadcasts append items to the current list.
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
import com.calsatro.skydstore.adapter.GuestTypeHelpAdapter;
import com.calsatro.skydstore.domain.GuestType;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuestTypeHelpActivity extends BaseActivity {
	private ImageButton backBtn, searchBtn, clearBtn, addBtn; // 后退,搜索,取消,添加按钮
	private TextView title, showRecord, totalRecord; // 标题,显示数量和总数量
	private EditText searchTxt; // 搜索框输入
	private ListView guestTypeList;// 会员类型列表
	private Dialog dialog; // 进度条对象
	private View footer; // 添加到ListView视图中的视图
	private int totalItemCount; // 当前项的总数
	private int lastVisibleItem; // 最后的视图
	private int listSize; // 视图数量
	private boolean isLoading;// 是否加载
	private GuestTypeHelpAdapter adapter; // 适配器

	private int total; // 服务器端返回数量
	private ArrayList<GuestType> list = new ArrayList<GuestType>(); // 会员类型列表
	private LayoutInflater inFlater; // 用于加载列表底部视图
	private int page = 1; // 页数
	/**
	 * 1 loads every guest type; 2 sends the search box text as "findbox" so the server filters by
	 * name.
	 */
	private int tag = 1;
	/**
	 * Starts as the name passed in the intent, then is replaced by the trimmed search text on each
	 * filtered request.
	 */
	private String vtname;
	// 各页累积的会员类型
	ArrayList<GuestType> list2 = new ArrayList<GuestType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
		setListener();
		RegisterReceiver();
		new MyTask().execute();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		vtname = getIntent().getStringExtra("vtname");
		title = (TextView) findViewById(R.id.tv_common_title_help);
		title.setText("会员类型帮助");
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
		searchBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
		guestTypeList = (ListView) findViewById(R.id.helpLV);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		inFlater = LayoutInflater.from(getApplicationContext());
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		// The loading row stays hidden until a page request is actually triggered from scrolling.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		guestTypeList.addFooterView(footer);
		searchTxt.setText(vtname);
		// A name passed by the caller makes the first request a filtered one.
		if (!"".equals(searchTxt.getText().toString())) {
			tag = 2;
		}
	}

	/**
	 * 设置相关控件监听
	 */
	private void setListener() {
		searchBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		searchTxt.addTextChangedListener(this); // 搜索框监听
		guestTypeList.setOnItemClickListener(this);
		guestTypeList.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The counts come from onScroll and include the footer, so they match only when the footer
		// row is on screen. For example, with 20 rows plus the footer, first visible 12 and 9
		// visible gives 21 == 21.
		if (totalItemCount == lastVisibleItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Blocks a second request while one is running; MyTask clears the flag in
			// onPostExecute.
			if (isLoading == false) {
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
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			this.onBackPressed();
		} else if (v.getId() == searchBtn.getId()) {
			// A new search restarts paging from the first page.
			page = 1;
			tag = 2;
			if (adapter != null) {
				adapter.clear();
			}
			new MyTask().execute();
		} else if (v.getId() == clearBtn.getId()) {
			// With no filter active, only the text is cleared; otherwise the unfiltered list is
			// reloaded from page 1.
			if (tag == 1) {
				searchTxt.setText("");
			} else {
				searchTxt.setText("");
				page = 1;
				tag = 1;
				if (adapter != null) {
					adapter.clear();
				}
				new MyTask().execute();
			}
		} else if (v.getId() == addBtn.getId()) {
			Intent intent = new Intent();
			intent.setClass(this, GuestTypeAddActivity.class);
			intent.putExtra("isFromHelp", true);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Code 34 means a guest type was chosen or created, so it is passed straight back to this
		// screen's caller.
		if (resultCode == 34) {
			setResult(34, data);
			finish();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String searchContent = s.toString();
		if (searchContent.length() > 0) {
			clearBtn.setVisibility(View.VISIBLE);
		} else {
			clearBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GuestType guestType = (GuestType) guestTypeList
				.getItemAtPosition(position);
		// Tapping the footer gives a null item, since it was added without data.
		if (guestType == null) {
			return;
		}
		Intent resultIntent = new Intent();
		resultIntent.putExtra("guestType", guestType);
		setResult(34, resultIntent);
		finish();
	}

	// 加载数据
	private void onLoad() {
		// Equal counts mean every server row is already loaded, so no request is sent.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	// 会员类型查找异步任务
	class MyTask extends AsyncTask<String, List<String>, ArrayList<GuestType>> {
		private ArrayList<GuestType> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is taken on the UI thread before the request, so each new page is appended
			// after the pages already shown.
			rows = new ArrayList<GuestType>(list2);
		}

		@Override
		protected void onPostExecute(ArrayList<GuestType> result) {
			super.onPostExecute(result);
			// Closes the dialog opened by showProgressBar at the start of doInBackground.
			dialog.dismiss();
			// A null result, from a server error, zero matches or an exception, leaves the current
			// list and counts unchanged.
			if (result != null) {
				list = result;
				list2 = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new GuestTypeHelpAdapter(GuestTypeHelpActivity.this, result);
					guestTypeList.setAdapter(adapter);
				} else {
					// The adapter receives the whole accumulated list, not just the new page.
					adapter.onDateChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
				}
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
			}
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
		}

		@Override
		protected ArrayList<GuestType> doInBackground(String... params) {
			// doInBackground runs off the UI thread, so the dialog is created and shown through
			// runOnUiThread.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "vtid");
				jsonObject.put("order", "asc");
				jsonObject.put("noused", 0);
				jsonObject.put("fieldlist",
						"vtid,vtname,discount,centrate,noused");
				if (tag == 2) {
					vtname = searchTxt.getText().toString().trim();
					jsonObject.put("findbox", vtname);
				}
				String result = HttpUtils
						.doPostBuy("guesttypelist", jsonObject, 0);

				// 返回的json
				JSONObject jsonResult = new JSONObject(result);
				if (jsonResult.has("syserror")) {
					String error = jsonResult.getString("syserror");
					final String errorcode = error;
					// The error text is shown in a dialog on the UI thread, and the method then
					// falls through to return null.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(GuestTypeHelpActivity.this, "", "", errorcode);
						}
					});
				} else {
					// Stored for onLoad's end-of-data check and for the total label.
					total = jsonResult.getInt("total");
					JSONArray jsonArray = jsonResult.getJSONArray("rows");
					// 会员类型列表
					if (total >= 1) {
						// The page advances only after a non-empty response, so the next scroll
						// load asks for the following page.
						page++;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							String vtId = jsonObj.getString("VTID");
							String vtName = jsonObj.getString("VTNAME");
							String discount = ArithUtils.format(1,
									jsonObj.getString("DISCOUNT"));
							String centrate = jsonObj.getString("CENTRATE");
							String noused = jsonObj.getString("NOUSED");
							GuestType guestType = new GuestType(vtId, vtName,
									discount, centrate, noused);
							// Rows are appended to a copy of list2, which keeps every page loaded so far.
							rows.add(guestType);
						}
						// The returned list is the earlier pages plus this one, which
						// onPostExecute stores as the new list and list2.
						return rows;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in building the request, the network call or parsing ends here with
				// a toast and a null result.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(GuestTypeHelpActivity.this.getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG)
								.show();
					}
				});
			}

			return null;
		}
	}

	/**
	 * 进度显示
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(GuestTypeHelpActivity.this);
				dialog.show();
			}
		});
	}

	/**
	 * 注册广播
	 */
	private void RegisterReceiver() {
		// Lets this screen pick up guest types created elsewhere while it is still open.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.addGuestType");
		this.registerReceiver(MReceiver, filter);
	}

	/**
	 * 销毁广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		this.unregisterReceiver(MReceiver);
	}

	/* 自定义广播接收器 **/
	BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.addGuestType")) {
				GuestType guestType = (GuestType) intent.getSerializableExtra("guestType");	
				// With no adapter yet, nothing has loaded, so the new item starts the list and
				// both counters read 1.
				if (adapter == null) {
					list.add(guestType);
					adapter = new GuestTypeHelpAdapter(GuestTypeHelpActivity.this, list);
					guestTypeList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					showRecord.setText("" + 1);
					totalRecord.setText("" + 1);
				} else {
					// addItem returns the new row count, and the server total is raised by one to
					// match.
					listSize = adapter.addItem(guestType); // 主页面适配器更新数据
					total = total + 1;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
			}
		}
	};
}
