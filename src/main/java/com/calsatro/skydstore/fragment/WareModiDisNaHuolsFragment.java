/*
 * Lazily loads pages of note records for one customer from the server's findwareouth action and
 * shows them in a list whose columns scroll sideways in step. Every load goes through MyTask:
 * doInBackground builds the request from page, mode, custid, findbox and uri, parses the JSON into
 * Wareouth objects and advances page. Then onPostExecute merges them into list, drops repeated
 * note ids and hands the result to WareDisNaHuolsAdapter. The public setters let outside code
 * change the customer, the search text or the filter; most of them reset page to 1 and clear list
 * first. Stopping a scroll at the list end fetches the next page until list holds total records.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.NoteDetailsActivity;
import com.calsatro.skydstore.activity.WareDistributionModiActivity;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.WAREMODIDISScollView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*调拨历史单据（调拨）*/
public class WareModiDisNaHuolsFragment extends MyLazyFragment {
    /**
     * Root view cached after the first inflate, so later onCreateView calls return the same view
     * and keep the loaded rows.
     */
    private View view;

    private TextView showRecord, totalRecord;// 显示当前记录数和总记录数
    private LayoutInflater inflater;
    private Dialog dialog;
    /**
     * True while a page request is running or a scroll-triggered load has begun;
     * onScrollStateChanged starts no new load while it is set.
     */
    private boolean isLoading;
    /**
     * Filled by onScroll and compared in onScrollStateChanged to detect the list end; the footer
     * is included in both counts.
     */
    private int lastVisibleItem, totalItemCount;
    private View footer;

    /**
     * Set once the view is inflated; lazyLoad does nothing until this is true and the fragment is
     * visible.
     */
    private boolean isPrepared;

    private WareDisNaHuolsAdapter adapter;
    private Intent intent;
    // 标题
    protected List<WAREMODIDISScollView> mHScrollViews = new ArrayList<WAREMODIDISScollView>();
    private WAREMODIDISScollView headerScroll;
    /**
     * 请求的页码
     */
    private int page = 1;
    private int listSize;
    /**
     * Record count reported by the server in the latest response; onLoad compares list.size()
     * against it.
     */
    private int total;

    /**
     * Filter text inserted right after the action name when mode is 1; set by getUrl and
     * rereshUrl.
     */
    private String uri;
    private String sort = "wareno";// 排序
    private String order = "asc";// 正序
    private String accid = "1";
    private String epname;
    private String accname;
    private String epid;
    private String key;
    private String codeName;
    private List<Wareouth> list = new ArrayList<Wareouth>();

    public ListView listView;
    // 商品调拨
    private WareDistributionModiActivity WareDistributionModiActivity;
    private String flattag;
    /**
     * 0 builds the request with accid and no filter; 1 inserts uri and leaves accid out.
     */
    private int mode = 0;

    /**
     * Search text sent URL-encoded with every request; an empty string sends an empty findbox
     * parameter.
     */
    private String findbox = "";// 模糊查询

    /**
     * Sent as the custid parameter on every request until getcustid, getcustid2 or refreshDate
     * replaces it.
     */
    private String custid="77777";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate and start the first lazy load only once; later calls reuse this view with its
        // adapter and rows.
        if (view == null) {
            view = inflater
                    .inflate(R.layout.fragment_waremodidisyina, null);
            isPrepared = true;
            lazyLoad();
        }
        // A view can have only one parent, so the cached view is detached from its previous
        // container; returning it while still attached makes the framework throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Reads the account and enterprise values from MainActivity's static fields and computes the
     * signature key, so it must run before the first request; lazyLoad calls it right before
     * starting MyTask.
     */
    private void initView() {
        accid = MainActivity.accid;
        epid = MainActivity.epid;
        accname = MainActivity.accname;
        epname = MainActivity.epname;
        key = SingatureUtil.getSingature(epid);
        // 获取flagtag值
        flattag = getActivity().getIntent().getStringExtra("flattag");

        WareDistributionModiActivity = (WareDistributionModiActivity) getActivity();
        showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
        listView = (ListView) view.findViewById(R.id.infoList);


        inflater = LayoutInflater.from(getActivity());
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);

        // The footer counts as a list item, so totalItemCount seen in onScroll is the row count
        // plus one.
        listView.addFooterView(footer);

