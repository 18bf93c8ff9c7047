/*
 * Edits or browses one return-application note: its header (customer, hand number, remark) and a
 * paged list of its detail lines with live totals. Creation starts two background tasks, one that
 * loads the header and one that loads the first page of lines. Each later reload resets `page` to
 * 1, clears the shown rows and runs the page task again. Header edits are saved to the server as
 * soon as they change. Submit, delete, revoke, discount change and print come from a popup menu.
 * Broadcasts from the line-editing screens adjust the counters without a reload, and results go
 * back to the list screen as broadcasts that carry `position`.
 */
package com.calsatro.skydstore.activity.Sell.clientReturn;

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
import com.calsatro.skydstore.adapter.CustordermAdapter;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.Custorderm;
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
 * Implements the editor-action and soft-keyboard callbacks so that finishing an edit, or hiding
 * the keyboard, saves the hand number and remark at once. Click, item-click, scroll and focus
 * events are wired with `this` and handled by overrides of the base activity's methods further
 * down.
 */
public class ApplyOfReturnModiActivity extends BaseActivity implements TextView.OnEditorActionListener, KeyboardTools.OnSoftKeyboardShowListener{
    /**
     * Set to 1 by a customer save and to 0 by a hand-number or remark save. After the server
     * accepts the update, a value of 1 makes the save go on to re-price every line with the new
     * customer's discount.
     */
    private int change_tag;
    /**
     * The customer price type and discount start as "0" and "1". They are replaced by the header
     * load or by a customer pick, and are passed to every screen that adds or edits lines.
     */
    public String prov_pricetype = "0";
    public String prov_discount = "1";
    private RelativeLayout root_layout;
    private Custorderh custorderh;
    /**
     * A value of "1" puts the whole screen in browse-only mode: editing controls are disabled and
     * the popup offers only print, printer settings and, with permission, revoke.
     */
    private String statetag;
    private LayoutInflater inflater;
    private SwipeListView lv_custorderhmodi;
    /**
     * Sent as "flag" to the line editor so it can tell which note screen opened it.
     */
    private static final String flag = "2";
    private LinearLayout ll_detail;
    private RelativeLayout re_customer, re_shop;
    private Button imgBtn_addshangping, imgBtn_quickaddware, imgBtn_scanbarcode;
    private ImageButton imgBtn_back, imgBtn_options;
    private ImageView iv_shop, iv_customer;
    private TextView tv_title, tv_noteNumber, tv_noteDate, tv_custname, tv_showRecord, tv_totalRecord, tv_showSumAmount,
            tv_showTotalMoney, tv_showSKC;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    /**
     * Result code that a child screen returns to ask this screen to close as well;
     * onActivityResult passes it on with setResult before finishing.
     */
    private static final int AAD_COMMIT_FLAG = 7;
    private EditText et_zibianhao, et_remark;
    private Dialog dialog;
    /**
     * handno and remark hold the values last read by rightNowSave. lastHandno and lastRemark hold
     * the values the server last accepted or the header load returned, so the next save can tell
     * what changed.
     */
    private String remark, handno, lastHandno, lastRemark;
    /**
     * Decide which of the two header fields go into the next update request; a field that equals
     * its last saved value is left out.
     */
    private boolean isSameHandno, isSameRemark;
    /**
     * Header built by GetNoteInfoTask. It stays null until that load succeeds, and printing
     * refuses to start while it is null.
     */
    private Custorderh custorder;
    private String noteNumber, noteDate, handNo;
    private MybroadcastReceiver receiver;
    /**
     * Index of this note in the calling list screen. Every broadcast sent on back, submit, delete
     * or revoke carries it so the list can update that row.
     */
    private int position;//获取条目角标
    private String noteId, epno, accid, epid, levelid;
    private CustordermAdapter adapter;
    /**
     * Rows currently shown. MyTask replaces this reference with each result, so after a load it
     * points to the list handed to the adapter.
     */
    private ArrayList<Custorderm> list = new ArrayList<Custorderm>();
    /**
     * Holds {id, number, date} taken from the launching intent once in initView. The header reload
     * does not rewrite it, so requests built from `note` always use the intent's values.
     */
    private String[] note;
    private String custName;
    private PopupWindow mPopupWindow;
    private String custid, key, custname;
    /**
     * Total row count reported by the server for this note. onLoad compares it with showNumber to
     * decide whether another page exists.
     */
    private int finaltotal = 0;
    /**
     * Both marker values are the same string. They are passed to the adapter and to the quick-add,
     * barcode and line-editing screens.
     */
    private static final String scanBarcode_flag = "14";
    private static final String quick_flag = "14";
    private int finalSKC;
    private String ipstr, prtid, epname;
    private int port;
    private int qxparam_revoke;
    private String operant, accname;
    /**
     * Filled by onScroll on every scroll event. onScrollStateChanged compares the two to notice
     * when the list's end, footer included, is on screen.
     */
    private int totalItemCount;
    private View footer;
    private int lastVisibleItem;
    /**
     * Guards against starting a second page load while one runs. It is set in MyTask.onPreExecute
     * and at the end-of-list check, and cleared when a load finishes or when every row is already
     * shown.
     */
    private boolean isLoading;
    private int finalSum = 0;
    private double finalMoney = 0;
    /**
     * showNumber is the number of rows shown now. page is the 1-based number of the next page to
     * request; it grows after each successful load and shrinks when a line is deleted.
     */
    private int showNumber, page = 1;
    private RelativeLayout re_tijiao, re_shanchu, re_dayin, re_setprinter, re_update_discount, re_revoke;
    private CheckBox cb_sort, cb_more, cb_sort2;
    private LinearLayout llyt_more; // 新增查询条件隐藏控件
    private LinearLayout ll_hide;
    /**
     * isSort adds "sortid" to the line query and order chooses the "asc" or "desc" direction. Both
     * are toggled by the two sort check boxes, each of which triggers a reload from page 1.
     */
    private boolean isSort = true;
    private String order = "desc";
    private float y1 = 0;
    private float y2 = 0;
    /**
     * Filled from the header's ISTODAY column and copied into the header object used for printing.
     */
    private String isToday = "0";
    private RelativeLayout re_detail;

