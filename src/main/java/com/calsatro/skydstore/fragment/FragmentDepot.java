/*
 * Shows a dashboard of store figures in a ListView as titled groups of label/value rows, handing
 * the group titles (listType) and the rows per group (list2) to a HomepageAdapter. The layout
 * depends on gLevelid: levels "0", "3", "4", "5", "6" and "8" get four groups (firstpageType 2),
 * and every other level gets two (firstpageType 1). Values come from one of three places: the
 * "data" string array in the fragment arguments when the view is first built, an array passed to
 * onDataChanged, or MyTask, which queries the totalfirstpage action and flattens the JSON reply
 * into a position-ordered array. Each path rebuilds the two lists and either creates the adapter
 * once or pushes the new lists and dateid into it. Scroll events and MyTask results are forwarded
 * to a single OnChangeListener.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.HomepageAdapter;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.AttachUtil;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scroll callbacks come from registering this fragment as the list's scroll listener in initView.
 */
public class FragmentDepot extends MyLazyFragment implements AbsListView.OnScrollListener {

    private ListView lv_homepage;
    /**
     * Copied from MainActivity's static fields when the fragment is constructed, and later passed
     * to ShowDialog when the server reports a syserror.
     */
    private String accid;
    private String accname;
    private String imei2;
    /**
     * The constructor sets this to an empty string, and initView then overwrites it from
     * MainActivity.
     */
    private String epid;
    private String epno;
    /**
     * The level code that picks the layout; initView replaces a null value with "0", which selects
     * the four-group layout.
     */
    private String gLevelid;
    /**
     * Sent as the houseid query parameter of the MyTask request.
     */
    private String houseid;
    private String balcurr;
    /**
     * Period code read from the "search" argument; it is sent with the request, placed in listener
     * bundles and passed to the adapter on each refresh.
     */
    private int dateid;
    /**
     * Group titles, kept index-parallel with list2, so listType.get(i) titles the rows in
     * list2.get(i).
     */
    private ArrayList<String> listType;
    /**
     * One list of rows per group, where each row is a two-element array {label, value}.
     */
    private ArrayList<List<String[]>> list2;
    private HomepageAdapter adapter;
    private View view;
    /**
     * 1 for the two-group layout and 2 for the four-group layout; it decides which array positions
     * are read and which JSON fields MyTask parses.
     */
    private int firstpageType;
    /**
     * Rows of {DATESTR, AMOUNT, CURR} from the reply's saleday7list; created only in the
     * four-group branches and filled by MyTask.
     */
    private ArrayList<String[]> listManager1;
    /**
     * Rows of {HOUSENAME, AMOUNT, CURR} from housetop10list, created and filled under the same
     * conditions as listManager1.
     */
    private ArrayList<String[]> listManagerHouse;
    /**
     * Rows of {BRANDNAME, AMOUNT, SKC} from brandkclist, created and filled under the same
     * conditions as listManager1.
     */
    private ArrayList<String[]> listManager3;
    private String[] data;
    private Dialog dialog;
    /**
     * True until MyTask delivers its first result; while it is true the listener is not notified.
     */
    private boolean isFirst;
    private OnChangeListener changeListener;
    /**
     * When its first character is '1', the stock group gets two extra rows (five instead of
     * three).
     */
    private String rolepublic;
    private String progid;

    /**
     * Only account fields and defaults are set here, because the arguments and view are not
     * available yet; the rest is read in initView.
     */
    public FragmentDepot() {
        accid = MainActivity.accid;
        accname = MainActivity.accname;
        imei2 = MyApplication.imei;
        epid = "";
        houseid = "";
        gLevelid = "";
        firstpageType = 1;
        isFirst = true;
    }

