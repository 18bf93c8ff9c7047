/*
 * Fetches paged summary rows for one note number from the server's warepeimsumlist action and
 * lists them, with each row scrolling sideways in step with a header. The totals from the server
 * are shown alongside a balance supplied by the host activity. MyTask builds the request from
 * page, noteno, findbox and either accid (mode 0) or a caller-supplied query string (mode 1), and
 * parses the reply in the background. It then appends the rows to the shared list and refreshes
 * the adapter and the total fields on the UI thread. The public reset methods set page to 1 and
 * clear the list before starting a new task, and the scroll listener asks for the next page. Row
 * taps and barcode scans open a detail screen for a result; result codes 41 or 52 reload the list.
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

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.OrderMeetImageActivity;
import com.calsatro.skydstore.activity.WareDistributionAddActivity;
import com.calsatro.skydstore.activity.WareDistributionDetailActivity;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.WAREDISScollView;

import java.net.URI;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配货出库 ---已选
 */

public class WareDisYiNaFragment extends MyLazyFragment {

    /**
     * Root view, inflated once and reused, so later onCreateView calls return the same tree.
     */
    private View view;
    /**
     * Set by myScroll.onScroll as the index just past the last visible row; onScrollStateChanged
     * compares it with totalItemCount.
     */
    private int lastVisibleItem;
    public ListView listView;
    private Dialog dialog;
    /**
     * Record count from the first part of the server's "total" field; onLoad stops paging once the
     * list size reaches it.
     */
    private int total;
    private int totalItemCount;
    private int listSize;
    /**
     * Set in onPreExecute and by the scroll listener, cleared in onPostExecute; while true,
     * further scroll-triggered loads are ignored.
     */
    private boolean isLoading;
    /**
     * Next page to request. Resets put it back to 1, and doInBackground advances it only after a
     * reply with a positive total.
     */
    private int page = 1;
    private String sort = "wareno";
    private String order = "asc";
    /**
     * Default that initView replaces with MainActivity.accid.
     */
    private String accid = "1";
    private String epid;
    private String accname;
    private String epname;

    /**
     * Signature from SingatureUtil, appended as-is to request URLs after the other parameters.
     */
    private String key;
    private TextView showRecord, totalRecord, totalSum, totalMoney;
    /**
     * Second part of the "total" field, shown by showNumber and returned by getnumber.
     */
    private int finalSum;
    /**
     * Third part of the "total" field, rounded to two decimals; showNumber adds it to the balance.
     */
    private double finalMoney;
    /**
     * Rows held across every page loaded since the last reset; once the adapter exists, it holds
     * this same object.
     */
    private List<Wareouth> list = new ArrayList<Wareouth>();
    private WareDisYiCunAdapter adapter;
    private String statetag;

    /**
     * Selects the URL form in doInBackground: 0 sends accid, 1 splices in the query string held in
     * uri.
     */
    private int mode = 0;
    private Intent intent;
    // 判断是否初始化
    private boolean isPrepared;
    /**
     * Column-title scroll view; it is registered first in mHScrollViews so that rows can copy its
     * offset.
     */
    private WAREDISScollView headerScroll;
    /**
     * This fragment's scroll views. onScrollChanged moves every view registered here.
     */
    protected List<WAREDISScollView> mHScrollViews = new ArrayList<WAREDISScollView>();
    private View footer;
    private LayoutInflater inflater;
    private String[] note;

    private String amount, rateCUR, rateAMT;
    private String balcurr;
    /**
     * Balance parsed and rounded by getbalcurr; showNumber shows it alone and added to finalMoney.
     */
    private double balcurr2;
    private String custid;
    private String codeName;
    private TextView totaljine;

    private TextView totalnumber;
    private TextView skc;
    private String noteno;
    private String houseid;
    private String flattag;
    private String noteId;
    private Wareouth wareouths;
    private String paramInfo;

    /**
     * Query fragment used in mode 1, set by getUrl or rereshUrl; doInBackground places it right
     * after the action name.
     */
    private String uri;
    /**
     * Search text, URL-encoded when the request is built; an empty string means no filter.
     */
    private String findbox = "";
    private String curr;
    /**
     * Fourth part of the "total" field, shown as-is in the skc view.
     */
    private String skcString;
    private String endTime;
    /**
     * Last scanned barcode, with null stored as an empty string.
     */
    private String scans = "";
    private Wareouth wareouth;

