/*
 * Shows a paged list of temporary stock-count notes and keeps the record, quantity and money
 * totals below it in step with the list. MyTask posts a query to "tempcheckhlist" in one of three
 * modes: plain paging, filter criteria returned by TempcheckhFilterActivity, or quick-search text
 * from the find button. Scrolling to the bottom idle loads the next page until the loaded count
 * reaches the server total. The add and modify screens report changes through local broadcasts,
 * which edit the adapter and the counters in place. The counters showNumber, finaltotal, finalSum
 * and finalMoney are shared by the task, the receiver and the text watcher, and showNumber()
 * repaints them.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.TempcheckhAdapter;
import com.calsatro.skydstore.domain.Tempcheckh;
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
 * Holds the loaded notes in two fields, list and listTempcheckh; after a successful load both
 * point to the same result list, which the adapter also receives.
 */
public class TempcheckhActivity extends BaseActivity {

	private int tag = 1;// 分区标记

	/**
	 * Number of notes held in the list; it comes from the result size or from the adapter's add,
	 * update and delete calls, and onLoad compares it with finaltotal to stop paging.
	 */
	private int showNumber = 0; // 显示的单据个数

	/**
	 * Total matching notes reported by the server; the receiver moves it up or down by one when a
	 * note is added, deleted or revoked by someone else.
	 */
	private int finaltotal; // 过滤后得到总的单据数量

	private ImageButton imgBtn_back; // 返回按钮

	private ImageButton imgBtn_add; // 查询界面的新增按钮

	private ImageButton imgBtn_filter; // 筛选按钮

	private ImageButton imgBtn_delete; // 删除按钮

	private ImageButton imgBtn_find; // 查询按钮

	private TextView tv_showRecord; // 已加载记录

	private TextView tv_totalRecord; // 总记录

	private TextView tv_totalSum; // 总数量

	private TextView tv_totalMoney; // 总金额

	private TextView tv_titlename; // 头部标题

	private ProgressBar pb;

	private Dialog dialog;// 等待提示框

	private Button btn_add; // 功能区域的新增按钮

	private EditText et_quick_search;// 快速查询编辑框

	private ListView lv_Tempcheckh;

	/**
	 * Next page to request. It is reset to 1 before each fresh load, advanced after each load
	 * whose total is at least 1, and stepped back by one (never below 1) after a deletion.
	 */
	private int page = 1;// 单据加载分页的页标

	private TempcheckhAdapter adapter;

	private List<Tempcheckh> list = new ArrayList<Tempcheckh>();

	private SharedPreferences sp;

	private String startDate; //开始时间

	private String endDate;    //结束时间

	private MyBroadcastReceiver receiver;

	private String epid;

	private String epname;

	private String accid;
	
	private String key;

	/**
	 * Only modes 2 and 3 add criteria to the request; mode 1 sends just the paging fields and the
	 * operator name.
	 */
	private int mode = 1;  //1--默认模式  2--过滤模式 3--查询模式

	/**
	 * Rows loaded so far; each MyTask copies it and appends one page, so it must be cleared
	 * whenever page is reset to 1.
	 */
	List<Tempcheckh> listTempcheckh = new ArrayList<Tempcheckh>();

	private LayoutInflater inflater;// 布局填充器

	private View footer;

	/**
	 * Index just past the last visible row, set in onScroll and compared with totalItemCount to
	 * detect the bottom.
	 */
	private int lastVisibleItem;

	private int totalItemCount;

	/**
	 * Stops a second scroll-triggered load from starting while one is running.
	 */
	private boolean isLoading;

	private double finalMoney;

	private int finalSum;

	/**
	 * Result code 7 from a child screen makes onActivityResult reload everything in default mode.
	 */
	private static final int AAD_COMMIT_FLAG = 7;

	/**
	 * Key/value pairs from the filter screen; in mode 2 each pair becomes one field of the
	 * request.
	 */
	private List<String[]> listFilter; //过滤的条件集合

	/**
	 * Defaults to 2 when the filter result carries no "statetag" extra.
	 */
	private int filterStatetag; //过滤的状态值

	private String houseid;

	private String handno;

	private String wareid;

	private String wareno;

	private String accname;

	private String provid;

