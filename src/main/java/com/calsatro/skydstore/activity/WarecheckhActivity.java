/*
 * Shows stock-check notes from the server in a paged ListView, with the shown count, the total
 * count, the quantity sum and the money total below it. MyTask builds a JSON request from the
 * shared page, mode, date and filter fields and posts it to "warecheckhlist". It appends the
 * parsed rows to a copy of listWarecheckh, and onPostExecute drops rows with repeated note ids and
 * hands the whole list to the adapter. Each new query resets page to 1 and clears the lists before
 * running a task, and scrolling to the end runs another task until the shown count equals the
 * server total. MyBroadcastReceiver patches the adapter and the running totals when the add and
 * modify screens commit, go back, delete or revoke a note, so the list changes without a reload.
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
import android.util.Log;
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
import com.calsatro.skydstore.adapter.WarecheckhAdapter;
import com.calsatro.skydstore.domain.Warecheckh;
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

/**
 * The setListener method passes this object as the click, item-click, scroll and text-change
 * listener, and onScroll calls super, so this class and BaseActivity must provide all of those
 * callbacks.
 */
public class WarecheckhActivity extends BaseActivity {

	/**
	 * This result code comes back from a started screen, and onActivityResult then reloads page 1
	 * in plain mode.
	 */
	private static final int AAD_COMMIT_FLAG = 0x007;
	private ImageButton imgBtn_back, imgBtn_add, imgBtn_filter, imgBtn_find,
			imgBtn_delete;
	/**
	 * Set while a MyTask runs or a scroll load is pending, so stopping at the list end starts only
	 * one load at a time.
	 */
	private boolean isLoading;
	private LayoutInflater inflater;
	private TextView tv_showRecord, tv_totalRecord, tv_totalSum, tv_totalMoney,tv_titlename;
	private EditText et_quick_search;
	private Button btn_add;
	private MyBroadcastReceiver receiver;
	private String houseid,wareno,wareid,endDate,startDate,handno;
	private WarecheckhAdapter adapter;
	/**
	 * The onScroll method writes lastVisibleItem and totalItemCount, and onScrollStateChanged
	 * compares them. finaltotal is the server's count of matching notes, and onLoad compares it
	 * with showNumber to stop paging.
	 */
	private int filterStatetag,lastVisibleItem, totalItemCount, finaltotal;
	/**
	 * Filled from each server response, then changed step by step by the broadcast receiver as
	 * notes are added, edited or removed.
	 */
	private double finalMoney, finalSum;
	private Dialog dialog;
	private String epname;
	private String epid;
	private String key;

	private String accid;
	
	private String accname;
	private View footer;
	/**
	 * page is the next page to request and is raised only after a non-empty response. showNumber
	 * is how many rows the list holds now.
	 */
	private int tag = 1, showNumber = 0, page = 1;
	/**
	 * Each MyTask copies this list in onPreExecute and appends its page to the copy, so clearing
	 * it makes the next load start from nothing.
	 */
	List<Warecheckh> listWarecheckh = new ArrayList<Warecheckh>();

