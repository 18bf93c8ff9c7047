/*
 * Shows a paged statement for the party whose id and name arrive as intent extras, with three
 * summary amounts above a list of note rows. onCreate reads the extras, builds the views and
 * starts the first MyTask. After that, stopping a scroll with the list footer in view calls
 * onLoad, which starts another MyTask unless the loaded row count already equals the server total.
 * Each MyTask posts the current page to "listprovcheckmx" in the background, adds the parsed rows
 * to a copy of the loaded list, and then puts that copy into list and the adapter on the UI
 * thread. The fields page, total, list and isLoading are shared by all tasks, and isLoading stops
 * a second page request from starting while one is pending.
 */
package com.calsatro.skydstore.activity.Buy;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MyScrollActivity;
import com.calsatro.skydstore.activity.NoteDetailsActivity;
import com.calsatro.skydstore.adapter.CustomeMXAdapter;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.InteractScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 采购主页对账表明细
 */
public class CgMXActivity extends MyScrollActivity implements AbsListView.OnScrollListener {
    private ImageButton backBtn;
    private TextView titleTxt, totalCurr1, totalCurr2;
    /**
     * All rows loaded so far across pages; null until a page first returns rows, and only ever
     * replaced, never changed in place, in onPostExecute on the UI thread.
     */
    private List<Map<String, String>> list;
    /**
     * Holds the row being parsed in doInBackground; each row gets a new HashMap, so the rows added
     * to the list stay distinct.
     */
    private Map<String,String> map;
    private CustomeMXAdapter adapter;
    private Dialog dialog;
    private InteractScrollView  headerScroll, footScroll;

    private int listSize;
    private TextView totalRecord, showRecord, curr1Txt, curr2Txt, curr3Txt;

    /**
     * Row count the server reports in each response; onLoad compares it with list.size() to decide
     * whether more pages remain.
     */
    private int total;
    /**
     * Next page to request, starting at 1; it moves on only after a response whose total is above
     * zero, so an error response asks for the same page again.
     */
    private int page = 1;

    /**
     * Set by onScroll and read by onScrollStateChanged to tell that the footer row is on screen.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    private View footer;

    /**
     * Set when a page load starts and cleared in both onPostExecute branches or when all data is
     * loaded; while it is true, scroll events start nothing.
     */
    private boolean isLoading;

    private LayoutInflater inFlater;

