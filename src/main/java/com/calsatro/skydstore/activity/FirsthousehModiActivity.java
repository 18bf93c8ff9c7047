/*
 * Shows one opening-stock inbound note and its line items, and lets the note's creator edit,
 * commit, delete, revoke or print it through a server API. onCreate starts GetNoteInfoTask for the
 * header and MyTask for the first page of items; scrolling to the list end loads further pages
 * through the shared page counter. Header edits are saved at once by rightNowSave, and child
 * screens report item changes by broadcasts that MybroadcastReceiver applies to the adapter and
 * totals. Network calls run off the UI thread and post results back with runOnUiThread; the shared
 * dialog field is the loading indicator. Leaving, committing, deleting or revoking broadcasts a
 * summary that carries this note's list position.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.calsatro.skydstore.adapter.FirsthousemAdapter;
import com.calsatro.skydstore.domain.Firsthouseh;
import com.calsatro.skydstore.domain.Firsthousem;
import com.calsatro.skydstore.domain.WareHouse;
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

//修改单据-期初入库【返回前台数据】
public class FirsthousehModiActivity extends BaseActivity implements TextView.OnEditorActionListener,
		KeyboardTools.OnSoftKeyboardShowListener {

	/**
	 * Result code that a child screen returns to ask this screen to pass the same code up with
	 * setResult and then finish, as onActivityResult does.
	 */
	private static final int AAD_COMMIT_FLAG = 7;// 返回到单据首页刷新数据的标志

	/**
	 * Module id given to the adapter and passed as the "TAG" extra to the print screens; the
	 * printer settings screen receives the same value as a string.
	 */
	private static final int PROGID = 1508;// 期初入库单据首页模块ID

	/**
	 * Sent as the "flag" extra to the item detail screen from both the item click and the swipe
	 * front-view click.
	 */
	private static final String flag = "2";// 期初入库明细标志

	/**
	 * Sent as "quick_flag" to the detail, quick-add and quick-add-2 screens.
	 */
	private static final String quick_flag = "13";//期初入库快捷模式

	/**
	 * Sent as "scanBarcode_flag" to the barcode scan screen.
	 */
	private static final String scanBarcode_flag = "3";// 扫码界面标志

	/**
	 * Set from the server's "ISTODAY" value by GetNoteInfoTask; the popup shows the revoke entry
	 * only when it is "1".
	 */
	private String isToday  = "0";

	/**
	 * When true, MyTask adds "sortid" 1 to the item request; cb_sort toggles it and reloads.
	 */
	private boolean isSort = true;

	/**
	 * Sent as the item request's "order" together with sort "id"; cb_sort2 switches it between
	 * "asc" and "desc".
	 */
	private String order = "desc";

	/**
	 * Item list whose rows can be swiped open to show a delete button unless swiping is turned off
	 * for read-only notes.
	 */
	private SwipeListView lv_firsthousehmodi;

	/**
	 * Options menu built once by initPopupWindow and reused on later opens.
	 */
	private PopupWindow mPopupWindow;

	private CheckBox cb_sort, cb_sort2;

	/**
	 * re_tijiao, re_shanchu and re_revoke live inside the popup and stay null until the popup is
	 * first built.
	 */
	private RelativeLayout re_shop, re_provide, re_tijiao, re_shanchu, re_revoke,re_detail;

	private EditText et_zibianhao/* 自编号 */, et_remark;

	private FirsthousemAdapter adapter;

	/**
	 * Backing list given to the adapter in initView; MyTask later replaces the reference with its
	 * result list.
	 */
	private ArrayList<Firsthousem> list = new ArrayList<Firsthousem>();

	private ImageButton imgBtn_options, imgBtn_back;

	private Button imgBtn_addshangping, imgBtn_scanbarcode,imgBtn_quickaddware;

	/**
	 * operant is filled only by GetNoteInfoTask, so detail intents sent before that task finishes
	 * carry null. handNo is the value shown at start, while handno and remark hold the last values
	 * read by rightNowSave(3).
	 */
	private String noteNumber, noteId, noteDate, houseid, epid, epno, epname, operant, accid, prtid, provid, accname,
			houseName, handNo, provName, levelid, handno, remark, qxparam/* 接收权限值 */;

	/**
	 * Computed on the UI thread by rightNowSave(3) before its thread starts; they decide which of
	 * handno and remark go into the save request.
	 */
	private boolean isSameHandno, isSameRemark;

	/**
	 * This note's index in the calling list; every outgoing broadcast carries it so the caller can
	 * update that row.
	 */
	private int position;

	/**
	 * tv_showTotalMoney and tv_showTotalMoney2 are alternatives: only one is visible, depending on
	 * the money-view permission checked in initView.
	 */
	private TextView tv_noteNumber, tv_noteDate, tv_shop, tv_title, tv_showRecord, tv_totalRecord, tv_showTotalMoney,
			tv_showTotalMoney2, tv_showSumAmount;

	/**
	 * Print, printer-settings and discount entries of the popup; the discount entry is always
	 * hidden.
	 */
	private RelativeLayout re_dayin, re_setprinter, re_update_discount;

	// 期初入库单据
	private Firsthouseh firsthouseh;

	// 存放商品明细
	ArrayList<Firsthousem> listFirsthousem = new ArrayList<Firsthousem>();

	/**
	 * finaltotal is the server's record count for all pages, and finalSum the total quantity;
	 * showNumber() writes both to the screen.
	 */
	private int finaltotal = 0, finalSum = 0;

	/**
	 * Total money, rounded by ArithUtils.format when loaded and recomputed from the adapter after
	 * item changes.
	 */
	private double finalMoney = 0;

	/**
	 * totalItemCount and lastVisibleItem come from onScroll and drive paging. qxparam_revoke is
	 * the digit at index 6 of rolepublic and is 0 when rolepublic is null.
	 */
	private int totalItemCount, lastVisibleItem, qxparam_revoke;

	/**
	 * Page number sent by the next MyTask; it is raised after each non-empty result and reset to 1
	 * whenever the list is reloaded.
	 */
	private int page = 1;// 首次加载首页

	/**
	 * Set by MyTask.onPreExecute and by onScrollStateChanged; while true, scrolling to the end
	 * does not start another load.
	 */
	private boolean isLoading = false;

	// listview下拉刷新
	private float y1 = 0, y2 = 0;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so item broadcasts are handled only
	 * while this screen exists.
	 */
	private MybroadcastReceiver receiver;// 广播接收器

	/**
	 * statetag "1" puts the screen into browse mode: no swipe, no header edits, no commit or
	 * delete entries.
	 */
	private String statetag, key;

	/**
	 * Footer that shows a loading row while a page is being fetched; it stays hidden otherwise.
	 */
	private View footer;
	private LayoutInflater inflater;

	/**
	 * Number of items currently held by the list; onLoad compares it with finaltotal to know when
	 * every page is loaded.
	 */
	private int showNumber;

	/**
	 * Layout containers; ll_detail routes its clicks to onClick.
	 */
	private LinearLayout ll_hide, ll_detail;

	/**
	 * Holds id, number and date, built once in initView from the intent. Child screens and
	 * commit/delete read it, while revoke and the item requests read noteId and noteNumber, which
	 * GetNoteInfoTask may refresh.
	 */
	private String[] note;

	/**
	 * Printer address and port returned by the printer settings screen with result code 38.
	 */
	private String ipstr;

	private int port;
	private ImageView iv_shop;

	/**
	 * Single loading dialog shared by all tasks and threads: showProgressBar creates or reshows
	 * it, the AsyncTasks cancel it and set it to null, and the plain threads dismiss it through
	 * LoadingDialog.
	 */
	private Dialog dialog;
	private RelativeLayout root_layout;// 监听键盘的根布局
	/**
	 * Keyboard layout listener, installed only once, the first time either text field gains focus.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

	// 最后一次保存的自编号和备注
	private String lastHandno, lastRemark;

	/**
	 * Views must be found in initView before setListener attaches to them, and the receiver is
	 * registered before the tasks start so no item broadcast is missed. Both tasks run at once and
	 * share one loading dialog, so whichever finishes first closes it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh_modi);
		initView();
		setListener();
		registerBroadcast();
		new GetNoteInfoTask().execute();
		new MyTask().execute();
	}

	/**
	 * Each action added here matches one branch of MybroadcastReceiver.onReceive.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.firsthousemadd");
		filter.addAction("action.firsthousemmodi");
		filter.addAction("action.firsthousemdelete");
		receiver = new MybroadcastReceiver();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(receiver);// 销毁时注销接收器
	}

	/**
	 * Reads session values from MainActivity's static fields and the note header from the intent.
	 * A missing "firsthouseh" extra throws a NullPointerException at getStatetag, and a missing
	 * "epname" throws one at the creator check.
	 */
	private void initView() {
		accname = MainActivity.accname;
		epno = MainActivity.epno;
		epid = MainActivity.epid;
		levelid = MainActivity.levelid;
		String rolepublic = MainActivity.rolepublic;
		Intent it = getIntent();
		accid = it.getStringExtra("accid");
		epname = it.getStringExtra("epname");
		position = it.getIntExtra("position", 0);
		firsthouseh = (Firsthouseh) it.getSerializableExtra("firsthouseh");
		statetag = firsthouseh.getStatetag();
		noteNumber = firsthouseh.getNoteno();
		noteId = firsthouseh.getNoteid();
		noteDate = firsthouseh.getNotedate();
		// Snapshot of id, number and date taken here; later header refreshes do not change this
		// array.
		note = new String[] { noteId, noteNumber, noteDate };
		handNo = firsthouseh.getHandno();
		houseName = firsthouseh.getHousename();
		houseid = firsthouseh.getHouseid();
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);// 监听键盘的根布局
		imgBtn_back = (ImageButton) findViewById(R.id.im_wareinh_modi_back);
		imgBtn_options = (ImageButton) findViewById(R.id.img_wareinh_modi_options);
		imgBtn_addshangping = (Button) findViewById(R.id.img_wareinh_modi_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareinh_modi_barcode);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_wareinh_modi_quickadd);
		re_shop = (RelativeLayout) findViewById(R.id.re_wareinh_modi_house);
		re_provide = (RelativeLayout) findViewById(R.id.re_wareinh_modi_provide);
		re_provide.setVisibility(View.GONE);// 期初入库不需要供应商信息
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
		tv_showTotalMoney2 = (TextView) findViewById(R.id.tv_wareinh_modi_totalMoney2);
		lv_firsthousehmodi = (SwipeListView) findViewById(R.id.id_stickylayout_innerscrollview);
		tv_title = (TextView) findViewById(R.id.tv_wareinh_modi_title);
		iv_shop = (ImageView) findViewById(R.id.iv_wareinmodi_shop);//查看所有商品店铺标示
		// The footer is inflated once and added before setAdapter; its loading row stays hidden
		// until a page load starts.
		inflater = LayoutInflater.from(this);//添加下拉刷新页脚
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);// 默认隐藏页脚
		lv_firsthousehmodi.addFooterView(footer);//给listview添加页脚

		// The adapter starts on the empty list so the list view has an adapter before MyTask
		// returns; MyTask then hands data over through onDataChange.
		adapter = new FirsthousemAdapter(FirsthousehModiActivity.this, list, lv_firsthousehmodi, PROGID);
		lv_firsthousehmodi.setAdapter(adapter);

		// A note with statetag "1" opens in browse mode: swiping, shop choice, header fields and
		// the add, scan and quick-add buttons are all turned off.
		if (statetag.equals("1")) {//如果是前台打开的单据
			lv_firsthousehmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);// 关闭完全侧滑
			adapter.setStatetag(statetag);
			tv_title.setText("浏览期初入库单");
			// 前台打开时设置单据单头不能编辑
			re_shop.setEnabled(false);
			et_zibianhao.setEnabled(false);
			imgBtn_addshangping.setEnabled(false);
			iv_shop.setVisibility(View.GONE);
			et_remark.setEnabled(false);
			imgBtn_addshangping.setVisibility(View.INVISIBLE);
			imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
			imgBtn_quickaddware.setVisibility(View.INVISIBLE);
		} else {
			tv_title.setText("修改期初入库单");
			// Anyone other than the note's creator also gets browse mode and loses the options
			// button, but statetag keeps its value, so other checks on statetag still treat the
			// note as editable.
			if (!epname.equals(firsthouseh.getOperant())) {// 判断是否为制单人
				lv_firsthousehmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);// 关闭完全侧滑
				adapter.setStatetag(statetag);
				tv_title.setText("浏览期初入库单");
				// 前台打开时设置单据单头不能编辑
				re_shop.setEnabled(false);
				et_zibianhao.setEnabled(false);
				imgBtn_addshangping.setEnabled(false);
				iv_shop.setVisibility(View.GONE);
				et_remark.setEnabled(false);
				imgBtn_addshangping.setVisibility(View.INVISIBLE);
				imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
				imgBtn_quickaddware.setVisibility(View.INVISIBLE);
				imgBtn_options.setVisibility(View.GONE);
			}
		}
		// listview明细数据由异步任务加载

		tv_noteNumber.setText(noteNumber);
		tv_noteDate.setText(noteDate);
		et_zibianhao.setText(handNo);
		tv_shop.setText(houseName);

		// rolepublic is a string of permission flags: index 0 allows viewing money and index 6
		// allows revoking. It must have at least 7 characters and a digit at index 6, or charAt or
		// parseInt throws. With no rolepublic the money view is always hidden and qxparam stays
		// null.
		if (rolepublic == null) {
			tv_showTotalMoney.setVisibility(View.GONE);
			tv_showTotalMoney2.setVisibility(View.VISIBLE);
		} else {
			// 获取撤单的权限值
			qxparam_revoke = Integer.parseInt(String.valueOf(rolepublic.charAt(6)));
			// 获取查看金额的权限值
			qxparam = String.valueOf(rolepublic.charAt(0));
			// 判断是否有查看金额权限
			if (!qxparam.equals("1")) {
				tv_showTotalMoney.setVisibility(View.GONE);
				tv_showTotalMoney2.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Clicks, item clicks, scrolling, editor actions and focus changes all come back to this
	 * activity's own handlers.
	 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		re_provide.setOnClickListener(this);
		lv_firsthousehmodi.setOnItemClickListener(this);
		lv_firsthousehmodi.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		et_remark.setOnEditorActionListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		et_remark.setOnFocusChangeListener(this);// 单据备注监听键盘是否弹出
		et_zibianhao.setOnFocusChangeListener(this);// 自编号监听键盘是否弹出

		// Changing the sort restarts paging at 1 and empties the adapter and both lists. Because
		// MyTask seeds its result from listFirsthousem, emptying it makes the new result hold only
		// the first page.
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isSort = true;
				} else {
					isSort = false;
				}
				page = 1;
				if (adapter != null) {
					adapter.clear();
					list.clear();
					listFirsthousem.clear();
				}
				new MyTask().execute();
			}
		});
		// Switching direction restarts paging at 1 and empties both lists, so the next MyTask
		// result starts from the first page in the new order.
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
					listFirsthousem.clear();
				}
				new MyTask().execute();
			}
		});

		// The swipe list takes its own front-view clicks; this listener opens the same detail
		// screen as onItemClick but returns early when the row has no item.
		lv_firsthousehmodi.setSwipeListViewListener(new BaseSwipeListViewListener() {
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				lv_firsthousehmodi.closeOpenedItems();// 隐藏删除按钮
				// 点击listview的某一项进入详情
				Intent intent = new Intent(FirsthousehModiActivity.this, WareoutmModi2Activity.class);
				intent.putExtra("accid", accid);
				intent.putExtra("note", note);
				intent.putExtra("position", position);
				Firsthousem firsthousem = (Firsthousem) lv_firsthousehmodi.getItemAtPosition(position);
				if (firsthousem == null) {
					return;
				}
				String firsthousemid = firsthousem.getId();
				intent.putExtra("statetag", statetag);//单据状态标示
				intent.putExtra("flag", flag);//判断是否为修改期初入库
				intent.putExtra("firsthousem", firsthousem);//把大类数据传到详情
				intent.putExtra("firsthousemid", firsthousemid);//主表id
				intent.putExtra("quick_flag", quick_flag);//快捷模式
				intent.putExtra("wareid", firsthousem.getWareid());//商品id
				intent.putExtra("operant", operant);//制单人
				startActivityForResult(intent, 0);
			}

			// Sets how far a row slides open: window width minus the button width, so only the
			// delete button shows. For example, a 1080-pixel window with a 200-pixel button gives
			// an offset of 880.
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				lv_firsthousehmodi.setOffsetLeft(
						BaseTools.getWindowsWidth(FirsthousehModiActivity.this) - getResources().getDimension(R.dimen.item_btn_width));
			}
		});
	}

	// 监听键盘是否弹出，可以监听软键盘的回车键
	public void onFocusChange(View v, boolean hasFocus) {
		// 单据备注
		if (v.getId() == et_remark.getId()) {
			// Both fields share one monitor, so the null check keeps a second listener from being
			// attached to root_layout.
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
	 * Called by KeyboardTools when the keyboard appears or disappears; closing it saves the header
	 * fields, and rightNowSave skips the request when nothing changed.
	 */
	@Override
	public void hasShow(boolean isShow) {
		if (isShow) {
			Log.v("hasShow", "软键盘弹出");
		} else {
			rightNowSave(3);// 如果是软键盘关闭时则保存
		}
	}

	/**
	 * Handles the buttons on this screen and, once the popup exists, the popup entries as well.
	 */
	public void onClick(View v) {
		String housename, noteid, notedate;
		switch (v.getId()) {

		case R.id.im_wareinh_modi_back:// 返回
			onBackPressed();
			break;

		case R.id.img_wareinh_modi_options:// 顶部选项
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;

		// The shop picker returns its choice with result code 4, handled in onActivityResult.
		case R.id.re_wareinh_modi_house:// 选择店铺
			Intent it2 = new Intent(FirsthousehModiActivity.this, HouseHelpActivity.class);
			it2.putExtra("accid", accid);
			it2.putExtra("qxfs", 2);// 只显示员工有权限的店铺
			startActivityForResult(it2, 0);
			break;

		case R.id.img_wareinh_modi_add:// 单据首页点击添加商品

			housename = tv_shop.getText().toString();
			// An item can only be added once a shop name is on screen.
			if (TextUtils.isEmpty(housename)) {
				Toast.makeText(FirsthousehModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
				break;
			}

			Intent it1 = new Intent(FirsthousehModiActivity.this, WaremQuickAdd2Activity.class);
			it1.putExtra("quick_flag", quick_flag);
			it1.putExtra("note", note);
			startActivityForResult(it1, 0);
			break;

		case R.id.img_wareinh_modi_barcode:// 扫描商品条码

			// The scan screen gets the note number text alone, not the note array.
			String noteno = tv_noteNumber.getText().toString();
			if (TextUtils.isEmpty(noteno)) {
				Toast.makeText(FirsthousehModiActivity.this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
				break;

			}

			housename = tv_shop.getText().toString();
			if (TextUtils.isEmpty(housename)) {
				Toast.makeText(FirsthousehModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
				break;
			}

			Intent it4 = new Intent(FirsthousehModiActivity.this, WareinScanbarcodeActivity.class);
			it4.putExtra("note", noteno);
			it4.putExtra("houseid", houseid);
			it4.putExtra("scanBarcode_flag", scanBarcode_flag);
			startActivityForResult(it4, 0);
			break;

		case R.id.img_wareinh_modi_quickadd:// 快速添加按钮
			// 判断店铺是否存在
			housename = tv_shop.getText().toString();
			// Quick add also needs a shop id, because a shop name can be shown while houseid is
			// empty.
			if (TextUtils.isEmpty(housename) || (houseid == null) || (houseid.equals(""))) {
				Toast.makeText(FirsthousehModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
				break;
			}

			// 把自编号和备注传到快速录入界面
			String handno1 = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			String remark1 = et_remark.getText().toString().toUpperCase().trim().replace(" ", "") ;
			if (!TextUtils.isEmpty(handno1) && handno1.equals(lastHandno)) {
				handno1 = "";
				lastHandno = "";
			}
			if (!TextUtils.isEmpty(remark1) && remark1.equals(lastRemark)) {
				remark1 = "";
				lastRemark = "";
			}
			Intent intt = new Intent(FirsthousehModiActivity.this, WaremQuickAddActivity.class);
			intt.putExtra("quick_flag", quick_flag);
			intt.putExtra("note", note);
			intt.putExtra("handno", handno1);
			intt.putExtra("remark", remark1);
			startActivityForResult(intt, 0);

			break;

		// Commit is offered only after checks on the note fields, the shop, houseid and at least
		// one item. The popup is surely built here because this entry lives inside it.
		case R.id.re_tijiao:// 提交
			noteid = note[0];
			noteno = note[1];
			notedate = note[2];
			et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");

			housename = tv_shop.getText().toString();
			if ((noteid == null) || (noteno == null) || (notedate == null)) {
				Toast.makeText(FirsthousehModiActivity.this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				break;
			} else if (TextUtils.isEmpty(housename)) {
				Toast.makeText(FirsthousehModiActivity.this, "请选择店铺", Toast.LENGTH_SHORT).show();
				break;
			} else if (houseid == null) {
				Toast.makeText(FirsthousehModiActivity.this, "houseid有null值问题", Toast.LENGTH_SHORT).show();
				break;
			} else if (adapter.getCount() == 0) {
				Toast.makeText(FirsthousehModiActivity.this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
				break;
			}
			mPopupWindow.dismiss();
			showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");

			break;

		// Delete and revoke both ask for confirmation before any request is sent.
		case R.id.re_shanchu:// 删除
			mPopupWindow.dismiss();
			showDialog(2, "单据删除后不能恢复,是否继续删除？");
			break;

		case R.id.re_note_revoke:// 撤单
			mPopupWindow.dismiss();
			showDialog(3, "是否确定撤单？");
			break;

		// Below API 18 (JELLY_BEAN_MR2) the MinScanBluetoothActivity screen is used, otherwise
		// ScanBluetoothActivity. In both cases the current quantity and money totals are copied
		// into the header passed to print.
		case R.id.re_dayin:// 打印
			mPopupWindow.dismiss();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Intent intent = new Intent();
				intent.setClass(FirsthousehModiActivity.this, MinScanBluetoothActivity.class);
				firsthouseh.setTotalamt(finalSum + "");
				firsthouseh.setTotalcurr(finalMoney + "");

				intent.putExtra("FIRSTHOUSEH", firsthouseh);
				intent.putExtra("TAG", FirsthousehModiActivity.PROGID);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(FirsthousehModiActivity.this, ScanBluetoothActivity.class);
				firsthouseh.setTotalamt(finalSum + "");
				firsthouseh.setTotalcurr(finalMoney + "");
				intent.putExtra("FIRSTHOUSEH", firsthouseh);
				intent.putExtra("TAG", FirsthousehModiActivity.PROGID);
				startActivity(intent);
			}
			break;

		// Returns the printer address with result code 38.
		case R.id.re_note_settingprinter:// 蓝牙设置
			mPopupWindow.dismiss();
			Intent intent2 = new Intent();
			intent2.setClass(FirsthousehModiActivity.this, SettingPrinterActivity.class);
			intent2.putExtra("PROGID", "1508");
			startActivityForResult(intent2, 0);
			break;

		default:
			break;
		}

	}

	/**
	 * For an editable note, sends the caller a summary of the header with totals taken from the
	 * screen text before leaving; browse mode sends nothing.
	 */
	@Override
	public void onBackPressed() {
		if (!statetag.equals("1")) {
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String handno = et_zibianhao.getText().toString();
			String statetag = firsthouseh.getStatetag();
			String housename = tv_shop.getText().toString();
			String totalamt = tv_showSumAmount.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();

			Intent it = new Intent();
			it.setAction("action.firsthousehmodi.back");
			Firsthouseh firsthouseh = new Firsthouseh(noteid, noteno, noteno, notedate, houseid, operant, statetag, handno,
					totalamt, totalcurr, housename);
			it.putExtra("position", position);
			it.putExtra("firsthouseh", firsthouseh);
			sendBroadcast(it);
		}
		super.onBackPressed();
	}

	/**
	 * EditText点击done保存时触发
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (actionId == 6) {// 软键盘右下角的键
			// 单据保存
			rightNowSave(3);

		} else if (actionId == 5) {
			rightNowSave(3);
		}
		return false;
	}

	/**
	 * Every child screen is started with request code 0, so the result code alone selects the
	 * branch. RESULT_OK and 5 both reload all items from page 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			page = 1;
			list.clear();
			listFirsthousem.clear();
			new MyTask().execute();
			break;
		case 4:// 返回店铺数据
			// Result 4 must carry a "store" extra or this throws. The shop name is shown at once,
			// but the shop is saved only when its id is not empty.
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			houseid = store.getHouseid();
			tv_shop.setText(store.getHousename());
			if (TextUtils.isEmpty(houseid)) {
				Toast.makeText(FirsthousehModiActivity.this, "获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
			} else {
				rightNowSave(1);
			}

			break;

		case 5:
			page = 1;
			list.clear();
			listFirsthousem.clear();
			new MyTask().execute();
			break;

		// Passes the finish request up so the screen below can refresh.
		case FirsthousehModiActivity.AAD_COMMIT_FLAG:// 返回单据首页
			setResult(AAD_COMMIT_FLAG);
			finish();
			break;

		// Result 38 must carry data; the printer values are only stored here.
		case 38:// 蓝牙设置打印机返回值
			ipstr = data.getStringExtra("ipstr");
			port = data.getIntExtra("port", 0);
			prtid = data.getStringExtra("prtid");

			break;

		default:
			break;
		}

	}

	// listview点击事件进入商品明细数据
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view == footer) {
			return;
		}
		RelativeLayout btn_del = (RelativeLayout) view.findViewById(R.id.id_back);
		btn_del.setVisibility(View.GONE);
		btn_del.setEnabled(false);

		// 点击listview的某一项进入详情
		Intent intent = new Intent(FirsthousehModiActivity.this, WareoutmModi2Activity.class);
		intent.putExtra("accid", accid);
		intent.putExtra("note", note);
		intent.putExtra("position", position);
		Firsthousem firsthousem = (Firsthousem) lv_firsthousehmodi.getItemAtPosition(position);
		String firsthousemid = firsthousem.getId();
		intent.putExtra("statetag", statetag);//单据状态标示
		intent.putExtra("flag", flag);//判断是否为修改期初入库
		intent.putExtra("firsthousem", firsthousem);//把大类数据传到详情
		intent.putExtra("firsthousemid", firsthousemid);//主表id
		intent.putExtra("quick_flag", quick_flag);//快捷模式
		intent.putExtra("wareid", firsthousem.getWareid());//商品id
		intent.putExtra("operant", operant);//制单人
		startActivityForResult(intent, 0);
	}

	// 首页分页下拉加载
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Loads more when the last visible position reaches the item count, which includes the
		// footer, and scrolling has stopped. isLoading stops a second task from starting. It is
		// cleared when the load ends.
		if ((lastVisibleItem == totalItemCount) && (scrollState == SCROLL_STATE_IDLE)) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * When every record is already held, for example 20 shown of 20, it hides the footer and shows
	 * a toast instead of starting another request.
	 */
	private void onLoad() {// 启动异步下载任务
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	// 获取popupwindow实例
	private void getPopuoWindowInstance() {
		if (null != mPopupWindow) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}

	/**
	 * Entry visibility is set only here when the popup is first built, so isToday is read at the
	 * first opening of the menu. Focusable with a transparent background lets a touch outside
	 * close the popup.
	 */
	private void initPopupWindow() {
		// 设置弹出view
		View popupWindow = LayoutInflater.from(FirsthousehModiActivity.this).inflate(R.layout.popup_window, null);
		mPopupWindow = new PopupWindow(popupWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);// 设置PopupWindow可触摸补充：
		mPopupWindow.setFocusable(true);// 该方法是设置PopupWindow是否获得焦点，默认不获取
		Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
		mPopupWindow.setBackgroundDrawable(drawable);

		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
		re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
		re_revoke = (RelativeLayout) popupWindow.findViewById(R.id.re_note_revoke);
		re_update_discount = (RelativeLayout) popupWindow.findViewById(R.id.re_update_discount);
		re_setprinter = (RelativeLayout) popupWindow.findViewById(R.id.re_note_settingprinter);
		re_update_discount.setVisibility(View.GONE);

		re_revoke.setOnClickListener(this);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_setprinter.setOnClickListener(this);

		// In browse mode commit and delete are hidden and print is shown. Revoke appears only for
		// level "0" or revoke permission 1, and only when the server marked the note as today's;
		// levelid must not be null.
		if (statetag.equals("1")) {
			// 判断是否有撤单权限
			if (levelid.equals("0") || qxparam_revoke == 1) {
				if (isToday.equals("1")) {
					re_revoke.setVisibility(View.VISIBLE);
				}
			}
			re_setprinter.setVisibility(View.VISIBLE);
			re_dayin.setVisibility(View.VISIBLE);
			re_shanchu.setVisibility(View.GONE);
			re_tijiao.setVisibility(View.GONE);
		}
	}

	/*
	 * 提交当前网络通讯任务到服务器
	 */
	private void commit() {
		final String noteid = note[0];
		final String noteno = note[1];
		final String notedate = note[2];
		final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" " , "");
		final String remark = et_remark.getText().toString().trim().replace(" ", "");
		final String housename = tv_shop.getText().toString();
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		new Thread(new Runnable() {
			public void run() {

				showProgressBar();

				try {

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("houseid", houseid);
					jsonObject.put("operant", epname);
					jsonObject.put("statetag", "1");// 提交
					jsonObject.put("handno", handno);
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);
					jsonObject.put("remark", remark);
					String response = HttpUtils.doPost("updatefirsthousehbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					String mString = json.toString();
					// Any response whose text contains "syserror" goes to the prompt dialog
					// instead of the result check.
					if (mString.contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(FirsthousehModiActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int i = json.getInt("result");// 1成功
						final String msg = json.getString("msg");

						if (i == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(FirsthousehModiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									Firsthouseh firsthouseh = new Firsthouseh(noteid, noteno, noteno, notedate, houseid,
											epname, "1", handno, totalamt, totalcurr, housename);
									it.putExtra("firsthouseh", firsthouseh);
									it.putExtra("position", position);
									it.setAction("action.firsthousehmodi.commit");
									sendBroadcast(it);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(FirsthousehModiActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}

					}

				} catch (final Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}

			}
		}).start();
	}

	// flag == 1 提交,flag == 2删除,其他撤单
	public void showDialog(final int flag, String msg) {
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
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Sends the note's id and number from the fields that GetNoteInfoTask may refresh. Totals are
	 * read inside the UI runnable because the views may only be read on that thread.
	 */
	protected void revoke() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();

				try {

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteId);
					jsonObject.put("noteno", noteNumber);

					String response = HttpUtils.doPost("firsthousehcancel", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					String mString = json.toString();
					if (mString.contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(FirsthousehModiActivity.this, accid, accname, syserror);
							}
						});
					} else {

						int result = json.getInt("result");
						final String msg = json.getString("msg");

						if (result == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									final String totalamt = tv_showSumAmount.getText().toString();
									final String totalcurr = tv_showTotalMoney.getText().toString();

									Toast.makeText(FirsthousehModiActivity.this, "撤单成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									it.putExtra("operant", operant);
									it.putExtra("position", position);
									it.putExtra("totalamt", totalamt);
									it.putExtra("totalcurr", totalcurr);
									it.setAction("action.firsthousehmodi.revoke");
									sendBroadcast(it);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(FirsthousehModiActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}

				} catch (final Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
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
	 * 删除当前网络通讯任务到服务器
	 */
	private void delete() {
		final String noteid = note[0];
		final String noteno = note[1];
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();

				try {

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					String response = HttpUtils.doPost("delfirsthousehbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					String mString = json.toString();
					if (mString.contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(FirsthousehModiActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int i = json.getInt("result");// 1成功
						final String msg = json.getString("msg");

						if (i == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(FirsthousehModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
									Firsthouseh firsthouseHH = new Firsthouseh();
									firsthouseHH.setTotalamt(totalamt);
									firsthouseHH.setTotalcurr(totalcurr);
									intent.putExtra("firsthouseh", firsthouseHH);
									intent.putExtra("position", position);
									intent.setAction("action.firsthousehmodi.delete");
									sendBroadcast(intent);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(FirsthousehModiActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}

				} catch (final Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}

			}
		}).start();
	}

	/**
	 * Writes the counts and totals to the screen, padding the money text to two decimals when it
	 * has one. For "12.5", the length 4 minus the dot index 2 minus 1 gives 1 digit, so "12.50" is
	 * shown; "12.34" gives 2 and stays unchanged.
	 */
	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_showSumAmount.setText(finalSum + "");

		String mFinalMoney = ArithUtils.convert(finalMoney);
		if (((mFinalMoney.length() - mFinalMoney.lastIndexOf(".")) - 1) == 1) {// 判断小数点后几位,小数点后只有1位的情况下拼接0
			tv_showTotalMoney.setText(mFinalMoney + "0");
		} else {
			tv_showTotalMoney.setText(mFinalMoney);
		}
	}

	/**
	 * listview点击x删除数据商品减一
	 */
	@Override
	public void showNumberChanged() {
		super.showNumberChanged();
		if (page == 0) {
			page = 0;
		} else {
			page--;
		}
		this.showNumber--;
		this.finaltotal--;

		finalSum = adapter.getTotalAmount(3);
		finalMoney = adapter.getTotalMoney(3);
		showNumber();
	}

	/**
	 * 实时保存操作
	 * @param flag 1 保存店铺, 3 保存自编号和备注
	 */
	private void rightNowSave(final int flag) {
		final String noteid = note[0];
		final String noteno = note[1];
		// A save is skipped when all four values are empty or when both fields match the last
		// saved values. For example, lastHandno "A1" with lastRemark "", and fields "A1" and "x",
		// sets isSameHandno true, so only remark is sent.
		if(flag == 3){
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" " , "");
			remark = et_remark.getText().toString().trim().replace(" ", "");
			//判断是否为空
			if(TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)){
				return;
			}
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
			//判断是否和以前的一样
			if(lastHandno.equals(handno) && lastRemark.equals(remark)){
				return;
			}else{
				isSameHandno = lastHandno.equals(handno);
				isSameRemark = lastRemark.equals(remark);
			}
		}

		new Thread(new Runnable() {
			private String message;

			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					if (flag == 1) {
						jsonObject.put("houseid", houseid);
						// 店铺实时保存
					} else if (flag == 3) {
						if(!isSameHandno){
							jsonObject.put("handno", handno);
						}
						if(!isSameRemark){
							jsonObject.put("remark", remark);
						}
						
						//实时保存
					}
					String response = HttpUtils.doPost("updatefirsthousehbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					String mString = json.toString();

					if (mString.contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(FirsthousehModiActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							if(flag == 3){
								lastHandno = handno;
								lastRemark = remark;
							}

						} else {

							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(FirsthousehModiActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}

				} catch (final Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();
						}
					});

				}

			}
		}).start();

	}

	/**
	 * 显示等待框
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(FirsthousehModiActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
	/**
	 * 网络获取单据信息
	 */
	class GetNoteInfoTask extends AsyncTask<String, Void, Firsthouseh> {

		@Override
		protected Firsthouseh doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("id", noteId);
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("fieldlist",
						"a.id,a.noteno,a.accid,a.notedate,a.remark,a.houseid,a.handno,a.operant,a.statetag,b.housename");

				String response = HttpUtils.doPost("getfirsthousehbyid", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();

				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(FirsthousehModiActivity.this, accid, accname, syserror);
						}
					});
				} else {
					int total = json.getInt("total");
					JSONArray rows = json.getJSONArray("rows");
					// Any total other than 1 returns null with a toast, and the screen keeps the
					// values from the intent.
					if (total == 1) {// 只获取到一条单据记录
						JSONObject obj = rows.getJSONObject(0);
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
						firsthouseh = new Firsthouseh();
						firsthouseh.setNoteid(noteId);// 初始化期初入库单据对象数据
						firsthouseh.setAccid(accid);
						firsthouseh.setNoteno(noteNumber);
						firsthouseh.setNotedate(notedate);
						firsthouseh.setHouseid(houseid);
						firsthouseh.setHousename(housename);
						firsthouseh.setHandno(handno);
						firsthouseh.setOperant(operant);
						firsthouseh.setStatetag(statetag);
						firsthouseh.setIsToday(isToday);
						firsthouseh.setRemark(remark);
						
						return firsthouseh;
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(FirsthousehModiActivity.this, "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				}

			} catch (Exception e1) {
				e1.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;

		}

		@Override
		protected void onPostExecute(Firsthouseh result) {
			super.onPostExecute(result);

			// Cancels and clears the shared dialog, so the next showProgressBar creates a new one.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// 判断获取单据号信息任务执行结果
			if (result != null) {
				// Seeds lastHandno and lastRemark with the server values, so the first
				// rightNowSave(3) compares against what is stored.
				tv_noteDate.setText(result.getNotedate());
				tv_shop.setText(result.getHousename());
				et_zibianhao.setText(result.getHandno());
				et_remark.setText(result.getRemark());
				lastRemark = result.getRemark();
				lastHandno = result.getHandno();
				
			}
		}

	}

	/**
	 * listview 商品明细异步任务
	 *
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Firsthousem>> {
		private ArrayList<Firsthousem> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Runs on the UI thread, so the copy of the held items is taken before the background
			// work starts.
			rows = new ArrayList<Firsthousem>(listFirsthousem);
		}

		@Override
		protected ArrayList<Firsthousem> doInBackground(String... params) {
			showProgressBar();
			String fieldlist = "a.id,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,"
					+ "a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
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
				if (isSort) {
					jsonObject.put("sortid", 1);
				}

				String response = HttpUtils.doPost("firsthousemcolorsumlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(FirsthousehModiActivity.this, accid, accname, syserror);
						}
					});
				} else {
					// finaltotal counts records across all pages. When it is below 1, page stays
					// the same and null is returned.
					finaltotal = json.getInt("total");
					JSONArray jsonArray = json.getJSONArray("rows");
					if (finaltotal >= 1) {
						page++;
						finalSum = json.getInt("totalamt");
						// The page's own rows are appended after the copied rows; accid, sizeid
						// and sizename are left empty.
						finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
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
							String imagename0 = obj.getString("IMAGENAME0");
							Firsthousem firsthousem = new Firsthousem(id, noteno, accid, wareid, colorid, sizeid,
									amount, wareunit, price, curr, warename, colorname, sizename, wareno);
									firsthousem.setImagename(imagename0);
							rows.add(firsthousem);// 加入相应接收的商品明细集合
						}
						return rows;
					}

				}

			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});

			}
			return null;

		}

		@Override
		protected void onPostExecute(ArrayList<Firsthousem> result) {
			super.onPostExecute(result);

			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// 结果不为空时显示
			if (result != null) {

				// 去除重复的明细
				for (int i = 0; i < result.size(); i++) { // 遍历集合
					for (int j = result.size() - 1; j > i; j--) { // 遍历到i
						if ((result.get(i).getId().equals(result.get(j).getId()))) {
							result.remove(j);
						}
					}
				}
				// result becomes listFirsthousem, so after the first load list and
				// listFirsthousem refer to one collection. Clearing either one empties both.
				list = result;
				listFirsthousem = result;
				// Counts the items after duplicates are removed.
				showNumber = result.size();
				if (adapter == null) {
					adapter = new FirsthousemAdapter(FirsthousehModiActivity.this, result, lv_firsthousehmodi, PROGID);
					lv_firsthousehmodi.setAdapter(adapter);
				} else {
					adapter.onDataChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}

				showNumber();
				isLoading = false;
			} else {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}

		}

	}

	/**
	 * 广播接收器（添加、修改、删除明细后更新数量和金额）
	 *
	 */
	class MybroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.firsthousemadd")) {
				Firsthousem firsthousem = (Firsthousem) intent.getSerializableExtra("firsthousem");
				showNumber = adapter.addItem(firsthousem);
				finaltotal = finaltotal + 1;
				finalSum = adapter.getTotalAmount(1);
				if ("1".equals(qxparam)) {
					finalMoney = adapter.getTotalMoney(2);
				}
				showNumber();
			} else if (action.equals("action.firsthousemmodi")) {
				Firsthousem firsthousem = (Firsthousem) intent.getSerializableExtra("firsthousem");
				// The position extra defaults to 0 when absent, which would then update the first
				// row.
				int position = intent.getIntExtra("position", 0);
				showNumber = adapter.upData(position, firsthousem);
				finalSum = adapter.getTotalAmount(2);
				if ("1".equals(qxparam)) {
					finalMoney = adapter.getTotalMoney(2);
				}
				showNumber();

			} else if (action.equals("action.firsthousemdelete")) {
				int position = intent.getIntExtra("position", 0);
				if (page == 0) {
					page = 0;
				} else {
					page--;
				}
				showNumber = adapter.deleteData(position);
				finaltotal = finaltotal - 1;
				finalSum = adapter.getTotalAmount(3);
				if ("1".equals(qxparam)) {
					finalMoney = adapter.getTotalMoney(3);
				}

				showNumber();

			}
		}
	}

}
