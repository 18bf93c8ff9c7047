/*
 * Builds a filter form for a customer sales distribution query, packs the chosen filters into a
 * JSON string for CustSalesAnalysislActivity, and keeps the summary, sort and order choices in the
 * KHXSFB preferences. Every clickable view routes to onClick, which opens date pickers,
 * single-choice dialogs or helper screens. Helper results come back through onActivityResult,
 * keyed by result code; brand and type picks also arrive through a broadcast receiver. Chosen ids
 * wait in fields until the query runs, and the clear button resets them. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function：客户销售分布
 */
public class CustSalesAnalysisActivity extends BaseActivity {
    private TextView startTimeTxt, endTimeTxt, provTxt;
    /**
     * Several of these EditTexts also act as buttons: setListener attaches clicks that open a
     * picker or helper screen, so their text is usually filled by code rather than by typing.
     */
    private EditText typeTxt, houseTxt, brandTxt, seasonTxt, prodyearTxt, customerTxt_zb, warenoTxt, wareNameTxt;
    private RadioButton desRbt, aseRbt;

    private String accid, key;
    /**
     * sortNumber and summarywayNumber hold the confirmed list index of each dialog. The "2"
     * variants hold the pending pick while a dialog is open, so cancelling leaves the confirmed
     * index alone. tag starts at 1 and grows by one per query launch.
     */
    private int sortNumber, sortNumber2, tag = 1, summarywayNumber, summarywayNumber2, showItem2;
    /**
     * 1 means the ware filter is sent as the typed wareno; 2 means it is sent as the wareid from
     * the last ware code pick.
     */
    private int flag = 1;
    private TextView sortTxt, summerywayTxt, title;
    /**
     * Most text filters are re-read from their views when the query runs. The id lists, typeid,
     * provid and wareid are set only by helper results or broadcasts, and they persist until
     * replaced or cleared.
     */
    private String  prodyear, startTime, endTime,
            wareno, typename, brandname, seasonName,
             houseid, custid, sortType, brandidlist, houseidlist, custidlist, sortway, summaryway,
            brandid, typeid,  epid, provid, wareid, providname,customName;
    private ImageButton customerBtn_zb, backBtn, warenoBtn, seasonBtn, ibtn_house;
    private DatePickerDialog.OnDateSetListener dateListener, dateListener2, dateListener3;
    private DatePickerDialog dialog4;
    private Intent intent;
    /**
     * Each calendar remembers the last date set through one picker (start, end, production year),
     * so that picker reopens on it; the clear button replaces all three with today.
     */
    private Calendar calendar = Calendar.getInstance();
    private Calendar calendar2 = Calendar.getInstance();
    private Calendar calendar3 = Calendar.getInstance();
    private Button selectBtn, clearBtn;
    private SharedPreferences sp;
    private CheckBox cb_show_kc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_sales_analysis);
        //软件盘和Activty必须设计为不自动弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // initView must run before setListener, because setListener uses the views it finds.
        // datelistener runs last, which is still before any click can open a picker.
        initView();
        setListener();
        registerBroadcast();
        datelistener();
    }

    private void initView() {
        // Both values are read once from static fields of MainActivity when the screen is created;
        // later changes there are not seen here.
        accid = MainActivity.accid;
        epid = MainActivity.epid;

        title = (TextView) findViewById(R.id.tv_common_title_other);
        // The caller may supply the screen title through the "progname" extra. A missing or empty
        // value falls back to the built-in label.
        String progname = getIntent().getStringExtra("progname");
        if (!TextUtils.isEmpty(progname)) {
            title.setText(progname);
        } else {
            title.setText("批发客户分布");
        }

        // The pattern gives four-digit years with two-digit months and days, the same shape the
        // start and end date listeners write, so both fields start on today in the form the query
        // sends.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        customerBtn_zb = (ImageButton) findViewById(R.id.imgBtn_custom);
        ibtn_house = (ImageButton)findViewById(R.id.imgBtn_house);
        startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
        startTimeTxt.setText(df.format(new Date()));
        provTxt=(TextView)findViewById(R.id.et_provid);
        endTimeTxt = (TextView) findViewById(R.id.tv_overTime);
        endTimeTxt.setText(df.format(new Date()));
        summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
        backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
        warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
        seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);
        desRbt = (RadioButton) findViewById(R.id.rbt_descending);
        aseRbt = (RadioButton) findViewById(R.id.rbt_accending);
        customerTxt_zb = (EditText) findViewById(R.id.et_custom);
        selectBtn = (Button) findViewById(R.id.Btn_select_rank);
        clearBtn = (Button) findViewById(R.id.Btn_clear_rank);
        warenoTxt = (EditText) findViewById(R.id.et_wareno);
        wareNameTxt=(EditText)findViewById(R.id.et_warename);
        brandTxt=(EditText)findViewById(R.id.et_brand);
        typeTxt=(EditText)findViewById(R.id.et_type);
        houseTxt=(EditText)findViewById(R.id.et_house);
        seasonTxt=(EditText)findViewById(R.id.et_season);
        prodyearTxt=(EditText)findViewById(R.id.et_prodyear);
        sortTxt = (TextView)findViewById(R.id.et_sort);
        cb_show_kc = (CheckBox)findViewById(R.id.cb_show_kc);

        // KHXSFB keeps the last confirmed choices. SORTID is the sort index (default 2, the third
        // entry) and SORTID2 its label. HZFS is the summary index (default 0) and HZFS2 its label.
        // ORDER holds "asc", "desc" or nothing.
        sp = getSharedPreferences("KHXSFB", MODE_PRIVATE);
        sortNumber = sp.getInt("SORTID", 2);
        sortway = sp.getString("SORTID2", "所有");
        sortTxt.setText(sortway);
        summarywayNumber = sp.getInt("HZFS", 0);
        summaryway = sp.getString("HZFS2", "商品");
        summerywayTxt.setText(summaryway);
        // With no stored ORDER the value is an empty string, so neither radio button is checked,
        // and the query later keeps sortType as this empty string.
        sortType = sp.getString("ORDER", "");
        if(sortType.equals("asc")){
            aseRbt.setChecked(true);
        }else if(sortType.equals("desc")){
            desRbt.setChecked(true);
        }

    }

    /**
     * Every view passes this activity as its click listener, so all clicks end in the single
     * onClick switch below; the base type must therefore implement View.OnClickListener.
     */
    private void setListener() {
        backBtn.setOnClickListener(this);
        startTimeTxt.setOnClickListener(this);
        endTimeTxt.setOnClickListener(this);
        provTxt.setOnClickListener(this);
        warenoBtn.setOnClickListener(this);
        brandTxt.setOnClickListener(this);
        typeTxt.setOnClickListener(this);
        customerBtn_zb.setOnClickListener(this);
        seasonBtn.setOnClickListener(this);
        prodyearTxt.setOnClickListener(this);
        summerywayTxt.setOnClickListener(this);
        sortTxt.setOnClickListener(this);
        selectBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        houseTxt.setOnClickListener(this);
        customerTxt_zb.setOnClickListener(this);
        ibtn_house.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_startTime: {
                DatePickerDialog dialog = new DatePickerDialog(CustSalesAnalysisActivity.this, dateListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
            break;

            case R.id.tv_overTime: {
                DatePickerDialog dialog2 = new DatePickerDialog(CustSalesAnalysisActivity.this, dateListener2, calendar2.get(Calendar.YEAR),
                        calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
                dialog2.show();
            }
            break;

            // The summary dialog offers three list entries, indexes 0 to 2, and opens with the
            // confirmed index checked.
            case R.id.tv_summaryway: { // 信息汇总方式
                String[] summarywayArray = new String[]{"商品", "商品,颜色", "商品,颜色,尺码"};
                final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(CustSalesAnalysisActivity.this, android.R.layout.select_dialog_singlechoice, summarywayArray);
                AlertDialog.Builder builder2 = new AlertDialog.Builder(CustSalesAnalysisActivity.this);
                // Copying the confirmed index makes OK without a new tap keep it. Re-reading the
                // label from the view drops any label left by an earlier cancelled pick. Example:
                // confirmed 0, user taps index 2, then cancels; summarywayNumber stays 0 and the
                // view is unchanged.
                summarywayNumber2 = summarywayNumber;
                summaryway = summerywayTxt.getText().toString().trim();
                builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        summaryway = summaryAdapter.getItem(item).toString();
                        summarywayNumber2 = item;
                    }
                });
                builder2.setCancelable(false);
                builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        summerywayTxt.setText(summaryway);
                        summarywayNumber = summarywayNumber2;
                    }
                });
                builder2.setNegativeButton("取消", null);
                builder2.create().show();
            }
            break;
            // The sort dialog follows the same pending-then-confirm pattern. Its index 0 to 2 is
            // sent both as "xsid" in the JSON and as the "sortid" extra.
            case R.id.et_sort: {
                String[] sortArray = new String[]{"批发", "退货", "所有"};
                final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(CustSalesAnalysisActivity.this, android.R.layout.select_dialog_singlechoice, sortArray);
                AlertDialog.Builder builder3 = new AlertDialog.Builder(CustSalesAnalysisActivity.this);
                sortNumber2 = sortNumber;
                sortway = sortTxt.getText().toString().trim();
                builder3.setSingleChoiceItems(sortAdapter, sortNumber, new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        sortway = sortAdapter.getItem(item).toString();
                        sortNumber2 = item;
                    }
                });
                builder3.setCancelable(false);
                builder3.setNegativeButton("取消", null);
                builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sortTxt.setText(sortway);
                        sortNumber = sortNumber2;
                    }
                });
                builder3.create().show();

            }
            break;
            // The provider helper answers with result code 32, which onActivityResult turns into
            // provid and the shown name.
            case R.id.et_provid:
                 intent=new Intent(this,ProvideHelpActivity.class);
                startActivityForResult(intent,1);
                break;
            // The current ware text goes to the helper. A pick returns with result code 1 and
            // switches flag to 2.
            case R.id.imgBtn_wareno:
            intent = new Intent(CustSalesAnalysisActivity.this, WarecodeHelpActivity.class);
            intent.putExtra("wareno",warenoTxt.getText().toString());
            startActivityForResult(intent,1);
                break;

            // The current brandidlist, which may be null, goes to the multi-choice helper. Its
            // answer returns with result code 37.
            case R.id.et_brand:
                 intent = new Intent(CustSalesAnalysisActivity.this, BrandHelpMultiChoiceActivity.class);
                 intent.putExtra("brandidlist", brandidlist);
                 startActivityForResult(intent,1);
                 break;
            // onActivityResult has no branch for the type choice; typeid is taken in by the
            // "action_modiWareType" branch of MReceiver.
            case R.id.et_type:
                intent=new Intent(this,WareTypeHelpActivity.class);
                startActivityForResult(intent,1);
                break;
            case R.id.imgBtn_season: {//季节
                String[] seasonList = getResources().getStringArray(R.array.array_season);
                final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, seasonList);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Checked item -1 opens the list with nothing selected. Each tap stores the label
                // in seasonName, and OK copies it into the season field.
                builder.setSingleChoiceItems(seasonAdapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        seasonName = seasonAdapter.getItem(item).toString();
                    }
                });
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        seasonTxt.setText(seasonName);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();

            }
            break;
            case R.id.et_prodyear:
                // The production-year picker uses its own calendar and listener; only the year of
                // the chosen date is kept.
                dialog4 = new DatePickerDialog(CustSalesAnalysisActivity.this, dateListener3, calendar3.get(Calendar.YEAR),
                        calendar3.get(Calendar.MONTH), calendar3.get(Calendar.DAY_OF_MONTH));
                dialog4.show();
                // The search runs after show(), when the dialog's views exist. It hides the month
                // and day columns, found by the platform's ids, so only the year is meant
                // to remain. A column whose id is absent stays. If no
                // DatePicker is found, the full picker stays visible.
                DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());
                if (dp != null) {
                    View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
                    if (month != null) month.setVisibility(View.GONE);
                }
                if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null) {
                    View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                    if (day != null) day.setVisibility(View.GONE);
                }
                break;
            case R.id.Btn_select_rank:
                /* 参数传递*/
                summaryway = summerywayTxt.getText().toString().trim();
                sortway = sortTxt.getText().toString().trim();
                startTime = startTimeTxt.getText().toString().trim();
                endTime = endTimeTxt.getText().toString().trim();
                // A typed change after a pick overrides the picked id. Example: pick gives wareno
                // A01 and flag 2; the user then edits the text to A02; flag drops to 1 and "A02"
                // is sent as wareno.
                if(flag==2 && !warenoTxt.getText().toString().trim().equals(wareno)) flag=1;
                wareno = warenoTxt.getText().toString().trim();
                brandname = brandTxt.getText().toString().trim();
                typename = typeTxt.getText().toString().trim();
                seasonName = seasonTxt.getText().toString().trim();
                prodyear = prodyearTxt.getText().toString().trim();
                customName = customerTxt_zb.getText().toString().trim();
                providname = provTxt.getText().toString().trim();
                String warename = wareNameTxt.getText().toString().trim();

                // If neither button is checked, sortType keeps its previous value, possibly the
                // empty string from preferences.
                if(aseRbt.isChecked()){//升序
                    sortType = "asc";
                }else if(desRbt.isChecked()){//降序
                    sortType = "desc";
                }

                // Fixed keys (dates, xsid, havesale) are always present. Each optional key is
                // added only when its value is non-empty, so a filter that was never chosen or was
                // cleared to null simply drops out.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("mindate", startTime);
                    jsonObject.put("maxdate", endTime);
                    jsonObject.put("xsid", sortNumber);
                    if(!TextUtils.isEmpty(houseidlist)) jsonObject.put("houseidlist", houseidlist);
                    if(!TextUtils.isEmpty(wareno)){
                        // flag is 1 when the ware number was typed, so the text is sent as wareno.
                        // It is 2 after a pick from WarecodeHelpActivity, so the picked wareid is
                        // sent instead. flag stays 2 until the next query or clear, or until the
                        // text is edited in between.
                        if(flag==1){
                            jsonObject.put("wareno", wareno);
                        }else if(flag==2){
                            jsonObject.put("wareid", wareid);
                        }
                    }
                    if(!TextUtils.isEmpty(warename)) jsonObject.put("warename", warename);
                    if(!TextUtils.isEmpty(brandidlist))jsonObject.put("brandidlist",brandidlist);
                    if(!TextUtils.isEmpty(seasonName))jsonObject.put("seasonname",seasonName);
                    if(!TextUtils.isEmpty(prodyear))jsonObject.put("prodyear",prodyear);
                    if(!TextUtils.isEmpty(custidlist))jsonObject.put("custidlist",custidlist);
                    // The type filter needs both the visible text and a stored id. Blanking the
                    // type field by hand drops it, even though typeid still holds a value.
                    if(!TextUtils.isEmpty(typename) && !TextUtils.isEmpty(typeid))jsonObject.put("typeid",typeid);
                    if(!TextUtils.isEmpty(provid))jsonObject.put("provid",provid);
                    // havesale is 1 when the checkbox is ticked and 0 otherwise; the clear button
                    // ticks it.
                    if(cb_show_kc.isChecked()){
                        jsonObject.put("havesale",1);
                    }else{
                        jsonObject.put("havesale",0);
                    }
                    // The JSON travels as a string extra. The summary index, sort index, order and
                    // the running tag go as separate extras beside it.
                    intent = new Intent(CustSalesAnalysisActivity.this, CustSalesAnalysislActivity.class);
                    intent.putExtra("json", jsonObject.toString());
                    intent.putExtra("tag", tag);
                    intent.putExtra("hzfs", summarywayNumber);
                    intent.putExtra("sortid", sortNumber);
                    intent.putExtra("order", sortType);

                    //更新汇总方式和排序方式
                    sp = getSharedPreferences("KHXSFB", MODE_PRIVATE);
                    SharedPreferences.Editor et = sp.edit();
                    et.putInt("HZFS", summarywayNumber);
                    et.putString("HZFS2", summaryway);
                    et.putInt("SORTID", sortNumber);
                    et.putString("SORTID2", sortway);
                    et.putString("ORDER", sortType);
                    et.commit();

                    // onActivityResult switches on the result code, so this request code does not
                    // decide how an answer is handled.
                    startActivityForResult(intent,1);
                    tag ++;
                    // Resetting flag means a later query sends the ware filter as typed text
                    // unless a new pick switches it back.
                    flag=1;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.Btn_clear_rank://清空
                // Wiping KHXSFB and restoring the defaults below leaves the form as initView would
                // build it with empty preferences.
                sp.edit().clear().commit();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                startTimeTxt.setText(df.format(new Date()));
                endTimeTxt.setText(df.format(new Date()));
                // New calendars make each picker reopen on today instead of the last chosen date.
                calendar = Calendar.getInstance();
                calendar2 = Calendar.getInstance();
                calendar3 = Calendar.getInstance();
                sortNumber = 2;// 默认为所有单据
                sortway = "所有";
                sortTxt.setText(sortway);
                summarywayNumber = 0;
                summaryway = "商品";
                summerywayTxt.setText(summaryway);
                warenoTxt.setText("");
                brandTxt.setText("");
                typeTxt.setText("");
                seasonTxt.setText("");
                wareNameTxt.setText("");
                prodyearTxt.setText("");
                houseTxt.setText("");
                customerTxt_zb.setText("");
                provTxt.setText("");
                flag=1;
                aseRbt.setChecked(true);
                cb_show_kc.setChecked(true);

                // Nulling the id lists removes them from the next JSON, because TextUtils.isEmpty
                // treats null as empty. wareid is left as it is, but flag 1 means it is not sent.
                custidlist = null;
                houseidlist = null;
                brandidlist = null;
                typeid = null;
                provid = null;

                break;
            // The field and its icon share one branch. The helper receives the current houseidlist
            // and answers with result code 36.
            case R.id.et_house:
            case R.id.imgBtn_house:
                intent=new Intent(this, HouseHelpMultiChoiceActivity.class);
            intent.putExtra("houseidlist", houseidlist);
                startActivityForResult(intent,1);

                break;

            // This helper is started with request code 0 and answers with result code 31, carrying
            // the chosen Customer list.
            case R.id.et_custom:
            case R.id.imgBtn_custom:
                intent = new Intent(CustSalesAnalysisActivity.this, CustHelpMultiChoiceActivity.class);
                intent.putExtra("custidlist", custidlist);
                startActivityForResult(intent, 0);
                break;
            case R.id.img_common_back_other:
                onBackPressed();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sp.edit().clear().commit();
    }
    private void datelistener() {

        dateListener = new DatePickerDialog.OnDateSetListener() {
            // The month arrives zero-based, so 1 is added before padding. Example: mounth 8
            // becomes "09" and day 15 stays "15". The calendar is set too, so the picker reopens
            // on that date.
            public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
                startTimeTxt.setText(year + "-" + (mounth + 1 > 9 ? (mounth + 1) : "0" + (mounth + 1)) + "-"
                        + (day > 9 ? day : "0" + day));

                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, mounth);
                calendar.set(Calendar.DAY_OF_MONTH, day);
            }
        };// 监听

        dateListener2 = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
                endTimeTxt.setText(year + "-" + (mounth + 1 > 9 ? (mounth + 1) : "0" + (mounth + 1)) + "-"
                        + (day > 9 ? day : "0" + day));
                calendar2.set(Calendar.YEAR, year);
                calendar2.set(Calendar.MONTH, mounth);
                calendar2.set(Calendar.DAY_OF_MONTH, day);
            }
        };// 监听
        dateListener3 = new DatePickerDialog.OnDateSetListener() {
            // Only the year reaches the field and calendar3; the month and day the picker reports
            // are ignored.
            public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {

                prodyearTxt.setText(year + "");
                calendar3.set(Calendar.YEAR, year);
            }
        };// 监听

    }

    /**
     * A DatePickerDialog subclass whose title shows only the year whenever the picked date
     * changes.
     */
    class CustomerDatePickerDialog extends DatePickerDialog {
        public CustomerDatePickerDialog(Context context,
                                        OnDateSetListener callBack, int year, int monthOfYear,
                                        int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            // 重写此方法，可以使标题的日期显示为我们想要的样子
            super.onDateChanged(view, year, month, day);
            // The title goes to the dialog held in dialog4, so that field must be set before any
            // date change reaches this method.
            dialog4.setTitle( year + "年");
        }
    }


    /**
     * Depth-first search through the view tree that returns the first DatePicker found, or null
     * when none exists or the group is null.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each helper answers with its own result code: 1 ware code, 31 customers, 32 provider, 36
        // houses, 37 brands. Any other code, including a cancel (0), leaves every field unchanged.
        switch (resultCode){
            case 1://商品编码
                WareCode warecode=(WareCode)data.getSerializableExtra("warecode");
                // Storing both the number and the id lets the query send wareid while the text
                // still shows the number. The ware name also fills its own field, which is sent
                // separately as "warename".
                wareno=warecode.getWareno();
                wareid = warecode.getWareId();
                warenoTxt.setText(wareno);
                wareNameTxt.setText(warecode.getWarename());
                flag=2;
                 break;
            case 31:
                // Ids are joined with '^' on both sides and names with trailing commas. Example:
                // customers 5 (A) and 9 (B) give custidlist "^5^9^" and text "A,B,". An empty list
                // changes nothing, so the previous selection stays.
                List<Customer> custData = ( List<Customer>)data.getSerializableExtra("customer");
                StringBuilder sb = new StringBuilder();
                StringBuilder sb2 = new StringBuilder();
                for (int i = 0; i < custData.size(); i++) {
                    Customer c = custData.get(i);
                    sb.append("^" + c.getCustid());
                    sb2.append(c.getCustname() + ",");
                }
                if (sb.length() != 0) {
                    custidlist = sb.toString() + "^";
                    customerTxt_zb.setText(sb2.toString());
                    Log.v("info", "custidlist=" + custidlist);
                }
                break;
            case 36:
                // "store" holds the id list for the query and "store2" the names shown in the
                // field.
                houseidlist = data.getStringExtra("store");
                String housename = data.getStringExtra("store2");
                houseTxt.setText(housename);
                Log.v("info", "houseidlist=" + houseidlist);
                break;
            case 37:
                brandidlist=data.getStringExtra("brand");
                String brandname=data.getStringExtra("brand2");
                brandTxt.setText(brandname);
                Log.v("info","brandidlist="+brandidlist);
                break;
            case 32:
                Provide provide=(Provide)data.getSerializableExtra("provide");
                provid=provide.getProvid();
                providname=provide.getProvname();
                provTxt.setText(providname);
                break;
        }
    }



    /** 品牌助手及商品类别助手 **/
    private BroadcastReceiver MReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_modibrandName")) {
                Brand brand = (Brand) intent.getSerializableExtra("brand");
                brandid = brand.getBrandId();
                brandname = brand.getBrandName();
                brandTxt.setText(brandname);
            } else if (action.equals("action_modiWareType")) {
                WareType waretype = (WareType) intent.getSerializableExtra("wareType");
                String fullname = intent.getStringExtra("fullname");
                typeid = waretype.getTypeId();
                typename = waretype.getTypeName();
                typeTxt.setText(fullname);
            }
        }
    };
    /**
     * Called from onCreate. The matching unregisterReceiver in onDestroy keeps each creation
     * paired with exactly one registration.
     */
    public void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_modibrandName");
        filter.addAction("action_modiWareType");
        registerReceiver(MReceiver, filter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(MReceiver);

    }
}
