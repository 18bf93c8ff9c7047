/*
 * Shows the shop's income and expense records as a paged list that is fetched from the server's
 * "housecostlist" call and grows as the user scrolls. Each fetch runs in MyTask, which builds a
 * request from the shared fields page and date and, when date selects it, the filter pairs or the
 * search text. It appends the new page to a copy of the current list and then hands the merged
 * list to the adapter. The add screen, the edit screen and the filter screen report back through a
 * broadcast or onActivityResult, which patch the adapter and the record counters in place or
 * trigger a fresh load from page 1. The fields isLoading, page, total and sum are shared between
 * the scroll callbacks, the task and those result handlers.
 */
package com.calsatro.skydstore.activity.Sell.shopINOut;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.adapter.PaycostAdapter;
import com.calsatro.skydstore.domain.Paycost;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.TextColorUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseCostActivity extends BaseActivity {

	private ImageButton backBtn, addBtn, filterBtn, clearBtn, findBtn;
	private ListView paycostList;
	private EditText searchTxt;
	/**
	 * Guards against starting a second page load while one is running; it is set by the scroll
	 * callback and onPreExecute, and cleared when a load finishes or everything is already loaded.
	 */
	private boolean isLoading;
	private LayoutInflater inFlater;
	private View footer;
	/**
	 * Copied from onScroll so that onScrollStateChanged can tell whether the last row, which is
	 * the footer, is on screen.
	 */
	private int lastVisibleItem, totalItemCount;
	private PaycostAdapter adapter;
	/**
	 * Rows currently shown; each successful load replaces it with the merged result, and its size
	 * is compared with total to detect the last page.
	 */
	private List<Paycost> list = new ArrayList<Paycost>();
	private TextView title;
	private Dialog dialog;
	private TextView showRecord, totalRecord, currView;
	/**
	 * listSize is the shown count and total is the server count, both adjusted locally on add and
	 * delete; position is the row index sent to the edit screen.
	 */
	private int listSize, position, total;
	private Intent intent;
	private String noteno, notedate, id, provname, curr, sum, payname,
			cgname, fs,operant;
	/**
	 * date picks the query mode (2 adds the filter pairs, 3 adds the search text, any other value
	 * adds neither); page is the next page to request and is advanced only after a non-empty
	 * response.
	 */
	private int date = 1, page = 1, statetag = 1;
	List<Paycost> list2 = new ArrayList<Paycost>();
	/**
	 * Key/value pairs from the filter screen, where [0] of each array is the request key and [1]
	 * is its value.
	 */
	private List<String[]> listFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paycost);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		// The first load uses date 1, so no filter or search parameters are sent.
		new MyTask().execute();
		// Must be matched by the unregisterReceiver call in onDestroy.
		mRegisterBroadcast();
	}

	private void initView() {
		// 初始化相应组件
		title = (TextView) findViewById(R.id.tv_common_title);
		title.setText("店铺费用收支");
		TextView color_hint = (TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.twoOrderColor(getApplicationContext(), color_hint);
		backBtn = (ImageButton) findViewById(R.id.img_common_back);
		addBtn = (ImageButton) findViewById(R.id.img_common_add);
		filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		currView = (TextView) findViewById(R.id.view_suncurr_pco);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		paycostList = (ListView) findViewById(R.id.paycostLV_pco);
		inFlater = LayoutInflater.from(getApplicationContext());
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		(footer.findViewById(R.id.load_layout)).setVisibility(View.GONE);
		paycostList.addFooterView(footer);
		// The activity itself is passed as the listener, so the overridden callbacks below handle
		// these events.
		searchTxt.addTextChangedListener(this);
		paycostList.setOnScrollListener(this);
		paycostList.setOnItemClickListener(this);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		// 搜索框最多可以输入15个字
		searchTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				15) });
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
		// Typing only refreshes the counters; the list is searched only when the find button is
		// pressed.
		showRecord.setText(listSize + "");
		totalRecord.setText(total + "");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		if (str.length() == 0) {
			clearBtn.setVisibility(View.GONE);
		} else {
			clearBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 注册广播，用于在添加费用收支的时的数据的刷新
	 */
	private void mRegisterBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_PaycostAdd");
		registerReceiver(mreceiver, filter);
	}

	/**
	 * 自定义的广播接收器
	 */
	BroadcastReceiver mreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Paycost paycost = (Paycost) intent.getSerializableExtra("paycost");
			if (action.equals("action_PaycostAdd")) {
				if (adapter == null) {
					list.add(paycost);
					adapter = new PaycostAdapter(HouseCostActivity.this, list);
					paycostList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					total = 1;
					listSize = 1;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					currView.setText(adapter.getSun() + "");
				} else {
					listSize = adapter.addItem(paycost);
					total = total + 1;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					currView.setText(adapter.getSun() + "");
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_filter:// 筛选
			// The filter screen answers with result code 6, which is handled in onActivityResult.
			intent = new Intent(this, HouseCosetFilterActivity.class);
			startActivityForResult(intent, 1);// 筛选条件通过onActivityResult方法返回
			break;
		case R.id.img_common_back:
			onBackPressed();
			break;
		case R.id.img_common_add:// 添加
			intent = new Intent(this, HouseCostAddActivity.class);
			startActivity(intent);
			break;
		case R.id.img_common_delete:// 查看全部结果
			searchTxt.setText("");
			// Reloads only when a search (mode 3) is active; it switches to mode 2, so any earlier
			// filter pairs are still sent.
			if (date == 3) {
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				date = 2;
				new MyTask().execute();
			}
			break;
		case R.id.img_common_find:
			if (adapter != null) {
				adapter.clear();
			}
			// Searching restarts from page 1 with the current text of the search box.
			page = 1;
			date = 3;
			new MyTask().execute();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		//清除PAYCOST中保存的数据
		SharedPreferences shared=getSharedPreferences("PAYCOST", Context.MODE_PRIVATE);
		// Empties the "PAYCOST" preferences whenever this screen is left with the back button or
		// the back icon.
		shared.edit().clear().commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode rather than requestCode: 4 replaces a row, 5 removes it, and 6
		// applies new filters; for 4 and 5 the position comes from the intent built in
		// onItemClick.
		switch (resultCode) {
		case 4:
			Paycost paycost = (Paycost) data.getSerializableExtra("paycost");
			position = intent.getIntExtra("position", 1);
			adapter.updateItem(position, paycost);
			currView.setText(adapter.getSun() + "");
			break;
		case 5:
			position = intent.getIntExtra("position", 1);
			listSize = adapter.deleteItem(position);
			total = total - 1;
			showRecord.setText(listSize + "");
			totalRecord.setText(total + "");
			currView.setText(adapter.getSun() + "");
			// Steps page back by one so the next scroll load requests the previous page again,
			// never going below 1; for example page 3 becomes 2, and page 1 stays 1.
			if((page-1)==0){//page最少为1，防止传递参数时候page值为零
				page=1;
			}else{
				page--;
			}
			break;
		case 6:// 筛选
			listFilter = (List<String[]>) data
					.getSerializableExtra("listFilter");
			page = 1;
			date = 2;
			// An empty list means the adapter may never have been created, so clear is skipped.
			if (!list.isEmpty()) {// 当上一次数据为空时，不能调用adapter.clear()
				adapter.clear();
			}
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This is the index just past the last visible row, so it equals totalItemCount (footer
		// included) when the bottom is visible; for example 10 + 8 == 18.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only once scrolling settles with the bottom in view and no other load is
		// running.
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				(footer.findViewById(R.id.load_layout))
						.setVisibility(View.VISIBLE);
				// 加载下一页
				onLoad();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Paycost paycost = (Paycost) paycostList.getItemAtPosition(position);
		// Tapping the footer yields no item, because it was added without data, so nothing
		// happens.
		if (paycost == null) {
			return;
		}
		String costid = paycost.getId();
		int statetag = paycost.getStatetag();
		intent = new Intent();
		intent.setClass(HouseCostActivity.this, HouseCostModiActivity.class);
		intent.putExtra("id", costid);
		intent.putExtra("noteno", paycost.getNoteno());
		intent.putExtra("position", position);
		intent.putExtra("statetag", statetag);
		// The edit screen's results 4 and 5 come back to onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mreceiver);
	}

	private void onLoad() {
		// When every server record is already shown, no request is made; the footer is hidden and
		// a toast says all data is loaded.
		if (list.size() == total) {
			isLoading = false;
			(footer.findViewById(R.id.load_layout)).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
					.show();
		} else {
			new MyTask().execute();
		}
	}

	class MyTask extends AsyncTask<String, List<String>, List<Paycost>> {
		private String message;
		private List<Paycost> rows;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Snapshots the current rows on the UI thread so that the background thread only
			// appends the new page to this copy.
			rows = new ArrayList<Paycost>(list);
		}

		@Override
		protected void onPostExecute(List<Paycost> result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(HouseCostActivity.this, message,
						Toast.LENGTH_LONG).show();
			}
			// A null result comes from an error, an exception, or a total of zero; the counters
			// are zeroed only if nothing is shown yet.
			if (result == null) {
				isLoading = false;
				(footer.findViewById(R.id.load_layout)).setVisibility(View.GONE);
				if (list.isEmpty()) {
					showRecord.setText("0");
					totalRecord.setText("0");
					currView.setText("0.00");
				}
			} else {
				// Drops later rows whose id repeats an earlier one, walking j downward so that
				// removals don't shift the indexes still to be checked; for example ids [a,b,a,c]
				// become [a,b,c].
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				list = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new PaycostAdapter(HouseCostActivity.this, result);
					paycostList.setAdapter(adapter);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					// The footer total is the server's formatted totalcurr, not the adapter's sum.
					currView.setText(sum);
					isLoading = false;
				} else {
					adapter.onDateChanged(result);
					isLoading = false;
					(footer.findViewById(R.id.load_layout))
							.setVisibility(View.GONE);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					currView.setText(sum);
				}
			}
		}

		@Override
		protected List<Paycost> doInBackground(String... params) {
			// Posts to the UI thread, because this method runs on the background thread.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				// The page size comes from Constants.ROWS; page is sent 1-based.
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "noteno,id");
				jsonObject.put("order", "asc");
				jsonObject
						.put("fieldlist",
								"a.noteno,a.notedate,a.curr,b.housename,a.id,c.cgname,a.statetag,a.operant,a.fs,d.payname");
				if (date == 2) {
					if (listFilter != null) {
						for (String[] s : listFilter) {
							jsonObject.put(s[0], s[1]);
						}
					}
				} else if (date == 3) {
					String findbox = searchTxt.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("housecostlist",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// An error is detected by looking for the key name anywhere in the response text.
				if(!json.toString().contains("syserror")){
					total = json.getInt("total");
					DecimalFormat df = new DecimalFormat("0.00");
					// Formats to two decimals; for example "1234.5" becomes "1234.50".
					double d = Double.parseDouble(json.getString("totalcurr"));
					sum = df.format(d);
					message = json.getString("warning");
					// With a total of zero, page is left unchanged and the method falls through to
					// return null.
					if (total >= 1) {
						page++;
						JSONArray array = json.getJSONArray("rows");
						for (int index = 0; index < array.length(); index++) {
							json = array.getJSONObject(index);

							noteno = json.getString("NOTENO");
							notedate = json.getString("NOTEDATE");
							id = json.getString("ID");
							provname = json.getString("HOUSENAME");
							curr = json.getString("CURR");
							fs = json.getString("FS");
							payname = json.getString("PAYNAME");
							cgname = json.getString("CGNAME");
							statetag = json.getInt("STATETAG");
							operant=json.getString("OPERANT");
							// Keeps the first 11 characters and trims them, so a shorter NOTEDATE
							// throws and ends in the network toast below.
							notedate = notedate.substring(0, 11).trim();
							// An FS of "0" gets the income label; any other value gets the expense
							// label.
							if (fs.equals("0")) {
								fs = "收入";
							} else {
								fs = "支出";
							}
							// The displayed category joins the category name, the income/expense
							// label and the payment name with dots.
							cgname = cgname + "." + fs + "." + payname;
							Paycost paycost = new Paycost(id, noteno, notedate,
									provname, curr, cgname, statetag,operant);
							rows.add(paycost);
						}
						return rows;
					}
				}else{
					// The server's syserror text is shown in a prompt dialog on the UI thread.
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(HouseCostActivity.this, "", "", syserror);
						}
					});
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}

	/**
	 * Keeps the first occurrence of each element as judged by Paycost's equals and hashCode,
	 * preserving order, and rewrites the passed list in place before returning it.
	 */
	private List<Paycost> removeRepetition(List<Paycost> list) {
		List<Paycost> newList = new ArrayList<Paycost>();
		HashSet<Paycost> set = new HashSet<Paycost>();
		Iterator<Paycost> ite = list.iterator();
		while (ite.hasNext()) {
			Paycost paycost = ite.next();
			if (set.add(paycost)) {
				newList.add(paycost);
			}
		}
		list.clear();
		list.addAll(newList);
		return list;
	}

	/**
	 * show dialog
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// One dialog is created lazily and reused, and it is only shown again if it is not
				// already showing.
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(HouseCostActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
}
