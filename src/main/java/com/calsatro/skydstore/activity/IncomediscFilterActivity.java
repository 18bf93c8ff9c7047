/*
 * A filter form for the income-discount list that remembers its last criteria in the "INCOMEDISC"
 * SharedPreferences. On creation, the views and the two Calendars are restored from those
 * preferences, or set to today and empty values. Start and end dates come from DatePickerDialogs
 * whose listeners write yyyy-MM-dd text. The customer and warehouse come from picker activities
 * that set custid and houseId. Selecting builds a list of key/value pairs, saves every field to
 * preferences, returns the list as "listFilter" with result code 5 and finishes. Clear resets the
 * views and wipes the preferences.
 */
package com.calsatro.skydstore.activity;

import android.app.DatePickerDialog;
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
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.WareHouse;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IncomediscFilterActivity extends BaseActivity {
    private ImageButton backBtn,custBtn;
    private Button selectBtn,clearBtn;
    private TextView startTime,endTime,title,houseNameTxt;
    private EditText notenoTxt,custnameTxt,handnoTxt,remarkTxt;
    private Intent intent;
    private String starttime,endtime,noteno,houseName,handno,custname,remark,custid,houseId;
    private SharedPreferences sp;
    private DatePickerDialog.OnDateSetListener dateListener,dateListener2;
    /**
     * calendar backs the start-date picker and calendar2 the end-date picker; each starts at now
     * unless a saved date overrides it.
     */
    Calendar calendar = Calendar.getInstance();
    Calendar calendar2 = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomedisc_filter);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        setListener();
        datelistener();
    }

    private void initView(){
        title = (TextView) findViewById(R.id.tv_common_title_other);
        title.setText("筛选条件");
        notenoTxt = (EditText)findViewById(R.id.txt_noteno_icd_f);
        startTime = (TextView)findViewById(R.id.txt_startdate_icd_f);
        endTime = (TextView)findViewById(R.id.txt_enddate_icd_f);
        handnoTxt = (EditText)findViewById(R.id.txt_handno_icd_f);
        custnameTxt = (EditText)findViewById(R.id.txt_custname_icd_f);
        remarkTxt = (EditText)findViewById(R.id.txt_remark_icd_f);

        backBtn = (ImageButton)findViewById(R.id.img_common_back_other);
        custBtn = (ImageButton)findViewById(R.id.imgbtn_custname_icd_f);
        selectBtn = (Button)findViewById(R.id.saveBtn_icd_f);
        clearBtn = (Button)findViewById(R.id.clearBtn_icd_f);
        houseNameTxt = (TextView) findViewById(R.id.txt_housename_pc_a);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date in the same yyyy-MM-dd form the date listeners write, used when nothing is
        // saved.
        starttime = df.format(new Date());
        endtime = df.format(new Date());

        sp = getSharedPreferences("INCOMEDISC", MODE_PRIVATE);
        //时间备份
        startTime.setText(sp.getString("STARTTIME",starttime));
        // Parses by fixed positions of yyyy-MM-dd: year 0–4, month 5–7, day 8–10. The month is
        // reduced by one because Calendar months start at 0, so "03" becomes 2.
        String startDate = sp.getString("STARTTIME", "");
        if (!TextUtils.isEmpty(startDate)) {
            calendar.set(Calendar.YEAR, Integer.parseInt(startDate.substring(0, 4)));
            calendar.set(Calendar.MONTH, Integer.parseInt(startDate.substring(5, 7)) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDate.substring(8, 10)));
        }
        endTime.setText(sp.getString("ENDTIME", endtime));
        String endDate = sp.getString("ENDTIME", "");
        if (!TextUtils.isEmpty(endDate)) {
            calendar2.set(Calendar.YEAR, Integer.parseInt(endDate.substring(0, 4)));
            calendar2.set(Calendar.MONTH, Integer.parseInt(endDate.substring(5, 7)) - 1);
            calendar2.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endDate.substring(8, 10)));
        }
        notenoTxt.setText(sp.getString("NOTENO", ""));
        custnameTxt.setText(sp.getString("CUSTNAME", ""));
        // The ids are restored apart from the shown names because the filter sends ids, not names.
        custid = sp.getString("CUSTID", "");
        handnoTxt.setText(sp.getString("HANDNO", ""));
        remarkTxt.setText(sp.getString("REMARK", ""));
        houseNameTxt.setText(sp.getString("HOUSENAME", ""));
        houseId = sp.getString("HOUSEID", "");
    }

    private void setListener() {
        backBtn.setOnClickListener(this);
        custBtn.setOnClickListener(this);
        selectBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        houseNameTxt.setOnClickListener(this);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both pickers use request code 1; onActivityResult switches only on the result code.
            case R.id.txt_housename_pc_a:
                intent = new Intent(IncomediscFilterActivity.this, HouseHelpActivity.class);
                intent.putExtra("shopflag", 1);
                startActivityForResult(intent,1);
                break;
            case R.id.txt_startdate_icd_f:
                // Opens at the calendar's current value, so a reopened picker shows the last
                // chosen or saved date.
                DatePickerDialog dialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            case R.id.txt_enddate_icd_f:
                DatePickerDialog endDialog = new DatePickerDialog(this, dateListener2, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
                endDialog.show();
                break;
            case R.id.imgbtn_custname_icd_f:
                intent = new Intent();
                intent.setClass(this, CustomerHelpActivity.class);
                intent.putExtra("isVisible", true);
                startActivityForResult(intent, 1);
                break;
            case R.id.saveBtn_icd_f:
                noteno = notenoTxt.getText().toString();
                starttime = startTime.getText().toString();
                endtime = endTime.getText().toString();
                // Removes every space, inner ones too; " A 12 " becomes "A12".
                handno = handnoTxt.getText().toString().trim().replace(" ", "");
                custname = custnameTxt.getText().toString();
                remark = remarkTxt.getText().toString().trim();
                String housename = houseNameTxt.getText().toString();
                // mindate and maxdate are always sent; each other key is added only when its field
                // has text.
                List<String[]> listFiter = new ArrayList<String[]>();
                listFiter.add(new String[]{"mindate", starttime});
                listFiter.add(new String[]{"maxdate", endtime});
                if (!TextUtils.isEmpty(noteno)) {
                    listFiter.add(new String[]{"noteno", noteno});
                }
                if (!TextUtils.isEmpty(handno)) {
                    listFiter.add(new String[]{"handno", handno});
                }
                // Whether the key is added depends on the customer text, but the value sent is
                // custid from the picker or preferences, not the typed name.
                if (custname.length() != 0) {
                    listFiter.add(new String[]{"custid", custid});
                }
                if (!TextUtils.isEmpty(remark)) {
                    listFiter.add(new String[]{"remark", remark});
                }
                // Likewise, the house name text decides whether the key is added, but houseId is
                // the value sent.
                if (!TextUtils.isEmpty(housename)) {
                    listFiter.add(new String[]{"houseid", houseId});
                }
                intent = new Intent();
                // The list is an ArrayList, which is Serializable, so it can travel as an extra.
                intent.putExtra("listFilter", (Serializable) listFiter);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("STARTTIME", starttime);
                editor.putString("ENDTIME", endtime);
                editor.putString("NOTENO", noteno);
                editor.putString("CUSTNAME", custname);
                editor.putString("CUSTID", custid);
                editor.putString("HANDNO", handno);
                editor.putString("REMARK", remark);
                editor.putString("HOUSEID", houseId);
                editor.putString("HOUSENAME", housename);
                // commit writes synchronously before finish, so the next opening of this screen
                // reads the new criteria.
                editor.commit();
                // Result code 5 tells the caller that "listFilter" holds the criteria.
                setResult(5, intent);
                finish();
                break;
            case R.id.clearBtn_icd_f:
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                notenoTxt.setText("");
                startTime.setText(df.format(new Date()));
                endTime.setText(df.format(new Date()));
                handnoTxt.setText("");
                custnameTxt.setText("");
                remarkTxt.setText("");
                houseNameTxt.setText("");
                // Both ids are nulled along with their text; clearing the preferences makes the
                // next opening fall back to today and empty fields. Clear does not set a result or
                // close the screen.
                custid = null;
                houseId = null;
                sp.edit().clear().commit();
                break;
            case R.id.img_common_back_other:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 31 returns a Customer under "customer" and 4 a WareHouse under "store";
        // requestCode is not checked.
        switch (resultCode) {
            case 31:
                Customer cust = (Customer) data.getSerializableExtra("customer");
                custid = cust.getCustid();
                custname = cust.getCustname();
                custnameTxt.setText(custname);
                break;
            case 4:
                WareHouse house = (WareHouse) data.getSerializableExtra("store");
                houseName = house.getHousename();
                houseId = house.getHouseid();
                houseNameTxt.setText(houseName);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the two date listeners once; onClick passes them to each new DatePickerDialog.
     */
    private void datelistener(){
        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                // The month is 0-based, so 1 is added, and month and day are padded to two digits;
                // month 2 and day 7 become "-03-07". This is the layout initView parses back.
                startTime.setText(new StringBuilder().append(year)
                        .append("-")
                        .append((month + 1) > 9 ? (month + 1) : "0"
                                + (month + 1)).append("-")
                        .append((day > 9 ? day : "0" + day)));
                // Keeps calendar in step with the shown text, so the picker reopens on this date.
                calendar.set(year, month, day);
            }
        };
        dateListener2 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                endTime.setText(new StringBuilder().append(year)
                        .append("-")
                        .append((month + 1) > 9 ? (month + 1) : "0"
                                + (month + 1)).append("-")
                        .append((day > 9 ? day : "0" + day)));
                // Keeps calendar2 in step with the end-date text in the same way.
                calendar2.set(year, month, day);
            }
        };
    }
}
