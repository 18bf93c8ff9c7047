/*
 * Shows one wholesale out note, editable or read-only, and sends each header edit to the server as
 * soon as it is made. onCreate starts GetNoteInfoTask for the header, MyTask for the first page of
 * lines and GetPrintParamsTask for printer settings; further pages load as the list is scrolled.
 * Header edits go through rightNowSave, which then runs BalcurrTask and, after a customer change,
 * a discount reprice and reload. Line editors report back by broadcast, other screens by result
 * code, and the options popup runs commit, return, delete, revoke, clear, ship, share and print
 * requests, all off the UI thread.
 */
package com.calsatro.skydstore.activity.Sell.bulkSell;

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
import com.umeng.socialize.UMShareAPI;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.DepartMentHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MinScanBluetoothActivity;
import com.calsatro.skydstore.activity.NoteCharge2Activity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.activity.SettingPrinterActivity;
import com.calsatro.skydstore.activity.WareinScanbarcodeActivity;
import com.calsatro.skydstore.activity.WaremQuickAdd2Activity;
import com.calsatro.skydstore.activity.WaremQuickAddActivity;
import com.calsatro.skydstore.activity.WaresaleManActivity;
import com.calsatro.skydstore.adapter.CustorderhAdapter;
import com.calsatro.skydstore.adapter.Wareoutm2Adapter;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.domain.WaresaleMan;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.BaseTools;
import com.calsatro.skydstore.utils.BgPrintUtil;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.KeyboardTools;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShareUtils;
import com.calsatro.skydstore.utils.ShowDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 批发单修改
 */
public class WareouthModiActivity extends BaseActivity implements TextView.OnEditorActionListener, KeyboardTools.OnSoftKeyboardShowListener{

