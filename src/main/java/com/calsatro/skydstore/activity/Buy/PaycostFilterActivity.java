/*
 * Edits a set of payment-cost search filters and returns them to the calling screen as a list of
 * name/value pairs. Fields are restored from the PAYCOST shared preferences when the screen opens.
 * Supplier, charge account and warehouse are picked through help screens whose results arrive in
 * onActivityResult and set both the shown name and a hidden id. On confirm, the list of pairs is
 * built, the result is set with code 6, and every field is written back to the preferences so the
 * next visit shows the same filters.
 */
package com.calsatro.skydstore.activity.Buy;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.ChargesHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareHouse;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @info: 过滤条件
 */
public class PaycostFilterActivity extends BaseActivity {

    private ImageButton backBtn;

    private TextView title;

    private EditText noteNoTxt;

    private EditText handnoTxt;

    private TextView startTime;

    private TextView endTime;

    private EditText provnameTxt;

    private EditText remarkTxt;

    private Button selectBtn;

    private Button clearBtn;

    private EditText chargesTxt;

    private TextView houseNameTxt;

    /**
     * These strings are refreshed from the views only when the confirm button is pressed, just
     * before the filter list is built.
     */
    private String noteno;

    private String starttime;

    private String endtime;

    private String handno;

    private String provname;

    private String remark;

    private String houseName;

    /**
     * This id is set only by the warehouse help result or the saved preferences, never by typing
     * in the name view.
     */
    private String houseId;

    private Intent intent;

    /**
     * 保存筛选条件
     */
    private SharedPreferences sp = null;

    /**
     * This is the supplier id from the last help selection or the saved preferences; it is sent
     * instead of the supplier name.
     */
    private String provid;

    /**
     * This is the charge-account id, filled the same way as provid and sent under the key cgid.
     */
    private String chargesid;

    private String chargesname;

    private DatePickerDialog.OnDateSetListener dateListener;

    private DatePickerDialog.OnDateSetListener dateListener2;

