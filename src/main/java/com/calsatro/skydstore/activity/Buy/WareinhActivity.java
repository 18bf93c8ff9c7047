/*
 * Shows the store's purchase-receipt notes in a paged list, loaded from the "wareinhlist"
 * endpoint, with a running record count, quantity total and money total. MyTask fetches one page
 * at a time. Its mode field decides the query: plain, filtered by conditions from
 * WareinhFilterActivity, or a quick search. Each page is merged into listWareinh, duplicate note
 * ids are dropped, and the adapter and counters are refreshed. Scrolling to the end requests the
 * next page until the loaded count reaches the server total, and broadcasts from the add and
 * modify screens change rows and totals in place. A separate dialog pages supplier shipping notes
 * from "sellerwareouthlist" the same way, and picking one opens WareinhAddActivity preloaded with
 * that note.
 */
package com.calsatro.skydstore.activity.Buy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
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
import com.calsatro.skydstore.adapter.caigou.WareinhAdapter;
import com.calsatro.skydstore.dialog.CommonDialog;
import com.calsatro.skydstore.domain.Wareinh;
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

/** 进货单主界面
 */
public class WareinhActivity extends BaseActivity {
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_add;
	private ImageButton imgBtn_filter;
	private ImageButton imgBtn_delete;
	private ImageButton imgBtn_find;
	private Button btn_add;
	private EditText et_quick_search;
	private ListView lv_wareinh;
	private int tag = 1;
	/**
	 * Created and registered in registerBroadcast and unregistered in onDestroy; receives the add,
	 * modify, delete, revoke and unread-count broadcasts.
	 */
	private MyBroadcastReceiver receiver;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	/**
	 * Number of rows currently held in the main list after duplicates are removed; onLoad compares
	 * it with finaltotal to decide whether another page exists.
	 */
	private int showNumber = 0;
	/**
	 * Next page number to request from wareinhlist. MyTask raises it after each page that has
	 * records, search and filter reset it to 1, and delete or revoke broadcasts step it back by
	 * one but never below 1.
	 */
	private int page = 1;
	/**
	 * Rows backing the main adapter; after the first MyTask result it refers to the same object as
	 * listWareinh, so clearing either clears both.
	 */
	private List<Wareinh> list = new ArrayList<Wareinh>();
	private WareinhAdapter adapter;
	private View footer;
	private LayoutInflater inflater;
	/**
	 * Guards the main list against starting a second page load while one is in flight; set before
	 * a load and cleared in MyTask.onPostExecute or in onLoad when nothing is left.
	 */
	private boolean isLoading;
	private int lastVisibleItem;
	private int totalItemCount;
	private TextView tv_totalSum;
	private TextView tv_totalMoney;
	private TextView tv_unreadMsg;
	/**
	 * Query kind used by MyTask. 1 sends only paging and the operator, 2 adds the dates, statetag
	 * and filter pairs, and 3 adds the quick-search text and dates.
	 */
	private int mode = 1;
	/* 过滤条件 */
	private List<String[]> listFilter;
	private TextView color_hint;
	/**
	 * Overwritten with the ACCID of each row MyTask parses, so it holds the last row's value;
	 * passed to the filter, add and modify screens and to the error prompt.
	 */
	private String accid;
	private String accname;
	private String wareid;
	/**
	 * Quantity total from the latest wareinhlist response, then adjusted locally by the
	 * broadcasts.
	 */
	private int finalSum;
	/**
	 * Money total from the latest response, adjusted like finalSum but only displayed when qxparam
	 * is "1".
	 */
	private double finalMoney;
	/**
	 * Record total reported by the server; the broadcasts keep it in step with local adds and
	 * deletes.
	 */
	private int finaltotal;
	/* 标题 */
	private TextView tv_titlename;
	/**
	 * Note state sent in mode 2; taken from the filter screen's result, with 2 when the extra is
	 * missing.
	 */
	private int filterStatetag;
	/* 加载中对话框 */
	private Dialog dialog;
	private TextView tv_dialogTotalSum;
	private TextView tv_dialogTotalMoney;
	private ListView lv_dialog;
	/**
	 * Delete-confirmation dialog built in showdialog; both of its buttons dismiss it.
	 */
	private CommonDialog messageDialog;
	/**
	 * Opened on the first quick search and reused to read the saved filter dates.
	 */
	private SharedPreferences sp;
	/**
	 * Accumulates supplier shipping-note rows across all pages loaded into the dialog.
	 */
	List<Wareinh> listSeller = new ArrayList<Wareinh>();
	private String epid;
	private String epname;
	private String provid;
	/* 判断累计金额权限 */
	private String qxparam;
	private String houseid;
	private Dialog onNotedialog;
	private ProgressBar pb;
	private TextView tv_diaologShowRecord;
	private TextView tv_dialogTotalRecord;
	/**
	 * Next page for the shipping-note dialog; reset to 1 each time the dialog is opened from the
	 * badge.
	 */
	private int onpage;
	/**
	 * Same guard as isLoading, but for the dialog list.
	 */
	private boolean isOnLoading;
	private int onLastVisibleItem;
	private int onTotalItemCount;
	private List<Wareinh> list2 = new ArrayList<Wareinh>();
	private WareinhAdapter madapter;
	/**
	 * Record total the server reported for shipping notes; compared with showOnNumber to stop
	 * paging the dialog.
	 */
	private int finalOntotal = 0;
	private int showOnNumber;
	private String handno;
	private String remark;
	private CommonDialog.Builder builder;
	//进货单
	ArrayList<Wareinh> listWareinh = new ArrayList<Wareinh>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh);
		// initView must run before setListener, because setListener attaches listeners to the
		// views initView looks up.
		initView();
		setListener();
		registerBroadcast();
		// The first load runs with mode 1 and page 1.
		new MyTask().execute();
	}
	/** 注册广播
	 */
	private void registerBroadcast() {
		// delete() in this class sends action.wareinhmodi.delete; MyBroadcastReceiver tells the
		// actions apart by their action string.
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action.wareinhadd.commit");
		filter.addAction("action.wareinhadd.back");
		filter.addAction("action.wareinhmodi.commit");
		filter.addAction("action.wareinhmodi.delete");
		filter.addAction("action.wareinhmodi.back");
		filter.addAction("action.wareinhmodi.revoke");
		filter.addAction("action.wareinadd.unreadmsg");
		// Context.RECEIVER_NOT_EXPORTED exists from API 33 and limits delivery to broadcasts sent
		// from this app; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerBroadcast so that the receiver does not outlive the activity.
		unregisterReceiver(receiver);
	}
	/** 初始化对象
	 */
	private void initView() {
		// epname and epid are read from static fields on MainActivity; epname is sent as lastop
		// and compared with a note's operant when a revoke arrives.
		epname = MainActivity.epname;
		String rolepublic = MainActivity.rolepublic;
		epid = MainActivity.epid;
		tv_titlename = (TextView) findViewById(R.id.tv_common_title);
		/*******************************************
		 * 根据菜单名设置标题
		 *******************************************/
		String progname = getIntent().getStringExtra("progname");
		// The menu name passed in the intent becomes the title; without it the default title is
		// used.
		if (!TextUtils.isEmpty(progname)) {
			tv_titlename.setText(progname);
		} else {
			tv_titlename.setText("采购入库");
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
		tv_unreadMsg = (TextView) findViewById(R.id.tv_unread_msg);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		lv_wareinh = (ListView) findViewById(R.id.lv_wareinh);
		color_hint = (TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.threeOrderColor(getApplicationContext(), color_hint);
		inflater = LayoutInflater.from(this);
		// Footer row whose loading layout stays hidden until the list is scrolled to its end.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_wareinh.addFooterView(footer);
		// With no role string the money total is masked, and the unread badge, the search length
		// limit and the filter-preference reset below are skipped.
		if (rolepublic == null) {
			tv_totalMoney.setText("***");
		} else {
			// Only the first character counts: a role string starting with '1' shows money, and
			// one starting with any other character masks it.
			qxparam = String.valueOf(rolepublic.charAt(0));
			if (!qxparam.equals("1")) {
				tv_totalMoney.setText("***");
			}
			// Unread shipping-note count kept on MainActivity; the badge appears only when it is
			// non-null and not "0", and tapping it opens the shipping-note dialog.
			String unreadMsg=MainActivity.gysfhdnum;
			if (unreadMsg!=null&&!unreadMsg.equals("0")) {
				tv_unreadMsg.setVisibility(View.VISIBLE);
				tv_unreadMsg.setText(unreadMsg);
				tv_unreadMsg.setOnClickListener(this);
			}
			/* 给检索框添加长度限制 */
			et_quick_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					20) });
			/* 每次进货单界面都清空之前保存的过滤条件 */
			getSharedPreferences("wareinhFilter",
					Context.MODE_PRIVATE).edit().clear().commit();
		}
	}
	/** 绑定监听
	 */
	private void setListener() {
		// The activity itself is the listener for clicks, item clicks, long clicks, scrolling and
		// text changes; each callback tells its sources apart by view id.
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		lv_wareinh.setOnItemClickListener(this);
		lv_wareinh.setOnItemLongClickListener(this);
		lv_wareinh.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back:
			onBackPressed();
			break;

		// Clearing the text also fires beforeTextChanged, which zeroes the counters; the reload
		// then runs in mode 3 with an empty findbox.
		case R.id.img_common_delete:
			et_quick_search.setText("");
			mode = 3;
			page = 1;
			// adapter stays null until the first MyTask result, so before then there are no rows
			// to clear; clearing both lists stops the page-1 result from being appended to old
			// rows.
			if (adapter != null) {
				listWareinh.clear();
				list.clear();
				lv_wareinh.requestLayout();
				adapter.clear();
			}
			new MyTask().execute();
			break;

		case R.id.img_common_filter:
			// The filter screen answers through onActivityResult with result code 3.
			Intent it1 = new Intent(WareinhActivity.this,
					WareinhFilterActivity.class);
			it1.putExtra("accid", accid);
			startActivityForResult(it1, 0);
			break;

		case R.id.img_common_find:
			/*每次查询重置页数，并重置mode*/
			page = 1;
			mode = 3;
			if (adapter != null) {
				listWareinh.clear();
				list.clear();
				lv_wareinh.requestLayout();
				adapter.clear();
			}

			// The dates are read from the wareinhFilter preferences on every search, and the
			// preferences are opened once and kept in sp. A missing key gives an empty string,
			// which MyTask leaves out of the request.
			if(sp==null){
				sp=getSharedPreferences("wareinhFilter",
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
			// The add screen reports back through broadcasts, or through result code 6 in
			// onActivityResult.
			Intent it2 = new Intent(WareinhActivity.this,
					WareinhAddActivity.class);
			it2.putExtra("accid", accid);
			startActivityForResult(it2, 0);
			break;
		case R.id.tv_unread_msg:
			// Resets the dialog's page, accumulated rows, adapter and counters so the dialog
			// always starts again from page 1.
			onpage=1;
			listSeller.clear();
			showOnNumber=0;
			madapter=null;
			finalOntotal=0;
			showGetOnNoteDialog();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Clears the saved filter conditions when the screen is left, so the next visit starts
		// unfiltered.
		super.onBackPressed();
		getSharedPreferences("wareinhFilter",Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** 展示载入供应商发货单的Dialog
	 */
	private void showGetOnNoteDialog() {
		// An existing dialog is reused; after a note is confirmed, showHintDialog dismisses it and
		// sets it to null, so the next open builds a new one.
		if (onNotedialog == null) {
			onNotedialog = new Dialog(this);
		}
		list2 = null;
		// The content is set each time so that the views below are looked up again in the current
		// dialog.
		onNotedialog.setContentView(R.layout.custom_dialog_listview);
		onNotedialog.setTitle("载入供应商发货单");
		lv_dialog = (ListView) onNotedialog.findViewById(R.id.lv_dialog);
		pb = (ProgressBar) onNotedialog.findViewById(R.id.progressBar);
		LinearLayout layout=(LinearLayout) onNotedialog.findViewById(R.id.lineare_show_amount_curr);
		// The amount/money row of the shared layout is hidden for this dialog.
		layout.setVisibility(View.GONE);
		tv_diaologShowRecord = (TextView) onNotedialog
				.findViewById(R.id.tv_common_dialoglistview_showRecord);
		tv_dialogTotalRecord = (TextView) onNotedialog
				.findViewById(R.id.tv_common_dialoglistview_totalRecord);
		onNotedialog.show();
		// The progress bar stays visible until GetOnNoteTask.onPostExecute hides it.
		pb.setVisibility(View.VISIBLE);
		// The dialog list has its own scroll listener and counters, so paging it does not touch
		// the main list's paging state.
		MyScrollListener mListener=new MyScrollListener();
		lv_dialog.setOnScrollListener(mListener);
		// Clicks on the dialog list also reach onItemClick, which recognises lv_dialog by its id.
		lv_dialog.setOnItemClickListener(this);
		new GetOnNoteTask().execute();
	}
	/**
	 * 发货单条目单击监听提示Dialog
	 * @param wareinh 选中的发货单
	 */
	private void showHintDialog(final Wareinh wareinh) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage("是否载入选中的发货单？");
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closes the shipping-note dialog before the add screen opens.
						if(onNotedialog.isShowing()&&onNotedialog!=null){
							onNotedialog.dismiss();
							onNotedialog=null;
						}
						// WareinhAddActivity gets fromloading=true plus the note number, the
						// seller account id and the supplier id and name, and is started for
						// result like the other screens.
						Intent it = new Intent(WareinhActivity.this,
								WareinhAddActivity.class);
						String onNoteno = wareinh.getNoteno();
						String onProvid = wareinh.getProvid();
						String onProvname = wareinh.getProvname();
						String sellaccid=wareinh.getAccid();
						it.putExtra("fromloading", true);
						it.putExtra("noteno", onNoteno);
						it.putExtra("sellaccid", sellaccid);
						it.putExtra("provid", onProvid);
						it.putExtra("provname", onProvname);
						startActivityForResult(it, 0);
					}
				});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is examined, because every screen is started from here with request
		// code 0.
		switch (resultCode) {
		// Result 3 carries the filter conditions: it switches to mode 2, resets to page 1, drops
		// the old rows and reloads.
		case 3:
			mode = 2;
			page = 1;
			listFilter = (List<String[]>) data
					.getSerializableExtra("listFilter");
			filterStatetag = data.getIntExtra("statetag", 2);

			list.clear();
			listWareinh.clear();
			lv_wareinh.requestLayout();
			adapter.clear();
			new MyTask().execute();

			break;

		// Result 6 returns to the unfiltered list: rows are cleared, mode goes back to 1 and page
		// to 1, and the list is reloaded.
		case 6:
			if (adapter != null) {
				list.clear();
				listWareinh.clear();
				adapter.notifyDataSetChanged();
			}

			mode = 1;
			page = 1;
			new MyTask().execute();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both the main list and the dialog list deliver clicks here; the parent's id decides
		// which one was tapped.
		if (parent.getId() == lv_wareinh.getId()) {
			Intent it3 = new Intent(WareinhActivity.this,
					WareinhModiActivity.class);
			Wareinh wareinh = (Wareinh) lv_wareinh
					.getItemAtPosition(position);
			// The footer was added with no data, so tapping it yields null and nothing happens.
			if (wareinh == null) {
				return;
			}
			it3.putExtra("wareinh", wareinh);
			// The position is passed so that the modify screen's broadcasts can name the row to
			// update, delete or revoke.
			it3.putExtra("position", position);
			it3.putExtra("accid", accid);
			it3.putExtra("epname", epname);
			startActivityForResult(it3, 0);
		} else if (parent.getId() == lv_dialog.getId()) {
			Wareinh wareinh = (Wareinh) lv_dialog.getItemAtPosition(position);
			showHintDialog(wareinh);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Wareinh wareinh = (Wareinh) lv_wareinh.getItemAtPosition(position);
		if (wareinh == null) {
			return true;
		}
		// Only notes whose statetag is 0 can be deleted from here. Long presses on other notes or
		// on the footer do nothing but are still consumed by returning true.
		int statetag = Integer.parseInt(wareinh.getStatetag());
		if (statetag == 0) {
			showdialog(position, wareinh);
		}
		return true;
	}
	/**
	 * 长按监听生成的删除确认对话框
	 * 
	 * @param position
	 * @param wareinh
	 */
	private void showdialog(final int position, final Wareinh wareinh) {
		CommonDialog.Builder builder = new CommonDialog.Builder(this)
		.setTitle("提示").setMessage("是否要删除此单据")
		.setPositiveButton("删除", new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// delete sends its request on its own thread, and the confirmation dialog is
				// dismissed straight away without waiting for the reply.
				delete(wareinh.getNoteid(), wareinh.getNoteno(),
						wareinh.getTotalamt(), wareinh.getTotalcurr(),
						position);
				messageDialog.dismiss();
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				messageDialog.dismiss();
			}
		});
		messageDialog = builder.create();
		messageDialog.show();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Example: the first visible index is 10 with 8 rows visible, giving 18; with 18 items in
		// total, counting the footer, the list is at its end.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A new page is requested only when the end is visible, scrolling has stopped and no load
		// is already running.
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

	private void onLoad() {
		// Everything is loaded once the row count equals the server total. For example, 40 of 40
		// hides the footer and shows a toast, while 20 of 40 fetches the next page.
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}
	/**
	 * Loads one page of supplier shipping notes into the dialog, paging with onpage, listSeller
	 * and isOnLoading the same way MyTask pages the main list.
	 */
	class GetOnNoteTask extends AsyncTask<String, Void, List<Wareinh>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isOnLoading = true;
		}
		@Override
		protected void onPostExecute(List<Wareinh> result) {
			super.onPostExecute(result);
			pb.setVisibility(View.GONE);
			// A null result means a server error, no records or a failed request. If nothing has
			// been loaded yet, an adapter is still set so that the counter shows 0.
			if (result == null) {
				if (listSeller.isEmpty()) {
					madapter = new WareinhAdapter(WareinhActivity.this,list2);
					lv_dialog.setAdapter(madapter);
					showOnNumber = 0;
					showOnNumber();
				}
				isOnLoading = false;
			} else {
				// Appends the new page to the rows loaded so far and hands the whole accumulated
				// list to the adapter.
				listSeller.addAll(result);
				result = listSeller;
				showOnNumber = result.size();
				if (madapter == null) {
					madapter = new WareinhAdapter(WareinhActivity.this, result);
					lv_dialog.setAdapter(madapter);
					showOnNumber();
					isOnLoading = false;
				} else {
					lv_dialog.requestLayout();
					madapter.onDataChange(result);
					showOnNumber();
					isOnLoading = false;
				}
			}
		}
		@Override
		protected List<Wareinh> doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				// The request sends houseid, the page number and page size, and asks for rows
				// sorted ascending by notedate and then id.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("houseid", houseid);
				jsonObject.put("page", onpage);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "notedate,id");
				jsonObject.put("order", "asc");
				String response = HttpUtils.doPost("sellerwareouthlist", jsonObject,0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				// A "syserror" anywhere in the response text counts as a server error: the prompt
				// is shown on the UI thread and null is returned.
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareinhActivity.this,accid,
									accname, syserror);
						}
					});
					return null;
				} else {
					// onpage advances only when the server reports records, so an empty reply is
					// requested again at the same page.
					finalOntotal = Integer.parseInt(json.getString("total"));
					if (finalOntotal > 0) {
						onpage++;
						List<Wareinh> rows = new ArrayList<Wareinh>();
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj.getString("ID");
							String sellaccid = obj.getString("ACCID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							String totalamt = obj.getString("TOTALAMT");
							String totalcurr = obj.getString("TOTALCURR");
							String provid = obj.getString("PROVID");
							String provname = obj.getString("PROVNAME");
							Wareinh wareinh = new Wareinh();
							wareinh.setNoteid(noteid);
							wareinh.setNoteno(noteno);
							wareinh.setNotedate(notedate);
							wareinh.setTotalamt(totalamt);
							wareinh.setTotalcurr(totalcurr);
							wareinh.setProvid(provid);
							wareinh.setProvname(provname);
							wareinh.setOperant("");
							// Rows are marked with statetag "1" and an empty operant. Their ACCID
							// is stored as the account id that showHintDialog passes on as
							// sellaccid.
							wareinh.setStatetag("1");
							wareinh.setAccid(sellaccid);
							// onPostExecute collects rows across pages in listSeller, so
							// showOnNumber counts all rows loaded so far, not just the last page.
							rows.add(wareinh);
						}
						return rows;
					} else {
						// A total of 0 shows a centred "no records" toast and returns null.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(
										WareinhActivity.this, "无记录",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
						return null;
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
				return null;
			}
		}
	}
	/**
	 * Loads one page of purchase-receipt notes for the main list according to mode, page and the
	 * filter fields, then merges it into listWareinh on the UI thread.
	 */
	class MyTask extends AsyncTask<String, Void, List<Wareinh>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected void onPostExecute(List<Wareinh> result) {
			super.onPostExecute(result);
			// Closes the loading dialog that doInBackground opened through showProgressBar.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// On a null result the adapter is rebuilt over the rows already held, so the list
			// keeps what it had. The counters are zeroed only when no rows are held at all.
			if (result == null) {
				adapter = new WareinhAdapter(WareinhActivity.this, list);
				lv_wareinh.setAdapter(adapter);
				if (list.isEmpty()) {
					showNumber = 0;
					finalMoney = 0;
					finalSum = 0;
				}
				showNumber();
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			} else {
				listWareinh.addAll(result);
				result = listWareinh;
				/*******************************
				 * 过滤掉重复条目
				 *******************************/
				for (int j = 0; j < result.size(); j++) {
					// For each row j, the inner loop walks backwards from the end and removes
					// later rows with the same note id, so the first occurrence is kept. Example:
					// ids [5,7,5,9] become [5,7,9].
					for (int k = result.size() - 1; k > j; k--) {
						if (result.get(j)
								.getNoteid()
								.equals(result.get(k)
										.getNoteid())) {
							result.remove(k);
						}
					}
				}
				// From here on, list and listWareinh are the same object.
				list = result;
				// Counts the rows after duplicates are removed; onLoad compares this with
				// finaltotal.
				showNumber = result.size();
				if (adapter == null) {
					adapter = new WareinhAdapter(WareinhActivity.this, result);
					lv_wareinh.setAdapter(adapter);
					showNumber();
					isLoading = false;
				} else {
					lv_wareinh.requestLayout();
					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout)
					.setVisibility(
							View.GONE);
				}
			}
		}

		@Override
		protected List<Wareinh> doInBackground(String... params) {
			// showProgressBar posts its work to the UI thread, so it can be called from this
			// background method.
			showProgressBar();
			try {
				String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.houseid,c.housename,a.provid,b.provname,b.pricetype,b.discount,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag,a.cleartag";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				// The current operator's name from MainActivity is sent as lastop.
				jsonObject.put("lastop", epname);
				jsonObject.put("fieldlist", fieldlist);

				// In mode 2, empty dates are left out. The filter pairs are put after statetag, so
				// a pair with the same key replaces the earlier value, because JSONObject.put
				// overwrites.
				if (mode == 2) {
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}

					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}

					jsonObject.put("statetag", filterStatetag);

					if (listFilter != null) {
						for (String[] s : listFilter) {
							jsonObject.put(s[0], s[1]);
						}
					}
				} else if (mode == 3) {
					String findbox = et_quick_search.getText()
							.toString();
					jsonObject.put("findbox", findbox);
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}

					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
				}

				String response = HttpUtils.doPost("wareinhlist", jsonObject,0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				// Same error check as GetOnNoteTask: "syserror" anywhere in the response text
				// shows the prompt and returns null.
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareinhActivity.this,accid,
									accname, syserror);
						}
					});
					return null;
				} else {
					finaltotal = json.getInt("total");

					if (finaltotal >= 1) {
						if (json.has("warning")) {
							// The server's warning text is passed unchanged to
							// CommonUtils.toastDateLimit.
							CommonUtils.toastDateLimit(WareinhActivity.this, json.getString("warning"));
						}

						// page advances only when the server reports records.
						page++;
						// Both totals are replaced, not added to, on every page, so they always
						// hold the figures from the latest response.
						finalSum = Integer.parseInt(ArithUtils.format3("#0", json.getString("totalamount")));
						finalMoney = Double.parseDouble(ArithUtils.format(0, json.getString("totalcurr")));
						List<Wareinh> rows = new ArrayList<Wareinh>();
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj.getString("ID");
							accid = obj.getString("ACCID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							String provid = obj.getString("PROVID");
							String provname = obj.getString("PROVNAME");
							String houseId = obj
									.getString("HOUSEID");
							String housename = obj
									.getString("HOUSENAME");
							String operant = obj.getString("OPERANT");
							String handno = obj.getString("HANDNO");
							String statetag = obj.getString("STATETAG");
							String totalamt = obj.getString("TOTALAMT");
							int cleartag = obj.getInt("CLEARTAG");
							String totalcurr = obj.getString("TOTALCURR");
							String prov_pricetype = obj.getString("PRICETYPE");
							String prov_discount = obj.getString("DISCOUNT");

							// An empty price type defaults to "0" and an empty discount to "1"
							// before the note is built.
							if(prov_pricetype.equals("")){
								prov_pricetype="0";
							}
							if(prov_discount.equals("")){
								prov_discount="1";
							}
							Wareinh wareinh = new Wareinh(noteid,
									noteno, accid, notedate,
									provid, houseId, statetag, handno,
									totalamt,totalcurr, provname,
									housename,operant,
									prov_pricetype, prov_discount);
							wareinh.setCleartag(cleartag);
							rows.add(wareinh);
						}
						return rows;
					} else {
						// A total of 0 returns null without a toast, so onPostExecute keeps
						// whatever rows are already held.
						return null;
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
				return null;
			}
		}
	}
	/**
	 * Pages the shipping-note dialog: it records the scroll position and requests the next page
	 * when the list comes to rest at its end.
	 */
	class MyScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (onLastVisibleItem == onTotalItemCount
					&& scrollState == SCROLL_STATE_IDLE) {
				if (!isOnLoading) {
					isOnLoading = true;
					onLoadDialog();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			onLastVisibleItem = firstVisibleItem + visibleItemCount;
			onTotalItemCount = totalItemCount;
		}

		private void onLoadDialog() {
			// Stops once the dialog's row count equals the server total, and otherwise starts
			// another GetOnNoteTask.
			if (showOnNumber == finalOntotal) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"已加载完全部数据", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				isOnLoading = false;
			} else {
				new GetOnNoteTask().execute();
			}
		}
	}
	/**
	 * Set only by the quick-search button, from the wareinhFilter preferences; MyTask sends them
	 * in modes 2 and 3.
	 */
	private String startDate;

	private String endDate;

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Any edit of the search box, including setText("") from the clear button, zeroes the
		// displayed counters until the next load fills them again.
		showNumber = 0;
		finalSum = 0;
		finalMoney = 0;
		finaltotal = 0;
		showNumber();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		// The clear button is shown only while the search box holds text.
		if (str.length() == 0) {
			imgBtn_delete.setVisibility(View.GONE);
		} else {
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示条数、数量和金额统计
	 */
	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_totalSum.setText(finalSum + "");
		// The money total is masked unless qxparam is "1"; otherwise it is formatted with
		// ArithUtils.convert.
		if (!"1".equals(qxparam)) {
			tv_totalMoney.setText("***");
		} else {
			String mFinalMoney=ArithUtils.convert(finalMoney);
			// 判断权限后再展示
			tv_totalMoney.setText(mFinalMoney);
		}
	}

	/**
	 * Each branch changes the adapter's rows and the running totals locally instead of reloading
	 * the list from the server.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("action.wareinhadd.commit")) {
				Wareinh wareinh = (Wareinh) intent
						.getSerializableExtra("wareinh");
				String totalamt = wareinh.getTotalamt();
				String totalcurr = wareinh.getTotalcurr();
				// A masked money value of "***" is counted as 0.
				if (totalcurr.equals("***")) {
					totalcurr = "0";
				}
				// With no adapter yet, the list starts with this single note and all counters
				// start from it.
				if (adapter == null) {
					list.add(wareinh);
					adapter = new WareinhAdapter(WareinhActivity.this,
							list);
					lv_wareinh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (!TextUtils.isEmpty(totalcurr)
							&& !TextUtils.isEmpty(totalamt)) {
						finalSum = Integer
								.parseInt(totalamt);
						finalMoney = Double
								.parseDouble(totalcurr);
					} else {
						finalSum = 0;
						finalMoney = 0;
					}
					showNumber();
				} else {
					lv_wareinh.requestLayout();
					// addItem returns the new row count. The note's quantity and money are added
					// when both are non-empty, and otherwise the totals are unchanged.
					showNumber = adapter.addItem(wareinh);
					finaltotal = finaltotal + 1;
					if (!TextUtils.isEmpty(totalcurr)
							&& !TextUtils.isEmpty(totalamt)) {
						finalSum = finalSum
								+ Integer.parseInt(totalamt);
						finalMoney = finalMoney
								+ Double.parseDouble(totalcurr);
					} else {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0;
					}

					showNumber();
				}
			} else if (action.equals("action.wareinhadd.back")) {
				Wareinh wareinhs = (Wareinh) intent
						.getSerializableExtra("wareinh");
				String totalamt = wareinhs.getTotalamt();
				String totalcurr = wareinhs.getTotalcurr();
				if (totalcurr.equals("***")) {
					totalcurr = "0";
				}
				if (adapter == null) {
					list.add(wareinhs);
					adapter = new WareinhAdapter(
							WareinhActivity.this, list);
					lv_wareinh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = Integer
								.parseInt(totalamt);
						finalMoney = Double
								.parseDouble(totalcurr);
					} else {
						finalSum = 0;
						finalMoney = 0;
					}
					showNumber();
				} else {
					lv_wareinh.requestLayout();
					showNumber = adapter.addItem(wareinhs);
					finaltotal = finaltotal + 1;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = finalSum
								+ Integer.parseInt(totalamt);
						finalMoney = finalMoney
								+ Double.parseDouble(totalcurr);
					} else {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0;
					}
					showNumber();
				}
			} else if (action.equals("action.wareinhmodi.commit")) {
				Wareinh wareinh = (Wareinh) intent
						.getSerializableExtra("wareinh");
				int position = intent.getIntExtra("position", -1);

				// A position of -1 means the sender gave no row. Otherwise the quantity and, with
				// permission, the money are adjusted by the change in the adapter's rows.
				if (position != -1) {
					lv_wareinh.requestLayout();
					// Both totals change by the difference in the adapter's sums. For example, an
					// adapter quantity of 30 before and 35 after turns finalSum 120 into 125.
					int oldSum = adapter.getTotalAmount();
					double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney() : 0;
					showNumber = adapter.upData(
							position, wareinh);
					finalSum = finalSum + adapter.getTotalAmount() - oldSum;
					if ("1".equals(qxparam)) {
						finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
					}
					showNumber();
				}
			} else if (action.equals("action.wareinhmodi.delete")) {
				// Example: page 3 becomes 2, and page 1 stays 1. The next request repeats a page,
				// and MyTask's duplicate removal drops rows already shown.
				if (page - 1 == 0) {
					page = 1;
				} else {
					page = page - 1;
				}
				Wareinh wareinh = (Wareinh) intent
						.getSerializableExtra("wareinh");
				int position = intent.getIntExtra("position", -1);

				if (position != -1) {
					String totalamt = wareinh.getTotalamt();
					String totalcurr = wareinh.getTotalcurr();
					lv_wareinh.requestLayout();
					showNumber = adapter.deleteItem(position);

					finaltotal = finaltotal - 1;
					// The quantity is always subtracted, but the money only with permission "1"; a
					// note with either value empty leaves both totals unchanged.
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = finalSum
								- Integer.parseInt(totalamt);

						if ("1".equals(qxparam)) {
							finalMoney = finalMoney
									- Double.parseDouble(totalcurr);
						}
					}
					showNumber();
				}
			} else if (action.equals("action.wareinhmodi.back")) {
				Wareinh wareinh = (Wareinh) intent
						.getSerializableExtra("wareinh");
				int position = intent.getIntExtra("position", -1);
				if (position != -1) {
					lv_wareinh.requestLayout();
					int oldSum = adapter.getTotalAmount();
					double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney() : 0;
					showNumber = adapter.upData(
							position, wareinh);
					finalSum = finalSum + adapter.getTotalAmount() - oldSum;
					if ("1".equals(qxparam)) {
						finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
					}
					showNumber();
				}
			} else if (action.equals("action.wareinhmodi.revoke")) {
				final String operant = intent.getStringExtra("operant");
				final int position = intent.getIntExtra("position", -1);
				String totalamt = intent.getStringExtra("totalamt");
				String totalcurr = intent.getStringExtra("totalcurr");
				// Acts only when a row position and a non-empty operant are given; missing or
				// masked totals count as 0.
				if (position != -1 && operant != null && !operant.equals("")) {
					if (totalamt == null || totalamt.equals("")) {
						totalamt = "0";
					}
					if(totalcurr == null || totalcurr.equals("")){
						totalcurr="0";
					}
					if (totalcurr.equals("***")) {
						totalcurr = "0";
					}
					// A note revoked by the current operator stays in the list through
					// adapter.revokeNote, with the counters unchanged. Otherwise the row is
					// removed, the totals reduced and page stepped back as in the delete branch.
					if (operant.equals(epname)) {
						lv_wareinh.requestLayout();
						adapter.revokeNote(position);
					} else {
						lv_wareinh.requestLayout();
						showNumber = adapter.deleteItem(position);
						if (page - 1 == 0) {
							page = 1;
						} else {
							page = page - 1;
						}
						finaltotal = finaltotal - 1;
						finalSum = finalSum
								- Integer.parseInt(totalamt);
						finalMoney = finalMoney
								- Double.parseDouble(totalcurr);
						showNumber();
					}
				}
			}else if (action.equals("action.wareinadd.unreadmsg")) {
				// Decrements the badge count and stores it back on MainActivity.gysfhdnum, hiding
				// the badge when it reaches 0.
				String unreadMsg =tv_unreadMsg.getText().toString();
				int msg=Integer.parseInt(unreadMsg);
				msg--;
				MainActivity.gysfhdnum=msg+"";
				if (msg==0) {
					tv_unreadMsg.setVisibility(View.GONE);
				}else {
					tv_unreadMsg.setText(msg+"");
				}
			}
		}
	}

	/**
	 * Updates the dialog's loaded and total record counters.
	 */
	public void showOnNumber() {
		tv_diaologShowRecord.setText(showOnNumber + "");
		tv_dialogTotalRecord.setText(finalOntotal + "");
	}

	/**
	 * 删除进货单
	 * 
	 * @param noteid
	 * @param noteno
	 * @param totalamt
	 * @param totalcurr
	 * @param position
	 */
	private void delete(final String noteid, final String noteno,
			final String totalamt, final String totalcurr, final int position) {
		// On result 1 the list is not changed here. Instead action.wareinhmodi.delete is broadcast
		// with the position and a Wareinh holding only the totals, and the receiver's delete
		// branch removes the row and adjusts the counters.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Every outcome below dismisses this loading dialog on the UI thread.
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					String response = HttpUtils.doPost(
							"delwareinhbyid", jsonObject,0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								// The error prompt here receives empty account id and name.
								ShowDialog.showPromptDialog(WareinhActivity.this, "",
										"", syserror);
							}
						});
					} else {
						// Any result other than 1 is reported as a failed deletion.
						if (json.getInt("result") == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhActivity.this,
											"删除成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									Wareinh wareinh = new Wareinh();
									wareinh.setTotalamt(totalamt);
									wareinh.setTotalcurr(totalcurr);
									it.putExtra("wareinh", wareinh);
									it.putExtra("position", position);
									it.setAction("action.wareinhmodi.delete");
									sendBroadcast(it);
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhActivity.this,
											"删除失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/** 显示请求网络数据对话框
	 */
	private void showProgressBar() {
		// Builds the loading dialog once and reuses it, showing it only if it is not already
		// showing. Posting to the UI thread lets MyTask and delete call this from background
		// threads.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(WareinhActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}
}