    /**
     * Reuses one inflated view for the fragment's lifetime, so list state and the adapter survive
     * view re-creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_depot, null);
        }
        // If the cached view is still attached to an old parent, it is detached so it can be
        // returned again, and initView is skipped. A parentless view, including a freshly inflated
        // one, goes through initView.
        if (view.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            viewGroup.removeView(view);
        } else {
            initView(view);
        }
        return view;
    }


    /**
     * Reads the session values from MainActivity, then builds the groups from the argument array,
     * or zero placeholders if that array is missing or empty, and binds them to the list.
     */
    private void initView(View view) {
        epid = MainActivity.epid;
        epno = MainActivity.epno;
        gLevelid = MainActivity.gLevelid;
        balcurr = MainActivity.balcurr;
        houseid = MainActivity.houseid;
        rolepublic = MainActivity.rolepublic;
        if (gLevelid == null) {
            gLevelid = "0";
        }
        // getArguments() must not be null here; a missing "search" key gives dateid 0.
        Bundle bundle = getArguments();
        int search = bundle.getInt("search");
        data = bundle.getStringArray("data");
        this.dateid = search;
        lv_homepage = (ListView) view.findViewById(R.id.lv_homepage);
        lv_homepage.setOnScrollListener(this);
        // A non-empty argument array is read by fixed positions, and both layouts read positions
        // up to 20, so it needs at least 21 entries.
        if (data != null && data.length != 0) {
            // The level test selects the layout; for example gLevelid "2" falls into this
            // two-group branch and "3" into the four-group else branch.
            if (!gLevelid.equals("0") && !gLevelid.equals("3") && !gLevelid.equals("4") && !gLevelid.equals("5") && !gLevelid.equals("6") && !gLevelid.equals("8")) {
                firstpageType = 1;
                listType = new ArrayList<>();
                listType.add("销售");
                listType.add("会员");
                list2 = new ArrayList<>();
                for (int i = 0; i < listType.size(); i++) {
                    List<String[]> li = new ArrayList<>();
                    if (i == 0) {
                        // The two-group layout reads the sales rows from positions 10, 11, 8, 12,
                        // 13 and 14, and the member rows from 15 to 20.
                        li.add(new String[]{"开单数", data[10]});
                        li.add(new String[]{"销售量", data[11]});
                        li.add(new String[]{"销售额", data[8]});
                        li.add(new String[]{"平均折扣", data[12]});
                        li.add(new String[]{"连带率", data[13]});
                        li.add(new String[]{"连带金额", data[14]});
                    } else if (i == 1) {
                        li.add(new String[]{"新增会员", data[15]});
                        li.add(new String[]{"平均折扣", data[16]});
                        li.add(new String[]{"会员消费金额", data[17]});
                        li.add(new String[]{"会员消费占比", data[18]});
                        li.add(new String[]{"会员消费次数", data[19]});
                        li.add(new String[]{"会员活跃度", data[20]});
                    }
                    list2.add(li);
                }
            } else {
                // Fresh chart lists are created only for the four-group layout, which is the only
                // one MyTask fills them for.
                listManager1 = new ArrayList<>();
                listManagerHouse = new ArrayList<>();
                listManager3 = new ArrayList<>();

                firstpageType = 2;
                listType = new ArrayList<>();
                listType.add("销售");
                listType.add("库存");
                listType.add("会员");
                listType.add("考勤");
                list2 = new ArrayList<>();
                for (int i = 0; i < listType.size(); i++) {
                    List<String[]> li = new ArrayList<>();
                    if (i == 0) {
                        // The positions follow the 21-entry order MyTask builds for firstpageType
                        // 2. For example, position 0 (XSCURR) is the third sales row and position
                        // 2 (XSNUM) is the first.
                        li.add(new String[]{"开单数", data[2]});
                        li.add(new String[]{"销售量", data[3]});
                        li.add(new String[]{"销售额", data[0]});
                        li.add(new String[]{"平均折扣", data[4]});
                        li.add(new String[]{"平均单价", data[5]});
                        li.add(new String[]{"SKC", data[6]});
                    } else if (i == 1) {
                        li.add(new String[]{"库存数", data[7]});
                        li.add(new String[]{"库存SKC", data[8]});
                        li.add(new String[]{"进货数", data[9]});
                        // An empty or null rolepublic leaves the stock group at three rows; "1..."
                        // appends positions 10 and 11 as two more.
                        if (!TextUtils.isEmpty(rolepublic) && String.valueOf(rolepublic.charAt(0)).equals("1")) {
                            li.add(new String[]{"库存单价", data[10]});
                            li.add(new String[]{"库存金额", data[11]});
                        }
                    } else if (i == 2) {
                        li.add(new String[]{"新增会员", data[12]});
                        li.add(new String[]{"平均折扣", data[13]});
                        li.add(new String[]{"会员消费金额", data[14]});
                        li.add(new String[]{"会员消费占比", data[15]});
                        li.add(new String[]{"会员消费次数", data[16]});
                        li.add(new String[]{"会员活跃度", data[17]});
                    } else {
                        // Attendance uses positions 18 to 20, where 20 holds the value MyTask
                        // derives from KQSJNUM and KQBJNUM.
                        li.add(new String[]{"总出勤数", data[18]});
                        li.add(new String[]{"迟到人数", data[19]});
                        li.add(new String[]{"请假人数", data[20]});
                    }
                    list2.add(li);
                }
            }
        } else {
            if (!gLevelid.equals("0") && !gLevelid.equals("3") && !gLevelid.equals("4") && !gLevelid.equals("5") && !gLevelid.equals("6") && !gLevelid.equals("8")) {
                firstpageType = 1;
                listType = new ArrayList<>();
                listType.add("销售");
                listType.add("会员");
                list2 = new ArrayList<>();
                for (int i = 0; i < listType.size(); i++) {
                    List<String[]> li = new ArrayList<>();
                    if (i == 0) {
                        li.add(new String[]{"开单数", "0"});
                        li.add(new String[]{"销售量", "0"});
                        li.add(new String[]{"销售额", "0"});
                        li.add(new String[]{"平均折扣", "0"});
                        li.add(new String[]{"连带率", "0"});
                        li.add(new String[]{"连带金额", "0"});
                    } else if (i == 1) {
                        li.add(new String[]{"新增会员", "0"});
                        li.add(new String[]{"平均折扣", "0"});
                        li.add(new String[]{"会员消费金额", "0"});
                        li.add(new String[]{"会员消费占比", "0"});
                        li.add(new String[]{"会员消费次数", "0"});
                        li.add(new String[]{"会员活跃度", "0"});
                    }
                    list2.add(li);
                }
            } else {
                listManager1 = new ArrayList<>();
                listManagerHouse = new ArrayList<>();
                listManager3 = new ArrayList<>();
                firstpageType = 2;
                listType = new ArrayList<>();
                listType.add("销售");
                listType.add("库存");
                listType.add("会员");
                listType.add("考勤");
                list2 = new ArrayList<>();
                for (int i = 0; i < listType.size(); i++) {
                    List<String[]> li = new ArrayList<>();
                    if (i == 0) {
                        li.add(new String[]{"开单数", "0"});
                        li.add(new String[]{"销售量", "0"});
                        // In the four-group placeholders only the sales amount is "0.00" and the
                        // discount is "0.0"; every other zero is "0".
                        li.add(new String[]{"销售额", "0.00"});
                        li.add(new String[]{"平均折扣", "0.0"});
                        li.add(new String[]{"平均单价", "0"});
                        li.add(new String[]{"SKC", "0"});
                    } else if (i == 1) {
                        li.add(new String[]{"库存数", "0"});
                        li.add(new String[]{"库存SKC", "0"});
                        li.add(new String[]{"进货数", "0"});
                        if (!TextUtils.isEmpty(rolepublic) && String.valueOf(rolepublic.charAt(0)).equals("1")) {
                            li.add(new String[]{"库存单价", "0"});
                            li.add(new String[]{"库存金额", "0"});
                        }
                    } else if (i == 2) {
                        li.add(new String[]{"新增会员", "0"});
                        li.add(new String[]{"平均折扣", "0"});
                        li.add(new String[]{"会员消费金额", "0"});
                        li.add(new String[]{"会员消费占比", "0"});
                        li.add(new String[]{"会员消费次数", "0"});
                        li.add(new String[]{"会员活跃度", "0"});
                    } else {
                        li.add(new String[]{"总出勤数", "0"});
                        li.add(new String[]{"迟到人数", "0"});
                        li.add(new String[]{"请假人数", "0"});
                    }
                    list2.add(li);
                }
            }
        }
        // The adapter is created once; later rebuilds hand it the new lists together with dateid
        // instead of replacing it.
        if (adapter == null) {
            adapter = new HomepageAdapter(getActivity(), listType, list2);
            lv_homepage.setAdapter(adapter);
        } else {
            adapter.onDateChanged(listType, list2, dateid);
        }

    }

