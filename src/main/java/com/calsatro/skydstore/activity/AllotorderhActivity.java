/*
 * Shows a paged list of Allotorderh records from the server's "allotorderhlist" call, with the
 * shown count, server total, quantity sum and money sum above the list. MyTask builds each request
 * from page and mode (1 plain, 2 filter-screen conditions, 3 quick search). It parses the rows,
 * appends them to listAllotorderh, drops repeated noteids and hands the list to the adapter.
 * Scrolling to the footer loads the next page until the shown count reaches the server total. The
 * add, filter and edit screens are opened for a result, and MyBroadcastReceiver applies their add,
 * edit, delete, revoke and complete actions to the adapter and the totals in place, without
 * reloading.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.AllotorderhAdapter;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllotorderhActivity extends BaseActivity {
	/**
	 * Result code handled in onActivityResult that empties every list and reloads page 1 in plain
	 * mode.
	 */
	private static final int AAD_COMMIT_FLAG = 7;
	private ListView lv_allotorderh;
	private TextView tv_titlename;

	private String epname;
	private String epid;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private TextView tv_totalSum;
	private TextView tv_totalMoney;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_add;

	private ImageButton imgBtn_filter;
	private EditText et_quick_search;
	/**
	 * Set in onScroll; when it equals totalItemCount the last row, the footer, is on screen, which
	 * is what triggers the next page load.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Number of rows currently held by the adapter; onLoad compares it with finaltotal to decide
	 * whether any pages remain.
	 */
	private int showNumber = 0;
	/**
	 * 1-based page for the next request; it advances after each non-null result and steps back one
	 * on delete or foreign revoke, never below 1.
	 */
	private int page = 1;// 页数
	private String accid;
	private AllotorderhAdapter adapter;
	private List<Allotorderh> list = new ArrayList<Allotorderh>();
	private Button btn_add;
	/**
	 * Chooses the request shape in doInBackground: 1 plain list, 2 filter-screen conditions, 3
	 * quick-search text plus dates.
	 */
	private int mode = 1;

	private ImageButton imgBtn_delete;
	private ImageButton imgBtn_find;
	private View footer;
	/**
	 * Stops scrolling from starting a second load while one is still running.
	 */
	private boolean isLoading;
	private LayoutInflater inflater;
	private String key;

	private SharedPreferences sp;
	private MyBroadcastReceiver receiver;
	private Dialog dialog;

	private String provid;
	private String accname;
	private String handno;
	private String houseid;
	private String wareno;
	private String wareid;
	private String currentTime;
	private String remark;
	private String signature_new;
	/**
	 * Key/value pairs from the filter screen; each s[0] is sent as a request key with s[1] as its
	 * value.
	 */
	private List<String[]> listFilter;
	private int filterStatetag;
	private String startDate;
	private String endDate;
	/**
	 * Record count, quantity sum and money sum for the whole query, read from the server and then
	 * adjusted locally by the receiver.
	 */
	private int finaltotal;
	private int finalSum;
	private double finalMoney;
	/**
	 * Holds every page fetched since the last reset; after the first non-null result, list points
	 * to this same object, so clearing one clears the other.
	 */
	List<Allotorderh> listAllotorderh = new ArrayList<Allotorderh>();
	/**
	 * Most recently started MyTask, so a new task can cancel the one before it.
	 */
	private MyTask currentTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must exist before listeners and the receiver touch them, and the first load runs
		// last in plain mode from page 1.
		setContentView(R.layout.activity_wareinh);
		initView();
		setListener();
		registerBroadcast();
		new MyTask().execute();

	}

	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action.allotorderhadd.commit");
		filter.addAction("action.allotorderhadd.back");
		filter.addAction("action.allotorderhmodi.commit");
		filter.addAction("action.allotorderhmodi.delete");
		filter.addAction("action.allotorderhmodi.back");
		filter.addAction("action.allotorderhmodi.revoke");
		filter.addAction("action.allotorderhmodi.complete");

		// From API 33 a runtime receiver needs an export flag; not exported limits delivery to
		// broadcasts sent from within this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast so the receiver does not outlive the activity.
		unregisterReceiver(receiver);// 注销广播

		// 将SharedPreferences数据清除
		SharedPreferences sp = getSharedPreferences("allotorderhFilter",
				MODE_PRIVATE);
		// Clears the stored filter dates so the next opening of this screen starts unfiltered.
		sp.edit().clear().commit();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		// 获取accid
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		// 密钥
		key = SingatureUtil.getSingature(epid);

		tv_titlename = (TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");

		if (!TextUtils.isEmpty(progname)) {
			tv_titlename.setText(progname);
		} else {
			tv_titlename.setText("调拨定单");
		}

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);

		btn_add = (Button) findViewById(R.id.btn_common_searchadd);
		imgBtn_add.setVisibility(View.GONE);
		btn_add.setVisibility(View.VISIBLE);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_totalSum = (TextView) findViewById(R.id.tv_totalSum);
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		lv_allotorderh = (ListView) findViewById(R.id.lv_wareinh);

		// listview设置页脚
		inflater = LayoutInflater.from(this);
		// The footer's load_layout stays hidden until a page load starts, and is hidden again when
		// the load ends.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_allotorderh.addFooterView(footer);
		// 输入最多输入限制
		et_quick_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });

		// 清除SharedPreferences过滤数据
		SharedPreferences sp = getSharedPreferences("allotorderhFilter",
				MODE_PRIVATE);
		// Clears any dates a previous filter left behind, so the find button starts without date
		// limits.
		sp.edit().clear().commit();
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);

		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);

		lv_allotorderh.setOnItemClickListener(this);
		lv_allotorderh.setOnScrollListener(this);

		et_quick_search.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_filter:

			// The filter screen reports back with result code 3, handled in onActivityResult.
			Intent filterIntent = new Intent(this,
					AllotorderhFilterActivity.class);
			filterIntent.putExtra("accid", accid);
			startActivityForResult(filterIntent, 0);
			break;

		case R.id.btn_common_searchadd:

			Intent addIntent = new Intent(this, AllotorderhAddActivity.class);
			addIntent.putExtra("accid", accid);
			startActivityForResult(addIntent, 0);
			break;
		case R.id.img_common_back:
			finish();
			break;
		// Clearing the search box reloads from page 1 in search mode with an empty findbox and the
		// last dates.
		case R.id.img_common_delete:
			et_quick_search.setText("");
			mode = 3;
			page = 1;
			if (adapter != null) {
				listAllotorderh.clear();
				list.clear();
				adapter.clear();
			}

			new MyTask().execute();
			break;
		// Reloads from page 1 in search mode, taking the dates from the "allotorderhFilter"
		// preferences at the time of the click.
		case R.id.img_common_find:
			page = 1;
			mode = 3;
			if (adapter != null) {
				listAllotorderh.clear();
				list.clear();
				adapter.clear();
			}
			// The preferences object is fetched on the first search and kept for later ones.
			if (sp == null) {
				sp = getSharedPreferences("allotorderhFilter", MODE_PRIVATE);
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			} else {
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			}
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {

		// Filter result: data must carry listFilter and may carry statetag, which defaults to 2
		// when absent.
		case 3:
			mode = 2;
			page = 1;
			listFilter = (List<String[]>) data
					.getSerializableExtra("listFilter");
			filterStatetag = data.getIntExtra("statetag", 2);

			// The adapter is only notified, not cleared, because it reads the same list instance
			// that was just emptied.
			list.clear();
			listAllotorderh.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			new MyTask().execute();
			break;
		// Add confirmed: drop everything and reload the plain list from the first page.
		case AAD_COMMIT_FLAG:
			if (adapter != null) {
				adapter.clear();
				list.clear();
				listAllotorderh.clear();
			}
			mode = 1;
			page = 1;
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent modiIntent = new Intent(this, AllotorderhModiActivity.class);
		// Tapping the footer returns a null item, so nothing is opened.
		Allotorderh allotorderh = (Allotorderh) lv_allotorderh
				.getItemAtPosition(position);
		if (allotorderh == null) {
			return;
		}
		modiIntent.putExtra("allotorderh", allotorderh);
		// The position comes back in the edit screen's broadcasts so the receiver can update or
		// remove the matching row.
		modiIntent.putExtra("position", position);
		modiIntent.putExtra("accid", accid);
		modiIntent.putExtra("epname", epname);
		startActivityForResult(modiIntent, 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Example: first visible 10, visible 6, and 16 items (15 rows plus footer) gives 16, equal
		// to the total, so the footer is visible.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Loads only when the list has stopped at the bottom, not during every scroll event.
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

	/**
	 * 加载更多
	 */
	private void onLoad() {
		// 如果当前页面上的数值= 总的返回的行数
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
					.show();
		} else {
			// page was already advanced by the last successful load, so this fetches the following
			// page.
			new MyTask().execute();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// 重置搜索
		showNumber = 0;
		finalSum = 0;
		finalMoney = 0;
		finaltotal = 0;
		showNumber();

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		if (str.length() == 0) {
			imgBtn_delete.setVisibility(View.GONE);
		} else {
			imgBtn_delete.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 在标题栏中显示并更新数量的信息
	 */
	public void showNumber() {
		// Copies the four counters into the header views; call after any change to them.
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_totalSum.setText(finalSum + "");
		String mFinalMoney = ArithUtils.convert(finalMoney);
		tv_totalMoney.setText(mFinalMoney);
	}

	/**
	 * 显示进度条
	 */
	private void showProgressBar() {
		// Called from doInBackground, so the dialog is shown through the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is created once and reused for later loads.
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(AllotorderhActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/**
	 * 广播接收器
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();


			// New record from the add screen: it is appended locally and added to the totals, with
			// no reload.
			if (action.equals("action.allotorderhadd.commit")) {
				Allotorderh allotorderh = (Allotorderh) intent
						.getSerializableExtra("allotorderh");

				String totalamt = allotorderh.getTotalamt();
				String totalcurr = allotorderh.getTotalcurr();

				// If no load has built an adapter yet, this record becomes the first and only row,
				// so every counter is set, not added to.
				if (adapter == null) {
					list.add(allotorderh);

					adapter = new AllotorderhAdapter(AllotorderhActivity.this,
							list);
					lv_allotorderh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;

					// Empty quantity or money strings count as zero; both must be non-empty for
					// either to be added.
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					} else {
						finalSum = 0;
						finalMoney = 0;
					}
					showNumber();
				} else {
					// addItem returns the new row count, which becomes the shown count.
					showNumber = adapter.addItem(allotorderh);
					finaltotal += 1;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					} else {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0;
					}
					showNumber();
				}

			} else if (action.equals("action.allotorderhadd.back")) {
				// Handled exactly like the commit action above.
				Allotorderh allotorderh = (Allotorderh) intent
						.getSerializableExtra("allotorderh");
				String totalamt = allotorderh.getTotalamt();
				String totalcurr = allotorderh.getTotalcurr();

				if (adapter == null) {
					list.add(allotorderh);
					adapter = new AllotorderhAdapter(AllotorderhActivity.this,
							list);
					lv_allotorderh.setAdapter(adapter);

					finaltotal = 1;
					showNumber = 1;

					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					} else {
						finalSum = 0;
						finalMoney = 0;
					}
					showNumber();
				} else {
					showNumber = adapter.addItem(allotorderh);
					finaltotal += 1;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					} else {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0;
					}
					showNumber();
				}

			} else if (action.equals("action.allotorderhmodi.commit")) {
				Allotorderh allotorderh = (Allotorderh) intent
						.getSerializableExtra("allotorderh");
				int position = intent.getIntExtra("position", 0);
				// Edited record replaces the row at position; sums are recomputed from the
				// adapter's rows rather than adjusted by a difference.
				showNumber = adapter.upData(position, allotorderh);

				finalSum = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();

			} else if (action.equals("action.allotorderhmodi.delete")) {
				// 删除后页数回退一页
				if (page - 1 == 0) {
					page = 1;
				} else {
					page = page - 1;
				}

				Allotorderh allotorderh = (Allotorderh) intent
						.getSerializableExtra("allotorderh");
				int position = intent.getIntExtra("position", -1);
				String totalamt = allotorderh.getTotalamt();
				String totalcurr = allotorderh.getTotalcurr();

				// deleteItem returns the remaining row count; empty quantity or money strings
				// subtract nothing.
				showNumber = adapter.deleteItem(position);

				finaltotal = finaltotal - 1;
				finalSum = finalSum - (TextUtils.isEmpty(totalamt) ? 0 : Integer.parseInt(totalamt));
				finalMoney = finalMoney - (TextUtils.isEmpty(totalcurr) ? 0 : Double.parseDouble(totalcurr));

				showNumber();

			} else if (action.equals("action.allotorderhmodi.back")) {
				Allotorderh allotorderh = (Allotorderh) intent
						.getSerializableExtra("allotorderh");
				int position = intent.getIntExtra("position", -1);
				showNumber = adapter.upData(position, allotorderh);

				finalSum = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();

			} else if (action.equals("action.allotorderhmodi.revoke")) {
				String operant = intent.getStringExtra("operant");
				int position = intent.getIntExtra("position", -1);
				String totalamt = intent.getStringExtra("totalamt");
				String totalcurr = intent.getStringExtra("totalcurr");
				// Ignored unless both a position and an operator name arrive; missing totals count
				// as zero.
				if (position != -1 && !TextUtils.isEmpty(operant)) {
					if (TextUtils.isEmpty(totalamt)) {
						totalamt = "0";
					}
					if (TextUtils.isEmpty(totalcurr)) {
						totalcurr = "0";
					}
					// A revoke by the logged-in operator keeps the row and only marks it through
					// revokeNote; any other operator's revoke removes the row and takes it out of
					// the totals.
					if (operant.equals(epname)) {
						adapter.revokeNote(position);
					} else {
						showNumber = adapter.deleteItem(position);
						
						if (page - 1 == 0) {
							page = 1;
						} else {
							page = page - 1;
						}
						finaltotal = finaltotal - 1;
						finalSum = finalSum - Integer.parseInt(totalamt);
						finalMoney = finalMoney - Double.parseDouble(totalcurr);

						showNumber();
					}
				}
			} else if (action.equals("action.allotorderhmodi.complete")) {
				int position = intent.getIntExtra("position", -1);
				int overbj = intent.getIntExtra("overbj", 0);
				if (position != -1) {
					// Updates only the completion flag of the row at position; the totals are left
					// as they are.
					adapter.updateObverbjState(position, overbj);
				}
			}
		}
	}

	/**
	 * 网络操作，普通、查询操作
	 */
	class MyTask extends AsyncTask<String, Void, List<Allotorderh>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// isLoading is cleared in onPostExecute, whether or not rows came back.
			isLoading = true;
			// cancel(false) does not interrupt the running request, but a cancelled AsyncTask gets
			// onCancelled instead of onPostExecute, so only the newest task updates the list.
			if (currentTask != null) {
				currentTask.cancel(false);
			}
			currentTask = this;
		}

		@Override
		protected void onPostExecute(List<Allotorderh> result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.cancel();
			}

			// 空数据的情况
			if (result == null) {
				adapter = new AllotorderhAdapter(AllotorderhActivity.this,
						list);
				lv_allotorderh.setAdapter(adapter);
				showNumber = list.size();
				if (showNumber == 0) {
					finalMoney = 0;
					finalSum = 0;
				}
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				isLoading = false;
				showNumber();
			} else {
				// New rows are appended to everything fetched so far, and the whole accumulated
				// list is what gets shown.
				listAllotorderh.addAll(result);
				result = listAllotorderh;
				page++;

				// 去除重复元素
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid()
								.equals(result.get(j).getNoteid())) {
							result.remove(j);
						}
					}
				}
				// From here list and listAllotorderh are the same object.
				list = result;
				showNumber = result.size();
				if (adapter == null) {
					adapter = new AllotorderhAdapter(AllotorderhActivity.this,
							result);
					lv_allotorderh.setAdapter(adapter);
				} else {
					// An existing adapter is refreshed with the merged list; on the first load a
					// new adapter is set instead.
					adapter.onDataChange(result);

					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);

				}
				isLoading = false;
				showNumber();
			}
		}

		// 后台请求数据
		@Override
		protected List<Allotorderh> doInBackground(String... params) {
			// 显示进度条
			showProgressBar();

			try {
				// Columns the server is asked to return; each row is read back under the
				// upper-case names parsed below.
				String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.houseid,b.housename,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag,a.overbj";
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// rows is the page size; the server's total is compared with the shown count to
				// tell when paging ends.
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("lastop", epname);
				jsonObject.put("fieldlist", fieldlist);
				// The date fields used here are the ones last read by the find button; the filter
				// screen's own conditions come through listFilter.
				if (mode == 2) {// 条件查询的情况

					// 日期条件
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
					jsonObject.put("statetag", filterStatetag);
					
					if (listFilter != null) {
						for (String[] s : listFilter) {
							// JSONObject.put replaces an existing key, so a pair whose key was
							// already set overrides that value.
							jsonObject.put(s[0], s[1]);
						}
					}

				} else if (mode == 3) { // 查询的情况
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);

					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
				}

				String response = HttpUtils.doPost(
						"allotorderhlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);

				
				// 判断服务器是否存在异常
				if (json.has("syserror")) {
					// A syserror reply shows a prompt and returns null, so the list keeps its
					// current rows.
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AllotorderhActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}

				// The totals cover the whole query, not just this page, and are stored before the
				// rows are parsed.
				finaltotal = json.getInt("total");
				finalSum = json.getInt("totalamt");
				finalMoney = ArithUtils.format(json
						.getDouble("totalcurr"));

				if (finaltotal >= 1) {
					
					// The page advances in onPostExecute only when the query has at least one
					// record, so the next load requests the following page.
					List<Allotorderh> rows = new ArrayList<Allotorderh>();
					
					// A warning reply still carries rows; the warning text is passed to
					// CommonUtils.toastDateLimit.
					if (json.has("warning")) {
						CommonUtils.toastDateLimit(AllotorderhActivity.this,
								json.getString("warning"));
					}
					JSONArray jsonArray = json.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String noteid = obj.getString("ID");
						// accid is overwritten by each row, so after a load it holds the last
						// row's ACCID, which later intents then carry.
						accid = obj.getString("ACCID");
						String noteno = obj.getString("NOTENO");
						String notedate = obj.getString("NOTEDATE");
						String houseid = obj.getString("HOUSEID");
						String housename = obj.getString("HOUSENAME");
						String operant = obj.getString("OPERANT");
						String handno = obj.getString("HANDNO");
						String statetag = obj.getString("STATETAG");
						String totalamt = obj.getString("TOTALAMT");
						// A missing key or a non-numeric OVERBJ throws, which drops the whole page
						// through the catch below.
						int overbj = obj.getInt("OVERBJ");
						String totalcurr = obj.getString("TOTALCURR");

						Allotorderh allotorderh = new Allotorderh(noteid,
								noteno, accid, notedate, houseid, operant,
								statetag, handno, totalamt, totalcurr, housename);
						allotorderh.setOverbj(overbj);
						rows.add(allotorderh);
					}
					return rows;
				}

			} catch (Exception e) {
				// Any failure, from the network or from JSON parsing, shows the network toast and
				// falls through to return null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			// Also reached when the query has no records, so onPostExecute treats it as the empty
			// case.
			return null;
		}
	}
}
