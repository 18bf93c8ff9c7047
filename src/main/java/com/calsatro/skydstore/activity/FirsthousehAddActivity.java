/*
 * Creates a new opening-stock inbound note ("增加期初入库单") on the server as soon as the screen opens,
 * then lets the user add, edit and delete its line items, change its shop, hand number and remark,
 * and finally submit or delete the note. onCreate starts MyNoteNumberTask, whose id, number and
 * date fill the shared note array; rightNowSave and delete return early while note is null, and
 * the submit path checks it before asking for confirmation. MyTask pulls the detail rows page by
 * page into listFisthousem and the adapter, while MybroadcastReceiver applies single-row add,
 * modify and delete broadcasts in place and refreshes the totals through showNumber. Network calls
 * run on plain threads or AsyncTasks and post every UI change back through runOnUiThread, all
 * sharing one loading dialog held in the dialog field.
 */
package com.calsatro.skydstore.activity;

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

public class FirsthousehAddActivity extends BaseActivity implements
		TextView.OnEditorActionListener, KeyboardTools.OnSoftKeyboardShowListener {

	private LinearLayout ll_detail;
	private LinearLayout ll_hide;
	private CheckBox cb_sort, cb_sort2;
	private TextView tv_title;
	private ImageButton imgBtn_back;
	private TextView tv_noteNumber, tv_noteDate, tv_shop;
	private RelativeLayout re_shop, re_provide;
	private String accid;
	private Button imgBtn_addshangping;
	private ImageButton imgBtn_options;
	private Button imgBtn_scanbarcode;
	private EditText et_zibianhao, et_remark;
	private String houseid;
	private Dialog dialog;
	private SwipeListView lv_firsthouseadd;
	private FirsthousemAdapter adapter;
	private Firsthousem firsthousem;
	/**
	 * Backing list handed to the adapter in initView; after a successful MyTask it and
	 * listFisthousem refer to the same list object.
	 */
	private ArrayList<Firsthousem> list = new ArrayList<Firsthousem>();
	/**
	 * Rows accumulated across pages; MyTask copies it and appends the next page, so it must be
	 * cleared together with resetting page to 1 before a full reload.
	 */
	ArrayList<Firsthousem> listFisthousem = new ArrayList<Firsthousem>();
	private LayoutInflater inflater;
	private TextView tv_showRecord, tv_totalRecord, tv_showSumAmount,
			tv_showTotalMoney;
	private View footer;
	/**
	 * Total row count reported by the server, adjusted by one on each add or delete broadcast;
	 * onLoad compares it with showNumber to decide whether more pages remain.
	 */
	private int finaltotal = 0;
	/**
	 * Total quantity shown in tv_showSumAmount, taken from the server's totalamt or recomputed by
	 * the adapter.
	 */
	private int finalSum = 0;
	/**
	 * Total money shown in tv_showTotalMoney; only recomputed from broadcasts when qxparam is "1".
	 */
	private double finalMoney = 0.00;
	/**
	 * Next page to request; MyTask advances it only when the server reports at least one row.
	 */
	private int page = 1;
	/**
	 * Number of rows currently loaded in the list, displayed as the shown-record count.
	 */
	private int showNumber;
	private static final int PROGID = 1508;
	/**
	 * Set while a page request is in flight so the scroll listener does not start a second load.
	 */
	private boolean isLoading;
	private static final String scanBarcode_flag = "3";
	private static final String quick_flag = "13";
	private String handno, remark;
	private PopupWindow mPopupWindow;
	private RelativeLayout re_tijiao, re_shanchu, re_dayin, re_update_discount;
	private TextView tv_showTotalMoney2;
	private String qxparam;
	private String epname;
	private String epid;
	private Button imgBtn_quickaddware;
	private MybroadcastReceiver receiver;
	/**
	 * Hand number and remark last confirmed by the server; rightNowSave compares the fields
	 * against these to send only what changed.
	 */
	private String lastHandno, lastRemark;
	/**
	 * Per-field change flags computed by a flag-3 save and copied into finals before the worker
	 * thread starts.
	 */
	private boolean isSameHandno, isSameRemark;
	private static final String flag = "1";
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Holds [id, note number, note date] in that order from MyNoteNumberTask; stays null until it
	 * succeeds, and stays null for good if it fails.
	 */
	private String[] note;
	private RelativeLayout root_layout;
	/**
	 * Keyboard monitor installed on the first focus of either edit field; kept so it is installed
	 * only once.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	private String key;
	private String provname;
	private String accname;
	/**
	 * Server error text from MyNoteNumberTask; when set, a failed note request keeps the screen
	 * open so the prompt dialog stays visible.
	 */
	private String syserror;
	private String housename;
	private float y1 = 0.0F;
	private float y2 = 0.0F;
	/**
	 * When true, MyTask adds sortid 1 to the page request.
	 */
	private boolean isSort = true;
	/**
	 * Sort direction ("asc" or "desc") sent with each page request, toggled by cb_sort2.
	 */
	private String order = "desc";
	/**
	 * Result code that, when returned by a child screen, is passed up to this screen's caller
	 * before this screen closes.
	 */
	private static final int AAD_COMMIT_FLAG = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh_add);
		initView();
		setListener();
		// The note request starts here; until it returns, note is null and the save, delete and
		// submit actions cannot proceed.
		new MyNoteNumberTask().execute();
		// 注册Receiver接收数据
		registerBroadcast();
	}

	/**
	 * Listens for the three row-level actions so a child screen's change updates this list in
	 * place without a server reload.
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
		// Pairs with the registration in onCreate; leaving it out would keep the receiver
		// registered after the activity is gone.
		unregisterReceiver(receiver);
	}

	private void initView() {

		// Session values are read from static fields on MainActivity rather than from the
		// launching intent.
		accname = MainActivity.accname;
		epname = MainActivity.epname;
		houseid = MainActivity.houseid;
		housename = MainActivity.housename;
		epid = MainActivity.epid;
		// 获取权限
		String rolepublic = MainActivity.rolepublic;

		tv_title = (TextView) findViewById(R.id.tv_wareinh_add_title);
		tv_title.setText("增加期初入库单");

		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		imgBtn_back = (ImageButton) findViewById(R.id.im_wareinh_add_back);
		imgBtn_options = (ImageButton) findViewById(R.id.img_wareinh_add_options);
		imgBtn_addshangping = (Button) findViewById(R.id.img_wareinh_add_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareinh_add_barcode);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_wareinh_add_quickadd);

		re_shop = (RelativeLayout) findViewById(R.id.re_wareinh_add_house);
		re_provide = (RelativeLayout) findViewById(R.id.re_wareinh_add_provide);
		re_provide.setVisibility(View.GONE);

		ll_hide = (LinearLayout) findViewById(R.id.linear_wareinh_add);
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
		inflater = LayoutInflater.from(FirsthousehAddActivity.this);
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer is added before setAdapter, which older ListView versions require; it starts
		// hidden and is shown only while a page loads.
		lv_firsthouseadd.addFooterView(footer);
		// The adapter is built on the same list instance that MyTask and the sort listeners clear.
		adapter = new FirsthousemAdapter(FirsthousehAddActivity.this,
				list, lv_firsthouseadd, PROGID);
		lv_firsthouseadd.setAdapter(adapter);

		tv_shop.setText(housename);

		// Money is shown only when the first character of rolepublic is "1"; otherwise, or when
		// rolepublic is null, tv_showTotalMoney2 takes its place and qxparam stays unset or
		// non-"1", so broadcasts never recompute money.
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

		// Toggling resets to page 1 and empties the adapter and both lists before reloading,
		// because MyTask appends onto listFisthousem and would otherwise duplicate rows.
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					isSort = true;
				} else {
					isSort = false;
				}

				page = 1;
				if (adapter != null) {
					adapter.clear();
					list.clear();
					listFisthousem.clear();
				}

				new MyTask().execute();

			}
		});

		// Clears only the backing lists, not the adapter as cb_sort does; the adapter's rows stay
		// until MyTask's result reaches onDataChange.
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					order = "asc";
				} else {
					order = "desc";
				}

				page = 1;
				if (adapter != null) {
					list.clear();
					listFisthousem.clear();
				}
				new MyTask().execute();

			}
		});

		// A tap on a row's front view closes any swiped-open row, then opens the line editor with
		// the note, position and row; the result comes back through onActivityResult or a
		// firsthousemmodi broadcast.
		lv_firsthouseadd.setSwipeListViewListener(new BaseSwipeListViewListener() {

			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				lv_firsthouseadd.closeOpenedItems();

				Intent intent = new Intent(FirsthousehAddActivity.this,
						WareoutmModi2Activity.class);
				Firsthousem firsthousem = (Firsthousem) lv_firsthouseadd
						.getItemAtPosition(position);
				// A null item, such as a tap on the footer, opens nothing.
				if (firsthousem == null) {
					return;
				}
				intent.putExtra("accid", accid);
				intent.putExtra("note", note);
				intent.putExtra("position", position);
				intent.putExtra("flag", flag);
				String firsthousemid = firsthousem.getId();
				intent.putExtra("firsthousem", firsthousem);
				intent.putExtra("firsthousemid", firsthousemid);
				intent.putExtra("quick_flag", quick_flag);
				String wareid = firsthousem.getWareid();
				intent.putExtra("wareid", wareid);
				startActivityForResult(intent, 0);
			}

			// When a row starts to open, the front view's left offset is set to the window width
			// minus item_btn_width, e.g. 1080 - 200 = 880 pixels.
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				lv_firsthouseadd.setOffsetLeft(BaseTools
						.getWindowsWidth(FirsthousehAddActivity.this)
						- getResources().getDimension(
								R.dimen.item_btn_width));
			}
		});

	}

	/**
	 * Either edit field's first focus installs one keyboard monitor on root_layout; it reports
	 * through hasShow.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == et_remark.getId()) {
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools
						.doMonitorSoftKeyWord(root_layout,
								FirsthousehAddActivity.this);
			}
		} else if (v.getId() == et_zibianhao.getId()) {
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools
						.doMonitorSoftKeyWord(root_layout,
								FirsthousehAddActivity.this);
			}
		}

	}

	/**
	 * Hiding the keyboard triggers a flag-3 save, so hand number and remark edits are saved even
	 * when Done is never pressed.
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
		switch (v.getId()) {
		case R.id.im_wareinh_add_back: // 返回
			this.onBackPressed();
			break;

		// getPopuoWindowInstance builds the window on first use, or dismisses it if it is already
		// showing; it is then shown below the options button.
		case R.id.img_wareinh_add_options: // 下拉选项
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);

			break;

		// Opens the shop chooser; its choice returns with result code 4 and is handled in
		// onActivityResult.
		case R.id.re_wareinh_add_house: // 选择店铺

			Intent it2 = new Intent(FirsthousehAddActivity.this,
					HouseHelpActivity.class);
			it2.putExtra("accid", accid);
			it2.putExtra("qxfs", 2);
			startActivityForResult(it2, 0);

			break;

		case R.id.img_wareinh_add_add: // 增加商品

			housename = tv_shop.getText().toString();
			if (TextUtils.isEmpty(housename)) {
				Toast.makeText(FirsthousehAddActivity.this, "请先选择店铺",
						Toast.LENGTH_SHORT).show();
				break;
			}

			Intent it1 = new Intent(FirsthousehAddActivity.this,
					WaremQuickAdd2Activity.class);
			it1.putExtra("quick_flag", quick_flag);
			it1.putExtra("note", note);
			startActivityForResult(it1, 0);

			break;

		// Scanning needs both the note number already shown and a real shop, where houseid "0"
		// counts as no shop.
		case R.id.img_wareinh_add_barcode: // 扫描条形码

			String noteno = tv_noteNumber.getText().toString();
			housename = tv_shop.getText().toString();

			if (TextUtils.isEmpty(noteno)) {
				Toast.makeText(FirsthousehAddActivity.this,
						"单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
				break;
			}

			if (TextUtils.isEmpty(housename) || houseid.equals("0")) {
				Toast.makeText(FirsthousehAddActivity.this, "请先选择店铺",
						Toast.LENGTH_SHORT).show();
				break;
			}

			Intent it4 = new Intent(FirsthousehAddActivity.this,
					WareinScanbarcodeActivity.class);
			it4.putExtra("note", noteno);
			it4.putExtra("houseid", houseid);
			it4.putExtra("scanBarcode_flag", scanBarcode_flag);
			startActivityForResult(it4, 0);

			break;

		case R.id.img_wareinh_add_quickadd: // 快捷增加

			String housename2 = tv_shop.getText().toString();
			if (TextUtils.isEmpty(housename2) || houseid == null
					|| houseid.equals("0")) {
				Toast.makeText(FirsthousehAddActivity.this, "请先选择店铺",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// Hand number and remark are uppercased and stripped of all spaces before being handed
			// to the quick-add screen.
			String handno1 = et_zibianhao.getText().toString().toUpperCase()
					.trim().replace(" ", "");
			String remark1 = et_remark.getText().toString().toUpperCase()
					.trim().replace(" ", "");

			Intent intt = new Intent(FirsthousehAddActivity.this,
					WaremQuickAddActivity.class);
			intt.putExtra("quick_flag", quick_flag);
			intt.putExtra("note", note);
			intt.putExtra("handno", handno1);
			intt.putExtra("remark", remark1);
			startActivityForResult(intt, 0);

			break;

		// Submitting requires the note triple, a shop and at least one detail row; commit itself
		// runs only after the confirmation dialog's positive button.
		case R.id.re_tijiao: // 提交

			String noteid = note == null ? null : note[0];
			String notenos = note == null ? null : note[1];
			String notedate = note == null ? null : note[2];
			String handno = et_zibianhao.getText().toString().toUpperCase()
					.trim().replace(" ", "");
			String housename = tv_shop.getText().toString();

			if (noteid == null || notenos == null || notedate == null) {
				Toast.makeText(FirsthousehAddActivity.this, "单据号获取有问题",
						Toast.LENGTH_SHORT).show();
				break;
			}

			if (houseid.equals("0") || TextUtils.isEmpty(housename)) {
				Toast.makeText(FirsthousehAddActivity.this, "请选择店铺信息",
						Toast.LENGTH_SHORT).show();
				break;
			}

			if (adapter.getCount() == 0) {
				Toast.makeText(FirsthousehAddActivity.this, "无商品明细,不可提交!",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// The popup exists here because these rows are only clickable inside it.
			mPopupWindow.dismiss();

			showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");

			break;

		case R.id.re_shanchu: // 删除
			mPopupWindow.dismiss();
			showDialog(2, "单据删除后不能恢复,是否继续删除？");

			break;

		// Printing only shows a toast.
		case R.id.re_dayin:// 打印
			mPopupWindow.dismiss();
			Toast.makeText(FirsthousehAddActivity.this, "点击了--打印----",
					Toast.LENGTH_SHORT).show();
			break;

		}

	}

	/**
	 * Sends the current header as a Firsthouseh with statetag "0", so a listening screen can show
	 * the note as unsubmitted; without a note it only closes and asks the user to reopen the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		// 返回前诱发一个广播来回填信息
		if (note != null) {
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String statetag = "0";
			String handno = et_zibianhao.getText().toString();
			String housenames = tv_shop.getText().toString();
			String operant = epname;
			String totalamt = tv_showSumAmount.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			Intent it = new Intent();
			it.setAction("action.firsthousehadd.back");
			Firsthouseh firsthouseh = new Firsthouseh(noteid, noteno, noteno,
					notedate, houseid, operant, statetag, handno, totalamt,
					totalcurr, housenames);
			it.putExtra("firsthouseh", firsthouseh);
			sendBroadcast(it);
			super.onBackPressed();

		} else {
			this.finish();
			Toast.makeText(FirsthousehAddActivity.this,
					"网络信号不好，请重新进入当前界面获取单据号",Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Done and Next both save the hand number and remark; returning false leaves the keyboard's
	 * default handling of the action in place.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// 修改单据号、备注及时保存到后台数据库中
			rightNowSave(3);
		} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
			rightNowSave(3);
		}
		return false;
	}

	/**
	 * Dispatches on the result code only, since every child screen is started with request code 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 当进入添加商品界面并成功保存一个货号时或进入明细增加一个商品，返回
		// 此界面时，即刷新当前界面

		switch (resultCode) {
		// RESULT_OK and code 5 both reload from page 1 after clearing both lists, so the appended
		// pages start empty.
		case RESULT_OK:

			page = 1;
			listFisthousem.clear();
			list.clear();
			new MyTask().execute();
			break;

		case 4:
			// For code 4 the intent is expected to carry a WareHouse under "store"; a non-empty
			// houseid is saved at once with flag 1.
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			housename = store.getHousename();
			tv_shop.setText(housename);
			houseid = store.getHouseid();
			if (houseid == null || houseid.equals("")) {
				Toast.makeText(FirsthousehAddActivity.this,
						"获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
			} else {
				rightNowSave(1);
			}
			break;

		case 5:
			page = 1;
			listFisthousem.clear();
			list.clear();

			new MyTask().execute();

			break;

		case AAD_COMMIT_FLAG:

			// Passes the code up so the caller also learns of the commit, then closes this screen.
			setResult(AAD_COMMIT_FLAG);
			finish();

			break;

		default:
			break;
		}

	}

	/**
	 * Opens the same line editor as onClickFrontView, but without the null check on the tapped
	 * item.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(FirsthousehAddActivity.this,
				WareoutmModi2Activity.class);
		Firsthousem firsthousem = (Firsthousem) lv_firsthouseadd
				.getItemAtPosition(position);
		intent.putExtra("accid", accid);
		intent.putExtra("note", note);
		intent.putExtra("position", position);
		intent.putExtra("flag", flag);
		String firsthousemid = firsthousem.getId();
		intent.putExtra("firsthousem", firsthousem);
		intent.putExtra("firsthousemid", firsthousemid);
		intent.putExtra("quick_flag", quick_flag);
		String wareid = firsthousem.getWareid();
		intent.putExtra("wareid", wareid);
		startActivityForResult(intent, 0);
	}

	/**
	 * Records how far the list has scrolled, e.g. first 10 and 8 visible gives lastVisibleItem 18;
	 * totalItemCount includes the footer.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	/**
	 * Loads the next page when scrolling stops with the last item in view and no load is already
	 * running.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);

		// 滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
		if (lastVisibleItem == totalItemCount
				&& scrollState == this.SCROLL_STATE_IDLE) {
			if (isLoading == false) {

				isLoading = true;
				// 加载布局设置显示
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * 加载更多
	 */

	private void onLoad() {

		// When every server row is loaded, e.g. 40 of 40, the footer is hidden and a toast reports
		// that all data is loaded; otherwise MyTask fetches the next page.
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);

			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();

		}

	}

	/**
	 * 获取Popuowindow的实例
	 */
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
	 * A transparent background together with outside touch and focus lets a tap outside close the
	 * popup; the discount row is hidden and the three remaining rows route back to onClick.
	 */
	@SuppressWarnings("deprecation")
	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window, null);
		mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 需要点击的条目
		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
		re_shanchu = (RelativeLayout) popupWindow
				.findViewById(R.id.re_shanchu);
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
		re_update_discount = (RelativeLayout) popupWindow
				.findViewById(R.id.re_update_discount);
		re_update_discount.setVisibility(View.GONE);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);

	}

	/**
	 * 提交
	 */
	private void commit() {
		// 获取各个字段
		final String noteid = note[0];
		// Reads note without a null check; the submit branch of onClick verifies it before the
		// confirmation dialog. All view values are read here on the UI thread and captured as
		// finals for the worker thread.
		final String noteno = note[1];
		final String notedate = note[2];

		final String handno = et_zibianhao.getText().toString().toUpperCase()
				.trim().replace(" ", "");
		final String remark = et_remark.getText().toString().trim()
				.replace(" ", "");
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		final String house = tv_shop.getText().toString();

		// Posts the header with statetag "1"; on result 1 it broadcasts the committed header and
		// closes, on any other result it shows the server's msg.
		new Thread(new Runnable() {

			@Override
			public void run() {

				showProgressBar();
				// 提交请求,json格式上传数据.修改
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("houseid", houseid);
					jsonObject.put("operant", epname);
					jsonObject.put("statetag", "1");
					jsonObject.put("handno", handno);
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);
					jsonObject.put("remark", remark);
					String response = HttpUtils.doPost("updatefirsthousehbyid",
							jsonObject, 0);
					JSONObject json = new JSONObject(response);

					// Any response whose JSON text contains "syserror", even inside a value, is
					// handled as a server error and shown in a prompt dialog.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										FirsthousehAddActivity.this, accid,
										accname, syserror);
							}
						});

					} else {
						final int result = json.getInt("result");

						final String msg = json.getString("msg");

						if (result == 1) {
							// 修改成功，接受到result之后才进行UI操作
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									LoadingDialog
											.setLoadingDialogDismiss(dialog);

									Toast.makeText(
											FirsthousehAddActivity.this, "提交成功",
											Toast.LENGTH_SHORT).show();

									Intent it = new Intent();
									// The committed header carries statetag "1", unlike the "0"
									// sent by onBackPressed.
									Firsthouseh firsthouseh = new Firsthouseh(
											noteid, noteno, noteno, notedate,
											houseid, epname, "1", handno,
											totalamt, totalcurr, house);
									it.putExtra("firsthouseh", firsthouseh);
									it.setAction("action.firsthousehadd.commit");
									sendBroadcast(it);
									finish();

								}
							});

						} else {
							// 有问题 吐丝提醒
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									Toast.makeText(FirsthousehAddActivity.this,
											msg, Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);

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
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();

						}
					});
				}
			}
		}).start();

	}

	/**
	 * 显示提交消息（1，提交,2删除）
	 * 
	 * @param flag
	 *            1提交,其他删除
	 * @param msg
	 *            对话框内容
	 */
	public void showDialog(final int flag, String msg) {
		// 1.创建AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 2.设置对话框内容
		builder.setMessage(msg);
		// 3.设置按钮
		builder.setCancelable(false);
		// flag 1 runs commit and any other value runs delete; the dialog is not cancelable, so the
		// user must pick a button.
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

		// 4.创建并显示对话框
		builder.create().show();

	}

	/**
	 * 删除
	 */
	private void delete() {
		// Does nothing until the note exists; otherwise posts only id and number and, on result 1,
		// closes the screen without sending a broadcast.
		if (note == null) {
			return;
		}
		final String noteid = note[0];
		final String noteno = note[1];
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				// 提交请求,json格式上传数据.删除
				try {
					JSONObject jsonObject = new JSONObject();

					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);

					String response = HttpUtils.doPost(
							"delfirsthousehbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);

					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(FirsthousehAddActivity.this,
										accid, accname, syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");

						if (i == 1) {

							// 删除成功，关闭当前界面
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									LoadingDialog.setLoadingDialogDismiss(dialog);

									Toast.makeText(FirsthousehAddActivity.this, "删除成功",
											Toast.LENGTH_SHORT).show();
									finish();

								}
							});
						}

						else

						{

							// 其他的情况-吐丝提醒

							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									LoadingDialog.setLoadingDialogDismiss(dialog);


									Toast.makeText(FirsthousehAddActivity.this,msg, Toast.LENGTH_SHORT)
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

							LoadingDialog.setLoadingDialogDismiss(dialog);

							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();

						}
					});
				}
			}
		}).start();

	}

	/**
	 * 显示进度条
	 */
	public void showProgressBar() {
		// Reuses the single dialog field, creating it lazily; because it posts to the UI thread,
		// worker threads call it directly.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} else {
					dialog = LoadingDialog
							.getLoadingDialog(FirsthousehAddActivity.this);
					dialog.show();
				}

			}
		});

	}

	/**
	 * 显示记录条数、总数量、总金额
	 */
	public void showNumber() {
		// Writes the loaded count, server total, quantity and money into their views.
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_showSumAmount.setText(finalSum + "");
		String mFinalMoney = ArithUtils.convert(finalMoney);
		// Counts digits after the last dot so a single decimal gets a trailing zero, e.g. "12.5"
		// has length 4 and dot index 2, giving 1, so "12.50" is shown.
		int count = mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1;
		if (count == 1) {
			tv_showTotalMoney.setText(mFinalMoney + "0");
		} else {
			tv_showTotalMoney.setText(mFinalMoney);
		}
	}

	/**
	 * 选中删除后刷新界面
	 */
	@Override
	public void showNumberChanged() {
		// Runs after the adapter removes a row; page steps back by one but not below 0, e.g. 3
		// becomes 2, both counts drop by one and the totals are recomputed from the adapter.
		super.showNumberChanged();
		if (page == 0) {
			page = 0;
		} else {
			page--;
		}

		showNumber--;
		finaltotal--;
		finalSum = adapter.getTotalAmount(3);
		finalMoney = adapter.getTotalMoney(3);
		showNumber();
	}

	/**
	 * 及时保存
	 * 
	 * @param flag
	 *            保存的字段,1店铺,3自编号及备注
	 * 
	 */
	private void rightNowSave(final int flag) {

		// Returns until MyNoteNumberTask has supplied the note.
		if (note == null) {
			return;
		}
		final String noteid = note[0];
		final String noteno = note[1];
		// Flag 3 posts only a field that differs from the last successful save. With lastHandno
		// "A1" and lastRemark "", editing only the remark to "X" sends just remark. If both fields
		// are empty after trimming with nothing saved before, the method returns before any
		// comparison, so nothing is posted.
		if (flag == 3) {

			handno = et_zibianhao.getText().toString().toUpperCase().trim()
					.replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");

			// Nothing to save when both fields are blank with nothing saved before.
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

			if ((lastHandno.equals(handno)) && (lastRemark.equals(remark))) {
				return;
			}

			// 只上传有变化的字段
			isSameHandno = lastHandno.equals(handno);
			// Copies of these flags are read later by the worker thread to decide which fields to include.
			isSameRemark = lastRemark.equals(remark);
		}
		// Values are copied into finals because the fields can change again before the worker
		// thread runs; for flag 1 they are captured but not sent.
		final String saveHandno = handno;
		final String saveRemark = remark;
		final boolean sameHandno = isSameHandno;
		final boolean sameRemark = isSameRemark;

		new Thread(new Runnable() {

			@Override
			public void run() {

				showProgressBar();

				// 提交请求,json格式上传数据.修改
				try {
					JSONObject jsonObject = new JSONObject();

					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);

					// Flag 1 sends only houseid; flag 3 sends only the changed fields.
					if (flag == 1) {
						jsonObject.put("houseid", houseid);

					} else if (flag == 3) {

						if (!sameHandno) {
							jsonObject.put("handno", saveHandno);
						}

						if (!sameRemark) {
							jsonObject.put("remark", saveRemark);
						}
					}

					String response = HttpUtils.doPost(
							"updatefirsthousehbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);

					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(FirsthousehAddActivity.this,
										accid, accname, syserror);
							}
						});
					} else {

						// Only result 1 counts as saved.
						int result = json.getInt("result");

						if (result == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});

							// 及时保存成功后，将当前的handno和remark赋值给last
							if (flag == 3) {
								// The last values are updated on the UI thread and only after the
								// server confirms, so a failed save is attempted again at the next
								// trigger.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										lastHandno = saveHandno;
										lastRemark = saveRemark;
									}
								});

							}
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									LoadingDialog.setLoadingDialogDismiss(dialog);

									Toast.makeText(FirsthousehAddActivity.this,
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
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();

						}
					});
				}
			}
		}).start();

	}

	/**
	 * 异步请求数据(分页查询入库单明细列表)
	 */

	class MyTask extends AsyncTask<String, Void, ArrayList<Firsthousem>> {
		/**
		 * Note number read when the request runs, stamped onto every row built from the response.
		 */
		private String noteNumber;
		/**
		 * Working copy of the accumulated rows that this request appends to and returns.
		 */
		private ArrayList<Firsthousem> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks a load in progress even when the task is started directly, not from the scroll
			// listener.
			isLoading = true;
			// The copy is taken on the UI thread so the background append does not touch the list
			// the adapter is showing.
			rows = new ArrayList<Firsthousem>(listFisthousem);
		}

		@Override
		protected void onPostExecute(ArrayList<Firsthousem> result) {
			super.onPostExecute(result);
			
			// Dismisses the dialog opened by doInBackground's showProgressBar.
			LoadingDialog.setLoadingDialogDismiss(dialog);

			if (result != null) {
				// 去重操作
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId()
								.equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				// On success, result becomes listFisthousem, so list and the accumulated rows stay
				// shared.
				list = result;
				listFisthousem = result;

				// showNumber is the deduplicated size, which onLoad compares with the server
				// total.
				showNumber = result.size();

				if (adapter == null) {

					adapter = new FirsthousemAdapter(
							FirsthousehAddActivity.this, result, lv_firsthouseadd, PROGID);
					lv_firsthouseadd.setAdapter(adapter);

					showNumber();
					isLoading = false;

				} else {

					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
				}

			} else {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.GONE);
			}

		}

		@Override
		protected ArrayList<Firsthousem> doInBackground(String... params) {

			showProgressBar();

			noteNumber = tv_noteNumber.getText().toString();
			// Column list requested from the server; the JSON keys read below are the uppercase
			// forms of these names.
			String fieldlist = "a.id,b.wareid,b.units,b.imagename0,c.colorid,"
					+ "a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
			ArrayList<Firsthousem> list;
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
				// sortid is sent only while cb_sort is checked; otherwise the key is left out.
				if (isSort) {
					jsonObject.put("sortid", 1);
				}
				String response = HttpUtils.doPost("firsthousemcolorsumlist",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);

				String mString = json.toString();
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							ShowDialog.showPromptDialog(
									FirsthousehAddActivity.this, accid,
									accname, syserror);
						}
					});

					list = null;

				} else {
					// 总记录数
					finaltotal = json.getInt("total");
					JSONArray jsonArray = json.getJSONArray("rows");
					// 判断提交的搜索总数量－－－－1代表有商品，0代表没有
					if (finaltotal >= 1) {

						// 当查询到有商品进行遍历,提交一次page才自加
						page = page + 1;

						// 总数量
						finalSum = json.getInt("totalamt");

						// 总金额
						finalMoney = json.getDouble("totalcurr");
						// Money is rounded by ArithUtils.format before showNumber converts it to
						// text.
						finalMoney = ArithUtils.format(finalMoney);
						// Rows are appended to a copy of listFisthousem, which is never cleared
						// here, so the list builds up across pages. Any full reload must clear it and set page
						// back to 1 first, or rows appear twice.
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

							Firsthousem firsthousem = new Firsthousem(id,
									noteno, accid, wareid, colorid, sizeid,
									amount, wareunit, price, curr, warename,
									colorname, sizename, wareno);
							firsthousem.setImagename(imagename0);
							rows.add(firsthousem);
						}

						list = rows;

					} else {
						list = null;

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
				list = null;
			}

			return list;
		}

	}

	/**
	 * 自定义广播接收者
	 */

	class MybroadcastReceiver extends BroadcastReceiver {
		/**
		 * Applies one row change sent by a child screen without reloading from the server.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.firsthousemadd")) // 添加主子表商品(一个商品续录添加)
			{
				firsthousem = (Firsthousem) intent
						.getSerializableExtra("firsthousem");
				// addItem returns the new row count; the server total rises by one to match.
				showNumber = adapter.addItem(firsthousem);
				finaltotal += 1;
				finalSum = adapter.getTotalAmount(1);
				// Money is recomputed only when the role grants the money view.
				if ("1".equals(qxparam)) {
					finalMoney = adapter.getTotalMoney(3);
				}
				showNumber();

			} else if (action.equals("action.firsthousemmodi")) // 修改主子表商品
			{
				firsthousem = (Firsthousem) intent
						.getSerializableExtra("firsthousem");
				// The position defaults to 0 when the extra is missing; an edit changes totals but
				// not counts.
				int position = intent.getIntExtra("position", 0);
				showNumber = adapter.upData(position, firsthousem);

				finalSum = adapter.getTotalAmount(2);
				if ("1".equals(qxparam)) {
					finalMoney = adapter.getTotalMoney(3);
				}
				showNumber();
			} else if (action.equals("action.firsthousemdelete")) {
				int position = intent.getIntExtra("position", 0);
				// deleteData returns the remaining row count; the server total drops by one to
				// match.
				showNumber = adapter.deleteData(position);
				finaltotal -= 1;
				finalSum = adapter.getTotalAmount(3);
				if ("1".equals(qxparam)) {
					finalMoney = adapter.getTotalMoney(3);
				}
				showNumber();
			}

		}

	}

	/**
	 * 异步请求数据(新建期初入库单并获取单据号)
	 * 
	 */
	class MyNoteNumberTask extends AsyncTask<String, Void, String[]> {

		/**
		 * The dialog is cancelled and dropped, so the next showProgressBar builds a new one.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}

			// 如果得到的集合为空的话，说明网络不好，强制退出当前页面
			if (result == null) {
				// On failure note stays null; the screen closes unless syserror was set, which
				// keeps it open behind the error prompt.
				note = result;

				if (syserror == null || syserror.equals("")) {
					finish();

				}

			} else {
				note = result;
				// 先是从后台获取单据号，然后更新到UI
				tv_noteNumber.setText(result[1]);
				tv_noteDate.setText(result[2]);

			}

		}

		@Override
		protected String[] doInBackground(String... params) {

			showProgressBar();

			String[] ss;

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// houseid is sent only when it is non-empty.
				if (!TextUtils.isEmpty(houseid)) {
					jsonObject.put("houseid", houseid);
				}

				String response = HttpUtils.doPost("addfirsthouseh",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);

				if (json.toString().contains("syserror")) {
					syserror = json.getString("syserror");

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									FirsthousehAddActivity.this, accid,
									accname, syserror);
						}
					});
					ss = null;
				} else {

					int result = json.getInt("result");

					if (result == 1) {
						// Builds the array in the order [ID, NOTENO, NOTEDATE] that every reader
						// of note relies on.
						ss = new String[3];
						String noteID = json.getString("ID");
						// 单据号
						String noteNumber = json.getString("NOTENO");
						// 时间
						String noteDate = json.getString("NOTEDATE");
						ss[0] = noteID;
						ss[1] = noteNumber;
						ss[2] = noteDate;
					} else {
						ss = null;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(FirsthousehAddActivity.this,
										"获取单据号失败，重新再进入此页获取单据号",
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
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();

					}
				});

				ss = null;
			}
			return ss;
		}
	}
}