    /**
     * Rebuilds the groups from a pushed array using the same positions as initView. It relies on
     * initView having already set gLevelid, rolepublic and lv_homepage.
     */
    @Override
    protected void onDataChanged(String[] array) {
        // A null or empty array falls back to zero placeholders rather than keeping the previous
        // values.
        if (array != null && array.length != 0) {
            if (!gLevelid.equals("0") && !gLevelid.equals("3") && !gLevelid.equals("4") && !gLevelid.equals("5") && !gLevelid.equals("6") && !gLevelid.equals("8")) {
                firstpageType = 1;
                // New list objects replace listType and list2 here, whereas MyTask clears and
                // refills the existing ones.
                listType = new ArrayList<>();
                listType.add("销售");
                listType.add("会员");
                list2 = new ArrayList<>();
                for (int i = 0; i < listType.size(); i++) {
                    List<String[]> li = new ArrayList<>();
                    if (i == 0) {
                        li.add(new String[]{"开单数", array[10]});
                        li.add(new String[]{"销售量", array[11]});
                        li.add(new String[]{"销售额", array[8]});
                        li.add(new String[]{"平均折扣", array[12]});
                        li.add(new String[]{"连带率", array[13]});
                        li.add(new String[]{"连带金额", array[14]});
                    } else if (i == 1) {
                        li.add(new String[]{"新增会员", array[15]});
                        li.add(new String[]{"平均折扣", array[16]});
                        li.add(new String[]{"会员消费金额", array[17]});
                        li.add(new String[]{"会员消费占比", array[18]});
                        li.add(new String[]{"会员消费次数", array[19]});
                        li.add(new String[]{"会员活跃度", array[20]});
                    }
                    list2.add(li);
                }
            } else {
                // Recreating the three chart lists discards any rows MyTask has appended so far.
                listManager1 = new ArrayList<>();
                listManagerHouse = new ArrayList<>();
                listManager3 = new ArrayList<>();

                firstpageType = 2;
                listType = new ArrayList<>();
                listType.add("销售");
                listType.add("库存");
                listType.add("会员");
                listType.add("考勤");
                list2 = new ArrayList<>();
                for (int i = 0; i < listType.size(); i++) {
                    List<String[]> li = new ArrayList<>();
                    if (i == 0) {
                        li.add(new String[]{"开单数", array[2]});
                        li.add(new String[]{"销售量", array[3]});
                        li.add(new String[]{"销售额", array[0]});
                        li.add(new String[]{"平均折扣", array[4]});
                        li.add(new String[]{"平均单价", array[5]});
                        li.add(new String[]{"SKC", array[6]});
                    } else if (i == 1) {
                        li.add(new String[]{"库存数", array[7]});
                        li.add(new String[]{"库存SKC", array[8]});
                        li.add(new String[]{"进货数", array[9]});
                        if (!TextUtils.isEmpty(rolepublic) && String.valueOf(rolepublic.charAt(0)).equals("1")) {
                            li.add(new String[]{"库存单价", array[10]});
                            li.add(new String[]{"库存金额", array[11]});
                        }
                    } else if (i == 2) {
                        li.add(new String[]{"新增会员", array[12]});
                        li.add(new String[]{"平均折扣", array[13]});
                        li.add(new String[]{"会员消费金额", array[14]});
                        li.add(new String[]{"会员消费占比", array[15]});
                        li.add(new String[]{"会员消费次数", array[16]});
                        li.add(new String[]{"会员活跃度", array[17]});
                    } else {
                        li.add(new String[]{"总出勤数", array[18]});
                        li.add(new String[]{"迟到人数", array[19]});
                        li.add(new String[]{"请假人数", array[20]});
                    }
                    list2.add(li);
                }
            }
        } else {
            if (!gLevelid.equals("0") && !gLevelid.equals("3") && !gLevelid.equals("4") && !gLevelid.equals("5") && !gLevelid.equals("6") && !gLevelid.equals("8")) {
                firstpageType = 1;
                listType = new ArrayList<>();
                listType.add("销售");
                listType.add("会员");
                list2 = new ArrayList<>();
                for (int i = 0; i < listType.size(); i++) {
                    List<String[]> li = new ArrayList<>();
                    if (i == 0) {
                        li.add(new String[]{"开单数", "0"});
                        li.add(new String[]{"销售量", "0"});
                        li.add(new String[]{"销售额", "0"});
                        li.add(new String[]{"平均折扣", "0"});
                        li.add(new String[]{"连带率", "0"});
                        li.add(new String[]{"连带金额", "0"});
                    } else if (i == 1) {
                        li.add(new String[]{"新增会员", "0"});
                        li.add(new String[]{"平均折扣", "0"});
                        li.add(new String[]{"会员消费金额", "0"});
                        li.add(new String[]{"会员消费占比", "0"});
                        li.add(new String[]{"会员消费次数", "0"});
                        li.add(new String[]{"会员活跃度", "0"});
                    }
                    list2.add(li);
                }
            } else {
                listManager1 = new ArrayList<>();
                listManagerHouse = new ArrayList<>();
                listManager3 = new ArrayList<>();
                firstpageType = 2;
                listType = new ArrayList<>();
                listType.add("销售");
                listType.add("库存");
                listType.add("会员");
                listType.add("考勤");
                list2 = new ArrayList<>();
                for (int i = 0; i < listType.size(); i++) {
                    List<String[]> li = new ArrayList<>();
                    if (i == 0) {
                        li.add(new String[]{"开单数", "0"});
                        li.add(new String[]{"销售量", "0"});
                        li.add(new String[]{"销售额", "0.00"});
                        li.add(new String[]{"平均折扣", "0.0"});
                        li.add(new String[]{"平均单价", "0"});
                        li.add(new String[]{"SKC", "0"});
                    } else if (i == 1) {
                        li.add(new String[]{"库存数", "0"});
                        li.add(new String[]{"库存SKC", "0"});
                        li.add(new String[]{"进货数", "0"});
                        if (!TextUtils.isEmpty(rolepublic) && String.valueOf(rolepublic.charAt(0)).equals("1")) {
                            li.add(new String[]{"库存单价", "0"});
                            li.add(new String[]{"库存金额", "0"});
                        }
                    } else if (i == 2) {
                        li.add(new String[]{"新增会员", "0"});
                        li.add(new String[]{"平均折扣", "0"});
                        li.add(new String[]{"会员消费金额", "0"});
                        li.add(new String[]{"会员消费占比", "0"});
                        li.add(new String[]{"会员消费次数", "0"});
                        li.add(new String[]{"会员活跃度", "0"});
                    } else {
                        li.add(new String[]{"总出勤数", "0"});
                        li.add(new String[]{"迟到人数", "0"});
                        li.add(new String[]{"请假人数", "0"});
                    }
                    list2.add(li);
                }
            }
        }
        // As in initView, the adapter is created only on the first build and is updated
        // afterwards.
        if (adapter == null) {
            adapter = new HomepageAdapter(getActivity(), listType, list2);
            lv_homepage.setAdapter(adapter);
        } else {
            adapter.onDateChanged(listType, list2, dateid);
        }
    }

