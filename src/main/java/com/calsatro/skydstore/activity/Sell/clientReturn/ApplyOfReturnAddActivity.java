/*
 * Builds a new return-request note on the server and lets the user edit it. On create it asks the
 * server for a new note header (id, number, date) and stores it in note, which every later save,
 * detail fetch, commit and delete reads. Detail rows are fetched a page at a time by MyTask into
 * list and shown through a swipe list. Broadcasts from the item screens either adjust the running
 * counters in place or reload the list from page 1. The hand number, remark and customer are saved
 * to the server as they change through rightNowSave, and choosing a customer also reapplies that
 * customer's discount to all rows. The options popup commits the note, deletes it or changes the
 * discount, each on a background thread that reports back on the UI thread.
 */
package com.calsatro.skydstore.activity.Sell.clientReturn;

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
import android.view.Window;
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
import com.calsatro.skydstore.adapter.CustordermAdapter;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.Custorderm;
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
 * 退货申请单添加界面
 */
public class ApplyOfReturnAddActivity extends BaseActivity implements TextView.OnEditorActionListener,
		KeyboardTools.OnSoftKeyboardShowListener {
	private ImageButton imgBtn_back, imgBtn_options; // 返回键、单号键的定义
	private TextView tv_title; // 标题的定义
	private Button imgBtn_addshangping, imgBtn_scanbarcode, imgBtn_quickaddware; // 添加商品键的定义
	private RelativeLayout re_shop, re_customer; // 仓库框、客户框
	private RelativeLayout re_detail; // 这是明细隐藏框
	private LinearLayout ll_detail; // 这是明细显示框
	private CheckBox cb_more, cb_sort, cb_sort2;// 明细
	private LinearLayout llyt_more, ll_hide;
	private TextView tv_custname, tv_noteNumber, tv_noteDate; // 客户、单号、日期的显示框
	private EditText et_zibianhao, et_remark; // 自编号、备注的显示框
	private TextView tv_showRecord, tv_totalRecord, tv_showTotalMoney, tv_showSumAmount;// 总数条数、总条数
	private TextView tv_showSKC;
	/**
	 * handno and remark hold the values last read by rightNowSave. syserror is set by
	 * MyNoteNumberTask and decides whether a failed note fetch closes the screen.
	 */
	private String handno, remark, syserror;
	// popupwindow定义
	private PopupWindow mPopupWindow;
	private RelativeLayout re_tijiao, re_shanchu, re_dayin, re_update_discount;
	// ListView
	private SwipeListView lv_custorderhadd;
	private CustordermAdapter adapter; // 适配器（商品明细适配器
	/**
	 * Rows currently shown. MyTask starts from a copy of it and replaces it with the result, so it
	 * grows by one page per fetch until a reload clears it.
	 */
	private ArrayList<Custorderm> list = new ArrayList<Custorderm>();
	/**
	 * Passed as the "flag" extra to the item editor screen.
	 */
	private static final String flag = "1";
	/**
	 * Passed to the add, quick-import and editor screens. scanBarcode_flag is passed to the
	 * adapter and the barcode screen.
	 */
	private static final String quick_flag = "14";// 新增标识符
	private static final String scanBarcode_flag = "14";
	/**
	 * A child screen returning this result code closes this screen and passes the same code on to
	 * its caller.
	 */
	private static final int AAD_COMMIT_FLAG = 7;
	// 单号、客户、操作人等数据传递参数
	private String[] note; // 单号(0:单号ID、1:单号、2:单据日期)
	/**
	 * lastHandno and lastRemark are the values the server last accepted from a flag-3 save.
	 */
	private String custid, custname, lastHandno, lastRemark; // 客户ID、客户名、上次保存的自编号、备注
	/**
	 * Values of the flag-3 save now in flight. They are null when none is pending, and
	 * rightNowSave skips a post that would send the same pair again.
	 */
	private String savingHandno, savingRemark; // 正在保存的自编号、备注
	private String accid, accname, epname, epid;
	private String key;
	/**
	 * Computed in a flag-3 save and copied before its thread starts, so only the fields that
	 * differ from the last accepted values are posted.
	 */
	private boolean isSameHandno, isSameRemark;// 用于判断是否跟数据库中的数据一样
	// 数据统计变量参数
	private int finaltotal = 0; // 总条数
	private int finalSum = 0; // 总数
	private double finalMoney = 0.00D; // 总金额
	/**
	 * finalSKC is never assigned in this class, so it shows its default of zero.
	 */
	private int finalSKC; // SKC数
	/**
	 * prov_pricetype and prov_discount start at "0" and "1", are replaced by the chosen customer's
	 * values, and are passed to every child screen that edits rows.
	 */
	public String prov_pricetype = "0";
	public String prov_discount = "1";
	/**
	 * Written on the save thread. It is 1 for a customer save, so success goes on to reapply the
	 * discount, and 0 for a hand-number or remark save.
	 */
	private int change_tag;
	/**
	 * page is the next page MyTask will request. showNumber is the count of rows loaded so far,
	 * which onLoad compares with finaltotal to stop paging.
	 */
	private int page = 1, showNumber; // 当前页数
	/**
	 * Set while a fetch runs so onScrollStateChanged cannot start a second one.
	 */
	private boolean isLoading;
	private View footer;
	/**
	 * Both are recorded by onScroll. They are equal when the last item, the footer, is on screen.
	 */
	private int totalItemCount;
	private int lastVisibleItem;
	private float y1 = 0.00f, y2 = 0.00f;
	/**
	 * When true, MyTask sends sortid 1. It follows cb_sort.
	 */
	private boolean isSort = true;// 是否按默认方式排序
	private LayoutInflater inflater;
	/**
	 * Sent as the sort order of the detail query. It follows cb_sort2.
	 */
	private String order = "desc"; // 默认是降序

	/**
	 * The one loading dialog shared by every background path. showProgressBar creates or reshows
	 * it, and the result handlers dismiss or cancel it.
	 */
	private Dialog dialog;
	private RelativeLayout root_layout;
	/**
	 * Installed on the first focus of either edit field and never replaced. It reports keyboard
	 * show and hide to hasShow.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private MybroadcastReceiver receiver;
	private Custorderm custorderm;
	/**
	 * Cleared alongside list on every reload from page 1.
	 */
	ArrayList<Custorderm> listCustorderm = new ArrayList<Custorderm>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareouth_add);
		initView();
		setListener();
		new MyNoteNumberTask().execute();
		registerBroadcast();
	}

	/**
	 * Listens for the add, modify and delete actions handled by MybroadcastReceiver.
	 */
	private void registerBroadcast() {
		// 声明一个广播得到IntentFilter，注册广播，销毁广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.custordermadd");
		filter.addAction("action.custordermmodi");
		filter.addAction("action.custordermdelete");
		receiver = new MybroadcastReceiver();
		// From API 33 a flag is required. RECEIVER_NOT_EXPORTED keeps other apps from delivering
		// these actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate always registers the receiver, so it is set here.
		unregisterReceiver(receiver);
	}

	/**
	 * The account id comes from this screen's intent. The account name and operator come from
	 * static fields of MainActivity.
	 */
	private void initView() {
		// 账户、操作人
		accname = MainActivity.accname;
		accid = getIntent().getStringExtra("accid");
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		// 总界面
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);

		// 标题、返回、单号
		tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		tv_title.setText("增加退货申请单"); // 设置标题的显示
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);

		// 添加商品
		imgBtn_addshangping = (Button) findViewById(R.id.img_wareouth_add_add);
		// 添加条形码
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareouth_add_barcode);
		// 导入商品--快捷
		imgBtn_quickaddware = (Button) findViewById(R.id.img_wareouth_add_quickadd);
		// 仓库框、客户框
		re_shop = (RelativeLayout) findViewById(R.id.re_wareouth_add_house);
		re_customer = (RelativeLayout) findViewById(R.id.re_wareouth_add_customer);
		// The warehouse row is hidden on this screen, while the customer row stays visible.
		re_shop.setVisibility(android.view.View.GONE);

		// 商品明细框

		re_detail = (RelativeLayout) findViewById(R.id.re_wareouth_add_detail);
		llyt_more = (LinearLayout) findViewById(R.id.id_stickynavlayout_topview2);
		cb_more = (CheckBox) findViewById(R.id.cb_more);
		ll_hide = (LinearLayout) findViewById(R.id.linear_wareouth_add); // 隐藏的下面只显示明细的图标
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);
		ll_detail = (LinearLayout) findViewById(R.id.linear_wareouth_add_detail); // 总菜单
		// edittext基本属性
		tv_noteNumber = (TextView) findViewById(R.id.tv_wareouth_add_danjuhao);
		tv_noteDate = (TextView) findViewById(R.id.tv_wareouth_add_date);
		tv_custname = (TextView) findViewById(R.id.tv_wareouth_add_custName);
		et_zibianhao = (EditText) findViewById(R.id.et_wareouth_add_zibianhao);
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
		// 数量，金额
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount = (TextView) findViewById(R.id.tv_wareouth_showSumAmount);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_wareouth_showTotalMoney);
		tv_showSKC = (TextView) findViewById(R.id.tv_wareouth_show_skc);
		// listview明细
		lv_custorderhadd = (SwipeListView) findViewById(R.id.id_stickynavlayout_innerscrollview);

		// 设置滑动到底部时能够滑动显示更多商品
		inflater = LayoutInflater.from(this);
		// The footer's loading area starts hidden and is shown only while a page is being fetched.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_custorderhadd.addFooterView(footer); // 设置列表底部视图，放在setAdapter前调用
		// 初始化明细适配器
		adapter = new CustordermAdapter(ApplyOfReturnAddActivity.this, list, lv_custorderhadd, scanBarcode_flag);
		lv_custorderhadd.setAdapter(adapter);

	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		re_customer.setOnClickListener(this);
		lv_custorderhadd.setOnScrollListener(this);
		// 自编号、备注的监听事件
		et_zibianhao.setOnEditorActionListener(this);
		et_remark.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		// Shows or hides the extra header area with the checkbox.
		cb_more.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					llyt_more.setVisibility(View.VISIBLE);
				} else {
					llyt_more.setVisibility(View.GONE);
				}
			}
		});
		// A sort change must clear the rows and restart at page 1, because MyTask appends each
		// page to a copy of list.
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
					listCustorderm.clear();
				}
				new MyTask().execute();
			}
		});
		// Sets ascending when checked and descending otherwise, then reloads from page 1 after
		// clearing the rows in the same way.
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
					listCustorderm.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}
		});
		// A tap on a row's front view first closes any row swiped open, then opens the item editor
		// with the same extras as onItemClick.
		lv_custorderhadd.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				lv_custorderhadd.closeOpenedItems();
				Intent intent = new Intent(ApplyOfReturnAddActivity.this, WareoutmModi2Activity.class);
				Custorderm custorderm = (Custorderm) lv_custorderhadd.getItemAtPosition(position);
				intent.putExtra("accid", accid);
				intent.putExtra("note", note);
				intent.putExtra("position", position);
				intent.putExtra("prov_pricetype", prov_pricetype);
				intent.putExtra("prov_discount", prov_discount);
				intent.putExtra("flag", flag);
				String custordermid = custorderm.getId();
				intent.putExtra("custorderm", custorderm);
				intent.putExtra("custordermid", custordermid);
				intent.putExtra("custid", custid);
				intent.putExtra("quick_flag", quick_flag);
				intent.putExtra("wareid", custorderm.getWareid());
				startActivityForResult(intent, 0);
			}

			// The offset is the window width minus one button width, so an opened row exposes one
			// button. For example, a 1080 px window with a 200 px button gives 880.
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				lv_custorderhadd.setOffsetLeft(BaseTools.getWindowsWidth(ApplyOfReturnAddActivity.this)
						- getResources().getDimension(R.dimen.item_btn_width));
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == et_remark.getId()) {
			if (onGlobalLayoutListener == null)
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
		} else if (v.getId() == et_zibianhao.getId()) {
			if (onGlobalLayoutListener == null)
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
		}
	}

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
		// The customer picker's choice comes back as result code 31.
		case R.id.re_wareouth_add_customer:
			// 获取用户资料
			Intent it3 = new Intent(ApplyOfReturnAddActivity.this, CustomerHelpActivity.class);
			it3.putExtra("accid", accid);
			it3.putExtra("isVisible", true);
			startActivityForResult(it3, 0);
			break;
		case R.id.img_wareouth_add_add:
			// Adding items needs both a displayed customer name and a customer id.
			custname = tv_custname.getText().toString();
			if (!TextUtils.isEmpty(custname) && custid != null) {
				// 传递数据到添加界面--汇总
				Intent intent = new Intent(ApplyOfReturnAddActivity.this, WaremQuickAdd2Activity.class);
				intent.putExtra("note", note);
				intent.putExtra("prov_pricetype", prov_pricetype);
				intent.putExtra("prov_discount", prov_discount);
				intent.putExtra("custid", custid);

				intent.putExtra("quick_flag", quick_flag);
				startActivityForResult(intent, 0);

			} else {
				Toast.makeText(ApplyOfReturnAddActivity.this, "请先选择客户", Toast.LENGTH_SHORT).show();
			}

			break;
		// The note number shows only after MyNoteNumberTask succeeds, so an empty field means no
		// note exists yet.
		case R.id.img_wareouth_add_barcode:
			// 开启条码扫描界面
			custname = tv_custname.getText().toString();
			String noteno = tv_noteNumber.getText().toString();
			if (TextUtils.isEmpty(noteno)) {
				Toast.makeText(ApplyOfReturnAddActivity.this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!TextUtils.isEmpty(custname) && custid != null) {

				Intent intent = new Intent(ApplyOfReturnAddActivity.this, WareinScanbarcodeActivity.class);
				// This screen receives the note number string, while the other child screens get
				// the whole note array.
				intent.putExtra("note", noteno);
				intent.putExtra("prov_pricetype", prov_pricetype);
				intent.putExtra("prov_discount", prov_discount);
				intent.putExtra("scanBarcode_flag", scanBarcode_flag);
				startActivityForResult(intent, 0);
			} else {
				Toast.makeText(ApplyOfReturnAddActivity.this, "请先选择客户", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img_wareouth_add_quickadd:
			// 快捷导入商品
			String custname2 = tv_custname.getText().toString();

			// Quick import checks the customer id against "0" rather than null.
			if (!TextUtils.isEmpty(custname2) && !custid.equals("0")) {

				// Both fields are uppercased and stripped of every space, so " ab 12 " becomes
				// "AB12". Here the remark is uppercased too, while commit and rightNowSave keep
				// its case.
				String handno1 = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
				String remark1 = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
				Intent intt = new Intent(ApplyOfReturnAddActivity.this, WaremQuickAddActivity.class);
				intt.putExtra("prov_pricetype", prov_pricetype);
				intt.putExtra("prov_discount", prov_discount);
				intt.putExtra("quick_flag", quick_flag);
				intt.putExtra("note", note);
				intt.putExtra("custid", custid);
				intt.putExtra("handno", handno1);
				intt.putExtra("remark", remark1);
				startActivityForResult(intt, 0);
			} else {
				Toast.makeText(ApplyOfReturnAddActivity.this, "请先选择客户信息", Toast.LENGTH_SHORT).show();

			}
			break;
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		case R.id.img_common_options_option:
			// 使用自定义的popupwindow
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;

		case R.id.re_tijiao:

			// Each note part falls back to null when no note exists, so one check covers both a
			// missing note and a missing part.
			String noteid = note == null ? null : note[0];
			String notenos = note == null ? null : note[1];
			String notedate = note == null ? null : note[2];
			String custname = tv_custname.getText().toString();
			if (!(noteid == null || notenos == null || notedate == null)) {
				if (!(TextUtils.isEmpty(custname) || custid == null)) {
					// The note is committed only with at least one detail row in the adapter. The
					// confirm dialog's positive button then calls commit.
					if (!(adapter.getCount() == 0)) {
						mPopupWindow.dismiss();
						showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
					} else {
						Toast.makeText(ApplyOfReturnAddActivity.this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ApplyOfReturnAddActivity.this, "请选择客户信息", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ApplyOfReturnAddActivity.this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.re_shanchu:
			mPopupWindow.dismiss();
			// Deleting needs only the note, not a customer or any rows.
			if (note == null) {
				Toast.makeText(ApplyOfReturnAddActivity.this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				break;
			}
			showDialog(2, "单据删除后不能恢复,是否继续删除？");
			break;
		case R.id.re_update_discount:
			mPopupWindow.dismiss();
			showUpdateDialog();
			break;
		case R.id.re_dayin:
			mPopupWindow.dismiss();
			// Printing shows only a toast.
			Toast.makeText(ApplyOfReturnAddActivity.this, "点击了--打印----", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for a new discount. A value is accepted if it is "0" or "1", or if it starts with "0."
	 * and has digits after the point. Accepted values go to changeDiscount.
	 */
	private void showUpdateDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_update_discount);
		final EditText et = (EditText) dialog.findViewById(R.id.et_custom_update_discount);
		Button btn = (Button) dialog.findViewById(R.id.btn_custom_update_discount);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Spaces are removed before checking, so "0. 8" is read as "0.8".
				String newDiscount = et.getText().toString().trim().replace(" ", "");
				if (TextUtils.isEmpty(newDiscount)) {
					Toast.makeText(ApplyOfReturnAddActivity.this, "请输入将要修改的折扣！", Toast.LENGTH_SHORT).show();
				} else {
					// A leading point is rejected, so ".8" fails while "0.8" is accepted.
					if (newDiscount.equals(".") || newDiscount.charAt(0) == '.') {
						Toast.makeText(ApplyOfReturnAddActivity.this, "请输入正确的折扣格式！", Toast.LENGTH_SHORT).show();
						et.setText("");
					} else {
						// A first digit above 1 is rejected. For example, "2" fails while "1" and
						// "0" go on.
						if (Integer.parseInt(Character.toString(newDiscount.charAt(0))) > 1) {
							et.setText("");
							Toast.makeText(ApplyOfReturnAddActivity.this, "请输入小于1的折扣数", Toast.LENGTH_SHORT).show();
						} else {
							// Values of two or more characters must start with "0.". So "1.5"
							// fails on its first character and "05" on its second.
							if (newDiscount.length() > 1) {
								if (newDiscount.charAt(0) != '0') {
									et.setText("");
									Toast.makeText(ApplyOfReturnAddActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
									return;
								} else {
									if (newDiscount.charAt(1) != '.') {
										et.setText("");
										Toast.makeText(ApplyOfReturnAddActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
										return;
									} else {
										// "0." alone has no digits after the point and is
										// rejected.
										if (newDiscount.equals("0.")) {
											et.setText("");
											Toast.makeText(ApplyOfReturnAddActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT)
													.show();
											return;
										}
									}
								}
							}

							// The dialog closes before the request starts. Results are reported by
							// changeDiscount's toasts and reload.
							dialog.dismiss();
							changeDiscount(newDiscount);
						}
					}
				}
			}
		});

		dialog.show();
	}

	@Override
	public void onBackPressed() {
		if (note != null) {
			// 发送广播，更新UI
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String statetag = "0";
			String cust = tv_custname.getText().toString();
			String operant = epname;
			String totalamt = tv_showSumAmount.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			Intent it = new Intent();
			it.setAction("action.custorderhadd.back");
			Custorderh custorderh = new Custorderh(noteid, noteno, accid, notedate, operant, statetag, totalamt,
					totalcurr, cust);
			it.putExtra("custorderh", custorderh);
			sendBroadcast(it);
			super.onBackPressed();
		} else {
			Toast.makeText(ApplyOfReturnAddActivity.this, "网络信号不好，请重新进入当前界面获取单据号", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) { // 调用右下角软键盘确定键
			rightNowSave(3);
		} else if (actionId == EditorInfo.IME_ACTION_NEXT) { // 并且没有结束EditText，及时在系统中更新数据
			rightNowSave(3);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case AAD_COMMIT_FLAG: // 提交
			// The commit result is passed up unchanged before this screen closes.
			setResult(AAD_COMMIT_FLAG);
			finish();
			break;
		// RESULT_OK and 5 both reload the detail list from page 1. The accumulator is cleared
		// first because MyTask appends to it.
		case RESULT_OK:
			// 刷新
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
			// 选择客户后返回
			Customer cust = (Customer) data.getSerializableExtra("customer");
			prov_pricetype = cust.getPricetype();
			prov_discount = cust.getDiscount();
			custid = cust.getCustid();
			custname = cust.getCustname();
			tv_custname.setText(custname);
			// The customer is saved only with a non-empty id. A flag-2 save posts custid and, on
			// success, reapplies prov_discount to every row.
			if (custid == null || custid.equals("")) {
				Toast.makeText(ApplyOfReturnAddActivity.this, "获取客户资料失败,请重新选择客户", Toast.LENGTH_SHORT).show();
			} else {
				rightNowSave(2);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view == footer) {
			return;
		}
		Intent intent = new Intent(ApplyOfReturnAddActivity.this, WareoutmModi2Activity.class);
		Custorderm custorderm = (Custorderm) lv_custorderhadd.getItemAtPosition(position);
		intent.putExtra("accid", accid);
		intent.putExtra("note", note);
		intent.putExtra("position", position);
		intent.putExtra("prov_pricetype", prov_pricetype);
		intent.putExtra("prov_discount", prov_discount);
		intent.putExtra("flag", flag);
		String custordermid = custorderm.getId();
		intent.putExtra("custorderm", custorderm);
		intent.putExtra("custordermid", custordermid);
		intent.putExtra("custid", custid);
		intent.putExtra("quick_flag", quick_flag);
		intent.putExtra("wareid", custorderm.getWareid());
		startActivityForResult(intent, 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 如果是自动加载,可以在这里放置异步加载数据的代码
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad(); // 这里是开启异步任务
			}
		}
	}

	// 执行自动加载

	private void onLoad() {
		// Loaded rows matching the server total means everything is loaded. The flag is cleared
		// and the footer hidden here, because no fetch will run to do it.
		if (showNumber == finaltotal) {
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			// MyTask's onPostExecute clears isLoading and hides the footer again.
			new MyTask().execute();
		}

	}

	// ---------------------------PopuoWindow相关操作--------------------------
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
	 * Being outside-touchable and focusable, with a transparent background, lets a tap outside
	 * close the popup. Each entry routes to onClick.
	 */
	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
		mPopupWindow = new PopupWindow(popupWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
		re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
		re_update_discount = (RelativeLayout) popupWindow.findViewById(R.id.re_update_discount);
		re_update_discount.setOnClickListener(this);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
	}

	// 提交数据

	private void commit() {
		// 开启子线程，准备提交数据
		final String noteid = note[0];
		final String noteno = note[1];
		final String notedate = note[2];
		// The hand number is uppercased and stripped of spaces, the same as in rightNowSave, so
		// both paths send the same value.
		final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		final String remark = et_remark.getText().toString().trim().replace(" ", "");
		final String custname = tv_custname.getText().toString();
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				final String msg;
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("operant", epname);
					jsonObject.put("statetag", "1");
					jsonObject.put("handno", handno);
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);
					jsonObject.put("remark", remark);
					// custid is added only when set, leaving the server's stored customer in place
					// otherwise.
					if (!TextUtils.isEmpty(custid)) {
						jsonObject.put("custid", custid);
					}

					final String response = HttpUtils.doPost("updaterefundaskhbyid", jsonObject, 0);
					final JSONObject json = new JSONObject(response);
					// There are four outcomes, each of which dismisses the loading dialog: a
					// syserror prompt, success, the server's msg, or a network toast on any
					// exception.
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(ApplyOfReturnAddActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						if (result == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ApplyOfReturnAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									// Success broadcasts the header with state "1" and then closes
									// the screen.
									Intent it = new Intent();
									Custorderh custorderh = new Custorderh(noteid, noteno, accid, notedate, epname, "1",
											totalamt, totalcurr, custname);
									it.putExtra("custorderh", custorderh);
									it.setAction("action.custorderhadd.commit");
									sendBroadcast(it);
									finish();
								}
							});

						} else {
							msg = json.getString("msg");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ApplyOfReturnAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * The flag parameter picks the action: 1 commits and any other value deletes. The dialog
	 * cannot be closed with the back key.
	 */
	public void showDialog(final int flag, String msg) { // 加参数 flag
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false); // 设置返回键不可关闭dialog
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (flag == 1)
					commit();
				else
					delete();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Posts only the note id and number. Success closes the screen without sending a broadcast,
	 * unlike back and commit.
	 */
	private void delete() {
		final String noteid = note[0];
		final String noteno = note[1];
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				final String msg;
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);

					final String response = HttpUtils.doPost("delrefundaskhbyid", jsonObject, 0);
					final JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(ApplyOfReturnAddActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						if (result == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ApplyOfReturnAddActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									finish();
								}
							});

						} else {
							msg = json.getString("msg");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ApplyOfReturnAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * Copies the counters into the footer labels. The money string is padded to two decimals when
	 * it has exactly one digit after its last point, so "12.5" becomes "12.50" and "12.50" is left
	 * as is.
	 */
	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_showSumAmount.setText(finalSum + "");
		tv_showSKC.setText(finalSKC + "");
		String mFinalMoney = ArithUtils.convert(finalMoney);
		if (mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1 == 1) {
			tv_showTotalMoney.setText(mFinalMoney + "0");
		} else {
			tv_showTotalMoney.setText(mFinalMoney);
		}

	}

	@Override
	public void showNumberChanged() {
		super.showNumberChanged();
		if (page == 0)
			page = 0;
		else
			page--;
		showNumber--;
		finaltotal--;
		finalSum = adapter.getTotalAmount(3);
		finalMoney = adapter.getTotalMoney(3);
		showNumber();
	}

	// 获取明细的异步任务
	class MyTask extends AsyncTask<String, Void, ArrayList<Custorderm>> {

		private String noteNumber;
		private ArrayList<Custorderm> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the fetch starts, so scrolling cannot queue a second fetch.
			isLoading = true;
			// The copy lets the worker append without touching the list the adapter shows.
			rows = new ArrayList<Custorderm>(list);
		}

		@Override
		protected void onPostExecute(ArrayList<Custorderm> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// For each row, the inner loop walks from the end back to just after it and removes
			// rows with the same id, keeping the first. For example, ids A,B,A,C,B become A,B,C.
			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				list = result;
				// The loaded count is taken after the repeats are removed, and onLoad compares it
				// with finaltotal.
				showNumber = result.size();
				// The adapter is created in initView, so this branch runs only if it is null here.
				if (adapter == null) {
					adapter = new CustordermAdapter(ApplyOfReturnAddActivity.this, result, lv_custorderhadd,
							scanBarcode_flag);
					lv_custorderhadd.setAdapter(adapter);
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
		protected ArrayList<Custorderm> doInBackground(String... params) {
			showProgressBar();
			noteNumber = tv_noteNumber.getText().toString();
			String fieldlist = "a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";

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
				String response = HttpUtils.doPost("refundaskmcolorsumlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(ApplyOfReturnAddActivity.this, accid, accname, syserror);
						}
					});
					return null;
				} else {
					// The totals come from the server on every page, replacing any local
					// adjustments made since the last fetch.
					finaltotal = json.getInt("total");
					finalSum = json.getInt("totalamt");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
					// page moves on only after a fetch that reports rows. A total of 0 returns
					// the accumulator as it is, so onPostExecute shows it with the zero counters.
					if (finaltotal >= 1) {
						page++;
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
							// The keys are read in upper case. The account, size id and size name
							// are left blank on each row.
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
							// The constructor is positional, so the argument order must match
							// Custorderm's constructor. The image name and price are set
							// separately afterwards.
							Custorderm custordem = new Custorderm(id, noteno, accid, wareid, colorid, sizeid, amount,
									discount, wareunit, curr, price0, warename, colorname, sizename, wareno);
							custordem.setImagename(imagename0);
							custordem.setPrice(price);
							rows.add(custordem);
						}
					}
					// A copy of list with this page appended is returned. Callers must clear
					// list before a reload from page 1.
					return rows;
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				// A null result makes onPostExecute keep the current rows.
				return null;
			}

		}
	}

	// 获取单号的异步任务

	class MyNoteNumberTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				{
					dialog.cancel();
					dialog = null;
				}

			}

			// On failure note stays null. The screen closes only when no syserror was recorded, so
			// a syserror prompt stays visible over it.
			if (result == null) {
				note = result;
				if (syserror == null || syserror.equals("")) {
					finish();
				}

			} else {
				// The shown number is what MyTask and the barcode screen later read.
				note = result;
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
				String response = HttpUtils.doPost("addrefundaskh", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(ApplyOfReturnAddActivity.this, accid, accname, syserror);
						}
					});
					return null;
				} else {
					int result = json.getInt("result");
					if (result == 1) {
						ss = new String[3];
						String noteID = json.getString("ID");
						String noteNumber = json.getString("NOTENO");
						String noteDate = json.getString("NOTEDATE");
						ss[0] = noteID;
						ss[1] = noteNumber;
						ss[2] = noteDate;
						return ss;
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(ApplyOfReturnAddActivity.this, "获取单据号失败，重新再进入此页获取单据号",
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
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}

		}

	}

	/**
	 * 开启加载界面
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} else {
					dialog = LoadingDialog.getLoadingDialog(ApplyOfReturnAddActivity.this);
					dialog.show();
				}
			}
		});
	}

	// 及时保存到服务器

	private void rightNowSave(final int flag) {
		// 开启子线程，准备提交数据
		if (note == null) {
			return;
		}
		final String noteid = note[0];
		final String noteno = note[1];

		// Flag 2 skips all change checks, and its post carries only custid.
		if (flag == 3) {
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");
			// When both fields are empty with nothing saved before, no request is sent.
			if (!(TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark))) {
				if (TextUtils.isEmpty(lastHandno)) {
					// Empty values become "" so the equals checks below never see null.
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

				// Nothing changed since the last accepted save, or the same values are being sent
				// now, so no request is sent. This stops a repeat post on every keyboard hide.
				if ((lastHandno.equals(handno) && lastRemark.equals(remark))
						|| (handno.equals(savingHandno) && remark.equals(savingRemark))) {
					return;
				}
				// 只提交有变化的字段
				isSameHandno = lastHandno.equals(handno);
				isSameRemark = lastRemark.equals(remark);

			} else {
				return;
			}
		}

		// These finals freeze this call's values for the thread, so a later call changing the
		// fields cannot alter the request or the check in finally.
		final String sendHandno = handno;
		final String sendRemark = remark;
		final boolean sameHandno = isSameHandno;
		final boolean sameRemark = isSameRemark;
		if (flag == 3) {
			// Marking the pair as in flight before the thread starts lets a second keyboard hide
			// with the same text return early.
			savingHandno = sendHandno;
			savingRemark = sendRemark;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				final String msg;
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					if (flag == 2) {
						change_tag = 1;
						jsonObject.put("custid", custid);
					} else if (flag == 3) {
						change_tag = 0;
						if (!sameHandno) {
							jsonObject.put("handno", sendHandno);
						}
						if (!sameRemark) {
							jsonObject.put("remark", sendRemark);
						}
					}

					final String response = HttpUtils.doPost("updaterefundaskhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(ApplyOfReturnAddActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						msg = json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// The last values move only on success, so a rejected or failed save
							// is tried again on the next keyboard hide.
							if (flag == 3) {
								lastHandno = sendHandno;
								lastRemark = sendRemark;
							}
							// A successful customer save reapplies the customer's discount to
							// every row. That starts its own request and reload.
							if (change_tag == 1) {
								// 折扣修改
								changeDiscount(prov_discount);
							}
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ApplyOfReturnAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
								// The in-flight markers are cleared only if they still hold this
								// request's values. A newer save that replaced them keeps its
								// markers.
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
	 * Posts the note number and the new discount. On success the loading dialog stays up until the
	 * reload's onPostExecute cancels it.
	 */
	protected void changeDiscount(final String discount) {
		if (note == null) {
			Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			return;
		}
		final String s = note[0];
		final String noteno = note[1];
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				final String msg;
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("discount", discount);
					final String response = HttpUtils.doPost("changerefundaskmdisc", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(ApplyOfReturnAddActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						if (result == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(ApplyOfReturnAddActivity.this, "操作完成", Toast.LENGTH_SHORT).show();
									// The reload starts from page 1 on an empty list, because
									// MyTask appends to a copy of list.
									page = 1;
									adapter.clear();
									list.clear();
									listCustorderm.clear();
									new MyTask().execute();
								}
							});

						} else {
							msg = json.getString("msg");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ApplyOfReturnAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * Keeps the counters in step with item screens without refetching, using the change in the
	 * adapter's own sums. For example, if the adapter sum goes from 30 to 35, finalSum rises by 5.
	 */
	class MybroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// An added row raises the server total by one. showNumber takes the count returned by
			// addItem.
			if (action.equals("action.custordermadd")) {
				custorderm = (Custorderm) intent.getSerializableExtra("custorderm");
				int oldSum = adapter.getTotalAmount(1);
				double oldMoney = adapter.getTotalMoney(1);
				showNumber = adapter.addItem(custorderm);
				finaltotal++;
				finalSum = finalSum + adapter.getTotalAmount(1) - oldSum;
				finalMoney = finalMoney + adapter.getTotalMoney(1) - oldMoney;
				showNumber();
			} else if (action.equals("action.custordermmodi")) {
				custorderm = (Custorderm) intent.getSerializableExtra("custorderm");
				int position = intent.getIntExtra("position", 0);
				boolean isChecked = intent.getBooleanExtra("isChecked", false);
				// When the editor reports the extra as checked, the whole list reloads from page
				// 1. Otherwise only the row at the given position is replaced, with position
				// defaulting to 0, and the delta is applied.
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
				int position = intent.getIntExtra("position", 0);
				int oldSum = adapter.getTotalAmount(3);
				double oldMoney = adapter.getTotalMoney(3);
				showNumber = adapter.deleteData(position);
				// A deleted row lowers the total by one. The sum and money move by the change in
				// the adapter's sums.
				finaltotal--;
				finalSum = finalSum + adapter.getTotalAmount(3) - oldSum;
				finalMoney = finalMoney + adapter.getTotalMoney(3) - oldMoney;
				showNumber();
			}
		}
	}
}
