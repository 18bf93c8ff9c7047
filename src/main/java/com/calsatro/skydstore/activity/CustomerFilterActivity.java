/*
 * Lets the user edit customer filter criteria (name, contact, mobile, remark and an
 * in-use/forbidden/all status) and hands them back to the calling activity. initView fills the
 * fields and the radio group from the criteria last saved in the "custfilter" preferences.
 * onCheckedChanged keeps nousedfilter in step with the selected radio button. The search button
 * returns the values as result extras and saves them to the same preferences. The clear button
 * empties the fields and wipes the stored criteria without closing the screen.
 */
package com.calsatro.skydstore.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.calsatro.skydstore.R;

/**
 * 客户筛选页面
 */
public class CustomerFilterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private ImageButton imgBtn_back;//返回
    private Button btn_clear;//清空所有筛选条件
    private Button btn_search;//搜索
    private RadioGroup rdg;//"所有、禁用、启用"按钮
    private EditText et_custname;//客户名称
    private EditText et_linkman;//联系人
    private EditText et_mobile;//手机号
    private EditText et_remark;//客户备注
    private SharedPreferences sp;

    /**
     * Holds "0" (in use), "1" (forbidden) or "2" (all), and is sent as is in the result extras and
     * the saved preferences.
     */
    private String nousedfilter = "0";//是否禁用筛选(启用0,禁用1,所有2)默认为启用0

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_filter);
        initView();
        setListener();
    }

    //实例化组件
    private void initView() {
        imgBtn_back = (ImageButton) findViewById(R.id.im_cust_filter_back);
        btn_clear = (Button) findViewById(R.id.btn_cust_delete);
        btn_search = (Button) findViewById(R.id.btn_cust_search);
        rdg = (RadioGroup) findViewById(R.id.cust_filter_rdg);
        et_custname = (EditText) findViewById(R.id.et_custname3);
        et_linkman = (EditText) findViewById(R.id.et_custlinkman3);
        et_mobile = (EditText) findViewById(R.id.et_custmobile3);
        et_remark = (EditText) findViewById(R.id.et_cust_remark3);

        sp = getSharedPreferences("custfilter", Context.MODE_PRIVATE);//产生一个私有的SharedPreferences，意思是另一个应用程序无法获取到这个SharedPreferences
        //获取上一次保存的筛选条件并填充到界面
        String custname = sp.getString("custname", "");
        String linkman = sp.getString("linkman", "");
        String mobile = sp.getString("mobile", "");
        String remark = sp.getString("remark", "");
        // Any stored value other than "0" or "1" falls through to the "all" button below.
        nousedfilter = sp.getString("nousedfilter", "0");

        et_custname.setText(custname);
        et_linkman.setText(linkman);
        et_mobile.setText(mobile);
        et_remark.setText(remark);

        //判断"是否禁用"默认选中的按钮
        if (nousedfilter.equals("0")) {
            rdg.check(R.id.rbt_cust_inuse);
        } else if (nousedfilter.equals("1")) {
            rdg.check(R.id.rbt_cust_forbidden);
        } else {
            rdg.check(R.id.rbt_cust_all);
        }
    }

    //设置监听
    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        // Registered after initView, so only selections made from here on update nousedfilter.
        rdg.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_cust_filter_back://点击"取消"按钮,关闭筛选界面
                onBackPressed();//调用返回键对应的方法
                break;
            case R.id.btn_cust_search://点击"搜索"按钮,获取筛选条件填充到主界面
                //获取筛选条件
                String custname = et_custname.getText().toString();//客户名称
                String linkman = et_linkman.getText().toString();//联系人
                String mobile = et_mobile.getText().toString();//电话
                String remark = et_remark.getText().toString();//备注

                //得到筛选条件
                Intent it = new Intent();
                it.putExtra("custname", custname);
                it.putExtra("linkman", linkman);
                it.putExtra("mobile", mobile);
                it.putExtra("remark", remark);
                it.putExtra("nousedfilter", nousedfilter);
                //返回筛选条件
                setResult(RESULT_OK, it);

                //保存筛选条件
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("custname", custname);
                editor.putString("linkman", linkman);
                editor.putString("mobile", mobile);
                editor.putString("remark", remark);
                editor.putString("nousedfilter", nousedfilter);
                // commit writes synchronously, so the next time this screen opens, initView reads
                // these exact values back.
                editor.commit();

                finish();
                break;
            case R.id.btn_cust_delete://点击"清除"按钮,清空所有输入的内容
                //清空内容
                et_custname.setText("");
                et_linkman.setText("");
                et_mobile.setText("");
                et_remark.setText("");
                //重新获得焦点
                et_custname.setFocusable(true);
                et_custname.setFocusableInTouchMode(true);
                et_custname.requestFocus();

                // If the selection actually changes, the listener sets nousedfilter back to "0";
                // if in use was already checked, the value is already "0".
                rdg.check(R.id.rbt_cust_inuse);//默认选中"启用"

                //清除所有保存的筛选条件
                sp.edit().clear().commit();

                break;
        }
    }

    //check选择改变
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        //获得"是否禁用"筛选的参数值
        switch (checkedId) {
            case R.id.rbt_cust_inuse:
                nousedfilter = "0";
                break;
            case R.id.rbt_cust_forbidden:
                nousedfilter = "1";
                break;
            case R.id.rbt_cust_all:
                nousedfilter = "2";
                break;
        }
    }

}