    /**
     * Required by AbsListView.OnScrollListener; scroll state changes are not used.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * On every scroll callback, the result of AttachUtil.isAdapterViewAttach for the list is
     * forwarded to onTouchState, but only when a listener is set.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (changeListener != null) {
            changeListener.onTouchState(AttachUtil.isAdapterViewAttach(view));
        }
    }

    /**
     * Overrides the base fragment's lazy-load hook with no action, so loading happens through
     * initView, onDataChanged or MyTask.
     */
    @Override
    protected void lazyLoad() {
    }

    /**
     * Fetches the figures off the UI thread and returns them as a position-ordered array, or null;
     * onPostExecute then refills the groups on the UI thread.
     */
    class MyTask extends AsyncTask<Integer, Void, String[]> {
        /**
         * Holds the most recently sent listener bundle; a new Bundle is created for each
         * notification.
         */
        private Bundle bundle;

        /**
         * The loading dialog is dismissed first, whatever the result, so a failed request does not
         * leave it showing.
         */
        @Override
        protected void onPostExecute(String[] data) {
            super.onPostExecute(data);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Results that arrive after the fragment has been detached are dropped.
            if (FragmentDepot.this.isAdded()) {
                // A null result, from an error, a syserror reply or result <= 0, leaves the
                // current rows untouched.
                if (data != null) {

                    // The existing list objects are cleared and refilled in place, then passed to
                    // the adapter again.
                    listType.clear();
                    list2.clear();

                    if (firstpageType == 2) {
                        listType.add("销售");
                        listType.add("库存");
                        listType.add("会员");
                        listType.add("考勤");
                        for (int i = 0; i < listType.size(); i++) {
                            List<String[]> li = new ArrayList<>();
                            if (i == 0) {
                                // Positions match the 21-entry array built in doInBackground for
                                // firstpageType 2, the same order initView reads from the
                                // arguments.
                                li.add(new String[]{"开单数", data[2]});
                                li.add(new String[]{"销售量", data[3]});
                                li.add(new String[]{"销售额", data[0]});
                                li.add(new String[]{"平均折扣", data[4]});
                                li.add(new String[]{"平均单价", data[5]});
                                li.add(new String[]{"SKC", data[6]});
                            } else if (i == 1) {
                                li.add(new String[]{"库存数", data[7]});
                                li.add(new String[]{"库存SKC", data[8]});
                                li.add(new String[]{"进货数", data[9]});
                                if (!TextUtils.isEmpty(rolepublic) && String.valueOf(rolepublic.charAt(0)).equals("1")) {
                                    li.add(new String[]{"库存单价", data[10]});
                                    li.add(new String[]{"库存金额", data[11]});
                                }
                            } else if (i == 2) {
                                li.add(new String[]{"新增会员", data[12]});
                                li.add(new String[]{"平均折扣", data[13]});
                                li.add(new String[]{"会员消费金额", data[14]});
                                li.add(new String[]{"会员消费占比", data[15]});
                                li.add(new String[]{"会员消费次数", data[16]});
                                li.add(new String[]{"会员活跃度", data[17]});
                            } else {
                                li.add(new String[]{"总出勤数", data[18]});
                                li.add(new String[]{"迟到人数", data[19]});
                                li.add(new String[]{"请假人数", data[20]});
                            }
                            list2.add(li);
                            // This check runs once per group, inside the loop. On the first result
                            // isFirst turns false while handling group 0, so groups 1 to 3 each
                            // call onDataChanged2. On later results all four groups call it, each
                            // with data[0], data[1] and dateid.
                            if (!isFirst) {
                                if (changeListener != null) {
                                    bundle = new Bundle();
                                    bundle.putString("xsje", data[0]);
                                    bundle.putString("xsjhje", data[1]);
                                    bundle.putInt("dateid", dateid);
                                    changeListener.onDataChanged2(bundle, listManager1, listManagerHouse, listManager3);
                                }
                            } else {
                                isFirst = false;
                            }
                        }
                    } else if (firstpageType == 1) {
                        // Two-group results use the 13-entry order from doInBackground: sales at
                        // positions 0 and 2 to 6, members at 7 to 12.
                        listType.add("销售");
                        listType.add("会员");
                        for (int i = 0; i < listType.size(); i++) {
                            List<String[]> li = new ArrayList<>();
                            if (i == 0) {
                                li.add(new String[]{"开单数", data[2]});
                                li.add(new String[]{"销售量", data[3]});
                                li.add(new String[]{"销售额", data[0]});
                                li.add(new String[]{"平均折扣", data[4]});
                                li.add(new String[]{"连带率", data[5]});
                                li.add(new String[]{"连带金额", data[6]});
                            } else if (i == 1) {
                                li.add(new String[]{"新增会员", data[7]});
                                li.add(new String[]{"平均折扣", data[8]});
                                li.add(new String[]{"会员消费金额", data[9]});
                                li.add(new String[]{"会员消费占比", data[10]});
                                li.add(new String[]{"会员消费次数", data[11]});
                                li.add(new String[]{"会员活跃度", data[12]});
                            }
                            list2.add(li);
                            // The same per-group check as above, so the first result notifies once
                            // (for group 1) and later results notify twice through onDataChanged.
                            if (!isFirst) {
                                if (changeListener != null) {
                                    bundle = new Bundle();
                                    bundle.putString("xsje", data[0]);
                                    bundle.putString("xsjhje", data[1]);
                                    bundle.putInt("dateid", dateid);
                                    changeListener.onDataChanged(bundle);
                                }
                            } else {
                                isFirst = false;
                            }
                        }
                    }

                    // Without an adapter, the refilled lists are only stored until a later build
                    // creates one.
                    if (adapter != null) {
                        adapter.onDateChanged(listType, list2, dateid);
                    }
                }

            }
        }


