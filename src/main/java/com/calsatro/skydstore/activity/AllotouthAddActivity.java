/*
 * Builds a new stock-transfer-out note and lets the user fill it before submitting or deleting it.
 * On creation MyNoteNumberTask asks the server to create the note and keeps its id, number and
 * date in note, which commit, delete, rightNowSave, onLoadingNote and the back handler read.
 * MyTask pages the note's detail rows into listAllotoutm for the swipe list, while child screens
 * either trigger a reload through onActivityResult or adjust the adapter and counters through
 * broadcasts. Header changes (source house, target house, handno, remark) are saved immediately by
 * rightNowSave on worker threads that report back through runOnUiThread. A popup menu opens a
 * paged dialog of unfinished transfer orders for the target house, and picking one loads it into
 * this note.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.adapter.AllotorderhAdapter;
import com.calsatro.skydstore.adapter.AllotoutmAdapter;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.domain.Allotouth;
import com.calsatro.skydstore.domain.Allotoutm;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.event.cangku.MsgCountRefreshEvent;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.BaseTools;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.KeyboardTools;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 增加调拨窗口
 */
public class AllotouthAddActivity extends BaseActivity implements TextView.OnEditorActionListener,KeyboardTools.OnSoftKeyboardShowListener{
	private TextView tv_title;
	private ImageButton imgBtn_back,imgBtn_options;
	private RelativeLayout re_shopdiaochu,re_shopdiaoru;
	private Button imgBtn_addshangping,imgBtn_scanbarcode,imgBtn_quickaddware;
	private TextView tv_noteNumber,tv_noteDate,tv_shopdiaochu,tv_shopdiaoru,tv_showRecord,tv_totalRecord,tv_showSumAmount,tv_showTotalMoney;
	private LinearLayout ll_detail,ll_hide;
	private SwipeListView lv_allotouthadd;
	private AllotoutmAdapter adapter;
	private View footer;
	private LayoutInflater inflater;
	private CheckBox cb_hide, cb_sort,cb_sort2;
	private EditText et_zibianhao, et_remark;
	private RelativeLayout root_layout;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	private Dialog onNotedialog;
	private PopupWindow mPopupWindow;
	private RelativeLayout re_tijiao,re_dayin,re_shanchu,re_zairu,re_update_discount;
	private String accname,epname;
	private Dialog dialog;
	/**
	 * Id, note number and date at indexes 0, 1 and 2 once MyNoteNumberTask succeeds; null before
	 * that and after a failed request, which is why the handlers test it before indexing.
	 */
	private String[] note;
	/**
	 * houseid starts as the session house from MainActivity and is replaced by the picked source
	 * house; tohouseid stays null until a target house is picked, which the add, scan and
	 * quick-add checks test.
	 */
	private String accid, houseid, tohouseid;
	/**
	 * Last header values read by rightNowSave(3); the worker thread sends these fields, so they
	 * are set before the thread starts.
	 */
	private String handno, remark;
	/**
	 * Rows handed to the adapter; after MyTask delivers a page this field points at the same
	 * object as listAllotoutm.
	 */
	private ArrayList<Allotoutm> list = new ArrayList<Allotoutm>();
	private AllotouthAddActivity.MybroadcastReceiver receiver;
	/**
	 * finaltotal is the row count the server reports, finalSum the total quantity and finalMoney
	 * the total amount; showNumber is how many rows are shown, and paging stops when it equals
	 * finaltotal.
	 */
	private int finaltotal = 0, finalSum = 0;
	private double finalMoney = 0;
	private String syserror;
	private Allotoutm allotoutm;
	/**
	 * Set while a MyTask is running so scrolling to the bottom does not start a second load.
	 */
	private boolean isLoading;
	/**
	 * Next detail page to request; MyTask raises it after each non-empty reply, and fresh queries
	 * reset it to 1.
	 */
	private int page = 1,showNumber;
	private String epid;
	private String key;
	/**
	 * Price type of the picked target house, forwarded to the add, scan and quick-add screens.
	 */
	private String pricetype1;
	/**
	 * Scroll position of the detail list, kept by onScroll and compared in onScrollStateChanged to
	 * detect reaching the bottom.
	 */
	private int totalItemCount;
	private int lastVisibleItem;
	/**
	 * Computed by rightNowSave(3) so only a changed handno or remark goes into the request.
	 */
	private boolean isSameHandno;
	private boolean isSameRemark;
	/**
	 * Values last saved by the server for handno and remark; rightNowSave compares against them
	 * and updates them only after a successful save.
	 */
	private String lastHandno;
	private String lastRemark;
	private boolean isOnLoading,isOnLoadingNote;//是否正在加载调拨订单
	private AllotorderhAdapter madapter;
	/**
	 * Counterparts of the detail counters for the order dialog: total orders reported, ordered
	 * quantity, shown count and next page.
	 */
	private int finalOntotal = 0,finalOnSum = 0,showOnNumber,onpage = 1;
	private double finalOnMoney = 0.0;
	private ListView lv_dialog;
	/**
	 * Orders given to the dialog adapter; reset to null each time the dialog opens and replaced by
	 * listAllotorderh once a page arrives.
	 */
	private List<Allotorderh> list2 = new ArrayList<Allotorderh>();
	private TextView tv_diaologShowRecord,tv_dialogTotalRecord,tv_dialogTotalSum,tv_dialogTotalMoney;
	private String load_wareid,load_typeid,load_brandid,load_season,load_product;
	private CheckBox cb_dialog_kc;
	private SharedPreferences spFilter;
	private float y1 = 0;
	private float y2 = 0;
	/**
	 * Quantity already sent for the listed orders, shown next to the ordered and unsent
	 * quantities.
	 */
	private int finalFactSum;
	/**
	 * Mirrors cb_sort; while true MyTask adds sortid 1 to the request.
	 */
	private boolean isSort = true;
	/**
	 * Sort direction for detail rows, "asc" while cb_sort2 is checked and "desc" otherwise.
	 */
	private String order = "desc";
	/**
	 * Boxed positions from MyScrollListener; they stay null until the dialog list reports its
	 * first scroll, which the null check there relies on.
	 */
	private Object onLastVisibleItem,onTotalItemCount;


