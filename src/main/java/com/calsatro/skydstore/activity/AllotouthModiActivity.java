/*
 * Opens one existing transfer-out note and lets the user edit it, commit it, delete it, revoke it
 * or print it. The note comes in through the intent. GetNoteInfoTask then reloads its header from
 * getallotouthbyid, and MyTask pages its detail rows from allotoutmcolorsumlist into
 * listAllotoutm. Header edits are posted at once through rightNowSave, while detail rows are
 * edited in child screens that report back by broadcast or by result code, and the page counters
 * and totals are adjusted to match. Every request runs off the UI thread and shares the single
 * loading dialog that showProgressBar creates.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.adapter.AllotorderhAdapter;
import com.calsatro.skydstore.adapter.AllotoutmAdapter;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.domain.Allotouth;
import com.calsatro.skydstore.domain.Allotoutm;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.BaseTools;
import com.calsatro.skydstore.utils.BgPrintUtil;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.KeyboardTools;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 批发单位的调拨出库单修改
 * 
 */
public class AllotouthModiActivity extends BaseActivity implements TextView.OnEditorActionListener,
		KeyboardTools.OnSoftKeyboardShowListener {

	/**
	 * Detail rows of the note; tapping a row's front view opens the row editor, and swiping is
	 * switched off when the note is read-only.
	 */
	private SwipeListView lv_allotouthmodi;
	private LayoutInflater inflater;
	/**
	 * Footer whose load_layout is shown only while the next page of rows is being fetched.
	 */
	private View footer;
	private TextView tv_title;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_options;
	private Button imgBtn_addshangping, imgBtn_scanbarcode, imgBtn_quickaddware;
	private LinearLayout ll_hide, ll_detail;
	private CheckBox cb_hide,cb_sort,cb_sort2;
	private PopupWindow mPopupWindow;
	private TextView tv_shopdiaochu, tv_shopdiaoru, tv_noteNumber, tv_noteDate, tv_showRecord, tv_totalRecord,
			tv_showSumAmount, tv_showTotalMoney, tv_noteno1, tv_noteno0;
	private EditText et_zibianhao, et_remark;
	// 单据id、单号、日期
	private String[] note;
	/**
	 * The first four are copied from MainActivity statics in initView; epname comes from the
	 * intent and is compared with the note's operant to decide whether editing is allowed.
	 */
	private String accname,epname, epno, epid, levelid;
	/**
	 * Backing list handed to the adapter in initView; MyTask.onPostExecute later points it at the
	 * deduplicated listAllotoutm.
	 */
	private ArrayList<Allotoutm> list = new ArrayList<Allotoutm>();
	private AllotoutmAdapter adapter;
	private AllotorderhAdapter madapter;
	/**
	 * Row count reported by the server; it is also bumped or dropped by one when a child screen
	 * adds or deletes a row, so onLoad can tell when every row is shown.
	 */
	private int finaltotal = 0;
	/**
	 * Quantity and money totals for the whole note. They are overwritten from each page response
	 * and recomputed by the adapter after add, modify or delete broadcasts.
	 */
	private int finalSum = 0;
	private double finalMoney = 0.00;
	/**
	 * Guard against a second page request while one is in flight; it is set in onPreExecute and on
	 * scroll, and cleared in onPostExecute or onLoad.
	 */
	private boolean isLoading;
	// 数据的页码，用于分页加载
	private int page = 1;
	/**
	 * Page counter for the order-picker dialog, kept apart from page and reset to 1 each time the
	 * dialog is opened.
	 */
	private int onpage = 1;
	// 累计页面获取到的数据条数
	private int showNumber, showOnNumber;
	/**
	 * Written by onScroll; when the two are equal the list is scrolled to its last item, footer
	 * included.
	 */
	private int lastVisibleItem, totalItemCount;
	/**
	 * isOnLoadingNote is set after rows are loaded from an order, so that a null MyTask result
	 * still pushes an empty list to the adapter.
	 */
	private boolean isOnLoading,isOnLoadingNote;
	// 对话框接收的值
	private String houseid, housename, accid, handno, tohousename, tohouseid,operant, remark;
	/**
	 * Program id sent to the print endpoints, parsed to an int for the print intents, and used as
	 * the SharedPreferences file name that holds PrintClass.
	 */
	private final String progid = "1402";
	private MybroadcastReceiver receiver;
	/**
	 * Result code that, coming back from a child, makes this activity return the same code and
	 * finish.
	 */
	private static final int AAD_COMMIT_FLAG = 7;
	private static final String flag = "2";
	private static final String quick_flag = "9";
	private static final String scanBarcode_flag = "7";
	/**
	 * Taken from the incoming Allotouth; "1" puts the whole screen in read-only mode and changes
	 * which popup entries appear.
	 */
	private String statetag;
	private String noteNumber, noteId, noteDate;
	/**
	 * Orders shown in the picker dialog; nulled on each open and then pointed at the accumulated
	 * listAllotorderh.
	 */
	private List<Allotorderh> list2 = new ArrayList<Allotorderh>();
	// 滑动点
	private float y1 = 0;
	private float y2 = 0;
	private Allotouth allotouth;
	private ListView lv_dialog;
	/**
	 * dialog is the shared loading indicator built by showProgressBar, and onNotedialog is the
	 * order picker built by showGetOnNoteDialog.
	 */
	private Dialog dialog, onNotedialog;
	/**
	 * Filled from ISTODAY in the header response; only "1" lets the revoke entry appear, together
	 * with the permission check.
	 */
	private String isToday = "0";
	// 打开单据的position
	private int position;
	private RelativeLayout re_zairu, re_revoke, re_update_discount, re_shopdiaochu, re_shopdiaoru, re_tijiao,
			re_shanchu, re_dayin, re_setprinter, re_bgprint;
	private TextView tv_diaologShowRecord, tv_dialogTotalRecord, tv_dialogTotalSum,
			tv_dialogTotalMoney;
	private CheckBox cb_dialog_kc;
	/**
	 * Hand number and remark as last stored on the server. They are seeded from the header,
	 * updated after a successful flag-3 save, and compared with the fields to skip needless
	 * requests.
	 */
	private String lastHandno, lastRemark;
	private String pricetype1;
	/**
	 * Computed on the UI thread in rightNowSave before its worker starts, then read by the worker
	 * to choose which fields to send.
	 */
	private boolean isSameHandno, isSameRemark;
	/**
	 * Print class read from preferences; 0 shows the Bluetooth print entry and any other value
	 * shows the background print entry.
	 */
	private int printWay;
	private ImageView iv_shopdiaochu, iv_shopdiaoru;
	/**
	 * Printer id, address and port, filled either by GetPrintParamsTask or by the printer settings
	 * screen through result code 38.
	 */
	private String prtid,ipstr;
	private int port;
	/**
	 * sp stays null until GetPrintParamsTask finishes, so getPrintWay keeps the previous printWay
	 * until then. spFilter keeps the isLoadingKc checkbox state between visits.
	 */
	private SharedPreferences sp,spFilter;
	// 单据是否享有撤单的权限
	private int qxparam_revoke;
	private RelativeLayout root_layout;
	/**
	 * Set on the first focus of either edit field, so the soft-keyboard monitor is attached to
	 * root_layout only once.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	/**
	 * Sort direction for detail pages; starts descending and is flipped by cb_sort2.
	 */
	private String order="desc";
	
	/**
	 * initView must run before setListener because the listeners need the views it finds. The
	 * header task and the first page task then run side by side and share the one loading dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allotouth_add);

		initView();
		setListener();
		registerBroadcast();
		new GetNoteInfoTask().execute();
		new MyTask().execute();
	}

	/**
	 * Child row editors broadcast these three actions, which lets the list and totals change
	 * without a full reload.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.allotoutmadd");
		filter.addAction("action.allotoutmmodi");
		filter.addAction("action.allotoutmdelete");
		receiver = new MybroadcastReceiver();
		registerReceiver(receiver, filter);
	}

	/**
	 * Pairs with registerBroadcast in onCreate; without it the receiver would outlive the
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private class MybroadcastReceiver extends BroadcastReceiver {
		/**
		 * Each branch lets the adapter change its rows and recompute sum and money itself
		 * (argument 1 for add, 2 for modify, 3 for delete), then redraws the counters.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.allotoutmadd")) {
				Allotoutm allotoutm = (Allotoutm) intent.getSerializableExtra("allotoutm");
				// addItem returns the new shown count; finaltotal goes up by one so that onLoad
				// still sees the server total as matching.
				showNumber = adapter.addItem(allotoutm);
				finaltotal = finaltotal + 1;
				finalSum = adapter.getTotalAmount(1);
				finalMoney = adapter.getTotalMoney(1);
				showNumber();
			} else if (action.equals("action.allotoutmmodi")) {
				Allotoutm allotoutm = (Allotoutm) intent.getSerializableExtra("allotoutm");
				// Index of the edited row as sent by the editor, 0 when the extra is missing.
				int position = intent.getIntExtra("position", 0);
				showNumber = adapter.upData(position, allotoutm);
				finalSum = adapter.getTotalAmount(2);
				finalMoney = adapter.getTotalMoney(2);
				showNumber();
			} else if (action.equals("action.allotoutmdelete")) {

				int position = intent.getIntExtra("position", 0);
				// Stepping page back one makes the next scroll load refetch the previous page,
				// which the deletion has shifted. Rows fetched twice are dropped by id in
				// MyTask.onPostExecute, and the counter does not go below 0.
				if (page == 0) {
					page = 0;
				} else {
					page = page - 1;
				}
		
				showNumber = adapter.deleteData(position);
				finaltotal = finaltotal - 1;
				finalSum = adapter.getTotalAmount(3);
				finalMoney = adapter.getTotalMoney(3);
				showNumber();
			}
		}

	}

	private void initView() {
		// MainActivity statics must already be set, and the intent must carry a non-null
		// Allotouth, because its statetag is read straight away.
		accname = MainActivity.accname;
		epno = MainActivity.epno;
		epid = MainActivity.epid;
		levelid = MainActivity.levelid;
		String rolepublic=MainActivity.rolepublic;
		
		Intent it = getIntent();
		accid = it.getStringExtra("accid");
		epname = it.getStringExtra("epname");
		position = it.getIntExtra("position", 0);
		allotouth = (Allotouth) it.getSerializableExtra("allotouth");
		
		statetag = allotouth.getStatetag();
		noteNumber = allotouth.getNoteno();
		noteId = allotouth.getNoteid();
		noteDate = allotouth.getNotedate();
		// Order is id, number, date; commit, delete, rightNowSave and onLoadingNote read it by
		// index, and child screens receive the whole array.
		note = new String[] { noteId, noteNumber,noteDate };
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
		imgBtn_addshangping = (Button) findViewById(R.id.img_allotouth_add_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_allotouth_add_barcode);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_allotouth_add_quickadd);
		re_shopdiaochu = (RelativeLayout) findViewById(R.id.re_allotouth_add_house_diaochu);
		re_shopdiaoru = (RelativeLayout) findViewById(R.id.re_allotouth_add_house_diaoru);
		iv_shopdiaochu = (ImageView) findViewById(R.id.iv_allotouth_diaochu);
		iv_shopdiaoru = (ImageView) findViewById(R.id.iv_allotouth_diaoru);
		ll_hide = (LinearLayout) findViewById(R.id.linear_allotouth_add);
		cb_hide = (CheckBox) findViewById(R.id.cb_allotouth_add_hide);
		cb_sort=(CheckBox) findViewById(R.id.cb_sort);
		cb_sort2=(CheckBox) findViewById(R.id.cb_sort2);
		ll_detail = (LinearLayout) findViewById(R.id.linear_allotouth_add_detail);
		tv_noteNumber = (TextView) findViewById(R.id.tv_allotouth_add_danjuhao);
		tv_noteDate = (TextView) findViewById(R.id.tv_allotouth_add_date);
		tv_shopdiaochu = (TextView) findViewById(R.id.tv_allotouth_add_shopName);
		tv_shopdiaoru = (TextView) findViewById(R.id.tv_allotouth_add_provideName);
		et_zibianhao = (EditText) findViewById(R.id.et_allotouth_add_zibianhao);
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount = (TextView) findViewById(R.id.tv_allotouth_showSumAmount);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_allotouth_showTotalMoney);
		tv_noteno1 = (TextView) findViewById(R.id.tv_allotouth_noteno1_diaoru);
		tv_noteno0 = (TextView) findViewById(R.id.tv_allotouth_noteno1_diaochu);
		lv_allotouthmodi = (SwipeListView) findViewById(R.id.id_stickylayout_innerscrollview);
		

		inflater = LayoutInflater.from(AllotouthModiActivity.this);
		// The footer is added before setAdapter, which ListView requires on releases before
		// KitKat. Its loading part stays hidden until a scroll load starts.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_allotouthmodi.addFooterView(footer);

		adapter = new AllotoutmAdapter(this, list, lv_allotouthmodi, quick_flag);
		lv_allotouthmodi.setAdapter(adapter);
		// Read-only mode turns off swiping, disables the header inputs, hides the add, scan and
		// quick-add buttons, and starts fetching print settings for the options menu.
		if (statetag.equals("1")) {
			lv_allotouthmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
			adapter.setStatetag(statetag);
			tv_title.setText("浏览调拨出库单");
			re_shopdiaochu.setEnabled(false);
			re_shopdiaoru.setEnabled(false);
			et_zibianhao.setEnabled(false);
			et_remark.setEnabled(false);
			imgBtn_addshangping.setEnabled(false);
			iv_shopdiaochu.setVisibility(View.GONE);
			iv_shopdiaoru.setVisibility(View.GONE);
			imgBtn_addshangping.setVisibility(View.INVISIBLE);
			imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
			imgBtn_quickaddware.setVisibility(View.INVISIBLE);
			new GetPrintParamsTask().execute();
		} else {
			tv_title.setText("修改调拨出库单");
			// An unsubmitted note owned by another operator gets the same read-only treatment. The
			// options button is hidden as well, so commit, delete and load-from-order cannot be
			// reached.
			if (!epname.equals(allotouth.getOperant())) {
				lv_allotouthmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
				adapter.setStatetag(statetag);
				tv_title.setText("浏览调拨出库单");
				re_shopdiaochu.setEnabled(false);
				re_shopdiaoru.setEnabled(false);
				et_zibianhao.setEnabled(false);
				et_remark.setEnabled(false);
				imgBtn_addshangping.setEnabled(false);
				iv_shopdiaochu.setVisibility(View.GONE);
				iv_shopdiaoru.setVisibility(View.GONE);
				imgBtn_addshangping.setVisibility(View.INVISIBLE);
				imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
				imgBtn_quickaddware.setVisibility(View.INVISIBLE);
				imgBtn_options.setVisibility(View.GONE);
		
			}
		}
		// Only the note number is known at this point; date, houses, hand number and remark are
		// filled when GetNoteInfoTask returns.
		tv_noteNumber.setText(noteNumber);
		spFilter = getSharedPreferences("allotouthFilter", Context.MODE_PRIVATE);
		// The seventh character of rolepublic is parsed as a digit. qxparam_revoke stays 0 when
		// rolepublic is null, and a non-digit there would throw NumberFormatException.
		if(rolepublic!=null){
			qxparam_revoke=Integer.parseInt(String.valueOf(rolepublic.charAt(6)));
		}
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		re_shopdiaochu.setOnClickListener(this);
		re_shopdiaoru.setOnClickListener(this);
		lv_allotouthmodi.setOnItemClickListener(this);
		lv_allotouthmodi.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		et_remark.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		// Switching the sort flag restarts paging: page goes back to 1 and the adapter, list and
		// accumulator are all cleared before the first page is fetched again.
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isSort=true;
				}else {
					isSort=false;
				}
				page = 1;
				if (adapter != null) {
					adapter.clear();
					list.clear();
					listAllotoutm.clear();
				}
				new MyTask().execute();
			}
		});
		// Flipping the direction restarts paging the same way, clearing the lists and notifying
		// the adapter instead of calling clear.
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					order="asc";
				}else {
					order="desc";
					
				}
				page = 1;
				if (adapter != null) {
					list.clear();
					listAllotoutm.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}
		});
		// Tapping the front of a row first closes any row swiped open, then opens the row editor
		// with request code 0; its changes return through the broadcasts above.
		lv_allotouthmodi.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				lv_allotouthmodi.closeOpenedItems();

				Intent it4 = new Intent(AllotouthModiActivity.this, WareoutmModi2Activity.class);
				it4.putExtra("accid", accid);
				it4.putExtra("note", note);
				it4.putExtra("position", position);
				Allotoutm allotoutm = (Allotoutm) lv_allotouthmodi.getItemAtPosition(position);
				String allotoutmid = allotoutm.getId();
				it4.putExtra("statetag", statetag);
				it4.putExtra("flag", flag);
				it4.putExtra("houseid", houseid);
				it4.putExtra("allotoutm", allotoutm);
				it4.putExtra("allotoutmid", allotoutmid);
				it4.putExtra("quick_flag", quick_flag);
				it4.putExtra("wareid", allotoutm.getWareid());
				it4.putExtra("operant", operant);
				startActivityForResult(it4, 0);
			}
			
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				
				lv_allotouthmodi.setOffsetLeft(BaseTools.getWindowsWidth(AllotouthModiActivity.this) - getResources().getDimension(R.dimen.item_btn_width));
			}
		});
	}

	// 焦点改变监听
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus on either field attaches the keyboard monitor; later, hasShow(false) saves both
		// fields.
		if (v.getId() == et_remark.getId()) {
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
			}
		} else if (v.getId() == et_zibianhao.getId()) {
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
			}
		}
	}

	// 软键盘显示状态变化回调
	public void hasShow(boolean isShow) {
		// Hiding the keyboard saves hand number and remark; rightNowSave returns early when
		// neither has changed, so repeated hides send nothing.
		if (isShow) {
			Log.v("hasShow", "软键盘弹出");
		} else {
			rightNowSave(3);
		}
	}

	/**
	 * Both house pickers start with request code 0, and the chosen house comes back in
	 * onActivityResult under the outgoing or incoming result code.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_allotouth_add_house_diaochu:
			Intent it2 = new Intent(this, HouseHelpActivity.class);
			it2.putExtra("accid", accid);
			it2.putExtra("shopflag", 1);
			it2.putExtra("qxfs", 3);
			startActivityForResult(it2, 0);
			break;
		case R.id.re_allotouth_add_house_diaoru:
			Intent it3 = new Intent(this, HouseHelpActivity.class);
			it3.putExtra("accid", accid);
			it3.putExtra("shopflag",2);
			it3.putExtra("qxfs", 0);
			startActivityForResult(it3, 0);
			break;
		// Toggles the header detail block and keeps cb_hide checked while the block is hidden.
		case R.id.linear_allotouth_add_detail:
			if (ll_hide.getVisibility() == View.VISIBLE) {
				ll_hide.setVisibility(View.GONE);
				cb_hide.setChecked(true);
			} else {
				ll_hide.setVisibility(View.VISIBLE);
				cb_hide.setChecked(false);
			}
			break;
		case R.id.img_allotouth_add_add:

			// Adding rows needs a note number, two chosen houses and two different house names.
			// The incoming house's price type is passed on for pricing.
			String noteno = tv_noteNumber.getText().toString();
			String housename = tv_shopdiaochu.getText().toString();
			String tohousename = tv_shopdiaoru.getText().toString();
			if (TextUtils.isEmpty(noteno)) {
				Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(housename) || houseid == null) {
				Toast.makeText(this, "请先选调出店铺！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(tohousename) || tohouseid == null) {
				Toast.makeText(this, "请先选调入店铺！", Toast.LENGTH_SHORT).show();
			} else if (houseid == tohouseid || housename.equals(tohousename)) {
				Toast.makeText(this, "调出和调入店铺不能相同！", Toast.LENGTH_SHORT).show();
			} else {
				Intent it1 = new Intent(this, WaremQuickAdd2Activity.class);
				it1.putExtra("quick_flag", quick_flag);
				it1.putExtra("note", note);
				it1.putExtra("houseid", houseid);
				it1.putExtra("tohouseid", tohouseid);
				// 调入店铺的价格类型
				it1.putExtra("prov_pricetype", pricetype1);
				startActivityForResult(it1, 0);
			}
			break;
		case R.id.img_allotouth_add_barcode:
			// Same checks as adding; the scanner gets the note number string rather than the note
			// array.
			String notenos = tv_noteNumber.getText().toString();
			String housename2 = tv_shopdiaochu.getText().toString();
			String tohousename2 = tv_shopdiaoru.getText().toString();
			if (TextUtils.isEmpty(notenos)) {
				Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(housename2) || houseid == null) {
				Toast.makeText(this, "请先选调出店铺！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(tohousename2) || tohouseid == null) {
				Toast.makeText(this, "请先选调入店铺！", Toast.LENGTH_SHORT).show();
			} else if (houseid == tohouseid || housename2.equals(tohousename2)) {
				Toast.makeText(this, "调出和调入店铺不能相同！", Toast.LENGTH_SHORT).show();
			} else {
				Intent it4 = new Intent(this, WareinScanbarcodeActivity.class);
				it4.putExtra("note", notenos);
				// 调入店铺的价格类型
				it4.putExtra("prov_pricetype", pricetype1);
				it4.putExtra("houseid", houseid);
				it4.putExtra("tohouseid", tohouseid);
				it4.putExtra("scanBarcode_flag", scanBarcode_flag);
				startActivityForResult(it4, 0);
			}
			break;
		case R.id.img_allotouth_add_quickadd:
			// Unlike the other two add paths this one also sends the current hand number and
			// remark to the quick-add screen.
			String housename5 = tv_shopdiaochu.getText().toString();
			String tohousename5 = tv_shopdiaoru.getText().toString();

			if (TextUtils.isEmpty(housename5) || houseid.equals("")) {
				Toast.makeText(this, "请先选调出店铺！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(tohousename5) || tohouseid == null) {
				Toast.makeText(this, "请先选调入店铺！", Toast.LENGTH_SHORT).show();
			} else if (houseid == tohouseid || housename5.equals(tohousename5)) {
				Toast.makeText(this, "调出和调入店铺不能相同！", Toast.LENGTH_SHORT).show();
			} else {
				// Normalised the same way as in rightNowSave: uppercased, trimmed, every space
				// removed, so " a b1 " becomes "AB1".
				String handno1 = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
				String remark1 = et_remark.getText().toString().trim().replace(" ", "");
				// 与上次保存的值相同则不再传递
				if (!TextUtils.isEmpty(handno1)) {

					// A value equal to the last saved one is sent as empty and the saved copy is
					// cleared. For example, lastHandno "A1" and field "A1" send "" and set
					// lastHandno to "", so the next keyboard hide sees a change and posts "A1"
					// again.
					if (handno1.equals(lastHandno)) {
						handno1 = "";
						lastHandno = "";
					}
				}
				if (!TextUtils.isEmpty(remark1)) {
					if (remark1.equals(lastRemark)) {
						remark1 = "";
						lastRemark = "";
					}
				}
				Intent intt = new Intent(this, WaremQuickAddActivity.class);
				intt.putExtra("quick_flag", quick_flag);
				intt.putExtra("note", note);
				intt.putExtra("houseid", houseid);
				intt.putExtra("tohouseid", tohouseid);
				intt.putExtra("handno", handno1);
				intt.putExtra("remark", remark1);
				// 调入店铺的价格类型
				intt.putExtra("prov_pricetype", pricetype1);
				startActivityForResult(intt, 0);
			}
			break;
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		case R.id.img_common_options_option:
			// The popup is built on the first tap. Later taps refresh the print entries and
			// dismiss it if it is already showing, and it is then shown again below the button.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		case R.id.re_tijiao:
			// Submitting needs all three note values, both houses, different house names and at
			// least one row in the adapter; only then is confirmation flag 1 raised.
			String noteid = note[0];
			String notenumber = note[1];
			String notedate = note[2];
			String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			String housename3 = tv_shopdiaochu.getText().toString();
			String tohousename3 = tv_shopdiaoru.getText().toString();
			if (noteid == null || notenumber == null || notedate == null) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			} else if (houseid == null || tohouseid == null) {
				Toast.makeText(this, "请选择调入,调出店铺信息", Toast.LENGTH_SHORT).show();
			} else if (houseid == tohouseid || housename3.equals(tohousename3)) {
				Toast.makeText(this, "调出和调入店铺不能相同！", Toast.LENGTH_SHORT).show();
			} else if (adapter.getCount() == 0) {
				Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
			} else {
				mPopupWindow.dismiss();
				showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
			}
			break;
		case R.id.re_commons_zairu:
			// Loading from an order needs a real incoming house, because orders are listed by
			// tohouseid. Dialog paging state and madapter are reset so the picker starts from page
			// 1 with a fresh adapter.
			mPopupWindow.dismiss();
			String housename4 = tv_shopdiaochu.getText().toString();
			String tohousename4 = tv_shopdiaoru.getText().toString();
			if (tohouseid == null || tohouseid.equals("") || tohouseid.equals("0")) {
				Toast.makeText(this, "请选择调入店铺", Toast.LENGTH_SHORT).show();
			} else if (houseid == tohouseid || housename4.equals(tohousename4)) {
				Toast.makeText(this, "调出和调入店铺不能相同！", Toast.LENGTH_SHORT).show();
			} else {
				onpage = 1;
				listAllotorderh.clear();
				showOnNumber = 0;
				madapter = null;
				finalOntotal = 0;
				finalOnSum = 0;
				finalOnMoney = 0.00;
				showGetOnNoteDialog();
			}
			break;
		case R.id.re_shanchu:
			// Flag 2 routes the confirmation to delete().
			mPopupWindow.dismiss();
			showDialog(2, "单据删除后不能恢复,是否继续删除？");
			break;
		// 单据撤销
		case R.id.re_note_revoke:
			// Flag 3, or any flag other than 1 and 2, routes the confirmation to revoke().
			mPopupWindow.dismiss();
			showDialog(3, "是否确定撤单？");
			break;
			// 蓝牙打印
		case R.id.re_dayin:
			mPopupWindow.dismiss();
			// Below API 18, the level that added Bluetooth LE, a separate scan screen is used.
			// Both paths copy the current totals into the Allotouth before handing it over.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Intent intent = new Intent();
				intent.setClass(AllotouthModiActivity.this, MinScanBluetoothActivity.class);
				allotouth.setTotalamt(finalSum + "");
				allotouth.setTotalcurr(finalMoney + "");
				intent.putExtra("ALLOUTH", allotouth);
				intent.putExtra("TAG", Integer.parseInt(progid));
				startActivity(intent);
			} else {   
				Intent intent = new Intent();
				intent.setClass(AllotouthModiActivity.this, ScanBluetoothActivity.class);
				allotouth.setTotalamt(finalSum + "");
				allotouth.setTotalcurr(finalMoney + "");
				intent.putExtra("ALLOUTH", allotouth);
				intent.putExtra("TAG", Integer.parseInt(progid));
				startActivity(intent);
			}
			break;
			// 后台打印
		case R.id.re_bgprinter:
			mPopupWindow.dismiss();
			// With no global print server address or no local printer address, the server is asked
			// to print through BackgroudPrintTask; otherwise BgPrintUtil sends the note straight
			// to the configured printer.
			if(TextUtils.isEmpty(MainActivity.prtserip)||TextUtils.isEmpty(ipstr)){
				new BackgroudPrintTask().execute();
			}else {
				BgPrintUtil bg=new BgPrintUtil(AllotouthModiActivity.this, Integer.parseInt(progid), noteNumber, prtid,houseid);
				bg.sendDataToBgPrinter();
			}
			break;
		case R.id.re_note_settingprinter:
			// The settings screen returns address, port and printer id under result code 38.
			mPopupWindow.dismiss();
			Intent intent2 = new Intent();
			intent2.setClass(AllotouthModiActivity.this, SettingPrinterActivity.class);
			intent2.putExtra("PROGID", progid);
			startActivityForResult(intent2, 0);
			break;
		}

	}

	/**
	 * For editable notes the list screen receives a header rebuilt from the current views, totals
	 * taken as the displayed text, plus its list position. Read-only notes broadcast nothing.
	 */
	@Override
	public void onBackPressed() {
		if (!statetag.equals("1")) {
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String handno = et_zibianhao.getText().toString();
			String statetag = allotouth.getStatetag();
			String house = tv_shopdiaochu.getText().toString();
			String tohouse = tv_shopdiaoru.getText().toString();
			String totalamt = tv_showSumAmount.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			Intent it = new Intent();
			it.setAction("action.allotouthmodi.back");
			Allotouth allotuth = new Allotouth(noteid, noteno, accid, notedate, houseid, tohouseid, operant, statetag,
					handno, totalamt, totalcurr, house, tohouse);
			it.putExtra("position", position);
			it.putExtra("allotouth", allotuth);
			sendBroadcast(it);
		}
		super.onBackPressed();
	}
	

	/**
	 * Both Done and Next save the header fields; returning false leaves the IME's default handling
	 * in place, so focus still moves or the keyboard still closes.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			rightNowSave(3);
		} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
			rightNowSave(3);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every child screen is started with request code 0, so only the result code tells them
		// apart. 4 is the outgoing house, 8 the incoming house, 5 and RESULT_OK reload the detail
		// list, AAD_COMMIT_FLAG is a commit to pass on, 13 a filter bundle and 38 printer
		// settings.
		switch (resultCode) {
		case 4:
			// For codes 4, 8, 13 and 38 the returned Intent is read without a null check, so those
			// children must return data.
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			housename = store.getHousename();
			tv_shopdiaochu.setText(housename);
			houseid = store.getHouseid();
			// An empty id only warns. An id equal to the incoming house clears both the name and
			// the id, and only a valid, distinct house is saved at once with flag 1.
			if (TextUtils.isEmpty(houseid)) {
				Toast.makeText(this, "获取调出店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
			} else if (houseid.equals(tohouseid)) {
				Toast.makeText(this, "调入店铺和调出店铺不能相同", Toast.LENGTH_SHORT).show();
				tv_shopdiaochu.setText("");
				houseid = "";
			} else {
				// 调出店铺不为空 立即保存
				rightNowSave(1);
			}
			break;
		case 8:
			WareHouse stores = (WareHouse) data.getSerializableExtra("store");
			// The price type is stored before the house is validated, and the quick-add screens
			// later receive it as prov_pricetype.
			pricetype1=stores.getPricetype1();
			tohousename = stores.getHousename();
			tv_shopdiaoru.setText(tohousename);
			tohouseid = stores.getHouseid();
			if (TextUtils.isEmpty(tohouseid)) {
				Toast.makeText(this, "获取调入店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
			} else if (houseid.equals(tohouseid)) {
				Toast.makeText(this, "调入店铺和调出店铺不能相同", Toast.LENGTH_SHORT).show();
				tv_shopdiaoru.setText("");
				tohouseid = "";
			} else {
				// 调入店铺不为空 立即保存
				rightNowSave(2);
			}
			break;

		// Reload from the first page: accumulator, list and adapter are cleared first so old rows
		// are not merged into the new result.
		case 5:
			listAllotoutm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			new MyTask().execute();
			break;
		case AAD_COMMIT_FLAG:
			setResult(AAD_COMMIT_FLAG);
			finish();
			break;
		case 13:
			// The filter values are kept in the load_* fields and a load-from-order request is
			// made with an empty order number.
			Bundle bundle = data.getBundleExtra("condition");
			load_wareid = bundle.getString("wareid");
			load_typeid = bundle.getString("typeid");
			load_brandid = bundle.getString("brandid");
			load_season = bundle.getString("season");
			load_product = bundle.getString("product");
			onLoadingNote("");
			break;
		case 38:
			ipstr=data.getStringExtra("ipstr");
			port=data.getIntExtra("port", 0);
			prtid=data.getStringExtra("prtid");
			break;
		// RESULT_OK gets the same reload as code 5.
		case RESULT_OK:
		
			page = 1;
			listAllotoutm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Detail-list taps open the row editor; picker-dialog taps load the chosen order into this
	 * note.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == lv_allotouthmodi.getId()) {
			// hide the delete button relative layout when given focus
			RelativeLayout btn_del = (RelativeLayout) view.findViewById(R.id.id_back);
			// A tapped view without the id_back back view ends the handler before any editor is
			// opened.
			if (btn_del == null) {
				return;
			}
			btn_del.setVisibility(View.GONE);
			btn_del.setEnabled(false);
			Intent it = new Intent(this, WareoutmModi2Activity.class);
			it.putExtra("accid", accid);
			it.putExtra("note", note);
			it.putExtra("position", position);
			Allotoutm allotoutm = (Allotoutm) lv_allotouthmodi.getItemAtPosition(position);
			String allotoutmid = allotoutm.getId();
			it.putExtra("statetag", statetag);
			it.putExtra("flag", flag);
			it.putExtra("houseid", houseid);
			it.putExtra("tohouseid", tohouseid);
			it.putExtra("allotoutm", allotoutm);
			it.putExtra("allotoutmid", allotoutmid);
			it.putExtra("quick_flag", quick_flag);
			it.putExtra("wareid", allotoutm.getWareid());
			it.putExtra("operant", operant);
			startActivityForResult(it, 0);
		} else if (parent.getId() == lv_dialog.getId()) {
			// The picker is dismissed and nulled, so showGetOnNoteDialog builds a new one next
			// time.
			if (onNotedialog.isShowing() && onNotedialog != null) {
				onNotedialog.dismiss();
				onNotedialog = null;
			}
			Allotorderh allotorderh = (Allotorderh) lv_dialog.getItemAtPosition(position);
			String allotorder_noteno = allotorderh.getNoteno();
			if (TextUtils.isEmpty(allotorder_noteno)) {
				Toast.makeText(this, "调拨订单获取失败,请重新获取！", Toast.LENGTH_SHORT).show();
			} else {
				onLoadingNote(allotorder_noteno);
			}
		}
	}

	/**
	 * For example, rows 10 to 20 visible out of 21 items (20 rows plus footer) give 10 + 11 = 21,
	 * equal to the total, which counts as reaching the bottom.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	/**
	 * A page load starts only when the list is at its bottom and has stopped scrolling, and only
	 * if no load is already running.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (isLoading == false) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * 控制加载
	 */
	private void onLoad() {
		// Equal counts mean every server row is shown; otherwise MyTask fetches page, which the
		// previous successful fetch already advanced.
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * Reusing the popup keeps the view fields such as re_dayin that initPopupWindow found;
	 * getPrintWay refreshes their visibility on every reuse.
	 */
	private void getPopuoWindowInstance() {
		if (mPopupWindow != null) {
			getPrintWay();
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}

	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
		mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
		re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
		re_zairu = (RelativeLayout) popupWindow.findViewById(R.id.re_commons_zairu);
		re_revoke = (RelativeLayout) popupWindow.findViewById(R.id.re_note_revoke);
		re_update_discount = (RelativeLayout) popupWindow.findViewById(R.id.re_update_discount);
		re_setprinter = (RelativeLayout) popupWindow.findViewById(R.id.re_note_settingprinter);
		re_bgprint = (RelativeLayout) popupWindow.findViewById(R.id.re_bgprinter);
		re_update_discount.setVisibility(View.GONE);
		re_revoke.setOnClickListener(this);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_zairu.setOnClickListener(this);
		re_setprinter.setOnClickListener(this);
		re_bgprint.setOnClickListener(this);
		// In read-only mode revoke appears only for level "0" or a revoke permission of 1, and
		// only for a note from today; commit, delete and load are hidden. Editable notes only
		// force load-from-order visible.
		if (statetag.equals("1")) {
			if ((levelid.equals("0")||qxparam_revoke==1)&&isToday.equals("1")) {
				re_revoke.setVisibility(View.VISIBLE);
			}
			re_setprinter.setVisibility(View.VISIBLE);
			re_shanchu.setVisibility(View.GONE);
			re_tijiao.setVisibility(View.GONE);
			re_zairu.setVisibility(View.GONE);
			re_dayin.setVisibility(View.VISIBLE);
			getPrintWay();
		} else {
			re_zairu.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * 获取打印方式
	 */
	public void getPrintWay() {
		// Only read-only notes show print entries; before sp is set the last printWay value, 0 by
		// default, decides which entry appears.
		if (statetag.equals("1")) {
			if (sp != null) {
				printWay = sp.getInt("PrintClass", 0);
			}
			if (printWay == 0) {
				re_dayin.setVisibility(View.VISIBLE);
				re_bgprint.setVisibility(View.GONE);
			} else {
				re_bgprint.setVisibility(View.VISIBLE);
				re_dayin.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Posts allotordertoout with this note's number and the chosen order number. On success the
	 * row list is reset and reloaded, and MyTask's onPostExecute, not this method, dismisses the
	 * loading dialog.
	 */
	private void onLoadingNote(final String loadingNoteno) {
		final String noteno = note[1];
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("orderno", loadingNoteno);
					// The checkbox is read on the worker thread, so the picker dialog must have
					// been created first; when it is checked the outgoing house is sent too.
					if (cb_dialog_kc.isChecked()) {
						jsonObject.put("houseid", houseid);
					}
					String response = HttpUtils.doPost("allotordertoout", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
					final	String syserror = json.getString("syserror");
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(AllotouthModiActivity.this, accid,
										accname, syserror);
							}
						});
					} else {

						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(AllotouthModiActivity.this, "载入成功", Toast.LENGTH_SHORT).show();
									page = 1;
									listAllotoutm.clear();
									list.clear();
									adapter.notifyDataSetChanged();
									// Set before the reload so that, even when the note ends up
									// with no rows, the adapter is told and the counters are
									// redrawn.
									isOnLoadingNote = true;
									new MyTask().execute();
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();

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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
						}
					});
				}
			}

		}).start();
	}

	/**
	 * Holds every row fetched since paging last went back to page 1; every reset path clears it
	 * together with list and sets page to 1.
	 */
	private ArrayList<Allotoutm> listAllotoutm = new ArrayList<Allotoutm>();

	class MyTask extends AsyncTask<String, Void, ArrayList<Allotoutm>> {
		
		/**
		 * Marks a load in progress before doInBackground runs, so scroll events cannot start a
		 * second one.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected ArrayList<Allotoutm> doInBackground(String... params) {
			key=SingatureUtil.getSingature(epid);
			showProgressBar();
			ArrayList<Allotoutm> list;
			// Response rows use the upper-cased column names, such as ID, WAREID and AMOUNT, which
			// the loop below reads.
			String fieldlist="a.id,a.accid,a.price0,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,"
					+ "a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				// page is the next page to fetch, and each page holds Constants.ROWS rows.
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sizenum", 0);
				jsonObject.put("sort", "id");
				jsonObject.put("order", order);
				jsonObject.put("fieldlist", fieldlist);
				// isSort starts true, so requests carry sortid 1 until cb_sort is unchecked.
				if(isSort){
					jsonObject.put("sortid", 1);
				}
				String response = HttpUtils.doPost("allotoutmcolorsumlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
				final	String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AllotouthModiActivity.this, accid,
									accname, syserror);
						}
					});
				
						return null;
					
				} else {
					// Totals cover the whole note, not just the loaded pages, and are overwritten
					// by each page response.
					finaltotal = json.getInt("total");
					finalSum=json.getInt("totalamt");
					finalMoney=ArithUtils.format(json.getDouble("totalcurr"));
				
					JSONArray jsonArray = json.getJSONArray("rows");
					// With a total of 0 no page is consumed and null is returned. With a positive
					// total page advances even when the rows array is empty.
					if (finaltotal >= 1) {
						page++;
						list = new ArrayList<Allotoutm>();
						int length2 = jsonArray.length();
						for (int i = 0; i < length2; i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
							String id = obj.getString("ID");
							String noteno = noteNumber;
							String accid = "";
							String wareid = obj.getString("WAREID");
							String warename = obj.getString("WARENAME");
							String colorid = obj.getString("COLORID");
							// Size fields are left empty because the field list asks for no size
							// columns.
							String sizeid = "";
							String amount = obj.getString("AMOUNT");
							String wareno = obj.getString("WARENO");
							String wareunit = obj.getString("UNITS");
							String price = obj.getString("PRICE");
							String colorname = obj.getString("COLORNAME");
							String curr = obj.getString("CURR");
							String sizename = "";
							String imagename0=obj.getString("IMAGENAME0");
							Allotoutm allotoutm = new Allotoutm(id, noteno, accid, wareid, colorid, sizeid, amount, wareunit,
									price, curr, warename, colorname, sizename, wareno);
							allotoutm.setImagename(imagename0);
							list.add(allotoutm);
						}
						// Returns just this page; onPostExecute appends it to listAllotoutm, so the
						// adapter always gets every row fetched since the last reset to page 1.
						return  list;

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
			return null;
		}

		protected void onPostExecute(ArrayList<Allotoutm> result) {
			super.onPostExecute(result);
			// The shared dialog is cancelled and nulled, so the next showProgressBar builds a new
			// one.
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog=null;
			}
			// Null covers server errors, network failures and an empty note. Only right after a
			// load from an order is the adapter given null and the counters redrawn; otherwise the
			// shown rows stay.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (isOnLoadingNote) {
					isOnLoadingNote = false;
					adapter.onDataChange(result);
					showNumber();
				}
			} else {
				// The new page is appended and then deduplicated by id, keeping the first copy; j
				// runs downward so removals never skip an element. For example, [1,2,3] plus page
				// [3,4] gives [1,2,3,4] and showNumber 4.
				listAllotoutm.addAll(result);
				result = listAllotoutm;
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}

				isOnLoadingNote = false;
				list = result;
				showNumber = result.size();
				if (adapter == null) {
					adapter = new AllotoutmAdapter(AllotouthModiActivity.this,
							result, lv_allotouthmodi, quick_flag);
					lv_allotouthmodi.setAdapter(adapter);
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

	}

	/**
	 * Redraws the shown count, server total, quantity and money from the fields, so callers update
	 * the fields first.
	 */
	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_showSumAmount.setText(finalSum + "");
		// Money with one decimal digit is padded to two: "12.5" has length 4 and its dot at index
		// 2, so 4 − 2 − 1 = 1 and "12.50" is shown.
		String mFinalMoney = ArithUtils.convert(finalMoney);
		//判断是否保留一位小数
		if (mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1 == 1) {
			tv_showTotalMoney.setText(mFinalMoney + "0");
		} else {
			tv_showTotalMoney.setText(mFinalMoney);
		}

	}

	/**
	 * Same bookkeeping as the delete broadcast: page steps back without going below 0, shown and
	 * total counts drop by one, and sum and money come from the adapter.
	 */
	@Override
	public void showNumberChanged() {
		super.showNumberChanged();
		if (page == 0) {
			page = 0;
		} else {
			page = page - 1;
		}
		showNumber = showNumber - 1;
		finaltotal = finaltotal - 1;
		finalSum = adapter.getTotalAmount(3);
		finalMoney = adapter.getTotalMoney(3);
		showNumber();
	}

	/**
	 * Posts addbackprint with program, house, note id, number and operator. The server message is
	 * shown whether or not the request succeeds.
	 */
	public class BackgroudPrintTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed but not nulled, so showProgressBar reuses the same instance.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String response;
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", progid);
				jsonObject.put("houseid",houseid);
				jsonObject.put("noteid",noteId);
				jsonObject.put("noteno",noteNumber);
				jsonObject.put("lastop", epname);
				response = HttpUtils.doPost("addbackprint", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if(json.has("syserror")){
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AllotouthModiActivity.this,accid,
									accname, syserror);
						}
					});
				}else {
					int result = json.getInt("result");
					final String msg = json.getString("msg");
					if(result==1){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(AllotouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
								
							}
						});
					}else {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(AllotouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
								
							}
						});
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * flag 1 saves the outgoing house, 2 the incoming house, and 3 the hand number and remark.
	 * With 3 nothing is sent when both fields are empty with nothing saved before or both equal
	 * the last saved values, and only the changed field goes into the request.
	 */
	private void rightNowSave(final int flag) {
		// Note id and number are captured on the UI thread before the worker starts.
		final String noteid = note[0];
		final String noteno = note[1];
	
		// 全部输入框为空且上次保存也为空则返回
		if (flag == 3) {
			// handno and remark are stored in fields because the worker reads them and the success
			// path copies them into lastHandno and lastRemark.
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");
			if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {
				return;
			} else {
				// Null or empty values are coerced to "" so the equals checks below cannot fail.
				// For example, last "A1" and "" against now "A1" and "new" makes isSameHandno
				// true, so only the remark is sent.
				if (TextUtils.isEmpty(lastHandno)) {
					lastHandno = "";
				}
				if (TextUtils.isEmpty(lastRemark)) {
					lastRemark = "";
				}
				if (TextUtils.isEmpty(handno)) {
					handno = "";
				}
				if (TextUtils.isEmpty(remark)) {
					remark = "";
				}
				if (lastHandno.equals(handno) && lastRemark.equals(remark)) {
					return;
				}
				isSameHandno = lastHandno.equals(handno);
				isSameRemark = lastRemark.equals(remark);
			}
		}
		// Flags 1 and 2 skip change detection and post the house id every time.
		new Thread(new Runnable() {
			private String message;

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					if (flag == 1) {
						jsonObject.put("houseid", houseid);
					} else if (flag == 2) {
						jsonObject.put("tohouseid", tohouseid);
					} else if (flag == 3) {
						// 判断单号是否相同 相同不能提交修改
						if (!isSameHandno) {
							jsonObject.put("handno", handno);
						}
						// 判断备注是否相同 不相同重新提交
						if (!isSameRemark) {
							jsonObject.put("remark", remark);
						}
					}
					String response = HttpUtils.doPost("updateallotouthbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// A syserror here only dismisses the loading dialog; unlike the other requests
					// no prompt is shown.
					if (json.has("syserror")) {
						final	String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					} else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// The saved copies change only after the server accepts the update, so
							// a failed save is retried on the next keyboard hide or editor action.
							if (flag == 3) {
								lastHandno = handno;
								lastRemark = remark;
							}
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(AllotouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);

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

	/**
	 * All inputs are read on the UI thread before the worker starts. The request sets statetag "1"
	 * along with the full header and the displayed totals.
	 */
	private void commit() {
		final String noteid = note[0];
		final String noteno = note[1];
		final String notedate = note[2];
		final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		final String housename = tv_shopdiaochu.getText().toString();
		final String tohousename = tv_shopdiaoru.getText().toString();
		final String remark = et_remark.getText().toString().trim().replace(" ", "");
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("operant", epname);
					jsonObject.put("statetag", "1");
					jsonObject.put("handno", handno);
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);
					jsonObject.put("remark", remark);
					// Each house id is sent only when non-empty.
					if (!TextUtils.isEmpty(tohouseid))
						jsonObject.put("tohouseid", tohouseid);
					if (!TextUtils.isEmpty(houseid))
						jsonObject.put("houseid", houseid);
					String response = HttpUtils.doPost("updateallotouthbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(AllotouthModiActivity.this, accid,
										accname, syserror);
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					} else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotouthModiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									// The list screen receives the committed header, with this
									// user as operant and statetag "1", through the commit action
									// before the screen closes.
									Intent it = new Intent();
									Allotouth allotouth = new Allotouth(noteid, noteno, accid, notedate, houseid,
											tohouseid, epname, "1", handno, totalamt, totalcurr, housename,
											tohousename);
									it.putExtra("allotouth", allotouth);
									it.putExtra("position", position);
									it.setAction("action.allotouthmodi.commit");
									sendBroadcast(it);
									finish();

								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 弹出dialog提示（提交，删除，撤单处理）
	 * 
	 * @param flag
	 *            用于接收三种不同的请求
	 */
	public void showDialog(final int flag, String msg) {
		// Flag 1 commits, flag 2 deletes and any other flag revokes. The dialog cannot be
		// cancelled, so only its two buttons close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (flag == 1) {
					commit();
				} else if (flag == 2) {
					delete();
				} else {
					revoke();
				}

			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 当点击取消按钮时候退出对话框

				dialog.cancel();

			}
		});
		builder.create().show();
	}

	/**
	 * Posts allotouthcancel with only the note number. On success the list screen gets the
	 * operant, position and displayed totals through the revoke action, and the screen closes.
	 */
	protected void revoke() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteNumber);
					String response = HttpUtils.doPost("allotouthcancel", jsonObject, 0);

					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(AllotouthModiActivity.this, accid,
										accname, syserror);
							
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					} else {
						int result = json.getInt("result");
						if (result == 1) {
							 runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									String totalamt = tv_showSumAmount.getText().toString();
									String totalcurr = tv_showTotalMoney.getText().toString();
									Toast.makeText(AllotouthModiActivity.this, "撤单成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									it.putExtra("operant", operant);
									it.putExtra("position", position);
									it.putExtra("totalamt", totalamt);
									it.putExtra("totalcurr", totalcurr);
									it.setAction("action.allotouthmodi.revoke");
									sendBroadcast(it);
									finish();
								}
							});

						} else {
							// The message is read only on failure, so a success reply need not
							// carry msg.
							final String msg = json.getString("msg");
							 runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Totals are captured from the views before the worker starts; after a successful delete they
	 * go out in an Allotouth that carries only those totals, together with the list position.
	 */
	private void delete() {
		final String noteid = note[0];
		final String noteno = note[1];
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("lastop", epname);
					String response = HttpUtils.doPost("delallotouthbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(AllotouthModiActivity.this, accid,
										accname, syserror);
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					} else {
						int result = json.getInt("result");
						final String msg = json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotouthModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									Allotouth allotouth = new Allotouth();
									allotouth.setTotalamt(totalamt);
									allotouth.setTotalcurr(totalcurr);
									it.putExtra("allotouth", allotouth);
									it.putExtra("position", position);
									it.setAction("action.allotouthmodi.delete");
									sendBroadcast(it);
									finish();
								}
							});

						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();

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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();

						}
					});
				}
			}
		}).start();
	}

	// 展示调拨单数据
	public void showOnNumber() {
		// Fills the picker dialog's counters, so showGetOnNoteDialog must have found its views
		// first.
		tv_diaologShowRecord.setText(showOnNumber + "");
		tv_dialogTotalRecord.setText(finalOntotal + "");
		// 减法运算获取未发数
		String unFinishSum = ArithUtils.sub(finalOnSum + "", finalFactSum + "");
		// The quantity line shows the order total, the shipped amount, and the unshipped amount,
		// which ArithUtils.sub computes as total minus shipped.
		tv_dialogTotalSum.setText(finalOnSum + " 已发:" + finalFactSum + " 未发:" + unFinishSum);
		String mFinalMoney = ArithUtils.convert(finalOnMoney);
		// Same one-digit padding rule as showNumber, applied to the order money.
		if (mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1 == 1) {
			tv_dialogTotalMoney.setText(mFinalMoney + "0");
		} else {
			tv_dialogTotalMoney.setText(mFinalMoney);
		}

	}

	/**
	 * Accumulates the pages of open orders for the picker; cleared each time load-from-order is
	 * chosen.
	 */
	private List<Allotorderh> listAllotorderh = new ArrayList<Allotorderh>();
	private int finalOntotal = 0;
	private int finalOnSum = 0;

	private double finalOnMoney = 0.00;

	/**
	 * Lists orders for the incoming house through allotorderhnotover, oldest first by date then
	 * id, one page per call.
	 */
	class GetOnNoteTask extends AsyncTask<String, Void, List<Allotorderh>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isOnLoading = true;
		}

		@Override
		protected List<Allotorderh> doInBackground(String... params) {
			showProgressBar();
			List<Allotorderh> list;
			String fieldlist = "a.id,a.accid,a.noteno,b.housename,a.statetag,a.operant,a.houseid,a.notedate,"
					+ "a.totalamt,a.totalcurr,a.totalfactamt";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", onpage);
				jsonObject.put("sort", "notedate,id");
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("order", "asc");
				jsonObject.put("houseid", tohouseid);
				jsonObject.put("fieldlist", fieldlist);
				String response = HttpUtils.doPost("allotorderhnotover", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AllotouthModiActivity.this, accid,
									accname, syserror);
							
						}
					});
					return null;
					
				} else {
					// Totals describe the whole order set. totalamt and totalfactamt must be
					// integer text, or parseInt throws and the network toast is shown.
					finalOntotal = json.getInt("total");
					if (finalOntotal >= 1) {
						onpage++;
						String totalamt = json.getString("totalamt");
						String totalfactamt = json.getString("totalfactamt");
						String totalcurr = json.getString("totalcurr");
						finalOnSum = Integer.parseInt(totalamt);
						finalFactSum = Integer.parseInt(totalfactamt);
						// 获取总金额，保留2位小数后转换成浮点类型
						DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
						// Rounded to two decimals with US symbols so the point is '.' in every
						// locale; 12.5 formats as "12.50" and parses back to 12.5.
						double decimal = Double.parseDouble(totalcurr);
						String db2 = df.format(decimal);
						finalOnMoney = Double.parseDouble(db2);
						JSONArray jsonArray = json.getJSONArray("rows");
						list = new ArrayList<Allotorderh>();
						int length = jsonArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj.getString("ID");
							String accid = obj.getString("ACCID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							String houseid = obj.getString("HOUSEID");
							String housename = obj.getString("HOUSENAME");
							String operant = obj.getString("OPERANT");
							String statetag = obj.getString("STATETAG");
							String totalamt1 = obj.getString("TOTALAMT");
							String totalfactamt1 = obj.getString("TOTALFACTAMT");
							String totalcurr1 = obj.getString("TOTALCURR");
							Allotorderh allotorderh = new Allotorderh(noteid, noteno, accid, notedate, houseid, operant,
									statetag, handno, totalamt1, totalcurr1, housename);
							allotorderh.setTotalfactamt(totalfactamt1);

							list.add(allotorderh);
						}
						return list;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}

		protected void onPostExecute(List<Allotorderh> result) {
			super.onPostExecute(result);
			if(dialog.isShowing()){
				dialog.cancel();
			}
			// A null result with no orders shown sets the shown count, sum and money to zero and
			// binds the dialog list to list2.
			if (result == null) {
				if (listAllotorderh.isEmpty()) {
					madapter = new AllotorderhAdapter(AllotouthModiActivity.this, list2);
					lv_dialog.setAdapter(madapter);
					showOnNumber = 0;
					finalOnMoney = 0.00;
					finalOnSum = 0;
					showOnNumber();
				}
				isOnLoading = false;
			} else {
				// Pages are appended, and list2 points at the accumulated list so the item count
				// matches what the dialog shows.
				listAllotorderh.addAll(result);
				result = listAllotorderh;
				list2 = result;
				showOnNumber = result.size();
				if (madapter == null) {
					madapter = new AllotorderhAdapter(AllotouthModiActivity.this, result);
					lv_dialog.setAdapter(madapter);
				} else {
					madapter.onDataChange(result);
				}
				showOnNumber();
				isOnLoading = false;
			}
		}

	}

	private void showGetOnNoteDialog() {
		// The dialog object is reused, but its content view is set again each time, so every view
		// reference below is looked up fresh.
		if (onNotedialog == null) {
			onNotedialog = new Dialog(this);
			onNotedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		list2 = null;
		onNotedialog.setContentView(R.layout.custom_dialog_listview_new);
		lv_dialog = (ListView) onNotedialog.findViewById(R.id.lv_dialog);
		tv_diaologShowRecord = (TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_showRecord);
		tv_dialogTotalRecord = (TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_totalRecord);
		tv_dialogTotalSum = (TextView) onNotedialog.findViewById(R.id.tv_dialoglistview_totalSum);
		tv_dialogTotalMoney = (TextView) onNotedialog.findViewById(R.id.tv_dialoglistview_totalMoney);
		TextView tv_dialog_title = (TextView) onNotedialog.findViewById(R.id.tv_dialog_title);
		cb_dialog_kc = (CheckBox) onNotedialog.findViewById(R.id.cb_dialog_kc);
		tv_dialog_title.setText("选择定单");
		onNotedialog.show();
		MyScrollListener mListener = new MyScrollListener();
		lv_dialog.setOnScrollListener(mListener);
		lv_dialog.setOnItemClickListener(this);
		// The stock checkbox defaults to checked and writes its state back at once, so the choice
		// survives to the next visit.
		cb_dialog_kc.setChecked(spFilter.getBoolean("isLoadingKc", true));
		cb_dialog_kc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				spFilter.edit().putBoolean("isLoadingKc",isChecked).commit();
			}
		});
		// The task starts after the list listeners are attached, so the first page can be tapped
		// or scrolled as soon as it appears.
		new GetOnNoteTask().execute();

	}

	private int finalFactSum;

	private int onLastVisibleItem;

	private int onTotalItemCount;

	/**
	 * Same bottom-and-idle rule as the main list, using separate fields so the two lists do not
	 * interfere.
	 */
	class MyScrollListener implements AbsListView.OnScrollListener {
		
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
			// Stops once the shown order count equals the server total; otherwise GetOnNoteTask
			// fetches onpage, which the last success advanced.
			if (showOnNumber == finalOntotal) {

				Toast mToast = Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
				isOnLoading = false;
			} else {
				new GetOnNoteTask().execute();
			}

		}
	}

	/**
	 * Fetches printer settings through getprintcs. The returned string's third character becomes
	 * the PrintClass preference that getPrintWay reads.
	 */
	public class GetPrintParamsTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				int printWay;
				// Strings shorter than 3 characters give print class 0. For example, "001" gives
				// 1, which shows the background print entry.
				if (result.length() < 3) {
					printWay = 0;
				} else {
					printWay = Integer.parseInt(String.valueOf(result.charAt(2)));
				}
				sp = getSharedPreferences(progid, Context.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("PrintClass", printWay);
				et.commit();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String response;
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", progid);
				response = HttpUtils.doPost("getprintcs", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if(json.has("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AllotouthModiActivity.this, accid,
									accname, syserror);
						}
					});
				}else {
					int total = json.getInt("result");
					if (total > 0) {
						prtid=json.getString("PRTID");
						ipstr=json.getString("IPSTR");
						String str=json.getString("PORT");
						// A missing or "null" port becomes 0 so parseInt does not throw.
						if(TextUtils.isEmpty(str)||"null".equals(str)){
							str="0";
						}
						port=Integer.parseInt(str);
						String rows = json.getString("XXX");
						if(TextUtils.isEmpty(rows)){
							rows="000";
						}
						return rows;
					} else {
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
			}
			return null;

		}
	}

	/**
	 * Reloads the header, requiring exactly one row. noteId, noteNumber, both house ids, operant,
	 * isToday and pricetype1 are written straight into the activity from the worker thread.
	 */
	class GetNoteInfoTask extends AsyncTask<String, Void, Allotouth> {
		@Override
		protected Allotouth doInBackground(String... params) {
			showProgressBar();
			String fieldlist="a.id,a.noteno,a.accid,a.noteno1,a.orderno,a.notedate,a.houseid,a.remark,b.housename,a.tohouseid,"
					+ "a.handno,a.operant,a.statetag,c.pricetype1";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("id", noteId);
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("fieldlist", fieldlist);
				String response = HttpUtils.doPost("getallotouthbyid", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
				final	String syserror = json.getString("syserror");
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AllotouthModiActivity.this, accid,
									accname, syserror);
						}
					});
					return null;
				} else {
					int total = Integer.parseInt(json.getString("total"));
					JSONArray rows = json.getJSONArray("rows");
					if (total == 1) {
						JSONObject obj = rows.getJSONObject(0);
					    noteId = obj.getString("ID");
						noteNumber = obj.getString("NOTENO");
						String accid = obj.getString("ACCID");
						String notedate = obj.getString("NOTEDATE");
						houseid = obj.getString("HOUSEID");
						String housename = obj.getString("HOUSENAME");
						tohouseid = obj.getString("TOHOUSEID");
						String tohousename = obj.getString("TOHOUSENAME");
						String handno = obj.getString("HANDNO");
						operant = obj.getString("OPERANT");
						String statetag = obj.getString("STATETAG");
						isToday = obj.getString("ISTODAY");
						String remark = obj.getString("REMARK");
						String noteno1 = obj.getString("NOTENO1");
						String orderno = obj.getString("ORDERNO");
						pricetype1=obj.getString("PRICETYPE1");
						allotouth = new Allotouth();
						allotouth.setNoteid(noteId);
						allotouth.setAccid(accid);
						allotouth.setNoteno(noteNumber);
						allotouth.setNotedate(notedate);
						allotouth.setHouseid(houseid);
						allotouth.setHousename(housename);
						allotouth.setTohouseid(tohouseid);
						allotouth.setTohousename(tohousename);
						allotouth.setHandno(handno);
						allotouth.setOperant(operant);
						allotouth.setStatetag(statetag);
						allotouth.setIsToday(isToday);
						allotouth.setRemark(remark);
						allotouth.setNoteno1(noteno1);
						allotouth.setOrderno(orderno);
						// The returned object replaces the Allotouth from the intent, so later
						// printing and back navigation use the server's copy.
						return allotouth;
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

		/**
		 * Besides filling the views, the saved hand number and remark are seeded, so the first
		 * keyboard hide does not resend unchanged values.
		 */
		protected void onPostExecute(Allotouth result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog=null;
			}
			if (result == null) {
				Toast.makeText(AllotouthModiActivity.this, "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
			} else {
				tv_noteDate.setText(result.getNotedate());
				tv_shopdiaochu.setText(result.getHousename());
				tv_shopdiaoru.setText(result.getTohousename());
				et_zibianhao.setText(result.getHandno());
				et_remark.setText(result.getRemark());
				lastRemark = result.getRemark();
				lastHandno = result.getHandno();
				// The linked note numbers are shown in brackets only when present; otherwise their
				// views keep their layout visibility.
				if (!TextUtils.isEmpty(result.getNoteno1())) {
					tv_noteno1.setVisibility(View.VISIBLE);
					tv_noteno1.setText("[" + result.getNoteno1() + "]");
				}
				if (!TextUtils.isEmpty(result.getOrderno())) {
					tv_noteno0.setVisibility(View.VISIBLE);
					tv_noteno0.setText("[" + result.getOrderno() + "]");
				}
			}
		}

	}

	/**
	 * Posted to the UI thread so worker threads can call it. One dialog is shared by every
	 * request, and the first request to finish hides it for all.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(AllotouthModiActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/**
	 * Set from the filter result (code 13).
	 */
	private String load_wareid, load_typeid, load_brandid, load_season, load_product;

	private String	 key;

	/**
	 * Starts true, so the first detail request already sends sortid 1.
	 */
	private boolean isSort=true;

}
