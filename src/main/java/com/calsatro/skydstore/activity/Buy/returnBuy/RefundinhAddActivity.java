/*
 * Creates a purchase return note on the server and edits it line by line. On start,
 * MyNoteNumberTask fetches the note id, number and date into note; most later actions need it.
 * Choosing a shop or provider, and editing the handno or remark, is saved at once by rightNowSave.
 * Line editing happens in child screens, which report back through result codes and broadcasts.
 * MyTask pages the lines into listWareinm and the adapter, while finaltotal, finalSum and
 * finalMoney hold the note totals that showNumber() displays. loadGen, guarded by listWareinm,
 * makes a page load that was started before a sort change or reload drop its rows.
 */
package com.calsatro.skydstore.activity.Buy.returnBuy;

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
import com.calsatro.skydstore.activity.NoteCharge2Activity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.activity.WareinScanbarcodeActivity;
import com.calsatro.skydstore.activity.WaremQuickAdd2Activity;
import com.calsatro.skydstore.activity.WaremQuickAddActivity;
import com.calsatro.skydstore.adapter.WareinmAdapter;
import com.calsatro.skydstore.domain.Provide;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is passed as its own listener for clicks, list item clicks, scrolling and focus
 * changes, whose handlers it overrides from BaseActivity. It also listens for editor actions and
 * for the soft keyboard showing or hiding.
 */
