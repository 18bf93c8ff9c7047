/*
 * Shows one purchase order's wares as a paged, sortable, searchable list, with running totals for
 * quantity and amount, a "listcityorderware" request per page and a "getprovcityhousebyid" request
 * after each load. lazyLoad runs initView, then setListener, then the first MyTask; each later
 * page, sort change, search or pull-to-refresh resets or advances page and starts another MyTask.
 * MyTask copies list on the main thread, appends the parsed page to the copy in the background,
 * and in onPostExecute installs the copy as list, shared by reference with the adapter, then
 * refreshes the counters and calls putAllway. The fragment fields page, sortid, sortType, findbox,
 * total, finalSum, finalMoney, isLoading and current are shared by the task, the scroll listener,
 * the header clicks, the adapter's delete handler and onActivityResult. Row taps open a detail
 * activity whose result (resultCode 4) updates one row and the totals in place.
 */
package com.calsatro.skydstore.shoppingmall.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.OrderMeetImageActivity;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.fragment.MyLazyFragment;
import com.calsatro.skydstore.shoppingmall.activity.PurchaseorderDoneDetailActivity;
import com.calsatro.skydstore.shoppingmall.activity.PurchaseordersMallActivity;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：已处理订单Fragment
 */
public class PurchaseorderDonefragment extends MyLazyFragment {
    private static final String TAG = "info";
    private View view;
    /**
     * Next page to request; every reload path sets it back to 1 and doInBackground adds one after
     * each response whose total is above zero.
     */
    private int page = 1;
    /**
     * Sent to the server as "order"; the header clicks switch it between "asc" and "desc".
     */
    private String sortType = "desc";
    private String sort = "wareno";
    /**
     * Becomes true once the layout is inflated; until then lazyLoad only resets page and returns.
     */
    private boolean isPrepared;
    /**
     * Dialog created by the most recent showProgressBar call; every dismiss call in this class
     * acts on whatever dialog this field holds at that moment.
     */
    private Dialog dialog;
    /**
     * Rows currently shown. After the first load the adapter holds this same list object, so
     * clearing either one empties both.
     */
    private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
    /**
     * Last row built while parsing, or the last row tapped in the list.
     */
    private Kcjgfx jgfx;
    /**
     * Written by onScroll as firstVisibleItem + visibleItemCount and compared with totalItemCount
     * on idle to detect that the end of the list is reached.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Set true when a page load starts and false when its result is handled, so a scroll to the
     * end cannot start a second load while one is running.
     */
    private boolean isLoading;
    /**
     * Most recently started MyTask; onPostExecute of any other task returns before it touches the
     * list.
     */
    private MyTask current;
    private LayoutInflater inflater;
    /**
     * Footer row whose load_layout is shown only while a scroll-triggered page is loading.
     */
    private View footer;
    public SwipeListView SwipeListView;
    private PurchasingordersortAdapter adapter;
    private Intent intent;

    /**
     * Server-reported row count for the whole query; onLoad stops paging once list.size() equals
     * it, and a confirmed delete lowers it by one.
     */
    private int total;
    /**
     * Total quantity shown in totalSum; it is set from each response's totalamt and then adjusted
     * locally by deletes and by detail results.
     */
    private int finalSum;
    private TextView totalSum;
    private TextView totalMoney;
    /**
     * Total amount shown in totalMoney, rounded to two decimals when parsed and adjusted locally
     * by deletes and detail results through ArithUtils.sub3.
     */
    private double finalMoney;
    private TextView showRecord;
    private TextView totalRecord;
    private ImageView showImage;

    /**
     * Scratch values for the row being parsed: codeName gets WARENO, amount gets AMOUNT, rateAMT
     * gets CURR, rateCUR gets WAREID and curr gets UNITS; the Kcjgfx constructor receives them as
     * codeName, amount, rateAMT, curr, rateCUR.
     */
    private String codeName;
    private String amount;
    private String rateAMT;
    private String curr;
    private String rateCUR;

    private String paramInfo;
    private String accname;
    private String endTime;
    /**
     * Sort column sent as "sortid": 0 for the sortName header group, 1 for the textView6d group, 2
     * for the textView8 group.
     */
    private int sortid = 0;
    /**
     * Search text sent with every page request; find() sets it, delete() resets it to "".
     */
    private String findbox = "";
    /**
     * Number of rows held, shown in showRecord next to total.
     */
    private int listSize;
    /**
     * Host activity, cast in initView; putAllway passes the returned tag string to its gettips
     * method.
     */
    private PurchaseordersMallActivity purchaseordersMallActivity;
    private TextView warenoTxt,warenoupTxt,warenodownTxt;
    private TextView numberTxt,numberupTxt,numberdownTxt;
    private TextView currTxt,currupTxt,currdownTxt;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read from the host activity's intent and sent with every request; it is also handed to the
     * detail activity.
     */
    private String  cthouseid;

