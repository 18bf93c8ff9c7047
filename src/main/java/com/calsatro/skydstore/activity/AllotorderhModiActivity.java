/*
 * Displays one stock-transfer order header with its paged list of detail lines, and lets the user
 * edit, submit, delete, revoke, mark complete or print it. onCreate takes the header from the
 * launching Intent; GetNoteInfoTask then reloads the header from the server while MyTask fetches
 * the first page of lines, and further pages load when the list is scrolled down to its footer.
 * Child screens report line changes in two ways: by broadcast, which MybroadcastReceiver applies
 * to the adapter and totals in place, or by result code, which makes onActivityResult clear both
 * lists and reload from page 1. rightNowSave sends hand number, remark and store to the server as
 * soon as they change. The options popup leads to submit, delete, revoke and completion calls,
 * which run on worker threads, share one loading dialog, and on success broadcast an action
 * carrying the caller's list position and finish. statetag, and whether the logged-in employee
 * made the order, decide whether anything is editable.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.adapter.AllotordermAdapter;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.domain.Allotorderm;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.BaseTools;
import com.calsatro.skydstore.utils.BgPrintUtil;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.KeyboardTools;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 调拨单的修改
 */
public class AllotorderhModiActivity extends BaseActivity implements TextView.OnEditorActionListener,KeyboardTools.OnSoftKeyboardShowListener {
	/**
	 * Account id from the launching Intent; it is passed on to child screens and to every
	 * ShowDialog prompt.
	 */
	private String accid;
	private String accname;
	private int port;
	private String ipstr;
	/**
	 * Revoke permission digit taken from the seventh character of MainActivity.rolepublic; for
	 * non-level-0 users, a value of 1 shows the revoke entry on submitted orders.
	 */
	private int qxparam_revoke;
	private String epno;
	private String epname;
	private String epid;
	private String levelid;
	private View footer;
	/**
	 * True while a page load is running or being started from a scroll, so onScrollStateChanged
	 * does not start a second MyTask on top of it.
	 */
	private boolean isLoading;
	/**
	 * Index of this order in the caller's list, read from the Intent and echoed back in every
	 * broadcast this screen sends.
	 */
	private int position;
	private Allotorderh allotorderh;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_options;
	private PopupWindow mPopupWindow;
	private RelativeLayout re_tijiao;
	private RelativeLayout re_shanchu;
	private TextView tv_noteNumber;
	private TextView tv_noteDate;
	private TextView tv_shop;
	/**
	 * Rows shown by the adapter. After the first successful MyTask it refers to the same ArrayList
	 * as listAllotorderm, so clearing either one clears both.
	 */
	private ArrayList<Allotorderm> list = new ArrayList<Allotorderm>();
	/**
	 * Number of rows loaded so far; onLoad compares it with finaltotal to decide whether another
	 * page exists.
	 */
	private int showNumber;
	private RelativeLayout re_shop;
	private RelativeLayout re_provide;
	/**
	 * Holds {noteId, noteNumber, noteDate} as read from the Intent. GetNoteInfoTask reassigns the
	 * separate fields but does not rebuild this array, so commit, delete, rightNowSave and the
	 * child screens keep the Intent values.
	 */
	private String[] note;
	private String noteId;
	private String noteNumber;
	private String noteDate;
	private String houseid;
	private String houseName;
	private String handNo;
	private String remark;
	private EditText et_zibianhao;
	private EditText et_remark;
	/**
	 * Line count, total amount and total money as last reported by the server. The receiver and
	 * showNumberChanged adjust them locally between reloads.
	 */
	private int finaltotal = 0;
	private int finalSum = 0;
	private double finalMoney = 0;
	private String handno;
	private RelativeLayout re_dayin;
	private int totalItemCount;
	private RelativeLayout re_revoke;
	private RelativeLayout re_update_discount;
	private RelativeLayout re_setprinter;
	private RelativeLayout re_bgprint;
	private RelativeLayout re_complete;
	private RelativeLayout re_cancel_complete;
	private String housename;
	private LinearLayout ll_hide;
	private LinearLayout ll_detail;
	/**
	 * Next page number to request. MyTask increments it after a page with a non-zero total, and
	 * every full reload resets it to 1.
	 */
	private int page = 1;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private SwipeListView lv_allotorderhmodi;
	private AllotordermAdapter adapter;
	private TextView tv_title;
	private String prtid;
	private LayoutInflater inflater;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	private int lastVisibleItem;
	/**
	 * "1" marks a submitted order, which puts the screen into read-only mode; any other value
	 * leaves editing possible for the order's own operator.
	 */
	private String statetag;
	private float y1 = 0;
	private float y2 = 0;
	private TextView tv_showSumAmount;
	private TextView tv_showTotalMoney;
	private Dialog dialog;
	private ImageView iv_shop;
	private RelativeLayout re_detail;
	private MybroadcastReceiver receiver;
	/**
	 * Fixed tags put into the extras of child screens so they know which kind of document they
	 * serve.
	 */
	private static final String quick_flag = "8";
	private static final String flag = "2";
	/**
	 * The four fields below carry rightNowSave state between calls: which fields changed, the last
	 * values the server accepted, and the values of the save currently in flight.
	 */
	private boolean isSameHandno;
	private boolean isSameRemark;
	private String lastHandno;
	private String lastRemark;
	private String savingHandno;
	private String savingRemark;
	/**
	 * Completion flag from the server header. A value of 1 makes the popup offer cancel-complete;
	 * any other value makes it offer complete.
	 */
	private int overbj;
	/**
	 * Print mode: 0 shows the Bluetooth print entry, and any other value shows the background
	 * print entry.
	 */
	private int printWay;
	/**
	 * Preferences file named after progid. It stays null until GetPrintParamsTask succeeds, which
	 * happens only for submitted orders.
	 */
	private SharedPreferences sp;
	/**
	 * Operator of the order as returned by GetNoteInfoTask; it is null until that task finishes
	 * and is passed to the line editor and to the revoke broadcast.
	 */
	private String operant;
	private Button imgBtn_quickaddware;
	private Button imgBtn_addshangping;
	private Button imgBtn_scanbarcode;

