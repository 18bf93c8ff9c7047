/*
 * Shows a paged, searchable customer list and returns the customer the user taps to the caller
 * with result code 31. Each MyTask posts a "customerlisthelp" request for the current page, adding
 * the search text when tag is 2. It appends the returned rows to a copy of list, then on the UI
 * thread swaps that copy in and refreshes the adapter and the shown/total counters. Scrolling to
 * the bottom while idle fetches the next page until list.size() reaches total. Search and clear
 * reset page to 1 and switch tag before reloading. Customers added elsewhere come back either as a
 * 31 result passed straight to the caller, or through the "action.custadd.save" broadcast. That
 * receiver is registered in onCreate and unregistered in onDestroy, and appends the customer to
 * the list.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.CustomerHelpAdapter;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerHelpActivity extends BaseActivity {

    private ListView customerList;
    private ImageButton backBtn;
    private ImageButton searchBtn;
    private ImageButton addBtn;
    private ImageButton clearBtn;
    private EditText searchTxt;
    private TextView  title;
    private TextView  showRecord;
    private TextView  totalRecord;
    private CustomerHelpAdapter adapter;
    private ArrayList<Customer>  list        = new ArrayList<Customer>();
    private Customer             customer;
    private String               custid;
    private String               custname;
    private Dialog               dialog;
    private String               accname;
    private String               accid;
    /**
     * Next page to request; MyTask advances it only after parsing a response that reports at least
     * one record.
     */
    private int                  page        = 1;
    private int                  listSize;
    /**
     * Record count reported by the server for the current query; onLoad compares it with
     * list.size() to know when paging is done.
     */
    private int                  total;
    private Intent               intent;
    private int                  tag         = 1;                           // tag=1初始化数据，tag=2当执行查询时的数据
    /**
     * lastVisibleItem and totalItemCount are written by onScroll and compared in
     * onScrollStateChanged to detect the list bottom.
     */
    private int                  lastVisibleItem;
    private int                  totalItemCount;
    private View                 footer;
    private LayoutInflater       inFlater;
    /**
     * Set while a page load is pending so scrolling cannot start a second overlapping load.
     */
    private boolean              isLoading;
    private String               epid;
    private boolean              isVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Keeps the soft keyboard closed when the screen opens, even though the search box exists.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        RegistBroadcast();
        // First load uses page 1 and tag 1, so no findbox is sent.
        new MyTask().execute();
    }

    // 实例化界面组件、变量
    private void initView() {
        accname = MainActivity.accname;
        accid = MainActivity.accid;
        epid = MainActivity.epid;
        isVisible = getIntent().getBooleanExtra("isVisible", false);
        title = (TextView) findViewById(R.id.tv_common_title_help);
        searchTxt = (EditText) findViewById(R.id.et_quick_search);
        backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
        searchBtn = (ImageButton) findViewById(R.id.img_common_find);
        clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
        addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
        customerList = (ListView) findViewById(R.id.helpLV);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        inFlater = LayoutInflater.from(getApplicationContext());
        // The footer is inflated once and hidden; it is shown only while a further page is
        // loading.
        footer = inFlater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        // The footer is added without data, so tapping it makes getItemAtPosition return null,
        // which onItemClick checks for.
        customerList.addFooterView(footer);
        title.setText("客户帮助");
        if (isVisible) {
            addBtn.setVisibility(View.VISIBLE);
        } else {
            addBtn.setVisibility(View.GONE);
        }
        searchBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        customerList.setOnItemClickListener(this);
        customerList.setOnScrollListener(this);
        searchTxt.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backBtn.getId()) {
            onBackPressed();
        } else if (v.getId() == searchBtn.getId()) {
            // A search restarts from page 1 with tag 2, so doInBackground adds the current text as
            // findbox.
            page = 1;
            tag = 2;
            if (adapter != null) {
                adapter.clear();
            }
            new MyTask().execute();
        } else if (v.getId() == clearBtn.getId()) {
            // Clear reloads the unfiltered list only when search results are showing; otherwise it
            // just empties the text.
            if (tag == 2) {
                page = 1;
                tag = 1;
                if (adapter != null) {
                    adapter.clear();
                }
                new MyTask().execute();
            }
            // Emptying the text triggers onTextChanged, which hides this button again.
            searchTxt.setText("");
        } else if (v.getId() == addBtn.getId()) {
            Intent intent = new Intent();
            intent.setClass(CustomerHelpActivity.this, CustomerHelpAddActivity.class);
            intent.putExtra("accid", accid);
            startActivityForResult(intent, 1);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; a 31 from the add screen is forwarded unchanged to this
        // activity's caller and this screen closes.
        switch (resultCode) {
        case 31:
            setResult(31, data);
            finish();
            break;
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: 20 rows plus the footer give 21 items; with first visible 12 and 9 visible,
        // lastVisibleItem is 21, so the next page loads once scrolling stops.
        if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is one past the index of the last visible item, which is why it can equal
        // totalItemCount.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Re-shows the counters from the last load on every edit of the search box.
        showRecord.setText("" + listSize);
        totalRecord.setText("" + total);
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

    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // A null item means the footer was tapped, so nothing is returned.
        customer = (Customer) customerList.getItemAtPosition(position);
        if (customer == null) {
            return;
        }
        intent = new Intent();
        intent.putExtra("customer", customer);
        // Result code 31 with the "customer" extra is how the caller receives the chosen customer.
        setResult(31, intent);
        onBackPressed();
    }

    private void onLoad() {
        // Example: with total 45 and 45 rows loaded, paging stops and the footer is hidden;
        // otherwise the next page is fetched with the current page and tag.
        if (list.size() == total) {
            isLoading = false;
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    public void showProgressBar() {
        // doInBackground calls this from a worker thread, so the dialog is created and shown on
        // the UI thread; onPostExecute dismisses it through the shared dialog field.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(CustomerHelpActivity.this);
                dialog.show();
            }
        });
    }

    class MyTask extends AsyncTask<String, List<String>, ArrayList<Customer>> {

        /**
         * Per-task copy of list, so the background thread appends rows without touching the list
         * the adapter may be showing.
         */
        private ArrayList<Customer> rows;

        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // The copy is taken on the UI thread before the background work starts, and page rows
            // are added after the rows already loaded.
            rows = new ArrayList<Customer>(list);
        }

        protected void onPostExecute(ArrayList<Customer> result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // A null result (exception, syserror, or total below 1) leaves list, the adapter and
            // the counters as they were.
            if (result != null) {
                // The result is a copy of the rows held with this page appended, so list and
                // listSize cover every row loaded so far.
                list = result;
                listSize = list.size();
                // The first successful load creates the adapter; later loads hand it the grown
                // list.
                if (adapter == null) {
                    adapter = new CustomerHelpAdapter(CustomerHelpActivity.this, result);
                    customerList.setAdapter(adapter);
                } else {
                    adapter.onDateChange(result);
                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                }
                showRecord.setText("" + listSize);
                totalRecord.setText("" + total);
            }
            // The loading flag and footer are reset on every outcome, so a failed load does not
            // block later scroll loads.
            isLoading = false;
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        }

        protected ArrayList<Customer> doInBackground(String... params) {
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("sort", "custid");
                jsonObject.put("order", "asc");
                jsonObject.put("epid", epid);
                jsonObject.put("fieldlist", "custid,custname,discount,pricetype");
                if (tag == 2) {
                    // All spaces are stripped, e.g. " ab c " is sent as "abc".
                    String findbox = searchTxt.getText().toString().trim().replace(" ", "");
                    jsonObject.put("findbox", findbox);
                }
                String response = HttpUtils.doPost("customerlisthelp", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                // A syserror reply is shown in a prompt dialog on the UI thread, and the task
                // returns null.
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(CustomerHelpActivity.this, accid, accname, syserror);
                        }
                    });
                } else {
                    // total is written on the background thread and read later by onPostExecute
                    // and onLoad.
                    total = json.getInt("total");
                    JSONArray array = json.getJSONArray("rows");
                    // When total is at least 1, page advances even if this page's rows array is
                    // empty.
                    if (total >= 1) {
                        for (int i = 0; i < array.length(); i++) {
                            // custname custid discount pricetype
                            JSONObject obj = array.getJSONObject(i);
                            // The response keys are upper case, unlike the lower-case names in
                            // fieldlist; custid, custname and customer are overwritten for each
                            // row.
                            custname = obj.getString("CUSTNAME");
                            custid = obj.getString("CUSTID");
                            String discount = obj.getString("DISCOUNT");
                            String pricetype = obj.getString("PRICETYPE");
                            customer = new Customer(custid, custname);
                            customer.setDiscount(discount);
                            customer.setPricetype(pricetype);
                            rows.add(customer);
                        }
                        page++;
                        return rows;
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

    private void RegistBroadcast() {
        IntentFilter filter = new IntentFilter();
        // Only this action is handled; onReceive checks it again before reading the "customer"
        // extra.
        filter.addAction("action.custadd.save");
        registerReceiver(MReceiver, filter);
    }

    ArrayList<Customer> list2    = new ArrayList<Customer>();
    BroadcastReceiver   MReceiver = new BroadcastReceiver() {

                                      public void onReceive(Context context, Intent intent) {
                                          if (intent.getAction().equals("action.custadd.save")) {
                                              Customer cust = (Customer) intent.getSerializableExtra("customer");
                                              // No adapter means no page has loaded yet, so list
                                              // was empty and both counters become 1.
                                              if (adapter == null) {
                                                  list.add(cust);
                                                  adapter = new CustomerHelpAdapter(CustomerHelpActivity.this, list);
                                                  customerList.setAdapter(adapter);
                                                  adapter.notifyDataSetChanged();
                                                  showRecord.setText("1");
                                                  totalRecord.setText("1");
                                              } else {
                                                  // The adapter's returned count becomes the shown
                                                  // count, and total grows by one so the counters
                                                  // include the new customer.
                                                  listSize = adapter.addItem(cust);
                                                  total = total + 1;
                                                  showRecord.setText(listSize + "");
                                                  totalRecord.setText(total + "");
                                              }
                                          }
                                      }
                                  };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(MReceiver);
    }
}
