/*
 * Lists Mybuy rows page by page from the "mybuyerlist" action, with a quick search, a refresh
 * button, links to add and apply screens, and an unread badge taken from MainActivity in onResume.
 * Loading follows a fixed chain: the scroll callbacks call onLoad, which starts a MyTask; the task
 * copies listMybuy, appends one page on a worker thread and returns the grown list, which is
 * deduplicated and sorted. mode decides whether the search box text is sent, and the refresh and
 * search buttons reset page and empty the lists before reloading. A receiver registered in
 * onCreate and removed in onDestroy lowers the counts and page when an "action.mybuyinfo.delete"
 * broadcast arrives.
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
import com.calsatro.skydstore.adapter.MybuyAdapter;
import com.calsatro.skydstore.domain.Mybuy;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** 我的经销商 */
public class MybuyActivity extends BaseActivity {

	private TextView tv_title;// 标题
	private TextView tv_unread_msg;// 未读消息
	private ImageButton imgbtn_back;
	private ImageButton imgbtn_apply;
	private ImageButton imgbtn_buyadd;
	private ImageButton imgBtn_find;// 搜索
	private ImageButton imgBtn_delete;// 删除/刷新
	private EditText et_quick_search;// 快速搜索
	private TextView tv_showRecord;// 显示的记录
	private TextView tv_totalRecord;// 总的记录
	private ListView lv_mybuy;
	private LayoutInflater inflater;
	private View footer;
	/** 产品当前页 */
	private int page = 1;
	private ArrayList<Mybuy> list = new ArrayList<Mybuy>();
	/** 滚动的时候,最后一个可见的item的位置 */
	private int lastVisibleItem;
	/** 是否正在加载下一页 */
	private boolean isLoading;

	private MybuyAdapter adapter;

	private Dialog dialog;

	/** 显示总记录 */
	private int showNumber;
	/** 总记录 */
	private int total;

	private String epid;
	private int totalItemCount;
	private String accid;
	private String accname;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two must stay paired, because
	 * unregisterReceiver throws for a receiver that is not registered.
	 */
	private MyBroadcaseReceiver receiver;