    /**
     * Host activity, read for the selected house and customer ids and given the list view on
     * scrolling.
     */
    private WareDistributionAddActivity wareDistributionAddActivity;


    /**
     * Inflates the layout only on the first call, marks the fragment prepared and tries a first
     * load. On later calls it returns the cached view after detaching it from its old parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_waredisyina, null);
            isPrepared = true;

            // lazyLoad goes on only if isVisible is also true; otherwise views are not bound and
            // no request is made yet.
            lazyLoad();
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Copies the account data from MainActivity's static fields, binds the views, adds a hidden
     * footer and the paging scroll listener, and registers the header scroll view. It runs from
     * lazyLoad each time that passes its visibility check.
     */
    private void initView() {

        accid = MainActivity.accid;
        epid = MainActivity.epid;
        accname = MainActivity.accname;
        epname = MainActivity.epname;

        // Computed here as well as in each task, so the key exists before the first request.
        key = SingatureUtil.getSingature(epid);

        flattag = getActivity().getIntent().getStringExtra("flattag");


        // The cast throws ClassCastException unless the host is WareDistributionAddActivity; the
        // row click handlers and the scroll listener depend on this reference.
        wareDistributionAddActivity = (WareDistributionAddActivity) getActivity();
        showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
        listView = (ListView) view.findViewById(R.id.infoList);

        totalSum = (TextView) view.findViewById(R.id.tv_totalSum);
        totalMoney = (TextView) view.findViewById(R.id.tv_totalMoney);
        totalnumber = (TextView) view.findViewById(R.id.tv_totalSum2);
        skc = (TextView) view.findViewById(R.id.tv_totalSkc);
        totaljine = (TextView) view.findViewById(R.id.tv_totaljiner);
        listView = (ListView) view.findViewById(R.id.infoList);
        inflater = LayoutInflater.from(getActivity());
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        // The footer's loading indicator stays hidden until the scroll listener asks for another
        // page.
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        // The footer is added before any adapter is set, which older platform versions require for
        // footer views.
        listView.addFooterView(footer);
        listView.setOnScrollListener(new myScroll());
        headerScroll = (WAREDISScollView) view.findViewById(R.id.item_scroll_title);
        mHScrollViews.add(headerScroll);


    }

    /**
     * 搜索功能
     */
    public void find(String find) {
        // A null search becomes an empty string, so Uri.encode and the URL always get a value.
        if (find == null) {
            findbox = "";
        } else {
            findbox = find;
        }
        // find leaves mode as it is, so a mode 1 query string stays in effect along with the new
        // search text.
        page = 1;
        if (adapter != null) {
            // After the first load the adapter holds this same list object, so both calls empty
            // the same rows; adapter.clear also notifies the list view.
            list.clear();
            adapter.clear();

        }
        new MyTask().execute();
    }

