/*
 * Edits an existing distribution note. The header arrives as a Wareouth in the launching intent,
 * and GetNoteInfoTask reloads it from the server. That task then pushes note number, balance,
 * customer id and house id into three pager fragments: fragmentKuC at page 0, fragmentYiN at page
 * 1 and fragmentHis at page 2. Picker results return through onActivityResult, and
 * MyNoteNumberTask2 posts each changed header field on its own. Popup menu actions go through
 * showDialog to commit, delete, revoke or slipeToCash, and the discount dialog starts
 * MyDiscountTask. Every network call runs off the UI thread, appends a SingatureUtil key and
 * reports back through runOnUiThread, sharing the dialog field as its loading indicator.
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
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.fragment.WareModiDisKuCunFragment;
import com.calsatro.skydstore.fragment.WareModiDisNaHuolsFragment;
import com.calsatro.skydstore.fragment.WareModiDisYiNaFragment;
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
import com.calsatro.skydstore.view.WAREMODIDISScollView;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配货修改页面
 */

public class WareDistributionModiActivity extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, KeyboardTools.OnSoftKeyboardShowListener, View.OnFocusChangeListener,
        TextWatcher {
    /**
     * Holds the three fragments in the fixed order built in setListener: index 0 is fragmentKuC, 1
     * is fragmentYiN and 2 is fragmentHis. Every dispatch on getCurrentItem in this class relies
     * on that order.
     */
    private NoScrollViewPager mViewPager;
    /**
     * Built lazily on the first tap of the top-right button. The popup row handlers call dismiss
     * on it; they can only fire after it exists, because those rows live inside it.
     */
    private PopupWindow mPopupWindow;

    /**
     * Totals shown in the order dialog by showOnNumber; MyScrollListener compares finalOntotal
     * with showOnNumber to decide whether everything is loaded.
     */
    private int finalOntotal, finalOnSum;
    private double finalOnMoney;

    private List<Custorderh> list2 = new ArrayList<Custorderh>();
    private ListView lv_dialog;
    private WareModiDisKuCunFragment fragmentKuC;
    private WareModiDisYiNaFragment fragmentYiN;
    private WareModiDisNaHuolsFragment fragmentHis;
    /**
     * wareouths is the note passed in the intent extra "wareouth". initView reads its id, number,
     * date, state and hand number before the server reload replaces most of them.
     */
    private Wareouth wareouth, wareouths;

    private ImageButton imgBtn_back, imgBtn_options, imgBtn_options2, imgBtn_scanbarcode, imgBtn_addshangping,
            imgBtn_quickaddware, imgBtn_find, imgBtn_delete, imgBtn_filter;

    /**
     * Apart from the header rows (shop, customer, department, salesman, remark), these are rows of
     * the popup layout. They are bound in initPopupWindow and stay null until the popup is first
     * built.
     */
    private RelativeLayout re_jiezhang, re_shanchu, re_shop, re_customer, re_department, re_zairu, re_dayin, re_setting,
            re_bgPrinter, re_revoke, re_commit, re_update_discount, re_autodisbution, re_saleman, re_remark;
    /**
     * The dialog labels belong to the order dialog and are rebound each time showGetOnNoteDialog
     * runs; llidTv sits in the popup and is relabelled there.
     */
    private TextView tv_title, tv_noteNumber, tv_shop, tv_custname, tv_diaologShowRecord, tv_dialogTotalRecord,
            tv_dialogTotalSum, tv_dialogTotalMoney, tv_noteDate, tv_saleman, tv_department, llidTv;
    private EditText et_zibianhao, et_remark;
    private ImageView iv_shop, iv_customer, iv_sale, iv_dp;

    private LinearLayout llom, linearLayout, llo2;
    private RadioButton rb_0, rb_1, rb_2;
    private EditText et_quick_search;
    /**
     * The "22" is overwritten in initView, first from MainActivity and then from the intent's
     * "accid" extra. Requests use the intent value until GetNoteInfoTask replaces it with the
     * server's ACCID.
     */
    private String accid = "22", accname, epname, houseid = "";
    private String remark;
    private int finaltotal = 0;
    private int finalSum = 0;
    private int finalSKC;// 商品款数
    private double finalMoney = 0;
    /**
     * Set from the server's ISTODAY field. The revoke row proceeds only when the trimmed value is
     * "1", so revoking is refused until the note info has loaded.
     */
    private String isToday = "0";

    private String custid = "", custname, noteNumber;
    /**
     * Price type and discount are forwarded to the quick-add screens. They are replaced by the
     * chosen customer's values on customer selection and by PRICETYPE and DISCOUNT from the server
     * load. After a customer change, MyNoteNumberTask2 re-posts prov_discount through
     * MyDiscountTask.
     */
    public String prov_pricetype = "0";// 合作商品价格类型
    public String prov_discount = "1";// 合作商品折扣，默认为1
    private String noteId, noteDate, handNo;
    private String operant;
    private String msgmeString;
    /**
     * Holds {id, number, date} as read from the intent and is not rebuilt afterwards. commit,
     * delete, onLoadingNote, the discount task, MyNoteNumberTask2, slipeToCash and the add extras
     * use this array. revoke and GetNoteInfoTask use the noteId and noteNumber fields, which the
     * server reload rewrites.
     */
    private String[] note;
    /**
     * Shared signature suffix. Each request recomputes it from epid just before building its URL;
     * slipeToCash uses its own local copy instead.
     */
    private String key;
    private String levelid, epid, epno, housename, dptid;
    private SharedPreferences sp;
    /**
     * Chosen by a popup row before the confirm dialog. The row that hands the note to the cashier
     * sets 1 (dialog 11); the row that submits with collection and stock-out sets 0 (dialog 12).
     * slipeToCash sends it as tocash.
     */
    private int toCash;// 1为提交到收银台，0为提交且出库
    /**
     * Hand number and remark as last loaded from the server. hasShow compares the edited fields
     * against them to decide whether to post an update.
     */
    private String lastHandno;// 上一次的自编号
    private String lastRemark;// 上一次的备注
    /**
     * statetag starts from the intent note and is replaced by STATETAG from the server. balcurr is
     * the balance handed to fragmentKuC and fragmentYiN, and GetNoteInfoTask returns it.
     */
    private String statetag = "0", balcurr, totalamt, totalcurr;
    private String syserror;
    /**
     * Both come from the launching intent and are handed back as "flattag" and "stat" whenever
     * this screen reopens WareDistributionActivity.
     */
    private String flattag, uri;
    /**
     * Shared loading dialog: showProgressBar replaces it on the UI thread and the result handlers
     * dismiss it. Each call creates a new dialog and overwrites the field, so only the most recent
     * one can be dismissed through it.
     */
    private Dialog dialog;
    /**
     * Scroll state for the order dialog list. MyScrollListener records the position one past the
     * last visible row and the total row count; isOnLoading blocks the end-of-list check from
     * repeating.
     */
    private int onLastVisibleItem, onTotalItemCount;
    private Dialog onNotedialog;
    private boolean isOnLoading;
    private int showOnNumber;
    private int showNumber;
    private CustorderhAdapter madapter;
    private int pagestarttag = 0;
    private int onpage = 1;
    private int pageenterTag = 1;
    private int resultId = 0;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private String depart;
    private String saleid, salename;
    /**
     * Becomes 1 only after a customer update request (code "2"), which makes
     * MyNoteNumberTask2.onPostExecute re-post the discount. Codes "4" and "5" leave it unchanged,
     * so it keeps whatever the last "1", "2" or "3" request set.
     */
    private int change_tag;
    private static final String quick_flag = "16";
    private static final String flag = "1";
    private int current;
    /**
     * Result code that onActivityResult treats as a department selection; results are matched on
     * the result code, not on the request code.
     */
    private static final int RESULTCODE_DEPARTMENT = 0x07;
    private static final String scanBarcode_flag = "4401";
    /**
     * Static handle to the live instance, set in initView. onDestroy clears it only if it still
     * points at this instance, so destroying an older instance does not unset a newer one.
     */
    public static WareDistributionModiActivity instance = null;

    private DragTopLayout drag_layout;
    private TextView tv_chuku;
    private RelativeLayout relativeLayout02v, root_layout;
    public WAREMODIDISScollView mTouchView;
    private float y1 = 0, y2 = 0;
    private Button btn_shoukuan_detail;
    private String xsname;
    private int position;
    /**
     * Launch mode from the "wheredistag" extra. 0, the default, wires the header pickers and
     * keyboard saving. 1 hides the pickers and add buttons and switches the popup to revoke and
     * conversion rows. 5 also hides the filter and options buttons, locks swiping and shows the
     * linked note xsname.
     */
    private int wheredistag;
    private int custtag;
    private boolean isPay;
    /**
     * 1 means the search bar llom is hidden and 0 that it is shown. The search button flips it,
     * and page changes reapply it, except page 2, which hides the bar regardless.
     */
    private int searchtag = 1;
    /**
     * Start page from the "pagevalue" extra; the default 1 opens on fragmentYiN.
     */
    private int value = 1;

    List<Custorderh> listCustorderh = new ArrayList<Custorderh>();
    ArrayList<Wareoutm> listWareoutm = new ArrayList<Wareoutm>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ware_distribution_add);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // initView must run before setListener, because the listeners read wheredistag and value
        // and use views that initView looks up. GetNoteInfoTask starts last because its UI
        // callback calls into the fragments that setListener creates.
        initView();
        setListener();
        new GetNoteInfoTask().execute();

    }

    private void initView() {
        // Session values come from MainActivity statics. accid and epname are then overwritten by
        // the intent extras below, and become null if those extras are absent.
        accid = MainActivity.accid;
        accname = MainActivity.accname;
        epname = MainActivity.epname;
        houseid = MainActivity.houseid;
        housename = MainActivity.housename;
        epid = MainActivity.epid;
        epno = MainActivity.epno;
        levelid = MainActivity.levelid;
        instance = this;

        drag_layout = (DragTopLayout) findViewById(R.id.drag_layout);
        root_layout = (RelativeLayout) findViewById(R.id.root_layout);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout02);
        relativeLayout02v = (RelativeLayout) findViewById(R.id.relativeLayout02v);
        tv_chuku = (TextView) findViewById(R.id.tv_wareouth_add_danjuhao2);
        llo2 = (LinearLayout) findViewById(R.id.rl2);
        rdg_choice = (RadioGroup) findViewById(R.id.rdg_wareoutcash);
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager_wareoutcash);
        rb_0 = (RadioButton) findViewById(R.id.nodecise);
        rb_1 = (RadioButton) findViewById(R.id.infoorder);
        rb_2 = (RadioButton) findViewById(R.id.total);
        // ViewPager treats limits below 1 as 1, so one neighbouring page on each side stays alive.
        mViewPager.setOffscreenPageLimit(0);
        // 获取顾客输入的要搜索的文字
        imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
        imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
        et_quick_search = (EditText) findViewById(R.id.et_quick_search);

        // 传递过来的切换pagerview页面的值
        value = getIntent().getIntExtra("pagevalue", 1);
        Log.v("lk", "" + value);
        // Added to CacheActivity's list only if absent, so running this again does not register
        // the screen twice.
        if (!CacheActivity.activityList.contains(this))
            CacheActivity.addActivity(this);

        llom = (LinearLayout) findViewById(R.id.llom);
        tv_title = (TextView) findViewById(R.id.tv_common_title_option);
        tv_title.setText("修改配货单");
        wheredistag = getIntent().getIntExtra("wheredistag", 0);
        Log.v("lk", "这里的wheredistag是" + wheredistag);
        Intent iit = getIntent();
        accid = iit.getStringExtra("accid");
        epname = iit.getStringExtra("epname");
        position = iit.getIntExtra("position", 0);
        current = iit.getIntExtra("current", 0);
        flattag = iit.getStringExtra("flattag");
        uri = iit.getStringExtra("uri");
        Log.v("lk", "他的uri是" + uri);
        Log.v("lk", "他的flattag是" + flattag);
        // The "wareouth" extra is required. Its fields seed note and the state tag, and a missing
        // extra fails here with a NullPointerException before any view is shown.
        wareouths = (Wareouth) getIntent().getSerializableExtra("wareouth");
        statetag = wareouths.getStatetag();
        noteNumber = wareouths.getNoteno();
        noteId = wareouths.getNoteid();
        noteDate = wareouths.getNotedate();
        note = new String[]{noteId, noteNumber, noteDate};
        handNo = wareouths.getHandno();
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
        imgBtn_options2 = (ImageButton) findViewById(R.id.img_common_options_option2);
        imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
        imgBtn_filter = (ImageButton) findViewById(R.id.img_common_options_screen);
        imgBtn_search = (ImageButton) findViewById(R.id.img_common_options_caozao);
        imgBtn_addshangping = (ImageButton) findViewById(R.id.img_wareouth_add_add);
        imgBtn_scanbarcode = (ImageButton) findViewById(R.id.img_wareouth_add_barcode);
        imgBtn_quickaddware = (ImageButton) findViewById(R.id.img_wareouth_add_quickadd);
        btn_shoukuan_detail = (Button) findViewById(R.id.btn_wareouthadd_shoukuan_detail);
        iv_shop = (ImageView) findViewById(R.id.iv_wareout_shop);
        iv_sale = (ImageView) findViewById(R.id.iv_shopsaleh_add_saleman);
        iv_dp = (ImageView) findViewById(R.id.iv_shopsaleh_add_department);
        iv_customer = (ImageView) findViewById(R.id.iv_wareout_cust);
        re_shop = (RelativeLayout) findViewById(R.id.re_wareouth_add_house);
        re_customer = (RelativeLayout) findViewById(R.id.re_wareouth_add_customer);
        re_saleman = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_saleman);
        tv_saleman = (TextView) findViewById(R.id.tv_shopsaleh_add_saleman);
        re_remark = (RelativeLayout) findViewById(R.id.relat_wareouth_add_remark);
        re_saleman.setVisibility(View.VISIBLE);
        re_remark.setVisibility(View.VISIBLE);
        re_department = (RelativeLayout) findViewById(R.id.re_shopsaleh_add_department);
        tv_department = (TextView) findViewById(R.id.tv_shopsaleh_add_department);
        tv_noteNumber = (TextView) findViewById(R.id.tv_wareouth_add_danjuhao);
        tv_noteDate = (TextView) findViewById(R.id.tv_wareouth_add_date);
        tv_shop = (TextView) findViewById(R.id.tv_wareouth_add_shopName);
        tv_custname = (TextView) findViewById(R.id.tv_wareouth_add_custName);
        et_zibianhao = (EditText) findViewById(R.id.et_wareouth_add_zibianhao);
        et_remark = (EditText) findViewById(R.id.et_wareouth_add_remark);
        /**
         * 填写配货单主页面数据
         */
        tv_shop.setText(housename);
        // Mode 1 hides the picker arrows and every add button but keeps the filter and options
        // buttons. Mode 5 hides those as well, collapses llo2 and shows relativeLayout02v labelled
        // with the linked note number xsname; tapping that row opens NoteDetailsActivity.
        if (wheredistag == 1) {// 隐藏选择图标和添加商品的按钮
            iv_customer.setVisibility(View.GONE);
            iv_dp.setVisibility(View.GONE);
            iv_shop.setVisibility(View.GONE);
            iv_sale.setVisibility(View.GONE);
            imgBtn_scanbarcode.setVisibility(View.GONE);
            imgBtn_addshangping.setVisibility(View.GONE);
            imgBtn_quickaddware.setVisibility(View.GONE);
        } else if (wheredistag == 5) {
            imgBtn_filter.setVisibility(View.GONE);
            imgBtn_options.setVisibility(View.GONE);
            imgBtn_options2.setVisibility(View.GONE);
            xsname = getIntent().getStringExtra("xsname");
            llo2.setVisibility(View.GONE);
            iv_customer.setVisibility(View.GONE);
            iv_dp.setVisibility(View.GONE);
            iv_shop.setVisibility(View.GONE);
            iv_sale.setVisibility(View.GONE);
            imgBtn_scanbarcode.setVisibility(View.GONE);
            imgBtn_addshangping.setVisibility(View.GONE);
            imgBtn_quickaddware.setVisibility(View.GONE);
            relativeLayout02v.setVisibility(View.VISIBLE);
            tv_chuku.setText(xsname);
        }
    }

    private void setListener() {
        imgBtn_delete.setOnClickListener(this);
        et_quick_search.addTextChangedListener(this);
        imgBtn_find.setOnClickListener(this);
        relativeLayout02v.setOnClickListener(this);
        // 创建页卡视图的集合
        List<Fragment> pagelist = new ArrayList<Fragment>();
        fragmentKuC = new WareModiDisKuCunFragment();
        fragmentYiN = new WareModiDisYiNaFragment();
        fragmentHis = new WareModiDisNaHuolsFragment();
        // 把页卡视图放入集合中去
        pagelist.add(fragmentKuC);
        pagelist.add(fragmentYiN);
        pagelist.add(fragmentHis);
        // 管理页卡视图
        FragmentManager fm = getSupportFragmentManager();
        // 创建视图管理适配器，并把集合放入适配器
        MyPagerAdapter pageadapter = new MyPagerAdapter(fm, pagelist);
        // 设置显示适配器
        mViewPager.setAdapter(pageadapter);
        if (wheredistag == 5) {
            mViewPager.setNoScroll(true);
        }
        RadioGroupListener rdglistener = new RadioGroupListener();
        rdg_choice.setOnCheckedChangeListener(rdglistener);
        ViewPagerListener pagerListener = new ViewPagerListener();
        mViewPager.setOnPageChangeListener(pagerListener);
        // 初始化进来的时候显示各个页面的位置
        mViewPager.setCurrentItem(value);
        imgBtn_filter.setOnClickListener(this);
        imgBtn_search.setOnClickListener(this);
        imgBtn_back.setOnClickListener(this);
        imgBtn_options.setOnClickListener(this);
        imgBtn_options2.setOnClickListener(this);
        // Only mode 0 attaches the header pickers, the add buttons and the focus listeners. In
        // every other mode those rows ignore taps and the keyboard monitor is never installed, so
        // hand number and remark are not saved automatically.
        if (wheredistag == 0) {
            imgBtn_scanbarcode.setOnClickListener(this);
            imgBtn_addshangping.setOnClickListener(this);
            imgBtn_quickaddware.setOnClickListener(this);
            re_department.setOnClickListener(this);
            re_shop.setOnClickListener(this);
            re_customer.setOnClickListener(this);
            re_saleman.setOnClickListener(this);
            et_remark.setOnFocusChangeListener(this);
            et_zibianhao.setOnFocusChangeListener(this);
            re_saleman.setOnFocusChangeListener(this);
        } else {
            Log.v("lk", "从未提交来的");
        }
    }

    @Override
    public void onClick(View v) {
        // Read once so that the clear and find buttons act on the fragment currently visible; page
        // 2 goes to fragmentHis.
        int index = mViewPager.getCurrentItem();
        switch (v.getId()) {
            // Clearing the text fires onTextChanged, which hides this clear button again, before
            // the visible fragment's delete is called.
            case R.id.img_common_delete:
                et_quick_search.setText("");
                if (index == 0) {
                    fragmentKuC.delete();
                } else if (index == 1) {
                    fragmentYiN.delete();
                } else if (index == 2) {
                    fragmentHis.delete();
                }

                break;
            case R.id.img_common_find:
                // The raw text is passed untrimmed to the visible fragment's find.
                String findbox = et_quick_search.getText().toString();

                if (index == 0) {
                    fragmentKuC.find(findbox);
                } else if (index == 1) {
                    fragmentYiN.find(findbox);
                } else if (index == 2) {
                    fragmentHis.find(findbox);
                }
                break;
            // Opens the payment details for the note number currently shown in the header, with
            // note type "XS".
            case R.id.btn_wareouthadd_shoukuan_detail:
                // 顾客收款明细界面
                String noteno4 = tv_noteNumber.getText().toString();
                Intent it0 = new Intent(WareDistributionModiActivity.this, WareouthPayDetailActivity.class);
                it0.putExtra("noteno", noteno4);
                it0.putExtra("noteType", "XS");
                startActivity(it0);
                break;

            case R.id.re_shopsaleh_add_department:// 部门
                Intent it00 = new Intent(this, DepartMentHelpActivity.class);
                startActivityForResult(it00, 0);
                break;

            case R.id.re_shopsaleh_add_saleman:// 销售员
			/* 销售员的帮助界面 */
                if (!TextUtils.isEmpty(houseid) && !houseid.equals("0")) {
                    Intent itt3 = new Intent(this, EmplhelpActivity.class);
                    itt3.putExtra("accid", accid);
                    startActivityForResult(itt3, 0);
                } else {
                    Toast.makeText(WareDistributionModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.re_wareouth_add_house:// 店铺
                // 帮助界面
                Intent it2 = new Intent(this, HouseHelpActivity.class);
                it2.putExtra("accid", accid);
                startActivityForResult(it2, 0);

                break;
            case R.id.re_wareouth_add_customer:// 客户
                Intent it3 = new Intent(this, CustomerHelpActivity.class);
                it3.putExtra("accid", accid);
                startActivityForResult(it3, 0);
                break;
            case R.id.img_wareouth_add_add:
                // Both add entries require a shop (neither empty nor "0") and a customer whose
                // name is shown and whose id is not "0". Hand number and remark are upper-cased
                // and stripped of every space, so " ab 12 " becomes "AB12". The note array, flag
                // "3" and the current page go along as extras.
                if (!TextUtils.isEmpty(houseid) && !houseid.equals("0")) {
                    if (!TextUtils.isEmpty(tv_custname.getText().toString()) && !custid.equals("0")) {
                        String handno5 = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
                        String remark5 = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
                        int current5 = mViewPager.getCurrentItem();
                        Intent intt2 = new Intent(this, WaremQuickAdd2Activity.class);
                        intt2.putExtra("prov_pricetype", prov_pricetype);
                        intt2.putExtra("prov_discount", prov_discount);
                        intt2.putExtra("quick_flag", quick_flag);
                        intt2.putExtra("note", note);
                        intt2.putExtra("houseid", houseid);
                        intt2.putExtra("custid", custid);
                        intt2.putExtra("handno", handno5);
                        intt2.putExtra("flag", "3");
                        intt2.putExtra("currentpage", current5);
                        intt2.putExtra("remark", remark5);
                        startActivityForResult(intt2, 0);
                    } else {
                        Toast.makeText(WareDistributionModiActivity.this, "请先选择客户信息", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(WareDistributionModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
                }
                break;

            // Request code 1. onActivityResult switches on the result code, so any screen
            // returning RESULT_OK with a "code" extra is treated as a scan.
            case R.id.img_wareouth_add_barcode:// 打开二维码
                Intent it = new Intent(this, CaptureActivity.class);
                startActivityForResult(it, 1);
                break;
            case R.id.img_wareouth_add_quickadd:
                // Same checks and extras as the add entry above, opening WaremQuickAddActivity
                // instead of WaremQuickAdd2Activity.
                if (!TextUtils.isEmpty(houseid) && !houseid.equals("0")) {
                    if (!TextUtils.isEmpty(tv_custname.getText().toString()) && !custid.equals("0")) {
                        String handno1 = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
                        String remark1 = et_remark.getText().toString().toUpperCase().trim().replace(" ", "");
                        int current = mViewPager.getCurrentItem();
                        Intent intt = new Intent(this, WaremQuickAddActivity.class);
                        intt.putExtra("prov_pricetype", prov_pricetype);
                        intt.putExtra("prov_discount", prov_discount);
                        intt.putExtra("quick_flag", quick_flag);
                        intt.putExtra("note", note);
                        intt.putExtra("houseid", houseid);
                        intt.putExtra("custid", custid);
                        intt.putExtra("handno", handno1);
                        intt.putExtra("flag", "3");
                        intt.putExtra("currentpage", current);
                        intt.putExtra("remark", remark1);
                        startActivityForResult(intt, 0);
                    } else {
                        Toast.makeText(WareDistributionModiActivity.this, "请先选择客户信息", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(WareDistributionModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_common_back_option:
                // 清除缓存
                sp = getSharedPreferences("KCJGFXWRAE", Context.MODE_PRIVATE);
                sp.edit().clear().commit();
                Intent it6 = new Intent(this, WareDistributionActivity.class);
                it6.putExtra("value", 0);
                it6.putExtra("flattag", flattag);
                Log.v("lk", "他的uri2是" + uri);
                Log.v("lk", "他的flattag2是" + flattag);
                it6.putExtra("stat", uri);
                startActivity(it6);
                CacheActivity.finishActivity();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.img_common_options_option:
                // 跳到筛选界面
                Intent it1c = new Intent(WareDistributionModiActivity.this, WareDisAddFilterActivity.class);
                it1c.putExtra("pagetag", 1);
                int index2 = mViewPager.getCurrentItem();
                it1c.putExtra("index", index2);
                startActivityForResult(it1c, 1);
                break;
            case R.id.img_common_options_screen:
                // 界面上右上角的按钮
                getPopuoWindowInstance();
                mPopupWindow.showAsDropDown(v);

                break;
            case R.id.img_common_options_option2:
                Intent it2c = new Intent(WareDistributionModiActivity.this, WareDisAddFilterActivity.class);
                it2c.putExtra("pagetag", 1);
                int index2x = mViewPager.getCurrentItem();
                it2c.putExtra("index", index2x);
                startActivityForResult(it2c, 1);
                break;
            case R.id.re_wareouth_commons_commit:
                // This row checks only that a shop is set and custid is non-empty. The submit row
                // below also checks the note identity and the shop name.
                if (!TextUtils.isEmpty(houseid) && !houseid.equals("0")) {
                    if (TextUtils.isEmpty(custid)) {
                        Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT).show();
                    } else {
                        // 提交单据进入收银台
                        mPopupWindow.dismiss();
                        showDialog(1, "是否确定提交单据到收银台？");
                    }
                } else {
                    Toast.makeText(WareDistributionModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.re_wareouth_jiezhang:
                // 提交单据
                String noteid = note[0];
                String notenos = note[1];
                String notedate = note[2];
                String custname = tv_custname.getText().toString();
                // Proceeds only when all three note parts are non-null, the customer name is shown
                // with a non-null custid, and the shop name is shown with a non-null houseid.
                // Dialog 1 then checks for picked items before calling commit().
                if (noteid != null && notenos != null && notedate != null) {
                    if (!TextUtils.isEmpty(custname) && custid != null) {
                        if (!TextUtils.isEmpty(housename) && houseid != null) {
                            // 说明可以提交
                            mPopupWindow.dismiss();
                            showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
                        } else {
                            Toast.makeText(this, "请选择店铺信息", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "请选择客户信息", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.re_wareouth_shanchu:// 删除单据
                mPopupWindow.dismiss();
                showDialog(2, "单据删除后不能恢复,是否继续删除？");

                break;

            case R.id.re_wareouth_update_discount:
                // 修改折扣
                mPopupWindow.dismiss();
                showUpdateDialog();
                break;
            case R.id.re_wareouth_commons_autodisbution:
                // 配货方案
                mPopupWindow.dismiss();
                // Requires a shop and a customer like the add buttons. Only the note number
                // note[1] is sent, together with shop, customer, page and flag "3".
                if (!TextUtils.isEmpty(houseid) && !houseid.equals("0")) {
                    if (!TextUtils.isEmpty(tv_custname.getText().toString()) && !custid.equals("0")) {
                        int current2 = mViewPager.getCurrentItem();
                        Intent it3c = new Intent(WareDistributionModiActivity.this, WareDisAutoaddFilterActivity.class);
                        it3c.putExtra("note", note[1]);
                        it3c.putExtra("houseid", houseid);
                        it3c.putExtra("custid", custid);
                        it3c.putExtra("pagetag", 1);
                        it3c.putExtra("currentpage", current2);
                        it3c.putExtra("flag", "3");
                        startActivityForResult(it3c, 0);
                    } else {
                        Toast.makeText(WareDistributionModiActivity.this, "请先选择客户信息", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(WareDistributionModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.re_wareouth_note_revoke:
                // 报单撤销
                mPopupWindow.dismiss();
                // Revoking is limited to notes the server marks as today's. Confirmation code 3
                // reaches the final else in showDialog, which calls revoke().
                if (isToday.trim().equals("1")) {
                    showDialog(3, "是否确定撤单？");
                } else {
                    Toast.makeText(getApplicationContext(), "不是今日单据，不允许撤单", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.re_wareouth_dayin:
                // 提交单据收款且出库
                if (!TextUtils.isEmpty(houseid) && !houseid.equals("0")) {
                    if (TextUtils.isEmpty(custid)) {
                        Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT).show();
                    } else {
                        // Both conversion rows set toCash before the confirm dialog. slipeToCash
                        // reads the field when it runs, so the last row chosen decides the tocash
                        // parameter.
                        toCash = 0;
                        mPopupWindow.dismiss();
                        showDialog(12, "是否确定提交单据收款且出库？");
                    }
                } else {
                    Toast.makeText(WareDistributionModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.re_wareouth_bgprinter:
                // The background-printer row only closes the popup.
                mPopupWindow.dismiss();
                break;

            case R.id.re_wareouth_note_settingprint:
                // 提交单据到收银台
                if (!TextUtils.isEmpty(houseid) && !houseid.equals("0")) {
                    if (TextUtils.isEmpty(custid)) {
                        Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT).show();
                    } else {
                        toCash = 1;
                        mPopupWindow.dismiss();
                        showDialog(11, "是否确定提交单据到收银台？");
                    }
                } else {
                    Toast.makeText(WareDistributionModiActivity.this, "请先选择店铺", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_common_options_caozao:
                // Toggles the search bar: with searchtag 1 the bar is shown and the tag becomes 0;
                // with 0 the bar is hidden and the tag becomes 1.
                if (searchtag == 0) {
                    llom.setVisibility(View.GONE);
                } else {
                    llom.setVisibility(View.VISIBLE);
                }
                if (searchtag == 0) {
                    searchtag = 1;
                } else {
                    searchtag = 0;
                }
                break;
            case R.id.relativeLayout02v:
                // Opens the detail of the linked note xsname with note type "XS"; the row is shown
                // only in mode 5.
                Intent intent = new Intent();
                intent.setClass(this, NoteDetailsActivity.class);
                intent.putExtra("noteno", xsname);
                intent.putExtra("noteType", "XS");
                startActivity(intent);
                break;
            default :
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Both branches return to the list on page 0 with flattag and the stat URI. The second
        // also tells the user to re-enter because no note number was obtained. initView assigns
        // note unconditionally.
        if (note != null) {
            Intent it6 = new Intent(this, WareDistributionActivity.class);
            it6.putExtra("value", 0);
            it6.putExtra("flattag", flattag);
            it6.putExtra("stat", uri);
            startActivity(it6);
            finish();
        } else {
            Intent it6 = new Intent(this, WareDistributionActivity.class);
            it6.putExtra("value", 0);
            it6.putExtra("flattag", flattag);
            it6.putExtra("stat", uri);
            startActivity(it6);
            finish();
            Toast.makeText(this, "网络信号不好，请重新进入当前界面获取单据号", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are dispatched on resultCode alone, so each picker and add screen is recognised
        // by the code it returns, whatever request code started it. Every branch except 6 and
        // default reads data without a null check.
        switch (resultCode) {
            case RESULT_OK :
                // 扫描完成，把条码交给当前页面
                String barcode = data.getStringExtra("code");
                // A missing code becomes "" and is still passed on. Page 2 has no scan handler, so
                // a scan that returns while it is showing is dropped.
                if (barcode == null) {
                    barcode = "";
                }

                int index = mViewPager.getCurrentItem();
                if (index == 0) {
                    fragmentKuC.Scan(barcode);
                } else if (index == 1) {
                    fragmentYiN.Scan(barcode);
                }

                break;

            case 3 :
                // 销售员返回
                Employe employe = (Employe) data.getSerializableExtra("empl");
                saleid = employe.getEp_Id();
                salename = employe.getEp_Name();
                tv_saleman.setText(salename);
                if (epid != null && !epid.equals(""))
                    new MyNoteNumberTask2().execute("5");
                else
                    Toast.makeText(WareDistributionModiActivity.this, "获取销售人失败,请重新选择", Toast.LENGTH_SHORT).show();
                break;
            case 4 :
                // 表示是店铺选择过来的返回
                WareHouse store = (WareHouse) data.getSerializableExtra("store");
                housename = store.getHousename();
                tv_shop.setText(housename);
                houseid = store.getHouseid();
                Log.v("lk", "他的店铺id" + houseid);
                if (houseid != null && !houseid.equals("")) {
                    new MyNoteNumberTask2().execute("1");
                    int current = mViewPager.getCurrentItem();
                    if (current == 0)
                        fragmentKuC.gethouseid(houseid);
                    else
                        fragmentKuC.gethouseid2(houseid);
                    Log.v("lk", "到了最后");
                } else
                    Toast.makeText(WareDistributionModiActivity.this, "获取店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
                break;
            case 6 :
                // Passes result 6 on to whatever started this screen and closes it.
                setResult(6);
                finish();
                break;
            case RESULTCODE_DEPARTMENT :
                // 部门返回
                Salecode mSalecode = (Salecode) data.getSerializableExtra("depart");
                depart = mSalecode.getSalename();
                tv_department.setText(depart);
                dptid = mSalecode.getSaleid();
                // An empty department id clears the label again and nothing is posted; otherwise
                // code "4" posts dptid.
                if (!TextUtils.isEmpty(dptid)) {
                    new MyNoteNumberTask2().execute("4");
                } else {
                    tv_department.setText("");
                    Toast.makeText(this, "获取部门失败,请重新选择！", Toast.LENGTH_SHORT).show();
                }
                break;
            case 31 :
                // 客户返回
                Customer cust = (Customer) data.getSerializableExtra("customer");
                // Price type and discount are copied from the customer before posting, so a
                // successful code "2" request re-posts this customer's discount. On the default
                // serial AsyncTask executor, the update runs first, GetNoteInfoTask follows, and
                // MyDiscountTask queues after both. The visible fragment gets getcustid and the
                // others getcustid2; when page 1 is showing, fragmentYiN is not notified.
                prov_pricetype = cust.getPricetype();
                prov_discount = cust.getDiscount();
                custid = cust.getCustid();
                custname = cust.getCustname();
                tv_custname.setText(custname);
                Log.v("lk", "他的客户id" + custid);
                int current2 = mViewPager.getCurrentItem();
                if (custid != null && !custid.equals("")) {
                    new MyNoteNumberTask2().execute("2");
                    new GetNoteInfoTask().execute();
                    if (current2 == 0) {
                        fragmentKuC.getcustid(custid);
                        fragmentHis.getcustid2(custid);
                    } else if (current2 == 2) {
                        fragmentHis.getcustid(custid);
                        fragmentKuC.getcustid2(custid);
                    } else {
                        fragmentHis.getcustid2(custid);
                        fragmentKuC.getcustid2(custid);
                    }

                } else
                    Toast.makeText(WareDistributionModiActivity.this, "获取客户资料失败,请重新选择客户", Toast.LENGTH_SHORT).show();
                break;
            case 11 :
                // Codes 11 and 22 return the note's shop, customer and number. The pager jumps to
                // page 1 and all three fragments reload from those values.
                houseid = data.getStringExtra("houseid");
                custid = data.getStringExtra("custid");
                noteNumber = data.getStringExtra("noteno");
                mViewPager.setCurrentItem(1);
                Log.v("lk", "单据号为" + noteNumber);
                Log.v("lk", "店铺id号为" + houseid);
                Log.v("lk", "客户id号为" + custid);

                fragmentHis.refreshDate(custid);
                fragmentYiN.refreshDate(noteNumber);
                fragmentKuC.refreshDate(noteNumber, custid, houseid);
                break;
            case 22 :
                // On the UI thread runOnUiThread runs its runnable immediately, so the dialog
                // created here is dismissed before the fragments reload.
                showProgressBar();
                houseid = data.getStringExtra("houseid");
                custid = data.getStringExtra("custid");
                noteNumber = data.getStringExtra("noteno");
                mViewPager.setCurrentItem(1);
                LoadingDialog.setLoadingDialogDismiss(dialog);
                fragmentHis.refreshDate(custid);
                fragmentYiN.refreshDate(noteNumber);
                fragmentKuC.refreshDate(noteNumber, custid, houseid);
                break;
            case 12 :
                //刷新整个界面
                int value = data.getIntExtra("value", 0);
                String uri = data.getStringExtra("stat");
                if (!uri.equals("")) {
                    Log.v("lk", "strURI" + uri);
                    if (value == 0) {
                        fragmentKuC.rereshUrl(uri);
                        fragmentHis.getUrl(uri, 1);
                        fragmentYiN.getUrl(uri, 1);
                    } else if (value == 1) {
                        fragmentKuC.getUrl(uri, 1);
                        fragmentHis.getUrl(uri, 1);
                        fragmentYiN.rereshUrl(uri);
                    } else if (value == 2) {
                        fragmentKuC.getUrl(uri, 1);
                        fragmentHis.rereshUrl(uri);
                        fragmentYiN.getUrl(uri, 1);
                    }
                }

                break;
            default :
                break;
        }
    }

    /**
     * Declared here but assigned in initView like the other views.
     */
    private ImageButton imgBtn_search;
    private RadioGroup rdg_choice;

    /**
     * Selecting a radio button moves the pager and sets the toolbar for that page, while
     * ViewPagerListener does the reverse. Neither setCurrentItem on the page already shown nor
     * setChecked on a button already checked notifies again, so the two listeners do not loop.
     */
    class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            switch (checkedId) {
                case R.id.nodecise :
                    mViewPager.setCurrentItem(0);
                    if (searchtag == 1) {
                        llom.setVisibility(View.GONE);
                    } else {
                        llom.setVisibility(View.VISIBLE);
                    }
                    linearLayout.setVisibility(View.VISIBLE);
                    imgBtn_options.setVisibility(View.VISIBLE);
                    // The scan button shows on pages 0 and 1 unless the mode is 1 or 5.
                    if (wheredistag == 1 || wheredistag == 5) {
                        imgBtn_scanbarcode.setVisibility(View.GONE);
                    } else {
                        imgBtn_scanbarcode.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.infoorder :
                    mViewPager.setCurrentItem(1);
                    if (searchtag == 1) {
                        llom.setVisibility(View.GONE);
                    } else {
                        llom.setVisibility(View.VISIBLE);
                    }
                    imgBtn_options.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    if (wheredistag == 1 || wheredistag == 5) {
                        imgBtn_scanbarcode.setVisibility(View.GONE);
                    } else {
                        imgBtn_scanbarcode.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.total :
                    llom.setVisibility(View.GONE);
                    mViewPager.setCurrentItem(2);
                    imgBtn_options.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.GONE);
                    imgBtn_scanbarcode.setVisibility(View.GONE);
                    break;
                default :
                    break;
            }
        }
    }

    // 获得当前页面查看更多右上角的View
    private void getPopuoWindowInstance() {
        // Creates the popup once. Later calls only dismiss it when it is showing, leaving the
        // caller to show it again.
        if (null != mPopupWindow) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } else {
            initPopupWindow();
        }
    }

    private void initPopupWindow() {
        View popupWindow = LayoutInflater.from(WareDistributionModiActivity.this).inflate(R.layout.popup_window_waredisbution,
                null);
        mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // An empty BitmapDrawable background is set because, on older platform versions,
        // PopupWindow dismisses on outside touches only when it has a background.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        re_jiezhang = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_jiezhang);
        re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_shanchu);
        re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_dayin);
        re_zairu = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_commons_zairu);
        re_update_discount = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_update_discount);
        re_revoke = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_note_revoke);
        re_setting = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_note_settingprint);
        re_commit = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_commons_commit);
        re_bgPrinter = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_bgprinter);
        re_autodisbution = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_commons_autodisbution);
        llidTv = (TextView) popupWindow.findViewById(R.id.llid);
        llidTv.setText("提交捡货");
        // Mode 1 reduces the popup to revoke plus the two conversion rows. Mode 0 shows submit and
        // both conversion rows and hides revoke, the later VISIBLE calls overriding the earlier
        // GONE ones. Mode 5 keeps the layout defaults, but its popup button is hidden.
        if (wheredistag == 1) {
            re_jiezhang.setVisibility(View.GONE);
            re_revoke.setVisibility(View.VISIBLE);
            re_update_discount.setVisibility(View.GONE);
            re_autodisbution.setVisibility(View.GONE);
            re_shanchu.setVisibility(View.GONE);
            re_dayin.setVisibility(View.VISIBLE);
            re_setting.setVisibility(View.VISIBLE);

        } else if (wheredistag == 0) {
            re_jiezhang.setVisibility(View.VISIBLE);
            re_dayin.setVisibility(View.GONE);
            re_setting.setVisibility(View.GONE);
            re_revoke.setVisibility(View.GONE);
            re_dayin.setVisibility(View.VISIBLE);
            re_setting.setVisibility(View.VISIBLE);

        }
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
                if (TextUtils.isEmpty(newDiscount)) {
                    Toast.makeText(WareDistributionModiActivity.this, "请输入将要修改的折扣！", Toast.LENGTH_SHORT).show();
                } else {
                    // Accepts "0", "1" and values of the form "0.x". For example, "0.85" passes;
                    // "1.2" fails because a leading digit other than 0 has more characters after
                    // it; "2" fails the first-digit test; ".5" and "0." are rejected; "05" fails
                    // because its second character is not '.'.
                    if (newDiscount.equals(".") || newDiscount.charAt(0) == '.') {
                        Toast.makeText(WareDistributionModiActivity.this, "请输入正确的折扣格式！", Toast.LENGTH_SHORT).show();
                        et.setText("");
                    } else {
                        int i = Integer.parseInt(Character.toString(newDiscount.charAt(0)));
                        if (i > 1) {
                            et.setText("");
                            Toast.makeText(WareDistributionModiActivity.this, "请输入小于1的折扣数", Toast.LENGTH_SHORT).show();
                        } else {
                            if (newDiscount.length() > 1) {
                                if (newDiscount.charAt(0) != '0') {
                                    et.setText("");
                                    Toast.makeText(WareDistributionModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    if (newDiscount.charAt(1) != '.') {
                                        et.setText("");
                                        Toast.makeText(WareDistributionModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if (newDiscount.equals("0.")) {
                                        et.setText("");
                                        Toast.makeText(WareDistributionModiActivity.this, "请输入小于1的折扣", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                            // The fragments are asked to reload as soon as execute() returns, so
                            // the reload runs alongside the discount request rather than after it.
                            // The visible fragment gets getdate and the other two get getdate2.
                            dialog.dismiss();
                            new MyDiscountTask().execute(newDiscount);
                            int current = mViewPager.getCurrentItem();
                            if (current == 0) {
                                fragmentKuC.getdate();
                                fragmentHis.getdate2();
                                fragmentYiN.getdate2();
                            } else if (current == 1) {
                                fragmentKuC.getdate2();
                                fragmentHis.getdate2();
                                fragmentYiN.getdate();
                            } else if (current == 2) {
                                fragmentKuC.getdate2();
                                fragmentHis.getdate();
                                fragmentYiN.getdate2();
                            }

                        }
                    }
                }
            }
        });
        dialog.show();
    }

    private void onLoadingNote(final String loadingNoteno) {
        // Loads the customer order loadingNoteno into this note at the current shop through the
        // loadcustorderm action. The outcome is reported by toast only, and no fragment is
        // refreshed here.
        final String noteno = note[1];
        new Thread(new Runnable() {

            @Override
            public void run() {
                key = SingatureUtil.getSingature(epid);
                String str = Constants.HOST + "action=loadcustorderm&accid=" + accid + key + "&noteno=" + noteno
                        + "&houseid=" + houseid + "&orderno=" + loadingNoteno;
                URI uri = URI.create(str);
                Log.v("lk", str);
                Log.v("lk", str);
                try {
                    String string = HttpUtils.get(uri);
                    org.json.JSONObject json = new org.json.JSONObject(string);
                    String mString = json.toString();
                    Log.v("lk", json.toString());
                    // contains() scans the whole serialized JSON, so a syserror key, or that word
                    // inside any value, takes the prompt branch; result and msg are read only
                    // otherwise. Every request in this class uses the same test.
                    if (mString.contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ShowDialog.showPromptDialog(WareDistributionModiActivity.this, accid,
                                        accname, syserror);
                            }
                        });

                    } else {
                        int i = json.getInt("result");
                        final String msg = json.getString("msg");
                        if (i == 1) {// 载入订单成功
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(WareDistributionModiActivity.this, "载入成功", Toast.LENGTH_SHORT).show();
                                    Log.v("lk", "载入成功");
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(WareDistributionModiActivity.this, "载入失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                            Log.v("info", "增加采购单失败。。。。。。返回数据为:" + msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        }).start();

    }

    // 获取客户订单
    private void showGetOnNoteDialog() {
        // Reuses the existing dialog if there is one and rebinds its views each time. Scrolling
        // drives the end-of-list notice, and item taps go to onItemClick.
        if (onNotedialog == null)
            onNotedialog = new Dialog(this);
        list2 = null;
        onNotedialog.setContentView(R.layout.custom_dialog_listview);
        onNotedialog.setTitle("选择订单");
        lv_dialog = (ListView) onNotedialog.findViewById(R.id.lv_dialog);
        tv_diaologShowRecord = (TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_showRecord);
        tv_dialogTotalRecord = (TextView) onNotedialog.findViewById(R.id.tv_common_dialoglistview_totalRecord);
        tv_dialogTotalSum = (TextView) onNotedialog.findViewById(R.id.tv_dialoglistview_totalSum);
        tv_dialogTotalMoney = (TextView) onNotedialog.findViewById(R.id.tv_dialoglistview_totalMoney);
        onNotedialog.show();
        // 监听lv的滑动事件
        MyScrollListener mListener = new MyScrollListener();
        lv_dialog.setOnScrollListener(mListener);
        lv_dialog.setOnItemClickListener(this);

    }

    public void showOnNumber() {
        tv_diaologShowRecord.setText(showOnNumber + "");
        tv_dialogTotalRecord.setText(finalOntotal + "");
        tv_dialogTotalSum.setText(finalOnSum + "");
        String mFinalMoney = ArithUtils.convert(finalOnMoney);
        // Pads a single decimal digit to two. "12.5" has length 4 with '.' at index 2, so 4-2-1 =
        // 1 and the label reads "12.50"; "12.50" gives 2 and is shown as is.
        if (mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1 == 1) {
            tv_dialogTotalMoney.setText(mFinalMoney + "0");
        } else {
            tv_dialogTotalMoney.setText(mFinalMoney);
        }
    }

    private void commit() {
        final String noteid = note[0];
        final String noteno = note[1];
        // Field values are read here on the UI thread before the worker starts. The hand number is
        // upper-cased and both values lose every space, while the remark keeps its case.
        final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
        final String remark = et_remark.getText().toString().trim().replace(" ", "");
        final String dptString = tv_department.getText().toString().toString();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Called from the worker, showProgressBar posts the dialog creation to the UI
                // thread. The dismiss runnables below are posted after it, so they see the new
                // dialog.
                showProgressBar();
                key = SingatureUtil.getSingature(epid);
                String str = Constants.HOST + "action=updatewarepeihbyid&accid=" + accid + key + "&id=" + noteid
                        + "&noteno=" + noteno + "&lastop=" + Uri.encode(epname);
                Log.v("lk", str);
                URI uri2 = URI.create(str);

                List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                // TXT_statetag 1 is sent with the shop and customer in one update; hand number and
                // remark are added only when non-empty.
                formparams.add(new BasicNameValuePair("TXT_statetag", "1"));
                formparams.add(new BasicNameValuePair("TXT_houseid", houseid));
                formparams.add(new BasicNameValuePair("TXT_custid", custid));
                if (!TextUtils.isEmpty(handno))
                    formparams.add(new BasicNameValuePair("TXT_handno", handno));
                if (!TextUtils.isEmpty(remark))
                    formparams.add(new BasicNameValuePair("TXT_remark", remark));
                // Department and salesman ids are both gated on the department label, so a
                // salesman chosen while the department label is empty is not sent here.
                if (!TextUtils.isEmpty(dptString))
                    formparams.add(new BasicNameValuePair("TXT_dptid", dptid));
                if (!TextUtils.isEmpty(dptString))
                    formparams.add(new BasicNameValuePair("TXT_salemanid", saleid));
                try {
                    String string = HttpUtils.post(uri2, formparams);
                    org.json.JSONObject json = new org.json.JSONObject(string);
                    String mString = json.toString();
                    Log.v("lk", json.toString());
                    if (mString.contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(WareDistributionModiActivity.this, accid,
                                        accname, syserror);
                            }
                        });

                    } else {
                        int i = json.getInt("result");
                        final String msg = json.getString("msg");
                        // On success the list reopens on page 1 with flattag and the stat URI.
                        if (i == 1) {// 提交单据成功
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Intent it6 = new Intent(WareDistributionModiActivity.this, WareDistributionActivity.class);
                                    it6.putExtra("value", 1);
                                    it6.putExtra("flattag", flattag);
                                    it6.putExtra("stat", uri);
                                    startActivity(it6);
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(WareDistributionModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        }).start();
    }

    // 显示dialog
    public void showDialog(final int flag, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Codes: 1 runs commit, 2 delete, 11 and 12 slipeToCash, and anything else revoke.
                // Submit and both conversions first require picked items: either a non-zero
                // fragmentYiN count or, failing that, a positive fragmentKuC.getyipeinumber(); for
                // example, " 3 " trims to 3 and proceeds.
                if (flag == 1) {
                    if (fragmentYiN.getcount() != 0) {
                        commit();
                    } else {
                        if (Integer.valueOf(fragmentKuC.getyipeinumber().trim()) > 0) {
                            commit();
                        } else {
                            Toast.makeText(getApplicationContext(), "已配数据为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (flag == 2) {
                    delete();
                } else if (flag == 11) {
                    if (fragmentYiN.getcount() != 0) {
                        slipeToCash();
                    } else {
                        if (Integer.valueOf(fragmentKuC.getyipeinumber().trim()) > 0) {
                            slipeToCash();
                        } else {
                            Toast.makeText(getApplicationContext(), "已配数据为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (flag == 12) {
                    if (fragmentYiN.getcount() != 0) {
                        slipeToCash();
                    } else {
                        if (Integer.valueOf(fragmentKuC.getyipeinumber().trim()) > 0) {
                            slipeToCash();
                        } else {
                            Toast.makeText(getApplicationContext(), "已配数据为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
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
                key = SingatureUtil.getSingature(epid);
                // Uses the noteId and noteNumber fields refreshed by GetNoteInfoTask, with opid=0.
                // Unlike commit and delete it shows no loading dialog; on success the list reopens
                // on page 1.
                String str = Constants.HOST + "action=changewarepeihbyid&accid=" + accid + "&id=" + noteId
                        + "&noteno=" + noteNumber + "&opid=0" + key;

                URI uri1 = URI.create(str);
                Log.v("lk", str);
                try {
                    String string = HttpUtils.get(uri1);
                    org.json.JSONObject json = new org.json.JSONObject(string);
                    String mString = json.toString();
                    Log.v("lk", json.toString());
                    Log.v("lk", json.toString());
                    if (mString.contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ShowDialog.showPromptDialog(WareDistributionModiActivity.this, accid,
                                        accname, syserror);
                            }
                        });

                    } else {
                        final int i = json.getInt("result");
                        final String msg = json.getString("msg");
                        if (i == 1) {
                            // 撤单成功
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Intent it6 = new Intent(WareDistributionModiActivity.this, WareDistributionActivity.class);
                                    it6.putExtra("value", 1);
                                    it6.putExtra("flattag", flattag);
                                    it6.putExtra("stat", uri);
                                    startActivity(it6);
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(WareDistributionModiActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        }).start();
    }

    private void delete() {
        final String noteid = note[0];
        final String noteno = note[1];
        new Thread(new Runnable() {

            @Override
            public void run() {
                showProgressBar();
                key = SingatureUtil.getSingature(epid);
                // Deletes by the intent-supplied id and number in note, recording epname as last
                // operator.
                String str = Constants.HOST + "action=delwarepeihbyid&accid=" + accid + "&id=" + noteid + "&noteno="
                        + noteno + "&lastop=" + Uri.encode(epname) + key;

                URI uri1 = URI.create(str);
                Log.v("lk", str);
                try {
                    String string = HttpUtils.get(uri1);
                    org.json.JSONObject json = new org.json.JSONObject(string);
                    String mString = json.toString();
                    Log.v("lk", json.toString());
                    if (mString.contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(WareDistributionModiActivity.this, accid,
                                        accname, syserror);
                            }
                        });

                    } else {
                        int i = json.getInt("result");
                        if (i == 1) {
                            // 删除成功
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(WareDistributionModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    Intent it6 = new Intent(WareDistributionModiActivity.this, WareDistributionActivity.class);
                                    // current is the "current" extra this screen was started with,
                                    // handed back as the list's page value.
                                    it6.putExtra("value", current);
                                    it6.putExtra("flattag", flattag);
                                    it6.putExtra("stat", uri);
                                    startActivity(it6);
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(WareDistributionModiActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        }).start();
    }

    private void showProgressBar() {
        // Goes through runOnUiThread so worker threads and doInBackground can call it; on the UI
        // thread the runnable runs immediately.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(WareDistributionModiActivity.this);
                dialog.show();
            }
        });
    }

    /**
     * 获取配货单信息
     *
     */
    class GetNoteInfoTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The runnable posted from doInBackground was queued on the main thread before this
            // callback, so the header views and fragments are filled first. The balance result
            // goes to fragmentYiN again, with a refresh, only when page 1 is showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
            if (result != null) {
                if (mViewPager.getCurrentItem() == 1) {
                    fragmentYiN.getbalcurr(result);
                    //下载刷新数据
                    fragmentYiN.refreshDate(noteNumber);
                }
            }

        }

        @Override
        protected String doInBackground(String... params) {
            key = SingatureUtil.getSingature(epid);
            showProgressBar();
            // fieldlist names the requested columns. The returned row also carries fields such as
            // HOUSENAME, ISTODAY and BALCURR, which are read below.
            String str = Constants.HOST + "action=getwarepeihbyid&accid=" + accid + key + "&id=" + noteId + "&noteno=" + noteNumber +
                    "&showbalcurr=1&fieldlist=a.id,a.noteno,a.accid,a.notedate,a.houseid,a.dptid,a.totalcurr," +
                    "a.totalamt,a.remark,a.custid,a.handno,a.operant,a.statetag,b.pricetype,b.discount";
            URI uri = URI.create(str);
            Log.v("lk", str);
            try {
                String string = HttpUtils.get(uri);
                JSONObject json = new JSONObject(string);
                String mString = json.toString();
                Log.v("lk", json.toString());
                if (mString.contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(WareDistributionModiActivity.this, accid, accname, syserror);
                        }
                    });

                } else {
                    int total = json.getInt("total");
                    JSONArray rows = json.getJSONArray("rows");
                    // Exactly one row is expected. With 0 or several rows no field changes, a
                    // toast is shown and null is returned. Note that ACCID from the row replaces
                    // accid for later requests.
                    if (total == 1) {
                        JSONObject obj = rows.getJSONObject(0);
                        balcurr = obj.getString("BALCURR");
                        noteId = obj.getString("ID");
                        noteNumber = obj.getString("NOTENO");
                        accid = obj.getString("ACCID");
                        noteDate = obj.getString("NOTEDATE");
                        houseid = obj.getString("HOUSEID");
                        housename = obj.getString("HOUSENAME");
                        custid = obj.getString("CUSTID");
                        custname = obj.getString("CUSTNAME");
                        lastHandno = obj.getString("HANDNO");
                        operant = obj.getString("OPERANT");
                        statetag = obj.getString("STATETAG");
                        prov_pricetype = obj.getString("PRICETYPE");//价格类型
                        prov_discount = obj.getString("DISCOUNT");//折扣
                        isToday = obj.getString("ISTODAY");
                        lastRemark = obj.getString("REMARK");
                        totalamt = obj.getString("TOTALAMT");
                        totalcurr = obj.getString("TOTALCURR");
                        dptid = obj.getString("DPTID");
                        salename = obj.getString("SALEMANNAME");
                        depart = obj.getString("DPTNAME");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                tv_noteDate.setText(noteDate);
                                tv_shop.setText(housename);
                                tv_custname.setText(custname);
                                et_zibianhao.setText(lastHandno);
                                et_remark.setText(lastRemark);
                                tv_saleman.setText(salename);
                                tv_department.setText(depart);
                                tv_noteNumber.setText(noteNumber);
                                // The fragments receive balance, note number, customer and shop
                                // from the reload; note[] itself is not updated from these values.
                                fragmentKuC.getbalcurr(balcurr);
                                fragmentKuC.getnoteno(noteNumber);
                                fragmentYiN.getnoteno(noteNumber);
                                fragmentYiN.getbalcurr(balcurr);
                                fragmentKuC.getcustid2(custid);
                                fragmentHis.getcustid2(custid);
                                fragmentKuC.gethouseid2(houseid);//库存信息

                            }
                        });

                        return balcurr;
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(WareDistributionModiActivity.this, "获取欠款余额信息失败，重新再进入此页获取", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
            return null;
        }

    }

    // 修改配货单的折扣
    class MyDiscountTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            if (result != null && result.trim().equals("0")) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            key = SingatureUtil.getSingature(epid);
            showProgressBar();
            // Sends the discount string as entered, such as "0.85", for the note in note[1]. It
            // returns "1" only when the server result is 1, and null otherwise.
            String str = Constants.HOST + "action=changewarepeimdisc&accid=" + accid + key + "&noteno=" + note[1]
                    + "&discount=" + params[0] + "&lastop=" + Uri.encode(epname);
            URI uri = URI.create(str);
            Log.v("lk", str);
            try {
                String string = HttpUtils.get(uri);
                org.json.JSONObject json = new org.json.JSONObject(string);
                String mString = json.toString();
                Log.v("lk", json.toString());
                if (mString.contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(WareDistributionModiActivity.this, accid,
                                    accname, syserror);
                        }
                    });

                } else {
                    int i = json.getInt("result");
                    String msg = json.getString("msg");
                    if (i == 1) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                            }
                        });
                        return 1 + "";
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                Toast.makeText(WareDistributionModiActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
            return null;
        }
    }

    class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> listpage;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            listpage = list;
        }

        /**
         * Returns the prebuilt instance, so page positions map one to one onto the list built in
         * setListener.
         */
        @Override
        public Fragment getItem(int position) {
            return listpage.get(position);
        }

        @Override
        public int getCount() {
            return listpage.size();
        }
    }

    class ViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // 改变RadipButton的选中状态
            switch (position) {
                case 0 :
                    rb_0.setChecked(true);
                    if (searchtag == 1) {
                        llom.setVisibility(View.GONE);
                    } else {
                        llom.setVisibility(View.VISIBLE);
                    }
                    linearLayout.setVisibility(View.VISIBLE);
                    imgBtn_options.setVisibility(View.VISIBLE);
                    if (wheredistag == 1 || wheredistag == 5) {
                        imgBtn_scanbarcode.setVisibility(View.GONE);
                    } else {
                        imgBtn_scanbarcode.setVisibility(View.VISIBLE);
                    }
                    break;

                case 1 :
                    rb_1.setChecked(true);
                    if (searchtag == 1) {
                        llom.setVisibility(View.GONE);
                    } else {
                        llom.setVisibility(View.VISIBLE);
                    }
                    linearLayout.setVisibility(View.VISIBLE);
                    imgBtn_options.setVisibility(View.GONE);
                    if (wheredistag == 1 || wheredistag == 5) {
                        imgBtn_scanbarcode.setVisibility(View.GONE);
                    } else {
                        imgBtn_scanbarcode.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2 :
                    rb_2.setChecked(true);
                    llom.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.GONE);
                    imgBtn_options.setVisibility(View.GONE);
                    imgBtn_scanbarcode.setVisibility(View.GONE);
                    break;
                default :
                    break;
            }
        }
    }

    // forlistviewScrollListener
    class MyScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 滑到最后一行且停止滑动时提示是否已加载完
            if (onLastVisibleItem == onTotalItemCount && scrollState == SCROLL_STATE_IDLE) {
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

        private void onLoadDialog() {
            // Shows a centred toast when every record is already shown; otherwise it only logs.
            if (showOnNumber == finalOntotal) {
                Toast toast = Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                Log.v("lk", "ffff");
            }

        }

    }

    // 获取客户订单listview的点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == lv_dialog.getId()) {
            // Dismisses and drops the order dialog so that the next showGetOnNoteDialog builds a
            // fresh one. The tapped order is then loaded by its note number, or a toast is shown
            // if that number is empty.
            if (onNotedialog.isShowing() && onNotedialog != null) {
                onNotedialog.dismiss();
                onNotedialog = null;
            }
            Custorderh custorderh = (Custorderh) lv_dialog.getItemAtPosition(position);
            String cust_noteno = custorderh.getNoteno();
            if (cust_noteno != null && !cust_noteno.equals(""))
                onLoadingNote(cust_noteno);
            else
                Toast.makeText(this, "客户订单获取失败,请重新获取！", Toast.LENGTH_SHORT).show();
        }
    }

    class MyNoteNumberTask2 extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
            // A "1" result after a customer change re-posts prov_discount through MyDiscountTask.
            // A failure returns null and has already been reported by toast.
            if (result != null && !result.trim().equals("0")) {
                if (result.trim().equals("1")) {
                    // 当change_tag等于1，说明是切换客户返回的值
                    if (change_tag == 1)
                        new MyDiscountTask().execute(prov_discount);
                } else {
                    return;
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            key = SingatureUtil.getSingature(epid);
            // Every code posts to the same update action for note[0] and note[1]; only the form
            // fields differ.
            String str = Constants.HOST + "action=updatewarepeihbyid&accid=" + accid + key + "&id=" + note[0]
                    + "&noteno=" + note[1] + "&lastop=" + Uri.encode(epname);
            Log.v("lk", str);
            URI uri = URI.create(str);
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            // params[0] picks the single field posted: "1" the shop, "2" the customer, "3" hand
            // number and remark from params[1] and params[2] (null or empty becomes ""), "4" the
            // department and "5" the salesman. Any other code posts an empty form. Only "2" sets
            // change_tag to 1.
            if (params[0].equals("1")) {
                change_tag = 0;
                String message = "更新店铺实时数据成功";
                Log.v("lk", message);
                formparams.add(new BasicNameValuePair("TXT_houseid", houseid));// 把页面值传到参数
            } else if (params[0].equals("2")) {
                change_tag = 1;
                String message = "更新客户资料实时数据成功";
                Log.v("lk", message);
                formparams.add(new BasicNameValuePair("TXT_custid", custid));// 把页面值传到参数
            }

            else if (params[0].equals("3")) {// 保存自编号和备注
                change_tag = 0;
                String handno = params[1];
                String remark = params[2];
                if (TextUtils.isEmpty(handno))
                    handno = "";
                if (TextUtils.isEmpty(remark))
                    remark = "";
                String message = "保存自编号成功";
                Log.v("lk", message);
                formparams.add(new BasicNameValuePair("TXT_handno", handno));// 把页面值传到参数
                formparams.add(new BasicNameValuePair("TXT_remark", remark));// 把页面值传到参数
            } else if (params[0].equals("4")) {
                formparams.add(new BasicNameValuePair("TXT_dptid", dptid));// 把页面值传到参数
            } else if (params[0].equals("5")) {
                formparams.add(new BasicNameValuePair("TXT_salemanid", saleid));// 把页面值传到参数
            }
            try {
                String string = HttpUtils.post(uri, formparams);
                org.json.JSONObject json = new org.json.JSONObject(string);
                String mString = json.toString();
                Log.v("lk", mString);
                if (mString.contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                            ShowDialog.showPromptDialog(WareDistributionModiActivity.this, accid,
                                    accname, syserror);
                        }
                    });

                } else {
                    int i = json.getInt("result");
                    String msg = json.getString("msg");
                    if (i == 1) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                            }
                        });
                        return i + "";
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                Toast.makeText(WareDistributionModiActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
            return null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = s.toString();
        // Shows the clear button only while the search field has text.
        if (str.length() == 0)
            imgBtn_delete.setVisibility(View.GONE);
        else
            imgBtn_delete.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Receives scroll offsets and forwards them, together with mTouchView, to the visible
        // fragment.
        int index = mViewPager.getCurrentItem();
        if (index == 0) {
            fragmentKuC.onScrollChanged(l, t, oldl, oldt, mTouchView);
        } else if (index == 1) {
            fragmentYiN.onScrollChanged(l, t, oldl, oldt, mTouchView);
        } else if (index == 2) {
            fragmentHis.onScrollChanged(l, t, oldl, oldt, mTouchView);
        }
    }

    public void setlistview(ListView listView) {
        // Passes AttachUtil's check on the given list to the drag layout's touch mode.
        drag_layout.setTouchMode(AttachUtil.isAdapterViewAttach(listView));
    }

    public String gethouseid() {
        return houseid;
    }

    ;

    public String getcustid() {
        return custid;
    }

    ;

    public int getwheretag() {
        return wheredistag;
    }

    ;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // The back key is handled here and consumed by returning true. It follows the back-button
        // path: the preferences file is cleared, the list reopens on page 0 and
        // CacheActivity.finishActivity closes the screen. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 清除缓存
            sp = getSharedPreferences("KCJGFXWRAE", Context.MODE_PRIVATE);
            sp.edit().clear().commit();
            Intent it6 = new Intent(this, WareDistributionActivity.class);
            it6.putExtra("value", 0);
            it6.putExtra("flattag", flattag);
            it6.putExtra("stat", uri);
            startActivity(it6);
            CacheActivity.finishActivity();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void hasShow(boolean isShow) {
        if (isShow) {
            Log.v("hasShow", "软键盘弹出");
        } else {
            Log.v("hasShow", "软键盘隐藏");
            // The hand number is upper-cased and stripped of spaces, while the remark only loses
            // spaces; these values are compared on the hide event that KeyboardTools reports.
            String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
            String remark = et_remark.getText().toString().trim().replace(" ", "");
            // When the keyboard hides, handno and remark are saved only if at least one of them or
            // of the loaded values is non-empty and either differs from the value last loaded
            // from the server. lastHandno and lastRemark are not updated after a
            // save, so every later hide with edited text posts again.
            if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
                    && TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {

            } else {
                if (TextUtils.isEmpty(lastHandno))
                    lastHandno = "";
                if (TextUtils.isEmpty(lastRemark))
                    lastRemark = "";
                if (TextUtils.isEmpty(handno))
                    handno = "";
                if (TextUtils.isEmpty(remark))
                    remark = "";
                if (!lastHandno.equals(handno) || !lastRemark.equals(remark))
                    new MyNoteNumberTask2().execute("3", handno, remark);
            }
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The first focus on either field installs one global layout listener on root_layout
        // through KeyboardTools, passing this screen as listener. The stored reference stops a
        // second install, and hasFocus is ignored.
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
     * 配货单转出库单，按toCash提交到收银台或直接出库
     */
    private void slipeToCash() {
        final String noteno = note[1];
        new Thread(new Runnable() {

            @Override
            public void run() {
                showProgressBar();
                // Signs with MainActivity.epid and sends MainActivity.accid rather than the fields
                // this screen loads, using a local key that shadows the field.
                String key = SingatureUtil.getSingature(MainActivity.epid);
                String str = Constants.HOST + "action=warepei2wareout&accid=" + MainActivity.accid + "&phnoteno=" + noteno + "&tocash="
                        + toCash + key;
                Log.v("lk", str);
                URI uri1 = URI.create(str);
                try {
                    String string = HttpUtils.get(uri1);
                    JSONObject json = new JSONObject(string);
                    String mString = json.toString();
                    Log.v("lk", mString);
                    // The result is read as a string and parsed, so "1" gives 1. msgmeString is
                    // refreshed only on result 0; any other non-1 result shows the message it held
                    // before. Success reopens the list on page 2.
                    int i = Integer.parseInt(json.getString("result"));
                    if (i == 0) {
                        msgmeString = json.getString("msg");
                    }
                    if (i == 1) {// 等于1为成功
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                                Intent it6 = new Intent(WareDistributionModiActivity.this, WareDistributionActivity.class);
                                it6.putExtra("value", 2);
                                it6.putExtra("flattag", flattag);
                                it6.putExtra("stat", uri);
                                startActivity(it6);
                                finish();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                Toast.makeText(getApplicationContext(), msgmeString, Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",  Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

}
