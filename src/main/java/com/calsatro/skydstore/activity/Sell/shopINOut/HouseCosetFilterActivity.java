/*
 * Builds the filter screen for a list of income and expense documents. It collects a date range,
 * document and hand numbers, a warehouse, a charge category, a payment way, a department, a remark
 * and an income/expense direction, then returns them to the caller as key/value string pairs with
 * result code 6. Picker activities supply warehouse, category, payment and department ids through
 * onActivityResult, which branches on the result code rather than the request code. Every value is
 * saved in the "PAYCOST" shared preferences on confirm, so the next opening restores the last
 * filter. The two Calendar fields track the start and end text so each date dialog opens on the
 * date currently shown.
 */
package com.calsatro.skydstore.activity.Sell.shopINOut;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.ChargesHelpActivity;
import com.calsatro.skydstore.activity.DepartMentHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.PaywayHelpActivity;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.domain.WareHouse;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 其他收支单据筛选条件
 */
public class HouseCosetFilterActivity extends BaseActivity {
    private TextView title;
    private ImageButton backBtn;  //返回按钮
    private Button selectBtn;  //筛选按钮
    private Button clearBtn;  //清空按钮
    private EditText notenoTxt;  //单据编号
    private TextView startTime; //开始日期
    private TextView endTime; //结束日期
    private EditText handnoTxt;
    private TextView houseNameTxt;
    private EditText chargesTxt;//收支类别
    private EditText remarkTxt; //详细说明

    private SharedPreferences sp;//存储
    /**
     * Mirrors the start-date text; the start dialog opens on this date, and it is kept in step by
     * initView, the start listener and the clear button.
     */
    Calendar calendar = Calendar.getInstance();// 当前日期
    /**
     * Same role as calendar, but for the end-date text and dialog.
     */
    Calendar calendar2 = Calendar.getInstance();// 当前日期
    /**
     * Both listeners are created in datelistener(), called last in onCreate; the date click
     * handlers read them only when clicked, so that order still works.
     */
    private DatePickerDialog.OnDateSetListener dateListener;
    private DatePickerDialog.OnDateSetListener dateListener2;

    private Intent intent;
    /**
     * Working copies of the text fields, refreshed from the views when the filter is confirmed.
     */
    private String starttime, endtime, noteno, handno, remark;
    private String chargesname, chargesid;
    /**
     * houseId is what gets sent; houseName only decides whether the warehouse filter is included.
     */
    private String houseName, houseId;
    private String payId;
    private TextView tv_payway,tv_szway;
    private RelativeLayout paymentWayLayout, provLayout,jiesuanfangshiLayout;

