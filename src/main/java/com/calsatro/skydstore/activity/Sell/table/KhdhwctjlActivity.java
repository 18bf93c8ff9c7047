/*
 * Shows customer order completion figures: header totals for ordered, finished and unfinished
 * amounts, and a paged list of per-item amounts below them. onCreate reads the query settings from
 * the launching Intent. It then either fetches the totals from the URL passed as "stat" with
 * MyTask2, or restores them from the "KHDHWCTJL" preferences when the cached URL matches; either
 * way MyTask then fetches the first page of rows. Later pages load when the list is scrolled to
 * its end and comes to rest, through myScroll, onLoad and MyTask. The tasks share the activity's
 * amount fields, page, total and isLoading flag, and hzfs decides both which columns are shown and
 * which JSON fields each row reads.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.KhdhwctjAdapter;
import com.calsatro.skydstore.domain.Khdhwctj;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KhdhwctjlActivity extends BaseActivity{

    /**
     * stat is the full totals request URL, and is also compared with the cached "URI" entry;
     * orderType is sent unchanged as the order parameter.
     */
    private String stat,orderType;
    /**
     * Holds every row loaded so far. Each successful MyTask replaces it rather than appending to
     * it, and onLoad compares its size with total to decide whether more pages exist.
     */
    private List<Khdhwctj> list = new ArrayList<Khdhwctj>();
    private LayoutInflater inFlater;
    private View footer;
    private TextView totalRecord,showRecord;
    private TextView orderAmountTxt,finishAmountTxt,unfinishAmountTxt;
    private TextView title;
    private TextView colorTitle;  //颜色标题栏
    private TextView sizeTitle;   //尺寸标题栏
    private TextView colorFoot;
    private TextView sizeFoot;
    private TextView totalTxt;
    private ImageButton backBtn;
    /**
     * Grouping mode: 0 lists items, 1 adds a color column and 2 adds color and size. It is 0 when
     * the extra is missing, and any other value shows no extra columns and parses no row fields.
     */
    private int hzfs;
    private int sortid;
    private Khdhwctj wctj;
    /**
     * MyTask2 writes the header totals into these fields, and MyTask then overwrites them with
     * each row's values. After a page loads they hold the last row's amounts, not the totals.
     */
    private String orderAmount, finishAmount, unfinishAmount, colorName, sizeName,summaryway;
    /**
     * Set from MESS in the totals response and never cleared here, so once set it is shown after
     * every page load.
     */
    private String message;
    private String epid = "1";
    private String key;
    /**
     * 1, the default when the extra is missing, always refetches totals; any other value allows
     * the cached totals to be reused.
     */
    private int tag;
    private int lastVisibleItem;
    /**
     * Row count reported by the server in the latest page response, rewritten on every page.
     */
    private int total;
    /**
     * 1-based number of the next page to request.
     */
    private int page = 1;
    private int listSize;
    private int totalItemCount;
    private Dialog dialog;
    private KhdhwctjAdapter adapter;
    private ListView infoList;
    /**
     * Guards the scroll listener so that only one page request runs at a time.
     */
    private boolean isLoading;
    private SharedPreferences sp;
    private Intent intent;
    private String wareNo;
    private String wareName;
    private String accname;
    private String accid;

    /**
     * 客户订货完成统计
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wctj);
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Account values come from static fields on MainActivity. key is appended to every row URL
        // directly after epid.
        epid = MainActivity.epid;
        accid = MainActivity.accid;
        accname =  MainActivity.accname;
        key = SingatureUtil.getSingature(epid);
        sp = getSharedPreferences("KHDHWCTJL", Context.MODE_PRIVATE);
        getInfo();//获取传入的数据
        initView();

        // tag 1 always takes the network path, which chains MyTask2 into MyTask.
        if(this.tag == 1){
            new MyTask2().execute();   //加载统计信息数据
        }else{
            String oldstat = sp.getString("URI", "");
            // A mismatch also covers the case where the last totals request never finished, since
            // the cached URL is empty until the totals are stored.
            if(!oldstat.equals(this.stat)){
                new MyTask2().execute();
            }else{
                this.orderAmount = sp.getString("ORDERAMOUNT", "0");
                this.finishAmount = sp.getString("FINISHAMOUNT", "0");

                this.orderAmountTxt.setText(this.orderAmount);
                this.finishAmountTxt.setText(this.finishAmount);
                // The unfinished total goes straight to its view; the unfinishAmount field is not
                // restored from the cache.
                this.unfinishAmountTxt.setText(sp.getString("UNFINISHAMOUNT", "0"));
                // In the cached path the row list loads at once, without a totals request.
                new MyTask().execute();

            }
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        this.title = (TextView) findViewById(R.id.tv_common_title_other);
        this.title.setText("客户订单完成统计");
        this.backBtn = (ImageButton) findViewById(R.id.img_common_back_other);//后退按钮
        this.showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        this.totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);//总数据条数

        //头部统计信息
        this.orderAmountTxt = (TextView) findViewById(R.id.tv_orderamount);
        this.finishAmountTxt = (TextView) findViewById(R.id.tv_finishamount);
        this.unfinishAmountTxt = (TextView) findViewById(R.id.tv_unfinishamount);

        this.infoList = (ListView) findViewById(R.id.infoList);

        this.inFlater = LayoutInflater.from(getApplicationContext());
        this.totalTxt = (TextView) findViewById(R.id.sunmmary_item);

        // The footer is added before any adapter exists, so the list's item count always includes
        // it. Its load_layout stays hidden until a scroll load starts.
        this.footer = inFlater.inflate(R.layout.listview_footer_item, null);
        this.footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        this.infoList.addFooterView(footer);

        this.backBtn.setOnClickListener(new myClick());
        this.infoList.setOnScrollListener(new myScroll());

        // Columns shown here must match the JSON fields MyTask reads for the same hzfs value.
        switch (this.hzfs){
            case 1:
                colorTitle = (TextView) findViewById(R.id.color_item);
                colorFoot = (TextView) findViewById(R.id.color_foot);

                colorTitle.setVisibility(View.VISIBLE);
                colorFoot.setVisibility(View.VISIBLE);
                break;
            case 2:
                colorTitle = (TextView) findViewById(R.id.color_item);
                colorFoot = (TextView) findViewById(R.id.color_foot);
                sizeTitle = (TextView) findViewById(R.id.size_item);
                sizeFoot = (TextView) findViewById(R.id.size_foot);
                colorTitle.setVisibility(View.VISIBLE);
                colorFoot.setVisibility(View.VISIBLE);
                sizeTitle.setVisibility(View.VISIBLE);
                sizeFoot.setVisibility(View.VISIBLE);
                break;
            default:
                // Used when hzfs is 0 or out of range: the summary header cell shows the
                // summaryway text instead of extra columns.
                this.totalTxt.setText(summaryway);
                break;
        }
    }

    /**
     * 显示进度条
     */
    private void showProgressBar(){
        // Called from background threads, so the dialog is created on the UI thread. Each call
        // builds a new dialog and replaces the field, so a later dismiss acts only on the newest
        // one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(KhdhwctjlActivity.this);
                dialog.show();
            }
        });
    }

    /**
     * 滚动加载
     */
    private void onLoad() {
        // For example, with total 45 and 45 rows held, no request is made. In this branch
        // isLoading stays set, so later scrolls to the end do not reach onLoad again.
        if(list.size()==this.total){
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        }else{
            new MyTask().execute();
        }
    }

    /**
     * 获取传递过来的参数
     */
    private void getInfo(){
        intent = getIntent();
        this.stat = intent.getStringExtra("stat");// 查询
        this.hzfs = intent.getIntExtra("hzfs", 0);// 统计方式
        // sortid defaults to 1 and hzfs to 0. stat, order and summaryway stay null when the extras
        // are missing.
        this.sortid = intent.getIntExtra("sortid", 1);// 排序
        this.orderType = intent.getStringExtra("order");//倒序还是升序
        this.tag = intent.getIntExtra("tag", 1);
        this.summaryway = intent.getStringExtra("summaryway");
    }

    /**
     * 加载统计信息，并保存到本地
     */
    private class MyTask2 extends AsyncTask<String, List<String>, String> {
        @Override
        protected String doInBackground(String... params) {
            // The request below starts at once; the dialog appears whenever the UI thread runs the
            // posted code.
            showProgressBar();
            String url = KhdhwctjlActivity.this.stat;
            URI uri = URI.create(url);

            sp = getSharedPreferences("KHDHWCTJL", Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            // The cached query string is cleared before the request runs and stored again only
            // once the totals have been received.
            editor.putString("URI", "");
            // On the first run these fields still hold their default null.
            editor.putString("ORDERAMOUNT", KhdhwctjlActivity.this.orderAmount);
            editor.putString("FINISHAMOUNT", KhdhwctjlActivity.this.finishAmount);
            editor.commit();

            String result = HttpUtils.get(uri);
            try {
                final JSONObject json = new JSONObject(result);
                // The whole JSON text is searched for "syserror" before result is read, so a
                // session error shows the re-login prompt and the task returns null.
                if (json.toString().contains("syserror")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(KhdhwctjlActivity.this, accid,accname, "您的账号在另一台设备登入！");
                        }
                    });
                } else if (json.getInt("result") > 0) {
                    orderAmount = json.getString("TOTALAMT0");
                    finishAmount = json.getString("TOTALAMT1");
                    unfinishAmount = json.getString("TOTALAMT2");
                    // Kept for MyTask's onPostExecute to show, because this task itself shows no
                    // message on success.
                    message = json.getString("MESS");
                    return result;
                }else{
                    final String msg = json.getString("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(KhdhwctjlActivity.this,msg,Toast.LENGTH_LONG).show();
                            // The dialog is also dismissed in onPostExecute, which runs after this
                            // branch as well.
                            dialog.dismiss();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(KhdhwctjlActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // A null return makes onPostExecute leave the amount views and the cache untouched.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // This runs whichever branch the background work took. The amount views and the cache
            // are overwritten only when the totals were received, and the row list is always
            // loaded next.
            super.onPostExecute(result);
            if (result != null) {
                orderAmountTxt.setText(orderAmount);
                finishAmountTxt.setText(finishAmount);
                unfinishAmountTxt.setText(unfinishAmount);

                sp = getSharedPreferences("KHDHWCTJL", Context.MODE_PRIVATE);
                Editor et = sp.edit();
                et.putString("URI", KhdhwctjlActivity.this.stat);
                et.putString("ORDERAMOUNT", orderAmount);
                et.putString("FINISHAMOUNT", finishAmount);
                et.putString("UNFINISHAMOUNT", unfinishAmount);
                et.commit();
            }
            dialog.dismiss();
            // The first page request starts only after the totals request has finished, whatever
            // its outcome.
            new MyTask().execute();
        }
    }


    private class MyTask extends AsyncTask<String, List<String>, List<Khdhwctj>> {
        /**
         * A copy of list made on the UI thread in onPreExecute, so background appends never touch
         * the list the adapter holds.
         */
        private List<Khdhwctj> rows;

        @Override
        protected List<Khdhwctj> doInBackground(String... params) {
            showProgressBar();
            // For example, page 2, hzfs 1 and sortid 1 give
            // "...action=listcustorderwc&page=2&rows=" + Constants.ROWS +
            // "&hzfs=1&sortid=1&order=..." + "&epid=" + epid, with key appended with no separator
            // added.
            String url = Constants.HOST + "action=listcustorderwc&page=" + KhdhwctjlActivity.this.page + "&rows="
                    + Constants.ROWS + "&hzfs=" + KhdhwctjlActivity.this.hzfs + "&sortid="
                    + KhdhwctjlActivity.this.sortid + "&order=" + KhdhwctjlActivity.this.orderType + "&epid="
                    + KhdhwctjlActivity.this.epid + KhdhwctjlActivity.this.key;

            URI uri = URI.create(url);
            String result = HttpUtils.get(uri);
            try {
                JSONObject json = new JSONObject(result);
                if (json.toString().contains("syserror")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(KhdhwctjlActivity.this, accid,accname, "您的账号在另一台设备登入！");
                        }
                    });
                } else {
                    // Updated before the rows are read, so a response with total 0 still resets
                    // the count shown later.
                    total = json.getInt("total");
                    if (total > 0) {
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            json = array.getJSONObject(i);
                            // Rows read for one hzfs value fill the columns that initView made
                            // visible for the same value; other values add nothing, yet page still
                            // advances.
                            switch (KhdhwctjlActivity.this.hzfs){
                                case 0:
                                    wareNo = json.getString("WARENO");
                                    wareName = json.getString("WARENAME");
                                    orderAmount = json.getString("AMOUNT0");
                                    finishAmount = json.getString("AMOUNT1");
                                    unfinishAmount = json.getString("AMOUNT2");

                                    // Amounts arrive as text and their last three characters are
                                    // cut off, so "120.00" shows as "120". A value shorter than
                                    // three characters throws, the catch below reports it, and
                                    // the task returns null, so the rows of this page read so far
                                    // are dropped.
                                    orderAmount = orderAmount.substring(0, orderAmount.length()-3);
                                    finishAmount = finishAmount.substring(0, finishAmount.length()-3);
                                    unfinishAmount = unfinishAmount.substring(0, unfinishAmount.length()-3);
                                    // The constructor called depends on the grouping: two text
                                    // fields here, three for color and four for size.
                                    wctj = new Khdhwctj(wareName,wareNo,orderAmount, finishAmount, unfinishAmount);
                                    rows.add(wctj);
                                    break;
                                case 1:
                                    wareNo = json.getString("WARENO");
                                    wareName = json.getString("WARENAME");
                                    colorName = json.getString("COLORNAME");
                                    orderAmount = json.getString("AMOUNT0");
                                    finishAmount = json.getString("AMOUNT1");
                                    unfinishAmount = json.getString("AMOUNT2");

                                    orderAmount = orderAmount.substring(0, orderAmount.length()-3);
                                    finishAmount = finishAmount.substring(0, finishAmount.length()-3);
                                    unfinishAmount = unfinishAmount.substring(0, unfinishAmount.length()-3);
                                    wctj = new Khdhwctj(wareName,wareNo,colorName,orderAmount, finishAmount, unfinishAmount);
                                    rows.add(wctj);
                                    break;
                                case 2:
                                    wareNo = json.getString("WARENO");
                                    wareName = json.getString("WARENAME");
                                    colorName = json.getString("COLORNAME");
                                    sizeName = json.getString("SIZENAME");
                                    orderAmount = json.getString("AMOUNT0");
                                    finishAmount = json.getString("AMOUNT1");
                                    unfinishAmount = json.getString("AMOUNT2");

                                    orderAmount = orderAmount.substring(0, orderAmount.length()-3);
                                    finishAmount = finishAmount.substring(0, finishAmount.length()-3);
                                    unfinishAmount = unfinishAmount.substring(0, unfinishAmount.length()-3);
                                    wctj = new Khdhwctj(wareName,wareNo,colorName,sizeName,orderAmount, finishAmount, unfinishAmount);
                                    rows.add(wctj);
                                    break;
                            }
                        }
                        // page moves forward only when the server reports rows and the whole page
                        // was read, so a zero total or a failed page is requested again on the
                        // next scroll.
                        page++;
                        return rows;
                    }else{
                        // A zero total shows this toast and falls through to return null.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(KhdhwctjlActivity.this, "没有数据,请检查时间是否正确", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(KhdhwctjlActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // isLoading is set as each task starts and cleared when it ends.
            isLoading = true;
            // Starting from a copy means a failed page leaves list exactly as it was.
            rows = new ArrayList<Khdhwctj>(list);
        }

        @Override
        protected void onPostExecute(List<Khdhwctj> result) {
            super.onPostExecute(result);
            // Shows the MESS text from the totals response, if there is one, after each page.
            if(message!=null && !"".equals(message)){
                Toast.makeText(KhdhwctjlActivity.this,message,Toast.LENGTH_SHORT).show();
            }
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            // A null result with no rows held shows 0 loaded rows but keeps the last total. It
            // comes from no rows, a session prompt or a parse failure.
            if(result == null){
                isLoading = false;
                if (list.isEmpty()) {
                    listSize = 0;
                    showRecord.setText(""+listSize);
                    totalRecord.setText(""+total);
                }
                dialog.dismiss();
            }else{
                // list and the adapter then share the same object, which the next task copies
                // again.
                list = result;
                listSize = list.size();
                if (adapter==null) {
                    // The first successful page creates the adapter; later pages pass the full
                    // list through updateData.
                    adapter = new KhdhwctjAdapter(KhdhwctjlActivity.this, result);
                    infoList.setAdapter(adapter);
                    showRecord.setText(""+listSize);
                    totalRecord.setText(""+total);
                    isLoading = false;
                    dialog.dismiss();
                }else{
                    // result holds the earlier rows and this page, so the adapter receives every
                    // row loaded so far.
                    adapter.updateData(result);
                    showRecord.setText(""+listSize);
                    totalRecord.setText(""+total);
                    isLoading = false;
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * 滚动监听，加载数据
     */
    private class myScroll implements AbsListView.OnScrollListener{

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // For example, with 20 rows plus the footer, first visible 12 and 9 visible,
            // lastVisibleItem is 21 and equals the item count of 21.
            lastVisibleItem = firstVisibleItem+visibleItemCount;
            KhdhwctjlActivity.this.totalItemCount = totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Loads only when the last item, the footer, is on screen and scrolling has stopped,
            // so a fling past the end triggers one request.
            if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
                if(!isLoading){
                    // Set before onLoad so that a second idle event cannot start another task;
                    // MyTask's onPreExecute sets it again.
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                    onLoad();
                }
            }
        }
    }

    /**
     * 点击事件监听
     */
    private class myClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // Only the back button uses this listener; it behaves like the system back key.
            if(view.getId()==backBtn.getId()){
                KhdhwctjlActivity.this.onBackPressed();
            }
        }
    }

}
