/*
 * Shows one wholesale return note (a wareouth header plus its detail lines) for viewing or
 * editing, and drives the server calls made on it. onCreate reads the header passed in the intent
 * and picks browse or edit mode from statetag and the note's operant. It then starts three
 * AsyncTasks: the header query, the paged detail query and the printer query. Header edits are
 * saved at once through rightNowSave, which chains BalcurrTask and, after a customer change,
 * changeDiscount and a detail reload. An options PopupWindow offers submit, return, delete,
 * revoke, clear, load, refund, print and share actions, and MybroadcastReceiver keeps the list and
 * totals in step with the line-item screens.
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
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthRetpayActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthRetpayDetailActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundouthModiActivity extends BaseActivity implements TextView.OnEditorActionListener, KeyboardTools.OnSoftKeyboardShowListener {

	private ImageButton imgBtn_back;// common_back_option
	private ImageButton imgBtn_options;
	private TextView tv_title, tv_showRecord, tv_totalRecord, tv_showSumAmount;//common_wareout
	private TextView tv_showTotalMoney;
	private TextView tv_showSKC;
	private SwipeListView lv_wareouthmodi;
	private LinearLayout llyt_more;
	private CheckBox cb_more;
	private LinearLayout ll_hide;
	private LinearLayout ll_detail;
	private CheckBox cb_sort, cb_sort2;
	private TextView tv_noteNumber, tv_noteDate, tv_shop, tv_custname;//wareouth_add
	private EditText et_zibianhao;
	private RelativeLayout re_shop, re_detail, re_department, re_saleman;
	private ImageView iv_shop, iv_customer, iv_department, iv_saleman;
	private Button btn_shoukuan_detail;
	private Button imgBtn_addshangping, imgBtn_scanbarcode, imgBtn_quickaddware;
	private RelativeLayout re_customer;
	private RelativeLayout re_balcurr;
	private TextView tv_balcurr, tv_saleman, tv_department;
	private EditText et_remark;
	private LayoutInflater inflater;
	private View footer;
	private RelativeLayout re_remark;
	/**
	 * Detail rows as last delivered by MyTask. onPostExecute reassigns this field to the
	 * accumulated result, and the next MyTask starts from a copy of it, so every full reload
	 * clears it and resets page to 1 before executing.
	 */
	private ArrayList<Wareoutm> list = new ArrayList<Wareoutm>();
	/**
	 * Row count the server reports for the whole note. onLoad compares it with showNumber to
	 * decide whether another page exists, and the add and delete broadcasts adjust it by one
	 * without asking the server.
	 */
	private int finaltotal = 0;
	/**
	 * Total quantity of the note. It comes from the server's totalamt on each page load and from
	 * the adapter's getTotalAmount after local add, edit or delete, and it is written into the
	 * printed header.
	 */
	private int finalSum = 0;
	/**
	 * Total money of the note, rounded by ArithUtils.format on load and recomputed by the adapter
	 * after local changes; showNumber formats it for display and the print action copies it into
	 * wareouth.
	 */
	private double finalMoney = 0;
	/**
	 * Number of rows currently held, which is the size of the last MyTask result or the count
	 * returned by the adapter's add and delete methods.
	 */
	private int showNumber;
	private int finalSKC;
	private Wareoutm2Adapter adapter;
	/**
	 * Next page number MyTask will request. A page with rows moves it forward, reloads reset it to
	 * 1, and row deletion steps it back by one but never below 0.
	 */
	private int page = 1;
	/**
	 * Result code that the department picker returns; onActivityResult switches on result codes
	 * because every child screen is started with request code 0.
	 */
	private static final int RESULTCODE_DEPARTMENT = 7;
	private String custName;
	private String custname;
	private String houseName;
	/**
	 * accid and epname come from the intent. epname is compared with the note's operant to choose
	 * browse mode and is sent as the last operator for background printing; accname labels error
	 * prompts and shares.
	 */
	private String accid, epname, dptid,accname;
	private String levelid;
	private String epno, epid;
	private boolean isCommint;
	private String operant;
	/**
	 * Note state. "0" is editable, while "1" and "3" put the screen in browse mode. The value
	 * starts from the intent, becomes "3" after a successful submit and "1" after a checkout
	 * result.
	 */
	private String statetag;
	private String handNo;
	/**
	 * Snapshot of {noteId, noteNumber, noteDate} built in initView and handed to child screens.
	 * GetNoteInfoTask later updates noteId and noteNumber but does not rebuild this array.
	 */
	private String[] note;
	private static final String flag = "2";// 表示退库进行增删改的操作
	private static final String quick_flag = "7";// wareout类型是7
	/**
	 * Set on the first focus of the remark or hand-number field so the soft-keyboard monitor is
	 * attached only once; hasShow(false) from that monitor triggers the save.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	private RelativeLayout root_layout;
	/**
	 * Shop and customer ids stay empty until GetNoteInfoTask or a picker fills them. The click
	 * handlers treat both an empty string and "0" as nothing chosen.
	 */
	private String houseid = "";
	private String custid = "";
	private ImageView iv_charge;
	private RelativeLayout re_charge;
	private TextView tv_charge;
	/**
	 * Chosen by rightNowSave for each save. BalcurrTask reads it after fetching the balance, and a
	 * value of 1, set only by a customer change, makes it reapply that customer's discount to all
	 * lines.
	 */
	private int change_tag;
	private String noteNumber;
	private String noteDate;
	private Dialog dialog;
	private String remark;
	private String handno;
	private TextView tv_dialogTotalSum;
	private TextView tv_dialogTotalMoney;
	private TextView tv_diaologShowRecord;
	private TextView tv_dialogTotalRecord;
	private boolean isLoading;
	/**
	 * Customer price type and discount, defaulting to "0" and "1". GetNoteInfoTask and the
	 * customer picker replace them, and they are forwarded to each line-item screen.
	 */
	public String prov_pricetype = "0";
	public String prov_discount = "1";
	/**
	 * Set by rightNowSave for flag 3 so that only the changed field out of the hand number and the
	 * remark goes into the request.
	 */
	private boolean isSameHandno;
	private boolean isSameRemark;
	/**
	 * Values last confirmed by the server, seeded by GetNoteInfoTask and updated after a
	 * successful flag-3 save. rightNowSave compares the fields against them to skip saves that
	 * change nothing.
	 */
	private String lastHandno;
	private String lastRemark;
	private String noteId;
	private float y1 = 0, y2 = 0;
	/**
	 * "1" when the server reports the note as dated today. That value is needed before revoke is
	 * offered and hides the clear-note option.
	 */
	private String isToday = "0";
	private boolean isPay;
	private String twobarimage;
	private Dialog onNotedialog;
	private ListView lv_dialog;
	/**
	 * Next page of return requests that GetOnNoteTask will fetch; the load action resets it to 1
	 * before opening the picker dialog.
	 */
	private int onpage = 1;
	private List<Custorderh> list2 = new ArrayList<Custorderh>();
	private int showOnNumber;
	private boolean isOnLoading;
	/**
	 * Kept as Object and compared with equals(), so they match only after onScroll has stored both
	 * as boxed integers; before the first scroll they are null and no further page is requested.
	 */
	private Object onLastVisibleItem;
	private Object onTotalItemCount;
	private int finalOnSum;
	private double finalOnMoney;
	private int finalOntotal;
	private CustorderhAdapter madapter;
	/**
	 * 1 when the screen is opened from checkout. That switches the popup to a browse menu and
	 * makes result code 6 turn the screen read-only instead of closing it.
	 */
	private int fromCash;
	/**
	 * Header built by GetNoteInfoTask for printing and sharing. rightNowSave and the saleman and
	 * charge results write their changes into it so a printout matches the screen.
	 */
	private Wareouth wareouth;
	private MybroadcastReceiver receiver;
	private int position;
	private boolean isSort = true;//排序条件
	/**
	 * Header passed in the intent. Its statetag is the state on entry, and onBackPressed reports
	 * back only when that and the current state are both "0".
	 */
	private Wareouth wareouths;
	/**
	 * Clear flag from the server, defaulting to 1. 0 allows the clear-note option for submitted
	 * notes and 2 hides the revoke option.
	 */
	private int cleartag = 1;
	private int printWay;//打印方式(小票打印，后台打印)
	private static final String scanBarcode_flag = "402";
	
	private static final int progid = 1303;//打印模块ID
	/**
	 * Stays null until GetPrintParamsTask stores the print class, and getPrintWay then reads
	 * PrintClass from it; while null the last printWay value is used.
	 */
	private SharedPreferences sp;
	
	// 打印相关参数
	private int port;
	private String ipstr;
	private String prtid;

	// PopupWindow里的条目
	private RelativeLayout re_tijiao;
	private RelativeLayout re_shanchu;
	private RelativeLayout re_dayin;
	private RelativeLayout re_update_discount;
	private RelativeLayout re_revoke;
	private RelativeLayout re_setprinter;
	private RelativeLayout re_zairu;
	private RelativeLayout re_bgPrinter;
	private RelativeLayout re_refund;
	private RelativeLayout re_commit;
	private RelativeLayout re_quit;
	private RelativeLayout re_clearnote;
	private RelativeLayout re_wareouth_share;
	
	/**
	 * Sort direction sent to the detail query; cb_sort2 switches it between "asc" and "desc" and
	 * forces a reload from page 1.
	 */
	private String order ="desc";
	
	/**
	 * The three permission flags below are single digits read from fixed positions of the
	 * MainActivity permission strings in initView; 1 enables the matching menu action.
	 */
	private int qxparam_revoke;//退库撤单权限设置
	
	private int qxparam_syt;
	
	private int qxparam_clearnote;//清单权限判断条件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareouth_add);
		initView();
		setListener();
		registerBroadcast();
		//拿到单据信息
		new GetNoteInfoTask().execute();
		new MyTask().execute();
		new GetPrintParamsTask().execute();

	}

	/**
	 * Listens for the add, modify and delete broadcasts the line-item screens send; onDestroy
	 * unregisters the receiver, so it lives exactly as long as the activity.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.refundoutmadd");// 新增明细
		filter.addAction("action.refundoutmmodi");// 修改明细
		filter.addAction("action.refundoutmdelete");// 删除明细
		
		receiver = new MybroadcastReceiver();
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Reads the login data and the passed header, binds views and chooses the mode. It must run
	 * before setListener, which attaches listeners to the views bound here.
	 */
	private void initView() {
		//先获取数据
		accname = MainActivity.accname;
		epno = MainActivity.epno;
		epid = MainActivity.epid;
		levelid = MainActivity.levelid;
		String qxpublic = MainActivity.qxpublic;
		String rolepublic = MainActivity.rolepublic;
		
		Intent it = getIntent();
		accid = it.getStringExtra("accid");
		epname = it.getStringExtra("epname");
		// Index of this note in the calling list. It is echoed in every broadcast and result so
		// that screen can update or remove the right row.
		position = it.getIntExtra("position",0);
		fromCash = it.getIntExtra("fromCash", 0);
		wareouths = (Wareouth) it.getSerializableExtra("wareouth");
		statetag = wareouths.getStatetag();
		noteNumber = wareouths.getNoteno();
		noteId = wareouths.getNoteid();
		noteDate = wareouths.getNotedate();
		// Built from the intent header because the server copy is not loaded yet. Line-item,
		// quick-add and refund screens receive this array.
		note = new String[] {noteId, noteNumber, noteDate};
		handNo = wareouths.getHandno();
		
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		tv_title.setText("修改退库单");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
		imgBtn_addshangping = (Button) findViewById(R.id.img_wareouth_add_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareouth_add_barcode);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_wareouth_add_quickadd);
		
		iv_shop = (ImageView) findViewById(R.id.iv_wareout_shop);
		iv_customer = (ImageView) findViewById(R.id.iv_wareout_cust);

		re_shop = (RelativeLayout) findViewById(R.id.re_wareouth_add_house);
		re_customer = (RelativeLayout) findViewById(R.id.re_wareouth_add_customer);
		re_detail = (RelativeLayout) findViewById(R.id.re_wareouth_add_detail);
		re_saleman = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_saleman);
		iv_saleman = (ImageView) findViewById(R.id.iv_shopsaleh_add_saleman);
		tv_saleman = (TextView) findViewById(R.id.tv_shopsaleh_add_saleman);
		re_remark = (RelativeLayout) findViewById(R.id.relat_wareouth_add_remark);
		re_saleman.setVisibility(View.VISIBLE);
		re_remark.setVisibility(View.VISIBLE);
		
		re_department = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_department);
		iv_department = (ImageView) findViewById(R.id.iv_shopsaleh_add_department);
		tv_department = (TextView) findViewById(R.id.tv_shopsaleh_add_department);
		re_department.setVisibility(View.VISIBLE);
		
		re_charge = (RelativeLayout) findViewById(R.id.re_wareouth_add_charge);
		iv_charge = (ImageView) findViewById(R.id.iv_wareouth_add_charge);
		tv_charge = (TextView) findViewById(R.id.tv_wareouth_add_charge);
		re_charge.setVisibility(View.VISIBLE);
		
		re_balcurr = (RelativeLayout) findViewById(R.id.re_wareouth_add_balcurr);
		tv_balcurr = (TextView) findViewById(R.id.tv_wareouth_add_balcurr);
		
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
		
		llyt_more = (LinearLayout) findViewById(R.id.id_stickynavlayout_topview2);
		cb_more = (CheckBox) findViewById(R.id.cb_more);
		ll_hide = (LinearLayout) findViewById(R.id.linear_wareouth_add);
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);
		ll_detail = (LinearLayout) findViewById(R.id.linear_wareouth_add_detail);
		btn_shoukuan_detail = (Button) findViewById(R.id.btn_wareouthadd_shoukuan_detail);
		btn_shoukuan_detail.setText("退款明细");
		
		
		tv_noteNumber = (TextView) findViewById(R.id.tv_wareouth_add_danjuhao);//显示单据号信息
		tv_noteDate = (TextView) findViewById(R.id.tv_wareouth_add_date);
		tv_shop = (TextView) findViewById(R.id.tv_wareouth_add_shopName);
		tv_custname = (TextView) findViewById(R.id.tv_wareouth_add_custName);
		et_zibianhao = (EditText) findViewById(R.id.et_wareouth_add_zibianhao);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);//common_wareout
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount = (TextView) findViewById(R.id.tv_wareouth_showSumAmount);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_wareouth_showTotalMoney);
		tv_showSKC = (TextView) findViewById(R.id.tv_wareouth_show_skc);
		lv_wareouthmodi = (SwipeListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
		
		//底部加载
		inflater = LayoutInflater.from(this);
		// The footer holds the "loading" row shown while MyTask fetches another page; onItemClick
		// ignores taps on it.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_wareouthmodi.addFooterView(footer);
		// The adapter starts on the same list object as the field, so clearing list before a
		// reload empties the adapter's data too until MyTask hands it the new result.
		adapter = new Wareoutm2Adapter(this, list, lv_wareouthmodi,quick_flag);
		lv_wareouthmodi.setAdapter(adapter);
		//已提交或已提货,或登陆店员不是单据店员时,不可修改单据信息
		if (statetag.equals("1") || statetag.equals("3")) {//已提交,已提货
			lv_wareouthmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
			adapter.setStatetag(statetag);
			tv_title.setText("浏览退库单");
			
			re_customer.setEnabled(false);
			re_shop.setEnabled(false);
			et_zibianhao.setEnabled(false);
			re_department.setEnabled(false);
			iv_department.setVisibility(View.GONE);
			re_saleman.setEnabled(false);
			iv_saleman.setVisibility(View.GONE);
			imgBtn_addshangping.setEnabled(false);
			iv_shop.setVisibility(View.GONE);
			et_remark.setEnabled(false);
			iv_customer.setVisibility(View.GONE);
			imgBtn_addshangping.setVisibility(View.INVISIBLE);
			imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
			imgBtn_quickaddware.setVisibility(View.INVISIBLE);
			btn_shoukuan_detail.setVisibility(View.VISIBLE);
			// A picked-up note ("3") hides the refund-detail button that a submitted note ("1")
			// shows.
			if (statetag.equals("3")) {
				btn_shoukuan_detail.setVisibility(View.GONE);
			}
		}else if (!epname.equals(wareouths.getOperant())) {//若登陆店员与店员不相同,设置为浏览状态
			
			lv_wareouthmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
			adapter.setStatetag(statetag);
			tv_title.setText("\u6d4f?\u52b3\u4e1d\u737e?");
			
			re_customer.setEnabled(false);
			re_shop.setEnabled(false);
			iv_charge.setVisibility(View.GONE);
			re_charge.setEnabled(false);
			
			et_zibianhao.setEnabled(false);
			re_department.setEnabled(false);
			iv_department.setVisibility(View.GONE);
			re_saleman.setEnabled(false);
			iv_saleman.setVisibility(View.GONE);
			imgBtn_addshangping.setEnabled(false);
			iv_shop.setVisibility(View.GONE);
			et_remark.setEnabled(false);
			iv_customer.setVisibility(View.GONE);
			imgBtn_addshangping.setVisibility(View.INVISIBLE);
			imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
			imgBtn_quickaddware.setVisibility(View.INVISIBLE);
			
			btn_shoukuan_detail.setVisibility(View.GONE);
			// Hiding the options button leaves no way to open the popup menu, so none of its
			// actions are reachable for another clerk's note.
			imgBtn_options.setVisibility(View.GONE);
		}

		// These show the intent's values; GetNoteInfoTask overwrites them with the server copy
		// when it finishes.
		tv_noteNumber.setText(noteNumber);
		tv_noteDate.setText(noteDate);
		et_zibianhao.setText(handNo);
		tv_shop.setText(houseName);
		tv_custname.setText(custName);
		
		// Each flag is one character turned into an int, so position 6 of rolepublic equal to '1'
		// gives qxparam_revoke 1; the strings must be long enough for positions 6, 7 and 18.
		if(qxpublic != null)
		{
			qxparam_revoke = Integer.parseInt(String.valueOf(rolepublic.charAt(6)));
			qxparam_syt = Integer.parseInt(String.valueOf(qxpublic.charAt(18)));
			qxparam_clearnote = Integer.parseInt(String.valueOf(rolepublic.charAt(7)));
		}
	}

	/**
	 * The activity itself is the click, item-click, scroll, editor-action and focus listener, and
	 * onClick routes by view id, including the popup items bound in initPopupWindow.
	 */
	private void setListener() {
		//设置共同关心的事件监听器
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		re_department.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		re_customer.setOnClickListener(this);
		lv_wareouthmodi.setOnItemClickListener(this);
		lv_wareouthmodi.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		re_saleman.setOnClickListener(this);
		btn_shoukuan_detail.setOnClickListener(this);
		et_remark.setOnEditorActionListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		re_charge.setOnClickListener(this);
		
		// 设置更多按钮的监听器
		cb_more.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					llyt_more.setVisibility(View.VISIBLE);
				}else {
					llyt_more.setVisibility(View.GONE);
				}
			}
		});
		
		// 设置单据按钮监听器
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isSort = true;
				}else {
					isSort = false;
				}
				// Paging restarts at 1 and both lists are emptied first because MyTask appends the
				// fetched page to a copy of list; without the clear, the old rows would stay ahead
				// of the re-sorted ones.
				page =1;
				if (adapter != null) {
					adapter.clear();
					list.clear();
					listWareoutm.clear();
				}
				new MyTask().execute();
			}
		});
		// 设置单据排序按钮监听器
				cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							order ="asc";
						}else {
							order ="desc";
						}
						// Same reset as the other sort box, but it notifies the adapter instead of
						// clearing it, relying on list being the adapter's data.
						page =1;
						if (adapter != null) {
							list.clear();
							listWareoutm.clear();
							adapter.notifyDataSetChanged();
						}
						new MyTask().execute();
					}
				});
		
		// ListView子选项的滑动监听器
		lv_wareouthmodi
		.setSwipeListViewListener(new BaseSwipeListViewListener() {
			// A front-view tap closes any open swipe row and then opens WareoutmModi2Activity with
			// the same extras as onItemClick; its result comes back through onActivityResult or
			// the detail broadcasts.
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				lv_wareouthmodi.closeOpenedItems();
				
				Intent intent = new Intent(RefundouthModiActivity.this, WareoutmModi2Activity.class);
				//上传accid,note,position,WAREID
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
				intent.putExtra("quick_flag", quick_flag);
				intent.putExtra("wareid", wareoutm.getWareid());
				intent.putExtra("saleid", wareoutm.getSaleid());
				intent.putExtra("operant", operant);
				
				startActivityForResult(intent, 0);//进入商品明细修改界面
			}

			// The left offset is the window width minus one item button, so only the button area
			// slides into view; with a 1080 px width and a 200 px button the offset is 880.
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				lv_wareouthmodi.setOffsetLeft(BaseTools.getWindowsWidth(RefundouthModiActivity.this)
						- getResources().getDimension(R.dimen.item_btn_width));
			}
		});
	}
	
	/**
	 * Both editable header fields attach the same keyboard monitor, and the null check stops a
	 * second focus from adding another global layout listener.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == et_remark.getId()) {
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
			}
		}else if (v.getId() == et_zibianhao.getId()) {
			if (onGlobalLayoutListener == null) {
		    	onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
			}
		}
		
	}
	
	/**
	 * Called by the keyboard monitor. Hiding the keyboard acts as "editing finished", and
	 * rightNowSave(3) itself skips the request when the hand number and remark match the last
	 * saved values.
	 */
	@Override
	public void hasShow(boolean isShow) {
		if (isShow) {//软键盘弹出
			Log.v("hasShow", "软键盘弹出");
		}else{//软键盘消失去执行请求
			rightNowSave(3);
		}
	}
	
	/**
	 * All child screens are started with request code 0, so their answers are told apart only by
	 * the result code in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clearing goes through showDialog flag 5, and only the confirm button calls clear().
		case R.id.re_wareouth_clearnote:
			mPopupWindow.dismiss();
			showDialog(5, "确定将" + noteNumber 
					+ "单据冲单么？\n提示：冲单只冲抵商品数量，不冲抵账务流水。请您仔细核实单据账务后及时同步到系统。");
			break;
		// Passes the note number and the displayed total money as strings read from the views, so
		// they reflect the latest local totals.
		case R.id.btn_wareouthadd_shoukuan_detail: {//点击按钮,显示退款明细
			String noteno = tv_noteNumber.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			
			Intent intent2 = new Intent(RefundouthModiActivity.this, WareouthRetpayDetailActivity.class);
			intent2.putExtra("noteno", noteno);
			intent2.putExtra("totalcurr", totalcurr);//单据金额
			intent2.putExtra("houseid", houseid);
			startActivity(intent2);
			                        
			break;
		}
		case R.id.re_shopsaleh_add_department://点击条目,去选择部门
			Intent intent = new Intent(RefundouthModiActivity.this,
					DepartMentHelpActivity.class);
			startActivityForResult(intent, 0);
			break;
		// A salesperson can be chosen only once a real shop is set, because the picker is filtered
		// by houseid.
		case R.id.re_shopsaleh_add_saleman:
			if (!TextUtils.isEmpty(houseid) && !"0".equals(houseid)) {
				Intent intent2 = new Intent(RefundouthModiActivity.this,
						WaresaleManActivity.class);
				//上传accid,noteno,houseid,progid
				String noteno = tv_noteNumber.getText().toString();
				intent2.putExtra("accid", accid);
				intent2.putExtra("noteno", noteno);
				intent2.putExtra("houseid", houseid);
				intent2.putExtra("progid", progid);
				
				startActivityForResult(intent2, 0);
			}else {
				Toast.makeText(RefundouthModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			}
			break;
		// HouseHelpActivity answers with result code 4, which saves the shop through
		// rightNowSave(1).
		case R.id.re_wareouth_add_house:// 选择店铺
			Intent intent1 = new Intent(RefundouthModiActivity.this,
					HouseHelpActivity.class);
			intent1.putExtra("qxfs", 3);
			intent1.putExtra("accid", accid);
			startActivityForResult(intent1, 0);
			break;
		// CustomerHelpActivity answers with result code 31, which saves the customer and then
		// re-prices the lines.
		case R.id.re_wareouth_add_customer:
			Intent intent3 = new Intent(RefundouthModiActivity.this,
					CustomerHelpActivity.class);
			intent3.putExtra("accid", accid);
			intent3.putExtra("isVisible", true);
			startActivityForResult(intent3, 0);
			break;
		// NoteCharge2Activity answers with result code 14 carrying the new charge amount.
		case R.id.re_wareouth_add_charge: {//销售费用
			String noteno2 = tv_noteNumber.getText().toString().trim();
			if (TextUtils.isEmpty(noteno2)) {
				Toast.makeText(RefundouthModiActivity.this, "单据号为空不能选销售费用！", Toast.LENGTH_SHORT).show();
			}else {
				Intent intent4 = new Intent(RefundouthModiActivity.this, NoteCharge2Activity.class);
				intent4.putExtra("noteno", noteno2);
				intent4.putExtra("statetag", statetag);
				intent4.putExtra("flag", flag);
				startActivityForResult(intent4, 0);
			}
			break;
		}
		// Adding lines needs all three note parts and a real customer and shop, since the next
		// screen writes lines against that note and prices them for that customer.
		case R.id.img_wareouth_add_add:// 进入前先判断单据号客户
			if (!TextUtils.isEmpty(note[0]) && !TextUtils.isEmpty(note[1])
					&& !TextUtils.isEmpty(note[2])) {
				custname = tv_custname.getText().toString();
				if (!TextUtils.isEmpty(custname) && !TextUtils.isEmpty(custid) && !TextUtils.isEmpty(houseid)
						&& !"0".equals(custid) && !"0".equals(houseid)) {
					int size = adapter.getCount();
					String totalamt = tv_showSumAmount.getText().toString();
					String totalcurr = tv_showTotalMoney.getText().toString();
					// The hand number is upper-cased, trimmed and stripped of spaces, so " ab 12 "
					// is sent as "AB12".
					String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
					String remark = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
					Intent intent4 = new Intent(RefundouthModiActivity.this, WaremQuickAdd2Activity.class);
					intent4.putExtra("quick_flag", quick_flag);
					intent4.putExtra("note", note);
					intent4.putExtra("prov_pricetype", prov_pricetype);
					intent4.putExtra("prov_discount", prov_discount);
					intent4.putExtra("custid", custid);
					intent4.putExtra("houseid", houseid);
					intent4.putExtra("totalcurr", totalcurr);
					intent4.putExtra("totalamt", totalamt);
					intent4.putExtra("custname", custname);
					intent4.putExtra("flag", flag);
					intent4.putExtra("handno", handno);
					intent4.putExtra("remark", remark);
					intent4.putExtra("size", size);
					intent4.putExtra("finalsum", finalSum);
					intent4.putExtra("finalmoney", finalMoney);
					
					startActivityForResult(intent4, 0);
				}else {
					Toast.makeText(RefundouthModiActivity.this, "请先选择客户,店铺", Toast.LENGTH_SHORT)
					.show();
				}
			}else {
				Toast.makeText(RefundouthModiActivity.this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			}
			break;
		// Unlike the other add paths, the barcode screen receives only the note number string,
		// read from the view, not the note array.
		case R.id.img_wareouth_add_barcode:// 进入前先判断单据号客户
			custname = tv_custname.getText().toString();
			String noteno2 = tv_noteNumber.getText().toString();
			if (TextUtils.isEmpty(noteno2)) {
				Toast.makeText(RefundouthModiActivity.this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
			}else {
				if (!TextUtils.isEmpty(custname) && !TextUtils.isEmpty(custid) && !TextUtils.isEmpty(houseid)
						&& !"0".equals(custid) && !"0".equals(houseid)) {
					
					Intent intent4 = new Intent(RefundouthModiActivity.this, WareinScanbarcodeActivity.class);
					intent4.putExtra("note", noteno2);
					intent4.putExtra("prov_pricetype", prov_pricetype);
					intent4.putExtra("prov_discount", prov_discount);
					intent4.putExtra("scanBarcode_flag", scanBarcode_flag);
					intent4.putExtra("custid", custid);
					intent4.putExtra("houseid", houseid);
					startActivityForResult(intent4, 0);
				}else {
					Toast.makeText(RefundouthModiActivity.this, "请先选择客户,店铺", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.img_wareouth_add_quickadd:// 快捷开单
			if (!TextUtils.isEmpty(tv_custname.getText().toString())
					&& !TextUtils.isEmpty(custid) && !TextUtils.isEmpty(houseid)
					&& !"0".equals(custid) && !"0".equals(houseid)) {
					String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
					String remark = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
					// A value equal to the last saved one is sent as empty, and the saved copy is
					// cleared too, so a later rightNowSave(3) sees a difference and sends the
					// field again.
					if (!TextUtils.isEmpty(handno) && handno.equals(lastHandno)) {
						handno = "";
						lastHandno = "";
					}
					if (!TextUtils.isEmpty(remark) && remark.equals(lastRemark)) {
						remark = "";
						lastRemark = "";
					}
					Intent intent4 = new Intent(RefundouthModiActivity.this, WaremQuickAddActivity.class);
					intent4.putExtra("prov_pricetype", prov_pricetype);
					intent4.putExtra("prov_discount", prov_discount);
					intent4.putExtra("quick_flag", quick_flag);
					intent4.putExtra("note", note);
					intent4.putExtra("custid", custid);
					intent4.putExtra("houseid", houseid);
					intent4.putExtra("handno", handno);
					intent4.putExtra("flag", "3");
					intent4.putExtra("remark", remark);
					
					startActivityForResult(intent4, 0);
			}else {
				Toast.makeText(RefundouthModiActivity.this, "请先选择客户,店铺", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		// getPopuoWindowInstance builds the menu on first use or refreshes the print items and
		// closes an open menu, and showAsDropDown then shows it under the options button.
		case R.id.img_common_options_option:
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		case R.id.re_wareouth_share://退库单的分享
			mPopupWindow.dismiss();
			
			new NoteShareTask().execute();
			
			break;
		// Refund needs the note parts, a shop name, a customer name and at least one line; the
		// checkout screen gets the current totals read from the views.
		case R.id.re_refund: {//退款
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			if (noteid != null && noteno != null && notedate != null) {
				String custName = tv_custname.getText().toString();
				if (TextUtils.isEmpty(tv_shop.getText().toString())) {
					Toast.makeText(this, "请选择店铺", Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(custName)) {
					Toast.makeText(this, "请选择客户资料", Toast.LENGTH_SHORT).show();
				}else if (houseid != null && custid != null) {
					int count = adapter.getCount();
					if (count == 0) {
						Toast.makeText(RefundouthModiActivity.this, "无商品明细,不可结账!", Toast.LENGTH_SHORT).show();
					}else {
						mPopupWindow.dismiss();
						String totalamt = tv_showSumAmount.getText().toString();
						String totalcurr = tv_showTotalMoney.getText().toString();
						String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
						String remark = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
						
						Intent intent5 = new Intent(RefundouthModiActivity.this, WareouthRetpayActivity.class);
						intent5.putExtra("noteid", noteid);
						intent5.putExtra("noteno", noteno);
						intent5.putExtra("notedate", notedate);
						intent5.putExtra("houseid", houseid);
						intent5.putExtra("totalcurr", totalcurr);
						intent5.putExtra("totalamt", totalamt);
						intent5.putExtra("custid", custid);
						intent5.putExtra("houseid", houseid);
						intent5.putExtra("custname", custName);
						intent5.putExtra("position", position);
						intent5.putExtra("flag", flag);
						intent5.putExtra("handno", handno);
						intent5.putExtra("remark", remark);
						intent5.putExtra("fromcash", fromCash);
						
						startActivityForResult(intent5, 0);
					}
				}else {
					Toast.makeText(this, "houseid,custid,有null值问题", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(RefundouthModiActivity.this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			}

			break;
		}
		// Submitting to the cashier needs a real shop, a customer and at least one line, and
		// showDialog flag 1 leads to commit(0).
		case R.id.re_commit_tocash:
			if (!TextUtils.isEmpty(houseid) && !houseid.equals("0")) {
				if (TextUtils.isEmpty(custid)) {
					Toast.makeText(RefundouthModiActivity.this, "请选择客户", Toast.LENGTH_SHORT).show();
				}else {
					int count = adapter.getCount();
					if (count == 0) {
						Toast.makeText(RefundouthModiActivity.this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
					}else {
						mPopupWindow.dismiss();
						showDialog(1, "是否确定提交单据到收银台？");
					}
				}
			}else {
				Toast.makeText(RefundouthModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.re_commons_zairu:
			mPopupWindow.dismiss();
			if (TextUtils.isEmpty(houseid)) {
				Toast.makeText(RefundouthModiActivity.this, "请选店铺", Toast.LENGTH_SHORT).show();
			}else {
				if (TextUtils.isEmpty(custid)) {
					Toast.makeText(RefundouthModiActivity.this, "请选择客户", Toast.LENGTH_SHORT).show();
				}else {
					// The picker's paging state is reset so GetOnNoteTask starts again at page 1
					// with an empty list and zero totals.
					onpage = 1;
					listCustorderh.clear();
					showOnNumber = 0;
					madapter = null;
					finalOntotal = 0;
					finalOnSum = 0;
					finalOnMoney = 0;
					showGetOnNoteDialog();
				}
			}
			break;
		case R.id.re_shanchu:
			mPopupWindow.dismiss();
			showDialog(2, "单据删除后不能恢复,是否继续删除？");
			break;
		case R.id.re_update_discount:
			mPopupWindow.dismiss();
			showUpdateDialog();
			break;
		// Returning the note is confirmed with flag 4, which calls commit(1).
		case R.id.re_refund_note:
			if (!TextUtils.isEmpty(houseid) && !houseid.equals("0")) {
				if (TextUtils.isEmpty(custid)) {
					Toast.makeText(RefundouthModiActivity.this, "请选择客户", Toast.LENGTH_SHORT).show();
				}else {
					mPopupWindow.dismiss();
					showDialog(4, "是否确定退单？");
				}
			}else {
				Toast.makeText(RefundouthModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.re_note_revoke:
			//弹出dialog是否确定撤单
			mPopupWindow.dismiss();
			showDialog(3, "是否确定撤单？");
			break;
		// Printing needs the header from GetNoteInfoTask; its totals are overwritten with the
		// current sums first, so 12.5 of money is sent as "12.5".
		case R.id.re_dayin:
			mPopupWindow.dismiss();
			if (wareouth == null) {
				Toast.makeText(RefundouthModiActivity.this, "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
				break;
			}
			// Devices below API 18 get the classic Bluetooth scanner screen, later ones the
			// Bluetooth low energy screen; both receive the same extras.
			if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2) { //android 4.3以下版本
				Intent intent7 = new Intent();
				intent7.setClass(RefundouthModiActivity.this, MinScanBluetoothActivity.class);
				wareouth.setTotalamt(finalSum+"");
				wareouth.setTotalcurr(finalMoney+"");
				intent7.putExtra("REFOUNDOUT", wareouth);
				intent7.putExtra("HOUSEID", houseid);
				intent7.putExtra("TAG", progid);
				startActivity(intent7);
			}else{ //android 4.3及以上使用蓝牙4.0 来连接
				Intent intent7 = new Intent();
				intent7.setClass(RefundouthModiActivity.this, ScanBluetoothActivity.class);
				wareouth.setTotalamt(finalSum+"");
				wareouth.setTotalcurr(finalMoney+"");
				intent7.putExtra("REFOUNDOUT", wareouth);
				intent7.putExtra("HOUSEID", houseid);
				intent7.putExtra("TAG", progid);
				startActivity(intent7);
			}
			break;
		case R.id.re_note_settingprinter:
			mPopupWindow.dismiss();
			Intent intent6 = new Intent();
			intent6.setClass(RefundouthModiActivity.this, SettingPrinterActivity.class);
			intent6.putExtra("PROGID", "1303");
			intent6.putExtra("HOUSEID", houseid);
			startActivityForResult(intent6, 0);
			break;
		case R.id.re_bgprinter:
			//后台打印
			mPopupWindow.dismiss();
			// With both a print-server address and a printer IP known, the data goes straight to
			// the printer through BgPrintUtil; otherwise the server is asked to queue the job.
			if (!TextUtils.isEmpty(MainActivity.prtserip)
					&& !TextUtils.isEmpty(ipstr)) {
				BgPrintUtil bgPrint = new BgPrintUtil(this, progid, noteNumber, prtid, houseid);
				bgPrint.sendDataToBgPrinter();
			}else{
				new BackgroudPrintTask().execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the typed discount before calling changeDiscount. "0.85" and "1" pass the format
	 * checks, while "2", "1.5", "05", "0." and ".5" are rejected; a passing value must also be at
	 * least Constants.YHRATE.
	 */
	private void showUpdateDialog() {
		final Dialog updateDialog = new Dialog(this);
		updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateDialog.setContentView(R.layout.custom_dialog_update_discount);
		final EditText et = (EditText) updateDialog.findViewById(R.id.et_custom_update_discount);
		Button btn = (Button) updateDialog.findViewById(R.id.btn_custom_update_discount);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newDiscount = et.getText().toString().trim().replace(" ", "");
				if (TextUtils.isEmpty(newDiscount)) {
					Toast.makeText(RefundouthModiActivity.this, "请输入将要修改的折扣！", Toast.LENGTH_SHORT).show();
				}else {
					// The first character must be a digit no greater than 1; a value starting with
					// '.' is refused as a format error.
					if (!newDiscount.equals(".") && newDiscount.charAt(0) != '.') {
						int firstDigit = Integer.parseInt(Character.toString(newDiscount.charAt(0)));
						if (firstDigit > 1) {
							et.setText("");
							Toast.makeText(RefundouthModiActivity.this, "请输入小于1的折扣数", Toast.LENGTH_SHORT).show();
						}else {
							// A value longer than one character must start with "0." and continue
							// with more characters, so discounts of 1 or more with decimals cannot
							// get through.
							if (newDiscount.length() > 1) {
								if (newDiscount.charAt(0) == '0') {
									if (newDiscount.charAt(1) != '.') {
										et.setText("");
										Toast.makeText(RefundouthModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
										return ;
									}else {
										if (newDiscount.equals("0.")) {
											et.setText("");
											Toast.makeText(RefundouthModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
											return ;
										}
									}
								}else {
									et.setText("");
									Toast.makeText(RefundouthModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
									return ;
								}
							}
							// Only after the format checks does the value go through
							// Double.parseDouble and get compared with the minimum rate.
							if (Double.parseDouble(newDiscount)< Double.parseDouble(Constants.YHRATE)) {
								et.setText("");
								Toast.makeText(RefundouthModiActivity.this, "折扣不能低于最低优惠率", Toast.LENGTH_SHORT).show();
							}else {
								updateDialog.dismiss();
								changeDiscount(newDiscount);
							}
						}
					}else {
						Toast.makeText(RefundouthModiActivity.this, "请输入正确的折扣格式！", Toast.LENGTH_SHORT).show();
						et.setText("");
					}
				}
			}
		});
		updateDialog.show();
	}
	
	/**
	 * Reports the edited header back to the list screen, but only for a note that was editable on
	 * entry and still is; otherwise it just closes.
	 */
	@Override
	public void onBackPressed() {
		String old_statetag = wareouths.getStatetag();//开始保存旧的statetag
		// Inside this branch the state is "0", so the operant is always replaced by the logged-in
		// name before the header is broadcast.
		if (old_statetag.equals("0") && statetag.equals("0")) {
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String handno = et_zibianhao.getText().toString();
			String statetag = wareouths.getStatetag();
			String house = tv_shop.getText().toString();
			String cust = tv_custname.getText().toString();
			if (!statetag.equals("1")) {
				operant = epname;
			}
			String totalamt = tv_showSumAmount.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			String noteCharges = tv_charge.getText().toString();
			// The broadcast total includes the charges, so a line total and a charge are added as
			// text values through ArithUtils.add2.
			totalcurr = ArithUtils.add2(totalcurr, noteCharges);//加销售费用销售单总金额一起显示
			
			Intent it = new Intent();
			it.setAction("action.refundouthmodi.back");
			Wareouth wareouth = new Wareouth(noteid, noteno,accid, notedate, houseid, custid, operant, statetag, handno, totalamt, totalcurr, house, cust);
			it.putExtra("position", position);
			it.putExtra("wareouth", wareouth);
			sendBroadcast(it);
			
			super.onBackPressed();
		}else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Done and Next both save the hand number and remark; returning false lets the editor still
	 * perform its default action, such as moving focus.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			rightNowSave(3);
		}else if (actionId == EditorInfo.IME_ACTION_NEXT) {
			rightNowSave(3);
		}
		return false;
	}

	/**
	 * UMShareAPI gets the result first so a share started from this screen can finish its
	 * callback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		
		// RESULT_OK reloads all items from page 1.
		case RESULT_OK:// 重新加载数据
			page = 1;
			listWareoutm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			new MyTask().execute();
			
			break;
		// Selected salespeople are joined with commas, so two names become "name1,name2"; only the
		// display and the print header change, and no save request is sent.
		case 3:
			@SuppressWarnings("unchecked")
			List<WaresaleMan> listChoice = (List<WaresaleMan>) data.getSerializableExtra("saleman");
			if (listChoice != null && listChoice.size() != 0) {
				// The buffer puts a comma before each name except the first.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < listChoice.size(); i++) {
					String epname2 = listChoice.get(i).getEpname();
					if (i == 0) {
						sb.append(epname2);
					}else {
						sb.append("," + epname2);
					}
				}
				tv_saleman.setText(sb.toString());
				if (wareouth != null) {
					wareouth.setSaleman(sb.toString());
				}
			}else {
				Toast.makeText(this, "没有选择销售人员", Toast.LENGTH_SHORT).show();
			}
			break;
		// An empty houseid hides the balance row and skips the save; a valid one saves the shop
		// and then refreshes the balance.
		case 4:// HouseHelpActivity
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			houseid = store.getHouseid();
			twobarimage = store.getTwobarimage();
			tv_shop.setText(store.getHousename());
			if (TextUtils.isEmpty(houseid)) {
				Toast.makeText(RefundouthModiActivity.this,
						"获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
				tv_balcurr.setText("");
				re_balcurr.setVisibility(View.GONE);
			}else {
				re_balcurr.setVisibility(View.VISIBLE);
				rightNowSave(1);
			}
			break;
		case 5:
			listWareoutm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			new MyTask().execute();
			break;
		// After checkout from the cashier flow the screen turns read-only in place; otherwise it
		// passes code 6 up to the caller and closes.
		case 6:
			if (fromCash == 1) {
				isPay = true;
				statetag = "1";
				btn_shoukuan_detail.setVisibility(View.VISIBLE);
				if (mPopupWindow != null) {
					re_zairu.setVisibility(View.GONE);
					re_update_discount.setVisibility(View.GONE);
					re_shanchu.setVisibility(View.GONE);
					re_refund.setVisibility(View.GONE);
					
					if (statetag.equals("1")) {//已提交
						// Here revoke is offered to ADMIN, level 0 or the revoke right on same-day
						// notes, as in initPopupWindow.
						if ((epno.equals("ADMIN") || levelid.equals("0") || qxparam_revoke == 1) && isToday.equals("1"))
							re_revoke.setVisibility(View.VISIBLE);
					}
					
					re_commit.setVisibility(View.GONE);
					re_quit.setVisibility(View.GONE);
					re_setprinter.setVisibility(View.VISIBLE);
					re_dayin.setVisibility(View.VISIBLE);
					re_bgPrinter.setVisibility(View.VISIBLE);
				}else {
					initPopupWindow();//调出对话框
				}
				tv_title.setText("浏览退库单");
				re_customer.setEnabled(false);
				re_shop.setEnabled(false);
				et_zibianhao.setEnabled(false);
				imgBtn_addshangping.setEnabled(false);
				iv_shop.setVisibility(View.GONE);
				et_remark.setEnabled(false);
				iv_customer.setVisibility(View.GONE);
				imgBtn_addshangping.setVisibility(View.GONE);
				imgBtn_scanbarcode.setVisibility(View.GONE);
				imgBtn_quickaddware.setVisibility(View.GONE);
			}else {
				setResult(6);
				finish();
			}
			break;
		// An empty department id clears the label instead of saving; a valid one is saved with
		// flag 4.
		case RESULTCODE_DEPARTMENT:// DepartMentHelpActivity
			Salecode mSalecode = (Salecode) data.getSerializableExtra("depart");
			String depart = mSalecode.getSalename();
			tv_department.setText(depart);
			dptid = mSalecode.getSaleid();
			if (TextUtils.isEmpty(dptid)) {
				tv_department.setText("");
				Toast.makeText(RefundouthModiActivity.this,
						"获取部门失败,请重新选择！", Toast.LENGTH_SHORT).show();
			}else {
				rightNowSave(4);
			}
			break;
		// The new charge feeds the printed header and is added to the total when going back.
		case 14://销售费用额是14
			String money = data.getStringExtra("chargeMoney");
			tv_charge.setText(money);
			if (wareouth != null) {
				wareouth.setTotalcost(money);
			}
			break;
		// Price type and discount are taken from the chosen customer before the save, because the
		// discount reapplied after the balance query is prov_discount.
		case 31://CustomerHelpActivity
			Customer cust = (Customer) data.getSerializableExtra("customer");
			prov_pricetype = cust.getPricetype();
			prov_discount = cust.getDiscount();
			custid = cust.getCustid();
			custname = cust.getCustname();
			tv_custname.setText(custname);
			if (TextUtils.isEmpty(custid)) {
				Toast.makeText(RefundouthModiActivity.this,
						"获取客户资料失败,请重新选择客户", Toast.LENGTH_SHORT).show();
				tv_balcurr.setText("");
				re_balcurr.setVisibility(View.GONE);
			}else {
				re_balcurr.setVisibility(View.VISIBLE);
				rightNowSave(2);
			}
			break;
		// Printer settings returned by SettingPrinterActivity replace the values loaded by
		// GetPrintParamsTask.
		case 38:
			ipstr = data.getStringExtra("ipstr");
	        port = data.getIntExtra("port", 0);
	        prtid = data.getStringExtra("prtid");
			break;
		default:
			break;
		}
	}

	/**
	 * Serves both the detail list and the return-request list in the picker dialog, which is told
	 * apart by the parent's id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == lv_wareouthmodi.getId()) {
			if (view == footer) {
				return;
			}
			// The row's swipe-back view is hidden and disabled so the delete button cannot show
			// while the edit screen opens.
			RelativeLayout btn_del = (RelativeLayout) view.findViewById(R.id.id_back);
			btn_del.setVisibility(View.GONE);
			btn_del.setEnabled(false);
			
			Intent intent = new Intent(RefundouthModiActivity.this, WareoutmModi2Activity.class);
			//上传accid,note,position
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
			intent.putExtra("quick_flag", quick_flag);
			intent.putExtra("wareid", wareoutm.getWareid());
			intent.putExtra("saleid", wareoutm.getSaleid());
			intent.putExtra("operant", operant);
			
			startActivityForResult(intent, 0);//进入商品明细修改界面
		}else if (parent.getId() == lv_dialog.getId()) {
			if (onNotedialog.isShowing() && onNotedialog != null) {
				onNotedialog.dismiss();
				onNotedialog = null;
			}
			Custorderh custorderh = (Custorderh) lv_dialog.getItemAtPosition(position);
			String cust_noteno = custorderh.getNoteno();
			if (cust_noteno != null && !cust_noteno.equals("")) {
				onLoadingNote(cust_noteno);
			}else {
				Toast.makeText(RefundouthModiActivity.this, "客户订单获取失败,请重新获取！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Only records positions for onScrollStateChanged; the total count includes the footer row, so
	 * 19 rows plus the footer give 20.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		
	}

	private int totalItemCount;
	private int lastVisibleItem;

	/**
	 * A page is fetched only when the scroll stops with the last item visible and no load is
	 * running; isLoading blocks repeats until MyTask finishes.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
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

	/**
	 * Stops when every reported row is held: with 20 of 45 rows it fetches the next page, and with
	 * 45 of 45 it hides the footer and shows a toast.
	 */
	private void onLoad() {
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
		// Reusing the built menu keeps its visibility setup, and getPrintWay refreshes only the
		// two print items from the stored print class.
		if (mPopupWindow != null) {
			getPrintWay();
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}

	/**
	 * 弹出Popupwindow
	 */
	private PopupWindow mPopupWindow;

	/**
	 * Builds the options menu and sets each item's visibility from fromCash, statetag, isToday,
	 * cleartag and the permission flags, so it depends on GetNoteInfoTask having filled those
	 * fields.
	 */
	private void initPopupWindow() {
		// 获取自定义布局文件popup_window.xml的视图
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window, null);
		mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Outside-touch dismissal needs the background drawable set below.
		mPopupWindow.setOutsideTouchable(true);// 设置点击窗口外边窗口消失
		mPopupWindow.setFocusable(true);// 设置窗口获得焦点
		// 设置窗口的背景
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
		re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
		re_update_discount = (RelativeLayout) popupWindow.findViewById(R.id.re_update_discount);
		re_revoke = (RelativeLayout) popupWindow.findViewById(R.id.re_note_revoke);
		re_setprinter = (RelativeLayout) popupWindow.findViewById(R.id.re_note_settingprinter);
		re_zairu = (RelativeLayout) popupWindow.findViewById(R.id.re_commons_zairu);
		re_bgPrinter = (RelativeLayout) popupWindow.findViewById(R.id.re_bgprinter);
		re_refund = (RelativeLayout) popupWindow.findViewById(R.id.re_refund);
		re_commit = (RelativeLayout) popupWindow .findViewById(R.id.re_commit_tocash);
		re_quit = (RelativeLayout) popupWindow .findViewById(R.id.re_refund_note);
		re_clearnote = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_clearnote);
		re_wareouth_share = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_share);
		
		// Defaults for an editable note; the branches below hide or reveal items per state.
		re_tijiao.setVisibility(View.GONE);
		re_commit.setVisibility(View.VISIBLE);
		re_zairu.setVisibility(View.VISIBLE);
		re_refund.setVisibility(View.VISIBLE);

		re_zairu.setOnClickListener(this);
		re_commit.setOnClickListener(this);
		re_update_discount.setOnClickListener(this);
		re_revoke.setOnClickListener(this);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_setprinter.setOnClickListener(this);
		re_bgPrinter.setOnClickListener(this);
		re_refund.setOnClickListener(this);
		re_clearnote.setOnClickListener(this);
		
		//如果是从结账跳进来的直接浏览
		if (fromCash == 1) {
			// From checkout the menu only browses, prints or returns the note; a submitted note
			// may also be revoked, cleared or shared.
			re_update_discount.setVisibility(View.GONE);
			re_zairu.setVisibility(View.GONE);
			re_commit.setVisibility(View.GONE);
			re_shanchu.setVisibility(View.GONE);
			//如果是已提交
			if (statetag.equals("1")) {
				re_setprinter.setVisibility(View.VISIBLE);
				re_refund.setVisibility(View.GONE);
				//撤单权限
				if ((levelid.equals("0") || qxparam_revoke == 1) && isToday.equals("1"))
				{
					re_revoke.setVisibility(View.VISIBLE);
				}
				getPrintWay();
				// Clearing is offered only for a submitted note not yet cleared, with the clear
				// permission, and not dated today.
				if (cleartag == 0 && qxparam_clearnote == 1 && !isToday.equals("1")) {//若单据是已提交并且cleartag未被清单过
					re_clearnote.setVisibility(View.VISIBLE);
				}else {
					re_clearnote.setVisibility(View.GONE);
				}
				
				if (cleartag == 2) {//已清单不能撤单
					re_revoke.setVisibility(View.GONE);
				}
				re_wareouth_share.setOnClickListener(this);
				re_wareouth_share.setVisibility(View.VISIBLE);
			}else {
				re_quit.setVisibility(View.VISIBLE);
				re_quit.setOnClickListener(this);
				re_bgPrinter.setVisibility(View.GONE);
				re_setprinter.setVisibility(View.VISIBLE);
				getPrintWay();
			}
		}else {
			// A picked-up note keeps only printing and printer setup.
			if (statetag.equals("3")) {
				re_refund.setVisibility(View.GONE);
				re_commit.setVisibility(View.GONE);
				re_shanchu.setVisibility(View.GONE);
				re_update_discount.setVisibility(View.GONE);
				re_zairu.setVisibility(View.GONE);
				re_bgPrinter.setVisibility(View.GONE);
				
				re_setprinter.setVisibility(View.VISIBLE);
				re_dayin.setVisibility(View.VISIBLE);
				
				getPrintWay();
			}else if (statetag.equals("1")) {//已提交
				//撤单权限
				if ((levelid.equals("0") || qxparam_revoke == 1) && isToday.equals("1"))
				{
					re_revoke.setVisibility(View.VISIBLE);
				}
				re_setprinter.setVisibility(View.VISIBLE);
				re_shanchu.setVisibility(View.GONE);
				re_refund.setVisibility(View.GONE);
				re_update_discount.setVisibility(View.GONE);
				re_zairu.setVisibility(View.GONE);
				re_commit.setVisibility(View.GONE);
				getPrintWay();
				if (cleartag == 0 && qxparam_clearnote == 1 && !isToday.equals("1")) {//若单据是已提交并且cleartag未被清单过
					re_clearnote.setVisibility(View.VISIBLE);
				}else {
					re_clearnote.setVisibility(View.GONE);
				}
				if (cleartag == 2) {//已清单不能撤单
					re_revoke.setVisibility(View.GONE);
				}
				re_wareouth_share.setOnClickListener(this);
				re_wareouth_share.setVisibility(View.VISIBLE);
			}else {//未提交
				// With the cashier flag set, an editable note is submitted to the cashier; without
				// it the refund action is offered.
				if (qxparam_syt == 1) {
					re_refund.setVisibility(View.GONE);
					re_commit.setVisibility(View.VISIBLE);
				}else {
					re_refund.setVisibility(View.VISIBLE);
					re_commit.setVisibility(View.GONE);
				}
				
				re_zairu.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * 根据打印方式来控制PopupWindow里控件的显示
	 */
	public void getPrintWay() {
		// Only submitted or picked-up notes show print items; PrintClass 0 shows direct printing
		// and any other value shows background printing.
		if (statetag.equals("1") || statetag.equals("3")) {
			if (sp != null) {
				printWay = sp.getInt("PrintClass", 0);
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
	 * 载入退货申请单的明细到本单
	 * 
	 * @param loadingNoteno
	 *            为退货申请单号
	 */
	private void onLoadingNote(final String loadingNoteno) {
		// The note number is read on the UI thread before the thread starts; the server copies the
		// chosen request's lines into this note, and success reloads from page 1.
		final String noteno = note[1];
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("orderno", loadingNoteno);
					String response = HttpUtils.doPost("loadrefundaskm", jsonObject, 0);
					
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(
										RefundouthModiActivity.this, accid,accname,
										syserror);
							}
						});
					} else {
						int result = json.getInt("result");// 返回的结果
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(RefundouthModiActivity.this, "载入成功", Toast.LENGTH_SHORT).show();
									page =1;
									listWareoutm.clear();
									list.clear();
									adapter.notifyDataSetChanged();
									new MyTask().execute();
								}
							});
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(RefundouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
			}
		}).start();
	}

	/**
	 * @param flag
	 *            为对话框的标记：1提交，2删除，3撤单，4退单，5冲单
	 * @param msg
	 *            为对话框的消息提示
	 */
	public void showDialog(final int flag, String msg) {
		// Each flag leads to one action: 1 commit(0), 2 delete, 4 commit(1), 5 clear, and 3 or any
		// other value revoke.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (flag == 1) {
			    	commit(0);
				} else if (flag == 2) {
			    	delete();
				}else if (flag == 4) {
					commit(1);
				}else if (flag == 5) {
					clear();
				}else {
					revoke();
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * 退货单的提交或退单
	 * @param zt 0提交到收银台，1退单
	 */
	private void commit(final int zt) {
		// Every value the thread sends is read from the views here on the UI thread; houseid and
		// position are read later from the fields.
		final String noteid = note[0];
		final String noteno = note[1];
		final String notedate = note[2];
		final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		final String remark = et_remark.getText().toString().trim().replace(" ", "");
		final String housename = tv_shop.getText().toString();
		final String cust = tv_custname.getText().toString();
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		
		// showProgressBar posts to the UI thread, so the request may start before the dialog
		// appears; each branch below dismisses it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					// zt 0 submits the note to the cashier and zt 1 returns it; the hand number
					// and remark go in only when non-empty.
					jsonObject.put("zt", zt);
					jsonObject.put("houseid", houseid);
					jsonObject.put("ntid", 2);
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
								ShowDialog.showPromptDialog(
										RefundouthModiActivity.this, accid,
										accname, syserror);
							}
						});
					} else {
						int result = json.getInt("result");// 返回的结果
						if (result == 1) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									//zt为1表示退单成功
									if (zt == 1) {
										runOnUiThread(new Runnable() {								
											@Override
											public void run() {
												LoadingDialog.setLoadingDialogDismiss(dialog);
											}
										});
										// A returned note is removed from the calling list through
										// the delete broadcast carrying its totals, and the screen
										// closes.
										Toast.makeText(RefundouthModiActivity.this, "退单成功", Toast.LENGTH_SHORT).show();
										Intent intent = new Intent();
										
										Wareouth wareouth = new Wareouth();
										wareouth.setTotalamt(totalamt);
										wareouth.setTotalcurr(totalcurr);
										intent.putExtra("wareouth", wareouth);
										intent.putExtra("position", position);
										
					    				intent.setAction("action.refundouthmodi.delete");
					    				sendBroadcast(intent);
			    						finish();
									}else {
										Toast.makeText(RefundouthModiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					    				
					    				Intent it = new Intent();
					    				// A successful submit marks the note "3" locally, sends
					    				// the new header to the calling list and switches this
					    				// screen to browse mode without reloading.
					    				statetag = "3";
					    				Wareouth wareouth = new Wareouth(noteid,noteno, accid, notedate, houseid, epname, statetag, handno, totalamt, totalcurr, housename);
					    				wareouth.setCustname(cust);
					    				it.putExtra("wareouth", wareouth);
					    				it.putExtra("position", position);
					    				it.setAction("action.refundouthmodi.commit");
					    				sendBroadcast(it);//定义广播,当在退库修改界面改了某一条信息，退库界面可以更新此条的数据。
					    				isCommint = true;
										
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												LoadingDialog.setLoadingDialogDismiss(dialog);
												if (mPopupWindow != null) {
													re_refund.setVisibility(View.GONE);
													re_commit.setVisibility(View.GONE);
													re_shanchu.setVisibility(View.GONE);
													re_update_discount.setVisibility(View.GONE);
													re_zairu.setVisibility(View.GONE);
													re_dayin.setVisibility(View.VISIBLE);
													re_setprinter.setVisibility(View.VISIBLE);
													re_bgPrinter.setVisibility(View.GONE);
												}
												tv_title.setText("浏览退库单");
												re_customer.setEnabled(false);
												re_shop.setEnabled(false);
												et_zibianhao.setEnabled(false);
												et_remark.setEnabled(false);
												re_department.setEnabled(false);
												iv_department.setVisibility(View.GONE);
												imgBtn_addshangping.setEnabled(false);
												iv_shop.setVisibility(View.GONE);
												iv_customer.setVisibility(View.GONE);
												imgBtn_addshangping.setVisibility(View.GONE);
												imgBtn_scanbarcode.setVisibility(View.GONE);
												imgBtn_quickaddware.setVisibility(View.GONE);
												btn_shoukuan_detail.setVisibility(View.VISIBLE);
												cb_sort.setVisibility(View.GONE);
												// The refund-detail button shown just above is
												// hidden again because the state here is always "3".
												if (statetag.equals("3")) {
													btn_shoukuan_detail.setVisibility(View.GONE);
													re_saleman.setEnabled(false);
													iv_saleman.setVisibility(View.GONE);
												}
												lv_wareouthmodi.closeOpenedItems();
												lv_wareouthmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);//监听器关闭
												adapter.setStatetag(statetag);
												adapter.notifyDataSetChanged();
											}
										});
									}
								}
							});
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(RefundouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
								};
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}	
	

	/**
	 * 撤单
	 */
	protected void revoke() {
		// Revocation uses the note number field rather than the note array.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteNumber);
					jsonObject.put("ntid", 2);
					String response = HttpUtils.doPost("wareouthcancel", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										RefundouthModiActivity.this, accid,
										accname, syserror);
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
									String totalamt = tv_showSumAmount.getText().toString();
									String totalcurr = tv_showTotalMoney.getText().toString();
									// The calling list gets the operant and the current totals so
									// it can update this row, and the screen then closes.
									Intent it = new Intent();
									it.putExtra("operant", operant);
									it.putExtra("position", position);
									it.putExtra("totalamt", totalamt);
									it.putExtra("totalcurr", totalcurr);
									it.setAction("action.refundouthmodi.revoke");
									sendBroadcast(it);//通知退库界面更新此条的数据
									
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(RefundouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * 删除该单据
	 */
	private void delete() {
		// Totals are captured before the request so the delete broadcast can tell the list how
		// much to subtract.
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
					jsonObject.put("ntid", 2);

					String response = HttpUtils.doPost("delwareouthbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										RefundouthModiActivity.this, accid,
										accname, syserror);
							}
						});
					} else {
						int result = json.getInt("result");// 返回的结果
						if (result == 1) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(RefundouthModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
									
									// The header sent with the delete action carries only the
									// totals; the position identifies the row.
									Wareouth wareouth = new Wareouth();
									wareouth.setTotalamt(totalamt);
									wareouth.setTotalcurr(totalcurr);
									intent.putExtra("wareouth", wareouth);
									intent.putExtra("position", position);
									
				    				intent.setAction("action.refundouthmodi.delete");
				    				sendBroadcast(intent);
		    						finish();
								}
							});
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(RefundouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * 冲单
	 */
	private void clear() {
		// Clearing sends the note number with noteid 4 and, on success, returns result code 6 to
		// the caller and closes.
		final String noteno = note[1];
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteid", 4);
					jsonObject.put("noteno", noteno);
					String response = HttpUtils.doPost("clearnote", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										RefundouthModiActivity.this, accid,
										accname, syserror);
							}
						});
					} else {
						int result = json.getInt("result");// 返回的结果
						final String message = json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(RefundouthModiActivity.this, message, Toast.LENGTH_SHORT).show();
									// Result code 6 is the same one the checkout flow uses, so the
									// caller handles it like a finished payment.
									setResult(6);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(RefundouthModiActivity.this, message, Toast.LENGTH_SHORT).show();
								};
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Writes the counters and totals into the summary views and makes sure the money shows two
	 * decimals.
	 */
	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_showSumAmount.setText(finalSum + "");
		tv_showSKC.setText(finalSKC+"");//显示SKC
		String mFinalMoney = ArithUtils.convert(finalMoney);
		// When exactly one character follows the last point, a zero is appended, so "12.5" shows
		// as "12.50" while "12.55" stays as it is.
		int lastindexOf = mFinalMoney.lastIndexOf(".");
		if (mFinalMoney.length() - lastindexOf -1 == 1) {
			tv_showTotalMoney.setText(mFinalMoney + "0");
		}else {
			tv_showTotalMoney.setText(mFinalMoney);
		}
	}
	
	/**
	 * Fetches the printer settings for this module and shop and stores the print class under
	 * SharedPreferences named after progid, which getPrintWay reads.
	 */
	class GetPrintParamsTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				int printWay;
				// The print class is the third character of the XXX string: "012" gives 2, and a
				// string shorter than three characters gives 0.
				if (result.length() < 3) {
					printWay = 0;
				}else {
					printWay = Integer.parseInt(String.valueOf(result.charAt(2)));
				}
				sp = getSharedPreferences(String.valueOf(progid), MODE_PRIVATE);//拿到返回值后存储到sp中去
				SharedPreferences.Editor et = sp.edit();
				et.putInt("PrintClass", printWay);
				et.commit();
			}
		}
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", progid);
				jsonObject.put("houseid", houseid);
				String response = HttpUtils.doPost("getprintcs", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									RefundouthModiActivity.this, accid, accname,
									syserror);
						}
					});
				} else {
					int result = json.getInt("result");
					if (result > 0) {
						// A PORT of empty or "null" becomes 0, so Integer.parseInt gets a number;
						// an empty XXX becomes "000", which means print class 0.
						prtid = json.getString("PRTID");
						ipstr = json.getString("IPSTR");
						String port2 = json.getString("PORT");
						if (TextUtils.isEmpty(port2) || "null".equals(port2)) {
							port2 = "0";
						}
						port = Integer.parseInt(port2);
						String string = json.getString("XXX");
						if (TextUtils.isEmpty(string)) {
							string = "000";
						}
						return string;
					} else {
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			return null;
		}
		
	}
	
	/**
	 * 加载单据信息
	 */
	class GetNoteInfoTask extends AsyncTask<String, Void, Wareouth> {
		/**
		 * GetNoteInfoTask loads the header by id and number; doInBackground writes ids, prices,
		 * isToday and cleartag straight into the fields, and onPostExecute fills the views and
		 * seeds the saved hand number and remark.
		 */
		@Override
		protected void onPostExecute(Wareouth result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();//模态加载对话框关闭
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
				// These baselines let the first rightNowSave(3) compare the fields against the
				// server's values instead of empty strings.
				lastRemark = result.getRemark();
				lastHandno = result.getHandno();
				tv_charge.setText(result.getTotalcost());
			}
		}
		@Override
		protected Wareouth doInBackground(String... params) {
			showProgressBar();
			try {
				// The field list asks for the header, shop, customer and clear flag columns in one
				// query.
				String fieldlist = "a.id," + "a.noteno," +"a.totalcost,"+ "a.accid,"
						+ "a.notedate," + "a.houseid," + "a.remark,"+ "a.dptid,"
						+ "e.dptname,"+ "a.totalcurr,"+ "a.totalamt,"
						+ "c.housename," + "a.custid,"
						+ "b.custname," + "a.handno," + "a.operant,"
						+ "a.statetag,b.pricetype,b.discount,b.address,b.tel,b.mobile,a.cleartag,c.twobarimage";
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
							ShowDialog.showPromptDialog(
									RefundouthModiActivity.this, accid, accname,
									syserror);
						}
					});
					return null;
				} else {
					int total = json.getInt("total");
					JSONArray rows = json.getJSONArray("rows");
					// Only one matching row counts as found; zero or several rows lead to the
					// toast and a null result.
					if (total == 1) {//拿到总数1，则表示查询到了数据
						JSONObject obj = rows.getJSONObject(0);//取第1条数据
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
						String remark = obj.getString("REMARK");
						String address = obj.getString("ADDRESS");
						String phone = obj.getString("TEL");
						String salemanlist = obj.getString("SALEMANLIST");
						String totalamt = obj.getString("TOTALAMT");
						String totalcurr = obj.getString("TOTALCURR");
						String dptname = obj.getString("DPTNAME");
						dptid = obj.getString("DPTID");
						String totalcost = obj.getString("TOTALCOST");
						cleartag = obj.getInt("CLEARTAG");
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
						wareouth.setSaleman(salemanlist);
						wareouth.setTotalamt(totalamt);
						wareouth.setTotalcurr(totalcurr);
						wareouth.setDptname(dptname);
						wareouth.setTotalcost(totalcost);
						
						wareouth.setOperant(operant);
						// Without a phone number only the mobile is printed; otherwise phone and
						// mobile are joined with one space.
						if (TextUtils.isEmpty(phone)) {
							wareouth.setCustmoTel(mobile);
						}else {
							wareouth.setCustmoTel(phone + " " + mobile);
						}
						wareouth.setCustomAddress(address);
						wareouth.setHouseImageUrl(twobarimage);
						
						// This becomes the wareouth field used for printing and sharing. It stays
						// null if loading fails, and the print action then only prompts.
						return wareouth;
					}else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(RefundouthModiActivity.this, 
										"获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
							};
						});
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), 
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
		
	}

	/**
	 * Fetches return requests for the chosen customer page by page, appending each page to a copy
	 * of listCustorderh, in the same way MyTask builds the detail list.
	 */
	class GetOnNoteTask extends AsyncTask<String, Void, List<Custorderh>> {
		
		/**
		 * Copy made on the UI thread in onPreExecute, so the background thread appends to a list
		 * no view is reading.
		 */
		private List<Custorderh> held;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isOnLoading = true;//正在加载
			held = new ArrayList<Custorderh>(listCustorderh);
		}
		
		@Override
		protected void onPostExecute(List<Custorderh> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			if (result == null) {
				// On failure the adapter is rebuilt over list2, which showGetOnNoteDialog set to
				// null, and the counters are zeroed while no orders are held.
				madapter=new CustorderhAdapter(RefundouthModiActivity.this, list2);
				lv_dialog.setAdapter(madapter);
				isOnLoading = false;
				if (list2 == null) {
					showOnNumber = 0;
					finalOnMoney=0;
					finalOnSum=0;
					showOnNumber();
				}
			}else {
				// The accumulated result becomes both backing lists, and showOnNumber is its size.
				list2 = result;
				listCustorderh = result;
				showOnNumber = result.size();//从服务器返回的数据项的个数
				if (madapter == null) {
					madapter = new CustorderhAdapter(RefundouthModiActivity.this, result);
					lv_dialog.setAdapter(madapter);
					showOnNumber();
					isOnLoading = false;//加载结束
				} else {
					// 加载更多数据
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
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", onpage);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "noteno");
				jsonObject.put("order", "asc");
				jsonObject.put("custid", custid);
				jsonObject.put("fieldlist", "a.id,a.accid,a.noteno,a.notedate,b.custname,a.totalcurr,a.totalamt,a.operant,a.statetag");
				
				String response = HttpUtils.doPost("refundaskhload", jsonObject, 0);
				
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									RefundouthModiActivity.this, accid,accname,
									syserror);
						}
					});
					return null;
				} else {
					// Totals cover every request for the customer, not just this page; onpage
					// moves on only when the server reports at least one.
					finalOntotal = json.getInt("total");
					finalOnSum = json.getInt("totalamount");
					finalOnMoney = ArithUtils.format(json.getDouble("totalcurr"));
					if (finalOntotal >= 1) {
						onpage++;
						JSONArray rows = json.getJSONArray("rows");
						for (int i = 0; i < rows.length(); i++) {
							JSONObject obj = rows.getJSONObject(i);
							String id = obj.getString("ID");
							accid = obj.getString("ACCID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							String custname = obj.getString("CUSTNAME");
							String operant = obj.getString("OPERANT");
							String statetag = obj.getString("STATETAG");
							String totalamt = obj.getString("TOTALAMT");
							String totalcurr = obj.getString("TOTALCURR");
							Custorderh custorderh = new Custorderh(id, noteno, accid, notedate, operant, statetag, totalamt, totalcurr, custname);
							held.add(custorderh);
						}
						return held;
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
	 * Cleared together with list on each reload.
	 */
	ArrayList<Wareoutm> listWareoutm = new ArrayList<Wareoutm>();
	/**
	 * Return requests held by the picker dialog; the load action clears it and GetOnNoteTask
	 * replaces it with each accumulated result.
	 */
	List<Custorderh> listCustorderh  = new ArrayList<Custorderh>(); 
	/**
	 * 加载内容
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Wareoutm>> {
		/**
		 * MyTask copies list on the UI thread before each fetch, adds the new page in the
		 * background, and onPostExecute replaces the shown rows with the whole result after
		 * removing repeated ids.
		 */
		private ArrayList<Wareoutm> held;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			held = new ArrayList<Wareoutm>(list);
		}

		@Override
		protected void onPostExecute(ArrayList<Wareoutm> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			if (result != null) {
				// Repeated ids are removed keeping the first copy; j runs backwards so a removal
				// does not skip a row, and ids [1,2,1,3] become [1,2,3].
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				list = result;
				// The held count drives the "loaded" label and the end-of-data check in onLoad.
				showNumber = result.size();//从服务器返回的数据项的个数
				if (adapter == null) {
					adapter = new Wareoutm2Adapter(RefundouthModiActivity.this, result, lv_wareouthmodi,quick_flag);
					lv_wareouthmodi.setAdapter(adapter);
					showNumber();
					isLoading = false;
				} else {
					// 加载更多数据
					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
			} else {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
		}

		@Override
		protected ArrayList<Wareoutm> doInBackground(String... params) {
			showProgressBar();
			
			String fieldlist = "a.id," + 
					"a.price0," +"a.discount," +"a.saleid," +	
					"b.wareid," + "b.units," +
					"b.imagename0,c.colorid," +
					"e.salename,a.amount," +
					"a.price," +
					"a.curr," + 
					"b.wareno,b.warename,c.colorname";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// Detail rows come summed per colour, sorted by id in the chosen direction; sortid
				// is added only while isSort is on.
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sizenum", 0);
				jsonObject.put("sort", "id");
				jsonObject.put("order", order);
				jsonObject.put("ntid", 2);
				jsonObject.put("fieldlist", fieldlist);
				if (isSort) {
					jsonObject.put("sortid", 1);
				}
				String response = HttpUtils.doPost("wareoutmcolorsumlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);

				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									RefundouthModiActivity.this, accid,
									accname, syserror);
						}
					});
					return null;
				} else {
					// Totals are refreshed on every page; when total is 0 the task returns null,
					// and onPostExecute only hides the footer and keeps the current rows.
					finaltotal = json.getInt("total");
					finalSum = json.getInt("totalamt");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
					if (finaltotal >= 1) {
						page++;
						finalSKC = 0;
						JSONArray rows = json.getJSONArray("rows");
						//因为需要计算skc,所以每次请求新的数据后全重置为0。
						for (int i = 0; i < rows.length(); i++) {
							JSONObject obj = (JSONObject) rows.get(i);
							String id = obj.getString("ID");
							// Rows summed per colour carry no size, so size id and size name stay
							// empty and the note number is the screen's own.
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
							String colorname = obj.getString("COLORNAME");
							String curr = obj.getString("CURR");
							String sizename = "";
							
							String price0 = obj.getString("PRICE0");
							String saleid = obj.getString("SALEID");
							String imagename0 = obj.getString("IMAGENAME0");
							String salename = obj.getString("SALENAME");

							Wareoutm wareoutm = new Wareoutm(id, noteno, accid, wareid, colorid, sizeid, 
									amount,	discount, wareunit, curr,
									price0, warename, colorname, sizename,
									wareno);
							wareoutm.setImagename(imagename0);
							wareoutm.setPrice(price);
							wareoutm.setSalename(salename);
							wareoutm.setSaleid(saleid);
							held.add(wareoutm);
						}
						// This returns the whole accumulated list, not just this page.
						// onPostExecute then replaces the shown list with it. Any full reload must
						// first clear list and reset page to 1, or old rows stay in front of the
						// new ones.
						return held;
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
	 * Fills the picker dialog's summary views; unlike showNumber it does not pad the money to two
	 * decimals.
	 */
	public void showOnNumber() {
		tv_diaologShowRecord.setText(showOnNumber + "");
		tv_dialogTotalRecord.setText(finalOntotal + "");
		tv_dialogTotalSum.setText(finalOnSum + "");
		String mFinalMoney = ArithUtils.convert(finalOnMoney);
		tv_dialogTotalMoney.setText(mFinalMoney);
	}

	/**
	 * Scroll listener for the return-request dialog; it pages through GetOnNoteTask while
	 * isOnLoading blocks repeats.
	 */
	class MyScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loading starts only when the last visible position equals the total count while
			// idle, so a short list that never scrolls does not page.
			if (onLastVisibleItem != null && onLastVisibleItem.equals(onTotalItemCount)
					&& scrollState == SCROLL_STATE_IDLE && !isOnLoading) {
				isOnLoading = true;
				onLoadDialog();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			onLastVisibleItem = firstVisibleItem + visibleItemCount;
			onTotalItemCount = totalItemCount;
		}

		/**
		 * When every reported request is held it shows a centered toast instead of loading.
		 */
		private void onLoadDialog() {
			if (showOnNumber == finalOntotal) {
				Toast mToast = Toast.makeText(getApplicationContext(),	"已加载完全部数据", Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
			} else {
				new GetOnNoteTask().execute();
			}
		}
	}

	private void showGetOnNoteDialog() {
		if (onNotedialog == null) {
			onNotedialog = new Dialog(this);
		}
		//Dialog的过去数据置null
		list2 = null;
		// The content view is set again on each opening, so the list and summary views are rebound
		// to new instances before the first page loads.
		onNotedialog.setContentView(R.layout.custom_dialog_listview);
		onNotedialog.setTitle("选择退货申请单");
		lv_dialog = (ListView) onNotedialog.findViewById(R.id.lv_dialog);
		//提取出Dialog的TextView
		tv_diaologShowRecord = (TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_showRecord);
		tv_dialogTotalRecord = (TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_totalRecord);
		tv_dialogTotalSum = (TextView) onNotedialog.findViewById(R.id.tv_dialoglistview_totalSum);
		tv_dialogTotalMoney = (TextView) onNotedialog.findViewById(R.id.tv_dialoglistview_totalMoney);
		
		onNotedialog.show();
		MyScrollListener mListener = new MyScrollListener();
		lv_dialog.setOnScrollListener(mListener);
		lv_dialog.setOnItemClickListener(this);
		
		new GetOnNoteTask().execute();
	}

	/**
	 * 实务画面即时存储数据
	 * 
	 * @param flag:标记1表示修改了店铺，2表示修改了客户，3表示修改了备注或自编号，4表示修改了部门
	 */
	private void rightNowSave(final int flag) {
		// Saves one header change at once: flag 1 shop, 2 customer, 3 hand number or remark, 4
		// department. Each successful save refreshes the balance and the print header.
		final String noteid = note[0];
		final String noteno = note[1];
		// Flag 3 is skipped when both the hand number and the remark are empty with nothing saved
		// before, or when both equal the last saved values. If only one changed, just that field
		// is sent, as selected by isSameHandno and isSameRemark.
		if (flag == 3) {
			// The values go into fields rather than locals because the thread sends them and
			// copies them into the saved baselines after success.
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");
			if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {
				return;
			} else {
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
				// With lastHandno "A1", lastRemark empty, handno "A2" and remark empty,
				// isSameHandno is false and isSameRemark true, so only handno is sent.
				if (lastHandno.equals(handno) && lastRemark.equals(remark)) {
					return;
				} else {
					isSameHandno = lastHandno.equals(handno);
					isSameRemark = lastRemark.equals(remark);
				}
			}
		}
		// The network call runs off the UI thread; UI updates go through runOnUiThread.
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
					jsonObject.put("ntid", 2);
					// Each flag sends only its own field next to the note id and number, so one
					// save never overwrites other header fields.
					if (flag == 1) {
						change_tag = 0;// 当修改的信息为店铺时,不调用改变扣率的接口
						jsonObject.put("houseid", houseid);
					} else if (flag == 2) {
						change_tag = 1;// 当修改的信息为客户时,调用改变扣率的接口
						jsonObject.put("custid", custid);
					} else if (flag == 3) {
						change_tag = 0;// 当修改的信息为备注或自编号时,不调用改变扣率的接口
						if (!isSameHandno) {
							jsonObject.put("handno", handno);
						}
						if (!isSameRemark) {
							jsonObject.put("remark", remark);
						}
					} else if (flag == 4) {
						change_tag = 0;// 修改部门时,不调用改变扣率的接口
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
								ShowDialog.showPromptDialog(
										RefundouthModiActivity.this, accid,
										accname, syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// The new baselines are set only after the server accepts them, so a
							// failed save is retried on the next keyboard close.
							if (flag == 3) {
								lastHandno = handno;
								lastRemark = remark;
							}
							
							// change_tag is only ever set to 0 or 1, so the balance query runs
							// after every successful save. Flag 4 sets change_tag to 0, like
							// flags 1 and 3.
							if (change_tag == 1 || change_tag == 0) {
								new BalcurrTask().execute();//查询余额
							}
							
							// The print header copy is changed only when it exists; before
							// GetNoteInfoTask returns there is nothing to update.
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
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(RefundouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(),	"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	@Override
	public void showNumberChanged() {
		super.showNumberChanged();
		
		// Mirrors the delete broadcast: the next page steps back one but not below 0, the counters
		// drop by one, and totals are recomputed by the adapter with code 3.
		if (page == 0) {
			page = 0;
		}else {
			page--;
		}
		showNumber--;
		finaltotal--;
		
		finalSum=adapter.getTotalAmount(3);
		finalMoney=adapter.getTotalMoney(3);
		showNumber();
	}
	
	/**
	 * 客户更改折扣
	 * @param discount
	 */
	protected void changeDiscount(final String discount) {
		// Sends the new discount for all lines of the note; success reloads the list from page 1,
		// and MyTask's onPostExecute closes the progress dialog.
		final String s = note[0];
		final String noteno = note[1];
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("discount", discount);
					String response = HttpUtils.doPost("changewareoutmdisc", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										RefundouthModiActivity.this, accid,
										accname, syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Page and both lists are reset before MyTask because the task
									// appends to a copy of list.
									page = 1;
									list.clear();
									listWareoutm.clear();
									adapter.notifyDataSetChanged();
									new MyTask().execute();
								}
							});
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(RefundouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 查询余额
	 */
	private class BalcurrTask extends AsyncTask<Integer, Void, String> {

		/**
		 * BalcurrTask fetches the balance shown in the balance row; after a customer change
		 * (change_tag 1) it then reapplies the customer's discount, so re-pricing always follows
		 * the balance query.
		 */
		private int flag;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();
			if (result != null) {
				tv_balcurr.setText(result);
			}
			// Chaining here keeps the discount request after the balance request instead of both
			// running at once.
			if (change_tag == 1) {//在查询完毕余额后再更改折扣
				changeDiscount(prov_discount);
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				//有店铺时才传店铺
				if (!TextUtils.isEmpty(houseid))
					jsonObject.put("houseid", houseid);
				
				// The shop is sent only when known; the note number is always included.
				String response = HttpUtils.doPost("getwareoutcheck", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									RefundouthModiActivity.this, accid, accname,
									syserror);
						}
					});
				} else {
					int result = json.getInt("result");
					if (result >= 1) {
						return json.getString("BALCURR");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}

			return null;
		}
	}
	
	/**
	 * Asks the server for share text for this note and opens the share panel with the account
	 * name, a title holding the note number, and that text.
	 */
	private class NoteShareTask extends AsyncTask<Integer, Void, String> {
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			// The three strings are the name, the title and the server text; the text is null when
			// the request failed.
			String[] data = new String[] { accname, "批发退库单:\n" + noteNumber, result};
			ShareUtils.sharerecords(String.valueOf(progid));
			ShareUtils.showShare(RefundouthModiActivity.this,
					null, true, data);
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("fs", 2);
				String response = HttpUtils.doPost("sharewareout", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									RefundouthModiActivity.this, accid, accname,
									syserror);
						}
					});
				} else {
					int result = json.getInt("result");
					final String msg = json.getString("msg");
					if (result >= 1) {
						return msg;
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
	 * 在弹框中显示加载信息
	 */
	private void showProgressBar() {
		// Runs on the UI thread because the tasks call it from background threads; tasks that
		// cancel the dialog and set it to null make the next call build a new one.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A single dialog instance is shared by every request here, so any finishing task
				// may close the one another task opened.
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(RefundouthModiActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * Keeps the list and totals in step with the line-item screens without a full reload, except
	 * when an edit asks for one through isChecked.
	 */
	class MybroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.refundoutmadd")) {
				Wareoutm wareoutm = (Wareoutm) intent.getSerializableExtra("wareoutm");
				
				// addItem returns the new row count; totals are then recomputed by the adapter
				// with code 1 for add, 2 for edit and 3 for delete.
				showNumber = adapter.addItem(wareoutm);
				finaltotal++;
				finalSum=adapter.getTotalAmount(1);
				finalMoney=adapter.getTotalMoney(1);
				showNumber();
			}else if (action.equals("action.refundoutmmodi")) {
				Wareoutm wareoutm = (Wareoutm) intent.getSerializableExtra("wareoutm");
				int position = intent.getIntExtra("position", 0);
				boolean isChecked = intent.getBooleanExtra("isChecked", false);
				// isChecked from the edit screen forces a reload from page 1 instead of patching a
				// single row.
				if (isChecked) {//重新加载数据
					page = 1;
					listWareoutm.clear();
					list.clear();
					adapter.notifyDataSetChanged();
					new MyTask().execute();
				}else {
					showNumber = adapter.upData(position,wareoutm);
					finalSum=adapter.getTotalAmount(2);
					finalMoney=adapter.getTotalMoney(2);
					showNumber();
				}
			}else if (action.equals("action.refundoutmdelete")) {
				Wareoutm wareoutm = (Wareoutm) intent.getSerializableExtra("wareoutm");
				int position = intent.getIntExtra("position", 0);
				
				// page steps back one but not below 0, so the next scroll load requests the
				// previous page again, and MyTask's id check drops rows already held.
				if (page == 0) {
					page = 0;
				}else {
					page--;
				}
				
				showNumber = adapter.deleteData(position);
				finaltotal--;
				finalSum=adapter.getTotalAmount(3);
				finalMoney=adapter.getTotalMoney(3);
				showNumber();
			}
		}
	}
	
	/**
	 * Asks the server to queue a background print for this note with the logged-in name as last
	 * operator; the server's message is shown whether or not it accepted.
	 */
	private class BackgroudPrintTask extends AsyncTask<String, List<String>, String> {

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
				// The print request identifies the note by both id and number, and the shop
				// selects the printer.
				jsonObject.put("lastop", epname);
				String response = HttpUtils.doPost("addbackprint", jsonObject, 0);
				
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									RefundouthModiActivity.this, accid, accname,
									syserror);
						}
					});
				} else {
					int total = json.getInt("result");
					final String msg = json.getString("msg");
					if (total == 1) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(RefundouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(RefundouthModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
			return null;
		}
		
	}
	
}
