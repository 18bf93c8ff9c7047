/*
 * Edits the supplier search criteria, prefilled from the "provfilter" shared preferences. Search
 * returns the name, contact, mobile, remark and nousedfilter status code to the caller through
 * setResult. It also saves the same values back to the preferences before finishing, so the next
 * opening shows them. Clear empties the fields, selects the in-use option and wipes the stored
 * criteria, and the radio group keeps nousedfilter in step with the checked option.
 */
package com.calsatro.skydstore.activity;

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
 * 供应商筛选界面
 */
public class ProvideFilterActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener {

    private ImageButton imgBtn_back; // 返回
    private Button btn_clear, btn_search; // 清除 搜索
    private RadioGroup rdg; // 单选框组
    /**
     * Status code sent back: 0 for in use, 1 for forbidden, 2 for all; any other stored value also
     * selects all.
     */
    private String nousedfilter = "0";
    private SharedPreferences sp;
    private EditText et_provname, et_linkman, et_mobile, et_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provide_filter);

        initView();
        setListener();
    }

    private void initView(){
        imgBtn_back = (ImageButton) findViewById(R.id.im_prov_filter_back);
        btn_clear = (Button) findViewById(R.id.btn_prov_delete);
        btn_search = (Button) findViewById(R.id.btn_prov_search);
        rdg = (RadioGroup) findViewById(R.id.prov_filter_rdg);
        et_provname = (EditText) findViewById(R.id.et_provname3);
        et_linkman = (EditText) findViewById(R.id.et_provlinkman3);
        et_mobile = (EditText) findViewById(R.id.et_provmobile3);
        et_remark = (EditText) findViewById(R.id.et_prov_remark3);

        sp = getSharedPreferences("provfilter", MODE_PRIVATE); // 建立私有数据，保存到provfilter文件中

        // 初次进入，获取缓存数据
        String provname2 = sp.getString("provname", "");
        String linkman2 = sp.getString("linkman", "");
        String mobile2 = sp.getString("mobile", "");
        String remark2 = sp.getString("remark", "");
        // Defaults to "0" when nothing is stored, so a fresh or cleared filter starts on in-use.
        nousedfilter = sp.getString("nousedfilter", "0");

        et_provname.setText(provname2);
        et_linkman.setText(linkman2);
        et_mobile.setText(mobile2);
        et_remark.setText(remark2);

        // 设置单选框
        if (nousedfilter.equals("0")) {
            // The checked-change listener is not registered yet, so nousedfilter keeps the stored
            // value; a stored "2" checks all and stays "2".
            rdg.check(R.id.rbt_prov_inuse);
        } else if (nousedfilter.equals("1")) {
            rdg.check(R.id.rbt_prov_forbidden);
        } else {
            rdg.check(R.id.rbt_prov_all);
        }

    }

    /*
     * 为所有控件添加监听事件
     */
    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        rdg.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_prov_filter_back:// 返回
                // Leaves through onBackPressed without calling setResult, so the caller gets no
                // new criteria.
                onBackPressed();
                break;
            case R.id.btn_prov_delete:// 清除 sp缓存 并且选中使用中
                et_provname.setText("");
                et_linkman.setText("");
                et_mobile.setText("");
                et_remark.setText("");

                et_provname.setFocusable(true);
                et_provname.setFocusableInTouchMode(true);
                et_provname.requestFocus();

                // Checking in-use also resets nousedfilter to "0" through onCheckedChanged.
                rdg.check(R.id.rbt_prov_inuse);

                // clear() removes every key in provfilter, so the next opening falls back to the
                // defaults even if Search is not pressed.
                sp.edit().clear().commit(); // 清空之前保存的数据
                break;
            case R.id.btn_prov_search:// 搜索 sp缓存条件 返回条件到上一界面
                String provname = et_provname.getText().toString();
                String linkman = et_linkman.getText().toString();
                String mobile = et_mobile.getText().toString();
                String remark = et_remark.getText().toString();
                Intent it = new Intent();
                it.putExtra("provname", provname);
                it.putExtra("linkman", linkman);
                it.putExtra("mobile", mobile);
                it.putExtra("remark", remark);
                it.putExtra("nousedfilter", nousedfilter);
                // The values are returned as typed, without trimming.
                setResult(RESULT_OK, it);

                // 保存数据
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("provname", provname);
                editor.putString("linkman", linkman);
                editor.putString("mobile", mobile);
                editor.putString("remark", remark);
                editor.putString("nousedfilter", nousedfilter);
                // commit() writes synchronously before finish(), so the saved criteria are in
                // place for the next opening.
                editor.commit();

                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbt_prov_inuse:
                nousedfilter = "0";
                break;
            case R.id.rbt_prov_forbidden:
                nousedfilter = "1";
                break;
            case R.id.rbt_prov_all:
                nousedfilter = "2";
                break;
            default:
                break;
        }
    }

}