	/**
	 * Sent as progid in print requests, passed as TAG and PROGID to the print screens, and used as
	 * the SharedPreferences file name for the print mode.
	 */
	private final String progid = "1401";
	private String isToday = "0";
	private boolean isSort = true;// 是否按货品编号排序

	/**
	 * initView must run before setListener because the listeners are attached to the views it
	 * looks up. The receiver is registered before the loads start so that no line broadcast is
	 * missed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh_modi);
		initView();
		setListener();
		registerBroadcast();
		// Both tasks run at the same time and share the single dialog field through
		// showProgressBar; whichever finishes first cancels the dialog and sets it to null.
		new GetNoteInfoTask().execute();
		new MyTask().execute();

	}
	/**
	 * Sort direction sent with each page request. cb_sort2 switches it between "desc" and "asc".
	 */
	private String order = "desc";
	/**
	 * Accumulates the pages returned by MyTask. A new page is appended here and then de-duplicated
	 * by id before it is shown.
	 */
	ArrayList<Allotorderm> listAllotorderm = new ArrayList<Allotorderm>();
	/**
	 * Tag passed to the barcode scan screen.
	 */
	private final static String scanBarcode_flag = "6";
	/**
	 * Result code 7: when a child returns it, this screen passes the same code to its own caller
	 * and finishes.
	 */
	private final static int AAD_COMMIT_FLAG = 7;// 状态
	
	/**
	 * 注册监听器
	 */
	private void registerBroadcast() {
		// MybroadcastReceiver handles these three actions from the line editor screens; onDestroy
		// unregisters it, so each onCreate registration is paired with exactly one removal.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.allotordermadd");// 单品添加
		filter.addAction("action.allotordermmodi");// 单品修改
		filter.addAction("action.allotordermdelete");// 单品删除
		receiver = new MybroadcastReceiver();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Reads the Intent extras and the static MainActivity fields, finds the views, and switches to
	 * read-only mode when the order is submitted or belongs to another operator.
	 */
	private void initView() {
		Intent it = getIntent();
		accid = it.getStringExtra("accid");
		epname = it.getStringExtra("epname");
		position = it.getIntExtra("position", 0);
		// Account name, employee number, employee id and level come from static fields of
		// MainActivity, not from the Intent.
		accname = MainActivity.accname;
		epno = MainActivity.epno;
		epid = MainActivity.epid;
		levelid = MainActivity.levelid;
		String rolepublic = MainActivity.rolepublic;
		// The caller must supply the allotorderh extra, because its statetag is used straight away
		// to choose the mode below.
		allotorderh = (Allotorderh) it.getSerializableExtra("allotorderh");
		statetag = allotorderh.getStatetag();
		noteNumber = allotorderh.getNoteno();
		noteId = allotorderh.getNoteid();
		noteDate = allotorderh.getNotedate();
		note = new String[] { noteId, noteNumber, noteDate };
		handNo = allotorderh.getHandno();
		houseName = allotorderh.getHousename();
		houseid = allotorderh.getHouseid();
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		imgBtn_back = (ImageButton) findViewById(R.id.im_wareinh_modi_back);
		imgBtn_options = (ImageButton) findViewById(R.id.img_wareinh_modi_options);
		imgBtn_addshangping = (Button) findViewById(R.id.img_wareinh_modi_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareinh_modi_barcode);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_wareinh_modi_quickadd);
		re_shop = (RelativeLayout) findViewById(R.id.re_wareinh_modi_house);
		re_provide = (RelativeLayout) findViewById(R.id.re_wareinh_modi_provide);
		re_provide.setVisibility(View.GONE);
		ll_hide = (LinearLayout) findViewById(R.id.linear_wareinh_modi);
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);

		ll_detail = (LinearLayout) findViewById(R.id.linear_wareinh_modi_detail);
		tv_noteNumber = (TextView) findViewById(R.id.tv_wareinh_modi_danjuhao);
		tv_noteDate = (TextView) findViewById(R.id.tv_wareinh_modi_date);
		tv_shop = (TextView) findViewById(R.id.tv_wareinh_modi_shopName);

