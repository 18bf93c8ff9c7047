/*
 * Creates a customer sales note on the server as soon as the screen opens, then lets the user pick
 * a customer, edit the hand number and remark, add or change line items in other screens, and
 * finally submit or delete the note. MyNoteNumberTask fills note with the id, number and date. The
 * header saves, commit and delete all send note's id and number from worker threads and report
 * back through runOnUiThread and the shared loading dialog. MyTask pulls item rows page by page
 * into list and the adapter. MybroadcastReceiver shifts the same counters as items change
 * elsewhere, and showNumber() renders them.
 */
package com.calsatro.skydstore.activity.Sell.clientSell;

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
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.activity.WareinScanbarcodeActivity;
import com.calsatro.skydstore.activity.WaremQuickAdd2Activity;
import com.calsatro.skydstore.activity.WaremQuickAddActivity;
import com.calsatro.skydstore.adapter.FirsthousemAdapter;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Firsthouseh;
import com.calsatro.skydstore.domain.Firsthousem;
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
 * Handles IME actions and soft-keyboard visibility itself; the click, scroll, focus and item-click
 * callbacks it overrides come through BaseActivity, which is why setListener can pass this to each
 * of those setters.
 */
public class CustSalehAddActivity extends BaseActivity implements TextView.OnEditorActionListener,
		KeyboardTools.OnSoftKeyboardShowListener {

	private TextView tv_title, tv_noteNumber, tv_noteDate, tv_shop, tv_showRecord,
			tv_totalRecord, tv_showSumAmount, tv_showTotalMoney, tv_showTotalMoney2;
	private CheckBox cb_sort, cb_sort2;
	private ImageButton imgBtn_back, imgBtn_options;
	private Button imgBtn_addshangping, imgBtn_scanbarcode, imgBtn_quickaddware;
	private LinearLayout ll_detail;
	private EditText et_zibianhao, et_remark;
	private RelativeLayout re_shop, re_provide, re_tijiao, re_shanchu, re_dayin, re_update_discount;
	private SwipeListView lv_firsthouseadd;
	private LayoutInflater inflater;
	private View footer;
	private Firsthousem firsthousem;
	private PopupWindow mPopupWindow;
	private FirsthousemAdapter adapter;
	private Dialog dialog;
	/**
	 * qxparam is the first character of MainActivity.rolepublic. Only when it is "1" does the
	 * money total stay visible and does the receiver keep finalMoney up to date; it stays null
	 * when rolepublic is null.
	 */
	private String epname, syserror, custname, qxparam;
	/**
	 * True while a page request is running or about to run; it stops the scroll handler from
	 * starting a second MyTask before the first one has finished.
	 */
	private boolean isLoading;
	/**
	 * Filled by onScroll and compared in onScrollStateChanged; both counts include the footer
	 * view.
	 */
	private int lastVisibleItem, totalItemCount;
	private MybroadcastReceiver receiver;
	/**
	 * Rows loaded so far. MyTask copies it, appends the next page to the copy and then replaces
	 * this reference with the deduplicated result, so it is the base for each following page.
	 */
	private ArrayList<Firsthousem> list = new ArrayList<Firsthousem>();
	/**
	 * Extras passed to the item screens; quick_flag and scanBarcode_flag carry the same value.
	 */
	private static final String flag = "1";
	private static final String quick_flag = "19";
	private static final String scanBarcode_flag = "19";
	/**
	 * Customer id of the note; empty or "0" counts as no customer chosen and blocks adding items,
	 * scanning and submitting.
	 */
	private String custid;
	/**
	 * finaltotal is the server-side item count, finalSum and finalMoney the note's quantity and
	 * money totals; each page response sets them and the receiver then shifts them by deltas.
	 */
	private int finaltotal = 0;
	private double finalMoney = 0;
	private int finalSum = 0;
	/**
	 * Next page to ask the server for; set to 1 before every full reload and advanced only when
	 * the response reports at least one row.
	 */
	private int page = 1;
	/**
	 * When true, MyTask adds sortid 1 to its request; cb_sort switches it.
	 */
	private boolean isSort = true;
	private String order = "desc";// 单据产品逆序排序 asc desc
	private RelativeLayout root_layout;
	/**
	 * Created once, on the first focus of either edit field, so later focus changes do not
	 * register more keyboard monitors.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

	/**
	 * Passed to every FirsthousemAdapter this screen creates.
	 */
	private static final int PROGID = 1314;
	/**
	 * note holds the note id, number and date in that order and stays null until MyNoteNumberTask
	 * succeeds. lastHandno and lastRemark are the values last saved successfully by rightNowSave.
	 */
	private String note[], remark, handno, lastHandno, lastRemark;
	/**
	 * Set by rightNowSave before its request so the worker thread sends only the fields that
	 * changed.
	 */
	private boolean isSameHandno, isSameRemark;
	/**
	 * Number of rows held in the list, as opposed to finaltotal on the server; onLoad compares the
	 * two to know when paging is done.
	 */
	private int showNumber;
	/**
	 * Result code that an item screen returns after the note was submitted there; this screen
	 * passes it on to its own caller and closes.
	 */
	private static final int AAD_COMMIT_FLAG = 7;
	ArrayList<Firsthousem> listFisthousem = new ArrayList<Firsthousem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh_add);
		// Views must exist before setListener wires them, and the receiver is registered before
		// any item screen can broadcast changes.
		initView();// 控件初始化
		setListener();
		registerBroadcast();
		// Until this request returns, note is null: rightNowSave does nothing, delete and submit
		// show an error and back just closes the screen.
		new MyNoteNumberTask().execute();// 获取单据号异步任务
	}

	/* 动态注册广播 */
	private void registerBroadcast() {
		// Listens only for the three item actions sent after an item is added, changed or deleted.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.firsthousemadd");
		filter.addAction("action.firsthousemmodi");
		filter.addAction("action.firsthousemdelete");
		receiver = new MybroadcastReceiver();
		// From API 33 the flag form is used so the receiver does not accept these actions from
		// other apps; older versions only have the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver is not left attached to a
		// finished activity.
		unregisterReceiver(receiver);
	}

	/** 控件初始化 **/
	private void initView() {
		// Operator name and role string are read from static fields on MainActivity.
		epname = MainActivity.epname;
		String rolepublic = MainActivity.rolepublic;

		tv_title = (TextView) findViewById(R.id.tv_wareinh_add_title);
		tv_title.setText("增加客户销售单");
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		imgBtn_back = (ImageButton) findViewById(R.id.im_wareinh_add_back);
		imgBtn_options = (ImageButton) findViewById(R.id.img_wareinh_add_options);
		imgBtn_addshangping = (Button) findViewById(R.id.img_wareinh_add_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareinh_add_barcode);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_wareinh_add_quickadd);
		re_shop = (RelativeLayout) findViewById(R.id.re_wareinh_add_house);
		re_provide = (RelativeLayout) findViewById(R.id.re_wareinh_add_provide);
		re_provide.setVisibility(View.GONE);
		((TextView) findViewById(R.id.textView3)).setText("客    户");
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);
		ll_detail = (LinearLayout) findViewById(R.id.linear_wareinh_add_detail);
		tv_noteNumber = (TextView) findViewById(R.id.tv_wareinh_add_danjuhao);
		tv_noteDate = (TextView) findViewById(R.id.tv_wareinh_add_date);
		tv_shop = (TextView) findViewById(R.id.tv_wareinh_add_shopName);
		et_zibianhao = (EditText) findViewById(R.id.et_wareinh_add_zibianhao);
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);

		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount = (TextView) findViewById(R.id.tv_showSumAmount);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_showTotalMoney);
		tv_showTotalMoney2 = (TextView) findViewById(R.id.tv_showTotalMoney2);

		lv_firsthouseadd = (SwipeListView) findViewById(R.id.id_stickylayout_innerscrollview);

		inflater = LayoutInflater.from(this);
		// The footer is inflated with its loading section hidden and added before the adapter is
		// set; onScrollStateChanged shows that section while a page is loading.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_firsthouseadd.addFooterView(footer);
		// The adapter starts on the same list object; after a page loads, MyTask swaps list for a
		// new ArrayList and hands it to the adapter through onDataChange.
		adapter = new FirsthousemAdapter(this, list, lv_firsthouseadd, PROGID);
		lv_firsthouseadd.setAdapter(adapter);

		// 权限
		if (rolepublic == null) {
			tv_showTotalMoney.setVisibility(View.GONE);
			tv_showTotalMoney2.setVisibility(View.VISIBLE);
		} else {
			qxparam = String.valueOf(rolepublic.charAt(0));
			if (!qxparam.equals("1")) {
				tv_showTotalMoney.setVisibility(View.GONE);
				tv_showTotalMoney2.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		lv_firsthouseadd.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		et_remark.setOnEditorActionListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					isSort = true;
				else
					isSort = false;
				// Toggling the sort box restarts paging: page goes back to 1 and list is cleared
				// before MyTask starts, because its onPreExecute copies list and would otherwise
				// put the old rows in front of the new first page.
				page = 1;
				if (adapter != null) {
					adapter.clear();
					list.clear();
					listFisthousem.clear();
				}
				new MyTask().execute();
			}
		});
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Sets the direction sent as order, asc when checked and desc when not, then
				// reloads from page 1 like cb_sort but only notifies the adapter instead of
				// clearing it.
				if (isChecked) {
					order = "asc";
				} else {
					order = "desc";
				}
				page = 1;
				if (adapter != null) {
					list.clear();
					listFisthousem.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}
		});
		lv_firsthouseadd.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				// Open rows are closed before the item edit screen starts, which gets the same
				// extras as onItemClick.
				lv_firsthouseadd.closeOpenedItems();
				Intent intent = new Intent(CustSalehAddActivity.this, WareoutmModi2Activity.class);
				Firsthousem firsthousem = (Firsthousem) lv_firsthouseadd.getItemAtPosition(position);
				intent.putExtra("note", note);
				intent.putExtra("position", position);
				intent.putExtra("flag", flag);
				String firsthousemid = firsthousem.getId();
				intent.putExtra("firsthousem", firsthousem);
				intent.putExtra("firsthousemid", firsthousemid);
				intent.putExtra("quick_flag", quick_flag);
				intent.putExtra("wareid", firsthousem.getWareid());
				startActivityForResult(intent, 0);
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				// The left offset is recomputed on each open from the current window width minus
				// the item button width; with a 1080 px window and a 200 px button the offset is
				// 880.
				lv_firsthouseadd.setOffsetLeft(BaseTools.getWindowsWidth(CustSalehAddActivity.this)
						- getResources().getDimension(R.dimen.item_btn_width));
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Either edit field starts the same soft-keyboard monitor on root_layout; it reports back
		// through hasShow.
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
	public void hasShow(boolean isShow) {
		if (isShow) {
			Log.v("hasShow", "软键盘弹出");
		} else {
			// Hiding the keyboard is taken as the end of editing and saves hand number and remark;
			// rightNowSave skips the request when neither changed.
			rightNowSave(3);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_wareinh_add_back:
			onBackPressed();
			break;
		case R.id.img_wareinh_add_options:// 弹出菜单
			// On first use this creates the popup; on later uses it only dismisses it if showing,
			// and the next line shows it again.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		case R.id.re_wareinh_add_house:
			Intent it2 = new Intent(CustSalehAddActivity.this, CustomerHelpActivity.class);
			startActivityForResult(it2, 0);
			break;
		case R.id.img_wareinh_add_add:
			custname = tv_shop.getText().toString();
			// A customer name alone is not enough: custid must be non-empty and not "0" before
			// items can be added.
			if (TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid) || "0".equals(custid)) {
				Toast.makeText(CustSalehAddActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(CustSalehAddActivity.this, WaremQuickAdd2Activity.class);
				intent.putExtra("quick_flag", quick_flag);
				intent.putExtra("note", note);
				intent.putExtra("custid", custid);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.img_wareinh_add_barcode:
			String noteno = tv_noteNumber.getText().toString();
			if (TextUtils.isEmpty(noteno)) {
				Toast.makeText(CustSalehAddActivity.this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
			} else {
				custname = tv_shop.getText().toString();
				if (TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid) || "0".equals(custid)) {
					Toast.makeText(CustSalehAddActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
				} else {
					// 进入输码界面
					Intent intent = new Intent(CustSalehAddActivity.this, WareinScanbarcodeActivity.class);
					// The scan screen gets the displayed note number as a string rather than the
					// note array used by the other item screens.
					intent.putExtra("note", noteno);
					intent.putExtra("custid", custid);
					intent.putExtra("scanBarcode_flag", scanBarcode_flag);
					startActivityForResult(intent, 0);
				}
			}
			break;
		case R.id.img_wareinh_add_quickadd:
			custname = tv_shop.getText().toString();
			if (TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid) || "0".equals(custid)) {
				Toast.makeText(CustSalehAddActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			} else {
				// Hand number and remark are passed upper-cased with all spaces removed.
				String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
				String remark = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
				Intent intt = new Intent(CustSalehAddActivity.this, WaremQuickAddActivity.class);
				intt.putExtra("quick_flag", quick_flag);
				intt.putExtra("note", note);
				intt.putExtra("handno", handno);
				intt.putExtra("remark", remark);
				intt.putExtra("custid", custid);
				startActivityForResult(intt, 0);
			}
			break;
		case R.id.re_tijiao:
			// Submitting needs all three parts of note, a customer and at least one item row; only
			// then is the confirmation shown, with flag 1 leading to commit.
			String noteid = note == null ? null : note[0];
			String notenos = note == null ? null : note[1];
			String notedate = note == null ? null : note[2];
			if (noteid != null && notenos != null && notedate != null) {
				custname = tv_shop.getText().toString();
				if (TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid) || "0".equals(custid)) {
					Toast.makeText(CustSalehAddActivity.this, "请先选择店铺", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (adapter.getCount() == 0) {
						Toast.makeText(CustSalehAddActivity.this, "无商品明细,不可提交!", Toast.LENGTH_SHORT)
								.show();
					} else {
						mPopupWindow.dismiss();
						showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
					}
				}
			} else {
				Toast.makeText(CustSalehAddActivity.this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.re_shanchu:
			mPopupWindow.dismiss();
			// Flag 2 makes the confirmation call delete.
			showDialog(2, "单据删除后不能恢复,是否继续删除？");
			break;
		case R.id.re_dayin:
			mPopupWindow.dismiss();
			// Printing only shows a toast here.
			Toast.makeText(CustSalehAddActivity.this, "点击了--打印----", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// With a note, the current header is broadcast with statetag "0" under the back action
		// before the screen closes, so receivers get the unsubmitted totals, hand number and
		// customer. The note number fills both number fields of Firsthouseh.
		if (note != null) {
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String statetag = "0";
			// Unlike commit, the hand number here is taken as typed, without upper-casing or space
			// removal.
			String handno = et_zibianhao.getText().toString();
			String custnames = tv_shop.getText().toString();
			String operant = epname;
			String totalamt = tv_showSumAmount.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			Intent it = new Intent();
			it.setAction("action.firsthousehadd.back");
			Firsthouseh firsthouseh = new Firsthouseh(noteid, noteno, noteno, notedate,
					custid, operant, statetag, handno, totalamt, totalcurr, custnames);
			it.putExtra("firsthouseh", firsthouseh);
			sendBroadcast(it);
			super.onBackPressed();
		} else {
			// Without a note there is nothing to report, so the screen just closes.
			finish();
			Toast.makeText(CustSalehAddActivity.this, "网络信号不好，请重新进入当前界面获取单据号",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done and Next both save the header fields; returning false leaves the keyboard's default
		// handling in place.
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
		// Every child screen is started with request code 0, so the result code alone tells which
		// case applies.
		switch (resultCode) {
		case 31:// 选择客户返回
			// Result 31 comes from the customer picker; a non-empty custid is saved to the note at
			// once through rightNowSave(1).
			Customer cust = (Customer) data.getSerializableExtra("customer");
			custid = cust.getCustid();
			custname = cust.getCustname();
			tv_shop.setText(custname);
			if (TextUtils.isEmpty(custid)) {
				Toast.makeText(CustSalehAddActivity.this, "获取客户资料失败,请重新选择客户",
						Toast.LENGTH_SHORT).show();
			} else {
				rightNowSave(1);
			}
			break;
		case AAD_COMMIT_FLAG:// 提交成功，关闭当前页面
			// Passing the code on lets this screen's caller see the submission as well.
			setResult(AAD_COMMIT_FLAG);
			finish();
			break;
		case 5:
			// list is cleared before MyTask runs because onPreExecute copies it; leftover rows
			// would otherwise sit ahead of page 1.
			page = 1;
			listFisthousem.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			new MyTask().execute();
			break;
		// Like 5, RESULT_OK reloads the list from page 1 after clearing both lists.
		case RESULT_OK:
			page = 1;
			listFisthousem.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			new MyTask().execute();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer is part of the list, so taps on it are ignored.
		if (view == footer) {
			return;
		}
		Intent intent = new Intent(CustSalehAddActivity.this, WareoutmModi2Activity.class);
		Firsthousem firsthousem = (Firsthousem) lv_firsthouseadd.getItemAtPosition(position);
		intent.putExtra("note", note);
		intent.putExtra("position", position);
		intent.putExtra("flag", flag);
		String firsthousemid = firsthousem.getId();
		intent.putExtra("firsthousem", firsthousem);
		intent.putExtra("firsthousemid", firsthousemid);
		intent.putExtra("quick_flag", quick_flag);
		intent.putExtra("wareid", firsthousem.getWareid());
		startActivityForResult(intent, 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		// lastVisibleItem is one past the last visible index, so it equals totalItemCount exactly
		// when the footer is on screen; first 10, 11 visible and 21 total means the bottom is
		// reached.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A load starts only when the list rests at the bottom and no load is running; isLoading
		// is set before onLoad so further idle events do nothing.
		if (lastVisibleItem == totalItemCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();
		}
	}

	private void onLoad() {
		// When the rows held match the server total there is no further page: 20 held of 25 starts
		// another MyTask, while 25 of 25 hides the footer and reports that everything is loaded.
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

	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
		mPopupWindow = new PopupWindow(popupWindow, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// Outside touches and focus, together with a transparent background, let the popup close
		// when the user taps elsewhere.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
		re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
		re_update_discount = (RelativeLayout) popupWindow.findViewById(R.id.re_update_discount);
		// The discount entry is hidden on this screen; only submit, delete and print get click
		// handlers.
		re_update_discount.setVisibility(View.GONE);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
	}

	private void commit() {
		// note is read without a null check; this method is reached only through the confirmation
		// started by the submit option, which has already checked note.
		final String noteid = note[0];
		final String noteno = note[1];
		final String notedate = note[2];
		// All view values are read here on the UI thread and captured as finals before the worker
		// thread starts.
		final String handno = et_zibianhao.getText().toString().toUpperCase().trim()
				.replace(" ", "");
		final String remark = et_remark.getText().toString().trim().replace(" ", "");
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		final String house = tv_shop.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();// 显示滚动条
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("custid", custid);
					jsonObject.put("operant", epname);
					// Commit sends statetag 1, where the back broadcast uses 0.
					jsonObject.put("statetag", "1");
					jsonObject.put("handno", handno);
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);
					jsonObject.put("remark", remark);
					String response = HttpUtils.doPost("updatecustsalehbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// Any response whose text contains syserror is treated as a server error and
					// shown in a prompt, before result is read.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);// 取消滚动条
								ShowDialog.showPromptDialog(CustSalehAddActivity.this, "", "",
										syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						final String msg = json.getString("msg");
						// On result 1 the submitted header goes out as the commit broadcast and
						// the screen closes; any other result shows the server's msg.
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);// 取消滚动条
									Toast.makeText(CustSalehAddActivity.this, "提交成功",
											Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									Firsthouseh firsthouseh = new Firsthouseh(noteid, noteno,
											noteno, notedate, custid, epname, "1",
											handno, totalamt, totalcurr, house);
									it.putExtra("firsthouseh", firsthouseh);
									it.setAction("action.firsthousehadd.commit");
									sendBroadcast(it);
									finish();// 关闭当前页面
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(CustSalehAddActivity.this, msg,
											Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);// 取消滚动条
								}
							});
						}
					}

				} catch (Exception e) {
					// Bad JSON, a missing key or a failed post all end here and are reported as a
					// network problem.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);// 取消滚动条
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/** 弹窗--单据提交,单据删除 **/
	public void showDialog(final int flag, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(CustSalehAddActivity.this);
		builder.setMessage(msg);
		// Not cancelable, so the dialog closes only through one of its buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// flag is the parameter here, not the class constant: 1 runs commit and any other
				// value runs delete.
				if (flag == 1) {
					commit();// 提交
				} else {
					delete();// 删除
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	private void delete() {
		// Unlike commit, delete checks note itself; on result 1 it closes the screen without
		// sending any broadcast.
		if (note == null) {
			Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			return;
		}
		final String noteid = note[0];
		final String noteno = note[1];
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();// 显示滚动条
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					String response = HttpUtils.doPost("delcustsalehbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);// 取消滚动条
								ShowDialog.showPromptDialog(CustSalehAddActivity.this, "", "",
										syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);// 取消滚动条
									Toast.makeText(CustSalehAddActivity.this, "删除成功",
											Toast.LENGTH_SHORT).show();
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);// 取消滚动条
									Toast.makeText(CustSalehAddActivity.this, msg,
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
							LoadingDialog.setLoadingDialogDismiss(dialog);// 取消滚动条
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	// 显示滚动条
	private void showProgressBar() {
		// Can be called from worker threads because it posts to the UI thread; the dialog is
		// created once and shown again if hidden.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(CustSalehAddActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	public void showNumber() {
		// Writes the four counters into their views; money is formatted through
		// ArithUtils.convert.
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_showSumAmount.setText(finalSum + "");
		tv_showTotalMoney.setText(ArithUtils.convert(finalMoney));
	}

	@Override
	public void showNumberChanged() {
		super.showNumberChanged();
		// Hook from the base class: page steps back by one unless already 0 (page 3 becomes 2,
		// page 0 stays 0), one row less is counted both here and on the server, and quantity and
		// money are taken from the adapter.
		if (page == 0) {
			page = 0;
		} else {
			--page;
		}
		showNumber--;
		finaltotal--;
		finalSum = adapter.getTotalAmount(3);
		finalMoney = adapter.getTotalMoney(3);
		showNumber();
	}

	/**
	 * flag 1. 保存客户 3. 保存自编号和备注 其他只提交单据号
	 * **/
	private void rightNowSave(int flag) {
		// Nothing can be saved before the note exists.
		if (note == null) {
			return;
		}
		final String noteid = note[0];
		final String noteno = note[1];
		if (flag == 3) {
			// For flag 3 the hand number is upper-cased and stripped of spaces, the remark only
			// stripped, and both are compared with the last saved values.
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");
			// When both fields are empty with nothing saved before nothing is sent.
			if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {// 两个字段同时为空，不修改
				return;
			}
			// Empty or null saved and current values become empty strings so the equals checks
			// below cannot fail on null.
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
				// 当前输入值与上一次输入值相同，不修改
				return;
			}
			// 当前输入值与上一次输入值相同的字段不提交
			isSameHandno = lastHandno.equals(handno);
			isSameRemark = lastRemark.equals(remark);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();// 显示滚动条
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					// Flag 1 adds custid; any flag other than 1 or 3 sends just id and noteno.
					if (flag == 1) {// 保存客户
						jsonObject.put("custid", custid);
					} else if (flag == 3) {// 保存自编号和备注
						if (!isSameHandno) {
							jsonObject.put("handno", handno);
						}
						if (!isSameRemark) {
							jsonObject.put("remark", remark);
						}
					}
					String response = HttpUtils.doPost("updatecustsalehbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);// 取消滚动条
								ShowDialog.showPromptDialog(CustSalehAddActivity.this, "", "",
										syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);// 取消滚动条
								}
							});
							// The saved values move forward only after a successful reply, so
							// after a failed save the next comparison still sees the fields as
							// changed.
							if (flag == 3) {
								lastHandno = handno;
								lastRemark = remark;
							}
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);// 取消滚动条
									Toast.makeText(CustSalehAddActivity.this, msg,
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
							LoadingDialog.setLoadingDialogDismiss(dialog);// 取消滚动条
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Asks the server to create the note and returns its id, number and date, or null on any
	 * failure.
	 */
	class MyNoteNumberTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// The loading dialog is cancelled and dropped here, so showProgressBar creates a new
			// one next time.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// With no result the screen closes unless the server sent a syserror, in which case it
			// stays so the prompt remains visible.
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
			showProgressBar();// 显示滚动条
			String[] noteInfo = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// custid is added only if a customer has already been chosen.
				if (!TextUtils.isEmpty(custid)) {
					jsonObject.put("custid", custid);
				}
				String response = HttpUtils.doPost("addcustsaleh", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.toString().contains("syserror")) {
					syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustSalehAddActivity.this, "", "", syserror);
						}
					});
				} else {
					int result = json.getInt("result");
					// Only result 1 yields the note array; other results leave noteInfo null and
					// show a toast.
					if (result == 1) {
						noteInfo = new String[3];
						String noteID = json.getString("ID");
						String noteNumber = json.getString("NOTENO");
						String noteDate = json.getString("NOTEDATE");
						noteInfo[0] = noteID;
						noteInfo[1] = noteNumber;
						noteInfo[2] = noteDate;
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CustSalehAddActivity.this, "获取单据号失败，重新再进入此页获取单据号",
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
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return noteInfo;
		}
	}

	/**
	 * Fetches the next page of the note's item rows and returns the rows loaded so far with that
	 * page appended.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Firsthousem>> {

		private String noteNumber;
		private ArrayList<Firsthousem> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is made on the UI thread so the worker appends to its own list while the
			// adapter keeps using list.
			rows = new ArrayList<Firsthousem>(list);
		}

		@Override
		protected void onPostExecute(ArrayList<Firsthousem> result) {
			super.onPostExecute(result);
			// The loading dialog is dismissed whatever the outcome.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (result != null) {
				// Removes repeated ids, keeping the first occurrence (ids 5,7,5 become 5,7). The
				// result becomes list, so this pruning also changes the accumulated list that
				// later pages are copied from.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				// list now points at the fetched rows, and showNumber counts them after duplicates
				// are gone.
				list = result;
				showNumber = result.size();
				if (adapter == null) {
					adapter = new FirsthousemAdapter(CustSalehAddActivity.this, result,
							lv_firsthouseadd, PROGID);
					lv_firsthouseadd.setAdapter(adapter);
					showNumber();
					isLoading = false;
				} else {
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
		protected ArrayList<Firsthousem> doInBackground(String... params) {
			showProgressBar();
			noteNumber = tv_noteNumber.getText().toString();
			// The parser below reads every one of these columns by its upper-case name except
			// noteno, which comes from the screen.
			String fieldlist = "a.id,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
			ArrayList<Firsthousem> list = null;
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
				if (isSort)
					jsonObject.put("sortid", 1);
				String response = HttpUtils.doPost("custsalemcolorsumlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustSalehAddActivity.this, "", "", syserror);
						}
					});
				} else {
					// total, totalamt and totalcurr describe the whole note, so the counters are
					// replaced on each page rather than summed.
					finaltotal = json.getInt("total");
					JSONArray jsonArray = json.getJSONArray("rows");
					// page moves on only when rows exist; a zero total clears quantity and money
					// and returns the copy unchanged.
					if (finaltotal >= 1) {
						++page;
						finalSum = json.getInt("totalamt");
						finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
							String id = obj.getString("ID");
							String noteno = noteNumber;
							// Account and size fields are left empty for each row.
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
							Firsthousem firsthousem = new Firsthousem(id, noteno, accid, wareid,
									colorid, sizeid, amount, wareunit, price, curr, warename,
									colorname, sizename, wareno);
							firsthousem.setImagename(imagename0);
							rows.add(firsthousem);
						}
					} else {
						finalSum = 0;
						finalMoney = 0;
					}
					// On syserror or an exception list stays null, and onPostExecute leaves the
					// current rows in place.
					list = rows;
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
			return list;
		}
	}

	/**
	 * Applies item changes broadcast by other screens to the adapter, then shifts the totals by
	 * the difference the change made to the adapter's own totals, which keeps the server totals
	 * for rows not yet loaded.
	 */
	class MybroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.firsthousemadd")) {
				firsthousem = (Firsthousem) intent.getSerializableExtra("firsthousem");
				// Example: finalSum 50, adapter quantity 30 before and 35 after adding a row gives
				// finalSum 55.
				int oldSum = adapter.getTotalAmount(1);
				// Money is tracked only when qxparam is "1"; otherwise oldMoney is 0 and
				// finalMoney is left alone.
				double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney(3) : 0;
				showNumber = adapter.addItem(firsthousem);
				// A new row adds one to the server count; a change keeps it and a delete removes
				// one.
				finaltotal = finaltotal + 1;
				finalSum = finalSum + adapter.getTotalAmount(1) - oldSum;
				if ("1".equals(qxparam)) {
					finalMoney = finalMoney + adapter.getTotalMoney(3) - oldMoney;
				}
				showNumber();
			} else if (action.equals("action.firsthousemmodi")) {
				firsthousem = (Firsthousem) intent.getSerializableExtra("firsthousem");
				// Position defaults to 0 when the broadcast carries none.
				int position = intent.getIntExtra("position", 0);
				int oldSum = adapter.getTotalAmount(2);
				double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney(3) : 0;
				showNumber = adapter.upData(position, firsthousem);
				finalSum = finalSum + adapter.getTotalAmount(2) - oldSum;
				if ("1".equals(qxparam)) {
					finalMoney = finalMoney + adapter.getTotalMoney(3) - oldMoney;
				}
				showNumber();
			} else if (action.equals("action.firsthousemdelete")) {
				int position = intent.getIntExtra("position", 0);
				int oldSum = adapter.getTotalAmount(3);
				double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney(3) : 0;
				showNumber = adapter.deleteData(position);
				finaltotal = finaltotal - 1;
				finalSum = finalSum + adapter.getTotalAmount(3) - oldSum;
				if ("1".equals(qxparam)) {
					finalMoney = finalMoney + adapter.getTotalMoney(3) - oldMoney;
				}
				showNumber();
			}
		}
	}
}
