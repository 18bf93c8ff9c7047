/*
 * Creates a new stock-count note on the server as soon as the screen opens, then lets the user
 * fill it with counted goods, edit its header, and finally commit or delete it. MyNoteNumberTask
 * stores the note's id, number and date in note. Nearly every later action reads note and returns
 * early or warns while it is null. MyTask fetches line rows page by page and merges each page into
 * the rows already held, while MybroadcastReceiver and showNumberChanged adjust the rows and
 * totals between loads. Header saves, commit, delete and recalculation each post JSON on a plain
 * thread and report back through runOnUiThread, sharing the dialog field for the loading spinner.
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
import com.calsatro.skydstore.utils.SingatureUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加盘点单页面
 */
public class WarecheckhAddActivity extends BaseActivity implements
		TextView.OnEditorActionListener, KeyboardTools.OnSoftKeyboardShowListener {
	/**
	 * The tv_show* views are written only by showNumber and showNumberChanged. onBackPressed and
	 * commit read tv_showAmountyk and tv_showTotalMoney back as the note's totals, so the text
	 * format chosen for display is also what gets sent.
	 */
	private TextView tv_showRecord; // 显示当前页记录数
	private TextView tv_totalRecord;// 显示所有记录数
	private TextView tv_showBookamt;// 显示原始数量
	private TextView tv_showCheckamt;// 显示实盘数量
	private TextView tv_showAmountyk;// 显示盈亏数量
	private TextView tv_showTotalMoney;// 显示盘点单总成本
	private TextView tv_noteNumber;// 显示单据号
	private TextView tv_noteDate;// 显示日期
	private TextView tv_shop;// 显示仓库
	private TextView tv_title;// 页面标题
	private CheckBox cb_hide;// 隐藏箭头
	private CheckBox cb_sort;// 点击排序
	private CheckBox cb_sort2;//点击升降，默认是降
	private ImageButton imgBtn_back;// 后退按钮
	private ImageButton imgBtn_options;// 右上角更多按钮
	private Button imgBtn_addshangping; // 添加商品
	private Button imgBtn_scanbarcode;// 扫条码
	private Button imgBtn_quickaddware;// 快速添加商品
	private EditText et_zibianhao; // 字母编号
	private EditText et_remark; // 备注
	private RelativeLayout re_shop; // 仓库控件
	private LinearLayout ll_detail; // 展开/隐藏控件
	private LinearLayout ll_hide; // 隐藏信息
	private PopupWindow mPopupWindow;// 弹出选项
	private RelativeLayout re_tijiao; // 提交
	private RelativeLayout re_setprinter; // 打印设置
	private RelativeLayout re_shanchu; // 删除
	private RelativeLayout re_dayin; // 打印
	private RelativeLayout re_jisuan; // 计算
	private RelativeLayout re_zairu; // 载入
	private RelativeLayout re_hebing; // 合并
	private RelativeLayout root_layout;//监听软键盘的根布局
	private SwipeListView lv_warecheckhadd;// 商品展示
	/**
	 * MyTask replaces this reference, together with listWarecheckm, after every successful load
	 * with the merged result.
	 */
	private ArrayList<Warecheckm> list = new ArrayList<Warecheckm>();
	private MybroadcastReceiver receiver;
	private WarecheckmAdapter adapter;
	private LayoutInflater inflater;
	private View footer;
	/**
	 * lastHandno and lastRemark hold the values last confirmed by the server in rightNowSave. They
	 * are compared with the fields to decide whether a save is needed at all and which of the two
	 * keys to send.
	 */
	private String lastHandno;//上次保存的字母编号
	private String lastRemark;//上次保存的备注
	private String handno; // 字母编号
	private String remark; // 备注
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	private Dialog dialog;
	/**
	 * Set from each add or modify broadcast just before it is passed to the adapter.
	 */
	private Warecheckm warecheckm;  //广播接收的商品
	/**
	 * finaltotal and the four final* totals are overwritten from the server on every MyTask load,
	 * and adjusted locally by the receiver and showNumberChanged in between.
	 */
	private int finaltotal = 0; // 总记录数
	private double finalBookamt = 0;// 总原始库存数量
	private double finalCheckamt = 0;// 总实盘数量
	private double finalAmountyk = 0;// 总盈亏数量
	private double finalMoney = 0;// 实盘总成本
	/**
	 * The next page to request. It starts at 1, is advanced in MyTask only when the server reports
	 * at least one record, and is reset to 1 before every full reload.
	 */
	private int page = 1;
	private float y1 = 0;
	private float y2 = 0;
	private String accid; // 账号
	private String accname; // 账户名
	private String epid; // 企业编号
	private String key; // 签名
	/**
	 * Three entries from addwarecheckh: [0] note id, [1] note number, [2] note date. Null until
	 * MyNoteNumberTask succeeds, and it stays null if that request fails.
	 */
	private String[] note; // 单据号信息
	private String epname;
	private String houseid; // 仓库id
	private String housename; // 仓库
	/**
	 * Set in MyTask.onPreExecute and cleared in onPostExecute. onScrollStateChanged checks it so
	 * that reaching the bottom does not start a second load while one is running.
	 */
	private boolean isLoading; // 是否正在加载
	private int lastVisibleItem;// 最后可见条目位置
	private int totalItemCount;// 总共视图
	/**
	 * Count of rows held in the list. onLoad compares it with finaltotal to tell whether more
	 * pages remain.
	 */
	private int showNumber;// 已显示记录数
	private static final String quick_flag = "12"; // 快速添加界面区分
	/**
	 * Index into the warecheck_calculateway array and the calc value sent to warecheckcalc. It
	 * starts at 0, so the first choice is checked the first time the dialog opens.
	 */
	private int position_chioce;  //计算方式
	/**
	 * isSameHandno and isSameRemark are set in rightNowSave before its thread starts and read
	 * inside that thread to leave unchanged fields out of the request.
	 */
	private boolean isSameHandno;//前后两次字母编号是否相同值
	private boolean isSameRemark;//前后两次备注是否相同值
	private static final String flag = "1"; // 修改商品入口标志
	/**
	 * Filled when addwarecheckh returns a syserror. MyNoteNumberTask then keeps the screen open so
	 * the prompt dialog stays visible instead of finishing.
	 */
	private String syserror;
	private static final String scanBarcode_flag = "8";
	/**
	 * When true, MyTask adds sortid 1 to the list request; cb_sort toggles it.
	 */
	private boolean isSort=true;//是否点击排序
	/**
	 * Sent as the order parameter next to the fixed sort "id"; cb_sort2 switches it between "asc"
	 * and "desc".
	 */
	private String order = "desc";// 列表的排序
	/**
	 * When a child screen returns this result code, it is passed on through setResult and this
	 * screen closes as well.
	 */
	private static final int AAD_COMMIT_FLAG = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warecheck_add);
		// initView must run before setListener and the note task, because both use the views it
		// looks up. The note task's onPostExecute writes tv_noteNumber and tv_noteDate.
		initView();
		setListener();
		new MyNoteNumberTask().execute();
		// The receiver is registered after initView has created the adapter, because every branch
		// of its handler calls adapter methods.
		registerBroadcast();
		
	}

	// 广播注册
	private void registerBroadcast() {
		// These three actions match the branches in MybroadcastReceiver.onReceive. An action added
		// here without a branch there would be received and ignored.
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
		// Pairs with registerReceiver in onCreate, so the receiver lives only as long as the
		// activity.
		unregisterReceiver(receiver);
	}

	private void initView() {
		// Only accid comes from the launching intent. Account name, enterprise, default house and
		// epid are read from MainActivity's static fields, so the note is created for
		// MainActivity's current house.
		accid = getIntent().getStringExtra("accid");
		accname = MainActivity.accname;
		epname = MainActivity.epname;
		houseid = MainActivity.houseid;
		housename = MainActivity.housename;
		epid = MainActivity.epid;
		key = SingatureUtil.getSingature(epid);
		root_layout = (RelativeLayout)findViewById(R.id.root_layout); 
		tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		tv_title.setText("增加盘点单");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
		imgBtn_addshangping = (Button) findViewById(R.id.img_warecheckh_add_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_warecheckh_add_barcode);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_warecheckh_modi_quickadd);
		re_shop = (RelativeLayout) findViewById(R.id.re_warecheckh_add_house); // 店铺控件
		ll_hide = (LinearLayout) findViewById(R.id.lineare_warecheck_add); // 隐藏控件
		cb_hide = (CheckBox) findViewById(R.id.cb_warecheck_add_hide);
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);
		cb_sort2= (CheckBox) findViewById(R.id.cb_sort2);
		ll_detail = (LinearLayout) findViewById(R.id.linear_warecheck_add_detail);
		tv_noteNumber = (TextView) findViewById(R.id.tv_warecheckh_add_danjuhao); // 单据号
		tv_noteDate = (TextView) findViewById(R.id.tv_warecheckh_add_date); // 日期
		tv_shop = (TextView) findViewById(R.id.tv_warecheckh_add_shopName); // 修改仓库
		et_zibianhao = (EditText) findViewById(R.id.et_warecheckh_add_zibianhao);// 字母编号
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);// 备注
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);// 当前页总记录数
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);// 总记录数
		tv_showBookamt = (TextView) findViewById(R.id.tv_warecheckh_add_bookamt); // 原始数量
		tv_showCheckamt = (TextView) findViewById(R.id.tv_warecheckh_add_checkamt); // 实盘数量
		tv_showAmountyk = (TextView) findViewById(R.id.tv_warecheckh_add_amountyk); // 盈亏数量
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_warecheckh_add_totalmoney);// 实盘总成本
		lv_warecheckhadd = (SwipeListView)findViewById(R.id.id_stickylayout_innerscrollview);// 商品展示列表
		inflater = LayoutInflater.from(this);
		// 实例化底部加载视图【因为添加到列表控件下，所以不需要指定父布局】
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// 隐藏加载视图
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// 添加列表底部加载视图
		lv_warecheckhadd.addFooterView(footer);
		// The adapter starts on the empty list, so nothing is shown until MyTask runs and pushes
		// rows through onDataChange.
		adapter = new WarecheckmAdapter(this, list, lv_warecheckhadd, 1502);
		lv_warecheckhadd.setAdapter(adapter);
		// tv_shop starts with MainActivity's house name. Later checks read this text together with
		// houseid to decide whether a shop is chosen.
		tv_shop.setText(housename); // 默认展示
	}
	private void setListener() {
		// The activity itself handles clicks, scroll events, editor actions and focus changes for
		// these views, and onClick tells the views apart by id.
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		lv_warecheckhadd.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		et_remark.setOnEditorActionListener(this);
		ll_detail.setOnClickListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		//点击排序
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggling either way starts a fresh load. page goes back to 1, and the adapter
				// and both row lists are emptied, so rows fetched under the new sorting are not
				// merged with rows fetched under the old one.
				if(isChecked){
					isSort = true;
				}else{
					isSort = false;
				}
				page = 1;
				if(adapter!=null){
					adapter.clear();
					list.clear();
					listWarecheckm.clear();
				}
			    //执行
			    new MyTask().execute();
			}
		});
		//点击升降，默认是降，提供本页升序排列的功能
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Follows the same reload pattern as cb_sort, but only order changes. The adapter
				// is not cleared here, so its rows are swapped only when MyTask's result arrives.
				if(isChecked){//升序排列
					order = "asc";
				}else{//降序排列
					order = "desc";
				}
				
				page=1;
				
				//默认是降序100，90，80。。
				if(adapter != null){
					list.clear();
					listWarecheckm.clear();
				}
			    //执行
			    new MyTask().execute();
			}
		});
		
		//设置滑动监听
		lv_warecheckhadd.setSwipeListViewListener(new BaseSwipeListViewListener(){
			// Tapping a row's front view closes any open row and then opens the same edit screen
			// with the same extras as onItemClick. The result comes back through onActivityResult
			// under request code 0.
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				lv_warecheckhadd.closeOpenedItems();//关闭所打开的item
				Intent it4 = new Intent(WarecheckhAddActivity.this, WareoutmModi2Activity.class);
				Warecheckm warecheckm = (Warecheckm) lv_warecheckhadd.getItemAtPosition(position);
				it4.putExtra("accid", accid); // 账号
				it4.putExtra("note", note); // 单据
				it4.putExtra("position", position); // 位置
				it4.putExtra("flag", flag); // 修改商品入口
				it4.putExtra("houseid", houseid); // 仓库
				String warecheckmid = warecheckm.getId();
				it4.putExtra("warecheckm", warecheckm);
				it4.putExtra("warecheckmid", warecheckmid);
				it4.putExtra("quick_flag", quick_flag);
				it4.putExtra("wareid", warecheckm.getWareid());
				startActivityForResult(it4, 0);
			}
			
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				// The offset is recomputed at the start of each swipe from the current window
				// width and the item_btn_width dimension.
				lv_warecheckhadd.setOffsetLeft(BaseTools.getWindowsWidth(WarecheckhAddActivity.this) - getResources().getDimension(R.dimen.item_btn_width));
			}
		});
		
	}
	
	

	//焦点的变化
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Either text field installs the soft-keyboard monitor on first focus. Keeping the
		// returned listener stops later focus changes from attaching a second monitor to
		// root_layout.
		if (v.getId() == et_remark.getId()) {
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
			}
		} else if(v.getId() == et_zibianhao.getId()) {
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
			}
		}
	}
	/**
	 * Called by the keyboard monitor. A hide counts as finishing the header edit, so handno and
	 * remark are saved with flag 3, and rightNowSave itself skips unchanged values.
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
		// Handles the screen's own buttons and the popup items, which are routed here by id once
		// initPopupWindow has attached them.
		switch (v.getId()) {
		//选择仓库
		case R.id.re_warecheckh_add_house:
			// HouseHelpActivity answers with result code 4 and a store extra, which
			// onActivityResult handles.
			Intent it2 = new Intent(this, HouseHelpActivity.class);
			it2.putExtra("accid", accid);
			it2.putExtra("qxfs", 3); // 区分仓库查询方式
			startActivityForResult(it2, 0);
			break;
		//显示隐藏层
		case R.id.linear_warecheck_add_detail:
			if (ll_hide.getVisibility() == View.VISIBLE) { // 如果展示隐藏起来
				ll_hide.setVisibility(View.GONE);
				cb_hide.setChecked(true);
			} else { // 隐藏展示
				ll_hide.setVisibility(View.VISIBLE);
				cb_hide.setChecked(false);
			}
			break;
		//添加商品
		case R.id.img_warecheckh_add_add:
			housename = tv_shop.getText().toString();
			// Either an empty tv_shop text or a houseid of "0" counts as no shop chosen.
			if (TextUtils.isEmpty(housename) || houseid.equals("0")) {
				Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			} else {
				Intent it1 = new Intent(this,WaremQuickAdd2Activity.class);
				it1.putExtra("quick_flag", quick_flag); // 区分快速入库
				it1.putExtra("note", note);
				it1.putExtra("houseid", houseid);
				startActivityForResult(it1, 0);
			}
			break;
			//扫条码添加商品
		case R.id.img_warecheckh_add_barcode:
			// The barcode screen gets the displayed note number as a string, while the add screens
			// get the whole note array.
			String noteno = tv_noteNumber.getText().toString();
			housename = tv_shop.getText().toString();
			if (TextUtils.isEmpty(noteno)) {
				Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(housename) || houseid.equals("0")) {
				Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			} else {
				Intent it4 = new Intent(this,WareinScanbarcodeActivity.class);
				it4.putExtra("note", noteno); // 单据号
				it4.putExtra("houseid", houseid); //选择的店铺id
				it4.putExtra("scanBarcode_flag", scanBarcode_flag);  //表识是哪个模块
				startActivityForResult(it4, 0);
			}
			break;
			
			//快速添加商品
		case R.id.img_warecheckh_modi_quickadd:
			String housename2 = tv_shop.getText().toString();
			if (TextUtils.isEmpty(housename2) || houseid == null
					|| houseid.equals("0")) {
				Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
				return;
			}
			// Both values are upper-cased and stripped of every space before being handed on, so "
			// ab 12 " becomes "AB12".
			String handno1 = et_zibianhao.getText().toString().toUpperCase()
					.trim().replace(" ", "");
			String remark1 = et_remark.getText().toString().toUpperCase().trim()
					.replace(" ", "");
			// 快速入库
			Intent intt = new Intent(this, WaremQuickAddActivity.class);
			intt.putExtra("quick_flag", quick_flag); // 区分快速入库
			intt.putExtra("note", note);
			intt.putExtra("handno", handno1);
			intt.putExtra("remark", remark1);
			startActivityForResult(intt, 0);
			break;
			
			//后退
		case R.id.img_common_back_option:
			onBackPressed();
			break;
			
			//弹出
		case R.id.img_common_options_option:
			// The first press builds the popup. A later press while it is showing dismisses it and
			// then shows it again below the options button.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		case R.id.re_tijiao2:
			// Commit needs all three note parts, then a chosen shop, then at least one loaded row,
			// checked in that order. Only after all three pass does the popup close and the
			// confirm dialog open.
			String noteid = note == null ? null : note[0];
			String notenos = note == null ? null : note[1];
			String notedate = note == null ? null : note[2];
			String housename = tv_shop.getText().toString();
			if (noteid == null || notenos == null || notedate == null) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				return;
			}
			if (houseid.equals("0") || TextUtils.isEmpty(housename)) {
				Toast.makeText(this, "请选择店铺信息", Toast.LENGTH_SHORT).show();
				return;
			}
			int count = adapter == null ? 0 : adapter.getCount();
			if (count == 0) {
				Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
				return;
			}
			mPopupWindow.dismiss();
			// In showDialog, flag 1 leads to commit and any other flag leads to delete.
			showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
			break;
			//计算
		case R.id.re_jisuan:
			mPopupWindow.dismiss();
			showDialogs(); // 计算方式
			break;
			//载入
		case R.id.re_zairu:
			mPopupWindow.dismiss();
			String mNoteno = tv_noteNumber.getText().toString();
			if (!mNoteno.equals("") && mNoteno != null) {
				if (houseid == null) {
					Toast.makeText(this, "没有选择店铺无法载入", Toast.LENGTH_SHORT).show();
					return;
				}
				// The load and merge screens receive the note number and house. Whatever result
				// code they return is handled in onActivityResult, where 5, 6 and RESULT_OK reload
				// the rows.
				Intent it5 = new Intent(this, WarecheckLoadActivity.class);
				it5.putExtra("noteno", mNoteno); // 单据号
				it5.putExtra("houseid", houseid); // 选择的仓库
				startActivityForResult(it5, 0);
			} else {
				Toast.makeText(this, "单据号为空,请重新进入当前界面！", Toast.LENGTH_SHORT).show();
			}
			break;
			
			//合并
		case R.id.re_hebing:
			mPopupWindow.dismiss(); // 合并
			String mNoteno2 = tv_noteNumber.getText().toString();
			if (!mNoteno2.equals("") && mNoteno2 != null) {
				if (houseid == null) {
					Toast.makeText(this, "没有选择店铺无法合并", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent it6 = new Intent(this, WarecheckMergeActivity.class);
				it6.putExtra("noteno", mNoteno2); // 单据号
				it6.putExtra("houseid", houseid); // 选择的仓库
				startActivityForResult(it6, 0);
			} else {
				Toast.makeText(this, "单据号为空,请重新进入当前界面！", Toast.LENGTH_SHORT).show();
			}
			break;
			
			//删除
		case R.id.re_shanchu2:
			mPopupWindow.dismiss();
			if (note == null) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				return;
			}
			showDialog(2, "单据删除后不能恢复,是否继续删除？");
			break;
			
			//打印
		case R.id.re_dayin2:
			mPopupWindow.dismiss();
			// The print item only shows a toast here.
			Toast.makeText(this, "点击了--打印----", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	//拦截返回，通知列表更新
	@Override
	public void onBackPressed() {
		// Before leaving, a summary of the note is broadcast under action.warecheckhadd.back with
		// statetag "0". It is built from the screen's current text, so a listening list can show
		// the unsubmitted note with its number, house and totals.
		if(note!=null)
		{
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String statetag = "0";
			String handno = et_zibianhao.getText().toString();
			String housenames = tv_shop.getText().toString();
			String operant = epname;
			String totalamt = tv_showAmountyk.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			Intent it = new Intent();
			it.setAction("action.warecheckhadd.back");
			// The note number fills two of the constructor's slots.
			Warecheckh warecheckh = new Warecheckh(noteid,noteno,noteno,notedate, houseid,operant,statetag,handno,totalamt,totalcurr,housenames);
			it.putExtra("warecheckh", warecheckh);
			sendBroadcast(it);
			super.onBackPressed();
		}
		else {
			// Without a note there is nothing to report, so the screen just closes with a hint to
			// reopen it.
			finish();
			Toast.makeText(this, "网络信号不好，请重新进入当前界面获取单据号", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done and Next both save the header immediately. Returning false leaves the key to the
		// editor's default handling, so Next still moves focus.
		if (actionId == EditorInfo.IME_ACTION_DONE) { // 完成键
			rightNowSave(3);
		} else if (actionId == EditorInfo.IME_ACTION_NEXT) { // 下一步
			rightNowSave(3);
		}
		return false;
	}
	// 多个选择框
	private void showDialogs() {
		// The chosen index is kept only in position_chioce. OK sends it to onSendCalculate, and
		// Cancel leaves it in place for the next opening.
		String[] data = getResources().getStringArray(
				R.array.warecheck_calculateway);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog starts with the last tapped choice checked, which position_chioce keeps.
		// Pressing OK without tapping sends that checked choice.
		builder.setSingleChoiceItems(data, position_chioce, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						position_chioce = which;
					}
				});
		builder.setCancelable(false); // 不可取消
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onSendCalculate(position_chioce);
					}
				});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}
	// 统一计算方式
	protected void onSendCalculate(final int position) {
		// The note number is read on the UI thread before the worker starts. The request, reply
		// parsing and toasts follow the same syserror/result/msg pattern as commit, delete and
		// rightNowSave.
		final String noteNumber = tv_noteNumber.getText().toString();
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteNumber); // 单据号
					jsonObject.put("calc", position); // 计算方式
					String response = HttpUtils.doPost("warecheckcalc",jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// A syserror key takes priority. Otherwise result 1 means success, and any
					// other value shows the server's msg.
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WarecheckhAddActivity.this,accid, accname, syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						final String msg = json.getString("msg");
						// After a successful calculation, the rows are fetched again from page 1
						// with both lists cleared, so the recalculated quantities and server
						// totals replace the old ones.
						if (result == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WarecheckhAddActivity.this,"操作成功",Toast.LENGTH_SHORT).show();
									page = 1;
									list.clear();
									listWarecheckm.clear();
									new MyTask().execute();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WarecheckhAddActivity.this, msg,Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					// Any exception lands here with the network toast, whether it comes from the
					// request or from a missing result or msg key.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	
	
	   //活动返回处理接收处理
	   @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Every child is started with request code 0, so only the result code tells the cases
			// apart.
			switch (resultCode) {
			// 快速添加成功
			case 5:
				// Codes 5, 6 and RESULT_OK all reload the rows from page 1 with both lists cleared.
				page = 1;
				listWarecheckm.clear();
				list.clear();
				new MyTask().execute();
				break;
				//添加商品
			case 6:
				page = 1;
				listWarecheckm.clear();
				list.clear();
				new MyTask().execute();
				break;
			// 帮助店铺选择成功
			case 4:
				// The store extra supplies both the shown name and houseid. A non-empty id is
				// saved to the note at once through rightNowSave(1).
				WareHouse store = (WareHouse) data.getSerializableExtra("store");
				housename = store.getHousename();
				tv_shop.setText(housename);
				houseid = store.getHouseid();
				
				if (TextUtils.isEmpty(houseid)) {
					Toast.makeText(this, "获取店铺失败,请重新选择店铺",Toast.LENGTH_SHORT).show();
				} else {
					rightNowSave(1);
				}
				break;
			case RESULT_OK:
				page = 1;
				listWarecheckm.clear();
				list.clear();
				new MyTask().execute();
				break;
				//添加提交
			case AAD_COMMIT_FLAG:
				// Passes this result code on to this screen's own caller and closes this screen
				// too.
				setResult(AAD_COMMIT_FLAG);
				finish();
				break;
			default:
				break;
			}
		}
	
	    /**
	     * getItemAtPosition gives null for the footer view added in initView, so a footer tap
	     * returns without opening anything.
	     */
	    @Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			//条目点击事件
	    	Intent it4 = new Intent(this, WareoutmModi2Activity.class);
			Warecheckm warecheckm = (Warecheckm) lv_warecheckhadd.getItemAtPosition(position);
			if (warecheckm == null) {
				return;
			}
			it4.putExtra("accid", accid); // 账号
			it4.putExtra("note", note); // 单据
			it4.putExtra("position", position); // 位置
			it4.putExtra("flag", flag); // 修改商品入口
			it4.putExtra("houseid", houseid); // 仓库
			String warecheckmid = warecheckm.getId();
			it4.putExtra("warecheckm", warecheckm);
			it4.putExtra("warecheckmid", warecheckmid);
			it4.putExtra("quick_flag", quick_flag);
			it4.putExtra("wareid", warecheckm.getWareid());
			startActivityForResult(it4, 0);
		}
	
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			// 为了在数据加载完后继续加载，所以有下面赋值操作
			this.totalItemCount = totalItemCount;
			// totalItemCount includes the footer row, and lastVisibleItem is one past the last
			// visible position. With 20 rows plus the footer, first visible 12 and 9 visible gives
			// 21, which equals the total and counts as the bottom.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
		}
	
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			// 判断滑到底部目的有三：1滑到底；2处于空闲状态；3没在加载状态
			// 最后一个可见的和总共的相等，则滑到底部
			if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isLoading) {
					// 开始下载数据
					isLoading = true;
					// 显示加载视图
					footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
					// 加载数据
					onLoad();
				}
			}
	
		}
	
		private void onLoad() {
			// All pages are in when the rows held equal the server's total, such as 20 of 20. In
			// that case the footer is hidden again and a toast replaces the request.
			if (showNumber == finaltotal) {
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
			} else {
				new MyTask().execute();
			}
	
		}
		
		
		//初始化pop
		private void getPopuoWindowInstance() {
			// The popup is built once and reused. If it is already showing, it is dismissed first
			// so the caller can show it again.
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
					R.layout.popup_window_warecheck, null);
			mPopupWindow = new PopupWindow(popupWindow,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Being focusable with a background drawable lets a touch outside the popup or the
			// back key dismiss it.
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	
			re_tijiao = (RelativeLayout) popupWindow
					.findViewById(R.id.re_tijiao2);
			re_shanchu = (RelativeLayout) popupWindow
					.findViewById(R.id.re_shanchu2);
			re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin2);
			re_jisuan = (RelativeLayout) popupWindow
					.findViewById(R.id.re_jisuan);
			re_zairu = (RelativeLayout) popupWindow.findViewById(R.id.re_zairu);
			re_hebing = (RelativeLayout) popupWindow.findViewById(R.id.re_hebing);
			re_setprinter = (RelativeLayout) popupWindow.findViewById(R.id.re_warecheck_note_setprinter);
			// The popup's items share onClick with the screen's own views and are told apart there
			// by id.
			re_tijiao.setOnClickListener(this);
			re_shanchu.setOnClickListener(this);
			re_dayin.setOnClickListener(this);
			re_jisuan.setOnClickListener(this);
			re_zairu.setOnClickListener(this);
			re_hebing.setOnClickListener(this);
		}
		// 提交盘点单
		private void commit() {
			// All inputs are read from the views on the UI thread into final locals before the
			// worker starts. The request sends statetag 1, and the remark is trimmed and stripped
			// of spaces but not upper-cased like handno.
			final String noteid = note[0];
			final String noteno = note[1];
			final String notedate = note[2];
			final String handno = et_zibianhao.getText().toString().toUpperCase()
					.trim().replace(" ", "");
			final String remark = et_remark.getText().toString().trim()
					.replace(" ", "");
			final String totalamt = tv_showAmountyk.getText().toString();
			final String totalcurr = tv_showTotalMoney.getText().toString();
			final String house = tv_shop.getText().toString();
			new Thread(new Runnable() {
				public void run() {
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("noteno", noteno); // 单据号
						jsonObject.put("operant", epname); // 操作员
						jsonObject.put("statetag", "1"); // 状态标记
						jsonObject.put("handno", handno); // 字母编号
						jsonObject.put("totalamt", totalamt);// 盈亏总额
						jsonObject.put("totalcurr", totalcurr);// 实盘总额
						jsonObject.put("remark", remark);// 备注
						// houseid is left out of the request when it is empty.
						if (!TextUtils.isEmpty(houseid)) // 店铺
							jsonObject.put("houseid", houseid); // 店铺
						String response = HttpUtils.doPost("updatewarecheckhbyid",jsonObject, 0);
						JSONObject json = new JSONObject(response);
						if (json.has("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(WarecheckhAddActivity.this, accid, accname, syserror);
								}
							});
						} else {
							int i = json.getInt("result");
							final String msg = json.getString("msg");
							if (i == 1) {
								runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(WarecheckhAddActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
										// 提交成功后，通知列表修改状态并且完成当前界面
										Intent it = new Intent();
										// On success, the committed header is broadcast under
										// action.warecheckhadd.commit with statetag "1", and then
										// the screen closes.
										Warecheckh warecheckh = new Warecheckh(
												noteid, noteno, noteno,
												notedate,houseid, epname,
												"1", handno, totalamt,
												totalcurr, house);
										it.putExtra("warecheckh", warecheckh);
										it.setAction("action.warecheckhadd.commit");
										sendBroadcast(it);
										finish();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(WarecheckhAddActivity.this,msg,Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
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
		 * The dialog cannot be cancelled by the back key or an outside touch, so only OK or Cancel
		 * closes it.
		 */
		public void showDialog(final int flag, String msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setCancelable(false); // 不可取消
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (flag == 1) {
								commit();
							}else {
								delete();
							}
						}
					});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.create().show();
		}
	
		// 单据删除
		private void delete() {
			// Sends the note id and number to delwarecheckhbyid. On success the screen just
			// closes, without the back broadcast that onBackPressed sends.
			final String noteid = note[0];
			final String noteno = note[1];
			new Thread(new Runnable() {
				public void run() {
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("id", noteid); // 单据id
						jsonObject.put("noteno", noteno); // 单据号码
						String response = HttpUtils.doPost("delwarecheckhbyid",jsonObject, 0);
						JSONObject json = new JSONObject(response);
						if (json.has("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(WarecheckhAddActivity.this, accid, accname, syserror);
								}
							});
						} else {
							int i = json.getInt("result");
							final String msg = json.getString("msg");
							if (i == 1) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(WarecheckhAddActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
										LoadingDialog.setLoadingDialogDismiss(dialog);
										finish();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(WarecheckhAddActivity.this,msg,Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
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
		 * Posts to the UI thread, so it may be called from worker threads and from doInBackground.
		 * The single dialog is created lazily and reshown if hidden. MyTask and MyNoteNumberTask
		 * set it to null once they finish, so the next call builds a new one.
		 */
		private void showProgressBar() {
			// 启动加载动画
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null == dialog) {
						dialog = LoadingDialog.getLoadingDialog(WarecheckhAddActivity.this);
						dialog.show();
					} else if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			});
		}
		//用来存放总记录
		ArrayList<Warecheckm> listWarecheckm = new ArrayList<Warecheckm>();
		//定义异步任务类
		class MyTask extends AsyncTask<String, Void, ArrayList<Warecheckm>> {
			/**
			 * Each run loads one page. onPreExecute copies listWarecheckm, which holds every row
			 * fetched so far. doInBackground asks warecheckmcolorsumlist for the current page,
			 * stores the server totals in the final* fields and appends the page's rows to the
			 * copy. onPostExecute then drops duplicate ids and makes the result the new list.
			 */
			private String noteNumber;
			private ArrayList<Warecheckm> rows;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				isLoading=true;
				// The copy is taken on the UI thread, so background appends do not touch the list
				// the adapter may be showing.
				rows = new ArrayList<Warecheckm>(listWarecheckm);
			}
			
			@Override
		   protected void onPostExecute(ArrayList<Warecheckm> result) {
			    super.onPostExecute(result);
			    if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
					dialog = null;
				 }
			    // Keeps the first row of each id and removes later ones, scanning j downward so
			    // removals do not shift rows not yet checked. Ids a, b, a, c become a, b, c.
			    if(result!=null){
			    	//去除重复数据
					for (int i = 0; i < result.size(); i++) {
						for (int j = result.size()-1; j >i; j--) {
							if(result.get(i).getId().equals(result.get(j).getId())){
								result.remove(j);
							}
						}
					}
					// The result becomes the accumulated listWarecheckm, so after these lines both
					// fields point at the same list.
					list = result;
					listWarecheckm = result;
					// showNumber counts rows after duplicates are dropped.
					showNumber = result.size();
					//判断第一次加载条目还是其他页加载条目
					if(adapter==null){
						adapter = new WarecheckmAdapter(WarecheckhAddActivity.this, result, lv_warecheckhadd, 1502);
				        lv_warecheckhadd.setAdapter(adapter);
				        isLoading = false;
					}else{
						// 加载完数据后，刷新adapter，并把footer的view隐藏
						adapter.onDataChange(result);
						isLoading = false;
						footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					}
				    //显示汇总数据
				    showNumber();
			    } else {
					// A null result from an empty note, a syserror or a failure only releases the
					// loading flag and hides the footer, leaving the shown rows as they were.
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			    }
			}

			@Override
			protected ArrayList<Warecheckm> doInBackground(String... params) {
				showProgressBar();
				noteNumber = tv_noteNumber.getText().toString();
				// Column list sent as fieldlist. Row values in the reply are read by the
				// upper-case keys below.
				String fieldlist = "a.id,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteNumber);
					// page and Constants.ROWS select one slice, while sizenum 0 and sorting by id
					// stay fixed.
					jsonObject.put("page", page);
					jsonObject.put("rows", Constants.ROWS);
					jsonObject.put("sizenum", 0); //显示或不显示尺码
					jsonObject.put("sort", "id");// 排序
					jsonObject.put("order", order);// 升序或降序排列
			        jsonObject.put("fieldlist", fieldlist);
					if(isSort){
						jsonObject.put("sortid", 1);// 点击排序
					}
					String response = HttpUtils.doPost("warecheckmcolorsumlist",jsonObject, 0);
				    JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								ShowDialog.showPromptDialog(WarecheckhAddActivity.this, accid, accname, syserror);
							}
						});
					} else {
						// These totals describe the whole note on the server, not just the loaded
						// pages, and they replace any locally adjusted values.
						finaltotal = json.getInt("total"); // 总记录数
						finalAmountyk = json.getDouble("totalamt");// 亏盈总数量
						double totalcurr = json.getDouble("totalcurr");// 实际总额
						finalMoney = ArithUtils.format(totalcurr);
						double totalbookamt = json.getDouble("totalbookamt");// 总原始库存
						finalBookamt = totalbookamt;
						double totalcheckamt = json.getDouble("totalcheckamt");// 总实盘库存
						finalCheckamt = totalcheckamt;
						JSONArray jsonArray = json.getJSONArray("rows");
						// An empty note with total 0 returns null, so page stays as it was and
						// onPostExecute changes no rows.
						if (finaltotal >= 1) {
							page++;
							
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								String id = obj.getString("ID");
								// Each row takes the note number on screen, and accid and both
								// size fields are left empty.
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
								Warecheckm warecheckm = new Warecheckm(id,noteno, accid,
										wareid, colorid, sizeid, amount,wareunit, price, curr,
										warename, colorname, sizename, wareno,bookamt ,checkamt);
                                warecheckm.setImagename(imagename0);
							    //储存数据
							    rows.add(warecheckm);
							}
							return rows;
						}else{
							return null;
						}
					}
				
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Reached after a syserror or an exception.
				return null;
			}
	
		}
	
		// 显示数据
		public void showNumber() {
			// 原始库存
			String mFinalBookamt = String.valueOf(finalBookamt);
			// 实盘库存
			String mFinalCheckamt = String.valueOf(finalCheckamt);
			// 盈亏数量
			String mFinalAmountyk = String.valueOf(finalAmountyk);
			// 去掉小数部分
			if (mFinalBookamt.contains(".")) {
				// The fractional part is cut at the last dot, so 12.5 shows as "12" and -3.7 as
				// "-3". Money goes through ArithUtils.convert instead.
				mFinalBookamt = mFinalBookamt.substring(0,mFinalBookamt.lastIndexOf("."));
			}
			if (mFinalCheckamt.contains(".")) {
				mFinalCheckamt = mFinalCheckamt.substring(0,mFinalCheckamt.lastIndexOf("."));
			}
			if (mFinalAmountyk.contains(".")) {
				mFinalAmountyk = mFinalAmountyk.substring(0,mFinalAmountyk.lastIndexOf("."));
			}
			tv_showBookamt.setText("" + mFinalBookamt); // 原始实际总数
			tv_showCheckamt.setText("" + mFinalCheckamt); // 实盘实际总数
			tv_showAmountyk.setText("" + mFinalAmountyk); // 盈亏实际总数
			tv_showRecord.setText("" + showNumber); // 当前页面记录数
			tv_totalRecord.setText("" + finaltotal); // 总记录数
			String mFinalMoney = ArithUtils.convert(finalMoney);
			tv_showTotalMoney.setText(mFinalMoney);
		}
		
		
		
	
		//接收广播
		class MybroadcastReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each branch updates the adapter first and then reads all four totals back from
				// the adapter's getters. Only finaltotal is stepped by hand, up for an add and
				// down for a delete.
				String action = intent.getAction();
				if (action.equals("action.warecheckmadd")) { // 添加接收信息
					warecheckm = (Warecheckm) intent.getSerializableExtra("warecheckm"); // 添加接收信息
					showNumber = adapter.addItem(warecheckm);
					finaltotal++; // 总记录数添加
					finalBookamt = adapter.getTotalBookamt();
					finalCheckamt = adapter.getTotalCheckamt();
					finalAmountyk = adapter.getTotalAmount();
					finalMoney = adapter.getTotalMoney();
					showNumber();
				} else if (action.equals("action.warecheckmmodi")) { // 修改接收信息
					warecheckm = (Warecheckm) intent.getSerializableExtra("warecheckm");
					// The position defaults to 0 when the extra is missing.
					int position = intent.getIntExtra("position", 0); // 默认参数是0
					showNumber = adapter.upData(position, warecheckm);
					finalBookamt = adapter.getTotalBookamt();
					finalCheckamt = adapter.getTotalCheckamt();
					finalAmountyk = adapter.getTotalAmount();
					finalMoney = adapter.getTotalMoney();
					showNumber();
				}else if(action.equals("action.warecheckmdelete")){ //删除信息
					int position = intent.getIntExtra("position",0);
					showNumber = adapter.deleteData(position);
					finaltotal--; // 总记录数减少
					finalBookamt = adapter.getTotalBookamt();
					finalCheckamt = adapter.getTotalCheckamt();
					finalAmountyk = adapter.getTotalAmount();
					finalMoney = adapter.getTotalMoney();
					showNumber();
				}
			}
		}
		
		 /**
		  * Both counters drop by one for the removed row, and its quantities and cost are
		  * subtracted from the totals before they are redrawn.
		  */
		 @Override
		 public void showNumberChanged(int position) {
			 super.showNumberChanged(position);
			//初始数据
			if(page==0){
				page=0;
			}else{
				page--;
			}
			showNumber--;
			finaltotal--;
			// The removed row is looked up in listWarecheckm by the same position the caller
			// passed.
			Warecheckm warecheckm = listWarecheckm.get(position);
			// The removed row's values are subtracted as strings, so a book total of 100 with a
			// row of 8 shows 92. The final* fields take the new values as well, so a later removal
			// starts from them.
			String finalBookamt1 = ArithUtils.sub2(String.valueOf(finalBookamt),warecheckm.getBookamt());
			String finalCheckamt1 = ArithUtils.sub2(String.valueOf(finalCheckamt),warecheckm.getCheckamt());
			String finalAmountyk1 = ArithUtils.sub2(String.valueOf(finalAmountyk),warecheckm.getAmount());
			String finalcurr1 = ArithUtils.sub2(String.valueOf(finalMoney),warecheckm.getCurr());
			finalBookamt = Double.parseDouble(finalBookamt1);
			finalCheckamt = Double.parseDouble(finalCheckamt1);
			finalAmountyk = Double.parseDouble(finalAmountyk1);
			finalMoney = Double.parseDouble(finalcurr1);
			tv_showBookamt.setText(ArithUtils.subZeroAndDot4(finalBookamt1));
			tv_showCheckamt.setText(ArithUtils.subZeroAndDot4(finalCheckamt1));
			tv_showAmountyk.setText(ArithUtils.subZeroAndDot4(finalAmountyk1));
			// Money is shown as the subtraction result string, without the zero trimming applied
			// to the quantities.
			tv_showTotalMoney.setText(finalcurr1);
			tv_showRecord.setText("" + showNumber);
			tv_totalRecord.setText("" + finaltotal);
		 }
		
		// 实时保存
		private void rightNowSave(final int flag) {
			// Flag 1 saves houseid, and flag 3 saves handno, remark or both. With no note there is
			// no id to update, so either flag returns here.
			if (note == null) {
				return;
			}
			final String noteid = note[0];
			final String noteno = note[1];
			if (flag == 3) {
			    // handno is normalised the same way as on the quick-add path: upper-cased, trimmed
			    // and stripped of spaces.
			    handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
				remark = et_remark.getText().toString().trim().replace(" ", "");
				// Nothing is sent while both fields are empty with nothing saved before, so the
				// keyboard closing on a blank header makes no request.
				if(TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
						&& TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)){
					return;
				}
				// Null and empty values become "" so the equals checks below work. With lastHandno
				// "A1", lastRemark "" and new input "A1" and "box 2", remark becomes "box2",
				// isSameHandno is true and isSameRemark is false, so only remark is sent.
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
				//是相同的字母编号
				isSameHandno = lastHandno.equals(handno);
				//是相同的备注
				isSameRemark = lastRemark.equals(remark);
			}
			// 上传到服务器
			new Thread(new Runnable() {
				private String message;
				public void run() {
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("id", noteid); // 单据id
						jsonObject.put("noteno", noteno); // 单据号
						// Only the keys for the chosen flag are added next to id and noteno.
						if (flag == 1) {
							jsonObject.put("houseid", houseid);
						} else if (flag == 3){
							if(!isSameHandno){//前后字母编号有值改变
								jsonObject.put("handno", handno);
							}
							if(!isSameRemark){
								jsonObject.put("remark", remark);
							}
						} 
						String response = HttpUtils.doPost("updatewarecheckhbyid",jsonObject, 0);
						JSONObject json = new JSONObject(response);
						if (json.has("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(WarecheckhAddActivity.this, accid, accname, syserror);
								}
							});
						} else {
							int i = json.getInt("result");
							final String msg = json.getString("msg");
							if (i == 1) {
								runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});
								// The last values advance only after the server confirms, so a
								// failed save is retried the next time the keyboard hides or an
								// editor key is pressed.
								if (flag == 3) {
									lastHandno = handno;
									lastRemark = remark;
								}
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(WarecheckhAddActivity.this,msg,Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	
		
		//获取单据号
		class MyNoteNumberTask extends AsyncTask<String, Void, String[]> {
			/**
			 * A null result with no syserror closes the screen, since nothing can be done without
			 * a note. After a syserror the screen stays open so the prompt dialog shown from
			 * doInBackground remains visible.
			 */
			@Override
			protected void onPostExecute(String[] result) {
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
					tv_noteNumber.setText(result[1]);
					tv_noteDate.setText(result[2]);
				}
			}
	
			@Override
			protected String[] doInBackground(String... params) {
				showProgressBar();
				String[] noteInfo = null;
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					// The note is created for the house and operator taken from MainActivity in
					// initView.
					jsonObject.put("houseid", houseid); 
					jsonObject.put("lastop", epname); 
					String response = HttpUtils.doPost("addwarecheckh",jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								ShowDialog.showPromptDialog(WarecheckhAddActivity.this,accid, accname, syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						if (result == 1) {
							// noteInfo stays null unless result is 1, and onPostExecute treats
							// null as failure.
							noteInfo = new String[3];
							String noteID = json.getString("ID");
							String noteNumber = json.getString("NOTENO");
							String noteDate = json.getString("NOTEDATE");
							noteInfo[0] = noteID;
							noteInfo[1] = noteNumber;
							noteInfo[2] = noteDate;
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(WarecheckhAddActivity.this,"获取单据号失败，重新再进入此页获取单据号",Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						}
					});
				}
				return noteInfo;
			}
		}
		
	
}
