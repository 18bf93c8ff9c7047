/*
 * Creates a new order header on the server as soon as the screen opens, then lets the user attach
 * item lines, edit the header's hand number, remark and shop, and finally submit or delete the
 * order. MyNoteNumberTask posts the current houseid and stores the returned id, number and date in
 * note, which every later save, submit and delete request reads. MyTask loads the lines page by
 * page into listAllotorderm and hands them to the adapter, while showNumber, finaltotal, finalSum
 * and finalMoney hold the counts and totals that showNumber() draws. Child screens report line
 * changes either by broadcast, handled in MybroadcastReceiver, or by a result code that forces a
 * full reload. Header edits are saved at once by rightNowSave on a worker thread, and results come
 * back to the UI through runOnUiThread.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.adapter.AllotordermAdapter;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.domain.Allotorderm;
import com.calsatro.skydstore.domain.WareHouse;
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
 * The class declares only the editor-action and keyboard-listener interfaces, yet setListener
 * passes this as the click, scroll and focus listener, so those callbacks come through
 * BaseActivity and are overridden below.
 */
public class AllotorderhAddActivity extends BaseActivity implements TextView.OnEditorActionListener, KeyboardTools.OnSoftKeyboardShowListener{
	/**
	 * Index 0 is the order id, 1 the order number and 2 the order date, all filled by
	 * MyNoteNumberTask. It stays null when that fetch fails, which is why the back, submit, delete
	 * and save paths test it first.
	 */
	private String note[];
	private String remark;
	private EditText et_zibianhao,et_remark;

	private RelativeLayout re_tijiao,re_shanchu,re_dayin;
	private Button imgBtn_addshangping,imgBtn_quickaddware,imgBtn_scanbarcode;
	private ImageButton imgBtn_back,imgBtn_options;
	private TextView tv_noteNumber,tv_noteDate,tv_shop;
	private SwipeListView lv_firsthouseadd;
	private PopupWindow mPopupWindow;
	private boolean isLoading;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private TextView tv_title,tv_showSumAmount,tv_showTotalMoney;
	private RelativeLayout re_provide, re_shop,re_update_discount;
	private RelativeLayout root_layout;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	
	/**
	 * accid comes from the launching intent, while the other values in this group are copied from
	 * MainActivity statics in initView.
	 */
	private String accid;
	private String handno;
	private String houseid;
	private String housename;
	/**
	 * lastHandno and lastRemark hold the values that rightNowSave(3) last saw the server accept.
	 * The two isSame flags record, per save, which of the two fields is unchanged, so that field
	 * is left out of the request.
	 */
	private String lastRemark;
	private boolean isSameHandno;
	private boolean isSameRemark;
	private String lastHandno;
	private String epid,provname, epname, accname;
	private String key;
	/**
	 * Set only when the order-number request answers with syserror. MyNoteNumberTask then keeps
	 * the screen open so the prompt dialog stays visible, instead of finishing.
	 */
	private String syserror;
	
