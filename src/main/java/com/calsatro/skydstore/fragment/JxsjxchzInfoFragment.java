/*
 * Shows a per-company purchase, sales and stock summary list with totals, loaded through two
 * server calls. onCreateView reads the launch extras and binds the views. It then starts
 * PrepareTask, which posts the intent's JSON to "totalwarebuyerfx" for the totals and, only when
 * that returns result 1, starts MyTask, which posts to "listwarebuyerfx" for one page of rows
 * ordered by sortid and order. Later pages load when the list rests scrolled to its end, appending
 * to list until its size equals the server's total. Both tasks share one loading dialog, and
 * tapping a row opens JxcmxbuyerActivity with that row's ACCID and the timestamp PrepareTask
 * stored.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.JxcmxbuyerActivity;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公司进销存汇总信息
 */
public class JxsjxchzInfoFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private View view;
    private TextView showRecord, totalRecord;
    private ListView infoList;
    /**
     * onScroll writes lastVisibleItem and totalItemCount, and onScrollStateChanged compares them
     * to tell when the end of the list, footer included, is on screen.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Holds the rows from all pages loaded so far; MyTask swaps in a copy before each load, so
     * anything still holding the old object does not see rows appended later.
     */
    private List<Jxchz> list = new ArrayList<Jxchz>();
    /**
     * Next page number to request; starts at 1 and goes up by one only after a response whose
     * total is above 0.
     */
    private int page = 1;
    /**
     * Row count reported by the server; onLoad stops requesting pages once list.size() equals it.
     */
    private int total;
    private LayoutInflater inFlater;
    private JxchzAdapter adapter;
    private TextView caigouAmountTV, chushiAmountTV, qichuAmountTV;
    /**
     * Total texts filled by PrepareTask.doInBackground and shown in its onPostExecute;
     * caigouthAmount already ends in "%".
     */
    private String qichuAmount, caigouAmount, chushiAmount, caigouthAmount;
    private Jxchz jxchz;
    /**
     * Prevents a second page load from starting while one is still running.
     */
    private boolean isLoading;
    private View footer;
    private TextView colorTitle, sizeTitle;
    private TextView colorFoot, caigouthTV;
    /**
     * Scratch strings: getView overwrites qichu, caigou, caigouth, sort3 and sort4 for each row it
     * draws, and currdade holds CURRDATETIME from the totals response.
     */
    private String sort1, sort2, sort3, sort4, retail, qichu, caigou, caigouth, newstat, currdade;
    private Intent intent;
    private SharedPreferences sp;
    private int tag;
    /**
     * Picks the sortlist column in MyTask: 0 company, 1 amountqc, 2 amountrk, 3 amountxs, 4
     * amountjc; any other value sends no sortlist at all.
     */
    private int sortid;
    private String sortType;
    /**
     * Request body for the totals call, taken unchanged from the "json" extra and also forwarded
     * to the detail screen.
     */
    private String jsonData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragmen_jxsjxchz, null);

        sp = getActivity().getSharedPreferences("INTURIJXCHZ", Context.MODE_PRIVATE);

        // getInfo must run before PrepareTask, which reads jsonData, and initView must run before
        // either task writes to the views.
        getInfo();
        initView();
        new PrepareTask().execute();
        return view;
    }

    /**
     * 获取传递过来的数据
     */
    private void getInfo() {
        // Extras come from the hosting activity's intent; a missing "tag" defaults to 1 and a
        // missing "sortid" to 0, which sorts by company.
        intent = getActivity().getIntent();
        stat = intent.getStringExtra("stat");
        newstat = intent.getStringExtra("newstat");
        tag = intent.getIntExtra("tag", 1);
        sortid = intent.getIntExtra("sortid", 0);
        sortType = intent.getStringExtra("order");
        jsonData = intent.getStringExtra("json");
    }

    /**
     * 初始化View
     */
    private void initView() {
        // colorFoot is reassigned three times and ends up referencing textview2_jxchz, so every
        // colorFoot.setVisibility call acts on that view; textview1_jxchz is reached through
        // qichuAmountTV.
        colorTitle = (TextView) view.findViewById(R.id.sort2);
        colorFoot = (TextView) view.findViewById(R.id.textview1_jxchz);

        colorTitle = (TextView) view.findViewById(R.id.sort2);
        colorFoot = (TextView) view.findViewById(R.id.textview1_jxchz);

        sizeTitle = (TextView) view.findViewById(R.id.sort3);
        colorFoot = (TextView) view.findViewById(R.id.textview2_jxchz);

        colorTitle.setVisibility(View.VISIBLE);
        colorFoot.setVisibility(View.VISIBLE);
        colorTitle.setVisibility(View.VISIBLE);
        colorFoot.setVisibility(View.VISIBLE);
        sizeTitle.setVisibility(View.VISIBLE);
        colorFoot.setVisibility(View.VISIBLE);

        showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);

        infoList = (ListView) view.findViewById(R.id.infoList);
        inFlater = LayoutInflater.from(getActivity());

        // These four views show PrepareTask's totals: qichuAmountTV gets TOTALAMTRK,
        // caigouAmountTV TOTALAMTXS, chushiAmountTV TOTALAMTJC and caigouthTV RATEWC plus "%".
        qichuAmountTV = (TextView) view.findViewById(R.id.textview1_jxchz);
        caigouAmountTV = (TextView) view.findViewById(R.id.retailAmount);
        chushiAmountTV = (TextView) view.findViewById(R.id.caigouAmount);
        caigouthTV = (TextView) view.findViewById(R.id.caigouthAmount);

        // The footer holds the loading row; it starts hidden and is shown only while a page
        // request is pending, and as the last list item it is what the scroll check waits to see.
        footer = inFlater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        infoList.addFooterView(footer);
        infoList.setOnScrollListener(this);
        infoList.setOnItemClickListener(this);
    }

    /**
     * ListView点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer was added without data, so tapping it gives null here and the click is
        // ignored.
        jxchz = (Jxchz) infoList.getItemAtPosition(position);
        if (jxchz == null) {
            return;
        }
        // 传值
        Intent intent = new Intent(getActivity(), JxcmxbuyerActivity.class);
        intent.putExtra("newstat", newstat);
        // currdade is set only once PrepareTask succeeds; the row's sort2 is its ACCID, which the
        // detail screen receives as buyaccid.
        intent.putExtra("currdade", currdade);
        intent.putExtra("json", jsonData);
        intent.putExtra("buyaccid", jxchz.getSort2());
        startActivity(intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 20 with 10 visible and 30 items including the footer gives
        // lastVisibleItem 30, equal to totalItemCount.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when the last item, the footer, is in view and scrolling has
        // stopped.
        if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }
    }

    private void onLoad() {
        // When every reported row is already held, no request is made and the footer is hidden
        // again.
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getActivity(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    /**
     * Single loading dialog shared by PrepareTask and MyTask; showProgressBar creates it on first
     * use and reuses it afterwards.
     */
    private Dialog dialog;

    /**
     * 执行异步任务获取数据
     */
    private class MyTask extends AsyncTask<String, List<String>, List<Jxchz>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // Copying gives list a new object, so rows that doInBackground adds do not reach the
            // adapter's dataList until onPostExecute hands over the result.
            list = new ArrayList<Jxchz>(list);
        }

        @Override
        protected void onPostExecute(final List<Jxchz> result) {
            super.onPostExecute(result);
            // Dismissed before the detach check so the dialog closes even when the fragment has
            // left its activity.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (getActivity() == null) {
                return;
            }
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            if (null == result) {
                // A null result comes from a syserror, an exception or total <= 0. The count then
                // shows 0 only when list holds no rows.
                isLoading = false;
                if (list.isEmpty()) {
                    listSize = 0;
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                }
            } else {
                // 画饼
                Intent intent = new Intent();
                intent.setAction("INFOLIST_PIECHART");
                intent.putExtra("INFOLIST", (Serializable) list);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                list = result;
                listSize = list.size();
                if (null == adapter) {
                    // The adapter keeps this list object, and getItem reads the outer list
                    // while getCount reads dataList; updateDate gives dataList each later result.
                    adapter = new JxchzAdapter(getActivity(), result);
                    infoList.setAdapter(adapter);
                } else {
                    adapter.updateDate(result);
                }

                // Example: with 20 rows per page and a total of 45, the second page shows 40 of
                // 45.
                showRecord.setText("" + listSize);
                totalRecord.setText("" + total);

                isLoading = false;
            }
        }

        @Override
        protected List<Jxchz> doInBackground(String... params) {
            // 显示进度条
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);

                // Example: sortid 2 with order "desc" sends sortlist "amountrk desc".
                if (sortid == 0) {
                    jsonObject.put("sortlist", "company " + sortType);
                } else if (sortid == 1) {
                    jsonObject.put("sortlist", "amountqc " + sortType);
                } else if (sortid == 2) {
                    jsonObject.put("sortlist", "amountrk " + sortType);
                } else if (sortid == 3) {
                    jsonObject.put("sortlist", "amountxs " + sortType);
                } else if (sortid == 4) {
                    jsonObject.put("sortlist", "amountjc " + sortType);
                }
                String response = HttpUtils.doPost("listwarebuyerfx", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                // A "syserror" key is shown in a prompt dialog on the UI thread, and the task then
                // returns null.
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(activity, "", "", syserror);
                        }
                    });
                } else {
                    total = json.getInt("total");
                    // page advances only when data came back, so an error or empty response asks
                    // for the same page on the next scroll.
                    if (total > 0) {
                        page++;
                        JSONArray array = json.getJSONArray("rows");
                        // Keys map in order COMPANY, ACCID, AMOUNTRK, RATERK, AMOUNTXS, RATEXS,
                        // AMOUNTJC, RATEWC to sort1, sort2, sort3, sort4, retail, qichu, caigou,
                        // caigouth; a missing key throws and lands in the catch below.
                        for (int i = 0; i < array.length(); i++) {
                            json = array.getJSONObject(i);
                            String sort1 = json.getString("COMPANY");
                            String sort2 = json.getString("ACCID");
                            String sort3 = json.getString("AMOUNTRK");
                            String sort4 = json.getString("RATERK");
                            String retail = json.getString("AMOUNTXS");
                            String qichu = json.getString("RATEXS");
                            String caigou = json.getString("AMOUNTJC");
                            String caigouth = json.getString("RATEWC");

                            jxchz = new Jxchz(sort1, sort2, sort3, sort4, retail, qichu, caigou, caigouth);
                            list.add(jxchz);

                        }
                        return list;
                    }
                }
            } catch (Exception e) {
                // Every exception, JSON parsing failures included, is reported to the user as a
                // network problem.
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
     * 适配器
     */
    public class JxchzAdapter extends BaseAdapter {
        private List<Jxchz> dataList;
        private LayoutInflater inflater;
        private Context context;

        public JxchzAdapter(Context context, List<Jxchz> dataList) {
            this.context = context;
            this.dataList = dataList;
            inflater = LayoutInflater.from(context);
        }

        /**
         * This replaces dataList with the list that the outer list also names now.
         */
        public void updateDate(List<Jxchz> lists) {
            dataList = lists;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null dataList counts as an empty list.
            return null == dataList ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Reads the outer list, not dataList; after each onPostExecute both name the same
            // object.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // rows are always inflated anew; convertView is not reused
            if (true) {
                holder = new ViewHolder();
                // 获取界面
                convertView = inflater.inflate(R.layout.activity_jxsjxcmxl_item, null);
                holder.sort1Txt = (TextView) convertView.findViewById(R.id.sort1);
                holder.retailTxt = (TextView) convertView.findViewById(R.id.retail);
                holder.qichuTxt = (TextView) convertView.findViewById(R.id.qichu);
                holder.caigouTxt = (TextView) convertView.findViewById(R.id.caigou);
                holder.caigouthTxt = (TextView) convertView.findViewById(R.id.caigouth);
                holder.sort2Txt = (TextView) convertView.findViewById(R.id.sort2_item);
                holder.sort3Txt = (TextView) convertView.findViewById(R.id.sort3_item);

                holder.sort2Txt.setVisibility(View.VISIBLE);
                holder.sort3Txt.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            // Each value is first written into the fragment's shared scratch fields and formatted
            // there before being displayed.
            Jxchz checkWorkRecord = dataList.get(position);
            // sort1
            holder.sort1Txt.setText(checkWorkRecord.getSort1());
            // retail
            holder.retailTxt.setText(checkWorkRecord.getRetail());
            // qichu
            qichu = checkWorkRecord.getQichu();
            // RATEXS compares as text: "12.50" shows "12.50%", "0.00" shows "0.0%" dimmed, and "0"
            // or "0.0" count as non-zero and just get "%".
            if (!qichu.equals("0.00")) {
                qichu = qichu + "%";
            } else if (qichu.equals("0.00")) {
                qichu = "0.0%";
                holder.qichuTxt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            }
            holder.qichuTxt.setText(qichu);
            // caigou
            caigou = checkWorkRecord.getCaigou();
            // AMOUNTJC is shown unchanged, except "0.00" becomes "0" and is dimmed.
            if (caigou.equals("0.00")) {
                caigou = "0";
                holder.caigouTxt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            }
            holder.caigouTxt.setText(caigou);

            // 采购完成
            caigouth = checkWorkRecord.getCaigouth();
            // RATEWC "0.00" becomes "0.0", and every value then gets "%" plus two spaces, so zero
            // shows "0.0%  ".
            if (caigouth.equals("0.00")) {
                caigouth = "0.0";
                holder.caigouthTxt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            }
            holder.caigouthTxt.setText(caigouth + "%  ");

            holder.caigouTxt.setText(caigou);
            // sort3
            sort3 = checkWorkRecord.getSort3();
            // AMOUNTRK goes into the sort2_item column, with "0.00" shown as "0" and dimmed.
            if (sort3.equals("0.00")) {
                sort3 = "0";
                holder.sort2Txt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            }
            holder.sort2Txt.setText(sort3);

            // sort4
            sort4 = checkWorkRecord.getSort4();
            // A non-zero RATERK gets a "%" appended, and zero is shown as "0.0%".
            if (sort4.equals("0.00")) {
                sort4 = "0.0%";
                holder.sort3Txt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            } else {
                sort4 = sort4 + "%";
            }
            holder.sort3Txt.setText(sort4);
            return convertView;
        }

        class ViewHolder {
            TextView sort1Txt;
            TextView retailTxt;
            TextView qichuTxt;
            TextView caigouTxt;
            TextView caigouthTxt;
            TextView jingxiaothTxt;
            TextView sort2Txt;
            TextView sort3Txt;
        }
    }

    // 执行异步任务获取数据
    private class PrepareTask extends AsyncTask<String, Void, Integer> {
        /**
         * Server "warning" text, shown as a toast after the call whenever it is non-empty.
         */
        private String warning;

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                LoadingDialog.setLoadingDialogDismiss(dialog);
                return;
            }
            if (!TextUtils.isEmpty(warning)) {
                Toast.makeText(getActivity(), warning, Toast.LENGTH_SHORT).show();
            }
            // On 0 the dialog closes and no rows are requested; on 1 it stays up for MyTask, whose
            // onPostExecute dismisses it.
            if (result == 0) {
                LoadingDialog.setLoadingDialogDismiss(dialog);
            } else {
                // Totals are compared as text, so only exactly "0" (or "0%" for the rate) is
                // dimmed.
                if (qichuAmount.equals("0")) {
                    qichuAmountTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_underline));
                }
                qichuAmountTV.setText(qichuAmount);

                if (caigouAmount.equals("0")) {
                    caigouAmountTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_underline));
                }
                caigouAmountTV.setText(caigouAmount);

                if (chushiAmount.equals("0")) {
                    chushiAmountTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_underline));
                }
                chushiAmountTV.setText(chushiAmount);

                if (caigouthAmount.equals("0%")) {
                    caigouthTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_underline));
                }
                caigouthTV.setText(caigouthAmount);

                // Starting MyTask here means rows are requested only after currdade and the totals
                // have arrived.
                new MyTask().execute();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // 显示进度条
            showProgressBar();
            try {
                String response = HttpUtils.doPost("totalwarebuyerfx", new JSONObject(jsonData), 0);
                JSONObject json = new JSONObject(response);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(activity, "", "", syserror);
                        }
                    });
                } else {
                    // result 1 carries the totals; any other value shows the server's "msg" as a
                    // toast and returns 0.
                    int result = json.getInt("result");
                    warning = json.getString("warning");
                    if (result == 1) {
                        qichuAmount = json.getString("TOTALAMTRK");
                        caigouAmount = json.getString("TOTALAMTXS");
                        chushiAmount = json.getString("TOTALAMTJC");
                        caigouthAmount = json.getString("RATEWC") + "%";
                        currdade = json.getString("CURRDATETIME");
                        return 1;
                    } else {
                        final String msg = json.getString("msg");
                        final Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Reached after a syserror or an exception, both counted as failure.
            return 0;
        }
    }

    /**
     * Called from doInBackground in both tasks; posts to the UI thread, creating the dialog on
     * first use and showing it again if it was dismissed.
     */
    private void showProgressBar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == dialog) {
                    dialog = LoadingDialog.getLoadingDialog(getActivity());
                    dialog.show();
                } else {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * stat holds the "stat" extra; listSize mirrors the row count shown in showRecord.
     */
    private String stat;
    private int listSize;
}
