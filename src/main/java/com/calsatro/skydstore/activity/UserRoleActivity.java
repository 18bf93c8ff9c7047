/*
 * Shows a paged list of user roles from the "userrolelist" service for picking one: tapping a row
 * returns that role to the caller with result code 2 and closes the screen. onCreate builds the
 * views and a footer loading row, hooks the listeners, registers a receiver and starts the first
 * MyTask. Each task posts the current page, advances page on success and returns that page's rows.
 * onPostExecute appends them to listRole, removes duplicates by levelid and feeds the adapter.
 * Scrolling to the bottom fetches more until the shown count equals total, while add, save and
 * delete broadcasts patch the adapter in place.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.UserRoleAdapter;
import com.calsatro.skydstore.domain.UserRole;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 角色列表显示
 */
public class UserRoleActivity extends BaseActivity {

	/**
	 * Created by showProgressBar and set back to null when a task ends, so each load builds a
	 * fresh dialog.
	 */
	private Dialog dialog;

	private MyBroadcaseReceiver receiver;

	private ImageButton imgBtn_back;
	private ImageButton imgBtn_add;
	private TextView tv_title;
	private ListView lv_user_role;
	/**
	 * Rows now shown; onLoad stops fetching once this equals total.
	 */
	private int showNumber;
	private int total;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private UserRoleAdapter adapter;

	private List<UserRole> list = new ArrayList<UserRole>();
	/**
	 * Next page to request. It advances only after a response with a total of at least 1, so a
	 * failed request asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Stops overlapping page loads; set when a load starts and cleared in onPostExecute.
	 */
	private boolean isLoading;
	private int lastVisibleItem;
	private int totalItemCount;

	private String epid;
	/**
	 * accid falls back to Constants.accid when MainActivity has none; accid and accname go to the
	 * server error prompt.
	 */
	private String accid;
	private String key;
	private String accname;

	private LayoutInflater inflater;

