/*
 * Shows a paged, multi-column list of wares for the warehouse named in the host activity's intent,
 * fetched from a mall HTTP action by MyTask on a background thread. The lazy first load,
 * pull-to-refresh, find(), delete() and scrolling to the end each start a MyTask. The task copies
 * the shared list, posts the page number, search text and intent values, and appends the parsed
 * rows to the copy. On the UI thread it then drops rows with a repeated number, makes the copy the
 * shared list and hands it to the adapter. The fields page, total, list and isDoneLoading are
 * shared by all these paths, and onResume reads a saved "position|number" preference to update one
 * adapter row.
 */
package com.calsatro.skydstore.shoppingmall.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.fragment.MyLazyFragment;
import com.calsatro.skydstore.lib.MultiColumnListView;
import com.calsatro.skydstore.lib.internal.PLA_AbsListView;
import com.calsatro.skydstore.lib.internal.PLA_AdapterView;
import com.calsatro.skydstore.shoppingmall.activity.AddOrderActivity;
import com.calsatro.skydstore.shoppingmall.adapter.PurchasingordermallAdapter;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.PrefUtility;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 采购订单商城
 */
public class PurchaseorderGoodsfragment extends MyLazyFragment implements
        PLA_AdapterView.OnItemClickListener, PLA_AbsListView.OnScrollListener {

    private MultiColumnListView mListView = null;
    private PurchasingordermallAdapter allAdapter; // 供应商品，采购订单
    private Kcjgfx jgfx;
    private Intent intent;
    private String omid, key;
    /**
     * position and number are overwritten in onResume from the stored preference before being
     * passed to the adapter.
     */
    private String position = "0", number, stagtag, cthouseid, jxstag;
    /**
     * page is the next page to request and only advances after a response with total above zero;
     * total is the last count the server reported.
     */
    private int page = 1, total;
    private List<Kcjgfx> list = new ArrayList<Kcjgfx>(); // 用于保存已加载的商品集合
    private String accid = "1", accidorder;
    private int logTag = 10;
    /**
     * Written by onScroll and compared in onScrollStateChanged to tell when the last item is on
     * screen.
     */
    private int totalDoneItemCount, lastVisibleDoneItem;
    private boolean isDoneLoading; // 代表是否正在加载数据
    private LayoutInflater inflater;
    private View view;
    private Dialog dialog;
    /**
     * Count shown in showRecord; it follows list.size() after each successful load.
     */
    private int listSize;
    private TextView showRecord, totalRecord;
    private String findbox = "", output, scans = "", paramInfo; // findbox为查询条件
    private ImageView showImage, topImg;
    private SwipeRefreshLayout refreshLayout;
    private boolean isPrepared; // 代表视图是否加载完毕

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is cached in a field, so inflation and the first lazyLoad happen once per
        // fragment instance; later calls reuse the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_purchasingmall_good,
                    container, false);
            // 标志视图已加载完毕
            isPrepared = true;
            lazyLoad();
        }
        // The cached view may still be attached to the container of an earlier onCreateView, and
        // Android throws IllegalStateException when a view that already has a parent is added
        // again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    @Override
    protected void lazyLoad() {
        // page is reset before the guard, so a call that returns early still leaves page at 1 for
        // the next load.
        page = 1; // 当点击底部按钮的时候，应该让页面回到第一页
        // Loads only when the view has been inflated and the isVisible flag inherited from
        // MyLazyFragment is set.
        if (!isPrepared || !isVisible) {
            return;
        }
        // initView runs on every lazyLoad that passes the guard, so the views are looked up again,
        // the listeners are reassigned and the intent extras are read again.
        initView();
        Log.v("lk", "到lazy这一步");
        new MyTask().execute();

    }

    private void initView() {
        accid = MainActivity.accid;
        key = SingatureUtil.getSingature(MainActivity.epid);
        // jxstag and cthouseid are sent with every request; cthouseid is also given to the
        // adapter, put into the order intent and used in the preference key read by onResume.
        stagtag = getActivity().getIntent().getStringExtra("stagtag");
        showImage = (ImageView) view.findViewById(R.id.listitem_image2);
        topImg = (ImageView) view.findViewById(R.id.ib_view);
        mListView = (MultiColumnListView) view.findViewById(R.id.list);
        showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
        jxstag = getActivity().getIntent().getStringExtra("jxstag");
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        cthouseid = getActivity().getIntent().getStringExtra("cthouseid");
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        Log.v("lk", "全部" + omid);

        topImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing happens until the first successful load has created the adapter.
                if (allAdapter != null) {
                    mListView.setSelection(1); // 设置从头开始
                    allAdapter.notifyDataSetInvalidated();

                }

            }
        });

        /*
         *下拉刷新功能
		 */
        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // The list is cleared before the task starts because MyTask copies it in
                        // onPreExecute; clearing it after the task had started would not stop old
                        // rows from coming back.
                        page = 1;
                        if (allAdapter != null) {
                            list.clear();
                            allAdapter.clear();
                        }
                        new MyTask().execute();
                        // 延迟刷新页面
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 更新完毕后要在ui线程中去设置setRefreshing(false);
                                refreshLayout.setRefreshing(false);
                            }
                        }, 3000);
                    }
                });

        refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN,
                Color.YELLOW, Color.RED);
        refreshLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

    }

    /**
     * Each execution performs one page request: onPreExecute copies the list, doInBackground
     * appends parsed rows to the copy, and onPostExecute publishes it.
     */
    class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {
        private List<Kcjgfx> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the request starts, so onScrollStateChanged will not
            // start another load while this one runs.
            isDoneLoading = true;
            rows = new ArrayList<Kcjgfx>(list);
        }

        @Override
        protected void onPostExecute(List<Kcjgfx> result) {
            super.onPostExecute(result);
            // Dismisses the loading dialog that showProgressBar posted from doInBackground, and
            // clears the field so the next task creates a new one.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            if (getActivity() == null) {
                return;
            }

            // A null result comes from a syserror reply, a total of zero or less, or any
            // exception; the flag is cleared so a later scroll can try again, and the empty-state
            // image appears only when nothing is loaded yet.
            if (result == null) {
                isDoneLoading = false;
                if (list.isEmpty()) {
                    listSize = 0;
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    showImage.setVisibility(View.VISIBLE);
                }
            } else {
                /*
                 * 进行过滤思路就是通过双重循环，查找其中相同的项目，然后将循环外的哪一项删除
				 */
                for (int i = 0; i < result.size(); i++) {
                    for (int j = result.size() - 1; j > i; j--) {// 从下标结尾开始
                        if (result.get(i).getNumber()
                                .equals(result.get(j).getNumber())) {
                            result.remove(j); // 将比较过得数值移除集合
                        }
                    }
                }

                // result is the copy of the list that doInBackground appended to, so this keeps
                // the shared list and the shown data as one collection.
                list = result; // 让总集合和显示集合相同
                listSize = list.size();
                // The empty-state image is hidden here but is shown again only by the null-result
                // branch when the list is empty.
                if (listSize > 0) {
                    showImage.setVisibility(View.GONE);
                }

                // The first successful load creates the adapter on the result list; later loads
                // pass the new list to updateData.
                if (allAdapter == null) {
                    allAdapter = new PurchasingordermallAdapter(
                            getActivity(), result, cthouseid);
                    mListView.setAdapter(allAdapter);
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    isDoneLoading = false;
                } else {
                    allAdapter.updateData(result);
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    isDoneLoading = false;
                }

            }

        }

        @Override
        protected List<Kcjgfx> doInBackground(String... params) {
            // This runs on the background thread; showProgressBar posts the dialog creation to the
            // UI thread.
            showProgressBar();
            String methodNamemethodNameNew = "cityhousebuywarelist";
            String getUrl = Constants.HOST_NEW_JAVA_MALL + "action="
                    + methodNamemethodNameNew;
            JSONObject jsonObject;
            String result = "";
            try {
                jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                // page is the value left by the previous successful load, or 1 after a reset;
                // Constants.ROWS is the page size the server is asked for.
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("jxstag", jxstag);
                jsonObject.put("cthouseid", cthouseid);
                jsonObject.put("findbox", findbox);
                jsonObject.put("newtag", "0");
                result = HttpUtils.doPostBuy(methodNamemethodNameNew,
                        jsonObject, 0);
                // A reply that is not a JSON object throws here and ends in the catch block, which
                // shows the network toast.
                jsonObject = new JSONObject(result);
                // 服务器返回错误信息时弹出提示
                if (jsonObject.has("syserror")) {
                    // The prompt is posted to the UI thread; this branch adds no rows and the task
                    // returns null.
                    final String syserror = jsonObject.getString("syserror");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(getActivity(), "", "",
                                    syserror);
                        }
                    });

                } else {
                    // page advances before the rows are parsed, so the next load asks for the
                    // following page even if parsing then fails.
                    total = jsonObject.getInt("total");
                    if (total > 0) {
                        page++;
                        // Each row becomes a Kcjgfx: TEL, WAREID, RETAILSALE, OPENDAY and MOBILE
                        // go to the constructor, and WARENAME, CITYSALE, LINKMAN, ID, IMAGENAME0
                        // and ORDAMT go to the setters. A row missing any of these keys throws
                        // JSONException, and the whole page is lost to the catch block.
                        JSONArray jsonArray = jsonObject.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            String codeName = jsonObject.getString("TEL");
                            String wareid = jsonObject.getString("WAREID");
                            String rateAMT = jsonObject
                                    .getString("RETAILSALE");
                            String curr = jsonObject.getString("OPENDAY");
                            String rateCUR = jsonObject.getString("MOBILE");
                            String warename = jsonObject.getString("WARENAME");
                            String retailcurr = jsonObject.getString("CITYSALE");
                            String id = jsonObject.getString("ID");
                            String newtag = jsonObject.getString("LINKMAN");
                            String url = jsonObject.getString("IMAGENAME0");
                            String ordam = jsonObject.getString("ORDAMT");
                            jgfx = new Kcjgfx(codeName, wareid,
                                    rateAMT, curr, rateCUR);
                            jgfx.setSkc(warename);
                            jgfx.setTime(retailcurr);
                            jgfx.setLockedTag(newtag);
                            jgfx.setWareid(id);
                            jgfx.setImageurl(url);
                            jgfx.setOrdAmount(ordam);
                            // Rows are appended to a copy of the shared list rather than a new
                            // page, so pages pile up; find(), delete() and refresh clear it before
                            // asking for page 1 again.
                            rows.add(jgfx);

                        }
                        // Returns the copy, which holds the previously loaded rows followed by
                        // this page.
                        return rows;
                    }

                }

            } catch (Exception e) {
                // Any exception, including JSON errors, is reported as a network problem, and the
                // task then returns null.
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /*
     * 查询功能，主要是根据提供的参数，然后查找条件
     */
    public void find(String find) {
        if (find == null || find.equals("")) {
            findbox = "";
        }
        // The search text is kept as given; page is reset and the list cleared so the results
        // replace what was shown rather than being appended.
        findbox = find;
        page = 1; // 然后再展示第一页的数据
        // When the adapter is still null nothing has been shown yet, and the list is not cleared.
        if (allAdapter != null) {// 当进行查询的时候就应该清空所有的数据显示
            list.clear();
            allAdapter.clear();
        }
        new MyTask().execute();
    }

    /*
     * 清空查询条件并重新加载第一页数据
     */
    public void delete() {
        // Same sequence as find(), but with an empty search text, so the unfiltered first page is
        // loaded again.
        findbox = "";
        page = 1;
        if (allAdapter != null) {// 当进行查询的时候就应该清空所有的数据显示
            list.clear();
            allAdapter.clear();
        }
        new MyTask().execute();
    }

    /**
     * 加载下一页数据，全部加载完时给出提示
     */
    private void onLoad() {
        // Stops when every row is loaded or the pages already requested cover total. For example,
        // if ROWS were 20 and total 45, then after three loads page is 4, and (4-1)*20 = 60 >= 45,
        // so no request is made.
        if (list.size() == total || (page - 1) * Constants.ROWS >= total) {
            // Clears the flag that onScrollStateChanged set; in the other branch onPostExecute
            // clears it when the task ends.
            isDoneLoading = false;
            Toast.makeText(getActivity(), "已加载完全部数据", Toast.LENGTH_SHORT)
                    .show();
        } else {
            new MyTask().execute();
        }

    }

    @Override
    public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
        // Loads the next page only when the last visible position equals the item count and
        // scrolling is idle. The isDoneLoading flag, set before the task starts, stops
        // repeated scroll events from starting more tasks.
        if (totalDoneItemCount == lastVisibleDoneItem
                && scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (isDoneLoading == false) {
                isDoneLoading = true;
                onLoad();
            }
        }

    }

    @Override
    public void onScroll(PLA_AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalDoneItemCount) {
        // 获取当前可见的第一项
        View itemView = (View) view.getChildAt(firstVisibleItem);
        // This equals the item count when the last item is visible; for example, first 10 plus 6
        // visible equals a total of 16.
        lastVisibleDoneItem = firstVisibleItem + visibleItemCount;
        this.totalDoneItemCount = totalDoneItemCount;

        // The back-to-top image is shown once the first visible index reaches 5.
        if (firstVisibleItem >= 5) {
            topImg.setVisibility(View.VISIBLE);
        } else {
            topImg.setVisibility(View.GONE);
        }

        // Pull-to-refresh is enabled only when the list is at its very top, so a downward drag in
        // the middle of the list scrolls it instead of refreshing.
        if (firstVisibleItem == 0
                && (itemView == null || itemView.getTop() == 0)) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }

    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
                            long id) {
        jgfx = (Kcjgfx) mListView.getItemAtPosition(position);
        // The retail price is truncated to an integer first: "1.50" becomes 1 and shows the toast,
        // while "0.80" becomes 0 and opens the order screen.
        if (getIntMoneyNum(jgfx.getRetail()) >= 1) { // 零售价不小于1时只提示加盟，不进入下单
            Toast.makeText(getActivity(), "请加盟", Toast.LENGTH_SHORT).show();

        } else {
            // The order screen gets the warehouse, the clicked position, the ware number and the
            // integer part of the order amount; coming back to this fragment runs onResume.
            Intent intent = new Intent(getActivity(), AddOrderActivity.class);
            intent.putExtra("cthouseid", cthouseid);
            intent.putExtra("pagetag", 0);
            intent.putExtra("position", position);
            intent.putExtra("wareid", jgfx.getNumber());
            intent.putExtra("henumber", "" + getIntMoneyNum(jgfx.getOrdAmount()));
            startActivityForResult(intent, 0);

        }

    }

    /*
     * 显示加载对话框
     */
    public void showProgressBar() {
        // Returns when the fragment is detached; otherwise the dialog is created and assigned on
        // the UI thread.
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

    /*
     * 用于将界面数字恢复初始
     */
    public void prepareNumber() {
        // Resets only the counters and their labels; the loaded list and the adapter are not
        // touched.
        listSize = 0;
        total = 0;
        showRecord.setText("" + listSize);
        totalRecord.setText("" + total);

    }

    /*
     * 用于对货品数目进行一个过滤尤其当金额数目为小数的时候
     */
    private int getIntMoneyNum(String moneyStr) {
        // Cuts the string at the first dot only when the dot is not the first character. "12.9"
        // gives 12 and "-3.2" gives -3, but ".5" is not cut, so Integer.parseInt throws
        // NumberFormatException; a null string throws NullPointerException.
        if (moneyStr.indexOf(".") > 0) {// 代表存在小数点,需要对其进行除去操作
            moneyStr = moneyStr.substring(0, moneyStr.indexOf("."));
        }
        return Integer.parseInt(moneyStr);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("lk", "这个是用来测试用的");
        // The default "a" marks that nothing has been stored for this warehouse.
        String outputString = PrefUtility.get("WAREID0" + cthouseid, "a");
        if (!outputString.equals("a") && allAdapter != null && list.size() != 0) {
            Log.v("lk", "可以处理得数据");
            // The stored value is read as "position|number", split on a literal pipe (escaped
            // because split takes a regex). "3|5" updates row 3 with "5"; a value without a pipe
            // throws ArrayIndexOutOfBoundsException, and a non-numeric position throws
            // NumberFormatException.
            position = outputString.split("\\|")[0];
            number = outputString.split("\\|")[1];
            Log.v("lk", "他的值" + number);
            allAdapter.updateNumberStatus(Integer.valueOf(position), number);
        }

    }

}