	private LayoutInflater inflater;
	private AllotordermAdapter adapter;
	private View footer;
	/**
	 * The adapter is built on this object. MyTask later points it at listAllotorderm and passes
	 * the same list to the adapter through onDataChange.
	 */
	private ArrayList<Allotorderm> list = new ArrayList<Allotorderm>();;
    /**
     * showNumber is the number of lines now shown, and finaltotal is the line count the server
     * reports for the whole order. finalSum and finalMoney are the order's total amount and total
     * money. All four are written to the footer views by showNumber().
     */
    private int showNumber;
    private int finaltotal = 0;
    private int finalSum = 0;
    private double finalMoney = 0;
    /**
     * The next page MyTask will request. It is increased after each non-empty response and reset
     * to 1 whenever the lines are reloaded from scratch.
     */
    private int page = 1;
    /**
     * Both fields are written by onScroll and compared in onScrollStateChanged to detect that the
     * list has reached its end.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    private LinearLayout ll_hide; 
    private CheckBox cb_sort,cb_sort2;
    /**
     * When true, MyTask adds sortid 1 to the request. cb_sort toggles it.
     */
    private boolean isSort=true;
    private LinearLayout ll_detail; 
    /**
     * The sort direction sent with every page request. cb_sort2 switches it between asc and desc.
     */
    private String order="desc";
  private static final String flag="1";
  private Allotorderm allotorderm;
  /**
   * quick_flag is handed to the adapter and to each child screen. scanBarcode_flag goes only to
   * the barcode scanner screen.
   */
  private static final String quick_flag = "8";
  private static final String scanBarcode_flag = "6";
  /**
   * A loading dialog shared by every request. showProgressBar creates or reshows it on the UI
   * thread, the AsyncTasks cancel it and set it to null, and the worker-thread callbacks dismiss
   * it through LoadingDialog.
   */
  private Dialog dialog;
  private MybroadcastReceiver receiver;
  /**
   * A result code a child screen can return. onActivityResult passes it on to this screen's own
   * caller and then closes this screen.
   */
  private static final int AAD_COMMIT_FLAG=7;
  /**
   * Order matters here. initView must run first because setListener attaches to the views it
   * finds, and MyNoteNumberTask reads the houseid that initView copies.
   */
  protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh_add);
		initView();
		setListener();
		registerBroadcast();
		new MyNoteNumberTask().execute();
	}
  /**
   * Listens for line add, modify and delete broadcasts sent by the child screens. The receiver is
   * unregistered in onDestroy.
   */
  private void registerBroadcast(){
	  IntentFilter filter = new IntentFilter();
	  filter.addAction("action.allotordermadd");
	  filter.addAction("action.allotordermmodi");
	  filter.addAction("action.allotordermdelete");
	  receiver = new MybroadcastReceiver();
	  registerReceiver(receiver, filter);
  }
  @Override
  protected void onDestroy() {
	  super.onDestroy();
	  unregisterReceiver(receiver);
  }

  /**
   * houseid and housename come from MainActivity, so the new order starts with the shop already
   * chosen there. The footer's loading row is hidden until a page load begins.
   */
  private void initView(){
	  Intent intent = getIntent();
	  accid = intent.getStringExtra("accid");
	  accname = MainActivity.accname;
	  epname = MainActivity.epname;
	  houseid = MainActivity.houseid;
	  housename = MainActivity.housename;
	  epid = MainActivity.epid;
	  tv_title = (TextView) findViewById(R.id.tv_wareinh_add_title);
	  tv_title.setText("增加调拨订单");
	  root_layout = (RelativeLayout) findViewById(R.id.root_layout);
	  imgBtn_back = (ImageButton) findViewById(R.id.im_wareinh_add_back);
	  imgBtn_options = (ImageButton) findViewById(R.id.img_wareinh_add_options);
	  imgBtn_addshangping = (Button) findViewById(R.id.img_wareinh_add_add);
	  imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareinh_add_barcode);
	  imgBtn_quickaddware = (Button) findViewById(R.id.img_wareinh_add_quickadd);
	  re_shop = (RelativeLayout) findViewById(R.id.re_wareinh_add_house);
	  re_provide = (RelativeLayout) findViewById(R.id.re_wareinh_add_provide);
	  re_provide.setVisibility(View.GONE);
	  ll_hide = (LinearLayout) findViewById(R.id.linear_wareinh_add); 
	  cb_sort = (CheckBox) findViewById(R.id.cb_sort);
	  cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);
	  ll_detail = (LinearLayout) findViewById(R.id.linear_wareinh_add_detail); 
	  tv_noteNumber = (TextView) findViewById(R.id.tv_wareinh_add_danjuhao);
	  tv_noteDate = (TextView) findViewById(R.id.tv_wareinh_add_date);
	  tv_shop = (TextView) findViewById(R.id.tv_wareinh_add_shopName);
	  et_zibianhao = (EditText) findViewById(R.id.et_wareinh_add_zibianhao);
	  et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
	  tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
	  tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
	  tv_showSumAmount = (TextView) findViewById(R.id.tv_showSumAmount);
	  tv_showTotalMoney = (TextView) findViewById(R.id.tv_showTotalMoney);
	  lv_firsthouseadd = (SwipeListView) findViewById(R.id.id_stickylayout_innerscrollview);
	  inflater = LayoutInflater.from(this);  
      footer = inflater.inflate(R.layout.listview_footer_item, null); 
      footer.findViewById(R.id.load_layout).setVisibility(View.GONE); 
      // The footer is added before setAdapter, because older ListView versions reject
      // addFooterView after an adapter has been set.
      lv_firsthouseadd.addFooterView(footer);
     
      // The adapter wraps the same list object that the reload paths clear, so
      // notifyDataSetChanged after clearing empties the view at once.
      adapter = new AllotordermAdapter(this,list,lv_firsthouseadd,quick_flag);
      lv_firsthouseadd.setAdapter(adapter);

     
      tv_shop.setText(housename);
	
  }
  
  /**
   * Wires this activity to buttons, list scrolling, editor actions and focus, then adds handlers
   * for the two sort checkboxes and the swipe list.
   */
  private void setListener(){
	  imgBtn_back.setOnClickListener(this);
	  imgBtn_options.setOnClickListener(this);
	  imgBtn_addshangping.setOnClickListener(this);
	  imgBtn_quickaddware.setOnClickListener(this);
	  re_shop.setOnClickListener(this);
	  lv_firsthouseadd.setOnScrollListener(this);
	  et_zibianhao.setOnEditorActionListener(this);
	  et_remark.setOnEditorActionListener(this);
	  imgBtn_scanbarcode.setOnClickListener(this);
	  ll_detail.setOnClickListener(this);
	  et_remark.setOnFocusChangeListener(this);
	  et_zibianhao.setOnFocusChangeListener(this);
	  cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				isSort=true;
			}else{
				isSort=false;
			}
			// Both sort handlers restart at page 1 and clear the displayed list and the
			// accumulated list together. Otherwise rows fetched under the old order would merge
			// with the new ones.
			page=1;
			if(adapter != null) {
				list.clear();
				listAllotorderm.clear();
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
		}

	});
	  cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					order="asc";
				}else{
					order="desc";
				}
				page=1;
				if(adapter != null) {
					list.clear();
					listAllotorderm.clear();
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}
		});
	  // A tap on an item's front view opens the same line editor as onItemClick. It passes the
	  // position so the editor's later modify or delete broadcast can address the row.
	  lv_firsthouseadd.setSwipeListViewListener(new BaseSwipeListViewListener(){

		    @Override
		    public void onClickFrontView(int position) {
		    	super.onClickFrontView(position);
		    	lv_firsthouseadd.closeOpenedItems();
				Intent it4 = new Intent(AllotorderhAddActivity.this,WareoutmModi2Activity.class);
				Allotorderm allotorderm = (Allotorderm) lv_firsthouseadd.getItemAtPosition(position);
				it4.putExtra("accid", accid);
				it4.putExtra("note", note);
				it4.putExtra("position", position);
				it4.putExtra("flag", flag);
				String allotordermid = allotorderm.getId();
				it4.putExtra("allotorderm", allotorderm);
				it4.putExtra("allotordermid", allotordermid);
				it4.putExtra("quick_flag", quick_flag);
				it4.putExtra("wareid", allotorderm.getWareid());
				startActivityForResult(it4, 0);
		    }

		    @Override
		    public void onStartOpen(int position, int action, boolean right) {
		    	super.onStartOpen(position, action, right);
		    	 // The open offset is the window width minus the button width, so a swiped row
		    	 // reveals exactly one button. For example, a 1080 px window with a 200 px button
		    	 // gives an offset of 880.
		    	 lv_firsthouseadd.setOffsetLeft(BaseTools.getWindowsWidth(AllotorderhAddActivity.this)
			    			-getResources().getDimension(R.dimen.item_btn_width));
		    }

		   
		});
  }
  

	/**
	 * The keyboard monitor is installed only once, when either header field first gains focus.
	 * After that it reports through hasShow.
	 */
	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		if (v.getId() == et_remark.getId()) {
			if(onGlobalLayoutListener == null){
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
			}
		}else if(v.getId() == et_zibianhao.getId()){
			if(onGlobalLayoutListener == null){
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
			}
		}
	}
	@Override
	public void hasShow(boolean isShow) {
		if(isShow){
			Log.v("hasShow","软键盘弹出");
		}else{
			rightNowSave(3);
		}
		
	}

  @Override
  public void onClick(View v) {
	  switch (v.getId()) {
	  case R.id.im_wareinh_add_back:
			onBackPressed();
		break;
	  case R.id.img_wareinh_add_options:
			// getPopuoWindowInstance builds the menu on first use. On later calls it only
			// dismisses a menu that is showing, and the menu is shown again just after.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);		
			break;
	  case R.id.re_wareinh_add_house:
				Intent it2 = new Intent(this,HouseHelpActivity.class);
				it2.putExtra("accid", accid);
				startActivityForResult(it2, 0);
			break;
	  case R.id.img_wareinh_add_add:
			housename = tv_shop.getText().toString();
			if(TextUtils.isEmpty(housename) || houseid.equals("0")){
				Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent it1 = new Intent(this,WaremQuickAdd2Activity.class);
			it1.putExtra("quick_flag", quick_flag);
			it1.putExtra("note",note);
			it1.putExtra("houseid", houseid);
			startActivityForResult(it1, 0);
		
			break;
	  case R.id.img_wareinh_add_barcode:
			// The scanner gets the displayed order number rather than the note array.
			String noteno = tv_noteNumber.getText().toString();
			housename = tv_shop.getText().toString();
			if(TextUtils.isEmpty(noteno)){
				Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(housename) || houseid.equals("0")){
				Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			}else{
				Intent it4 = new Intent(this,WareinScanbarcodeActivity.class);
				it4.putExtra("note", noteno);
				it4.putExtra("houseid", houseid);
				it4.putExtra("scanBarcode_flag", scanBarcode_flag);
				startActivityForResult(it4, 0);
			}
		
			break;
	  case R.id.img_wareinh_add_quickadd:
			String housename2 = this.tv_shop.getText().toString();
			if(!TextUtils.isEmpty(housename2) && houseid!=null && !houseid.equals("0")){
				// The hand number is upper-cased and has every space removed, and the remark is
				// treated the same way before both go to the quick-add screen.
				String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ","");
				String remark = et_remark.getText().toString().toUpperCase().trim().replace(" ","");
				Intent intt = new Intent(this,WaremQuickAddActivity.class);
				intt.putExtra("quick_flag", quick_flag);
				intt.putExtra("handno", handno);
				intt.putExtra("remark", remark);
				intt.putExtra("note", note);
				intt.putExtra("houseid", houseid);
				startActivityForResult(intt, 0);
			}else{
				Toast.makeText(this, "请先选择店铺信息", Toast.LENGTH_SHORT).show();
			}
			break;
	  case R.id.re_tijiao:
			// note is null-checked before indexing because it stays null when the order-number
			// request failed.
			String noteid = note == null ? null : note[0];
			String notenos = note == null ? null : note[1];
			String notedate = note == null ? null : note[2];
			String handno2 = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ","");
			String housename = tv_shop.getText().toString();
			if(TextUtils.isEmpty(noteid) || TextUtils.isEmpty(notenos)
					|| TextUtils.isEmpty(notedate) ){
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			}else if(houseid.equals("0") || TextUtils.isEmpty(housename)){
				Toast.makeText(this, "请选择店铺信息", Toast.LENGTH_SHORT).show();
			}else if(adapter.getCount() == 0){
				Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
			}else{
				mPopupWindow.dismiss();
				showDialog(1,"单据提交后禁止修改及删除,是否继续提交？");
			}
			break;
	  // Delete also needs note. Its confirmation dialog calls delete.
	  case R.id.re_shanchu:
			mPopupWindow.dismiss();
			if (note == null) {
				Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				break;
			}
			showDialog(2,"单据删除后不能恢复,是否继续删除？");
			break;
	  case R.id.re_dayin:
			mPopupWindow.dismiss();
			Toast.makeText(this, "点击了--打印----", Toast.LENGTH_SHORT).show();
			break;
	 
	  }
  }
  @Override
  public void onBackPressed() {
	  if(note!=null){
		    String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			String statetag="0";
			String handno = et_zibianhao.getText().toString();
			String housenames = tv_shop.getText().toString();
			String operant = epname;
			String totalamt = tv_showSumAmount.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			Intent it = new Intent();
			it.setAction("action.allotorderhadd.back");
			Allotorderh allotorderh = new Allotorderh(noteid, noteno, noteno, notedate, 
					houseid, operant, statetag, handno, totalamt, totalcurr, housenames);
			it.putExtra("allotorderh", allotorderh);
			sendBroadcast(it);
			super.onBackPressed();
	  }else{
		  finish();
		  Toast.makeText(this, "网络信号不好，请重新进入当前界面获取单据号", Toast.LENGTH_SHORT).show(); 
	  }
  }
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId==EditorInfo.IME_ACTION_DONE){
			rightNowSave(3);
		}else if(actionId == EditorInfo.IME_ACTION_NEXT){
			rightNowSave(3);
		}
	  return false;
  }
 
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  	super.onActivityResult(requestCode, resultCode, data);
  	// The result code chooses the follow-up. RESULT_OK and 5 reload the lines from page 1. 4
  	// carries the chosen shop. AAD_COMMIT_FLAG is passed back to the caller before this screen
  	// closes.
  	switch (resultCode) {
  		case RESULT_OK:
  	  			page=1;
  	  			listAllotorderm.clear();
	  			list.clear();
	  			if(adapter != null) {
	  				adapter.notifyDataSetChanged();
	  			}
	  			new MyTask().execute();
  	  		break;
  	case 4:
		 // The shop picker returns a WareHouse under "store". Once a houseid is present,
		 // rightNowSave(1) saves only the new houseid to the order.
		 WareHouse store = (WareHouse) data.getSerializableExtra("store");
		 housename = store.getHousename();
		 tv_shop.setText(housename);
		 houseid = store.getHouseid();
		 if(TextUtils.isEmpty(houseid)){
			  Toast.makeText(this, "获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
		  }else{
			  	rightNowSave(1);
			}
  		break;
  		case 5:
  	  			page=1;
  	  			listAllotorderm.clear();
	  			list.clear();
	  			if(adapter != null) {
	  				adapter.notifyDataSetChanged();
	  			}
	  			new MyTask().execute();
  	  		break;
  	  		case AAD_COMMIT_FLAG:
  	  			setResult(AAD_COMMIT_FLAG);
			  	finish();
  	  		break;
  	}
  }
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  	Intent it4 = new Intent(this,WareoutmModi2Activity.class);
	Allotorderm allotorderm = (Allotorderm) lv_firsthouseadd.getItemAtPosition(position);
	if (allotorderm == null) {
		return;
	}
	it4.putExtra("accid", accid);
	it4.putExtra("note", note);
	it4.putExtra("position", position);
	it4.putExtra("flag", flag);
	String allotordermid = allotorderm.getId();
	it4.putExtra("allotorderm", allotorderm);
	it4.putExtra("allotordermid", allotordermid);
	it4.putExtra("quick_flag", quick_flag);
	it4.putExtra("wareid", allotorderm.getWareid());
	startActivityForResult(it4, 0);
  }
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
  		int totalItemCount) {
  	super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
  	this.totalItemCount=totalItemCount;
      lastVisibleItem = firstVisibleItem + visibleItemCount;  
  }
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  	super.onScrollStateChanged(view, scrollState);
  	//若当前已到最底部，且滚动状态为静止状态则加载数据  
      if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {   
      	// isLoading keeps a new request from starting while one is still running, even though the
      	// list idles at the bottom more than once.
      	if(!isLoading){
      		isLoading = true; 
      		footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE); 
      		onLoad();   
      	}
      }   
  }
  /**
   * Stops when every line the server counts is already shown. For example, with finaltotal 25 and
   * showNumber 25 it only shows a toast, while 20 of 25 starts another MyTask.
   */
  private void onLoad(){
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else
			new MyTask().execute();
	}
 private float y1 = 0;
 private float y2 = 0;
 /**
  * Collects every page loaded so far. MyTask's onPostExecute appends each new page to it.
  */
 ArrayList<Allotorderm> listAllotorderm = new ArrayList<Allotorderm>();
