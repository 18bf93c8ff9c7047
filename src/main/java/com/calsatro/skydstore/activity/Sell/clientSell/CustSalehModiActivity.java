/*
 * Shows one customer sale note for editing, or only for browsing when it has been submitted or
 * belongs to another operator, and keeps it in step with the server. onCreate builds the views
 * from the header passed in the intent, registers a receiver for item changes and starts
 * GetNoteInfoTask, whose success starts MyTask to load the first page of item rows; further pages
 * load when the list is scrolled to its end. Handno, remark and customer are saved to the server
 * as soon as they are edited, while the popup menu submits, deletes, revokes or prints the note
 * after a confirm dialog. The counters finaltotal, finalSum, finalMoney, showNumber and page are
 * shared by the page loader, the item receiver and showNumberChanged, and each of them adjusts the
 * counters and redraws through showNumber(). Back, submit, delete and revoke each broadcast the
 * changed header with the caller's list position, so the calling list can update its row.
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

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MinScanBluetoothActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.activity.SettingPrinterActivity;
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
 * 客户销售单修改界面
 */
public class CustSalehModiActivity extends BaseActivity implements TextView.OnEditorActionListener,KeyboardTools.OnSoftKeyboardShowListener{

	private static final String scanBarcode_flag = "19";//扫一扫标识
	private static final String quick_flag = "19";//快速添加标识
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_options;
	private Button imgBtn_addshangping;
	private Button imgBtn_scanbarcode;
	private Button imgBtn_quickaddware;
	private LinearLayout ll_detail;
	private EditText et_zibianhao;
	private TextView tv_noteNumber;
	private TextView tv_noteDate;
	private TextView tv_shop;
	private SwipeListView lv_firsthousehmodi;
	
	// popupwindow
	private PopupWindow mPopupWindow;
	private RelativeLayout re_tijiao,re_shanchu,re_revoke,re_update_discount,re_setprinter,re_dayin;
	
	private FirsthousemAdapter adapter;
	private ArrayList<Firsthousem> list = new ArrayList<Firsthousem>();
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private TextView tv_showSumAmount;
	private TextView tv_showTotalMoney;
	private TextView tv_showTotalMoney2;
	private TextView tv_title;
	private String noteNumber;
	private String noteId;
	private String noteDate;
	/**
	 * finaltotal is the row count the server reports for the whole note, and finalSum is its
	 * amount total; each page response sets both, and the item receiver then moves them, so they
	 * can be larger than what the loaded rows add up to.
	 */
	private int finaltotal =0,finalSum =0;
	/**
	 * Money total for the whole note, rounded with ArithUtils.format when a page arrives and shown
	 * through ArithUtils.convert; the receiver changes it only when qxparam is "1".
	 */
	private double finalMoney=0;
	private MybroadcastReceiver receiver;
	/**
	 * MyTask sends this number and raises it by one after each non-empty response; a sort change
	 * or a reload result resets it to 1, and each delete steps it back by one, never below zero.
	 */
	private int page =1;//查询页数
	/**
	 * Index of this note in the calling list, read from the intent and sent back unchanged in the
	 * back, commit, delete and revoke broadcasts.
	 */
	private int position;
	private String handNo,custname;
	private String statetag;
	private String custid;
	private String operant,epname;

	private View footer;
	/**
	 * True while a page load runs, so a second scroll to the end does not start another MyTask.
	 */
	private boolean isLoading;
	/**
	 * Set by onScroll: lastVisibleItem is one past the last visible position and totalItemCount
	 * includes the footer; showNumber is the number of item rows currently held.
	 */
	private int lastVisibleItem ,totalItemCount,showNumber;
	private LayoutInflater inflater;
	/**
	 * Holds note id, note number and note date in that order, built once in initView from the
	 * intent; later changes that GetNoteInfoTask makes to noteId or noteNumber do not reach it.
	 */
	private String[] note;
	/**
	 * Starts as the header from the intent and is replaced by the one GetNoteInfoTask builds from
	 * the server; printing writes the current totals into it, and back reads its statetag.
	 */
	private Firsthouseh firsthouseh;
	private CheckBox cb_sort;//排序最新时间
	private CheckBox cb_sort2;//升序降序
	/**
	 * When true, MyTask adds sortid 1 to the request; order is sent as the direction for sorting
	 * by id, either "asc" or "desc".
	 */
	private boolean isSort = true;	
	private String order="desc";
	private String isToday="0";// 判断开单时间是否是当天 0:否,1:是
	private int qxparam_revoke;// 撤单权限
	private String qxparam;// 判断是否需要显示金额字段：  1:显示,0:不显示
	private String levelid;// 判断是否显示撤单按钮: levelid=0或者qxparam_revoke=1 则显示
	private String remark;
	/**
	 * Values known to be stored on the server, seeded by GetNoteInfoTask and moved after each
	 * successful save; rightNowSave compares the edited fields with them to decide what to send.
	 */
	private String lastHandno;// 上一次单子编号
	private String lastRemark;// 上一次备注
	/**
	 * Set by rightNowSave just before its request thread starts; a field whose flag is true is
	 * left out of the update.
	 */
	private boolean isSameRemark;
	private boolean isSameHandno;
	private EditText et_remark;
	private String handno;
	ArrayList<Firsthousem> listFirsthousem = new ArrayList<Firsthousem>();
	private RelativeLayout re_shop;
	private RelativeLayout re_provide;
	private ImageView iv_shop;
	private static final int AAD_COMMIT_FLAG = 7;//提交成功，返回值
	private RelativeLayout root_layout;//根布局
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	private static final int PROGID = 1314;
	private static final String flag = "2";//操作标识
	private String ipstr;// 打印机IpAddress
	private int port;// 打印机IpPort
	private String prtid;// 打印机编号
	
