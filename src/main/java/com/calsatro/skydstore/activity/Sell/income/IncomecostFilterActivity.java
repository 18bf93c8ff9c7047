/*
 * Edits a saved filter and hands it back to the caller. The fields start out filled from the
 * "INCOMECOST" shared preferences. Three pickers are launched for a result; each fills a visible
 * name and a hidden id. Two date dialogs set the start and end date labels, and the two Calendar
 * fields track those labels. Save turns the filled fields into a list of key/value String pairs,
 * writes every field back to the preferences, and returns the list with result code 7. Clear wipes
 * the preferences and resets the form to today.
 */
package com.calsatro.skydstore.activity.Sell.income;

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
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.ChargesHelpActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.WareHouse;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * onClick overrides a superclass method and setOnClickListener(this) compiles, so BaseActivity
 * acts as the View.OnClickListener for the buttons and the warehouse label.
 */
public class IncomecostFilterActivity extends BaseActivity{

    private TextView         title;
    private ImageButton      backBtn;
    private ImageButton      custnameBtn;
    private ImageButton      cgnameBtn;
    private EditText         notenoTxt;
    private TextView         startdateTxt;
    private TextView         enddateTxt;
    private EditText         handnoTxt;
    private EditText         custnameTxt;
    private EditText         cgnameTxt;
    private EditText         remarkTxt;
    private Button           saveBtn;
    private Button           clearBtn;
    private TextView         houseNameTxt;
    private String           noteno;
    private String           startdate;
    private String           enddate;
    private String           handno;
    private String           remark;
    private Intent           intent;
    /**
     * Customer id, kept apart from the visible name; save puts it in the filter only when the
     * customer name field is non-empty.
     */
    private String           custid;
    private String           custname;
    private String           cgid;
    private String           cgname;
    private DateListener     dateListener;
    private DateListener2    dateListener2;
    /**
     * Warehouse id, paired with houseNameTxt the same way custid is paired with the customer name.
     */
    private String           houseId;
    private String           houseName;
    /**
     * Starting dates for the two dialogs: calendar for the start date, calendar2 for the end date;
     * both start at now and move with stored dates and each pick.
     */
    Calendar                 calendar  = Calendar.getInstance();
    Calendar                 calendar2 = Calendar.getInstance();
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomecost_filter);
        // Keeps the soft keyboard hidden when the screen opens, even though several EditTexts are
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        // Runs after initView, which is fine because the date click handlers read dateListener and
        // dateListener2 only when a label is tapped.
        datelistener();

    }

    private void initView() {
        title = (TextView) findViewById(R.id.tv_common_title_other);
        title.setText("筛选条件");
        backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
        custnameBtn = (ImageButton) findViewById(R.id.imgbtn_custname_imc_f);
        cgnameBtn = (ImageButton) findViewById(R.id.imgbtn_charges_imc_f);
        notenoTxt = (EditText) findViewById(R.id.txt_noteno_imc_f);
        startdateTxt = (TextView) findViewById(R.id.txt_starttime_imc_f);
        enddateTxt = (TextView) findViewById(R.id.txt_endtime_imc_f);
        handnoTxt = (EditText) findViewById(R.id.txt_handno_imc_f);
        custnameTxt = (EditText) findViewById(R.id.txt_custname_imc_f);
        cgnameTxt = (EditText) findViewById(R.id.txt_charges_imc_f);
        remarkTxt = (EditText) findViewById(R.id.txt_remark_imc_f);
        saveBtn = (Button) findViewById(R.id.saveBtn_imc_f);
        clearBtn = (Button) findViewById(R.id.clearBtn_imc_f);
        houseNameTxt = (TextView) findViewById(R.id.txt_housename_pc_a);
        // Today's date in the same yyyy-MM-dd layout that the date listeners write; it is the
        // fallback when nothing is stored.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        startdate =  df.format(new Date());
        enddate =  df.format(new Date());
        sp = getSharedPreferences("INCOMECOST", MODE_PRIVATE);
        startdateTxt.setText(sp.getString("STARTTIME", startdate));
        enddateTxt.setText(sp.getString("ENDTIME", enddate));
        // Read again with an empty default so the calendars move only when a date was actually
        // stored. Parsing relies on fixed positions: characters 0–4 are the year, 5–7 the month
        // and 8–10 the day. The month has 1 subtracted because Calendar months are zero-based, so
        // "03" becomes index 2. Text in any other layout throws.
        String startTime = sp.getString("STARTTIME", "");
        String endTime = sp.getString("ENDTIME", "");
        if(!TextUtils.isEmpty(startTime)){
            calendar.set(calendar.YEAR, Integer.parseInt(startTime.substring(0, 4)));
            calendar.set(calendar.MONTH, Integer.parseInt(startTime.substring(5, 7))-1);
            calendar.set(calendar.DAY_OF_MONTH,  Integer.parseInt(startTime.substring(8, 10)));
        }
        if(!TextUtils.isEmpty(endTime)){
            calendar2.set(calendar2.YEAR, Integer.parseInt(endTime.substring(0, 4)));
            calendar2.set(calendar2.MONTH, Integer.parseInt(endTime.substring(5, 7))-1);
            calendar2.set(calendar2.DAY_OF_MONTH,  Integer.parseInt(endTime.substring(8, 10)));
        }
        notenoTxt.setText(sp.getString("NOTENO", ""));
        custnameTxt.setText(sp.getString("CUSTNAME", ""));
        // Ids come back from the preferences next to their names, so a saved customer still
        // filters without being picked again.
        custid = sp.getString("CUSTID", "");
        cgnameTxt.setText(sp.getString("CGNAME", ""));
        cgid = sp.getString("CGID", "");
        handnoTxt.setText(sp.getString("HANDNO", ""));
        remarkTxt.setText(sp.getString("REMARK", ""));
        houseNameTxt.setText(sp.getString("HOUSENAME", ""));
        houseId = sp.getString("HOUSEID", "");
        backBtn.setOnClickListener(this);
        custnameBtn.setOnClickListener(this);
        cgnameBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        houseNameTxt.setOnClickListener(this);

        startdateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the date held in calendar, and the choice goes to dateListener; the end
                // label below does the same with calendar2 and dateListener2.
                DatePickerDialog dialog = new DatePickerDialog(IncomecostFilterActivity.this, dateListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                dialog.show();
            }
        });
        enddateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog2 = new DatePickerDialog(IncomecostFilterActivity.this, dateListener2,
                        calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
                        calendar2.get(Calendar.DAY_OF_MONTH));

                dialog2.show();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every picker is started with request code 1, so dispatch goes by result code, which
        // decides which object type is read. Any other code, including a cancelled pick (0),
        // leaves the fields unchanged.
        switch (resultCode) {
            case 31:
                // Result code 31 carries a Customer under "customer"; name and id are updated
                // together so they stay paired.
                Customer customerObj = (Customer) data.getSerializableExtra("customer");
                custname = customerObj.getCustname();
                custid = customerObj.getCustid();
                custnameTxt.setText(custname);
                break;
            case 3:
                // Result code 3 carries a Charges object under "charges".
                Charges charges = (Charges) data.getSerializableExtra("charges");
                cgid = charges.getChargesId();
                cgname = charges.getChargesName();
                cgnameTxt.setText(cgname);
                break;
            case 4:
                // Result code 4 carries a WareHouse under "store".
                WareHouse house = (WareHouse) data.getSerializableExtra("store");
                houseName = house.getHousename();
                houseId = house.getHouseid();
                houseNameTxt.setText(houseName);
                break;
            default:
                break;
        }

    }
    private void datelistener() {
        dateListener = new DateListener();
        dateListener2 = new DateListener2();
    }
    class DateListener2 implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Pads month and day to two digits. Month index 2 becomes 3 and then "03"; day 5
            // becomes "05"; day 12 stays "12". This gives the ten-character layout that initView
            // parses and save cuts.
            enddateTxt.setText(year+"-"+(month+1>9?(month+1):"0"+(month+1))+"-"+(day > 9 ? day:"0"+day));
            // Keeps calendar2 in step with the label, so reopening the dialog starts on the picked
            // date.
            calendar2.set(calendar2.YEAR, year);
            calendar2.set(calendar2.MONTH, month);
            calendar2.set(calendar2.DAY_OF_MONTH, day);
        }
    }

    class DateListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Same formatting as the end-date listener, applied to the start label and calendar.
            startdateTxt.setText(year+"-"+(month+1>9?(month+1):"0"+(month+1))+"-"+(day > 9 ? day:"0"+day));
            calendar.set(calendar.YEAR, year);
            calendar.set(calendar.MONTH, month);
            calendar.set(calendar.DAY_OF_MONTH, day);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_housename_pc_a:
                intent = new Intent(this, HouseHelpActivity.class);
                // Opens the warehouse picker with shopflag set to 1; its answer arrives under
                // result code 4 in onActivityResult.
                intent.putExtra("shopflag", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.img_common_back_other:
                onBackPressed();
                break;
            case R.id.imgbtn_custname_imc_f:
                intent = new Intent();
                intent.setClass(this, CustomerHelpActivity.class);
                // Passes isVisible=true to the customer picker; the request code is 1, as for
                // every picker here.
                intent.putExtra("isVisible", true);
                startActivityForResult(intent, 1);
                break;
            case R.id.imgbtn_charges_imc_f:
                intent = new Intent();
                intent.setClass(this, ChargesHelpActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.saveBtn_imc_f:
                noteno = notenoTxt.getText().toString();
                // Keeps the first ten characters, yyyy-MM-dd. Labels set by this code are exactly
                // that long, and shorter text would throw.
                startdate = startdateTxt.getText().toString().substring(0, 10);
                enddate = enddateTxt.getText().toString().substring(0, 10);
                handno = handnoTxt.getText().toString();
                remark = remarkTxt.getText().toString();
                custname = custnameTxt.getText().toString();
                cgname = cgnameTxt.getText().toString();
                String housename = houseNameTxt.getText().toString();
             // 判断字段是否为空
                List<String[]> listFiter = new ArrayList<String[]>();
                // Both dates always go in the filter; every other key is added only when its field
                // has text.
                listFiter.add(new String[] { "mindate", startdate });
                listFiter.add(new String[] { "maxdate", enddate });
                if (!TextUtils.isEmpty(noteno)) {
                    listFiter.add(new String[] { "noteno", noteno });
                }
                if (!TextUtils.isEmpty(handno)) {
                    listFiter.add(new String[] { "handno", handno });
                }
                if (!TextUtils.isEmpty(remark)) {
                    listFiter.add(new String[] { "remark", remark });
                }
                if (!TextUtils.isEmpty(custname)) {
                    // The filter is gated on the name text but sends the id, which came from the
                    // picker or from the preferences.
                    listFiter.add(new String[] { "custid", custid });
                }
                if (!TextUtils.isEmpty(cgname)) {
                    listFiter.add(new String[] { "cgid", cgid });
                }
                if (!TextUtils.isEmpty(housename)) {
                    listFiter.add(new String[] { "houseid", houseId });
                }
                intent = new Intent();
                // The list is an ArrayList, which is Serializable, so it can travel as a single
                // extra.
                intent.putExtra("listFilter", (Serializable) listFiter);
                sp = getSharedPreferences("INCOMECOST", MODE_PRIVATE);
                SharedPreferences.Editor et = sp.edit();
                // Every field is stored, empty ones included, so the next opening shows exactly
                // what was saved.
                et.putString("STARTTIME", startdate);
                et.putString("ENDTIME", enddate);
                et.putString("NOTENO", noteno);
                et.putString("CUSTNAME", custname);
                et.putString("CUSTID", custid);
                et.putString("CGNAME", cgname);
                et.putString("CGID", cgid);
                et.putString("HANDNO", handno);
                et.putString("REMARK", remark);
                et.putString("HOUSEID", houseId);
                et.putString("HOUSENAME", housename);
                // commit writes synchronously, so the preferences are updated before finish closes
                // the screen.
                et.commit();
                // Result code 7 carries the list under "listFilter".
                setResult(7, intent);
                finish();
                break;
            case R.id.clearBtn_imc_f:
                // Removes every key, so the next opening falls back to today's dates and empty
                // fields.
                sp.edit().clear().commit();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                notenoTxt.setText("");
                startdateTxt.setText(df.format(new Date()));
                enddateTxt.setText(df.format(new Date()));
                // Resets both dialogs' starting dates to match the relabelled fields.
                calendar.setTime(new Date());
                calendar2.setTime(new Date());
                handnoTxt.setText("");
                custnameTxt.setText("");
                cgnameTxt.setText("");
                remarkTxt.setText("");
                houseNameTxt.setText("");
                // The ids are reset together with their names, so a cleared pick does not leave an
                // old id behind in memory.
                cgid = null;
                houseId = null;
                custid = null;
                // Puts the cursor in the note number field after clearing.
                notenoTxt.setFocusable(true);
                notenoTxt.setFocusableInTouchMode(true);
                notenoTxt.requestFocus();
                break;

            default:
                break;
        }

    }
}