    /**
     * Inflates the layout only the first time and keeps it across view recreation, so loaded rows
     * and listeners survive. The first inflation also triggers lazyLoad.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_purchaseorder_sortfragment, null);
            isPrepared=true;
            lazyLoad();
        }

        // A kept view may still be attached to the container it was returned to before; it is
        // detached here because adding a view that already has a parent throws
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent!=null)
        {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Looks up the list, header, total and counter views and attaches the loading footer. It must
     * run before setListener and before any MyTask, because both write to these fields.
     */
    private void initView() {
        showImage = (ImageView)view.findViewById(R.id.listitem_image2);
        showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
        SwipeListView = (SwipeListView) view.findViewById(R.id.lv_guestvip);
        totalSum= (TextView) view.findViewById(R.id.tv_totalSum);
        totalMoney= (TextView) view.findViewById(R.id.tv_totalMoney);
        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        purchaseordersMallActivity = (PurchaseordersMallActivity) getActivity();
        warenoTxt = (TextView) view.findViewById(R.id.sortName);
        warenoupTxt = (TextView) view.findViewById(R.id.sortNameup);
        warenodownTxt = (TextView) view.findViewById(R.id.sortNamedown);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        numberTxt = (TextView) view.findViewById(R.id.textView6d);
        numberupTxt = (TextView) view.findViewById(R.id.textView6up);
        numberdownTxt = (TextView) view.findViewById(R.id.textView6ddown);
        currTxt = (TextView) view.findViewById(R.id.textView8);
        currupTxt = (TextView) view.findViewById(R.id.textView8up);
        currdownTxt = (TextView) view.findViewById(R.id.textView8down);
        inflater = LayoutInflater.from(getActivity());
        // The footer starts hidden and is added before any adapter is set, which older ListView
        // versions require for footers.
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        SwipeListView.addFooterView(footer);
        // Taken from the activity's intent, not from fragment arguments.
        cthouseid = getActivity().getIntent().getStringExtra("cthouseid");
    }

