/*
 * Shows which functions a role may use, grouped by system, and lets the user grant or revoke them
 * on the server. MyTask fetches the role's function rows, splits them into distinct groups and the
 * child lists under each, and hands both to an expandable list adapter. Tapping a child flips its
 * checkbox at once, then posts the change through onSingleChecked; the popup menu's two entries
 * call saveStatus to grant or revoke every function in one request. Roles whose numeric levelid is
 * below 100 are refused edits. All background work shares the dialog field, shown by
 * showProgressBar and dismissed when each request ends.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.UserRoleSelectAdapter;
import com.calsatro.skydstore.domain.Function;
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

/**
 * 系统角色功能授权
 *
 */
@SuppressWarnings("all")
public class UserRoleSelectActivity extends BaseActivity {
    private ImageButton imgBtn_back, imgBtn_options;
    private ExpandableListView ex_mainTop;
    private TextView tv_showRecord, tv_totalRecord, tv_title;

    /**
     * Set by onScroll to firstVisibleItem + visibleItemCount, so it equals totalItemCount exactly
     * when the last row is on screen.
     */
    private int lastVisibleItem;
    /**
     * Compared with total in onLoad to decide whether every record is already loaded.
     */
    private int showNumber;// 分页页面显示的数据条数
    /**
     * Set before onLoad runs, so repeated idle scroll events at the bottom start only one load.
     */
    private boolean isLoading;
    private PopupWindow mPopupWindow;
    private RelativeLayout re_allChecked, re_allCancel;
    private LayoutInflater inflater;
    private View footer;
    /**
     * Page number sent with each load request, paired with a fixed page size of 100 rows.
     */
    private int page = 1;
    private int total;
    private UserRoleSelectAdapter adapter;
    /**
     * Role id and name from the launching intent; levelid is sent with every request and, parsed
     * as an int, gates editing.
     */
    private String levelid, levelname;
    /**
     * Each entry is {groupid, sysname}; one is added per fetched row and duplicates by groupid are
     * removed in onPostExecute.
     */
    private List<String[]> groupData = new ArrayList<String[]>();
    /**
     * Parallel to groupData by index: entry i holds the functions whose groupid matches
     * groupData.get(i)[0].
     */
    private List<List<Function>> childrenData = new ArrayList<List<Function>>();
    /**
     * Accumulates every Function parsed by MyTask and is returned as its result, so it grows
     * across loads.
     */
    ArrayList<Function> list2 = new ArrayList<Function>();
    /**
     * Sent as the lastop parameter of the load request.
     */
    private String lastop = "ADMIN";
    /**
     * Request signature, recomputed from epid before each request and appended to the URL as is.
     */
    private String key;
    private String accid;
    private String accname;
    private String epid;
    private int totalItemCount;
    private int position;
    /**
     * Numeric form of levelid, parsed again on each menu click.
     */
    private int levelids;
    /**
     * Number of fetched functions whose SELBJ is 1.
     */
    private int choice;
    /**
     * Loading dialog shared by all requests; created lazily in showProgressBar and set to null
     * after MyTask dismisses it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_role_select);
        initView();
        setListener();
        // Starts the first load as soon as the views and listeners exist, since MyTask writes into
        // ex_mainTop.
        new MyTask().execute();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        // Account values are read from static fields of MainActivity rather than from the intent.
        accid = MainActivity.accid;
        accname = MainActivity.accname;
        epid = MainActivity.epid;
        Intent it = getIntent();
        levelid = it.getStringExtra("levelid");
        levelname = it.getStringExtra("levelname");
        // Falls back to -1 when the caller passed no position.
        position=it.getIntExtra("position", -1);
        String showTitle = levelname + "-";
        // An empty levelname leaves only "-", so the prefix is dropped and the title shows just
        // the suffix.
        if (showTitle.equals("-")) {
            showTitle = "";
        }
        imgBtn_back = (ImageButton) findViewById(R.id.img_userrole_select_back);
        imgBtn_options = (ImageButton) findViewById(R.id.img_userrole_select_option);
        tv_title = (TextView) findViewById(R.id.tv_userrole_select_title);
        tv_title.setText(showTitle + "功能授权");
        tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        ex_mainTop = (ExpandableListView) findViewById(R.id.expandlv_userrole_select);

    }

    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        imgBtn_options.setOnClickListener(this);
        // Tapping a child row is how a single function is granted or revoked.
        ex_mainTop.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                // With no levelid the tap does nothing, since the role cannot be identified.
                if(!TextUtils.isEmpty(levelid)){
                    // Ids below 100 mark built-in roles, which only get a toast.
                    if (Integer.parseInt(levelid) < 100) {
                        Toast.makeText(getApplicationContext(), "系统自带角色属性不可修改！", Toast.LENGTH_SHORT).show();
                    } else {
                        Function progid2 = adapter.getChild(groupPosition, childPosition);
                        final String progid = progid2.getProgid();
                        final CheckBox cb = (CheckBox) v.findViewById(R.id.headcheck);
                        // The box is flipped before the request so the UI reacts at once;
                        // onSingleChecked flips it back if the server rejects the change or the
                        // call fails.
                        cb.toggle();
                        // The new state picks the value sent: checked sends "1", unchecked sends
                        // "0".
                        if (cb.isChecked()) {
                            onSingleChecked("1", groupPosition, childPosition, cb, progid);
                        } else {
                            onSingleChecked("0", groupPosition, childPosition, cb, progid);
                        }
                    }
                }
                // Returning false leaves default child click handling in place.
                return false;
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.img_userrole_select_back:
                finish();
                break;
            case R.id.img_userrole_select_option:
                // Creates the popup on first use; if it is already showing it is dismissed first,
                // then shown again under the button.
                getPopuoWindowInstance();
                mPopupWindow.showAsDropDown(v);
                break;
            case R.id.re_limit_cancel:
                // Same built-in role check as the child click; when refused, the method returns
                // before dismissing the popup, so the menu stays open.
                if(!TextUtils.isEmpty(levelid)){
                    levelids=Integer.parseInt(levelid);
                    if (levelids<100) {
                        Toast.makeText(this, "系统自带角色属性不可修改！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mPopupWindow.dismiss();
                    // Status 0 revokes every function of this role.
                    saveStatus(0);
                }
                break;
            case R.id.re_limit_checkall:
                if(!TextUtils.isEmpty(levelid)){
                    levelids=Integer.parseInt(levelid);
                    if(levelids<100){
                        Toast.makeText(this, "系统自带角色属性不可修改！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mPopupWindow.dismiss();
                    // Status 1 grants every function of this role.
                    saveStatus(1);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Creates the popup only once and reuses it afterwards, closing it first if it is still
     * visible.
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

    @SuppressWarnings("deprecation")
    private void initPopupWindow() {
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window_limit, null);
        mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touch, focus and a background drawable together let a tap outside the popup or
        // the back key dismiss it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Both menu rows route their clicks to this activity's onClick, where their ids are
        // matched.
        re_allChecked = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_checkall);
        re_allCancel = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_cancel);
        re_allChecked.setOnClickListener(this);
        re_allCancel.setOnClickListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A further page is requested only when scrolling stops with the last row visible.
        if (totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible 40 with 10 visible gives 50, which equals a total of 50 only
        // at the bottom.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    /**
     * Writes the loaded and total record counts into the two header text views.
     */
    public void showNumber() {
        tv_showRecord.setText(showNumber + "");
        tv_totalRecord.setText(total + "");
    }

