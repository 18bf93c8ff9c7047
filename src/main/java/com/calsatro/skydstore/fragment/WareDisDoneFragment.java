/*
 * Loads a paged list of distribution notes requested with statetag=2 and shows them in a swipeable
 * list, with record counts and quantity and money totals. onCreateView inflates the layout once
 * and calls lazyLoad. When the fragment is prepared and visible, lazyLoad sets up the views, reads
 * the intent extras to choose a query mode, attaches the listeners and starts MyTask. MyTask
 * builds the request URL from page, the signature key and findbox. It parses the "count^sum^money"
 * total and the rows into Wareouth objects, and onPostExecute merges them into list without
 * duplicate note ids. Scrolling to the bottom loads the next page, while find and delete reset
 * page and list first. Each row's button sends a request and, on success, removes the row and
 * adjusts the counters locally.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.NoteDetailsActivity;
import com.calsatro.skydstore.activity.WareDistributionActivity;
import com.calsatro.skydstore.activity.WareDistributionModiActivity;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.math.BigDecimal;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its fields are shared between the UI thread and MyTask.doInBackground. The worker thread writes
 * key, page, total, finalSum and finalMoney, and the UI thread reads them when it refreshes the
 * labels.
 */
public class WareDisDoneFragment extends MyLazyFragment {
    private static final String TAG = "info";
    private View view;
    private WareDistributionAdapter adapter;
    /**
     * lastVisibleItem and totalItemCount are written by myScroll.onScroll and compared in
     * onScrollStateChanged to detect that the list bottom is visible.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    private int listSize;
    /**
     * Record count reported by the server, taken from the first caret-separated part of the
     * "total" field and decremented locally after a successful return.
     */
    private int total;
    /**
     * Next page number to request. doInBackground advances it only when the server reports at
     * least one record, and find, delete, refrashdate and lazyLoad reset it to 1.
     */
    private int page = 1;
    private String sort = "wareno";
    private String order = "asc";
    /**
     * Set when a load starts and cleared in onPostExecute, so a scroll to the bottom does not
     * start a second task while one is running.
     */
    private boolean isLoading;
    /**
     * Becomes true once the layout is inflated; lazyLoad returns early until then.
     */
    private boolean isPrepared;
    /**
     * Placeholder value that initView replaces with MainActivity.accid before any request is
     * built.
     */
    private String accid = "1";
    private String epid;
    private String epname;
    private String accname;
    private String key;
    /**
     * Rows gathered across all loaded pages. After the first load the adapter holds this same list
     * object, so clearing or removing through either one changes both.
     */
    private List<Wareouth> list = new ArrayList<Wareouth>();
    private LayoutInflater inflater;
    private TextView showRecord, totalRecord, totalSum, totalMoney;
    /**
     * finalSum and finalMoney hold the second and third parts of the server total, are shown by
     * showNumber, and are reduced locally when a row is returned.
     */
    private int finalSum;
    private double finalMoney;
    private SimpleDateFormat df;
    private String time0, time1; //查询时间
    private String flattag;
    /**
     * Mode 1 appends the query-string fragment kept in uri instead of the date range.
     */
    private int mode = 0;//0表示按日期查询，1表示使用传入的查询条件
    /**
     * Query fragment from the "stat" intent extra. It is appended verbatim to the request in mode
     * 1 and forwarded to the modification screen.
     */
    private String uri;
    private String rateCUR, rateAMT;
    private String amount;
    private String curr;
    private String codeName;
    /**
     * Search text. It is URL-encoded with Uri.encode when the request is built, and it is empty
     * when there is no search.
     */
    private String findbox="";
    private String endTime;
    /**
     * Footer row whose load_layout is visible only while a further page is being requested.
     */
    private View footer;
    /**
     * Loading dialog shown from doInBackground through the UI thread and dismissed and nulled in
     * onPostExecute.
     */
    private Dialog dialog;
    private WareDistributionActivity wareDistributionActivity;
    public SwipeListView listView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only on the first call and reused afterwards, so lazyLoad runs its
        // setup once per inflated view.
        super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_waredistribution, null);
            isPrepared = true;
            lazyLoad();
        }
        // A reused view may still be attached to its previous container, and Android refuses to
        // add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Must run before getInfo, because it creates the df formatter that getInfo uses for the date
     * range.
     */
    private void initView() {
        accid = MainActivity.accid;
        epid = MainActivity.epid;
        accname = MainActivity.accname;
        epname = MainActivity.epname;
        // Signature string that is appended to every request URL; doInBackground recomputes it
        // before each load.
        key = SingatureUtil.getSingature(epid);
        df = new SimpleDateFormat("yyyy-MM-dd");
        Intent intent = getActivity().getIntent();
        flattag = intent.getStringExtra("flattag");
        // The cast requires the host activity to be a WareDistributionActivity, otherwise it
        // throws ClassCastException; the reference is later used to call refresh4 after a row is
        // returned.
        wareDistributionActivity = (WareDistributionActivity) getActivity();
        showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
        totalSum = (TextView) view.findViewById(R.id.tv_totalSum);
        totalMoney = (TextView) view.findViewById(R.id.tv_totalMoney);
        listView = (SwipeListView) view.findViewById(R.id.infoList);
        //给listview设置footer
        inflater = LayoutInflater.from(getActivity());
        // The footer is added hidden, so it takes a row in the list (and counts in totalItemCount)
        // without showing the loading indicator.
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        listView.addFooterView(footer);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 查询
     *
     */
    public void find(String find) {
        // A null search is treated like an empty one, so the request always carries a findbox
        // parameter.
        if (find==null){
            findbox="";
        } else {
            findbox=find;
        }
        // A new search restarts at page 1 and drops the rows of the old search before the task
        // starts, so the results are not merged with the old ones.
        page = 1;
        if (adapter != null) {
            list.clear();
            // list and the adapter's list are the same object once the adapter exists, so the
            // second clear finds it empty and mainly serves to notify the list view.
            adapter.clear();
        }
        new MyTask().execute();
    }

    /**
     * 清空查询条件并重新加载
     *
     */
    public void delete() {
        // Same reset as find but with the search text cleared, so the unfiltered first page is
        // reloaded.
        findbox="";
        page = 1;
        if (adapter != null) {
            list.clear();
            adapter.clear();
        }
        new MyTask().execute();
    }

    /**
     * Only resets the paging state and empties the list; it starts no request, so a later call
     * such as find or delete has to load the data.
     */
    public void refrashdate() {
        page = 1;
        if (adapter != null) {
            list.clear();
            adapter.clear();
        }
    }

    public void showProgressBar() {
        // Called from doInBackground on a worker thread, so the dialog is created and shown on the
        // UI thread through runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(getActivity());
                dialog.show();
            }
        });
    }

    /**
     * it invokes this method when listview scroll to the bottom.
     */
    private void onLoad() {
        // When the list has reached the server's record count, no request is sent and the footer
        // is hidden again.
        if (list.size() == total) {
            // The scroll listener made the footer visible before calling onLoad, so it is hidden
            // again here.
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), "\u5df2\u52a0\u8f7d\u5b8c\u5168\u90e8\u6570\u636e", Toast.LENGTH_LONG);
            toast.show();
        } else {
            // Otherwise the next page is requested with the current page, sort mode and findbox,
            // and onPostExecute appends it.
            new MyTask().execute();
        }

    }

    @Override
    protected void lazyLoad() {
        // page is reset even when the method returns early, so the first load after becoming ready
        // always starts at page 1.
        page = 1;
        // Needs both the inflated layout and the inherited isVisible flag, so that views exist and
        // data is only loaded for a fragment the user can see.
        if (!isPrepared || !isVisible) {
            return;
        }
        // The order matters: initView supplies df and flattag for getInfo, and both must run
        // before the task reads mode, time1 and uri.
        initView();
        getInfo();
        setListener();
        Log.v("lk", "\u5230lazy\u8fd9\u4e00\u6b65");
        new MyTask().execute();
    }

    private void setListener() {
        //listview的监听事件
        listView.setOnScrollListener(new myScroll());
        listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
                Log.d(TAG, "onOpened:" + position+","+toRight);
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
                Log.d(TAG, "onClosed:" + position+","+fromRight);
            }

            @Override
            public void onListChanged() {
                Log.d(TAG, "onListChanged");
            }

            @Override
            public void onMove(int position, float x) {
                Log.d(TAG, "onMove:" + position + "," + x);
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                Log.d(TAG, "onStartOpen:" + position + "," + action + ",");
            }

            @Override
            public void onStartClose(int position, boolean right) {
                Log.d(TAG, "onStartClose:" + position + "," + right);
            }

            @Override
            public void onClickFrontView(int position) {
                Log.d(TAG, "onClickFrontView");
            }

            @Override
            public void onClickBackView(int position) {
                Log.d(TAG, "onClickBackView:" + position);
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                Log.d(TAG, "onDismiss");
            }

            @Override
            public void onChoiceChanged(int position, boolean selected) {
                Log.d(TAG, "onChoiceChanged:" + position + ", " + selected);
            }

            @Override
            public void onChoiceStarted() {
                Log.d(TAG, "onChoiceStarted");
            }

            @Override
            public void onChoiceEnded() {
                Log.d(TAG, "onChoiceEnded");
            }

            @Override
            public void onFirstListItem() {
                Log.d(TAG, "onFirstListItem");
            }

            @Override
            public void onLastListItem() {
                Log.d(TAG, "onLastListItem");
            }
        });
    }

    /*获取前页面传递过来的值*/
    private void getInfo() {
        // With no flattag, mode 0 is chosen and time1 is today's date and time0 the date ninety
        // days earlier. For example, today 2020-05-01 gives time1 "2020-05-01" and time0
        // "2020-02-01".
        if (TextUtils.isEmpty(flattag)) {
            mode = 0;
            Date date = new Date();
            time1 = df.format(date).toString().trim();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            final Calendar c1 = Calendar.getInstance();
            c1.add(Calendar.DATE, -90);
            Date monday = c1.getTime();
            time0 = df.format(monday);
        } else if (flattag.equals("bb")) {
            mode = 1;
            uri = getActivity().getIntent().getStringExtra("stat");
        }
    }

    /**
     * Zeroes the shown-record count and the server record count.
     */
    public void prepareNumber() {
        listSize = 0;
        total = 0;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void showNumber() {
        // totalSum shows the integer quantity and totalMoney the money padded to two decimals.
        totalSum.setText(finalSum + "");
        String mFinalMoney = ArithUtils.convert(finalMoney);
        // Counts the characters after the last dot and pads one digit to two. For example, "12.5"
        // has length 4 and its dot at index 2, so 4-2-1 = 1 and "12.50" is shown. A string without
        // a dot, such as "12", gives 2-(-1)-1 = 2 and is shown as it is.
        if ((mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1) == 1) {
            totalMoney.setText(mFinalMoney + "0");
        } else {
            totalMoney.setText(mFinalMoney);
        }
    }

    /**
     * Each execution loads one page. The String parameters and the progress type are unused, and
     * the result is that page's rows, or null.
     */
    class MyTask extends AsyncTask<String, List<String>, List<Wareouth>> {
        private List<Wareouth> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // A fresh rows list per execution keeps each page's rows separate until onPostExecute
            // merges them.
            rows = new ArrayList<Wareouth>();
        }

        @Override
        protected void onPostExecute(List<Wareouth> result) {
            super.onPostExecute(result);
            //设置进度条不可见
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // Once the fragment is detached the views and the activity can't be used, so nothing
            // more is updated.
            if (getActivity() == null) {
                return;
            }
            // A null result comes from a server error, an exception or a zero count. When no rows
            // are held, showNumber runs first, and the quantity and money fields are then
            // overwritten with zero text.
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            if (result == null) {
                isLoading = false;
                if (list.isEmpty()) {
                    listSize = 0;
                    showNumber();
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    totalSum.setText("0");
                    totalMoney.setText("0.00");
                }
            } else {
                // Merges the page into list and removes later rows whose note id repeats an
                // earlier one, keeping the first occurrence. For example, [A,B] plus [B,C] gives
                // [A,B,B,C]; at i = 1 the copy at j = 2 is removed, leaving [A,B,C]. j runs from
                // the end so that a removal doesn't shift indices that are still to be checked.
                list.addAll(result);
                result = list;
                for (int i = 0; i < result.size(); i++) {
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
                            result.remove(j);
                        }
                    }
                }
                list = result;
                // The shown-record count is the number of distinct rows held, while totalRecord
                // shows the server count.
                listSize = list.size();
                // The adapter is created once and given the same list object, so later pages only
                // need onDataChange and a notify.
                if (adapter == null) {
                    //添加适配器
                    adapter = new WareDistributionAdapter(getActivity(), result, 0, listView);
                    listView.setAdapter(adapter);
                    Log.v("lk", "\u5230\u4e86\u8fd9\u4e00\u6b65");
                    showNumber();
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    isLoading = false;
                } else {
                    // Re-points the adapter at the merged list (the same object) and refreshes the
                    // rows, then the counters.
                    adapter.onDataChange(result);
                    listView.requestLayout();
                    listView.invalidate();
                    showNumber();//显示数量
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    Log.v("lk", "\u5230\u4e86\u8fd9vv\u6b65");
                    isLoading = false;
                }
            }

        }

        @Override
        protected List<Wareouth> doInBackground(String... params) {
            // The signature is recomputed for each page request rather than reusing the value from
            // initView.
            key = SingatureUtil.getSingature(epid);
            // The loading dialog is shown for every page, including the ones triggered by
            // scrolling.
            showProgressBar();
            String uriAPI = null;
            List<Wareouth> resultList = null;
            // Mode 0 passes time1 as both mindate and maxdate, so the query covers only the
            // current day.
            if (mode == 0) {
                uriAPI = Constants.HOST + "action=warepeihlist&page="
                        + page + "&rows="
                        + Constants.ROWS + "&" + "accid=" + accid
                        + "&mindate=" + time1 + "&maxdate="
                        + time1 + "&statetag=2" + key
                        + "&findbox=" + Uri.encode(findbox) + "&fieldlist=a.noteno,a.notedate,a.custid,b.custname,a.totalamt,a.remark,a.operant,a.checkman,a.id,a.totalcurr,a.statetag,a.totalfactamt,a.overbj,a.xsnoteno";
            } else if (mode == 1) {
                // The stat extra is concatenated directly after the accid value, so it must carry
                // its own leading separator to form separate parameters.
                uriAPI = Constants.HOST + "action=warepeihlist&page="
                        + page + "&rows="
                        + Constants.ROWS + "&" + "accid=" + accid
                        + uri + "&statetag=2" + key
                        + "&findbox=" + Uri.encode(findbox) + "&fieldlist=a.noteno,a.notedate,a.custid,b.custname,a.totalamt,a.remark,a.operant,a.checkman,a.id,a.totalcurr,a.statetag,a.totalfactamt,a.overbj,a.xsnoteno";

            }
            // URI.create runs outside the try block, so a URL that is not a legal URI throws out
            // of doInBackground instead of showing the network toast.
            URI uri = URI.create(uriAPI);
            try {
                final String string = HttpUtils.get(uri);
                JSONObject json = new JSONObject(string);
                String mString = json.toString();
                // The whole serialized response is searched for the text "syserror", so that key
                // appearing anywhere triggers the prompt; resultList stays null and onPostExecute
                // takes its null branch.
                if (mString.contains("syserror")) {
                    //服务器返回系统错误时弹出提示
                    final String syserror = json.getString("syserror");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(activity, accid, accname, syserror);
                        }
                    });
                } else {
                    Log.v("lk", json.toString());
                    // The total is read as "count^sum^money", and split takes a regex, so the
                    // caret is escaped. For example, "25^310^4820.567" gives total 25, finalSum
                    // 310 and finalMoney 4820.57.
                    String total2 = json.getString("total");
                    String[] mTotal = total2.split("\\^");
                    total = Integer.parseInt(mTotal[0]);
                    // A zero count leaves page unchanged and resultList null, so onPostExecute
                    // shows zeros if no rows are held yet.
                    if (total >= 1) {
                        page++;
                        finalSum = Integer.parseInt(mTotal[1]);
                        // Locale.US makes the decimal separator a dot, which Double.parseDouble
                        // needs. The format and parse rounds the money to two decimals, so
                        // 4820.567 becomes "4820.57" and then 4820.57.
                        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                        double decimal = Double.parseDouble(mTotal[2]);
                        finalMoney = Double.parseDouble(df.format(decimal));
                        JSONArray jsonArray = json.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String noteid = obj.getString("ID");
                            String noteno = obj.getString("NOTENO");
                            String notedate = obj.getString("NOTEDATE");
                            String custid = obj.getString("CUSTID");
                            String custname = obj.getString("CUSTNAME");
                            String operant = obj.getString("OPERANT");
                            String totalamt = obj.getString("TOTALAMT");/*应配*/
                            // Drops everything from the last dot, turning "12.00" into "12". A
                            // value without a dot makes substring(0, -1) throw, and the catch then
                            // discards the whole page.
                            String totalamt1 = totalamt.substring(0, totalamt.lastIndexOf("."));
                            String yptotalamt = obj.getString("TOTALFACTAMT");/*已配*/
                            String yptotalamt1 = yptotalamt.substring(0, yptotalamt.lastIndexOf("."));
                            // Difference computed with BigDecimal as the full delivered value
                            // minus the truncated expected value. For example, "8.00" minus "10"
                            // gives "-2.00", which keeps the scale of the first operand.
                            String ypptotalamt1 = WareDisDoneFragment.sub(yptotalamt, totalamt1);
                            // The variable names don't match the columns: totalcurr holds CHECKMAN
                            // and money holds TOTALCURR. setMobile stores the latter, and the
                            // return handler later subtracts it from finalMoney.
                            String totalcurr = obj.getString("CHECKMAN");
                            String stattag = obj.getString("STATETAG");
                            String overbj = obj.getString("OVERBJ");
                            String xsnoteno = obj.getString("XSNOTENO");
                            String money = obj.getString("TOTALCURR");

                            Wareouth wareouth = new Wareouth(noteid, noteno,
                                    notedate, custid, custname, operant,
                                    totalamt1, totalcurr);
                            wareouth.setCent(stattag);//配货状态
                            wareouth.setBalcent(yptotalamt1);//已配数量
                            wareouth.setGuazhang(ypptotalamt1);//差异数量
                            wareouth.setCheckcurr(overbj);
                            wareouth.setMobile(money);//已配金额
                            wareouth.setVtname(xsnoteno);
                            // Rows go into rows, this page's own list; onPostExecute appends
                            // it to the list field, so that grows page by page.
                            rows.add(wareouth);
                        }
                        // resultList is set only after every row parsed, so any failure above
                        // returns null.
                        resultList = rows;

                    }
                }
            } catch (Exception e) {
                // Network, JSON and number-format failures all end here with a toast, and the
                // method returns null so onPostExecute treats the page as empty.
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "\u60a8\u7684\u7f51\u7edc\u4e0d\u4f73\uff0c\u8bf7\u68c0\u67e5\u8fde\u63a5\u662f\u5426\u6b63\u5e38", Toast.LENGTH_LONG).show();
                    }
                });
            }

            return resultList;
        }


    }

    /**
     * listview滚动监听类
     */
    private class myScroll implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            /**
             * 计算最后可见条目的索引
             */
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            // The outer field is named explicitly because the parameter shadows it. The count
            // includes the footer row, so the bottom is reached when the footer comes into view.
            WareDisDoneFragment.this.totalItemCount = totalItemCount;

        }

        /**
         * Loading starts only when the scrolling has stopped with the last row visible. For
         * example, firstVisibleItem 10 and visibleItemCount 8 give 18, which matches a
         * totalItemCount of 18.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //滚动到底部并停止时加载下一页

            if (totalItemCount == lastVisibleItem
                    && scrollState == SCROLL_STATE_IDLE) {
                // isLoading is set here, before onLoad, so a second idle event during the request
                // can't start another task; MyTask.onPostExecute clears it.
                if (isLoading == false) {
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                    // 加载更多
                    onLoad();
                }
            }

        }

    }

    /**
     * 自定义适配器,用于获取view对象
     *
     */
    public class WareDistributionAdapter extends BaseAdapter {
        private SwipeListView mSwipeListView;
        private Context context;
        private LayoutInflater inflater;
        /**
         * Shadows the fragment's list field, but refers to the same object after MyTask creates or
         * updates the adapter.
         */
        private List<Wareouth> list;
        private int tag;

        public WareDistributionAdapter(Context context,
                                       List<Wareouth> list, int tag, SwipeListView swipeListView) {
            this.context = context;
            this.list = list;
            this.tag = tag;
            mSwipeListView = swipeListView;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Returns the new row count so a caller can read it right after the refresh.
         */
        public int onDataChange(List<Wareouth> list) {
            this.list = list;
            this.notifyDataSetChanged();
            return getCount();
        }

        /**
         * Clears the list the adapter holds, which is also the fragment's list, and refreshes the
         * view so it shows no rows.
         */
        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        public int deleteItem(int position) {
            list.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * Writes the quantity into totalcurr and the money into housename, the fields that getView
         * shows as the note sum and money, then refreshes the rows.
         */
        public void updateNumberStatus(int position, int sum, String money,
                                       String custname, String operant) {
            Wareouth wareouth = list.get(position);
            wareouth.setTotalcurr("" + String.valueOf(sum));
            wareouth.setHousename(money);
            wareouth.setCustname(custname);
            wareouth.setOperant(operant);
            list.set(position, wareouth);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated and its views are looked up only when no
            // convertView is offered, and after that the holder is read from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_waredischuku_item, null);
                viewHolder.tv_noteNo = (TextView) convertView.findViewById(R.id.tv_wareouth_notenumber);
                viewHolder.tv_noteDate = (TextView) convertView.findViewById(R.id.tv_wareouth_notedate);
                viewHolder.tv_noteSum = (TextView) convertView.findViewById(R.id.tv_wareouth_notesum);
                viewHolder.tv_yipei = (TextView) convertView.findViewById(R.id.tv_wareouth_notesuma);
                viewHolder.tv_chayi = (TextView) convertView.findViewById(R.id.tv_wareouth_notesumaa);
                viewHolder.tv_xsnote = (TextView) convertView.findViewById(R.id.tv_wareouth_notenumberbb);
                viewHolder.tv_noteMoney = (TextView) convertView.findViewById(R.id.tv_wareouth_notemoney);
                viewHolder.tv_operant = (TextView) convertView.findViewById(R.id.tv_wareouth_noteoperant);
                viewHolder.tv_cust = (TextView) convertView.findViewById(R.id.tv_wareouth_notecustname);
                viewHolder.tv_cust = (TextView) convertView.findViewById(R.id.tv_wareouth_notecustname);
                viewHolder.lllk = (LinearLayout) convertView.findViewById(R.id.lllk);
                viewHolder.lllk02 = (LinearLayout) convertView.findViewById(R.id.llkl);
                viewHolder.tv02 = (TextView)convertView.findViewById(R.id.textview2);
                viewHolder.btn_delete1 = (Button)convertView.findViewById(R.id.btn_delete);
                viewHolder.btn_modi1 = (Button)convertView.findViewById(R.id.btn_modi);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Wareouth wareouth = list.get(position);
            // The same visibilities and label are applied on every bind, so a recycled row always
            // shows only the modify button, relabelled for the return action.
            viewHolder.tv02.setVisibility(View.GONE);
            viewHolder.btn_delete1.setVisibility(View.GONE);
            viewHolder.btn_modi1.setVisibility(View.VISIBLE);
            viewHolder.btn_modi1.setText("\u8fd4\u5355");
            viewHolder.tv_noteNo.setText(wareouth.getNoteno());
            // Keeps the first ten characters of notedate; a shorter value throws
            // StringIndexOutOfBoundsException.
            String notedate = wareouth.getNotedate().substring(0, 10);
            viewHolder.tv_noteDate.setText(notedate);
            viewHolder.tv_noteSum.setText(wareouth.getTotalcurr());
            viewHolder.tv_yipei.setText(wareouth.getBalcent());
            viewHolder.tv_chayi.setText(wareouth.getGuazhang());
            viewHolder.tv_noteMoney.setText(wareouth.getHousename());
            viewHolder.tv_xsnote.setText(wareouth.getVtname());
            viewHolder.tv_operant.setText(wareouth.getTotalamt());
            viewHolder.tv_cust.setText(wareouth.getStatetag());
            //返单
            viewHolder.btn_modi1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // The dialog can't be dismissed by back or an outside tap; the user must
                    // choose cancel or confirm.
                    builder.setCancelable(false);
                    builder.setMessage("\u786e\u5b9a\u8981\u8fd4\u5355?")
                            .setNegativeButton("\u53d6\u6d88", null);
                    builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request runs on a new thread because Android forbids network
                            // calls on the main thread; each UI update is posted back through
                            // runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The signature and accid come from MainActivity's static
                                    // fields rather than from this fragment's copies.
                                    String key = SingatureUtil.getSingature(MainActivity.epid);
                                    String str = Constants.HOST + "action=changewarepeihbyid&accid=" + MainActivity.accid +
                                            "&id=" + wareouth.getNoteid() + "&noteno=" + wareouth.getNoteno() + "&opid=9" + key;
                                    URI uri = URI.create(str);
                                    try {
                                        String string = HttpUtils.get(uri);
                                        final JSONObject json = new JSONObject(string);
                                        String mString = json.toString();
                                        // A result of 1 counts as success; any other value shows
                                        // the server's msg, and a missing or non-numeric result
                                        // goes to the catch.
                                        int i = Integer.parseInt(json.getString("result"));
                                        final String msg = json.getString("msg");
                                        if (i == 1) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(context, "\u8fd4\u5355\u6210\u529f", Toast.LENGTH_SHORT).show();
                                                    // The row is removed by its item, since the list may
                                                    // have shifted. The counters below are adjusted
                                                    // locally instead of reloading the page.
                                                    list.remove(wareouth);
                                                    notifyDataSetChanged();
                                                    listSize = listSize - 1;
                                                    total = total - 1;
                                                    showRecord.setText(listSize + "");
                                                    totalRecord.setText(total + "");
                                                    // finalSum and finalMoney lose this row's quantity
                                                    // and TOTALCURR money, so the totals match the
                                                    // remaining rows without a reload.
                                                    finalSum = finalSum - Integer.valueOf(wareouth.getTotalcurr());
                                                    finalMoney = ArithUtils.sub3(finalMoney, Double.parseDouble(wareouth.getMobile()));
                                                    showNumber();
                                                    wareDistributionActivity.refresh4();//调用activity的refresh方法
                                                    // Closes any row left swiped open so the list shows
                                                    // no stale back view after the removal.
                                                    mSwipeListView.closeOpenedItems();
                                                }
                                            });
                                        } else {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                    Log.v(TAG, "\u5220\u9664\u5931\u8d25\u3002\u3002\u3002\u3002\u3002");
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "\u60a8\u7684\u7f51\u7edc\u4e0d\u4f73\uff0c\u8bf7\u68c0\u67e5\u8fde\u63a5\u662f\u5426\u6b63\u5e38", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    });
                    builder.create().show();
                }
            });
            //销售单点击查看进入详情界面
            viewHolder.lllk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NoteDetailsActivity.class);
                    intent.putExtra("noteno", wareouth.getVtname());
                    intent.putExtra("noteType", "XS");
                    startActivity(intent);
                }
            });
            // Opens the modification screen with the Wareouth itself, which putExtra accepts only
            // because the class is Serializable or Parcelable. It also passes the row position and
            // the query mode and fragment, so that screen can rebuild the same query.
            viewHolder.lllk02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            WareDistributionModiActivity.class);
                    intent.putExtra("wareouth", wareouth);
                    intent.putExtra("position", position);
                    intent.putExtra("accid", accid);//账套id
                    intent.putExtra("enterTag", 0);
                    intent.putExtra("current", 2);
                    intent.putExtra("epname", epname);
                    intent.putExtra("wheredistag", 5);
                    intent.putExtra("flattag", flattag);
                    intent.putExtra("uri", uri);//查询条件
                    intent.putExtra("xsname", wareouth.getVtname());//跳转到详情界面时需要传递销售单号
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's views in the tag so findViewById runs only once for each inflated row.
         */
        class ViewHolder {
            TextView tv_noteNo;
            TextView tv_noteDate;
            TextView tv_noteSum;
            TextView tv_xsnote;
            TextView tv_noteMoney;
            TextView tv_operant;
            TextView tv_yipei;
            TextView tv_chayi;
            TextView tv_cust;
            LinearLayout lllk;
            LinearLayout lllk02;
            TextView tv02;
            Button btn_delete1;
            Button btn_modi1;
        }
    }

    /**
     * Subtracts decimal strings exactly through BigDecimal, for example "5.50" minus "3" gives
     * "2.50". A non-numeric argument throws NumberFormatException, which doInBackground's catch
     * handles.
     */
    public static String sub(String v1, String v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.subtract(b2).toString();
    }

}