        listView.setOnScrollListener(new myScroll());
        // 水平滚动：
        headerScroll = (WAREMODIDISScollView) view.findViewById(R.id.item_scroll_title);
        // The header goes first into mHScrollViews, so every row inflated later copies its
        // horizontal offset through addHViews.
        mHScrollViews.add(headerScroll);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /*查找功能*/
    public void find(String find) {
        // A null search is stored as an empty string, so Uri.encode in doInBackground always gets
        // a value.
        if (find == null) {
            findbox = "";
        } else {
            findbox = find;
        }
        // Restart from page 1; rows are cleared only when an adapter exists, since before the
        // first load nothing is shown.
        page = 1;
        if (adapter != null) {
            list.clear();
            adapter.clear();
        }
        MyTask myTask = new MyTask();
        myTask.execute();
    }

    /*清除查询条件并重新加载*/
    public void delete() {
        // Same reset and reload as find with empty search text; mode and uri keep their current
        // values.
        findbox = "";
        page = 1;
        if (adapter != null) {
            list.clear();
            adapter.clear();
        }
        MyTask myTask = new MyTask();
        myTask.execute();
    }

    /**
     * 主线程提示
     */
    public void showProgressBar() {
        // Called from doInBackground on the worker thread, so the dialog is built and shown on the
        // UI thread; onPostExecute dismisses it and nulls the field.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog
                        .getLoadingDialog(getActivity());
                dialog.show();
            }
        });
    }

    //滑到底部进行判断,数据已全部加载则隐藏footer并提示，否则继续加载
    private void onLoad() {
        // Example: total 45 with 40 rows loaded is not equal, so a new task fetches the page that
        // page now points to.
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
        } else {
            MyTask myTask = new MyTask();
            myTask.execute();
        }
    }

    //滚动到底部事件
    private class myScroll implements AbsListView.OnScrollListener {

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            //当有滚动条滚动的时候给父集的撞见赋值，使用setlistview（）；
            WareDistributionModiActivity.setlistview(listView);
            // Example: first visible 15 with 6 visible gives 21; with 20 rows plus the footer
            // totalItemCount is also 21, so the end has been reached.
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            WareModiDisNaHuolsFragment.this.totalItemCount = totalItemCount;
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A load starts only when scrolling stops at the end and no request is running;
            // isLoading is set before the task so repeated idle events start nothing more.
            if (totalItemCount == lastVisibleItem
                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && !isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }

    }

    @Override
    protected void lazyLoad() {
        page = 1;
        // isVisible is inherited; initView and the first request run only when the view exists and
        // the fragment is shown.
        if (!isPrepared || !isVisible) {
            return;
        } else {
            initView();
            Log.v("lk","到lazy这一步");
            MyTask myTask = new MyTask();
            myTask.execute();
        }
    }

    /**
     * One server request per execute; rows collects the records of that page only.
     */
    class MyTask extends AsyncTask<String, List<String>, List<Wareouth>> {
        private List<Wareouth> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // isLoading is set here and onPostExecute clears it. The rows are added to this page's
            // own list, not to the one the adapter holds.
            isLoading = true;
            rows = new ArrayList<Wareouth>();
        }

        @Override
        protected void onPostExecute(List<Wareouth> result) {
            super.onPostExecute(result);

            // The loading dialog is closed even when the fragment is no longer attached.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // The views updated below belong to the activity, so a result arriving after detaching
            // is dropped.
            if (getActivity() == null) {
                return;
            }
            Log.v("lk","他的客户mmid"+custid);
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            // Null means a server error, a failed request or zero total; the counters are
            // refreshed only when no rows are shown.
            if (result == null) {
                isLoading = false;
                if (list.isEmpty()) {
                    listSize = 0;
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                }
            } else {
                list.addAll(result);
                result = list;
                // 去掉单据ID重复的记录
                for (int i = 0; i < result.size(); i++) {
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getNoteid()
                                .equals(result.get(j).getNoteid())) {
                            result.remove(j);
                        }
                    }
                }
                // From here on, list and the adapter hold the same object. Later pages are
                // appended to list above, so each result carries every page loaded so far,
                // not just the newest one.
                list = result;
                listSize = list.size();
                // The first successful load creates and attaches the adapter; later loads only
                // give it the merged list and refresh the counters.
                if (adapter == null) {
                    adapter = new WareDisNaHuolsAdapter(getActivity(),
                            result);
                    listView.setAdapter(adapter);
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    isLoading=false;
                } else {
                    adapter.onDataChange(result);
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    isLoading = false;
                }

            }
        }

        @Override
        protected List<Wareouth> doInBackground(String... params) {
            // The signature is recomputed from epid for every request.
            key = SingatureUtil.getSingature(epid);
            showProgressBar();
            String path = null;
            if (mode == 0) {
                // key is appended as it stands, with no separator added here; findbox is encoded,
                // so a space becomes %20.
                path = Constants.HOST + "action=findwareouth&page="
                        + page + "&rows=" + Constants.ROWS + "&custid="+custid+"&accid="+accid + key + "&findbox="+Uri.encode(findbox);
            }else if(mode == 1){

                path = Constants.HOST + "action=findwareouth" + uri + "&page="
                        + page + "&rows=" + Constants.ROWS + "&custid="+custid+key + "&findbox="+Uri.encode(findbox);
            }
            Log.v("lk",path);

            // From here the local uri hides the uri field for the rest of the method.
            URI uri = URI.create(path);
            try {
                String json = HttpUtils.get(uri);
                JSONObject jsonObject = new JSONObject(json);
                String string = jsonObject.toString();

                // The text is looked for anywhere in the serialized response; the server message
                // is shown in a prompt dialog on the UI thread and null keeps the rows already
                // listed.
                if (string.contains("syserror")) {

                    final String syserror = jsonObject.getString("syserror");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(activity,
                                    accid, accname, syserror);
                        }
                    });

                    return null;

                } else {
                    Log.v("lk",jsonObject.toString());
                    // total is overwritten on each response and reused by onLoad and the record
                    // counters.
                    total = jsonObject.getInt("total");

                    // page advances only when the server reports records, so the next request asks
                    // for the following page; a total of 0 falls through to the final null.
                    if (total >= 1) {
                        page++;
                        JSONArray arr = jsonObject.getJSONArray("rows");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            // Each field is read with getString, so a row missing any of these
                            // keys throws and lands in the catch below.
                            String id = obj.getString("ID");

                            String notedate = obj.getString("NOTEDATE");
                            String noteno = obj.getString("NOTENO");
                            String notetype = obj
                                    .getString("NOTETYPE");
                            String totalamt = obj.getString("TOTALAMT");
                            String totalcurr = obj.getString("TOTALCURR");

                            String operant = obj.getString("OPERANT");
                            String notename = obj.getString("NOTENAME");
                            String curetail = obj.getString("ROWNUMBER");

                            Wareouth wareouth = new Wareouth(id,
                                    notedate, noteno, notetype, totalamt, totalcurr,operant ,curetail);
                            wareouth.setNtid(notename);
                            // This appends to rows, this page's own list; onPostExecute adds it
                            // to the fragment-level list, which accumulates across pages.
                            rows.add(wareouth);
                        }
                        return rows;
                    }
                }
            } catch (Exception e) {
                // Any failure, including malformed JSON or a missing field, shows the same network
                // message and returns null.
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }

            return null;


        }


    }

    /**
     * Holds a reference to the list it receives, not a copy; after the first load that is the
     * fragment's list, so clear here empties it too.
     */
    public class WareDisNaHuolsAdapter extends BaseAdapter {
        private Context context;
        private List<Wareouth> list;
        private LayoutInflater inflater;

        public WareDisNaHuolsAdapter(Context context,
                                     List<Wareouth> list) {
            super();
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Swaps in the new list reference, redraws and returns the new count.
         */
        public int onDataChange(List<Wareouth> list) {
            this.list = list;
            this.notifyDataSetChanged();
            return getCount();
        }

        /**
         * New items go to the top of the list.
         */
        public int addItem(Wareouth customHelper) {
            list.add(0, customHelper);
            this.notifyDataSetChanged();
            return getCount();
        }

        // 删除
        public int deleteItem(int postion) {
            list.remove(postion);
            this.notifyDataSetChanged();
            return getCount();
        }

        // 更新
        public int upDate(int postion, Wareouth customHelper) {
            list.set(postion, customHelper);
            this.notifyDataSetChanged();
            return getCount();
        }

        public void clear() {
            list.clear();
            this.notifyDataSetChanged();
        }

        /**
         * Sets statetag to "0", which getView then shows in the muted zero color through
         * checkStrAndSetTxt.
         */
        public void revokeNote(int postion) {
            Wareouth note = list.get(postion);
            note.setStatetag("0");
            list.set(postion, note);
            this.notifyDataSetChanged();
        }

        // 返回总共多少折算数量
        public int getTotalAmount() {
            // Cuts each amount at its last dot without rounding, e.g. "12.9" counts as 12; a
            // non-numeric amount throws NumberFormatException.
            int num = 0;
            for (int i = 0; i < list.size(); i++) {
                String mAmount = list.get(i).getTotalamt();
                if (mAmount.contains(".")) {
                    int pos = mAmount.lastIndexOf(".");
                    mAmount = mAmount.substring(0, pos);
                }
                int amount = Integer.parseInt(mAmount);
                num += amount;
            }
            return num;
        }

        // 返回总共多少钱
        public double getTotalMoney() {
            double num = 0;
            for (int i = 0; i < list.size(); i++) {
                // Adds each totalcurr as a double, e.g. "10.5" and "2.25" give 12.75.
                double money = Double.parseDouble(list.get(i).getTotalcurr());
                num += money;
            }
            return num;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the row position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Only freshly inflated rows register their scroll view; recycled rows are already in
            // mHScrollViews.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.waremodidishistory_item, null);
                addHViews((WAREMODIDISScollView)convertView.findViewById(R.id.item_scroll_title));

                // 条目号码
                viewHolder.tv_bianhao = (TextView) convertView
                        .findViewById(R.id.sortNum);
                viewHolder.tv_kucun = (TextView) convertView
                        .findViewById(R.id.textView1);
                viewHolder.tv_bcyn = (TextView) convertView
                        .findViewById(R.id.textView2);
                viewHolder.tv_ljyn = (TextView) convertView
                        .findViewById(R.id.textView3);
                viewHolder.tv_lsj = (TextView) convertView
                        .findViewById(R.id.textView4);
                viewHolder.RelativeLayout2 = (LinearLayout) convertView
                        .findViewById(R.id.RelativeLayout2);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Wareouth wareouth = list.get(position);

            // noteno must have at least 10 characters: characters 0 to 3 go on the first line and
            // 5 to 9 on the second, with character 4 skipped, e.g. "ABCDXEFGHIJ" shows "ABCD" and
            // "EFGHI".
            String str = wareouth.getNoteno();
            String  notedate = str.substring(0, 4);
            viewHolder.tv_kucun.setText(notedate +"\r\n"+str.substring(5, 10));
            // notedate is split after its ninth character; a shorter value throws
            // StringIndexOutOfBoundsException.
            String 	danjudata = wareouth.getNotedate();
            String	danjuString = danjudata.substring(0,9);
            viewHolder.tv_bianhao.setText(danjuString +"\r\n"+ danjudata.substring(9, danjudata.length()));
            viewHolder.tv_bcyn.setText(wareouth.getNtid());
            // statetag is shown with any fraction cut off by getIntMoney.
            checkStrAndSetTxt(viewHolder.tv_ljyn, getIntMoney(wareouth.getStatetag()));

            checkStrAndSetTxt(viewHolder.tv_lsj, wareouth.getTotalamt());
            // 跳转到单据详情界面
            viewHolder.tv_bianhao
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The extra named noteno carries the record's notedate and noteType
                            // carries its operant; the row click below sends the same two extras.
                            String noteno = wareouth
                                    .getNotedate();
                            String noteType = wareouth.getOperant();

                            intent = new Intent();
                            intent.setClass(getActivity(),
                                    NoteDetailsActivity.class);

                            intent.putExtra("noteno", noteno);
                            intent.putExtra("noteType", noteType);
                            startActivity(intent);
                        }
                    });
            viewHolder.RelativeLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String noteno = wareouth
                            .getNotedate();
                    String noteType = wareouth.getOperant();

                    intent = new Intent();
                    intent.setClass(getActivity(),
                            NoteDetailsActivity.class);

                    intent.putExtra("noteno", noteno);
                    intent.putExtra("noteType", noteType);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView tv_bianhao, tv_kucun, tv_bcyn,tv_ljyn, tv_lsj;
            LinearLayout RelativeLayout2;

        }
    }

    /**
     * 添加要同步的HScrollView
     *
     * @param hScrollView
     */
    public void addHViews(final WAREMODIDISScollView hScrollView) {
        // A new view copies the offset of the last registered one; the scroll is posted to
        // listView so it runs after the new row is laid out, e.g. a header at 120 pixels moves the
        // new row to 120.
        if (!mHScrollViews.isEmpty()) {
            int size =mHScrollViews.size();
            WAREMODIDISScollView scrollView = mHScrollViews.get(size - 1);
            final int scrollPos = scrollView.getScrollX();
            // A zero offset needs no scroll, since a new view already starts at 0.
            if (scrollPos != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollPos, 0);
                    }
                });
            }
        }
        mHScrollViews.add(hScrollView);
    }

    /**
     * 当有触摸事件的时候同步
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt, HorizontalScrollView mTouchView) {
        // Moves every registered view except the one being touched, which is already at that
        // offset.
        for (WAREMODIDISScollView scrollView : mHScrollViews) {
            if (mTouchView != scrollView){
                scrollView.smoothScrollTo(l, t);

            }
        }
    }

    private void checkStrAndSetTxt(TextView tv, String str) {

        // The first call stores the view's own colors in its tag, so a recycled view recolored for
        // a zero value gets its normal color back.
        if (tv.getTag() == null) {
            tv.setTag(tv.getTextColors());
        }
        // Only "0" and "0.00" after trimming count as zero; "0.0" keeps the normal color, and str
        // must not be null.
        if (!(str.toString().trim().equals("0.00") || str.toString().trim()
                .equals("0"))) {
            tv.setTextColor((ColorStateList) tv.getTag());
            tv.setText(str);
        } else {
            tv.setTextColor(getResources().getColor(R.color.common_underline));
            tv.setText(str);
        }
    }

    /**
     * 去掉字符串金额的小数部分
     */
    private String getIntMoney(String moneyStr) {
        // Cuts at the first dot only when it is not the first character, e.g. "12.50" gives "12"
        // while ".5" stays ".5".
        if (moneyStr.indexOf(".") > 0) {

            String newMoney = moneyStr.substring(0, moneyStr.indexOf("."));

            return newMoney;
        } else {
            return moneyStr;
        }
    }
    /*子碎片选择客户*/
    public void getcustid(String custmid) {
        // Switches customer and reloads from page 1, keeping the current mode and search text.
        page=1;
        custid = custmid;
        if(adapter != null) {
            list.clear();
            adapter.clear();
        }
        new MyTask().execute();
    }

    /*接收父碎片客户id供查询使用*/
    public void getcustid2(String custmid) {
        // Only stores the customer id; the next request started by another method uses it.
        custid = custmid;
        Log.v("lk", "他的客户id"+custid);
    }