    /**
     * 清空搜索的数据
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

    // 显示进度条
    public void showProgressBar() {

        // Called from doInBackground on a worker thread, so the dialog is created and shown on the
        // UI thread; dialog is replaced each time and dismissed in onPostExecute.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(getActivity());
                dialog.show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, because every detail launch here uses request
        // code 0. An intent with no data is ignored, and mode goes back to 0 only when an adapter
        // already exists.
        switch (resultCode) {
            case 41:
                if (data == null) {
                    Log.v("lk", "判断它的值为空");
                    break;
                }
                page = 1;
                if (adapter != null) {
                    list.clear();
                    adapter.clear();
                    mode = 0;
                }
                new MyTask().execute();
                break;
            case 52:
                if (data == null) {
                    Log.v("lk", "判断它的值为空");
                    break;
                }
                page = 1;
                if (adapter != null) {
                    list.clear();
                    adapter.clear();
                    mode = 0;
                }
                new MyTask().execute();
                break;
            default:
                break;
        }

    }

    /**
     * Called by the scroll listener once the footer is shown. It compares the de-duplicated list
     * size with the server total: with total 45 and 45 rows held it hides the footer and toasts,
     * and otherwise it fetches the next page.
     */
    private void onLoad() {

        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG)
                    .show();
        } else {

            new MyTask().execute();
        }

    }

    /**
     * Takes no arguments and publishes no progress. doInBackground returns one page of rows or
     * null, and onPostExecute merges them into list.
     */
    class MyTask extends AsyncTask<String, List<String>, List<Wareouth>> {
        /**
         * Buffer for this run only, created fresh in onPreExecute on the UI thread.
         */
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
            // The dialog is dismissed before the activity check, so it closes even when the
            // fragment has left its activity.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // A detached fragment has no activity to show results in, so the task stops here
            // without touching the views.
            if (getActivity() == null) {
                return;
            }

            // A null result covers a server error, a zero total and a failed request alike. When
            // no rows are held, the counters go to zero and both sum fields show the balance alone.
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            if (result == null) {
                isLoading = false;
                // When rows are already held, a null result leaves them and their totals on screen
                // unchanged.
                if (list.isEmpty()) {
                    listSize = 0;
                    total = 0;
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    totalSum.setText(String.valueOf(balcurr2));
                    totalMoney.setText(String.valueOf(balcurr2));
                }
            } else {
                // The page is appended to the shared list first, so the de-duplication below runs
                // over all loaded pages together.
                list.addAll(result);
                result = list;
                // Removes every later row whose dptname (filled from ROWNUMBER) equals an earlier
                // one's. Walking j from the end keeps each removal from shifting indices still to
                // be checked: "1","2","1" becomes "1","2".
                for (int i = 0; i < result.size(); i++) {
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getDptname().equals(result.get(j).getDptname())) {
                            result.remove(j);
                        }
                    }
                }
                // result is the same list object this page was appended to, so after this the
                // field holds every page loaded since the last reset.
                list = result;
                // Counted after de-duplication, so this count can be lower than total.
                listSize = list.size();
                // The first result creates the adapter on the shared list, and later results pass
                // that same list through onDataChange. Either way showNumber refreshes the totals
                // parsed in the background.
                if (adapter == null) {
                    // 刷新界面数据
                    adapter = new WareDisYiCunAdapter(getActivity(), result);
                    listView.setAdapter(adapter);
                    showNumber();
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    isLoading = false;

                } else {
                    adapter.onDataChange(result);
                    showNumber();
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    isLoading = false;
                }
            }
        }

        @Override
        protected List<Wareouth> doInBackground(String... params) {
            // The signature is recomputed from epid for each request.
            key = SingatureUtil.getSingature(epid);
            showProgressBar();
            String insURL = null;
            // Mode 0 sends accid with a fixed parameter order. Mode 1 omits accid and inserts uri
            // directly after the action name, so that string has to begin with its own "&".
            if (mode == 0) {
                insURL =  Constants.HOST + "action=warepeimsumlist&"
                        + "page=" + page
                        + "&rows="
                        + Constants.ROWS + "&noteno=" + noteno + "&accid=" + accid + key + "&findbox=" + Uri.encode(findbox);
            } else if (mode == 1) {
                insURL =  Constants.HOST + "action=warepeimsumlist"
                        + uri
                        + "&page="
                        + page
                        + "&rows="
                        + Constants.ROWS + "&noteno=" + noteno + key + "&findbox=" + Uri.encode(findbox);
            }

            Log.v("lk", insURL);
            URI uri = URI.create(insURL);

            String getResult = "";
            try {
                getResult = HttpUtils.get(uri);
                JSONObject json = new JSONObject(getResult);
                String mString = json.toString();
                // The text check looks at the whole serialized reply. The error is then shown on
                // the UI thread and null is returned, so onPostExecute takes its null path.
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
                    // The total field is "^"-separated as count^sum^money^skc, so
                    // "45^300^1234.567^12" gives total 45, finalSum 300, finalMoney 1234.57 and
                    // skcString "12". With fewer than four parts, an exception sends control to
                    // the catch.
                    String total2 = json.getString("total");
                    String[] mTotal = total2.split("\\^");
                    total = Integer.parseInt(mTotal[0]);
                    finalSum = Integer.parseInt(mTotal[1]);
                    // US symbols keep "." as the decimal separator, so parseDouble can read the
                    // formatted text back on any device locale.
                    DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                    double decimal = Double.parseDouble(mTotal[2]);
                    finalMoney = Double.parseDouble(df.format(decimal));
                    skcString = mTotal[3];

                    // The totals above are already stored; a total below 1 returns null without
                    // advancing page.
                    if (total < 1) {
                        return null;
                    }
                    page++;
                    JSONArray jsonArray = json.getJSONArray("rows");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // getString throws for any missing key, which discards the whole page
                        // through the catch.
                        String wareid = obj.getString("WAREID");
                        String wareno = obj.getString("WARENO");
                        String warename = obj.getString("WARENAME");
                        String imageurl = obj.getString("IMAGENAME0");
                        String number = obj.getString("AMOUNT");
                        String discount = obj.getString("DISCOUNT");
                        String price = obj.getString("PRICE");
                        String price0 = obj.getString("PRICE0");
                        String curr = obj.getString("CURR");
                        String handno = obj.getString("SALENAME");
                        String saleid = obj.getString("SALEID");
                        String colorname = obj.getString("COLORNAME");
                        String rowString = obj.getString("ROWNUMBER");
                        String colorid = obj.getString("COLORID");
                        // The constructor takes eight fields. The rest are stored through setters:
                        // CURR in custname, SALENAME in balcent, SALEID in guazhang, COLORNAME in
                        // freecurr, ROWNUMBER in dptname and COLORID in checkcurr. getView and the
                        // click handlers read them back by the matching getters.
                        Wareouth wareouth = new Wareouth(wareid, wareno,
                                warename,
                                imageurl, number,
                                discount, price, price0);
                        wareouth.setCustname(curr);
                        wareouth.setBalcent(handno);
                        wareouth.setGuazhang(saleid);
                        wareouth.setFreecurr(colorname);
                        wareouth.setDptname(rowString);
                        wareouth.setCheckcurr(colorid);
                        // Rows go into rows, this page's own list; onPostExecute appends it
                        // to the field list, so earlier pages stay until a caller clears it.
                        rows.add(wareouth);
                    }
                }

                return rows;
            } catch (Exception e) {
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
        }
    }

    /**
     * Resets page before the readiness check, then binds the views and starts the first page only
     * when the view exists and isVisible is true.
     */
    @Override
    protected void lazyLoad() {
        page = 1;
        if (!isPrepared || !isVisible) {
            return;
        }
        initView();
        Log.v("lk", "到lazy这一步");
        new MyTask().execute();
    }

    // 单据信息初始化
    public void prepareNumber() {
        // Sets every counter and total field to zero without touching the list or the adapter.
        listSize = 0;
        total = 0;
        totalSum.setText("0.00");
        totalMoney.setText("0.00");
        totalnumber.setText("0");
        skc.setText("0");
        totaljine.setText("0.00");
        showRecord.setText("" + listSize);
        totalRecord.setText("" + total);

    }

    // 进行汇总信息加载显示
    public void showNumber() {
        // totalSum shows the balance alone and totalMoney shows ArithUtils.add3 of the balance and
        // finalMoney, both with two decimals.
        DecimalFormat df = new DecimalFormat("#0.00");
        totalSum.setText(df.format(balcurr2));
        totalMoney.setText(df.format(ArithUtils.add3(balcurr2, finalMoney)));
        skc.setText(skcString);
        totalnumber.setText("" + finalSum);
        totaljine.setText("" + finalMoney);
        String mFinalMoney = ArithUtils.convert(finalMoney);
        // Pads a single fractional digit: "12.5" becomes "12.50", while "12.25" is shown
        // unchanged.
        if (mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1 == 1) {
            totaljine.setText(mFinalMoney + "0");
        } else {
            totaljine.setText(mFinalMoney);
        }
    }

    /**
     * Counts the adapter's de-duplicated rows, or 0 before the first load creates the adapter.
     */
    public int getcount() {
        return (adapter == null) ? 0 : adapter.getCount();
    }

    public String getmoney() {
        return "" + finalMoney;
    }

    public String getnumber() {
        return "" + finalSum;

    }

    /**
     * A newly inflated row's scroll view takes the offset of the last registered view. Because all
     * registered views move together, that offset is the current shared one. The scrollTo is
     * posted so it runs after the row has been laid out.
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
        // The list grows only when getView inflates a new row; recycled rows keep their existing
        // registration.
        mHScrollViews.add(hScrollView); // 添加到联动滚动的列表
    }

    /**
     * Keeps a reference to the row list rather than a copy; every mutating method calls
     * notifyDataSetChanged so the list view redraws.
     */
    public class WareDisYiCunAdapter extends BaseAdapter {

        private List<Wareouth> list;
        private LayoutInflater inflater;
        private Context context;

        public WareDisYiCunAdapter(Context context, List<Wareouth> list) {
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Swaps in the given list reference and returns the new row count.
         */
        public int onDataChange(List<Wareouth> list) {
            this.list = list;
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * Inserts at the top, so existing rows shift down by one position.
         */
        public int addItem(Wareouth wareouth) {
            list.add(0, wareouth);
            notifyDataSetChanged();
            return getCount();
        }

        public int deleteItem(int position) {
            list.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * Writes the count into statetag and the money into custname, the two values getView shows
         * in the tv_kucun and tv_jiner columns.
         */
        public void updateNumberStatus(int position, int sum, String money) {
            Wareouth wareouth = list.get(position);
            wareouth.setStatetag("" + String.valueOf(sum));
            wareouth.setCustname(money);
            list.set(position, wareouth);
            notifyDataSetChanged();
        }

        public int upDate(int position, Wareouth wareouth) {
            list.set(position, wareouth);
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * Empties the list the adapter holds, which is the fragment's own list after the first
         * load.
         */
        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }



        /**
         * A statetag of "0" makes checkStrAndSetTxt draw that column in the underline color.
         */
        public void revokeNote(int postion) {
            Wareouth object = list.get(postion);
            object.setStatetag("0");
            list.set(postion, object);
            notifyDataSetChanged();
        }


        /**
         * Cuts each totalamt at its last "." before parsing, so "12.00" adds 12 and "3.5" adds 3;
         * non-numeric text throws NumberFormatException.
         */
        public int getTotalAmount() {
            int sum = 0;
            for (int i = 0; i < list.size(); i++) {
                String mAmount = list.get(i).getTotalamt();
                if (mAmount.contains(".")) {
                    mAmount = mAmount.substring(0, mAmount.lastIndexOf("."));
                }
                sum += Integer.parseInt(mAmount);
            }
            return sum;
        }

        /**
         * Parses each totalcurr as a double and adds them up; non-numeric text throws
         * NumberFormatException.
         */
        public double getTotalMoney() {
            double sum = 0.00;
            for (int i = 0; i < list.size(); i++) {
                sum += Double.parseDouble(list.get(i).getTotalcurr());
            }
            return sum;
        }

        @Override
        public int getCount() {
            return (list == null ? 0 : list.size());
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
         * Reuses row views through ViewHolder, so only rows created here register their scroll
         * view in addHViews.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder = null;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.waredisorder_item, null);
                viewHolder.showTotalImg = (ImageView) convertView
                        .findViewById(R.id.listitem_image);
                viewHolder.showImgllLayout = (LinearLayout) convertView
                        .findViewById(R.id.llk);
                viewHolder.llLayout = (LinearLayout) convertView.findViewById(R.id.total);
                addHViews((WAREDISScollView) convertView.findViewById(R.id.item_scroll_title));

                // 初始化每一列的控件
                viewHolder.tv_bianhao = (TextView) convertView
                        .findViewById(R.id.sortNum);
                viewHolder.tv_shanpin = (TextView) convertView
                        .findViewById(R.id.sortname);

                viewHolder.tv_kucun = (TextView) convertView
                        .findViewById(R.id.textView1);
                viewHolder.tv_bcyn = (TextView) convertView.findViewById(R.id.textView2);
                viewHolder.tv_ljyn = (TextView) convertView.findViewById(R.id.textView3);
                viewHolder.tv_lsj = (TextView) convertView.findViewById(R.id.textView4);
                viewHolder.tv_jiner = (TextView) convertView
                        .findViewById(R.id.textView5);
                viewHolder.tv_type = (TextView) convertView
                        .findViewById(R.id.textView6);
                viewHolder.tv_color = (TextView) convertView
                        .findViewById(R.id.textView1a);
                viewHolder.RelativeLayout2 = (LinearLayout) convertView
                        .findViewById(R.id.RelativeLayout2);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Declared final so the click listeners below capture the row bound on this call.
            final Wareouth wareouth = list.get(position);
            // The default image is set explicitly so a recycled row does not keep the previous
            // row's picture.
            if (!wareouth.getOperant().equals("")) {
                Glide.with(context).load(Constants.IMAGE_HOST + wareouth.getOperant())
                        .crossFade().into(viewHolder.showTotalImg);
            } else {// 图片为空,默认显示这个图片
                viewHolder.showTotalImg.setImageResource(R.drawable.default_photo);
            }
            viewHolder.tv_bianhao.setText(wareouth.getNoteno());
            viewHolder.tv_shanpin.setText(wareouth.getNotedate());
            // 库存
            checkStrAndSetTxt(viewHolder.tv_kucun, getIntMoney(wareouth.getStatetag()));
            checkStrAndSetTxt(viewHolder.tv_bcyn, wareouth.getHousename());
            checkStrAndSetTxt(viewHolder.tv_ljyn, wareouth.getTotalamt());
            checkStrAndSetTxt(viewHolder.tv_lsj, wareouth.getTotalcurr());

            viewHolder.tv_jiner.setText(wareouth.getCustname());
            // 类型
            viewHolder.tv_type.setText(wareouth.getBalcent());
            // 颜色
            viewHolder.tv_color.setText(wareouth.getFreecurr());

            // The image viewer opens only for rows that have an image name; taps on rows without
            // one do nothing.
            viewHolder.showImgllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!wareouth.getOperant().equals("")) {
                        Intent intent = new Intent(context, OrderMeetImageActivity.class);
                        intent.putExtra("id", wareouth.getNoteid());
                        intent.putExtra("imagename", wareouth.getOperant());
                        intent.putExtra("warename", wareouth.getNotedate());
                        intent.putExtra("wareno", wareouth.getNoteno());
                        context.startActivity(intent);
                    }

                }
            });

            // The row opens the detail screen only when both the house and customer ids are
            // non-empty and not "0". Request code 0 leads back to onActivityResult, which reloads
            // on result code 41 or 52.
            viewHolder.llLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    houseid = wareDistributionAddActivity.gethouseid();
                    custid = wareDistributionAddActivity.getcustid();
                    Log.v("lk", "值的大小" + houseid + ";" + custid);
                    if (houseid.equals("0") || TextUtils.isEmpty(custid) || custid.equals("0") || TextUtils.isEmpty(houseid)) {
                        Toast.makeText(getActivity(), "请选择客户和店铺信息", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), WareDistributionDetailActivity.class);
                        intent.putExtra("notowareid", wareouth.getNoteid());
                        intent.putExtra("noteno", noteno);
                        intent.putExtra("position", position);
                        intent.putExtra("saleid", wareouth.getGuazhang());
                        intent.putExtra("houseid", houseid);
                        intent.putExtra("colorid", wareouth.getCheckcurr());
                        // Sends the integer part of statetag, the same value the count column
                        // shows.
                        intent.putExtra("number", getIntMoney(wareouth.getStatetag()));
                        intent.putExtra("custid", custid);
                        intent.putExtra("currmoneyall", wareouth.getCustname());
                        Log.v("lk", "数据" + wareouth.getCustname());
                        // This path sends 5, while the barcode path sends 55 and omits position,
                        // colorid and number.
                        intent.putExtra("pageDetailtag", 5);
                        startActivityForResult(intent, 0);
                    }
                }
            });
            // Same check and the same extras as the handler above, for the second tappable region
            // of the row.
            viewHolder.RelativeLayout2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    houseid = wareDistributionAddActivity.gethouseid();
                    custid = wareDistributionAddActivity.getcustid();
                    Log.v("lk", "值的大小" + houseid + ";" + custid);
                    // 过滤空的参数
                    if (houseid.equals("0") || TextUtils.isEmpty(custid) || custid.equals("0") || TextUtils.isEmpty(houseid)) {
                        Toast.makeText(getActivity(), "请选择客户和店铺信息", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), WareDistributionDetailActivity.class);
                        intent.putExtra("notowareid", wareouth.getNoteid());
                        intent.putExtra("noteno", noteno);
                        intent.putExtra("position", position);
                        intent.putExtra("saleid", wareouth.getGuazhang());
                        intent.putExtra("houseid", houseid);
                        intent.putExtra("number", getIntMoney(wareouth.getStatetag()));
                        intent.putExtra("custid", custid);
                        intent.putExtra("colorid", wareouth.getCheckcurr());
                        intent.putExtra("currmoneyall", wareouth.getCustname());
                        Log.v("lk", "数据" + wareouth.getCustname());
                        intent.putExtra("pageDetailtag", 5);
                        startActivityForResult(intent, 0);
                    }
                }
            });


            return convertView;
        }

        /**
         * Holds the row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView showTotalImg;
            LinearLayout showImgllLayout;
            TextView tv_bianhao;
            TextView tv_shanpin;
            TextView tv_kucun;
            TextView tv_bcyn;
            TextView tv_ljyn;
            TextView tv_lsj;
            TextView tv_jiner;
            TextView tv_color;
            TextView tv_type;
            LinearLayout RelativeLayout2;
            LinearLayout llLayout;
        }
    }

    /**
     * Stores the view's original ColorStateList in its tag on first use, so a recycled view can
     * get its normal color back after showing a zero.
     */
    private void checkStrAndSetTxt(TextView tv, String str) {
        // "0" and "0.00" are shown in the common_underline color. Other values get back the text
        // color the view had before its first change.
        if (tv.getTag() == null) {
            tv.setTag(tv.getTextColors());
        }
        if (!str.toString().trim().equals("0.00") && !str.toString().trim().equals("0")) {
            tv.setTextColor((ColorStateList) tv.getTag());
            tv.setText(str);
        } else {
            tv.setTextColor(getResources().getColor(R.color.common_underline));
            tv.setText(str);
        }
    }

    // 得到一个整数
    private String getIntMoney(String moneyStr) {
        if (moneyStr.indexOf(".") > 0) {
            return moneyStr.substring(0, moneyStr.indexOf("."));
        }
        return moneyStr;
    }

    /**
     * Stores the note number without loading; the next task sends it.
     */
    public void getnoteno(String notemno) {
        noteno = notemno;
    }

    /**
     * Both branches set the note number, mode 0 and page 1 and then load. Only an existing adapter
     * needs its rows cleared first.
     */
    public void refreshDate(String notemno) {
        if (adapter != null) {
            page = 1;
            list.clear();
            adapter.clear();
            mode = 0;
            noteno = notemno;
            new MyTask().execute();
        } else {
            page = 1;
            mode = 0;
            noteno = notemno;
            new MyTask().execute();
            Log.v("lk", "最后终于到了这一步");
        }
    }

    // 拿到欠款余额用来显示计算
    public void getbalcurr(String balcurrm) {
        balcurr = balcurrm;
        Log.v("lk2",balcurr);
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        double decimal = Double.parseDouble(balcurr);
        balcurr2 = Double.parseDouble(df.format(decimal));
        Log.v("lk", "欠款余额" + balcurr);

    }

    // 清空后重新获取列表信息刷新
    public void getdate() {
        page = 1;
        if (adapter != null) {
            list.clear();
            adapter.clear();
            mode = 0;
        }
        new MyTask().execute();
    }

    // 只清空列表信息，不重新获取
    public void getdate2() {
        page = 1;
        if (adapter != null) {
            list.clear();
            adapter.clear();
            mode = 0;

        }

    }

    /**
     * Receives the new offset from the view being moved and smooth-scrolls every other registered
     * view to it, skipping the source.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt,
                                HorizontalScrollView mTouchView) {
        for (WAREDISScollView scrollView : mHScrollViews) {
            // 防止重复滑动
            if (mTouchView != scrollView)
                scrollView.smoothScrollTo(l, t);
        }
    }

    // 条码扫描
    public void Scan(String scan) {
        if (scan == null) {
            scans = "";
        } else {
            scans = scan;
        }
        // 从服务器按条码查询
        getDatabyBarcode(scans);

    }

    /**
     * 设置查询条件和查询模式
     */
    public void getUrl(String url2, int mode2) {
        if (url2 != null) {
            uri = url2;
            mode = mode2;
            page = 1;
        }


    }

    /**
     * Switches to mode 1 and reloads only when an adapter exists; otherwise just the query string
     * is stored and mode stays as it was.
     */
    public void rereshUrl(String url2) {

        if (url2 != null) {
            uri = url2;
            if (adapter != null) {
                page = 1;
                adapter.clear();
                list.clear();
                mode = 1;
                new MyTask().execute();
            }
        }
    }

    /**
     * Runs the barcode lookup on a plain thread and posts every UI step back to the activity; the
     * loading dialog is dismissed in each branch. A result of 1 opens the detail screen, and any
     * other value shows a not-found toast.
     */
    private void getDatabyBarcode(final String barcode) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                showProgressBar();
                String reString;
                String wareId;
                final String saleID;
                key = SingatureUtil.getSingature(MainActivity.epid);
                // 条码获取商品ID
                String insURL =  Constants.HOST + "action=getwarebarcodebyno2&"
                        + "accid=" + accid
                        + "&barcode=" + barcode
                        + "&noteno=" + noteno
                        + "&fieldlist=A.BARCODE,A.WAREID,B.WARENO,B.WARENAME,B.UNITS,A.COLORID,C.COLORNAME,A.SIZEID,D.SIZENAME,B.ENTERSALE,B.RETAILSALE"
                        + key;
                Log.v("lk", insURL);
                String getResult = "";
                try {
                    URI uri = URI.create(insURL);
                    getResult = HttpUtils.get(uri);
                    JSONObject json = new JSONObject(getResult);
                    if (json.toString().contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        final Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(activity, accid, MainActivity.accname, syserror);
                            }
                        });
                    } else {
                        reString = json.getString("result");
                        // A non-numeric result throws and ends in the catch's connection toast.
                        if (Integer.parseInt(reString) == 1) {
                            wareId = json.getString("WAREID");
                            json.getString("WARENO");
                            saleID = json.getString("SALEID");
                            final Activity activity = getActivity();
                            if (activity != null) activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    // Here the ids are passed on without the empty or "0" check
                                    // the row taps apply.
                                    houseid = wareDistributionAddActivity.gethouseid();
                                    custid = wareDistributionAddActivity.getcustid();
                                    Log.v("lk", "值的大小" + houseid + ";" + custid);
                                    Intent intent = new Intent(activity, WareDistributionDetailActivity.class);
                                    intent.putExtra("notowareid", wareId);
                                    intent.putExtra("noteno", noteno);
                                    intent.putExtra("saleid", saleID);
                                    intent.putExtra("houseid", houseid);
                                    intent.putExtra("custid", custid);
                                    intent.putExtra("pageDetailtag", 55);
                                    startActivityForResult(intent, 0);

                                }
                            });
                        } else {
                            final Activity activity = getActivity();
                            if (activity != null) activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "无此条码记录", Toast.LENGTH_SHORT)
                                            .show();
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v("info", ".....json解析出现问题.....");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
                                    Toast.LENGTH_LONG).show();
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                        }
                    });

                }

            }
        }).start();
    }

    /**
     * onScroll records how far the list has scrolled, and onScrollStateChanged uses that to start
     * loading the next page.
     */
    private class myScroll implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Hands the list view to the host activity on every scroll callback.
            wareDistributionAddActivity.setlistview(listView);
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            WareDisYiNaFragment.this.totalItemCount = totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Counts include the footer: with 20 rows plus the footer (21 items), first visible 12
            // and 9 visible, lastVisibleItem is 21 and a load starts once scrolling stops.
            if (totalItemCount == lastVisibleItem
                    && scrollState == SCROLL_STATE_IDLE) {
                if (isLoading) {
                    return;
                } else {
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(
                            View.VISIBLE);
                    onLoad();
                }
            }
        }
    }

}
