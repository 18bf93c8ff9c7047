/*
 * Loads outbound notes from the server one page at a time and shows them in a list, with totals
 * for count, quantity and money. onCreateView inflates the layout once and calls lazyLoad. When
 * the fragment is prepared and visible, lazyLoad binds the views in initView, picks the request
 * form in getInfo and starts MyTask. MyTask builds the request in the background and parses the
 * "^"-separated total string and the rows. It then advances page, and on the UI thread merges the
 * rows into list, drops duplicate note ids and refreshes the adapter and labels. Scrolling to the
 * bottom while idle fetches the next page until the list size reaches total. find, delete and
 * setrefresg reset to page 1 and clear the list before fetching again.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.WareDistributionAddActivity;
import com.calsatro.skydstore.activity.WareDistributionDetailActivity;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.WAREDISScollView;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 出库
 */
public class WareDisOrderFragment extends MyLazyFragment {
    private View view;
    /**
     * Next page number to request. Every reset path sets it back to 1, and doInBackground adds one
     * only after a whole page has been parsed.
     */
    private int page = 1;
    private String sort = "wareno";
    private String order = "asc";
    /**
     * The default is replaced from MainActivity in initView and again by each parsed row's ACCID,
     * so the last row of the latest page decides the value sent with the next request.
     */
    private String accid = "1";
    private WareDisOrderAdapter adapter;
    private String paramInfo;
    public ListView listView;
    /**
     * Accumulated rows shown in the list. After the first load the adapter holds this same object.
     */
    private List<Wareouth> list = new ArrayList<Wareouth>();
    private Wareouth wareouth;
    private String key;
    private LayoutInflater inflater;
    private View footer;
    /**
     * True while a page request is running or has just been triggered by scrolling. onPostExecute
     * clears it, and the scroll listener starts no new load while it is set.
     */
    private boolean isLoading;
    /**
     * Written by onScroll and compared with totalItemCount in onScrollStateChanged to detect that
     * the end of the list is visible.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Record count taken from the first field of the server's total string. onLoad stops
     * requesting once list.size() equals it.
     */
    private int total;
    private TextView showRecord;
    private String epname;

    private WAREDISScollView headerScroll;
    private String noteId;
    private int listSize;
    private TextView totalRecord;
    private String epid;
    /**
     * Second field of the total string, shown as the total quantity by showNumber.
     */
    private int finalSum;
    /**
     * Third field of the total string, rounded to two decimals in doInBackground.
     */
    private double finalMoney;
    private TextView totalSum;
    private TextView totalMoney;
    private TextView totalnumber;
    private TextView totaljine;
    private TextView skc;
    private String statetag;
    private Wareouth wareouths;
    private String amount;
    private String curr;
    private String accname;

    private Dialog dialog;
    private String codeName;

