/*
 * Builds one sales-return note on the server and lets the user edit it: MyNoteNumberTask first
 * creates or loads the note and stores its id, number and date in note, then MyTask pages the
 * note's colour-summed rows into the SwipeListView through Wareoutm2Adapter. Header edits (shop,
 * customer, department, hand number, remark) are saved at once by rightNowSave, which refreshes
 * the balance through BalcurrTask and, after a customer change, rewrites the discount through
 * changeDiscount. Child screens return through onActivityResult keyed on resultCode, and through
 * three broadcasts that add, modify or delete single rows. The popup menu submits, deletes,
 * revokes, loads a return request note or opens the refund screen; back press broadcasts a summary
 * of the unfinished note. Every network call runs off the UI thread and shares the one progress
 * dialog field.
 */
package com.calsatro.skydstore.activity.Sell.returnSell;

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
import android.view.Gravity;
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
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.DepartMentHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.NoteCharge2Activity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthRetpayActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthRetpayDetailActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.activity.WareinScanbarcodeActivity;
import com.calsatro.skydstore.activity.WaremQuickAdd2Activity;
import com.calsatro.skydstore.activity.WaremQuickAddActivity;
import com.calsatro.skydstore.activity.WaresaleManActivity;
import com.calsatro.skydstore.adapter.CustorderhAdapter;
import com.calsatro.skydstore.adapter.Wareoutm2Adapter;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.domain.WaresaleMan;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.BaseTools;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.KeyboardTools;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售退货单增加
 */
public class RefundouthAddActivity extends BaseActivity implements TextView.OnEditorActionListener, KeyboardTools.OnSoftKeyboardShowListener{
	private RelativeLayout re_shop;// 店铺
	private RelativeLayout re_customer;// 客户
	private RelativeLayout re_detail;// 明细
	private RelativeLayout re_remark;// 备注
	private TextView tv_title;// 标题
	private ImageButton imgBtn_back;// 返回
	private ImageButton imgBtn_options;// 更多选项
	private Button imgBtn_addshangping;// 加号
	private Button imgBtn_scanbarcode;// 需要刷新的条码扫描
	private Button imgBtn_quickaddware;// 需要刷新的快速增加
	private Button btn_shoukuan_detail;//退款明细

	private TextView tv_noteNumber;// 自动获取的流水号
	private EditText et_zibianhao;// 自编号
	private EditText et_remark;// 备注
	private TextView tv_noteDate;// 获取的日期

	private TextView tv_shop;// 店铺
	private TextView tv_custname;// 客户名称
	private TextView tv_showRecord;// 显示的记录
	private TextView tv_totalRecord;// 总的记录
	private TextView tv_showSumAmount;// 显示的总数量
	private TextView tv_showTotalMoney;// 显示的总金额
	private TextView tv_showSKC;

	private SwipeListView lv_wareoutadd;// 退货增加的listview
	private LayoutInflater inflater;
	private View footer;// 底部加载更多的view
	/**
	 * Rows currently shown; MyTask replaces this reference with its own result list after each
	 * page, and the adapter is given that same list.
	 */
	private ArrayList<Wareoutm> list = new ArrayList<Wareoutm>();
	/**
	 * Cleared together with list before each full reload; the shown code never adds to it.
	 */
	ArrayList<Wareoutm> listWareoutm = new ArrayList<Wareoutm>();
	private Wareoutm2Adapter adapter;
	/**
	 * Last row received from the add or modify broadcast, kept so it can be handed to the adapter.
	 */
	private Wareoutm wareoutm;// 增加过来的数据
	private String houseid = "";// 店铺Id
	/**
	 * Number of rows held on screen; compared with finaltotal to decide whether another page
	 * exists.
	 */
	private int showNumber;
	/**
	 * Total row count reported by the server for the whole note, not just the loaded pages.
	 */
	private int finaltotal = 0;
	/**
	 * Total quantity over the note, from the server on reload or recomputed by the adapter after a
	 * single-row change.
	 */
	private int finalSum = 0;
	private int finalSKC;
	/**
	 * Total amount of the note before charges; formatted to two decimals by showNumber.
	 */
	private double finalMoney = 0;
	/**
	 * Three-element array of note id, note number and note date; stays null until MyNoteNumberTask
	 * succeeds, and most actions refuse to run while it is null.
	 */
	private String[] note;
	private String noteId;
	private String noteNumber;
	private String custname;// 带出后传递的客户名称,用于在增加商品时传递
	private String custid = "";// 带出后传递的客户编号,用于增加商品时传递
	private String dptid;// 本部门的ID
	/**
	 * Server error text from MyNoteNumberTask; when set, a failed note request keeps the screen
	 * open so the prompt dialog stays visible.
	 */
	private String syserror;
	private String key;

	/**
	 * Price type of the chosen customer, passed to every add and edit screen; replaced by the
	 * customer picker result or the default customer.
	 */
	public String prov_pricetype = "0";// 价格类型
	/**
	 * Discount of the chosen customer; after a customer save succeeds, BalcurrTask sends this
	 * value to changeDiscount.
	 */
	public String prov_discount = "1";// 折扣
	/**
	 * Next page number to request; reset to 1 before each full reload and incremented by MyTask
	 * after every successful page.
	 */
	private int page = 1;
	/**
	 * Single progress dialog shared by all tasks; several handlers set it to null after cancelling
	 * so showProgressBar builds a new one next time.
	 */
	private Dialog dialog;
	private float y1 = 0;
	private float y2 = 0;
	/**
	 * Result code the department picker returns; handled in onActivityResult.
	 */
	private static final int RESULTCODE_DEPARTMENT = 7;

	/**
	 * Marker passed to the barcode screen so it knows it is adding to a return note.
	 */
	private static final String scanBarcode_flag = "402";//退货扫描条码
	/**
	 * Marker passed to the add, edit, charge and refund screens; quick add from the common list
	 * passes "3" instead.
	 */
	private static final String flag = "1";
	/**
	 * Marker passed to the adapter and the quick add screens for return notes.
	 */
	private static final String quick_flag = "7";// 退货传递给快速增加标识

	/**
	 * True when the screen was started to load another account's note; it picks the server action
	 * in MyNoteNumberTask and skips the default customer lookup.
	 */
	private boolean fromLoading;// 判断是来自载入直接进入还是单据条直接进入
	private String sellaccid;// 传递的账户id
	private String sellNoteno;// 传递的单据号

	private LinearLayout ll_detail;// 明细
	private CheckBox cb_more;
	private CheckBox cb_sort;// 每个款色数量升序
	private CheckBox cb_sort2;//时间
	private LinearLayout llyt_more;// 更多选项的
	private LinearLayout ll_hide;

	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

	/**
	 * Set by rightNowSave before each save: 1 only for a customer change, which makes BalcurrTask
	 * follow up with changeDiscount; 0 for every other field.
	 */
	private int change_tag;
	// 以下是弹出布局的控件
	private PopupWindow mPopupWindow;
	private RelativeLayout re_tijiao;// 提交
	private RelativeLayout re_shanchu;// 删除
	private RelativeLayout re_dayin;// 打印
	private RelativeLayout re_zairu;// 载入订单
	private RelativeLayout re_bgPrinter;// 蓝牙打印
	private RelativeLayout re_department;// 部门
	private RelativeLayout re_setprinter;// 设置打印机
	private RelativeLayout re_charge;// 销售费用
	private RelativeLayout re_refund;// 退款
	private RelativeLayout re_commit;// 送审

	/**
	 * Computed only for hand-number and remark saves so the request carries just the field that
	 * changed.
	 */
	private boolean isSameHandno;// 判断手动修改的自编号和以前的是否相同
	private boolean isSameRemark;// 判断手动修改的备注和以前的是否相同
	private RelativeLayout re_revoke;// 撤单

	private TextView tv_department;// 部门
	private ImageView iv_shop;// 店铺后面的判断图标
	private ImageView iv_customer;// 客户后面的判断
	private RelativeLayout re_saleman;// 销售员
	private ImageView iv_saleman;// 销售员图标
	private ImageView iv_charge;
	private TextView tv_saleman;// 销售员
	private TextView tv_charge;// 销售费用

