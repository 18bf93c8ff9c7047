/*
 * Lists the warehouses of the employee given by emp_epid, one page at a time, and lets an
 * administrator switch each warehouse on or off with a checkbox. The pageid argument picks a
 * matching pair of server actions: a list action for MyTask and a write action for
 * onSingleChecked. MyTask gathers pages into list2 and hands the full list to HouseLimit2Adapter.
 * Scrolling to the last row at rest loads the next page until the loaded count equals the server's
 * total. isLoading guards against overlapping loads, and refreshPending queues one refresh until
 * the running load ends.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.HouseLimit2Adapter;
import com.calsatro.skydstore.domain.Function;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHouseLimit extends MyLazyFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
    private View view;
    private ListView storelist;
    private HouseLimit2Adapter adapter;
    private List<WareHouse> list;
    /**
     * listFun, index and the per-row fields below are written while a reply is parsed; the row
     * fields hold only the last row read.
     */
    ArrayList<Function> listFun = new ArrayList<Function>();
    /**
     * pageid 1, 2 or 3 selects the list and write actions used by MyTask and onSingleChecked.
     */
    private int index, pageid;
    private WareHouse store;
    private String storeName;
    private String houseid;
    private String gLevelid;
    private int selbj;
    private String emp_epid;
    private boolean isPrepared;    //视图已初始化完成
    private TextView showRecord, totalRecord;
    /**
     * showNumber is the number of rows loaded so far, and total is the count the server reports;
     * onLoad stops paging once they are equal.
     */
    private int showNumber;
    private int total;
    private int page = 1; // 页数
    private int totalItemCount;
    private boolean isLoading;
    /**
     * Set by refreshData while a load runs; the running MyTask then starts the refresh when it
     * finishes.
     */
    private boolean refreshPending;
    /**
     * Index one past the last visible row, set by onScroll and compared with totalItemCount in
     * onScrollStateChanged.
     */
    private int lastVisibleItem;
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept across onCreateView calls, so scroll position and loaded rows
        // survive the fragment being rebuilt.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_house_limit, null);
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
        ViewGroup parent = (ViewGroup) view.getParent();
        // A cached view still attached to an old parent is detached and reused as it is. initView
        // runs only when the view has no parent, which includes the first inflation.
        if (parent != null) {
            parent.removeView(view);
        } else {
            initView();
        }
        isPrepared = true;
        lazyLoad();
        return view;
    }

    @Override
    protected void lazyLoad() {
        // A load runs only once the view exists, the fragment is visible and no other load is running.
        if (!isPrepared || !isVisible || isLoading) {
            return;
        }
        // Resetting page and replacing list2 make this a full reload; otherwise the rows would be
        // appended to the old ones.
        page = 1;
        list2 = new ArrayList<WareHouse>();
        new MyTask().execute();
    }

    /**
     * list2 collects all loaded pages. Each MyTask appends to a copy of it and returns that copy.
     */
    ArrayList<WareHouse> list2 = new ArrayList<WareHouse>();

    private void initView() {
        gLevelid = MainActivity.gLevelid;
        Bundle bundle = getArguments();
        index = bundle.getInt("index");
        pageid = bundle.getInt("pageid");
        emp_epid = bundle.getString("emp_epid");
        storelist = (ListView) view.findViewById(R.id.housed_hl);
        showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
        setListener();

    }

    private void setListener() {
        storelist.setOnScrollListener(this);
        // Only gLevelid "0" or "5" gets the click listener; other levels see a toast, and tapping
        // a row does nothing.
        if (!gLevelid.equals("0") && !gLevelid.equals("5")) {
            Toast.makeText(getActivity(), "只允许系统管理员，老板角色才能授权！",
                    Toast.LENGTH_LONG).show();
        } else {
            storelist.setOnItemClickListener(this);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row's checkbox is toggled first so the change shows at once. The new state becomes
        // value 1 (checked) or 0, and onSingleChecked toggles it back if the server rejects it.
        WareHouse wareHouse = (WareHouse) storelist.getItemAtPosition(position);
        String houseId = wareHouse.getHouseid();
        CheckBox cb = (CheckBox) view.findViewById(R.id.limit_cbox_item);
        cb.toggle();
        final boolean isChecked = cb.isChecked();
        if(isChecked) {
            onSingleChecked(1,position,cb,houseId);
        }else{
            onSingleChecked(0,position,cb,houseId);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //如果所有的项已经显示在界面上了，并且滑动停止。
        if (totalItemCount == lastVisibleItem
                && scrollState == SCROLL_STATE_IDLE) {
            if (isLoading) {
                return;
            }
            isLoading = true;
            onLoad();

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 获取最后一个可见view的位置
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    /**
     * Reloads from page 1. During a load it only marks the refresh as pending, so two tasks never
     * fill list2 together.
     */
    public void refreshData() {
        //刷新数据
        if (isLoading) {
            refreshPending = true;
            return;
        }
        page = 1;
        list2 = new ArrayList<WareHouse>();
        new MyTask().execute();
    }

    public void onLoad() {
        // When every row is loaded, isLoading is cleared here, because no task will clear it. For
        // example, if ROWS were 20 and total 45, pages give 20, 40, then 45, and the next scroll
        // only shows the toast.
        if (showNumber == total) {
            Toast.makeText(getActivity(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
            isLoading = false;
        } else {
            new MyTask().execute();
        }

    }

    public void showNumber() {
        showRecord.setText(showNumber + "");
        totalRecord.setText(total + "");
    }
    /**
     * Fetches the page numbered by page, appends its rows to list2 and returns list2. A null
     * result means syserror, an exception or a total of 0.
     */
    class MyTask extends
            AsyncTask<String, List<String>, ArrayList<WareHouse>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // A fresh copy means the list handed to the adapter by the last load is not modified
            // from the background thread.
            list2 = new ArrayList<WareHouse>(list2);
        }

        @Override
        protected void onPostExecute(ArrayList<WareHouse> result) {
            super.onPostExecute(result);
            // isLoading is cleared before the isAdded check, so a detached fragment does not stay
            // locked out of later loads.
            isLoading = false;
            if(!isAdded()){
                return;
            }
            LoadingDialog.setLoadingDialogDismiss(dialog);
            // The queued refresh starts now, since isLoading is already false, and this task's
            // result is dropped because refreshData replaces list2.
            if (refreshPending) {
                refreshPending = false;
                refreshData();
                return;
            }

            if (result != null) {
                list = result;
                showNumber = list.size();
                if (adapter == null) {
                    adapter = new HouseLimit2Adapter(getActivity(), result);
                    storelist.setAdapter(adapter);
                } else {
                    adapter.onDateChanged(result);
                }
                showNumber();
            } else if (list2.isEmpty() && adapter != null) {
                list = list2;
                showNumber = 0;
                adapter.onDateChanged(list2);
                showNumber();
            }
        }

        @Override
        protected ArrayList<WareHouse> doInBackground(String... params) {
            // doInBackground runs off the main thread, so showProgressBar posts the dialog work to
            // the main thread.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("epid", emp_epid);
                String action = null;
                if (pageid == 1) {
                    action ="employehouselist";
                }else if (pageid == 2) {
                    action ="employehouseinlist";
                }else if (pageid == 3) {
                    action ="employehouseoutlist";
                }
                String result = HttpUtils.doPost(action,jsonObject, 0);
                JSONObject json = new JSONObject(result);
                if(json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(activity, "", "", syserror);
                        }
                    });
                    return  null;
                }
                // total is written from the worker thread and read by onLoad on the main thread
                // after the task ends.
                total = json.getInt("total");

                if (total > 0) {
                    JSONArray array = json.getJSONArray("rows");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        houseid = obj.getString("HOUSEID");
                        storeName = obj.getString("HOUSENAME");
                        // SELBJ arrives as a string; a non-numeric value throws, and the catch
                        // shows the network toast with no rows added.
                        selbj = Integer.parseInt(obj.getString("SELBJ"));
                        store = new WareHouse(storeName,houseid, selbj);
                        list2.add(store);
                    }
                    // page advances only after a page parses fully, so a failed page is fetched
                    // again on the next scroll.
                    page++;
                    return list2;
                }


            } catch (Exception e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }

            // Reached when total is 0 or less: nothing is added and onPostExecute treats it like a
            // failure.
            return null;
        }
    }


    /* 显示提示框 */
    private void showProgressBar() {
        // The dialog is created once and reused. It is shown again only when hidden, so repeated
        // calls from the tasks do not stack dialogs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(getActivity());
                    dialog.show();
                }else if(!dialog.isShowing()){
                    dialog.show();
                }
            }
        });
    }

    /**
     * Sends the new state of one warehouse and keeps the checkbox in step with the reply. Success
     * stores value in the adapter, and a syserror, a rejected result or an exception toggles cb
     * back.
     */
    private void onSingleChecked(final int value, final int position, final CheckBox cb,final String houseid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("epid", emp_epid);
                    jsonObject.put("houseid", houseid);
                    jsonObject.put("value",value);
                    String action= null;
                    if(pageid == 1) {
                        action = "writeemployehouse";
                    }else if(pageid == 2) {
                        action = "writeemployehousein";
                    }else if(pageid == 3) {
                        action = "writeemployehouseout";
                    }
                    String result = HttpUtils.doPost(action,jsonObject,0);
                    JSONObject json = new JSONObject(result);
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        final Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(activity, "", "", syserror);
                                // The toggle made in onItemClick is undone so the box again shows
                                // the state the server still holds.
                                cb.toggle();
                            }
                        });
                    }else{
                        int result2 = json.getInt("result");

                        if(result2 == 1) {
                            final Activity activity = getActivity();
                            if (activity != null) activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stores the accepted value at position in the adapter's data,
                                    // so the row keeps its state when it is redrawn.
                                    adapter.updateSingleStatus(position, value);
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }
                            });
                        }else{
                            // msg is read only on a rejected result and shown to the user as the
                            // reason.
                            final String msg = json.getString("msg");
                            final Activity activity = getActivity();
                            if (activity != null) activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    cb.toggle();
                                }
                            });

                        }

                    }

                }catch (Exception e) {
                    e.printStackTrace();
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
                            cb.toggle();
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                        }
                    });
                }
            }
        }).start();
    }
}
