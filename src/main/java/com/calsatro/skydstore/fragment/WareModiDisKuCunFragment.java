/*
 * Shows a paged, horizontally scrollable list of wares for one distribution note and customer,
 * loaded from the server's warepeimlistwp action. MyTask builds each request from shared fields
 * (page, mode, uri, noteno, custid, houseid, findbox), parses totals and rows off the UI thread,
 * then merges each page into the list field, which WareDisKuCunAdapter holds by reference. Some
 * public methods reset page to 1, clear the list and start a new MyTask, while others only store a
 * value for the next fetch. Scrolling down to the footer fetches the next page, and every row's
 * scroll view follows the header scroll view. Barcode scans and row taps open
 * WareDistributionDetailActivity, and its result codes 50 and 51 trigger a reload.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.OrderMeetImageActivity;
import com.calsatro.skydstore.activity.WareDistributionDetailActivity;
import com.calsatro.skydstore.activity.WareDistributionModiActivity;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.WAREMODIDISScollView;

import java.net.URI;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WareModiDisKuCunFragment extends MyLazyFragment{

    /**
     * Root view, inflated once in onCreateView and returned again on later calls.
     */
    private View view;
    private LayoutInflater inflater;

    private TextView showRecord;
    private TextView totalRecord;
    public ListView listView;
    //定义分页的页，行
    private int page = 1;


    //排序条件
    private String sort = "wareno";
    private String order = "asc";
    private String accid = "1";
    private String epid;
    private String epname;
    private String accname;
    private String key;
    private Dialog dialog;
    private String noteno;

    //下面五个是界面统计处的界面
    private TextView totalSum;
    private TextView totalMoney;
    private TextView totalnumber;
    private TextView skc;
    private TextView totaljine;

    /**
     * Rows of all pages loaded so far; once the adapter exists it holds this same list object, so
     * clearing one clears the other.
     */
    private List<Wareouth> list = new ArrayList<>();
    //每页更新的数量
    private int listSize;
    //总数量
    private int total;
    /**
     * Filter query string inserted into the request when mode is 1; set by getUrl or rereshUrl.
     */
    private String uri;
    /**
     * Count taken from the "number" extra returned by the detail screen and exposed through
     * getyipeinumber.
     */
    private String ypNumber = "0";
    /**
     * 0 builds the request with accid; 1 inserts the stored uri filter in place of accid.
     */
    private int mode = 0;
    private WareDisKuCunAdapter adapter;
    private String findbox = "";
    private String scans = "";
    private String flattag;

    /**
     * True while a MyTask is in flight, so the scroll listener does not start a second page load.
     */
    private boolean isLoading;
    /**
     * Becomes true once the view is inflated; lazyLoad does nothing before that.
     */
    private boolean isPrepared;
    private View footer;
    /**
     * Written by onScroll and compared in onScrollStateChanged to detect that the footer row is in
     * view.
     */
    private int lastVisibleItem;
    private int totalItemCount;


    /**
     * This fragment's scroll views. initView adds the header scroll view, and addHViews adds
     * each newly inflated row. onScrollChanged mirrors one scroll offset to all of them.
     */
    protected List<WAREMODIDISScollView> mHScrollViews = new ArrayList<WAREMODIDISScollView>();
    private WAREMODIDISScollView headerScroll;//表头滚动条

    /**
     * 77777 stands for no customer chosen; onPostExecute drops fetched rows while custid is 77777
     * or 0.
     */
    private String custid = "77777";
    private String balcurr;
    /**
     * balcurr rounded to two decimals by getbalcurr and shown by showNumber.
     */
    private double balcurr2;
    private String curr;
    /**
     * Read from MainActivity's static field when the fragment is constructed; gethouseid,
     * gethouseid2 and refreshDate replace it.
     */
    private String houseid = MainActivity.houseid;
    private WareDistributionModiActivity wareDistributionModiActivity;

    private Wareouth wareouth;
    private Wareouth wareouths;
    /**
     * Second field of the server's total string, shown as the total quantity.
     */
    private int finalSum;
    /**
     * Third field of the total string, rounded to two decimals.
     */
    private double finalMoney;
    /**
     * Fourth field of the total string, shown unchanged in the skc view.
     */
    private String skcString;
    private String codeName;

    private String rateCUR;
    private String rateAMT;
    private String amount;
    private String endTime;
    private String[] note;
    private String statetag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate and trigger the first lazy load only once; later calls return the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_waremodidiskucun, null);
            isPrepared=true;
            lazyLoad();
        }
        // A cached view can still be attached to its previous container, and adding a view that
        // has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Reads session values from MainActivity statics, computes the request signature key, binds
     * the views and installs the footer and scroll listener. The footer is added here, before
     * onPostExecute creates and sets the adapter, and stays hidden until a page load starts.
     */
    private void initView() {
        accid =  MainActivity.accid;
        epid = MainActivity.epid;
        accname = MainActivity.accname;
        epname = MainActivity.epname;
        key = SingatureUtil.getSingature(epid);
        wareDistributionModiActivity = (WareDistributionModiActivity)getActivity();
        flattag= getActivity().getIntent().getStringExtra("flattag");
        // 显示记录数
        showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
        // 共多少条记录
        totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
        listView = (ListView) view.findViewById(R.id.infoList);
        //统计界面
        totalSum = (TextView) view.findViewById(R.id.tv_totalSum);
        totalMoney = (TextView) view.findViewById(R.id.tv_totalMoney);
        totalnumber = (TextView) view.findViewById(R.id.tv_totalSum2);
        skc = (TextView) view.findViewById(R.id.tv_totalSkc);
        totaljine = (TextView) view.findViewById(R.id.tv_totaljiner);

        listView = (ListView) view.findViewById(R.id.infoList);
        inflater = LayoutInflater.from(getActivity());
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);//先把布局隐藏，当加载数据的时候再显示出来
        listView.addFooterView(footer);
        listView.setOnScrollListener(new myScroll());

        //滚动条
        headerScroll = (WAREMODIDISScollView) view.findViewById(R.id.item_scroll_title);
        // The header is registered first; addHViews copies the offset of the most recently
        // registered view onto each new row.
        mHScrollViews.add(headerScroll);



    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * 用于关键字查询
     * */
    public void find(String find) {
        // A null keyword becomes an empty findbox, which is still sent URL-encoded.
        if(find == null){
            findbox = "";
        } else {
            findbox = find;
        }
        // A new search restarts from page 1 and discards the accumulated rows before fetching.
        page=1;
        if(adapter != null) {
            list.clear();
            adapter.clear();
        }
        new MyTask().execute();
    }
    /**
     * 关键字重置查询
     * */
    public void delete(){
        findbox = "";
        page=1;
        if(adapter !=null) {
            list.clear();
            adapter.clear();
        }
        new MyTask().execute();
    }

    /**
     * Called from doInBackground, so the dialog is created on the UI thread; onPostExecute and the
     * barcode callbacks dismiss it through the dialog field.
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

    /**
     * 上拉加载刷新
     */

    private void onLoad() {
        // All rows are present once the accumulated count equals the server total, e.g. 60 rows of
        // a total of 60; otherwise the next page is fetched using the page number MyTask advanced
        // last time.
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
        } else {
            new MyTask().execute();
        }
    }



    @Override
    protected void lazyLoad() {
        // page is reset before the visibility check, so even a skipped load starts paging over.
        page = 1;
        // isVisible comes from MyLazyFragment; both flags must be true, so the first fetch waits
        // for the view to exist and the fragment to be shown.
        if(!isPrepared || !isVisible) {
            return;
        }
        initView();
        Log.v("lk","到lazy这一步");
        new MyTask().execute();
    }

    /**
     * Fetches one page: doInBackground builds the URL and parses the response into Wareouth rows,
     * returning null on a server error, a total below 1 or an exception; onPostExecute merges the
     * rows into the list and refreshes the adapter and counters.
     */
    class MyTask extends AsyncTask<String, List<String>, List<Wareouth>> {
        private List<Wareouth> rows;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks a load in progress; onPostExecute clears it once the result is handled.
            isLoading = true;
            rows = new ArrayList<>();
        }

        @Override
        protected void onPostExecute(List<Wareouth> result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the activity check so it does not stay open when the
            // fragment is detached.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // The fragment may have been detached while the request ran; its views must not be
            // touched then.
            if (getActivity() == null) {
                return;
            }
            Log.v("lk","他的客户44id"+custid);
            Log.v("lk","他的店铺44id"+houseid);


            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            // Counters are zeroed only when nothing was loaded before, so a failed later page
            // keeps the rows already shown.
            if (result == null) {
                // 说明没有商品
                isLoading = false;
                if (list.isEmpty()) {
                    listSize = 0;
                    total = 0;
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    showNumber();
                }
            } else {
                //防止出现客户未选而出现的bug
                if (custid.equals("77777") | custid.equals("0")) {
                    Toast.makeText(getActivity(), "请选择客户", Toast.LENGTH_SHORT).show();
                    isLoading = false;
                } else {
                    list.addAll(result);
                    result = list;
                    // 去掉单据ID重复的记录
                    for (int i = 0; i < result.size(); i++) {
                        for (int j = result.size() - 1; j > i; j--) {
                            if (result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
                                result.remove(j);
                            }
                        }
                    }
                    // result is the list field with this page appended above. Pages
                    // therefore accumulate, and the adapter shares this one list.
                    list = result;
                    listSize = list.size();
                    // The first successful page creates the adapter around the shared list; later
                    // pages only notify it.
                    if (adapter == null) {
                        adapter = new WareDisKuCunAdapter(getActivity(), result);
                        listView.setAdapter(adapter);
                        showNumber();
                        showRecord.setText(listSize + "");
                        totalRecord.setText(total + "");
                        isLoading = false;
                    } else {
                        adapter.onDataChange(result);
                        showNumber();
                        showRecord.setText(listSize + "");
                        totalRecord.setText(total + "");
                        isLoading = false;
                    }
                }
            }
        }

        @Override
        protected List<Wareouth> doInBackground(String... params) {
            // The signature key is recomputed for every request.
            key = SingatureUtil.getSingature(epid);
            showProgressBar();
            String url = null;
            // mode 0 sends accid; mode 1 inserts the stored filter string uri and no accid;
            // findbox is the only value passed through Uri.encode.
            if (mode == 0) {
                url = Constants.HOST + "action=warepeimlistwp" + "&page=" + page + "&rows=" + Constants.ROWS + "&accid=" + accid + "&noteno=" + noteno+"&custid="+custid+"&houseid="+houseid + key + "&findbox=" + Uri.encode(findbox);
            } else if (mode == 1) {
                url = Constants.HOST + "action=warepeimlistwp"+ uri + "&page=" + page + "&rows=" + Constants.ROWS + "&noteno=" + noteno+"&custid="+custid+"&houseid="+houseid + key + "&findbox=" + Uri.encode(findbox) ;
            }
            Log.v("lk", url);
            // This local uri shadows the filter field of the same name.
            URI uri = URI.create(url);
            try {
                String result = HttpUtils.get(uri);
                JSONObject json = new JSONObject(result);
                String mString = json.toString();
                // Any response text containing syserror is treated as an error, and the server's
                // message is shown in a prompt dialog.
                if (mString.contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(activity, accid, accname, syserror);
                        }
                    });
                    return null;
                } else {
                    Log.v("lk", json.toString());
                    // total字段格式：总记录数^总数量^总金额^款数
                    String total2 = json.getString("total");
                    String[] mTotal = total2.split("\\^");
                    // E.g. total "120^350^4567.891^15" gives total 120, finalSum 350, finalMoney
                    // 4567.89 and skcString "15"; fewer than four fields throws and ends in the
                    // network toast.
                    total = Integer.parseInt(mTotal[0]);
                    finalSum = Integer.parseInt(mTotal[1]);
                    // Locale.US keeps '.' as the decimal separator so the formatted string parses
                    // back with parseDouble; "#.00" rounds to two decimals.
                    DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                    double decimal = Double.parseDouble(mTotal[2]);
                    finalMoney = Double.parseDouble(df.format(decimal));
                    skcString = mTotal[3];
                    // The page counter advances only when the server reports records, so the next
                    // load asks for the following page.
                    if (total >= 1) {
                        page++;
                        JSONArray jsonArray = json.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String wareid = obj.getString("WAREID");
                            String wareno = obj.getString("WARENO");
                            String warename = obj.getString("WARENAME");
                            String imageurl = obj.getString("IMAGENAME0");
                            String retailsale = obj.getString("RETAILSALE");
                            String kcamt = obj.getString("KCAMT");
                            String oramt = obj.getString("ORDAMT");
                            String outamt = obj.getString("OUTAMT");
                            String hpamt = obj.getString("PHAMT");

                            Wareouth wareouth = new Wareouth(wareid,wareno,warename,imageurl,retailsale,kcamt,oramt,outamt);
                            // PHAMT is kept in the custname slot; getView shows it in
                            // tv_weipeizanyong and passes it as the currmoneyall extra.
                            wareouth.setCustname(hpamt);


                            rows.add(wareouth);
                        }
                        return rows;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;

        }
        
    }

    /**
     * Loads the next page when the list comes to rest with its last item, the footer, in view.
     */
    private class myScroll implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Hands the list to the activity on every scroll callback.
            wareDistributionModiActivity.setlistview(listView);
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            WareModiDisKuCunFragment.this.totalItemCount = totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // E.g. first visible 12 and 9 on screen give 21, equal to 20 rows plus the footer,
            // which triggers a load.
            if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {    // 最后一个可见条目的索引值 = 第一个可见条目的索引值 + 当前屏幕上可见条目的总数
                // isLoading is set before onLoad so repeated idle events cannot start parallel
                // tasks.
                if (!isLoading) {
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                    onLoad();
                }
            }
        }
    }

    /**
     * 重置数
     */
    public void prepareNumber() {
        // Zeroes the counters and summary views without touching the list or adapter.
        listSize = 0;
        total = 0;
        totalSum.setText("0.00");
        totalMoney.setText("0.00");
        totalnumber.setText("0");
        skc.setText("0");
        totaljine.setText("0.00");
        showRecord.setText(listSize + "");
        totalRecord.setText(total + "");
    }

    /**
     * 显示数据
     */
    public void showNumber(){
        // Fills the summary views from fields set by getbalcurr and the last MyTask.
        DecimalFormat df = new DecimalFormat("#0.00");

        // totalSum shows the balance; totalMoney shows ArithUtils.add3 of the balance and the
        // server-reported money.
        totalSum.setText(df.format(balcurr2));
        totalMoney.setText(df.format(ArithUtils.add3(balcurr2,finalMoney)));
        skc.setText(skcString);
        totalnumber.setText(finalSum+"");
        // Overwritten just below with the string from ArithUtils.convert.
        totaljine.setText(finalMoney+"");
        String mFinalMoney = ArithUtils.convert(finalMoney);
        // Counts the digits after the last dot; a single digit gets a trailing zero, so "12.5"
        // gives 4 - 2 - 1 = 1 and becomes "12.50".
        int length = mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1;
        if (length == 1){
            totaljine.setText(mFinalMoney+"0");
        }else{
            totaljine.setText(mFinalMoney);
        }
    }

    /**
     * 同表头滚动条的滚动同步
     */
    public void addHViews(final WAREMODIDISScollView hScrollView) {
        // A new row scroll view is aligned with the last registered one; scrollTo is posted to the
        // list's queue so it runs after the current getView call returns.
        if (!mHScrollViews.isEmpty()) {
            int size = mHScrollViews.size();
            WAREMODIDISScollView scrollView = mHScrollViews.get(size - 1);
            final int scrollX = scrollView.getScrollX();
            // At offset 0 nothing needs to move.
            if (scrollX != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        // Views are added only from getView's fresh inflations, not recycled rows, and none is
        // ever removed from this list.
        mHScrollViews.add(hScrollView);
    }

    /**
     * Receives the offset of the view the user touched; every other registered view scrolls to it,
     * and mTouchView is skipped so it does not fight the user's own gesture.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt, HorizontalScrollView mTouchView) {
        for (WAREMODIDISScollView scrollView : mHScrollViews) {
            if (mTouchView != scrollView)
                scrollView.smoothScrollTo(l, t);
        }
    }

    /**
     * Mutes zero values. The first call stores the view's original ColorStateList in its tag so a
     * recycled row can restore it when a non-zero value arrives.
     */
    private void checkStrAndSetTxt(TextView tv, String str) {
        if (tv.getTag() == null) {
            tv.setTag(tv.getTextColors());
        }
        // Only the exact strings "0" and "0.00" after trimming count as zero; "0.0" does not.
        if (str.toString().trim().equals("0.00")||str.toString().trim().equals("0")) {
            tv.setTextColor(getResources().getColor(R.color.common_underline));
            tv.setText(str);
        } else {
            tv.setTextColor((ColorStateList) tv.getTag());
            tv.setText(str);
        }
    }

    /**
     * 显示List
     */
    public class WareDisKuCunAdapter extends BaseAdapter {

        private Context context;
        /**
         * Same list object as the fragment's list field once passed in, so changes made through
         * either are seen by both.
         */
        private List<Wareouth> list;
        private LayoutInflater inflater;

        public WareDisKuCunAdapter(Context context, List<Wareouth> list) {
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);

        }
        /**
         * Replaces the backing list and returns the new count.
         */
        public int onDataChange(List<Wareouth> list) {
            this.list = list;
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * Inserts at the top of the list.
         */
        public int addItem(Wareouth wareouth) {
            list.add(0, wareouth);
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * An out-of-range position throws from List.remove.
         */
        public int deleteItem(int position) {
            list.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        public int upDate(int position, Wareouth wareouth) {
            list.set(position, wareouth);
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * Clears the shared list itself, so the fragment's list field empties too.
         */
        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        /**
         * Sets statetag to "0", which getView shows in tv_lsj through checkStrAndSetTxt.
         */
        public void revokeNote(int postion) {
            Wareouth object = list.get(postion);
            object.setStatetag("0");
            list.set(postion, object);
            notifyDataSetChanged();
        }

        /**
         * Sums getTotalamt of all rows as integers, dropping the fraction: "12.7" counts as 12; an
         * empty or non-numeric string throws.
         */
        public int getTotalAmount() {
            int sum = 0;
            for (int i = 0; i < this.list.size(); i++) {
                String mAmount = list.get(i).getTotalamt();
                // 去掉小数点后的部分
                if (mAmount.contains(".")) {
                    int index = mAmount.lastIndexOf(".");
                    mAmount = mAmount.substring(0, index);
                }
                sum += Integer.parseInt(mAmount);
            }
            return sum;
        }

        /**
         * Sums getTotalcurr of all rows as doubles; a non-numeric value throws.
         */
        public double getTotalMoney() {
            double sum = 0;
            for (int i = 0; i < this.list.size(); i++) {
                sum += Double.parseDouble(list.get(i).getTotalcurr());
            }
            return sum;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Wareouth wareouth = list.get(position);
            WareDisKuCunAdapter.ViewHolder viewHolder = null;
            // Only a fresh inflation builds a holder and registers its scroll view with addHViews;
            // recycled views reuse both through the tag.
            if (convertView == null) {
                viewHolder=new WareDisKuCunAdapter.ViewHolder();
                convertView = inflater.inflate(R.layout.waremodidischuku_item, null);
                viewHolder.showTotalImg = (ImageView) convertView.findViewById(R.id.listitem_image);
                viewHolder.showImgllLayout = (LinearLayout) convertView.findViewById(R.id.llk);
                viewHolder.llLayout = (LinearLayout) convertView.findViewById(R.id.total);
                addHViews((WAREMODIDISScollView) convertView.findViewById(R.id.item_scroll_title));
                viewHolder.tv_bianhao = (TextView) convertView.findViewById(R.id.sortNum);
                viewHolder.tv_shanpin = (TextView) convertView.findViewById(R.id.sortname);
                viewHolder.tv_kucun = (TextView) convertView.findViewById(R.id.textView1);
                viewHolder.tv_bcyn = (TextView) convertView.findViewById(R.id.textView2);
                viewHolder.tv_ljyn = (TextView) convertView.findViewById(R.id.textView3);
                viewHolder.tv_weipeizanyong = (TextView) convertView.findViewById(R.id.textView31);
                viewHolder.tv_lsj = (TextView) convertView.findViewById(R.id.textView4);
                viewHolder.RelativeLayout2 =(LinearLayout) convertView.findViewById(R.id.RelativeLayout2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // getOperant serves as the image name here and in the click extras; an empty one shows
            // the default photo, so a recycled row never keeps a previous image.
            if (!wareouth.getOperant().equals("")){
                Glide.with(context).load(Constants.IMAGE_HOST+wareouth.getOperant()).crossFade().into(viewHolder.showTotalImg);
            }else{
                viewHolder.showTotalImg.setImageResource(R.drawable.default_photo);
            }
            viewHolder.tv_bianhao.setText(wareouth.getNoteno());
            viewHolder.tv_shanpin.setText(wareouth.getNotedate());
            // Numeric columns go through getIntMoney to drop decimals, then checkStrAndSetTxt
            // mutes zeros; statetag is shown unchanged.
            checkStrAndSetTxt(viewHolder.tv_kucun,getIntMoney(wareouth.getTotalamt()));
            checkStrAndSetTxt(viewHolder.tv_bcyn,getIntMoney(wareouth.getTotalcurr()));
            checkStrAndSetTxt(viewHolder.tv_ljyn,getIntMoney(wareouth.getHousename()));
            checkStrAndSetTxt(viewHolder.tv_lsj,wareouth.getStatetag());
            checkStrAndSetTxt(viewHolder.tv_weipeizanyong,getIntMoney(wareouth.getCustname()));
            // Tapping the image opens the full image only when an image name exists.
            viewHolder.showImgllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!wareouth.getOperant().equals("")){
                        Intent intent = new Intent(context, OrderMeetImageActivity.class);
                        intent.putExtra("id", wareouth.getNoteid());
                        intent.putExtra("imagename", wareouth.getOperant());
                        intent.putExtra("warename",wareouth.getNotedate());
                        intent.putExtra("wareno",wareouth.getNoteno());
                        context.startActivity(intent);
                    }
                }
            });
            // Both the row body and RelativeLayout2 open the detail screen with request code 0 and
            // pageDetailtag 1; only RelativeLayout2 adds currmoneyall. onActivityResult reads the
            // returned position and number.
            viewHolder.llLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // wheretag is read at click time, so it reflects the activity's state at that
                    // moment.
                    int wheretag = wareDistributionModiActivity.getwheretag();
                    Intent intent = new Intent(getActivity(),WareDistributionDetailActivity.class);
                    intent.putExtra("notowareid", wareouth.getNoteid());
                    intent.putExtra("noteno", noteno);
                    intent.putExtra("position",position);
                    intent.putExtra("houseid",houseid);
                    intent.putExtra("custid",custid);
                    Log.v("lk","数据"+wareouth.getCustname());
                    intent.putExtra("pageDetailtag",1);
                    intent.putExtra("wheretag", wheretag);
                    // Started from the fragment so that this fragment's onActivityResult receives
                    // the result.
                    startActivityForResult(intent,0);
                }
            });
            viewHolder.RelativeLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int wheretag = wareDistributionModiActivity.getwheretag();
                    Intent intent = new Intent(getActivity(),WareDistributionDetailActivity.class);
                    intent.putExtra("notowareid", wareouth.getNoteid());
                    intent.putExtra("noteno", noteno);
                    intent.putExtra("position",position);
                    intent.putExtra("houseid",houseid);
                    intent.putExtra("custid",custid);
                    intent.putExtra("currmoneyall",wareouth.getCustname());
                    intent.putExtra("pageDetailtag",1);
                    intent.putExtra("wheretag", wheretag);
                    startActivityForResult(intent,0);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's subviews in the view tag so getView skips findViewById on recycled
         * rows.
         */
        class ViewHolder {
            ImageView showTotalImg;
            private TextView tv_bianhao;
            private TextView tv_shanpin;
            private TextView tv_kucun;
            private TextView tv_bcyn;
            private TextView tv_ljyn;
            private TextView tv_weipeizanyong;
            private TextView tv_lsj;
            LinearLayout showImgllLayout;
            LinearLayout llLayout;
            LinearLayout RelativeLayout2;
        }
    }
    /**
     * Truncates at the first dot when it is not the first character: "35.00" gives "35", ".5"
     * stays unchanged and a string without a dot is returned as is; a null argument throws.
     */
    private String getIntMoney(String moneyStr) {
        if (moneyStr.indexOf(".") > 0) {
            return moneyStr.substring(0, moneyStr.indexOf("."));
        }
        return moneyStr;
    }

    /**
     * Changing customer restarts paging and reloads; getcustid2 below only stores the id for the
     * next fetch.
     */
    public void getcustid(String custmid){
        page = 1;
        custid = custmid;
        if(adapter != null) {
            list.clear();
            adapter.clear();
        }
        new MyTask().execute();
    }
    public void getcustid2(String custmid){
        custid = custmid;
        Log.v("lk","他的客户id"+custid);
    }


    /**
     * Same reset and reload as getcustid, for the house id.
     */
    public void gethouseid(String housemid){
        page = 1;
        houseid = housemid;
        if(adapter != null) {
            list.clear();
            adapter.clear();
        }
        new MyTask().execute();
    }

    /**
     * mode returns to 0 only when an adapter exists; before the first page, mode keeps whatever
     * getUrl set.
     */
    public void getdate(){
        page = 1;
        if(adapter != null) {
            list.clear();
            adapter.clear();
            mode = 0;
        }
        new MyTask().execute();
    }
    /**
     * Same reset as getdate, but nothing is fetched.
     */
    public void getdate2(){
        page = 1;
        if(adapter != null) {
            list.clear();
            adapter.clear();
            mode = 0;
        }
    }


    public void gethouseid2(String housemid){
        houseid = housemid;
    }

    public void getnoteno(String notemno){
        noteno = notemno;
    }

    /**
     * Stores note, customer and house and resets paging and mode without fetching; both branches
     * set the same fields, and the first also clears the rows already loaded.
     */
    public void refreshDate(String notemno,String custmid,String housemid){
        if(adapter != null) {
            page = 1;
            list.clear();
            adapter.clear();
            mode = 0;
            houseid = housemid;
            noteno = notemno;
            custid = custmid;

        }else{
            page = 1;
            mode = 0;
            houseid = housemid;
            noteno = notemno;
            custid = custmid;
        }
    }

    /**
     * Rounds the balance to two decimals, e.g. "1234.567" becomes 1234.57; a non-numeric string
     * makes parseDouble throw.
     */
    public void getbalcurr(String balcurrm){
        balcurr = balcurrm;
        Log.v("lk2",balcurr);
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        double decimal = Double.parseDouble(balcurr);
        balcurr2 = Double.parseDouble(df.format(decimal));
        Log.v("lk","欠款余额"+balcurr);
    }

    public String getyipeinumber(){
        return ypNumber;
    }

    /**
     * 条码扫描
     *
     * @param scan
     */
    public void Scan(String scan) {
        // A null scan becomes an empty string and is still looked up.
        if (scan == null) {
            scans = "";
        } else {
            scans = scan;
        }
        //根据条码得到这个信息
        Log.v("lk","可以确定的到来这一步");

        getDatabyBarcode(scans);
    }


    /**
     * 用于过滤界面的数值传输
     * 借用了全局变量
     * */
    public void getUrl(String url,int mode){
        // Only a non-null filter changes state; nothing is fetched until another call starts
        // MyTask.
        if(url!=null){
            uri = url;
            this.mode = mode;
            page = 1;
        }
    }

    /**
     * Applies a filter and reloads in mode 1, but only once an adapter exists; before that it only
     * stores the url.
     */
    public void rereshUrl(String url){
        if (url!=null){
            uri = url;
            if(adapter!=null){
                page = 1;
                adapter.clear();
                list.clear();
                this.mode = 1;
                new MyTask().execute();
            }
        }
    }

    /**
     * 回调函数
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, because every detail launch here uses request
        // code 0.
        switch (resultCode) {
            // Case 50 removes the row at the returned position and shows counts one lower; with no
            // break it then runs case 51, which reloads from page 1.
            case 50:
                if (data == null) {
                    Log.v("lk","判断它的值为空");
                } else {
                    Bundle b = data.getExtras();
                    int position = b.getInt("position", 0);
                    ypNumber = String.valueOf(b.getInt("number", 0));
                    // Only the labels change; listSize and total keep their values until the
                    // reload sets them.
                    showRecord.setText((listSize - 1) + "");
                    totalRecord.setText((total - 1) + "");
                    adapter.deleteItem(position);
                }
                // 删除后继续重新加载列表
            case 51:
                if (data == null) {
                    Log.v("lk","判断它的值为空");
                } else {
                    // Reloads from page 1 in mode 0 and records the returned number.
                    page = 1;
                    ypNumber = String.valueOf(data.getExtras().getInt("number", 0));
                    if(adapter != null) {
                        list.clear();
                        adapter.clear();
                        mode = 0;
                    }
                    new MyTask().execute();
                }
                break;
        }
    }

    /**
     * 通过条码获取商品，跳转明细界面
     * @param barcode 条码
     */
    private void getDatabyBarcode(final String barcode) {
        // Runs the lookup on a plain thread; every outcome posts to the UI thread, dismisses the
        // dialog and either shows a message or opens the detail screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
                key = SingatureUtil.getSingature(MainActivity.epid);
                // The barcode is inserted without encoding; fieldlist names the columns the server
                // is asked to return.
                String url = Constants.HOST + "action=getwarebarcodebyno2&accid=" + accid
                        + "&barcode=" + barcode + "&noteno="+noteno + "&fieldlist="
                        +"A.BARCODE,A.WAREID,B.WARENO,B.WARENAME,B.UNITS,A.COLORID,C.COLORNAME," +
                        "A.SIZEID,D.SIZENAME,B.ENTERSALE,B.RETAILSALE"
                        + key;
                Log.v("lk",url);
                try {
                    URI uri = URI.create(url);
                    String result = HttpUtils.get(uri);
                    JSONObject json = new JSONObject(result);
                    // As in MyTask, any syserror text in the response shows the server's prompt.
                    if (json.toString().contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        final Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(activity, accid,MainActivity.accname,syserror);
                            }
                        });
                    } else if (Integer.parseInt(json.getString("result")) == 1) {
                        final String wareId = json.getString("WAREID");
                        // A missing WARENO throws here and is handled by the catch block.
                        json.getString("WARENO");
                        final Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                Intent intent = new Intent(activity, WareDistributionDetailActivity.class);
                                intent.putExtra("notowareid", wareId);
                                intent.putExtra("noteno", noteno);
                                intent.putExtra("houseid",houseid);
                                intent.putExtra("custid", custid);
                                // 11是从扫码添加跳转
                                intent.putExtra("pageDetailtag", 11);
                                startActivityForResult(intent, 0);
                                activity.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);

                            }
                        });
                    } else {
                        // Any other result means there is no record for the barcode.
                        final Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "无此条码记录", Toast.LENGTH_SHORT).show();
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v("info", ".....json解析出现问题.....");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                        }
                    });
                }

            }
        }).start();
    }
}
