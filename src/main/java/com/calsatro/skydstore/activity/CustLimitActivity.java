/*
 * Shows the customers assigned to one employee as checkable rows and lets level "0" or "5" users
 * grant or revoke each one, or all of them at once. onCreate reads the intent extras and
 * MainActivity's static fields, binds the views, registers listeners and starts MyTask, which
 * posts "employecustlist" for the current page. Scrolling to the footer while idle calls onLoad,
 * which starts another MyTask until listSize reaches total; every page is appended to list2. Row
 * taps post "writeemployecust" and the popup posts "writeallemployecust", each on a plain thread
 * that reports back through runOnUiThread. The fields page, total, isLoading and dialog are shared
 * between these threads and the UI thread.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.BrandLimit2Adapter;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CustLimitActivity extends BaseActivity {
    private TextView tv_title_epname;
    private String emp_empname;
    private TextView tv_title;
    private String accid;
    /**
     * Nothing is ever added to this list; it is handed to the adapter only when the first load
     * returns null, giving an empty list view.
     */
    private List<Brand> list = new ArrayList<Brand>();
    private ImageButton imgBtn_back;
    private String accname;
    private PopupWindow mPopupWindow;
    private ImageButton imgBtn_options;
    private RelativeLayout re_allChecked;
    private View re_cancel;
    private BrandLimit2Adapter adapter;
    private String key;
    private Dialog dialog;
    private ListView storelist;
    /**
     * Next page to request, starting at 1; doInBackground advances it only when the server reports
     * a total above 0.
     */
    private int page=1;
    private String gLevelid;
    private String epno;
    private String epid;
    private View footer;
    private LayoutInflater inflater;
    /**
     * Set by onScroll; includes the footer row, so it equals lastVisibleItem only when the footer
     * is on screen.
     */
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * Guards against starting a second page load while one is running; cleared in every
     * onPostExecute branch and in onLoad.
     */
    private boolean isLoading;
    /**
     * Number of rows gathered so far across all pages; compared with total in onLoad to stop
     * paging.
     */
    private int listSize;
    private int total;
    /**
     * Static and filled from the "emp_epid" extra; sent as "epid" in every request this activity
     * makes.
     */
    public static String emp_epid;
    private TextView showRecord;
    private TextView totalRecord;
    /**
     * Accumulates every loaded page; after the first page the adapter is given this same list.
     */
    ArrayList<Brand> list2=new ArrayList<Brand>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brandlimit);
        initView();
        setListener();
        // The first page request starts only after the listeners exist, so its results land in a
        // list that already scrolls.
        new MyTask().execute();
    }
    private void initView() {
        Intent it=getIntent();
        emp_empname = it.getStringExtra("emp_epname");
        accid = it.getStringExtra("accid");
        emp_epid = it.getStringExtra("emp_epid");
        // These static fields must already be set by MainActivity; gLevelid in particular is
        // compared with equals in setListener and initPopupWindow, so it must not be null.
        epid = MainActivity.epid;
        epno = MainActivity.epno;
        accname = MainActivity.accname;
        gLevelid = MainActivity.gLevelid;

        tv_title= (TextView) findViewById(R.id.tv_brandlimit_title);
        tv_title_epname= (TextView) findViewById(R.id.tv_brandlimit_title_name);
        tv_title_epname.setText(emp_empname+ "-");
        tv_title.setText("客户授权");
        imgBtn_back=(ImageButton) findViewById(R.id.img_brandlimit_back);
        imgBtn_options=(ImageButton) findViewById(R.id.img_brandlimit_option);
        storelist=(ListView) findViewById(R.id.housed_bl);
        showRecord=(TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord=(TextView) findViewById(R.id.tv_common_totalRecord);
        inflater = LayoutInflater.from(getApplicationContext());
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        // The footer starts hidden and is shown only while a further page is being fetched.
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        storelist.addFooterView(footer);
    }
    private void setListener() {
        storelist.setOnScrollListener(this);
        imgBtn_back.setOnClickListener(this);
        imgBtn_options.setOnClickListener(this);
        // Only levels "0" and "5" get the item click listener; for anyone else rows cannot be
        // toggled and a long toast explains this.
        if(!(gLevelid.equals("0")||gLevelid.equals("5"))){
            Toast.makeText(this, "只允许系统管理员，老板角色才能授权！", Toast.LENGTH_LONG).show();
        }else{
            storelist.setOnItemClickListener(this);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_brandlimit_back:
                finish();
                break;
            case R.id.img_brandlimit_option:
                // Creates the popup on first use; if it already exists and is showing it is
                // dismissed first, then shown again below the button.
                getPopuoWindowInstance();
                mPopupWindow.showAsDropDown(v);
                break;
            case R.id.re_limit_cancel:
                mPopupWindow.dismiss();
                // Cancel sends value 0 for all customers and select-all sends 1, both through
                // saveStatus.
                saveStatus(0);
                break;
            case R.id.re_limit_checkall:
                mPopupWindow.dismiss();
                saveStatus(1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        super.onItemClick(parent, view, position, id);
        // The footer was added with no data object, so tapping it gives null here and the method
        // returns without doing anything.
        Brand brand=(Brand) storelist.getItemAtPosition(position);
        if(brand==null){
            return;
        }
        final String branid=brand.getBrandId();
        final CheckBox cb=(CheckBox) view.findViewById(R.id.limit_cbox_item);
        // The checkbox is flipped before the request is sent; every failure path below flips it
        // back, so the box ends up matching the server.
        cb.toggle();
        if (cb.isChecked()) {
            onSingleChecked(1, position, cb,branid);
        } else {
            onSingleChecked(0, position, cb,branid);
        }
    }
    /**
     * Sends one customer's new state (1 granted, 0 revoked) for emp_epid on a background thread,
     * then updates the adapter row on success or restores the checkbox and reports the error on
     * failure.
     */
    private void onSingleChecked(final int value, final int position, final CheckBox cb,final String branid) {
        new Thread(new Runnable() {
        @Override
        public void run() {
            showProgressBar();
            key= SingatureUtil.getSingature(epid);
            String url = Constants.HOST+ "action=writeemployebrand&accid=" + accid + "&epid=" + emp_epid+key;
            URI uri = URI.create(url);
            List<NameValuePair> formparams=new ArrayList<NameValuePair>();
            formparams.add(new BasicNameValuePair("TXT_brandid",branid));
            formparams.add(new BasicNameValuePair("TXT_value",value+""));
            try {
                JSONObject jsonObject = new JSONObject();
                // Every request in this activity carries this same fixed "flyang" field.
                jsonObject.put("flyang", "20150107");
                jsonObject.put("epid", emp_epid);
                jsonObject.put("custid", branid);
                jsonObject.put("value", value);
                String response = HttpUtils.doPost("writeemployecust", jsonObject, 0);
                final JSONObject json = new JSONObject(response);
                // The syserror case is found by searching the whole JSON text, so that word
                // appearing anywhere in the response selects this branch.
                if(json.toString().contains("syserror")) {
                    final String  syserror=json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.toggle();
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                            ShowDialog.showPromptDialog(CustLimitActivity.this, accid,accname,syserror);
                        }
                    });
                }else{
                    // result arrives as a string; a missing or non-numeric value throws and falls
                    // into the catch, which also restores the checkbox.
                    int result = Integer.parseInt(json.getString("result"));
                    if(result==1){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter's stored state changes only after the server
                                // confirms, so a redraw after a failure still shows the old value.
                                adapter.updateSingleStatus(position, value);
                                LoadingDialog.setLoadingDialogDismiss(dialog);

                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                cb.toggle();
                            }
                        });
                        Log.v("info", "操作失败");
                    }
                }
            } catch (Exception e) {
                // Any exception, network or JSON, ends here: a toast about the connection, the
                // checkbox restored and the dialog dismissed.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                        cb.toggle();
                        LoadingDialog.setLoadingDialogDismiss(dialog);
                    }
                });
            }
        }
        }).start();
    }

    /**
     * Keeps a single popup instance for the activity's lifetime; initPopupWindow runs only on the
     * first call.
     */
    private void getPopuoWindowInstance() {
        if (null != mPopupWindow) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } else {
            initPopupWindow();
        }
    }
    private void initPopupWindow() {
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window_limit, null);
        // 创建一个PopuWidow对象
        mPopupWindow = new PopupWindow(popupWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside-touchable lets a tap outside the popup
        // dismiss it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        re_allChecked=(RelativeLayout) popupWindow.findViewById(R.id.re_limit_checkall);
        re_cancel=(RelativeLayout) popupWindow.findViewById(R.id.re_limit_cancel);
        re_allChecked.setOnClickListener(this);
        re_cancel.setOnClickListener(this);
        // The popup entries are enabled only for the same two levels that may toggle single rows.
        if (gLevelid.equals("5")||gLevelid.equals("0")) {
            re_allChecked.setEnabled(true);
            re_cancel.setEnabled(true);
        }else{
            re_allChecked.setEnabled(false);
            re_cancel.setEnabled(false);
        }
    }
    //  实现增加更多数据
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when the footer row is visible, scrolling has stopped and no load is
        // running.
        if (totalItemCount == lastVisibleItem
                && scrollState == SCROLL_STATE_IDLE && !isLoading) {
            isLoading = true;
            // The footer shows the loading view before onLoad decides; onLoad hides it again if
            // every row is already loaded.
            footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
            onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
      // One past the last visible index: with first visible 10 and 8 visible rows this is 18,
      // which equals totalItemCount 18 when the list is at its end.
      lastVisibleItem = firstVisibleItem + visibleItemCount;
      this.totalItemCount = totalItemCount;
    }
    /**
     * Writes to views, so it is called only from onPostExecute on the UI thread.
     */
    public void showNumber() {
      showRecord.setText(listSize+ "");
      totalRecord.setText(total+ "");
    }
    /**
     * Sets every customer for emp_epid to status (1 all granted, 0 all revoked) on the server,
     * then updates all adapter rows to match on success.
     */
    private void saveStatus(final int status ) {
        new Thread(new Runnable() {
        @Override
        public void run() {
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("epid", emp_epid);
                jsonObject.put("value", status);
                String response = HttpUtils.doPost("writeallemployecust", jsonObject, 0);
                final JSONObject json = new JSONObject(response);
                // Same text search for syserror as in onSingleChecked; no adapter change happens
                // on this path.
                if(json.toString().contains("syserror")){
                    final String  syserror=json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                            ShowDialog.showPromptDialog(CustLimitActivity.this, accid,accname,syserror);
                        }
                    });
                }else{
                    int result=json.getInt("result");
                    if(result==1){

                        // Any status other than 1 or 0 gets no adapter update, though the dialog
                        // stays up until another path dismisses it.
                        if (status==1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    adapter.setAllChecked();
                                }
                            });
                        }else if(status==0){
                            runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        adapter.setCancalChecked();
                                    }
                                });
                        }
                    }else{
                        // The server's "msg" is shown as given; if it is missing, getString throws
                        // and the generic connection toast is shown instead.
                        final String msg=json.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                        LoadingDialog.setLoadingDialogDismiss(dialog);
                    }
                });
            }
        }
    }).start();

}

    /**
     * 数据加载
     */
    public void onLoad() {
        // Paging stops when every server row has been loaded. The footer is hidden, and isLoading
        // is cleared, so a later scroll can check again.
        if (listSize==total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            isLoading = false;
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        }else {
            // page was already advanced by the previous successful load, so this fetches the next
            // page.
            new MyTask().execute();
        }
    }
    /**
     * 显示进度条
     */
    private void showProgressBar() {
        // Dialog creation and showing are posted to the UI thread because this is called from
        // background threads; one dialog object is shared by every request.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(CustLimitActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }
    // 执行异步任务
    class MyTask extends AsyncTask<String, List<String>, ArrayList<Brand>> {
        /**
         * Runs on the UI thread before doInBackground, so isLoading is already set for the very
         * first load as well.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
        }

        @Override
        protected void onPostExecute(ArrayList<Brand> result) {
            super.onPostExecute(result);
            // After dismissal the reference is set to null, so the next showProgressBar builds a
            // fresh dialog; the toggle paths dismiss but keep theirs.
            if (dialog != null && dialog.isShowing()) {//初始数据加载完成后取消加载进度框
                dialog.dismiss();
                dialog = null;
            }
            // A null result means an error, a syserror or a total of 0. On a later page the loaded
            // rows are kept and paging can resume. On the first load the list is bound to an
            // empty adapter, both counters are zeroed and isLoading is cleared.
            if (result==null) {//数据为空
                if (adapter!=null) {
                    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                    isLoading = false;
                    return;
                }
                adapter=new BrandLimit2Adapter(CustLimitActivity.this,list);
                storelist.setAdapter(adapter);
                listSize=0;
                total=0;
                showNumber();
                isLoading = false;
            }else {
            // Each page is appended and result is pointed at the full list, so the adapter always
            // receives every row; two pages of 20 rows give listSize 40.
            list2.addAll(result);
            result = list2;
            listSize=result.size();
            if (adapter==null) {
                adapter=new BrandLimit2Adapter(CustLimitActivity.this,result);
                storelist.setAdapter(adapter);
                showNumber();
                isLoading = false;
            }else {
                // Later pages reuse the adapter and pass it the full list2.
                adapter.onDateChanged(result);
                footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
                showNumber();
                isLoading = false;
            }
          }
        }

        @Override
        protected ArrayList<Brand> doInBackground(String... arg) {
            // Safe to call from the worker thread since showProgressBar posts its work to the UI
            // thread.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("epid", emp_epid);
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                String response = HttpUtils.doPost("employecustlist", jsonObject, 0);
                final JSONObject json = new JSONObject(response);
                // After the syserror dialog is posted, control falls through to the final return
                // null.
                if(json.toString().contains("syserror")){
                    final String syserror=json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(CustLimitActivity.this, "", "",syserror);
                        }
                    });
                } else {
                    // total is written here on the worker thread and later read by onLoad to
                    // decide whether paging is finished.
                    total=json.getInt("total");
                    if(total>0){
                        page=page+1;
                        ArrayList<Brand> rows = new ArrayList<Brand>();
                        JSONArray array=json.getJSONArray("rows");
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject object = array.getJSONObject(j);
                            // Each row's CUSTID, CUSTNAME and SELBJ become a Brand id, name and
                            // selected flag; SELBJ must parse as an integer or the whole page
                            // fails.
                            String brandId = object.getString("CUSTID");
                            String brandName = object.getString("CUSTNAME");
                            int ifSelected =Integer.parseInt(object.getString("SELBJ"));
                            Brand brand = new Brand(brandId,brandName,ifSelected);
                            rows.add(brand);
                        }
                        // Returns just this page; onPostExecute appends it to list2.
                        return rows;
                    }else {
                        // A total of 0 yields null, which onPostExecute treats the same as an
                        // error.
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
                // Errors return null so onPostExecute keeps any rows already shown and clears the
                // footer.
                return null;
            }
            return null;
        }

    }
}