    /**
     * Taken from the "custId" and "custName" extras; provId is sent with every request and
     * provName goes into the title.
     */
    private String provId, provName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_customermx);
        // Runs before initView because the title text is built from provName.
        getParam();
        initView();
        new MyTask().execute();
    }

    /**
     * 获得传递过来的参数
     */
    private void getParam() {
        Intent intent = getIntent();
        provId = intent.getStringExtra("custId");
        provName = intent.getStringExtra("custName");
    }

    private void initView() {
        titleTxt = (TextView) findViewById(R.id.tv_common_title_option);
        titleTxt.setText(provName + "_对账表");
        totalCurr1 = (TextView) findViewById(R.id.textView3);
        totalCurr1.setText("应付");
        totalCurr2 = (TextView) findViewById(R.id.textView4);
        totalCurr2.setText("已付");
        backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
        ImageButton optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
        optionBtn.setVisibility(View.GONE);
        infoList = (ListView) findViewById(R.id.lv_info);
        inFlater = LayoutInflater.from(getApplicationContext());
        footer = inFlater.inflate(R.layout.listview_footer_item, null);
        // The footer is added with its loading indicator hidden; the indicator shows only while a
        // further page is being fetched.
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        infoList.addFooterView(footer);
        headerScroll = (InteractScrollView) findViewById(R.id.title_myscrollview);
        footScroll = (InteractScrollView) findViewById(R.id.foot_myscrollview);
        mHScrollViews.add(headerScroll);
        mHScrollViews.add(footScroll);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        curr1Txt = (TextView) findViewById(R.id.textView23);
        curr2Txt = (TextView) findViewById(R.id.textView24);
        curr3Txt = (TextView) findViewById(R.id.textView25);
        backBtn.setOnClickListener(this);
        infoList.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_common_back_option:
                this.onBackPressed();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // totalItemCount includes the footer view, so equality means the footer row is visible.
        // Example: first visible 5, 10 visible, 15 in total gives lastVisibleItem 15, so stopping
        // here starts a load.
        if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    private void onLoad() {
        // When every server row is already held, no request is made, so the indicator and
        // isLoading are reset here because no task will do it. When list is null, a fetch is
        // always started.
        if (list != null && list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            isLoading = false;
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    private void showProgressBar() {
        // Called from doInBackground, so the dialog work is posted to the UI thread; the dialog is
        // created once and shown again on later loads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(CgMXActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    private class MyTask extends AsyncTask<String, Void, List<Map<String, String>>> {
        /**
         * The three formatted summary amounts, set in doInBackground and written to curr1Txt,
         * curr2Txt and curr3Txt in onPostExecute; null if the request fails before they are read.
         */
        private String[] infoArrays;
        private List<Map<String, String>> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copying on the UI thread lets doInBackground add to its own list while the adapter
            // still holds the old one; rows stays null on the first load.
            rows = list == null ? null : new ArrayList<Map<String, String>>(list);
        }

        @Override
        protected void onPostExecute(List<Map<String, String>> result) {
            super.onPostExecute(result);
            LoadingDialog.setLoadingDialogDismiss(dialog);
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            // A null result comes from an error response, an exception, or a first response with
            // no rows. Only when nothing has been loaded yet are the counters set to 0; otherwise
            // the rows already shown stay.
            if (result == null) {
                if (list == null) {
                    showRecord.setText("0");
                    totalRecord.setText("0");
                }
                isLoading = false;
            } else {
                if (infoArrays != null) {
                    curr1Txt.setText(infoArrays[0]);
                    curr2Txt.setText(infoArrays[1]);
                    curr3Txt.setText(infoArrays[2]);
                }
                // The copy with the new page added becomes the list; the adapter is created on the
                // first non-null result and is only updated after that.
                list = result;
                listSize = list.size();
                if (adapter == null) {
                    adapter = new CustomeMXAdapter(CgMXActivity.this, result, clickListener);
                    infoList.setAdapter(adapter);
                } else {
                    adapter.update(result);
                }

                showRecord.setText(listSize + "");
                totalRecord.setText(total + "");
                // Loading is re-enabled here after a non-null result, and above after a failed one.
                isLoading = false;
            }
        }

        @Override
        protected List<Map<String, String>> doInBackground(String... params) {
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("provid", provId);
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                String response = HttpUtils.doPost("listprovcheckmx",
                        jsonObject, 0);

                JSONObject json = new JSONObject(response);
                if (!json.has("syserror")) {
                    // total and the summary amounts are read even when total is 0, so the summary
                    // line also updates for an empty statement.
                    total = json.getInt("total");
                    String mustCurr = ArithUtils.format(0, json.getString("curr1"));
                    String alreadyCurr = ArithUtils.format(0, json.getString("curr2"));
                    String yeCurr = ArithUtils.format(0, json.getString("curr3"));
                    infoArrays = new String[]{mustCurr, alreadyCurr, yeCurr};
                    if (total > 0) {
                        page++;
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            map = new HashMap<String, String>();

                            String date = obj.getString("NOTEDATE");
                            // A value that is not one character long is split after its first ten
                            // characters so the adapter shows it on two lines; for example, a
                            // 19-character value becomes 10 characters, a line break, then the
                            // other 9.
                            if (!date.equals(" ") && date.length() != 1) {
                                String datePrefix = date.substring(0, 10);
                                String dateSuffix = date.substring(10, date.length());
                                date = datePrefix + "\n" + dateSuffix;
                            }
                            map.put("date", date);

                            String notetype = obj.getString("NOTETYPE");
                            map.put("notetype", notetype);
                            String noteno = obj.getString("NOTENO");
                            // The note number is kept unsplit under noteno2 for the detail screen,
                            // while noteno gets the display form, broken after eight characters.
                            map.put("noteno2", noteno);
                            if (!noteno.equals(" ") && noteno.length() != 1) {
                                String notePrefix = noteno.substring(0, 8);
                                String noteSuffix = noteno.substring(8, noteno.length());
                                noteno = notePrefix + "\n" + noteSuffix;
                            }
                            String remark = obj.getString("REMARK");
                            String xsamt = obj.getString("CGAMT");
                            // The currency fields go through ArithUtils.format(0, ...), while
                            // CGAMT and CTAMT are stored as received.
                            String xscurr = ArithUtils.format(0, obj.getString("CGCURR"));
                            String xtamt = obj.getString("CTAMT");
                            String xtcurr = ArithUtils.format(0, obj.getString("CTCURR"));
                            String totalCurr0 = ArithUtils.format(0, obj.getString("CURR1"));
                            String totalCurr2 = ArithUtils.format(0, obj.getString("CURR2"));
                            String totalCurr3 = ArithUtils.format(0, obj.getString("CURR3"));

                            map.put("noteno", noteno);
                            map.put("remark", remark);
                            map.put("xsamt", xsamt);
                            map.put("xscurr", xscurr);
                            map.put("xtamt", xtamt);
                            map.put("xtcurr", xtcurr);
                            map.put("curr1", totalCurr0);
                            map.put("curr2", totalCurr2);
                            map.put("curr3", totalCurr3);

                            // Rows from every page are appended to a copy of the list, created on
                            // the first row, so the adapter always sees all pages loaded so far.
                            if (rows != null) {
                                rows.add(map);
                            } else {
                                rows = new ArrayList<Map<String, String>>();
                                rows.add(map);
                            }
                        }
                    }
                    // With total 0, rows is still the copy made in onPreExecute, so an existing
                    // list comes back unchanged; the result is null only for an empty first load.
                    return rows;

                } else {
                    // A syserror response shows its message in a prompt dialog and then falls
                    // through to return null, leaving page and total as they were.
                    final String mString = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(CgMXActivity.this, "", "",
                                    mString);
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure while building, sending or parsing, including a response that is not
                // JSON, is reported as a network problem and returns null.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

    }

    /**
     * Set up when the instance is created, so it exists before onCreate passes it to the adapter;
     * position indexes list, which matches the adapter data after each onPostExecute.
     */
    private CustomeMXAdapter.MyItemClickListener clickListener = new CustomeMXAdapter.MyItemClickListener() {
        @Override
        public void myClick(View v, int position) {
            String noteType = list.get(position).get("notetype");
            // Only note types CT and CG open NoteDetailsActivity, and taps on other rows do
            // nothing.
            if ("CT".equals(noteType) || "CG".equals(noteType)) {
                Intent intent = new Intent(CgMXActivity.this, NoteDetailsActivity.class);
                intent.putExtra("noteno", list.get(position).get("noteno2"));
                intent.putExtra("noteType", list.get(position).get("notetype"));
                startActivity(intent);
            }
        }
    };
}