/**
 * Fetches one page of lines, adds it to listAllotorderm, removes repeated ids and pushes the
 * merged list into the adapter. onPreExecute sets isLoading so scrolling does not start another
 * load.
 */
class MyTask extends AsyncTask<String, Void, ArrayList<Allotorderm>> {
	private String noteNumber;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		isLoading = true;
		
	}
	 
	@Override
	protected void onPostExecute(ArrayList<Allotorderm> result) {
		super.onPostExecute(result);
		if(dialog != null && dialog.isShowing()){
			dialog.cancel();
	    	dialog = null;
	    }
		if(result != null){
			listAllotorderm.addAll(result);
			result = listAllotorderm;
			//过滤调一样的id
			for(int i=0;i<result.size( );i++){  
	            for(int j=result.size( )-1;j>i;j--){  
	                if(result.get(i).getId().equals(result.get(j).getId())){//获取相同的id
	                	result.remove(j);
	                }  
	            }  
		    } 
			// From here list, result and listAllotorderm are the same object.
			list = result;
			
			showNumber = result.size();
			if(adapter == null) {
				adapter = new AllotordermAdapter(AllotorderhAddActivity.this,result,lv_firsthouseadd,quick_flag);
				lv_firsthouseadd.setAdapter(adapter);
				showNumber();
				isLoading = false;
			} else {
				adapter.onDataChange(result);
				showNumber();
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
		} else {
			// A null result comes from a server error, an order with no lines or an exception. The
			// adapter is then reset to the lines already gathered.
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if(adapter != null) {
				adapter.onDataChange(listAllotorderm);
			}
		}
		
	}
	@Override
	protected ArrayList<Allotorderm> doInBackground(String... params) {
		showProgressBar();
		JSONObject json;
		int intshowSum = 0;
		noteNumber = tv_noteNumber.getText().toString();
		String fieldlist = "a.id,a.price0,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
		try {
			JSONObject	jsonObject = new JSONObject();
			jsonObject.put("flyang", "20150107");
			jsonObject.put("noteno", noteNumber);
			jsonObject.put("page", page);
			jsonObject.put("rows", Constants.ROWS);
			jsonObject.put("sizenum", intshowSum);
			jsonObject.put("sort", "id");
			jsonObject.put("order", order);
			jsonObject.put("fieldlist", fieldlist);
			
			if(isSort){
				jsonObject.put("sortid", 1);
			}
			String content = HttpUtils.doPost("allotordermcolorsumlist", jsonObject, 0);
			
			json = new JSONObject(content);
			if(json.has("syserror")){
				final String syserror = json.getString("syserror");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ShowDialog.showPromptDialog(AllotorderhAddActivity.this, accid, accname, syserror);
					}
				});
	    		
				return null;
			}else{
				// The totals cover the whole order, not one page, so each response overwrites them
				// rather than adding to them.
				finaltotal = json.getInt("total");
				finalSum = json.getInt("totalamt");
				finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
				JSONArray jsonArray = json.getJSONArray("rows");
				// When the server reports fewer than one line, null is returned and page is not
				// advanced.
				boolean isTotal = finaltotal<1;
				if(isTotal){
					return null;
				}else{
					// page moves forward before the rows are parsed, so the next scroll load asks
					// for the next page.
					page++;
					ArrayList<Allotorderm> rows = new ArrayList<Allotorderm>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = (JSONObject) jsonArray.get(i);
						// These rows are summed by color, so accid, size id and size name are left
						// empty.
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
						Allotorderm allotorderm = new Allotorderm(id, noteno, accid,wareid, colorid, sizeid, amount, wareunit, price, curr, warename, colorname, sizename, wareno);
						allotorderm.setImagename(imagename0);
						rows.add(allotorderm);
					}
					return rows;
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
			return null;
	  }
	  
	}
}
/**
 * Creates the menu on the first call. On later calls it dismisses a menu that is showing.
 */