    // 加载下一页
    @SuppressWarnings("deprecation")
    protected void onLoad() {
        // When the loaded count has reached the total, the footer spinner is hidden and no request
        // is made.
        if (showNumber == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(this, "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    class MyTask extends AsyncTask<String, Void, List<Function>> {

        @SuppressWarnings("deprecation")
        @Override
        protected List<Function> doInBackground(String... params) {
            // Runs on a worker thread, so the dialog is shown by posting to the UI thread and may
            // appear after the request has begun.
            showProgressBar();
            key = SingatureUtil.getSingature(epid);
            String lastop1= new String(lastop),url = new String(Constants.HOST);
            // Builds a GET URL with the action, page, fixed row count of 100, account, role,
            // lastop and field list, then appends the signature.
            String urlPath =  url + "action=selectroleprog2&page=" + page + "&rows=100&accid=" + accid + "&levelid=" + levelid + "&lastop=" + lastop1 + "&fieldlist=*"  + key;
            try {
                URI uri = URI.create(urlPath);
                String result = HttpUtils.get(uri);
                JSONObject json = new JSONObject(result);
                String mString = json.toString();
                // The check matches the text anywhere in the serialized JSON; if it appears but
                // the key is absent, getString throws and the catch branch shows the network
                // toast.
                if(mString.contains("syserror")){
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(UserRoleSelectActivity.this, accid, accname, syserror);
                        }
                    });
                    return null;
                }
                // With a total below 1 the method returns null and onPostExecute only closes the
                // dialog.
                int total = json.getInt("total");
                JSONArray array = json.getJSONArray("rows");
                // Each row yields a group entry {GROUPID, SYSNAME} and a Function holding PROGID,
                // PROGNAME and SELBJ plus its group fields.
                if (total >= 1) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String progid = obj.getString("PROGID");
                        String progname = obj.getString("PROGNAME");
                        String selbj = obj.getString("SELBJ");
                        String sysname = obj.getString("SYSNAME");
                        String groupid = obj.getString("GROUPID");
                        String[] ss={groupid,sysname};
                        groupData.add(ss);
                        Function function =  new Function<String, String>(progid,progname,selbj);
                        function.setSysname(sysname);
                        function.setGroupid(groupid);
                        list2.add(function);
                    }
                    // Returns the shared list2, so it holds rows from every completed load, not
                    // just this page.
                    return list2;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(List<Function> result) {
            super.onPostExecute(result);
            // Dismissing and nulling here makes the next showProgressBar build a fresh dialog.
            if(dialog.isShowing()){
                dialog.dismiss();
                dialog=null;
            }
            if (result != null) {
                int sum=0;
                for (int i = 0; i < result.size(); i++) {
                    // SELBJ is parsed as an int, so a non-numeric value throws here on the UI
                    // thread.
                    if(Integer.parseInt(result.get(i).getSelbj())==1){
                        sum =sum+1;
                    }
                }
                choice=sum;//默认主菜单选中的功能数
                // Keeps the first occurrence of each groupid; j runs from the end so removals do
                // not shift entries not yet checked. For groups A,B,A,C,B: i=0 removes index 2
                // giving A,B,C,B, then i=1 removes index 3 giving A,B,C.
                for(int i=0;i<groupData.size();i++){
                    for(int j=groupData.size()-1;j>i;j--){
                        if(groupData.get(i)[0].equals(groupData.get(j)[0])){
                            groupData.remove(j);
                        }
                    }
                }

                // Builds one child list per remaining group, in first-appearance order, by
                // matching each function's groupid.
                for(int i=0;i<groupData.size();i++){
                    List<Function> childItem = new ArrayList<Function>();
                    childItem.clear();
                    for(int j=0;j<result.size();j++){
                        if(groupData.get(i)[0].equals(result.get(j).getGroupid())){
                            childItem.add(result.get(j));
                        }
                    }
                    childrenData.add(childItem);
                }
                // The adapter and its binding to the list are created only on the first non-null
                // result.
                if (adapter == null) {
                    adapter = new UserRoleSelectAdapter(UserRoleSelectActivity.this, groupData, childrenData);// 使用自定义带checkBox适配器
                    ex_mainTop.setAdapter(adapter);
                }
            }
        }
    }// AsyncTask结束

