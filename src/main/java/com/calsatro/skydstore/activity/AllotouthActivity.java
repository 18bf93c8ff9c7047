/*
 * Shows a paged, searchable list of allotouth notes from the server's allotouthlist endpoint, with
 * a row count, server total, quantity sum and money sum under the list. Each MyTask run posts the
 * current page and the query for the active mode (1 plain, 2 filter result, 3 quick search). A
 * response with rows raises page by one, and its rows are appended to listAllotouth, which is
 * de-duplicated by note id and handed to the adapter. Scrolling to the footer loads the next page
 * until the shown count equals the server total. Add, filter and edit screens are started for a
 * result, and broadcast actions named for add and edit patch the adapter and totals in place
 * without a reload.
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
import com.calsatro.skydstore.adapter.AllotouthAdapter;
import com.calsatro.skydstore.domain.Allotouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.TextColorUtil;
import com.calsatro.skydstore.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名: AllotouthActivity<br>
 * 包名: com.calsatro.skydstore.activity<br>
 * 描述: 调拨出库<br>
 */
public class AllotouthActivity extends BaseActivity {

	/**
	 * Result code that makes onActivityResult drop every loaded row and reload page 1 in mode 1.
	 */
	private static final int AAD_COMMIT_FLAG = 7;
	private Dialog dialog;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private MyBroadcastReceiver receiver;
	private LayoutInflater inflater;
	/**
	 * Footer row holding the load_layout spinner, shown while a scroll-triggered page load runs
	 * and hidden when it ends.
	 */
	private View footer;
	
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_filter;
	private ImageButton imgBtn_add;
	private ImageButton imgBtn_delete;
	private ImageButton imgBtn_find;
	private Button btn_add;
	
	private TextView tv_titlename;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private TextView tv_totalSum;
	private TextView tv_totalMoney;
	
	private ListView lv_allotouth;
	
	private EditText et_quick_search;
	
	/**
	 * True from a scroll trigger or MyTask.onPreExecute until onPostExecute or onLoad finishes; it
	 * stops a second page request while one is pending.
	 */
	private boolean isLoading;
	/**
	 * One past the last visible position, compared in onScrollStateChanged with totalItemCount,
	 * which also counts the footer row.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	
	private int tag = 1;
	
	/**
	 * showNumber is the count of rows held in the list; finaltotal, finalSum and finalMoney are
	 * the server's totals, or running totals adjusted by the broadcast handlers.
	 */
	private int showNumber = 0;
	/**
	 * Next page to request; it starts at 1 and is raised by one on the UI thread after each
	 * response whose total is at least 1.
	 */
	private int page = 1;
	private int finaltotal;
	private double finalMoney;
	private int finalSum;
	/**
	 * After the first response with rows, this points at the same list object as listAllotouth.
	 */
	private List<Allotouth> list = new ArrayList<Allotouth>();
	
	private AllotouthAdapter adapter;
	/*请求模式：模式1 默认状态，模式2 过滤条件查询，模式3 快速查询*/
	private int mode = 1;
	
	/**
	 * Two-element arrays from the filter result, each sent as one extra key and value in mode 2
	 * requests.
	 */
	private List<String[]> listFilter;
	/**
	 * Defaults to 2 when the filter result carries no statetag extra.
	 */
	private int filterStatetag;
	/**
	 * Opened lazily by the find button, which rereads startDate and endDate from it on every
	 * press.
	 */
	private SharedPreferences sp;
	
	private String startDate;
	private String endDate;
	private String accid;
	private String epname;
	private String accname;
	private String key;
	private String wareid;
	private String wareno;
	private String houseid;
	private String tohouseid;
	
