/*
 * Lists purchase price-check records page by page from the "listwareincheck" service. The user can
 * search, filter, open a note's details, edit a row, or ask "changewareincheck" to recompute every
 * record's price. getInfo builds the base request JSON once. MyTask copies it, adds the page, the
 * row count and an optional search term, and appends each returned page to the shared list that
 * RKCheckAdapter shows. Fresh queries clear that list and set page to 1 before starting MyTask;
 * scrolling to the bottom starts it again until the loaded count reaches the server's total, and
 * every row's horizontal scroller is kept level with the header through mHScrollViews.
 */
package com.calsatro.skydstore.activity.Buy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.NoteDetailsActivity;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.domain.PriceCalcultion;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CacheActivity;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.RkCheckScrllView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类别：进货管理
 * 进货类型：进货核价
 *
 */
public class RkChecklActivity extends BaseActivity {
    //普通按钮列表设置
    private TextView title;
    private EditText searchTxt;
    private ImageButton findBtn,clearBtn,backBtn,ibtn_filter,ibtn_options;
    private TextView showRecord,totalRecord;
    /**
     * Set by onScroll and read by onScrollStateChanged. lastVisibleItem is one past the index of
     * the last visible row, so it equals totalItemCount exactly when the bottom row is on screen.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * True from a task's onPreExecute until its result is handled. It blocks scroll-triggered
     * loads while a request is pending, but the search, clear and filter paths start MyTask
     * without checking it.
     */
    private boolean isLoading;
    private RkCheckScrllView headerScroll;
    /**
     * Loading dialog shared by both tasks. Each task sets it to null after dismissing it, so the
     * next showProgressBar call builds a new one.
     */
    private Dialog dialog;
    /**
     * listSize is the number of rows held in list and is shown in showRecord. total is the
     * server's count from the last response; it is shown in totalRecord and compared with
     * list.size() in onLoad.
     */
    private int listSize;
    private int total;
    public ListView listView;
    private Intent intent;
    private RKCheckAdapter adapter;
    /**
     * Next page to request. It is set back to 1 before every fresh query and advanced by one after
     * each response whose total is above zero.
     */
    private int page=1;
    /**
     * The same list object is handed to the adapter, so pages appended here appear in the list
     * view, and adapter.clear() empties this object too.
     */
    private List<PriceCalcultion> list = new ArrayList<PriceCalcultion>();
    private String accid,accname,epid;
    private Jxchz jxchz;
    private String findbox;
    /**
     * Query mode. 1 is the plain listing; 3 also sends findbox, taken from the search box, with
     * every page request. These are the only two values assigned here.
     */
    private int date = 1;
    private SimpleDateFormat df;
    /**
     * Base request body kept as a string, so each task parses a fresh JSONObject and the
     * per-request page and findbox keys never stay in it. It stays null when fromtag is neither
     * empty nor "filter", and then MyTask returns nothing.
     */
    private String jsonData;
    private String starttime;
    private String endtime;
    private String qichu;
    private String diaochu;
    private String caigou;
    private String caigouth;
    /**
     * stat and newstat come from the filter screen and are passed on to the edit screen; newstat
     * is also handed to MyCheckTask.
     */
    private String stat;
    private String sort1;
    private String retail;
    private String pankui;
    private String panying;
    /**
     * Holds the header scroll view and every row's scroll view, so scrolling one moves all the
     * others. It only grows, by one entry each time a new row is inflated.
     */
    protected List<RkCheckScrllView> mHScrollViews = new ArrayList<RkCheckScrllView>();
    /**
     * The one scroll view that onScrollChanged does not move, so the view whose movement is being
     * copied is not scrolled against itself.
     */
    public HorizontalScrollView mTouchView;
    private String fromtag;
    private String newstat;
    private SharedPreferences sp;