	private String remark;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh);
		// initView must run before setListener, because the listeners attach to views found there;
		// the first page then loads in mode 1.
		initView();
		setListener();
		registerBroadcast();
		new MyTask().execute();
	}

	/**
	 * 注册广播接收者对象
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action.tempcheckhadd.commit");
		filter.addAction("action.tempcheckhadd.back");
		filter.addAction("action.tempcheckhmodi.commit");
		filter.addAction("action.tempcheckhmodi.delete");
		filter.addAction("action.tempcheckhmodi.back");
		filter.addAction("action.tempcheckhmodi.revoke");
		// From API 33 a receiver registered at runtime must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	/**
	 *生命周期 -- 销毁回调方法
	 */
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
	}

	/**
	 * 初始化控件模块
	 */
	private void initView() {
		// Account and operator values are read from static fields of MainActivity, so that
		// activity must have set them first.
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		key = SingatureUtil.getSingature(epid);
		tv_titlename = (TextView) findViewById(R.id.tv_common_title);
		// A "progname" extra replaces the default title.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			tv_titlename.setText(progname);
		} else {
			tv_titlename.setText("临时盘点");
		}
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		btn_add = (Button) findViewById(R.id.btn_common_searchadd);
		imgBtn_add.setVisibility(View.GONE);
		btn_add.setVisibility(View.VISIBLE);
		pb = (ProgressBar) findViewById(R.id.progressBar1);

		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_totalSum = (TextView) findViewById(R.id.tv_totalSum);
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		lv_Tempcheckh = (ListView) findViewById(R.id.lv_wareinh);
		inflater = LayoutInflater.from(this);
		// The footer is the loading row; it stays hidden until a scroll-triggered load shows it.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_Tempcheckh.addFooterView(footer);
		// Caps quick-search input at 20 characters.
		et_quick_search
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		// 打开界面时，清空保存的筛选条件数据
		SharedPreferences sp = getSharedPreferences("tempcheckhFilter",
				Context.MODE_PRIVATE);
		// This local sp shadows the field, which stays null until the find button reads the same
		// file. Clearing it means the find button sees empty start and end dates until something
		// writes them again.
		sp.edit().clear().commit();
	}

	/**
	 * 设置控件监听的方法
	 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		lv_Tempcheckh.setOnItemClickListener(this);
		lv_Tempcheckh.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_filter:// 过滤按钮
			Intent it1 = new Intent(this, TempcheckhFilterActivity.class);
			it1.putExtra("accid", accid);
			// Request code 0 is used for every child screen; onActivityResult tells them apart by
			// result code.
			startActivityForResult(it1, 0);
			break;
		case R.id.img_common_back:
			finish();
			break;
		case R.id.img_common_delete:// 删除按钮
			// Clearing the text fires the text watcher, which zeroes the counters and hides this
			// button; the reload then runs in mode 3 with an empty findbox.
			et_quick_search.setText("");
			mode = 3;
			page = 1;
			if (adapter != null) {
				listTempcheckh.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_find:// 查询按钮
			page = 1;
			mode = 3;
			if (adapter != null) {
				listTempcheckh.clear();
				list.clear();
				adapter.clear();
			}
			// Both branches read the same keys; the first branch only creates the field on first
			// use.
			if (sp == null) {
				sp = getSharedPreferences("tempcheckhFilter",
						Context.MODE_PRIVATE);
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			} else {
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			}
			new MyTask().execute();
			break;
		case R.id.btn_common_searchadd:
			Intent it2 = new Intent(this, TempcheckhAddActivity.class);
			it2.putExtra("accid", accid);
			startActivityForResult(it2, 0);
			break;
		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 carries filter criteria; any other code but 7 is ignored.
		switch (resultCode) {
		case 3:
			mode = 2;
			page = 1;
			// The lists are cleared before the reload so MyTask starts its copy from nothing.
			listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
			filterStatetag = data.getIntExtra("statetag", 2);
			list.clear();
			listTempcheckh.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		case AAD_COMMIT_FLAG:
			if (adapter != null) {
				adapter.clear();
				list.clear();
				listTempcheckh.clear();
			}
			// Returns to default mode, so the next request carries no filter or search fields.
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
		Intent it3 = new Intent(this, TempcheckhModiActivity.class);
		Tempcheckh tempcheckh = (Tempcheckh) lv_Tempcheckh
				.getItemAtPosition(position);
		// getItemAtPosition returns null for the footer row, so tapping the footer opens nothing.
		if (tempcheckh == null) {
			return;
		}
		it3.putExtra("tempcheckh", tempcheckh);
		// The position travels to the modify screen and comes back in its broadcasts, where it
		// indexes the adapter row to update or delete.
		it3.putExtra("position", position);
		it3.putExtra("accid", accid);
		it3.putExtra("epname", epname);
		startActivityForResult(it3, 0);
	}

	/* ***********************翻页加载相关方法----start******************************** */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Example: first visible 12 and 8 visible gives 20; with 20 rows including the footer, the
		// bottom has been reached.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A load starts only once scrolling stops with the last row in view.
		if (lastVisibleItem == totalItemCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}
	}

	private void onLoad() {
		// Example: 40 of 40 notes loaded shows the toast and sends no request.
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}
	
	/* ***********************翻页加载相关方法----end******************************** */

	/* ****************快速搜索相关的监听方法----start ******************************** */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Every edit of the search box zeroes and repaints the counters; the rows themselves stay
		// until a reload.
		showNumber = 0;
		finalSum = 0;
		finalMoney = 0;
		finaltotal = 0;
		showNumber();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		// The clear button is shown only while the box has text.
		if (str.length() == 0) {
			imgBtn_delete.setVisibility(View.GONE);
		} else {
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/* ****************快速搜索相关的监听方法----end ******************************** */
	
	/**
	 * 显示已加载的记录数，总记录数，总数量，总金额
	 */
	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_totalSum.setText(finalSum + "");
		String mFinalMoney = ArithUtils.convert(finalMoney);
		tv_totalMoney.setText(mFinalMoney);
	}

	/**
	 * 显示进度条的方法
	 */
	public void showProgressBar() {
		// Called from doInBackground, so the dialog is built and shown on the UI thread;
		// onPostExecute later cancels it through the same field.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(TempcheckhActivity.this);
				dialog.show();
			}
		});
	}

	/**
	 * 广播接收者对象用来监听新增，修改临时盘点单界面返回值做出相应的处理
	 * 
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Both add branches act the same. With no adapter yet, one is created around the new
			// note and the counters start at 1. Otherwise the note is appended and its quantity
			// and money are added, e.g. finalSum 30 plus totalamt "5" gives 35.
			if (action.equals("action.tempcheckhadd.commit")) { // 新增临时盘点单提交的广播接收回调方法
				/* -------------------- */
				Tempcheckh tempcheckh = (Tempcheckh) intent
						.getSerializableExtra("tempcheckh");
				String totalamt = tempcheckh.getTotalamt();   //数量
				String totalcurr = tempcheckh.getTotalcurr(); //金额
				if (adapter == null) {
					list.add(tempcheckh);
					adapter = new TempcheckhAdapter(TempcheckhActivity.this, list);
					lv_Tempcheckh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					// Quantity and money are applied only when both strings are non-empty.
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					} else {
						finalSum = 0;
						finalMoney = 0;
					}
					showNumber();
				} else {
					showNumber = adapter.addItem(tempcheckh);
					finaltotal += 1;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum += Integer.parseInt(totalamt);
						finalMoney += Double.parseDouble(totalcurr);
					} else {
						// Adding zero leaves the sums as they were when either total is missing.
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0;
					}
					showNumber();
				}
				/* -------------------- */
			} else if (action.equals("action.tempcheckhadd.back")) { // 新增临时盘点单返回的广播接收回调方法
				Tempcheckh tempcheckh = (Tempcheckh) intent
						.getSerializableExtra("tempcheckh");
				String totalamt = tempcheckh.getTotalamt();
				String totalcurr = tempcheckh.getTotalcurr();
				if (adapter == null) {
					list.add(tempcheckh);
					adapter = new TempcheckhAdapter(TempcheckhActivity.this, list);
					lv_Tempcheckh.setAdapter(adapter);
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
					showNumber = adapter.addItem(tempcheckh);
					finaltotal += 1;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum += Integer.parseInt(totalamt);
						finalMoney += Double.parseDouble(totalcurr);
					} else {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0;
					}
					showNumber();
				}
			} else if (action.equals("action.tempcheckhmodi.commit")) { // 修改临时盘点单提交的广播接收回调方法
				Tempcheckh tempcheckh = (Tempcheckh) intent.getSerializableExtra("tempcheckh");
				// This branch defaults the position to 0, while the others default to -1.
				int position = intent.getIntExtra("position", 0);
				showNumber = adapter.upData(position, tempcheckh);
				// After an update the sums are taken from the adapter's rows instead of being
				// adjusted by a difference.
				finalSum = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();

			} else if (action.equals("action.tempcheckhmodi.delete")) { // 删除临时盘点单界面返回值做出相应的处理
				// Stepping back one page (page 1 stays 1, page 3 becomes 2) makes the next scroll
				// load request the previous page again; duplicates it returns are removed by note
				// id in onPostExecute.
				if((page-1) == 0){
					page = 1;
				}else{
					page = page -1;
				}
				Tempcheckh tempcheckh = (Tempcheckh) intent.getSerializableExtra("tempcheckh");
				int position = intent.getIntExtra("position", -1);
				String totalamt = tempcheckh.getTotalamt();
				String totalcurr = tempcheckh.getTotalcurr();
				showNumber = adapter.deleteItem(position);
				finaltotal -= 1;
				// The sums shrink only when the deleted note carried both totals.
				if (!TextUtils.isEmpty(totalamt) && !TextUtils.isEmpty(totalcurr)) {
					finalSum = finalSum - Integer.parseInt(totalamt);
					finalMoney = finalMoney - Double.parseDouble(totalcurr);
				}
				showNumber();
			} else if (action.equals("action.tempcheckhmodi.back")) { // 修改临时盘点单返回的广播接收回调方法
				Tempcheckh tempcheckh = (Tempcheckh) intent.getSerializableExtra("tempcheckh");
				int position = intent.getIntExtra("position", -1);
				showNumber = adapter.upData(position, tempcheckh);
				finalSum = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();
			} else if(action.equals("action.tempcheckhmodi.revoke")){
				String operant = intent.getStringExtra("operant");
				int position = intent.getIntExtra("position", -1);
				String totalamt = intent.getStringExtra("totalamt");
				String totalcurr = intent.getStringExtra("totalcurr");
				// Without a position or an operator name there is nothing to locate, so the
				// broadcast is ignored.
				if(position == -1 || operant == null || operant.equals("")){  //当无数据传回时候
					return;
				}
				// Missing totals become "0" so the parsing below cannot meet an empty string.
				if(totalamt == null || totalamt.equals("")){
					totalamt = "0";
				}
				if(totalcurr == null || totalcurr.equals("")){
					totalcurr = "0";
				}
				// A revoke by the current operator keeps the row and only changes its state; a
				// revoke by anyone else removes the row and reduces the counters as a deletion
				// does.
				if(operant.equals(epname)){     //当为本人操作时直接撤销单据状态
					adapter.revokeNote(position);
				}else{                          //其他人操作撤销了单据则直接删除
					showNumber = adapter.deleteItem(position);
					if((page-1) == 0){
						page = 1;
					}else{
						page = page -1;
					}
					finaltotal -= 1;
					finalSum = finalSum - Integer.parseInt(totalamt);
					finalMoney = finalMoney - Double.parseDouble(totalcurr);
					showNumber();
				}
			}
		}
	}

	/**
	 * TempcheckhActivity界面的异步任务类
	 * 
	 * 
	 */
	class MyTask extends AsyncTask<String, Void, List<Tempcheckh>> {
		private List<Tempcheckh> rows;
		/**
		 * The search text is captured in onPreExecute on the UI thread, so doInBackground does not
		 * read the view.
		 */
		private String findbox;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Takes a snapshot of the rows loaded so far; the new page is appended to this copy.
			rows = new ArrayList<Tempcheckh>(listTempcheckh);
			findbox = et_quick_search.getText().toString();
		}

		@Override
		protected List<Tempcheckh> doInBackground(String... params) {
			showProgressBar();
			try {
				// Columns requested from the server; each returned row carries them under
				// upper-case keys such as "NOTENO".
				String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.houseid," +
						"b.housename,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				// Constants.ROWS sets the page size, and "lastop" sends the current operator name.
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("lastop", epname);
				jsonObject.put("fieldlist", fieldlist);
				// Date bounds are sent only when non-empty. Each filter pair is put under its own
				// key, so a later pair with the same key replaces an earlier one.
				if(mode == 2){
					if(!TextUtils.isEmpty(startDate)){
						jsonObject.put("mindate", startDate);
					}
					if(!TextUtils.isEmpty(endDate)){
						jsonObject.put("maxdate", endDate);
					}
					jsonObject.put("statetag", filterStatetag);
					if(listFilter != null){
						for(String[] s:listFilter){
							jsonObject.put(s[0], s[1]);
						}
					}
				}else if(mode == 3){
					// Quick search sends the captured text together with any dates read by the
					// find button.
					jsonObject.put("findbox", findbox);
					if(!TextUtils.isEmpty(startDate)){
						jsonObject.put("mindate", startDate);
					}
					if(!TextUtils.isEmpty(endDate)){
						jsonObject.put("maxdate", endDate);
					}
				}
				String response = HttpUtils.doPost("tempcheckhlist",jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A "syserror" field is shown in a prompt dialog on the UI thread, and the task
				// ends with a null result.
				if(json.has("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(TempcheckhActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}
				// The totals are stored before the rows are checked, so a zero total still updates
				// the counters.
				finaltotal = json.getInt("total");
				finalSum = json.getInt("totalamount");
				finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
				if(finaltotal >= 1){
					// The page advances only when the server reports at least one match.
					page = page + 1;
					if(json.has("warning")){
						CommonUtils.toastDateLimit(TempcheckhActivity.this,
								json.getString("warning"));
					}
					JSONArray jsonArray = json.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String noteid = obj.getString("ID");
						// This writes the activity's accid field, so intents built later carry the
						// last row's ACCID.
						accid = obj.getString("ACCID");
						String noteno = obj.getString("NOTENO");
						String notedate = obj.getString("NOTEDATE");
						String houseid = obj.getString("HOUSEID");
						String housename = obj.getString("HOUSENAME");
						String operant = obj.getString("OPERANT");
						String handno = obj.getString("HANDNO");
						String statetag = obj.getString("STATETAG");
						String totalamt = obj.getString("TOTALAMT");
						String totalcurr = obj.getString("TOTALCURR");
						Tempcheckh tempcheckh = new Tempcheckh(noteid, noteno,
								accid, notedate, houseid, operant, statetag,
								handno, totalamt, totalcurr, housename);
						// A copy of listTempcheckh grows by each page and is returned whole each
						// time. listTempcheckh is cleared only when a reload starts from page 1.
						rows.add(tempcheckh);
					}
					return rows;
				}else{
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Tempcheckh> result) {
			super.onPostExecute(result);
			// Cancels the dialog shown at the start of doInBackground.
			if (dialog.isShowing()) {
				dialog.cancel();
			}

			// A null result comes from an error, a syserror or a zero total. When no rows are
			// held, the empty list is rebound, and the counters shown are reset to zero.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				// Only an empty list is rebound; rows already shown stay put after a failed or
				// empty page load.
				if (list.isEmpty()) {
					adapter = new TempcheckhAdapter(TempcheckhActivity.this, list);
					lv_Tempcheckh.setAdapter(adapter);
					showNumber = 0;
					finalMoney = 0;
					finalSum = 0;
					showNumber();
				}
			} else {
				// 去除重复的单据
				for (int i = 0; i < result.size(); i++) {
					// Scanning from the end keeps the first copy of each note id, and removing
					// index j never shifts entries not yet checked. Example: ids a,b,a,c,b become
					// a,b,c,b after i=0 and a,b,c after i=1.
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid()
								.equals(result.get(j).getNoteid())) {
							result.remove(j);
						}
					}
				}
				// Both fields now point to the same list, which the next task copies before
				// appending.
				list = result;
				listTempcheckh = result;
				showNumber = result.size();
				if (adapter == null) {
					adapter = new TempcheckhAdapter(TempcheckhActivity.this,
							result);
					lv_Tempcheckh.setAdapter(adapter);
					showNumber();
					// isLoading is cleared here and on a null result; it is set in onPreExecute
					// and onScrollStateChanged.
					isLoading = false;
				} else {
					// An existing adapter receives the new list instead of being rebuilt, which
					// keeps the scroll position.
					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					// Hides the loading row that onScrollStateChanged showed.
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
				}
			}
		}
	}
}
