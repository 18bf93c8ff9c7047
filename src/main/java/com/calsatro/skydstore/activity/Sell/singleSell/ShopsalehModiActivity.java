/*
 * Shows an existing retail sale note, received as a serialized Wareouth extra, and lets the user
 * edit, pay, submit, return, delete, revoke or print it, depending on its statetag and the user's
 * permission digits. On creation, background tasks load the note header, the first page of line
 * items and the printer parameters from the server; further pages load when the list is scrolled
 * to its end. Header edits (store, department, guest, hand number, remark) are saved at once
 * through rightNowSave, and a guest change then asks the server to reapply a discount through
 * changeDiscount, which reloads the list. Line changes made in child screens come back as
 * broadcasts that update the adapter and the footer totals, while actions that end editing are
 * broadcast to the list screen with the note's position before this screen finishes. Network work
 * runs on plain threads or AsyncTasks that share one progress dialog field and post UI updates
 * back to the main thread.
 */
package com.calsatro.skydstore.activity.Sell.singleSell;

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
import android.text.Editable;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.DepartMentHelpActivity;
import com.calsatro.skydstore.activity.GuestvipHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MinScanBluetoothActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.activity.SettingPrinterActivity;
import com.calsatro.skydstore.activity.ShopsalepayActivity;
import com.calsatro.skydstore.activity.ShopsalepayDetailActivity;
import com.calsatro.skydstore.activity.WareinScanbarcodeActivity;
import com.calsatro.skydstore.activity.WaremQuickAdd2Activity;
import com.calsatro.skydstore.activity.WaremQuickAddActivity;
import com.calsatro.skydstore.activity.WaresaleManActivity;
import com.calsatro.skydstore.adapter.ShopsalemAdapter;
import com.calsatro.skydstore.domain.GuestvipHelp;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.domain.WaresaleMan;
import com.calsatro.skydstore.httpUtil.HttpUtilRetrofit;
import com.calsatro.skydstore.httpUtil.httpinterface.HttpResult;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.BgPrintUtil;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.DataTools;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.KeyboardTools;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.ToastUtils;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopsalehModiActivity extends BaseActivity implements TextView.OnEditorActionListener,
        KeyboardTools.OnSoftKeyboardShowListener {

    /**
     * Result code the department picker returns. onActivityResult then reads the chosen Salecode
     * from the "depart" extra and saves it with rightNowSave(4).
     */
    private static final int RESULTCODE_DEPARTMENT = 7;

    /**
     * Passed unchanged as the "flag" extra to the pay, add, quick-add and line-edit screens.
     * Nothing in this class reads it back.
     */
    private static final String flag = "2";

    /**
     * Passed as the "quick_flag" extra to the add, quick-add and line-edit screens.
     */
    private static final String quick_flag = "4";

    /**
     * Passed as the "scanBarcode_flag" extra to the barcode scanning screen only.
     */
    private static final String scanBarcode_flag = "4";

    private ListView lv_wareouthmodi;

    private Button imgBtn_addshangping;

    private ImageButton imgBtn_vipbarcode;

    private Button imgBtn_quickaddware;

    private Button imgBtn_scanbarcode;

    private EditText et_remark;

    private EditText et_guestvipname;

    private EditText et_zibianhao;

    private Button btn_jiezhang_detail;

    private ImageButton imgBtn_back;

    private ImageButton imgBtn_options;

    private View footer;

    private String foot;

    private int fromCash; // 判断是否在收银台打开此界面：1：是；0：否

    /**
     * Row adapter built over list in initView. MyTask normally hands it new data through
     * onDataChange instead of creating a new adapter. The broadcast receiver asks it for row
     * counts and totals after single-row changes.
     */
    private ShopsalemAdapter adapter;

    /**
     * Rows shown so far. MyTask copies this list when it starts and replaces it with the merged
     * result. That is why every reload clears it and resets page to 1 first; otherwise the old
     * rows would stay in the copy.
     */
    private ArrayList<Wareoutm> list = new ArrayList<Wareoutm>();

    /**
     * Note number, first taken from the extra and then overwritten by GetNoteInfoTask. The list,
     * delete-row, revoke and print requests send it.
     */
    private String noteNumber;

    private String accid;

    private String epno;

    private String epid;

    private String epname;

    private String levelid;

    private RelativeLayout re_shop;

    private String houseid;

    private TextView tv_noteNumber;

    private TextView tv_noteDate;

    private TextView tv_shop;

    private RelativeLayout re_detail;

    private LinearLayout ll_hide;

    private CheckBox cb_hide;

    private LinearLayout ll_detail;

    /**
     * Operator name read from the server header. It is sent back with the back and revoke
     * broadcasts so the calling list can show it.
     */
    private String operant;

    private TextView tv_showRecord;

    private TextView tv_totalRecord;

    private TextView tv_showSumAmount;

    private TextView tv_showTotalMoney;

    private ImageButton imgBtn_vipno;

    /**
     * Index of this note in the calling list, taken from the extra (-1 when absent). Every
     * broadcast to that list echoes it so the right entry is updated or removed.
     */
    private int position;

    /**
     * Note state that drives editability: "0" editable, "1" paid, "3" submitted. It starts from
     * the extra, becomes "1" after a successful payment result and "3" after a successful submit.
     */
    private String statetag;

    /**
     * Note id, first from the extra and then replaced by the server header. The background print
     * request sends it.
     */
    private String noteId;

    private String noteDate;

    private String handNo;

    private String houseName;

    private ImageView iv_shop;

    private View re_guestvip;

    // ----------会员--------
    private TextView tv_vipno;

    private TextView tv_vipmobile;

    private TextView tv_vipbalcent;

    private TextView tv_vipbalcurr;

    private TextView tv_vipintegral;

    private TextView tv_viptype;

    private String guestid;

    private String guestname;

    private ImageView iv_guestvip;

    private PopupWindow mPopupWindow;

    private RelativeLayout re_shanchu;

    private RelativeLayout re_dayin;

    private RelativeLayout re_setting;

    private RelativeLayout re_saleman;

    private TextView tv_saleman;

    private ImageView iv_saleman;

    /**
     * Discount for new lines, sent to the add, scan and edit screens. It starts at "1" and is
     * replaced by the header's DISCOUNT and by a chosen guest's discount. A successful guest
     * removal sets it back to "1".
     */
    public String prov_discount = "1";

    /**
     * page is the next page MyTask asks for; it goes up by one after each response whose total is
     * at least 1. finaltotal is the server's row count, and paging stops once showNumber reaches
     * it.
     */
    private int page = 1, finaltotal = 0;

    /**
     * Total quantity shown in the footer. It is parsed as a whole number from the server's
     * totalamt, or taken from the adapter after a single-row broadcast.
     */
    private int finalSum = 0;

    private int finalSKC;

    /**
     * Total money shown in the footer and copied into wareouth for printing. It comes from the
     * server's totalcurr or from the adapter after a broadcast.
     */
    private double finalMoney = 0;

    private Object totalcurr;

    /**
     * Points value from the header's CENT field. It is shown in the guest integral text when the
     * header or a chosen guest fills that panel.
     */
    private String cent;

    private MybroadcastReceiver receiver;

    private String remark;

    /**
     * Price type passed to the barcode scan and line-edit screens. Nothing in this class changes
     * it.
     */
    public String prov_pricetype = "0";

    /**
     * Preferences named after progid. It is set only when GetPrintParamsTask gets a result, so
     * getPrintWay keeps the previous printWay while it is null.
     */
    private SharedPreferences sp;

    private RelativeLayout re_jiezhang;

    private RelativeLayout re_revoke;

    /**
     * Permission digits read in initView. qxparam_syt comes from index 16 of
     * MainActivity.qxpublic, and qxparam_revoke from index 6 of MainActivity.rolepublic. When
     * qxparam_syt is 1 the note is submitted to the cashier instead of paid here. When
     * qxparam_revoke is 1 a paid note can be revoked.
     */
    private int qxparam_syt, qxparam_revoke;

    private LayoutInflater inflater;

    /**
     * Hand number and remark last known to be saved on the server. rightNowSave(3) compares the
     * fields against them to skip unchanged saves, and quick-add blanks values that still equal
     * them.
     */
    private String lastHandno,lastRemark;

    private String handno;

    /**
     * True when the remark has not changed since the last save, so the flag-3 request leaves the
     * remark out.
     */
    private boolean isSameRemark;

    /**
     * True when the hand number has not changed since the last save, so the flag-3 request leaves
     * it out.
     */
    private boolean isSameHandno;

    /**
     * Stops a second page load from starting while one runs. onScrollStateChanged and
     * MyTask.onPreExecute set it. It is cleared when MyTask finishes or when onLoad finds that
     * every row is held.
     */
    private boolean isLoading;

    private int page2;

    private int lastVisibleItem;

    private int totalItemCount;

    /**
     * Number of rows currently held. onLoad compares it with finaltotal to decide whether more
     * pages exist.
     */
    private int showNumber;

    private String accname;

    private RelativeLayout re_bgPrinter;

    /**
     * Print mode read from preferences key "PrintClass": 0 shows the Bluetooth print row in the
     * popup, any other value shows the background print row.
     */
    private int printWay;

    private ImageButton imgBtn_vipdelete;

    private String key;

    private String quote;

    private boolean isChoiceVip;

    private RelativeLayout re_commit;

    private RelativeLayout root_layout;

    /**
     * Soft-keyboard monitor installed on root_layout the first time the hand number or remark
     * field changes focus. Its callback is hasShow, which saves those two fields when the keyboard
     * closes.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    private TextView tv_title;

    private RelativeLayout re_update_discount;

    /**
     * cb_sort toggles the sortid parameter and cb_sort2 toggles ascending or descending order.
     * Both restart the list from page 1.
     */
    private CheckBox cb_sort, cb_sort2;

    private ImageView iv_department;

    private String dptid;

    private TextView tv_department;

    private RelativeLayout re_department;

    private RelativeLayout re_remark;

    private RelativeLayout re_quit;

    /**
     * Shared progress dialog. showProgressBar creates it lazily. Many finishing handlers cancel it
     * and set it to null, so the next call creates a fresh one.
     */
    private Dialog dialog;

    private Button btn_shoukuan;

    /**
     * Payment breakdown, from the server header or from the pay screen's result. It is passed to
     * the payment detail screen and copied into wareouth for printing.
     */
    private String freecurr,checkcurr,zpaycurr,changecurr,jfcurr,usecent;

    /**
     * Set when the pay screen reports a completed payment while opened from the cash register.
     */
    private boolean isPay;

    /**
     * Note summary from the starting intent. It must be present, since initView reads its fields
     * at once. Its statetag keeps the state the note had when this screen opened.
     */
    private Wareouth wareouths;

    /**
     * Written by the save thread: 1 for a guest save and 0 for the other saves. The thread reads
     * it after the request to decide whether to reprice.
     */
    private int change_tag;

    /**
     * prtid and ipstr identify the printer, from getprintcs or from the printer settings result
     * (code 38). progid is the program id sent with print requests and used as the preferences
     * file name.
     */
    private String prtid, ipstr, progid = "1201";

    private int port;

    /**
     * When true, the list request adds sortid 1. order is "desc" until cb_sort2 is checked.
     */
    private boolean isSort = true;

    private String order = "desc";

    /**
     * Full header built by GetNoteInfoTask; it is null until that task succeeds. This is the copy
     * handed to the printers, so saves, payments, salesman choices and footer totals keep it
     * current.
     */
    private Wareouth wareouth;

    /**
     * Store image value from the chosen WareHouse. It is copied into wareouth after a successful
     * store save.
     */
    private String twobarimage;

    private Button btn_wareadd;

    private Button btn_giveup;

    /**
     * Id, number and date from the starting extra, in that order. It is not refreshed from the
     * server, so saves, submissions and child screens use the values the note was opened with.
     */
    private String[] note;

    /**
     * Cleared on each reload. When it holds rows, the first row's unit is sent to the pay screen.
     */
    ArrayList<Wareoutm> listWareoutm = new ArrayList<Wareoutm>();

    /**
     * Set when the guest delete icon is tapped. The next guest save then sends guestid "0", and
     * the save thread clears the flag whether the save succeeds or fails.
     */
    private boolean isDelelte;

    private Button btn_salezs;

    /**
     * initView must run first, since setListener and the tasks use the views, statetag and note
     * fields it sets. With plain execute(), AsyncTasks run one at a time in submission order on
     * API 11 and later. So the header request finishes before the line and print requests start,
     * and GetPrintParamsTask sees the houseid the header set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopsalehadd_new);
        initView();
        setListener();
        registerBroadcast();
        new GetNoteInfoTask().execute();
        new MyTask().execute();
        new GetPrintParamsTask().execute();
    }

    /**
     * Listens for the row add, modify and delete actions sent by the line screens. onDestroy
     * unregisters the same receiver instance.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.shopsalemadd");
        filter.addAction("action.shopsalemmodi");
        filter.addAction("action.shopsalemdelete");
        receiver = new MybroadcastReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Reads the user identity from MainActivity's static fields and the note from the extra. It
     * then binds the views and decides which controls stay usable from statetag, the operator and
     * qxparam_syt.
     */
    private void initView() {
        Intent it = getIntent();

        accname = MainActivity.accname;

        epno = MainActivity.epno;
        epid = MainActivity.epid;
        levelid = MainActivity.levelid;
        String qxpublic = MainActivity.qxpublic;
        fromCash = it.getIntExtra("fromCash", 0);
        accid = it.getStringExtra("accid");
        epname = it.getStringExtra("epname");
        position = it.getIntExtra("position", -1);
        // The cast extra must be present; every later read of wareouths assumes it is not null.
        wareouths = (Wareouth) it.getSerializableExtra("wareouth");
        statetag = wareouths.getStatetag();
        noteNumber = wareouths.getNoteno();
        noteId = wareouths.getNoteid();
        noteDate = wareouths.getNotedate();
        // The array is passed whole as the "note" extra to the add and edit screens, which receive
        // id, number and date together.
        note = new String[]{noteId, noteNumber, noteDate};
        handNo = wareouths.getHandno();

        root_layout = (RelativeLayout) findViewById(R.id.root_layout);

        tv_title = (TextView) findViewById(R.id.tv_common_title_option);
        tv_title.setText("修改零售单");

        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);

        imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);

        btn_wareadd = (Button) findViewById(R.id.btn_shopsaleh_add);

        btn_shoukuan = (Button) findViewById(R.id.btn_shopsaleh_shoukuan);

        btn_giveup = (Button) findViewById(R.id.btn_shopsaleh_giveup);

        btn_salezs = (Button) findViewById(R.id.btn_shopsale_xszs);
        // This screen hides btn_salezs, btn_wareadd and btn_giveup from the layout and zeroes the
        // pay button's margins, so the pay button sits alone in the bar.
        btn_salezs.setVisibility(View.GONE);
        btn_wareadd.setVisibility(View.GONE);
        btn_giveup.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) btn_shoukuan.getLayoutParams();
        layoutParam.setMargins(0, 0, 0, 0);
        btn_shoukuan.setLayoutParams(layoutParam);

        imgBtn_addshangping = (Button) findViewById(R.id.img_shopsaleh_add_add);

        imgBtn_scanbarcode = (Button) findViewById(R.id.img_shopsaleh_add_barcode);

        imgBtn_quickaddware = (Button) findViewById(R.id.img_shopsaleh_add_quickadd);

        imgBtn_vipbarcode = (ImageButton) findViewById(R.id.img_shopsaleh_add_vipbarcode);
        imgBtn_vipdelete = (ImageButton) findViewById(R.id.img_shopsaleh_add_delete);

        btn_jiezhang_detail = (Button) findViewById(R.id.btn_shopsaleh_add_jiezh_detail);

        re_shop = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_house);

        et_zibianhao = (EditText) findViewById(R.id.et_shopsaleh_add_zibianhao);

        imgBtn_vipno = (ImageButton) findViewById(R.id.img_shopsaleh_guestvip);

        et_guestvipname = (EditText) findViewById(R.id.et_shopsaleh_add_guestvipname);

        tv_vipno = (TextView) findViewById(R.id.tv_shopsaleh_vipnumber);

        tv_vipmobile = (TextView) findViewById(R.id.tv_shopsaleh_vipmobile);

        tv_vipbalcent = (TextView) findViewById(R.id.tv_shopsaleh_vipbalcent);

        tv_vipbalcurr = (TextView) findViewById(R.id.tv_shopsaleh_vipbalcurr);

        tv_vipintegral = (TextView) findViewById(R.id.tv_shopsaleh_vipintegral);

        tv_viptype = (TextView) findViewById(R.id.tv_shopsaleh_viptype);

        tv_noteNumber = (TextView) findViewById(R.id.tv_shopsaleh_add_danjuhao);

        tv_noteDate = (TextView) findViewById(R.id.tv_shopsaleh_add_date);

        tv_shop = (TextView) findViewById(R.id.tv_shopsaleh_add_shopName);

        re_detail = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_detail);

        ll_hide = (LinearLayout) findViewById(R.id.linear_shopsaleh_add);

        cb_hide = (CheckBox) findViewById(R.id.cb_shopsaleh_add_hide);

        cb_sort = (CheckBox) findViewById(R.id.cb_sort);

        cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);

        ll_detail = (LinearLayout) findViewById(R.id.linear_shopsaleh_add_detail);

        tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);

        tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

        tv_showSumAmount = (TextView) findViewById(R.id.tv_shopsaleh_showSumAmount);

        tv_showTotalMoney = (TextView) findViewById(R.id.tv_shopsaleh_showTotalMoney);

        iv_shop = (ImageView) findViewById(R.id.iv_shopsaleh_add_shop);

        iv_guestvip = (ImageView) findViewById(R.id.img_shopsaleh_guestvip);

        re_guestvip = (RelativeLayout) findViewById(R.id.relative_guestvip);

        re_department = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_department);

        iv_department = (ImageView) findViewById(R.id.iv_shopsaleh_add_department);

        tv_department = (TextView) findViewById(R.id.tv_shopsaleh_add_department);

        // The guest panel stays hidden until a header or guest lookup supplies a guest name.
        re_guestvip.setVisibility(View.GONE);

        re_shop = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_house);

        tv_shop = (TextView) findViewById(R.id.tv_shopsaleh_add_shopName);

        re_saleman = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_saleman);

        iv_saleman = (ImageView) findViewById(R.id.iv_shopsaleh_add_saleman);

        tv_saleman = (TextView) findViewById(R.id.tv_shopsaleh_add_saleman);

        re_saleman.setVisibility(View.VISIBLE);

        re_remark = (RelativeLayout) findViewById(R.id.relat_shopsale_add_remark);

        re_remark.setVisibility(View.VISIBLE);

        et_remark = (EditText) findViewById(R.id.et_shopsale_add_remark);

        lv_wareouthmodi = (ListView) findViewById(R.id.id_stickylayout_innerscrollview);

        inflater = LayoutInflater.from(this);
        // The footer holds a loading row that is hidden until a page load starts. ListView returns
        // null data for a footer added this way, which the item click handlers check.
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        lv_wareouthmodi.addFooterView(footer);

        adapter = new ShopsalemAdapter(this, list);
        lv_wareouthmodi.setAdapter(adapter);

        tv_noteNumber.setText(noteNumber);

        // When qxpublic is empty, qxparam_syt stays 0 and the pay button path is used. Otherwise
        // the character at index 16 is expected to be a digit.
        if (!TextUtils.isEmpty(qxpublic)) {
            qxparam_syt = Integer.parseInt(String.valueOf(qxpublic.charAt(16)));
        }

        // rolepublic is expected to hold a digit at index 6. A value of 1 lets the popup offer
        // revoking a paid note.
        qxparam_revoke = Integer.parseInt(String.valueOf(MainActivity.rolepublic.charAt(6)));

        // The list's bottom margin reserves room for the bars below it: 96dp without the pay
        // button, or 140dp with it, plus the totals text height. That height is 0 until the view
        // has been laid out.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lv_wareouthmodi.getLayoutParams();

        // Paid ("1") and submitted ("3") notes open read-only. The add controls are made invisible
        // rather than removed, which keeps the header row's layout.
        if (statetag.equals("1") || statetag.equals("3")) {
            tv_title.setText("浏览零售单");
            re_shop.setEnabled(false);
            re_department.setEnabled(false);
            iv_department.setVisibility(View.GONE);
            et_zibianhao.setEnabled(false);
            imgBtn_addshangping.setEnabled(false);
            iv_shop.setVisibility(View.GONE);
            imgBtn_vipno.setVisibility(View.GONE);
            imgBtn_quickaddware.setVisibility(View.INVISIBLE);
            imgBtn_addshangping.setVisibility(View.INVISIBLE);
            imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
            iv_guestvip.setVisibility(View.GONE);
            iv_saleman.setVisibility(View.GONE);
            et_remark.setEnabled(false);
            imgBtn_vipbarcode.setVisibility(View.GONE);
            re_saleman.setEnabled(false);
            et_guestvipname.setEnabled(false);
            btn_jiezhang_detail.setVisibility(View.VISIBLE);
            cb_sort.setVisibility(View.VISIBLE);
            btn_shoukuan.setVisibility(View.GONE);
            // A paid note keeps the payment detail button, so only the short margin is needed.
            if (statetag.equals("1")) {
                layoutParams.bottomMargin = DataTools.dip2px(this, 96) + tv_showSumAmount.getHeight();
                lv_wareouthmodi.setLayoutParams(layoutParams);
            } else if (statetag.equals("3")) {
                btn_jiezhang_detail.setVisibility(View.GONE);
                if (fromCash == 1) {
                    btn_shoukuan.setVisibility(View.VISIBLE);
                    layoutParams.bottomMargin = DataTools.dip2px(this, 140) + tv_showSumAmount.getHeight();
                    lv_wareouthmodi.setLayoutParams(layoutParams);
                } else {
                    layoutParams.bottomMargin = DataTools.dip2px(this, 96) + tv_showSumAmount.getHeight();
                    lv_wareouthmodi.setLayoutParams(layoutParams);
                }
            }
        } else {
            // An editable note opened by someone other than its operator (epname from the intent
            // against the operator on the extra) is also shown read-only, and its options menu is
            // hidden.
            if (!epname.equals(wareouths.getOperant())) {
                tv_title.setText("浏览零售单");
                re_shop.setEnabled(false);
                re_department.setEnabled(false);
                iv_department.setVisibility(View.GONE);
                et_zibianhao.setEnabled(false);
                imgBtn_addshangping.setEnabled(false);
                iv_shop.setVisibility(View.GONE);
                imgBtn_vipno.setVisibility(View.GONE);
                imgBtn_quickaddware.setVisibility(View.INVISIBLE);
                imgBtn_addshangping.setVisibility(View.INVISIBLE);
                imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
                iv_guestvip.setVisibility(View.GONE);
                iv_saleman.setVisibility(View.GONE);
                et_remark.setEnabled(false);
                imgBtn_vipbarcode.setVisibility(View.GONE);
                re_saleman.setEnabled(false);
                et_guestvipname.setEnabled(false);
                btn_jiezhang_detail.setVisibility(View.GONE);
                cb_sort.setVisibility(View.VISIBLE);
                btn_shoukuan.setVisibility(View.GONE);
                imgBtn_options.setVisibility(View.GONE);
                layoutParams.bottomMargin = DataTools.dip2px(this, 96) + tv_showSumAmount.getHeight();
                lv_wareouthmodi.setLayoutParams(layoutParams);
            }

            // qxparam_syt 1 means the note goes to the cashier instead of being paid here, so the
            // pay and add buttons are hidden. The margin set here replaces any set by the operator
            // check just before.
            if (qxparam_syt == 1) {
                btn_shoukuan.setVisibility(View.GONE);
                btn_wareadd.setVisibility(View.GONE);
                btn_giveup.setVisibility(View.GONE);
                layoutParams.bottomMargin = DataTools.dip2px(this, 96) + tv_showSumAmount.getHeight();
                lv_wareouthmodi.setLayoutParams(layoutParams);
            } else {
                layoutParams.bottomMargin = DataTools.dip2px(this, 140) + tv_showSumAmount.getHeight();
                lv_wareouthmodi.setLayoutParams(layoutParams);
            }
        }

    }

    /**
     * Most clicks, item clicks, scrolls, focus changes and editor actions go to this activity's
     * own handlers. The two sort boxes get inline listeners that restart the list from page 1.
     */
    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        imgBtn_options.setOnClickListener(this);
        imgBtn_addshangping.setOnClickListener(this);
        imgBtn_quickaddware.setOnClickListener(this);
        re_shop.setOnClickListener(this);
        re_department.setOnClickListener(this);
        imgBtn_vipbarcode.setOnClickListener(this);
        lv_wareouthmodi.setOnItemClickListener(this);

        // Row deletion by long click is wired only for notes that opened in state "0". A later
        // payment or submit does not unwire it.
        if (statetag.equals("0")) {
            lv_wareouthmodi.setOnItemLongClickListener(this);
        }

        lv_wareouthmodi.setOnScrollListener(this);

        imgBtn_vipno.setOnClickListener(this);

        et_zibianhao.setOnEditorActionListener(this);

        imgBtn_scanbarcode.setOnClickListener(this);

        re_saleman.setOnClickListener(this);

        ll_detail.setOnClickListener(this);

        et_remark.setOnEditorActionListener(this);

        btn_jiezhang_detail.setOnClickListener(this);

        et_remark.setOnFocusChangeListener(this);

        et_zibianhao.setOnFocusChangeListener(this);

        // The guest name field gets its text watcher and search action only while the note is
        // editable. The watcher shows or hides the delete icon.
        if (!statetag.equals("1") && !statetag.equals("3")) {
            et_guestvipname.addTextChangedListener(this);
            et_guestvipname.setOnEditorActionListener(this);
        }
        imgBtn_vipdelete.setOnClickListener(this);


        btn_shoukuan.setOnClickListener(this);

        cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isSort only decides whether the next request carries sortid 1.
                if (isChecked) {
                    isSort = true;
                } else {
                    isSort = false;
                }
                page = 1;
                // Every row holder is emptied before page 1 is fetched again. Otherwise MyTask
                // would append the new page to the old rows.
                if (adapter != null) {
                    adapter.clear();
                    list.clear();
                    listWareoutm.clear();
                }
                new MyTask().execute();
            }
        });

        // The order box switches between ascending and descending by id, then reloads from page 1
        // in the same way.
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
                    listWareoutm.clear();
                    adapter.notifyDataSetChanged();
                }
                new MyTask().execute();
            }
        });

    }

    private float y1 = 0, y2 = 0;

    private String isToday = "0";

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // hasFocus is ignored: whichever of the two fields first gains or loses focus installs the
        // monitor. The null check keeps a single listener on root_layout.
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

    @Override
    public void hasShow(boolean isShow) {

        // Closing the keyboard is the save trigger for the hand number and remark. Opening it only
        // logs.
        if (isShow) {
            Log.v("hasShow", "软键盘弹出");
            // 软键盘弹出
        } else {// 软键盘收回
            rightNowSave(3);
        }
    }

    @Override
    public void onClick(View v) {
        // One switch handles the header controls, the bottom buttons and the popup rows, whose
        // listeners are set in initPopupWindow.
        switch (v.getId()) {

            // Opens the store picker. onActivityResult case 4 reads its "store" extra and saves
            // the new store at once.
            case R.id.re_shopsaleh_add_house:
                Intent house = new Intent(this, HouseHelpActivity.class);
                house.putExtra("accid", accid);
                house.putExtra("qxfs", 3);
                startActivityForResult(house, 0);
                break;

            case R.id.re_shopsaleh_add_department:
                Intent depart = new Intent(this, DepartMentHelpActivity.class);
                startActivityForResult(depart, 0);
                break;

            case R.id.re_shopsaleh_add_saleman:
                // Salesman choice needs a real store; an empty houseid and "0" both count as none.
                // The picker receives the store and the note number shown.
                if (!TextUtils.isEmpty(houseid) && !houseid.equals("0")) {
                    Intent saleman = new Intent(ShopsalehModiActivity.this, WaresaleManActivity.class);
                    String noteNo = tv_noteNumber.getText().toString();
                    saleman.putExtra("accid", accid);
                    saleman.putExtra("noteno", noteNo);
                    saleman.putExtra("houseid", houseid);
                    startActivityForResult(saleman, 0);
                } else {
                    Toast.makeText(ShopsalehModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
                }


                break;

            // Request code 11 marks the member-code scan, so the RESULT_OK branch can tell its
            // result apart from a reload request.
            case R.id.img_shopsaleh_add_vipbarcode:
                Intent captureIntent = new Intent(ShopsalehModiActivity.this, CaptureActivity.class);
                startActivityForResult(captureIntent, 11);
                break;

            case R.id.img_shopsaleh_add_delete:
                // isDelelte must be set before the save, because the save thread reads it to send
                // guestid "0" and to clear the guest panel on success.
                isDelelte = true;
                rightNowSave(2);
                break;

            case R.id.btn_shopsaleh_shoukuan:
                // The pay button checks, in order, that the note id and number exist, that a store
                // is set and that the adapter holds rows. It then passes the footer totals, the
                // guest figures and the cleaned hand number and remark.
                String noteId = note[0];
                String noteNo1 = note[1];
                String noteNo2 = note[2];
                if (noteId != null && noteNo1 != null) {
                    String houseName = tv_shop.getText().toString();
                    if (houseid != null && !TextUtils.isEmpty(houseName)) {
                        if (adapter.getCount() == 0) {
                            Toast.makeText(this, "无商品明细,不可结账!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String totalamt = tv_showSumAmount.getText().toString();
                        String totalcurr = tv_showTotalMoney.getText().toString();
                        String vipbalcent = tv_vipbalcent.getText().toString();
                        String vipno = tv_vipno.getText().toString();
                        String vipmobile = tv_vipmobile.getText().toString();
                        String vipbalcurr = tv_vipbalcurr.getText().toString();
                        // Spaces are removed anywhere in the text, not only at the ends. For
                        // example, " a b " becomes "A B" after upper-casing and trim, then "AB".
                        String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
                        String remark = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
                        Intent pay = new Intent(ShopsalehModiActivity.this, ShopsalepayActivity.class);
                        pay.putExtra("fromCash", fromCash);
                        pay.putExtra("noteid", noteId);
                        pay.putExtra("noteno", noteNo1);
                        pay.putExtra("notedate", noteNo2);
                        pay.putExtra("houseid", houseid);
                        pay.putExtra("totalcurr", totalcurr);
                        pay.putExtra("totalamt", totalamt);
                        pay.putExtra("housename", houseName);
                        pay.putExtra("position", position);
                        pay.putExtra("guestid", guestid);
                        pay.putExtra("flag", flag);
                        pay.putExtra("vipbalcent", vipbalcent);
                        pay.putExtra("vipno", vipno);
                        pay.putExtra("vipmobile", vipmobile);
                        pay.putExtra("vipbalcurr", vipbalcurr);
                        pay.putExtra("handno", handno);
                        pay.putExtra("remark", remark);
                        // The unit of the first row in listWareoutm goes along only when that list
                        // is non-empty.
                        if (listWareoutm.size() != 0) {
                            pay.putExtra("unit", listWareoutm.get(0).getWareunit());
                        }
                        startActivityForResult(pay, 0);
                    } else {
                        Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_shopsaleh_add_jiezh_detail:

                // The detail screen gets the footer money text together with the payment breakdown
                // held in the fields.
                final String noteNo = tv_noteNumber.getText().toString();
                final String totalcurr = tv_showTotalMoney.getText().toString();

                Intent detail = new Intent(ShopsalehModiActivity.this, ShopsalepayDetailActivity.class);
                detail.putExtra("noteno", noteNo);
                detail.putExtra("totalcurr", totalcurr);
                detail.putExtra("freecurr",freecurr);
                detail.putExtra("checkcurr",checkcurr);
                detail.putExtra("changecurr",changecurr);
                detail.putExtra("zpaycurr",zpaycurr);
                detail.putExtra("usecent",usecent);
                detail.putExtra("jfcurr",jfcurr);
                startActivity(detail);


                break;

            case R.id.img_shopsaleh_guestvip:
                // The guest picker is seeded with whatever the user typed in the guest field,
                // which it can use as a search value.
                String guest = et_guestvipname.getText().toString();
                Intent intent = new Intent(this, GuestvipHelpActivity.class);
                intent.putExtra("accid", accid);
                intent.putExtra("guest", guest);
                startActivityForResult(intent, 0);
                break;

            case R.id.linear_shopsaleh_add_detail:

                // Toggles the collapsible header block. cb_hide is checked while the block is
                // hidden.
                if (ll_hide.getVisibility() == View.VISIBLE) {
                    ll_hide.setVisibility(View.GONE);
                    cb_hide.setChecked(true);
                } else {
                    ll_hide.setVisibility(View.VISIBLE);
                    cb_hide.setChecked(false);
                }

                break;

            case R.id.img_common_back_option:
                onBackPressed();
                break;

            case R.id.img_common_options_option:
                // Creates the popup on first use, or refreshes the print row and dismisses it if
                // it is already showing, then shows it under the options button.
                getPopuoWindowInstance();
                mPopupWindow.showAsDropDown(v);
                break;

            case R.id.img_shopsaleh_add_add:

                guestname = et_guestvipname.getText().toString();

                // Adding lines needs a store name and a real houseid. A missing guestid is sent as
                // "0" so the add screen always gets a value.
                if (TextUtils.isEmpty(tv_shop.getText().toString()) || TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
                    Toast.makeText(ShopsalehModiActivity.this, "请先选择店铺信息", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(guestid)) {
                    guestid = "0";
                }

                Intent add2 = new Intent(ShopsalehModiActivity.this, WaremQuickAdd2Activity.class);
                add2.putExtra("note", note);
                add2.putExtra("prov_discount", prov_discount);
                add2.putExtra("houseid", houseid);
                add2.putExtra("fromCash", fromCash);
                add2.putExtra("position", position);
                add2.putExtra("guestid", guestid);
                add2.putExtra("flag", flag);
                add2.putExtra("quick_flag", quick_flag);
                startActivityForResult(add2, 0);

                break;

            case R.id.img_shopsaleh_add_barcode:

                String noteNum = tv_noteNumber.getText().toString();

                // Scanning needs the note number already shown. The scan screen receives the
                // number text rather than the note array.
                if (TextUtils.isEmpty(noteNum)) {
                    Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent2 = new Intent(this, WareinScanbarcodeActivity.class);
                intent2.putExtra("note", noteNum);
                intent2.putExtra("houseid", houseid);
                intent2.putExtra("prov_pricetype", prov_pricetype);
                intent2.putExtra("prov_discount", prov_discount);
                intent2.putExtra("scanBarcode_flag", scanBarcode_flag);
                intent2.putExtra("houseid", houseid);
                startActivityForResult(intent2, 0);
                break;

            case R.id.img_shopsaleh_add_quickadd:

                // Quick add checks the store name and rejects houseid "0". It then passes the
                // guest figures together with the hand number and remark.
                if (TextUtils.isEmpty(tv_shop.getText().toString()) || "0".equals(houseid)) {
                    Toast.makeText(ShopsalehModiActivity.this, "请先选择店铺信息", Toast.LENGTH_SHORT).show();
                    return;
                }

                String vipbalcent = tv_vipbalcent.getText().toString();
                String vipno2 = tv_vipno.getText().toString();
                String vipmobile = tv_vipmobile.getText().toString();
                String vipbalcurr = tv_vipbalcurr.getText().toString();
                String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
                String remark = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");


                // Only values that differ from the last saved ones are passed. If lastHandno is
                // "A1" and the field still shows "A1", an empty hand number is sent and lastHandno
                // is cleared, so a later keyboard close counts "A1" as a change.
                if (!TextUtils.isEmpty(handno) && handno.equals(lastHandno)) {
                    handno = "";
                    lastHandno = "";
                }
                if (!TextUtils.isEmpty(remark) && remark.equals(lastRemark)) {
                    remark = "";
                    lastRemark = "";
                }

                Intent add = new Intent(ShopsalehModiActivity.this, WaremQuickAddActivity.class);
                add.putExtra("prov_discount", prov_discount);
                add.putExtra("quick_flag", quick_flag);
                add.putExtra("note", note);
                add.putExtra("houseid", houseid);
                add.putExtra("fromCash", fromCash);
                add.putExtra("position", position);
                add.putExtra("guestid", guestid);
                add.putExtra("flag", flag);
                add.putExtra("vipbalcent", vipbalcent);
                add.putExtra("vipno", vipno2);
                add.putExtra("vipmobile", vipmobile);
                add.putExtra("vipbalcurr", vipbalcurr);
                add.putExtra("handno", handno);
                add.putExtra("remark", remark);
                startActivityForResult(add, 0);

                break;

            case R.id.re_shopsalepay_delete:
                // Deleting the whole note asks for confirmation first; flag 2 in showDialog leads
                // to delete().
                mPopupWindow.dismiss();
                showDialog(2, "单据删除后不能恢复,是否继续删除？");
                break;

            case R.id.re_wareouth_commons_commit:
                // Submitting to the cashier needs a store and at least one row; flag 1 in
                // showDialog leads to commit(0).
                if (TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
                    Toast.makeText(ShopsalehModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (adapter.getCount() == 0) {
                    Toast.makeText(ShopsalehModiActivity.this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
                    return;
                }
                mPopupWindow.dismiss();
                showDialog(1, "是否确定提交单据到收银台？");
                break;

            case R.id.re_wareouth_commons_quit:
                // Returning the note needs a store; flag 4 in showDialog leads to commit(1).
                if (TextUtils.isEmpty(houseid) || houseid.equals("0")) {
                    Toast.makeText(ShopsalehModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
                    return;
                }
                mPopupWindow.dismiss();
                showDialog(4, "是否确定退单？");
                break;

            case R.id.re_shopsalepay_note_revoke:
                mPopupWindow.dismiss();
                // When zfnoteno holds text, revoking is refused with a message instead of asking
                // for confirmation.
                if (!TextUtils.isEmpty(zfnoteno)) {
                    Toast.makeText(ShopsalehModiActivity.this, "已使用拉卡拉支付的单据不能撤单！", Toast.LENGTH_SHORT).show();
                    return;
                }
                showDialog(3, "是否确定撤单？");
                break;

            case R.id.re_shopsalepay_note_setting:
                // Opens printer settings for this program and store. Result code 38 brings back
                // the printer id, address and port.
                mPopupWindow.dismiss();
                Intent setting = new Intent();
                setting.setClass(this, SettingPrinterActivity.class);
                setting.putExtra("PROGID", "1201");
                setting.putExtra("HOUSEID", houseid);
                startActivityForResult(setting, 0);
                break;

            case R.id.re_shopsalepay_print:

                // Printing is refused while the note is still editable (state "0").
                if (statetag.equals("0")) {
                    Toast.makeText(ShopsalehModiActivity.this, "请先结账，结账之后才能打印！", Toast.LENGTH_LONG).show();
                    return;
                }

                mPopupWindow.dismiss();

                // Devices below API 18 get MinScanBluetoothActivity and newer ones
                // ScanBluetoothActivity. Both receive wareouth refreshed with the footer totals
                // and the guest figures currently shown.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Intent min = new Intent();
                    min.setClass(ShopsalehModiActivity.this, MinScanBluetoothActivity.class);
                    wareouth.setTotalamt("" + finalSum);
                    wareouth.setTotalcurr("" + finalMoney);
                    wareouth.setVipno(tv_vipno.getText().toString());
                    wareouth.setBalcent(tv_vipbalcent.getText().toString());
                    wareouth.setBalcurr(tv_vipbalcurr.getText().toString());
                    wareouth.setCent(tv_vipintegral.getText().toString());
                    min.putExtra("SHOPSALE", wareouth);
                    min.putExtra("HOUSEID", houseid);
                    min.putExtra("TAG", 1201);
                    min.putExtra("SALENAME", tv_saleman.getText().toString());
                    startActivity(min);
                } else {
                    Intent it = new Intent();
                    it.setClass(this, ScanBluetoothActivity.class);
                    wareouth.setTotalamt("" + finalSum);
                    wareouth.setTotalcurr("" + finalMoney);
                    wareouth.setVipno(tv_vipno.getText().toString());
                    wareouth.setBalcent(tv_vipbalcent.getText().toString());
                    wareouth.setBalcurr(tv_vipbalcurr.getText().toString());
                    wareouth.setCent(tv_vipintegral.getText().toString());
                    it.putExtra("SHOPSALE", wareouth);
                    it.putExtra("HOUSEID", houseid);
                    it.putExtra("TAG", 1201);
                    it.putExtra("SALENAME", tv_saleman.getText().toString());
                    startActivity(it);
                }

                break;


            case R.id.re_shopsalepay_backgroudprint:
                mPopupWindow.dismiss();
                // Without a print server address or a printer address, the request goes to the
                // server's addbackprint action. Otherwise BgPrintUtil sends the note directly,
                // with progid parsed as a number.
                if (TextUtils.isEmpty(MainActivity.prtserip) || TextUtils.isEmpty(ipstr)) {
                    new BackgroudPrintTask().execute();
                    return;
                }
                BgPrintUtil bgPrint = new BgPrintUtil(ShopsalehModiActivity.this, Integer.parseInt(progid), noteNumber, prtid, houseid);
                bgPrint.sendDataToBgPrinter();
                break;

            case R.id.re_shopsalepay_update_discount:
                mPopupWindow.dismiss();
                // The popup closes before the discount dialog opens. The new discount goes to
                // changeDiscount, which reloads the list.
                showUpdateDialog();
                break;

            default:
                break;
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        String str = s.toString();
        // The delete icon is visible only while the guest field holds text.
        if (str.length() == 0) {
            imgBtn_vipdelete.setVisibility(View.GONE);
        } else {
            imgBtn_vipdelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the typed discount step by step before applying it. For example, "0.85" passes every
     * check and is then compared with Constants.YHRATE. "1.5" fails because its first character is
     * not '0'. "2" fails the single-digit check. "1" passes the format checks and goes on to the
     * minimum-rate check.
     */
    private void showUpdateDialog() {
        final Dialog dialog = new Dialog(ShopsalehModiActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_update_discount);
        final EditText et = (EditText) dialog.findViewById(R.id.et_custom_update_discount);
        Button btn = (Button) dialog.findViewById(R.id.btn_custom_update_discount);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String newDiscount = et.getText().toString().trim().replace(" ", "");
                if (TextUtils.isEmpty(newDiscount)) {
                    Toast.makeText(ShopsalehModiActivity.this, "请输入将要修改的折扣！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A bare point or a leading point such as ".8" is rejected and the field is
                // cleared.
                if (newDiscount.equals(".") || newDiscount.charAt(0) == '.') {
                    Toast.makeText(ShopsalehModiActivity.this, "请输入正确的折扣格式！", Toast.LENGTH_SHORT).show();
                    et.setText("");
                    return;
                }

                // The first character is parsed as a single digit, and anything above 1 is
                // rejected.
                if (Integer.parseInt(Character.toString(newDiscount.charAt(0))) > 1) {
                    et.setText("");
                    Toast.makeText(ShopsalehModiActivity.this, "请输入小于1的折扣数", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Longer input must start with "0." and have at least one digit after the point.
                // "0." alone is rejected.
                if (newDiscount.length() > 1) {
                    if (newDiscount.charAt(0) != '0') {
                        et.setText("");
                        Toast.makeText(ShopsalehModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (newDiscount.charAt(1) != '.') {
                        et.setText("");
                        Toast.makeText(ShopsalehModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (newDiscount.equals("0.")) {
                        et.setText("");
                        Toast.makeText(ShopsalehModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }


                // The value cannot go below the minimum rate in Constants.YHRATE, compared as
                // doubles.
                if (Double.parseDouble(newDiscount) < Double.parseDouble(Constants.YHRATE)) {
                    et.setText("");
                    Toast.makeText(ShopsalehModiActivity.this, "折扣不能低于最低优惠率", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog closes before the request, and changeDiscount reloads the list when
                // the server accepts it.
                dialog.dismiss();
                changeDiscount(newDiscount);
            }
        });
        dialog.show();
    }

    /**
     * Sends wareouthcancel for noteNumber with ntid 0 on a worker thread. On result 1 it
     * broadcasts the revoke action with the operator, position and footer totals so the list can
     * update, then finishes.
     */
    protected void revoke() {

        new Thread(new Runnable() {

            @Override
            public void run() {

                showProgressBar();

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("noteno", noteNumber);
                    jsonObject.put("ntid", 0);
                    String response = HttpUtils.doPost("wareouthcancel", jsonObject, 0);
                    JSONObject json = new JSONObject(response);

                    // A syserror reply is shown as a prompt and does not close the screen. A
                    // result other than 1 shows the server's message.
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(ShopsalehModiActivity.this, accid, accname, syserror);
                            }
                        });
                    } else {
                        int i = Integer.parseInt(json.getString("result"));
                        final String msg = json.getString("msg");
                        if (i == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    String totalamt = tv_showSumAmount.getText().toString();
                                    String totalcurr = tv_showTotalMoney.getText().toString();
                                    Intent it = new Intent();
                                    it.putExtra("operant", operant);
                                    it.putExtra("position", position);
                                    it.putExtra("totalamt", totalamt);
                                    it.putExtra("totalcurr", totalcurr);
                                    it.setAction("action.shopsalehmodi.revoke");
                                    sendBroadcast(it);
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ShopsalehModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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

    @Override
    public void onBackPressed() {
        // Both the opening state and the current state must be "0". After a payment or submit in
        // this screen, statetag has changed and the back press sends no update.
        if (wareouths.getStatetag().equals("0") && statetag.equals("0")) {

            String noteid = note[0];
            String noteno = note[1];
            String notedate = note[2];
            String statetag = wareouths.getStatetag();
            String house = tv_shop.getText().toString();
            String totalamt = tv_showSumAmount.getText().toString();
            String totalcurr = tv_showTotalMoney.getText().toString();
            Intent it = new Intent();
            it.setAction("action.shopsalehmodi.back");
            // The broadcast carries a fresh Wareouth with the current store name and footer
            // totals, so the list entry at position reflects edits made here.
            Wareouth wareouth = new Wareouth(noteid, noteno, notedate, operant, statetag, totalamt, totalcurr, house);
            it.putExtra("position", position);
            it.putExtra("wareouth", wareouth);
            sendBroadcast(it);
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returning false lets the framework still run its default handling for the action.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // The hand number saves when the keyboard's Next action is pressed. The guest field looks
        // the member up by the typed text on Search.
        switch (v.getId()) {
            case R.id.et_shopsaleh_add_zibianhao:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    rightNowSave(3);
                }
                break;

            case R.id.et_shopsaleh_add_guestvipname:
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String vipno = et_guestvipname.getText().toString();
                    if (!TextUtils.isEmpty(vipno)) {
                        new GetVipInfoTasK().execute(vipno);
                    }
                }
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode, because every child except the member-code scanner is started
        // with request code 0. The scanner's request code 11 is checked inside the RESULT_OK case.
        switch (resultCode) {

            // Result 5 asks for a full reload from page 1.
            case 5:
                listWareoutm.clear();
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                new MyTask().execute();
                break;

            case 6:
                // Outside the cash register flow, or when no data came back, result 6 is passed up
                // to the caller and this screen closes.
                if (fromCash != 1) {
                    setResult(6);
                    finish();
                    return;
                }
                if (data == null) {
                    setResult(6);
                    finish();
                    return;
                }

                isPay = true;


                // The pay screen's Wareouth supplies the payment breakdown, which is copied into
                // wareouth for printing.
                Wareouth payWareouth = (Wareouth) data.getSerializableExtra("wareouth");
                freecurr = payWareouth.getFreecurr();
                checkcurr = payWareouth.getCheckcurr();
                changecurr = payWareouth.getChangecurr();
                zpaycurr = payWareouth.getZpaycurr();
                usecent = payWareouth.getUsecent();
                jfcurr = payWareouth.getJfcurr();

                if (wareouth != null) {
                    wareouth.setFreecurr(freecurr);
                    wareouth.setCheckcurr(checkcurr);
                    wareouth.setChangecurr(changecurr);
                    wareouth.setZpaycurr(zpaycurr);
                    wareouth.setUsecent(usecent);
                    wareouth.setJfcurr(jfcurr);
                }
                String vipbalcent = tv_vipbalcent.getText().toString();

                String cent = data.getStringExtra("cent");
                String usecent = data.getStringExtra("usecent");

                if (TextUtils.isEmpty(vipbalcent)) {
                    vipbalcent = "0";
                }
                if (cent == null || cent.length() == 0) {
                    cent = "0";
                }
                if (usecent == null || usecent.length() == 0) {
                    usecent = "0";
                }

                // All three texts must hold whole numbers. The new balance is old balance minus
                // points used plus points earned: 100 - 30 + 12 shows 82.
                int centNum = Integer.parseInt(cent);
                int balcent = Integer.parseInt(vipbalcent);
                int usecentNum = Integer.parseInt(usecent);

                tv_vipintegral.setText(cent);
                tv_vipbalcent.setText("" + (balcent - usecentNum + centNum));

                String vipbalcurr = tv_vipbalcurr.getText().toString();
                String usebalcurr = data.getStringExtra("usebalcurr");

                if (TextUtils.isEmpty(usebalcurr)) {
                    usebalcurr = "0";
                }

                if (TextUtils.isEmpty(vipbalcurr)) {
                    vipbalcurr = "0";
                }

                // Empty texts count as "0". The remaining stored value is whatever ArithUtils.sub
                // returns for the balance and the amount used.
                String leftBalcurr = ArithUtils.sub(vipbalcurr, usebalcurr);

                tv_vipbalcurr.setText(leftBalcurr);

                // The note is now paid. The screen switches to browse mode and shows the payment
                // detail button.
                statetag = "1";
                btn_jiezhang_detail.setVisibility(View.VISIBLE);
                tv_title.setText("浏览零售单");

                // An existing popup is reconfigured for a paid note. Revoke needs ADMIN, level 0
                // or the revoke digit, and a note dated today. Without a popup, initPopupWindow
                // builds one that reads the new statetag.
                if (mPopupWindow != null) {
                    re_shanchu.setVisibility(View.GONE);
                    re_jiezhang.setVisibility(View.GONE);
                    re_update_discount.setVisibility(View.GONE);
                    if (statetag.equals("1") && (epno.equals("ADMIN") || levelid.equals("0") || qxparam_revoke == 1) && isToday.equals("1")) {
                        re_revoke.setVisibility(View.VISIBLE);
                    }
                    re_commit.setVisibility(View.GONE);
                    re_setting.setVisibility(View.VISIBLE);
                    re_dayin.setVisibility(View.VISIBLE);
                    re_bgPrinter.setVisibility(View.VISIBLE);
                    re_quit.setVisibility(View.GONE);
                } else {
                    initPopupWindow();
                }

                // Every header control is disabled or hidden so the paid note cannot be edited
                // from this screen.
                re_department.setEnabled(false);
                iv_department.setVisibility(View.GONE);
                re_shop.setEnabled(false);
                re_saleman.setEnabled(false);
                et_zibianhao.setEnabled(false);
                et_remark.setEnabled(false);
                re_guestvip.setEnabled(false);
                imgBtn_quickaddware.setEnabled(false);
                imgBtn_scanbarcode.setEnabled(false);
                imgBtn_addshangping.setEnabled(false);
                imgBtn_vipno.setEnabled(false);
                imgBtn_vipbarcode.setVisibility(View.GONE);
                iv_shop.setVisibility(View.GONE);
                iv_guestvip.setVisibility(View.GONE);
                iv_saleman.setVisibility(View.GONE);

                imgBtn_addshangping.setVisibility(View.GONE);
                imgBtn_quickaddware.setVisibility(View.GONE);
                imgBtn_vipno.setVisibility(View.GONE);
                imgBtn_scanbarcode.setVisibility(View.GONE);
                et_guestvipname.setEnabled(false);

                // When the guest panel is showing, its text watcher is removed so the delete icon
                // cannot reappear.
                if (re_guestvip.getVisibility() == View.VISIBLE) {
                    et_guestvipname.removeTextChangedListener(this);
                    imgBtn_vipdelete.setVisibility(View.GONE);
                }

                btn_shoukuan.setVisibility(View.GONE);

                break;
            case RESULTCODE_DEPARTMENT:

                // The department name is shown before the id is checked. An empty id clears it
                // again and skips the save.
                Salecode mSalecode = (Salecode) data.getSerializableExtra("depart");
                String depart = mSalecode.getSalename();
                tv_department.setText(depart);
                dptid = mSalecode.getSaleid();
                if (TextUtils.isEmpty(dptid)) {
                    tv_department.setText("");
                    Toast.makeText(this, "获取部门失败,请重新选择！", Toast.LENGTH_SHORT).show();
                    return;
                }

                rightNowSave(4);
                break;

            case 35:
                // A chosen guest replaces prov_discount, guestid and guestname. An empty guestid
                // stops here without saving.
                GuestvipHelp guestvip = (GuestvipHelp) data.getSerializableExtra("guestviphelp");
                prov_discount = guestvip.getDiscount();
                guestid = guestvip.getGuestid();
                guestname = guestvip.getGuestname();

                if (guestid == null || guestid.equals("")) {
                    Toast.makeText(ShopsalehModiActivity.this, "获取会员资料失败,请重新选择！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (guestname != null && !guestname.equals("")) {
                    et_guestvipname.setText(guestname);
                    re_guestvip.setVisibility(View.VISIBLE);
                    tv_vipno.setText(guestvip.getVipno());
                    tv_vipmobile.setText(guestvip.getMobile());
                    tv_vipbalcent.setText(guestvip.getBalcent());
                    tv_vipbalcurr.setText(guestvip.getBalcurr());
                    tv_vipintegral.setText(guestvip.getIntegral());
                    tv_viptype.setText(guestvip.getVtname());
                    tv_vipintegral.setText(this.cent);
                } else {
                    re_guestvip.setVisibility(View.GONE);
                }

                // Saving the guest (flag 2) also asks the server to reprice the lines with the new
                // discount.
                rightNowSave(2);

                break;

            case RESULT_OK:

                // 扫描会员码返回
                if (requestCode == 11) {
                    // The scanned code is trimmed and stripped of spaces. An empty code starts no
                    // lookup.
                    String code = data.getStringExtra("code").trim().replace(" ", "");
                    if (!TextUtils.isEmpty(code)) {
                        new GetVipInfoTasK().execute(code);
                    }
                    break;
                }

                // Any other RESULT_OK reloads the rows from page 1.
                page = 1;
                listWareoutm.clear();
                list.clear();
                adapter.notifyDataSetChanged();

                new MyTask().execute();

                break;

            case 3:
                // The chosen salesmen's names are joined with commas: names A and B give "A,B".
                // The result is shown and copied into wareouth for printing, but not saved to the
                // server here.
                List<WaresaleMan> listChoice = (List<WaresaleMan>) data.getSerializableExtra("saleman");
                if (listChoice == null || listChoice.size() == 0) {
                    Toast.makeText(ShopsalehModiActivity.this, "没有选择销售人员", Toast.LENGTH_SHORT).show();
                    return;
                }
                String epname = "";
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < listChoice.size(); i++) {
                    epname = listChoice.get(i).getEpname();
                    if (i == 0) {
                        sb.append(epname);
                    } else {
                        sb.append("," + epname);
                    }
                }
                tv_saleman.setText(sb.toString());
                if (this.wareouth != null) {
                    this.wareouth.setSaleman(sb.toString());
                }
                break;

            case 4:

                // The store name is shown before the id is checked. An empty houseid stops the
                // save but leaves the name displayed.
                WareHouse store = (WareHouse) data.getSerializableExtra("store");
                houseid = store.getHouseid();
                twobarimage = store.getTwobarimage();
                tv_shop.setText(store.getHousename());

                if (TextUtils.isEmpty(houseid)) {
                    Toast.makeText(ShopsalehModiActivity.this, "获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The salesman picker is tied to houseid, so the shown names are cleared when the
                // store changes.
                tv_saleman.setText("");

                rightNowSave(1);
                break;

            case 38:
                // Printer details returned by the settings screen replace the ones loaded by
                // GetPrintParamsTask.
                ipstr = data.getStringExtra("ipstr");
                port = data.getIntExtra("port", 0);
                prtid = data.getStringExtra("prtid");
                break;


        }
    }

    /**
     * 条目点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Opens the line editor with the tapped row, the note array and the current pricing
        // values. The editor reports back through the shopsalemmodi broadcast.
        Intent wareoutmIntent = new Intent(this, WareoutmModi2Activity.class);
        wareoutmIntent.putExtra("accid", accid);
        wareoutmIntent.putExtra("note", note);
        wareoutmIntent.putExtra("position", position);
        wareoutmIntent.putExtra("prov_pricetype", prov_pricetype);
        wareoutmIntent.putExtra("prov_discount", prov_discount);
        Wareoutm wareoutm = (Wareoutm) lv_wareouthmodi.getItemAtPosition(position);
        // The footer row yields null data, so tapping it opens nothing.
        if (wareoutm == null) {
            return;
        }
        String wareoutmid = wareoutm.getId();
        wareoutmIntent.putExtra("statetag", statetag);
        wareoutmIntent.putExtra("flag", flag);
        wareoutmIntent.putExtra("wareoutm", wareoutm);
        wareoutmIntent.putExtra("wareoutmid", wareoutmid);
        wareoutmIntent.putExtra("houseid", houseid);
        wareoutmIntent.putExtra("quick_flag", quick_flag);
        wareoutmIntent.putExtra("wareid", wareoutm.getWareid());
        wareoutmIntent.putExtra("saleid", wareoutm.getSaleid());
        startActivityForResult(wareoutmIntent, 0);
    }

    /**
     * 条目长点击
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Returning true consumes the long press, so no click follows it. The footer row is
        // ignored.
        if (lv_wareouthmodi.getItemAtPosition(position) == null) {
            return true;
        }
        deleteDialog(position);

        return true;
    }

    /**
     * 删除商品
     */
    private void deleteProduct(final int position) {
        // Asks the server's delwareoutmsum action to remove the rows matching this ware and color
        // on the note. On result 1 the list reloads from page 1; otherwise the server message, or
        // a default, is shown.
        Wareoutm wareoutm = (Wareoutm) lv_wareouthmodi.getItemAtPosition(position);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("flyang", "20150107");
            jsonObject.put("accid", accid);
            jsonObject.put("colorid", wareoutm.getColorid());
            jsonObject.put("noteno", noteNumber);
            jsonObject.put("wareid", wareoutm.getWareid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtilRetrofit.post(new HttpResult() {
            @Override
            public void onSuccess(String json) throws JSONException {
                JSONObject jsonObject = new JSONObject(json);
                // optInt treats a missing or non-numeric result as 0, which takes the failure
                // path.
                int result = jsonObject.optInt("result", 0);
                if (result == 1) {
                    page = 1;
                    listWareoutm.clear();
                    list.clear();
                    adapter.clear();
                    new MyTask().execute();
                    ToastUtils.show("删除成功");
                } else {
                    onFailed(jsonObject.optString("msg", "删除失败"));
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.show(error);
            }
        }, jsonObject, "delwareoutmsum");

    }

    /**
     * 删除提示框
     */
    public void deleteDialog(final int position) {
        // Confirmation cannot be dismissed by tapping outside; only the two buttons close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定删除？").setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteProduct(position);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // lastVisibleItem is one past the last visible index. With 10 as the first visible item, 8
        // visible and 18 in total, it equals 18 and the list is at its end. The footer is counted
        // in both values.
        this.totalItemCount = totalItemCount;
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts only when the list rests at its end. isLoading blocks repeats while one is
        // running.
        if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (isLoading) {
                return;
            }
            isLoading = true;
            footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
            onLoad();
        }
    }

    private void onLoad() {

        // Paging ends once every row the server counts is held, e.g. 45 of 45. This branch clears
        // isLoading, so a later scroll to the bottom checks again.
        if (showNumber == finaltotal) {
            isLoading = false;
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            // Otherwise the page number already stored is fetched; MyTask advanced it after the
            // previous page.
            new MyTask().execute();
        }
    }

    /**
     * 获取pop对象
     */
    private void getPopuoWindowInstance() {
        // An existing popup only has its print rows refreshed from the stored print way. Its other
        // rows keep the state set when it was built or last updated.
        if (mPopupWindow != null) {
            getPrintWay();
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } else {
            initPopupWindow();
        }
    }

    /**
     * Builds the options popup and decides which rows show from fromCash, statetag, the permission
     * digits and isToday. Rows not hidden here keep the layout's own visibility.
     */
    private void initPopupWindow() {
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window_shopsalepay, null);
        mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        re_jiezhang = (RelativeLayout) popupWindow.findViewById(R.id.re_shopsalepay_jiezhang);
        re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shopsalepay_delete);
        re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_shopsalepay_print);
        re_update_discount = (RelativeLayout) popupWindow.findViewById(R.id.re_shopsalepay_update_discount);
        re_revoke = (RelativeLayout) popupWindow.findViewById(R.id.re_shopsalepay_note_revoke);
        re_setting = (RelativeLayout) popupWindow.findViewById(R.id.re_shopsalepay_note_setting);
        re_bgPrinter = (RelativeLayout) popupWindow.findViewById(R.id.re_shopsalepay_backgroudprint);
        re_commit = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_commons_commit);
        re_quit = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_commons_quit);
        // Every row listens to this activity's onClick. re_quit gets its listener only in the cash
        // register branch below.
        re_commit.setOnClickListener(this);
        re_update_discount.setOnClickListener(this);
        re_revoke.setOnClickListener(this);
        re_jiezhang.setOnClickListener(this);
        re_shanchu.setOnClickListener(this);
        re_dayin.setOnClickListener(this);
        re_setting.setOnClickListener(this);
        re_bgPrinter.setOnClickListener(this);

        re_jiezhang.setVisibility(View.GONE);

        // From the cash register, delete and discount change are hidden. A paid note offers
        // settings and, with permission on the same day, revoke. An unpaid note offers returning
        // it instead of the printer rows.
        if (fromCash == 1) {
            re_shanchu.setVisibility(View.GONE);
            re_update_discount.setVisibility(View.GONE);
            if (statetag.equals("1")) {
                re_setting.setVisibility(View.VISIBLE);
                re_jiezhang.setVisibility(View.GONE);
                if (levelid.equals("0") || qxparam_revoke == 1) {
                    if (isToday.equals("1")) {
                        re_revoke.setVisibility(View.VISIBLE);
                    }
                }
                getPrintWay();
            } else {
                re_quit.setVisibility(View.VISIBLE);
                re_quit.setOnClickListener(this);
                re_setting.setVisibility(View.GONE);
                re_bgPrinter.setVisibility(View.GONE);
            }
        } else {
            // Outside the cash register, a submitted note offers only settings and Bluetooth
            // printing. A paid note offers settings, print and possibly revoke. An editable note
            // offers submission only when qxparam_syt is 1.
            if (statetag.equals("3")) {
                re_jiezhang.setVisibility(View.GONE);
                re_commit.setVisibility(View.GONE);
                re_shanchu.setVisibility(View.GONE);
                re_update_discount.setVisibility(View.GONE);
                re_setting.setVisibility(View.VISIBLE);
                re_dayin.setVisibility(View.VISIBLE);
                re_bgPrinter.setVisibility(View.GONE);
            } else if (statetag.equals("1")) {
                if (levelid.equals("0") || qxparam_revoke == 1) {
                    if (isToday.equals("1")) {
                        re_revoke.setVisibility(View.VISIBLE);
                    }
                }
                re_setting.setVisibility(View.VISIBLE);
                re_shanchu.setVisibility(View.GONE);
                re_jiezhang.setVisibility(View.GONE);
                re_update_discount.setVisibility(View.GONE);
                getPrintWay();
            } else {
                if (qxparam_syt == 1) {
                    re_jiezhang.setVisibility(View.GONE);
                    re_commit.setVisibility(View.VISIBLE);
                } else {
                    re_commit.setVisibility(View.GONE);
                }
            }
        }
    }

    public void getPrintWay() {
        // Applies only to paid notes. When sp is still null, the previous printWay value,
        // initially 0, decides which print row shows.
        if (statetag.equals("1")) {
            if (sp != null) {
                printWay = sp.getInt("PrintClass", 0);
            }
            if (printWay == 0) {
                re_dayin.setVisibility(View.VISIBLE);
                re_bgPrinter.setVisibility(View.GONE);
            } else {
                re_bgPrinter.setVisibility(View.VISIBLE);
                re_dayin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 单据提交
     */
    private void commit(final int zt) {
        // Submits (zt 0) or returns (zt 1) the note on a worker thread through submitwareouth. The
        // text values are read on the main thread first, because the worker must not touch views.
        String noteid = note[0];
        String noteno = note[1];
        String notedate = note[2];
        final String housename = tv_shop.getText().toString();
        final String totalamt = tv_showSumAmount.getText().toString();
        final String totalcurr = tv_showTotalMoney.getText().toString();
        final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
        final String remark = et_remark.getText().toString().trim().replace(" ", "");
        new Thread(new Runnable() {

            @Override
            public void run() {
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("id", noteid);
                    jsonObject.put("noteno", noteno);
                    jsonObject.put("zt", zt);
                    jsonObject.put("houseid", houseid);
                    jsonObject.put("ntid", 0);
                    // The remark and hand number are sent only when non-empty, so an empty field
                    // does not overwrite a saved value.
                    if (!TextUtils.isEmpty(remark)) {
                        jsonObject.put("remark", remark);
                    }

                    if (!TextUtils.isEmpty(handno)) {
                        jsonObject.put("handno", handno);
                    }

                    String response = HttpUtils.doPost("submitwareouth", jsonObject, 0);
                    JSONObject json = new JSONObject(response);
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(ShopsalehModiActivity.this, accid, accname, syserror);
                            }
                        });
                    } else {
                        int total = json.getInt("result");
                        if (total == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    // A successful return is reported to the list with the delete
                                    // action, the footer totals and the position, and the screen
                                    // closes.
                                    if (zt == 1) {
                                        Toast.makeText(ShopsalehModiActivity.this, "退单成功", Toast.LENGTH_SHORT).show();
                                        Intent it = new Intent();
                                        Wareouth wareouth = new Wareouth();
                                        wareouth.setTotalamt(totalamt);
                                        wareouth.setTotalcurr(totalcurr);
                                        it.putExtra("wareouth", wareouth);
                                        it.putExtra("position", position);
                                        it.setAction("action.shopsalehmodi.delete");
                                        sendBroadcast(it);
                                        finish();
                                    } else {
                                        Toast.makeText(ShopsalehModiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                        Intent it = new Intent();
                                        // A successful submit sets state "3" and broadcasts the
                                        // commit action with a new summary. The screen then
                                        // switches to browse mode with only settings and print
                                        // left in the popup.
                                        statetag = "3";
                                        Wareouth wareouth = new Wareouth(noteid, noteno, notedate, epname, statetag, totalamt, totalcurr, housename);
                                        it.putExtra("wareouth", wareouth);
                                        it.putExtra("position", position);
                                        it.setAction("action.shopsalehmodi.commit");
                                        sendBroadcast(it);

                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {

                                                if (mPopupWindow != null) {
                                                    re_shanchu.setVisibility(View.GONE);
                                                    re_jiezhang.setVisibility(View.GONE);
                                                    re_update_discount.setVisibility(View.GONE);
                                                    re_commit.setVisibility(View.GONE);
                                                    re_setting.setVisibility(View.VISIBLE);
                                                    re_dayin.setVisibility(View.VISIBLE);
                                                    re_bgPrinter.setVisibility(View.GONE);
                                                }

                                                tv_title.setText("浏览零售单");
                                                re_shop.setEnabled(false);
                                                et_zibianhao.setEnabled(false);
                                                re_department.setEnabled(false);
                                                iv_department.setVisibility(View.GONE);
                                                et_remark.setEnabled(false);
                                                imgBtn_addshangping.setEnabled(false);
                                                imgBtn_quickaddware.setVisibility(View.GONE);
                                                iv_shop.setVisibility(View.GONE);
                                                imgBtn_vipbarcode.setVisibility(View.GONE);
                                                imgBtn_vipno.setVisibility(View.GONE);
                                                imgBtn_addshangping.setVisibility(View.GONE);
                                                imgBtn_scanbarcode.setVisibility(View.GONE);
                                                iv_guestvip.setVisibility(View.GONE);
                                                iv_saleman.setVisibility(View.GONE);
                                                cb_sort.setVisibility(View.GONE);
                                                re_saleman.setEnabled(false);
                                                et_guestvipname.setEnabled(false);
                                                btn_jiezhang_detail.setVisibility(View.VISIBLE);
                                                btn_jiezhang_detail.setVisibility(View.GONE);

                                                if (re_guestvip.getVisibility() == View.VISIBLE) {
                                                    et_guestvipname.removeTextChangedListener(ShopsalehModiActivity.this);
                                                    imgBtn_vipdelete.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            final String msg = json.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ShopsalehModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Confirmation for the popup's destructive actions: 1 submits, 2 deletes the note, 4 returns
     * it, and any other value revokes.
     */
    public void showDialog(final int flag, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (flag == 1) {
                    commit(0);
                } else if (flag == 2) {
                    delete();
                } else if (flag == 4) {
                    commit(1);
                } else {
                    revoke();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Deletes the whole note through delwaresalehbyid on a worker thread. On result 1 it
     * broadcasts the delete action with the footer totals and position, then finishes.
     */
    private void delete() {

        String noteid = note[0];
        String noteno = note[1];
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
                    String response = HttpUtils.doPost("delwaresalehbyid", jsonObject, 0);
                    JSONObject json = new JSONObject(response);
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(ShopsalehModiActivity.this, accid, accname, syserror);
                            }
                        });
                    } else {
                        int total = json.getInt("result");
                        if (total == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ShopsalehModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    Intent it = new Intent();
                                    Wareouth wareouth = new Wareouth();
                                    wareouth.setTotalamt(totalamt);
                                    wareouth.setTotalcurr(totalcurr);
                                    it.putExtra("wareouth", wareouth);
                                    it.putExtra("position", position);
                                    it.setAction("action.shopsalehmodi.delete");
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
                                    Toast.makeText(ShopsalehModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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

    private void showProgressBar() {
        // May be called from any thread, since it posts to the main thread. It reuses the shared
        // dialog if it still exists and only shows it when hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(ShopsalehModiActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Asks the server to queue this note for background printing with progid, store, note id and
     * number, and the user as lastop. Success and failure both show the server's message.
     */
    private class BackgroudPrintTask extends AsyncTask<String, List<String>, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // dismiss is called on the shared dialog field as it stands when the task ends. The
            // field is not set to null here.
            dialog.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {

            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("progid", progid);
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
                            ShowDialog.showPromptDialog(ShopsalehModiActivity.this, accid, accname, syserror);
                        }
                    });
                } else {
                    int total = json.getInt("result");
                    final String msg = json.getString("msg");
                    if (total == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShopsalehModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShopsalehModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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

    private String zfnoteno;

    /**
     * Loads the note header by id and number, fills the shared fields used by later requests, and
     * builds wareouth for printing. onPostExecute shows the values and records the saved hand
     * number and remark.
     */
    class GetNoteInfoTask extends AsyncTask<String, Void, Wareouth> {

        @Override
        protected void onPostExecute(Wareouth result) {
            super.onPostExecute(result);
            // The dialog is nulled after dismissal so the next showProgressBar call creates a new
            // one.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            if (result == null) {
                Toast.makeText(ShopsalehModiActivity.this, "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
            } else {

                tv_noteDate.setText(result.getNotedate());
                tv_shop.setText(result.getHousename());
                tv_department.setText(result.getDptname());
                et_zibianhao.setText(result.getHandno());
                et_remark.setText(result.getRemark());

                String guestname = result.getGuestname();
                tv_saleman.setText(result.getSaleman());
                // These become the baseline for rightNowSave(3). Without them the first keyboard
                // close would count the loaded text as a change.
                lastRemark = result.getRemark();
                lastHandno = result.getHandno();
                if (guestname == null || guestname.equals("")) {
                    re_guestvip.setVisibility(View.GONE);
                } else {
                    re_guestvip.setVisibility(View.VISIBLE);

                    // The guest delete icon appears only while the note is editable.
                    if (!statetag.equals("1") && !statetag.equals("3")) {
                        imgBtn_vipdelete.setVisibility(View.VISIBLE);
                    }

                    et_guestvipname.setText(guestname);
                    tv_vipmobile.setText(result.getMobile());

                    tv_vipno.setText(result.getVipno());
                    tv_vipbalcent.setText(result.getBalcent());
                    tv_vipbalcurr.setText(result.getBalcurr());
                    // The integral text comes from the header's CENT field, read into the cent
                    // field during the background step.
                    tv_vipintegral.setText(cent);
                    tv_viptype.setText(result.getVtname());
                    tv_saleman.setText(result.getSaleman());
                }
            }
        }

        @Override
        protected Wareouth doInBackground(String... params) {

            showProgressBar();

            // Columns requested from the header query. The field names read below come back in
            // upper case.
            String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.dptid,a.guestid,a.houseid,a.remark,a.ntid,a.handno,a.operant,a.totalcurr,a.totalamt,a.statetag,b.guestname,b.vipno,a.checkcurr,a.freecurr,a.changecurr,a.zpaycurr,b.mobile,b.balcent,b.balcurr,c.housename,d.discount,d.vtid,d.vtname,c.address,c.tel,a.cent,a.usecent,a.jfcurr,e.dptname,c.twobarimage";

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("id", noteId);
                jsonObject.put("noteno", noteNumber);
                jsonObject.put("fieldlist", fieldlist);
                String response = HttpUtils.doPost("getwaresalehbyid", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ShopsalehModiActivity.this, accid, accname, syserror);
                        }
                    });
                } else {
                    // Only a reply with exactly one row is accepted; any other total returns null
                    // and shows the failure toast.
                    int total = json.getInt("total");
                    JSONArray rows = json.getJSONArray("rows");
                    if (total == 1) {
                        JSONObject obj = rows.getJSONObject(0);
                        // These fields are written on the background thread. Later requests such
                        // as the line list and the saves read noteNumber, houseid and guestid from
                        // here.
                        noteId = obj.getString("ID");
                        noteNumber = obj.getString("NOTENO");
                        String accid = obj.getString("ACCID");
                        String notedate = obj.getString("NOTEDATE");
                        houseid = obj.getString("HOUSEID");
                        String housename = obj.getString("HOUSENAME");
                        guestid = obj.getString("GUESTID");
                        String guestname = obj.getString("GUESTNAME");
                        String handno = obj.getString("HANDNO");
                        operant = obj.getString("OPERANT");
                        String statetag = obj.getString("STATETAG");
                        prov_discount = obj.getString("DISCOUNT");
                        String vtid = obj.getString("VTID");
                        String vtname = obj.getString("VTNAME");
                        String vipno = obj.getString("VIPNO");
                        String mobile = obj.getString("MOBILE");
                        String balcent = obj.getString("BALCENT");
                        String balcurr = obj.getString("BALCURR");
                        cent = obj.getString("CENT");
                        String address = obj.getString("ADDRESS");
                        String housephone = obj.getString("TEL");
                        String remark = obj.getString("REMARK");
                        String totalamt = obj.getString("TOTALAMT");
                        String totalcurr = obj.getString("TOTALCURR");
                        String dptname = obj.getString("DPTNAME");
                        dptid = obj.getString("DPTID");
                        isToday = obj.getString("ISTODAY");
                        // freecurr goes through ArithUtils.format with 0 before use. The other
                        // amounts are kept as the server sent them.
                        freecurr = ArithUtils.format(0, obj.getString("FREECURR"));
                        checkcurr = obj.getString("CHECKCURR");
                        zpaycurr = obj.getString("ZPAYCURR");
                        changecurr = obj.getString("CHANGECURR");
                        usecent = obj.getString("USECENT");
                        jfcurr = obj.getString("JFCURR");
                        String salemanlist = obj.getString("SALEMANLIST");
                        String twobarimage = obj.getString("TWOBARIMAGE");

                        // wareouth is rebuilt from the reply so printing, saves and the footer
                        // totals share one current copy.
                        wareouth = new Wareouth();
                        wareouth.setNoteno(noteNumber);
                        wareouth.setNotedate(notedate);
                        wareouth.setHousename(housename);
                        wareouth.setGuestname(guestname);
                        wareouth.setHandno(handno);
                        wareouth.setMobile(mobile);
                        wareouth.setVtname(vtname);
                        wareouth.setVipno(vipno);
                        wareouth.setBalcent(balcent);
                        wareouth.setBalcurr(balcurr);
                        wareouth.setCent(cent);
                        wareouth.setIsToday(isToday);
                        wareouth.setRemark(remark);
                        wareouth.setOperant(operant);
                        wareouth.setDptname(dptname);
                        wareouth.setFreecurr(freecurr);
                        wareouth.setCheckcurr(checkcurr);
                        wareouth.setZpaycurr(zpaycurr);
                        wareouth.setChangecurr(changecurr);
                        wareouth.setUsecent(usecent);
                        wareouth.setJfcurr(jfcurr);
                        wareouth.setHouseaddress(address);
                        wareouth.setHousephone(housephone);
                        wareouth.setSaleman(salemanlist);
                        wareouth.setTotalamt(totalamt);
                        wareouth.setTotalcurr(totalcurr);
                        wareouth.setHouseImageUrl(twobarimage);

                        return wareouth;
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

            // null covers a syserror reply, a wrong row count and any exception.
            return null;
        }
    }

    /**
     * Fetches one page of line items, appends it to a copy of the rows held, removes repeated ids
     * and hands the merged list to the adapter. It also refreshes the footer totals from the
     * server's sums.
     */
    class MyTask extends AsyncTask<String, Void, ArrayList<Wareoutm>> {

        private ArrayList<Wareoutm> held;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // Copying list here on the main thread lets doInBackground append to its own list
            // without touching the one the adapter shows.
            held = new ArrayList<Wareoutm>(list);
        }

        @Override
        protected void onPostExecute(ArrayList<Wareoutm> result) {
            super.onPostExecute(result);
            // The task closes the shared progress dialog even when another request opened it.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
            // A null result leaves the rows as they were, clears isLoading and hides the footer.
            // This happens on a server error or an exception.
            if (result == null) {
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            } else {
                // Keeps the first row of each id and removes later repeats, scanning from the end.
                // Ids A, B, A, C become A, B, C, because the second A is removed while i is 0.
                for (int i = 0; i < result.size(); i++) {
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getId().equals(result.get(j).getId())) {
                            result.remove(j);
                        }
                    }
                }
                // result is a copy of list with this page appended, so from here list and the
                // adapter hold the same ArrayList. That is why every reload path clears list.
                list = result;
                showNumber = result.size();
                if (adapter == null) {
                    adapter = new ShopsalemAdapter(ShopsalehModiActivity.this, result);
                    lv_wareouthmodi.setAdapter(adapter);
                    showNumber();
                    isLoading = false;
                } else {
                    adapter.onDataChange(result);
                    showNumber();
                    isLoading = false;
                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                }

            }
        }

        @Override
        protected ArrayList<Wareoutm> doInBackground(String... params) {

            showProgressBar();

            // Line columns requested. Rows come back with upper-case keys such as WAREID, COLORID
            // and UNITS.
            String fieldlist = "a.id,a.wareid,a.colorid,a.saleid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname,d.sizename,a.price0,a.discount";

            ArrayList<Wareoutm> list = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                // page and Constants.ROWS pick the slice; the sort is always by id in the current
                // order.
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("sort", "id");
                jsonObject.put("order", order);
                jsonObject.put("noteno", noteNumber);
                jsonObject.put("fieldlist", fieldlist);
                jsonObject.put("lastop", MainActivity.epname);
                if (isSort) {
                    jsonObject.put("sortid", 1);
                }
                String response = HttpUtils.doPost("wareoutmcolorsumlist", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ShopsalehModiActivity.this, accid, accname, syserror);
                        }
                    });
                } else {
                    // The count and totals are read even when no rows come back, so the footer
                    // still shows the server's figures.
                    finaltotal = json.getInt("total");
                    // The quantity is formatted with the pattern "#0" and must then parse as an
                    // int.
                    finalSum = Integer.parseInt(ArithUtils.format3("#0", json.getString("totalamt")));
                    finalMoney = Double.parseDouble(ArithUtils.format(0, json.getString("totalcurr")));
                    // page moves on only when the server reports at least one row, so a later load
                    // asks for the following page.
                    if (finaltotal >= 1) {
                        page++;
                        Wareoutm wareoutm;
                        JSONArray jsonArray = json.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            String id = obj.getString("ID");
                            String noteno = "";
                            String accid = "";
                            String wareid = obj.getString("WAREID");
                            String warename = obj.getString("WARENAME");
                            String colorid = obj.getString("COLORID");
                            String amount = obj.getString("AMOUNT");
                            String wareno = obj.getString("WARENO");
                            String wareunit = obj.getString("UNITS");
                            String discount = obj.getString("DISCOUNT");
                            String price = obj.getString("PRICE");
                            String colorname = obj.getString("COLORNAME");
                            String curr = obj.getString("CURR");
                            String price0 = obj.getString("PRICE0");
                            String imagename0 = obj.getString("IMAGENAME0");
                            // Note number, account and the two other blank fields are left empty.
                            // The sale price and image are set afterwards.
                            wareoutm = new Wareoutm(id, noteno, accid, wareid, colorid, "", amount, discount, wareunit, curr, price0, warename, colorname, "", wareno);
                            wareoutm.setPrice(price);
                            wareoutm.setImagename(imagename0);
                            held.add(wareoutm);
                        }
                    }
                    // The merged list is returned even when this page added nothing, so the footer
                    // refreshes.
                    list = held;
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
            return list;
        }
    }

    /**
     * 展示记录&金额
     */
    public void showNumber() {
        // Writes the held count, the server count and the quantity to the footer, then the money
        // text with two decimals.
        tv_showRecord.setText(showNumber + "");
        tv_totalRecord.setText(finaltotal + "");
        tv_showSumAmount.setText(finalSum + "");
        String mFinalMoney = ArithUtils.convert(finalMoney);
        // The length minus the last point's index minus one counts the digits after the point. For
        // "12.5", 4 - 2 - 1 = 1, so it shows "12.50".
        if (mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1 == 1) {
            tv_showTotalMoney.setText(mFinalMoney + "0");
        } else {
            tv_showTotalMoney.setText(mFinalMoney);
        }
        // wareouth exists only once GetNoteInfoTask has created it. Keeps the print copy's totals
        // in step with the footer.
        if (wareouth != null) {
            wareouth.setTotalamt(finalSum + "");
            wareouth.setTotalcurr(finalMoney + "");
        }
    }

    /**
     * 广播接收者
     */
    class MybroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Single-row add and update change the adapter in place and recompute the totals from
            // it, which avoids a reload. A checked modify reloads everything instead.
            String action = intent.getAction();
            if (action.equals("action.shopsalemadd")) {
                Wareoutm wareoutm = (Wareoutm) intent.getSerializableExtra("wareoutm");
                // addItem returns the new row count, and the server count grows by one to match.
                showNumber = adapter.addItem(wareoutm);
                finaltotal = finaltotal + 1;
                finalSum = adapter.getTotalAmount(1);
                finalMoney = adapter.getTotalMoney(1);
                showNumber();
            } else if (action.equals("action.shopsalemmodi")) {

                Wareoutm wareoutm = (Wareoutm) intent.getSerializableExtra("wareoutm");
                int position = intent.getIntExtra("position", 0);
                boolean isChecked = intent.getBooleanExtra("isChecked", false);
                // When the editor sends isChecked, the change may touch more than one row, so the
                // list reloads from page 1.
                if (isChecked) {
                    page = 1;
                    listWareoutm.clear();
                    list.clear();
                    adapter.clear();
                    new MyTask().execute();
                } else {
                    showNumber = adapter.upData(position, wareoutm);
                    finalSum = adapter.getTotalAmount(2);
                    finalMoney = adapter.getTotalMoney(2);
                    showNumber();
                }
            } else if (action.equals("action.shopsalemdelete")) {
                int position = intent.getIntExtra("position", 0);
                // After a removal the next page number steps back by one, but never below 0.
                if (page == 0) {
                    page = 0;
                } else {
                    page--;
                }
                // deleteData returns the new row count, and the server count drops by one.
                showNumber = adapter.deleteData(position);
                finaltotal = finaltotal - 1;
                finalSum = adapter.getTotalAmount(3);
                finalMoney = adapter.getTotalMoney(3);
                showNumber();
            }
        }
    }

    // 获取会员的信息
    class GetVipInfoTasK extends AsyncTask<String, Void, GuestvipHelp> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs after a member lookup by typed text or scanned code. It replaces the guest,
         * discount and panel values, then saves the guest, which also reprices the lines.
         */
        @Override
        protected void onPostExecute(GuestvipHelp result) {
            super.onPostExecute(result);
            // The dialog is dismissed even when the lookup failed; a null result leaves the
            // current guest unchanged.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (result == null) {
                return;
            }

            prov_discount = result.getDiscount();
            guestid = result.getGuestid();
            guestname = result.getGuestname();

            // A reply without guestid stops here and neither the panel nor the saved guest
            // changes.
            if (TextUtils.isEmpty(guestid)) {
                Toast.makeText(getApplicationContext(), "获取会员资料失败,请重新扫描！", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(guestname)) {
                re_guestvip.setVisibility(View.GONE);
            } else {
                re_guestvip.setVisibility(View.VISIBLE);
                et_guestvipname.setText(guestname);
                tv_vipno.setText(result.getVipno());
                tv_vipmobile.setText(result.getMobile());
                tv_vipbalcent.setText(result.getBalcent());
                tv_vipbalcurr.setText(result.getBalcurr());
                tv_vipintegral.setText(result.getIntegral());
                tv_viptype.setText(result.getVtname());

            }
            rightNowSave(2);
        }

        @Override
        protected GuestvipHelp doInBackground(String... param) {

            showProgressBar();
            String vipno = param[0];

            GuestvipHelp help = null;

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("fieldlist", "a.guestid,a.guestname,a.mobile,a.vipno,a.balcent,a.balcurr,a.vtid,b.vtname,b.discount");
                // A code containing the marker text is sent as vipidstr, taking the text after its
                // last '#': a code ending "#123" sends "123". Anything else is sent as vipno.
                if (vipno.contains("SKYDVIP")) {
                    String vipidstr = vipno.substring(vipno.lastIndexOf("#") + 1, vipno.length());
                    jsonObject.put("vipidstr", vipidstr);
                } else {
                    jsonObject.put("vipno", vipno);
                }

                String response = HttpUtils.doPost("getguestvipbyno", jsonObject, 0);

                JSONObject json = new JSONObject(response);

                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ShopsalehModiActivity.this, accid, accname, syserror);
                        }
                    });
                } else {

                    // Only a total of exactly "1" is accepted. No match, or several, shows "no
                    // such member" and returns null.
                    String total = json.getString("total");
                    if (total.equals("1")) {
                        JSONArray rows = json.getJSONArray("rows");
                        JSONObject obj = rows.getJSONObject(0);
                        String guestid = obj.getString("GUESTID");
                        String guestname = obj.getString("GUESTNAME");
                        String vipno2 = obj.getString("VIPNO");
                        String balcent = obj.getString("BALCENT");
                        String balcurr = obj.getString("BALCURR");
                        String vtid = obj.getString("VTID");
                        String vtname = obj.getString("VTNAME");
                        String discount = obj.getString("DISCOUNT");
                        String mobile = obj.getString("MOBILE");
                        // The integral argument is left empty, so the integral text is blank after
                        // a lookup.
                        help = new GuestvipHelp(guestid, guestname, vipno2, vtid, vtname, balcent, balcurr, discount, "");
                        help.setMobile(mobile);
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "无此会员！", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return help;
        }
    }

    /**
     * 获取销售人员信息
     */
    class GetSaleManInfo extends AsyncTask<String, Void, String> {

        /**
         * Loads the salesman names for this note by a GET request and shows them when found.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            if (result != null) {
                tv_saleman.setText(result);
            }

        }

        @Override
        protected String doInBackground(String... params) {
            String salemanList = null;
            showProgressBar();
            // The URL is built by plain concatenation of the account, the note number and the key
            // field.
            String url = Constants.HOST + "action=getwaresalemanname&accid=" + accid + "&noteno=" + noteNumber + key;
            URI uri = URI.create(url);
            try {
                String response = HttpUtils.get(uri);
                JSONObject json = new JSONObject(response);
                // Any reply whose JSON text contains "syserror" is handled as a server error.
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ShopsalehModiActivity.this, accid, accname, syserror);
                        }
                    });
                } else {
                    int total = Integer.parseInt(json.getString("total"));
                    if (total == 1) {
                        JSONArray rows = json.getJSONArray("rows");
                        JSONObject obj = rows.getJSONObject(0);
                        String noteNo = obj.getString("NOTENO");
                        salemanList = obj.getString("SALEMANLIST");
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
            return salemanList;
        }
    }

    /**
     * 获取打印参数：是蓝牙还是网络
     */
    class GetPrintParamsTask extends AsyncTask<String, Void, String> {

        /**
         * Fetches the printer settings for this program and store. The third character of the
         * returned code is stored as the print way that getPrintWay reads.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result != null) {
                int printWay;
                // A code shorter than three characters means print way 0. Otherwise its third
                // character must be a digit: "001" gives 1.
                if (result.length() < 3) {
                    printWay = 0;
                } else {
                    printWay = Integer.parseInt(String.valueOf(result.charAt(2)));
                }
                // The value is committed synchronously to preferences named after progid, under
                // "PrintClass".
                sp = getSharedPreferences(progid, Context.MODE_PRIVATE);
                SharedPreferences.Editor et = sp.edit();
                et.putInt("PrintClass", printWay);
                et.commit();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            showProgressBar();

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("progid", progid);
                // progid is "1201" in this class, so the store is sent with the request.
                if (progid.equals("1201") || progid.equals("1302") || progid.equals("1303")) {
                    jsonObject.put("houseid", houseid);
                }
                String response = HttpUtils.doPost("getprintcs", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(ShopsalehModiActivity.this, accid, accname, syserror);
                        }
                    });
                } else {
                    int total = json.getInt("result");
                    if (total > 0) {
                        prtid = json.getString("PRTID");
                        ipstr = json.getString("IPSTR");
                        String str = json.getString("PORT");
                        // An empty port or the text "null" becomes 0 so parseInt succeeds.
                        if (TextUtils.isEmpty(str) || "null".equals(str)) {
                            str = "0";
                        }
                        port = Integer.parseInt(str);
                        String printParams = json.getString("XXX");
                        // An empty code becomes "000", which gives print way 0.
                        if (TextUtils.isEmpty(printParams)) {
                            printParams = "000";
                        }
                        return printParams;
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
     * Saves one header change at once through updatewaresalehbyid: 1 store, 2 guest, 3 hand number
     * and remark, 4 department. On success it updates wareouth for printing, and a guest save also
     * triggers changeDiscount.
     */
    private void rightNowSave(int flag) {

        String noteid = note[0];
        String noteno = note[1];
        if (flag == 3) {
            // Flag 3 reads both fields on the calling thread and skips the request when nothing
            // changed since the last successful save.
            handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
            remark = et_remark.getText().toString().trim().replace(" ", "");

            // With no text now and nothing saved before, there is nothing to send.
            if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
                    && TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {
                return;
            }

            // Null baselines and fields become empty strings so the equals checks below never see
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

            if (lastHandno.equals(handno) && lastRemark.equals(remark)) {
                return;
            }
            // 只提交有变化的字段
            isSameHandno = lastHandno.equals(handno);
            isSameRemark = lastRemark.equals(remark);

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
                    // Each flag sends only its own field along with the note id and number, which
                    // come from the opening extra.
                    if (flag == 1) {
                        change_tag = 0;
                        message = "增加店铺实时数据成功";
                        jsonObject.put("houseid", houseid);
                    } else if (flag == 2) {
                        change_tag = 1;
                        message = "增加会员资料实时数据成功";
                        // A pending guest removal sends "0" instead of the current guestid.
                        if (isDelelte) {
                            jsonObject.put("guestid", "0");
                        } else {
                            jsonObject.put("guestid", guestid);
                        }

                    } else if (flag == 3) {
                        change_tag = 0;
                        if (!isSameHandno) {
                            jsonObject.put("handno", handno);
                        }
                        if (!isSameRemark) {
                            jsonObject.put("remark", remark);
                        }
                    } else if (flag == 4) {
                        change_tag = 0;
                        jsonObject.put("dptid", dptid);
                    }

                    String response = HttpUtils.doPost("updatewaresalehbyid", jsonObject, 0);
                    JSONObject json = new JSONObject(response);
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        // A removal that fails is forgotten, so the next guest save sends the real
                        // guestid again.
                        isDelelte = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(ShopsalehModiActivity.this, accid, accname, syserror);
                            }
                        });
                    } else {
                        int i = json.getInt("result");
                        if (i == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.cancel();
                                        dialog = null;
                                    }
                                    // The baselines move forward only after the server accepts the
                                    // change, so a failed save is retried on the next keyboard
                                    // close.
                                    if (flag == 3) {
                                        lastHandno = handno;
                                        lastRemark = remark;
                                    }

                                    // A successful removal resets the guest, returns the discount
                                    // to "1" and hides the panel.
                                    if (isDelelte) {
                                        guestid = "0";
                                        prov_discount = "1";
                                        et_guestvipname.setText("");
                                        tv_vipno.setText("");
                                        tv_vipmobile.setText("");
                                        tv_vipbalcent.setText("");
                                        tv_vipbalcurr.setText("");
                                        tv_vipintegral.setText("");
                                        tv_viptype.setText("");
                                        isDelelte = false;
                                        re_guestvip.setVisibility(View.GONE);
                                    }

                                    // wareouth exists only after the header has loaded. Each flag
                                    // copies its own field from the views into it.
                                    if (wareouth != null) {
                                        if (flag == 1) {
                                            wareouth.setHousename(tv_shop.getText().toString());
                                            wareouth.setHouseImageUrl(twobarimage);
                                        } else if (flag == 2) {
                                            wareouth.setVipno(tv_vipno.getText().toString().trim().replace(" ", ""));
                                            wareouth.setGuestname(et_guestvipname.getText().toString().trim().replace(" ", ""));
                                            wareouth.setMobile(tv_vipmobile.getText().toString().trim().replace(" ", ""));
                                            wareouth.setBalcurr(tv_vipbalcurr.getText().toString().trim().replace(" ", ""));
                                            wareouth.setBalcent(tv_vipbalcent.getText().toString().trim().replace(" ", ""));
                                            wareouth.setCent(tv_vipintegral.getText().toString().trim().replace(" ", ""));
                                        } else if (flag == 3) {
                                            wareouth.setRemark(et_remark.getText().toString().trim().replace(" ", ""));
                                            wareouth.setHandno(et_zibianhao.getText().toString().trim().replace(" ", ""));
                                        } else if (flag == 4) {
                                            wareouth.setDptname(tv_department.getText().toString());
                                        }
                                    }

                                }
                            });

                            // Only flag 2 sets change_tag to 1. After a guest change, every line
                            // of the note is then repriced with prov_discount, or with 1 when the
                            // guest was removed.
                            if (change_tag == 1) {
                                changeDiscount(isDelelte ? "1" : prov_discount);
                            }
                        } else {
                            final String msg = json.getString("msg");
                            isDelelte = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ShopsalehModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.cancel();
                                        dialog = null;
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            isDelelte = false;
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                                dialog = null;
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Asks the server to apply one discount to the note's lines through changewareoutmdisc. On
     * result 1 the list reloads from page 1; otherwise the server message is shown.
     */
    protected void changeDiscount(final String discount) {

        String noteid = note[0];
        String noteno = note[1];
        new Thread(new Runnable() {

            @Override
            public void run() {

                showProgressBar();

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("noteno", noteno);
                    jsonObject.put("discount", discount);
                    String response = HttpUtils.doPost("changewareoutmdisc", jsonObject, 0);
                    JSONObject json = new JSONObject(response);
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(ShopsalehModiActivity.this, accid, accname, syserror);
                            }
                        });
                    } else {
                        int i = json.getInt("result");

                        // On success the dialog stays open; the reload's MyTask closes it when its
                        // page arrives.
                        if (i == 1) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    page = 1;
                                    adapter.clear();
                                    list.clear();
                                    listWareoutm.clear();
                                    new MyTask().execute();
                                }
                            });
                        } else {
                            final String msg = json.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ShopsalehModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
}