    /**
     * Registers the activity with CacheActivity only if it is not already there. getInfo must run
     * before initView and before MyTask, because the first page request reads jsonData and the
     * date range that getInfo sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_checkl);
        // Keeps the soft keyboard hidden when the screen opens, even though the search box is an
        // EditText.
        this.getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //调用工具类的方法

        if(!CacheActivity.activityList.contains(this)){
            /* 将当前Activity加入到Activity堆栈中以便随时控制Activity */
            CacheActivity.addActivity(this);

        }
        getInfo();
        initView();
        new MyTask().execute(1);
    }
    //从上一个activity里面获得一系列数据
    private void getInfo() {
        //获取上一个activity传递过来的数据
        accid = MainActivity.accid;
        accname = MainActivity.accname;
        epid = MainActivity.epid;
        df = new SimpleDateFormat("yyyy-MM-dd");
        fromtag = getIntent().getStringExtra("fromtag");
        // With no fromtag, the query covers today only: starttime and endtime are both the current
        // date formatted as yyyy-MM-dd, and iszero is sent as 0.
        if(TextUtils.isEmpty(fromtag)){
            String time1 = df.format(new Date());
            starttime = time1;
            endtime = time1;
            try {
                JSONObject jsonFresh = new JSONObject();
                jsonFresh.put("flyang", "20150107");
                jsonFresh.put("mindate", starttime);
                jsonFresh.put("maxdate", endtime);
                jsonFresh.put("iszero", 0);
                jsonData = jsonFresh.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A return from the filter screen supplies the whole request JSON plus the date range
            // and stat values. Any other non-empty fromtag leaves jsonData null, so the list stays
            // empty.
            if(fromtag.equals("filter")){
                endtime = getIntent().getStringExtra("endTime");
                starttime = getIntent().getStringExtra("startTime");
                stat = getIntent().getStringExtra("stat");
                newstat = getIntent().getStringExtra("newstat");
                jsonData = getIntent().getStringExtra("json");
            }
        }
    }
    //初始化一些控件
    private void initView() {
        //得到控件
        title = (TextView)findViewById(R.id.tv_common_title_option);
        //设置控件的值
        String progname =getIntent().getStringExtra("progname");
        // The caller may pass a screen title as "progname"; otherwise the fixed title is shown.
        if(!TextUtils.isEmpty(progname)){
            title.setText(progname);
        } else {
            title.setText("采购商品核价");
        }
        //得到页面控件
        findBtn = (ImageButton)findViewById(R.id.img_common_find);
        clearBtn = (ImageButton)findViewById(R.id.img_common_delete);
        searchTxt = (EditText)findViewById(R.id.et_quick_search);
        showRecord = (TextView)findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView)findViewById(R.id.tv_common_totalRecord);
        backBtn = (ImageButton)findViewById(R.id.img_common_back_option);
        ibtn_options = (ImageButton)findViewById(R.id.img_common_options_option);
        ibtn_filter = (ImageButton)findViewById(R.id.img_common_filter);
        listView = (ListView)findViewById(R.id.infoList);
        headerScroll= (RkCheckScrllView) findViewById(R.id.item_scroll_title);
        // The header scroller is registered first, so addHViews lines up the first inflated row
        // with it.
        mHScrollViews.add(headerScroll);
        //给控件添加监听器
        ibtn_filter.setOnClickListener(this);
        ibtn_options.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        findBtn.setOnClickListener(this);
        searchTxt.addTextChangedListener(this);
        listView.setOnScrollListener(this);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        //返回
        if(v.getId() == backBtn.getId()){
            onBackPressed();
        }
        //点击清除
        else if(v.getId()==clearBtn.getId()){
            // Clearing the text reloads only while a search is in effect (date 3). It then drops
            // search mode and fetches page 1 again without findbox; in plain mode it just empties
            // the box.
            searchTxt.setText("");
            if (date == 3 ){
                if(null != adapter){
                    adapter.clear();
                }
                page = 1;
                date=1;
                new MyTask().execute(1);
            }
        }
        //点击查找
        else if(v.getId() == findBtn.getId()){
            // A search always restarts from page 1 in mode 3. An empty box still runs it, and an
            // empty findbox is sent.
            findbox = searchTxt.getText().toString();
            if(null != adapter){
                adapter.clear();
            }
            page = 1;
            date = 3;
            new MyTask().execute(1);
        }else if(v.getId()==ibtn_options.getId()){
            // The dialog cannot be dismissed by touching outside it. Confirming resets page and
            // starts MyCheckTask, which reloads the list itself if the server reports success.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("系统将根据供应商中所选价格方式更新当前所有记录的单价,折扣及金额?");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    page = 1;
                    new MyCheckTask().execute(newstat);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }else if(v.getId()==ibtn_filter.getId()){
            // The filter screen is started plainly, not for a result, so its choices come back
            // through a new launch with fromtag set to "filter".
            intent = new Intent();
            intent.setClass(this, RkCheckActivity.class);
            startActivity(intent);
        }
    }

    //自带方法->监听滚动事件
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //设置listView最后一条可见
        this.lastVisibleItem=firstVisibleItem+visibleItemCount;
        // Example: with 20 rows loaded, first visible index 15 and 5 rows visible, lastVisibleItem
        // becomes 20 and matches totalItemCount, so the next idle state starts a load.
        this.totalItemCount=totalItemCount;
    }

    //自带方法->滚动状态改变时候
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only when scrolling has stopped with the last row visible and nothing pending.
        // isLoading is set before onLoad, so a second idle event cannot start another task.
        if(totalItemCount==lastVisibleItem && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            if(!isLoading){
                isLoading=true;
                onLoad();
            }
        }
    }
    //点击返回为之前主菜单项
    @Override
    public void onBackPressed() {
        // Stores "isFirstRkCome" as true in the RKCHECK preferences with a synchronous commit,
        // then asks CacheActivity to finish its tracked activity.
        super.onBackPressed();
        sp = getSharedPreferences("RKCHECK", MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("isFirstRkCome", true);
        editor.commit();
        CacheActivity.finishActivity();
    }

    //显示进度条方法
    private void showProgressBar() {
        // Called from doInBackground on a worker thread, so the dialog work is posted to the UI
        // thread. An existing but hidden dialog is shown again rather than rebuilt.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(RkChecklActivity.this);
                    dialog.show();
                } else if(!dialog.isShowing()){
                    dialog.show();
                }
            }
        });
    }

    //自带方法->在搜索框输入文字之前
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Refreshes both counters from the values kept by the last MyTask result whenever the
        // search text is about to change.
        showRecord.setText(listSize+"");
        totalRecord.setText(total+"");
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int count,
                              int after) {
        String text = s.toString();
        int len = text.length();
        // The clear button is visible only while the search box holds text.
        if (len > 0) {
            clearBtn.setVisibility(View.VISIBLE);
        } else {
            clearBtn.setVisibility(View.GONE);
        }
    }
    //实现滚动到底加载方法
    private void onLoad() {
        // Stops when every row the server counted is already held. With a total of 45, holding 45
        // rows shows the toast, while holding 40 fetches the page at the current page number.
        // isLoading is reset here because no task runs to reset it.
        if(list.size()==total){
            isLoading = false;
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle b = null;
        // The switch uses the result code rather than the request code. Code 4 carries a row's new
        // amount and discount; code 5 carries new filter settings.
        switch (resultCode) {
            case 4:
                if (data != null) {
                    b = data.getExtras();
                    String money = b.getString("money");
                    String accunt = b.getString("accunt");
                    int position=b.getInt("position");
                    // The "money" extra becomes the row's curr and "accunt" becomes its discount;
                    // position must index a row still in the list.
                    adapter.updateNumberStatus(position,money,accunt);
                }
                break;
            case 5:
                if (data != null) {
                    b = data.getExtras();
                    stat = b.getString("stat");
                    newstat = b.getString("newstat");
                    starttime = b.getString("starttime");
                    endtime = b.getString("endtime");
                    if(null!=adapter){
                        adapter.clear();
                    }
                    // New filter values take effect from page 1 on an emptied list; the request
                    // body itself is still built from jsonData.
                    page = 1;
                    new MyTask().execute(1);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Shows PriceCalcultion rows from a list reference it shares with the activity. Each inflated
     * row adds its horizontal scroller to the activity's sync list, and tapping a row opens the
     * note details or the edit screen.
     */
    public class RKCheckAdapter extends BaseAdapter{
        private List<PriceCalcultion> list;
        private LayoutInflater flater;
        private Context context;
        //初始化
        public RKCheckAdapter( Context mContext,List<PriceCalcultion> list){
            this.context = mContext;
            this.list = list;
            this.flater = LayoutInflater.from(mContext);
        }
        //更新数据
        public void updateNumberStatus(int position,String curr,String discount){
            // Changes the PriceCalcultion object at that position and redraws; set puts the same
            // object back in the same place.
            PriceCalcultion pc = list.get(position);
            pc.setCurr(curr);
            pc.setDiscount(discount);
            this.list.set(position, pc);
            notifyDataSetChanged();
        }
        /**
         * Empties the list shared with the activity, so the next MyTask page is appended to an
         * empty list.
         */
        public void clear(){
            list.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list==null?0:list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * MyTask passes the same list it already appended to, so this mainly triggers a redraw.
         */
        public void updateData(List<PriceCalcultion> list){
            this.list=list;
            notifyDataSetChanged();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            //行为空时才生成, 新行的滚动视图登记到同步列表中
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = flater.inflate(R.layout.activity_rk_checkl_item, null);
                // Only newly inflated rows are registered. Recycled rows are already in
                // mHScrollViews, so the sync list grows by one entry per inflated view, not per
                // data row.
                addHViews((RkCheckScrllView) convertView.findViewById(R.id.scroll_item));
                //得到控件
                viewHolder.tv_noteno = (TextView)convertView.findViewById(R.id.tv_rkcheckl_noteno);
                viewHolder.tv_date = (TextView)convertView.findViewById(R.id.tv_rkcheckl_date);
                viewHolder.tv_warename = (TextView)convertView.findViewById(R.id.tv_rkcheckl_warename);
                viewHolder.tv_amount = (TextView)convertView.findViewById(R.id.tv_rkcheckl_amount);
                viewHolder.tv_price = (TextView)convertView.findViewById(R.id.tv_rkcheckl_price);
                viewHolder.tv_discount  = (TextView)convertView.findViewById(R.id.tv_rkcheckl_discount);
                viewHolder.tv_curr = (TextView)convertView.findViewById(R.id.tv_rkcheckl_curr);
                viewHolder.llyt1 = (LinearLayout)convertView.findViewById(R.id.llyt1);
                viewHolder.llyt2 = (LinearLayout)convertView.findViewById(R.id.llyt2);
                // Default colours are saved once per inflated row, so a recycled row that was
                // greyed for a zero value can get its normal colour back.
                viewHolder.amountColors = viewHolder.tv_amount.getTextColors();
                viewHolder.priceColors = viewHolder.tv_price.getTextColors();
                viewHolder.currColors = viewHolder.tv_curr.getTextColors();
                //设置控件的tag为posititon
                viewHolder.tv_noteno.setTag(position);
                //给转换视图设置标识
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //设置控件的值
            final PriceCalcultion pc = list.get(position);
            //品名 编码
            viewHolder.tv_warename.setText(pc.getWarename() + "\r\n"+ pc.getWareno());
            //单据编号
            String noteno = pc.getNoteno();
            // The note number is split after its eighth character: a 12-character number shows 8
            // characters on the first line and 4 on the second. A number shorter than 8 characters
            // throws.
            String notenos1 = noteno.substring(0, 8);
            String notenos2 = noteno.substring(8, noteno.length());
            viewHolder.tv_noteno.setText(notenos1+"\r\n"+notenos2);
            //数量
            String amount = pc.getAmount();
            // A zero amount is drawn in the common_underline colour; any other amount gets the
            // saved default colour.
            if ("0".equals(amount)){
                viewHolder.tv_amount.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else {
                viewHolder.tv_amount.setTextColor(viewHolder.amountColors);
            }
            viewHolder.tv_amount.setText(amount);
            //单价
            if ("0.00".equals(pc.getPrice())){
                viewHolder.tv_price.setText("0.00");
                viewHolder.tv_price.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            }else{
                viewHolder.tv_price.setText(pc.getPrice());
                viewHolder.tv_price.setTextColor(viewHolder.priceColors);
            }
            //折扣
            viewHolder.tv_discount.setText(ArithUtils.format(1, pc.getDiscount()));
            //日期
            String time = pc.getNotedate();
            // notedate is expected in a "yyyy-MM-dd HH:mm…" form. The date is shown on one line
            // and the time on the next, and the character at index 10 is dropped. A string shorter
            // than 11 characters throws.
            viewHolder.tv_date.setText(time.subSequence(0, 10) + "\r\n" + time.substring(11, time.length()));
            //金额
            String curr = ArithUtils.format(0, pc.getCurr());
            // The amount is compared with "0.00" after ArithUtils.format has been applied, so it
            // is greyed only when its formatted text is exactly that.
            if (curr.equals("0.00")){
                viewHolder.tv_curr.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else {
                viewHolder.tv_curr.setTextColor(viewHolder.currColors);
            }
            viewHolder.tv_curr.setText(curr);
            //点击事件
            viewHolder.tv_noteno.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the note details with this row's note number and note type.
                    String noteno = pc.getNoteno();
                    String noteType=pc.getNotetype();
                    intent = new Intent(RkChecklActivity.this, NoteDetailsActivity.class);
                    intent.putExtra("noteno", noteno);
                    intent.putExtra("noteType", noteType);
                    startActivity(intent);
                }
            });
            //进入修改页面
            viewHolder.llyt2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the edit screen with this row's object and the current filter values.
                    // Its answer comes back through onActivityResult.
                    intent = new Intent(RkChecklActivity.this, RkCheckModiActivity.class);
                    intent.putExtra("endtime", endtime);
                    intent.putExtra("starttime", starttime);
                    intent.putExtra("newstat", newstat);
                    intent.putExtra("PriceCalcultion", pc);
                    intent.putExtra("stat", stat);
                    startActivityForResult(intent, 1);
                }
            });
            return convertView;
        }
        /**
         * Caches the row's views and their original text colours, so recycled rows skip
         * findViewById.
         */
        class ViewHolder{
            TextView tv_noteno,tv_date,tv_warename,tv_amount,tv_price,tv_discount,tv_curr;
            LinearLayout llyt1,llyt2;
            ColorStateList amountColors,priceColors,currColors;
        }
    }

    //定义一个内部类(AsyncTask) 异步任务
    class MyTask extends AsyncTask<Integer,Void,List<PriceCalcultion>> {
        /**
         * Fetches one page. The Integer argument is required but does not choose the page; the
         * shared page field does.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading=true;
        }
        @Override
        protected void onPostExecute(List<PriceCalcultion> result) {
            super.onPostExecute(result);
            //隐藏进度条
            if (dialog != null && dialog.isShowing()) {
                // The dialog reference is cleared so a later showProgressBar creates a fresh one.
                dialog.dismiss();
                dialog = null;
            }
            //得到doInBackground里面返回的list集合
            if (result == null) {
                // A null result covers a missing jsonData, a server error, a zero total or a
                // failed request. The counters are reset only when nothing is shown yet.
                isLoading = false;
                if (list.isEmpty()) {
                    listSize = 0;
                    showRecord.setText(listSize + ""); //显示的记录数
                    totalRecord.setText(total + ""); //显示的累计
                }
            } else {
                // doInBackground returns only the new page, which is appended here to the same
                // list object the adapter already holds.
                list.addAll(result);
                listSize = list.size();
                // The first successful page creates the adapter and attaches it to the list view;
                // later pages only refresh it.
                if (adapter == null) {
                    adapter = new RKCheckAdapter(RkChecklActivity.this, list);
                    listView.setAdapter(adapter);
                } else {
                    adapter.updateData(list);
                }
                showRecord.setText(listSize + ""); //显示的记录数
                totalRecord.setText(total + ""); //显示的累计
                isLoading = false;
            }
        }

        //异步后台执行
        @Override
        protected List<PriceCalcultion> doInBackground(Integer... params) {
            //显示进度条
            showProgressBar();
            int deCode = params[0];
            List<PriceCalcultion> lt = null;
            //数据为空 直接返回
            if (jsonData == null) {
                // No request body means no request; onPostExecute then takes the null path.
                return lt;
            }
            //初始化
            try {
                // Parsing jsonData each time gives a new object, so adding page, rows and findbox
                // leaves the stored base request unchanged.
                JSONObject jsonObject = new JSONObject(jsonData);
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                if (date == 3) {
                    jsonObject.put("findbox", findbox);
                }
                //请求返回json数据
                String response = HttpUtils.doPost("listwareincheck",jsonObject, 0);
                // Any response that is not JSON throws and ends in the network toast.
                JSONObject json = new JSONObject(response);
                // A server-side error is shown in a prompt dialog on the UI thread, and no rows
                // are added.
                if (json.has("syserror")) {
                    //错误
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(RkChecklActivity.this,accid, accname,syserror);
                        }
                    });
                    return lt;
                }
                //没有数据时直接返回
                total = json.getInt("total");
                // The page moves on only when total is positive. A zero total leaves page
                // unchanged and returns null, while total is still set to 0 for the counters.
                if (total > 0) {
                    page++;
                } else {
                    return lt;
                }
                JSONArray array = json.getJSONArray("rows");
                lt = new ArrayList<PriceCalcultion>();
                // Rows are collected here and appended to the existing list on the main thread, so
                // each page extends what is already shown. A missing key throws and ends in the
                // network toast below.
                for(int i=0;i<array.length();i++){
                    json = array.getJSONObject(i);
                    String id = json.getString("ID");
                    String noteno = json.getString("NOTENO");
                    String notedate = json.getString("NOTEDATE");
                    String warename = json.getString("WARENAME");
                    String amount = json.getString("AMOUNT");
                    String price0 = json.getString("PRICE0");
                    String discount = json.getString("DISCOUNT");
                    String curr = json.getString("CURR");
                    String price = json.getString("PRICE");
                    String wareno= json.getString("WARENO");
                    String entersale = json.getString("ENTERSALE");
                    String wareid = json.getString("WAREID");
                    String notetype = json.getString("NOTETYPE");
                    // Each of the thirteen values is kept as the string the server returned; the
                    // adapter formats curr and discount only when they are drawn.
                    PriceCalcultion pc = new PriceCalcultion(id, noteno,notedate,warename,amount,price0,discount,curr,price,wareno,entersale,wareid,notetype);
                    lt.add(pc);
                }
                //返回的list集合
                return lt;
            } catch (Exception e) {
                e.printStackTrace();
                // Any parsing or network failure shows the same toast on the UI thread, and lt is
                // returned as it stands.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return lt;
        }
    }
    //重写按键方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here: the same preference flag is written, and finish is called
        // directly. Any other key goes to the default handling.
        boolean tag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sp = getSharedPreferences("RKCHECK", MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putBoolean("isFirstRkCome", true);
            editor.commit();
            finish();
        } else {
            tag = super.onKeyDown(keyCode, event);
        }
        return tag;
    }

    //同步各行的横向滚动
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Scrolls every registered row and the header to the reported position, except mTouchView.
        // smoothScrollTo animates the others toward the new offset.
        for (RkCheckScrllView scrollView : mHScrollViews) {
            if (mTouchView != scrollView)
                scrollView.smoothScrollTo(l, t);
        }
    }

    //加入新的横向滚动视图, 并滚动到当前位置
    public void addHViews(final RkCheckScrllView hScrollView) {
        // A new row copies the horizontal offset of the most recently registered view, so it opens
        // at the same column position as the rows already shown. The scroll is posted to the list
        // view and runs after the current pass, and it is skipped when that offset is 0.
        if (!mHScrollViews.isEmpty()) {
            int size = mHScrollViews.size();
            RkCheckScrllView scrollView = mHScrollViews.get(size - 1);
            final int scrollX = scrollView.getScrollX();
            if (scrollX != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        mHScrollViews.add(hScrollView);
    }

    //定义一个内部类(AsyncTask) 异步任务->修改所有价格进货定价方式
    private class MyCheckTask extends AsyncTask<String,Void,String[]>{
        /**
         * Asks the server to reprice every record that matches the current filter, then reloads
         * page 1 on success.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
        }
        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
                dialog = null;
            }
        }

        @Override
        protected String[] doInBackground(String... msg) {
            showProgressBar();
            String s = msg[0];
            String response;
            try {
                // jsonData is sent as stored, without page, rows or findbox, so the change covers
                // the whole filtered set rather than the loaded page.
                response = HttpUtils.doPost("changewareincheck",new JSONObject(jsonData),0);
                JSONObject json = new JSONObject(response);
                if (json.has("syserror")) {
                    //错误
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoading = false;
                            ShowDialog.showPromptDialog(RkChecklActivity.this,accid, accname,syserror);
                        }
                    });
                }else {
                    // On result "1", the list is cleared and page 1 is fetched again. isLoading
                    // stays true until that new MyTask finishes.
                    if (json.getString("result").equals("1")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != adapter) {
                                    adapter.clear();
                                }
                                page = 1;
                                new MyTask().execute(1);
                            }
                        });
                    } else {
                        // Any other result shows the server's "msg" text and releases isLoading.
                        final String msg_1 = json.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;
                                Toast.makeText(getApplicationContext(), msg_1, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The return value is always null; onPostExecute only closes the loading dialog.
            return null;
        }
    }
}
