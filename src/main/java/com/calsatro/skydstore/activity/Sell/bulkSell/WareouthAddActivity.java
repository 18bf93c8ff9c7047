/*
 * Creates and edits one new wholesale out note. On start it asks the server for a note id, number
 * and date and for a default customer. Each later change of shop, customer, department, hand
 * number or remark is saved to the note at once; on success a balance fetch follows. Detail rows
 * arrive page by page from MyTask into the Wareoutm2Adapter. Broadcasts from child screens patch
 * the rows and totals in place, and some result codes force a reload from page 1. Most actions
 * need note, which MyNoteNumberTask sets, plus a chosen shop and customer.
 */
package com.calsatro.skydstore.activity.Sell.bulkSell;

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
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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
import com.calsatro.skydstore.activity.SettingPrinterActivity;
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
 * 批发单的新增页面：进入时获取单据号和默认客户，可选择店铺、客户、
 * 部门和销售人员，增加、修改、删除商品明细，载入客户订单，
 * 提交到收银台或结账
 */
public class WareouthAddActivity extends BaseActivity implements
		TextView.OnEditorActionListener,KeyboardTools.OnSoftKeyboardShowListener{

	/**
	 * Result code that onActivityResult treats as a department choice, reading a Salecode from the
	 * "depart" extra.
	 */
	private static final int RESULTCODE_DEPARTMENT=7;
	/**
	 * Passed unchanged as the "flag" extra to the row edit, add goods, charge and pay screens;
	 * quick add sends "3" instead.
	 */
	private static final String flag="1";
	/**
	 * Given to the adapter and to the add and edit screens as "quick_flag".
	 */
	private static final String quick_flag="6";
	/**
	 * Sent only to the barcode scan screen.
	 */
	private static final String scanBarcode_flag="401";
	private SwipeListView lv_wareoutadd;
	private Dialog dialog,onNotedialog;
	private LayoutInflater inflater;
	private Wareoutm2Adapter adapter;
	private CustorderhAdapter madapter;
	private View footer;
	/**
	 * Rows on display; the adapter is built on this same object, and MyTask later replaces it with
	 * each merged result.
	 */
	private ArrayList<Wareoutm> list=new ArrayList<Wareoutm>();
	private Wareoutm wareoutm;
	private ImageView iv_shop,iv_customer,iv_saleman,iv_charge,iv_department;
	private RelativeLayout re_shop,re_jiezhang,re_shanchu,re_customer,re_revoke,re_department,
	re_dayin,re_detail,re_saleman,re_remark,re_charge,re_commit,re_setting,re_bgPrinter;
    private TextView tv_showRecord,tv_totalRecord,tv_showSumAmount,tv_showTotalMoney,tv_noteNumber,tv_noteDate,
    tv_custname,tv_shop,tv_diaologShowRecord,tv_dialogTotalRecord,tv_dialogTotalSum,tv_dialogTotalMoney,tv_saleman;
    private CheckBox cb_more,cb_sort,cb_sort2;
    private EditText et_zibianhao,et_remark;
	private Button  btn_shoukuan_detail;
	private TextView tv_title,tv_charge,tv_noteno0,tv_showSKC, tv_balcurr,tv_department;
	private RelativeLayout root_layout,re_update_discount,re_zairu,re_balcurr;
	private ImageButton  imgBtn_back,imgBtn_options;
	private Button imgBtn_addshangping,imgBtn_scanbarcode,imgBtn_quickaddware;
    private PopupWindow mPopupWindow;
    private LinearLayout ll_detail;
	private ListView lv_dialog;
	/**
	 * A houseid or custid of "0" or empty counts as not chosen in the checks below; houseid starts
	 * from the session in MainActivity.
	 */
	private String accid,epid,epno,epname,houseid="",housename,custname,custid="",levelid,accname;
	/**
	 * showNumber counts rows loaded so far and is compared with finaltotal, the server's row
	 * count, to decide whether another page exists.
	 */
	private int totalItemCount,showNumber;
	/**
	 * Next page to request; MyTask increments it only after an answer that reports rows, and a
	 * fresh load must reset it to 1.
	 */
	private int page=1;
	/**
	 * isLoading blocks stacked page requests while one runs; isOnLoadingNote marks that an order
	 * was just loaded into the note.
	 */
	private boolean isLoading,isPay,isOnLoading,isOnLoadingNote;
	ArrayList<Wareoutm> listWareoutm=new ArrayList<Wareoutm>();
	/**
	 * finaltotal and finalSum hold the server totals for the whole note, not just the loaded
	 * pages; onpage pages the order dialog.
	 */
	private int finaltotal=0,finalSum=0,onpage=1;
	private double finalMoney=0.0;
	private int finalSKC;
	/**
	 * Counters for the order picker dialog: order count, ordered and sent amounts, and rows shown
	 * so far.
	 */
	private int finalOntotal,finalOnSum,finalFactSum,onTotalItemCount,onLastVisibleItem,showOnNumber;
	private double finalOnMoney;
	/**
	 * Holds {id, number, date} from MyNoteNumberTask and stays null until that call succeeds;
	 * nearly every server action checks it first.
	 */
	private String[] note;
	private String noteNumber,noteDate, noteId;
    /**
     * Price type and discount of the current customer, filled from the default customer or the
     * customer picker and passed to the item screens.
     */
    public String prov_pricetype="0",prov_discount="1";
	/**
	 * Set when the note number request returns a server error; MyNoteNumberTask then keeps the
	 * screen open so the prompt can be seen.
	 */
	private String syserror,dptid;
	private LinearLayout llyt_more,ll_hide;
    private List<Custorderh> list2=new ArrayList<Custorderh>();
    private String load_wareid;
    private String load_typeid;
    private String load_brandid;
    private String load_season;
    private String load_product;
    /**
     * Digit read from the permission string; 1 makes the popup offer commit to cashier, and any
     * other value offers checkout.
     */
    private int qxparam_syt;
    /**
     * Created on first focus of either text field and kept, so the keyboard monitor is attached
     * only once.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	private float y1=0;
	private float y2=0;
	/**
	 * Sent to child screens; "1" switches the popup to the printing and revoke set, and "0" blocks
	 * printing.
	 */
	private String statetag="0";
	private boolean isSort=true;
	/**
	 * Sort direction sent with each page request; cb_sort2 toggles it between "asc" and "desc".
	 */
	private String order="desc";
	List<Custorderh> listCustorderh=new ArrayList<Custorderh>();
	/**
	 * lastHandno and lastRemark are the values last saved with success, so rightNowSave(3) can
	 * skip unchanged text and send only changed fields.
	 */
	private String handno, remark,isToday, key,lastHandno,lastRemark;
	/**
	 * Set in rightNowSave; 1 means the customer changed, and BalcurrTask then reapplies the
	 * customer's discount to every row.
	 */
	private int change_tag,lastVisibleItem;
	private boolean isSameHandno,isSameRemark, isCommint;
	/**
	 * Private preferences file "wareouthFilter", used here only for the stock checkbox in the
	 * order dialog.
	 */
	private SharedPreferences spFilter;
	private CheckBox cb_dialog_kc;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives as long as the screen.
	 */
	private MybroadcastReceiver receiver;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// initView must run before setListener because the listeners attach to the views it finds;
		// loadData and the receiver come after so results have views to fill.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareouth_add);
		initView();
		setListener();
        loadData();
        registerBroadcast();
	}

	/**
	 *加载数据的方法
	 */
	private void loadData() {
	    new MyNoteNumberTask().execute();//进入本页需要进行的操作首先是获取单据号
	    // Sets custid, prov_discount and prov_pricetype off the UI thread; its save through
	    // rightNowSave(2) does nothing while note is still null.
	    new GetDefaultCustTask().execute();//加载默认客户信息
	}

	/**
	 * 注册广播接收者
	 */
	private void registerBroadcast() {
		//广播接收者的注册
		IntentFilter filter=new IntentFilter();
		// Add carries "wareoutm"; modify carries "wareoutm", "position" and "isChecked"; delete
		// carries only "position". MybroadcastReceiver reads these extras.
		filter.addAction("action.wareoutmadd");
		filter.addAction("action.wareoutmmodi");
		filter.addAction("action.wareoutmdelete");
		receiver=new MybroadcastReceiver();
		registerReceiver(receiver, filter);
	}

	/**
	 * 注销广播接收者
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void initView() {
		// Only accid comes from the launching intent; the other session values are read from
		// static fields of MainActivity.
		Intent it=getIntent();
		//注册界面需要的内容数据
		accid = it.getStringExtra("accid");
		accname=MainActivity.accname;
		epname=MainActivity.epname;
		houseid=MainActivity.houseid;
		housename=MainActivity.housename;
		epid=MainActivity.epid;
		epno=MainActivity.epno;
		levelid=MainActivity.levelid;
		String qxpublic=MainActivity.qxpublic;
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);//根布局
		tv_title=(TextView) findViewById(R.id.tv_common_title_option);//标题
		tv_title.setText("增加批发单");
		imgBtn_back=(ImageButton) findViewById(R.id.img_common_back_option);//返回键
		imgBtn_options=(ImageButton) findViewById(R.id.img_common_options_option);//选项按钮
		imgBtn_addshangping=(Button) findViewById(R.id.img_wareouth_add_add);//增加商品
		imgBtn_scanbarcode=(Button) findViewById(R.id.img_wareouth_add_barcode);//扫码添加商品
		imgBtn_quickaddware=(Button) findViewById(R.id.img_wareouth_add_quickadd);//快速添加商品
		btn_shoukuan_detail=(Button) findViewById(R.id.btn_wareouthadd_shoukuan_detail);//收款明细
		iv_shop=(ImageView) findViewById(R.id.iv_wareout_shop);//店铺logo
		iv_customer=(ImageView) findViewById(R.id.iv_wareout_cust);//客户logo
		re_shop=(RelativeLayout) findViewById(R.id.re_wareouth_add_house);//店铺区域
		re_customer=(RelativeLayout) findViewById(R.id.re_wareouth_add_customer);//客户区域
		re_detail=(RelativeLayout) findViewById(R.id.re_wareouth_add_detail);//更多明细区域
	    re_saleman=(RelativeLayout) findViewById(R.id.re_shopsaleh_add_saleman);//销售人员
		 iv_saleman=(ImageView) findViewById(R.id.iv_shopsaleh_add_saleman);//销售人员logo
	    tv_saleman=(TextView) findViewById(R.id.tv_shopsaleh_add_saleman);//销售人员
		re_remark=(RelativeLayout) findViewById(R.id.relat_wareouth_add_remark);//备注区域
		re_charge=(RelativeLayout) findViewById(R.id.re_wareouth_add_charge);//费用区域
		 iv_charge=(ImageView) findViewById(R.id.iv_wareouth_add_charge);//费用区域的logo
		 tv_charge=(TextView) findViewById(R.id.tv_wareouth_add_charge);//费用金额
		 re_charge.setVisibility(View.VISIBLE);//统统设为可见
		 re_saleman.setVisibility(View.VISIBLE);
		 re_remark.setVisibility(View.VISIBLE);
		 re_department=(RelativeLayout) findViewById(R.id.re_shopsaleh_add_department);//部门
		 iv_department=(ImageView) findViewById(R.id.iv_shopsaleh_add_department);//部门logo
		 tv_department=(TextView) findViewById(R.id.tv_shopsaleh_add_department);//部门名称
		 re_department.setVisibility(View.VISIBLE);
		 re_balcurr=(RelativeLayout) findViewById(R.id.re_wareouth_add_balcurr);//应收的布局
		 tv_balcurr=(TextView) findViewById(R.id.tv_wareouth_add_balcurr);//应收的金额显示
		 llyt_more=(LinearLayout) findViewById(R.id.id_stickynavlayout_topview2);//可以隐藏的布局区域
		 cb_more=(CheckBox) findViewById(R.id.cb_more);//隐藏按钮
		 ll_hide=(LinearLayout) findViewById(R.id.linear_wareouth_add);//隐藏区域
		 cb_sort=(CheckBox) findViewById(R.id.cb_sort);//排序按钮
		 cb_sort2=(CheckBox) findViewById(R.id.cb_sort2);//排序规则按钮（升序降序）
		ll_detail=(LinearLayout) findViewById(R.id.linear_wareouth_add_detail);//单号和日期布局
		tv_noteNumber=(TextView) findViewById(R.id.tv_wareouth_add_danjuhao);//单号
		tv_noteDate=(TextView) findViewById(R.id.tv_wareouth_add_date);//日期
		tv_shop=(TextView) findViewById(R.id.tv_wareouth_add_shopName);//店铺名称
		tv_custname=(TextView) findViewById(R.id.tv_wareouth_add_custName);//客户名称
		et_zibianhao =(EditText) findViewById(R.id.et_wareouth_add_zibianhao);//自编号
		et_remark=(EditText)findViewById(R.id.et_wareouth_add_remark);//备注
		tv_showRecord=(TextView) findViewById(R.id.tv_common_showRecord);//显示的数量
		tv_totalRecord=(TextView) findViewById(R.id.tv_common_totalRecord);//总数量
		tv_showSumAmount=(TextView) findViewById(R.id.tv_wareouth_showSumAmount);//总数量
		tv_showTotalMoney=(TextView) findViewById(R.id.tv_wareouth_showTotalMoney);//总金额
		tv_showSKC=(TextView) findViewById(R.id.tv_wareouth_show_skc);//skc数量
		tv_noteno0=(TextView) findViewById(R.id.tv_wareouth_add_orderno);//载入的单号
		lv_wareoutadd=(SwipeListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
		inflater = LayoutInflater.from(this);
		//加载布局添加尾布局
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// Loading row in the footer stays hidden until a scroll to the bottom starts a page load.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_wareoutadd.addFooterView(footer);
		// Adapter shares the list object, so until MyTask swaps list, clearing list also empties
		// the adapter's rows.
		adapter=new Wareoutm2Adapter(this, list, lv_wareoutadd,quick_flag);
        //设置滑动的适配器
		lv_wareoutadd.setAdapter(adapter);
		tv_shop.setText(housename);//店铺的名称
		// This file keeps isLoadingKc, the last state of the stock checkbox in the order dialog.
		spFilter=getSharedPreferences("wareouthFilter", Context.MODE_PRIVATE);
		//从权限串中读取收银台参数
		if (!TextUtils.isEmpty(qxpublic)) {
			// Takes the character at index 18 of qxpublic as one digit; if it is '1', qxparam_syt
			// becomes 1. qxpublic must have at least 19 characters with a digit at that index.
			qxparam_syt=Integer.parseInt(String.valueOf(qxpublic.charAt(18)));
		}
	}

	//设置点击事件监听
	private void setListener() {
		// These clicks all reach onClick below, which branches on the view id; popup items get the
		// same listener in initPopupWindow.
		imgBtn_back.setOnClickListener(this);//返回
		imgBtn_options.setOnClickListener(this);//选项按钮
		imgBtn_addshangping.setOnClickListener(this);//添加商品
		imgBtn_quickaddware.setOnClickListener(this);//快速添加商品
		re_department.setOnClickListener(this);//部门
		re_shop.setOnClickListener(this);//店铺
		re_customer.setOnClickListener(this);//客户
		// Scroll callbacks go to onScroll and onScrollStateChanged, which load the next page at
		// the bottom of the list.
		lv_wareoutadd.setOnScrollListener(this);//下滑时尾布局加载更多
		//自编号输入框动作监听
		et_zibianhao.setOnEditorActionListener(this);
		//备注输入框动作监听
		et_remark.setOnEditorActionListener(this);
		//条码扫描按钮
		imgBtn_scanbarcode.setOnClickListener(this);
		//详细布局
		ll_detail.setOnClickListener(this);
		//收款明细
		btn_shoukuan_detail.setOnClickListener(this);
		re_saleman.setOnClickListener(this);
		//分别给自编号（et_zibianhao）和备注（et_remark）设置获取焦点监听
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		re_charge.setOnClickListener(this);
		// Only shows or hides the extra header area; no data is reloaded.
		cb_more.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					llyt_more.setVisibility(View.VISIBLE);
				}else {
					llyt_more.setVisibility(View.GONE);
				}
			}
		});
		// With the box checked isSort adds sortid=1 to the request; either way the rows are
		// dropped and reloaded from page 1.
		cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            //排序按钮
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isSort=true;
				}else {
					isSort=false;
				}
				//重新从第一页加载数据进行排序，并且列表清空数据
				page = 1;
				// Clearing both adapter and list matters, because MyTask seeds its rows from list
				// and would otherwise append to stale rows.
				if (adapter != null) {
					adapter.clear();
					list.clear();
					listWareoutm.clear();
				}
				new MyTask().execute();
			}
		});
		//switch（递减,递增）
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			// Changing direction also restarts from page 1, since pages already loaded follow the
			// old order.
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					order="asc";
				}else {
					order="desc";
					}
				
				page = 1;
				if (adapter != null) {
					list.clear();
					listWareoutm.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}
		});
		
		// 监听SwipeListView的滑动
		lv_wareoutadd
				.setSwipeListViewListener(new BaseSwipeListViewListener() {

					// A tap on a row's front opens the row editor with the row and its position;
					// the editor reports back through the action.wareoutmmodi broadcast using that
					// position.
					@Override
					public void onClickFrontView(int position) {
						super.onClickFrontView(position);
						lv_wareoutadd.closeOpenedItems();
						Intent intent=new Intent(WareouthAddActivity.this,WareoutmModi2Activity.class);
						Wareoutm wareoutm=(Wareoutm) lv_wareoutadd.getItemAtPosition(position);
						intent.putExtra("accid", accid);
						intent.putExtra("note", note);
						intent.putExtra("position", position);
						intent.putExtra("prov_pricetype", prov_pricetype);
						intent.putExtra("prov_discount",prov_discount);
						intent.putExtra("flag", flag);
						String wareoutmid=wareoutm.getId();
						intent.putExtra("wareoutm", wareoutm);
						intent.putExtra("wareoutmid", wareoutmid);
						intent.putExtra("custid", custid);
						intent.putExtra("statetag", statetag);
						intent.putExtra("houseid", houseid);
						intent.putExtra("quick_flag", quick_flag);
						intent.putExtra("wareid", wareoutm.getWareid());
						intent.putExtra("saleid", wareoutm.getSaleid());
						WareouthAddActivity.this.startActivityForResult(intent,0);
					}

					@Override
					public void onStartOpen(int position, int action, boolean right) {
						super.onStartOpen(position, action, right);
						// Offset is window width minus one item button width, so an opened row
						// slides over by one button; a 1080-pixel window with 200-pixel buttons
						// gives 880.
						lv_wareoutadd.setOffsetLeft(BaseTools.getWindowsWidth(WareouthAddActivity.this)-getResources().getDimension(R.dimen.item_btn_width));
					}
				});

	}
	/**
	 * Either text field gaining focus attaches the monitor once to the root layout; later focus
	 * changes find the listener set and add nothing.
	 */
	@Override
    public void onFocusChange(View v, boolean hasFocus) {

    //自编号和备注的输入框判断是否获取到焦点，如果获取到就开启键盘监听事件
    //主要作用是键盘和其下方的隐藏布局冲突，会让最下方的内容看不到
    if(v.getId()==et_remark.getId()){
		if(onGlobalLayoutListener==null){
			onGlobalLayoutListener= KeyboardTools.doMonitorSoftKeyWord(root_layout,this);
		}
	}else if(v.getId()==et_zibianhao.getId()){
		if(onGlobalLayoutListener==null){
			onGlobalLayoutListener=KeyboardTools.doMonitorSoftKeyWord(root_layout,this);
		}
	}

	}
	
	@Override
	public void hasShow(boolean isShow) {
		// Keyboard shown only logs; keyboard hidden saves hand number and remark, the same as Done
		// or Next in onEditorAction.
		if (isShow) {
			Log.v("hasShow", "软键盘弹出");
		}else{
			rightNowSave(3);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each case checks its needs (note number, shop, customer, rows) before opening a screen
		// or a confirm dialog, and shows a toast otherwise.
		switch (v.getId()) {

	    case R.id.btn_wareouthadd_shoukuan_detail://收款明细
			// The payment detail screen gets the note number and total as displayed, not values
			// from note.
			String noteno4 = tv_noteNumber.getText().toString();
			String totalcurr2 = tv_showTotalMoney.getText().toString();
			Intent it0 = new Intent(this, WareouthPayDetailActivity.class);
			it0.putExtra("noteno", noteno4);
			it0.putExtra("totalcurr",totalcurr2);
			it0.putExtra("houseid",houseid);
			startActivity(it0);
			break;
		case R.id.re_shopsaleh_add_department://部门
			// The picked department returns through onActivityResult under RESULTCODE_DEPARTMENT
			// and is then saved with rightNowSave(4).
			Intent it7=new Intent(WareouthAddActivity.this, DepartMentHelpActivity.class);
			startActivityForResult(it7, 0);
			break;
		case R.id.re_shopsaleh_add_saleman:// 销售人员
			//进入销售人员的时候判断是否选择店铺
			if (!TextUtils.isEmpty(houseid)&& !houseid.equals("0")){

                Intent intent = new Intent(WareouthAddActivity.this, WaresaleManActivity.class);
                String noteno2 = tv_noteNumber.getText().toString();
                intent.putExtra("accid", accid);
                intent.putExtra("noteno", noteno2);//单号
                intent.putExtra("houseid", houseid);
                intent.putExtra("progid", 1302);
                startActivityForResult(intent, 0);
            }else{
                //没有选择店铺进行提示
                Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.re_wareouth_add_house://店铺
			//进入店铺帮助类
			Intent it2 = new Intent(this, HouseHelpActivity.class);
			it2.putExtra("accid", accid);
			it2.putExtra("qxfs", 3);
			this.startActivityForResult(it2, 0);
			break;
		case R.id.re_wareouth_add_customer://客户

			// The chosen customer returns under result code 31, which replaces price type and
			// discount and saves the customer.
			Intent it3 = new Intent(this, CustomerHelpActivity.class);
			it3.putExtra("accid", accid);
			it3.putExtra("isVisible", true);
			this.startActivityForResult(it3, 0);
			break;

		case R.id.re_wareouth_add_charge://销售费用
			String noteno5=tv_noteNumber.getText().toString().trim();
			// Charges attach to a note, so this uses the displayed note number; an empty one means
			// MyNoteNumberTask has not succeeded.
			if (TextUtils.isEmpty(noteno5)) {
				//判断是否获取到单据号
				Toast.makeText(this,"单据号为空不能选销售费用！", Toast.LENGTH_SHORT).show();
			}else {
				//获取到单据号就将单据号和状态标签传给销售费用界面
				Intent intent=new Intent(this, NoteCharge2Activity.class);
				intent.putExtra("noteno", noteno5);
				intent.putExtra("statetag", statetag);
				intent.putExtra("flag", flag);
				startActivityForResult(intent, 0);
			}
			break;

		case R.id.img_wareouth_add_add://增加商品
			// Needs note from MyNoteNumberTask; note and each part are checked before use.
			String noteid3=note==null?null:note[0];
			String noteno3=note==null?null:note[1];
			String notedate3=note==null?null:note[2];
			// Passes only if note exists and all three parts are non-empty; the next check also
			// refreshes custname from the label through assignment inside the condition.
			if (TextUtils.isEmpty(noteid3)||TextUtils.isEmpty(noteno3)||TextUtils.isEmpty(notedate3)) {
				//判断是否获取了单据号
				Toast.makeText(this,"单据号获取有问题", Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(custname=tv_custname.getText().toString())||custid==null||houseid.equals("0")){

					Toast.makeText(this,"请先选择客户,店铺", Toast.LENGTH_SHORT).show();
			}else {
				// 将单据号，客户信息，店铺，价格类型，折扣等传给选择商品界面
				int size=adapter.getCount();
                String totalamt3 = tv_showSumAmount.getText().toString();
                String totalcurr3 = tv_showTotalMoney.getText().toString();
				// Hand number is upper-cased with all spaces removed; " ab 12 " becomes "AB12".
				// The remark is cleaned the same way here.
				String handno3= et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
				String remark3=et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
				Intent intent=new Intent(this,WaremQuickAdd2Activity.class);
				intent.putExtra("quick_flag", quick_flag);
				intent.putExtra("note", note);
				intent.putExtra("prov_pricetype", prov_pricetype);
				intent.putExtra("prov_discount", prov_discount);
				intent.putExtra("custid", custid);
				intent.putExtra("houseid", houseid);
				intent.putExtra("totalcurr", totalcurr3);
				intent.putExtra("totalamt", totalamt3);
				intent.putExtra("custname", custname);
				intent.putExtra("flag", flag);
				intent.putExtra("handno", handno3);
				intent.putExtra("remark", remark3);
				intent.putExtra("size",size);
				intent.putExtra("finalsum", finalSum);
				intent.putExtra("finalmoney", finalMoney);
				startActivityForResult(intent,0);
			}
			break;
		case R.id.img_wareouth_add_barcode://条码扫描

			// Here the note number comes from the label, and "note" carries that number string,
			// not the three-part array the other screens get.
			custname= tv_custname.getText().toString();
			String noteno = tv_noteNumber.getText().toString();
			if (TextUtils.isEmpty(noteno)) {
				Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();

			}else if (TextUtils.isEmpty(custname) || custid == null||houseid.equals("0")) {
				Toast.makeText(this, "请先选择客户,店铺", Toast.LENGTH_SHORT).show();
			} else {

				//扫码界面用以扫商品条码进行增加商品
				Intent intent = new Intent(this, WareinScanbarcodeActivity.class);
				intent.putExtra("note", noteno);
				intent.putExtra("prov_pricetype", prov_pricetype);
				intent.putExtra("prov_discount", prov_discount);
				intent.putExtra("scanBarcode_flag", scanBarcode_flag);
				intent.putExtra("custid", custid);
				intent.putExtra("houseid", houseid);
				startActivityForResult(intent, 0);
			}

			break;
		case R.id.img_wareouth_add_quickadd://快速添加商品

			// Shop must be chosen before customer; a custid of "0" counts as no customer.
			if (TextUtils.isEmpty(houseid)||houseid.equals("0")) {

					Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT)
							.show();

            } else if (TextUtils.isEmpty(tv_custname.getText().toString())||custid.equals("0")) {

                Toast.makeText(this, "请先选择客户信息", Toast.LENGTH_SHORT)
                        .show();
            } else {
				//快速增加商品
				String handno1= et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
				String remark1=et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
				Intent intt = new Intent(this,WaremQuickAddActivity.class);
				intt.putExtra("prov_pricetype", prov_pricetype);
				intt.putExtra("prov_discount", prov_discount);
				intt.putExtra("quick_flag", quick_flag);
                intt.putExtra("note", note);
                intt.putExtra("houseid", houseid);
				intt.putExtra("custid", custid);
				intt.putExtra("handno", handno1);
				//表示是哪边的快速加物状态
				intt.putExtra("flag","3");
				intt.putExtra("remark", remark1);
				startActivityForResult(intt, 0);
			}
			break;
		case R.id.img_common_back_option://返回按钮
			onBackPressed();
			break;
		case R.id.img_common_options_option:
			//右侧的展开的pop
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		case R.id.re_wareouth_commons_commit:

			// Commit needs a shop, a customer and at least one row; after that a confirm dialog
			// with flag 1 calls commit().
			if (!TextUtils.isEmpty(houseid)&&!houseid.equals("0")) {
                if(!TextUtils.isEmpty(custid)){
                    if(adapter.getCount() == 0){
                        Toast.makeText(WareouthAddActivity.this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
                    }else {
                        mPopupWindow.dismiss();
                        showDialog(1, "是否确定提交单据到收银台？");//是否提交


                    }
                }else {
                    Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT).show();
                }
            }else {
				Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.re_wareouth_jiezhang:

			// Checkout needs every part of note; WareouthPayActivity gets id, number, date, totals
			// and customer, and its result code 6 closes this screen too.
			if (note == null || note[0] == null || note[1] == null || note[2] == null) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			} else {
				String custName= tv_custname.getText().toString();//客户

                if(!houseid.equals("0")&&!TextUtils.isEmpty(custid)&&!TextUtils.isEmpty(custName)){
                    if(adapter.getCount() == 0){
                        Toast.makeText(WareouthAddActivity.this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();//无明细
                    }else {

                        mPopupWindow.dismiss();
                        String totalamt = tv_showSumAmount.getText().toString();
                        String totalcurr = tv_showTotalMoney.getText().toString();
                        String handno= et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
                        String remark=et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
                        Intent intent = new Intent(this, WareouthPayActivity.class);
                        intent.putExtra("noteid", note[0]);
                        intent.putExtra("noteno", note[1]);
                        intent.putExtra("notedate", note[2]);
                        intent.putExtra("houseid", houseid);
                        intent.putExtra("totalcurr", totalcurr);
                        intent.putExtra("totalamt", totalamt);
                        intent.putExtra("custid", custid);
                        intent.putExtra("houseid", houseid);
                        intent.putExtra("custname", custName);
                        intent.putExtra("flag", flag);
                        intent.putExtra("handno", handno);
                        intent.putExtra("remark", remark);
                        this.startActivityForResult(intent, 0);
                    }
                }else {
                    //提示选择客户和店铺
                    Toast.makeText(this,
                            "请选择客户和店铺信息", Toast.LENGTH_SHORT)
                            .show();
                }
			}
			break;
		case R.id.re_wareouth_update_discount:

			mPopupWindow.dismiss();
			// The discount entered there is checked before changeDiscount rewrites every row on
			// the server.
			showUpdateDialog();
			break;

		case R.id.re_wareouth_commons_zairu:

			mPopupWindow.dismiss();
			// Order loading needs shop and then customer, since GetOnNoteTask lists open orders of
			// custid and the stock option sends houseid.
			if (TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
				//先判断店铺，再判断客户，然后选择要载入的订单
				Toast.makeText(this, "请选店铺", Toast.LENGTH_SHORT).show();

			} else if (TextUtils.isEmpty(custid) || "0".equals(custid)) {

					Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT)
							.show();
			} else {
                //载入订单从第一页开始，清空之前的列表和统计
                onpage=1;
                // Resetting paging, counters and madapter makes GetOnNoteTask start at page 1 with
                // an empty seed list and a new adapter.
                listCustorderh.clear();
                showOnNumber=0;
                //重新创建订单适配器
                madapter=null;
                finalOntotal=0;
                finalOnSum=0;
                finalOnMoney=0.0;
				showGetOnNoteDialog();
			}

			break;
		case R.id.re_wareouth_shanchu:

			mPopupWindow.dismiss();
			// Flag 2 in showDialog leads to delete() after confirmation.
			showDialog(2,"单据删除后不能恢复,是否继续删除？");//是否删除
			break;
		case R.id.re_wareouth_note_revoke:
			//弹窗消除
			mPopupWindow.dismiss();
			//执行弹窗
			showDialog(3, "是否确定撤单？");

			break;
		case R.id.re_wareouth_dayin://未提交的单据不能打印
			// With statetag "0" the note is unpaid, so only a toast appears; any other state just
			// closes the popup.
			if (statetag.equals("0")) {
				Toast.makeText(this, "请先收款，收款之后才能打印！", Toast.LENGTH_SHORT).show();
			}else {
                //弹窗消除
				mPopupWindow.dismiss();
			}

			break;
		case R.id.re_wareouth_bgprinter://后台打印

			mPopupWindow.dismiss();
			break;
		case R.id.re_wareouth_note_settingprint://设置打印机
				mPopupWindow.dismiss();
				// Printer settings are opened for program id 1302 and the current shop.
				Intent intent2 = new Intent();
				intent2.setClass(WareouthAddActivity.this, SettingPrinterActivity.class);
				intent2.putExtra("PROGID", "1302");
				intent2.putExtra("HOUSEID", houseid);
				startActivity(intent2);
				mPopupWindow.dismiss();

			break;
		default:
			break;

		}
	}
	
	@Override
	public void onBackPressed() {
		// 只有单据号不为空才可以让返回 
		if(note!=null){
			//如果没有结账，就用广播将单据信息传递回上个界面
			if (!isPay) {
				String noteid=note[0];
				String noteno=note[1];
				String notedate=note[2];
				String statetag="0";
				String handno=et_zibianhao.getText().toString();
				String house= tv_shop.getText().toString();
				String cust= tv_custname.getText().toString();
				String operant=epname;
				String totalamt=tv_showSumAmount.getText().toString();
				String totalcurr=tv_showTotalMoney.getText().toString();
				String noteCharges= tv_charge.getText().toString();
				totalcurr= ArithUtils.add2(totalcurr, noteCharges);
				Intent it=new Intent();
				it.setAction("action.wareouthadd.back");
				Wareouth wareouth=new Wareouth(noteid, noteno, accid,
						notedate, houseid, operant, statetag,
						handno, totalamt, totalcurr,house);
				wareouth.setCustname(cust);
				it.putExtra("wareouth", wareouth);
				sendBroadcast(it);
				super.onBackPressed();
			}else {
				// Once paid, or without a note, the screen closes without the back broadcast.
				WareouthAddActivity.this.finish();
			}
		}else {
			WareouthAddActivity.this.finish();
			Toast.makeText(this, "网络信号不好，请重新进入当前界面获取单据号", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done and Next both save hand number and remark; returning false lets the system still
		// handle the editor action.
		if(actionId==EditorInfo.IME_ACTION_DONE){
			  //完成，进行自编号保存
			rightNowSave(3);
			
		}else if(actionId==EditorInfo.IME_ACTION_NEXT){
           //下一项，进行自编号保存
			rightNowSave(3);
		}
		return false;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every child screen is started with request code 0, so the choice is made on resultCode
		// alone.
		switch (resultCode) {
		case 3://销售人员返回值
		
			// The salesperson list is only joined into the label here; it is not saved through
			// rightNowSave.
			List<WaresaleMan> listChoice= (List<WaresaleMan>) data.getSerializableExtra("saleman");
			  if (listChoice==null) {
				  Toast.makeText(this, "没有选择销售人员", Toast.LENGTH_SHORT).show();
				  break;
			  }else {
				  // Names are joined with commas; picks named A, B and C show as "A,B,C".
				  StringBuffer sb=new StringBuffer();
				  for (int i = 0; i < listChoice.size(); i++) {
					  String epname=listChoice.get(i).getEpname();
					    if (i==0) {
						sb.append(epname);
					}else {
						sb.append(","+epname);
					} 
				}
				  tv_saleman.setText(sb.toString());
			}
			
			break;
		case 4://店铺返回值
			
			// An empty shop id clears and hides the balance; otherwise the shop is saved, which
			// then refreshes the balance.
			WareHouse store=(WareHouse) data.getSerializableExtra("store");
			housename=store.getHousename();//店铺名称
			tv_shop.setText(housename);
			houseid=store.getHouseid();//店铺id
			if (TextUtils.isEmpty(houseid)) {//如果店铺id获取失败就提示，并且把应收隐藏
				Toast.makeText(this, "获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
				tv_balcurr.setText("");
				re_balcurr.setVisibility(View.GONE);
			}else {//获取成功就进行同步操作，同步到服务器
				re_balcurr.setVisibility(View.VISIBLE);
				rightNowSave(1);
			}

			break;
		case 31:
			Customer cust=(Customer) data.getSerializableExtra("customer");
            //从客户哪得到价格的方式，以及折扣数，客户id，客户名称
            prov_pricetype=cust.getPricetype();
            prov_discount=cust.getDiscount();					    		
            custid=cust.getCustid();
            custname=cust.getCustname();
            
            tv_custname.setText(custname);
            if (TextUtils.isEmpty(custid)) {
				Toast.makeText(this, "获取客户资料失败,请重新选择客户", Toast.LENGTH_SHORT).show();
				tv_balcurr.setText("");
				re_balcurr.setVisibility(View.GONE);
			}else {
				re_balcurr.setVisibility(View.VISIBLE);
				rightNowSave(2);
			}
			break;
		case 13:
			//筛选界面返回值
			Bundle bundle=data.getBundleExtra("condition");
			load_wareid=bundle.getString("wareid");
			load_typeid=bundle.getString("typeid");
			load_brandid=bundle.getString("brandid");
			load_season=bundle.getString("season");
			load_product=bundle.getString("product");
			onLoadingNote("");
			break;
		case 14:
			String money=data.getStringExtra("chargeMoney");//销售费用
			tv_charge.setText(money);
			break;
			
			case RESULTCODE_DEPARTMENT:
				// A department without an id clears the label and is not saved.
				Salecode mSalecode=(Salecode) data.getSerializableExtra("depart");
				String depart=mSalecode.getSalename();//部门名称
				tv_department.setText(depart);
				dptid=mSalecode.getSaleid();//部门id
				if (TextUtils.isEmpty(dptid)) {//部门获取失败，进行提示，重新选择
					tv_department.setText("");
					Toast.makeText(this, "获取部门失败,请重新选择！", Toast.LENGTH_SHORT).show();
				}else {
					rightNowSave(4);
				}

				break;

		case 5://刷新列表
			// Result 5 and RESULT_OK both drop the rows and reload from page 1.
			listWareoutm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			new MyTask().execute();
			break;
		// RESULT_OK is handled like 5: the details reload from page 1.
		case RESULT_OK://刷新列表
			page = 1;
			listWareoutm.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			new MyTask().execute();
			break;
		case 6://直接关闭当前界面
			// Passes 6 up so the caller can close in turn.
			this.setResult(6);//界面关闭时会有返回值
			this.finish();//关闭界面
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Two lists share this handler: the detail list opens the row editor, and the order dialog
		// list loads the picked order.
		if (parent.getId()==lv_wareoutadd.getId()) {
			Intent intent=new Intent(WareouthAddActivity.this,WareoutmModi2Activity.class);
			Wareoutm wareoutm=(Wareoutm) lv_wareoutadd.getItemAtPosition(position);
			intent.putExtra("accid", accid);
			intent.putExtra("note", note);
			intent.putExtra("position", position);
			intent.putExtra("prov_pricetype", prov_pricetype);
			intent.putExtra("prov_discount",prov_discount);
			intent.putExtra("flag", flag);
			String wareoutmid=wareoutm.getId();
			intent.putExtra("wareoutm", wareoutm);
			intent.putExtra("wareoutmid", wareoutmid);
			intent.putExtra("custid", custid);
			intent.putExtra("statetag", statetag);
			intent.putExtra("houseid", houseid);
			intent.putExtra("quick_flag", quick_flag);
			intent.putExtra("wareid", wareoutm.getWareid());
			intent.putExtra("saleid", wareoutm.getSaleid());
			WareouthAddActivity.this.startActivityForResult(intent,0);
		}else if (parent.getId()==lv_dialog.getId()) {
			// Dismissing and nulling the order dialog makes the next showGetOnNoteDialog build a
			// new one.
			if (onNotedialog.isShowing()&&onNotedialog!=null) {
				onNotedialog.dismiss();
				onNotedialog=null;
			}
			Custorderh custorderh=(Custorderh) lv_dialog.getItemAtPosition(position);
			String cust_noteno=custorderh.getNoteno();
			// An order without a number cannot be loaded, so only a toast is shown.
			if (cust_noteno==null||cust_noteno.equals("")) {
				Toast.makeText(this, "客户订单获取失败,请重新获取！", Toast.LENGTH_SHORT).show();
			}else {
				
				onLoadingNote(cust_noteno);
			}
			
		}
		
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// lastVisibleItem is one past the last visible position; with first 10 and 8 visible it is
		// 18, so 17 rows plus the footer means the end is reached.
		this.totalItemCount=totalItemCount;
		lastVisibleItem=firstVisibleItem+visibleItemCount;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Loads only when the end is visible, scrolling has stopped and no load is running;
		// isLoading is set first to block repeats.
		if (lastVisibleItem==totalItemCount&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&!isLoading) {
			isLoading=true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();
		}		
	}
	
	private void onLoad() {
		
		// When every row the server reported is loaded, for example 45 of 45, paging stops with a
		// toast; otherwise the next page is requested.
		if (showNumber==finaltotal) {
			isLoading=false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(this.getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else {
			new MyTask().execute();
		}

	}
	
	private void getPopuoWindowInstance() {
        // The popup is built once; its item visibility is set at creation and depends on statetag
        // and qxparam_syt at that moment.
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } else {
            initPopupWindow();
        }
    }
	
	private void initPopupWindow() {
        View popupWindow=LayoutInflater.from(this).inflate(R.layout.popup_window_wareouth, null);
		mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable plus a background drawable lets touches outside close the popup.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_jiezhang=(RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_jiezhang);//结账
		re_shanchu=(RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_shanchu);//删除
		re_dayin=(RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_dayin);//打印
		re_zairu=(RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_commons_zairu);//载入订单
		re_update_discount=(RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_update_discount);//更改折扣
		re_revoke=(RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_note_revoke);//撤单
		re_setting=(RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_note_settingprint);//设置打印机
	    re_commit=(RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_commons_commit);
	    re_bgPrinter=(RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_bgprinter);
	    re_zairu.setVisibility(View.VISIBLE);
	    re_commit.setVisibility(View.VISIBLE);
	    re_revoke.setOnClickListener(this);
	    re_dayin.setOnClickListener(this);
	    re_setting.setOnClickListener(this);
	    re_bgPrinter.setOnClickListener(this);
	    re_commit.setOnClickListener(this);
		re_update_discount.setOnClickListener(this);
		re_jiezhang.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_zairu.setOnClickListener(this);
		// A paid note ("1") offers only printing and printer items; revoke appears only for
		// levelid "0" on a note marked as today's.
		if (statetag.equals("1")) {
			re_zairu.setVisibility(View.GONE);
			re_update_discount.setVisibility(View.GONE);
			re_shanchu.setVisibility(View.GONE);
			re_jiezhang.setVisibility(View.GONE);
			re_commit.setVisibility(View.GONE);
			
			re_dayin.setVisibility(View.VISIBLE);
			re_setting.setVisibility(View.VISIBLE);
			re_bgPrinter.setVisibility(View.VISIBLE);
			if (levelid.equals("0")&&isToday.equals("1")) {
				re_revoke.setVisibility(View.VISIBLE);
			}
		}else {
			// For an open note the permission digit chooses between commit to cashier (1) and
			// checkout (anything else).
			if (qxparam_syt==1) {
				re_jiezhang.setVisibility(View.GONE);
				re_commit.setVisibility(View.VISIBLE);
				}else {
					re_jiezhang.setVisibility(View.VISIBLE);
					re_commit.setVisibility(View.GONE);
				}
		   re_zairu.setVisibility(View.VISIBLE);
		}
	}
	
	private void showUpdateDialog() {
		// Local dialog shadows the loading dialog field; it closes only after a discount passes
		// every check.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_update_discount);
		final EditText et=(EditText) dialog.findViewById(R.id.et_custom_update_discount);
		
		Button btn=(Button) dialog.findViewById(R.id.btn_custom_update_discount);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 更新折扣按钮
				
				String newDiscount=et.getText().toString().trim().replace(" ", "");
				if (TextUtils.isEmpty(newDiscount)) {
					Toast.makeText(WareouthAddActivity.this, "请输入将要修改的折扣！", Toast.LENGTH_SHORT).show();
				}else if (newDiscount.equals(".")||newDiscount.charAt(0)=='.') {
					Toast.makeText(WareouthAddActivity.this, "请输入正确的折扣格式！", Toast.LENGTH_SHORT).show();
					et.setText("");
				}else if (Integer.parseInt(Character.toString(newDiscount.charAt(0)))>1) {
					et.setText("");
					Toast.makeText(WareouthAddActivity.this, "请输入小于1的折扣数", Toast.LENGTH_SHORT).show();
				}else if (newDiscount.length()>1&&newDiscount.charAt(0)!='0') {
						et.setText("");
						Toast.makeText(WareouthAddActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
					}else if (newDiscount.length()>1&&newDiscount.charAt(1)!='.') {
						et.setText("");
						Toast.makeText(WareouthAddActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
					}else if (newDiscount.length()>1&&newDiscount.equals("0.")) {
						et.setText("");
						Toast.makeText(WareouthAddActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
					}else if (Double.parseDouble(newDiscount) <Double.parseDouble(Constants.YHRATE)) {
						et.setText("");
						Toast.makeText(WareouthAddActivity.this, "折扣不能低于最低优惠率", Toast.LENGTH_SHORT).show();
					}else {
					dialog.dismiss();
					// Only a value that passed every check reaches the server.
					changeDiscount(newDiscount);
					}
			}
		});
		dialog.show();
	}
	/**
	 * Posts custordertoout with this note's number and the order number, adding houseid only when
	 * the stock box is ticked; cb_dialog_kc comes from showGetOnNoteDialog.
	 */
	private void onLoadingNote(final String loadingNoteno) {
		//载入订单的线程操作
		if (note==null) {
			Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			return;
		}
		// The note number is read here, before the worker thread starts.
		final String noteno=note[1];
		new Thread(new Runnable() {
			

			@Override
			public void run() {
				// showProgressBar posts to the UI thread, so it can be called from this worker.
				showProgressBar();
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("orderno", loadingNoteno);
					if (cb_dialog_kc.isChecked()) {
						jsonObject.put("houseid", houseid);
					}
					
					String response= HttpUtils.doPost("custordertoout", jsonObject,0);
					JSONObject json=new JSONObject(response);
					if (json.has("syserror")) {
	                    final String syserror=json.getString("syserror");
	                    runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
			                    ShowDialog.showPromptDialog(WareouthAddActivity.this,accid,accname,syserror);
							}
						});
						
					}else {
						int i=json.getInt("result");
						final String msg=json.getString("msg");
						if(i==1){
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(WareouthAddActivity.this, "载入成功", Toast.LENGTH_SHORT).show();
									// After the merge the rows reload from page 1; isOnLoadingNote
									// lets MyTask refresh the display even if the reload comes
									// back empty.
									page=1;
									listWareoutm.clear();
									list.clear();
									adapter.notifyDataSetChanged();
									isOnLoadingNote=true;
									if (!TextUtils.isEmpty(loadingNoteno)) {
										//显示载入的订单号
										tv_noteno0.setVisibility(View.VISIBLE);
										// The loaded order number is shown in brackets; order A12
										// reads "[A12]".
										tv_noteno0.setText("["+loadingNoteno+"]");
									}
									new MyTask().execute();
								}
							});
						}else {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareouthAddActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
							
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
						}
					});
				}
				
			}
		}).start();
	}
	private void showGetOnNoteDialog() {
		
			// The dialog object is reused while it exists, but its content is rebuilt each time,
			// so views and listeners are fresh.
			if (onNotedialog==null) {
				onNotedialog=new Dialog(this);
				onNotedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
			// With list2 null, an empty first page leads GetOnNoteTask to show zero counts.
			list2=null;
			onNotedialog.setContentView(R.layout.custom_dialog_listview_new);
			lv_dialog=(ListView) onNotedialog.findViewById(R.id.lv_dialog);
			tv_diaologShowRecord=(TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_showRecord);//显示数量
			tv_dialogTotalRecord=(TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_totalRecord);//总数量
			tv_dialogTotalSum=(TextView) onNotedialog.findViewById(R.id.tv_dialoglistview_totalSum);//总数量
			tv_dialogTotalMoney=(TextView) onNotedialog.findViewById(R.id.tv_dialoglistview_totalMoney);
			TextView tv_dialog_title=(TextView) onNotedialog.findViewById(R.id.tv_dialog_title);//标题
			cb_dialog_kc=(CheckBox) onNotedialog.findViewById(R.id.cb_dialog_kc);
			tv_dialog_title.setText("选择定单");
			onNotedialog.show();
			MyScrollListener mListener=new MyScrollListener();
			lv_dialog.setOnScrollListener(mListener);
			lv_dialog.setOnItemClickListener(this);
			// The stock box starts ticked unless the last saved choice says otherwise; each change
			// is committed to spFilter at once.
			cb_dialog_kc.setChecked(spFilter.getBoolean("isLoadingKc", true));
			cb_dialog_kc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					spFilter.edit().putBoolean("isLoadingKc", isChecked).commit();
				}
			});
			// The first page of open orders is requested as soon as the dialog appears.
			new GetOnNoteTask().execute();
	
	}
	public void showOnNumber() {
		tv_diaologShowRecord.setText(""+showOnNumber);
		tv_dialogTotalRecord.setText(""+finalOntotal);
		// The not yet sent amount comes from ArithUtils.sub on the ordered and sent totals, and
		// the money is rounded to two decimals.
		String unFinishSum=ArithUtils.sub(""+finalOnSum, ""+finalFactSum);
		tv_dialogTotalSum.setText(finalOnSum+" 已发:"+finalFactSum+" 未发:"+unFinishSum);
		String mFinalMoney=ArithUtils.convert(finalOnMoney);//四舍五入两位小数点后
			tv_dialogTotalMoney.setText(mFinalMoney);
	}

	private void commit() {
		// 提交
		if (note==null) {
			Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			return;
		}
		// All values are captured on the UI thread; the worker uses only these copies and houseid.
		final String noteid=note[0];
		final String noteno=note[1];
		final String notedate=note[2];
		final String custname= tv_custname.getText().toString();
		final String totalamt=tv_showSumAmount.getText().toString();
		final String totalcurr=tv_showTotalMoney.getText().toString();
		final String handno= et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		// Unlike the hand number, the remark keeps its case here.
		final String remark=et_remark.getText().toString().trim().replace(" ", "");
		
		new Thread(new Runnable() {
			
			

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("zt", 0);
					jsonObject.put("houseid", houseid);
					jsonObject.put("ntid", 1);
				    // Remark and hand number are sent only when not empty.
				    if (!TextUtils.isEmpty(remark)) {
						jsonObject.put("remark", remark);
					}
				    if (!TextUtils.isEmpty(handno)) {
						jsonObject.put("handno", handno);
					}
					String response= HttpUtils.doPost("submitwareouth", jsonObject,0);
					JSONObject json=new JSONObject(response);
					if (json.has("syserror")) {
	                    final String syserror=json.getString("syserror");
	                    runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
			                    ShowDialog.showPromptDialog(WareouthAddActivity.this,accid,accname,syserror);
							}
						});
						
					}else {
						int i=json.getInt("result");
						final String msg=json.getString("msg");
						if(i==1){
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareouthAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									Intent it=new Intent();
									// On success a Wareouth with statetag "3" is broadcast as
									// "action.wareouthadd.commit" and the screen closes.
									Wareouth wareouth = new Wareouth(noteid, noteno,
											accid, notedate, houseid, epname, "3",
											handno, totalamt, totalcurr, housename);
									wareouth.setCustname(custname);
									it.putExtra("wareouth", wareouth);
									it.setAction("action.wareouthadd.commit");
									sendBroadcast(it);
									WareouthAddActivity.this.finish();
								}
							});
						}else {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareouthAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * Flag 1 commits, 2 deletes and any other value revokes; with setCancelable(false) one of the
	 * two buttons must be pressed. The parameter shadows the class constant.
	 */
	public void showDialog(final int flag,String msg) {  
		AlertDialog.Builder builder=new AlertDialog.Builder(WareouthAddActivity.this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		//确定
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (flag==1) {
					commit();
				}else if (flag==2) {
					delete();
				}else {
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

	protected void revoke() {
		new Thread(new Runnable() {
			
			

			@Override
			public void run() {
				// Uses the noteNumber field set by MyNoteNumberTask and shows no loading dialog.
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteNumber);
					jsonObject.put("ntid", 1);
					String response= HttpUtils.doPost("wareouthcancel", jsonObject,0);
					JSONObject json=new JSONObject(response);
					if (json.has("syserror")) {
	                    final String syserror=json.getString("syserror");
	                    runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
			                    ShowDialog.showPromptDialog(WareouthAddActivity.this,accid,accname,syserror);
							}
						});
						
					}else {
						int i=json.getInt("result");
						final String msg=json.getString("msg");
						if(i==1){
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Totals are read from the labels and broadcast with position
									// 0 as "action.wareouthmodi.revoke" before the screen closes.
									String totalamt= tv_showSumAmount.getText().toString();
									String totalcurr=tv_showTotalMoney.getText().toString();
									Toast.makeText(WareouthAddActivity.this, "撤单成功", Toast.LENGTH_SHORT).show();
									Intent it= new Intent();
									it.putExtra("operant", epname);
									it.putExtra("position", 0);
									it.putExtra("totalamt", totalamt);
									it.putExtra("totalcurr", totalcurr);
									it.setAction("action.wareouthmodi.revoke");
									sendBroadcast(it);
									WareouthAddActivity.this.finish();
								}
							});
						}else {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(WareouthAddActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
							
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	private void delete() {
		//删除单据
		if (note==null) {
			Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both id and number go to delwareouthbyid with the operator as lastop.
		final String noteid=note[0];
		final String noteno=note[1];
		
		new Thread(new Runnable() {
			
			

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("lastop", epname);
					jsonObject.put("ntid", 1);
					
					String response= HttpUtils.doPost("delwareouthbyid", jsonObject,0);
					JSONObject json=new JSONObject(response);
					if (json.has("syserror")) {
	                    final String syserror=json.getString("syserror");
	                    runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
			                    ShowDialog.showPromptDialog(WareouthAddActivity.this,accid,accname,syserror);
							}
						});
						
					}else {
						int i=json.getInt("result");
						final String msg=json.getString("msg");
						if(i==1){
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// On success the screen just closes and sends no broadcast.
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareouthAddActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									// 直接关闭当前界面
									WareouthAddActivity.this.finish();
								}
							});
						}else {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareouthAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	
	public void showNumber(){
		// Pushes the cached counters to the labels; every path that changes rows or totals calls
		// this afterwards.
		tv_totalRecord.setText(""+finaltotal);
		tv_showRecord.setText(""+showNumber);
		tv_showSumAmount.setText(""+finalSum);
		tv_showSKC.setText(""+finalSKC);
		String mFinalMoney=ArithUtils.convert(finalMoney);//四舍五入保留两位小数点
		// Pads the money to two decimals; "12.5" has its dot at 2 and length 4, 4-2-1 is 1, so it
		// shows "12.50".
		int lastIndexOf=mFinalMoney.lastIndexOf(".");
		int length=mFinalMoney.length();
		if (length-lastIndexOf-1==1) {
			tv_showTotalMoney.setText(mFinalMoney+"0");
		}else {
			tv_showTotalMoney.setText(mFinalMoney);
		}
	}

	 //广播接收者的编写
	class MybroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Patches rows and totals without a server round trip; each adapter total call gets a
			// mode of 1, 2 or 3 by action.
			String action=intent.getAction();//传递出来的值
			if (action.equals("action.wareoutmadd")) {
				wareoutm=(Wareoutm) intent.getSerializableExtra("wareoutm");
				showNumber=adapter.addItem(wareoutm);//增加商品
				// An added row raises the server count by one, so paging still ends when
				// showNumber meets finaltotal.
				finaltotal=finaltotal+1;
				finalSum=adapter.getTotalAmount(1);
				finalMoney=adapter.getTotalMoney(1);
				showNumber();
				
			}
			else if ("action.wareoutmmodi".equals(action)) {
				wareoutm = (Wareoutm) intent.getSerializableExtra("wareoutm");
		
				int position = intent.getIntExtra("position", 0);
				boolean isChecked=intent.getBooleanExtra("isChecked", false);
				// When the editor asks for a reload, every row is fetched again from page 1
				// instead of patching the one row.
				if (isChecked) {//需要重新加载数据
					page=1;
					listWareoutm.clear();
					list.clear();
					adapter.notifyDataSetChanged();
					new MyTask().execute();
				}else {
				//更新数量
				showNumber = adapter.upData(position, wareoutm);
				finalSum=adapter.getTotalAmount(2);
				finalMoney=adapter.getTotalMoney(2);
				showNumber();
					}
			}else if (action.equals("action.wareoutmdelete")) {
				int position = intent.getIntExtra("position", 0);
				showNumber=adapter.deleteData(position);
				// The count is lowered so the end-of-data check in onLoad still holds after a
				// delete.
				finaltotal=finaltotal-1;
				finalSum=adapter.getTotalAmount(3);
				finalMoney=adapter.getTotalMoney(3);
				showNumber();
			}
			
		}
		
	}

	   
	/**
	 * Loads detail rows page by page. onPreExecute seeds rows from the shown list, doInBackground
	 * appends one page and returns the whole list, and onPostExecute removes duplicates and shows
	 * it. It returns null on server error, zero total or exception.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Wareoutm>>{
			
			private String noteNumber;
			private ArrayList<Wareoutm> rows;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Set again here because loads started outside the scroll handler must also block
				// scroll loads.
				isLoading=true;
				// The copy is taken on the UI thread before the background step adds to it.
				rows=new ArrayList<Wareoutm>(list);
			}

			@Override
			protected void onPostExecute(ArrayList<Wareoutm> result) {
				super.onPostExecute(result);
				// Nulling the shared dialog makes the next showProgressBar create a new one.
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
					dialog=null;
				}
				if (result==null) {
					isLoading=false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					// A null result normally leaves the list as it is. Only right after an order
					// load is the adapter refreshed with the emptied list. The flag is then reset,
					// so later empty fetches are ignored again.
					if (isOnLoadingNote) {
						isOnLoadingNote=false;
						adapter.onDataChange(list);
						showNumber();
					}
				} else {
					//去掉重复的明细
					for (int i=0;i<result.size();i++){ 
						  for (int j = result.size() - 1 ; j > i; j --){ 
					           if(result.get(i).getId().equals(result.get(j).getId())){ 
					        	   result.remove(j); 
					           } 
					       } 
					} 
					
					// list now refers to the same object as the adapter, so clearing list
					// empties the adapter's rows.
					list=result;
					// Counts rows held so far across pages, not only this page.
					showNumber=result.size();
					
	                if(adapter==null){
	                	adapter=new Wareoutm2Adapter(WareouthAddActivity.this, result,lv_wareoutadd,quick_flag);
	                    lv_wareoutadd.setAdapter(adapter);
	                    showNumber();//显示表格的数量，本页数量，skc数量
	                    isLoading=false;
	                }else {
	                	adapter.onDataChange(result);
	                    showNumber();
	                    isLoading=false;
	                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
	                }
				
				}

			}

			@Override
			protected ArrayList<Wareoutm> doInBackground(String... params) {
				showProgressBar();
				// The note number is taken from the label.
				noteNumber= tv_noteNumber.getText().toString();
				String fieldlist="a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,e.salename,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteNumber);
					jsonObject.put("page", page);
					// Page size is Constants.ROWS; page and order decide which slice arrives.
					jsonObject.put("rows", Constants.ROWS);
					jsonObject.put("sizenum", 0);
					jsonObject.put("sort","id");
					jsonObject.put("order", order);
					jsonObject.put("fieldlist", fieldlist);
					if (isSort) {
						jsonObject.put("sortid", 1);
					}
					String response= HttpUtils.doPost("wareoutmcolorsumlist", jsonObject,0);
					JSONObject json=new JSONObject(response);
					if (json.has("syserror")) {
	                    final String syserror=json.getString("syserror");
	                    runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(WareouthAddActivity.this,accid,accname,syserror);
							}
						});
						
					}else {
						// Counts and sums cover the whole note, so the footer totals are correct
						// before all pages load.
						finaltotal=json.getInt("total");
						finalSum=json.getInt("totalamt");
						finalMoney=ArithUtils.format(json.getDouble("totalcurr"));

						// A total of 0 leaves page unchanged and returns null, which keeps the
						// shown list.
						if (finaltotal >= 1) {
							page++;
							JSONArray jsonArray=json.getJSONArray("rows");
							
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject obj=(JSONObject)jsonArray.get(j);
								// Server fields use upper-case keys; a missing key throws and ends
								// in the network toast.
								String id=obj.getString("ID");
															
								String noteno=noteNumber;
								String accid="";
								String wareid=obj.getString("WAREID");
								String warename=obj.getString("WARENAME");
								String colorid=obj.getString("COLORID");
								// Rows carry no size, so size id and size name stay empty and
								// accid is blank.
								String sizeid="";
								String amount=obj.getString("AMOUNT");
								String wareno=obj.getString("WARENO");
								String wareunit=obj.getString("UNITS");
								String discount=obj.getString("DISCOUNT");
								String price=obj.getString("PRICE");
								String colorname=obj.getString("COLORNAME");
								String curr=obj.getString("CURR");
								String sizename="";
								String price0=obj.getString("PRICE0");
								String imagename0=obj.getString("IMAGENAME0");
								String salename=obj.getString("SALENAME");
								String saleid=obj.getString("SALEID");
								Wareoutm wareoutm=new Wareoutm(id, noteno, accid, wareid, colorid, sizeid, amount, discount, wareunit, curr, price0, warename, colorname, sizename, wareno);
								wareoutm.setImagename(imagename0);
								wareoutm.setPrice(price);
								wareoutm.setSalename(salename);
								wareoutm.setSaleid(saleid);
								// Rows build up across pages and the whole list is returned.
								// Before a fresh load from page 1, list must be cleared and
								// page set to 1 together, or the old rows stay.
								rows.add(wareoutm);

							}
							return rows;
						}
					}					
					
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
				return null;
			}
		}

	/**
	 * Pages the customer's open orders for the picker dialog the same way MyTask pages the rows,
	 * seeding from listCustorderh and returning the whole list.
	 */
	class GetOnNoteTask extends AsyncTask<String, Void,List<Custorderh>>{

		
		private List<Custorderh> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isOnLoading=true;
			// With listCustorderh emptied before the dialog opens, the first page starts from
			// nothing.
			rows=new ArrayList<Custorderh>(listCustorderh);
		}

		@Override
		protected void onPostExecute(List<Custorderh> result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
			{
				dialog.cancel();

			}
			if (result==null) {

				// On a null result the adapter is rebuilt on list2; counters are zeroed only when
				// no earlier page exists.
				madapter=new CustorderhAdapter(WareouthAddActivity.this, list2);
		    	lv_dialog.setAdapter(madapter);
				isOnLoading=false;
				if (list2==null) {
					showOnNumber=0;
					finalOnMoney=0.0;
					finalOnSum=0;
					showOnNumber();
				}
			} else {

				// Both fields point at the merged list, so the next page starts from it.
				list2=result;
				listCustorderh=result;
				showOnNumber=result.size();
				
                if(madapter==null){
                	madapter=new CustorderhAdapter(WareouthAddActivity.this, result);
                    lv_dialog.setAdapter(madapter);
                    showOnNumber();//显示订单的数量和金额
                    isOnLoading=false;
                }else {
                	madapter.onDataChange(result);

                    showOnNumber();
                    isOnLoading=false;
                }
			
			}

		}

		@Override
		protected List<Custorderh> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", onpage);
				// Orders come sorted by date and then id, ascending, for the current custid only.
				jsonObject.put("sort", "notedate,id");
				jsonObject.put("rows", Constants.ROWS);

				jsonObject.put("order", "asc");
				jsonObject.put("custid", custid);
				jsonObject.put("fieldlist", "a.id,a.accid,a.noteno,b.custname,a.statetag,a.operant,a.notedate,a.totalamt,a.totalcurr,a.totalfactamt");
				String response= HttpUtils.doPost("custorderhnotover", jsonObject,0);
				JSONObject json=new JSONObject(response);	
				if (json.has("syserror")) {
                    final String syserror=json.getString("syserror");
                    runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
		                    ShowDialog.showPromptDialog(WareouthAddActivity.this,accid,accname,syserror);
						}
					});
					
				}else {
					finalOntotal=json.getInt("total");


				if (finalOntotal >= 1) {
					onpage++;
					// Sums are read only when the answer has rows.
					finalOnSum=json.getInt("totalamt");
					finalFactSum=json.getInt("totalfactamt");
					finalOnMoney=ArithUtils.format(json.getDouble("totalcurr"));
					JSONArray jsonArray=json.getJSONArray("rows");
					
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject obj=jsonArray.getJSONObject(j);
						String noteId=obj.getString("ID");
						// This assigns the activity's accid field, not a local.
						accid=obj.getString("ACCID");
						String noteNo=obj.getString("NOTENO");
						String notedate=obj.getString("NOTEDATE");
						String custName=obj.getString("CUSTNAME");
						String operant=obj.getString("OPERANT");
						String statetag=obj.getString("STATETAG");
						String totalamt=obj.getString("TOTALAMT");
						String totalcurr=obj.getString("TOTALCURR");
						String totalfactamt=obj.getString("TOTALFACTAMT");

						Custorderh custorderh=new Custorderh(noteId, noteNo, accid, notedate, operant, statetag, totalamt, totalcurr, custName);
						custorderh.setTotalfactamt(totalfactamt);
						rows.add(custorderh);

					}
					return rows;
				}
				
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
		
		// 对订单滑动事件进行监听
		class MyScrollListener implements AbsListView.OnScrollListener {
			

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same end-of-list test as the detail list, using the dialog's own counters and
				// isOnLoading.
				if (onLastVisibleItem==onTotalItemCount&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&!isOnLoading) {
					isOnLoading=true;
					onLoadDialog();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				onLastVisibleItem=firstVisibleItem+visibleItemCount;
				onTotalItemCount=totalItemCount;
				
			}


			private void onLoadDialog() {
				// 订单显示数量进行判断
				if (showOnNumber==finalOntotal) {
					
					Toast toast = Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else {
					
					new GetOnNoteTask().execute();
				}
			}
		}
		//显示数量更改
	@Override
	public void showNumberChanged() {
		// Steps the counters back one row: page drops by one unless already 0, showNumber and
		// finaltotal lose one, and the sums come from the adapter in delete mode 3.
		super.showNumberChanged();

		if (page==0) {
			page=0;
		}else {
			page=page-1;
		}
		showNumber=showNumber-1;	
		finaltotal=finaltotal-1;		
		finalSum=adapter.getTotalAmount(3);
		finalMoney=adapter.getTotalMoney(3);
		showNumber();
	}
	//在界面线程中显示加载框
	public void showProgressBar(){

			// Callable from any thread since it posts to the UI thread; it reuses the shared
			// dialog if one exists and creates it otherwise.
			runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (dialog!=null) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
						
				}else {
					dialog=LoadingDialog.getLoadingDialog(WareouthAddActivity.this);
					dialog.show();
				}
			}
		});
		}
	//即时保存店铺、客户、自编号和备注、部门
 	private void rightNowSave(final int flag) {
		// Without a note nothing can be saved, so every flag returns quietly.
		if (note==null) {
			return;
		}
		final String noteid=note[0];
		final String noteno=note[1];
		// Compares with the last saved values; with saved "A1" and "", typing remark "X" sends
		// only the remark, and no change at all sends nothing.
		if (flag==3) {//自编号和备注
			 handno= et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			 remark=et_remark.getText().toString().trim().replace(" ", "");
			 // With both fields empty and nothing saved before, no request is made.
			 if (TextUtils.isEmpty(handno)&&TextUtils.isEmpty(remark)
					&&TextUtils.isEmpty(lastHandno)&&TextUtils.isEmpty(lastRemark)) {
				return;
			}else{
				if (TextUtils.isEmpty(lastHandno)) {
					lastHandno="";
				}
				if (TextUtils.isEmpty(lastRemark)) {
					lastRemark="";
				}
				if (TextUtils.isEmpty(handno)) {
					handno="";
				}
				if (TextUtils.isEmpty(remark)) {
					remark="";
				}
				if (lastHandno.equals(handno)&&lastRemark.equals(remark)) {
					return;
				}
				if (lastHandno.equals(handno)) {
					isSameHandno=true;
				} else {
					isSameHandno=false;
				}
				if (lastRemark.equals(remark)) {
					isSameRemark=true;
					
				} else {
					isSameRemark=false;
				}
			}
		}
		// Runs one update for the given flag: 1 shop, 2 customer, 3 hand number and remark, 4
		// department.
		new Thread(new Runnable() {

			private String message;

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("ntid", 1);
					if (flag==1) {//店铺
						change_tag=0;
						jsonObject.put("houseid", houseid);
					}else if (flag==2) {//客户
						// Only a customer change sets change_tag to 1, which later makes
						// BalcurrTask reapply the discount.
						change_tag=1;
						jsonObject.put("custid", custid);
					}else if (flag==3) {//自编号和备注
						change_tag=0;
							if (!isSameHandno) {
								jsonObject.put("handno", handno);
							}
							if (!isSameRemark) {
								jsonObject.put("remark", remark);
							}
					}else if (flag==4) {//部门
							change_tag=0;
							jsonObject.put("dptid", dptid);
						}

					String response= HttpUtils.doPost("updatewareouthbyid", jsonObject,0);
					JSONObject json=new JSONObject(response);
					
					
					if (json.has("syserror")) {
	                    final String syserror=json.getString("syserror");
	                    runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
			                    ShowDialog.showPromptDialog(WareouthAddActivity.this,accid,accname,syserror);
							}
						});
						
					}else {
						int i=json.getInt("result");
						final String msg=json.getString("msg");
						if(i==1){
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// The saved values update only after success, so a failed save is
							// tried again next time.
							if (flag==3) {
								lastHandno=handno;
								lastRemark=remark;
							}
							// change_tag is always 0 or 1 here, so every successful save refreshes
							// the balance.
							if (change_tag==1||change_tag==0) {
								new BalcurrTask().execute();
							}
							
							
						}else {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareouthAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * Posts changewareoutmdisc for the whole note; on success the rows reload from page 1, and
	 * MyTask's onPostExecute closes the loading dialog.
	 */
	protected void changeDiscount(final String discount) {

		// 修改整单商品折扣
		
		if (note==null) {
			Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			return;
		}
		 // Only the note number is sent; the note id is not part of the request.
		 final String s=note[0];
		 final String noteno=note[1];

		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
			showProgressBar();
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("discount", discount);
					String response= HttpUtils.doPost("changewareoutmdisc", jsonObject,0);
					JSONObject json=new JSONObject(response);
					if (json.has("syserror")) {
	                    final String syserror=json.getString("syserror");
	                    runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
			                    ShowDialog.showPromptDialog(WareouthAddActivity.this,accid,accname,syserror);
							}
						});
						
					}else{
						int i=json.getInt("result");
						if (i==1) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									page=1;
									list.clear();
									listWareoutm.clear();
									adapter.notifyDataSetChanged();
									new MyTask().execute();
								}
							});
							
							}else {
								final String msg=json.getString("msg");
								runOnUiThread(new Runnable() {
									
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(WareouthAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 *自定义异步任务获取应收的
	 */
	private class BalcurrTask extends AsyncTask<String, Void, String[]> {

		/**
		 * Shows the balance from result[0]; after a customer change it then applies that
		 * customer's discount to every row.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result!=null) {
				tv_balcurr.setText(result[0]);	
			}
			if (change_tag==1) {
				//更改折扣
				changeDiscount(prov_discount);
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			// Posts getwareoutcheck with the noteNumber field and the shop if set; on result 1 or
			// more it returns {balance, credit, credit flag, total}, and only index 0 is
			// displayed.
			showProgressBar();
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				if (!TextUtils.isEmpty(houseid)) {
					jsonObject.put("houseid", houseid);
				}
				
				String response= HttpUtils.doPost("getwareoutcheck", jsonObject,0);
				JSONObject json=new JSONObject(response);
				if (json.has("syserror")) {
                    final String syserror=json.getString("syserror");
                    runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
		                    ShowDialog.showPromptDialog(WareouthAddActivity.this,accid,accname,syserror);
						}
					});
					
					
				} else {
					int i=json.getInt("result");
					if (i>=1) {
						String totalcurr=json.getString("TOTALCURR");
						String balcurr=json.getString("BALCURR");
						String creditcurr=json.getString("CREDITCURR");
						String creditok=json.getString("CREDITOK");
						
						String [] ss={balcurr,creditcurr,creditok,totalcurr};
						return 	ss;			
					} 
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
				
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
						
			}
			return null;
		}

	}

	/**
	 * 自定义异步任务获取单据号
	 */
	class MyNoteNumberTask extends AsyncTask<String, Void, String[]> {

		/**
		 * A null result closes the screen unless the server sent an error, which keeps its prompt
		 * open; success stores the three note parts and shows number and date.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog=null;
			}
			
			if (result==null) {
				note=result;
				if (syserror==null||syserror.equals("")) {

					WareouthAddActivity.this.finish();
				}
				
			} else {
				note=result;				
                noteId=note[0];
                noteNumber=note[1];
                noteDate=note[2];
                tv_noteNumber.setText(result[1]);
                tv_noteDate.setText(result[2]);
                // The operator is the default salesperson label.
                tv_saleman.setText(epname);
			}

		}

		/**
		 * Posts addwareouth with the shop id and returns {ID, NOTENO, NOTEDATE} on result 1;
		 * server errors are stored in syserror for onPostExecute.
		 */
		@Override
		protected String[] doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("houseid", houseid);
				String response= HttpUtils.doPost("addwareouth", jsonObject,0);
				JSONObject json=new JSONObject(response);
				
				if (json.has("syserror")) {
                    syserror=json.getString("syserror");
                    runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
		                    ShowDialog.showPromptDialog(WareouthAddActivity.this,accid,accname,syserror);
						}
					});
					
				}else {
					int result=json.getInt("result");
					if (result==1) {
						String noteID=json.getString("ID");
						String noteNumber=json.getString("NOTENO");
						String noteDate=json.getString("NOTEDATE");
						String [] note={noteID,noteNumber,noteDate};
						return note;
					} else {
						runOnUiThread(new Runnable() {
							

							public void run() {
								Toast.makeText(WareouthAddActivity.this, "获取单据号失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
				
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
						
			}
			return null;
		}
	}
	/**
	 * 自定义异步任务获取默认客户信息
	 */
	private class GetDefaultCustTask extends AsyncTask<String,Void,String>{

		/**
		 * A customer name means the fields were set in the background; it is shown and saved to
		 * the note with rightNowSave(2).
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog=null;
			}

			if (result!=null) {
				tv_custname.setText(result);
				re_balcurr.setVisibility(View.VISIBLE);
				rightNowSave(2);
			}
		}

		/**
		 * Posts getdefaultcust; on result 1 it sets custid, discount and price type in place and
		 * returns the name, and otherwise returns null.
		 */
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {

				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				String response=HttpUtils.doPost("getdefaultcust",jsonObject,0);
				JSONObject json=new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareouthAddActivity.this,accid,accname,syserror);
						}
					});
				}else if (json.getInt("result")==1){

					String custName=json.getString("CUSTNAME");
					custid=json.getString("CUSTID");
					prov_discount=json.getString("DISCOUNT");
					prov_pricetype=json.getString("PRICETYPE");
					return custName;
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {


					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});

			}
			return null;
		}
	}
	

}
