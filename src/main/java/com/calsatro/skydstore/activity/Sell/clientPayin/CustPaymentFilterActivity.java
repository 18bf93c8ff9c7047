/*
 * Lets the user set filter conditions for customer payment-in documents, using the income-document
 * filter layout, and returns them to the calling screen. initView restores the last saved
 * conditions from the "CUSTCURR" preferences and wires the clicks. Picker screens hand back a
 * customer, pay way or warehouse through onActivityResult, which stores both the shown name and
 * its id. Save turns the form into a list of key/value pairs, writes every field back to the
 * preferences, and finishes with result code 7. Clear wipes the preferences and resets the form to
 * today's dates.
 */
package com.calsatro.skydstore.activity.Sell.clientPayin;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.EmplhelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.PaywayHelpActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.WareHouse;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *Description：客户回款单据筛选，复用收入单据筛选布局
 */
public class CustPaymentFilterActivity extends BaseActivity {
    private ImageButton backBtn;
    private TextView startdateTxt, enddateTxt, title;
    private EditText notenoTxt;
    private EditText handnoTxt;
    private EditText custnameTxt;
    private EditText paynameTxt;
    private EditText remarkTxt,et_operant;
    private TextView houseNameTxt;
    private Button saveBtn, clearBtn;
    private ImageButton custnameBtn, paynameBtn;
    private Intent intent;
    /**
     * Account id copied from MainActivity when the screen opens and passed to the warehouse
     * picker.
     */
    private String accid;

