/*
 * Shows a paged list of purchase-order completion rows, with header totals for the ordered,
 * finished and unfinished amounts, using query settings taken from the hosting activity's intent.
 * When the value saved under "URI" in the "CGDHWCTJ" preferences differs from the intent's "stat",
 * MyTask2 fetches the header totals from that URI, stores them and then starts MyTask. MyTask
 * requests one page of rows, appends them to the shared list, broadcasts the result and hands it
 * to the adapter. Scrolling to the bottom while idle calls onLoad, which starts another MyTask
 * unless list.size() already equals the server's total. The fields page, total, list and isLoading
 * carry paging state between the UI thread and the tasks' background work.
 */
package com.calsatro.skydstore.fragment.caigou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.CgdhwctjAdapter;
import com.calsatro.skydstore.domain.Cgdhwctj;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CgdhwctjlFragment extends Fragment {

    private View view;
    private LayoutInflater inFlater;
    private View footer;
    private ListView infoList;
    private TextView totalTxt;//合计
    private TextView orderAmountTxt;//订单量
    private TextView finishAmountTxt;//完成量
    private TextView unfinishTxt;//未完量
    private TextView colorTitleTxt;
    private TextView sizeTitleTxt;
    private TextView colorFootTxt;
    private TextView sizeFootTxt;
    private TextView showRecord;//显示
    private TextView totalRecord;//总计
    private CgdhwctjAdapter adapter;
    /**
     * Holds every row loaded so far across pages. MyTask swaps in a copy before each request, and
     * onLoad compares its size with total to detect the end.
     */
    private List<Cgdhwctj> list = new ArrayList<Cgdhwctj>();

    private Intent intent;
    private Dialog dialog;
    /**
     * Full request URI for the header totals, from the intent's "stat" extra; it is also compared
     * with the stored "URI" value to decide whether to refetch.
     */
    private String stat;
    /**
     * Read from the "hzfs" extra with default 0. The values 0, 1 and 2 select how rows are parsed
     * and which extra columns are shown.
     */
    private int summaryMode; //汇总方式

    /**
     * Written by onScroll and compared in onScrollStateChanged to detect that the bottom of the
     * list is on screen.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Row count from the "total" field of the latest page response; it is overwritten on every
     * page.
     */
    private int total;
    /**
     * 1-based number of the next page to request; it advances only after a response is fully
     * parsed.
     */
    private int page = 1;
    private int sortid;
    /**
     * Keeps a second page load from starting while one is in flight.
     */
    private boolean isLoading;
    //属于这个账号的epid
    private String epid = "1";
    private String accid;
    private String accname;
    /**
     * Signature derived from epid; it is appended raw to the end of the list request URL.
     */
    private String key;

    /**
     * Scratch fields reused for each parsed row; MyTask2 also writes the three amount fields for
     * the header totals.
     */
    private String wareNo;
    private String wareName;
    private String colorName;
    private String sizeName;
    private String orderAmount;
    private String finishAmount;
    private String unfinishAmount;

    private Cgdhwctj currentItem;
    private int listSize;
    private String summaryway;

    /**
     * From the intent's "order" extra and passed unchanged as the order query parameter.
     */
    private String orderType;

    private SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_cgdhinfochart, null);
        getInfo();
        initView();
        return view;
    }

    private void initView() {
        epid = MainActivity.epid;
        accid = MainActivity.accid;
        accname = MainActivity.accname;
        // epid is replaced by MainActivity's value just above, so key is derived from that value
        // and not from the field's default "1".
        key = SingatureUtil.getSingature(epid);

        showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
        orderAmountTxt = (TextView) view.findViewById(R.id.tv_orderamount);
        finishAmountTxt = (TextView) view.findViewById(R.id.tv_finishamount);
        unfinishTxt = (TextView) view.findViewById(R.id.tv_unfinishamount);
        infoList = (ListView) view.findViewById(R.id.infoList);
        inFlater = LayoutInflater.from(getActivity());
        totalTxt = (TextView) view.findViewById(R.id.sunmmary_item);

        // The footer is added before any adapter is set and starts hidden; its load_layout is
        // shown only while a page is loading.
        footer = inFlater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        infoList.addFooterView(footer);
        infoList.setOnScrollListener(new myScroll());

        // Mode 1 reveals the color column and mode 2 reveals both color and size. Any other mode
        // leaves their visibility as inflated and labels the total column with summaryway.
        switch (summaryMode) {
            case 1:
                colorTitleTxt = (TextView) view.findViewById(R.id.color_item);
                colorFootTxt = (TextView) view.findViewById(R.id.color_foot);

                colorTitleTxt.setVisibility(View.VISIBLE);
                colorFootTxt.setVisibility(View.VISIBLE);
                //合计名称
                totalTxt.setText("商品");
                break;
            case 2:
                colorTitleTxt = (TextView) view.findViewById(R.id.color_item);
                colorFootTxt = (TextView) view.findViewById(R.id.color_foot);
                sizeFootTxt = (TextView) view.findViewById(R.id.size_foot);
                sizeTitleTxt = (TextView) view.findViewById(R.id.size_item);

                colorTitleTxt.setVisibility(View.VISIBLE);
                colorFootTxt.setVisibility(View.VISIBLE);
                sizeFootTxt.setVisibility(View.VISIBLE);
                sizeTitleTxt.setVisibility(View.VISIBLE);
                //合计名称
                totalTxt.setText("商品");
                break;
            default:
                totalTxt.setText(summaryway);
                break;
        }
    }

    /**
     * 显示进度条
     */
    private void showProgressBar() {
        // Posting to the UI thread lets doInBackground of MyTask2 call this. The new dialog
        // replaces the dialog field that MyTask later dismisses.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(getActivity());
                dialog.show();
            }
        });
    }

    /**
     * Detects that the user has scrolled to the end of the list and starts loading the next page.
     */
    private class myScroll implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // lastVisibleItem is one past the last visible position, so it matches totalItemCount
            // when the footer row is visible. For example, first 10 with 8 visible out of 18 gives
            // 18 == 18.
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            CgdhwctjlFragment.this.totalItemCount = totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fires only once scrolling has stopped at the bottom; isLoading is set before the
            // footer appears so repeated idle events do not start parallel tasks.
            if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
                if (!isLoading) {
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                    CgdhwctjlFragment.this.onLoad();
                }
            }
        }
    }

    /**
     * 加载下一页数据
     */
    private void onLoad() {
        // For example, with total 45 and 45 rows loaded the footer is hidden and a toast is shown;
        // with 40 rows loaded a new MyTask fetches the next page.
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getActivity(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    //从intent中取得信息
    private void getInfo() {
        intent = getActivity().getIntent();
        stat = intent.getStringExtra("stat");
        // Missing extras fall back to summary mode 0 and sortid 1.
        summaryMode = intent.getIntExtra("hzfs", 0);
        sortid = intent.getIntExtra("sortid", 1);
        orderType = intent.getStringExtra("order");
        summaryway = intent.getStringExtra("summaryway");
        //取得已保存的表头数据
        SharedPreferences sp = getActivity().getSharedPreferences("CGDHWCTJ", Context.MODE_PRIVATE);
        String oldUri = sp.getString("URI", "");
        //根据uri判断表头信息是否要重新加载：当uri改变的时候表示新的查询条件
        if (!oldUri.equals(stat)) {
            // MyTask2 starts MyTask itself in onPostExecute, so the list load always follows the
            // header load on this path.
            new MyTask2().execute(stat);
        } else {
            // Restores the previously saved totals, with "0" for any missing key; this branch
            // starts no page load.
            orderAmountTxt.setText(sp.getString("ORDERAMOUNT", "0"));
            finishAmountTxt.setText(sp.getString("FINISHAMOUNT", "0"));
            unfinishTxt.setText(sp.getString("UNFINISHAMOUNT", "0"));
        }
    }

    /**
     * 加载表头数据
     */
    private class MyTask2 extends AsyncTask<String, List<String>, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The fragment may have been detached while the request ran. Returning here also skips
            // the page load.
            if (getActivity() == null) {
                return;
            }
            // orderAmount stays null until a response with a positive result sets it, so a failed
            // first fetch leaves the header texts unchanged.
            if (orderAmount != null) {
                orderAmountTxt.setText(orderAmount);
                finishAmountTxt.setText(finishAmount);
                unfinishTxt.setText(unfinishAmount);
                //为下次默认时候准备
                sp = getActivity().getSharedPreferences("CGWCTJLL", Context.MODE_PRIVATE);
                SharedPreferences.Editor et = sp.edit();
                et.putString("ORDERAMOUNT", orderAmount);
                et.putString("FINISHAMOUNT", finishAmount);
                et.putString("UNFINISHAMOUNT", unfinishAmount);
                et.commit();
            }
            //立即加载ListView
            new CgdhwctjlFragment.MyTask().execute();
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            URI uri = URI.create(stat);
            //记录新的uri
            sp = getActivity().getSharedPreferences("CGWCTJLL", Context.MODE_PRIVATE);
            SharedPreferences.Editor et2 = sp.edit();
            et2.putString("URI", stat);
            et2.commit();
            String result = HttpUtils.get(uri);
            try {
                JSONObject json = new JSONObject(result);
                int total = json.getInt("result");
                // A positive "result" means success. Otherwise the server "msg" is shown, and the
                // amount fields are left as they are: onPostExecute shows and stores them only once
                // one has been set.
                if (total > 0) {
                    orderAmount = json.getString("TOTALAMT0");
                    finishAmount = json.getString("TOTALAMT1");
                    unfinishAmount = json.getString("TOTALAMT2");
                } else {
                    final String msg = json.getString("msg");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                            // The dialog created by showProgressBar is closed here because no list
                            // load will dismiss it before the error message appears.
                            dialog.dismiss();
                        }
                    });
                }
            } catch (Exception e) {
                // Any network or JSON failure ends here. onPostExecute still runs and starts
                // MyTask.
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
     * Loads one page of rows in the background and hands the grown list to the adapter.
     */
    private class MyTask extends AsyncTask<String, List<String>, List<Cgdhwctj>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // Appending to a fresh copy leaves the list object returned for the previous page
            // unchanged while this page is parsed in the background.
            list = new ArrayList<Cgdhwctj>(list);
        }

        @Override
        protected void onPostExecute(List<Cgdhwctj> result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                // When the fragment is detached, the dialog is closed and no views are touched.
                LoadingDialog.setLoadingDialogDismiss(dialog);
                return;
            }
            // Broadcasts the page result, which is null on failure, together with the server total
            // and the current header texts under the action LIST_CGDHWCTJ.
            Intent intent = new Intent();
            intent.setAction("LIST_CGDHWCTJ");
            intent.putExtra("LIST", (Serializable) result);
            intent.putExtra("TOTAL", total);
            intent.putExtra("ORDER", orderAmountTxt.getText().toString());
            intent.putExtra("FINISH", finishAmountTxt.getText().toString());
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            // A null result means a failed request or a non-positive total. The adapter keeps its
            // rows, and the counters are reset only when nothing has been loaded; for example,
            // total 0 on the first page shows 0 and 0.
            if (result == null) {
                isLoading = false;
                if (list.isEmpty()) {
                    listSize = 0;
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                }
                dialog.dismiss();
            } else {
                // list is the same object as result here, so listSize counts every row loaded so
                // far.
                listSize = list.size();
                // The first successful page creates the adapter; later pages pass the grown list
                // to updateData.
                if (adapter == null) {
                    adapter = new CgdhwctjAdapter(getActivity(), result);
                    infoList.setAdapter(adapter);
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    isLoading = false;
                    dialog.dismiss();
                } else {
                    adapter.updateData(result);
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    isLoading = false;
                    dialog.dismiss();
                }
            }
        }

        @Override
        protected List<Cgdhwctj> doInBackground(String... params) {
            // page and Constants.ROWS select the slice, while hzfs, sortid and order repeat the
            // intent's settings. The values are concatenated without encoding.
            String uristr = Constants.HOST + "action=listprovorderwc" +
                    "&page=" + page + "&rows=" + Constants.ROWS + "&hzfs=" + summaryMode + "&sortid=" + sortid + "&order=" + orderType + "&epid=" + epid
                    + key;
            URI uri = URI.create(uristr);
            String result = HttpUtils.get(uri);
            // The size before parsing is recorded so that rows from a page that fails partway can
            // be removed.
            int start = list.size();
            try {
                JSONObject json = new JSONObject(result);
                // The prompt is shown when "syserror" appears anywhere in the serialized response,
                // but parsing continues afterward.
                if (json.toString().contains("syserror")) {
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(activity, accid, accname, "您的账号在另一台设备登入！");
                        }
                    });
                }
                total = json.getInt("total");
                // A zero or negative total returns null without advancing page.
                if (total > 0) {
                    JSONArray array = json.getJSONArray("rows");
                    for (int i = 0; i < array.length(); i++) {
                        json = array.getJSONObject(i);
                        // Any other mode adds no rows, but page still advances.
                        switch (summaryMode) {
                            case 0:
                                wareNo = json.getString("WARENO");
                                wareName = json.getString("WARENAME");
                                orderAmount = json.getString("AMOUNT0");
                                // This drops the last three characters, so "12.00" becomes "12". A
                                // value shorter than three characters throws, which ends the loop
                                // and returns null. Rows already appended from this page are
                                // removed again in the catch block.
                                orderAmount = orderAmount.substring(0, orderAmount.length() - 3);
                                finishAmount = json.getString("AMOUNT1");
                                finishAmount = finishAmount.substring(0, finishAmount.length() - 3);
                                unfinishAmount = json.getString("AMOUNT2");
                                unfinishAmount = unfinishAmount.substring(0, unfinishAmount.length() - 3);
                                currentItem = new Cgdhwctj(wareName, wareNo, orderAmount, finishAmount, unfinishAmount);
                                list.add(currentItem);
                                break;
                            case 1:
                                wareNo = json.getString("WARENO");
                                wareName = json.getString("WARENAME");
                                colorName = json.getString("COLORNAME");
                                orderAmount = json.getString("AMOUNT0");
                                finishAmount = json.getString("AMOUNT1");
                                unfinishAmount = json.getString("AMOUNT2");
                                // Case 1 trims the amounts only after all three are read, but each
                                // value still loses its last three characters.
                                orderAmount = orderAmount.substring(0, orderAmount.length() - 3);
                                finishAmount = finishAmount.substring(0, finishAmount.length() - 3);
                                unfinishAmount = unfinishAmount.substring(0, unfinishAmount.length() - 3);
                                currentItem = new Cgdhwctj(wareName, wareNo, colorName, orderAmount, finishAmount, unfinishAmount);
                                list.add(currentItem);
                                break;
                            case 2:
                                wareNo = json.getString("WARENO");
                                wareName = json.getString("WARENAME");
                                colorName = json.getString("COLORNAME");
                                sizeName = json.getString("SIZENAME");
                                orderAmount = json.getString("AMOUNT0");
                                finishAmount = json.getString("AMOUNT1");
                                unfinishAmount = json.getString("AMOUNT2");
                                orderAmount = orderAmount.substring(0, orderAmount.length() - 3);
                                finishAmount = finishAmount.substring(0, finishAmount.length() - 3);
                                unfinishAmount = unfinishAmount.substring(0, unfinishAmount.length() - 3);
                                currentItem = new Cgdhwctj(wareName, wareNo, colorName, sizeName, orderAmount, finishAmount, unfinishAmount);
                                list.add(currentItem);
                                break;
                            default:
                                break;
                        }

                    }
                    // page advances only once a response's rows are all parsed, so a failed page
                    // is requested again under the same number.
                    page++;
                    // This returns the shared list, a copy made in onPreExecute, so every page is
                    // appended to what the adapter held before.
                    return list;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // For example, with start 20 and three rows appended before the failure, positions
                // 20 to 22 are removed and the list is back to 20 rows.
                list.subList(start, list.size()).clear();
            }

            // The null return reaches the failure branch of onPostExecute.
            return null;
        }
    }
}