	private String housename,tohousename;//增加调拨出库时调入/出的店铺
	/**
	 * Orders gathered across dialog pages by GetOnNoteTask.
	 */
	List<Allotorderh> listAllotorderh = new ArrayList<Allotorderh>();
	/**
	 * Detail rows gathered across pages by MyTask; deduplicated by id after each page is added.
	 */
	ArrayList<Allotoutm> listAllotoutm = new ArrayList<Allotoutm>();

	private static final String flag="1";//进行跳转时区分是修改明细还是添加明细用的标志位
	/**
	 * When a child screen returns this code, onActivityResult passes it on to this activity's
	 * caller and closes this screen.
	 */
	private static final int AAD_COMMIT_FLAG=7;//提交完成后的返回码
	private static final String scanBarcode_flag="7";//调拨单增加商品的时候，进行扫描添加标记
	private static final String quick_flag="9";//快捷录入的标记

	/**
	 * Views must exist before setListener attaches handlers to them; the note number request then
	 * runs in the background while the empty screen is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allotouth_add);
		initView();
		setListener();
		//获取单据号
		new MyNoteNumberTask().execute();
		registerBroadcast();
	}

	/**
	 * Listens for the add, modify and delete broadcasts of detail rows; MybroadcastReceiver
	 * updates the adapter and counters in place without a server reload.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.allotoutmadd");
		filter.addAction("action.allotoutmmodi");
		filter.addAction("action.allotoutmdelete");// 给出明细删除点击用的
		receiver = new AllotouthAddActivity.MybroadcastReceiver();
		registerReceiver(receiver, filter);
	}

	/**
	 * Drops the receiver registered in onCreate so it does not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Session values (account, operator, house, employee) come from static fields of MainActivity,
	 * and accid from the launching intent.
	 */
	private void initView() {
		accid = getIntent().getStringExtra("accid");
		accname = MainActivity.accname;
		epname = MainActivity.epname;
		houseid = MainActivity.houseid;
		housename = MainActivity.housename;
		epid = MainActivity.epid;
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		tv_title.setText("增加调拨出库单");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
		imgBtn_addshangping = (Button) findViewById(R.id.img_allotouth_add_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_allotouth_add_barcode);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_allotouth_add_quickadd);
		re_shopdiaochu = (RelativeLayout) findViewById(R.id.re_allotouth_add_house_diaochu);
		re_shopdiaoru = (RelativeLayout) findViewById(R.id.re_allotouth_add_house_diaoru);
		ll_hide = (LinearLayout) findViewById(R.id.linear_allotouth_add);
		cb_hide = (CheckBox) findViewById(R.id.cb_allotouth_add_hide);
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);
		ll_detail = (LinearLayout) findViewById(R.id.linear_allotouth_add_detail);
		tv_noteNumber = (TextView) findViewById(R.id.tv_allotouth_add_danjuhao);
		tv_noteDate = (TextView) findViewById(R.id.tv_allotouth_add_date);
		tv_shopdiaochu = (TextView) findViewById(R.id.tv_allotouth_add_shopName);
		tv_shopdiaoru = (TextView) findViewById(R.id.tv_allotouth_add_provideName);
		et_zibianhao = (EditText) findViewById(R.id.et_allotouth_add_zibianhao);
		et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount = (TextView) findViewById(R.id.tv_allotouth_showSumAmount);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_allotouth_showTotalMoney);
		lv_allotouthadd = (SwipeListView)findViewById(R.id.id_stickylayout_innerscrollview);
		inflater = LayoutInflater.from(this);
		// The footer is added before setAdapter because older ListView versions reject footers
		// added after an adapter is set.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// The loading indicator stays hidden until a scroll to the bottom starts a page load.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_allotouthadd.addFooterView(footer);
		// The adapter starts over the empty list; the first rows arrive only after a reload, since
		// onCreate fetches just the note number.
		adapter = new  AllotoutmAdapter(this, list,lv_allotouthadd,quick_flag);
		lv_allotouthadd.setAdapter(adapter);
		tv_shopdiaochu.setText(housename);
		// The file holds the order dialog's checkbox state.
		spFilter=getSharedPreferences("allotouthFilter", Context.MODE_PRIVATE);
	}

	/**
	 * The activity itself handles clicks, list scroll, editor actions and focus changes for these
	 * views.
	 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		re_shopdiaochu.setOnClickListener(this);
		re_shopdiaoru.setOnClickListener(this);
		lv_allotouthadd.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		et_remark.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		ll_detail.setOnClickListener(this);

		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);

		// Toggling the sort restarts paging: page goes back to 1 and both row lists are emptied so
		// listAllotoutm does not mix old and new orderings, then the first page is requested.
		cb_sort.setOnCheckedChangeListener(new OnCheckedChangeListener() {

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
					listAllotoutm.clear();
				}
				new MyTask().execute();
			}
		});
		// Same restart as cb_sort but for the sort direction; the adapter is notified so the
		// emptied list shows at once.
		cb_sort2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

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
					listAllotoutm.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}
		});
		// Tapping a row's front view opens the edit screen with the same extras as onItemClick
		// except tohouseid; swiping reveals row buttons.
		lv_allotouthadd.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
				// Any row left swiped open is closed before leaving the screen.
				lv_allotouthadd.closeOpenedItems();
                // 跳转到修改商品窗口
                Intent it4 = new Intent(AllotouthAddActivity.this, WareoutmModi2Activity.class);
				Allotoutm allotoutm = (Allotoutm) lv_allotouthadd.getItemAtPosition(position);
				it4.putExtra("accid", accid);
				it4.putExtra("note", note);
				it4.putExtra("position", position);
				it4.putExtra("flag",flag);
				it4.putExtra("houseid", houseid);
                String allotoutmid = allotoutm.getId();
                it4.putExtra("allotoutm", allotoutm);
                it4.putExtra("allotoutmid", allotoutmid);
                it4.putExtra("quick_flag",quick_flag);//快捷录入的判断标记
                it4.putExtra("wareid",allotoutm.getWareid());
				startActivityForResult(it4,0);
            }

			@Override
            public void onStartOpen(int position, int action, boolean right) {
                super.onStartOpen(position, action, right);
                //设置左滑距离
                float w = BaseTools.getWindowsWidth(AllotouthAddActivity.this) - getResources().getDimension(R.dimen.item_btn_width);
                lv_allotouthadd.setOffsetLeft(w);
            }

		});
	}



	/**
	 * Focus changes on either header field install one global layout listener on root_layout
	 * through KeyboardTools; the null check keeps it from being installed twice, and keyboard
	 * changes then arrive in hasShow.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v.getId() == et_remark.getId()){
			if(onGlobalLayoutListener==null){
				onGlobalLayoutListener=	KeyboardTools.doMonitorSoftKeyWord(root_layout,this);
			}
		}else if(v.getId() == et_zibianhao.getId()){
			if(onGlobalLayoutListener==null){
				onGlobalLayoutListener=	KeyboardTools.doMonitorSoftKeyWord(root_layout,this);
			}
		}
	}

	/**
	 * When the soft keyboard closes, handno and remark are saved right away.
	 */
	@Override
	public void hasShow(boolean isShow) {
		if(isShow){
			Log.v("hasShow", "软键盘弹出");
		}else{
			rightNowSave(3);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Opens the house picker for the source house; the picker answers with result code 4,
			// handled in onActivityResult.
			case R.id.re_allotouth_add_house_diaochu:
				Intent it2 = new Intent(this, HouseHelpActivity.class);
				it2.putExtra("qxfs",3);
				it2.putExtra("accid",accid);
				it2.putExtra("shopflag",1);
				startActivityForResult(it2, 0);
				break;
			// Opens the house picker for the target house; its answer arrives with result code 8.
			case R.id.re_allotouth_add_house_diaoru:
				Intent it3 = new Intent(this, HouseHelpActivity.class);
				it3.putExtra("accid",accid);
				it3.putExtra("shopflag",2);
				it3.putExtra("qxfs",0);
				startActivityForResult(it3, 0);
				break;
			// Toggles the header detail panel; cb_hide is checked while the panel is hidden.
			case R.id.linear_allotouth_add_detail:
				if(ll_hide.getVisibility()==LinearLayout.VISIBLE){
					//隐藏明细布局
					ll_hide.setVisibility(LinearLayout.GONE);
					cb_hide.setChecked(true);
				}else{
					//展示明细布局
					ll_hide.setVisibility(LinearLayout.VISIBLE);
					cb_hide.setChecked(false);
				}
				break;
			// Before adding goods the note number must be shown, a source house chosen (houseid
			// "0" counts as none) and a target house chosen, and the two shop names must differ.
			case R.id.img_allotouth_add_add:
				String noteno = tv_noteNumber.getText().toString();
				String housename = tv_shopdiaochu.getText().toString();
				String tohousename = tv_shopdiaoru.getText().toString();
				if(TextUtils.isEmpty(noteno)){
					Toast.makeText(this,"单据号为空,请重新进入！",Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(housename)||houseid.equals("0")){
					Toast.makeText(this,"请先选调出店铺！",Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(tohousename)||tohouseid==null){
					Toast.makeText(this,"请先选调入店铺！",Toast.LENGTH_SHORT).show();
					return;
				}
				if(houseid==tohouseid||housename.equals(tohousename)){
					Toast.makeText(this,"调出和调入店铺不能相同！",Toast.LENGTH_SHORT).show();
					return;
				}
				//添加商品窗口
				Intent it1 = new Intent(this, WaremQuickAdd2Activity.class);
				it1.putExtra("quick_flag",quick_flag);
				it1.putExtra("houseid",houseid);
				it1.putExtra("tohouseid",tohouseid);
				it1.putExtra("note",note);
				it1.putExtra("prov_pricetype",pricetype1);
				startActivityForResult(it1,0);
				break;
			// Same checks as adding goods; the scan screen gets the note number text rather than
			// the note array.
			case R.id.img_allotouth_add_barcode:
				String notenos = tv_noteNumber.getText().toString();
				String housenames = tv_shopdiaochu.getText().toString();
				String tohousenames = tv_shopdiaoru.getText().toString();
				if(TextUtils.isEmpty(notenos)){
					Toast.makeText(this,"单据号为空,请重新进入！",Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(housenames)||houseid.equals("0")){
					Toast.makeText(this,"请先选调出店铺！",Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(tohousenames)||tohouseid==null){
					Toast.makeText(this,"请先选调入店铺！",Toast.LENGTH_SHORT).show();
					return;
				}
				if(houseid==tohouseid||housenames.equals(tohousenames)){
					Toast.makeText(this,"调出和调入店铺不能相同！",Toast.LENGTH_SHORT).show();
					return;
				}
				Intent it4 = new Intent(this,WareinScanbarcodeActivity.class);
				it4.putExtra("note",notenos);
				it4.putExtra("houseid",houseid);
				it4.putExtra("tohouseid",tohouseid);
				it4.putExtra("prov_pricetype",pricetype1);
				it4.putExtra("scanBarcode_flag",scanBarcode_flag);
				startActivityForResult(it4,0);
				break;
			// Quick add skips the note number check and also forwards handno and remark,
			// uppercased with all spaces removed.
			case R.id.img_allotouth_add_quickadd:
				String housename4 = tv_shopdiaochu.getText().toString();
				String tohousename4 = tv_shopdiaoru.getText().toString();
				if(TextUtils.isEmpty(housename4)||houseid.equals("0")){
					Toast.makeText(this,"请先选调出店铺！",Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(tohousename4)||tohouseid==null){
					Toast.makeText(this,"请先选调入店铺！",Toast.LENGTH_SHORT).show();
					return;
				}
				if(houseid==tohouseid||housename4.equals(tohousename4)){
					Toast.makeText(this,"调出和调入店铺不能相同！",Toast.LENGTH_SHORT).show();
					return;
				}
				String handno1 = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
				String remark1 = et_remark.getText().toString().toUpperCase().trim().replace(" ","");
				Intent intt = new Intent(this,WaremQuickAddActivity.class);
				intt.putExtra("quick_flag",quick_flag);
				intt.putExtra("houseid",houseid);
				intt.putExtra("tohouseid",tohouseid);
				intt.putExtra("note",note);
				intt.putExtra("handno",handno1);
				intt.putExtra("remark",remark1);
				intt.putExtra("prov_pricetype",pricetype1);
				startActivityForResult(intt,0);
				break;
			case R.id.img_common_back_option:
				onBackPressed();
				break;
			// The popup is built on first use; if it is already showing it is dismissed, and then
			// it is shown again below the options button.
			case R.id.img_common_options_option:
				getPopuoWindowInstance();
				mPopupWindow.showAsDropDown(v);
				break;
			// Submitting needs a complete note, both houses, different shop names and at least one
			// row in the adapter; the request itself runs only after the confirmation dialog.
			case R.id.re_tijiao:
				if(note==null){
					Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
					return;
				}
				String noteid = note[0];
				String notenumber = note[1];
				String notedate = note[2];
				String handno8 = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ","");
				String housenamess = tv_shopdiaochu.getText().toString();
				String tohousenamess = tv_shopdiaoru.getText().toString();
				if (noteid == null || notenumber == null || notedate == null) {
					Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
					return;
				}
				if(houseid.equals("0")||tohouseid==null){
					Toast.makeText(this,"请选择调入,调出店铺信息",Toast.LENGTH_SHORT).show();
					return;
				}
				if(houseid==tohouseid||housenamess.equals(tohousenamess)){
					Toast.makeText(this,"调出和调入店铺不能相同！",Toast.LENGTH_SHORT).show();
					return;
				}
				if(adapter.getCount()==0){
					Toast.makeText(this,"无商品明细,不可提交!",Toast.LENGTH_SHORT).show();
					return;
				}
				mPopupWindow.dismiss();
				showDialog(1,"单据提交后禁止修改及删除,是否继续提交？");
				break;
			// Before the order dialog opens, its paging state is reset and madapter is set to null
			// so GetOnNoteTask builds a new adapter for the new dialog list.
			case R.id.re_commons_zairu:
				mPopupWindow.dismiss();
				String housename3 = tv_shopdiaochu.getText().toString();
				String tohousename3 = tv_shopdiaoru.getText().toString();
				if(tohouseid==null||tohouseid.equals("")||tohouseid.equals("0")){
					Toast.makeText(this,"请选择调入店铺",Toast.LENGTH_SHORT).show();
					return;
				}
				if(houseid==tohouseid||housename3.equals(tohousename3)){
					Toast.makeText(this,"调出和调入店铺不能相同！",Toast.LENGTH_SHORT).show();
					return;
				}
				onpage = 1;
				listAllotorderh.clear();
				showOnNumber = 0;
				madapter = null;
				finalOntotal = 0;
				finalOnSum = 0;
				finalOnMoney = 0;
				showGetOnNoteDialog();
				break;
			// Deleting needs the note id, so it stops without one; confirmation uses flag 2, which
			// makes showDialog call delete.
			case R.id.re_shanchu:
				mPopupWindow.dismiss();
				if (note == null) {
					Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
					break;
				}
				showDialog(2,"单据删除后不能恢复,是否继续删除？");
				break;

			// Printing only shows a toast here.
			case R.id.re_dayin:
				mPopupWindow.dismiss();
				Toast.makeText(this, "点击了--打印----", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * With a note, the back key broadcasts it on action.allotouthadd.back with statetag "0" (not
	 * submitted) and totals read from the summary text views; without one the screen just closes
	 * with a hint to re-enter.
	 */
	@Override
	public void onBackPressed() {
		if(note!=null){
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String statetag = "0";
			String handno = et_zibianhao.getText().toString();
			String house = tv_shopdiaochu.getText().toString();
			String tohouse = tv_shopdiaoru.getText().toString();
			String operant = epname;
			String totalamt = tv_showSumAmount.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			//广播传递是否提交  statetag  0：未提交  1：提交
			Intent it = new Intent();
			it.setAction("action.allotouthadd.back");
			Allotouth allotouth = new Allotouth(noteid, noteno, accid, notedate, houseid, tohouseid, operant, statetag, handno, totalamt, totalcurr, house, tohouse);
			it.putExtra("allotouth",allotouth);
			sendBroadcast(it);
			super.onBackPressed();
		}else{
			finish();
			Toast.makeText(this,"网络信号不好，请重新进入当前界面获取单据号",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Done and Next both save the header fields; returning false lets the editor carry out its
	 * normal action as well.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId==EditorInfo.IME_ACTION_DONE){
			rightNowSave(3);
		}else if(actionId==EditorInfo.IME_ACTION_NEXT){
			rightNowSave(3);
		}
		return false;
	}

	//回调重置展示数据及条数(作用于增加和修改窗口)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			// Every child screen is started with request code 0, so only resultCode decides the
			// branch.
			case RESULT_OK:
				// RESULT_OK and code 5 both restart the detail list from page 1 after clearing the
				// gathered rows.
				page = 1;
				listAllotoutm.clear();
				list.clear();
				adapter.notifyDataSetChanged();
				new MyTask().execute();
				break;
			case 5:
				listAllotoutm.clear();
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				new MyTask().execute();
				break;
			case AAD_COMMIT_FLAG:
				setResult(AAD_COMMIT_FLAG);
				finish();
				break;
			case 4://调出店铺
				// Codes 4 and 8 carry a WareHouse in the "store" extra, so data is expected to be
				// present for them.
				WareHouse store = (WareHouse) data.getSerializableExtra("store");
				housename = store.getHousename();
				tv_shopdiaochu.setText(housename);
				houseid = store.getHouseid();
				if(houseid==null||houseid.equals("")){
					Toast.makeText(this,"获取调出店铺失败,请重新选择店铺",Toast.LENGTH_SHORT).show();
					return;
				}
				// A source house equal to the target house is rejected: the shown name and houseid
				// are cleared and nothing is saved.
				if(houseid.equals(tohouseid)){
					Toast.makeText(this,"调入店铺和调出店铺不能相同",Toast.LENGTH_SHORT).show();
					tv_shopdiaochu.setText("");
					houseid = "";
					return;
				}
				// Flag 1 sends only houseid to the server.
				rightNowSave(1);
				break;
			case 8://调入店铺
				WareHouse stores = (WareHouse) data.getSerializableExtra("store");
				tohousename = stores.getHousename();
				tv_shopdiaoru.setText(tohousename);
				tohouseid = stores.getHouseid();
				// The target house's price type is stored for the add screens.
				pricetype1 = stores.getPricetype1();
				if(tohouseid==null||tohouseid.equals("")){
					Toast.makeText(this,"获取调入店铺失败,请重新选择店铺",Toast.LENGTH_SHORT).show();
					return;
				}
				if(houseid.equals(tohouseid)){
					Toast.makeText(this,"调入店铺和调出店铺不能相同",Toast.LENGTH_SHORT).show();
					tv_shopdiaoru.setText("");
					tohouseid = "";
					return;
				}
				// Flag 2 sends only tohouseid to the server.
				rightNowSave(2);
				break;
			case 13://筛选条件
				// Filter fields from the condition bundle are stored, then a load is requested
				// with an empty order number.
				Bundle bundle = data.getBundleExtra("condition");
				load_wareid = bundle.getString("wareid");
				load_typeid = bundle.getString("typeid");
				load_brandid = bundle.getString("brandid");
				load_season = bundle.getString("season");
				load_product = bundle.getString("product");
				onLoadingNote("");
				break;
			default:
		}
	}

	/**
	 * Serves both the detail list and the order dialog's list, since showGetOnNoteDialog also
	 * registers the activity as the dialog list's item click listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if(parent.getId()==lv_allotouthadd.getId()){
			//跳转到修改商品窗口
			Intent it4 = new Intent(this, WareoutmModi2Activity.class);
			Allotoutm allotoutm = (Allotoutm) lv_allotouthadd.getItemAtPosition(position);
			// The footer row has no item, so a tap on it yields null and is ignored.
			if (allotoutm == null) {
				return;
			}
			it4.putExtra("accid", accid);
			it4.putExtra("note", note);
			it4.putExtra("position", position);
			it4.putExtra("flag",flag);
			it4.putExtra("houseid",houseid);
			it4.putExtra("tohouseid",tohouseid);
			String allotoutmid = allotoutm.getId();
			it4.putExtra("allotoutm", allotoutm);
			it4.putExtra("allotoutmid", allotoutmid);
			it4.putExtra("quick_flag",quick_flag);//快捷录入的判断标记
			it4.putExtra("wareid",allotoutm.getWareid());
			startActivityForResult(it4,0);
		}else if(parent.getId()==lv_dialog.getId()){
			// The dialog is dismissed and its reference cleared, so the next showGetOnNoteDialog
			// creates a new Dialog.
			if(onNotedialog.isShowing()&&onNotedialog!=null){
				onNotedialog.dismiss();
				onNotedialog = null;
			}
			Allotorderh allotorderh = (Allotorderh) lv_dialog.getItemAtPosition(position);
			String allotorder_noteno = allotorderh.getNoteno();
			if(allotorder_noteno==null||allotorder_noteno.equals("")){
				Toast.makeText(this,"调拨订单获取失败,请重新获取！",Toast.LENGTH_SHORT).show();
				return;
			}
			// Loads the picked order into this note.
			onLoadingNote(allotorder_noteno);
		}
	}

	/**
	 * lastVisibleItem is one past the last visible position: first 10 with 8 visible gives 18,
	 * which equals a total of 18 (rows plus footer) when the bottom is shown.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			this.totalItemCount = totalItemCount;
			lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A load starts only at the bottom, once scrolling has stopped, and only while no other
		// load runs.
		if (lastVisibleItem == totalItemCount && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (isLoading == false) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * Paging ends when every reported row is shown, e.g. 20 shown of 20; otherwise MyTask fetches
	 * the next page and resets isLoading when it finishes.
	 */
	private void onLoad() {
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}
	//获取PopupWindow的单例
	private void getPopuoWindowInstance() {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}
	//初始化PopupWindow
	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window,null);
		mPopupWindow = new PopupWindow(popupWindow,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// A background drawable is needed for outside touches to dismiss the popup on older
		// platforms.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		//获取控件
		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
		re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
		re_zairu = (RelativeLayout) popupWindow.findViewById(R.id.re_commons_zairu);
		re_update_discount = (RelativeLayout) popupWindow.findViewById(R.id.re_update_discount);
		// The discount entry does not apply to this note and is hidden, while the order load entry
		// is shown.
		re_update_discount.setVisibility(View.GONE);
		//注册点击事件
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		re_zairu.setOnClickListener(this);
		re_zairu.setVisibility(View.VISIBLE);
	}

	//载入调拨订单
	private void onLoadingNote(String loadingNoteno) {
		// The note number is taken before the thread starts; note must not be null here.
		final String noteno = note[1];
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				key = SingatureUtil.getSingature(epid);
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang","20150107");
					jsonObject.put("noteno",noteno);
					jsonObject.put("orderno",loadingNoteno);
					// cb_dialog_kc exists only after showGetOnNoteDialog has run at least once;
					// when checked, the source houseid is added to the request.
					if(cb_dialog_kc.isChecked()){
						jsonObject.put("houseid",houseid);
					}
					String response = HttpUtils.doPost("allotordertoout", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// A syserror reply dismisses the loading dialog and shows the server message
					// in a prompt.
					if(json.has("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(AllotouthAddActivity.this, accid, accname, syserror);
								return;
							}
						});
					}else{
						// On success the loading dialog stays up here and is closed by the MyTask
						// started below.
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if(i ==1){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(AllotouthAddActivity.this, "载入成功", Toast.LENGTH_SHORT).show();
									//重新查询商品明细页
									page = 1;
									listAllotoutm.clear();
									list.clear();
									adapter.notifyDataSetChanged();
									isOnLoadingNote = true;
									new MyTask().execute();
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotouthAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	//选择调拨订单的对话框
	private void showGetOnNoteDialog(){
		if (onNotedialog == null) {
			onNotedialog = new Dialog(this);
			onNotedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		list2 = null;
		onNotedialog.setContentView(R.layout.custom_dialog_listview_new);
		onNotedialog.setTitle("选择订单");
		lv_dialog = (ListView) onNotedialog.findViewById(R.id.lv_dialog);
		tv_diaologShowRecord = (TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_showRecord);
		tv_dialogTotalRecord = (TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_totalRecord);
		tv_dialogTotalSum = (TextView) onNotedialog.findViewById(R.id.tv_dialoglistview_totalSum);
		tv_dialogTotalMoney = (TextView) onNotedialog.findViewById(R.id.tv_dialoglistview_totalMoney);
		TextView tv_dialog_title = (TextView) onNotedialog.findViewById(R.id.tv_dialog_title);
		cb_dialog_kc = (CheckBox) onNotedialog.findViewById(R.id.cb_dialog_kc);
		tv_dialog_title.setText("选择定单");
		onNotedialog.show();
		MyScrollListener mListener = new MyScrollListener();
		lv_dialog.setOnScrollListener(mListener);
		lv_dialog.setOnItemClickListener(this);
		// The saved checkbox state (default true) is applied before the listener is attached, so
		// restoring it does not write back to preferences.
		cb_dialog_kc.setChecked(spFilter.getBoolean("isLoadingKc",true));
		cb_dialog_kc.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				spFilter.edit().putBoolean("isLoadingKc",isChecked).commit();
			}
		});
		// Loads the first page of unfinished orders for the target house.
		new GetOnNoteTask().execute();
	}
	//调拨订单对话框的统计显示
	public void showOnNumber(){
		tv_diaologShowRecord.setText(""+showOnNumber);
		tv_dialogTotalRecord.setText(""+finalOntotal);
		tv_dialogTotalSum.setText(""+finalOnSum);
		// Unsent quantity is ordered minus sent, computed by ArithUtils.sub on the string forms of
		// the two counts.
		String unFinishSum = ArithUtils.sub(""+finalOnSum,""+finalFactSum);
		tv_dialogTotalSum.setText(""+finalOnSum+" 已发:"+finalFactSum+" 未发:"+unFinishSum);
		String mFinalMoney = ArithUtils.convert(finalOnMoney);
		int length = mFinalMoney.length();
		int index = mFinalMoney.lastIndexOf(".");
		// A money text with a single digit after the last dot gets a zero added, e.g. "12.5" has
		// length 4 and dot index 2, so 4-2-1 is 1 and "12.50" is shown.
		if(length-index-1==1){
			tv_dialogTotalMoney.setText(mFinalMoney+"0");
		}else{
			tv_dialogTotalMoney.setText(mFinalMoney);
		}
	}

	/**
	 * Submits the note with statetag "1" and the header fields read on the UI thread; on success
	 * it posts MsgCountRefreshEvent, broadcasts the note on action.allotouthadd.commit and closes
	 * the screen.
	 */
	private void commit() {
		final String noteid = note[0];
		final String noteno = note[1];
		final String notedate = note[2];
		final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		// handno is uppercased but remark keeps its case; both lose all spaces.
		final String remark = et_remark.getText().toString().trim().replace(" ","");
		if(noteid==null||noteno==null||notedate==null){
			Toast.makeText(this,"单据号获取有问题",Toast.LENGTH_SHORT).show();
			return;
		}
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		final String housename = tv_shopdiaochu.getText().toString();
		final String tohousename = tv_shopdiaoru.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("operant",epname);
					jsonObject.put("statetag","1");
					jsonObject.put("handno",handno);
					jsonObject.put("totalamt",totalamt);
					jsonObject.put("totalcurr",totalcurr);
					jsonObject.put("remark",remark);
					// Each house id goes into the request only when it is non-empty.
					if(!TextUtils.isEmpty(tohouseid)){
						jsonObject.put("tohouseid",tohouseid);
					}
					if(!TextUtils.isEmpty(houseid)){
						jsonObject.put("houseid",houseid);
					}
					String response = HttpUtils.doPost("updateallotouthbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if(json.has("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(AllotouthAddActivity.this, accid, accname, syserror);
								return;
							}
						});
					}else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if(i==1){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotouthAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									EventBus.getDefault().post(new MsgCountRefreshEvent());
									Intent it =new Intent();
									Allotouth allotouth = new Allotouth(noteid,noteno,accid,notedate,houseid,tohouseid,epname,"1",handno,totalamt,totalcurr,housename,tohousename);
									it.putExtra("allotouth",allotouth);
									it.setAction("action.allotouthadd.commit");
									sendBroadcast(it);
									finish();
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotouthAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * Flag 1 confirms a submit and any other value a delete; the dialog cannot be cancelled, so
	 * only its buttons close it.
	 */
	public void showDialog(int flag,String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		final int finalFlag = flag;
		builder.setPositiveButton("确定", new
				DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int
							which) {
						if(finalFlag ==1){
							commit();
						}else{
							delete();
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
	 * Deletes the note by id and number; on success the screen closes without a broadcast.
	 */
	private void delete() {
		final String noteid = note[0];
		final String noteno = note[1];
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					String response = HttpUtils.doPost("delallotouthbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);

					if(json.has("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(AllotouthAddActivity.this, accid, accname, syserror);
								return;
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
									Toast.makeText(AllotouthAddActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									finish();
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotouthAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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

	//展示明细条数,总数量及总金额
	public void showNumber(){
		tv_showRecord.setText(""+showNumber);
		tv_totalRecord.setText(""+finaltotal);
		tv_showSumAmount.setText(""+finalSum);
		String mFinalMoney = ArithUtils.convert(finalMoney);
		int length = mFinalMoney.length();
		int index = mFinalMoney.lastIndexOf(".");
		if(length-index-1==1){
			tv_showTotalMoney.setText(mFinalMoney+"0");
		}else{
			tv_showTotalMoney.setText(mFinalMoney);
		}
	}

	//给出明细删除时进行num的不断改变(注：只可删除，增加和修改都是不走条数叠加的)
	@Override
	public void showNumberChanged() {
		super.showNumberChanged();
		if(page==0){
			page=0;
		}else{
			page = page - 1;
		}
		showNumber = showNumber - 1;
		finaltotal = finaltotal - 1;
		//修改数量
		finalSum = adapter.getTotalAmount(3);
		//修改总金额
		finalMoney = adapter.getTotalMoney(3);
		showNumber();
	}
	/**
	 * Callable from any thread; the dialog is created lazily on the UI thread and reused, and the
	 * tasks that cancel it also clear the field so the next call creates a new one.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(dialog!=null){
					if (dialog.isShowing()==false) {
						dialog.show();
					}
				}else{
					dialog = LoadingDialog.getLoadingDialog(AllotouthAddActivity.this);
					dialog.show();
				}
			}
		});
	}

	/**
	 * flag 1 saves houseid, flag 2 tohouseid, and flag 3 saves handno and remark, sending only the
	 * fields that changed since the last successful save.
	 */
	private void rightNowSave(int flag) {
		if(note==null){
			return;
		}
		final String noteid = note[0];
		final String noteno = note[1];
		// handno is uppercased with spaces removed and remark only loses spaces, matching what
		// commit sends.
		if(flag==3){
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ","");
			// If both fields are empty and nothing was saved before, nothing is sent.
			if(TextUtils.isEmpty(handno)&&TextUtils.isEmpty(remark)
					&&TextUtils.isEmpty(lastHandno)&&TextUtils.isEmpty(lastRemark)){
				return;
			}
			// Null or empty values become "" so equals can compare them.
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
			// Example: last saved "A1" and "", current "A1" and "X"; the pair differs,
			// isSameHandno is true, so only remark is sent.
			if(lastHandno.equals(handno)&&lastRemark.equals(remark)){
				return;
			}
			//只提交有改动的字段
			isSameHandno = lastHandno.equals(handno);
			isSameRemark = lastRemark.equals(remark);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang","20150107");
					jsonObject.put("id",noteid);
					jsonObject.put("noteno",noteno);
					if(flag==1){
						jsonObject.put("houseid",houseid);
					}else if(flag==2){
						jsonObject.put("tohouseid",tohouseid);
					}else if(flag==3){
						if(!isSameHandno){
							jsonObject.put("handno",handno);
						}
						if(!isSameRemark){
							jsonObject.put("remark",remark);
						}
					}
					String response = HttpUtils.doPost("updateallotouthbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if(json.has("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(AllotouthAddActivity.this, accid, accname, syserror);
								return;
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
								}
							});
							// The saved values change only after a successful flag 3 save, so a
							// failed save is retried on the next keyboard close or editor action.
							if(flag==3){
								lastHandno = handno;
								lastRemark = remark;
							}
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(AllotouthAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	//接受广播 修改(包括 增加,修改,删除)后 统计的改变
	class MybroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.allotoutmadd")) {
				allotoutm = (Allotoutm) intent.getSerializableExtra("allotoutm");
				showNumber = adapter.addItem(allotoutm);
				finaltotal = finaltotal + 1;
				finalSum = adapter.getTotalAmount(1);
				finalMoney = adapter.getTotalMoney(1);
				showNumber();
			} else if (action.equals("action.allotoutmmodi")) {
				allotoutm = (Allotoutm) intent.getSerializableExtra("allotoutm");
				// Position defaults to 0 when the extra is absent.
				int position = intent.getIntExtra("position", 0);
				showNumber = adapter.upData(position, allotoutm);
				finalSum = adapter.getTotalAmount(2);
				finalMoney = adapter.getTotalMoney(2);
				showNumber();
			} else if (action.equals("action.allotoutmdelete")) {// 给出明细删除点击用的
				int position = intent.getIntExtra("position", 0);
				showNumber = adapter.deleteData(position);
				finaltotal = finaltotal - 1;
				finalSum = adapter.getTotalAmount(3);
				finalMoney = adapter.getTotalMoney(3);
				showNumber();
			}
		}
	}

	/**
	 * Creates the note on the server and publishes its id, number and date to note and the header
	 * views.
	 */
	class MyNoteNumberTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// A null result without a server error message closes the screen; with one, the screen
			// stays open so the prompt remains visible, and note stays null.
			if (result == null) {
				note = result;
				if(syserror==null||syserror.equals("")){
					finish();
					return;
				}
			}else{
				note = result;
				tv_noteNumber.setText(result[1]);
				tv_noteDate.setText(result[2]);
			}
		}

		/**
		 * Posts addallotouth with the source house and operator; only result 1 returns the three
		 * note fields, in the order the rest of the activity indexes them.
		 */
		@Override
		protected String[] doInBackground(String... params) {
			showProgressBar();
			//调用添加调拨单接口，获取单据号
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang","20150107");
				jsonObject.put("houseid", houseid);
				jsonObject.put("lastop",epname);
				String response = HttpUtils.doPost("addallotouth", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if(json.has("syserror")){
					// Stored in the field so onPostExecute can tell a server error apart from
					// other failures.
					syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AllotouthAddActivity.this, accid, accname, syserror);
							return;
						}
					});
				}else{
					int result = Integer.parseInt(json.getString("result"));
					if(result==1){
						String[] ss = new String[3];
						String noteID = json.getString("ID");
						String noteNumber = json.getString("NOTENO");
						String noteDate = json.getString("NOTEDATE");
						ss[0] = noteID;
						ss[1] = noteNumber;
						ss[2] = noteDate;
						return ss;
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(AllotouthAddActivity.this, "获取单据号失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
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
						LoadingDialog.setLoadingDialogDismiss(dialog);
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * Loads one page of detail rows for the shown note number and merges it into the gathered
	 * rows.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Allotoutm>> {
		private String noteNumber;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the background work so scroll events do not queue another load.
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Allotoutm> result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog = null;
			}
			if(result==null){
				// After loading an order, or when the shown rows were cleared, the emptied list is
				// handed to the adapter and the counters are redrawn. Otherwise the shown rows are
				// left alone.
				if(isOnLoadingNote||list.isEmpty()){
					isOnLoadingNote = false;
					showNumber = 0;
					adapter.onDataChange(list);
					showNumber();
				}
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}else{
				listAllotoutm.addAll(result);
				// From here result is listAllotoutm itself, so the dedup below also edits the
				// gathered list.
				result = listAllotoutm;
				//去重
				for (int i = 0 ; i < result.size() ; i ++ ) {
					for (int j = result.size() -1 ; j > i ; j -- ) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j) ;
						}
					}
				}
				isOnLoadingNote = false;
				// list now refers to the same object as listAllotoutm, so clearing either empties
				// both.
				list = result;
				showNumber = result.size();
				if(adapter==null){
					adapter = new AllotoutmAdapter(AllotouthAddActivity.this,result,lv_allotouthadd,quick_flag);
					lv_allotouthadd.setAdapter(adapter);
					showNumber();
					isLoading = false;
					return;
				}
				adapter.onDataChange(result);
				showNumber();
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
		}

		/**
		 * Posts allotoutmcolorsumlist with the page, Constants.ROWS rows, sort by id in the chosen
		 * direction and the field list; totals are written to the activity fields from this worker
		 * thread.
		 */
		@Override
		protected ArrayList<Allotoutm> doInBackground(String... params) {
			showProgressBar();
			noteNumber = tv_noteNumber.getText().toString();
			String fieldlist = "a.id,a.price0,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang","20150107");
				jsonObject.put("noteno",noteNumber);
				jsonObject.put("page",page);
				jsonObject.put("rows",Constants.ROWS);
				jsonObject.put("sizenum",0);
				jsonObject.put("sort","id");
				jsonObject.put("order",order);
				jsonObject.put("fieldlist",fieldlist);
				if(isSort){
					jsonObject.put("sortid",1);
				}
				String response = HttpUtils.doPost("allotoutmcolorsumlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if(json.has("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AllotouthAddActivity.this, accid, accname, syserror);
							return;
						}
					});
					return null;
				}else{
					// Totals come from every reply that has no syserror, including one reporting
					// zero rows.
					finaltotal = json.getInt("total");
					finalSum = json.getInt("totalamt");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
					JSONArray jsonArray = json.getJSONArray("rows");
					// page advances only when the server reports rows. A zero total returns null,
					// which leaves the shown rows alone unless an order was just loaded or they were cleared.
					if (finaltotal >= 1) {
						page++;
						ArrayList<Allotoutm> rows = new ArrayList<Allotoutm>();
						for (int i = 0 ; i < jsonArray.length() ; i++) {
							JSONObject obj = (JSONObject)jsonArray.get(i);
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
							String imagename0 = obj.getString("IMAGENAME0");
							// Rows take the note number from the screen; account, size id and size
							// name are left empty.
							Allotoutm allotoutm = new Allotoutm(id,noteno,accid,wareid,colorid,sizeid,amount,wareunit,price,curr,warename,colorname,sizename,wareno);
							allotoutm.setImagename(imagename0);
							rows.add(allotoutm);
						}
						// Returns just this page; onPostExecute appends it to listAllotoutm, which
						// holds every row loaded so far, so a fresh query must clear listAllotoutm
						// and reset page to 1 first.
						return rows;
					}else{
						return null;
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
	 * Loads one page of unfinished transfer orders for the target house, sorted ascending by note
	 * date and id, into the dialog.
	 */
	class GetOnNoteTask extends AsyncTask<String, Void, List<Allotorderh>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks MyScrollListener from starting another page while this one loads.
			isOnLoading = true;
		}
		@Override
		protected void onPostExecute(List<Allotorderh> result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog = null;
			}
			if(result==null){
				// With no orders shown, the adapter is rebuilt over list2 and the dialog's
				// counters are zeroed.
				if(listAllotorderh.isEmpty()){
					madapter = new AllotorderhAdapter(AllotouthAddActivity.this,list2);
					lv_dialog.setAdapter(madapter);
					showOnNumber = 0;
					finalOnMoney = 0;
					finalOnSum = 0;
					showOnNumber();
				}
				isOnLoading = false;
			}else{
				// Pages are appended to listAllotorderh, which then backs both list2 and the
				// adapter.
				listAllotorderh.addAll(result);
				result = listAllotorderh;
				list2 = result;
				showOnNumber = result.size();
				// The adapter is built on the first page after the dialog opens, since re_zairu
				// sets madapter to null, and updated on later pages.
				if(madapter==null){
					madapter = new AllotorderhAdapter(AllotouthAddActivity.this,result);
					lv_dialog.setAdapter(madapter);
				}else{
					madapter.onDataChange(result);
				}
				showOnNumber();
				isOnLoading = false;
			}
		}
		@Override
		protected List<Allotorderh> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang","20150107");
				jsonObject.put("page",onpage);
				jsonObject.put("sort","notedate,id");
				jsonObject.put("rows",Constants.ROWS);
				jsonObject.put("order","asc");
				jsonObject.put("houseid",tohouseid);
				jsonObject.put("fieldlist","a.id,a.accid,a.noteno,b.housename,a.statetag,a.operant,a.houseid,a.notedate,a.totalamt,a.totalcurr,a.totalfactamt");
				String response = HttpUtils.doPost("allotorderhnotover",jsonObject,0);
				JSONObject json = new JSONObject(response);
				if(json.has("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AllotouthAddActivity.this, accid, accname, syserror);
							return;
						}
					});
				}else{
					// Total, ordered, sent and money figures cover all orders and are set only
					// when at least one order exists.
					finalOntotal = json.getInt("total");
					if(finalOntotal>=1){
						onpage++;
						String totalamt = json.getString("totalamt");
						String totalfactamt = json.getString("totalfactamt");
						String totalcurr = json.getString("totalcurr");
						finalOnSum = Integer.parseInt(totalamt);
						finalFactSum = Integer.parseInt(totalfactamt);
						// US symbols keep the dot as decimal separator whatever the device locale,
						// so formatting and parsing agree: 123.456 becomes "123.46" and then
						// 123.46.
						DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
						double decimal = Double.parseDouble(totalcurr);
						finalOnMoney = Double.parseDouble(df.format(decimal));
						JSONArray jsonArray = json.getJSONArray("rows");
						List<Allotorderh> rows = new ArrayList<Allotorderh>();
						for(int i = 0 ; i < jsonArray.length() ;i ++){
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj.getString("ID");
							String accid = obj.getString("ACCID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							String houseid = obj.getString("HOUSEID");
							String housename = obj.getString("HOUSENAME");
							String operant = obj.getString("OPERANT");
							String statetag = obj.getString("STATETAG");
							String totalamt1 = obj.getString("TOTALAMT");
							String totalfactamt1 = obj.getString("TOTALFACTAMT");
							String totalcurr1 = obj.getString("TOTALCURR");
							Allotorderh allotorderh = new Allotorderh(noteid,noteno,accid,notedate,houseid,operant,statetag,handno,totalamt1,totalcurr1,housename);
							allotorderh.setTotalfactamt(totalfactamt1);
							// Like the detail list, listAllotorderh accumulates across pages in
							// onPostExecute, which is why re_zairu clears it before opening the dialog.
							rows.add(allotorderh);
						}
						return rows;
					}else{
						return null;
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
	 * Pages the order dialog list the same way the activity pages the detail list, using
	 * isOnLoading as its guard.
	 */
	class MyScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The null check covers an idle event arriving before any onScroll call has set the
			// positions.
			if (onLastVisibleItem != null && onLastVisibleItem.equals(onTotalItemCount) && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (isOnLoading == false) {
					isOnLoading = true;
					onLoadDialog();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			onLastVisibleItem = firstVisibleItem + visibleItemCount;
			onTotalItemCount = totalItemCount;
		}

		/**
		 * Stops when every reported order is shown, with a centered toast; otherwise fetches the
		 * next page.
		 */
		private void onLoadDialog() {
			if (showOnNumber == finalOntotal) {
				Toast toast = Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
				isOnLoading = false;
			} else {
				new GetOnNoteTask().execute();
			}
		}
	}

}
