/*
 * Edits or browses one purchase order whose header arrives in the launching intent. It fetches the
 * header and the colour-level detail lines from the server, shows running totals, and offers
 * submit, delete, revoke, complete, discount change, merge and printing through a popup menu.
 * onCreate builds the views, registers a receiver for line add/modify/delete broadcasts, then
 * starts GetNoteInfoTask and MyTask together. MyTask pages lines into the cumulative
 * listProvorderm, while finaltotal, finalSum and finalMoney come from the server and are later
 * shifted locally by the receiver. Each header change posts JSON through HttpUtils.doPost on a
 * worker thread, shares one loading dialog through showProgressBar, and on success broadcasts an
 * action.provorderhmodi.* intent carrying the list position before finishing.
 */
package com.calsatro.skydstore.activity.Buy;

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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MinScanBluetoothActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.activity.SettingPrinterActivity;
import com.calsatro.skydstore.activity.WareinScanbarcodeActivity;
import com.calsatro.skydstore.activity.WaremQuickAdd2Activity;
import com.calsatro.skydstore.activity.WaremQuickAddActivity;
import com.calsatro.skydstore.adapter.ProvordermAdapter;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.Provorderh;
import com.calsatro.skydstore.domain.Provorderm;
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

public class ProvorderhModiActivity extends BaseActivity implements TextView.OnEditorActionListener,
		KeyboardTools.OnSoftKeyboardShowListener {

	private TextView tv_title;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_options;
	private Button imgBtn_addshangping;
	private Button imgBtn_quickaddware;
	private Button imgBtn_scanbarcode;
	private RelativeLayout re_provide;
	private CheckBox cb_sort;
	private CheckBox cb_sort2;

	private LinearLayout ll_detail;
	private LinearLayout ll_hide;
	private TextView tv_noteNumber;
	private TextView tv_noteDate;
	private TextView tv_provider;
	private EditText et_zibianhao;
	private EditText et_remark;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private TextView tv_showSumAmount;
	private TextView tv_showTotalMoney;
	private TextView tv_showSKC;
	private SwipeListView lv_provordermmodi;
	private ProvordermAdapter adapter;
	private CheckBox cb_hide;
	/**
	 * Header passed in the intent. GetNoteInfoTask replaces it with a fresh object built from the
	 * server row, and the print items write the current totals into it before handing it on.
	 */
	private Provorderh provorderh;
	/**
	 * Backing list given to the adapter. After the first MyTask result it is the same object as
	 * listProvorderm, so clearing either one clears both.
	 */
	private ArrayList<Provorderm> list = new ArrayList<Provorderm>();
	private ImageView iv_provide;
	/**
	 * Number of distinct detail lines currently loaded. onLoad compares it with finaltotal to
	 * decide whether another page exists.
	 */
	private int showNumber;
	/**
	 * Server-reported count of all detail lines of the note. The receiver adds or subtracts one
	 * per added or deleted line, and showNumberChanged subtracts one.
	 */
	private int finaltotal = 0;
	/**
	 * Total quantity of the whole note as reported by the server. The receiver moves it by the
	 * change in the adapter's loaded total, while showNumberChanged replaces it with the adapter
	 * total.
	 */
	private int finalSum = 0;
	/**
	 * Total money of the note, rounded through ArithUtils.format when loaded. The receiver only
	 * changes it when qxparam is "1".
	 */
	private double finalMoney = 0.0d;
	/**
	 * Next page number MyTask will request. It is incremented after each fetch with a non-zero
	 * total and reset to 1 before every full reload.
	 */
	private int page = 1;
	private RelativeLayout re_tijiao;
	private RelativeLayout re_shanchu;
	/**
	 * Operator of the note, filled only by GetNoteInfoTask, so it is null in any extras sent
	 * before that task finishes.
	 */
	private String operant;
	/**
	 * Supplier price type and discount are first taken from the intent header, then overwritten by
	 * GetNoteInfoTask and by a supplier picked in onActivityResult. They are forwarded to every
	 * line editor this screen launches.
	 */
	public String prov_pricetype = "0";
	public String prov_discount = "1";
	private RelativeLayout root_layout;
	/**
	 * Set by rightNowSave(3) before its worker starts. True means that field equals the last saved
	 * value, so it is left out of the request.
	 */
	private boolean isSameRemark;
	private boolean isSameHandno;
	/**
	 * Last hand number and remark known to be on the server. GetNoteInfoTask seeds them, and each
	 * successful flag-3 save updates them.
	 */
	private String lastRemark;
	private String lastHandno;
	private String handno;
	private String isToday="0";
	private PopupWindow mPopupWindow;
	private String handNo;
	private String noteNumber;
	private View footer;
	private LayoutInflater inflater;
	private int lastVisibleItem;
	/**
	 * Guards against overlapping page loads. It is set in MyTask.onPreExecute and in
	 * onScrollStateChanged, and cleared when a load ends or onLoad finds nothing more to fetch.
	 */
	private boolean isLoading;
	private int totalItemCount;
	/**
	 * While true, MyTask sends sortid 1. cb_sort toggles it and forces a reload.
	 */
	private boolean isSort = true;
	/**
	 * Sort direction for the id sort sent by MyTask. cb_sort2 switches it between "desc" and
	 * "asc".
	 */
	private String order = "desc";
	private MybroadcastReceiver receiver;
	private Dialog dialog;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	private SharedPreferences sp;
	private int printWay;
	/**
	 * First character of MainActivity.rolepublic, or "" when that is null. Only "1" lets money
	 * totals be shown, and it also changes which popup items appear.
	 */
	private String qxparam;
	/**
	 * Digit at index 6 of rolepublic. A value of 1, or levelid "0", makes the revoke item visible
	 * for notes in state "1".
	 */
	private int qxparam_revoke;
	private String levelid;
	private String houseid;
	private RelativeLayout re_revoke;
	private RelativeLayout re_dayin;
	private RelativeLayout re_update_discount;
	/**
	 * Marker values passed as extras to child screens, which decide what they mean.
	 */
	private static final String scanBarcode_flag="1";
	private static final String quick_flag="1";
	private static final String flag="2";
	private RelativeLayout re_setprinter;
	private String prtid;
	private String ipstr;
	private int port;
	private String noteId;
	private String statetag;
	private String epname;
	private RelativeLayout re_merge;
	private String noteDate;
	/**
	 * Holds {noteId, noteNumber, noteDate}, captured once in initView and used by the child
	 * screens, commit, delete, rightNowSave and changeDiscount. When GetNoteInfoTask later
	 * reassigns noteId or noteNumber, this array keeps the intent values.
	 */
	private String[] note;
	private View re_bgprint;
	/**
	 * Written by the rightNowSave worker: 1 for a supplier save, 0 for a hand number or remark
	 * save. A value of 1 after a successful save triggers changeDiscount.
	 */
	private int change_tag;
	private int position;
	private String provid;
	private String provName;
	private RelativeLayout re_complete;
	/**
	 * Completion flag read by GetNoteInfoTask. A value of 1 makes the popup offer cancel-complete;
	 * any other value offers complete.
	 */
	private int overbj;
	private RelativeLayout re_cancel_complete;
	/**
	 * Result code a child returns to make this screen pass the same code to its own caller and
	 * close.
	 */
	private static final int AAD_COMMIT_FLAG = 7;
	/**
	 * Program id sent to the print endpoints. It is also the SharedPreferences file name for the
	 * print setting and is parsed to an int for BgPrintUtil.
	 */
	private String progid="1101";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provorderh_add);
		// initView must run first, because setListener, the receiver and both tasks use the views
		// and the adapter it creates.
		initView();
		 setListener();
		registerBroadcast();
		// The header load and the line load run in parallel. Both call showProgressBar, and
		// whichever finishes first dismisses and nulls the shared dialog.
		new GetNoteInfoTask().execute();
		new MyTask().execute();
	}

	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.provordermadd");
		filter.addAction("action.provordermmodi");
		filter.addAction("action.provordermdelete");
		receiver = new MybroadcastReceiver();
		// On API 33 and above, a receiver registered at runtime must declare whether it is
		// exported. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
	}


	private void initView() {
		// The role string and the level and house ids come from static fields on MainActivity.
		// rolepublic may be null, which is handled further down.
		String rolepublic = MainActivity.rolepublic;
		levelid = MainActivity.levelid;
		houseid = MainActivity.houseid;
		//接收第一个页面传过来的数据
		Intent it = getIntent();
		epname = it.getStringExtra("epname");
		position = it.getIntExtra("position", 0);
		// The intent must carry a Provorderh. Its statetag is used directly, so a missing extra
		// fails here.
		provorderh = (Provorderh) it.getSerializableExtra("provorderh");
		statetag = provorderh.getStatetag();
		prov_pricetype = provorderh.getProvpricetype();
		prov_discount = provorderh.getProvdiscount();
		noteNumber = provorderh.getNoteno();//单据号
		noteId = provorderh.getNoteid();
		noteDate = provorderh.getNotedate();
		note = new String[]{noteId,noteNumber,noteDate};
		handNo = provorderh.getHandno();
		provName = provorderh.getProvname();
		provid = provorderh.getProvid();

		//初始化控件
		tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
		imgBtn_addshangping = (Button) findViewById(R.id.img_provorderh_add_add);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_provorderh_add_quickadd);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_provorderh_add_barcode);
		re_provide = (RelativeLayout) findViewById(R.id.re_provorderh_add_provide);
		ll_hide = (LinearLayout) findViewById(R.id.linear_provorderh_add);
		cb_hide = (CheckBox) findViewById(R.id.cb_provorderh_add_hide);
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);//是否排序
		cb_sort2= (CheckBox) findViewById(R.id.cb_sort2);//升序降序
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
		tv_showSKC = (TextView) findViewById(R.id.tv_provorderh_show_skc);
		lv_provordermmodi = (SwipeListView) findViewById(R.id.id_stickylayout_innerscrollview);
		iv_provide = (ImageView) findViewById(R.id.iv_provorderh_add_provide);

		 // The footer row holds the load-more spinner. It stays in the list the whole time; only
		 // its load_layout child is shown while MyTask fetches the next page.
		 inflater = LayoutInflater.from(this);
		 footer = inflater.inflate(R.layout.listview_footer_item,null);
		// 隐藏尾布局
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);

		// 将底部布局添加到listview中
		lv_provordermmodi.addFooterView(footer);

		// The adapter starts over the empty list. MyTask later feeds it the cumulative list
		// through onDataChange.
		adapter = new ProvordermAdapter(ProvorderhModiActivity.this, list,lv_provordermmodi,"1");
		lv_provordermmodi.setAdapter(adapter);

		// State "1" makes the screen read-only: swiping is off, the header fields and add buttons
		// are disabled or hidden, and print parameters are fetched because only this state offers
		// print items.
		if (statetag.equals("1")) {
			lv_provordermmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
			adapter.setStatetag(statetag);
			tv_title.setText("浏览采购订单");
			re_provide.setEnabled(false);
			et_zibianhao.setEnabled(false);
			et_remark.setEnabled(false);
			imgBtn_addshangping.setEnabled(false);
			iv_provide.setVisibility(View.GONE);

			imgBtn_addshangping.setVisibility(View.INVISIBLE);
			imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
			imgBtn_quickaddware.setVisibility(View.INVISIBLE);
			cb_sort.setVisibility(View.VISIBLE);
			
			//获取打印参数
			new GetPrintParamsTask().execute();
		} else if(!statetag.equals("1")&&!epname.equals(provorderh.getOperant())){
			// Here the note is not in state "1", but the signed-in user (epname) is not its
			// operator. This gives the same read-only view without the print fetch, and the
			// options button is hidden as well.
			lv_provordermmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
			adapter.setStatetag(statetag);
			tv_title.setText("浏览采购订单");
			re_provide.setEnabled(false);
			et_zibianhao.setEnabled(false);
			et_remark.setEnabled(false);
			imgBtn_addshangping.setEnabled(false);
			iv_provide.setVisibility(View.GONE);

			imgBtn_addshangping.setVisibility(View.INVISIBLE);
			imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
			imgBtn_quickaddware.setVisibility(View.INVISIBLE);
			cb_sort.setVisibility(View.VISIBLE);

			if (!epname.equals(provorderh.getOperant())){
				imgBtn_options.setVisibility(View.GONE);
			}
		} else {
			tv_title.setText("修改采购订单");
		}
		tv_noteNumber.setText(noteNumber);
		tv_noteDate.setText(noteDate);
		et_zibianhao.setText(handNo);
		tv_provider.setText(provName);



		// With no role string, money is masked and qxparam stays "", so every later
		// qxparam.equals("1") check fails. Example: a role string starting with '1' and holding
		// '1' at index 6 gives qxparam "1" and qxparam_revoke 1.
		if (rolepublic == null) {//判断权限
			qxparam = "";

			tv_showTotalMoney.setText("***");

		} else {
			qxparam = String.valueOf(rolepublic.charAt(0));
			// rolepublic must have at least seven characters with a digit at index 6, or this line
			// throws.
			qxparam_revoke = Integer.parseInt(String.valueOf(rolepublic.charAt(6)));

			if (!qxparam.equals("1")) {

				tv_showTotalMoney.setText("***");

			}

		}

	}

	/**
	 * Keyboard visibility callback, registered in onFocusChange. A hide is treated as the end of
	 * editing the hand number or remark and triggers the flag-3 save, which itself skips values
	 * that have not changed.
	 */
	@Override
	public void hasShow(boolean isShow) {
		if (isShow) {
			Log.v("hasShow", "软键盘弹出");
		} else {
			Log.v("hasShow", "软键盘隐藏");
			rightNowSave(3);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId()==et_remark.getId()) {
			// The keyboard monitor is attached only once, on the first focus of either edit field.
			// The cached listener keeps later focus changes from adding more monitors.
			if (onGlobalLayoutListener==null) {
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, ProvorderhModiActivity.this);
			}
		}else if(v.getId()==et_zibianhao.getId()){
			if (onGlobalLayoutListener==null) {
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, ProvorderhModiActivity.this);
			}
		}
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		re_provide.setOnClickListener(this);
		lv_provordermmodi.setOnItemClickListener(this);
		lv_provordermmodi.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		et_remark.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		// Changing the sort flag restarts paging. page goes back to 1 and the adapter, list and
		// listProvorderm are emptied, because MyTask appends to listProvorderm and the old order
		// would otherwise stay in front.
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isSort=true;
				}else {
					isSort=false;
				}
				page=1;
				if(adapter!=null) {
					adapter.clear();
					list.clear();
					listProvorderm.clear();
				}
				new MyTask().execute();
			}
		});

		// Same restart for the sort direction, except the adapter is notified of the emptied lists
		// rather than cleared.
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if(isChecked){
					order="asc";
				}else {
					order="desc";
				}
				page=1;
				if(adapter!=null) {
					list.clear();
					listProvorderm.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}
		});
		
		// Taps on a row's front view open the line editor with the same extras that onItemClick
		// sends.
		lv_provordermmodi.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				// 当ListView的前置View被点击时（可以理解为ListView的item），关闭所有已经打开的Item
				lv_provordermmodi.closeOpenedItems();
				Intent it4 = new Intent(ProvorderhModiActivity.this, WareoutmModi2Activity.class);
				it4.putExtra("note", note);
				it4.putExtra("position", position);
				it4.putExtra("prov_pricetype", prov_pricetype);
				it4.putExtra("prov_discount", prov_discount);
				Provorderm provorderm = (Provorderm) lv_provordermmodi.getItemAtPosition(position);
				String provordermid = provorderm.getId();
				it4.putExtra("flag", flag);
				it4.putExtra("statetag", statetag);
				it4.putExtra("provorderm", provorderm);
				it4.putExtra("provordermid", provordermid);
				it4.putExtra("provid", provid);
				it4.putExtra("quick_flag",quick_flag);
				it4.putExtra("wareid", provorderm.getWareid());
				it4.putExtra("operant", operant);
				// Every child is started with request code 0; onActivityResult chooses its action
				// by the result code instead.
				startActivityForResult(it4, 0);
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				if (!statetag.equals("1")) {
					// For editable notes, the back view opens to one button width by stopping the
					// front view at window width minus item_btn_width. Example: a 1080 px window
					// and a 200 px button give an offset of 880.
					lv_provordermmodi.setOffsetLeft(BaseTools.getWindowsWidth(ProvorderhModiActivity.this)- getResources().getDimension(R.dimen.item_btn_width));
					}
			}

			@Override
			public void onClickBackView(int position) {
				super.onClickBackView(position);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Handles the header buttons and, once initPopupWindow has wired them, the popup menu
		// items.
		switch (v.getId()) {
		// The chosen supplier comes back with result code 32.
		case R.id.re_provorderh_add_provide:
			Intent it3= new Intent(ProvorderhModiActivity.this,ProvideHelpActivity.class);
			it3.putExtra("isVisible",true);
			startActivityForResult(it3, 0);
			break;
		// cb_hide mirrors the panel and is checked while the detail panel is collapsed.
		case R.id.linear_provorderh_add_detail:
			if (ll_hide.getVisibility()==View.VISIBLE) {
				ll_hide.setVisibility(View.GONE);
				cb_hide.setChecked(true);
			} else {
				ll_hide.setVisibility(View.VISIBLE);
				cb_hide.setChecked(false);
			}
			break;
		case R.id.img_provorderh_add_add:
			// A supplier counts as chosen only when the name text is non-empty and provid is
			// neither empty nor "0". The same test guards scan, quick add, submit and merge.
			if (TextUtils.isEmpty(tv_provider.getText().toString())||TextUtils.isEmpty(provid)||"0".equals(provid)) {
				Toast.makeText(ProvorderhModiActivity.this,"请先选择供应商", Toast.LENGTH_SHORT).show();
				
			} else {
				Intent it1 = new Intent(this,
						WaremQuickAdd2Activity.class);
				it1.putExtra("prov_pricetype", prov_pricetype);
				it1.putExtra("prov_discount", prov_discount);
				it1.putExtra("provid", provid);
				it1.putExtra("note", note);
				it1.putExtra("quick_flag",quick_flag);
				startActivityForResult(it1, 0);
			}
			break;
			//扫条码
		case R.id.img_provorderh_add_barcode:
			String provnames = tv_provider.getText().toString();
			// 每张进货单的单据号
			String noteno = tv_noteNumber.getText().toString();
			// The note number comes from the displayed text. The scanner gets this single string,
			// not the note array the other child screens receive.
			if (TextUtils.isEmpty(noteno)) {
				Toast.makeText(ProvorderhModiActivity.this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (TextUtils.isEmpty(provnames)||TextUtils.isEmpty(provid)||"0".equals(provid)) {
				Toast.makeText(ProvorderhModiActivity.this, "请先选择供应商！", Toast.LENGTH_SHORT).show();
			} else {
				Intent it4 = new Intent(this, WareinScanbarcodeActivity.class);
				it4.putExtra("note", noteno);
				it4.putExtra("prov_pricetype", prov_pricetype);
				it4.putExtra("prov_discount", prov_discount);
				it4.putExtra("scanBarcode_flag",scanBarcode_flag);
				startActivityForResult(it4, 0);
			}
			break;
		case R.id.img_provorderh_add_quickadd:
			if (TextUtils.isEmpty(tv_provider.getText().toString())||TextUtils.isEmpty(provid)||"0".equals(provid)) {
				Toast.makeText(ProvorderhModiActivity.this, "请先选择供应商", Toast.LENGTH_SHORT).show();

			} else {
				// Same normalisation as rightNowSave(3): upper case, trimmed, and spaces removed.
				String handno1 = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
				String remark1 = et_remark.getText().toString().trim().replace(" ", "");
				// When the current text equals the last saved value, the saved value is reset to
				// "", so the next flag-3 save sees a difference and sends the field again.
				// Example: lastHandno "A1" with field "A1" gives lastHandno "", and the next
				// keyboard hide posts handno "A1".
				if(!TextUtils.isEmpty(handno1)){
					if (handno1.equals(lastHandno)){
						lastHandno=""; 
					}
				}
				if(!TextUtils.isEmpty(remark1)){
					if (remark1.equals(lastRemark)){
						lastRemark = "";
					}
				}
				Intent intt = new Intent(ProvorderhModiActivity.this,WaremQuickAddActivity.class);
				intt.putExtra("prov_pricetype", prov_pricetype);
				intt.putExtra("prov_discount", prov_discount);
				intt.putExtra("quick_flag",quick_flag);
				intt.putExtra("note", note);
				intt.putExtra("provid", provid);
				startActivityForResult(intt,0);
			}
			break;
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		case R.id.img_common_options_option:
			// The first tap builds the popup. Later taps refresh the print items and dismiss it,
			// and showAsDropDown then shows it again.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		// Sends 1 to mark the note complete; the next case sends 0 to cancel it. Both go to
		// setprovorderhover.
		case R.id.re_complete:
			mPopupWindow.dismiss();
			updateCompleteState(1);
			break;
		case R.id.re_cancel_complete:
			mPopupWindow.dismiss();
			updateCompleteState(0);
			break;
		// 提交
		case R.id.re_tijiao:
			// Submit is checked twice: here to decide whether to ask for confirmation, and again
			// in commit after the user confirms.
			String noteid = note[0];
			String notenos = note[1];
			String notedate = note[2];
			String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			String prov2 = tv_provider.getText().toString();
			if (noteid == null || notenos == null || notedate == null) {
				Toast.makeText(ProvorderhModiActivity.this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(prov2)||TextUtils.isEmpty(provid)||"0".equals(provid)) {
				Toast.makeText(ProvorderhModiActivity.this, "请选择供应商", Toast.LENGTH_SHORT).show();
			}else if (adapter.getCount()==0){
				Toast.makeText(ProvorderhModiActivity.this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
			}
			else {
				mPopupWindow.dismiss();
				showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
			}
			break;
		// Merge needs the note number and a chosen supplier. The merge screen's result returns
		// through onActivityResult.
		case R.id.re_merge:
			String noteNo = tv_noteNumber.getText().toString();
			String prov = tv_provider.getText().toString();
			if (TextUtils.isEmpty(noteNo)) {
				Toast.makeText(ProvorderhModiActivity.this, "单据号为空,请重新进入当前界面！", Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(prov)||TextUtils.isEmpty(provid)||"0".equals(provid)) {
				Toast.makeText(ProvorderhModiActivity.this, "请先选择供应商！", Toast.LENGTH_SHORT).show();
			} else {
				mPopupWindow.dismiss();
				// 进入合并单据界面
				Intent it6 = new Intent(this, ProvorderhMergeActivity.class);
				it6.putExtra("noteno", noteNo);
				startActivityForResult(it6, 0);
			}
			break;
		case R.id.re_shanchu:
			mPopupWindow.dismiss();
			showDialog(2, "单据删除后不能恢复,是否继续删除？");
			break;
			//修改单据折扣
		case R.id.re_update_discount:

			mPopupWindow.dismiss();
			showUpdateDialog();
			break;
		// Confirmation flag 3 falls through to the revoke branch of showDialog.
		case R.id.re_note_revoke:
			mPopupWindow.dismiss();
			showDialog(3, "是否确定撤单？");
			break;
		case R.id.re_dayin:
			mPopupWindow.dismiss();
			// JELLY_BEAN_MR2 is API 18; older devices use the minimal Bluetooth scan screen. Both
			// branches copy the loaded quantity and the unmasked money total into provorderh, then
			// hand it over with tag 1101 and the house id.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Intent intent = new Intent();
				intent.setClass(ProvorderhModiActivity.this, MinScanBluetoothActivity.class);
				provorderh.setTotalamt(finalSum + "");
				provorderh.setTotalcurr(finalMoney + "");

				intent.putExtra("PROVORDERH", provorderh);
				intent.putExtra("TAG",1101);
				intent.putExtra("HOUSEID", houseid);
				startActivity(intent);
		} else {
				Intent intent = new Intent();
				intent.setClass(ProvorderhModiActivity.this, ScanBluetoothActivity.class);
				provorderh.setTotalamt(finalSum + "");
				provorderh.setTotalcurr(finalMoney + "");

			intent.putExtra("PROVORDERH", provorderh);
				intent.putExtra("TAG",1101);
				intent.putExtra("HOUSEID", houseid);
				startActivity(intent);
		}
			break;
			//后台打印
		case R.id.re_bgprinter:
			mPopupWindow.dismiss();
			// If the print server address or the printer ip is empty, the job is queued on the
			// server through addbackprint. Otherwise BgPrintUtil sends it using the printer id
			// from getprintcs or from the printer settings screen.
			if (TextUtils.isEmpty(MainActivity.prtserip)
					|| TextUtils.isEmpty(ipstr)) {
				new BackgroudPrintTask().execute();
			} else {

				new BgPrintUtil(this, Integer.parseInt(progid), noteNumber, prtid, houseid).sendDataToBgPrinter();
			}
			break;
			//设置打印机
		case R.id.re_note_settingprinter:
			mPopupWindow.dismiss();
			// The printer settings screen returns ipstr, port and prtid with result code 38.
			Intent intent2 = new Intent();
			intent2.setClass(ProvorderhModiActivity.this, SettingPrinterActivity.class);
			intent2.putExtra("PROGID","1101");
			intent2.putExtra("HOUSEID", houseid);
			startActivityForResult(intent2, 0);
			break;
		default:
			break;
		}
	}


	/**
	 * A discount must be 0, 1, or "0." followed by more characters. Examples: "0.85" passes every
	 * check (first digit 0, second character '.', not bare "0."); "2" fails the first-digit test;
	 * "10" fails because a longer value must start with '0'; ".5" and "0." are rejected.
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
			String newDiscount = et.getText().toString().trim().replace(" ", "");
			if (TextUtils.isEmpty(newDiscount)) {
				Toast.makeText(ProvorderhModiActivity.this, "请输入将要修改的折扣！", Toast.LENGTH_SHORT).show();
			} else if (newDiscount.equals(".")||newDiscount.charAt(0)=='.') {
				Toast.makeText(ProvorderhModiActivity.this, "请输入正确的折扣格式！", Toast.LENGTH_SHORT).show();
				et.setText("");
			}else{
				// The first character is parsed as a digit, and any digit above 1 is rejected at
				// once.
				if (Integer.parseInt(Character.toString(newDiscount.charAt(0)))>1) {
					et.setText("");
					Toast.makeText(ProvorderhModiActivity.this, "请输入小于1的折扣数", Toast.LENGTH_SHORT).show();
					return;
				}else {
					// Values longer than one character must begin with "0." and continue past it.
					if (newDiscount.length()>1) {
						if (newDiscount.charAt(0)!='0') {
							et.setText("");
							Toast.makeText(ProvorderhModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
							return;
						} else {
							if (newDiscount.charAt(1)!='.') {
								et.setText("");
								Toast.makeText(ProvorderhModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
								return;
							}else if (newDiscount.equals("0.")) {
								et.setText("");
								Toast.makeText(ProvorderhModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
					  // The dialog closes before the request is sent; changeDiscount reloads the
					  // lines on success.
					  dialog.dismiss();
					  changeDiscount(newDiscount);
					
				}
			}
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// For notes not in state "1", the list screen receives the edited header together with the
		// row position before this screen closes.
		if (!statetag.equals("1")) {
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String handno = et_zibianhao.getText().toString();
			// The state is read from provorderh, which GetNoteInfoTask may have replaced with
			// server data; the statetag field still holds the intent value.
			String statetag = provorderh.getStatetag();
			String provide = tv_provider.getText().toString();
			String totalamt = tv_showSumAmount.getText().toString();
			// The money is taken from the displayed text, so it is "***" when the role hides
			// amounts.
			String totalcurr = tv_showTotalMoney.getText().toString();
			Intent it = new Intent();
			it.setAction("action.provorderhmodi.back");
			Provorderh provorderh = new Provorderh(noteid, noteno, noteno,
					notedate, provid, operant, statetag, handno, totalamt,
					totalcurr, provide, prov_pricetype, prov_discount);
			it.putExtra("position", position);
			it.putExtra("provorderh", provorderh);
			sendBroadcast(it);
		}
		super.onBackPressed();
	}
	// 点击软键盘完成键
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done and Next both save the hand number and remark. Returning false leaves the default
		// editor handling, such as closing the keyboard or moving focus, in place.
		if (actionId==EditorInfo.IME_ACTION_DONE) {
			rightNowSave(3);
		}else if (actionId==EditorInfo.IME_ACTION_NEXT) {
			rightNowSave(3);
		}
		return false;
	}

	// 获取子activity传递过来的数据执行相应操作
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every child is started with request code 0, so the result code alone picks the action.
		switch (resultCode) {
		// RESULT_OK, 5 and 6 all reload the lines from page 1.
		case RESULT_OK:
			page = 1;
			listProvorderm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			new MyTask().execute();
			break;
		// Result code 7 is passed up unchanged and this screen closes, so a chain of screens
		// unwinds together.
		case AAD_COMMIT_FLAG:
			//设置result_code为7
			setResult(AAD_COMMIT_FLAG);
			finish();
			// 后退上一页面
			break;
		case 5:
			listProvorderm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			page=1;
			new MyTask().execute();
			break;
		case 6:
			page = 1;
			listProvorderm.clear();
			list.clear();
			adapter.notifyDataSetChanged();

			new MyTask().execute();
			break;
		// 选择供应商
		case 32:
			// The price type and discount change along with the supplier. A non-empty provid then
			// triggers rightNowSave(2), which saves the supplier and applies its discount to every
			// line. data is read without a null check, so the picker must return an intent with
			// this code.
			Provide prov = (Provide) data.getSerializableExtra("provide");
			prov_pricetype = prov.getPricetype();
			prov_discount = prov.getDiscount();
			provid = prov.getProvid();//获取当前供应商的ID
			tv_provider.setText(prov.getProvname());
			if (TextUtils.isEmpty(provid)) {
				Toast.makeText(this, "获取供应商失败,请重新选择供应商", Toast.LENGTH_SHORT).show();
			}else {
				rightNowSave(2);
			}
			break;
			//选择打印机页面返回
		case 38:
			// These values are what the background print branch of onClick checks.
			ipstr = data.getStringExtra("ipstr");
			port = data.getIntExtra("port", 0);
			prtid = data.getStringExtra("prtid");
			break;
		default:
			break;
		}
	}

	/**
	 * Views without an id_back child return early. Otherwise the swipe back view is hidden and
	 * disabled before the line editor opens.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		RelativeLayout btn_del = (RelativeLayout) view.findViewById(R.id.id_back);
		if (btn_del == null) {
			return;
		}
		btn_del.setVisibility(View.GONE);
		btn_del.setEnabled(false);
		Intent it4 = new Intent(ProvorderhModiActivity.this, WareoutmModi2Activity.class);
		it4.putExtra("note", note);
		it4.putExtra("position", position);
		it4.putExtra("prov_pricetype", prov_pricetype);
		it4.putExtra("prov_discount", prov_discount);
		Provorderm provorderm = (Provorderm) lv_provordermmodi.getItemAtPosition(position);
		String provordermid = provorderm.getId();
		it4.putExtra("flag", flag);
		it4.putExtra("statetag", statetag);
		it4.putExtra("provorderm", provorderm);
		it4.putExtra("provordermid", provordermid);
		it4.putExtra("provid", provid);
		it4.putExtra("quick_flag",quick_flag);
		it4.putExtra("wareid", provorderm.getWareid());
		it4.putExtra("operant", operant);
		startActivityForResult(it4, 0);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		// lastVisibleItem is the index one past the last visible row, which makes it comparable
		// with totalItemCount (the footer included).
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Loads the next page when the last item, footer included, is on screen and scrolling has
		// stopped. Example: 20 rows plus the footer make 21 items; with the first visible at 12
		// and 9 visible, the sum is 21, so a load starts.
		if (lastVisibleItem==totalItemCount&&scrollState ==SCROLL_STATE_IDLE&&!isLoading) {
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();
		}
	}

	/**
	 * Stops paging once every row the server counted is loaded; otherwise MyTask fetches the
	 * current page. Example: showNumber 40 with finaltotal 40 ends with the toast, while 20 of 40
	 * triggers another fetch.
	 */
	private void onLoad() {
		// 加载更多数据的方法
		if(showNumber==finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			// 底部布局显示加载完全部数据
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
		}else{
			new MyTask().execute();
		}
	}

	private void getPopuoWindowInstance() {
		// Running getPrintWay here lets a print setting stored after the popup was built take
		// effect.
		if (mPopupWindow != null) {
			getPrintWay();
			mPopupWindow.dismiss();
		} else {
			initPopupWindow();
		}
	}

	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window, null);
		mPopupWindow = new PopupWindow(popupWindow, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable with a background drawable lets a tap outside
		// close the popup.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
		re_shanchu =  (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
		re_dayin =  (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
		re_revoke =  (RelativeLayout) popupWindow.findViewById(R.id.re_note_revoke);
		re_update_discount =  (RelativeLayout) popupWindow.findViewById(R.id.re_update_discount);
		re_setprinter = (RelativeLayout) popupWindow.findViewById(R.id.re_note_settingprinter);
		re_merge = (RelativeLayout) popupWindow.findViewById(R.id.re_merge);
		re_bgprint = popupWindow.findViewById(R.id.re_bgprinter);
		re_complete = (RelativeLayout) popupWindow.findViewById(R.id.re_complete);
		re_cancel_complete = (RelativeLayout) popupWindow.findViewById(R.id.re_cancel_complete);

		// Merge starts visible and is hidden again for state "1".
		re_merge.setVisibility(View.VISIBLE);
		re_merge.setOnClickListener(this);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_revoke.setOnClickListener(this);
		re_update_discount.setOnClickListener(this);
		re_setprinter.setOnClickListener(this);
		re_bgprint.setOnClickListener(this);
		// Without the money right, state "1" shows revoke for level "0" or the revoke digit 1,
		// hides submit, delete, merge and discount, and lets getPrintWay pick the print item.
		// Editable notes show submit, merge and delete. The complete or cancel choice reads overbj
		// only when the popup is first built.
		if (!qxparam.equals("1")) {
			if (statetag.equals("1")) {
				if (levelid.equals("0")||qxparam_revoke == 1) {
					re_revoke.setVisibility(View.VISIBLE);
				}
				//设置打印机
				re_setprinter.setVisibility(View.VISIBLE);
				re_shanchu.setVisibility(View.GONE);
				re_tijiao.setVisibility(View.GONE);
				re_merge.setVisibility(View.GONE);
				re_update_discount.setVisibility(View.GONE);
				getPrintWay();

				if(overbj==1){
					re_cancel_complete.setVisibility(View.VISIBLE);
					re_cancel_complete.setOnClickListener(this);
				}else {
					re_complete.setVisibility(View.VISIBLE);
					re_complete.setOnClickListener(this);
				}

			}else {
				re_tijiao.setVisibility(View.VISIBLE);
				re_merge.setVisibility(View.VISIBLE);
				re_shanchu.setVisibility(View.VISIBLE);
				re_update_discount.setVisibility(View.GONE);
			}
		}else {
			// With the money right, an editable note leaves the other items at their layout
			// visibility. Only state "1" changes them here.
			if (statetag.equals("1")) {
				if (levelid.equals("0")||qxparam_revoke == 1) {
					re_revoke.setVisibility(View.VISIBLE);
				}
				re_setprinter.setVisibility(View.VISIBLE);
				re_shanchu.setVisibility(View.GONE);
				re_tijiao.setVisibility(View.GONE);
				re_merge.setVisibility(View.GONE);
				re_update_discount.setVisibility(View.GONE);
				// Print is shown first, then getPrintWay decides between it and background print.
				re_dayin.setVisibility(View.VISIBLE);
				getPrintWay();

				if(overbj==1){
					re_cancel_complete.setVisibility(View.VISIBLE);
					re_cancel_complete.setOnClickListener(this);
				}else {
					re_complete.setVisibility(View.VISIBLE);
					re_complete.setOnClickListener(this);
				}
			}
		}
	}

	/**
	 * Only acts in state "1". The PrintClass value stored by GetPrintParamsTask picks Bluetooth
	 * print (0) or background print (any other value). Until that task has stored it, sp is null
	 * and printWay keeps its last value, which is 0 at start.
	 */
	public void getPrintWay() {

		if (statetag.equals("1")) {
			if (sp != null) {
				printWay = sp.getInt("PrintClass", 0);
			}
			if (printWay == 0) {
				re_dayin.setVisibility(View.VISIBLE);
				re_bgprint.setVisibility(View.GONE);
			} else {

				re_bgprint.setVisibility(View.VISIBLE);
				re_dayin.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Cumulative rows of every page fetched since the last reload. MyTask removes duplicate ids
	 * from it and hands it to the adapter.
	 */
	ArrayList<Provorderm> listProvorderm = new ArrayList<>();
	//提交
	private void commit() {
		// Reached only from the confirmation dialog. The checks below repeat those of the submit
		// menu item.
		String noteid = note[0];
		String noteno = note[1];
		String notedate = note[2];
		String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		String remark = et_remark.getText().toString().trim().replace(" ", "");
		String provname = tv_provider.getText().toString();
		// The quantity is the displayed sum, which is never masked.
		String totalamt = tv_showSumAmount.getText().toString();
		// Taken from the loaded total, so it is the real amount even when the screen masks it.
		String totalcurr = ArithUtils.convert(finalMoney);
		if (noteid == null || noteno == null || notedate == null) {
			Toast.makeText(ProvorderhModiActivity.this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(provid)){
			Toast.makeText(ProvorderhModiActivity.this, "provid,有null值问题", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(provname)) {
			Toast.makeText(ProvorderhModiActivity.this, "请选择供应商", Toast.LENGTH_SHORT).show();
		}else if (adapter.getCount()==0){
			Toast.makeText(ProvorderhModiActivity.this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
		} else {
			// 向服务器发送请求
			new Thread(new Runnable() {
				@Override
				public void run() {
					// showProgressBar posts to the UI thread, so it can be called from this
					// worker.
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						//设置版本标志
						jsonObject.put("flyang","20150107");
						jsonObject.put("id", noteid);
						jsonObject.put("noteno", noteno);
						jsonObject.put("operant", epname);
						// Sending statetag "1" here is what moves the note into state "1".
						jsonObject.put("statetag","1");
						jsonObject.put("handno",handno);
						jsonObject.put("totalamt", totalamt);
						jsonObject.put("totalcurr", totalcurr);
						jsonObject.put("remark", remark);
						
						if (!TextUtils.isEmpty(provid)) {
							jsonObject.put("provid", provid);
						}
						// Same endpoint as the autosave. On result 1 the list screen receives
						// action.provorderhmodi.commit with a header in state "1" and this screen
						// closes; on other results the server msg is shown.
						String response = HttpUtils.doPost("updateprovorderhbyid", jsonObject, 0);
						JSONObject json = new JSONObject(response);
						if (json.has("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);

									ShowDialog.showPromptDialog(ProvorderhModiActivity.this, "", "", syserror);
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

										Toast.makeText(ProvorderhModiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
										// 处理完业务逻辑后回传上一个activity
										Intent it = new Intent();
										Provorderh provorderh = new Provorderh(noteid,noteno,noteno,notedate,provid,epname,"1",handno,totalamt,totalcurr,provname,prov_pricetype,prov_discount);
										it.putExtra("provorderh", provorderh);
										it.putExtra("position", position);
										it.setAction("action.provorderhmodi.commit");
										sendBroadcast(it);
										finish();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);

										Toast.makeText(ProvorderhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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

								Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							}
						});

					}
				}
			}).start();
		}
	}
	/**
	 * Confirmation for final or destructive actions. setCancelable(false) means the back key or an
	 * outside tap does not close it, so only the two buttons do.
	 */
	public void showDialog(final int flag, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 获取对应的操作对象
				// 1提交 2删除 其他撤单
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

	protected void revoke() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();

				try {
					JSONObject jsonObject = new JSONObject();
					//设置版本标志
					jsonObject.put("flyang","20150107");
					// Uses the noteNumber field, which GetNoteInfoTask may have refreshed, rather
					// than note[1].
					jsonObject.put("noteno", noteNumber);
					String response = HttpUtils.doPost("provorderhcancel", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);

								ShowDialog.showPromptDialog(ProvorderhModiActivity.this, "", "", syserror);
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

									// The totals are read on the UI thread inside runOnUiThread.
									// The money is the displayed and possibly masked text.
									String totalamt = tv_showSumAmount.getText().toString();
									String totalcurr = tv_showTotalMoney.getText().toString();
									Toast.makeText(ProvorderhModiActivity.this, "撤单成功", Toast.LENGTH_SHORT).show();
									// 处理完业务逻辑后回传上一个activity
									Intent it = new Intent();
									it.putExtra("operant", operant);
									it.putExtra("position", position);
									it.putExtra("totalamt", totalamt);
									it.putExtra("totalcurr", totalcurr);
									it.setAction("action.provorderhmodi.revoke");
									sendBroadcast(it);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);

									Toast.makeText(ProvorderhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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

							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		}).start();

	}

	private void delete() {
		String noteid = note[0];
		String noteno = note[1];
		// The totals are read before the worker starts so the views are touched on the UI thread.
		// The delete broadcast sends only these totals, inside an otherwise empty header.
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();

				try {
					JSONObject jsonObject = new JSONObject();
					//设置版本标志
					jsonObject.put("flyang","20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					// On success, action.provorderhmodi.delete is broadcast and the screen closes;
					// on failure the server msg is shown.
					String response = HttpUtils.doPost("delprovorderhbyid",jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);

								ShowDialog.showPromptDialog(ProvorderhModiActivity.this, "", "", syserror);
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

									Toast.makeText(ProvorderhModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									// 处理完业务逻辑后回传上一个activity
									Intent it2 = new Intent();
									Provorderh provorderh = new Provorderh();
									provorderh.setTotalamt(totalamt);
									provorderh.setTotalcurr(totalcurr);
									it2.putExtra("provorderh", provorderh);
									it2.putExtra("position", position);
									it2.setAction("action.provorderhmodi.delete");
									sendBroadcast(it2);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);

									Toast.makeText(ProvorderhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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

							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		}).start();
	}
	/**
	 * The overbj parameter shadows the field: 1 marks the note complete and 0 cancels that.
	 * Success broadcasts action.provorderhmodi.complete with that value and closes the screen.
	 */
	private void updateCompleteState(final int overbj) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();

				try {
					JSONObject jsonObject = new JSONObject();
					//设置版本标志
					jsonObject.put("flyang","20150107");
					jsonObject.put("noteno",noteNumber);
					jsonObject.put("overbj", overbj);

					String response = HttpUtils.doPost("setprovorderhover", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);

								ShowDialog.showPromptDialog(ProvorderhModiActivity.this, "", "", syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);

									Toast.makeText(ProvorderhModiActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
									// 处理完业务逻辑后回传上一个activity
									Intent it2 = new Intent();
									it2.putExtra("position", position);
									it2.putExtra("overbj", overbj);
									it2.setAction("action.provorderhmodi.complete");
									sendBroadcast(it2);
									finish();

								}
							});
						} else {
							// Unlike the other requests, msg is read only when result is not 1.
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);

									Toast.makeText(ProvorderhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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

							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		}).start();
	}
	/**
	 * 
	 * 显示单据底部的数量,总数量及总金额
	 */
	public void showNumber() {
		// Shows the loaded and total line counts, for example "20" of "45", followed by the
		// quantity sum.
		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText("" + finaltotal);
		tv_showSumAmount.setText("" + finalSum);
		// The money is masked unless qxparam is "1".
		if (!qxparam.equals("1")) {
			tv_showTotalMoney.setText("***");
		} else {
			tv_showTotalMoney.setText(ArithUtils.convert(finalMoney));
		}
	}

	@Override
	public void showNumberChanged() {
		super.showNumberChanged();
		if (page==0) {
			page = 0;
		} else {
			page = page - 1;
		}
		showNumber--;
		finaltotal--;
		finalSum = adapter.getTotalAmount();
		finalMoney = adapter.getTotalMoney();
		showNumber();
	}

	/**
	 * Remark normalised by the last flag-3 call and read by the worker thread that sends it.
	 */
	private String remark;
	//自动保存功能
	private void rightNowSave(final int flag) {

		// Flag 2 sends the supplier id and flag 3 the hand number and/or remark. Both use the note
		// id and number captured in note.
		final String noteid = note[0];//ID
		final String noteno = note[1];//订单号
		// flag 3 saves the hand number and remark. It returns early when both are empty with
		// nothing saved before, or when both equal the last saved values.
		if (flag == 3) {
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");
			if (TextUtils.isEmpty(handno)
					&& TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {
				return;
			} else {
				// Null saved values become "", so the equals calls below can't throw.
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
				// Example: with lastHandno "A1", lastRemark "" and the user typing remark "x"
				// while the hand number stays "A1", isSameHandno is true and isSameRemark false,
				// so only the remark is sent.
				if (lastHandno.equals(handno) && lastRemark.equals(remark)) {
					return;
				} else {
					// 与上次保存相同的字段不再提交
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
					final JSONObject jsonObject = new JSONObject();
					//设置版本标志
					jsonObject.put("flyang","20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					// Flag 2 also sets change_tag to 1, so a successful save is followed by
					// changeDiscount with the new supplier's discount.
					if (flag == 2) {
						change_tag = 1;
						jsonObject.put("provid", provid);
					} else if (flag == 3) {
						change_tag = 0;
						// Fields equal to their last saved value are left out of the request.
						if (!isSameHandno) {
							jsonObject.put("handno", handno);
						}
						if (!isSameRemark) {
							jsonObject.put("remark", remark);
						}
					}
					String response = HttpUtils.doPost("updateprovorderhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);

								ShowDialog.showPromptDialog(ProvorderhModiActivity.this, "", "", syserror);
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
							// The saved values only advance after the server accepts the change. A
							// failed save is therefore tried again the next time the keyboard
							// hides or Done/Next is pressed.
							if (flag == 3) {
								lastHandno = handno;
								lastRemark = remark;
							}
							// The new supplier's discount, set from the picker result, is applied
							// to every line, and the list then reloads.
							if (change_tag == 1) {
								changeDiscount(prov_discount);
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);

									Toast.makeText(ProvorderhModiActivity.this, msg, Toast.LENGTH_SHORT).show();

								}
							});
						}
					}

				} catch (final Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);

							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		}).start();
	}

	/**
	 * Posts one discount for the whole note, with the current user as last operator. On success
	 * the lines reload from page 1; otherwise the server msg is shown.
	 */
	protected void changeDiscount(String discount) {
		String s = note[0];
		final String noteno = note[1];
		final String discount1 = discount;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				showProgressBar();

				try {
					JSONObject jsonObject = new JSONObject();
					//设置版本标志
					jsonObject.put("flyang","20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("discount", discount1);
					jsonObject.put("lastop", epname);
					String response = HttpUtils.doPost("changeprovordermdisc", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(ProvorderhModiActivity.this, "", "", syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						String msg = json.getString("msg");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The loading dialog stays open here. MyTask's onPostExecute
									// dismisses it after the reload.
									page = 1;
									adapter.clear();
									list.clear();
									listProvorderm.clear();
									new MyTask().execute();
								}
							});
						
						}else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);

									Toast.makeText(ProvorderhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
									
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

							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Can be called from any thread because the dialog work runs on the UI thread. A
	 * dismissed-and-nulled dialog is created anew, and an existing hidden one is shown again.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(ProvorderhModiActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	// 采购订单明细查询
	class MyTask extends AsyncTask<String, Void, ArrayList<Provorderm>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// isLoading keeps the scroll listener from starting another fetch while this one runs.
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Provorderm> result) {
			super.onPostExecute(result);
			// Dismisses and nulls the shared dialog, so the next showProgressBar builds a new one.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (result != null) {
				// This page is appended to the cumulative list, and later duplicates of an id are
				// removed, keeping the first occurrence. Example: ids a, b, a, c become a, b, c.
				listProvorderm.addAll(result);
				result = listProvorderm;

				for (int i=0;i<result.size();i++){
					for (int j=result.size()-1;j>i;j--){
						if (result.get(i).getId().equals(result.get(j).getId())){
							result.remove(j);
						}
					}
				}
					// From here on, list and listProvorderm are one object.
					list = result;

					// showNumber counts the distinct loaded rows, which is the value onLoad
					// compares with finaltotal.
					showNumber = result.size();
					
					
					if (adapter == null) {
						adapter = new ProvordermAdapter(ProvorderhModiActivity.this, result,lv_provordermmodi,"1");
						lv_provordermmodi.setAdapter(adapter);
						showNumber();
					isLoading = false;
				} else {

					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);

					}


			} else {
				// On null (server error, an empty note or an exception), the counts and totals on
				// screen stay as they were.
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}

		}

		@Override
		protected ArrayList<Provorderm> doInBackground(String... params) {
			showProgressBar();
			// The row keys read below are the upper-case names of columns in this list, so the two
			// must change together.
			String fieldlist = "a.id,a.accid,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,e.salename,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
			try {
				JSONObject jsonObject = new JSONObject();
				//设置版本标志
				jsonObject.put("flyang","20150107");
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sizenum", 0);
				jsonObject.put("sort", "id");
				jsonObject.put("order", order);
				jsonObject.put("fieldlist", fieldlist);
				// sortid is sent only while the sort box is checked; the id sort and its order are
				// always sent.
				if (isSort) {
					jsonObject.put("sortid",1);
				}
				String response = HttpUtils.doPost("provordermcolorsumlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ProvorderhModiActivity.this, "", "", syserror);
						}
					});
				} else {
					// These totals cover the whole note, not just this page. They are stored from
					// the worker thread before onPostExecute runs.
					finaltotal = json.getInt("total");
					finalSum = json.getInt("totalamt");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
					if (finaltotal >= 1) {
						// page advances whenever the note has lines, even if this page returned
						// none.
						page++;
						ArrayList<Provorderm> rows = new ArrayList<Provorderm>();
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = (JSONObject) jsonArray.get(i);
							String id = jsonObj.getString("ID");
							String notenox = noteNumber;
							String accid = "";
							String wareid = jsonObj.getString("WAREID");
							String warename = jsonObj.getString("WARENAME");
							String colorid = jsonObj.getString("COLORID");
							String sizeid = "";
							String amount = jsonObj.getString("AMOUNT");
							String wareno = jsonObj.getString("WARENO");
							String wareunit = jsonObj.getString("UNITS");
							String discount = jsonObj.getString("DISCOUNT");
							String price = jsonObj.getString("PRICE");
							String colorname = jsonObj.getString("COLORNAME");
							String curr = jsonObj.getString("CURR");
							String sizename = "";
							String price0 = jsonObj.getString("PRICE0");
							String imagename0 = jsonObj.getString("IMAGENAME0");

							// Account, size id and size name are empty because rows are summed per
							// colour. price0 goes to the constructor and to setPrice0, and PRICE
							// is set separately.
							Provorderm provorderm = new Provorderm(id, notenox, accid, wareid, colorid, sizeid, amount, discount, wareunit, price0, curr, wareno, warename, colorname, sizename);
							provorderm.setPrice0(price0);
							provorderm.setImagename(imagename0);
							provorderm.setPrice(price);
							rows.add(provorderm);

						}
						// Returns just this page; onPostExecute appends it to the cumulative
						// listProvorderm. Every reload from page 1 must therefore clear
						// listProvorderm first, or the old rows stay in front.
						return rows;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}

			return null;
		}
	}

	/**
	 * Refreshes the header from getprovorderhbyid. Only a response with total exactly 1 is used;
	 * otherwise it returns null and the screen keeps the intent values.
	 */
	class GetNoteInfoTask extends AsyncTask<String, Void, Provorderh> {

		@Override
		protected void onPostExecute(Provorderh result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (result != null) {
				tv_noteDate.setText(result.getNotedate());
				tv_provider.setText(result.getProvname());
				et_zibianhao.setText(result.getHandno());
				et_remark.setText(result.getRemark());
				// Seeding the last saved values with server data makes the first keyboard hide
				// save only the fields the user actually changed.
				lastRemark = result.getRemark();
				lastHandno = result.getHandno();
			}
			
		}

		@Override
		protected Provorderh doInBackground(String... params) {
			showProgressBar();

			String fieldlist = "a.id,a.noteno,a.accid,a.notedate,a.remark,a.provid,b.provname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,a.overbj";
			try {
				JSONObject jsonObject = new JSONObject();
				//设置版本标志
				jsonObject.put("flyang","20150107");
				jsonObject.put("id", noteId);
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("fieldlist", fieldlist);

				String response = HttpUtils.doPost("getprovorderhbyid", jsonObject, 0);
				JSONObject json = new JSONObject(response);

				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ProvorderhModiActivity.this, "", "", syserror);
						}
					});
				} else {
					int total = json.getInt("total");
					JSONArray jsonArray = json.getJSONArray("rows");

					// The values read here overwrite the activity's noteId, noteNumber, provid,
					// operant, price type, discount, isToday and overbj. The row's statetag only
					// goes into the new provorderh.
					if (total == 1) {
						JSONObject jsonObj = (JSONObject) jsonArray.get(0);
						noteId = jsonObj.getString("ID");
						noteNumber = jsonObj.getString("NOTENO");
						String accid = jsonObj.getString("ACCID");
						String notedate = jsonObj.getString("NOTEDATE");
						provid = jsonObj.getString("PROVID");
						String provname = jsonObj.getString("PROVNAME");
						String handno = jsonObj.getString("HANDNO");
						operant = jsonObj.getString("OPERANT");
						String statetag = jsonObj.getString("STATETAG");
						prov_pricetype = jsonObj.getString("PRICETYPE");
						prov_discount = jsonObj.getString("DISCOUNT");
						isToday=jsonObj.getString("ISTODAY");
						String remark=jsonObj.getString("REMARK");
						overbj = jsonObj.getInt("OVERBJ");
						// provorderh is replaced on the worker thread, before onPostExecute fills
						// the views.
						provorderh = new Provorderh();
						provorderh.setNoteid(noteId);
						provorderh.setAccid(accid);
						provorderh.setNoteno(noteNumber);
						provorderh.setNotedate(notedate);
						provorderh.setProvid(provid);
						provorderh.setProvname(provname);
						provorderh.setHandno(handno);
						provorderh.setOperant(operant);
						provorderh.setStatetag(statetag);
						provorderh.setProvpricetype(prov_pricetype);
						provorderh.setProvdiscount(prov_discount);
						provorderh.setIsToday(isToday);
						provorderh.setRemark(remark);
						provorderh.setOverbj(overbj);

						return provorderh;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * Started only for notes in state "1". It stores the printer id, address and port in fields
	 * and returns the parameter string, or "000" when the server sends none. It returns null on an
	 * error or a result of 0 or less.
	 */
	class GetPrintParamsTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);

			if (result != null) {
				int printWay;
				// The third character is the print-way digit. Example: "001" stores 1 (background
				// print), while "00" or "000" stores 0.
				if (result.length() < 3) {
					printWay = 0;
				} else {
					printWay = Integer.parseInt(String.valueOf(result.charAt(2)));
				}

				// sp is assigned only here, so getPrintWay can read PrintClass only after this
				// task has succeeded. commit writes synchronously.
				sp = getSharedPreferences(progid, Context.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("PrintClass", printWay);
				et.commit();
			}
			
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();

			String paras = "";

			try {
				JSONObject jsonObject = new JSONObject();
				//设置版本标志
				jsonObject.put("flyang","20150107");
				jsonObject.put("progid", progid);
				// With progid fixed at "1101", this branch is not taken and no house id is sent.
				if (progid.equals("1201")||progid.equals("1302")||progid.equals("1303")) {
					jsonObject.put("houseid", houseid);
				}
				String response = HttpUtils.doPost("getprintcs", jsonObject, 0);
				JSONObject json = new JSONObject(response);

				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ProvorderhModiActivity.this, "", "", syserror);
						}
					});
				} else {
					int result = json.getInt("result");
					if (result>0) {
						prtid = json.getString("PRTID");
						ipstr = json.getString("IPSTR");
						String str = json.getString("PORT");
						// Empty or "null" port text becomes 0, so parseInt receives a number.
						if (TextUtils.isEmpty(str)||"null".equals(str)) {
							str="0";
						}
						port = Integer.parseInt(str);
						paras = json.getString("XXX");

						if (TextUtils.isEmpty(paras)) {
							paras = "000";
						}

						return paras;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * Queues the print job on the server and toasts the server msg whether or not result is 1. The
	 * dialog is dismissed but not nulled, so showProgressBar reuses it.
	 */
	private class BackgroudPrintTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog!=null&&dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();

			try {
				JSONObject jsonObject = new JSONObject();
				//设置版本标志
				jsonObject.put("flyang","20150107");
				jsonObject.put("progid", progid);
				jsonObject.put("houseid", houseid);
				jsonObject.put("noteid", noteId);
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("lastop", epname);
				String response = HttpUtils.doPost("addbackprint", jsonObject, 0);
				JSONObject json = new JSONObject(response);

				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ProvorderhModiActivity.this, "", "", syserror);
						}
					});
				} else {
					int total = json.getInt("result");
					final String msg = json.getString("msg");
					if (total == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ProvorderhModiActivity.this,msg, Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ProvorderhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * Keeps the list and totals current as line editors broadcast changes. finalSum and finalMoney
	 * move by the change in the adapter's loaded totals, so amounts on pages not yet loaded are
	 * kept. Example: finalSum 120 with loaded rows totalling 50; adding a line of 5 makes the
	 * adapter 55, so finalSum becomes 120 + 55 - 50 = 125.
	 */
	class MybroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.provordermadd")) {
				Provorderm provorderm = (Provorderm) intent.getSerializableExtra("provorderm");
				int oldSum = adapter.getTotalAmount();
				// Without the money right, the old total is taken as 0 and finalMoney is left
				// unchanged.
				double oldMoney = qxparam.equals("1") ? adapter.getTotalMoney() : 0;
				// addItem returns the new loaded count, which becomes showNumber.
				showNumber = adapter.addItem(provorderm);//刷新数据
				finaltotal = finaltotal + 1;
				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				if (qxparam.equals("1")) {
					finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				}
				showNumber();
			} else if(action.equals("action.provordermmodi")){
				Provorderm provorderm = (Provorderm) intent.getSerializableExtra("provorderm");
				int position = intent.getIntExtra("position", 0);
				boolean isChecked = intent.getBooleanExtra("isChecked", false);
				// isChecked asks for a full reload from page 1 instead of an in-place update of
				// one row.
				if (isChecked) {
					page=1;
					listProvorderm.clear();
					   list.clear();
					   adapter.clear();
					   new MyTask().execute();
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
			} else if(action.equals("action.provordermdelete")) {
				Provorderm serializableExtra = (Provorderm) intent.getSerializableExtra("provorderm");
				int position = intent.getIntExtra("position", 0);
				// The page counter steps back by one (not below 0) and finaltotal drops by one for
				// the removed line.
				if (page==0) {
					page = 0;
				} else {
				page = page - 1;
				}
				int oldSum = adapter.getTotalAmount();
				double oldMoney = qxparam.equals("1") ? adapter.getTotalMoney() : 0;
				// deleteData returns the new loaded count, which becomes showNumber.
				showNumber = adapter.deleteData(position);
				finaltotal = finaltotal - 1;
				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				if (qxparam.equals("1")) {
					finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				}
				showNumber();
			}
		}
	}

}
