/*
 * Shows a paged, horizontally scrollable table of per-item sales rows under a header of three
 * totals, both fetched from server URLs passed in the launching Intent. onCreate reads the Intent
 * extras and builds the views, then starts MyTask2 for the totals from the "stat" URL and MyTask
 * for the first page from the "liststat" URL with page, sortid and order appended. Each MyTask
 * copies the current rows, appends one page in the background, and on the UI thread swaps that
 * copy in as both the activity's list and the adapter's data. Scrolling to the bottom while idle
 * starts the next page until the row count equals the server total. Each inflated row's scroll
 * view, plus the header and footer scrollers, is kept in mHScrollViews so that onScrollChanged
 * moves them all together.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.SALEINSEEScollView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleConsolinginSeeActivity extends BaseActivity {

    private ImageButton backBtn;
    private ListView infoList;
    /**
     * The rows on screen. A successful page load replaces this reference with a longer copy rather
     * than adding to it.
     */
    private List<Jxchz> list = new ArrayList<Jxchz>();
    /**
     * Row count reported in the "total" field of the latest list response; onLoad compares
     * list.size() with it to decide whether another page exists.
     */
    private int total;
    private TextView title,showRecord,totalRecord,shulianTxt,lintrunTxt,jinerTxt;
    /**
     * Scratch fields written on the background threads. MyTask2 fills orderAmount, finishAmount
     * and unfinishAmount with the totals, and MyTask reuses the same fields for each row it
     * parses.
     */
    private String liststat,imageurl,stat,xiaosdans,wareNo,wareName,orderAmount, unfinishAmount, finishAmount,pifaString,
            ratewc,wareId,salepaiming,salezanbi,salenumString,sort5,accname,accid,order,key;
    private Jxchz jxchz;
    private int lastVisibleItem; // 最后一条数据的索引值
    private int totalItemCount;//总共条数
    private Dialog dialog;
    /**
     * The scroll view that onScrollChanged leaves out when it moves the others; while it is null,
     * every registered view is moved.
     */
    public HorizontalScrollView mTouchView;
    private SaleConsolinginSeeAdapter adapter;
    private View footer;
    /**
     * sortid comes from the Intent (default 1) and is appended to every list request; listSize
     * mirrors list.size() after each load.
     */
    private int hzfs,listSize,sortid;
    /**
     * Replaced in onCreate by MainActivity.epid before anything reads it.
     */
    private String epid="1";
    /**
     * True while a page request is pending, so reaching the bottom again does not start a second
     * request.
     */
    private boolean isLoading;
    private Intent intent;
    /**
     * Advanced inside MyTask only when the server reports total > 0, so a failed or empty request
     * asks for the same page next time.
     */
    private int page = 1;// 分页页数
    private LayoutInflater inFlater;
    private String sort51,salepaiming2;
    private SALEINSEEScollView headerScroll;
    private SALEINSEEScollView footScroll;
    /**
     * Every horizontal scroller kept in step: the header, the footer, and one per inflated row.
     */
    protected List<SALEINSEEScollView> mHScrollViews = new ArrayList<SALEINSEEScollView>();

    /* 创建 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sale_consolingin_see);
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        epid = MainActivity.epid;
        accid = MainActivity.accid;
        accname = MainActivity.accname;
        // Must follow the epid assignment; otherwise the signature would be computed from the
        // default "1".
        key = SingatureUtil.getSingature(epid);
        // Runs before both tasks because they read the stat and liststat URLs that getInfo stores.
        getInfo();
        // Views and the footer must exist before the tasks, because their onPostExecute methods
        // write into them.
        initView();
        // The argument is ignored; doInBackground reads the stat field directly.
        new MyTask2().execute(stat);
        new MyTask().execute();
    }

    /* 初始化View */
    private void initView() {
        title = (TextView) findViewById(R.id.tv_quickadd_title);
        title.setText("消费数据");
        backBtn = (ImageButton) findViewById(R.id.img_quickadd_close);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        shulianTxt = (TextView) findViewById(R.id.numberamount);
        jinerTxt = (TextView) findViewById(R.id.textView10a);
        lintrunTxt = (TextView) findViewById(R.id.textView12);
        infoList = (ListView) findViewById(R.id.infoList);
        inFlater = LayoutInflater.from(getApplicationContext());
        // Inflated without a parent; its load_layout stays hidden until the scroll listener shows
        // it at the bottom.
        footer = inFlater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        // Added here, before MyTask.onPostExecute sets the adapter.
        infoList.addFooterView(footer);
        // 实例化标题滚动条，其下的所有控件都会和ScroView一起滚动
        headerScroll = (SALEINSEEScollView) findViewById(R.id.item_scroll_title);
        footScroll = (SALEINSEEScollView) findViewById(R.id.item_scroll_foot);
        // Registering the header and footer first gives addHViews a scroll offset to copy from as
        // soon as the first row is inflated.
        mHScrollViews.add(headerScroll);
        mHScrollViews.add(footScroll);

        //点击事件
        // 返回按钮点击事件
        backBtn.setOnClickListener(new myClick());
        //滚动条监听器
        infoList.setOnScrollListener(new myScroll());
    }

    /**显示进度条*/
    private void showProgressBar(){
        // Called from doInBackground on a worker thread, so the dialog is created on the UI
        // thread. Each call puts a new dialog in the shared field, and later dismiss calls act on
        // whichever dialog the field holds at that time.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(SaleConsolinginSeeActivity.this);
                dialog.show();
            }
        });
    }

    /**监听滚动条 */
    private class myScroll implements AbsListView.OnScrollListener {

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // ListVIew中最后一条数据的索引Start
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            SaleConsolinginSeeActivity.this.totalItemCount = totalItemCount;
        }

        /**
         * 滚动到底部且停止时加载更多，
         * isLoading：解决快速滚动，触底时重复加载问题
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads only once the list has stopped at the very bottom, not on every scroll frame.
            if ((totalItemCount == lastVisibleItem)
                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (!isLoading) {
                    // Set before onLoad, so further idle events during the request do not start
                    // another one.
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(
                            View.VISIBLE);
                    onLoad();
                }

            }
        }
    }

    /**加载跟多*/
    private void onLoad() {
        // With a total of 45 and 45 rows loaded, no request is made and the footer is hidden
        // again.
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    /**接收传递过来的数据*/
    private void getInfo() {
        Intent mIntent = getIntent();
        // Full summary URL, used unchanged by MyTask2.
        stat = mIntent.getStringExtra("stat");
        // Base list URL; MyTask appends page, hzfs, sortid and order to it.
        liststat = mIntent.getStringExtra("liststat");
        hzfs = mIntent.getIntExtra("hzfs", 0);
        sortid = mIntent.getIntExtra("sortid", 1);
        order = mIntent.getStringExtra("order");
        Log.v("lk",stat);
        Log.v("lk",liststat);
    }

    /**区分点击事件*/
    private class myClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 返回按钮
            if (v.getId() == backBtn.getId()) {
                onBackPressed();
            }
        }
    }

    //活动 adapter
    public class SaleConsolinginSeeAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater flater;
        /**
         * Replaced by updateData with each new copy that MyTask produces.
         */
        private List<Jxchz> list;
        private String qimoText,numberRadioText,qichuText;
        public SaleConsolinginSeeAdapter(Context context, List<Jxchz> list) {
            this.context = context;
            this.list = list;
            this.flater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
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
         * Swaps the reference instead of copying, then redraws every row from the new list.
         */
        public void updateData(List<Jxchz> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // 每次都重新创建条目视图
            if (true) {
                viewHolder = new ViewHolder();
                // Drops the recycled row's scroller from the synced set before a fresh row
                // replaces it, so mHScrollViews holds only views that are still in use.
                if (convertView != null)
                    mHScrollViews.remove(convertView.findViewById(R.id.scroll_item));
                convertView = flater.inflate(R.layout.saleconsolinginsee_item, null);
                // Registers the new row's scroller and aligns it with the current horizontal
                // offset.
                addHViews(((SALEINSEEScollView) convertView.findViewById(R.id.scroll_item)));
                viewHolder.imageShow = (ImageView) convertView
                        .findViewById(R.id.listitem_image);
                viewHolder.sortTxt = (TextView) convertView.findViewById(R.id.sortNum);
                viewHolder.numberTxt = (TextView) convertView.findViewById(R.id.sortname);
                viewHolder.numberRadioTxt = (TextView) convertView.findViewById(R.id.number);
                viewHolder.retailRadioTxt = (TextView) convertView.findViewById(R.id.numberradio);
                viewHolder.sort4Txt = (TextView) convertView.findViewById(R.id.retailradio);
                viewHolder.sort5Txt = (TextView) convertView.findViewById(R.id.retailradioa1);
                viewHolder.sort6Txt = (TextView) convertView.findViewById(R.id.number1);
                viewHolder.sort7Txt = (TextView) convertView.findViewById(R.id.numberradio1);
                viewHolder.sort8Txt = (TextView) convertView.findViewById(R.id.retailradio2);
                viewHolder.sort9Txt = (TextView) convertView.findViewById(R.id.retailradioa3);
                viewHolder.showImgllLayout= (LinearLayout) convertView.findViewById(R.id.llk);
                viewHolder.RelativeLayout2 = (LinearLayout) convertView.findViewById(R.id.llk2);
                viewHolder.RelativeLayout1 = (LinearLayout) convertView.findViewById(R.id.RelativeLayout2);

                viewHolder.sortTxt.setTag(position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Jxchz jgfx=list.get(position);
            // The same getRetail and getSort1 values are passed below as "wareno" and "warename"
            // when the image is tapped.
            viewHolder.sortTxt.setText(jgfx.getRetail());
            viewHolder.numberTxt.setText(jgfx.getSort1());
            // Holds AMOUNT with its last three characters removed in MyTask.
            numberRadioText = jgfx.getSort5();
            // Rows are inflated fresh on every call, so a gray colour set for a zero value never
            // carries over to a row with a non-zero value.
            if (numberRadioText.equals("0")){
                numberRadioText ="0";
                viewHolder.numberRadioTxt.setTextColor(getResources().getColor(R.color.common_underline));
            }
            viewHolder.numberRadioTxt.setText(numberRadioText);
            qichuText= jgfx.getQichu();
            if (qichuText.equals("0")){
                viewHolder.retailRadioTxt.setTextColor(getResources().getColor(R.color.common_underline));
                viewHolder.retailRadioTxt.setText("0");
            }else {
                viewHolder.retailRadioTxt.setText(qichuText);
            }
            if (jgfx.getCaigouth().equals("0")){
                viewHolder.sort4Txt.setTextColor(getResources().getColor(R.color.common_underline));
                viewHolder.sort4Txt.setText("0");
            }else {
                viewHolder.sort4Txt.setText(jgfx.getCaigouth());
            }
            qimoText = jgfx.getQimo();
            // Both "0" and "0.00" count as zero and are shown as "0.00". This column holds MLCURR.
            if(qimoText.equals("0.00")||qimoText.equals("0")){
                viewHolder.sort5Txt.setTextColor(getResources().getColor(R.color.common_underline));
                viewHolder.sort5Txt.setText("0.00");
            }else {
                viewHolder.sort5Txt.setText(qimoText);
            }
            // Holds RATE from the list response.
            String zanbiString = jgfx.getDiaochu();
            if(zanbiString.equals("0.00")||zanbiString.equals("0")){
                viewHolder.sort6Txt.setTextColor(getResources().getColor(R.color.common_underline));
                viewHolder.sort6Txt.setText("0.00");
            }else {
                viewHolder.sort6Txt.setText(zanbiString);
            }
            // Holds DISCOUNT; a zero value is shown as "0".
            String pingjunzk = jgfx.getJingxiaoth();
            if(pingjunzk.equals("0.00")||pingjunzk.equals("0")){
                viewHolder.sort7Txt.setTextColor(getResources().getColor(R.color.common_underline));
                viewHolder.sort7Txt.setText("0");
            }else {
                viewHolder.sort7Txt.setText(pingjunzk);
            }
            // Holds XSNUM. A non-zero value loses its last three characters, so "12.00" is shown
            // as "12".
            String  xiaosdans = jgfx.getLingshou();
            if(xiaosdans.equals("0.00")||xiaosdans.equals("0")){
                viewHolder.sort8Txt.setTextColor(getResources().getColor(R.color.common_underline));
                viewHolder.sort8Txt.setText("0.00");
            }else {
                viewHolder.sort8Txt.setText(xiaosdans.subSequence(0, xiaosdans.length() - 3));
            }
            // Holds XSORD, already trimmed by three characters in MyTask.
            String xiaospaiming =	jgfx.getChushi();
            if(xiaospaiming.equals("0.00")||xiaospaiming.equals("0")){
                viewHolder.sort9Txt.setTextColor(getResources().getColor(R.color.common_underline));
                viewHolder.sort9Txt.setText("0");
            }else {
                viewHolder.sort9Txt.setText(xiaospaiming);
            }
            // Holds IMAGENAME0, a path that is appended to Constants.IMAGE_HOST. An empty path
            // shows the default photo instead.
            if (!jgfx.getPankui().equals("")) {//URL 填写
                Glide.with(context)
                        .load(Constants.IMAGE_HOST
                                + jgfx.getPankui()).crossFade()
                        .into(viewHolder.imageShow);
            } else {
                viewHolder.imageShow.setImageResource(R.drawable.default_photo);
            }
            //图片点击事件
            viewHolder.showImgllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!jgfx.getPankui().equals("")) {
                        Intent intent = new Intent(SaleConsolinginSeeAdapter.this.context, OrderMeetImageActivity.class);
                        intent.putExtra("id",jgfx.getJingxiao());
                        intent.putExtra("imagename",jgfx.getPankui());
                        intent.putExtra("warename",jgfx.getSort1());
                        intent.putExtra("wareno",jgfx.getRetail());
                        context.startActivity(intent);
                    }
                }
            });
            return convertView;
        }
        class ViewHolder{
            TextView sortTxt,numberTxt,numberRadioTxt,retailRadioTxt,
                    sort4Txt,sort5Txt,sort6Txt,sort7Txt,sort8Txt,sort9Txt,sort2Txt,sort3Txt;
            ImageView imageShow;
            LinearLayout showImgllLayout,RelativeLayout2,RelativeLayout1;
        }
    }

    //加载汇总数据
    private class MyTask2 extends AsyncTask<String, List<String>, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Null covers the error prompt, the server message and exceptions; only the dialog
            // needs closing.
            if (result == null) {
                dialog.dismiss();
                return;
            }
            // Exact string matches: only "0" and "0.00" turn gray. Values such as "0.0" keep the
            // default colour.
            if("0".equals(orderAmount)){
                shulianTxt.setTextColor(getResources().getColor(R.color.common_underline));
            }
            if("0.00".equals(finishAmount)){
                jinerTxt.setTextColor(getResources().getColor(R.color.common_underline));
            }
            if("0.00".equals(unfinishAmount)){
                lintrunTxt.setTextColor(getResources().getColor(R.color.common_underline));
            }
            shulianTxt.setText(orderAmount);
            jinerTxt.setText(finishAmount);
            lintrunTxt.setText(unfinishAmount);
            dialog.dismiss();
        }
        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            String url = stat;
            URI uri = URI.create(url);
            String result =  HttpUtils.get(uri);
            try {
                JSONObject json=new JSONObject(result);
                // Any "syserror" text in the response shows the signed-in-elsewhere prompt instead
                // of the totals, and the task returns null.
                if (json.toString().contains("syserror")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(SaleConsolinginSeeActivity.this, accid, accname, "您的账号在另一台设备登入！");
                        }
                    });
                }else {
                    // A local variable that shadows the field, so the summary's count never
                    // affects paging.
                    int total = json.getInt("result");
                    if (total>0) {
                        orderAmount = json.getString("TOTALAMT");
                        finishAmount = json.getString("TOTALCURR");
                        unfinishAmount = json.getString("MLCURR");
                        xiaosdans = json.getString("TOTALAMT1");
                        return result;
                    }else {
                        // The server's message is shown, and the dialog is dismissed here and
                        // again by onPostExecute(null).
                        final String msg = json.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SaleConsolinginSeeActivity.this, msg, Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Network or JSON failures fall through to return null.
                e.printStackTrace();
            }
            return null;
        }
    }

    //加载列表数据
    private class MyTask extends AsyncTask<String, List<String>, List<Jxchz>> {
        /**
         * This task's own copy of the rows; it becomes the shown list only if the page loads.
         */
        private List<Jxchz> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // isLoading is set as soon as a task starts.
            isLoading = true;
            // Copied on the UI thread before doInBackground, so appending in the background never
            // touches the list the adapter is showing.
            rows = new ArrayList<Jxchz>(list);
        }

        @Override
        protected void onPostExecute(List<Jxchz> result) {
            super.onPostExecute(result);
            // The loading footer is hidden whatever the outcome.
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            if (result != null) {
                // result is a copy of list with this page appended, so this is the number of
                // rows shown, not the size of the last page.
                list = result;
                listSize=list.size();
                if(adapter==null){
                    // result becomes the activity's own list, which grows with every page. The
                    // adapter therefore shares that list, and updateData refreshes the view.
                    adapter = new SaleConsolinginSeeAdapter(SaleConsolinginSeeActivity.this, result);
                    infoList.setAdapter(adapter);
                    showRecord.setText(""+listSize);
                    totalRecord.setText(""+total);
                    isLoading = false;
                    dialog.dismiss();
                }else{
                    adapter.updateData(result);
                    showRecord.setText(""+listSize);
                    totalRecord.setText(""+total);
                    isLoading = false;
                    dialog.dismiss();
                }
            }else{
                // Cleared so that reaching the bottom again retries the same page, since page was
                // not advanced.
                isLoading = false;
                Toast.makeText(SaleConsolinginSeeActivity.this, "暂无数据",Toast.LENGTH_LONG).show();
                // Counters are reset only when nothing has loaded yet; rows that loaded earlier
                // stay on screen.
                if (list.isEmpty()) {
                    listSize=0;
                    showRecord.setText(""+listSize);
                    totalRecord.setText(""+total);
                }
                dialog.dismiss();
            }
        }

        @Override
        protected List<Jxchz> doInBackground(String... params) {
            showProgressBar();
            // For example, page 2 with sortid 1 appends "&page=2&hzfs=0&sortid=1" plus the order
            // value. hzfs is always sent as the literal 0, not the field read from the Intent.
            String url =liststat+"&page="+ page+"&hzfs="+0+"&sortid="+sortid+"&order="+order;
            Log.v("lk",url);
            URI uri = URI.create(url);
            try {
                String result = HttpUtils.get(uri);
                JSONObject json = new JSONObject(result);
                Log.v("lk",json.toString());
                if (json.toString().contains("syserror")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(SaleConsolinginSeeActivity.this, accid, accname, "您的账号在另一台设备登入！");
                        }
                    });
                }else {
                    // Updated on each response, so the paging limit follows the server's latest
                    // count.
                    total = json.getInt("total");
                    if (total>0) {
                        page++;
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            json = array.getJSONObject(i);
                            wareNo =json.getString("WARENO");
                            wareName =json.getString("WARENAME");
                            orderAmount =json.getString("CURR");
                            finishAmount=json.getString("CURR0");
                            pifaString=json.getString("CURR1");
                            unfinishAmount=json.getString("SKC");
                            // Drops the last three characters, so "15.00" becomes "15".
                            unfinishAmount = unfinishAmount.substring(0, unfinishAmount.length() - 3);
                            imageurl=json.getString("IMAGENAME0");
                            ratewc=json.getString("MLCURR");
                            wareId=json.getString("WAREID");
                            String discount=json.getString("DISCOUNT");
                            salezanbi=json.getString("RATE");
                            salepaiming =json.getString("XSORD");
                            // Same three-character trim as SKC; the trimmed value goes into
                            // setChushi.
                            salepaiming2 = salepaiming.substring(0, salepaiming.length() - 3);
                            salenumString = json.getString("XSNUM");
                            sort51=json.getString("AMOUNT");
                            sort5=sort51.substring(0,sort51.length()-3);
                            // The constructor receives name, number, CURR, CURR0 and the trimmed
                            // SKC, in that order.
                            jxchz=new Jxchz(wareName,wareNo,orderAmount,finishAmount,unfinishAmount);
                            jxchz.setPankui(imageurl);
                            jxchz.setDiaoru(pifaString);
                            jxchz.setQimo(ratewc);
                            jxchz.setJingxiao(wareId);
                            jxchz.setJingxiaoth(discount);
                            jxchz.setChushi(salepaiming2);
                            jxchz.setDiaochu(salezanbi);
                            jxchz.setLingshou(salenumString);
                            jxchz.setSort5(sort5);
                            rows.add(jxchz);
                        }
                        // Returns the earlier rows with this page appended; onPostExecute installs
                        // it as the new list.
                        return rows;
                    }else {
                        // A total of 0 shows this toast and then returns null, so onPostExecute
                        // also shows its own "no data" toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SaleConsolinginSeeActivity.this,"没有数据,请检查时间是否正确",Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {e.printStackTrace();}
            return null;
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        for (SALEINSEEScollView scrollView : mHScrollViews) {
            // 防止重复滑
            if (mTouchView != scrollView)
                scrollView.smoothScrollTo(l, t);
        }
    }

    /**
     * Copies the horizontal offset of the most recently registered scroller onto a new row's
     * scroller. For example, if the last one sits at 120, the new row is moved to 120. The move is
     * posted through infoList so that it runs on a later UI-thread turn instead of inside getView.
     */
    public void addHViews(final SALEINSEEScollView hScrollView) {
        if (!mHScrollViews.isEmpty()) {
            int size = mHScrollViews.size();
            final SALEINSEEScollView scrollView = mHScrollViews.get(size - 1);
            final int scrollX = scrollView.getScrollX();
            // 新条目与已有条目的横向滚动位置保持一致
            if (scrollX != 0) {
                infoList.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        // Added last, so this view becomes the reference for the next row that is inflated.
        mHScrollViews.add(hScrollView);
    }
}
