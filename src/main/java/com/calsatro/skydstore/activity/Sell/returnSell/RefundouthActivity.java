/*
 * Shows a paged list of wholesale return notes, lets the user search, filter, add or edit them,
 * and offers a picker dialog for loading dealer return notes into a new note. MyTask fetches pages
 * from the refundouthlist endpoint, driven by the mode, page and filter fields; it appends each
 * page to a copy of list and hands the result to WareouthAdapter. GetOnNoteTask does the same for
 * the picker dialog with its own paging fields (onpage, listSeller, showOnNumber, finalOntotal).
 * Child activities report changes through broadcasts, which MyBroadcastReceiver applies to the
 * adapter and to the running totals. showNumber and showOnNumber push those totals to the screen.
 */
package com.calsatro.skydstore.activity.Sell.returnSell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
 * 批发退库List
 * 
 */
public class RefundouthActivity extends BaseActivity {

	private TextView tv_titlename;
	private ImageButton imgBtn_back;
	private Button btn_add;
	private int filterStatetag;// 单据状态
	private ImageButton imgBtn_add;
	private ImageButton imgBtn_filter;
	private ImageButton imgBtn_find;
	private ImageButton imgBtn_delete;
	private TextView tv_showRecord;
	private ProgressBar pb;
	private TextView tv_totalRecord;
	private TextView tv_totalSum;
	private TextView tv_totalMoney;
	private EditText et_quick_search;
	private ListView lv_wareouth;
	private LayoutInflater inflater;
	private int tag = 1;
	private int showNumber = 0;// 当前显示数量
	private int totalItemCount;
	/**
	 * Next page to request from refundouthlist. MyTask increments it after each response whose
	 * total is at least 1, and the delete and revoke broadcasts step it back by one, never below
	 * 1.
	 */
	private int page = 1;
	private int lastVisibleItem;
	/**
	 * Rows loaded so far for the main list. MyTask copies it, appends a page, and then replaces it
	 * with the deduplicated result.
	 */
	private List<Wareouth> list = new ArrayList<Wareouth>();
	private WareouthAdapter adapter;
	private MyBroadcastReceiver receiver;
	private Dialog dialog;
	private int mode = 1;// 模式（条件搜索 1，高级过滤2：快速搜索3）
	private String startDate = "";
	private String endDate = "";
	private boolean isLoading;
	private View footer;
	/**
	 * Cached on the first press of the find button; later presses reuse it to read the filter
	 * dates.
	 */
	private SharedPreferences sp;
	private List<String[]> listFilter;
	private List<Wareouth> list2 = new ArrayList<Wareouth>();
	private String accid;
	private String epid;
	private String epname;
	private String accname;
	private TextView tv_unreadMsg;
	private ListView lv_dialog;
	private TextView tv_dialogTotalRecord;
	private TextView tv_diaologShowRecord;
	private int onpage;// 已到达页数
	private boolean isOnLoading;// 正在加载？
	private int onLastVisibleItem;
	private int onTotalItemCount;
	private int showOnNumber;// 对话框中当前显示数量
	private int finalOntotal = 0;// 单据总共的数量
	private WareouthAdapter madapter;
	List<Wareouth> listWareouth = new ArrayList<Wareouth>();
	/**
	 * Notes loaded so far in the picker dialog. Cleared each time the dialog opens, and grown page
	 * by page by GetOnNoteTask.
	 */
	List<Wareouth> listSeller = new ArrayList<Wareouth>();
	private String houseid;// 仓库ID
	private double finalMoney;// 总金额合计
	private int finalSum;// 总数量合计
	private String wareid;
	private String departid;
	private String custid;
	private String handno;
	/**
	 * Note count the server reports for the current query. onLoad stops paging when showNumber
	 * reaches it, and the broadcasts change it by one for each add or removal.
	 */
	private int finaltotal;
	private String remark;
	private String salemanid;
	private String wareno;
	private String key;
	private Dialog onNotedialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before setListener, because setListener uses the views it finds. The
		// first MyTask then loads page 1 in mode 1, which sends no search or filter fields.
		setContentView(R.layout.activity_wareinh);
		initView();
		setListener();
		registerBroadcast();
		new MyTask().execute();
	}

	/**
	 * The receiver covers seven actions sent by the add, modify and revoke screens and by
	 * unread-message handling. It stays registered until onDestroy.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action.refundouthadd.commit");
		filter.addAction("action.refundouthadd.back");
		filter.addAction("action.refundouthmodi.commit");
		filter.addAction("action.refundouthmodi.delete");
		filter.addAction("action.refundouthmodi.back");
		filter.addAction("action.refundouthmodi.revoke");
		filter.addAction("action.refundoutadd.unreadmsg");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Clears the saved filter dates so the next time the list opens it starts unfiltered.
		SharedPreferences sp = getSharedPreferences("refundouthFilter", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	private void initView() {
		// Session values are read from static fields on MainActivity; accid is overwritten again
		// later by every row MyTask parses.
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		tv_titlename = (TextView) findViewById(R.id.tv_common_title);
		// The title comes from the launching intent when it is given, and otherwise falls back to
		// the fixed text.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			tv_titlename.setText(progname);
		} else {
			tv_titlename.setText("批发退库");// return stock
		}
		TextView color_hint = (TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.twoOrderColor(getApplicationContext(), color_hint);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		tv_unreadMsg = (TextView) findViewById(R.id.tv_unread_msg);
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
		lv_wareouth = (ListView) findViewById(R.id.lv_wareinh);
		inflater = LayoutInflater.from(this);
		// The footer holds the "loading more" row. It starts hidden, and the scroll handlers show
		// and hide it around each page load.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_wareouth.addFooterView(footer);
		String unreadMsg = MainActivity.jxsthnum;
		// The unread badge and its click handler are set up only when MainActivity reports a count
		// other than null or "0", so otherwise tapping the badge area does nothing.
		if (unreadMsg != null && !(unreadMsg.equals("0"))) {
			tv_unreadMsg.setVisibility(View.VISIBLE);
			tv_unreadMsg.setText(unreadMsg);
			tv_unreadMsg.setOnClickListener(this);
		}
		// Quick-search text is capped at 20 characters before being sent as findbox.
		et_quick_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		SharedPreferences sp = getSharedPreferences("refundouthFilter", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * The activity itself handles clicks, item clicks, scrolling of the main list and text
	 * changes; the picker dialog gets its own MyScrollListener.
	 */
	private void setListener() {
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
		// The filter screen is started with request code 0; its outcome comes back through
		// onActivityResult with result code 3.
		case R.id.img_common_filter:
			Intent filterIntent = new Intent(this, RefundouthFilterActivity.class);
			filterIntent.putExtra("accid", accid);
			startActivityForResult(filterIntent, 0);
			break;
		case R.id.img_common_back:
			finish();
			break;
			//载入未签收单据单据
		case R.id.tv_unread_msg:
			// Resets every piece of dialog paging state, so each opening of the picker starts
			// again from page 1 with an empty list and a fresh adapter.
			onpage = 1;// 已经达到的页数
			listSeller.clear();
			showOnNumber = 0;
			madapter = null;
			finalOntotal = 0;// 单据总数
			showGetOnNoteDialog();
			break;
		case R.id.img_common_delete:
			// Setting the text to empty also triggers beforeTextChanged, which zeroes the totals
			// before the reload in mode 3 sends an empty findbox.
			et_quick_search.setText("");
			mode = 3;// 快速搜索
			page = 1;
			if (adapter != null) {
				listWareouth.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_find:
			page = 1;
			mode = 3;// 快速搜索
			if (adapter != null) {
				listWareouth.clear();
				list.clear();
				adapter.clear();
			}
			// Both branches read the same two keys; the dates stay in the fields and are also sent
			// by later mode 2 requests.
			if (sp == null) {
				sp = getSharedPreferences("refundouthFilter", Context.MODE_PRIVATE);
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			} else {
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			}
			new MyTask().execute();
			break;
		case R.id.btn_common_searchadd:
			Intent addIntent = new Intent(this, RefundouthAddActivity.class);
			addIntent.putExtra("accid", accid);
			startActivityForResult(addIntent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart by resultCode, not requestCode, because every child is started
		// with request code 0.
		switch (resultCode) {
		// Result code 6 drops any search or filter and reloads from page 1 in mode 1.
		case 6:
			page = 1;
			mode = 1;
			if (adapter != null) {
				listWareouth.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case 3:
			mode = 2;// 高级过滤
			page = 1;
			// Case 3 expects a non-null data intent carrying the key/value pairs that MyTask
			// copies into the request; the state filter defaults to 2 when it is absent.
			listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
			filterStatetag = data.getIntExtra("statetag", 2);
			list.clear();
			listWareouth.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * The Dialog object is reused while it exists and is only set to null after a note is chosen
	 * in showHintDialog.
	 */
	private void showGetOnNoteDialog() {
		if (onNotedialog == null) {
			onNotedialog = new Dialog(this);
		}
		list2 = null;
		onNotedialog.setContentView(R.layout.custom_dialog_listview);
		onNotedialog.setTitle("载入经销商退货单");
		lv_dialog = (ListView) onNotedialog.findViewById(R.id.lv_dialog);
		// Replaces the activity's pb field with the dialog's progress bar, which GetOnNoteTask
		// hides when it finishes.
		pb = (ProgressBar) onNotedialog.findViewById(R.id.progressBar);
		LinearLayout lineare_show_amount_curr = (LinearLayout) onNotedialog.findViewById(R.id.lineare_show_amount_curr);
		lineare_show_amount_curr.setVisibility(View.GONE);
		tv_diaologShowRecord = (TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_showRecord);
		tv_dialogTotalRecord = (TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_totalRecord);
		onNotedialog.show();
		pb.setVisibility(View.VISIBLE);
		MyScrollListener mListener = new MyScrollListener();
		lv_dialog.setOnScrollListener(mListener);
		lv_dialog.setOnItemClickListener(this);
		new GetOnNoteTask().execute();
	}
//获取信息并载入
	class GetOnNoteTask extends AsyncTask<String, Void, List<Wareouth>> {

		/**
		 * Working copy of listSeller, so each new page is appended after the notes that were
		 * already loaded.
		 */
		private List<Wareouth> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isOnLoading = true;
			rows = new ArrayList<Wareouth>(listSeller);
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
			pb.setVisibility(View.GONE);
			// A null result means an error, no records, or an exception. The adapter is created
			// only if none exists yet, so an empty dialog still shows a count of 0.
			if (result == null) {
				isOnLoading = false;
				if (madapter == null) {
					madapter = new WareouthAdapter(RefundouthActivity.this, list2);
					lv_dialog.setAdapter(madapter);
					showOnNumber = 0;// 当前显示数量
					showOnNumber();
				}
			} else {
				// The result already contains every earlier page, so replacing listSeller and
				// setting the count to its size keeps both complete.
				listSeller = result;
				showOnNumber = result.size();
				if (madapter == null) {
					madapter = new WareouthAdapter(RefundouthActivity.this, result);
					lv_dialog.setAdapter(madapter);
				} else {
					madapter.onDataChange(result);
				}
				showOnNumber();
				isOnLoading = false;
			}
		}

		@Override
		protected List<Wareouth> doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", onpage);
				jsonObject.put("rows", Constants.ROWS);
				// Notes are requested in ascending order of date and id, and the page number is
				// advanced after every response whose total is above 0.
				jsonObject.put("sort", "notedate,id");
				jsonObject.put("order", "asc");
				jsonObject.put("houseid", houseid);
				String response = HttpUtils.doPost("buyerwareretinhlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(RefundouthActivity.this, accid, accname, syserror);
						}
					});
				} else {
					// onpage advances only when rows exist. A copy of listSeller collects every page
					// and is returned, so the adapter always holds all loaded notes.
					finalOntotal = json.getInt("total");
					if (finalOntotal > 0) {
						onpage++;
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj.getString("ID");
							String sellaccid = obj.getString("ACCID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							String totalamt = obj.getString("TOTALAMT");
							String totalcurr = obj.getString("TOTALCURR");
							String custid = obj.getString("CUSTID");
							String custname = obj.getString("CUSTNAME");
							Wareouth wareinh = new Wareouth();
							wareinh.setNoteid(noteid);
							wareinh.setNoteno(noteno);
							wareinh.setNotedate(notedate);
							wareinh.setTotalamt(totalamt);
							wareinh.setTotalcurr(totalcurr);
							wareinh.setCustid(custid);
							wareinh.setCustname(custname);
							wareinh.setOperant("");
							// Every picked note is given state "1" and an empty operant; the
							// note's ACCID is later passed on as buyaccid.
							wareinh.setStatetag("1");
							wareinh.setAccid(sellaccid);
							rows.add(wareinh);
						}
						return rows;
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast toast = Toast.makeText(RefundouthActivity.this, "无记录", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
					}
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
			// Reached on a server error, a zero total or any exception, including a missing JSON
			// key thrown by getString.
			return null;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The two lists are told apart by view id, since this one handler serves both the main
		// list and the picker dialog.
		if (parent.getId() == lv_wareouth.getId()) {
			Intent modiIntent = new Intent(this, RefundouthModiActivity.class);
			Wareouth wareouth = (Wareouth) lv_wareouth.getItemAtPosition(position);
			// The footer row was added without data, so tapping it gives null and is ignored.
			if (wareouth == null) {
				return;
			}
			modiIntent.putExtra("wareouth", wareouth);
			// The position is sent to the edit screen, which returns it in its broadcasts so the
			// receiver can find the same adapter row.
			modiIntent.putExtra("position", position);
			modiIntent.putExtra("accid", accid);
			modiIntent.putExtra("epname", epname);
			startActivityForResult(modiIntent, 0);
		} else if (parent.getId() == lv_dialog.getId()) {
			Wareouth wareinh = (Wareouth) lv_dialog.getItemAtPosition(position);
			showHintDialog(wareinh);

		}
	}

	private void showHintDialog(final Wareouth wareinh) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否载入选中的客户退货单？");
		// Not cancelable, so only one of the two buttons can close it.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if (onNotedialog != null && onNotedialog.isShowing()) {
					onNotedialog.dismiss();
					// Nulling the dialog makes the next opening of the picker build a new one.
					onNotedialog = null;
				}
				Intent intent = new Intent(RefundouthActivity.this, RefundouthAddActivity.class);
				String onNoteno = wareinh.getNoteno();
				String onCustid = wareinh.getCustid();
				String onCustname = wareinh.getCustname();
				String sellaccid = wareinh.getAccid();
				// fromloading tells the add screen that it is pre-filled from the picked note's
				// number, customer and account.
				intent.putExtra("fromloading", true);
				intent.putExtra("noteno", onNoteno);
				intent.putExtra("buyaccid", sellaccid);
				intent.putExtra("custid", onCustid);
				intent.putExtra("custname", onCustname);
				startActivityForResult(intent, 0);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// The total item count includes the footer. For example, with 20 rows plus the footer (21
		// items), a first visible item of 12 and 9 visible items give 21, which marks the end of
		// the list.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Loads more only when the list has stopped scrolling at the very end; isLoading blocks a
		// second request while one is already running.
		if (lastVisibleItem == totalItemCount && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	// 用来加载更多数据
	private void onLoad() {
		// When every reported note is already shown, the load stops here and resets the footer and
		// flag, because no task will do it.
		if (showNumber == finaltotal) {
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	class MyTask extends AsyncTask<String, Void, List<Wareouth>> {
		private List<Wareouth> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Starts from a copy of the rows already loaded, so the returned list holds every page
			// so far.
			rows = new ArrayList<Wareouth>(list);
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
			// Closes the loading dialog opened by showProgressBar in doInBackground.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			if (result == null) {
				// On failure or an empty page the adapter is rebuilt over the current list; the
				// counters are zeroed only when nothing is loaded at all.
				adapter = new WareouthAdapter(RefundouthActivity.this, list);
				lv_wareouth.setAdapter(adapter);
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty()) {
					showNumber = 0;// 当前显示数量
					finalMoney = 0.0;
					finalSum = 0;
					showNumber();
				}
			} else {
				// 去掉重复的单据
				for (int i = 0; i < result.size(); i++) {
					// Scans backwards from the end and removes any later row with the same noteid,
					// keeping the first one. For example, ids A, B, A become A, B. Overlap happens
					// after a delete or revoke steps page back by one.
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
							result.remove(j);
						}
					}
				}
				// list becomes the accumulated result (a copy of list), so showNumber counts
				// every loaded row, not just the latest page.
				list = result;
				showNumber = list.size();// 显示数量
				if (adapter == null) {
					adapter = new WareouthAdapter(RefundouthActivity.this, result);
					lv_wareouth.setAdapter(adapter);
					showNumber();
					isLoading = false;
				} else {
					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected List<Wareouth> doInBackground(String... params) {
			// Posts to the UI thread to open the loading dialog while the request runs.
			showProgressBar();
			try {
				String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.houseid,c.housename,a.custid,b.custname,b.pricetype,b.discount,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag,a.cleartag";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("lastop", epname);
				jsonObject.put("fieldlist", fieldlist);
				// Mode 2 adds the date range, the state filter and every filter pair; mode 3 adds
				// the quick-search text and the date range; mode 1 sends paging only.
				if (mode == 2) {
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
					jsonObject.put("statetag", filterStatetag);// 单据状态
					if (listFilter != null) {
						for (String[] pair : listFilter) {
							jsonObject.put(pair[0], pair[1]);
						}
					}
				} else if (mode == 3) {
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
				}
				
				String response = HttpUtils.doPost("refundouthlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(RefundouthActivity.this, accid, accname, syserror);
						}
					});
				} else {
					// These totals cover all matching notes on the server, not just the rows
					// loaded so far; showNumber counts the loaded rows.
					finaltotal = json.getInt("total");
					finalSum = json.getInt("totalamount");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
					if (finaltotal >= 1) {
						page++;
						if (json.has("warning")) {
							CommonUtils.toastDateLimit(RefundouthActivity.this, json.getString("warning"));
						}
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj.getString("ID");
							// Each row overwrites the activity's accid field, so later intents
							// carry the ACCID of the last row parsed.
							accid = obj.getString("ACCID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							// The value is discarded, but getString still throws if CUSTID is
							// absent, and that sends the whole page to the catch block.
							obj.getString("CUSTID");
							String custname = obj.getString("CUSTNAME");
							String houseid = obj.getString("HOUSEID");
							String housename = obj.getString("HOUSENAME");
							String operant = obj.getString("OPERANT");
							String handno = obj.getString("HANDNO");
							String statetag = obj.getString("STATETAG");
							String totalamt = obj.getString("TOTALAMT");
							int cleartag = obj.getInt("CLEARTAG");
							String totalcurr = obj.getString("TOTALCURR");
							Wareouth wareouth = new Wareouth(noteid, noteno, accid, notedate, houseid, operant, statetag, handno, totalamt, totalcurr, housename);
							wareouth.setCustname(custname);
							wareouth.setCleartag(cleartag);
							rows.add(wareouth);
						}
						return rows;
					}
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
	}// MyTask

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Appends the new note. With no adapter yet, the list and counters start from this
			// single note; otherwise its quantity and amount are added to the running totals. Both
			// must be non-empty, and totalamt must parse as an int.
			if (action.equals("action.refundouthadd.commit")) {
				Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
				String totalamt = wareouth.getTotalamt();
				String totalcurr = wareouth.getTotalcurr();
				if (adapter == null) {
					list.add(wareouth);
					adapter = new WareouthAdapter(RefundouthActivity.this, list);
					lv_wareouth.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (!TextUtils.isEmpty(totalcurr) && !TextUtils.isEmpty(totalamt)) {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					} else {
						finalSum = 0;
						finalMoney = 0.00;
					}
					showNumber();
				} else {
					showNumber = adapter.addItem(wareouth);
					finaltotal = finaltotal + 1;
					if (!TextUtils.isEmpty(totalcurr) && !TextUtils.isEmpty(totalamt)) {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					}else {
						finalSum = finalSum + 0;
						finalMoney = finalMoney +0.00;
					}
					showNumber();
				}
			} else if (action.equals("action.refundouthadd.back")) {
				Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
				String totalamt = wareouth.getTotalamt();
				String totalcurr = wareouth.getTotalcurr();
				if (adapter == null) {
					list.add(wareouth);
					adapter = new WareouthAdapter(RefundouthActivity.this, list);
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
					showNumber();
				} else {
					showNumber = adapter.addItem(wareouth);
					finaltotal = finaltotal + 1;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					}else {
						finalSum = finalSum + 0;
						finalMoney = finalMoney +0.00;
					}
					showNumber();
				}
			} else if (action.equals("action.refundouthmodi.commit")) {
				Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
				// A missing position extra defaults to 0 here, so the first row is updated. The
				// totals are recomputed from the adapter rather than adjusted by a difference.
				int position = intent.getIntExtra("position", 0);
				if (position != -1) {
					showNumber = adapter.upDate(position, wareouth);
					finalSum = adapter.getTotalAmount();
					finalMoney = adapter.getTotalMoney();
					showNumber();
				}
			} else if (action.equals("action.refundouthmodi.delete")) {
				// Steps page back, with a minimum of 1, because removing a row shifts the server's
				// pages up by one. The next load refetches the previous page, and MyTask removes
				// the overlap by noteid.
				if (page - 1 == 0) {
					page = 1;
				} else {
					page = page - 1;
				}
				Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
				final int position = intent.getIntExtra("position", -1);
				if (position != -1) {
					String totalamt = wareouth.getTotalamt();
					String totalcurr = wareouth.getTotalcurr();
					showNumber = adapter.deleteItem(position);
					finaltotal = finaltotal - 1;
					// Each total is reduced only when its own string is non-empty.
					if (!TextUtils.isEmpty(totalamt)) {
						finalSum = finalSum - Integer.parseInt(totalamt);
					}
					if (!TextUtils.isEmpty(totalcurr)) {
						finalMoney = finalMoney - Double.parseDouble(totalcurr);
					}
					showNumber();
				}
			} else if (action.equals("action.refundouthmodi.back")) {
				Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
				int position = intent.getIntExtra("position", -1);
				if (position != -1) {
					showNumber = adapter.upDate(position, wareouth);
					finalSum = adapter.getTotalAmount();
					finalMoney = adapter.getTotalMoney();
					showNumber();
				}
			} else if (action.equals("action.refundouthmodi.revoke")) {
				// Missing totals count as "0". If the current user made the note, the row stays
				// and is marked through revokeNote; otherwise it is removed like a delete and the
				// totals are reduced.
				String operant = intent.getStringExtra("operant");
				final int position = intent.getIntExtra("position", -1);
				String totalamt = intent.getStringExtra("totalamt");
				String totalcurr = intent.getStringExtra("totalcurr");
				if (position != -1 && operant != null && !operant.equals("")) {
					if (totalamt == null || totalamt.equals("")) {
						totalamt = "0";
					}
					if (totalcurr == null || totalcurr.equals("")) {
						totalcurr = "0";
					}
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
			}else if (action.equals("action.refundoutadd.unreadmsg")) {
				// Relies on the badge text being a number; the lowered count is written back to
				// MainActivity so other screens see it.
				String unreadMsg = tv_unreadMsg.getText().toString();
				int msg = Integer.parseInt(unreadMsg);
				msg--;
				MainActivity.jxsthnum = "" + msg;
				if (msg == 0) {
					tv_unreadMsg.setVisibility(View.GONE);
				} else {
					tv_unreadMsg.setText("" + msg);
				}
			}
		}
	}

	// 快速检索
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Runs before every edit, including the clear from the delete button, and blanks the
		// counters until the next MyTask refills them from the server.
		showNumber = 0;// 当前显示数量
		finalSum = 0;
		finalMoney = 0;
		finaltotal = 0;
		showNumber();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = s.toString();
		// The clear button is shown only while there is search text.
		if (text.length() == 0) {
			imgBtn_delete.setVisibility(View.GONE);
		} else {
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	// 显示条数
	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_totalSum.setText(finalSum + "");
		// The money total is formatted through ArithUtils.convert; the other counters are shown as
		// plain integers.
		String mFinalMoney = ArithUtils.convert(finalMoney);
		tv_totalMoney.setText(mFinalMoney);
	}

	// 进度条条
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Toggles the loading dialog: it is dismissed if already showing, and otherwise
				// created and shown.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				} else {
					dialog = LoadingDialog.getLoadingDialog(RefundouthActivity.this);
					dialog.show();
				}
			}
		});

	}

	/**
	 * Keeps separate scroll state for the picker list, so its paging does not touch the main
	 * list's lastVisibleItem and totalItemCount.
	 */
	class MyScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Uses the same end-of-list test as the main list, but with the dialog's counters and
			// its own isOnLoading guard.
			if (onLastVisibleItem == onTotalItemCount && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isOnLoading) {
					isOnLoading = true;
					onLoadDialog();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			onLastVisibleItem = firstVisibleItem + visibleItemCount;
			onTotalItemCount = totalItemCount;
		}

		private void onLoadDialog() {
			// Stops when the count of loaded notes matches the server total; otherwise
			// GetOnNoteTask fetches onpage, which was advanced by the previous load.
			if (showOnNumber == finalOntotal) {
				Toast toast = Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				new GetOnNoteTask().execute();
			}
		}
	}

	// 显示条数
	public void showOnNumber() {
		// Writes the picker's loaded count and server total into the dialog's two labels.
		tv_diaologShowRecord.setText(showOnNumber + "");
		tv_dialogTotalRecord.setText(finalOntotal + "");
	}
}