    private String startdate;
    private String enddate;
    private String noteno;
    private String handno;
    /**
     * Ids behind the displayed customer, pay way and warehouse names; save sends these ids, not
     * the names, whenever the matching name field is non-empty.
     */
    private String custid;
    private String payid;
    private String remark;
    private String custname;
    private String payname;
    private String houseName;
    private String houseId;
    /**
     * The start-date dialog reads its first shown date from calendar, and the listener writes each
     * pick back, so reopening shows the last pick rather than the saved text.
     */
    private DatePickerDialog.OnDateSetListener dateListener;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Same pairing as dateListener/calendar, but for the end date.
     */
    private DatePickerDialog.OnDateSetListener dateListener2;
    private Calendar calendar2 = Calendar.getInstance();
    /**
     * Holds the last used conditions under keys such as STARTTIME and CUSTID, so the form reopens
     * as the user left it.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the income-document filter layout, which is why the view ids carry the _ic_f
        // suffix.
        setContentView(R.layout.activity_incomecurr_filter);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        accid = MainActivity.accid;
        initView();
        // Must run before any date dialog opens, because the dialogs receive dateListener and
        // dateListener2 by value when they are built.
        datelistener();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tv_common_title_other);
        title.setText("筛选条件");
        backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
        custnameBtn = (ImageButton) findViewById(R.id.imgbtn_custname_ic_f);
        paynameBtn = (ImageButton) findViewById(R.id.imgbtn_payname_ic_f);
        paynameTxt = (EditText) findViewById(R.id.txt_payname_ic_f);
        notenoTxt = (EditText) findViewById(R.id.txt_noteno_ic_f);
        enddateTxt = (TextView) findViewById(R.id.txt_enddate_ic_f);
        startdateTxt = (TextView) findViewById(R.id.txt_startdate_ic_f);
        et_operant = (EditText) findViewById(R.id.et_incomecurr_operant);
        handnoTxt = (EditText) findViewById(R.id.txt_handno_ic_f);
        custnameTxt = (EditText) findViewById(R.id.txt_custname_ic_f);
        paynameTxt = (EditText) findViewById(R.id.txt_payname_ic_f);
        remarkTxt = (EditText) findViewById(R.id.txt_remark_ic_f);
        saveBtn = (Button) findViewById(R.id.saveBtn_ic_f);
        clearBtn = (Button) findViewById(R.id.clearBtn_ic_f);
        houseNameTxt = (TextView) findViewById(R.id.txt_housename_pc_a);
        RelativeLayout rlyt_handman = (RelativeLayout) findViewById(R.id.rlyt_handman);
        // The handler row is hidden here, so the tv_handman branch in onClick is not reachable
        // from this layout.
        rlyt_handman.setVisibility(View.GONE);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date is only the fallback for the start and end texts; saved STARTTIME and
        // ENDTIME values take precedence.
        startdate = df.format(new Date());
        enddate = df.format(new Date());
        sp = getSharedPreferences("CUSTCURR", Activity.MODE_PRIVATE);
        //记录上一次查询条件
        startdateTxt.setText(sp.getString("STARTTIME", startdate));
        enddateTxt.setText(sp.getString("ENDTIME", enddate));
        notenoTxt.setText(sp.getString("NOTENO", ""));
        custnameTxt.setText(sp.getString("CUSTNAME", ""));
        // Ids are restored along with their names so a save without a new pick still sends the
        // earlier custid, payid and houseId.
        custid = sp.getString("CUSTID", "");
        paynameTxt.setText(sp.getString("PAYNAME", ""));
        payid = sp.getString("PAYID", "");
        handnoTxt.setText(sp.getString("HANDNO", ""));
        remarkTxt.setText(sp.getString("REMARK", ""));
        houseNameTxt.setText(sp.getString("HOUSENAME", ""));
        houseId = sp.getString("HOUSEID", "");
        et_operant.setText(sp.getString("OPERANT", ""));
        backBtn.setOnClickListener(this);
        custnameBtn.setOnClickListener(this);
        paynameBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        houseNameTxt.setOnClickListener(this);
        startdateTxt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calendar months are zero-based, matching what DatePickerDialog expects, so
                // calendar.get(MONTH) can be passed through unchanged.
                DatePickerDialog dialog = new DatePickerDialog(CustPaymentFilterActivity.this, dateListener, calendar.get(Calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        enddateTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog2 = new DatePickerDialog(CustPaymentFilterActivity.this, dateListener2, calendar2.get(Calendar.YEAR), calendar2.get(calendar2.MONTH), calendar2.get(calendar2.DAY_OF_MONTH));
                dialog2.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode, because the warehouse, customer and pay-way
        // pickers are all started with request code 1; each picker is expected to answer with its
        // own code (31, 3 or 4) and an intent carrying the matching extra.
        switch (resultCode) {
            case 31://客户
                // Keeps the name for display and the id for the filter; save later sends custid
                // only while custnameTxt is non-empty.
                Customer customer = (Customer) (data.getSerializableExtra("customer"));//请求activity返回的数据
                custname = customer.getCustname();
                custid = customer.getCustid();
                custnameTxt.setText(custname);
                break;
            case 3://收款方式
                PayWay payway = (PayWay) data.getSerializableExtra("payway");// 请求activity返回的数据
                payid = payway.getId();
                payname = payway.getPayname();
                paynameTxt.setText(payname);
                break;
            case 4:
                WareHouse house = (WareHouse) data.getSerializableExtra("store");//请求activity返回的数据
                houseName = house.getHousename();
                // houseId goes into the "houseid" filter pair and the HOUSEID preference on save.
                houseId = house.getHouseid();
                houseNameTxt.setText(houseName);
                break;
        }

    }

    // 日期选择监听器
    private void datelistener() {
        dateListener = new DatePickerDialog.OnDateSetListener() {
            // 选定日期时触发的事件
            @Override
            public void onDateSet(DatePicker datepicker, int year, int mounth, int day) {
                // DatePicker months run 0 to 11, so one is added, and single-digit months and days
                // get a leading zero; month index 2 and day 5 become "03" and "05", keeping the
                // yyyy-MM-dd form that save cuts to 10 characters.
                startdateTxt.setText(new StringBuilder().append(year).append("-").append((mounth + 1) > 9 ? (mounth + 1) : ("0" + (mounth + 1))).append("-").append((day > 9 ? day : ("0" + day))));
                // The chosen date is copied into calendar so the next dialog opens on it.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, mounth);
                calendar.set(Calendar.DAY_OF_MONTH, day);

            }
        };

        dateListener2 = new DatePickerDialog.OnDateSetListener() {
            // 选定日期时触发的事件
            @Override
            public void onDateSet(DatePicker datepicker, int year, int mounth, int day) {
                // Same formatting as the start date: month index 10 and day 9 give "11" and "09".
                enddateTxt.setText(new StringBuilder().append(year).append("-").append((mounth + 1) > 9 ? (mounth + 1) : ("0" + (mounth + 1))).append("-").append((day > 9 ? day : ("0" + day))));
                calendar2.set(Calendar.YEAR, year);
                calendar2.set(Calendar.MONTH, mounth);
                calendar2.set(Calendar.DAY_OF_MONTH, day);
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_other:
                onBackPressed();
                break;
            case R.id.txt_housename_pc_a:

                intent = new Intent(this, HouseHelpActivity.class);
                // shopflag 1 and accid tell HouseHelpActivity which warehouses to list; its pick
                // comes back with result code 4.
                intent.putExtra("shopflag", 1);
                intent.putExtra("accid", accid);
                startActivityForResult(intent, 1);

                break;
            case R.id.tv_handman:
                Intent it = new Intent(
                        CustPaymentFilterActivity.this,
                        EmplhelpActivity.class);
                startActivityForResult(it, 10);

                break;
            case R.id.imgbtn_custname_ic_f:
                intent = new Intent();
                intent.setClass(this, CustomerHelpActivity.class);
                // The customer picker is opened with isVisible set to true; its pick returns with
                // result code 31.
                intent.putExtra("isVisible", true);
                startActivityForResult(intent, 1);
                break;
            case R.id.imgbtn_payname_ic_f:
                intent = new Intent();
                intent.setClass(this, PaywayHelpActivity.class);
                // The pay-way picker's pick returns with result code 3.
                startActivityForResult(intent, 1);
                break;
            case R.id.saveBtn_ic_f:
                noteno = notenoTxt.getText().toString();//单号
                // substring(0, 10) keeps only the yyyy-MM-dd part and requires the text to hold at
                // least 10 characters, which both today's default and the picker format provide.
                startdate = startdateTxt.getText().toString().substring(0, 10);//开始日期
                enddate = enddateTxt.getText().toString().substring(0, 10);//结束日期
                // Spaces are removed throughout the hand number, not only at its ends, so "A 12 3"
                // is sent as "A123".
                handno = handnoTxt.getText().toString().trim().replace(" ", "");
                remark = remarkTxt.getText().toString().trim();
                custname = custnameTxt.getText().toString();//客户
                payname = paynameTxt.getText().toString();//收款方式
                String operant = et_operant.getText().toString();
                houseName = houseNameTxt.getText().toString();
                // Each entry is a two-element {key, value} array; the caller receives the list in
                // this order, with the two date bounds first.
                List<String[]> listFiter = new ArrayList<String[]>();
                // The date range is always sent; every other condition is added only when its text
                // is non-empty.
                listFiter.add(new String[]{"mindate", startdate});
                listFiter.add(new String[]{"maxdate", enddate});
                if (!TextUtils.isEmpty(noteno)) {
                    listFiter.add(new String[]{"noteno", noteno});
                }
                if (!TextUtils.isEmpty(handno)) {
                    listFiter.add(new String[]{"handno", handno});
                }
                if (!TextUtils.isEmpty(remark)) {
                    listFiter.add(new String[]{"remark", remark});
                }
                if (!TextUtils.isEmpty(custname)) {
                    // The text field decides whether the customer filter applies, but the value
                    // sent is the id kept from the last pick or restored from preferences.
                    listFiter.add(new String[]{"custid", custid});
                }
                if (!TextUtils.isEmpty(payname)) {
                    listFiter.add(new String[]{"payid", payid});
                }
                if (!TextUtils.isEmpty(houseName)) {
                    listFiter.add(new String[]{"houseid", houseId});
                }
                if (!TextUtils.isEmpty(operant)) {
                    listFiter.add(new String[]{"operant", operant});
                }
                //添加数据如自定义类实现Serializable接口。
                intent = new Intent();
                // ArrayList is Serializable, and String arrays are too, so the whole list fits in
                // one extra.
                intent.putExtra("listFilter", (Serializable) listFiter);
                //记录上次选择的筛选条件
                Editor et = sp.edit();
                et.putString("STARTTIME", startdate);
                et.putString("ENDTIME", enddate);
                et.putString("NOTENO", noteno);
                et.putString("CUSTNAME", custname);
                et.putString("CUSTID", custid);
                et.putString("PAYNAME", payname);
                et.putString("PAYID", payid);
                et.putString("HANDNO", handno);
                et.putString("REMARK", remark);
                et.putString("HOUSEID", houseId);
                et.putString("HOUSENAME", houseName);
                et.putString("OPERANT", operant);
                // commit writes synchronously before finish, so the stored conditions are in place
                // for the next time the screen opens.
                et.commit();
                // Result code 7 is how the calling screen recognises that a filter list came back.
                setResult(7, intent);

                finish();
                break;
            case R.id.clearBtn_ic_f:
                // Clearing the preferences alone would not change what is on screen, so each field
                // is reset below as well; both dates return to today.
                sp.edit().clear().commit();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                notenoTxt.setText("");
                startdateTxt.setText(df.format(new Date()));
                handnoTxt.setText("");
                custnameTxt.setText("");
                paynameTxt.setText("");
                enddateTxt.setText(df.format(new Date()));
                remarkTxt.setText("");
                houseNameTxt.setText("");
                et_operant.setText("");
                // Focus goes back to the document number field so the user can start a new search
                // there.
                notenoTxt.setFocusable(true);
                notenoTxt.setFocusableInTouchMode(true);
                notenoTxt.requestFocus();
                break;
        }
    }
}
