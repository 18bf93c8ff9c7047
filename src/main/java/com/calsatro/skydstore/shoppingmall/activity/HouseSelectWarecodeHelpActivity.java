/*
 * Shows a paged, searchable list of ware codes fetched from the "cityhouseselectwarecode" server
 * call and hands the tapped entry back to the caller. onCreate reads account values from
 * MainActivity's static fields, then starts a MyTask. That task posts a JSON request built from
 * the shared page, tag and search state, appends the returned rows to list2 and gives the running
 * list to the adapter. Scrolling to the end, searching and clearing each start another MyTask. A
 * receiver for "action_addWare" inserts newly created wares, and picking a row broadcasts it, sets
 * it as the result and closes.
 */
package com.calsatro.skydstore.shoppingmall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.WareCodeAddActivity;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.shoppingmall.adapter.WarecodeHelpAdapter;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are shared between the UI thread and MyTask's background thread: page, tag, total and
 * list2 are read and written on both sides, so only one task should run at a time.
 */
public class HouseSelectWarecodeHelpActivity extends Activity {
    private EditText searchTxt;
    private ImageButton backBtn, searchBtn, clearBtn, addBtn;
    private ListView warecodeList;
    private WarecodeHelpAdapter adapter;
    private TextView title, showRecord, totalRecord;
    private Dialog dialog;
    /**
     * Holds the rows currently shown; onPostExecute replaces it with the accumulated result rather
     * than appending to it.
     */
    private ArrayList<WareCode> list = new ArrayList<WareCode>();
    private String wareid, warename, wareno, brandname, typename, epid, accid,
            key, provid;
    private String accname;
    /**
     * page is the next page to request and starts at 1; tag picks the request form, where 1 is the
     * full listing and 2 filters by the search text; total is the row count the server last
     * reported.
     */
    private int page = 1, total, listSize, tag = 1;
    private View footer;
    /**
     * Guards against starting a second page load from the scroll listener; a task sets it in
     * onPreExecute and clears it in onPostExecute.
     */
    private boolean isLoading;
    /**
     * Set to firstVisibleItem + visibleItemCount. With 20 rows plus the footer, 21 items exist, so
     * showing items 12 to 20 gives 12 + 9 = 21, which equals totalItemCount and means the list end
     * is reached.
     */
    private int lastVisibleItem;
    private LayoutInflater inFlater;
    private int totalItemCount;
    /**
     * Accumulates every page fetched for the current query; each response copies it, appends the
     * new rows and swaps the copy in.
     */
    ArrayList<WareCode> list2 = new ArrayList<WareCode>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_warecode_help);
        MyApplication.listActivity.add(this);
        // Keeps the keyboard down on entry even though the screen opens with a text field.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.initView();
        // These static fields must already be filled by MainActivity, because every request sends
        // accid.
        accid = MainActivity.accid;
        accname = MainActivity.accname;
        epid = MainActivity.epid;
        key = SingatureUtil.getSingature(epid);
        // initView must run first because it sets tag, the search text and provid, which the first
        // request reads.
        MyTask task = new MyTask();
        task.execute();
        RegisterReceiver();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tv_common_title_help);
        title.setText("\u5546\u54c1\u5e2e\u52a9");
        searchTxt = (EditText) findViewById(R.id.et_quick_search);
        searchTxt.addTextChangedListener(new MyWatcher());
        backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
        searchBtn = (ImageButton) findViewById(R.id.img_common_find);
        clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
        warecodeList = (ListView) findViewById(R.id.wareLV_wh);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
        addBtn.setVisibility(View.GONE);
        inFlater = LayoutInflater.from(getApplicationContext());

        // The footer's load_layout stays hidden except while a further page is being fetched.
        footer = inFlater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        warecodeList.addFooterView(footer);
        Intent intent = getIntent();
        // A non-empty "wareno" extra prefills the search box and sets tag 2, so the first request
        // is already filtered.
        String str = intent.getStringExtra("wareno");
        if (str != null && !str.equals("")) {
            searchTxt.setText(str);
            tag = 2;
        } else {
            tag = 1;
        }

        // Optional; it is added to the request only when it is non-empty.
        provid = intent.getStringExtra("provid");

        searchBtn.setOnClickListener(new MyClick());
        backBtn.setOnClickListener(new MyClick());
        clearBtn.setOnClickListener(new MyClick());
        addBtn.setOnClickListener(new MyClick());
        warecodeList.setOnItemClickListener(new MyItemClick());
        warecodeList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once the list has come to rest at its end
                if (totalItemCount == lastVisibleItem && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isLoading) {
                        isLoading = true;
                        footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                        onLoad();

                    }
                }

            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Stored for onScrollStateChanged, which runs without these arguments.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                HouseSelectWarecodeHelpActivity.this.totalItemCount = totalItemCount;
            }
        });
    }

    private void onLoad() {
        // When every reported row is held, no request is made; the footer is hidden and a fixed
        // message is shown.
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "\u5df2\u52a0\u8f7d\u5b8c\u5168\u90e8\u6570\u636e", Toast.LENGTH_LONG)
                    .show();
        } else {
            MyTask task = new MyTask();
            task.execute();
        }
    }

    private void showProgressBar() {
        // Needed because this is called from doInBackground, off the UI thread; each call replaces
        // the dialog field with a new dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(HouseSelectWarecodeHelpActivity.this);
                dialog.show();
            }
        });

    }

    class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each id is checked with a separate if, so exactly one branch matches a given button.
            if (v.getId() == backBtn.getId()) {
                onBackPressed();
            }
            if (v.getId() == searchBtn.getId()) {
                // A search restarts from page 1 in filtered mode and empties list2, so the new
                // results don't follow rows from the earlier query.
                page = 1;
                tag = 2;
                list2.removeAll(list2);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                MyTask task = new MyTask();
                task.execute();
            }
            if (v.getId() == clearBtn.getId()) {
                // Reloading happens only when a filtered list is shown; clearing in mode 1 just
                // empties the text, which also hides this button through MyWatcher.
                if (tag == 2) {
                    tag = 1;
                    page = 1;
                    if (adapter != null) {
                        list2.clear();
                        list.clear();
                        adapter.clear();
                    }
                    new MyTask().execute();
                }
                searchTxt.setText("");

            }
            if (v.getId() == addBtn.getId()) {
                Intent intent = new Intent();
                intent.setClass(HouseSelectWarecodeHelpActivity.this, WareCodeAddActivity.class);
                // Opens the add screen with request code 1; a ware created there arrives through
                // MReceiver.
                startActivityForResult(intent, 1);
            }
        }
    }

    class MyWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button is visible only while the box holds text.
            String str = s.toString();
            if (str.length() > 0) {
                clearBtn.setVisibility(View.VISIBLE);
            } else {
                clearBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    class MyItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer row has no data item, so tapping it yields null and does nothing.
            WareCode warecode = (WareCode) warecodeList.getItemAtPosition(position);
            if (warecode == null) {
                return;
            }
            Intent intent = new Intent();
            // The same intent is both broadcast and set as the result with code 1 before the
            // screen closes.
            intent.putExtra("warecode", warecode);
            sendBroadcast(intent);
            setResult(1, intent);
            onBackPressed();
        }
    }

    /**
     * Params are ignored; all input comes from the activity's fields, and each instance is
     * executed once.
     */
    class MyTask extends AsyncTask<String, List<String>, ArrayList<WareCode>> {
        private String colorId, colorName, sizeId, sizeName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
        }

        @Override
        protected void onPostExecute(ArrayList<WareCode> result) {
            super.onPostExecute(result);


            // The footer is hidden on every outcome, success or not.
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            // Null comes from a zero or negative total, a "syserror" reply or any parse failure;
            // the counters read 0 only when nothing was loaded before.
            if (result == null) {
                Toast.makeText(HouseSelectWarecodeHelpActivity.this, "\u65e0\u6570\u636e", Toast.LENGTH_LONG)
                        .show();
                dialog.dismiss();
                isLoading = false;
                if (list.isEmpty()) {
                    showRecord.setText("0");
                    totalRecord.setText("0");
                }
            } else {
                // result is the whole accumulated list2, so showRecord shows rows loaded so far
                // and totalRecord the server total, for example 40 of 95 after two pages of 20.
                list = result;
                listSize = list.size();
                // The first successful load creates the adapter; later loads pass the longer list
                // through onDateChange.
                if (adapter == null) {
                    System.out.println("\u8fdb\u5165\u9002\u914d\u5668");
                    adapter = new WarecodeHelpAdapter(HouseSelectWarecodeHelpActivity.this, result);
                    warecodeList.setAdapter(adapter);
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    isLoading = false;
                    dialog.dismiss();
                } else {
                    adapter.onDateChange(result);
                    isLoading = false;
                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    dialog.dismiss();
                }

            }

        }

        @Override
        protected ArrayList<WareCode> doInBackground(String... params) {
            // The dialog is created on the UI thread; onPostExecute or the error path dismisses
            // it.
            showProgressBar();
            JSONObject obj = new JSONObject();
            try {
                // Both forms ask for the same page, Constants.ROWS rows, sort on wareno ascending
                // and field list; tag 2 adds the search text as findbox.
                if (tag == 1) {
                    obj.put("flyang", "20150107");
                    obj.put("page", page);
                    obj.put("rows", Constants.ROWS);
                    obj.put("sort", "wareno");
                    obj.put("accid", accid);
                    obj.put("order", "asc");
                    obj.put("fieldlist",
                            "a.wareid,a.wareno,a.entersale,a.retailsale,a.sale1,a.sale2,a.sale3,a.sale4,a.sale5,a.units,a.warename,b.typename,c.brandname,a.colorid0,a.sizeid0,d.colorname,e.sizename,a.imagename0");


                } else if (tag == 2) {
                    String quickSearch = searchTxt.getText().toString();
                    obj.put("flyang", "20150107");
                    obj.put("page", page);
                    obj.put("rows", Constants.ROWS);
                    obj.put("sort", "wareno");
                    obj.put("accid", accid);
                    obj.put("order", "asc");
                    obj.put("findbox", quickSearch);
                    obj.put("fieldlist",
                            "a.wareid,a.wareno,a.entersale,a.retailsale,a.sale1,a.sale2,a.sale3,a.sale4,a.sale5,a.units,a.warename,b.typename,c.brandname,a.colorid0,a.sizeid0,d.colorname,e.sizename,a.imagename0");

                }

                if (!TextUtils.isEmpty(provid))
                    obj.put("provid", provid);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A reply that is not valid JSON throws here and ends in the catch, returning null.
            String result = HttpUtils.doPostBuy("cityhouseselectwarecode", obj, 0);
            try {
                final JSONObject object = new JSONObject(result);
                // The check looks for the substring anywhere in the reply's text; on a match a
                // prompt dialog is shown and null is returned.
                if (object.toString().contains("syserror")) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(HouseSelectWarecodeHelpActivity.this, accid, accname, "\u60a8\u7684\u8d26\u53f7\u5728\u53e6\u4e00\u53f0\u8bbe\u5907\u767b\u5165\uff01");
                        }
                    });
                } else {
                    // total arrives as a string; a non-numeric value throws to the catch.
                    total = Integer.parseInt(object.getString("total"));
                    JSONArray array = object.getJSONArray("rows");
                    if (total >= 1) {
                        // page advances before the rows are parsed, so a row that fails to parse
                        // still moves the next request on a page.
                        page++;
                        // Working on a copy means list2 changes only after every row in this page
                        // parses.
                        ArrayList<WareCode> rows = new ArrayList<WareCode>(list2);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject wareObj = array.getJSONObject(i);
                            wareid = wareObj.getString("WAREID");
                            warename = wareObj.getString("WARENAME");
                            wareno = wareObj.getString("WARENO");
                            brandname = wareObj.getString("BRANDNAME");
                            typename = wareObj.getString("TYPENAME");
                            // These fields are reused across rows, so they are reset to keep one
                            // row's colour or size from leaking into the next.
                            colorId = colorName = sizeId = sizeName = null;
                            // Colour and size are read only when the key name appears in the row's
                            // JSON text; otherwise they stay null.
                            if (wareObj.toString().contains("COLORID0")) {
                                colorId = wareObj.getString("COLORID0");
                                colorName = wareObj.getString("COLORNAME");
                            }
                            if (wareObj.toString().contains("SIZEID0")) {
                                sizeId = wareObj.getString("SIZEID0");
                                sizeName = wareObj.getString("SIZENAME");
                            }
                            String imageurl = wareObj.getString("IMAGENAME0");
                            String enterSale = wareObj.getString("ENTERSALE");
                            String retailsale = wareObj.getString("RETAILSALE");
                            String sale1 = wareObj.getString("SALE1");
                            String sale2 = wareObj.getString("SALE2");
                            String sale3 = wareObj.getString("SALE3");
                            String sale4 = wareObj.getString("SALE4");
                            String sale5 = wareObj.getString("SALE5");
                            String units = wareObj.getString("UNITS");
                            WareCode wareCode = new WareCode(wareid, warename, wareno, brandname,
                                    typename);
                            // The image name is stored both as the season name and as the image
                            // name.
                            wareCode.setSeasonName(imageurl);
                            wareCode.setImgName(imageurl);
                            wareCode.setUnits(units);
                            wareCode.setEnterSale(enterSale);
                            wareCode.setRetailsale(retailsale);
                            wareCode.setSale1(sale1);
                            wareCode.setSale2(sale2);
                            wareCode.setSale3(sale3);
                            wareCode.setSale4(sale4);
                            wareCode.setSale5(sale5);
                            wareCode.setColorid0(colorId);
                            wareCode.setColorname(colorName);
                            wareCode.setSizeid0(sizeId);
                            wareCode.setSizename(sizeName);
                            rows.add(wareCode);
                        }
                        list2 = rows;
                        return list2;
                    }
                    // A total of zero returns null, which onPostExecute reports as no data with
                    // both counters set to 0 when no rows are held. A negative total falls through
                    // to the error toast below and also returns null.
                    if (total == 0) {
                        return null;
                    }
                    // Only a negative total reaches this point; a fixed error message is shown and
                    // the dialog is dismissed.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(HouseSelectWarecodeHelpActivity.this, "\u5546\u54c1\u5e2e\u52a9\u8bf7\u6c42\u51fa\u9519", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

    }

    /**
     * When no adapter exists yet, it builds one around list holding just the new ware and shows 1
     * of 1. Otherwise addItem returns the new row count and total rises by one, so a screen
     * showing 20 of 95 then shows 21 of 96.
     */
    BroadcastReceiver MReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_addWare")) {
                WareCode warecode = (WareCode) intent.getSerializableExtra("wareCode");
                if (adapter == null) {
                    list.add(warecode);
                    adapter = new WarecodeHelpAdapter(HouseSelectWarecodeHelpActivity.this, list);
                    warecodeList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    showRecord.setText("1");
                    totalRecord.setText("1");
                } else {
                    listSize = adapter.addItem(warecode);
                    total += 1;
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                }

            }

        }
    };

    /**
     * Registered from onCreate and unregistered in onDestroy, so the receiver lives exactly as
     * long as the activity.
     */
    private void RegisterReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_addWare");
        registerReceiver(MReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(MReceiver);
    }
}
