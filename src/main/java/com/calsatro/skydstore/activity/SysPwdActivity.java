/*
 * Changes the account password after checking the old one locally. The account id and a stored
 * password hash arrive in the launching Intent. save normalizes the three inputs, validates them
 * in a fixed order and compares the MD5 of the old entry with that hash. Once all checks pass, a
 * worker thread posts the new hash to updateaccregbyid, adding pswsync=1 when the checkbox is
 * ticked. On result 1 it clears the saved login preferences, finishes every activity in
 * MyApplication.listActivity and opens LoginActivity.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.MD5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class SysPwdActivity extends BaseActivity {
    private ImageButton imgBtn_back;
    private EditText et_oldPassword, et_newPassword, et_sureNewPassword;
    private Button btn_sureUpadate;//确认修改密码按钮
    private CheckBox cb_updateAdminPwd;
    private String oldPassword, newPassword, surePassword;
    /**
     * accid and password come from the launching Intent; password holds a hash, compared with MD5
     * of the old input.
     */
    private String accid, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_pwd);
        initView();
        setListener();
    }

    private void initView() {
        Intent it = getIntent();
        accid = it.getStringExtra("accid");
        password = it.getStringExtra("password");

        imgBtn_back = (ImageButton) findViewById(R.id.im_sys_pwd_back);
        et_oldPassword = (EditText) findViewById(R.id.et_sysmodi_oldPassword);
        et_newPassword = (EditText) findViewById(R.id.et_sysmodi_newPassword);
        et_sureNewPassword = (EditText) findViewById(R.id.et_sysmodi_surePassword);
        btn_sureUpadate = (Button) findViewById(R.id.btn_querenupadate);
        cb_updateAdminPwd = (CheckBox) findViewById(R.id.cb_sys_pwd);
    }

    private void setListener() {
        btn_sureUpadate.setOnClickListener(this);
        imgBtn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_sys_pwd_back:
                finish();
                break;

            case R.id.btn_querenupadate:
                save();
                break;
        }
    }

    private void save() {
        // Inputs are trimmed, stripped of inner spaces and upper-cased before any check or
        // hashing, so " ab c1 " becomes "ABC1".
        oldPassword = et_oldPassword.getText().toString().trim().replace(" ", "").toUpperCase();
        newPassword = et_newPassword.getText().toString().trim().replace(" ", "").toUpperCase();
        surePassword = et_sureNewPassword.getText().toString().trim().replace(" ", "").toUpperCase();

        if (TextUtils.isEmpty(oldPassword)) {
            Toast.makeText(this, "请输入原始密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked on the normalized value and before the old-password and empty checks.
        if (newPassword.equals("123456")) {
            Toast.makeText(this, "密码过于简单，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        String oldPwd_md5 = null;
        // The result is compared with the Intent value by exact string equality, so both must use
        // the format getMD5 returns.
        try { //将输入的原始密码md5加密后与传入的密码比较
            oldPwd_md5 = MD5Utils.getMD5(oldPassword);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!oldPwd_md5.equals(password)) {
            Toast.makeText(this, "原始密码输入不正确！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Empty new or confirm values stop here; an empty new value has already passed the
        // "123456" check.
        if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(surePassword)) {
            Toast.makeText(this, "新密码和确认密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Under six characters is refused; a mismatch between new and confirm values stops without
        // any request.
        if (newPassword.length() < 6) {
            Toast.makeText(this, "请输入密码长度为6-10位字母或数字", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (!newPassword.equals(surePassword)) {
                Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
            } else {//可以修改密码
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Hashing runs on the worker thread, just before the request.
                        String md5_pwd = null;
                        try {
                            md5_pwd = MD5Utils.getMD5(newPassword);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String url;
                        // accid is concatenated into the query string; pswsync=1 is added only
                        // when the checkbox is ticked.
                        if (cb_updateAdminPwd.isChecked()) {//同步修改，pswsync = 1
                            url = Constants.HOST
                                    + "action=updateaccregbyid&accid=" + accid + "&pswsync=1";
                        } else {//不同步修改
                            url = Constants.HOST
                                    + "action=updateaccregbyid&accid=" + accid;
                        }
                        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                        // The new hash travels as the form field TXT_password, not in the URL.
                        formparams.add(new BasicNameValuePair("TXT_password", md5_pwd));
                        Log.v("info", "..." + url);
                        URI uri = URI.create(url);
                        try {
                            String response = HttpUtils.post(uri, formparams);
                            JSONObject obj = new JSONObject(response);
                            // result is read as a string and parsed; a non-numeric value throws
                            // and ends in the network toast.
                            Integer result = Integer.parseInt(obj.getString("result"));
                            switch (result) {
                                case 1:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SysPwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    // Every saved entry in "remenberpwd" is removed, so the next
                                    // login starts without remembered credentials.
                                    SharedPreferences sp = getSharedPreferences("remenberpwd", Context.MODE_PRIVATE);//清空之前保留的用户名密码信息
                                    sp.edit().clear().commit();

                                    // Finishes every tracked activity, then starts LoginActivity.
                                    for (Activity activity : MyApplication.listActivity) {
                                        activity.finish();
                                    }
                                    Intent it = new Intent(SysPwdActivity.this, LoginActivity.class);
                                    startActivity(it);

                                    break;

                                default:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SysPwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    break;
                            }
                        } catch (Exception e) {
                            // Network, JSON and parse failures all end in the same toast on the UI
                            // thread.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SysPwdActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }
}
