/*
 * Creates an incoming stock-transfer note from the outgoing note number in the launching Intent,
 * shows its header and detail rows, and lets the user save, commit or delete it against the
 * server. MyNoteNumberTask runs first: it posts to "addallotinh" and fills the note array (id,
 * number, date, outgoing shop, incoming shop), and only after that succeeds does MyTask load
 * detail rows page by page from "allotinmcolorsumlist". Header edits are written back at once by
 * rightNowSave through "updateallotinhbyid", which commit also uses with statetag "1". Broadcasts
 * from the detail editors keep the adapter and the running totals (finaltotal, finalSum,
 * finalMoney, showNumber) in step, and showNumber copies those totals into the footer text views.
 * Every server call runs off the UI thread and posts its results back with runOnUiThread, sharing
 * one loading dialog held in the dialog field.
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

import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareoutmModi2Activity;
import com.calsatro.skydstore.adapter.AllotinmAdapter;
import com.calsatro.skydstore.domain.Allotinh;
import com.calsatro.skydstore.domain.Allotinm;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.KeyboardTools;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class implements only the editor-action and soft-keyboard listeners itself. The click,
 * item-click, scroll and focus listeners registered with this must therefore come from
 * BaseActivity, and this class overrides them.
 */
public class AllotinhAddActivity extends BaseActivity implements TextView.OnEditorActionListener, KeyboardTools.OnSoftKeyboardShowListener {

    private ImageButton imgBtn_back, imgBtn_options;
    private Button imgBtn_addshangping, imgBtn_scanbarcode, imgBtn_quickaddware;
    private TextView tv_title, tv_noteno1, tv_noteNumber, tv_shopdiaochu, tv_shopdiaoru, tv_totalRecord, tv_showSumAmount, tv_showTotalMoney, tv_showRecord, tv_noteDate;
    private SwipeListView lv_allotinhadd;

    private EditText et_zibianhao, et_remark;

    private LayoutInflater inflater;
    private View footer;
    private PopupWindow mPopupWindow;
    private boolean isLoading;

    private Dialog dialog;
    private AllotinmAdapter adapter;
    private RelativeLayout re_tijiao, re_shanchu, re_dayin, re_update_discount, root_layout;
    /**
     * This is the list the adapter is first built on. After the first successful MyTask it is
     * replaced by the listAllotinm object, so from then on both fields refer to the same list.
     */
    private ArrayList<Allotinm> list = new ArrayList<Allotinm>();
    /**
     * finaltotal is the server's row count for the note and finalSum is the total amount.
     * showNumber is the number of rows currently in the adapter. onLoad stops paging once
     * showNumber equals finaltotal.
     */
    private int finaltotal = 0, finalSum = 0, showNumber;
    private double finalMoney = 0;
    /**
     * The page is sent as "page" by MyTask. doInBackground increments it after each non-empty
     * reply, and every fresh reload sets it back to 1 before starting a task.
     */
    private int page = 1;//当前页数
    private ImageView iv_shopdiaochu, iv_shopdiaoru;
    private LinearLayout ll_hide, ll_detail;
    private CheckBox cb_hide, cb_sort, cb_sort2;
    private float y1 = 0, y2 = 0;
    /**
     * When true, MyTask adds "sortid": 1 to the request. cb_sort toggles it.
     */
    private boolean isSort = true;
    /**
     * Sent unchanged as the "order" parameter. cb_sort2 switches it between "asc" and "desc".
     */
    private String order = "desc";
    /**
     * Accumulates every page MyTask has fetched since the last reset. onPostExecute appends each
     * new page here before removing duplicate ids.
     */
    ArrayList<Allotinm> listAllotinm = new ArrayList<Allotinm>();

    /**
     * fromhouseid, houseid and the two shop names are first set by MyNoteNumberTask and later by
     * onActivityResult codes 4 and 8. handno and remark hold the normalised values that
     * rightNowSave(3) sends.
     */
    private String accid, accname, epid, epname, fromnoteno, fromhousename, housename, fromhouseid, houseid, handno, remark;
    /**
     * lastHandno and lastRemark keep the values the server last accepted. The two isSame flags,
     * computed from them, choose which of the two fields a flag-3 save sends.
     */
    private boolean isSameHandno, isSameRemark;
    private String lastHandno, lastRemark;
    /**
     * These two constants are passed as extras to the detail editor and to the barcode screen
     * respectively.
     */
    private static final String flag = "1";
    private static final String scanBarcode_flag = "9";
    /**
     * The note array is null until MyNoteNumberTask succeeds. Submit, delete, back and
     * rightNowSave all check it first, because they read note[0] and note[1].
     */
    private String[] note = null;