	/**
	 * The views must exist before setListener attaches to them. GetNoteInfoTask starts MyTask
	 * itself once the header arrives, so items never load before the header, or at all if the
	 * header fails.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh_modi);
		initView();
		setListener();
		registerBroadcast();
		new GetNoteInfoTask().execute();
	}

	/**
	 * Listens for the item add, modify and delete broadcasts that child screens send;
	 * MybroadcastReceiver turns each one into a change to the list and the totals.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.firsthousemadd");
		filter.addAction("action.firsthousemmodi");
		filter.addAction("action.firsthousemdelete");
		receiver = new MybroadcastReceiver();
		// From Tiramisu on, the overload with an export flag is used, and RECEIVER_NOT_EXPORTED
		// keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(receiver);//注销BroadReceiver
	}

	/**
	 * Reads the header from the intent, finds the views, attaches the list adapter with its
	 * footer, then picks edit or browse mode and which money view shows. The intent must carry a
	 * non-null firsthouseh, and epname must be non-null when the note is unsubmitted, since equals
	 * is called on it.
	 */
	private void initView(){
		levelid = MainActivity.gLevelid;
		String rolepublic = MainActivity.rolepublic;
		Intent intent = getIntent();
		epname = intent.getStringExtra("epname");
		position = intent.getIntExtra("position", 0);
		firsthouseh = (Firsthouseh) intent.getSerializableExtra("firsthouseh");
		statetag = firsthouseh.getStatetag();
		noteNumber = firsthouseh.getNoteno();
		noteId = firsthouseh.getNoteid();
		noteDate = firsthouseh.getNotedate();
		note = new String[]{noteId,noteNumber,noteDate};
		handNo = firsthouseh.getHandno();//初始化单据编号
		custname = firsthouseh.getHousename();
		custid = firsthouseh.getHouseid();
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		imgBtn_back = (ImageButton) findViewById(R.id.im_wareinh_modi_back);
		imgBtn_options = (ImageButton) findViewById(R.id.img_wareinh_modi_options);
		imgBtn_addshangping= (Button) findViewById(R.id.img_wareinh_modi_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareinh_modi_barcode);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_wareinh_modi_quickadd);	
		re_shop = (RelativeLayout) findViewById(R.id.re_wareinh_modi_house);
		re_provide = (RelativeLayout) findViewById(R.id.re_wareinh_modi_provide);
		re_provide.setVisibility(View.GONE);
		TextView tv_custom_supplier = (TextView) findViewById(R.id.textView3);
		tv_custom_supplier.setText("客    户");
		
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);
		ll_detail = (LinearLayout) findViewById(R.id.linear_wareinh_modi_detail);
		tv_noteNumber = (TextView) findViewById(R.id.tv_wareinh_modi_danjuhao);
		tv_noteDate = (TextView) findViewById(R.id.tv_wareinh_modi_date);
		tv_shop = (TextView) findViewById(R.id.tv_wareinh_modi_shopName);
		et_zibianhao = (EditText) findViewById(R.id.et_wareinh_modi_zibianhao);
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);		
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount  = (TextView) findViewById(R.id.tv_wareinh_modi_totalSum);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_wareinh_modi_totalMoney);
		tv_showTotalMoney2 = (TextView) findViewById(R.id.tv_wareinh_modi_totalMoney2);
		lv_firsthousehmodi = (SwipeListView) findViewById(R.id.id_stickylayout_innerscrollview); 
		tv_title = (TextView) findViewById(R.id.tv_wareinh_modi_title);
		iv_shop = (ImageView) findViewById(R.id.iv_wareinmodi_shop);
		inflater = LayoutInflater.from(this);
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer is added before setAdapter; its load_layout stays hidden until a scroll load
		// starts.
		lv_firsthousehmodi.addFooterView(footer); 
		adapter = new FirsthousemAdapter(CustSalehModiActivity.this, list,lv_firsthousehmodi,PROGID);
		lv_firsthousehmodi.setAdapter(adapter);

		// Statetag "1" marks a submitted note: swiping is turned off, the adapter is told the
		// state, and every editing control is disabled or hidden.
		if(statetag.equals("1")){//表示传过来的文档已经被提交了,只能浏览
			lv_firsthousehmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
			adapter.setStatetag(statetag);
			tv_title.setText("浏览客户销售单");
			re_shop.setEnabled(false);
			et_zibianhao.setEnabled(false);
			imgBtn_addshangping.setEnabled(false);
			iv_shop.setVisibility(View.GONE);
			et_remark.setEnabled(false);
			imgBtn_addshangping.setVisibility(View.INVISIBLE);
			imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
			imgBtn_quickaddware.setVisibility(View.INVISIBLE);
		}else{
			tv_title.setText("修改客户销售单");
			// An unsubmitted note owned by another operator gets the same browse layout, and the
			// options button is hidden too, so the popup menu cannot be opened.
			if(!epname.equals(firsthouseh.getOperant())){
				lv_firsthousehmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
				adapter.setStatetag(statetag);
				tv_title.setText("浏览客户销售单");
				re_shop.setEnabled(false);
				et_zibianhao.setEnabled(false);
				imgBtn_addshangping.setEnabled(false);
				iv_shop.setVisibility(View.GONE);
				et_remark.setEnabled(false);
				imgBtn_addshangping.setVisibility(View.INVISIBLE);
				imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
				imgBtn_quickaddware.setVisibility(View.INVISIBLE);
				imgBtn_options.setVisibility(View.GONE);
			}
		}
		/*
		 * editText设置单据号和开单日期,其他地方设置
		 */
		tv_noteNumber.setText(noteNumber);
		tv_noteDate.setText(noteDate);
		et_zibianhao.setText(handNo);
		//商品金额权限
		if(rolepublic==null){
			tv_showTotalMoney.setVisibility(View.GONE);
			tv_showTotalMoney2.setVisibility(View.VISIBLE);
		}else{
			// Position 6 of the role string holds the revoke permission digit and position 0 the
			// money display flag; the string needs at least seven characters and a digit at
			// position 6, or these calls throw.
			qxparam_revoke =Integer.parseInt(String.valueOf(rolepublic.charAt(6)));//撤单权限
			qxparam = String.valueOf(rolepublic.charAt(0));
			if(!qxparam.equals("1")){
				tv_showTotalMoney.setVisibility(View.GONE);
				tv_showTotalMoney2.setVisibility(View.VISIBLE);
			}
		}	
	}
	/**
	 * 添加监听事件
	 */
	private void setListener(){
		// View clicks, list clicks and scrolling are routed to this activity's onClick,
		// onItemClick and onScroll; both edit fields also report editor actions and focus changes
		// here.
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		re_provide.setOnClickListener(this);
		lv_firsthousehmodi.setOnItemClickListener(this);
		lv_firsthousehmodi.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		et_remark.setOnEditorActionListener(this);	
		imgBtn_quickaddware.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		// Changing the time sort restarts from page 1 with an empty list; the lists are cleared
		// before MyTask runs because MyTask copies list in onPreExecute and appends the new page
		// to that copy.
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override// 添加时间排序
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					isSort = true;
				}else{
					isSort = false;
				}
				page =1;
				if(adapter!=null){
					adapter.clear();
					list.clear();
					listFirsthousem.clear();
				}
				new MyTask().execute();
			}
		});
		// Checked means ascending; the reload follows the same clear-then-load order as the time
		// sort box.
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// 选中:升序 未选中:降序
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					order ="asc";
				}else{
					order ="desc";
				}
				page =1;
				if(adapter!=null){
					list.clear();
					listFirsthousem.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}
		});
		// Tapping the front of a swipe row first closes any opened row, then opens the detail
		// screen with the same extras that onItemClick sends.
		lv_firsthousehmodi.setSwipeListViewListener(new BaseSwipeListViewListener() {
			
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				lv_firsthousehmodi.closeOpenedItems();
				Intent detailIntent = new Intent(CustSalehModiActivity.this, WareoutmModi2Activity.class);
				detailIntent.putExtra("note", note);
				detailIntent.putExtra("position", position);
				Firsthousem firsthousem = (Firsthousem) lv_firsthousehmodi.getItemAtPosition(position);
				String firsthousemid = firsthousem.getId();
				detailIntent.putExtra("statetag", statetag);
				detailIntent.putExtra("flag", flag);
				detailIntent.putExtra("firsthousem", firsthousem);
				detailIntent.putExtra("firsthousemid", firsthousemid);
				detailIntent.putExtra("quick_flag", quick_flag);
				detailIntent.putExtra("wareid", firsthousem.getWareid());	
				detailIntent.putExtra("operant", operant);
				startActivityForResult(detailIntent, 0);
			}
			
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				// The row may slide until only the window width minus one item button remains,
				// which exposes exactly the width of that button.
				lv_firsthousehmodi.setOffsetLeft(BaseTools.getWindowsWidth(CustSalehModiActivity.this)-getResources().getDimension(R.dimen.item_btn_width));
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The keyboard monitor is installed only once, on the first focus of either edit field; it
		// then reports to hasShow, which saves the fields whenever the keyboard closes.
		if(v.getId() == et_remark.getId()){
			if(onGlobalLayoutListener ==null ){
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
			}
		}else if(v.getId() == et_zibianhao.getId()){
			if(onGlobalLayoutListener ==null ){
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
			}
		}
	}

	@Override
	public void hasShow(boolean isShow) {
		// A closing keyboard counts as leaving the edit fields, so handno and remark are saved;
		// rightNowSave returns early when nothing changed.
		if(isShow){
			Log.v("hasShow", "软键盘弹出");
		}else{
			rightNowSave(3);
		}
		
	}	
	
	
	@Override
	public void onClick(View v) {
		// The item screens and the customer picker are all started with request code 0, and their
		// outcome comes back through onActivityResult by result code.
		switch(v.getId()){
			case R.id.im_wareinh_modi_back:
				onBackPressed();
				break;
			case R.id.img_wareinh_modi_options:
				// Builds the popup on first use, or hides it if it is open, then shows it below
				// the options button; its menu items call back into this same method.
				getPopuoWindowInstance();
				mPopupWindow.showAsDropDown(v);
				break;
			case R.id.re_wareinh_modi_house:
				Intent helpIntent = new Intent(this, CustomerHelpActivity.class);
				startActivityForResult(helpIntent, 0);
				break;
			case R.id.img_wareinh_modi_add:// 新添加商品
				custname = tv_shop.getText().toString();
				// Adding needs a chosen customer: a blank name, a blank custid or a custid of "0"
				// stops it with a toast.
				if(TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid)||"0".equals(custid)){
					Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
				}else{
					Intent addIntent = new Intent(this, WaremQuickAdd2Activity.class);
					addIntent.putExtra("quick_flag", quick_flag);
					addIntent.putExtra("note", note);
					addIntent.putExtra("custid", custid);
					startActivityForResult(addIntent, 0);
				}
				break;
			case R.id.img_wareinh_modi_barcode:// 扫一扫商品
				String noteno = tv_noteNumber.getText().toString();
				if(TextUtils.isEmpty(noteno)){
					Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
				}else{
					custname = tv_shop.getText().toString();//店铺
					if(TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid)||"0".equals(custid)){
						Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
					}else{
						Intent barcodeIntent = new Intent(this, WareinScanbarcodeActivity.class);
						barcodeIntent.putExtra("note", noteno);
						barcodeIntent.putExtra("custid", custid);
						barcodeIntent.putExtra("scanBarcode_flag", scanBarcode_flag);
						startActivityForResult(barcodeIntent, 0);
					}
				}
				break;
			case R.id.img_wareinh_modi_quickadd:// 快速添加商品
				custname = tv_shop.getText().toString();
				if(TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid)||"0".equals(custid)){
					Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
				}else{
					// Handno is upper-cased with every space removed, the same form rightNowSave
					// saves, so the comparison with lastHandno lines up. A value equal to the
					// saved one is passed on as empty and lastHandno is cleared, so the next
					// rightNowSave sees the field as changed and sends it again.
					String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
					String remark = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
					if(!TextUtils.isEmpty(handno) && handno.equals(lastHandno)){
						handno="";
						lastHandno ="";
					}
					// The remark passed on is upper-cased, but the check uses the text without
					// upper-casing, because lastRemark is stored in that form; a match is passed
					// on as empty and lastRemark is cleared.
					if(!TextUtils.isEmpty(remark) && et_remark.getText().toString().trim().replace(" ", "").equals(lastRemark)){
						remark ="";
						lastRemark = "";
					}
					Intent quickAddIntent = new Intent(this, WaremQuickAddActivity.class);
					quickAddIntent.putExtra("quick_flag", quick_flag);
					quickAddIntent.putExtra("note", note);
					quickAddIntent.putExtra("handno", handno);
					quickAddIntent.putExtra("remark", remark);
					quickAddIntent.putExtra("custid", custid);
					startActivityForResult(quickAddIntent, 0);
				}
				break;
			case R.id.re_tijiao:// 提交
				// Submission checks run in order: the note array, the customer, then at least one
				// loaded item; only after all three does the popup close and the confirm dialog
				// open with flag 1.
				String noteid = note[0];
				String notenos = note[1];
				String notedate = note[2];
				if(noteid==null || notenos ==null || notedate ==null){
					Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				}else{
					custname = tv_shop.getText().toString();//店铺
					if(TextUtils.isEmpty(custname) || TextUtils.isEmpty(custid)||"0".equals(custid)){
						Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
					}else{
						if(adapter.getCount()==0){
							Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
						}else{
							mPopupWindow.dismiss();
							showDialog(1,"单据提交后禁止修改及删除,是否继续提交？");
						}
					}
				}
				break;
			// Delete and revoke are reached only from the popup, so mPopupWindow already exists
			// here; each asks for confirmation with its own flag.
			case R.id.re_shanchu:
				mPopupWindow.dismiss();
				showDialog(2,"单据删除后不能恢复,是否继续删除？");
				break;
			case R.id.re_note_revoke://撤单
				mPopupWindow.dismiss();
				showDialog(3,"是否确定撤单？");
				break;
			case R.id.re_dayin:
				mPopupWindow.dismiss();
				// Devices below Jelly Bean MR2 use MinScanBluetoothActivity; both paths first
				// write finalSum and finalMoney into the header, so the print screen gets the
				// current totals.
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
					Intent printIntent = new Intent();
					printIntent.setClass(this, MinScanBluetoothActivity.class);
					firsthouseh.setTotalamt(finalSum+"");
					firsthouseh.setTotalcurr(finalMoney+"");
					printIntent.putExtra("FIRSTHOUSEH", firsthouseh);// 传递数据给下一个页面
					printIntent.putExtra("TAG", 1508);// 传递销售单标识给下一个页面
					startActivity(printIntent);
				}else{
					Intent printIntent = new Intent();
					printIntent.setClass(this, ScanBluetoothActivity.class);
					firsthouseh.setTotalamt(finalSum+"");
					firsthouseh.setTotalcurr(finalMoney+"");
					printIntent.putExtra("FIRSTHOUSEH", firsthouseh);// 传递数据给下一个页面
					printIntent.putExtra("TAG", 1508);// 传递销售单标识给下一个页面
					startActivity(printIntent);
				}
				break;
			case R.id.re_note_settingprinter:
				mPopupWindow.dismiss();
				Intent settingIntent = new Intent();
				settingIntent.setClass(this, SettingPrinterActivity.class);
				settingIntent.putExtra("PROGID", "1508");
				startActivityForResult(settingIntent, 0);
				break;
				
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Only an editable note reports back: the header is rebuilt from the on-screen handno,
		// customer and totals and broadcast with its list position before the screen closes.
		if(!this.statetag.equals("1")){
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String handno = et_zibianhao.getText().toString();
			// This statetag comes from firsthouseh, which GetNoteInfoTask may have replaced, not
			// from the field checked above.
			String statetag = firsthouseh.getStatetag();
			String custname = tv_shop.getText().toString();
			String totalamt = tv_showSumAmount.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			Intent backIntent = new Intent();
			backIntent.setAction("action.firsthousehmodi.back");
			Firsthouseh firsthouseh = new Firsthouseh(noteid, noteno,noteno, notedate,custid, operant, statetag, handno, totalamt, totalcurr,custname);
			backIntent.putExtra("position", position);
			backIntent.putExtra("firsthouseh", firsthouseh);
			sendBroadcast(backIntent);
		}
		super.onBackPressed();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done and Next both trigger a save; returning false keeps the keyboard's default handling
		// of the action.
		if(actionId==EditorInfo.IME_ACTION_DONE){
			rightNowSave(3);
		}else if(actionId==EditorInfo.IME_ACTION_NEXT){
			rightNowSave(3);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every child screen is started with request code 0, so results are told apart by
		// resultCode alone. RESULT_OK and 5 both reload from page 1. AAD_COMMIT_FLAG passes the
		// commit on to the caller and closes this screen.
		switch(resultCode){
			case RESULT_OK:
				page =1;
				// Clearing comes before execute, because MyTask copies list in onPreExecute and
				// would otherwise keep the old rows with page 1 appended after them.
				list.clear();
				listFirsthousem.clear();
				adapter.notifyDataSetChanged();
				new MyTask().execute();
				break;
			case 5:
				page =1;
				list.clear();
				listFirsthousem.clear();
				adapter.notifyDataSetChanged();
				new MyTask().execute();
				break;
			case AAD_COMMIT_FLAG:// 提交成功返回
				setResult(AAD_COMMIT_FLAG);
				finish();
				break;
			case 31:// 客户帮助界面
				// Result 31 needs data holding a customer extra; a non-empty custid is saved at
				// once through rightNowSave(2).
				Customer cust = (Customer) data.getSerializableExtra("customer");
				custid = cust.getCustid();
				custname = cust.getCustname();
				tv_shop.setText(custname);
				if(TextUtils.isEmpty(custid)){
					Toast.makeText(this, "获取客户资料失败,请重新选择客户", Toast.LENGTH_SHORT).show();
				}else{
					rightNowSave(2);
				}
				break;
			case 38:// 打印机设置返回
				ipstr = data.getStringExtra("ipstr");
				port = data.getIntExtra("port", 0);
				prtid = data.getStringExtra("prtid");
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on the loading footer are ignored, since no item stands behind it.
		if (view == footer) {
			return;
		}
		RelativeLayout btn_del = (RelativeLayout) view.findViewById(R.id.id_back);
		btn_del.setVisibility(View.GONE);
		btn_del.setEnabled(false);//防止快速划开按钮，再点击item无反应
		Intent detailIntent = new Intent(this, WareoutmModi2Activity.class);
		detailIntent.putExtra("note", note);
		detailIntent.putExtra("position", position);
		Firsthousem firsthousem = (Firsthousem) lv_firsthousehmodi.getItemAtPosition(position);
		String firsthousemid = firsthousem.getId();
		detailIntent.putExtra("statetag", statetag);
		detailIntent.putExtra("flag", flag);
		detailIntent.putExtra("firsthousem", firsthousem);
		detailIntent.putExtra("firsthousemid", firsthousemid);
		detailIntent.putExtra("quick_flag", quick_flag);
		detailIntent.putExtra("wareid", firsthousem.getWareid());
		detailIntent.putExtra("operant", operant);
		startActivityForResult(detailIntent, 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Example: with 20 rows plus the footer, totalItemCount is 21; if the first visible item
		// is 11 and 10 are visible, lastVisibleItem is 21, and onScrollStateChanged treats the
		// list as scrolled to its end.
		this.totalItemCount = totalItemCount;//列表item总数
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;//最后可见item位置
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if(lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){//滚动到底部停止时加载下一页
			// isLoading is set by MyTask.onPreExecute and cleared when MyTask ends.
			// This keeps two page loads from running at once.
			if(!isLoading){// 防止重复执行此方法listview
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}
	/**
	 * 底部异步刷新数据加载
	 */
	private void onLoad(){
		// All rows are in when the loaded count matches the server total; with 25 of 25 rows
		// loaded, for example, the toast shows instead of a new request.
		if(showNumber==finaltotal){
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else {
			new MyTask().execute();// 异步加载数据
		}
	}
	
	/**
	 * 获取PopuWindow实例
	 */
	private void getPopuoWindowInstance() {
		// Creates the popup only once; pressing the button while it shows dismisses it before
		// onClick shows it again.
		if (null != mPopupWindow) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}
	
	
	//PopupWindow生成函数
	private void initPopupWindow() {
		// The popup is focusable and has a transparent background, so a touch outside closes it.
		// The visibility rules below read statetag, levelid, qxparam_revoke and isToday only when
		// the popup is first built.
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window,null);
	    mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	        //设置点击外部可关闭的操作
	    mPopupWindow.setOutsideTouchable(true);
	    mPopupWindow.setFocusable(true);
	    mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    // 弹出菜单项
	    re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
	    re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
	    re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
	    re_revoke = (RelativeLayout) popupWindow.findViewById(R.id.re_note_revoke);
	    re_update_discount = (RelativeLayout) popupWindow.findViewById(R.id.re_update_discount);
	    re_setprinter = (RelativeLayout) popupWindow.findViewById(R.id.re_note_settingprinter);
	    re_update_discount.setVisibility(View.GONE);
	    re_revoke.setOnClickListener(this);
	    re_tijiao.setOnClickListener(this);
	    re_shanchu.setOnClickListener(this);
	    re_dayin.setOnClickListener(this);
	    re_setprinter.setOnClickListener(this);
	    // A submitted note offers print, printer setup and possibly revoke, but not submit or
	    // delete. Revoke needs a right and a note opened today: levelid "0" or revoke digit 1,
	    // plus isToday "1" from GetNoteInfoTask; levelid must be non-null here.
	    if(statetag.equals("1")){
	    	if(levelid.equals("0") || qxparam_revoke==1){//管理员或有撤单权限
		    	if(isToday.equals("1")){// 判断当天开单才有撤单权限
		    		re_revoke.setVisibility(View.VISIBLE);
		    	}
		    }
	    	re_setprinter.setVisibility(View.VISIBLE);
	    	re_dayin.setVisibility(View.VISIBLE);
		    re_shanchu.setVisibility(View.GONE);
		    re_tijiao.setVisibility(View.GONE);
	    }
	}
	
	

	/**
	 * 提交
	 */
	
	private void commit() {
		// Values are read from the views on the main thread before the worker starts, because
		// views must not be touched from the worker. The request sets statetag to "1" through
		// updatecustsalehbyid; on result 1, a commit broadcast carries the rebuilt header and
		// position, and the screen closes.
		String noteid = note[0];
		String noteno = note[1];
		String notedate = note[2];
		final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		final String remark = et_remark.getText().toString().trim().replace(" ", "");
		final String custname = tv_shop.getText().toString();
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// showProgressBar only posts to the main thread, so it can be called from this
				// worker.
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("custid", custid);
					jsonObject.put("operant", epname);
					jsonObject.put("statetag", "1");// 0:单据未提交 1:单据已提交
					jsonObject.put("handno", handno);
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);
					jsonObject.put("remark", remark);
					String response = HttpUtils.doPost("updatecustsalehbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// Any response whose text contains syserror is handled as a server error, and
					// its syserror value is shown in a dialog.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CustSalehModiActivity.this, "", "",syserror);
							}
						});
					}else{
						// Result 1 means success; any other value shows the server's msg and keeps
						// the screen open.
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if(i==1){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustSalehModiActivity.this,"提交成功", Toast.LENGTH_SHORT).show();
									Intent commitIntent = new Intent();//提交成功,广播通知
									Firsthouseh firsthouseh  = new Firsthouseh(noteid,noteno,noteno, notedate, custid, epname, "1", handno, totalamt, totalcurr, custname);
									commitIntent.putExtra("firsthouseh", firsthouseh);
									commitIntent.putExtra("position", position);
									commitIntent.setAction("action.firsthousehmodi.commit");
									sendBroadcast(commitIntent);
									finish();
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustSalehModiActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					// Network failures, bad JSON and missing keys all end here with the same
					// toast.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
		
	}
	/**
	 * Confirm dialog for the popup actions; it cannot be closed by back, only by its two buttons.
	 * Flag 1 submits, flag 2 deletes, and any other value revokes.
	 */
	public void showDialog(final int flag,String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setMessage(msg);  
        builder.setCancelable(false);
          
        //点确定时按标识执行提交、删除或撤单
        builder.setPositiveButton("确定",  
                new DialogInterface.OnClickListener() {  
                      
                    @Override  
                    public void onClick(DialogInterface dialog, int which) {  
                    	if(flag ==1){
                    		commit();
                    	}else if(flag ==2){
                    		delete();
                    	}else{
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
          
        builder.create().show();	
	}

	/**
	 * 撤单
	 */
	protected void revoke() {
		// Revoke posts noteId and noteNumber, as GetNoteInfoTask refreshed them, to
		// custsalehcancel. On result 1, the totals are read from the views on the main thread and
		// broadcast with operant and position before the screen closes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteId);
					jsonObject.put("noteno", noteNumber);
					String response = HttpUtils.doPost("custsalehcancel", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CustSalehModiActivity.this, "", "",syserror);
							}
						});
					}else{
						int result = json.getInt("result");
						final String msg = json.getString("msg");
						if(result==1){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									String totalamt = tv_showSumAmount.getText().toString();
									String totalcurr = tv_showTotalMoney.getText().toString();
									Toast.makeText(CustSalehModiActivity.this, "撤单成功", Toast.LENGTH_SHORT).show();
									Intent revokeIntent = new Intent();
									revokeIntent.putExtra("operant", operant);
									revokeIntent.putExtra("position", position);
									revokeIntent.putExtra("totalamt", totalamt);
									revokeIntent.putExtra("totalcurr", totalcurr);
									revokeIntent.setAction("action.firsthousehmodi.revoke");
									sendBroadcast(revokeIntent);
									finish();
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustSalehModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
		
	}
	
	/*
	 * 删除客户销售单
	 * 
	 */
	private void delete(){
		// The totals are read before the worker starts; on success, the delete broadcast carries a
		// header holding only these totals, plus the list position, and then the screen closes.
		final String noteid = note[0];
		final String noteno = note[1];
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
					String response = HttpUtils.doPost("delcustsalehbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CustSalehModiActivity.this, "", "",syserror);
							}
						});
					}else{
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if(i==1){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustSalehModiActivity.this,"删除成功", Toast.LENGTH_SHORT).show();
									Intent deleteIntent = new Intent();
									Firsthouseh firsthouseh  = new Firsthouseh();
									firsthouseh.setTotalamt(totalamt);
									firsthouseh.setTotalcurr(totalcurr);
									deleteIntent.putExtra("firsthouseh", firsthouseh);
									deleteIntent.putExtra("position", position);
									deleteIntent.setAction("action.firsthousehmodi.delete");
									sendBroadcast(deleteIntent);
									finish();
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustSalehModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
		
	}
	
	/**
	 * Writes the loaded count, the server total, the amount total and the formatted money total to
	 * their views; it runs on the main thread after the counters change.
	 */
	public void showNumber() {
		tv_showRecord.setText(""+showNumber);
		tv_totalRecord.setText(""+finaltotal);
		tv_showSumAmount.setText(""+finalSum);
		String mFinalMoney = ArithUtils.convert(finalMoney);// 解决price浮点数显示
		tv_showTotalMoney.setText(mFinalMoney);
	}

	@Override
	public void showNumberChanged() {
		super.showNumberChanged();
		// Override of the base class hook: page steps back by one, never below zero, both counts
		// drop by one, and the sums are taken from the adapter's totals. Because page steps back,
		// the next scroll load can return rows already held, and MyTask's id check drops them.
		if(page==0){
			page =0;
		}else{
			page--;
		}
		showNumber--;
		finaltotal--;
		finalSum = adapter.getTotalAmount(3);
		finalMoney =adapter.getTotalMoney(3);
		showNumber();
	}
	/**
	 * 客户、单据编号及备注实时保存
	 * @param flag 2:保存客户 3:保存单据编号和备注
	 */
	
	private void rightNowSave(int flag){
		// Flag 2 saves custid; flag 3 saves handno and remark, sending only the fields that differ
		// from the last saved values. The comparison and the isSame flags are computed on the
		// calling thread before the worker starts, and lastHandno and lastRemark move only after
		// the server answers with result 1.
		final String noteid = note[0];
		final String noteno = note[1];
		if(flag==3){
			// Handno is upper-cased and stripped of every space, so " ab 1 " becomes "AB1"; remark
			// only loses its spaces and keeps its case.
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");
			// When both fields are blank after trimming with nothing saved before, the method
			// returns without a request.
			if(TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)){
				return;
			}else{
				// Null values become empty strings, so the equals checks below never run on null.
				if(TextUtils.isEmpty(lastHandno)){
					lastHandno="";
				}
				if(TextUtils.isEmpty(lastRemark)){
					lastRemark = "";
				}
				if(TextUtils.isEmpty(handno)){
					handno="";
				}
				if(TextUtils.isEmpty(remark)){
					remark ="";
				}
				// Example: with lastHandno "A1", lastRemark "x", handno "A2" and remark "x", the
				// pair is not equal, isSameHandno is false and isSameRemark is true, so only
				// handno is sent.
				if(lastHandno.equals(handno) && lastRemark.equals(remark)){
					return;
				}
				// 只提交有变化的字段
				isSameHandno = lastHandno.equals(handno);
				isSameRemark = lastRemark.equals(remark);
			}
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
					if(flag==2){
						jsonObject.put("custid", custid);
					}else if(flag==3){
						if(!isSameHandno){
							jsonObject.put("handno", handno);
						}
						if(!isSameRemark){
							jsonObject.put("remark",remark);
						}
					}
					String response = HttpUtils.doPost("updatecustsalehbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CustSalehModiActivity.this, "", "",syserror);
							}
						});
					}else{
						int i = json.getInt("result");
						if(i==1){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// Only a successful flag 3 save moves the saved values, so after a
							// failed save the same change is sent again on the next trigger.
							if(flag==3){
								lastHandno=handno;
								lastRemark = remark;
							}
						}else{
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(CustSalehModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * One loading dialog shared by every request: showProgressBar creates it on demand, MyTask
	 * cancels it and sets it to null when a page arrives, and the other requests hide it through
	 * LoadingDialog.
	 */
	private Dialog dialog;
	/**
	 * Callable from any thread: the work is posted to the main thread, where the dialog is created
	 * on first use and shown again if it is hidden.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(CustSalehModiActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
	
	
	
		/**
		 * 获取详细单据信息，包括日期、客户、单据编号、备注
		 */
		class GetNoteInfoTask extends AsyncTask<String, Void, Firsthouseh>{
			
			/**
			 * GetNoteInfoTask fetches the header from the server. On success this fills the date,
			 * customer, handno and remark views, seeds lastHandno and lastRemark so later saves
			 * compare against server values, and starts MyTask; on failure it only hides the
			 * loading dialog, so no items load.
			 */
			@Override
			protected void onPostExecute(Firsthouseh result) {
				super.onPostExecute(result);
				if(result==null){
					LoadingDialog.setLoadingDialogDismiss(dialog);
				}else{
					tv_noteDate.setText(result.getNotedate());
					tv_shop.setText(result.getHousename());
					et_zibianhao.setText(result.getHandno());
					et_remark.setText(result.getRemark());
					lastRemark = result.getRemark();
					lastHandno =result.getHandno();
					new MyTask().execute();
				}
			}

			@Override
			protected Firsthouseh doInBackground(String... params) {
				// Runs on a worker thread and asks for the header columns named in fieldlist, by
				// note id and number.
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteId);
					jsonObject.put("noteno", noteNumber);
					jsonObject.put("fieldlist", "a.id,a.noteno,a.accid,a.notedate,a.remark,a.custid,a.handno,a.operant,a.statetag,b.custname");
					String response = HttpUtils.doPost("getcustsalehbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					String mString = json.toString();
					if(mString.contains("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(CustSalehModiActivity.this, "","", syserror);
							}
						});
						return null;
					}else{
						int total = json.getInt("total");//获取记录数
						JSONArray rows = json.getJSONArray("rows");
						// Exactly one row is expected; zero rows or several rows show a toast and
						// return null.
						if(total==1){
							JSONObject object = rows.getJSONObject(0);
							// These writes on the worker replace noteId, noteNumber, custid,
							// operant and isToday, which revoke, the saves, the detail screens and
							// the popup read later.
							noteId = object.getString("ID");
							noteNumber = object.getString("NOTENO");
							String accid = object.getString("ACCID");
							String notedate = object.getString("NOTEDATE");
							custid = object.getString("CUSTID");
							String custname = object.getString("CUSTNAME");
							String handno = object.getString("HANDNO");
							operant = object.getString("OPERANT");
							// The server's statetag goes only into the new header; the statetag
							// field, which chose edit or browse mode in initView, keeps the
							// intent's value.
							String statetag = object.getString("STATETAG");
							isToday = object.getString("ISTODAY");
							String remark = object.getString("REMARK");
							firsthouseh = new Firsthouseh();
							firsthouseh.setNoteid(noteId);
							firsthouseh.setAccid(accid);
							firsthouseh.setNoteno(noteNumber);
							firsthouseh.setNotedate(notedate);
							firsthouseh.setHouseid(custid);
							firsthouseh.setHousename(custname);
							firsthouseh.setHandno(handno);
							firsthouseh.setOperant(operant);
							firsthouseh.setStatetag(statetag);
							firsthouseh.setIsToday(isToday);
							firsthouseh.setRemark(remark);
							return firsthouseh;
						}else{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(CustSalehModiActivity.this, "获取单据号信息失败，重新再进入此页获取单据号",Toast.LENGTH_SHORT).show();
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
	
	/**
	 * Loads one page of item rows for noteNumber and appends it to listFirsthousem. Returns null
	 * on server error or on any exception.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Firsthousem>> {

		/**
		 * Copy of list taken on the main thread before loading; the new page is appended to this
		 * copy, so list is not changed from the worker.
		 */
		private ArrayList<Firsthousem> held;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading =true;
			held = new ArrayList<Firsthousem>(list);
		}

		@Override
		protected void onPostExecute(ArrayList<Firsthousem> result) {
			super.onPostExecute(result);
			// The shared loading dialog is cancelled and dropped, so the next request creates a
			// new one.
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();// 关闭加载框
				dialog = null;
			}
			// Rows are deduplicated by id and the first occurrence is kept; the inner loop walks
			// backward, so a removal only shifts entries already checked. Example: ids a, b, a, c
			// become a, b, c, because at i = 0 the second a is removed and nothing else matches.
			if(result!=null){
				// 按id去除重复数据
				for (int i = 0; i < result.size() - 1; i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if(result.get(i).getId().equals(result.get(j).getId())){
							result.remove(j);
						}
					}
				}
				// From here on list and the adapter's source are the same object, since
				// doInBackground returns a copy of list with this page appended. That is why
				// clearing list empties the adapter's source.
				list = result;// 刷新数据
				// showNumber is the count after deduplication, which onLoad compares with
				// finaltotal.
				showNumber = result.size();
				if(adapter==null){
					adapter = new FirsthousemAdapter(CustSalehModiActivity.this, result,lv_firsthousehmodi,PROGID);
					lv_firsthousehmodi.setAdapter(adapter);
				}else{
					adapter.onDataChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				showNumber();
				isLoading =false;
			} else {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
		}

		@Override
		protected ArrayList<Firsthousem> doInBackground(String... params) {
			// Runs on a worker thread and requests one page of Constants.ROWS rows for noteNumber,
			// sorted by id in the chosen order, with the columns named in fieldlist.
			showProgressBar();
			String fieldlist = "a.id,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sizenum", 0);
				jsonObject.put("sort","id");// 按主键id排序
				jsonObject.put("order",order);		
				jsonObject.put("fieldlist",fieldlist);
				if(isSort){
					jsonObject.put("sortid", 1);
				}
				String response = HttpUtils.doPost("custsalemcolorsumlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				if(mString.contains("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustSalehModiActivity.this, "", "",syserror);
						}
					});
					return null;
				}else{
					
					// finaltotal and the sums come from the response, so each page resets them to
					// the server's figures and replaces any change the receiver made.
					finaltotal = json.getInt("total");//获取记录数
					JSONArray rows = json.getJSONArray("rows");
					// page only advances when the server reports at least one row. A total of 0
					// returns the current list with the totals set to zero.
					if(finaltotal>=1){
						page++;
						finalSum = json.getInt("totalamt");
						finalMoney =ArithUtils.format(json.getDouble("totalcurr"));
						for (int i = 0; i < rows.length(); i++) {
							JSONObject jsonObject2 = rows.getJSONObject(i);
							String id = jsonObject2.getString("ID");
							String noteno = CustSalehModiActivity.this.noteNumber;
							String accid = "";
							String wareid = jsonObject2.getString("WAREID");
							String warename = jsonObject2.getString("WARENAME");
							String colorid = jsonObject2.getString("COLORID");
							String sizeid = "";
							String amount = jsonObject2.getString("AMOUNT");
							String wareno = jsonObject2.getString("WARENO");
							String wareunit = jsonObject2.getString("UNITS");
							String price = jsonObject2.getString("PRICE");
							String colorname = jsonObject2.getString("COLORNAME");
							String curr = jsonObject2.getString("CURR");// 获取金额字段
							String sizename ="";
							String imagename0 = jsonObject2.getString("IMAGENAME0");
							Firsthousem firsthousem = new Firsthousem(id, noteno, accid, wareid, colorid, sizeid,
									amount, wareunit, price, curr, warename, colorname, sizename, wareno);
							firsthousem.setImagename(imagename0);
							held.add(firsthousem);
						}
						// The held copy is returned whenever a response parses, so onPostExecute
						// gets the old rows plus this page.
						return held;
					}
					finalSum = 0;
					finalMoney = 0;
					return held;
						
				}
			} catch (Exception e) {
				// On an exception the method falls through to null; onPostExecute then only hides
				// the footer and clears isLoading, and list stays as it was.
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
	 * Applies item changes from child screens without reloading. Sums move by the difference
	 * between the adapter's totals before and after the change, because finalSum and finalMoney
	 * cover the whole note while the adapter holds only the loaded pages. Example: finalSum 40
	 * with 10 loaded; an added item of 3 brings the adapter total to 13, so finalSum becomes 43.
	 */
	class MybroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("action.firsthousemadd")){
				Firsthousem firsthousem = (Firsthousem) intent.getSerializableExtra("firsthousem");
				int oldSum = adapter.getTotalAmount(1);
				// Money is tracked only when qxparam is "1"; otherwise finalMoney keeps the value
				// the last page set.
				double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney(2) : 0;
				showNumber = adapter.addItem(firsthousem);
				// addItem returns the new row count, which becomes showNumber, and the server
				// total grows by one.
				finaltotal = finaltotal+1;
				finalSum = finalSum + adapter.getTotalAmount(1) - oldSum;
				if("1".equals(qxparam)){
					finalMoney = finalMoney + adapter.getTotalMoney(2) - oldMoney;
				}
				showNumber();
			}else if(action.equals("action.firsthousemmodi")){
				Firsthousem firsthousem = (Firsthousem) intent.getSerializableExtra("firsthousem");
				// A modify keeps both counts; only the row at the sent position and the sums
				// change.
				int position = intent.getIntExtra("position", 0);
				int oldSum = adapter.getTotalAmount(2);
				double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney(2) : 0;
				showNumber = adapter.upData(position, firsthousem);
				finalSum = finalSum + adapter.getTotalAmount(2) - oldSum;
				if ("1".equals(qxparam)) {
					finalMoney = finalMoney + adapter.getTotalMoney(2) - oldMoney;
				}
				showNumber();
			}else if(action.equals("action.firsthousemdelete")){
				int position = intent.getIntExtra("position", 0);
				// As in showNumberChanged, page steps back by one, never below zero, and both
				// counts fall by one once the row is removed.
				if(page==0){
					page=0;
				}else{
					page--;
				}
				int oldSum = adapter.getTotalAmount(3);
				double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney(3) : 0;
				showNumber = adapter.deleteData(position);
				finaltotal = finaltotal - 1;
				finalSum = finalSum + adapter.getTotalAmount(3) - oldSum;
				if("1".equals(qxparam)){
					finalMoney = finalMoney + adapter.getTotalMoney(3) - oldMoney;
				}
				showNumber();
			}
		}
	}
	
}