	/**
	 * Footer row whose load_layout part is shown while a page loads and hidden when the load ends
	 * or nothing is left.
	 */
	private View footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_role);
		initView();
		setListener();
		registerBroadcast();
		new MyTask().execute();
	}

	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.userroleadd.save");
		filter.addAction("action.userrolemodi.save");
		filter.addAction("action.userrolemodi.delete");
		receiver = new MyBroadcaseReceiver();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void initView() {

		Intent data = this.getIntent();
		// -1 means the extra was not sent; a shopflag of 3 hides the add button.
		int shopflag = -1;
		if (data != null) {
			shopflag = data.getIntExtra("shopflag", -1);
		}
		accid = MainActivity.accid;
		if (TextUtils.isEmpty(accid)) {
			accid = Constants.accid;
		}
		epid = MainActivity.epid;
		accname = MainActivity.accname;
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_help);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add_help);
		imgBtn_add.setVisibility(shopflag == 3 ? View.GONE : View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_common_title_help);
		tv_title.setText("角色");
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		lv_user_role = (ListView) findViewById(R.id.lv_user_role);
		imgBtn_add.setVisibility(View.GONE);
		inflater = LayoutInflater.from(getApplicationContext());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer is added with its loading part hidden, before any adapter is set.
		lv_user_role.addFooterView(footer);
	}

	private void setListener() {
		imgBtn_add.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
		lv_user_role.setOnItemClickListener(this);
		lv_user_role.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_help:
			finish();
			break;
		case R.id.img_common_add_help:
			Intent it = new Intent(this, UserRoleAddActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		UserRole u = (UserRole) lv_user_role.getItemAtPosition(position);
		// Tapping the footer row gives no role, so that tap is ignored.
		if (u == null) {
			return;
		}
		Intent it = new Intent();
		it.putExtra("role", u);
		// The caller reads the chosen role from the "role" extra when result code 2 comes back.
		setResult(2, it);
		finish();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// ListView counts the footer in the total passed to onScroll, so e.g. first 21 + visible
		// 10 = 31 of 31 means the bottom. A load starts only once scrolling has stopped.
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				// The loading footer appears before onLoad; onLoad or onPostExecute hides it
				// again.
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

	/**
	 * 更新显示显示条数和总记录数
	 */
	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(total + "");
	}

	/**
	 * 加载更多
	 */
	protected void onLoad() {
		// Equal counts, e.g. 30 of 30, mean nothing is left, so the footer is hidden and a toast
		// shown; otherwise the next page is fetched.
		if (showNumber == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(this, "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * 显示进度对话框
	 */
	private void showProgressBar() {
		// doInBackground calls this off the main thread, so creating and showing the dialog is
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(UserRoleActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});

	}

	// 接收
	class MyBroadcaseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A new role arrives in "role". With no adapter yet it becomes the only row, shown as
			// 1 of 1. Otherwise the adapter's addItem result becomes the shown count and total
			// grows by one.
			if (action.equals("action.userroleadd.save")) {
				UserRole uro = (UserRole) intent.getSerializableExtra("role");
				if (adapter == null) {
					list.add(uro);
					adapter = new UserRoleAdapter(UserRoleActivity.this,
							list);
					lv_user_role.setAdapter(adapter);
					total = 1;
					showNumber = 1;
					showNumber();
				} else {
					int res = adapter.addItem(uro);
					showNumber = res;
					total = total + 1;
					showNumber();
				}
			} else if (action.equals("action.userrolemodi.delete")) {
				// A removed row moves page back by one, but never below 1.
				if (page - 1 == 0) {
					page = 1;
				} else {
					page = page - 1;
				}
				int position = intent.getIntExtra("position", -1);
				if (position != -1) {
					// The value returned by the adapter becomes the shown count, and total drops
					// by one; a position of -1 means the extra was absent and nothing changes.
					showNumber = adapter.delete(position);
					total = total - 1;
					showNumber();
				}
			} else if (action.equals("action.userrolemodi.save")) {
				UserRole uro = (UserRole) intent.getSerializableExtra("role");
				int position = intent.getIntExtra("position", -1);
				if (position != -1) {
					// The edited role replaces the row at the same position; total is unchanged.
					showNumber = adapter.upDate(position, uro);
				}
			}
		}

	};

	/**
	 * Grows across pages, because each MyTask's onPostExecute appends its page to it.
	 */
	ArrayList<UserRole> listRole = new ArrayList<UserRole>();

	class MyTask extends AsyncTask<String, Void, ArrayList<UserRole>> {
		@Override
		protected ArrayList<UserRole> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				// Page size comes from Constants.ROWS, so it sets how far page and total advance
				// per load.
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "levelid");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "*");
				String result = HttpUtils.doPost("userrolelist", jsonObject, 0);
				JSONObject json = new JSONObject(result);
				// Any "syserror" text in the response is treated as a server error and shown with
				// the account id and name. If that key is absent, getString throws and the catch
				// block runs.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									UserRoleActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}
				// A total that is not a number throws and is reported as a network problem below.
				total = json.getInt("total");
				// A total below 1 means no roles. When no rows are held, the null result makes
				// onPostExecute show an empty list and zero both counters.
				if (total < 1) {
					return null;
				} else {
					page++;
					ArrayList<UserRole> rows = new ArrayList<UserRole>();
					JSONArray jsonArray = json.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String levelid = obj.getString("LEVELID");
						String levelname = obj.getString("LEVELNAME");
						
						UserRole uro = new UserRole(levelid, levelname);
						rows.add(uro);
					}
					return rows;
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								"您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<UserRole> result) {
			super.onPostExecute(result);
			// The dialog is closed and dropped whatever the result, so the next load creates a new
			// one.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (result == null) {
				isLoading = false;
				// A null result ends the load and hides the footer. Rows already on screen stay;
				// the list is reset to 0 of 0 only when nothing has been loaded yet.
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty()) {
					adapter = new UserRoleAdapter(UserRoleActivity.this,
							list);
					lv_user_role.setAdapter(adapter);
					showNumber = 0;
					total = 0;
					showNumber();
				}
			} else {
				listRole.addAll(result);
				result = listRole;
				// Keeps the first entry for each levelid. Scanning j downward means a removal
				// never shifts an index that is still to be checked, so ids A,B,A become A,B.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getLevelid()
								.equals(result.get(j).getLevelid())) {
							result.remove(j);
						}
					}
				}
				// After this, list and listRole are the same object, so later add broadcasts that
				// fall back to list see the merged rows.
				list = result;
				showNumber = result.size();
				// The first page creates the adapter; later pages pass the merged list to
				// onDataChange and hide the loading footer.
				if (adapter == null) {
					isLoading = false;
					adapter = new UserRoleAdapter(UserRoleActivity.this,
							result);
					lv_user_role.setAdapter(adapter);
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
	}
}