    /**
     * The views must exist before listeners are attached, and the receiver is registered before
     * any data arrives. Both tasks use AsyncTask's default executor, which on API 11 and later
     * runs tasks one after another. The header request therefore completes before the first line
     * page is requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wareouth_add);
        initView();
        setListener();
        registerBroadcast();
        new GetNoteInfoTask().execute();
        new MyTask().execute();
    }


    /**
     * Listens for the line add, modify and delete actions handled by MybroadcastReceiver, so
     * totals follow edits made on child screens without a full reload.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.custordermadd");
        filter.addAction("action.custordermmodi");
        filter.addAction("action.custordermdelete");
        receiver = new MybroadcastReceiver();
        // From API 33 a receiver registered at run time must state whether it is exported. Not
        // exported means it gets only broadcasts from this app, which is where these actions are
        // sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; each instance registers and unregisters exactly
        // one receiver.
        unregisterReceiver(receiver);
    }

    /**
     * Reads session values from MainActivity's static fields and the note from the "custorderh"
     * extra, which must be present because its state tag is used at once. The note number and date
     * are shown from the intent here, and GetNoteInfoTask overwrites them with the server's copy
     * later.
     */
    private void initView() {
        accname = MainActivity.accname;
        epno = MainActivity.epno;
        epid = MainActivity.epid;
        levelid = MainActivity.levelid;
        String rolepublic = MainActivity.rolepublic;
        Intent it = getIntent();
        accid = it.getStringExtra("accid");
        epname = it.getStringExtra("epname");
        position = it.getIntExtra("position", 0);
        custorderh = (Custorderh) it.getSerializableExtra("custorderh");
        statetag = custorderh.getStatetag();
        noteNumber = custorderh.getNoteno();
        noteId = custorderh.getNoteid();
        noteDate = custorderh.getNotedate();
        note = new String[]{noteId, noteNumber, noteDate};
        handNo = custorderh.getHandno();
        root_layout = (RelativeLayout) findViewById(R.id.root_layout);
        tv_title = (TextView) findViewById(R.id.tv_common_title_option);
        tv_title.setText("修改退货申请单");
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
        imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
        imgBtn_addshangping = (Button) findViewById(R.id.img_wareouth_add_add);
        imgBtn_scanbarcode = (Button) findViewById(R.id.img_wareouth_add_barcode);
        imgBtn_quickaddware = (Button) findViewById(R.id.img_wareouth_add_quickadd);
        iv_shop = (ImageView) findViewById(R.id.iv_wareout_shop);
        iv_customer = (ImageView) findViewById(R.id.iv_wareout_cust);
        re_shop = (RelativeLayout) findViewById(R.id.re_wareouth_add_house);
        re_customer = (RelativeLayout) findViewById(R.id.re_wareouth_add_customer);
        // The warehouse row is not used for return applications, so it is hidden for good.
        re_shop.setVisibility(View.GONE);
        re_detail = (RelativeLayout) findViewById(R.id.re_wareouth_add_detail);
        llyt_more = (LinearLayout) findViewById(R.id.id_stickynavlayout_topview2);
        cb_more = (CheckBox) findViewById(R.id.cb_more);
        ll_hide = (LinearLayout) findViewById(R.id.linear_wareouth_add);
        cb_sort = (CheckBox) findViewById(R.id.cb_sort);
        cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);
        ll_detail = (LinearLayout) findViewById(R.id.linear_wareouth_add_detail);
        tv_noteNumber = (TextView) findViewById(R.id.tv_wareouth_add_danjuhao);
        tv_noteDate = (TextView) findViewById(R.id.tv_wareouth_add_date);
        tv_custname = (TextView) findViewById(R.id.tv_wareouth_add_custName);
        et_zibianhao = (EditText) findViewById(R.id.et_wareouth_add_zibianhao);
        et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
        tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        tv_showSumAmount = (TextView) findViewById(R.id.tv_wareouth_showSumAmount);
        tv_showTotalMoney = (TextView) findViewById(R.id.tv_wareouth_showTotalMoney);
        tv_showSKC = (TextView) findViewById(R.id.tv_wareouth_show_skc);
        lv_custorderhmodi = (SwipeListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
        inflater = LayoutInflater.from(this);
        // The footer is added before setAdapter, which older ListView versions require. Its
        // loading layout stays hidden until a page load starts at the end of the list.
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        lv_custorderhmodi.addFooterView(footer);
        // The adapter starts bound to the empty `list`; the first MyTask result is pushed into it
        // through onDataChange.
        adapter = new CustordermAdapter(this, list, lv_custorderhmodi, scanBarcode_flag);
        lv_custorderhmodi.setAdapter(adapter);
        // The lock uses the state tag from the intent; a different tag returned by the header load
        // does not rerun this block.
        if (statetag.equals("1")) {
            lv_custorderhmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
            adapter.setStatetag(statetag);
            tv_title.setText("浏览退货申请单");
            re_customer.setEnabled(false);
            re_shop.setEnabled(false);
            et_zibianhao.setEnabled(false);
            et_remark.setEnabled(false);
            imgBtn_addshangping.setEnabled(false);
            iv_shop.setVisibility(View.GONE);
            iv_customer.setVisibility(View.GONE);
            imgBtn_addshangping.setVisibility(View.INVISIBLE);
            imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
            imgBtn_quickaddware.setVisibility(View.INVISIBLE);
        } else {
            // A user who did not create the note gets the same browse-only lock, and the options
            // button is hidden too, so submit, delete and discount changes cannot be reached.
            if (!epname.equals(custorderh.getOperant())) {
                //非制单人只能浏览单据
                lv_custorderhmodi.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
                adapter.setStatetag(statetag);
                tv_title.setText("浏览退货申请单");
                re_customer.setEnabled(false);
                re_shop.setEnabled(false);
                et_zibianhao.setEnabled(false);
                et_remark.setEnabled(false);
                imgBtn_addshangping.setEnabled(false);
                iv_shop.setVisibility(View.GONE);
                iv_customer.setVisibility(View.GONE);
                imgBtn_addshangping.setVisibility(View.INVISIBLE);
                imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
                imgBtn_quickaddware.setVisibility(View.INVISIBLE);
                imgBtn_options.setVisibility(View.GONE);
            }
        }
        tv_noteNumber.setText(noteNumber);
        tv_noteDate.setText(noteDate);
        et_zibianhao.setText(handNo);
        tv_custname.setText(custName);
        if (rolepublic != null) {
            // Takes the seventh character of the role string as a digit. For example, a seventh
            // character of '1' gives 1, which later shows the revoke entry. The string must be at
            // least seven characters long, with a digit at that spot.
            qxparam_revoke = Integer.parseInt(String.valueOf(rolepublic.charAt(6)));//第7位为撤单权限，1为有
        }
    }

