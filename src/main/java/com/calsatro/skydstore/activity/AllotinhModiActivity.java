/*
 * Shows one stock transfer-in note fetched from the server: its header, and its item rows in
 * pages. Depending on the note's state and the user's rights, the user can edit, submit, delete,
 * revoke or print it. onCreate builds the views and registers a receiver for item add, modify and
 * delete broadcasts. It then starts GetNoteInfoTask for the header and MyTask for the first page
 * of items. Header edits go to the server at once through rightNowSave. commit, delete and revoke
 * post on worker threads, broadcast their result to the list screen and finish. The tasks share
 * the page counter, the accumulated row list, the totals and one loading dialog that
 * showProgressBar creates and the tasks close.
 */
package com.calsatro.skydstore.activity;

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

import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.adapter.AllotinmAdapter;
import com.calsatro.skydstore.domain.Allotinh;
import com.calsatro.skydstore.domain.Allotinm;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.ArithUtils;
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

/**
 * Screen for one transfer-in note. Click, item-click, scroll and focus callbacks here override
 * BaseActivity methods, which is why setListener can pass this to every view.
 */
public class AllotinhModiActivity extends BaseActivity implements
		TextView.OnEditorActionListener, KeyboardTools.OnSoftKeyboardShowListener {
	private ImageButton imgBtn_back;
	private EditText et_remark;
	
	/**
	 * Sent unchanged as the "scanBarcode_flag" extra when the scan screen is opened.
	 */
	private static final String scanBarcode_flag = "9"; //扫码获得信息
	/**
	 * Rows backing the adapter. After the first successful MyTask this field points at the same
	 * object as listAllotinm, so clearing either one empties both.
	 */
	private ArrayList<Allotinm> list = new ArrayList<Allotinm>();
	private AllotinmAdapter adapter;
	private String noteNumber;
	private String noteDate;
	private TextView tv_noteNumber;
	private TextView tv_noteDate;
	private TextView tv_shopdiaochu;
	private TextView tv_shopdiaoru;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private TextView tv_showSumAmount;
	private TextView tv_showTotalMoney;
	private LayoutInflater inflater;
	private View footer; //底部Item
	
	/**
	 * finaltotal, finalSum and finalMoney are overwritten from each MyTask response, adjusted
	 * locally by MybroadcastReceiver, and shown by showNumber().
	 */
	private int finaltotal = 0;//总条数
	private int finalSum = 0;//加减得总数量
	private double finalMoney = 0;//加减得总金额
	private String noteId;
	private String statetag;
	/**
	 * Built once in initView as {noteId, noteNumber, noteDate}. Later assignments to those fields
	 * by GetNoteInfoTask do not change this array, and commit, delete and rightNowSave read it.
	 */
	private String note[];
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	private String epname;
	private EditText et_zibianhao;
	private RelativeLayout re_shopdiaochu;
	private RelativeLayout re_shopdiaoru;
	private SwipeListView lv_allotinhmodi;
	private String fromhouseid; //调出店铺id
	private String housename; //调入店铺名称
	private String fromhousename; //调出店铺名称
	private String houseid; //调入店铺id
	/**
	 * Next page MyTask will request. It is raised by one after each non-empty response, reset to 1
	 * on a reload, and lowered by one on an item delete.
	 */
	private int page = 1; //查询商品入库表格数据
	private String accid;
	private String epno;
	private CheckBox cb_hide;
	private CheckBox cb_sort;
	private CheckBox cb_sort2;
	private LinearLayout ll_hide;
	private LinearLayout ll_detail;
	private Button imgBtn_addshangping;
	private Button imgBtn_scanbarcode;
	private float y1 = 0;
	private float y2 = 0;
	/**
	 * Stops a second page load from starting while one is running. MyTask sets it in onPreExecute
	 * and clears it in onPostExecute.
	 */
	private boolean isLoading;
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Count of rows currently held. onLoad compares it with finaltotal to decide whether more
	 * pages remain.
	 */
	private int showNumber; //显示的记录
	private TextView tv_title;
	private RelativeLayout root_layout;
	private String epid;
	private String accname;
	private String levelid;
	private String rolepublic;
	private ImageButton imgBtn_options;
	private TextView tv_noteno1;
	private PopupWindow mPopupWindow;
	private Button imgBtn_quickaddware;
	private RelativeLayout re_tijiao; 
	private RelativeLayout re_shanchu;
	private RelativeLayout re_dayin;
	private RelativeLayout re_revoke;
	private RelativeLayout re_update_discount;
	private RelativeLayout re_setprinter;
	private RelativeLayout re_bgprint;
	private int printWay;
	private String prtid;
	private String ipstr;
	private SharedPreferences sp;
	private String remark;
	private String handno;
	/**
	 * isSameHandno and isSameRemark are set by rightNowSave(3) and tell the worker thread which of
	 * the two fields to send.
	 */
	private boolean isSameHandno; //标识编号是否相同
	private boolean isSameRemark; // 标识备注是否相同
	/**
	 * lastHandno and lastRemark hold the values the server last accepted. They are updated only
	 * after a result of 1, and rightNowSave compares new input against them.
	 */
	private String lastHandno;
	private String lastRemark;
	/**
	 * Revoke permission digit read from rolepublic in initView. A value of 1 allows the revoke
	 * entry for a submitted note dated today.
	 */
	private int qxparam_revoke;
	private MybroadcastReceiver receiver;
	private int port;
	private Dialog dialog;
	/**
	 * Set from the server's ISTODAY field by GetNoteInfoTask. Only "1" lets initPopupWindow show
	 * the revoke entry.
	 */
	private String isToday = "0"; //判断是否是当天单据(0:否，1：是)
	private String key;
	private String operant;
	/**
	 * When true, MyTask adds sortid 1 to the request. It follows the cb_sort checkbox.
	 */
	private boolean isSort = true;
	/**
	 * Used both as the SharedPreferences file name for the print class and as the progid sent to
	 * the print endpoints.
	 */
	private final String progid = "1403";
	/**
	 * Index of this note in the calling list. It is echoed in every broadcast back, so the list
	 * screen can update that row.
	 */
	private int position;
	/**
	 * Starts as the note passed in by the intent. GetNoteInfoTask replaces it with a freshly
	 * loaded copy when exactly one row comes back.
	 */
	private Allotinh allotinh;
	private String order="desc"; //升序 asc //降序 desc

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. initView fills the fields that setListener and the tasks read, and
		// the receiver is registered before any item screen can broadcast. The two tasks then run
		// side by side and share the loading dialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allotouth_add);
		initView();
		setListener();
		registerBroadcast();
		new GetNoteInfoTask().execute();
		new MyTask().execute();
	}

	/**
	 * Listens for item-level changes broadcast by the item screens. The receiver is registered
	 * here and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.allotinmadd");
		filter.addAction("action.allotinmmodi");
		filter.addAction("action.allotinmdelete");
		receiver = new MybroadcastReceiver();
		this.registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Reads intent extras and the session values held in static fields of MainActivity. The
	 * "allotinh" extra must be present, because its statetag is read at once. The "epname" extra
	 * must be non-null when the note is not submitted, because equals is called on it.
	 */
	private void initView() {
		Intent it =getIntent();
		epname =it.getStringExtra("epname");
		
		accname=MainActivity.accname;
		epno=MainActivity.epno;
		epid=MainActivity.epid;
		levelid=MainActivity.levelid;
		rolepublic=MainActivity.rolepublic;
		
		//获得当前item的position
		position = it.getIntExtra("position",0);
		//获得上个界面传过来的Allotinh对象
		allotinh = (Allotinh) it.getSerializableExtra("allotinh");
		
		statetag = allotinh.getStatetag();
		noteNumber = allotinh.getNoteno();
		noteId = allotinh.getNoteid();
		noteDate = allotinh.getNotedate();
		note = new String[]{noteId,noteNumber,noteDate};
		
		tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		tv_title.setText("浏览调拨入库单");
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option); //返回
		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);//设置
		
		imgBtn_addshangping = (Button) findViewById(R.id.img_allotouth_add_add); //添加商品
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_allotouth_add_barcode);//扫条形码
		imgBtn_quickaddware = (Button) findViewById(R.id.img_allotouth_add_quickadd);//选择商品
		tv_noteno1 = (TextView) findViewById(R.id.tv_allotouth_noteno1_diaochu);
		re_shopdiaochu = (RelativeLayout) findViewById(R.id.re_allotouth_add_house_diaochu);
		re_shopdiaoru = (RelativeLayout) findViewById(R.id.re_allotouth_add_house_diaoru);
		iv_shopdiaochu = (ImageView) findViewById(R.id.iv_allotouth_diaochu);
		iv_shopdiaoru = (ImageView) findViewById(R.id.iv_allotouth_diaoru);
		iv_shopdiaochu.setVisibility(View.GONE);
		iv_shopdiaoru.setVisibility(View.GONE);
		// The three add buttons are hidden here for every state. The branches below repeat this
		// for the read-only cases.
		imgBtn_addshangping.setVisibility(View.INVISIBLE);
		imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
		imgBtn_quickaddware.setVisibility(View.INVISIBLE);
		ll_hide = (LinearLayout) findViewById(R.id.linear_allotouth_add); //父布局
		cb_hide = (CheckBox) findViewById(R.id.cb_allotouth_add_hide);
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);
		ll_detail = (LinearLayout) findViewById(R.id.linear_allotouth_add_detail);    //收缩布局
		tv_noteNumber = (TextView) findViewById(R.id.tv_allotouth_add_danjuhao);//单据编号
		tv_noteDate = (TextView) findViewById(R.id.tv_allotouth_add_date);  //日期
		tv_shopdiaochu = (TextView) findViewById(R.id.tv_allotouth_add_shopName);  //调出店铺
		tv_shopdiaoru = (TextView) findViewById(R.id.tv_allotouth_add_provideName); //调入店铺
		
		et_zibianhao = (EditText) findViewById(R.id.et_allotouth_add_zibianhao);; //自编号
		
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark); //备注
		
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord); //显示记录
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);//共几条
		
		tv_showSumAmount = (TextView) findViewById(R.id.tv_allotouth_showSumAmount); //合计数量
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_allotouth_showTotalMoney);//合计金额
		lv_allotinhmodi = (SwipeListView) findViewById(R.id.id_stickylayout_innerscrollview);
		// With swipe mode none, the rows only react to taps.
		lv_allotinhmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
		inflater = LayoutInflater.from(this);
		// The footer's load_layout is shown while a page is loading and hidden again when MyTask
		// finishes.
		footer = inflater.inflate(R.layout.listview_footer_item, null);//底部item
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_allotinhmodi.addFooterView(footer);//添加底部item
		// The adapter starts over the empty list. MyTask later hands it the accumulated rows
		// through onDataChange.
		adapter = new AllotinmAdapter(this,list);
		lv_allotinhmodi.setAdapter(adapter);
		
		//1、已提交
		if(statetag.equals("1")){
			tv_title.setText("浏览调拨入库单");
			re_shopdiaochu.setEnabled(false);
			re_shopdiaoru.setEnabled(false);
			et_zibianhao.setEnabled(false);
			et_remark.setEnabled(false);
			imgBtn_addshangping.setEnabled(false);
			imgBtn_addshangping.setVisibility(View.INVISIBLE);
			imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
			imgBtn_quickaddware.setVisibility(View.INVISIBLE);
			//获取打印方式
			new GetPrintParamsTask().execute();
		}else{
			tv_title.setText("修改调拨入库单");
			//2、未提交
			if(!epname.equals(allotinh.getOperant())){ //判断单据是不是自己开的
				tv_title.setText("浏览调拨入库单");
				re_shopdiaochu.setEnabled(false);
				re_shopdiaoru.setEnabled(false);
				et_zibianhao.setEnabled(false);
				et_remark.setEnabled(false);
				imgBtn_addshangping.setEnabled(false);
				imgBtn_addshangping.setVisibility(View.INVISIBLE);
				imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
				imgBtn_quickaddware.setVisibility(View.INVISIBLE);
				imgBtn_options.setVisibility(View.GONE);
				}
		}
		tv_noteNumber.setText(noteNumber);
		//获取撤销单据权限(1：有权限)
		if(rolepublic != null){
			// Takes the character at index 6 of rolepublic and parses it as one digit, so
			// rolepublic must have at least seven characters and a digit there. For example, '1'
			// gives qxparam_revoke 1.
			qxparam_revoke = Integer.parseInt(String.valueOf(rolepublic.charAt(6)));
		}
	}
	
	/**
	 * 监听事件
	 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		lv_allotinhmodi.setOnItemClickListener(this);
		lv_allotinhmodi.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		et_remark.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		
		// Any change of the sort checkbox restarts from page 1. MyTask appends to listAllotinm, so
		// without this clear the newly sorted rows would be added after the old ones.
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					isSort = true;
				}else{
					isSort = false;
				}
				page = 1;
				if(adapter != null){
					adapter.clear();
					list.clear();
					listAllotinm.clear();
				}
				new MyTask().execute(); // 获取数据
			}
			});
		//选中为升序,否则降序
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					order="asc";
				}else{
					order="desc";
				}
				page = 1;
				if(adapter != null){
					list.clear();
					listAllotinm.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute(); // 获取数据
			}
			});
		
	}

	/**
	 * On the first focus of either text field, attaches one keyboard monitor to root_layout. It
	 * later calls hasShow; the null check stops more monitors from being added.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v.getId() == et_remark.getId()){
			if(onGlobalLayoutListener == null){
			onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout,this);
			}
		}else if(v.getId() == et_zibianhao.getId()){
			if(onGlobalLayoutListener == null){
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout,this);
			}
		}
	}
	
	@Override
	public void hasShow(boolean isShow) {
		if(isShow){
			Log.v("hasShow", "软键盘弹出");
		}else{
			rightNowSave(3);;
		}
	}
	
	@Override
	public void onClick(View v) { 
		// Handles the header buttons and the popup menu entries alike, because initPopupWindow
		// registers this activity as the click listener for each entry.
		switch(v.getId()){
		case R.id.linear_allotouth_add_detail: //详细信息点击事件
			if(ll_hide.getVisibility() == View.VISIBLE){
				ll_hide.setVisibility(View.GONE);
				cb_hide.setChecked(true);
			}else{
				ll_hide.setVisibility(View.VISIBLE);
				cb_hide.setChecked(false);
			}
			break;
		case R.id.img_allotouth_add_add: //添加
			String noteno = tv_noteNumber.getText().toString();
			String fromhousename = tv_shopdiaochu.getText().toString();
			String housename = tv_shopdiaoru.getText().toString();
			
			if(TextUtils.isEmpty(noteno)){
				Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(fromhousename) || fromhouseid == null){
				Toast.makeText(this, "请先选调出店铺！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(housename) || houseid == null){
				Toast.makeText(this, "请先选调入店铺！", Toast.LENGTH_SHORT).show();
			}else if(houseid == fromhouseid || housename.equals(fromhousename)){
				Toast.makeText(this, "调出和调入店铺不能相同！", Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		// Opens the scan screen only after the note number and both shops pass the checks. The
		// result comes back through onActivityResult, which switches on resultCode.
		case R.id.img_allotouth_add_barcode: //扫码
			String notenos = tv_noteNumber.getText().toString();
			String fromhousename2 = tv_shopdiaochu.getText().toString();
			String housename2 = tv_shopdiaoru.getText().toString();
			
			if(TextUtils.isEmpty(notenos)){
				Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(fromhousename2) || fromhouseid == null){ //判断是否选择调出店铺
				Toast.makeText(this, "请先选调出店铺！", Toast.LENGTH_SHORT).show();
				return;
			}else if(TextUtils.isEmpty(housename2) || houseid == null){ // 判断是否选择调入店铺
				Toast.makeText(this, "请先选调入店铺！", Toast.LENGTH_SHORT).show();
			}else if(houseid == fromhouseid || housename2.equals(fromhousename2)){
				Toast.makeText(this, "调出和调入店铺不能相同！", Toast.LENGTH_SHORT).show();
				return;
			}else {
				Intent it4 = new Intent(this,WareinScanbarcodeActivity.class);
				it4.putExtra("note",notenos);
				it4.putExtra("houseid", houseid);
				it4.putExtra("scanBarcode_flag",scanBarcode_flag);
				startActivityForResult(it4, 0);
			}
			break;
		case R.id.img_common_back_option: //左上角返回键
			onBackPressed();
			break;
		case R.id.img_common_options_option: //设置
			// The first tap builds the popup. Later taps refresh the print entries and close an
			// open popup before showAsDropDown shows it again.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		case R.id.re_tijiao:
			String noteid = note[0];
			String notenumber = note [1];
			String notedate = note[2];
			String fromhousename3 = tv_shopdiaochu.getText().toString();
			String housename3 = tv_shopdiaoru.getText().toString();
			//判断他们是否为空
			if(noteid == null || notenumber == null || notedate == null){
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();	
				return;
			}
			if(houseid == null || fromhouseid == null){
				Toast.makeText(this, "请选择调入,调出店铺信息", Toast.LENGTH_SHORT).show();
				return;
			}else if(!(houseid == fromhouseid || housename3.equals(fromhousename3))){
				if(adapter.getCount() == 0){
					Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
					return;
				}
				mPopupWindow.dismiss();
				showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
			}else {
				Toast.makeText(this, "调出和调入店铺不能相同！", Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case R.id.re_shanchu:
			mPopupWindow.dismiss();
			// Flag 2 makes the confirmation button call delete().
			showDialog(2, "单据删除后不能恢复,是否继续删除？");
			break;
		case R.id.re_note_revoke:
			mPopupWindow.dismiss();
			// Flag 3, like any flag other than 1 or 2, makes the confirmation button call
			// revoke().
			showDialog(3, "是否确定撤单？");
			break;
		case R.id.re_dayin:
			mPopupWindow.dismiss();
			// Below API 18 the older Bluetooth scan screen is used. In both cases the current
			// totals are copied into allotinh first, so the printout matches the figures on
			// screen.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
				Intent intent = new Intent();
				intent.setClass(AllotinhModiActivity.this, MinScanBluetoothActivity.class);
				allotinh.setTotalamt(""+finalSum);
				allotinh.setTotalcurr(""+finalMoney);
				intent.putExtra("ALLOTINH",allotinh);
				intent.putExtra("TAG",1403);
				startActivity(intent);
			}else {
				Intent intent = new Intent();
				intent.setClass(AllotinhModiActivity.this, ScanBluetoothActivity.class);
				allotinh.setTotalamt(""+finalSum);
				allotinh.setTotalcurr(""+finalMoney);
				intent.putExtra("ALLOTINH",allotinh);
				intent.putExtra("TAG",1403);
				startActivity(intent);
			}
			break;
		case R.id.re_bgprinter:
			mPopupWindow.dismiss();
			// Sends straight to the background printer only when both the server print IP and
			// ipstr are set. Otherwise the server is asked to queue the job through
			// BackgroudPrintTask.
			if(!TextUtils.isEmpty(MainActivity.prtserip) && !TextUtils.isEmpty(ipstr)){
				BgPrintUtil bgPrint = new BgPrintUtil(AllotinhModiActivity.this, Integer.parseInt("1403"), noteNumber, prtid, houseid);
				bgPrint.sendDataToBgPrinter();
			}else {
				new BackgroudPrintTask().execute();
			}
			break;
		case R.id.re_note_settingprinter:
			mPopupWindow.dismiss();
			Intent intent = new Intent();
			intent.setClass(AllotinhModiActivity.this, SettingPrinterActivity.class);
			intent.putExtra("PROGID", "1403");
			// The settings screen returns resultCode 38, which fills ipstr, port and prtid in
			// onActivityResult.
			startActivityForResult(intent, 0);
			break;
		}
	}


	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		// For a note not yet submitted, broadcasts the current header and totals so the list
		// screen can refresh its row. statetag is taken from this.allotinh, which GetNoteInfoTask
		// may have replaced. Submitted notes broadcast nothing.
		if(!statetag.equals("1")){ //没有提交,点击返回键实时更新
			String noteid = note[0];
			String noteno = note [1];
			String notedate = note[2];
			String handno = et_zibianhao.getText().toString();
			String statetag = this.allotinh.getStatetag();
			String fromhouse = tv_shopdiaochu.getText().toString();
			String house = tv_shopdiaoru.getText().toString();
			String totalamt = tv_showSumAmount.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			Intent it = new Intent();
			it.setAction("action.allotinhmodi.back");
			Allotinh allotinh = new Allotinh(noteid,noteno,accid,notedate,houseid,fromhouseid,operant,statetag,handno,totalamt,totalcurr,house,fromhouse);
			it.putExtra("position",position);
			it.putExtra("allotinh", allotinh);
			this.sendBroadcast(it); 
		}
		super.onBackPressed();
	}

	/**
	 * 备注编辑,单据编号
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Both the Done and Next keys save the header fields. Returning false lets the system
		// still run its default action for the key.
		if(actionId == EditorInfo.IME_ACTION_DONE){
			rightNowSave(3);
		}else if(actionId == EditorInfo.IME_ACTION_NEXT){
			rightNowSave(3);
		}
		return false;
	}
	
	/**
	 * Every row fetched so far, across all pages. MyTask.onPostExecute appends each page here and
	 * removes duplicate ids.
	 */
	ArrayList<Allotinm> listAllotinm = new ArrayList<Allotinm>();
	private ImageView iv_shopdiaochu;
	private ImageView iv_shopdiaoru;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart by resultCode, not requestCode. RESULT_OK and 5 reload from
		// page 1, 4 and 8 return a picked shop, and 38 returns printer settings.
		switch (resultCode) {
		//更新第一页
			case RESULT_OK:{
				// For example, an item screen that finishes with RESULT_OK makes the list reload
				// from the first page. Both lists are cleared first, because MyTask appends.
				page = 1;
				listAllotinm.clear();
				list.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
				break;
			}
			case 5:{
				listAllotinm.clear();
				list.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				page=1;
				new MyTask().execute();
				break;
			}
			case 4:	{//判断调出店铺是否回传
				// data must carry a WareHouse under "store". An empty id only shows a toast;
				// otherwise the new shop is saved at once with flag 1.
				WareHouse wareHouse= (WareHouse) data.getSerializableExtra("store");
				fromhousename = wareHouse.getHousename();
				tv_shopdiaochu.setText(fromhousename);
				fromhouseid = wareHouse.getHouseid();
				if(fromhouseid == null || fromhouseid.equals("")){
					Toast.makeText(AllotinhModiActivity.this, "获取调出店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
				}else {
					rightNowSave(1);
				}
				break;
			}
			case 8:{ //判断调入店铺是否回传
				WareHouse wareHouse= (WareHouse) data.getSerializableExtra("store");
				housename = wareHouse.getHousename();
				tv_shopdiaoru.setText(housename);
				// The same handling for the transfer-in shop, saved with flag 2.
				houseid = wareHouse.getHouseid();
				if(houseid == null || houseid.equals("")){
					Toast.makeText(AllotinhModiActivity.this, "获取调入店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
				}else{
					rightNowSave(2);
				}
				break;
			}
			case 38:{ //获取打印机设置选项
				ipstr =  data.getStringExtra("ipstr");
				port = data.getIntExtra("port", 0);
				prtid = data.getStringExtra("prtid");
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the item editor for the tapped row. The footer was added with no data, so tapping
		// it returns null here and nothing starts.
		Intent it4 = new Intent(this,WareoutmModi2Activity.class);
		it4.putExtra("accid",accid); //企业id
		it4.putExtra("note",note);
		it4.putExtra("position",position);
		Allotinm allotinm1 = (Allotinm) lv_allotinhmodi.getItemAtPosition(position);//获得当前显示对象
		if (allotinm1 == null) {
			return;
		}
		String allotinmid = allotinm1.getId();
		it4.putExtra("statetag", statetag);
		it4.putExtra("flag", "2"); //判断是调拨标识
		it4.putExtra("allotinm", allotinm1); //传allotinm对象
		it4.putExtra("allotinmid", allotinmid); //传id
		it4.putExtra("quick_flag","10");
		it4.putExtra("wareid", allotinm1.getWareid()); //商品id
		it4.putExtra("operant", operant); //传操作人员
		startActivityForResult(it4, 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		// totalItemCount includes the footer. For example, first 10 plus 6 visible gives 16, which
		// equals a total of 16 when the footer is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A new page is requested only when scrolling stops at the very bottom and no load is
		// running.
		if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}
	}


	/**
	 * 显示底部item
	 */
	private void onLoad() {
		// For example, 20 rows held of 45 starts another MyTask, while 45 of 45 hides the footer
		// and reports that everything is loaded.
		if (showNumber == finaltotal) {//判断是否加载完全部数据
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
			return;
		}else {//加载完部分数据
			new MyTask().execute();
			return;
		}
	}

	/**
	 * 点击设置
	 */
	private void getPopuoWindowInstance() {
		if (mPopupWindow != null) {
			getPrintWay();
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else
				return;
		} else {
			initPopupWindow();
		}
	}

	/**
	 * 设置布局文件
	 */
	private void initPopupWindow() {
		// A transparent background together with outside touch lets a tap outside the popup close
		// it.
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window, null);
		mPopupWindow = new PopupWindow(popupWindow,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);// 取得焦点 
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置可以点击外部区域取消 
		
		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao); //提交
		re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);//删除
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin); //打印
		re_revoke = (RelativeLayout) popupWindow.findViewById(R.id.re_note_revoke); //撤销
		re_update_discount = (RelativeLayout) popupWindow.findViewById(R.id.re_update_discount); //修改折扣
		re_setprinter = (RelativeLayout) popupWindow.findViewById(R.id.re_note_settingprinter); //打印设置
		re_bgprint = (RelativeLayout) popupWindow.findViewById(R.id.re_bgprinter);//后台打印
		
		re_update_discount.setVisibility(View.GONE);
		
		re_revoke.setOnClickListener(this);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_setprinter.setOnClickListener(this);
		re_bgprint.setOnClickListener(this);

		//已提交单据不能提交和删除
		if(statetag.equals("1")){
			// For a submitted note, revoke appears only for level "0" or revoke permission 1, and
			// only when the note is from today. Submit and delete are hidden. For other notes the
			// entries keep the layout's own visibility.
			if(levelid.equals("0") || (qxparam_revoke == 1)){ //判断是否有撤单权限
				if(isToday.equals("1")){ //当天单据能撤单
					re_revoke.setVisibility(View.VISIBLE);
				}
			}
			//已提交单据能打印
			re_setprinter.setVisibility(View.VISIBLE);
			re_dayin.setVisibility(View.VISIBLE);
			re_shanchu.setVisibility(View.GONE);
			re_tijiao.setVisibility(View.GONE);
			getPrintWay();
		}
	}
	
	/**
	 * 判断打印方式
	 */
	public void getPrintWay(){
			// Acts only on submitted notes. It reads PrintClass saved by GetPrintParamsTask: 0
			// shows the Bluetooth print entry, and any other value shows the background print
			// entry. If sp is null, the previous printWay is kept, which starts at 0.
			if(statetag.equals("1")){
				if(sp != null){
					printWay = sp.getInt("PrintClass", 0);
				}
				if(printWay == 0){
					re_dayin.setVisibility(View.VISIBLE);
					re_bgprint.setVisibility(View.GONE);
				}else {
					re_bgprint.setVisibility(View.VISIBLE);
					re_dayin.setVisibility(View.GONE);
				}
			}
	}

	
	/**
	 * 提交
	 */
	private void commit() {
		// Every view value is read on the UI thread before the worker starts. The worker then
		// sends statetag "1", with epname as operant. houseid is included only when it is
		// non-empty.
		final String noteid = note[0];
		final String noteno = note [1];
		final String notedate = note[2];
		// Uppercases, trims and removes every space. For example, " ab 12 " becomes "AB12", which
		// is the same form rightNowSave uses.
		final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		final String remark = et_remark.getText().toString().trim().replace(" ", "");
		final String fromhousename = tv_shopdiaochu.getText().toString();
		final String housename = tv_shopdiaoru.getText().toString();
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		new Thread ( new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				String url = "updateallotinhbyid";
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
					if(!TextUtils.isEmpty(houseid)){
						jsonObject.put("houseid", houseid);
					}
					String response = HttpUtils.doPost(url, jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if(json.has("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(AllotinhModiActivity.this, accid, accname, syserror);
							}
						});
					}else {
						// A result of 1 broadcasts the submitted note with statetag "1" and closes
						// the screen. Any other result shows the server's msg and keeps the note
						// editable.
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if(i == 1){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotinhModiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									Allotinh allotinh = new Allotinh(noteid, noteno, accid, notedate, houseid, fromhouseid, epname, "1",handno,totalamt,totalcurr,housename,fromhousename);
									it.putExtra("allotinh", allotinh);
									it.putExtra("position", position);
									it.setAction("action.allotinhmodi.commit");
									AllotinhModiActivity.this.sendBroadcast(it);
									finish();
								}
							});
						}else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * 弹出框
	 * @param flag 判断是提交删除还是撤单
	 * @param msg 弹出对话框的内容
	 */
	public void showDialog(final int flag,String msg){
		// Not cancelable, so the user must press one of the two buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					if(flag == 1){ //提交
						commit();
					}else if(flag == 2){ //删除
						delete();
					}else { //撤单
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
		// This local name hides the dialog field, so the confirmation dialog is separate from the
		// shared loading dialog.
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	protected void revoke() {
		// Posts only the note number. On success it broadcasts operant, position and the displayed
		// totals so the list can update the row, then finishes.
		new Thread ( new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				String url = "allotinhcancel";
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteNumber);
					String response = HttpUtils.doPost(url, jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if(json.has("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(AllotinhModiActivity.this, accid, accname, syserror);
							}
						});
					}else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if(i == 1){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									String totalamt = tv_showSumAmount.getText().toString();
									String totalcurr = tv_showTotalMoney.getText().toString();
									Toast.makeText(AllotinhModiActivity.this, "撤单成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									it.putExtra("operant", operant); //操作员
									it.putExtra("position", position); 
									it.putExtra("totalamt", totalamt);
									it.putExtra("totalcurr", totalcurr);
									it.setAction("action.allotinhmodi.revoke");
									AllotinhModiActivity.this.sendBroadcast(it);
									finish();
								}
							});
						}else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * 删除
	 */
	private void delete() {
		// On success it broadcasts an Allotinh that carries only the totals, along with position,
		// so the list screen can drop the row and adjust its sums.
		final String noteid = note[0];
		final String noteno = note [1];
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		new Thread ( new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				String url = "delallotinhbyid";
				try {
					JSONObject jsonObject = new JSONObject(); 
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("lastop", epname);
					String response = HttpUtils.doPost(url, jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if(json.has("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(AllotinhModiActivity.this, accid, accname, syserror);
							}
						});
					}else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if(i == 1){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotinhModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									Intent it2 = new Intent();
									Allotinh allotinh = new Allotinh();
									allotinh.setTotalamt(totalamt);
									allotinh.setTotalcurr(totalcurr);
									it2.putExtra("allotinh", allotinh);
									it2.putExtra("position",position);
									it2.setAction("action.allotinhmodi.delete");
									AllotinhModiActivity.this.sendBroadcast(it2);
									finish();
								}
							});
						}else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * 显示总金额，总数量，总记录数
	 */
	public void showNumber(){
		// Writes the row counts and totals to the footer bar.
		tv_showRecord.setText(""+showNumber); //显示记录
		tv_totalRecord.setText(""+finaltotal); //共几条
		tv_showSumAmount.setText(""+finalSum);
		String mFinalMoney = ArithUtils.convert(finalMoney);
		//只有一位小数时补0
		if((mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1)==1){
			tv_showTotalMoney.setText(mFinalMoney+"0");
		}else{
			tv_showTotalMoney.setText(mFinalMoney);
		}
	};
	
	/**
	 * 实时保存单据信息
	 * @param flag 1:修改调出店铺;2:修改调入店铺;3:修改备注和编号
	 */
	private void rightNowSave(final int flag) {
		// Flag 1 sends fromhouseid and flag 2 sends houseid. Flag 3 sends only the changed fields
		// among handno and remark. Every request goes to the same update endpoint as commit, but
		// without statetag.
		final String noteid = note[0];
		final String noteno = note [1];
		if(flag == 3){
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");
			// When both fields are empty and nothing was saved before, the method returns before
			// any request.
			if(TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)){ //判断是是否为空
				return;
			}
			
			// Empty or null values become "" so the equals comparisons below never run on null.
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
			// Unchanged input sends nothing. This stops a second request when the keyboard closing
			// and the IME action both fire for the same edit.
			if(lastHandno.equals(handno) && lastRemark.equals(remark)){
				return;
			}
			//判断调拨布局中地自编号,备注是否改变
			isSameHandno = lastHandno.equals(handno);
			isSameRemark = lastRemark.equals(remark);
		}
		
		new Thread ( new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				String url = "updateallotinhbyid";
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107"); 
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					if(flag == 1){
						jsonObject.put("fromhouseid", fromhouseid);
					}else if(flag == 2){
						jsonObject.put("houseid", houseid);
					}else if(flag == 3){
						if(!isSameHandno){
							jsonObject.put("handno", handno);
						}
						if(!isSameRemark){
							jsonObject.put("remark", remark);
						}
					}
					String response = HttpUtils.doPost(url, jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if(json.has("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(AllotinhModiActivity.this, accid, accname, syserror);
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					}else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if(i == 1){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// The saved values are recorded only after the server accepts them, so
							// a failed save is retried on the next edit event.
							if(flag == 3){
								lastHandno = handno;
								lastRemark = remark;
							}
						}else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(AllotinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				} 
			}
		}).start();
	}


	/**
	 * 显示dialog
	 */
	private void showProgressBar() {
		// Posts to the UI thread, so the background methods of the tasks can call it. If the
		// dialog exists, it is reused; the tasks set it to null after cancelling, so a new one is
		// built next time.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(dialog == null){
					dialog = LoadingDialog.getLoadingDialog(AllotinhModiActivity.this);
					dialog.show();
				}else if(!dialog.isShowing()){
					dialog.show();
				}
			}
		});
	}

	/**
	 * 页面控件内容
	 *
	 */
	class GetNoteInfoTask extends AsyncTask<String,Void,Allotinh>{
		
		@Override
		protected void onPostExecute(Allotinh result) {
			super.onPostExecute(result);
			// MyTask closes the same shared dialog, so whichever task finishes first closes it.
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog = null;
			}
			if(result == null){
				Toast.makeText(AllotinhModiActivity.this, "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
			}else {
				tv_noteDate.setText(result.getNotedate());
				tv_shopdiaochu.setText(result.getFromhousename());
				tv_shopdiaoru.setText(result.getHousename());
				et_zibianhao.setText(result.getHandno());
				et_remark.setText(result.getRemark());
				// The second note number is shown in square brackets only when the server returns
				// a non-empty value.
				if(!TextUtils.isEmpty(result.getNoteno1())){
					tv_noteno1.setVisibility(View.VISIBLE);
					tv_noteno1.setText("["+result.getNoteno1()+"]");
				}
			
			}
		}

		@Override
		protected Allotinh doInBackground(String... params) {
			showProgressBar();
			String url = "getallotinhbyid";
			// Columns asked of the server. The response rows are read back by uppercase keys such
			// as "ID" and "NOTENO".
			String fieldlist = "a.id,a.noteno,a.noteno1,a.accid,a.notedate,a.houseid,a.remark,b.housename,a.fromhouseid,a.handno,a.operant,a.statetag";
			Allotinh allotinh = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("id", noteId);
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("fieldlist", fieldlist);
				String response = HttpUtils.doPost(url, jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if(json.has("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AllotinhModiActivity.this, accid, accname, syserror);
						}
					});
				}else {
					int total = json.getInt("total");
					JSONArray rows = json.getJSONArray("rows");
					if(total == 1){
						JSONObject obj = rows.getJSONObject(0);
						noteId = obj.getString("ID");
						noteNumber = obj.getString("NOTENO");
						String accid = obj.getString("ACCID");
						String notedate = obj.getString("NOTEDATE");
						houseid = obj.getString("HOUSEID");
						String housename = obj.getString("HOUSENAME");
						fromhouseid = obj.getString("FROMHOUSEID");
						String fromhousename = obj.getString("FROMHOUSENAME");
						String handno = obj.getString("HANDNO");
						operant = obj.getString("OPERANT");
						String statetag = obj.getString("STATETAG");
						isToday = obj.getString("ISTODAY");
						String remark = obj.getString("REMARK");
						String noteno1 = obj.getString("NOTENO1");
						allotinh = new Allotinh();
						allotinh.setNoteid(noteId);
						allotinh.setAccid(accid);
						allotinh.setNoteno(noteNumber);
						allotinh.setNotedate(notedate);
						allotinh.setHouseid(houseid);
						allotinh.setHousename(housename);
						allotinh.setFromhouseid(fromhouseid);
						allotinh.setFromhousename(fromhousename);
						allotinh.setHandno(handno);
						allotinh.setOperant(operant);
						allotinh.setStatetag(statetag);
						allotinh.setIsToday(isToday);
						allotinh.setRemark(remark);
						allotinh.setNoteno1(noteno1);
						AllotinhModiActivity.this.allotinh = allotinh;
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
				allotinh = null;
			}
			return allotinh;
		}
	}
	
	/**
	 * Fetches the print settings for progid. It fills prtid, ipstr and port, returns the XXX
	 * string, and onPostExecute stores one digit of it as PrintClass.
	 */
	class GetPrintParamsTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closes the loading dialog that doInBackground opened through showProgressBar.
			dialog.dismiss();
			if(result != null){
				int printWay = 0;
				// The print class is the third character of the string. For example, "012" gives
				// 2, which shows the background print entry. A string shorter than three
				// characters gives 0.
				if(result.length()<3){
					printWay = 0;
				}else {
					printWay = Integer.parseInt(String.valueOf(result.charAt(2)));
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
			String url = "getprintcs";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", progid);
				String response = HttpUtils.doPost(url, jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if(json.has("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AllotinhModiActivity.this, accid,
									accname, syserror);
						}
					});
				}else {
					int total = json.getInt("result");
					if(total > 0){
						prtid = json.getString("PRTID");
						ipstr = json.getString("IPSTR");
						String str = json.getString("PORT");
						// An empty or "null" port string becomes 0 so parseInt has a number to
						// read.
						if(TextUtils.isEmpty(str) || "null".equals(str)){
							str = "0";
						}
						port = Integer.parseInt(str);
						String xxx = json.getString("XXX");
						if(TextUtils.isEmpty(xxx)){
							xxx = "000";
						}
						return xxx;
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
	 * Loads one page of item rows for this note and merges it into listAllotinm.
	 */
	class MyTask extends AsyncTask<String,Void,ArrayList<Allotinm>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Allotinm> result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog = null;
			}
			// A null result comes from a failed request, a syserror, or a total below 1.
			if(result == null){
				Toast.makeText(AllotinhModiActivity.this, "无商品明细数据", Toast.LENGTH_SHORT).show();
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}else {
				listAllotinm.addAll(result);
				result = listAllotinm;
			//删除相同的
				for(int i=0;i<result.size();i++){
					for(int j=result.size()-1;j>i;j--){
						if(result.get(i).getId().equals(result.get(j).getId())){
							result.remove(j);
						}
					}
				}
		
				// From here on, list and listAllotinm are the same object.
				list = result;
				showNumber = result.size();
				if(adapter == null){
					adapter = new AllotinmAdapter(AllotinhModiActivity.this, result);
					lv_allotinhmodi.setAdapter(adapter);
					showNumber();
					isLoading = false;
				}else {
					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
			}
		}
		@Override
		protected ArrayList<Allotinm> doInBackground(String... params) {
			showProgressBar();
			String url = "allotinmcolorsumlist";
			String fieldlist = "a.id,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
			String sort = "id";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("page", page);
				// Asks for Constants.ROWS rows of the page in page, sorted by id in the current
				// order. sortid is added only while isSort is true.
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sizenum", 0);
				jsonObject.put("sort", sort);
				jsonObject.put("order", order);
				jsonObject.put("fieldlist", fieldlist);
				if(isSort){
					jsonObject.put("sortid", 1);
				}
				String response = HttpUtils.doPost(url, jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if(json.has("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AllotinhModiActivity.this, accid, accname, syserror);
						}
					});
				}else {
					finaltotal = json.getInt("total");
					finalSum = json.getInt("totalamt");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
					JSONArray rows = json.getJSONArray("rows");
					// page is raised only when the response has rows, so an empty note keeps
					// requesting page 1.
					if(finaltotal >= 1){
						page += 1;
						ArrayList<Allotinm> items = new ArrayList<Allotinm>();
						for(int i = 0;i < rows.length(); i++){
							JSONObject obj = (JSONObject) rows.get(i);
							String id = obj.getString("ID");
							// Fields not requested in fieldlist are filled with empty strings.
							String noteno = "";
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

							Allotinm allotinm =  new Allotinm(id, noteno, accid, wareid, colorid, sizeid, amount, wareunit, price, curr, warename, colorname, sizename,wareno);
							allotinm.setImagename(imagename0);
							// listAllotinm is never reset here. onPostExecute appends each page
							// to it, so the adapter always gets every row fetched so far. Any
							// reload from page 1 must clear it first, as the sort checkboxes and
							// onActivityResult do.
							items.add(allotinm);
						}
						return items;
					}
				}
			} catch (Exception e) {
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
	
	/**
	 * Keeps the list and totals in step with the item screens without reloading. The adapter
	 * returns the new row count and computes the totals, with mode 1, 2 or 3 depending on the
	 * action.
	 */
	class MybroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("action.allotinmadd")){
				Allotinm allotinm = (Allotinm) intent.getSerializableExtra("allotinm");
				showNumber = adapter.addItem(allotinm);
				// An added item also raises finaltotal, so onLoad still compares like with like.
				finaltotal = finaltotal + 1; 
				finalSum = adapter.getTotalAmount(1); //动态改变数量
				finalMoney = adapter.getTotalMoney(1);  //动态改变金额
				showNumber();
			}else if(action.equals("action.allotinmmodi")){
				Allotinm allotinm = (Allotinm) intent.getSerializableExtra("allotinm");
				int position = intent.getIntExtra("position",0);
				showNumber = adapter.upData(position,allotinm);
				finalSum = adapter.getTotalAmount(2); //动态改变数量和金额
				finalMoney = adapter.getTotalMoney(2);
				showNumber();
			}else if(action.equals("action.allotinmdelete")){
				int position = intent.getIntExtra("position", 0);
				// Lowering page makes the next scroll load fetch again the page whose rows shifted
				// up. The check keeps page from going below zero. For example, page 3 becomes 2.
				if(page == 0){
					page = 0;
				}else {
					page -= 1; //删除后页码减1
				}
				showNumber = adapter.deleteData(position);
				finaltotal -= 1;
				finalSum = adapter.getTotalAmount(3);
				finalMoney = adapter.getTotalMoney(3);
				showNumber();
			}
		}
		
	}
	
	
	/**
	 * 后台打印任务
	 *
	 */
	private class BackgroudPrintTask extends AsyncTask<String,List<String>,String>{

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismisses the dialog but keeps the reference, so showProgressBar shows the same
			// dialog next time.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			String url = "addbackprint";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", progid);
				jsonObject.put("houseid", houseid);
				jsonObject.put("noteid", noteId);
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("lastop", epname);
				String response = HttpUtils.doPost(url, jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if(json.has("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AllotinhModiActivity.this, accid, accname, syserror);
						}
					});
				}else {
					final int total = json.getInt("result");
					final String msg = json.getString("msg");
					if(total == 1){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(AllotinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(AllotinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
						
					}
				}
			} catch (Exception e) {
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
	
}
