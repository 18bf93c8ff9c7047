/*
 * Shows two totals (a count and an amount) and a paged list of rows keyed by TIMESTR, all fetched
 * over HTTP. initView reads the account ids from MainActivity, builds the signature key and calls
 * getInfo. getInfo sends the launching Intent's "stat" URL through MyTask2, unless tag is not 1
 * and the stored STAT matches, in which case it shows totals cached in the KCJGFX preferences. A
 * successful MyTask2 starts the first MyTask page, and later pages start when the list is scrolled
 * to the footer and stops. Both tasks share the dialog field, post UI work with runOnUiThread, and
 * MyTask broadcasts the rows it has gathered.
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

public class XstimeInfoFragment extends Fragment {

    /**
     * codeName, amount, rateAMT, curr and rateCUR are scratch fields that MyTask overwrites for
     * each parsed row. accid starts as "1", but initView replaces it with MainActivity.accid.
     */
    private String epid, codeName, amount,key,
            rateAMT, curr, rateCUR,orderType,endTime, accid = "1",accname;
    private List<Kcjgfx> list = new ArrayList<>();
    private Kcjgfx jgfx;
    /**
     * lastVisibleItem and totalItemCount are written by the scroll listener. total is the server's
     * row count from the latest page. page is the next page to request, starting at 1.
     */
    private int lastVisibleItem, totalItemCount, total, sortid,hzfs,page = 1;
    /**
     * Is true while a MyTask run is pending, so scroll events cannot start a second concurrent
     * load.
     */
    private boolean isLoading;
    private View view, footer;
    private LayoutInflater inflater;
    private XschimaAdapter adapter;
    public ListView listView;
    /**
     * Holds the latest dialog from showProgressBar. The tasks dismiss whichever dialog is held
     * here, and MyTask sets it to null afterwards.
     */
    private Dialog dialog;
    private TextView showRecord, totalRecord,sortName,numberAmountTxt,retailAmountTxt;
    /**
     * Number of rows currently held, shown in showRecord.
     */
    private int listSize;
    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the layout params of the XML root are not applied to
        // the returned view.
        view = inflater.inflate(R.layout.fragment_other2_item, null);
        initView();
        return view;
    }

    /**
     * The MainActivity statics must already be set before this runs, because epid feeds the
     * signature key that every list request appends.
     */
    private void initView() {
        accid= MainActivity.accid ;
        epid= MainActivity.epid ;
        accname= MainActivity.accname ;
        key= SingatureUtil.getSingature(epid);
        showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
        sortName = (TextView) view.findViewById(R.id.sortName);
        numberAmountTxt = (TextView) view.findViewById(R.id.numberamount);
        retailAmountTxt = (TextView) view.findViewById(R.id.retailamount_f);
        listView = (ListView) view.findViewById(R.id.infoList);
        inflater = LayoutInflater.from(getActivity());
        // The footer holds the "loading" row. It is added once, hidden, and only made visible
        // while a page request is under way.
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        listView.addFooterView(footer);
        listView.setOnScrollListener(new myScroll());
        // Starts the totals request; the list itself is first requested only after those totals
        // succeed.
        getInfo();
        //设置标题
        sortName.setText("时点");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The Intent extras decide the request. "stat" is the full totals URL, and tag defaults to 1,
     * which always forces a fresh request. sortid, order, hzfs and endtime are only stored in
     * fields here.
     */
    private void getInfo() {
        intent = getActivity().getIntent();
        String stat = intent.getStringExtra("stat");
        int tag = intent.getIntExtra("tag", 1);
        sortid = intent.getIntExtra("sortid", 0);
        orderType = intent.getStringExtra("order");
        hzfs = intent.getIntExtra("hzfs", 0);
        endTime=intent.getStringExtra("endtime");
        if (tag == 1) {
            new MyTask2().execute(new String[]{stat});
        } else {
            getActivity();
            SharedPreferences sp = getActivity().getSharedPreferences("KCJGFX",
                    Context.MODE_PRIVATE);
            String oldStat = sp.getString("STAT", "");
            // On a cache hit only the two totals are filled from preferences; no MyTask is started
            // from this branch.
            if (oldStat.equals(stat)) {

                String numberAmount = sp.getString("NUMBERAMOUNT", "0");
                String retailAmount = sp.getString("RETAILAMOUNT", "0.00");
                numberAmountTxt.setText(numberAmount);
                retailAmountTxt.setText(retailAmount);
            } else {
                new MyTask2().execute(new String[]{stat});
                }
        }
    }

    /**
     * Called from doInBackground, so the dialog is built on the UI thread. Because runOnUiThread
     * from a worker thread posts in order, this creation runs before any dismiss posted later by
     * the same task.
     */
    private void showProgressBar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(getActivity());
                dialog.show();
            }
        });
    }

    /**
     * 滑动到底部加载更多数据
     */
    private class myScroll implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // For example, firstVisibleItem 10 with 8 visible gives 18. When that equals
            // totalItemCount, which includes the footer, the footer is on screen.
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            XstimeInfoFragment.this.totalItemCount = totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Loading starts only after scrolling stops at the bottom. isLoading blocks repeat
            // requests until MyTask sets it false when the load ends.
            if (totalItemCount == lastVisibleItem
                    && scrollState == SCROLL_STATE_IDLE) {
                if (!isLoading) {
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(
                            View.VISIBLE);
                    onLoad();
                }
            }
        }

    }

    /**
     * Stops once the held rows match the server total, e.g. 45 rows held with total 45. In that
     * branch isLoading is left true, so the toast appears once and later scrolls to the bottom
     * start nothing.
     */
    private void onLoad() {
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(
                    View.GONE);
            Toast.makeText(
                    getActivity().getApplicationContext(), "已加载完全部数据",
                    Toast.LENGTH_LONG).show();
        } else {
            new MyTask().execute();
        }

    }

    /**
     * Fetches the two totals and hands them to the UI as one "count|amount|message" string. A null
     * result covers a result code other than 1, "syserror" and any exception.
     */
    class MyTask2 extends AsyncTask<String, List<String>, String> {

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            // A null result here also follows the syserror prompt or the network toast already
            // shown from doInBackground, so this toast can appear on top of them.
            if (result==null){
                Toast.makeText(getActivity(),"暂无数据请检查时间",Toast.LENGTH_SHORT).show();
            }else {
                Log.v("lk",result.toString().trim());
                // split takes a regex, so the pipe must be escaped. An unescaped "|" would split
                // between every character.
                String[] s=result.split("\\|");
                // The matches are exact strings, so only a literal "0" and "0.00" grey out the
                // fields; a value like "0.0" is left as is.
                if (s[0].equals("0")){
                    numberAmountTxt.setTextColor(getResources().getColor(R.color.common_underline));
                    numberAmountTxt.setText("0");
                }
                if (s[1].equals("0.00")){
                    retailAmountTxt.setTextColor(getResources().getColor(R.color.common_underline));
                    retailAmountTxt.setText("0.00");
                }

                if (s[0].equals("0")&&s[1].equals("0.00")){
                    Toast.makeText(getActivity(),"暂无数据 请检查时间",Toast.LENGTH_SHORT).show();
                }else if (!s[2].equals("aa")){
                    Toast.makeText(getActivity(),s[2],Toast.LENGTH_SHORT).show();
                } else {
                    if (s[0].equals("0")&&s[1].equals("0.00")){
                        Toast.makeText(getActivity(), "暂无数据 请检查时间", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only this branch displays real totals, starts the first MyTask page and
                        // caches the totals. commit writes synchronously on the UI thread.
                        numberAmountTxt.setText(s[0]);
                        retailAmountTxt.setText(s[1]);
                        new MyTask().execute();
                        getActivity();
                        SharedPreferences sp = getActivity().getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
                        SharedPreferences.Editor et = sp.edit();
                        et.putString("NUMBERAMOUNT", s[0]);
                        et.putString("RETAILAMOUNT", s[1]);
                        et.commit();
                    }
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            String str = params[0];
            URI uri = URI.create(str);
            try {
                    String result = HttpUtils.get(uri);
                    JSONObject json = new JSONObject(result);
                String numberAmount= null;
                    String currAmount2 = null;
                    String mess= null;
                    Log.v("lk",json.toString());
                    // The test searches the whole serialized JSON text, so "syserror" anywhere in
                    // a key or value counts.
                    if (!json.toString().contains("syserror")) {
                        // getInt throws when "result" is missing or not numeric, and the catch
                        // below handles that.
                        int total = json.getInt("result");
                        if (total == 1) {
                            numberAmount = json.getString("TOTALAMT");
                            String currAmount = json.getString("TOTALCURR");
                            mess = json.optString("MESS");
                            double currAmount3 = Double.valueOf(currAmount);
                            DecimalFormat myformat = new DecimalFormat("0.00");
                            currAmount2 = myformat.format(currAmount3);
                            Log.v("jcl", currAmount2);
                            Log.v("lk", json.toString());
                            Log.v("jcl", currAmount);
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
                            return null;
                        }

                    // optString gives "" for a missing MESS, so it also yields the "aa" marker.
                    return    TextUtils.isEmpty(mess)? numberAmount+"|"+currAmount2+"|aa":numberAmount+"|"+currAmount2+"|"+mess;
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
            } catch (Exception e) {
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
     * Loads one page of rows per run and returns the whole accumulated list, not just the new
     * page.
     */
    class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // The copy gives doInBackground its own list to append to, separate from the object
            // the adapter last received.
            list = new ArrayList<Kcjgfx>(list);
        }

        @Override
        protected void onPostExecute(final List<Kcjgfx> result) {
            super.onPostExecute(result);
            // Dismisses before the activity check, so a detached fragment does not leave the
            // dialog showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            if (getActivity() == null) {
                return;
            }

            Intent intent = new Intent();
            intent.setAction("INFOLIST_PIECHART");
            // Broadcasts the held rows on every finish, including failures. The cast relies on
            // list being an ArrayList, which every assignment in this class provides.
            intent.putExtra("INFOLIST",(Serializable)list);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            // A null result keeps any rows already loaded. The counts are reset on screen only
            // when nothing has been loaded yet.
            if (result == null) {
                Toast.makeText(getActivity(), "暂无数据请添加", Toast.LENGTH_SHORT)
                        .show();
                isLoading = false;
                if (list.isEmpty()) {
                    listSize = 0;
                    showRecord.setText(listSize + "");
                    totalRecord.setText("" + total);
                }
                } else {
                // result is the same list object doInBackground filled, so this keeps list and the
                // adapter data in step.
                list = result;
                listSize = list.size();
                // The first successful page creates the adapter; later pages pass the grown list
                // through updateData.
                if (adapter == null) {
                    adapter = new XschimaAdapter(getActivity(), result);
                    listView.setAdapter(adapter);
                    showRecord.setText(listSize + "");
                    totalRecord.setText("" + total);
                    isLoading = false;
                } else {
                    adapter.updateData(result);
                    showRecord.setText(listSize + "");
                    totalRecord.setText("" + total);
                    isLoading = false;

                }
            }

        }

        @Override
        protected List<Kcjgfx> doInBackground(String... params) {
            showProgressBar();
            // key is appended directly after the accid value with no separator added here.
            String str = Constants.HOST + "action=listxstimefx&page=" + page + "&rows=" + Constants.ROWS + "&"
                    + "epid=" + epid +"&"+"accid=" + accid+key;
            Log.v("mystr2",str);
            URI uri = URI.create(str);
            try {
                    String result = HttpUtils.get(uri);
                    JSONObject json = new JSONObject(result);
                    if (json.toString().contains("syserror")) {
                        final Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowDialog.showPromptDialog(activity, accid, accname, "您的账号在另一台设备登入！");
                            }
                        });
                    } else {
                        // total is overwritten by each page response, so onLoad always compares
                        // against the latest count.
                        total = json.getInt("total");
                        if (total > 0) {
                            // page advances only when rows were reported, so a failed or empty
                            // response asks for the same page on the next load.
                            page++;
                            JSONArray array = json.getJSONArray("rows");
                            // Rows are appended to a copy of the shared list made in onPreExecute,
                            // so the adapter's list changes only when updateData is called.
                            for (int i = 0; i < array.length(); i++) {
                                json = array.getJSONObject(i);
                                codeName = json.getString("TIMESTR");
                                amount = json.getString("AMOUNT");
                                rateAMT = json.getString("RATEAMT");
                                curr = json.getString("CURR");
                                rateCUR = json.getString("RATECUR");
                                jgfx = new Kcjgfx(codeName, amount,
                                        rateAMT, curr, rateCUR);
                                list.add(jgfx);
                            }
                            // Returns null when total is 0, on "syserror", or on any exception;
                            // onPostExecute then shows zero loaded rows when none are held.
                            return list;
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
}