    /**
     * This calendar holds the start date the picker opens on, and the start date listener keeps it
     * in step with the start text.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * This calendar plays the same role for the end date and its picker.
     */
    Calendar calendar2 = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paycost_filter);
        // The keyboard stays hidden when the screen opens, even though an edit text may take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        // The date listeners must exist before setListener runs, because the click handlers pass
        // them to each new dialog.
        datelistener();
        setListener();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tv_common_title_other);
        title.setText("筛选条件");
        noteNoTxt = (EditText) findViewById(R.id.txt_noteno_pco_f);
        chargesTxt = (EditText) findViewById(R.id.txt_charges_pco_f);
        startTime = (TextView) findViewById(R.id.txt_startdate_pco_f);
        endTime = (TextView) findViewById(R.id.txt_enddate_pco_f);
        handnoTxt = (EditText) findViewById(R.id.txt_handno_pco_f);
        provnameTxt = (EditText) findViewById(R.id.txt_provname_pco_f);
        remarkTxt = (EditText) findViewById(R.id.txt_remark_pco_f);
        backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
        selectBtn = (Button) findViewById(R.id.saveBtn_pco_f);
        clearBtn = (Button) findViewById(R.id.clearBtn_pco_f);
        houseNameTxt = (TextView) findViewById(R.id.txt_housename_pc_a);
        //当前日期
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date is used as the fallback for both date views when nothing has been saved
        // yet.
        starttime = df.format(new Date());
        endtime = df.format(new Date());
        //保存筛选条件的sp
        sp = getSharedPreferences("PAYCOST", Context.MODE_PRIVATE);
        startTime.setText(sp.getString("START", starttime));
        // The empty default tells whether a start date was saved; without one the calendar stays
        // at the current date. A saved value is read by position in yyyy-MM-dd form: characters
        // 0-3 are the year, 5-6 the month and 8-9 the day.
        String str = sp.getString("START", "");
        if (!TextUtils.isEmpty(str)) {
            calendar.set(Calendar.YEAR, Integer.parseInt(str.substring(0, 4)));
            // Calendar months count from zero, so a saved month of "07" is stored as 6.
            calendar.set(Calendar.MONTH, Integer.parseInt(str.substring(5, 7)) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(str.substring(8, 10)));
        }
        endTime.setText(sp.getString("END", endtime));
        String str2 = sp.getString("END", "");
        if (!TextUtils.isEmpty(str2)) {
            calendar2.set(Calendar.YEAR, Integer.parseInt(str2.substring(0, 4)));
            calendar2.set(Calendar.MONTH, Integer.parseInt(str2.substring(5, 7)) - 1);
            calendar2.set(Calendar.DAY_OF_MONTH, Integer.parseInt(str2.substring(8, 10)));
        }
        noteNoTxt.setText(sp.getString("NOTENO", ""));
        provnameTxt.setText(sp.getString("PROVIDNAME", ""));
        // The hidden ids are restored next to their names so that a saved name still sends a
        // matching id.
        provid = sp.getString("PROVID", "");
        chargesTxt.setText(sp.getString("CGNAME", ""));
        chargesid = sp.getString("CGID", "");
        handnoTxt.setText(sp.getString("HANDNO", ""));
        remarkTxt.setText(sp.getString("REMARK", ""));
        houseNameTxt.setText(sp.getString("HOUSENAME", ""));
        houseId = sp.getString("HOUSEID", "");
    }

    private void setListener() {
        // These views use the activity as their click listener, so their clicks go through the
        // onClick switch below.
        backBtn.setOnClickListener(this);
        provnameTxt.setOnClickListener(this);
        selectBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        chargesTxt.setOnClickListener(this);
        houseNameTxt.setOnClickListener(this);
        //点击开始时间
        startTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens on the date held in calendar, which is either the restored
                // start date or the last date picked.
                DatePickerDialog dialog = new DatePickerDialog(PaycostFilterActivity.this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        //点击结束时间
        endTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog dialog2 = new DatePickerDialog(PaycostFilterActivity.this, dateListener2, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
                dialog2.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_housename_pc_a:
                //跳转仓库帮助
                intent = new Intent(PaycostFilterActivity.this, HouseHelpActivity.class);
                intent.putExtra("shopflag", 1);
                // All three help screens use request code 1, so onActivityResult tells their
                // results apart by result code instead.
                startActivityForResult(intent, 1);
                break;
            case R.id.img_common_back_other:
                // 返回
                onBackPressed();
                break;
            case R.id.txt_provname_pco_f:
                //跳转供应商帮助
                intent = new Intent();
                intent.setClass(PaycostFilterActivity.this, ProvideHelpActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.txt_charges_pco_f:
                //跳转往来科目帮助
                intent = new Intent();
                intent.setClass(PaycostFilterActivity.this, ChargesHelpActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.saveBtn_pco_f:
                //刷新，获取
                noteno = noteNoTxt.getText().toString();
                starttime = startTime.getText().toString();
                endtime = endTime.getText().toString();
                // All spaces are removed from the hand number, not only those at the ends.
                handno = handnoTxt.getText().toString().trim().replace(" ", "");
                provname = provnameTxt.getText().toString();
                remark = remarkTxt.getText().toString().trim();
                chargesname = chargesTxt.getText().toString();
                String housename = houseNameTxt.getText().toString();

                // Both date bounds are always sent. Each other filter is added only when its text
                // is not empty.
                List<String[]> listFiter = new ArrayList<>();
                listFiter.add(new String[]{"mindate", starttime});
                listFiter.add(new String[]{"maxdate", endtime});
                if (!TextUtils.isEmpty(noteno)) {
                    listFiter.add(new String[]{"noteno", noteno});
                }
                if (!TextUtils.isEmpty(handno)) {
                    listFiter.add(new String[]{"handno", handno});
                }
                // The pair is gated on the supplier name text but carries provid, which only the
                // help screen or the saved preferences set.
                if (!TextUtils.isEmpty(provname)) {
                    listFiter.add(new String[]{"provid", provid});
                }
                if (!TextUtils.isEmpty(chargesname)) {
                    listFiter.add(new String[]{"cgid", chargesid});
                }
                if (!TextUtils.isEmpty(remark)) {
                    listFiter.add(new String[]{"remark", remark});
                }
                if (!TextUtils.isEmpty(housename)) {
                    listFiter.add(new String[]{"houseid", houseId});
                }

                intent = new Intent();
                intent.putExtra("listFilter", (Serializable) listFiter);
                // The caller gets result code 6 with the list under listFilter. finish only
                // schedules the close, so the preferences below are still written in this call.
                setResult(6, intent);
                finish();
                //保存筛选条件
                SharedPreferences.Editor et = sp.edit();
                et.putString("START", starttime);
                et.putString("END", endtime);
                et.putString("NOTENO", noteno);
                et.putString("PROVIDNAME", provname);
                et.putString("PROVID", provid);
                et.putString("CGNAME", chargesname);
                et.putString("CGID", chargesid);
                et.putString("HANDNO", handno);
                et.putString("REMARK", remark);
                et.putString("HOUSEID", houseId);
                et.putString("HOUSENAME", housename);
                // commit writes synchronously, so the values are saved before the screen goes
                // away.
                et.commit();
                break;
            case R.id.clearBtn_pco_f:
                //筛选条件清空
                sp.edit().clear().commit();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                noteNoTxt.setText("");
                startTime.setText(df.format(new Date()));
                endTime.setText(df.format(new Date()));
                // New calendar instances reset both pickers to the current date, matching the date
                // text set just above.
                calendar = Calendar.getInstance();
                calendar2 = Calendar.getInstance();
                chargesTxt.setText("");
                handnoTxt.setText("");
                provnameTxt.setText("");
                remarkTxt.setText("");
                houseNameTxt.setText("");
                // The ids are cleared together with their names so a stale id is not kept next to
                // an empty name.
                provid = null;
                houseId = null;
                chargesid = null;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on the result code each help screen returns. 32 means a supplier, 4 a
        // warehouse and 3 a charge account; any other code changes nothing.
        switch (resultCode) {
            case 32:
                //供应商帮助分派帮助，查询
                Provide provide = (Provide) data.getSerializableExtra("provide");
                // The id and name are stored separately: the name is only shown, and the id is
                // what the filter list sends.
                provid = provide.getProvid();
                provname = provide.getProvname();
                provnameTxt.setText(provname);
                break;
            case 4:
                //仓库帮助分派帮助，查询
                WareHouse house = (WareHouse) data.getSerializableExtra("store");
                houseName = house.getHousename();
                houseId = house.getHouseid();
                houseNameTxt.setText(houseName);
                break;
            case 3:
                //往来科目帮助分派帮助，查询
                Charges charges = (Charges) data.getSerializableExtra("charges");
                chargesid = charges.getChargesId();
                chargesname = charges.getChargesName();
                chargesTxt.setText(chargesname);
                break;
        }
    }

    /***
     * 日期
     */
    private void datelistener() {
        dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datepicker, int year, int mounth, int day) {
                // The month is zero-based, so one is added, and values below 10 get a leading
                // zero. For example, month index 2 gives "03", day 9 gives "09" and day 10 stays
                // "10", which keeps the yyyy-MM-dd layout that initView parses.
                startTime.setText(new StringBuilder().append(year).append("-").append((mounth + 1) > 9 ? (mounth + 1) : "0" + (mounth + 1)).append("-").append((day > 9 ? day : "0" + day)));
                // The calendar keeps the zero-based month as given, so the next dialog reopens on
                // the date just chosen.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, mounth);
                calendar.set(Calendar.DAY_OF_MONTH, day);
            }
        };
        dateListener2 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datepicker, int year, int mounth, int day) {
                // The end date uses the same padding so it can be parsed back by the same
                // substring positions.
                endTime.setText(new StringBuilder().append(year).append("-").append((mounth + 1) > 9 ? (mounth + 1) : "0" + (mounth + 1)).append("-").append((day > 9 ? day : "0" + day)));
                calendar2.set(Calendar.YEAR, year);
                calendar2.set(Calendar.MONTH, mounth);
                calendar2.set(Calendar.DAY_OF_MONTH, day);
            }
        };
    }
}
