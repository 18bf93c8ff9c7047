/*
 * Builds a new purchase order. On start it asks the server ("addprovorderh") for a fresh document
 * and keeps its id, number and date in note; every later save, commit, delete and discount request
 * depends on that array. The user picks a supplier and adds detail lines through child screens.
 * The self-number and remark are saved at once through "updateprovorderhbyid", and a supplier
 * change also reapplies that supplier's discount to every line. MyTask pages detail rows from
 * "provordermcolorsumlist" into listProvorderm and the swipe list, using page, showNumber,
 * finaltotal, finalSum and finalMoney as shared counters. Child screens report changed lines by
 * broadcast or by result code, and the activity either patches the adapter and totals or reloads
 * from page one; network work runs on AsyncTasks or plain threads that share one loading dialog
 * and post UI changes back with runOnUiThread.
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
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.activity.WareinScanbarcodeActivity;
import com.calsatro.skydstore.activity.WaremQuickAdd2Activity;
import com.calsatro.skydstore.activity.WaremQuickAddActivity;
import com.calsatro.skydstore.adapter.ProvordermAdapter;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.Provorderh;
import com.calsatro.skydstore.domain.Provorderm;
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
 * 采购订单增加界面
 */
public class ProvorderhAddActivity extends BaseActivity implements
		TextView.OnEditorActionListener, KeyboardTools.OnSoftKeyboardShowListener {

	private RelativeLayout root_layout;
	private TextView tv_title;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_options;
	private Button imgBtn_addshangping;//添加款式商品按钮
	private Button imgBtn_quickaddware;//添加编码商品按钮
	private Button imgBtn_scanbarcode;//扫描条形码添加商品
	private RelativeLayout re_provide; // 供应商选择
	private LinearLayout ll_hide, ll_detail;
	private CheckBox cb_hide;
	private CheckBox cb_sort;
	private CheckBox cb_sort2;
	private TextView tv_noteNumber;
	private TextView tv_noteDate;
	private TextView tv_provider;
	private EditText et_zibianhao; // 自编号
	private EditText et_remark; // 备注
	private TextView tv_showRecord; // 显示的记录数
	private TextView tv_totalRecord; // 总记录数
	private TextView tv_showSumAmount; // 总数量
	private TextView tv_showTotalMoney;// 总金额
	private TextView tv_showSKC; // 显示SKC
	private SwipeListView lv_provorderhadd;
	private ProvordermAdapter adapter;
	private LayoutInflater inflater;
	private View footer;

	/**
	 * Set by MyTask.onPreExecute and by the scroll handler, and cleared when a fetch ends, so
	 * reaching the list bottom again while a page is loading does not start a second request.
	 */
	private boolean isLoading; // 标识是否正在加载
	private int lastVisibleItem; // 每次最后显示的item角标记录
	private int totalItemCount; // listview的item总数记录

	private PopupWindow mPopupWindow;
	private RelativeLayout re_tijiao; // 提交
	private RelativeLayout re_shanchu; // 删除
	private RelativeLayout re_dayin; // 打印
	private RelativeLayout re_update_discount; // 更改折扣（单据）
	private RelativeLayout re_merge;//合并采购订单
	private String handno; // 自编号
	private String remark; // 备注

	private String epname; // 操作员

	/**
	 * These three values are only passed unchanged as extras to the child screens and to the
	 * adapter.
	 */
	private static final String flag = "1";
	private static final String quick_flag = "1";
	private static final String scanBarcode_flag = "1";

	/**
	 * Filled by MyNoteNumberTask when the server answers with a syserror; its onPostExecute reads
	 * it to decide whether to close the screen.
	 */
	private String syserror;

	/**
	 * The first character of the role string. Only "1" shows money values and the discount menu
	 * entry. Any other value, including "" when the role string is null, shows "***" and keeps
	 * broadcasts from changing finalMoney.
	 */
	private String qxparam;

	/**
	 * One loading dialog shared by every task and thread. showProgressBar creates it lazily, and
	 * MyTask sets it back to null after dismissing it, so the next call builds a new one.
	 */
	private Dialog dialog;

	private Provorderm provorderm;
	private String provid; // 供应商ID
	private String provname; // 供应商名称

	/**
	 * Holds the id, number and date in that order. It stays null until MyNoteNumberTask succeeds,
	 * and most actions return or warn early while it is null.
	 */
	private String[] note;
	private int finaltotal = 0;// 当前明细总数
	/**
	 * Count of distinct rows loaded so far. onLoad compares it with finaltotal to decide whether
	 * another page exists.
	 */
	private int showNumber;
	private int finalSum = 0;// 当前总数量合计
	private double finalMoney = 0;// 当前总金额合计
	/**
	 * Default price type and discount until a supplier is chosen (result code 32). Both are
	 * forwarded to every child screen that adds or edits lines.
	 */
	public String prov_pricetype = "0";
	public String prov_discount = "1"; // 供应商折扣，默认为1

	private int finalSKC;//SKC数量

	/**
	 * The next page to request. MyTask increments it after each non-empty answer, and every full
	 * reload resets it to 1 before clearing the lists.
	 */
	private int page = 1;

	/**
	 * isSort adds "sortid" to the detail request; order is sent as the sort direction on "id" and
	 * is toggled by the second checkbox.
	 */
	private boolean isSort = true;
	private String order = "desc";

	private MybroadcastReceiver receiver;

	/**
	 * Both lists start empty. After each MyTask run, list is made to point at listProvorderm, so
	 * from then on both names refer to the same accumulated, de-duplicated rows.
	 */
	private ArrayList<Provorderm> list = new ArrayList<Provorderm>();
	ArrayList<Provorderm> listProvorderm = new ArrayList<Provorderm>();
	/**
	 * Kept once created so the keyboard monitor is installed on root_layout only the first time
	 * either text field gains focus.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

	/**
	 * Result code a child screen returns after committing; it is passed straight on to this
	 * screen's caller.
	 */
	private static final int AAD_COMMIT_FLAG = 7;
	private String lastHandno;// 标识上一次自编号
	private String lastRemark;// 标识上一次备注
	private boolean isSameHandno;// 标识当前自编号和上一次自编号是否一致
	private boolean isSameRemark;// 标识当前备注和上一次备注是否一致
	private int change_tag;// 判断一次保存的是什么内容(0为自编号备注，1为供应商)

	/**
	 * Views must exist before setListener attaches handlers to them. The receiver is registered
	 * before the document request starts, so no detail broadcast is missed. No detail fetch runs
	 * here: the list first fills when a child screen returns, a broadcast arrives, or a sort box
	 * is toggled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provorderh_add);

		initView();
		setListener();

		registerBroadcast();
		
		MyNoteNumberTask asyncTask = new MyNoteNumberTask();
		asyncTask.execute();
	}
	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		// Sent by the detail screens after a line is added, changed or deleted;
		// MybroadcastReceiver handles each one.
		filter.addAction("action.provordermadd");
		filter.addAction("action.provordermmodi");
		filter.addAction("action.provordermdelete");
		receiver = new MybroadcastReceiver();
		registerReceiver(receiver, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerBroadcast in onCreate; the receiver lives exactly as long as this
		// activity.
		unregisterReceiver(receiver);
	}
	
	private void initView() {
		// The operator name is read from a static field of MainActivity and is sent as "operant"
		// or "lastop" in the server requests.
		epname = MainActivity.epname;
		String rolepublic = MainActivity.rolepublic;

		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		tv_title.setText("增加采购订单");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
		imgBtn_addshangping = (Button) findViewById(R.id.img_provorderh_add_add);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_provorderh_add_quickadd);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_provorderh_add_barcode);
		re_provide = (RelativeLayout) findViewById(R.id.re_provorderh_add_provide);
		ll_hide = (LinearLayout) findViewById(R.id.linear_provorderh_add);
		cb_hide = (CheckBox) findViewById(R.id.cb_provorderh_add_hide);
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);

		ll_detail = (LinearLayout) findViewById(R.id.linear_provorderh_add_detail);
		tv_noteNumber = (TextView) findViewById(R.id.tv_provorderh_add_danjuhao);
		tv_noteDate = (TextView) findViewById(R.id.tv_provorderh_add_date);
		tv_provider = (TextView) findViewById(R.id.tv_provorderh_add_provideName);
		et_zibianhao = (EditText) findViewById(R.id.et_provorderh_add_zibianhao);
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount = (TextView) findViewById(R.id.tv_showSumAmount_provorderh);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_showTotalMoney_provorderh);
		tv_showSKC = (TextView)findViewById(R.id.tv_provorderh_show_skc);
		
		lv_provorderhadd = (SwipeListView) findViewById(R.id.id_stickylayout_innerscrollview);
		inflater = LayoutInflater.from(this);
		// The footer holds the "loading" row; it starts hidden and is shown only while a further
		// page is being fetched.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_provorderhadd.addFooterView(footer);

		// The adapter starts on the empty list, so the list shows nothing until the first MyTask
		// delivers rows.
		adapter = new ProvordermAdapter(this, list, lv_provorderhadd, flag);
		lv_provorderhadd.setAdapter(adapter);

		// The role string's first character decides money visibility. For example, "1…" gives
		// qxparam "1" and money is shown; "0…" or a null role masks the total as "***".
		if (rolepublic == null) {
			qxparam = "";
			tv_showTotalMoney.setText("***");
		} else {
			qxparam = String.valueOf(rolepublic.charAt(0));
			if (!qxparam.equals("1")) {
				tv_showTotalMoney.setText("***");
			}
		}

	}

	private void setListener() {
		// Clicks go to this activity's onClick, scroll events to onScroll and
		// onScrollStateChanged, and focus changes to onFocusChange.
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		re_provide.setOnClickListener(this);
		lv_provorderhadd.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		et_remark.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);

		// Toggling the first sort box flips isSort, drops every loaded row and refetches from page
		// 1 so that rows of both orderings never mix.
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
					listProvorderm.clear();
				}

				MyTask asyncTask = new MyTask();
				asyncTask.execute();

			}
		});

		// The second box switches between "asc" and "desc". It clears both lists and refreshes the
		// adapter before refetching page 1.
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
					listProvorderm.clear();
					adapter.notifyDataSetChanged();
				}
				MyTask asyncTask = new MyTask();
				asyncTask.execute();

			}
		});

		// Tapping a row's front view opens the same detail editor as onItemClick, with the same
		// extras; startActivityForResult lets the editor's result code trigger a reload.
		lv_provorderhadd.setSwipeListViewListener(new BaseSwipeListViewListener() {
			
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				lv_provorderhadd.closeOpenedItems();

				Intent it4 = new Intent(ProvorderhAddActivity.this,
						WareoutmModi2Activity.class);

				Provorderm provorderm = (Provorderm) lv_provorderhadd.getItemAtPosition(position);
				it4.putExtra("note", note);
				it4.putExtra("position", position);
				it4.putExtra("prov_pricetype", prov_pricetype);
				it4.putExtra("prov_discount", prov_discount);
				it4.putExtra("flag", flag);
				String provordermid = provorderm.getId();
				it4.putExtra("provorderm", provorderm);
				it4.putExtra("provordermid", provordermid);
				it4.putExtra("provid", provid);
				it4.putExtra("quick_flag", quick_flag);
				it4.putExtra("wareid", provorderm.getWareid());
				startActivityForResult(it4, 0);
			}
			
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				// Each time a row starts to open, the left offset is reset to the window width
				// minus one item button width.
				lv_provorderhadd.setOffsetLeft(BaseTools.getWindowsWidth(ProvorderhAddActivity.this) - getResources().getDimension(R.dimen.item_btn_width));
			}
			
		});

	}
	
	/**
	 * 监听自编号和备注的焦点方法，弹出键盘不算失去焦点
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		// Both fields install one shared soft-keyboard monitor and pass this activity as its
		// listener. hasShow then saves the fields whenever the keyboard hides.
		if (v.getId() == et_remark.getId()) {// 备注
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
			}
		} else if (v.getId() == et_zibianhao.getId()) {// 自编号
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
			}
		}
	}

	/**
	 * 监听软键盘是否弹出
	 * 
	 * @param isShow
	 */
	@Override
	public void hasShow(boolean isShow) {
		// A hidden keyboard saves the self-number and remark. rightNowSave returns early when
		// neither value changed, so repeated hides send nothing.
		if (isShow) {
			Log.v("hasShow", "软键盘弹出");
		} else {
			Log.v("hasShow", "软键盘隐藏");
			rightNowSave(3);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.re_provorderh_add_provide: // 供应商选择
			// The supplier picker returns its choice with result code 32, which onActivityResult
			// handles.
			Intent it3 = new Intent(this, ProvideHelpActivity.class);
			it3.putExtra("isVisible", true);
			startActivityForResult(it3, 0);
			break;
		case R.id.linear_provorderh_add_detail:
			// Toggles the header section. The checkbox mirrors the state: checked means hidden.
			if (ll_hide.getVisibility() == View.VISIBLE) {
				ll_hide.setVisibility(View.GONE);
				cb_hide.setChecked(true);
			} else {
				ll_hide.setVisibility(View.VISIBLE);
				cb_hide.setChecked(false);
			}
			break;
		case R.id.img_provorderh_add_add: // 增加款式商品

			String provname = tv_provider.getText().toString();

			// Adding lines needs a supplier name on screen and a supplier id that is neither empty
			// nor "0".
			if (!TextUtils.isEmpty(provname) && !TextUtils.isEmpty(provid) && !"0".equals(provid)) {
				Intent it1 = new Intent(this, WaremQuickAdd2Activity.class);
				it1.putExtra("note", note);
				it1.putExtra("prov_pricetype", prov_pricetype);
				it1.putExtra("prov_discount", prov_discount);
				it1.putExtra("provid", provid);
				it1.putExtra("quick_flag", quick_flag);
				startActivityForResult(it1, 0);
			} else {
				Toast.makeText(this, "请先选择供应商", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.img_provorderh_add_barcode: // 扫描条形码添加商品

			String provnames = tv_provider.getText().toString();
			String noteno = tv_noteNumber.getText().toString();
			// This path checks the number shown on screen rather than the note array, and passes
			// that number string as "note".
			if (TextUtils.isEmpty(noteno)) {
				Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!TextUtils.isEmpty(provnames) && !TextUtils.isEmpty(provid) && !"0".equals(provid)) {
				Intent it4 = new Intent(this, WareinScanbarcodeActivity.class);
				it4.putExtra("note", noteno);
				it4.putExtra("prov_pricetype", prov_pricetype);
				it4.putExtra("prov_discount", prov_discount);
				it4.putExtra("scanBarcode_flag", scanBarcode_flag);

				startActivityForResult(it4, 0);
			} else {
				Toast.makeText(this, "请先选择供应商", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.img_provorderh_add_quickadd: // 快速添加

			String provname3 = tv_provider.getText().toString();
			if (!TextUtils.isEmpty(provname3) && !TextUtils.isEmpty(provid) && !"0".equals(provid)) {
				// The self-number and remark sent to the quick-add screen are upper-cased, trimmed
				// and stripped of every space.
				String handno = et_zibianhao.getText().toString()
						.toUpperCase().trim().replace(" ", "");
				String remark = et_remark.getText().toString().toUpperCase()
						.trim().replace(" ", "");
				Intent intt = new Intent(this, WaremQuickAddActivity.class);
				intt.putExtra("prov_pricetype", prov_pricetype);
				intt.putExtra("prov_discount", prov_discount);
				intt.putExtra("quick_flag", quick_flag);
				intt.putExtra("note", note);
				intt.putExtra("handno", handno);
				intt.putExtra("remark", remark);
				intt.putExtra("provid", provid);
				startActivityForResult(intt, 0);
			} else {
				Toast.makeText(this, "请先选择供应商", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		case R.id.img_common_options_option:
			// The popup is built once and reused; if it is already showing it is dismissed first,
			// then shown again below the button.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;

		case R.id.re_tijiao: // 提交

			// Commit requires a document from the server, a chosen supplier and at least one
			// loaded line. The confirmation dialog then calls commit, which repeats these checks.
			if (note == null) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				return;
			}
			String noteid = note[0];
			String notenos = note[1];
			String notedate = note[2];

			et_zibianhao.getText().toString().toUpperCase().trim()
					.replace(" ", "");
			tv_showSumAmount.getText().toString();
			tv_showTotalMoney.getText().toString();

			if (noteid == null || notenos == null || notedate == null) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(provid) || "0".equals(provid)) {
				Toast.makeText(this, "请先选择供应商", Toast.LENGTH_SHORT).show();
				return;
			}
			if (adapter.getCount() == 0) {
				Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
				return;
			}
			mPopupWindow.dismiss();
			
			// Flag 1 makes the confirmation button call commit.
			showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");

			break;
		case R.id.re_merge://合并采购订单
			
			// Merging needs the document number on screen and a chosen supplier. The merge
			// screen's result code comes back through onActivityResult.
			String noteNo = tv_noteNumber.getText().toString();
			
			if (TextUtils.isEmpty(noteNo)) {
				Toast.makeText(this, "单据号为空,请重新进入当前界面！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(provid) || "0".equals(provid)) {
				Toast.makeText(this, "请先选择供应商！", Toast.LENGTH_SHORT).show();
				return;
			}
			mPopupWindow.dismiss();
			
			Intent it6 = new Intent(this,ProvorderhMergeActivity.class);
			it6.putExtra("noteno", noteNo);
			startActivityForResult(it6, 0);
			break;
		case R.id.re_shanchu: // 删除
			mPopupWindow.dismiss();
			if (note == null) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				break;
			}
			// Any flag other than 1 makes the confirmation button call delete.
			showDialog(2, "单据删除后不能恢复,是否继续删除？");

			break;
		case R.id.re_dayin: // 打印
			
			mPopupWindow.dismiss();
			Toast.makeText(ProvorderhAddActivity.this, "点击了--打印----",Toast.LENGTH_SHORT).show();
			
			break;
		case R.id.re_update_discount: // 更改折扣（单据）
			mPopupWindow.dismiss();
			showUpdateDialog();

			break;
		}

	}

	@Override
	public void onBackPressed() {

		// Broadcasts the draft header with state "0" and the shown totals before closing, so a
		// listening screen can show the unsaved order. The total money is taken from the TextView,
		// so it is "***" when money is masked.
		if (note != null) {
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String stateTag = "0";
			String handno = et_zibianhao.getText().toString();
			tv_provider.getText().toString();
			String operant = epname;
			String totalamt = tv_showSumAmount.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();

			Intent it = new Intent();
			it.setAction("action.provorderhadd.back");
			Provorderh provorderh = new Provorderh(noteid, noteno, noteno,
					notedate, provid, operant, stateTag, handno, totalamt,
					totalcurr, provname, prov_pricetype, prov_discount);
			it.putExtra("provorderh", provorderh);

			sendBroadcast(it);

			super.onBackPressed();
		} else {
			// Without a document number there is nothing to report, so the screen just closes.
			finish();
			Toast.makeText(this, "网络信号不好，请重新进入当前界面获取单据号",Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 监听自编号和备注的软键盘回车事件，保存自编号和备注
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Both Done and Next save the fields. Returning false leaves the key unconsumed, so the
		// keyboard's default action still runs.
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

		// Result codes RESULT_OK, 5 and 6 all reload the details from page 1. AAD_COMMIT_FLAG
		// passes the commit result on to the caller and closes. Code 32 carries the chosen
		// provider.
		switch (resultCode) {
		case RESULT_OK:
			page = 1;
			listProvorderm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			MyTask asyncTask = new MyTask();
			asyncTask.execute();

			break;
		case 5:
			listProvorderm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			MyTask asyncTask2 = new MyTask();
			asyncTask2.execute();

			break;

		case 6:
			page=1;
			listProvorderm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			MyTask asyncTask3 = new MyTask();
			asyncTask3.execute();

			break;
		case AAD_COMMIT_FLAG: // 提交
			// Passes the commit code on to this screen's caller and closes.
			setResult(AAD_COMMIT_FLAG);
			finish();
			break;
		case 32: // 供应商
			// The picker must return a Provide under "provide"; the price type, discount, id and
			// name all come from it.
			Provide prov = (Provide) data.getSerializableExtra("provide");

			prov_pricetype = prov.getPricetype();
			prov_discount = prov.getDiscount();
			provid = prov.getProvid();
			provname = prov.getProvname();
			tv_provider.setText(provname);

			// The name is shown before the id check. With an empty id nothing is saved and the
			// user is asked to pick again.
			if (TextUtils.isEmpty(provid)) {
				Toast.makeText(this, "获取供应商失败,请重新选择供应商",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Saves the new supplier on the server; on success rightNowSave applies the supplier's
			// discount to every line.
			rightNowSave(2);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent it4 = new Intent(ProvorderhAddActivity.this,
				WareoutmModi2Activity.class);

		// The footer row has no data item, so a tap on it yields null and is ignored here.
		Provorderm provorderm = (Provorderm) lv_provorderhadd.getItemAtPosition(position);
		if (provorderm == null) {
			return;
		}
		it4.putExtra("note", note);
		it4.putExtra("position", position);
		it4.putExtra("prov_pricetype", prov_pricetype);
		it4.putExtra("prov_discount", prov_discount);
		it4.putExtra("flag", flag);
		String provordermid = provorderm.getId();
		it4.putExtra("provorderm", provorderm);
		it4.putExtra("provordermid", provordermid);
		it4.putExtra("provid", provid);
		it4.putExtra("quick_flag", quick_flag);
		it4.putExtra("wareid", provorderm.getWareid());

		startActivityForResult(it4, 0);

	}

	/**
	 * listview加载数据的监听
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Remembers how far the list is scrolled so onScrollStateChanged can detect the bottom.
		this.totalItemCount = totalItemCount;
		lastVisibleItem = firstVisibleItem + visibleItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A load starts when the last visible position equals the item count and scrolling has
		// stopped. For example, with 20 rows plus the footer (21 items), first visible 11 and 10
		// visible gives 21 = 21, so the next page is requested.
		if (lastVisibleItem == totalItemCount) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (isLoading)
					return;
				isLoading = true;

				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}

	}

	private void onLoad() {
		// Equal counts mean every row the server reported is loaded, so the footer is hidden and
		// no request is made. For example, 25 shown of 25 total stops paging.
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;

			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			MyTask asyncTask = new MyTask();
			asyncTask.execute();
		}

	}

	/**
	 * 获取PopuoWindow实例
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

	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window, null);

		// A focusable, outside-touchable popup with a drawable background closes when the user
		// touches outside it.
		mPopupWindow = new PopupWindow(popupWindow,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao); // 提交
		re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu); // 删除
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin); // 打印
		re_update_discount = (RelativeLayout) popupWindow.findViewById(R.id.re_update_discount); // 更改折扣（单据）
		re_merge = (RelativeLayout)popupWindow.findViewById(R.id.re_merge);//合并采购订单
		// The shared popup layout holds the merge entry; this screen makes it visible and handles
		// its clicks.
		re_merge.setVisibility(View.VISIBLE);
		re_merge.setOnClickListener(this);
		re_update_discount.setOnClickListener(this);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);

		// Only users whose role marks "1" see the discount change entry.
		if (!qxparam.equals("1")) {
			re_update_discount.setVisibility(View.GONE);
		}
	}

	/**
	 * 输入新折扣的Dialog弹出框
	 */
	private void showUpdateDialog() {
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 不设置title
		dialog.setContentView(R.layout.custom_dialog_update_discount);

		final EditText et = (EditText) dialog
				.findViewById(R.id.et_custom_update_discount);

		Button btn = (Button) dialog
				.findViewById(R.id.btn_custom_update_discount);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The input must be a discount no greater than 1: "0.85" passes every check, "1"
				// passes as a single digit, "2" fails the first-digit test, "1.5" fails the
				// leading-zero test, "05" fails the dot test, and "0." and ".5" are rejected
				// outright.
				String newDiscount = et.getText().toString().trim()
						.replace(" ", "");
				if (TextUtils.isEmpty(newDiscount)) {
					Toast.makeText(ProvorderhAddActivity.this, "请输入将要修改的折扣！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (newDiscount.equals(".") || newDiscount.charAt(0) == '.') {
					Toast.makeText(ProvorderhAddActivity.this, "请输入正确的折扣格式！",
							Toast.LENGTH_SHORT).show();
					et.setText("");
					return;
				} else {
					int x = Integer.parseInt(Character.toString(newDiscount
							.charAt(0)));
					if (x > 1) {
						et.setText("");
						Toast.makeText(ProvorderhAddActivity.this, "请输入小于1的折扣数",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (newDiscount.length() > 1) {
						if (newDiscount.charAt(0) != '0') {
							et.setText("");
							Toast.makeText(ProvorderhAddActivity.this,
									"请输入小于1的折扣", Toast.LENGTH_SHORT).show();
							return;
						}

						if (newDiscount.charAt(1) != '.') {
							et.setText("");
							Toast.makeText(ProvorderhAddActivity.this,
									"请输入小于1的折扣", Toast.LENGTH_SHORT).show();
							return;
						}

						if (newDiscount.equals("0.")) {
							et.setText("");
							Toast.makeText(ProvorderhAddActivity.this,
									"请输入小于1的折扣", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}

				// The dialog closes before the request; changeDiscount reloads the list when the
				// server accepts the change.
				dialog.dismiss();
				changeDiscount(newDiscount);
			}
		});

		dialog.show();
	}

	private void commit() {
		String noteid = note[0];
		String noteno = note[1];
		String notedate = note[2];

		String handno = et_zibianhao.getText().toString().toUpperCase().trim()
				.replace(" ", "");
		String remark = et_remark.getText().toString().trim().replace(" ", "");

		String totalamt = tv_showSumAmount.getText().toString();
		// The money total comes from finalMoney, not from the TextView, so a numeric value is sent
		// even when the screen shows "***".
		String totalcurr = ArithUtils.convert(finalMoney);

		if (TextUtils.isEmpty(noteid) || TextUtils.isEmpty(noteno) || TextUtils.isEmpty(notedate)) {
			Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(provid)) {
			Toast.makeText(this, "请选择供应商信息", Toast.LENGTH_SHORT).show();
			return;
		}
		if (adapter.getCount() == 0) {
			Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
			return;
		}

		// Network work runs off the UI thread; showProgressBar and every UI change inside are
		// posted back with runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("operant", epname);
					// State "1" marks the order as committed; the commit broadcast below carries
					// the same state.
					jsonObject.put("statetag", "1");
					jsonObject.put("handno", handno);
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);
					jsonObject.put("remark", remark);

					if (!TextUtils.isEmpty(provid))
						jsonObject.put("provid", provid);

					String url = "updateprovorderhbyid";
					String content = HttpUtils.doPost(url, jsonObject, 0);
					JSONObject json = new JSONObject(content);
					// A "syserror" key means the server refused the request; its text is shown in
					// a prompt and the screen stays open.
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										ProvorderhAddActivity.this, "", "",
										syserror);
							}
						});

					} else {

						int result = json.getInt("result");
						final String msg = json.getString("msg");
						// On success the committed header is broadcast as
						// "action.provorderhadd.commit" and the screen closes. Any other result
						// shows the server's message.
						if (result == 1) {

							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ProvorderhAddActivity.this,
											"提交成功", Toast.LENGTH_SHORT).show();

									Provorderh provorderh = new Provorderh(noteid, noteno, noteno, 
											notedate, provid, epname, "1", handno, 
											totalamt, totalcurr, provname, prov_pricetype, prov_discount);

									Intent it = new Intent();
									it.putExtra("provorderh", provorderh);
									it.setAction("action.provorderhadd.commit");
									sendBroadcast(it);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ProvorderhAddActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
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
	 * 定义两个对话框的方法
	 * @param flag
	 * @param msg
	 */
	public void showDialog(final int  flag , String msg) {
		
		// Not cancelable, so the user must choose; the cancel button has no listener and only
		// closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(ProvorderhAddActivity.this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if (flag == 1) {
					//提交
					commit();
				}else{
					//删除
					delete();
				}
			}
		});
		
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
	
	private void delete() {

		final String noteid = note[0];
		final String noteno = note[1];

		// Deletes the whole order on the server; on success the screen closes without sending any
		// broadcast.
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("lastop", epname);

					String url = "delprovorderhbyid";
					String content = HttpUtils.doPost(url, jsonObject, 0);
					JSONObject json = new JSONObject(content);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										ProvorderhAddActivity.this, "", "",
										syserror);
							}
						});

					} else {

						int result = json.getInt("result");
						final String msg = json.getString("msg");
						if (result == 1) {

							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ProvorderhAddActivity.this,
											"删除成功", Toast.LENGTH_SHORT).show();
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ProvorderhAddActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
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
	 * Fetches the next page of color-level detail rows and merges it into everything loaded so
	 * far.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Provorderm>> {
		private String noteNumber;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marking loading here covers reloads started outside the scroll handler too.
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Provorderm> result) {
			super.onPostExecute(result);
			// Dismisses and drops the shared dialog so the next showProgressBar creates a fresh
			// one.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
			
			// A null result means an error or an empty order; the loaded rows are then left as
			// they are.
			if (result != null) {
				listProvorderm.addAll(result);
				result = listProvorderm;
				// Removes later rows whose id matches an earlier one and keeps the first. For
				// example, ids [a, b, a] become [a, b]. Overlap arises when showNumberChanged
				// steps page back and a page is read twice.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId()
								.equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}

				// The result is now listProvorderm, which holds every page fetched so far, so the
				// adapter always receives the whole list rather than one page. showNumber is the
				// number of distinct rows now loaded.
				list = result;
				showNumber = result.size();
				if (adapter == null) {
					adapter = new ProvordermAdapter(
							ProvorderhAddActivity.this, result,
							lv_provorderhadd, flag);
					lv_provorderhadd.setAdapter(adapter);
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
				// An empty or failed fetch only ends the loading state and hides the footer.
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}

		}

		@Override
		protected ArrayList<Provorderm> doInBackground(String... params) {
			
			showProgressBar();
			// The document number is read from the TextView, so a fetch before MyNoteNumberTask
			// finishes sends an empty number.
			noteNumber = tv_noteNumber.getText().toString();
			String fieldlist = "a.id,a.price0,a.discount,b.wareid,"
					+ "b.units,b.imagename0,c.colorid,e.salename,a.amount,"
					+ "a.price,a.curr,b.wareno,b.warename,c.colorname";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sizenum", 0);
				jsonObject.put("sort", "id");
				jsonObject.put("order", order);
				jsonObject.put("fieldlist",fieldlist);
				if (isSort) {
					jsonObject.put("sortid", 1);
				}

				String url = "provordermcolorsumlist";
				String content = HttpUtils.doPost(url, jsonObject, 0);
				JSONObject json = new JSONObject(content);
				if (json.has("syserror")) {
					
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									ProvorderhAddActivity.this, "", "",
									syserror);
						}
					});

				} else {

					// "total" is the row count for the whole order. With fewer than 1 row the task
					// returns null and page does not advance.
					finaltotal = json.getInt("total");
					if (finaltotal < 1) {
						return null;
					}
					page++;

					// The amount and money totals come from the server for the whole order, not
					// only for the loaded rows; broadcasts then adjust them by deltas.
					finalSum = json.getInt("totalamt");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
					JSONArray jsonArray = json.getJSONArray("rows");
					ArrayList<Provorderm> rows = new ArrayList<Provorderm>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = (JSONObject) jsonArray.get(i);

						String id = obj.getString("ID");
						String noteno = noteNumber;
						// Rows are summed per color, so account, size id and size name are left
						// empty.
						String accid = "";
						String wareid = obj.getString("WAREID");
						String warename = obj.getString("WARENAME");
						String colorid = obj.getString("COLORID");
						String sizeid = "";
						String amount = obj.getString("AMOUNT");
						String wareno = obj.getString("WARENO");
						String wareunit = obj.getString("UNITS");
						String discount = obj.getString("DISCOUNT");
						String colorname = obj.getString("COLORNAME");
						String curr = obj.getString("CURR");
						String sizename = "";
						String price0 = obj.getString("PRICE0");
						String price = obj.getString("PRICE");
						String imagename0 = obj.getString("IMAGENAME0");

						Provorderm provorderm = new Provorderm(id, noteno,
								accid, wareid, colorid, sizeid, amount,
								discount, wareunit, price0, curr, wareno,
								warename, colorname, sizename);
						provorderm.setPrice0(price0);
						provorderm.setImagename(imagename0);
						provorderm.setPrice(price);

						// onPostExecute appends rows to listProvorderm across pages. Any reload from
						// page 1 must clear it first, or the old rows stay in front of the new ones.
						rows.add(provorderm);
					}
					return rows;

				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ProvorderhAddActivity.this.getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}

	/**
	 * Copies the counters to the footer labels; money appears only for role "1", otherwise as
	 * "***".
	 */
	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_showSumAmount.setText(finalSum + "");
		tv_showSKC.setText(finalSKC+"");

		if (!qxparam.equals("1")) {
			tv_showTotalMoney.setText("***");
		} else {
			tv_showTotalMoney.setText(ArithUtils.convert(finalMoney));
		}
	}

	/**
	 * After a row is removed, steps page back by one unless it is 0 and decrements both counts,
	 * then takes amount and money from the adapter. For example, page 3, shown 40 and total 45
	 * become 2, 39 and 44.
	 */
	@Override
	public void showNumberChanged() {
		super.showNumberChanged();
		if (page == 0) {
			page = 0;
		} else {
			page--;
		}
		showNumber--;
		finaltotal--;
		finalSum = adapter.getTotalAmount();
		finalMoney = adapter.getTotalMoney();
		showNumber();
	}

	/**
	 * 广播接受者--用于接受采购订单颜色明细页面的改变
	 * 
	 */
	class MybroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each branch records the adapter's totals before the change and adds only the
			// difference to finalSum and finalMoney, so server totals for unloaded rows survive.
			// For example, finalSum 100 with an adapter total of 60 that becomes 75 gives 115.
			if (action.equals("action.provordermadd")) {
				// 增加采购订单完成后
				provorderm = (Provorderm) intent
						.getSerializableExtra("provorderm");

				int oldSum = adapter.getTotalAmount();
				double oldMoney = qxparam.equals("1") ? adapter.getTotalMoney() : 0;
				showNumber = adapter.addItem(provorderm);
				finaltotal++;
				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				if (qxparam.equals("1")) {
					finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				}

				showNumber();
			} else if (action.equals("action.provordermmodi")) {
				// 修改采购订单完成后
				provorderm = (Provorderm) intent
						.getSerializableExtra("provorderm");

				int position = intent.getIntExtra("position", 0);
				boolean isChecked = intent.getBooleanExtra("isChecked", false);
				// A checked modification needs a full reload from page 1; otherwise only the row
				// at the given position is replaced in place.
				if (isChecked) {
					page = 1;
					listProvorderm.clear();
					list.clear();
					adapter.clear();
					MyTask asyncTask = new MyTask();
					asyncTask.execute();

				} else {

					int oldSum = adapter.getTotalAmount();
					double oldMoney = qxparam.equals("1") ? adapter.getTotalMoney() : 0;
					showNumber = adapter.upData(position, provorderm);
					finalSum = finalSum + adapter.getTotalAmount() - oldSum;
					if (qxparam.equals("1")) {
						finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
					}

					showNumber();
				}
			} else if (action.equals("action.provordermdelete")) {
				// 删除采购订单完成后
				int position = intent.getIntExtra("position", 0);
				int oldSum = adapter.getTotalAmount();
				double oldMoney = qxparam.equals("1") ? adapter.getTotalMoney() : 0;
				showNumber = adapter.deleteData(position);
				finaltotal--;

				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				if (qxparam.equals("1")) {
					finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				}
				showNumber();

			}

		}

	}

	/**
	 * Flag 2 saves the supplier and flag 3 saves the self-number and remark. It does nothing until
	 * the document exists.
	 */
	private void rightNowSave(final int flag) {
		if (note == null) {
			return;
		}
		final String noteid = note[0];
		final String noteno = note[1];
		if (flag == 3) {
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");

			// Both fields empty with nothing saved before means nothing is sent.
			if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {// 直接return掉
				return;
			}

			// Turns null values into "" so the equals checks below cannot fail on null.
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

			if (lastHandno.equals(handno) && lastRemark.equals(remark)) {//直接return掉
				return;
			}

			// Only fields that differ from the last saved value are sent. For example, last
			// "A1"/"" and now "A1"/"x" sends only the remark.
			isSameHandno = lastHandno.equals(handno);

			isSameRemark = lastRemark.equals(remark);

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

					String url = "updateprovorderhbyid";
					String content = HttpUtils.doPost(url, jsonObject, 0);
					JSONObject json = new JSONObject(content);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										ProvorderhAddActivity.this, "", "",
										syserror);
							}
						});

					} else {

						int result = json.getInt("result");
						final String msg = json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// The last values are updated only after a successful save, so a
							// failed save is retried on the next trigger.
							if (flag == 3) {
								lastHandno = handno;
								lastRemark = remark;
							}
							
							// 更换供应商后按供应商折扣更新明细
							if (flag == 2) {
								changeDiscount(prov_discount);
							}
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ProvorderhAddActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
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
	 * 更改折扣（单据）
	 * 
	 * @param discount
	 */
	protected void changeDiscount(final String discount) {

		// Needs the note array, so it must run only after the document number is fetched.
		final String noteno = note[1];

		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("discount", discount);
					jsonObject.put("lastop", epname);

					String url = "changeprovordermdisc";
					String content = HttpUtils.doPost(url, jsonObject, 0);
					JSONObject json = new JSONObject(content);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										ProvorderhAddActivity.this, "", "",
										syserror);
							}
						});

					} else {

						int result = json.getInt("result");
						final String msg = json.getString("msg");
						// On success the loaded rows are dropped and refetched from page 1 so the
						// new prices show. The MyTask that follows dismisses the dialog.
						if (result == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									page = 1;
									adapter.clear();
									list.clear();
									listProvorderm.clear();
									MyTask async = new MyTask();
									async.execute();
								}
							});
							
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ProvorderhAddActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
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
	 * 获取单据号
	 * 
	 */
	class MyNoteNumberTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// With no document the screen closes at once unless the server sent a syserror. In
			// that case it stays open so the prompt can be read, and the back button later closes
			// it because note is null.
			if(result == null){
				note = result;
				// 没有系统错误提示时直接关闭
				if (TextUtils.isEmpty(syserror)){
					finish();
				}
			}else{
				note = result;
				tv_noteNumber.setText(note[1]);
				tv_noteDate.setText(note[2]);
			
			}
		}

		@Override
		protected String[] doInBackground(String... params) {

			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");

				// Only the fixed "flyang" field is sent; the server creates the document and
				// returns its ID, NOTENO and NOTEDATE.
				String url = "addprovorderh";
				String content = HttpUtils.doPost(url, jsonObject, 0);
				JSONObject json = new JSONObject(content);
				if (json.has("syserror")) {
					syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									ProvorderhAddActivity.this, "", "",
									syserror);
						}
					});

				} else {

					int result = json.getInt("result");
					if (result == 1) {
						// This local array shadows the field; onPostExecute stores the returned
						// value into the field.
						String[] note = new String[3];
						String noteID = json.getString("ID");
						String noteNumber = json.getString("NOTENO");
						String noteDate = json.getString("NOTEDATE");

						note[0] = noteID;
						note[1] = noteNumber;
						note[2] = noteDate;
						return note;

					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ProvorderhAddActivity.this.getApplicationContext(),
										"获取单据号失败，重新再进入此页获取单据号",Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ProvorderhAddActivity.this.getApplicationContext(),
								"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}
	
	/**
	 * Called from background threads, so the work is posted to the UI thread. The dialog is reused
	 * if it exists and created if it is null.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} else {
					dialog = LoadingDialog.getLoadingDialog(ProvorderhAddActivity.this);
					dialog.show();
				}
			}
		});
	}
}