        /**
         * Requests the totalfirstpage action with glevelid, houseid and dateid plus the string
         * from SingatureUtil.getSingature, and parses the JSON reply. Any failure returns null.
         */
        @Override
        protected String[] doInBackground(Integer... params) {
            // Shows the loading dialog by posting to the UI thread; getActivity() must still be
            // non-null when this runs.
            showProgressBar();
            String singature = SingatureUtil.getSingature("");
            String url = Constants.HOST + "action=totalfirstpage&glevelid=" + gLevelid + "&houseid=" + houseid + "&dateid=" + dateid + singature;
            String[] strs = null;
            try {
                URI uri = URI.create(url);
                String httpResult = HttpUtils.get(uri);
                JSONObject obj = new JSONObject(httpResult);
                final String mString = obj.toString();
                // The test looks for the text "syserror" anywhere in the serialized reply, then
                // shows that field's message in a prompt dialog and returns null.
                if (mString.contains("syserror")) {
                    final String syserror = obj.getString("syserror");
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowDialog.showPromptDialog(activity, accid, accname, syserror);
                            }
                        });
                    }
                } else {
                    // Only a positive "result" produces an array; zero or negative leaves strs
                    // null, so onPostExecute changes nothing.
                    int result = obj.getInt("result");
                    if (result > 0) {
                        // firstpageType was fixed by initView and decides both the JSON fields
                        // read and the length of the returned array.
                        if (firstpageType == 1) {
                            String XSNUM = obj.getString("XSNUM");
                            String XSAMT = obj.getString("XSAMT");
                            String XSCURR = obj.getString("XSCURR");
                            String DISCOUNT = obj.getString("DISCOUNT");
                            String LINKRATE = obj.getString("LINKRATE");
                            String NEWVIPNUM = obj.getString("NEWVIPNUM");
                            String VIPXSCURR = obj.getString("VIPXSCURR");
                            String VIPXSRATE = obj.getString("VIPXSRATE");
                            String VIPXSNUM = obj.getString("VIPXSNUM");
                            String VIPACTIVE = obj.getString("VIPACTIVE");
                            String XSJHCURR = obj.getString("XSJHCURR");
                            String JHWCRATE = obj.getString("JHWCRATE");
                            String LINKCURR = obj.getString("LINKCURR");
                            String VIPDISCOUNT = obj.getString("VIPDISCOUNT");
                            // Two-group order: 0 XSCURR, 1 XSJHCURR, 2 XSNUM, 3 XSAMT, 4 DISCOUNT,
                            // 5 LINKRATE, 6 LINKCURR, 7 NEWVIPNUM, 8 VIPDISCOUNT, 9 VIPXSCURR, 10
                            // VIPXSRATE, 11 VIPXSNUM, 12 VIPACTIVE. JHWCRATE is read but not
                            // stored.
                            strs = new String[13];
                            strs[0] = XSCURR;
                            strs[1] = XSJHCURR;
                            strs[2] = XSNUM;
                            strs[3] = XSAMT;
                            strs[4] = DISCOUNT;
                            strs[5] = LINKRATE;
                            strs[6] = LINKCURR;
                            strs[7] = NEWVIPNUM;
                            strs[8] = VIPDISCOUNT;
                            strs[9] = VIPXSCURR;
                            strs[10] = VIPXSRATE;
                            strs[11] = VIPXSNUM;
                            strs[12] = VIPACTIVE;

                        } else if (firstpageType == 2) {
                            String XSNUM = obj.getString("XSNUM");
                            String XSAMT = obj.getString("XSAMT");
                            String XSCURR = obj.getString("XSCURR");
                            String XSSKC = obj.getString("XSSKC");
                            String DISCOUNT = obj.getString("DISCOUNT");
                            String XSJHCURR = obj.getString("XSJHCURR");
                            String KCAMT = obj.getString("KCAMT");
                            String KCCURR = obj.getString("KCCURR");
                            String KCPRICE = obj.getString("KCPRICE");
                            String KCSKC = obj.getString("KCSKC");
                            String RKAMT = obj.getString("RKAMT");
                            String NEWVIPNUM = obj.getString("NEWVIPNUM");
                            String VIPDISCOUNT = obj.getString("VIPDISCOUNT");
                            String VIPXSCURR = obj.getString("VIPXSCURR");
                            String VIPXSRATE = obj.getString("VIPXSRATE");
                            String VIPXSNUM = obj.getString("VIPXSNUM");
                            String VIPACTIVE = obj.getString("VIPACTIVE");
                            String KQZSNUM = obj.getString("KQZSNUM");
                            String KQCDNUM = obj.getString("KQCDNUM");
                            String KQBJNUM = obj.getString("KQBJNUM");
                            String KQSJNUM = obj.getString("KQSJNUM");
                            String XSPRICE = obj.getString("XSPRICE");
                            // The ArithUtils.add2 result of KQSJNUM and KQBJNUM becomes position
                            // 20, the third attendance row.
                            String KQQJRS = ArithUtils.add2(KQSJNUM, KQBJNUM);
                            // All three arrays must be present; a missing key throws
                            // JSONException, which the catch below turns into the network toast.
                            JSONArray saleday7listJSONArray = obj.getJSONArray("saleday7list");
                            JSONArray housetop10listJSONArray = obj.getJSONArray("housetop10list");
                            JSONArray brandkclistJSONArray = obj.getJSONArray("brandkclist");
                            // Rows are appended without clearing first, so repeated runs
                            // accumulate rows unless onDataChanged or initView recreated the lists
                            // in between.
                            for (int i = 0; i < saleday7listJSONArray.length(); i++) {
                                JSONObject jsonObject = saleday7listJSONArray.getJSONObject(i);
                                String DATESTR = jsonObject.getString("DATESTR");
                                String AMOUNT = jsonObject.getString("AMOUNT");
                                String CURR = jsonObject.getString("CURR");
                                listManager1.add(new String[]{DATESTR, AMOUNT, CURR});
                            }
                            for (int i = 0; i < housetop10listJSONArray.length(); i++) {
                                JSONObject jsonObject = housetop10listJSONArray.getJSONObject(i);
                                String HOUSENAME = jsonObject.getString("HOUSENAME");
                                String AMOUNT = jsonObject.getString("AMOUNT");
                                String CURR = jsonObject.getString("CURR");
                                listManagerHouse.add(new String[]{HOUSENAME, AMOUNT, CURR});
                            }
                            for (int i = 0; i < brandkclistJSONArray.length(); i++) {
                                JSONObject jsonObject = brandkclistJSONArray.getJSONObject(i);
                                String BRANDNAME = jsonObject.getString("BRANDNAME");
                                String AMOUNT = jsonObject.getString("AMOUNT");
                                String SKC = jsonObject.getString("SKC");
                                listManager3.add(new String[]{BRANDNAME, AMOUNT, SKC});
                            }

                            // strs is assigned only after every field and list has been read, so a
                            // parse failure partway through still returns null. Rows already
                            // appended to the chart lists remain, however.
                            strs = new String[21];
                            // Positions 0 and 1 are the values sent in listener bundles as "xsje"
                            // and "xsjhje"; positions 2 to 20 feed the groups in display order.
                            strs[0] = XSCURR;
                            strs[1] = XSJHCURR;
                            strs[2] = XSNUM;
                            strs[3] = XSAMT;
                            strs[4] = DISCOUNT;
                            strs[5] = XSPRICE;
                            strs[6] = XSSKC;
                            strs[7] = KCAMT;
                            strs[8] = KCSKC;
                            strs[9] = RKAMT;
                            strs[10] = KCPRICE;
                            strs[11] = KCCURR;
                            strs[12] = NEWVIPNUM;
                            strs[13] = VIPDISCOUNT;
                            strs[14] = VIPXSCURR;
                            strs[15] = VIPXSRATE;
                            strs[16] = VIPXSNUM;
                            strs[17] = VIPACTIVE;
                            strs[18] = KQZSNUM;
                            strs[19] = KQCDNUM;
                            strs[20] = KQQJRS;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            return strs;
        }
    }

    /**
     * Posts to the UI thread because doInBackground calls this from a worker thread. A single
     * dialog is created lazily and reused, and a dialog already showing is left as it is.
     */
    public void showProgressBar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        return;
                    } else {
                        dialog.show();
                    }
                } else {
                    dialog = LoadingDialog.getLoadingDialog(getActivity());
                    dialog.show();
                }
            }
        });

    }

    /**
     * Only one listener is kept; a new call replaces the previous one, and a null listener turns
     * notifications off.
     */
    @Override
    protected void setOnChangeListener(OnChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Receives two-group results through onDataChanged, four-group results plus the three chart
     * lists through onDataChanged2, and the scroll-derived flag through onTouchState.
     */
    public interface OnChangeListener {
        void onDataChanged(Bundle bundle);

        void onDataChanged2(Bundle bundle, List<String[]> list1, List<String[]> list2, List<String[]> list3);

        void onTouchState(boolean state);
    }

}
