/*
 * Loads and displays the refund payment breakdown for one outbound note. onCreate reads the note
 * number, total and house id from the intent, binds the views, then starts MyTask. Its background
 * step posts the note to "getrefundoutpaye", returns the totals as a four-element array and fills
 * listPayWay with every payment entry whose PAYNO is not "*". On the UI thread, onPostExecute
 * dismisses the loading dialog and shows the totals. It then computes the actual amount as total
 * minus the free amount, adds one read-only row per payment way, and shows the actual amount minus
 * the summed payments as the on-account amount.
 */
package com.calsatro.skydstore.activity.Sell.bulkSell;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WareouthRetpayDetailActivity extends BaseActivity {

    private TextView tv_heji;
    private LinearLayout ll_payway;
    private TextView tv_zherang;
    private TextView tv_shijie;
    private TextView tv_shoukuan;
    private TextView tv_guazhang;
    private TextView tv_yue;
    private TextView tv_title;
    private ImageButton imgBtn_back;
    /**
     * Receives each amount field built in onPostExecute, one per payment way, in list order.
     */
    private List<EditText> listEt = new ArrayList<EditText>();
    private TextView tv_yue_left;
    private LinearLayout ll_viewgroup;
    private TextView tv_sqye;
    private String noteno;
    /**
     * Filled on the worker thread by doInBackground and read afterwards by onPostExecute, so rows
     * are only built once the request has finished.
     */
    ArrayList<PayWay> listPayWay = new ArrayList<PayWay>();
    /**
     * Shared by showProgressBar, which creates or reshows it, and onPostExecute, which dismisses
     * it and sets it to null so the next show builds a fresh one.
     */
    private Dialog dialog;
    private RelativeLayout re_shoukuanheji;
    private String houseid;
    /**
     * Set from the intent; doInBackground declares a local with the same name that shadows this
     * field.
     */
    private String totalcurr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wareouth_retpay_detail);
        // initView must come first: setListener uses imgBtn_back, which initView looks up, and the
        // task reads noteno and houseid, which initView also sets.
        initView();
        setListener();
        // Started only after the views are bound, because onPostExecute writes into them.
        new MyTask().execute();
    }
    private void initView() {
        Intent it = getIntent();
        // getStringExtra gives null for an absent extra; a null or empty houseid is later left out
        // of the request.
        noteno = it.getStringExtra("noteno");
        totalcurr = it.getStringExtra("totalcurr");
        houseid = it.getStringExtra("houseid");
        tv_title = (TextView) findViewById(R.id.tv_common_title_other);
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
        tv_title.setText("退款明细");
        ll_viewgroup = (LinearLayout) findViewById(R.id.linear_wareouthpay_detail);
        tv_heji = (TextView) findViewById(R.id.tv_wareouthpay_detail_hejijine);
        tv_zherang = (TextView) findViewById(R.id.tv_wareouthpay_detail_zherangjine);
        tv_shijie = (TextView) findViewById(R.id.tv_wareouthpay_detail_shijiejine);
        tv_shoukuan = (TextView) findViewById(R.id.tv_wareouthpay_detail_shoukuanheji);
        tv_guazhang = (TextView) findViewById(R.id.tv_wareouthpay_detail_guazhang);
        tv_yue = (TextView) findViewById(R.id.tv_wareouthpay_detail_yue);
        tv_yue_left = (TextView) findViewById(R.id.tv_wareouthpay_detail_yue_left);
        ll_payway = (LinearLayout) findViewById(R.id.linear_wareouthpay_detail_payway);
        re_shoukuanheji = (RelativeLayout) findViewById(R.id.re_shoukuanheji);
        tv_sqye = (TextView) findViewById(R.id.tv_wareouthpay_detail_sqye);
    }
    private void setListener() {
        imgBtn_back.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Only the back button is registered in setListener, so any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.img_common_back_other:
                this.finish();
                break;
        }
    }

    /**
     * 请求数据
     */
    class MyTask extends AsyncTask<String, Void, String[]>{
        @Override
        protected void onPostExecute(String[] result) {
            // Runs for both success and failure, since onPostExecute is called whatever
            // doInBackground returned.
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // A null result comes from a syserror reply, an exception, or a result below 1; apart
            // from any prompt or toast, the screen then stays unfilled.
            if(result != null) {
                // Array order is total, balance, free amount, previous balance, as built in
                // doInBackground.
                tv_heji.setText(ArithUtils.format(result[0]));
                tv_yue.setText(ArithUtils.format(result[1]));
                String freecurr = result[2];
                tv_sqye.setText(result[3]);
                tv_zherang.setText(freecurr);
                // Reads back the formatted total so the subtraction uses the shown value, e.g.
                // total "100.00" minus free "5.00" gives actual "95.00".
                String heji = tv_heji.getText().toString();
                String shijie = ArithUtils.sub(heji, freecurr);
                shijie = ArithUtils.format(shijie);
                tv_shijie.setText(shijie);
                // With no payment ways, the payment list and collected total are hidden and the
                // whole actual amount is shown as on account.
                if(listPayWay.size() == 0) {
                    ll_payway.setVisibility(View.GONE);
                    re_shoukuanheji.setVisibility(View.GONE);
                    tv_guazhang.setText(shijie);
                } else {
                    //查询到的支付方式绑定数据
                    for (int i = 0 ; i < listPayWay.size(); i++) {
                        // Each row holds a name label on the left, the amount field placed right
                        // of the label through the RIGHT_OF rule on id i+1, and a divider aligned
                        // to the bottom.
                        RelativeLayout re_item = new RelativeLayout(WareouthRetpayDetailActivity.this);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        TextView tv = new TextView(WareouthRetpayDetailActivity.this);
                        tv.setText(listPayWay.get(i).getPayname());
                        String payname = listPayWay.get(i).getPayname();
                        tv.setHeight((int)getResources().getDimension(R.dimen.common_height));
                        tv.setGravity(Gravity.CENTER_VERTICAL);
                        tv.setTextColor(ContextCompat.getColor(WareouthRetpayDetailActivity.this, R.color.font_text_right_color));
                        // This id is what params2 refers to, so the amount field is positioned
                        // beside this label.
                        tv.setId(i + 1);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                        EditText et = new EditText(WareouthRetpayDetailActivity.this);
                        et.setId(i + 2);
                        et.setBackground(null);
                        // Disabled, so the amounts are shown but cannot be edited even though they
                        // are EditText fields.
                        et.setEnabled(false);
                        et.setTextColor(ContextCompat.getColor(WareouthRetpayDetailActivity.this, R.color.font_text_color));
                        et.setGravity(Gravity.RIGHT);
                        et.setText(listPayWay.get(i).getCurr());
                        String curr = listPayWay.get(i).getCurr();
                        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        et.setInputType(InputType.TYPE_CLASS_NUMBER);
                        listEt.add(et);

                        // A 2-pixel-high view used only as the row's underline.
                        TextView v = new TextView(WareouthRetpayDetailActivity.this);
                        v.setHeight(2);
                        v.setBackgroundColor(ContextCompat.getColor(WareouthRetpayDetailActivity.this, R.color.common_underline));
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params2.addRule(RelativeLayout.RIGHT_OF, i+1);
                        re_item.addView(tv, params1);
                        re_item.addView(et, params2);
                        re_item.addView(v, params);

                        // Rows are added to ll_viewgroup, not to ll_payway.
                        ll_viewgroup.addView(re_item);
                    }
                    double sum = 0;
                    for (int i = 0; i < listPayWay.size(); i++) {
                        String curr = listPayWay.get(i).getCurr();
                        // A null or empty amount counts as zero, so it adds nothing instead of
                        // failing to parse.
                        if(curr == null || curr.equals("")) {
                            curr = "0";
                        }
                        sum += Double.parseDouble(curr);
                    }
                    // Formats the sum to two decimals, e.g. 12.5 shows as "12.50".
                    tv_shoukuan.setText(ArithUtils.format(sum + ""));

                    // On account equals actual minus collected, e.g. actual 95.00 with payments of
                    // 60.00 and 20.00 gives 15.00.
                    String guazhang = ArithUtils.sub(shijie, sum+"") ;
                    guazhang = ArithUtils.format(guazhang);
                    tv_guazhang.setText(guazhang);

                }}
        }

        @Override
        protected String[] doInBackground(String... params) {
            // Called from the worker thread; showProgressBar posts the dialog work to the UI
            // thread.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("noteno", noteno);
                if(!TextUtils.isEmpty(houseid))
                    jsonObject.put("houseid", houseid);
                // The server reply is parsed as one JSON object; a reply that is not valid JSON
                // throws and ends in the catch below.
                String response = HttpUtils.doPost("getrefundoutpaye", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                // A syserror reply shows its text in a prompt on the UI thread and returns null,
                // so onPostExecute only dismisses the dialog.
                if(json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(WareouthRetpayDetailActivity.this, "", "", syserror);
                        }
                    });
                    return null;
                }
                // getInt throws if "result" is missing or not numeric, which also lands in the
                // catch with the network toast.
                int total = json.getInt("result");
                // A result below 1 falls through to return null with no message shown.
                if(total >= 1) {
                    String totalcurr = json.getString("TOTALCURR");
                    String balcurr = json.getString("BALCURR");
                    String sqye = json.getString("BALCURR0");
                    // The previous balance and free amount are formatted here; the total and
                    // balance are formatted later in onPostExecute.
                    sqye = ArithUtils.format(sqye);
                    String freecurr = json.getString("FREECURR");
                    freecurr = ArithUtils.format(freecurr);
                    String[] array = {totalcurr, balcurr, freecurr, sqye};
                    JSONArray jsonArray = json.getJSONArray("PAYLIST");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String payno = obj.getString("PAYNO");
                        String payname = obj.getString("PAYNAME");
                        String curr = obj.getString("CURR");
                        curr = ArithUtils.format(curr);
                        // Entries with PAYNO "*" are skipped, so they get no row and add nothing
                        // to the collected sum.
                        if (!payno.equals("*")) {
                            PayWay payway = new PayWay();
                            payway.setPayname(payname);
                            payway.setCurr(curr);
                            listPayWay.add(payway);
                        }
                    }
                    return array;
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }
    /**
     * Reuses the existing dialog if there is one, otherwise builds a new one; it always runs on
     * the UI thread because its caller is doInBackground.
     */
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null){
                    dialog.show();
                } else {
                    dialog = LoadingDialog.getLoadingDialog(WareouthRetpayDetailActivity.this);
                    dialog.show();
                }
            }
        });
    }
}