	private static final String mybuyerlistAction = "mybuyerlist";
	/**
	 * Rows loaded so far; refresh, search and result code 2 empty it before reloading, so the next
	 * copy in onPreExecute starts empty.
	 */
	ArrayList<Mybuy> listMybuy = new ArrayList<Mybuy>();
	/** 1 表示普通模式 , 2 表示搜索模式 */
	private int mode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mybuy);
		
		// initView copies accid from MainActivity, and the first MyTask sends it, so initView must
		// run before execute.
		initView();
		setListener();
		// 注册广播
		registerBroadcast();

		new MyTask().execute();
	}

	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.mybuyinfo.delete");
		filter.addAction("action.mybuydetail.deal");
		receiver = new MyBroadcaseReceiver();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read from a static value on every resume; null or "0" hides the badge, and any other
		// text is shown as it is.
		String mybuyUnread = MainActivity.mybuyUnread;
		if (mybuyUnread != null) {
			if (mybuyUnread.equals("0")) {
				tv_unread_msg.setVisibility(View.GONE);
			} else {
				tv_unread_msg.setText(mybuyUnread);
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

	private void initView() {
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		tv_title = (TextView) findViewById(R.id.tv_mybuy_musell);
		tv_title.setText("我的经销商");
		tv_unread_msg = (TextView) findViewById(R.id.tv_mybuy_unread_msg);
		imgbtn_back = (ImageButton) findViewById(R.id.img_mybuy_back);
		imgbtn_apply = (ImageButton) findViewById(R.id.img_mybuy_apply);
		imgbtn_buyadd = (ImageButton) findViewById(R.id.img_mybuy_add);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		lv_mybuy = (ListView) findViewById(R.id.lv_mybuy);
		inflater = LayoutInflater.from(MybuyActivity.this
				.getApplicationContext());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_mybuy.addFooterView(footer);
		
		
		//限制搜索长度
		et_quick_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
	}

	private void setListener() {
		imgbtn_back.setOnClickListener(this);
		imgbtn_apply.setOnClickListener(this);
		imgbtn_buyadd.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);

		lv_mybuy.setOnItemClickListener(this);
		lv_mybuy.setOnScrollListener(this);
		// The text watcher only toggles the delete button; typing does not search, the find button
		// does.
		et_quick_search.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_mybuy_back:
			this.finish();
			break;
		case R.id.img_mybuy_add:
			Intent addIntent = new Intent(this, MybuyAddActivity.class);
			this.startActivity(addIntent);
			break;

		case R.id.img_mybuy_apply:
			Intent applyIntent = new Intent(this, MybuyApplyActivity.class);
			startActivityForResult(applyIntent, 0);
			break;

		case R.id.img_common_delete:
			// Refresh returns to normal mode, so later page loads stop sending findbox, and it
			// restarts from page 1 with emptied lists.
			et_quick_search.setText("");
			// 刷新
			mode = 1;
			page = 1;
			if (adapter != null) {
				listMybuy.clear();
				list.clear();
				adapter.clear();
			}

			new MyTask().execute();
			break;

		case R.id.img_common_find:
			// Search restarts at page 1 in mode 2; mode stays 2 for later scroll loads until
			// refresh, and the box is read again at each request.
			page = 1;
			mode = 2;

			if (adapter != null) {
				listMybuy.clear();
				list.clear();
				adapter.clear();
			}

			new MyTask().execute();
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		String str = s.toString();
		if (str.length() == 0) {
			imgBtn_delete.setVisibility(View.GONE);
		} else {
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1 reloads from page 1 only when the returned state is "1"; result code 2
		// always reloads after emptying both lists. Other codes change nothing.
		switch (resultCode) {
		case 1:
			// state 为 "1" 时重新加载第一页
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
			//刷新数据
			list.clear();
			listMybuy.clear();
			
			adapter.clear();
			page = 1;
			new MyTask().execute();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onItemClick(parent, view, position, id);
		Mybuy mybuy = (Mybuy) lv_mybuy.getItemAtPosition(position);
		if (mybuy == null) {
			return;
		}
		// The list position goes along as "position"; the receiver below reads an extra of that
		// name to delete the row.
		Intent it = new Intent(this, MybuyInfoActivity.class);
		it.putExtra("mybuy", mybuy);
		it.putExtra("position", position);
		startActivityForResult(it, 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only once scrolling is idle and the last visible position equals the item count,
		// footer included.
		if (lastVisibleItem == totalItemCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				// 加载数据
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

	/** 加载数据 */
	private void onLoad() {
		// 判断是否已经把数据都加载完了
		if (showNumber == total) {
			// Reached when showNumber, the deduplicated row count set in onPostExecute, equals the
			// server's total.
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(MybuyActivity.this, "已加载完全部数据", Toast.LENGTH_SHORT)
					.show();
		} else {
			new MyTask().execute();
		}

	}

	/** 显示总条数 */
	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(total + "");
	}

	/**
	 * Runs from the worker thread; it shows the held dialog again or creates a new one, and
	 * onPostExecute dismisses and drops it.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(MybuyActivity.this);
					dialog.show();
				}

			}
		});
	}

	class MyTask extends AsyncTask<String, Void, ArrayList<Mybuy>> {

		private ArrayList<Mybuy> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each task starts from the rows already loaded, so its result holds every page
			// fetched since the last reset.
			rows = new ArrayList<Mybuy>(listMybuy);
		}

		@Override
		protected void onPostExecute(ArrayList<Mybuy> result) {
			super.onPostExecute(result);

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			// A null result always installs a new adapter over list, so rows already loaded stay
			// visible; the counts are zeroed only when nothing has loaded.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				adapter = new MybuyAdapter(MybuyActivity.this, list);
				lv_mybuy.setAdapter(adapter);
				if (list.isEmpty()) {
					showNumber = 0;
					total = 0;
					showNumber();
				}
			} else {
				// 去重后排序
				Set<Mybuy> set2 = new HashSet<Mybuy>(result);
				// A HashSet removes duplicates by Mybuy's equals and hashCode but loses order, so
				// the list is sorted afterwards by Mybuy's natural ordering. listMybuy takes result
				// below, so the held list is deduplicated and sorted in place.
				result.clear();
				result.addAll(set2);
				
				list = result;
				listMybuy = result;
				Collections.sort(result);
				
				// Counts rows after deduplication, e.g. two pages of 20 that share 3 rows give 37.
				showNumber = result.size();
				if (adapter == null) {
					isLoading = false;
					adapter = new MybuyAdapter(MybuyActivity.this, result);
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
		protected ArrayList<Mybuy> doInBackground(String... params) {
			showProgressBar();
			try {

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page); // 页码
				jsonObject.put("rows", Constants.ROWS); // 每页数
				jsonObject.put("sort", "accid1"); // 排序字段
				jsonObject.put("order", "asc"); //排序
				jsonObject.put("accid", accid); // 业务员编号		
				jsonObject.put("fieldlist", "*");

				// In search mode the current box text is sent as findbox on every page request,
				// not only the first.
				if (mode == 2) {
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
				}

				String response = HttpUtils.doPost(mybuyerlistAction,
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// optInt gives 0 when "result" is missing or is not a number, so a reply is read
				// only if it carries a nonzero result; otherwise its msg is toasted and the screen
				// closes.
				if (json.optInt("result") == 0) {
					final String syserror = json.optString("msg");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.show(syserror);
							MybuyActivity.this.finish();
						}
					});
					return null;
				}

				// getInt throws if total is missing, which lands in the catch block; a total of 0
				// returns null without advancing page.
				total = json.getInt("total");
				if (total >= 1) {
					page++;
					JSONArray jsonArray = json.getJSONArray("rows");

					Log.v("info", jsonArray.toString());
					// Any missing key makes getString throw and discards the whole page; CUSTID
					// and LASTDATE are read but not kept.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String id = obj.getString("ID");
						String accid = obj.getString("ACCID");
						String accname = obj.getString("ACCNAME");
						String company = obj.getString("COMPANY");
						obj.getString("CUSTID");
						String custname = obj.getString("CUSTNAME");
						obj.getString("LASTDATE");

						Mybuy mybuy = new Mybuy();
						mybuy.setId(id);
						mybuy.setAccid(accid);
						mybuy.setAccname(accname);
						mybuy.setCompany(company);
						mybuy.setCustname(custname);

						rows.add(mybuy);
					}
					return rows;
				} else {
					return null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including an unparsable reply, shows a network toast, and the
				// method then returns null.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MybuyActivity.this
								.getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/** 用于接收广播 */
	class MyBroadcaseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.mybuyinfo.delete")) {

				// -1 is passed on when the extra is absent.
				int position = intent.getIntExtra("position", -1);

				// The shown count becomes whatever adapter.deleteItem returns.
				showNumber = adapter.deleteItem(position);
				// total drops by one; page, the next page to request, then steps back by one but
				// never below 1: 3 becomes 2, and 1 stays 1.
				total = total - 1;
				// 更新
				showNumber();
				// 当前页码要减1
				if (page - 1 == 0) {
					page = 1;
				} else {
					page = page - 1;
				}

			}
		}

	}

}