    /**
     * Wires up pull-to-refresh, end-of-list paging, row taps and the three sort header groups.
     * Each of these paths resets or advances page before starting a MyTask.
     */
    private void setListener() {
        // Handles both pull-to-refresh enabling and scroll-to-end paging; see
        // SwpipeListViewOnScrollListener.
        SwipeListView.setOnScrollListener(new SwpipeListViewOnScrollListener(refreshLayout));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from page 1 and empties the rows first; otherwise MyTask
                // would append page 1 after the rows already held.
                page=1;
                if (adapter != null) {
                    adapter.clear();
                }
                new MyTask().execute();

                // The spinner is hidden after a fixed three seconds, whether or not the load has
                // finished by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 3000);
            }
        });
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        refreshLayout.setDistanceToTriggerSync(300);
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        SwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onChoiceChanged(int position, boolean selected) {
            }

            @Override
            public void onChoiceEnded() {
            }

            @Override
            public void onChoiceStarted() {
            }

            @Override
            public void onClickBackView(int position) {
            }

            // Opens the detail screen for a tapped row with request code 0; the edited quantity
            // and amount come back through onActivityResult with resultCode 4.
            @Override
            public void onClickFrontView(int position) {
                Intent intent = new Intent(getActivity(), PurchaseorderDoneDetailActivity.class);
                // Positions at or past list.size() belong to the footer row, which has no data.
                if (position >= list.size()) {
                    return;
                }
                jgfx = (Kcjgfx) SwipeListView.getItemAtPosition(position);
                intent.putExtra("jgfx", jgfx);
                intent.putExtra("position",position);
                intent.putExtra("cthouseid",cthouseid);
                // The position is passed along so the detail screen can return it, and
                // onActivityResult uses it to update the same row in the adapter.
                startActivityForResult(intent,0);
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
            }

            @Override
            public void onFirstListItem() {
            }

            @Override
            public void onLastListItem() {
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onOpened(int position, boolean toRight) {
            }

            @Override
            public void onStartClose(int position, boolean right) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
            }
        });
        // All nine header labels share one click handler; the clicked view's id selects the
        // branch.
        warenoTxt.setOnClickListener(new MyClick());
        warenoupTxt.setOnClickListener(new MyClick());
        warenodownTxt.setOnClickListener(new MyClick());
        numberTxt.setOnClickListener(new MyClick());
        numberdownTxt.setOnClickListener(new MyClick());
        numberupTxt.setOnClickListener(new MyClick());
        currTxt.setOnClickListener(new MyClick());
        currdownTxt.setOnClickListener(new MyClick());
        currupTxt.setOnClickListener(new MyClick());

    }
    /**
     * Each sort column has three header labels (plain, up, down), and only one of them is visible
     * at a time. Tapping the plain or the down label sorts ascending and shows up; tapping the up
     * label sorts descending and shows down. The other two groups are reset to their plain label.
     * Every branch clears the rows and reloads from page 1. For example, tapping the quantity
     * header twice gives "asc" and then "desc".
     */
    class MyClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {

            // The checks are separate ifs rather than else-ifs, but a click carries one view id,
            // so only the branch whose id matches runs.
            if (v.getId() == warenoTxt.getId()) {
                getWareno();
                warenoTxt.setVisibility(View.GONE);
                warenoupTxt.setVisibility(View.VISIBLE);
                warenodownTxt.setVisibility(View.GONE);
                sortid = 0;
                sortType = "asc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new MyTask().execute();

            }

            // Tapping the ascending indicator flips the ware number column to descending.
            if (v.getId() == warenoupTxt.getId()) {
                getWareno();
                warenoTxt.setVisibility(View.GONE);
                warenoupTxt.setVisibility(View.GONE);
                warenodownTxt.setVisibility(View.VISIBLE);
                sortid = 0;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new MyTask().execute();

            }

            // Tapping the descending indicator flips the ware number column back to ascending.
            if (v.getId() == warenodownTxt.getId()) {
                getWareno();
                warenoTxt.setVisibility(View.GONE);
                warenoupTxt.setVisibility(View.VISIBLE);
                warenodownTxt.setVisibility(View.GONE);
                sortid = 0;
                sortType = "asc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new MyTask().execute();

            }

            // Quantity column, sortid 1. The plain label and the down label both lead to ascending
            // order.
            if (v.getId() == numberTxt.getId()) {
                getNumber();
                numberTxt.setVisibility(View.GONE);
                numberdownTxt.setVisibility(View.GONE);
                numberupTxt.setVisibility(View.VISIBLE);
                sortid = 1;
                sortType = "asc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new MyTask().execute();
            }

            if (v.getId() == numberdownTxt.getId()) {
                getNumber();
                numberTxt.setVisibility(View.GONE);
                numberdownTxt.setVisibility(View.GONE);
                numberupTxt.setVisibility(View.VISIBLE);
                sortid = 1;
                sortType = "asc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new MyTask().execute();
            }
            // Tapping the quantity column's ascending indicator switches it to descending.
            if (v.getId() == numberupTxt.getId()) {
                getNumber();
                numberTxt.setVisibility(View.GONE);
                numberdownTxt.setVisibility(View.VISIBLE);
                numberupTxt.setVisibility(View.GONE);
                sortid = 1;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new MyTask().execute();
            }

            // Amount column, sortid 2, with the same three-label cycle as the other two columns.
            if (v.getId() ==currTxt.getId()) {
                getCurr();
                currTxt.setVisibility(View.GONE);
                currdownTxt.setVisibility(View.GONE);
                currupTxt.setVisibility(View.VISIBLE);
                sortid = 2;
                sortType = "asc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new MyTask().execute();
            }

            // Tapping the amount column's ascending indicator switches it to descending.
            if (v.getId() ==currupTxt.getId()) {
                getCurr();
                currTxt.setVisibility(View.GONE);
                currdownTxt.setVisibility(View.VISIBLE);
                currupTxt.setVisibility(View.GONE);
                sortid = 2;
                sortType = "desc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new MyTask().execute();
            }
            if (v.getId() ==currdownTxt.getId()) {
                getCurr();
                currTxt.setVisibility(View.GONE);
                currdownTxt.setVisibility(View.GONE);
                currupTxt.setVisibility(View.VISIBLE);
                sortid = 2;
                sortType = "asc";
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                new MyTask().execute();
            }

        }
    }
    /**
     * Resets the quantity and amount headers to their plain label. The clicked ware number group
     * sets its own labels afterwards.
     */
    public void getWareno(){
        numberTxt.setVisibility(View.VISIBLE);
        currTxt.setVisibility(View.VISIBLE);

        numberupTxt.setVisibility(View.GONE);
        numberdownTxt.setVisibility(View.GONE);

        currupTxt.setVisibility(View.GONE);
        currdownTxt.setVisibility(View.GONE);


    }
    /**
     * Resets the ware number and amount headers to their plain label, leaving the quantity group
     * to the caller.
     */
    public void getNumber(){
        warenoTxt.setVisibility(View.VISIBLE);
        currTxt.setVisibility(View.VISIBLE);
        warenodownTxt.setVisibility(View.GONE);
        warenoupTxt.setVisibility(View.GONE);
        currupTxt.setVisibility(View.GONE);
        currdownTxt.setVisibility(View.GONE);

    }
    /**
     * Resets the ware number and quantity headers to their plain label, leaving the amount group
     * to the caller.
     */
    public void getCurr(){
        warenoTxt.setVisibility(View.VISIBLE);
        numberTxt.setVisibility(View.VISIBLE);
        warenoupTxt.setVisibility(View.GONE);
        warenodownTxt.setVisibility(View.GONE);
        numberupTxt.setVisibility(View.GONE);
        numberdownTxt.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * 显示等待progressbar
     */
    public void showProgressBar() {
        // Callers run on background threads, so the dialog is created through runOnUiThread. Each
        // call makes a new dialog and stores it in the dialog field. A detached fragment shows
        // nothing.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(activity);
                dialog.show();
            }
        });
    }

    /**
     * Loads one page of listcityorderware for the current page, sort column, order and search
     * text, and appends it to a copy of list. The params and progress types are not used.
     */
    class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {
        /**
         * Snapshot of list taken on the main thread in onPreExecute; doInBackground appends to
         * this copy and never touches list itself.
         */
        private List<Kcjgfx> rows;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // Copying list at start means the result holds every earlier page plus the new one,
            // unless a reload emptied list first.
            rows = new ArrayList<Kcjgfx>(list);
            // Registers this task as the newest, so the result of any load started earlier is
            // ignored.
            current = this;
        }

        @Override
        protected void onPostExecute(List<Kcjgfx> result) {
            super.onPostExecute(result);
            // doInBackground posts the dialog creation before it returns, so the dialog exists on
            // the main thread by the time this dismiss runs.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (getActivity() == null) {
                return;
            }
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            // A load overtaken by a newer one (a search or reload started meanwhile) is dropped,
            // so its copy of the old rows does not replace the newer list.
            if (current != this) {
                return;
            }
            // A null result comes from a syserror reply, a total of zero, or an exception during
            // the request or parsing.
            if (result == null) {
                // A null result zeroes the visible counters and shows the empty image when no rows
                // are held, but leaves list, finalSum and finalMoney as they were.
                isLoading = false;
                if (list.isEmpty()) {
                    listSize =0;
                    showRecord.setText("" + listSize);
                    totalRecord.setText(""+total);
                    totalSum.setText("0");
                    totalMoney.setText("0.00");
                    showImage.setVisibility(View.VISIBLE);
                }
                // A failed or empty first page still fetches the tag string for the host activity;
                // later failed pages do not.
                if (page==1){
                    putAllway();
                }
            } else {
                // Drop later entries that repeat an earlier ware id
                for(int i=0;i<result.size();i++){
                    // j walks down from the end, so a removal never shifts an entry that has not
                    // yet been compared. For example, values A, B, A, A become A, B after i = 0.
                    for(int j=result.size()-1;j>i;j--){
                        if(result.get(i).getRetailRadio().equals(result.get(j).getRetailRadio())){
                            result.remove(j);
                        }
                    }
                }
                // result is a copy of list that doInBackground appended this page to. After the
                // first load the adapter holds that object too, so adapter.clear() also empties
                // list.
                list = result;
                // Counts rows after duplicates are removed, so listSize can be lower than the
                // number of rows the server sent.
                listSize = list.size();
                if (listSize>0){
                    showImage.setVisibility(View.GONE);
                }
                // The adapter is built once from the first result; later results are handed over
                // with updateData, so the adapter and list stay the same object.
                if (adapter == null) {
                    adapter = new PurchasingordersortAdapter(getActivity(), result, SwipeListView);
                    SwipeListView.setAdapter(adapter);
                } else {
                    adapter.updateData(result);
                }

                showRecord.setText("" + listSize);
                totalRecord.setText(""+total);
                showNumber();
                isLoading = false;
                putAllway();
            }

        }


        @Override
        protected List<Kcjgfx> doInBackground(String... params) {
            // Runs on the background thread; showProgressBar posts the dialog to the main thread.
            showProgressBar();
            String s = Constants.HOST_NEW_JAVA_MALL+"action=listcityorderware";
            try {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                // Fields sent with each request: page number, page size Constants.ROWS, sort
                // column, order id, search text and sort direction.
                jsonObject.put("page",page);
                jsonObject.put("rows",Constants.ROWS);
                jsonObject.put("sortid",sortid);
                jsonObject.put("cthouseid",cthouseid);
                jsonObject.put("findbox",findbox);
                jsonObject.put("order",sortType);


                String data = HttpUtils.doPostBuy("listcityorderware", jsonObject, 0);
                JSONObject json = new JSONObject(data);
                // A syserror reply shows a prompt and falls through to return null, so page does
                // not advance.
                if (json.has("syserror"))
                {
                    final String  syserror = json.getString("syserror");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(getActivity(), "", "",
                                    syserror);
                        }

                    });
                }
                else
                {
                    // total, totalamt and totalcurr are read as strings; a non-numeric value makes
                    // parseInt or parseDouble throw, which leads to the network toast and a null
                    // result.
                    String total = json.getString("total");
                    String totalamt = json.getString("totalamt");
                    String totalcurr = json.getString("totalcurr");
                    // totalcurr is passed through BookUtility.getformat before it is parsed as a
                    // double.
                    totalcurr = BookUtility.getformat(totalcurr);

                    // Written from the background thread into the fragment field; onPostExecute
                    // then reads it on the main thread.
                    PurchaseorderDonefragment.this.total = Integer.parseInt(total);
                    // With a total of zero no rows are parsed and null is returned, which leads
                    // onPostExecute to show the empty state.
                    if (PurchaseorderDonefragment.this.total>0)
                    {
                        // Advanced before the rows are parsed, so the next load asks for the
                        // following page.
                        page+=1;
                        finalSum = Integer.parseInt(totalamt);
                        // Locale.US forces '.' as the decimal separator, so Double.parseDouble can
                        // read the formatted text on any device locale. For example, 12.346
                        // formats as "12.35", which parses to 12.35.
                        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                        double f1 = Double.parseDouble(totalcurr);
                        finalMoney = Double.parseDouble(df.format(f1));

                        JSONArray array = json.getJSONArray("rows");

                        for (int i = 0; i < array.length(); i++)
                        {
                            // The response object is no longer needed, so json is reused for each
                            // row object.
                            json = array.getJSONObject(i);
                            codeName = json.getString("WARENO");
                            amount = json.getString("AMOUNT");
                            rateAMT = json.getString("CURR");
                            rateCUR =json.getString("WAREID");
                            curr = json.getString("UNITS");
                            String warename= json.getString("WARENAME");
                            String imaegurl= json.getString("IMAGENAME0");
                            String rownumber = json.getString("ROWNUMBER");
                            // The row's WARENAME goes in through setSkc and its ROWNUMBER through
                            // setTime.
                            jgfx = new Kcjgfx(codeName, amount, rateAMT, curr,rateCUR);
                            jgfx.setImageurl(imaegurl);
                            jgfx.setSkc(warename);
                            jgfx.setTime(rownumber);
                            // Rows are appended to a copy of the shared list, so each page extends
                            // what earlier pages loaded. Going back to page 1 relies on the caller
                            // clearing the list first.
                            rows.add(jgfx);
                        }
                        return rows;
                    }
                }

            } catch (Exception e) {
                // A network failure or malformed response shows a toast when the fragment is
                // attached, then falls through to return null.
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();

                    }
                });

            }
            return null;
        }

    }
    /**
     * Called by the scroll listener at the end of the list. It stops once every row the server
     * reported is held; for example, 45 rows held against a total of 45 shows the "all loaded"
     * toast instead of requesting another page.
     */
    private void onLoad() {
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    /**
     * Entry point for the first load. page is reset before the guard, and the views are set up
     * only when the layout is inflated and the fragment is visible.
     */
    @Override
    protected void lazyLoad() {
        page=1;
        if(!isPrepared||!isVisible)
        {
            return;
        }
        // initView must come before setListener, and both must come before the task, because its
        // onPostExecute writes into the views they prepare.
        initView();
        setListener();
        new MyTask().execute();
    }


    /**
     * Starts a new search: a null query counts as empty, and the search restarts from page 1 with
     * the held rows cleared, so results are not appended to the old list.
     */
    public void find(String find) {
        if (find == null) {
            findbox = "";
        } else {
            findbox = find;
        }
        page = 1;
        // Before the first load there is no adapter and list is already empty, so nothing needs
        // clearing.
        if (adapter != null) {
            list.clear();
            adapter.clear();
        }
        new MyTask().execute();
    }
    /**
     * Clears the search text and reloads from page 1 with an empty list; it does not delete any
     * order rows.
     */
    public void delete(){
        findbox ="";
        page = 1;
        if (adapter != null) {
            list.clear();
            adapter.clear();
        }
        new MyTask().execute();
    }

    /**
     * Binds order rows to swipeable items, each with an image, ware number, name, quantity, amount
     * and a delete button. Its list field is the same object as the fragment's list, so clear()
     * and the in-place updates act on the fragment's rows too.
     */
    public class PurchasingordersortAdapter extends BaseAdapter {
        private LayoutInflater flater;
        private Context context;
        private String number;
        private String numberRatio;
        private List<Kcjgfx> list;
        private SwipeListView mSwipeListView;
        private String spareTextOne;
        private String spareTextTwo;
        public PurchasingordersortAdapter(Context context, List<Kcjgfx> list, SwipeListView mSwipeListView) {
            this.context = context;
            this.list = list;
            this.mSwipeListView = mSwipeListView;
            flater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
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
         * Empties the shared list, which is also the fragment's list, and redraws the view.
         */
        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }
        /**
         * Writes the quantity (as an integer string) and the amount string that the detail screen
         * returned into the row at position, then redraws.
         */
        public void updateNumberStatus(int position,int sum,String sum3){
            Kcjgfx jgfx = list.get(position);
            jgfx.setNumber(""+String.valueOf(sum));
            jgfx.setNumberRatio(sum3);
            list.set(position,jgfx);
            notifyDataSetChanged();
        }
        /**
         * Swaps in the list that MyTask produced, so the adapter keeps pointing at the fragment's
         * current list.
         */
        public void updateData(List<Kcjgfx> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A fresh row is always inflated; recycled views are not reused
            if (true) {
                viewHolder = new ViewHolder();
                convertView = flater.inflate(R.layout.fragment_purchase_sortitem, null);
                viewHolder.bradTxt = (TextView) convertView.findViewById(R.id.sortNum);
                viewHolder.sortTxt = (TextView) convertView.findViewById(R.id.sortname);
                viewHolder.numberTxt = (TextView) convertView.findViewById(R.id.textView6d);
                viewHolder.retailTxt = (TextView) convertView.findViewById(R.id.textView8);
                viewHolder.showTotalImg = (ImageView) convertView.findViewById(R.id.listitem_image);
                viewHolder.showImgllLayout = (LinearLayout) convertView.findViewById(R.id.llk);
                viewHolder.btn_delete1 = (Button) convertView.findViewById(R.id.btn_delete);
                viewHolder.bradTxt.setTag(position);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The row is captured as final so the image and delete handlers act on this object
            // even if positions shift later.
            final Kcjgfx jgfx = list.get(position);
            viewHolder.sortTxt.setText(jgfx.getSkc());
            viewHolder.bradTxt.setText(jgfx.getSortName());
            // A quantity of "0.00" is shown as "0" in the underline colour; any other value shows
            // its integer part, e.g. "12.00" shows as 12. Because each row is freshly inflated,
            // that colour never carries over to a non-zero row.
            number = jgfx.getNumber();
            numberRatio = jgfx.getNumberRatio();
            if(number.equals("0.00")){
                number="0";
                viewHolder.numberTxt.setTextColor(ContextCompat.getColor(context,R.color.common_underline));
                viewHolder.numberTxt.setText("0");
            }else if (!number.equals("0.00")){
                viewHolder.numberTxt.setText(""+getIntMoneyNum(number));
            }
            // An amount of "0.00" is shown greyed; any other amount string is shown as received.
            if(numberRatio.equals("0.00")){
                numberRatio="0.00";
                viewHolder.retailTxt.setTextColor(ContextCompat.getColor(context,R.color.common_underline));
                viewHolder.retailTxt.setText("0.00");
            }else if (!numberRatio.equals("0.00")){
                viewHolder.retailTxt.setText(numberRatio);
            }
            // A non-empty image name is loaded with Glide from Constants.IMAGE_HOST; an empty one
            // shows the default photo.
            if(!jgfx.getImageurl().equals("")){
                Glide.with(context).load(Constants.IMAGE_HOST + jgfx.getImageurl()).crossFade().into(viewHolder.showTotalImg);
            }else{
                viewHolder.showTotalImg.setImageResource(R.drawable.default_photo);
            }
            // Tapping the image area opens the image screen only when the row has an image name.
            viewHolder.showImgllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!TextUtils.isEmpty(jgfx.getImageurl())) {
                        Intent imageIntent = new Intent(context, OrderMeetImageActivity.class);
                        imageIntent.putExtra("id", jgfx.getRetailRadio());
                        imageIntent.putExtra("imagename", jgfx.getImageurl());
                        imageIntent.putExtra("warename", jgfx.getSkc());
                        imageIntent.putExtra("wareno", jgfx.getSortName());
                        context.startActivity(imageIntent);
                    }
                }
            });
            // Asks for confirmation in a dialog that cannot be dismissed by touching outside it,
            // then sends the delete request on a new thread so the network call stays off the main
            // thread.
            viewHolder.btn_delete1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setMessage("确定要删除?").setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is posted to the main thread; each branch below
                                    // dismisses it on the main thread.
                                    showProgressBar();
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("flyang","20150107");
                                        jsonObject.put("cthouseid",cthouseid);
                                        // The row is identified to the server by its
                                        // getRetailRadio value together with the order's
                                        // cthouseid.
                                        jsonObject.put("wareid",jgfx.getRetailRadio());
                                        String response = HttpUtils.doPostBuy("delcityorderware", jsonObject, 0);
                                        JSONObject json = new JSONObject(response);
                                        if (json.has("syserror")) {
                                            final String syserror = json.getString("syserror");
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                                    ShowDialog.showPromptDialog(getActivity(), "", "", syserror);
                                                }
                                            });
                                        } else {
                                            // A result of 1 means the row was deleted; any other
                                            // value shows the server's msg.
                                            int result = Integer.parseInt(json.getString("result"));
                                            final String msg = json.getString("msg");
                                            if (result == 1) {
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                                        // The row is removed by its object, since the list
                                                        // may have been reloaded after it was bound; a
                                                        // reload already counts without it.
                                                        if (!list.remove(jgfx)) {
                                                            return;
                                                        }
                                                        notifyDataSetChanged();
                                                        // Counters are adjusted locally instead of
                                                        // reloading. For example, a finalSum of 30 minus a
                                                        // row quantity of "5.00" leaves 25.
                                                        listSize = listSize - 1;
                                                        total = total - 1;
                                                        showRecord.setText("" + listSize);
                                                        totalRecord.setText("" + total);
                                                        // Only the integer part of the row's quantity is
                                                        // subtracted, matching how the quantity is shown;
                                                        // the amount is subtracted as a double through
                                                        // ArithUtils.sub3.
                                                        finalSum = finalSum - getIntMoneyNum(jgfx.getNumber());
                                                        finalMoney = ArithUtils.sub3(finalMoney,Double.parseDouble(jgfx.getNumberRatio()));
                                                        showNumber();
                                                        // Closes any swiped-open item so the delete button
                                                        // does not stay exposed.
                                                        mSwipeListView.closeOpenedItems();
                                                    }
                                                });
                                            } else {
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                                Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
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
            return convertView;
        }
        /**
         * Parses the text before the first dot as an int: "12.50" gives 12 and "7" gives 7. A
         * string starting with a dot has index 0, so the whole string is parsed and parseInt
         * throws.
         */
        private int getIntMoneyNum(String moneyStr){
            return Integer.parseInt(moneyStr.indexOf(".") > 0 ? moneyStr.substring(0, moneyStr.indexOf(".")):moneyStr);
        }
        class ViewHolder{
            TextView bradTxt;
            TextView sortTxt;
            TextView numberTxt;
            TextView retailTxt;
            Button btn_delete1;
            ImageView showTotalImg;
            LinearLayout showImgllLayout;
        }
    }
    /**
     * Returns 0 until the first successful load creates the adapter.
     */
    public int getcount(){
        return adapter == null ? 0 :adapter.getCount();
    }
    /**
     * Only resultCode 4 is handled. Its extras give the row's new quantity (sum) and amount text
     * (sum3), a quantity change added to finalSum (sum4), and an amount subtracted from finalMoney
     * (sum5). For example, a finalSum of 20 with sum4 = 3 becomes 23.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 4:
                if(data!= null) {
                    Bundle b = data.getExtras();
                    int sum=0;
                    int sum4=0;
                    String sum3=null;
                    Double sum5=0.0;
                    sum = b.getInt("sum",0);
                    sum4 = b.getInt("sum4",0);
                    sum3 = b.getString("sum3");
                    sum5 = b.getDouble("sum5");
                    // The position comes back from the intent that onClickFrontView sent; it
                    // defaults to 0 when missing.
                    int position = b.getInt("position",0);
                    finalSum += sum4;
                    finalMoney = ArithUtils.sub3(finalMoney, sum5);
                    showNumber();
                    // The adapter exists here because the detail screen is opened only from a row
                    // of a loaded list.
                    adapter.updateNumberStatus(position,sum,sum3);
              }
                break;
        }
    }
    /**
     * Resets only the two record counters on screen and the listSize and total fields; the rows
     * and the quantity and amount totals are left unchanged.
     */
    public void prepareNumber(){
        listSize =0;
        total = 0;
        showRecord.setText("" + listSize);
        totalRecord.setText(""+total);
    }
    /**
     * Turns pull-to-refresh on only when the list is scrolled to the very top, and starts the next
     * page when scrolling stops at the end of the list.
     */
    public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {
        /**
         * Optional second listener that receives every onScroll call; onScrollStateChanged is not
         * forwarded to it.
         */
        private AbsListView.OnScrollListener mOnScrollListener;
        private SwipeRefreshLayout mSwipeView;

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
            this.mSwipeView = swipeView;
        }

        /**
         * Used when another component also needs onScroll events from the same list.
         */
        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView, AbsListView.OnScrollListener onScrollListener) {
            mSwipeView = swipeView;
            mOnScrollListener = onScrollListener;
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The end is reached when firstVisibleItem + visibleItemCount equals the item count,
            // which includes the footer; for example, 10 + 5 = 15 of 15 items triggers a load, but
            // only once scrolling has come to rest.
            if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
                if (!isLoading) {
                    // Set right away, before the task's onPreExecute runs, so a second idle event
                    // cannot call onLoad again in the meantime.
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                    onLoad();

                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // getChildAt expects a child index, not an adapter position; it is only looked at when
            // firstVisibleItem is 0, where the two match.
            View firstView = absListView.getChildAt(firstVisibleItem);
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            PurchaseorderDonefragment.this.totalItemCount=totalItemCount;
            // Refresh is enabled only when the first item is at the top and its top edge is flush
            // with the list; otherwise a downward swipe would refresh instead of scrolling up.
            if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                mSwipeView.setEnabled(true);
            } else {
                mSwipeView.setEnabled(false);
            }

            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }
    /**
     * Shows the quantity total as is and the amount total with two decimals.
     */
    public void showNumber(){
        totalSum.setText(""+finalSum);
        // ArithUtils.convert gives the text of the amount; the code below counts the digits after
        // its last dot.
        String mFinalMoney = ArithUtils.convert(finalMoney);
        int dotIndex = mFinalMoney.lastIndexOf(".");
        int mFinalMoneyLength = mFinalMoney.length();
        // Pad a single decimal digit to two
        if ((mFinalMoneyLength - dotIndex-1) == 1){
            totalMoney.setText(""+mFinalMoney+"0");
        }else {
            totalMoney.setText(mFinalMoney);
        }
    }
    /**
     * Fetches the order's JXSTAG value on a new thread and passes it to the host activity's
     * gettips on the main thread. It shows the server's msg when the result is not 1, and a prompt
     * on syserror. MyTask calls it after each successful load and after a failed first page.
     */
    public void putAllway(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("cthouseid", cthouseid);
                    // Only cthouseid (plus the fixed flyang field) is sent; the reply does not
                    // depend on page, sort or search.
                    String data = HttpUtils.doPostBuy("getprovcityhousebyid", jsonObject, 0);
                    JSONObject json = new JSONObject(data);
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(getActivity(), "", "",
                                        syserror);
                            }

                        });
                    }else {
                        int result = json.getInt("result");
                        // A result of 1 carries JXSTAG; any other value carries a msg that is
                        // shown as a toast.
                        if (result == 1){
                            final String msg = json.getString("JXSTAG");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                   purchaseordersMallActivity.gettips(msg);
                                }
                            });
                        }else {
                            final String msg = json.getString("msg");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                            Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();


    }
}
