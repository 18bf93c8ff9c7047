/*
 * Shows a paged list of Allotinh notes with four totals: rows shown, total records, total quantity
 * and total money. MyTask fetches each page from the allotinhlist endpoint, and scrolling to the
 * end of the list requests the next one. The mode field decides which extra criteria a request
 * carries: filter results from AllotinhFilterActivity, or the quick-search text with stored dates.
 * MyBroadcastReceiver applies edits made in AllotinhAddActivity and AllotinhModiActivity to the
 * list and totals in place, without a reload. The add button opens a dialog that GetOnNoteTask
 * fills page by page from allotouthonlist; choosing an Allotouth note there starts
 * AllotinhAddActivity with its note number.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.AllotinhAdapter;
import com.calsatro.skydstore.adapter.AllotouthAdapter;
import com.calsatro.skydstore.domain.Allotinh;
import com.calsatro.skydstore.domain.Allotouth;
import com.calsatro.skydstore.event.cangku.MsgCountRefreshEvent;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The onClick, onItemClick, onScroll, onScrollStateChanged, beforeTextChanged and onTextChanged
 * overrides below are the callbacks that setListener registers with this activity.
 */
public class AllotinhActivity extends BaseActivity {

	private ImageButton imgBtn_back;
	private ImageButton imgBtn_add;
	private ImageButton imgBtn_filter;
	private ImageButton imgBtn_find;
	private ImageButton imgBtn_delete;
	private Button btn_add;
	private TextView tv_title;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private TextView tv_totalSum;
	private TextView tv_totalMoney;
	private EditText et_quick_search;
	private ListView lv_Allotinh;
	/**
	 * onScroll updates lastVisibleItem and totalItemCount. When they are equal the last row, which
	 * is the footer, is on screen, and onScrollStateChanged may then load the next page.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Set in MyTask.onPreExecute and cleared when a page is finished, so a scroll that ends during
	 * a request does not start a second one.
	 */
	private boolean isLoading;
	private String epname;
	private String accid;
	private String accname;
	private String epid;
	private ProgressBar pb;
	private Dialog dialog;
	/**
	 * showNumber is the number of rows held, and finaltotal is the record count reported by the
	 * server. onLoad stops paging once the two are equal.
	 */
	private int showNumber = 0;
	/**
	 * Next page to request. doInBackground increments it after each response whose total is at
	 * least 1; search, filter and clear set it back to 1.
	 */
	private int page = 1;
	private AllotinhAdapter adapter;
	/**
	 * Backs the adapter. MyTask.onPostExecute assigns listAllotinh to it, so after a page loads
	 * both fields refer to the same list object.
	 */
	private List<Allotinh> list = new ArrayList<Allotinh>();
	private View footer;
	private LayoutInflater inflater;
	private MyBroadcastReceiver receiver;
	/**
	 * finalSum and finalMoney are set from the server's totalamount and totalcurr on each page,
	 * then adjusted locally by MyBroadcastReceiver between loads.
	 */
	private int finalSum;
	private int finaltotal;
	private SharedPreferences sp;
	/**
	 * 1 sends no extra criteria, 2 sends the filter screen's criteria, and 3 sends the search box
	 * text. Both MyTask and GetOnNoteTask read it.
	 */
	private int mode = 1;
	/**
	 * Each entry is a key and value pair that is copied as-is into the request JSON in mode 2.
	 */
	private List<String[]> listFilter;
	private String startDate;
	private String endDate;
	/**
	 * State value returned by the filter screen; it is 2 when the result has no statetag extra.
	 */
	private int filterStatetag;
	private TextView tv_unreadMsg;
	private TextView tv_dialogTotalMoney;
	private double finalMoney;
	/** 在途单据 */
	private List<Allotouth> list2 = new ArrayList<Allotouth>();
	/**
	 * Dialog that lists Allotouth notes. It is set to null after a note is chosen, so
	 * showGetOnNoteDialog builds a new one next time.
	 */
	private Dialog onNotedialog;
	private ListView lv_dialog;
	/**
	 * onLastVisibleItem, onTotalItemCount, isOnLoading, onpage, showOnNumber and the finalOn*
	 * totals are the dialog's own paging state and mirror the main list's fields. The add button
	 * resets them before each opening.
	 */
	private int onLastVisibleItem;
	private int onTotalItemCount;
	private boolean isOnLoading;
	private int onpage;
	private AllotouthAdapter madapter;
	private int showOnNumber;
	private TextView tv_diaologShowRecord;
	private TextView tv_dialogTotalRecord;
	private TextView tv_dialogTotalSum;
	private int finalOntotal = 0;
	private int finalOnSum = 0;
	private double finalOnMoney = 0;
	/**
	 * Starts as "0" and is replaced in initView by MainActivity.houseid.
	 */
	private String tohouseid = "0";
	private String wareid;
	private String wareno;
	private String fromhouseid;
	private String key;
	/**
	 * Rows from every page are appended here on the UI thread, and MyTask passes this same list on, so each result
	 * holds all pages loaded so far. Clear it whenever page goes back to 1, or old rows stay at
	 * the head of the new query.
	 */
	List<Allotinh> listAllotinh = new ArrayList<Allotinh>();
	/**
	 * Collects every Allotouth page loaded into the dialog, the same way listAllotinh does for the
	 * main list. The add button clears it before each opening.
	 */
	List<Allotouth> listAllotouth = new ArrayList<Allotouth>();
	private String houseid;

