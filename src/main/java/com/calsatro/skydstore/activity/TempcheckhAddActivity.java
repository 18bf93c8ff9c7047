/*
 * Opens a new temporary stock-check note on the server and lets the user build, edit, commit or
 * delete it. onCreate builds the views, wires the listeners and starts MyNoteNumberTask, which
 * posts "addtempcheckh" and stores the returned id, number and date in note; every later request
 * uses note. MyTask loads the note's detail lines page by page into listFisthousem and the
 * adapter. Child screens report added, edited or deleted lines by broadcast to
 * MybroadcastReceiver, which updates the adapter and the totals. Hand-number, remark and shop
 * changes are saved at once by rightNowSave, while commit and delete first go through a
 * confirmation dialog; background threads and AsyncTasks share note, page, the lists, the totals
 * and dialog.
 */
package com.calsatro.skydstore.activity;

import android.app.ActionBar;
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
import com.calsatro.skydstore.adapter.TempcheckmAdapter;
import com.calsatro.skydstore.domain.Tempcheckh;
import com.calsatro.skydstore.domain.Tempcheckm;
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

public class TempcheckhAddActivity extends BaseActivity implements TextView.OnEditorActionListener, KeyboardTools.OnSoftKeyboardShowListener{

	private ImageButton imgBtn_back, imgBtn_options;
	private SwipeListView lv_firsthouseadd;
	/**
	 * tv_showRecord, tv_totalRecord, tv_showSumAmount and tv_showTotalMoney are written only by
	 * showNumber(); commit and onBackPressed later read the amount and money back from the last
	 * two as text.
	 */
	private TextView tv_title, tv_noteNumber, tv_noteDate, tv_shop, tv_showRecord,
						tv_totalRecord, tv_showSumAmount, tv_showTotalMoney;
	private LinearLayout ll_detail, ll_hide;
	private Button imgBtn_addshangping, imgBtn_scanbarcode, imgBtn_quickaddware;
	private RelativeLayout re_shop, re_provide, root_layout;
	private RelativeLayout re_update_discount, re_tijiao, re_shanchu, re_dayin;
	private PopupWindow mPopupWindow;
	private EditText et_zibianhao, et_remark;
	private TempcheckmAdapter adapter;
	/**
	 * Copied from MainActivity's static fields in initView; houseid is replaced when a shop is
	 * picked (result code 4), and the value "0" is treated as no shop selected by the button
	 * checks in onClick.
	 */
	private String epname, houseid, epid, accname, handno;
	private Tempcheckm tempcheckm;
	private MybroadcastReceiver receiver;
	private CheckBox cb_sort, cb_sort2;
	private View footer;
	private LayoutInflater inflater;
	/**
	 * Set while a page request is in flight so the scroll listener does not start a second MyTask
	 * for the same page.
	 */
	private boolean isLoading;
	/**
	 * totalItemCount and lastVisibleItem come from onScroll; finaltotal, finalSum and finalMoney
	 * hold the server's row count, total amount and total money for the whole note.
	 */
	private int totalItemCount, lastVisibleItem, finaltotal = 0, finalSum = 0;
	private double finalMoney = 0.0;
	/**
	 * page is the next page MyTask will request, starting at 1; showNumber is the number of rows
	 * currently loaded.
	 */
	private int page = 1, showNumber;
	private float y1 = 0, y2 = 0;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	/**
	 * lastHandno and lastRemark hold the values last saved by rightNowSave(3), so unchanged text
	 * is not sent again.
	 */
	private String lastHandno, lastRemark, remark;
	/**
	 * Decide which of hand number and remark rightNowSave(3) puts into its request; only changed
	 * fields are sent.
	 */
	private boolean isSameHandno, isSameRemark;

