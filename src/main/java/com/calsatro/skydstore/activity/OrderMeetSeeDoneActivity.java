/*
 * Shows a paged, sortable summary of ordered goods for one order meeting, optionally narrowed to a
 * single dealer account. Each fetch runs through MyTask, which builds the query from the shared
 * fields page, sort, order, date, accid and omid, then parses a caret-separated summary and a page
 * of rows. Sort and order radio changes, the dealer broadcast and the clear button all reset page
 * to 1, clear the adapter and start a fresh MyTask. Scrolling to the footer while idle calls
 * onLoad, which fetches the next page until list holds total rows. Tapping a row opens the detail
 * screen with formatted amounts.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.OrderMeetTotalAdapter;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.domain.Mybuy;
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

public class OrderMeetSeeDoneActivity extends Activity implements OnScrollListener {

    /**
     * Scratch values for the row being parsed, plus the summary strings (quantity, money, SKC
     * count) that showNumber writes into the header.
     */
    private String codeName, amount,rateAMT,rateCUR,curr,moneyStr,skcStr,numStr;
    private TextView title2,showRecord,totalRecord,numTxt,moneyTxt;
    private TextView skcTxt;
    private Kcjgfx jgfx;
    private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
    private OrderMeetTotalAdapter adapter;
    public ListView listView;

    /**
     * accid's "1" is only a placeholder; onCreate replaces it from MainActivity and, when tag is
     * 0, from the intent. key is appended unchanged to every request URL.
     */
    private String url, epid, key, accid = "1", accname,sort = "wareno",order = "asc";
    /**
     * page is the next page to request and grows by one after each parsed response. date 1 queries
     * by omid alone, while date 2 also sends accid. fromtag selects the extras added on item click
     * (77 or 88).
     */
    private int total, page = 1,date=1,fromtag=1;

    private EditText jxsTxt_jxchz;
    private ImageButton jxsBtn_zb,clearBtn;
    private View footer;
    /**
     * Filled by onScroll and compared in onScrollStateChanged to detect that the footer row has
     * come into view.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    private LayoutInflater inflater;
    /**
     * Blocks a second page load while one is pending; MyTask sets it on start and clears it in
     * onPostExecute.
     */
    private boolean isLoading;
    private int listSize;
    private Dialog dialog;

    private RadioGroup rgGroupone,rgGrouptwo;
    private RadioButton warenoRb,numberRb,moneyRb,upRb,downRb;
    private Intent intent;
    private AQuery aQuery;
    private String omid,jxsString,sumStr;
    /**
     * Tag extra from the caller: 0 opens with a fixed dealer and hides the picker buttons, and 1
     * hides the dealer bar entirely.
     */
    private int flagtag;
    private RelativeLayout ll01;
    private int jxstag=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**去除标题*/
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_meet_see_total_meet);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        aQuery = new AQuery(this);
        // Must run before the signature and URL are built, because key is derived from epid and
        // every query depends on it.
        accid = MainActivity.accid;
        accname = MainActivity.accname;
        epid = MainActivity.epid;
        key  = SingatureUtil.getSingature(epid);
        fromtag = getIntent().getIntExtra("fromtag",1);
        Log.v("lk", fromtag+"");

        omid = getIntent().getStringExtra("guestid");
        flagtag = getIntent().getIntExtra("tag",11);
        // With tag 0 the caller supplies the dealer, and date defaults to 2 so the first query is
        // already filtered by that accid.
        if (flagtag==0){
            accid = getIntent().getStringExtra("accid");
            jxsString = getIntent().getStringExtra("accname");
            date = getIntent().getIntExtra("date",2);
        }
        Log.v("lk", flagtag+"");

        // initView launches the first MyTask before initlitener attaches the radio listeners, so
        // the layout's default checks never trigger a duplicate fetch.
        initView();
        initlitener();
        registerBroadcast();
    }

    private void initView() {
        title2 = (TextView) findViewById(R.id.tv_common_title_other);
        title2.setText("订货商品汇总");
        jxsBtn_zb = (ImageButton) findViewById(R.id.imgBtn_jxs_jxchz);
        clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
        jxsTxt_jxchz = (EditText) findViewById(R.id.et_jxs_jxchz);
        ll01 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        // Tag 0 shows the preset dealer name as read-only by hiding the picker and clear buttons.
        // Other tag values besides 0 and 1 keep the layout's default visibility.
        if (flagtag==0){
            jxsTxt_jxchz.setText(jxsString);
            jxsBtn_zb.setVisibility(View.GONE);
            clearBtn.setVisibility(View.GONE);
            ll01.setVisibility(View.VISIBLE);
        }else if (flagtag==1){
            ll01.setVisibility(View.GONE);
        }
        skcTxt = (TextView) this.findViewById(R.id.sortName1);
        rgGroupone  = (RadioGroup) findViewById(R.id.rgb_sex);
        rgGrouptwo  = (RadioGroup) findViewById(R.id.rgb_sex2);
        warenoRb = (RadioButton) findViewById(R.id.rdb_man_gv_no);
        numberRb = (RadioButton) findViewById(R.id.rdb_man_gv_a);
        moneyRb = (RadioButton) findViewById(R.id.rdb_woman_gv_a);
        upRb = (RadioButton) findViewById(R.id.rdb_man_gv_up);
        downRb = (RadioButton) findViewById(R.id.rdb_man_gv_down);
        numTxt = (TextView) findViewById(R.id.textView6d1);
        moneyTxt = (TextView) findViewById(R.id.textView71);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        listView = (ListView) findViewById(R.id.infoList);
        inflater = LayoutInflater.from(getApplicationContext());
        // The footer is added as a list footer with no data, so it counts in totalItemCount and
        // getItemAtPosition returns null for it.
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        listView.addFooterView(footer);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new MyItemClick());

        // Derives the starting sort key and direction from whichever radio buttons the layout
        // checks; the field defaults apply if none is checked.
        if(numberRb.isChecked()){
            sort = "amount";
        }else if(moneyRb.isChecked()){
            sort = "retailcurr";
        }else if(warenoRb.isChecked()){
            sort = "wareno";
        }

        if(upRb.isChecked()){
            order = "asc";
        }else if(downRb.isChecked()){
            order = "desc";
        }

        Log.v("lk", "omid是"+omid);
        Log.v("lk", "sort是"+sort);
        Log.v("lk", "order是" + order);

        new MyTask().execute();


        jxsTxt_jxchz.setOnClickListener(new MyClick());
        clearBtn.setOnClickListener(new MyClick());
        jxsBtn_zb.setOnClickListener(new MyClick());

    }

    private void initlitener(){
        rgGroupone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch refetches only when the sort key actually changes. It clears the
                // adapter and restarts at page 1, so pages under the old sort are not mixed with
                // the new one.
                if(checkedId==R.id.rdb_man_gv_a){
                    if(!sort.equals("amount")) {
                        if(adapter!=null)adapter.clear();
                        sort = "amount";
                        page = 1;
                        new MyTask().execute();
                    }
                }else if(checkedId==R.id.rdb_woman_gv_a){
                    if(!sort.equals("retailcurr")) {
                        if(adapter!=null)adapter.clear();
                        sort = "retailcurr";
                        page = 1;
                        new MyTask().execute();
                    }
                }else if(checkedId == R.id.rdb_man_gv_no){
                    if(!sort.equals("wareno")) {
                        if(adapter!=null)adapter.clear();
                        sort = "wareno";
                        page = 1;
                        new MyTask().execute();
                    }
                }
            }
        });

        rgGrouptwo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same pattern for sort direction: re-checking the current direction does nothing.
                if(checkedId==R.id.rdb_man_gv_up){
                    if(!order.equals("asc")) {
                        if(adapter!=null)adapter.clear();
                        order = "asc";
                        page = 1;
                        new MyTask().execute();
                    }
                }else if(checkedId == R.id.rdb_man_gv_down){
                    if(!order.equals("desc")) {
                        if(adapter!=null)adapter.clear();
                        order = "desc";
                        page = 1;
                        new MyTask().execute();
                    }
                }
            }
        });
        // Closes the screen with the right-slide animation pair used for backing out.
        aQuery.id(R.id.img_common_back_other).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderMeetSeeDoneActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
            }
        });

    }

    /**
     * Registered in onCreate and paired with unregisterReceiver in onDestroy, so the receiver
     * lives exactly as long as the activity.
     */
    public void registerBroadcast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_modimybuyName");
        registerReceiver(MReceiver,intentFilter);
    }
    private BroadcastReceiver MReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A chosen dealer arrives as a serialized Mybuy. It switches the query to date 2 with
            // that accid, shows the clear button, and reloads from page 1.
            if (intent.getAction().equals("action_modimybuyName")){
                Mybuy mybuy = (Mybuy) intent.getSerializableExtra("mybuy");
                accid = mybuy.getAccid();
                Log.v("lk", accid);
                String jxsname = mybuy.getCustname();
                Log.v("lk", jxsname);
                jxsTxt_jxchz.setText(jxsname);
                page = 1;
                date=2;
                clearBtn.setVisibility(View.VISIBLE);
                if (adapter!=null)adapter.clear();
                new MyTask().execute();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(MReceiver);
    }

    /**
     * Called with isLoading already true. When every row is loaded it stops, hides the footer and
     * shows a toast; otherwise it requests page number page, which the last parse already
     * advanced.
     */
    private void onLoad() {

        if (list.size()==total){
            isLoading = false;
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        }else{
            new MyTask().execute();
        }

    }
    /**
     * 显示progressbar
     */
    public void showProgressBar() {
        // doInBackground calls this off the main thread, so the dialog is created and shown on the
        // UI thread. onPostExecute dismisses it and nulls the field.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(OrderMeetSeeDoneActivity.this);
                dialog.show();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling stops with the last visible index equal to the item count, for
        // example 0 + 12 visible against 12 items including the footer.
        if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only records positions; the load decision waits for the idle state so a fling does not
        // trigger several fetches.
        this.lastVisibleItem = firstVisibleItem+visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    /**
     * list 数据分析显示
     */
    private void showNumber(){

        // listSize is the number of rows loaded so far, and total is the server's overall count
        // parsed from the summary.
        showRecord.setText(listSize+"");
        totalRecord.setText(total+"");
        numTxt.setText(numStr);
        skcTxt.setText(skcStr);
        if (moneyStr == null) {
            return;
        }
        // Pads money to two decimals: "5600.5" has one digit after the point and becomes
        // "5600.50", and "5600" becomes "5600.00". A value with three or more decimals leaves
        // moneyTxt unchanged.
        int bitPos = moneyStr.indexOf(".");
        if(bitPos>=0){
            int numOfBits = moneyStr.length()-bitPos-1;
            if(numOfBits == 1){
                moneyTxt.setText(moneyStr+"0");
            }else if(numOfBits==2){
                moneyTxt.setText(moneyStr);
            }
        }else{
            moneyTxt.setText(moneyStr+".00");
        }
    }

    /**
     * * 查询订货商品汇总
     */
    class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {

        /**
         * Starts as a copy of the rows already loaded, so each fetched page is appended and the
         * whole list is handed back to the adapter.
         */
        private List<Kcjgfx> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            rows = new ArrayList<Kcjgfx>(list);
        }

        @Override
        protected void onPostExecute(List<Kcjgfx> result) {
            super.onPostExecute(result);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            // A null result means a failed or empty fetch. Loaded rows stay as they were, listSize
            // drops to 0 only when nothing is loaded, and the counters are refreshed either way.
            if (result == null) {
                if (list.isEmpty()) {
                    listSize = 0;
                }
                showNumber();
                isLoading = false;

            } else {
                // The first successful fetch creates the adapter; later fetches, including reloads
                // after a sort or dealer change, pass the full accumulated list to updateData.
                list = result;
                listSize = list.size();
                if (adapter == null) {
//链接到adapter
                    adapter = new OrderMeetTotalAdapter(OrderMeetSeeDoneActivity.this,
                            result);
                    listView.setAdapter(adapter);
                    showNumber();
                    isLoading = false;
                } else {
                    adapter.updateData(result);
                    showNumber();
                    isLoading = false;
                }
            }

        }

        @Override
        protected List<Kcjgfx> doInBackground(String... params) {
            showProgressBar();

            // Only dates 1 and 2 build a URL. Page, rows per page, sort and order are always sent,
            // and date 2 adds the dealer's accid.
            if (date == 1) {
                url = Constants.HOST + "action=listomdetailtotal&page=" + page + "&rows=" + Constants.ROWS + "&sort=" + sort + "&order=" + order + "&omid=" + omid + key;
            } else if (date == 2) {
                url = Constants.HOST + "action=listomdetailtotal&page=" + page + "&rows=" + Constants.ROWS + "&sort=" + sort + "&order=" + order + "&accid=" + accid + "&omid=" + omid + key;
            }
            Log.v("lk",url);
            URI uri = URI.create(url);
            try {
                String info = HttpUtils.get(uri);
                JSONObject json = new JSONObject(info);
                Log.v("info", json.toString());
                // Any "syserror" in the response shows a prompt that the account signed in on
                // another device. Control then falls through to the final return, so the result is
                // null.
                if (json.toString().contains("syserror")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(OrderMeetSeeDoneActivity.this, accid, accname, "您的账号在另一台设备登入！");
                        }
                    });
                } else {
                    // The summary is caret-separated as count^quantity^money^skc. For example,
                    // "120^340^5600.5^18" gives total 120, numStr "340", moneyStr "5600.5" and
                    // skcStr "18". An empty summary is treated as no data.
                    String dataStr = json.getString("total");
                    if (!dataStr.equals("")) {
                        // page advances only once the response has a summary, so a failed request
                        // retries the same page on the next load.
                        page++;
                        String[] dataString = dataStr.split("\\^");
                        total = Integer.valueOf(dataString[0]);
                        sumStr = dataString[0];
                        numStr = dataString[1];
                        moneyStr = dataString[2];
                        skcStr = dataString[3];
                        Log.v("lk","到了这一步");
                        Log.v("lk","==sumStr==="+sumStr);
                        Log.v("lk","==numStrr==="+numStr);
                        Log.v("lk","==moneyStr==="+moneyStr);
                        JSONArray ja = json.getJSONArray("rows");
                        for (int i = 0; i < ja.length(); i++) {
                            // Reuses json for each row object; the summary has already been read,
                            // so the outer object is no longer needed.
                            json = ja.getJSONObject(i);
                            codeName = json.getString("WARENO");
                            amount = json.getString("AMOUNT");
                            rateAMT = json.getString("RETAILSALE");
                            curr = json.getString("RETAILCURR");
                            rateCUR = json.getString("WAREID");
                            String warename = json.getString("WARENAME");
                            String imgURL = json.getString("IMAGENAME");
                            jgfx = new Kcjgfx(codeName, amount, rateAMT, curr, rateCUR);
                            jgfx.setSkc(warename);
                            jgfx.setImageurl(imgURL);

                            rows.add(jgfx);
                        }
                        return rows;
                    } else {
                        return null;
                    }
                }
            } catch (Exception e) {
                // Network, URI and JSON errors all end here and yield null, which onPostExecute
                // treats like an empty response.
                e.printStackTrace();
            }
            return null;
        }

    }

    class MyItemClick implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//得到当前对应子项的Bean,
            // Returns null for the footer row, which has no data, so tapping it does nothing.
            jgfx = (Kcjgfx) listView.getItemAtPosition(position);
            if (jgfx == null) {
                return;
            }
