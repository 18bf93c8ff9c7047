/*
 * Lets a user switch the app between test and release environments and set a version value that
 * the confirmation toast builds into a domain name. The radio button checked on open comes from
 * the stored isTest flag, falling back to release when nothing is stored. Saving maps test to
 * environment 0 and release to 1, stores the matching flag so the next visit shows the same
 * choice, and closes the screen. The version button only updates Constants and leaves the screen
 * open.
 */
package com.calsatro.skydstore.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.SpUtil;

public class EnviRonMentAvtivity extends BaseActivity {
    private RadioButton test,release;
    private RadioGroup tr;
    private Button update_version,save;
    private EditText version;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_release);
        this.test= (RadioButton) this.findViewById(R.id.test);
        this.release= (RadioButton) this.findViewById(R.id.release);
        this.tr= (RadioGroup) this.findViewById(R.id.rg_tr);
        this.update_version= (Button) this.findViewById(R.id.update_version);
        this.save= (Button) this.findViewById(R.id.save);
        this.version= (EditText) this.findViewById(R.id.version);
        this.update_version.setOnClickListener(this);
        this.save.setOnClickListener(this);

        // The stored value is read as a boolean, with false as the fallback, so a fresh install
        // opens on release.
        boolean isTest= (boolean) SpUtil.getParam(this,"isTest",false);
        if(isTest)
        {
            test.setChecked(true);
        }else{
            release.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.save://保存
                    if(test.isChecked())
                    {
                        Constants.setEnvironment(0);
                        SpUtil.setParam(this,"isTest",true);
                    }else
                    {
                        Constants.setEnvironment(1);
                        SpUtil.setParam(this,"isTest",false);
                    }
                // The radio state is read again after saving, so the toast names the environment
                // just stored.
                Toast.makeText(getApplicationContext(),"保存成功，当前环境为"+(test.isChecked()?"测试":"正式"),Toast.LENGTH_SHORT).show();
                this.finish();
                break;
            case R.id.update_version://更新域名
                // Empty input only shows a toast; any other text, including whitespace, is passed
                // to Constants.setVersion unchanged.
                if(!TextUtils.isEmpty(version.getText().toString()))
                {
                    Constants.setVersion(version.getText().toString());
                    Toast.makeText(getApplicationContext(),"现在域名为http://"+Constants.getVersion()+".store-host.example",Toast.LENGTH_SHORT).show();

                }else{
                    Toast.makeText(getApplicationContext(),"空的",Toast.LENGTH_SHORT).show();

                }
                break;

            default:
                break;
        }



    }



}
