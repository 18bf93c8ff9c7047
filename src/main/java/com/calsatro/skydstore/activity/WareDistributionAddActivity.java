/*
 * Creates a new distribution note on the server and lets the user fill it in across three pages:
 * goods that can be allocated, goods already allocated, and goods in transit. On start,
 * MyNoteNumberTask fetches the note's id, number and date into the shared note array, and
 * GetDefaultCustTask fetches a default customer. Picker screens report back through
 * onActivityResult, which branches on the result code. Each header change is then pushed to the
 * server by MyNoteNumberTask2, using a code from "1" to "5". Popup-menu actions (submit, delete,
 * revoke, change discount, send to cashier or stock-out) go through a confirmation in showDialog
 * and then run on background threads. Those threads post their results to the main thread and
 * share the single loading-dialog field.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthPayDetailActivity;
import com.calsatro.skydstore.adapter.CustorderhAdapter;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.fragment.WareDisKuCunFragment;
import com.calsatro.skydstore.fragment.WareDisNaHuolsFragment;
import com.calsatro.skydstore.fragment.WareDisYiNaFragment;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.AttachUtil;
import com.calsatro.skydstore.utils.CacheActivity;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.KeyboardTools;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.DragTopLayout;
import com.calsatro.skydstore.view.NoScrollViewPager;
import com.calsatro.skydstore.view.WAREDISScollView;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is the click, text, item-click, focus and soft-keyboard listener. onClick
 * therefore switches on the clicked view's id for both the header views and the popup-menu rows.
 */
public class WareDistributionAddActivity extends FragmentActivity implements TextWatcher, View.OnClickListener,AdapterView.OnItemClickListener, KeyboardTools.OnSoftKeyboardShowListener, View.OnFocusChangeListener{

	/**
	 * Static handle to the live screen. It is set in initView and cleared in onDestroy only while
	 * it still points to this instance, so a newer instance created before an older one is
	 * destroyed keeps its handle.
	 */
	public static WareDistributionAddActivity instance = null;
	//共用
	private TextView tv_title;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_options;//栏位设置
	private ImageButton imgBtn_filter;//筛选菜单
	private ImageButton imgBtn_search;//多重查询
	private ImageButton imgBtn_addshangping;//增加商品按钮
	private ImageButton imgBtn_scanbarcode;//扫条码
	private ImageButton imgBtn_quickaddware;//快速增加商品
	private RadioGroup rdg_choice;//单选按钮组
	private RadioButton rb_0, rb_1, rb_2;// 可配商品，已配商品，在途商品
	private NoScrollViewPager mViewPager;//内容部分
	private ImageButton imgBtn_find;			//查询的查字按钮
	private ImageButton imgBtn_delete;			//查询的删除键
	private EditText et_quick_search;			//快速查询
	private ListView listView;
	public WAREDISScollView mTouchView;//可拖拽的布局
	private RelativeLayout re_autodisbution;//自动配货
	private LinearLayout ll_hide;//被隐藏下来的linearlayout
	private Button btn_shoukuan_detail;//收款详情
	private ListView lv_dialog;//多重查询弹出对话框展示的listview
	private DragTopLayout drag_layout;//拖动控件
	private RelativeLayout root_layout;//配货单主界面布局用于判断软键盘弹出情况,模块滚动到顶部设置
	private LinearLayout linearLayout;
	private LinearLayout llom;//添加区域

	//主的fragment
	private WareDisKuCunFragment fragmentKuC;			//可配数量页面
	private WareDisYiNaFragment fragmentYiN;			//已配数量页面
	private WareDisNaHuolsFragment fragmentHis;			//在途数量页面

	//收款BUTTON
	private ImageView iv_customer;//筛选客户
	private ImageView iv_shop;//筛选店铺
	private TextView tv_shop;//店铺
	private TextView tv_custname;//客户名称
	private TextView tv_department,tv_saleman;//部门 销售人员
	private TextView tv_noteNumber;//单据号
	private TextView tv_noteDate;//单据日期
	private EditText et_zibianhao;//自编号
	private EditText et_remark;//备注
	private ImageView iv_department,iv_saleman;

	//添加布局
	private RelativeLayout re_shop;//筛选店铺
	private RelativeLayout re_customer;//筛选客户
	private RelativeLayout re_department,re_saleman,re_remark;//添加部门,销售人员

	//弹出菜单
	private RelativeLayout re_shanchu,re_jiezhang,re_dayin,re_revoke,re_setting,re_zairu,re_commit,re_update_discount,re_bgPrinter;
	private Dialog dialog;
	private TextView tv_diaologShowRecord,tv_dialogTotalRecord,tv_dialogTotalSum,tv_dialogTotalMoney;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

	private SharedPreferences sp;

	//接收数据
	private String houseid="";
	private String accname;
	private String epname;
	private String epid;
	private String noteNumber;
	private String noteDate,syserror;		//单据日期 错误信息
	private String noteId,key;
	private String housename;
	private String custname,dptid;
	private String balcurr;
	/**
	 * This default is replaced in initView by the session value MainActivity.accid before any
	 * request is built.
	 */
	private String accid="22";
	private String epno;
	private String levelid;
	private String flattag;
	/**
	 * Starting page index read from the "pagevalue" extra (0 when absent) and passed to
	 * mViewPager.setCurrentItem in setListener.
	 */
	private int value = 0;
	private int finaltotal=0;					//中间变量
	private int finalSum = 0;
	private double finalMoney=0;
	private int finalOntotal;					//显示的全部数据 
	private int finalOnSum;					//显示的全部总数
	private double finalOnMoney;

	private String uri;
	private String lastHandno;
	private String lastRemark;
	private String saleid;
	private String salename;
	private String custid = "";
	/**
	 * Price type and discount of the selected customer, defaulting to "0" and "1".
	 * GetDefaultCustTask or the customer picker (result 31) replaces them. Both add-goods screens
	 * receive them as extras, and prov_discount is resent through MyDiscountTask after a customer
	 * change.
	 */
	public String prov_pricetype="0";					//单价类型
	public String prov_discount="1";					//折扣

	private int custtag;				//是否编辑过客户

	private int pagestarttag = 0;		//加载默认页面
	private int onpage = 1;
	private int pageenterTag=1;
	private int resultId=0;

	private boolean isOnLoading;
	private int onLastVisibleItem;
	private int onTotalItemCount;
	private int showOnNumber;//showNumber
	private int showNumber;

	private TextView llidTv;

	/**
	 * Holds {id, noteno, notedate} from MyNoteNumberTask. It stays null until that request
	 * succeeds, and most server calls below read note[0] or note[1].
	 */
	private String[] note;
	private List<Custorderh> list2=new ArrayList<Custorderh>();
	private CustorderhAdapter madapter;
	private Dialog onNotedialog;
	private PopupWindow mPopupWindow;

	private float y1 =0;			//手机屏幕顶点坐标
	private float y2 = 0;			//手机屏幕当前点击点坐标

	private String statetag="0";
	private static final String scanBarcode_flag = "4401";
	private static final String quick_flag="16";
	private static final String flag="1";
	/**
	 * Tracks whether the llom add area is open. 1 means closed and 0 means open. Starting at 1,
	 * one tap on the search button shows llom and sets 0, and a second tap hides it and sets 1.
	 * The page listeners reuse this value to restore the same state on pages 0 and 1.
	 */
	private int searchtag=1;
	/**
	 * Sent as the tocash parameter by slipeToCash. The stock-out menu item sets it to 0, and the
	 * send-to-cashier item sets it to 1, just before their confirmation dialogs.
	 */
	private int toCash;	//执行收款操作
	/**
	 * Set by MyNoteNumberTask2 on its background thread: 1 only for code "2" (customer) and 0 for
	 * codes "1" and "3". When the update succeeds with this flag at 1, onPostExecute also resends
	 * the customer's discount.
	 */
	private int change_tag;//客户变更标记

	/**
	 * Result code the department picker returns. It is matched in onActivityResult next to the
	 * literal codes 3, 4, 6, 11, 12, 22 and 31.
	 */
	private static final int RESULTCODE_DEPARTMENT = 7;
	private boolean isPay=false;