    /**
     * Most events go to this activity's own overrides. The check boxes and swipe list get
     * anonymous listeners that change the query settings or open the line editor.
     */
    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        imgBtn_options.setOnClickListener(this);
        imgBtn_addshangping.setOnClickListener(this);
        imgBtn_quickaddware.setOnClickListener(this);
        re_shop.setOnClickListener(this);
        re_customer.setOnClickListener(this);
        lv_custorderhmodi.setOnItemClickListener(this);
        lv_custorderhmodi.setOnScrollListener(this);
        et_zibianhao.setOnEditorActionListener(this);
        et_remark.setOnEditorActionListener(this);
        imgBtn_scanbarcode.setOnClickListener(this);
        ll_detail.setOnClickListener(this);
        et_remark.setOnFocusChangeListener(this);
        et_zibianhao.setOnFocusChangeListener(this);
        // Shows or hides the panel with extra query controls; no data is reloaded.
        cb_more.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llyt_more.setVisibility(View.VISIBLE);
                } else {
                    llyt_more.setVisibility(View.GONE);
                }
            }
        });
        // 排序查询
        cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isSort = true;
                } else {
                    isSort = false;
                }
                page = 1;
                if (adapter != null) {
                    adapter.clear();
                    list.clear();
                    listCustorderm.clear();
                }
                new MyTask().execute();
            }
        });
        // 查询顺序方向
        cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    order = "asc";
                } else {
                    order = "desc";
                }
                page = 1;
                if (adapter != null) {
                    list.clear();
                    listCustorderm.clear();
                    adapter.notifyDataSetChanged();
                }
                new MyTask().execute();
            }
        });

        // A tap on a row's front view first closes any swiped-open row and then opens the line
        // editor with the same extras that onItemClick sends. The editor's result arrives in
        // onActivityResult.
        lv_custorderhmodi.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                lv_custorderhmodi.closeOpenedItems();
                Intent intent = new Intent(ApplyOfReturnModiActivity.this, WareoutmModi2Activity.class);
                intent.putExtra("accid", accid);
                intent.putExtra("note", note);
                intent.putExtra("position", position);
                intent.putExtra("prov_pricetype", prov_pricetype);
                intent.putExtra("prov_discount", prov_discount);
                Custorderm custorderm = (Custorderm) lv_custorderhmodi.getItemAtPosition(position);
                String custordermid = custorderm.getId();
                intent.putExtra("statetag", statetag);
                intent.putExtra("flag", flag);
                intent.putExtra("custorderm", custorderm);
                intent.putExtra("custordermid", custordermid);
                intent.putExtra("custid", custid);
                intent.putExtra("quick_flag", quick_flag);
                intent.putExtra("wareid", custorderm.getWareid());
                intent.putExtra("operant",operant);
                startActivityForResult(intent, 0);
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                super.onStartOpen(position, action, right);
                //设置滑动打开后item的偏移量
                lv_custorderhmodi.setOffsetLeft(BaseTools.getWindowsWidth(ApplyOfReturnModiActivity.this) - getResources().getDimension(R.dimen.item_btn_width));
            }
        });
    }


    /**
     * The first time either text field gains focus, one soft-keyboard monitor is installed on the
     * root layout. The null check keeps later focus changes from adding more.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == et_remark.getId()) {
            if (onGlobalLayoutListener == null) {
                onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
            }
        } else if (v.getId() == et_zibianhao.getId()) {
            if (onGlobalLayoutListener == null) {
                onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
            }
        }
    }

    /**
     * Called by the keyboard monitor. When the keyboard hides, the hand number and remark are
     * saved at once (mode 3). If neither changed, rightNowSave returns without a request.
     */
    @Override
    public void hasShow(boolean isShow) {
        if (isShow) {
            Log.v("hasShow", "软键盘弹出");
        } else {
            //保存自编号或者备注
            rightNowSave(3);
        }
    }

    /**
     * Add, barcode and quick-add need a chosen customer, recognised by a non-empty name and a
     * known customer id. Every child screen is started with request code 0, and onActivityResult
     * tells the outcomes apart by result code.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The customer picker returns result code 31 with the chosen customer, which
            // onActivityResult saves right away.
            case R.id.re_wareouth_add_customer:
                //选择客户
                Intent it3 = new Intent(this, CustomerHelpActivity.class);
                it3.putExtra("accid", accid);
                it3.putExtra("isVisible", true);
                startActivityForResult(it3, 0);
                break;
            case R.id.img_wareouth_add_add:
                custname = tv_custname.getText().toString();
                if (!TextUtils.isEmpty(custname) && custid != null) {
                    Intent intent = new Intent(this, WaremQuickAdd2Activity.class);
                    intent.putExtra("quick_flag", quick_flag);// 标记
                    intent.putExtra("note", note);
                    intent.putExtra("prov_pricetype", prov_pricetype);
                    intent.putExtra("prov_discount", prov_discount);
                    intent.putExtra("custid", custid);
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(this, "请先选择客户", Toast.LENGTH_SHORT).show();
                }
                break;
            // The barcode screen receives only the shown note number string, not the {id, number,
            // date} array that the other screens get.
            case R.id.img_wareouth_add_barcode:
                custname = tv_custname.getText().toString();
                String noteno = tv_noteNumber.getText().toString();
                if (TextUtils.isEmpty(noteno)) {
                    Toast.makeText(this, "单据号为空,请重新进入！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (!TextUtils.isEmpty(custname) && custid != null) {
                        Intent intent = new Intent(this, WareinScanbarcodeActivity.class);
                        intent.putExtra("note", noteno);
                        intent.putExtra("prov_pricetype", prov_pricetype);
                        intent.putExtra("prov_discount", prov_discount);
                        intent.putExtra("scanBarcode_flag", scanBarcode_flag);// 标记
                        startActivityForResult(intent, 0);
                    } else {
                        Toast.makeText(this, "请先选择客户", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.img_wareouth_add_quickadd:
                String custname2 = tv_custname.getText().toString();
                // Quick add sends the hand number and remark only when they differ from the saved
                // values. For example, with lastHandno "A1" and a field typed as "a1", uppercasing
                // gives "A1", so "" is sent and lastHandno is cleared. The remark is compared as
                // typed but sent uppercased.
                if (TextUtils.isEmpty(custname2) || custid.equals("0")) {
                    Toast.makeText(this, "请先选择客户信息", Toast.LENGTH_SHORT).show();
                } else {
                    String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
                    String remark = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
                    if (!TextUtils.isEmpty(handno) && handno.equals(lastHandno)) {
                        handno = "";
                        lastHandno = "";
                    }
                    if (!TextUtils.isEmpty(remark) && et_remark.getText().toString().trim().replace(" ", "").equals(lastRemark)) {
                        remark = "";
                        lastRemark = "";
                    }
                    Intent intt = new Intent(this,
                            WaremQuickAddActivity.class);
                    intt.putExtra("prov_pricetype", prov_pricetype);
                    intt.putExtra("prov_discount", prov_discount);
                    intt.putExtra("quick_flag", quick_flag);
                    intt.putExtra("note", note);
                    intt.putExtra("custid", custid);
                    intt.putExtra("handno", handno);
                    intt.putExtra("remark", remark);
                    startActivityForResult(intt, 0);
                }
                break;
            case R.id.img_common_back_option:
                onBackPressed();
                break;
            case R.id.img_common_options_option:
                // The popup is built on first use. Later taps dismiss it if it is already showing,
                // and showAsDropDown then shows it again under the options button.
                getPopuoWindowInstance();
                mPopupWindow.showAsDropDown(v);
                break;
            // Submission needs the note's id, number and date, a chosen customer and at least one
            // loaded line, and then a confirmation (dialog mode 1). getCount counts the adapter's
            // rows only, so the footer is not included.
            case R.id.re_tijiao:
                mPopupWindow.dismiss();
                final String noteid = note[0];
                final String notenos = note[1];
                final String notedate = note[2];
                final String cust = tv_custname.getText().toString();
                if (noteid != null && notenos != null && notedate != null) {
                    if (!TextUtils.isEmpty(cust) && custid != null) {
                        if (adapter.getCount() == 0) {
                            Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
                        } else {
                            showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
                        }
                    } else {
                        Toast.makeText(this, "请选择客户资料", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.re_shanchu:
                mPopupWindow.dismiss();
                showDialog(2, "单据删除后不能恢复,是否继续删除？");
                break;
            case R.id.re_update_discount:
                mPopupWindow.dismiss();
                showUpdateDialog();
                break;
            case R.id.re_note_revoke:
                mPopupWindow.dismiss();
                showDialog(3, "是否确定撤单？");
                break;

            // Printing needs the header from GetNoteInfoTask. Before it is sent, the header gets
            // the current quantity and money totals as text.
            case R.id.re_dayin:
                mPopupWindow.dismiss();
                if (custorder == null) {
                    Toast.makeText(this, "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Below API 18 (JELLY_BEAN_MR2) the smaller Bluetooth scan screen is used; from
                // API 18 on, ScanBluetoothActivity is used. Both receive the same header and TAG
                // value.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Intent intent = new Intent();
                    intent.setClass(ApplyOfReturnModiActivity.this, MinScanBluetoothActivity.class);
                    custorder.setTotalamt(finalSum + "");
                    custorder.setTotalcurr(finalMoney + "");
                    intent.putExtra("CUSTORDER", custorder);
                    intent.putExtra("TAG", 1308);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(ApplyOfReturnModiActivity.this, ScanBluetoothActivity.class);
                    custorder.setTotalamt(finalSum + "");
                    custorder.setTotalcurr(finalMoney + "");
                    intent.putExtra("CUSTORDER", custorder);
                    intent.putExtra("TAG", 1308);
                    startActivity(intent);
                }
                break;
            // Uses the same program id as the TAG passed to the print screens. The printer screen
            // answers with result code 38, carrying address, port and printer id.
            case R.id.re_note_settingprinter:
                mPopupWindow.dismiss();
                Intent intent2 = new Intent();
                intent2.setClass(ApplyOfReturnModiActivity.this, SettingPrinterActivity.class);
                intent2.putExtra("PROGID", "1308");
                startActivityForResult(intent2, 0);
                break;
        }
    }

    /**
     * Unless the note is read-only, the list screen gets a rebuilt header on the way back. It
     * carries the totals as currently shown, the shown customer name, the loaded operator and the
     * intent's state tag, so that row can refresh.
     */
    @Override
    public void onBackPressed() {
        if (!statetag.equals("1")) {
            final String noteid = note[0];
            final String noteno = note[1];
            final String notedate = note[2];
            et_zibianhao.getText().toString();
            String statetag = custorderh.getStatetag();
            String cust = tv_custname.getText().toString();
            String totalamt = tv_showSumAmount.getText().toString();
            String totalcurr = tv_showTotalMoney.getText().toString();
            Intent it = new Intent();
            it.setAction("action.custorderhmodi.back");
            Custorderh custorderh = new Custorderh(noteid, noteno, accid, notedate, operant, statetag, totalamt, totalcurr, cust);
            it.putExtra("position", position);
            it.putExtra("custorderh", custorderh);
            sendBroadcast(it);
        }
        super.onBackPressed();

    }

    // 软键盘处理事件
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both Done and Next save the header fields. Returning false lets the keyboard's default
        // action, such as moving focus, still happen.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            //保存自编号或者备注
            rightNowSave(3);
        } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
            //保存自编号或者备注
            rightNowSave(3);
        }
        return false;
    }

    /**
     * All children are started with request code 0, so the result code alone picks the branch.
     * RESULT_OK and 5 reload the lines from page 1. 31 applies and saves a picked customer. 38
     * stores printer settings. AAD_COMMIT_FLAG closes this screen too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                page = 1;
                listCustorderm.clear();
                list.clear();
                adapter.notifyDataSetChanged();
                new MyTask().execute();
                break;
            // The picked customer's price type and discount replace the current ones. The customer
            // is then saved with mode 2, which re-prices every line with that discount once the
            // server accepts it.
            case 31:
                Customer cust = (Customer) data.getSerializableExtra("customer");
                prov_pricetype = cust.getPricetype();
                prov_discount = cust.getDiscount();
                custid = cust.getCustid();
                custname = cust.getCustname();
                tv_custname.setText(custname);
                if (custid != null && !custid.equals("")) {
                    rightNowSave(2);
                } else {
                    Toast.makeText(this, "获取客户资料失败,请重新选择客户", Toast.LENGTH_SHORT).show();
                }
                break;
            case 38:
                ipstr = data.getStringExtra("ipstr");
                port = data.getIntExtra("port", 0);
                prtid = data.getStringExtra("prtid");
                break;
            case 5:
                page = 1;
                listCustorderm.clear();
                list.clear();
                adapter.notifyDataSetChanged();
                new MyTask().execute();
                break;
            case AAD_COMMIT_FLAG:
                setResult(AAD_COMMIT_FLAG);
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Clicks on the footer are ignored. For a row, its swipe delete button is hidden and disabled
     * before the line editor opens with this note's pricing, customer and operator.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == footer) {
            return;
        }
        //隐藏删除按钮
        RelativeLayout btn_del = (RelativeLayout) view.findViewById(R.id.id_back);
        btn_del.setVisibility(View.GONE);
        btn_del.setEnabled(false);
        Intent intent = new Intent(this, WareoutmModi2Activity.class);
        intent.putExtra("accid", accid);
        intent.putExtra("note", note);
        intent.putExtra("position", position);
        intent.putExtra("prov_pricetype", prov_pricetype);
        intent.putExtra("prov_discount", prov_discount);
        Custorderm custorderm = (Custorderm) lv_custorderhmodi.getItemAtPosition(position);
        String custordermid = custorderm.getId();
        intent.putExtra("statetag", statetag);
        intent.putExtra("flag", flag);
        intent.putExtra("custorderm", custorderm);
        intent.putExtra("custordermid", custordermid);
        intent.putExtra("custid", custid);
        intent.putExtra("quick_flag", quick_flag);
        intent.putExtra("wareid", custorderm.getWareid());
        intent.putExtra("operant", operant);
        startActivityForResult(intent, 0);
    }

    /**
     * lastVisibleItem is one past the last visible index. For example, 11 visible rows from index
     * 10 give 21, which equals a totalItemCount of 21 when the footer is the last thing on screen.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        this.totalItemCount = totalItemCount;
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    /**
     * A new page is requested only when scrolling stops at the very end and no load is running.
     * The footer's loading layout is shown first.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (lastVisibleItem == totalItemCount
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (isLoading) {
            } else {
                // 小于当前查询总的条数情况下，加载下一页
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }
    }

    /**
     * When every server row is already shown, for example 20 of 20, loading stops with a notice.
     * Otherwise MyTask fetches `page` and appends it to the rows already shown.
     */
    private void onLoad() {
        if (showNumber == finaltotal) {
            isLoading = false;
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    private void getPopuoWindowInstance() {
        if (null != mPopupWindow) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } else {
            initPopupWindow();
        }
    }

    /**
     * All menu entries send clicks to onClick. For read-only notes, submit, delete and discount
     * change are hidden, while print and printer settings are shown. Revoke is shown when levelid
     * is "0" or the role string grants it.
     */
    private void initPopupWindow() {
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
        mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        mPopupWindow.setBackgroundDrawable(cd);
        re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
        re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
        re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
        re_update_discount = (RelativeLayout) popupWindow.findViewById(R.id.re_update_discount);
        re_setprinter = (RelativeLayout) popupWindow.findViewById(R.id.re_note_settingprinter);
        re_revoke = (RelativeLayout) popupWindow.findViewById(R.id.re_note_revoke);
        re_update_discount.setOnClickListener(this);
        re_revoke.setOnClickListener(this);
        re_tijiao.setOnClickListener(this);
        re_shanchu.setOnClickListener(this);
        re_dayin.setOnClickListener(this);
        re_setprinter.setOnClickListener(this);
        if (statetag.equals("1")) {
            if (levelid.equals("0") || qxparam_revoke == 1) {//撤销
                re_revoke.setVisibility(View.VISIBLE);
            }
            re_setprinter.setVisibility(View.VISIBLE);
            re_dayin.setVisibility(View.VISIBLE);
            re_shanchu.setVisibility(View.GONE);
            re_tijiao.setVisibility(View.GONE);
            re_update_discount.setVisibility(View.GONE);
        }
    }

    /**
     * The field values are read on the UI thread before the worker starts. The update request
     * marks the note with state "1", records epname as operator and sends the shown totals; custid
     * is added only when it is non-empty.
     */
    private void commit() {
        final String noteid = note[0];
        final String noteno = note[1];
        final String notedate = note[2];
        final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
        final String remark = et_remark.getText().toString().trim().replace(" ", "");
        final String cust = tv_custname.getText().toString();
        final String totalamt = tv_showSumAmount.getText().toString();
        final String totalcurr = tv_showTotalMoney.getText().toString();
        new Thread(new Runnable() {//修改单据后台状态(提交)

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
                    if (!TextUtils.isEmpty(custid)) {
                        jsonObject.put("custid", custid);
                    }
                    String response = HttpUtils.doPost("updaterefundaskhbyid", jsonObject, 0);
                    JSONObject json = new JSONObject(response);
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(ApplyOfReturnModiActivity.this, accid, accname, syserror);
                            }
                        });
                    } else {
                        int result = json.getInt("result");
                        // On success the list screen is told through a commit broadcast with the
                        // updated header and `position`, and this screen closes.
                        if (result == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ApplyOfReturnModiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                    Intent it = new Intent();
                                    Custorderh custorderh = new Custorderh(noteid, noteno, accid, notedate, epname, "1", totalamt, totalcurr, cust);
                                    it.putExtra("custorderh", custorderh);
                                    it.putExtra("position", position);
                                    it.setAction("action.custorderhmodi.commit");
                                    sendBroadcast(it);
                                    finish();
                                }
                            });
                        } else {
                            // A result other than 1 shows the server's "msg". A "syserror" key
                            // shows the shared prompt dialog, and any exception, including a parse
                            // failure, shows the generic network toast.
                            final String msg = json.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ApplyOfReturnModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * The dialog cannot be cancelled by tapping outside it. Confirming sends mode 1 to commit and
     * mode 2 to delete; any other mode, in practice 3, goes to revoke.
     */
    public void showDialog(final int flag, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {//1为提交，2为删除,3为撤单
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
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Uses the noteId and noteNumber fields, which the header load may have refreshed, and not the
     * `note` array used by submit and delete. On success it broadcasts the operator, the shown
     * totals and `position`, then closes.
     */
    protected void revoke() {
        new Thread(new Runnable() {//修改单据后台状态(撤单)
            @Override
            public void run() {
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("id", noteId);
                    jsonObject.put("noteno", noteNumber);
                    String response = HttpUtils.doPost("refundaskhcancel", jsonObject, 0);
                    JSONObject json = new JSONObject(response);
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(ApplyOfReturnModiActivity.this, accid, accname, syserror);
                            }
                        });
                    } else {
                        int result = json.getInt("result");
                        if (result == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    String totalamt = tv_showSumAmount.getText().toString();
                                    String totalcurr = tv_showTotalMoney.getText().toString();
                                    Toast.makeText(ApplyOfReturnModiActivity.this, "撤单成功", Toast.LENGTH_SHORT).show();
                                    Intent it = new Intent();
                                    it.putExtra("operant", operant);
                                    it.putExtra("position", position);
                                    it.putExtra("totalamt", totalamt);
                                    it.putExtra("totalcurr", totalcurr);
                                    it.setAction("action.custorderhmodi.revoke");
                                    sendBroadcast(it);
                                    finish();
                                }
                            });
                        } else {
                            final String msg = json.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ApplyOfReturnModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * A local dialog shadows the loading-dialog field here. It closes only when the entered
     * discount passes all checks, and is then followed by changeDiscount.
     */
    private void showUpdateDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_update_discount);
        final EditText et = (EditText) dialog.findViewById(R.id.et_custom_update_discount);
        Button btn = (Button) dialog.findViewById(R.id.btn_custom_update_discount);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newDiscount = et.getText().toString().trim().replace(" ", "");
                if (!TextUtils.isEmpty(newDiscount)) {
                    // Accepted inputs are "0", "1", or "0." followed by at least one character.
                    // For example, "0.85" passes every check, while "1.2" and "10" fail the
                    // leading-'0' rule and "0." fails on its own. An input that starts with '.' is
                    // rejected before the first character is parsed as a digit.
                    if (newDiscount.equals(".") || newDiscount.charAt(0) == '.') {
                        Toast.makeText(ApplyOfReturnModiActivity.this, "请输入正确的折扣格式！", Toast.LENGTH_SHORT).show();
                        et.setText("");
                    } else {
                        String first = Character.toString(newDiscount.charAt(0));
                        int firstDigit = Integer.parseInt(first);
                        if (firstDigit > 1) {
                            et.setText("");
                            Toast.makeText(ApplyOfReturnModiActivity.this, "请输入小于1的折扣数", Toast.LENGTH_SHORT).show();
                        } else {
                            if (newDiscount.length() > 1) {
                                if (newDiscount.charAt(0) != '0') {
                                    et.setText("");
                                    Toast.makeText(ApplyOfReturnModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (newDiscount.charAt(1) != '.') {
                                    et.setText("");
                                    Toast.makeText(ApplyOfReturnModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (newDiscount.equals("0.")) {
                                    et.setText("");
                                    Toast.makeText(ApplyOfReturnModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            dialog.dismiss();
                            changeDiscount(newDiscount);
                        }
                    }
                } else {
                    Toast.makeText(ApplyOfReturnModiActivity.this, "请输入将要修改的折扣！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * The totals are captured before the request so the delete broadcast can carry them. Its
     * header holds only the totals, along with `position`.
     */
    private void delete() {
        final String noteid = note[0];
        final String noteno = note[1];
        final String totalamt = tv_showSumAmount.getText().toString();
        final String totalcurr = tv_showTotalMoney.getText().toString();
        new Thread(new Runnable() {//修改单据后台状态(删除)
            @Override
            public void run() {
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("id", noteid);
                    jsonObject.put("noteno", noteno);
                    String response = HttpUtils.doPost("delrefundaskhbyid", jsonObject, 0);
                    JSONObject json = new JSONObject(response);
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(ApplyOfReturnModiActivity.this, accid, accname, syserror);
                            }
                        });
                    } else {
                        int result = json.getInt("result");
                        if (result == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ApplyOfReturnModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    Custorderh custorderh = new Custorderh();
                                    custorderh.setTotalamt(totalamt);
                                    custorderh.setTotalcurr(totalcurr);
                                    intent.putExtra("custorderh", custorderh);
                                    intent.putExtra("position", position);
                                    intent.setAction("action.custorderhmodi.delete");
                                    sendBroadcast(intent);
                                    finish();
                                }
                            });
                        } else {
                            final String msg = json.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ApplyOfReturnModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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

    // 系统数值以及显示
    public void showNumber() {
        // Writes the shown row count, the server row total, the quantity sum, the SKC count and
        // the money total to the summary views.
        tv_showRecord.setText(showNumber + "");
        tv_totalRecord.setText(finaltotal + "");
        tv_showSumAmount.setText(finalSum + "");
        //SKC
        tv_showSKC.setText(finalSKC + "");
        //保留价格两位小数
        String mFinalMoney = ArithUtils.convert(finalMoney);
        // Pads the money to two decimals when the converted text has exactly one digit after its
        // last dot. For example, "12.5" gives 4 - 2 - 1 = 1, so "12.50" is shown.
        if (mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1 == 1) {
            tv_showTotalMoney.setText(mFinalMoney + "0");
        } else {
            tv_showTotalMoney.setText(mFinalMoney);
        }
    }

    // 删除后动态修改总记录以及总金额
    @Override
    public void showNumberChanged() {
        // Called after a row is removed through the base activity. page steps back by one but
        // never goes below 0, the counts drop by one, and quantity and money are read again from
        // the adapter in mode 3.
        super.showNumberChanged();
        if (page == 0) {
            page = 0;
        } else {
            page--;
        }
        showNumber--;
        finaltotal--;
        finalSum = adapter.getTotalAmount(3);
        finalMoney = adapter.getTotalMoney(3);
        showNumber();
    }

    // <子线程>获取单据明细列表
    ArrayList<Custorderm> listCustorderm = new ArrayList<Custorderm>();

    /**
     * Loads one page of detail lines and appends it to the rows already shown. Shared state
     * written in the background (page, finaltotal, finalSum, finalMoney) is read back on the UI
     * thread in onPostExecute.
     */
    class MyTask extends AsyncTask<String, Void, ArrayList<Custorderm>> {

        /**
         * A copy of the rows shown when the task starts, so a page is appended to them and not
         * sent alone.
         */
        private ArrayList<Custorderm> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // The copy is taken on the UI thread before the background step, so later changes to
            // `list` do not affect this load.
            rows = new ArrayList<Custorderm>(list);
        }

        /**
         * Closes the loading dialog and clears the reference, so showProgressBar creates a fresh
         * one next time.
         */
        @Override
        protected void onPostExecute(ArrayList<Custorderm> result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
            if (result != null) {
                // Keeps the first row for each id. For example, ids [A, B, A, C] become [A, B, C].
                // j runs downward from the end, so a removal never shifts a row that has not been
                // checked yet.
                for (int i = 0; i < result.size(); i++) {
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getId().equals(result.get(j).getId())) {
                            result.remove(j);
                        }
                    }
                }
                // After the first load, list refers to the same object as the adapter. Clearing
                // list empties both.
                list = result;
                // showNumber becomes the number of unique rows after the merge, which onLoad later
                // compares with the server's total.
                showNumber = result.size();
                if (adapter == null) {
                    adapter = new CustordermAdapter(ApplyOfReturnModiActivity.this, result, lv_custorderhmodi, scanBarcode_flag);
                    lv_custorderhmodi.setAdapter(adapter);
                    showNumber();
                    isLoading = false;
                } else {
                    adapter.onDataChange(result);
                    showNumber();
                    isLoading = false;
                    // 隐藏脚布局
                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                }
            } else {
                // A null result (server error, zero rows or an exception) keeps the current rows.
                // The count, spinner and loading flag are still reset so scrolling can retry.
                showNumber = list.size();
                showNumber();
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            }
        }

        /**
         * Requests page `page` of Constants.ROWS rows, sorted by id in the chosen direction, with
         * "sortid" only while isSort is set. The server's totals replace the counters first. page
         * advances only when at least one row exists, and null is returned on a server error, on
         * zero rows or on an exception.
         */
        @Override
        protected ArrayList<Custorderm> doInBackground(String... params) {
            showProgressBar();
            String fieldlist = "a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
            JSONObject json = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("noteno", noteNumber);
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("sizenum", 0);
                jsonObject.put("sort", "id");
                jsonObject.put("order", order);
                jsonObject.put("fieldlist", fieldlist);
                if (isSort) {
                    jsonObject.put("sortid", 1);
                }
                String response = HttpUtils.doPost("refundaskmcolorsumlist", jsonObject, 0);
                json = new JSONObject(response);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ApplyOfReturnModiActivity.this, accid, accname, syserror);
                        }
                    });
                } else {
                    finaltotal = json.getInt("total");//返回总记录数
                    finalSum = json.getInt("totalamt"); // 返回总数量
                    // The money total is stored after ArithUtils.format is applied to the server's
                    // double.
                    finalMoney = ArithUtils.format(json.getDouble("totalcurr")); // 返回总金额

                    if (finaltotal >= 1) {
                        page++;
                        JSONArray jsonArray = json.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            String id = obj.getString("ID");
                            String noteno = noteNumber;
                            String wareid = obj.getString("WAREID");
                            String warename = obj.getString("WARENAME");
                            String colorid = obj.getString("COLORID");
                            // Size id and size name are always empty, because this query returns
                            // one row per ware and colour.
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
                            Custorderm custorderm = new Custorderm(id, noteno, accid, wareid, colorid, sizeid, amount, discount, wareunit, curr, price0, warename, colorname, sizename, wareno);
                            custorderm.setImagename(imagename0);
                            custorderm.setPrice(price);
                            rows.add(custorderm);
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


    // 获取单据信息
    class GetNoteInfoTask extends AsyncTask<String, Void, Custorderh> {
        /**
         * A null result means the header was not loaded: the fields keep their intent values and
         * printing stays blocked. On success the views are filled, and lastRemark and lastHandno
         * are seeded so the next save compares against the server's copy.
         */
        @Override
        protected void onPostExecute(Custorderh result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
            if (result == null) {
                Toast.makeText(ApplyOfReturnModiActivity.this, "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
            } else {
                tv_noteDate.setText(result.getNotedate());
                tv_custname.setText(result.getCustname());
                et_zibianhao.setText(result.getHandno());
                tv_noteNumber.setText(result.getNoteno());
                et_remark.setText(result.getRemark());
                lastRemark = result.getRemark();
                lastHandno = result.getHandno();

            }
        }

        /**
         * Only a reply with exactly one row is used. That row refreshes id, number, account,
         * customer id, operator, state tag, pricing and ISTODAY in the shared fields, and builds
         * the header object used for printing and the UI.
         */
        @Override
        protected Custorderh doInBackground(String... params) {
            showProgressBar();
            String fieldlist = "a.id,a.noteno,a.accid,a.notedate,a.custid,a.remark,b.custname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,b.tel,b.address";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("id", noteId);
                jsonObject.put("noteno", noteNumber);
                jsonObject.put("fieldlist", fieldlist);
                String response = HttpUtils.doPost("getrefundaskhbyid", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ApplyOfReturnModiActivity.this, accid, accname, syserror);
                        }
                    });
                } else {
                    int total = json.getInt("total");
                    JSONArray rows = json.getJSONArray("rows");
                    if (total == 1) {
                        JSONObject obj = rows.getJSONObject(0);
                        noteId = obj.getString("ID");
                        noteNumber = obj.getString("NOTENO");
                        accid = obj.getString("ACCID");
                        String notedate = obj.getString("NOTEDATE");
                        custid = obj.getString("CUSTID");
                        String custname = obj.getString("CUSTNAME");
                        String handno = obj.getString("HANDNO");
                        operant = obj.getString("OPERANT");
                        statetag = obj.getString("STATETAG");
                        prov_pricetype = obj.getString("PRICETYPE");
                        prov_discount = obj.getString("DISCOUNT");
                        isToday = obj.getString("ISTODAY");
                        String remark = obj.getString("REMARK");
                        String address = obj.getString("ADDRESS");
                        String tel = obj.getString("TEL");
                        custorder = new Custorderh();
                        custorder.setNoteno(noteNumber);
                        custorder.setNotedate(notedate);
                        custorder.setCustname(custname);
                        custorder.setHandno(handno);
                        custorder.setIsToday(isToday);
                        custorder.setRemark(remark);
                        custorder.setAddress(address);
                        custorder.setOperant(operant);
                        custorder.setTel(tel);
                        return custorder;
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
     * @param flag 标识，是保存客户，还是保存自编号和备注
     */
    private void rightNowSave(int flag) {
        // Mode 2 saves the customer and mode 3 saves the hand number and remark. In mode 3 the
        // hand number is uppercased and stripped of spaces, while the remark only loses spaces.
        // Nulls become "" so the comparisons below work, and the request is skipped when both
        // equal their saved values.
        final String noteid = note[0];
        final String noteno = note[1];
        if(flag == 3){//保存修改单号和备注
            handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
            remark = et_remark.getText().toString().trim().replace(" ", "");
            // When both fields are empty with nothing saved before nothing is sent. Clearing both
            // saved fields is sent.
            if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
                    && TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {
                return;
            } else {
                if (TextUtils.isEmpty(lastHandno)){
                    lastHandno = "";
                }
                if (TextUtils.isEmpty(lastRemark)){
                    lastRemark = "";
                }
                if (TextUtils.isEmpty(handno)){
                    handno = "";
                }
                if (TextUtils.isEmpty(remark)){
                    remark = "";
                }
                if (lastHandno.equals(handno) && lastRemark.equals(remark)) {
                    return;
                }
                // Only changed fields are sent. For example, with saved "A1"/"x" and current
                // "A1"/"y", isSameHandno is true and the request carries only the remark.
                isSameHandno = lastHandno.equals(handno);
                isSameRemark = lastRemark.equals(remark);
            }
        }
        new Thread(new Runnable() {
            private String message;

            @Override
            public void run() {
                showProgressBar();
                JSONObject json;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("id", noteid);
                    jsonObject.put("noteno", noteno);
                    // Any mode other than 2 or 3 would send only the id and number.
                    if (flag == 2) {
                        change_tag = 1;
                        jsonObject.put("custid", custid);
                    } else if(flag == 3) {
                        change_tag = 0;
                        if(!isSameHandno) {
                            jsonObject.put("handno", handno);
                        }
                        if(!isSameRemark) {
                            jsonObject.put("remark", remark);
                        }
                    }
                    String response = HttpUtils.doPost("updaterefundaskhbyid", jsonObject, 0);
                    json = new JSONObject(response);
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(ApplyOfReturnModiActivity.this, accid, accname, syserror);
                            }
                        });
                    } else {
                        int result = json.getInt("result");
                        if (result == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }
                            });
                            // The saved copies move forward only after the server accepts the
                            // change, so a failed save is tried again on the next trigger.
                            if(flag == 3) {
                                //将上一次保存的值备份
                                lastHandno = handno;
                                lastRemark = remark;
                            }
                            // After a customer change, every line is re-priced with the new
                            // customer's discount. That starts another request, which reloads the
                            // lines when it succeeds.
                            if (change_tag == 1) {
                                changeDiscount(prov_discount);
                            }
                        } else {
                            message = json.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ApplyOfReturnModiActivity.this, message, Toast.LENGTH_SHORT).show();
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
     * Applies one discount to every line of the note, identified only by note number. On success
     * the lines reload from page 1, and the next MyTask.onPostExecute closes the loading dialog.
     */
    protected void changeDiscount(final String discount) {
        String s = note[0];
        final String noteno = note[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("noteno", noteno);
                    jsonObject.put("discount", discount);
                    String response = HttpUtils.doPost("changerefundaskmdisc", jsonObject, 0);
                    JSONObject json = new JSONObject(response);
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(ApplyOfReturnModiActivity.this, accid, accname, syserror);
                            }
                        });
                    } else {
                        int result = json.getInt("result");
                        if (result == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ApplyOfReturnModiActivity.this, "操作完成", Toast.LENGTH_SHORT).show();
                                    page = 1;
                                    adapter.clear();
                                    list.clear();
                                    listCustorderm.clear();
                                    new MyTask().execute();
                                }
                            });
                        } else {
                            final String msg = json.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ApplyOfReturnModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * Can be called from any thread, because the work is posted to the UI thread. It reuses the
     * current loading dialog or creates one when the field is null, and does not show a dialog
     * that is already on screen again.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(ApplyOfReturnModiActivity.this);
                    dialog.show();
                } else {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * Keeps the counters right without a reload. Each action records the adapter's totals before
     * and after the change and applies the difference to the server-wide totals, which also count
     * pages not yet loaded.
     */
    class MybroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // For example, with finalSum 50 and the adapter's amount going from 20 to 23 after the
            // add, finalSum becomes 53. finaltotal grows by one, and showNumber is the count
            // returned by addItem.
            if (action.equals("action.custordermadd")) {
                Custorderm custorderm = (Custorderm) intent.getSerializableExtra("custorderm");
                int oldSum = adapter.getTotalAmount(1);
                double oldMoney = adapter.getTotalMoney(1);
                showNumber = adapter.addItem(custorderm);
                finaltotal = finaltotal + 1;
                finalSum = finalSum + adapter.getTotalAmount(1) - oldSum;
                finalMoney = finalMoney + adapter.getTotalMoney(1) - oldMoney;
                showNumber();
            } else if (action.equals("action.custordermmodi")) {
                Custorderm custorderm = (Custorderm) intent.getSerializableExtra("custorderm");
                int position = intent.getIntExtra("position", 0);
                boolean isChecked = intent.getBooleanExtra("isChecked", false);
                // A checked flag from the editor asks for a full reload from page 1. Otherwise the
                // changed row is replaced at its position and the totals move by the difference.
                if (isChecked) {
                    page = 1;
                    listCustorderm.clear();
                    list.clear();
                    adapter.clear();
                    new MyTask().execute();
                } else {
                    int oldSum = adapter.getTotalAmount(2);
                    double oldMoney = adapter.getTotalMoney(2);
                    showNumber = adapter.upData(position, custorderm);
                    finalSum = finalSum + adapter.getTotalAmount(2) - oldSum;
                    finalMoney = finalMoney + adapter.getTotalMoney(2) - oldMoney;
                    showNumber();
                }
            } else if (action.equals("action.custordermdelete")) {
                Custorderm serializableExtra = (Custorderm) intent.getSerializableExtra("custorderm");
                int position = intent.getIntExtra("position", 0);
                // A deleted row moves page back by one, never below 0, lowers the server row total
                // by one and adjusts the sums by the adapter's difference in mode 3.
                if (page == 0) {
                    page = 0;
                } else {
                    page--;
                }
                int oldSum = adapter.getTotalAmount(3);
                double oldMoney = adapter.getTotalMoney(3);
                showNumber = adapter.deleteData(position);
                finaltotal = finaltotal - 1;
                finalSum = finalSum + adapter.getTotalAmount(3) - oldSum;
                finalMoney = finalMoney + adapter.getTotalMoney(3) - oldMoney;
                showNumber();
            }
        }
    }


}