	private ImageButton imgBtn_back, imgBtn_options;
	private CheckBox cb_more, cb_sort, cb_sort2;
	private Button imgBtn_scanbarcode, imgBtn_quickaddware, imgBtn_addshangping, btn_shoukuan_detail;
	private ImageView  iv_shop, iv_customer, iv_saleman, iv_department, iv_charge;
	private RelativeLayout re_saleman, re_department, re_sendCancel, re_quit, re_settingprint, re_revoke, re_zairu,re_jiezhang, re_shanchu, re_dayin,
			 re_commit, re_clearnote,re_send;
	private  RelativeLayout re_shop,re_detail, re_remark, re_charge, re_customer,re_bgPrinter,re_balcurr, re_update_discount, re_wareouth_share, root_layout;
	private TextView tv_title, tv_showSKC, tv_shop,tv_showSumAmount, tv_noteno0,
			tv_showTotalMoney,tv_showRecord, tv_totalRecord, tv_balcurr, tv_charge;
	private EditText et_zibianhao, et_remark;
	private TextView tv_noteNumber, tv_custname,  tv_noteDate, tv_saleman, tv_department;
	private LinearLayout ll_detail, ll_hide, llyt_more;
	private SwipeListView lv_wareouthmodi;
	private LayoutInflater inflater;
	private View footer;
	private Wareoutm2Adapter adapter;
	/**
	 * Stays null until the first time either edit field gets focus; once set, onFocusChange
	 * installs no further keyboard monitor, so hasShow is reported by a single listener.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

	/**
	 * statetag comes from the intent's Wareouth and is then changed locally ("1" after payment,
	 * "3" after commit). "1" and "3" put the screen into browse mode, and "0" is the only value
	 * for which onBackPressed sends its summary broadcast.
	 */
	private String statetag,  handNo, custName, houseName, noteNumber, noteId;
	private String noteDate;
	/**
	 * Built once in initView as {noteId, noteNumber, noteDate} from the intent. Later writes to
	 * noteId or noteNumber by GetNoteInfoTask do not reach this array, and every request that
	 * reads note[0] or note[1] uses these first values.
	 */
	private String[] note;
	/**
	 * lastHandno and lastRemark hold the values last known to be on the server. GetNoteInfoTask
	 * seeds them, rightNowSave(3) compares against them to skip unchanged saves, and the quick-add
	 * path resets them so the next save goes through.
	 */
	private String handno, remark, lastHandno, lastRemark, dptid, twobarimage;
	/**
	 * position is the note's index in the calling screen's list and goes back unchanged in every
	 * broadcast. cleartag starts at 1 and is replaced by the server's CLEARTAG; the popup shows
	 * the clear entry only for 0 and hides the send and revoke entries for 2.
	 */
	private int position, cleartag = 1;
	/**
	 * finalMoney, finalSum and finaltotal are overwritten from each MyTask response, so they
	 * describe the whole note rather than the loaded rows. The broadcast receiver and
	 * showNumberChanged recompute the sum and money from the adapter after a local change.
	 */
	private double finalMoney = 0;
	private int finalSum = 0;
	private int finalSKC;
	private int finaltotal = 0;
	/**
	 * Number of rows currently in the list. onLoad compares it with finaltotal to decide whether
	 * another page remains.
	 */
	private int showNumber;
	/**
	 * lastVisibleItem and totalItemCount are refreshed by onScroll and compared in
	 * onScrollStateChanged to detect that the footer has come into view.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * qxparam_revoke, qxparam_clearnote and qxparam_syt are single digits read from fixed
	 * character positions in initView and tested against 1 in initPopupWindow. fhtag comes from
	 * the intent, then from the server, and is flipped by the send entries.
	 */
	private int qxparam_revoke, qxparam_clearnote, qxparam_syt, fhtag;
	private int change_tag;
	/**
	 * isLoading stops the scroll handler from starting a second MyTask while one is running.
	 * isSameHandno and isSameRemark tell the save thread which of the two fields to leave out of
	 * the request.
	 */
	private boolean isLoading, isSameHandno, isSameRemark, isPay, isCommint;
	private String accname, epno, levelid, epname, epid, accid, key;
	/**
	 * One loading dialog shared by every request. showProgressBar creates it when it is null, and
	 * several onPostExecute methods cancel it and set it to null, so the next request builds a new
	 * one.
	 */
	private Dialog dialog;
	private MybroadcastReceiver receiver;
	/**
	 * wareouths is the summary passed in by the intent and is re-broadcast by send(). wareouth is
	 * built by GetNoteInfoTask and stays null until that request succeeds; the print and send
	 * entries refuse to run without it.
	 */
	private Wareouth wareouth, wareouths;
	private ArrayList<Wareoutm> list = new ArrayList<>();
	/**
	 * Fixed values passed to child screens as extras. quick_flag also selects the adapter mode,
	 * and scanBarcode_flag goes only to the barcode screen.
	 */
	private static final String flag = "2";
	/**
	 * Pricing defaults for line editors. GetNoteInfoTask and the customer picker replace them with
	 * the customer's values, and after a customer change BalcurrTask passes prov_discount to
	 * changeDiscount.
	 */
	public String prov_pricetype = "0";
	public String prov_discount = "1";
	private static final String quick_flag = "6";
	private static final String scanBarcode_flag = "401";
	private static final int RESULTCODE_DEPARTMENT = 7;
	/**
	 * Sent as progid to the printer, salesman and print endpoints. Its string form names the
	 * SharedPreferences file in which GetPrintParamsTask stores PrintClass.
	 */
	private static final int progid = 1302;
	/**
	 * ipstr, port and prtid come from GetPrintParamsTask or from result 38 of the printer settings
	 * screen. The background print entry prints directly only when ipstr is non-empty.
	 */
	private String ipstr;
	private int port;
	/**
	 * sp exists only after GetPrintParamsTask has stored a print class. Until then getPrintWay
	 * keeps printWay at its previous value, which starts at 0. spFilter keeps the stock checkbox
	 * choice of the order dialog.
	 */
	private SharedPreferences sp, spFilter;
	private int printWay;
	private String prtid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first: it builds note, reads the intent's Wareouth and creates the
		// adapter that setListener and the tasks use. execute() runs AsyncTasks one after another
		// on API 11 and later, so GetNoteInfoTask sets houseid before GetPrintParamsTask posts it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareouth_add);
		initView();
		setListener();
		registerBroadcast();
		new GetNoteInfoTask().execute();
		new MyTask().execute();
		new GetPrintParamsTask().execute();
	}
	/**
	 * Listens for line add, edit and delete events from the line screens. The receiver is
	 * registered in onCreate and unregistered in onDestroy, so the two calls stay paired over the
	 * activity's life.
	 */
	private void registerBroadcast() {
		IntentFilter filter=new IntentFilter();
		filter.addAction("action.wareoutmadd");
		filter.addAction("action.wareoutmmodi");
		filter.addAction("action.wareoutmdelete");
		receiver=new MybroadcastReceiver();
		registerReceiver(receiver, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	private void initView() {
		// Session values are copied from static fields of MainActivity, so these must already be
		// filled when this screen opens. The intent must carry a Wareouth under "wareouth"; its
		// statetag is dereferenced at once.
		accname = MainActivity.accname;
		epno = MainActivity.epno;
		epid = MainActivity.epid;
		levelid = MainActivity.levelid;
		String qxpublic = MainActivity.qxpublic;
		Intent it = getIntent();
		fromCash = it.getIntExtra("fromCash", 0);
		accid = it.getStringExtra("accid");
		epname = it.getStringExtra("epname");
		position = it.getIntExtra("position", 0);
		wareouths = (Wareouth) it.getSerializableExtra("wareouth");
		statetag = wareouths.getStatetag();
		noteNumber = wareouths.getNoteno();
		noteId = wareouths.getNoteid();
		noteDate = wareouths.getNotedate();
		fhtag = wareouths.getFhtag();
		note = new String[]{noteId, noteNumber, noteDate};
		handNo = wareouths.getHandno();
		root_layout = (RelativeLayout)findViewById(R.id.root_layout);
		tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		tv_title.setText("修改批发单");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
		imgBtn_addshangping = (Button) findViewById(R.id.img_wareouth_add_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareouth_add_barcode);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_wareouth_add_quickadd);
		btn_shoukuan_detail = (Button)findViewById(R.id.btn_wareouthadd_shoukuan_detail);
		iv_shop = (ImageView) findViewById(R.id.iv_wareout_shop);
		iv_customer = (ImageView) findViewById(R.id.iv_wareout_cust);
		re_shop = (RelativeLayout) findViewById(R.id.re_wareouth_add_house);
		re_customer = (RelativeLayout) findViewById(R.id.re_wareouth_add_customer);
		re_detail = (RelativeLayout) findViewById(R.id.re_wareouth_add_detail);
		llyt_more = (LinearLayout)findViewById(R.id.id_stickynavlayout_topview2);
		cb_more = (CheckBox) findViewById(R.id.cb_more);
		ll_hide = (LinearLayout) findViewById(R.id.linear_wareouth_add);
		cb_sort = (CheckBox)findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox)findViewById(R.id.cb_sort2);

		ll_detail = (LinearLayout) findViewById(R.id.linear_wareouth_add_detail);
		re_saleman = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_saleman);
		iv_saleman = (ImageView) findViewById(R.id.iv_shopsaleh_add_saleman);
		tv_saleman = (TextView) findViewById(R.id.tv_shopsaleh_add_saleman);
		re_remark = (RelativeLayout) findViewById(R.id.relat_wareouth_add_remark);
		re_charge = (RelativeLayout) findViewById(R.id.re_wareouth_add_charge);
		tv_charge = (TextView) findViewById(R.id.tv_wareouth_add_charge);
		iv_charge = (ImageView) findViewById(R.id.iv_wareouth_add_charge);
		re_balcurr = (RelativeLayout)findViewById(R.id.re_wareouth_add_balcurr);
		tv_balcurr = (TextView)findViewById(R.id.tv_wareouth_add_balcurr);
		re_charge.setVisibility(View.VISIBLE);
		re_remark.setVisibility(View.VISIBLE);
		re_saleman.setVisibility(View.VISIBLE);
		re_department = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_department);
		iv_department = (ImageView) findViewById(R.id.iv_shopsaleh_add_department);
		tv_department = (TextView) findViewById(R.id.tv_shopsaleh_add_department);
		re_department.setVisibility(View.VISIBLE);
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
		tv_noteNumber = (TextView) findViewById(R.id.tv_wareouth_add_danjuhao);
		tv_noteDate = (TextView) findViewById(R.id.tv_wareouth_add_date);
		tv_shop = (TextView) findViewById(R.id.tv_wareouth_add_shopName);
		tv_custname = (TextView) findViewById(R.id.tv_wareouth_add_custName);
		et_zibianhao = (EditText) findViewById(R.id.et_wareouth_add_zibianhao);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount = (TextView) findViewById(R.id.tv_wareouth_showSumAmount);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_wareouth_showTotalMoney);
		tv_showSKC = (TextView)findViewById(R.id.tv_wareouth_show_skc);
		tv_noteno0 = (TextView)findViewById(R.id.tv_wareouth_add_orderno);
		lv_wareouthmodi = (SwipeListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
		inflater = LayoutInflater.from(this);
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_wareouthmodi.addFooterView(footer);
		// The adapter wraps the same list object that MyTask later replaces. Reloads therefore
		// clear list before starting so that the copy MyTask makes begins empty.
		adapter = new Wareoutm2Adapter(this, list, lv_wareouthmodi, quick_flag);
		lv_wareouthmodi.setAdapter(adapter);

		// Browse mode for states "1" and "3": header pickers, text fields and add buttons are
		// disabled or hidden and swiping is off. The payment detail button stays visible for "1"
		// and is hidden for "3".
		if ((statetag.equals("1") || statetag.equals("3"))) {
			lv_wareouthmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
			adapter.setStatetag(statetag);
			tv_title.setText("浏览批发单");
			re_customer.setEnabled(false);
			re_shop.setEnabled(false);
			re_department.setEnabled(false);
			iv_department.setVisibility(View.GONE);
			et_zibianhao.setEnabled(false);
			et_remark.setEnabled(false);
			imgBtn_addshangping.setEnabled(false);
			iv_shop.setVisibility(View.GONE);
			iv_customer.setVisibility(View.GONE);
			imgBtn_addshangping.setVisibility(View.INVISIBLE);
			imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
			imgBtn_quickaddware.setVisibility(View.INVISIBLE);
			btn_shoukuan_detail.setVisibility(View.VISIBLE);
			re_saleman.setEnabled(false);
			iv_saleman.setVisibility(View.GONE);
			if (statetag.equals("3")) {
				btn_shoukuan_detail.setVisibility(View.GONE);
			}
		} else {
			// In state "0" a user whose epname differs from the note's operant also gets browse
			// mode. In addition the charge row is locked and the options button is hidden, so none
			// of the popup actions can be reached. A null epname extra would throw here.
			if (!epname.equals(wareouths.getOperant())) {//非制单人
				lv_wareouthmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
				adapter.setStatetag(statetag);
				tv_title.setText("浏览批发单");
				re_customer.setEnabled(false);
				re_shop.setEnabled(false);
				re_department.setEnabled(false);
				iv_charge.setVisibility(View.GONE);
				re_charge.setEnabled(false);
				iv_department.setVisibility(View.GONE);
				et_zibianhao.setEnabled(false);
				et_remark.setEnabled(false);
				imgBtn_addshangping.setEnabled(false);
				iv_shop.setVisibility(View.GONE);
				iv_customer.setVisibility(View.GONE);
				imgBtn_addshangping.setVisibility(View.INVISIBLE);
				imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
				btn_shoukuan_detail.setVisibility(View.GONE);
				imgBtn_quickaddware.setVisibility(View.INVISIBLE);
				re_saleman.setEnabled(false);
				iv_saleman.setVisibility(View.GONE);
				imgBtn_options.setVisibility(View.GONE);
			}
		}
		tv_noteNumber.setText(noteNumber);
		tv_noteDate.setText(noteDate);
		et_zibianhao.setText(handNo);
		// houseName and custName are not assigned before this point, so the shop and customer
		// views are filled only when GetNoteInfoTask finishes.
		tv_shop.setText(houseName);
		tv_custname.setText(custName);
		
		spFilter = getSharedPreferences("wareouthFilter",Context.MODE_PRIVATE);
		// rolepublic must have at least eight characters with digits at positions 6 and 7, or
		// parsing throws. qxparam_syt is read only when qxpublic is set; otherwise it stays 0,
		// which shows the checkout entry instead of commit.
		qxparam_revoke = Integer.parseInt(String.valueOf(MainActivity.rolepublic.charAt(6)));
		qxparam_clearnote = Integer.parseInt(String.valueOf(MainActivity.rolepublic.charAt(7)));
//		加载权限
		if (qxpublic != null){
			qxparam_syt = Integer.parseInt(String.valueOf(qxpublic.charAt(18)));
		}
	}
	private void setListener() {
		// The activity itself is passed as the listener for clicks, list item clicks, scrolling,
		// editor actions and focus changes; its overrides below handle each of them.
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		re_department.setOnClickListener(this);
		re_customer.setOnClickListener(this);
		lv_wareouthmodi.setOnItemClickListener(this);
		lv_wareouthmodi.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		et_remark.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		btn_shoukuan_detail.setOnClickListener(this);
		re_saleman.setOnClickListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		re_charge.setOnClickListener(this);
		cb_more.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					llyt_more.setVisibility(View.VISIBLE);
				}else {
					llyt_more.setVisibility(View.GONE);
				}
			}
		});

		// Switching the sort sets isSort, which makes MyTask send sortid=1. Because MyTask appends
		// each page to a copy of list, the list, the adapter and page must all be reset before the
		// reload, or old rows would be kept.
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					isSort = true;
				}else {
					isSort = false;
				}
				page = 1;
				if (adapter != null){
					adapter.clear();
					list.clear();
					listWareoutm.clear();
				}
				new MyTask().execute();
			}
		});
		// Switches the request order between "asc" and "desc" and reloads from page 1. Here only
		// list and listWareoutm are cleared and the adapter is told to redraw, instead of calling
		// adapter.clear().
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					order = "asc";
				}else {
					order = "desc";
				}
				page = 1;
				if (adapter != null){
					list.clear();
					listWareoutm.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}
		});
		lv_wareouthmodi.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				//close opened items
				lv_wareouthmodi.closeOpenedItems();
				Intent intent = new Intent(WareouthModiActivity.this, WareoutmModi2Activity.class);
				intent.putExtra("accid", accid);
				intent.putExtra("note", note);
				intent.putExtra("position", position);
				intent.putExtra("prov_pricetype", prov_pricetype);
				intent.putExtra("prov_discount", prov_discount);
				Wareoutm wareoutm = (Wareoutm) lv_wareouthmodi.getItemAtPosition(position);
				String wareoutmid = wareoutm.getId();
				intent.putExtra("statetag", statetag);
				intent.putExtra("flag", flag);
				intent.putExtra("wareoutm", wareoutm);
				intent.putExtra("wareoutmid", wareoutmid);
				intent.putExtra("custid", custid);
				intent.putExtra("houseid", houseid);
				intent.putExtra("quick_flag", quick_flag);
				intent.putExtra("wareid", wareoutm.getWareid());
				intent.putExtra("saleid", wareoutm.getSaleid());
				intent.putExtra("operant", operant);
				startActivityForResult(intent, 0);
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				// The row opens until only the back button width remains hidden. For example, with
				// a 1080 px window and a 200 px button the offset is 880 px, so exactly 200 px of
				// the back view shows.
				lv_wareouthmodi.setOffsetLeft(BaseTools.getWindowsWidth(WareouthModiActivity.this) - getResources().getDimension(R.dimen.item_btn_width));
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == et_remark.getId()) {
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
			}
		}else if (v.getId() == et_zibianhao.getId()){
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
			}
		}
	}
	@Override
	public void hasShow(boolean isShow) {
		if (isShow) {
			Log.v("hasShow", "软键盘弹出");
		} else {
			// Closing the keyboard counts as finishing the edit. rightNowSave(3) returns early
			// when neither field changed, so repeated hides cost no request.
			rightNowSave(3);
		}
	}
	@Override
	public void onClick(View v) {
		// Every child screen is started with request code 0, so results are told apart only by the
		// result code in onActivityResult. Entries inside the popup dismiss it before acting.
		switch (v.getId()) {
		
		case R.id.btn_wareouthadd_shoukuan_detail:
			String noteno4 = tv_noteNumber.getText().toString();
			String totalcurr2 = tv_showTotalMoney.getText().toString();
			Intent it0 = new Intent(this, WareouthPayDetailActivity.class);
			it0.putExtra("noteno", noteno4);
			it0.putExtra("totalcurr", totalcurr2);
			it0.putExtra("houseid", houseid);
			startActivity(it0);
			break;
		case R.id.re_shopsaleh_add_department:
		    Intent it7 = new Intent(this, DepartMentHelpActivity.class);
			startActivityForResult(it7, 0);
			break;
		case R.id.re_shopsaleh_add_saleman:
			// The salesman picker needs a real shop: an empty houseid or "0" is refused with a
			// toast.
			if (!TextUtils.isEmpty(houseid) && !"0".equals(houseid)) {
				Intent intent = new Intent(this, WaresaleManActivity.class);
				String noteno2 = tv_noteNumber.getText().toString();
				intent.putExtra("accid", accid);
				intent.putExtra("noteno", noteno2);
				intent.putExtra("houseid", houseid);
				intent.putExtra("progid", WareouthModiActivity.progid);
				startActivityForResult(intent, 0);
			}else {
				Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			}
			break;
		
		case R.id.re_wareouth_add_house:
			Intent it2 = new Intent(this, HouseHelpActivity.class);
			it2.putExtra("qxfs", 3);
			it2.putExtra("accid", accid);
			startActivityForResult(it2, 0);
			break;
		case R.id.re_wareouth_add_customer:
			Intent it3 = new Intent(this, CustomerHelpActivity.class);
			it3.putExtra("accid", accid);
			it3.putExtra("isVisible", true);
			startActivityForResult(it3, 0);
			break;
		case R.id.re_wareouth_add_charge:
			// The charge screen is keyed by the displayed note number. Result 14 returns the new
			// charge amount, which is shown and copied into wareouth.
			String noteno5 = tv_noteNumber.getText().toString().trim();
			if (TextUtils.isEmpty(noteno5)){
				Toast.makeText(this, "单据号为空不能选销售费用！", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent it15 = new Intent(this, NoteCharge2Activity.class);
			it15.putExtra("noteno",noteno5);
			it15.putExtra("statetag",statetag);
			it15.putExtra("flag",flag);
			startActivityForResult(it15,0);
			break;

		case R.id.img_wareouth_add_add:
			// Adding lines needs all three note values and a customer name, custid and houseid.
			// The current row count and totals go along so the quick-add screen starts from the
			// note's present state.
			if (TextUtils.isEmpty(note[0]) || TextUtils.isEmpty(note[1]) || TextUtils.isEmpty(note[2])) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				return;
			}
			 custname = tv_custname.getText().toString();
			if (TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid) || TextUtils.isEmpty(houseid)) {
				Toast.makeText(this, "请先选择客户,店铺", Toast.LENGTH_SHORT).show();
				return;
			}
            int size = adapter.getCount();
			String totalamt3 = tv_showSumAmount.getText().toString();
			String totalcurr3 = tv_showTotalMoney.getText().toString();
			// The hand number and remark are uppercased and all spaces are removed before they are
			// passed on. For example, " ab 12 " becomes "AB12".
			String handno3 = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			String remark3 = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");

			Intent it1 = new Intent(this, WaremQuickAdd2Activity.class);
			it1.putExtra("quick_flag", quick_flag);
			it1.putExtra("note", note);
			it1.putExtra("prov_pricetype",prov_pricetype);
			it1.putExtra("prov_discount",prov_discount);
			it1.putExtra("custid", custid);
			it1.putExtra("houseid", houseid);
			it1.putExtra("totalcurr", totalcurr3);
			it1.putExtra("totalamt", totalamt3);
			it1.putExtra("custname",custname);
			it1.putExtra("flag", flag);
			it1.putExtra("handno", handno3);
			it1.putExtra("remark", remark3);
			it1.putExtra("size",size);
			it1.putExtra("finalsum",finalSum);
			it1.putExtra("finalmoney",finalMoney);
			startActivityForResult(it1, 0);
			break;
		case R.id.img_wareouth_add_barcode:
             custname = tv_custname.getText().toString();
			String noteno =  tv_noteNumber.getText().toString();
			 if (TextUtils.isEmpty(noteno)){
				 Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
				 break;
			 }
			// custid starts as "" and is not null in practice, so the customer name check decides
			// here. An empty note number stops the action just as the return below does.
			if (TextUtils.isEmpty(custname) || custid == null) {
				Toast.makeText(this, "请先选择客户",Toast.LENGTH_SHORT ).show();
				return;
			}
			Intent it4 = new Intent(this, WareinScanbarcodeActivity.class);
			it4.putExtra("note", noteno);
			it4.putExtra("prov_pricetype",prov_pricetype);
			it4.putExtra("prov_discount",prov_discount);
			it4.putExtra("scanBarcode_flag", scanBarcode_flag);
			it4.putExtra("custid", custid);
			it4.putExtra("houseid", houseid);
			startActivityForResult(it4, 0);
			break;
		case R.id.img_wareouth_add_quickadd:

			if (TextUtils.isEmpty(houseid)) {
				Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
				return;
			}
			// custid.equals("0") is the check that a customer has been set. custid starts as ""
			// and never becomes null in the shown code, so the call cannot throw.
			if (TextUtils.isEmpty(tv_custname.getText().toString()) || custid.equals("0")) {
				Toast.makeText(this, "请先选择客户信息", Toast.LENGTH_SHORT).show();
				return;
			}
			String handno1 = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
            String remark1 = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");

			// A hand number or remark equal to the last saved value is sent to the quick-add
			// screen as empty. The matching last value is also reset to "", so the next
			// rightNowSave(3) sees the field text as changed and saves it again.
			if (!TextUtils.isEmpty(handno1) && handno1.equals(lastHandno)) {
				handno1 = "";
				lastHandno = "";
			}
			if (!TextUtils.isEmpty(remark1) && remark1.equals(lastRemark)) {
				remark1 = "";
				lastRemark = "";
			}

			Intent intt = new Intent(this, WaremQuickAddActivity.class);
			intt.putExtra("prov_pricetype",prov_pricetype);
			intt.putExtra("prov_discount",prov_discount);
			intt.putExtra("quick_flag", quick_flag);
			intt.putExtra("note", note);
			intt.putExtra("houseid", houseid);
			intt.putExtra("custid", custid);
			intt.putExtra("handno", handno1);
			intt.putExtra("remark", remark1);
			intt.putExtra("flag", "3");
			startActivityForResult(intt, 0);

			break;
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		case R.id.img_common_options_option:
			// The first tap builds the popup. Later taps refresh the print entry from the stored
			// print class and close the popup if it is open before showing it again below the
			// button.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		// 载入订单
		case R.id.re_wareouth_commons_zairu:
			if (mPopupWindow != null
					&& mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			// Loading an order needs both a shop and a customer. The order dialog's page counter,
			// accumulated rows, adapter and totals are reset so GetOnNoteTask starts again from
			// page 1 with an empty list.
			if (!TextUtils.isEmpty(houseid) && !"0".equals(houseid)) {
				if (!TextUtils.isEmpty(custid) && !"0".equals(custid)) {
					onpage = 1;
					listCustorderh.clear();
					showOnNumber = 0;
					madapter = null;
					finalOntotal = 0;
					finalOnSum = 0;
					finalOnMoney = 0;
					showGetOnNoteDialog();
				}else {
					Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(this, "请选店铺", Toast.LENGTH_SHORT).show();
				
			}
			
			break;
		// 批发并结账
		case R.id.re_wareouth_jiezhang:
			String noteid3 = note[0];
			String noteno3 = note[1];
			String notedate3 = note[2];
			// Checkout checks the note values, the shop and customer names, the ids and that at
			// least one line exists before opening the payment screen. That screen returns result
			// 6 when it succeeds.
			if (noteid3 != null && noteno3 != null && notedate3 != null) {
				String custName = tv_custname.getText().toString();
				if (TextUtils.isEmpty(tv_shop.getText().toString())) {
					Toast.makeText(this, "请选择店铺", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(custName)) {
					Toast.makeText(this, "请选择客户资料", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (houseid == null || custid == null) {
					Toast.makeText(this, "houseid,custid,有null值问题", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (adapter.getCount() == 0) {
					Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
					return ;
				}
				mPopupWindow.dismiss();
				String totalamt = tv_showSumAmount.getText().toString();
                String totalcurr = tv_showTotalMoney.getText().toString();
                String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
                String remark = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
               Intent intent = new Intent(this, WareouthPayActivity.class);
               intent.putExtra("noteid", noteid3);
               intent.putExtra("noteno", noteno3);
               intent.putExtra("notedate", notedate3);
               intent.putExtra("houseid", houseid);
               intent.putExtra("totalcurr", totalcurr);
               intent.putExtra("totalamt", totalamt);
               intent.putExtra("custid", custid);
               intent.putExtra("houseid", houseid);
               intent.putExtra("custname", custName);
               intent.putExtra("position", position);
               intent.putExtra("flag", flag);
               intent.putExtra("handno", handno);
               intent.putExtra("remark", remark);
               intent.putExtra("fromcash", fromCash);
               startActivityForResult(intent, 0);
			}else{
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			}
			break;
			// 批发提交
		case  R.id.re_wareouth_commons_commit:
			// Commit and return both need a real shop and a customer. Commit also needs at least
			// one line; the confirm dialog then calls commit(0), and for return commit(1).
			if (TextUtils.isEmpty(houseid) || houseid.equals("0")){
				Toast.makeText(this,"请先选择店铺",Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(custid)){
				Toast.makeText(this,"请选择客户",Toast.LENGTH_SHORT).show();
				return;
			}
			if (adapter.getCount() == 0) {
				Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
				return ;
			}
			mPopupWindow.dismiss();
			showDialog(1,"是否确定提交单据到收银台？");
			break;
			// 批发退单
		case R.id.re_wareouth_commons_quit:
			if (TextUtils.isEmpty(houseid) || houseid.equals("0")){
				Toast.makeText(this,"请先选择店铺",Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(custid)){
				Toast.makeText(this,"请选择客户",Toast.LENGTH_SHORT).show();
				return;
			}

			mPopupWindow.dismiss();
			showDialog(4,"是否确定退单？");

			break;
			// 批发删除
		case  R.id.re_wareouth_shanchu:
			mPopupWindow.dismiss();
			showDialog(2,"单据删除后不能恢复,是否继续删除？");
			break;
			// 批发改折扣
		case R.id.re_wareouth_update_discount:
			mPopupWindow.dismiss();
			showUpdateDialog();
			break;
			// 撤单
		case R.id.re_wareouth_note_revoke:
			mPopupWindow.dismiss();
			  // Revoking is refused when zfnoteno is non-empty; otherwise the confirm dialog with
			  // flag 3 calls revoke().
			  if (!TextUtils.isEmpty(zfnoteno)){
				  Toast.makeText(this, "已使用拉卡拉支付的单据不能撤单！",Toast.LENGTH_SHORT).show();
				 return;
			  }
			showDialog(3,"是否确定撤单？");
			break;
			// 冲单
		case  R.id.re_wareouth_clearnote:
			mPopupWindow.dismiss();
			showDialog(5,"确定将"+noteNumber+"单据冲单么？\n提示：冲单只冲抵商品数量，不冲抵账务流水。请您仔细核实单据账务后及时同步到系统。");
			break;
			// 分享
		case R.id.re_wareouth_share:
			mPopupWindow.dismiss();
			new NoteShareTask().execute();
			break;
			// 打印
		case R.id.re_wareouth_dayin:
			// Printing is allowed only after payment, so state "0" is refused. The current totals
			// and custid are copied into wareouth before it is sent to the Bluetooth screen.
			if (statetag.equals("0")){
				Toast.makeText(this,"请先收款，收款之后才能打印！",Toast.LENGTH_SHORT).show();
				return;
			}
			mPopupWindow.dismiss();
			if (wareouth == null) {
				Toast.makeText(this, "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
				return;
			}
			// Devices below API 18 (JELLY_BEAN_MR2) use MinScanBluetoothActivity; newer ones use
			// ScanBluetoothActivity. Both get the same WAREOUTH, HOUSEID and TAG extras.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Intent intent = new Intent();
				intent.setClass(this, MinScanBluetoothActivity.class);
				wareouth.setTotalamt(finalSum+"");
				wareouth.setTotalcurr(finalMoney+"");
				wareouth.setCustid(custid);
				intent.putExtra("WAREOUTH", wareouth);
				intent.putExtra("HOUSEID", houseid);
				intent.putExtra("TAG", progid);
				startActivity(intent);
				return;
			}
			Intent intent2 = new Intent();
			intent2.setClass(this, ScanBluetoothActivity.class);
			wareouth.setTotalamt(finalSum+"");
			wareouth.setTotalcurr(finalMoney+"");
			wareouth.setCustid(custid);
			intent2.putExtra("WAREOUTH", wareouth);
			intent2.putExtra("HOUSEID", houseid);
			intent2.putExtra("TAG", progid);
			startActivity(intent2);
			break;
			// 后台打印
		case  R.id.re_wareouth_bgprinter:
			mPopupWindow.dismiss();
			// When both the server printer address in MainActivity.prtserip and the shop printer
			// ipstr are set, BgPrintUtil sends the job directly. Otherwise the server is asked to
			// queue it through BackgroudPrintTask.
			if (!TextUtils.isEmpty(MainActivity.prtserip) && !TextUtils.isEmpty(ipstr)){//设置好打印机，并且门店打印机不为空
				new BgPrintUtil(WareouthModiActivity.this,progid,noteNumber,prtid,houseid).sendDataToBgPrinter();
			}else {
				new BackgroudPrintTask().execute();
			}
			break;
			// 打印设置
		case R.id.re_wareouth_note_settingprint:
			mPopupWindow.dismiss();
		    Intent intent = new Intent();
			intent.setClass(this, SettingPrinterActivity.class);
			intent.putExtra("PROGID", ""+progid);
			intent.putExtra("HOUSEID", houseid);
			startActivityForResult(intent, 0);
			mPopupWindow.dismiss();
			break;

		case R.id.re_wareouth_send:
			mPopupWindow.dismiss();
			if (wareouth == null) {
				Toast.makeText(this, "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
				return;
			}
			// fhtag is set before the request, and send() posts this value. If the request fails,
			// send() flips fhtag back so it again matches the server.
			fhtag = 1;
			sendOutGoodsDialog();
			break;
		case R.id.re_wareouth_send_cancel:
			mPopupWindow.dismiss();
			// Cancelling shipment posts fhtag 0 with no waybill or address, because send(null,
			// null) leaves those keys out.
			fhtag = 0;
			showDialog(6,"是否取消发货？");
			break;

		default:
			break;
		}

	}

	private void sendOutGoodsDialog() {
		// Uses wareouth, which the caller has already checked is not null, to pre-fill the
		// delivery address. Confirming closes the dialog and sends the trimmed waybill number and
		// address.
		final Dialog sendDialog = new Dialog(WareouthModiActivity.this,R.style.dialog_normal);
		sendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sendDialog.setContentView(R.layout.dlg_send_out_goods);
		final EditText et_no = (EditText)sendDialog.findViewById(R.id.et_express_no);
		final EditText et_addr = (EditText)sendDialog.findViewById(R.id.et_express_addr);
		final Button btn_cancel = (Button)sendDialog.findViewById(R.id.btn_goods_cancel);
		final Button btn_sure = (Button)sendDialog.findViewById(R.id.btn_goods_sure);
		et_addr.setText(wareouth.getCustomAddress());
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendDialog.dismiss();
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendDialog.dismiss();
				String expressNo = et_no.getText().toString().trim();
				String address = et_addr.getText().toString().trim();
				send(expressNo,address);
			}
		});
		sendDialog.show();
	}

	private void showUpdateDialog() {
		// Checks the typed discount before repricing the whole note. Empty input and input
		// starting with '.' are refused. A first digit above 1 is refused. Longer input must start
		// with "0." followed by more digits, so "0.85" passes while "1.0", "05" and "0." are
		// refused. A single digit such as "0" or "1" passes these checks.
		final Dialog dialog = new Dialog(WareouthModiActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_update_discount);
		final EditText et = (EditText)dialog.findViewById(R.id.et_custom_update_discount);
		Button btn = (Button)dialog.findViewById(R.id.btn_custom_update_discount);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newDiscount = et.getText().toString().trim().replace(" ","");
				if (TextUtils.isEmpty(newDiscount)){
					Toast.makeText(WareouthModiActivity.this, "请输入将要修改的折扣！", Toast.LENGTH_SHORT).show();
				}else {
					if (newDiscount.equals(".") || newDiscount.charAt(0)=='.') {
						Toast.makeText(WareouthModiActivity.this, "请输入正确的折扣格式！", Toast.LENGTH_SHORT).show();
						et.setText("");
					}else {
						int parseInt = Integer.parseInt(Character.toString(newDiscount.charAt(0)));
						if (parseInt > 1) {
							et.setText("");
							Toast.makeText(WareouthModiActivity.this,"请输入小于1的折扣数", Toast.LENGTH_SHORT).show();
						}else {
							if (newDiscount.length() > 1) {
								if (newDiscount.charAt(0) != '0') {
									et.setText("");
									Toast.makeText(WareouthModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
									return;
								}
								if (newDiscount.charAt(1) != '.') {
									et.setText("");
									Toast.makeText(WareouthModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
									return;
								}
								if (newDiscount.equals("0.")) {
									et.setText("");
									Toast.makeText(WareouthModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
									return;
								}
							}
							// The last check is a lower bound: a value below Constants.YHRATE is
							// cleared and refused, and any other value closes the dialog and is
							// sent to changeDiscount.
							if (Double.parseDouble(newDiscount) < Double.parseDouble(Constants.YHRATE)) {
								Toast.makeText(WareouthModiActivity.this, "折扣不能低于最低优惠率", Toast.LENGTH_SHORT).show();
								et.setText("");
							}else {
								dialog.dismiss();
								changeDiscount(newDiscount);
							}
						}
					}
				}
			}
		});
		dialog.show();
	}
	@Override
	public void onBackPressed() {
		
		// Only a note that was editable when opened and still is sends its summary back to the
		// list on exit. Commit, revoke, delete and send finish the screen with their own
		// broadcasts.
		String old_statetag = wareouths.getStatetag();
		if (old_statetag.equals("0") && statetag.equals("0")) {
			String noteid = note[0];
	        String noteno = note[1];
	        String notedate = note[2];
	        String handno = et_zibianhao.getText().toString();
			// This local statetag shadows the field; it takes the intent's original value, which
			// is "0" in this branch.
			String statetag = wareouths.getStatetag();
			String house = tv_shop.getText().toString();
			String cust = tv_custname.getText().toString();
			String totalamt = tv_showSumAmount.getText().toString();
            String totalcurr = tv_showTotalMoney.getText().toString();
            String noteCharges = tv_charge.getText().toString();
            // The displayed total and the charge text are combined through ArithUtils.add2, and
            // the result is what the list receives as totalcurr.
            totalcurr = ArithUtils.add2(totalcurr,noteCharges);

			Intent it = new Intent();
			it.setAction("action.wareouthmodi.back");
			Wareouth wareouth = new Wareouth(noteid, noteno, accid, notedate, houseid, custid, operant, statetag, handno, totalamt, totalcurr, house, cust);
			wareouth.setFhtag(fhtag);
			it.putExtra("position", position);
			it.putExtra("wareouth", wareouth);
			 sendBroadcast(it);
			super.onBackPressed();
		}else {
			super.onBackPressed();
		}
 		
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done or Next on either field saves at once. Returning false leaves the keyboard's
		// default action in place, so focus still moves or the keyboard still closes.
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
		// Results are passed on to the share SDK first so that its callbacks still arrive. Cases
		// that read data assume the child screen set an intent; a null data would throw.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 31:
			// A new customer brings its own price type and discount. An empty custid hides the
			// balance row and skips the save. Otherwise rightNowSave(2) saves the customer, and
			// its follow-up BalcurrTask reprices all lines with prov_discount.
			Customer cust = (Customer) data.getSerializableExtra("customer");
			prov_pricetype = cust.getPricetype();
			prov_discount = cust.getDiscount();
			custid = cust.getCustid();
			custname = cust.getCustname();
			tv_custname.setText(custname);
			if (TextUtils.isEmpty(custid)) {
				Toast.makeText(this, "获取客户资料失败,请重新选择客户", Toast.LENGTH_SHORT).show();
				tv_balcurr.setText("");
				re_balcurr.setVisibility(View.GONE);
				return;
			}
			re_balcurr.setVisibility(View.VISIBLE);
			rightNowSave(2);
			break;
		case 4:
			// A new shop updates houseid and the shop QR image kept for wareouth. An empty houseid
			// hides the balance row without saving.
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			houseid = store.getHouseid();
			twobarimage = store.getTwobarimage();
			tv_shop.setText(store.getHousename());
			if (TextUtils.isEmpty(houseid)) {
				Toast.makeText(this, "获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
				tv_balcurr.setText("");
				re_balcurr.setVisibility(View.GONE);
				return;
			}
			re_balcurr.setVisibility(View.VISIBLE);
			rightNowSave(1);
			break;
		case 5:
			// Result 5 and RESULT_OK both reload the line list from page 1.
			listWareoutm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			new MyTask().execute();
			break;
		case RESULT_OK:
			// The line editor reports success here. Totals may have changed server-side, so the
			// list is rebuilt from page 1 instead of being patched.
			listWareoutm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			new MyTask().execute();
		break;
		case 6:
			// When the screen was not opened from checkout, the payment result is passed on to the
			// caller and the screen closes. From checkout it stays open in paid browse mode with
			// statetag "1".
			if (fromCash != 1) {
				setResult(6);
				finish();
				break;
			}
			isPay = true;
			statetag = "1";
			btn_shoukuan_detail.setVisibility(View.VISIBLE);
			if (mPopupWindow != null){
				re_zairu.setVisibility(View.GONE);
				re_update_discount.setVisibility(View.GONE);
				re_shanchu.setVisibility(View.GONE);
				re_jiezhang.setVisibility(View.GONE);
				// This revoke check tests epno "ADMIN" or levelid "0" together with isToday "1",
				// while initPopupWindow tests levelid "0" or qxparam_revoke instead.
				if (statetag.equals("1") && (epno.equals("ADMIN")||levelid.equals("0")) && isToday.equals("1")){
					re_revoke.setVisibility(View.VISIBLE);
				}
				re_commit.setVisibility(View.GONE);
				re_quit.setVisibility(View.GONE);
				re_settingprint.setVisibility(View.VISIBLE);
				re_dayin.setVisibility(View.VISIBLE);
				re_bgPrinter.setVisibility(View.VISIBLE);
			}else{
				// When the popup has not been built yet, initPopupWindow builds it with statetag
				// already "1", so it starts with the paid-state entries.
				initPopupWindow();
			}
			tv_title.setText("浏览批发单");
			re_customer.setEnabled(false);
			re_shop.setEnabled(false);
			et_zibianhao.setEnabled(false);
			et_remark.setEnabled(false);
			imgBtn_addshangping.setEnabled(false);
			iv_shop.setVisibility(View.GONE);
			iv_customer.setVisibility(View.GONE);
			imgBtn_addshangping.setVisibility(View.GONE);
			imgBtn_scanbarcode.setVisibility(View.GONE);
			imgBtn_quickaddware.setVisibility(View.GONE);
		 break;

		case RESULTCODE_DEPARTMENT:
			// The department name is shown before its id is checked. An empty id clears the name
			// again and skips the save; otherwise rightNowSave(4) posts dptid.
			Salecode mSalecode = (Salecode) data.getSerializableExtra("depart");
			String depart = mSalecode.getSalename();
			tv_department.setText(depart);
			dptid = mSalecode.getSaleid();
			if (TextUtils.isEmpty(dptid)) {
				tv_department.setText("");
				Toast.makeText(this, "获取部门失败,请重新选择！", Toast.LENGTH_SHORT).show();
				return;
			}
			rightNowSave(4);
			break;
		case 38:
			ipstr = data.getStringExtra("ipstr");
 			port = data.getIntExtra("port", 0);
			prtid = data.getStringExtra("prtid");
			break;
		case 3:
			// Chosen salesmen are joined with commas, so "Li" and "Wang" give "Li,Wang". The
			// result only updates the view and wareouth; this case sends nothing to the server.
			List<WaresaleMan> listChoice = (List<WaresaleMan>) data.getSerializableExtra("saleman");
			if (listChoice == null || listChoice.size() == 0 ) {
				Toast.makeText(this, "没有选择销售人员", Toast.LENGTH_SHORT).show();
			}else {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < listChoice.size(); i++) {
					WaresaleMan waresaleMan = listChoice.get(i);
					String epname = waresaleMan.getEpname();
					if (i == 0) {
						sb.append(epname);
					}else {
						sb.append("," + epname);
					}
				}
				tv_saleman.setText(sb.toString());
				if (wareouth != null) {
					wareouth.setSaleman(sb.toString());
				}
			}
			break;
		case 14:
			String money = data.getStringExtra("chargeMoney");
			tv_charge.setText(money);
			if (wareouth != null){
				wareouth.setTotalcost(money);
			}
			break;

		case  13:
			// The filter values from the condition bundle are stored in the load_ fields, and then
			// a load runs with an empty order number. onLoadingNote still reads the stock checkbox
			// of the order dialog.
			Bundle bundle = data.getBundleExtra("condition");
			load_wareid = bundle.getString("wareid");
            load_typeid = bundle.getString("typeid");
			load_brandid = bundle.getString("brandid");
			load_season = bundle.getString("season");
			load_product = bundle.getString("product");
			onLoadingNote("");
			break;
		default:
			break;
		}
	}


	/**
	 * These fields serve the order selection dialog opened by the load entry. showGetOnNoteDialog
	 * rebinds the views each time the dialog is shown.
	 */
	private ListView lv_dialog;
	private CustorderhAdapter madapter;
	private Dialog onNotedialog;
	private int onLastVisibleItem;
	private int onTotalItemCount;
	private CheckBox cb_dialog_kc;
	private PopupWindow mPopupWindow;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both the line list and the order dialog's list use this handler, so the parent id
		// decides which one was tapped. Taps on the footer row are ignored.
		if (parent.getId() == lv_wareouthmodi.getId()) {
			
			if (view == footer) {
				return;
			}
			// The swipe back view of the tapped row is hidden and disabled before the editor
			// opens, so the delete button does not stay showing when the screen returns.
			RelativeLayout btn_del = (RelativeLayout) view.findViewById(R.id.id_back);
			btn_del.setVisibility(View.GONE);
			btn_del.setEnabled(false);
			Intent intent = new Intent(this, WareoutmModi2Activity.class);
			intent.putExtra("accid", accid);
			intent.putExtra("note", note);
			intent.putExtra("position", position);
			intent.putExtra("prov_pricetype", prov_pricetype);
			intent.putExtra("prov_discount", prov_discount);
			Wareoutm wareoutm = (Wareoutm) lv_wareouthmodi.getItemAtPosition(position);
			String wareoutmid = wareoutm.getId();
			intent.putExtra("statetag", statetag);
			intent.putExtra("flag", flag);
			intent.putExtra("wareoutm", wareoutm);
			intent.putExtra("wareoutmid", wareoutmid);
			intent.putExtra("custid", custid);
			intent.putExtra("houseid", houseid);
			intent.putExtra("quick_flag", quick_flag);
			intent.putExtra("wareid", wareoutm.getWareid());
			intent.putExtra("saleid", wareoutm.getSaleid());
			intent.putExtra("operant", operant);
			startActivityForResult(intent, 0);
		}else if (parent.getId() == lv_dialog.getId()) {
			// The dialog is closed and dropped; showGetOnNoteDialog reuses the Dialog object only
			// while it is non-null, so the next load builds a fresh one. An order without a number
			// is refused.
			if (onNotedialog.isShowing() && onNotedialog != null) {
				onNotedialog.dismiss();
				onNotedialog = null;
			}
			Custorderh custorderh = (Custorderh) lv_dialog.getItemAtPosition(position);
            String cust_noteno = custorderh.getNoteno();
            if (cust_noteno != null && !cust_noteno.equals("")) {
	     		onLoadingNote(cust_noteno);
			}else {
				Toast.makeText(this, "客户订单获取失败,请重新获取！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// super is called first so the base class keeps its own scroll handling. The two values
		// saved here are read when scrolling stops.
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// lastVisibleItem counts the footer view too, so it equals totalItemCount only when the
		// footer is on screen. isLoading blocks a second request while one is in flight.
		if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();
		}
	}
	private void onLoad() {
		// All rows are in once the loaded count equals the server total. For example, with a total
		// of 45 and 20 rows per page, pages 1, 2 and 3 bring showNumber to 45 and the next scroll
		// only shows the toast.
		if (showNumber == finaltotal) {
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else {
			new MyTask().execute();
		}
	}
	// 显示时刷新打印方式，未创建时初始化PopupWindow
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
		// Builds the options menu once and sets which entries show from fromCash, statetag, the
		// permission digits, isToday, cleartag and fhtag. It is built on the first menu tap,
		// normally after GetNoteInfoTask has set those values. Entries it does not touch keep
		// their visibility from the layout.
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window_wareouth, null);
		mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_jiezhang = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_jiezhang);
		re_shanchu = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_shanchu);
		re_dayin = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_dayin);
		re_zairu = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_commons_zairu);
		re_update_discount = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_update_discount);
		re_revoke = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_note_revoke);
		re_settingprint = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_note_settingprint);
		re_commit = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_commons_commit);
		re_bgPrinter = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_bgprinter);
		re_quit = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_commons_quit);
		re_clearnote = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_clearnote);
		re_send = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_send);
		re_sendCancel = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_send_cancel);
		re_wareouth_share = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_share);
		re_commit.setOnClickListener(this);
		re_revoke.setOnClickListener(this);
		re_update_discount.setOnClickListener(this);
		re_jiezhang.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_zairu.setOnClickListener(this);
		re_settingprint.setOnClickListener(this);
		re_bgPrinter.setOnClickListener(this);
		re_clearnote.setOnClickListener(this);
		re_send.setOnClickListener(this);
		re_sendCancel.setOnClickListener(this);
		//1是收银
		if (fromCash == 1){
			re_shanchu.setVisibility(View.GONE);
			re_zairu.setVisibility(View.GONE);
			re_update_discount.setVisibility(View.GONE);
			if (statetag.equals("1")){
				re_settingprint.setVisibility(View.VISIBLE);
				re_jiezhang.setVisibility(View.GONE);
				if ((levelid.equals("0") || qxparam_revoke == 1 )&& isToday.equals("1")){
					re_revoke.setVisibility(View.VISIBLE);
				}
				getPrintWay();
				// The clear entry needs cleartag 0, the clear permission digit 1, and a note not
				// dated today. The revoke entry needs isToday "1", so only one of the two can
				// appear.
				if(cleartag == 0 && qxparam_clearnote == 1 && !isToday.equals("1")) {
					re_clearnote.setVisibility(View.VISIBLE);
				}else {
					re_clearnote.setVisibility(View.GONE);
				}
				// Only one of send and cancel-send is made visible, chosen by fhtag. A cleartag of
				// 2 then hides both, along with revoke.
				if (fhtag == 1) {
					re_sendCancel.setVisibility(View.VISIBLE);
				}else {
					re_send.setVisibility(View.VISIBLE);
				}
				if (cleartag == 2) {
					re_send.setVisibility(View.GONE);
					re_sendCancel.setVisibility(View.GONE);
					re_revoke.setVisibility(View.GONE);
				}
				re_wareouth_share.setOnClickListener(this);
				re_wareouth_share.setVisibility(View.VISIBLE);
			}else{
				re_jiezhang.setVisibility(View.VISIBLE);
				re_quit.setVisibility(View.VISIBLE);
				re_quit.setOnClickListener(this);
				re_bgPrinter.setVisibility(View.GONE);
				re_settingprint.setVisibility(View.VISIBLE);
				getPrintWay();
			}
			return;
		}
		// State "3" is read-only: no checkout, commit, delete, discount or load, and printing is
		// offered only through the Bluetooth and print settings entries.
		if (statetag.equals("3")){
			re_jiezhang.setVisibility(View.GONE);
			re_commit.setVisibility(View.GONE);
			re_shanchu.setVisibility(View.GONE);
			re_update_discount.setVisibility(View.GONE);
			re_zairu.setVisibility(View.GONE);
			re_settingprint.setVisibility(View.VISIBLE);
			re_dayin.setVisibility(View.VISIBLE);
			re_bgPrinter.setVisibility(View.GONE);
			getPrintWay();
		}else if (statetag.equals("1")){//已收银
			if ((levelid.equals("0") || qxparam_revoke == 1) && isToday.equals("1")){
				re_revoke.setVisibility(View.VISIBLE);
			}
			re_settingprint.setVisibility(View.VISIBLE);
			re_shanchu.setVisibility(View.GONE);
			re_jiezhang.setVisibility(View.GONE);
			re_update_discount.setVisibility(View.GONE);
			re_zairu.setVisibility(View.GONE);
			getPrintWay();
			if(cleartag == 0 && qxparam_clearnote == 1 && !isToday.equals("1")) {
				re_clearnote.setVisibility(View.VISIBLE);
			}else {
				re_clearnote.setVisibility(View.GONE);
			}
			if (fhtag == 1) {
				re_sendCancel.setVisibility(View.VISIBLE);
			}else {
				re_send.setVisibility(View.VISIBLE);
			}
			if (cleartag == 2) {
				re_send.setVisibility(View.GONE);
				re_sendCancel.setVisibility(View.GONE);
				re_revoke.setVisibility(View.GONE);
			}
			re_wareouth_share.setOnClickListener(this);
			re_wareouth_share.setVisibility(View.VISIBLE);
		}else{//未收银
			// With the checkout permission digit set to 1 the note is committed to checkout;
			// without it, the user pays here through the checkout entry.
			if (qxparam_syt == 1){//是否有收银台权限
				re_jiezhang.setVisibility(View.GONE);
				re_commit.setVisibility(View.VISIBLE);
			}else {
				re_jiezhang.setVisibility(View.VISIBLE);
				re_commit.setVisibility(View.GONE);
			}
			re_zairu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * isOnLoading stops overlapping order-dialog requests. onpage is the next order page to fetch.
	 * list2 holds the last order result and is reset to null each time the dialog opens.
	 */
	private  boolean isOnLoading;
	private int onpage = 1;
	List<Custorderh> list2 = new ArrayList<Custorderh>();
	public void getPrintWay() {
		// Only paid or committed notes offer printing. PrintClass 0 shows the Bluetooth print
		// entry; any other value shows the background printer entry instead.
		if (statetag.equals("1") || statetag.equals("3")) {
			if (sp != null) {
				printWay = sp.getInt("PrintClass",0);
			}
			if (printWay == 0) {
				re_dayin.setVisibility(View.VISIBLE);
				re_bgPrinter.setVisibility(View.GONE);
			}else {
				re_bgPrinter.setVisibility(View.VISIBLE);
				re_dayin.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Asks the server to copy the chosen order into this note. The note number is read from
	 * note[1] before the thread starts. houseid is sent only while the stock checkbox of the order
	 * dialog is checked.
	 */
	private void onLoadingNote(final String loadingNoteno) {
		final String noteno = note[1];
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
        			JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang","20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("orderno", loadingNoteno);
					//判断是否扣库存
					if (cb_dialog_kc.isChecked()) {
						jsonObject.put("houseid", houseid);
					}
					String response = HttpUtils.doPost("custordertoout",jsonObject,0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								 ShowDialog.showPromptDialog(WareouthModiActivity.this, accid, accname, syserror);
							}
						});
						return;
					}
					int result = json.getInt("result");
					// On success the line list is rebuilt from page 1, and the loading dialog is
					// closed by MyTask's onPostExecute rather than here. A non-empty order number
					// is shown in brackets beside the note number.
					if (result == 1) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(WareouthModiActivity.this, "载入成功", Toast.LENGTH_SHORT).show();
								page = 1;
								listWareoutm.clear();
								list.clear();
								adapter.notifyDataSetChanged();
								// A loaded order may leave the note empty. This flag makes MyTask
								// still pass the emptied list to the adapter and redraw the totals
								// instead of keeping the old rows.
								isOnLoadingNote = true;
								if (!TextUtils.isEmpty(loadingNoteno)) {
									tv_noteno0.setVisibility(View.VISIBLE);
									tv_noteno0.setText("["+loadingNoteno+"]");
								}
								new MyTask().execute();
							}
						});
					}else {
						final String msg = json.getString("msg");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(WareouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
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
	private void showGetOnNoteDialog() {
		// The Dialog object is reused, but setting the content view again creates new views, so
		// every view field is looked up again. list2 is cleared so an empty result shows zero
		// totals.
		if (onNotedialog == null) {
			onNotedialog = new Dialog(this);
			onNotedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		list2 = null;
		onNotedialog.setContentView(R.layout.custom_dialog_listview_new);
		lv_dialog = (ListView) onNotedialog.findViewById(R.id.lv_dialog);
		tv_diaologShowRecord = (TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_showRecord);
		tv_dialogTotalRecord = (TextView)onNotedialog.findViewById(R.id.tv_common_dialoglistview_totalRecord);
		tv_dialogTotalSum = (TextView)onNotedialog.findViewById(R.id.tv_dialoglistview_totalSum);
		tv_dialogTotalMoney = (TextView)onNotedialog.findViewById(R.id.tv_dialoglistview_totalMoney);
		TextView tv_dialog_title = (TextView)onNotedialog.findViewById(R.id.tv_dialog_title);
		cb_dialog_kc = (CheckBox)onNotedialog.findViewById(R.id.cb_dialog_kc);
		tv_dialog_title.setText("选择定单");
		onNotedialog.show();
		MyScrollListener mListener = new MyScrollListener();
		lv_dialog.setOnScrollListener(mListener);
		lv_dialog.setOnItemClickListener(this);
		
		// The stored choice is applied before the listener is attached, so restoring it does not
		// write the preference again. Later changes are saved at once.
		cb_dialog_kc.setChecked(spFilter.getBoolean("isLoadingKc", true));
		cb_dialog_kc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				spFilter.edit().putBoolean("isLoadingKc", isChecked).commit();
			}
		});
		new GetOnNoteTask().execute();
	}
	private int finalOntotal = 0;
	private int finalOnSum = 0;
	private int finalFactSum;
	private double finalOnMoney = 0;
	private int showOnNumber;
	private TextView tv_diaologShowRecord, tv_dialogTotalRecord, tv_dialogTotalSum, tv_dialogTotalMoney;
	public void showOnNumber() {
		tv_diaologShowRecord.setText(showOnNumber+"");
		tv_dialogTotalRecord.setText(finalOntotal+"");
		// The undelivered quantity is the ordered total minus the delivered total, so 50 ordered
		// and 30 delivered show "50 已发:30 未发:20".
		String unFinishSum = ArithUtils.sub(finalOnSum+"", finalFactSum+"");
		tv_dialogTotalSum.setText(finalOnSum+" 已发:"+finalFactSum+" 未发:"+unFinishSum);
		String mFinalMoney = ArithUtils.convert(finalOnMoney);
		// A money string with one decimal digit gets a trailing "0", so "12.5" is shown as
		// "12.50"; other strings are shown as returned.
		if (mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1 == 1){
			tv_dialogTotalMoney.setText(mFinalMoney+"0");
		}else {
			tv_dialogTotalMoney.setText(mFinalMoney);
		}
	}
	private boolean isOnLoadingNote;
	private String zfnoteno;
	private int fromCash;
	private String load_wareid;
	private String load_typeid;
	private String load_brandid;
	private String load_season;
	private String load_product;
	/**
	 * zt 0 submits the note to checkout and zt 1 returns it. Field values are read on the UI
	 * thread before the thread starts, because views must not be read from a background thread.
	 * Unlike the hand number, the remark is not uppercased here.
	 */
	private void commit(final int zt){
		final String noteid = note[0];
		final String noteno = note[1];
		final String notedate = note[2];
		final String housename = tv_shop.getText().toString();
		final String cust = tv_custname.getText().toString();
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		final String remark = et_remark.getText().toString().trim().replace(" ", "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
        			JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang","20150107");
					jsonObject.put("id",noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("zt", zt);
					jsonObject.put("houseid", houseid);
					jsonObject.put("ntid", 1);
					// Empty remark and hand number values are left out, so the request never sends
					// them as empty strings.
					if (!TextUtils.isEmpty(remark)) {
						jsonObject.put("remark", remark);
					}
					if (!TextUtils.isEmpty(handno)) {
						jsonObject.put("handno", handno);
					}
					String response = HttpUtils.doPost("submitwareouth", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								 ShowDialog.showPromptDialog(WareouthModiActivity.this, accid, accname, syserror);
							}
						});
						return;
					}
					int result2 = json.getInt("result");
					final String msg = json.getString("msg");
					if (result2 == 1) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// A successful return is reported to the list with the delete
								// action and this note's totals, and the screen closes.
								if (zt == 1) {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareouthModiActivity.this, "退单成功", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
									Wareouth wareouth = new Wareouth();
									wareouth.setTotalamt(totalamt);
									wareouth.setTotalcurr(totalcurr);
									intent.putExtra("wareouth", wareouth);
									intent.putExtra("position", position);
									intent.setAction("action.wareouthmodi.delete");
									sendBroadcast(intent);
									finish();
								} else {
									Toast.makeText(WareouthModiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									//提交成功，更新状态
									Intent it = new Intent();
									// A successful submit sets statetag to "3", sends the list a
									// summary built with state "3", then locks the header, hides
									// add and sort controls, turns swiping off and tells the
									// adapter the new state.
									statetag = "3";
									Wareouth wareouth = new Wareouth(noteid, noteno, accid, notedate, houseid, epname, "3", handno, totalamt, totalcurr, housename);
									wareouth.setCustname(cust);
									it.putExtra("wareouth", wareouth);
									it.putExtra("position", position);
									it.setAction("action.wareouthmodi.commit");
									sendBroadcast(it);
									isCommint = true;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											if (mPopupWindow != null){
												re_jiezhang.setVisibility(View.GONE);
												re_commit.setVisibility(View.GONE);
												re_shanchu.setVisibility(View.GONE);
												re_update_discount.setVisibility(View.GONE);
												re_zairu.setVisibility(View.GONE);
												re_dayin.setVisibility(View.VISIBLE);
												re_settingprint.setVisibility(View.VISIBLE);
												re_bgPrinter.setVisibility(View.GONE);
											}
											tv_title.setText("浏览批发单");
											re_customer.setEnabled(false);
											re_shop.setEnabled(false);
											re_department.setEnabled(false);
											iv_department.setVisibility(View.GONE);
											et_zibianhao.setEnabled(false);
											et_remark.setEnabled(false);
											imgBtn_addshangping.setEnabled(false);
											iv_shop.setVisibility(View.GONE);
											iv_customer.setVisibility(View.GONE);
											imgBtn_addshangping.setVisibility(View.GONE);
											imgBtn_scanbarcode.setVisibility(View.GONE);
											imgBtn_quickaddware.setVisibility(View.GONE);
											btn_shoukuan_detail.setVisibility(View.VISIBLE);
											cb_sort.setVisibility(View.GONE);
											if (statetag.equals("3")) {
												btn_shoukuan_detail.setVisibility(View.GONE);
												re_saleman.setEnabled(false);
												iv_saleman.setVisibility(View.GONE);
											}
											lv_wareouthmodi.closeOpenedItems();
											lv_wareouthmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
											adapter.setStatetag(statetag);
											adapter.notifyDataSetChanged();
										}
									});
								}
							}
						});
					}else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(WareouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});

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


 
	public  void showDialog(final int flag, String msg){
		// flag maps the confirm button to an action: 1 commit(0), 2 delete, 3 revoke, 4 commit(1),
		// 5 clear, 6 cancel shipment. This parameter hides the class constant of the same name.
		// Cancel only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (flag == 1) {
					commit(0);
				}else if (flag == 2) {
					delete();
			   }else if (flag == 4) {
				   commit(1);
			 }else if (flag == 5) {
				   clear();
      }else if (flag == 6) {
				   send(null,null);
			 }else if (flag==3){
						  revoke();
					}
		 }
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	protected void revoke() {
				// Revoking posts noteNumber, which GetNoteInfoTask may have replaced with the
				// server's value. On success the list gets the revoke action with operant and the
				// shown totals, and the screen closes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						showProgressBar();
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
							jsonObject.put("noteno", noteNumber);
							jsonObject.put("ntid", 1);
							String response = HttpUtils.doPost("wareouthcancel",jsonObject,0);
							final JSONObject json = new JSONObject(response);
							if (json.has("syserror")) {
								final String syserror = json.getString("syserror");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										ShowDialog.showPromptDialog(WareouthModiActivity.this, accid, accname, syserror);
									}
								});
								return;
							}
							int result = json.getInt("result");
							final String msg = json.getString("msg");
							if (result == 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										String totalamt = tv_showSumAmount.getText().toString();
										String totalcurr = tv_showTotalMoney.getText().toString();
										Intent it = new Intent();
										it.putExtra("operant",operant);
										it.putExtra("position",position);
										it.putExtra("totalamt",totalamt);
										it.putExtra("totalcurr",totalcurr);
										it.setAction("action.wareouthmodi.revoke");
										sendBroadcast(it);
										finish();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(WareouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
									}
								});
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

	private void delete(){
		// Deleting posts the id, the note number and the current user as lastop. On success the
		// list gets the delete action with the shown totals, and the screen closes.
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
					jsonObject.put("flyang","20150107");
					jsonObject.put("id",noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("lastop",epname);
					jsonObject.put("ntid", 1);
					String response = HttpUtils.doPost("delwareouthbyid",jsonObject,0);
					final JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								 ShowDialog.showPromptDialog(WareouthModiActivity.this, accid, accname, syserror);
							}
						});
						return;
					}
					int result = json.getInt("result");
					if (result == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(WareouthModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								Wareouth wareouth = new Wareouth();
								wareouth.setTotalamt(totalamt);
								wareouth.setTotalcurr(totalcurr);
								intent.putExtra("wareouth", wareouth);
								intent.putExtra("position", position);
								intent.setAction("action.wareouthmodi.delete");
								sendBroadcast(intent);
								finish();
							}
						});
					}else {
						final String msg = json.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(WareouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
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

	private  void clear(){
		// Clearing posts the note number with a fixed noteid of 3 and the current user. On success
		// result 6 is set for the caller and the screen closes; on failure the server message is
		// shown.
		final String noteno = note[1];
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
        			JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang","20150107");
					jsonObject.put("noteid",3);
					jsonObject.put("noteno", noteno);
					jsonObject.put("lastop", epname);
					String response = HttpUtils.doPost("clearnote",jsonObject,0);
					final JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareouthModiActivity.this, accid, accname, syserror);
							}
						});
						return;
					}
					int result = json.getInt("result");
					final String msg = json.getString("msg");
					if (result == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(WareouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
								setResult(6);
								finish();
							}
						});
					}else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(WareouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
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

	//发货
	protected void send(final String expressNo, final String address) {
        // Posts the current fhtag with waybill and address. org.json drops a key whose value is
        // null, so the cancel path sends neither. On success wareouths takes the new fhtag and is
        // broadcast to the list before the screen closes.
        new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteNumber);
					jsonObject.put("fhtag", fhtag);
					jsonObject.put("waybillno", expressNo);
					jsonObject.put("wladd", address);
					String response = HttpUtils.doPost("setwareoutfhtag", jsonObject, 0);
					final JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareouthModiActivity.this, accid, accname, syserror);
							}
						});
						return;
					}
					int result = json.getInt("result");
					final String msg = json.getString("msg");
					if (result == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								wareouths.setFhtag(fhtag);
								Intent it = new Intent();
								it.putExtra("wareouth", wareouths);
								it.putExtra("position", position);
								it.setAction("action.wareouthmodi.commit");
								sendBroadcast(it);
								finish();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(WareouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
								// A failed request flips fhtag back to the value it had before the
								// menu tap, so the next menu build shows the correct entry.
								if (fhtag == 1) {
									fhtag = 0;
								} else {
									fhtag = 1;
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							if (fhtag == 1) {
								fhtag = 0;
							} else {
								fhtag = 1;
							}
						}
					});

				}
			}
		}).start();
	}

	public void showNumber(){
			// Draws the loaded count, the server totals and the money, which gets the same
			// one-decimal padding as the order dialog.
			tv_showRecord.setText(showNumber+"");
			tv_totalRecord.setText(finaltotal+"");
			tv_showSumAmount.setText(finalSum+"");
			tv_showSKC.setText(finalSKC+"");
			String mFinalMoney = ArithUtils.convert(finalMoney);
			if (mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1 == 1){
				tv_showTotalMoney.setText(mFinalMoney+"0");
			}else {
				tv_showTotalMoney.setText(mFinalMoney);
			}
		

	}
	/**
	 * 数量改变后，修改界面上的实际看到的数量
	 * */
	@Override
	public void showNumberChanged() {
		// Runs after a row is removed locally: page goes back one (page 3 becomes 2, while 0 stays
		// 0), the loaded and total counts drop by one, and sum and money are recomputed by the
		// adapter.
		super.showNumberChanged();
		if (page == 0) {
			page = 0;
		}else{
			page--;
		}
		this.showNumber --;
		this.finaltotal--;
		finalSum = adapter.getTotalAmount(3);
		finalMoney = adapter.getTotalMoney(3);
		showNumber();
	}
	/**
	 * flag picks the header field to save: 1 shop, 2 customer, 3 hand number and remark, 4
	 * department. Only flag 3 compares against the last saved values and can return without a
	 * request.
	 */
	private void rightNowSave(final int flag) {
		final String noteid = note[0];
		final String noteno = note[1];

		if (flag == 3) {
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		    remark = et_remark.getText().toString().trim().replace(" ", "");
			  //两项都为空且上次保存也为空时不保存
			  if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
					  && TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {
                  return ;
 			}
			  //lastHandno, lastRemark为“” 原本没有内容为null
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

			//判断内容是否相等相等就不在进去
            if (lastHandno.equals(handno) && lastRemark.equals(remark)) {
				return;
            }
			//判断是否内容相等改变标记
			isSameHandno = false;
			isSameRemark = false;
            if (lastHandno.equals(handno)) {
				isSameHandno = true;
            }
			if (lastRemark.equals(remark)) {
				isSameRemark = true;
            }

		}

	
		// The save runs on a plain thread. UI work goes through runOnUiThread, but the fields set
		// below are written from this thread.
		new Thread(new Runnable() {
			private String message;
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang","20150107");
					jsonObject.put("id",noteid	);
					jsonObject.put("noteno",noteno);
					jsonObject.put("ntid", 1);
					if (flag == 1) {
						// change_tag decides the follow-up. 0 (house, hand number, remark)
						// refreshes the balance. 1 (customer) refreshes the balance and then, in
						// BalcurrTask, reprices every line with the customer's discount. flag 4
						// sets change_tag to 0 as well.
						change_tag = 0;
						jsonObject.put("houseid", houseid);
					}else if (flag == 2) {
						change_tag = 1;
						jsonObject.put("custid", custid);
					}else if (flag == 3) {
						change_tag = 0;
						if (!isSameHandno) {
							jsonObject.put("handno", handno);
						}

						if (!isSameRemark) {
							jsonObject.put("remark", remark);
						}
					}else if (flag == 4) {
						change_tag = 0;
						jsonObject.put("dptid", dptid);
					}
					String response = HttpUtils.doPost("updatewareouthbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								 ShowDialog.showPromptDialog(WareouthModiActivity.this, accid, accname, syserror);
							}
						});
						return;
					}
					int result = json.getInt("result");
					if (result == 1) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
						if (flag == 3) {
							//更新完成后,添加最新的值,留着下次对比
						   lastHandno = handno;
						   lastRemark = remark;
						} 
						// change_tag is always 0 or 1 after the branches above, so BalcurrTask
						// runs after every successful save. With 1, its onPostExecute then
						// reprices the lines.
						if (change_tag == 1 || change_tag  == 0) {
							new BalcurrTask().execute();
						}
						// wareouth is kept in step with the saved header so that later print and
						// share actions use the new values.
						if (wareouth != null) {
							if (flag == 1) {
								wareouth.setHousename(tv_shop.getText().toString());
								wareouth.setHouseImageUrl(twobarimage);
							}else if (flag == 2) {
								wareouth.setCustname(tv_custname.getText().toString());
							}else if (flag == 3) {
								wareouth.setRemark(et_remark.getText().toString().trim().replace(" ", ""));
								wareouth.setHandno(et_zibianhao.getText().toString().trim().replace(" ", ""));
							}else if (flag == 4) {
								wareouth.setDptname(tv_department.getText().toString());
							}
						}
					}else {
						final String msg = json.getString("msg");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(WareouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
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
	 * Reads the printer settings for this shop. houseid must already be set by GetNoteInfoTask,
	 * which the serial AsyncTask order in onCreate ensures.
	 */
	class GetPrintParamsTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", progid);
				jsonObject.put("houseid", houseid);
				String response = HttpUtils.doPost("getprintcs", jsonObject, 0);
				final JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {

					runOnUiThread(new Runnable() {
						final String syserror = json.getString("syserror");

						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareouthModiActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}
				int result = json.getInt("result");
				if (result > 0) {
					prtid = json.getString("PRTID");
					ipstr = json.getString("IPSTR");
					String str = json.getString("PORT");
					// An empty or "null" PORT is treated as 0 before parsing. An empty XXX string
					// becomes "000".
					if (TextUtils.isEmpty(str) || "null".equals(str)) {
						str = "0";
					}
					port = Integer.parseInt(str);
					String string = json.getString("XXX");
					if (TextUtils.isEmpty(string)) {
						string = "000";
					}
					return string;
				}
				return null;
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

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				int parseInt = 0;
				// The third character of the returned string is stored as PrintClass. "001" stores
				// 1 (background printer), "000" stores 0 (Bluetooth), and a string shorter than
				// three characters also stores 0.
				if (result.length() < 3) {
					parseInt = 0;
				}else {
					parseInt = Integer.parseInt(String.valueOf(result.charAt(2)));
				}
				sp = getSharedPreferences(String.valueOf(progid), MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("PrintClass", parseInt);
				et.commit();
			}
		}

	}

	/**
	 * Posts one discount for every line of the note. On success the list is rebuilt from page 1,
	 * and MyTask then closes the loading dialog.
	 */
	protected void changeDiscount(final String discount) {
		final String s = note[0];
		final String noteno = note[1];
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno",noteno);
					jsonObject.put("discount",discount);
					String response = HttpUtils.doPost("changewareoutmdisc",jsonObject,0);
					final JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareouthModiActivity.this, accid, accname, syserror);
							}
						});
						return;
					}
					int result = json.getInt("result");
					if (result == 1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								page = 1;
								adapter.clear();
								list.clear();
								listWareoutm.clear();
								new MyTask().execute();
							}
						});
					}else {
						final String msg = json.getString("msg");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(WareouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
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
	 * Can be called from background threads because it posts to the UI thread. It creates the
	 * shared dialog when missing and shows it only when it is not already showing.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(WareouthModiActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
	class MybroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Events from the line screens. Add and edit update the adapter in place, and the
			// adapter recomputes sum and money; the integer passed to it differs by event type.
			String action = intent.getAction();
            if (action.equals("action.wareoutmadd")) {

				Wareoutm wareoutm = (Wareoutm) intent.getSerializableExtra("wareoutm");
				WareouthModiActivity.this.showNumber = adapter.addItem(wareoutm);
				finaltotal++;
				finalSum=adapter.getTotalAmount(1);
				finalMoney = adapter.getTotalMoney(1);
				showNumber();
         }else if (action.equals("action.wareoutmmodi")) {
			 Wareoutm wareoutm = (Wareoutm) intent.getSerializableExtra("wareoutm");
			 int position = intent.getIntExtra("position", 0);
			 boolean isChecked = intent.getBooleanExtra("isChecked", false);
			 // When the editor reports isChecked, the whole list is reloaded from page 1 instead
			 // of updating one row.
			 if (isChecked) {
				 page = 1;
				 listWareoutm.clear();
				 list.clear();
				 adapter.notifyDataSetChanged();
				 new MyTask().execute();
			 }else {
				 WareouthModiActivity.this.showNumber = adapter.upData(position, wareoutm);
				 finalSum=adapter.getTotalAmount(2);
				 finalMoney = adapter.getTotalMoney(2);
				 showNumber();
			 }

		}else if (action.equals("action.wareoutmdelete")) {
			int position = intent.getIntExtra("position", 0);

			// A deleted row moves page back by one unless it is already 0, as in
			// showNumberChanged.
			if (page == 0) {
				page = 0;
			}else{
				page--;
			}
			WareouthModiActivity.this.showNumber = adapter.deleteData(position);
			finaltotal--;
			finalSum=adapter.getTotalAmount(3);
			finalMoney = adapter.getTotalMoney(3);
			showNumber();
		}
		}
		
	}

	/**
	 * page is the next page to request: it starts at 1 and MyTask increments it after each
	 * response with a total of at least 1. isToday stays "0" until GetNoteInfoTask reads ISTODAY.
	 */
	private int page = 1;
	private String houseid = "";
	private String custname;
	List<Custorderh> listCustorderh = new ArrayList<Custorderh>();
	private String order = "desc";
	private boolean isSort = true;
	private float y1 = 0;
	private float y2 = 0; 
	private String isToday = "0";

	private class NoteShareTask extends AsyncTask<Integer, Void, String>{

		@Override
		protected void onPostExecute(String result) {
			// The share text from the server is passed on even when it is null. The share is
			// recorded under "1302" and then shown.
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			String[] data = {accname, "批发出库单:\n" + noteNumber, result};
			ShareUtils.sharerecords("1302");
			ShareUtils.showShare(WareouthModiActivity.this, null, true, data);
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Posts the note number with fs 1. The reply's msg becomes the share text, and a
			// result below 1 returns null.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("fs", 1);
				String response = HttpUtils.doPost("sharewareout", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareouthModiActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}
				int result = json.getInt("result");
				String msg = json.getString("msg");
				if (result < 1) {
					return null;
				}
				return msg;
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
	 * Fetches the balance for the note and shop and shows it in the balance row. After a customer
	 * change (change_tag 1) it then calls changeDiscount with that customer's discount, which
	 * reprices and reloads the lines.
	 */
	private class BalcurrTask extends AsyncTask<Integer, Void, String>{
		private int flag;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				tv_balcurr.setText(result);
			}
			if (change_tag == 1) {
				changeDiscount(prov_discount);
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno",noteNumber);
				if (!TextUtils.isEmpty(houseid)) {
					jsonObject.put("houseid", houseid);
				}
				String response = HttpUtils.doPost("getwareoutcheck",jsonObject,0);
				final JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							 ShowDialog.showPromptDialog(WareouthModiActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}
				int result = json.getInt("result");
				// Any result of 1 or more counts as success and returns BALCURR; anything else
				// leaves the shown balance unchanged.
				if (result >= 1) {
				String balcurr = json.getString("BALCURR");
					return balcurr;
				}
				return null;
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
	 * Fetches the note's salesman list with a GET whose query is built from accid, noteNumber and
	 * key. Only a total of exactly 1 fills the salesman view; the shared dialog is then dropped.
	 */
	class GetSaleManInfo extends AsyncTask<String, Void, String>{

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (result != null) {
				tv_saleman.setText(result);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			String str = Constants.HOST + "action=getwaresalemanname&accid=" + accid + "&noteno=" + noteNumber + key;
			URI uri = URI.create(str);
			try {
				String string = HttpUtils.get(uri);
				JSONObject json = new JSONObject(string);
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareouthModiActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}
				int total = Integer.parseInt(json.getString("total"));
				if (total == 1) {
					JSONObject obj = json.getJSONArray("rows").getJSONObject(0);
					obj.getString("NOTENO");
					String salemanlist = obj.getString("SALEMANLIST");
					return salemanlist;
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

	// 后台打印
	private class BackgroudPrintTask extends AsyncTask<String, List<String>, String>{

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", progid);
				jsonObject.put("houseid", houseid);
				jsonObject.put("noteid", noteId);
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("lastop", epname);
				String response = HttpUtils.doPost("addbackprint", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareouthModiActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}
				int result = json.getInt("result");
				final String msg = json.getString("msg");
				if (result == 1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WareouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					});
				}else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WareouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	// 获取单据信息
	class GetNoteInfoTask extends AsyncTask<String, Void, Wareouth>{

		/**
		 * Fills the header views from the loaded note. lastRemark and lastHandno are seeded here,
		 * so the first keyboard save compares against what the server holds.
		 */
		@Override
		protected void onPostExecute(Wareouth result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			if (result != null) {
				tv_noteDate.setText(result.getNotedate());
				tv_shop.setText(result.getHousename());
				tv_custname.setText(result.getCustname());
				et_zibianhao.setText(result.getHandno());
				et_remark.setText(result.getRemark());
				tv_saleman.setText(result.getSaleman());
				tv_department.setText(result.getDptname());
				lastRemark = result.getRemark();
				lastHandno = result.getHandno();
				tv_charge.setText(result.getTotalcost());
				if (!TextUtils.isEmpty(result.getOrderno())) {
					tv_noteno0.setVisibility(View.VISIBLE);
					tv_noteno0.setText("[" + result.getOrderno() + "]");
				}
			}
		}

		@Override
		protected Wareouth doInBackground(String... params) {
			showProgressBar();
			try {
				String fieldlist = "a.id,a.noteno,a.accid,a.notedate,a.totalcost,a.houseid,a.dptid,e.dptname,a.totalcurr,a.totalamt,a.remark,c.housename,a.custid,b.custname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,b.address,b.tel,b.mobile,a.cleartag,a.fhtag,a.orderno,c.twobarimage";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("id", noteId);
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("fieldlist", fieldlist);
				String response = HttpUtils.doPost("getwareouthbyid", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareouthModiActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}
				// Only a total of exactly 1 is used. It sets houseid, custid, operant, the pricing
				// defaults, isToday, dptid, cleartag, fhtag, noteId and noteNumber, and builds
				// wareouth.
				int total = json.getInt("total");
				JSONArray rows = json.getJSONArray("rows");
				if (total == 1) {
					JSONObject obj = rows.getJSONObject(0);
					noteId = obj.getString("ID");
					noteNumber = obj.getString("NOTENO");
					obj.getString("ACCID");
					String notedate = obj.getString("NOTEDATE");
					houseid = obj.getString("HOUSEID");
					String housename = obj.getString("HOUSENAME");
					custid = obj.getString("CUSTID");
					String custname = obj.getString("CUSTNAME");
					String handno = obj.getString("HANDNO");
					operant = obj.getString("OPERANT");
					obj.getString("STATETAG");
					prov_pricetype = obj.getString("PRICETYPE");
					prov_discount = obj.getString("DISCOUNT");
					isToday = obj.getString("ISTODAY");
					String salemanlist = obj.getString("SALEMANLIST");
					String remark = obj.getString("REMARK");
					String totalamt = obj.getString("TOTALAMT");
					String totalcurr = obj.getString("TOTALCURR");
					String address = obj.getString("ADDRESS");
					String phone = obj.getString("TEL");
					String dptname = obj.getString("DPTNAME");
					dptid = obj.getString("DPTID");
					String totalcost = obj.getString("TOTALCOST");
					cleartag = obj.getInt("CLEARTAG");
					fhtag = obj.getInt("FHTAG");
					String orderno = obj.getString("ORDERNO");
					String twobarimage = obj.getString("TWOBARIMAGE");
					String mobile = obj.getString("MOBILE");
					wareouth = new Wareouth();
					wareouth.setNoteno(noteNumber);
					wareouth.setNotedate(notedate);
					wareouth.setHousename(housename);
					wareouth.setCustname(custname);
					wareouth.setHandno(handno);
					wareouth.setIsToday(isToday);
					wareouth.setRemark(remark);
					// Without TEL the mobile number alone is stored; otherwise both are joined
					// with a space, so "1234" and "5678" give "1234 5678".
					if (TextUtils.isEmpty(phone)) {
						wareouth.setCustmoTel(mobile);
					}else {
						wareouth.setCustmoTel(phone + " " + mobile);
					}
					wareouth.setCustomAddress(address);
					wareouth.setSaleman(salemanlist);
					wareouth.setTotalamt(totalamt);
					wareouth.setTotalcurr(totalcurr);
					wareouth.setDptname(dptname);
					wareouth.setTotalcost(totalcost);
					wareouth.setOperant(operant);
					wareouth.setOrderno(orderno);
					wareouth.setHouseImageUrl(twobarimage);
					return wareouth;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WareouthModiActivity.this, "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
					}
				});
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
	 * Pages through the customer's open orders for the load dialog. rows starts as a copy of
	 * listCustorderh, so each call returns all orders loaded so far.
	 */
	class GetOnNoteTask extends AsyncTask<String, Void, List<Custorderh>>{
		private List<Custorderh> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isOnLoading = true;
			rows = new ArrayList<Custorderh>(listCustorderh);
		}
		@Override
		protected void onPostExecute(List<Custorderh> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}

			// A null result comes from errors and also from a customer with no rows. The list is
			// then shown, with zero totals when no orders are held.
			if (result == null) {//查询完毕
				madapter = new CustorderhAdapter(WareouthModiActivity.this, list2);
				lv_dialog.setAdapter(madapter);
				isOnLoading = false;
				if (list2 == null) {
					showOnNumber = 0;
					finalOnMoney = 0;
					finalOnSum = 0;
					showOnNumber();
				}
			}else {
				// The returned list becomes both list2 and listCustorderh. The dialog adapter is
				// created on the first page and only given new data after that.
				list2 = result;
				listCustorderh = result;
				showOnNumber = result.size();
				if (madapter == null) {
					madapter = new CustorderhAdapter(WareouthModiActivity.this, result);
					lv_dialog.setAdapter(madapter);
					showOnNumber();
					isOnLoading = false;
				}else {
					madapter.onDataChange(result);
					showOnNumber();
					isOnLoading = false;

				}
			}

		}

		@Override
		protected List<Custorderh> doInBackground(String... params) {
			showProgressBar();

			try {
      			JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang","20150107");
				jsonObject.put("page", onpage);
				jsonObject.put("sort", "notedate,id");
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("order", "asc");
				jsonObject.put("custid", custid);
				jsonObject.put("fieldlist", "a.id,a.accid,a.noteno,b.custname,a.statetag,a.operant,a.notedate," +
						"a.totalamt,a.totalcurr,a.totalfactamt");

				String response = HttpUtils.doPost("custorderhnotover", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(WareouthModiActivity.this, accid, accname, syserror);
							}
						});
					return null;
				}
				finalOntotal = json.getInt("total");
				if(finalOntotal >= 1) {
					// onpage advances only when rows came back. Rows accumulate in a copy of
					// listCustorderh, so a fresh search must clear it first.
					onpage++;
					finalOnSum = json.getInt("totalamt");
					finalFactSum = json.getInt("totalfactamt");
					finalOnMoney = ArithUtils.format(json.getDouble("totalcurr"));
					JSONArray jsonArray = json.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String noteid = obj.getString("ID");
						// Each order row also overwrites the activity's accid field with that
						// row's ACCID.
						accid = obj.getString("ACCID");
						String noteno = obj.getString("NOTENO");
						String notedate = obj.getString("NOTEDATE");
						String custname = obj.getString("CUSTNAME");
						String operant = obj.getString("OPERANT");
						String statetag = obj.getString("STATETAG");
						String totalamt1 = obj.getString("TOTALAMT");
						String totalcurr1 = obj.getString("TOTALCURR");
						String totalfactamt1 = obj.getString("TOTALFACTAMT");
						Custorderh custorderh = new Custorderh(noteid,noteno,accid,notedate,operant,statetag,totalamt1,totalcurr1,custname);
						custorderh.setTotalfactamt(totalfactamt1);
						rows.add(custorderh);
					}
					return rows;
				}
				return null;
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

	// 订单列表分页加载
	class MyScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (onLastVisibleItem == onTotalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isOnLoading) {
				isOnLoading = true;
				onLoadDialog();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			onLastVisibleItem = firstVisibleItem + visibleItemCount;
			onTotalItemCount = totalItemCount;
		}

		private void onLoadDialog() {
			// Another page is fetched only while fewer orders are shown than the server's total;
			// otherwise a centered toast says all orders are loaded.
			if (showOnNumber == finalOntotal) {
				Toast toast = Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else {
				new GetOnNoteTask().execute();
			}
		}
	}

	/**
	 * The note's operant from GetNoteInfoTask. The line editor receives it, and revoke returns it
	 * to the list.
	 */
	private String operant;
	// 保存list中 wareoutm对象
	ArrayList<Wareoutm> listWareoutm = new ArrayList<Wareoutm>();
	private String custid="";
	/**
	 * Loads one page of note lines into a copy of list and shows the accumulated list.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Wareoutm>> {
		private ArrayList<Wareoutm> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// isLoading is set before the request and cleared in onPostExecute. The copy taken
			// here is the base that this request appends its page to.
			isLoading = true;
			rows = new ArrayList<Wareoutm>(list);
		}
		@Override
		protected void onPostExecute(ArrayList<Wareoutm> result) {
			super.onPostExecute(result);
			// The loading dialog is cancelled and dropped, so the next request creates a new one.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}

			// A null result means an error or a total below 1. After an order load it still pushes
			// the current list to the adapter and redraws the totals.
			if (result == null) {//查询完毕
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (isOnLoadingNote) {
					isOnLoadingNote = false;
					adapter.onDataChange(list);
					showNumber();
				}

			}else {
				// Later rows with an id seen earlier are removed. For ids [a, b, a, c, b], i=0
				// removes the second a, giving [a, b, c, b], and i=1 removes the last b, leaving
				// [a, b, c].
				for ( int i = 0 ; i < result.size() ; i ++ ) {
					for ( int j = result.size() - 1 ; j > i; j -- ) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				// list now refers to the new accumulated list, so the next MyTask copies it.
				// showNumber is the count after duplicates are removed.
				list = result;
				showNumber = result.size();

				if (adapter == null) {
					adapter = new Wareoutm2Adapter(WareouthModiActivity.this, result, lv_wareouthmodi, quick_flag);
					lv_wareouthmodi.setAdapter(adapter);
					showNumber();
					isLoading = false;
				}else {
					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
			}
		}
		@Override
		protected ArrayList<Wareoutm> doInBackground(String... params) {
			//1.发送请求，返回数据，封装  list
			showProgressBar();
			String fieldlist = "a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,e.salename,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang","20150107");
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sizenum", 0);
				jsonObject.put("sort", "id");
				jsonObject.put("order", order);
				jsonObject.put("fieldlist", fieldlist);
				if (isSort) {
					jsonObject.put("sortid", 1);
				}
				String response =  HttpUtils.doPost("wareoutmcolorsumlist",jsonObject,0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareouthModiActivity.this,accid,accname,syserror);
						}
					});
					return null;
				}
				// Totals are read on every page, so they always describe the whole note. page
				// moves on only when the note has rows, and a page past the end returns the
				// accumulated rows unchanged.
				finaltotal = json.getInt("total");
				finalSum = json.getInt("totalamt");
				finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
				if(finaltotal >= 1) {
					page++;
					JSONArray jsonArray = json.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = (JSONObject) jsonArray.get(i);
						String id  = obj.getString("ID");
						// Rows carry no size: sizeid and sizename are empty strings, accid is
						// empty, and the note number comes from noteNumber instead of the row.
						String noteno = noteNumber;
						String accid = "";
						String wareid = obj.getString("WAREID");
						String warename = obj.getString("WARENAME");
						String colorid = obj.getString("COLORID");
						String sizeid = "";
						String amount = obj.getString("AMOUNT");
						String wareno = obj.getString("WARENO");
						String wareunit = obj.getString("UNITS");
						String discount = obj.getString("DISCOUNT");
						String price = obj.getString("PRICE");
						String colorname= obj.getString("COLORNAME");
						String curr = obj.getString("CURR");
						String sizename= "";
						String price0 = obj.getString("PRICE0");
						String imagename0 = obj.getString("IMAGENAME0");
						String salename = obj.getString("SALENAME");
						String saleid = obj.getString("SALEID");
						Wareoutm wareoutm = new Wareoutm(id, noteno, accid, wareid, colorid, sizeid, amount, discount, wareunit, curr, price0, warename, colorname, sizename,wareno);
						wareoutm.setImagename(imagename0);
						wareoutm.setPrice(price);
						wareoutm.setSalename(salename);
						wareoutm.setSaleid(saleid);
						// rows is a copy of list. Each page is appended and the whole
						// accumulated list is returned. Every full reload must therefore clear
						// list and set page to 1 first, as the sort, reload and discount paths
						// do.
						rows.add(wareoutm);
					}
					return rows;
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


}