    /**
     * Posts one function's new state for this role on a background thread, then updates the
     * adapter on success or restores the checkbox on any failure.
     */
    private void onSingleChecked(final String value, final int groupPosition, final int childPosition, final CheckBox cb, final String progid) {

        new Thread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                showProgressBar();
                key = SingatureUtil.getSingature(epid);
                String url = new String(Constants.HOST);
                // Write action URL carrying account and role; the function id and value go in the
                // POST form below.
                String urlPath = url + "action=writeroleprog&accid=" + accid + "&levelid=" + levelid + key;
                URI uri = URI.create(urlPath);
                List<NameValuePair> formparams = new ArrayList<NameValuePair>();// 填入各个表单域的值
                formparams.add(new BasicNameValuePair("TXT_progid", progid));
                formparams.add(new BasicNameValuePair("TXT_value", value + ""));

                try {
                    String string = HttpUtils.post(uri, formparams);
                    JSONObject json = new JSONObject(string);
                    if(json.toString().contains("syserror")){
                        final String syserror = json.getString("syserror");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    // The server reported an error, so the optimistic flip from
                                    // onChildClick is undone.
                                    cb.toggle();
                                    ShowDialog.showPromptDialog(UserRoleSelectActivity.this,"","",syserror);
                                }
                            });
                        return;
                    }
                    // Only a result of 1 counts as success; any other value restores the checkbox.
                    int mInt = json.getInt("result");
                    if (mInt == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter's data is updated only after the server accepted the
                                // change.
                                adapter.updateItem(groupPosition, childPosition, value);
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                            }
                        });
                    } else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                // Restores the box to the state it had before the tap.
                                cb.toggle();
                            }
                        });
                    }
                } catch (Exception e) {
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

    /* 全部授权或全部取消授权 */
    private void saveStatus(final int status) {
        // Sends one request that sets every function of the role to status, then marks all items
        // checked or unchecked in the adapter to match.
        new Thread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                showProgressBar();
                key = SingatureUtil.getSingature(epid);
                String url = new String(Constants.HOST);
                String urlPath = url + "action=writeallroleprog&accid=" + accid + "&levelid=" + levelid + key;
                URI uri = URI.create(urlPath);
                List<NameValuePair> formparams = new ArrayList<NameValuePair>();// 填入各个表单域的值
                // Only TXT_value is sent; the server applies it to all of the role's functions.
                formparams.add(new BasicNameValuePair("TXT_value", status + ""));
                try {
                    String string = HttpUtils.post(uri, formparams);
                    JSONObject json = new JSONObject(string);
                    if(json.toString().contains("syserror")){
                        final String syserror = json.getString("syserror");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    ShowDialog.showPromptDialog(UserRoleSelectActivity.this,accid,accname,syserror);
                                }
                            });
                        return;
                    }
                    // The result is read as a string and parsed, so both 1 and "1" count as
                    // success.
                    int mInt = Integer.parseInt(json.getString("result"));
                    if (mInt == 1) {
                        // Only statuses 1 and 0 update the adapter; the callers pass just these
                        // two.
                        if (status == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setAllChecked();
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }
                            });
                        } else if (status == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setCancalChecked();
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                            }
                        });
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

    //进度条
    @SuppressWarnings("deprecation")
    public void showProgressBar() {
        // Safe to call from worker threads because the dialog work is posted to the UI thread; an
        // existing dialog is reused, otherwise a new one is created and kept in the field.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null)
                    dialog.show();
                else {
                    dialog = LoadingDialog.getLoadingDialog(UserRoleSelectActivity.this);
                    dialog.show();
                }
            }
        });
    }


}
