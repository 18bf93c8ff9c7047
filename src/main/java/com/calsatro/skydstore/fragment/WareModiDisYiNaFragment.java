/*
 * Shows a paged, searchable list of ware rows for one note number, fetched from the server as
 * JSON. The list comes with quantity, money and SKC totals, and the host activity's balance is
 * added to the money total. MyTask builds the request from page, mode, noteno and findbox, then
 * parses one page in the background. On the UI thread it appends that page to the rows already
 * held, removes repeats and refreshes the adapter. Reaching the bottom of the list fetches the
 * next page; the refresh methods reset page to 1, clear the rows and fetch again. Row clicks and
 * barcode scans read house and customer ids from the host activity and open the detail screen, and
 * certain result codes from that screen reload the list. Every row's horizontal scroll view is
 * registered so that its columns scroll together with the header.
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
import com.calsatro.skydstore.activity.WareDistributionDetailActivity;
import com.calsatro.skydstore.activity.WareDistributionModiActivity;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.WAREMODIDISScollView;

import java.net.URI;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views are bound and the first page is fetched only when the view has been inflated (isPrepared)
 * and the inherited isVisible flag is true.
 */
public class WareModiDisYiNaFragment extends MyLazyFragment {

    /**
     * Holds this fragment's header scroll view and each row's scroll view so that scrolling one
     * moves all the others.
     */
    protected List<WAREMODIDISScollView> mHScrollViews = new ArrayList<>();  //自定义的滚动视图可作为组件加入xml文件，用于同步滑动
    /**
     * The host activity, cast in initView; click handlers read house, customer and wheretag values
     * from it, and the scroll listener hands it the ListView.
     */
    private WareDistributionModiActivity WareDistributionModiActivity;
    private View view;
    /**
     * Set once the layout is inflated; lazyLoad returns early while it is false.
     */
    private boolean isPrepared;
    private TextView showRecord;
    private TextView totalMoney;
    private TextView totalnumber;
    private TextView skc;
    private TextView totalRecord;
    private TextView totalSum;
    private TextView totaljine;
    public ListView listView;  //公开的 可set
    private WAREMODIDISScollView headerScroll;
    private WareDisYiCunAdapter adapter;
    /**
     * Next page to request; every refresh path resets it to 1, and doInBackground increments it
     * only after a response with total of at least 1.
     */
    private int page = 1;
    private String sort = "wareno";
    private LayoutInflater inflater;
    private View footer;
    private String order = "asc"; // 排序 asc desc
    /**
     * Row count from the first part of the server's total field; onLoad compares the number of
     * held rows against it to decide whether more pages exist.
     */
    private int total; // 数据总数
    /**
     * Overwritten in initView with the session value from MainActivity.
     */
    private String accid = "1";
    private String epid;
    private int listSize;
    private Dialog dialog;
    private String balcurr;
    /**
     * Load guard: set in onPreExecute and by the scroll listener, cleared in onPostExecute, so
     * reaching the bottom starts at most one fetch at a time.
     */
    private boolean isLoading;
    /**
     * Extra query string appended to the request in mode 1; set by getUrl and rereshUrl.
     */
    private String uri;
    private String accname;
    private String epname;
    /**
     * Signature suffix for epid, appended to every request URL; recomputed before each request.
     */
    private String key;
    /**
     * finalSum, finalMoney and skcString come from parts 1, 2 and 3 of the server's total field
     * and are shown by showNumber.
     */
    private int finalSum;
    private double finalMoney;
    private String skcString;
    /**
     * Selects the URL form in doInBackground: 0 sends accid explicitly, 1 appends uri instead; any
     * other value leaves the URL string null.
     */
    private int mode = 0;
    private Intent intent;
    /**
     * Note number sent with every list and barcode request; set through getnoteno or refreshDate
     * before a load.
     */
    private String noteno;
    /**
     * Rows loaded so far across pages, with repeated row numbers removed in onPostExecute.
     */
    private List<Wareouth> list = new ArrayList<>();
    private String flattag;
    /**
     * Balance rounded to two decimals by getbalcurr; shown on its own and added to finalMoney for
     * the grand total.
     */
    private double balcurr2;
    /**
     * houseid and custid are re-read from the host activity on every click or scan before the
     * detail screen is opened.
     */
    private String houseid;
    private String custid;
    /**
     * 标题信息
     */
    private String[] note;
    private String amount;
    private String statetag;
    private Wareouth wareouth;
    private Wareouth wareouths;
    /**
     * Search text sent URL-encoded with each request; empty means no filter.
     */
    private String findbox = "";
    /**
     * lastVisibleItem and totalItemCount are written by onScroll and compared in
     * onScrollStateChanged to detect that the bottom, footer included, is on screen.
     */
    private int lastVisibleItem;//定义了最后一项
    private int totalItemCount;
    private String codeName;
    private String curr;
    private String endTime;
    private String noteId;
    private String paramInfo;
    private String rateAMT;
    private String rateCUR;



