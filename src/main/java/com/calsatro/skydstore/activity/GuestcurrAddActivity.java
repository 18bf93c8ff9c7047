/*
 * Records a stored-value top-up or spend for one guest. It reads guestid, sex and cent from the
 * launching Intent, fills in the current time and the shop chosen in MainActivity, and lets the
 * user pick a shop or a payment method on helper screens whose results arrive in onActivityResult.
 * save validates the form, then posts to addguestcurr through HttpUtils.doPostBuy on a background
 * thread while a shared loading dialog is shown. Each outcome is reported on the UI thread, and on
 * success it reopens GuestcurrActivity for the same guest and finishes. The value of sex picks
 * which fields are shown, checked and sent, while cent only sets the title and amount label.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 会员储值增加，消费
 *
 */
public class GuestcurrAddActivity extends BaseActivity {
    private ImageButton backBtn,  houseBtn,  moneywayBtn;
    /**
     * guestid2 ends up holding the server's msg string after a submit; houseid and wayid are the
     * ids sent as houseid and payid, taken from MainActivity or from the picker results.
     */
    private String guestid2,houseid,
            guestname,  guestname2,wayid,sex,cent,vtno2;
    private TextView  datename,housename,moneywayname,textView41;
    private Button saveBtn;
    private Dialog dialog;
    /**
     * Shared by every navigation; onClick and the success callback each assign a fresh Intent
     * before using it.
     */
    private Intent intent;
    Calendar calendar = Calendar.getInstance();
    private String wayname,guestid,housetoname;
    private EditText guestnameTxt,savename,notename;
    private TextView tv_tonghua;
    private RelativeLayout relativeLayout04,relativeLayout05;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guestcurr_add);
        // Keeps the soft keyboard closed when the screen opens, even though the form contains
        // EditTexts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
    }

    private void initView() {
        // The shop defaults to MainActivity's static values; a pick in the shop helper later
        // overwrites both fields here only.
        housetoname = MainActivity.housename;
        houseid = MainActivity.houseid;
        // sex and cent must be present in the Intent, because both are compared with equals below,
        // which throws NullPointerException on a missing extra.
        guestid = getIntent().getStringExtra("guestid");
        sex = getIntent().getStringExtra("sex");
        cent = getIntent().getStringExtra("cent");
        TextView tv_title = (TextView) findViewById(R.id.tv_common_title_other);
        backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
        datename = (TextView) findViewById(R.id.edt_name_gv_a);//日期
        saveBtn = (Button) findViewById(R.id.btn_save_gv_a);
        housename = (TextView) findViewById(R.id.edt_guesttype_gv_a);
        houseBtn = (ImageButton) findViewById(R.id.ImgBtn_guesttype_gv_a);
        moneywayname = (TextView) findViewById(R.id.edt_phonenumber_gv_a);
        moneywayBtn = (ImageButton) findViewById(R.id.ImgBtn_guesttype_gv_avip);
        guestnameTxt = (EditText) findViewById(R.id.edt_carnum_gv_a);//缴款金额
        savename = (EditText) findViewById(R.id.edt_carnum_gv_a1);//本次储值，消费金额
        notename = (EditText) findViewById(R.id.edt_phonenumber_gv_a1);//备注
        relativeLayout04=(RelativeLayout)findViewById(R.id.relativeLayout04);
        relativeLayout05=(RelativeLayout)findViewById(R.id.relativeLayout05);
        textView41=(TextView)findViewById(R.id.textView41);
        //获取当前时间
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is for display only; save never reads datename, so no date from this
        // screen goes into the request.
        datename.setText(df.format(new Date()));
        housename.setText(housetoname);
        // sex "1" hides relativeLayout04 and relativeLayout05; for any sex other than "0", save
        // also skips the payment method and payment amount checks.
        if (sex.equals("1")) {
            relativeLayout04.setVisibility(View.GONE);
            relativeLayout05.setVisibility(View.GONE);
        }
        //0储值，1消费
        if (cent.equals("0")) {
            tv_title.setText("储值增加");
            textView41.setText("储值金额");
        } else if (cent.equals("1"))  {
            tv_title.setText("储值消费");
            textView41.setText("消费金额");
        }
        // The activity itself is the listener, and onClick tells the views apart by id.
        backBtn.setOnClickListener(this);
        houseBtn.setOnClickListener(this);
        housename.setOnClickListener(this);
        moneywayBtn.setOnClickListener(this);
        moneywayname.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back opens GuestcurrActivity again with the same guestid and then finishes, instead of
        // only finishing.
        if (v.getId() == backBtn.getId()) {
            intent = new Intent();
            intent.setClass(GuestcurrAddActivity.this, GuestcurrActivity.class);
            intent.putExtra("guestid", guestid);
            startActivity(intent);
            finish();
        } else if (v.getId() == houseBtn.getId() || v.getId() == housename.getId()) {
            intent = new Intent();
            intent.setClass(GuestcurrAddActivity.this, HouseHelpActivity.class);
            startActivityForResult(intent, 1);
        } else if (v.getId() == moneywayBtn.getId() || v.getId() == moneywayname.getId()) {
            intent = new Intent();
            intent.putExtra("TAG", 10);
            intent.setClass(GuestcurrAddActivity.this, PaywayHelpActivity.class);
            startActivityForResult(intent, 1);
        } else if (v.getId() == saveBtn.getId()) {
            save();
        }
    }

    /**
     * 跳转接收值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 carries a PayWay and 4 a WareHouse; any other code, such as a cancel,
        // leaves the fields unchanged. For 3 and 4, data must be non-null or the cast chain
        // throws.
        switch (resultCode) {
            case 3:// 支付列表返回支付数据
                PayWay payway = (PayWay) data.getSerializableExtra("payway");
                // wayid is only sent to the server when sex is "0".
                wayid = payway.getId();
                wayname = payway.getPayname();
                moneywayname.setText(wayname);
                break;
            case 4://获取仓库信息
                WareHouse objHouse = (WareHouse) data.getSerializableExtra("store");
                // Updates this screen's houseid only; MainActivity's static fields keep their
                // values.
                houseid = objHouse.getHouseid();
                housetoname = objHouse.getHousename();
                housename.setText(housetoname);
                break;
        }
    }

    /**
     * 信息提示
     */
    private void Alert(String str) {
        Toast.makeText(GuestcurrAddActivity.this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 储值增加或消费（用于接口提交）
     */
    private void save() {
        // guestname holds the payment amount and guestname2 the top-up or spend amount, per the
        // view comments in initView; notename is not trimmed, so a remark of only spaces passes
        // the empty check.
        guestname = guestnameTxt.getText().toString().trim();
        housetoname = housename.getText().toString().trim();
        guestname2 = savename.getText().toString().trim();
        wayname = moneywayname.getText().toString().trim();
        vtno2  = notename.getText().toString();
        // The shop name is read from the TextView, so it is empty only when nothing was picked and
        // MainActivity.housename gave no text.
        if (housetoname.equals("")) {
            Alert("店铺不能为空");
        } else if (sex.equals("0")) {//0储值，1消费
            if (TextUtils.isEmpty(guestname2)) {
                Alert("储值金额不能为空");
            } else {
                if (TextUtils.isEmpty(wayname)) {
                    Alert("结算方式不能为空");
                } else {
                    if (TextUtils.isEmpty(guestname)) {
                        Alert("缴款金额不能为空");
                    } else {
                        if (TextUtils.isEmpty(vtno2)) {
                            Alert("备注不能为空");
                        } else {
                            // The request runs on a worker thread because Android throws
                            // NetworkOnMainThreadException for network calls on the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // showProgressBar posts to the UI queue, and every later
                                    // dismiss is posted from this same thread, so the show always
                                    // runs before the dismiss.
                                    showProgressBar();
                                    try {
                                        // The body always carries guestid, remark, houseid, curr
                                        // and fs; paycurr and payid are added only for sex "0".
                                        JSONObject objJson = new JSONObject();
                                        objJson.put("flyang", "20150107");
                                        objJson.put("guestid", guestid);
                                        objJson.put("remark",vtno2);
                                        objJson.put("houseid", houseid );
                                        objJson.put("curr", guestname2);
                                        objJson.put("fs", sex );
                                        if (sex.equals("0")){
                                        objJson.put("paycurr", guestname  );
                                        objJson.put("payid", wayid );}
                                        String result = HttpUtils.doPostBuy("addguestcurr", objJson, 0);
                                        JSONObject jsonObject = new JSONObject(result);
                                        // This tests the serialized text, so a value containing
                                        // syserror also lands here; if only a value contains it,
                                        // getString throws JSONException and the catch below
                                        // handles it.
                                        if (jsonObject.toString().contains("syserror")) {
                                            final String syserror = jsonObject.getString("syserror");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                                    ShowDialog.showPromptDialog(GuestcurrAddActivity.this, "", "", syserror);
                                                }
                                            });
                                        } else {
                                            // A result of 1 counts as success; any other value
                                            // shows the server's msg as a toast. A missing result
                                            // or msg key throws JSONException into the catch.
                                            int msg = jsonObject.getInt("result");
                                            guestid2 = jsonObject.getString("msg");
                                            if (msg == 1) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                                        Toast.makeText(GuestcurrAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                                        // On success a new GuestcurrActivity is opened for
                                                        // the same guest and this screen finishes, so the
                                                        // list reloads with the new entry.
                                                        intent = new Intent();
                                                        intent.putExtra("guestid", guestid);
                                                        intent.setClass(GuestcurrAddActivity.this, GuestcurrActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(GuestcurrAddActivity.this, guestid2, Toast.LENGTH_SHORT).show();
                                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                                    }
                                                });
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Every failure lands here, whether network, JSON parse or
                                        // missing key, and shows the same network toast and
                                        // dismisses the dialog.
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
                    }
                }
            }
        } else {
            // For any sex other than "0", only the amount and the remark are required before
            // sending.
            if (TextUtils.isEmpty(guestname2)) {
                Alert("消费金额不能为空");
            } else {
                if (TextUtils.isEmpty(vtno2)) {
                    Alert("备注不能为空");
                } else {
                    // Builds and sends the same request as the sex "0" branch, with the same
                    // handling of the response.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressBar();
                            try {
                                JSONObject objJson = new JSONObject();
                                objJson.put("flyang", "20150107");
                                objJson.put("guestid", guestid);
                                objJson.put("remark",vtno2);
                                objJson.put("houseid", houseid );
                                objJson.put("curr", guestname2);
                                objJson.put("fs", sex );
                                // sex is never "0" in this branch, so paycurr and payid are left
                                // out of the body here.
                                if (sex.equals("0")){
                                    objJson.put("paycurr", guestname  );
                                    objJson.put("payid", wayid );}
                                String result = HttpUtils.doPostBuy("addguestcurr", objJson, 0);
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.toString().contains("syserror")) {
                                    final String syserror = jsonObject.getString("syserror");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoadingDialog.setLoadingDialogDismiss(dialog);
                                            ShowDialog.showPromptDialog(GuestcurrAddActivity.this, "", "", syserror);
                                        }
                                    });
                                } else {
                                    int msg = jsonObject.getInt("result");
                                    guestid2 = jsonObject.getString("msg");
                                    if (msg == 1) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                                Toast.makeText(GuestcurrAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                                intent = new Intent();
                                                intent.putExtra("guestid", guestid);
                                                intent.setClass(GuestcurrAddActivity.this, GuestcurrActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(GuestcurrAddActivity.this, guestid2, Toast.LENGTH_SHORT).show();
                                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                            }
                                        });
                                    }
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
            }
        }
    }

    /**
     * 显示进度条
     */
    private void showProgressBar() {
        // Safe to call from the worker thread because it posts to the UI thread. One dialog is
        // created lazily and reused, and the isShowing check keeps a second submit from showing it
        // twice.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(GuestcurrAddActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }

            }
        });
    }
}
