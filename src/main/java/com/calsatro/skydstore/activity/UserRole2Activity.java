/*
 * Shows a paged list of user roles from the "userrolelist" service and keeps it in step with the
 * add and modify screens. onCreate builds the views, hooks the listeners, registers a receiver and
 * starts the first MyTask. Each task posts the current page, advances page on success and returns
 * that page's rows. onPostExecute appends them to listRole, removes duplicates by levelid and
 * hands the result to the adapter. Scrolling to the bottom fetches more until the shown count
 * reaches total. After an add broadcast everything is cleared and reloaded from page 1; save and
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
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.UserRole2Adapter;
import com.calsatro.skydstore.domain.UserRole;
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
public class UserRole2Activity extends BaseActivity {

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
	 * Number of rows now shown; onLoad compares it with total to decide whether another page
	 * exists.
	 */
	private int showNumber;
	private int total;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private UserRole2Adapter adapter;

	private List<UserRole> list = new ArrayList<UserRole>();
	/**
	 * Next page to request. It starts at 1 and advances only after a response with a total of at
	 * least 1, so a failed request asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Stops a second page load from starting while one is running; onPostExecute clears it.
	 */
	private boolean isLoading;
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Copied from MainActivity in initView; only the value "0" shows the add button.
	 */
	private String gLevelid;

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
		// Pairs with the registerReceiver call in onCreate so the receiver does not outlive the
		// activity.
		unregisterReceiver(receiver);
	}

	private void initView() {
		gLevelid = MainActivity.gLevelid;

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_help);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add_help);
		tv_title = (TextView) findViewById(R.id.tv_common_title_help);

		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		lv_user_role = (ListView) findViewById(R.id.lv_user_role);

		imgBtn_add.setVisibility(View.GONE);
		Intent it = this.getIntent();
		String progname = it.getStringExtra("progname");
		// The launching screen may pass its own title in "progname"; otherwise the default role
		// title is used.
		if (!TextUtils.isEmpty(progname)) {
			tv_title.setText(progname);
		} else {
			tv_title.setText("角色");
		}
		if (!TextUtils.isEmpty(gLevelid) && gLevelid.equals("0")) {
			imgBtn_add.setVisibility(View.VISIBLE);
		}
	}

	private void setListener() {
		imgBtn_add.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
		lv_user_role.setOnItemClickListener(this);
		lv_user_role.setOnScrollListener(this);
		lv_user_role.setOnItemClickListener(this);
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
		// The modify screen receives the row's levelid and its list position; that position comes
		// back in the save and delete broadcasts so the receiver can patch the same row.
		UserRole r = (UserRole) lv_user_role.getItemAtPosition(position);
		Intent intent = new Intent(this, UserRoleModiActivity.class);
		intent.putExtra("levelid", r.getLevelid());
		intent.putExtra("position", position);
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The bottom is reached when the visible end recorded by onScroll equals the item count,
		// e.g. first 20 + visible 10 = 30 of 30. A load starts only once scrolling has stopped.
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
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
		// Equal counts mean every row is shown, e.g. 30 of 30; with 30 of 45 a task fetches the
		// next page.
		if (showNumber == total) {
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
					dialog = LoadingDialog.getLoadingDialog(UserRole2Activity.this);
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
			boolean isrefresh = false;
			if (action.equals("action.userroleadd.save")) {
				isrefresh = true;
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
					showNumber = adapter.upDate(position, uro);
				}
			}
			if (isrefresh) {
				page = 1;
				// After a load, list and listRole are the same object, so this empties both before
				// the reload restarts at page 1 with a new adapter.
				listRole.clear();
				adapter = new UserRole2Adapter(UserRole2Activity.this,
						listRole);
				lv_user_role.setAdapter(adapter);
				new MyTask().execute();
			}
		}

	};

	/**
	 * Collects rows across every page MyTask fetches. Each task returns its page, and
	 * onPostExecute appends it here.
	 */
	ArrayList<UserRole> listRole = new ArrayList<UserRole>();

	class MyTask extends AsyncTask<String, Void, ArrayList<UserRole>> {
		@Override
		protected ArrayList<UserRole> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// Asks for 30 rows of the current page, sorted by levelid ascending, with all
				// fields.
				jsonObject.put("page", page);
				jsonObject.put("rows", 30);
				jsonObject.put("sort", "levelid");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "*");
				String result = HttpUtils.doPost("userrolelist", jsonObject, 0);
				JSONObject json = new JSONObject(result);
				// Any "syserror" text in the response is treated as a server error; its message is
				// shown in a prompt and the task yields null. If that key is absent, getString
				// throws and the catch block runs.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									UserRole2Activity.this,
									"", "",
									syserror);
						}
					});
					return null;
				}
				// A total that is not a number throws, and the catch block reports it as a network
				// problem.
				total = Integer.parseInt(json.getString("total"));
				// A total of zero or less means no data. When no rows are held, onPostExecute then
				// shows an empty list with both counters at 0.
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
				// Rows already on screen stay after a failed load; the list is reset to 0 of 0
				// only when nothing has been loaded yet.
				if (list.isEmpty()) {
					adapter = new UserRole2Adapter(UserRole2Activity.this,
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
				// never shifts an index that is still to be checked. For example, ids A,B,A become
				// A,B.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getLevelid()
								.equals(result.get(j).getLevelid())) {
							result.remove(j);
						}
					}
				}
				list = result;
				// Counts the rows left after duplicates are removed, which is the figure onLoad
				// compares with total.
				showNumber = result.size();
				// The first page creates the adapter; later pages pass the merged list to
				// onDataChange.
				if (adapter == null) {
					adapter = new UserRole2Adapter(UserRole2Activity.this, result);
					lv_user_role.setAdapter(adapter);
				} else {
					adapter.onDataChange(result);
				}
				isLoading = false;
				showNumber();
			}
		}
	}
}