    /**
     * The view is inflated once and kept for the fragment's lifetime; on later calls the cached
     * view is detached from its previous parent first, because a view can be attached to only one
     * parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_waremodihistory, null);
            isPrepared = true;
            lazyLoad();
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Session ids come from MainActivity's static fields, so they must already be set. The cast
     * only succeeds when the host is WareDistributionModiActivity.
     */
    private void initView() {
        accid = MainActivity.accid;
        epid = MainActivity.epid;
        accname = MainActivity.accname;
        epname= MainActivity.epname;
        key = SingatureUtil.getSingature(epid);
        Intent intent = getActivity().getIntent();
        flattag = intent.getStringExtra("flattag");
        WareDistributionModiActivity =(com.calsatro.skydstore.activity.WareDistributionModiActivity) getActivity();
        showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
        listView = (ListView) view.findViewById(R.id.infoList); // ListView的实例化 ——> 首先findViewById
        totalSum = (TextView) view.findViewById(R.id.tv_totalSum);
        totalMoney = (TextView) view.findViewById(R.id.tv_totalMoney);
        totalnumber = (TextView) view.findViewById(R.id.tv_totalSum2);
        skc = (TextView) view.findViewById(R.id.tv_totalSkc);
        totaljine = (TextView) view.findViewById(R.id.tv_totaljiner);
        listView = (ListView) view.findViewById(R.id.infoList);
        inflater = LayoutInflater.from(getActivity());
        // The footer is added while no adapter is set yet; older platform ListViews accept footers
        // only before setAdapter.
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        // The loading indicator stays hidden until the scroll listener shows it.
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        listView.addFooterView(footer);
        listView.setOnScrollListener(new myScroll()); // 设置滚动事件监听
        headerScroll = (WAREMODIDISScollView) view.findViewById(R.id.item_scroll_title);  //标题行
        // The header is registered first, so addHViews can align newly inflated rows with its
        // current offset.
        mHScrollViews.add(headerScroll);   //列表视图与标题行绑定，使其可同步滚动
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * A null filter counts as no filter. Rows are cleared only once an adapter exists; before the
     * first load there is nothing to clear.
     */
    public void find(String find) {
        // 查询按钮执行方法
        if (find == null) {
            findbox = "";
        } else {
            findbox = find;
        }
        page = 1;
        if (adapter != null) {
            list.clear();
            adapter.clear();
        }
        new MyTask().execute();
    }

    /**
     * Drops the search filter and reloads from page 1.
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
     * Called from background threads, so creating and showing the dialog is posted to the UI
     * thread; the dialog is kept in the field so later callbacks can dismiss it.
     */
    public void showProgressBar() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(getActivity());
                dialog.show();
            }
        });
    }

    // 设置加载更多
    private void onLoad() {
        // Equal counts mean every row is held: the footer is hidden and a toast is shown instead
        // of a fetch. Otherwise the current page value, already advanced by the previous load, is
        // requested.
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
        } else {
            new MyTask().execute();
        }
    }

    /**
     * 懒加载
     */
    @Override
    protected void lazyLoad() {
        // page is reset even when the method returns early, so the first real load always starts
        // at page 1.
        page = 1;
        if (!isPrepared || !isVisible) {
            return;
        } else {
            initView();
            Log.v("lk","到lazy这一步");

            new MyTask().execute();


        }
    }

    /**
     * Zeroes the counters and every total view without touching the held rows.
     */
    public void prepareNumber() {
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

    /**
     * totalSum shows the balance and totalMoney shows balance plus finalMoney through
     * ArithUtils.add3. totaljine is padded to two decimals: "12.5" has one digit after the dot (4
     * - 2 - 1 = 1), so it becomes "12.50".
     */
    public void showNumber() {
        // balcurr2 欠款余额
        DecimalFormat df = new DecimalFormat("#0.00");
        totalSum.setText(df.format(balcurr2));// 欠款余额
        totalMoney.setText(df.format(ArithUtils.add3(balcurr2, finalMoney)));// 总共金额
        skc.setText(skcString);// 统计skc加上总数量
        totalnumber.setText(finalSum + "");// 总数量 单位 (件)
        totaljine.setText(finalMoney + "");// 总金
        String mFinalMoney = ArithUtils.convert(finalMoney);
        int number = mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1;
        if (number == 1) {
            totaljine.setText(mFinalMoney + "0");// 总金
        } else {
            totaljine.setText(mFinalMoney);// 总金额
        }
    }

    /**
     * Keeps a reference to the list passed in, not a copy, so changes made through the adapter
     * also change the caller's list. getView reads fields that doInBackground filled from other
     * JSON keys: custname holds CURR, balcent SALENAME, freecurr COLORNAME, checkcurr COLORID and
     * guazhang SALEID.
     */
    public class WareDisYiCunAdapter extends BaseAdapter {
        private Context context;                        //运行上下文
        private List<Wareouth> list;    //商品信息集合
        private LayoutInflater inflater;                //视图容器

        // 构造函数
        public WareDisYiCunAdapter(Context context, List<Wareouth> list) {
            this.context = context;
            this.list = list;
            this.inflater = LayoutInflater.from(context);
        }

        //数据改变时
        public int onDataChange(List<Wareouth> list) {
            this.list = list;
            this.notifyDataSetChanged();
            return this.getCount();
        }

        //添加信息条目
        public int addItem(Wareouth wareouth) {
            // Inserts at index 0, so the new item is shown first.
            this.list.add(0, wareouth); // 将数据插入指定位置
            this.notifyDataSetChanged(); // 进行刷新
            return this.getCount();
        }

        // 删除列表中的某一条数据
        public int deleteItem(int position) {
            // position must be a valid index; otherwise remove throws IndexOutOfBoundsException.
            this.list.remove(position);
            this.notifyDataSetChanged();
            return this.getCount();
        }

        // 更改列表中的某条数据信息 ：; 实现 录入后数字与金额变化
        public void updateNumberStatus(int position, int sum, String money) {
            Wareouth wareouth = list.get(position);
            wareouth.setStatetag("" + String.valueOf(sum));
            wareouth.setCustname(money);
            list.set(position, wareouth);
            notifyDataSetChanged();
        }

        // 替换列表中的某一条数据
        public int upDate(int position, Wareouth wareouth) {
            this.list.set(position, wareouth);
            this.notifyDataSetChanged();
            return this.getCount();
        }

        // 删除列表中全部数据
        public void clear() {
            // Empties the backing list in place, so every holder of the same list object sees it
            // empty.
            this.list.clear();
            this.notifyDataSetChanged();
        }

        /**
         * A statetag of "0" is shown in the muted color by checkStrAndSetTxt.
         */
        public void revokeNote(int postion) {
            Wareouth object = list.get(postion);
            object.setStatetag("0");
            list.set(postion, object);
            notifyDataSetChanged();
        }

        // 获取信息条目中信息出现的总量
        public int getTotalAmount() {
            int sum = 0;
            for (int i = 0; i < list.size(); i++) {
                String mAmount = list.get(i).getTotalamt();
                // 判断是否含小数点
                if (mAmount.contains(".")) {
                    mAmount = mAmount.substring(0, mAmount.lastIndexOf("."));
                }
                sum += Integer.parseInt(mAmount);
            }
            return sum;
        }

        // 金
        public double getTotalMoney() {
            double sum = 0;
            for (int i = 0; i < list.size(); i++) {
                sum += Double.parseDouble(list.get(i).getTotalcurr());
            }
            return sum;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 打开界面时再次进行数据填充时候运行的方法
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.waremodidisorder_item, null); // 添加设置listview子view布局
                viewHolder.showTotalImg = (ImageView) convertView.findViewById(R.id.listitem_image);
                viewHolder.showImgllLayout=(LinearLayout)convertView.findViewById(R.id.llk);
                viewHolder.llLayout = (LinearLayout) convertView.findViewById(R.id.total);
                WAREMODIDISScollView scrollView1 = (WAREMODIDISScollView) convertView.findViewById(R.id.item_scroll_title);
                addHViews(scrollView1);
                viewHolder.tv_bianhao = (TextView) convertView.findViewById(R.id.sortNum);
                viewHolder.tv_shanpin = (TextView) convertView.findViewById(R.id.sortname);
                viewHolder.tv_kucun = (TextView) convertView.findViewById(R.id.textView1);
                viewHolder.tv_bcyn = (TextView) convertView.findViewById(R.id.textView2);
                viewHolder.tv_ljyn = (TextView) convertView.findViewById(R.id.textView3);
                viewHolder.tv_lsj = (TextView) convertView.findViewById(R.id.textView4);

                viewHolder.tv_jiner = (TextView) convertView.findViewById(R.id.textView5);
                viewHolder.tv_type = (TextView) convertView.findViewById(R.id.textView6);
                viewHolder.tv_color=(TextView)convertView.findViewById(R.id.textView1a);
                viewHolder.RelativeLayout2=(LinearLayout)convertView.findViewById(R.id.RelativeLayout2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 填充数据item
            final Wareouth wareouth = list.get(position);
            // An empty operant means the row has no image. The default photo is set explicitly so
            // a recycled view does not keep the previous row's picture.
            if(!wareouth.getOperant().equals("")){
                Glide.with(context).load(Constants.IMAGE_HOST + wareouth.getOperant()).crossFade().into(viewHolder.showTotalImg);
            }else{
                viewHolder.showTotalImg.setImageResource(R.drawable.default_photo);
            }
            viewHolder.tv_bianhao.setText(wareouth.getNoteno());
            viewHolder.tv_shanpin.setText(wareouth.getNotedate());
            // Only the whole part of the quantity is shown.
            checkStrAndSetTxt(viewHolder.tv_kucun, getIntMoney(wareouth.getStatetag()));
            checkStrAndSetTxt(viewHolder.tv_bcyn, wareouth.getHousename());
            checkStrAndSetTxt(viewHolder.tv_ljyn, wareouth.getTotalamt());
            checkStrAndSetTxt(viewHolder.tv_lsj, wareouth.getTotalcurr());
            viewHolder.tv_jiner.setText(wareouth.getCustname());
            viewHolder.tv_type.setText(wareouth.getBalcent());
            viewHolder.tv_color.setText(wareouth.getFreecurr());
            viewHolder.showImgllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The image viewer opens only for rows that have an image name.
                    if(!wareouth.getOperant().equals("")){
                        Intent imageIntent=new Intent(context,OrderMeetImageActivity.class);
                        imageIntent.putExtra("id",wareouth.getNoteid());
                        imageIntent.putExtra("imagename",wareouth.getOperant());
                        imageIntent.putExtra("warename", wareouth.getNotedate());
                        imageIntent.putExtra("wareno", wareouth.getNoteno());
                        context.startActivity(imageIntent);
                    }
                }
            });
            // linearlayout 设置点击
            viewHolder.llLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    houseid=WareDistributionModiActivity.gethouseid();
                    custid=WareDistributionModiActivity.getcustid();
                    int wheretag =WareDistributionModiActivity.getwheretag();
                    Log.v("lk","值的大小"+houseid+";"+custid);
                    // Both ids must be non-empty and not "0" before the detail screen opens;
                    // otherwise the user is asked to pick a customer and a shop.
                    if (!houseid.equals("0") && !TextUtils.isEmpty(custid) && !custid.equals("0") && !TextUtils.isEmpty(houseid)) {

                        Intent intent = new Intent(getActivity(), WareDistributionDetailActivity.class);// 跳转详情Activity
                        intent.putExtra("notowareid", wareouth.getNoteid());// 进行传递商品流水Id
                        intent.putExtra("noteno", noteno);// 进行传递单据编号
                        intent.putExtra("position", position);// 进行传递位置
                        intent.putExtra("saleid", wareouth.getGuazhang());
                        intent.putExtra("houseid",houseid);
                        intent.putExtra("custid",custid);
                        intent.putExtra("number", getIntMoney(wareouth.getStatetag()));
                        intent.putExtra("currmoneyall", wareouth.getCustname());
                        intent.putExtra("colorid",wareouth.getCheckcurr());
                        Log.v("lk", "数据" + wareouth.getCustname());
                        intent.putExtra("pageDetailtag", 5);
                        intent.putExtra("wheretag", wheretag);
                        // Request code 0; on return, onActivityResult switches only on the result
                        // code.
                        startActivityForResult(intent, 0);
                    }else{
                        Toast.makeText(getActivity(), "请选择客户和店铺信息", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // 详情信息跳转
            viewHolder.RelativeLayout2.setOnClickListener(new View.OnClickListener() {
                // Opens the same detail screen with the same extras as the llLayout handler, so
                // either area of the row can be tapped.
                @Override
                public void onClick(View v) {
                    houseid=WareDistributionModiActivity.gethouseid();
                    custid=WareDistributionModiActivity.getcustid();
                    int wheretag =WareDistributionModiActivity.getwheretag();
                    if (!houseid.equals("0") && !TextUtils.isEmpty(custid) && !custid.equals("0") && !TextUtils.isEmpty(houseid)) {
                        Intent intent = new Intent(getActivity(), WareDistributionDetailActivity.class);// 跳转详情Activity
                        intent.putExtra("notowareid", wareouth.getNoteid());// 进行传递商品流水Id
                        intent.putExtra("noteno", noteno);// 进行传递单据编号
                        intent.putExtra("position", position);// 进行传递位置
                        intent.putExtra("colorid",wareouth.getCheckcurr());
                        intent.putExtra("saleid", wareouth.getGuazhang());
                        intent.putExtra("houseid",houseid);
                        intent.putExtra("custid",custid);
                        intent.putExtra("currmoneyall", wareouth.getCustname());
                        intent.putExtra("number", getIntMoney(wareouth.getStatetag()));
                        Log.v("lk", "数据" + wareouth.getCustname());
                        intent.putExtra("pageDetailtag", 5);
                        intent.putExtra("wheretag", wheretag);
                        startActivityForResult(intent, 0);
                    }
                    else{
                        Toast.makeText(getActivity(), "请选择客户和店铺信息", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }

        /** ViewHolder内部类，封装ListView的item布局元素 */
        class ViewHolder {
            LinearLayout llLayout;
            LinearLayout showImgllLayout;
            LinearLayout RelativeLayout2;
            ImageView showTotalImg;
            TextView tv_bianhao;
            TextView tv_shanpin;
            TextView tv_kucun;
            TextView tv_bcyn;
            TextView tv_ljyn;
            TextView tv_lsj;
            TextView tv_jiner;
            TextView tv_type;
            TextView tv_color;
        }

    }

    // 建立一个异步访问网络线程类 json数据解析
    class MyTask extends AsyncTask<String, List<String>, List<Wareouth>> {
        /**
         * Rows of this task's page only, created fresh in onPreExecute.
         */
        private List<Wareouth> rows;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set here as well so that refreshes not started by scrolling also block further
            // scroll-triggered loads.
            isLoading = true;
            rows = new ArrayList<>();
        }

        @Override
        protected void onPostExecute(List<Wareouth> result) {
            super.onPostExecute(result);
            // The dialog is dismissed and the field cleared, so the next showProgressBar creates a
            // new one.
            if (dialog != null && dialog.isShowing()) {// 对话框关闭
                dialog.dismiss();
                dialog = null;
            }
            // Once the fragment is detached, no views are touched.
            if (getActivity() == null) {
                return;
            }

            // Reached on a server error, on any exception, and when total is below 1. When no rows
            // are held, counters go to zero and both money fields show only the balance.
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            if (result == null) {
                isLoading = false;
                if (list.isEmpty()) {
                    listSize = 0;
                    total = 0;
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    totalSum.setText(String.valueOf(balcurr2));
                    totalMoney.setText(String.valueOf(balcurr2));
                }
            } else {
                // Merges the new page into the held rows, then removes later entries whose dptname
                // (ROWNUMBER) repeats an earlier one. Row numbers 1, 2, 2, 3 become 1, 2, 3,
                // keeping the first occurrence. The check is quadratic in the number of held rows.
                list.addAll(result);
                result = list;
                for (int i = 0; i < result.size(); i++) {
                    for (int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getDptname().equals(result.get(j).getDptname())) {
                            result.remove(j);//去除重复信息
                        }

                    }
                }
                // When rows were parsed, result becomes this fragment's list, so the adapter and
                // the fragment hold one list object and clearing either one empties both.
                list = result;
                listSize = list.size();
                // The first non-null result creates the adapter; later results only hand it the
                // merged list.
                if (adapter == null) {
                    adapter = new WareDisYiCunAdapter(getActivity(), result);  /*//将数据传给适配器*/
                    listView.setAdapter(adapter); // listView 绑定适配器
                    showNumber();
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    // isLoading is cleared whether or not a list arrives, so scrolling can start a
                    // further load after a null result too.
                    isLoading = false; // 解决listview滑动问题
                } else {// 信息修改后调节
                    adapter.onDataChange(result); // 信息改变
                    showNumber();
                    showRecord.setText("" + listSize);
                    totalRecord.setText("" + total);
                    isLoading = false;
                }
            }
        }

        // 联网获取服务器数据
        @Override
        protected List<Wareouth> doInBackground(String... params) {
            key = SingatureUtil.getSingature(epid);
            // Runs on a worker thread, so the dialog is posted to the UI thread rather than shown
            // here.
            showProgressBar();// 带有进度条

            String str = null;
            if (mode == 0) {
                // Only findbox is URL-encoded; page, noteno and accid are inserted as they are.
                str = Constants.HOST+"action=warepeimsumlist"+"&page=" + page + "&rows=" + Constants.ROWS + "&noteno=" + noteno+"&accid="+accid + key + "&findbox=" + Uri.encode(findbox);
            } else if (mode == 1) {
                str = Constants.HOST + "action=warepeimsumlist" + uri +
                        "&page=" + page + "&rows=" + Constants.ROWS + "&noteno=" + noteno + key + "&findbox=" + Uri.encode(findbox);
            }
            Log.v("lk", str);
            URI uri = URI.create(str);
            List<Wareouth> list = null;  // 解析出来的集合
            try {
                String string = HttpUtils.get(uri);
                final JSONObject json = new JSONObject(string);
                String mString = json.toString();

                // A server error comes back as a syserror field, found by a text search of the
                // serialized JSON. The prompt is shown on the UI thread, and list stays null, so
                // onPostExecute treats the call as returning no rows.
                if (mString.contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(activity, accid, accname, syserror);
                        }
                    });
                } else {
                    Log.v("lk", json.toString());
                    // The total field has the form count^quantity^money^skc, split on an escaped
                    // caret because split takes a regex. For "45^120^3560.456^8": total = 45,
                    // finalSum = 120, finalMoney = 3560.46, skcString = "8".
                    String total2 = json.getString("total");
                    String[] mTotal = total2.split("\\^");
                    total = Integer.parseInt(mTotal[0]);// 数据总数
                    finalSum = Integer.parseInt(mTotal[1]);// 总数量 单位 (件)
                    // Locale.US guarantees a dot as the decimal separator, so the formatted text
                    // can be parsed back by Double.parseDouble; the round trip keeps two decimals.
                    DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                    double decimal = Double.parseDouble(mTotal[2]);
                    finalMoney = Double.parseDouble(df.format(decimal));// 总共金额
                    skcString = mTotal[3];// 统计skc加上总数量

                    // With no rows, list stays null and page is not advanced, but the totals
                    // parsed above are kept.
                    if (total < 1) {
                    } else {
                        // Advances once per response that has rows, so the next load asks for the
                        // following page.
                        page++;
                        JSONArray jsonArray = json.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // getString throws JSONException when a key is absent, so one
                            // incomplete row ends parsing of the whole page in the catch below.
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
                            String colorname=obj.getString("COLORNAME");
                            String rowString=obj.getString("ROWNUMBER");
                            String colorid=obj.getString("COLORID");
                            Wareouth wareouth = new Wareouth(wareid, wareno, warename, imageurl, number, discount, price, price0);
                            wareouth.setCustname(curr);
                            wareouth.setBalcent(handno);
                            wareouth.setGuazhang(saleid);
                            wareouth.setDptname(rowString);
                            wareouth.setFreecurr(colorname);
                            wareouth.setCheckcurr(colorid);
                            // Rows go into rows, this page's own list; onPostExecute appends it
                            // to the fragment's list, so each load hands the adapter every row
                            // loaded so far.
                            rows.add(wareouth);
                        }
                        // list is assigned only after every row parses, so any failure makes the
                        // method return null.
                        list = rows;
                    }
                }
            } catch (Exception e) {
                // Covers network, JSON and number-format failures: a toast is posted to the UI
                // thread and null is returned.
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return list;
        }

    }

    private class myScroll implements AbsListView.OnScrollListener { // 监听listView滚动状态

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            // Called on every scroll callback, so the host activity always holds the current
            // ListView.
            WareDistributionModiActivity.setlistview(listView);
            // One past the last visible index; equal to totalItemCount, which counts the footer,
            // once the bottom is on screen. First 10 with 8 visible gives 18, which matches a
            // total of 18.
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            WareModiDisYiNaFragment.this.totalItemCount = totalItemCount;

        }


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fetches only when scrolling has stopped at the bottom and no load is running; the
            // footer is shown before onLoad decides.
            if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
                if (!isLoading) {
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(
                            View.VISIBLE);
                    onLoad();
                }
            }
        }
    }


    /**
     * 该方法是用于添加滚动视图
     */
    public void addHViews(final WAREMODIDISScollView hScrollView) {
        // A newly inflated row takes the current offset of the most recently registered view. The
        // scrollTo is posted to the ListView so it runs after the new row is laid out. For an
        // offset of 120 the row scrolls to 120; an offset of 0 needs no call.
        if (!mHScrollViews.isEmpty()) {
            final int size = mHScrollViews.size();
            final WAREMODIDISScollView scrollView = mHScrollViews.get(size - 1);
            final int scrollX = scrollView.getScrollX();
            if (scrollX != 0) {
                listView.post(new Runnable() {  //新加入的视图滚动到当前位置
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
     * 处理多结构横向滚动视图联动
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt,
                                HorizontalScrollView mTouchView) {
        // Moves every registered view except the one being touched, compared by reference, to
        // offset l, t, so the source view is not scrolled again.
        for (WAREMODIDISScollView scrollView : mHScrollViews) {
            if (mTouchView != scrollView)
                scrollView.smoothScrollTo(l, t);    //平滑滚动
        }
    }

    /**
     * 判断字符串 和textView
     *
     * @param tv
     *            ：textView
     * @param str
     *            ：String
     */
    private void checkStrAndSetTxt(TextView tv, String str) {
        // On first use the TextView's original ColorStateList is cached in its own tag (not the
        // row's ViewHolder tag), so a recycled view that was muted for a zero can get its normal
        // color back. str must be non-null.
        if (tv.getTag() == null) {
            tv.setTag(tv.getTextColors());
        }
        // Values that trim to "0" or "0.00" are shown in the common_underline color.
        if (str.toString().trim().equals("0.00") || str.toString().trim().equals("0")) {
            tv.setTextColor(getResources().getColor(R.color.common_underline));
            tv.setText(str);
        } else {
            tv.setTextColor((ColorStateList) tv.getTag());
            tv.setText(str);
        }
    }

    /**
     * 截取金额整数部分
     *
     * @param moneyStr
     *            : 待处理的金额
     */
    private String getIntMoney(String moneyStr) {
        // Cuts at the first dot only when it is past index 0: "12.50" gives "12", while ".5" and
        // "12" are returned unchanged.
        return moneyStr.indexOf(".") > 0 ? moneyStr.substring(0, moneyStr.indexOf(".")) : moneyStr;
    }

    /**
     * Stores the note number without loading; a later refresh uses it.
     */
    public void getnoteno(String notemno) {
        noteno = notemno;
    }

    /**
     * Switches to mode 0 with the given note number and fetches page 1; held rows are cleared only
     * once an adapter exists.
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

    /**
     * balcurrm must be numeric or parseDouble throws NumberFormatException. The value is rounded
     * to two decimals as in doInBackground, and showNumber uses it on the next load.
     */
    public void getbalcurr(String balcurrm) {
        balcurr = balcurrm;
        Log.v("lk2", balcurr);
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        double decimal = Double.parseDouble(balcurr);
        balcurr2 = Double.parseDouble(df.format(decimal));
        Log.v("lk", "欠款余额" + balcurr);
    }

    /**
     * Reloads from page 1; mode is reset to 0 only when an adapter exists, otherwise the current
     * mode is kept.
     */
    public void getdate() {
        page = 1;
        if (adapter != null) {
            list.clear();
            adapter.clear();
            mode = 0;
        }
        new MyTask().execute();
    }

    /**
     * Clears the rows and resets paging without fetching.
     */
    public void getdate2() {
        page = 1;
        if (adapter != null) {
            list.clear();//删除
            adapter.clear();
            mode = 0;
        }


    }

    public int getcount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Returns the double as Java prints it, e.g. 3560.5 gives "3560.5", without the two-decimal
     * padding showNumber applies.
     */
    public String getmoney() {
        return finalMoney + "";
    }

    public String getnumber() {
        return finalSum + "";

    }

    private String scans = "";

    /**
     * A null scan counts as an empty barcode; the lookup runs on its own thread.
     */
    public void Scan(String scan) {
        if (scan == null) {
            scans = "";
        } else {
            scans = scan;
        }
        getDatabyBarcode(scans);

    }

    /**
     * 设置查询参数
     */
    public void getUrl(String url, int mode2) {
        // Stores the query and mode without loading; a null url leaves uri and mode unchanged.
        if (url != null) {
            uri = url;
            mode = mode2;
            page = 1;
        }
    }

    /**
     * 按查询参数刷新列表
     *
     * @param url
     */
    public void rereshUrl(String url) {
        // Switches to mode 1 and reloads, but only once an adapter exists; before the first load
        // it just stores the query.
        if (url != null) {
            uri = url;
            if (adapter != null) {
                page = 1;
                adapter.clear();
                list.clear();
                mode = 1;
                new MyTask().execute();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 41 and 52 with non-null data reload page 1 in mode 0; any other code, or
        // null data, leaves the list as it is.
        switch (resultCode) {
            case 41:

                if (data == null) {
                    Log.v("lk", "判断它的值为空");
                } else {
                    page = 1;
                    if (adapter != null) {
                        list.clear();
                        adapter.clear();
                        mode = 0;
                    }
                    new MyTask().execute();
                }
                break;
            case 52:

                if (data == null) {
                    Log.v("lk", "判断它的值为空");
                } else {
                    page = 1;
                    if (adapter != null) {
                        list.clear();
                        adapter.clear();
                        mode = 0;
                    }
                    new MyTask().execute();
                }
                break;


        }
    }

    /**
     * 按条码查询商品并跳转详情
     *
     */

    private void getDatabyBarcode(final String barcode) {

        // Uses a plain thread, so every UI action, including dismissing the dialog, is posted
        // through runOnUiThread on each path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();// 带有进度条
                key = SingatureUtil.getSingature(MainActivity.epid);
                // The fieldlist names the columns the server returns; WAREID and SALEID are read
                // from the response.
                String str = Constants.HOST + "action=getwarebarcodebyno2&accid=" + accid
                        +"&barcode="+barcode+"&noteno="+noteno+
                        "&fieldlist=A.BARCODE,A.WAREID,B.WARENO,B.WARENAME,B.UNITS,A.COLORID,C.COLORNAME,A.SIZEID,D.SIZENAME,B.ENTERSALE,B.RETAILSALE" + key;
                Log.v("lk", str);
                try {
                    URI uri = URI.create(str);
                    String string = HttpUtils.get(uri);
                    JSONObject json = new JSONObject(string);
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
                        // result must be an integer string; anything else throws and ends in the
                        // network-error toast. 1 means the barcode was found.
                        int result = Integer.parseInt(json.getString("result"));
                        if (result == 1) {
                            final String wareId = json.getString("WAREID");
                            json.getString("WARENO");
                            final String  saleid = json.getString("SALEID");

                            final Activity activity = getActivity();
                            if (activity != null) activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    LoadingDialog.setLoadingDialogDismiss(dialog);

                                    houseid=WareDistributionModiActivity.gethouseid();
                                    custid=WareDistributionModiActivity.getcustid();
                                    Log.v("lk","值的大小"+houseid+";"+custid);
                                    // Unlike a row click, no position, quantity or color is sent,
                                    // and the house and customer ids are not checked before
                                    // opening.
                                    Intent detailIntent = new Intent(activity, WareDistributionDetailActivity.class);// 跳转详情Activity
                                    detailIntent.putExtra("notowareid", wareId);// 进行传递商品流水Id
                                    detailIntent.putExtra("noteno", noteno);// 进行传递单据编号
                                    detailIntent.putExtra("saleid", saleid);
                                    detailIntent.putExtra("houseid",houseid);
                                    detailIntent.putExtra("custid",custid);
                                    detailIntent.putExtra("pageDetailtag", 55);
                                    startActivityForResult(detailIntent, 0);

                                }
                            });
                        } else {
                            final Activity activity = getActivity();
                            if (activity != null) activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "无此条码记录", Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                        }
                    });
                }
            }
        }).start();
    }


}