	private String epname;
	private String epid;
	private String epno;
	private String levelid;// 最高权限id
	/**
	 * Digit read from the permission string in initView; 1 shows the submit-to-cashier item and
	 * hides refund, any other value does the reverse.
	 */
	private int qxparam_syt;
	/**
	 * Cleared by GetDefaultCustTask so the default customer is fetched at most once per screen.
	 */
	private boolean isFirstLoadDefaultCust = true;// 第一次进入时获取默认客户标识

	private RelativeLayout re_update_discount;// 修改折扣率指定折扣率

	private RelativeLayout re_balcurr;
	private TextView tv_balcurr;// 余额

	private String accid;
	private String accname;

	private String housename;

	/**
	 * Views must be bound before setListener attaches handlers; loadData only starts the
	 * asynchronous note request, so the screen shows empty until it returns; the receiver is
	 * registered last and removed in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareouth_add);
		initView();
		setListener();
		loadData();
		registerBroadcast();
	}

	// 加载数据
	private void loadData() {
		// Everything else that needs the note (rows, default customer, saves) waits for this
		// task's result.
		new MyNoteNumberTask().execute();
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		// The three actions are sent by the add, edit and delete screens for single rows, so the
		// list can change without a full reload.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.refundoutmadd");//增加,修改,删除
		filter.addAction("action.refundoutmmodi");
		filter.addAction("action.refundoutmdelete");
		receiver = new MybroadcastReceiver();
		registerReceiver(receiver, filter);
	}

	/**
	 * 销毁广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in registerBroadcast; the receiver must not outlive the
		// activity.
		unregisterReceiver(receiver);
	}

	private MybroadcastReceiver receiver;

	/**
	 * Applies single-row changes sent by child screens to the adapter and recomputes the footer
	 * totals; the adapter is asked for the new totals, with 1, 2 or 3 marking add, modify or
	 * delete.
	 */
	private class MybroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.refundoutmadd")) {
				wareoutm = (Wareoutm) intent.getSerializableExtra("wareoutm");
				// addItem returns the new count of held rows, which becomes showNumber; finaltotal
				// grows by one because the server note now has one more row.
				showNumber = adapter.addItem(wareoutm);
				finaltotal = finaltotal + 1;
				finalSum = adapter.getTotalAmount(1);
				finalMoney = adapter.getTotalMoney(1);
				showNumber();
			} else if (action.equals("action.refundoutmmodi")) {
				wareoutm = (Wareoutm) intent.getSerializableExtra("wareoutm");
				int position = intent.getIntExtra("position", 0);
				boolean isChecked=intent.getBooleanExtra("isChecked", false);
				// When the edit screen reports isChecked, row totals may have changed beyond this
				// one row, so the list is cleared and reloaded from page 1 instead of patched.
				if(isChecked){
					page=1;
					listWareoutm.clear();
					list.clear();
					adapter.notifyDataSetChanged();
					new MyTask().execute();
				}else{
					// Otherwise only the row at position is replaced; the record count stays the
					// same so finaltotal is untouched.
					showNumber = adapter.upData(position, wareoutm);
					finalSum = adapter.getTotalAmount(2);
					finalMoney = adapter.getTotalMoney(2);
					showNumber();
				}
			} else if (action.equals("action.refundoutmdelete")) {
				int position = intent.getIntExtra("position", 0);
				// Removes the row at position and shrinks both the held count and the server total
				// by one, so onLoad still sees whether more pages exist.
				showNumber = adapter.deleteData(position);
				finaltotal = finaltotal - 1;
				finalSum = adapter.getTotalAmount(3);
				finalMoney = adapter.getTotalMoney(3);
				showNumber();
			}
		}
	}

	/**
	 * Binds views and copies the logged-in session values from MainActivity's static fields; the
	 * shop defaults to the session shop, and when opened from loading the customer comes from the
	 * intent instead.
	 */
	private void initView() {
		Intent it = getIntent();
		accid = MainActivity.accid;
		accname=MainActivity.accname;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		houseid = MainActivity.houseid;  //带出默认店铺
		housename=MainActivity.housename;
		epno=MainActivity.epno;
		levelid =MainActivity.levelid;
		String qxpublic=MainActivity.qxpublic;
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		tv_title.setText("增加退库单");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);

		imgBtn_addshangping = (Button) findViewById(R.id.img_wareouth_add_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareouth_add_barcode);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_wareouth_add_quickadd);
		btn_shoukuan_detail=(Button) findViewById(R.id.btn_wareouthadd_shoukuan_detail);
		btn_shoukuan_detail.setText("退款明细");
		re_shop = (RelativeLayout) findViewById(R.id.re_wareouth_add_house);
		re_customer = (RelativeLayout) findViewById(R.id.re_wareouth_add_customer);
		re_detail = (RelativeLayout) findViewById(R.id.re_wareouth_add_detail);
		re_saleman = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_saleman);
		
		iv_shop = (ImageView) findViewById(R.id.iv_wareout_shop);
		iv_customer = (ImageView) findViewById(R.id.iv_wareout_cust);
		iv_saleman = (ImageView) findViewById(R.id.iv_shopsaleh_add_saleman);
		tv_saleman = (TextView) findViewById(R.id.tv_shopsaleh_add_saleman);
		re_saleman.setVisibility(View.VISIBLE);

		re_department = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_department);

		iv_department = (ImageView) findViewById(R.id.iv_shopsaleh_add_department);
		tv_department = (TextView) findViewById(R.id.tv_shopsaleh_add_department);
		re_department.setVisibility(View.VISIBLE);

		re_charge = (RelativeLayout) findViewById(R.id.re_wareouth_add_charge);
		iv_charge = (ImageView) findViewById(R.id.iv_wareouth_add_charge);
		tv_charge = (TextView) findViewById(R.id.tv_wareouth_add_charge);
		re_charge.setVisibility(View.VISIBLE);

		re_balcurr = (RelativeLayout) findViewById(R.id.re_wareouth_add_balcurr);
		tv_balcurr = (TextView) findViewById(R.id.tv_wareouth_add_balcurr);

		llyt_more = (LinearLayout) findViewById(R.id.id_stickynavlayout_topview2);
		cb_more = (CheckBox) findViewById(R.id.cb_more);
		ll_hide = (LinearLayout) findViewById(R.id.linear_wareouth_add);
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);
		ll_detail = (LinearLayout) findViewById(R.id.linear_wareouth_add_detail);
		re_remark = (RelativeLayout) findViewById(R.id.relat_wareouth_add_remark);
		re_remark.setVisibility(View.VISIBLE);
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
		tv_noteNumber = (TextView) findViewById(R.id.tv_wareouth_add_danjuhao);
		tv_noteDate = (TextView) findViewById(R.id.tv_wareouth_add_date);
		tv_shop = (TextView) findViewById(R.id.tv_wareouth_add_shopName);
		tv_custname = (TextView) findViewById(R.id.tv_wareouth_add_custName);

		et_zibianhao = (EditText) findViewById(R.id.et_wareouth_add_zibianhao);

		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount = (TextView) findViewById(R.id.tv_wareouth_showSumAmount);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_wareouth_showTotalMoney);
		tv_showSKC=(TextView)findViewById(R.id.tv_wareouth_show_skc);

		lv_wareoutadd = (SwipeListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
		inflater = LayoutInflater.from(RefundouthAddActivity.this);
		// The footer holds the load-more indicator; it stays hidden until onScrollStateChanged
		// reaches the end of the list.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_wareoutadd.addFooterView(footer);

		// The adapter is built on the empty list; MyTask later swaps in its own result list
		// through onDataChange.
		adapter = new Wareoutm2Adapter(this, list, lv_wareoutadd, quick_flag);
		lv_wareoutadd.setAdapter(adapter);
		tv_shop.setText(housename);
		// 来自于载入
		fromLoading = it.getBooleanExtra("fromloading", false);
		if (fromLoading) {
			sellNoteno = it.getStringExtra("noteno");
			sellaccid = it.getStringExtra("buyaccid");
			if(sellNoteno==null){
				sellNoteno="";
			}
			custid = it.getStringExtra("custid");
			String provname = it.getStringExtra("custname");//客户名称
			tv_custname.setText(provname);
		}
		// Reads the character at index 18 of the permission string as one digit; the string must
		// be at least 19 characters long with a digit there, or charAt or parseInt throws.
		if (!TextUtils.isEmpty(qxpublic)) {
			qxparam_syt = Integer.parseInt(String.valueOf(qxpublic.charAt(18)));
		}
	}

	/**
	 * Clicks, scrolling, editor actions and focus changes are routed to this activity's onClick,
	 * onScroll, onEditorAction and onFocusChange; the checkboxes and the swipe list get their own
	 * listeners.
	 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		re_department.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		btn_shoukuan_detail.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		re_customer.setOnClickListener(this);
		lv_wareoutadd.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		re_saleman.setOnClickListener(this);
		et_remark.setOnEditorActionListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		re_charge.setOnClickListener(this);
		// Only shows or hides the extra option row; nothing is reloaded.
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
		// Switching the per-colour quantity sort changes the sortid parameter, so held rows are
		// dropped and the first page is fetched again in the new order.
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// 降序升序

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
							listWareoutm.clear();
						}
						new MyTask().execute();
					}
				});
		// Checked means ascending by id, unchecked descending; like the other sort it restarts
		// from page 1 because pages fetched in the old order cannot be merged.
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//按时间升序降序

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					order="asc";
				}else{
					order="desc";
				}
				page=1;
				if(adapter!=null){
					list.clear();
					listWareoutm.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}
		});
		// Tapping a row opens the edit screen with the row and its position; the position comes
		// back in the modify or delete broadcast so the right row is patched.
		lv_wareoutadd.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				// Any swiped-open row is closed first so the list is not left with an open item
				// behind the edit screen.
				lv_wareoutadd.closeOpenedItems();
				Intent it = new Intent(RefundouthAddActivity.this, WareoutmModi2Activity.class);

				Wareoutm wareoutm = (Wareoutm) lv_wareoutadd.getItemAtPosition(position);
				it.putExtra("accid", accid);
				it.putExtra("note", note);
				it.putExtra("position", position);
				it.putExtra("prov_pricetype", prov_pricetype);
				it.putExtra("prov_discount", prov_discount);
				it.putExtra("flag", flag);
				String wareoutmid = wareoutm.getId();
				it.putExtra("wareoutm", wareoutm);
				it.putExtra("wareoutmid", wareoutmid);
				it.putExtra("custid", custid);
				it.putExtra("quick_flag", quick_flag);
				it.putExtra("wareid", wareoutm.getWareid());
				it.putExtra("saleid", wareoutm.getSaleid());
				startActivityForResult(it, 0);
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				// The left offset is the window width minus one button width, so a swipe stops
				// with exactly one button shown; a 1080-pixel window with a 200-pixel button gives
				// an offset of 880.
				lv_wareoutadd.setOffsetLeft(BaseTools.getWindowsWidth(RefundouthAddActivity.this)
						- getResources().getDimension(R.dimen.item_btn_width));
			}
		});
	}

	/**
	 * Each case checks its own preconditions (note fetched, shop and customer chosen, rows
	 * present) and shows a toast instead of acting when one fails.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_option:// 返回
			onBackPressed();
			break;
		case R.id.img_common_options_option:// 更多选项
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		case R.id.btn_wareouthadd_shoukuan_detail:// 退款明细
			// The refund detail screen is given the note number text and the displayed total as
			// strings, read straight from the views.
			String noteno4 = tv_noteNumber.getText().toString();
			String totalcurr2 = tv_showTotalMoney.getText().toString();
			Intent it0 = new Intent(RefundouthAddActivity.this, WareouthRetpayDetailActivity.class);
			it0.putExtra("noteno", noteno4);
			it0.putExtra("totalcurr", totalcurr2);
			it0.putExtra("houseid", houseid);
			startActivity(it0);
			break;
		case R.id.re_shopsaleh_add_department:// 选择部门
			Intent it7 = new Intent(RefundouthAddActivity.this, DepartMentHelpActivity.class);
			startActivityForResult(it7, 0);
			break;
		// Submitting to the cashier needs a real shop (not empty and not "0"), a customer and at
		// least one row; the actual request only runs after the confirm dialog calls commit.
		case R.id.re_commit_tocash:// 销售单送审
			if(TextUtils.isEmpty(houseid)||houseid.equals("0")){
				Toast.makeText(RefundouthAddActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(custid)){
				Toast.makeText(RefundouthAddActivity.this, "请选择客户", Toast.LENGTH_SHORT).show();
				return;
			}
			if (adapter.getCount() == 0) {
				Toast.makeText(RefundouthAddActivity.this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
				return;
			}
			mPopupWindow.dismiss();
			showDialog(1, "是否确定提交单据到收银台？");// 提交
			break;
		case R.id.re_shopsaleh_add_saleman:// 销售员
			if (TextUtils.isEmpty(houseid) || houseid.equals("0")) {
				Toast.makeText(RefundouthAddActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
				return;
			}
			// The salesman picker gets the note number and shop so it can read and store salesmen
			// for this note; its result code 3 fills tv_saleman.
			Intent it6 = new Intent(RefundouthAddActivity.this, WaresaleManActivity.class);
			String noteno2 = tv_noteNumber.getText().toString();
			it6.putExtra("accid", accid);
			it6.putExtra("noteno", noteno2);
			it6.putExtra("houseid", houseid);
			it6.putExtra("progid", 1303);
			startActivityForResult(it6, 0);
			break;
		case R.id.re_wareouth_add_house:// 选择店铺
			// The shop picker answers with result code 4; the selection is saved right away
			// through rightNowSave(1).
			Intent it2 = new Intent(RefundouthAddActivity.this, HouseHelpActivity.class);
			it2.putExtra("qxfs", 3);
			it2.putExtra("accid", accid);
			startActivityForResult(it2, 0);
			break;
		case R.id.re_wareouth_add_customer:// 选择退货客户
			// The customer picker answers with result code 31, which also changes price type,
			// discount and balance.
			Intent it3 = new Intent(RefundouthAddActivity.this, CustomerHelpActivity.class);
			it3.putExtra("accid", accid);
			it3.putExtra("isVisible", true);
			startActivityForResult(it3, 0);
			break;
		case R.id.re_wareouth_add_charge:// 销售费用
			// Charges belong to a saved note, so an empty note number blocks the screen; result
			// code 14 writes the charge total into tv_charge.
			String noteno5 = tv_noteNumber.getText().toString().trim();
			if (TextUtils.isEmpty(noteno5)) {
				Toast.makeText(RefundouthAddActivity.this, "单据号为空不能选销售费用！", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent it15 = new Intent(RefundouthAddActivity.this, NoteCharge2Activity.class);
			it15.putExtra("noteno", noteno5);
			it15.putExtra("statetag", statetag);
			it15.putExtra("flag", flag);
			startActivityForResult(it15, 0);
			break;
		case R.id.img_wareouth_add_add:// 增加商品
			// All three parts of note must be present, because the add screen writes rows into
			// that note.
			if (note == null || TextUtils.isEmpty(note[0]) || TextUtils.isEmpty(note[1]) || TextUtils.isEmpty(note[2])) {
				Toast.makeText(RefundouthAddActivity.this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				return;
			}
			// 判断客户和店铺必须不能为空
			custname = tv_custname.getText().toString();
			// A customer id or shop id of "0" counts as not chosen, the same as empty.
			if (TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid) || TextUtils.isEmpty(houseid)
					||custid.equals("0") ||houseid.equals("0")) {
				Toast.makeText(RefundouthAddActivity.this, "请先选择客户,店铺", Toast.LENGTH_SHORT).show();
				return;
			}
			// The current row count and totals go along so the add screen can continue from them;
			// hand number and remark are upper-cased with all spaces removed, matching what
			// rightNowSave stores for the hand number.
			int size = adapter.getCount();
			String totalamt3 = tv_showSumAmount.getText().toString();
			String totalcurr3 = tv_showTotalMoney.getText().toString();
			String handno3 = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			String remark3 = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
			Intent it1 = new Intent(RefundouthAddActivity.this, WaremQuickAdd2Activity.class);
			it1.putExtra("quick_flag", quick_flag);
			it1.putExtra("note", note);
			it1.putExtra("prov_pricetype", prov_pricetype);
			it1.putExtra("prov_discount", prov_discount);
			it1.putExtra("custid", custid);
			it1.putExtra("houseid", houseid);
			it1.putExtra("totalcurr", totalcurr3);
			it1.putExtra("totalamt", totalamt3);
			it1.putExtra("custname", custname);
			it1.putExtra("flag", flag);
			it1.putExtra("handno", handno3);
			it1.putExtra("remark", remark3);
			it1.putExtra("size", size);
			it1.putExtra("finalsum", finalSum);
			it1.putExtra("finalmoney", finalMoney);
			startActivityForResult(it1, 0);
			break;
		case R.id.img_wareouth_add_barcode:// 条码扫描增加商品
			// This path checks the note number shown on screen rather than the note array, and
			// passes only the number to the scanner.
			custname = tv_custname.getText().toString();
			String noteno = tv_noteNumber.getText().toString();
			if (TextUtils.isEmpty(noteno)) {
				Toast.makeText(RefundouthAddActivity.this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid) || TextUtils.isEmpty(houseid)
					||custid.equals("0") ||houseid.equals("0")) {
				Toast.makeText(RefundouthAddActivity.this, "请先选择客户,店铺", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent it4 = new Intent(RefundouthAddActivity.this, WareinScanbarcodeActivity.class);
			it4.putExtra("note", noteno);
			it4.putExtra("prov_pricetype", prov_pricetype);
			it4.putExtra("prov_discount", prov_discount);
			it4.putExtra("scanBarcode_flag", scanBarcode_flag);
			it4.putExtra("custid", custid);
			it4.putExtra("houseid", houseid);
			startActivityForResult(it4, 0);
			break;
		case R.id.img_wareouth_add_quickadd:// 常用快速增加
			// Same customer and shop rule as the other add paths; the quick add list is told flag
			// "3".
			String custname2 = tv_custname.getText().toString();
			if (TextUtils.isEmpty(custname2) || TextUtils.isEmpty(custid) || TextUtils.isEmpty(houseid)
					||custid.equals("0") ||houseid.equals("0")) {
				Toast.makeText(RefundouthAddActivity.this, "请先选择客户,店铺", Toast.LENGTH_SHORT).show();
				return;
			}
			String handno1 = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			String remark1 = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
			Intent intt = new Intent(RefundouthAddActivity.this, WaremQuickAddActivity.class);
			intt.putExtra("prov_pricetype", prov_pricetype);
			intt.putExtra("prov_discount", prov_discount);
			intt.putExtra("quick_flag", quick_flag);
			intt.putExtra("note", note);
			intt.putExtra("custid", custid);
			intt.putExtra("houseid", houseid);
			intt.putExtra("flag", "3");
			intt.putExtra("handno", handno1);
			intt.putExtra("remark", remark1);
			startActivityForResult(intt, 0);
			break;
		case R.id.re_refund:// 退款
			// 为null为了防止刚进入时，网络信号不好
			String noteid3 = note == null ? null : note[0];
			String noteno3 = note == null ? null : note[1];
			String notedate3 = note == null ? null : note[2];
			if (noteid3 == null || noteno3 == null || notedate3 == null) {
				Toast.makeText(RefundouthAddActivity.this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				return;
			}
			String custName = tv_custname.getText().toString();
			// The refund screen needs a shop, a customer and rows; it receives the full note
			// identity plus the displayed totals.
			if (houseid.equals("0") || custid == null || TextUtils.isEmpty(custName)) {
				Toast.makeText(RefundouthAddActivity.this, "请选择客户和店铺信息", Toast.LENGTH_SHORT).show();
				return;
			}
			if (adapter.getCount() == 0) {
				Toast.makeText(RefundouthAddActivity.this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
				return;
			}
			mPopupWindow.dismiss();
			String totalamt = tv_showSumAmount.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			String remark = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
			Intent it5 = new Intent(RefundouthAddActivity.this, WareouthRetpayActivity.class);
			it5.putExtra("noteid", noteid3);
			it5.putExtra("noteno", noteno3);
			it5.putExtra("notedate", notedate3);
			it5.putExtra("houseid", houseid);
			it5.putExtra("totalcurr", totalcurr);
			it5.putExtra("totalamt", totalamt);
			it5.putExtra("custid", custid);
			it5.putExtra("houseid", houseid);
			it5.putExtra("custname", custName);
			it5.putExtra("flag", flag);
			it5.putExtra("handno", handno);
			it5.putExtra("remark", remark);
			startActivityForResult(it5, 0);
			break;
		// Loading a return request note resets the dialog's paging state and counters so
		// GetOnNoteTask starts again at page 1 with an empty accumulator.
		case R.id.re_commons_zairu:// 载入
			mPopupWindow.dismiss();
			if (houseid==null ||houseid.equals("0") ||houseid.equals("")) {
				Toast.makeText(RefundouthAddActivity.this, "请选店铺", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(custid)){
				Toast.makeText(RefundouthAddActivity.this, "请选择客户", Toast.LENGTH_SHORT).show();
				return;
			}
			// madapter is set to null so the next result builds a new adapter on the freshly
			// inflated dialog list.
			onpage = 1;
			listCustorderh.clear();
			showOnNumber = 0;
			madapter = null;
			finalOntotal = 0;
			finalOnSum = 0;
			finalOnMoney = 0;
			showGetOnNoteDialog();
			break;
		// Delete, discount change and revoke each dismiss the popup first and then ask for
		// confirmation or input.
		case R.id.re_shanchu:// 删除
			mPopupWindow.dismiss();
			showDialog(2, "单据删除后不能恢复,是否继续删除？");
			break;
		case R.id.re_update_discount:// 修改折扣率
			mPopupWindow.dismiss();
			showUpdateDialog();
			break;
		case R.id.re_note_revoke:// 撤单
			mPopupWindow.dismiss();
			showDialog(3, "是否确定撤单？");
			break;
		}
	}

	/**
	 * 修改折扣
	 */
	private void showUpdateDialog() {
		Dialog dialog = new Dialog(RefundouthAddActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_update_discount);
		final EditText et = (EditText) dialog.findViewById(R.id.et_custom_update_discount);
		final Button btn = (Button) dialog.findViewById(R.id.btn_custom_update_discount);
		final Dialog dialog1 = dialog;
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newDiscount = et.getText().toString().trim().replace(" ", "");
				if (TextUtils.isEmpty(newDiscount)) {
					Toast.makeText(RefundouthAddActivity.this, "请输入将要修改的折扣！", Toast.LENGTH_SHORT).show();
				} else if(newDiscount.equals(".")||newDiscount.charAt(0)=='.'){
					Toast.makeText(RefundouthAddActivity.this,"请输入正确的折扣格式！",Toast.LENGTH_SHORT).show();
					et.setText("");
				}else {
					// 不能大于1
					if (Integer.parseInt(Character.toString(newDiscount.charAt(0))) > 1) {
						et.setText("");
						Toast.makeText(RefundouthAddActivity.this, "请输入小于1的折扣数", Toast.LENGTH_SHORT).show();
					} else {
						// With two or more characters the value must start with "0." and have
						// digits after it, so every multi-character value accepted is below 1.
						if(newDiscount.length()>1){//2位及以上
							if(newDiscount.charAt(0)!='0'){
								et.setText("");
								Toast.makeText(RefundouthAddActivity.this,"请输入小于1的折扣", Toast.LENGTH_SHORT).show();
								return ;
							}else if(newDiscount.charAt(1)!='.'){
								et.setText("");
								Toast.makeText(RefundouthAddActivity.this,"请输入小于1的折扣", Toast.LENGTH_SHORT).show();
								return ;
							}else if(newDiscount.equals("0.")){
								et.setText("");
								Toast.makeText(RefundouthAddActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
								return ;
							}
						}
						// 是否低于最低优惠率
						if (Double.parseDouble(newDiscount) < Double.parseDouble(Constants.YHRATE)) {
							et.setText("");
							Toast.makeText(RefundouthAddActivity.this, "折扣不能低于最低优惠率", Toast.LENGTH_SHORT).show();
							return;
						}
						// The input dialog closes before the request starts; on success
						// changeDiscount reloads the rows so new prices appear.
						dialog1.dismiss();
						changeDiscount(newDiscount);
					}
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		if (note != null) {
			if(!isPay){
				String noteid = note[0];
				String noteno = note[1];
				String notedate = note[2];
				String statetag = "0";
				String handno = et_zibianhao.getText().toString();
				String house = tv_shop.getText().toString();
				String cust =tv_custname.getText().toString();
				String operant = epname;
				String totalamt = tv_showSumAmount.getText().toString();//数量
				String totalcurr = tv_showTotalMoney.getText().toString();//本层货款
				String noteCharges = tv_charge.getText().toString();//费用
				// Goods amount and charge text are added as strings by ArithUtils.add2, so the
				// broadcast total includes the charge shown on screen.
				totalcurr=ArithUtils.add2(totalcurr, noteCharges);
				Intent it = new Intent();
				it.setAction("action.refundouthadd.back");
				Wareouth wareouth = new Wareouth(noteid, noteno, accid, notedate, houseid, operant, statetag, handno,
						totalamt, totalcurr, house);
				wareouth.setCustname(cust);
				it.putExtra("wareouth", wareouth);
				sendBroadcast(it);
				super.onBackPressed();
			}else{
				finish();
			}
		}else{
			// With no note the screen just closes and asks the user to reopen it to get a note
			// number.
			finish();
			Toast.makeText(RefundouthAddActivity.this, "网络信号不好，请重新进入当前界面获取单据号", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 处理软键盘的回车事件
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			rightNowSave(3);
		}else if (actionId == EditorInfo.IME_ACTION_NEXT) {
			rightNowSave(3);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 31:
			// A customer choice updates price type and discount before the save, so later add
			// screens and the follow-up changeDiscount use the new customer's terms.
			Customer cust = (Customer) data.getSerializableExtra("customer");
			prov_pricetype = cust.getPricetype();
			prov_discount = cust.getDiscount();
			custid = cust.getCustid();
			custname = cust.getCustname();
			tv_custname.setText(custname);
			// An empty customer id hides the balance row and skips the save, leaving the server
			// note unchanged.
			if (TextUtils.isEmpty(custid)) {
				Toast.makeText(RefundouthAddActivity.this, "获取客户资料失败,请重新选择客户", Toast.LENGTH_SHORT).show();
				tv_balcurr.setText("");
				re_balcurr.setVisibility(View.GONE);
				return;
			}
			re_balcurr.setVisibility(View.VISIBLE);
			// rightNowSave(2) sets change_tag to 1, so after the save BalcurrTask refreshes the
			// balance and then applies prov_discount to every row.
			rightNowSave(2);//如果更换客户，客户信息也要改变
			break;
		case 4:
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			housename = store.getHousename();
			tv_shop.setText(housename);
			houseid = store.getHouseid();
			// The shop name is shown before the id is checked; an empty id hides the balance and
			// skips the save.
			if (TextUtils.isEmpty(houseid)) {
				Toast.makeText(RefundouthAddActivity.this, "获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
				tv_balcurr.setText("");
				re_balcurr.setVisibility(View.GONE);
				return;
			}
			re_balcurr.setVisibility(View.VISIBLE);
			rightNowSave(1);
			break;
		case 14:
			String money = data.getStringExtra("chargeMoney");
			tv_charge.setText(money);
			break;
		// RESULT_OK and 5 both mean rows changed in a child screen, so the list is cleared and
		// reloaded from page 1.
		case RESULT_OK:
			page = 1;
			listWareoutm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			new MyTask().execute();
			break;
		case 5:
			listWareoutm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			new MyTask().execute();
			break;
		case 3:
			// 获取销售人员
			List<WaresaleMan> listChoice = (List<WaresaleMan>) data.getSerializableExtra("saleman");
			// Without a list the salesman text is left as it was.
			if (listChoice == null) {
				Toast.makeText(RefundouthAddActivity.this, "没有选择销售人员", Toast.LENGTH_SHORT).show();
				return;
			}
			// Names are joined with commas and no spaces: Ann and Bo become "Ann,Bo".
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < listChoice.size(); i++) {
				WaresaleMan wm = listChoice.get(i);
				String epname2 = wm.getEpname();
				if (i == 0) {
					sb.append(epname2);
				} else {
					sb.append("," + epname2);
				}
			}
			tv_saleman.setText(sb.toString());
			break;
		case 6:
			// Code 6 is passed on to this screen's caller, and this screen closes too.
			setResult(6);
			finish();
			break;
		case RESULTCODE_DEPARTMENT:// 选择部门
			Salecode mSalecode = (Salecode) data.getSerializableExtra("depart");
			String depart = mSalecode.getSalename();
			tv_department.setText(depart);
			dptid = mSalecode.getSaleid();
			// The department name is shown first and cleared again when the id is empty; only a
			// valid id is saved through rightNowSave(4).
			if (TextUtils.isEmpty(dptid)) {
				tv_department.setText("");
				Toast.makeText(RefundouthAddActivity.this, "获取部门失败,请重新选择！", Toast.LENGTH_SHORT).show();
				return;
			}
			rightNowSave(4);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == lv_wareoutadd.getId()) {
			Intent it = new Intent(RefundouthAddActivity.this, WareoutmModi2Activity.class);
			Wareoutm wareoutm = (Wareoutm) lv_wareoutadd.getItemAtPosition(position);
			it.putExtra("accid", accid);
			it.putExtra("note", note);
			it.putExtra("position", position);
			it.putExtra("prov_pricetype", prov_pricetype);
			it.putExtra("prov_discount", prov_discount);
			it.putExtra("flag", flag);
			String wareoutmid = wareoutm.getId();
			it.putExtra("wareoutm", wareoutm);
			it.putExtra("wareoutmid", wareoutmid);
			it.putExtra("custid", custid);
			it.putExtra("quick_flag", quick_flag);
			it.putExtra("wareid", wareoutm.getWareid());
			it.putExtra("saleid", wareoutm.getSaleid());
			startActivityForResult(it, 0);
		} else if (parent.getId() == lv_dialog.getId()) {
			// The load dialog is closed and forgotten, so showGetOnNoteDialog builds a new one
			// next time.
			if (onNotedialog.isShowing() && onNotedialog != null) {
				onNotedialog.dismiss();
				onNotedialog = null;
			}
			Custorderh custorderh = (Custorderh) lv_dialog.getItemAtPosition(position);
			String cust_noteno = custorderh.getNoteno();
			if (cust_noteno == null || cust_noteno.equals("")) {
				Toast.makeText(RefundouthAddActivity.this, "客户订单获取失败,请重新获取！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The request note number is sent with this note's number; the server copies its rows.
			onLoadingNote(cust_noteno);
		}
	}

	/**
	 * Paging state for the main list; isLoading stops a second page request while one is running.
	 */
	private boolean isLoading;
	private int lastVisibleItem;
	private int totalItemCount;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();// 滑动到最后，加载更多，防止重复请求
		}
	}

	private void onLoad() {
		// When every row the server reported is already held, for example 20 of 20, nothing is
		// requested and the spinner is hidden again.
		if (showNumber == finaltotal) {
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * 获取Popwindow实例
	 */
	private void getPopuoWindowInstance() {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing())
				mPopupWindow.dismiss();
		} else {
			initPopupWindow();
		}
	}

	/**
	 * popup窗口中的控件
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
		re_revoke = (RelativeLayout) popupWindow.findViewById(R.id.re_note_revoke);
		re_setprinter = (RelativeLayout) popupWindow.findViewById(R.id.re_note_settingprinter);
		re_zairu = (RelativeLayout) popupWindow.findViewById(R.id.re_commons_zairu);
		re_bgPrinter = (RelativeLayout) popupWindow.findViewById(R.id.re_bgprinter);
		re_refund = (RelativeLayout) popupWindow.findViewById(R.id.re_refund);//退款
		re_commit = (RelativeLayout) popupWindow.findViewById(R.id.re_commit_tocash);//送审
		re_tijiao.setVisibility(View.GONE);
		// These defaults are overridden by the state branch below, which decides the final
		// visibility.
		re_commit.setVisibility(View.VISIBLE);
		re_zairu.setVisibility(View.VISIBLE);
		re_zairu.setOnClickListener(this);
		re_commit.setOnClickListener(this);
		re_update_discount.setOnClickListener(this);
		re_revoke.setOnClickListener(this);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_setprinter.setOnClickListener(this);
		re_bgPrinter.setOnClickListener(this);
		re_refund.setOnClickListener(this);
		if (statetag.equals("1")) {// 送审中只能让撤单
			// Revoke needs an ADMIN operator or level 0, and isToday equal to "1".
			if ((epno.equals("ADMIN") || levelid.equals("0")) && isToday.equals("1")) {
				re_revoke.setVisibility(View.VISIBLE);
			}
			re_dayin.setVisibility(View.VISIBLE);
			re_setprinter.setVisibility(View.VISIBLE);
			re_bgPrinter.setVisibility(View.VISIBLE);
			re_shanchu.setVisibility(View.GONE);
			re_tijiao.setVisibility(View.GONE);
			re_update_discount.setVisibility(View.GONE);
			re_zairu.setVisibility(View.GONE);
			re_commit.setVisibility(View.GONE);
		} else {// 有送审权
			if (qxparam_syt == 1) {
				re_refund.setVisibility(View.GONE);
				re_commit.setVisibility(View.VISIBLE);
			} else {// 无送审权
				re_refund.setVisibility(View.VISIBLE);
				re_commit.setVisibility(View.GONE);
			}
			re_zairu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 请求网络载入客户单据
	 */
	private void onLoadingNote(final String loadingNoteno) {
		if (note == null) {
			Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			return;
		}
		// The target note number is read on the UI thread before the thread starts.
		final String noteno=note[1];
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("orderno", loadingNoteno);
					String response = HttpUtils.doPost("loadrefundaskm", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(RefundouthAddActivity.this,accid,accname,syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(RefundouthAddActivity.this, "载入成功", Toast.LENGTH_SHORT).show();
									// On success the held rows are dropped and MyTask refetches
									// from page 1 to show the copied rows.
									page = 1;
									listWareoutm.clear();
									list.clear();
									adapter.clear();
									new MyTask().execute();
								}
							});
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(RefundouthAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
			}
		}).start();
	}

	/**
	 * 网络提交到出库
	 */
	private void commit() {
		if (note == null) {
			Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			return;
		}
		final String noteid = note[0];
		final String noteno = note[1];
		final String notedate = note[2];
		// The hand number is upper-cased and the remark only has spaces removed; empty values are
		// left out of the request.
		final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		final String remark = et_remark.getText().toString().trim().replace(" ", "");
		final String custname = tv_custname.getText().toString();
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		new Thread(new Runnable() {
			public void run() {
				// showProgressBar posts to the UI thread, so calling it from the worker is
				// allowed.
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("zt", 0);
					jsonObject.put("houseid", houseid);
					jsonObject.put("ntid", 2);
					if (!TextUtils.isEmpty(remark)) {
						jsonObject.put("remark", remark);
					}
					if (!TextUtils.isEmpty(handno)) {
						jsonObject.put("handno", handno);
					}
					String response = HttpUtils.doPost("submitwareouth", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(RefundouthAddActivity.this,accid,accname,syserror);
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
									Toast.makeText(RefundouthAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									// On success a summary with state "3" is broadcast so a list
									// screen can update the note, then the screen closes.
									Wareouth wareouth = new Wareouth(noteid, noteno, accid, notedate, houseid, epname, "3", handno,
											totalamt, totalcurr,housename);
									wareouth.setCustname(custname);
									it.putExtra("wareouth", wareouth);
									it.setAction("action.refundouthadd.commit");
									sendBroadcast(it);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(RefundouthAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * 撤销提交到出库
	 */
	protected void revoke() {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					// Uses the noteNumber field set by MyNoteNumberTask rather than the note
					// array.
					jsonObject.put("noteno", noteNumber);
					jsonObject.put("ntid", 2);
					String response = HttpUtils.doPost("wareouthcancel", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(RefundouthAddActivity.this,accid,accname,syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									int position = 0;
									String totalamt = tv_showSumAmount.getText().toString();
									String totalcurr = tv_showTotalMoney.getText().toString();
									Toast.makeText(RefundouthAddActivity.this, "撤单成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									it.putExtra("operant", epname);
									it.putExtra("position", position);
									it.putExtra("totalamt", totalamt);
									it.putExtra("totalcurr", totalcurr);
									it.setAction("action.refundouthmodi.revoke");
									sendBroadcast(it);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(RefundouthAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
			}
		}).start();
	}

	/**
	 * 网络删除
	 */
	private void delete() {
		if (note == null) {
			Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			return;
		}
		final String noteid = note[0];
		final String noteno = note[1];
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("ntid", 2);
					// The operator name goes as lastop.
					jsonObject.put("lastop", epname);
					String response = HttpUtils.doPost("delwareouthbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(RefundouthAddActivity.this,accid,accname,syserror);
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
									Toast.makeText(RefundouthAddActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(RefundouthAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * 显示底部的记录数、数量和金额
	 */
	public void showNumber() {
		tv_showRecord.setText(showNumber+ "");
		tv_totalRecord.setText(finaltotal+ "");
		tv_showSumAmount.setText(finalSum+ "");
		tv_showSKC.setText(finalSKC+"");
		String mFinalMoney = ArithUtils.convert(finalMoney);
		int currIndex=mFinalMoney.length()-mFinalMoney.lastIndexOf(".")-1;
		if(currIndex==1){
			tv_showTotalMoney.setText(mFinalMoney+"0");
		}else{
			tv_showTotalMoney.setText(mFinalMoney);
		}
	}

	@Override
	public void showNumberChanged() {
		super.showNumberChanged();
		// Stepping back one page makes the next load ask again for the page where the rows shifted
		// up; MyTask removes any repeated ids that come back.
		if (page == 0) {
			page = 0;
		} else {
			page = page - 1;
		}
		showNumber = showNumber-1;
		finaltotal = finaltotal-1;
		finalSum = adapter.getTotalAmount(3);
		finalMoney = adapter.getTotalMoney(3);
		showNumber();
	}

	/**
	 * 显示进度条
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				}else{
					dialog = LoadingDialog.getLoadingDialog(RefundouthAddActivity.this);
					dialog.show();
				}
			}
		});
	}

	private String handno;
	private String remark;
	/**
	 * When true, back press closes without the summary broadcast; the shown code only reads it.
	 */
	private boolean isPay;
	/**
	 * Hand number and remark as last saved on the server; a flag 3 save is skipped when neither
	 * differs from these.
	 */
	private String lastHandno;
	private String lastRemark;

	/**
	 * 即时保存单据信息
	 * 
	 * @param flag
	 *            1店铺，2客户，3自编号和备注
	 */
	private void rightNowSave(final int flag) {
		if (note == null) {
			return;
		}
		final String noteid = note[0];
		final String noteno = note[1];
		// For flag 3, a save with both fields empty and nothing saved before is dropped, and so is
		// one where both equal the last saved values; for example, remark "A B" is saved as "AB"
		// and a later unchanged "AB" sends nothing.
		if (flag == 3) {
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");// 字母大写
			remark = et_remark.getText().toString().trim().replace(" ", "");// 去掉空格
			// When both fields are empty with nothing saved before nothing is sent.
			if(TextUtils.isEmpty(handno)&& TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(lastHandno)&& TextUtils.isEmpty(lastRemark)){
				return;
			}
			// 将null转为字符串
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
			} else {
				isSameHandno = lastHandno.equals(handno);// 判断手动修改的自编号和以前的是否相同
				isSameRemark = lastRemark.equals(remark);// 判断手动修改的备注和以前的是否相同
			}
		}
		new Thread(new Runnable() {
			private String message;
			public void run() {
				// The progress dialog is shown for every save and hidden by the reply handlers or
				// by BalcurrTask.
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("ntid", 2);
					if(flag==1){
						change_tag=0;//改变本标识，为了判断保存成功后，是否需要修改余额折扣等
						jsonObject.put("houseid", houseid);
					}else if(flag==2){
						change_tag=1;//改变本标识，为了判断保存成功后，是否需要修改余额折扣等
						jsonObject.put("custid", custid);
					}else if(flag==3){
						change_tag=0;//改变本标识，为了判断保存成功后，是否需要修改余额折扣等
						// Only changed fields are sent, using the flags computed before the thread
						// started.
						if(!isSameHandno){
							jsonObject.put("handno", handno);// 自编号
						}
						if(!isSameRemark){
							jsonObject.put("remark", remark);// 备注
						}
					}else if(flag==4){
						change_tag=0;//修改部门时,不调用改变扣率的接口
						jsonObject.put("dptid", dptid);
					}
					String response = HttpUtils.doPost("updatewareouthbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(RefundouthAddActivity.this,accid,accname,syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// The last-saved values move forward only after the server accepts, so
							// a failed save is retried on the next keyboard close.
							if (flag == 3) {
								lastHandno = handno;
								lastRemark = remark;
							}
							// Every branch above sets change_tag to 0 or 1, so for flags 1 to 4 a
							// successful save always refreshes the balance.
							if(change_tag==1||change_tag==0) {
								new BalcurrTask().execute();
							}
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(RefundouthAddActivity.this,msg, Toast.LENGTH_SHORT).show();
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
	 * 修改折扣
	 * 
	 * @param discount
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
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					// Only the note number and the discount are sent.
					jsonObject.put("noteno", noteno);
					jsonObject.put("discount", discount);
					String response = HttpUtils.doPost("changewareoutmdisc", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(RefundouthAddActivity.this,accid,accname,syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									page = 1;
									list.clear();
									listWareoutm.clear();
									adapter.notifyDataSetChanged();
									new MyTask().execute();
								}
							});
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(RefundouthAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * 网络异步加载数据
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Wareoutm>> {
		private String noteNumber;
		private ArrayList<Wareoutm> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;// 开始加载后将值改为true，防止加载过程中又去请求网络
			// The copy is taken on the UI thread before the background work starts, so the new
			// page is appended to what is shown.
			rows = new ArrayList<Wareoutm>(list);

		}

		@Override
		protected void onPostExecute(ArrayList<Wareoutm> result) {
			super.onPostExecute(result);
			// On the first run, unless the screen was opened from 载入, GetDefaultCustTask takes over
			// and dismisses the dialog itself.
			if (isFirstLoadDefaultCust && !fromLoading) {
				new GetDefaultCustTask().execute();
			} else {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
					dialog=null;
				}
			}
			if (result != null) {
				// 按id去除数据
				for (int i = 0; i < result.size(); i++) {
					// Removes later rows whose id repeats an earlier one. Scanning j downward
					// keeps the indices still to be visited valid, so ids A,B,A,C,B become A,B,C.
					// result becomes list, so the accumulator is pruned as well.
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId().equals(result.get(j).getId())){
							result.remove(j);
						}
					}
				}
				// On a null result (a server error or an empty note) the list and adapter are left
				// as they were and only the loading state is cleared.
				list = result;
				// showNumber counts the rows left after duplicates are removed, which is what
				// onLoad compares with finaltotal.
				showNumber=result.size();
				// The first result builds the adapter; later results only hand the new list to the
				// existing one and hide the footer spinner.
				if (adapter == null) {
					adapter = new Wareoutm2Adapter(RefundouthAddActivity.this, result, lv_wareoutadd, quick_flag);
					lv_wareoutadd.setAdapter(adapter);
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
		protected ArrayList<Wareoutm> doInBackground(String... params) {
			showProgressBar();
			noteNumber = tv_noteNumber.getText().toString();
			// The field list selects per-colour summed rows, which is why size id and size name
			// are left empty below.
			String fieldlist = "a.id,a.price0,a.discount,a.saleid,b.wareid,b.units,b.imagename0,c.colorid,e.salename,"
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
				jsonObject.put("ntid", 2);
				jsonObject.put("fieldlist", fieldlist);
				if (isSort) {
					jsonObject.put("sortid", 1);
				}
				String response = HttpUtils.doPost("wareoutmcolorsumlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(RefundouthAddActivity.this,accid,accname,syserror);
						}
					});
					return null;
				} else {
					// Totals cover the whole note; with a total below 1 no page is parsed and null
					// is returned, so an empty note keeps the old list.
					finaltotal = json.getInt("total");
					finalSum = json.getInt("totalamt");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
					if (finaltotal >= 1) {
						page++;
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							// The server returns upper-case keys; a missing key makes getString
							// throw, and the catch shows the network toast.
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
							String price0 = obj.getString("PRICE0");// 款的批发价
							String saleid = obj.getString("SALEID");
							String imagename0 = obj.getString("IMAGENAME0");
							String salename=obj.getString("SALENAME");
							Wareoutm wareoutm = new Wareoutm(id, noteno, accid, wareid, colorid, sizeid, amount, discount, wareunit,
									curr, price0, warename, colorname, sizename, wareno);
							wareoutm.setImagename(imagename0);
							wareoutm.setPrice(price);
							wareoutm.setSalename(salename);
							wareoutm.setSaleid(saleid);
							rows.add(wareoutm);
						}
						return rows;
					}
				}
			} catch (final Exception e) {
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

	private String noteDate;

	/**
	 * Reads the note's balance check for the current shop; the result holds balance, credit
	 * amount, credit flag and total, and only the balance is shown.
	 */
	private class BalcurrTask extends AsyncTask<String, Void, String[]>{
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// Closes the dialog that rightNowSave and this task opened.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			if(result!=null){
				tv_balcurr.setText(result[0]);
			}
			// After a customer change, the new customer's discount is applied to all rows, which
			// ends in a full reload.
			if(change_tag==1){//如果是客户有变化，需要再更改折扣
				changeDiscount(prov_discount);
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			showProgressBar();
			String[] result = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// Uses the note number field set when the note was fetched.
				jsonObject.put("noteno", noteNumber);// 单据号
				if(!TextUtils.isEmpty(houseid)){
					jsonObject.put("houseid", houseid);// 店铺ID
				}
				String response = HttpUtils.doPost("getwareoutcheck", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(RefundouthAddActivity.this,accid,accname,syserror);
						}
					});
					return null;
				}
				int i = json.getInt("result");
				// Any result of 1 or more counts as success.
				if (i >= 1) {
					String totalcurr = json.getString("TOTALCURR");
					String balcurr = json.getString("BALCURR");
					String creditcurr = json.getString("CREDITCURR");
					String creditok = json.getString("CREDITOK");
					result = new String[] { balcurr, creditcurr, creditok, totalcurr };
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
			return result;
		}
		
	}
	
	/**
	 * 网络获取默认客户
	 */
	class GetDefaultCustTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared first so MyTask's next finish only closes the dialog instead of starting
			// this task again.
			isFirstLoadDefaultCust=false;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog=null;
			}
			if (result != null) {
				tv_custname.setText(result);
				re_balcurr.setVisibility(View.VISIBLE);
				rightNowSave(2);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			String custname = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				String response = HttpUtils.doPost("getdefaultcust", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(RefundouthAddActivity.this,accid,accname,syserror);
						}
					});
					return null;
				}
				int result = json.getInt("result");
				if(result==1){
					custname = json.getString("CUSTNAME");
					// Customer id, discount and price type are set here on the background thread,
					// before onPostExecute calls rightNowSave(2).
					custid = json.getString("CUSTID");
					prov_discount = json.getString("DISCOUNT");
					prov_pricetype = json.getString("PRICETYPE");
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
			return custname;
		}
	}

	/**
	 * 网络获取单据号
	 */
	class MyNoteNumberTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog=null;
			}
			// A null result closes the screen unless a server error message is shown, so the
			// prompt dialog can stay visible.
			if (result == null) {
				note = result;
				if(TextUtils.isEmpty(syserror)){
					finish();
				}
			} else {
				note = result;
				noteId = note[0];
				noteNumber = note[1];
				noteDate = note[2];
				tv_noteNumber.setText(result[1]);
				tv_noteDate.setText(result[2]);
				tv_saleman.setText(epname);
				// A loaded note already has rows and a customer, so its rows are fetched; a new
				// note fetches the default customer instead.
				if(fromLoading){
					new MyTask().execute();
				}else{
					new GetDefaultCustTask().execute();
				}
			}
		}

		@Override
		protected String[] doInBackground(String...params) {
			showProgressBar();
			String[] result = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("houseid", houseid);
				jsonObject.put("lastop", epname);
				String action="addrefundouth";
				// Loading switches the server action and adds the source account id and note
				// number.
				if (fromLoading) {
					action="loadbuyerwareretin";
					jsonObject.put("buyaccid", sellaccid);
					jsonObject.put("noteno", sellNoteno);
				}
				String response = HttpUtils.doPost(action, jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(RefundouthAddActivity.this,accid,accname,syserror);
						}
					});
					return null;
				}
				int resultTag = json.getInt("result");
				if (resultTag == 1) {
					
					// After a successful load a broadcast is sent so another screen can update its
					// unread count.
					if(fromLoading){
						Intent it=new Intent();
						it.setAction("action.refundoutadd.unreadmsg");
						sendBroadcast(it);
					}
					String noteID = json.getString("ID");
					String noteNumber = json.getString("NOTENO");
					String noteDate = json.getString("NOTEDATE");
					result = new String[] { noteID, noteNumber, noteDate };
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(RefundouthAddActivity.this, "获取单据号失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
						}
					});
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
			return result;
		}
	}

	private String isToday;
	private ImageView iv_department;
	private ListView lv_dialog;
	private Dialog onNotedialog;
	/**
	 * Paging state of the request note dialog, kept apart from the main list's state.
	 */
	private int onpage = 1;
	private int onLastVisibleItem;
	private int onTotalItemCount;
	/**
	 * Null when the dialog opens; holds the last result so a later empty page still shows the
	 * notes already listed.
	 */
	private List<Custorderh> list2 = new ArrayList<Custorderh>();
	List<Custorderh> listCustorderh = new ArrayList<Custorderh>();
	private CustorderhAdapter madapter;
	private int finalOntotal = 0;
	private int finalOnSum = 0;
	private TextView tv_diaologShowRecord;
	private TextView tv_dialogTotalRecord;
	private TextView tv_dialogTotalSum;
	private TextView tv_dialogTotalMoney;
	private int showOnNumber;
	private double finalOnMoney = 0;
	private boolean isOnLoading;
	/**
	 * Note state; "1" limits the popup to print items and revoke.
	 */
	private String statetag = "0";
	/**
	 * Per-colour quantity sort is on by default, matching the checkbox's checked handler.
	 */
	private boolean isSort = true;

	private RelativeLayout root_layout;// 根部局

	/**
	 * Order of rows by id sent to the server; toggled by cb_sort2.
	 */
	private String order="desc";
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
	public void hasShow(boolean isShow) {
		if (isShow) {
			Log.v("hasShow", "软键盘弹出");
		} else {
			// 软键盘收起时即时保存自编号和备注
			rightNowSave(3);
		}
	}

	/**
	 * 显示提交、删除和撤单对话框
	 * 
	 * @param flag
	 *            1表示提交，2表示删除，其他表示撤单
	 */
	public void showDialog(final int flag, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(RefundouthAddActivity.this);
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
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reuses one dialog, inflates a fresh list layout into it and starts the first page load;
	 * list2 is nulled so an empty first result shows zero totals.
	 */
	private void showGetOnNoteDialog() {
		if (onNotedialog == null) {
			onNotedialog = new Dialog(RefundouthAddActivity.this);
		}
		list2 = null;
		onNotedialog.setContentView(R.layout.custom_dialog_listview);
		onNotedialog.setTitle("选择退货申请单");
		lv_dialog = (ListView) onNotedialog.findViewById(R.id.lv_dialog);
		tv_diaologShowRecord = (TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_showRecord);
		tv_dialogTotalRecord = (TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_totalRecord);
		tv_dialogTotalSum = (TextView) onNotedialog.findViewById(R.id.tv_dialoglistview_totalSum);
		tv_dialogTotalMoney = (TextView) onNotedialog.findViewById(R.id.tv_dialoglistview_totalMoney);
		onNotedialog.show();
		MyScrollListener mListener = new MyScrollListener();
		lv_dialog.setOnScrollListener(mListener);
		// Item taps go to onItemClick, which tells this list apart from the main one by view id.
		lv_dialog.setOnItemClickListener(this);
		new GetOnNoteTask().execute();
	}

	/**
	 * Pages the customer's return request notes into the load dialog, appending each page to
	 * listCustorderh.
	 */
	class GetOnNoteTask extends AsyncTask<String, Void, List<Custorderh>> {
		private List<Custorderh> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isOnLoading = true;
			rows = new ArrayList<Custorderh>(listCustorderh);
		}

		@Override
		protected void onPostExecute(List<Custorderh> result) {
			super.onPostExecute(result);
			// Closes the progress dialog opened in doInBackground.
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			// A null result (an error or no request notes) shows the notes held, with zeroed totals
			// when there are none.
			if (result == null) {
				// With no new rows the adapter is rebuilt on list2; totals are zeroed only when
				// nothing was ever loaded.
				madapter = new CustorderhAdapter(RefundouthAddActivity.this, list2);
				lv_dialog.setAdapter(madapter);
				isOnLoading = false;
				if (list2 == null) {
					showOnNumber = 0;
					finalOnMoney = 0;
					finalOnSum = 0;
					showOnNumber();
				}
			} else {
				list2 = result;
				// The result becomes the accumulator, so the next page's copy in onPreExecute
				// starts from it.
				listCustorderh = result;
				showOnNumber = list2.size();
				if (madapter == null) {
					madapter = new CustorderhAdapter(RefundouthAddActivity.this, result);
					lv_dialog.setAdapter(madapter);
					showOnNumber();
					isOnLoading = false;
				} else {
					madapter.onDataChange(result);
					showOnNumber();
					isOnLoading = false;
				}
			}
		}

		@Override
		protected List<Custorderh> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", onpage);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "noteno");
				jsonObject.put("order", "asc");
				jsonObject.put("custid", custid);
				jsonObject.put("fieldlist", "a.id,a.accid,a.noteno,a.notedate,b.custname,a.totalcurr,"
						+ "a.totalamt,a.operant,a.statetag");
				String response = HttpUtils.doPost("refundaskhload", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(RefundouthAddActivity.this,accid,accname,syserror);
						}
					});
					return null;
				} else {
					finalOntotal = json.getInt("total");
					finalOnSum = json.getInt("totalamount");
					finalOnMoney = ArithUtils.format(json.getDouble("totalcurr"));
					if (finalOntotal >= 1) {
						onpage++;
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj.getString("ID");
							// Each row's account id is written to the activity's accid field,
							// which later requests and child screens read.
							accid = obj.getString("ACCID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							String custname = obj.getString("CUSTNAME");
							String operant = obj.getString("OPERANT");
							String statetag = obj.getString("STATETAG");
							String totalamt = obj.getString("TOTALAMT");
							String totalcurr = obj.getString("TOTALCURR");
							Custorderh custorderh = new Custorderh(noteid, noteno, accid, notedate, operant, statetag, totalamt,
									totalcurr, custname);
							rows.add(custorderh);
						}
						return rows;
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

	/**
	 * Load-more listener for the dialog list, working like the main list's scroll handlers with
	 * its own counters.
	 */
	class MyScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A page is requested only at the bottom, when scrolling stops and no dialog load is
			// running.
			if (onLastVisibleItem == onTotalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isOnLoading) {
				isOnLoading = true;
				onLoadDialog();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			onLastVisibleItem = firstVisibleItem + visibleItemCount;
			onTotalItemCount = totalItemCount;
		}

		private void onLoadDialog() {
			// When the shown count equals the server total, a centred toast says all notes are
			// loaded; otherwise the next page is fetched.
			if (showOnNumber == finalOntotal) {
				Toast toast = Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				new GetOnNoteTask().execute();
			}
		}
	}

	/**
	 * 更新订单对话框中的显示记录
	 */
	public void showOnNumber() {
		tv_diaologShowRecord.setText(showOnNumber + "");
		tv_dialogTotalRecord.setText(finalOntotal + "");
		tv_dialogTotalSum.setText(finalOnSum + "");
		String mOnMoney = ArithUtils.convert(finalOnMoney);
		tv_dialogTotalMoney.setText(mOnMoney);
	}

}
