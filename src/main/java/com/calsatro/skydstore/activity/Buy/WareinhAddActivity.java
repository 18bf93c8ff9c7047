/*
 * Runs the screen for writing a purchase receipt. On start it asks the server for a new note, or
 * converts a seller's note when launched with "fromloading", and keeps the returned id, number and
 * date in note. MyTask then pages the note's lines into a SwipeListView. Header edits are saved at
 * once by rightNowSave, and a provider change reprices the lines through changeDiscount. Line
 * screens report back by broadcasts to MybroadcastReceiver or by result codes, which either patch
 * the running totals or reload from page 1. Server calls run off the UI thread, post results
 * through runOnUiThread and share one loading dialog.
 */
package com.calsatro.skydstore.activity.Buy;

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
 * 进货制单
 */
public class WareinhAddActivity extends BaseActivity implements
		TextView.OnEditorActionListener, KeyboardTools.OnSoftKeyboardShowListener {
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_options;
	private SwipeListView lv_wareinhadd;
	private WareinmAdapter adapter;
	private Button imgBtn_addshangping;
	private Button imgBtn_scanbarcode;
	private Button imgBtn_quickaddware;
	/**
	 * Read from the "fromloading" intent extra. When true, the note is built from a seller's note
	 * (sellaccid, sellNoteno) instead of a blank one, and its lines are loaded as soon as the note
	 * number arrives.
	 */
	private boolean fromLoading;
	private RelativeLayout re_charge;
	private RelativeLayout re_shop;
	private RelativeLayout re_provide;
	private TextView tv_noteNumber;
	private TextView tv_noteDate;
	private TextView tv_shop;
	private TextView tv_provider;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private TextView tv_showSumAmount;
	private TextView tv_showTotalMoney;
	private TextView tv_title;
	private EditText et_zibianhao;
	private EditText et_remark;
	private String noteId;
	private String noteNumber;
	private String noteDate;
	private String sellaccid;
	private String sellNoteno;
	private String housename;
	private CheckBox cb_sort;
	private String epno;
	private String levelid;
	private Button btn_shoukuan_detail;
	private LinearLayout ll_hide;
	private LinearLayout ll_detail;
	private boolean isPay;
	private Wareinm wareinm;
	private RelativeLayout re_jiezhang;
	private RelativeLayout re_commit;
	private RelativeLayout re_shanchu;
	private RelativeLayout re_dayin;
	private RelativeLayout re_zairu;
	private PopupWindow mPopupWindow;
	private RelativeLayout root_layout;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	private MybroadcastReceiver receiver;
	private String epname;
	/**
	 * Passed as the "flag" extra to the line editor and the add screen. quick_flag and
	 * scanBarcode_flag both hold "2" but travel under different extra keys.
	 */
	private static final String flag = "1";
	private static final String quick_flag = "2";
	private static final String scanBarcode_flag = "2";
	/**
	 * Holds the server's note id, number and date at indexes 0, 1 and 2. It stays null until
	 * MyNoteNumberTask succeeds, and several actions check it before reading it.
	 */
	private String[] note;
	/**
	 * Set only when the note-number request returns a syserror; MyNoteNumberTask then keeps the
	 * screen open so the error prompt stays visible instead of finishing.
	 */
	private String syserror;
	/**
	 * 店铺id
	 */
	private String houseid;
	/**
	 * 供应商id
	 */
	private String provid;
	/**
	 * 等于1的时候表示更换了供应商，保存后按供应商折扣修改明细
	 */
	private int change_tag;
	private String remark;
	private String handno;
	/**
	 * Hand number from the last successful flag 3 save in rightNowSave; compared with the field's
	 * current text to skip unchanged saves.
	 */
	private String lastHandno;
	/**
	 * Worked out on the UI thread in rightNowSave and read by its worker thread, so only the field
	 * that changed is put in the request.
	 */
	private boolean isSameHandno;
	private boolean isSameRemark;
	private String lastRemark;
	private String prtid;
	/**
	 * Item count from the last onScroll, footer included; compared with lastVisibleItem to tell
	 * when the end of the list is visible.
	 */
	private int totalItemCount;
	/**
	 * Rows behind the adapter. After a page load it is set to the same object as listWareinm, so
	 * both names share one list.
	 */
	private ArrayList<Wareinm> list = new ArrayList<Wareinm>();
	private int finaltotal = 0;// 供底部提示使用
	/**
	 * Quantity of the whole note as the server reports it, not only of the loaded rows. Local line
	 * changes move it by the adapter's difference.
	 */
	private int finalSum;
	/**
	 * Number of lines currently loaded; paging stops once it equals finaltotal.
	 */
	private int showNumber;
	/**
	 * Total money of the note from the server. MybroadcastReceiver adjusts it only when qxparam is
	 * "1".
	 */
	private double finalMoney = 0;
	/**
	 * 供应商价格类型
	 */
	public String prov_pricetype = "0";
	/**
	 * 进货折扣
	 */
	public String prov_discount = "1";
	/**
	 * Blocks a second page request while one is pending. Set in MyTask.onPreExecute and cleared in
	 * onPostExecute, or in onLoad when every row is already loaded.
	 */
	private boolean isLoading;
	private int lastVisibleItem;
	/**
	 * Next page to request. MyTask advances it after each non-empty response, so after the first
	 * page it is 2.
	 */
	private int page = 1;
	private RelativeLayout re_revoke;
	private RelativeLayout re_setprinter;
	/**
	 * 供应商名称
	 */
	private String provname;
	/**
	 * 权限参数
	 */
	private String qxparam = "";
	/**
	 * Dialog listing the provider's open purchase orders. It is dropped after an order is picked,
	 * so the next opening builds a new one.
	 */
	private Dialog onNotedialog;
	private ListView lv_dialog;
	private TextView tv_diaologShowRecord;
	private TextView tv_dialogTotalRecord;
	private TextView tv_dialogTotalMoney;
	private TextView tv_dialogTotalSum;
	private ProvorderhAdapter madapter;
	/**
	 * Set to null each time the order dialog opens; after the first non-empty page it points at
	 * listProvorderh.
	 */
	private List<Provorderh> list2 = new ArrayList<Provorderh>();
	/**
	 * Ordered quantity over all open orders of the provider; finalFactSum holds the quantity
	 * already delivered.
	 */
	private int finalOnSum;
	private int finalFactSum;
	private int showOnNumber;
	private int finalOntotal;
	/**
	 * Next page of open orders; the load action resets it to 1 before the dialog opens.
	 */
	private int onpage = 1;
	/**
	 * Set after an order's lines are copied in, so MyTask refreshes the adapter and counters even
	 * when the reload returns no rows.
	 */
	private boolean isOnLoadingNote;
	private boolean isOnLoading;
	private int onLastVisibleItem;
	private int onTotalItemCount;
	private double finalOnMoney;
	private TextView tv_noteno0;
	private float y1 = 0;
	private float y2 = 0;
	/**
	 * "1" means the note has been submitted. Printing and the after-submit popup rows depend on
	 * it.
	 */
	private String statetag = "0";
	/**
	 * When the note is submitted and the user's level allows it, "1" makes the revoke row visible.
	 */
	private String isToday = "0";
	/**
	 * Shared loading dialog, created lazily by showProgressBar. MyTask cancels it and sets it to
	 * null, so the next call builds a new one.
	 */
	private Dialog dialog;
	private RelativeLayout re_bgprint;
	/**
	 * When true, MyTask sends sortid 1; cb_sort toggles it.
	 */
	private boolean isSort = true;
	private RelativeLayout re_update_discount;
	private ImageView iv_shop;
	private ImageView iv_provide;
	/**
	 * Sort direction for the line request: "asc" while cb_sort2 is checked, otherwise "desc".
	 */
	private String order="desc";
	private CheckBox cb_sort2;
	/**
	 * Collects every loaded page of lines; MyTask's duplicate-id pass runs over this list.
	 */
	ArrayList<Wareinm> listWareinm=new ArrayList<Wareinm>();
	/**
	 * Collects the pages of open orders shown in the dialog; cleared each time the load action
	 * opens the dialog.
	 */
	List<com.calsatro.skydstore.domain.Provorderh> listProvorderh=new ArrayList<Provorderh>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh_add);
		// initView must run before setListener, which attaches listeners to the views that
		// initView looks up.
		initView();
		setListener();
		// Lines can only be fetched after this task returns, because MyTask reads the note number
		// from tv_noteNumber, which this task fills.
		new MyNoteNumberTask().execute();
		registerBroadcast();
	}

	/**
	 * Listens for add, modify and delete of single lines from the line screens. The receiver stays
	 * registered until onDestroy.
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
		// Releases the receiver registered in onCreate so it does not outlive the activity.
		unregisterReceiver(receiver);
	}

	private void initView() {
		// Session values are read from MainActivity's static fields. houseid starts as the user's
		// store, and every request that needs a store uses it.
		epname = MainActivity.epname;
		houseid = MainActivity.houseid;
		String rolepublic = MainActivity.rolepublic;
		housename = MainActivity.housename;
		epno = MainActivity.epno;// 该员工账号
		levelid = MainActivity.levelid;
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		tv_title = (TextView) findViewById(R.id.tv_wareinh_add_title);
		imgBtn_back = (ImageButton) findViewById(R.id.im_wareinh_add_back);
		imgBtn_options = (ImageButton) findViewById(R.id.img_wareinh_add_options);
		imgBtn_addshangping = (Button) findViewById(R.id.img_wareinh_add_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareinh_add_barcode);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_wareinh_add_quickadd);
		btn_shoukuan_detail = (Button) findViewById(R.id.btn_wareinhadd_shoukuan_detail);
		re_shop = (RelativeLayout) findViewById(R.id.re_wareinh_add_house);
		re_provide = (RelativeLayout) findViewById(R.id.re_wareinh_add_provide);
		iv_shop = (ImageView) findViewById(R.id.iv_wareinhadd_shop);
		iv_provide = (ImageView) findViewById(R.id.iv_wareinhadd_provide);
		ll_hide = (LinearLayout) findViewById(R.id.linear_wareinh_add);
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);
		ll_detail = (LinearLayout) findViewById(R.id.linear_wareinh_add_detail);
		tv_noteNumber = (TextView) findViewById(R.id.tv_wareinh_add_danjuhao);
		tv_noteDate = (TextView) findViewById(R.id.tv_wareinh_add_date);
		tv_shop = (TextView) findViewById(R.id.tv_wareinh_add_shopName);
		tv_provider = (TextView) findViewById(R.id.tv_wareinh_add_provideName);
		et_zibianhao = (EditText) findViewById(R.id.et_wareinh_add_zibianhao);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount = (TextView) findViewById(R.id.tv_showSumAmount);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_showTotalMoney);
		tv_showTotalMoney2 = (TextView) findViewById(R.id.tv_showTotalMoney2);
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
		tv_noteno0 = (TextView) findViewById(R.id.tv_wareinh_orderno);
		re_charge = (RelativeLayout) findViewById(R.id.re_wareinh_add_charge);
		iv_charge = (ImageView) findViewById(R.id.iv_wareinh_add_charge);
		tv_charge = (TextView) findViewById(R.id.tv_wareinh_add_charge);
		re_charge.setVisibility(View.VISIBLE);
		lv_wareinhadd = (SwipeListView) findViewById(R.id.id_stickylayout_innerscrollview);
		inflater = LayoutInflater.from(this);
		// The footer holds the load indicator at the end of the list. It stays hidden until a
		// scroll reaches the end and a page request starts.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_wareinhadd.addFooterView(footer);
		// The adapter starts on the empty list. MyTask later swaps in listWareinm through
		// onDataChange.
		adapter = new WareinmAdapter(this, list, lv_wareinhadd, quick_flag);
		lv_wareinhadd.setAdapter(adapter);
		tv_shop.setText(housename);
		// Only a first character of "1" in rolepublic keeps tv_showTotalMoney visible; for example
		// "10" gives qxparam "1". A null rolepublic or any other first character shows
		// tv_showTotalMoney2 instead.
		if (rolepublic == null) {
			tv_showTotalMoney.setVisibility(View.GONE);
			tv_showTotalMoney2.setVisibility(View.VISIBLE);
		} else {
			qxparam = String.valueOf(rolepublic.charAt(0));
			if (!qxparam.equals("1")) {
				tv_showTotalMoney.setVisibility(View.GONE);
				tv_showTotalMoney2.setVisibility(View.VISIBLE);
			}
			Intent it = getIntent();
			fromLoading = it.getBooleanExtra("fromloading", false);
			if (fromLoading) {
				sellNoteno = it.getStringExtra("noteno");
				sellaccid = it.getStringExtra("sellaccid");
				// A missing note number becomes an empty string, so the loadsellerwareout request
				// always has a noteno value.
				if (sellNoteno == null) {
					sellNoteno = "";
				}
				provid = it.getStringExtra("provid");
				String provname = it.getStringExtra("provname");
				tv_provider.setText(provname);
			}
		}
	}

	private void setListener() {
		// The activity itself handles clicks, list scrolling, editor actions and focus changes.
		// The check boxes and the swipe listener use their own anonymous classes.
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		re_provide.setOnClickListener(this);
		lv_wareinhadd.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		et_remark.setOnEditorActionListener(this);
		ll_detail.setOnClickListener(this);
		btn_shoukuan_detail.setOnClickListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		re_charge.setOnClickListener(this);
		
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Switching the grouping flag empties every loaded row and asks for page 1 again,
				// so the list is rebuilt in the new order instead of mixing both orders.
				if (isChecked) {
					isSort = true;
				} else {
					isSort = false;
				}
				page = 1;
				if (adapter != null) {
					adapter.clear();
					list.clear();
					listWareinm.clear();
				}
				new MyTask().execute();
			}
		});
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same reload for the sort direction. Here the adapter is only notified, not
				// cleared, before MyTask refills it.
				if (isChecked) {
					order="asc";
				} else {
					order="desc";
				}
				page = 1;
				if (adapter != null) {
					list.clear();
					listWareinm.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}
		});

		lv_wareinhadd.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				// A tap on a row's front view closes any opened row, then opens the line editor
				// with the same extras as onItemClick. Both paths come back through
				// onActivityResult with request code 0.
				super.onClickFrontView(position);
				lv_wareinhadd.closeOpenedItems();
				Intent it4 = new Intent(WareinhAddActivity.this,
						WareoutmModi2Activity.class);
				Wareinm wareinm = (Wareinm) lv_wareinhadd
						.getItemAtPosition(position);
				it4.putExtra("note", note);
				it4.putExtra("position", position);
				it4.putExtra("prov_pricetype", prov_pricetype);
				it4.putExtra("prov_discount", prov_discount);
				it4.putExtra("flag", flag);
				String wareinmid = wareinm.getId();
				it4.putExtra("wareinm", wareinm);
				it4.putExtra("wareinmid", wareinmid);
				it4.putExtra("statetag", statetag);
				it4.putExtra("provid", provid);
				it4.putExtra("quick_flag", quick_flag);
				it4.putExtra("wareid", wareinm.getWareid());
				startActivityForResult(it4, 0);
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				// The open offset is the screen width minus item_btn_width, so a swiped row leaves
				// just the button area showing. For example, a 1080 px screen and a 200 px button
				// give 880.
				lv_wareinhadd.setOffsetLeft(BaseTools
						.getWindowsWidth(WareinhAddActivity.this)
						- getResources().getDimension(
								R.dimen.item_btn_width));
			}

		});
	}

	/**
	 * 开始监听软键盘的显示和隐藏
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == et_remark.getId()) {
			// The keyboard monitor is installed once, on the first focus of either field, and
			// later focus changes reuse it. Its callback is hasShow.
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(
						root_layout, this);
			}
		} else if (v.getId() == et_zibianhao.getId()) {
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(
						root_layout, this);
			}
		}
	}

	@Override
	public void hasShow(boolean isShow) {
		// Hiding the keyboard counts as finishing an edit and saves the hand number and remark.
		// rightNowSave sends nothing if neither has changed.
		if (isShow) {
			Log.v("hasShow", "软键盘弹出");
		} else {
			Log.v("hasShow", "软键盘隐藏");
			rightNowSave(3);
		}
	}

	@Override
	public void onClick(View v) {
		// One switch serves the buttons on the screen and the popup rows wired in initPopupWindow.
		switch (v.getId()) {
		case R.id.im_wareinh_add_back:
			onBackPressed();
			break;
		case R.id.img_wareinh_add_options:
			// The popup is built on first use. Each tap then shows it anchored under the options
			// button.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		case R.id.btn_wareinhadd_shoukuan_detail:
			// The payment detail screen gets the note number and the total money exactly as
			// displayed.
			String totalcurr2 = tv_showTotalMoney.getText().toString();
			String noteno4 = tv_noteNumber.getText().toString();
			Intent it0 = new Intent(this, WareinhPayDetailActivity.class);
			it0.putExtra("noteno", noteno4);
			it0.putExtra("totalcurr", totalcurr2);
			startActivity(it0);
			break;
		case R.id.re_wareinh_add_house:
			Intent it2 = new Intent(this, HouseHelpActivity.class);
			it2.putExtra("qxfs", 2);// 表示权限的方式
			startActivityForResult(it2, 0);
			break;
		case R.id.re_wareinh_add_provide:
			Intent it3 = new Intent(this, ProvideHelpActivity.class);
			it3.putExtra("isVisible", true);
			startActivityForResult(it3, 0);
			break;
		case R.id.re_wareinh_add_charge:
			// Charges need a note number. The charge screen answers with result code 14 carrying
			// the amount for tv_charge.
			String noteno5 = tv_noteNumber.getText().toString().trim();
			if (TextUtils.isEmpty(noteno5)) {
				Toast.makeText(this, "单据号为空不能选销售费用！", Toast.LENGTH_SHORT).show();
			} else {
				Intent it15 = new Intent(this, NoteCharge2Activity.class);
				it15.putExtra("noteno", noteno5);
				it15.putExtra("progid", 1102);
				it15.putExtra("flag", "1");
				it15.putExtra("statetag", statetag);
				startActivityForResult(it15, 0);
			}
			break;
		case R.id.img_wareinh_add_add:
			String provname = tv_provider.getText().toString();
			// The store and provider checks treat a null, empty or "0" id alike as not chosen.
			if (TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
				Toast.makeText(this, "请选择店铺", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(provname)
					|| TextUtils.isEmpty(provid) || "0".equals(provid)) {
				Toast.makeText(this, "请选择供应商", Toast.LENGTH_SHORT).show();
			} else {
				// The hand number is upper-cased and stripped of spaces before it is passed; for
				// example " ab 12 " becomes "AB12". Here the remark gets the same treatment.
				String handno3 = et_zibianhao.getText().toString().toUpperCase().trim()
						.replace(" ", "");
				String remark3 = et_remark.getText().toString().toUpperCase().trim()
						.replace(" ", "");
				Intent it1 = new Intent(this, WaremQuickAdd2Activity.class);
				it1.putExtra("note", note);
				it1.putExtra("prov_pricetype", prov_pricetype);
				it1.putExtra("prov_discount", prov_discount);
				it1.putExtra("provid", provid);
				it1.putExtra("houseid", houseid);
				it1.putExtra("flag", flag);
				it1.putExtra("handno", handno3);
				it1.putExtra("remark", remark3);
				// The running quantity and money totals go along with the note, price type and
				// discount.
				it1.putExtra("finalsum", finalSum);
				it1.putExtra("finalmoney", finalMoney);
				it1.putExtra("provid", provid);
				it1.putExtra("quick_flag", quick_flag);
				startActivityForResult(it1, 0);
			}
			break;
		case R.id.img_wareinh_add_barcode:
			String provnames = tv_provider.getText().toString();
			// Scanning reads the note number from the text view rather than from note, so it needs
			// MyNoteNumberTask to have filled the view.
			String noteno = tv_noteNumber.getText().toString();
			if (TextUtils.isEmpty(noteno)) {
				Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
					Toast.makeText(this, "请选择店铺", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(provnames)
						|| TextUtils.isEmpty(provid) || "0".equals(provid)) {
					Toast.makeText(this, "请选择供应商", Toast.LENGTH_SHORT).show();
				} else {
					Intent it4 = new Intent(this, WareinScanbarcodeActivity.class);
					it4.putExtra("note", noteno);
					it4.putExtra("houseid", houseid);
					it4.putExtra("prov_pricetype", prov_pricetype);
					it4.putExtra("prov_discount", prov_discount);
					it4.putExtra("scanBarcode_flag", scanBarcode_flag);
					startActivityForResult(it4, 0);
				}
			}
			break;
		case R.id.img_wareinh_add_quickadd:
			if (TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
				Toast.makeText(this, "请选择店铺", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(tv_provider.getText().toString())
					|| TextUtils.isEmpty(provid) || "0".equals(provid)) {
				Toast.makeText(this, "请选择供应商", Toast.LENGTH_SHORT).show();
			} else {
				String handno1 = et_zibianhao.getText().toString().toUpperCase().trim()
						.replace(" ", "");
				String remark1 = et_remark.getText().toString().toUpperCase().trim()
						.replace(" ", "");
				Intent intt = new Intent(this, WaremQuickAddActivity.class);
				intt.putExtra("prov_pricetype", prov_pricetype);
				intt.putExtra("prov_discount", prov_discount);
				intt.putExtra("quick_flag", quick_flag);
				intt.putExtra("note", note);
				intt.putExtra("houseid", houseid);
				intt.putExtra("provid", provid);
				intt.putExtra("handno", handno1);
				// Quick add passes "3" as its flag instead of the flag constant, together with
				// quick_flag.
				intt.putExtra("flag", "3");
				intt.putExtra("remark", remark1);
				intt.putExtra("provid", provid);
				startActivityForResult(intt, 0);
			}
			break;
		case R.id.re_wareinh_commit:
			// Submitting needs the note id and number from MyNoteNumberTask, a store, a provider
			// and at least one loaded line. It then asks for confirmation with flag 1.
			if (TextUtils.isEmpty(noteNumber) || TextUtils.isEmpty(noteId)) {
				Toast.makeText(this, "单据号获取有问题,请重新进入", Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
				Toast.makeText(this, "请选择店铺", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(provid) || "0".equals(provid)) {
				Toast.makeText(this, "请选择供应商", Toast.LENGTH_SHORT).show();
			} else if (adapter.getCount() == 0) {
				Toast.makeText(this, "无商品明细,不可结账!", Toast.LENGTH_SHORT).show();
			} else {
				// mPopupWindow is non-null here because this row only exists inside the popup.
				mPopupWindow.dismiss();
				showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
			}
			break;
		case R.id.re_wareinh_jiezhang:
			// Each part of note is read with a null guard, so a missing note reaches the prompt
			// instead of throwing.
			String noteid3 = note == null ? null : note[0];
			String noteno3 = note == null ? null : note[1];
			String notedate3 = note == null ? null : note[2];
			if (noteid3 == null || noteno3 == null || notedate3 == null) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			} else {
				String housename2 = tv_shop.getText().toString();
				String provide = tv_provider.getText().toString();
				String handno = et_zibianhao.getText().toString().toUpperCase().trim()
						.replace(" ", "");
				if (TextUtils.isEmpty(housename2) || TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
					Toast.makeText(this, "请选择店铺", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(provide)
						|| TextUtils.isEmpty(provid) || "0".equals(provid)) {
					Toast.makeText(this, "请选择供应商", Toast.LENGTH_SHORT).show();
				} else if (adapter.getCount() == 0) {
					Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT)
							.show();
				} else {
					mPopupWindow.dismiss();
					String totalamt = tv_showSumAmount.getText().toString();
					String totalcurr;
					// When qxparam is not "1", MybroadcastReceiver leaves finalMoney unchanged on
					// line edits. So the total comes from the adapter's sum of loaded lines
					// instead of the displayed text.
					if (!qxparam.equals("1")) {
						totalcurr = String.valueOf(adapter.getTotalMoney());
					} else {
						totalcurr = tv_showTotalMoney.getText().toString();
					}
					String remark = et_remark.getText().toString().trim()
							.replace(" ", "");
					Intent it5 = new Intent(this, WareinhPayActivity.class);
					it5.putExtra("noteid", noteid3);
					it5.putExtra("noteno", noteno3);
					it5.putExtra("notedate", notedate3);
					it5.putExtra("houseid", houseid);
					it5.putExtra("totalcurr", totalcurr);
					it5.putExtra("totalamt", totalamt);
					it5.putExtra("provid", provid);
					it5.putExtra("houseid", houseid);
					it5.putExtra("provname", provide);
					it5.putExtra("handno", handno);
					it5.putExtra("flag", "1");
					it5.putExtra("remark", remark);
					startActivityForResult(it5, 0);
				}
			}
			break;
		case R.id.re_wareinh_commons_zairu:
			mPopupWindow.dismiss();
			if (TextUtils.isEmpty(provid) || "0".equals(provid)) {
				Toast.makeText(this, "请选择供应商", Toast.LENGTH_SHORT).show();
			} else {
				// Opening the order picker resets its page, totals and row list. madapter is
				// nulled so GetOnNoteTask builds a new adapter for the new list view.
				onpage=1;
				listProvorderh.clear();
				showOnNumber=0;
				madapter=null;
				finalOntotal=0;
				finalOnSum=0;
				 finalOnMoney=0;
				showGetOnNoteDialog();
			}
			break;
		case R.id.re_wareinh_shanchu:
			mPopupWindow.dismiss();
			// Deleting needs note, because delete() reads the id and number from it.
			if (note == null) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				break;
			}
			showDialog(2, "单据删除后不能恢复,是否继续删除？");
			break;

		case R.id.re_wareinh_update_discount:
			mPopupWindow.dismiss();
			showUpdateDialog();
			break;
		case R.id.re_wareinh_note_revoke:
			mPopupWindow.dismiss();
			showDialog(3, "是否确定撤单？");
			break;
		case R.id.re_wareinh_dayin:
			// Printing is refused until statetag is "1". The print screen gets a Wareinh carrying
			// only the total quantity and money, with TAG 1102.
			if (!statetag.equals("1")) {
				Toast.makeText(this, "请先付款，付款之后才能打印！", Toast.LENGTH_SHORT)
						.show();
			} else {
				mPopupWindow.dismiss();

				Wareinh wareinh = new Wareinh();
				//将系统版本与18比较
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
					//18以下
					Intent intent=new Intent();
					intent.setClass(this, MinScanBluetoothActivity.class);
					wareinh.setTotalamt(finalSum + "");
					wareinh.setTotalcurr(finalMoney + "");
					intent.putExtra("WAREINH",wareinh);
					intent.putExtra("TAG",1102);
					startActivity(intent);
				}else{
					//18 及18以上
					Intent intent=new Intent();
					intent.setClass(this, ScanBluetoothActivity.class);
					wareinh.setTotalamt(finalSum + "");
					wareinh.setTotalcurr(finalMoney + "");
					intent.putExtra("WAREINH",wareinh);
					intent.putExtra("TAG",1102);
					startActivity(intent);
				}

			}
			break;

		case R.id.re_wareinh_note_setprinter:
			mPopupWindow.dismiss();
			Intent intent2 = new Intent();
			intent2.setClass(this, SettingPrinterActivity.class);
			// Printer settings are opened for program 1102, the same program id used for charges
			// and background printing.
			intent2.putExtra("PROGID", "1102");
			startActivityForResult(intent2, 0);
			break;
		case R.id.re_wareinh_bgprint:
			if (!statetag.equals("1")) {
				Toast.makeText(this, "请先付款，付款之后才能打印！", Toast.LENGTH_SHORT)
						.show();
			} else {
				mPopupWindow.dismiss();
				new backgroudPrintTask().execute();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 手动输入折扣
	 */
	private void showUpdateDialog() {
		// A new dialog is built on every call. Its button dismisses it only after the entered
		// discount passes every check.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_update_discount);
		final EditText et = (EditText) dialog
				.findViewById(R.id.et_custom_update_discount);
		Button btn = (Button) dialog.findViewById(R.id.btn_custom_update_discount);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newDiscount = et.getText().toString().trim().replace(" ", "");
				if(TextUtils.isEmpty(newDiscount)){
					Toast.makeText(WareinhAddActivity.this, "请输入将要修改的折扣！", Toast.LENGTH_SHORT).show();
				}else{
					// The checks accept "0", "1" and values written as "0." followed by more
					// characters. For example "0.85" passes, while ".5", "2", "10", "1.5", "05"
					// and "0." are rejected and clear the field.
					if(newDiscount.equals(".")||newDiscount.charAt(0)=='.'){
						Toast.makeText(WareinhAddActivity.this, "请输入正确的折扣格式！", Toast.LENGTH_SHORT).show();
						et.setText("");
					}else{
						// The first character is parsed as a digit; anything above 1 is refused
						// before the longer-form checks.
						if(Integer.parseInt(Character.toString(newDiscount.charAt(0)))>1){
							et.setText("");
							Toast.makeText(WareinhAddActivity.this, "请输入小于1的折扣数", Toast.LENGTH_SHORT).show();
						}else{
							if(newDiscount.length()>1){
								if(newDiscount.charAt(0)=='0'){
									if(newDiscount.charAt(1)!='.'){
										et.setText("");
										Toast.makeText(WareinhAddActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
										return;
									}else{
										if(newDiscount.equals("0.")){
											et.setText("");
											Toast.makeText(WareinhAddActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
											return;
										}
									}
								}else{
									et.setText("");
									Toast.makeText(WareinhAddActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
									return;
								}
							}
							// The accepted value goes to changeDiscount, which on success reloads
							// every line from page 1.
							dialog.dismiss();
							//请求数据  判断result等于1 改变折扣数 
							changeDiscount(newDiscount);
						}
					}
				}
			}
		});
		dialog.show();
	}

	private void showGetOnNoteDialog() {
		// An existing dialog is reused, but its content view is set again, so the list and counter
		// views are looked up fresh each time.
		if (onNotedialog == null) {
			onNotedialog = new Dialog(this);
			onNotedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		list2=null;
		onNotedialog.setContentView(R.layout.custom_dialog_listview_new);
		lv_dialog = (ListView) onNotedialog.findViewById(R.id.lv_dialog);
		tv_diaologShowRecord = (TextView) onNotedialog
				.findViewById(R.id.tv_common_dialoglistview_showRecord);
		tv_dialogTotalRecord = (TextView) onNotedialog
				.findViewById(R.id.tv_common_dialoglistview_totalRecord);
		tv_dialogTotalSum = (TextView) onNotedialog
				.findViewById(R.id.tv_dialoglistview_totalSum);
		tv_dialogTotalMoney = (TextView) onNotedialog
				.findViewById(R.id.tv_dialoglistview_totalMoney);
		TextView tv_dialog_title = (TextView) onNotedialog
				.findViewById(R.id.tv_dialog_title);
		CheckBox cb_dialog_kc = (CheckBox) onNotedialog
				.findViewById(R.id.cb_dialog_kc);
		cb_dialog_kc.setVisibility(View.GONE);
		tv_dialog_title.setText("选择定单");
		onNotedialog.show();

		MyScrollListener mListener = new MyScrollListener();
		// The scroll and item listeners are attached before GetOnNoteTask loads the first page of
		// orders.
		lv_dialog.setOnScrollListener(mListener);
		lv_dialog.setOnItemClickListener(this);
		 new GetOnNoteTask().execute();
		

	}

	@Override
	public void onBackPressed() {
		// A note that is not yet paid is broadcast under action.wareinhadd.back with statetag "0"
		// and the displayed header and totals. The money is the displayed total combined with the
		// charge text through ArithUtils.add2.
		if (note != null) {
			if (!isPay) {
				String noteid = note[0];
				String noteno = note[1];
				String notedate = note[2];
				String statetag = "0";
				String handno = et_zibianhao.getText().toString();
				String house = tv_shop.getText().toString();
				String provide = tv_provider.getText().toString();
				String operant = epname;
				String totalamt = tv_showSumAmount.getText().toString();
				String totalcurr = tv_showTotalMoney.getText().toString();
				String noteCharges = tv_charge.getText().toString();
				totalcurr = ArithUtils.add2(totalcurr, noteCharges);
				Intent it = new Intent();
				it.setAction("action.wareinhadd.back");
				Wareinh wareinh = new Wareinh(noteid, noteno, "", notedate,
						provid, houseid, statetag, handno, totalamt, totalcurr,
						provide, house, operant);
				it.putExtra("wareinh", wareinh);
				sendBroadcast(it);
				super.onBackPressed();
			} else {
				finish();
			}
		} else {
			// Without a note, the screen closes and tells the user to come back in to get a note
			// number.
			finish();
			Toast.makeText(this, "网络信号不好，请重新进入当前界面获取单据号", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done and Next both save the header fields. Returning false leaves the keyboard's default
		// handling for the action in place.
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
		// Result codes: RESULT_OK and 5 reload lines from page 1; 4 means a store was chosen;
		// 32 a provider; 13 a load with filter; 14 a charge amount; 6 is passed back and the
		// screen closes.
		switch (resultCode) {
		case RESULT_OK:
			// The page resets to 1 and both row lists are emptied first. Otherwise the
			// duplicate-id pass in MyTask would keep the old copy of each row over the refreshed
			// one.
			page = 1;
			listWareinm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			new MyTask().execute();
			break;
		case 4:
			// A chosen store is saved with flag 1 only when its id is present; otherwise the user
			// is asked to choose again.
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			housename = store.getHousename();
			tv_shop.setText(housename);
			houseid = store.getHouseid();
			if (TextUtils.isEmpty(houseid)) {
				Toast.makeText(this, "获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT)
						.show();
			} else {
				rightNowSave(1);
			}
			break;
		case 32:
			Provide prov = (Provide) data.getSerializableExtra("provide");
			// Price type and discount are stored before rightNowSave(2). Its success calls
			// changeDiscount with prov_discount, which reprices every line for the new provider.
			prov_pricetype = prov.getPricetype();
			prov_discount = prov.getDiscount();
			provid = prov.getProvid();
			provname = prov.getProvname();
			tv_provider.setText(provname);
			if (TextUtils.isEmpty(provid)) {
				Toast.makeText(this, "获取供应商失败,请重新选择供应商",
						Toast.LENGTH_SHORT).show();
			} else {
				rightNowSave(2);
			}
			break;
		case 5:
			listWareinm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			new MyTask().execute();
			break;
		case 13:
			Bundle bundle = data.getBundleExtra("condition");
			// The filter values are kept in the load_ fields. The load is then started with an
			// empty order number, so the order-number label is left as it was.
			load_wareid = bundle.getString("wareid");
			load_typeid = bundle.getString("typeid");
			load_brandid = bundle.getString("brandid");
			load_season = bundle.getString("season");
			load_product = bundle.getString("product");
			onLoadingNote("");
			break;
		case 14:
			String money = data.getStringExtra("chargeMoney");
			tv_charge.setText(money);
			break;
		case 6:
			// Result code 6 is passed on to this screen's caller, and the screen closes.
			setResult(6);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One item listener serves both the line list and the order dialog list; they are told
		// apart by view id.
		if (parent.getId() == lv_wareinhadd.getId()) {
			Intent it4 = new Intent(this, WareoutmModi2Activity.class);
			Wareinm wareinm = (Wareinm) lv_wareinhadd
					.getItemAtPosition(position);
			// A position with no item, such as the footer, returns a null item and is ignored.
			if (wareinm == null) {
				return;
			}
			it4.putExtra("note", note);
			it4.putExtra("position", position);
			it4.putExtra("prov_pricetype", prov_pricetype);
			it4.putExtra("prov_discount", prov_discount);
			it4.putExtra("flag", flag);
			String wareinmid = wareinm.getId();
			it4.putExtra("wareinm", wareinm);
			it4.putExtra("wareinmid", wareinmid);
			it4.putExtra("statetag", statetag);
			it4.putExtra("provid", provid);
			it4.putExtra("quick_flag", quick_flag);
			it4.putExtra("wareid", wareinm.getWareid());
			startActivityForResult(it4, 0);

		} else if (parent.getId() == lv_dialog.getId()) {
			if (onNotedialog.isShowing() && onNotedialog != null) {
				// The order dialog is closed and dropped, so showGetOnNoteDialog builds a new one
				// next time.
				onNotedialog.dismiss();
				onNotedialog = null;
			}
			Provorderh provorderh = (Provorderh) lv_dialog
					.getItemAtPosition(position);
			String provor_noteno = provorderh.getNoteno();
			if (TextUtils.isEmpty(provor_noteno)) {
				Toast.makeText(this, "采购订单获取失败,请重新获取！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The chosen order's number is copied into the current note by onLoadingNote.
				onLoadingNote(provor_noteno);
			}

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		// One past the last visible position. It equals totalItemCount when the footer is on
		// screen; for example first 15 with 6 visible and a total of 21 gives 21.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A page load starts only when the end is visible and scrolling has stopped, and only if
		// no load is already pending.
		if (lastVisibleItem == totalItemCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout)
						.setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	private void onLoad() {
		// With every row loaded, for example 40 of 40, no request is sent. The footer is hidden
		// and isLoading is cleared here, since MyTask will not clear it.
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	private void getPopuoWindowInstance() {
		// The popup is built once. Later calls only close it if it is showing, so the row
		// visibility worked out at creation is not recalculated.
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}

	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window_wareinh, null);
		mPopupWindow = new PopupWindow(popupWindow,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside touch, focus and a transparent background together let a tap outside the popup
		// dismiss it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_jiezhang = (RelativeLayout) popupWindow
				.findViewById(R.id.re_wareinh_jiezhang);
		re_commit = (RelativeLayout) popupWindow
				.findViewById(R.id.re_wareinh_commit);
		re_shanchu = (RelativeLayout) popupWindow
				.findViewById(R.id.re_wareinh_shanchu);
		re_dayin = (RelativeLayout) popupWindow
				.findViewById(R.id.re_wareinh_dayin);
		re_zairu = (RelativeLayout) popupWindow
				.findViewById(R.id.re_wareinh_commons_zairu);
		re_zairu.setVisibility(View.VISIBLE);
		re_update_discount = (RelativeLayout) popupWindow
				.findViewById(R.id.re_wareinh_update_discount);
		re_revoke = (RelativeLayout) popupWindow
				.findViewById(R.id.re_wareinh_note_revoke);
		re_setprinter = (RelativeLayout) popupWindow.findViewById(R.id.re_wareinh_note_setprinter);
		re_bgprint = (RelativeLayout) popupWindow.findViewById(R.id.re_wareinh_bgprint);
		re_revoke.setOnClickListener(this);
		re_update_discount.setOnClickListener(this);
		re_jiezhang.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_zairu.setOnClickListener(this);
		re_setprinter.setOnClickListener(this);
		re_bgprint.setOnClickListener(this);
		re_commit.setOnClickListener(this);
		// With qxparam other than "1", a submitted note shows revoke and the print rows and hides
		// delete, settle and discount. An open note shows submit and load and hides settle and
		// discount. With qxparam "1", an open note only adds load.
		if (!qxparam.equals("1")) {
			if (statetag.equals("1")) {
				// Revoke needs the ADMIN account or level "0", and a note flagged as today's.
				if (epno.equals("ADMIN") || levelid.equals("0")) {
					if (isToday.equals("1")) {
						re_revoke.setVisibility(View.VISIBLE);
					}
				}
				re_setprinter.setVisibility(View.VISIBLE);
				re_dayin.setVisibility(View.VISIBLE);
				re_bgprint.setVisibility(View.VISIBLE);
				re_shanchu.setVisibility(View.GONE);
				re_jiezhang.setVisibility(View.GONE);
				re_update_discount.setVisibility(View.GONE);
			} else {
				re_commit.setVisibility(View.VISIBLE);
				re_zairu.setVisibility(View.VISIBLE);
				re_jiezhang.setVisibility(View.GONE);
				re_update_discount.setVisibility(View.GONE);
			}
		} else {
			if (statetag.equals("1")) {
				if (levelid.equals("0")) {
					if (isToday.equals("1")) {
						re_revoke.setVisibility(View.VISIBLE);
					}
				}
				re_setprinter.setVisibility(View.VISIBLE);
				re_dayin.setVisibility(View.VISIBLE);
				re_bgprint.setVisibility(View.VISIBLE);
				re_shanchu.setVisibility(View.GONE);
				re_jiezhang.setVisibility(View.GONE);
				re_update_discount.setVisibility(View.GONE);
			} else {
				re_zairu.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Filter values received with result code 13 from the load-condition screen.
	 */
	private String load_wareid;
	private String load_typeid;
	private String load_brandid;
	private String load_season;
	private String load_product;
	private TextView tv_charge;
	private TextView tv_showTotalMoney2;
	private ImageView iv_charge;
	/**
	 * List footer with the load indicator; its load_layout visibility follows isLoading.
	 */
	private View footer;
	private LayoutInflater inflater;

	private void onLoadingNote(final String loadingNoteno) {
		// The current note number is read on the calling thread. The worker then asks
		// provordertoin to copy the order's lines into this note.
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
					String response=HttpUtils.doPost("provordertoin", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// A response whose text contains "syserror" anywhere is treated as a server
					// error and its syserror field is shown in a prompt. The requests below use
					// the same test.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										WareinhAddActivity.this,
										"", "", syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(WareinhAddActivity.this,
											"载入成功", Toast.LENGTH_SHORT).show();
									// On success the loading dialog is left open. The MyTask
									// started below closes it in onPostExecute after the lines
									// reload from page 1.
									page = 1;
									listWareinm.clear();
									list.clear();
									adapter.notifyDataSetChanged();
									isOnLoadingNote = true;
									// The order number appears in brackets only when one was
									// given; for example "PO1" shows as "[PO1]".
									if (!(TextUtils.isEmpty(loadingNoteno))) {
										tv_noteno0.setVisibility(View.VISIBLE);
										tv_noteno0
												.setText("[" + loadingNoteno + "]");
									}
									new MyTask().execute();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhAddActivity.this,
											msg, Toast.LENGTH_SHORT).show();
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
									"您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 提交
	 */
	private void commit() {
		// All field values are read on the UI thread before the worker starts, since the worker
		// must not touch views.
		final String noteid = note[0];
		final String noteno = note[1];
		final String notedate = note[2];
		final String handno = et_zibianhao.getText().toString().toUpperCase()
				.trim().replace(" ", "");
		final String remark = et_remark.getText().toString().trim()
				.replace(" ", "");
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
					jsonObject.put("provid", provid);
					jsonObject.put("houseid", houseid);
					jsonObject.put("ntid", "0");
					jsonObject.put("operant", epname);
					// The note is sent with statetag 1 and the totals as displayed, which moves it
					// to the submitted state.
					jsonObject.put("statetag", 1);
					jsonObject.put("handno", handno);
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);
					jsonObject.put("remark", remark);
					String response=HttpUtils.doPost("updatewareinhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										WareinhAddActivity.this,
										"", "", syserror);
							}

						});
					} else {
						int result = json.getInt("result");
						final String msg = json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhAddActivity.this,
											"提交成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									// On success the full header, including provider price type
									// and discount, is broadcast under action.wareinhadd.commit,
									// and the screen closes.
									Wareinh wareinh = new Wareinh(noteid,
											noteno, "", notedate, provid,
											houseid, "1", handno, totalamt,
											totalcurr, provname, housename,
											epname, prov_pricetype,
											prov_discount);
									it.putExtra("wareinh", wareinh);
									it.setAction("action.wareinhadd.commit");
									sendBroadcast(it);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhAddActivity.this,
											msg, Toast.LENGTH_SHORT).show();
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
									"您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 弹出确认框，确定后按 flag 执行：1 提交，2 删除，其他撤单
	 * 
	 * @param flag
	 * @param msg
	 */
	public void showDialog(final int flag, final String msg) {
		// The dialog cannot be dismissed by tapping outside; only the confirm button runs an
		// action, and cancel does nothing.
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
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * 撤单
	 */
	protected void revoke() {
		// Revoke uses the noteNumber field set by MyNoteNumberTask. The finally block closes the
		// loading dialog on every path.
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteNumber);
					jsonObject.put("ntid", 0);
					String response=HttpUtils.doPost("wareinhcancel", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(
										WareinhAddActivity.this,
										"", "", syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						final String msg = json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// On success the displayed totals and operator are broadcast
									// under action.wareinhmodi.revoke with position 0, and the
									// screen closes.
									String totalamt = tv_showSumAmount
											.getText().toString();
									String totalcurr = tv_showTotalMoney
											.getText().toString();
									Toast.makeText(WareinhAddActivity.this,
											"撤单成功", Toast.LENGTH_SHORT)
											.show();
									Intent it = new Intent();
									it.putExtra("operant", epname);
									it.putExtra("position", 0);
									it.putExtra("totalamt", totalamt);
									it.putExtra("totalcurr", totalcurr);
									it.setAction("action.wareinhmodi.revoke");
									sendBroadcast(it);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(WareinhAddActivity.this,
											msg, Toast.LENGTH_SHORT).show();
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
									"您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}

			}
		}).start();

	}

	private void delete() {
		// The note id and number are copied before the worker starts. The finally block closes the
		// loading dialog whether the delete succeeded, failed or threw.
		final String noteid = note[0];
		final String noteno = note[1];
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("id", noteid);
					String response=HttpUtils.doPost("delwareinhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										WareinhAddActivity.this, "", "",syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						final String msg = json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(WareinhAddActivity.this, "删除成功",
											Toast.LENGTH_SHORT).show();
									// A successful delete closes the screen without sending any
									// broadcast.
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(WareinhAddActivity.this, msg,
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
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}

			}
		}).start();
	}

	/**
	 * Applies line changes reported by detail screens without a full reload. Counts come from the
	 * adapter; quantity, and money only when amounts are visible, move by the change in the
	 * adapter's sums.
	 */
	class MybroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.wareinmadd")) {
				wareinm = (Wareinm) intent.getSerializableExtra("wareinm");
				// Sums are taken before the change so that finalSum moves by the difference. If
				// the loaded lines sum to 10 before and 13 after, finalSum grows by 3 even though
				// it also counts lines not loaded yet.
				int oldSum = adapter.getTotalAmount();
				double oldMoney = qxparam.equals("1") ? adapter.getTotalMoney() : 0;
				showNumber = adapter.addItem(wareinm);
				// A new line adds one to the note's line count shown at the bottom.
				finaltotal = finaltotal + 1;
				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				if (qxparam.equals("1")) {
					finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				}
				showNumber();
			} else if (action.equals("action.wareinmmodi")) {
				wareinm = (Wareinm) intent.getSerializableExtra("wareinm");
				int position = intent.getIntExtra("position", 0);
				boolean isChecked = intent.getBooleanExtra("isChecked", false);
				// A checked change asks for a full reload from page 1 instead of patching the
				// single row.
				if (isChecked) {
					page = 1;
					listWareinm.clear();
					list.clear();
					adapter.clear();
					new MyTask().execute();
				} else {
					int oldSum = adapter.getTotalAmount();
					double oldMoney = qxparam.equals("1") ? adapter.getTotalMoney() : 0;
					showNumber = adapter.upData(position, wareinm);
					finalSum = finalSum + adapter.getTotalAmount() - oldSum;
					if (qxparam.equals("1")) {
						finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
					}
					showNumber();
				}
			} else if (action.equals("action.wareinmdelete")) {
				// The page moves back by one, but never below 1, so the next scroll load asks for
				// the previous page again. Rows already held are dropped by the duplicate-id pass
				// in MyTask.
				if (page - 1 == 0) {
					page = 1;
				} else {
					page = page - 1;
				}
				int position = intent.getIntExtra("position", 0);
				int oldSum = adapter.getTotalAmount();
				double oldMoney = qxparam.equals("1") ? adapter.getTotalMoney() : 0;
				showNumber = adapter.deleteData(position);
				// A removed line takes one from the note's line count; quantity and money follow
				// the adapter's difference as in the other cases.
				finaltotal = finaltotal - 1;
				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				if (qxparam.equals("1")) {
					finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				}
				showNumber();
			}

		}
	}

	/**
	 * Loads one page of the note's lines per run. It shares page, isLoading, finaltotal, finalSum,
	 * finalMoney and the loading dialog with the activity.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Wareinm>> {
		private String noteNumber;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Wareinm> result) {
			super.onPostExecute(result);
			// The shared loading dialog is cancelled and dropped here, which also ends the dialogs
			// left open by onLoadingNote and changeDiscount.
			if (dialog != null && dialog.isShowing() == true) {
				dialog.cancel();
				dialog = null;
			}
			// A null result covers a server error, a network failure and a note with no lines. The
			// shown list stays as it was unless an order load has just happened.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (isOnLoadingNote) {
					isOnLoadingNote = false;
					adapter.onDataChange(result);
					showNumber();
				}
			} else {
				// The new page is appended to the rows already held before duplicates are removed.
				listWareinm.addAll(result);
				result = listWareinm;
				// Copies with an id already seen earlier are removed, keeping the first. For ids
				// [a,b,a,c], i=0 removes index 2, leaving [a,b,c]; walking j downward means a
				// removal never shifts an index still to be checked.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				// result is now listWareinm itself, so from here on list and listWareinm name the same
				// object and clearing either empties both.
				list = result;
				// showNumber is the count after duplicates are removed, which onLoad compares with
				// finaltotal.
				showNumber = result.size();
				if (adapter == null) {
					adapter = new WareinmAdapter(WareinhAddActivity.this,
							result, lv_wareinhadd, quick_flag);
					lv_wareinhadd.setAdapter(adapter);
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
			noteNumber = tv_noteNumber.getText().toString();
			// Lines are requested summed by colour, so sizeid and sizename are left empty when
			// each Wareinm is built.
			String fieldlist = "a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,"
					+ "c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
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
				// sortid is sent only when isSort is true; otherwise the server gets just the id
				// sort and direction.
				if(isSort){
					jsonObject.put("sortid", 1);
				}
				String response=HttpUtils.doPost("wareinmcolorsumlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									WareinhAddActivity.this, "", "", syserror);
						}
					});
					return null;
				} else {
					// The line count is replaced on every response. Page, quantity and money
					// change only when the note has at least one line.
					finaltotal = json.getInt("total");
					JSONArray jsonArray = json.getJSONArray("rows");
					// With a total of 0 the task returns null, and the earlier quantity and money
					// stay as they were.
					if (finaltotal >= 1) {
						page++;
						finalSum = json.getInt("totalamt");
						finalMoney = ArithUtils.format(json
								.getDouble("totalcurr"));
						ArrayList<Wareinm> rows = new ArrayList<Wareinm>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
							String id = obj.getString("ID");
							String noteno = noteNumber;// 单据号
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
							// Price0 and the display price are set after construction. The
							// constructor's price slot receives price0, and price then sets the
							// separate price field.
							wareinm.setPrice0(price0);
							wareinm.setPrice(price);
							wareinm.setImagename(imagename0);
							rows.add(wareinm);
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
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
				return null;
			}
		}
	}

	class MyNoteNumberTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// The loading dialog is closed whatever the result.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (result == null) {
				note = result;
				// When the request failed without a syserror, the screen closes because nothing
				// can be edited without a note. With a syserror it stays open behind the prompt.
				if (TextUtils.isEmpty(syserror)) {
					finish();
				}
			} else {
				note = result;
				noteId = note[0];
				noteNumber = note[1];
				noteDate = note[2];
				tv_noteNumber.setText(noteNumber);
				tv_noteDate.setText(noteDate);
				// Only a note converted from a seller's note has lines to load right away; a new
				// blank note starts empty.
				if (fromLoading) {
					new MyTask().execute();
				}
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				String action;
				// A seller's note is converted through loadsellerwareout; otherwise addwareinh
				// creates a blank note. houseid is sent only when known.
				if (fromLoading) {
					action = "loadsellerwareout";
					jsonObject.put("sellaccid", sellaccid);
					jsonObject.put("noteno", sellNoteno);
					if (!TextUtils.isEmpty(houseid)) {
						jsonObject.put("houseid", houseid);
					}
				} else {
					action = "addwareinh";
					if (!TextUtils.isEmpty(houseid)) {
						jsonObject.put("houseid", houseid);
					}
				}
				String response=HttpUtils.doPost(action, jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.toString().contains("syserror")) {
					syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									WareinhAddActivity.this, "", "", syserror);
						}
					});
					return null;
				} else {
					int result = json.getInt("result");
					if (result == 1) {
						// A successful conversion also broadcasts action.wareinadd.unreadmsg.
						if (fromLoading) {
							Intent it = new Intent();
							it.setAction("action.wareinadd.unreadmsg");
							sendBroadcast(it);
						}
						String noteID = json.getString("ID");
						String noteNumber = json.getString("NOTENO");
						String noteDate = json.getString("NOTEDATE");
						// The array order of id, number and date is the one every note[0], note[1]
						// and note[2] read relies on.
						return new String[] { noteID, noteNumber, noteDate };
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WareinhAddActivity.this,
										"获取单据号失败，重新再进入此页获取单据号",
										Toast.LENGTH_SHORT).show();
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
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
				return null;
			}
		}

	}

	public void showNumber() {
		// Writes the loaded count, total count, quantity and money to the footer bar. Money is
		// formatted with ArithUtils.convert.
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_showSumAmount.setText(finalSum + "");
		tv_showTotalMoney.setText(ArithUtils.convert(finalMoney));
	}

	@Override
	public void showNumberChanged() {
		super.showNumberChanged();
		if (page == 0) {
			page = 0;
		} else {
			page--;
		}
		// One line fewer is loaded and counted. Quantity and money are recalculated from the
		// adapter's loaded rows instead of the server totals.
		showNumber--;
		finaltotal--;
		finalSum = adapter.getTotalAmount();
		finalMoney = adapter.getTotalMoney();
		showNumber();
	}

	private void showProgressBar() {
		// Can be called from worker threads because it posts to the UI thread. The dialog is
		// created on first use and shown again if it was hidden.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(WareinhAddActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/**
	 * flag 1 saves the store, 2 the provider, and 3 the hand number and remark. For 3 the request
	 * is skipped when both fields are empty with nothing saved before, or neither has changed since
	 * the last successful save.
	 */
	private void rightNowSave(final int flag) {
		// No save is attempted before a note exists, because the request needs its id and number.
		if (note == null) {
			return;
		}
		final String noteid = note[0];
		final String noteno = note[1];
		if (flag == 3) {
			// Unlike the hand number, the remark is not upper-cased here; only spaces are removed.
			handno = et_zibianhao.getText().toString().toUpperCase().trim()
					.replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");
			// Both fields empty with nothing saved before sends nothing. Clearing both saved
			// fields is sent.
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
				// Empty values are turned into "" so equals can compare them. For example, with
				// last values "A1" and "" and current "A1" and "X", only the remark differs, so
				// only the remark is sent.
				if (lastHandno.equals(handno) && lastRemark.equals(remark)) {
					return;
				} else {
					// 只提交有变化的字段
					isSameHandno = lastHandno.equals(handno);
					isSameRemark = lastRemark.equals(remark);
				}
			}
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
					jsonObject.put("ntid", 0);
					// change_tag is 1 only for a provider change, so only that case reprices the
					// lines after a successful save.
					if (flag == 1) {
						change_tag = 0;
						jsonObject.put("houseid", houseid);
					} else if (flag == 2) {
						change_tag = 1;
						jsonObject.put("provid", provid);
					} else if (flag == 3) {
						change_tag = 0;
						if (!isSameHandno) {
							jsonObject.put("handno", handno);
						}
						if (!isSameRemark) {
							jsonObject.put("remark", remark);
						}
					}
					String response=HttpUtils.doPost("updatewareinhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										WareinhAddActivity.this, "", "", syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
								}
							});
							// The saved values are recorded only after the server accepts them, so
							// a failed save is retried on the next edit.
							if (flag == 3) {
								lastHandno = handno;
								lastRemark = remark;
							}
							if (change_tag == 1) {
								// Called from the worker thread; changeDiscount starts its own
								// thread and posts UI work back itself.
								changeDiscount(prov_discount);
							}
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhAddActivity.this,
											msg, Toast.LENGTH_SHORT).show();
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
									"您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

	}

	protected void changeDiscount(final String discount) {
		// The note number is read before the worker starts. On success the lines reload from page
		// 1, and MyTask's onPostExecute closes the loading dialog.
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
					String response=HttpUtils.doPost("changewareinmdisc", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										WareinhAddActivity.this, "", "", syserror);
							}
						});
					} else {
						if (json.getInt("result") == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									page = 1;
									adapter.clear();
									list.clear();
									listWareinm.clear();
									new MyTask().execute();
								}
							});
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhAddActivity.this,
											msg, Toast.LENGTH_SHORT).show();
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
							Toast.makeText(WareinhAddActivity.this,
									"您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Loads one page of the provider's open purchase orders into the dialog, in the same way
	 * MyTask pages the note's lines.
	 */
	class GetOnNoteTask extends AsyncTask<String, Void, List<Provorderh>> {
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isOnLoading=true;
		}

		@Override
		protected void onPostExecute(List<Provorderh> result) {
			super.onPostExecute(result);
			// Unlike MyTask, this cancels the shared dialog without dropping it, so
			// showProgressBar shows the same instance again later.
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
			}
			if (result == null) {
				isOnLoading=false;
				// When the first request brings nothing, an adapter is still set and the counters
				// are zeroed, so the dialog shows an empty list instead of stale figures.
				if (listProvorderh.isEmpty()) {
					madapter=new ProvorderhAdapter(WareinhAddActivity.this, list2);
					lv_dialog.setAdapter(madapter);
					showOnNumber=0;
					finalOnMoney=0;
					finalOnSum=0;
					showOnNumber();
				}
			} else {
				listProvorderh.addAll(result);
				result = listProvorderh;
				list2 = result;
				showOnNumber = result.size();
				if (madapter == null) {
					madapter=new ProvorderhAdapter(WareinhAddActivity.this, result);
					lv_dialog.setAdapter(madapter);
				} else {
					madapter.onDataChange(result);
				}
				showOnNumber();
				isOnLoading=false;
			}
		}

		@Override
		protected List<Provorderh> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", onpage);
				jsonObject.put("sort", "notedate,id");
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("order", "asc");
				jsonObject.put("provid", provid);
				jsonObject.put("fieldlist", "a.id,a.accid,a.noteno,b.provname,"
						+ "a.statetag,a.operant,a.notedate,a.totalamt,a.totalcurr,a.totalfactamt");
				String response=HttpUtils.doPost("provorderhnotover", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									WareinhAddActivity.this, "", "", syserror);
						}
					});
					return null;
				} else {
					// Order totals are replaced only when at least one open order exists, and
					// onpage then moves to the next page.
					finalOntotal = json.getInt("total");
					if (finalOntotal >= 1) {
						onpage++;
						String totalamt=json.getString("totalamt");
						String totalfactamt=json.getString("totalfactamt");
						String totalcurr=json.getString("totalcurr");
						finalOnSum=Integer.parseInt(totalamt);
						finalFactSum=Integer.parseInt(totalfactamt);
						// The money is rounded to two decimals with a '.' separator so that
						// parseDouble can read it back; for example 1234.567 becomes "1234.57",
						// then 1234.57.
						DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
						double decimal=Double.parseDouble(totalcurr);
						finalOnMoney=Double.parseDouble(df.format(decimal));
						List<Provorderh> rows = new ArrayList<Provorderh>();
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							// Spaces are stripped from order numbers, because the number is later
							// sent as orderno to provordertoin.
							String noteno = obj.getString("NOTENO").trim()
									.replace(" ", "");
							String notedate = obj.getString("NOTEDATE");
							String provname = obj.getString("PROVNAME");
							String operant = obj.getString("OPERANT");
							String statetag = obj.getString("STATETAG");
							String totalamt1 = obj.getString("TOTALAMT");
							String totalcurr1 = obj.getString("TOTALCURR");
							String totalfactamt1 = obj.getString("TOTALFACTAMT");
							Provorderh provorderh = new Provorderh();
							provorderh.setNotedate(notedate);
							provorderh.setNoteno(noteno);
							provorderh.setProvname(provname);
							provorderh.setOperant(operant);
							provorderh.setTotalcurr(totalcurr1);
							provorderh.setTotalamt(totalamt1);
							provorderh.setStatetag(statetag);
							provorderh.setTotalfactamt(totalfactamt1);
							rows.add(provorderh);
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
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
				return null;
			}
		}
	}

	public void showOnNumber() {
		tv_diaologShowRecord.setText(showOnNumber + "");
		tv_dialogTotalRecord.setText(finalOntotal + "");
		// The undelivered quantity is worked out from the ordered and delivered totals through
		// ArithUtils.sub and shown next to them in one line.
		String unFinishSum=ArithUtils.sub(finalOnSum+"", finalFactSum+"");
		tv_dialogTotalSum.setText(finalOnSum + " 已发:"+finalFactSum+" 未发:"+unFinishSum);
		String mFinalMoney=ArithUtils.convert(finalOnMoney);
		tv_dialogTotalMoney.setText(mFinalMoney);
	}

	/**
	 * Pages the order dialog's list with its own counters, so scrolling there does not touch the
	 * line list's paging state.
	 */
	class MyScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (onLastVisibleItem == onTotalItemCount
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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
			// When the loaded order count equals the server's total, a centred toast reports that
			// all data is loaded and no request is sent.
			if (showOnNumber == finalOntotal) {
				Toast toast = Toast.makeText(getApplicationContext(), "已加载完全部数据",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				isOnLoading = false;
			} else {
				new GetOnNoteTask().execute();
			}
		}
	}

	/**
	 * Asks the server to queue a print of this note for program 1102, using the note id and number
	 * from MyNoteNumberTask.
	 */
	private class backgroudPrintTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The loading dialog opened in doInBackground is closed whatever the outcome.
			dialog.dismiss();
		}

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
				String response=HttpUtils.doPost("addbackprint", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog
									.showPromptDialog(WareinhAddActivity.this,
											"", "", syserror);
						}
					});
				} else {
					// The server's message is shown whether or not the result is 1; a syserror
					// shows as a prompt instead.
					int total = json.getInt("result");
					final String msg = json.getString("msg");
					if (total == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WareinhAddActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WareinhAddActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WareinhAddActivity.this,
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			return null;
		}
	}
}
