/*
 * Shows one temporary stock-check note, lets the user edit it or just browse it, and keeps the
 * server copy in step with the edits. onCreate starts GetNoteInfoTask, which reads the note
 * header, and then MyTask, which loads the item rows page by page into listTempcheckm and gives
 * the whole gathered list to TempcheckmAdapter. Child screens report item changes through the
 * action.tempcheckm* broadcasts, which MybroadcastReceiver turns into new counts and totals, or
 * through result codes in onActivityResult, which reload from page 1. Edits to the hand number and
 * remark are saved through rightNowSave, and the popup menu offers submit, delete, revoke, print
 * and printer setup. Back, submit, delete and revoke each broadcast an action.tempcheckhmodi.*
 * intent that carries the caller's list position.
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

/**
 * setListener passes this as the click, item-click, scroll and focus listener, so those callbacks
 * come in through BaseActivity. The two interfaces named here make a Done or Next key on either
 * text field, or the soft keyboard closing, call rightNowSave(3).
 */
public class TempcheckhModiActivity extends BaseActivity implements TextView.OnEditorActionListener ,KeyboardTools.OnSoftKeyboardShowListener{

		
	private ImageButton imgBtn_back;
	private RelativeLayout re_shop,re_provide;
	private TextView tv_noteNumber;
	private TextView tv_noteDate;
	private TextView tv_shop;
	private EditText et_zibianhao,et_remark;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private TextView tv_showSumAmount;
	private TextView tv_showTotalMoney;
	private ImageButton imgBtn_options;

	private SwipeListView lv_firsthousehmodi;
	private Button imgBtn_addshangping,imgBtn_scanbarcode,imgBtn_quickaddware;
	private TextView tv_title;
	private LinearLayout ll_hide,ll_detail;
    private View footer;

    private TempcheckmAdapter adapter;

	/**
	 * accid and epname come from the intent, epno, epid and accname from MainActivity's static
	 * fields. noteId, noteNumber and houseid start from the passed header, and GetNoteInfoTask may
	 * replace them with server values.
	 */
	private String accid,noteNumber,noteId,noteDate,houseid,epno,epname,epid,accname;
	/**
	 * These are passed unchanged to the adapter and to the child screens as extras. Only those
	 * screens give them meaning.
	 */
	private static final String quick_flag = "11";
	private static final String scanBarcode_flag = "10";
	private static final String flag = "2";
	/**
	 * A child that returns this result code makes this screen return the same code to its own
	 * caller and finish.
	 */
	private static final int AAD_COMMIT_FLAG = 7;

	private LayoutInflater inflater;
    /**
     * Stops the scroll listener from starting a second page load while one is running. It is set
     * to true in onScrollStateChanged and MyTask.onPreExecute, and cleared in
     * MyTask.onPostExecute.
     */
    private boolean isLoading;
    /**
     * Loading dialog shared by every request. showProgressBar creates it on the UI thread. The
     * tasks cancel it and set it to null, while the worker threads close it through
     * LoadingDialog.setLoadingDialogDismiss.
     */
    private Dialog dialog;


    //弹出窗口

    private PopupWindow mPopupWindow;
    private RelativeLayout root_layout;
    private RelativeLayout re_tijiao,re_shanchu,re_dayin,re_revoke,re_setprinter,re_update_discount;
    
    private RelativeLayout re_detail;

    private  MybroadcastReceiver receiver;
    /**
     * The adapter starts with this list. After the first MyTask result, list and listTempcheckm
     * both point to the list that task returned.
     */
    private  ArrayList<Tempcheckm> list = new ArrayList<Tempcheckm>();
    private String operant,handno,remark,houseName;
    /**
     * Holds { id, note number, date } taken from the intent header. Child screens, commit, delete
     * and rightNowSave read it, and GetNoteInfoTask does not refresh it.
     */
    private String[] note;

    /**
     * Filled from the printer settings screen when it returns result code 38.
     */
    private String ipstr;
    private int port;
    private String prtid,housename;
    /**
     * showNumber is the number of rows held in the adapter and finaltotal is the row count the
     * server reports. onLoad treats them being equal as everything loaded.
     */
    private int showNumber,finaltotal =0;
    /**
     * finalSum is the total amount and finalMoney the total money. The server sets them on each
     * page load, and the adapter recomputes them after each add, edit or delete.
     */
    private int finalSum = 0;
    private double finalMoney = 0.0;

    /**
     * Digit read from rolepublic; a value of 1 shows the revoke entry in browse mode.
     */
    private int qxparam_revoke;

    /**
     * The next page MyTask will ask for. It starts at 1, goes up after each fetch that reports
     * rows, and goes down on deletions, but never below 0.
     */
    private int page = 1;

    /**
     * onScroll sets these and onScrollStateChanged reads them. The counts include the footer view,
     * so the two are equal when the footer is on screen.
     */
    private int totalItemCount;//总记录数
    private int lastVisibleItem;//可见的最后一条记录
    /**
     * Index of this note in the calling list, sent back in each tempcheckhmodi broadcast so the
     * caller can update that row.
     */
    private int position;
    private Tempcheckh tempcheckh;
    /**
     * A value of "1" puts the screen in browse mode in initView and limits the popup to print,
     * printer setup and, with permission, revoke.
     */
    private String statetag;