    private Allotinm allotinm;

    private RelativeLayout re_shopdiaochu, re_shopdiaoru;
    private String key;
    private MybroadcastReceiver receiver;

    /**
     * This is set on the first focus of either edit field. Keeping it means the keyboard monitor
     * is attached to root_layout only once.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private int lastVisibleItem;//最后的可视项索引
    private int totalItemCount;//当前窗口总项数

    /**
     * initView must run before setListener, because the listeners attach to the views it looks up.
     * The adapter it creates must also exist before the receiver is registered, since onReceive
     * calls the adapter directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allotouth_add);
        initView();
        setListener();

        // This starts the load chain: when the note is obtained, its onPostExecute starts MyTask
        // for the details.
        new MyNoteNumberTask().execute();
        registerBroadcast();

    }

    //注册广播接收器
    private void registerBroadcast() {

        // The filter covers the three detail actions handled in onReceive. Each one carries an
        // "allotinm" extra, a "position" extra, or both.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.allotinmadd");
        filter.addAction("action.allotinmmodi");
        filter.addAction("action.allotinmdelete");
        this.receiver = new MybroadcastReceiver();
        registerReceiver(receiver, filter);

    }

    /**
     * Mirrors single-row changes into the adapter and the totals without reloading. An add raises
     * finaltotal by one, a delete lowers it by one, and a modify leaves it as it is. For example,
     * 10 rows followed by one add and one delete ends at 10 again. showNumber takes whatever the
     * adapter's add, update or delete call returns.
     */
    class MybroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.allotinmadd")) {
                allotinm = (Allotinm) intent.getSerializableExtra("allotinm");
                showNumber = adapter.addItem(allotinm);
                finaltotal = finaltotal + 1;
                // The argument 1, 2 or 3 passed to getTotalAmount and getTotalMoney matches the
                // action: add, modify or delete.
                finalSum = adapter.getTotalAmount(1);
                finalMoney = adapter.getTotalMoney(1);
                showNumber();
            } else if (action.equals("action.allotinmmodi")) {
                allotinm = (Allotinm) intent.getSerializableExtra("allotinm");
                // If the extra is missing, position defaults to 0. The position is the one
                // onItemClick sent to the editor.
                int position = intent.getIntExtra("position", 0);
                showNumber = adapter.upData(position, allotinm);
                finalSum = adapter.getTotalAmount(2);
                finalMoney = adapter.getTotalMoney(2);
                showNumber();
            } else if (action.equals("action.allotinmdelete")) {
                int position = intent.getIntExtra("position", 0);
                showNumber = adapter.deleteData(position);
                finaltotal = finaltotal - 1;
                finalSum = adapter.getTotalAmount(3);
                finalMoney = adapter.getTotalMoney(3);
                showNumber();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so it stops receiving after the
        // activity is gone.
        unregisterReceiver(receiver);
    }

    /**
     * 实例化布局文件中的控件
     */
    private void initView() {
        // The user and account names are read from MainActivity's static fields when the screen
        // opens. accid and fromnoteno come from the Intent, and fromnoteno is both shown in
        // tv_noteno1 and sent to "addallotinh".
        accname = MainActivity.accname;
        epname = MainActivity.epname;
        epid = MainActivity.epid;

        Intent it = getIntent();
        accid = it.getStringExtra("accid");
        fromnoteno = it.getStringExtra("fromnoteno");

        root_layout = (RelativeLayout) findViewById(R.id.root_layout);
        tv_title = (TextView) findViewById(R.id.tv_common_title_option);
        tv_title.setText("增加调拨入库单");
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
        imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
        imgBtn_addshangping = (Button) findViewById(R.id.img_allotouth_add_add);
        imgBtn_scanbarcode = (Button) findViewById(R.id.img_allotouth_add_barcode);
        imgBtn_quickaddware = (Button) findViewById(R.id.img_allotouth_add_quickadd);
        re_shopdiaochu = (RelativeLayout) findViewById(R.id.re_allotouth_add_house_diaochu);
        re_shopdiaoru = (RelativeLayout) findViewById(R.id.re_allotouth_add_house_diaoru);
        iv_shopdiaochu = (ImageView) findViewById(R.id.iv_allotouth_diaochu);
        iv_shopdiaoru = (ImageView) findViewById(R.id.iv_allotouth_diaoru);
        // The arrow icons next to the two shop rows are hidden.
        iv_shopdiaochu.setVisibility(View.GONE);
        iv_shopdiaoru.setVisibility(View.GONE);

        // INVISIBLE keeps the three buttons' space in the layout while hiding them, and hidden
        // views do not receive taps.
        imgBtn_addshangping.setVisibility(View.INVISIBLE);
        imgBtn_scanbarcode.setVisibility(View.INVISIBLE);
        imgBtn_quickaddware.setVisibility(View.INVISIBLE);
        ll_hide = (LinearLayout) findViewById(R.id.linear_allotouth_add);
        cb_hide = (CheckBox) findViewById(R.id.cb_allotouth_add_hide);
        cb_sort = (CheckBox) findViewById(R.id.cb_sort);
        cb_sort2 = (CheckBox) findViewById(R.id.cb_sort2);
        ll_detail = (LinearLayout) findViewById(R.id.linear_allotouth_add_detail);
        tv_noteno1 = (TextView) findViewById(R.id.tv_allotouth_noteno1_diaochu);
        tv_noteno1.setText(fromnoteno);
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
        lv_allotinhadd = (SwipeListView) findViewById(R.id.id_stickylayout_innerscrollview);
        lv_allotinhadd.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
        inflater = LayoutInflater.from(this);
        // The footer holds the "loading more" row. It is added before setAdapter and stays hidden
        // until onScrollStateChanged shows it at the bottom of the list.
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        lv_allotinhadd.addFooterView(footer);
        // The adapter starts on the empty list and is filled by MyTask through onDataChange.
        adapter = new AllotinmAdapter(this, list);
        lv_allotinhadd.setAdapter(adapter);

    }

    /**
     * 设置控件的点击监听
     */

    private void setListener() {


        // Each listener set with this is dispatched to this class's own onClick, onItemClick,
        // onScroll, onEditorAction and onFocusChange overrides.
        imgBtn_back.setOnClickListener(this);
        imgBtn_options.setOnClickListener(this);
        imgBtn_addshangping.setOnClickListener(this);
        lv_allotinhadd.setOnItemClickListener(this);
        lv_allotinhadd.setOnScrollListener(this);
        et_zibianhao.setOnEditorActionListener(this);

        imgBtn_scanbarcode.setOnClickListener(this);

        ll_detail.setOnClickListener(this);
        et_remark.setOnFocusChangeListener(this);
        et_zibianhao.setOnFocusChangeListener(this);

        // Toggles whether sortid is sent, then reloads from page 1. Both the adapter and the
        // accumulator are cleared first so the new order is not appended to old rows.
        cb_sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isSort = true;
                } else {
                    isSort = false;
                }

                // page must be reset before the task runs, because doInBackground reads it when
                // building the request.
                page = 1;
                if (adapter != null) {
                    adapter.clear();
                    list.clear();
                    listAllotinm.clear();
                }

                new MyTask().execute();
            }
        });

        // Switches the sort direction and reloads from page 1. Here the lists are cleared and the
        // adapter is only notified, rather than calling adapter.clear.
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
                    listAllotinm.clear();
                    adapter.notifyDataSetChanged();
                }

                new MyTask().execute();
            }
        });
    }

    /**
     * Focus on either the remark or the handno field attaches the keyboard monitor once. From then
     * on, closing the keyboard triggers hasShow(false).
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == et_remark.getId()) {
            if (onGlobalLayoutListener == null) {
                onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
            }
        } else if (v.getId() == et_zibianhao.getId()) {
            if (onGlobalLayoutListener == null)
                onGlobalLayoutListener = KeyboardTools.doMonitorSoftKeyWord(root_layout, this);
        }
    }

    /**
     * When the soft keyboard closes, the handno and remark fields are saved through
     * rightNowSave(3). When it opens, the method only logs.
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
     * Dispatches taps on the header buttons, the detail toggle and the popup menu rows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the collapsible header part, keeping the checkbox the opposite of
            // visibility: hidden means checked.
            case R.id.linear_allotouth_add_detail:
                if (ll_hide.getVisibility() == View.VISIBLE) {
                    ll_hide.setVisibility(View.GONE);
                    cb_hide.setChecked(true);
                } else {
                    ll_hide.setVisibility(View.VISIBLE);
                    cb_hide.setChecked(false);
                }
                break;
            // Runs the note, outgoing-shop, incoming-shop and same-shop checks in that order, and
            // shows a toast for the first one that fails.
            case R.id.img_allotouth_add_add:
                String noteno = tv_noteNumber.getText().toString();
                String fromhousename = tv_shopdiaochu.getText().toString();
                String housename = tv_shopdiaoru.getText().toString();
                if (TextUtils.isEmpty(noteno)) {
                    Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(fromhouseid) || fromhouseid == null) {
                        Toast.makeText(this, "请先选调出店铺！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (TextUtils.isEmpty(housename) || houseid == null) {
                            Toast.makeText(this, "请先选调入店铺！", Toast.LENGTH_SHORT).show();
                        } else {
                            // houseid == fromhouseid compares String references. The equals test
                            // on the shop names is what matches two shops whose names are held in
                            // distinct strings.
                            if (houseid == fromhouseid || housename.equals(fromhousename)) {
                                Toast.makeText(this, "调出和调入店铺不能相同！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            case R.id.img_allotouth_add_barcode:
                String notenos = tv_noteNumber.getText().toString();
                String fromhousename2 = tv_shopdiaochu.getText().toString();
                String housename2 = tv_shopdiaoru.getText().toString();

                if (TextUtils.isEmpty(notenos)) {
                    Toast.makeText(this, "单据号为空,请重新进入！", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(fromhousename2) || fromhouseid == null) {
                        Toast.makeText(this, "请先选调出店铺！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (TextUtils.isEmpty(housename2) || houseid == null) {
                            Toast.makeText(this, "请先选调入店铺！", Toast.LENGTH_SHORT).show();
                        } else {
                            if (houseid == fromhouseid || housename2.equals(fromhousename2)) {
                                Toast.makeText(this, "调出和调入店铺不能相同！", Toast.LENGTH_SHORT).show();
                            } else {
                                // Opens the scanner with the note number, the scan flag and the
                                // incoming shop id, using request code 0. Its reply is handled in
                                // onActivityResult, which branches on the result code.
                                Intent it4 = new Intent(this, WareinScanbarcodeActivity.class);
                                it4.putExtra("note", notenos);
                                it4.putExtra("scanBarcode_flag", scanBarcode_flag);
                                it4.putExtra("houseid", houseid);
                                startActivityForResult(it4, 0);
                            }
                        }
                    }
                }
                break;
            case R.id.img_common_back_option:
                onBackPressed();
                break;
            case R.id.img_common_options_option:
                // The popup is created on first use. If it is already showing, the helper
                // dismisses it, and showAsDropDown then shows it again under the options button.
                getPopuoWindowInstance();
                mPopupWindow.showAsDropDown(v);
                break;
            case R.id.re_tijiao:
                // note is checked before indexing, because note[0] on a null array would throw.
                if (note == null) {
                    Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
                    break;
                }
                String noteid = note[0];
                String notenumber = note[1];
                String notedate = note[2];
                String fromhousename3 = tv_shopdiaochu.getText().toString();
                String housename3 = tv_shopdiaoru.getText().toString();

                if (noteid == null || notenumber == null || notedate == null) {
                    Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();

                } else {
                    if (houseid == null || fromhouseid == null) {
                        Toast.makeText(this, "请选择调入,调出店铺信息", Toast.LENGTH_SHORT).show();
                    } else {
                        if (houseid == fromhouseid || housename3.equals(fromhousename3)) {
                            Toast.makeText(this, "调出和调入店铺不能相同！", Toast.LENGTH_SHORT).show();
                        } else {
                            // getCount counts only the rows loaded into the adapter, so an empty
                            // list blocks submission.
                            if (adapter.getCount() == 0) {
                                Toast.makeText(this, "无商品明细,不可提交!", Toast.LENGTH_SHORT).show();
                            } else {
                                mPopupWindow.dismiss();
                                // Submission starts only after the user confirms in the dialog,
                                // where flag 1 runs commit.
                                showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
                            }
                        }
                    }
                }
                break;
            case R.id.re_shanchu:
                // The popup is dismissed before the null check, so it closes even when no note
                // exists.
                mPopupWindow.dismiss();
                if (note == null) {
                    Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
                    break;
                }
                showDialog(2, "单据删除后不能恢复,是否继续删除？");
                break;
            case R.id.re_dayin:
                mPopupWindow.dismiss();
                Toast.makeText(this, "点击了--打印----", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    /**
     * With a note, builds an Allotinh from the current screen values with statetag "0" and
     * broadcasts "action.allotinhadd.back" before closing. Totals are taken from the text views,
     * so they are whatever showNumber last wrote. Without a note, the screen closes and a toast
     * asks the user to reopen it.
     */
    @Override
    public void onBackPressed() {

        if (note != null) {
            String noteid = note[0];
            String noteno = note[1];
            String notedate = note[2];
            String statetag = "0";
            String handno = et_zibianhao.getText().toString();
            String house = tv_shopdiaoru.getText().toString();
            String fromhouse = tv_shopdiaochu.getText().toString();
            String operant = epname;
            String totalamt = tv_showSumAmount.getText().toString();
            String totalcurr = tv_showTotalMoney.getText().toString();
            Intent it = new Intent();
            it.setAction("action.allotinhadd.back");
            Allotinh allotinh = new Allotinh(noteid, noteno, accid, notedate, houseid, fromhouseid, operant, statetag, handno, totalamt, totalcurr, house, fromhouse);
            it.putExtra("allotinh", allotinh);
            sendBroadcast(it);
            super.onBackPressed();
        } else {
            finish();
            Toast.makeText(this, "网络信号不好，请重新进入当前界面获取单据号", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Done, Next or an Enter key event saves handno and remark at once. Returning false leaves the
     * editor's default handling of the action in place.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            rightNowSave(3);
        }
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            rightNowSave(3);
        }
        return false;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Branches on resultCode, not requestCode. RESULT_OK and 5 reload the details from
        // page 1. 4 returns the picked outgoing shop and 8 the picked incoming one.
        switch (resultCode) {

            case RESULT_OK:
                // After the scanner or editor reports success, page is reset and both lists are
                // cleared before the reload, so rows are not appended onto the old list.
                page = 1;
                listAllotinm.clear();
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                new MyTask().execute();
                break;
            case 5:
                listAllotinm.clear();
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                page = 1;
                new MyTask().execute();
                break;
            case 4:
                // data is read without a null check, so a result with code 4 is expected to carry
                // a "store" extra of type WareHouse.
                WareHouse store = (WareHouse) data.getSerializableExtra("store");

                fromhousename = store.getHousename();

                tv_shopdiaochu.setText(fromhousename);
                fromhouseid = store.getHouseid();
                // Only a non-empty id is saved to the server (flag 1 sends fromhouseid). An empty
                // id leaves the name shown and asks the user to pick again.
                if (fromhouseid != null && !fromhouseid.equals("")) {
                    rightNowSave(1);

                } else {
                    Toast.makeText(this, "获取调出店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
                }
                break;
            case 8:
                WareHouse stores = (WareHouse) data.getSerializableExtra("store");

                housename = stores.getHousename();
                tv_shopdiaoru.setText(housename);
                houseid = stores.getHouseid();
                // Same as code 4, but for the incoming shop: flag 2 sends houseid.
                if (houseid != null && !houseid.equals("")) {
                    rightNowSave(2);

                } else {
                    Toast.makeText(this, "获取调入店铺失败,请重新选择店铺", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Opens the detail editor for the tapped row. The footer row has no data item, so a tap on it
     * returns null and is ignored. The position sent here comes back in the modify or delete
     * broadcast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent it4 = new Intent(this, WareoutmModi2Activity.class);
        Allotinm allotinm = (Allotinm) lv_allotinhadd.getItemAtPosition(position);
        if (allotinm == null) {
            return;
        }
        it4.putExtra("accid", accid);
        it4.putExtra("note", note);
        it4.putExtra("position", position);
        it4.putExtra("flag", flag);
        String allotinmid = allotinm.getId();
        it4.putExtra("allotinm", allotinm);
        it4.putExtra("allotinmid", allotinmid);
        it4.putExtra("quick_flag", "10");
        it4.putExtra("wareid", allotinm.getWareid());
        startActivityForResult(it4, 0);

    }


    /**
     * lastVisibleItem is one past the last visible index. For example, first 15, visible 6 and
     * total 21 gives 21 == 21, meaning the footer row is on screen.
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
        // Loading starts only when scrolling stops at the very bottom and no load is running,
        // which prevents overlapping page requests.
        if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }
    }

    /**
     * 加载更多
     */
    private void onLoad() {
        // Paging stops once every row the server reported is shown, for example 20 of 20. The
        // footer is then hidden and isLoading cleared, otherwise MyTask fetches the next page.
        if (showNumber == finaltotal) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            isLoading = false;
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }

    }

    /**
     * 获取PopupWindow实例
     */
    private void getPopuoWindowInstance() {
        // Once the popup exists it is not rebuilt, so its row views and listeners are set up only
        // once.
        if (null != mPopupWindow) {
            if (mPopupWindow.isShowing())
                mPopupWindow.dismiss();
        } else {
            initPopupWindow();
        }
    }

    /**
     * 创建PopupWindow
     */
    private void initPopupWindow() {
        // The popup wraps its content and is focusable so it takes touch and key events. Its rows
        // are wired to this class's onClick under their own ids, and the discount row is hidden.
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
        mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击外部popueWindow消失
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // 这个是为了点击“返回Back”也能使其消失
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        re_tijiao = (RelativeLayout) popupWindow.findViewById(R.id.re_tijiao);
        re_shanchu = (RelativeLayout) popupWindow.findViewById(R.id.re_shanchu);
        re_dayin = (RelativeLayout) popupWindow.findViewById(R.id.re_dayin);
        re_update_discount = (RelativeLayout) popupWindow.findViewById(R.id.re_update_discount);
        re_update_discount.setVisibility(View.GONE);

        //设置popuWindow点击事件
        re_tijiao.setOnClickListener(this);
        re_shanchu.setOnClickListener(this);
        re_dayin.setOnClickListener(this);
    }

    /**
     * 提交单据
     */
    private void commit() {
        // handno is upper-cased and stripped of all spaces, so " ab 12 " becomes "AB12"; remark
        // only loses its spaces. Totals are read from the text views filled by showNumber. The
        // network call runs on a plain thread, and every UI change goes back through
        // runOnUiThread.
        final String noteid = note[0];// 单据id
        final String noteno = note[1];// 单据号
        final String notedate = note[2];// 单据日期
        final String handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
        final String remark = et_remark.getText().toString().trim().replace(" ", "");

        if (noteid == null || noteno == null || notedate == null) {
            Toast.makeText(this, "单据号获取有问题", Toast.LENGTH_SHORT).show();
        } else {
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
                        jsonObject.put("lastop", epname);
                        jsonObject.put("operant", epname);
                        jsonObject.put("statetag", "1");
                        jsonObject.put("handno", handno);
                        jsonObject.put("totalamt", totalamt);
                        jsonObject.put("totalcurr", totalcurr);
                        jsonObject.put("remark", remark);
                        // houseid is sent only when it is non-empty.
                        if (!TextUtils.isEmpty(houseid)) {
                            jsonObject.put("houseid", houseid);
                        }
                        String response = HttpUtils.doPost("updateallotinhbyid", jsonObject, 0);
                        JSONObject json = new JSONObject(response);
                        // An error reply carries "syserror" instead of a result and is shown in a
                        // prompt dialog. Otherwise a result of 1 means success, and any other
                        // value shows the server's msg.
                        if (json.has("syserror")) {
                            final String syserror = json.getString("syserror");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    ShowDialog.showPromptDialog(AllotinhAddActivity.this, accid, accname, syserror);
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
                                        Toast.makeText(AllotinhAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                        Intent it = new Intent();
                                        // On success, the committed header, with statetag "1", is
                                        // broadcast so a receiver can update its copy, and then
                                        // the screen closes.
                                        Allotinh allotinh = new Allotinh(noteid, noteno, accid, notedate, houseid, fromhouseid, epname, "1", handno, totalamt, totalcurr, housename, fromhousename);
                                        it.putExtra("allotinh", allotinh);
                                        it.setAction("action.allotinhadd.commit");
                                        sendBroadcast(it);
                                        finish();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(AllotinhAddActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                    } catch (Exception e) {
                        // Any exception, including a JSON parse failure on the reply, closes the
                        // dialog and shows the generic network message.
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

    }

    /**
     * The builder is not cancellable, so the dialog closes only through its buttons. The parameter
     * flag shadows the class constant of the same name: 1 runs commit and any other value runs
     * delete.
     */
    public void showDialog(final int flag, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (flag == 1) {// 提交
                    commit();
                } else {// 删除
                    delete();
                }

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * 删除单据
     */
    private void delete() {
        // Deletes the note on the server by id and number. On success the screen finishes without
        // sending a broadcast.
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
                    jsonObject.put("lastop", epname);
                    String response = HttpUtils.doPost("delallotinhbyid", jsonObject, 0);
                    JSONObject json = new JSONObject(response);
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(AllotinhAddActivity.this, accid, accname, syserror);
                            }
                        });
                    } else {
                        int i = json.getInt("result");
                        final String msg = json.getString("msg");
                        if (i == 1) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(AllotinhAddActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(AllotinhAddActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                } catch (Exception e) {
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
     * Fetches one page of detail rows for the current note number. The rows are merged into
     * listAllotinm, and the merged list becomes the adapter's data.
     */
    class MyTask extends AsyncTask<String, Void, ArrayList<Allotinm>> {

        private String noteNumber;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // isLoading is set on the UI thread before the request, so onScrollStateChanged will
            // not start a second page meanwhile.
            isLoading = true;
        }

        @Override
        protected void onPostExecute(ArrayList<Allotinm> result) {
            super.onPostExecute(result);
            // Setting the dialog to null makes the next showProgressBar build a fresh one.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
            // A null result comes from a server error, an exception, or a total below 1. The
            // footer spinner is hidden in that case too.
            if (result == null) {
                Toast.makeText(AllotinhAddActivity.this, "无商品明细数据", Toast.LENGTH_SHORT).show();
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            } else {
                listAllotinm.addAll(result);
                result = listAllotinm;
                // Removes later rows whose id repeats an earlier one. The inner loop walks from
                // the end, so each removal does not shift indices not yet visited. For example,
                // ids [a,b,a,c] become [a,b,c].
                for (int i = 0; i < result.size(); i++) {
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getId().equals(result.get(j).getId())) {
                            result.remove(j);
                        }
                    }
                }
                // A non-null result is then listAllotinm itself. After this, list, listAllotinm
                // and the pruned result are one object. So the dedupe above also cleans the buffer
                // the next page appends to, and clearing either field clears both.
                list = result;
                // showNumber becomes the size of the merged, deduplicated list, which onLoad
                // compares with finaltotal.
                showNumber = result.size();
                if (adapter == null) {
                    adapter = new AllotinmAdapter(AllotinhAddActivity.this, result);
                    lv_allotinhadd.setAdapter(adapter);
                    showNumber();
                    isLoading = false;
                } else {
                    // The adapter takes the merged list as its new data, and the footer spinner is
                    // hidden once the page is shown.
                    adapter.onDataChange(result);
                    showNumber();
                    isLoading = false;
                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected ArrayList<Allotinm> doInBackground(String... params) {
            // showProgressBar posts to the UI thread, so it can be called here on the worker
            // thread.
            showProgressBar();
            ArrayList<Allotinm> list = null;
            noteNumber = tv_noteNumber.getText().toString();
            // The requested columns come back under upper-case keys such as "ID" and "WAREID",
            // which the parsing loop reads.
            String fieldlist = "a.id,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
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
                String response = HttpUtils.doPost("allotinmcolorsumlist", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(AllotinhAddActivity.this, accid, accname, syserror);
                        }
                    });
                } else {
                    // The totals are replaced on every page with the server's figures for the
                    // whole note, not summed page by page.
                    finaltotal = json.getInt("total");
                    finalSum = json.getInt("totalamt");
                    finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
                    if (finaltotal >= 1) {
                        // page only advances when the server reports rows, so the next MyTask asks
                        // for the following page. onPostExecute appends the rows to listAllotinm,
                        // so callers must clear it and set page back to 1 before a fresh load.
                        page++;
                        // A fresh list is built only when rows exist, so a total of 0 returns null
                        // to onPostExecute.
                        list = new ArrayList<Allotinm>();
                        JSONArray jsonArray = json.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            String id = obj.getString("ID");
                            // The note number, account and size fields are left empty, since the
                            // field list does not request them.
                            String noteno = "";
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
                            Allotinm allotinm = new Allotinm(id, noteno, accid, wareid, colorid, sizeid, amount, wareunit, price, curr, warename, colorname, sizename, wareno);
                            allotinm.setImagename(imagename0);
                            list.add(allotinm);
                        }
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

            }
            return list;
        }
    }

    /**
     * 加载dialog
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
                    dialog = LoadingDialog.getLoadingDialog(AllotinhAddActivity.this);
                    dialog.show();
                }
            }
        });
    }

    /**
     * 统计行数
     */
    public void showNumber() {
        // Copies the counters into the footer text views. Money with a single decimal digit is
        // padded, so "12.5" shows as "12.50", while "12.50" is shown unchanged.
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
     * Asks the server to create the incoming note for fromnoteno. It also sets the shop id and
     * name fields directly on the worker thread, alongside the five-entry array it returns.
     */
    class MyNoteNumberTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
            // Both branches assign note. A null result leaves the header empty and starts no
            // detail load, so the later null checks on note block every action.
            if (result == null) {
                note = result;
            } else {
                note = result;
                // Array entries 1 to 4 are the number, date, outgoing shop and incoming shop.
                // Entry 0, the id, is used only by the server calls.
                tv_noteNumber.setText(result[1]);
                tv_noteDate.setText(result[2]);
                tv_shopdiaochu.setText(result[3]);
                tv_shopdiaoru.setText(result[4]);
                new MyTask().execute();
            }
        }

        @Override
        protected String[] doInBackground(String... params) {
            showProgressBar();
            String[] ss = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("fromnoteno", fromnoteno);
                String response = HttpUtils.doPost("addallotinh", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(AllotinhAddActivity.this, accid, accname, syserror);
                        }
                    });
                } else {
                    int result = json.getInt("result");
                    if (result == 1) {
                        ss = new String[5];
                        String noteID = json.getString("ID");
                        String noteNumber = json.getString("NOTENO");
                        String noteDate = json.getString("NOTEDATE");
                        fromhouseid = json.getString("FROMHOUSEID");
                        fromhousename = json.getString("FROMHOUSENAME");
                        houseid = json.getString("HOUSEID");
                        housename = json.getString("HOUSENAME");


                        ss[0] = noteID;
                        ss[1] = noteNumber;
                        ss[2] = noteDate;
                        ss[3] = fromhousename;
                        ss[4] = housename;
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AllotinhAddActivity.this, "获取单据号失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT).show();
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
            return ss;

        }
    }

    /**
     * 及时保存主表的调出店铺(1)、调入店铺(2)或自编号与备注(3)
     */
    private void rightNowSave(int flag) {
        // No save is possible without a note, because noteid and noteno identify the record. Flags
        // 1 and 2 always send a request. Flag 3 sends only the fields that differ from the last
        // accepted values.
        if (note == null) {
            return;
        }
        final String noteid = note[0];
        final String noteno = note[1];
        if (flag == 3) {
            handno = et_zibianhao.getText().toString().toUpperCase().trim().replace(" ", "");
            remark = et_remark.getText().toString().trim().replace(" ", "");

            // Nothing is sent when both fields are empty and nothing was saved before.
            if (TextUtils.isEmpty(handno) && TextUtils.isEmpty(remark)
                    && TextUtils.isEmpty(lastHandno) && TextUtils.isEmpty(lastRemark)) {
                return;
            }

            // Empty or null values are turned into "" so the equals checks below never meet null.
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

            // For example, with a last-saved handno "A1" and remark "", entering remark "x" gives
            // isSameHandno true and isSameRemark false, so only remark is sent.
            if (lastHandno.equals(handno) && lastRemark.equals(remark)) {
                return;
            }
            isSameHandno = lastHandno.equals(handno);

            isSameRemark = lastRemark.equals(remark);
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
                    // Each request carries only the field named by the flag, together with the id
                    // and noteno.
                    if (flag == 1) {
                        jsonObject.put("fromhouseid", fromhouseid);
                    } else if (flag == 2) {
                        jsonObject.put("houseid", houseid);
                    } else if (flag == 3) {
                        if (!isSameHandno) {
                            jsonObject.put("handno", handno);
                        }
                        if (!isSameRemark) {
                            jsonObject.put("remark", remark);
                        }
                    }
                    String response = HttpUtils.doPost("updateallotinhbyid", jsonObject, 0);
                    JSONObject json = new JSONObject(response);
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(AllotinhAddActivity.this, accid, accname, syserror);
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

                            // The last-saved values change only after the server accepts the
                            // update, so a failed save is sent again on the next trigger.
                            if (flag == 3) {
                                lastHandno = handno;
                                lastRemark = remark;
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(AllotinhAddActivity.this, msg, Toast.LENGTH_SHORT).show();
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

}
