/*
 * Shows one purchase receipt note, its header and its paged line items, and lets the operator edit
 * the note, submit it, pay it, print it or remove it. onCreate builds the views from the Wareinh
 * passed in the intent, registers a receiver for line changes and then starts three background
 * loads: the header (GetNoteInfoTask), the first page of lines (MyTask) and the print settings
 * (GetPrintParamsTask). Lines from every page are gathered in listWareinm and shown through the
 * adapter. finaltotal, finalSum and finalMoney hold the row count, quantity and money totals.
 * Header edits are saved at once by rightNowSave. Options-menu actions post JSON to the server on
 * a worker thread, show results with runOnUiThread, and tell other screens about changes by
 * broadcast.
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
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MinScanBluetoothActivity;
import com.calsatro.skydstore.activity.NoteCharge2Activity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.activity.SettingPrinterActivity;
import com.calsatro.skydstore.activity.WareinScanbarcodeActivity;
import com.calsatro.skydstore.activity.WareinhPayActivity;
import com.calsatro.skydstore.activity.WareinhPayDetailActivity;
import com.calsatro.skydstore.activity.WaremQuickAdd2Activity;
import com.calsatro.skydstore.activity.WaremQuickAddActivity;
import com.calsatro.skydstore.adapter.WareinmAdapter;
import com.calsatro.skydstore.adapter.caigou.ProvorderhAdapter;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.Provorderh;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.domain.Wareinm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.BaseTools;
import com.calsatro.skydstore.utils.BgPrintUtil;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.KeyboardTools;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品管理--采购入库单修改
 */

public class WareinhModiActivity extends BaseActivity implements TextView.OnEditorActionListener,KeyboardTools.OnSoftKeyboardShowListener {

	private ImageButton imgBtn_back, imgBtn_options;
	private Button imgBtn_addshangping, imgBtn_scanbarcode,
			imgBtn_quickaddware,btn_shoukuan_detail;
	private RelativeLayout re_detail;
	private RelativeLayout re_shop, re_provide, re_jiezhang, re_shanchu,
			re_commit, re_zairu, re_tijiao, re_dayin, re_charge,re_update_discount;
	private SwipeListView lv_wareinhmodi;
	private RelativeLayout re_bgprint, re_setprinter,re_revoke,re_clearnote;
	private TextView tv_shop, tv_provider, tv_title, tv_showRecord,
			tv_totalRecord, tv_showSumAmount, tv_showTotalMoney,
			tv_showTotalMoney2;
	private EditText et_zibianhao, et_remark;
	private TextView tv_noteNumber, tv_noteDate, tv_noteno0, tv_charge;
	private CheckBox  cb_sort,cb_sort2;
	private LinearLayout ll_hide, ll_detail;
	private LayoutInflater inflater;
	/**
	 * The three "2" flags are passed as extras to the line editor, the add screens and the barcode
	 * screen; quick add is the only caller that sends "3" as its flag.
	 */
	private static final String quick_flag = "2";
	private static final String scanBarcode_flag = "2";
	private static final String flag = "2";

	private ImageView iv_shop, iv_provide, iv_charge;

	private PopupWindow mPopupWindow;
	private WareinmAdapter adapter;

	private String load_product, load_wareid, load_typeid, load_brandid,
			load_season;
	
	/**
	 * Read only by onBackPressed. When true, back closes the screen without broadcasting the
	 * header.
	 */
	private boolean isPay;
	/**
	 * Set by rightNowSave(3) so that only a changed hand number or remark is put into the save
	 * request.
	 */
	private boolean isSameHandno;
	private boolean isSameRemark;
	/**
	 * The last saved hand number and remark. GetNoteInfoTask seeds them from the server,
	 * rightNowSave updates them after a save succeeds, and quick add may reset them to "".
	 */
	private String lastHandno;
	private String lastRemark;
	/**
	 * Printer address, port and id. They come from GetPrintParamsTask or from the printer settings
	 * screen (result code 38). An empty ipstr sends background printing through the server instead
	 * of straight to the printer.
	 */
	private String ipstr;
	private int port;
	private String prtid;
	private String provName;
	private RelativeLayout root_layout;
	/**
	 * Created once, on the first focus of either editor, so the keyboard monitor is attached to
	 * root_layout only one time.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	/**
	 * The print mode read from shared preferences key "PrintClass". 0 shows the normal print item
	 * in the popup; any other value shows the background print item.
	 */
	private int printWay;
	/**
	 * Written by the rightNowSave worker thread. 1 means the provider was just saved, so the
	 * provider's discount is then applied to every line.
	 */
	private int change_tag;
	
	private String houseName;
	private SharedPreferences sp;
	private Wareinh wareinh;
	
	// 接收传入数据
	private String epname;// 操作员名称
	public String prov_pricetype = "0";// 客户或供应商中的商品单价类型
	public String prov_discount = "1";// 客户或供应商中的折扣
	/**
	 * Index 0 is the note id, 1 the note number and 2 the note date. Most server calls read these
	 * entries rather than the separate fields.
	 */
	private String[] note;// 单据id,单据号,单据日期
	private String provid;// 供应商id
	private String statetag;// 单据状态 0未提交，1已提交
	private String houseid;// 从店铺中传过来的店铺ID
	private String epno;// 用户名
	private String levelid;// 用户级别

	private String noteDate, operant;// 操作员
	private String noteId, noteNumber;
	
	private MybroadcastReceiver receiver;

	private String handNo;// 用户输入的自编号

	/**
	 * The shared loading dialog. showProgressBar creates or reshows it, and the task callbacks
	 * cancel it; several of them also set it back to null so the next call builds a new one.
	 */
	private Dialog dialog,onNotedialog;

	/**
	 * The rows the adapter shows. After the first page loads, MyTask makes this the same object as
	 * listWareinm.
	 */
	private ArrayList<Wareinm> list = new ArrayList<Wareinm>();
	/**
	 * finaltotal is the server's row count for the note, finalSum the total quantity and
	 * finalMoney the total amount. All three come from MyTask and are adjusted by the receiver
	 * when lines change.
	 */
	private int finaltotal = 0;
	private int finalSum = 0;
	private double finalMoney = 0;

	/**
	 * Scroll bookkeeping for the main list. page is the next page MyTask will request; it starts
	 * at 1 and goes up by one for each page that comes back with rows.
	 */
	private int totalItemCount, lastVisibleItem;
	private View footer;
	private boolean isLoading;
	private int page = 1;
	
	/**
	 * Permission digits taken from the characters at index 6 and 7 of rolepublic. 1 allows
	 * revoking or clearing the note.
	 */
	private int qxparam_revoke;
	private int qxparam_clearnote;
	private ListView lv_dialog;
	private int position;
	private ProvorderhAdapter madapter;
	/**
	 * Paging state for the open-order dialog, kept apart from the main list's state so the two
	 * lists can page on their own.
	 */
	private int onpage = 1;// 在途采购单页码
	private int onTotalItemCount,onLastVisibleItem,showOnNumber;
	private boolean isOnLoadingNote;
	private boolean isOnLoading;
	private int finalOntotal;
	private int finalOnSum;
	private int finalFactSum;
	private double finalOnMoney;
	private TextView tv_dialogTotalSum;
	private TextView tv_dialogTotalMoney;
	private TextView tv_diaologShowRecord;
	private TextView tv_dialogTotalRecord;
	/**
	 * The orders the dialog adapter shows. After a successful load it is the same object as
	 * listProvorderh.
	 */
	private List<Provorderh> list2 = new ArrayList<Provorderh>();
	
	private float y1 = 0,y2 = 0;
	/**
	 * Number of rows currently shown. onLoad stops paging once it equals finaltotal.
	 */
	private int showNumber;
	/**
	 * "1" when the header says the note is from today. Revoke is only offered on such notes, and
	 * clear only on others.
	 */
	private String isToday = "0";
	/**
	 * The first character of rolepublic. "1" shows money totals and changes which popup items are
	 * visible.
	 */
	private String qxparam="0";
	/**
	 * Used as the shared preferences file name for print settings and as the program id sent to
	 * the print endpoints and the printer settings screen.
	 */
	private String progid = "1102";
	/**
	 * When true, MyTask adds sortid 1 to the line request; cb_sort toggles it.
	 */
	private boolean isSort = true;
	/**
	 * Set from the header's CLEARTAG. 0, with clear permission and a note not from today, enables
	 * the clear item; 2 hides revoke.
	 */
	private int cleartag = 1;
	/**
	 * Sort direction sent with the line request, either "desc" or "asc", switched by cb_sort2.
	 */
	private String order = "desc";
	