public class RefundinhAddActivity extends BaseActivity implements
		TextView.OnEditorActionListener, KeyboardTools.OnSoftKeyboardShowListener {

	/**
	 * Shows the loaded lines. The broadcast receiver reads the amount and money totals from it
	 * before and after each change.
	 */
	private WareinmAdapter adapter;
	/**
	 * Holds the server-issued id, note number and date, in that order. It stays null until
	 * MyNoteNumberTask succeeds, and stays null if that task fails; submit, delete, back and
	 * rightNowSave all check it or index it.
	 */
	private String[] note;
	private TextView tv_title;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_options;
	private Button imgBtn_addshangping;
	private RelativeLayout re_shop;
	private RelativeLayout re_provide;
	private TextView tv_noteNumber;
	private TextView tv_noteDate;
	private TextView tv_shop;
	private TextView tv_provider;
	private EditText et_zibianhao;
	private EditText et_remark;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private TextView tv_showSumAmount;
	private TextView tv_showTotalMoney;
	private TextView tv_showTotalMoney2;
	private RelativeLayout re_charge;
	private TextView tv_charge;
	private LinearLayout ll_detail;
	private ImageView iv_charge;

	// 菜单窗口
	private PopupWindow mPopupWindow;
	// 提交
	private RelativeLayout re_tijiao;
	// 删除单
	private RelativeLayout re_shanchu;
	// 打印
	private RelativeLayout re_dayin;
	// 改变优惠
	private RelativeLayout re_update_discount;

	private SwipeListView lv_wareinhadd;
	private LayoutInflater inflater;
	private View footer;
	/**
	 * After the first successful page load, onPostExecute points this field at listWareinm itself,
	 * so from then on clearing either one clears both.
	 */
	private ArrayList<Wareinm> list = new ArrayList<Wareinm>();

	/**
	 * Set by onScroll. It includes the footer row, so it is one more than the number of loaded
	 * lines.
	 */
	private int totalItemCount;
	private int lastVisibleItem;
	/**
	 * True while a page load is running or pending; onScrollStateChanged checks it so that
	 * reaching the bottom does not start a second load.
	 */
	private boolean isLoading;
	private Wareinm wareinm;

	private String housename;

	private String provname;

	private String epid;

	private String houseid;

	private String provid;

	/**
	 * First character of MainActivity.rolepublic. Only "1" shows the total money and the discount
	 * menu entry; it stays null when rolepublic is null.
	 */
	private String qxparam;

	/**
	 * Row count that the server reports for the note. Broadcast adds and deletes adjust it by one,
	 * and onLoad compares it with showNumber to decide whether more pages exist.
	 */
	private int finaltotal = 0;

	/**
	 * Number of lines held after de-duplication, set from the merged list or from the adapter's
	 * add, update and delete results.
	 */
	private int showNumber;
	/**
	 * Total amount and total money of the note, first taken from the server reply and then shifted
	 * by the receiver's before-and-after differences.
	 */
	private int finalSum = 0;
	private double finalMoney = 0;

	// 广播接收者
	private MybroadcastReceiver receiver;
	/**
	 * Set only when the note-number request returns a syserror. A non-empty value keeps the
	 * activity open after that failure so the server message stays visible.
	 */
	private String syserror;
	// 采购进价类型
	public String prov_pricetype = "0";
	// 单据优惠
	public String prov_discount = "1";

	private String epname;
	/**
	 * Shared loading dialog. showProgressBar creates it lazily and reuses it; the worker threads
	 * only dismiss it, while the AsyncTask onPostExecute methods cancel it and set it back to
	 * null.
	 */
	private Dialog dialog;
	private static final String flag = "1";
	/**
	 * Result code that a child screen returns once the note has been submitted there; it is passed
	 * up and this screen finishes.
	 */
	private static final int AAD_COMMIT_FLAG = 7;
	/**
	 * Next page to request. It is reset to 1 for every full reload and is advanced only by a
	 * MyTask whose generation still matches loadGen.
	 */
	private int page = 1;

	private static final String quick_flag = "3";
	private static final String scanBarcode_flag = "2";
	/**
	 * When true, MyTask adds sortid 1 to the request; cb_sort toggles it.
	 */
	private boolean isSort = true;
	private CheckBox cb_sort;
	/**
	 * Sort direction sent with each page request, "desc" or "asc", switched by cb_sort2.
	 */
	private String order = "desc";
	private CheckBox cb_sort2;
	private LinearLayout ll_hide;
	/**
	 * Accumulates every loaded page. It is also the lock under which loadGen and page are changed
	 * and checked.
	 */
	ArrayList<Wareinm> listWareinm = new ArrayList<Wareinm>();
	// Raised on each sort or order change so that a page load started before it is dropped.
	private int loadGen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before setListener, because setListener attaches handlers to the views
		// that initView looks up. The note-number request uses the houseid that initView copies
		// from MainActivity.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_wareinh_add);
		initView();
		setListener();
		new MyNoteNumberTask().execute();
		// The receiver is registered after the views and adapter exist, because its handlers use
		// the adapter directly.
		registerBroadcast();
	}

	/**
	 * Listens for line add, modify and delete broadcasts from the line screens. The receiver is
	 * kept in a field so that onDestroy can unregister the same instance.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.refundinmadd");
		filter.addAction("action.refundinmmodi");
		filter.addAction("action.refundinmdelete");
		receiver = new MybroadcastReceiver();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Copies the operator, shop and permission values from the static fields on MainActivity, then
	 * looks up the views and builds the list with its footer and adapter.
	 */
	private void initView() {
		epname = MainActivity.epname;
		houseid = MainActivity.houseid;
		String rolepublic = MainActivity.rolepublic;
		housename = MainActivity.housename;
		epid = MainActivity.epid;
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		tv_title = (TextView) findViewById(R.id.tv_wareinh_add_title);
		tv_title.setText("增加采购退库单");
		imgBtn_back = (ImageButton) findViewById(R.id.im_wareinh_add_back);
		imgBtn_options = (ImageButton) findViewById(R.id.img_wareinh_add_options);
		imgBtn_addshangping = (Button) findViewById(R.id.img_wareinh_add_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareinh_add_barcode);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_wareinh_add_quickadd);
		re_shop = (RelativeLayout) findViewById(R.id.re_wareinh_add_house);
		re_provide = (RelativeLayout) findViewById(R.id.re_wareinh_add_provide);
		tv_noteNumber = (TextView) findViewById(R.id.tv_wareinh_add_danjuhao);
		tv_noteDate = (TextView) findViewById(R.id.tv_wareinh_add_date);
		tv_shop = (TextView) findViewById(R.id.tv_wareinh_add_shopName);
		tv_provider = (TextView) findViewById(R.id.tv_wareinh_add_provideName);
		et_zibianhao = (EditText) findViewById(R.id.et_wareinh_add_zibianhao);
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount = (TextView) findViewById(R.id.tv_showSumAmount);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_showTotalMoney);
		tv_showTotalMoney2 = (TextView) findViewById(R.id.tv_showTotalMoney2);
		re_charge = (RelativeLayout) findViewById(R.id.re_wareinh_add_charge);
		iv_charge = (ImageView) findViewById(R.id.iv_wareinh_add_charge);
		tv_charge = (TextView) findViewById(R.id.tv_wareinh_add_charge);
		re_charge.setVisibility(View.VISIBLE);
		lv_wareinhadd = (SwipeListView) findViewById(R.id.id_stickylayout_innerscrollview);
		ll_hide = (LinearLayout) findViewById(R.id.linear_wareinh_add);
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);
		ll_detail = (LinearLayout) findViewById(R.id.linear_wareinh_add_detail);
		inflater = LayoutInflater.from(this);
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// The footer's loading row is hidden until a scroll to the bottom starts a page load.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer is added before setAdapter, because on older Android versions ListView
		// accepts header and footer views only before an adapter is set.
		lv_wareinhadd.addFooterView(footer);
		// The adapter starts over the same list object that reload paths clear.
		adapter = new WareinmAdapter(RefundinhAddActivity.this, list,
				lv_wareinhadd, quick_flag);
		lv_wareinhadd.setAdapter(adapter);

		tv_shop.setText(housename);

		// 若无总金额权限,则隐藏总金额字段
		if (rolepublic == null) {
			tv_showTotalMoney.setVisibility(View.GONE);
			tv_showTotalMoney2.setVisibility(View.VISIBLE);

		} else {
			// Only the first character of rolepublic decides the money permission; for example,
			// "1010" gives "1" and keeps the total money visible.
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
		re_provide.setOnClickListener(this);
		lv_wareinhadd.setOnItemClickListener(this);
		lv_wareinhadd.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		et_remark.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		re_charge.setOnClickListener(this);
		// Flipping either sort box reloads from page 1. Raising loadGen under the listWareinm lock
		// makes any MyTask already running discard its page, so rows sorted the old way are not
		// mixed into the new list.
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isSort = true;
				} else {
					isSort = false;
				}
				synchronized (listWareinm) {
					loadGen++;
					page = 1;
					if (null != adapter) {
						adapter.clear();
						list.clear();
						listWareinm.clear();
					}
				}
				new MyTask().execute();
			}
		});
		// Same reload pattern as cb_sort, but it switches the order sent to the server and
		// notifies the adapter instead of clearing it.
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					order = "asc";

				} else {
					order = "desc";
				}
				synchronized (listWareinm) {
					loadGen++;
					page = 1;
					if (null != adapter) {
						list.clear();
						listWareinm.clear();
						adapter.notifyDataSetChanged();
					}
				}
				new MyTask().execute();
			}
		});

		lv_wareinhadd
				.setSwipeListViewListener(new BaseSwipeListViewListener() {
					@Override
					public void onClickFrontView(int position) {
						// Tapping the front of a swiped row closes any open rows and opens the
						// same line editor as onItemClick, with the same extras.
						super.onClickFrontView(position);
						lv_wareinhadd.closeOpenedItems();
						Intent it4 = new Intent(RefundinhAddActivity.this,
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
						it4.putExtra("houseid", houseid);
						it4.putExtra("provid", provid);
						it4.putExtra("quick_flag", quick_flag);
						it4.putExtra("wareid", wareinm.getWareid());
						startActivityForResult(it4, 0);
					}

					@Override
					public void onStartOpen(int position, int action,
							boolean right) {
						// The offset is the window width minus the button width, so an opened row
						// leaves exactly item_btn_width of buttons visible. For example, width
						// 1080 and button 200 give 880.
						super.onStartOpen(position, action, right);
						// 设置按钮所在的listView距离右边的距离
						lv_wareinhadd.setOffsetLeft(BaseTools
								.getWindowsWidth(RefundinhAddActivity.this)
								- getResources().getDimension(
										R.dimen.item_btn_width));
					}
				});
	}

	/**
	 * Created once, on first focus of either edit field, and never replaced; later focus changes
	 * reuse it.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	private RelativeLayout root_layout;
	/**
	 * Values from the last successful handno and remark save. rightNowSave compares against them
	 * to skip unchanged saves and to send only the field that changed.
	 */
	private String lastRemark;
	private String lastHandno;
	private boolean isSameRemark;
	private boolean isSameHandno;
	private String remark;
	private String handno;
	/**
	 * Written by rightNowSave's worker thread; nothing shown here reads it.
	 */
	private int change_tag;

	private Button imgBtn_scanbarcode;

	private Button imgBtn_quickaddware;

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Both edit fields start the same soft-keyboard monitor. The monitor is installed only
		// once, and when the keyboard closes it calls hasShow(false), which saves the fields.
		if (v.getId() == et_remark.getId()) {
			if (null == onGlobalLayoutListener) {
				onGlobalLayoutListener = KeyboardTools
						.doMonitorSoftKeyWord(root_layout, this);
			}
		} else if (v.getId() == et_zibianhao.getId()) {
			if (null == onGlobalLayoutListener) {
				onGlobalLayoutListener = KeyboardTools
						.doMonitorSoftKeyWord(root_layout, this);
			}
		}

	}

	@Override
	public void hasShow(boolean isShow) {
		// Closing the keyboard is treated as the end of editing, so handno and remark are saved
		// with flag 3.
		if (isShow) {
			Log.v("hasShow", "软键盘弹出");
		} else {
			rightNowSave(3);
		}
	}

	@Override
	public void onClick(View v) {
		// Every child screen is started with request code 0; onActivityResult tells the results
		// apart by result code.
		switch (v.getId()) {
		// 返回退出当前界面
		case R.id.im_wareinh_add_back:
			onBackPressed();
			break;
		// 点击弹菜单
		case R.id.img_wareinh_add_options:
			// Creates the popup on first use, or dismisses it if it is already showing, before it
			// is shown again under the options button.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		// 选择店铺
		case R.id.re_wareinh_add_house:
			Intent it2 = new Intent(this, HouseHelpActivity.class);
			// qxfs 2 is passed to the shop picker, whose result comes back with result code 4.
			it2.putExtra("qxfs", 2);
			startActivityForResult(it2, 0);
			break;
		// 选择供应商
		case R.id.re_wareinh_add_provide:
			Intent it3 = new Intent(this, ProvideHelpActivity.class);
			it3.putExtra("isVisible", true);
			startActivityForResult(it3, 0);
			break;
		// 销售费用
		case R.id.re_wareinh_add_charge:
			// The charges screen takes the displayed note number, so it cannot open before
			// MyNoteNumberTask has filled that number in.
			String noteno5 = tv_noteNumber.getText().toString().trim();
			if (TextUtils.isEmpty(noteno5)) {
				Toast.makeText(this, "单据号为空不能选销售费用！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent it15 = new Intent(this, NoteCharge2Activity.class);
			it15.putExtra("noteno", noteno5);
			it15.putExtra("progid", 1103);
			it15.putExtra("flag", "1");
			it15.putExtra("statetag", "0");
			startActivityForResult(it15, 0);
			break;
		// 添加商品
		case R.id.img_wareinh_add_add:
			// A houseid of "0" is treated the same as no shop selected; providers are checked the
			// same way just below.
			if (TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
				Toast.makeText(this, "请选择店铺", Toast.LENGTH_SHORT).show();
				return;
			}

			String provname = tv_provider.getText().toString();
			if (TextUtils.isEmpty(provname) || TextUtils.isEmpty(provid)
					|| "0".equals(provid)) {
				Toast.makeText(this, "请先选择供应商", Toast.LENGTH_SHORT).show();
				return;
			}

			Intent it1 = new Intent(this, WaremQuickAdd2Activity.class);
			it1.putExtra("quick_flag", "3");
			it1.putExtra("note", note);
			it1.putExtra("prov_pricetype", prov_pricetype);
			it1.putExtra("prov_discount", prov_discount);
			it1.putExtra("houseid", houseid);
			it1.putExtra("provid", provid);
			startActivityForResult(it1, 0);
			break;
		// 扫描条形码
		case R.id.img_wareinh_add_barcode:
			// The barcode screen is given the displayed note number rather than the note array,
			// and it is blocked while that text is empty.
			String provnames = tv_provider.getText().toString();
			String noteno = tv_noteNumber.getText().toString();
			if (TextUtils.isEmpty(noteno)) {
				Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
				Toast.makeText(this, "请选择店铺", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(provnames) || TextUtils.isEmpty(provid)
					|| "0".equals(provid)) {
				Toast.makeText(this, "请选择供应商", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent it4 = new Intent(this, WareinScanbarcodeActivity.class);
			it4.putExtra("note", noteno);
			it4.putExtra("houseid", houseid);
			it4.putExtra("prov_pricetype", prov_pricetype);
			it4.putExtra("prov_discount", prov_discount);
			it4.putExtra("scanBarcode_flag", scanBarcode_flag);
			startActivityForResult(it4, 0);
			break;
		case R.id.img_wareinh_add_quickadd:
			if (TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
				Toast.makeText(this, "请选择店铺", Toast.LENGTH_SHORT).show();
				return;
			}

			String provname3 = tv_provider.getText().toString();
			if (TextUtils.isEmpty(provname3) || TextUtils.isEmpty(provid)
					|| "0".equals(provid)) {
				Toast.makeText(this, "请选择供应商", Toast.LENGTH_SHORT).show();
				return;
			}
			// Handno and remark are upper-cased and stripped of all spaces before being passed to
			// the quick-add screen.
			String handno1 = et_zibianhao.getText().toString().toUpperCase()
					.trim().replace(" ", "");
			String remark1 = et_remark.getText().toString().toUpperCase()
					.trim().replace(" ", "");
			Intent intt = new Intent(this, WaremQuickAddActivity.class);
			intt.putExtra("prov_pricetype", prov_pricetype);
			intt.putExtra("prov_discount", prov_discount);
			intt.putExtra("quick_flag", "3");
			intt.putExtra("houseid", houseid);
			intt.putExtra("handno", handno1);
			intt.putExtra("remark", remark1);
			// 传单据号过去
			intt.putExtra("note", note);
			// 供应商id—provid
			intt.putExtra("provid", provid);
			startActivityForResult(intt, 0);
			break;
		// 提交单据
		case R.id.re_tijiao:
			// Submission is checked step by step: note present, all three note parts present,
			// shop, provider, then at least one line. Only then is the confirmation dialog shown.
			if (note == null) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				return;
			}
			String noteid = note[0];
			String notenos = note[1];
			String notedate = note[2];
			String handno = et_zibianhao.getText().toString().toUpperCase()
					.trim().replace(" ", "");
			if (noteid == null || notenos == null || notedate == null) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();

				return;
			}

			if (TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
				Toast.makeText(this, "请选择店铺", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(provid) || "0".equals(provid)) {
				Toast.makeText(this, "请选择供应商", Toast.LENGTH_SHORT).show();
				return;
			}

			// The count comes from the adapter, not from the list view, so the footer row is not
			// included.
			if (adapter.getCount() == 0) {
				Toast.makeText(RefundinhAddActivity.this, "无商品明细,不可提交!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// mPopupWindow exists here, because this entry and the delete, discount and print
			// entries are views inside the popup.
			mPopupWindow.dismiss();
			// Dialog flag 1 runs commit() on confirm; any other flag runs delete().
			showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
			break;
		// 删除单据
		case R.id.re_shanchu:
			mPopupWindow.dismiss();
			if (note == null) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				break;
			}
			showDialog(2, "单据删除后不能恢复,是否继续删除？");
			break;
		// 改变单据折扣
		case R.id.re_update_discount:
			mPopupWindow.dismiss();
			showUpdateDialog();
			break;
		// 打印
		case R.id.re_dayin:
			mPopupWindow.dismiss();
			Toast.makeText(this, "点击了--打印----", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {

		// With a note, leaving broadcasts its draft summary with statetag "0" so the listening
		// screen can show the unsubmitted note. Without a note, the screen just closes and shows a
		// message.
		if (note != null) {
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String statetag = "0";
			String handno = et_zibianhao.getText().toString();
			String house = tv_shop.getText().toString();
			String provide = tv_provider.getText().toString();
			String operant = epname;
			String totalamt = tv_showSumAmount.getText().toString();
			// The money text is read from tv_showTotalMoney even when that view is hidden for lack
			// of permission.
			String totalcurr = tv_showTotalMoney.getText().toString();
			Intent it = new Intent();
			it.setAction("action.refundinhadd.back");
			Wareinh wareinh = new Wareinh(noteid, noteno, "", notedate, provid,
					houseid, statetag, handno, totalamt, totalcurr, provide,
					house, operant);
			it.putExtra("wareinh", wareinh);
			sendBroadcast(it);
			super.onBackPressed();
		} else {
			this.finish();
			Toast.makeText(this, "网络信号不好，请重新进入当前界面获取单据号",
					Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// 6 and 5 are EditorInfo.IME_ACTION_DONE and IME_ACTION_NEXT; both save handno and remark
		// at once.
		if (actionId == 6) {

			// 立即保存
			rightNowSave(3);
		} else if (actionId == 5) {
			rightNowSave(3);
		}

		// Returning false leaves the keyboard's default handling, such as moving focus or closing,
		// in place.
		return false;
	}

	/**
	 * 弹出修改折扣对话框
	 */
	private void showUpdateDialog() {
		// The input is checked one character at a time. "1", "0" and forms such as "0.85" pass;
		// ".5", "2", "12" and "0." are rejected, and a rejected field is cleared.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_update_discount);
		final EditText et = (EditText) dialog
				.findViewById(R.id.et_custom_update_discount);
		Button btn = (Button) dialog.findViewById(R.id.btn_custom_update_discount);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newDiscount = et.getText().toString().trim()
						.replace(" ", "");
				if (TextUtils.isEmpty(newDiscount)) {
					Toast.makeText(RefundinhAddActivity.this, "请输入将要修改的折扣！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (newDiscount.equals(".") || newDiscount.charAt(0) == '.') {
					Toast.makeText(RefundinhAddActivity.this, "请输入正确的折扣格式！",
							Toast.LENGTH_SHORT).show();
					et.setText("");
					return;
				}

				// Only the first character is parsed as a digit. For "0.85" it gives 0, which
				// passes; for "2" it gives 2, which is rejected.
				int number = Integer.parseInt(Character
						.toString(newDiscount.charAt(0)));
				if (number > 1) {
					et.setText("");
					Toast.makeText(RefundinhAddActivity.this, "请输入小于1的折扣数",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// For longer inputs the first two characters must be "0." and something must
				// follow, so "1.5" and "05" both fail here.
				if (newDiscount.length() > 1) {
					if (newDiscount.charAt(0) != '0') {
						et.setText("");
						Toast.makeText(RefundinhAddActivity.this, "请输入小于1的折扣",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (newDiscount.charAt(1) != '.') {
						et.setText("");
						Toast.makeText(RefundinhAddActivity.this, "请输入小于1的折扣",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (newDiscount.equals("0.")) {
						et.setText("");
						Toast.makeText(RefundinhAddActivity.this, "请输入小于1的折扣",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				dialog.dismiss();
				changeDiscount(newDiscount);

			}
		});
		dialog.show();
	}

	/*
	 * 更改单据折扣
	 * 
	 * @param discount
	 */
	protected void changeDiscount(final String discount) {
		// Sends the typed discount for the whole note.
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
					jsonObject.put("lastop", epname);
					String response = HttpUtils.doPost("changewareinmdisc",
							jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// This check searches the whole reply text for "syserror", while the other
					// requests here use json.has().
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										RefundinhAddActivity.this, "", "",
										syserror);
							}
						});
						return;
					}
					int i = json.getInt("result");
					final String msg = json.getString("msg");
					// The success path does not dismiss the dialog itself; the reload's
					// MyTask.onPostExecute cancels it once the repriced lines arrive.
					if (i == 1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Repriced lines are reloaded from page 1 after all three
								// collections are cleared, so old prices are not merged with new
								// ones.
								page = 1;

								adapter.clear();
								list.clear();
								listWareinm.clear();
								new MyTask().execute();
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(RefundinhAddActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (final Exception e) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Every child screen is started with request code 0, so only the result code tells them
		// apart. 4 is shop, 32 is provider, 7 is commit, 14 is charges, and 5 and RESULT_OK reload
		// the lines.
		switch (resultCode) {
		// 选择店铺
		case 4:
			// The shop id is assigned before the empty check, so a shop without an id still
			// replaces the previous one, but it is not saved to the server.
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			housename = store.getHousename();
			tv_shop.setText(housename);
			houseid = store.getHouseid();
			if (TextUtils.isEmpty(houseid)) {
				Toast.makeText(this, "获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
				break;
			}
			// 立即保存
			rightNowSave(1);

			break;
		// 选择供应商
		case 32:
			Provide prov = (Provide) data.getSerializableExtra("provide");
			// The provider's price type and discount replace the current ones first, so that
			// rightNowSave(2) and the changeDiscount() that follows it use the new values.
			prov_pricetype = prov.getPricetype();
			prov_discount = prov.getDiscount();
			provid = prov.getProvid();
			provname = prov.getProvname();
			tv_provider.setText(provname);

			if (TextUtils.isEmpty(provid)) {
				Toast.makeText(this, "获取供应商失败,请重新选择供应商", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// 立即保存
			rightNowSave(2);
			break;
		case AAD_COMMIT_FLAG:
			// The submitted-note result code is passed up to the caller before this screen closes.
			setResult(AAD_COMMIT_FLAG);
			finish();
			break;
		// 销售费用
		case 14:
			String money = data.getStringExtra("chargeMoney");
			tv_charge.setText(money);
			break;
		case 5:
			// Result code 5 and RESULT_OK both reload all lines from page 1 after clearing the
			// accumulated ones.
			listWareinm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			new MyTask().execute();
			break;
		case RESULT_OK:
			page = 1;
			listWareinm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			new MyTask().execute();
			break;

		default:
			break;
		}

	}

	/*
	 * 条目的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer row has no data item, so getItemAtPosition returns null for it and the tap is
		// ignored.
		Intent it4 = new Intent(RefundinhAddActivity.this,
				WareoutmModi2Activity.class);
		Wareinm wareinm = (Wareinm) lv_wareinhadd.getItemAtPosition(position);
		if (wareinm == null) {
			return;
		}
		it4.putExtra("note", note);
		// The position is sent to the editor, which sends it back in its modify or delete
		// broadcast for adapter.upData or adapter.deleteData.
		it4.putExtra("position", position);
		it4.putExtra("prov_pricetype", prov_pricetype);
		it4.putExtra("prov_discount", prov_discount);
		it4.putExtra("flag", flag);
		String wareinmid = wareinm.getId();
		it4.putExtra("wareinm", wareinm);
		it4.putExtra("wareinmid", wareinmid);
		it4.putExtra("houseid", houseid);
		it4.putExtra("provid", provid);
		it4.putExtra("quick_flag", quick_flag);
		it4.putExtra("wareid", wareinm.getWareid());
		startActivityForResult(it4, 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		// lastVisibleItem equals totalItemCount only when the footer is on screen. For example, 20
		// lines plus the footer make 21, and first 12 with 9 visible also gives 21.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A page load starts only when scrolling has stopped with the footer in view and no other
		// load is running.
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

	private void onLoad() {
		// When every reported row is already held, no request is made. For example, 25 rows on the
		// server with 20 shown loads the next page; 25 of 25 ends with a message.
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/** -------------------弹出菜单---------------------- */
	private void getPopuoWindowInstance() {
		if (null != mPopupWindow) {
			// A popup that already exists is never rebuilt, so its views and listeners are set up
			// once.
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}

	/**
	 * The popup is focusable and touchable outside, with a transparent background, so a tap
	 * outside it closes it.
	 */
	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window, null);
		mPopupWindow = new PopupWindow(popupWindow,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
		re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
		re_update_discount = (RelativeLayout) popupWindow
				.findViewById(R.id.re_update_discount);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_update_discount.setOnClickListener(this);
		// Without the money permission, the discount entry is hidden.
		if (!"1".equals(qxparam)) {
			re_update_discount.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks the note submitted by sending statetag "1" with the current handno, remark, shop,
	 * provider and the displayed totals. On success it broadcasts the submitted note and closes.
	 */
	private void commit() {
		final String noteid = note[0];
		final String noteno = note[1];
		final String notedate = note[2];
		final String handno = et_zibianhao.getText().toString().toUpperCase()
				.trim().replace(" ", "");
		final String remark = et_remark.getText().toString().trim()
				.replace(" ", "");
		if (noteid == null || noteno == null || notedate == null) {
			Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();

			return;
		}
		// The totals sent are the displayed texts, already formatted by showNumber().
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
					jsonObject.put("ntid", "1");
					jsonObject.put("operant", epname);
					jsonObject.put("statetag", "1");
					jsonObject.put("handno", handno);
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);
					jsonObject.put("remark", remark);

					// Provider and shop are added only when set; the submit button also refuses to
					// get this far without them.
					if (!TextUtils.isEmpty(provid)) {
						jsonObject.put("provid", provid);
					}

					if (!TextUtils.isEmpty(houseid)) {
						jsonObject.put("houseid", houseid);
					}
					String response = HttpUtils.doPost("updatewareinhbyid",
							jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										RefundinhAddActivity.this, "", "",
										syserror);
							}
						});
						return;
					}
					int i = json.getInt("result");
					final String msg = json.getString("msg");
					if (i == 1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(RefundinhAddActivity.this,
										"提交成功", Toast.LENGTH_SHORT).show();
								// The broadcast note carries statetag "1" plus price type and
								// discount, which the draft broadcast in onBackPressed does not
								// include.
								Intent it = new Intent();
								Wareinh wareinh = new Wareinh(noteid, noteno,
										"", notedate, provid, houseid, "1",
										handno, totalamt, totalcurr, provname,
										housename, epname, prov_pricetype,
										prov_discount);
								it.putExtra("wareinh", wareinh);
								it.setAction("action.refundinhadd.commit");
								sendBroadcast(it);
								finish();
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(RefundinhAddActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (final Exception e) {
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

	// 对话框
	public void showDialog(final int flag, String msg) {
		// Cancelling is disabled, so only the two buttons close the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This flag is the parameter, not the static flag field.
				if (flag == 1) {
					commit();
				} else {
					delete();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	private void delete() {
		// Deletes the note by id and number on the server and closes the screen on success; a
		// failure leaves everything as it was.
		final String noteid = note[0];
		final String noteno = note[1];
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("ntid", 1);
					jsonObject.put("lastop", epname);
					String response = HttpUtils.doPost("delwareinhbyid",
							jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										RefundinhAddActivity.this, "", "",
										syserror);
							}
						});
						return;
					}
					int i = json.getInt("result");
					final String msg = json.getString("msg");
					if (i == 1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(RefundinhAddActivity.this,
										"删除成功", Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(RefundinhAddActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}

				} catch (final Exception e) {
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
	 * Writes the counters and totals into the footer labels. A money value with one decimal gets a
	 * trailing zero: "12.5" has 4 - 2 - 1 = 1 digit after the point and becomes "12.50", while
	 * "12.75" and "12" are shown as they are.
	 */
	public void showNumber() {
		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText("" + finaltotal);
		tv_showSumAmount.setText("" + finalSum);
		// ArithUtils.convert turns the double into the display string that the padding check below
		// inspects.
		String mFinalMoney = ArithUtils.convert(finalMoney);
		if (mFinalMoney.contains(".")
				&& mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1 == 1) {

			tv_showTotalMoney.setText(mFinalMoney + "0");
		} else {
			tv_showTotalMoney.setText(mFinalMoney);
		}
	}

	public void showProgressBar() {
		// May be called from worker threads and AsyncTask backgrounds, so the dialog is always
		// shown on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog
							.getLoadingDialog(RefundinhAddActivity.this);
					dialog.show();
				}
			}

		});
	}

	// 立即保存
	private void rightNowSave(int flag) {
		// Nothing is saved before the note exists. Handno and remark are stored in fields so that
		// the worker thread and the success step read the same values that were compared.
		if (note == null) {
			return;
		}
		final String noteid = note[0];
		final String noteno = note[1];
		// flag 1 saves the shop, 2 the provider, and 3 the handno/remark pair. For 3 nothing is
		// sent when both fields are empty with nothing saved before, or both equal the last saved
		// values. Clearing both saved fields is sent to the server.
		if (flag == 3) {
			handno = et_zibianhao.getText().toString().toUpperCase().trim()
					.replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");
			if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {
				return;
			}
			// Empty or null values become "" so that the equals checks below cannot meet a null.
			// For example, after a save of "A1" with empty remark, a new remark "X" with the same
			// handno gives isSameHandno true, and only the remark is sent.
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
				return;
			}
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
					jsonObject.put("ntid", 1);
					// change_tag is set on this worker thread. The reply handling below checks
					// flag.
					if (flag == 1) {
						// houseid and provid are read when the request is built on the worker
						// thread, not when rightNowSave was called.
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
					String response = HttpUtils.doPost("updatewareinhbyid",
							jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										RefundinhAddActivity.this, "", "",
										syserror);
							}
						});
						return;
					}
					int i = json.getInt("result");
					final String msg = json.getString("msg");
					if (i == 1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// After a successful provider save, changeDiscount() shows the
								// loading dialog again straight away for the repricing request.
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
						// 保存成功后记录本次保存的自编号和备注
						if (flag == 3) {
							// The saved values are recorded only after the server accepts them, so
							// a failed save is tried again on the next keyboard close or editor
							// action.
							lastHandno = handno;
							lastRemark = remark;
						}
						// flag is 2 only for a provider save. Existing lines are then
						// repriced with that provider's default discount.
						if (flag == 2) {
							changeDiscount();
						}
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(RefundinhAddActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});

					}
				} catch (final Exception e) {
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

	protected void changeDiscount() {
		// Reprices all lines with prov_discount as it stands when the request is built. The
		// success and failure handling match changeDiscount(String).
		String noteid = note[0];
		final String noteno = note[1];
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("discount", prov_discount);
					jsonObject.put("lastop", epname);
					String response = HttpUtils.doPost("changewareinmdisc",
							jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										RefundinhAddActivity.this, "", "",
										syserror);
							}
						});
						return;
					}
					int i = json.getInt("result");
					final String msg = json.getString("msg");
					if (i == 1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Same reload as after a manual discount change; the reload's
								// onPostExecute closes the dialog.
								page = 1;
								adapter.clear();
								list.clear();
								listWareinm.clear();
								new MyTask().execute();
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(RefundinhAddActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});

					}
				} catch (final Exception e) {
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

	/** -------------------异步任务---------------------- */
	class MyTask extends AsyncTask<String, Void, ArrayList<Wareinm>> {

		/**
		 * The note number comes from the displayed text, so a load started before MyNoteNumberTask
		 * finishes sends an empty number.
		 */
		private String noteNumber;

		/**
		 * Captures loadGen when the task is created on the UI thread; a later sort change or
		 * reload makes every check against it fail.
		 */
		private final int gen = loadGen;

		@Override
		protected void onPreExecute() {
			// Set again here because paths other than onScrollStateChanged start loads without
			// setting it.
			super.onPreExecute();
			// isLoading blocks further scroll-triggered loads. It is cleared in onPostExecute of
			// the current load.
			isLoading = true;
		}

		@Override
		protected ArrayList<Wareinm> doInBackground(String... params) {

			// Requests one page of lines summed per ware and colour, and returns that page or
			// null.
			showProgressBar();
			noteNumber = tv_noteNumber.getText().toString();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				// Lines are summed per colour, so each row's size and account fields are set to
				// empty below.
				jsonObject.put("sizenum", 0);
				jsonObject.put("sort", "id");
				jsonObject.put("order", order);
				String fieldlist = "a.id,a.accid,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
				jsonObject.put("fieldlist", fieldlist);
				// sortid is sent only while isSort is true; when it is false the key is left out.
				if (isSort) {
					jsonObject.put("sortid", 1);
				}
				String response = HttpUtils.doPost("wareinmcolorsumlist",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									RefundinhAddActivity.this, "", "", syserror);
						}
					});
					return null;

				}
				// The total is stored before the generation check, so a stale reply can still
				// overwrite it.
				finaltotal = json.getInt("total");
				JSONArray jsonArray = json.getJSONArray("rows");
				// An empty note returns null. onPostExecute then leaves the list and the counters
				// as they were.
				if (finaltotal < 1) {
					return null;
				}
				synchronized (listWareinm) {
					if (gen != loadGen) {
						return null;
					}
					// Advancing page under the lock only when the generation still matches stops a
					// superseded task from pushing page past 1 after a reset.
					page++;
				}
				finalSum = json.getInt("totalamt");
				double finalMoney10 = json.getDouble("totalcurr");
				// The money total is passed through ArithUtils.format before being stored for
				// display.
				finalMoney = ArithUtils.format(finalMoney10);

				ArrayList<Wareinm> rows = new ArrayList<Wareinm>();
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
					String discount = obj.getString("DISCOUNT");
					String price = obj.getString("PRICE");

					String colorname = obj.getString("COLORNAME");
					String curr = obj.getString("CURR");
					String sizename = "";
					String price0 = obj.getString("PRICE0");
					String imagename0 = obj.getString("IMAGENAME0");
					// The constructor receives price0 where the price would go; the real price is
					// then set with setPrice.
					Wareinm wareinm = new Wareinm(id, noteno, accid, wareid,
							colorid, sizeid, amount, discount, wareunit,
							price0, curr, wareno, warename, colorname,
							sizename);
					wareinm.setPrice0(price0);
					wareinm.setImagename(imagename0);
					wareinm.setPrice(price);
					// The generation is checked again for each row, so a sort change made during
					// parsing drops the page part-way through.
					synchronized (listWareinm) {
						if (gen != loadGen) {
							return null;
						}
						rows.add(wareinm);
					}
				}
				// onPostExecute appends this page to the shared listWareinm, after the earlier
				// ones. Every reload from page 1 must clear it, list, and the adapter first.
				return rows;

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

			}

			// Reached after a network or parsing failure; onPostExecute then hides the footer and
			// allows loading again.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Wareinm> result) {
			// The loading dialog is cancelled even for a stale result.
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// Only a current, non-null page is merged; a stale one is ignored entirely, with no
			// footer or isLoading change.
			if (result != null && gen == loadGen) {
				listWareinm.addAll(result);
				// The new page is appended to the accumulated list and the merge continues on that
				// shared list.
				result = listWareinm;
				// 去掉id重复的条目
				for (int i = 0; i < result.size(); i++) {
					// The inner loop runs backwards so that removals do not shift rows still to be
					// checked. For example, ids [5, 7, 5] lose the last 5 and become [5, 7].
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId()
								.equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				// From here on, list and listWareinm are the same object, and showNumber counts
				// lines after duplicates are removed.
				list = result;
				showNumber = result.size();
				// The adapter is already made in initView, so normally the else branch hands it
				// the merged list and hides the footer.
				if (adapter == null) {
					adapter = new WareinmAdapter(RefundinhAddActivity.this,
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

			} else if (gen == loadGen) {
				// A null result from the current generation, such as an empty note, a syserror or
				// a network failure, ends loading without touching the list.
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 广播接收者
	 */
	class MybroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each line change updates the adapter, then shifts the note totals by the adapter's
			// before-and-after difference. For example, an adapter amount of 30 becoming 35 moves
			// finalSum from 100 to 105. Money is tracked only with the money permission.
			String action = intent.getAction();
			if (action.equals("action.refundinmadd")) {
				wareinm = (Wareinm) intent.getSerializableExtra("wareinm");
				// Old totals are read before the change so that only the difference is applied to
				// the server-based totals.
				int oldSum = adapter.getTotalAmount();
				double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney() : 0;
				showNumber = adapter.addItem(wareinm);
				finaltotal += 1;
				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				if ("1".equals(qxparam)) {
					finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				}
				showNumber();
			} else if (action.equals("action.refundinmmodi")) {
				wareinm = (Wareinm) intent.getSerializableExtra("wareinm");
				int position = intent.getIntExtra("position", 0);
				boolean isChecked = intent.getBooleanExtra("isChecked", false);
				// When the editor sets isChecked, the whole note is reloaded from page 1 instead
				// of patching one row.
				if (isChecked) {
					page = 1;
					listWareinm.clear();
					list.clear();
					adapter.notifyDataSetChanged();
					new MyTask().execute();

				} else {
					int oldSum = adapter.getTotalAmount();
					double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney() : 0;
					showNumber = adapter.upData(position, wareinm);
					finalSum = finalSum + adapter.getTotalAmount() - oldSum;
					if ("1".equals(qxparam)) {
						finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
					}
					showNumber();
				}
			} else if (action.equals("action.refundinmdelete")) {
				int position = intent.getIntExtra("position", 0);
				int oldSum = adapter.getTotalAmount();
				double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney() : 0;
				// The deleted row's position comes from the broadcast and defaults to 0 when
				// missing.
				showNumber = adapter.deleteData(position);
				finaltotal -= 1;
				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				if ("1".equals(qxparam)) {
					finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				}
				showNumber();
			}

		}

	}

	// 获得单据号、以及日期--异步任务
	class MyNoteNumberTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			// Asks the server to create a new return note for the current shop and operator, and
			// returns its id, number and date, or null on any failure.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("houseid", houseid);
				jsonObject.put("lastop", epname);
				String response = HttpUtils.doPost("addrefundinh", jsonObject,
						0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									RefundinhAddActivity.this, "", "", syserror);
						}
					});
					return null;
				}
				// The result arrives as a string and is parsed to an int before the comparison.
				int i = Integer.parseInt(json.getString("result"));
				if (i == 1) {
					// The order id, number, date is the layout that every reader of note indexes.
					String[] ss = new String[3];
					// 单据id
					String noteID = json.getString("ID");
					// 单据号
					String noteNumber = json.getString("NOTENO");
					// 单据日期
					String noteDate = json.getString("NOTEDATE");
					ss[0] = noteID;
					ss[1] = noteNumber;
					ss[2] = noteDate;
					return ss;
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(RefundinhAddActivity.this,
									"获取单据号失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT)
									.show();

						}
					});
				}
			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// A null result leaves note null. The screen closes unless a server syserror was
			// shown, in which case it stays open behind that message.
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			if (result == null) {
				note = result;
				if (syserror == null || syserror.equals("")) {
					finish();
				}
			} else {
				note = result;
				// The displayed number filled in here is what MyTask and the charges and barcode
				// buttons read later.
				tv_noteNumber.setText(result[1]);
				tv_noteDate.setText(result[2]);
			}
		}

	}

}
