/*
 * Runs a screen that creates one customer order on a server and edits its header and lines. On
 * start, MyNoteNumberTask posts "addcustorderh" and stores the new order's id, number and date in
 * `note`, which most later actions check first. MyTask pages line rows in from
 * "custordermcolorsumlist" into `list`, which CustordermAdapter shows, and it keeps the server's
 * totals in finaltotal, finalSum and finalMoney. Child screens add, edit or remove lines and
 * report back through broadcasts or result codes. Header changes are saved at once by
 * rightNowSave, and commit or delete end the order; every server call runs off the UI thread and
 * shares one loading `dialog`.
 */
package com.calsatro.skydstore.activity.Sell.clientOrder;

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
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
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
 * The click, scroll, item-click and focus callbacks are registered as `this` and overridden here,
 * so they must come through BaseActivity; this class adds only the editor-action and soft-keyboard
 * interfaces.
 */
public class CustorderhAddActivity extends BaseActivity implements
		TextView.OnEditorActionListener, KeyboardTools.OnSoftKeyboardShowListener {
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_options;
	private Button imgBtn_addshangping, imgBtn_scanbarcode,imgBtn_quickaddware;
	private RelativeLayout re_shop, re_customer,  re_detail;
	private RelativeLayout re_tijiao, re_shanchu, re_dayin, re_update_discount;
	private SwipeListView lv_custorderhadd;
	private TextView tv_title, tv_custname, tv_noteNumber, tv_noteDate,
			tv_showRecord, tv_totalRecord, tv_showSumAmount,
			tv_showTotalMoney, tv_showSKC;
	private EditText  et_zibianhao, et_remark;
	private LinearLayout ll_hide, ll_detail,llyt_more;
	private RelativeLayout root_layout;
	private CheckBox cb_more,cb_sort,cb_sort2;

	private LayoutInflater inflater;

	private View footer;

	/**
	 * Holds the order header as [id, note number, date] from MyNoteNumberTask. It stays null until
	 * that task succeeds and is set back to null when it fails, so the add, submit, delete, save
	 * and discount paths check it before indexing.
	 */
	private String[] note;
	/**
	 * Manual number as last read by rightNowSave(3): upper-cased with spaces removed. The save
	 * thread reads it after the method returns.
	 */
	private String handno;
	/**
	 * Number of rows currently loaded. It is compared with finaltotal to decide whether another
	 * page exists.
	 */
	private int showNumber;
	/**
	 * Item count the ListView last reported in onScroll, footer included.
	 */
	private int totalItemCount;
	/**
	 * One past the last visible position; it equals totalItemCount when the footer is on screen.
	 */
	private int lastVisibleItem;
	/**
	 * Guards against starting a second page load while one is running; MyTask sets it in
	 * onPreExecute and clears it in onPostExecute.
	 */
	private boolean isLoading;

	private CustordermAdapter adapter;
	/**
	 * Backing rows for the adapter. MyTask copies it and appends the new page to the copy, then
	 * replaces it, so every reload from page 1 must empty it first.
	 */
	private ArrayList<Custorderm> list = new ArrayList<Custorderm>();

	/**
	 * The one loading dialog shared by all background work. showProgressBar creates it lazily, and
	 * the tasks' onPostExecute cancel it and set it to null so the next call builds a fresh one.
	 */
	private Dialog dialog;

	private PopupWindow mPopupWindow;

	/**
	 * Result code a child screen returns once it has committed the order; this screen passes the
	 * same code to its own caller and closes.
	 */
	private static final int AAD_COMMIT_FLAG = 7;
	private String epname;
	private String accname;
	private String remark;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so line edits are only applied while
	 * this screen exists.
	 */
	private MybroadcastReceiver receiver;
	private Custorderm custorderm;
	/**
	 * Line count the server reports for the whole order, updated on every page fetch and adjusted
	 * locally by the broadcasts for additions and deletions.
	 */
	private int finaltotal = 0;
	/**
	 * finalSum is the total quantity and finalSKC the value shown in the SKC field; only finalSum
	 * is recomputed in this class.
	 */
	private int finalSum = 0,finalSKC;
	/**
	 * Total money of the order, adjusted by the difference in adapter totals whenever a line
	 * changes.
	 */
	private double finalMoney = 0;
	/**
	 * Price type and discount of the chosen customer. They default to "0" and "1" until result 31
	 * replaces them, and they are passed to every screen that adds or edits lines.
	 */
	public String prov_pricetype = "0";
	public String prov_discount = "1";
	private String custname;
	private String custid;
	private String epid;

	/**
	 * Extra passed as "flag" to the line edit screen.
	 */
	private static final String flag = "1";

	/**
	 * Set on the first focus of either edit field so the keyboard monitor is installed only once.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	/**
	 * Manual number and remark the server last accepted; rightNowSave(3) compares against them to
	 * skip unchanged saves.
	 */
	private String lastHandno;
	private String lastRemark;
	/**
	 * Whether each field is unchanged, computed before the save thread starts so it sends only the
	 * fields that differ.
	 */
	private boolean isSameHandno;
	private boolean isSameRemark;
	/**
	 * Set by the save thread to 1 for a customer change and 0 for a text change; a value of 1
	 * makes the thread re-apply the customer's discount after success.
	 */
	private int change_tag;
	private String key;
	/**
	 * Set only when the note-number request returns a "syserror"; in that case onPostExecute keeps
	 * the screen open so the prompt stays visible.
	 */
	private String syserror;
	/**
	 * Both flags carry "5" and are passed to the child screens so they know which kind of note
	 * they work on.
	 */
	private static final String scanBarcode_flag = "5";
	private static final String quick_flag = "5";// 自定义标记【快速添加】用的
	/**
	 * Next page MyTask will request. It starts at 1, goes up only after a fetch that returns rows,
	 * and is reset to 1 before every full reload.
	 */
	private int page =1;
	
	private float y1 = 0;
	private float y2 = 0;
	/**
	 * isSort adds "sortid" 1 to the list request when the sort box is checked, and order is the
	 * direction sent with sort "id".
	 */
	private boolean isSort = true;
	private String order = "desc";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareouth_add);
		initView();
		setListener();
		registerBroadcast();
		// The line list is not fetched here. MyTask starts from a scroll to the bottom, a sort
		// toggle or a refresh result.
		new MyNoteNumberTask().execute();
	}

	/**
	 * The three actions come from the line screens and are handled in MybroadcastReceiver: add,
	 * modify and delete a line.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.custordermadd");
		filter.addAction("action.custordermmodi");
		filter.addAction("action.custordermdelete");
		receiver = new MybroadcastReceiver();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Reads the logged-in account, employee name and id from MainActivity's static fields, so
	 * those must already be set before this screen opens.
	 */
	private void initView() {
		accname = MainActivity.accname;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		tv_title.setText("增加客户订单");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
		imgBtn_addshangping = (Button) findViewById(R.id.img_wareouth_add_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareouth_add_barcode);
		imgBtn_quickaddware = (Button)findViewById(R.id.img_wareouth_add_quickadd);
		re_shop = (RelativeLayout) findViewById(R.id.re_wareouth_add_house);
		re_customer = (RelativeLayout) findViewById(R.id.re_wareouth_add_customer);
		// The shop row is hidden because a customer order here needs only a customer.
		re_shop.setVisibility(View.GONE);
		re_detail = (RelativeLayout) findViewById(R.id.re_wareouth_add_detail);
		llyt_more =  (LinearLayout)findViewById(R.id.id_stickynavlayout_topview2);
		cb_more = (CheckBox)findViewById(R.id.cb_more);
		ll_hide = (LinearLayout) findViewById(R.id.linear_wareouth_add); 
		cb_sort = (CheckBox)findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox)findViewById(R.id.cb_sort2);
		ll_detail = (LinearLayout) findViewById(R.id.linear_wareouth_add_detail);
		tv_noteNumber = (TextView) findViewById(R.id.tv_wareouth_add_danjuhao);
		tv_noteDate = (TextView) findViewById(R.id.tv_wareouth_add_date);
		tv_custname = (TextView) findViewById(R.id.tv_wareouth_add_custName);
		et_zibianhao = (EditText) findViewById(R.id.et_wareouth_add_zibianhao);
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount = (TextView) findViewById(R.id.tv_wareouth_showSumAmount);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_wareouth_showTotalMoney);
		tv_showSKC = (TextView)findViewById(R.id.tv_wareouth_show_skc);
		lv_custorderhadd = (SwipeListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
		inflater = LayoutInflater.from(this);
		// The footer holds the "loading" row. It starts hidden and is added before setAdapter,
		// which older ListView versions require.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_custorderhadd.addFooterView(footer);
		// The adapter is given the same list object as the field; MyTask later swaps data in
		// through onDataChange.
		adapter = new CustordermAdapter(this, list, lv_custorderhadd, quick_flag);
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
		et_zibianhao.setOnEditorActionListener(this);
		et_remark.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		
		// Shows or hides the extra header fields panel.
		cb_more.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					llyt_more.setVisibility(View.VISIBLE);
				}else{
					llyt_more.setVisibility(View.GONE);
				}
			}
		});
		
		
		// Switching the sort flag changes the row order, so the loaded pages are dropped and
		// loading restarts at page 1.
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isSort = true;
				}else{
					isSort = false;
				}
				page = 1;
				if(adapter != null){
					adapter.clear();
					list.clear();
					listCustorderm.clear();
				}
				new MyTask().execute();
			}
		});
		
		
		// Checked sends "asc", unchecked "desc". It clears and reloads the same way as the sort
		// flag, because appended pages would otherwise mix the two orders.
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					order = "asc";
				}else{
					order = "desc";
				}
				page = 1;
				if(adapter != null){
					list.clear();
					listCustorderm.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}
		});
		
		// 设置监听
		lv_custorderhadd.setSwipeListViewListener(new BaseSwipeListViewListener() {
					// A tap on the front of a row opens the line edit screen with the same extras
					// as onItemClick; any swiped-open rows are closed first.
					@Override
					public void onClickFrontView(int position) {
						super.onClickFrontView(position);
						lv_custorderhadd.closeOpenedItems();
						Intent it = new Intent(CustorderhAddActivity.this,
								WareoutmModi2Activity.class);
						Custorderm custorderm = (Custorderm) lv_custorderhadd.getItemAtPosition(position);
						it.putExtra("note", note);
						it.putExtra("position", position);
						it.putExtra("prov_pricetype", prov_pricetype);
						it.putExtra("prov_discount", prov_discount);
						it.putExtra("flag", flag);
						String custordermid = custorderm.getId();
						it.putExtra("custorderm", custorderm);
						it.putExtra("custordermid", custordermid);
						it.putExtra("custid", custid);
						it.putExtra("wareid", custorderm.getWareid());
						it.putExtra("quick_flag", quick_flag);
						startActivityForResult(it, 0);
					}

					@Override
					public void onStartOpen(int position, int action, boolean right) {
						// The left offset is the window width minus one button width, so only that
						// button shows when a row opens. For example, 1080 px minus 160 px leaves
						// a 920 px offset.
						super.onStartOpen(position, action, right);
						lv_custorderhadd
								.setOffsetLeft(BaseTools
										.getWindowsWidth(CustorderhAddActivity.this)
										- getResources().getDimension(
												R.dimen.item_btn_width));
					}
		});
		
	}
	
	
	/**
	 * Either edit field installs the keyboard monitor on first focus. After that, hasShow is
	 * called whenever the keyboard appears or hides.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v.getId() == et_remark.getId()){
			if(onGlobalLayoutListener == null ){
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout,this);
			}
		}else if(v.getId() == et_zibianhao.getId()){
			if(onGlobalLayoutListener == null ){
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout,this);
			}
		}
	}

	/**
	 * Hiding the keyboard counts as leaving the fields, so the manual number and remark are saved
	 * then.
	 */
	@Override
	public void hasShow(boolean isShow) {
		//软键盘弹出,不管.
		if(isShow){
			Log.v("hasShow", "软键盘弹出");
		}else{
			rightNowSave(3);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The customer picker returns result code 31 with the chosen Customer, which
		// onActivityResult handles.
		case R.id.re_wareouth_add_customer:
			Intent it3 = new Intent(CustorderhAddActivity.this,
					CustomerHelpActivity.class);
			it3.putExtra("isVisible", true);
			startActivityForResult(it3, 0);
			break;
		// Adding lines needs both a note and a picked customer; custid is set only by the picker
		// result.
		case R.id.img_wareouth_add_add:
			if (note == null) {
				Toast.makeText(CustorderhAddActivity.this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				break;
			}
			custname = tv_custname.getText().toString();
			if (!TextUtils.isEmpty(custname) && custid != null) {
				Intent intent = new Intent(this, WaremQuickAdd2Activity.class);
				intent.putExtra("quick_flag", quick_flag);
				intent.putExtra("note", note);
				intent.putExtra("prov_pricetype", prov_pricetype);
				intent.putExtra("prov_discount", prov_discount);
				intent.putExtra("custid", custid);
				startActivityForResult(intent, 0);
			} else {
				Toast.makeText(CustorderhAddActivity.this, "请先选择客户", Toast.LENGTH_SHORT).show();
			}
			break;
		
		case R.id.img_wareouth_add_barcode:
			// The barcode path checks the note number shown on screen instead of the `note` array
			// and passes only that number.
			custname = tv_custname.getText().toString();
			String noteno = tv_noteNumber.getText().toString();
			if(TextUtils.isEmpty(noteno)){
				Toast.makeText(CustorderhAddActivity.this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!TextUtils.isEmpty(custname) && custid != null) {
				Intent intent = new Intent(this, WareinScanbarcodeActivity.class);
				intent.putExtra("note", noteno);
				intent.putExtra("prov_pricetype", prov_pricetype);
				intent.putExtra("prov_discount", prov_discount);
				intent.putExtra("scanBarcode_flag", scanBarcode_flag);
				intent.putExtra("custid", custid);
				startActivityForResult(intent, 0);
			} else {
				Toast.makeText(CustorderhAddActivity.this, "请先选择客户", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img_wareouth_add_quickadd:
			if (note == null) {
				Toast.makeText(CustorderhAddActivity.this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				break;
			}
			String custname2 = tv_custname.getText().toString();
			// Quick add passes the manual number and remark upper-cased and with spaces removed,
			// the same form rightNowSave uses.
			if(!TextUtils.isEmpty(custname2)){
				if(!custid.equals("0")){
					String handno1 = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
					String remark1 = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
					Intent intt = new Intent(CustorderhAddActivity.this, WaremQuickAddActivity.class);
					intt.putExtra("prov_pricetype", prov_pricetype);
					intt.putExtra("prov_discount", prov_discount);
					intt.putExtra("quick_flag", quick_flag);
					intt.putExtra("note", note);
					intt.putExtra("custid", custid);
					intt.putExtra("handno", handno1);
					intt.putExtra("remark", remark1);
					startActivityForResult(intt, 0);
				}else{
					Toast.makeText(CustorderhAddActivity.this, "请先选择客户信息", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(CustorderhAddActivity.this, "请先选择客户信息", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		case R.id.img_common_options_option:
			// The popup is built on the first tap. If it is already showing it is dismissed, and
			// then it is shown again under the options button.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		// Submitting needs all three note parts, a customer and at least one row in the adapter;
		// the confirm dialog then calls commit.
		case R.id.re_tijiao:
			String noteid = note == null ? null : note[0];
			String notenos = note == null ? null : note[1];
			String notedate = note == null ? null : note[2];
			String custname = tv_custname.getText().toString();
			if(noteid == null || notenos == null || notedate == null){
				Toast.makeText(CustorderhAddActivity.this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				break;
			}
			if(!TextUtils.isEmpty(custname) && custid != null){
				if(adapter.getCount() == 0){
					Toast.makeText(CustorderhAddActivity.this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
				}else{
					mPopupWindow.dismiss();
					showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
				}
			}else{
				Toast.makeText(CustorderhAddActivity.this, "请选择客户信息", Toast.LENGTH_SHORT).show();
			}
			break;
		// Deleting needs only the note; confirming calls delete, which removes the whole order on
		// the server.
		case R.id.re_shanchu:
			mPopupWindow.dismiss();
			if (note == null) {
				Toast.makeText(CustorderhAddActivity.this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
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
			Toast.makeText(CustorderhAddActivity.this, "点击了--打印----", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}

	}

	/**
	 * Asks for a new discount for the whole order and sends it through changeDiscount only after
	 * the checks below pass.
	 */
	private void showUpdateDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_update_discount);
		final EditText et = (EditText) dialog
				.findViewById(R.id.et_custom_update_discount);
		Button btn = (Button) dialog.findViewById(R.id.btn_custom_update_discount);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 只允许输入小于1的折扣
				String newDiscount = et.getText().toString().trim()
						.replace(" ", "");
				if (TextUtils.isEmpty(newDiscount)) {
					Toast.makeText(CustorderhAddActivity.this, "请输入将要修改的折扣！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// An input that is only "." or starts with "." is rejected, so ".5" must be
					// typed as "0.5".
					if (newDiscount.equals(".")
							|| newDiscount.charAt(0) == '.') {
						Toast.makeText(CustorderhAddActivity.this,
								"请输入正确的折扣格式！", Toast.LENGTH_SHORT).show();
						et.setText("");
					} else {
						// The first character must be 0 or 1; "2" or "3.5" is refused here.
						int firstcharInt = Integer.parseInt(Character
								.toString(newDiscount.charAt(0)));
						if (firstcharInt > 1) {
							et.setText("");
							Toast.makeText(CustorderhAddActivity.this,
									"请输入小于1的折扣数", Toast.LENGTH_SHORT).show();
						} else {
							// Longer inputs must look like "0." followed by digits. For example,
							// "0.85" passes, while "1.5", "05" and "0." are refused; a single "0"
							// or "1" skips these checks and is accepted.
							if (newDiscount.length() > 1) {
								if (newDiscount.charAt(0) != '0') {
									et.setText("");
									Toast.makeText(CustorderhAddActivity.this,
											"请输入小于1的折扣", Toast.LENGTH_SHORT).show();
									return;
								} else {
									if (newDiscount.charAt(1) != '.') {
										et.setText("");
										Toast.makeText(CustorderhAddActivity.this,
												"请输入小于1的折扣", Toast.LENGTH_SHORT).show();
										return;
									} else {
										if (newDiscount.equals("0.")) {
											et.setText("");
											Toast.makeText(CustorderhAddActivity.this,
													"请输入小于1的折扣", Toast.LENGTH_SHORT).show();
											return;
										}
									}
								}
							}
							dialog.dismiss();
							changeDiscount(newDiscount);
						}
					}

				}

			}
		});
		dialog.show();
	}

	/**
	 * Broadcasts the header as a draft (statetag "0") with the totals shown on screen, so any
	 * receiver of "action.custorderhadd.back" can show the unsaved order.
	 */
	@Override
	public void onBackPressed() {
		if (note != null) {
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
			Custorderh custorderh = new Custorderh(noteid, noteno, "", notedate,
					operant, statetag, totalamt, totalcurr, cust);
			it.putExtra("custorderh", custorderh);
			sendBroadcast(it);
			super.onBackPressed();
		} else {
			// With no note there is nothing to report, so the screen only closes.
			Toast.makeText(CustorderhAddActivity.this,"网络信号不好，请重新进入当前界面获取单据号",Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * 6 and 5 are the IME "done" and "next" actions. Returning false keeps the default handling,
	 * such as moving focus, after the save.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == 6) {
			rightNowSave(3);
		}else if(actionId == 5){
			rightNowSave(3);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Screens report back through resultCode, not requestCode, because every launch here uses
		// request 0. 5 and RESULT_OK reload from page 1, AAD_COMMIT_FLAG passes a finished commit
		// up to the caller, and 31 carries the chosen customer.
		switch (resultCode) {
		case 5:
			//刷新界面
			listCustorderm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			new MyTask().execute();
			break;
		case AAD_COMMIT_FLAG://提交成功,返回的
			setResult(AAD_COMMIT_FLAG);
			finish();
			break;
		case 31: // 选择客户返回的
			// Only the customer picker returns 31, and it must put a Customer under "customer";
			// its price type and discount replace the defaults used for new lines.
			Customer cust = (Customer) data.getSerializableExtra("customer");
			prov_pricetype = cust.getPricetype();
			prov_discount = cust.getDiscount();
			custid = cust.getCustid();
			custname = cust.getCustname();
			tv_custname.setText(custname);
			// 将新的客户信息保存到服务端
			if(custid != null && !custid.equals("")){
				// Saving the customer also re-applies its discount to all lines once the server
				// accepts it.
				rightNowSave(2);
			}else{
				Toast.makeText(CustorderhAddActivity.this, "获取客户资料失败,请重新选择客户", Toast.LENGTH_SHORT).show();
			}
			break;
		case RESULT_OK:
			//刷新列表
			page = 1;
			listCustorderm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer is part of the list's positions, so taps on it are ignored.
		if (view == footer) {
			return;
		}
		Intent it = new Intent(CustorderhAddActivity.this,
				WareoutmModi2Activity.class);
		Custorderm custorderm = (Custorderm) lv_custorderhadd.getItemAtPosition(position);
		it.putExtra("note", note);
		it.putExtra("position", position);
		it.putExtra("prov_pricetype", prov_pricetype);
		it.putExtra("prov_discount", prov_discount);
		it.putExtra("flag", flag);
		String custordermid = custorderm.getId();
		it.putExtra("custorderm", custorderm);
		it.putExtra("custordermid", custordermid);
		it.putExtra("custid", custid);
		it.putExtra("wareid", custorderm.getWareid());
		it.putExtra("quick_flag", quick_flag);
		startActivityForResult(it, 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		// For example, with the first visible item at 12 and 8 items visible, lastVisibleItem is
		// 20; if the list holds 20 items including the footer, the bottom has been reached.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A new page is requested only when the bottom is visible and scrolling has stopped, and
		// isLoading blocks a second request.
		if ((lastVisibleItem == totalItemCount)
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * 加载下一页的数据
	 */
	private void onLoad() {
		// When the loaded count equals the server's line count, such as 20 of 20, there is no
		// further page, so the footer is hidden and no request is made.
		if(showNumber == finaltotal){
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			new MyTask().execute();
		}
	}

	/**
	 * 获得PopupWindow对象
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
	 * A second row list that is cleared together with `list` on every reload.
	 */
	ArrayList<Custorderm> listCustorderm = new ArrayList<Custorderm>();
	/**
	 * 初始化PopupWindow
	 */
	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window, null);
		mPopupWindow = new PopupWindow(popupWindow,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 点击外部可关闭
		mPopupWindow.setOutsideTouchable(true);
		// 设置允许获取焦点
		mPopupWindow.setFocusable(true);
		// 设置透明背景
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
		re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
		re_update_discount = (RelativeLayout) popupWindow
				.findViewById(R.id.re_update_discount);
		re_update_discount.setOnClickListener(this);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
	}

	/**
	 * 提交数据到服务
	 */
	private void commit() {
		// Every field is read here on the UI thread, before the worker starts, because views must
		// not be read from the background thread.
		final String noteid = note[0];
		final String noteno = note[1];
		final String notedate = note[2];
		final String handno = et_zibianhao.getText().toString().toUpperCase().trim()
				.replace(" ", "");
		final String remark = et_remark.getText().toString().trim().replace(" ", "");
		final String custname = tv_custname.getText().toString();
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					final JSONObject jsonObject = new JSONObject();
					// Every request in this class sends this same fixed "flyang" value.
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("lastop", epname);
					jsonObject.put("operant", epname);
					// statetag "1" marks the order as submitted; onBackPressed reports "0" for a
					// draft.
					jsonObject.put("statetag", "1");
					jsonObject.put("handno", handno);
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);
					jsonObject.put("remark", remark);
					// The customer id is sent only when one was chosen.
					if(!TextUtils.isEmpty(custid)){
						jsonObject.put("custid", custid);
					}
					String response = HttpUtils.doPost("updatecustorderhbyid", jsonObject, 0);
					final JSONObject json = new JSONObject(response);
					// A "syserror" key takes precedence over "result"; it is shown as a prompt and
					// the screen stays open.
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog
										.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CustorderhAddActivity.this, "",
										accname, syserror);
							}
						});
					} else {
						final int result = json.getInt("result");//判断返回结果是否正确 
						final String msg = json.getString("msg");
						// On success the header is broadcast with the submitted state and this
						// screen closes; any other result shows the server's message.
						if(result == 1){
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustorderhAddActivity.this,
											"提交成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									Custorderh custorderh = new Custorderh(noteid, noteno, "",
											notedate, epname, "1", totalamt,
											totalcurr, custname);
									it.putExtra("custorderh", custorderh);
									it.setAction("action.custorderhadd.commit");
									sendBroadcast(it);
									CustorderhAddActivity.this.finish();
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustorderhAddActivity.this,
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
							LoadingDialog
									.setLoadingDialogDismiss(dialog);
							Toast.makeText(
									getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 1为提交,2为删除,
	 * @param flag
	 * @param msg
	 */
	public void showDialog(final int flag,final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(flag == 1){//提交
							commit();
						}else{//删除
							delete();
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	//删除单据
	private void delete() {
		// Deletes the whole order by id and number; on success the screen closes without
		// broadcasting anything.
		final String noteid = note[0];
		final String noteno = note[1];
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					final JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					String response = HttpUtils.doPost("delcustorderhbyid", jsonObject, 0);
					final JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog
										.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CustorderhAddActivity.this, "",
										accname, syserror);
							}
						});
					} else {
						final int i = json.getInt("result");//判断返回结果是否正确 
						final String msg = json.getString("msg");
						if(i == 1){
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustorderhAddActivity.this,
											"删除成功", Toast.LENGTH_SHORT).show();
									CustorderhAddActivity.this.finish();
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustorderhAddActivity.this,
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
							LoadingDialog
									.setLoadingDialogDismiss(dialog);
							Toast.makeText(
									getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Each branch reads the adapter totals before the change and adds the difference afterwards.
	 * For example, an old sum of 10 that becomes 13 after an add raises finalSum by 3. The same
	 * mode argument is used on both reads.
	 */
	class MybroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.custordermadd")) {// 向列表中增加数据
				custorderm = (Custorderm) intent.getSerializableExtra("custorderm");
				int oldSum = adapter.getTotalAmount(1);
				double oldMoney = adapter.getTotalMoney(1);
				showNumber = adapter.addItem(custorderm);
				// An added line raises the server-side line count by one without a refetch.
				finaltotal++;
				finalSum = finalSum + adapter.getTotalAmount(1) - oldSum;
				finalMoney = finalMoney + adapter.getTotalMoney(1) - oldMoney;
				showNumber();
			} else if (action.equals("action.custordermmodi")) {
				custorderm = (Custorderm) intent
						.getSerializableExtra("custorderm");
				int position = intent.getIntExtra("position", 0);
				boolean isChecked = intent.getBooleanExtra("isChecked", false);
				//isChecked为true时重新加载列表,否则直接更新该条目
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
				// Position defaults to 0 when the extra is missing.
				int position = intent.getIntExtra("position", 0);
				int oldSum = adapter.getTotalAmount(3);
				double oldMoney = adapter.getTotalMoney(3);
				showNumber = adapter.deleteData(position);
				finaltotal--;
				finalSum = finalSum + adapter.getTotalAmount(3) - oldSum;
				finalMoney = finalMoney + adapter.getTotalMoney(3) - oldMoney;
				showNumber();
			}
		}
	}

	/**
	 * Asks the server to open a new order header and returns [ID, NOTENO, NOTEDATE], or null on
	 * any failure.
	 */
	class MyNoteNumberTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// A null result leaves `note` null. Without a system error the screen closes; with one
			// it stays so the prompt can be read.
			if (result == null) {
				note = result;
				//不是系统错误的话,直接关闭
				if(TextUtils.isEmpty(syserror)){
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
			showProgressBar();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				String response = HttpUtils.doPost("addcustorderh", jsonObject, 0);
				final JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustorderhAddActivity.this, "",
									accname, syserror);
						}
					});
					return null;
				} else {
					int result = json.getInt("result");
					if (result == 1) {//获取单据号成功
						// The array order is fixed: index 0 id, 1 number, 2 date. Every reader of
						// `note` relies on it.
						String[] ss = new String[3];
						final String noteID = json.getString("ID");
						final String noteNumber = json.getString("NOTENO");
						String noteDate = json.getString("NOTEDATE");
						ss[0] = noteID;
						ss[1] = noteNumber;
						ss[2] = noteDate;
						return ss;
					} else {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(
										CustorderhAddActivity.this,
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
						Toast.makeText(
								getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						
					}
				});
				return null;
			}

		}
	}

	/**
	 * Writes the loaded count, the server count, the quantity, the SKC value and the money to the
	 * summary fields.
	 */
	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_showSumAmount.setText(finalSum + "");

		tv_showSKC.setText(finalSKC + "");

		// 以下判断显示总价的位数
		// 变成字符串,判断其小数位数,如果以.0结尾则末尾加1个0,如果以.00结尾则不加
		String mFinalMoney = ArithUtils.convert(finalMoney);
		// Counts the digits after the last ".". For example, "12.5" gives 1 and is shown as
		// "12.50", while "12.55" gives 2 and is shown as it is.
		int last = mFinalMoney.length()
				- mFinalMoney.lastIndexOf(".") - 1;
		if (last == 1) {
			tv_showTotalMoney.setText(mFinalMoney + "0");
		} else {
			tv_showTotalMoney.setText(mFinalMoney);
		}
	}

	/**
	 * Called after a row is deleted through the adapter: the page goes back one unless it is 0,
	 * both counts drop by one, and the totals are read back from the adapter.
	 */
	@Override
	public void showNumberChanged() {
		super.showNumberChanged();
		//删除之后的逻辑,页数,显示条目数,总条目数,总数量,总价以及跟服务器交互后刷新界面操作
		if(page == 0){
			page = 0;
		}else{
			page = page -1;
		}
		showNumber -=1;
		finaltotal -=1;
		finalSum = adapter.getTotalAmount(3);
		finalMoney = adapter.getTotalMoney(3);
		showNumber();
	}

	/**
	 * 立即保存当前的信息在服务端: flag为2时修改客户ID,为3时修改自编号/备注
	 * @param flag
	 */
	private void rightNowSave(final int flag) {
		if (note == null) {
			return;
		}
		final String noteid = note[0];
		final String noteno = note[1];
		// Mode 3 saves the manual number and remark. It returns early when both fields are empty
		// with nothing saved before, or when both equal the last values the server accepted, so
		// repeated keyboard-hide events do not repost unchanged text.
		if(flag == 3){
			 handno = et_zibianhao.getText().toString().toUpperCase().trim()
			.replace(" ", "");
			 remark = et_remark.getText().toString().trim().replace(" ", "");
			 if(!TextUtils.isEmpty(handno) || !TextUtils.isEmpty(remark)
					 || !TextUtils.isEmpty(lastHandno) || !TextUtils.isEmpty(lastRemark)){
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
				if(lastHandno.equals(handno) && lastRemark.equals(remark)){
					return;
				}
				// Computed here on the UI thread and read by the worker below; a field that is
				// unchanged is left out of the request.
				isSameHandno = lastHandno.equals(handno);
				isSameRemark = lastRemark.equals(remark);
			 }else{
				 return;
			 }
		}
		
		new Thread(new Runnable() {
			private String message;

			@Override
			public void run() {
				showProgressBar();
				try {
					final JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					if(flag == 2){
						// change_tag is written and read on the same worker thread, between the
						// request and the check after it.
						change_tag = 1;
						jsonObject.put("custid", custid);
					}else if(flag == 3){
						change_tag = 0;
						if(!isSameHandno){
							jsonObject.put("handno", handno);
						}
						if(!isSameRemark){
							jsonObject.put("remark", remark);
						}
					}
					String response = HttpUtils.doPost("updatecustorderhbyid", jsonObject, 0);
					final JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog
										.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CustorderhAddActivity.this, "",
										accname, syserror);
							}
						});
					} else {
						final int i = json.getInt("result");//判断返回结果是否正确 
						final String msg = json.getString("msg");
						if(i == 1){
							runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog
										.setLoadingDialogDismiss(dialog);
									
								}
							});
							// The last values advance only after the server accepts them, so a
							// failed save is tried again on the next keyboard hide.
							if(flag == 3){
								lastHandno = handno;
								lastRemark = remark;
							}
							// 修改了客户后按客户折扣重新计算明细
							if(change_tag == 1){
								// A changed customer means a new discount, so all lines are
								// repriced with it; that call reloads the list.
								changeDiscount(prov_discount);
								}
						}else{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustorderhAddActivity.this,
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
							LoadingDialog
									.setLoadingDialogDismiss(dialog);
							Toast.makeText(
									getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Sets one discount on every line of the order on the server. On success it reloads from page
	 * 1, and that reload's MyTask closes the loading dialog, which is why the success path here
	 * does not dismiss it.
	 */
	protected void changeDiscount(final String discount) {
		if (note == null) {
			Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			return;
		}
		String noteid = note[0];
		final String noteno = note[1];
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					final JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("discount", discount);
					// The request is keyed by note number only.
					String response = HttpUtils.doPost("changecustordermdisc", jsonObject, 0);
					final JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CustorderhAddActivity.this, "",
										accname, syserror);
							}
						});
					} else {
						int i = json.getInt("result");// 判断返回结果是否正确
						final String msg = json.getString("msg");
						if (i == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(CustorderhAddActivity.this,
											"操作完成", Toast.LENGTH_SHORT).show();
									// Reset everything before reloading, since MyTask copies
									// `list` and appends to the copy.
									page = 1;
									adapter.clear();
									list.clear();
									listCustorderm.clear();
									new MyTask().execute();
								}
							});

						} else {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustorderhAddActivity.this, msg,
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
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Can be called from any thread because it posts to the UI thread. It reuses the dialog if one
	 * exists and shows it again if it is hidden.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(CustorderhAddActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	

	/**
	 * Fetches the next page of lines and hands the full list loaded so far to the adapter.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Custorderm>> {
		private String noteNumber;
		private ArrayList<Custorderm> rows;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// `list` is copied on the UI thread before the worker runs, so the worker appends only
			// to its own copy.
			rows = new ArrayList<Custorderm>(list);
		}

		@Override
		protected void onPostExecute(ArrayList<Custorderm> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			if (result != null) {
				// 去重处理
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId()
								.equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				// result is the copy of list that doInBackground appends to, so after page 3 it
				// holds pages 1 to 3. The adapter is always handed the whole loaded list, and
				// showNumber counts every row loaded so far, not just the last page.
				list = result;
				showNumber = result.size();
				
				// The adapter is built in initView, so here it is normally present and only its
				// data is swapped.
				if (adapter == null) {
					adapter = new CustordermAdapter(CustorderhAddActivity.this,
							result, lv_custorderhadd,quick_flag);
					lv_custorderhadd.setAdapter(adapter);
					isLoading = false;
				} else {
					adapter.onDataChange(result);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
			} else {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				// A reload from page 1 has already emptied list; the counters follow what is still
				// listed, so a later scroll asks again.
				showNumber = list.size();
			}
			showNumber();
		}

		@Override
		protected ArrayList<Custorderm> doInBackground(String... params) {
			showProgressBar();
			// The note number is read from the text view set by MyNoteNumberTask, so an empty view
			// sends an empty number.
			noteNumber = tv_noteNumber.getText().toString();
			String fieldlist = "a.id,a.price0,a.discount,b.wareid,b.units,"
					+ "b.imagename0,c.colorid,a.amount," +
					"a.price,a.curr,b.wareno,b.warename,c.colorname";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("page", page);
				// Constants.ROWS is the page size; with page n the server returns rows for that
				// page only.
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sizenum", 0);
				jsonObject.put("sort", "id");
				jsonObject.put("order", order);
				jsonObject.put("fieldlist", fieldlist);
				if(isSort){
					jsonObject.put("sortid", 1);
				}
				String response = HttpUtils.doPost("custordermcolorsumlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustorderhAddActivity.this, "",
									accname, syserror);
						}
					});
					return null;
				} else {
					// The totals come from the server on every fetch and overwrite the local
					// adjustments made by the broadcasts.
					finaltotal = json.getInt("total");
					finalSum = json.getInt("totalamt");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
					// With no lines at all this returns null, so onPostExecute leaves the list as
					// it is and shows the counters for it.
					if (finaltotal < 1) {
						return null;
					} else {
						// The page advances only when the order has lines, so a failed or empty
						// fetch requests the same page again.
						page++;
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
							String id = obj.getString("ID");
							String noteno =  noteNumber;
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
							// Line rows carry no account or size data, so those fields are set to
							// empty strings.
							Custorderm custordem = new Custorderm(id, noteno, accid, wareid, colorid, sizeid, amount, discount, wareunit, curr, price0, warename, colorname, sizename, wareno);
							custordem.setImagename(imagename0);
							custordem.setPrice(price);
							// rows is a copy of list, which keeps growing across pages. Every
							// reload from page 1 must clear list first, or old rows would be shown
							// again next to the fresh ones.
							rows.add(custordem);
						}
						return rows;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
				return null;
			}
		}
	}
}
