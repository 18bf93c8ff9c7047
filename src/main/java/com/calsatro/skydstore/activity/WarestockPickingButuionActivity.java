/*
 * Lists the lines of one note for picking, loading them page by page from the server and letting
 * the user filter, search, open a line or close out the picking. onCreate takes the note from the
 * launching Intent and starts MyTask, which builds a warepeimchecksumlist request from the shared
 * fields page, cxfs, param and noteNumber, appends the parsed rows to those already in list2 and
 * hands the whole list to the adapter. The filter radios, search and clear buttons reset page to 1
 * before a new MyTask, while MyScroll asks for the next page. The options popup sends
 * changewarepeihbyid with opid in slipeNowDown.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.WarestockwpAdapter;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WarestockPickingButuionActivity extends FragmentActivity {
    private ListView WareouthList;
    private String noteNumber;
    private IntentFilter filter;
    /**
     * Set while a MyTask is pending or when a scroll-triggered load starts, and cleared in
     * onPostExecute; MyScroll checks it so one stop at the bottom of the list does not start two
     * loads.
     */
    private boolean isLoading;
    private RadioButton warenoRb;
    /**
     * Next page to request; doInBackground increments it after each page whose total is at least
     * 1, and every filter change, search, clear or reload resets it to 1.
     */
    private int page = 1;
    private TextView totalRecord;
    private TextView showRecord;
    private ImageButton findBtn;
    private EditText searchTxt;
    private List<Wareouth> list = new ArrayList<Wareouth>();
    private WarestockwpAdapter adapter;
    /**
     * Search text sent as findbox; it is only taken from searchTxt when the find or clear button
     * is pressed, so typing alone does not change the query.
     */
    private String param;
    /**
     * Written by onScroll and compared with lastVisibleItem in onScrollStateChanged; both counts
     * include the footer view.
     */
    private int totalItemCount;
    private int lastVisibleItem;
    private ImageButton clearBtn;
    /**
     * Filter code sent as cxfs: the four radios map to 0, 1, 2 and 3, and 3 is also the value used
     * before any radio is changed, so the first load uses it.
     */
    private int cxfs = 3;
    private ImageButton imgBtn_options;
    private ImageButton backBtn;
    private TextView tv_title;
    private int listSize;
    /**
     * Row count reported by the server, taken from the text before the first '^' of the total
     * field; onLoad compares it with the loaded count to decide whether more pages exist.
     */
    private int total;
    private RadioButton numberRb;
    private RadioButton moneyRb;
    private String accid = "1";
    private String accname;
    private String epid;
    private String key;
    private View footer;
    private LayoutInflater flater;
    /**
     * Rows loaded so far; each MyTask copies it in onPreExecute and appends the new page, so every
     * result holds the earlier pages plus the new one.
     */
    ArrayList<Wareouth> list2 = new ArrayList<Wareouth>();
    /**
     * Note passed in by the caller under 'wareouth'; its note number scopes the list query, and
     * its id and number scope the changewarepeihbyid request.
     */
    private Wareouth wareouths;
    private Dialog dialog;
    /**
     * Operation code for slipeNowDown: 5 from the finish entry and 4 from the stop entry of the
     * popup; it is set on the UI thread before the worker thread reads it.
     */
    private int opid;
    private Intent intent;
    /**
     * 0 unless the caller passed entertag; with 0, flattag and stat are read and sent back as 'bb'
     * and stat when leaving this screen.
     */
    private int entertag;
    private String flattag;
    private String stat;
    private TextView tv_first;
    private TextView tv_second;
    private TextView tv_third;
    private PopupWindow mPopupWindow;
    private RelativeLayout re_commit;
    private RelativeLayout re_quit;
    private RelativeLayout re_zairu;
    private RadioGroup rgGroupone;
    private RelativeLayout re_jiezhang;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MainActivity's static accid, accname and epid must already be set, and the Intent must
        // carry a Wareouth under 'wareouth', since its note number is read before any view exists.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_warestock_picking_butuion);
        MyApplication.listActivity.add(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        accid = MainActivity.accid;
        accname = MainActivity.accname;
        epid = MainActivity.epid;
        // doInBackground recomputes key before each request, so this first value is replaced
        // before it is used.
        key = SingatureUtil.getSingature(epid);
        //点击进来的时候，的数据
        wareouths = (Wareouth) getIntent().getSerializableExtra("wareouth");
        noteNumber = wareouths.getNoteno();
        // initView must run before setListener because the listeners are attached to views it
        // looks up; the first MyTask then loads page 1 with cxfs 3.
        initView();
        setListener();
        new MyTask().execute();
    }

    private void setListener() {
        WareouthList.setOnScrollListener(new MyScroll());
        WareouthList.setOnItemClickListener(new MyItemClick());
        searchTxt.addTextChangedListener(new MyWatcher());
        // Re-checking the active filter does nothing; a different one clears the adapter, resets
        // page to 1 and reloads with its cxfs code.
        rgGroupone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbt_filter_uncommit) {
                    if (cxfs != 0) {
                        if (adapter != null) {
                            adapter.clear();
                        }
                        cxfs = 0;
                        page = 1;
                        new MyTask().execute();
                    }

                } else if (checkedId == R.id.rbt_filter_committed) {
                    if (cxfs != 1) {
                        if (adapter != null) {
                            adapter.clear();
                        }
                        cxfs = 1;
                        page = 1;
                        new MyTask().execute();
                    }
                } else if (checkedId == R.id.rbt_filter_all) {

                    if (cxfs != 2) {
                        if (adapter != null) {
                            adapter.clear();
                        }
                        cxfs = 2;
                        page = 1;
                        new MyTask().execute();
                    }
                } else if (checkedId == R.id.rbt_filter_weifahuo) {

                    if (cxfs != 3) {
                        if (adapter != null) {
                            adapter.clear();
                        }
                        cxfs = 3;
                        page = 1;
                        new MyTask().execute();
                    }
                }
            }
        });
    }

    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_common_title_option);
        tv_title.setText("开始捡货");
        backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
        imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
        rgGroupone = (RadioGroup) findViewById(R.id.rdg_filter);
        Intent it = getIntent();
        warenoRb = (RadioButton) findViewById(R.id.rbt_filter_uncommit);
        entertag = it.getIntExtra("entertag", 0);
        Log.v("lk", entertag + "");
        // flattag and stat are only read when no entertag came in; they are forwarded to the
        // detail screen and back to WarestockPickingActivity.
        if (entertag == 0) {
            flattag = it.getStringExtra("flattag");
            stat = it.getStringExtra("stat");
        }
        numberRb = (RadioButton) findViewById(R.id.rbt_filter_committed);
        moneyRb = (RadioButton) findViewById(R.id.rbt_filter_all);
        findBtn = (ImageButton) findViewById(R.id.img_common_find);
        clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        searchTxt = (EditText) findViewById(R.id.et_quick_search);
        WareouthList = (ListView) findViewById(R.id.lv_wareouth_add_add);
        flater = LayoutInflater.from(getApplicationContext());
        // The footer is added as a bare view, so its list item is null and MyItemClick returns
        // early for it; load_layout starts hidden and is shown only while a scroll-triggered page
        // loads.
        footer = flater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        WareouthList.addFooterView(footer);
        backBtn.setOnClickListener(new MyClick());
        clearBtn.setOnClickListener(new MyClick());
        findBtn.setOnClickListener(new MyClick());
        // The popup is built on the first tap and reused afterwards.
        imgBtn_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getPopuoWindowInstance();
                mPopupWindow.showAsDropDown(imgBtn_options);
            }
        });
    }

    class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Back, clear and find share one listener and are told apart by view id.
            if (v.getId() == backBtn.getId()) {
                // Returns to the picking list with value 1, plus flattag 'bb' and stat when
                // entertag is 0; onKeyDown and a successful slipeNowDown build the same Intent.
                Intent it = new Intent(WarestockPickingButuionActivity.this, WarestockPickingActivity.class);
                if (entertag == 0) {
                    it.putExtra("flattag", "bb");
                    it.putExtra("stat", stat);
                }
                it.putExtra("value", 1);
                startActivity(it);
                finish();
            }
            if (v.getId() == clearBtn.getId()) {

                // Clearing the text also fires MyWatcher, which hides the clear button; param then
                // becomes empty, so the reload sends no findbox.
                searchTxt.setText("");
                param = searchTxt.getText().toString();
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new MyTask().execute();
            }
            if (v.getId() == findBtn.getId()) {

                param = searchTxt.getText().toString();
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new MyTask().execute();
            }
        }
    }

    /**
     * Loads one page: onPreExecute runs on the UI thread, doInBackground on a worker and
     * onPostExecute back on the UI thread. The result is null after a syserror reply, a total
     * below 1 or any exception.
     */
    class MyTask extends AsyncTask<String, Void, ArrayList<Wareouth>> {
        private ArrayList<Wareouth> rows;

        @Override

        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // A copy rather than list2 itself, so appending rows in doInBackground does not touch
            // list2.
            rows = new ArrayList<Wareouth>(list2);


        }

        @Override
        protected void onPostExecute(ArrayList<Wareouth> result) {
            super.onPostExecute(result);
            // The dialog is the one showProgressBar posted from doInBackground; it is cancelled
            // and dropped here whatever the outcome.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
            // isLoading is cleared whether or not rows arrive, so MyScroll can ask for another
            // page after a null result.
            if (result != null) {
                // list, list2 and the adapter data all become this result, so the next page builds
                // on it; listSize is the count of all pages loaded, e.g. 20 after page 1 and 40
                // after page 2 with pages of 20 rows.
                list = result;
                list2 = result;
                listSize = result.size();
                // The first result creates the adapter; later ones go through onDataChange.
                if (adapter == null) {
                    adapter = new WarestockwpAdapter(WarestockPickingButuionActivity.this, result);
                    WareouthList.setAdapter(adapter);
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");

                    isLoading = false;

                } else {
                    adapter.onDataChange(result);
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");

                    isLoading = false;
                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                }

            } else {
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            }

        }

        @Override
        protected ArrayList<Wareouth> doInBackground(String... params) {

            // The signature is rebuilt for every request and appended last to the query.
            key = SingatureUtil.getSingature(epid);
            // Called from the worker thread, so the dialog is created through runOnUiThread.
            showProgressBar();
            String path;
            // Without search text the findbox parameter is left out of the query.
            if (TextUtils.isEmpty(param)) {

                path = Constants.HOST + "action=warepeimchecksumlist" + "&page=" + page + "&rows=" + Constants.ROWS + "&noteno=" + noteNumber + "&accid=" + accid + "&cxfs=" + cxfs + key;

            } else {

                // the search text goes into the query string, so it is encoded
                String findbox;
                try {
                    // Spaces and '&' in the search would otherwise break the query string; e.g. 'a
                    // b' becomes 'a+b'.
                    findbox = URLEncoder.encode(param, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    findbox = param;
                }
                path = Constants.HOST + "action=warepeimchecksumlist" + "&page=" + page + "&rows=" + Constants.ROWS + "&noteno=" + noteNumber + "&accid=" + accid + "&cxfs=" + cxfs + "&findbox=" + findbox + key;
            }

            Log.v("lk", path);
            try {
                URI uri = URI.create(path);
                String string = HttpUtils.get(uri);
                JSONObject json = new JSONObject(string);
                String mString = json.toString();
                // A syserror reply is shown in a prompt dialog and the task returns null, leaving
                // page unchanged.
                if (mString.contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ShowDialog.showPromptDialog(WarestockPickingButuionActivity.this, accid, accname, syserror);
                        }
                    });
                } else {
                    Log.v("lk", json.toString());
                    String totalText = json.getString("total");
                    // Only the part before the first '^' is parsed, e.g. '35^120' gives 35; a
                    // non-numeric first part throws and lands in the catch below.
                    String[] mTotal = totalText.split("\\^");
                    total = Integer.parseInt(mTotal[0]);
                    // page advances only when the server reports rows; a total of 0 returns null
                    // and keeps page as it is.
                    if (total >= 1) {
                        page++;

                        JSONArray jsonArray = json.getJSONArray("rows");


                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String wareid = obj.getString("WAREID");
                            String wareno = obj.getString("WARENO");
                            String warename = obj.getString("WARENAME");
                            String imageurl = obj.getString("IMAGENAME0");
                            String number1 = obj.getString("AMOUNT");
                            // AMOUNT, FACTAMT and BALAMT are cut at their last '.', e.g. '12.00'
                            // becomes '12'; a value without '.' makes substring throw, and the
                            // whole page is then dropped through the catch.
                            String number = number1.substring(0, number1.lastIndexOf("."));
                            String discount = obj.getString("COLORNAME");
                            String price1 = obj.getString("FACTAMT");
                            String price = price1.substring(0, price1.lastIndexOf("."));
                            String price0 = obj.getString("LOCALE");
                            String curr1 = obj.getString("BALAMT");
                            String curr = curr1.substring(0, curr1.lastIndexOf("."));
                            String handno = obj.getString("UNITS");
                            String saleid = obj.getString("SALEID");
                            String colorid = obj.getString("COLORID");

                            // SALEID is stored with setGuazhang and COLORID with setFreecurr;
                            // MyItemClick reads getGuazhang and getFreecurr for its 'saleid' and
                            // 'colorid' extras.
                            Wareouth wareouth = new Wareouth(wareid, wareno, warename, imageurl, number, discount, price, price0);
                            wareouth.setCustname(curr);
                            wareouth.setBalcent(handno);
                            wareouth.setGuazhang(saleid);
                            wareouth.setFreecurr(colorid);
                            rows.add(wareouth);
                        }
                        return rows;

                    }

                }

            } catch (Exception e) {
                // Any failure, including JSON and number parsing errors, is reported to the user
                // as a network problem.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
                Log.v("info", ".........json解析异常......e.......");
            }
            return null;
        }
    }

    /**
     * Only refreshes the counters and shows or hides the clear button; searching waits for the
     * find button.
     */
    class MyWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            showRecord.setText(listSize + "");
            totalRecord.setText(total + "");

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString();
            if (str.length() > 0) {
                clearBtn.setVisibility(View.VISIBLE);
            } else {
                clearBtn.setVisibility(View.GONE);
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {


        }
    }

    class MyScroll implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fires when scrolling stops with the last item, the footer, in view: with 20 rows
            // plus the footer, totalItemCount is 21, and first visible 15 with 6 visible gives
            // lastVisibleItem 21.
            if (totalItemCount == lastVisibleItem && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
                if (!isLoading) {
                    // Set before onLoad so a second idle event cannot start another load;
                    // onPostExecute clears it.
                    isLoading = true;

                    footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                    onLoad();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            WarestockPickingButuionActivity.this.totalItemCount = totalItemCount;

        }
    }

    class MyItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions include the footer, whose item is null.
            Wareouth wareouth = (Wareouth) WareouthList.getItemAtPosition(position);
            if (wareouth == null) {
                return;
            }
            Intent intent = new Intent(WarestockPickingButuionActivity.this, WarestockPickingButuiondetialActivity.class);
            intent.putExtra("wareid", wareouth.getNoteid());
            intent.putExtra("saleid", wareouth.getGuazhang());
            intent.putExtra("colorid", wareouth.getFreecurr());
            intent.putExtra("colorname", wareouth.getTotalamt());
            intent.putExtra("wareno", wareouth.getNoteno());
            intent.putExtra("warename", wareouth.getNotedate());
            intent.putExtra("noteno", noteNumber);
            // noteNumber and cxfs let the detail screen work with the same note and filter as this
            // list.
            intent.putExtra("cxfs", cxfs);
            intent.putExtra("yingjian", wareouth.getStatetag());
            intent.putExtra("yijian", wareouth.getTotalcurr());
            intent.putExtra("chaer", wareouth.getCustname());
            intent.putExtra("huowei", wareouth.getHousename());
            intent.putExtra("imageurl", wareouth.getOperant());
            intent.putExtra("wareouth", wareouth);
            // Without flattag the detail screen gets entertag 1; otherwise it gets 'bb' and stat,
            // matching how this screen was entered.
            if (TextUtils.isEmpty(flattag)) {
                intent.putExtra("entertag", 1);
            } else {
                intent.putExtra("flattag", "bb");
                intent.putExtra("stat", stat);
            }
            // Request code 1; onActivityResult reloads the list when the detail screen returns
            // result code 5.
            startActivityForResult(intent, 1);
        }
    }

    private void onLoad() {
        // Stops when the loaded count equals the server total, e.g. 40 of 40; otherwise the next
        // page is fetched with the current page, cxfs and param.
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    /**
     * Keeps the first of each group of equal Wareouth items in their original order, judged by
     * Wareouth's equals and hashCode, then rewrites the given list in place and returns that same
     * list; an empty list stays empty.
     */
    private List<Wareouth> removeRepetition(List<Wareouth> list) {
        List<Wareouth> newList = new ArrayList<Wareouth>();
        HashSet<Wareouth> set = new HashSet<Wareouth>();
        Iterator<Wareouth> ite = list.iterator();
        while (ite.hasNext()) {
            Wareouth vip = ite.next();
            if (set.add(vip)) {
                newList.add(vip);
            }
        }
        list.clear();
        list.addAll(newList);
        return list;
    }

    /**
     * Creates a new loading dialog on each call and stores it in dialog, which onPostExecute and
     * slipeNowDown dismiss.
     */
    public void showProgressBar() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(WarestockPickingButuionActivity.this);
                dialog.show();
            }
        });


    }

    /**
     * Builds the popup once; on later calls an open popup is dismissed first, and the caller then
     * shows it below the options button.
     */
    private void getPopuoWindowInstance() {
        if (mPopupWindow != null) {

            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }


        } else {
            initPopupWindow();
        }
    }

    private void initPopupWindow() {
        final View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window_warestock, null);
        mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popuwindow外部可点击
        mPopupWindow.setOutsideTouchable(true);
        //让popuwindow获取焦点
        mPopupWindow.setFocusable(true);
        //设置popuwindow外部颜色，很透明
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        re_jiezhang = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_jiezhang);
        re_commit = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_commons_commit);
        re_quit = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_commons_quit);
        re_zairu = (RelativeLayout) popupWindow.findViewById(R.id.re_wareouth_commons_zairu);
        // Of the four entries, quit is shown and commit and zairu are hidden; jiezhang keeps the
        // visibility set in the layout.
        re_quit.setVisibility(View.VISIBLE);
        re_commit.setVisibility(View.GONE);
        re_zairu.setVisibility(View.GONE);
        tv_first = (TextView) popupWindow.findViewById(R.id.llid);
        tv_second = (TextView) popupWindow.findViewById(R.id.secondtv);
        tv_third = (TextView) popupWindow.findViewById(R.id.thirdtv);
        // The shared popup layout is relabelled for picking: finish picking, extra allocation and
        // stop picking.
        tv_first.setText("完成捡货");
        tv_second.setText("额外加配");
        tv_third.setText("终止捡货");
        re_jiezhang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//捡货完毕
                opid = 5;
                slipeNowDown();

            }
        });
        re_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //终止捡货
                opid = 4;
                slipeNowDown();
            }
        });
        re_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the barcode scanner for this note with flag '17' and request code 0.
                Intent it = new Intent(WarestockPickingButuionActivity.this, WareinScanbarcodeActivity.class);
                it.putExtra("note", wareouths.getNoteno());
                it.putExtra("scanBarcode_flag", "17");
                startActivityForResult(it,0);
            }
        });
    }


    private void slipeNowDown() {
        // Runs the status change on a plain thread so the request stays off the UI thread; every
        // outcome dismisses the dialog back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
                String key = SingatureUtil.getSingature(MainActivity.epid);
                // The note is identified by both its id and its number; opid chooses finish (5) or
                // stop (4).
                String url = Constants.HOST + "action=changewarepeihbyid" + "&accid=" + MainActivity.accid + "&id=" + wareouths.getNoteid() + "&noteno=" + wareouths.getNoteno()
                        + "&opid=" + opid + key;
                Log.v("lk", url);
                URI uri = URI.create(url);
                try {
                    String string = HttpUtils.get(uri);
                    JSONObject json = new JSONObject(string);
                    String mString = json.toString();
                    Log.v("lk", mString);
                    // result must be numeric; 1 means success, and any other value shows the
                    // server's msg and keeps this screen open.
                    int resultCode = Integer.parseInt(json.getString("result"));
                    final String msg = json.getString("msg");


                    if (resultCode == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);

                                Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();

                                // On success this screen closes and the picking list opens with
                                // the same extras as the back button sends.
                                Intent it = new Intent(WarestockPickingButuionActivity.this, WarestockPickingActivity.class);
                                if (entertag == 0) {
                                    it.putExtra("flattag", "bb");
                                    it.putExtra("stat", stat);
                                }
                                it.putExtra("value", 1);
                                startActivity(it);
                                WarestockPickingButuionActivity.this.finish();
                            }
                        });

                    } else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);

                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                Log.v("info", "删除失败。。。。。");

                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse and network failures both end here, with the dialog dismissed and a
                    // network message shown.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK: //返回键
                // The back key leads to the same place as the back button:
                // WarestockPickingActivity is started, this screen finishes and the event is
                // consumed.
                Intent it = new Intent(this, WarestockPickingActivity.class);
                it.putExtra("value", 1);
                if (entertag == 0) {
                    it.putExtra("flattag", "bb");
                    it.putExtra("stat", stat);
                }
                startActivity(it);
                finish();
                result = true;

                break;
            default:
                // Other keys keep their default handling.
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 5 reloads from page 1; adapter.clear() needs a non-null adapter, which
        // exists once a loaded row has been clicked.
        switch (resultCode) {
            case 5:

                adapter.clear();
                page = 1;
                new MyTask().execute();
                break;

            default:
                break;
        }
    }
}