	/**
	 * Accumulates every page loaded since the last reset; onPostExecute appends to it and removes
	 * repeated note ids.
	 */
	List<Allotouth> listAllotouth = new ArrayList<Allotouth>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh);
		initView();
		setListener();
		registerBroadcast();
		// The first load runs in mode 1 for page 1.
		new MyTask().execute();
	}

	/**
	 * 方法介绍：注册广播<br>
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action.allotouthadd.commit");
		filter.addAction("action.allotouthadd.back");
		filter.addAction("action.allotouthmodi.commit");
		filter.addAction("action.allotouthmodi.delete");
		filter.addAction("action.allotouthmodi.back");
		filter.addAction("action.allotouthmodi.revoke");
		// The three-argument form with a flag exists from Android 13; RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps out, and older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the receiver would outlive the activity and keep receiving broadcasts.
		unregisterReceiver(receiver);
	}

	/**
	 * 方法介绍：初始化界面<br>
	 */
	private void initView() {
		// Account and user values come from static fields on MainActivity; accid can later be
		// replaced while rows are parsed.
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		accname = MainActivity.accname;
		tv_titlename = (TextView) findViewById(R.id.tv_common_title);
		// A non-empty progname extra replaces the default title.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			tv_titlename.setText(progname);
		} else {
			tv_titlename.setText("调拨出库");
		}
		TextView color_hint = (TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.twoOrderColor(getApplicationContext(), color_hint);

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		btn_add = (Button) findViewById(R.id.btn_common_searchadd);
		// On this screen the text add button takes the place of the image add button.
		imgBtn_add.setVisibility(View.GONE);
		btn_add.setVisibility(View.VISIBLE);
		


		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_totalSum = (TextView) findViewById(R.id.tv_totalSum);
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);

		et_quick_search = (EditText) findViewById(R.id.et_quick_search);

		
		lv_allotouth = (ListView) findViewById(R.id.lv_wareinh);
		inflater = LayoutInflater.from(this);
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer is added before any setAdapter call, which older ListView versions require.
		lv_allotouth.addFooterView(footer);
		
		// Quick search text is capped at 20 characters.
		et_quick_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20)});
		// Saved filter dates are cleared on every launch, so the find button reads empty dates
		// until the preferences are written again.
		getSharedPreferences("allotouthFilter",MODE_PRIVATE).edit().clear().commit();
	}
	
	/**
	 * 方法介绍：设置监听<br>
	 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		
		lv_allotouth.setOnItemClickListener(this);
		lv_allotouth.setOnScrollListener(this);
		
		
		// Typing only resets the counters and toggles the clear button; the search itself runs
		// when the find button is pressed.
		et_quick_search.addTextChangedListener(this);
	}
	
	/**
	 * 方法介绍：点击事件<br>
	 * 参数：@param v<br>
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back:
			onBackPressed();
			break;
		case R.id.img_common_filter:
			Intent filterIntent = new Intent(this,AllotouthFilterActivity.class);
			filterIntent.putExtra("accid", accid);
			// A result code of 3 carrying listFilter and statetag extras is handled in
			// onActivityResult as a filter result.
			startActivityForResult(filterIntent, 0);
			break;
		case R.id.img_common_delete:
			// Setting empty text fires beforeTextChanged, which zeroes the counters; the reload
			// that follows runs mode 3 with an empty findbox.
			et_quick_search.setText("");
			mode = 3;
			page = 1;
			if (adapter != null) {
				listAllotouth.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_find:
			page = 1;
			mode = 3;
			if (adapter != null) {// 在搜索之前，先清脏数据
				listAllotouth.clear();
				list.clear();
				adapter.clear();
			}
			// Dates are reread on every press, so a date saved to the preferences applies to this
			// search and to later mode 2 loads.
			if (sp == null) {
				sp = getSharedPreferences("allotouthFilter",MODE_PRIVATE);
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			} else {
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			}
		
			new MyTask().execute();
			break;
		case R.id.btn_common_searchadd:
			Intent addIntent = new Intent(this, AllotouthAddActivity.class);
			addIntent.putExtra("accid", accid);
			startActivityForResult(addIntent, 0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 方法介绍：activityForresult启动退回<br>
	 * 参数：@param requestCode
	 * 参数：@param resultCode
	 * 参数：@param data<br>
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Add result: every loaded row is dropped and page 1 is reloaded in mode 1.
		case AAD_COMMIT_FLAG:
			if (adapter != null) {
				adapter.clear();
				list.clear();
				listAllotouth.clear();
			}
			mode = 1;
			page = 1;
			new MyTask().execute();
			break;
		case 3:
			// Filter result: the saved pairs and state tag are sent with each following mode 2
			// request until the mode changes.
			mode = 2;
			page = 1;
			listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
			filterStatetag = data.getIntExtra("statetag", 2);
			list.clear();
			listAllotouth.clear();
			if (adapter != null) {
				// Only a notify is needed here, because the lists were emptied in place and the
				// next response refills them.
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 方法介绍：listview的点击事件<br>
	 * 参数：@param parent
	 * 参数：@param view
	 * 参数：@param position
	 * 参数：@param id<br>
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent modiIntent = new Intent(this, AllotouthModiActivity.class);
		// getItemAtPosition returns null for the footer row, so a tap on the footer starts
		// nothing.
		Allotouth allotouth = (Allotouth) lv_allotouth.getItemAtPosition(position);
		if (allotouth == null) {
			return;
		}
		modiIntent.putExtra("allotouth", allotouth);
		// The edit broadcasts carry this position back so the receiver can update or remove the
		// same row.
		modiIntent.putExtra("position", position);
		modiIntent.putExtra("accid", accid);
		modiIntent.putExtra("epname", epname);
		startActivityForResult(modiIntent, 0);
	}
	
	/**
	 * 方法介绍：listview的滚动事件<br>
	 * 参数：@param view
	 * 参数：@param firstVisibleItem
	 * 参数：@param visibleItemCount
	 * 参数：@param totalItemCount<br>
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Example: 17 data rows at positions 0 to 16 plus the footer at 17, with positions 8 to 17
		// visible, gives first 8, count 10 and lastVisibleItem 18, equal to totalItemCount 18.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	/**
	 * 方法介绍：listview的滚动状态改变<br>
	 * 参数：@param view
	 * 参数：@param scrollState<br>
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A load starts only when the footer is in view, scrolling has stopped and no request is
		// pending.
		if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * 方法介绍：加载数据<br>
	 */
	private void onLoad() {
		// With 40 of 40 shown the loads stop; with 20 of 40 the next page is requested. After
		// typing zeroes both counts, 0 equals 0 and no page loads until a search runs.
		if(showNumber == finaltotal){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			new MyTask().execute();
		}
	}

	/**
	 * 方法介绍：EditText监听事件<br>
	 * 参数：@param s
	 * 参数：@param start
	 * 参数：@param count
	 * 参数：@param after<br>
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Any edit to the search box zeroes the on-screen counters before a search is run.
		showNumber = 0;
		finalSum = 0;
		finalMoney = 0.00;
		finaltotal = 0;
		showNumber();
	}

	/**
	 * 方法介绍：监听et的变化状况<br>
	 * 参数：@param s
	 * 参数：@param start
	 * 参数：@param before
	 * 参数：@param count<br>
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		// The clear button is visible only while the search box holds text.
		if (str.length() == 0) {
			imgBtn_delete.setVisibility(View.GONE);
		} else {
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 方法介绍：显示数量<br>
	 */
	public void showNumber() {
		// The four counters are written as text; money goes through ArithUtils.convert for
		// display.
		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText(""+finaltotal);
		tv_totalSum.setText(""+finalSum);
		String mFinalMoney = ArithUtils.convert(finalMoney);
		tv_totalMoney.setText(mFinalMoney);
	}
	
	/**
	 * 方法介绍：显示进度条<br>
	 */
	private void showProgressBar() {
		// Called from doInBackground, so the dialog is touched only on the UI thread; one dialog
		// is created and then reused.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(AllotouthActivity.this);
					dialog.show();
				}else if(!dialog.isShowing()){
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * 类名: MyBroadcastReceiver<br>
	 * 包名: com.calsatro.skydstore.activity<br>
	 * 描述: 接收新增、修改、删除、撤销单据的广播 <br>
	 */
	class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// New note: the first one creates the adapter with counts of 1, and later ones go
			// through adapter.addItem, whose return value becomes the shown count.
			if(action.equals("action.allotouthadd.commit")){
				Allotouth allotouth = (Allotouth) intent.getSerializableExtra("allotouth");
				String totalamt = allotouth.getTotalamt();
				String totalcurr = allotouth.getTotalcurr();
				if (adapter == null) {
					list.add(allotouth);
					adapter = new AllotouthAdapter(AllotouthActivity.this, list);
					lv_allotouth.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (TextUtils.isEmpty(totalamt) || TextUtils.isEmpty(totalcurr)) {
						finalSum = 0;
						finalMoney = 0;
					} else {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}
					showNumber();
				} else {
					showNumber = adapter.addItem(allotouth);
					finaltotal += 1;
					// Quantity and money are added only as a pair; if either is an empty string,
					// neither is added.
					if(!totalamt.equals("")&&!totalcurr.equals("")){
						finalSum += Integer.parseInt(totalamt);
						finalMoney += Double.parseDouble(totalcurr);
					}else{
						finalSum += 0;
						finalMoney += 0.00;
					}
					showNumber();
				}
			}else if(action.equals("action.allotouthadd.back")){
				Allotouth allotouth = (Allotouth) intent.getSerializableExtra("allotouth");
				String totalamt = allotouth.getTotalamt();
				String totalcurr = allotouth.getTotalcurr();
				if (adapter == null) {
					list.add(allotouth);
					adapter = new AllotouthAdapter(AllotouthActivity.this, list);
					lv_allotouth.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (TextUtils.isEmpty(totalamt) || TextUtils.isEmpty(totalcurr)) {
						finalSum = 0;
						finalMoney = 0;
					} else {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}
					showNumber();
				} else {
					showNumber = adapter.addItem(allotouth);
					finaltotal += 1;
					if(!totalamt.equals("")&&!totalcurr.equals("")){
						finalSum += Integer.parseInt(totalamt);
						finalMoney += Double.parseDouble(totalcurr);
					}else{
						finalSum += 0;
						finalMoney += 0.00;
					}
					showNumber();
				}
			}else if(action.equals("action.allotouthmodi.commit")){
				Allotouth allotouth = (Allotouth) intent.getSerializableExtra("allotouth");
				int position = intent.getIntExtra("position", 0);
				// The row at position is replaced, and both sums are reread from the adapter
				// rather than adjusted by a difference.
				showNumber = adapter.upData(position, allotouth);
				finalSum = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();
			}else if(action.equals("action.allotouthmodi.delete")){
				// Stepping page back one, never below 1, makes the next scroll load fetch a page
				// already partly shown, so rows that move up after the removal are still fetched;
				// the note id de-duplication drops the repeats.
				if(page-1 == 0){
					page = 1;
				}else{
					page = page - 1;
				}
				Allotouth allotouth = (Allotouth) intent.getSerializableExtra("allotouth");
				int position = intent.getIntExtra("position", -1);
				String totalamt = allotouth.getTotalamt();
				String totalcurr = allotouth.getTotalcurr();
				// deleteItem returns the new shown count; the server total drops by one and each
				// sum drops by the note's value, with empty values counting as 0.
				showNumber = adapter.deleteItem(position);
				finaltotal -= 1;
				finalSum -= TextUtils.isEmpty(totalamt) ? 0 : Integer.parseInt(totalamt);
				finalMoney -= TextUtils.isEmpty(totalcurr) ? 0 : Double.parseDouble(totalcurr);
				showNumber();
			}else if(action.equals("action.allotouthmodi.back")){
				Allotouth allotouth = (Allotouth) intent.getSerializableExtra("allotouth");
				int position = intent.getIntExtra("position", -1);
				showNumber = adapter.upData(position, allotouth);
				finalSum = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();
			}else if(action.equals("action.allotouthmodi.revoke")){
				String operant = intent.getStringExtra("operant");
				int position = intent.getIntExtra("position", -1);
				String totalamt = intent.getStringExtra("totalamt");
				String totalcurr = intent.getStringExtra("totalcurr");
				// The broadcast is ignored unless both a position and an operant are present;
				// empty amounts count as 0.
				if(position != -1 && !TextUtils.isEmpty(operant)){
					if(TextUtils.isEmpty(totalamt)){
						totalamt = "0";
					}
					if(TextUtils.isEmpty(totalcurr)){
						totalcurr = "0";
					}
					// When operant equals the current user name the row stays and revokeNote
					// updates it; otherwise the row is removed with the same page and total
					// adjustments as a delete.
					if(operant.equals(epname)){
						adapter.revokeNote(position);
					}else{
						showNumber = adapter.deleteItem(position);
						if(page-1 == 0){
							page = 1;
						}else{
							page = page - 1;
						}
						finaltotal -= 1;
						finalSum -= Integer.parseInt(totalamt);
						finalMoney -=  Double.parseDouble(totalcurr);
						showNumber();
					}
				}
			}
		}
	}

	/****************************************** 内部类：异步请求网络数据 ***********************************************/
	class MyTask extends AsyncTask<String, Void, List<Allotouth>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set here too, so scroll events cannot start a second request while this one runs.
			isLoading = true;
		}
		@Override
		protected void onPostExecute(List<Allotouth> result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			if (result == null) {
				// A new adapter is built on list each time, and the shown count comes from the
				// size of list rather than from the response.
				adapter = new AllotouthAdapter(AllotouthActivity.this, list);
				lv_allotouth.setAdapter(adapter);
				showNumber = list.size();
				if (showNumber == 0) {
					finalMoney = 0.00;
					finalSum = 0;
				}
				showNumber();
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				isLoading = false;
				
			} else {
				// This page is appended to everything loaded since the last reset before
				// duplicates are removed.
				listAllotouth.addAll(result);
				result = listAllotouth;
				// 去重 数据
				for (int i = 0; i < result.size(); i++) {
					// Example: ids A, B, A, C; for i 0, j walks down from 3 and removes index 2,
					// leaving A, B, C. Walking j downward means a removal only shifts rows that
					// were already checked.
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
							result.remove(j);
						}
					}
				}
				// list and listAllotouth now refer to the same list, so clearing either one
				// empties both.
				list = result;
				showNumber = result.size();
				// The first response with rows creates the adapter; later responses hand it the
				// merged list.
				if (adapter == null) {
					adapter = new AllotouthAdapter(AllotouthActivity.this, result);
					lv_allotouth.setAdapter(adapter);
				} else {
					adapter.onDataChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				showNumber();
				isLoading = false;
			}
		}
		@Override
		protected List<Allotouth> doInBackground(String... params) {
			showProgressBar();
			String response;
			List<Allotouth> list = null;
			try {
					// Row objects are read below by upper-case keys that match these columns, plus
					// TOHOUSENAME.
					String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.houseid,a.tohouseid,b.housename,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag";
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					// page is read here on the background thread and raised on the UI thread once
					// the response arrives.
					jsonObject.put("page", page);
					jsonObject.put("rows", Constants.ROWS);
					jsonObject.put("lastop", epname);
					jsonObject.put("fieldlist", fieldlist);
					// Mode 2 sends the saved dates, the state tag and each filter pair; a pair
					// whose key matches an earlier field replaces it, because JSONObject.put
					// overwrites.
					if(mode == 2){
						if(!TextUtils.isEmpty(startDate)){
							jsonObject.put("mindate", startDate);
						}
						if(!TextUtils.isEmpty(endDate)){
							jsonObject.put("maxdate", endDate);
						}
						jsonObject.put("statetag", filterStatetag);
						if(listFilter != null){
							for (String[] s : listFilter) {
								jsonObject.put(s[0], s[1]);
							}
						}
					}else if(mode == 3){
						// Mode 3 sends the search text, which may be empty, with the same saved
						// dates.
						String findbox = et_quick_search.getText().toString();
						jsonObject.put("findbox", findbox);
						if(!TextUtils.isEmpty(startDate)){
							jsonObject.put("mindate", startDate);
						}
						if(!TextUtils.isEmpty(endDate)){
							jsonObject.put("maxdate", endDate);
						}
					}
					// A blocking POST; a failure here or during parsing goes to the catch below.
					response = HttpUtils.doPost("allotouthlist", jsonObject,0);
					JSONObject json = new JSONObject(response);
				
					// A syserror reply is shown as a toast and yields no rows.
					if (json.has("syserror")) {
						String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.show(syserror);
							}
						});
						list = null;
					} else {
						// getInt and getDouble throw if a total is missing, and the catch turns
						// that into the network toast.
						final int serverTotal = json.getInt("total");
						final int serverSum = json.getInt("totalamount");
						final double serverMoney = ArithUtils.format(json.getDouble("totalcurr"));
						// The totals and the page step are applied on the UI thread, where the
						// views and the scroll code read them.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finaltotal = serverTotal;
								finalSum = serverSum;
								finalMoney = serverMoney;
								// A response with total 0 leaves page unchanged, so a later load
								// asks for the same page again.
								if (serverTotal >= 1) {
									page += 1;
								}
							}
						});
						if (serverTotal >= 1) {
							// A warning field is passed to CommonUtils.toastDateLimit before the
							// rows are read.
							if (json.has("warning")) {
								CommonUtils.toastDateLimit(AllotouthActivity.this, json.getString("warning"));
							}
							JSONArray jsonArray = json.getJSONArray("rows");
							list = new ArrayList<Allotouth>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								String noteid = obj.getString("ID");
								// Each row's ACCID is written into the activity's accid field, so
								// screens started afterward receive the account of the last row
								// parsed.
								accid = obj.getString("ACCID");
								String noteno = obj.getString("NOTENO");
								String notedate = obj.getString("NOTEDATE");
								String houseid = obj.getString("HOUSEID");
								String housename = obj.getString("HOUSENAME");
								String operant = obj.getString("OPERANT");
								String handno = obj.getString("HANDNO");
								String statetag = obj.getString("STATETAG");
								String totalamt = obj.getString("TOTALAMT");
								String tohouseid = obj.getString("TOHOUSEID");
								String tohousename = obj.getString("TOHOUSENAME");
								String totalcurr = obj.getString("TOTALCURR");
								Allotouth allotouth = new Allotouth(noteid,noteno,accid,notedate,houseid,tohouseid,operant,statetag,handno,
										totalamt,totalcurr,housename,tohousename);
								// onPostExecute appends each page to listAllotouth on the UI thread, to
								// everything loaded since the last reset. The caller must clear it
								// before asking for page 1 again.
								list.add(allotouth);
							}
							// list stays null when total is below 1, after a syserror, or after an
							// exception. onPostExecute then keeps the rows already shown, with zero counts if none.
						}
					}
			} catch (Exception e) {
				// An exception thrown partway through the row loop returns the rows already added
				// to list.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});

			}
			return list;
		}
	}
}
