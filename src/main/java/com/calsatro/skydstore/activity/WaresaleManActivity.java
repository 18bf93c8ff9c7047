/*
 * Shows a paged list of salespeople for one document (noteno), lets the user mark or unmark each
 * one, and returns the marked ones to the caller. MyTask posts page, row count and a house filter
 * to "waresalemanlist", appends the rows to the held list and hands the grown list to
 * WaresaleManAdapter. Scrolling to the footer while idle calls onLoad, which starts the next
 * MyTask until the held count equals the server total. Tapping a row flips its checkbox at once,
 * and updateChoiceSaleMan writes the mark to "writewaresaleman" on a plain thread, flipping the
 * checkbox back on failure. page, isLoading, listWaresaleMan and the adapter are shared by these
 * paths, and toggling the house checkbox resets them and reloads from page 1.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.WaresaleManAdapter;
import com.calsatro.skydstore.domain.WaresaleMan;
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
 * 功能: 销售员设置界面
 *
 */
public class WaresaleManActivity extends BaseActivity {

    private TextView tv_title,tv_showRecord,tv_totalRecord;
    private ImageButton imgBtn_back;
    private WaresaleManAdapter adapter;
    private ListView lv_waresaleman;
    private Dialog dialog;
    /**
     * page is the next page to request: it starts at 1 and advances only after a response with
     * total of 1 or more. showNumber is how many rows are held and total is the server's count;
     * onLoad compares the two. lastVisibleItem and totalItemCount are copied from onScroll for use
     * in onScrollStateChanged.
     */
    private int page = 1,showNumber,total,lastVisibleItem,totalItemCount;
    private View footer;
    private LayoutInflater inflater;
    /**
     * Stays true from the moment a load is requested until MyTask finishes, so repeated idle
     * scroll events at the bottom start no second load.
     */
    private boolean isLoading;
    private CheckBox cb_belong_house;
    /**
     * Starts true to match the checkbox being checked in initView. While true, the request filters
     * by the passed houseid; otherwise it sends -1.
     */
    private boolean isCBChecked = true;
    private String houseid,noteno;
    /**
     * Holds the rows already loaded. MyTask copies it before each request and replaces it with the
     * copy plus the new page, so it grows page by page.
     */
    ArrayList<WaresaleMan> listWaresaleMan = new ArrayList<WaresaleMan>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waresale_man);
        initView();
        setListener();
        // The first page is loaded only after the views and listeners exist, since MyTask touches
        // cb_belong_house and the footer.
        new MyTask().execute();
    }

    private void initView() {
        Intent it = getIntent();
        noteno = it.getStringExtra("noteno");
        houseid = it.getStringExtra("houseid");
        // progid defaults to 0 when the extra is absent, which keeps the house checkbox hidden.
        int progid = it.getIntExtra("progid",0);
        tv_title = (TextView) findViewById(R.id.tv_common_title_other);
        tv_title.setText("销售员");
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
        lv_waresaleman = (ListView) findViewById(R.id.lv_waresaleman);
        tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        cb_belong_house = (CheckBox) findViewById(R.id.cb_salemen_setup);

        inflater = LayoutInflater.from(getApplicationContext());
        // The footer's load_layout is shown while a further page is being fetched and hidden
        // otherwise. It is added before any adapter is set.
        footer = (View) inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        lv_waresaleman.addFooterView(footer);
        /*progid 为1302或1303时显示checkbox*/
        if(progid == 1302 || progid == 1303){
            cb_belong_house.setVisibility(View.VISIBLE);
            cb_belong_house.setChecked(true);
        }
    }

    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        lv_waresaleman.setOnItemClickListener(this);
        lv_waresaleman.setOnScrollListener(this);
        /*是否按所属店铺筛选.状态改变时*/
        cb_belong_house.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A new filter makes the held rows and the page count invalid, so both are reset
                // before the reload. Clearing the adapter as well removes the old rows from the
                // screen while the request runs.
                isCBChecked = isChecked;
                page = 1;
                listWaresaleMan.clear();
                if(adapter != null)
                    adapter.clear();
                new MyTask().execute(); //重新获取数据
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Log.v("info","position="+position);
        // The footer was added without a data item, so a tap on it yields null and is ignored
        // here.
        WaresaleMan saleman = (WaresaleMan) lv_waresaleman.getItemAtPosition(position);
        if (saleman == null) {
            return;
        }
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_saleman);
        // The checkbox is flipped before the server call so the row reacts at once. Its new state
        // decides whether "1" or "0" is sent, and updateChoiceSaleMan flips it back if the write
        // fails.
        checkBox.toggle();
        /*调用接口,更改销售员选择标志*/
        if(checkBox.isChecked())
            updateChoiceSaleMan("1","选择成功",checkBox,saleman.getEpid(),position);
        else
            updateChoiceSaleMan("0","取消成功",checkBox,saleman.getEpid(),position);
    }


    /**
     * Loads one page of salespeople in the background and merges it with the rows already held.
     */
    class MyTask extends AsyncTask<String, Void, ArrayList<WaresaleMan>> {

        private ArrayList<WaresaleMan> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // The house checkbox is locked while a request runs, so its listener cannot clear the
            // list and start a second task mid-load.
            cb_belong_house.setEnabled(false);
            // The task works on a copy; listWaresaleMan itself is replaced only in onPostExecute,
            // on the UI thread.
            rows = new ArrayList<WaresaleMan>(listWaresaleMan);
        }

        @Override
        protected void onPostExecute(ArrayList<WaresaleMan> result) {
            super.onPostExecute(result);
            LoadingDialog.setLoadingDialogDismiss(dialog);
            cb_belong_house.setEnabled(true);
            if (result == null) { //当无数据时,为空,设置baseadapter
                // Any null result (syserror, total below 1, or an exception) installs a new
                // adapter built with the empty list when no rows are held.
                isLoading = false;
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                if (listWaresaleMan.isEmpty()) {
                    adapter = new WaresaleManAdapter(WaresaleManActivity.this,listWaresaleMan);
                    lv_waresaleman.setAdapter(adapter);
                }
            } else {
                // result is the old rows plus the new page. For example, 20 held plus a page of 20
                // gives 40, so showNumber becomes 40 and the screen shows 40 against total.
                listWaresaleMan = result;
                showNumber = result.size(); //可见条目加上新加载的条目数
                // The first successful load creates the adapter; later loads pass the full grown
                // list to onDateChange instead.
                if (adapter == null) {
                    isLoading = false; //重新开启加载
                    adapter = new WaresaleManAdapter(WaresaleManActivity.this,result);
                    lv_waresaleman.setAdapter(adapter);
                } else {
                    adapter.onDateChange(result);
                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                }
                isLoading = false;
                showNumber();
            }
        }

        @Override
        protected ArrayList<WaresaleMan> doInBackground(String... params) {
            // Posts to the UI thread, because the dialog can only be shown there.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("noteno",noteno); //单据编号
                jsonObject.put("page",page);
                jsonObject.put("rows", Constants.ROWS); //每页行数
                if(isCBChecked)
                    jsonObject.put("houseid",houseid);
                else
                    jsonObject.put("houseid",-1);
                String response = HttpUtils.doPost("waresalemanlist",jsonObject,0);
                JSONObject json = new JSONObject(response);
                if(json.has("syserror")){
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(WaresaleManActivity.this, "", "", syserror);
                        }
                    });
                    // A server error returns null, so onPostExecute only hides the footer and
                    // keeps the rows already held.
                    return null;
                }
                total = json.getInt("total");
                // With total below 1, no rows are parsed and the method falls through to return
                // null, leaving page unchanged.
                if(total >= 1){
                    // page is advanced before the rows are parsed, so if parsing throws and the
                    // catch block runs, the next request still asks for the following page.
                    page++; //请求条目数加Constants.ROWS后,页码加1
                    JSONArray jsonArray = json.getJSONArray("rows");
                    for(int i = 0; i < jsonArray.length();i++){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // Each row needs EPID, EPNAME and SELBJ. A missing key throws, which ends
                        // in the network toast and a null result.
                        String epid = obj.getString("EPID");
                        String epname = obj.getString("EPNAME");
                        String selbj = obj.getString("SELBJ");
                        WaresaleMan saleman = new WaresaleMan(epid,epname,selbj);
                        saleman.setNoteno(noteno);
                        rows.add(saleman);
                    }
                    return rows;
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
            // Also reached when total is below 1.
            return null;
        }
    }

    /**
     * Called after a bottom scroll. When the held count equals total (for example 35 of 35), it
     * only reports that all data is loaded; otherwise it fetches the next page.
     */
    private void onLoad() {
        if (showNumber == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_other:
                onBackPressed();
                break;
        }
    }

    /**当点击返回键或后退时.需要处理的一些下来时做的处理操作都放在这里*/
    @Override
    public void onBackPressed() {
        /*获取当前数据中选择的销售员*/
        List<WaresaleMan> saleman = adapter == null ? null : adapter.getChoiceSaleMan();
        // saleman is null when no page has loaded yet, in which case the caller receives a null
        // extra.
        Intent it = new Intent();
        it.putExtra("saleman",(Serializable)saleman);
        // Result code 3 with the "saleman" extra is returned both from the back key and from the
        // title's back image.
        setResult(3, it);
        finish();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        /** 总totalItemCount == 最后一个可见行 ，上拉停止  **/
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

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // lastVisibleItem is the index just past the last visible row, compared with
        // totalItemCount when scrolling stops.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;

    }

    public void showNumber() {
        tv_showRecord.setText("" + showNumber);
        tv_totalRecord.setText("" + total);
    }

    /*
 * 显示加载进度框
 */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The dialog is created once and reused; later calls only show it again if it is
                // hidden.
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(WaresaleManActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }

        });
    }

    /**调用接口,更改销售员选择销售员的信息
     * @param selbj 选择标志 1为选中,0为取消选中
     * @param msg  选择成功或取消成功的提示信息
     * @param epid 销售员id号码
     * @param cb checkbox对象.若更新不成功,重置状态
     * @param position 列表中的位置
    **/
    private void updateChoiceSaleMan(final String selbj,final String msg,final CheckBox cb,final String epid,final int position) {
        // Runs on a plain thread because the post blocks. Every outcome switches back to the UI
        // thread to dismiss the dialog and, on failure, to undo the checkbox flip.
        new Thread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("noteno", noteno);
                    jsonObject.put("epid", epid);
                    jsonObject.put("value",selbj);
                    String response = HttpUtils.doPost("writewaresaleman", jsonObject,0); //调用接口
                    JSONObject json = new JSONObject(response);
                    /*调用失败,显示有问题*/
                    if(json.has("syserror")){
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(WaresaleManActivity.this, "", "", syserror);
                                // Undoes the flip made in onItemClick, so the row goes back to its
                                // state before the tap.
                                cb.toggle();
                            }
                        });
                    }
                    /*调用成功,更新适配器的选择标志*/
                    else{
                        // Only a result of 1 counts as success. The adapter is then given the sent
                        // value for that position.
                        if(json.getInt("result") == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    adapter.updateSingleStatus(position,selbj);
                                }
                            });
                        }
                        /*调用成功,但更新不了.重置状态*/
                        else {
                            // Any other result counts as not applied, and the tap is undone.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(WaresaleManActivity.this, "操作失败",  Toast.LENGTH_SHORT).show();
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    cb.toggle();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WaresaleManActivity.this, "您的网络不佳，请检查连接是否正常",  Toast.LENGTH_SHORT).show();
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                            cb.toggle(); //调用失败,重置状态
                        }
                    });
                }
            }
        }).start();
    }
}
