/*
 * Shows a paged list of customer stock-count notes fetched from the server, with four counters:
 * rows shown, total rows, total quantity and total money. onCreate builds the views, wires
 * listeners, registers a broadcast receiver and starts MyTask. MyTask posts a request built from
 * page, mode and the filter fields, appends the parsed rows to a copy of the current list, and
 * onPostExecute removes duplicate note ids before handing the rows to the adapter. Scrolling to
 * the end loads further pages until showNumber reaches finaltotal, while broadcasts from the add
 * and modify screens patch the adapter and adjust the shared totals in place.
 */
package com.calsatro.skydstore.activity.Sell.clientCheck;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.WarecheckhAdapter;
import com.calsatro.skydstore.domain.Warecheckh;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户盘存单主界面
 */
public class CustCheckhActivity extends BaseActivity {


    private ImageButton imgBtn_back;
    private Button btn_add;
    private ImageButton imgBtn_add;
    private ImageButton imgBtn_filter;
    private ImageButton imgBtn_find;
    private ImageButton imgBtn_delete;
    private TextView tv_showRecord;
    private TextView tv_totalRecord;
    private TextView tv_totalSum;
    private TextView tv_totalMoney;
    private TextView tv_titlename;
    private EditText et_quick_search;
    private ListView lv_warecheckh;
    private LayoutInflater inflater;
    private View footer;

