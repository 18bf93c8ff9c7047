/*
 * Displays three summary totals and a list of rows that grows page by page as the user scrolls,
 * all fetched from the server. onCreate reads the request settings from the launching Intent. It
 * then either fetches the totals from the stat URL with MyTask2, or, when tag is not 1 and the
 * stored URI equals stat, restores them from the DBWCTJL preferences. In both paths MyTask then
 * loads the first page of rows, since MyTask2 starts it from onPostExecute. Later pages are
 * requested by the scroll listener through onLoad, and page, total, list and isLoading are shared
 * between the scroll callbacks and the tasks.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.DbdhwctjAdapter;
import com.calsatro.skydstore.domain.Dbdhwctj;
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

public class DbdhwctjlActivity extends BaseActivity {

	/**
	 * Full URL of the totals request, and also the value saved under "URI", so a later launch with
	 * the same URL can reuse the cached totals.
	 */
	private String stat;
	private String orderAmount;
	private TextView orderAmountTxt;
	private String finishAmount;
	private TextView finishAmountTxt;
	private String unfinishAmount;
	private TextView unfinishAmountTxt;
    private TextView title;
    private ImageButton backBtn;
    private Intent intent;
    private TextView showRecord;
    private TextView totalRecord;
    /**
     * Row count reported by the server; onLoad compares the size of list against it to decide
     * whether more pages remain.
     */
    private int total;
    private ListView infoList;
    private DbdhwctjAdapter adapter;
    /**
     * Replaced as a whole by each successful MyTask result rather than changed in place.
     */
    private List<Dbdhwctj> list = new ArrayList<Dbdhwctj>();
    private Dbdhwctj wctj;
    private LayoutInflater inFlater;
    private Dialog dialog;
    /**
     * Both scroll fields are written by onScroll and read by onScrollStateChanged to detect that
     * the list end is visible.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    private int listSize;
    /**
     * Guards against starting a second page load while one is running.
     */
    private boolean isLoading;
    /**
     * Next page to request, starting at 1; it advances only when a response reports a positive
     * total.
     */
    private int page=1;
    private View footer;
    /**
     * Summary mode from the Intent: it chooses the visible columns in initView and the row fields
     * parsed in MyTask (0 ware only, 1 adds color, 2 adds color and size).
     */
    private int hzfs;
    private String epid = "1";
    /**
     * Appended straight after epid in the list URL, with no separator added.
     */
    private String key;
    private String wareNo;
    private String wareName;
    private int sortid;
    private String sizeName;
    private String colorName;
    private TextView sizeTitle;
    private TextView sizeFoot;
    private TextView colorTitle;
    private TextView colorFoot;
    private TextView totalTxt;
    private String orderType;
    private int tag;
    private String summaryway;
	private String accname;
	private String accid;
	private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wctj);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        epid = MainActivity.epid;
        accid = MainActivity.accid;
        accname = MainActivity.accname;
        // Derived from epid, so epid must be read from MainActivity first.
        key = SingatureUtil.getSingature(epid);
        //获取存在磁盘的sp
        sp = getSharedPreferences("DBWCTJL", MODE_PRIVATE);
        // getInfo must run before initView, which switches on hzfs and shows summaryway.
        getInfo();
        initView();
        // tag defaults to 1 when the extra is missing, and then the totals are always fetched
        // again.
        if(tag==1){
            new MyTask2().execute();
        }else{
            String oldstat = sp.getString("URI", "");
            // A first launch has no stored URI, so "" is compared; it never equals a non-null
            // stat, and the totals are fetched.
            if(oldstat.equals(stat)){
            	// Missing keys fall back to "0".
            	orderAmount = sp.getString("ORDERAMOUNT", "0");
            	finishAmount = sp.getString("FINISHAMOUNT", "0");
            	unfinishAmount = sp.getString("UNFINISHAMOUNT", "0");
            	
            	orderAmountTxt.setText(orderAmount);
            	finishAmountTxt.setText(finishAmount);
            	unfinishAmountTxt.setText(unfinishAmount);
            	
                // The cached path skips MyTask2 and goes straight to loading rows.
                new MyTask().execute();
            }else{
                new MyTask2().execute();
            }
        }
    }

    private void initView() {
        title = (TextView)findViewById(R.id.tv_common_title_other);
        title.setText("调拨订单完成统计");
        backBtn = (ImageButton)findViewById(R.id.img_common_back_other);
        showRecord = (TextView)findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        orderAmountTxt = (TextView) findViewById(R.id.tv_orderamount);
        finishAmountTxt = (TextView) findViewById(R.id.tv_finishamount);
        unfinishAmountTxt = (TextView) findViewById(R.id.tv_unfinishamount);
        infoList = (ListView)findViewById(R.id.infoList);
        inFlater = LayoutInflater.from(getApplicationContext());
        totalTxt = (TextView) findViewById(R.id.sunmmary_item);
        // The loading indicator inside the footer stays hidden until a scroll to the end starts a
        // load.
        footer = inFlater.inflate(R.layout.listview_footer_item,null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        // The footer counts toward the totalItemCount the scroll listener receives, so "at the
        // end" means the footer is visible.
        infoList.addFooterView(footer);
        backBtn.setOnClickListener(new myClick());
        infoList.setOnScrollListener(new myScroll());
        switch (hzfs){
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

                sizeTitle.setVisibility(View.VISIBLE);
                sizeFoot.setVisibility(View.VISIBLE);
                colorTitle.setVisibility(View.VISIBLE);
                colorFoot.setVisibility(View.VISIBLE);
                break;
            // Mode 0 also lands here, showing the summaryway text instead of extra columns.
            default:
                totalTxt.setText(summaryway);
                break;
        }
    }

    /**
     * Called from doInBackground on a worker thread, so the dialog is created on the UI thread.
     * Each call replaces the dialog field, and later dismiss calls act on whichever dialog the
     * field holds then.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(DbdhwctjlActivity.this);
                dialog.show();
            }
        });
    }
    private class myClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(v.getId()==backBtn.getId()){
                onBackPressed();
            }
        }
    }
    /**
     * Fetches the three header totals from the stat URL, shows and caches them, then starts the
     * first page load.
     */
    private class MyTask2 extends AsyncTask<String, List<String>, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // When doInBackground did not set the three fields (error message, syserror or
            // exception), whatever values they held before are shown and stored.
            orderAmountTxt.setText(orderAmount);
            finishAmountTxt.setText(finishAmount);
            unfinishAmountTxt.setText(unfinishAmount);

			sp = getSharedPreferences("DBWCTJL", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Stored next to "URI" so onCreate can restore these totals when the same stat is
			// requested again.
			editor.putString("ORDERAMOUNT", orderAmount);
			editor.putString("FINISHAMOUNT", finishAmount);
			editor.putString("UNFINISHAMOUNT", unfinishAmount);
			editor.commit(); // 提交

            dialog.dismiss();
            // The row load follows even when the totals request failed.
            new MyTask().execute();
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            // stat is used as the complete request URL, with no parameters added.
            String url = stat;
            URI uri = URI.create(url);
			// The URI is stored before the request is sent, and removed again if the response
			// cannot be read.
			sp = getSharedPreferences("DBWCTJL", MODE_PRIVATE);
			SharedPreferences.Editor uriEditor = sp.edit();
			uriEditor.putString("URI", stat);
			uriEditor.commit(); // 提交
            String result = HttpUtils.get(uri);
            try {
                JSONObject json = new JSONObject(result);
                // The check runs on the whole serialized JSON text, so the word appearing in any
                // key or value matches.
                if(json.toString().contains("syserror")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(DbdhwctjlActivity.this, accid, accname, "您的账号在另一台设备登入！");
                        }
                    });
                }else{
                    // A missing "result" throws into the catch below, which drops the stored URI.
                    int resultCount = json.getInt("result");
                    if(resultCount>0){
                        orderAmount = json.getString("TOTALAMT0");
                        finishAmount = json.getString("TOTALAMT1");
                        unfinishAmount = json.getString("TOTALAMT2");
                    }else{
                        // The server's message is shown and the dialog dismissed; the total fields
                        // keep their previous values.
                        final String msg = json.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DbdhwctjlActivity.this, msg, Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // With "URI" gone, onCreate's comparison fails on the next launch and the totals
                // are fetched again.
                sp.edit().remove("URI").commit();
            }
            return null;
        }
    }
    /**
     * Loads one page of rows and appends it to a copy of list. The copy, holding every page, is
     * returned.
     */
    private class MyTask extends AsyncTask<String, List<String>, List<Dbdhwctj>> {
        /**
         * Working copy made in onPreExecute on the UI thread; doInBackground appends only to it,
         * never to list.
         */
        private List<Dbdhwctj> rows;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            rows = new ArrayList<Dbdhwctj>(list);
        }
        @Override
        protected void onPostExecute(List<Dbdhwctj> result) {
            super.onPostExecute(result);
            // The footer indicator is hidden whether or not a page arrived.
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            // Null means there were no rows, a syserror response, or a parse failure. When no
            // rows are held, the shown count is reset to 0.
            if(result==null){
                isLoading = false;
                if(list.isEmpty()){
                    listSize=0;
                    showRecord.setText(""+ listSize);
                    totalRecord.setText(""+total);
                }
                dialog.dismiss();
            }else{
                // The returned copy already holds every earlier page plus the new one, so it
                // replaces list outright.
                list = result;
                listSize = list.size();
                // The adapter is created on the first successful page and only updated afterwards.
                if(adapter==null){
                    adapter = new DbdhwctjAdapter(DbdhwctjlActivity.this,result);
                    infoList.setAdapter(adapter);
                    showRecord.setText(""+ listSize);
                    totalRecord.setText(""+total);
                    isLoading = false;
                    dialog.dismiss();
                }else{
                    adapter.updateData(result);
                    showRecord.setText(""+ listSize);
                    totalRecord.setText(""+total);
                    isLoading = false;
                    dialog.dismiss();
                }
            }
        }

        @Override
        protected List<Dbdhwctj> doInBackground(String... params) {
            showProgressBar();
            // page is the next page to fetch and Constants.ROWS sets its size; key follows epid
            // directly.
            String url = Constants.HOST + "action=listallotorderwc"+"&page="+page+"&rows="+Constants.ROWS+"&hzfs="+hzfs+"&sortid="+sortid
                    +"&order="+orderType+"&epid="+ epid + key;
            URI uri = URI.create(url);
            String result = HttpUtils.get(uri);
            try {
                JSONObject json = new JSONObject(result);
                if(json.toString().contains("syserror")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(DbdhwctjlActivity.this, accid, accname, "您的账号在另一台设备登入！");
                        }
                    });
                }else{
                    // A total of 0 or less returns null without advancing page.
                    total = json.getInt("total");
                    if(total>0){
                        // page advances as soon as total is positive, before any row is parsed.
                        page++;
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i <array.length() ; i++) {
                            // json is reused to hold the current row object.
                            json = array.getJSONObject(i);
                            switch (hzfs) {
                                case 0:
                                    wareNo = json.getString("WARENO");
                                    wareName = json.getString("WARENAME");
                                    // The header total fields are reused as per-row scratch
                                    // values, so after a page they hold the last row's figures;
                                    // the header TextViews are not touched here.
                                    orderAmount = json.getString("AMOUNT0");
                                    finishAmount = json.getString("AMOUNT1");
                                    unfinishAmount = json.getString("AMOUNT2");

                                    // Drops the last three characters, e.g. "12.00" (length 5)
                                    // becomes substring(0, 2) = "12". A value shorter than three
                                    // characters throws, the catch below runs, and the whole page
                                    // returns null.
                                    orderAmount = orderAmount.substring(0,orderAmount.length()-3);
                                    finishAmount = finishAmount.substring(0,finishAmount.length()-3);
                                    unfinishAmount = unfinishAmount.substring(0,unfinishAmount.length()-3);

                                    wctj = new Dbdhwctj(wareName,wareNo,orderAmount,finishAmount,unfinishAmount);
                                    rows.add(wctj);
                                    break;
                                case 1:
                                    wareNo = json.getString("WARENO");
                                    wareName = json.getString("WARENAME");
                                    colorName = json.getString("COLORNAME");
                                    orderAmount = json.getString("AMOUNT0");
                                    finishAmount = json.getString("AMOUNT1");
                                    unfinishAmount = json.getString("AMOUNT2");

                                    orderAmount = orderAmount.substring(0,orderAmount.length()-3);
                                    finishAmount = finishAmount.substring(0,finishAmount.length()-3);
                                    unfinishAmount = unfinishAmount.substring(0,unfinishAmount.length()-3);

                                    // Mode 1 uses the constructor that also takes the color name.
                                    wctj = new Dbdhwctj(wareName,wareNo,colorName,orderAmount,finishAmount,unfinishAmount);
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

                                    orderAmount = orderAmount.substring(0,orderAmount.length()-3);
                                    finishAmount = finishAmount.substring(0,finishAmount.length()-3);
                                    unfinishAmount = unfinishAmount.substring(0,unfinishAmount.length()-3);

                                    // Mode 2 uses the constructor that takes both color and size
                                    // names.
                                    wctj = new Dbdhwctj(wareName,wareNo,colorName,sizeName,orderAmount,finishAmount,unfinishAmount);
                                    rows.add(wctj);
                                    break;
                                // Other modes add no rows, but page has already advanced and the
                                // unchanged copy is returned.
                                default:
                                    break;
                            }
                        }
                        // Returns every row held so far, not only this page.
                        return rows;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * When list.size() equals total, isLoading stays true (the scroll listener set it), so later
     * scrolls start no load; otherwise the next page is requested.
     */
    private void onLoad() {
        if(list.size()==total){

            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        }else{
            new MyTask().execute();
        }
    }
    private class myScroll implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Position just past the last visible item, e.g. first 10 + visible 11 = 21, which
            // equals totalItemCount 21 (20 rows plus footer) when the end is reached.
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            DbdhwctjlActivity.this.totalItemCount = totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A load starts only once scrolling stops with the last item, the footer, in view.
            if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
                if (isLoading) {
                    // 当前处于加载状态,跳过加载.
                } else {
                    // Set before onLoad so repeated idle events cannot start a second task;
                    // MyTask's onPreExecute sets it again.
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                    onLoad();
                }
            }
        }

    }
    /**
     * Missing extras default to hzfs 0, sortid 1 and tag 1; stat, order and summaryway stay null.
     */
    private void getInfo() {
        intent = getIntent();
        stat = intent.getStringExtra("stat");
        Log.v("msg","stat...."+stat);
        hzfs = intent.getIntExtra("hzfs",0);
        sortid = intent.getIntExtra("sortid",1);
        orderType = intent.getStringExtra("order");
        tag = intent.getIntExtra("tag",1);
        summaryway = intent.getStringExtra("summaryway");
    }
}