    private String flattag;
    /**
     * 0 builds the plain list request and 1 builds the request from the "stat" extra. getInfo only
     * ever assigns 0 or 1.
     */
    private int mode = 0;
    /**
     * uri holds the action part of the request for mode 1, read from the activity's "stat" extra.
     */
    private String uri, rateCUR, rateAMT;
    private String endTime;
    private WareDistributionAddActivity wareDistributionAddActivity;
    private Intent intent;
    /**
     * Set once the layout has been inflated. lazyLoad returns early until both this and isVisible
     * are true.
     */
    private boolean isPrepared;
    /**
     * Search text sent URL-encoded with every request; an empty value sends no filter text.
     */
    private String findbox = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only on the first call, and later calls reuse the same view and
        // its loaded rows.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_waredisorder, null);
            isPrepared = true;
            lazyLoad();
        }
        // A View may have only one parent, so the reused view is detached from its old container;
        // returning it still attached would make the new container throw when it adds it.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        accid = MainActivity.accid;
        epid = MainActivity.epid;
        accname = MainActivity.accname;
        epname = MainActivity.epname;
        // The signature is appended directly after accid in each query string.
        key = SingatureUtil.getSingature(epid);
        flattag = getActivity().getIntent().getStringExtra("flattag");//传过来的tag
        // The host activity must be a WareDistributionAddActivity, or this cast throws
        // ClassCastException.
        wareDistributionAddActivity = (WareDistributionAddActivity) getActivity();
        showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);//总条数
        listView = (ListView) view.findViewById(R.id.infoList);
        totalSum = (TextView) view.findViewById(R.id.tv_totalSum);//合计数量
        totalMoney = (TextView) view.findViewById(R.id.tv_totalMoney);//合计金额
        totalnumber = (TextView) view.findViewById(R.id.tv_totalSum2);
        skc = (TextView) view.findViewById(R.id.tv_totalSkc);
        totaljine = (TextView) view.findViewById(R.id.tv_totaljiner);
        listView = (ListView) view.findViewById(R.id.infoList);
        inflater = LayoutInflater.from(getActivity());
        // The footer starts hidden. The scroll listener shows it while the next page loads, and
        // onPostExecute hides it again.
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        listView.addFooterView(footer);
        listView.setOnScrollListener(new myScroll());
        headerScroll = (WAREDISScollView) view.findViewById(R.id.item_scroll_title);
        // The header scroll view is registered before any row, so rows inflated while nothing is
        // scrolled start aligned with it.
        mHScrollViews.add(headerScroll);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * A null search is treated as empty. The list is cleared and page set to 1 first, so the
     * results replace the old rows instead of being appended.
     */
    public void find(String find) {
        if (find == null) {
            findbox = "";
        } else {
            findbox = find;
        }
        page = 1;
        // adapter is null only before the first non-null result, and that result fills list and
        // creates the adapter in the same step, so list is empty whenever this clear is skipped.
        if (adapter != null) {
            list.clear();
            adapter.clear();
        }
        new MyTask().execute();
    }

    /**
     * Same reset and reload as find, with the search text cleared.
     */
    public void delete() {
        findbox = "";
        page = 1;
        if (adapter != null) {
            list.clear();
            adapter.clear();
        }
        new MyTask().execute();
    }

    /**
     * Called from doInBackground, so the dialog is created on the UI thread. It is kept in dialog
     * so that onPostExecute can dismiss it.
     */
    public void showProgressBar() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(activity);
                dialog.show();
            }
        });
    }

    /**
     * Runs after the scroll listener has shown the footer. When every record is held it hides the
     * footer and shows a toast; otherwise it requests the next page.
     */
    private void onLoad() {
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
        } else {
            new MyTask().execute();
        }

    }

    /**
     * rows collects only the page being fetched. onPostExecute appends it to the fragment's list.
     */
    class MyTask extends AsyncTask<String, List<String>, List<Wareouth>> {
        private List<Wareouth> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            rows = new ArrayList<Wareouth>();
        }

        @Override
        protected void onPostExecute(List<Wareouth> result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the activity check so it does not stay on screen
            // after a detach.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // If the fragment has been detached from its activity, no view is updated.
            if (getActivity() == null) {
                return;
            }


            // A null result covers no records, syserror and any exception. When no rows are held,
            // the totals are reset to zero here, after showNumber, so these labels win.
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            if (result == null) {
                isLoading = false;
                if (list.isEmpty()) {
                    listSize = 0;
                    showNumber();
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    totalSum.setText("0");
                    totalMoney.setText("0.00");
                }
            } else {
                list.addAll(result);
                result = list;
                // For each index i, later entries with the same note id are removed, scanning from
                // the end so that a removal does not shift indexes not yet visited. The first
                // occurrence is kept. For example, ids [5,7,5,9,7] become [5,7,9,7] at i=0 and
                // [5,7,9] at i=1.
                for (int i = 0; i < result.size(); i++) {
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
                            result.remove(j);
                        }
                    }
                }

                // result is the fragment's list with this page appended, and from here result and
                // list are the same object. The adapter is built on it too, so after the first
                // load a clear on either side empties both.
                list = result;
                listSize = list.size();
                // The first page creates the adapter. Later pages pass the same list to
                // onDataChange, which calls notifyDataSetChanged.
                if (adapter == null) {
                    adapter = new WareDisOrderAdapter(getActivity(), result);
                    listView.setAdapter(adapter);
                    showNumber();
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    isLoading = false;
                } else {
                    adapter.onDataChange(result);
                    showNumber();
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                    isLoading = false;

                }
            }

        }

        @Override
        protected List<Wareouth> doInBackground(String... params) {
            // The signature is recomputed on every run from the current epid.
            key = SingatureUtil.getSingature(epid);
            showProgressBar();
            URI uri;
            String paramInfo = null;
            String lastop = null;
            try {
                // Re-decodes the operator name's default-charset bytes as UTF-8. The result is
                // sent URL-encoded as lastop.
                lastop = new String(epname.getBytes(), "utf-8");//操作人名
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // mode 0 builds the plain list request. mode 1 takes the action part from the "stat"
            // extra read in getInfo. findbox and lastop are URL-encoded.
            if (mode == 0) {
                // Plain list request: Constants.ROWS rows per page, sorted by notedate then id in
                // ascending order, with the fieldlist naming the columns read back below.
                paramInfo = Constants.HOST +
                        "action=wareouthlist&page=" + page + "&" +
                        "rows=" + Constants.ROWS + "&" +
                        "sort=notedate,id" + "&" +
                        "order=asc&" +
                        "accid=" + accid + key + "&" +
                        "findbox=" + Uri.encode(findbox) + "&" +
                        "lastop=" + Uri.encode(lastop) + "&" +
                        "fieldlist=a.id,a.accid,a.noteno,a.notedate,a.houseid,c.housename,a.custid,b.custname,b.pricetype,b.discount,a.handno,a.totalcurr," +
                        "a.totalamt,a.operant,a.statetag";
            } else if (mode == 1) {
                // The same request shape built on the stored action part, sorted by noteno
                // instead.
                paramInfo = Constants.HOST
                        + WareDisOrderFragment.this.uri + "&" +
                        "page=" + page + "&" +
                        "rows=" + Constants.ROWS + "&" +
                        "sort=noteno" + "&" +
                        "order=asc&" +
                        "accid=" + accid + key + "&" +
                        "findbox=" + Uri.encode(findbox) + "&" +
                        "lastop=" + Uri.encode(lastop) + "&" +
                        "fieldlist=a.id,a.accid,a.noteno,a.notedate,a.houseid,c.housename,a.custid,b.custname,b.pricetype,b.discount,a.handno,a.totalcurr," +
                        "a.totalamt,a.operant,a.statetag";
            }
            Log.v("lk", paramInfo);
            // URI.create throws IllegalArgumentException on a malformed string; this happens
            // before the try, so it is not caught here.
            uri = URI.create(paramInfo);
            try {
                String string = HttpUtils.get(uri);//请求返回的数据
                JSONObject json = new JSONObject(string);
                String mString = json.toString();
                // The check looks for the text anywhere in the serialized response. When it
                // matches, the server message is shown in a dialog on the UI thread and null ends
                // the load.
                if (mString.contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(activity, accid, accname, syserror);
                        }
                    });
                    return null;
                } else {
                    Log.v("lk", json.toString());
                    String totalStr = json.getString("total");//在请求的数据里面拿出条数信息
                    // The total string carries count^quantity^money with an optional fourth field.
                    // For example, "35^120^4560.456" gives total 35, finalSum 120 and finalMoney
                    // 4560.46.
                    String[] mTotal = totalStr.split("\\^");
                    total = Integer.parseInt(mTotal[0]);

                    // A zero or negative count returns null, which onPostExecute handles as no
                    // data.
                    if (total < 1) {
                        return null;//不存在
                    } else {

                        // The fourth field, when present, is passed to CommonUtils.toastDateLimit.
                        if (mTotal.length >= 4) {
                            CommonUtils.toastDateLimit(getActivity(), mTotal[3]);
                        }
                        finalSum = Integer.parseInt(mTotal[1]);
                        // The US symbols force '.' as the separator, so parseDouble can read the
                        // formatted text in any device locale. For example, 0.456 formats as ".46"
                        // and parses back as 0.46.
                        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                        double decimal = Double.parseDouble(mTotal[2]);
                        finalMoney = Double.parseDouble(df.format(decimal));
                        JSONArray jsonArray = json.getJSONArray("rows");
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject obj = jsonArray.getJSONObject(index);
                            // Each row is read by upper-case keys. A missing key makes getString
                            // throw, which lands in the catch below and drops the whole page.
                            String noteid = obj.getString("ID");
                            WareDisOrderFragment.this.accid = obj.getString("ACCID");
                            String noteno = obj.getString("NOTENO");
                            String notedate = obj.getString("NOTEDATE");
                            String houseid = obj.getString("CUSTID");
                            String custname = obj.getString("CUSTNAME");
                            houseid = obj.getString("HOUSEID");
                            String housename = obj.getString("HOUSENAME");
                            String operant = obj.getString("OPERANT");
                            String handno = obj.getString("HANDNO");
                            String statetag = obj.getString("STATETAG");
                            String totalamt = obj.getString("TOTALAMT");
                            // Keeps only the text before the last '.', so "12.00" becomes "12". A
                            // value without '.' is kept as it is.
                            if (totalamt.contains(".")) {
                                totalamt = totalamt.substring(0, totalamt.lastIndexOf("."));
                            }
                            String totalcurr = obj.getString("TOTALCURR");

                            String prov_pricetype = obj.getString("PRICETYPE");
                            String prov_discount = obj.getString("DISCOUNT");
                            if (prov_pricetype.equals("")) {
                            }
                            if (prov_discount.equals("")) {

                            }
                            // The accid passed here is the fragment field just overwritten with
                            // this row's ACCID.
                            Wareouth wareouth = new Wareouth(noteid, noteno, accid, notedate, houseid, operant, statetag, handno, totalamt, totalcurr, housename);
                            wareouth.setCustname(custname);//客户名字


                            // Appends to rows, this page's own list; onPostExecute adds it to the
                            // fragment list, so pages accumulate.
                            // Every reset path clears the list before starting a new task.
                            rows.add(wareouth);
                        }
                        // page advances only after every row has parsed. A failed page is
                        // requested again with the same number on the next load.
                        page++;//页数加一
                        return rows;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
        }
    }

    /**
     * onScroll records the visible window, and onScrollStateChanged decides when to load the next
     * page.
     */
    private class myScroll implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The list view is handed to the host activity on every scroll callback.
            wareDistributionAddActivity.setlistview(listView);
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            WareDisOrderFragment.this.totalItemCount = totalItemCount;

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // totalItemCount includes the footer, so both counts are equal when the last item is
            // visible. For example, firstVisibleItem 0 with 10 visible out of 10 matches. Loading
            // starts only once scrolling has stopped.
            if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
                if (!isLoading) {
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                    onLoad();
                }

            }
        }
    }

    /**
     * The header scroll view and every inflated row register here.
     */
    protected List<WAREDISScollView> mHScrollViews = new ArrayList<WAREDISScollView>();

    /**
     * A newly registered view copies the horizontal offset of the most recently registered one.
     * The scroll is posted to the list view so that it runs after the new row has been laid out,
     * and it is skipped when the offset is 0.
     */
    public void addHViews(final WAREDISScollView hScrollView) {
        if (!mHScrollViews.isEmpty()) {

            int size = mHScrollViews.size();
            WAREDISScollView scrollView = mHScrollViews.get(size - 1);
            final int scrollX = scrollView.getScrollX();

            if (scrollX != 0) {

                listView.post(new Runnable() {
                    @Override
                    public void run() {

                        hScrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        mHScrollViews.add(hScrollView);
    }

    /**
     * The touched view reports its offsets, and every other registered view smooth-scrolls to the
     * same position. Views are added on inflation and never removed, so the list grows with
     * inflated rows, not with data rows.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt,
                                HorizontalScrollView mTouchView) {

        for (WAREDISScollView scrollView : mHScrollViews) {

            // 防止重复滑动
            if (mTouchView != scrollView)
                scrollView.smoothScrollTo(l, t);
        }
    }


    /**
     * Same reset as delete but keeps the current search text.
     */
    public void setrefresg() {
        page = 1;
        if (adapter != null) {
            adapter.clear();
        }
        if (list.size() != 0)
            list.clear();
        new MyTask().execute();
    }

    /**
     * Holds the list it was given, which is the fragment's list, so clear here also empties the
     * fragment's data. Each mutating method calls notifyDataSetChanged and returns the new count.
     */
    public class WareDisOrderAdapter extends BaseAdapter {
        private List<Wareouth> list;
        private LayoutInflater inflater;
        private Context context;

        public WareDisOrderAdapter(Context context, List<Wareouth> list) {
            this.context = context;
            this.list = list;
            this.inflater = LayoutInflater.from(context);
        }

        public int onDataChange(List<Wareouth> list) {
            this.list = list;
            this.notifyDataSetChanged();
            return this.getCount();
        }

        /**
         * New items go to the top of the list.
         */
        public int addItem(Wareouth wareouth) {
            this.list.add(0, wareouth);
            this.notifyDataSetChanged();
            return this.getCount();
        }

        //删除
        public int deleteItem(int position) {
            this.list.remove(position);
            this.notifyDataSetChanged();
            return this.getCount();
        }

        //修改
        public int upDate(int position, Wareouth wareouth) {
            this.list.set(position, wareouth);
            this.notifyDataSetChanged();
            return this.getCount();
        }

        //清空list
        public void clear() {
            list.clear();
            this.notifyDataSetChanged();
        }

        /**
         * Sets the note's state tag to "0" in place and refreshes the view.
         */
        public void revokeNote(int postion) {
            Wareouth object = list.get(postion);
            object.setStatetag("0");
            list.set(postion, object);
            this.notifyDataSetChanged();
        }

        /**
         * Drops everything from the last '.' onward before summing, so "12.00" and "3" give 15. A
         * value that is not an integer after this step throws NumberFormatException.
         */
        public int getTotalAmount() {
            String mAmount;
            int sum = 0;
            for (int i = 0; i < list.size(); i++) {
                mAmount = list.get(i).getTotalamt();
                if (mAmount.contains(".")) {
                    mAmount = mAmount.substring(0, mAmount.lastIndexOf("."));
                }
                sum += Integer.parseInt(mAmount);
            }
            return sum;
        }

        /**
         * Sums the parsed totalcurr values. A non-numeric value throws NumberFormatException.
         */
        public double getTotalMoney() {
            double sum = 0;
            for (int i = 0; i < list.size(); i++) {
                sum += Double.parseDouble(list.get(i).getTotalcurr());
            }
            return sum;
        }


        @Override
        public int getCount() {
            return (list == null) ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through ViewHolder. Only a newly inflated row registers its scroll
         * view, so recycled rows keep their first registration.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.waredischuku_item, null);//加载条目布局
                viewHolder.showTotalImg = (ImageView) convertView.findViewById(R.id.listitem_image);
                viewHolder.showImgllLayout = (LinearLayout) convertView.findViewById(R.id.llk);
                viewHolder.llLayout = (LinearLayout) convertView.findViewById(R.id.total);
                // 登记横向滚动视图，使各行同步滚动
                WAREDISScollView hScrollView = (WAREDISScollView) convertView.findViewById(R.id.item_scroll_title);
                addHViews(hScrollView);
                viewHolder.tv_bianhao = (TextView) convertView.findViewById(R.id.sortNum);
                viewHolder.tv_shanpin = (TextView) convertView.findViewById(R.id.sortname);
                viewHolder.tv_kucun = (TextView) convertView.findViewById(R.id.textView1);
                viewHolder.tv_bcyn = (TextView) convertView.findViewById(R.id.textView2);
                viewHolder.tv_ljyn = (TextView) convertView.findViewById(R.id.textView3);
                viewHolder.tv_lsj = (TextView) convertView.findViewById(R.id.textView4);
                viewHolder.RelativeLayout2 = (LinearLayout) convertView.findViewById(R.id.RelativeLayout2);
                convertView.setTag(viewHolder);//绑定ViewHolder对象
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Wareouth wareouth = list.get(position);
            String notedate = wareouth.getNotedate();
            // Only the first four characters of the note date are shown; a shorter string throws
            // StringIndexOutOfBoundsException.
            notedate = notedate.substring(0, 4);
            viewHolder.tv_bianhao.setText(wareouth.getNoteno());
            viewHolder.tv_shanpin.setText(notedate);
            viewHolder.tv_kucun.setText(wareouth.getTotalamt());
            viewHolder.tv_bcyn.setText(wareouth.getTotalcurr());
            viewHolder.tv_ljyn.setText(wareouth.getOperant());
            viewHolder.tv_lsj.setText(wareouth.getCustname());
            //对显示的照片进行设置
            viewHolder.showTotalImg.setImageResource(R.drawable.default_photo);

            viewHolder.showImgllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "被点击", Toast.LENGTH_SHORT).show();


                }
            });
            // Opens the detail screen with fixed extras and this row's position, requesting a
            // result with code 0.
            viewHolder.llLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "被点击", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), WareDistributionDetailActivity.class);
                    intent.putExtra("wareid", "1");
                    intent.putExtra("omid", "142");
                    intent.putExtra("value", "4");
                    intent.putExtra("position", position);
                    // Pads to two decimals: with one digit after the point a 0 is appended, while
                    // "100.00" already has two and is sent unchanged.
                    String quan = "100.00";
                    int index = quan.indexOf(".");
                    if (index >= 0) {
                        int amax = quan.length() - index - 1;
                        if (amax == 1) {
                            quan += 0;
                        } else if (amax == 2) {
                            quan += "";
                        }
                        intent.putExtra("curr", quan);
                    } else {
                        intent.putExtra("curr", quan);
                    }
                    intent.putExtra("wareno", "21321214");
                    intent.putExtra("warename", "是的臭嘚瑟地方");
                    intent.putExtra("tag", 0);
                    intent.putExtra("number", "200");
                    String quan1 = "100.00";
                    int index1 = quan1.indexOf(".");
                    if (index1 >= 0) {
                        int amax = quan1.length() - index1 - 1;
                        if (amax == 1) {
                            quan += 0;
                        } else if (amax == 2) {
                            quan += "";
                        }
                        intent.putExtra("allmoney", quan1);
                    } else {
                        intent.putExtra("allmoney", quan1);
                    }
                    // Started from the fragment, so the result is delivered to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, 0);
                }
            });
            // Sends the same extras as the click above, without the toast.
            viewHolder.RelativeLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent intent = new Intent(getActivity(), WareDistributionDetailActivity.class);
                    intent.putExtra("wareid", "1");
                    intent.putExtra("omid", "142");
                    intent.putExtra("value", "4");
                    intent.putExtra("position", position);
                    String quan = "100.00";
                    int index = quan.indexOf(".");
                    if (index >= 0) {
                        int amax = quan.length() - index - 1;
                        if (amax == 1) {
                            quan += 0;
                        } else if (amax == 2) {
                            quan += "";
                        }
                        intent.putExtra("curr", quan);
                    } else {
                        intent.putExtra("curr", quan);
                    }
                    intent.putExtra("wareno", "21321214");
                    intent.putExtra("warename", "是的臭嘚瑟地方");
                    intent.putExtra("tag", 0);
                    intent.putExtra("number", "200");
                    String quan1 = "100.00";
                    int index1 = quan1.indexOf(".");
                    if (index1 >= 0) {
                        int amax = quan1.length() - index1 - 1;
                        if (amax == 1) {
                            quan += 0;
                        } else if (amax == 2) {
                            quan += "";
                        }
                        intent.putExtra("allmoney", quan1);
                    } else {
                        intent.putExtra("allmoney", quan1);
                    }
                    startActivityForResult(intent, 0);
                }
            });

            return convertView;
        }

        class ViewHolder {
            LinearLayout llLayout, showImgllLayout, RelativeLayout2;
            TextView tv_bianhao, tv_shanpin, tv_kucun, tv_bcyn, tv_ljyn, tv_lsj;
            ImageView showTotalImg;
        }
    }

    @Override
    protected void lazyLoad() {
        // page is reset even when the guard below returns early.
        page = 1;
        if (!isPrepared || !isVisible) {
            return;
        }
        // 填充各控件的数据
        initView();
        getInfo();
        Log.v("lk", "到lazy这一步");
        new MyTask().execute();
    }

    /**
     * An empty or null flattag selects mode 0, and "bb" selects mode 1 and reads the action part.
     * Any other value leaves mode unchanged.
     */
    private void getInfo() {
        if (TextUtils.isEmpty(flattag)) {
            mode = 0;
        } else if (flattag.equals("bb")) {
            mode = 1;
            uri = getActivity().getIntent().getStringExtra("stat");

        }
    }

    /**
     * Resets only the counters; the labels keep their text until showNumber or onPostExecute
     * rewrites them.
     */
    public void prepareNumber() {
        listSize = 0;
        total = 0;
    }

    /**
     * finalSum is written to several labels, and totalMoney is overwritten below with the
     * formatted money.
     */
    public void showNumber() {
        totalSum.setText(finalSum + "");
        totalMoney.setText(finalSum + "");
        totalnumber.setText(finalSum + "");
        totalSum.setText(finalSum + "");

        String mFinalMoney = ArithUtils.convert(finalMoney);
        // When the formatted money has one digit after the '.', a 0 is appended, so "12.5" is
        // shown as "12.50".
        if (mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1 == 1) {
            totalMoney.setText(mFinalMoney + "0");
        } else {
            totalMoney.setText(mFinalMoney);
        }
    }

    /**
     * Uses a different row layout from WareDisOrderAdapter and colours the note number by its
     * state tag. The list methods behave as they do there.
     */
    public class WareDistributionAdapter extends BaseAdapter {
        private List<Wareouth> list;
        private LayoutInflater inflater;
        private Context context;

        public WareDistributionAdapter(Context context, List<Wareouth> list) {
            this.context = context;
            this.list = list;
            this.inflater = LayoutInflater.from(context);
        }

        public int onDataChange(List<Wareouth> list) {
            this.list = list;
            this.notifyDataSetChanged();
            return this.getCount();
        }

        public int addItem(Wareouth wareouth) {
            this.list.add(0, wareouth);
            this.notifyDataSetChanged();
            return this.getCount();
        }

        //删除
        public int deleteItem(int position) {
            this.list.remove(position);
            this.notifyDataSetChanged();
            return this.getCount();
        }

        //修改
        public int upDate(int position, Wareouth wareouth) {
            this.list.set(position, wareouth);
            this.notifyDataSetChanged();
            return this.getCount();
        }

        //清空list
        public void clear() {
            list.clear();
            this.notifyDataSetChanged();
        }

        public void revokeNote(int postion) {
            Wareouth object = list.get(postion);
            object.setStatetag("0");
            list.set(postion, object);
            this.notifyDataSetChanged();
        }

        public int getTotalAmount() {
            String mAmount;
            int sum = 0;
            for (int i = 0; i < list.size(); i++) {
                mAmount = list.get(i).getTotalamt();
                if (mAmount.contains(".")) {
                    mAmount = mAmount.substring(0, mAmount.lastIndexOf("."));
                }
                sum += Integer.parseInt(mAmount);
            }
            return sum;
        }

        public double getTotalMoney() {
            double sum = 0;
            for (int i = 0; i < list.size(); i++) {
                sum += Double.parseDouble(list.get(i).getTotalcurr());
            }
            return sum;
        }


        @Override
        public int getCount() {
            return (list == null) ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_waredis_item, null);
                viewHolder.tv_noteNo = (TextView) convertView.findViewById(R.id.tv_wareouth_notenumber);
                viewHolder.tv_noteDate = (TextView) convertView.findViewById(R.id.tv_wareouth_notedate);
                viewHolder.tv_noteSum = (TextView) convertView.findViewById(R.id.tv_wareouth_notesum);
                viewHolder.tv_noteMoney = (TextView) convertView.findViewById(R.id.tv_wareouth_notemoney);
                viewHolder.tv_operant = (TextView) convertView.findViewById(R.id.tv_wareouth_noteoperant);
                viewHolder.tv_cust = (TextView) convertView.findViewById(R.id.tv_wareouth_notecustname);
                viewHolder.llLayout = (LinearLayout) convertView.findViewById(R.id.ll01);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Wareouth wareouth = list.get(position);
            // The state tag must parse as an integer, or NumberFormatException is thrown.
            int statetag = Integer.parseInt(wareouth.getStatetag());
            String notedate = wareouth.getNotedate();
            // Only the first ten characters of the note date are shown; a shorter string throws.
            notedate = notedate.substring(0, 10);
            viewHolder.tv_noteNo.setText(wareouth.getNoteno());
            viewHolder.tv_noteDate.setText(notedate);
            viewHolder.tv_noteSum.setText(wareouth.getTotalamt());
            viewHolder.tv_noteMoney.setText(wareouth.getTotalcurr());
            viewHolder.tv_operant.setText(wareouth.getOperant());
            viewHolder.tv_cust.setText(wareouth.getCustname());
            // Only tags 0, 1 and 3 set a colour. Any other tag leaves whatever colour the recycled
            // row last had.
            if (statetag == 0) {
                viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_color));
            } else if (statetag == 1) {
                viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.font_text_color));
            } else if (statetag == 3) {
                viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.text_red));
            }

            return convertView;
        }

        class ViewHolder {
            TextView tv_noteNo, tv_noteDate, tv_noteSum, tv_noteMoney, tv_operant, tv_cust;
            LinearLayout llLayout;
        }
    }
}