//position 是点击对应子项的位置,启动一个显示详细信息的Activity
            Intent intent = new Intent(OrderMeetSeeDoneActivity.this,
                    OrderMeetTotalDetailActivity.class);
            intent.putExtra("wareid", jgfx.getRetailRadio());
            intent.putExtra("omid",omid);
            // Caller tag 77 marks the detail request with "aa". Tag 88 marks it with "bb" and also
            // passes the dealer accid; other tags add neither.
            if (fromtag==77){
                intent.putExtra("value","aa");
            }else if (fromtag==88){
                intent.putExtra("value","bb");
                intent.putExtra("accid",accid);
            }
            intent.putExtra("position", position);
            String moneyStr = jgfx.getRetail();
            // Same two-decimal padding as showNumber: "12.5" is sent as "12.50" and "12" as
            // "12.00". With more than two decimals no "curr" extra is added.
            int bitPos = moneyStr.indexOf(".");
            if(bitPos>=0){
                int numOfBits = moneyStr.length()-bitPos-1;
                if(numOfBits == 1){
                    intent.putExtra("curr",jgfx.getRetail()+"0");
                }else if(numOfBits==2){
                    intent.putExtra("curr",jgfx.getRetail());
                }
            }else{
                intent.putExtra("curr",jgfx.getRetail()+".00");
            }
            intent.putExtra("wareno", jgfx.getSortName());
            intent.putExtra("warename", jgfx.getSkc());
            intent.putExtra("number", jgfx.getNumber());
            // Pads the second amount the same way for the "allmoney" extra; values with more than
            // two decimals are omitted.
            moneyStr = jgfx.getNumberRatio();
            bitPos = moneyStr.indexOf(".");
            if(bitPos>=0){
                int numOfBits = moneyStr.length()-bitPos-1;
                if(numOfBits == 1){
                    intent.putExtra("allmoney",jgfx.getNumberRatio()+"0");
                }else if(numOfBits==2){
                    intent.putExtra("allmoney",jgfx.getNumberRatio());
                }
            }else{
                intent.putExtra("allmoney",jgfx.getNumberRatio()+".00");
            }
            intent.putExtra("tag",1);
            Log.v("lk","=======跳转前omid==="+omid);
            Log.v("lk","=======跳转前wareid==="+jgfx.getNumber());

            startActivity(intent);

        }
    }

    private class MyClick implements OnClickListener{
        @Override
        public void onClick(View v) {
            // The picker opens the dealer search with request code 1. Clear removes the dealer
            // filter by returning to date 1 and reloads from page 1.
            switch (v.getId()) {
                case R.id.imgBtn_jxs_jxchz:
                    intent = new Intent();
                    intent.putExtra("accid", accid);
                    intent.putExtra("omid",omid);
                    intent.setClass(OrderMeetSeeDoneActivity.this, OrderMeetBuyHelpActivity.class);
                    startActivityForResult(intent,1);
                    break;
                case R.id.img_common_delete:
                    jxsTxt_jxchz.setText("");
                    page = 1;
                    date=1;
                    clearBtn.setVisibility(View.GONE);
                    if (adapter!=null)adapter.clear();
                    new MyTask().execute();
                    break;
                default:
                    break;
            }
        }
    }
}
