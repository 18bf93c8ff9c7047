/*
 * Records one score change for a member and then goes back to the score list. The guest id and the
 * "sex" and "cent" extras come from the list screen, and the default store comes from
 * MainActivity's static fields. Saving checks three text fields, posts them on a plain thread and
 * reports the outcome through runOnUiThread. The store can be replaced by picking one in
 * HouseHelpActivity.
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
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class GuestcentAddActivity extends BaseActivity {
    private Button saveBtn;
    private ImageButton backBtn, houseBtn;
    private TextView datename, housename;
    private EditText guestnameTxt, vtnoTxt;
    private Intent intent;
    /**
     * guestname holds the score amount and vtno holds the remark; these are the values read from
     * guestnameTxt and vtnoTxt. guestid2 receives the server's msg text.
     */
    private String guestid, guestname, sex, cent, vtno, housetoname, houseid, guestid2;
    private Dialog dialog;
    Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guestcent_add);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initView();
    }

    private void initView() {

        // The store starts as the values held in MainActivity's static fields. onActivityResult
        // can replace them.
        housetoname = MainActivity.housename;
        houseid = MainActivity.houseid;
        guestid = getIntent().getStringExtra("guestid");
        sex = getIntent().getStringExtra("sex");
        cent = getIntent().getStringExtra("cent");
        TextView tv_title = (TextView) findViewById(R.id.tv_common_title_other);
        backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
        datename = (TextView) findViewById(R.id.edt_name_gv_a);
        saveBtn = (Button) findViewById(R.id.btn_save_gv_a);
        housename = (TextView) findViewById(R.id.edt_guesttype_gv_a);
        houseBtn = (ImageButton) findViewById(R.id.ImgBtn_guesttype_gv_a);
        guestnameTxt = (EditText) findViewById(R.id.edt_carnum_gv_a);
        vtnoTxt = (EditText) findViewById(R.id.edt_phonenumber_gv_a);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        datename.setText(df.format(new Date()));
        housename.setText(housetoname);

        // The cent extra must be present because it is dereferenced here. With a value other than
        // "0" or "1", the title is left as the layout sets it.
        if (cent.equals("0")) {
            tv_title.setText("积分增加");
        } else if (cent.equals("1")) {
            tv_title.setText("积分扣减");
        }

        backBtn.setOnClickListener(this);
        houseBtn.setOnClickListener(this);
        housename.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backBtn.getId()) {
            intent = new Intent();
            // The list screen finished itself when it opened this one, so going back starts it
            // again with the same guest id.
            intent.setClass(this, GuestcentActivity.class);
            intent.putExtra("guestid", guestid);
            startActivity(intent);
            finish();
        } else if (v.getId() == houseBtn.getId() || v.getId() == housename.getId()) {
            intent = new Intent();
            intent.setClass(this, HouseHelpActivity.class);
            // The request code is not checked when the result arrives, since onActivityResult
            // switches only on resultCode.
            startActivityForResult(intent, 1);
        } else if (v.getId() == saveBtn.getId()) {
            housetoname = housename.getText().toString().trim();
            guestname = guestnameTxt.getText().toString().trim();
            vtno = vtnoTxt.getText().toString().trim();
            // Checks run in order: store, then score, then remark. Only the first empty field is
            // reported, and nothing is sent.
            if (TextUtils.isEmpty(housetoname)) {
                Alert("店铺不能为空");
            } else if (TextUtils.isEmpty(guestname)) {
                Alert("积分不能为空");
            } else if (TextUtils.isEmpty(vtno)) {
                Alert("备注不能为空");
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // showProgressBar posts its runnable before any result runnable. Because
                        // the UI thread runs posts in order, the dialog is shown before the
                        // outcome is handled and before the finally block dismisses it.
                        showProgressBar();
                        try {

                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("flyang", "20150107");
                            jsonObject.put("guestid", guestid);
                            jsonObject.put("cent", guestname);
                            // fs takes the "sex" extra, which is "0" for an increase and "1" for a
                            // decrease. The score itself is sent unchanged as typed.
                            jsonObject.put("fs", sex);
                            jsonObject.put("remark", vtno);

                            // houseid is left out of the request when it is empty or null, for
                            // example when MainActivity has none and no store was picked.
                            if (!TextUtils.isEmpty(houseid)) {
                                jsonObject.put("houseid", houseid);
                            }

                            String response = HttpUtils.doPostBuy("addguestcent", jsonObject, MODE_PRIVATE);

                            JSONObject json = new JSONObject(response);
                            if (!json.toString().contains("syserror")) {
                                final int result = json.getInt("result");
                                // msg is read for both outcomes, so a response without it throws
                                // and reaches the network-error toast even when result is 1.
                                guestid2 = json.getString("msg");
                                // Only result 1 counts as success. Any other value shows the
                                // server's msg text as a toast and keeps this screen open.
                                if (result == 1) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(GuestcentAddActivity.this, "添加成功",
                                                    Toast.LENGTH_SHORT).show();
                                            intent = new Intent();
                                            intent.putExtra("guestid", guestid);
                                            intent.setClass(GuestcentAddActivity.this, GuestcentActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(GuestcentAddActivity.this, guestid2,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else {
                                final String syserror = json.getString("syserror");
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        ShowDialog.showPromptDialog(
                                                GuestcentAddActivity.this, "",
                                                "", syserror);
                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),
                                            "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });

                        } finally {
                            // The finally block posts the dismissal on every path: success, server
                            // error, rejected result or exception.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }
                            });
                        }

                    }
                }).start();

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // Result code 4 carries the chosen WareHouse under "store". The id and name then
            // replace both the values to be sent and the displayed store name.
            case 4:
                WareHouse store = (WareHouse) data.getSerializableExtra("store");
                houseid = store.getHouseid();
                housetoname = store.getHousename();
                housename.setText(housetoname);
                break;
            default:
                break;
        }

    }

    private void Alert(String info) {
        Toast.makeText(GuestcentAddActivity.this, info, Toast.LENGTH_SHORT).show();
    }


    private void showProgressBar() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(GuestcentAddActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }

            }
        });
    }
}