	/**
	 * initView must run before setListener, which attaches to the views initView finds. The first
	 * MyTask runs in mode 1 from page 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh);
		initView();
		setListener();
		registerBroadcast();
		// 每次进入页面时都执行异步任务
		new MyTask().execute();
	}

	// 注册广播接收器
	private void registerBroadcast() {
		// Each of the six actions has its own branch in MyBroadcastReceiver; onDestroy unregisters
		// the receiver.
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		// 调拨入库(新增)单据
		filter.addAction("action.allotinhadd.commit");
		filter.addAction("action.allotinhadd.back");
		// 调拨入库(修改)单据
		filter.addAction("action.allotinhmodi.commit");
		filter.addAction("action.allotinhmodi.delete");
		filter.addAction("action.allotinhmodi.back");
		filter.addAction("action.allotinhmodi.revoke");
		registerReceiver(receiver, filter);
	}

	// 处理广播事件
	class MyBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Add actions append the sent Allotinh. Modify actions replace the row at the sent
		 * position and read the totals back from the adapter. Delete, and revoke by another
		 * operator, remove the row and subtract its amounts.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 如果是新增单据提交
			if (action.equals("action.allotinhadd.commit")) {
				// If either string is empty, neither total changes. For example, totalamt "5" with
				// totalcurr "" adds 0 to finalSum as well.
				Allotinh allotinh = (Allotinh) intent.getSerializableExtra("allotinh");
				String totalamt = allotinh.getTotalamt();
				String totalcurr = allotinh.getTotalcurr();
				// A null adapter means no page has produced rows yet, so this note becomes the
				// only row and the counts start at 1 instead of being incremented.
				if (adapter == null) {
					list.add(allotinh);
					adapter = new AllotinhAdapter(AllotinhActivity.this, list);
					lv_Allotinh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = 0;
						finalMoney = 0.00;
					} else {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}
					showNumber();
				} else {
					// addItem returns the new row count, which is shown as the shown-record
					// figure.
					showNumber = adapter.addItem(allotinh);
					finaltotal = finaltotal + 1;
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0.00;
					} else {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					}
					showNumber();
				}
			}
			// 如果是新增单据返回
			else if (action.equals("action.allotinhadd.back")) {
				// Same handling as the commit branch, except that the first-row case tests the
				// amounts with TextUtils.isEmpty.
				Allotinh allotinh = (Allotinh) intent.getSerializableExtra("allotinh");
				String totalamt = allotinh.getTotalamt();
				String totalcurr = allotinh.getTotalcurr();
				if (adapter == null) {
					list.add(allotinh);
					adapter = new AllotinhAdapter(AllotinhActivity.this, list);
					lv_Allotinh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (TextUtils.isEmpty(totalamt) || TextUtils.isEmpty(totalcurr)) {
						finalSum = 0;
						finalMoney = 0.00;
					} else {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}
					showNumber();
				} else {
					showNumber = adapter.addItem(allotinh);
					finaltotal = finaltotal + 1;
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0.00;
					} else {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					}
					showNumber();
				}
			}
			// 如果是修改单据提交
			else if (action.equals("action.allotinhmodi.commit")) {
				Allotinh allotinh = (Allotinh) intent.getSerializableExtra("allotinh");
				// upData replaces the row at position and returns the row count. The totals are
				// then recomputed by the adapter, because the intent carries only the new note and
				// not the row's old amounts.
				int position = intent.getIntExtra("position", 0);
				showNumber = adapter.upData(position, allotinh);
				finalSum = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();
			}
			// 如果是修改单据删除
			else if (action.equals("action.allotinhmodi.delete")) {
				// Moves page back by one but never below 1; for example, page 3 becomes 2 and page
				// 1 stays 1.
				if (page - 1 == 0) {
					page = 1;
				} else {
					page = page - 1;
				}
				Allotinh allotinh = (Allotinh) intent.getSerializableExtra("allotinh");
				int position = intent.getIntExtra("position", -1);
				String totalamt = allotinh.getTotalamt();
				String totalcurr = allotinh.getTotalcurr();
				showNumber = adapter.deleteItem(position);
				finaltotal = finaltotal - 1;
				// An empty string counts as zero. For example, finalSum 30 minus totalamt "12"
				// gives 18.
				finalSum = finalSum - (TextUtils.isEmpty(totalamt) ? 0 : Integer.parseInt(totalamt));
				finalMoney = finalMoney - (TextUtils.isEmpty(totalcurr) ? 0 : Double.parseDouble(totalcurr));
				showNumber();
			}
			// 如果是修改单据返回
			else if (action.equals("action.allotinhmodi.back")) {
				Allotinh allotinh = (Allotinh) intent.getSerializableExtra("allotinh");
				int position = intent.getIntExtra("position", -1);
				showNumber = adapter.upData(position, allotinh);
				finalSum = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();
			}
			// 如果是修改单据撤销
			else if (action.equals("action.allotinhmodi.revoke")) {
				// Acts only when a position was sent and operant is not empty, and empty amounts
				// become "0" before parsing. When operant matches the logged-in epname the row
				// stays and is passed to revokeNote. Otherwise it is removed and the totals are
				// reduced as in the delete branch.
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
			}
		}
	}

	// 当销毁时，注销广播接收器
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// 清除筛选数据
		SharedPreferences sp = getSharedPreferences("allotinhFilter", MODE_PRIVATE);
		// The allotinhFilter preferences are also cleared in initView and onBackPressed, so each
		// visit starts with no stored dates.
		sp.edit().clear().commit();
	}

	// 初始化View
	private void initView() {
		// 获取登陆用户账号名称和id
		this.accname = MainActivity.accname;
		// Reads the logged-in user details from static fields of MainActivity, so those fields
		// must already be set when this screen opens.
		this.accid = MainActivity.accid;
		this.epname = MainActivity.epname;
		this.epid = MainActivity.epid;
		this.tohouseid = MainActivity.houseid;

		tv_title = (TextView) findViewById(R.id.tv_common_title);
		String progname = this.getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			tv_title.setText(progname);
		} else {
			tv_title.setText("调拨入库");
		}
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);

		// 设置新增按钮
		btn_add = (Button) findViewById(R.id.btn_common_searchadd);
		btn_add.setVisibility(View.VISIBLE);
		imgBtn_add.setVisibility(View.GONE);

		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_totalSum = (TextView) findViewById(R.id.tv_totalSum);
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		tv_unreadMsg = (TextView) findViewById(R.id.tv_unread_msg3);

		lv_Allotinh = (ListView) findViewById(R.id.lv_wareinh);
		inflater = LayoutInflater.from(this);
		// The footer holds the loading indicator, which stays hidden until a page load starts. As
		// the list's last row, the footer is what lets lastVisibleItem reach totalItemCount.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_Allotinh.addFooterView(footer);

		// 显示未读单据
		String unreadMsg = MainActivity.ztdcdnum;
		// The unread badge appears only for a count that is not null and not "0".
		if (unreadMsg != null && !unreadMsg.equals("0")) {
			tv_unreadMsg.setVisibility(View.VISIBLE);
			tv_unreadMsg.setText(unreadMsg);
		}

		// 设置搜索框最大输入字数为20
		et_quick_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		// 清除筛选数据
		SharedPreferences sp = getSharedPreferences("allotinhFilter", MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	// 设置监听器
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		lv_Allotinh.setOnItemClickListener(this);
		lv_Allotinh.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);
	}

	// 点击事件的监听器
	@Override
	public void onClick(View v) {
		// Search, clear and filter all restart from page 1 and clear the accumulated lists first,
		// so new results are not appended after old ones.
		switch (v.getId()) {
		// 返回按钮
		case R.id.img_common_back:
			this.onBackPressed();
			break;
		// 筛选按钮
		case R.id.img_common_filter:
			Intent filterIntent = new Intent(AllotinhActivity.this, AllotinhFilterActivity.class);
			startActivityForResult(filterIntent, 0);
			break;
		// 搜索框清除按钮
		case R.id.img_common_delete:
			// setText triggers beforeTextChanged, which zeroes the totals. The reload then runs in
			// search mode with an empty findbox.
			et_quick_search.setText("");
			mode = 3;
			page = 1;
			if (adapter != null) {
				listAllotinh.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		// 搜索按钮
		case R.id.img_common_find:
			page = 1;
			mode = 3;
			if (adapter != null) {
				listAllotinh.clear();
				list.clear();
				adapter.clear();
			}
			// sp is fetched once and kept; startDate and endDate are read from it on every search.
			if (sp == null) {
				sp = getSharedPreferences("allotinhFilter", MODE_PRIVATE);
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			} else {
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			}
			new MyTask().execute();
			break;
		// 新增按钮：载入在途的调拨出库单
		case R.id.btn_common_searchadd:
			// Resets the dialog's paging state and drops its adapter, so GetOnNoteTask starts from
			// page 1 and builds a fresh adapter.
			onpage = 1;
			listAllotouth.clear();
			showOnNumber = 0;
			madapter = null;
			finalOntotal = 0;
			finalOnSum = 0;
			finalOnMoney = 0;
			showGetOnNoteDialog();
			break;
		default:
			break;
		}
	}

	// 系统返回键被点击
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 清除筛选数据
		getSharedPreferences("allotinhFilter", MODE_PRIVATE).edit().clear().commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 3, a confirmed filter, is handled. It switches to mode 2, stores the
		// criteria and reloads from page 1 after emptying both lists.
		switch (resultCode) {
		// 确定筛选
		case 3:
			mode = 2;
			page = 1;
			List<String[]> listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
			this.listFilter = listFilter;
			int statetag = data.getIntExtra("statetag", 2);
			this.filterStatetag = statetag;
			list.clear();
			listAllotinh.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	// 列表项点击的响应事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击单据进行修改
		if (parent.getId() == lv_Allotinh.getId()) {
			Intent modiIntent = new Intent(AllotinhActivity.this, AllotinhModiActivity.class);
			// getItemAtPosition returns null for the footer row, so a tap on the footer does
			// nothing.
			Allotinh allotinh = (Allotinh) lv_Allotinh.getItemAtPosition(position);
			if (allotinh == null) {
				return;
			}
			modiIntent.putExtra("allotinh", allotinh);
			// The modify broadcasts send this position back, and the receiver uses it to update or
			// remove the same row.
			modiIntent.putExtra("position", position);
			modiIntent.putExtra("accid", accid);
			modiIntent.putExtra("epname", epname);
			startActivity(modiIntent);
		} else if (parent.getId() == lv_dialog.getId()) {
			// 隐藏dialog
			if (onNotedialog.isShowing() && onNotedialog != null) {
				// The dialog is closed and dropped before the add screen opens.
				onNotedialog.dismiss();
				onNotedialog = null;
			}
			Allotouth allotouth = (Allotouth) lv_dialog.getItemAtPosition(position);
			String fromnoteno = allotouth.getNoteno();
			if (fromnoteno != null && !fromnoteno.equals("")) {
				// Posts MsgCountRefreshEvent for EventBus subscribers, starts the add screen with
				// the note number, and then lowers the local badge count.
				EventBus.getDefault().post(new MsgCountRefreshEvent());
				Intent addIntent = new Intent(AllotinhActivity.this, AllotinhAddActivity.class);
				addIntent.putExtra("accid", accid);
				// 传递fromnoteno
				addIntent.putExtra("fromnoteno", fromnoteno);
				startActivity(addIntent);
				// 将未读消息数-1
				String unreadMsg = tv_unreadMsg.getText().toString();
				// The count never goes below 0. For example, "1" becomes 0, which hides the badge,
				// and "3" becomes 2.
				int msg = Integer.parseInt(unreadMsg);
				if (msg - 1 < 0) {
					msg = 0;
				} else {
					msg = msg - 1;
				}
				MainActivity.ztdcdnum = "" + msg;
				if (msg == 0) {
					tv_unreadMsg.setVisibility(View.GONE);
				} else {
					tv_unreadMsg.setText("" + msg);
				}
			} else {
				Toast.makeText(AllotinhActivity.this, "在途单据获取失败,请重新获取！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// lastVisibleItem is one past the last visible index. For example, first item 10 with 8
		// visible gives 18, which matches a list of 18 rows.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Loads only when the list comes to rest at its end and no load is already running.
		if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (isLoading == false) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * When every record is already held, this hides the footer, releases isLoading and shows a
	 * toast instead of sending a request; otherwise MyTask fetches the current page.
	 */
	private void onLoad() {
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			// 已加载完全部数据，给出提示
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// 当再次搜索时，重置数据
		showNumber = 0;
		// Runs before each edit of the search box, including the clear button's setText(""). The
		// figures stay at zero until the next MyTask sets them again.
		finalSum = 0;
		finalMoney = 0.00;
		finaltotal = 0;
		showNumber();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		// Shows the clear button only while the box has text.
		if (str.length() == 0) {
			imgBtn_delete.setVisibility(View.GONE);
		} else {
			imgBtn_delete.setVisibility(View.VISIBLE);
		}

	}

