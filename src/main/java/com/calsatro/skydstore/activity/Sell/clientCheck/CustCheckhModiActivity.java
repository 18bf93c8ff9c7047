/*
 * Shows and edits one customer stock-check note: its header (number, date, customer, hand number,
 * remark) and its paged list of lines with book, checked, amountyk and money totals. The screen
 * opens on a Warecheckh passed in the intent, then reloads the header and the first page of lines
 * from the server with two AsyncTasks, and loads more pages when the list is scrolled to its end.
 * The note is read-only when its statetag is "1" or when epname is not the note's operant;
 * otherwise each header field is saved to the server as soon as it changes. Line edits happen in
 * child screens whose outcome comes back either through onActivityResult, which reloads from page
 * 1, or through the registered line broadcasts, which patch the list and the running totals in
 * place. Commit, delete, revoke and recalculate run on plain threads, share one loading dialog,
 * and tell the calling list screen the outcome with broadcasts.
 */
package com.calsatro.skydstore.activity.Sell.clientCheck;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.view.ViewGroup;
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
import android.widget.TimePicker;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.CustCheckLoadActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.activity.SettingPrinterActivity;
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
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustCheckhModiActivity extends BaseActivity implements TextView.OnEditorActionListener,
		KeyboardTools.OnSoftKeyboardShowListener {
	private TextView tv_title;
	private TextView tv_noteNumber;
	private TextView tv_noteDate;
	private TextView tv_shop;
	private EditText et_zibianhao;
	private EditText et_remark;
	private TextView tv_showRecord;
	// 共多少条
	private TextView tv_totalRecord;
	private TextView tv_showBookamt;
	private TextView tv_showCheckamt;
	private TextView tv_showAmountyk;
	// 金额共多少
	private TextView tv_showTotalMoney;
	private SwipeListView lv_Warecheckhmodi;
	private WarecheckmAdapter adapter;
	private RelativeLayout re_shop;
	private ImageButton imgBtn_options;
	private Button imgBtn_addshangping;
	private Button imgBtn_scanbarcode;
	private Button imgBtn_quickaddware;
	private ImageButton imgBtn_back;
	/**
	 * Every line loaded so far, across all pages; MyTask appends each page here and hands the
	 * whole list to the adapter, so any reload must clear it and reset page together.
	 */
	final List<Warecheckm> listWarecheckm = new ArrayList<Warecheckm>();

	private RelativeLayout root_layout;
	private String epname;
	// 下标
	private int position;
	private String noteId;
	private String noteNumber;
	private String noteDate;
	// 状态
	private String statetag;
	private String custname;
	private String custid;
	// 单据id、单据号、单据日期
	private String[] note;
	private Warecheckh warecheckh;
	private View footer;
	private Dialog dialog;
	private LayoutInflater inflater;
	private RelativeLayout re_dayin;
	private RelativeLayout re_hebing;
	private RelativeLayout re_jisuan;
	private RelativeLayout re_shanchu;
	private RelativeLayout re_tijiao;
	private RelativeLayout re_zairu;
	private RelativeLayout re_revoke;
	private RelativeLayout re_setprinter;
	private PopupWindow mPopupWindow;
	private ImageView iv_shop;
	private LinearLayout ll_hide;
	private CheckBox cb_hide;
	private CheckBox cb_sort;
	private CheckBox cb_sort2;
	/**
	 * Whole-note totals as last reported by the server list call, later shifted by the line
	 * broadcasts; showNumber() renders them.
	 */
	private int finaltotal = 0;
	private double finalBookamt = 0;
	private double finalCheckamt = 0;
	private double finalAmountyk = 0;
	private double finalMoney = 0;
	/**
	 * Next page to request; MyTask raises it after each non-empty response and every reload path
	 * sets it back to 1.
	 */
	private int page = 1;
	// 是否为今天 0:不是今天，1：是今天
	private String isToday = "0";
	private String remark;
	private String handno;
	/**
	 * Last hand number and remark known to be saved; seeded by the header reload and updated after
	 * a successful rightNowSave(3), so unchanged values are not sent again.
	 */
	private String lastHandno;
	private String lastRemark;
	// 判断填写的数据与数据库现有数据是否相同,默认为false
	private boolean isSameHandno;
	// 判断填写的数据与数据库现有数据是否相同,默认为false
	private boolean isSameRemark;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	/**
	 * Passed as extras to the child add, edit and scan screens.
	 */
	private String quick_flag = "18";
	private String flag = "2";
	private String scanBarcode_flag = "18";
	private String levelid;
	/**
	 * Digit at index 6 of MainActivity.rolepublic; a value of 1, or levelid "0", lets the options
	 * menu offer revoke. Stays 0 when rolepublic is null.
	 */
	private int qxparam_revoke;
	private String operant;
	/**
	 * Selected row in the calculate dialog, reset to 0 each time it opens and sent to the server
	 * as calc.
	 */
	private int position_chioce;
	/**
	 * Number of lines held in the list; onLoad compares it with finaltotal to decide whether
	 * another page exists.
	 */
	private int showNumber;
	private int totalItemCount;
	private int lastVisibleItem;
	/**
	 * True while a page request is pending, so a second scroll to the end cannot start an
	 * overlapping load.
	 */
	private boolean isLoading;
	/**
	 * When true the list request carries sortid 1; toggled by cb_sort.
	 */
	private boolean isSort = true;
	/**
	 * Sort direction on id for the list request, "desc" unless cb_sort2 is checked.
	 */
	private String order = "desc";
	private MybroadcastReceiver receiver;
	/**
	 * Printer connection values, filled from result code 38.
	 */
	private String ipstr;
	private String prtid;
	private int port;
	private TimePickerDialog.OnTimeSetListener mTimeSetListener;
	/**
	 * Date part (first 10 characters) of the shown note date, kept while the time picker is open
	 * so the chosen time can be appended to it.
	 */
	private String startTime;
	private String startMinute;
	private String prov_pricetype;
	private String prov_discount;
	private Calendar calendar;

	/**
	 * Result code meaning the note was committed in a child screen; it is passed up and this
	 * screen closes.
	 */
	private static final int AAD_COMMIT_FLAG = 7;
	/**
	 * Program id handed to the adapter.
	 */
	private static final int PROGID = 1315;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warecheck_add);
		// Views must exist before listeners are attached and before either task posts results into
		// them.
		initView();
		setListener();
		registerBroadcast();
		// Header and first page load as separate tasks; both onPostExecute methods close the
		// shared loading dialog if it is still showing.
		new GetNoteInfoTask().execute();
		new MyTask().execute();
	}

	private void registerBroadcast() {
		// Covers the three line actions the receiver handles; the receiver is unregistered in
		// onDestroy, so these two calls must stay paired.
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
		unregisterReceiver(receiver);
	}

	private void initView() {
		// Reads the signed-in user's level and role string, and decides here, before the header
		// reload, whether the screen is editable.
		levelid = MainActivity.gLevelid;
		String rolepublic = MainActivity.rolepublic;
		Intent it = getIntent();
		epname = it.getStringExtra("epname");
		position = it.getIntExtra("position", 0);

		// Callers must pass a Warecheckh as "warecheckh"; its statetag, ids, date, customer and
		// operant are read straight away.
		warecheckh = (Warecheckh) it.getSerializableExtra("warecheckh");
		statetag = warecheckh.getStatetag();
		noteNumber = warecheckh.getNoteno();
		noteId = warecheckh.getNoteid();
		noteDate = warecheckh.getNotedate();
		// This array is what child screens and commit/delete receive; the header reload later
		// replaces noteId and noteNumber but not this array.
		note = new String[] { noteId, noteNumber, noteDate };

		custname = warecheckh.getHousename();
		custid = warecheckh.getHouseid();

		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		tv_title = (TextView) findViewById(R.id.tv_common_title_option);

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
		imgBtn_addshangping = (Button) findViewById(R.id.img_warecheckh_add_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_warecheckh_add_barcode);

		imgBtn_quickaddware = (Button) findViewById(R.id.img_warecheckh_modi_quickadd);

		re_shop = (RelativeLayout) findViewById(R.id.re_warecheckh_add_house);
		tv_noteNumber = (TextView) findViewById(R.id.tv_warecheckh_add_danjuhao);
		tv_noteDate = (TextView) findViewById(R.id.tv_warecheckh_add_date);

		tv_shop = (TextView) findViewById(R.id.tv_warecheckh_add_shopName);
		et_zibianhao = (EditText) findViewById(R.id.et_warecheckh_add_zibianhao);
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
		((TextView) findViewById(R.id.textView3)).setText("客    户");
		ll_hide = (LinearLayout) findViewById(R.id.lineare_warecheck_add);
		cb_hide = (CheckBox) findViewById(R.id.cb_warecheck_add_hide);
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);

		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showBookamt = (TextView) findViewById(R.id.tv_warecheckh_add_bookamt);
		tv_showCheckamt = (TextView) findViewById(R.id.tv_warecheckh_add_checkamt);
		tv_showAmountyk = (TextView) findViewById(R.id.tv_warecheckh_add_amountyk);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_warecheckh_add_totalmoney);
		lv_Warecheckhmodi = (SwipeListView) findViewById(R.id.id_stickylayout_innerscrollview);

		iv_shop = (ImageView) findViewById(R.id.iv_warecheckhadd_shop);

		inflater = LayoutInflater.from(this);
		// The footer holds the loading spinner and stays in the list, so item clicks and item
		// counts have to allow for it.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_Warecheckhmodi.addFooterView(footer);

		// Starts with no data; MyTask fills it through onDataChange.
		adapter = new WarecheckmAdapter(this, null, lv_Warecheckhmodi, PROGID);
		lv_Warecheckhmodi.setAdapter(adapter);

		// Committed note: swiping is off and every input is disabled or hidden, leaving only
		// browsing and the options menu.
		if (statetag.equals("1")) {
			lv_Warecheckhmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
			adapter.setStatetag(statetag);
			tv_title.setText("浏览客户盘点单");
			re_shop.setEnabled(false);
			et_zibianhao.setEnabled(false);
			imgBtn_addshangping.setEnabled(false);
			iv_shop.setVisibility(View.GONE);
			et_remark.setEnabled(false);
			imgBtn_addshangping.setVisibility(View.INVISIBLE);
			imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
			imgBtn_quickaddware.setVisibility(View.INVISIBLE);
		} else {
			// Same read-only setup when the note belongs to another operant, and here the options
			// button is hidden too, so no commit, print or revoke is possible.
			if (!epname.equals(warecheckh.getOperant())) {
				// 由于epname跟操作员不一样所以 只有查看的
				lv_Warecheckhmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
				adapter.setStatetag(statetag);
				tv_title.setText("浏览客户盘点单");
				re_shop.setEnabled(false);
				et_zibianhao.setEnabled(false);
				imgBtn_addshangping.setEnabled(false);
				iv_shop.setVisibility(View.GONE);
				et_remark.setEnabled(false);
				imgBtn_addshangping.setVisibility(View.INVISIBLE);
				imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
				imgBtn_quickaddware.setVisibility(View.INVISIBLE);
				// 没有打印机 其它按钮
				imgBtn_options.setVisibility(View.GONE);
			} else {
				tv_title.setText("修改客户盘点单");
				tv_noteDate.setOnClickListener(this);
				// The calendar and the time listener are created only in this branch, which is
				// also the only one that makes the date clickable, so the time picker never runs
				// without them.
				calendar = Calendar.getInstance();
				dateListener();
			}
		}
		if (rolepublic != null) {
			// Needs rolepublic to have at least 7 characters with a digit at index 6; anything
			// else makes parseInt or charAt throw.
			qxparam_revoke = Integer.parseInt(String.valueOf(rolepublic.charAt(6)));
		}
	}

	private void setListener() {
		// The activity itself is the click, item, scroll, editor and focus listener; onClick
		// dispatches on view id.
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		lv_Warecheckhmodi.setOnItemClickListener(this);
		// 滑动事件
		lv_Warecheckhmodi.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);

		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);

		// Switching the sort flag restarts paging: page back to 1, both adapter and shared list
		// cleared, then page 1 fetched again.
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isSort = true;
				} else {
					isSort = false;
				}
				page = 1;

				// Both must be emptied, otherwise MyTask would append page 1 to the old lines.
				if (adapter != null) {
					adapter.clear();
					listWarecheckm.clear();
				}
				new MyTask().execute();
			}

		});

		// Changing direction also restarts from page 1; the adapter is only notified here, the
		// next MyTask result replaces its data.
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
					listWarecheckm.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}

		});

		// swipeListview尽量在点击条目的时候 跳入修改界面 、
		lv_Warecheckhmodi.setSwipeListViewListener(new BaseSwipeListViewListener() {

			@Override
			public void onClickFrontView(int position) {
				// 由于点击前面的部分是滚回原位置所以只能在点击前面跳入修改界面
				super.onClickFrontView(position);

				// Any row left open by a swipe is closed first so it does not stay open behind the
				// editor.
				lv_Warecheckhmodi.closeOpenedItems();
				Intent intent = new Intent(CustCheckhModiActivity.this, WareoutmModi2Activity.class);
				intent.putExtra("note", note);
				intent.putExtra("position", position);
				intent.putExtra("custid", custid);
				// The position is the list position, so it matches listWarecheckm only because no
				// header views are added.
				Warecheckm warecheckm = (Warecheckm) lv_Warecheckhmodi.getItemAtPosition(position);
				String warecheckmid = warecheckm.getId();
				intent.putExtra("statetag", statetag);
				intent.putExtra("flag", flag);
				intent.putExtra("warecheckm", warecheckm);
				intent.putExtra("warecheckmid", warecheckmid);
				intent.putExtra("quick_flag", scanBarcode_flag);
				intent.putExtra("wareid", warecheckm.getWareid());
				intent.putExtra("operant", operant);
				startActivityForResult(intent, 0);
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {

				// The left offset is the window width minus one button width, so an opened row
				// slides just far enough to show a single button.
				super.onStartOpen(position, action, right);
				lv_Warecheckhmodi.setOffsetLeft(BaseTools.getWindowsWidth(CustCheckhModiActivity.this)
						- getResources().getDimension(R.dimen.item_btn_width));
			}

		});
	}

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

	@Override
	/**
	 * 软键盘弹出返回isShow : true true 是弹出，false ：键盘隐藏
	 */
	public void hasShow(boolean isShow) {
		if (isShow) {

			Log.v("hasShow", "软键盘弹出");

		} else {
			rightNowSave(3);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_warecheckh_add_date:
			// Only reachable in edit mode; the time picker uses 24-hour mode and starts from the
			// calendar, which holds the last chosen time.
			String date = tv_noteDate.getText().toString();

			if (!TextUtils.isEmpty(date)) {
				// Assumes the shown date has at least 10 characters; the chosen time is later
				// appended to this prefix.
				startTime = date.substring(0, 10);
				new TimePickerDialog(this, mTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), true).show();
			}
			break;
		// 客 户
		case R.id.re_warecheckh_add_house:
			// The customer picker answers with result code 31, handled in onActivityResult.
			Intent it2 = new Intent(this, CustomerHelpActivity.class);
			startActivityForResult(it2, 0);
			break;
		case R.id.linear_warecheck_add_detail:
			// Toggles the detail area; the checkbox is checked while the area is hidden.
			if (ll_hide.getVisibility() == View.VISIBLE) {
				ll_hide.setVisibility(View.GONE);
				cb_hide.setChecked(true);
			} else {
				ll_hide.setVisibility(View.VISIBLE);
				cb_hide.setChecked(false);
			}
			break;
		case R.id.img_warecheckh_add_add:
			// This path checks only the customer name, not custid.
			custname = tv_shop.getText().toString();
			if (TextUtils.isEmpty(custname)) {
				Toast.makeText(this, "请先选择客户", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, WaremQuickAdd2Activity.class);
				intent.putExtra("quick_flag", quick_flag);
				intent.putExtra("note", note);
				intent.putExtra("custid", custid);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.img_warecheckh_add_barcode:
			// Unlike the other child screens, the scan screen gets only the note number string,
			// not the note array.
			String noteno = tv_noteNumber.getText().toString();
			if (TextUtils.isEmpty(noteno)) {
				Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
			} else {
				custname = tv_shop.getText().toString();
				if (TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid) || "0".equals(custid)) {
					Toast.makeText(this, "请先选择客户", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, WareinScanbarcodeActivity.class);
					intent.putExtra("note", noteno);
					intent.putExtra("custid", custid);
					intent.putExtra("scanBarcode_flag", scanBarcode_flag);
					startActivityForResult(intent, 0);
				}
			}
			break;
		// 快速添加
		case R.id.img_warecheckh_modi_quickadd:
			custname = tv_shop.getText().toString();
			if (TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid) || "0".equals(custid)) {
				Toast.makeText(this, "请先选择客户", Toast.LENGTH_SHORT).show();
			} else {
				// The hand number is upper-cased and stripped of spaces; a value equal to the last
				// saved one is sent as empty and lastHandno is cleared.
				String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
				String remark = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
				if (!TextUtils.isEmpty(handno)) {
					if (handno.equals(lastHandno)) {
						handno = "";
						lastHandno = "";
					}
				}
				if (!TextUtils.isEmpty(remark)) {
					// The remark is compared without upper-casing, but the upper-cased copy is
					// what gets sent when it differs.
					if (et_remark.getText().toString().trim().replace(" ", "").equals(lastRemark)) {
						remark = "";
						lastRemark = "";
					}
				}
				Intent intt = new Intent(this, WaremQuickAddActivity.class);
				intt.putExtra("quick_flag", quick_flag);
				intt.putExtra("note", note);
				intt.putExtra("handno", handno);
				intt.putExtra("remark", remark);
				startActivityForResult(intt, 0);
			}
			break;
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		case R.id.img_common_options_option:
			// The first press only creates the popup; later presses dismiss it if it is open, and
			// it is shown again right after.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		case R.id.re_tijiao2:
			// Commit is refused when any note part is missing, no customer is chosen, or the note
			// has no lines; only then is the popup closed and confirmation asked.
			String noteid = note[0];
			String notenos = note[1];
			String notedate = note[2];

			if (noteid == null || notenos == null || notedate == null) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			} else {
				custname = tv_shop.getText().toString();
				if (TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid) || "0".equals(custid)) {
					Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT).show();
				} else {
					if (custid.equals("0") || TextUtils.isEmpty(custid)) {
						Toast.makeText(this, "custid有null值问题", Toast.LENGTH_SHORT).show();
					} else {
						// Counts the adapter's lines only; the footer belongs to the list, not the
						// adapter.
						if (adapter.getCount() == 0) {
							Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
						} else {
							mPopupWindow.dismiss();
							showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
						}
					}
				}
			}
			break;
		// 计算
		case R.id.re_jisuan:
			// Opens the choice of calculation methods; the chosen index is posted by
			// onSendCalculate.
			mPopupWindow.dismiss();
			showDialogs();
			break;
		case R.id.re_zairu:
			mPopupWindow.dismiss();
			// Loading lines from elsewhere needs a note number and a chosen customer; the load
			// screen reports back through onActivityResult.
			String mNoteno = tv_noteNumber.getText().toString();
			if (mNoteno.equals("") || mNoteno == null) {
				Toast.makeText(CustCheckhModiActivity.this, "单据号为空,请重新进入当前界面！", Toast.LENGTH_SHORT).show();
			} else {
				custname = tv_shop.getText().toString();
				if (TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid) || "0".equals(custid)) {
					Toast.makeText(this, "没有选择客户无法载入", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, CustCheckLoadActivity.class);
					intent.putExtra("noteno", mNoteno);
					intent.putExtra("custid", custid);
					startActivityForResult(intent, 0);
				}
			}
			break;
		case R.id.re_shanchu2:
			// Confirmation flag 2 leads to delete(), flag 3 to revoke().
			mPopupWindow.dismiss();
			showDialog(2, "单据删除后不能恢复,是否继续删除？");
			break;
		case R.id.re_warecheck_note_revoke:
			mPopupWindow.dismiss();
			showDialog(3, "是否确定撤单？");
			break;
		case R.id.re_dayin2:
			mPopupWindow.dismiss();

			Intent intent = new Intent();
			intent.setClass(CustCheckhModiActivity.this, ScanBluetoothActivity.class);
			// The print screen gets the amountyk and money totals inside the Warecheckh and the
			// book and check totals as doubles; TAG is passed as the int 1502.
			warecheckh.setTotalamt(finalAmountyk + "");
			warecheckh.setTotalcurr(finalMoney + "");

			intent.putExtra("WARECHECKH", warecheckh);
			intent.putExtra("BOOKAMT", finalBookamt);
			intent.putExtra("CHECKAMT", finalCheckamt);
			intent.putExtra("TAG", 1502);

			startActivity(intent);

			break;
		case R.id.re_warecheck_note_setprinter:
			mPopupWindow.dismiss();

			Intent intent2 = new Intent();
			// The printer settings screen gets "1502" as a string; it answers with result code 38.
			intent2.setClass(CustCheckhModiActivity.this, SettingPrinterActivity.class);
			intent2.putExtra("PROGID", "1502");
			startActivityForResult(intent2, 0);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// For an editable note, the current header values from the screen are broadcast with the
		// row position so the calling list can refresh that row before this screen closes.
		if (!statetag.equals("1")) {
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String handno = et_zibianhao.getText().toString();
			// Read from warecheckh, which the header reload replaces, not from the statetag field
			// set at start.
			String statetag = warecheckh.getStatetag();
			String custname = tv_shop.getText().toString();
			String totalamt = tv_showAmountyk.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			Intent it = new Intent();
			it.setAction("action.warecheckhmodi.back");
			Warecheckh warecheckh = new Warecheckh(noteid, noteno, noteno, notedate, custid, operant, statetag, handno,
					totalamt, totalcurr, custname);
			it.putExtra("position", position);
			it.putExtra("warecheckh", warecheckh);
			sendBroadcast(it);
		}
		super.onBackPressed();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Both Done and Next save the header; returning false leaves the default handling of the
		// key in place.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// 编号录入
			rightNowSave(3);
		} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
			rightNowSave(3);
		}
		return false;
	}

	@Override
	/*
	 * 添加回来刷新信息
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, since every child screen is started with request code 0.
		// RESULT_OK, 5 and 6 all reload the lines from page 1.
		switch (resultCode) {
		// 刷新数据
		case RESULT_OK:
		case 5:
		case 6:

			page = 1;
			listWarecheckm.clear();
			adapter.notifyDataSetChanged();
			new MyTask().execute();
			break;
		// 提交
		case AAD_COMMIT_FLAG:

			setResult(AAD_COMMIT_FLAG);
			finish();

			break;
		// Code 38 reads the returned intent without a null check, so the printer settings screen
		// must always return data with it.
		case 38:
			ipstr = data.getStringExtra("ipstr");
			port = data.getIntExtra("port", 0);
			prtid = data.getStringExtra("prtid");

			break;
		case 31:
			// A picked customer updates the screen at once; only a non-empty custid is saved, with
			// rightNowSave(2) sending just custid.
			Customer cust = (Customer) data.getSerializableExtra("customer");
			prov_pricetype = cust.getPricetype();
			prov_discount = cust.getDiscount();
			custid = cust.getCustid();
			custname = cust.getCustname();
			tv_shop.setText(custname);
			if(TextUtils.isEmpty(custid)){
				Toast.makeText(this, "获取客户资料失败,请重新选择客户", Toast.LENGTH_SHORT).show();
			}else{
				// 只更新客户id
				rightNowSave(2);
			}
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer is a list item too, and has no line behind it.
		if (view == footer) {
			return;
		}
		// The row's back view is hidden and disabled before opening the editor, so it cannot be
		// pressed on return.
		RelativeLayout btn_del = (RelativeLayout) view.findViewById(R.id.id_back);
		btn_del.setVisibility(View.GONE);
		btn_del.setEnabled(false);
		Intent intent = new Intent(this, WareoutmModi2Activity.class);
		intent.putExtra("note", note);
		intent.putExtra("position", position);
		intent.putExtra("custid", custid);
		Warecheckm warecheckm = (Warecheckm) lv_Warecheckhmodi.getItemAtPosition(position);
		String warecheckmid = warecheckm.getId();
		intent.putExtra("statetag", statetag);
		intent.putExtra("flag", flag);
		intent.putExtra("warecheckm", warecheckm);
		intent.putExtra("warecheckmid", warecheckmid);
		intent.putExtra("quick_flag", scanBarcode_flag);
		intent.putExtra("wareid", warecheckm.getWareid());
		intent.putExtra("operant", operant);
		startActivityForResult(intent, 0);
	}

	@Override
	/**
	 * 给出用户滑动时的状态提供的回调方法
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		// totalItemCount includes the footer. For example 20 lines plus footer give 21 items; with
		// the first visible at 12 and 9 visible, lastVisibleItem is 21 and a load is due.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);

		// A load starts only when the end is reached and scrolling has stopped, and never while
		// another is pending.
		if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (isLoading) {
				return;
			} else {
				this.isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	private void onLoad() {
		// 已显示条数等于总条数时不再加载
		if (showNumber == finaltotal) {
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	private void getPopuoWindowInstance() {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}

	/**
	 * Builds the options popup once; the visibility chosen here is kept for the life of the
	 * activity.
	 */
	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window_warecheck, null);
		mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao2);
		re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu2);
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin2);
		re_jisuan = (RelativeLayout) popupWindow.findViewById(R.id.re_jisuan);
		re_zairu = (RelativeLayout) popupWindow.findViewById(R.id.re_zairu);
		re_hebing = (RelativeLayout) popupWindow.findViewById(R.id.re_hebing);
		re_revoke = (RelativeLayout) popupWindow.findViewById(R.id.re_warecheck_note_revoke);
		re_setprinter = (RelativeLayout) popupWindow.findViewById(R.id.re_warecheck_note_setprinter);
		re_revoke.setOnClickListener(this);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_jisuan.setOnClickListener(this);
		re_zairu.setOnClickListener(this);
		// The merge option is always hidden on this screen.
		re_hebing.setVisibility(View.GONE);
		re_setprinter.setOnClickListener(this);

		if (statetag.equals("1")) {
			// Revoke is offered only for a committed note created today, and only to level "0" or
			// users whose role digit is 1; print and printer setup remain, edit options go.
			if ((levelid.equals("0") || qxparam_revoke == 1) && isToday.equals("1")) {
				re_revoke.setVisibility(View.VISIBLE);
			}
			re_setprinter.setVisibility(View.VISIBLE);
			re_dayin.setVisibility(View.VISIBLE);
			re_shanchu.setVisibility(View.GONE);
			re_tijiao.setVisibility(View.GONE);
			re_jisuan.setVisibility(View.GONE);
			re_zairu.setVisibility(View.GONE);
			re_hebing.setVisibility(View.GONE);
		}

	}

	private void showDialogs() {
		// The choice starts at index 0, matching the preselected row, so pressing OK without
		// picking sends 0.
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

				onSendCalculate(position_chioce);
			}

		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dia = builder.create();
		dia.show();
	}

	protected void onSendCalculate(final int position) {
		// The note number is read on the UI thread before the worker thread starts, since views
		// must not be touched from it.
		final String noteNumber = tv_noteNumber.getText().toString();
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Posts to the UI thread, so calling it from a worker is allowed.
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					// Every request in this class carries the same flyang value.
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteNumber);
					jsonObject.put("calc", position);
					String response = HttpUtils.doPost("custcheckcalc", jsonObject, 0);

					JSONObject json = new JSONObject(response);
					// A syserror reply shows a prompt; otherwise result 1 means success and any
					// other value shows the server's msg.
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CustCheckhModiActivity.this, "", "", syserror);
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
									Toast.makeText(CustCheckhModiActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
									// After a successful calculation the lines and totals are
									// reloaded from page 1.
									page = 1;
									adapter.clear();
									listWarecheckm.clear();
									new MyTask().execute();
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustCheckhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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

	private void commit() {
		// Field values are captured on the UI thread as finals before the worker thread runs.
		final String noteid = note[0];
		final String noteno = note[1];
		final String notedate = note[2];
		final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		final String remark = et_remark.getText().toString().trim().replace(" ", "");
		final String custname = tv_shop.getText().toString();
		// 提交把盈亏赋值上去，合计就不从listview拿了
		final String totalamt = tv_showAmountyk.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("operant", epname);
					// Sending statetag "1" is what commits the note; after that the screen opens
					// read-only.
					jsonObject.put("statetag", "1");
					jsonObject.put("handno", handno);
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);
					jsonObject.put("remark", remark);
					// custid is added only when present.
					if(!TextUtils.isEmpty(custid)) {
						jsonObject.put("custid", custid);
					}

					String response = HttpUtils.doPost("updatecustcheckhbyid", jsonObject, 0);

					JSONObject json = new JSONObject(response);

					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CustCheckhModiActivity.this, "", "", syserror);
							}
						});
					} else {
						final int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustCheckhModiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									// On success the committed header is broadcast with the row
									// position, then this screen closes.
									Intent it = new Intent();
									Warecheckh warecheckh = new Warecheckh(noteid, noteno, noteno, notedate, custid,
											epname, "1", handno, totalamt, totalcurr, custname);
									it.putExtra("warecheckh", warecheckh);
									it.putExtra("position", position);
									it.setAction("action.warecheckhmodi.commit");
									sendBroadcast(it);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustCheckhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
				}
			}
		}).start();

	}

	public void showDialog(final int flag, String msg) {
		// Not cancelable, so only OK or Cancel dismisses it; OK runs commit for flag 1, delete for
		// flag 2 and revoke for any other flag.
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
	 * Uses the noteId and noteNumber fields, which the header reload replaces, while commit and
	 * delete use the note array.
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
					String response = HttpUtils.doPost("custcheckhcancel", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CustCheckhModiActivity.this, "", "", syserror);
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
									// The shown totals are read on the UI thread and sent with the
									// revoke broadcast along with operant and position.
									String totalamt = tv_showAmountyk.getText().toString();
									String totalcurr = tv_showTotalMoney.getText().toString();
									Toast.makeText(CustCheckhModiActivity.this, "撤单成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									it.putExtra("operant", operant);
									it.putExtra("position", position);
									it.putExtra("totalamt", totalamt);
									it.putExtra("totalcurr", totalcurr);
									it.setAction("action.warecheckhmodi.revoke");
									sendBroadcast(it);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustCheckhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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

	private void delete() {
		// Totals are read before the thread starts so the delete broadcast carries what was on
		// screen.
		final String noteid = note[0];
		final String noteno = note[1];
		final String totalamt = tv_showAmountyk.getText().toString();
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

					String response = HttpUtils.doPost("delcustcheckhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CustCheckhModiActivity.this, "", "", syserror);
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
									Toast.makeText(CustCheckhModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
									// A blank Warecheckh carrying only the two totals is sent with
									// the row position.
									Warecheckh warecheckh = new Warecheckh();
									warecheckh.setTotalamt(totalamt);
									warecheckh.setTotalcurr(totalcurr);
									intent.putExtra("warecheckh", warecheckh);
									intent.putExtra("position", position);
									intent.setAction("action.warecheckhmodi.delete");
									sendBroadcast(intent);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustCheckhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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

	class MybroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Added, changed and removed lines come back as broadcasts. The totals are then moved
			// by the change in the adapter's sums, which cover only the lines it holds.
			double bookamt0 = adapter.getTotalBookamt();
			double checkamt0 = adapter.getTotalCheckamt();
			double amountyk0 = adapter.getTotalAmount();
			double money0 = adapter.getTotalMoney();
			// Example: if the adapter's book sum goes from 10 to 13 after the add, finalBookamt
			// rises by 3, while the count of lines grows by one.
			if (action.equals("action.warecheckmadd")) {
				Warecheckm warecheckm = (Warecheckm) intent.getSerializableExtra("warecheckm");
				// addItem, upData and deleteData each return the adapter's new line count, which
				// becomes showNumber.
				showNumber = adapter.addItem(warecheckm);
				finaltotal = finaltotal + 1;
				finalBookamt += adapter.getTotalBookamt() - bookamt0;
				finalCheckamt += adapter.getTotalCheckamt() - checkamt0;
				finalAmountyk += adapter.getTotalAmount() - amountyk0;
				finalMoney += adapter.getTotalMoney() - money0;
				showNumber();
			} else if (action.equals("action.warecheckmmodi")) {
				// A change leaves finaltotal as it is; only the sums move.
				Warecheckm warecheckm = (Warecheckm) intent.getSerializableExtra("warecheckm");
				int position = intent.getIntExtra("position", 0);
				showNumber = adapter.upData(position, warecheckm);
				finalBookamt += adapter.getTotalBookamt() - bookamt0;
				finalCheckamt += adapter.getTotalCheckamt() - checkamt0;
				finalAmountyk += adapter.getTotalAmount() - amountyk0;
				finalMoney += adapter.getTotalMoney() - money0;
				showNumber();
			} else if (action.equals("action.warecheckmdelete")) {
				int position = intent.getIntExtra("position", 0);
				if (page == 0) {
					page = 0;
				} else {
					page--;
				}
				showNumber = adapter.deleteData(position);
				// A removal lowers finaltotal by one and the sums by the adapter's difference.
				finaltotal = finaltotal - 1;
				finalBookamt += adapter.getTotalBookamt() - bookamt0;
				finalCheckamt += adapter.getTotalCheckamt() - checkamt0;
				finalAmountyk += adapter.getTotalAmount() - amountyk0;
				finalMoney += adapter.getTotalMoney() - money0;
				showNumber();
			}
		}
	}

	// 显示合计数据
	public void showNumber() {

		// Book, checked and amountyk totals are formatted with pattern "#0" through
		// ArithUtils.format3, while money uses ArithUtils.convert instead.
		String mFinalBookamt = String.valueOf(finalBookamt);
		String mFinalCheckamt = String.valueOf(finalCheckamt);
		String mFinalAmountyk = String.valueOf(finalAmountyk);
		mFinalBookamt = ArithUtils.format3("#0", mFinalBookamt);
		mFinalCheckamt = ArithUtils.format3("#0", mFinalCheckamt);
		mFinalAmountyk = ArithUtils.format3("#0", mFinalAmountyk);
		tv_showBookamt.setText(mFinalBookamt);
		tv_showCheckamt.setText(mFinalCheckamt);
		tv_showAmountyk.setText(mFinalAmountyk);
		// Shows lines held against the whole-note total.
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_showTotalMoney.setText(ArithUtils.convert(finalMoney));
	}

	class GetNoteInfoTask extends AsyncTask<String, Void, Warecheckh> {

		@Override
		protected void onPostExecute(Warecheckh result) {
			super.onPostExecute(result);
			// The shared loading dialog is closed and dropped here, so the next showProgressBar
			// creates a new one.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			if (result != null) {
				tv_noteNumber.setText(result.getNoteno());
				tv_noteDate.setText(result.getNotedate());
				tv_shop.setText(result.getHousename());
				et_zibianhao.setText(result.getHandno());
				et_remark.setText(result.getRemark());
				// Seeding these from the server means rightNowSave(3) compares edits against what
				// is saved, not against empty values.
				lastRemark = result.getRemark();
				lastHandno = result.getHandno();
			}

		}

		@Override
		protected Warecheckh doInBackground(String... params) {
			// Posts to the UI thread, so it is allowed inside doInBackground.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("id", noteId);
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("fieldlist",
						"a.id,a.noteno,a.accid,a.notedate,a.custid,a.remark,a.handno,a.operant,a.statetag,b.custname");

				String json2 = HttpUtils.doPost("getcustcheckhbyid", jsonObject, 0);
				JSONObject json = new JSONObject(json2);

				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustCheckhModiActivity.this, "", "", syserror);
						}
					});
					return null;
				} else {
					int total = json.getInt("total");
					JSONArray rows = json.getJSONArray("rows");
					// Exactly one matching row is required; zero or several only show a toast and
					// return null.
					if (total == 1) {

						JSONObject obj = rows.getJSONObject(0);
						// These assignments replace the fields read from the intent, including
						// custid, operant and isToday, which later requests and the options popup
						// use.
						noteId = obj.getString("ID");
						noteNumber = obj.getString("NOTENO");
						String accid = obj.getString("ACCID");
						String notedate = obj.getString("NOTEDATE");
						custid = obj.getString("CUSTID");
						String custname = obj.getString("CUSTNAME");
						String handno = obj.getString("HANDNO");
						operant = obj.getString("OPERANT");
						String statetag = obj.getString("STATETAG");
						isToday = obj.getString("ISTODAY");
						String remark = obj.getString("REMARK");
						// A new object replaces warecheckh, so print and back use the reloaded
						// values.
						warecheckh = new Warecheckh();
						warecheckh.setNoteid(noteId);
						warecheckh.setAccid(accid);
						warecheckh.setNoteno(noteNumber);
						warecheckh.setNotedate(notedate);
						warecheckh.setHouseid(custid);
						warecheckh.setHousename(custname);
						warecheckh.setHandno(handno);
						warecheckh.setOperant(operant);
						warecheckh.setStatetag(statetag);
						warecheckh.setIsToday(isToday);
						warecheckh.setRemark(remark);

						return warecheckh;
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(CustCheckhModiActivity.this, "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT)
										.show();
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

	class MyTask extends AsyncTask<String, Void, List<Warecheckm>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the request so scroll callbacks cannot start a second load meanwhile.
			isLoading = true;
		}

		@Override
		protected void onPostExecute(List<Warecheckm> result) {
			super.onPostExecute(result);
			// Same dialog handling as the header task: whichever task finishes first closes it.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}

			if (result != null) {
				listWarecheckm.addAll(result);
				// The whole accumulated list, not only the new page, is what gets deduplicated and
				// shown.
				result = listWarecheckm;
				// 去掉id重复的明细，从后往前移除
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				// Example: ids a, b, a become a, b, so showNumber is 2.
				showNumber = result.size();

				if (adapter == null) {
					adapter = new WarecheckmAdapter(CustCheckhModiActivity.this, result, lv_Warecheckhmodi, PROGID);
					lv_Warecheckhmodi.setAdapter(adapter);
					isLoading = false;
				} else {
					adapter.onDataChange(result);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}

				showNumber();
			} else {
				showNumber = listWarecheckm.size();
				showNumber();
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}

		}

		@Override
		protected List<Warecheckm> doInBackground(String... params) {
			// Shows the loading dialog through the UI thread.
			showProgressBar();
			List<Warecheckm> list = null;
			List<Warecheckm> rows = new ArrayList<Warecheckm>();
			String fieldlist = "a.id,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("page", page);
				// page and Constants.ROWS select the slice; sort and order put lines in id order,
				// asc or desc.
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sizenum", 0);
				jsonObject.put("sort", "id");
				jsonObject.put("order", order);
				// 只取盘点界面字段
				jsonObject.put("fieldlist", fieldlist);
				// sortid 1 is sent only while cb_sort is checked.
				if (isSort) {
					jsonObject.put("sortid", 1);
				}
				String json2 = HttpUtils.doPost("custcheckmcolorsumlist", jsonObject, 0);

				JSONObject json = new JSONObject(json2);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustCheckhModiActivity.this, "", "", syserror);
						}
					});
				} else {

					// These totals cover the whole note on the server, not only the rows loaded so
					// far. The receiver below moves them by the change in the adapter's own sums.
					finaltotal = json.getInt("total");
					finalAmountyk = json.getDouble("totalamt");
					finalMoney = json.getDouble("totalcurr");
					finalMoney = ArithUtils.format(finalMoney);
					finalBookamt = json.getDouble("totalbookamt");
					finalCheckamt = json.getDouble("totalcheckamt");
					JSONArray jsonArray = json.getJSONArray("rows");

					// With a total of zero the page is not advanced and null is returned, so
					// onPostExecute keeps the shown lines and shows the zero totals.
					if (finaltotal >= 1) {
						page++;
						// Each row becomes one line; accid, sizeid and sizename stay empty, since
						// the fieldlist asks for no size columns.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String id = obj.getString("ID");
							String noteno = noteNumber;
							String accid = "";
							String wareid = obj.getString("WAREID");
							String imagename = "";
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
							imagename = obj.getString("IMAGENAME0");
							Warecheckm warecheckh = new Warecheckm(id, noteno, accid, wareid, colorid, sizeid, amount,
									wareunit, price, curr, warename, colorname, sizename, wareno, bookamt, checkamt);
							warecheckh.setImagename(imagename);
							rows.add(warecheckh);
						}
						// Only this page is returned; onPostExecute appends it to the shared list
						// on the UI thread, so the adapter always receives everything loaded so
						// far. Any reload must set page to 1 and clear listWarecheckm first, as
						// the refresh paths do.
						list = rows;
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

	@Override
	public void showNumberChanged(int position) {

		if (page == 0) {
			page = 0;
		} else {
			page--;
		}
		showNumber--;
		finaltotal = finaltotal - 1;
		// position indexes listWarecheckm, so it must lie within the lines loaded.
		Warecheckm warecheckm = listWarecheckm.get(position);
		// Subtraction runs on strings through ArithUtils.sub2; the final total fields keep their
		// values, only the labels change.
		String finalBookamt1 = ArithUtils.sub2(String.valueOf(finalBookamt), warecheckm.getBookamt());
		String finalCheckamt1 = ArithUtils.sub2(String.valueOf(finalCheckamt), warecheckm.getCheckamt());
		String finalAmountyk1 = ArithUtils.sub2(String.valueOf(finalAmountyk), warecheckm.getAmount());
		String finalcurr1 = ArithUtils.sub2(String.valueOf(finalMoney), warecheckm.getCurr());

		tv_showBookamt.setText(ArithUtils.subZeroAndDot4(finalBookamt1));
		tv_showCheckamt.setText(ArithUtils.subZeroAndDot4(finalCheckamt1));
		tv_showAmountyk.setText(ArithUtils.subZeroAndDot4(finalAmountyk1));
		tv_showTotalMoney.setText(finalcurr1);
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
	}

	private void rightNowSave(final int flag) {
		// flag 2 saves custid, flag 3 the hand number and remark, flag 4 the note date; each posts
		// only the fields for its flag.
		final String noteid = note[0];
		final String noteno = note[1];
		// For flag 3 the field values are compared with the last saved ones on the UI thread
		// before any thread starts.
		if (flag == 3) {
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");
			// Nothing is sent when both fields are empty with nothing saved before.
			// The hand number is upper-cased and stripped of spaces; the remark only loses its
			// spaces.
			if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {
				return;
			} else {
				// Nulls become empty strings so the equals checks below cannot fail on null.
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

				// Example: last "A1" and "", now "A1" and "x": the hand number matches, so only
				// remark is sent; if both matched nothing is sent.
				if (lastHandno.equals(handno) && lastRemark.equals(remark)) {
					return;
				}
				isSameHandno = lastHandno.equals(handno);
				isSameRemark = lastRemark.equals(remark);

			}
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
					if (flag == 2) {
						jsonObject.put("custid", custid);
					} else if (flag == 3) {
						// Only the fields that differ from the last saved values are added to the
						// request.
						if (!isSameHandno) {
							jsonObject.put("handno", handno);
						}
						if (!isSameRemark) {
							jsonObject.put("remark", remark);
						}
					} else if (flag == 4) {
						// The date text loses spaces, so "date HH:MM:59" is sent joined; an empty
						// date stops inside the thread with no request.
						String notedate = tv_noteDate.getText().toString().toUpperCase().trim().replace(" ", "");
						if (TextUtils.isEmpty(notedate)) {
							return;
						}
						jsonObject.put("notedatestr", notedate);
					}

					String response = HttpUtils.doPost("updatecustcheckhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CustCheckhModiActivity.this, "", "", syserror);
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
							// The saved values are updated only after result 1, so a failed save
							// is retried on the next trigger.
							if (flag == 3) {
								lastHandno = handno;
								lastRemark = remark;
							}

						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustCheckhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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

	private void showProgressBar() {
		// One Dialog is shared by every request in the screen; it is created on first use, reused
		// while it exists, and only ever touched on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(CustCheckhModiActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});

	}

	// 选择时间后更新单据日期并保存
	private void dateListener() {
		// Example: picking 7:05 gives "07:05", the date shows as its first 10 characters plus "
		// 07:05:59", the calendar keeps 7:05 for the next picker, and rightNowSave(4) saves the
		// date.
		mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				startMinute = new StringBuilder().append(hourOfDay > 9 ? hourOfDay : ("0" + hourOfDay)).append(":")
						.append((minute > 9 ? minute : ("0" + minute))).toString();
				tv_noteDate.setText(startTime + " " + startMinute + ":59");
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				rightNowSave(4);
			}
		};
	}
}