		et_zibianhao = (EditText) findViewById(R.id.et_wareinh_modi_zibianhao);
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount = (TextView) findViewById(R.id.tv_wareinh_modi_totalSum);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_wareinh_modi_totalMoney);

		lv_allotorderhmodi = (SwipeListView) findViewById(R.id.id_stickylayout_innerscrollview);
		tv_title = (TextView) findViewById(R.id.tv_wareinh_modi_title);
		iv_shop = (ImageView) findViewById(R.id.iv_wareinmodi_shop);
		
		inflater = LayoutInflater.from(this);
		// The footer holds the "loading" row. It is added before setAdapter and kept hidden until
		// a scroll to the end triggers a page load.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_allotorderhmodi.addFooterView(footer);
		
		// The adapter starts over the empty list; MyTask fills it later through onDataChange.
		adapter = new AllotordermAdapter(this, list, lv_allotorderhmodi,quick_flag);
		lv_allotorderhmodi.setAdapter(adapter);
		
		// 状态1已提交  0未提交
		if (statetag.equals("1")) {
			// Submitted order: swiping is turned off, the header fields and add buttons are
			// disabled or hidden, and print parameters are fetched so the popup can choose a print
			// mode.
			lv_allotorderhmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);// 设置禁止划动
			adapter.setStatetag(statetag);
			tv_title.setText("浏览调拨订单");
			re_shop.setEnabled(false);
			et_zibianhao.setEnabled(false);
			imgBtn_addshangping.setEnabled(false);
			et_remark.setEnabled(false);
			iv_shop.setVisibility(View.GONE);
			imgBtn_addshangping.setVisibility(View.INVISIBLE);
			imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
			imgBtn_quickaddware.setVisibility(View.INVISIBLE);
			// Print parameters are fetched only in this branch. For unsubmitted orders sp
			// therefore stays null and printWay stays 0, and getPrintWay returns without changes
			// anyway.
			new GetPrintParamsTask().execute();
		}else{
			tv_title.setText("修改调拨订单");
			// 只有自己制单的才可以修改
			if (!epname.equals(allotorderh.getOperant())) {
				lv_allotorderhmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);// 设置禁止划动
				adapter.setStatetag(statetag);
				tv_title.setText("浏览调拨订单");
				re_shop.setEnabled(false);
				et_zibianhao.setEnabled(false);
				imgBtn_addshangping.setEnabled(false);
				et_remark.setEnabled(false);
				iv_shop.setVisibility(View.GONE);
				imgBtn_addshangping.setVisibility(View.INVISIBLE);
				imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
				imgBtn_quickaddware.setVisibility(View.INVISIBLE);
				imgBtn_options.setVisibility(View.GONE);
			} 
		}

		tv_noteNumber.setText(noteNumber);
		tv_noteDate.setText(noteDate);
		et_zibianhao.setText(handNo);
		tv_shop.setText(houseName);
		if (rolepublic != null) {
			// The seventh character of rolepublic is parsed as a single digit. For example,
			// "0000001" gives 1, which enables revoke; a non-digit there throws
			// NumberFormatException.
			qxparam_revoke = Integer.parseInt(String.valueOf(rolepublic.charAt(6)));
		}
	}
	
	

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		re_provide.setOnClickListener(this);
		lv_allotorderhmodi.setOnItemClickListener(this);
		lv_allotorderhmodi.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		et_remark.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both sort checkboxes reset to page 1 and clear both lists before reloading,
				// because MyTask appends to listAllotorderm and would otherwise mix the old order
				// with the new one.
				if(isChecked){
					isSort = true;
				}else{
					isSort = false;
				}
				page = 1;
				if (adapter != null) {
					list.clear();
					listAllotorderm.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();// 重新加载数据
			}
		});
		
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						if(isChecked){
							order = "asc";
						}else{
							order = "desc";
						}
						page = 1;
						if (adapter != null) {
							list.clear();
							listAllotorderm.clear();
							adapter.notifyDataSetChanged();
						}
						new MyTask().execute();// 重新加载数据
					}
				});
		
		// 滑动监听
		lv_allotorderhmodi.setSwipeListViewListener(new BaseSwipeListViewListener() {
			// 前view的点击
			@Override
			public void onClickFrontView(int position) {
				// Tapping a row's front view opens the line editor with the same extras as
				// onItemClick, after closing any row left swiped open.
				super.onClickFrontView(position);
				lv_allotorderhmodi.closeOpenedItems();// 关闭打开的item
				Intent it = new Intent(AllotorderhModiActivity.this, WareoutmModi2Activity.class);
				it.putExtra("accid", accid);
				it.putExtra("note", note);
				it.putExtra("position", position);
				Allotorderm allotorderm = (Allotorderm) lv_allotorderhmodi.getItemAtPosition(position);
				String allotordermid = allotorderm.getId();
				it.putExtra("statetag", statetag);
				it.putExtra("flag", flag);
				it.putExtra("allotorderm", allotorderm);
				it.putExtra("allotordermid", allotordermid);
				it.putExtra("quick_flag", quick_flag);
				it.putExtra("wareid", allotorderm.getWareid());
				it.putExtra("operant", operant);
				startActivityForResult(it, 0);
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				// Offset is the window width minus one item button width, so an opened row slides
				// just far enough to show that button. For example, 1080 px minus 200 px gives 880
				// px, which reveals 200 px.
				lv_allotorderhmodi
						.setOffsetLeft(BaseTools.getWindowsWidth(AllotorderhModiActivity.this) - getResources().getDimension(R.dimen.item_btn_width));
			}

		});
	}

	private RelativeLayout root_layout;
	private CheckBox cb_sort;
	private CheckBox cb_sort2;

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The soft keyboard monitor is installed once, the first time either edit field gains
		// focus. The stored listener keeps later focus changes from adding another one.
		if (v.getId() == et_remark.getId()) {//输入快捷备注框
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout,this);//软键盘弹出监听方法	
			}
		}else if (v.getId() == et_zibianhao.getId()) {//输入子编号框
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);//软键盘弹出监听方法
			}
		}
	}
	
	@Override
	public void hasShow(boolean isShow) {
		// Hiding the keyboard saves hand number and remark through rightNowSave(3), so leaving a
		// field commits its edit without pressing Done.
		if (isShow) {
			Log.v("hasShow", "软键盘弹出");
		} else {
			rightNowSave(3);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_wareinh_modi_back:
			onBackPressed();
			break;
		case R.id.img_wareinh_modi_options:// 菜单
			// The first call builds the popup. Later calls refresh the print entries and dismiss
			// it if it is showing, and the next line shows it again.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		case R.id.re_wareinh_modi_house:// 选择店铺
			// HouseHelpActivity answers with result code 4 and a "store" extra, which
			// onActivityResult handles.
			Intent it2 = new Intent(this, HouseHelpActivity.class);
			it2.putExtra("accid", accid);
			startActivityForResult(it2, 0);
			break;
		case R.id.img_wareinh_modi_add:
			// The check uses the displayed store name, not houseid.
			housename = tv_shop.getText().toString();
			if (TextUtils.isEmpty(housename)) {
				Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			}else{
			
			Intent it1 = new Intent(this, WaremQuickAdd2Activity.class);
			it1.putExtra("quick_flag", quick_flag);
			it1.putExtra("note", note);
			it1.putExtra("houseid", houseid);
			startActivityForResult(it1, 0);
			}
			break;
		case R.id.img_wareinh_modi_barcode:// 扫描条码
			// The scan screen gets the note number as a plain string taken from the header view,
			// unlike the other child screens, which get the note array.
			String noteno = tv_noteNumber.getText().toString();
			if (TextUtils.isEmpty(noteno)) {
				Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
				break;
			}
			housename = tv_shop.getText().toString();
			if(TextUtils.isEmpty(housename)){
				Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent it4 = new Intent(this, WareinScanbarcodeActivity.class);
			it4.putExtra("note", noteno);
			it4.putExtra("houseid", houseid);
			it4.putExtra("scanBarcode_flag", scanBarcode_flag);
			startActivityForResult(it4, 0);
			break;
		case R.id.img_wareinh_modi_quickadd:
			String housename2 = tv_shop.getText().toString();
			if(TextUtils.isEmpty(housename2)||TextUtils.isEmpty(houseid)){
				Toast.makeText(this, "请先选择店铺信息", Toast.LENGTH_SHORT).show();
				break;
			}
			// Hand number and remark are normalised as in rightNowSave. A value equal to the last
			// saved one is sent as empty and its baseline is cleared. For example, "ab 1" becomes
			// "AB1"; if lastHandno is "AB1", the child gets "", lastHandno becomes "", and the
			// next rightNowSave(3) sees a change and sends "AB1" again.
			String handno1 = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			String remark1 = et_remark.getText().toString().trim().replace(" ", "");
			if (!TextUtils.isEmpty(handno1)&&handno1.equals(lastHandno)) {
				handno1 = "";
				lastHandno = "";
			}
			if (!TextUtils.isEmpty(remark1)&&remark1.equals(lastRemark)) {
				remark1 = "";
				lastRemark = "";
			}
			Intent intt = new Intent(this, WaremQuickAddActivity.class);
			intt.putExtra("quick_flag", quick_flag);
			intt.putExtra("note", note);
			intt.putExtra("handno", handno1);
			intt.putExtra("remark", remark1);
			intt.putExtra("houseid", houseid);
			startActivityForResult(intt, 0);
			break;
		case R.id.re_complete:// 设置完结
			mPopupWindow.dismiss();
			updateCompleteState(1);
			break;
		case R.id.re_cancel_complete:// 撤销完结
			mPopupWindow.dismiss();
			updateCompleteState(0);
			break;
		case R.id.re_tijiao:// 提交
			// Submit checks run in this order: note array values, store name, houseid, and at
			// least one adapter row. Any failed check returns before the popup is dismissed, so
			// the popup stays open.
			String noteid = note[0];
			String notenos = note[1];
			String notedate = note[2];
			housename = tv_shop.getText().toString();
			if (noteid == null || notenos == null || notedate == null) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(housename)) {
				Toast.makeText(this, "请选择店铺", Toast.LENGTH_SHORT).show();
				break;
			} 
			if (TextUtils.isEmpty(houseid)) {
				Toast.makeText(this, "houseid有null值问题", Toast.LENGTH_SHORT).show();
				break;
			} 
			if (adapter.getCount() == 0) {
				Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
				break;
			} 
			mPopupWindow.dismiss();
			// showDialog maps 1 to commit, 2 to delete, and any other value to revoke.
			showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
			break;
		case R.id.re_shanchu:// 删除
			mPopupWindow.dismiss();
			showDialog(2, "单据删除后不能恢复,是否继续删除？");
			break;
		case R.id.re_note_revoke:// 撤单
			mPopupWindow.dismiss();
			showDialog(3, "是否确定撤单？");
			break;
		case R.id.re_dayin:
			mPopupWindow.dismiss();
			// Below API 18 the older Bluetooth screen is used. Both branches first copy the
			// current totals into allotorderh, so the printout carries the figures the footer
			// shows.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Intent intent = new Intent();
				intent.setClass(this, MinScanBluetoothActivity.class);
				allotorderh.setTotalamt(finalSum+"");
				allotorderh.setTotalcurr(finalMoney+"");
				intent.putExtra("ALLOTORDER", allotorderh);
				intent.putExtra("TAG", 1401);
				startActivity(intent);
			}else{
			Intent intent = new Intent();
			intent.setClass(this, ScanBluetoothActivity.class);
			allotorderh.setTotalamt(finalSum+"");
			allotorderh.setTotalcurr(finalMoney+"");
			intent.putExtra("ALLOTORDER", allotorderh);			
			intent.putExtra("TAG", 1401);
			startActivity(intent);
			}
			break;
		case R.id.re_bgprinter:
			mPopupWindow.dismiss();
			// When both MainActivity.prtserip and ipstr are set, BgPrintUtil sends the print data
			// directly. Otherwise BackgroudPrintTask asks the server to queue the job; ipstr comes
			// from GetPrintParamsTask or from result code 38.
			if (!TextUtils.isEmpty(MainActivity.prtserip)&&!TextUtils.isEmpty(ipstr)) {
				BgPrintUtil bgPrintUtil = new
						BgPrintUtil(this, Integer.parseInt(progid), noteNumber, prtid,houseid);
						bgPrintUtil.sendDataToBgPrinter();
			}else{
				new BackgroudPrintTask().execute();
			} 			
			break;
		case R.id.re_note_settingprinter:
			mPopupWindow.dismiss();
			Intent intent2 = new Intent();
			// SettingPrinterActivity answers with result code 38, carrying ipstr, port and prtid.
			intent2.setClass(this, SettingPrinterActivity.class);
			intent2.putExtra("PROGID", progid);
			startActivityForResult(intent2, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// For editable orders, a header rebuilt from the current view values is broadcast before
		// leaving; submitted orders leave without a broadcast.
		if (!statetag.equals("1")) {
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String handno = et_zibianhao.getText().toString();
			String statetag = allotorderh.getStatetag();
			String housename = tv_shop.getText().toString();
			// Totals are the footer texts as shown, for example "12" and "123.50", not the numeric
			// fields.
			String totalamt = tv_showSumAmount.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			Intent it = new Intent();
			it.setAction("action.allotorderhmodi.back");
			Allotorderh allotorderh = new Allotorderh(noteid, noteno, noteno, notedate, houseid, operant, statetag, handno, totalamt, totalcurr, housename);
			it.putExtra("position", position);
			it.putExtra("allotorderh", allotorderh);
			sendBroadcast(it);
		}
		super.onBackPressed();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done and Next both save the header fields. Returning false leaves the action unconsumed,
		// so the keyboard still performs its default step.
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
		// All child screens are started with request code 0, so the switch is on resultCode;
		// RESULT_OK and 5 both trigger a full reload from page 1.
		switch (resultCode) {
		case RESULT_OK:
			page = 1;
			listAllotorderm.clear();
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		case 4:// 选择店铺
			// data must carry a "store" extra here. houseid and the shown name are replaced before
			// the empty check, but the server save runs only when the new id is non-empty.
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			houseid = store.getHouseid();
			tv_shop.setText(store.getHousename());
			if(TextUtils.isEmpty(houseid) ){
				Toast.makeText(this, "获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
				break;
			}
			rightNowSave(1);
			break;
		case 5:
			// 刷新数据
			page = 1;
			listAllotorderm.clear();
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		case AAD_COMMIT_FLAG:
			setResult(AAD_COMMIT_FLAG);
			finish();
			break;
		case 38:
			// Printer settings from SettingPrinterActivity; the next background print uses ipstr
			// and prtid.
			ipstr = data.getStringExtra("ipstr");			
			port = data.getIntExtra("port", 0);
			prtid = data.getStringExtra("prtid");						
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RelativeLayout btn_del = (RelativeLayout) view.findViewById(R.id.id_back);
		// Rows without the back-view button, such as the footer, are ignored.
		if (btn_del == null) {
			return;
		}
		// The row's swipe button is hidden and disabled before the line editor opens.
		btn_del.setVisibility(View.GONE);
		btn_del.setEnabled(false);
		Intent it4 = new Intent(this, WareoutmModi2Activity.class);
		it4.putExtra("accid", accid);
		it4.putExtra("note", note);
		it4.putExtra("position", position);
		Allotorderm allotorderm = (Allotorderm) lv_allotorderhmodi.getItemAtPosition(position);
		String allotordermid = allotorderm.getId();
		it4.putExtra("statetag", statetag);
		it4.putExtra("flag", flag);
		it4.putExtra("allotorderm", allotorderm);
		it4.putExtra("allotordermid", allotordermid);
		it4.putExtra("quick_flag", quick_flag);
		it4.putExtra("wareid", allotorderm.getWareid());
		it4.putExtra("operant", operant);
		startActivityForResult(it4, 0);
	}

	/**
	 * Fetches page `page` of the order's lines, sorted by id in `order` and, when isSort is set,
	 * by ware number. It appends the page to the accumulator and refreshes the footer totals.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Allotorderm>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			isLoading = true;
		}

		

		@Override
		protected void onPostExecute(ArrayList<Allotorderm> result) {
			super.onPostExecute(result);
			// Cancels the shared loading dialog and sets it to null, so showProgressBar creates a
			// new one next time.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog= null;
			}
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (result != null) {
				// After the new page is appended, duplicates are removed by id. For each i, j runs
				// from the end down to i+1, so a removal never shifts an index still to be
				// checked. For example, ids [A,B,A,C] become [A,B,C] once i=0 removes index 2.
				listAllotorderm.addAll(result);
				result = listAllotorderm;
				// 去除重复的明细
				for (int i = 0; i < result.size(); i++) {  
					for(int j = result.size()-1;j > i; j--)  
					{  
						if(result.get(i).getId().equals(result.get(j).getId()))  
						{  
							result.remove(j);  
						}  
					}  
				}
				// From here on, list and listAllotorderm are the same object, and the adapter
				// receives that object as well.
				list = result;
				showNumber = list.size();
				if (adapter == null) {
					adapter = new AllotordermAdapter(AllotorderhModiActivity.this, result,lv_allotorderhmodi,quick_flag);
					lv_allotorderhmodi.setAdapter(adapter);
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
		protected ArrayList<Allotorderm> doInBackground(String... params) {
			// Posts the dialog to the UI thread, because doInBackground runs on a worker thread.
			showProgressBar();
			ArrayList<Allotorderm> list = null;
			// Columns requested from the server; the reply keys come back in upper case, as read
			// below.
			String fieldlist = "a.id,a.accid,a.price0,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("page", page);
				// One page holds Constants.ROWS rows; page is 1-based and advanced only after a
				// successful read.
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sizenum", 0);
				jsonObject.put("sort", "id");
				jsonObject.put("order", order);
				jsonObject.put("fieldlist", fieldlist);
				if (isSort) {
					jsonObject.put("sortid", 1);// 商品编号排序
				}
				String response = HttpUtils.doPost("allotordermcolorsumlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {// 失败
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(AllotorderhModiActivity.this, accid, accname, syserror);
						}
					});
				} else {
					// Total, amount and money are overwritten on every page, so the footer shows
					// the server's latest figures. finaltotal is also the limit that onLoad
					// checks.
					finaltotal = json.getInt("total");
					finalSum = json.getInt("totalamt");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
					// A total of zero keeps page at 1 and leaves list null, so onPostExecute
					// changes nothing.
					if (finaltotal >= 1) {
						page++;
						list = new ArrayList<Allotorderm>();
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int index = 0; index < jsonArray.length(); index++) {
							JSONObject obj = (JSONObject) jsonArray.get(index);
							String id = obj.getString("ID");
							// The rows carry no account or size fields, so those are filled with
							// empty strings and the note number comes from this screen.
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
							String imagename0 = obj.getString("IMAGENAME0");
							Allotorderm allotorderm = new Allotorderm(id, noteno, accid, wareid, colorid, sizeid, amount, wareunit, price, curr, warename, colorname,
									sizename, wareno);
							allotorderm.setImagename(imagename0);
							list.add(allotorderm);
						}
						// The returned list holds only this page; onPostExecute appends it to the
						// accumulator. list stays null on a server error, an exception or a total
						// of zero, and onPostExecute then leaves the screen unchanged.
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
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
	class GetNoteInfoTask extends AsyncTask<String, Void, Allotorderh> {

		@Override
		protected void onPostExecute(Allotorderh result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// A null result comes from a server error, an exception or a row count other than 1.
			// After a server error the prompt dialog and this toast both appear.
			if (result == null) {
				Toast.makeText(AllotorderhModiActivity.this, "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
			} else {
				tv_noteDate.setText(result.getNotedate());
				tv_shop.setText(result.getHousename());
				et_zibianhao.setText(result.getHandno());
				et_remark.setText(result.getRemark());
				lastRemark = result.getRemark();
				lastHandno = result.getHandno();
			}
		}

		@Override
		protected Allotorderh doInBackground(String... params) {
			showProgressBar();
			// Header columns requested, including the completion flag used to build the popup.
			String fieldlist = "a.id,a.noteno,a.accid,a.notedate,a.houseid,a.remark,a.handno,a.operant,a.statetag,b.housename,b.tel,b.address,a.overbj";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("id", noteId);
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("fieldlist", fieldlist);
				String response = HttpUtils.doPost("getallotorderhbyid", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {// 失败
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AllotorderhModiActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}
				// Only a reply with exactly one row is accepted; "total" arrives as a string and
				// is parsed.
				int total = Integer.parseInt(json.getString("total"));
				JSONArray rows = json.getJSONArray("rows");
				if (total == 1) {
					JSONObject obj = rows.getJSONObject(0);
					// noteId, noteNumber, houseid, operant, isToday and overbj are reassigned on
					// the worker thread. revoke, updateCompleteState and the print tasks read
					// these fields later.
					noteId = obj.getString("ID");
					noteNumber = obj.getString("NOTENO");
					String accid = obj.getString("ACCID");
					String notedate = obj.getString("NOTEDATE");
					houseid = obj.getString("HOUSEID");
					String housename = obj.getString("HOUSENAME");
					String handno = obj.getString("HANDNO");
					operant = obj.getString("OPERANT");
					String statetag = obj.getString("STATETAG");
					isToday = obj.getString("ISTODAY");
					String remark = obj.getString("REMARK");
					obj.getString("TEL");
					obj.getString("ADDRESS");
					overbj = obj.getInt("OVERBJ");
					// The header object passed in the Intent is replaced by a fresh one; the print
					// path later copies totals into this one.
					allotorderh = new Allotorderh();
					allotorderh.setNoteid(noteId);
					allotorderh.setAccid(accid);
					allotorderh.setNoteno(noteNumber);
					allotorderh.setNotedate(notedate);
					allotorderh.setHouseid(houseid);
					allotorderh.setHousename(housename);
					allotorderh.setHandno(handno);
					allotorderh.setOperant(operant);
					allotorderh.setStatetag(statetag);
					allotorderh.setIsToday(isToday);
					allotorderh.setRemark(remark);
					allotorderh.setOverbj(overbj);
					return allotorderh;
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Records one past the last visible index and the item count, which includes the footer.
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Loading starts when the footer is visible and scrolling has stopped. For example, with
		// 20 rows plus the footer there are 21 items; 12 first plus 9 visible gives 21, which
		// matches and loads.
		if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {// 防连续刷新
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * 加载
	 */
	private void onLoad() {
		// When the rows loaded equal the server total, the footer is hidden and a toast reports
		// that everything is loaded. For example, showNumber 20 against finaltotal 35 requests the
		// next page instead.
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
			return;
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * 获取popuowindow的实例
	 */
	private void getPopuoWindowInstance() {
		// After the first build, only the print entries are re-evaluated; the other entries keep
		// the state set when the popup was built.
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
		mPopupWindow = new PopupWindow(popupWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// With a background drawable set and outside touch enabled, a tap outside the popup
		// dismisses it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
		re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
		re_revoke = (RelativeLayout) popupWindow.findViewById(R.id.re_note_revoke);
		re_update_discount = (RelativeLayout) popupWindow.findViewById(R.id.re_update_discount);
		re_setprinter = (RelativeLayout) popupWindow.findViewById(R.id.re_note_settingprinter);
		re_bgprint = (RelativeLayout) popupWindow.findViewById(R.id.re_bgprinter);
		re_complete = (RelativeLayout) popupWindow.findViewById(R.id.re_complete);
		re_cancel_complete = (RelativeLayout) popupWindow.findViewById(R.id.re_cancel_complete);

		// The discount entry is hidden in every state.
		re_update_discount.setVisibility(View.GONE);

		re_revoke.setOnClickListener(this);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_setprinter.setOnClickListener(this);
		re_bgprint.setOnClickListener(this);

		// 状态1已提交  0未提交
		if (statetag.equals("1")) {
			// Revoke is shown to level "0" users, or to others whose permission digit is 1.
			if (levelid.equals("0")) {
				re_revoke.setVisibility(View.VISIBLE);
			} else if (qxparam_revoke == 1) {
				re_revoke.setVisibility(View.VISIBLE);
			}
			re_setprinter.setVisibility(View.VISIBLE);
			re_shanchu.setVisibility(View.GONE);
			re_tijiao.setVisibility(View.GONE);
			re_dayin.setVisibility(View.VISIBLE);
			re_setprinter.setVisibility(View.VISIBLE);
			re_shanchu.setVisibility(View.GONE);
			re_tijiao.setVisibility(View.GONE);
			re_dayin.setVisibility(View.VISIBLE);
			// getPrintWay then chooses between the Bluetooth entry and the background print entry,
			// overriding the visibility set just above.
			getPrintWay();
			// The complete and cancel-complete entries are chosen once, from overbj at build time,
			// and only they get click listeners here.
			if (overbj == 1) {
				re_cancel_complete.setVisibility(View.VISIBLE);
				re_cancel_complete.setOnClickListener(this);
			} else {
				re_complete.setVisibility(View.VISIBLE);
				re_complete.setOnClickListener(this);
			}
		}
	}
	/**调用获取打印方式,蓝牙或背景**/
	public void getPrintWay() {
		// Only submitted orders are affected. Until GetPrintParamsTask stores a mode, sp is null
		// and printWay keeps its last value, initially 0, which shows the Bluetooth entry.
		if (statetag.equals("1")) {
			if (sp!=null) {
				printWay = sp.getInt("PrintClass", 0);
			}
			if(printWay==0){
				re_dayin.setVisibility(View.VISIBLE);
				re_bgprint.setVisibility(View.GONE);
			}else{
				re_bgprint.setVisibility(View.VISIBLE);
				re_dayin.setVisibility(View.GONE);
			}
		}	
	}

	/**
	 * 提交
	 */
	private void commit() {
		// View values are read on the UI thread before the worker starts; the worker only captures
		// these locals.
		String noteid = note[0];
		String noteno = note[1];
		String notedate = note[2];
		String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		String remark = et_remark.getText().toString().trim().replace(" ", "");
		String housename = tv_shop.getText().toString();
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
					jsonObject.put("lastop", epname);
					jsonObject.put("operant", epname);
					// statetag "1" marks the order as submitted, and operant and lastop are set to
					// the current employee.
					jsonObject.put("statetag", "1");
					jsonObject.put("handno", handno);
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);
					jsonObject.put("remark", remark);
					// houseid is sent only when non-empty; the submit checks in onClick already
					// require it.
					if (!TextUtils.isEmpty(houseid)) {// 店铺
						jsonObject.put("houseid", houseid);
					}
					String response = HttpUtils.doPost("updateallotorderhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {// 失败
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Every outcome dismisses the shared loading dialog on the UI
								// thread before reporting.
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(AllotorderhModiActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {// 成功
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotorderhModiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									// The commit broadcast carries a header with statetag "1" and
									// epname as operant, built from the values captured before the
									// request.
									Allotorderh allotorderh = new Allotorderh(noteid, noteno, noteno, notedate, houseid, epname, "1", handno, totalamt, totalcurr,
											housename);
									it.putExtra("allotorderh", allotorderh);
									it.putExtra("position", position);
									it.setAction("action.allotorderhmodi.commit");
									sendBroadcast(it);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotorderhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * 弹出对话框
	 */
	public void showDialog(final int flag, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		// The dialog cannot be dismissed by back or an outside tap; one of the two buttons must be
		// chosen.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any flag other than 1 or 2 runs revoke.
				if (flag == 1) {// 提交
					commit();
				} else if (flag == 2) {// 删除
					delete();
				} else {// 撤单
					revoke();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.create().show();
	}

	/**
	 * 撤单
	 */
	protected void revoke() {
		new Thread(new Runnable() {
			@Override
			public void run() {
			     showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					// Revoke uses the noteId and noteNumber fields, which GetNoteInfoTask may have
					// refreshed, rather than the note array.
					jsonObject.put("id", noteId);
					jsonObject.put("noteno", noteNumber);
					String response = HttpUtils.doPost("allotorderhcancel", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {// 失败
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(AllotorderhModiActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {
							// 撤单成功
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									// The revoke broadcast reports the operator and the footer
									// totals as displayed, with the caller's list position.
									String totalamt = tv_showSumAmount.getText().toString();
									String totalcurr=tv_showTotalMoney.getText().toString();
									Toast.makeText(AllotorderhModiActivity.this, "撤单成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									it.putExtra("operant", operant);
									it.putExtra("position", position);
									it.putExtra("totalamt", totalamt);
									it.putExtra("totalcurr", totalcurr);
									it.setAction("action.allotorderhmodi.revoke");
									sendBroadcast(it);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotorderhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * 刪除单据 
	 */
	private void delete() {
		String noteid = note[0];
		String noteno = note[1];
		// Totals are captured from the footer before the request and sent back in an otherwise
		// empty header on success.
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
					jsonObject.put("lastop", epname);
					String response = HttpUtils.doPost("delallotorderhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {// 失败
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(AllotorderhModiActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {
							// 删除成功
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotorderhModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									Allotorderh allotorderh = new Allotorderh();
									allotorderh.setTotalamt(totalamt);
									allotorderh.setTotalcurr(totalcurr);
									it.putExtra("allotorderh", allotorderh);
									it.putExtra("position", position);
									it.setAction("action.allotorderhmodi.delete");
									sendBroadcast(it);
									finish();
								}
							});

						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									// On failure this toast shows fixed text; the server message
									// read above is not displayed.
									Toast.makeText(AllotorderhModiActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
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
	 * 更新完结状态
	 */
	private void updateCompleteState(final int overbj) {
		new Thread(new Runnable() {
	
			@Override
			public void run() {
			     showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					// The request is keyed by note number only and sends the parameter overbj, 1
					// to complete or 0 to cancel, which shadows the field.
					jsonObject.put("noteno", noteNumber);
					jsonObject.put("overbj", overbj);
					String response = HttpUtils.doPost("setallotorderhover", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {// 失败
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(AllotorderhModiActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotorderhModiActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									it.putExtra("position", position);
									it.putExtra("overbj", overbj);
									it.setAction("action.allotorderhmodi.complete");
									sendBroadcast(it);
									finish();
								}
							});
						} else {
							// The server message is read only on this failure branch.
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotorderhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * 展示数量
	 */
	public void showNumber() {
		// Footer counts are written as plain text; showNumber is the loaded row count and
		// finaltotal the server total.
		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText("" + finaltotal);
		tv_showSumAmount.setText("" + finalSum);
		String mFinalMoney = ArithUtils.convert(finalMoney);
		// Money with exactly one digit after the last dot gets a trailing zero: "12.5" becomes
		// "12.50", while "12.55" is left as is.
		if(mFinalMoney.length()-mFinalMoney.lastIndexOf(".")-1==1){
			tv_showTotalMoney.setText(mFinalMoney+"0");
		}else{
			tv_showTotalMoney.setText(mFinalMoney);
		}
	}



	/**
	 * Base-class hook after a row is removed. It applies the same bookkeeping as the delete
	 * broadcast, with argument 3 for the adapter totals.
	 */
	@Override
	public void showNumberChanged() {
		super.showNumberChanged();
		// page is decremented unless it is 0. For example, page 3 after two loaded pages becomes
		// 2, so the next scroll load requests page 2 again, and the id de-duplication in MyTask
		// drops rows that were already loaded.
		if (page==0) {
			page=0;
		}else{
			page--;
		}
		showNumber--;
		finaltotal--;
		finalSum = adapter.getTotalAmount(3);
		finalMoney = adapter.getTotalMoney(3);
		showNumber();
	}
	/**
	 * 即时保存
	 */
	private void rightNowSave(int flag) {
		// flag 1 saves the store and flag 3 saves the hand number and remark. For flag 3 only
		// fields that differ from the last saved values are sent. Before comparing, the hand
		// number is upper-cased and both fields have their spaces removed. When both fields are
		// empty and nothing was saved before, nothing is sent.
		String noteid = note[0];
		String noteno = note[1];
		if (flag == 3) {
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");
			if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {
				return;
			}
			// Empty baselines become "" so that the equals calls below never run on null.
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
			// A save with the same values that is still running is not sent again.
			if (handno.equals(savingHandno) && remark.equals(savingRemark)) {
				return;
			}
			// Example: baseline "AB1"/"" with fields "AB1"/"gift" gives isSameHandno true and
			// isSameRemark false, so only the remark is sent.
			if (lastHandno.equals(handno) && lastRemark.equals(remark)) {
				return;
			}else{
				// 只提交有变化的字段
				isSameHandno = lastHandno.equals(handno);
				isSameRemark = lastRemark.equals(remark);
				savingHandno = handno;
				savingRemark = remark;
			}
		}
		// The values are copied into finals because the worker thread outlives this call and a
		// later save may overwrite the fields. For flag 1 only houseid is sent, so these copies
		// are not used.
		final String sendHandno = handno;
		final String sendRemark = remark;
		final boolean sendSameHandno = isSameHandno;
		final boolean sendSameRemark = isSameRemark;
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
					if (flag == 1) {
						jsonObject.put("houseid", houseid);
					} else if (flag == 3) {
						if (!sendSameHandno) {
							jsonObject.put("handno", sendHandno);
						}
						if (!sendSameRemark) {
							jsonObject.put("remark", sendRemark);
						}
					}
					String response = HttpUtils.doPost("updateallotorderhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(AllotorderhModiActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {// 成功
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									// Baselines advance only after the server accepts a flag 3
									// save, so a failed save is retried the next time the keyboard
									// closes or Done is pressed.
									if (flag == 3) {
										lastHandno = sendHandno;
										lastRemark = sendRemark;
									}
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotorderhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
				} finally {
					if (flag == 3) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The in-flight marker is cleared only when it still matches this
								// request, so the marker of a newer save that started meanwhile is
								// kept.
								if (sendHandno.equals(savingHandno) && sendRemark.equals(savingRemark)) {
									savingHandno = null;
									savingRemark = null;
								}
							}
						});
					}
				}
			}
		}).start();

	}
	/**
	 * 展示进度条
	 */
	private void showProgressBar() {
		// The work is posted to the UI thread, so any thread can call this method. One dialog is
		// created lazily and reused, and it is shown again if hidden.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog== null) {
					dialog = LoadingDialog.getLoadingDialog(AllotorderhModiActivity.this);
					dialog.show();
				} else if(!dialog.isShowing()){
					dialog.show();
				}
			}
		});
	}

	class MybroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The add, modify and delete actions update the adapter in place, then recompute
			// amount and money with arguments 1, 2 and 3 respectively, and refresh the footer.
			if (action.equals("action.allotordermadd")) {// 单品添加
				Allotorderm allotorderm = (Allotorderm) intent.getSerializableExtra("allotorderm");
				// addItem returns the new row count; the server total is raised by one to match.
				showNumber = adapter.addItem(allotorderm);
				finaltotal += 1;
				finalSum = adapter.getTotalAmount(1);
				finalMoney = adapter.getTotalMoney(1);
				showNumber();
			} else if (action.equals("action.allotordermmodi")) {// 单品修改
				Allotorderm allotorderm = (Allotorderm) intent.getSerializableExtra("allotorderm");
				int position = intent.getIntExtra("position", 0);
				showNumber = adapter.upData(position, allotorderm);
				finalSum = adapter.getTotalAmount(2);
				finalMoney = adapter.getTotalMoney(2);
				showNumber();
			} else if (action.equals("action.allotordermdelete")) {// 单品删除
				int position = intent.getIntExtra("position", 0);
				// Same page rule as showNumberChanged: page is decremented unless it is already 0.
				if (page==0) {
					page=0;
				}else{
					page--;
				}
				showNumber = adapter.deleteData(position);
				finaltotal--;
				finalSum = adapter.getTotalAmount(3);
				finalMoney = adapter.getTotalMoney(3);
				showNumber();

			}
		}

	}

	/**
	 * 获取打印模式
	 */
	class GetPrintParamsTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismisses the loading dialog that doInBackground opened.
			dialog.dismiss();
			if (result!=null) {
				int printWay;
				// 第3位为打印方式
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
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", progid);
				String response = HttpUtils.doPost("getprintcs", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {//erro
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AllotorderhModiActivity.this, accid, accname, syserror);
						}
					});
				} else {
					// A positive result stores the printer id, address and port; an empty or
					// "null" port becomes 0, and an empty mode string becomes "000", which means
					// mode 0.
					int total = json.getInt("result");
					if (total > 0) {
						prtid = json.getString("PRTID");
						ipstr = json.getString("IPSTR");
						String portValue = json.getString("PORT");
						if (TextUtils.isEmpty(portValue) || "null".equals(portValue)) {
							portValue = "0";
						}
						port = Integer.parseInt(portValue);
						String xxxValue = json.getString("XXX");
						if (TextUtils.isEmpty(xxxValue)) {
							xxxValue = "000";
						}
						return xxxValue;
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
			// Any other outcome returns null, which leaves the stored print mode and sp unchanged.
			return null;
		}

	}
	private class BackgroudPrintTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			// Only the loading dialog is handled here; doInBackground has already posted the
			// result messages.
			super.onPostExecute(result);
			if (dialog!= null&&dialog.isShowing()) {
				dialog.dismiss();
			}
			
		}
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", progid);
				// Asks the server to queue a background print job for this order, giving the
				// store, note id, note number and operator.
				jsonObject.put("houseid", houseid);
				jsonObject.put("noteid", noteId);
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("lastop", epname);
				String response = HttpUtils.doPost("addbackprint", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {//erro
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {		
							ShowDialog.showPromptDialog(AllotorderhModiActivity.this, accid, accname, syserror);
						}
					});
				} else {
					int total = json.getInt("result");
					final String msg = json.getString("msg");			
					// The server message is shown in both branches, whether the result is 1 or
					// not.
					if (total == 1) {
							runOnUiThread(new Runnable() {								
								@Override
								public void run() {
									Toast.makeText(AllotorderhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
					} else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(AllotorderhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
}
