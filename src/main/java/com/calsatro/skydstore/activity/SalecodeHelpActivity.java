/*
 * Shows the server's sale types in a paged list, lets the user filter them by keyword, and hands
 * the tapped one back to the caller with result code 4. onCreate starts the first MyTask.
 * Scrolling to the footer starts later ones through onLoad, and the find button starts a fresh one
 * after resetting the paging. Each MyTask copies list2 before its request, appends the fetched
 * page to that copy, and on success makes the copy the new list2, list and adapter data, then
 * advances page. The shared searchId lets a task tell that a newer search has begun, so its late
 * result is dropped.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.SaleHelpAdapter;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalecodeHelpActivity extends BaseActivity {
    private ImageButton imgBtn_back, imgBtn_clear, imgBtn_find;
    private EditText et_search;
    private TextView tv_title;
    private ListView lv_salecode;
    private ArrayList<Salecode> list;
    /**
     * 1-based page number sent in the request; it rises by one after each non-null result and
     * returns to 1 when a new search starts.
     */
    private int page = 1;
    private SaleHelpAdapter adapter;
    private Dialog dialog;
    /**
     * Record count reported by the server, written from the background thread; onLoad compares it
     * with list's size to decide whether another page exists.
     */
    private int total;
    /**
     * lastVisibleItem and totalItemCount are kept by onScroll so onScrollStateChanged can tell
     * when the last row, the footer, is on screen.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    private boolean isLoading;
    /**
     * Starts at 1 and only the find button sets it, to 2; from then on every request, including a
     * load-more, also sends the current search text as findbox.
     */
    private int tag = 1; //判断是正在点击模糊查询按钮，还是在加载更多
    private View footer; // ListView的footer标签
    private LayoutInflater inflater; //layout解析器
    private TextView tv_showRecord, tv_totalRecord;
    private int listSize;
    private int searchId; // 每次模糊查询加一，之前开始的加载结果作废
    /**
     * Every MyTask copies this list in onPreExecute, so clearing it before starting a task makes
     * that task begin from an empty list.
     */
    ArrayList<Salecode> list2 = new ArrayList<Salecode>(); //最终显示的列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salecode_help);
        initView();
        setListener();
        new MyTask().execute();
    }

    private void initView() {
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
        imgBtn_clear = (ImageButton) findViewById(R.id.img_common_delete);
        imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
        et_search = (EditText) findViewById(R.id.et_quick_search);
        tv_title = (TextView) findViewById(R.id.tv_common_title_other);
        lv_salecode = (ListView) findViewById(R.id.lv_sale_help);
        tv_title.setText("销售类型帮助");  //设值标题
        //数据统计栏
        tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        //设置listView的footer标签布局
        inflater = LayoutInflater.from(this);
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        // The footer is added before MyTask sets any adapter, which older ListView versions
        // require; it also takes the list position after the last data row, which onItemClick must
        // skip.
        lv_salecode.addFooterView(footer);
    }

    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        imgBtn_clear.setOnClickListener(this);
        imgBtn_find.setOnClickListener(this);
        et_search.addTextChangedListener(this);
        lv_salecode.setOnItemClickListener(this);
        lv_salecode.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_common_back_other:
                onBackPressed(); //退出本界面
                break;
            case R.id.img_common_delete:
                et_search.setText("");
                break;
            case R.id.img_common_find:
                // A new search restarts paging from the first page. Bumping searchId makes any
                // task still running discard its result. Emptying list2 in place before execute
                // means the new task starts from no rows.
                page = 1;
                searchId++;
                tag = 2; //模糊查询按钮被点击
                list2.removeAll(list2); //首先清空想要添加到Adapter的数据
                // adapter is null until the first successful load; when it reads this same list,
                // the notify shows the cleared state at once.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                new MyTask().execute();
                break;
        }
    }

    //用户点击item, 把用户选定的销售类型返回给调用界面
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // A position equal to list2.size() is the footer view. For example, with 20 rows the
        // footer sits at 20, so tapping it returns nothing.
        if (position >= list2.size()) {
            return;
        }
        Salecode salecode = list2.get(position);
        Intent it = new Intent();
        it.putExtra("salecode", salecode);
        // Result code 4 together with the "salecode" extra is what the calling screen receives;
        // finish closes this picker right after.
        setResult(4, it);
        finish();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        String str = s.toString();
        if (str.length() != 0) {
            imgBtn_clear.setVisibility(View.VISIBLE);
        } else {
            imgBtn_clear.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Example: first visible 13 with 8 visible gives 21, which matches totalItemCount 21 for
        // 20 rows plus the footer, so the bottom has been reached.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // More rows are loaded only when scrolling has stopped at the bottom and no task is
        // running. If a task returns null, isLoading is cleared so a later scroll retries.
        if ((lastVisibleItem == totalItemCount) && (scrollState == SCROLL_STATE_IDLE)) {
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE); //显示正在加载的进度条
                onLoad(); //加载更多数据
            }
        }
    }

    //具体的加载数据动作
    private void onLoad() {
        //如果总数据的数量等于集合的长度
        if (list.size() == total) {
            isLoading = false;
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE); //footer标签隐藏
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    //ProgressDialog-->显示正在加载数据进度条
    private void showProgressBar() {
        // Called from doInBackground, so the dialog work is posted to the UI thread; one dialog is
        // created lazily, reused, and shown again only when hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(SalecodeHelpActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    //处理获取的销售类型列表数据
    class MyTask extends AsyncTask<String, Void, ArrayList<Salecode>> {
        /**
         * rows is a per-task copy of list2 taken on the UI thread; id records the searchId current
         * when the task started.
         */
        private ArrayList<Salecode> rows;
        private int id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true; //数据正在加载
            // Copying here, before the request, means the background thread only appends to its
            // own list and never touches list2 while it is shown.
            rows = new ArrayList<Salecode>(list2);
            id = searchId;
        }

        @Override
        protected void onPostExecute(ArrayList<Salecode> result) {
            super.onPostExecute(result);
            // The dialog is dismissed even for a result that is then dropped.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            // A mismatch means the find button was pressed after this task began, so these rows
            // belong to an older search and are ignored.
            if (id != searchId) {
                return;
            }
            if (result != null) {
                // page advances only on success, so a failed request asks for the same page again
                // on the next scroll.
                page++;
                // result becomes list2, so list, list2 and the adapter data all share the same
                // contents.
                list2 = result;
                list = result;
                listSize = list.size();
                // The first success creates the adapter; later ones pass the full accumulated list
                // to it.
                if (adapter == null) {
                    adapter = new SaleHelpAdapter(SalecodeHelpActivity.this, result);
                    lv_salecode.setAdapter(adapter);
                } else {
                    adapter.onDateChange(result);
                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE); //footer标签隐藏
                }
                tv_showRecord.setText("" + listSize); //设值右下角已显示记录
                tv_totalRecord.setText("" + total); //设值右下角总记录
                isLoading = false; //数据加载完毕,必须设置为false，不然滚动后不再加载数据
            } else {
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE); //footer标签隐藏
            }
        }

        @Override
        protected ArrayList<Salecode> doInBackground(String... params) {
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("sort", "saleid");
                jsonObject.put("noused", 0);
                jsonObject.put("order", "asc");
                jsonObject.put("fieldlist", "saleid,salename,noused");
                if (tag == 2) {
                    String findbox = et_search.getText().toString(); //模糊查询关键字
                    jsonObject.put("findbox", findbox);
                }
                //连接、获取、解析数据，返回JSONObject对象
                String response = HttpUtils.doPost("salecodelist", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                // A response carrying syserror is shown in a prompt dialog on the UI thread, and
                // the task then returns null.
                if (!json.has("syserror")) {
                    total = json.getInt("total");// 获得数据总记录
                    // Rows are only parsed when the server reports at least one record; a total of
                    // 0 falls through to return null.
                    if (total >= 1) {
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String saleid = obj.getString("SALEID");
                            String salename = obj.getString("SALENAME");
                            // NOUSED is read as a string and parsed, so a non-numeric value throws
                            // and is reported as a network problem by the catch below.
                            int noused = Integer.parseInt(obj.getString("NOUSED"));
                            Salecode salecode = new Salecode(saleid, salename, noused);
                            rows.add(salecode);
                        }
                        // The returned list is the earlier rows followed by this page's rows, not
                        // just the new page.
                        return rows;
                    }
                } else {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(SalecodeHelpActivity.this, "", "", syserror);
                        }
                    });
                }
            } catch (Exception e) {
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
}
