/*
 * Shows a paged, searchable list of merchant accounts for one order meeting and lets the user
 * switch each account on or off for it. MyTask fetches pages with the listommember action, appends
 * each page to the rows already held and hands the whole list to OrderMeetShanjiaAdapter.
 * Scrolling to the footer requests the next page until the loaded count reaches the server total.
 * Tapping a row toggles its checkbox and sends writeommember for that account, undoing the toggle
 * if the request fails, while the popup menu marks or clears every loaded row and sends
 * allommember through Save. The adapter's lock button posts a signed orderunlock request for its
 * row, and page, tag, total, isLoading, list and list2 are shared between the UI thread and these
 * background requests.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderMeetShanjiaActivity extends FragmentActivity {

    private EditText searchTxt;
    private ImageButton backBtn, searchBtn, clearBtn, addBtn;
    private ListView warecodeList;
    private TextView title, showRecord, totalRecord;
    /**
     * Account and enterprise ids and names are copied from MainActivity in onCreate; guestid is
     * sent as omid with every request, and selid decides whether row taps do anything.
     */
    private String epid, epname, accid, accname, wareid, wareno, guestid, selid;
    /**
     * key is the signature from SingatureUtil for epid, appended to request URLs as is, with no
     * separator added here.
     */
    private String brandname, warename, key;
    /**
     * Compared with total in onLoad to decide whether another page remains.
     */
    private ArrayList<WareCode> list = new ArrayList<WareCode>();
    /**
     * total is the row count from the last response, page is the next page to request and starts
     * at 1, and tag is 1 for the plain listing and 2 for a search on searchTxt's text.
     */
    private int total, page = 1, tag = 1;
    /**
     * chosetag is the bulk choice sent by Save: 1 for select all, 0 for clear all, and 11 from
     * initView until one is made.
     */
    private int listSize,chosetag;
    /**
     * Filled by onScroll; the two are equal once the last adapter position, the footer, is on
     * screen.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Set while a page request runs so that scroll events do not start a second one; cleared in
     * onPostExecute.
     */
    private boolean isLoading;
    /**
     * Footer row holding the load_layout progress area, shown while a next page is fetched and
     * hidden when it arrives or when all rows are loaded.
     */
    private View footer;
    private LayoutInflater inFlater;
    private OrderMeetShanjiaAdapter adapter;
    /**
     * Loading dialog created on the UI thread by showProgressBar; each call replaces the previous
     * reference, and request handlers dismiss whatever it holds then.
     */
    private Dialog dialog;
    /**
     * Menu opened from the img_ordermeet_choice button, built on first use by
     * getPopuoWindowInstance.
     */
    private PopupWindow mPopupWindow;
    private Effectstype effect;

    /**
     * Popup entries: re_ok (re_limit_checkall) only closes the menu, re_allChecked
     * (re_limit_checkall4) selects all, and re_cancel (re_limit_cancel) clears all.
     */
    private RelativeLayout re_allChecked, re_cancel, re_ok;

    /**
     * initView has to run before setListener, which uses warecodeList, and the MainActivity ids,
     * key and intent extras have to be set before the first MyTask, whose URL is built from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_meet_shanjia);
        MyApplication.listActivity.add(this);
        // Keeps the soft keyboard closed when the screen opens even though searchTxt can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        accid = MainActivity.accid;
        accname = MainActivity.accname;
        epid = MainActivity.epid;
        epname = MainActivity.epname;
        key = SingatureUtil.getSingature(epid);
        guestid = getIntent().getStringExtra("guestid");
        selid = getIntent().getStringExtra("selid");
        setListener();

        new MyTask().execute();
    }
    /**
     * Base list that MyTask copies in onPreExecute before appending a page; emptying it makes the
     * next load start from no rows, as the search and clear buttons do.
     */
    ArrayList<WareCode> list2 = new ArrayList<WareCode>();
    private void setListener() {
        warecodeList.setOnItemClickListener(new MyItemClick());
    }

    private void initView() {
        // 11 matches neither branch in Save, so no value parameter would be sent before a bulk
        // choice is made.
        chosetag = 11;
        title = (TextView) findViewById(R.id.tv_common_title_help);
        title.setText("订货会商家");
        effect = Effectstype.Sidefill;
        searchTxt = (EditText) findViewById(R.id.et_quick_search);
        backBtn = (ImageButton) findViewById(R.id.img_ordermeet_choice);
        searchBtn = (ImageButton) findViewById(R.id.img_common_find);
        clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
        searchTxt.addTextChangedListener(new MyWatcher());
        warecodeList = (ListView) findViewById(R.id.wareLV_wh);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
        inFlater = LayoutInflater.from(getApplicationContext());
        // The footer is inflated with its progress area hidden and added before setAdapter, which
        // older Android versions require; its position has no data item, so getItemAtPosition
        // returns null there, which MyItemClick checks.
        footer = inFlater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        warecodeList.addFooterView(footer);
        backBtn.setOnClickListener(new MyClick());
        searchBtn.setOnClickListener(new MyClick());
        clearBtn.setOnClickListener(new MyClick());
        addBtn.setOnClickListener(new MyClick());
        // Starts the next page when scrolling stops with the footer in view and no request
        // running; isLoading is set at once so a second idle event cannot start another.
        warecodeList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (totalItemCount == lastVisibleItem
                        && scrollState == SCROLL_STATE_IDLE && !isLoading) {
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(
                            View.VISIBLE);
                    onLoad();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Index just past the last visible row; with 20 rows plus the footer,
                // totalItemCount is 21 and this value reaches 21 once the footer shows.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                OrderMeetShanjiaActivity.this.totalItemCount = totalItemCount;
            }
        });
    }

    /**
     * Compares the rows held with the server total: with total 25 and 25 rows loaded it hides the
     * footer and reports that everything is loaded instead of sending a request.
     */
    private void onLoad() {
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    /**
     * Safe to call from a worker thread because the dialog is created and shown through
     * runOnUiThread.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(OrderMeetShanjiaActivity.this);
                dialog.show();
            }
        });
    }

    /**
     * Sends the bulk choice held in chosetag for the whole meeting on a worker thread after the
     * adapter has already been updated locally; the response only produces a toast, and the list
     * is neither reloaded nor rolled back.
     */
    private void Save()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The signature is recomputed from MainActivity.epid at send time instead of
                // reusing the value from onCreate.
                key = SingatureUtil.getSingature(MainActivity.epid);
                // epname is encoded because it is free text placed in the query as lastop.
                String url = Constants.HOST + "action=allommember&accid=" + accid + key + "&lastop=" + Uri.encode(epname) + "&omid=" + guestid;
                // chosetag 1 adds value=1 and 0 adds value=0; any other value adds no value
                // parameter.
                if (chosetag==1)
                {
                    url+="&value=1";
                }else if (chosetag==0)
                {
                    url+="&value=0";
                }
                Log.v("lk","值"+chosetag);
                Log.v("lk",url);
                URI uri = URI.create(url);
                try {
                    String result = HttpUtils.get(uri);
                    JSONObject json = new JSONObject(result);
                    Log.v("lk", json.toString());
                    String codeString = json.getString("result");
                    // A missing or non-numeric result throws and lands in the catch below, which
                    // shows the network message.
                    int codeId = Integer.parseInt(codeString);
                    final String msg = json.getString("msg");

                    // result 1 means success; otherwise the server's msg is shown as is.
                    if (codeId == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderMeetShanjiaActivity.this,"操作成功",Toast.LENGTH_SHORT).show();
                            }
                        });
                        //code有误
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),
                                        msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (final Exception e) {
                    // Any failure, whether in the request, the JSON parse or a missing field,
                    // shows the same network warning.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "您的网络不佳，请检查连接是否正常",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }


    /**
     * Builds the popup on first use; if it already exists and is showing it is dismissed, and
     * MyClick calls showAsDropDown on it straight after.
     */
    private void getPopuoWindowInstance() {
        if (null != mPopupWindow) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } else {
            initPopupWindow();
        }

    }

    private void initPopupWindow() {
        View popupWindow = LayoutInflater.from(this).inflate(
                R.layout.popup_window_shanjia, null);
        mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // A background drawable is set so that outside touches can dismiss the popup, which older
        // Android versions need together with setOutsideTouchable.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        re_ok = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_checkall);
        re_allChecked = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_checkall4);
        re_cancel = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_cancel);
        re_allChecked.setOnClickListener(new MyClick());
        re_cancel.setOnClickListener(new MyClick());
        re_ok.setOnClickListener(new MyClick());

    }

    /**
     * Toggles the tapped row's checkbox at once, then asks the server to store the new state;
     * onSingleChecked toggles it back if that fails.
     */
    class MyItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Taps are handled only when the selid extra is "0" or "1"; any other value leaves
            // rows read-only.
            if (selid.equals("0")||selid.equals("1")) {
                WareCode warecode = (WareCode) warecodeList.getItemAtPosition(position);
                // The footer position has no data item, so tapping it returns here.
                if (warecode == null) {
                    return;
                }
                // wareid is the row's PACCID and accid is its ACCID, both passed to
                // onSingleChecked; this local accid hides the activity field of the same name.
                String wareid = warecode.getWareId();
                String accid = warecode.getWareno();
                CheckBox cb = (CheckBox) view.findViewById(R.id.headcheck);
                cb.toggle();
                // The state after the toggle decides the value sent: checked sends 1, unchecked
                // sends 0.
                if (cb.isChecked()) {
                    onSingleChecked(1, position, cb, wareid, accid);
                } else {
                    onSingleChecked(0, position, cb, wareid, accid);
                }
            }

        }
    }

    /**
     * Runs the writeommember request on a worker thread behind a loading dialog; on success the
     * adapter row is set to "1.00" or "0.00" so later redraws keep the new checkbox state, and on
     * every failure path cb is toggled back to undo the change made in MyItemClick.
     */
    private void onSingleChecked(final int value, final int position, final CheckBox cb, final String wareid, final String accid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
               showProgressBar();
                OrderMeetShanjiaActivity.this.key = SingatureUtil.getSingature(epid);
                // accid here is the parameter, the row's ACCID, not the activity field; key is
                // appended at the very end.
                String url = Constants.HOST + "action=writeommember&accid=" +accid + "&paccid=" +wareid+ "&lastop=" +Uri.encode(epname)+ "&omid=" + guestid+"&value="+value+key;
                URI uri = URI.create(url);
                Log.v("lk",url);
                try {
                    String result = HttpUtils.get(uri);
                    JSONObject json = new JSONObject(result);
                    // Any response whose text contains syserror is treated as an error response
                    // and skips the result check.
                    if (json.toString().contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The prompt names the activity's own accid field explicitly
                                // because the parameter hides it.
                                ShowDialog.showPromptDialog(OrderMeetShanjiaActivity.this,OrderMeetShanjiaActivity.this.accid,accname,syserror);
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                cb.toggle();
                            }
                        });
                    } else {
                        // A missing or non-numeric result throws into the catch below, which also
                        // undoes the toggle.
                        int result1 = Integer.parseInt(json.getString("result"));
                        if (result1 == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (value==1) {
                                        // "1" + ".00" yields "1.00", the value getView compares
                                        // against to check a row's box.
                                        adapter.updateSingleStatus(position, "1" + ".00");
                                    }else {
                                        adapter.updateSingleStatus(position, "0" + ".00");
                                    }
                                LoadingDialog.setLoadingDialogDismiss(dialog);}
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "操作失败",
                                            Toast.LENGTH_SHORT).show();
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    cb.toggle();
                                }
                            });
                            Log.v("info", "操作失败");
                        }

                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
                                    .show();
                            cb.toggle();
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows clearBtn only while the search box holds text; searching itself starts only from
     * searchBtn.
     */
    class MyWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String str = s.toString();
            if (str.length() > 0) {
                clearBtn.setVisibility(View.VISIBLE);
            } else {
                clearBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * One listener class shared by the header buttons and the popup entries, dispatched on the
     * clicked view's id.
     */
    class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The img_ordermeet_choice button opens the popup below itself; onPostExecute
                // makes it visible once a load returns at least one row.
                case R.id.img_ordermeet_choice:
                    getPopuoWindowInstance();
                    mPopupWindow.showAsDropDown(v);
                    break;
                case R.id.re_limit_checkall:
                    mPopupWindow.dismiss();
                    break;
                // Marks every loaded row checked locally before Save sends the same choice to the
                // server; rows not yet loaded are not touched on screen.
                case R.id.re_limit_checkall4:
                    mPopupWindow.dismiss();
                    chosetag = 1;
                    if (adapter!= null)
                    adapter.setAllChecked();
                    Log.v("lk",""+chosetag);
                    Save();
                    break;
                // Unchecks every row that was "1.00" locally, then Save sends value 0.
                case R.id.re_limit_cancel:
                    mPopupWindow.dismiss();
                    chosetag = 0;
                    if (adapter!= null)
                    adapter.setCancalChecked();
                    Log.v("lk",""+chosetag);
                    Save();
                    break;
                case R.id.img_common_add_help:
                    // The add button closes this screen.
                    OrderMeetShanjiaActivity.this.finish();

                    break;
                // Clearing the text reloads the plain listing from page 1 only when a search is
                // shown (tag 2), after emptying the held rows so the reload starts from none;
                // otherwise it just empties the box.
                case R.id.img_common_delete:
                    searchTxt.setText("");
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
                    break;
                // A search restarts at page 1 in search mode; emptying list2 also empties the
                // shown list, because after a successful load it is the adapter's list, and MyTask
                // then starts from no rows.
                case R.id.img_common_find:
                    page = 1;
                    tag = 2;
                    list2.removeAll(list2);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    new MyTask().execute();
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Fetches one page per run and returns the accumulated rows, or null when there is nothing to
     * show or the request fails; onPostExecute then installs the list and clears isLoading.
     */
    class MyTask extends AsyncTask<String, List<String>, ArrayList<WareCode>> {

        /**
         * Private copy of list2 for this run, so the page is appended off the UI thread without
         * changing the list the adapter is showing.
         */
        private ArrayList<WareCode> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            rows = new ArrayList<WareCode>(list2);
        }

        @Override
        protected void onPostExecute(ArrayList<WareCode> result) {
            super.onPostExecute(result);
            // A null result covers total 0, an error response, a negative total and any exception;
            // each shows the no-data toast and leaves the current rows in place.
            if (result == null) {
                Toast.makeText(OrderMeetShanjiaActivity.this, "无数据", Toast.LENGTH_LONG)
                        .show();
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                dialog.dismiss();
            } else {
                // list2 takes result. After the first load, list, list2 and the adapter's list are
                // the same object, so clearing one clears them all.
                list = result;
                list2 = result;
                listSize = list.size();
                // The popup button is shown once a load returns at least one row.
                if (listSize >= 1) backBtn.setVisibility(View.VISIBLE);
                // The first successful load creates the adapter on result; later loads reuse it.
                if (adapter == null) {
                    System.out.println("进入适配器");
                    adapter = new OrderMeetShanjiaAdapter(OrderMeetShanjiaActivity.this, result);
                    warecodeList.setAdapter(adapter);
                    // For example, after the first page of a meeting with 25 accounts and 10 rows
                    // per page, this shows 10 against 25.
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    isLoading = false;
                    dialog.dismiss();
                } else {
                    // The adapter is handed the grown copy made in onPreExecute. The two counters
                    // show rows loaded against the server total.
                    adapter.onDateChange(result);
                    isLoading = false;
                    footer.findViewById(R.id.load_layout).setVisibility(
                            View.GONE);
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    dialog.dismiss();
                }
            }
        }

        @Override
        protected ArrayList<WareCode> doInBackground(String... params) {
            // Called from this worker thread; the dialog it posts is dismissed in onPostExecute.
            showProgressBar();
            String url = null;
            // tag is only ever set to 1 or 2 in this class, so one of these branches sets url.
            if (tag == 1) {
                url = Constants.HOST + "action=listommember&page=" + page
                        + "&rows=" + Constants.ROWS + "&omid=" + guestid + "&accid=" + accid + key;
            } else if (tag == 2) {
                String strName = searchTxt.getText().toString();
                // the search text is user input and must not alter the query
                try {
                    strName = URLEncoder.encode(strName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                url = Constants.HOST + "action=listommember&page=" + page + "&rows="
                        + Constants.ROWS + "&findbox=" + strName + "&omid=" + guestid + "&accid=" + accid + key;
            }
            URI uri = URI.create(url);
            Log.v("lk",url);
            Log.v("llk", url);
            String result = HttpUtils.get(uri);
            try {
                JSONObject json = new JSONObject(result);
                Log.v("lk",json.toString());
                // A response mentioning syserror is reported as the account being logged in on
                // another device and yields null.
                if (json.toString().contains("syserror")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(OrderMeetShanjiaActivity.this, accid, accname, "您的账号在另一台设备登入！");
                        }
                    });
                } else {
                    // total is stored before the rows are read, so onLoad compares against the
                    // latest server count.
                    total = Integer.parseInt(json.getString("total"));
                    JSONArray jayArray = json.getJSONArray("rows");
                    // page advances only when the server reports rows, so the next request asks
                    // for the following page.
                    if (total >= 1) {
                        page++;
                        for (int i = 0; i < jayArray.length(); i++) {
                            JSONObject jayobj = jayArray.getJSONObject(i);
                            // sale5 takes STATETAG, which getView reads to decide on the lock
                            // icon; SELBJ is passed as the constructor's retailsale argument.
                            wareid = jayobj.getString("PACCID");
                            warename = jayobj.getString("ACCNAME");
                            wareno = jayobj.getString("ACCID");
                            brandname = jayobj.getString("COMPANY");
                            String retailsale = jayobj.getString("SELBJ");
                            String sale1 = jayobj.getString("LINKMAN");
                            String sale2 = jayobj.getString("IACCID");
                            String sale3 = jayobj.getString("ROWNUMBER");
                            String unused = jayobj.getString("JS");
                            String units = jayobj.getString("MOBILE");
                            String stateTag = jayobj.getString("STATETAG");

                            WareCode warecode = new WareCode(wareid, warename, wareno,
                                    brandname, retailsale, unused, units);
                            warecode.setSale1(sale1);
                            warecode.setSale2(sale2);
                            warecode.setSale3(sale3);
                            warecode.setSale5(stateTag);
                            // Rows are appended to rows (list2 copied in onPreExecute), which keeps
                            // the earlier pages, so each call returns the whole
                            // accumulated list rather than one page. For example, with 10 rows per
                            // page and total 25, three loads return lists of 10, 20 and 25
                            // entries.
                            rows.add(warecode);
                        }
                        return rows;
                    } else if (total == 0) {
                        return null;
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(OrderMeetShanjiaActivity.this,
                                        "订货会商家请求出错", Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Parse failures and missing fields are logged and also end in null.
                e.printStackTrace();
            }
            return null;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds WareCode rows to the item layout and keeps the row state that getView reads:
     * getRetailsale "1.00" checks the box, and getSale5 "3" or "3.00" shows the lock button. It
     * works on the list reference it is given rather than a copy, so the activity's clears and
     * bulk changes act on the same rows.
     */
    public class OrderMeetShanjiaAdapter extends BaseAdapter {

        private Context context;
        private List<WareCode> list;
        private LayoutInflater inFlater;

        public OrderMeetShanjiaAdapter(Context context, List<WareCode> list) {
            this.context = context;
            this.list = list;
            this.inFlater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            // A null list counts as empty.
            return list == null ? 0 : list.size();
        }

        /**
         * Inserts at the top and returns the new row count.
         */
        public int addItem(WareCode wareCode) {
            list.add(0, wareCode);
            notifyDataSetChanged();
            return getCount();
        }

        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        /**
         * 全选
         */
        public void setAllChecked() {
            // Sets every row to "1.00", whatever it held before.
            for (int i = 0; i < list.size(); i++) {
                WareCode warecode = list.get(i);
                warecode.setRetailsale("1" + ".00");
                list.set(i, warecode);
            }
            notifyDataSetChanged();
        }

        /**
         * 取消全选
         */
        public void setCancalChecked() {

            // Only rows at exactly "1.00" become "0.00"; any other value is left as it is.
            for (int i = 0; i < list.size(); i++) {
                WareCode warecode = list.get(i);
                if (warecode.getRetailsale().equals("1" + ".00")) {
                    warecode.setRetailsale("0" + ".00");
                    list.set(i, warecode);
                }
            }
            notifyDataSetChanged();
        }


        /**
         * Sets one row's check value by adapter position; the position must be below getCount or
         * list.get throws.
         */
        public void updateSingleStatus(int postion, String sale7) {
            WareCode warecode = list.get(postion);

            warecode.setRetailsale(sale7);
            list.set(postion, warecode);
            notifyDataSetChanged();
        }


        /**
         * Used after a successful unlock with "1.00", which no longer matches the lock test in
         * getView and so hides the lock button.
         */
        public void updateStateTag(int postion, String state) {
            WareCode warecode = list.get(postion);
            warecode.setSale5(state);
            list.set(postion, warecode);
            notifyDataSetChanged();
        }


        @Override
        public WareCode getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            // Views are recycled through ViewHolder, so every field below is set again on each
            // call, including the checkbox state and the lock listener.
            ViewHolder viewHolder = null;
            if (contentView == null) {
                viewHolder = new ViewHolder();
                contentView = inFlater.inflate(R.layout.activity_ordermeet_shagjiaitem, null);
                viewHolder.wareName = (TextView) contentView.findViewById(R.id.orderMeettextView2);
                viewHolder.headcheck = (CheckBox) contentView.findViewById(R.id.headcheck);
                viewHolder.brandName = (TextView) contentView.findViewById(R.id.wareno_item);
                viewHolder.typeName = (TextView) contentView.findViewById(R.id.typename_item);
                viewHolder.unit = (TextView) contentView.findViewById(R.id.brand_item);
                viewHolder.showlock = (ImageButton) contentView.findViewById(R.id.showlock);
                viewHolder.wareName.setTag(position);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            final WareCode wareCode = list.get(position);

            // Example: a row whose STATETAG came back as 3 shows the lock until an unlock sets
            // "1.00".
            if (wareCode.getSale5().equals("3.00") || wareCode.getSale5().equals("3")) {
                viewHolder.showlock.setVisibility(View.VISIBLE);
            } else {
                viewHolder.showlock.setVisibility(View.GONE);
            }


            // The merchant label shows getBrandName, the account label getWarename, and the
            // contact label getUnits.
            viewHolder.wareName.setText("商家名称: " + wareCode.getBrandName());
            viewHolder.brandName.setText("账户名称: " + wareCode.getWarename());
            viewHolder.typeName.setText(wareCode.getSale1());
            viewHolder.unit.setText("联系方式: " + wareCode.getUnits());
            // Checkbox state is rebuilt from the row data rather than kept by the recycled view,
            // which is why onSingleChecked updates the adapter on success.
            if (wareCode.getRetailsale().equals("1" + ".00")) {
                viewHolder.headcheck.setChecked(true);
            } else {
                viewHolder.headcheck.setChecked(false);
            }

            // The listener is replaced on each bind, so position and wareCode refer to the row
            // this recycled view currently shows.
            viewHolder.showlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(OrderMeetShanjiaActivity.this);
                    final NiftyDialogBuilder alertDialog = dialogBuilder
                            .withTitle("提示").withTitleColor("#FFFFFFFF")
                            .withMessage("是否解除限制，继续订货?")
                            .withMessageColor("#FFFFFFFF")
                            .withDialogColor("#23b9cb")
                            .isCancelableOnTouchOutside(true).withDuration(900)
                            .withEffect(effect).withButton1Text("确定")
                            .withButton2Text("取消");
                    alertDialog.setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming closes the dialog and sends the unlock on a worker
                            // thread.
                            dialogBuilder.dismiss();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String key = SingatureUtil.getSingature(MainActivity.epid);
                                    String accid=wareCode.getWareno();
                                    // The JSON payload carries the meeting id guestid and the
                                    // row's wareno as accid, plus a fixed flyang field.
                                    String model = "{\"flyang\":\"20150107\",\"omid\":\""+guestid+"\",\"accid\":\""+accid+"\"}";
                                    // The first two entries of getData's result are sent as the
                                    // data and sign form fields; when it returns null nothing is
                                    // sent and no message appears.
                                    String[] dataString = SingatureUtil.getData(model, 1);
                                    if (dataString != null) {
                                        // This request goes to HOST_NEW_JAVA as a form POST,
                                        // unlike the GET requests elsewhere in the class.
                                        String url_getdetail = Constants.HOST_NEW_JAVA + "action=orderunlock"
                                                + key;
                                        URI uri = URI.create(url_getdetail);
                                        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                                        formparams.add(new BasicNameValuePair("data", dataString[0]));
                                        formparams.add(new BasicNameValuePair("sign", dataString[1]));
                                        Log.v("lk", url_getdetail);
                                        Log.v("lk", url_getdetail);
                                        try {
                                            String result = HttpUtils.post(uri, formparams);
                                            JSONObject json = new JSONObject(result);
                                            json.toString();
                                            String codeString = json.getString("result");
                                            int codeId = Integer.parseInt(codeString);
                                            final String msg = json.getString("msg");
                                            // On success the row's state tag changes so the lock
                                            // disappears on the next draw; on other codes the
                                            // server msg is shown and the row is unchanged.
                                            if (codeId == 1) {
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                                                        updateStateTag(position, "1" + ".00");
                                                    }
                                                });
                                                //code有误
                                            } else {
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        } catch (final Exception e) {
                                            e.printStackTrace();
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(
                                                            context,
                                                            "您的网络不佳，请检查连接是否正常",
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            }).start();
                        }
                    });
                    alertDialog.setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            });
            return contentView;
        }


        /**
         * Swaps in a new list reference, the accumulated rows from MyTask, and redraws.
         */
        public void onDateChange(List<WareCode> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }


        /**
         * Caches the item's child views on the recycled row view so getView skips findViewById
         * after the first inflation.
         */
        class ViewHolder {
            TextView wareName, brandName, typeName, unit;
            CheckBox headcheck;
            ImageButton showlock;
        }
    }
}
