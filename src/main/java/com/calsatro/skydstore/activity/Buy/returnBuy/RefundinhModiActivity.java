/*
 * Lets a user open one purchase-return note and view or edit its header and item rows against a
 * remote service, with every request sent through HttpUtils.doPost. onCreate reads the note header
 * from the launching Intent, builds the list, registers a receiver for item add, change and delete
 * broadcasts, and then starts three tasks: GetNoteInfoTask reloads the header, MyTask loads rows
 * page by page, and GetPrintParamsTask stores the print mode. Header edits are saved as soon as
 * they happen through rightNowSave. Submit, delete, revoke, clear and discount change each run on
 * a plain Thread, report back through runOnUiThread, and on success broadcast to the list screen
 * and finish. The paging counters, the row lists, the running totals and one shared loading dialog
 * are read and written from both background and UI threads.
 */
package com.calsatro.skydstore.activity.Buy.returnBuy;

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
import android.view.Window;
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
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MinScanBluetoothActivity;
import com.calsatro.skydstore.activity.NoteCharge2Activity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.activity.SettingPrinterActivity;
import com.calsatro.skydstore.activity.WareinScanbarcodeActivity;
import com.calsatro.skydstore.activity.WaremQuickAdd2Activity;
import com.calsatro.skydstore.activity.WaremQuickAddActivity;
import com.calsatro.skydstore.adapter.WareinmAdapter;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.domain.Wareinm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.BaseTools;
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
 * 修改采购退库单
 *
 */
public class RefundinhModiActivity extends BaseActivity implements TextView.OnEditorActionListener, KeyboardTools.OnSoftKeyboardShowListener{

    /**
     * Result code that clear() sets on success, and that onActivityResult passes on when a child
     * screen returns it, so the screen that opened this one receives 7 in both cases.
     */
    private static final int AAD_COMMIT_FLAG = 7 ;
    /**
     * Written on the worker thread in rightNowSave. It is 1 only for a provider change, which
     * makes a successful save go on to call changeDiscount with the new provider discount.
     */
    private int change_tag ; //标记 0 不需要改折扣  1 需要改折扣

