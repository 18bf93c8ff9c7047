/*
 * Lets the user set a color filter from a name, a number and a three-way status, restoring the
 * last saved values from the "COLOR" preferences when the screen opens. The status lives in date,
 * which is loaded from preferences and then kept in step with the radio group by MyCheck. Pressing
 * find turns the two texts into a query fragment and returns it to the caller with result code 7,
 * along with the raw values and status. It then saves the same values and closes; clear only
 * resets the form.
 */
package com.calsatro.skydstore.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calsatro.skydstore.R;

    public class ColorFilterActivity extends BaseActivity {


        /**
         * Status code of the filter: 0 for useBtn, 1 for banBtn, 2 for allBtn; it is returned and
         * saved under STAT.
         */
        private int date;
        private EditText colorNameTxt;
        private EditText colorNumTxt;
        private RadioGroup radioGroup;
        private RadioButton useBtn;
        private RadioButton banBtn;
        private RadioButton allBtn;
        private Button findBtn;
        private Button clearBtn;
        private ImageButton  backBtn;


        private Intent intent;

        private String colorname;
        private String colornum;

        private SharedPreferences sp;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_color_filter);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            initView();
        }

        private void initView() {
            colorNameTxt=(EditText)findViewById(R.id.colorName_cl_f);
            colorNumTxt=(EditText)findViewById(R.id.colorNum_cl_f);
            radioGroup=(RadioGroup) findViewById(R.id.radio_cl_f);
            findBtn=(Button)findViewById(R.id.findBtn_cl_f);
            clearBtn=(Button)findViewById(R.id.delefilterBtn_cl_f);
            backBtn=(ImageButton)findViewById(R.id.backBtn_cl_f);
            useBtn=(RadioButton)findViewById(R.id.used_cl_f);
            banBtn=(RadioButton)findViewById(R.id.banBtn_cl_f);
            allBtn=(RadioButton)findViewById(R.id.allBtn_cl_f);

            sp = getSharedPreferences("COLOR", Context.MODE_PRIVATE);

            colorname = sp.getString("COLORNAME", "");
            colorNameTxt.setText(colorname);

            colornum = sp.getString("COLORNUM", "");
            colorNumTxt.setText(colornum);

            date=sp.getInt("STAT", 0);

            // Restoring runs before the radio listener is attached below, so these setChecked
            // calls do not go through MyCheck; a stored STAT outside 0 to 2 leaves every button
            // unchecked and date keeps that value.
            if(date ==0){
                useBtn.setChecked(true);
            }else if(date ==1){
                banBtn.setChecked(true);
            }else if(date ==2){
                allBtn.setChecked(true);
            }
            findBtn.setOnClickListener(this);
            clearBtn.setOnClickListener(this);
            backBtn.setOnClickListener(this);
            radioGroup.setOnCheckedChangeListener(new MyCheck());

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == findBtn.getId()){
                // All spaces are removed, not only those at the ends: "dark red" becomes
                // "darkred".
                colorname=colorNameTxt.getText().toString().trim().replace(" ","");
                colornum=colorNumTxt.getText().toString().trim().replace(" ","");
                // Each non-empty field adds its own encoded pair starting with an ampersand, so
                // both filled gives "&colorname=darkred&colorno=A01", one filled gives a single
                // pair and none gives an empty string.
                StringBuilder sb=new StringBuilder();
                if(!TextUtils.isEmpty(colorname)){
                    sb.append("&colorname="+Uri.encode(colorname));
                }
                if (!TextUtils.isEmpty(colornum)){
                    sb.append("&colorno="+Uri.encode(colornum));
                }
                intent=new Intent();
                intent.putExtra("URI",sb.toString());
                intent.putExtra("STAT",date);
                intent.putExtra("colorname",colorname);
                intent.putExtra("colorno",colornum);
                setResult(7, intent);

                // Saving what was just returned means the next opening shows the same filter;
                // commit writes synchronously.
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("COLORNAME", colorname);
                edit.putString("COLORNUM", colornum);
                edit.putInt("STAT",date);
                edit.commit();

                finish();
            }else if(v.getId() == clearBtn.getId()){
                // Clearing only touches the form: checking useBtn makes MyCheck set date to 0 if
                // it was not already checked, and nothing is saved until find is pressed.
                useBtn.setChecked(true);
                colorNameTxt.setText("");
                colorNumTxt.setText("");

            }else if(v.getId() == backBtn.getId()){
                onBackPressed();
            }
        }

        /**
         * Maps the checked radio id back to the status code; any other id leaves date unchanged.
         */
        public class MyCheck implements RadioGroup.OnCheckedChangeListener{

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == useBtn.getId()){
                    date=0;
                }else if (checkedId == banBtn.getId()){
                    date=1;
                }else if (checkedId ==allBtn.getId()){
                    date=2;
                }
            }
        }

    }