	private List<Warecheckh> list = new ArrayList<Warecheckh>();
	/**
	 * Picks the request shape in doInBackground: 1 sends no criteria, 2 sends the filter screen's
	 * criteria, and 3 sends the quick-search text plus the stored dates.
	 */
	private int mode = 1;
	/**
	 * Each entry is a key and value pair that is copied into the mode 2 request as it stands.
	 */
	private List<String[]> listFilter;
	private String filter_remark,filter_handno;
	private SharedPreferences sp;
	private ListView lv_warecheckh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh);
		initView();
		setListener();
		registerBroadcast();
		// The first load runs in plain mode for page 1.
		new MyTask().execute();
	}

	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action.warecheckhadd.commit");
		filter.addAction("action.warecheckhadd.back");
		filter.addAction("action.warecheckhmodi.commit");
		filter.addAction("action.warecheckhmodi.delete");
		filter.addAction("action.warecheckhmodi.back");
		filter.addAction("action.warecheckhmodi.revoke");
		// Registered here and unregistered in onDestroy, so the receiver only updates this screen
		// while it exists.
		this.registerReceiver(receiver, filter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(this.receiver);
		SharedPreferences sp = this.getSharedPreferences("warecheckhFilter", Context.MODE_PRIVATE);
		// Clears the stored filter dates, so the next time the screen opens it starts without
		// them.
		sp.edit().clear().commit();
	}

	private void initView() {
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		key = SingatureUtil.getSingature(epid);
		tv_titlename=(TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			tv_titlename.setText(progname);
		}else{
			tv_titlename.setText("商品盘点单");
		}
		
		imgBtn_back = (ImageButton) this.findViewById(R.id.img_common_back);
		imgBtn_add = (ImageButton) this.findViewById(R.id.img_common_add);
		imgBtn_filter = (ImageButton) this
				.findViewById(R.id.img_common_filter);
		imgBtn_find = (ImageButton) this.findViewById(R.id.img_common_find);
		imgBtn_delete = (ImageButton) this
				.findViewById(R.id.img_common_delete);
		btn_add = (Button) this.findViewById(R.id.btn_common_searchadd);
		imgBtn_add.setVisibility(View.GONE);
		btn_add.setVisibility(View.VISIBLE);
		tv_showRecord = (TextView) this
				.findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) this
				.findViewById(R.id.tv_common_totalRecord);
		tv_totalSum = (TextView) this.findViewById(R.id.tv_totalSum);
		tv_totalMoney = (TextView) this.findViewById(R.id.tv_totalMoney);

		et_quick_search = (EditText) this.findViewById(R.id.et_quick_search);
		lv_warecheckh = (ListView) this.findViewById(R.id.lv_wareinh);
		inflater = LayoutInflater.from(this);
		// The footer holds a loading row that stays hidden until a scroll load starts.
		// getItemAtPosition returns null for this row, which onItemClick relies on.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_warecheckh.addFooterView(footer);
		// Caps the quick-search text at 20 characters.
		et_quick_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		lv_warecheckh.setOnItemClickListener(this);
		lv_warecheckh.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.img_common_filter:
			it = new Intent(this, WarecheckhFilterActivity.class);
			it.putExtra("accid", accid);
			this.startActivityForResult(it, 0);
			break;
		case R.id.img_common_back:
			this.finish();
			break;
		case R.id.img_common_delete:
			// Clears the search text, then reruns the quick search in mode 3 with an empty
			// findbox. startDate and endDate keep their last values.
			et_quick_search.setText("");
			mode = 3;
			page = 1;
			if (adapter != null) {
				listWarecheckh.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_find:
			// 查询筛选出来的数据

			page = 1;
			mode = 3;
			if (adapter != null) {
				listWarecheckh.clear();
				list.clear();
				adapter.clear();
			}
			// The preferences handle is cached after the first press, and both branches read the
			// same two date keys fresh each time.
			if (sp == null) {
				sp = this.getSharedPreferences("warecheckhFilter", Context.MODE_PRIVATE);
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			} else {
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			}
			new MyTask().execute();
			break;
		case R.id.btn_common_searchadd:
			Intent it2 = new Intent(this, WarecheckhAddActivity.class);
			it2.putExtra("accid", accid);
			this.startActivityForResult(it2, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch looks at resultCode, because every screen here is started with request code
		// 0.
		switch (resultCode) {
		// 0x003 carries the filter screen's criteria: listFilter, plus a statetag that is 2 when
		// the extra is missing. The adapter is kept, and onPostExecute replaces its data.
		case 0x003:
			mode = 2;
			page = 1;
			listFilter = (List<String[]>) data
					.getSerializableExtra("listFilter");
			filterStatetag = data.getIntExtra("statetag", 2);
			list.clear();
			listWarecheckh.clear();
			new MyTask().execute();
			break;
		case AAD_COMMIT_FLAG:
			if (adapter != null) {
				adapter.clear();
				list.clear();
				listWarecheckh.clear();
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
		Intent it = new Intent(this, WarecheckhModiActivity.class);
		Warecheckh warecheckh = (Warecheckh) lv_warecheckh
				.getItemAtPosition(position);
		// Tapping the footer row gives null here, so nothing opens.
		if (warecheckh == null) {
			return;
		}
		it.putExtra("warecheckh", warecheckh);
		// The modify screen sends this position back in its broadcasts, and the receiver uses it
		// to find the adapter row.
		it.putExtra("position", position);
		it.putExtra("accid", accid);
		it.putExtra("epname", epname);
		this.startActivityForResult(it, 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// One past the last visible index. For example, first 10 plus 8 visible gives 18, which
		// equals a total of 18 when the footer is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Loads more only once scrolling has stopped with the last row, the footer, visible.
		if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}
	}

	private void onLoad() {
		// Equal counts mean every server row is loaded. For example, 40 of 40 shows the "all
		// loaded" toast instead of requesting another page.
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Any edit of the search text zeroes the counters and the display before the change. The
		// list itself reloads only when find is pressed.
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

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	public void showNumber(){
		tv_showRecord.setText(""+showNumber);
		tv_totalRecord.setText("" + finaltotal);
		String sum = ArithUtils.subZeroAndDot3(finalSum);
		tv_totalSum.setText("" + sum);
		String mFinalMoney = ArithUtils.convert(finalMoney);
		// Pads a single decimal digit to two. For example, "12.5" has its dot at index 2 and a
		// length of 4, so 4-2-1=1 and the text shown is "12.50".
		if (mFinalMoney.length()-mFinalMoney.lastIndexOf(".")-1 == 1) {
			tv_totalMoney.setText(mFinalMoney+"0");
		}else {
			tv_totalMoney.setText(mFinalMoney);
		}
	}

	/**
	 * 显示进度条
	 */
	public void showProgressBar() {
		// Called from doInBackground, so the dialog is built and shown on the UI thread, and
		// onPostExecute cancels it.
		this.runOnUiThread(new Runnable() {
			public void run() {
				dialog = LoadingDialog
						.getLoadingDialog(WarecheckhActivity.this);
				dialog.show();
			}
		});
	}

	class MyTask extends AsyncTask<String, Void, List<Warecheckh>> {

		private List<Warecheckh> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The background thread appends to this private copy, not to the list the adapter may
			// be showing.
			rows = new ArrayList<Warecheckh>(listWarecheckh);
		}

		@Override
		protected void onPostExecute(List<Warecheckh> result) {
			super.onPostExecute(result);
			// The dialog is dropped so the next task creates a new one.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// Null means a server error, zero rows or an exception. When no rows are held, the
			// list is rebound from list and the loaded counters are zeroed, but finaltotal keeps
			// the last value read.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty()) {
					adapter = new WarecheckhAdapter(WarecheckhActivity.this, list);
					lv_warecheckh.setAdapter(adapter);
					showNumber = 0;
					finalMoney = 0;
					finalSum = 0;
					showNumber();
				}
			} else {
				Log.v("result", result.toString());
				
				/**
				 * 当数据重复时在上拉加载会出现这个问题，解决方法
				 */
				for (int i = 0; i < result.size(); ++i) {
		              for (int j = result.size() - 1; j > i; --j) {
		                  if (result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
		                      result.remove(j);
		                  }
		              }
		        }

				// Both fields now point to the same cleaned list, so the next task's copy starts
				// from these rows.
				list = result;
				listWarecheckh = result;
				showNumber = result.size();
				if (adapter == null) {
					adapter = new WarecheckhAdapter(WarecheckhActivity.this,
							result);
					lv_warecheckh.setAdapter(adapter);
					showNumber();
					isLoading = false;
				} else {
					// The adapter gets the full list loaded so far, not just the new page.
					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout)
							.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected List<Warecheckh> doInBackground(String... params) {
			showProgressBar();
			try {
				// The server answers with these columns as uppercase keys, which the parsing loop
				// reads.
				String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.houseid,b.housename,"
						+ "a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// Asks for page number page, with Constants.ROWS rows per page.
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("lastop", epname);
				jsonObject.put("fieldlist", fieldlist);
				// The filter pairs are put last, so a pair whose key matches an earlier field
				// replaces that field's value.
				if (mode == 2) {
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
					jsonObject.put("statetag", filterStatetag);
					if(listFilter!=null){
					for (String[] s : listFilter) {
						jsonObject.put(s[0], s[1]);
					}
					}
				} else if (mode == 3) {
					// The search text is read from the EditText on the background thread.
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
				}

				String response = HttpUtils.doPost("warecheckhlist", jsonObject,
						0);
				// 解析返回的JSON（JSONObject）
				final JSONObject json = new JSONObject(response);
				// A syserror reply shows a prompt dialog and ends at the return null below, which
				// leaves the list unchanged.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					WarecheckhActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									WarecheckhActivity.this, accid, accname,
									syserror);
						}
					});
				} else {
					// The totals are stored before the row count is checked, so a reply with total
					// 0 still updates finaltotal and the money and sum fields.
					finaltotal = json.getInt("total");
					finalSum = json.getInt("totalamount");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
					if (finaltotal >= 1) {
						// 判断是否有warning这个字段
						if (json.has("warning")) {
							CommonUtils.toastDateLimit(
									WarecheckhActivity.this,
									json.getString("warning"));
						}
						// page is raised only when rows came back, so a failed request retries the
						// same page next time.
						page++;
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj.getString("ID");
							// Overwrites the accid field with each row's ACCID. After the loop it
							// holds the last row's value, which later intents pass on.
							accid = obj.getString("ACCID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							String houseid = obj.getString("HOUSEID");
							String housename = obj.getString("HOUSENAME");
							String operant = obj.getString("OPERANT");
							String handno = obj.getString("HANDNO");
							String statetag = obj.getString("STATETAG");
							String totalamt = obj.getString("TOTALAMT");
							String totalamt1;
							// Cuts the quantity at its last dot. For example, "15.00" becomes
							// "15", and "15" stays the same.
							if (totalamt.contains(".")) {
								totalamt1 = totalamt.substring(0,totalamt.lastIndexOf("."));
							}else {
								totalamt1=totalamt;
							}
							String totalcurr = obj.getString("TOTALCURR");
							Warecheckh warecheckhItem = new Warecheckh(noteid,
									noteno, accid, notedate, houseid, operant,
									statetag, handno, totalamt1, totalcurr, housename);
							rows.add(warecheckhItem);
						}
						// Returns a copy of the whole accumulated list with this page added, so
						// the adapter always receives every row loaded so far. Each reload from
						// page 1 clears listWarecheckh first.
						return rows;
					} else {
						return null;
					}

				}
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				WarecheckhActivity.this.runOnUiThread(new Runnable() {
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

	}
	
	/**
	 * Keeps the list and the counters in step with the add and modify screens without asking the
	 * server again.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.warecheckhadd.commit")) {

				Warecheckh warecheckh = (Warecheckh) intent.getSerializableExtra("warecheckh");
				String totalamt = warecheckh.getTotalamt();
				String totalcurr = warecheckh.getTotalcurr();

				// The first note creates an adapter over list and sets the counters to this note.
				// Empty amount strings count as 0.
				if (adapter == null) {
					list.add(warecheckh);
					adapter = new WarecheckhAdapter(WarecheckhActivity.this,list);
					lv_warecheckh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = Double.parseDouble(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					} else {
						finalSum = 0.0;
						finalMoney = 0.0;
					}
					showNumber();
				} else {
					// addItem returns the new row count, and the totals grow by this note's
					// amounts when both are present.
					showNumber = adapter.addItem(warecheckh);
					finaltotal++;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum += Double.parseDouble(totalamt);
						finalMoney += Double.parseDouble(totalcurr);
					} else {
						finalSum += 0.0;
						finalMoney += 0.0;
					}
					showNumber();
				}

			} else if (action.equals("action.warecheckhadd.back")) {

				Warecheckh warecheckh = (Warecheckh) intent.getSerializableExtra("warecheckh");
				String totalamt = warecheckh.getTotalamt();
				String totalcurr = warecheckh.getTotalcurr();

				if (adapter == null) {
					list.add(warecheckh);
					adapter = new WarecheckhAdapter(WarecheckhActivity.this,list);
					lv_warecheckh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum += Double.parseDouble(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					} else {
						finalSum = 0.0;
						finalMoney = 0.0;
					}
					showNumber();
				} else {
					showNumber = adapter.addItem(warecheckh);
					finaltotal++;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum += Double.parseDouble(totalamt);
						finalMoney += Double.parseDouble(totalcurr);
					} else {
						finalSum += 0.0;
						finalMoney += 0.0;
					}
					showNumber();
				}
			} else if (action.equals("action.warecheckhmodi.commit")) {
				Warecheckh warecheckh = (Warecheckh) intent.getSerializableExtra("warecheckh");
				int position = intent.getIntExtra("position", 0);
				// The row at position is replaced, and the sum and money are recomputed from the
				// whole adapter, not adjusted by a difference. position defaults to 0.
				showNumber = adapter.upData(position, warecheckh);
				finalSum = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();
			} else if (action.equals("action.warecheckhmodi.delete")) {
				// Steps page back by one but never below 1, so the next scroll load requests the
				// earlier page again. onPostExecute removes any repeated rows that this brings
				// back.
				if (page - 1 == 0) {
					page = 1;
				} else {
					page = page - 1;
				}
				Warecheckh warecheckh = (Warecheckh) intent.getSerializableExtra("warecheckh");
				int position = intent.getIntExtra("position", -1);
				String totalamt = warecheckh.getTotalamt();
				String totalcurr = warecheckh.getTotalcurr();
				showNumber = adapter.deleteItem(position);
				finaltotal--;
				// The totals drop only when both amount strings are non-empty, and the count drops
				// in every case.
				if (!TextUtils.isEmpty(totalamt) && !TextUtils.isEmpty(totalcurr)) {
					finalSum -= Double.parseDouble(totalamt);
					finalMoney -= Double.parseDouble(totalcurr);
				}
				showNumber();
			} else if (action.equals("action.warecheckhmodi.back")) {
				Warecheckh warecheckh = (Warecheckh) intent.getSerializableExtra("warecheckh");
				int position = intent.getIntExtra("position", -1);
				showNumber = adapter.upData(position, warecheckh);
				finalSum = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();
			} else if (action.equals("action.warecheckhmodi.revoke")) {
				String operant = intent.getStringExtra("operant");
				int position = intent.getIntExtra("position", -1);
				String totalamt = intent.getStringExtra("totalamt");
				String totalcurr = intent.getStringExtra("totalcurr");
				// A revoke without a position or an operant is ignored.
				if (position == -1 || operant == null || operant.equals("")) {
					return;
				}

				// Missing amounts become "0", so the parsing below gets a number.
				if (totalamt == null || totalamt.equals("")) {
					totalamt = "0";
				}
				if (totalcurr == null || totalcurr.equals("")) {
					totalcurr = "0";
				}
				// When the note's operant is the current user, the row stays and the adapter's
				// revokeNote handles it. Otherwise the row is removed and the page and totals step
				// back as in the delete branch.
				if (operant.equals(epname)) {
					adapter.revokeNote(position);
				} else {
					showNumber = adapter.deleteItem(position);
					if (page - 1 == 0) {
						page = 1;
					} else {
						page = page - 1;
					}
					finaltotal--;
					finalSum -= Integer.parseInt(totalamt);
					finalMoney -= Double.parseDouble(totalcurr);
					showNumber();
				}
			}
		}
	}
}
