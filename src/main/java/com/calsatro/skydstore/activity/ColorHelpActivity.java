/*
 * Shows a paged, searchable list of colors and returns the one the user taps to the caller with
 * result code 2. Each MyTask run posts one page request and appends the rows to list2, which backs
 * the adapter. The request is for the general color list, or for the colors of one ware when a
 * wareid was passed in. The click, scroll and task code share page, tag, total, listSize and
 * isLoading. Search, clear and a return from the add screen reset page to 1 before reloading, and
 * scrolling to the bottom fetches further pages until listSize reaches total.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.ColorHelpAdapter;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

    public class ColorHelpActivity extends BaseActivity {
        private String accid;
        private String accname;
        private LayoutInflater inFlater;
        private ImageButton backBtn;
        private ImageButton searchBtn;
        private ImageButton clearBtn;
        private ImageButton addBtn;
        private TextView title;
        private EditText searchTxt;
        private TextView showRecord;
        private TextView totalRecord;
        private View footer;
        private ListView colorList;
        private ColorHelpAdapter adapter;
        private String colorid;
        private String colorname;

        private int listSize;
        private int total;
        /**
         * Page number for the next request; MyTask advances it after each non-empty reply.
         */
        private int page = 1;
        private int tag = 1; // 1:默认加载，2：查询加载
        private String wareid;
        private Dialog dialog;
        /**
         * Filled by onScroll and compared in onScrollStateChanged to tell when the bottom of the
         * list, footer included, is on screen.
         */
        private int lastVisibleItem;
        private int totalItemCount;
        /**
         * Set while a fetch is pending, so a second idle scroll at the bottom does not start
         * another one.
         */
        private boolean isLoading;
        /**
         * Accumulates every fetched page; the adapter is built over this same list in
         * onPostExecute.
         */
        ArrayList<Color> list2 = new ArrayList<Color>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_help);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            initView();
            setListener();
            new MyTask().execute();

        }

        private void initView() {
            accid = MainActivity.accid;
            accname = MainActivity.accname;
            Intent intent = getIntent();
            wareid = intent.getStringExtra("wareid");
            boolean isVisible = intent.getBooleanExtra("isVisible", true);
            title = (TextView) findViewById(R.id.tv_common_title_help);
            searchTxt = (EditText) findViewById(R.id.et_quick_search);
            backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
            searchBtn = (ImageButton) findViewById(R.id.img_common_find);
            clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
            addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
            colorList = (ListView) findViewById(R.id.helpLV);
            showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
            totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

            inFlater = LayoutInflater.from(getApplicationContext());
            footer = inFlater.inflate(R.layout.listview_footer_item, null);
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            colorList.addFooterView(footer);
            title.setText("颜色帮助");
            // Callers can hide the add button by passing isVisible false; it shows by default.
            if (isVisible)
                addBtn.setVisibility(View.VISIBLE);
            else
                addBtn.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == backBtn.getId()) {
                onBackPressed();
            } else if (v.getId() == searchBtn.getId()) {
                // A search restarts from page 1 with tag 2, so MyTask sends the search text as
                // findbox.
                page = 1;
                tag = 2;
                if (adapter != null)
                    adapter.clear();
                new MyTask().execute();
            } else if (v.getId() == clearBtn.getId()) {
                // With tag 1 no search is active, so clearing only empties the box; otherwise the
                // unfiltered list is reloaded from page 1.
                if (tag == 1) {
                    searchTxt.setText("");
                } else {
                    searchTxt.setText("");
                    page = 1;
                    tag = 1;
                    if (adapter != null)
                        adapter.clear();
                    new MyTask().execute();
                }
            } else if (v.getId() == addBtn.getId()) {
                Intent intent = new Intent();
                intent.setClass(this, ColorChooseHelpActivity.class);
                intent.putExtra("wareId", wareid);
                intent.putExtra("tag", 2);
                // The chooser's reply is handled in onActivityResult under result code 7.
                startActivityForResult(intent, 1);
            }
        }

        private void setListener() {
            searchTxt.addTextChangedListener(this);
            searchBtn.setOnClickListener(this);
            backBtn.setOnClickListener(this);
            addBtn.setOnClickListener(this);
            clearBtn.setOnClickListener(this);
            colorList.setOnItemClickListener(this);
            colorList.setOnScrollListener(this);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Example: with 20 rows plus the footer, totalItemCount is 21, and lastVisibleItem
            // reaches 21 once the footer is on screen; the fetch starts only when scrolling stops
            // there.
            if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
                if (!isLoading) {
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                    onLoad();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            this.totalItemCount = totalItemCount;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString();
            if (text.length() > 0) {
                clearBtn.setVisibility(View.VISIBLE);
            } else {
                clearBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer row gives null here, so tapping it returns without a result.
            Color color = (Color) colorList.getItemAtPosition(position);
            if (color == null) {
                return;
            }
            Intent it = new Intent();
            it.putExtra("color", color);
            it.putExtra("flag", 1);
            setResult(2, it);
            onBackPressed();
        }

        // 加载更多
        private void onLoad() {
            // When every row is already held, the footer is hidden and a toast reports it instead
            // of requesting past the end. For example, if ROWS were 20 and total 45, three fetches
            // give 20, 20 and 5 rows, and the next bottom scroll stops here.
            if (listSize == total) {
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                isLoading = false;
                Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
            } else {
                new MyTask().execute();
            }
        }

        // 显示进度条
        private void showProgressBar() {
            // Called from doInBackground, so the dialog is created and shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog = LoadingDialog.getLoadingDialog(ColorHelpActivity.this);
                    dialog.show();
                }
            });

        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The chooser's result restarts the list at page 1, taking tag from its MSG extra (1
            // when absent) and emptying list2 before reloading.
            if (resultCode == 7) {
                int msg = data.getIntExtra("MSG", 1);
                tag = msg;
                page = 1;
                list2.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                new MyTask().execute();
            }
        }

        class MyTask extends AsyncTask<String, List<String>, ArrayList<Color>> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoading = true;
            }

            @Override
            protected void onPostExecute(ArrayList<Color> result) {
                super.onPostExecute(result);
                // Closes the dialog that showProgressBar opened at the start of doInBackground.
                dialog.dismiss();
                if (result != null) {
                    // New rows are appended, so listSize counts all pages so far; the first result
                    // creates the adapter, and later ones pass the whole list to onDateChange.
                    list2.addAll(result);
                    result = list2;
                    listSize = result.size();
                    if (adapter == null) {
                        adapter = new ColorHelpAdapter(ColorHelpActivity.this, result);
                        colorList.setAdapter(adapter);
                        showRecord.setText(listSize + "");
                        totalRecord.setText(total + "");
                        isLoading = false;
                    } else {
                        adapter.onDateChange(result);
                        isLoading = false;
                        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                        showRecord.setText(listSize + "");
                        totalRecord.setText(total + "");
                    }
                } else {
                    // A null result comes from a total below 1, a syserror reply or an exception;
                    // only the loading state and footer are reset, and the current rows stay.
                    isLoading = false;
                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                }
            }

            @Override
            protected ArrayList<Color> doInBackground(String... params) {
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("page", page);
                    jsonObject.put("rows", Constants.ROWS);
                    String action;
                    // Without a wareid the general color list is requested, sorted by colorid
                    // ascending, with noused 0 and a fixed field list; with one, only the colors
                    // existing for that ware are requested.
                    if (TextUtils.isEmpty(wareid)) {
                        action = "colorlist";
                        jsonObject.put("sort", "colorid");
                        jsonObject.put("order", "asc");
                        jsonObject.put("noused", "0");
                        jsonObject.put("fieldlist", "a.colorid,a.colorname,a.colorno,a.noused");
                        // The text is sent as findbox only in search mode and is read at request
                        // time, so later pages use whatever the box holds then.
                        if (tag == 2) {
                            String findbox = searchTxt.getText().toString();
                            jsonObject.put("findbox", findbox);
                        }
                    } else {
                        action = "warecolorexistslist";
                        jsonObject.put("wareid", wareid);
                        if (tag == 2) {
                            String findbox = searchTxt.getText().toString();
                            jsonObject.put("findbox", findbox);
                        }
                    }
                    String response = HttpUtils.doPost(action, jsonObject, 0);
                    JSONObject json = new JSONObject(response);
                    // A syserror key marks an error reply; its text is shown in a prompt dialog
                    // and the task returns null.
                    if (!json.has("syserror")) {
                        total = json.getInt("total");
                        JSONArray array = json.getJSONArray("rows");
                        // Returning here happens before page is advanced, so an empty result
                        // leaves page unchanged.
                        if (total < 1) {
                            return null;
                        }
                        page++;
                        ArrayList<Color> rows = new ArrayList<Color>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // The colorname and colorid fields end up holding the last row's
                            // values.
                            colorname = obj.getString("COLORNAME");
                            colorid = obj.getString("COLORID");
                            String colorno = obj.getString("COLORNO");
                            Color color = new Color(colorid, colorname, colorno);
                            rows.add(color);
                        }
                        return rows;
                    } else {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowDialog.showPromptDialog(ColorHelpActivity.this, accid, accname,
                                        syserror);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception, including a malformed reply, shows a network-trouble toast
                    // and falls through to return null.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ColorHelpActivity.this, "您的网络不佳，请检查连接是否正常",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return null;
            }

        }
    }