	/**
	 * Loading dialog shared by all requests; showProgressBar creates it lazily and the AsyncTasks
	 * cancel it and set it back to null.
	 */
	private Dialog dialog;
	/**
	 * Backing list handed to the adapter in initView; MyTask.onPostExecute later points it at the
	 * merged result.
	 */
	private ArrayList<Tempcheckm> list = new ArrayList<Tempcheckm>();
	/**
	 * Result code that, when a child returns it, makes this screen close and pass the same code to
	 * its own caller.
	 */
	private static final int AAD_COMMIT_FLAG = 7;
	private static final String flag = "1";
	
	//快速新增按钮
	private static final String quick_flag = "11";
	//扫码按钮
	private static final String scanBarcode_flag = "10";
	/**
	 * Filled by MyNoteNumberTask as [id, note number, note date]; stays null if that request
	 * fails, and the commit, delete, back and save paths check for null.
	 */
	private String[] note;
	/**
	 * syserror is set only when the note-number request returns a server error, and decides in
	 * MyNoteNumberTask.onPostExecute whether the screen stays open.
	 */
	private String provname, key, housename, syserror;
	/**
	 * When true, MyTask adds sortid=1 to its request; toggled by cb_sort.
	 */
	private boolean isSort = true;
	private String order = "desc";
	/**
	 * Every page loaded so far; MyTask appends each new page to a copy of it, and it is cleared
	 * whenever page is reset to 1.
	 */
	ArrayList<Tempcheckm> listFisthousem = new ArrayList<Tempcheckm>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh_add);
		// initView must run before setListener, because the listeners attach to the views it looks
		// up.
		initView();
		setListener();
		// Requests a new note id and number; until it finishes, note is null and the note-number
		// view is empty.
		new MyNoteNumberTask().execute();
		registerBroadcast();
	}

	/**
	 * Listens for the line add, edit and delete broadcasts sent by the detail screens; the
	 * receiver is unregistered in onDestroy.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.tempcheckmadd");
		filter.addAction("action.tempcheckmmodi");
		filter.addAction("action.tempcheckmdelete");
		receiver = new MybroadcastReceiver();
		registerReceiver(receiver, filter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Takes the account, operator and shop from MainActivity, looks up the views and attaches the
	 * footer and adapter to the list.
	 */
	private void initView() {
		accname = MainActivity.accname;
		epname = MainActivity.epname;
		houseid = MainActivity.houseid;
		housename = MainActivity.housename;
		epid = MainActivity.epid;
		tv_title = (TextView) findViewById(R.id.tv_wareinh_add_title);
		tv_title.setText("增加临时盘点单");
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		imgBtn_back = (ImageButton) findViewById(R.id.im_wareinh_add_back);
		imgBtn_options = (ImageButton) findViewById(R.id.img_wareinh_add_options);
		imgBtn_addshangping = (Button) findViewById(R.id.img_wareinh_add_add);
		imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareinh_add_barcode);
		imgBtn_quickaddware = (Button) findViewById(R.id.img_wareinh_add_quickadd);
		re_shop = (RelativeLayout) findViewById(R.id.re_wareinh_add_house);
		re_provide = (RelativeLayout) findViewById(R.id.re_wareinh_add_provide);
		// The provider row of the shared layout is not used for this note type.
		re_provide.setVisibility(View.GONE);
		cb_sort = (CheckBox) findViewById(R.id.cb_sort);
		cb_sort2 = (CheckBox)findViewById(R.id.cb_sort2);
		ll_hide = (LinearLayout) findViewById(R.id.linear_wareinh_add);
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
		inflater = LayoutInflater.from(TempcheckhAddActivity.this);
		// The footer holds the "loading more" row; it stays hidden until a page load starts and is
		// added before setAdapter.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_firsthouseadd.addFooterView(footer);
		// The adapter starts on the same list object as the field list, so the two share their
		// contents at first.
		adapter = new TempcheckmAdapter(this, list, lv_firsthouseadd, quick_flag);
		lv_firsthouseadd.setAdapter(adapter);
		tv_shop.setText(housename);
	}

	private void setListener() {
		// This activity is registered as click, scroll, editor and focus listener; the matching
		// callbacks are overridden further down.
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_addshangping.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		lv_firsthouseadd.setOnScrollListener(this);
		et_zibianhao.setOnEditorActionListener(this);
		imgBtn_scanbarcode.setOnClickListener(this);
		imgBtn_quickaddware.setOnClickListener(this);
		et_remark.setOnEditorActionListener(this);
		ll_detail.setOnClickListener(this);
		et_remark.setOnFocusChangeListener(this);
		et_zibianhao.setOnFocusChangeListener(this);
		// Switching the sort mode restarts paging: page goes back to 1 and both lists are cleared,
		// so MyTask refetches from the first page in the new order.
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
				if (adapter != null) {
					adapter.clear();
					list.clear();
					listFisthousem.clear();
				}
				new MyTask().execute();
			}
		});
		
		// Chooses ascending or descending order by id for the next MyTask and restarts paging from
		// page 1 the same way.
		cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					order = "asc";
				}else{
					order = "desc";
				}
				page = 1;
				if (adapter != null) {
					list.clear();
					listFisthousem.clear();
				}
				new MyTask().execute();
			}
		});
		
		// Tapping a row's front view closes any swiped-open row, then opens the line edit screen
		// with the same extras as onItemClick; results come back to onActivityResult.
		lv_firsthouseadd.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) { super.onClickFrontView(position);
                lv_firsthouseadd.closeOpenedItems();
                Intent it4 = new Intent(TempcheckhAddActivity.this, WareoutmModi2Activity.class);
                Tempcheckm tempcheckm = (Tempcheckm) lv_firsthouseadd.getItemAtPosition(position);
                 it4.putExtra("note", note);
                 it4.putExtra("position", position);
                 it4.putExtra("flag", flag);
                 String tempcheckmid = tempcheckm.getId();
                 it4.putExtra("statetag", 0);
                 it4.putExtra("tempcheckm", tempcheckm);
                 it4.putExtra("tempcheckmid", tempcheckmid);
                 it4.putExtra("quick_flag", quick_flag);
                 it4.putExtra("wareid", tempcheckm.getWareid());
                 startActivityForResult(it4, 0);
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                super.onStartOpen(position, action, right);
                // The open offset is the window width minus one button width, so a swiped row
                // slides over until exactly one action button is showing.
                lv_firsthouseadd.setOffsetLeft(BaseTools.getWindowsWidth(TempcheckhAddActivity.this) - getResources().getDimension(R.dimen.item_btn_width));
            }
        });
	}

	/**
	 * The first time either text field gains focus, a soft-keyboard monitor is installed on
	 * root_layout; keeping the returned listener stops it from being installed twice. The monitor
	 * calls hasShow.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == et_remark.getId()) {
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, TempcheckhAddActivity.this);
			}
		} else if (v.getId() == et_zibianhao.getId()) {
			if (onGlobalLayoutListener == null) {
				onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, TempcheckhAddActivity.this);
			}
		}
	}

	/**
	 * Called by the keyboard monitor; when the keyboard closes, any change to the hand number or
	 * remark is saved at once through rightNowSave(3).
	 */
	@Override
	public void hasShow(boolean isShow) {
		if (isShow) {
			Log.v("hasShow", "软键盘弹出");
		} else {
			// 软键盘收起
			rightNowSave(3);

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_wareinh_add_back:
			onBackPressed();
			break;
		case R.id.img_wareinh_add_options:
			// Creates the popup menu on first use, or dismisses it if it is already showing, then
			// shows it under the options button.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		case R.id.re_wareinh_add_house:
			// 进入店铺帮助界面
			Intent it2 = new Intent(TempcheckhAddActivity.this, HouseHelpActivity.class);
			// Opens the shop picker; the chosen shop comes back to onActivityResult with result
			// code 4.
			it2.putExtra("qxfs", 3);
			startActivityForResult(it2, 0);
			break;
		case R.id.img_wareinh_add_add:
			housename = tv_shop.getText().toString();
			// Adding lines needs a shop; an empty shop name or houseid "0" stops here with a
			// toast.
			if (TextUtils.isEmpty(housename) || houseid.equals("0")) {
				Toast.makeText(TempcheckhAddActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			} else {
				Intent it1 = new Intent(TempcheckhAddActivity.this, WaremQuickAdd2Activity.class);
				it1.putExtra("quick_flag", quick_flag);
				it1.putExtra("note", note);
				startActivityForResult(it1, 0);
			}
			break;
		case R.id.img_wareinh_add_barcode:
			String noteno = tv_noteNumber.getText().toString();
			housename = tv_shop.getText().toString();
			if (TextUtils.isEmpty(noteno)) {
				Toast.makeText(TempcheckhAddActivity.this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(housename) || houseid.equals("0")) {
				Toast.makeText(TempcheckhAddActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			} else {
				Intent it4 = new Intent(TempcheckhAddActivity.this, WareinScanbarcodeActivity.class);
				it4.putExtra("note", noteno);
				it4.putExtra("houseid", houseid);
				it4.putExtra("scanBarcode_flag", scanBarcode_flag);
				startActivityForResult(it4, 0);
			}
			break;
		case R.id.img_wareinh_add_quickadd:
			String housename2 = tv_shop.getText().toString();
			if (TextUtils.isEmpty(housename2) || houseid == null || houseid.equals("0")) {
				Toast.makeText(TempcheckhAddActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
			} else {
				// Hand number and remark are upper-cased, trimmed and stripped of every space
				// before being passed on, so " ab 12 " becomes "AB12".
				String handno1 = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
				String remark1 = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
				Intent intt = new Intent(TempcheckhAddActivity.this, WaremQuickAddActivity.class);
				intt.putExtra("quick_flag", quick_flag);
				intt.putExtra("note", note);
				intt.putExtra("handno", handno1);
				intt.putExtra("remark", remark1);
				startActivityForResult(intt, 0);
			}
			break;
		// Menu items only exist after initPopupWindow has run, so mPopupWindow is set whenever
		// this case is reached.
		case R.id.re_tijiao:


			String noteid = note == null ? null : note[0];
			String notenos = note == null ? null : note[1];
			String notedate = note == null ? null : note[2];
			String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			String housename = tv_shop.getText().toString();

			if (noteid == null || notenos == null || notedate == null) {
				Toast.makeText(TempcheckhAddActivity.this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
			} else if (houseid.equals("0") || TextUtils.isEmpty(housename)) {
				Toast.makeText(TempcheckhAddActivity.this, "请选择店铺信息", Toast.LENGTH_SHORT).show();
			}else {
				// A note with no loaded lines cannot be committed; otherwise the menu closes and a
				// confirmation dialog with flag 1 (commit) is shown.
				if (adapter == null || adapter.getCount() == 0) {
					Toast.makeText(TempcheckhAddActivity.this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
				} else {
					mPopupWindow.dismiss();
					showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
				}
			}
			break;
		// Delete asks for confirmation through showDialog with flag 2, which routes to delete().
		case R.id.re_shanchu:
			mPopupWindow.dismiss();
			if (note == null) {
				Toast.makeText(TempcheckhAddActivity.this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
				break;
			}
			showDialog(2, "单据删除后不能恢复,是否继续删除？");
			break;
		// The print entry only shows a toast.
		case R.id.re_dayin:
			mPopupWindow.dismiss();
			Toast.makeText(TempcheckhAddActivity.this, "点击了--打印----", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	// 监听手机物理键盘的退出
	@Override
	public void onBackPressed() {
		// With a note, the current header is broadcast as a Tempcheckh with statetag "0" before
		// leaving; the totals are read back from the text views showNumber wrote. Without a note,
		// the screen just closes with a toast.
		if (note != null) {
			String noteid = note[0];
			String noteno = note[1];
			String notedate = note[2];
			
			String statetag = "0";
			String handno = et_zibianhao.getText().toString();
			String housenames = tv_shop.getText().toString();
			String operant = epname;
			String totalamt = tv_showSumAmount.getText().toString();
			String totalcurr = tv_showTotalMoney.getText().toString();
			Intent it = new Intent();
			it.setAction("action.tempcheckhadd.back");
			Tempcheckh tempcheckh = new Tempcheckh(noteid, noteno, noteno, notedate, houseid, operant, statetag, handno, totalamt, totalcurr, housenames);
			it.putExtra("tempcheckh", tempcheckh);
			sendBroadcast(it);
			super.onBackPressed();
		} else {
			finish();
			Toast.makeText(TempcheckhAddActivity.this, "网络信号不好，请重新进入当前界面获取单据号", Toast.LENGTH_SHORT).show();
		}
	}

	// 手机键盘最右下角完成动作的监听
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Both Done and Next save the hand number and remark; returning false leaves the
		// keyboard's default handling in place.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			rightNowSave(3);
		} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
			rightNowSave(3);
		}
		return false;
	}

	/**
	 * All children are started with request code 0, so the result code alone decides what happens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Codes 5 and RESULT_OK both reload the lines from page 1 after clearing both lists.
		case 5:
			page = 1;
			listFisthousem.clear();
			list.clear();
			new MyTask().execute();
			break;
		case RESULT_OK:
			page = 1;
			listFisthousem.clear();
			list.clear();
			new MyTask().execute();
			break;

		case AAD_COMMIT_FLAG:
			setResult(AAD_COMMIT_FLAG);
			finish();
			break;
		// Code 4 returns the picked shop; the new houseid is saved to the note at once with
		// rightNowSave(1), unless it is null or empty.
		case 4:
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			housename = store.getHousename();
			tv_shop.setText(housename);
			houseid = store.getHouseid();
			if (houseid != null && !houseid.equals("")) {
				rightNowSave(1);
			} else {
				Toast.makeText(TempcheckhAddActivity.this, "获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the line edit screen for the tapped row, passing the note, its position and the
		// line itself.
		Intent it4 = new Intent(TempcheckhAddActivity.this, WareoutmModi2Activity.class);
		Tempcheckm tempcheckm = (Tempcheckm) lv_firsthouseadd.getItemAtPosition(position);
		// Tapping the footer row gives a null item, so nothing opens.
		if (tempcheckm == null) {
			return;
		}
		it4.putExtra("note", note);
		it4.putExtra("position", position);
		it4.putExtra("flag", flag);
		String tempcheckmid = tempcheckm.getId();
		it4.putExtra("statetag", 0);
		it4.putExtra("tempcheckm", tempcheckm);
		it4.putExtra("tempcheckmid", tempcheckmid);
		it4.putExtra("quick_flag", quick_flag);
		it4.putExtra("wareid", tempcheckm.getWareid());
		startActivityForResult(it4, 0);
	}

	/**
	 * lastVisibleItem is one past the last visible index; with firstVisibleItem 15, 6 visible and
	 * 21 items in all (footer included), it equals totalItemCount and the end of the list has been
	 * reached.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A new page is requested only when scrolling stops at the end of the list and no load is
		// already running.
		if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				// isLoading is cleared in MyTask.onPostExecute.
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * Stops when every server row is loaded: showNumber 20 and finaltotal 20 hide the footer and
	 * show a toast; otherwise MyTask fetches the page in page.
	 */
	private void onLoad() {
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * Creates the popup on first call; later calls only dismiss it if it is showing, and the
	 * caller shows it again.
	 */
	private void getPopuoWindowInstance() {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}

	/**
	 * Builds the menu with commit, delete and print entries; the discount entry is hidden, and the
	 * transparent background lets outside touches close the focusable popup.
	 */
	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(TempcheckhAddActivity.this).inflate(R.layout.popup_window, null);
		mPopupWindow = new PopupWindow(popupWindow, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
		re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
		re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
		re_update_discount = (RelativeLayout) popupWindow.findViewById(R.id.re_update_discount);
		re_update_discount.setVisibility(View.GONE);
		re_tijiao.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		re_dayin.setOnClickListener(this);
	}

	/**
	 * Field values are read on the UI thread before the worker thread starts; the thread then
	 * posts "updatetempcheckhbyid" with statetag "1" to commit the note.
	 */
	private void commit() {
		final String noteid = note[0];
		final String noteno = note[1];
		final String notedate = note[2];
		final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
		final String remark = et_remark.getText().toString().trim().replace(" ", "");
		final String totalamt = tv_showSumAmount.getText().toString();
		final String totalcurr = tv_showTotalMoney.getText().toString();
		final String house = tv_shop.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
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
					// houseid is sent only when it has a value.
					if (!TextUtils.isEmpty(houseid)) {
						jsonObject.put("houseid", houseid);
					}
					String response = HttpUtils.doPost("updatetempcheckhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// A syserror key means a server-side error, shown in a prompt dialog;
					// otherwise result 1 means success and any other result shows the server's
					// msg.
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(TempcheckhAddActivity.this, "", "", syserror);
							}
						});
					} else {
						final int i = json.getInt("result");
						final String msg = json.getString("msg");
						// On success a Tempcheckh with statetag "1" is broadcast on
						// "action.tempcheckhadd.commit" and the screen closes.
						if (i == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(TempcheckhAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									Tempcheckh tempcheckh = new Tempcheckh(noteid, noteno, noteno, notedate, houseid, epname, "1",
											handno, totalamt, totalcurr, house);
									it.putExtra("tempcheckh", tempcheckh);
									it.setAction("action.tempcheckhadd.commit");
									sendBroadcast(it);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(TempcheckhAddActivity.this, msg, Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				} catch (final Exception e) {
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
	 * The dialog cannot be cancelled by back or an outside touch; OK runs commit() for flag 1 and
	 * delete() for any other flag.
	 */
	public void showDialog(final int flag, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(TempcheckhAddActivity.this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (flag == 1) {
					commit();
				} else {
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
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * The loading dialog is shown on the calling (UI) thread before the worker posts
	 * "deltempcheckhbyid"; on success the screen closes without sending a broadcast.
	 */
	private void delete() {
		final String noteid = note[0];
		final String noteno = note[1];
		if (dialog != null) {
			dialog.show();
		} else {
			dialog = LoadingDialog.getLoadingDialog(TempcheckhAddActivity.this);
			dialog.show();
		}
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("lastop", epname);
					String response = HttpUtils.doPost("deltempcheckhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(TempcheckhAddActivity.this, "", "", syserror);
							}
						});
					} else {
						final int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(TempcheckhAddActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(TempcheckhAddActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (final Exception e) {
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
	 * Safe to call from any thread because the dialog work is posted to the UI thread; it reuses
	 * the shared dialog or creates one if a task has set it to null.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(TempcheckhAddActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	// 显示加载的数据条数
	public void showNumber() {
		// Copies the loaded count, server total, total amount and total money into the footer text
		// views.
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_showSumAmount.setText(finalSum + "");
		String mFinalMoney = ArithUtils.convert(finalMoney);
		// When the money text has exactly one digit after its last dot, a "0" is appended, so
		// "12.5" is shown as "12.50" and "12.50" stays as it is.
		if ((mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1) == 1) {
			tv_showTotalMoney.setText(mFinalMoney + "0");
		} else {
			tv_showTotalMoney.setText(mFinalMoney);
		}
	}

	// 单击删除按钮后显示的明细条数、总数量、总金额
	@Override
	public void showNumberChanged() {
		super.showNumberChanged();
		if (page == 0) {
			page = 0;
		} else {
			page--;
		}
		showNumber = showNumber - 1;
		finaltotal = finaltotal - 1;
		finalSum = adapter.getTotalAmount(3);
		finalMoney = adapter.getTotalMoney(3);
		showNumber();
	}

	// 立即保存，不需要等到提交单据才保存
	private void rightNowSave(final int flag) {
		// Saves header changes without waiting for commit; flag 1 sends the shop, flag 3 sends a
		// changed hand number or remark, and nothing happens before a note exists.
		if (note == null) {
			return;
		}
		final String noteid = note[0];
		final String noteno = note[1];
		if (flag == 3) {
			handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
			remark = et_remark.getText().toString().trim().replace(" ", "");
			// Nothing to save when both fields and both last-saved values are empty.
			if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {
				return;
			}
			// Null and empty are treated alike as "", so the equals checks below cannot fail on
			// null.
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
			// If neither field changed since the last save, no request is made. With lastHandno
			// "A1", handno "A1", lastRemark "" and remark "x", only remark is sent.
			if(lastHandno.equals(handno) && lastRemark.equals(remark)){
				return;
			}
			isSameHandno = lastHandno.equals(handno);
			isSameRemark = lastRemark.equals(remark);
		}
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					//修改仓库
					if (flag == 1) {
						jsonObject.put("houseid", houseid);
					} else if (flag == 3) {// 修改备注或手工单号
						if (!isSameHandno) {
							jsonObject.put("handno", handno);
						}
						if (!isSameRemark) {
							jsonObject.put("remark", remark);
						}
					}
					String response = HttpUtils.doPost("updatetempcheckhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(TempcheckhAddActivity.this, "", "", syserror);
							}
						});
					} else {
						final int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// The last-saved values move forward only after a successful save, so
							// a failed save is retried on the next trigger.
							if (flag == 3) {
								lastHandno = handno;
								lastRemark = remark;
							}
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(TempcheckhAddActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (final Exception e) {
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
	 * Loads one page of the note's lines and merges it with the pages already loaded; the merged
	 * list replaces list and listFisthousem.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Tempcheckm>> {

		private String noteNumber;

		private ArrayList<Tempcheckm> rows;

		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// New rows are appended to a copy of the loaded pages, so listFisthousem is not
			// changed until onPostExecute.
			rows = new ArrayList<Tempcheckm>(listFisthousem);
		}

		protected void onPostExecute(ArrayList<Tempcheckm> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// Removes rows whose id repeats, keeping the first one; ids [a, b, a, c] become [a, b,
			// c]. The inner loop runs backwards so removing an entry does not skip the next one.
			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				list = result;
				listFisthousem = result;
				showNumber = result.size();
				// The adapter created in initView is reused and given the new list; only if it
				// were null would a new one be built.
				if (adapter == null) {
					adapter = new TempcheckmAdapter(TempcheckhAddActivity.this, result,lv_firsthouseadd, quick_flag);
					lv_firsthouseadd.setAdapter(adapter);
				} else {
					adapter.onDataChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				showNumber();
				isLoading = false;
			} else {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
		}

		protected ArrayList<Tempcheckm> doInBackground(String... params) {
			showProgressBar();
			// The note number comes from the header view, so it is empty until MyNoteNumberTask
			// has filled it.
			noteNumber = tv_noteNumber.getText().toString();
			// Columns asked of the server; each row is read back below using upper-case keys.
			String fieldlist="a.id,a.accid,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";

			ArrayList<Tempcheckm> list = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("page", page);
				// Constants.ROWS sets the page size; page is the 1-based page number.
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sizenum", 0);
				jsonObject.put("sort", "id");
				jsonObject.put("order", order);
				jsonObject.put("fieldlist", fieldlist);
				if(isSort){
					jsonObject.put("sortid", 1);
				}
				String response = HttpUtils.doPost("tempcheckmcolorsumlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(TempcheckhAddActivity.this, "", accname, syserror);
						}
					});
				} else {
					// The server's totals cover the whole note and replace the local counts on
					// every page load.
					finaltotal = json.getInt("total");
					finalSum = json.getInt("totalamt");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));

					// page advances only when the server reports rows, so the next call asks for
					// the following page. Rows are appended to a copy of listFisthousem, which
					// replaces it and keeps all pages until it is cleared along with a reset of
					// page to 1.
					if (finaltotal >= 1) {
						page++;
						JSONArray jsonArray = json.getJSONArray("rows");
						JSONObject obj;
						for (int i = 0; i < jsonArray.length(); i++) {
							obj = (JSONObject) jsonArray.get(i);
							String id = obj.getString("ID");
							String noteno = noteNumber;
							// Account, size id and size name are not requested in fieldlist and
							// are left empty.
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

							Tempcheckm tempcheckm = new Tempcheckm(id, noteno, accid, wareid, colorid, sizeid, amount,
									wareunit, price, curr, warename, colorname, sizename, wareno);
							tempcheckm.setImagename(imagename0);
							rows.add(tempcheckm);
						}
						list = rows;
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Stays null unless the server reported at least one row.
			return list;
		}
	}

	/**
	 * Applies line changes reported by the detail screens; each adapter call returns the new row
	 * count, which becomes showNumber.
	 */
	class MybroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals("action.tempcheckmadd")) {
				tempcheckm = (Tempcheckm) intent.getSerializableExtra("tempcheckm");
				showNumber = adapter.addItem(tempcheckm);
				// An added line raises the server total by one; an edit leaves it unchanged and a
				// delete lowers it by one.
				finaltotal = finaltotal + 1;
				finalSum = adapter.getTotalAmount(1);
				finalMoney = adapter.getTotalMoney(1);
				showNumber();
			} else if (action.equals("action.tempcheckmmodi")) {
				tempcheckm = (Tempcheckm) intent.getSerializableExtra("tempcheckm");
				// The position defaults to 0 when the broadcast carries none.
				int position = intent.getIntExtra("position", 0);
				showNumber = adapter.upData(position, tempcheckm);
				finalSum = adapter.getTotalAmount(2);
				finalMoney = adapter.getTotalMoney(2);
				showNumber();
			} else if (action.equals("action.tempcheckmdelete")) {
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
	 * Creates the note header on the server and keeps its id, number and date in note.
	 */
	class MyNoteNumberTask extends AsyncTask<String, Void, String[]> {
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// Without a note, the screen closes unless the server sent a syserror; in that case it
			// stays open so the prompt dialog can be read, and note stays null.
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

		/**
		 * Posts "addtempcheckh" with the current shop and operator; the array is built only when
		 * result is 1.
		 */
		protected String[] doInBackground(String... params) {
			showProgressBar();
			String[] notes = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("houseid", houseid);
				jsonObject.put("lastop", epname);
				String response = HttpUtils.doPost("addtempcheckh", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(TempcheckhAddActivity.this, "", "", syserror);
						}
					});
				} else {
					// The result arrives as a string; a non-numeric value throws and ends in the
					// network toast below.
					int result = Integer.parseInt(json.getString("result"));
					if (result == 1) {
						notes = new String[3];
						String noteID = json.getString("ID");
						String noteNumber = json.getString("NOTENO");
						String noteDate = json.getString("NOTEDATE");
						notes[0] = noteID;
						notes[1] = noteNumber;
						notes[2] = noteDate;
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(TempcheckhAddActivity.this, "获取单据号失败，重新再进入此页获取单据号",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return notes;
		}
	}

}
