/*
 * Creates a new customer stock-check note on the server as soon as the screen opens, then lets the
 * user pick a customer, add or edit detail rows through other screens, recalculate, load, submit
 * or delete the note. MyNoteNumberTask fills note with the header id, number and date, and almost
 * every action, rightNowSave included, waits until note is non-null. MyTask loads detail rows page
 * by page into list and resets the running totals from the server, while MybroadcastReceiver and
 * showNumberChanged adjust those totals between loads. Network work runs on plain threads or
 * AsyncTasks, and all of it shares the one progress dialog held in dialog.
 */
package com.calsatro.skydstore.activity.Sell.clientCheck;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.CustCheckLoadActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.activity.WareinScanbarcodeActivity;
import com.calsatro.skydstore.activity.WaremQuickAdd2Activity;
import com.calsatro.skydstore.activity.WaremQuickAddActivity;
import com.calsatro.skydstore.adapter.WarecheckmAdapter;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Warecheckh;
import com.calsatro.skydstore.domain.Warecheckm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.BaseTools;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.KeyboardTools;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新增客户盘点单界面
 */
public class CustCheckhAddActivity extends BaseActivity implements TextView.OnEditorActionListener,
		KeyboardTools.OnSoftKeyboardShowListener {
	/**
	 * Handed to each WarecheckmAdapter this activity creates, together with the activity and the
	 * swipe list view.
	 */
	private static final int PROGID = 1315;
	/**
	 * Sent as the "flag" extra to WareoutmModi2Activity whenever a detail row is opened for
	 * editing.
	 */
	private static final String flag = "1";
	/**
	 * Sent as the "quick_flag" extra to the add, quick-add and row-edit screens.
	 */
	private static final String quick_flag = "18";
	/**
	 * Sent only to WareinScanbarcodeActivity, under the "scanBarcode_flag" extra.
	 */
	private static final String scanBarcode_flag = "18";
	/**
	 * Result code 7 from a child screen. onActivityResult passes the same code up to this screen's
	 * caller and then finishes.
	 */
	private static final int AAD_COMMIT_FLAG = 7;
	private EditText et_zibianhao;
	private RelativeLayout root_layout;
	private Button imgBtn_addshangping, imgBtn_scanbarcode, imgBtn_quickaddware;
	/**
	 * Set only from the customer picker (result 31). Empty, null or "0" counts as no customer in
	 * the add, scan, quick-add, load and submit checks.
	 */
	private String custid;
	private SwipeListView lv_warecheckhadd;
	/**
	 * Rows the adapter currently shows. MyTask replaces this reference with its deduplicated
	 * result after each load.
	 */
	private ArrayList<Warecheckm> list = new ArrayList<Warecheckm>();
	/**
	 * Footer whose load_layout child is shown while a page loads and hidden once it finishes or
	 * fails.
	 */
	private View footer;
	/**
	 * Count and last index from onScroll. onScrollStateChanged compares them to detect that the
	 * list end is on screen.
	 */
	private int totalItemCount;
	private int lastVisibleItem;
	/**
	 * True from MyTask.onPreExecute until its onPostExecute, and also while onLoad decides whether
	 * to fetch.
	 */
	private boolean isLoading;
	private EditText et_remark;
	private WarecheckmAdapter adapter;
	private TextView tv_showRecord, tv_totalRecord, tv_title, tv_noteNumber, tv_noteDate, tv_shop;
	private CheckBox cb_hide, cb_sort, cb_sort2;
	private LinearLayout ll_hide;
	private LayoutInflater inflater;
	private RelativeLayout re_shop;
	private Dialog dialog;
	/**
	 * Running totals. Each successful page load overwrites them with the server's figures, and the
	 * receiver adjusts them by adapter sum differences between loads.
	 */
	private int finaltotal = 0;
	private double finalBookamt = 0;
	private double finalCheckamt = 0;
	private double finalAmountyk = 0;
	private double finalMoney = 0;
	/**
	 * Next page to request. It starts at 1, is reset to 1 on every full reload, and is advanced by
	 * MyTask only when the server total is at least 1.
	 */
	private int page = 1;
	/**
	 * Follows cb_sort. When true, the list request carries sortid 1; otherwise that key is left
	 * out.
	 */
	private boolean isSort = true;

	/**
	 * Follows cb_sort2: "asc" when checked, "desc" otherwise. It is sent as the request's order
	 * for sort field id.
	 */
	private String order = "desc";
	/**
	 * Cleared together with list on every reload and read by position in showNumberChanged.
	 */
	ArrayList<Warecheckm> listWarecheckm = new ArrayList<Warecheckm>();
	private Warecheckm warecheckm;
	/**
	 * Index picked in the calculation-method dialog. showDialogs resets it to 0 each time,
	 * matching the preselected item.
	 */
	private int position_chioce;
	/**
	 * Server error text from MyNoteNumberTask. If it is set, the screen stays open when no note
	 * number was obtained, so the error prompt remains visible.
	 */
	private String syserror;
	/**
	 * Latest cleaned hand number and remark read by rightNowSave(3). The background thread sends
	 * these same fields.
	 */
	private String handno;
	private String remark;
	/**
	 * Keyboard monitor attached to root_layout. It is installed at most once, on the first focus
	 * of either text field.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	/**
	 * Per-save flags from rightNowSave(3). Only a field whose flag is false is put in the update
	 * request.
	 */
	private boolean isSameHandno;
	private boolean isSameRemark;
	/**
	 * Values last confirmed saved by the server. A flag-3 save is skipped when both current values
	 * match them.
	 */
	private String lastHandno;
	private String lastRemark;
	/**
	 * Number of rows held, shown in tv_showRecord. onLoad compares it with finaltotal to know when
	 * every row is loaded.
	 */
	private int showNumber;
	private MybroadcastReceiver receiver;
	private TextView tv_showBookamt;
	private TextView tv_showCheckamt;
	private TextView tv_showAmountyk;
	private TextView tv_showTotalMoney;
	/**
	 * Note header as {id, number, date} from addcustcheckh. It stays null until that call
	 * succeeds, and stays null if it fails.
	 */
	private String[] note;
	/**
	 * Options menu. It is built on first use by initPopupWindow and reused afterwards.
	 */
	private PopupWindow mPopupWindow;
	private RelativeLayout re_tijiao, re_shanchu, re_dayin, re_jisuan;
	private RelativeLayout re_zairu, re_hebing, re_setprinter;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_options;
	/**
	 * Operator name copied from MainActivity.epname in initView. It is sent as lastop when the
	 * note is created and as operant on submit.
	 */
	private String epname;
	/**
	 * Stored from the chosen customer in onActivityResult alongside custid and custname.
	 */
	private String prov_pricetype;
	private String prov_discount;
	private String custname;

	/**
	 * initView must run before setListener because the listeners attach to the views it looks up.
	 * The note task starts next so that note is filled as early as possible.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warecheck_add);
		// 获取当前操作人员
		initView();
		setListener();
		// Until this task returns, note is null. That blocks adding rows, submitting, deleting and
		// every rightNowSave call.
		new MyNoteNumberTask().execute();
		registerBroadcast();
	}

	/**
	 * Listens for the three detail-row broadcasts handled by MybroadcastReceiver. The receiver is
	 * kept in a field so onDestroy can unregister the same instance.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.warecheckmadd");
		filter.addAction("action.warecheckmmodi");
		filter.addAction("action.warecheckmdelete");
		receiver = new MybroadcastReceiver();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast in onCreate. Without it the receiver would outlive the
		// activity.
		unregisterReceiver(receiver);
	}

	/**
	 * Looks up every view, relabels the shared layout for customers and attaches the footer and
	 * adapter. list is still empty at this point.
	 */
	private void initView() {
		epname = MainActivity.epname;
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		tv_title.setText("增加客户盘点单");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
		imgBtn_addshangping = (Button) findViewById(R.id.img_warecheckh_add_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_warecheckh_add_barcode);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_warecheckh_modi_quickadd);
		re_shop = (RelativeLayout) findViewById(R.id.re_warecheckh_add_house);
		// The layout is shared with another check screen, so this label is rewritten to read as
		// the customer field.
		TextView textView=(TextView) findViewById(R.id.textView3);
		textView.setText("客    户");
		ll_hide = (LinearLayout) findViewById(R.id.lineare_warecheck_add);
		cb_hide = (CheckBox) findViewById(R.id.cb_warecheck_add_hide);
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);
		// 单据号
		tv_noteNumber = (TextView) findViewById(R.id.tv_warecheckh_add_danjuhao);
		// 日期
		tv_noteDate = (TextView) findViewById(R.id.tv_warecheckh_add_date);
		// 客户
		tv_shop = (TextView) findViewById(R.id.tv_warecheckh_add_shopName);
		et_zibianhao = (EditText) findViewById(R.id.et_warecheckh_add_zibianhao);
		// 备注
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);

		// 显示比率
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showBookamt = (TextView) findViewById(R.id.tv_warecheckh_add_bookamt);
		tv_showCheckamt = (TextView) findViewById(R.id.tv_warecheckh_add_checkamt);
		tv_showAmountyk = (TextView) findViewById(R.id.tv_warecheckh_add_amountyk);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_warecheckh_add_totalmoney);

		lv_warecheckhadd = (SwipeListView) findViewById(R.id.id_stickylayout_innerscrollview);
		inflater = LayoutInflater.from(this);
		// The footer is added before setAdapter, which ListView requires before Android 4.4. Its
		// loading row starts hidden.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_warecheckhadd.addFooterView(footer);

		// 将接收到的数据设置到adapter中。
		adapter = new WarecheckmAdapter(this, list, lv_warecheckhadd, PROGID);
		lv_warecheckhadd.setAdapter(adapter);
	}

	/**
	 * Most views send events to this activity's own onClick, onScroll, onEditorAction and
	 * onFocusChange. The checkboxes and the swipe list get their own listeners.
	 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		lv_warecheckhadd.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		et_remark.setOnEditorActionListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		// Toggling the grouping checkbox flips isSort and reloads from page 1.
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isSort = true;
				} else {
					isSort = false;
				}
				// The lists must be emptied before the reload, because MyTask appends to a copy of
				// list. Otherwise the old rows would be kept and page 1 added again.
				page = 1;
				if (adapter != null) {
					adapter.clear();
					list.clear();
					listWarecheckm.clear();
				}
				new MyTask().execute();
			}
		});
		// Toggling the order checkbox switches between ascending and descending id order and
		// reloads from page 1. The adapter is only notified here, not cleared.
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					order = "asc";
				} else {
					order = "desc";
				}
				page = 1;
				if (adapter != null) {
					list.clear();
					listWarecheckm.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();

			}
		});
		// Tapping a row's front opens WareoutmModi2Activity with the same extras as onItemClick.
		// The position travels along so the later modify or delete broadcast can address that row.
		lv_warecheckhadd.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				lv_warecheckhadd.closeOpenedItems();
				Intent intent = new Intent(CustCheckhAddActivity.this, WareoutmModi2Activity.class);
				Warecheckm warecheckm = (Warecheckm) lv_warecheckhadd.getItemAtPosition(position);
				intent.putExtra("note", note);
				intent.putExtra("position", position);
				intent.putExtra("flag", flag);
				intent.putExtra("custid", custid);
				String warecheckmid = warecheckm.getId();
				intent.putExtra("warecheckm", warecheckm);
				intent.putExtra("warecheckmid", warecheckmid);
				intent.putExtra("quick_flag", quick_flag);
				intent.putExtra("wareid", warecheckm.getWareid());
				startActivityForResult(intent, 0);
			}

			// The left offset is the window width minus one button width, so a swiped row reveals
			// exactly one button. Example: a 1080 px window with a 200 px button gives an offset
			// of 880.
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				lv_warecheckhadd.setOffsetLeft(BaseTools.getWindowsWidth(CustCheckhAddActivity.this)
						- getResources().getDimension(R.dimen.item_btn_width));
			}
		});
	}

	/**
	 * Either text field gaining focus installs the keyboard monitor. Because the field is non-null
	 * afterwards, later focus changes never add a second one.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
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

	/**
	 * When the soft keyboard closes, the hand number and remark are saved at once through
	 * rightNowSave(3).
	 */
	@Override
	public void hasShow(boolean isShow) {

		if (isShow == true) {
			Log.v("hasShow", "软键盘弹出");
		} else {
			rightNowSave(3);
		}
	}

	/**
	 * Toolbar buttons, the customer row and the popup menu items all arrive here. The menu items
	 * first dismiss the popup before acting.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the customer picker. Its answer comes back as result code 31 in onActivityResult.
		case R.id.re_warecheckh_add_house:
			Intent it2 = new Intent(CustCheckhAddActivity.this, CustomerHelpActivity.class);
			startActivityForResult(it2, 0);
			break;
		// Toggles the detail block. cb_hide is checked while the block is hidden.
		case R.id.linear_warecheck_add_detail:
			if (ll_hide.getVisibility() == View.VISIBLE) {
				ll_hide.setVisibility(View.GONE);
				cb_hide.setChecked(true);
			} else {
				ll_hide.setVisibility(View.VISIBLE);
				cb_hide.setChecked(false);
			}
			break;
		// Adding rows needs both a note and a chosen customer. The customer check requires
		// non-empty name text and a custid that is neither empty nor "0".
		case R.id.img_warecheckh_add_add:// 添加货品
			if (note == null) {
				Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
				return;
			}
			custname = tv_shop.getText().toString();
			if (TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid) || "0".equals(custid)) {
				Toast.makeText(this, "请先选择客户", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent it1 = new Intent(CustCheckhAddActivity.this, WaremQuickAdd2Activity.class);
			it1.putExtra("quick_flag", quick_flag);
			it1.putExtra("note", note);
			it1.putExtra("custid", custid);
			startActivityForResult(it1, 0);
			break;
		// This branch checks the shown note number text rather than the note array. Both are set
		// together in MyNoteNumberTask.onPostExecute.
		case R.id.img_warecheckh_add_barcode:
			String noteno = tv_noteNumber.getText().toString();
			custname = tv_shop.getText().toString();
			if (TextUtils.isEmpty(noteno)) {
				Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid) || "0".equals(custid)) {
				Toast.makeText(this, "请先选择客户", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent it4 = new Intent(CustCheckhAddActivity.this, WareinScanbarcodeActivity.class);
			it4.putExtra("note", noteno);
			it4.putExtra("custid", custid);
			it4.putExtra("scanBarcode_flag", scanBarcode_flag);
			startActivityForResult(it4, 0);
			break;
		case R.id.img_warecheckh_modi_quickadd:// 快速录入
			if (note == null) {
				Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
				return;
			}
			custname = tv_shop.getText().toString();
			if (TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid) || "0".equals(custid)) {
				Toast.makeText(this, "请先选择客户", Toast.LENGTH_SHORT).show();
				return;
			}
			// Both fields are upper-cased, trimmed and stripped of spaces before being passed on.
			// Example: " ab 12 " becomes "AB12".
			String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			String remark = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
			Intent intt = new Intent(CustCheckhAddActivity.this, WaremQuickAddActivity.class);
			intt.putExtra("quick_flag", quick_flag);
			intt.putExtra("note", note);
			intt.putExtra("handno", handno);
			intt.putExtra("remark", remark);
			startActivityForResult(intt, 0);
			break;
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		// The first tap builds the popup. Later taps dismiss it if it is showing, and it is then
		// shown again under the options button.
		case R.id.img_common_options_option:
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		// Submitting requires all three note parts, a customer and at least one adapter row. The
		// popup closes only after these checks pass, and a confirmation dialog with flag 1
		// follows.
		case R.id.re_tijiao2:
			String noteid = note == null ? null : note[0];
			String notenos = note == null ? null : note[1];
			String notedate = note == null ? null : note[2];
			String custname = tv_shop.getText().toString();
			if (noteid == null || notenos == null || notedate == null) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid) || "0".equals(custid)) {
				Toast.makeText(this, "请选择客户信息", Toast.LENGTH_SHORT).show();
				return;
			}
			if (adapter.getCount() == 0) {
				Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
				return;
			}
			mPopupWindow.dismiss();
			showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
			break;
		// Asks for a calculation method. onSendCalculate then runs the calculation on the server.
		case R.id.re_jisuan:
			mPopupWindow.dismiss();
			showDialogs();
			break;
		// Loading rows into the note needs its number and a customer. Both are passed to
		// CustCheckLoadActivity.
		case R.id.re_zairu:
			mPopupWindow.dismiss();
			String mNoteno = tv_noteNumber.getText().toString();
			if (TextUtils.isEmpty(mNoteno)) {
				Toast.makeText(this, "单据号为空,请重新进入当前界面！", Toast.LENGTH_SHORT).show();
				return;
			}
			custname = tv_shop.getText().toString();
			if (TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid) || "0".equals(custid)) {
				Toast.makeText(this, "没有选择客户无法载入", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent it5 = new Intent(this, CustCheckLoadActivity.class);
			it5.putExtra("noteno",mNoteno);
			it5.putExtra("custid", custid);
			startActivityForResult(it5, 0);
			break;
		// Delete is confirmed through the same dialog with flag 2. The checks on note are made
		// inside delete itself.
		case R.id.re_shanchu2:
			mPopupWindow.dismiss();
			showDialog(2, "单据删除后不能恢复,是否继续删除？");
			break;
		// Printing only shows a toast here.
		case R.id.re_dayin2:
			mPopupWindow.dismiss();
			Toast.makeText(this, "点击了--打印----", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * With a note, this broadcasts a draft header (statetag "0") built from the current views so a
	 * listening screen can show it, then closes normally. Without a note it just finishes with a
	 * network warning.
	 */
	@Override
	public void onBackPressed() {
		if (note != null) {
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String statetag = "0";
			String handno = et_zibianhao.getText().toString();
			String custnames = tv_shop.getText().toString();
			String operant = epname;
			// The totals are taken from the formatted text on screen, not from the double fields.
			String totalamt = tv_showAmountyk.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			Intent it = new Intent();
			it.setAction("action.warecheckhadd.back");
			Warecheckh warecheckh = new Warecheckh(noteid, noteno, noteno, notedate, custid, operant, statetag, handno,
					totalamt, totalcurr, custnames);
			it.putExtra("warecheckh", warecheckh);
			sendBroadcast(it);
			super.onBackPressed();
		} else {
			finish();
			Toast.makeText(this, "网络信号不好，请重新进入当前界面获取单据号", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Both Done and Next trigger a save. Returning false lets the system still perform the default
	 * action, such as moving focus for Next.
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

	/**
	 * The choices come from R.array.warecheck_calculateway with the first one preselected. The
	 * dialog can only be closed with its two buttons.
	 */
	private void showDialogs() {
		String[] data = getResources().getStringArray(R.array.warecheck_calculateway);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		position_chioce = 0;
		builder.setSingleChoiceItems(data, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				position_chioce = position;
			}
		});
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// calc carries the index of the chosen entry in R.array.warecheck_calculateway.
				// position_chioce starts at 0 each time the dialog opens and follows the user's taps.
				onSendCalculate(position_chioce);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Posts custcheckcalc with the note number and the chosen index. Result 1 clears the lists and
	 * reloads from page 1. Every error path only dismisses the progress dialog and reports the
	 * error.
	 */
	protected void onSendCalculate(final int position) {
		// Read on the UI thread before the worker thread starts, so the thread never touches the
		// view.
		final String noteNumber = tv_noteNumber.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteNumber);
					jsonObject.put("calc", position);
					// Responses share one shape across this screen: a "syserror" field for server
					// errors, otherwise an integer "result" where 1 means success, plus a "msg".
					String response = HttpUtils.doPost("custcheckcalc", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CustCheckhAddActivity.this, "", "", syserror);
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
									Toast.makeText(CustCheckhAddActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
									page = 1;
									list.clear();
									listWarecheckm.clear();
									adapter.notifyDataSetChanged();
									new MyTask().execute();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustCheckhAddActivity.this, msg, Toast.LENGTH_SHORT).show();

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
	 * All child screens are started with request code 0, so only the result code tells them apart.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// 31 returns a chosen customer, which is saved to the note header at once with
		// rightNowSave(2). RESULT_OK, 5 and 6 each reload the detail list from the first page.
		case 31:
			// Result 31 is expected to carry a Customer extra. The picked name is shown even when
			// its id is empty, but only a non-empty id is saved.
			Customer cust = (Customer) data.getSerializableExtra("customer");
			prov_pricetype = cust.getPricetype();
			prov_discount = cust.getDiscount();
			custid = cust.getCustid();
			custname = cust.getCustname();
			tv_shop.setText(custname);
			if (TextUtils.isEmpty(custid)) {
				Toast.makeText(this, "获取客户资料失败,请重新选择客户", Toast.LENGTH_SHORT).show();
			} else {
				rightNowSave(2);
			}
			break;
		case RESULT_OK:
			page = 1;
			listWarecheckm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			new MyTask().execute();
			break;
		case 5:
			page = 1;
			listWarecheckm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			new MyTask().execute();
			break;
		case 6:
			page = 1;
			listWarecheckm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			new MyTask().execute();
			break;
		// Passes the commit result up and closes this screen.
		case AAD_COMMIT_FLAG:
			setResult(AAD_COMMIT_FLAG);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Taps on the footer are ignored. Any other row opens the same edit screen as the swipe
	 * front-click.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view == footer) {
			return;
		}
		Intent intent = new Intent(CustCheckhAddActivity.this, WareoutmModi2Activity.class);
		Warecheckm warecheckm = (Warecheckm) lv_warecheckhadd.getItemAtPosition(position);
		intent.putExtra("note", note);
		intent.putExtra("position", position);
		intent.putExtra("flag", flag);
		intent.putExtra("custid", custid);
		String warecheckmid = warecheckm.getId();
		intent.putExtra("warecheckm", warecheckm);
		intent.putExtra("warecheckmid", warecheckmid);
		intent.putExtra("quick_flag", quick_flag);
		intent.putExtra("wareid", warecheckm.getWareid());
		startActivityForResult(intent, 0);
	}

	/**
	 * lastVisibleItem is one past the last visible index, and totalItemCount includes the footer.
	 * Example: 20 rows plus footer gives 21. With first 15 and 6 visible, the sum is also 21, so
	 * the end is reached.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	/**
	 * A page is fetched only when scrolling has stopped with the list end on screen, and no load
	 * is running.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
			// isLoading is set in MyTask.onPreExecute and cleared in onPostExecute. It keeps a second page request from starting while one is running.
			if (isLoading) {// 表示正在加载中
				return;
			} else {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * 加载更多
	 */
	private void onLoad() {
		// Stops when every row the server counts is shown. Example: 45 rows held and total 45
		// shows the "all loaded" toast and hides the footer instead of fetching again.
		if (showNumber == finaltotal) {
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * 获取PopupWindow实例
	 */
	private void getPopuoWindowInstance() {
		// A showing popup is dismissed here. The caller then shows it again anchored to the
		// options button.
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}

	/**
	 * 创建PopupWindow
	 */
	private void initPopupWindow() {
		// Focusable and outside-touchable with a background set, so a tap outside the popup closes
		// it. Most menu rows route to this activity's onClick.
		LayoutInflater inflater = LayoutInflater.from(this);
		View popupWindow = inflater.inflate(R.layout.popup_window_warecheck, null);
		mPopupWindow = new PopupWindow(popupWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao2);
		re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu2);
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin2);
		re_jisuan = (RelativeLayout) popupWindow.findViewById(R.id.re_jisuan);
		re_zairu = (RelativeLayout) popupWindow.findViewById(R.id.re_zairu);
		re_hebing = (RelativeLayout) popupWindow.findViewById(R.id.re_hebing);
		re_setprinter = (RelativeLayout) popupWindow.findViewById(R.id.re_warecheck_note_setprinter);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_jisuan.setOnClickListener(this);
		re_zairu.setOnClickListener(this);
		re_hebing.setOnClickListener(this);
	}

	/**
	 * Keeps the counters and totals in step with row changes made on other screens, without
	 * reloading the list. The adapter's add, update and delete methods each return the new row
	 * count.
	 */
	class MybroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// An added row raises the total by one, a modified row leaves it unchanged, and a
			// deleted row lowers it by one. The money and amount totals are then moved by the
			// change in the adapter's sums, which cover only the rows it holds.
			double bookamt0 = adapter.getTotalBookamt();
			double checkamt0 = adapter.getTotalCheckamt();
			double amountyk0 = adapter.getTotalAmount();
			double money0 = adapter.getTotalMoney();
			// The adapter sums are read before the change and again after, and only the difference
			// is added. Example: bookamt sum 30 before and 42 after an add raises finalBookamt by
			// 12.
			if (action.equals("action.warecheckmadd")) {
				warecheckm = (Warecheckm) intent.getSerializableExtra("warecheckm");
				showNumber = adapter.addItem(warecheckm);
				finaltotal = finaltotal + 1;
				finalBookamt += adapter.getTotalBookamt() - bookamt0;
				finalCheckamt += adapter.getTotalCheckamt() - checkamt0;
				finalAmountyk += adapter.getTotalAmount() - amountyk0;
				finalMoney += adapter.getTotalMoney() - money0;
				showNumber();
			} else if (action.equals("action.warecheckmmodi")) {
				warecheckm = (Warecheckm) intent.getSerializableExtra("warecheckm");
				// The position comes from the extra the edit screen was opened with, defaulting to
				// 0.
				int position = intent.getIntExtra("position", 0);
				showNumber = adapter.upData(position, warecheckm);
				finalBookamt += adapter.getTotalBookamt() - bookamt0;
				finalCheckamt += adapter.getTotalCheckamt() - checkamt0;
				finalAmountyk += adapter.getTotalAmount() - amountyk0;
				finalMoney += adapter.getTotalMoney() - money0;
				showNumber();
			} else if (action.equals("action.warecheckmdelete")) {
				final int position = intent.getIntExtra("position", 0);
				showNumber = adapter.deleteData(position);
				finaltotal = finaltotal - 1;
				finalBookamt += adapter.getTotalBookamt() - bookamt0;
				finalCheckamt += adapter.getTotalCheckamt() - checkamt0;
				finalAmountyk += adapter.getTotalAmount() - amountyk0;
				finalMoney += adapter.getTotalMoney() - money0;
				showNumber();
			}
		}
	}

	/**
	 * 提交单据
	 */
	private void commit() {
		// Callers reach this only after the submit checks, so note is non-null here. Every value
		// is read on the UI thread before the worker starts.
		final String noteid = note[0];
		final String noteno = note[1];
		final String notedate = note[2];
		final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		// The remark is trimmed and stripped of spaces but, unlike the hand number, not
		// upper-cased.
		final String remark = et_remark.getText().toString().trim().replace(" ", "");
		final String totalamt = tv_showAmountyk.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		final String house = tv_shop.getText().toString();
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("operant", epname);
					// statetag "1" marks the note as submitted. The broadcast on success carries
					// the same value.
					jsonObject.put("statetag", "1");
					jsonObject.put("handno", handno);
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);
					jsonObject.put("remark", remark);
					// custid is included only when set, and the submit checks already demand a
					// customer.
					if(!TextUtils.isEmpty(custid)){
						jsonObject.put("custid",custid);
					}
					String response = HttpUtils.doPost("updatecustcheckhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CustCheckhAddActivity.this, "", "", syserror);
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
									Toast.makeText(CustCheckhAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									// 发送广播
									Intent it = new Intent();
									Warecheckh warecheckh = new Warecheckh(noteid, noteno, noteno, notedate, custid,
											epname, "1", handno, totalamt, totalcurr, house);
									it.putExtra("warecheckh", warecheckh);
									it.setAction("action.warecheckhadd.commit");
									sendBroadcast(it);
									// On success a commit broadcast carries the final header, and
									// the screen closes.
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustCheckhAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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

	/*
	 * 提交或者删除时显示Dialog
	 */
	public void showDialog(final int flag, String msg) {
		// flag 1 submits and any other value deletes. The parameter hides the class constant of
		// the same name inside this method.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (flag == 1) {
					commit();
				} else {
					delete();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 删除客户盘点单
	 */
	private void delete() {
		// Posts the header id and number to delcustcheckhbyid. On success the screen closes with
		// no broadcast.
		if (note == null) {
			Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			return;
		}
		final String noteid = note[0];
		final String noteno = note[1];
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					String response = HttpUtils.doPost("delcustcheckhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CustCheckhAddActivity.this, "", "", syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(CustCheckhAddActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustCheckhAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * 显示progressbar
	 */
	private void showProgressBar() {
		// Called from worker threads, so it posts to the UI thread. It reuses the shared dialog
		// and creates a new one only after a task has nulled it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(CustCheckhAddActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/**
	 * 显示比率
	 */
	public void showNumber() {
		// Refreshes every summary view from the running totals and counters. The three quantities
		// are formatted with pattern "#0" and the money total by ArithUtils.convert.
		String mFinalBookamt = String.valueOf(finalBookamt);
		String mFinalCheckamt = String.valueOf(finalCheckamt);
		String mFinalAmountyk = String.valueOf(finalAmountyk);

		mFinalBookamt = ArithUtils.format3("#0", mFinalBookamt);
		mFinalCheckamt = ArithUtils.format3("#0", mFinalCheckamt);
		mFinalAmountyk = ArithUtils.format3("#0", mFinalAmountyk);

		tv_showBookamt.setText(mFinalBookamt);
		tv_showCheckamt.setText(mFinalCheckamt);
		tv_showAmountyk.setText(mFinalAmountyk);
		tv_showRecord.setText(""+showNumber);
		tv_totalRecord.setText(""+finaltotal);
		tv_showTotalMoney.setText(ArithUtils.convert(finalMoney));
	}


	/**
	 * Fetches one page of detail rows, merges it with the rows already held and hands the full
	 * result to the adapter. It reads and advances page and overwrites the running totals.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Warecheckm>> {
		private String noteNumber;
		private ArrayList<Warecheckm> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is taken on the UI thread before the background work, so the new page is
			// appended to the rows held at the start of the task.
			rows = new ArrayList<Warecheckm>(list);
		}

		@Override
		protected void onPostExecute(ArrayList<Warecheckm> result) {
			super.onPostExecute(result);
			// The progress dialog is closed and nulled here, so the next showProgressBar call
			// builds a fresh one.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			if (result != null) {
				// Removes later rows whose id repeats an earlier one, keeping the first. Example:
				// ids a,b,a,c,b become a,b,c,b when i is 0, then a,b,c when i is 1.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				// result is the whole accumulated list, not just the latest page. The
				// adapter is therefore handed the full list each time instead of having the page
				// appended.
				list = result;
				// The shown count is taken after duplicates are removed.
				showNumber = list.size();
				if (adapter == null) {
					adapter = new WarecheckmAdapter(CustCheckhAddActivity.this, result, lv_warecheckhadd, PROGID);
					lv_warecheckhadd.setAdapter(adapter);
					isLoading = false;
				} else {
					adapter.onDataChange(result);// 重新给Adapter中list赋值。
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				showNumber();
			} else {
				// A null result means a server or network error. list and the adapter are left as
				// they were.
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
		}

		/**
		 * Builds a page request for the note's rows. On success the server's totals replace all
		 * five running totals before any rows are parsed.
		 */
		@Override
		protected ArrayList<Warecheckm> doInBackground(String... params) {
			showProgressBar();
			noteNumber = tv_noteNumber.getText().toString();
			String fieldlist = "a.id,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sizenum", 0);
				jsonObject.put("sort", "id");
				jsonObject.put("order", order);
				jsonObject.put("fieldlist", fieldlist);
				// The sortid key is sent only while the grouping checkbox is checked.
				if (isSort) {
					jsonObject.put("sortid", 1);
				}
				String response = HttpUtils.doPost("custcheckmcolorsumlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustCheckhAddActivity.this, "", "", syserror);
						}
					});
					// Returning null keeps the rows already shown.
					return null;
				} else {
					finaltotal = json.getInt("total");
					finalAmountyk = json.getDouble("totalamt");
					finalMoney = json.getDouble("totalcurr");
					// The money total is passed through ArithUtils.format before it is stored.
					finalMoney = ArithUtils.format(finalMoney);
					finalBookamt = json.getDouble("totalbookamt");
					finalCheckamt = json.getDouble("totalcheckamt");
					JSONArray jsonArray = json.getJSONArray("rows");
					// page only advances when the server reports at least one row. When the total
					// is zero, the rows held are returned so onPostExecute shows the zero totals.
					if (finaltotal >= 1) {
						page += 1;
						for (int index = 0; index < jsonArray.length(); index++) {
							JSONObject obj = jsonArray.getJSONObject(index);
							// Keys in each row are upper-case. Account id and the size fields are
							// left empty, because only the listed fields are read.
							String id = obj.getString("ID");
							String noteno = noteNumber;
							String accid = "";
							String wareid = obj.getString("WAREID");
							String warename = obj.getString("WARENAME");
							String colorid = obj.getString("COLORID");
							String sizeid = "";
							String amount = obj.getString("AMOUNT");
							String wareno = obj.getString("WARENO");
							String wareunit = obj.getString("UNITS");
							String price = obj.getString("PRICE");
							String colorname = obj.getString("COLORNAME");
							String curr = obj.getString("CURR");
							String sizename = "";
							String bookamt = obj.getString("BOOKAMT");
							String checkamt = obj.getString("CHECKAMT");
							String imagename0 = obj.getString("IMAGENAME0");
							Warecheckm warecheckm = new Warecheckm(id, noteno, accid, wareid, colorid, sizeid, amount,
									wareunit, price, curr, warename, colorname, sizename, wareno, bookamt, checkamt);
							warecheckm.setImagename(imagename0);
							// Rows pile up in a copy of list across calls. Any reload from the
							// first page must set page to 1 and clear list before executing,
							// as every caller here does.
							rows.add(warecheckm);
						}
					}
					return rows;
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
	 * 获取盘点单单据号
	 */
	class MyNoteNumberTask extends AsyncTask<String, Void, String[]> {
		/**
		 * Creates the note header on the server and stores {id, number, date} in note. On success
		 * it shows the number and date; on failure note stays null.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// When there is no server error text, the screen closes because nothing can be done
			// without a note. When there is, it stays so the error prompt can be read.
			if (result == null) {
				note = result;
				if (TextUtils.isEmpty(syserror)) {
					finish();
				}
			} else {
				note = result;
				tv_noteNumber.setText(result[1]);
				tv_noteDate.setText(result[2]);
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			/*
			 * 单据头表id , 单据号 , 日期
			 */
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// custid is normally still unset here, since the task starts in onCreate before
				// any customer is picked.
				jsonObject.put("custid", custid);
				jsonObject.put("lastop", epname);
				String response = HttpUtils.doPost("addcustcheckh", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustCheckhAddActivity.this, "", "", syserror);
						}
					});
					return null;
				} else {
					int result = json.getInt("result");
					// Any result other than 1 gives a toast and a null return. Only a syserror
					// response sets the syserror field.
					if (result == 1) {
						String[] ss = new String[3];
						String noteID = json.getString("ID");
						String noteNumber = json.getString("NOTENO");
						String noteDate = json.getString("NOTEDATE");
						ss[0] = noteID;
						ss[1] = noteNumber;
						ss[2] = noteDate;
						return ss;
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CustCheckhAddActivity.this, "获取单据号失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT)
										.show();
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
	 * 保存客户和其他信息
	 */
	private void rightNowSave(final int flag) {
		// Nothing is saved until note holds the id and number from MyNoteNumberTask. flag 2 saves
		// the customer, and flag 3 saves the hand number and remark.
		if (note == null) {
			return;
		}
		final String noteid = note[0];
		final String noteno = note[1];
		if (flag == 3) {
			// The hand number is upper-cased, and both fields are trimmed with all spaces removed.
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");
			// Nothing is sent when both fields are empty with nothing saved before. Clearing both
			// saved fields is sent.
			if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {
				return;
			}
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
			// Example: saved "A1" and "" with current "A1" and "X" gives isSameHandno true and
			// isSameRemark false, so only the remark is sent.
			if (lastHandno.equals(handno) && lastRemark.equals(remark)) {
				return;
			}
			isSameHandno = lastHandno.equals(handno);
			isSameRemark = lastRemark.equals(remark);
		}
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
					// flag 2 sends only custid. Flag 3 sends only the fields that changed.
					if (flag == 2) {
						jsonObject.put("custid", custid);
					} else if (flag == 3) {
						if (!isSameHandno) {
							jsonObject.put("handno", handno);
						}
						if (!isSameRemark) {
							jsonObject.put("remark", remark);
						}
					}
					String response = HttpUtils.doPost("updatecustcheckhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CustCheckhAddActivity.this, "", "", syserror);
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
							// The saved values move forward only on success. After a failure the
							// next trigger sends the change again.
							if (flag == 3) {
								lastHandno = handno;
								lastRemark = remark;
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustCheckhAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * 数量改变了
	 */
	@Override
	public void showNumberChanged(int position) {
		// Lowers the page, shown count and total by one, with page kept from dropping below 0. The
		// row's values at this position are subtracted from the running totals for display only;
		// the double fields themselves stay unchanged.
		super.showNumberChanged(position);
		if (page == 0) {
			page = 0;
		} else {
			page -= 1;
		}
		showNumber -= 1;
		finaltotal -= 1;
		Warecheckm warecheckm = listWarecheckm.get(position);
		// ArithUtils.sub2 takes the subtraction on string operands. The quantity results are then
		// passed through subZeroAndDot4 before display, while the money result is shown as
		// returned.
		String finalBookamt1 = ArithUtils.sub2(String.valueOf(finalBookamt), warecheckm.getBookamt());
		String finalCheckamt1 = ArithUtils.sub2(String.valueOf(finalCheckamt), warecheckm.getCheckamt());
		String finalAmountyk1 = ArithUtils.sub2(String.valueOf(finalAmountyk), warecheckm.getAmount());
		String finalcurr1 = ArithUtils.sub2(String.valueOf(finalMoney), warecheckm.getCurr());
		tv_showBookamt.setText(ArithUtils.subZeroAndDot4(finalBookamt1));
		tv_showCheckamt.setText(ArithUtils.subZeroAndDot4(finalCheckamt1));
		tv_showAmountyk.setText(ArithUtils.subZeroAndDot4(finalAmountyk1));
		tv_showTotalMoney.setText(finalcurr1);
		tv_showRecord.setText(""+showNumber);
		tv_totalRecord.setText(""+finaltotal);
	}
}
