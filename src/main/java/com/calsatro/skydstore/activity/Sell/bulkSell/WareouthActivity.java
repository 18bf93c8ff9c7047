/*
 * Shows a paged list of wholesale sale notes fetched from the server, with running record,
 * quantity and money totals, and keeps that list in step with the add and modify screens. onCreate
 * builds the views, wires listeners, registers a broadcast receiver and starts MyTask for the
 * first page. MyTask copies the loaded rows, posts a JSON request shaped by mode, page, dates and
 * filter pairs, appends and de-duplicates the returned rows and hands the whole list to the
 * adapter. Click, result and scroll handlers reset or advance page and mode before starting
 * another MyTask. The receiver patches single rows and the totals in place, and the filter
 * preferences are cleared on both create and destroy.
 */
package com.calsatro.skydstore.activity.Sell.bulkSell;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.WareouthAdapter;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.TextColorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 批发开单
 * 
 */
public class WareouthActivity extends BaseActivity {
	private int tag = 1;
	private ListView lv_wareouth;
	private WareouthAdapter adapter;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_filter;
	private ImageButton imgBtn_delete;
	private ImageButton imgBtn_add;
	private Button btn_add;
	private ImageButton imgBtn_find;
	/**
	 * Count of rows now held in the list; onLoad compares it with finaltotal to decide whether
	 * another page exists.
	 */
	private int showNumber = 0;
	/**
	 * Record count reported by the server in "total", then kept current by the receiver as notes
	 * are added or removed.
	 */
	private int finaltotal;
	/**
	 * Quantity total shown in tv_totalSum, taken from the response and adjusted by the receiver.
	 */
	private int finalSum;
	private double finalMoney;
	private TextView tv_titlename;
	private LayoutInflater inflater;
	private View footer;
	private MyBroadcastReceiver receiver;
	private SharedPreferences sp;
	private TextView tv_totalRecord;
	private TextView tv_showRecord;
	private TextView tv_totalSum;
	private TextView tv_totalMoney;
	private EditText et_quick_search;
	private Dialog dialog;
	private String accid;
	/**
	 * Next page to request; MyTask increments it only after a response reports at least one
	 * record, and deletes step it back by one.
	 */
	private int page = 1;
	/**
	 * Every row loaded so far across pages; MyTask replaces it with its merged result after each
	 * successful load.
	 */
	private List<Wareouth> list = new ArrayList<Wareouth>();
	/**
	 * Selects the request shape in doInBackground: 2 adds dates, statetag and filter pairs, 3 adds
	 * the quick-search text and dates, and 1 sends neither.
	 */
	private int mode = 1;
	/**
	 * Key/value pairs from the filter screen, each written into the request as a field in mode 2.
	 */
	private List<String[]> listFilter;
	private int filterStatetag;
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Set while a load is running so scroll events reaching the bottom again do not start an
	 * overlapping MyTask.
	 */
	private boolean isLoading;
	private String epname;
	/**
	 * Assigned only in the find branch of onClick, from the filter preferences, and then sent by
	 * both mode 2 and mode 3 requests.
	 */
	private String startDate = "";
	private String endDate = "";
	private String accname; 
	//利用list集合储存查询出来的数据
	List<Wareouth> listWareouth = new ArrayList<Wareouth>();
	private String epid;
	private String key;
	private String custid;
	private String departid;
	private String handno;
	private String houseid;
	private String remark;
	private String salemanid;
	private String wareid;
	private String wareno;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh);
		// 初始化数据
		initView();
		// 添加监听
		setListener();
		// 注册广播接受者
		registerBroadcast();
		// 加载初始数据

		new MyTask().execute();
	}
	// 注册广播接受者
	private void registerBroadcast() {
		// Each action below comes back from the add or modify screens and is handled branch by
		// branch in MyBroadcastReceiver.
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action.wareouthadd.commit");
		filter.addAction("action.wareouthadd.back");
		filter.addAction("action.wareouthmodi.commit");
		filter.addAction("action.wareouthmodi.delete");
		filter.addAction("action.wareouthmodi.back");
		filter.addAction("action.wareouthmodi.revoke");
		// The receiver registered here must be unregistered in onDestroy, which pairs with this
		// single registration.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁广播
		unregisterReceiver(receiver);
		// 清除过滤条件
		SharedPreferences sp = getSharedPreferences("wareouthFilter",
				MODE_PRIVATE);
		// commit() writes synchronously, so the stored dates are gone before any new instance
		// reads them.
		sp.edit().clear().commit();
	}
	// 初始化数据
	private void initView() {
		// 获取从MainActivity传过来的数据
		accid = MainActivity.accid;
		// accid read just above is later overwritten by each row's ACCID while MyTask parses a
		// page, so later intents carry the value of the last parsed row.
		epname = MainActivity.epname;
		accname = MainActivity.accname; 
		epid = MainActivity.epid;
		//标题
		tv_titlename = (TextView) findViewById(R.id.tv_common_title);
		// The caller may pass a program name; without one the fixed title is used.
		String progname = getIntent().getStringExtra("progname");
    	if(!TextUtils.isEmpty(progname)){
    		tv_titlename.setText(progname);
    	}else{
    		tv_titlename.setText("批发开票");
    	}
		TextView color_hint = (TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.threeOrderColor(getApplicationContext(), color_hint);
		// 后退按钮
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		// 添加按钮
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		// 过滤按钮
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		//开单按钮
		btn_add = (Button) findViewById(R.id.btn_common_searchadd);
		//默认隐藏加方法
		imgBtn_add.setVisibility(View.GONE);
		//显示开单按钮
		btn_add.setVisibility(View.VISIBLE);
		// 搜索按钮
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		// Clears the quick-search box; onTextChanged shows it only while the box holds text.
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		// 显示本次共多少条数据
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		// 显示总共多少数据
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		// 显示总共多少数量
		tv_totalSum = (TextView) findViewById(R.id.tv_totalSum);
		// 显示总共多少金额
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
		// 快速搜索
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		// 绑定listview的ID
		lv_wareouth = (ListView) findViewById(R.id.lv_wareinh);
		// 获取页脚
		inflater = LayoutInflater.from(this);
		// The footer holds the loading spinner; it starts hidden and is added before MyTask sets
		// any adapter, so every page sits above it.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_wareouth.addFooterView(footer);
		// 限定长度
		et_quick_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		// Starting with empty filter preferences means the find button sends no dates until the
		// filter screen stores some.
		SharedPreferences sp = getSharedPreferences("wareouthFilter",
				MODE_PRIVATE);
		// 清空过滤条件
		sp.edit().clear().commit();
	}

	// 添加监听
	private void setListener() {
		// The activity itself serves as the click, item, scroll and text listener for every view
		// wired here.
		imgBtn_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		lv_wareouth.setOnItemClickListener(this);
		lv_wareouth.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_filter: // 第一种（过滤查询）
			Intent it1 = new Intent(this, WareouthFilterActivity.class);
			it1.putExtra("accid", accid);
			// The filter screen answers with result code 3, handled in onActivityResult.
			startActivityForResult(it1, 0);
			break;
		case R.id.img_common_back:
			finish();
			break;
		case R.id.img_common_delete:
			//清空快速查询搜索框
			et_quick_search.setText("");
			// Mode 3 with an empty box still sends findbox as an empty string along with any
			// stored dates.
			mode = 3;
			page = 1;
			if (adapter != null) {
				listWareouth.clear();
				list.clear();
				lv_wareouth.requestLayout();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		// 第三种
		case R.id.img_common_find:
			page = 1;
			mode = 3;		
			if (adapter != null) {
				listWareouth.clear();
				list.clear();
				lv_wareouth.requestLayout();
				adapter.clear();
			}
			// Dates come from the same preferences the filter screen writes, so quick search
			// reuses the last stored range.
			if(sp == null){
				sp =  getSharedPreferences("wareouthFilter",MODE_PRIVATE);
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			}else{
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			}
			new MyTask().execute();
			break;
		case R.id.btn_common_searchadd:
			// The outcome of the add screen arrives as a broadcast, not through onActivityResult.
			Intent it3 = new Intent(this, WareouthAddActivity.class);
			it3.putExtra("accid", accid);
			startActivityForResult(it3, 0);
			break;
		}
	}

	// 加载新的Activity获取结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode because every screen here is started with request code 0.
		switch (resultCode) {
		// 第二种（过滤查询条件）
		case 3:
			mode = 2;
			page = 1;
			// This branch reads extras from data, so the filter screen must return an intent with
			// this result.
			listFilter = (List<String[]>) data
					.getSerializableExtra("listFilter");
			// A missing statetag extra defaults to 2.
			filterStatetag = data.getIntExtra("statetag", 2);
			list.clear();
			listWareouth.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			//发送过滤请求
			new MyTask().execute();
			break;
		case 6:
			if (adapter != null) {
				lv_wareouth.requestLayout();
				adapter.clear();
				list.clear();
				listWareouth.clear();
			}
			// Result 6 drops filters and search and reloads from the first page of all records.
			mode = 1;
			page = 1;
			// 查询所有数据
			new MyTask().execute();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, WareouthModiActivity.class);
		Wareouth wareouth = (Wareouth) lv_wareouth
				.getItemAtPosition(position);
		// The footer view has no data item, so a tap on it yields null and is ignored here.
		if (wareouth == null) {
			return;
		}
		intent.putExtra("wareouth", wareouth);
		// The position is echoed back in the modify broadcasts, where the receiver uses it to
		// update or remove this row.
		intent.putExtra("position", position);
		intent.putExtra("accid", accid);
		intent.putExtra("epname", epname);
		startActivityForResult(intent,0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// totalItemCount includes the footer, so with first 0, 10 visible and a total of 10 the
		// list counts as scrolled to the bottom.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// 判断滚动到底部
		if (lastVisibleItem == totalItemCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !isLoading) {
			isLoading = true;
			// The footer spinner shows while the next page loads and is hidden after the load.
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();
		}

	}

	private void onLoad() {
		// When every server record is held, e.g. 23 of 23, the spinner is hidden and a toast
		// replaces the request.
		if (showNumber == finaltotal) {
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Runs on every edit, zeroing and showing the totals; the rows stay until find reloads
		// them.
		showNumber = 0;
		finalSum = 0;
		finalMoney = 0.00;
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

	// 显示记录
	public void showNumber() {
		// Money is formatted through ArithUtils.convert, the counts as plain integers.
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_totalSum.setText(finalSum + "");
		tv_totalMoney.setText(ArithUtils.convert(finalMoney));
	}

	class MyTask extends AsyncTask<String, Void, List<Wareouth>> {
		/**
		 * Rows held before this load plus the page parsed in the background; returned as the
		 * task's result.
		 */
		private List<Wareouth> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Copied on the UI thread before work starts so parsing never appends to the list the
			// adapter is using.
			rows = new ArrayList<Wareouth>(list);
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
			// Dismisses the loading dialog that showProgressBar opened for this load.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// Null covers a server error, a response with no records and any exception in
			// doInBackground.
			if (result == null) {
				adapter = new WareouthAdapter(WareouthActivity.this, list);
				lv_wareouth.setAdapter(adapter);
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				// Counts are zeroed only when nothing is held; otherwise the previous rows and
				// totals stay.
				if (list.isEmpty()) {
					showNumber = 0;
					finalMoney = 0.00;
					finalSum = 0;
					// 显示记录
					showNumber();
				}
			} else {
				// Removes later duplicates by noteid and keeps the first, e.g. ids A, B, A become
				// A, B; this matters when page was stepped back after a delete and the server
				// returns rows already held.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid()
								.equals(result.get(j).getNoteid())) {
							result.remove(j);
						}
					}
				}
				// result is a copy of list with this page appended, so list, the adapter and
				// showNumber cover every page loaded so far, not just the latest one.
				list = result;
				showNumber = result.size();
				// The first successful load creates the adapter; later loads pass the merged list
				// to onDataChange.
				if (adapter == null) {
					adapter = new WareouthAdapter(WareouthActivity.this, result);
					lv_wareouth.setAdapter(adapter);
					showNumber();
					isLoading = false;
				} else {
					lv_wareouth.requestLayout();
					adapter.onDataChange(result);
					// 显示记录
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
				}
			}
		}

		@Override
		protected List<Wareouth> doInBackground(String... params) {
			// The dialog is created on the UI thread and stored in dialog, which onPostExecute
			// cancels.
			showProgressBar();
			try {
				String apidName = "wareouthlist";
				// Columns the server should return; the parsing below reads them back under
				// upper-case keys.
				String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.houseid,c.housename," +
						"a.custid,b.custname,b.pricetype,b.discount,a.handno,a.totalcurr," +
						"a.totalamt,a.operant,a.statetag,b.address,b.tel,a.fhtag,a.cleartag";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				// Constants.ROWS fixes the page size the server uses with page.
				jsonObject.put("rows",Constants.ROWS);
				jsonObject.put("lastop", epname);
				jsonObject.put("fieldlist", fieldlist);
				if (mode == 2) { // 第二种过滤查询数据
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
					jsonObject.put("statetag", filterStatetag);
					if (listFilter != null) {
						// Each pair sets one request field; a key repeating an earlier one
						// replaces it, since JSONObject.put overwrites.
						for (String[] s : listFilter) {
							jsonObject.put(s[0], s[1]);
						}
					}
				} else if (mode == 3) { // 第三种 搜索查询数据
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
				}
				String response = HttpUtils.doPost(apidName, jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A syserror reply is shown as a dialog on the UI thread and ends the load with no
				// rows.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					// 在主线程中显示对话框
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(WareouthActivity.this, accid,accname,syserror);
						}
					});
					// Returning null makes onPostExecute keep the rows shown; with none it shows
					// zero counts.
					return null;
				} else {
					// Totals are taken from every non-error reply, even one with no rows.
					finaltotal = json.getInt("total");
					finalSum = Integer.parseInt(ArithUtils.format3("#0", json.getString("totalamount")));
					finalMoney = Double.parseDouble(ArithUtils.format(0, json.getString("totalcurr")));
					// A total below one leaves page unchanged and falls through to return null.
					if (finaltotal >= 1) {
						page++;
						if(json.has("warning")){
							CommonUtils.toastDateLimit(WareouthActivity.this, json.getString("warning"));
						}
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							// getString and getInt throw JSONException for an absent key, and
							// getInt also for a non-numeric value, which sends the whole page into
							// the catch below.
							String noteid = obj.getString("ID");
							accid = obj.getString("ACCID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							// 客户ID
							obj.getString("CUSTID");
							// 客户名称
							String custname = obj.getString("CUSTNAME");
							String houseid = obj.getString("HOUSEID"); 
							String housename = obj.getString("HOUSENAME");
							String operant = obj.getString("OPERANT");
							String handno = obj.getString("HANDNO");
							String statetag = obj.getString("STATETAG");
							String totalamt = obj.getString("TOTALAMT");
							String totalcurr = obj.getString("TOTALCURR");
							// 顾客 价格类型
							String prov_pricetype = obj.getString("PRICETYPE");
							// 顾客 折扣
							String prov_discount = obj.getString("DISCOUNT");
							// 地址
							String customAddress = obj.getString("ADDRESS");
							// 联系电话
							String customTel = obj.getString("TEL");
							//返货标识
							int fhtag = obj.getInt("FHTAG");
							//清单标识
							int cleartag = obj.getInt("CLEARTAG");
							if (prov_pricetype.equals("")) {
							}
							if (prov_discount.equals("")) {
							}
							// Fields not taken by the constructor are set through setters right
							// after.
							Wareouth wareouth = new Wareouth(noteid, noteno, accid,
									notedate, houseid, operant, statetag, handno, totalamt,
									totalcurr,housename);
							wareouth.setCustname(custname);
							wareouth.setCustomAddress(customAddress);
							wareouth.setCustmoTel(customTel);
							wareouth.setFhtag(fhtag);
							wareouth.setCleartag(cleartag);
							rows.add(wareouth);
						}
						return rows;
					}
				}
			} catch (final Exception e) {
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
			return null;
		}

	}

	public void showProgressBar() { 
		runOnUiThread(new Runnable() { 
			
			public void run() {
				dialog =  LoadingDialog.getLoadingDialog(WareouthActivity.this);
				dialog.show(); 
			}
		}); 
	}
	// 注册一个订单广播接受者
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 添加提交 批发开票
			if (action.equals("action.wareouthadd.commit")) {
				// Adding a note: with no adapter yet the list starts with this row and the counts
				// become 1; otherwise addItem returns the new shown count.
				Wareouth wareouth = (Wareouth) intent
						.getSerializableExtra("wareouth");
				String totalamt = wareouth.getTotalamt();
				String totalcurr = wareouth.getTotalcurr();
				if (adapter == null) {
					list.add(wareouth);
					adapter = new WareouthAdapter(WareouthActivity.this, list);
					lv_wareouth.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					// Totals move only when both strings are present, e.g. finalSum 10 with
					// totalamt "5" becomes 15.
					if ((!TextUtils.isEmpty(totalcurr))
							&& !TextUtils.isEmpty(totalamt)) {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					} else {
						finalSum = 0;
						finalMoney = 0.00;
					}

					// 显示记录
					showNumber();
				} else {
					lv_wareouth.requestLayout();
					showNumber = adapter.addItem(wareouth);
					finaltotal++;
					if (!TextUtils.isEmpty(totalcurr)
							&& !TextUtils.isEmpty(totalamt)) {
						finalSum = finalSum + Integer
								.parseInt(totalamt);
						finalMoney = finalMoney
								+ Double.parseDouble(totalcurr);
					} else {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0.00;
					}

					// 显示记录
					showNumber();
				}

			}
			// 添加返回返回
			else if (action.equals("action.wareouthadd.back")) {
				// Returning from the add screen without committing is handled the same as a
				// commit.
				Wareouth wareouth = (Wareouth) intent
						.getSerializableExtra("wareouth");
				String totalamt = wareouth.getTotalamt();
				String totalcurr = wareouth.getTotalcurr();
				if (adapter == null) {
					list.add(wareouth);
					adapter = new WareouthAdapter(WareouthActivity.this, list);
					lv_wareouth.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					} else {
						finalSum = 0;
						finalMoney = 0.00;
					}

					// 显示记录
					showNumber();
				} else {
					lv_wareouth.requestLayout();
					showNumber = adapter.addItem(wareouth);
					finaltotal++;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney
								+ Double.parseDouble(totalcurr);
					} else {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0.00;
					}

					// 显示记录
					showNumber();
				}

			}
			/* 修改里面的操作 */
			// 更新某个单据的数据 提交或保存
			else if (action.equals("action.wareouthmodi.commit")) {
				// Totals are re-read from the adapter after the update, so they reflect the rows
				// held rather than the server totals.
				Wareouth wareouth = (Wareouth) intent
						.getSerializableExtra("wareouth");
				wareouth.getStatetag();
				int position = intent.getIntExtra("position", 0);
				if (position != -1) {
					lv_wareouth.requestLayout();
					showNumber = adapter.upDate(position, wareouth);
					finalSum = adapter
							.getTotalAmount();
					finalMoney = adapter
							.getTotalMoney();
					showNumber();
				}
			}

			// 删除此单据
			else if (action.equals("action.wareouthmodi.delete")) {
				// 当删除到最后一个中，需要重新加载时，page的请求值会大于实际存在的数据。
				// 返回应该向后台请求page-1个数据。
				if (page - 1 == 0) {
					// Stepping back lets the next scroll re-request the page that shifted after
					// the removal, e.g. page 3 becomes 2 while page 1 stays 1.
					page = 1;
				} else {
					page = page - 1;
				}
				Wareouth wareouth = (Wareouth) intent
						.getSerializableExtra("wareouth");
				// Position -1 means no row was named, so nothing changes.
				int position = intent.getIntExtra("position", -1);
				if (position != -1) {
					String totalamt = wareouth.getTotalamt();
					String totalcurr = wareouth.getTotalcurr();
					// 只修改当前的item
					lv_wareouth.requestLayout();
					showNumber = adapter.deleteItem(position);
					finaltotal -= 1;
					// Each total is reduced only when the deleted note carries that value.
					if (!TextUtils.isEmpty(totalamt)) {
						finalSum -= Integer.parseInt(totalamt);
					}
					if (!TextUtils.isEmpty(totalcurr)) {
						finalMoney -= Double.parseDouble(totalcurr);
					}
					showNumber();
				}
			}
			// 执行 转换操作后返回
			else if (action.equals("action.wareouthmodi.back")) {
				// A return after conversion updates the row and re-reads totals as a commit does.
				Wareouth wareouth = (Wareouth) intent
						.getSerializableExtra("wareouth");
				int position = intent.getIntExtra("position", -1);
				if (position != -1) {
					lv_wareouth.requestLayout();
					showNumber = adapter.upDate(position, wareouth);
					finalSum = adapter
							.getTotalAmount();
					finalMoney = adapter
							.getTotalMoney(); 
					// 显示记录
					showNumber();
				}
			}
			// 撤销 操作后返回
			else if (action.equals("action.wareouthmodi.revoke")) {
				// A revoked note entered by this user stays and has its state changed; anyone
				// else's is removed, with missing totals counted as "0" so subtracting them
				// changes nothing.
				String operant = intent.getStringExtra("operant");
				int position = intent.getIntExtra("position", -1);
				String totalamt = intent.getStringExtra("totalamt");
				String totalcurr = intent.getStringExtra("totalcurr");
				if (position != -1 && !TextUtils.isEmpty(operant)) {
					if (TextUtils.isEmpty(totalamt)) {
						totalamt = "0";
					}
					if (TextUtils.isEmpty(totalcurr)) {
						totalcurr = "0";
					}
					if (operant.equals(epname)) {
						lv_wareouth.requestLayout();
						// 修改状态
						adapter.revokeNote(position);
					} else {
						// 只修改当前的item
						lv_wareouth.requestLayout();
						showNumber = adapter.deleteItem(position);
						// 当删除到最后一个中，需要重新加载时，page的请求值会大于实际存在的数据。
						// 返回应该向后台请求page-1个数据。
						if (page - 1 == 0) {
							page = 1;
						} else {
							page = page - 1;
						}
						finaltotal -= 1;
						finalSum -= Integer.parseInt(totalamt);
						finalMoney -= Double.parseDouble(totalcurr);
						showNumber();
					}
				}
			}

		}

	}
}
