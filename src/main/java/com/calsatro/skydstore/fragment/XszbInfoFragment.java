/*
 * Shows a paged list of sales summary rows along with two totals. On creation it reads the account
 * values from MainActivity and the launch options from the host activity's intent. MyTask2 then
 * fetches the totals from the "stat" URL, or, when tag is not 1 and the stored STAT value matches,
 * shows the totals cached in the "KCJGFX" preferences. A valid totals response starts MyTask,
 * which fetches one page of rows per run, advances page, grows the shared list, refreshes the
 * adapter and counters, and broadcasts the whole list locally. The scroll listener asks for the
 * next page when scrolling stops at the bottom, and isLoading keeps two page requests from
 * overlapping.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.XschimaAdapter;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.Serializable;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XszbInfoFragment extends Fragment {
    /**
     * showRecord displays how many rows are loaded and totalRecord the server's total, while
     * numberAmountTxt and retailAmountTxt hold the two totals from MyTask2 or from the preferences
     * cache.
     */
    private TextView totalRecord, showRecord, sortName,numberAmountTxt,retailAmountTxt;
    public ListView listView;
    private Dialog dialog;
    /**
     * Holds every row loaded so far across pages. MyTask.onPreExecute replaces it with a copy, and
     * a successful onPostExecute sets it to the returned list, so it is the object that gets
     * broadcast.
     */
    private List<Kcjgfx> list = new ArrayList<>();
    private XschimaAdapter adapter;
    private LayoutInflater inflater;
    private View footer;
    /**
     * Set to true by the scroll trigger or MyTask.onPreExecute, and set back to false in
     * MyTask.onPostExecute. The scroll listener starts no new page while it is true.
     */
    private boolean isLoading;
    /**
     * Written by onScroll and compared in onScrollStateChanged. The two are equal when the last
     * adapter position, which is the footer, is on screen.
     */
    private int totalItemCount, lastVisibleItem;
    /**
     * hzfs chooses the header label and sortid goes into the page URL. total is the row count from
     * the latest page response, and listSize copies list.size() for display.
     */
    private int hzfs, sortid,total,listSize;
    /**
     * codeName through rateCUR are scratch holders for the row being parsed. key is the signature
     * appended to every page URL, and accid stays "1" until initView replaces it.
     */
    private String epid, codeName, amount, rateAMT, curr, rateCUR, key, accname, accid = "1";
    private String orderType, endTime;
    /**
     * Number of the next page to request. It starts at 1 and advances only after a response whose
     * total is above zero.
     */
    private int page = 1;
    private Kcjgfx jgfx;
    private Intent intent;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_other2_item, null);
        initView();
        return view;
    }

    private void initView() {
        accid = MainActivity.accid;
        epid = MainActivity.epid;
        accname = MainActivity.accname;
        // The signature is computed once here, so initView must run before any MyTask builds its
        // URL.
        key = SingatureUtil.getSingature(epid);
        showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
        sortName = (TextView) view.findViewById(R.id.sortName);
        numberAmountTxt = (TextView) view.findViewById(R.id.numberamount);
        retailAmountTxt = (TextView) view.findViewById(R.id.retailamount_f);
        listView = (ListView) view.findViewById(R.id.infoList);
        inflater = LayoutInflater.from(getActivity());
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        // The footer starts hidden. It is shown only while a scroll-triggered load runs and is
        // hidden again by onLoad or MyTask.onPostExecute.
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        listView.addFooterView(footer);
        listView.setOnScrollListener(new myScroll());
        // getInfo reads hzfs from the intent, so it must run before the switch below; otherwise
        // hzfs would still be its default of 0.
        this.getInfo();
        // Any hzfs outside 0 to 5 leaves sortName with the text it has in the layout.
        switch (hzfs) {
            case 0:
                sortName.setText("品牌");
                break;
            case 1:
                sortName.setText("类型");
                break;
            case 2:
                sortName.setText("季节");
                break;
            case 3:
                sortName.setText("店铺");
                break;
            case 4:
                sortName.setText("客户");
                break;
            case 5:
                sortName.setText("销售类型");
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * tag defaults to 1, which always fetches. Example: tag 2 with a stat equal to the stored STAT
     * shows the cached NUMBERAMOUNT and RETAILAMOUNT (defaults "0" and "0.00"), and that branch
     * makes no request.
     */
    private void getInfo() {
        intent = getActivity().getIntent();
        String stat = intent.getStringExtra("stat");
        int tag = intent.getIntExtra("tag", 1);
        sortid = intent.getIntExtra("sortid", 0);
        orderType = intent.getStringExtra("order");
        hzfs = intent.getIntExtra("hzfs", 0);
        endTime = intent.getStringExtra("endtime");
        if (tag == 1) {
            new MyTask2().execute(stat);
        } else {
            getActivity();
            SharedPreferences sp = getActivity().getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
            String oldStat = sp.getString("STAT", "");
            // The cached totals count only for the same stat URL; any other stat, including a
            // first run where STAT is "", is fetched again.
            if (oldStat.equals(stat)) {
                String numberAmount = sp.getString("NUMBERAMOUNT", "0");
                String retailAmount = sp.getString("RETAILAMOUNT", "0.00");
                numberAmountTxt.setText(numberAmount);
                retailAmountTxt.setText(retailAmount);
            } else {
                new MyTask2().execute(stat);
            }
        }
    }

    /**
     * This is called from doInBackground, so it posts to the UI thread. Each call stores a new
     * dialog in the shared field that the tasks later dismiss.
     */
    private void showProgressBar() {
        //create a new progress bar
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(getActivity());
                dialog.show();
            }
        });
    }

    /**
     * Ends paging when every row the server reported is in the list. Example: total 45 with 45
     * rows loaded hides the footer and shows a toast; with 40 loaded it requests the next page.
     */
    private void onLoad() {
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
        } else {
            new MyTask().execute();
        }
    }

    /**
     * Fetches the two totals and returns them as "count|amount|message". It returns null when
     * result is not 1, on a syserror response, or on any exception.
     */
    class MyTask2 extends AsyncTask<String, List<String>, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            if (result == null) {
                Toast.makeText(getActivity(), "暂无数据请检查时间", Toast.LENGTH_SHORT).show();
            } else {
                Log.v("lk", result.toString().trim());
                // split takes a regular expression, so the pipe is escaped. Example:
                // "12|345.60|aa" gives ["12", "345.60", "aa"].
                String[] parts = result.split("\\|");
                if (parts[0].equals("0")) {
                    // A zero total is drawn in the common_underline color.
                    numberAmountTxt.setTextColor(getResources().getColor(R.color.common_underline));
                    numberAmountTxt.setText("0");
                }
                if (parts[1].equals("0.00")) {
                    retailAmountTxt.setTextColor(getResources().getColor(R.color.common_underline));
                    retailAmountTxt.setText("0.00");
                }
                // When both totals are zero, only a toast is shown; no rows are fetched and
                // nothing is cached.
                if (parts[0].equals("0") && parts[1].equals("0.00")) {
                    Toast.makeText(getActivity(), "暂无数据 请检查时间", Toast.LENGTH_SHORT).show();
                } else {
                    // Any third part other than "aa" is a server message. It is shown as a toast,
                    // and the totals are neither displayed nor cached.
                    if (!parts[2].equals("aa")) {
                        Toast.makeText(getActivity(), parts[2], Toast.LENGTH_SHORT).show();
                    } else {
                        numberAmountTxt.setText(parts[0]);
                        retailAmountTxt.setText(parts[1]);
                        // On a fresh fetch the first page is requested only here. The totals are
                        // then stored so that a later launch with tag other than 1 can reuse them.
                        MyTask mt = new MyTask();
                        mt.execute();
                        getActivity();
                        SharedPreferences sp = getActivity().getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
                        SharedPreferences.Editor et = sp.edit();
                        et.putString("NUMBERAMOUNT", parts[0]);
                        et.putString("RETAILAMOUNT", parts[1]);
                        et.commit();
                    }
                }

            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The loading dialog is posted before the request, and every branch below dismisses
            // it.
            showProgressBar();
            String url = params[0];
            URI uri = URI.create(url);
            try {
                String response = HttpUtils.get(uri);
                JSONObject json = new JSONObject(response);
                // The whole response text is searched for "syserror". Such a response gets the
                // prompt that the account is logged in elsewhere and leads to a null result.
                if (!json.toString().contains("syserror")) {
                    int result = json.getInt("result");
                    String numberAmount = null, retailAmount = null, mess = null;
                    if (result == 1) {
                        numberAmount = json.getString("TOTALAMT");
                        String rawAmount = json.getString("TOTALCURR");
                        mess = json.getString("MESS");
                        // Example: TOTALCURR "1234.5" is formatted to "1234.50", and "2" becomes
                        // "2.00".
                        double dd = Double.valueOf(rawAmount);
                        DecimalFormat myformat = new DecimalFormat("0.00");
                        retailAmount = myformat.format(dd);
                        Log.v("jcl", retailAmount);
                        Log.v("lk", json.toString());
                        Log.v("jcl", rawAmount);
                        final Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        final Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                        // A result other than 1 returns null, so onPostExecute shows the no-data
                        // toast.
                        return null;
                    }
                    if (TextUtils.isEmpty(mess)) {
                        // "aa" marks "no message", and onPostExecute shows the totals only when
                        // the third part equals it. If result is not 1, null is returned above.
                        return numberAmount + "|" + retailAmount + "|" + "aa";
                    } else {
                        return numberAmount + "|" + retailAmount + "|" + mess;
                    }

                } else {
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            ShowDialog.showPromptDialog(activity, accid, accname, "您的账号在另一台设备登入！");
                        }
                    });
                }
            } catch (final Exception e) {
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Fetches and parses one page of rows per execute, using the current values of page, sortid,
     * orderType and accid.
     */
    class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Also set here so that the first load, which MyTask2 starts rather than scrolling,
            // still blocks scroll-triggered loads.
            isLoading = true;
            list = new ArrayList<Kcjgfx>(list);
        }

        @Override
        protected void onPostExecute(List<Kcjgfx> result) {
            super.onPostExecute(result);
            // The field is cleared so that the next showProgressBar call starts from a fresh
            // dialog.
            if (dialog != null && dialog.isShowing()) {//如果正在显示就关闭dialog
                dialog.dismiss();
                dialog = null;
            }
            if (getActivity() == null) {
                return;
            }
            //发广播
            Intent intent = new Intent();
            // The broadcast goes out even when result is null and always carries the whole list
            // loaded so far.
            intent.setAction("INFOLIST_PIECHART");
            intent.putExtra("INFOLIST", (Serializable) list);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            // Null comes from a syserror response, a total of 0, or an exception. Rows already
            // shown stay, and the counters reset only when nothing has ever loaded.
            if (result == null) {
                Toast.makeText(getActivity(), "暂无数据请添加", Toast.LENGTH_SHORT).show();
                isLoading = false;
                if (list.isEmpty()) {
                    listSize = 0;
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                }
            } else {
                // On success result is the list that doInBackground appended to, so this keeps the
                // same list object.
                list = result;
                listSize = list.size();
                // The first successful page creates and attaches the adapter, and later pages pass
                // the grown list to updateData.
                if (adapter == null) {
                    adapter = new XschimaAdapter(getActivity(), result);
                    listView.setAdapter(adapter);
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    isLoading = false;
                } else {
                    adapter.updateData(result);
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    isLoading = false;
                }
            }
        }

        @Override
        protected List<Kcjgfx> doInBackground(String... params) {
            showProgressBar();
            String url = Constants.HOST + "action=listxszbfx&page=" + page + "&rows=" + Constants.ROWS + "&sortid=" + sortid + "&order=" + orderType + "&accid=" + accid;
            // the signature is appended after logging so it never reaches the log
            Log.v("mystr2", url);
            url = url + key;
            URI uri = URI.create(url);
            try {
                String response = HttpUtils.get(uri);
                JSONObject json = new JSONObject(response);
                if (json.toString().contains("syserror")) {
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(activity, accid, accname, "您的账号在另一台设备登入！");
                        }
                    });
                    return null;
                } else {
                    // total is overwritten on every page, so onLoad compares against the count
                    // from the most recent response.
                    total = json.getInt("total");
                    if (total > 0) {
                        // page advances only when total is above zero; a total of 0 returns null
                        // and leaves page unchanged.
                        page++;
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            json = array.getJSONObject(i);
                            codeName = json.getString("CODENAME");
                            amount = json.getString("AMOUNT");
                            rateAMT = json.getString("RATEAMT");
                            curr = json.getString("CURR");
                            rateCUR = json.getString("RATECUR");
                            jgfx = new Kcjgfx(codeName, amount, rateAMT, curr, rateCUR);
                            // Rows are appended to the shared list (a copy made in onPreExecute),
                            // so the adapter and the broadcast always get every page loaded so far.
                            list.add(jgfx);
                        }
                        return list;
                    } else {
                        return null;
                    }
                }
            } catch (final Exception e) {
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

    private class myScroll implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // One past the last visible position. Example: 20 rows plus the footer make 21 items;
            // with first visible 12 and 9 visible this gives 21, which matches.
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            XszbInfoFragment.this.totalItemCount = totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A load starts only when scrolling comes to rest at the end, not during a fling.
            if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
                if (!isLoading) {
                    // isLoading is set before onLoad so that further idle events cannot start a
                    // second request.
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                    onLoad();
                }
            }
        }
    }
}
