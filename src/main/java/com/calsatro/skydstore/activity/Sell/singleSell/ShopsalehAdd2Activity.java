/*
 * Runs one retail sale bill on screen. It asks the server for a new bill header, lets the user
 * add, change and delete goods lines, and saves header fields as soon as they change. It then
 * pays, hangs, submits to the cash desk, revokes or prints the bill. Server calls run on plain
 * threads or AsyncTasks and return to the UI thread through runOnUiThread or onPostExecute,
 * sharing the one loading dialog held in the dialog field. The note array, filled by
 * MyNoteNumberTask, must be set before the editing handlers are attached. Child screens report
 * back through resultCode or broadcasts, and both paths reload the lines through MyTask from page
 * 1.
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
import android.support.v4.content.ContextCompat;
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
import com.calsatro.skydstore.activity.ShopsaleAssistantActivity;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopsalehAdd2Activity extends BaseActivity implements TextView.OnEditorActionListener, KeyboardTools.OnSoftKeyboardShowListener {
    /**
     * Program id for this screen. It is sent to the print parameter and background print services
     * and passed to the printer settings screen and BgPrintUtil. It also names the
     * SharedPreferences file where GetPrintParamsTask stores the print mode and getPrintWay reads
     * it back.
     */
    private static final String progid = "1201";
    private static final String scanBarcode_flag = "4";// 条码输入标识,此4不建议修改
    private static final String quick_flag = "4";// 快速输入标识，此4不建议修改
    /**
     * Sent as the flag extra to the add, modify and pay screens. setWhitchBtnEnabled, showDialog
     * and rightNowSave each take a parameter with this same name, which hides this constant inside
     * those methods.
     */
    private static final String flag = "1";// 标识，此1不建议修改
    /**
     * Result code the department picker answers with. onActivityResult matches it to read the
     * chosen Salecode, show its name and save dptid to the bill.
     */
    private static final int RESULTCODE_DEPARTMENT = 7;

    private ImageButton imgBtn_back;
    private ImageButton imgBtn_options;
    private ImageButton imgBtn_vipno;
    private ImageButton imgBtn_vipdelete;
    private ImageButton imgBtn_vipbarcode;

    private Button btn_bill_detail;
    private Button imgBtn_quickaddware;

    private TextView tv_noteNumber;
    private TextView tv_noteDate;
    private TextView tv_totalRecord;
    private TextView tv_showRecord;
    private TextView tv_showSumAmount;
    private TextView tv_showTotalMoney;
    private TextView tv_shop;
    private TextView tv_title;
    private TextView tv_vipno;
    private TextView tv_vipmobile;
    private TextView tv_vipbalcent;
    private TextView tv_vipbalcurr;
    private TextView tv_viptype;
    private TextView tv_vipintegral;
    private TextView tv_department;
    private TextView tv_saleman;
    private EditText et_zibianhao;
    private EditText et_remark;
    private EditText et_guestvipname;
    private Button btn_wareadd;
    private Button btn_addware;
    private Button btn_shoukuan;
    private Button btn_giveup;
    private Button btn_scanbarcode;
    private Button btn_salezs;
    private ListView lv_wareoutadd;

    private RelativeLayout re_customer;
    private RelativeLayout re_shop;
    private RelativeLayout re_department;
    private RelativeLayout re_saleman;
    private RelativeLayout re_detail;
    private RelativeLayout re_guestvip;
    private RelativeLayout re_remark;
    private RelativeLayout rlyt_history, rlyt_guadan, rlyt_jzretail,
            rlyt_tocash, rlyt_update_disc, rlyt_revoke, rlyt_print,
            rlyt_printbg, rlyt_printset;
    private LinearLayout ll_hide;
    private CheckBox cb_hide;
    private CheckBox cb_sort, cb_sort2;
    private ImageView iv_shop;
    private ImageView iv_guestvip;
    private ImageView iv_department;

    private View footer;
    private LayoutInflater inflater;
    private MybroadcastReceiver receiver;
    /**
     * Rows currently shown in the list. initView builds the adapter on this list. MyTask copies it
     * before each page request, and its onPostExecute then replaces this reference with the
     * returned list.
     */
    private ArrayList<Wareoutm> list = new ArrayList<Wareoutm>();
    private ShopsalemAdapter adapter;
    private int position;
    /**
     * onScroll fills these two and onScrollStateChanged compares them. When the index after the
     * last visible row equals the item count, which includes the footer row, the list has been
     * scrolled to its end.
     */
    private int totalItemCount;
    private int lastVisibleItem;
    private ImageView iv_saleman;
    private PopupWindow mPopupWindow;

    private String accid;
    private String accname;
    private String houseid = "";
    private String usecent;
    private String dptid;
    private String changecurr;
    private String jfcurr;
    private String checkcurr;
    private String zpaycurr;
    private String freecurr;
    /**
     * Bill state: "0" while the bill is open and "1" once payment returns result 6. Printing is
     * refused while it is "0", and initPopupWindow and getPrintWay choose their menu items by it.
     */
    private String statetag = "0";
    /**
     * Id, number and date of the open bill, in that order, as returned by MyNoteNumberTask. It
     * stays null until the first bill is opened. commit, delete, rightNowSave and changeDiscount
     * all return early while it is null.
     */
    private String[] note;
    private String housename;
    private String noteId;
    private String noteNumber;
    private String noteDate;
    private String epname;
    private String handno;
    private String remark;
    /**
     * Totals reported by the line list service: total row count, total quantity and total money. A
     * broadcast add raises finaltotal by one and sums the other two again from the adapter.
     * showNumber writes all three to the footer text views.
     */
    private int finaltotal = 0;
    private int finalSum = 0;
    private double finalMoney = 0d;
    private Wareoutm wareoutm;
    /**
     * Rows loaded into the list so far. onLoad compares it with finaltotal and stops paging once
     * the two are equal.
     */
    private int showNumber;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private String guestid;
    /**
     * Set to "1" after payment. The revoke item appears only when it is "1" and the user also has
     * level "0" or the revoke right.
     */
    private String isToday;
    private int finalSKC;
    public String prov_pricetype = "0";
    /**
     * Discount passed to the goods screens and used to reprice the lines. It starts at "1", takes
     * the discount of the chosen member, and goes back to "1" when the member is removed.
     */
    public String prov_discount = "1";
    /**
     * Handno and remark as they were last saved by rightNowSave(3). They let that method skip a
     * save when nothing changed, and send only the field that did change.
     */
    private String lastHandno, lastRemark;
    private String guestname;
    private String epid;
    private String epno;
    /**
     * Shared loading dialog. showProgressBar creates it or shows it again on the UI thread, and
     * each request closes it when it ends. Some handlers also set it back to null, so the next
     * call builds a new one.
     */
    private Dialog dialog;
    /**
     * Exit choice dialog that showChoiceDialog opens when back is pressed on an open bill with
     * lines. Each of its button handlers dismisses it and sets this field to null.
     */
    private Dialog quit_dialog;
    /**
     * True while a page request runs, so reaching the end of the list again does not start a
     * second request.
     */
    private boolean isLoading;
    /**
     * Next page to request. MyTask advances it after each page that has rows, and every full
     * reload sets it back to 1 before starting MyTask.
     */
    private int page = 1;
    private RelativeLayout root_layout;
    /**
     * Digit at index 6 of the role string. A value of 1 lets a user below level "0" revoke a paid
     * bill from today.
     */
    private int qxparam_revoke;
    private String levelid;
    private float y1 = 0;
    private float y2 = 0;
    /**
     * True once the bill is paid. The new bill button reads it to reset the popup menu and clear
     * the member panel.
     */
    private boolean isPay;
    /**
     * Print mode taken from preferences. 0 shows the normal print item, and any other value shows
     * the background print item.
     */
    private int printWay;
    /**
     * Digit at index 16 of the rights string. At 1 the pay button is hidden and the submit-to-cash
     * menu item is shown. While the rights string is empty it stays 0.
     */
    private int qxparam_syt;
    private int cent;
    private SharedPreferences sp;
    /**
     * Set by MyNoteNumberTask when the server answers with a syserror. When this is set, that
     * task's onPostExecute keeps the screen open behind the prompt instead of finishing.
     */
    private String syserror;
    /**
     * Printer id, port and address. GetPrintParamsTask fills them, and the printer settings result
     * 38 replaces them. ipstr decides between printing through BgPrintUtil and asking the server
     * to queue the print.
     */
    private String prtid;
    private int port;
    private String ipstr;
    /**
     * Set by the member delete button just before rightNowSave(2). While it is set, that save
     * sends guestid "0" and then clears the member panel. Every outcome of the save resets it.
     */
    private boolean isDelelte;
    /**
     * Worked out by rightNowSave(3) before its thread starts. True means the field matches the
     * last save and is left out of the request.
     */
    private boolean isSameHandno;
    private boolean isSameRemark;
    private boolean isChoiceVip;
    /**
     * True from a new bill until the bill is paid or deleted. onBackPressed asks about the bill
     * only while it is set.
     */
    private boolean isBeginning;
    /**
     * Set inside the thread of rightNowSave. Only a member save sets it to 1, and that value makes
     * the success path reprice the lines through changeDiscount.
     */
    private int change_tag;
    private String key;
    /**
     * Sort choices for the line list. isSort adds sortid 1 to the request, and order is sent as
     * asc or desc, with sorting by id.
     */
    private boolean isSort = true;
    private String order = "desc";

    /**
     * Cleared together with list before each reload of the lines.
     */
    ArrayList<Wareoutm> listWareoutm = new ArrayList<Wareoutm>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopsalehadd_new);
        initView();
        registerBroadcast();
        // Print parameters are fetched at start, so the print mode is already in preferences when
        // the popup menu first asks for it.
        new GetPrintParamsTask().execute();
    }

    /**
     * Listens for the line added, changed and deleted broadcasts. onDestroy unregisters this same
     * receiver.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.shopsalemadd");
        filter.addAction("action.shopsalemmodi2");
        filter.addAction("action.shopsalemdelete2");
        receiver = new MybroadcastReceiver();
        registerReceiver(receiver, filter);
    }


    /**
     * Keeps the list in step with the broadcasts. An added line is appended locally and the footer
     * totals are recomputed from the adapter. A change or delete that carries a real position
     * reloads every line from page 1.
     */
    class MybroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions are matched by exact name. The three names are the same as those added to
            // the filter in registerBroadcast.
            if (action.equals("action.shopsalemadd")) {
                wareoutm = (Wareoutm) intent.getSerializableExtra("wareoutm");
                // The adapter returns its new row count, which becomes showNumber so that onLoad
                // compares the new count with finaltotal.
                showNumber = adapter.addItem(wareoutm);
                // finaltotal grows by one locally without asking the server, while quantity and
                // money are summed again from the adapter's rows.
                finaltotal++;
                finalSum = adapter.getTotalAmount(1);
                finalMoney = adapter.getTotalMoney(1);
                showNumber();
            } else if (action.equals("action.shopsalemmodi2")) {
                wareoutm = (Wareoutm) intent.getSerializableExtra("wareoutm");
                int position = intent.getIntExtra("position", -1);
                // A missing position extra reads as -1 and leaves the list alone.
                if (position != -1) {
                    boolean isChecked = intent.getBooleanExtra("isChecked", false);
                    // Page, both lists and the adapter are reset before MyTask runs, because
                    // MyTask appends the new page to a copy of list. Without the reset the old
                    // rows would stay in front of the reloaded ones.
                    page = 1;
                    listWareoutm.clear();
                    list.clear();
                    adapter.clear();
                    new MyTask().execute();
                }
            } else if (action.equals("action.shopsalemdelete2")) {
                // A delete triggers the same full reload as a change, and again only when the
                // broadcast carries a position.
                int position = intent.getIntExtra("position", -1);
                if (position != -1) {
                    page = 1;
                    listWareoutm.clear();
                    list.clear();
                    adapter.clear();
                    new MyTask().execute();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call made in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Copies the session values from MainActivity, finds every view and sets up the list. The text
     * fields stay disabled, and only back, options and new bill are wired here. setListener(true)
     * enables the rest once a bill number arrives.
     */
    private void initView() {
        accid = MainActivity.accid;
        accname = MainActivity.accname;
        epname = MainActivity.epname;
        houseid = MainActivity.houseid;
        housename = MainActivity.housename;
        epid = MainActivity.epid;
        epno = MainActivity.epno;
        levelid = MainActivity.levelid;
        root_layout = (RelativeLayout) findViewById(R.id.root_layout);
        tv_title = (TextView) findViewById(R.id.tv_common_title_option);
        // The title comes from the progname extra, with a fixed default when that extra is missing
        // or empty.
        String title = getIntent().getStringExtra("progname");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText("零售开票");
        }
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
        imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
        btn_wareadd = (Button) findViewById(R.id.btn_shopsaleh_add);
        btn_shoukuan = (Button) findViewById(R.id.btn_shopsaleh_shoukuan);
        btn_giveup = (Button) findViewById(R.id.btn_shopsaleh_giveup);
        btn_salezs = (Button) findViewById(R.id.btn_shopsale_xszs);
        btn_addware = (Button) findViewById(R.id.img_shopsaleh_add_add);
        btn_scanbarcode = (Button) findViewById(R.id.img_shopsaleh_add_barcode);
        imgBtn_quickaddware = (Button) findViewById(R.id.img_shopsaleh_add_quickadd);
        imgBtn_vipbarcode = (ImageButton) findViewById(R.id.img_shopsaleh_add_vipbarcode);
        imgBtn_vipdelete = (ImageButton) findViewById(R.id.img_shopsaleh_add_delete);
        btn_bill_detail = (Button) findViewById(R.id.btn_shopsaleh_add_jiezh_detail);

        re_shop = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_house);
        re_customer = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_customer);
        re_guestvip = (RelativeLayout) findViewById(R.id.relative_guestvip);

        re_department = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_department);
        iv_department = (ImageView) findViewById(R.id.iv_shopsaleh_add_department);
        tv_department = (TextView) findViewById(R.id.tv_shopsaleh_add_department);
        // The member panel stays hidden until a member is chosen or scanned.
        re_guestvip.setVisibility(View.GONE);

        re_saleman = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_saleman);
        iv_saleman = (ImageView) findViewById(R.id.iv_shopsaleh_add_saleman);
        tv_saleman = (TextView) findViewById(R.id.tv_shopsaleh_add_saleman);
        iv_shop = (ImageView) findViewById(R.id.iv_shopsaleh_add_shop);
        iv_guestvip = (ImageView) findViewById(R.id.img_shopsaleh_guestvip);
        re_saleman.setVisibility(View.VISIBLE);
        re_remark = (RelativeLayout) findViewById(R.id.relat_shopsale_add_remark);
        re_remark.setVisibility(View.VISIBLE);
        et_remark = (EditText) findViewById(R.id.et_shopsale_add_remark);
        re_detail = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_detail);
        ll_hide = (LinearLayout) findViewById(R.id.linear_shopsaleh_add);
        cb_hide = (CheckBox) findViewById(R.id.cb_shopsaleh_add_hide);
        cb_sort = (CheckBox) findViewById(R.id.cb_sort);
        cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);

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
        et_zibianhao = (EditText) findViewById(R.id.et_shopsaleh_add_zibianhao);

        tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        tv_showSumAmount = (TextView) findViewById(R.id.tv_shopsaleh_showSumAmount);
        tv_showTotalMoney = (TextView) findViewById(R.id.tv_shopsaleh_showTotalMoney);

        lv_wareoutadd = (ListView) findViewById(R.id.id_stickylayout_innerscrollview);
        inflater = LayoutInflater.from(this);
        // The footer is added before setAdapter, which older platform versions require. Its
        // loading row stays hidden until a page request starts.
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        lv_wareoutadd.addFooterView(footer);
        adapter = new ShopsalemAdapter(this, list);
        lv_wareoutadd.setAdapter(adapter);

        tv_shop.setText(housename);

        imgBtn_back.setOnClickListener(this);
        btn_wareadd.setOnClickListener(this);
        // Alpha 90 dims these buttons so they look inactive. setListener and setWhitchBtnEnabled
        // later give them a fresh drawable when they become usable.
        btn_giveup.getBackground().setAlpha(90);
        btn_shoukuan.getBackground().setAlpha(90);
        imgBtn_options.setOnClickListener(this);
        et_remark.setEnabled(false);
        et_zibianhao.setEnabled(false);
        et_guestvipname.setEnabled(false);

        btn_salezs.getBackground().setAlpha(90);
        btn_addware.getBackground().setAlpha(90);
        btn_scanbarcode.getBackground().setAlpha(90);
        // The role string must have at least seven characters, with a digit at index 6. For
        // example, "0000001" gives 1.
        qxparam_revoke = Integer.parseInt(String.valueOf(MainActivity.rolepublic
                .charAt(6)));

        // Without a rights string, qxparam_syt stays 0 and the pay button keeps the visibility set
        // in the layout.
        if (!TextUtils.isEmpty(MainActivity.qxpublic)) {
            qxparam_syt = Integer.parseInt(String
                    .valueOf(MainActivity.qxpublic.charAt(16)));
            // For example, a '1' at index 16 hides the pay button. The bill then goes to the cash
            // desk through the submit-to-cash popup item.
            if (qxparam_syt == 1) {
                btn_shoukuan.setVisibility(View.INVISIBLE);
            } else {
                btn_shoukuan.setVisibility(View.VISIBLE);
            }

            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lv_wareoutadd
                    .getLayoutParams();
            // Posted so it runs after layout, when tv_showSumAmount has a measured height. The
            // list's bottom margin then clears 140 dp, converted by DataTools.dip2px, plus that
            // height.
            tv_showSumAmount.post(new Runnable() {
                @Override
                public void run() {
                    layoutParams.bottomMargin = DataTools.dip2px(ShopsalehAdd2Activity.this, 140)
                            + tv_showSumAmount.getHeight();
                    lv_wareoutadd.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * With true it wires every editing handler, enables the three text fields and restores the
     * button drawables. With false it removes them all and dims the buttons again. It is called
     * with true when a bill number arrives, and with false after the bill is paid or deleted.
     */
    private void setListener(boolean save) {
        if (save) {
            btn_addware.setOnClickListener(this);
            imgBtn_vipbarcode.setOnClickListener(this);
            re_shop.setOnClickListener(this);
            re_customer.setOnClickListener(this);
            lv_wareoutadd.setOnItemClickListener(this);
            lv_wareoutadd.setOnScrollListener(this);
            lv_wareoutadd.setOnItemLongClickListener(this);
            et_zibianhao.setOnEditorActionListener(this);
            btn_scanbarcode.setOnClickListener(this);
            imgBtn_quickaddware.setOnClickListener(this);
            imgBtn_vipno.setOnClickListener(this);
            re_guestvip.setOnClickListener(this);
            re_department.setOnClickListener(this);
            re_saleman.setOnClickListener(this);
            et_remark.setOnEditorActionListener(this);
            btn_bill_detail.setOnClickListener(this);
            // this is passed as the TextWatcher, item click, scroll and focus listener, so
            // BaseActivity must supply those interfaces. This class itself declares only the
            // editor action and keyboard ones.
            et_guestvipname.addTextChangedListener(this);
            imgBtn_vipdelete.setOnClickListener(this);
            et_remark.setOnFocusChangeListener(this);
            et_zibianhao.setOnFocusChangeListener(this);
            et_guestvipname.setOnEditorActionListener(this);
            btn_salezs.setOnClickListener(this);
            et_remark.setEnabled(true);
            et_zibianhao.setEnabled(true);
            et_guestvipname.setEnabled(true);
            btn_addware
                    .setBackground(ContextCompat.getDrawable(this, R.drawable.selecter_btn_others));
            btn_salezs
                    .setBackground(ContextCompat.getDrawable(this, R.drawable.selecter_btn_others));
            btn_scanbarcode
                    .setBackground(ContextCompat.getDrawable(this, R.drawable.selecter_btn_others));
            // Switching the sort option resets paging and reloads every line with the new sortid
            // setting.
            cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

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
                        listWareoutm.clear();
                    }
                    new MyTask().execute();
                }
            });

            // Switching the order reloads the lines from page 1. Here the adapter is only told
            // that its data changed, and MyTask then hands it the new rows.
            cb_sort2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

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
                        listWareoutm.clear();
                        adapter.notifyDataSetChanged();
                    }
                    new MyTask().execute();
                }
            });
        } else {
            // The same handlers are detached, so a paid or deleted bill cannot be edited. The sort
            // boxes lose their listeners too and stop reloading the list.
            btn_addware.setOnClickListener(null);
            imgBtn_vipbarcode.setOnClickListener(null);
            re_shop.setOnClickListener(null);
            re_customer.setOnClickListener(null);
            lv_wareoutadd.setOnItemClickListener(null);
            lv_wareoutadd.setOnScrollListener(null);
            lv_wareoutadd.setOnItemLongClickListener(null);
            et_zibianhao.setOnEditorActionListener(null);
            btn_scanbarcode.setOnClickListener(null);
            imgBtn_quickaddware.setOnClickListener(null);
            imgBtn_vipno.setOnClickListener(null);
            re_guestvip.setOnClickListener(null);
            re_department.setOnClickListener(null);
            re_saleman.setOnClickListener(null);
            et_remark.setOnEditorActionListener(null);
            et_guestvipname.removeTextChangedListener(this);
            imgBtn_vipdelete.setOnClickListener(null);
            et_remark.setOnFocusChangeListener(null);
            et_zibianhao.setOnFocusChangeListener(null);
            cb_sort.setOnCheckedChangeListener(null);
            cb_sort2.setOnCheckedChangeListener(null);
            et_guestvipname.setOnEditorActionListener(null);
            btn_salezs.setOnClickListener(null);
            et_remark.setEnabled(false);
            et_zibianhao.setEnabled(false);
            et_guestvipname.setEnabled(false);
            btn_salezs.getBackground().setAlpha(90);
            btn_addware.getBackground().setAlpha(90);
            btn_scanbarcode.getBackground().setAlpha(90);
        }
    }

    /**
     * The first focus on handno or remark starts a soft keyboard monitor on the root layout, and
     * hasShow receives its reports. The listener is kept in a field, so the monitor is set up only
     * once.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == et_remark.getId()) {
            if (onGlobalLayoutListener == null) {
                onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(
                        root_layout, this);
            }
        } else if (v.getId() == et_zibianhao.getId()) {
            if (onGlobalLayoutListener == null) {
                onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(
                        root_layout, this);
            }
        }
    }

    /**
     * When the keyboard closes, handno and remark are saved at once. rightNowSave(3) sends nothing
     * if neither field changed.
     */
    @Override
    public void hasShow(boolean isShow) {
        if (isShow) {
            Log.v("hasShow", "软键盘弹出");
        } else {
            rightNowSave(3);
        }
    }

    /**
     * Flag 1 marks an open bill: pay and give up are active and new bill is off. Flag 2 is the
     * reverse, used after payment or deletion. Other values change nothing.
     */
    public void setWhitchBtnEnabled(int flag) {
        if (flag == 1) {
            btn_shoukuan
                    .setBackground(ContextCompat.getDrawable(this, R.drawable.selecter_btn_others));
            btn_giveup
                    .setBackground(ContextCompat.getDrawable(this, R.drawable.selecter_btn_others));
            btn_wareadd.getBackground().setAlpha(90);
            btn_wareadd.setOnClickListener(null);
            btn_giveup.setOnClickListener(this);
            btn_shoukuan.setOnClickListener(this);

        } else if (flag == 2) {
            btn_shoukuan.getBackground().setAlpha(90);
            btn_giveup.getBackground().setAlpha(90);
            btn_wareadd
                    .setBackground(ContextCompat.getDrawable(this, R.drawable.selecter_btn_others));
            btn_wareadd.setOnClickListener(this);
            btn_giveup.setOnClickListener(null);
            btn_shoukuan.setOnClickListener(null);
        }
    }

    /**
     * Handles every click routed to the activity: the header buttons, the popup menu items, and
     * the three buttons of the exit choice dialog.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_common_back_option:
                onBackPressed();
                break;

            case R.id.img_common_options_option:
                // Builds the popup on first use or refreshes its print items, then shows it under
                // the options button.
                getPopuoWindowInstance();
                mPopupWindow.showAsDropDown(v);
                break;
            // Request code 11 marks the member code scanner. Its RESULT_OK reply is looked up by
            // GetVipInfoTasK.
            case R.id.img_shopsaleh_add_vipbarcode:
                Intent it11 = new Intent(this, CaptureActivity.class);
                startActivityForResult(it11, 11);
                break;
            case R.id.img_shopsaleh_add_delete:
                // isDelelte is raised first, which makes rightNowSave(2) save guestid "0" and then
                // clear the member fields.
                isDelelte = true;
                rightNowSave(2);

                break;
            case R.id.img_shopsaleh_guestvip:
                // The typed text is passed to the picker as a search hint. The picker answers with
                // result code 35.
                String guest = et_guestvipname.getText().toString();
                Intent it = new Intent(this, GuestvipHelpActivity.class);
                it.putExtra("accid", accid);
                it.putExtra("guest", guest);
                startActivityForResult(it, 0);
                break;

            case R.id.re_shopsaleh_add_department:
                Intent it7 = new Intent(this, DepartMentHelpActivity.class);
                startActivityForResult(it7, 0);
                break;
            case R.id.re_shopsaleh_add_house:

                // The shop picker answers with result code 4, and that result saves the new shop
                // to the bill at once.
                Intent it2 = new Intent(this, HouseHelpActivity.class);
                it2.putExtra("accid", accid);
                it2.putExtra("qxfs", 3);
                startActivityForResult(it2, 0);

                break;

            case R.id.re_shopsaleh_add_saleman:

                // A real houseid is required before salesmen can be picked. The picker answers
                // with result code 3.
                if (!TextUtils.isEmpty(houseid) && !"0".equals(houseid)) {
                    Intent it3 = new Intent(this, WaresaleManActivity.class);
                    String invorgno = tv_noteNumber.getText()
                            .toString();
                    it3.putExtra("accid", accid);
                    it3.putExtra("noteno", invorgno);
                    it3.putExtra("houseid", houseid);
                    startActivityForResult(it3, 0);
                } else {
                    Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.linear_shopsaleh_add_detail:
                // Toggles the detail block. cb_hide is checked while the block is hidden.
                if (ll_hide.getVisibility() == View.VISIBLE) {
                    ll_hide.setVisibility(View.GONE);
                    cb_hide.setChecked(true);
                } else {
                    ll_hide.setVisibility(View.VISIBLE);
                    cb_hide.setChecked(false);
                }
                break;

            // Starts a new bill. It hides the payment detail button, turns the popup back to its
            // pre-payment items, and clears the member if the last bill was paid or a member is
            // shown. It then empties the lines and totals, resets the state, and asks the server
            // for a new bill number. Editing is enabled only when that number arrives.
            case R.id.btn_shopsaleh_add:
                if (btn_bill_detail.getVisibility() == View.VISIBLE) {
                    btn_bill_detail.setVisibility(View.GONE);
                }
                if (mPopupWindow != null) {

                    // After a paid bill the popup shows print items. They are swapped back to hang
                    // and discount, plus submit to cash when qxparam_syt is 1.
                    if (isPay) {
                        rlyt_revoke.setVisibility(View.GONE);
                        rlyt_print.setVisibility(View.GONE);
                        rlyt_printset.setVisibility(View.GONE);
                        rlyt_printbg.setVisibility(View.GONE);

                        rlyt_guadan.setVisibility(View.VISIBLE);
                        rlyt_update_disc.setVisibility(View.VISIBLE);
                        if (qxparam_syt == 1) {
                            rlyt_tocash.setVisibility(View.VISIBLE);
                        } else {
                            rlyt_tocash.setVisibility(View.GONE);
                        }
                    }
                    rlyt_history.setVisibility(View.GONE);
                } else {
                    initPopupWindow();
                    rlyt_history.setVisibility(View.GONE);
                }

                if (isPay || re_guestvip.getVisibility() == View.VISIBLE) {
                    et_guestvipname.setText(null);
                    re_guestvip.setVisibility(View.GONE);
                    tv_vipno.setText(null);
                    tv_vipmobile.setText(null);
                    tv_vipbalcent.setText(null);
                    tv_vipbalcurr.setText(null);
                    tv_viptype.setText(null);
                    tv_vipintegral.setText(null);
                    // guestid "0" means the bill has no member.
                    guestid = "0";
                }
                if (adapter != null) {
                    listWareoutm.clear();
                    adapter.clear();
                    list.clear();
                }
                et_remark.setText("");
                et_zibianhao.setText("");
                tv_showRecord.setText("0");
                tv_showSumAmount.setText("0");
                tv_showTotalMoney.setText("0.00");
                tv_totalRecord.setText("0");

                isToday = "0";
                statetag = "0";
                isPay = false;
                // isBeginning makes a back press ask about this bill until the bill is paid or
                // deleted.
                isBeginning = true;
                new MyNoteNumberTask().execute();
                break;

            // Opens the goods quick add screen for this bill. A shop must be chosen, and guestid
            // falls back to "0" when no member is set.
            case R.id.img_shopsaleh_add_add:
                guestname = et_guestvipname.getText().toString();
                if (!TextUtils.isEmpty(tv_shop.getText().toString())
                        && !TextUtils.isEmpty(houseid) && !"0".equals(houseid)) {
                    if (TextUtils.isEmpty(guestid)) {
                        guestid = "0";
                    }
                    Intent it1 = new Intent(this, WaremQuickAdd2Activity.class);
                    it1.putExtra("note", note);
                    it1.putExtra("prov_discount", prov_discount);
                    it1.putExtra("houseid", houseid);
                    it1.putExtra("position", position);
                    it1.putExtra("guestid", guestid);
                    it1.putExtra("flag", flag);
                    it1.putExtra("quick_flag", quick_flag);
                    startActivityForResult(it1, 0);
                } else {
                    Toast.makeText(this, "请先选择店铺信息", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.img_shopsaleh_add_barcode:

                // The bill number is read from the text view, not from the note array. An empty
                // number means no bill was opened.
                String noteno2 = tv_noteNumber.getText().toString();
                String housename2 = tv_shop.getText().toString();
                if (TextUtils.isEmpty(noteno2)) {
                    Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(housename2) || houseid.equals("0")) {
                    Toast.makeText(this, "请先选择店铺信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent it4 = new Intent(this, WareinScanbarcodeActivity.class);
                it4.putExtra("note", noteno2);
                it4.putExtra("prov_pricetype", prov_pricetype);
                it4.putExtra("prov_discount", prov_discount);
                it4.putExtra("scanBarcode_flag", scanBarcode_flag);
                it4.putExtra("houseid", houseid);
                startActivityForResult(it4, 0);
                break;
            // Quick add needs a shop. It also carries the member details and the normalised handno
            // and remark, which are upper cased and stripped of every space, so " ab 12 " becomes
            // "AB12".
            case R.id.img_shopsaleh_add_quickadd:
                if (TextUtils.isEmpty(tv_shop.getText().toString())
                        || houseid.equals("0")) {
                    Toast.makeText(this, "请先选择店铺信息", Toast.LENGTH_SHORT).show();
                    return;
                }

                String vipbalcent2 = tv_vipbalcent.getText().toString();
                String vipno2 = tv_vipno.getText().toString();
                String vipmobile2 = tv_vipmobile.getText().toString();
                String vipbalcurr2 = tv_vipbalcurr.getText().toString();
                String handno2 = et_zibianhao.getText().toString().toUpperCase()
                        .trim().replace(" ", "");
                String remark2 = et_remark.getText().toString().toUpperCase()
                        .trim().replace(" ", "");
                Intent intt = new Intent(this, WaremQuickAddActivity.class);
                intt.putExtra("prov_discount", prov_discount);
                intt.putExtra("quick_flag", quick_flag);
                intt.putExtra("houseid", houseid);
                intt.putExtra("note", note);
                intt.putExtra("position", position);
                intt.putExtra("guestid", guestid);
                intt.putExtra("flag", flag);
                intt.putExtra("vipbalcent", vipbalcent2);
                intt.putExtra("vipno", vipno2);
                intt.putExtra("vipmobile", vipmobile2);
                intt.putExtra("vipbalcurr", vipbalcurr2);
                intt.putExtra("handno", handno2);
                intt.putExtra("remark", remark2);
                startActivityForResult(intt, 0);
                break;
            // The assistant screen needs an open bill and a chosen shop.
            case R.id.btn_shopsale_xszs:
                if(note==null){
                    Toast.makeText(this, "请先开单！", Toast.LENGTH_SHORT).show();
                    return;
                }
                guestname = et_guestvipname.getText().toString();
                String housename1 = tv_shop.getText().toString();
                if (TextUtils.isEmpty(housename1) || "0".equals(houseid)) {
                    Toast.makeText(this, "请先选择店铺！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(guestid)) {
                    guestid = "0";
                }
                Intent it22 = new Intent(this, ShopsaleAssistantActivity.class);
                it22.putExtra("houseid", houseid);
                it22.putExtra("note", note);
                startActivityForResult(it22, 0);
                break;
            // Checks the bill, shop and lines, then hands the totals, member details, handno,
            // remark and department to the pay screen. A finished payment comes back as result
            // code 6.
            case R.id.btn_shopsaleh_shoukuan:
                String noteid3 = note[0];
                String noteno3 = note[1];
                String notedate3 = note[2];
                if (noteid3 == null || noteno3 == null) {
                    Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
                    return;
                }
                String houseName = tv_shop.getText().toString();
                String remark = et_remark.getText().toString().toUpperCase()
                        .trim().replace(" ", "");

                if (houseid == null || TextUtils.isEmpty(houseName)) {
                    Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (adapter.getCount() == 0) {
                    Toast.makeText(this, "无商品明细,不可结账!", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // Totals are taken from the footer text views, so they carry the formatting from
                // showNumber, such as "12.50".
                String totalcurr3 = tv_showTotalMoney.getText().toString();

                String totalamt3 = tv_showSumAmount.getText().toString();

                String vipbalcent = tv_vipbalcent.getText().toString();
                String vipno = tv_vipno.getText().toString();
                String vipmobile = tv_vipmobile.getText().toString();
                String vipbalcurr = tv_vipbalcurr.getText().toString();
                String handno = et_zibianhao.getText().toString().toUpperCase()
                        .trim().replace(" ", "");

                Intent it5 = new Intent(this, ShopsalepayActivity.class);
                it5.putExtra("noteid", noteid3);
                it5.putExtra("noteno", noteno3);
                it5.putExtra("notedate", notedate3);
                it5.putExtra("houseid", houseid);
                it5.putExtra("totalcurr", totalcurr3);
                it5.putExtra("totalamt", totalamt3);
                it5.putExtra("housename", houseName);
                it5.putExtra("position", position);
                it5.putExtra("guestid", guestid);
                it5.putExtra("flag", flag);
                it5.putExtra("vipbalcent", vipbalcent);
                it5.putExtra("vipno", vipno);
                it5.putExtra("vipmobile", vipmobile);
                it5.putExtra("vipbalcurr", vipbalcurr);
                it5.putExtra("handno", handno);
                it5.putExtra("remark", remark);
                it5.putExtra("dptid", dptid);
                startActivityForResult(it5, 0);
                break;
            case R.id.btn_shopsaleh_giveup:
                // Confirming runs delete(0): the bill is removed and the screen stays open for a
                // new one.
                showDialog(2, "是否放弃当前单据？");
                break;
            case R.id.rlyt_shopsaleh_print:
                // Printing needs a paid bill. GetNoteInfoTask fetches the header and then opens
                // the Bluetooth print screen.
                if (statetag.equals("0")) {
                    Toast.makeText(this, "请先结账，结账之后才能打印！",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                mPopupWindow.dismiss();

                new GetNoteInfoTask().execute();
                break;
            case R.id.rlyt_shopsaleh_printbg:
                mPopupWindow.dismiss();
                // With a print server and a printer address set, BgPrintUtil sends the job.
                // Otherwise BackgroudPrintTask asks the server to queue it.
                if (!TextUtils.isEmpty(MainActivity.prtserip)
                        && !TextUtils.isEmpty(ipstr)) {
                    BgPrintUtil bp = new BgPrintUtil(this,
                            Integer.parseInt(progid), noteNumber, prtid, houseid);
                    bp.sendDataToBgPrinter();
                } else {
                    new BackgroudPrintTask().execute();
                }

                break;
            case R.id.rlyt_shopsaleh_printset:
                mPopupWindow.dismiss();
                // Printer settings answer with result code 38, which stores the new printer
                // address, port and id.
                Intent intent2 = new Intent(this, SettingPrinterActivity.class);
                intent2.putExtra("PROGID", progid);
                intent2.putExtra("HOUSEID", houseid);
                startActivityForResult(intent2, 0);
                break;
            case R.id.re_shopsalepay_delete:
                mPopupWindow.dismiss();
                showDialog(2, "单据删除后不能恢复,是否继续删除？");
                break;
            case R.id.re_shopsalepay_update_discount:
                mPopupWindow.dismiss();
                showUpdateDialog();
                break;
            case R.id.rlyt_shopsaleh_tocash:
                // Submitting to the cash desk needs a bill number, a shop and at least one line.
                // Confirming runs commit.
                if (TextUtils.isEmpty(noteId) || TextUtils.isEmpty(noteNumber)) {
                    Toast.makeText(this, "请先开票！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
                    Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (adapter.getCount() == 0) {
                    Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                mPopupWindow.dismiss();
                showDialog(1, "是否确定提交单据到收银台？");
                break;
            case R.id.rlyt_shopsaleh_revoke:
                // Confirming runs revoke, because showDialog sends any flag other than 1, 2 and 4
                // there.
                mPopupWindow.dismiss();
                showDialog(3, "是否确定撤单？");
                break;
            case R.id.rlyt_shopsaleh_updatedisc:
                if (TextUtils.isEmpty(noteId) || TextUtils.isEmpty(noteNumber)) {
                    Toast.makeText(this, "请先开票！", Toast.LENGTH_SHORT).show();
                    return;
                }
                mPopupWindow.dismiss();
                showUpdateDialog();
                break;
            case R.id.rlyt_shopsaleh_guadan:
                // Hanging the bill needs the same three checks. Confirming runs commit2.
                if (TextUtils.isEmpty(noteId) || TextUtils.isEmpty(noteNumber)) {
                    Toast.makeText(this, "请先开票！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(houseid) || houseid.equals("0")) {
                    Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (adapter.getCount() == 0) {
                    Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                mPopupWindow.dismiss();
                showDialog(4, "是否挂单？");
                break;
            case R.id.rlyt_shopsaleh_notehistory:
                mPopupWindow.dismiss();
                Intent it21 = new Intent(this, ShopsalehActivity.class);
                startActivity(it21);
                break;
            case R.id.btn_shopsaleh_add_jiezh_detail:
                // Shows the payment breakdown stored from the result 6 data.
                String noteno = tv_noteNumber.getText()
                        .toString();
                String totalcurr2 = tv_showTotalMoney.getText().toString();
                Intent it0 = new Intent(this,
                        ShopsalepayDetailActivity.class);
                it0.putExtra("noteno", noteno);
                it0.putExtra("totalcurr", totalcurr2);
                it0.putExtra("freecurr", freecurr);
                it0.putExtra("checkcurr", checkcurr);
                it0.putExtra("changecurr", changecurr);
                it0.putExtra("zpaycurr", zpaycurr);
                it0.putExtra("usecent", usecent);
                it0.putExtra("jfcurr", jfcurr);
                startActivity(it0);
                break;
            case R.id.btn_dialog_close:
                // Closes the screen without calling the server, so the open bill and its lines
                // remain there.
                if (quit_dialog != null && quit_dialog.isShowing()) {
                    quit_dialog.dismiss();
                    quit_dialog = null;
                }
                finish();
                break;
            case R.id.btn_dialog_giveup:
                // Gives up the bill: delete(1) removes it on the server and then closes the
                // screen.
                if (quit_dialog != null && quit_dialog.isShowing()) {
                    quit_dialog.dismiss();
                    quit_dialog = null;
                }
                delete(1);
                break;
            case R.id.btn_dialog_guadan:
                // Hangs the bill from the exit dialog, after the same checks as the popup item.
                if (TextUtils.isEmpty(noteId) || TextUtils.isEmpty(noteNumber)) {
                    Toast.makeText(this, "请先开票！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(houseid) || houseid.equals("0")) {
                    Toast.makeText(this, "请先选择店铺", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (adapter.getCount() == 0) {
                    Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (quit_dialog != null && quit_dialog.isShowing()) {
                    quit_dialog.dismiss();
                    quit_dialog = null;
                }
                showDialog(4, "是否挂单？");

                break;

            default:
                break;
        }
    }

    // 会员输入框有内容时显示清除按钮，为空时隐藏
    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        if (s != null) {
            String str = s.toString();
            if (str.length() == 0) {
                imgBtn_vipdelete.setVisibility(View.GONE);
            } else {
                imgBtn_vipdelete.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks for a new discount for every line and checks its text by hand before changeDiscount
     * sends it. For example, "0.85" passes every check and is then compared with Constants.YHRATE,
     * and "1" passes as a single digit not above 1. "2", "1.5", "05", "0." and ".8" are rejected,
     * and the field is cleared.
     */
    private void showUpdateDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_update_discount);
        final EditText et = (EditText) dialog
                .findViewById(R.id.et_custom_update_discount);
        Button btn = (Button) dialog.findViewById(R.id.btn_custom_update_discount);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newDiscount = et.getText().toString().trim()
                        .replace(" ", "");

                if (TextUtils.isEmpty(newDiscount)) {
                    Toast.makeText(ShopsalehAdd2Activity.this, "请输入将要修改的折扣！",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (newDiscount.equals(".")
                        || newDiscount.charAt(0) == '.') {
                    Toast.makeText(ShopsalehAdd2Activity.this, "请输入正确的折扣格式！",
                            Toast.LENGTH_SHORT).show();
                    et.setText("");
                    return;
                }

                // Only the first character is parsed here, so any entry that starts with a digit
                // above 1 is rejected.
                if (Integer.parseInt(Character
                        .toString(newDiscount.charAt(0))) > 1) {
                    et.setText("");
                    Toast.makeText(ShopsalehAdd2Activity.this, "请输入小于1的折扣数",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (newDiscount.length() > 1) {
                        if (newDiscount.charAt(0) != '0') {
                            et.setText("");
                            Toast.makeText(ShopsalehAdd2Activity.this,
                                    "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (newDiscount.charAt(1) != '.') {
                            et.setText("");
                            Toast.makeText(ShopsalehAdd2Activity.this,
                                    "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (newDiscount.equals("0.")) {
                            et.setText("");
                            Toast.makeText(ShopsalehAdd2Activity.this,
                                    "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The discount may not fall below Constants.YHRATE. An accepted value closes
                    // the dialog and reprices every line on the server.
                    if (Double.parseDouble(newDiscount) < Double
                            .parseDouble(Constants.YHRATE)) {
                        et.setText("");
                        Toast.makeText(ShopsalehAdd2Activity.this,
                                "折扣不能低于最低优惠率", Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        changeDiscount(newDiscount);
                    }
                }
            }

        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // isBeginning is true from "new bill" until payment or deletion. An open bill without
        // lines is deleted on the server and the screen closes. With lines, the user chooses to
        // hang it, give it up or close. With no open bill, or no bill number, the screen simply
        // finishes.
        if (isBeginning && note != null) {
            if (!isPay) {

                if (adapter == null || adapter.getCount() == 0) {
                    delete(1);
                } else {
                    showChoiceDialog();
                }
            }
        } else {
            finish();
        }
    }

    /**
     * The dialog is built once and then reused. Its three buttons go to onClick, where each one
     * dismisses it and sets quit_dialog to null.
     */
    private void showChoiceDialog() {
        if (quit_dialog == null) {
            quit_dialog = new Dialog(this, R.style.dialog_normal);
            quit_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            quit_dialog.setContentView(R.layout.dialog_shopsale_choice);
            Button btn1 = (Button) quit_dialog.findViewById(R.id.btn_dialog_guadan);
            Button btn2 = (Button) quit_dialog.findViewById(R.id.btn_dialog_giveup);
            Button btn3 = (Button) quit_dialog.findViewById(R.id.btn_dialog_close);
            btn1.setOnClickListener(this);
            btn2.setOnClickListener(this);
            btn3.setOnClickListener(this);
            quit_dialog.show();
        } else {
            quit_dialog.show();
        }
    }

    /**
     * Next on handno and done on remark both save the two fields at once. Search on the member
     * field looks the member up by number. Returning false also leaves the key to the default
     * handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.et_shopsaleh_add_zibianhao:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    rightNowSave(3);
                }
                break;
            case R.id.et_shopsale_add_remark:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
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
        }
        return false;
    }

    /**
     * Applies what a child screen returned: a line reload, a payment, salesmen, a shop, a
     * department, a member, printer settings or a scanned code. Shop, department and member
     * choices are saved to the bill at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are told apart by resultCode, not requestCode. Only RESULT_OK also looks at
        // requestCode.
        switch (resultCode) {
            // Result 5 reloads every line from page 1.
            case 5:
                if (adapter != null) {
                    listWareoutm.clear();
                }
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                new MyTask().execute();
                break;
            case 6:
                // Without data, the result code is passed on to the caller and the screen closes.
                if (data == null) {
                    setResult(6);
                    finish();
                    return;
                }
                // Payment is done: editing is locked, only new bill stays active, and the state
                // marks the bill as paid and from today.
                setListener(false);
                setWhitchBtnEnabled(2);
                isPay = true;
                isToday = "1";
                statetag = "1";
                isBeginning = false;

                // The paid header arrives as a serialised Wareouth in the wareouth extra. Its
                // payment amounts are kept for the payment detail screen.
                Wareouth wareouth = (Wareouth) data
                        .getSerializableExtra("wareouth");
                freecurr = wareouth.getFreecurr();
                checkcurr = wareouth.getCheckcurr();
                changecurr = wareouth.getChangecurr();
                zpaycurr = wareouth.getZpaycurr();
                usecent = wareouth.getUsecent();
                jfcurr = wareouth.getJfcurr();

                String vipbalcent = tv_vipbalcent.getText().toString();
                // cent and usecent here are local values read from the result extras, and they
                // hide the fields with the same names.
                String cent = data.getStringExtra("cent");
                String usecent = data.getStringExtra("usecent");

                if (TextUtils.isEmpty(vipbalcent))
                    vipbalcent = "0";

                if (TextUtils.isEmpty(cent)) {
                    cent = "0";
                }
                if (TextUtils.isEmpty(usecent)) {
                    usecent = "0";
                }
                // Points left are the shown balance, minus the points used, plus the points
                // earned. For example, 100 - 20 + 5 gives 85. Each text must hold an integer, and
                // empty ones count as 0.
                int cent2 = Integer.parseInt(cent);
                int balcent = Integer.parseInt(vipbalcent);
                int usecent2 = Integer.parseInt(usecent);
                tv_vipintegral.setText("" + cent);
                tv_vipbalcent.setText("" + (balcent - usecent2 + cent2));

                String vipbalcurr = tv_vipbalcurr.getText().toString();
                String usebalcurr = data.getStringExtra("usebalcurr");
                if (TextUtils.isEmpty(usebalcurr)) {
                    usebalcurr = "0";
                }
                if (TextUtils.isEmpty(vipbalcurr))
                    vipbalcurr = "0";

                // The shown stored-value balance drops by the amount paid from it, and empty
                // values count as "0".
                String leftBalcurr = ArithUtils.sub(vipbalcurr, usebalcurr);
                tv_vipbalcurr.setText(leftBalcurr);
                btn_bill_detail.setVisibility(View.VISIBLE);
                // A popup built earlier is turned into the print menu. Otherwise initPopupWindow
                // builds one in the paid state.
                if (mPopupWindow != null) { // 结帐完成后要改成打印的popupWindow
                    rlyt_update_disc.setVisibility(View.GONE);
                    rlyt_tocash.setVisibility(View.GONE);
                    rlyt_guadan.setVisibility(View.GONE);

                    rlyt_printbg.setVisibility(View.VISIBLE);
                    rlyt_print.setVisibility(View.VISIBLE);
                    rlyt_printbg.setVisibility(View.VISIBLE);
                    rlyt_printset.setVisibility(View.VISIBLE);

                    // Revoke is shown only to a level "0" user or one with the revoke right, and
                    // only for a bill from today.
                    if ((levelid.equals("0") || qxparam_revoke == 1)
                            && isToday.equals("1")) {
                        rlyt_revoke.setVisibility(View.VISIBLE);
                    }
                    rlyt_history.setVisibility(View.VISIBLE);
                } else {
                    initPopupWindow();
                    rlyt_history.setVisibility(View.VISIBLE);
                }

                // The member field keeps its text after payment, but it no longer toggles the
                // delete button.
                if (re_guestvip.getVisibility() == View.VISIBLE) {
                    et_guestvipname.removeTextChangedListener(this);
                    imgBtn_vipdelete.setVisibility(View.GONE);
                }
                break;
            case 3:

                // The chosen salesmen's names are joined with commas, so [A, B] shows as "A,B".
                // Nothing is saved to the server here.
                List<WaresaleMan> listChoice = (List<WaresaleMan>) data
                        .getSerializableExtra("saleman");
                if (listChoice == null) {
                    Toast.makeText(this, "没有选择销售人员", Toast.LENGTH_SHORT).show();
                    return;
                }
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < listChoice.size(); i++) {
                    String epname = listChoice.get(i).getEpname();
                    if (i == 0) {
                        sb.append(epname);
                    } else {
                        sb.append("," + epname);
                    }
                }
                tv_saleman.setText(sb.toString());
                break;
            case 4:
                // The store replaces the current shop. An empty id shows a toast and saves
                // nothing.
                WareHouse store = (WareHouse) data
                        .getSerializableExtra("store");
                housename = store.getHousename();
                tv_shop.setText(housename);
                houseid = store.getHouseid();
                if (TextUtils.isEmpty(houseid)) {
                    Toast.makeText(this, "获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The old salesman choice is cleared before the shop is saved with
                // rightNowSave(1).
                tv_saleman.setText("");
                rightNowSave(1);
                break;
            case RESULTCODE_DEPARTMENT:
                // An empty department id clears the name and saves nothing. Otherwise
                // rightNowSave(4) saves dptid.
                Salecode mSalecode = (Salecode) data
                        .getSerializableExtra("depart");
                String depart = mSalecode.getSalename();

                tv_department.setText(depart);
                dptid = mSalecode.getSaleid();
                if (TextUtils.isEmpty(dptid)) {
                    tv_department.setText("");
                    Toast.makeText(this, "获取部门失败,请重新选择！",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                rightNowSave(4);

                break;
            case 35:
                // The chosen member sets the discount, id and name. rightNowSave(2) then saves the
                // member and reprices the lines with the new discount.
                GuestvipHelp vip = (GuestvipHelp) data
                        .getSerializableExtra("guestviphelp");
                prov_discount = vip.getDiscount();
                guestid = vip.getGuestid();
                guestname = vip.getGuestname();
                et_guestvipname.setText(guestname);
                if (TextUtils.isEmpty(guestid)) {
                    Toast.makeText(this, "获取会员资料失败,请重新选择！",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!guestname.equals("")) {
                    re_guestvip.setVisibility(View.VISIBLE);// 选择了vip之后才显示
                }
                tv_vipno.setText(vip.getVipno());
                tv_vipmobile.setText(vip.getMobile());
                tv_vipbalcent.setText(vip.getBalcent());
                tv_vipbalcurr.setText(vip.getBalcurr());
                tv_viptype.setText(vip.getVtname());
                tv_vipintegral.setText("" + this.cent);
                rightNowSave(2);
                break;
            case 38:
                // Printer settings returned by SettingPrinterActivity replace those set by
                // GetPrintParamsTask.
                ipstr = data.getStringExtra("ipstr");
                port = data.getIntExtra("port", 0);
                prtid = data.getStringExtra("prtid");
                break;
            // Request 11 is the member code scanner; any other request reloads the lines.
            case RESULT_OK:
                // data and its code extra must be present here, since both are used without a null
                // check. An empty code starts no lookup.
                if (requestCode == 11) {
                    String code = data.getStringExtra("code").trim()
                            .replace(" ", "");
                    if (!TextUtils.isEmpty(code)) {
                        new GetVipInfoTasK().execute(code);
                    }
                } else {
                    page = 1;
                    listWareoutm.clear();
                    list.clear();
                    adapter.notifyDataSetChanged();
                    new MyTask().execute();
                }
                break;
        }
    }

    /**
     * Opens the line modify screen with the tapped row and the bill details. The footer row gives
     * a null item and is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Intent it4 = new Intent(this, WareoutmModi2Activity.class);
        it4.putExtra("accid", accid);
        it4.putExtra("note", note);
        // This position is the index of the tapped row, and it hides the field with the same name.
        it4.putExtra("position", position);
        it4.putExtra("prov_pricetype", prov_pricetype);
        it4.putExtra("prov_discount", prov_discount);
        Wareoutm wareoutm = (Wareoutm) lv_wareoutadd.getItemAtPosition(position);
        if (wareoutm == null) {
            return;
        }
        // The row id, ware id and sale id are sent as separate extras beside the row itself.
        String wareoutmid = wareoutm.getId();

        it4.putExtra("statetag", statetag);
        it4.putExtra("flag", flag);
        it4.putExtra("wareoutm", wareoutm);
        it4.putExtra("wareoutmid", wareoutmid);
        it4.putExtra("houseid", houseid);
        it4.putExtra("quick_flag", quick_flag);
        it4.putExtra("wareid", wareoutm.getWareid());
        it4.putExtra("saleid", wareoutm.getSaleid());
        startActivityForResult(it4, 0);
    }

    /**
     * Returning true consumes the long press, so no item click follows it. The footer row is
     * skipped.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        if (lv_wareoutadd.getItemAtPosition(position) == null) {
            return true;
        }
        deleteDialog(position);
        return true;
    }

    // 删除商品
    private void deleteProduct(int position) {
        // Removes one goods line, matched by ware and color id on the bill number, through
        // delwareoutmsum. Success reloads every line from page 1. Any other result goes to
        // onFailed with the server message, or a default text when there is none.
        Wareoutm wareoutm = (Wareoutm) lv_wareoutadd
                .getItemAtPosition(position);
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
                // optInt falls back to 0, so a missing result counts as a failure.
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

    // 删除商品操作
    public void deleteDialog(final int i) {
        // The confirm dialog cannot be cancelled by back or by a touch outside it; only its
        // buttons close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定删除？").setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteProduct(i);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * For example, a first visible row of 15 and 6 visible rows give a lastVisibleItem of 21. That
     * equals a total of 21 rows including the footer, so the list is at its end.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        this.totalItemCount = totalItemCount;
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Paging starts only when scrolling stops at the end and no request is running. The footer
        // shows its loading row while the request runs.
        if (lastVisibleItem == totalItemCount
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!isLoading) {
                // 此处判断是否正在加载，如果正在加载则不执行操作
                isLoading = true;
                footer.findViewById(R.id.load_layout)
                        .setVisibility(View.VISIBLE);
                onLoad();
            }
        }
    }

    /**
     * When every row is loaded, meaning showNumber equals finaltotal, the footer hides and a toast
     * says so. Otherwise MyTask fetches the next page and appends it.
     */
    private void onLoad() {
        if (showNumber == finaltotal) {
            isLoading = false;
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG)
                    .show();
        } else {
            new MyTask().execute();
        }
    }

    /**
     * An existing popup only refreshes its print items, and it is closed if open, because the
     * caller shows it again at once.
     */
    @SuppressWarnings("deprecation")
    private void getPopuoWindowInstance() {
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
     * Builds the options popup and wires its items to onClick. The transparent background,
     * together with outside touchable, lets a touch outside close it on older platform versions.
     * Items are shown by bill state: paid bills get print and revoke, and open ones get the cash
     * item according to qxparam_syt.
     */
    @SuppressWarnings("deprecation")
    private void initPopupWindow() {
        View popupWindow = LayoutInflater.from(this).inflate(
                R.layout.ppw_shopsaleh, null);
        mPopupWindow = new PopupWindow(popupWindow,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rlyt_jzretail = (RelativeLayout) popupWindow
                .findViewById(R.id.rlyt_shopsaleh_jzdetail);
        rlyt_tocash = (RelativeLayout) popupWindow
                .findViewById(R.id.rlyt_shopsaleh_tocash);
        rlyt_history = (RelativeLayout) popupWindow
                .findViewById(R.id.rlyt_shopsaleh_notehistory);
        rlyt_guadan = (RelativeLayout) popupWindow
                .findViewById(R.id.rlyt_shopsaleh_guadan);
        rlyt_update_disc = (RelativeLayout) popupWindow
                .findViewById(R.id.rlyt_shopsaleh_updatedisc);
        rlyt_revoke = (RelativeLayout) popupWindow
                .findViewById(R.id.rlyt_shopsaleh_revoke);
        rlyt_print = (RelativeLayout) popupWindow
                .findViewById(R.id.rlyt_shopsaleh_print);
        rlyt_printbg = (RelativeLayout) popupWindow
                .findViewById(R.id.rlyt_shopsaleh_printbg);
        rlyt_printset = (RelativeLayout) popupWindow
                .findViewById(R.id.rlyt_shopsaleh_printset);

        rlyt_guadan.setOnClickListener(this);
        rlyt_history.setOnClickListener(this);
        rlyt_jzretail.setOnClickListener(this);
        rlyt_tocash.setOnClickListener(this);
        rlyt_update_disc.setOnClickListener(this);
        rlyt_revoke.setOnClickListener(this);
        rlyt_print.setOnClickListener(this);
        rlyt_printset.setOnClickListener(this);
        rlyt_printbg.setOnClickListener(this);

        // The payment detail item is always hidden here, and the separate detail button is used
        // instead.
        rlyt_jzretail.setVisibility(View.GONE);

        if (statetag.equals("1")) {// 已结账
            if ((levelid.equals("0") || qxparam_revoke == 1)
                    && isToday.equals("1")) {
                rlyt_revoke.setVisibility(View.VISIBLE);
            }
            rlyt_update_disc.setVisibility(View.GONE);
            rlyt_tocash.setVisibility(View.GONE);
            rlyt_guadan.setVisibility(View.GONE);

            rlyt_printset.setVisibility(View.VISIBLE);
            getPrintWay();
        } else {
            if (qxparam_syt == 1) {
                rlyt_tocash.setVisibility(View.VISIBLE);
            } else {
                rlyt_tocash.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For a paid bill, shows either the normal or the background print item, based on the
     * PrintClass preference. sp exists only after GetPrintParamsTask succeeds, so before that
     * printWay keeps its current value, which is 0 at start.
     */
    public void getPrintWay() {
        if (statetag.equals("1")) {// 已结账
            if (sp != null) {
                printWay = sp.getInt("PrintClass", 0); // 0：普通打印；1：后台打印
            }
            if (printWay == 0) {
                rlyt_print.setVisibility(View.VISIBLE);
                rlyt_printbg.setVisibility(View.GONE);
            } else {
                rlyt_printbg.setVisibility(View.VISIBLE);
                rlyt_print.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Submits the open bill to the cash desk through submitwareouth, with zt and ntid set to 0.
     * handno and remark are included only when they are not empty. Success closes the screen.
     */
    private void commit() {
        if (note == null) {
            Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
            return;
        }
        final String noteid = note[0];
        final String noteno = note[1];
        final String handno = et_zibianhao.getText().toString().toUpperCase()
                .trim().replace(" ", "");
        final String remark = et_remark.getText().toString().trim()
                .replace(" ", "");

        String totalamt = tv_showSumAmount.getText().toString();
        String totalcurr = tv_showTotalMoney.getText().toString();

        // The network work runs on a plain thread. Every UI change goes back through
        // runOnUiThread, and showProgressBar posts itself there as well.
        new Thread(new Runnable() {

            @Override
            public void run() {
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("id", noteid);
                    jsonObject.put("noteno", noteno);
                    jsonObject.put("zt", 0);
                    jsonObject.put("houseid", houseid);
                    jsonObject.put("ntid", 0);
                    if (!TextUtils.isEmpty(remark)) {
                        jsonObject.put("remark", remark);
                    }
                    if (!TextUtils.isEmpty(handno)) {
                        jsonObject.put("handno", handno);
                    }

                    String result = HttpUtils.doPost("submitwareouth",
                            jsonObject, 0);
                    JSONObject json = new JSONObject(result);

                    // A syserror key takes precedence over the result field, and it is shown in a
                    // prompt together with the account details.
                    if (json != null && json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(
                                        ShopsalehAdd2Activity.this, accid, accname,
                                        syserror);
                            }
                        });
                    } else {
                        // result and msg must both be present. getInt and getString throw
                        // otherwise, and the catch then reports a network problem.
                        int total = json.getInt("result");
                        final String message = json.getString("msg");
                        if (total == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ShopsalehAdd2Activity.this, "提交成功",
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ShopsalehAdd2Activity.this, message,
                                            Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Hangs the bill: updatewaresalehbyid sets statetag 0 for this id and number, and success
     * closes the screen.
     */
    private void commit2() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("id", noteId);
                    jsonObject.put("noteno", noteNumber);
                    jsonObject.put("statetag", 0);
                    String result = HttpUtils.doPost(
                            "updatewaresalehbyid", jsonObject, 0);
                    JSONObject json = new JSONObject(result);
                    if (json != null && json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(
                                        ShopsalehAdd2Activity.this, accid, accname,
                                        syserror);
                            }
                        });
                    } else {
                        int total = json.getInt("result");
                        final String msg = json.getString("msg");
                        if (total == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ShopsalehAdd2Activity.this, "操作成功！",
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ShopsalehAdd2Activity.this, msg,
                                            Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Asks for confirmation and maps the flag to an action. 1 submits to the cash desk, 4 hangs
     * the bill, 2 deletes it and keeps the screen open, and any other value revokes it. Cancel
     * only closes the dialog.
     */
    public void showDialog(final int flag, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // 提交销售单到收银台
                if (flag == 1) {
                    commit();
                } else if (flag == 4) {
                    commit2();
                } else if (flag == 2) {
                    delete(0);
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
        builder.create().show();
    }

    /**
     * Cancels a paid bill through wareouthcancel, by its number and with ntid 0. Success closes
     * the screen.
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
                    String result = HttpUtils.doPost("wareouthcancel",
                            jsonObject, 0);
                    JSONObject json = new JSONObject(result);

                    if (json != null && json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(
                                        ShopsalehAdd2Activity.this, accid, accname,
                                        syserror);
                            }
                        });
                    } else {
                        int total = json.getInt("result");
                        final String message = json.getString("msg");

                        if (total == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    String totalamt = tv_showSumAmount.getText().toString();
                                    String totalcurr = tv_showTotalMoney
                                            .getText().toString();
                                    Toast.makeText(ShopsalehAdd2Activity.this, "撤单成功",
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ShopsalehAdd2Activity.this, message,
                                            Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    // 删除单头
    private void delete(final int finishTag) {
        // finishTag 1 closes the screen once the header is deleted. Tag 0 keeps the screen open,
        // resets every field and total, and leaves only the "new bill" button active.
        if (note == null) {
            Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
            return;
        }
        // Id and number are copied into locals before the thread starts, and the request is built
        // from those copies.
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
                    // delwaresalehbyid removes the bill header by its id and number.
                    String result = HttpUtils.doPost(
                            "delwaresalehbyid", jsonObject, 0);
                    JSONObject json = new JSONObject(result);
                    if (json != null && json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(
                                        ShopsalehAdd2Activity.this, accid, accname,
                                        syserror);
                            }
                        });
                    } else {
                        int total = json.getInt("result");
                        final String msg = json.getString("msg");
                        if (total == 1) {
                            if (finishTag == 1) {
                                // Tag 1 closes the loading dialog and then ends the screen at
                                // once.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        dialog = null;
                                        finish();
                                    }
                                });
                            } else {
                                // Tag 0 clears the form and totals, locks editing, and leaves new
                                // bill as the only active button.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(ShopsalehAdd2Activity.this, "操作成功",
                                                Toast.LENGTH_SHORT).show();
                                        et_remark.setText(null);
                                        et_zibianhao.setText(null);
                                        tv_noteDate.setText(null);
                                        tv_noteNumber.setText(null);
                                        setListener(false);
                                        setWhitchBtnEnabled(2);
                                        if (adapter != null) {
                                            listWareoutm.clear();
                                            list.clear();
                                            adapter.clear();
                                        }
                                        isBeginning = false;
                                        tv_showRecord.setText("0");
                                        tv_showSumAmount.setText("0");
                                        tv_showTotalMoney.setText("0.00");
                                        tv_totalRecord.setText("0");
                                        if (mPopupWindow != null) {
                                            rlyt_history
                                                    .setVisibility(View.VISIBLE);
                                        } else {
                                            rlyt_history
                                                    .setVisibility(View.VISIBLE);
                                        }
                                    }
                                });

                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ShopsalehAdd2Activity.this, msg,
                                            Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Writes the loaded row count, total rows, quantity and money to the footer. Money with a
     * single decimal digit gets a trailing zero. For example, "12.5" has length 4 and its dot at
     * index 2, so 4 - 2 - 1 = 1 and it shows "12.50", while "12.50" stays as it is.
     */
    public void showNumber() {
        tv_showRecord.setText("" + showNumber);
        tv_totalRecord.setText("" + finaltotal);
        tv_showSumAmount.setText("" + finalSum);
        String mFinalMoney = ArithUtils.convert(finalMoney);
        if (mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1 == 1) {
            tv_showTotalMoney.setText(mFinalMoney + "0");
        } else {
            tv_showTotalMoney.setText(mFinalMoney);
        }
    }

    /**
     * Can be called from any thread, because the work is posted to the UI thread. It reuses the
     * shared dialog and shows it only when it is hidden, or builds a new one when the field is
     * null.
     */
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } else {
                    dialog = LoadingDialog.getLoadingDialog(ShopsalehAdd2Activity.this);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Saves one header field of the open bill right away. flag 1 saves the shop (houseid), 2 the
     * member (guestid), 3 handno and remark, and 4 the department (dptid). Nothing is sent until
     * note holds the id and number from MyNoteNumberTask.
     */
    private void rightNowSave(final int flag) {
        if (note == null) {
            return;
        }
        final String noteid = note[0];
        final String noteno = note[1];

        // For flag 3 nothing is sent when both fields are empty with nothing saved before, or when
        // neither differs from the last successful save. Otherwise only the changed field goes
        // out, as decided by isSameHandno and isSameRemark.
        if (flag == 3) {
            // handno is upper cased and stripped of every space, while remark only loses its
            // spaces. For example, " a 1 " becomes "A1".
            handno = et_zibianhao.getText().toString().toUpperCase().trim()
                    .replace(" ", "");
            remark = et_remark.getText().toString().trim().replace(" ", "");
            if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
                    && TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {
                return;
            }
            // Null or empty values become "" so the equals checks below work. For example, a last
            // save of "A1" and "" with current values "A1" and "GIFT" sends only the remark.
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
                    if (flag == 1) {
                        change_tag = 0;
                        message = "增加店铺实时数据成功";
                        jsonObject.put("houseid", houseid);
                    } else if (flag == 2) {
                        // A member change sets change_tag to 1, so the success path reprices every
                        // line with prov_discount.
                        change_tag = 1;
                        message = "增加会员资料实时数据成功";
                        // While isDelelte is set, the member is removed by sending guestid "0"
                        // instead of the current id.
                        if (isDelelte) {
                            jsonObject.put("guestid", "0");
                        } else {
                            jsonObject.put("guestid", guestid);
                        }
                    } else if (flag == 3) {
                        change_tag = 0;
                        if (!isSameHandno)
                            jsonObject.put("handno", handno);
                        if (!isSameRemark)
                            jsonObject.put("remark", remark);
                    } else if (flag == 4) {
                        change_tag = 0;
                        jsonObject.put("dptid", dptid);
                    }

                    String result = HttpUtils.doPost(
                            "updatewaresalehbyid", jsonObject, 0);
                    JSONObject json = new JSONObject(result);
                    if (json != null && json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        isDelelte = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(
                                        ShopsalehAdd2Activity.this, accid, accname,
                                        syserror);
                            }
                        });
                    } else {
                        int total = json.getInt("result");
                        if (total == 1) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }
                            });
                            // The last values move only on success, so a failed save is sent again
                            // on the next trigger.
                            if (flag == 3) {
                                lastHandno = handno;
                                lastRemark = remark;
                            }
                            // After a removal, prov_discount returns to "1", so the repricing
                            // below applies discount 1 to every line.
                            if (isDelelte) {
                                guestid = "0";
                                prov_discount = "1";
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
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
                                });
                            }

                            if (change_tag == 1) {
                                changeDiscount(prov_discount);
                            }

                            // The print parameter request carries houseid, so a new shop fetches
                            // the parameters again.
                            if (flag == 1) {
                                new GetPrintParamsTask().execute();
                            }
                        } else {
                            // A failure also drops isDelelte, so the next member save is not taken
                            // as a removal.
                            final String msg = json.getString("msg");
                            isDelelte = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ShopsalehAdd2Activity.this, msg,
                                            Toast.LENGTH_SHORT).show();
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
                            isDelelte = false;
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends one discount for the whole bill to changewareoutmdisc, by bill number. On success it
     * reloads every line from page 1 and leaves the loading dialog for MyTask's onPostExecute to
     * cancel. On failure it closes the dialog itself.
     */
    protected void changeDiscount(String discount) {
        final String note[] = this.note;
        if (note == null) {
            Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
            return;
        }
        final String noteid = note[0];
        final String noteno = note[1];
        final String newDiscount = discount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("noteno", noteno);
                    jsonObject.put("discount", newDiscount);
                    String result = HttpUtils.doPost(
                            "changewareoutmdisc", jsonObject, 0);
                    JSONObject json = new JSONObject(result);
                    if (json != null && json.has("syserror")) {

                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(
                                        ShopsalehAdd2Activity.this, accid, accname,
                                        syserror);
                            }
                        });
                    } else {
                        int total = json.getInt("result");
                        final String msg = json.getString("msg");
                        if (total == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    page = 1;
                                    list.clear();
                                    listWareoutm.clear();
                                    adapter.notifyDataSetChanged();
                                    new MyTask().execute();
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(ShopsalehAdd2Activity.this, msg,
                                            Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Loads one page of goods lines for the bill number shown and returns every row loaded so far.
     * The totals come from the same response. onPostExecute hands the rows to the adapter and
     * refreshes the footer.
     */
    class MyTask extends AsyncTask<String, Void, ArrayList<Wareoutm>> {
        /**
         * This noteNumber hides the activity field with the same name. It is read from the text
         * view on each run.
         */
        private String noteNumber;
        private ArrayList<Wareoutm> held;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // isLoading is set before the request, so scrolling to the end during it does not
            // start another one.
            isLoading = true;
            // The copy of list is taken on the UI thread before the request, so the new page is
            // added behind the rows already shown.
            held = new ArrayList<Wareoutm>(list);
        }

        @Override
        protected void onPostExecute(ArrayList<Wareoutm> result) {
            super.onPostExecute(result);
            // Cancels the loading dialog that showProgressBar opened, including the one
            // changeDiscount leaves open on success.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
            // Drops rows whose id repeats an earlier row and keeps the first one. j runs from the
            // end, so removing index j never shifts a row still to be checked for this i. For
            // example, ids [a, b, a, c, b] become [a, b, c]. The list becomes list, so the
            // duplicates leave that list too.
            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getId().equals(result.get(j).getId())) {
                            result.remove(j);
                        }
                    }
                }

                // list now refers to the returned copy. The adapter receives it through
                // onDataChange.
                list = result;
                showNumber = result.size();
                if (adapter == null) {
                    adapter = new ShopsalemAdapter(ShopsalehAdd2Activity.this,
                            result);
                    lv_wareoutadd.setAdapter(adapter);
                    showNumber();
                    isLoading = false;
                } else {
                    // onDataChange gives the adapter the new list. showNumber then shows the
                    // totals that doInBackground stored.
                    adapter.onDataChange(result);
                    showNumber();
                    isLoading = false;
                    footer.findViewById(R.id.load_layout).setVisibility(
                            View.GONE);
                }
            } else {
                // A null result, which comes from a bill with no rows or from an error, only ends
                // loading and hides the footer.
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            }
        }

        @Override
        protected ArrayList<Wareoutm> doInBackground(String... params) {
            showProgressBar();
            noteNumber = tv_noteNumber.getText().toString();
            ArrayList<Wareoutm> list = null;

            String fieldlist = "a.id,a.wareid,a.colorid,a.saleid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname,d.sizename,a.price0,a.discount";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                // Requests the page numbered by page, with Constants.ROWS rows, sorted by id in
                // the chosen order. sortid 1 is added only while isSort is set.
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
                String result = HttpUtils.doPost("wareoutmcolorsumlist",
                        jsonObject, 0);
                JSONObject json = new JSONObject(result);

                if (json != null && json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(
                                    ShopsalehAdd2Activity.this, accid, accname,
                                    syserror);
                        }
                    });
                } else {

                    // The totals are stored even when the bill has no lines. With a total below 1,
                    // page stays the same and the task returns null, so the adapter and the footer
                    // text stay as they were.
                    finaltotal = json.getInt("total");
                    finalSum = ArithUtils.formatInt(json.getString("totalamt"));
                    finalMoney = ArithUtils
                            .formatString(json.getString("totalcurr"));
                    Wareoutm wareoutm = null;
                    if (finaltotal >= 1) {
                        page++;
                        JSONArray jsonArray = json.getJSONArray("rows");
                        for (int i = 0, j = jsonArray.length(); i < j; i++) {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            // Every key read with getString must be present. A missing one throws
                            // JSONException, which the catch reports as a network problem, and the
                            // rows already read from this page are not returned.
                            String id = obj.getString("ID");
                            String noteno = "";
                            String accid = "";
                            String wareid = obj.getString("WAREID");
                            String warename = obj.getString("WARENAME");
                            String colorid = obj.getString("COLORID");
                            String amount = obj.getString("AMOUNT");
                            String amt = "";
                            String sizeid = "";
                            String wareno = obj.getString("WARENO");
                            String wareunit = obj.getString("UNITS");
                            String discount = obj.getString("DISCOUNT");
                            String price = obj.getString("PRICE");
                            String colorname = obj.getString("COLORNAME");
                            String curr = obj.getString("CURR");
                            String price0 = obj.getString("PRICE0");
                            String imagename0 = obj.getString("IMAGENAME0");

                            // noteno, accid, amt and sizeid are not read from the response and are
                            // passed in empty. Price and image are set after construction.
                            wareoutm = new Wareoutm(id, noteno, accid, wareid, colorid, sizeid, amount, discount, wareunit, curr, price0, warename, colorname, amt, wareno);

                            wareoutm.setPrice(price);
                            wareoutm.setImagename(imagename0);
                            held.add(wareoutm);
                        }
                        // The task returns every row loaded so far, not just this page: after page
                        // 2 it holds the rows of pages 1 and 2. A full reload must clear list and
                        // reset page to 1 first, as every caller does, or the old rows stay in
                        // front of the new ones.
                        list = held;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return list;
        }

    }

    /**
     * Fetches the paid bill's header by id and number, then opens the Bluetooth print screen with
     * it.
     */
    class GetNoteInfoTask extends AsyncTask<String, Void, Wareouth> {
        @Override
        protected void onPostExecute(Wareouth result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            if (result == null) {
                Toast.makeText(ShopsalehAdd2Activity.this, "获取单据号信息失败请再次点击获取！",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Below API 18 the print goes through MinScanBluetoothActivity, and otherwise
                // through ScanBluetoothActivity. Both get the header, shop, salesmen and TAG 1201,
                // which is the same value as progid.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {// 设置低于18不支持
                    Intent intent = new Intent();
                    intent.setClass(ShopsalehAdd2Activity.this,
                            MinScanBluetoothActivity.class);
                    intent.putExtra("SHOPSALE", result);
                    intent.putExtra("TAG", 1201);
                    intent.putExtra("HOUSEID", result.getHouseid());
                    intent.putExtra("SALENAME", result.getSaleman());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(ShopsalehAdd2Activity.this,
                            ScanBluetoothActivity.class);
                    intent.putExtra("SHOPSALE", result);
                    intent.putExtra("HOUSEID", result.getHouseid());
                    intent.putExtra("TAG", 1201);
                    intent.putExtra("SALENAME", result.getSaleman());
                    startActivity(intent);
                }
            }
        }

        @Override
        protected Wareouth doInBackground(String... params) {
            showProgressBar();

            String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.dptid,a.guestid,a.houseid,a.remark,"
                    + "a.ntid,a.handno,a.operant,a.totalcurr,a.totalamt,a.statetag,b.guestname,b.vipno,a.checkcurr,a.freecurr,a.changecurr,a.zpaycurr,b.mobile,b.balcent,"
                    + "b.balcurr,c.housename,d.discount,d.vtid,d.vtname,c.address,c.tel,a.cent,a.usecent,a.jfcurr,e.dptname,c.twobarimage";

            Wareouth wareouth = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("id", noteId);
                jsonObject.put("noteno", noteNumber);
                jsonObject.put("fieldlist", fieldlist);
                String result = HttpUtils.doPost("getwaresalehbyid",
                        jsonObject, 0);
                JSONObject json = new JSONObject(result);
                if (json != null && json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(
                                    ShopsalehAdd2Activity.this, accid, accname,
                                    syserror);
                        }
                    });
                } else {
                    // total and rows are read first. A missing key throws, and the catch shows the
                    // network toast.
                    int total = json.getInt("total");
                    JSONArray rows = json.getJSONArray("rows");
                    // Only exactly one row yields a header. Any other count returns null, and the
                    // user is asked to try again.
                    if (total == 1) {
                        JSONObject obj = (JSONObject) rows.getJSONObject(0);
                        String noteid = obj.getString("ID");
                        String noteNumber = obj.getString("NOTENO");
                        String accid = obj.getString("ACCID");
                        String notedate = obj.getString("NOTEDATE");
                        String houseid = obj.getString("HOUSEID");
                        String housename = obj.getString("HOUSENAME");
                        String guestid = obj.getString("GUESTID");
                        String guestname = obj.getString("GUESTNAME");
                        String handno = obj.getString("HANDNO");
                        String operant = obj.getString("OPERANT");

                        String statetag = obj.getString("STATETAG");
                        String discount = obj.getString("DISCOUNT");
                        String vtid = obj.getString("VTID");
                        String vtname = obj.getString("VTNAME");
                        String vipno = obj.getString("VIPNO");
                        String mobile = obj.getString("MOBILE");
                        String balcent = obj.getString("BALCENT");
                        String balcurr = obj.getString("BALCURR");
                        String address = obj.getString("ADDRESS");
                        String housephone = obj.getString("TEL");
                        String remark = obj.getString("REMARK");
                        String totalamt = obj.getString("TOTALAMT");
                        String totalcurr = obj.getString("TOTALCURR");

                        String cent = obj.getString("CENT");
                        String isToday = obj.getString("ISTODAY");
                        String freecurr = obj.getString("FREECURR");
                        freecurr = ArithUtils.format(0, freecurr);
                        String checkcurr = obj.getString("CHECKCURR");
                        String zpaycurr = obj.getString("ZPAYCURR");
                        String changecurr = obj.getString("CHANGECURR");
                        String usecent = obj.getString("USECENT");
                        String jfcurr = obj.getString("JFCURR");

                        String salemanlist = obj.getString("SALEMANLIST");
                        String twobarimage = obj.getString("TWOBARIMAGE");
                        String dptname = obj.getString("DPTNAME");

                        wareouth = new Wareouth();
                        wareouth.setNoteno(noteNumber);
                        wareouth.setNotedate(notedate);
                        wareouth.setHouseid(houseid);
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
                        wareouth.setDptname(dptname);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return wareouth;
        }
    }

    /**
     * Opens a new bill header for the current shop through addwaresaleh. It returns the header's
     * id, number and date as a three-element array, or null on any failure.
     */
    class MyNoteNumberTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
            // On failure note becomes null and the screen closes, unless a syserror was reported,
            // in which case it stays open behind the prompt.
            if (result == null) {
                note = result;
                if (TextUtils.isEmpty(syserror)) {
                    finish();

                }

            } else {
                // note is stored before setListener(true), because the handlers it enables read
                // note.
                note = result;
                noteId = note[0];
                noteNumber = note[1];
                noteDate = note[2];
                tv_noteNumber.setText(result[1]);
                tv_noteDate.setText(result[2]);
                // The salesman field starts with the name of the logged-in user.
                tv_saleman.setText(epname);
                setWhitchBtnEnabled(1);
                setListener(true);
            }
        }

        @Override
        protected String[] doInBackground(String... params) {
            showProgressBar();
            String noteid = "";
            String noteno = "";
            String notedate = "";
            String[] ret = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                // The new header belongs to the shop in houseid, which comes from MainActivity
                // until the user picks another shop.
                jsonObject.put("houseid", houseid);
                String result = HttpUtils.doPost("addwaresaleh",
                        jsonObject, 0);
                JSONObject json = new JSONObject(result);
                if (json != null && json.has("syserror")) {
                    syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(
                                    ShopsalehAdd2Activity.this, accid, accname,
                                    syserror);
                        }
                    });
                } else {
                    int total = json.getInt("result");
                    if (total == 1) {
                        // ID, NOTENO and NOTEDATE fill the array in that order, which matches how
                        // note is read everywhere else here.
                        noteid = json.getString("ID");
                        noteno = json.getString("NOTENO");
                        notedate = json.getString("NOTEDATE");
                        ret = new String[]{noteid, noteno, notedate};
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShopsalehAdd2Activity.this,
                                        "获取单据号失败，重新再进入此页获取单据号",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return ret;
        }
    }

    /**
     * Asks the server to queue a background print of this bill, identified by program, shop, id,
     * number and operator. Only a successful result shows a message.
     */
    private class BackgroudPrintTask extends
            AsyncTask<String, List<String>, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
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
                String result = HttpUtils.doPost("addbackprint",
                        jsonObject, 0);
                JSONObject json = new JSONObject(result);
                if (json != null && json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(
                                    ShopsalehAdd2Activity.this, accid, accname,
                                    syserror);
                        }
                    });
                } else {
                    int total = json.getInt("result");
                    final String msg = json.getString("msg");
                    if (total == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShopsalehAdd2Activity.this, msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShopsalehAdd2Activity.this, "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

    }

    /**
     * Fetches the printer parameters for this program and shop and keeps the printer id, address
     * and port in fields. It returns a settings string whose third character holds the print mode.
     */
    class GetPrintParamsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result != null) {
                int printWay;
                // A string shorter than three characters counts as normal print. Otherwise its
                // third character is the mode, so "001" gives 1 and "000" gives 0.
                if (result.length() < 3) {
                    printWay = 0;
                } else {
                    printWay = Integer.parseInt(String.valueOf(result.charAt(2)));
                }
                // The mode is stored under PrintClass in the preferences file named by progid,
                // where getPrintWay reads it back.
                sp = getSharedPreferences(progid, MODE_PRIVATE);
                SharedPreferences.Editor et = sp.edit();
                et.putInt("PrintClass", printWay); // 普通打印方式：0；后台打印方式：1，默认为普通打印方式
                et.commit();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            String ret = null;

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("progid", progid);
                // progid is 1201 here, so houseid is always sent.
                if (progid.equals("1201") || progid.equals("1302")
                        || progid.equals("1303")) {
                    jsonObject.put("houseid", houseid);
                }

                String result = HttpUtils.doPost("getprintcs",
                        jsonObject, 0);
                JSONObject json = new JSONObject(result);
                if (json != null && json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(
                                    ShopsalehAdd2Activity.this, accid, accname,
                                    syserror);
                        }
                    });
                } else {
                    int total = json.getInt("result");
                    if (total > 0) {
                        prtid = json.getString("PRTID");
                        ipstr = json.getString("IPSTR");
                        String portStr = json.getString("PORT");
                        // An empty or "null" port becomes 0. Any other non-numeric port makes
                        // parseInt throw, and the catch reports that as a network problem.
                        if (TextUtils.isEmpty(portStr)
                                || "null".equals(portStr)) {
                            portStr = "0";
                        }
                        port = Integer.parseInt(portStr);
                        ret = json.getString("XXX");
                        // An empty XXX value becomes "000", which onPostExecute reads as normal
                        // print.
                        if (TextUtils.isEmpty(ret)) {
                            ret = "000";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return ret;
        }
    }

    /**
     * Looks a member up by scanned code or typed number. When the member is found, it fills the
     * member panel and saves the member to the bill.
     */
    class GetVipInfoTasK extends AsyncTask<String, Void, GuestvipHelp> {
        /**
         * This syserror hides the activity field, so a member lookup error does not affect the
         * check in MyNoteNumberTask.
         */
        private String syserror;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(GuestvipHelp result) {
            super.onPostExecute(result);
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (result != null) {
                prov_discount = result.getDiscount();
                guestid = result.getGuestid();
                guestname = result.getGuestname();
                // An empty id means the lookup failed, and nothing is saved. An empty name hides
                // the panel, but the member is still saved.
                if (TextUtils.isEmpty(guestid)) {
                    Toast.makeText(getApplicationContext(), "获取会员资料失败,请重新扫描！",
                            Toast.LENGTH_SHORT).show();
                } else {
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

                    // Saving the member also reprices the lines with its discount, through
                    // change_tag in rightNowSave.
                    rightNowSave(2);
                }
            }
        }

        @Override
        protected GuestvipHelp doInBackground(String... param) {
            showProgressBar();

            GuestvipHelp help = null;
            String vipno = param[0];
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject
                        .put("fieldlist",
                                "a.guestid,a.guestname,a.mobile,a.vipno,a.balcent,a.balcurr,a.vtid,b.vtname,b.discount");
                // A code that contains the fixed marker sends the text after its last '#' as
                // vipidstr, so "...#88" gives "88", and a code without '#' is sent whole. Any
                // other input is sent as vipno.
                if (vipno.contains("SKYDVIP")) {
                    String vipidstr = vipno.substring(vipno.lastIndexOf("#") + 1,
                            vipno.length());
                    jsonObject.put("vipidstr", vipidstr);
                } else {
                    jsonObject.put("vipno", vipno);
                }

                String result = HttpUtils.doPost("getguestvipbyno",
                        jsonObject, 0);
                JSONObject json = new JSONObject(result);
                if (json != null && json.has("syserror")) {
                    syserror = json.getString("syserror");

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(
                                    ShopsalehAdd2Activity.this, accid, accname,
                                    syserror);
                        }
                    });
                } else {
                    String total = json.getString("total");
                    // total is compared as a string, so only an exact "1" reads a member. Any
                    // other value shows a toast and returns null.
                    if (total.equals("1")) {
                        JSONArray jsonArray = json.getJSONArray("rows");
                        JSONObject obj = jsonArray.getJSONObject(0);

                        String guestid = obj.getString("GUESTID");
                        String guestname = obj.getString("GUESTNAME");
                        String vipno2 = obj.getString("VIPNO");
                        String balcent = obj.getString("BALCENT");
                        String balcurr = obj.getString("BALCURR");
                        String vtid = obj.getString("VTID");
                        String vtname = obj.getString("VTNAME");
                        String discount = obj.getString("DISCOUNT");
                        String mobile = obj.getString("MOBILE");
                        help = new GuestvipHelp(guestid, guestname, vipno2, vtid,
                                vtname, balcent, balcurr, discount, "");
                        help.setMobile(mobile);
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "无此会员！",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_LONG).show();
                    }
                });
                // Any exception returns null, so onPostExecute leaves the current member as it
                // was.
                return null;
            }
            return help;
        }

    }
}