    private RelativeLayout re_update_discount ;
    private PopupWindow mPopupWindow ;
    private LayoutInflater inflater;
    private View footer ;
    //退货单的位置
    private int position ;
    private ImageButton imgBtn_back ;
    private ImageButton imgBtn_options ;
    private Wareinh wareinh ;
    /**
     * Starts as the empty list given to the adapter in initView. MyTask.onPostExecute later
     * replaces the reference, so code that clears rows clears this list together with listWareinm
     * and the adapter.
     */
    private ArrayList<Wareinm> list = new ArrayList<Wareinm>() ;
    private WareinmAdapter adapter ;
    private Button imgBtn_addshangping ;
    private Button imgBtn_quickaddware ;
    private TextView tv_title ;
    private Button imgBtn_scanbarcode ;
    private RelativeLayout re_provide ;
    private RelativeLayout re_shop ;
    private LinearLayout ll_detail ;
    private CheckBox cb_sort ;
    private CheckBox cb_sort2 ;
    private TextView tv_noteNumber ;
    private TextView tv_noteDate ;
    private TextView tv_shop ;
    private TextView tv_provider ;
    private TextView tv_showRecord ;
    private TextView tv_totalRecord ;
    private TextView tv_showSumAmount ;
    private TextView tv_showTotalMoney ;
    private TextView tv_showTotalMoney2 ;
    private EditText et_remark ;
    /**
     * onScroll sets this to firstVisibleItem + visibleItemCount. When it equals totalItemCount,
     * the last entry (the footer) is on screen.
     */
    private int lastVisibleItem ;
    private int totalItemCount ;
    private EditText et_zibianhao ;
    /**
     * Address of a configured printer. It is filled from "IPSTR" by GetPrintParamsTask or from a
     * result-38 return. When it is empty, the background-print option queues a job on the server
     * and does not call BgPrintUtil.
     */
    private String ipstr ;
    private String prtid ;
    private String noteId ;
    private String noteNumber ;
    private String noteDate ;
    private SwipeListView lv_wareinhmodi ;
    /**
     * Row count reported by the server in "total". It is compared with showNumber to stop paging,
     * and the add and delete broadcasts move it up or down by one.
     */
    private int finaltotal = 0 ;
    /**
     * Total quantity, taken from the server's "totalamt" on each loaded page and adjusted by the
     * difference in adapter totals when items are added, changed or deleted.
     */
    private int finalSum = 0 ;
    private double finalMoney = 0.00 ;
    /**
     * Next page number to request. MyTask raises it after each non-empty response. Every full
     * reload resets it to 1, and deletes lower it by one but never below 0.
     */
    private int page = 1 ;
    /**
     * Holds {id, number, date} taken from the Intent in initView. GetNoteInfoTask later assigns
     * new strings to noteId and noteNumber without touching this array, so code that reads note[]
     * uses the values from the Intent.
     */
    private String[] note ;
    /**
     * Number of rows held after de-duplication. onLoad compares it with finaltotal to decide
     * whether another page exists.
     */
    private int showNumber  ;
    private String houseName ;
    private String houseid ;
    private String provName ;
    private String provid ;
    private String handNo ;
    /**
     * "1" marks a submitted note. It switches the screen to browse mode in initView, picks the
     * popup entries, and enables getPrintWay.
     */
    private String statetag ;
    /**
     * Stops a scroll-end event from starting a second MyTask while one is running.
     * MyTask.onPreExecute sets it, and MyTask.onPostExecute or the finished branch of onLoad
     * clears it.
     */
    private boolean isLoading ;
    private RelativeLayout root_layout ;
    private ImageView iv_shop ;
    private ImageView iv_provide ;
    private RelativeLayout re_detail ;
    /**
     * Provider price type and discount. They start as "0" and "1", are overwritten from the
     * Intent, the header fetch and a provider pick, and are passed to every item screen. After a
     * provider change, prov_discount is applied to all rows through changeDiscount.
     */
    public String prov_pricetype = "0" ;
    public String prov_discount = "1" ;
    /**
     * Fixed flag values sent as extras to the scan, quick-add and item screens.
     */
    private static final String scanBarcode_flag = "2" ;
    private static final String quick_flag = "3" ;
    private static final String flag = "2" ;
    /**
     * Hand number and remark as last read by rightNowSave(3). The worker thread reads them through
     * RefundinhModiActivity.this and copies them into lastHandno and lastRemark after a successful
     * save.
     */
    private String handno ;
    private String remark ;
    private String epname ;
    private String levelid  ;
    /**
     * First character of the role string. Only "1" shows money totals and leaves submit and delete
     * enabled in the popup. It stays null when the role string is null.
     */
    private String qxparam ;
    /**
     * Digits at index 6 (revoke) and index 7 (clear) of the role string. For example, "1000001000"
     * gives qxparam "1", qxparam_revoke 1 and qxparam_clearnote 0. The role string needs at least
     * eight characters for these reads.
     */
    private int qxparam_revoke ;
    private int qxparam_clearnote ;
    /**
     * Set from "ISTODAY" by the header fetch. "1" allows revoke, and anything else allows clear.
     * It stays "0" until that fetch succeeds.
     */
    private String isToday = "0" ;
    /**
     * The single loading dialog, created lazily by showProgressBar. MyTask and GetNoteInfoTask
     * cancel it and set it to null, so the next showProgressBar builds a new one. Every worker
     * dismisses it through LoadingDialog.
     */
    private Dialog dialog ;
    /**
     * Program id of this note type. It names the SharedPreferences file that holds PrintClass and
     * is sent to the print-parameter and background-print calls.
     */
    private String progid = "1103" ;
    private SharedPreferences sp ;
    /**
     * 0 shows the direct (Bluetooth) print entry, and any other value shows the background-print
     * entry. getPrintWay reads it from SharedPreferences.
     */
    private int printWay ;
    private String operant ;
    /**
     * Hand number and remark known to be saved on the server. GetNoteInfoTask sets them, and
     * successful saves update them. rightNowSave(3) compares the edit fields with them and sends
     * only the fields that changed.
     */
    private String lastRemark ;
    private String lastHandno ;
    private boolean isSameHandno ;
    private boolean isSameRemark ;
    /**
     * When true, the row request carries sortid 1. cb_sort toggles it and reloads from page 1.
     */
    private boolean isSort = true ;
    //冲单标记
    private int cleartag = 1 ;
    private LinearLayout ll_hide ;
    private RelativeLayout re_shanchu ;
    private RelativeLayout re_tijiao ;
    private RelativeLayout re_revoke ;
    private RelativeLayout re_setprinter ;
    private RelativeLayout re_bgprint ;
    private RelativeLayout re_dayin ;
    private MybroadcastReceiver receiver ;
    private RelativeLayout re_clearnote ;
    /**
     * Sort direction on "id" for the row request. cb_sort2 switches it between "asc" and "desc".
     */
    private String order = "desc" ;
    private ImageView iv_charge ;
    private RelativeLayout re_charge ;
    private TextView tv_charge ;
    /**
     * Created on the first focus of either edit field, so the keyboard monitor is attached to
     * root_layout only once.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wareinh_modi);
        initView();
        setListener();
        registerBroadcast() ;
        new GetNoteInfoTask().execute();
        new MyTask().execute();
        new GetPrintParamsTask().execute();
    }
    //注册接受广播的对象
    private void registerBroadcast(){
        // Listens for the three item-level actions that the item screens send. MybroadcastReceiver
        // applies each one to the adapter and to the running totals.
        IntentFilter filter = new IntentFilter() ;
        filter.addAction("action.refundinmadd") ;
        filter.addAction("action.refundinmmodi") ;
        filter.addAction("action.refundinmdelete") ;
        receiver = new MybroadcastReceiver() ;
        registerReceiver(receiver, filter) ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(receiver) ;
    }

    private void initView() {
        // Reads the user name, role string and level from static fields of MainActivity. The user
        // name decides edit rights, and the level decides revoke rights.
        epname = MainActivity.epname ;
        String rolepublic = MainActivity.rolepublic ;
        levelid = MainActivity.levelid ;
        Intent intent = getIntent() ;
        position = intent.getIntExtra("position",0) ;
        // The "wareinh" extra must be present, because its getters are called immediately. Its
        // values fill the header views before GetNoteInfoTask replaces them with server data.
        wareinh = (Wareinh) intent.getSerializableExtra("wareinh") ;
        statetag = wareinh.getStatetag() ;
        prov_pricetype = wareinh.getProvpricetype() ;
        prov_discount = wareinh.getProvdiscount() ;
        noteNumber = wareinh.getNoteno() ;
        noteId = wareinh.getNoteid() ;
        noteDate = wareinh.getNotedate() ;
        //单据号 id 日期 打包使用
        note = new String[]{noteId,noteNumber,noteDate};
        handNo = wareinh.getHandno() ;
        //店铺名称 id
        houseName = wareinh.getHousename() ;
        //供应商名称 id
        provName = wareinh.getProvname() ;
        provid = wareinh.getProvid() ;
        houseid = wareinh.getHouseid() ;

        //初始化找到控件
        root_layout = (RelativeLayout) findViewById(R.id.root_layout);
        tv_title = (TextView) findViewById(R.id.tv_wareinh_modi_title) ;
        tv_title.setText("修改采购退库单");
        imgBtn_back = (ImageButton) findViewById(R.id.im_wareinh_modi_back) ;
        imgBtn_options = (ImageButton) findViewById(R.id.img_wareinh_modi_options) ;
        imgBtn_addshangping = (Button) findViewById(R.id.img_wareinh_modi_add) ;
        imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareinh_modi_barcode) ;
        imgBtn_quickaddware = (Button) findViewById(R.id.img_wareinh_modi_quickadd) ;
        re_shop = (RelativeLayout) findViewById(R.id.re_wareinh_modi_house) ;
        re_provide = (RelativeLayout) findViewById(R.id.re_wareinh_modi_provide) ;
        ll_hide = (LinearLayout) findViewById(R.id.linear_wareinh_modi) ;
        cb_sort = (CheckBox) findViewById(R.id.cb_sort);
        cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2) ;
        ll_detail = (LinearLayout) findViewById(R.id.linear_wareinh_modi_detail);
        tv_noteNumber = (TextView) findViewById(R.id.tv_wareinh_modi_danjuhao) ;
        tv_noteDate = (TextView) findViewById(R.id.tv_wareinh_modi_date) ;
        tv_shop = (TextView) findViewById(R.id.tv_wareinh_modi_shopName) ;
        tv_provider = (TextView) findViewById(R.id.tv_wareinh_modi_provideName) ;
        et_zibianhao = (EditText) findViewById(R.id.et_wareinh_modi_zibianhao) ;
        et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark) ;

        tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord) ;
        tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord) ;
        tv_showSumAmount = (TextView) findViewById(R.id.tv_wareinh_modi_totalSum) ;
        tv_showTotalMoney = (TextView) findViewById(R.id.tv_wareinh_modi_totalMoney) ;
        tv_showTotalMoney2 = (TextView) findViewById(R.id.tv_wareinh_modi_totalMoney2) ;
        re_charge = (RelativeLayout) findViewById(R.id.re_wareinh_add_charge) ;
        iv_charge = (ImageView) findViewById(R.id.iv_wareinh_add_charge) ;
        tv_charge = (TextView) findViewById(R.id.tv_wareinh_add_charge) ;

        re_charge.setVisibility(View.VISIBLE);
        lv_wareinhmodi = (SwipeListView) findViewById(R.id.id_stickylayout_innerscrollview);
        tv_title = (TextView) findViewById(R.id.tv_wareinh_modi_title) ;
        iv_shop = (ImageView) findViewById(R.id.iv_wareinmodi_shop) ;
        iv_provide = (ImageView) findViewById(R.id.iv_wareinmodi_provide) ;

        //初始化ListView
        inflater = LayoutInflater.from(this) ;
        // The footer is added before setAdapter. Its load_layout stays hidden until a scroll to
        // the end starts loading another page.
        footer = inflater.inflate(R.layout.listview_footer_item, null) ;
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        lv_wareinhmodi.addFooterView(footer) ;
        // The adapter starts on the empty list with quick_flag "3". MyTask fills it later through
        // onDataChange.
        adapter = new WareinmAdapter(this, list, lv_wareinhmodi, quick_flag) ;
        lv_wareinhmodi.setAdapter(adapter);

        // A submitted note opens in browse mode for every user. Swiping, header editing and add
        // buttons are turned off, but the options button stays visible so revoke and print are
        // still reachable.
        if (statetag.equals("1")) {
            lv_wareinhmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
            adapter.setStatetag(statetag);
            tv_title.setText("浏览采购退库单");
            re_provide.setEnabled(false);
            re_shop.setEnabled(false);
            et_zibianhao.setEnabled(false);
            et_remark.setEnabled(false);
            imgBtn_addshangping.setEnabled(false);
            iv_shop.setVisibility(View.GONE);
            iv_provide.setVisibility(View.GONE);
            imgBtn_addshangping.setVisibility(View.INVISIBLE);
            imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
            imgBtn_quickaddware.setVisibility(View.INVISIBLE);
            cb_sort.setVisibility(View.VISIBLE);
            iv_charge.setVisibility(View.GONE);
            re_charge.setEnabled(false);
        }else if(!epname.equals(wareinh.getOperant())){
            lv_wareinhmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
            adapter.setStatetag(statetag);
            tv_title.setText("浏览采购退库单");
            re_provide.setEnabled(false);
            re_shop.setEnabled(false);
            et_zibianhao.setEnabled(false);
            et_remark.setEnabled(false);
            imgBtn_addshangping.setEnabled(false);
            iv_shop.setVisibility(View.GONE);
            iv_provide.setVisibility(View.GONE);
            imgBtn_addshangping.setVisibility(View.INVISIBLE);
            imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
            imgBtn_quickaddware.setVisibility(View.INVISIBLE);
            cb_sort.setVisibility(View.VISIBLE);
            iv_charge.setVisibility(View.GONE);
            re_charge.setEnabled(false);
            if (!epname.equals(wareinh.getOperant())) {
                imgBtn_options.setVisibility(View.GONE) ;
            }
        }

        tv_noteNumber.setText(noteNumber);
        tv_noteDate.setText(noteDate);
        et_zibianhao.setText(handNo);
        tv_shop.setText(houseName);
        tv_provider.setText(provName);

        // A null role string hides the money field and shows its alternate field, and it leaves
        // qxparam null. Popup rules then treat the user like a user whose qxparam is not "1".
        if(rolepublic == null){
            tv_showTotalMoney.setVisibility(View.GONE);
            tv_showTotalMoney2.setVisibility(View.VISIBLE);
        }else{
            qxparam = String.valueOf(rolepublic.charAt(0)) ;
            qxparam_revoke = Integer.parseInt(String.valueOf(rolepublic.charAt(6))) ;
            qxparam_clearnote = Integer.parseInt(String.valueOf(rolepublic.charAt(7)));
            if(!qxparam.equals("1")){
                tv_showTotalMoney.setVisibility(View.GONE);
                tv_showTotalMoney2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The activity itself is the click, item-click, scroll, editor-action and focus listener.
     * Clicks from the popup rows reach the same onClick once initPopupWindow wires them.
     */
    private void setListener() {
        imgBtn_back.setOnClickListener(this) ;
        imgBtn_options.setOnClickListener(this) ;
        imgBtn_addshangping.setOnClickListener(this);
        imgBtn_quickaddware.setOnClickListener(this);
        re_shop.setOnClickListener(this);
        re_provide.setOnClickListener(this) ;
        lv_wareinhmodi.setOnItemClickListener(this);
        lv_wareinhmodi.setOnScrollListener(this);
        et_zibianhao.setOnEditorActionListener(this);
        et_remark.setOnEditorActionListener(this);
        imgBtn_scanbarcode.setOnClickListener(this);
        ll_detail.setOnClickListener(this) ;
        et_remark.setOnFocusChangeListener(this);
        et_zibianhao.setOnFocusChangeListener(this);
        re_charge.setOnClickListener(this);

        // Changing the sort checkbox throws away every loaded row, clearing the adapter and both
        // lists, and reloads from page 1 with the new sortid setting.
        cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isSort = true ;
                }else{
                    isSort = false ;
                }
                page = 1 ;
                if (adapter != null) {
                    adapter.clear();
                    list.clear();
                    listWareinm.clear();
                }
                new MyTask().execute() ;
            }
        });
        // Changing the order checkbox also reloads from page 1. It clears both lists and calls
        // notifyDataSetChanged, and it does not call adapter.clear.
        cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    order = "asc";
                }else{
                    order = "desc";
                }
                page = 1 ;
                if (adapter != null) {
                    list.clear();
                    listWareinm.clear();
                    adapter.notifyDataSetChanged();
                }
                new MyTask().execute() ;
            }
        });

        // A tap on a row's front view works like onItemClick: it opens the item editor with
        // request code 0. When the editor returns 5 or RESULT_OK, onActivityResult reloads every
        // row.
        lv_wareinhmodi.setSwipeListViewListener(new BaseSwipeListViewListener(){
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                lv_wareinhmodi.closeOpenedItems();
                Intent detailIntent = new Intent(RefundinhModiActivity.this,WareoutmModi2Activity.class) ;
                detailIntent.putExtra("note", note) ;
                detailIntent.putExtra("position", position) ;
                detailIntent.putExtra("prov_pricetype", prov_pricetype) ;
                detailIntent.putExtra("prov_discount", prov_discount) ;
                Wareinm wareinm = (Wareinm) lv_wareinhmodi.getItemAtPosition(position);
                String wareinmid = wareinm.getId();
                detailIntent.putExtra("statetag", statetag);
                detailIntent.putExtra("flag", flag);
                detailIntent.putExtra("wareinm", wareinm);
                detailIntent.putExtra("wareinmid", wareinmid);
                detailIntent.putExtra("houseid", houseid) ;
                detailIntent.putExtra("provid", provid) ;
                detailIntent.putExtra("quick_flag", quick_flag) ;
                detailIntent.putExtra("wareid", wareinm.getWareid()) ;
                detailIntent.putExtra("operant", operant) ;
                startActivityForResult(detailIntent, 0);
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                super.onStartOpen(position, action, right);
                // The left offset is the screen width minus one button width, so an opened row
                // slides just far enough to show one button. For example, a 1080 px screen and a
                // 200 px button give an offset of 880.
                lv_wareinhmodi.setOffsetLeft(BaseTools.getWindowsWidth(RefundinhModiActivity.this) - getResources().getDimension(R.dimen.item_btn_width));
            }
        });
    }

    @Override
    public void onFocusChange(View v,boolean hasFocus) {
        if (v.getId() == et_remark.getId()) {
            if (onGlobalLayoutListener == null) {
                onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, RefundinhModiActivity.this);
            }
        }else if(v.getId() == et_zibianhao.getId()){
            if (onGlobalLayoutListener == null) {
                onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout,RefundinhModiActivity.this) ;
            }
        }
    }

    @Override
    public void hasShow(boolean isShow) {
        if (isShow) {
            Log.v("hasShow", "软键盘弹出") ;
        }else{
            rightNowSave(3) ;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_wareinh_add_charge:
                // The charge screen needs a note number. It returns result code 14 with
                // "chargeMoney", which onActivityResult puts in tv_charge.
                String chargeNoteNo = tv_noteNumber.getText().toString().trim();
                if (TextUtils.isEmpty(chargeNoteNo)) {
                    Toast.makeText(this, "单据号为空不能选销售费用！",Toast.LENGTH_SHORT).show();
                }else{
                    Intent chargeIntent = new Intent(this,NoteCharge2Activity.class) ;
                    chargeIntent.putExtra("noteno", chargeNoteNo) ;
                    chargeIntent.putExtra("progid", 1103) ;
                    chargeIntent.putExtra("flag", flag) ;
                    chargeIntent.putExtra("statetag", statetag) ;
                    startActivityForResult(chargeIntent, 0) ;
                }
                break;
            case R.id.im_wareinh_modi_back:
                onBackPressed() ;
                break;
            case R.id.img_wareinh_modi_options:
                // The first tap builds the popup. Later taps refresh the print entry and dismiss
                // the popup if it is showing, and it is then shown again below the button.
                getPopuoWindowInstance() ;
                mPopupWindow.showAsDropDown(v);
                break;
            case R.id.re_wareinh_modi_house:
                // The shop picker returns result code 4 with a "store" extra, and onActivityResult
                // saves that choice at once.
                Intent houseIntent = new Intent(this, HouseHelpActivity.class) ;
                houseIntent.putExtra("qxfs", 2)  ;
                startActivityForResult(houseIntent, 0);
                break;
            case R.id.re_wareinh_modi_provide:
                // The provider picker returns result code 32 with a "provide" extra, and
                // onActivityResult saves the provider at once and then reapplies the discount.
                Intent provideIntent = new Intent(this, ProvideHelpActivity.class) ;
                provideIntent.putExtra("isVisible", true) ;
                startActivityForResult(provideIntent, 0);
                break;
            case R.id.img_wareinh_modi_add:
                // Adding items requires a shop id that is neither empty nor "0", plus a provider
                // name and a provider id that is neither empty nor "0". The shop is checked first,
                // so its message shows when both are missing.
                if (!(TextUtils.isEmpty(houseid))  && (!"0".equals(houseid))) {
                    String provname = tv_provider.getText().toString() ;
                    if (!TextUtils.isEmpty(provname) && (!TextUtils.isEmpty(provid)) && (!"0".equals(provid))) {
                        Intent addIntent = new Intent(this, WaremQuickAdd2Activity.class) ;
                        addIntent.putExtra("quick_flag", quick_flag) ;
                        addIntent.putExtra("prov_pricetype", prov_pricetype) ;
                        addIntent.putExtra("prov_discount", prov_discount) ;
                        addIntent.putExtra("note", note) ;
                        addIntent.putExtra("houseid", houseid) ;
                        addIntent.putExtra("provid", provid) ;
                        startActivityForResult(addIntent, 0) ;
                    }else{
                        Toast.makeText(this, "请先选择供应商", Toast.LENGTH_SHORT).show() ;
                    }
                }else{
                    Toast.makeText(this, "请选择店铺", Toast.LENGTH_SHORT).show() ;
                }
                break;
            case R.id.img_wareinh_modi_barcode:
                // 跳转到扫描界面
                String noteno = tv_noteNumber.getText().toString() ;
                if (TextUtils.isEmpty(noteno)) {
                    Toast.makeText(this,"单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
                }else{
                    if (!(TextUtils.isEmpty(houseid)) && (!"0".equals(houseid))) {
                        String provNameText = tv_provider.getText().toString() ;
                        if (!TextUtils.isEmpty(provNameText) && (!TextUtils.isEmpty(provid)) && (!"0".equals(provid))) {
                            Intent scanIntent = new Intent(this, WareinScanbarcodeActivity.class);
                            scanIntent.putExtra("note", noteno) ;
                            scanIntent.putExtra("houseid",houseid) ;
                            scanIntent.putExtra("prov_pricetype", prov_pricetype) ;
                            scanIntent.putExtra("prov_discount", prov_discount) ;
                            scanIntent.putExtra("scanBarcode_flag", scanBarcode_flag) ;
                            startActivityForResult(scanIntent, 0);
                        }else{
                            Toast.makeText(this, "请先选择供应商", Toast.LENGTH_SHORT).show() ;
                        }
                    }else{
                        Toast.makeText(this, "请选择店铺", Toast.LENGTH_SHORT).show() ;
                    }
                }
                break;
            case R.id.img_wareinh_modi_quickadd:
                if (!(TextUtils.isEmpty(houseid)) && (!"0".equals(houseid))) {
                    if (!TextUtils.isEmpty(tv_provider.getText().toString()) && (!TextUtils.isEmpty(provid)) && (!"0".equals(provid))) {
                        // Hand number and remark are passed to quick add only when they differ
                        // from the saved values. When one equals its saved value, both the value
                        // sent and the saved copy become "". The next rightNowSave(3) then sees a
                        // change and sends that field again.
                        String quickHandNo = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "") ;
                        String quickRemark = et_remark.getText().toString().trim().replace(" ", "") ;
                        if (!TextUtils.isEmpty(quickHandNo) && quickHandNo.equals(lastHandno)) {
                            quickHandNo = "" ;
                            lastHandno = "" ;
                        }
                        if (!TextUtils.isEmpty(quickRemark) && quickRemark.equals(lastRemark)) {
                            quickRemark = "" ;
                            lastRemark = "" ;
                        }
                        Intent quickIntent = new Intent(this,WaremQuickAddActivity.class) ;
                        quickIntent.putExtra("prov_pricetype", prov_pricetype);
                        quickIntent.putExtra("prov_discount", prov_discount) ;
                        quickIntent.putExtra("quick_flag", quick_flag) ;
                        quickIntent.putExtra("note", note) ;
                        quickIntent.putExtra("houseid", houseid) ;
                        quickIntent.putExtra("handno", quickHandNo) ;
                        quickIntent.putExtra("remark", quickRemark) ;
                        quickIntent.putExtra("provid", provid) ;
                        startActivityForResult(quickIntent, 0) ;
                    }else{
                        Toast.makeText(this, "请选择供应商", Toast.LENGTH_SHORT).show() ;
                    }
                }else{
                    Toast.makeText(this, "请选择店铺", Toast.LENGTH_SHORT).show() ;
                }
                break;
            case R.id.re_wareouth_clearnote://主动冲单
                mPopupWindow.dismiss() ;
                // Confirmation code 5 runs clear() in showDialog. The message warns that clearing
                // reverses quantities only and not account entries.
                showDialog(5, "确定将" + noteNumber + "单据冲单么？\n提示：冲单只冲抵商品数量，不冲抵账务流水。请您仔细核实单据账务后及时同步到系统。");
                break;
            case R.id.re_tijiao:
                // Submitting requires all three note[] values, a shop and a provider as checked
                // for adding, and at least one row in the adapter. Only then does confirmation
                // code 1 lead to commit().
                String noteid = note[0] ;
                String notenos = note[1] ;
                String notedate = note[2] ;
                String housename = tv_shop.getText().toString() ;
                String provide = tv_provider.getText().toString() ;
                if (noteid != null && notenos != null && notedate != null) {
                    if (!TextUtils.isEmpty(housename) && (!TextUtils.isEmpty(houseid) && (!"0".equals(houseid)))) {
                        if (!TextUtils.isEmpty(provide) && (!TextUtils.isEmpty(provid) && (!"0".equals(provid)))) {
                            if (adapter.getCount() == 0) {
                                Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            mPopupWindow.dismiss() ;
                            showDialog(1, "单据提交后禁止修改及删除,是否继续提交？") ;
                        }else{
                            Toast.makeText(this, "请选择供应商", Toast.LENGTH_SHORT).show() ;
                        }
                    }else{
                        Toast.makeText(this, "请选择店铺", Toast.LENGTH_SHORT).show() ;
                    }
                }else{
                    Toast.makeText(this, "单据号获取有问题,请重新进入", Toast.LENGTH_SHORT).show() ;
                }
                break;
            case R.id.re_shanchu:
                mPopupWindow.dismiss() ;
                showDialog(2,"单据删除后不能恢复,是否继续删除？");
                break;
            case R.id.re_update_discount:
                mPopupWindow.dismiss() ;
                showUpdateDialog() ;
                break;
            case R.id.re_note_revoke:
                mPopupWindow.dismiss() ;
                showDialog(3, "是否确定撤单？") ;
                break;
            case R.id.re_dayin:
                mPopupWindow.dismiss() ;
                // Below API level 18 the minimal Bluetooth scan screen is used, and otherwise the
                // standard one. Both receive the header with the current totals written into it
                // first, plus the shop id and the program tag 1103.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Intent intent = new Intent();
                    intent.setClass(this, MinScanBluetoothActivity.class);
                    wareinh.setTotalamt(finalSum+"") ;
                    wareinh.setTotalcurr(finalMoney+"") ;
                    intent.putExtra("REFUNDINH", wareinh);
                    intent.putExtra("HOUSEID", houseid);
                    intent.putExtra("TAG", 1103) ;
                    startActivity(intent) ;
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, ScanBluetoothActivity.class);
                    wareinh.setTotalamt(finalSum+"") ;
                    wareinh.setTotalcurr(finalMoney+"") ;
                    intent.putExtra("REFUNDINH", wareinh);
                    intent.putExtra("HOUSEID", houseid);
                    intent.putExtra("TAG", 1103) ;
                    startActivity(intent);
                }
                break;
            case R.id.re_bgprinter://后台打印
                mPopupWindow.dismiss() ;
                //已设置打印机时直接打印，否则提交后台打印任务
                if(!TextUtils.isEmpty(MainActivity.prtserip) && !TextUtils.isEmpty(ipstr)){
                    // A direct print is chosen when MainActivity holds a print server address and
                    // this note type has a printer address. Both are set outside this branch.
                    BgPrintUtil bgPrintUtil = new BgPrintUtil(this, Integer.parseInt(progid), noteNumber, prtid ,houseid) ;
                    bgPrintUtil.sendDataToBgPrinter() ;
                }else{
                    new BackgroudPrintTask().execute() ;
                }
                break;
            case R.id.re_note_settingprinter:
                //设置打印机
                mPopupWindow.dismiss() ;
                // The printer settings screen returns result code 38 with ipstr, port and prtid,
                // which replace the values from GetPrintParamsTask.
                Intent settingIntent = new Intent() ;
                settingIntent.setClass(this, SettingPrinterActivity.class) ;
                settingIntent.putExtra("PROGID", "1103") ;
                settingIntent.putExtra("HOUSEID", houseid) ;
                startActivityForResult(settingIntent, 0) ;
                break;
            default:
                break;
        }
    }

    /**
     * Checks the typed discount and applies it to all rows. Accepted values are a single digit of
     * 0 or 1, or "0." followed by at least one more character. For example, "0.85" passes every
     * check and is sent, "1" passes as a single digit, "1.5" fails because its first character is
     * not '0', "2" fails the greater-than-one check, and ".5" fails the leading-dot check. The
     * dialog stays open after a rejection with the field emptied, except when the field was left
     * empty.
     */
    private void showUpdateDialog() {
        final Dialog updateDialog = new Dialog(this) ;
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.setContentView(R.layout.custom_dialog_update_discount);
        final EditText discountEdit = (EditText) updateDialog.findViewById(R.id.et_custom_update_discount);
        Button confirmButton = (Button) updateDialog.findViewById(R.id.btn_custom_update_discount);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newDiscount = discountEdit.getText().toString().trim().replace(" ", "") ;
                if (TextUtils.isEmpty(newDiscount)) {
                    Toast.makeText(RefundinhModiActivity.this,"请输入将要修改的折扣！", Toast.LENGTH_SHORT).show();
                }else if(newDiscount.equals(".") || newDiscount.charAt(0) =='.'){
                    Toast.makeText(RefundinhModiActivity.this, "请输入正确的折扣格式！", Toast.LENGTH_SHORT).show();
                    discountEdit.setText("");
                }else if(Integer.parseInt(Character.toString(newDiscount.charAt(0)))>1){
                    discountEdit.setText("");
                    Toast.makeText(RefundinhModiActivity.this, "请输入小于1的折扣数", Toast.LENGTH_SHORT).show();
                }else{
                    if (newDiscount.length() > 1) {
                        if (newDiscount.charAt(0) != '0') {
                            discountEdit.setText("");
                            Toast.makeText(RefundinhModiActivity.this,"请输入小于1的折扣", Toast.LENGTH_SHORT).show();
                        }else if (newDiscount.charAt(1) != '.') {
                            discountEdit.setText("");
                            Toast.makeText(RefundinhModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
                        }else if (newDiscount.equals("0.")) {
                            discountEdit.setText("");
                            Toast.makeText(RefundinhModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
                        }else{
                            updateDialog.dismiss() ;
                            changeDiscount(newDiscount) ;
                        }
                    }else{
                        updateDialog.dismiss() ;
                        changeDiscount(newDiscount) ;
                    }
                }
            }
        });
        updateDialog.show() ;
    }

    @Override
    public void onBackPressed() {
        if (!statetag.equals("1")) {
            String noteid = note[0] ;
            String noteno = note[1] ;
            String notedate = note[2] ;
            String handno = et_zibianhao.getText().toString() ;
            String statetag = wareinh.getStatetag() ;
            String house = tv_shop.getText().toString() ;
            String provide = tv_provider.getText().toString() ;
            String totalamt = tv_showSumAmount.getText().toString() ;
            String totalcurr = tv_showTotalMoney.getText().toString() ;
            //返回时通知列表页更新该单据
            Intent backIntent = new Intent() ;
            backIntent.setAction("action.refundinhmodi.back") ;
            Wareinh wareinh = new Wareinh(noteid, noteno,"", notedate, provid, houseid,statetag, handno,totalamt,totalcurr, provide, house,operant);
            backIntent.putExtra("position", position) ;
            backIntent.putExtra("wareinh", wareinh) ;
            sendBroadcast(backIntent) ;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == 6) {
            rightNowSave(3) ;
        }else if (actionId == 5) {
            rightNowSave(3) ;
        }
        return false ;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 4:
                //选择店铺后立即保存
                WareHouse store = (WareHouse) data.getSerializableExtra("store") ;
                houseid = store.getHouseid() ;
                tv_shop.setText(store.getHousename());
                if (TextUtils.isEmpty(houseid)) {
                    Toast.makeText(this, "获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
                }else{
                    rightNowSave(1) ;
                }
                break;
            case 14://销售费用
                // A charge of "0" leaves the current text unchanged. Any other value replaces it.
                String money = data.getStringExtra("chargeMoney") ;
                if (!money.equals("0")) {
                    tv_charge.setText(money);
                }
                break;
            case 32:
                // Takes price type, discount, id and name from the picked provider.
                // rightNowSave(2) then saves provid and, because it sets change_tag to 1, calls
                // changeDiscount with the new prov_discount, which reloads every row.
                Provide prov = (Provide) data.getSerializableExtra("provide") ;
                prov_pricetype = prov.getPricetype() ;
                prov_discount = prov.getDiscount() ;
                provid = prov.getProvid() ;
                tv_provider.setText(prov.getProvname()) ;
                if (TextUtils.isEmpty(provid)) {
                    Toast.makeText(this, "获取供应商失败,请重新选择供应商", Toast.LENGTH_SHORT).show();
                }else{
                    rightNowSave(2) ;
                }
                break;
            // Results 5 and RESULT_OK both reload the rows from page 1.
            case 5:
                listWareinm.clear() ;
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1 ;
                new MyTask().execute();
                break;
            case RESULT_OK:
                page = 1 ;
                listWareinm.clear() ;
                list.clear() ;
                adapter.notifyDataSetChanged();
                new MyTask().execute() ;
                break;
            // A child that ends with AAD_COMMIT_FLAG closes this screen too and hands the code on
            // to the caller, as clear() does.
            case AAD_COMMIT_FLAG:
                setResult(AAD_COMMIT_FLAG) ;
                finish();
                break;
            case 38:
                // Printer settings returned by SettingPrinterActivity. port falls back to 0 when
                // the extra is missing.
                ipstr = data.getStringExtra("ipstr") ;
                port = data.getIntExtra("port" ,0) ;
                prtid = data.getStringExtra("prtid") ;
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A tap on the footer row does nothing. Every other position maps to a Wareinm in the
        // adapter.
        if (view == footer) {
            return;
        }
        // Hides and disables the row's swipe button before the editor opens, so the button cannot
        // be triggered on the row being edited.
        RelativeLayout btn_del = (RelativeLayout) view.findViewById(R.id.id_back);
        btn_del.setVisibility(View.GONE);
        btn_del.setEnabled(false);
        Intent detailIntent = new Intent(RefundinhModiActivity.this,WareoutmModi2Activity.class) ;
        detailIntent.putExtra("note", note) ;
        detailIntent.putExtra("position", position) ;
        detailIntent.putExtra("prov_pricetype", prov_pricetype) ;
        detailIntent.putExtra("prov_discount", prov_discount) ;
        Wareinm wareinm = (Wareinm) lv_wareinhmodi.getItemAtPosition(position);
        String wareinmid = wareinm.getId();
        detailIntent.putExtra("statetag", statetag);
        detailIntent.putExtra("flag", flag);
        detailIntent.putExtra("wareinm", wareinm);
        detailIntent.putExtra("wareinmid", wareinmid);
        detailIntent.putExtra("houseid", houseid) ;
        detailIntent.putExtra("provid", provid) ;
        detailIntent.putExtra("quick_flag", quick_flag) ;
        detailIntent.putExtra("wareid", wareinm.getWareid()) ;
        detailIntent.putExtra("operant", operant) ;
        startActivityForResult(detailIntent, 0);
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        this.totalItemCount = totalItemCount ;
        lastVisibleItem = firstVisibleItem + visibleItemCount ;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // A new page is requested only when scrolling has stopped with the end of the list in view
        // and no load is running. Setting isLoading first blocks repeated idle events.
        if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
            isLoading = true ;
            footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
            onLoad() ;
        }
    }

    private void onLoad() {
        // All rows are loaded when the shown count equals the server total. isLoading is cleared
        // on this path, so a later scroll-end event can check again.
        if(showNumber == finaltotal){
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            isLoading = false ;
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        }else{
            // More rows exist on the server, for example 20 shown out of 35. MyTask requests the
            // page in page, and isLoading stays true until its onPostExecute clears it.
            new MyTask().execute() ;
        }
    }
    //弹出框
    private void getPopuoWindowInstance() {
        // Reuses the built popup and refreshes only its print entries. All other entries keep the
        // visibility chosen when initPopupWindow first ran.
        if (mPopupWindow != null) {
            getPrintWay() ;
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss() ;
            }
        }else {
            initPopupWindow();
        }
    }

    /**
     * Builds the popup once and decides which actions it shows. Because it runs only on the first
     * open, values that arrive later, such as isToday and cleartag from the header fetch, change
     * nothing if the popup was opened before they arrived.
     */
    private void initPopupWindow() {
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
        mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true) ;
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
        re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu) ;
        re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
        re_update_discount = (RelativeLayout) popupWindow.findViewById(R.id.re_update_discount) ;
        re_revoke = (RelativeLayout) popupWindow.findViewById(R.id.re_note_revoke) ;
        re_setprinter = (RelativeLayout) popupWindow.findViewById(R.id.re_note_settingprinter) ;
        re_bgprint = (RelativeLayout) popupWindow.findViewById(R.id.re_bgprinter) ;
        re_clearnote = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_clearnote) ;
        re_revoke.setOnClickListener(this) ;
        re_update_discount.setOnClickListener(this) ;
        re_tijiao.setOnClickListener(this);
        re_shanchu.setOnClickListener(this) ;
        re_dayin.setOnClickListener(this) ;
        re_setprinter.setOnClickListener(this) ;
        re_bgprint.setOnClickListener(this) ;
        re_clearnote.setOnClickListener(this) ;
        // Users whose qxparam is not "1" see submit and delete on unsubmitted notes. For a
        // submitted note, submit, delete and discount are hidden and printer settings are shown.
        if (!"1".equals(qxparam)) {
            if (statetag.equals("1")) {//已提交单据
                // Revoke appears only for today's submitted notes, and only when levelid is "0" or
                // the role grants revoke.
                if (levelid.equals("0") || qxparam_revoke == 1) {//有撤单权限
                    if (isToday.equals("1")) {//是当天单据
                        re_revoke.setVisibility(View.VISIBLE) ;
                    }
                }
                re_setprinter.setVisibility(View.VISIBLE) ;
                re_tijiao.setVisibility(View.GONE) ;
                re_shanchu.setVisibility(View.GONE) ;
                re_update_discount.setVisibility(View.GONE) ;
                getPrintWay() ;
                // Clear appears only when cleartag is 0, the role grants clear, and the note is
                // not from today. For example, cleartag 0, clearnote 1 and isToday "0" show it,
                // while cleartag 1 hides it.
                if (cleartag == 0 && qxparam_clearnote == 1 && !isToday.equals("1")) {//控制是否显示冲单
                    re_clearnote.setVisibility(View.VISIBLE) ;
                }else{
                    re_clearnote.setVisibility(View.GONE) ;
                }
                if (cleartag == 2)//不显示撤单
                    re_revoke.setVisibility(View.GONE) ;
            }else{//未提交单据 隐藏修改折扣
                re_tijiao.setVisibility(View.VISIBLE) ;
                re_shanchu.setVisibility(View.VISIBLE) ;
                re_update_discount.setVisibility(View.GONE) ;
            }
        }else{
            // Users whose qxparam is "1" viewing a submitted note get submit and delete disabled
            // and hidden. For an unsubmitted note this branch changes nothing, so the popup
            // layout's own visibility applies.
            if (statetag.equals("1")) {//已提交单据
                if (levelid.equals("0") || qxparam_revoke == 1) {//有撤单权限
                    if (isToday.equals("1")) {//是当天单据
                        re_revoke.setVisibility(View.VISIBLE) ;
                    }
                }
                re_setprinter.setVisibility(View.VISIBLE) ;
                re_tijiao.setEnabled(false) ;
                re_shanchu.setEnabled(false) ;
                re_shanchu.setVisibility(View.GONE) ;
                re_tijiao.setVisibility(View.GONE) ;
                re_update_discount.setVisibility(View.GONE) ;
                getPrintWay() ;
                if (cleartag == 0 && qxparam_clearnote == 1 && !isToday.equals("1")) {//控制是否显示冲单
                    re_clearnote.setVisibility(View.VISIBLE) ;
                }else{
                    re_clearnote.setVisibility(View.GONE) ;
                }
                if (cleartag == 2)//不显示撤单
                    re_revoke.setVisibility(View.GONE) ;
            }
        }
    }

    /**
     * Acts only on submitted notes. It reads PrintClass from the preferences that
     * GetPrintParamsTask writes. Until that task has stored a value, sp is null and printWay keeps
     * its previous value, which starts at 0, so the direct print entry shows.
     */
    public void getPrintWay(){
        if (statetag.equals("1")) {
            if (sp != null) {
                printWay = sp.getInt("PrintClass", 0) ;
            }
            if(printWay == 0){
                re_dayin.setVisibility(View.VISIBLE) ;
                re_bgprint.setVisibility(View.GONE) ;
            }else{
                re_bgprint.setVisibility(View.VISIBLE) ;
                re_dayin.setVisibility(View.GONE) ;
            }
        }
    }

    /**
     * Submits the note by sending statetag "1" to the update endpoint, together with hand number,
     * remark and the totals currently shown. All view text is read here on the UI thread before
     * the worker thread starts. On success it broadcasts "action.refundinhmodi.commit" with a
     * rebuilt header and finishes.
     */
    private void commit() {
        final String noteid = note[0] ;
        final String noteno = note[1] ;
        final String notedate = note[2] ;
        final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "") ;
        final String housename = tv_shop.getText().toString() ;
        final String provname = tv_provider.getText().toString() ;
        final String remark = et_remark.getText().toString().trim().replace(" ", "") ;
        final String totalamt = tv_showSumAmount.getText().toString() ;
        final String totalcurr = tv_showTotalMoney.getText().toString() ;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Posts the dialog to the UI thread. Each outcome below dismisses it again through
                // LoadingDialog.
                showProgressBar() ;
                try {
                    JSONObject jsonObject = new JSONObject() ;
                    jsonObject.put("flyang", "20150107") ;
                    jsonObject.put("id", noteid) ;
                    jsonObject.put("noteno", noteno) ;
                    jsonObject.put("lastop", epname) ;
                    jsonObject.put("ntid", "1") ;
                    jsonObject.put("operant", epname) ;
                    jsonObject.put("statetag", "1") ;
                    jsonObject.put("handno", handno) ;
                    jsonObject.put("totalamt", totalamt) ;
                    jsonObject.put("totalcurr", totalcurr) ;
                    jsonObject.put("remark", remark) ;
                    // provid and houseid are sent only when they are non-empty, so an empty value
                    // leaves the server's copy unchanged.
                    if (!TextUtils.isEmpty(provid)) {
                        jsonObject.put("provid", provid) ;
                    }
                    if (!TextUtils.isEmpty(houseid)) {
                        jsonObject.put("houseid", houseid) ;
                    }
                    final String response = HttpUtils.doPost("updatewareinhbyid", jsonObject, 0) ;
                    JSONObject json = new JSONObject(response) ;
                    // Same reply handling as the other calls: a "syserror" key shows a prompt, a
                    // result of 1 means success, and any other result shows the server's "msg".
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror") ;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(RefundinhModiActivity.this, "", "", syserror);
                            }
                        });
                    }else{
                        int i = json.getInt("result") ;
                        final String msg = json.getString("msg") ;
                        if (i == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(RefundinhModiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent() ;
                                    Wareinh wareinh = new Wareinh(noteid, noteno,"",notedate, provid, houseid, "1", handno, totalamt, totalcurr, provname, housename,epname,prov_pricetype,prov_discount) ;
                                    wareinh.setOperant(epname) ;
                                    intent.putExtra("wareinh", wareinh) ;
                                    intent.putExtra("position", position) ;
                                    intent.setAction("action.refundinhmodi.commit") ;
                                    sendBroadcast(intent) ;
                                    finish();
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(RefundinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
        }).start() ;
    }

    /**
     * Runs the confirmed action by code: 1 submits, 2 deletes, 5 clears, and any other code
     * revokes, as 3 does. The dialog cannot be dismissed without choosing a button.
     */
    public void showDialog(final int flag,String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("确定" ,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (flag == 1) {
                    commit() ;
                }else if(flag == 2){
                    delete() ;
                }else if(flag == 5){//调冲单接口
                    clear() ;
                }else {
                    revoke() ;
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel() ;
            }
        }) ;
        builder.create().show() ;
    }

    /**
     * Revokes a submitted note by its number. It uses the noteNumber field, which GetNoteInfoTask
     * may have refreshed, while delete and clear use note[1]. On success it broadcasts the shown
     * totals with "action.refundinhmodi.revoke" and finishes.
     */
    protected void revoke() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                showProgressBar() ;
                try {
                    JSONObject jsonObject = new JSONObject() ;
                    jsonObject.put("flyang", "20150107") ;
                    jsonObject.put("noteno", noteNumber) ;
                    jsonObject.put("ntid", 1) ;
                    final String response = HttpUtils.doPost("wareinhcancel", jsonObject, 0) ;
                    JSONObject json = new JSONObject(response) ;
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror") ;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(RefundinhModiActivity.this, "", "", syserror);
                            }
                        });
                    }else{
                        int i = json.getInt("result") ;
                        final String msg = json.getString("msg") ;
                        if (i == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    String totalamt = tv_showSumAmount.getText().toString() ;
                                    String totalcurr = tv_showTotalMoney.getText().toString() ;
                                    Toast.makeText(RefundinhModiActivity.this, "撤单成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent() ;
                                    intent.putExtra("operant", operant) ;
                                    intent.putExtra("position", position) ;
                                    intent.putExtra("totalamt", totalamt) ;
                                    intent.putExtra("totalcurr", totalcurr) ;
                                    intent.setAction("action.refundinhmodi.revoke") ;
                                    sendBroadcast(intent) ;
                                    finish();
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(RefundinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
        }).start() ;
    }

    /**
     * Deletes the note by id and number. On success the broadcast carries an otherwise empty
     * Wareinh holding only the totals read before the request, so the list page can remove the row
     * at position and adjust its sums.
     */
    private void delete() {
        final String noteid = note[0] ;
        final String noteno =note[1] ;
        final String totalamt = tv_showSumAmount.getText().toString() ;
        final String totalcurr = tv_showTotalMoney.getText().toString() ;
        new Thread(new Runnable() {

            @Override
            public void run() {
                showProgressBar() ;
                try {
                    JSONObject jsonObject = new JSONObject() ;
                    jsonObject.put("flyang", "20150107") ;
                    jsonObject.put("id", noteid) ;
                    jsonObject.put("noteno", noteno) ;
                    jsonObject.put("ntid", 1) ;
                    jsonObject.put("lastop", epname) ;
                    final String response = HttpUtils.doPost("delwareinhbyid", jsonObject, 0) ;
                    JSONObject json = new JSONObject(response) ;
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror") ;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(RefundinhModiActivity.this, "", "", syserror);
                            }
                        });
                    }else{
                        int i = json.getInt("result") ;
                        final String msg = json.getString("msg") ;
                        if (i == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(RefundinhModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent() ;
                                    Wareinh wareinh = new Wareinh();
                                    wareinh.setTotalamt(totalamt);
                                    wareinh.setTotalcurr(totalcurr);
                                    intent.putExtra("wareinh", wareinh) ;
                                    intent.putExtra("position", position) ;
                                    intent.setAction("action.refundinhmodi.delete") ;
                                    sendBroadcast(intent) ;
                                    finish() ;
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(RefundinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
        }).start() ;
    }

    /**
     * Clears (reverses) a submitted note by number. On success it shows the server message, sets
     * AAD_COMMIT_FLAG as the result and finishes, without sending a broadcast.
     */
    private void clear(){
        final String noteno = note[1] ;
        new Thread(new Runnable() {

            @Override
            public void run() {
                showProgressBar() ;
                try {
                    JSONObject jsonObject = new JSONObject() ;
                    jsonObject.put("flyang", "20150107") ;
                    jsonObject.put("noteid",1) ;
                    jsonObject.put("noteno", noteno) ;
                    jsonObject.put("lastop", epname) ;
                    final String response = HttpUtils.doPost("clearnote", jsonObject, 0) ;
                    JSONObject json = new JSONObject(response) ;
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror") ;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(RefundinhModiActivity.this, "", "", syserror);
                            }
                        });
                    }else{
                        int i = json.getInt("result") ;
                        final String msg = json.getString("msg") ;
                        if (i == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(RefundinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    setResult(AAD_COMMIT_FLAG) ;
                                    finish() ;
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(RefundinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
        }).start() ;
    }

    /**
     * Writes the counters and totals to the footer views. Money is padded to two decimals: if
     * convert returns "12.5", the length 4 minus dot index 2 minus 1 gives 1, so "12.50" is shown.
     * "12.55" gives 2 and stays, and "12" has no dot (index -1) and also gives 2, so it stays
     * "12".
     */
    public void showNumber() {

        tv_showRecord.setText(showNumber+"");
        tv_totalRecord.setText(finaltotal+"");
        tv_showSumAmount.setText(finalSum+"");
        String mFinalMoney = ArithUtils.convert(finalMoney) ;
        if (mFinalMoney.length()-mFinalMoney.lastIndexOf(".")-1 == 1) {
            tv_showTotalMoney.setText(mFinalMoney+"0");
        }else{
            tv_showTotalMoney.setText(mFinalMoney);
        }
    }

    /**
     * Called through the base class after a row is removed. It lowers page by one unless it is
     * already 0, decrements both counts, and takes sum and money from the adapter's own totals,
     * not the server's.
     */
    public void showNumberChanged(){
        super.showNumberChanged() ;
        if (page == 0) {
            page = 0 ;
        }else{
            page-- ;
        }
        showNumber -- ;
        finaltotal -- ;
        finalSum = adapter.getTotalAmount();
        finalMoney = adapter.getTotalMoney();
        showNumber() ;
    }

    /**
     * Saves one header change at once. Code 1 sends houseid, 2 sends provid, and 3 sends hand
     * number and remark. For code 3 the comparison runs on the calling thread before any request
     * is made.
     */
    private void rightNowSave(final int flag){
        final String noteid = note[0] ;
        final String noteno =note[1] ;
        if (flag == 3) {
            handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "") ;
            remark = et_remark.getText().toString().trim().replace(" ", "") ;
            // Nothing is sent when both fields are empty with nothing saved before. Clearing both
            // saved boxes is sent.
            if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
                    && TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {
                return ;
            }else {
                // Null or empty saved and current values become "", so the equals calls below work
                // on strings.
                if (TextUtils.isEmpty(lastHandno)) {
                    lastHandno = "" ;
                }
                if (TextUtils.isEmpty(lastRemark)) {
                    lastRemark = "" ;
                }
                if (TextUtils.isEmpty(handno)) {
                    handno = "" ;
                }
                if (TextUtils.isEmpty(remark)) {
                    remark = "" ;
                }
                // Example: saved "A1" and "", fields "A1" and "x" gives isSameHandno true and
                // isSameRemark false, so only the remark is sent. Identical values on both sides
                // send nothing.
                if (lastHandno.equals(handno)&& lastRemark.equals(remark)) {
                    return;
                }
                isSameHandno = lastHandno.equals(handno) ;
                isSameRemark = lastRemark.equals(remark) ;
            }
        }
        new Thread(new Runnable() {
            private String message;

            @Override
            public void run() {
                showProgressBar() ;
                try {
                    JSONObject jsonObject = new JSONObject() ;
                    jsonObject.put("flyang", "20150107") ;
                    jsonObject.put("id", noteid) ;
                    jsonObject.put("noteno", noteno) ;
                    jsonObject.put("ntid", 1) ;
                    jsonObject.put("lastop", epname) ;
                    // Each code sends only its own field next to the note keys. change_tag is set
                    // here so the success branch knows whether to reapply the discount.
                    if (flag == 1) {//是修改houseid 的情况
                        change_tag = 0 ;
                        jsonObject.put("houseid", houseid) ;
                    }else if(flag == 2){//修改provid的情况
                        change_tag = 1 ;
                        jsonObject.put("provid", provid) ;
                    }else if(flag == 3){//修改handno 或者remark 的情况 只提交有变化的字段
                        change_tag = 0 ;
                        if (!isSameHandno) {
                            jsonObject.put("handno", RefundinhModiActivity.this.handno) ;
                        }
                        if (!isSameRemark) {
                            jsonObject.put("remark", RefundinhModiActivity.this.remark) ;
                        }
                    }
                    final String response = HttpUtils.doPost("updatewareinhbyid", jsonObject, 0) ;
                    JSONObject json = new JSONObject(response) ;
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror") ;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(RefundinhModiActivity.this, "", "", syserror);
                            }
                        });
                    }else{
                        int i = json.getInt("result") ;
                        final String msg = json.getString("msg") ;
                        if (i == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }
                            });
                            // Only a text save moves the baseline. The fields and the saved copies
                            // then match, so the next keyboard hide sends nothing.
                            if (flag == 3) {
                                lastHandno = RefundinhModiActivity.this.handno ;
                                lastRemark = RefundinhModiActivity.this.remark ;
                            }
                            // A provider change goes on to changeDiscount, which starts another
                            // thread. Its success reloads every row, and its MyTask dismisses the
                            // dialog that is still showing.
                            if (change_tag == 1) {
                                changeDiscount(prov_discount) ;
                            }
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(RefundinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
        }).start() ;
    }

    /**
     * Sets one discount on every row of the note through "changewareinmdisc". On success it throws
     * away all loaded rows and reloads from page 1. That success path does not dismiss the dialog
     * itself: MyTask's onPostExecute cancels it.
     */
    protected void changeDiscount(final String discount) {
        final String s = note[0] ;
        final String noteno = note[1] ;
        new Thread(new Runnable() {

            @Override
            public void run() {
                showProgressBar() ;
                try {
                    JSONObject jsonObject = new JSONObject() ;
                    jsonObject.put("flyang", "20150107") ;
                    jsonObject.put("noteno", noteno) ;
                    jsonObject.put("discount", discount) ;
                    jsonObject.put("lastop", epname) ;
                    final String response = HttpUtils.doPost("changewareinmdisc", jsonObject, 0) ;
                    JSONObject json = new JSONObject(response) ;
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror") ;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(RefundinhModiActivity.this, "", "", syserror);
                            }
                        });
                    }else{
                        int i = json.getInt("result") ;
                        final String msg = json.getString("msg") ;
                        if (i == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    page = 1 ;
                                    adapter.clear();
                                    list.clear();
                                    listWareinm.clear();
                                    new MyTask().execute() ;
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(RefundinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
        }).start() ;
    }


    /**
     * Can be called from any thread because it posts to the UI thread. It shows the existing
     * dialog if one is present and creates one through LoadingDialog otherwise.
     */
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if(!dialog.isShowing()){
                        dialog.show() ;
                    }
                }else{
                    dialog = LoadingDialog.getLoadingDialog(RefundinhModiActivity.this);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Reads print settings for progid. When the server reports at least one setting, it stores
     * prtid, ipstr and port as a side effect and returns the print-class string, and onPostExecute
     * turns that string into the stored PrintClass.
     */
    class GetPrintParamsTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss() ;
            if (result != null) {
                int printWay=0;
                // The digit at index 2 becomes PrintClass. For example, "001" gives 1 and shows
                // background print, the fallback "000" gives 0 and shows direct print, and a
                // string shorter than three characters also gives 0.
                if (result.length() < 3) {
                    printWay = 0 ;
                }else{
                    printWay = Integer.parseInt(String.valueOf(result.charAt(2))) ;
                }
                // sp is assigned only here, so getPrintWay reads preferences only after this task
                // has returned a non-null string.
                sp = getSharedPreferences(progid, MODE_PRIVATE) ;
                SharedPreferences.Editor edit = sp.edit() ;
                edit.putInt("PrintClass", printWay) ;
                edit.commit() ;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar() ;
            try {
                JSONObject jsonObject = new JSONObject() ;
                jsonObject.put("flyang", "20150107") ;
                jsonObject.put("progid", progid) ;
                // houseid is sent only for the program ids 1201, 1302 and 1303, so it is not sent
                // with this screen's 1103.
                if (progid.equals("1201") || progid.equals("1302") || progid.equals("1303")) {
                    jsonObject.put("houseid", houseid) ;
                }
                String response = HttpUtils.doPost("getprintcs", jsonObject, 0) ;
                JSONObject json = new JSONObject(response) ;
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror") ;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(RefundinhModiActivity.this, "", "", syserror);
                        }
                    });
                }else{
                    int total = json.getInt("result") ;
                    if (total > 0) {
                        prtid = json.getString("PRTID") ;
                        ipstr = json.getString("IPSTR") ;
                        String portStr = json.getString("PORT") ;
                        // An empty port or the text "null" becomes 0 before parsing.
                        if (TextUtils.isEmpty(portStr) || "null".equals(portStr)) {
                            portStr = "0" ;
                        }
                        port = Integer.parseInt(portStr) ;
                        String printClassStr = json.getString("XXX") ;
                        // An empty print-class string becomes "000", which selects direct print.
                        if (TextUtils.isEmpty(printClassStr)) {
                            printClassStr = "000" ;
                        }
                        return printClassStr ;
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
     * Printer port, set from "PORT" in the print parameters or from a result-38 return.
     */
    private int port;


    /**
     * All rows loaded so far, across pages. MyTask appends each page to it and then removes
     * duplicate ids.
     */
    ArrayList<Wareinm> listWareinm = new ArrayList<Wareinm>();
    /**
     * Queues a print job on the server for this note through "addbackprint". The server's msg is
     * shown whether the result is 1 or not, and exceptions are only logged.
     */
    private class BackgroudPrintTask extends AsyncTask<String,List<String>,String>{

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss() ;
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("progid", 1103);
                jsonObject.put("houseid", houseid);
                jsonObject.put("noteid", noteId);
                jsonObject.put("noteno", noteNumber);
                jsonObject.put("lastop", epname);
                String response = HttpUtils.doPost("addbackprint", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(RefundinhModiActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    int total = json.getInt("result");
                    final String msg = json.getString("msg") ;
                    if (total == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RefundinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RefundinhModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    //获取单号信息
    class GetNoteInfoTask extends AsyncTask<String,Void,Wareinh>{

        @Override
        protected void onPostExecute(Wareinh result) {
            super.onPostExecute(result);
            // Cancels the shared dialog and sets it to null, so the next showProgressBar creates a
            // new one.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel() ;
                dialog = null ;
            }
            if (result == null) {
                Toast.makeText(RefundinhModiActivity.this, "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
            }else{
                tv_noteDate.setText(result.getNotedate());
                tv_shop.setText(result.getHousename());
                tv_provider.setText(result.getProvname());
                et_zibianhao.setText(result.getHandno());
                // A charge of "0" leaves the charge text unchanged.
                if (!result.getTotalcost().equals("0")) {
                    tv_charge.setText(result.getTotalcost());
                }
                et_remark.setText(result.getRemark());
                // Sets the saved baseline to the server's values, so rightNowSave(3) sends only
                // real edits made after this point.
                lastRemark = result.getRemark() ;
                lastHandno = result.getHandno() ;
            }
        }

        @Override
        protected Wareinh doInBackground(String... params) {
            showProgressBar() ;
            String fieldlist = "a.id,a.noteno,a.accid,a.notedate,a.totalcost,a.houseid,a.remark,c.housename,a.provid,b.provname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,c.tel,c.address,a.cleartag" ;
            try {
                JSONObject jsonObject = new JSONObject() ;
                jsonObject.put("flyang", "20150107") ;
                jsonObject.put("id", noteId) ;
                jsonObject.put("noteno", noteNumber) ;
                jsonObject.put("fieldlist", fieldlist) ;
                String response = HttpUtils.doPost("getwareinhbyid", jsonObject, 0) ;
                JSONObject json = new JSONObject(response) ;
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror") ;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(RefundinhModiActivity.this, "", "", syserror);
                        }
                    });
                }else{
                    int total = json.getInt("total") ;
                    JSONArray rows = json.getJSONArray("rows") ;
                    if (total == 1) {
                        JSONObject obj = rows.getJSONObject(0) ;
                        noteId = obj.getString("ID") ;
                        noteNumber = obj.getString("NOTENO") ;
                        String accid = obj.getString("ACCID") ;
                        String notedate = obj.getString("NOTEDATE") ;
                        houseid = obj.getString("HOUSEID") ;
                        String housename = obj.getString("HOUSENAME") ;
                        provid = obj.getString("PROVID") ;
                        String provname = obj.getString("PROVNAME") ;
                        String handno = obj.getString("HANDNO") ;
                        operant = obj.getString("OPERANT") ;
                        // STATETAG goes only into the new wareinh. The statetag field set in
                        // initView is not changed, so browse mode and the popup keep following the
                        // value from the Intent.
                        String statetag = obj.getString("STATETAG") ;
                        prov_pricetype = obj.getString("PRICETYPE") ;
                        prov_discount = obj.getString("DISCOUNT") ;
                        isToday = obj.getString("ISTODAY") ;
                        String address = obj.getString("ADDRESS") ;
                        String phone = obj.getString("TEL") ;
                        String remark = obj.getString("REMARK") ;
                        cleartag = obj.getInt("CLEARTAG") ;
                        String totalcost = obj.getString("TOTALCOST") ;
                        wareinh = new Wareinh();
                        wareinh.setNoteid(noteId);
                        wareinh.setAccid(accid);
                        wareinh.setNoteno(noteNumber);
                        wareinh.setNotedate(notedate);
                        wareinh.setHouseid(houseid);
                        wareinh.setHousename(housename);
                        wareinh.setProvid(provid);
                        wareinh.setProvname(provname);
                        wareinh.setHandno(handno);
                        wareinh.setOperant(operant);
                        wareinh.setStatetag(statetag);
                        wareinh.setProvpricetype(prov_pricetype);
                        wareinh.setProvdiscount(prov_discount);
                        wareinh.setIsToday(isToday);
                        wareinh.setHouseAddress(address);
                        wareinh.setHousePhone(phone);
                        wareinh.setRemark(remark);
                        wareinh.setTotalcost(totalcost);
                        return wareinh;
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
     * Loads one page of rows per run, using page, order and isSort. onPostExecute merges the page
     * into listWareinm and refreshes the adapter. Only a non-empty server response moves page
     * forward.
     */
    class MyTask extends AsyncTask<String,Void,ArrayList<Wareinm>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true ;
        }

        @Override
        protected void onPostExecute(ArrayList<Wareinm> result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel() ;
                dialog = null ;
            }
            // Appends the page and then removes later duplicates by id. Example: held [a,b] plus
            // page [b,c] gives [a,b,b,c]. At i=1 the inner loop walks j from 3 down: c is not b,
            // then b equals b and is removed, leaving [a,b,c].
            if (result != null) {
                listWareinm.addAll(result);
                result = listWareinm;
                for (int i = 0; i < result.size(); i++) {
                    for (int j = result.size()-1; j > i; j--) {
                        if ((result.get(i).getId()).equals(result.get(j).getId())) {
                            result.remove(j) ;
                        }
                    }
                }
                // result is now listWareinm itself, so after the first load list and listWareinm are
                // the same object, and clearing either one clears both.
                list = result ;
                showNumber = list.size() ;
                if (adapter == null) {
                    adapter = new WareinmAdapter(RefundinhModiActivity.this, result, lv_wareinhmodi, quick_flag) ;
                    lv_wareinhmodi.setAdapter(adapter);
                    showNumber() ;
                    isLoading = false ;
                }else {
                    adapter.onDataChange(result) ;
                    showNumber() ;
                    isLoading = false ;
                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                }
            }else{
                // A failed or empty load stops the spinner. On page 1 the adapter is given
                // listWareinm, so a list cleared before the reload is shown as empty and not left
                // with stale rows.
                isLoading = false ;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                if (page == 1 && adapter != null) {
                    adapter.onDataChange(listWareinm) ;
                }
            }
        }

        @Override
        protected ArrayList<Wareinm> doInBackground(String... params) {
            showProgressBar() ;
            // Columns requested for each row. The parser below reads ID, WAREID, WARENAME,
            // COLORID, AMOUNT, WARENO, UNITS, DISCOUNT, PRICE, COLORNAME, CURR, PRICE0 and
            // IMAGENAME0, and a row missing any of them throws, so the whole page fails.
            String fieldlist = "a.id,a.accid,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname" ;
            try {
                JSONObject jsonObject = new JSONObject() ;
                jsonObject.put("flyang", "20150107") ;
                jsonObject.put("noteno", noteNumber) ;
                jsonObject.put("page", page) ;
                jsonObject.put("rows", Constants.ROWS) ;
                // With sizenum 0 the request leaves out size detail, and each Wareinm gets empty
                // size fields below.
                jsonObject.put("sizenum",0) ;
                jsonObject.put("sort", "id") ;
                jsonObject.put("order", order) ;
                jsonObject.put("fieldlist", fieldlist) ;

                if (isSort) {
                    jsonObject.put("sortid", 1) ;
                }
                String response = HttpUtils.doPost("wareinmcolorsumlist", jsonObject, 0) ;
                JSONObject json = new JSONObject(response) ;
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror") ;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(RefundinhModiActivity.this, "", "", syserror);
                        }
                    });
                }else{
                    finaltotal = json.getInt("total") ;
                    JSONArray jsonArray = json.getJSONArray("rows") ;
                    // The server's total, quantity and money replace the locally adjusted totals
                    // each time a page arrives. Money is passed through ArithUtils.format before
                    // it is stored.
                    if (finaltotal >= 1) {//有数据
                        page ++ ;
                        finalSum = json.getInt("totalamt") ;
                        finalMoney = json.getDouble("totalcurr") ;
                        finalMoney = ArithUtils.format(finalMoney) ;
                        ArrayList<Wareinm> rows = new ArrayList<Wareinm>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            String id = obj.getString("ID");
                            // Every row takes the current note number. accid, sizeid and sizename
                            // stay empty because the reply does not carry them.
                            String noteno = RefundinhModiActivity.this.noteNumber;
                            String accid = "";
                            String wareid = obj.getString("WAREID");
                            String warename = obj.getString("WARENAME");
                            String colorid = obj.getString("COLORID");
                            String sizeid = "";
                            String amount = obj.getString("AMOUNT");
                            String wareno = obj.getString("WARENO");
                            String wareunit = obj.getString("UNITS");
                            String discount = obj.getString("DISCOUNT");
                            String price = obj.getString("PRICE");
                            String colorname = obj.getString("COLORNAME");
                            String curr = obj.getString("CURR");
                            String sizename = "";
                            String price0 = obj.getString("PRICE0");
                            String imagename0 = obj.getString("IMAGENAME0");
                            Wareinm wareinm = new Wareinm(id, noteno, accid, wareid, colorid, sizeid, amount, discount, wareunit, price0,curr, wareno,warename, colorname, sizename);
                            wareinm.setPrice0(price0);
                            wareinm.setImagename(imagename0);
                            wareinm.setPrice(price);
                            // onPostExecute appends the rows to listWareinm, which lives across
                            // calls, so the adapter gets the whole accumulated list rather than
                            // just this page. Every reload from page 1 must clear listWareinm
                            // first, or the old rows stay in front of the new ones.
                            rows.add(wareinm);
                        }
                        return rows;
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
     * Keeps the list and the totals in step with item screens without reloading. Each branch
     * records the adapter's totals before the change and adds the difference afterwards. Example:
     * finalSum 50 and an adapter sum of 30 that becomes 34 after an add give 54.
     */
    class MybroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction() ;
            if (action.equals("action.refundinmadd")) {//添加商品广播
                Wareinm wareinm = (Wareinm) intent.getSerializableExtra("wareinm") ;
                // Money is compared only when qxparam is "1". Otherwise oldMoney is 0 and
                // finalMoney is not touched.
                int oldSum = adapter.getTotalAmount();
                double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney() : 0;
                showNumber = adapter.addItem(wareinm) ;
                finaltotal = finaltotal+1;
                finalSum = finalSum + adapter.getTotalAmount() - oldSum;
                // Money moves with the adapter's sum only when amounts are shown (qxparam "1").
                // Otherwise finalMoney keeps its last value.
                if ("1".equals(qxparam)) {
                    finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
                }
                showNumber() ;
            }else if (action.equals("action.refundinmmodi")) {//修改商品广播
                Wareinm wareinm = (Wareinm) intent.getSerializableExtra("wareinm") ;
                int position = intent.getIntExtra("position", 0) ;
                boolean isChecked = intent.getBooleanExtra("isChecked", false) ;
                // An item change with isChecked set throws away every row and reloads from page 1.
                // Without it, only the row at position is replaced and the totals are adjusted.
                if (isChecked) {
                    page = 1 ;
                    listWareinm.clear();
                    list.clear();
                    adapter.notifyDataSetChanged();
                    new MyTask().execute()  ;
                }else{
                    int oldSum = adapter.getTotalAmount();
                    double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney() : 0;
                    showNumber = adapter.upData(position,wareinm) ;
                    finalSum = finalSum + adapter.getTotalAmount() - oldSum;
                    if ("1".equals(qxparam)) {
                        finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
                    }
                    showNumber() ;
                }
            }else if (action.equals("action.refundinmdelete")) {
                int position = intent.getIntExtra("position", 0) ;
                // A delete lowers page by one unless it is 0 and lowers finaltotal by one. The
                // adapter's deleteData returns the new shown count.
                if (page == 0) {
                    page = 0 ;
                }else{
                    page-- ;
                }
                int oldSum = adapter.getTotalAmount();
                double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney() : 0;
                showNumber = adapter.deleteData(position) ;
                finaltotal = finaltotal-1;
                finalSum = finalSum + adapter.getTotalAmount() - oldSum;
                if ("1".equals(qxparam)) {
                    finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
                }
                showNumber() ;
            }
        }
    }
}
