/*
 * Shows one stock-check note and lets its operant edit it: a header plus a paged list of line
 * items, loaded and changed through JSON requests sent with HttpUtils.doPost. onCreate reads the
 * header from the intent and chooses browse-only or editable mode. It then registers a receiver
 * for item add, modify and delete broadcasts and starts two AsyncTasks, one that reloads the
 * header and one that loads the first page of items. Header edits (house, hand number, remark,
 * note time) are saved at once by rightNowSave on worker threads, and the options popup drives
 * calculate, load, merge, commit, delete, revoke and print. The list task, the receiver and
 * showNumber share the paging counters (page, showNumber, finaltotal) and the running totals, and
 * every request shares one loading dialog field. Commit, delete, revoke and back broadcast the
 * changed header together with the list position received in the intent.
 */
package com.calsatro.skydstore.activity;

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
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.adapter.WarecheckmAdapter;
import com.calsatro.skydstore.domain.WareHouse;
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

/**
 * 盘点单修改界面
 */
public class WarecheckhModiActivity extends BaseActivity implements TextView.OnEditorActionListener,KeyboardTools.OnSoftKeyboardShowListener{
	/**
	 * Result code that, when a child screen returns it, makes this screen return the same code to
	 * its own caller and finish.
	 */
	private static final int AAD_COMMIT_FLAG=7;
	/**
	 * Starts as the header passed in the intent; GetNoteInfoTask later replaces it with a copy
	 * built from the server reply.
	 */
	private Warecheckh warecheckh;
	/**
	 * State of the note as passed in: "1" makes the screen browse-only, and it is also the value
	 * commit sends.
	 */
	private String statetag;
	private SwipeListView lv_Warecheckhmodi;
	private TextView tv_showTotalMoney,tv_showAmountyk;
	private TextView tv_shop;
	private EditText et_remark,et_zibianhao;
	private CheckBox cb_hide,cb_sort,cb_sort2;
	private LinearLayout ll_hide,ll_detail;
	private WarecheckmAdapter adapter;
	private TextView tv_showCheckamt,tv_showBookamt,tv_noteDate;
	private TextView tv_title;
	private String houseid;
	private ImageButton imgBtn_back,imgBtn_options;
	private Button imgBtn_addshangping,imgBtn_scanbarcode,imgBtn_quickaddware;
	RelativeLayout re_shop;
	private Dialog dialog;
	private View footer;
	private LayoutInflater inflater;
	private RelativeLayout re_setprinter,re_tijiao,re_shanchu,re_dayin,re_jisuan,re_zairu,re_hebing,re_revoke;
	private TextView tv_showRecord,tv_totalRecord,tv_noteNumber;
	/**
	 * Paging counters: totalItemCount and lastVisibleItem come from onScroll, showNumber is the
	 * number of rows held and finaltotal is the server's row count; onLoad stops fetching once the
	 * last two are equal.
	 */
	private int totalItemCount,lastVisibleItem,showNumber,finaltotal;
	/**
	 * Running totals for book, check, difference amount and money; MyTask sets them from the
	 * server reply, the receiver sets them from the adapter, and showNumber formats them.
	 */
	private double finalBookamt =0.0,finalCheckamt = 0.0,finalAmountyk = 0.0,finalMoney = 0.0;
	/**
	 * These constants are only handed to child screens as the "flag", "scanBarcode_flag" and
	 * "quick_flag" extras.
	 */
	private static final String flag = "2";
	private static final String scanBarcode_flag="8";
	private static final String quick_flag="12";
	/**
	 * Next page to request; MyTask increments it after each non-empty reply, and every full reload
	 * resets it to 1.
	 */
	private int page=1;
	private RelativeLayout root_layout;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	/**
	 * True while a page request is pending, so reaching the bottom of the list cannot start a
	 * second one.
	 */
	private boolean isLoading;
	private int port;
	private String ipstr;
	private String prtid;   //打印机id
	private String startTime;
	private Calendar calendar;
	private TimePickerDialog.OnTimeSetListener mTimeSetListener;
	private String startMinute;
	/**
	 * Session values copied from MainActivity static fields in initView; accid and epname come
	 * from the intent, and GetNoteInfoTask fills operant from the server.
	 */
	String accname, epno, epid, levelid, accid, epname, operant;
	/**
	 * Its initial 0 matches the row that showDialogs shows as checked.
	 */
	private int position_chioce;  //存储计算方式.选择的item的position
	private MybroadcastReceiver receiver;
	private int position; //当前操作位置id
	private String noteId;
	private String noteNumber;
	/**
	 * Holds {id, number, date}, built once in initView from the intent header and read by commit,
	 * delete, rightNowSave and the child screens; GetNoteInfoTask does not update it.
	 */
	private String[] note;
	/**
	 * Only "1" lets the revoke item appear in the popup; GetNoteInfoTask sets it from the reply's
	 * ISTODAY.
	 */
	private String isToday="0";
	/**
	 * Parsed in initView from MainActivity.rolepublic; stays 0 when that string is null.
	 */
	private int qxparam_revoke ; //是否有权限撤单的标志
	private String housename;
	private String noteDate;
	private String handNo;
	private String remark;//盘点单头批注
	private String houseName;
	/**
	 * Hand number and remark as last known to the server (this one and lastHandno below).
	 * GetNoteInfoTask seeds them and a successful rightNowSave(3) updates them, so unchanged text
	 * is not sent again.
	 */
	private String lastRemark;
	/**
	 * Set by rightNowSave(3) (with isSameHandno) so its worker thread leaves an unchanged field
	 * out of the request.
	 */
	private boolean isSameRemark;
	private boolean isSameHandno;
	private String lastHandno;
	private String handno;
	/**
	 * When true, MyTask adds "sortid": 1 to the item list request; cb_sort toggles it.
	 */
	private boolean isSort=true;
	/**
	 * Sort direction of the item list request; cb_sort2 switches it between "asc" and "desc".
	 */
	private String order="desc";