	// 显示小结/合计信息
	public void showNumber() {
		// ArithUtils.convert formats finalMoney for display; the other three figures are shown as
		// plain numbers.
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_totalSum.setText(finalSum + "");
		String mFinalMoney = ArithUtils.convert(finalMoney);
		tv_totalMoney.setText(mFinalMoney);
	}

	// 显示ProgressBar
	private void showProgressBar() {
		// Called from doInBackground, so it posts to the UI thread. The loading dialog is created
		// once and reused, and MyTask.onPostExecute cancels it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(AllotinhActivity.this);
					dialog.show();
				} else if (dialog.isShowing() == false) {
					dialog.show();
				}
			}
		});
	}

	// 载入调拨出库单dialog及逻辑
	private void showGetOnNoteDialog() {
		// Binds the dialog's views, shows it with the progress bar visible and starts the first
		// GetOnNoteTask. Item clicks go to onItemClick and scrolling goes to MyScrollListener.
		if (onNotedialog == null) {
			onNotedialog = new Dialog(this);
		}
		list2 = null;
		// 设置布局文件
		onNotedialog.setContentView(R.layout.custom_dialog_listview);
		// 设置标题
		onNotedialog.setTitle("载入调拨出库单");
		// 赋值
		lv_dialog = (ListView) onNotedialog.findViewById(R.id.lv_dialog);
		pb = (ProgressBar) onNotedialog.findViewById(R.id.progressBar);
		tv_diaologShowRecord = (TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_showRecord);
		tv_dialogTotalRecord = (TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_totalRecord);
		tv_dialogTotalSum = (TextView) onNotedialog.findViewById(R.id.tv_dialoglistview_totalSum);
		tv_dialogTotalMoney = (TextView) onNotedialog.findViewById(R.id.tv_dialoglistview_totalMoney);
		onNotedialog.show();
		pb.setVisibility(View.VISIBLE);
		// 下滑加载事件
		MyScrollListener mListener = new MyScrollListener();
		lv_dialog.setOnScrollListener(mListener);
		// 点击获取在途单据编号
		lv_dialog.setOnItemClickListener(this);
		// 执行获取在途单据异步任务
		GetOnNoteTask task = new GetOnNoteTask();
		task.execute();
	}

	// 获取在途单据异步任务
	class GetOnNoteTask extends AsyncTask<String, Void, List<Allotouth>> {
		/**
		 * Loads one page of Allotouth notes for the dialog. It works like MyTask but uses onpage
		 * and the finalOn* totals, asks for notes sorted by notedate and id ascending, and marks
		 * each row with setLoading(true).
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isOnLoading = true;
		}

		@Override
		protected void onPostExecute(List<Allotouth> result) {
			super.onPostExecute(result);
			// 隐藏pb控件
			pb.setVisibility(View.GONE);
			// Null means an error, no records or no further rows. An empty adapter with zero
			// totals is built only when nothing has loaded yet, so earlier pages stay on screen.
			if (result == null) {
				if (listAllotouth.isEmpty()) {
					madapter = new AllotouthAdapter(AllotinhActivity.this, list2);
					lv_dialog.setAdapter(madapter);
					// 在途单据合计
					showOnNumber = 0;
					finalOnSum = 0;
					finalOnMoney = 0.00;
					showOnNumber();
				}
				isOnLoading = false;
			} else {
				// Appends the page to listAllotouth and hands on the whole list, so showOnNumber
				// counts every row loaded so far.
				listAllotouth.addAll(result);
				result = listAllotouth;
				// 在途单据合计
				showOnNumber = result.size();
				if (madapter == null) {
					madapter = new AllotouthAdapter(AllotinhActivity.this, result);
					lv_dialog.setAdapter(madapter);
				} else {
					madapter.onDataChange(result);
				}
				showOnNumber();
				isOnLoading = false;
			}
		}

		@Override
		protected List<Allotouth> doInBackground(String... params) {
			try {
				String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.houseid,a.tohouseid,b.housename,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag";
				// Besides onpage, the request carries the main list's filter or search criteria,
				// chosen by mode.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", onpage);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "notedate,id"); // 排序字段
				jsonObject.put("order", "asc");
				jsonObject.put("lastop", epname);
				jsonObject.put("fieldlist", fieldlist);
				// 过滤模式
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
					// 搜索模式
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
				}
				// Any exception, including a response that is not JSON or lacks a key, goes to the
				// catch, which shows the network toast and returns null.
				String response = HttpUtils.doPost("allotouthonlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// 查看句柄是否有误
				if (json.has("syserror")) {
					// When the response contains syserror, the message is shown through
					// ShowDialog.showPromptDialog on the UI thread with the account id and name,
					// and no rows are returned.
					final String syserror = json.getString("syserror");
					// 弹出错误提示对话框，是否重新登陆
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AllotinhActivity.this, accid, accname, syserror);
						}
					});
					return null;
				} else {
					// 在途单据合计
					finalOntotal = json.getInt("total");
					finalOnSum = json.getInt("totalamount");
					finalOnMoney = ArithUtils.format(json.getDouble("totalcurr"));
					if (finalOntotal >= 1) {
						// 每次从服务区端获取一页后, 页码加1
						onpage = onpage + 1;
						List<Allotouth> rows = new ArrayList<Allotouth>();
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj.getString("ID");
							// accid is overwritten by each row's ACCID, so after a page it holds
							// the value from the last row.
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
							Allotouth allotouth = new Allotouth(noteid, noteno, accid, notedate, houseid, tohouseid, operant, statetag, handno, totalamt,
									totalcurr, housename, tohousename);
							allotouth.setLoading(true);
							rows.add(allotouth);
						}
						return rows;
					}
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
				return null;
			}
		}
	}

	// 显示在途单据小结/合计信息
	public void showOnNumber() {
		// Fills the dialog's summary views in the same way showNumber fills the main ones.
		tv_diaologShowRecord.setText(showOnNumber + "");
		tv_dialogTotalRecord.setText(finalOntotal + "");
		tv_dialogTotalSum.setText(finalOnSum + "");
		String mFinalMoney = ArithUtils.convert(finalOnMoney);
		tv_dialogTotalMoney.setText(mFinalMoney);
	}

	// ListView向下滑动监听器
	class MyScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Uses the main list's end-of-list test. No footer is added to this list, so the test
		 * passes when the last note row is visible. onLoadDialog stops once showOnNumber equals
		 * finalOntotal.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (onLastVisibleItem == onTotalItemCount && scrollState == SCROLL_STATE_IDLE) {
				if (isOnLoading == false) {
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
			if (showOnNumber == finalOntotal) {
				// 已加载完全部数据，给出提示
				Toast toast = Toast.makeText(AllotinhActivity.this.getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				isOnLoading = false;
			} else {
				new GetOnNoteTask().execute();
			}
		}
	}

	// 异步任务
	class MyTask extends AsyncTask<String, Void, List<Allotinh>> {
		/**
		 * Loads one page of the main list. doInBackground builds the request from page, mode and
		 * criteria and parses the rows; onPostExecute merges them on the UI thread.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 防止用户重复滑动时重复加载
			isLoading = true;
		}

		@Override
		protected void onPostExecute(List<Allotinh> result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			// Null means an error, no records or past the last page. A new adapter is bound to the
			// current list so its rows stay visible, and the totals are zeroed only when the list
			// is empty.
			if (result == null) {
				adapter = new AllotinhAdapter(AllotinhActivity.this, list);
				lv_Allotinh.setAdapter(adapter);
				showNumber = list.size();
				if (showNumber == 0) {
					finalMoney = 0;
					finalSum = 0;
				}
				showNumber();
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				isLoading = false;
				return;
			}
			listAllotinh.addAll(result);
			result = listAllotinh;
			// 防止数据重复
			for (int i = 0; i < result.size(); i++) {
				// Removes later duplicates by noteid and keeps the first occurrence. Counting j
				// downward means a removal never shifts a row that is still to be compared. For
				// example, ids A,B,A,C become A,B,C.
				for (int j = result.size() - 1; j > i; j--) {
					if (result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
						result.remove(j);
					}
				}
			}
			// list now refers to the same object as listAllotinh.
			list = result;
			showNumber = result.size();
			if (adapter == null) {
				adapter = new AllotinhAdapter(AllotinhActivity.this, result);
				lv_Allotinh.setAdapter(adapter);
			} else {
				adapter.onDataChange(result);
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
			showNumber();
			// 结束加载数据后，重置isLoading为false
			isLoading = false;

		}

		@Override
		protected List<Allotinh> doInBackground(String... params) {
			// The loading dialog shows for every page, including pages requested by scrolling.
			showProgressBar();
			String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.houseid,a.fromhouseid,b.housename,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("lastop", epname);
				jsonObject.put("fieldlist", fieldlist);
				// 过滤模式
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
					// 搜索模式
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
				}
				String response = HttpUtils.doPost("allotinhlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// 判断句柄是否有误
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					// 提示错误信息
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.show(syserror);
						}
					});
					return null;
				} else {
					// finaltotal is later compared with the number of rows held to decide whether
					// more pages remain.
					finaltotal = json.getInt("total");
					finalSum = json.getInt("totalamount");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
					if (finaltotal >= 1) {
						// A warning in the response is passed to CommonUtils.toastDateLimit before
						// the rows are read.
						if (json.has("warning")) {
							CommonUtils.toastDateLimit(AllotinhActivity.this, json.getString("warning"));
						}
						
						// 每次从服务区端获取一页后, 页码加1
						page = page + 1;
						List<Allotinh> rows = new ArrayList<Allotinh>();
						JSONArray jsonArray = json.getJSONArray("rows");
						// Each row must have all thirteen upper-case keys read below. A missing
						// key throws, and the catch then drops the whole page.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj.getString("ID");
							accid = obj.getString("ACCID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							String houseid = obj.getString("HOUSEID");
							String housename = obj.getString("HOUSENAME");
							String operant = obj.getString("OPERANT");
							String handno = obj.getString("HANDNO");
							String statetag = obj.getString("STATETAG");
							String totalamt = obj.getString("TOTALAMT");
							String fromhouseid = obj.getString("FROMHOUSEID");
							String fromhousename = obj.getString("FROMHOUSENAME");
							String totalcurr = obj.getString("TOTALCURR");
							Allotinh allotinh = new Allotinh(noteid, noteno, accid, notedate, houseid, fromhouseid, operant, statetag, handno, totalamt,
									totalcurr, housename, fromhousename);
							rows.add(allotinh);
						}
						return rows;
					}
					// A total of 0 returns null, which onPostExecute handles by keeping the
					// current rows.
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
				return null;
			}
		}
	}

}