    private String accid;
    private String epname;
    private String startDate;
    private String endDate;
    private String epid;
    private SharedPreferences sp;
    private WarecheckhAdapter adapter;
    /**
     * Number of rows the adapter currently holds; onLoad compares it with finaltotal to decide
     * whether another page exists.
     */
    private int showNumber = 0;
    /**
     * Next page to request, starting at 1; MyTask advances it after a non-empty response, and the
     * delete and revoke branches step it back by one, never below 1.
     */
    private int page = 1;
    /**
     * State filter chosen on the filter screen, defaulting to 2 when the extra is absent; it is
     * sent only in mode 2.
     */
    private int filterStatetag;
    /**
     * finalSum, finalMoney and finaltotal hold the server's totals for the whole query; each
     * response overwrites them, and broadcasts adjust them by single notes between loads.
     */
    private double finalSum;
    private double finalMoney;
    private int finaltotal;
    List<Warecheckh> listWarecheckh;
    /**
     * totalItemCount and lastVisibleItem are written by onScroll and read by onScrollStateChanged
     * to detect that the list end is on screen.
     */
    private int totalItemCount;
    private int lastVisibleItem;
    private boolean isLoading;
    private List<Warecheckh> list = new ArrayList<>();
    /**
     * 1 requests the plain list, 2 adds the filter-screen conditions, 3 adds the quick-search text
     * and saved dates; doInBackground reads it when building the request.
     */
    private int mode = 1;//加载模式
    /**
     * Result code that onActivityResult treats as "a note was added", triggering a full reload.
     */
    private static final int AAD_COMMIT_FLAG = 0x07;
    /**
     * Loading dialog, created lazily by showProgressBar and cancelled and nulled in onPostExecute,
     * so each load gets a fresh one.
     */
    private Dialog dialog;
    /**
     * Key/value pairs from the filter screen; each pair becomes one request field.
     */
    private List<String[]> listFilter;
    private MyBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listWarecheckh = new ArrayList<>();
        setContentView(R.layout.activity_wareinh);
        initView();
        setListener();
        // The receiver is registered before the first load, so notes changed on other screens are
        // applied to whatever rows are present.
        registerBroadcast();
        // The first load runs in mode 1 on page 1 with no filters.
        new MyTask().execute();
    }

    /**
     * 注册广播用来监听本地数据的变化
     */
    private void registerBroadcast() {
        //创建一个intent过滤器
        IntentFilter filter = new IntentFilter();
        //实例化接收器
        receiver = new MyBroadcastReceiver();
        //添加事件
        //盘点单添加提交
        filter.addAction("action.warecheckhadd.commit");
        //盘点单添加返回
        filter.addAction("action.warecheckhadd.back");

        //盘点单修改提交
        filter.addAction("action.warecheckhmodi.commit");
        //盘点单删除
        filter.addAction("action.warecheckhmodi.delete");
        //盘点单修改返回
        filter.addAction("action.warecheckhmodi.back");
        //盘点单撤销
        filter.addAction("action.warecheckhmodi.revoke");
        //注册广播接收
        registerReceiver(receiver, filter);
    }

    /**
     * 广播接收器 获取客户盘存添加界面返回的数据进行添加
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch below matches one of the six actions registered in registerBroadcast.
            String action = intent.getAction();
            //商品盘存添加提交返回
            if (action.equals("action.warecheckhadd.commit")) {
                //接收添加提交返回的数据
                Warecheckh warecheckh = (Warecheckh) intent.getSerializableExtra("warecheckh");
                String totalamt = warecheckh.getTotalamt();
                String totalcurr = warecheckh.getTotalcurr();
                // Before any load has created an adapter, the new note becomes the only row and
                // the counters start from it instead of being added to.
                if (adapter == null) {
                    list.add(warecheckh);
                    adapter = new WarecheckhAdapter(CustCheckhActivity.this, list);
                    lv_warecheckh.setAdapter(adapter);
                    finaltotal = 1;
                    showNumber = 1;
                    // An empty totalamt makes both sums zero; totalcurr is parsed only when
                    // totalamt is present.
                    if (TextUtils.isEmpty(totalamt)) {
                        finalSum = 0;
                        finalMoney = 0;
                    } else {
                        finalSum = Double.parseDouble(totalamt);
                        finalMoney = Double.parseDouble(totalcurr);
                    }
                    showNumber();
                } else {
                    // addItem returns the adapter's new row count, which becomes the shown count.
                    showNumber = adapter.addItem(warecheckh);
                    finaltotal = finaltotal + 1;
                    if (TextUtils.isEmpty(totalamt)) {
                        finalSum = finalSum + 0;
                        finalMoney = finalMoney + 0;
                    } else {
                        // For example, finalSum 120 plus a note with totalamt "30" gives 150.
                        finalSum = finalSum + Double.parseDouble(totalamt);
                        finalMoney = finalMoney + Double.parseDouble(totalcurr);
                    }
                    showNumber();
                }
            }
            //商品盘存添加返回
            else if (action.equals("action.warecheckhadd.back")) {
                //接收添加返回的数据
                Warecheckh warecheckh = (Warecheckh) intent.getSerializableExtra("warecheckh");
                String totalamt = warecheckh.getTotalamt();
                String totalcurr = warecheckh.getTotalcurr();
                // Same handling as the commit branch, for a note saved before leaving the add
                // screen.
                if (adapter == null) {
                    list.add(warecheckh);
                    adapter = new WarecheckhAdapter(CustCheckhActivity.this, list);
                    lv_warecheckh.setAdapter(adapter);
                    //接收添加返回的数据
                    finaltotal = 1;
                    showNumber = 1;
                    if (TextUtils.isEmpty(totalamt)) {
                        finalSum = 0;
                        finalMoney = 0;
                    } else {
                        finalSum = finalSum + Double.parseDouble(totalamt);
                        finalMoney = Double.parseDouble(totalcurr);
                    }
                    showNumber();
                } else {
                    showNumber = adapter.addItem(warecheckh);
                    finaltotal = finaltotal + 1;
                    if (TextUtils.isEmpty(totalamt)) {
                        finalSum = finalSum + 0;
                        finalMoney = finalMoney + 0;
                    } else {
                        finalSum = finalSum + Double.parseDouble(totalamt);
                        finalMoney = finalMoney + Double.parseDouble(totalcurr);
                    }
                    showNumber();
                }
            }

            //商品盘存修改提交返回
            else if (action.equals("action.warecheckhmodi.commit")) {
                //接收修改提交返回的数据
                Warecheckh warecheckh = (Warecheckh) intent.getSerializableExtra("warecheckh");
                // position is the row index that onItemClick passed to the modify screen and that
                // screen sent back.
                int position = intent.getIntExtra("position", 0);
                double oldSum = adapter.getTotalAmount();
                double oldMoney = adapter.getTotalMoney();
                showNumber = adapter.upData(position, warecheckh);
                // The totals are moved by the change in the adapter's sums, because the intent does
                // not carry the edited row's old amounts to subtract.
                finalSum = finalSum + adapter.getTotalAmount() - oldSum;
                finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
                showNumber();
            }
            //商品盘存删除返回
            else if (action.equals("action.warecheckhmodi.delete")) {
                // Page is stepped back by one because a row left the list: page 3 becomes 2, page
                // 1 stays 1.
                if (page - 1 == 0) {
                    page = 1;
                } else {
                    page = page - 1;
                }
                Warecheckh warecheckh = (Warecheckh) intent.getSerializableExtra("warecheckh");
                int position = intent.getIntExtra("position", -1);
                String totalamt = warecheckh.getTotalamt();
                String totalcurr = warecheckh.getTotalcurr();
                // deleteItem returns the remaining row count; the total row count drops by one
                // separately.
                showNumber = adapter.deleteItem(position);
                finaltotal = finaltotal - 1;
                // Like the add branches, an empty amount is treated as zero.
                if (!TextUtils.isEmpty(totalamt)) {
                    finalSum = finalSum - Double.parseDouble(totalamt);
                    finalMoney = finalMoney - Double.parseDouble(totalcurr);
                }
                showNumber();
            }
            //商品盘存修改返回
            else if (action.equals("action.warecheckhmodi.back")) {
                //接收修改返回的数据
                Warecheckh warecheckh = (Warecheckh) intent.getSerializableExtra("warecheckh");
                int position = intent.getIntExtra("position", -1);
                // Same adjustment as the modify-commit branch: the totals move by the difference
                // in the adapter's sums before and after the update.
                double oldSum = adapter.getTotalAmount();
                double oldMoney = adapter.getTotalMoney();
                showNumber = adapter.upData(position, warecheckh);
                finalSum = finalSum + adapter.getTotalAmount() - oldSum;
                finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
                showNumber();
            }
            //商品盘存撤销返回
            else if (action.equals("action.warecheckhmodi.revoke")) {
                String operant = intent.getStringExtra("operant");
                int position = intent.getIntExtra("position", -1);
                String totalamt = intent.getStringExtra("totalamt");
                String totalcurr = intent.getStringExtra("totalcurr");
                // A revoke is applied only when both a row position and an operant arrive; missing
                // amounts become "0" so the parses below succeed.
                if (position != -1 && !TextUtils.isEmpty(operant)) {
                    if (TextUtils.isEmpty(totalamt)) {
                        totalamt = "0";
                    }
                    if (TextUtils.isEmpty(totalcurr)) {
                        totalcurr = "0";
                    }
                    // When the note's operant is the current user, the row stays and is passed to
                    // adapter.revokeNote; otherwise it is removed and the counters and page drop
                    // as in the delete branch.
                    if (operant.equals(epname)) {
                        adapter.revokeNote(position);
                    } else {
                        showNumber = adapter.deleteItem(position);
                        if (page - 1 == 0) {
                            page = 1;
                        } else {
                            page = page - 1;
                        }
                        finaltotal = finaltotal - 1;
                        finalSum = finalSum - Integer.parseInt(totalamt);
                        finalMoney = finalMoney - Double.parseDouble(totalcurr);
                        showNumber();
                    }
                }
            }

        }
    }

    /**
     * 注销广播
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with registerBroadcast in onCreate; clearing the filter preferences
        // afterwards means the next visit starts with no saved dates.
        unregisterReceiver(receiver);
        //将这个作用域的筛选条件清除
        getSharedPreferences("custcheckhFilter", MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        //通过mainActivity传过来的值获得accid,epname,epid
        accid = MainActivity.accid;
        // Account, user name and user id come from static fields on MainActivity; epname is sent
        // as lastop and compared with operants in the revoke branch.
        epname = MainActivity.epname;
        epid = MainActivity.epid;
        //获得标题栏名称TextView
        tv_titlename = (TextView) findViewById(R.id.tv_common_title);
        //获得intent传过来的值为标题名称赋值
        String progname = getIntent().getStringExtra("progname");
        // Without a progname extra the title falls back to a fixed label.
        if (!TextUtils.isEmpty(progname)) {
            tv_titlename.setText(progname);
        } else {
            tv_titlename.setText("商品盘点单");
        }
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
        imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
        imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
        imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
        imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
        btn_add = (Button) findViewById(R.id.btn_common_searchadd);
        // The text add button is shown in place of the image add button; both share the click
        // handler.
        imgBtn_add.setVisibility(View.GONE);
        btn_add.setVisibility(View.VISIBLE);
        tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        tv_totalSum = (TextView) findViewById(R.id.tv_totalSum);
        tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
        et_quick_search = (EditText) findViewById(R.id.et_quick_search);

        lv_warecheckh = (ListView) findViewById(R.id.lv_wareinh);
        inflater = LayoutInflater.from(this);
        // The footer is attached once and its loading row toggled, since a footer stays in the
        // list regardless of the data.
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        //隐藏头尾部布局
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        //给listview设置底部布局，因为无论如何设置数据源都会显示这个布局，所以默认隐藏头尾布局，在需要显示的时候再显示
        lv_warecheckh.addFooterView(footer);
        //设置快速查找输入框最大长度
        et_quick_search.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    }

    /**
     * 设置点击监听
     */
    private void setListener() {
        // Every listener is this activity, whose overrides below handle clicks, item clicks,
        // scrolling and text changes.
        imgBtn_back.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        imgBtn_add.setOnClickListener(this);
        imgBtn_filter.setOnClickListener(this);
        imgBtn_delete.setOnClickListener(this);
        imgBtn_find.setOnClickListener(this);
        lv_warecheckh.setOnItemClickListener(this);
        //给listview设置滑动监听
        lv_warecheckh.setOnScrollListener(this);
        //监听快速查找EditText内容改变
        et_quick_search.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            //跳转到筛选界面
            case R.id.img_common_filter:
                it = new Intent(this, CustCheckhFilterActivity.class);
                //使用intent跳转获得其返回值
                startActivityForResult(it, 0);
                break;
            case R.id.img_common_back://返回
                finish();
                break;
            // Setting empty text fires the text watchers, zeroing the counters and hiding this
            // button, before a mode 3 reload with an empty search string.
            case R.id.img_common_delete://清空搜索栏
                et_quick_search.setText("");
                mode = 3;
                page = 1;
                if (adapter != null) {
                    listWarecheckh.clear();
                    list.clear();
                    adapter.clear();
                }
                //加载全部数据
                new MyTask().execute();
                break;
            // A quick search restarts from page 1 in mode 3, sending the typed text and the dates
            // saved in the filter preferences.
            case R.id.img_common_find://搜索显示
                page = 1;
                mode = 3;
                if (adapter != null) {
                    listWarecheckh.clear();
                    list.clear();
                    adapter.clear();
                }
                //当sp为空(此时状态为快速查找提交显示,将上一次筛选界面保存的日期提取出)
                if (sp == null) {
                    sp = getSharedPreferences("custcheckhFilter", MODE_PRIVATE);
                    startDate = sp.getString("startdate", "");
                    endDate = sp.getString("enddate", "");
                } else {//此时sp不为空,状态为新数据返回，将筛选界面的日期提取出
                    startDate = sp.getString("startdate", "");
                    endDate = sp.getString("enddate", "");
                }
                new MyTask().execute();
                break;
            case R.id.btn_common_searchadd://跳转增加
                // Opened with request code 0; the add screen's result code decides, in
                // onActivityResult, whether to reload.
                it = new Intent(this, CustCheckhAddActivity.class);
                startActivityForResult(it, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //筛选提交返回
        switch (resultCode) {
            case 0x03:

                // A filter return switches to mode 2 from page 1; data must be non-null for this
                // result code because its extras are read directly.
                mode = 2;
                page = 1;
                // startDate and endDate are not read here; mode 2 sends whatever dates the find
                // branch last loaded.
                listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
                filterStatetag = data.getIntExtra("statetag", 2);
                list.clear();
                listWarecheckh.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                //再次调用联网请求加载数据
                new MyTask().execute();
                break;

            //添加返回
            case AAD_COMMIT_FLAG:
                // An add return drops any search or filter and reloads everything in mode 1.
                if (adapter != null) {
                    //清空适配器
                    adapter.clear();
                    list.clear();
                    listWarecheckh.clear();
                }
                mode = 1;
                page = 1;
                //加载全部数据
                new MyTask().execute();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //盘点单修改界面的跳转
        Intent it = new Intent(this, CustCheckhModiActivity.class);
        // The footer row has no data item, so tapping it returns null and nothing opens.
        Warecheckh warecheckh = (Warecheckh) lv_warecheckh.getItemAtPosition(position);
        if (warecheckh == null) {
            return;
        }
        it.putExtra("warecheckh", warecheckh);
        // The position travels to the modify screen and back in its broadcasts, so the receiver
        // can address the same row.
        it.putExtra("position", position);
        it.putExtra("accid", accid);
        it.putExtra("epname", epname);
        startActivityForResult(it, 0);
    }

    /**
     * 滑动监听
     *
     * @param view
     * @param firstVisibleItem 第一个可见的条目
     * @param visibleItemCount 可见的条目总共
     * @param totalItemCount   item的总条目
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // lastVisibleItem counts rows up to the last visible one: first 5 plus 8 visible gives 13,
        // equal to a total of 13 when the footer is on screen.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        //避免并发更新，isloading来源
        if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {// 判断能显示的总条目和总条目是否相同
            isLoading = true;
            footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
            //调用加载更多的方法
            onLoad();
        }
    }

    /**
     * 加载更多数据
     */
    private void onLoad() {
        // All rows are loaded when the shown count equals the server total, for example 20 of 20,
        // so no request is made.
        if (showNumber == finaltotal) {
            isLoading = false;
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
            return;
        }
        //联网请求分页盘点单数据
        new MyTask().execute();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //当输入框内容变化时清空四个统计数据
        showNumber = 0;
        finalSum = 0;
        finalMoney = 0;
        finaltotal = 0;
        showNumber();
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = s.toString();
        // The clear button is visible only while there is text to clear.
        if (str.length() == 0) {
            imgBtn_delete.setVisibility(View.GONE);
        } else {
            imgBtn_delete.setVisibility(View.VISIBLE);
        }
    }

    class MyTask extends AsyncTask<String, Void, List<Warecheckh>> {
        /**
         * A copy of the current rows made on the UI thread; background work appends to the copy,
         * not to the list the adapter shows.
         */
        private List<Warecheckh> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set for every load, not only scroll loads, so the scroll listener waits for this one
            // to finish.
            isLoading = true;
            rows = new ArrayList<Warecheckh>(list);
        }

        @Override
        protected List<Warecheckh> doInBackground(String... params) {
            // showProgressBar posts the dialog to the UI thread, so calling it from the background
            // thread is allowed.
            showProgressBar();
            try {
                // The requested columns match the upper-case keys read from each row below.
                String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.custid,b.custname,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag";
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("page", page);
                // page and rows select one page of Constants.ROWS notes.
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("lastop", epname);
                jsonObject.put("fieldlist", fieldlist);
                //填充筛选条件
                if (mode == 2) {
                    // Dates are sent only when non-empty, so a missing bound leaves that side of
                    // the range open.
                    if (!TextUtils.isEmpty(startDate)) {
                        jsonObject.put("mindate", startDate);
                    }
                    if (!TextUtils.isEmpty(endDate)) {
                        jsonObject.put("maxdate", endDate);
                    }
                    jsonObject.put("statetag", filterStatetag);
                    if (listFilter != null) {
                        for (String[] s : listFilter) {
                            // Each filter pair becomes a field named s[0] with value s[1]; a later
                            // pair with the same key overwrites an earlier one.
                            jsonObject.put(s[0], s[1]);
                        }
                    }
                } else if (mode == 3) {//快速查找
                    String findbox = et_quick_search.getText().toString();
                    jsonObject.put("findbox", findbox);
                    if (!TextUtils.isEmpty(startDate)) {
                        jsonObject.put("mindate", startDate);
                    }
                    if (!TextUtils.isEmpty(endDate)) {
                        jsonObject.put("maxdate", endDate);
                    }
                }

                //联网请求获得json字符串数据
                String jsonStr = HttpUtils.doPost("custcheckhlist", jsonObject, 0);
                //解析json字符串
                JSONObject json = new JSONObject(jsonStr);
                //判断返回数据是否有异常
                if (json.has("syserror")) {
                    // On a server error a dialog shows the message and the method falls through to
                    // return null, which onPostExecute handles like empty data.
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(CustCheckhActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    // These totals cover the whole query, not only this page; the quantity total
                    // is read as an int.
                    finaltotal = json.getInt("total");
                    finalSum = json.getInt("totalamount");
                    finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
                    // A total of zero returns null without touching page or rows.
                    if (finaltotal >= 1) {
                        if (json.has("warning")) {
                            CommonUtils.toastDateLimit(CustCheckhActivity.this, json.getString("warning"));
                        }
                        // The page advances only after a non-empty response, so a failed request
                        // retries the same page.
                        page++;
                        JSONArray jsonArray = json.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String noteid = obj.getString("ID");
                            // accid is overwritten with each row's account, so after a load it
                            // holds the last row's value and is what onItemClick passes on.
                            accid = obj.getString("ACCID");
                            String noteno = obj.getString("NOTENO");
                            String notedate = obj.getString("NOTEDATE");
                            String houseid = obj.getString("CUSTID");
                            String housename = obj.getString("CUSTNAME");
                            String operant = obj.getString("OPERANT");
                            String handno = obj.getString("HANDNO");
                            String statetag = obj.getString("STATETAG");
                            String totalamt = obj.getString("TOTALAMT");
                            // The quantity is cut at its last dot, so "12.00" becomes "12".
                            if (totalamt.contains(".")) {
                                totalamt = totalamt.substring(0, totalamt.lastIndexOf("."));
                            }
                            String totalcurr = obj.getString("TOTALCURR");
                            //创建Warecheckh对象封装数据

                            Warecheckh Warecheckh = new Warecheckh(noteid, noteno, accid, notedate, houseid, operant, statetag, handno, totalamt, totalcurr, housename);
                            rows.add(Warecheckh);
                        }
                        // Returns the earlier rows plus this page, so the adapter receives the
                        // full list each time.
                        return rows;
                    }
                }

            } catch (Exception e) {
                // Any failure, from the network or from parsing, shows the connection toast and
                // ends with a null result.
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

        @Override
        protected void onPostExecute(List<Warecheckh> result) {
            super.onPostExecute(result);
            //关闭加载
            if (dialog != null && dialog.isShowing()) {
                // The dialog is closed first, whatever the result, so a failed load does not leave
                // it on screen.
                dialog.cancel();
                dialog = null;
            }
            //无返回数据
            if (result == null) {
                // With no data the adapter is rebuilt over the current list and, when no rows are
                // held, the shown count and totals are zeroed; finaltotal keeps whatever value it had.
                adapter = new WarecheckhAdapter(CustCheckhActivity.this, list);
                lv_warecheckh.setAdapter(adapter);
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                if (list.isEmpty()) {
                    showNumber = 0;
                    finalMoney = 0;
                    finalSum = 0;
                    showNumber();
                }
            }
            //有返回数据
            else {
                //去除单号重复的条目
                for (int i = 0; i < result.size(); i++) {
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
                            result.remove(j);
                        }
                    }
                }
                // list now refers to the same list object as the adapter data.
                list = result;
                // The shown count is taken after duplicates are removed, so it can be lower than
                // the rows received.
                showNumber = result.size();
                // The first successful load creates the adapter; later loads hand the list to
                // onDataChange.
                if (adapter == null) {
                    adapter = new WarecheckhAdapter(CustCheckhActivity.this, result);
                    lv_warecheckh.setAdapter(adapter);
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
    }

    /**
     * 显示数据
     */
    public void showNumber() {
        // Writes all four counters; every branch that changes one of them calls this afterwards.
        tv_showRecord.setText("".concat(String.valueOf(showNumber)));
        tv_totalRecord.setText("".concat(String.valueOf(finaltotal)));
        // The quantity total is passed as a string with the pattern "#0"; money is formatted by
        // ArithUtils.convert.
        String sum =   ArithUtils.format3("#0", "" + finalSum);
        tv_totalSum.setText("".concat(sum));
        tv_totalMoney.setText(ArithUtils.convert(finalMoney));
    }

    /**
     * 网络请求提示加载对话框
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An existing dialog is reused and shown again only if it is hidden, so repeated
                // loads do not stack dialogs.
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(CustCheckhActivity.this);
                    dialog.show();
                } else {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }
}