	/**
	 * Views and mode are set up before setListener so every widget exists when listeners are
	 * attached. The receiver is registered before any child screen can broadcast. The header and
	 * item tasks start last and share the loading dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warecheck_add);
		initView();
		setListener();
		registerBroadcast();
		new GetNoteInfoTask().execute();
		new MyTask().execute();
	}
	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		// The three actions each carry one item that a child screen added, changed or removed;
		// onDestroy unregisters the receiver, so it lives exactly as long as the activity.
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
	/**
	 * Reads session data and the passed header, finds the views, and attaches the list footer and
	 * an empty adapter. It then picks the mode: browse-only when statetag is "1" or when the
	 * intent's epname differs from the header's operant, editable otherwise. Only editable mode
	 * wires the date click and the time listener.
	 */
	private void initView(){
		accname = MainActivity.accname;
		epno = MainActivity.epno;
		epid = MainActivity.epid;
		levelid = MainActivity.levelid;
		String rolepublic = MainActivity.rolepublic;

		Intent it = getIntent();
		accid=it.getStringExtra("accid");
		epname = it.getStringExtra("epname");
		position = it.getIntExtra("position", 0);
		// The intent must carry the header; its getters feed the note array and the house fields
		// used by every later request.
		warecheckh = (Warecheckh) it.getSerializableExtra("warecheckh");
		statetag = warecheckh.getStatetag();
		noteNumber = warecheckh.getNoteno();
		noteId = warecheckh.getNoteid();
		noteDate = warecheckh.getNotedate();
		note = new String[]{noteId,noteNumber,noteDate};
		handNo = warecheckh.getHandno();
		houseName = warecheckh.getHousename();
		houseid = warecheckh.getHouseid();
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		imgBtn_back=(ImageButton) findViewById(R.id.img_common_back_option);
		imgBtn_options=(ImageButton) findViewById(R.id.img_common_options_option);
		imgBtn_addshangping = (Button) findViewById(R.id.img_warecheckh_add_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_warecheckh_add_barcode);
		imgBtn_quickaddware= (Button) findViewById(R.id.img_warecheckh_modi_quickadd);
		re_shop = (RelativeLayout) findViewById(R.id.re_warecheckh_add_house);
		tv_noteNumber =(TextView)findViewById(R.id.tv_warecheckh_add_danjuhao);
		tv_noteDate = (TextView) findViewById(R.id.tv_warecheckh_add_date);
		tv_shop = (TextView)findViewById(R.id.tv_warecheckh_add_shopName);
		et_zibianhao=(EditText)findViewById(R.id.et_warecheckh_add_zibianhao);
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
		ll_hide = (LinearLayout) findViewById(R.id.lineare_warecheck_add);
		cb_hide = (CheckBox) findViewById(R.id.cb_warecheck_add_hide);
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);
		ll_detail = (LinearLayout) findViewById(R.id.linear_warecheck_add_detail);
		tv_showRecord=(TextView)findViewById(R.id.tv_common_showRecord);
		tv_totalRecord=(TextView)findViewById(R.id.tv_common_totalRecord);
		tv_showBookamt =(TextView)findViewById(R.id.tv_warecheckh_add_bookamt);
		tv_showCheckamt=(TextView)findViewById(R.id.tv_warecheckh_add_checkamt);
		tv_showAmountyk=(TextView)findViewById(R.id.tv_warecheckh_add_amountyk);
		tv_showTotalMoney=(TextView)findViewById(R.id.tv_warecheckh_add_totalmoney);
		lv_Warecheckhmodi=(SwipeListView)findViewById(R.id.id_stickylayout_innerscrollview);
		iv_shop = (ImageView) findViewById(R.id.iv_warecheckhadd_shop);
		inflater = LayoutInflater.from(this);
		// The footer's loading row starts hidden and is shown only while a further page loads.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_Warecheckhmodi.addFooterView(footer);
		// The adapter starts with no rows, and MyTask fills it through onDataChange. The same 1502
		// value goes to the print screen as TAG and as PROGID.
		adapter = new WarecheckmAdapter(this, null, lv_Warecheckhmodi,1502);
		lv_Warecheckhmodi.setAdapter(adapter);
		if (statetag.equals("1")) {
			lv_Warecheckhmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);

