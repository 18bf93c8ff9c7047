/*
 * Lists bills fetched page by page from the "listwareoutcash" service, shows running counts and
 * totals, and keeps both in step with the add and modify screens through broadcasts. onCreateView
 * registers the receiver and calls lazyLoad. lazyLoad, find and delete each reset to page 1, clear
 * the held rows and start MyTask. MyTask posts a JSON page request, appends the rows to a copy of
 * list, and advances page; onPostExecute then drops duplicate note ids, replaces list and feeds
 * the adapter. Scrolling to the last row loads the next page until showNumber reaches finaltotal,
 * while broadcasts adjust those same counters locally without reloading.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.returnSell.RefundouthModiActivity;
import com.calsatro.skydstore.adapter.WareouthAdapter;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the scroll listener itself so it can detect when the last row is visible and fetch
 * another page.
 */
public class FragmentRefundouth extends MyLazyFragment implements
        AbsListView.OnScrollListener {
    private View view;
    /**
     * Set once the layout is inflated; lazyLoad runs only when this and isVisible are both true.
     */
    private boolean isPrepared;

    private String accname;
    private String epname;
    /**
     * Overwritten from MainActivity in initView and again by each fetched row's ACCID, then passed
     * to the modify screen.
     */
    private String accid = "1";
    private ProgressBar pb;
    /**
     * Filled by onScroll together with lastVisibleItem; onScrollStateChanged compares the two to
     * spot the end of the list.
     */
    private int totalItemCount;

    private ListView lv_wareouth;
    private TextView tv_showRecord;
    private TextView tv_totalRecord;
    private TextView tv_totalSum;
    private TextView tv_totalMoney;
    private TextView tv_titlename;
    private EditText et_quick_search;
    private MyBroadcastReceiver receiver;
    /**
     * Set before each task and cleared in onPostExecute, so one scroll gesture cannot start
     * overlapping loads.
     */
    private boolean isLoading;
    private int lastVisibleItem;
    private int tag = 1;
    private String key;
    /**
     * Number of rows currently held, as opposed to finaltotal, the server's record count.
     */
    private int showNumber = 0;
    /**
     * Next page to request, starting at 1; it advances only after a page with total at least 1,
     * and steps back one, never below 1, when a row is removed.
     */
    private int page = 1;
    private String handno;
    private String custid;//客户代码
    private String startDate;
    private String endDate;
    private String houseid;//仓库代码
    private String epid;//操作员代码
    private String wareid;//商品代码
    private String wareno;//商品代码
    private Dialog dialog;
    private List<Wareouth> list = new ArrayList<>();
    private WareouthAdapter adapter;
    /**
     * Taken from the server's "total" field and adjusted by one on each local add or removal.
     */
    private int finaltotal;
    private double finalMoney;
    private SharedPreferences sp;
    private int finalSum;
    private ImageButton imgBtn_back, imgBtn_filter, imgBtn_delete, imgBtn_find, imgBtn_add;
    private String findbox;
    /**
     * Starts at 1; find and delete set it to 3, which makes the request carry findbox, and nothing
     * here sets it back.
     */
    private int mode = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_refundouth,null);
        // Must be set before lazyLoad, or the load below returns without doing anything.
        isPrepared = true;
        //广播
        registerBroadcast();
        lazyLoad();
        // Detaches the view if it already has a parent, since a view can belong to only one
        // parent.
        ViewGroup vp = (ViewGroup) view.getParent();
        if (vp != null) {
            vp.removeView(view);
        }
        return view;
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        // Rebinds the widgets and reads the session fields again on each visible load.
        initView();
        //从第一页加载数据
        page = 1;
        // On the first load the adapter is still null, so there is nothing to clear.
        if (adapter != null) {
            listWareouth.clear();
            list.clear();
            adapter.clear();
        }
        new MyTask().execute();
    }


    /**
     * A null search text becomes an empty string, and the search restarts from page 1.
     */
    public void find(String find) {
        if (find == null) {
            findbox = "";
        } else {
            findbox = find;
        }
        page = 1;
        mode = 3;
        if (adapter != null) {
            listWareouth.clear();
            list.clear();
            adapter.clear();
        }
        new MyTask().execute();
    }

    /**
     * Clears the search text but leaves mode at 3, so the reload still sends an empty findbox.
     */
    public void delete() {
        findbox = "";
        mode = 3;
        page = 1;
        if (adapter != null) {
            listWareouth.clear();
            list.clear();
            adapter.clear();
        }
        new MyTask().execute();
    }

    /**
     * Zeroes every counter and refreshes the labels without touching the held rows.
     */
    public void prepareNumber() {
        showNumber = 0;
        finalSum = 0;
        finalMoney = 0d;
        finaltotal = 0;
        showNumber();
    }

    /**
     * Handles the six actions registered in registerBroadcast, each updating the list and counters
     * in place rather than fetching again.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.refundouthadd.commit")) {
                // Since a row has gone, the next scroll load requests the previous page again; the
                // note id check in onPostExecute drops rows already held.
                if (page - 1 == 0) {
                    page = 1;
                } else {
                    page = page - 1;
                }
                Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
                // The position of the row to remove, as sent by the other screen; the default here
                // is -1.
                int position = intent.getIntExtra("position", -1);
                String totalamt = wareouth.getTotalamt();
                String totalcurr = wareouth.getTotalcurr();
                showNumber = adapter.deleteItem(position);
                finaltotal = finaltotal - 1;
                // Totals are adjusted by the removed bill's own figures instead of reloading.
                // An empty totalamt or totalcurr counts as zero.
                finalSum = finalSum - (totalamt.equals("") ? 0 : Integer.parseInt(totalamt));
                finalMoney = finalMoney - (totalcurr.equals("") ? 0 : Double.parseDouble(totalcurr));
                showNumber();
            } else if (action.equals("action.refundouthadd.back")) {
                Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
                String totalamt = wareouth.getTotalamt();
                String totalcurr = wareouth.getTotalcurr();
                // No load has built an adapter yet, so the new bill becomes the only row and the
                // totals start from its figures.
                if (adapter == null) {
                    list.add(wareouth);
                    adapter = new WareouthAdapter(getActivity(), list);
                    lv_wareouth.setAdapter(adapter);
                    finaltotal = 1;
                    showNumber = 1;
                    // If either figure is empty both totals become zero; for totalamt "3" with
                    // totalcurr "", finalSum is 0, not 3.
                    if (totalamt.equals("") || totalcurr.equals("")) {
                        finalSum = 0;
                        finalMoney = 0;
                    } else {
                        finalSum = Integer.parseInt(totalamt);
                        finalMoney = Double.parseDouble(totalcurr);
                    }
                    showNumber();
                } else {
                    // addItem returns the new row count, which becomes showNumber.
                    showNumber = adapter.addItem(wareouth);
                    finaltotal = finaltotal + 1;
                    if (totalamt.equals("") || totalcurr.equals("")) {
                        finalSum = finalSum + 0;
                        finalMoney = finalMoney + 0;
                    } else {
                        finalSum = finalSum + Integer.parseInt(totalamt);
                        finalMoney = finalMoney + Double.parseDouble(totalcurr);
                    }
                    showNumber();
                }
            }
            // 修改
            else if (action.equals("action.refundouthmodi.commit")) {
                Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
                wareouth.getStatetag();
                // Unlike the other actions, the default position here is 0.
                int position = intent.getIntExtra("position", 0);
                showNumber = adapter.upDate(position, wareouth);
                // After an edit the totals are summed again by the adapter instead of shifted by a
                // difference.
                finalSum = adapter.getTotalAmount();
                finalMoney = adapter.getTotalMoney();
                showNumber();
            } else if (action.equals("action.refundouthmodi.delete")) {
                if (page - 1 == 0) {
                    page = 1;
                } else {
                    page = page - 1;
                }
                Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
                int position = intent.getIntExtra("position", -1);
                String totalamt = wareouth.getTotalamt();
                String totalcurr = wareouth.getTotalcurr();
                showNumber = adapter.deleteItem(position);
                finaltotal = finaltotal - 1;
                finalSum = finalSum - (totalamt.equals("") ? 0 : Integer.parseInt(totalamt));
                finalMoney = finalMoney - (totalcurr.equals("") ? 0 : Double.parseDouble(totalcurr));
                showNumber();
            } else if (action.equals("action.refundouthmodi.back")) {
                Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
                int position = intent.getIntExtra("position", -1);
                showNumber = adapter.upDate(position, wareouth);
                finalSum = adapter.getTotalAmount();
                finalMoney = adapter.getTotalMoney();
                showNumber();
            } else if (action.equals("action.refundouthmodi.revoke")) {
                int position = intent.getIntExtra("position", -1);
                String totalamt = intent.getStringExtra("totalamt");
                String totalcurr = intent.getStringExtra("totalcurr");
                if (position != -1) {
                    // Missing or empty figures become "0", so the parsing below subtracts nothing
                    // for them.
                    if (totalamt == null || totalamt.equals("")) {
                        totalamt = "0";
                    }
                    if (totalcurr == null || totalcurr.equals("")) {
                        totalcurr = "0";
                    }
                    showNumber = adapter.deleteItem(position);
                    if (page - 1 == 0) {
                        page = 1;
                    } else {
                        page = page - 1;
                    }
                    finaltotal = finaltotal - 1;
                    finalSum = finalSum - Integer.parseInt(totalamt);
                    finalMoney = finalMoney - Double.parseDouble(totalcurr);
                    showNumber();
                }
            }
        }
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        receiver = new MyBroadcastReceiver();
        filter.addAction("action.refundouthadd.commit");
        filter.addAction("action.refundouthadd.back");
        filter.addAction("action.refundouthmodi.commit");
        filter.addAction("action.refundouthmodi.delete");
        filter.addAction("action.refundouthmodi.back");
        filter.addAction("action.refundouthmodi.revoke");
        // From Android 13 a runtime receiver must declare whether other apps may reach it; here it
        // is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver was registered on the activity, so it must be unregistered there when the
        // view goes.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    private void initView() {
        // Session values come from static fields on MainActivity and are copied again on each
        // load.
        accid = MainActivity.accid;
        epname = MainActivity.epname;
        accname = MainActivity.accname;
        epid = MainActivity.epid;
        tv_showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
        tv_totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
        tv_totalSum = (TextView) view.findViewById(R.id.tv_totalSum);
        tv_totalMoney = (TextView) view.findViewById(R.id.tv_totalMoney);
        et_quick_search = (EditText) view.findViewById(R.id.et_quick_search);
        lv_wareouth = (ListView) view.findViewById(R.id.lv_wareinh);
        lv_wareouth.setOnScrollListener(this);
        //打开单据修改页面
        lv_wareouth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),
                        RefundouthModiActivity.class);

                Wareouth wareouth = (Wareouth)
                        lv_wareouth.getItemAtPosition(position);

                intent.putExtra("wareouth", wareouth);
                intent.putExtra("position", position);
                intent.putExtra("fromCash", 1);
                intent.putExtra("accid", accid);
                intent.putExtra("epname", epname);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With firstVisibleItem 0, visibleItemCount 10 and 10 rows, lastVisibleItem is 10 and
        // matches, so an idle scroll starts the next load.
        if (lastVisibleItem == totalItemCount
                && scrollState == SCROLL_STATE_IDLE && !isLoading) {
            isLoading = true;
            onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    private void onLoad() {
        // 判断是否还能加载数据
        if (showNumber == finaltotal) {
            Toast.makeText(getActivity(), "已加载完全部数据",
                    Toast.LENGTH_SHORT).show();
        }
        // 否则
        else {
            new MyTask().execute();
        }
    }

    /**
     * Collects rows across all pages. It is cleared only when loading restarts from page 1, and
     * each task sets it to a copy of the shown list before adding its page.
     */
    List<Wareouth> listWareouth = new ArrayList<>();

    /**
     * Fetches one page and appends its rows to listWareouth, a copy of list. It returns the whole
     * accumulated list, or null on error or when there are no rows.
     */
    class MyTask extends AsyncTask<String, Void, List<Wareouth>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            listWareouth = new ArrayList<>(list);
        }

        @Override
        protected void onPostExecute(List<Wareouth> result) {
            super.onPostExecute(result);
            // The loading dialog is created by showProgressBar from the background step and is
            // closed here once the result arrives.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
            // The fragment may have been detached while the request was running; in that case the
            // views are left untouched.
            if (getActivity() == null) {
                return;
            }
            // Null covers a server error, a zero total and any exception. The counts go to zero
            // only when no rows are held.
            if (result == null) {
                // On a null result the adapter is rebuilt over the rows already held, so earlier
                // pages stay visible.
                adapter = new WareouthAdapter(getActivity(), list);
                lv_wareouth.setAdapter(adapter);
                isLoading = false;
                if (list.isEmpty()) {
                    showNumber = 0;
                    finalMoney = 0.00;
                    finalSum = 0;
                    showNumber();
                }
            } else {
                // Keeps the first row for each note id; the inner loop runs from the end so
                // removing index j never shifts an index it has yet to check. For ids A, B, A, the
                // last A is removed and A, B remain.
                for (int i = 0; i < result.size(); i++) {
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
                            result.remove(j);
                        }
                    }
                }
                // From here list and listWareouth are the same object until the next onPreExecute
                // copies it.
                list = result;
                showNumber = result.size();
                if (adapter == null) {
                    adapter = new WareouthAdapter(getActivity(),
                            result);
                    lv_wareouth.setAdapter(adapter);
                    showNumber();
                    isLoading = false;
                } else {
                    adapter.onDataChange(result);
                    showNumber();
                    isLoading = false;
                }
            }
        }

        @Override
        protected List<Wareouth> doInBackground(String... params) {
            // Called from the background thread; the dialog itself is created on the UI thread.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                // The page number and Constants.ROWS set the window of rows the server returns.
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("ntid", 2);
                jsonObject.put("lastop", epname);
                jsonObject.put("fieldlist", "a.id,a.accid,a.noteno,a.notedate,a.houseid,c.housename,a.custid,b.custname,b.pricetype,b.discount,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag");
                // The search text is sent only in mode 3.
                if (mode == 3) {
                    jsonObject.put("findbox", findbox);
                }
                String result = HttpUtils.doPost("listwareoutcash", jsonObject, 0);
                final JSONObject json = new JSONObject(result);
                // A server-side error is shown in a prompt dialog on the UI thread, and the task
                // returns null so nothing is appended.
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(activity,accid,accname,syserror);
                        }
                    });
                    return null;
                } else {
                    // Written on the background thread and read later on the UI thread in
                    // onPostExecute and onLoad.
                    finaltotal = json.getInt("total");
                    if (finaltotal >= 1) {
                        // The page advances only when there is data, so an empty answer leaves the
                        // next request on the same page.
                        page++;
                        // The server's totals replace the running totals on each loaded page,
                        // after passing through ArithUtils formatting.
                        finalSum = Integer.parseInt(ArithUtils.format3("#0", json.getString("totalamount")));
                        finalMoney = Double.parseDouble(ArithUtils.format(0, json.getString("totalcurr")));
                        JSONArray jsonArray = json.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String noteid = obj.getString("ID");
                            // Each row overwrites accid, so the last row's value is the one later
                            // passed to the modify screen.
                            accid = obj.getString("ACCID");
                            String noteno = obj.getString("NOTENO");
                            String notedate = obj.getString("NOTEDATE");
                            obj.getString("CUSTID");
                            String custname = obj.getString("CUSTNAME");
                            String houseid = obj.getString("HOUSEID");
                            String housename = obj.getString("HOUSENAME");
                            String operant = obj.getString("OPERANT");
                            String handno = obj.getString("HANDNO");
                            String statetag = obj.getString("STATETAG");
                            String totalamt = obj.getString("TOTALAMT");
                            String totalcurr = obj.getString("TOTALCURR");
                            String prov_pricetype = obj.getString("PRICETYPE");
                            String prov_discount = obj.getString("DISCOUNT");
                            if(prov_pricetype.equals("")){
                            }
                            if(prov_discount.equals("")){
                            }
                            // The constructor takes these values in a fixed order that differs
                            // from the order of the fields in the response.
                            Wareouth wareouth = new Wareouth(noteid,
                                    noteno, accid, notedate, houseid, operant,
                                    statetag,
                                    handno, totalamt, totalcurr, housename);
                            wareouth.setCustname(custname);
                            listWareouth.add(wareouth);
                        }
                    } else {
                        return null;
                    }
                }
                return listWareouth;
            } catch (Exception e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
        }
    }

    /**
     * Writes the four counters to their labels; it must run on the UI thread.
     */
    public void showNumber() {
        tv_showRecord.setText("" + showNumber);
        tv_totalRecord.setText("" + finaltotal);
        tv_totalSum.setText("" + finalSum);
        // 使用ArithUtils.convert()方法: 得到的是一个String字符串
        String mFinalMoney = ArithUtils.convert(finalMoney);
        // A money string with one digit after its last dot gets a zero added: for "12.5", 4 - 2 -
        // 1 = 1, so "12.50" is shown.
        if (mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1 == 1) {
            tv_totalMoney.setText(mFinalMoney + "0");
        } else {
            tv_totalMoney.setText(mFinalMoney);
        }
    }

    /**
     * Creates the loading dialog on the UI thread and stores it in the field that onPostExecute
     * closes.
     */
    public void showProgressBar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(getActivity());
                dialog.show();
            }
        });
    }
}
