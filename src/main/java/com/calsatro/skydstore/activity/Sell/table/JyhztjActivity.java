/*
 * Shows a business summary report for one store or warehouse over a date range. initView wires up
 * the date pickers, the house picker and the select button, and onCreate starts a first MyTask for
 * today's date and the house held in MainActivity. Each MyTask posts the dates and houseId to
 * "totaljyhztj" in the background, copies the scalar totals into currMap and the payment rows into
 * list. Its onPostExecute then formats amounts to two decimals, fills the fixed TextViews and
 * builds one table row per payment entry with column totals. The select button clears list and the
 * rows before starting a new task, and ignores taps while one is still running.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 经营汇总统计报表
 */

public class JyhztjActivity extends BaseActivity {
    /**
     * Report value views filled from currMap in onPostExecute. yingkuishuliang1 and
     * jingyingfeiyong1 are fed from the B-prefixed keys, while yingkuishuliang and jingyingfeiyong
     * in the second group are fed from Z-prefixed keys.
     */
    private TextView jinhuoshuliang, xiaoshoushuliang, jinhuojine, xiaoshoujine, jintuishuliang, xiaotuishuliang, jintuijine,
            xiaotuuijine, diaorushuliang, diaochushuliang, yingkuishuliang1, jingyingfeiyong1, yingfufeiyong, yingshoufeiyong,
            benqicaigouzherang, benqixiaoshouzherang, title, shourihejiTxt, zhichuhejiTxt, shouzhichuhejiTxt;
    private ImageView nextImg, deleteImg;
    private ScrollView scrollView;
    private LinearLayout layout, linearLayout;
    private Button selectBtn;
    /**
     * Set once by the global layout listener after the first layout pass. It is 0 until then and
     * is used as the scroll offset whenever a new query starts.
     */
    private int layoutHeiht;//存放linearLayout的高度
    /**
     * Filled by MyTask.doInBackground with one map per PAYCURRLIST entry, keyed payname and
     * paycurr0 to paycurr2. It is cleared only by the select button, so each task appends to
     * whatever is already there.
     */
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();//收支明细集合
    /**
     * Never cleared. Each successful response overwrites every key, so after a failed query the
     * last good values remain.
     */
    Map<String, String> currMap = new HashMap<String, String>();//其余汇总集合
    private TextView timeTxt, shopTxt, houseTxt, startTimeTxt, endTimeTxt;
    /**
     * houseId is the value the request sends; houseName only feeds the labels and the empty check
     * in the select handler.
     */
    private String houseId, houseName;
    private TextView qichu, lingshouzonge, zengjia, chengbenzonge, jianshao, leijishoukuang, qimo, leijifukuan, leijijinhuo, yingshouzhangkuan,
            leijixiaoshou, yingfuzhangkuan, yingkuishuliang, jingyingfeiyong, kucunshuliang, shouyiheji, zaitushuliang, jiecunshuliang;

