/*
 * Loads a house's coupon listing from the server page by page and shows the coupons grouped under
 * the first ten characters of each row's "LASTDATE" value. onCreateView inflates the layout once
 * and calls lazyLoad, which resets paging, binds the views and starts a MyTask. The scroll
 * listener starts another MyTask when the list comes to rest at its end. MyTask copies the
 * accumulated list, fetches one page in the background and appends the parsed rows; on the UI
 * thread it removes rows with duplicate numbers and hands the whole list to the inner adapter. The
 * adapter rebuilds its date-to-coupons map on each data change, and each list row shows one date
 * with a grid of that date's coupons.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.HouseCouponhistoryinfoAdapter;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseCouponHistoryFragment extends MyLazyFragment {


    private View view;
    public ListView listView;
    private Context mContext;
    private Kcjgfx jgfx;

    private HouseCouponhistoryAdapter adapter;
    private String codeName;
    private String amount;
    private String rateAMT;
    private String curr;
    private String rateCUR;

    private List<Kcjgfx> list = new ArrayList<>();

    private TextView showRecord;
    private TextView totalRecord;
    /**
     * Next page number to request; lazyLoad resets it to 1, and doInBackground increments it after
     * each response whose total is positive.
     */
    private int page = 1;
    private Dialog dialog;
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Row count reported in the server's "total" field, written on the background thread and
     * compared with fetchedRows in onLoad.
     */
    private int total;
    private int fetchedRows;
    /**
     * Set by the scroll listener and by onPreExecute so that a second scroll to the bottom does
     * not start an overlapping request; onPostExecute clears it.
     */
    private boolean isLoading;
    /**
     * Placeholder that initView replaces with MainActivity.accid before any request is built.
     */
    private String accid = "1";
    private String epid;
    private String key;
    private String accname;
    private String findbox = "";
    private View footer;
    private LayoutInflater inflater;
    private String houseid;
    private int listSize;
    private boolean isPrepared;
    private Intent intent;
    private String endTime;

    private static final String TAG = "info";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated only on the first call and kept in a field, so later calls return
        // the same view with its loaded list.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_housecouponusing, null);
        // isPrepared must be set before lazyLoad, which returns early while it is false.
        isPrepared = true;
        lazyLoad();
        }
        // A kept view can still be attached to its previous container, and Android throws
        // IllegalStateException when a view that has a parent is added to another parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        accid = MainActivity.accid;
        epid = MainActivity.epid;
        accname = MainActivity.accname;
        houseid = MainActivity.houseid;
        // The signature derived from epid is appended directly to every request URL built in
        // doInBackground.
        key = SingatureUtil.getSingature(epid);
        mContext = getActivity();
        showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
        listView = (ListView) view.findViewById(R.id.lv_guestvip);
        inflater = LayoutInflater.from(getActivity());
        // The footer's loading layout starts hidden; the scroll listener shows it during a page
        // load, and onLoad or onPostExecute hides it again.
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        listView.addFooterView(footer);
        listView.setOnScrollListener(new myScroll());//设置滚动监听
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * 进度条
     */
    public void showProgressBar() {
        // getActivity() returns null once the fragment is detached, and in that case no dialog is
        // shown.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // doInBackground calls this method from a worker thread, so the dialog is created and
        // shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(activity);
                dialog.show();

            }
        });
    }

    private class myScroll implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // This is one past the last visible position; for example first 5 plus 6 visible gives
            // 11, which equals totalItemCount for 10 rows plus the footer.
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            HouseCouponHistoryFragment.this.totalItemCount = totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A new page is requested only when scrolling has stopped with the last item, the
            // footer, in view.
            if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
                if (!isLoading) {
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                    onLoad();
                }
            }
        }
    }

    /**
     * 加载的事件
     */
    private void onLoad() {
        // fetchedRows counts every row received so far, duplicates included, so reaching the
        // server's total means no page is left to fetch.
        if (fetchedRows >= total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
        } else {
            // Each run fetches the page held in the page field and appends its rows to the list.
            new MyTask().execute();
        }
    }

    @Override
    protected void lazyLoad() {
        // The page and row count reset even when loading is skipped, so the next allowed load
        // starts from the first page.
        page = 1;
        fetchedRows = 0;
        if (!isPrepared || !isVisible) {
            return;
        }
        initView();
        Log.v("lk", "到lazy这一步");
        MyTask mt = new MyTask();
        mt.execute();
    }

    /**
     * 我的异步加载类
     *
     */
    class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // The background thread appends to this fresh copy rather than to the list the adapter
            // is showing, so the displayed data is not changed off the UI thread.
            list = new ArrayList<>(list);
        }

        @Override
        protected void onPostExecute(List<Kcjgfx> result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // If the fragment has been detached, it stops before any view is touched.
            if (getActivity() == null) {
                return;
            }
            isLoading = false;
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            // A null result comes from an error, a "syserror" response or a total of 0; the
            // counters are reset only if nothing has been loaded yet.
            if (result == null) {
                if (list.isEmpty()) {
                    listSize = 0;
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                }
            } else {
                // For each index i, rows are scanned from the end down to i+1, and any row whose
                // number equals row i's is removed. Removing from the end keeps the lower indices
                // valid; numbers A, B, A become A, B.
                for (int i = 0; i < result.size(); i++) {
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getNumber().equals(result.get(j).getNumber())) {
                            result.remove(j);
                        }
                    }
                }
                // The deduplicated list becomes the base that the next MyTask copies and extends.
                list = result;
                listSize = list.size();
                // The first result creates the adapter; later results make it regroup the whole
                // list.
                if (adapter == null) {
                    adapter = new HouseCouponhistoryAdapter(getActivity(), result);
                    listView.setAdapter(adapter);
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    isLoading = false;
                } else {
                    adapter.onDataChange(result);
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    isLoading = false;
                }
            }
        }

        @Override
        protected List<Kcjgfx> doInBackground(String... params) {
            showProgressBar();
            // Page, Constants.ROWS, houseid, zt=1 and accid are sent as query parameters, with the
            // signature key appended after accid.
            String url = Constants.HOST + "action=listhousecoupon&page=" + page + "&rows=" + Constants.ROWS + "&houseid="
                    + houseid
                    + "&zt=1&accid=" +accid+  key;
            Log.v("lk", url);
            URI uri = URI.create(url);
            try {
                String get = HttpUtils.get(uri);
                JSONObject jsonObject = new JSONObject(get);
                Log.v(TAG, jsonObject.toString());
                // A response containing "syserror" is treated as the account having signed in on
                // another device; the prompt is posted to the UI thread and null is returned.
                if (jsonObject.toString().contains("syserror")) {
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(activity, accid, accname, "您的账号在另一台设备登入！");
                        }
                    });
                } else {
                    total = jsonObject.getInt("total");
                    if (total > 0) {
                        // The page advances whenever total is positive, even if this response's
                        // "rows" array is empty.
                        page++;
                        JSONArray jsonArray = jsonObject.getJSONArray("rows");
                        // This counts the raw rows received, before deduplication, so it can
                        // exceed the number of rows shown.
                        fetchedRows += jsonArray.length();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            // The JSON fields are passed to the Kcjgfx constructor in the order
                            // CURR, CPID, REMARK, OVERDATE, STATETAG; LASTDATE becomes skc, which
                            // the adapter groups by, and ROWNUMBER becomes the time.
                            codeName = jsonObject.getString("CURR");
                            amount = jsonObject.getString("CPID");
                            rateAMT = jsonObject.getString("REMARK");
                            curr = jsonObject.getString("OVERDATE");
                            rateCUR = jsonObject.getString("STATETAG");
                            String skc = jsonObject.getString("LASTDATE");
                            String names = jsonObject.getString("ROWNUMBER");
                            jgfx = new Kcjgfx(codeName, amount, rateAMT, curr, rateCUR);
                            jgfx.setSkc(skc);
                            jgfx.setTime(names);
                            // Rows are appended to a copy of the fragment's list made before the
                            // request, which is what lets pages accumulate.
                            list.add(jgfx);

                        }
                        return list;
                    }
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * adapter
     *
     */
    public class HouseCouponhistoryAdapter extends BaseAdapter {


        private Context context;
        /**
         * This list holds the flat coupons; the rows the adapter shows are the groups in
         * mOrderListMap, ordered by mMapKeyS.
         */
        private List<Kcjgfx> list;
        private LayoutInflater flater;

        /**
         * 构造方法
         */
        public HouseCouponhistoryAdapter(Context context, List<Kcjgfx> list) {
            this.context = context;
            this.list = list;
            flater = LayoutInflater.from(context);
            initData();
        }
        /**
         * Each distinct ten-character prefix gets the list of coupons whose skc starts with it.
         * put replaces the group for a key, but it does not remove keys from earlier data.
         */
        private void initData() {
            getMapKeyS();
            for (String key : mMapKeyS) {
                List<Kcjgfx> os = new ArrayList<Kcjgfx>();
                for (Kcjgfx o : list) {
                    // The value of skc must be at least ten characters long, or substring throws
                    // StringIndexOutOfBoundsException.
                    if (key.equals(o.getSkc().substring(0,10))) {
                        os.add(o);
                    }
                }
                mOrderListMap.put(key, os);
            }
        }
        private List<String> mMapKeyS;

        private Map<String,List<Kcjgfx>> mOrderListMap = new HashMap<String,List<Kcjgfx>>();
        /**
         * Collects the distinct skc prefixes in the order they first appear, and this order fixes
         * the order of the list rows.
         */
        private List<String> getMapKeyS(){
            mMapKeyS = new ArrayList<String>();
            for (Kcjgfx od : list) {
                if (!mMapKeyS.contains(od.getSkc().substring(0,10))) {
                    mMapKeyS.add(od.getSkc().substring(0,10));
                }
            }
            return mMapKeyS;
        }
        /**
         * 数据改变
         */
        public int onDataChange(List<Kcjgfx> list) {
            this.list = list;
            initData();
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * 获取数据长度
         */
        @Override
        public int getCount() {
            // Counts date groups, not coupons; for example five coupons spread over two dates give
            // two rows.
            return null == list ? 0 : mOrderListMap.size();
        }

        /**
         * 获取数据
         */
        @Override
        public Object getItem(int position) {

            // The position is turned into a date key through mMapKeyS, and the group list for that
            // key is returned.
            return mOrderListMap.get(mMapKeyS.get(position));
        }

        /**
         * 获取列表项的ID
         */
        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * 清空数据
         */
        public void clear() {

            list.clear();
            notifyDataSetChanged();
        }

        /**
         * 数字条改变
         */
        public void updateNumberStatus(int position, int sum) {

            // The position here indexes the flat coupon list, not the grouped rows that getCount
            // and getItem use.
            Kcjgfx jgfx = list.get(position);
            jgfx.setNumber(sum + "");
            list.set(position, jgfx);
            notifyDataSetChanged();
        }


        /**
         * 更新数据
         */
        public void updateData(List<Kcjgfx> list) {
            // Unlike onDataChange, this does not call initData, so the grouped rows still reflect
            // the earlier data.
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * 获取每一个View的时候
         *
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (holder == null) {
                holder = new ViewHolder();
                convertView = flater.inflate(R.layout.fragment_housecouponhistory_item, null);
                holder.duringTimeTxt = (TextView) convertView.findViewById(R.id.search_keytype);//使用日期
                holder.historyView = (GridView) convertView.findViewById(R.id.search_keyvalues);//数据展示框
                holder.duringTimeTxt.setTag(position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each group holds at least one coupon, because a key only exists if some coupon
            // produced it; the header shows that first coupon's date prefix.
            List<Kcjgfx> oList= (List<Kcjgfx>) getItem(position);
            holder.duringTimeTxt.setText(oList.get(0).getSkc().substring(0,10));
            // A new grid adapter is built on every getView call from the current group list.
            holder.historyView.setAdapter(new HouseCouponhistoryinfoAdapter(context,oList));
            return convertView;
        }

        /**
         * getView assigns only duringTimeTxt and historyView.
         */
        class ViewHolder {
            TextView chargedMoneyTxt;
            TextView chargedMoneyTxt2;
            TextView duringTimeTxt;
            TextView lastTimeTxt;
            TextView conditionTxt;
            TextView conditionTxt2;
            GridView historyView;
        }
    }
}
