/*
 * Shows a paged list of the supplier accounts linked to the current account, fetched from the
 * "mysellerlist" endpoint. MyTask posts the page, the row count, the sort and, in search mode, a
 * findbox keyword. It appends the parsed rows to a copy of listMysell, and onPostExecute removes
 * duplicates, sorts the rows, hands them to MysellAdapter and refreshes the shown/total counters.
 * Scrolling to the bottom while the list is idle requests the next page, with isLoading preventing
 * overlapping loads, while the clear and find buttons restart from page 1 in mode 1 (plain list)
 * or mode 2 (keyword search). A delete broadcast removes a row through the adapter and steps the
 * counters and page back, and child screens returning result code 1 or 2 reload from page 1.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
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
import com.calsatro.skydstore.adapter.MysellAdapter;
import com.calsatro.skydstore.domain.Mysell;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的供应商
 */
public class MysellActivity extends BaseActivity {
	private TextView tv_title, tv_unread_msg, tv_showRecord, tv_totalRecord;
	private ImageButton imgbtn_back, imgbtn_apply, imgbtn_buyadd, imgBtn_find,
			imgBtn_delete;
	private EditText et_quick_search;
	private ListView lv_mybuy;
	/**
	 * Set true only when a scroll-triggered load starts and cleared in onPostExecute, so further
	 * bottom scrolls do nothing while a page is in flight.
	 */
	private boolean isLoading;
	private LayoutInflater inflater;
	private View footer;
	/**
	 * page is the next page to request and advances in doInBackground only when the server total
	 * is at least 1; showNumber is the number of rows held after de-duplication and total is the
	 * server count, and onLoad compares the two to stop paging.
	 */
	private int page = 1, showNumber, total;
	private ArrayList<Mysell> list = new ArrayList<Mysell>();
	private MysellAdapter adapter;
	/**
	 * Mode 1 lists everything; mode 2 adds the search box text as findbox to each request.
	 */
	private int mode = 1;
	private Dialog dialog;
	private String accname, accid, epid, key;
	/**
	 * Filled by onScroll; lastVisibleItem is the index just past the last visible row, so it
	 * equals totalItemCount (which counts the footer) once the list bottom is reached.
	 */
	private int lastVisibleItem, totalItemCount;
	/**
	 * Rows gathered across all loaded pages; each MyTask copies it in onPreExecute and appends the
	 * new page, so every result holds every page so far.
	 */
	ArrayList<Mysell> listMysell = new ArrayList<Mysell>();
	private MyBroadcaseReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybuy);

		this.initView();
		this.setListener();
		// The receiver registered here is unregistered in onDestroy; the two calls must stay
		// paired or the receiver outlives the activity.
		this.registerBroadcast();
		new MyTask().execute();
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.mysellinfo.delete");
		receiver = new MyBroadcaseReceiver();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 显示未读信息条数
		String mysellUnread = MainActivity.mysellUnread;
		if (mysellUnread != null) {
			if (mysellUnread.equals("0")) {
				tv_unread_msg.setVisibility(View.GONE);
			} else {
				tv_unread_msg.setText(mysellUnread);
				tv_unread_msg.setVisibility(View.VISIBLE);
			}
		} else {
			tv_unread_msg.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * 初始化布局组件
	 */
	private void initView() {
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epid = MainActivity.epid;

		tv_title = (TextView) findViewById(R.id.tv_mybuy_musell);
		tv_title.setText("我的供应商");
		tv_unread_msg = (TextView) findViewById(R.id.tv_mybuy_unread_msg);// 未读信息
		imgbtn_back = (ImageButton) findViewById(R.id.img_mybuy_back);// 返回按钮
		imgbtn_apply = (ImageButton) findViewById(R.id.img_mybuy_apply);// 申请按钮
		imgbtn_buyadd = (ImageButton) findViewById(R.id.img_mybuy_add);// 添加按钮
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		lv_mybuy = (ListView) findViewById(R.id.lv_mybuy);

		inflater = LayoutInflater.from(getApplicationContext());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// The loading row stays hidden except while a page is being fetched.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_mybuy.addFooterView(footer);

		// 设置查询输入框的最大长度
		et_quick_search
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
	}

	/**
	 * 监听按钮操作
	 */
	private void setListener() {
		imgbtn_back.setOnClickListener(this);
		imgbtn_apply.setOnClickListener(this);
		imgbtn_buyadd.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		lv_mybuy.setOnItemClickListener(this);
		lv_mybuy.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_mybuy_back:// 返回按钮
			this.finish();
			break;
		case R.id.img_mybuy_add:// 添加按钮
			Intent intent = new Intent(MysellActivity.this,
					MysellAddActivity.class);
			startActivity(intent);
			break;
		case R.id.img_mybuy_apply:// 申请按钮
			Intent it = new Intent(MysellActivity.this,
					MysellApplyActivity.class);
			startActivityForResult(it, 0);
			break;
		case R.id.img_common_delete:
			// Clearing the text also returns to mode 1, so the next request carries no findbox.
			et_quick_search.setText("");
			mode = 1;
			page = 1;
			if (adapter != null) {
				listMysell.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_find:// 查询按钮
			// Keeps the typed text and switches to mode 2 so doInBackground sends it as findbox.
			page = 1;
			mode = 2;
			if (adapter != null) {
				listMysell.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;

		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		String str = s.toString();
		if (str.length() == 0) {
			this.imgBtn_delete.setVisibility(View.GONE);
		} else {
			this.imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Branches on the result code the child returned, not on the request code; case 1 reloads
		// only when the returned "state" extra is "1", which needs data to be non-null.
		switch (resultCode) {
		case 1:
			String state = data.getStringExtra("state");
			if (state != null) {
				if (state.equals("1")) {
					adapter.clear();
					page = 1;
					new MyTask().execute();
				}
			}
			break;
		case 2:
			list.clear();
			listMysell.clear();
			adapter.clear();
			page = 1;
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The footer was added with no data object, so tapping it yields null here and is ignored.
		Mysell mysell = (Mysell) lv_mybuy.getItemAtPosition(position);
		if (mysell == null) {
			return;
		}
		Intent it = new Intent(MysellActivity.this, MysellInfoActivity.class);
		it.putExtra("mysell", mysell);
		// MyBroadcaseReceiver reads an int extra under the same "position" key to choose which row
		// the adapter deletes.
		it.putExtra("position", position);
		startActivityForResult(it, 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: 20 rows plus the footer give totalItemCount 21; with first visible item 12 and
		// 9 visible, lastVisibleItem is 21, so once scrolling stops the next page loads.
		if (lastVisibleItem == totalItemCount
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
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	/**
	 * 加载更多
	 */
	private void onLoad() {
		// When every server row is already shown (for example 35 of 35), no request is made and
		// the footer is hidden again.
		if (showNumber == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(MysellActivity.this, "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * 显示数据条数
	 */
	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(total + "");
	}

	/**
	 * 开启进度条
	 */
	public void showProgressBar() {
		// Called from doInBackground, so the dialog is created and shown on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(MysellActivity.this);
				dialog.show();
			}
		});
	}

	class MyTask extends AsyncTask<String, Void, ArrayList<Mysell>> {
		private ArrayList<Mysell> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The snapshot is taken on the UI thread before the background work, so doInBackground
			// appends to this copy rather than to listMysell itself.
			rows = new ArrayList<Mysell>(listMysell);
		}

		@Override
		protected void onPostExecute(ArrayList<Mysell> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// A null result means an error or a total below 1. An adapter is still set and, when
			// no rows are held, both counts show 0.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				adapter = new MysellAdapter(MysellActivity.this, list);
				lv_mybuy.setAdapter(adapter);

				if (list.isEmpty()) {
					showNumber = 0;
					total = 0;
					showNumber();
				}
			} else {
				// 集合去掉重复的数据
				Set<Mysell> set = new HashSet<Mysell>(result);
				result.clear();
				result.addAll(set);

				// Both fields now point at the same list, so the next MyTask copies these rows and
				// the clear paths empty this one object.
				list = result;
				listMysell = result;

				Collections.sort(result);
				showNumber = result.size();
				// The first successful load creates the adapter; later pages go through
				// onDataChange with the merged list.
				if (adapter == null) {
					isLoading = false;
					adapter = new MysellAdapter(MysellActivity.this, result);
					lv_mybuy.setAdapter(adapter);
					showNumber();
				} else {
					isLoading = false;
					adapter.onDataChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
					showNumber();
				}
			}
		}

		@Override
		protected ArrayList<Mysell> doInBackground(String... params) {
			showProgressBar();
			// This local shadows the field and stays null unless the total is at least 1 and
			// nothing throws, which routes the result into the null branch of onPostExecute.
			ArrayList<Mysell> list = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "accid1");
				jsonObject.put("order", "asc");
				jsonObject.put("accid", accid);
				jsonObject
						.put("fieldlist",
								"a.id,b.accid,a.lastdate,b.accname,b.company,b.mobile,b.linkman,c.provname");
				String response = null;
				if (mode == 2) {// 根据关键字查询
					// The keyword is read from the EditText on the background thread at request
					// time.
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
				}

				response = HttpUtils.doPost("mysellerlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);

				String mString = json.toString();
				// The test runs on the whole serialized response, so "syserror" appearing anywhere
				// triggers the prompt; the task then returns null.
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					MysellActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(MysellActivity.this,
									accid, accname, syserror);
						}
					});
				} else {
					// The total arrives as a string; a value that does not parse throws into the
					// catch below.
					total = Integer.parseInt(json.getString("total"));
					if (total >= 1) {
						// The page advances as soon as the total is at least 1, before the rows
						// are read.
						page++;
						JSONArray jsonArray = json.getJSONArray("rows");
						Log.v("info", jsonArray.toString());
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String id = obj.getString("ID");
							// These locals shadow the accid and accname fields only inside the
							// loop.
							String accid = obj.getString("ACCID");
							String accname = obj.getString("ACCNAME");
							String company = obj.getString("COMPANY");
							String mobile = obj.getString("MOBILE");
							String provname = obj.getString("PROVNAME");
							String linkman = obj.getString("LINKMAN");

							Mysell mysell = new Mysell();
							mysell.setId(id);
							mysell.setAccid(accid);
							mysell.setAccname(accname);
							mysell.setCompany(company);
							mysell.setMobile(mobile);
							mysell.setLinkman(linkman);
							mysell.setProvname(provname);

							rows.add(mysell);
						}
						list = rows;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				MysellActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
				Log.v("info", "json解析异常或请求错误！");
			}
			return list;
		}
	}

	/**
	 * 广播接收者
	 */
	class MyBroadcaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.mysellinfo.delete")) {
				int position = intent.getIntExtra("position", -1);
				// deleteItem returns the new row count, which becomes showNumber, while total
				// drops by one.
				showNumber = adapter.deleteItem(position);
				total = total - 1;
				showNumber();

				// The page steps back one but never below 1, so page 3 becomes 2 and page 1 stays
				// 1.
				if (page - 1 == 0) {
					page = 1;
				} else {
					page = page - 1;
				}
			}
		}
	}
}