	List<Custorderh> listCustorderh = new ArrayList<Custorderh>();
	ArrayList<Wareoutm> listWareoutm = new ArrayList<Wareoutm>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ware_distribution_add);
		//默认隐藏软键盘
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Order matters here. setListener uses views found by initView, and the tasks started by
		// loadData touch the fragments that setListener creates.
		initView();
		setListener();
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(instance == this){
			instance = null;
		}
	}

	/**
	 * Starts the note-number request, then the default-customer request. GetDefaultCustTask pushes
	 * the customer onto the note only if note has already been set when it finishes.
	 */
	private void loadData() {
		MyNoteNumberTask noteTask=new MyNoteNumberTask();
		noteTask.execute();
		GetDefaultCustTask custTask=new GetDefaultCustTask();
		custTask.execute();
	}

	private void initView() {
		getIntent();

		//extra
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epname = MainActivity.epname;
		houseid = MainActivity.houseid;
		housename = MainActivity.housename;
		epid = MainActivity.epid;
		epno = MainActivity.epno;
		levelid = MainActivity.levelid;

		// Published after the session values are copied, so other code reading instance sees the
		// account fields filled in.
		instance = this;

		//获取根部局进行软键盘弹出判断高度
		root_layout = (RelativeLayout)findViewById(R.id.root_layout);
		linearLayout=(LinearLayout)findViewById(R.id.linearLayout02);
		
		Log.v("lk", "默认店铺id"+MainActivity.houseid);

		//控件
		drag_layout = (DragTopLayout)findViewById(R.id.drag_layout);
		rdg_choice = (RadioGroup)findViewById(R.id.rdg_wareoutcash);
		mViewPager = (NoScrollViewPager)findViewById(R.id.viewpager_wareoutcash);
		rb_0 = (RadioButton)findViewById(R.id.nodecise);
		rb_1 = (RadioButton)findViewById(R.id.infoorder);
		rb_2 = (RadioButton)findViewById(R.id.total);
		mViewPager.setOffscreenPageLimit(0);
		imgBtn_find = (ImageButton)findViewById(R.id.img_common_find);
		imgBtn_delete = (ImageButton)findViewById(R.id.img_common_delete);
		et_quick_search = (EditText)findViewById(R.id.et_quick_search);
		// flattag and uri are only carried through. Every path back to WareDistributionActivity
		// passes them on, mostly under the key "stat".
		flattag = getIntent().getStringExtra("flattag");
		uri=getIntent().getStringExtra("uri");
		value=getIntent().getIntExtra("pagevalue",0);
		Log.v("lk", ""+value);

		// Registers the activity once, so repeated initialisation does not add duplicate entries
		// to the shared CacheActivity list.
		if(!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}
		//显示排序菜单
		llom = (LinearLayout)findViewById(R.id.llom);

		//控件
		tv_title = (TextView)findViewById(R.id.tv_common_title_option);
		tv_title.setText("增加配货单");
		imgBtn_back = (ImageButton)findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton)findViewById(R.id.img_common_options_option);
		imgBtn_filter = (ImageButton)findViewById(R.id.img_common_options_screen);
		imgBtn_search = (ImageButton)findViewById(R.id.img_common_options_caozao);
		imgBtn_addshangping = (ImageButton)findViewById(R.id.img_wareouth_add_add);
		imgBtn_scanbarcode = (ImageButton)findViewById(R.id.img_wareouth_add_barcode);
		imgBtn_quickaddware = (ImageButton)findViewById(R.id.img_wareouth_add_quickadd);
		btn_shoukuan_detail = (Button)findViewById(R.id.btn_wareouthadd_shoukuan_detail);
		iv_shop = (ImageView)findViewById(R.id.iv_wareout_shop);
		iv_customer = (ImageView)findViewById(R.id.iv_wareout_cust);
		re_shop = (RelativeLayout)findViewById(R.id.re_wareouth_add_house);
		re_customer = (RelativeLayout)findViewById(R.id.re_wareouth_add_customer);
		//部门    销售人员
		re_saleman = (RelativeLayout)findViewById(R.id.re_shopsaleh_add_saleman);
		iv_saleman = (ImageView)findViewById(R.id.iv_shopsaleh_add_saleman);
		tv_saleman = (TextView)findViewById(R.id.tv_shopsaleh_add_saleman);
		re_remark = (RelativeLayout)findViewById(R.id.relat_wareouth_add_remark);
		re_saleman.setVisibility(View.VISIBLE);
		re_remark.setVisibility(View.VISIBLE);
		//部门
		re_department = (RelativeLayout)findViewById(R.id.re_shopsaleh_add_department);
		iv_department = (ImageView)findViewById(R.id.iv_shopsaleh_add_department);
		tv_department = (TextView)findViewById(R.id.tv_shopsaleh_add_department);
		re_department.setVisibility(View.VISIBLE);
		//隐藏的添加内容
		ll_hide = (LinearLayout)findViewById(R.id.linear_wareouth_add);
		//TV
		tv_noteNumber = (TextView)findViewById(R.id.tv_wareouth_add_danjuhao);
		tv_noteDate = (TextView)findViewById(R.id.tv_wareouth_add_date);
		tv_shop = (TextView)findViewById(R.id.tv_wareouth_add_shopName);
		tv_custname = (TextView)findViewById(R.id.tv_wareouth_add_custName);
		//et
		et_zibianhao = (EditText)findViewById(R.id.et_wareouth_add_zibianhao);
		et_remark = (EditText)findViewById(R.id.et_wareouth_add_remark);

		// The house name starts as MainActivity's default house. A pick from the house screen
		// (result 4) replaces it.
		tv_shop.setText(housename);
	}

	/**
	 * The three fragments are added in a fixed order: allocatable, allocated, in transit. Their
	 * positions 0, 1 and 2 are what every index test in onClick, onActivityResult, onScrollChanged
	 * and the page listeners relies on.
	 */
	private void setListener() {
		imgBtn_delete.setOnClickListener(this);
		et_quick_search.addTextChangedListener(this);
		imgBtn_find.setOnClickListener(this);

		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);

		List<Fragment>pagelist=new ArrayList<Fragment>();
		fragmentKuC=new WareDisKuCunFragment();
		fragmentYiN=new WareDisYiNaFragment();
		fragmentHis=new WareDisNaHuolsFragment();

		pagelist.add(fragmentKuC);			//可配数量页面
		pagelist.add(fragmentYiN);			//已配数量页面
		pagelist.add(fragmentHis);			//在途数量页面

		FragmentManager fm = getSupportFragmentManager();
		MyPagerAdapter pageadapter=new MyPagerAdapter(fm,pagelist);
		mViewPager.setAdapter(pageadapter);

		//添加对应事件
		RadioGroupListener rdglistener=new RadioGroupListener();
		rdg_choice.setOnCheckedChangeListener(rdglistener);
		ViewPagerListener pagerListener=new ViewPagerListener();
		mViewPager.setOnPageChangeListener(pagerListener);
		// Set after the page listener is attached, so a non-zero starting page also checks its
		// radio button and adjusts toolbar visibility through onPageSelected.
		mViewPager.setCurrentItem(value);

		//添加控件事件
		imgBtn_filter.setOnClickListener(this);
		imgBtn_search.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		re_department.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		re_customer.setOnClickListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		btn_shoukuan_detail.setOnClickListener(this);
		re_saleman.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// The current page is read once and used by the search, clear and scan branches to pick
		// which of the three fragments receives the call.
		int index = mViewPager.getCurrentItem();
		switch(v.getId()){

		//快速查询 点击事件
		case R.id.img_common_delete:				//删除
			// Clearing the text also fires onTextChanged, which hides this delete button again.
			// The current fragment is then told to drop its filter.
			et_quick_search.setText("");
			if(index==0){
				fragmentKuC.delete();
			}else if(index==1){
				fragmentYiN.delete();
			}else if(index==2){
				fragmentHis.delete();
			}
			break;

		case R.id.img_common_find:			//查询
			// The raw text, including surrounding spaces, goes to the current page's fragment.
			String findbox = et_quick_search.getText().toString();
			if(index==0){
				fragmentKuC.find(findbox);
			}else if(index==1){
				fragmentYiN.find(findbox);
			}else if(index==2){
				fragmentHis.find(findbox);
			}
			break;

		case R.id.btn_wareouthadd_shoukuan_detail:		//收款详情
			// The payment-detail screen receives the note number as displayed, which is the value
			// MyNoteNumberTask wrote into tv_noteNumber.
			String noteno4=tv_noteNumber.getText().toString();
			Intent it0=new Intent(this,WareouthPayDetailActivity.class);
			it0.putExtra("noteno",noteno4);
			startActivity(it0);
			break;
			//部门
		case R.id.re_shopsaleh_add_department:      
			Intent it7=new Intent(this,DepartMentHelpActivity.class);
			startActivityForResult(it7, 0);
			break;
			//添加销售人员
		case R.id.re_shopsaleh_add_saleman:
			// An empty houseid or "0" counts as no house selected. The same test guards adding
			// goods, quick add, auto distribution and both cash actions.
			if(TextUtils.isEmpty(houseid)||houseid.equals("0")){
				Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			}else{

				Intent itt3=new Intent(this,EmplhelpActivity.class);
				itt3.putExtra("accid", accid);
				startActivityForResult(itt3, 0);
			}
			break;

			//添加店铺
		case R.id.re_wareouth_add_house:
			Intent it2=new Intent(this,HouseHelpActivity.class);
			it2.putExtra("accid", accid);
			startActivityForResult(it2, 0);
			break;
			//添加客户
		case R.id.re_wareouth_add_customer:
			Intent it3=new Intent(this,CustomerHelpActivity.class);
			it3.putExtra("accid", accid);
			startActivityForResult(it3, 0);
			break;
			//增加商品
		case R.id.img_wareouth_add_add:
			if(TextUtils.isEmpty(houseid)||houseid.equals("0")){
				Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			}else{
				if(TextUtils.isEmpty(tv_custname.getText().toString())||custid.equals("0")){
					Toast.makeText(this, "请先选择客户信息", Toast.LENGTH_SHORT).show();
				}else{
					// The hand number and remark are upper-cased and all spaces removed before
					// being passed on, so " ab c " becomes "ABC". Request code 0 is used, and
					// replies are told apart only by result code.
					String handno5=et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
					String remark5=et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
					int current5=mViewPager.getCurrentItem();
					Intent intt2=new Intent(this,WaremQuickAdd2Activity.class);
					intt2.putExtra("prov_pricetype", prov_pricetype);
					intt2.putExtra("prov_discount", prov_discount);
					intt2.putExtra("quick_flag", quick_flag);
					intt2.putExtra("note", note);
					intt2.putExtra("houseid",houseid);
					intt2.putExtra("custid", custid);
					intt2.putExtra("handno", handno5);
					intt2.putExtra("flag", "3");
					intt2.putExtra("currentpage",current5);
					intt2.putExtra("remark", remark5);
					startActivityForResult(intt2, 0);	
				}

			}
			break;

			//扫条码
		case R.id.img_wareouth_add_barcode:
			// note can still be null if the note request failed, so each part is read defensively.
			// The scanner only opens when id, number and date are all present.
			String noteid4=note==null?null:note[0];
			String noteno5=note==null?null:note[1];
			String notedate4=note==null?null:note[2];
			if(TextUtils.isEmpty(noteid4)||TextUtils.isEmpty(noteno5)||TextUtils.isEmpty(notedate4)){
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			}else{
				custname=tv_custname.getText().toString();
				// The scanner is started with request code 1. Its reply arrives as RESULT_OK and
				// is handled by the barcode branch of onActivityResult.
				if(TextUtils.isEmpty(custname)||custid==null||houseid.equals("0")){
					Toast.makeText(this, "请先选择客户,店铺", Toast.LENGTH_SHORT).show();
				}else{
					Intent it = new Intent(this,CaptureActivity.class);
					startActivityForResult(it, 1);
				}
			}
			break;

			//快速增加
		case R.id.img_wareouth_add_quickadd:
			if(TextUtils.isEmpty(houseid)||houseid.equals("0")){
				Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			}else{
				if(TextUtils.isEmpty(tv_custname.getText().toString())||custid.equals("0")){
					Toast.makeText(this, "请先选择客户信息", Toast.LENGTH_SHORT).show();
				}else{
					String handno1=et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
					String remark1=et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
					int current=mViewPager.getCurrentItem();
					Intent intt=new Intent(this,WaremQuickAddActivity.class);
					intt.putExtra("prov_pricetype", prov_pricetype);
					intt.putExtra("prov_discount", prov_discount);
					intt.putExtra("quick_flag", quick_flag);
					intt.putExtra("note", note);
					intt.putExtra("houseid",houseid);
					intt.putExtra("custid", custid);
					intt.putExtra("handno", handno1);
					intt.putExtra("flag", "3");
					intt.putExtra("currentpage",current);
					intt.putExtra("remark", remark1);
					startActivityForResult(intt, 0);	
				}

			}
			break;

			//返回键
		case R.id.img_common_back_option:

			//清除Sharepreference
			sp = getSharedPreferences("KCJGFXWRAE", Context.MODE_PRIVATE);
			// The preferences file is cleared before leaving, so values stored in it while the
			// note was open are not kept for the next note.
			sp.edit().clear().commit();

			// Returns to the list screen on page 0 with the incoming flattag and uri, then lets
			// CacheActivity close this screen before the slide-out animation runs.
			Intent it6=new Intent(this,WareDistributionActivity.class);		//返回单据主界面
			it6.putExtra("value", 0);
			it6.putExtra("flattag",flattag);
			it6.putExtra("stat", uri);
			startActivity(it6);
			//移除当前活动
			CacheActivity.finishActivity();
			
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;

			//时间顺序和单据类型顺序
		case R.id.img_common_options_option:
			// Opens the sort and filter screen for the current page. A filter chosen there comes
			// back with result code 12 and is applied to the fragment whose index it returns.
			Intent it1c = new Intent(this,WareDisAddFilterActivity.class);
			it1c.putExtra("pagetag", 1);
			final int index2 = mViewPager.getCurrentItem();
			it1c.putExtra("index", index2);
			startActivityForResult(it1c, 1);
			break;

			//筛选
		case R.id.img_common_options_screen:
			// The popup is built on first use and later reused. If it is already showing, the
			// helper only dismisses it, and it is then shown again under the button.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;

			//自动配货
		case R.id.re_wareouth_commons_autodisbution:
			// Auto distribution needs a house and a customer, and sends only the note number
			// (note[1]), not the id.
			mPopupWindow.dismiss();
			if(TextUtils.isEmpty(houseid)||houseid.equals("0")){
				Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			}else{
				if(TextUtils.isEmpty(tv_custname.getText().toString())||custid.equals("0")){
					Toast.makeText(this, "请先选择客户信息", Toast.LENGTH_SHORT).show();
				}else{
					final int c3=mViewPager.getCurrentItem();
					Intent it3c = new Intent(this,WareDisAutoaddFilterActivity.class);
					it3c.putExtra("note", note[1]);
					it3c.putExtra("houseid",  houseid);
					it3c.putExtra("custid", custid);
					it3c.putExtra("pagetag", 1);
					it3c.putExtra("currentpage", c3);
					it3c.putExtra("flag","3");
					startActivityForResult(it3c, 0);	
				}
			}

			break;

			//删除
		case R.id.re_wareouth_shanchu:
			mPopupWindow.dismiss();
			// Confirmation flag 2 leads to delete() once the user accepts.
			showDialog(2,"单据删除后不能恢复,是否继续删除？");
			break;

			//结账
		case R.id.re_wareouth_jiezhang:	
			// Reads note directly, so this branch expects the note request to have succeeded. It
			// opens confirmation flag 1, and commit() runs only if something has been allocated.
			String noteid=note[0];
			String notenos=note[1];
			String notedate=note[2];
			String custname=tv_custname.getText().toString();
			if(noteid==null||notenos==null||notedate==null){
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			}else{
				if(TextUtils.isEmpty(custname)||custid==null){
					Toast.makeText(this, "请选择客户信息", Toast.LENGTH_SHORT).show();
				}else{
					if(TextUtils.isEmpty(housename)||houseid==null){
						Toast.makeText(this,"请选择店铺信息",Toast.LENGTH_SHORT).show();
					}else{
						mPopupWindow.dismiss();
						showDialog(1,"单据提交后禁止修改及删除,是否继续提交？");
					}
				}
			}
			break;

			//提交收款且出库
		case R.id.re_wareouth_dayin:
			if(TextUtils.isEmpty(houseid)||houseid.equals("0")){
				Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			}else{
				if(TextUtils.isEmpty(custid)){
					Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT).show();
				}else{
					// toCash is set before the dialog because slipeToCash reads the field when the
					// user confirms. Flag 12 means submit with stock-out.
					toCash = 0;
					mPopupWindow.dismiss();
					showDialog(12,"是否确定提交单据收款且出库？");
				}
			}
			break;

			//背景打印
		case R.id.re_wareouth_bgprinter:
			mPopupWindow.dismiss();
			break;

			//提交到收银台
		case R.id.re_wareouth_note_settingprint:
			if(TextUtils.isEmpty(houseid)||houseid.equals("0")){
				Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			}else{
				if(TextUtils.isEmpty(custid)){
					Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT).show();
				}else{
					// toCash 1 with flag 11 sends the note to the cashier. Both flags 11 and 12
					// end in slipeToCash after the same allocation check.
					toCash = 1;
					mPopupWindow.dismiss();
					showDialog(11,"是否确定提交单据到收银台？");
				}
			}
			break;

			//修改折扣
		case R.id.re_wareouth_update_discount:
			mPopupWindow.dismiss();
			// Opens the discount dialog. A valid entry goes to MyDiscountTask and then all three
			// pages are reloaded.
			showUpdateDialog();
			break;

			//显示或隐藏添加区域
		case R.id.img_common_options_caozao:
			// Toggles llom and flips searchtag. For example, searchtag 1 shows the area and
			// becomes 0, and searchtag 0 hides it and becomes 1.
			if(searchtag==0){

				llom.setVisibility(View.GONE);
			}else{

				llom.setVisibility(View.VISIBLE);}
			if(searchtag==0){
				searchtag=1;

			}else{
				searchtag=0;
			}
			break;

			//撤单
		case R.id.re_wareouth_note_revoke:
			mPopupWindow.dismiss();
			// Flag 3 has no branch of its own in showDialog, so it falls into the final else
			// branch and calls revoke().
			showDialog(3, "是否确定撤单？");
			break;
		}
	}

	//重写监听物理返回键
	@Override
	public void onBackPressed() {

		// When the note exists, the list screen gets uri under "uri". Without a note it gets
		// "stat" and a toast asks the user to reopen the screen to fetch a note number.
		if(note!=null){
			Intent it6=new Intent(this,WareDistributionActivity.class);		//返回单据主界面
			it6.putExtra("value", 0);
			it6.putExtra("flattag",flattag);
			it6.putExtra("uri", uri);
			startActivity(it6);
			finish();
		}else{
			Intent it6=new Intent(this,WareDistributionActivity.class);		//返回单据主界面
			it6.putExtra("value", 0);
			it6.putExtra("flattag",flattag);
			it6.putExtra("stat", uri);
			startActivity(it6);
			finish();
			Toast.makeText(this, "网络信号不好，请重新进入当前界面获取单据号", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Branches only on resultCode. The request code is ignored, so each picker identifies its
	 * reply by the result code it sets. RESULT_CANCELED (0) matches no case, while the other
	 * branches read data without a null check.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode){

		case RESULT_OK:					//条码扫描
			// A missing code becomes "". The scan goes only to pages 0 and 1, because the scan
			// button is hidden on the in-transit page.
			String barcode = data.getStringExtra("code");
			if (barcode == null) {
				barcode = "";
			}
			int index = mViewPager.getCurrentItem();
			if(index==0){
				fragmentKuC.Scan(barcode);
			}else if(index==1){
				fragmentYiN.Scan(barcode);
			}
			break;

		case 11:			
			// Loads an existing note returned by another screen. It replaces house, customer and
			// noteNumber, switches to the allocated page, and refreshes all three fragments. The
			// note array itself is not replaced.
			houseid = data.getStringExtra("houseid");
			custid = data.getStringExtra("custid");
			noteNumber = data.getStringExtra("noteno");
			mViewPager.setCurrentItem(1);	
			Log.v("lk", "单据号为"+noteNumber);
			Log.v("lk", "店铺id号为"+houseid);
			Log.v("lk", "客户id号为"+custid);

			//点击当前Fragment,加载对应单据号
			//加载出所有店铺信息
			fragmentHis.refreshDate(custid);
			fragmentYiN.refreshDate(noteNumber);
			fragmentKuC.refreshDate(noteNumber,custid,houseid);

			break;

		case 12:			
			// These locals shadow the value and uri fields. The page the filter was set for gets
			// rereshUrl and the other two get getUrl(uri, 1). For example, value 1 refreshes
			// fragmentYiN and passes the filter to the other two.
			int value=data.getIntExtra("value",0);
			String uri =data.getStringExtra("stat");
			if(!uri.equals("")){
				Log.v("lk", "strURI"+uri);

				if(value==0){
					fragmentKuC.rereshUrl(uri);
					fragmentHis.getUrl(uri,1);
					fragmentYiN.getUrl(uri,1);
				}else if(value==1){
					fragmentKuC.getUrl(uri,1);
					fragmentHis.getUrl(uri,1);
					fragmentYiN.rereshUrl(uri);
				}else if(value==2){
					fragmentKuC.getUrl(uri,1);
					fragmentHis.rereshUrl(uri);
					fragmentYiN.getUrl(uri,1);
				}
			}
			break;

		case 31:
			Customer cust=(Customer) data.getSerializableExtra("customer");
			// The customer's price type and discount are stored before the id check, so they
			// change even when the returned id is empty.
			prov_pricetype=cust.getPricetype();
			prov_discount=cust.getDiscount();
			custid = cust.getCustid();
			custname=cust.getCustname();
			tv_custname.setText(custname);
			Log.v("lk","他的客户id"+custid);

			//获取所有客户信息
			int current2=mViewPager.getCurrentItem();
			//默认客户id
			if(custid==null||custid.equals("")){
				Toast.makeText(this, "获取客户资料失败,请重新选择客户", Toast.LENGTH_SHORT).show();
			}else{
				// Pushes the customer with code "2", which also triggers the discount update, and
				// reloads the balance. The visible page gets getcustid and the other list gets
				// getcustid2. On page 1 both get getcustid2.
				MyNoteNumberTask2  task=new MyNoteNumberTask2();
				task.execute("2");
				GetNoteInfoTask InfoTask=new GetNoteInfoTask();
				InfoTask.execute();
				if(current2==0){
					fragmentKuC.getcustid(custid);
					fragmentHis.getcustid2(custid);
				}else if(current2==2){
					fragmentHis.getcustid(custid);
					fragmentKuC.getcustid2(custid);
				}else{
					fragmentHis.getcustid2(custid);
					fragmentKuC.getcustid2(custid);
				}
			}

			break;
		//接收点击店铺的数据  
		case 4:
			// The name is shown before the id is checked. A valid id is pushed with code "1", and
			// only fragmentKuC is told about the new house.
			WareHouse mHouse = (WareHouse) data.getSerializableExtra("store");
			housename=mHouse.getHousename();
			tv_shop.setText(housename);
			houseid = mHouse.getHouseid();

			Log.v("lk","他的店铺id"+houseid);

			if(houseid==null||houseid.equals("")){
				Toast.makeText(this, "获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
			}else{
				MyNoteNumberTask2  task=new MyNoteNumberTask2();
				task.execute("1");
				int current=mViewPager.getCurrentItem();
				if(current==0){
					fragmentKuC.gethouseid(houseid);
				}else{
					fragmentKuC.gethouseid2(houseid);
				}
				Log.v("lk","到了最后");
			}
			break;

		case 6:
			// Result 6 is passed up to this screen's caller before closing.
			setResult(6);
			finish();
			break;			//返回按钮

		case 22:		//从收款查询页面返回
			// Called on the main thread, showProgressBar shows its dialog at once. The dismiss
			// below closes it again before the fragments refresh.
			showProgressBar();
			houseid = data.getStringExtra("houseid");
			custid = data.getStringExtra("custid");
			noteNumber = data.getStringExtra("noteno");
			mViewPager.setCurrentItem(1);	

			LoadingDialog.setLoadingDialogDismiss(dialog);

			//点击当前Fragment,加载对应单据号
			fragmentHis.refreshDate(custid);
			fragmentYiN.refreshDate(noteNumber);
			fragmentKuC.refreshDate(noteNumber,custid,houseid);

			break;

		case RESULTCODE_DEPARTMENT: 
			// The name is shown first and cleared again if the department id is empty. A valid id
			// is pushed with code "4".
			Salecode mSalecode =(Salecode) data.getSerializableExtra("depart");
			String depart = mSalecode.getSalename();
			tv_department.setText(depart);
			dptid = mSalecode.getSaleid();
			if(TextUtils.isEmpty(dptid)){
				tv_department.setText("");
				Toast.makeText(this, "获取部门失败,请重新选择！", Toast.LENGTH_SHORT).show();
			}else{
				MyNoteNumberTask2  task=new MyNoteNumberTask2();
				task.execute("4");
			}
			break;
		case 3:
			Employe employe =(Employe) data.getSerializableExtra("empl");
			saleid = employe.getEp_Id();
			salename = employe.getEp_Name();
			tv_saleman.setText(salename);
			// Only saleid is checked before pushing the salesman through code "5".
			if(saleid==null||saleid.equals("")){
				Toast.makeText(this, "获取销售人失败,请重新选择", Toast.LENGTH_SHORT).show();
			}else{
				MyNoteNumberTask2  task=new MyNoteNumberTask2();
				task.execute("5");
			}
			break;
		}
	}

	//调整店铺 客户等信息后提交服务器
	class MyNoteNumberTask2 extends AsyncTask<String, Void,String>{

		/**
		 * Closes the loading dialog. Only a "1" result after a customer change (change_tag 1) goes
		 * on to resend prov_discount through MyDiscountTask. A null or "0" result does nothing
		 * further.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog=null;
			}
			if(result==null||result.trim().equals("0")){
			}else if(result.trim().equals("1")){
				Log.v("lk","怎么可能到这一步 确实到了这一步");
				if(change_tag==1){
					MyDiscountTask discountTask=new MyDiscountTask();
					discountTask.execute(prov_discount);
				}
			}
		}

		/**
		 * Updates one header field of the note. Code "1" sends the house, "2" the customer, "3"
		 * the hand number and remark, "4" the department, and "5" the salesman. Each is a form
		 * post to updatewarepeihbyid with the note's id and number in the query.
		 */
		@Override
		protected String doInBackground(String... params) {
			// Called from the worker thread, it only posts to the main thread, so the dialog field
			// is assigned a little later.
			showProgressBar();
			key=SingatureUtil.getSingature(epid);
			// Only lastop is URL-encoded because the operator name can contain non-ASCII text. The
			// ids and note number are concatenated as they are.
			final String url=Constants.HOST+"action=updatewarepeihbyid&accid="+accid+key+"&id="+note[0]+"&noteno="+note[1]+"&lastop="+Uri.encode(epname);
			Log.v("lk", url);
			URI uri = URI.create(url);
			List<NameValuePair>formparams=new ArrayList<NameValuePair>();

			if(params[0].equals("1")){
				String message;
				// change_tag is written here on the worker thread and read back in onPostExecute
				// on the main thread.
				change_tag=0;
				message="更新店铺实时数据成功";
				Log.v("lk", message);
				formparams.add(new BasicNameValuePair("TXT_houseid", houseid));
			}else if(params[0].equals("2")){
				String message;
				change_tag=1;
				message="更新客户资料实时数据成功";
				formparams.add(new BasicNameValuePair("TXT_custid", custid));
				Log.v("lk", message);
			}else if(params[0].equals("3")){
				// The hand number is upper-cased but the remark is not, which matches the
				// comparison hasShow makes before calling this code.
				String handno=et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
				String remark=et_remark.getText().toString().trim().replace(" ", "");
				String message;
				change_tag=0;
				if(TextUtils.isEmpty(handno)){
					handno="";
				}
				if(TextUtils.isEmpty(remark)){
					remark="";
				}
				message="保存自编号成功";
				formparams.add(new BasicNameValuePair("TXT_handno", handno));
				formparams.add(new BasicNameValuePair("TXT_remark", remark));
				Log.v("lk", message);
				Log.v("lk", "怎么可能到这一步");
			}else if(params[0].equals("4")){
				formparams.add(new BasicNameValuePair("TXT_dptid", dptid));
			}else if(params[0].equals("5")){
				formparams.add(new BasicNameValuePair("TXT_salemanid", saleid));
			}

			try{
				String string = HttpUtils.post(uri, formparams);
				JSONObject json= new JSONObject(string);
				String str=json.toString();
				Log.v("lk", str);
				// A reply counts as a server error whenever its JSON text contains "syserror"
				// anywhere. In that case the message is shown and null is returned.
				if(str.contains("syserror")){
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							ShowDialog.showPromptDialog(WareDistributionAddActivity.this,accid,accname,syserror);
						}
					});
				}else{
					// Only result 1 returns a value ("1"). Every other path reaches the final
					// return null, so onPostExecute does nothing for failures.
					final int i=json.getInt("result");
					final String msg=json.getString("msg");
					if(i==1){
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
						return i+"";
					}else{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(WareDistributionAddActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

			}catch(Exception e){
				e.printStackTrace();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LoadingDialog.setLoadingDialogDismiss(dialog);
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}

			return null;
		}

	}

	//获取新的单据号
	//返回字符串相应值
	class MyNoteNumberTask extends AsyncTask<String, Void, String[]> {
		/**
		 * With no note, it closes the screen unless a server error message was captured. That way
		 * the syserror prompt stays visible instead of disappearing with the activity.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog=null;
			}
			if(result==null){
				note=result;
				if(syserror==null||syserror.equals("")){
					finish();
				}
			}else{
				// Stores the three note parts, shows number and date, and uses the operator name
				// as the default salesman label. It then loads the balance, which needs note, and
				// passes the note number to the first two pages.
				note=result;
				noteId=note[0];
				noteNumber=note[1];
				noteDate=note[2];

				tv_noteNumber.setText(result[1]);
				tv_noteDate.setText(result[2]);
				tv_saleman.setText(epname);

				//点击当前Fragment,加载对应单据号
				GetNoteInfoTask InfoTask=new GetNoteInfoTask();
				InfoTask.execute();

				// Only the allocatable and allocated pages receive the note number here. The
				// in-transit page is driven by the customer id instead.
				fragmentKuC.getnoteno(result[1]);
				fragmentYiN.getnoteno(result[1]);
			}
		}
		@Override
		protected String[] doInBackground(String... params) {
			key=SingatureUtil.getSingature(epid);
			showProgressBar();
			// An unset house becomes "" so the query never contains the text null.
			if(houseid == null){
				houseid="";
			}
			final String url= Constants.HOST+"action=addwarepeih&accid="+MainActivity.accid+"&houseid="+houseid+"&lastop="+Uri.encode(epname)+key;
			URI uri = URI.create(url);
			Log.v("lk", url);
			try {
				String string = HttpUtils.get(uri);
				JSONObject json= new JSONObject(string);
				String str=json.toString();
				Log.v("lk", str);

				if(str.contains("syserror")){
					syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareDistributionAddActivity.this,accid,accname,syserror);
						}
					});
					return null;
				}else{
					// result is parsed from a string, so a non-numeric value throws and ends in
					// the network-error branch. Success returns {ID, NOTENO, NOTEDATE} in that
					// order, matching how note is indexed everywhere else.
					int result=Integer.parseInt(json.getString("result"));
					if(result==1){
						String noteID=json.getString("ID");
						String noteNumber=json.getString("NOTENO");
						String noteDate=json.getString("NOTEDATE");
						String[] note={noteID,noteNumber,noteDate};
						return note;
					}else{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(WareDistributionAddActivity.this, "获取单据号失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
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
						Log.v("lk", "解析数据报错");
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();  
					}
				});  
				return null;
			}
		}
	}

	//修改折扣
	class MyDiscountTask extends AsyncTask<String, Void, String>{

		/**
		 * Only closes the loading dialog. The discount dialog subclasses this task and overrides
		 * this method to reload the three pages after the request.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog=null;
			}
			if(result==null||result.trim().equals("0")){

			}
		}

		/**
		 * Sends params[0] as the new discount for the whole note, identified by note[1]. It
		 * returns "1" only on result 1, and failures toast on the main thread.
		 */
		@Override
		protected String doInBackground(String... params) {
			key=SingatureUtil.getSingature(epid);
			showProgressBar();
			String url=Constants.HOST+"action=changewarepeimdisc&accid="+accid+key+"&noteno="+note[1]+"&discount="+params[0]+"&lastop="+Uri.encode(epname);
			URI uri=URI.create(url);
			Log.v("lk", url);
			try {
				String string = HttpUtils.get(uri);
				JSONObject json= new JSONObject(string);
				String str=json.toString();
				Log.v("lk", str);
				if(str.contains("syserror")){
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareDistributionAddActivity.this,accid,accname,syserror);
						}
					});
				}else{
					int result=json.getInt("result");
					String msg=json.getString("msg");
					if(result==1){
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
						return "1";
					}else{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(WareDistributionAddActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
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
			return null;
		}
	}

	//获取欠款余额
	class GetNoteInfoTask extends AsyncTask<String, Void, String>{

		/**
		 * Forwards the customer balance to the allocated and allocatable pages. The log line
		 * prints the field balcurr, which the worker thread has already set to the same value.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog=null;
			}
			if(result!=null){
				String balcurrString = result;
				Log.v("lk2", "他得值是"+balcurr);
				fragmentYiN.getbalcurr(balcurrString);
				fragmentKuC.getbalcurr(balcurrString);
			}
		}

		/**
		 * Fetches the note by id with showbalcurr=1 and expects exactly one row. It keeps the
		 * server's HANDNO and REMARK in lastHandno and lastRemark, which hasShow compares against
		 * to avoid resending unchanged text.
		 */
		@Override
		protected String doInBackground(String... params) {
			key=SingatureUtil.getSingature(epid);
			showProgressBar();
			String url=Constants.HOST+"action=getwarepeihbyid&accid="+accid+key+"&id="+note[0]+"&noteno="+note[1]+"&showbalcurr=1&fieldlist=a.id,a.noteno,a.accid,a.notedate,a.houseid,a.dptid,a.totalcurr,a.totalamt,a.remark,a.custid,a.handno,a.operant,a.statetag,b.pricetype,b.discount";
			URI uri=URI.create(url);
			Log.v("lk", url);
			try {
				String string = HttpUtils.get(uri);
				JSONObject json= new JSONObject(string);
				String str=json.toString();
				Log.v("lk", str);
				
				if(str.contains("syserror")){
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareDistributionAddActivity.this,accid,accname,syserror);
						}
					});
					return null;
				}else{
					int total=json.getInt("total");
					JSONArray rows=json.getJSONArray("rows");
					if(total==1){
						JSONObject obj=rows.getJSONObject(0);
						balcurr=obj.getString("BALCURR");
						lastHandno=obj.getString("HANDNO");
						lastRemark=obj.getString("REMARK");
						return balcurr;
					}else{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(WareDistributionAddActivity.this, "获取欠款余额信息失败，重新再进入此页获取", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();  
					}
				});
			}
			return null;
		}
	}

	//获取默认客户
	class GetDefaultCustTask extends AsyncTask<String, Void, String>{

		/**
		 * Shows the default customer's name and passes its id to the allocatable and in-transit
		 * pages. If the note already exists, it also pushes the customer to the server with code
		 * "2".
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog=null;
			}
			if(result!=null){
				tv_custname.setText(result);
				fragmentKuC.getcustid(custid);
				fragmentHis.getcustid2(custid);
				if(note!=null){
					MyNoteNumberTask2  task=new MyNoteNumberTask2();
					task.execute("2");
				}
			}
		}

		/**
		 * A result of 1 whose reply contains "msg" means no default customer is configured, and
		 * null is returned. Otherwise custid, prov_discount and prov_pricetype are set directly
		 * from the worker thread.
		 */
		@Override
		protected String doInBackground(String... params) {
			key=SingatureUtil.getSingature(epid);
			showProgressBar();
			String url=Constants.HOST+"action=getdefaultcust"+key;
			Log.v("lk", url);
			try {
				URI uri=URI.create(url);
				String response = HttpUtils.get(uri);
				JSONObject json= new JSONObject(response);
				String str=json.toString();
				Log.v("lk", str);
				if(str.contains("syserror")){
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareDistributionAddActivity.this,accid,accname,syserror);
						}
					});
					return null;
				}else{
					resultId=Integer.parseInt(json.getString("result"));
					if(resultId==1){
						//返回msg表示没有默认客户
						if(str.contains("msg")){
							return null;
						}
						String name=json.getString("CUSTNAME");
						custid=json.getString("CUSTID");
						prov_discount=json.getString("DISCOUNT");
						prov_pricetype=json.getString("PRICETYPE");
						return name;
					}else{
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();  
					}
				});
				return null;
			}
		}
	}

	//Fragment加载
	class MyPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> listpage;
		/**
		 * Holds the caller's list itself, so getItem hands out the same fragment instances the
		 * activity keeps in its fields, and direct calls on those fields reach the pages in the
		 * pager.
		 */
		public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			listpage=list;
		}

		@Override
		public Fragment getItem(int position) {
			return listpage.get(position);
		}

		@Override
		public int getCount() {
			return listpage.size();
		}
	}

	/**
	 * Tapping a radio button moves the pager and sets toolbar visibility. Filter options show only
	 * on page 0, and the scan button and linearLayout are hidden only on page 2.
	 */
	class RadioGroupListener implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId){
			case R.id.nodecise:											//可配
				mViewPager.setCurrentItem(0);
				// llom is shown on pages 0 and 1 only when searchtag is 0, meaning the user left
				// the add area open.
				if(searchtag==1){
					llom.setVisibility(View.GONE);
				}else{
					llom.setVisibility(View.VISIBLE);}
				imgBtn_options.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.VISIBLE);
				imgBtn_scanbarcode.setVisibility(View.VISIBLE);
				break;

			case R.id.infoorder:			//已配
				mViewPager.setCurrentItem(1);
				imgBtn_options.setVisibility(View.GONE);
				if(searchtag==1){
					llom.setVisibility(View.GONE);
				}else{
					llom.setVisibility(View.VISIBLE);}
				linearLayout.setVisibility(View.VISIBLE);
				imgBtn_scanbarcode.setVisibility(View.VISIBLE);
				break;

			// The in-transit page hides llom, the options button, linearLayout and the scan button
			// whatever searchtag holds.
			case R.id.total:		//在途
				imgBtn_options.setVisibility(View.GONE);
				llom.setVisibility(View.GONE);
				mViewPager.setCurrentItem(2);
				linearLayout.setVisibility(View.GONE);
				imgBtn_scanbarcode.setVisibility(View.GONE);
				break;
			}
		}
	}

	class ViewPagerListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Mirrors RadioGroupListener for swipes. Checking the radio button here fires that
		 * listener, whose setCurrentItem targets the page already selected, which ends the cycle.
		 */
		@Override
		public void onPageSelected(int position) {
			switch(position){
			case 0:								//可配量
				rb_0.setChecked(true);
				imgBtn_options.setVisibility(View.VISIBLE);
				if(searchtag==1){
					llom.setVisibility(View.GONE);
				}else{
					llom.setVisibility(View.VISIBLE);}
				linearLayout.setVisibility(View.VISIBLE);
				imgBtn_scanbarcode.setVisibility(View.VISIBLE);
				break;

			case 1:								//已配量
				rb_1.setChecked(true);
				if(searchtag==1){
					llom.setVisibility(View.GONE);
				}else{
					llom.setVisibility(View.VISIBLE);
				}
				linearLayout.setVisibility(View.VISIBLE);
				imgBtn_options.setVisibility(View.GONE);
				imgBtn_scanbarcode.setVisibility(View.VISIBLE);
				break;

			case 2:									//在途量
				rb_2.setChecked(true);
				llom.setVisibility(View.GONE);
				imgBtn_options.setVisibility(View.GONE);
				linearLayout.setVisibility(View.GONE);
				imgBtn_scanbarcode.setVisibility(View.GONE);
				break;
			}
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	//输入时显示删除键
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The delete button is visible only while the search box holds at least one character.
		String str = s.toString();
		if(str.length()==0){
			imgBtn_delete.setVisibility(View.GONE);
		}else{
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	//监听返回滚动事件
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Passes scroll offsets and mTouchView on to whichever of the three pages is showing.
		int index = mViewPager.getCurrentItem();
		if(index==0){
			fragmentKuC.onScrollChanged(l,t,oldl,oldt,mTouchView);
		}else if(index==1){
			fragmentYiN.onScrollChanged(l,t,oldl,oldt,mTouchView);
		}else if(index==2){
			fragmentHis.onScrollChanged(l,t,oldl,oldt,mTouchView);
		}
	}

	//添加setlistview的方法
	public void setlistview(ListView listView) {
		// The drag layout's touch mode follows AttachUtil.isAdapterViewAttach for the given list.
		drag_layout.setTouchMode(AttachUtil.isAdapterViewAttach(listView));
	}

	//返回Houseid
	public String gethouseid(){
		// Current house id. It changes when a house is picked (result 4) or a note is loaded
		// (results 11 and 22).
		return houseid;
	}

	//返回custid
	public String getcustid(){
		// Current customer id. It comes from the default-customer request, the customer picker, or
		// a loaded note.
		return custid;
	}

	//监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
			// The back key is consumed here. The preferences file is cleared and the list screen
			// opened with "stat", then returning true stops the default back handling.
			if(keyCode== KeyEvent.KEYCODE_BACK){
				//清除Sharepreference
				sp = getSharedPreferences("KCJGFXWRAE", Context.MODE_PRIVATE);
				sp.edit().clear().commit();
								
				Intent it6=new Intent(this,WareDistributionActivity.class);		//返回单据主界面
				it6.putExtra("value", 0);
				it6.putExtra("flattag",flattag);
				it6.putExtra("stat", uri);
				startActivity(it6);
				
				//移除当前活动
                CacheActivity.finishActivity();
				// Returning true marks the key event as handled by this screen.
				return true;
			}
			return super.onKeyDown(keyCode, event);
		
	}
	
	//软键盘显示和隐藏
	@Override
	public void hasShow(boolean isShow) {
		// When the keyboard closes, the hand number and remark are saved with code "3", but only
		// if they differ from the last values read from the server.
		if(isShow){
			Log.v("hasShow", "软键盘弹出");
		}else{
			Log.v("hasShow", "软键盘隐藏");
			//保存自编号和备注
			String handno=et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			String remark=et_remark.getText().toString().trim().replace(" ", "");
			// Nothing is saved when both fields and both stored server values are empty. Empty
			// values are then normalised to "" so equals can compare them.
			if(TextUtils.isEmpty(handno)&&TextUtils.isEmpty(remark)
					&&TextUtils.isEmpty(lastHandno)&&TextUtils.isEmpty(lastRemark)){

			}else{
				if(TextUtils.isEmpty(lastHandno)){
					lastHandno="";
				}
				if(TextUtils.isEmpty(lastRemark)){
					lastRemark="";
				}
				if(TextUtils.isEmpty(handno)){
					handno="";
				}if(TextUtils.isEmpty(remark)){
					remark="";
				}

				// Example: the server holds "A1" and the user typed "a 1". After upper-casing and
				// removing spaces that becomes "A1", which is equal, so no request is sent.
				if(lastHandno.equals(handno)&&lastRemark.equals(remark)){

				}else{
					MyNoteNumberTask2  task=new MyNoteNumberTask2();
					task.execute("3");
				}
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// The keyboard monitor is installed on the first focus change of either text field and
		// never again. hasFocus is not consulted.
		if(v.getId()==et_remark.getId()){
			if(onGlobalLayoutListener==null){
				onGlobalLayoutListener= KeyboardTools.doMonitorSoftKeyWord(root_layout,this);
			}	
		}else if(v.getId()==et_zibianhao.getId()){
			if(onGlobalLayoutListener==null){
				onGlobalLayoutListener= KeyboardTools.doMonitorSoftKeyWord(root_layout,this);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reacts only to rows of the order list dialog. The dialog is closed, then the chosen
		// order is loaded into this note when its number is not empty.
		if(parent.getId()==lv_dialog.getId()){
			if(onNotedialog.isShowing()&&onNotedialog!=null){
				onNotedialog.dismiss();
				onNotedialog=null;
			}
			Custorderh custorderh = (Custorderh) lv_dialog.getItemAtPosition(position);
			final String cust_noteno=custorderh.getNoteno();
			if(cust_noteno==null||cust_noteno.equals("")){
				Toast.makeText(this, "客户订单获取失败,请重新获取！", Toast.LENGTH_SHORT).show();
			}else{
				onLoadingNote(cust_noteno);
			}
		}
	}
	
	private void getPopuoWindowInstance() {
		// Creates the popup only on the first call. Later calls dismiss a visible popup and keep
		// the instance.
		if(mPopupWindow != null){
			if(mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}

		}else {
			initPopupWindow();
		}
	}

	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window_waredisbution,null);
		// The popup is inflated once with wrap-content size, and its rows are cached in fields.
		mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow消失
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// A background drawable is set together with outside-touchable and focusable, so touching
		// outside or pressing back closes the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		//初始化控件
		re_jiezhang = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_jiezhang);
		re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_shanchu);
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_dayin);
		re_zairu = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_commons_zairu);
		re_update_discount = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_update_discount);
		re_revoke = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_note_revoke);
		re_setting = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_note_settingprint);
		re_commit = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_commons_commit);
		re_bgPrinter = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_bgprinter);
		re_autodisbution  = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_commons_autodisbution);

		llidTv = (TextView)popupWindow.findViewById(R.id.llid);
		//控制显示
		re_dayin.setVisibility(View.VISIBLE);
		re_setting.setVisibility(View.VISIBLE);
		// The label is relabelled for this screen, and every row routes its clicks to this
		// activity's onClick.
		llidTv.setText("提交捡货");
		
		//实现监听
		re_zairu.setOnClickListener(this);
		re_revoke.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_setting.setOnClickListener(this);
		re_bgPrinter.setOnClickListener(this);
		re_commit.setOnClickListener(this);
		re_update_discount.setOnClickListener(this);
		re_jiezhang.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_autodisbution.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_zairu.setOnClickListener(this);
		
	}


	// 修改应收的折扣的监听调用方法
	private void showUpdateDialog() {
		// Accepted inputs are a single digit of 0 or 1, or "0." followed by at least one more
		// character, such as "0.85". Inputs like ".5", "2", "10", "05" and "0." are rejected and
		// the field is cleared.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_update_discount);
		final EditText et = (EditText) dialog.findViewById(R.id.et_custom_update_discount);
		Button btn = (Button) dialog.findViewById(R.id.btn_custom_update_discount);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newDiscount = et.getText().toString().trim().replace(" ", "");
				if(TextUtils.isEmpty(newDiscount)){
					Toast.makeText(WareDistributionAddActivity.this, "请输入将要修改的折扣！",	Toast.LENGTH_SHORT).show();
				}else if(newDiscount.equals(".")||newDiscount.charAt(0)=='.'){
					Toast.makeText(WareDistributionAddActivity.this,"请输入正确的折扣格式！",Toast.LENGTH_SHORT).show();
					et.setText("");
				}else if(Integer.parseInt(Character.toString(newDiscount.charAt(0)))>1){
					et.setText("");
					Toast.makeText(WareDistributionAddActivity.this,"请输入小于1的折扣数",Toast.LENGTH_SHORT).show();
				}else {
					if (newDiscount.length()>1) {
						if (newDiscount.charAt(0)!='0') {
							et.setText("");
							Toast.makeText(WareDistributionAddActivity.this,"请输入小于1的折扣",Toast.LENGTH_SHORT).show();
							return;
						}else if(newDiscount.charAt(1)!='.'){
							et.setText("");
							Toast.makeText(WareDistributionAddActivity.this,"请输入小于1的折扣",Toast.LENGTH_SHORT).show();
							return;
						}else if(newDiscount.equals("0.")){
							et.setText("");
							Toast.makeText(WareDistributionAddActivity.this,"请输入小于1的折扣",Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// The dialog closes before the request starts. The subclass below reloads the
					// pages after any outcome, because its onPostExecute does not check the
					// result.
					dialog.dismiss();

					MyDiscountTask discountTask=new MyDiscountTask(){
						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							// The lists are refreshed once the discount request has finished. The
							// current page gets getdate() and the other two get getdate2().
							final int current=mViewPager.getCurrentItem();
							if(current==0){
								fragmentKuC.getdate();
								fragmentHis.getdate2();
								fragmentYiN.getdate2();
							}else if(current==1){
								fragmentKuC.getdate2();
								fragmentHis.getdate2();
								fragmentYiN.getdate();
							}else if(current==2){
								fragmentKuC.getdate2();
								fragmentHis.getdate();
								fragmentYiN.getdate2();
							}
						}
					};
					discountTask.execute(newDiscount);
				}
			}
		});
		dialog.show();
	}

	//载入客户订单
	private void onLoadingNote(final String loadingNoteno) {
		// The note number is captured on the main thread before the worker starts. The worker then
		// reads houseid and accid from the fields when it runs.
		final String noteno=note[1];
		new Thread(new Runnable() {

			@Override
			public void run() {
				key = SingatureUtil.getSingature(epid);
				// Asks the server to load the customer order orderno into this note for the
				// current house. The outcome is only shown as a toast, and no page is refreshed
				// here.
				String address=Constants.HOST+"action=loadcustorderm&accid="+accid+key+"&noteno="+noteno+"&houseid="+houseid+"&orderno="+loadingNoteno;
				URI uri=URI.create(address);
				Log.v("lk", address);
				Log.v("lk", address);
				try {
					String string = HttpUtils.get(uri);
					JSONObject json= new JSONObject(string);
					String str=json.toString();
					Log.v("lk", str);
					if(str.contains("syserror")){
						final String syserror=json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ShowDialog.showPromptDialog(WareDistributionAddActivity.this,accid,accname,syserror);
							}
						});
					}else{
						final int i=json.getInt("result");
						final String msg=json.getString("msg");
						if(i==1){
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(WareDistributionAddActivity.this, "载入成功", Toast.LENGTH_SHORT).show();
									Log.v("lk", "载入成功");
								}
							});
							
						}else{
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(WareDistributionAddActivity.this, "载入失败", Toast.LENGTH_SHORT).show();
								}
							});
							Log.v("info","增加采购单失败。。。。。。返回数据为:"+msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();  
						}
					});
				}
			}
		}).start();
	}

	
	//选择订单对话框
	private void showGetOnNoteDialog() {
		// The order dialog is created once and reused. Its layout, views, scroll listener and item
		// listener are set again on every call, and list2 is reset to null.
		if(onNotedialog == null){
			onNotedialog =  new Dialog(this);
		}
		list2 = null;
		onNotedialog.setContentView(R.layout.custom_dialog_listview);
		onNotedialog.setTitle("选择订单");
		lv_dialog = (ListView)onNotedialog.findViewById(R.id.lv_dialog);
		tv_diaologShowRecord = (TextView)onNotedialog.findViewById(R.id.tv_common_dialoglistview_showRecord);
		tv_dialogTotalRecord = (TextView)onNotedialog.findViewById(R.id.tv_common_dialoglistview_totalRecord);
		tv_dialogTotalSum = (TextView)onNotedialog.findViewById(R.id.tv_dialoglistview_totalSum);
		tv_dialogTotalMoney = (TextView)onNotedialog.findViewById(R.id.tv_dialoglistview_totalMoney);
		onNotedialog.show();
		MyScrollListener mListener = new MyScrollListener();
		lv_dialog.setOnScrollListener(mListener);

		lv_dialog.setOnItemClickListener(this);
	}
	
	
	class MyScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			// Fires only when the list is idle at its end and no load is marked as running.
			// isOnLoading is set before onLoadDialog.
			if(onLastVisibleItem == onTotalItemCount && scrollState == SCROLL_STATE_IDLE && !isOnLoading){
				isOnLoading = true;
				onLoadDialog();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Index just past the last visible row. For example, first 5 with 10 visible gives 15,
			// and when 15 equals totalItemCount the list is at its end.
			onLastVisibleItem = firstVisibleItem + visibleItemCount;
			onTotalItemCount = totalItemCount;
		}
		private void onLoadDialog() {
			// When the number shown equals the total, the user is told everything is loaded.
			// Otherwise only a log line is written.
			if(showOnNumber==finalOntotal){
				Toast toast = Toast.makeText(getApplicationContext(),"已加载完全部数据", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				Log.v("lk","ffff");
			}
		}
		
	}
	

	/**
	 * Fills the order dialog's footer with shown and total record counts, total quantity and total
	 * money.
	 */
	public void showOnNumber() {
		tv_diaologShowRecord.setText(showOnNumber + "");
		tv_dialogTotalRecord.setText(finalOntotal + "");
		tv_dialogTotalSum.setText(finalOnSum + "");
		String mFinalMoney = ArithUtils.convert(finalOnMoney);
		// Pads money with one decimal digit to two. "12.5" is shown as "12.50", and "12.25" is
		// left as it is.
		if (mFinalMoney.length()-mFinalMoney.lastIndexOf(".")-1 ==1) {
			tv_dialogTotalMoney.setText(mFinalMoney + "0");
		}else {
			tv_dialogTotalMoney.setText(mFinalMoney);
		}
	}

	//执行单据提交操作
	private void commit() {
		// Text fields and the department label are read on the main thread before the worker
		// starts, because views must not be touched from the worker.
		final String noteid = note[0];
		final String noteno=note[1];
		String handno=et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		String remark=et_remark.getText().toString().trim().replace(" ", "");
		String dptString = tv_department.getText().toString().toString();
		
		//提交操作
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				key = SingatureUtil.getSingature(epid);
				String address=Constants.HOST+"action=updatewarepeihbyid&accid="+accid+key+"&id="+noteid+"&noteno="+noteno+"&lastop="+Uri.encode(epname);
				Log.v("lk", address);
				URI uri2=URI.create(address);
				List<NameValuePair>formparams=new ArrayList<NameValuePair>();
				// TXT_statetag 1 marks the note as submitted, and house and customer are always
				// sent. Hand number, remark, department and salesman are added only when
				// non-empty, with the department keyed on its label.
				formparams.add(new BasicNameValuePair("TXT_statetag", "1"));
				formparams.add(new BasicNameValuePair("TXT_houseid", houseid));
				formparams.add(new BasicNameValuePair("TXT_custid", custid));
				if(!TextUtils.isEmpty(handno)){
					formparams.add(new BasicNameValuePair("TXT_handno", handno));
				}
				if(!TextUtils.isEmpty(remark)){
					formparams.add(new BasicNameValuePair("TXT_remark", remark));
				}
				if(!TextUtils.isEmpty(dptString)){
					formparams.add(new BasicNameValuePair("TXT_dptid", dptid));
				}
				if(!TextUtils.isEmpty(saleid)){
					formparams.add(new BasicNameValuePair("TXT_salemanid", saleid));
				}
				try {
					String string = HttpUtils.post(uri2, formparams);
					JSONObject json= new JSONObject(string);
					String strs=json.toString();
					Log.v("lk", strs); 
					if(strs.contains("syserror")){
						final String syserror=json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareDistributionAddActivity.this,accid,accname,syserror);
							}
						});
					}else{
						final int i=json.getInt("result");
						final String msg=json.getString("msg");
						// On success the screen opens the list with value 1 and closes. On result
						// ≠ 1 the server's msg is shown as a toast.
						if(i==1){
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
									//点击提交之后状态值改变为1
									Intent it6=new Intent(WareDistributionAddActivity.this,WareDistributionActivity.class);		//返回配货单主界面
									it6.putExtra("value", 1);
									it6.putExtra("flattag",flattag);
									it6.putExtra("stat", uri);
									startActivity(it6);
									finish();			//退出activity
								}
							});
						}else{
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareDistributionAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * Builds a confirmation dialog that can't be dismissed by back or outside touch. On confirm it
	 * runs the action for flag: 1 commit, 2 delete, 11 or 12 slipeToCash, and any other value
	 * revoke.
	 */
	public void showDialog(final int flag, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(flag == 1){
					// The action runs if the allocated page reports a non-zero count. Otherwise
					// the allocatable page's allocated-quantity text must parse above zero. For
					// example, "0" shows the empty toast and "3" proceeds.
					if(fragmentYiN.getcount()!=0){
						commit();
					}else{
						String string = fragmentKuC.getyipeinumber().trim();
						if(Integer.valueOf(string).intValue()>0){
							commit();
						}else{
							Toast.makeText(getApplicationContext(), "已配数据为空", Toast.LENGTH_SHORT).show();
						}
					}
				}else if(flag == 2){
					delete();
				}else if(flag == 11){
					if(fragmentYiN.getcount()!=0){
						slipeToCash();
					}else{
						String string = fragmentKuC.getyipeinumber().trim();
						if(Integer.valueOf(string).intValue()>0){
							slipeToCash();
						}else{
							Toast.makeText(getApplicationContext(), "已配数据为空", Toast.LENGTH_SHORT).show();
						}
					}
				}else if(flag == 12){
					if(fragmentYiN.getcount()!=0){
						slipeToCash();
					}else{
						String string = fragmentKuC.getyipeinumber().trim();
						if(Integer.valueOf(string).intValue()>0){
							slipeToCash();
						}else{
							Toast.makeText(getApplicationContext(), "已配数据为空", Toast.LENGTH_SHORT).show();
						}
					}
				}else {
					// Flag 3 from the revoke menu item reaches this branch.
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
	 * Uses the noteId and noteNumber fields rather than the note array. Results 11 and 22 can
	 * replace noteNumber, so revoking acts on the loaded note's number. No loading dialog is shown
	 * for this request.
	 */
	protected void revoke() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				key = SingatureUtil.getSingature(epid);
				String address=Constants.HOST+"action=removesubmit&tablename=wareouth&accid="+accid+"&id="+noteId+"&noteno="+noteNumber+key;
				URI uri2=URI.create(address);
				Log.v("lk", address);

				try {
					String string = HttpUtils.get(uri2);
					JSONObject json= new JSONObject(string);
					String strs=json.toString();
					Log.v("lk", strs);
					Log.v("lk", strs);
					if(strs.contains("syserror")){
						final String syserror=json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ShowDialog.showPromptDialog(WareDistributionAddActivity.this,accid,accname,syserror);
							}
						});
					}else{
						final int i=json.getInt("result");
						final String msg=json.getString("msg");
						if(i==1){
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Intent it6=new Intent(WareDistributionAddActivity.this,WareDistributionActivity.class);		//返回单据主界面
									it6.putExtra("value", 0);
									it6.putExtra("flattag",flattag);
									it6.putExtra("stat", uri);
									startActivity(it6);
									finish();			//退出activity
								}
							});
						}else{
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(WareDistributionAddActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();  
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Deletes the note by id and number. On success the screen closes without opening the list
	 * screen, and failures keep the user here.
	 */
	private void delete() {
		final String noteid = note[0];
		final String noteno=note[1];
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				key = SingatureUtil.getSingature(epid);
				String address=Constants.HOST+"action=delwarepeimbyid&accid="+accid+"&id="+noteid+"&noteno="+noteno+"&lastop="+Uri.encode(epname)+key;
				Log.v("lk", address);
				URI uri=URI.create(address);
				try {
					String string = HttpUtils.get(uri);
					JSONObject json= new JSONObject(string);
					String strs=json.toString();
					Log.v("lk", strs);
					if(strs.contains("syserror")){
						final String syserror=json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareDistributionAddActivity.this,accid,accname,syserror);
							}
						});
					}else{
						if(json.getInt("result") == 1){
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareDistributionAddActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									finish();
								}
							});
						}else{
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareDistributionAddActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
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
	 * Can be called from worker threads because it posts to the main thread. Each call replaces
	 * the dialog field with a new dialog, so later dismiss calls reach only the newest one.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(WareDistributionAddActivity.this);
				dialog.show();
			}
		});
	}
	
	/**
	 * Converts the distribution note into a stock-out, and with tocash 1 sends it to the cashier
	 * instead. It signs with MainActivity.epid and builds the URL from MainActivity.accid rather
	 * than the activity's fields.
	 */
	private void slipeToCash() {
		final String noteno = note[1];
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				String key = SingatureUtil.getSingature(MainActivity.epid);
				String address = Constants.HOST+"action=warepei2wareout&accid="+MainActivity.accid+"&phnoteno="+noteno+"&tocash="+toCash+key;
				Log.v("lk", address);
				URI uri1 = URI.create(address);
				try {
					String string = HttpUtils.get(uri1);
					JSONObject json = new JSONObject(string);
					String strs = json.toString();
					Log.v("lk", strs);
					// This request has no syserror branch. A reply without result throws and ends
					// in the network-error toast, and any result other than 1 shows a generic
					// network message.
					int result = Integer.parseInt(json.getString("result"));
					if(result == 1){
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
								//跳转至配货单主界面
								Intent it6=new Intent(WareDistributionAddActivity.this,WareDistributionActivity.class);		//返回单据主界面
								// Success opens the list on page 1 with the carried flattag and
								// uri, then closes this screen.
								it6.putExtra("value", 1);
								it6.putExtra("flattag",flattag);
								it6.putExtra("stat", uri);
								startActivity(it6);
								finish();			//退出activity
							}
						});
					}else{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
								Log.v("info", "删除失败。。。。。");
							}
						});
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

}
