package com.calsatro.skydstore.activity.Sell.clientOrder;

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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MinScanBluetoothActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.activity.SettingPrinterActivity;
import com.calsatro.skydstore.activity.WareinScanbarcodeActivity;
import com.calsatro.skydstore.activity.WaremQuickAdd2Activity;
import com.calsatro.skydstore.activity.WaremQuickAddActivity;
import com.calsatro.skydstore.adapter.CustordermAdapter;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.Custorderm;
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

public class CustorderhModiActivity extends BaseActivity implements
		TextView.OnEditorActionListener, KeyboardTools.OnSoftKeyboardShowListener {

	private SwipeListView lv_custorderhmodi;
	private LinearLayout ll_detail;
	private LinearLayout ll_hide;
	private TextView tv_noteNumber, tv_noteDate, tv_custname;
	private EditText et_zibianhao, et_remark;
	private ImageButton imgBtn_back, imgBtn_options;
	private Button imgBtn_addshangping, imgBtn_scanbarcode,
			imgBtn_quickaddware;
	private View footer;
	private CustordermAdapter adapter;
	private ImageView iv_shop, iv_customer;
	/**
	 * Rows currently shown; MyTask.onPostExecute replaces this reference with the list it built,
	 * so any reference taken before a load may point to an older object.
	 */
	private ArrayList<Custorderm> list = new ArrayList<Custorderm>();
	private TextView tv_showRecord, tv_totalRecord, tv_showSumAmount,
			tv_showTotalMoney, tv_showSKC;
	private RelativeLayout re_shop, re_detail, re_customer;
	private LayoutInflater inflater;
	/**
	 * handno and remark hold the normalized field values rightNowSave last read; lastHandno and
	 * lastRemark hold the values last loaded by GetNoteInfoTask or accepted by the server, and
	 * comparing the two pairs decides whether a save request is sent.
	 */
	private String custid, epno, epname, accname, handno, remark, lastHandno,
			lastRemark, operant, isToday = "0";
	/**
	 * Holds {noteId, noteNumber, noteDate} as received in the intent; it is passed to child
	 * screens and read by commit, delete and rightNowSave, and it is not rebuilt when
	 * GetNoteInfoTask later overwrites noteId and noteNumber.
	 */
	private String[] note;
	private String custname;
	private String custName;
	private String noteNumber;
	private String noteId;
	private String noteDate;
	private String epid, levelid;
	/**
	 * Header built by GetNoteInfoTask; it stays null until that fetch returns exactly one row, and
	 * the Bluetooth print item refuses to run while it is null.
	 */
	private Custorderh custorder;
	private TextView tv_title;
	private LinearLayout llyt_more;
	/**
	 * Header as passed by the launching screen; initView reads statetag, number, id, date and
	 * handno from it, and onBackPressed reuses its statetag.
	 */
	private Custorderh custorderh;
	/**
	 * Index of this order in the caller's list, echoed in every broadcast so the caller can update
	 * that one row.
	 */
	private int position;
	/**
	 * "1" means submitted. GetNoteInfoTask overwrites it with the server value, but the read-only
	 * layout chosen in initView uses the value from the intent.
	 */
	private String handNo, statetag;

	private PopupWindow mPopupWindow;
	private RelativeLayout re_tijiao, re_shanchu, re_update_discount, re_revoke,
			re_complete, re_cancel_complete;
	/**
	 * Fixed values handed as extras to child screens and to CustordermAdapter; this class only
	 * forwards them and never branches on them.
	 */
	private static final String flag = "2";
	private static final String quick_flag = "5";
	private static final String scanBarcode_flag = "5";
	/**
	 * Result code that, when a child screen returns it, makes this activity return the same code
	 * and finish.
	 */
	private static final int AAD_COMMIT_FLAG = 7;
	/**
	 * lastVisibleItem and totalItemCount come from onScroll; finaltotal is the server's row count
	 * and showNumber the rows held; qxparam_revoke is the revoke permission digit; change_tag is 1
	 * after a customer change; printWay 0 selects Bluetooth printing; overbj 1 marks the order
	 * complete.
	 */
	private int lastVisibleItem, totalItemCount, finaltotal, finalSKC, showNumber,
			qxparam_revoke, change_tag, printWay, port, overbj;
	private int finalSum = 0;
	private double finalMoney = 0;
	/**
	 * Next page to request, counted from 1; MyTask advances it after each non-empty reply and
	 * every full reload resets it to 1.
	 */
	private int page = 1;
	/**
	 * Set while a page request is outstanding so one idle scroll cannot start a second overlapping
	 * load.
	 */
	private boolean isLoading;
	/**
	 * Customer price type and discount, defaulting to "0" and "1"; the header fetch and a customer
	 * pick replace them, and they are forwarded to every item screen.
	 */
	public String prov_pricetype = "0", prov_discount = "1";
	/**
	 * Computed in rightNowSave before its thread starts, so the request carries only the field
	 * that actually changed.
	 */
	private boolean isSameHandno, isSameRemark;
	private MybroadcastReceiver receiver;
	private CheckBox cb_more, cb_sort, cb_sort2;
	private String houseid;
	private float y1 = 0f, y2 = 0f;
	/**
	 * Sent as progid to the print actions, used as the SharedPreferences file name for PrintClass,
	 * and parsed to an int for BgPrintUtil.
	 */
	private String progid = "1301";
	/**
	 * While true, MyTask adds sortid=1 to its request; cb_sort toggles it.
	 */
	private boolean isSort = true;
	/**
	 * Sort direction "desc" or "asc" for the id column, switched by cb_sort2.
	 */
	private String order = "desc";
	/**
	 * The one loading dialog shared by every background job; showProgressBar creates it lazily and
	 * each job's completion path dismisses it.
	 */
	private Dialog dialog;
	private RelativeLayout root_layout;
	/**
	 * Keyboard monitor installed once, on the first focus of either edit field; its hasShow(false)
	 * callback triggers the handno/remark save.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	ArrayList<Custorderm> listCustorderm = new ArrayList<Custorderm>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareouth_add);
		initView();
		setListener();
		registerBroadcast();
		// The header fetch and the first page load run at the same time, and both route through
		// showProgressBar, so they show the same dialog.
		new GetNoteInfoTask().execute();
		new MyTask().execute();
	}

	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.custordermadd");
		filter.addAction("action.custordermmodi");
		filter.addAction("action.custordermdelete");
		receiver = new MybroadcastReceiver();
		// The three actions come from the item child screens; onDestroy unregisters the receiver,
		// so broadcasts after destruction are not delivered here.
		registerReceiver(receiver, filter);
	}

	/**
	 * Keeps counters in step with single-row changes without a reload: each branch reads the
	 * adapter totals before and after its change and adds the difference to finalSum and
	 * finalMoney.
	 */
	class MybroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.custordermadd")) {
				Custorderm custorderm = (Custorderm) intent
						.getSerializableExtra("custorderm");

				// Example of the difference method: with finalSum 120 and an adapter amount that
				// goes from 40 to 55 after the add, finalSum becomes 120 + 55 - 40 = 135, so rows
				// not yet loaded still count toward the total.
				int oldSum = adapter.getTotalAmount(1);
				double oldMoney = adapter.getTotalMoney(1);
				showNumber = adapter.addItem(custorderm);
				// One more row exists on the server, so the total record count grows without a
				// refetch.
				finaltotal += 1;
				finalSum = finalSum + adapter.getTotalAmount(1) - oldSum;
				finalMoney = finalMoney + adapter.getTotalMoney(1) - oldMoney;
				showNumber();

			} else if (action.equals("action.custordermmodi")) {
				Custorderm custorderm = (Custorderm) intent
						.getSerializableExtra("custorderm");
				// Row index in the adapter, defaulting to 0 when the sender omits it.
				int position = intent.getIntExtra("position", 0);
				boolean isChecked = intent.getBooleanExtra("isChecked", false);

				// A checked change reloads everything from page 1; otherwise only the row at
				// position is replaced and the totals are adjusted.
				if (isChecked) {
					page = 1;
					listCustorderm.clear();
					list.clear();
					adapter.clear();
					new MyTask().execute();
				} else {
					int oldSum = adapter.getTotalAmount(2);
					double oldMoney = adapter.getTotalMoney(2);
					showNumber = adapter.upData(position, custorderm);
					finalSum = finalSum + adapter.getTotalAmount(2) - oldSum;
					finalMoney = finalMoney + adapter.getTotalMoney(2) - oldMoney;
					showNumber();
				}
			} else if (action.equals("action.custordermdelete")) {
				Custorderm custorderm = (Custorderm) intent
						.getSerializableExtra("custorderm");
				int position = intent.getIntExtra("position", 0);
				// Page never drops below 0; stepping it back makes the next load re-request the
				// previous page, so the row that slid across the page boundary after the delete is
				// fetched, and MyTask's id de-duplication drops the rows already held.
				if (page == 0) {
					page = 0;
				} else {
					page -= 1;
				}
				int oldSum = adapter.getTotalAmount(3);
				double oldMoney = adapter.getTotalMoney(3);
				// deleteData's return value becomes the shown-row count.
				showNumber = adapter.deleteData(position);
				finaltotal -= 1;
				finalSum = finalSum + adapter.getTotalAmount(3) - oldSum;
				finalMoney = finalMoney + adapter.getTotalMoney(3) - oldMoney;
				showNumber();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(receiver);
	}

	private void initView() {
		// Session values come from static fields of MainActivity and are read once here.
		accname = MainActivity.accname;
		epno = MainActivity.epno;
		epid = MainActivity.epid;
		levelid = MainActivity.levelid;
		houseid = MainActivity.houseid;
		String rolepublic = MainActivity.rolepublic;
		Intent it = getIntent();
		// Expects extras epname and custorderh; both are dereferenced below without checks.
		epname = it.getStringExtra("epname");
		position = it.getIntExtra("position", 0);
		custorderh = (Custorderh) it.getSerializableExtra("custorderh");
		statetag = custorderh.getStatetag();
		noteNumber = custorderh.getNoteno();
		noteId = custorderh.getNoteid();
		noteDate = custorderh.getNotedate();
		// Built from the intent values before any server reply, so child screens opened early
		// still get an id, number and date.
		note = new String[] { noteId, noteNumber, noteDate };
		handNo = custorderh.getHandno();

		root_layout = (RelativeLayout) findViewById(R.id.root_layout);

		tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		tv_title.setText("修改客户订单");

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
		imgBtn_addshangping = (Button) findViewById(R.id.img_wareouth_add_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareouth_add_barcode);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_wareouth_add_quickadd);

		iv_shop = (ImageView) findViewById(R.id.iv_wareout_shop);
		iv_customer = (ImageView) findViewById(R.id.iv_wareout_cust);

		re_shop = (RelativeLayout) findViewById(R.id.re_wareouth_add_house);

		re_customer = (RelativeLayout) findViewById(R.id.re_wareouth_add_customer);
		re_shop.setVisibility(View.GONE);
		re_detail = (RelativeLayout) findViewById(R.id.re_wareouth_add_detail);

		llyt_more = (LinearLayout) findViewById(R.id.id_stickynavlayout_topview2);
		cb_more = (CheckBox) findViewById(R.id.cb_more);
		ll_hide = (LinearLayout) findViewById(R.id.linear_wareouth_add);

		ll_detail = (LinearLayout) findViewById(R.id.linear_wareouth_add_detail);
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);
		tv_noteNumber = (TextView) findViewById(R.id.tv_wareouth_add_danjuhao);
		tv_noteDate = (TextView) findViewById(R.id.tv_wareouth_add_date);
		tv_custname = (TextView) findViewById(R.id.tv_wareouth_add_custName);
		et_zibianhao = (EditText) findViewById(R.id.et_wareouth_add_zibianhao);
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);

		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount = (TextView) findViewById(R.id.tv_wareouth_showSumAmount);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_wareouth_showTotalMoney);
		tv_showSKC = (TextView) findViewById(R.id.tv_wareouth_show_skc);
		lv_custorderhmodi = (SwipeListView) findViewById(R.id.id_stickynavlayout_innerscrollview);

		inflater = LayoutInflater.from(CustorderhModiActivity.this);
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// The loading row stays hidden until a scroll reaches the bottom and requests another
		// page.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);

		// Added before setAdapter, which list views before API 19 require for footers.
		lv_custorderhmodi.addFooterView(footer);

		adapter = new CustordermAdapter(this, list, lv_custorderhmodi,
				scanBarcode_flag);

		lv_custorderhmodi.setAdapter(adapter);

		// A submitted order becomes read-only: no swipe, disabled fields, hidden add buttons, and
		// print parameters fetched so the popup can offer the right print item.
		if (statetag.equals("1")) {

			lv_custorderhmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
			adapter.setStatetag(statetag);
			tv_title.setText("浏览客户订单");

			re_customer.setEnabled(false);
			re_shop.setEnabled(false);
			et_zibianhao.setEnabled(false);
			et_remark.setEnabled(false);

			imgBtn_addshangping.setEnabled(false);
			iv_shop.setVisibility(View.GONE);
			iv_customer.setVisibility(View.GONE);
			imgBtn_addshangping.setVisibility(View.INVISIBLE);
			imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
			imgBtn_quickaddware.setVisibility(View.INVISIBLE);
			// Only submitted orders fetch print parameters, so sp is set only in this case;
			// getPrintWay checks sp before reading it.
			new GetPrintParamsTask().execute();

		} else if (!epname.equals(custorderh.getOperant())) {
			lv_custorderhmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
			adapter.setStatetag(statetag);
			tv_title.setText("浏览客户订单");

			re_customer.setEnabled(false);
			re_shop.setEnabled(false);
			et_zibianhao.setEnabled(false);
			et_remark.setEnabled(false);

			imgBtn_addshangping.setEnabled(false);
			iv_shop.setVisibility(View.GONE);
			iv_customer.setVisibility(View.GONE);
			imgBtn_addshangping.setVisibility(View.INVISIBLE);
			imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
			imgBtn_quickaddware.setVisibility(View.INVISIBLE);
			imgBtn_options.setVisibility(View.GONE);
		}

		tv_noteNumber.setText(noteNumber);
		tv_noteDate.setText(noteDate);
		et_zibianhao.setText(handNo);
		// The customer name is filled in later by GetNoteInfoTask.onPostExecute.
		tv_custname.setText(custName);
		// 获取撤单权限
		if (rolepublic != null) {
			// Revoke permission is the digit at index 6 of rolepublic, so that string must hold at
			// least seven characters with a digit there; a value of 1 shows the revoke item in
			// initPopupWindow.
			qxparam_revoke = Integer
					.parseInt(String.valueOf(rolepublic.charAt(6)));

		}

	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		re_customer.setOnClickListener(this);
		// Item clicks and scrolling are handled by this activity's onItemClick, onScroll and
		// onScrollStateChanged overrides.
		lv_custorderhmodi.setOnItemClickListener(this);
		lv_custorderhmodi.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		et_remark.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);

		// Shows or hides the extra header section.
		cb_more.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					llyt_more.setVisibility(View.VISIBLE);
				} else {
					llyt_more.setVisibility(View.GONE);
				}

			}
		});
		// 设置排序操作
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isSort = true;
				} else {
					isSort = false;
				}
				// cb_sort also clears the adapter, while cb_sort2 only notifies it.
				page = 1;
				if (adapter != null) {
					adapter.clear();
					list.clear();
					listCustorderm.clear();
				}
				new MyTask().execute();
			}
		});

		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// 升序
					order = "asc";
				} else {
					// 降序
					order = "desc";
				}
				page = 1;
				if (adapter != null) {
					list.clear();
					listCustorderm.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}
		});
		// A tap on a row's front view opens the same line editor as onItemClick, after closing any
		// swiped-open row.
		lv_custorderhmodi
				.setSwipeListViewListener(new BaseSwipeListViewListener() {
					@Override
					public void onClickFrontView(int position) {
						super.onClickFrontView(position);

						lv_custorderhmodi.closeOpenedItems();
						Intent it = new Intent(CustorderhModiActivity.this,
								WareoutmModi2Activity.class);
						it.putExtra("note", note);
						it.putExtra("position", position);
						it.putExtra("prov_pricetype", prov_pricetype);
						it.putExtra("prov_discount", prov_discount);
						Custorderm custorderm = (Custorderm) lv_custorderhmodi
								.getItemAtPosition(position);
						String custordermid = custorderm.getId();
						it.putExtra("statetag", statetag);
						it.putExtra("flag", flag);
						it.putExtra("custorderm", custorderm);
						it.putExtra("custordermid", custordermid);
						it.putExtra("custid", custid);
						it.putExtra("quick_flag", quick_flag);
						it.putExtra("wareid", custorderm.getWareid());
						it.putExtra("operant", operant);
						startActivityForResult(it, 0);
					}

					@Override
					public void onStartOpen(int position, int action,
							boolean right) {
						super.onStartOpen(position, action, right);

						// The left offset is the screen width minus one item button width, so an
						// opened row slides just far enough to uncover the button; for example, a
						// 1080 px screen and a 200 px button give an offset of 880.
						lv_custorderhmodi
								.setOffsetLeft(BaseTools
										.getWindowsWidth(CustorderhModiActivity.this)
										- getResources().getDimension(
												R.dimen.item_btn_width));
					}
				});
	}

	/**
	 * The null check keeps a single keyboard listener on root_layout, however often focus moves
	 * between the two fields.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == et_remark.getId()) {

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

	/**
	 * A closing keyboard is treated as the end of editing and saves changed handno or remark with
	 * flag 3.
	 */
	@Override
	public void hasShow(boolean isShow) {
		if (isShow) {

			Log.v("hasShow", "软键盘弹出");

		} else {

			rightNowSave(3);

		}

	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.re_wareouth_add_customer:

			it = new Intent(this, CustomerHelpActivity.class);
			it.putExtra("isVisible", true);
			startActivityForResult(it, 0);

			break;

		case R.id.img_wareouth_add_add:
			// Adding lines needs a chosen customer, because custid and its price settings go to
			// the add screen.
			custname = tv_custname.getText().toString();
			if (TextUtils.isEmpty(custname) || custid == null) {
				Toast.makeText(this, "请先选择客户", Toast.LENGTH_SHORT).show();

			} else {
				it = new Intent(this, WaremQuickAdd2Activity.class);
				it.putExtra("quick_flag", quick_flag);
				it.putExtra("note", note);
				it.putExtra("prov_pricetype", prov_pricetype);
				it.putExtra("prov_discount", prov_discount);
				it.putExtra("custid", custid);
				startActivityForResult(it, 0);
			}

			break;

		// Unlike the other add paths, the barcode screen receives the note number as a plain
		// string, not the note array.
		case R.id.img_wareouth_add_barcode:
			custname = tv_custname.getText().toString();
			String noteno = tv_noteNumber.getText().toString();
			if (TextUtils.isEmpty(noteno)) {
				Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
			} else {

				if (TextUtils.isEmpty(custname) || custid == null) {
					Toast.makeText(this, "请先选择客户", Toast.LENGTH_SHORT).show();
				} else {
					it = new Intent(this, WareinScanbarcodeActivity.class);
					it.putExtra("note", noteno);
					it.putExtra("prov_pricetype", prov_pricetype);
					it.putExtra("prov_discount", prov_discount);
					it.putExtra("scanBarcode_flag", scanBarcode_flag);
					it.putExtra("custid", custid);
					startActivityForResult(it, 0);
				}

			}

			break;

		case R.id.img_wareouth_add_quickadd:
			// Quick add needs a customer name and a custid other than "0"; custid is dereferenced
			// here, so it must already be set by the header fetch or a customer pick.
			if (!TextUtils.isEmpty(tv_custname.getText().toString())
					&& !custid.equals("0")) {
				String handno = et_zibianhao.getText().toString()
						.toUpperCase().trim().replace(" ", "");
				String remark = et_remark.getText().toString().toUpperCase()
						.trim().replace(" ", "");
				// A handno equal to the last saved one is sent as empty and lastHandno is cleared,
				// so only an edited value reaches the quick-add screen, and the next
				// rightNowSave(3) sees a difference.
				if (!TextUtils.isEmpty(handno) && handno.equals(lastHandno)) {
					handno = "";
					lastHandno = "";
				}
				// The remark comparison uses the text without upper-casing, while the value sent
				// is upper-cased; a match blanks it and clears lastRemark in the same way.
				if (!TextUtils.isEmpty(remark) && et_remark.getText().toString().trim().replace(" ", "").equals(lastRemark)) {
					remark = "";
					lastRemark = "";
				}
				Intent intt = new Intent(this, WaremQuickAddActivity.class);
				intt.putExtra("prov_pricetype", prov_pricetype);
				intt.putExtra("prov_discount", prov_discount);
				intt.putExtra("quick_flag", quick_flag);
				intt.putExtra("note", note);
				intt.putExtra("custid", custid);
				intt.putExtra("handno", handno);
				intt.putExtra("remark", remark);
				startActivityForResult(intt, 0);
			} else {
				Toast.makeText(this, "请先选择客户信息", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.img_common_back_option:
			onBackPressed();
			break;

		case R.id.img_common_options_option:
			// The popup is built on the first tap; later taps refresh the print item and dismiss
			// it if open, and it is then shown again under the button.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;

		// Completion marking sends 1 and cancelling sends 0; both finish the activity on success.
		case R.id.re_complete:
			mPopupWindow.dismiss();
			updateCompleteState(1);
			break;

		case R.id.re_cancel_complete:
			mPopupWindow.dismiss();
			updateCompleteState(0);
			break;

		case R.id.re_tijiao:
			mPopupWindow.dismiss();
			String noteid = note[0];
			String notenos = note[1];
			String notedate = note[2];
			String cust = tv_custname.getText().toString();
			// Submission needs all three note parts, a customer and at least one loaded line
			// before the confirmation dialog appears.
			if (noteid == null || notenos == null || notedate == null) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(cust) || TextUtils.isEmpty(custid)) {
					Toast.makeText(this, "请选择客户资料", Toast.LENGTH_SHORT).show();
				} else {

					// getCount counts only loaded rows, not the server total.
					if (adapter.getCount() == 0) {
						Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT)
								.show();
					} else {
						showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
					}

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
		case R.id.re_note_revoke:
			mPopupWindow.dismiss();
			showDialog(3, "是否确定撤单？");
			break;
		case R.id.re_dayin:
			mPopupWindow.dismiss();

			// Bluetooth printing needs the fetched header; without it the user is told to reopen
			// the page.
			if (custorder == null) {
				Toast.makeText(this, "获取单据号信息失败，重新再进入此页获取单据号",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Devices below API 18 open MinScanBluetoothActivity, others ScanBluetoothActivity;
			// both receive the header with the current totals written into it as strings.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Intent intent = new Intent();
				intent.setClass(this, MinScanBluetoothActivity.class);
				custorder.setTotalamt(finalSum + "");
				custorder.setTotalcurr(finalMoney + "");
				intent.putExtra("CUSTORDER", custorder);
				intent.putExtra("HOUSEID", houseid);
				intent.putExtra("TAG", 1301);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, ScanBluetoothActivity.class);
				custorder.setTotalamt(finalSum + "");
				custorder.setTotalcurr(finalMoney + "");
				intent.putExtra("CUSTORDER", custorder);
				intent.putExtra("HOUSEID", houseid);
				intent.putExtra("TAG", 1301);
				startActivity(intent);

			}

			break;

		case R.id.re_bgprinter:

			mPopupWindow.dismiss();
			// Without a print server address from MainActivity or a printer IP, the job is queued
			// on the server by BackgroudPrintTask; otherwise BgPrintUtil sends it to the printer
			// prtid with the number parsed from progid.
			if (TextUtils.isEmpty(MainActivity.prtserip) || TextUtils.isEmpty(ipstr)) {
				new BackgroudPrintTask().execute();
			} else {
				new BgPrintUtil(this, Integer.parseInt(progid), noteNumber, prtid, houseid)
						.sendDataToBgPrinter();
			}

			break;

		case R.id.re_note_settingprinter:

			mPopupWindow.dismiss();
			Intent intent2 = new Intent();
			intent2.setClass(CustorderhModiActivity.this,
					SettingPrinterActivity.class);
			intent2.putExtra("PROGID", "1301");
			intent2.putExtra("HOUSEID", houseid);
			// The settings screen answers with result code 38, carrying ipstr, port and prtid for
			// background printing.
			startActivityForResult(intent2, 0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Unsubmitted orders report back with a rebuilt header holding the visible totals,
		// customer and overbj, so the caller can refresh row position; a submitted order sends
		// nothing.
		if (!statetag.equals("1")) {
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String handno = et_zibianhao.getText().toString();
			String statetag = custorderh.getStatetag();
			String cust = tv_custname.getText().toString();
			String totalamt = tv_showSumAmount.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			Intent it = new Intent();
			it.setAction("action.custorderhmodi.back");
			Custorderh custorderh = new Custorderh(noteid, noteno, "", notedate,
					operant, statetag, totalamt, totalcurr, cust);
			custorderh.setOverbj(overbj);
			it.putExtra("position", position);
			it.putExtra("custorderh", custorderh);
			sendBroadcast(it);
		}

		super.onBackPressed();
	}

	// 点击软键盘回车调用
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// 6 and 5 are EditorInfo.IME_ACTION_DONE and IME_ACTION_NEXT; returning false leaves the
		// event unconsumed, so the keyboard's default focus or close behaviour still runs.
		if (actionId == 6) {
			// 完成ACTION_DONE
			rightNowSave(3);
		} else if (actionId == 5) {
			// 下一项ACTION_NEXT
			rightNowSave(3);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This switches on resultCode, not requestCode, because every child screen here is started
		// with request code 0.
		switch (resultCode) {
		// Result codes RESULT_OK and 5 both reload the lines from page 1, emptying list first
		// because MyTask appends to a copy of it.
		case RESULT_OK:
			page = 1;
			listCustorderm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			new MyTask().execute();
			break;
		case 5:
			listCustorderm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			new MyTask().execute();
			break;
		case 31:
			// Code 31 carries the chosen customer; data must be non-null here, and the customer's
			// price type and discount replace the current ones before the save.
			Customer cust = (Customer) data.getSerializableExtra("customer");

			prov_pricetype = cust.getPricetype();
			prov_discount = cust.getDiscount();
			custid = cust.getCustid();
			custname = cust.getCustname();

			tv_custname.setText(custname);

			if (TextUtils.isEmpty(custid)) {
				Toast.makeText(this, "获取客户资料失败,请重新选择客户", Toast.LENGTH_SHORT)
						.show();
			} else {
				// rightNowSave(2) posts the new custid and, on success, reapplies prov_discount to
				// every line through changeDiscount.
				rightNowSave(2);
			}

			break;
		case AAD_COMMIT_FLAG:
			setResult(AAD_COMMIT_FLAG);
			finish();
			break;
		case 38:
			// Printer settings kept for the background print item; port defaults to 0 when absent.
			ipstr = data.getStringExtra("ipstr");
			port = data.getIntExtra("port", 0);
			prtid = data.getStringExtra("prtid");

			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer loading row is also a list item, so taps on it are ignored.
		if (view == footer) {
			return;
		}
		RelativeLayout btn_del = (RelativeLayout) view
				.findViewById(R.id.id_back);
		// The row's back button is hidden and disabled before leaving, so it is not left active
		// when the row is shown again.
		btn_del.setVisibility(View.GONE);
		btn_del.setEnabled(false);
		Intent it = new Intent(this, WareoutmModi2Activity.class);
		it.putExtra("note", note);
		it.putExtra("position", position);
		it.putExtra("prov_pricetype", prov_pricetype);
		it.putExtra("prov_discount", prov_discount);
		Custorderm custorderm = (Custorderm) lv_custorderhmodi
				.getItemAtPosition(position);
		String custordermid = custorderm.getId();
		it.putExtra("statetag", statetag);
		it.putExtra("flag", flag);
		it.putExtra("custorderm", custorderm);
		it.putExtra("custordermid", custordermid);
		it.putExtra("custid", custid);
		it.putExtra("quick_flag", quick_flag);
		it.putExtra("wareid", custorderm.getWareid());
		it.putExtra("operant", operant);
		startActivityForResult(it, 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// totalItemCount includes the footer. Example: first visible 10, visible 8, total 18 gives
		// lastVisibleItem 18, so the list is at its bottom.
		this.totalItemCount = totalItemCount;
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// m equals n only when the last item, the footer, is on screen.
		int m = lastVisibleItem;
		int n = totalItemCount;
		// 如果所有的项目已经显示完并且没有加载更多的数据并且当前滚动的状态是SCROLL_STATE_IDLE的情况下
		if ((m == n) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				&& !(isLoading)) {
			// isLoading is set before the request and cleared in MyTask.onPostExecute, so one
			// idle scroll starts at most one load.
			isLoading = true;

			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);

			onLoad();

		}

	}

	private void onLoad() {
		// Everything is loaded when the shown count matches the server total. isLoading is reset
		// in this branch, so a later scroll checks again.
		if (showNumber == finaltotal) {
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {

			// Requests the page number MyTask advanced after the previous reply.
			new MyTask().execute();

		}

	}

	// 单据详情下拉窗口

	// 显示popuwindow
	private void getPopuoWindowInstance() {
		// On later calls only the print item is refreshed, because PrintClass may have been
		// written after the popup was built.
		if (null != mPopupWindow) {
			getPrintWay();
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}

	}

	private RelativeLayout re_dayin, re_bgprint, re_setprinter;

	// 创建popuwindow
	private void initPopupWindow() {
		// 获取popuwindow显示视图
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window, null);
		// 创建popuwindow实例
		mPopupWindow = new PopupWindow(popupWindow,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置popuwindow外部可点击
		mPopupWindow.setOutsideTouchable(true);
		// 让popuwindow获取焦点
		mPopupWindow.setFocusable(true);
		// A non-null background lets the outside-touchable popup close on an outside touch.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Only the items bound here react to taps; complete and cancel-complete get listeners
		// below only for submitted orders.
		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
		re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
		re_update_discount = (RelativeLayout) popupWindow
				.findViewById(R.id.re_update_discount);
		re_setprinter = (RelativeLayout) popupWindow
				.findViewById(R.id.re_note_settingprinter);
		re_bgprint = (RelativeLayout) popupWindow
				.findViewById(R.id.re_bgprinter);
		re_complete = (RelativeLayout) popupWindow
				.findViewById(R.id.re_complete);

		re_cancel_complete = (RelativeLayout) popupWindow
				.findViewById(R.id.re_cancel_complete);

		re_revoke = (RelativeLayout) popupWindow
				.findViewById(R.id.re_note_revoke);

		re_update_discount.setOnClickListener(this);
		re_revoke.setOnClickListener(this);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_setprinter.setOnClickListener(this);
		re_bgprint.setOnClickListener(this);

		// For a submitted order, submit, delete and discount items are hidden, revoke appears for
		// level "0" or revoke permission 1, and printing and printer settings are shown;
		// unsubmitted orders keep the layout's default visibility.
		if (statetag.equals("1")) {

			// 已提交单据按权限提供撤单操作
			if (levelid.equals("0") || qxparam_revoke == 1) {
				re_revoke.setVisibility(View.VISIBLE);
			}

			re_setprinter.setVisibility(View.VISIBLE);
			re_shanchu.setVisibility(View.GONE);
			re_tijiao.setVisibility(View.GONE);
			re_update_discount.setVisibility(View.GONE);
			re_dayin.setVisibility(View.VISIBLE);
			getPrintWay();

			// overbj 1 offers cancelling completion, any other value offers marking the order
			// complete.
			if (overbj == 1) {
				re_cancel_complete.setVisibility(View.VISIBLE);
				re_cancel_complete.setOnClickListener(this);
			} else {
				re_complete.setVisibility(View.VISIBLE);
				re_complete.setOnClickListener(this);
			}

		}

	}

	/**
	 * Chooses between the Bluetooth and background print items from PrintClass, written by
	 * GetPrintParamsTask; it needs the popup views, so it is only called once initPopupWindow has
	 * bound them.
	 */
	public void getPrintWay() {
		if (statetag.equals("1")) {

			if (sp != null) {
				printWay = sp.getInt("PrintClass", 0);

			}

			if (printWay == 0) {
				// 蓝牙打印选项显示
				re_dayin.setVisibility(View.VISIBLE);
				re_bgprint.setVisibility(View.GONE);
			} else {
				// 后台打印选项显示
				re_bgprint.setVisibility(View.VISIBLE);
				re_dayin.setVisibility(View.GONE);
			}
		}

	}

	private void commit() {
		final String noteid = note[0];
		final String noteno = note[1];
		final String notedate = note[2];
		// Field values are read here on the UI thread, and the thread below only uses these final
		// copies.
		final String handno = et_zibianhao.getText().toString().toUpperCase()
				.trim().replace(" ", "");
		final String remark = et_remark.getText().toString().trim()
				.replace(" ", "");
		final String cust = tv_custname.getText().toString();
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
					jsonObject.put("operant", epname);
					// statetag "1" marks the order submitted; totals are sent as the text shown in
					// the counters.
					jsonObject.put("statetag", "1");
					jsonObject.put("handno", handno);
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);
					jsonObject.put("remark", remark);
					if (!TextUtils.isEmpty(custid)) {
						jsonObject.put("custid", custid);
					}

					String response = HttpUtils
							.doPost("updatecustorderhbyid",
									jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// A syserror reply shows a prompt instead of the result and keeps the screen
					// open.
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										CustorderhModiActivity.this, "",
										accname, syserror);

							}
						});

					} else {
						int result = json.getInt("result");
						final String msg = json.getString("msg");
						// On result 1 the caller gets a commit broadcast with a header stamped
						// with epname and statetag "1", and the activity finishes; other results
						// show the server's msg.
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(
											CustorderhModiActivity.this, "提交成功",
											Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									Custorderh custorderh = new Custorderh(
											noteid, noteno, "", notedate,
											epname, "1", totalamt, totalcurr,
											cust);
									custorderh.setOverbj(overbj);
									it.putExtra("custorderh", custorderh);
									it.putExtra("position", position);
									it.setAction("action.custorderhmodi.commit");
									sendBroadcast(it);
									CustorderhModiActivity.this.finish();
								}
							});

						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustorderhModiActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}
							});

						}

					}

				} catch (Exception e) {
					e.printStackTrace();

					// Any exception, including an unparsable reply, is reported as a network
					// problem and leaves the screen open.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});

				}

			}
		}).start();

	}

	/*
	 * flag区分提交、删除和撤单
	 */
	public void showDialog(final int flag, String msg) {

		// flag 1 commits, 2 deletes and any other value revokes; the dialog is not cancelable, so
		// one of the two buttons must be pressed.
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
		builder.create().show();
	}

	protected void revoke() {

		// Revoke uses the noteId and noteNumber fields, which GetNoteInfoTask may have replaced,
		// not the note array.
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();

					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteId);
					jsonObject.put("noteno", noteNumber);

					String response = HttpUtils.doPost(
							"custorderhcancel", jsonObject, 0);

					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										CustorderhModiActivity.this, "", "",
										syserror);

							}
						});

					} else {
						int result = json.getInt("result");
						final String msg = json.getString("msg");
						// On success the caller receives a revoke broadcast with operant, position
						// and the shown totals, then the activity finishes.
						if (result == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									String totalamt = tv_showSumAmount
											.getText().toString();
									String totalcurr = tv_showTotalMoney
											.getText().toString();
									Toast.makeText(CustorderhModiActivity.this,
											"撤单成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									it.putExtra("operant", operant);
									it.putExtra("position", position);
									it.putExtra("totalamt", totalamt);
									it.putExtra("totalcurr", totalcurr);
									it.setAction("action.custorderhmodi.revoke");
									sendBroadcast(it);
									CustorderhModiActivity.this.finish();
								}
							});

						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustorderhModiActivity.this,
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});

				}

			}
		}).start();

	}

	// 修改折扣对话框
	private void showUpdateDialog() {

		// Accepts a lone digit 0 or 1, or "0." followed by more characters. Traces: "0.85" passes
		// every check and is applied; "1.2" fails the first-character check; ".5" and "0." are
		// rejected; "2" fails the above-1 check.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 这一行一定要放到setContentView这句代码的最前面
		dialog.setContentView(R.layout.custom_dialog_update_discount);

		final EditText et = (EditText) dialog
				.findViewById(R.id.et_custom_update_discount);

		Button btn = (Button) dialog
				.findViewById(R.id.btn_custom_update_discount);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newDiscount = et.getText().toString().trim()
						.replace(" ", "");
				if (TextUtils.isEmpty(newDiscount)) {
					Toast.makeText(CustorderhModiActivity.this, "请输入将要修改的折扣！",
							Toast.LENGTH_SHORT).show();
				} else if (newDiscount.equals(".") || newDiscount.charAt(0) == '.') {
					Toast.makeText(CustorderhModiActivity.this, "请输入正确的折扣格式！",
							Toast.LENGTH_SHORT).show();
					et.setText("");
				} else {
					// The first character is parsed as a digit; a value above 1 clears the field
					// and asks for a discount below 1.
					if (Integer.parseInt(Character
							.toString(newDiscount.charAt(0))) > 1) {
						et.setText("");
						Toast.makeText(CustorderhModiActivity.this,
								"请输入小于1的折扣数", Toast.LENGTH_SHORT).show();
					} else {

						// Multi-character input must start with "0." and hold something after the
						// point.
						if (newDiscount.length() > 1) {
							if (newDiscount.charAt(0) != '0') {
								et.setText("");
								Toast.makeText(CustorderhModiActivity.this,
										"请输入小于1的折扣", Toast.LENGTH_SHORT).show();
								return;
							}
							if (newDiscount.charAt(1) != '.') {
								et.setText("");
								Toast.makeText(CustorderhModiActivity.this,
										"请输入小于1的折扣", Toast.LENGTH_SHORT).show();
								return;
							}
							if (newDiscount.equals("0.")) {
								et.setText("");
								Toast.makeText(CustorderhModiActivity.this,
										"请输入小于1的折扣", Toast.LENGTH_SHORT).show();
								return;
							}
						}

						// The dialog closes before the request, so the request's own loading
						// dialog shows next.
						dialog.dismiss();
						changeDiscount(newDiscount);

					}

				}

			}
		});

		dialog.show();

	}

	private void delete() {
		final String noteid = note[0];
		final String noteno = note[1];
		// Totals are captured before the delete so the caller can subtract them from its summary.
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
					// The delete request names the current operator in lastop.
					jsonObject.put("lastop", epname);

					String response = HttpUtils.doPost(
							"delcustorderhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										CustorderhModiActivity.this, "", "",
										syserror);

							}
						});

					} else {
						int result = json.getInt("result");
						final String msg = json.getString("msg");
						// On success a delete broadcast with the old totals and position is sent,
						// then the activity finishes.
						if (result == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustorderhModiActivity.this,
											"删除成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									Custorderh custorderh = new Custorderh();
									custorderh.setTotalamt(totalamt);
									custorderh.setTotalcurr(totalcurr);
									it.putExtra("custorderh", custorderh);
									it.putExtra("position", position);
									it.setAction("action.custorderhmodi.delete");
									sendBroadcast(it);
									CustorderhModiActivity.this.finish();
								}
							});

						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustorderhModiActivity.this,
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});

				}

			}
		}).start();

	}

	// 修改订单标记
	private void updateCompleteState(final int overbj) {

		// The overbj parameter shadows the field, so the request and the broadcast use the value
		// passed in, 0 or 1, and the field itself is not changed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {

					JSONObject jsonObject = new JSONObject();

					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteNumber);
					jsonObject.put("overbj", overbj);

					String response = HttpUtils.doPost(
							"setcustorderhover", jsonObject, 0);

					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										CustorderhModiActivity.this, "", "",
										syserror);

							}
						});

					} else {
						int result = json.getInt("result");
						// msg is read only on failure, so a success reply needs no msg key.
						if (result == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustorderhModiActivity.this,
											"操作成功！", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									it.putExtra("position", position);
									it.putExtra("overbj", overbj);
									it.setAction("action.custorderhmodi.complete");
									sendBroadcast(it);
									CustorderhModiActivity.this.finish();
								}
							});
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustorderhModiActivity.this,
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		}).start();

	}

	public void showNumber() {
		// Counters come from the shared fields, so each path that changes them calls this
		// afterwards.
		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText("" + finaltotal);
		tv_showSumAmount.setText("" + finalSum);
		tv_showSKC.setText("" + finalSKC);

		String mFinalMoney = ArithUtils.convert(finalMoney);
		// A money string with one decimal digit gets a trailing zero; for example "12.5" shows as
		// "12.50" while "12.55" stays as it is.
		if (mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1 == 1) {
			tv_showTotalMoney.setText(mFinalMoney + "0");
		} else {
			tv_showTotalMoney.setText(mFinalMoney);
		}
	}

	/**
	 * Unlike the receiver, finalSum and finalMoney are set straight from the adapter's totals
	 * instead of by difference; page steps back as in the receiver's delete branch.
	 */
	@Override
	public void showNumberChanged() {
		super.showNumberChanged();
		if (page == 0) {
			page = 0;
		} else {
			page -= 1;
		}
		showNumber -= 1;
		finaltotal -= 1;
		finalSum = adapter.getTotalAmount(3);
		finalMoney = adapter.getTotalMoney(3);
		showNumber();
	}

	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// Measures every row with unspecified size and adds the heights.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// 子项总高度加上分隔线高度,得到整个ListView完整显示需要的高度
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// The cast requires the list view's layout params to be MarginLayoutParams.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
		mlp.setMargins(0, 0, 0, 0);
		listView.setLayoutParams(params);
	}

	/**
	 * flag 2 saves the chosen customer, flag 3 saves handno and remark; for flag 3 the comparison
	 * with the last saved values happens here on the UI thread, before any request.
	 */
	private void rightNowSave(final int flag) {
		final String noteid = note[0];
		final String noteno = note[1];
		if (flag == 3) {
			handno = et_zibianhao.getText().toString().toUpperCase().trim()
					.replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");
			// Nothing to save when all four values are empty.
			if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {
				return;
			} else {

				// Null or empty values become "" so the equals checks below cannot fail on null.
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

				// Example: last "A1"/"x" and current "A1"/"y" passes this check, sets isSameHandno
				// true and isSameRemark false, so only remark is sent.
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
						// 更换客户
						change_tag = 1;
						jsonObject.put("custid", custid);
					} else if (flag == 3) {
						// 更换手工编号或者摘要
						change_tag = 0;
						if (!isSameHandno) {
							jsonObject.put("handno", handno);
						}
						if (!isSameRemark) {
							jsonObject.put("remark", remark);
						}

					}

					String response = HttpUtils
							.doPost("updatecustorderhbyid",
									jsonObject, 0);

					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										CustorderhModiActivity.this, "",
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
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
								}
							});
							// The last values advance only after the server accepts them, so a
							// failed save is retried at the next trigger.
							if (flag == 3) {
								lastHandno = handno;
								lastRemark = remark;

							}

							if (change_tag == 1) {
								// A new customer's discount is pushed to all lines; changeDiscount
								// shows the loading dialog again and reloads the list.
								changeDiscount(prov_discount);
							}

						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustorderhModiActivity.this,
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		}).start();
	}

	protected void changeDiscount(final String discount) {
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
					jsonObject.put("discount", discount);

					String response = HttpUtils.doPost(
							"changecustordermdisc",
							jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										CustorderhModiActivity.this, "",
										accname, syserror);

							}
						});

					} else {
						int result = json.getInt("result");
						// On success the list reloads from page 1, and MyTask.onPostExecute
						// dismisses the loading dialog this path leaves showing.
						if (result == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(CustorderhModiActivity.this,
											"操作完成", Toast.LENGTH_SHORT).show();

									page = 1;
									adapter.clear();
									list.clear();
									listCustorderm.clear();
									new MyTask().execute();

								}
							});

						} else {
							final String msg = json.getString("msg");

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustorderhModiActivity.this,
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});

				}

			}
		}).start();

	}

	private void showProgressBar() {
		// Creation is posted to the UI thread, so callers on background threads return before the
		// dialog is actually shown.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(CustorderhModiActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}

	class GetNoteInfoTask extends AsyncTask<String, Void, Custorderh> {

		@Override
		protected void onPostExecute(Custorderh custorder) {
			super.onPostExecute(custorder);
			// Clearing dialog makes the next showProgressBar create a new one. showProgressBar
			// queued its creation on the UI thread before doInBackground returned, but an earlier
			// load may already have dismissed and cleared it.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}

			if (custorder == null) {
				Toast.makeText(CustorderhModiActivity.this,
						"获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT)
						.show();
			} else {
				tv_noteDate.setText(custorder.getNotedate());
				tv_custname.setText(custorder.getCustname());
				et_zibianhao.setText(custorder.getHandno());
				tv_noteNumber.setText(custorder.getNoteno());
				et_remark.setText(custorder.getRemark());
				lastRemark = custorder.getRemark();
				lastHandno = custorder.getHandno();
			}

		}

		@Override
		protected Custorderh doInBackground(String... params) {
			// Field names in fieldlist are sent in lower case and read back from the reply in
			// upper case.
			showProgressBar();
			String fieldlist = "a.id,a.noteno,a.accid,a.notedate,a.custid,a.remark,b.custname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,a.overbj";
			try {
				JSONObject jsonObject = new JSONObject();

				jsonObject.put("flyang", "20150107");
				jsonObject.put("id", noteId);
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("fieldlist", fieldlist);

				String response = HttpUtils.doPost(
						"getcustorderhbyid", jsonObject, 0);

				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									CustorderhModiActivity.this, "", accname,
									syserror);

						}
					});
					return null;

				} else {
					int total = json.getInt("total");
					JSONArray rows = json.getJSONArray("rows");

					// Exactly one row is required; zero or several rows fall through to return
					// null, which shows the failure toast.
					if (total == 1) {
						JSONObject obj = rows.getJSONObject(0);

						// These assignments replace fields that later requests and item screens
						// use, including noteId, noteNumber, custid, statetag, the price settings
						// and overbj.
						noteId = obj.getString("ID");
						noteNumber = obj.getString("NOTENO");
						String notedate = obj.getString("NOTEDATE");
						custid = obj.getString("CUSTID");
						String custname = obj.getString("CUSTNAME");
						String handno = obj.getString("HANDNO");
						operant = obj.getString("OPERANT");
						statetag = obj.getString("STATETAG");
						prov_pricetype = obj.getString("PRICETYPE");
						prov_discount = obj.getString("DISCOUNT");
						isToday = obj.getString("ISTODAY");
						String remark = obj.getString("REMARK");
						overbj = obj.getInt("OVERBJ");
						custorder = new Custorderh();
						custorder.setNoteno(noteNumber);
						custorder.setNotedate(notedate);
						custorder.setCustname(custname);
						custorder.setHandno(handno);
						custorder.setIsToday(isToday);
						custorder.setRemark(remark);
						custorder.setOperant(operant);
						custorder.setOverbj(overbj);
						return custorder;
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

	class MyTask extends AsyncTask<String, Void, ArrayList<Custorderm>> {
		private ArrayList<Custorderm> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Taken on the UI thread, so the background step appends to a snapshot of the rows
			// held when the load started.
			rows = new ArrayList<Custorderm>(list);

		}

		@Override
		protected void onPostExecute(ArrayList<Custorderm> result) {
			super.onPostExecute(result);

			LoadingDialog.setLoadingDialogDismiss(dialog);
			// A null result from a server error, no rows, or an exception leaves the list
			// unchanged, shows the counters for the rows held and clears isLoading.
			if (result == null) {
				showNumber = list.size();
				showNumber();
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			} else {
				// Drops later rows whose id repeats an earlier one and keeps the first; for
				// example, ids a, b, a, c become a, b, c.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				list = result;
				showNumber = list.size();
				// A new adapter is built only when none exists; otherwise onDataChange hands it
				// the new list.
				if (adapter == null) {

					adapter = new CustordermAdapter(
							CustorderhModiActivity.this, result,
							lv_custorderhmodi, scanBarcode_flag);

					lv_custorderhmodi.setAdapter(adapter);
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
		protected ArrayList<Custorderm> doInBackground(String... params) {
			showProgressBar();
			String fieldlist="a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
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

				String response = HttpUtils.doPost(
						"custordermcolorsumlist", jsonObject, 0);

				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									CustorderhModiActivity.this, "", accname,
									syserror);

						}
					});
					return null;

				} else {
					// Totals are replaced by the server values on every page, overriding any
					// difference adjustments made since the last load.
					finaltotal = json.getInt("total");
					finalSum = json.getInt("totalamt");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));

					// A total of zero returns null without advancing page.
					if (finaltotal >= 1) {
						page += 1;
						JSONArray jsonArray = json.getJSONArray("rows");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
							String id = obj.getString("ID");
							// Each line takes the number of this activity's order, not a value
							// from the row.
							String noteno = CustorderhModiActivity.this.noteNumber;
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
							Custorderm custorderm = new Custorderm(id, noteno,
									accid, wareid, colorid, sizeid, amount,
									discount, wareunit, curr, price0, warename,
									colorname, sizename, wareno);
							
							custorderm.setImagename(imagename0);
							custorderm.setPrice(price);
							// Rows are appended to a copy of list, which is the returned list.
							// So list and the adapter's data end up as this same object, and
							// every full reload must clear list first or old rows stay.
							rows.add(custorderm);
						}

						return rows;

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});

			}
			return null;

		}
	}

	private String ipstr;
	private String prtid;
	private SharedPreferences sp;
	class GetPrintParamsTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The loading dialog was posted to the UI thread by showProgressBar during
			// doInBackground and is dismissed here.
			dialog.dismiss();

			if (result != null) {
				int printWay;
				// The print way is the third character of the returned string read as a digit, so
				// "012" gives 2; strings shorter than three characters give 0, meaning Bluetooth.
				if (result.length() < 3) {
					printWay = 0;
				} else {
					printWay = Integer.parseInt(String.valueOf(result
							.charAt(2)));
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
				jsonObject.put("houseid", houseid);
				String response = HttpUtils.doPost(
						"getprintcs", jsonObject, 0);

				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									CustorderhModiActivity.this, "", accname,
									syserror);

						}
					});

				} else {
					int total = json.getInt("result");
					if (total > 0) {

						prtid = json.getString("PRTID");
						ipstr = json.getString("IPSTR");
						String str = json.getString("PORT");
						// An empty or literal "null" port becomes "0" so the parse succeeds.
						if (TextUtils.isEmpty(str) || "null".equals(str)) {
							str = "0";
						}
						port = Integer.parseInt(str);

						String printWayStr = json.getString("XXX");
						// An empty print-way string is replaced by three zeros, which yields print
						// way 0.
						if (TextUtils.isEmpty(printWayStr)) {
							printWayStr = "000";
						}
						return printWayStr;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});

			}
			return null;
		}

	}

	/**
	 * Queues a print job for this note on the server and toasts the server's msg whether the
	 * result is 1 or not; onPostExecute dismisses the loading dialog if it is showing.
	 */
	private class BackgroudPrintTask
			extends
			AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}

		@Override
		protected String doInBackground(String... str) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", progid);
				jsonObject.put("houseid", houseid);

				jsonObject.put("noteid", noteId);
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("lastop", epname);

				String response = HttpUtils.doPost(
						"addbackprint", jsonObject, 0);

				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									CustorderhModiActivity.this, "", accname,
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
								Toast.makeText(CustorderhModiActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
						});

					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CustorderhModiActivity.this,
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
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}

}