    /**
     * calendar and calendar2 hold the last picked start and end dates so each picker reopens on
     * them; both begin at the current date.
     */
    private Calendar calendar = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener dateListener;
    private Calendar calendar2 = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener dateListener2;
    /**
     * Loading dialog created lazily by showProgressBar and reused for every query.
     */
    private Dialog dialog;
    /**
     * Most recently started load, kept so the select button can tell whether one is still in
     * progress.
     */
    private MyTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jyhztj);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        // The click handlers hand dateListener and dateListener2 to the pickers only on a later
        // tap, so creating them after initView is early enough.
        datelistener();
        // The first load uses the default dates set in initView and the house copied from
        // MainActivity.
        task = (MyTask) new MyTask().execute();//用异步去加载数据和设置值
    }

    private void initView() {
        // Defaults come from static fields on MainActivity, so the report opens on the house
        // already chosen there.
        houseName = MainActivity.housename;
        houseId = MainActivity.houseid;
        title = (TextView) findViewById(R.id.tv_common_title_other);
        // A caller may pass a "progname" extra to replace the title; an empty or absent value
        // keeps the default.
        String progname = getIntent().getStringExtra("progname");
        if (!TextUtils.isEmpty(progname)) {
            title.setText(progname);
        } else {
            title.setText("经营汇总统计");
        }
        timeTxt = (TextView) findViewById(R.id.tv_time);
        shopTxt = (TextView) findViewById(R.id.tv_home);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        startTimeTxt = (TextView) findViewById(R.id.tv_starttime);
        endTimeTxt = (TextView) findViewById(R.id.tv_endtime);
        houseTxt = (TextView) findViewById(R.id.tv_housename);
        // Both ends default to today as yyyy-MM-dd, which is also the exact text sent to the
        // server.
        startTimeTxt.setText(df.format(new Date()));
        endTimeTxt.setText(df.format(new Date()));
        startTimeTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens on the date held in calendar. Calendar and DatePickerDialog both use
                // zero-based months, so no adjustment is needed here.
                DatePickerDialog dialog = new DatePickerDialog(JyhztjActivity.this,
                        dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE));
                dialog.show();
            }
        });
        endTimeTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog dialog2 = new DatePickerDialog(JyhztjActivity.this,
                        dateListener2, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
                        calendar2.get(Calendar.DATE));
                dialog2.show();
            }
        });

        houseTxt.setText(houseName);
        shopTxt.setText(houseName);
        houseTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the house chooser with request code 1; a pick comes back through
                // onActivityResult with result code 4.
                Intent intent = new Intent(JyhztjActivity.this, HouseHelpActivity.class);
                intent.putExtra("shopflag", 1);
                intent.putExtra("isVisible", false);
                startActivityForResult(intent, 1);
            }
        });
        selectBtn = (Button) findViewById(R.id.btn_select);
        selectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps while the previous load is unfinished; otherwise two tasks would
                // append into the same list and the rows would be repeated.
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                    return;
                }
                //如果需要上一次的数据和view，那就不用清除
                list.clear();
                // Old payment rows are dropped here, not in onPostExecute, so after a failed query
                // the table stays empty while the other fields keep their previous values.
                layout.removeAllViews();
                // Scrolls down by the height measured for ly1, the same position the screen opened
                // at.
                scrollView.scrollTo(0, layoutHeiht);
                houseName = houseTxt.getText().toString();
                // An empty house field, as left by the clear icon, makes the request carry houseId
                // "0". A non-empty name keeps whatever houseId was last set from MainActivity or
                // onActivityResult.
                if (houseName.equals("")) {
                    houseId = "0";
                }
                shopTxt.setText(houseName);
                String startTime = startTimeTxt.getText().toString();// 开始时间
                String endTime = endTimeTxt.getText().toString();// 截止时间
                // Shows a single date when both ends match, otherwise "start 至 end"; the same rule
                // sets the first label at the end of initView.
                if (!startTime.equals(endTime)) {
                    timeTxt.setText(startTime + " 至 " + endTime);
                } else {
                    timeTxt.setText(startTime);
                }
                // MyTask reads the date texts itself, so the label and the request always use the
                // same values.
                task = (MyTask) new MyTask().execute();
            }
        });
        scrollView = (ScrollView) findViewById(R.id.scrl1);
        linearLayout = (LinearLayout) findViewById(R.id.ly1);

        // 得到linearLayout的高度，方便以后用，因为后面再获取该layout的height是不变的值
        ViewTreeObserver viewTreeObserver = linearLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The height is read on the first layout pass, when it is no longer 0. Removing
                // the listener afterwards keeps later layouts from overwriting it or scrolling the
                // view again.
                layoutHeiht = linearLayout.getHeight();
                scrollView.scrollTo(0, layoutHeiht);// 进入activity时直接让滚动条到最底部
                // 移除监听
                linearLayout.getViewTreeObserver().
                        removeGlobalOnLayoutListener(this);
            }
        });

        deleteImg = (ImageView) findViewById(R.id.img_delete);
        deleteImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the name makes the next query send houseId "0". nextImg is assigned a
                // few lines below, but it is only touched when this listener fires, after initView
                // has returned.
                houseTxt.setText("");
                nextImg.setVisibility(View.VISIBLE);
                deleteImg.setVisibility(View.GONE);
            }
        });
        nextImg = (ImageView) findViewById(R.id.imageView3);
        jinhuoshuliang = (TextView) findViewById(R.id.jhsl);
        xiaoshoushuliang = (TextView) findViewById(R.id.xssl);
        jinhuojine = (TextView) findViewById(R.id.jhje);
        xiaoshoujine = (TextView) findViewById(R.id.xsje);
        jintuishuliang = (TextView) findViewById(R.id.jtsl);
        xiaotuishuliang = (TextView) findViewById(R.id.xtsl);
        jintuijine = (TextView) findViewById(R.id.jtje);
        xiaotuuijine = (TextView) findViewById(R.id.xtje);
        diaorushuliang = (TextView) findViewById(R.id.drsl);
        diaochushuliang = (TextView) findViewById(R.id.dcsl);
        yingkuishuliang1 = (TextView) findViewById(R.id.yksl);
        jingyingfeiyong1 = (TextView) findViewById(R.id.jyfy);
        yingfufeiyong = (TextView) findViewById(R.id.yffy);
        yingshoufeiyong = (TextView) findViewById(R.id.ysfy);
        benqicaigouzherang = (TextView) findViewById(R.id.bqcgzr);
        benqixiaoshouzherang = (TextView) findViewById(R.id.bqxszr);
        // Container that the payment rows are added to by onPostExecute and removed from by the
        // select button.
        layout = (LinearLayout) findViewById(R.id.llayout);
        shourihejiTxt = (TextView) findViewById(R.id.tv_shouruheji);
        zhichuhejiTxt = (TextView) findViewById(R.id.tv_zhichuheji);
        shouzhichuhejiTxt = (TextView) findViewById(R.id.tv_shouzhichaheji);

        qichu = (TextView) findViewById(R.id.qc);
        zengjia = (TextView) findViewById(R.id.zj);
        jianshao = (TextView) findViewById(R.id.js);
        qimo = (TextView) findViewById(R.id.qm);
        leijijinhuo = (TextView) findViewById(R.id.ljjh);
        leijixiaoshou = (TextView) findViewById(R.id.ljxs);
        yingkuishuliang = (TextView) findViewById(R.id.yksl2);
        kucunshuliang = (TextView) findViewById(R.id.kcsl);
        zaitushuliang = (TextView) findViewById(R.id.ztsl);
        jiecunshuliang = (TextView) findViewById(R.id.jcsl);
        lingshouzonge = (TextView) findViewById(R.id.lsze);
        chengbenzonge = (TextView) findViewById(R.id.cbze);
        leijishoukuang = (TextView) findViewById(R.id.ljsk);
        leijifukuan = (TextView) findViewById(R.id.ljfk);
        yingshouzhangkuan = (TextView) findViewById(R.id.yszk);
        yingfuzhangkuan = (TextView) findViewById(R.id.yfzk);
        jingyingfeiyong = (TextView) findViewById(R.id.jyfy2);
        shouyiheji = (TextView) findViewById(R.id.syhj);
        findViewById(R.id.img_common_back_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });// 设置返回点击事件

        // Initial date label, derived from the default dates so it matches the first query.
        String startTime = startTimeTxt.getText().toString();// 开始时间
        String endTime = endTimeTxt.getText().toString();// 截止时间
        if (!startTime.equals(endTime)) {
            timeTxt.setText(startTime + " 至 " + endTime);
        } else {
            timeTxt.setText(startTime);
        }
        // A house preset from MainActivity shows the clear icon instead of the arrow.
        if (!TextUtils.isEmpty(houseName)) {
            deleteImg.setVisibility(View.VISIBLE);
            nextImg.setVisibility(View.GONE);
        }
    }

    /**
     * 进度条
     */
    private void showProgressBar() {
        // Called from doInBackground on a worker thread, so the dialog work is posted to the UI
        // thread. The dialog is created on the first call and reused afterwards, and it is shown
        // only when not already visible.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(JyhztjActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * 时间选择监听事件
     */
    private void datelistener() {
        // 设置时间监听
        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month,
                                  int day) {
                // Pads month and day to two digits so the text keeps the yyyy-MM-dd shape. Because
                // the month is zero-based, month 2 and day 7 give "-03-07".
                startTimeTxt.setText(year
                        + "-"
                        + (month + 1 > 9 ? (month + 1) : "0" + (month + 1))
                        + "-"
                        + (day > 9 ? day : "0" + day));
                // Stores the pick so the next start picker opens on it.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
            }
        };
        // 设置时间监听
        dateListener2 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month,
                                  int day) {
                // Same formatting as the start date, for the end field.
                endTimeTxt.setText(year
                        + "-"
                        + (month + 1 > 9 ? (month + 1) : "0" + (month + 1))
                        + "-"
                        + (day > 9 ? day : "0" + day));
                // Stores the pick so the next end picker opens on it.
                calendar2.set(Calendar.YEAR, year);
                calendar2.set(Calendar.MONTH, month);
                calendar2.set(Calendar.DAY_OF_MONTH, day);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 4 is handled, and requestCode is not checked. The chooser returns a
        // WareHouse under "store", and its id becomes what the next query sends. Any other result
        // leaves the house and its id unchanged.
        if (resultCode == 4) {
            WareHouse house = (WareHouse) data.getSerializableExtra("store");
            houseId = house.getHouseid();
            houseTxt.setText(house.getHousename());
            // Swaps the arrow for the clear icon only when a non-empty name came back.
            if (!houseTxt.getText().toString().equals("")) {
                nextImg.setVisibility(View.GONE);
                deleteImg.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 判断传入字符串的内容设置相应的字体颜色
     *
     * @param tv
     * @param str
     */
    private void checkStrAndSetTxt(TextView tv, String str) {
        // Null or empty text is treated as "0", so a missing value shows as a dimmed 0.
        if (TextUtils.isEmpty(str)) {
            str = "0";
        }
        // Only these exact zero forms are dimmed with common_underline, such as "0(0单)" for no
        // orders or "0.00" from the two-decimal format. Values like "5(2单)" or "12.50" get
        // #626262.
        if ("0".equals(str) || "0.00".equals(str) || "0(0单)".equals(str)) {
            tv.setTextColor(ContextCompat.getColor(this, R.color.common_underline));
        } else {
            tv.setTextColor(Color.parseColor("#626262"));
        }
        tv.setText(str);
    }

    /**
     * 异步处理数据并设置值
     */
    private class MyTask extends AsyncTask<String, List<String>, List<Map<String, String>>> {
        @Override
        protected List<Map<String, String>> doInBackground(String... params) {
            // Dates are taken as displayed, with no check that the start is not after the end.
            String mindate = startTimeTxt.getText().toString();// 开始时间
            String maxdate = endTimeTxt.getText().toString();// 截止时间
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                // A fixed flyang value is sent with every request alongside the date range and
                // houseId.
                jsonObject.put("flyang", "20150107");
                jsonObject.put("mindate", mindate);
                jsonObject.put("maxdate", maxdate);
                jsonObject.put("houseid", houseId);
                String response = HttpUtils.doPost("totaljyhztj", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                // A "syserror" field takes priority. Its text is shown in a prompt dialog and null
                // is returned, so nothing on screen is refreshed.
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(JyhztjActivity.this, "", "", syserror);
                        }
                    });
                } else if (json.getInt("result") > 0) {
                    // getString throws when a key is missing. That lands in the catch below, which
                    // shows the network toast just as a connection failure would.
                    currMap.put("ZSKCURR", json.getString("ZSKCURR"));// 累计收款
                    currMap.put("YSKCURR", json.getString("YSKCURR"));// 应收帐款(未收帐款)
                    currMap.put("ZFKCURR", json.getString("ZFKCURR"));// 累计付款
                    currMap.put("YFKCURR", json.getString("YFKCURR"));// 应付帐款(未付帐款)
                    currMap.put("ZSYCURR", json.getString("ZSYCURR"));// 收益合计
                    currMap.put("ZRKAMT", json.getString("ZRKAMT"));// 累计进货
                    currMap.put("ZXSAMT", json.getString("ZXSAMT"));// 累计销售
                    currMap.put("ZYKAMT", json.getString("ZYKAMT"));// 盈亏数量
                    currMap.put("ZKCAMT", json.getString("ZKCAMT"));// 库存数量
                    currMap.put("ZZTAMT", json.getString("ZZTAMT"));// 在途数量
                    currMap.put("ZYEAMT", json.getString("ZYEAMT"));// 结存数量
                    currMap.put("RETAILCURR", json.getString("RETAILCURR"));// 零售总额
                    currMap.put("FIXEDCURR", json.getString("FIXEDCURR"));// 成本总额
                    currMap.put("ZFYCURR", json.getString("ZFYCURR"));// 经营费用
                    currMap.put("BRKAMT", json.getString("BRKAMT"));// 进货数量
                    currMap.put("BRKCURR", json.getString("BRKCURR"));// 进货金额
                    currMap.put("BRTAMT", json.getString("BRTAMT"));// 进退数量
                    currMap.put("BRTCURR", json.getString("BRTCURR"));// 进退金额
                    currMap.put("BXSAMT", json.getString("BXSAMT"));// 销售数量
                    currMap.put("BXSCURR", json.getString("BXSCURR"));// 销售金额
                    currMap.put("BXTAMT", json.getString("BXTAMT"));// 销退数量
                    currMap.put("BDRAMT", json.getString("BDRAMT"));// 调入数量
                    currMap.put("BDCAMT", json.getString("BDCAMT"));// 调出数量
                    currMap.put("BYYAMT", json.getString("BYYAMT"));// 盈亏数量
                    currMap.put("BYSFYCURR", json.getString("BYSFYCURR"));// 应收费用
                    currMap.put("BYFFYCURR", json.getString("BYFFYCURR"));// 应付费用
                    currMap.put("BYKAMT", json.getString("BYKAMT"));// 经营费用
                    currMap.put("KQCCURR", json.getString("KQCCURR"));// 财务期初
                    currMap.put("KZJCURR", json.getString("KZJCURR"));// 财务增加
                    currMap.put("KJSCURR", json.getString("KJSCURR"));// 财务减少
                    currMap.put("KQMCURR", json.getString("KQMCURR"));// 财务期末
                    currMap.put("BSKZRCURR", json.getString("BSKZRCURR"));// 本期销售货款
                    currMap.put("BFKZRCURR", json.getString("BFKZRCURR"));// 本期进货货款
                    currMap.put("BRKNUM", json.getString("BRKNUM"));// 进货数量
                    currMap.put("BRTNUM", json.getString("BRTNUM"));// 进退数量
                    currMap.put("BXSNUM", json.getString("BXSNUM"));// 销售数量
                    currMap.put("BXTNUM", json.getString("BXTNUM"));// 销退数量

                    // Each payment entry becomes a map with the lowercase keys that onPostExecute
                    // reads back.
                    JSONArray array = json.getJSONArray("PAYCURRLIST");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        Map<String, String> listMap = new HashMap<String, String>();
                        String payname = obj.getString("PAYNAME");
                        String paycurr0 = obj.getString("PAYCURR0");
                        String paycurr1 = obj.getString("PAYCURR1");
                        String paycurr2 = obj.getString("PAYCURR2");
                        listMap.put("payname", payname);
                        listMap.put("paycurr0", paycurr0);
                        listMap.put("paycurr1", paycurr1);
                        listMap.put("paycurr2", paycurr2);
                        list.add(listMap);
                    }
                    // Returns the shared field itself. onPostExecute iterates list directly, so
                    // the result only signals success.
                    return list;
                }
            } catch (Exception e) {
                // Any exception, including a malformed or incomplete response, ends here and is
                // reported as a network problem.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Reached on syserror, on a non-positive result or after an exception, which tells
            // onPostExecute to change no values.
            return null;
        }

        @Override
        protected void onPostExecute(List<Map<String, String>> result) {
            super.onPostExecute(result);
            // dialog was set by the runnable that showProgressBar posted to the UI thread. That
            // runnable was queued before this callback, so dialog exists by now.
            dialog.dismiss();
            // 然后设置控件上原来的数据
            if (result != null) {
                // "#0.00" always shows two decimals and at least one integer digit. For example,
                // 3.456 gives "3.46", 0.5 gives "0.50" and 0 gives "0.00", which checkStrAndSetTxt
                // dims.
                DecimalFormat df = new DecimalFormat("#0.00");
                // Quantity and order count are combined; BRKAMT "12" with BRKNUM "3" gives
                // "12(3单)", and zero on both gives the dimmed "0(0单)".
                checkStrAndSetTxt(jinhuoshuliang, currMap.get("BRKAMT") + "(" + currMap.get("BRKNUM") + "单)");// 进货数量
                checkStrAndSetTxt(xiaoshoushuliang, currMap.get("BXSAMT") + "(" + currMap.get("BXSNUM") + "单)");// 销售数量
                // Amount fields are parsed as double and reformatted to two decimals, while
                // quantity fields are shown as the server sent them.
                checkStrAndSetTxt(jinhuojine,
                        df.format(Double.parseDouble(currMap.get("BRKCURR"))) + "");// 进货金额
                checkStrAndSetTxt(xiaoshoujine,
                        df.format(Double.parseDouble(currMap.get("BXSCURR"))) + "");// 销售金额
                checkStrAndSetTxt(jintuishuliang, currMap.get("BRTAMT") + "(" + currMap.get("BRTNUM") + "单)");// 进退数量
                checkStrAndSetTxt(xiaotuishuliang, currMap.get("BXTAMT") + "(" + currMap.get("BXTNUM") + "单)");// 销退数量
                checkStrAndSetTxt(jintuijine,
                        df.format(Double.parseDouble(currMap.get("BRTCURR"))) + "");// 进退金额
                // Transfer and gain/loss quantities are not reformatted, so any decimals the
                // server sends appear unchanged.
                checkStrAndSetTxt(diaorushuliang, currMap.get("BDRAMT"));// 调入数量
                checkStrAndSetTxt(diaochushuliang, currMap.get("BDCAMT"));// 调出数量
                checkStrAndSetTxt(yingkuishuliang1, currMap.get("BYYAMT"));// 盈亏数量
                checkStrAndSetTxt(jingyingfeiyong1,
                        df.format(Double.parseDouble(currMap.get("BYKAMT"))) + "");// 经营费用
                checkStrAndSetTxt(yingfufeiyong,
                        df.format(Double.parseDouble(currMap.get("BYFFYCURR"))) + "");// 应付费用
                checkStrAndSetTxt(yingshoufeiyong,
                        df.format(Double.parseDouble(currMap.get("BYSFYCURR"))) + "");// 应收费用
                checkStrAndSetTxt(benqicaigouzherang,
                        df.format(Double.parseDouble(currMap.get("BFKZRCURR"))) + "");// 本期采购账款
                checkStrAndSetTxt(benqixiaoshouzherang,
                        df.format(Double.parseDouble(currMap.get("BSKZRCURR"))) + "");// 本期销售账款
                //显示动态增加的view，tv的布局设置
                double shouruheji = 0, zhichuheji = 0, shouzhichaheji = 0;
                // Builds one row per payment entry: the name on the left, then paycurr0, paycurr1
                // and paycurr2 right-aligned. Each of the three is also summed into shouruheji,
                // zhichuheji and shouzhichaheji.
                for (int i = 0; i < list.size(); i++) {
                    LinearLayout linlayout = new LinearLayout(JyhztjActivity.this);
                    // The row height of 50 is in pixels, since LayoutParams takes raw pixel sizes.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            50);
                    linlayout.setLayoutParams(params);
                    // Rows get ids 0 to n-1 in list order.
                    linlayout.setId(i);// 设置id
                    for (int j = 0; j < 4; j++) {
                        TextView tv = new TextView(JyhztjActivity.this);
                        // Zero width with weight 1 splits each row into four equal columns.
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,
                                50, 1f);
                        tv.setLayoutParams(params2);
                        switch (j) {
                            case 0:
                                tv.setText(list.get(i).get("payname"));
                                tv.setTextColor(Color.parseColor("#626262"));
                                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                tv.setTextSize(12);
                                break;
                            case 1:
                                // Totals add the parsed values before formatting; for example,
                                // rows of 10 and 2.5 sum to 12.5 and the footer shows "12.50".
                                shouruheji = shouruheji + Double.parseDouble(list.get(i).get("paycurr0"));
                                checkStrAndSetTxt(tv, df.format(Double.parseDouble(list.get(i).get("paycurr0"))) + "");
                                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                                tv.setTextSize(13);
                                break;
                            case 2:
                                zhichuheji = zhichuheji + Double.parseDouble(list.get(i).get("paycurr1"));
                                checkStrAndSetTxt(tv, df.format(Double.parseDouble(list.get(i).get("paycurr1"))) + "");
                                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                                tv.setTextSize(13);
                                break;
                            case 3:
                                shouzhichaheji = shouzhichaheji + Double.parseDouble(list.get(i).get("paycurr2"));
                                checkStrAndSetTxt(tv, df.format(Double.parseDouble(list.get(i).get("paycurr2"))) + "");
                                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                                tv.setTextSize(13);
                                break;
                        }
                        //textview加载到linear
                        linlayout.addView(tv);
                    }
                    layout.addView(linlayout);
                }
                // Footer totals of the three amount columns. With no entries they stay 0 and show
                // a dimmed "0.00".
                checkStrAndSetTxt(shourihejiTxt, df.format(shouruheji));
                checkStrAndSetTxt(zhichuhejiTxt, df.format(zhichuheji));
                checkStrAndSetTxt(shouzhichuhejiTxt, df.format(shouzhichaheji));
                checkStrAndSetTxt(qichu,
                        df.format(Double.parseDouble(currMap.get("KQCCURR"))) + "");// 期初
                checkStrAndSetTxt(zengjia,
                        df.format(Double.parseDouble(currMap.get("KZJCURR"))) + "");// 增加
                checkStrAndSetTxt(jianshao,
                        df.format(Double.parseDouble(currMap.get("KJSCURR"))) + "");// 财务减少
                checkStrAndSetTxt(qimo,
                        df.format(Double.parseDouble(currMap.get("KQMCURR"))) + "");// 期末

                // Cumulative quantity fields are shown as the server sent them, without the
                // two-decimal formatting.
                checkStrAndSetTxt(leijijinhuo, currMap.get("ZRKAMT"));// 累计进货
                checkStrAndSetTxt(leijixiaoshou, currMap.get("ZXSAMT"));// 累计销售
                checkStrAndSetTxt(yingkuishuliang, currMap.get("ZYKAMT"));// 盈亏数量
                checkStrAndSetTxt(kucunshuliang, currMap.get("ZKCAMT"));// 库存数量
                checkStrAndSetTxt(zaitushuliang, currMap.get("ZZTAMT"));// 在途数量
                checkStrAndSetTxt(jiecunshuliang, currMap.get("ZYEAMT"));// 结存数量
                // Retail and cost totals, collected payments and payments made, receivables,
                // payables and costs are formatted like the other amounts.
                checkStrAndSetTxt(lingshouzonge,
                        df.format(Double.parseDouble(currMap.get("RETAILCURR"))) + "");// 零售总额
                checkStrAndSetTxt(chengbenzonge,
                        df.format(Double.parseDouble(currMap.get("FIXEDCURR"))) + "");// 成本总额
                checkStrAndSetTxt(leijishoukuang,
                        df.format(Double.parseDouble(currMap.get("ZSKCURR"))) + "");// 累计收款
                checkStrAndSetTxt(leijifukuan,
                        df.format(Double.parseDouble(currMap.get("ZFKCURR"))) + "");// 累计付款
                checkStrAndSetTxt(yingshouzhangkuan,
                        df.format(Double.parseDouble(currMap.get("YSKCURR"))) + "");// 应收账款
                checkStrAndSetTxt(yingfuzhangkuan,
                        df.format(Double.parseDouble(currMap.get("YFKCURR"))) + "");// 应付账款
                checkStrAndSetTxt(jingyingfeiyong,
                        df.format(Double.parseDouble(currMap.get("ZFYCURR"))) + "");// 经营费用
                // ZSYCURR is the income total stored in doInBackground, formatted to two decimals
                // like the amounts above.
                checkStrAndSetTxt(shouyiheji,
                        df.format(Double.parseDouble(currMap.get("ZSYCURR"))) + "");
            }
        }
    }
}