    private RelativeLayout re_department; //部门
    private TextView tv_department; //部门
    private String dptid; //部门Id
    /**
     * Direction code: 0 is income, 1 is expense, 2 is all. It also serves as the checked index in
     * the choice dialog, because the labels array uses the same order.
     */
    private int fs=2;
    private final static int RESULTCODE_DEPARTMENT = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paycost_filter);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // initView must run before setListener, because setListener attaches listeners to the
        // views that initView looks up.
        initView();
        setListener();
        datelistener();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tv_common_title_other);
        title.setText("筛选条件");
        notenoTxt = (EditText) findViewById(R.id.txt_noteno_pco_f);
        chargesTxt = (EditText) findViewById(R.id.txt_charges_pco_f);
        startTime = (TextView) findViewById(R.id.txt_startdate_pco_f);
        endTime = (TextView) findViewById(R.id.txt_enddate_pco_f);
        handnoTxt = (EditText) findViewById(R.id.txt_handno_pco_f);
        houseNameTxt = (TextView) findViewById(R.id.txt_housename_pc_a);
        remarkTxt = (EditText) findViewById(R.id.txt_remark_pco_f);
        backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
        selectBtn = (Button) findViewById(R.id.saveBtn_pco_f);
        clearBtn = (Button) findViewById(R.id.clearBtn_pco_f);
        paymentWayLayout = (RelativeLayout) findViewById(R.id.relativeLayout25);
        provLayout = (RelativeLayout) findViewById(R.id.relativeLayout5);
        jiesuanfangshiLayout = (RelativeLayout) findViewById(R.id.relativeLayout26);
        tv_payway = (TextView) findViewById(R.id.txt_jiesuanfangshi_pco_a);
        tv_szway=(TextView) findViewById(R.id.txt_shouzhifangshi_pco_a);

        re_department = (RelativeLayout) findViewById(R.id.re_paycost_department);
        tv_department = (TextView) findViewById(R.id.tv_paycost_department);

        re_department.setVisibility(View.VISIBLE);
        jiesuanfangshiLayout.setVisibility(View.VISIBLE);
        provLayout.setVisibility(View.GONE);
        paymentWayLayout.setVisibility(View.VISIBLE);

        // Today's date in the same yyyy-MM-dd form the pickers write, used as the default when
        // nothing is saved.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        starttime = df.format(new Date());
        endtime = df.format(new Date());

        sp = getSharedPreferences("PAYCOST", Context.MODE_PRIVATE);
        // Shows the saved start date, or today when the "START" key is absent.
        startTime.setText(sp.getString("START", starttime));

        //设置日历为上次选定的日期
        String startStr = sp.getString("START", "");
        // Parses a saved date by fixed positions: characters 0-3 are the year, 5-6 the month
        // (minus one, since Calendar months start at 0) and 8-9 the day. This relies on the stored
        // text being exactly yyyy-MM-dd.
        if (!TextUtils.isEmpty(startStr)) {
            calendar.set(Calendar.YEAR, Integer.parseInt(startStr.substring(0, 4)));
            calendar.set(Calendar.MONTH, Integer.parseInt(startStr.substring(5, 7)) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startStr.substring(8, 10)));
        }

        endTime.setText(sp.getString("END", endtime));
        //设置日历为上次选定的日期
        String endStr = sp.getString("END", "");
        if (!TextUtils.isEmpty(endStr)) {
            calendar2.set(Calendar.YEAR, Integer.parseInt(endStr.substring(0, 4)));
            calendar2.set(Calendar.MONTH, Integer.parseInt(endStr.substring(5, 7)) - 1);
            calendar2.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endStr.substring(8, 10)));
        }

        // The rest of the form and the hidden ids are restored from the same keys the confirm
        // branch writes. Missing keys fall back to empty, and the direction falls back to 2.
        notenoTxt.setText(sp.getString("NOTENO", ""));
        houseNameTxt.setText(sp.getString("HOUSENAME", ""));
        houseId = sp.getString("HOUSEID", "");
        dptid = sp.getString("DPTID", "");
        chargesTxt.setText(sp.getString("CGNAME", ""));
        chargesid = sp.getString("CGID", "");
        tv_payway.setText(sp.getString("PAYWAY", ""));
        payId = sp.getString("PAYID", "");
        handnoTxt.setText(sp.getString("HANDNO", ""));
        remarkTxt.setText(sp.getString("REMARK", ""));
        tv_department.setText(sp.getString("DPTNAME", ""));
        fs=sp.getInt("fs",2);
        // Any stored direction other than 0, 1 or 2 leaves the label unchanged.
        if (fs==0){
        	tv_szway.setText("收入");
        }else if (fs==1){
        	tv_szway.setText("支出");
        }else if (fs==2){
        	tv_szway.setText("所有");
        }
    }

    private void setListener() {
        // These views are handled by this activity's own onClick below. The two date views get
        // separate anonymous listeners instead.
        backBtn.setOnClickListener(this);
        houseNameTxt.setOnClickListener(this);
        selectBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        chargesTxt.setOnClickListener(this);
        tv_payway.setOnClickListener(this);
        tv_szway.setOnClickListener(this);

        re_department.setOnClickListener(this);

        startTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens on the calendar's current date, and results go to dateListener. The
                // end-date handler below does the same with calendar2 and dateListener2.
                DatePickerDialog dialog = new DatePickerDialog(HouseCosetFilterActivity.this,
                        dateListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        endTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog dialog2 = new DatePickerDialog(HouseCosetFilterActivity.this,
                        dateListener2,
                        calendar2.get(Calendar.YEAR),
                        calendar2.get(Calendar.MONTH),
                        calendar2.get(Calendar.DAY_OF_MONTH));
                dialog2.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_housename_pc_a:
                // Request codes here (1 or 0) are not checked on return. The picked item is
                // recognised only by the result code it comes back with.
                intent = new Intent(this, HouseHelpActivity.class);
                intent.putExtra("accid", MainActivity.accid);
                intent.putExtra("shopflag",1);
                this.startActivityForResult(intent, 1);
                break;

            case R.id.img_common_back_other:
                this.onBackPressed();
                break;

            case R.id.re_paycost_department:
                // A department choice is expected back with RESULTCODE_DEPARTMENT (7).
                Intent it7 = new Intent(this, DepartMentHelpActivity.class);
                startActivityForResult(it7, 0);
                break;
            case R.id.txt_jiesuanfangshi_pco_a:
                this.intent = new Intent(this, PaywayHelpActivity.class);
                // TAG 5 is passed to the payment-way picker. Its reply is handled under result
                // code 5.
                intent.putExtra("TAG", 5);
                this.startActivityForResult(intent, 0);
                break;

            case R.id.txt_charges_pco_f:
                this.intent = new Intent(this, ChargesHelpActivity.class);
                this.startActivityForResult(intent, 1);
                break;

            case R.id.txt_shouzhifangshi_pco_a:
                final String[] arrays = new String[]{"收入", "支出", "所有"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The current fs preselects the row, and tapping a row stores its index straight
                // into fs and closes the dialog. For example, tapping the second row sets fs to 1
                // and the label to 支出.
                builder.setSingleChoiceItems(arrays, fs, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fs=which;
						tv_szway.setText(arrays[which]);
						dialog.cancel();
					}
				});
                AlertDialog dialog1 = builder.create();
                dialog1.show();
                break;

            case R.id.saveBtn_pco_f: //筛选
                // Each value is read from what the views show at this moment, so any edits typed
                // since the last picker result are included.
                noteno = notenoTxt.getText().toString();
                starttime = startTime.getText().toString();
                endtime = endTime.getText().toString();
                handno = handnoTxt.getText().toString();
                houseName = houseNameTxt.getText().toString();
                remark = remarkTxt.getText().toString();
                chargesname = chargesTxt.getText().toString();
                String payname=tv_payway.getText().toString();
                String dptname=tv_department.getText().toString();
                // Each entry is a two-element {key, value} array. mindate and maxdate are always
                // added, fs is always last, and the other keys appear only when their visible text
                // is non-empty.
                List<String[]> listFiter = new ArrayList<String[]>();
                listFiter.add(new String[]{"mindate", starttime});
                listFiter.add(new String[]{"maxdate", endtime});
                if (!TextUtils.isEmpty(noteno))
                    listFiter.add(new String[]{"noteno", noteno});
                if (!TextUtils.isEmpty(handno))
                    listFiter.add(new String[]{"handno", handno});
                // The check is on the shown name but the value sent is the id from the picker or
                // from preferences. For example, a visible warehouse name adds {"houseid",
                // houseId}.
                if (!TextUtils.isEmpty(houseName))
                    listFiter.add(new String[]{"houseid", houseId});
                if (!TextUtils.isEmpty(chargesname))
                    listFiter.add(new String[]{"cgid", chargesid});
                if (!TextUtils.isEmpty(remark))
                    listFiter.add(new String[]{"remark", remark});
                if (!TextUtils.isEmpty(payname))
                    listFiter.add(new String[]{"payid", payId});
                if (!TextUtils.isEmpty(dptname))
                    listFiter.add(new String[]{"dptid", dptid});
                // fs goes in as text, so "all" is sent as {"fs", "2"} rather than being left out.
                listFiter.add(new String[]{"fs",fs+""});
                
                
                intent = new Intent();
                // The list is passed as a Serializable extra under "listFilter", which is the key
                // the caller must read.
                intent.putExtra("listFilter", (Serializable) listFiter);
                setResult(6, intent);

                // Names and ids are stored together, so reopening shows the same labels and sends
                // the same ids without picking again.
                SharedPreferences.Editor et = sp.edit();
                et.putString("START", starttime);
                et.putString("END", endtime);
                et.putString("NOTENO", noteno);
                et.putString("HOUSENAME",houseName);
                et.putString("HOUSEID",houseId);
                et.putString("CGNAME", chargesname);
                et.putString("CGID", chargesid);
                et.putString("HANDNO", handno);
                et.putString("PAYID", payId);
                et.putString("PAYWAY", payname);
                et.putString("REMARK", remark);
                et.putString("DPTNAME", dptname);
                et.putString("DPTID", dptid);
                et.putInt("fs",fs);
                // commit() writes synchronously, so the values are stored before finish() runs.
                et.commit();

                finish();
                break;

            case R.id.clearBtn_pco_f: //清空
                // Clearing resets every field to its initial state. Both dates go back to today,
                // in text and in the calendars, so the dialogs open on today.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                notenoTxt.setText("");
                startTime.setText(df.format(new Date()));
                endTime.setText(df.format(new Date()));
                calendar.setTime(new Date());
                calendar2.setTime(new Date());
                
                chargesTxt.setText("");
                handnoTxt.setText("");
                houseNameTxt.setText("");
                remarkTxt.setText("");
                tv_szway.setText("所有");
                tv_payway.setText("");
                tv_department.setText(null);

            	// The ids are cleared too, so a value set later cannot be sent paired with an old
            	// id.
            	payId = null;
            	chargesid = null;
            	houseId = null;
            	dptid = null;
            	fs=2;
                // This removes every key in the "PAYCOST" preferences, not only those shown here.
                // The next opening then falls back to today, empty fields and direction 2.
                sp.edit().clear().commit();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch depends on which picker replied, as shown by its result code. Replies with
        // any other code, including a cancelled picker's, fall through to default.
        switch (resultCode) {
            case 3:
                // The category picker returns a Charges object under "charges", giving both the id
                // to send and the name to show.
                Charges charges = (Charges) data.getSerializableExtra("charges");
                chargesid = charges.getChargesId();
                chargesname = charges.getChargesName();
                chargesTxt.setText(chargesname);
                break;

            case 5:
                // The payment picker returns a PayWay under "payway". Only the name reaches the
                // screen; the id is kept for the filter.
                PayWay payway = (PayWay) data.getSerializableExtra("payway");
                tv_payway.setText(payway.getPayname());
                payId = payway.getId();

                break;
            case 4:
                // The warehouse picker returns a WareHouse under "store". houseName is updated
                // along with the text view.
                WareHouse house = (WareHouse) data.getSerializableExtra("store");
                houseName = house.getHousename();
                houseNameTxt.setText(house.getHousename());
                houseId = house.getHouseid();
                break;
            case RESULTCODE_DEPARTMENT:
                Salecode mSalecode = (Salecode) data.getSerializableExtra("depart");
                String depart = mSalecode.getSalename();
                tv_department.setText(depart);
                dptid = mSalecode.getSaleid();
                // A department without an id clears the label, so the confirm step leaves out the
                // dptid filter.
                if(TextUtils.isEmpty(dptid)){
                    tv_department.setText("");
                    Toast.makeText(this,"获取部门失败,请重新选择！",Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 选取日期，装载日期
     */

    private void datelistener() {
        // Each listener formats the chosen date as yyyy-MM-dd and copies it into its calendar, so
        // the next dialog reopens on that date.
        dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datepicker, int year, int mounth,
                                  int day) {
                // The picker's month starts at 0, so one is added and single digits are
                // zero-padded. For example, mounth 2 and day 5 give -03-05, which is the same
                // fixed layout that initView parses.
                startTime.setText(year + "-" + ((mounth + 1 > 9) ? (mounth + 1) : ("0" + (mounth + 1))) + "-"
                        + ((day > 9) ? day : ("0" + day)));
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, mounth);
                calendar.set(Calendar.DAY_OF_MONTH, day);
            }
        };

        // Mirrors dateListener but writes to the end-date view and calendar2. The two dates are
        // not checked against each other.
        dateListener2 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datepicker, int year, int mounth,
                                  int day) {
                endTime.setText(year + "-" + ((mounth + 1 > 9) ? (mounth + 1) : ("0" + (mounth + 1))) + "-"
                        + ((day > 9) ? day : ("0" + day)));
                calendar2.set(Calendar.YEAR, year);
                calendar2.set(Calendar.MONTH, mounth);
                calendar2.set(Calendar.DAY_OF_MONTH, day);
            }
        };
    }
}