    private float y1 = 0,y2 = 0;
    /**
     * Set by rightNowSave(3) and copied into final locals before the save thread starts, so the
     * request sends only the fields that differ from the last saved values.
     */
    private boolean isSameHandno;
    private boolean isSameRemark;
    /**
     * Set from the ISTODAY field that GetNoteInfoTask receives and stored on the rebuilt header.
     */
    private String isToday = "0";
    /**
     * The soft keyboard monitor, installed once when either text field first gains focus, so
     * repeated focus changes do not add more monitors.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    private CheckBox cb_sort,cb_sort2;
    /**
     * When isSort is true the row query adds sortid 1. order is sent as the direction for sorting
     * by id.
     */
    private boolean isSort = true;
    private String order = "desc";
    /**
     * The hand number and remark known to be stored on the server. GetNoteInfoTask seeds them, and
     * a successful rightNowSave(3) moves them forward.
     */
    private String lastHandno,lastRemark;
    /**
     * Values of a rightNowSave(3) request still in flight. A repeat call with the same values
     * returns early until the request's finally block clears them.
     */
    private String pendingHandno,pendingRemark;
    /**
     * Rows gathered across all loaded pages. MyTask copies it before running and appends the new
     * page to the copy.
     */
    ArrayList<Tempcheckm> listTempcheckm = new ArrayList<Tempcheckm>();
    private String provName,provid;
    private ImageView iv_shop;
    private String levelid;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh_modi);
		// initView must run first: it builds the adapter, the note array and statetag, which
		// setListener and the tasks rely on.
		initView();
		setListener();
        // The receiver is registered before any child screen can open, so item add, edit and
        // delete broadcasts from those screens are never missed.
        registerBroadcast();
        // With the default serial AsyncTask executor, GetNoteInfoTask's background work ends
        // before MyTask's begins, so MyTask reads noteNumber after it may have been refreshed from
        // the server.
        new GetNoteInfoTask().execute();
        new MyTask().execute();

	}

    /**
     * Listens for the item add, edit and delete actions that the item screens send. The receiver
     * is kept in a field so onDestroy can unregister the same object.
     */
    private void registerBroadcast() {
        //注册广播接受者、
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.tempcheckmadd");//添加
        filter.addAction("action.tempcheckmmodi");//修改
        filter.addAction("action.tempcheckmdelete");//删除
        receiver  =  new MybroadcastReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast in onCreate, so the receiver stays active while child
        // screens are on top and stops when this screen is destroyed.
        unregisterReceiver(receiver);
    }

    /**
     * Requires a "tempcheckh" extra with a non-null statetag. The epname extra is compared only
     * when the note is not in state "1".
     */
    private void initView() {
        // Session values come from MainActivity's static fields. levelid must be non-null later
        // when the browse-mode popup is built.
        accname = MainActivity.accname;

        epno = MainActivity.epno;
        epid = MainActivity.epid;
        levelid = MainActivity.levelid;
        String rolepublic = MainActivity.rolepublic;
        Intent it = getIntent();
        accid = it.getStringExtra("accid");
        epname = it.getStringExtra("epname");
        position = it.getIntExtra("position", 0);
        tempcheckh = (Tempcheckh) it.getSerializableExtra("tempcheckh");
        statetag = tempcheckh.getStatetag();
        noteNumber = tempcheckh.getNoteno();
        noteId = tempcheckh.getNoteid();
        noteDate = tempcheckh.getNotedate();
        // The note's id, number and date, kept in one array so child screens receive all three as
        // a single extra.
        note = new String[]{noteId,noteNumber,noteDate};
        handno = tempcheckh.getHandno();
        houseName = tempcheckh.getHousename();
        houseid = tempcheckh.getHouseid();


        root_layout = (RelativeLayout) findViewById(R.id.root_layout);
        imgBtn_back = (ImageButton) findViewById(R.id.im_wareinh_modi_back);
        imgBtn_options = (ImageButton) findViewById(R.id.img_wareinh_modi_options);
        imgBtn_addshangping = (Button) findViewById(R.id.img_wareinh_modi_add);
        imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareinh_modi_barcode);
        imgBtn_quickaddware = (Button) findViewById(R.id.img_wareinh_modi_quickadd);
        re_shop = (RelativeLayout) findViewById(R.id.re_wareinh_modi_house);
        re_provide = (RelativeLayout) findViewById(R.id.re_wareinh_modi_provide);
        re_provide.setVisibility(View.GONE);
        //正倒排开关

        cb_sort = (CheckBox) findViewById(R.id.cb_sort);
        cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);

        ll_hide = (LinearLayout) findViewById(R.id.linear_wareinh_modi);
        ll_detail = (LinearLayout) findViewById(R.id.linear_wareinh_modi_detail);
        tv_noteNumber= (TextView) findViewById(R.id.tv_wareinh_modi_danjuhao);
        tv_noteDate= (TextView) findViewById(R.id.tv_wareinh_modi_date);
        tv_shop = (TextView) findViewById(R.id.tv_wareinh_modi_shopName);
        et_zibianhao = (EditText) findViewById(R.id.et_wareinh_modi_zibianhao);

        et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
        tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        tv_showSumAmount = (TextView) findViewById(R.id.tv_wareinh_modi_totalSum);
        tv_showTotalMoney = (TextView) findViewById(R.id.tv_wareinh_modi_totalMoney);
        lv_firsthousehmodi = (SwipeListView) findViewById(R.id.id_stickylayout_innerscrollview);

        tv_title = (TextView) findViewById(R.id.tv_wareinh_modi_title);
        iv_shop = (ImageView) findViewById(R.id.iv_wareinmodi_shop);

        inflater = LayoutInflater.from(this);
        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView after an adapter is set. Its loading layout stays hidden until a page load
        // starts.
        footer = inflater.inflate(R.layout.listview_footer_item,null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        lv_firsthousehmodi.addFooterView(footer);

        // The adapter starts on the empty list; MyTask later fills it through onDataChange.
        adapter = new TempcheckmAdapter(this,list,lv_firsthousehmodi,quick_flag);

        lv_firsthousehmodi.setAdapter(adapter);

        // A note in state "1" is browse only: swiping is off, the shop picker and text fields are
        // disabled, and the add, scan and quick-add buttons are hidden. The options button stays,
        // so print and revoke remain reachable.
        if (statetag.equals("1")){
            lv_firsthousehmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
            adapter.setStatetag(statetag);
            tv_title.setText("浏览临时盘点单");

            re_shop.setEnabled(false);
            et_zibianhao.setEnabled(false);
            imgBtn_addshangping.setEnabled(false);
            iv_shop.setVisibility(View.GONE);
            et_remark.setEnabled(false);
            imgBtn_addshangping.setVisibility(View.INVISIBLE);
            imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
            imgBtn_quickaddware.setVisibility(View.INVISIBLE);
        } else {
            tv_title.setText("修改临时盘点单");
            // An unsubmitted note that a different operator owns gets the same browse setup, and
            // the options menu is hidden as well. The title set just above is then replaced.
            if (!epname.equals(tempcheckh.getOperant())){
                lv_firsthousehmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
                adapter.setStatetag(statetag);
                tv_title.setText("浏览临时盘点单");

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

        // These first values come from the intent; GetNoteInfoTask's onPostExecute overwrites the
        // date, shop, hand number and remark with server values.
        tv_noteNumber.setText(noteNumber);
        tv_noteDate.setText(noteDate);
        et_zibianhao.setText(handno);
        tv_shop.setText(houseName);

        if (rolepublic != null) {
            // rolepublic must have a digit at index 6: a shorter string throws
            // StringIndexOutOfBoundsException and a non-digit throws NumberFormatException.
            qxparam_revoke = Integer.parseInt(String.valueOf(rolepublic.charAt(6)));
        }
    }

    private void setListener() {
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



        // Switching the sort flag restarts paging at page 1. The adapter and both row lists are
        // cleared first because MyTask appends to listTempcheckm, and any rows left over would
        // stay ahead of the re-sorted ones.
        cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    isSort = true;
                } else {
                    isSort = false;
                }
                page = 1;
                if (adapter != null) {
                    adapter.clear();
                    list.clear();
                    listTempcheckm.clear();
                }
                new MyTask().execute();

            }
        });

        // Switching the direction reloads from page 1 after clearing both lists. The adapter gets
        // the fresh list through onDataChange when MyTask finishes.
        cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    order = "asc";
                } else {
                    order = "desc";
                }
                page = 1;
                if (adapter != null) {
                    list.clear();
                    listTempcheckm.clear();
                }
                new MyTask().execute();

            }
        });


        // Tapping a row's front view opens the same item editor as onItemClick, with the same
        // extras, after closing any row left swiped open.
        lv_firsthousehmodi.setSwipeListViewListener(new BaseSwipeListViewListener() {

            @Override
            public void onClickFrontView(final int position) {
                super.onClickFrontView(position);
                lv_firsthousehmodi.closeOpenedItems();
                
                Intent it4 = new Intent(TempcheckhModiActivity.this,WareoutmModi2Activity.class);
                it4.putExtra("accid", accid);
                it4.putExtra("note", note);
                it4.putExtra("position",position);
                // getItemAtPosition counts from the top of the list, so this must be a data row
                // and not the footer.
                Tempcheckm Tempcheckm1 = (Tempcheckm) lv_firsthousehmodi.getItemAtPosition(position);
                String Tempcheckmid = Tempcheckm1.getId();
                it4.putExtra("statetag", statetag);
                it4.putExtra("flag",flag);
                it4.putExtra("tempcheckm", Tempcheckm1);
                it4.putExtra("tempcheckmid",Tempcheckmid);
                it4.putExtra("quick_flag",quick_flag);
                it4.putExtra("wareid",Tempcheckm1.getWareid());
                it4.putExtra("operant", operant);
                startActivityForResult(it4, 0);
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                super.onStartOpen(position, action, right);
                // The offset leaves a strip as wide as item_btn_width uncovered. For example, with
                // a window 1080 wide and a button width of 200, the offset is 880.
                lv_firsthousehmodi.setOffsetLeft(BaseTools.getWindowsWidth(TempcheckhModiActivity.this) - getResources().getDimension(R.dimen.item_btn_width));

            }
        });



    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Either text field installs the keyboard monitor on first focus. The returned listener is
        // stored so it is installed only once, whichever field gains focus first.
        if (v.getId() == et_remark.getId()){
            if(onGlobalLayoutListener == null) {
                onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this) ;
            }
        } else if (v.getId() == et_zibianhao.getId()){
            if(onGlobalLayoutListener == null) {
                onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this) ;
            }
        }
    }
    @Override
    public void hasShow(boolean isShow) {
        // Closing the soft keyboard counts as finishing an edit and saves any changed hand number
        // or remark.
        if(isShow){
            Log.v("hasShow", "软键盘弹出") ;
        }else{
            rightNowSave(3);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_wareinh_modi_back:
                onBackPressed();
                break;
            case R.id.img_wareinh_modi_options:
                // On first use this builds the popup. Later calls close it if it is showing, and
                // showAsDropDown then shows it again under the options button.
                getPopuoWindowInstance();
                mPopupWindow.showAsDropDown(v);
                break;
            case R.id.re_wareinh_modi_house:

                // Opens the shop picker; its choice comes back as result code 4, which
                // onActivityResult saves with rightNowSave(1).
                Intent it2 = new Intent(this, HouseHelpActivity.class);
                it2.putExtra("accid", accid);
                it2.putExtra("qxfs",3);
                startActivityForResult(it2, 0);
                break;
            case R.id.img_wareinh_modi_add:

                // Adding items needs a shop, judged by the shop name shown on screen.
                housename = tv_shop.getText().toString();
                
                if (TextUtils.isEmpty(housename)){
                    Toast.makeText(this,"请先选择店铺",Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent it1 = new Intent(this, WaremQuickAdd2Activity.class);
                it1.putExtra("quick_flag", quick_flag);
                it1.putExtra("note",note);

                startActivityForResult(it1, 0);
                break;
            case R.id.img_wareinh_modi_barcode:
                 //扫码开单
                 String noteno = tv_noteNumber.getText().toString();
                 if (TextUtils.isEmpty(noteno)){
                     Toast.makeText(this,"单据号为空,请重新进入！",Toast.LENGTH_SHORT).show();
                     return;

                 }

                housename = tv_shop.getText().toString();
                 if (TextUtils.isEmpty(housename)){
                     Toast.makeText(this,"请先选择店铺",Toast.LENGTH_SHORT).show();
                     return;
                 }
                 Intent it4 = new Intent(this,WareinScanbarcodeActivity.class);
                 it4.putExtra("note", noteno);
                 it4.putExtra("houseid", houseid);
                 it4.putExtra("scanBarcode_flag",scanBarcode_flag);
                 startActivityForResult(it4,0);

                break;
            case R.id.img_wareinh_modi_quickadd:
                String housename2 = tv_shop.getText().toString();
                // Quick add checks for both a shop name on screen and a non-empty houseid before
                // opening.
                if (TextUtils.isEmpty(housename2) || houseid == null || houseid.equals("")){
                    Toast.makeText(this,"请先选择供应商",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Text is upper-cased and stripped of every space, so " a 1 " becomes "A1", the
                // same form rightNowSave stores.
                String handno1 = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ","");
                String remark1 = et_remark.getText().toString().trim().replace(" ","");

                // A value equal to the last saved one is sent blank, and the saved copy is
                // cleared. For example, with field "A1" and lastHandno "A1", handno1 becomes ""
                // and lastHandno becomes "", so the next rightNowSave(3) sees "A1" as changed and
                // sends it again.
                if (!TextUtils.isEmpty(handno1)){
                    if (handno1.equals(lastHandno)){
                        handno1 = "";
                        lastHandno = "";
                    }

                }
                if (!TextUtils.isEmpty(remark1)){
                    if (remark1.equals(lastRemark)){
                        remark1 ="";
                        lastRemark = "";
                    }
                }

                Intent intt = new Intent(this, WaremQuickAddActivity.class);
                intt.putExtra("quick_flag", quick_flag);
                intt.putExtra("note", note);
                intt.putExtra("handno",handno1);
                intt.putExtra("remark",remark1);
                startActivityForResult(intt, 0);
                break;
            case R.id.re_tijiao:

                // Before confirming a submit, each check runs in turn: all three parts of the note
                // must be present, a shop name must be shown, houseid must be set, and the adapter
                // must hold at least one row.
                String noteid = note[0];
                String notenos = note[1];
                String notedate = note[2];
                handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ","");

                housename = tv_shop.getText().toString();
                if (noteid == null || notenos == null || notedate == null){
                    Toast.makeText(this,"单据号获取有问题",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(housename)){
                    Toast.makeText(this,"请选择店铺",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (houseid == null){
                    Toast.makeText(this,"houseid有null值问题",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(adapter == null || adapter.getCount() == 0){
                    Toast.makeText(this,"无商品明细,不可提交!",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The popup is closed first so the confirmation dialog appears alone. Code 1 makes
                // the dialog call commit.
                mPopupWindow.dismiss();
                showDialog(1,"单据提交后禁止修改及删除,是否继续提交？");
                          
                break;
            case R.id.re_shanchu:
                mPopupWindow.dismiss();
                // Code 2 makes the confirmation call delete, and code 3 below makes it call
                // revoke.
                showDialog(2, "单据删除后不能恢复,是否继续删除？");
                break;
            case R.id.re_note_revoke:
                mPopupWindow.dismiss();
                showDialog(3, "是否确定撤单？");
                break;
            case R.id.re_dayin:
                mPopupWindow.dismiss();
                // Below API 18 the print job goes to MinScanBluetoothActivity and from API 18 on
                // to ScanBluetoothActivity. The break inside the if keeps the second screen from
                // opening too.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
                    Intent intent = new Intent();
                    intent.setClass(TempcheckhModiActivity.this, MinScanBluetoothActivity.class);
                    // The header gets the current totals stamped on it before it is sent, so the
                    // printout shows the figures on screen.
                    tempcheckh.setTotalamt(finalSum + "");
                    tempcheckh.setTotalcurr(finalMoney + "");
                    intent.putExtra("TEMPCHECKH", tempcheckh);
                    intent.putExtra("TAG",1501);
                    TempcheckhModiActivity.this.startActivity(intent);
                    break;}
                Intent intent = new Intent();
                intent.setClass(TempcheckhModiActivity.this, ScanBluetoothActivity.class);

                tempcheckh.setTotalamt(finalSum + "");
                tempcheckh.setTotalcurr(finalMoney + "");
                intent.putExtra("TEMPCHECKH", tempcheckh);
                intent.putExtra("TAG",1501);
                TempcheckhModiActivity.this.startActivity(intent);
                break;
            case R.id.re_note_settingprinter:
                mPopupWindow.dismiss();
                Intent intent2 = new Intent();
                intent2.setClass(TempcheckhModiActivity.this, SettingPrinterActivity.class);
                // Printer settings are opened for program id "1501", the same tag the print
                // screens get. Its settings come back through result code 38.
                intent2.putExtra("PROGID", "1501");
                TempcheckhModiActivity.this.startActivityForResult(intent2,0);
                break;
            default:
                break;
        }
    }



    @Override
    public void onBackPressed() {

        // Only an editable note reports back. It rebuilds the header from the values on screen and
        // broadcasts it with the list position, so the caller can refresh that row. A browse-mode
        // note closes without broadcasting.
        if (!statetag.equals("1")) {

            String noteid = note[0];
            String noteno = note[1];
            String notedate = note[2];


            String handno = et_zibianhao.getText().toString();
            // These locals shadow the fields of the same name. statetag is read from tempcheckh,
            // which GetNoteInfoTask may have rebuilt from the server.
            String statetag = tempcheckh.getStatetag();
            String housename = tv_shop.getText().toString();
            // The totals are taken from the TextViews, so they are the strings that showNumber
            // formatted, such as "12.50".
            String totalamt = tv_showSumAmount.getText().toString();
            String totalcurr = tv_showTotalMoney.getText().toString();
            Intent it = new Intent();
            it.setAction("action.tempcheckhmodi.back");
            Tempcheckh tempcheckh = new Tempcheckh(noteid, noteno, noteno, notedate, houseid, operant, statetag, handno, totalamt, totalcurr, housename);
            it.putExtra("position", position);
            it.putExtra("tempcheckh", tempcheckh);
            sendBroadcast(it);
        }
        super.onBackPressed();
    }

    @Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done and Next both trigger the same save. The method returns false so the system's
        // default handling of the key, such as moving focus, still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
           //监听手机虚拟键盘的完成事件
            rightNowSave(3);
        } else if (actionId == EditorInfo.IME_ACTION_NEXT){
           //监听手机虚拟键盘的下一项事件
            rightNowSave(3);

        }
		return false;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, because every screen here is started with request code 0.
        // RESULT_OK reloads from page 1. AAD_COMMIT_FLAG is passed back to this screen's caller.
        // 4 is a chosen shop. 5 reloads. 38 carries printer settings.
        switch (resultCode) {
            case RESULT_OK:
                page = 1;
                listTempcheckm.clear();
                list.clear();
                new MyTask().execute();

                break;
            case AAD_COMMIT_FLAG:
                setResult(AAD_COMMIT_FLAG);
                finish();
            break;

            case 4:
                 // Code 4 needs data carrying a "store" extra. The shop name is shown before
                 // houseid is checked. An empty id shows a message and skips the save.
                 WareHouse store = (WareHouse) data.getSerializableExtra("store");
                 houseid = store.getHouseid();

                 tv_shop.setText(store.getHousename());
                 if (houseid == null || houseid.equals("")){
                     Toast.makeText(this,"获取店铺失败,请重新选择店铺",Toast.LENGTH_SHORT).show();
                     return;
                 }
                // Flag 1 sends only the new houseid with the note id and number.
                rightNowSave(1);

                break;

            case 5:

                listTempcheckm.clear();
                list.clear();
                page = 1;
                new MyTask().execute();

                break;

            case 38:
                ipstr = data.getStringExtra("ipstr");
                port = data.getIntExtra("port", 0);
                prtid = data.getStringExtra("prtid");
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               
        // The footer is not a data row, so a tap on it opens nothing.
        if (view == footer) {
            return;
        }
        // The row's back view is hidden and disabled before the editor opens, so a half-open
        // delete button does not stay on the row.
        RelativeLayout btn_del = (RelativeLayout) view.findViewById(R.id.id_back);
        btn_del.setVisibility(View.GONE);
        btn_del.setEnabled(false);

        Intent it4 = new Intent(this,WareoutmModi2Activity.class);
        it4.putExtra("accid", accid);
        it4.putExtra("note", note);
        it4.putExtra("position",position);
        Tempcheckm Tempcheckm1 = (Tempcheckm) lv_firsthousehmodi.getItemAtPosition(position);
        String Tempcheckmid = Tempcheckm1.getId();
        it4.putExtra("statetag", statetag);
        it4.putExtra("flag",flag);
        it4.putExtra("tempcheckm", Tempcheckm1);
        it4.putExtra("tempcheckmid",Tempcheckmid);
        it4.putExtra("quick_flag",quick_flag);
        it4.putExtra("wareid",Tempcheckm1.getWareid());
        it4.putExtra("operant", operant);
        startActivityForResult(it4, 0);
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
          // lastVisibleItem is one past the last visible index. For example, first 10, visible 8
          // and total 18 give 18, which equals the total once the footer is in view.
          this.totalItemCount = totalItemCount;
        lastVisibleItem = firstVisibleItem + visibleItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        // A load starts only when scrolling has come to rest with the last item visible and no
        // load running. The footer's loading layout is shown until MyTask hides it.
        if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            if (!isLoading){
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }
    }

    private void onLoad() {
        // Equal counts mean every server row is held. For example, 40 of 40 shows the all-loaded
        // message, while 20 of 40 fetches the page that page points to.
        if (showNumber == finaltotal){
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(),"已加载完全部数据",Toast.LENGTH_SHORT).show();
        }else {
            new MyTask().execute();
        }

    }

    private void getPopuoWindowInstance() {

            // The popup is built once and reused. This method only closes an open instance and
            // never shows one; the caller does that.
            if (mPopupWindow != null) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            } else {
                initPopupWindow();
            }
        }
    //初始化弹出窗口
    private void initPopupWindow() {

        // The transparent background together with outside-touchable and focusable settings lets a
        // tap outside, or the back key, close the popup. Its entries send clicks back to onClick.
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window, null);

        mPopupWindow = new PopupWindow(popupWindow,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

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

        // In browse mode the submit and delete entries are hidden and print and printer setup are
        // shown. Revoke appears for levelid "0" or revoke permission 1. In edit mode the entries
        // keep the visibility the layout gives them.
        if (statetag.equals("1")) {

            if (levelid.equals("0") || qxparam_revoke ==1) {
                re_revoke.setVisibility(View.VISIBLE);
            }
            re_setprinter.setVisibility(View.VISIBLE);
            re_dayin.setVisibility(View.VISIBLE);
            re_shanchu.setVisibility(View.GONE);
            re_tijiao.setVisibility(View.GONE);
        }
    }


    /**
     * Reads the note header from the server and returns a rebuilt Tempcheckh, or null on any
     * failure.
     */
    class GetNoteInfoTask extends AsyncTask<String,Void,Tempcheckh> {


        @Override
        protected void onPostExecute(Tempcheckh result) {
            super.onPostExecute(result);
            // The task cancels the dialog that showProgressBar opened and sets it to null, so the
            // next request creates a fresh one.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
            // A null result leaves the values from the intent on screen. Otherwise the server
            // values are shown and become lastRemark and lastHandno, so the loaded text does not
            // count as an edit.
            if (result != null){
                tv_noteDate.setText(result.getNotedate());
                tv_shop.setText(result.getHousename());
                et_zibianhao.setText(result.getHandno());
                et_remark.setText(result.getRemark());
                lastRemark = result.getRemark();
                lastHandno = result.getHandno();
            }
        }

        @Override
        protected Tempcheckh doInBackground(String... params) {

            // showProgressBar posts to the UI thread, so it can be called from this background
            // method.
            showProgressBar();


            // Columns requested from the server. Response keys arrive in upper case, such as
            // "NOTENO".
            String fieldlist = "a.id,a.noteno,a.accid,a.notedate,a.houseid,a.remark,a.handno,a.operant,a.statetag,b.housename";

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("id", noteId);
                jsonObject.put("noteno", noteNumber);
                jsonObject.put("fieldlist", fieldlist);

                String response = HttpUtils.doPost("gettempcheckhbyid", jsonObject, 0);
                JSONObject json = new JSONObject(response);

                // A syserror reply is shown as a prompt on the UI thread, and the task then
                // returns null.
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(TempcheckhModiActivity.this, accid, accname, syserror);
                        }
                    });
                }else {
                    int total = json.getInt("total");
                    JSONArray rows = json.getJSONArray("rows");
                    // Only a reply with exactly one row is accepted. The fields noteId,
                    // noteNumber, houseid, operant, isToday and tempcheckh are replaced from this
                    // background thread, but the statetag field keeps its intent value.
                    if (total == 1){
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
                        tempcheckh = new Tempcheckh();
                        tempcheckh.setNoteid(noteId);
                        tempcheckh.setAccid(accid);
                        tempcheckh.setNoteno(noteNumber);
                        tempcheckh.setNotedate(notedate);
                        tempcheckh.setHouseid(houseid);
                        tempcheckh.setHousename(housename);
                        tempcheckh.setHandno(handno);
                        tempcheckh.setOperant(operant);
                        tempcheckh.setStatetag(statetag);
                        tempcheckh.setIsToday(isToday);
                        tempcheckh.setRemark(remark);
                        return tempcheckh;
                    } else {
                        // Zero rows, or more than one, show a message asking the user to open the
                        // screen again, and the task returns null.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TempcheckhModiActivity.this,"获取单据号信息失败，重新再进入此页获取单据号",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }catch (Exception e) {
                // Any network or JSON error lands here: the user gets a connection message and the
                // task returns null.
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
     * Loads one page of item rows and returns every row gathered so far, or null when the server
     * reports an error, reports no rows, or the call fails.
     */
    class MyTask extends AsyncTask<String, Void, ArrayList<Tempcheckm>> {

        private ArrayList<Tempcheckm> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set here as well, so a reload started by a sort switch or a child result also stops
            // the scroll listener from starting another load.
            isLoading = true;
            // The copy is taken on the UI thread before the background work starts, so
            // doInBackground appends to its own list and never touches listTempcheckm at the same
            // time.
            rows = new ArrayList<Tempcheckm>(listTempcheckm);
        }

        @Override
        protected void onPostExecute(ArrayList<Tempcheckm> result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
            // The task returns the accumulated rows, so this pass removes later rows
            // whose id repeats an earlier one and keeps the first. For example, ids 5, 7, 5 become
            // 5, 7. After the assignment below, list and listTempcheckm are the same object.
            if (result != null) {
                // The inner loop walks from the end downward, so removing index j does not shift
                // the entries it has still to check.
                for (int i = 0; i < result.size(); i++) {
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getId().equals(result.get(j).getId())) {
                            result.remove(j);
                        }
                    }
                }
                list = result;
                listTempcheckm = result;
                // The shown count is taken after duplicates are removed, so onLoad compares the
                // rows really held against the server total.
                showNumber = result.size();
                // Because initView already built the adapter, the else branch normally runs:
                // onDataChange gets the list, the counts are redrawn and the footer is hidden.
                if (adapter == null) {
                    adapter = new TempcheckmAdapter(TempcheckhModiActivity.this,result,lv_firsthousehmodi,quick_flag);
                    lv_firsthousehmodi.setAdapter(adapter);
                    showNumber();
                    isLoading = false;
                } else {
                    adapter.onDataChange(result);
                    showNumber();
                    isLoading = false;
                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                }
            } else {
                // On a null result the rows on screen and the page number stay as they were, and
                // only the loading state is cleared.
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            }
        }


        @Override
        protected ArrayList<Tempcheckm> doInBackground(String... params) {

            showProgressBar();

            // Columns requested per row. The response is read with upper-case keys such as
            // "WAREID".
            String fieldlist = "a.id,a.accid,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("noteno", noteNumber);
                // page and Constants.ROWS pick the window of rows, sorted by id in the direction
                // held in order.
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("sizenum", 0);
                jsonObject.put("sort", "id");
                jsonObject.put("order", order);
                jsonObject.put("fieldlist", fieldlist);

                // sortid is left out of the request entirely when the sort switch is off.
                if (isSort == true) {
                    jsonObject.put("sortid", 1);
                }


                String response = HttpUtils.doPost("tempcheckmcolorsumlist", jsonObject, 0);
                JSONObject json = new JSONObject(response);


                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(TempcheckhModiActivity.this, accid, accname, syserror);
                        }
                    });
                }else {
                    // The counters are replaced from the server on each successful reply and are
                    // redrawn by showNumber in onPostExecute.
                    finaltotal = json.getInt("total");
                    finalSum = json.getInt("totalamt");
                    double totalcurr = json.getDouble("totalcurr");
                    finalMoney = ArithUtils.format(totalcurr);


                    if (finaltotal >= 1) {
                        // page moves forward as soon as the server reports rows, so the next call
                        // asks for the following page.
                        page++;
                        JSONArray jsonArray = json.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            String id = obj.getString("ID");
                            // Fields outside the requested columns, such as accid, sizeid and
                            // sizename, are left empty, and the note number comes from the
                            // screen's field.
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
                            Tempcheckm tempcheckm = new Tempcheckm(id,noteno,accid,wareid,colorid,sizeid,amount,wareunit,
                                    price,curr,warename,colorname,sizename,wareno);
                            tempcheckm.setImagename(imagename0);

                            rows.add(tempcheckm);

                        }
                        // This returns a copy of the whole accumulated list with this page added,
                        // not just this page. Every reload from page 1 must therefore clear
                        // listTempcheckm first, as the sort switches and onActivityResult do, or
                        // old rows stay in front of the new ones.
                        return rows;
                    }
                }

            } catch (Exception e) {
                // On failure the user sees a connection message and the task returns null, so the
                // existing rows are kept.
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
             * Submits the note. All view text is read here on the UI thread before the worker
             * thread starts, because the thread must not touch views.
             */
            private void commit() {

                final String noteid = note[0];
                final String noteno = note[1];
                final String notedate = note[2];
                // The hand number is normalised the same way as everywhere else: upper-cased with
                // all spaces removed.
                final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
                final String remark = et_remark.getText().toString().trim().replace(" ","");
                final String housename = tv_shop.getText().toString();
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
                            // The submitting user is sent as operant and the state is set to "1".
                            // The totals are the formatted strings shown on screen.
                            jsonObject.put("operant", epname);
                            jsonObject.put("statetag", "1");
                            jsonObject.put("handno", handno);
                            jsonObject.put("totalamt", totalamt);
                            jsonObject.put("totalcurr", totalcurr);
                            jsonObject.put("remark",remark);

                            // houseid is added only when it is not empty, so the server keeps its
                            // stored shop otherwise.
                            if (!TextUtils.isEmpty(houseid)) {
                                jsonObject.put("houseid", houseid);

                            }
                            String response = HttpUtils.doPost("updatetempcheckhbyid", jsonObject, 0);

                            final JSONObject json = new JSONObject(response);

                            // A syserror reply closes the loading dialog and shows the server's
                            // message as a prompt. The screen stays open.
                            if (json.has("syserror")) {
                                final String syserror = json.getString("syserror");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.
                                                setLoadingDialogDismiss(dialog);
                                        ShowDialog
                                                .showPromptDialog(TempcheckhModiActivity.this, accid, accname, syserror);

                                    }
                                });
                            } else {

                                int i = json.getInt("result");
                                final String msg = json.getString("msg");

                                // A result of 1 broadcasts the submitted header, with state "1"
                                // and the list position, and closes the screen. Any other result
                                // shows the server's msg and leaves the screen open.
                                if (i == 1) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            LoadingDialog.setLoadingDialogDismiss(dialog);
                                            Toast.makeText(TempcheckhModiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                            Intent it = new Intent();

                                            Tempcheckh tempcheckh = new Tempcheckh(noteid, noteno, noteno, notedate, houseid, epname, "1", handno, totalamt, totalcurr,housename);
                                            it.putExtra("tempcheckh", tempcheckh);
                                            it.putExtra("position", position);
                                            it.setAction("action.tempcheckhmodi.commit");
                                            sendBroadcast(it);
                                            finish();
                                        }
                                    });
                                } else {

                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            LoadingDialog.setLoadingDialogDismiss(dialog);
                                            Toast.makeText(TempcheckhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            }


                        } catch (Exception e) {
                            // Network or parse failures close the loading dialog and show a
                            // connection message. Nothing is broadcast.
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
             * Confirmation dialog for the popup actions: code 1 submits, 2 deletes and any other
             * value revokes. It cannot be cancelled by tapping outside, so one of the two buttons
             * must be pressed.
             */
            public void showDialog(final int flag, String msg) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(msg);
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (flag == 1) {

                            commit();

                        } else if (flag == 2) {

                            delete();

                        } else {

                            revoke();
                        }
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancel only closes the dialog; nothing is sent to the server.
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }


            /**
             * Revokes a submitted note. It sends the noteId and noteNumber fields, which
             * GetNoteInfoTask may have refreshed, rather than the note array.
             */
            protected void revoke() {

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        showProgressBar();


                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("flyang", "20150107");
                            jsonObject.put("id", noteId);
                            jsonObject.put("noteno", noteNumber);


                            String response = HttpUtils.doPost("tempcheckhcancel", jsonObject, 0);
                            JSONObject json = new JSONObject(response);


                            // A syserror reply closes the loading dialog and shows the prompt, and
                            // the screen stays open.
                            if (json.has("syserror")) {
                                final String syserror = json.getString("syserror");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.
                                                setLoadingDialogDismiss(dialog);
                                        ShowDialog.showPromptDialog(TempcheckhModiActivity.this, accid, accname, syserror);

                                    }
                                });
                            } else {

                                int i = json.getInt("result");
                                final String msg = json.getString("msg");

                                // On success the revoke broadcast carries operant, the list
                                // position and the totals shown on screen, and the screen closes.
                                // Other results only show the server's msg.
                                if (i == 1) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            LoadingDialog.setLoadingDialogDismiss(dialog);
                                            String totalamt = tv_showSumAmount.getText().toString();
                                            String totalcurr = tv_showTotalMoney.getText().toString();
                                            Toast.makeText(TempcheckhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                                            Intent it = new Intent();
                                            it.putExtra("operant",operant);
                                            it.putExtra("position", position);
                                            it.putExtra("totalamt", totalamt);
                                            it.putExtra("totalcurr", totalcurr);
                                            it.setAction("action.tempcheckhmodi.revoke");
                                            sendBroadcast(it);
                                            finish();
                                        }
                                    });
                                } else {

                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            LoadingDialog.setLoadingDialogDismiss(dialog);
                                            Toast.makeText(TempcheckhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            }


                        } catch (Exception e) {
                            // Failures close the loading dialog and show a connection message.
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
             * Deletes the whole note. The totals are read from the screen before the thread
             * starts, so they can be sent in the broadcast.
             */
            private void delete() {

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

                            String response = HttpUtils.doPost("deltempcheckhbyid", jsonObject, 0);

                            final JSONObject json = new JSONObject(response);

                            // A syserror reply is shown as a prompt and nothing is deleted on
                            // screen.
                            if (json.has("syserror")) {
                                final String syserror = json.getString("syserror");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.
                                                setLoadingDialogDismiss(dialog);
                                        ShowDialog
                                                .showPromptDialog(TempcheckhModiActivity.this, accid, accname, syserror);

                                    }
                                });
                            } else {
                                int i = json.getInt("result");
                                final String msg = json.getString("msg");
                                // On success the broadcast carries a header holding only the
                                // totals shown on screen, plus the list position, and the screen
                                // closes.
                                if (i == 1) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            LoadingDialog.setLoadingDialogDismiss(dialog);
                                            Toast.makeText(TempcheckhModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                            Intent it2 = new Intent();
                                            Tempcheckh tempcheckh2 = new Tempcheckh();
                                            tempcheckh2.setTotalamt(totalamt);
                                            tempcheckh2.setTotalcurr(totalcurr);
                                            it2.putExtra("tempcheckh", tempcheckh2);
                                            it2.putExtra("position", position);
                                            it2.setAction("action.tempcheckhmodi.delete");
                                            sendBroadcast(it2);
                                            finish();
                                        }
                                    });
                                } else {

                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            LoadingDialog.setLoadingDialogDismiss(dialog);
                                            Toast.makeText(TempcheckhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            }


                        } catch (Exception e) {
                            // Failures close the loading dialog and show a connection message.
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
             * Applies item changes reported by child screens. Registered without a handler, it
             * runs on the main thread, so it can update the adapter and views directly.
             */
            class MybroadcastReceiver extends BroadcastReceiver {

                @Override
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();
                    if (action.equals("action.tempcheckmadd")) {
                        Tempcheckm tempcheckm = (Tempcheckm) intent.getSerializableExtra("tempcheckm");
                        // addItem returns the new row count. The server total rises by one and the
                        // adapter recomputes the amount and money totals.
                        showNumber = adapter.addItem(tempcheckm);
                        finaltotal += 1;
                        finalSum = adapter.getTotalAmount(1);
                        finalMoney = adapter.getTotalMoney(1);
                        showNumber();
                    } else if (action.equals("action.tempcheckmmodi")) {
                        Tempcheckm tempcheckm = (Tempcheckm) intent.getSerializableExtra("tempcheckm");
                        // The edited row's position comes from the intent, and a missing extra
                        // means 0. upData returns the row count, which stays the same for an edit.
                        int position = intent.getIntExtra("position", 0);
                        showNumber = adapter.upData(position, tempcheckm);
                        finalSum = adapter.getTotalAmount(2);
                        finalMoney = adapter.getTotalMoney(2);
                        showNumber();
                    } else if (action.equals("action.tempcheckmdelete")) {
                        int position = intent.getIntExtra("position", 0);
                        // The page number drops by one on each delete but never goes below 0. For
                        // example, page 3 becomes 2, and page 0 stays 0.
                        if (page != 0) {
                            page -= 1;
                        }else {
                            page = 0;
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
             * Writes the four counters to the screen. Money is shown with two decimals when the
             * converted text has just one.
             */
            public void showNumber() {
                tv_showRecord.setText(showNumber + "");
                tv_totalRecord.setText(finaltotal + "");
                tv_showSumAmount.setText(finalSum + "");

                String mFinalMoney = ArithUtils.convert(finalMoney);
                int mFinalMoneyLength = mFinalMoney.length();
                int mLastIndexMoney = mFinalMoney.lastIndexOf(".");
                // The number of digits after the last dot decides the padding. "12.5" has length 4
                // and its dot at index 2, so 4 - 2 - 1 = 1 and it becomes "12.50". "12.50" gives 2
                // and is left unchanged.
                if (mFinalMoneyLength - mLastIndexMoney - 1 == 1) {
                    tv_showTotalMoney.setText(mFinalMoney + "0");
                }else {
                    tv_showTotalMoney.setText(mFinalMoney);
                }
            }

            @Override
            public void showNumberChanged() {
                // Handles a row deletion signalled from outside the delete broadcast, with the
                // same changes: page goes down unless it is 0, both counts drop by one, and the
                // adapter totals are recomputed.
                super.showNumberChanged();
                if (page == 0){
                    page = 0;
                }else {
                    page -= 1;
                }
                showNumber -= 1;
                finaltotal -= 1;
                finalSum = adapter.getTotalAmount(3);
                finalMoney = adapter.getTotalMoney(3);
                showNumber();
            }
            /**
             * Saves part of the header without leaving the screen. Flag 1 sends houseid, and flag
             * 3 sends whichever of handno and remark changed. Both are posted to
             * updatetempcheckhbyid with the note id and number.
             */
            private void rightNowSave(final int flag) {

                final String noteid = note[0];
                final String noteno = note[1];

                switch (flag) {
                    case 3:
                        handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
                        remark = et_remark.getText().toString().trim().replace(" ", "");

                        // Flag 3 does nothing when both fields are empty with nothing saved
                        // before, or both equal the last saved values. For example, with lastHandno
                        // "A1" and lastRemark "", typing remark "X" sends only remark.
                        if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
                                && TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)){
                            return;
                        }
                        // Nulls are turned into empty strings so that the equals calls below
                        // cannot throw and an empty field counts the same as a null one.
                        if (TextUtils.isEmpty(lastHandno)){
                            lastHandno = "";
                        }
                        if (TextUtils.isEmpty(lastRemark)){
                            lastRemark = "";
                        }
                        if (TextUtils.isEmpty(handno)) {
                            handno = "";
                        }
                        if (TextUtils.isEmpty(remark)){
                            remark = "";
                        }

                        if (lastHandno.equals(handno) && lastRemark.equals(remark)) {
                            return;
                        }
                        // 只提交发生变化的字段
                        isSameHandno = lastHandno.equals(handno);
                        isSameRemark = lastRemark.equals(remark);
                        // A second trigger for the same edit, such as Done followed by the
                        // keyboard closing, finds the same values pending and returns without a
                        // second request.
                        if (handno.equals(pendingHandno) && remark.equals(pendingRemark)) {
                            return;
                        }
                        pendingHandno = handno;
                        pendingRemark = remark;
                        break;
                }
                // The values are copied into finals because the thread runs later, and a newer
                // call may change handno, remark or the flags meanwhile.
                final String saveHandno = handno;
                final String saveRemark = remark;
                final boolean sameHandno = isSameHandno;
                final boolean sameRemark = isSameRemark;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressBar();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("flyang", "20150107");
                            jsonObject.put("id", noteid);
                            jsonObject.put("noteno", noteno);
                            // Flag 1 sends only houseid. Flag 3 leaves out a field equal to its
                            // last saved value, so the server keeps it as it is.
                            if (flag == 1) {
                                jsonObject.put("houseid", houseid);
                            }else if (flag == 3){
                                if (!sameHandno){
                                    jsonObject.put("handno",saveHandno);
                                }if (!sameRemark){
                                    jsonObject.put("remark",saveRemark);
                                }

                            }
                            String response = HttpUtils.doPost("updatetempcheckhbyid", jsonObject, 0);

                            JSONObject json = new JSONObject(response);

                            // A syserror reply shows the prompt, and the last-saved values stay
                            // unchanged.
                            if (json.has("syserror")) {
                                final String syserror = json.getString("syserror");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        ShowDialog.showPromptDialog(TempcheckhModiActivity.this, accid, accname, syserror);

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
                                            Toast.makeText(TempcheckhModiActivity.this, "操作成功", Toast.LENGTH_SHORT).show();

                                        }
                                    });
                                    // The last-saved values move forward only after result 1.
                                    // After a failure the fields still differ from them, so the
                                    // next editor action or keyboard close sends them again. This
                                    // assignment is posted to the UI thread.
                                    if (flag == 3) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                lastHandno = saveHandno;
                                                lastRemark = saveRemark;
                                            }
                                        });
                                    }

                                } else {

                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            LoadingDialog.setLoadingDialogDismiss(dialog);
                                            Toast.makeText(TempcheckhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            }


                        } catch (Exception e) {
                            // On failure the pending values are still cleared in finally, so the
                            // same edit can be tried again on the next trigger.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                                }
                            });
                        } finally {
                            // The pending pair is cleared only if it still matches this request.
                            // For example, while "A1" is being saved the user enters "B2", which
                            // becomes pending, and this finally leaves "B2" alone.
                            if (flag == 3) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The comparison runs on the UI thread, where
                                        // pendingHandno and pendingRemark are written, so it sees
                                        // their latest values.
                                        if (TextUtils.equals(saveHandno, pendingHandno) && TextUtils.equals(saveRemark, pendingRemark)) {
                                            pendingHandno = null;
                                            pendingRemark = null;
                                        }
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }

            /**
             * Can be called from any thread: the work is posted to the UI thread. It creates the
             * dialog once and shows it again if it is hidden. After a task cancels it and sets it
             * to null, the next call creates a new one.
             */
            private void showProgressBar() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (dialog == null) {
                            dialog = LoadingDialog.getLoadingDialog(TempcheckhModiActivity.this);
                            dialog.show();
                        } else if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                });
            }
        }