/*接口回调重置数据*/
    public void refreshDate(String custmid){
        // Resets only when an adapter exists; without one even custid stays unchanged, and no
        // request is started.
        if(adapter != null) {
            custid = custmid;
            page = 1;
            list.clear();
            mode = 0;
            adapter.clear();
        }
    }

    /*接收父碎片过滤的商品信息*/
    public void getUrl(String url,int mode){
        // Stores the filter and mode without fetching; a null url leaves everything unchanged.
        if(url!=null) {
            uri = url;
            this.mode = mode;
            page = 1;

        }
    }
    /*重新发起服务器访问请求*/
    public void rereshUrl(String url){
        // Switches to mode 1 with the new filter, but fetches only when an adapter exists, that is
        // after a first load.
        if(url!=null){
            uri=url;
            if (adapter!=null) {
                page = 1;
                adapter.clear();
                list.clear();
                mode = 1;
                new MyTask().execute();
            }

        }
    }
    /*清除模式*/
    public void getdate() {
        // Always starts a request; mode returns to 0 only when an adapter exists.
        page=1;
        if(adapter!=null){
            list.clear();
            adapter.clear();
            mode =0;

        }
        new MyTask().execute();
    }
    public void getdate2() {
        // Same reset as getdate but starts no request.
        page=1;
        if(adapter!=null){
            list.clear();
            adapter.clear();
            mode =0;
        }
    }
}