			adapter.setStatetag(statetag);
			tv_title.setText("浏览盘点单");
			re_shop.setEnabled(false);
			et_zibianhao.setEnabled(false);
			imgBtn_addshangping.setEnabled(false);
			iv_shop.setVisibility(View.GONE);
			et_remark.setEnabled(false);
			imgBtn_addshangping.setVisibility(View.INVISIBLE);
			imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
			imgBtn_quickaddware.setVisibility(View.INVISIBLE);
		} else {
			// Only the note's own operant may edit it; anyone else gets the same browse view, and
			// the options button is hidden as well.
			if (!epname.equals(warecheckh.getOperant())) {
				lv_Warecheckhmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);

				adapter.setStatetag(statetag);
				tv_title.setText("浏览盘点单");
				re_shop.setEnabled(false);
				et_zibianhao.setEnabled(false);
				imgBtn_addshangping.setEnabled(false);
				iv_shop.setVisibility(View.GONE);
				et_remark.setEnabled(false);
				imgBtn_addshangping.setVisibility(View.INVISIBLE);
				imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
				imgBtn_quickaddware.setVisibility(View.INVISIBLE);
				imgBtn_options.setVisibility(View.GONE);
			} else {
				tv_title.setText("修改盘点单");
				tv_noteDate.setOnClickListener(this);
				// Supplies the time picker's initial hour and minute and keeps the last time
				// chosen.
				calendar = Calendar.getInstance();

				dateListener();
			}
		}
		tv_shop.setText(houseName);
		if(rolepublic != null ){
			// Only the seventh character is read, and it is parsed as a single digit;
			// initPopupWindow treats 1 as permission to revoke.
			qxparam_revoke =   Integer.parseInt(String.valueOf(rolepublic.charAt(6)));//撤单权限
		}
	}
	/**
	 * Sends clicks, item clicks, scrolling, editor actions and focus changes to this activity's
	 * own handlers; both sort checkboxes restart loading from page 1.
	 */
	private void setListener(){
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		lv_Warecheckhmodi.setOnItemClickListener(this);
		lv_Warecheckhmodi.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isSort = true;
				}else {
					isSort = false;
				}
				// The held rows must be cleared because MyTask appends each page to a copy of
				// listWarecheckm; otherwise the re-sorted page 1 would land after the old rows.
				page=1;
				if (adapter != null) {
					adapter.clear();
					listWarecheckm.clear();
				}
				new MyTask().execute();
			}
		});
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					order="asc";
				}else {
					order="desc";
				}
				page=1;
				// Only listWarecheckm is cleared here; when MyTask finishes, onDataChange replaces
				// the adapter's rows as a whole.
				if (adapter != null) {
					listWarecheckm.clear();
				}
				new MyTask().execute();
			}
		});
		lv_Warecheckhmodi.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				lv_Warecheckhmodi.closeOpenedItems();
				Intent it4 = new Intent(WarecheckhModiActivity.this,WareoutmModi2Activity.class);
				it4.putExtra("accid", accid);
				it4.putExtra("note", note);
				it4.putExtra("position", position);
				it4.putExtra("houseid", houseid);
				Warecheckm warecheckm = (Warecheckm) lv_Warecheckhmodi.getItemAtPosition(position);
				String warecheckmid = warecheckm.getId();
				it4.putExtra("statetag", statetag);
				it4.putExtra("flag", flag);
				it4.putExtra("warecheckm", warecheckm);
				it4.putExtra("warecheckmid", warecheckmid);
				it4.putExtra("quick_flag", quick_flag);
				it4.putExtra("wareid", warecheckm.getWareid());
				it4.putExtra("operant",operant);
				startActivityForResult(it4, 0);
			}
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				// Sets the swipe offset to the window width minus item_btn_width each time a row
				// starts to open.
				lv_Warecheckhmodi.setOffsetLeft(BaseTools.getWindowsWidth(WarecheckhModiActivity.this) - getResources().getDimension(R.dimen.item_btn_width));
			}
		});
	}
	/**
	 * The first time either header text field gains focus, installs the soft keyboard monitor on
	 * the root layout. The listener is kept, so later focus changes do not add another one; the
	 * monitor reports back through hasShow.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (v.getId() == et_remark.getId()) {
			if(onGlobalLayoutListener == null){
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
			}
		} else if (v.getId() == et_zibianhao.getId()) {
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools
						.doMonitorSoftKeyWord(root_layout, this);
			}
		}
	}

	/**
	 * Hiding the keyboard counts as the end of editing and triggers a hand number and remark save;
	 * rightNowSave skips the request when neither changed.
	 */
	@Override
	public void hasShow(boolean isShow) {
		if (isShow) {
			Log.v("hasShow", "软键盘弹出");
		} else {
			rightNowSave(3);
		}
	}
	/**
	 * One handler for the screen's buttons and the popup items, chosen by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//时间设置
		case R.id.tv_warecheckh_add_date:
			String date = tv_noteDate.getText().toString();
			if(!TextUtils.isEmpty(date)){
				// Keeps the first ten characters of the shown date; onTimeSet puts this before the
				// chosen time, so the date text must be at least that long.
				startTime = date.substring(0,10);
				new TimePickerDialog(WarecheckhModiActivity.this, mTimeSetListener,
						calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true)
				.show();
			}

			break;
		//设置店铺
		case R.id.re_warecheckh_add_house:
			Intent it2 = new Intent(WarecheckhModiActivity.this,HouseHelpActivity.class);
			it2.putExtra("accid", accid);
			it2.putExtra("qxfs", 3);
			startActivityForResult(it2, 0);
			break;

			//点击隐藏布局
		case R.id.linear_warecheck_add_detail:
			// Toggles the header details block; the checkbox mirrors it and is checked while the
			// block is hidden.
			if(ll_hide.getVisibility()==View.VISIBLE){
				ll_hide.setVisibility(View.GONE);
				cb_hide.setChecked(true);
			}else{
				ll_hide.setVisibility(View.VISIBLE);
				cb_hide.setChecked(false);
			}
			break;
			//加入商品
		case R.id.img_warecheckh_add_add:
			// Adding goods needs a house, because the child screen receives houseid.
			housename = tv_shop.getText().toString();
			if (TextUtils.isEmpty(housename)) {
				Toast.makeText(WarecheckhModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent it1 = new Intent(WarecheckhModiActivity.this,WaremQuickAdd2Activity.class);
			it1.putExtra("quick_flag", quick_flag);
			it1.putExtra("note", note);
			it1.putExtra("houseid", houseid);
			startActivityForResult(it1, 0);
			break;
		case R.id.img_warecheckh_add_barcode:
			//判断单据号有没有值
			String noteno = tv_noteNumber.getText().toString();
			// The scan screen gets only the note number string; tv_noteNumber stays empty until
			// GetNoteInfoTask fills it.
			if(TextUtils.isEmpty(noteno)){
				Toast.makeText(WarecheckhModiActivity.this,"单据号为空,请重新进入！",Toast.LENGTH_SHORT).show();
				break;
			}
			housename = tv_shop.getText().toString();
			if (TextUtils.isEmpty(housename)) {
				Toast.makeText(WarecheckhModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent it4 = new Intent(WarecheckhModiActivity.this, WareinScanbarcodeActivity.class);
			it4.putExtra("note", noteno);
			it4.putExtra("houseid", houseid);
			it4.putExtra("scanBarcode_flag", scanBarcode_flag);
			startActivityForResult(it4, 0);
			break;
		case R.id.img_warecheckh_modi_quickadd:
			if (TextUtils.isEmpty(tv_shop.getText().toString())||TextUtils.isEmpty(houseid)) {
				Toast.makeText(WarecheckhModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
				break;
			}
			// The quick-add screen gets the hand number and remark only if they differ from the
			// last saved values. A value equal to the saved one is sent empty and the saved copy
			// is cleared: with "A1" saved and "A1" typed, the extra is "" and lastHandno becomes
			// "". The next rightNowSave(3) then sees a change and saves it again.
			String	handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			String remark = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
			if (!TextUtils.isEmpty(handno)) {
				if (handno.equals(lastHandno)) {
					handno = "";
					lastHandno = "";
				}
			}
			if (!TextUtils.isEmpty(remark)) {
				if (remark.equals(lastRemark)) {
					remark = "";
					lastRemark = "";
				}
			}
			Intent intt = new Intent(WarecheckhModiActivity.this,WaremQuickAddActivity.class);
			intt.putExtra("quick_flag", quick_flag);
			intt.putExtra("note", note);
			intt.putExtra("handno", handno);
			intt.putExtra("remark", remark);
			startActivityForResult(intt, 0);
			break;
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		case R.id.img_common_options_option:
			// The popup is built once, on first use; after that this call only dismisses it if
			// open, and the next line shows it under the options button.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;

		// pop弹出菜单 ---- 提交
		case R.id.re_tijiao2:
			String noteid = note[0];
			String notenos = note[1];
			String  notedate= note[2];
			housename = tv_shop.getText().toString();
			// The commit dialog needs all three note parts, a house name, a house id other than
			// "0" or empty, and at least one loaded item.
			if( noteid == null || notenos == null || notedate == null ){
				Toast.makeText(WarecheckhModiActivity.this,"单据号获取有问题",Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(housename)) {
				Toast.makeText(WarecheckhModiActivity.this, "请选择店铺", Toast.LENGTH_SHORT).show();
				break;
			}
			if (houseid.equals("0")||TextUtils.isEmpty(houseid)) {
				Toast.makeText(WarecheckhModiActivity.this,  "houseid有null值问题", Toast.LENGTH_SHORT).show();
				break;
			}
			if (adapter == null || adapter.getCount() == 0 ) {
				Toast.makeText(WarecheckhModiActivity.this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
				break;
			}
			// The popup closes first; commit itself runs only after "确定" is pressed in showDialog.
			mPopupWindow.dismiss();
			showDialog(1,"单据提交后禁止修改及删除,是否继续提交？");
			break;

			//计算
		case R.id.re_jisuan:
			mPopupWindow.dismiss();
			showDialogs();
			break;

			//载入
		case R.id.re_zairu:
			mPopupWindow.dismiss();
			String mNoteno = tv_noteNumber.getText().toString();
			if(mNoteno.equals("") || mNoteno == null){
				Toast.makeText(WarecheckhModiActivity.this,  "单据号为空,请重新进入当前界面！", Toast.LENGTH_SHORT).show();
				break;
			}
			if(houseid.equals("0") || houseid == null || houseid.equals("")){
				Toast.makeText(WarecheckhModiActivity.this,  "没有选择店铺无法载入", Toast.LENGTH_SHORT).show();
				break;
			}
			// Load and merge open their screens with the shown note number and the house;
			// onActivityResult handles their results.
			Intent it5 = new Intent(WarecheckhModiActivity.this,WarecheckLoadActivity.class);
			it5.putExtra("noteno", mNoteno);
			it5.putExtra("houseid", houseid);
			startActivityForResult(it5, 0);
			break;

			//合并
		case R.id.re_hebing:
			mPopupWindow.dismiss();
			String mNoteno2 = tv_noteNumber.getText().toString();
			if(mNoteno2.equals("") || mNoteno2 == null){
				Toast.makeText(WarecheckhModiActivity.this,  "单据号为空,请重新进入当前界面！", Toast.LENGTH_SHORT).show();
				break;
			}
			if(houseid.equals("0") || houseid == null || houseid.equals("")){
				Toast.makeText(WarecheckhModiActivity.this,  "没有选择店铺无法载入", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent it6 = new Intent(WarecheckhModiActivity.this,WarecheckMergeActivity.class);
			it6.putExtra("noteno", mNoteno2);
			it6.putExtra("houseid", houseid);
			startActivityForResult(it6, 0);
			break;

			//pop弹出菜单 ---- 删除
		case R.id.re_shanchu2:
			mPopupWindow.dismiss();
			showDialog(2,"单据删除后不能恢复,是否继续删除？");
			break;

			//pop弹出菜单 ---- 撤单
		case R.id.re_warecheck_note_revoke:
			mPopupWindow.dismiss();
			showDialog(3,"是否确定撤单？");
			break;

			//pop弹出菜单 ----打印
		case R.id.re_dayin2:
			mPopupWindow.dismiss();
			Intent intent=new Intent();
			intent.setClass(this, ScanBluetoothActivity.class);
			// The print screen gets the header with the current difference amount and money
			// written into it, and the book and check totals as separate extras.
			warecheckh.setTotalamt(finalAmountyk+"");
			warecheckh.setTotalcurr(finalMoney+"");
			intent.putExtra("WARECHECKH", warecheckh);
			intent.putExtra("BOOKAMT",finalBookamt);
			intent.putExtra("CHECKAMT", finalCheckamt);
			intent.putExtra("TAG", 1502);
			startActivity(intent);
			break;

			//pop弹出菜单 ----打印设置

		case R.id.re_warecheck_note_setprinter:
			mPopupWindow.dismiss();
			Intent intent2=new Intent();
			intent2.setClass(this, SettingPrinterActivity.class);
			// When result code 38 arrives, onActivityResult stores ipstr, port and prtid.
			intent2.putExtra("PROGID", "1502");
			startActivityForResult(intent2, 0);
			break;

		default:
			break;

		}
	}
	/**
	 * Unless the note is browse-only by statetag, broadcasts "action.warecheckhmodi.back" with the
	 * list position. The header it sends is built from the note array, the current field texts and
	 * the displayed totals, with operant and state as GetNoteInfoTask last set them.
	 */
	@Override
	public void onBackPressed() {
		if(!statetag.equals("1")){
			String noteid = note[0];
			String noteno = note[1];
			String  notedate= note[2];
			String handno = et_zibianhao.getText().toString();
			String statetag =warecheckh.getStatetag();
			String housename = tv_shop.getText().toString();
			String totalamt = tv_showAmountyk.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			Intent it = new Intent();
			it.setAction("action.warecheckhmodi.back");
			Warecheckh warecheckh = new Warecheckh(noteid, noteno, noteno, notedate, houseid, operant, statetag,
					handno, totalamt, totalcurr, housename);
			it.putExtra("position", position);
			it.putExtra("warecheckh", warecheckh);
			sendBroadcast(it);

		}
		super.onBackPressed();
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Both Done and Next save the header text fields; returning false lets the keyboard's own
		// action proceed.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			rightNowSave(3);
		}else if(actionId == EditorInfo.IME_ACTION_NEXT){
			rightNowSave(3);
		}
		return false;
	}
	/**
	 * Every child screen is started with request code 0, so only the result code is checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {

			//需要刷新整个listView
			case RESULT_OK:
				// A full refresh starts again at page 1 with an empty held list, so MyTask
				// rebuilds every row.
				page=1;
				listWarecheckm.clear();
				new MyTask().execute();
				break;
			case 5:
				page=1;
				listWarecheckm.clear();
				new MyTask().execute();
				break;
			case 6:
				page=1;
				listWarecheckm.clear();
				new MyTask().execute();
				break;

			case AAD_COMMIT_FLAG :
				// Passes the commit result up to this screen's caller and closes.
				setResult(AAD_COMMIT_FLAG);
				finish();
				break;

			//拿到店铺信息
			case 4:
				// A newly chosen house is saved at once through rightNowSave(1); an empty id is
				// only reported.
				WareHouse store = (WareHouse)data.getSerializableExtra("store");
				houseid = store.getHouseid();
				tv_shop.setText(store.getHousename());
				if(TextUtils.isEmpty(houseid)){
					Toast.makeText(WarecheckhModiActivity.this,"获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
				}else{
					rightNowSave(1);
				}
				break;

			//获得打印机信息
			case 38:
				ipstr = data.getStringExtra("ipstr");
				port = data.getIntExtra("port", 0);
				prtid = data.getStringExtra("prtid");
				break;

		}
	}
	/**
	 * Footer taps are ignored. The row's back view (id_back) is hidden and disabled before the
	 * detail screen opens. The footer sits after every item, so the clicked position also indexes
	 * the adapter's rows.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (view == footer) {
			return;
		}
		RelativeLayout btn_del = (RelativeLayout) view.findViewById(R.id.id_back);
		btn_del.setVisibility(View.GONE);
		btn_del.setEnabled(false);
		Intent it4 = new Intent(WarecheckhModiActivity.this,WareoutmModi2Activity.class);
		it4.putExtra("accid", accid);
		it4.putExtra("note", note);
		it4.putExtra("position", position);
		it4.putExtra("houseid", houseid);
		Warecheckm warecheckm = (Warecheckm) lv_Warecheckhmodi.getItemAtPosition(position);
		String warecheckmid = warecheckm.getId();
		it4.putExtra("statetag", statetag);
		it4.putExtra("flag", flag);
		it4.putExtra("warecheckm", warecheckm);
		it4.putExtra("warecheckmid", warecheckmid);
		it4.putExtra("quick_flag", quick_flag);
		it4.putExtra("wareid", warecheckm.getWareid());
		it4.putExtra("operant",operant);
		startActivityForResult(it4, 0);
	}
	/**
	 * Records where the visible window ends: first item 10 with 6 visible gives lastVisibleItem
	 * 16, and with 16 rows counted (footer included) the next idle state triggers a load.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}
	/**
	 * More rows load only when scrolling stops with the last row, the footer, in view and no
	 * request pending.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (lastVisibleItem == totalItemCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
			isLoading = true;
			// 显示正在加载页面
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();
		}

	}
	/**
	 * Stops once every row the server reported is held; otherwise requests the next page, which
	 * MyTask appends.
	 */
	private void onLoad() {
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
					.show();
		} else {
			new MyTask().execute();
		}

	}
	/*******************************************************
	 *
	 * 选项菜单的PopupWindow
	 *
	 *******************************************************
	 */
	private PopupWindow mPopupWindow;
	private void getPopuoWindowInstance() {
		if (mPopupWindow != null) {
			if(mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}

	/**
	 * 创建PopupWindow
	 */
	private ImageView iv_shop;
	/**
	 * Rows held on screen in load order; each MyTask run replaces it with the merged result, and
	 * showNumberChanged reads a row from it by position.
	 */
	private List<Warecheckm> listWarecheckm= new ArrayList<Warecheckm>();
	/**
	 * Builds the options popup and wires every item to onClick. For a committed note it hides the
	 * editing items and shows the two print items. Revoke appears only when levelid is "0" or the
	 * revoke permission is 1, and isToday is "1". These rules run only once, when the popup is
	 * first built, so they use isToday as it stood at that moment.
	 */
	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window_warecheck, null);
		// Focusable, with a transparent background, so a touch outside closes it.
		mPopupWindow = new PopupWindow(popupWindow, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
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
		re_setprinter=(RelativeLayout)popupWindow.findViewById(R.id.re_warecheck_note_setprinter);
		re_revoke.setOnClickListener(this);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_jisuan.setOnClickListener(this);
		re_zairu.setOnClickListener(this);
		re_hebing.setOnClickListener(this);
		re_setprinter.setOnClickListener(this);

		if(statetag.equals("1")){
			//levelid为0或有撤单权限,且单据为当天时才显示撤单
			if (levelid.equals("0") || qxparam_revoke==1) {
				if(isToday.equals("1")){
					re_revoke.setVisibility(View.VISIBLE);
				}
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

	/**
	 *计算单方式对话框
	 */
	private void showDialogs() {
		// The list opens with row 0 checked; position_chioce keeps the last row tapped, and "确定"
		// sends it.
		String[] data = getResources().getStringArray(R.array.warecheck_calculateway);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(data,0, new DialogInterface.OnClickListener() {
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
		builder.create().show();
	}
	/**
	 * 发送计算方式的请求
	 */
	protected void onSendCalculate(final int position) {
		// Posts the chosen calculation index for this note on a worker thread. On result 1 it
		// clears the rows and reloads from page 1, so the totals come fresh from the server; any
		// other result shows the server's msg. A reply with syserror opens the prompt dialog, and
		// any exception, including a reply that is not JSON, shows the network toast.
		final String noteNumber = tv_noteNumber.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					// Every request in this class sends "flyang" with this same fixed value.
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteNumber);
					jsonObject.put("calc", position);
					String response = HttpUtils.doPost("warecheckcalc", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WarecheckhModiActivity.this, accid,accname,syserror);
							}
						});
					} else {
						final int result = json.getInt("result");
						final String msg = json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WarecheckhModiActivity.this,"操作成功",Toast.LENGTH_SHORT).show();
									page = 1;
									adapter.clear();
									listWarecheckm.clear();
									new MyTask().execute();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WarecheckhModiActivity.this,msg,Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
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
	 * 提交
	 */
	private void commit() {
		// Captures the note parts, the cleaned hand number and remark, the house name and the
		// displayed totals on the UI thread; the worker only builds and posts the request. The
		// totals are the displayed strings, so they carry showNumber's formatting.
		final String noteid = note[0];
		final String noteno = note[1];
		final String  notedate= note[2];
		final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		final String remark = et_remark.getText().toString().trim().replace(" ", "");
		final String housename = tv_shop.getText().toString();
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
					// Commit sends statetag "1" with epname as operant.
					jsonObject.put("statetag", "1");
					jsonObject.put("handno", handno);
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);
					jsonObject.put("remark", remark);
					// houseid is added only when it is set.
					if (!TextUtils.isEmpty(houseid)) {
						jsonObject.put("houseid", houseid);
					}
					String response = HttpUtils.doPost("updatewarecheckhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String  syserror = json.getString("syserror");
						//提交失败的操作
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WarecheckhModiActivity.this, accid,accname,syserror);
							}
						});

					} else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {
							//提交成功的操作
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WarecheckhModiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									// On success, broadcasts the header with statetag "1" on
									// "action.warecheckhmodi.commit" with the list position, then
									// closes.
									Warecheckh warecheckh = new Warecheckh(noteid, noteno, noteno, notedate, houseid, epname, "1",
											handno, totalamt, totalcurr, housename);
									it.putExtra("warecheckh", warecheckh);
									it.putExtra("position", position);
									it.setAction("action.warecheckhmodi.commit");
									sendBroadcast(it);
									finish();
								}

							});

						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WarecheckhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
				}
			}
		}).start();
	}
	/**
	 * One confirmation dialog for commit (flag 1), delete (flag 2) and revoke (any other flag;
	 * onClick passes 3); cancelling does nothing.
	 */
	public void showDialog(final int flag,String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (flag == 1) {
					commit();
				} else if (flag == 2) {
					delete();
				}else {
					revoke();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
	/**
	 * 撤单
	 */
	protected void revoke() {
		// Uses the noteId and noteNumber fields, which GetNoteInfoTask may have refreshed, rather
		// than the note array. On success it broadcasts operant, position and the displayed totals
		// on "action.warecheckhmodi.revoke", then closes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteId);
					jsonObject.put("noteno", noteNumber);
					String response = HttpUtils.doPost("warecheckhcancel", jsonObject, 0);
					JSONObject json  = new JSONObject(response);
					if(json.has("syserror")){
						final String 	syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WarecheckhModiActivity.this, accid,accname,syserror);
							}
						});

					}else{
						int i = json.getInt("result");
						final 	String message = json.getString("msg");
						if(i == 1){
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									String totalamt = tv_showAmountyk.getText().toString();
									String totalcurr = tv_showTotalMoney.getText().toString();
									Toast.makeText(WarecheckhModiActivity.this, "撤单成功", Toast.LENGTH_SHORT).show();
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
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WarecheckhModiActivity.this, message, Toast.LENGTH_SHORT).show();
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
	 * 删除单据
	 */
	private void delete() {
		// The totals are captured before the thread starts, so the success broadcast can carry
		// them inside an otherwise empty header.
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
					String response = HttpUtils.doPost("delwarecheckhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String  syserror = json.getString("syserror");
						//删除失败的操作
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WarecheckhModiActivity.this, accid,accname,syserror);
							}
						});

					} else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {
							//删除成功的操作
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WarecheckhModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									Intent it2 = new Intent();
									Warecheckh warecheckh = new Warecheckh();
									warecheckh.setTotalamt(totalamt);
									warecheckh.setTotalcurr(totalcurr);
									it2.putExtra("warecheckh", warecheckh);
									it2.putExtra("position", position);
									it2.setAction("action.warecheckhmodi.delete");
									sendBroadcast(it2);
									finish();
								}

							});

						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WarecheckhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	/**
	 * 展示盘点单item个数和全部记录的个数
	 */
	public void showNumber(){
		// Book, check and difference amounts are cut at the last dot without rounding: 12.75 shows
		// "12" and -3.0 shows "-3". Money goes through ArithUtils.convert and gets a trailing zero
		// when exactly one digit follows the dot, so "8.5" becomes "8.50".
		String mFinalBookamt = String.valueOf(finalBookamt);
		String mFinalCheckamt = String.valueOf(finalCheckamt);
		String mFinalAmountyk = String.valueOf(finalAmountyk);
		if (mFinalBookamt.contains(".")) {
			mFinalBookamt = mFinalBookamt.substring(0,mFinalBookamt.lastIndexOf("."));
		}
		if (mFinalCheckamt.contains(".")) {
			mFinalCheckamt = mFinalCheckamt.substring(0,mFinalCheckamt.lastIndexOf("."));
		}
		if (mFinalAmountyk.contains(".")) {
			mFinalAmountyk= mFinalAmountyk.substring(0,mFinalAmountyk.lastIndexOf("."));
		}
		tv_showBookamt.setText(""+mFinalBookamt);
		tv_showCheckamt.setText(""+mFinalCheckamt);
		tv_showAmountyk.setText(""+ mFinalAmountyk);
		tv_showRecord.setText(""+ showNumber);
		tv_totalRecord.setText(""+ finaltotal);
		String mFinalMoney = ArithUtils.convert(finalMoney);
		if ((mFinalMoney.length() -1 -mFinalMoney.lastIndexOf("."))== 1) {
			tv_showTotalMoney.setText(mFinalMoney+"0");
		}else{
			tv_showTotalMoney.setText(mFinalMoney);
		}
	}
	/*
	 * 删除一条明细后更新合计显示
	 */
	@Override
	public void showNumberChanged(int position) {
		// Updates paging and totals after the detail row at position is removed. page steps back
		// by one unless it is already 0, and both counters drop by one. Each total is then
		// recomputed with ArithUtils.sub2 from the current total and that row's value, read from
		// listWarecheckm.
		if(page==0){
			page= 0;
		}else{
			page--;
		}
		showNumber--;
		finaltotal--;
		Warecheckm warecheckm = listWarecheckm.get(position);
		String finalBookamt1 = ArithUtils.sub2(String.valueOf(finalBookamt),warecheckm.getBookamt());
		String finalCheckamt1 = ArithUtils.sub2(String.valueOf(finalCheckamt),warecheckm.getCheckamt());
		String finalAmountyk1 = ArithUtils.sub2(String.valueOf(finalAmountyk),warecheckm.getAmount());
		String finalcurr1 = ArithUtils.sub2(String.valueOf(finalMoney),warecheckm.getCurr());
		tv_showBookamt.setText(ArithUtils.subZeroAndDot4(finalBookamt1));
		tv_showCheckamt.setText(ArithUtils.subZeroAndDot4(finalCheckamt1));
		tv_showAmountyk.setText(ArithUtils.subZeroAndDot4(finalAmountyk1));
		tv_showTotalMoney.setText(finalcurr1);
		tv_showRecord.setText(""+ showNumber);
		tv_totalRecord.setText(""+ finaltotal);
	}
	/**
	 * 立刻保存
	 */
	private void rightNowSave(final int flag) {
		// flag selects what is saved: 1 the house id, 3 the hand number and/or remark, 4 the note
		// date and time. For 3 the method returns early when both fields equal the last saved
		// values (empty and null count as equal). Otherwise it records which field changed: with
		// "A1"/"" saved and "A2"/"" now, only handno is sent.
		if (flag == 3) {
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");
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
			if (lastHandno.equals(handno) && lastRemark.equals(remark)) {
				return;
			}else {
				isSameHandno = lastHandno.equals(handno);
				isSameRemark = lastRemark.equals(remark);
			}
		}
		final String 	noteid = note[0];
		final String  noteno = note[1];
		new Thread(new Runnable() {
			private String message;

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id",noteid);
					jsonObject.put("noteno",noteno);
					// Every request sends id and noteno; only the field chosen by flag is added.
					if(flag == 1){
						jsonObject.put("houseid", houseid);
					}else if(flag == 3){
						if(!isSameHandno)
							jsonObject.put("handno", handno);
						if(!isSameRemark)
						jsonObject.put("remark", remark);
					}
					else if(flag == 4){
						// Flag 4 sends the full date text set by onTimeSet; if that text is empty
						// the worker ends without a request.
						String	notedate = tv_noteDate.getText().toString().toUpperCase().trim().replace(" ", "");
						if(TextUtils.isEmpty(notedate)){
							return;
						}
						jsonObject.put("notedatestr", notedate);
					}
					String response = HttpUtils.doPost("updatewarecheckhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// A reply with syserror opens the prompt dialog; otherwise result 1 means
					// success and any other value shows msg.
					if (json.has("syserror")) {
						final String  syserror = json.getString("syserror");
						//保存失败的操作
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WarecheckhModiActivity.this, accid,accname,syserror);
							}
						});

					} else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {
							//保存成功的操作
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// The saved copies are updated only after success, so a failed save is
							// sent again the next time it is triggered.
							if (flag == 3) {
								lastHandno = handno;
								lastRemark = remark;
							}

						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WarecheckhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * 进度条
	 */
	public void showProgressBar() {
		// Always posts to the UI thread, so worker threads and doInBackground can call it. It
		// reuses the one dialog field and creates a dialog on first use or after an onPostExecute
		// has set the field to null.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} else {
					dialog = LoadingDialog.getLoadingDialog(WarecheckhModiActivity.this);
					dialog.show();
				}
			}
		});
	}


	/**
	 * 时间设置
	 */
	private void dateListener(){
		// Creates the time picker's listener; initView calls this only in editable mode.
		mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Zero-pads both parts: 9 and 5 give "09:05", and the shown text becomes the kept
				// date plus " 09:05:59"; the seconds are always 59.
				startMinute = (hourOfDay > 9 ? hourOfDay : "0" + hourOfDay) + ":"
						+ (minute > 9 ? minute : "0" + minute);
				tv_noteDate.setText(startTime + " " + startMinute+":59");
				// The calendar keeps the chosen time so the picker opens there next time; the new
				// date is then saved with flag 4.
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				rightNowSave(4);
			}

		};
	}
	/**
	 * 接收广播
	 */
	class MybroadcastReceiver extends BroadcastReceiver{


		/**
		 * For each item broadcast, the adapter applies the change and returns the new row count,
		 * and all four totals are then read from the adapter, not the server, before showNumber
		 * redraws them. Add increments finaltotal; delete decrements it and steps page back unless
		 * page is 0; modify changes neither.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//增加广播
			if(action.equals("action.warecheckmadd")){
				Warecheckm warecheckm = (Warecheckm) intent.getSerializableExtra("warecheckm");
				showNumber = adapter.addItem(warecheckm);
				finaltotal++;
				finalBookamt = adapter.getTotalBookamt();
				finalCheckamt = adapter.getTotalCheckamt();
				finalAmountyk = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();
				//修改广播
			}else if(action.equals("action.warecheckmmodi")){
				Warecheckm warecheckm = (Warecheckm) intent.getSerializableExtra("warecheckm");
				// Row index from the broadcast; 0 when it is missing.
				int position = intent.getIntExtra("position", 0);
				showNumber = adapter.upData(position, warecheckm);
				finalBookamt = adapter.getTotalBookamt();
				finalCheckamt = adapter.getTotalCheckamt();
				finalAmountyk = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();
				//删除广播
			}else if(action.equals("action.warecheckmdelete")){
				int position = intent.getIntExtra("position", 0);
				if(page==0){
					page= 0;
				}else{
					page--;
				}
				showNumber = adapter.deleteData(position);
				finaltotal--;
				finalBookamt = adapter.getTotalBookamt();
				finalCheckamt = adapter.getTotalCheckamt();
				finalAmountyk = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();
			}
		}

	}

	/**
	 * 异步任务---查询盘点明细
	 */
	class MyTask extends AsyncTask<String, Void, List<Warecheckm>>{
		/**
		 * Starts as a copy of the rows already held and gets this page appended, so each run
		 * returns the whole list rather than one page.
		 */
		private List<Warecheckm> rows;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the request and cleared only in onPostExecute.
			isLoading = true;
			rows = new ArrayList<Warecheckm>(listWarecheckm);
		}
		/**
		 * Closes the shared loading dialog, drops duplicate rows and hands the merged list to the
		 * adapter. A null result, from an error or a note with no rows, only hides the footer and
		 * keeps the held rows.
		 */
		@Override
		protected void onPostExecute(List<Warecheckm> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			if (result != null) {
				// Compares each row with every later one, keeping the first: ids 5, 7, 5 become 5,
				// 7. Removal runs from the end backward, so the indexes still to be checked stay
				// valid.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId() .equals( result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				listWarecheckm = result;
				// Counts the distinct rows held; onLoad compares it with finaltotal.
				showNumber = result.size();
				if (adapter == null) {
					adapter = new WarecheckmAdapter(WarecheckhModiActivity.this, result, lv_Warecheckhmodi
							, 1502);
					lv_Warecheckhmodi.setAdapter(adapter);
					isLoading = false;
				} else {
					adapter.onDataChange(result);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				showNumber();
			} else {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
		}
		@Override
		protected List<Warecheckm> doInBackground(String... params) {
			// Requests page `page` with Constants.ROWS rows, sorted by id in `order`. Row fields
			// are read from upper-case JSON keys, and the size fields and accid are left empty.
			showProgressBar();
			List<Warecheckm> warecheckm = null;
			String fieldlist = "a.id,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c" +
					".colorname";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sizenum", 0);
				jsonObject.put("sort", "id");
				jsonObject.put("order",order);
				jsonObject.put("fieldlist", fieldlist);
				if (isSort) {
					jsonObject.put("sortid", 1);
				}
				String response = HttpUtils.doPost("warecheckmcolorsumlist", jsonObject,0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String  syserror = json.getString("syserror");
					//查询失败的操作
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(WarecheckhModiActivity.this, accid,accname,syserror);
						}
					});

				} else {
					// These totals cover the whole note, not only this page, and overwrite the
					// fields on every page.
					finaltotal = json.getInt("total");
					finalAmountyk = json.getDouble("totalamt");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
					finalBookamt = json.getDouble("totalbookamt");
					finalCheckamt = json.getDouble("totalcheckamt");
					JSONArray jsonArray = json.getJSONArray("rows");
					// page advances only when the server reports at least one row; with total 0
					// the method returns null.
					if (finaltotal >= 1) {
						page++;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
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
							String bookamt = obj.getString("BOOKAMT");
							String checkamt = obj.getString("CHECKAMT");
							String imagename0 = obj.getString("IMAGENAME0");
							Warecheckm warecheckh = new Warecheckm(id, noteno, accid, wareid, colorid, sizeid, amount, wareunit
									, price, curr, warename, colorname, sizename, wareno, bookamt, checkamt);
							warecheckh.setImagename(imagename0);
							rows.add(warecheckh);
						}
						warecheckm = rows;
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
			return warecheckm;
		}
	}
	/*
	 * 异步任务---获取单据信息
	 */
	class GetNoteInfoTask extends AsyncTask<String, Void, Warecheckh>{
		/**
		 * Fills the header views and seeds lastHandno and lastRemark, so closing the keyboard
		 * without edits sends nothing.
		 */
		@Override
		protected void onPostExecute(Warecheckh result) {
			super.onPostExecute(result);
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
				lastRemark = result.getRemark();
				lastHandno = result.getHandno();

			}
		}
		/**
		 * Fetches the header by id and number, and uses the reply only when it holds exactly one
		 * row. That row also updates noteId, noteNumber, houseid, operant and isToday and replaces
		 * warecheckh, so revoke, the popup and back use the server's values. Any other count shows
		 * a toast and returns null.
		 */
		@Override
		protected Warecheckh doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("id", noteId);
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("fieldlist", "a.id,a.noteno,a.accid,a.notedate,a.houseid,a.remark,a.handno,a.operant," +
						"a.statetag,b.housename");
				String response = HttpUtils.doPost("getwarecheckhbyid", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String  syserror = json.getString("syserror");
					//获取失败的操作
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(WarecheckhModiActivity.this, accid,accname,syserror);
						}
					});

				} else {

					int total = json.getInt("total");
					JSONArray rows = json.getJSONArray("rows");
					if (total == 1) {
						JSONObject obj = rows.getJSONObject(0);
						noteId = obj.getString("ID");
						noteNumber = obj.getString("NOTENO");
						String accid = obj.getString("ACCID");
						String notedate = obj.getString("NOTEDATE");
						houseid = obj.getString("HOUSEID");
						String housename = obj.getString("HOUSENAME");
						String handno = obj.getString("HANDNO");
						operant = obj.getString("OPERANT");
						String statetag = obj.getString("STATETAG");
						isToday = obj.getString("ISTODAY");
						String remark = obj.getString("REMARK");
						warecheckh = new Warecheckh();
						warecheckh.setNoteid(noteId);
						warecheckh.setAccid(accid);
						warecheckh.setNoteno(noteNumber);
						warecheckh.setNotedate(notedate);
						warecheckh.setHouseid(houseid);
						warecheckh.setHousename(housename);
						warecheckh.setHandno(handno);
						warecheckh.setOperant(operant);
						warecheckh.setStatetag(statetag);
						warecheckh.setIsToday(isToday);
						warecheckh.setRemark(remark);
						return warecheckh;

					}else{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(WarecheckhModiActivity.this, "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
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
}