	/**
	 * Gathers the rows of every loaded page. Each reload must clear it, and page must go back to
	 * 1, or rows would be appended twice.
	 */
	ArrayList<Wareinm> listWareinm = new ArrayList<Wareinm>();
	/**
	 * Gathers the orders of every loaded page in the order dialog; the load-order action clears it
	 * before opening the dialog.
	 */
	List<Provorderh> listProvorderh = new ArrayList<Provorderh>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh_modi);
		initView();
		setListener();
		registerBroadcast();
		// The three tasks run at the same time and finish in no fixed order. They share the dialog
		// field, so any one of them may be the one that hides the loading dialog.
		new GetNoteInfoTask().execute();
		new MyTask().execute();
		new GetPrintParamsTask().execute();
	}


	/**
	 * Listens for the add, modify and delete broadcasts that the line screens send;
	 * MybroadcastReceiver patches the list and the totals in place. onDestroy unregisters it.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.wareinmadd");
		filter.addAction("action.wareinmmodi");
		filter.addAction("action.wareinmdelete");
		receiver = new MybroadcastReceiver();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void initView() {
		// User number, role string and level come from static fields on MainActivity; rolepublic
		// may be null and is handled at the end of this method.
		epno = MainActivity.epno;
		String rolepublic = MainActivity.rolepublic;
		levelid = MainActivity.levelid;
		Intent intent = getIntent();
		epname = intent.getStringExtra("epname");
		position = intent.getIntExtra("position", -1);
		// The Wareinh extra is required, because its state tag is read on the next line. Its
		// fields show the header until GetNoteInfoTask replaces them with server values.
		wareinh = (Wareinh) intent.getSerializableExtra("wareinh");
		statetag = wareinh.getStatetag();
		prov_pricetype = wareinh.getProvpricetype();
		prov_discount = wareinh.getProvdiscount();
		noteNumber = wareinh.getNoteno();
		noteId = wareinh.getNoteid();
		noteDate = wareinh.getNotedate();
		note = new String[] { noteId, noteNumber, noteDate };
		handNo = wareinh.getHandno();
		houseName = wareinh.getHousename();
		provName = wareinh.getProvname();
		provid = wareinh.getProvid();
		houseid = wareinh.getHouseid();

		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		imgBtn_back = (ImageButton) findViewById(R.id.im_wareinh_modi_back);
		imgBtn_options = (ImageButton) findViewById(R.id.img_wareinh_modi_options);

		imgBtn_addshangping = (Button) findViewById(R.id.img_wareinh_modi_add);
		imgBtn_quickaddware = (Button)findViewById(R.id.img_wareinh_modi_quickadd);
		imgBtn_scanbarcode = (Button)findViewById(R.id.img_wareinh_modi_barcode);
		btn_shoukuan_detail = (Button)findViewById(R.id.btn_wareinhmodi_shoukuan_detail);
		
		re_shop = (RelativeLayout) findViewById(R.id.re_wareinh_modi_house);
		re_provide = (RelativeLayout) findViewById(R.id.re_wareinh_modi_provide);
		re_charge = (RelativeLayout)findViewById(R.id.re_wareinh_add_charge);
		tv_charge = (TextView)findViewById(R.id.tv_wareinh_add_charge);
		iv_charge = (ImageView)findViewById(R.id.iv_wareinh_add_charge);
		re_charge.setVisibility(View.VISIBLE);
		ll_hide = (LinearLayout) findViewById(R.id.linear_wareinh_modi);
		ll_detail = (LinearLayout)findViewById(R.id.linear_wareinh_modi_detail);
		cb_sort = (CheckBox)findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox)findViewById(R.id.cb_sort2);

		tv_noteNumber = (TextView) findViewById(R.id.tv_wareinh_modi_danjuhao);
		tv_noteDate = (TextView) findViewById(R.id.tv_wareinh_modi_date);
		tv_shop = (TextView) findViewById(R.id.tv_wareinh_modi_shopName);
		tv_provider = (TextView) findViewById(R.id.tv_wareinh_modi_provideName);
		et_zibianhao = (EditText) findViewById(R.id.et_wareinh_modi_zibianhao);
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount = (TextView) findViewById(R.id.tv_wareinh_modi_totalSum);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_wareinh_modi_totalMoney);
		tv_showTotalMoney2 = (TextView)findViewById(R.id.tv_wareinh_modi_totalMoney2);
		lv_wareinhmodi = (SwipeListView) findViewById(R.id.id_stickylayout_innerscrollview);

		tv_title = (TextView) findViewById(R.id.tv_wareinh_modi_title);

		iv_shop = (ImageView) findViewById(R.id.iv_wareinmodi_shop);
		iv_provide = (ImageView) findViewById(R.id.iv_wareinmodi_provide);
		tv_noteno0 = (TextView)findViewById(R.id.tv_wareinh_orderno);

		// 设置适配器
		inflater = LayoutInflater.from(this);
		// The footer is added before setAdapter and stays hidden; it only becomes visible while a
		// further page is being fetched.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_wareinhmodi.addFooterView(footer);
		adapter = new WareinmAdapter(this, list, lv_wareinhmodi,flag);
		lv_wareinhmodi.setAdapter(adapter);

		// 进来对界面显示的控制
		if (statetag.equals("1")) {
			// A submitted note (state tag "1") opens read-only: swiping is off, the house,
			// provider and editors are disabled, the add buttons are hidden, and the payment
			// detail button is shown.
			lv_wareinhmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
			adapter.setStatetag(statetag);
			tv_title.setText("浏览采购入库单");
			re_provide.setEnabled(false);
			re_shop.setEnabled(false);
			et_zibianhao.setEnabled(false);
			et_remark.setEnabled(false);
			imgBtn_addshangping.setEnabled(false);
			
			iv_shop.setVisibility(View.GONE);
			iv_provide.setVisibility(View.GONE);
			btn_shoukuan_detail.setVisibility(View.VISIBLE);
			
			imgBtn_addshangping.setVisibility(View.INVISIBLE);
			imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
			imgBtn_quickaddware.setVisibility(View.INVISIBLE);
			
			cb_sort.setVisibility(View.VISIBLE);
			
			iv_charge.setVisibility(View.GONE);
			re_charge.setEnabled(false);
			
		} else {
			// An unsubmitted note opened by someone other than its operator also opens read-only.
			// The payment detail button and the options button are both hidden, so none of the
			// popup actions are reachable.
			if (!epname.equals(wareinh.getOperant())) {
				lv_wareinhmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
				adapter.setStatetag(statetag);
				tv_title.setText("浏览采购入库单");
				re_provide.setEnabled(false);
				re_shop.setEnabled(false);
				et_zibianhao.setEnabled(false);
				et_remark.setEnabled(false);
				imgBtn_addshangping.setEnabled(false);
				
				iv_shop.setVisibility(View.GONE);
				iv_provide.setVisibility(View.GONE);
				btn_shoukuan_detail.setVisibility(View.GONE);
				
				imgBtn_addshangping.setVisibility(View.INVISIBLE);
				imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
				imgBtn_quickaddware.setVisibility(View.INVISIBLE);
			
				cb_sort.setVisibility(View.VISIBLE);
				
				iv_charge.setVisibility(View.GONE);
				re_charge.setEnabled(false);
				
				if (!epname.equals(wareinh.getOperant())) {
					imgBtn_options.setVisibility(View.GONE);
				}
			}
		}
		tv_noteNumber.setText(noteNumber);
		tv_noteDate.setText(noteDate);
		et_zibianhao.setText(handNo);
		tv_shop.setText(houseName);
		tv_provider.setText(provName);
		// With no role string, money totals are hidden. Otherwise the string must have at least
		// eight characters, and those at index 6 and 7 must be digits, or parseInt throws. For
		// "1000001100", qxparam is "1" and revoke and clear are both 1.
		if(rolepublic==null){
			tv_showTotalMoney.setVisibility(View.GONE);
			tv_showTotalMoney2.setVisibility(View.VISIBLE);
		}else{
			this.qxparam = String.valueOf(rolepublic.charAt(0));
			qxparam_revoke =Integer.parseInt(String.valueOf(rolepublic.charAt(6)));
			qxparam_clearnote =Integer.parseInt(String.valueOf(rolepublic.charAt(7)));
			if(!qxparam.equals("1")){
				tv_showTotalMoney.setVisibility(View.GONE);
				tv_showTotalMoney2.setVisibility(View.VISIBLE);
				btn_shoukuan_detail.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Click, item-click, scroll, editor and focus events all go to this activity's own handlers;
	 * the two sort boxes and the swipe list get their own listeners.
	 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		re_provide.setOnClickListener(this);

		lv_wareinhmodi.setOnItemClickListener(this);
		lv_wareinhmodi.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		et_remark.setOnEditorActionListener(this);
		ll_detail.setOnClickListener(this);
		btn_shoukuan_detail.setOnClickListener(this);
		
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		
		re_charge.setOnClickListener(this);
		//设置排序和升序降序按钮
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					isSort = true;
				}else{
					isSort = false;
				}
				// Changing the sort throws away every loaded row and restarts from page 1.
				// Clearing listWareinm matters because MyTask appends to it.
				page = 1;
				if(adapter!=null){
					adapter.clear();
					list.clear();
					listWareinm.clear();
				}
				new MyTask().execute();
			}
		});
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					order = "asc";
				}else{
					order = "desc";
				}
				// Only the direction changes here; list and listWareinm are the same object after
				// the first load, so clearing both empties the rows before the reload.
				page = 1;
				if(adapter!=null){
					list.clear();
					listWareinm.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}
		});
		// 侧拉监听事件
		lv_wareinhmodi.setSwipeListViewListener(new BaseSwipeListViewListener() {

			// Tapping the front of a row opens the line editor with the same extras as
			// onItemClick. Result code RESULT_OK or 5 then reloads the lines.
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				lv_wareinhmodi.closeOpenedItems();
				Intent modiIntent = new Intent(WareinhModiActivity.this,
						WareoutmModi2Activity.class);
				modiIntent.putExtra("note", note);
				modiIntent.putExtra("position", position);
				modiIntent.putExtra("prov_pricetype", prov_pricetype);
				modiIntent.putExtra("prov_discount", prov_discount);

				Wareinm wareinm = (Wareinm) lv_wareinhmodi
						.getItemAtPosition(position);
				String wareinmid = wareinm.getId();
				// 单据状态
				modiIntent.putExtra("statetag", statetag);
				modiIntent.putExtra("flag", flag);
				modiIntent.putExtra("wareinm", wareinm);
				modiIntent.putExtra("wareinmid", wareinmid);
				modiIntent.putExtra("provid", provid);// 供应商id
				modiIntent.putExtra("quick_flag", quick_flag);
				modiIntent.putExtra("wareid", wareinm.getWareid());
				modiIntent.putExtra("operant", operant);
				startActivityForResult(modiIntent, 0);
			}

			// The offset left after opening equals the window width minus one action-button width.
			// For a 1080-pixel window and a 200-pixel button, the row slides so that 200 pixels of
			// actions show.
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				lv_wareinhmodi.setOffsetLeft(BaseTools
						.getWindowsWidth(WareinhModiActivity.this)
						- getResources()
								.getDimension(R.dimen.item_btn_width));
			}
		});
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v.getId()==et_remark.getId()){
			// 键盘改变监听事件
			if(onGlobalLayoutListener == null){
				// KeyboardTools watches root_layout's layout changes and reports through hasShow;
				// one monitor serves both editors.
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, WareinhModiActivity.this);
			}
		}else if(v.getId()==et_zibianhao.getId()){
			// 键盘改变监听事件
			if(onGlobalLayoutListener == null){
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, WareinhModiActivity.this);
			}
		}	
	}
	
	@Override
	public void hasShow(boolean isShow) {
		// 键盘弹出
		if(isShow){
			Log.v("hasShow", "软键盘弹出");
		}else{
			// When the keyboard hides, the hand number and remark are saved; rightNowSave(3)
			// returns early if neither changed.
			rightNowSave(3);
		}	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The charge screen needs a note number. It returns result code 14 with the charge total,
		// which onActivityResult shows in tv_charge.
		case R.id.re_wareinh_add_charge:
			String chargeNoteno = tv_noteNumber.getText().toString().trim();
			if(TextUtils.isEmpty(chargeNoteno)){
				Toast.makeText(WareinhModiActivity.this, "单据号为空不能选销售费用！", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent chargeIntent = new Intent(this,NoteCharge2Activity.class);
			chargeIntent.putExtra("noteno", chargeNoteno);
			chargeIntent.putExtra("progid", 1102);
			chargeIntent.putExtra("flag", "2");
			chargeIntent.putExtra("statetag", statetag);
			startActivityForResult(chargeIntent, 0);
			break;
		// 左上角返回图标和返回按钮
		case R.id.im_wareinh_modi_back:
			onBackPressed();
			break;
		// 右上角选项按钮
		case R.id.img_wareinh_modi_options:
			// The first tap only builds the popup, and showAsDropDown then shows it. Later taps
			// refresh the print items and dismiss a popup that is already showing, before it is
			// shown again.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		// Passes the displayed money text, which is the formatted finalMoney, as the note total.
		case R.id.btn_wareinhmodi_shoukuan_detail:
			String detailTotalcurr = tv_showTotalMoney.getText().toString();
			String detailNoteno = tv_noteNumber.getText().toString();
			Intent detailIntent = new Intent(this, WareinhPayDetailActivity.class);
			detailIntent.putExtra("noteno", detailNoteno);
			detailIntent.putExtra("totalcurr", detailTotalcurr);
			detailIntent.putExtra("houseid", houseid);
			startActivity(detailIntent);
			break;
		// 采购单选择店铺
		case R.id.re_wareinh_modi_house:
			// The house chooser returns result code 4; onActivityResult then saves the new house
			// at once.
			Intent houseIntent = new Intent(this, HouseHelpActivity.class);
			houseIntent.putExtra("qxfs", 2);
			startActivityForResult(houseIntent, 0);
			break;
		// 采购单选择供应商
		case R.id.re_wareinh_modi_provide:
			// The provider chooser returns result code 32. That saves the provider and then
			// reapplies the provider's discount to all lines.
			Intent provideIntent = new Intent(this, ProvideHelpActivity.class);
			provideIntent.putExtra("isVisible", true);
			startActivityForResult(provideIntent, 0);
			break;
		// 增加商品
		case R.id.img_wareinh_modi_add:
			// Adding lines needs a real house and provider; an empty id or "0" counts as not
			// chosen.
			if (TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
				Toast.makeText(WareinhModiActivity.this, "请选择店铺",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(tv_provider.getText().toString())||TextUtils.isEmpty(provid)||"0".equals(provid)){
				Toast.makeText(WareinhModiActivity.this, "请先选择供应商",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The hand number and remark are upper-cased and stripped of spaces before they are
			// passed. The current finalSum and finalMoney go along as well.
			String addHandno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			String addRemark = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
			Intent addIntent = new Intent(this, WaremQuickAdd2Activity.class);
			addIntent.putExtra("prov_pricetype", prov_pricetype);
			addIntent.putExtra("prov_discount", prov_discount);
			addIntent.putExtra("note", note);
			addIntent.putExtra("provid", provid);
			addIntent.putExtra("houseid", houseid);
			addIntent.putExtra("flag", flag);
			addIntent.putExtra("handno", addHandno);
			addIntent.putExtra("remark", addRemark);
			addIntent.putExtra("finalsum", finalSum);
			addIntent.putExtra("finalmoney", finalMoney);
			addIntent.putExtra("quick_flag", quick_flag);
			startActivityForResult(addIntent, 0);
			break;
		// 扫码录入
		case R.id.img_wareinh_modi_barcode:
			// The barcode screen takes the note number text itself, not the note array the other
			// add screens take.
			String scanNoteno = tv_noteNumber.getText().toString();
			if (TextUtils.isEmpty(scanNoteno)) {
				Toast.makeText(WareinhModiActivity.this, "单据号为空,请重新进入！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
				Toast.makeText(WareinhModiActivity.this, "请选择店铺",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(tv_provider.getText().toString())||TextUtils.isEmpty(provid)||"0".equals(provid)){
				Toast.makeText(WareinhModiActivity.this, "请先选择供应商",
						Toast.LENGTH_SHORT).show();
				break;
			}
			Intent scanIntent = new Intent(this, WareinScanbarcodeActivity.class);
			scanIntent.putExtra("note", scanNoteno);
			scanIntent.putExtra("houseid",houseid);
			scanIntent.putExtra("prov_pricetype", prov_pricetype);
			scanIntent.putExtra("prov_discount", prov_discount);
			scanIntent.putExtra("scanBarcode_flag", scanBarcode_flag);
			startActivityForResult(scanIntent, 0);
			break;
		// 快速录入
		case R.id.img_wareinh_modi_quickadd:
			if (TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
				Toast.makeText(WareinhModiActivity.this, "请选择店铺",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(tv_provider.getText().toString())||TextUtils.isEmpty(provid)||"0".equals(provid)){
				Toast.makeText(WareinhModiActivity.this, "请选择供应商",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// A hand number or remark that equals the last saved value is sent as empty, and the
			// saved value is forgotten. With lastHandno "A1" and "A1" in the field, quick add gets
			// "" and lastHandno becomes "".
			String quickHandno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			String quickRemark = et_remark.getText().toString().trim().replace(" ", "");
			if(!TextUtils.isEmpty(quickHandno)&&quickHandno.equals(lastHandno)){
				quickHandno="";
				lastHandno = "";
			}
			if(!TextUtils.isEmpty(quickRemark)&&quickRemark.equals(lastRemark)){
				quickRemark="";
				lastRemark = "";
			}
			Intent quickIntent = new Intent(this, WaremQuickAddActivity.class);
			quickIntent.putExtra("prov_pricetype", prov_pricetype);
			quickIntent.putExtra("prov_discount", prov_discount);
			quickIntent.putExtra("quick_flag", quick_flag);
			quickIntent.putExtra("note", note);
			quickIntent.putExtra("houseid", houseid);
			quickIntent.putExtra("provid", provid);
			quickIntent.putExtra("flag", "3");
			quickIntent.putExtra("handno", quickHandno);
			quickIntent.putExtra("remark", quickRemark);
			startActivityForResult(quickIntent, 0);
			break;
		// 删除
		case R.id.re_wareinh_shanchu:
			// The confirm codes given to showDialog are 1 submit, 2 delete and 5 clear; any other
			// code, such as 3, revokes.
			mPopupWindow.dismiss();
			showDialog(2, "单据删除后不能恢复,是否继续删除？");
			break;
		// 冲单
		case R.id.re_wareouth_clearnote:
			mPopupWindow.dismiss();
			showDialog(5, "确定将"+noteNumber+"单据冲单么？\n提示：冲单只冲抵商品数量，不冲抵账务流水。"
					+ "请您仔细核实单据账务后及时同步到系统。");
			break;
		// 提交
		case R.id.re_wareinh_commit:
			// Submitting needs the note id and number, a house, a provider and at least one loaded
			// row in the adapter.
			if(TextUtils.isEmpty(noteNumber)||TextUtils.isEmpty(noteId)){
				Toast.makeText(WareinhModiActivity.this, "单据号获取有问题,请重新进入", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
				Toast.makeText(WareinhModiActivity.this, "请选择店铺",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(provid)||"0".equals(provid)){
				Toast.makeText(this, "请选择供应商", Toast.LENGTH_SHORT).show();
				break;
			}		
			if(adapter.getCount()==0){
				Toast.makeText(WareinhModiActivity.this, "无商品明细,不可结账!", Toast.LENGTH_SHORT).show();
				break;
			}
			mPopupWindow.dismiss();
			showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
			break;
		// 结账
		case R.id.re_wareinh_jiezhang:

			// Payment takes its note identity from the note array, which GetNoteInfoTask does not
			// update, rather than from the header fields.
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String housename = tv_shop.getText().toString();
			String provide = tv_provider.getText().toString();
			String handno = et_zibianhao.getText().toString().toUpperCase()
					.trim().replace(" ", "");
			
			if(noteid==null||noteno==null||notedate==null){
				Toast.makeText(this, "单据号获取有问题,请重新进入", Toast.LENGTH_SHORT).show();
				break;
			}
			
			if (TextUtils.isEmpty(housename)||TextUtils.isEmpty(houseid)
					||"0".equals(houseid)) {
				Toast.makeText(this, "请选择店铺", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (TextUtils.isEmpty(provide) ||TextUtils.isEmpty(provid)||
					"0".equals(provid)) {
				Toast.makeText(this, "请选择供应商", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			
			if(adapter.getCount()==0){
				Toast.makeText(WareinhModiActivity.this, "无商品明细,不可结账!", Toast.LENGTH_SHORT).show();
				break;
			}
			// The popup is dismissed only after every check passes, so a failed check leaves it
			// open.
			mPopupWindow.dismiss();
			String totalamt = tv_showSumAmount.getText().toString();
			String totalcurr;
			// Without the money permission, the money text is hidden, so the amount comes from the
			// adapter's own total instead.
			if(!qxparam.equals("1")){
				totalcurr = String.valueOf(adapter.getTotalMoney());
			}else{
				totalcurr = tv_showTotalMoney.getText().toString();
			}
			String remark = et_remark.getText().toString().trim().replace(" ", "");
			Intent payIntent = new Intent(WareinhModiActivity.this,
					WareinhPayActivity.class);
			payIntent.putExtra("noteid", noteid);
			payIntent.putExtra("noteno", noteno);
			payIntent.putExtra("notedate", notedate);
			payIntent.putExtra("houseid", houseid);
			payIntent.putExtra("totalcurr", totalcurr);
			payIntent.putExtra("totalamt", totalamt);
			payIntent.putExtra("provid", provid);
			payIntent.putExtra("houseid", houseid);
			payIntent.putExtra("provname", provide);
			payIntent.putExtra("position", position);
			payIntent.putExtra("handno", handno);
			payIntent.putExtra("flag", flag);
			payIntent.putExtra("remark", remark);
			startActivityForResult(payIntent, 0);
			break;
		// 载入订单
		case R.id.re_wareinh_commons_zairu:
			mPopupWindow.dismiss();
			if(TextUtils.isEmpty(provid)||"0".equals(provid)){
				Toast.makeText(this, "请选择供应商", Toast.LENGTH_SHORT).show();
				break;
			}
			// The dialog's paging state is reset before it opens, so orders always load from page
			// 1 for the current provider.
			onpage = 1;
			listProvorderh.clear();
			showOnNumber = 0;
			madapter = null;
			finalOntotal = 0;
			finalOnSum = 0;
			finalOnMoney = 0.0;
			showGetOnNoteDialog();
			break;
		// 撤单
		case R.id.re_wareinh_note_revoke:
			mPopupWindow.dismiss();
			showDialog(3, "是否确定撤单？");
			break;
		// 打印
		case R.id.re_wareinh_dayin:
			// Printing is only allowed on a submitted note.
			if(!statetag.equals("1")){
				Toast.makeText(WareinhModiActivity.this, "请先付款，付款之后才能打印！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			mPopupWindow.dismiss();
			// Devices below API 18 use a different Bluetooth scanning screen. Both get the header
			// with finalSum and finalMoney copied in as its totals.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Intent intent = new Intent();
				intent.setClass(this, MinScanBluetoothActivity.class);
				wareinh.setTotalamt(finalSum+"");
				wareinh.setTotalcurr(finalMoney+"");
				intent.putExtra("WAREINH", wareinh);
				intent.putExtra("TAG", 1102);
				intent.putExtra("HOUSEID", houseid);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, ScanBluetoothActivity.class);
				wareinh.setTotalamt(finalSum+"");
				wareinh.setTotalcurr(finalMoney+"");
				intent.putExtra("WAREINH", wareinh);
				intent.putExtra("TAG", 1102);
				intent.putExtra("HOUSEID", houseid);
				startActivity(intent);
			}

			break;
		// 后台打印
		case R.id.re_wareinh_bgprint:
			mPopupWindow.dismiss();
			// If the server print address or the printer's own address is empty, the server is
			// asked to queue the print. Otherwise BgPrintUtil sends the note straight to the
			// printer by id and house.
			if(TextUtils.isEmpty(MainActivity.prtserip)||TextUtils.isEmpty(ipstr)){
				new BackgroudPrintTask().execute();
			}else{
				new BgPrintUtil(this, Integer.parseInt(progid),noteNumber,prtid,houseid).sendDataToBgPrinter();
			}
			break;
		// 打印设置
		case R.id.re_wareinh_note_setprinter:
			// The printer settings screen returns result code 38 with the new address, port and
			// printer id.
			mPopupWindow.dismiss();
			Intent printerIntent = new Intent();
			printerIntent.setClass(this, SettingPrinterActivity.class);
			printerIntent.putExtra("PROGID", "1102");
			printerIntent.putExtra("HOUSEID", houseid);
			startActivityForResult(printerIntent, 0);
			break;
		// 修改折扣
		case R.id.re_wareinh_update_discount:
			mPopupWindow.dismiss();
			showUpdateDialog();
			break;
		}
	}
	
	//修改折扣对话框
	private void showUpdateDialog(){
		// Accepts a discount of "0", "1" or "0." followed by digits. For example "0.85" passes,
		// while "1.0", ".5", "0." and "2" are rejected and the box is cleared.
		final Dialog updateDialog = new Dialog(this);
		updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateDialog.setContentView(R.layout.custom_dialog_update_discount);
		final EditText discountEdit = (EditText) updateDialog.findViewById(R.id.et_custom_update_discount);
		Button confirmButton = (Button) updateDialog.findViewById(R.id.btn_custom_update_discount);
		confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newDiscount = discountEdit.getText().toString().trim().replace(" ","");
				if(TextUtils.isEmpty(newDiscount)){
					Toast.makeText(WareinhModiActivity.this, "请输入将要修改的折扣！", Toast.LENGTH_SHORT).show();
				}else{
					// A leading dot is rejected before the first character is parsed as a digit.
					if(newDiscount.equals(".")||newDiscount.charAt(0)=='.'){
						Toast.makeText(WareinhModiActivity.this, "请输入正确的折扣格式！", Toast.LENGTH_SHORT).show();
						discountEdit.setText("");
					}else if(Integer.parseInt(Character.toString(newDiscount.charAt(0)))>1){
						discountEdit.setText("");
						Toast.makeText(WareinhModiActivity.this, "请输入小于1的折扣数", Toast.LENGTH_SHORT).show();
					}else{
						// Longer input must start with "0." and have at least one digit after the
						// dot.
						if(newDiscount.length()>1){
							if(newDiscount.charAt(0)!='0'){
								discountEdit.setText("");
								Toast.makeText(WareinhModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
								return;
							}
							if(newDiscount.charAt(1)!='.'){
								discountEdit.setText("");
								Toast.makeText(WareinhModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
								return;
							}
							if(newDiscount.equals("0.")){
								discountEdit.setText("");
								Toast.makeText(WareinhModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// Only valid input closes the dialog and starts the server-side discount
						// change, which reloads the lines when it succeeds.
						updateDialog.dismiss();
						changeDiscount(newDiscount);
					}
				}
			}
		});
		updateDialog.show();
	}
	
	

	/**
	 *  展示弹出的在途采购单
	 */
	private void showGetOnNoteDialog() {
		// The dialog object is reused while it exists; onItemClick sets it to null when an order
		// is chosen, so the next open builds a new one.
		if(onNotedialog==null){
			onNotedialog = new Dialog(this);
			onNotedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		list2 = null;
		// Setting the content view again replaces the views, so every view reference is looked up
		// fresh here and the stock filter checkbox is hidden.
		onNotedialog.setContentView(R.layout.custom_dialog_listview_new);
		lv_dialog = (ListView)onNotedialog
				.findViewById(R.id.lv_dialog);
		tv_diaologShowRecord = (TextView)onNotedialog
				.findViewById(R.id.tv_common_dialoglistview_showRecord);
		tv_dialogTotalRecord = (TextView)onNotedialog
				.findViewById(R.id.tv_common_dialoglistview_totalRecord);
		tv_dialogTotalSum = (TextView)onNotedialog
				.findViewById(R.id.tv_dialoglistview_totalSum);
		tv_dialogTotalMoney = (TextView)onNotedialog
				.findViewById(R.id.tv_dialoglistview_totalMoney);
		TextView tv_dialog_title = (TextView)onNotedialog
				.findViewById(R.id.tv_dialog_title);
		CheckBox cb_dialog = (CheckBox)onNotedialog.findViewById(R.id.cb_dialog_kc);
		cb_dialog.setVisibility(View.GONE);
		tv_dialog_title.setText("选择定单");
		onNotedialog.show();
		// Its own scroll listener pages the order list. Item clicks go to onItemClick, which tells
		// the two lists apart by id.
		MyScrollListener mListener = new MyScrollListener();
		lv_dialog.setOnScrollListener(mListener);
		lv_dialog.setOnItemClickListener(this);

		new GetOnNoteTask().execute();
	}

	
	
	@Override
	public void onBackPressed() {
		// Only an unsubmitted note reports back. The broadcast carries a new Wareinh built from
		// the current header text, with the note charges added to the money total.
		if(!statetag.equals("1")){
			if(!isPay){
				String noteid = note[0];
				String noteno = note[1];
				String notedate = note[2];
				String handno = et_zibianhao.getText().toString();
				String statetag = wareinh.getStatetag();
				String house = tv_shop.getText().toString();
				String provide =tv_provider.getText().toString();
				String totalamt = tv_showSumAmount.getText().toString();
				String totalcurr = tv_showTotalMoney.getText().toString();
				String noteCharges = tv_charge.getText().toString();
				// For example, a total of "100.00" with charges of "5" reports 105 as the money
				// total through ArithUtils.add2.
				totalcurr = ArithUtils.add2(totalcurr, noteCharges);
				
				Intent intent = new Intent();
				intent.setAction("action.wareinhmodi.back");
				Wareinh wareinh = new Wareinh(noteid, noteno,"",notedate,
						provid,houseid,statetag,handno,totalamt,
						totalcurr,provide,house,operant);
				intent.putExtra("position", position);
				intent.putExtra("wareinh", wareinh);
				sendBroadcast(intent);
				super.onBackPressed();
			}else{
				finish();
			}
		}
		super.onBackPressed();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId==EditorInfo.IME_ACTION_DONE){
			rightNowSave(3);
		}else if(actionId==EditorInfo.IME_ACTION_NEXT){
			rightNowSave(3);
		}
		// Returning false leaves the IME action to the default handling, so the keyboard still
		// moves on or closes as usual.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every child screen is started with request code 0, so the switch goes by result code,
		// which tells apart house, provider, line changes, note closure, filters, charges and
		// printer settings.
		switch (resultCode) {
		// 更改店铺完成
		case 4:
			// The new house id is saved even if the chooser returned a house with no id; the toast
			// only skips the save.
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			houseid = store.getHouseid();
			tv_shop.setText(store.getHousename());
			if(TextUtils.isEmpty(houseid)){
				Toast.makeText(this, "获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
				break;
			}
			// Flag 1 sends only the house id.
			rightNowSave(1);
			break;
		// 更改供应商完成
		case 32:
			// Price type and discount are taken from the chosen provider before saving, so the
			// later discount change uses the new discount.
			Provide prov = (Provide) data.getSerializableExtra("provide");
			prov_pricetype = prov.getPricetype();
			prov_discount = prov.getDiscount();
			provid = prov.getProvid();
			tv_provider.setText(prov.getProvname());
			if(TextUtils.isEmpty(provid)){
				Toast.makeText(this, "获取供应商失败,请重新选择供应商", Toast.LENGTH_SHORT).show();
				break;
			}
			// Flag 2 saves the provider; once the save succeeds, rightNowSave calls changeDiscount
			// with prov_discount.
			rightNowSave(2);
			break;
		// Result codes RESULT_OK and 5 both mean the lines changed elsewhere. Page and both row
		// lists are reset before reloading from page 1.
		case RESULT_OK:
			page = 1;
			listWareinm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			new MyTask().execute();
			break;
		case 5:
			listWareinm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			new MyTask().execute();
			break;
		// 返回单页面
		case 6:
			// Passes code 6 up to the screen that opened this one and closes, as clear does after
			// a successful request.
			setResult(6);
			finish();
			break;
		// Stores the filter values from the returned bundle, then asks the server to load with an
		// empty order number.
		case 13:
			Bundle bundle = data.getBundleExtra("condition");
			load_wareid = bundle.getString("wareid");
			load_typeid = bundle.getString("typeid");
			load_brandid = bundle.getString("brandid");
			load_season = bundle.getString("season");
			load_product = bundle.getString("product");
			onLoadingNote("");
			break;
		case 14:
			String money = data.getStringExtra("chargeMoney");
			// A charge of "0" leaves the shown charge unchanged, but it is still stored in the
			// header object.
			if(!money.equals("0")){
				tv_charge.setText(money);
			}
			if(wareinh!=null){
				wareinh.setTotalcost(money);
			}
			break;
		// Overrides the printer settings fetched at start, so the next background print uses the
		// chosen printer.
		case 38:
			ipstr = data.getStringExtra("ipstr");
			port = data.getIntExtra("port", 0);
			prtid = data.getStringExtra("prtid");
			break;
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == lv_wareinhmodi.getId()) {
			// The footer is a list item too, and tapping it does nothing.
			if (view == footer) {
				return;
			}
			// Hides and disables the row's swipe back view so its actions are not active while the
			// editor is open.
			RelativeLayout btn_del = (RelativeLayout) view.findViewById(R.id.id_back);
			btn_del.setVisibility(View.GONE);
			btn_del.setEnabled(false);
			// The line editor gets the note, the row position, the provider's price type and
			// discount, and the row itself.
			Intent wareoutIntent = new Intent(this,WareoutmModi2Activity.class);
			wareoutIntent.putExtra("note", note);
			wareoutIntent.putExtra("position", position);
			wareoutIntent.putExtra("prov_pricetype", prov_pricetype);
			wareoutIntent.putExtra("prov_discount", prov_discount);
			Wareinm wareinm = (Wareinm) lv_wareinhmodi
					.getItemAtPosition(position);
			String wareinmid = wareinm.getId();
			wareoutIntent.putExtra("statetag", statetag);
			wareoutIntent.putExtra("flag", flag);
			wareoutIntent.putExtra("wareinm", wareinm);
			wareoutIntent.putExtra("wareinmid", wareinmid);
			wareoutIntent.putExtra("provid", provid);
			wareoutIntent.putExtra("quick_flag", quick_flag);
			wareoutIntent.putExtra("wareid", wareinm.getWareid());
			wareoutIntent.putExtra("operant", operant);
			startActivityForResult(wareoutIntent, 0);
		}else if (parent.getId() == lv_dialog.getId()) {
			// The order dialog is dismissed and set to null before loading, so the next dialog
			// starts fresh.
			if(onNotedialog.isShowing()&&onNotedialog!=null){
				onNotedialog.dismiss();
				onNotedialog = null;
			}
			// Only an order with a non-empty number is loaded into this note.
			Provorderh provorderh = (Provorderh) lv_dialog.
					getItemAtPosition(position);
			String provor_noteno = provorderh.getNoteno();
			if(provor_noteno!=null&&!provor_noteno.equals("")){
				onLoadingNote(provor_noteno);
			}else{
				Toast.makeText(WareinhModiActivity.this, "采购订单获取失败,请重新获取！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		// lastVisibleItem is one past the last visible index. With first 10, 8 visible and 18
		// items in all, footer included, it equals totalItemCount and marks the bottom.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// At the bottom and with scrolling stopped, isLoading blocks a second request until the
		// current one finishes.
		if (lastVisibleItem == totalItemCount
				&& scrollState == SCROLL_STATE_IDLE) {
			if (isLoading == false) {
				isLoading = true;
				// 显示更多
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}
	}

	private void onLoad() {
		// 判断当前总记录数与单据内商品总数量是否相等,不相等就继续加载
		 if(showNumber==finaltotal){
			 // When every row the server reported is shown, the footer is hidden and no request is
			 // made.
			 footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			 isLoading = false;
			 Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		 }else{
		 new MyTask().execute();
		 }

	}
	
	/**
	 * 获取弹出框实例
	 */
	private void getPopuoWindowInstance() {
		// After the first build, the print items are refreshed on each tap, because the print mode
		// may arrive after the popup was built.
		if (mPopupWindow != null) {// 如果不为空,隐藏弹出框
			getPrintWay();
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();// 弹出框为空时,做初始化
		}
	}

	/**
	 * 初始化弹出框
	 */
	private void initPopupWindow() {
		// Built once. All item clicks go to onClick, and the item visibility below is decided only
		// here.
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window_wareinh, null);
		mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);// 可触摸
		mPopupWindow.setFocusable(true);// 获得焦点
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// 实例化控件
		re_jiezhang = (RelativeLayout) popupWindow
				.findViewById(R.id.re_wareinh_jiezhang);
		re_shanchu = (RelativeLayout) popupWindow
				.findViewById(R.id.re_wareinh_shanchu);
		re_commit = (RelativeLayout) popupWindow
				.findViewById(R.id.re_wareinh_commit);
		re_dayin = (RelativeLayout) popupWindow
				.findViewById(R.id.re_wareinh_dayin);
		re_zairu = (RelativeLayout) popupWindow
				.findViewById(R.id.re_wareinh_commons_zairu);
		re_update_discount = (RelativeLayout) popupWindow
				.findViewById(R.id.re_wareinh_update_discount);
		re_revoke = (RelativeLayout)popupWindow
				.findViewById(R.id.re_wareinh_note_revoke);
		re_setprinter = (RelativeLayout)popupWindow.findViewById(R.id.re_wareinh_note_setprinter);
		re_bgprint = (RelativeLayout)popupWindow.findViewById(R.id.re_wareinh_bgprint);
		re_clearnote = (RelativeLayout)popupWindow.findViewById(R.id.re_wareouth_clearnote);

		// 设置监听事件
		re_revoke.setOnClickListener(this);
		re_update_discount.setOnClickListener(this);
		re_jiezhang.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_zairu.setOnClickListener(this);
		re_setprinter.setOnClickListener(this);
		re_bgprint.setOnClickListener(this);
		re_commit.setOnClickListener(this);
		re_clearnote.setOnClickListener(this);

		// 在此初始化来控制按钮显示的和隐藏
		if (!qxparam.equals("1")) {
			// Without the money permission, a submitted note offers revoke (only for level "0" or
			// revoke permission, on a note from today, and not when cleartag is 2), printer
			// settings, print and clear.
			if(statetag.equals("1")){
				if(levelid.equals("0")||qxparam_revoke==1){
					if(isToday.equals("1")){
						re_revoke.setVisibility(View.VISIBLE);
					}
				}
				re_setprinter.setVisibility(View.VISIBLE);
				re_shanchu.setVisibility(View.GONE);
				re_jiezhang.setVisibility(View.GONE);
				re_update_discount.setVisibility(View.GONE);
				getPrintWay();
				// Clear needs cleartag 0, the clear permission and a note not from today, so a
				// note never offers both revoke and clear.
				if (cleartag==0&&qxparam_clearnote==1&&!isToday.equals("1")) {
					re_clearnote.setVisibility(View.VISIBLE);
				}else{
					re_clearnote.setVisibility(View.GONE);
				}
				if(cleartag==2){
					re_revoke.setVisibility(View.GONE);
				}

			}else{
				// An unsubmitted note shows submit and load order and hides pay and discount
				// change.
				re_commit.setVisibility(View.VISIBLE);
				re_zairu.setVisibility(View.VISIBLE);
				re_jiezhang.setVisibility(View.GONE);
				re_update_discount.setVisibility(View.GONE);
			}
		} else {
			// With the money permission, a submitted note gets the same items as above; an
			// unsubmitted one only has load order made visible here.
			if(statetag.equals("1")){
				if(levelid.equals("0")||qxparam_revoke==1){
					if(isToday.equals("1")){
						re_revoke.setVisibility(View.VISIBLE);
					}
				}
				re_setprinter.setVisibility(View.VISIBLE);
				re_shanchu.setVisibility(View.GONE);
				re_jiezhang.setVisibility(View.GONE);
				re_update_discount.setVisibility(View.GONE);
				getPrintWay();
				if (cleartag==0&&qxparam_clearnote==1&&!isToday.equals("1")) {
					re_clearnote.setVisibility(View.VISIBLE);
				}else{
					re_clearnote.setVisibility(View.GONE);
				}
				if(cleartag==2){
					re_revoke.setVisibility(View.GONE);
				}
			}else{
				// Other items keep the visibility set in the popup layout.
				re_zairu.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void getPrintWay() {
		if(statetag.equals("1")){
			// sp stays null until GetPrintParamsTask finishes; until then printWay keeps its last
			// value, which starts at 0.
			if(sp!=null){
				printWay = sp.getInt("PrintClass", 0);
			}
			if(printWay==0){//0代表普通打印
				re_dayin.setVisibility(View.VISIBLE);
				re_bgprint.setVisibility(View.GONE);
			}else{
				re_bgprint.setVisibility(View.VISIBLE);
				re_dayin.setVisibility(View.GONE);
			}
		}					
	}
	
	//载入在途采购单
	private void onLoadingNote(final String loadingNoteno) {
		// Captured before the thread starts. The server gets this note's number together with the
		// order number.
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
					// provordertoin copies the chosen order into this note on the server. An empty
					// order number is sent when loading from the filter screen.
					String response = HttpUtils.doPost("provordertoin",jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if(json.toString().contains("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareinhModiActivity.this, "", "", syserror);
							}
						});
					}else{
						int result = json.getInt("result");
						// On success the lines reload from page 1. isOnLoadingNote makes MyTask
						// refresh the adapter and totals even when the reload returns no rows, and
						// MyTask also hides the loading dialog.
						if (result==1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(WareinhModiActivity.this, "载入成功", Toast.LENGTH_SHORT).show();
									page = 1;
									listWareinm.clear();
									list.clear();
									adapter.notifyDataSetChanged();
									isOnLoadingNote = true;
									new MyTask().execute();
								}
							});
						}else{
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	// 提交
	private void commit() {
		// All view text is read on the UI thread before the worker thread starts.
		final String noteid = note[0];
		final String noteno = note[1];
		final String notedate = note[2];
		String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		final String housename = tv_shop.getText().toString();
		final String provname = tv_provider.getText().toString();
		String remark = et_remark.getText().toString().trim().replace(" ", "");
		String totalamt = tv_showSumAmount.getText().toString();
		String totalcurr = tv_showTotalMoney.getText().toString();

		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("provid", provid);
					jsonObject.put("houseid", houseid);
					jsonObject.put("ntid", "0");
					jsonObject.put("operant", epname);
					// The submit request marks the note as state 1, with operator, totals, hand
					// number and remark taken from the current screen.
					jsonObject.put("statetag", 1);
					jsonObject.put("handno", handno);
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);
					jsonObject.put("remark", remark);
					String response = HttpUtils.doPost("updatewareinhbyid",jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if(json.toString().contains("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareinhModiActivity.this, "", "", syserror);
							}
						});
					}else{
						final int result = json.getInt("result");
						final String msg = json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhModiActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
									// A new header with state "1" is broadcast so list screens can
									// update the row at this position; then the screen closes.
									Wareinh wareinh = new Wareinh(noteid,noteno,"",notedate,provid,houseid,"1",
											handno, totalamt, totalcurr,provname,housename,epname,prov_pricetype,prov_discount);
									// 用来更新其他页面
									wareinh.setOperant(epname);
									intent.putExtra("wareinh", wareinh);
									intent.putExtra("position", position);
									intent.setAction("action.wareinhmodi.commit");
									sendBroadcast(intent);
									finish();
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhModiActivity.this, msg,Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 显示弹出框
	 * 
	 * @param msg
	 */
	public void showDialog(final int flag, String msg) {
		// 生成Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 设置提示内容
		builder.setMessage(msg);
		// Not cancelable, so the dialog can only be closed with OK, which runs the chosen action,
		// or Cancel.
		builder.setCancelable(false);
		// 确定按钮触发事件
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Codes 1, 2 and 5 map to submit, delete and clear; every other code
						// revokes.
						if (flag == 1) {
							commit();
						} else if (flag == 2) {
							delete();
						}else if(flag==5){
							clear();
						} else {
							revoke();
						}
					}
				});
		// 取消按钮触发事件
		builder.setNegativeButton("取消", null);
		// 显示弹出框
		builder.create().show();
	}
	
	//撤单
	protected void revoke() {
		// Posts wareinhcancel with the note number. On success it broadcasts the operator,
		// position and shown totals with the revoke action, then closes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteNumber);
					jsonObject.put("ntid", 0);
					String response = HttpUtils.doPost("wareinhcancel",jsonObject, 0);
					JSONObject json = new JSONObject(response);
					
					if(json.toString().contains("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareinhModiActivity.this, "", "", syserror);
							}
						});
					}else{
						int result = json.getInt("result");
						final String msg = json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									String totalamt = tv_showSumAmount.getText().toString();
									String totalcurr = tv_showTotalMoney.getText().toString();
									Toast.makeText(WareinhModiActivity.this, "撤单成功", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
									intent.putExtra("operant", operant);
									intent.putExtra("position", position);
									intent.putExtra("totalamt", totalamt);
									intent.putExtra("totalcurr", totalcurr);
									intent.setAction("action.wareinhmodi.revoke");
									sendBroadcast(intent);
									finish();
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * 删除本页面单据
	 */
	private void delete() {
		// Id, number and shown totals are read on the UI thread before the request.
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
					String response = HttpUtils.doPost("delwareinhbyid",jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if(json.toString().contains("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareinhModiActivity.this,"", "", syserror);
							}
						});
					}else{
						int result = json.getInt("result");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhModiActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
									Intent deleteIntent = new Intent();
									// The delete broadcast carries a header with only its totals
									// set, plus the list position.
									Wareinh wareinh = new Wareinh();
									wareinh.setTotalamt(totalamt);
									wareinh.setTotalcurr(totalcurr);
									deleteIntent.putExtra("wareinh", wareinh);
									deleteIntent.putExtra("position", position);
									deleteIntent.setAction("action.wareinhmodi.delete");
									sendBroadcast(deleteIntent);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhModiActivity.this,"删除失败", Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	//冲单
	private void clear(){
		// Posts clearnote with the note number and noteid 0. On success the server message is
		// shown and result code 6 is set before closing.
		final String noteno = note[1];
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteid", 0);
					jsonObject.put("noteno", noteno);
					String response = HttpUtils.doPost("clearnote",jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if(json.toString().contains("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareinhModiActivity.this, "", "", syserror);
							}
						});
					}else{
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if(i==1){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
									setResult(6);
									finish();
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 显示记录数与合计
	 */
	public void showNumber() {
		
		// Shows the counts and totals; money is formatted by ArithUtils.convert.
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_showSumAmount.setText(finalSum + "");
		String mFinalMoney = ArithUtils.convert(finalMoney);
		// A money string with one decimal gets a trailing zero: "12.5" has one digit after the
		// last dot, so it shows "12.50".
		if (mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1 == 1) {
			tv_showTotalMoney.setText(mFinalMoney + "0");
		} else {
			tv_showTotalMoney.setText(mFinalMoney);
		}
	}
	
	@Override
	public void showNumberChanged() {
		super.showNumberChanged();
		// Recomputes the totals from the adapter after a row goes, lowering page without taking it
		// below 0, and lowering the shown and total row counts.
		if(page==0){
			page = 0;
		}else{
			page--;
		}
		showNumber--;
		finaltotal--;
		finalSum = adapter.getTotalAmount();
		finalMoney = adapter.getTotalMoney();
		
		showNumber();
	}
	
	/**
	 * Kept as fields because the worker thread in rightNowSave reads them and copies them into
	 * lastHandno and lastRemark after a save succeeds.
	 */
	private String handno,remark;
	/**
	 * Saves one header change. Flag 1 sends the house, flag 2 the provider, and flag 3 whichever
	 * of hand number and remark changed. Every request carries the note id, the number and ntid
	 * "0".
	 */
	private void rightNowSave(final int flag) {
		final String noteid = note[0];
		final String noteno = note[1];
		
		if(flag==3){
			handno= et_zibianhao.getText().toString().toUpperCase().trim()
					.replace(" ", "");
			remark= et_remark.getText().toString().trim().replace(" ", "");
			
			// Both fields empty with nothing saved before means nothing to save, so no request is
			// made.
			if(TextUtils.isEmpty(handno)&&TextUtils.isEmpty(remark)
					&&TextUtils.isEmpty(lastHandno)&&TextUtils.isEmpty(lastRemark)){
				return;
			}
			// Nulls become "" so the equals checks below cannot fail on null.
			if(TextUtils.isEmpty(lastHandno)){
				lastHandno = "";
			}
			if(TextUtils.isEmpty(lastRemark)){
				lastRemark = "";
			}
			if(TextUtils.isEmpty(handno)){
				handno = "";
			}
			if(TextUtils.isEmpty(remark)){
				remark = "";
			}
			
			// Nothing has changed since the last save, so no request is made.
			if(lastHandno.equals(handno)&&lastRemark.equals(remark)){
				return;
			}	
			// For example, with last saved "A1" and "" and current "A2" and "", only the hand
			// number is added to the request.
			isSameHandno = lastHandno.equals(handno);
			isSameRemark = lastRemark.equals(remark);
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();	
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("ntid", "0");

					// Only the fields for the given flag go into the request, and the server
					// updates those fields.
					if (flag == 1) {
						change_tag = 0;
						jsonObject.put("houseid", houseid);
					} else if (flag == 2) {
						change_tag = 1;
						jsonObject.put("provid", provid);
					}else if(flag==3){
						change_tag = 0;
						if(!isSameHandno){
							jsonObject.put("handno", handno);
						}
						if(!isSameRemark){
							jsonObject.put("remark", remark);
						}						
					}
					String response = HttpUtils.doPost("updatewareinhbyid",jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if(json.toString().contains("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareinhModiActivity.this, "", "", syserror);
							}
						});
						
					}else{
						int result = json.getInt("result");
						json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// The last values only move forward after the server confirms the
							// save, so a failed save is tried again on the next trigger.
							if(flag==3){
								lastHandno = handno;
								lastRemark = remark;
							}
							// After a provider save, the provider's discount is applied to all
							// lines; that call starts its own thread.
							if(change_tag==1){
								changeDiscount(prov_discount);
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhModiActivity.this,"保存失败", Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}


	/**
	 * Posts changewareinmdisc with the note number and the discount as a string. On success the
	 * lines reload from page 1 and the reload hides the loading dialog.
	 */
	protected void changeDiscount(String discount) {
		final String noteid = note[0];
		final String noteno = note[1];
		final String strDiscount = discount;
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("discount", strDiscount);
					String response = HttpUtils.doPost("changewareinmdisc", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if(json.toString().contains("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareinhModiActivity.this, "", "", syserror);
							}
						});
					}else{
						int result = json.getInt("result");
						json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(WareinhModiActivity.this, "操作完成", Toast.LENGTH_SHORT).show();
									page = 1;
									list.clear();
									listWareinm.clear();
									adapter.notifyDataSetChanged();
									new MyTask().execute();
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhModiActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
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
	 * 显示后台数据的耗费时间提示框
	 */
	private void showProgressBar() {
		// Posted to the UI thread so that worker threads and doInBackground can call it. A single
		// dialog instance is reused while it exists.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(WareinhModiActivity.this);
					dialog.show();
				} else {
					if(!dialog.isShowing()){
						dialog.show();
					}
				}
			}
		});
	}

	/**
	 * Fetches the page held in page for this note and adds it to the gathered rows. The result is
	 * null on a server error, a failed request or a note with no rows.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Wareinm>> {

		/**
		 * total stays null when the request fails before the total is read, and then finaltotal
		 * keeps its old value.
		 */
		private Integer total;
		private int sum;
		private double money;

		/**
		 * Marks a load in progress so scrolling does not start a second one.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Wareinm> result) {
			super.onPostExecute(result);
			// The loading dialog is cancelled and set to null, so the next showProgressBar builds
			// a new one.
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog = null;
			}
			if (total != null) {
				finaltotal = total;
			}
			// A null result after loading an order only refreshes the existing adapter and the
			// sums. Otherwise the list gets a fresh adapter built on the rows already shown.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if(isOnLoadingNote){
					isOnLoadingNote = false;
					adapter.onDataChange(list);
					showNumber();
				}else{
					adapter = new WareinmAdapter(WareinhModiActivity.this, list,lv_wareinhmodi,flag);
					lv_wareinhmodi.setAdapter(adapter);
				}
			} else {
				// page goes up only when rows came back. The sum and money are server totals for
				// the whole note, not just this page.
				page++;
				finalSum = sum;
				finalMoney = money;
				listWareinm.addAll(result);
				// From here on, result is the gathered list of every page loaded so far.
				result = listWareinm;
				
				//去掉id重复的记录
				for (int i = 0; i < result.size(); i++) {
					// Later copies of an id are removed; j runs downward so a removal does not
					// shift rows that are still to be checked. With ids 5, 7, 5 the last 5 goes,
					// leaving 5, 7.
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				// From here the field list and listWareinm are the same object, because
				// result was set to listWareinm above. Clearing either one empties both.
				list = result;
				// showNumber counts the rows left after duplicates are removed, which onLoad
				// compares with the server total.
				showNumber = list.size();
				// Builds an adapter only if none exists; otherwise the existing one takes the new
				// rows and the footer is hidden.
				if (adapter == null) {
					adapter = new WareinmAdapter(WareinhModiActivity.this, result,lv_wareinhmodi,flag);
					lv_wareinhmodi.setAdapter(adapter);
					showNumber();
					isLoading = false;
				} else {
					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
				}
			}
		}

		@Override
		protected ArrayList<Wareinm> doInBackground(String... params) {
			showProgressBar();
			// This local list shadows the field list; it stays null unless the server reports at
			// least one row.
			ArrayList<Wareinm> list = null;
			String fieldlist = "a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("page", page);
				// Requests Constants.ROWS rows of the current page, sorted by id in the chosen
				// direction, with the listed columns.
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sizenum", 0);
				jsonObject.put("sort", "id");
				jsonObject.put("order", order);
				jsonObject.put("fieldlist", fieldlist);
				// Adds sortid 1 only while cb_sort is checked.
				if(isSort){
					jsonObject.put("sortid", 1);
				}
				String response = HttpUtils.doPost("wareinmcolorsumlist",jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				if(mString.contains("syserror")){
					
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareinhModiActivity.this, "", "", syserror);
						}
					});
				}else{
					// Read before the rows are parsed, so finaltotal updates even when the total
					// is 0.
					total = json.getInt("total");
					JSONArray jsonArray = json.getJSONArray("rows");
					if (total >= 1) {
						list = new ArrayList<Wareinm>();
						// 解析服务器返回的json数据
						sum = json.getInt("totalamt");
						// Money is passed through ArithUtils.format before it is stored.
						money = ArithUtils.format(json.getDouble("totalcurr"));
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
							String id = obj.getString("ID");
							String noteno = WareinhModiActivity.this.noteNumber;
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
							String imagename0 = obj.getString("IMAGENAME0");
							Wareinm wareinm = new Wareinm(id, noteno, accid,
									wareid, colorid, sizeid, amount, discount,
									wareunit, price0, curr, wareno, warename,
									colorname, sizename);

							wareinm.setImagename(imagename0);
							wareinm.setPrice0(price0);
							wareinm.setPrice(price);
							list.add(wareinm);
						}
					} 
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
					}
				});
			}
			return list;
		}
	}
	
	//获取店铺的打印参数
	class GetPrintParamsTask extends AsyncTask<String, Void, String>{

		/**
		 * A result of at least three characters sets the print mode from its third character, and
		 * a shorter one gives 0. For "001" the mode is 1, so background print shows in the popup.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if(result!=null){
				int printWay;
				if(result.length()<3){
					printWay = 0;
				}else{
					printWay = Integer.parseInt(String.valueOf(result.charAt(2)));
				}
				// The mode is stored under "PrintClass" in the preferences file named by progid,
				// where getPrintWay reads it.
				sp = getSharedPreferences(progid, Context.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("PrintClass", printWay);
				et.commit();
			}
		}

		/**
		 * Fetches the printer id, address, port and print parameter string for this program. It
		 * returns null when the server has no settings or reports an error.
		 */
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();	
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", progid);
				
				// With progid "1102" the house id is not added, so the settings looked up are not
				// per house.
				if(progid.equals("1201")||progid.equals("1302")||progid.equals("1303")){
					jsonObject.put("houseid", houseid);
				}
				String response = HttpUtils.doPost("getprintcs",jsonObject, 0);
				JSONObject json = new JSONObject(response);
				
				if(!json.toString().contains("syserror")){
					int result = json.getInt("result");
					if(result>0){
						prtid = json.getString("PRTID");
						ipstr = json.getString("IPSTR");
						String portStr = json.getString("PORT");
						// An empty or "null" port becomes 0, so parseInt does not throw.
						if(TextUtils.isEmpty(portStr)||"null".equals(portStr)){
							portStr = "0";
						}
						port = Integer.parseInt(portStr);
						String printParam = json.getString("XXX");
						// An empty parameter string becomes "000", which gives print mode 0.
						if(TextUtils.isEmpty(printParam))printParam="000";
						return printParam;
					}else{
						return null;
					}
					
				}else{
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareinhModiActivity.this, "", "", syserror);
						}
					});
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
	//后台打印
	private class BackgroudPrintTask extends AsyncTask<String, List<String>, String> {

		/**
		 * Hides the loading dialog that doInBackground showed.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
		}

		/**
		 * Asks the server to queue a print of this note for the house; both success and failure
		 * show the server's message.
		 */
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", 1102);
				jsonObject.put("houseid", houseid);
				jsonObject.put("noteid", noteId);
				jsonObject.put("noteno", noteNumber);
				String response = HttpUtils.doPost("addbackprint",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareinhModiActivity.this, "", "",syserror);
						}
					});
				} else {
					int result = json.getInt("result");
					final String msg = json.getString("msg");
					if (result==1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WareinhModiActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WareinhModiActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
	
	// 异步任务加载在途采购单信息数据
	class GetOnNoteTask extends AsyncTask<String, Void, List<Provorderh>> {
		
		/**
		 * Marks a load in progress so the dialog's scroll listener does not request another page.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isOnLoading = true;
		}

		/**
		 * The loading dialog is cancelled but kept, so showProgressBar shows the same instance
		 * next time.
		 */
		@Override
		protected void onPostExecute(List<Provorderh> result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
			}
		
			// A null result, on failure or when no orders are open, shows a list with zero counts
			// and zero sums unless orders are already shown.
			if (result == null) {
				if (listProvorderh.isEmpty()) {
					madapter = new ProvorderhAdapter(WareinhModiActivity.this,list2);
					lv_dialog.setAdapter(madapter);
					showOnNumber = 0;
					finalOnMoney = 0;
					finalOnSum = 0;
					showOnNumber();
				}
				isOnLoading = false;
			} else {
				// New orders are appended to listProvorderh, which then also serves as the
				// adapter's list.
				listProvorderh.addAll(result);
				result = listProvorderh;
				list2 = result;
				showOnNumber = list2.size();
				if(madapter==null){
					madapter = new ProvorderhAdapter(WareinhModiActivity.this, result);
					lv_dialog.setAdapter(madapter);
					showOnNumber();
					isOnLoading = false;
				}else{
					madapter.onDataChange(result);
					showOnNumber();
					isOnLoading = false;
				}
			}
		}

		/**
		 * Requests open purchase orders of the current provider, oldest first, one page of
		 * Constants.ROWS rows at a time.
		 */
		@Override
		protected List<Provorderh> doInBackground(String... params) {
			showProgressBar();
			List<Provorderh> list = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", onpage);
				jsonObject.put("sort", "notedate,id");
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("order", "asc");
				jsonObject.put("provid", provid);
				jsonObject.put("fieldlist","a.id,a.accid,a.noteno,b.provname,a.statetag,a.operant,a.notedate,a.totalamt,a.totalcurr,a.totalfactamt");
				// provorderhnotover returns only orders that are not yet complete, with whole-set
				// totals of quantity ordered, quantity received and money.
				String response = HttpUtils.doPost("provorderhnotover",jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				if(mString.contains("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareinhModiActivity.this, "", "", syserror);
						}
					});
				}else{
					// onpage goes up only when the server reports at least one order.
					finalOntotal = json.getInt("total");
					if (finalOntotal >=1) {
						// 解析服务器返回的json数据
						onpage++;
						list = new ArrayList<Provorderh>();
						String totalamt = json.getString("totalamt");
						String totalfactamt = json.getString("totalfactamt");
						String totalcurr = json.getString("totalcurr");
						finalOnSum = Integer.parseInt(totalamt);
						finalFactSum = Integer.parseInt(totalfactamt);
						// US symbols keep '.' as the decimal separator whatever the device locale.
						// 123.456 formats to "123.46" and parses back to 123.46.
						DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
						double decimal = Double.parseDouble(totalcurr);
						finalOnMoney = Double.parseDouble(df.format(decimal));
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							// Spaces are removed from the order number, because it is later sent
							// to provordertoin as the order to load.
							String noteno = obj.getString("NOTENO").trim().replace(" ", "");
							String notedate = obj.getString("NOTEDATE");
							String provname = obj.getString("PROVNAME");
							String operant = obj.getString("OPERANT");
							String statetag = obj.getString("STATETAG");
							String rowTotalamt = obj.getString("TOTALAMT");
							String rowTotalcurr = obj.getString("TOTALCURR");
							String rowTotalfactamt = obj.getString("TOTALFACTAMT");
							Provorderh provorderh = new Provorderh();
							provorderh.setNotedate(notedate);
							provorderh.setNoteno(noteno);
							provorderh.setProvname(provname);
							provorderh.setOperant(operant);
							provorderh.setTotalcurr(rowTotalcurr);
							provorderh.setTotalamt(rowTotalamt);
							provorderh.setStatetag(statetag);
							provorderh.setTotalfactamt(rowTotalfactamt);
							list.add(provorderh);
						}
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
			return list;
		}
	}
	
	/**
	 * 获取单据信息
	 */
	class GetNoteInfoTask extends AsyncTask<String, Void, Wareinh> {
		/**
		 * The header fields fill the views. The popup reads isToday and cleartag only when it is
		 * first built, so values that arrive after that do not change a popup already built.
		 */
		@Override
		protected void onPostExecute(Wareinh result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog = null;
			}
			if(result==null){
				Toast.makeText(WareinhModiActivity.this, "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
			}else{
				
				tv_noteDate.setText(result.getNotedate());
				tv_shop.setText(result.getHousename());
				tv_provider.setText(result.getProvname());
				et_zibianhao.setText(result.getHandno());
				et_remark.setText(result.getRemark());
				// A zero charge leaves the charge text as the layout set it.
				if(!result.getTotalcost().equals("0")){
					tv_charge.setText(result.getTotalcost());
				}					
				// Seeding the last values from the server keeps the first keyboard close from
				// saving values that did not change.
				lastRemark = result.getRemark();
				lastHandno = result.getHandno();
				// If the note came from a purchase order, that order's number shows in brackets.
				if(!TextUtils.isEmpty(result.getOrderno())){
					tv_noteno0.setVisibility(View.VISIBLE);
					tv_noteno0.setText("["+result.getOrderno()+"]");
				}
			}
		}

		/**
		 * Fetches the header by id and number. On exactly one row it refreshes the activity's id,
		 * number, house, provider, operator, price type, discount, today flag and clear tag, and
		 * replaces the shared header object.
		 */
		@Override
		protected Wareinh doInBackground(String... params) {
			showProgressBar();
			Wareinh wareinh = null;
			String fieldlist = "a.id,a.noteno,a.accid,a.totalcurr,a.orderno,a.totalamt,a.notedate,a.totalcost,a.remark,a.houseid,c.housename,a.provid,b.provname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,c.tel,c.address,a.cleartag"; 
			try {
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("id", noteId);
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("fieldlist", fieldlist);
				
				String response = HttpUtils.doPost("getwareinhbyid",jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				if(mString.contains("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							ShowDialog.showPromptDialog(WareinhModiActivity.this, "", "", syserror);
						}
					});
				}else{
					int total = json.getInt("total");
					JSONArray rows = json.getJSONArray("rows");
					// Any other count leaves wareinh null, and onPostExecute then shows the
					// failure toast.
					if (total == 1) {
						JSONObject obj = rows.getJSONObject(0);
						noteId = obj.getString("ID");
						noteNumber = obj.getString("NOTENO");
						String accid = obj.getString("ACCID");
						String notedate = obj.getString("NOTEDATE");
						houseid = obj.getString("HOUSEID");
						String housename = obj.getString("HOUSENAME");
						provid = obj.getString("PROVID");
						String provname = obj.getString("PROVNAME");
						String handno = obj.getString("HANDNO");
						operant = obj.getString("OPERANT");
						String statetag = obj.getString("STATETAG");
						prov_pricetype = obj.getString("PRICETYPE");
						prov_discount = obj.getString("DISCOUNT");
						isToday = obj.getString("ISTODAY");
						String remark = obj.getString("REMARK");
						String housephone = obj.getString("TEL");
						String address = obj.getString("ADDRESS");
						String totalamt = obj.getString("TOTALAMT");
						String totalcurr = obj.getString("TOTALCURR");
						String totalcost = obj.getString("TOTALCOST");
						cleartag = obj.getInt("CLEARTAG");
						String orderno = obj.getString("ORDERNO");
						// The new header also becomes the activity's wareinh, which printing and
						// charges use later.
						wareinh = new Wareinh();
						WareinhModiActivity.this.wareinh = wareinh;
						wareinh.setNoteid(noteId);
						wareinh.setAccid(accid);
						wareinh.setNoteno(noteNumber);
						wareinh.setNotedate(notedate);
						wareinh.setHouseid(houseid);
						wareinh.setHousename(housename);
						wareinh.setProvid(provid);
						wareinh.setProvname(provname);
						wareinh.setHandno(handno);
						wareinh.setOperant(operant);
						wareinh.setStatetag(statetag);
						wareinh.setProvpricetype(prov_pricetype);
						wareinh.setProvdiscount(prov_discount);
						wareinh.setIsToday(isToday);
						wareinh.setRemark(remark);
						wareinh.setHouseAddress(address);
						wareinh.setTotalamt(totalamt);
						wareinh.setTotalcurr(totalcurr);
						wareinh.setTotalcost(totalcost);
						wareinh.setHousePhone(housephone);
						wareinh.setOrderno(orderno);
						
						return wareinh;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
					}
				});
			}
			return wareinh;
		}
	}
	
	/**
	 *  显示在途采购单的记录数与合计
	 */
	public void showOnNumber() {
		// Shows the loaded and total order counts, and the quantity split into ordered, received
		// and not yet received.
		tv_diaologShowRecord.setText(showOnNumber + "");
		tv_dialogTotalRecord.setText(finalOntotal + "");
		// Not yet received is ordered minus received: 100 ordered and 60 received shows 40.
		String unFinishSum = ArithUtils.sub(finalOnSum+"", finalFactSum+"");
		tv_dialogTotalSum.setText(finalOnSum+" "+"已发:"+finalFactSum+" "+ "未发:"+unFinishSum);
		tv_dialogTotalMoney.setText(ArithUtils.convert(finalOnMoney));
	}
	
	/**
	 * Applies line changes that other screens report, changing the adapter and the totals in place
	 * without reloading from the server.
	 */
	class MybroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The adapter's addItem return value becomes the shown count. Totals move by the
			// change in the adapter's totals: with finalSum 120 and the adapter going from 50 to
			// 58, finalSum becomes 128.
			if (action.equals("action.wareinmadd")) {
				Wareinm wareinm = (Wareinm) intent
						.getSerializableExtra("wareinm");
				// Money is only updated with the money permission; without it finalMoney keeps its
				// loaded value.
				int oldSum = adapter.getTotalAmount();
				double oldMoney = adapter.getTotalMoney();
				showNumber = adapter.addItem(wareinm);
				finaltotal = finaltotal + 1;
				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				if(qxparam.equals("1")){
					finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				}
				showNumber();
			} else if (action.equals("action.wareinmmodi")) {
				Wareinm wareinm = (Wareinm) intent
						.getSerializableExtra("wareinm");
				int position = intent.getIntExtra("position", 0);
				boolean isChecked = intent.getBooleanExtra("isChecked", false);
				// When the editor reports isChecked, everything reloads from page 1 instead of
				// updating the one row.
				if(isChecked){
					page = 1;
					listWareinm.clear();
					list.clear();
					adapter.clear();
					new MyTask().execute();
				}else{
					// Otherwise the row at the given position is replaced and the totals move by
					// the change.
					int oldSum = adapter.getTotalAmount();
					double oldMoney = adapter.getTotalMoney();
					showNumber = adapter.upData(position, wareinm);
					finalSum = finalSum + adapter.getTotalAmount() - oldSum;
					if(qxparam.equals("1")){
						finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
					}
					showNumber();
				}
			} else if (action.equals("action.wareinmdelete")) {
				// page is lowered so that paging after a deletion still finds the rows that have
				// moved up.
				if(page-1==0){
					page = 1;
				}else{
					page= page-1;
				}
				int position = intent.getIntExtra("position", 0);
				if(page==0){
					page = 0;
				}else{
					page--;
				}
				int oldSum = adapter.getTotalAmount();
				double oldMoney = adapter.getTotalMoney();
				// The adapter removes the row and returns the new shown count; the server total
				// drops by one.
				showNumber = adapter.deleteData(position);
				finaltotal = finaltotal - 1;
				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				if(qxparam.equals("1")){
					finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				}
				showNumber();
			}
		}

	}
	
	/**
	 *  在途采购单滚动监听
	 */
	
	class MyScrollListener implements AbsListView.OnScrollListener {

	 /**
	  * Same bottom-of-list check as the main list, using the dialog's own counters and flag.
	  */
	 @Override
	  public void onScrollStateChanged(AbsListView view, int scrollState) {
	   if(onLastVisibleItem == onTotalItemCount && scrollState == SCROLL_STATE_IDLE) {
	    if(!isOnLoading) {
	     isOnLoading = true;
	     onLoadDialog();
	    }
	   }
	  }

	  /**
	   * onLastVisibleItem is one past the last visible index; it equals onTotalItemCount when the
	   * last order is on screen.
	   */
	  @Override
	  public void onScroll(AbsListView view, int firstVisibleItem,
	    int visibleItemCount, int totalItemCount) {
		  onLastVisibleItem = firstVisibleItem + visibleItemCount;
		  onTotalItemCount = totalItemCount;
	  }
	  private void onLoadDialog() {
		  // Stops when every order the server reported is shown; otherwise fetches the page held
		  // in onpage.
		  if(showOnNumber == finalOntotal) {
			  Toast toast = Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT);
			  toast.setGravity(Gravity.CENTER, 0, 0);
			  toast.show();
			  isOnLoading = false;
		  } else {
			  new GetOnNoteTask().execute();
		  } 
	  }
	}
}