private void getPopuoWindowInstance() {  
	  if (null != mPopupWindow) {  
	   if(mPopupWindow.isShowing()) {
	    mPopupWindow.dismiss();
	   }
	  }else {  
	   initPopupWindow();  
	  }  
	 }
	/**
	 * Outside touches plus a background drawable let a tap outside the menu close it. The discount
	 * row is hidden.
	 */
	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
		mPopupWindow = new PopupWindow(popupWindow,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true); //设置键盘可以与之交互  
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		//提交，删除,打印
		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
		re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
		re_update_discount =  (RelativeLayout) popupWindow.findViewById(R.id.re_update_discount);
		//折扣
		re_update_discount.setVisibility(View.GONE);
		

		
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
		
	}
	/**
	 * The header values are read from the views on the UI thread before the worker starts. The
	 * request sends statetag "1" with the displayed totals, and houseid only when it is not empty.
	 * On result 1 it broadcasts the submitted header and finishes; otherwise the server's msg is
	 * shown.
	 */
	private void commit(){
		String noteid = note[0];
		String noteno = note[1];
		final String notedate = note[2];
		final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ","");
		String remark2 = et_remark.getText().toString().trim().replace(" ","");
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		final String house = tv_shop.getText().toString();
		final String remark = remark2;
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("lastop", epname);
					jsonObject.put("operant", epname);
					jsonObject.put("statetag", "1");
					jsonObject.put("handno", handno);
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);
					jsonObject.put("remark", remark);
					if(!TextUtils.isEmpty(houseid)) {
						jsonObject.put("houseid", houseid);
					}
					String content = HttpUtils.doPost("updateallotorderhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(content);
					if(json.has("syserror")) {
						final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(AllotorderhAddActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						final String msg = json.getString("msg");
						if(result== 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotorderhAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									
									Intent it = new Intent();
									Allotorderh allotorderh = new Allotorderh(noteid, noteno, accid, notedate, 
											houseid, epname, "1", handno, totalamt, totalcurr, house);
									it.putExtra("allotorderh", allotorderh);
									it.setAction("action.allotorderhadd.commit");
									sendBroadcast(it);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotorderhAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * flag 1 leads to commit and any other value to delete. The dialog cannot be cancelled, so the
	 * user has to choose a button.
	 */
	public void showDialog(final int flag, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		// 确定按钮
		builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						if(flag==1){//提交订单
							commit();
						}else{	//删除订单
							delete();
						}
					}
				});
		// 取消按钮
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	/**
	 * Shows the loading dialog before starting the request. On result 1 the screen closes without
	 * sending a broadcast, and otherwise the server's msg is shown.
	 */
	private void delete(){
		String noteid = note[0];
		String noteno = note[1];
		if(dialog != null){
			dialog.show();
		}else{
			dialog = LoadingDialog.getLoadingDialog(this);
			dialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					String content = HttpUtils.doPost("delallotorderhbyid", jsonObject, 0);
						JSONObject json = new JSONObject(content);
						if(json.has("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(AllotorderhAddActivity.this, accid, accname, syserror);
								}
							});
						} else {
							int i = json.getInt("result");
							final String msg = json.getString("msg");
							if(i== 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(AllotorderhAddActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
										finish();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(AllotorderhAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
	 * Can be called from worker threads because the work is posted to the UI thread. It reuses an
	 * existing dialog and shows it only when it is not already showing.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			if(dialog == null){
				dialog = LoadingDialog.getLoadingDialog(AllotorderhAddActivity.this);
				dialog.show();
			}else{
				if(!dialog.isShowing()){
					dialog.show();
				}
			}
			}
		});
	}
  
  /**
   * Pads the money text when it has exactly one decimal digit. For example, 12.5 becomes 12.50,
   * while 12 and 12.55 stay as they are.
   */
  public void showNumber() {
  	tv_showRecord.setText(showNumber+"");
  	tv_totalRecord.setText(finaltotal+"");
  	tv_showSumAmount.setText(finalSum+"");
  	String mFinalMoney = ArithUtils.convert(finalMoney);
  	if(mFinalMoney.contains(".") && mFinalMoney.length()-mFinalMoney.lastIndexOf(".")-1==1){
  		tv_showTotalMoney.setText(mFinalMoney+"0");
  	}else{
  		tv_showTotalMoney.setText(mFinalMoney);
  	}
  }
  @Override
  public void showNumberChanged() {
  	super.showNumberChanged();
  	if(page==0){
  		page = 0;
  	}else{
  		page--;
  	}
  	showNumber--;
  	finaltotal = finaltotal-1;
  	finalSum=adapter.getTotalAmount(3);
  	finalMoney=adapter.getTotalMoney(3);
    showNumber();
  }
  /**
   * flag 1 sends the houseid and flag 3 sends only the changed hand number or remark. Any other
   * flag sends just the ids and lastop. Values are copied into finals before the thread starts, so
   * later edits do not change this request.
   */
  private void rightNowSave(final int flag) {
		if (note == null) return;
		final String noteid = note[0];
		final String noteno = note[1];
		if (flag == 3) {
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");
			// If both fields are empty and nothing was saved before, nothing is sent at all.
			if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {
				return;
			} else {
				// Nulls become empty strings so the comparisons below cannot throw. For example,
				// if lastHandno is A1, handno is A1, remark is x and lastRemark is empty, only the
				// remark is sent.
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
				} else {
					isSameHandno = lastHandno.equals(handno);
					isSameRemark = lastRemark.equals(remark);
				}
			}
		}
		final String sendHandno = handno;
		final String sendRemark = remark;
		final boolean sendSameHandno = isSameHandno;
		final boolean sendSameRemark = isSameRemark;
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("lastop", epname);
					if (flag == 1) {// 获取店铺
						jsonObject.put("houseid", houseid);
					} else if (flag == 3) {// 保存动作
						if (!sendSameHandno) {
							jsonObject.put("handno", sendHandno);
						}
						if (!sendSameRemark) {
							jsonObject.put("remark", sendRemark);
						}
					}
					String content = HttpUtils.doPost("updateallotorderhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(content);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(AllotorderhAddActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						final String msg = json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// The last-saved values change only after the server reports result 1,
							// so a failed save is tried again the next time.
							if (flag == 3) {
								lastHandno = sendHandno;
								lastRemark = sendRemark;
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(AllotorderhAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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
  * On each broadcast, the adapter applies the change and returns the new shown count. The totals
  * are then recomputed with argument 1 for add, 2 for modify and 3 for delete, and finaltotal
  * moves by one for add and delete.
  */
 class MybroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals("action.allotordermadd")){
			allotorderm = (Allotorderm) intent.getSerializableExtra("allotorderm");
			showNumber = adapter.addItem(allotorderm);
			finaltotal = finaltotal+1;
			finalSum=adapter.getTotalAmount(1);
			finalMoney=adapter.getTotalMoney(1);
			showNumber();
		}else if(action.equals("action.allotordermmodi")){
			allotorderm = (Allotorderm) intent.getSerializableExtra("allotorderm");
			// When the position extra is missing, it defaults to 0.
			int position = intent.getIntExtra("position", 0);
			showNumber = adapter.upData(position, allotorderm);
			finalSum=adapter.getTotalAmount(2);
			finalMoney=adapter.getTotalMoney(2);
			showNumber();
		}else if(action.equals("action.allotordermdelete")){
			int position = intent.getIntExtra("position", 0);
			showNumber = adapter.deleteData(position);
			finaltotal = finaltotal-1;
			finalSum=adapter.getTotalAmount(3);
			finalMoney=adapter.getTotalMoney(3);
			showNumber();
		}
	}
	  
  }
  /**
   * Creates the order header for the current houseid and returns id, number and date, or null. On
   * null, note stays null and the screen closes unless syserror is set. Otherwise the number and
   * date are shown.
   */
  class MyNoteNumberTask extends AsyncTask<String, Void,String[]>{

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		if(dialog != null && dialog.isShowing()){
			dialog.cancel();
	    	dialog = null;
	    }
		if(result == null){
			note=result;
			if(syserror==null || syserror.equals("")){
				finish();
			}
		}else{
			note=result;
			tv_noteNumber.setText(result[1]);
			tv_noteDate.setText(result[2]);
		}
	}

	@Override
	protected String[] doInBackground(String... params) {
		showProgressBar();
		JSONObject json = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("flyang", "20150107");
			jsonObject.put("houseid", houseid);
			String content = HttpUtils.doPost("addallotorderh", jsonObject, 0);
			json = new JSONObject(content);
			if(json.has("syserror")){
				syserror = json.getString("syserror");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ShowDialog.showPromptDialog(AllotorderhAddActivity.this, accid, accname, syserror);
					}
				});
				return null;
			}else{
				// result arrives as a string and is parsed, so a non-numeric value throws and ends
				// in the catch block.
				int result = Integer.parseInt(json.getString("result"));
				if(result == 1){
					String[] note2 = new String[3];
					String noteID = json.getString("ID");
					String noteNumber = json.getString("NOTENO");
					String noteDate = json.getString("NOTEDATE");
					note2[0]=noteID;
					note2[1]=noteNumber;
					note2[2]=noteDate;
					return note2;
				}else{
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(AllotorderhAddActivity.this, "获取单据号失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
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
		
		// This is reached when the result is not 1 or an exception occurs.
		return null;
	}
	  
  }
 
  
 
}
