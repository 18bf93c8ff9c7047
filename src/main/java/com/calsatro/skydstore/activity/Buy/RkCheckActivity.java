/*
 * Builds a purchase price-check filter screen that gathers query criteria and packs them into a
 * JSON object handed to RkChecklActivity. The criteria are a date range, provider, warehouse,
 * ware, brand, type, season, production year and a checkbox. Picks come back two ways: provider,
 * warehouse and ware arrive through onActivityResult keyed on the result code, while brand and
 * type arrive through a broadcast receiver registered in onCreate and released in onDestroy. Each
 * picked item fills a visible name and a hidden id, and a query sends an id only while its name
 * text is non-empty. The submitted criteria are saved to the "RKCHECK" preferences, and initView
 * restores them on the next visit until the clear button wipes them.
 */
package com.calsatro.skydstore.activity.Buy;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.BrandHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.AppUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RkCheckActivity extends BaseActivity {

    private EditText jxsTxt_jxchz;
    private EditText houseTxt_zb;
    private ImageButton houseBtn_zb, jxsBtn_zb;
    private CheckBox cb_isdetailPrice;
    /**
     * Both labels show yyyy-MM-dd strings that are read back as they stand and sent as the query's
     * mindate and maxdate.
     */
    private TextView endTimetxt_hz,startTimeTxt_hz;
    //查询条件
    private EditText warenoTxt_hz;
    private EditText brandTxt_hz;
    private EditText typeTxt_hz;
    private EditText prodyearTxt_hz;
    private EditText seasonTxt_hz;
    private ImageButton warenoBtn_hz;
    private ImageButton brandBtn_hz;
    private ImageButton typeBtn_hz;
    private ImageButton seasonBtn_hz;
    private ImageButton prodyearBtn_hz;

    /**
     * Names hold what the user sees and ids hold the keys sent in the query; seasonName and
     * prodyear have no id and are sent as text.
     */
    private String housename,  endTime, jxsname, wareno,
            brandname, typename, prodyear,houseid,
            seasonName, startTime;


    /**
     * Preferences file "RKCHECK" that keeps the last submitted criteria between visits.
     */
    private SharedPreferences sp;
    private String accid;
    private String epid;
    private String wareid;

    private Button clearBtn_hz, selectBtn_hz;
    private ImageButton backBtn_hz;
    private TextView title_hz;

    private String typeid;

    private String brandid;

    /**
     * Provider id from the picked Provide, sent as "provid" only while the provider name text is
     * non-empty.
     */
    private String buyeraccid;


    private Intent intent;


    /**
     * Each calendar seeds one picker: calendar for the end date, calendar2 for the start date and
     * calendar3 for the production year. The date listeners write the chosen value back, so a
     * reopened picker starts where the user left it.
     */
    private Calendar calendar = Calendar.getInstance();
    private Calendar calendar2 = Calendar.getInstance();
    private Calendar calendar3 = Calendar.getInstance();

    private DatePickerDialog.OnDateSetListener dateListener;
    private DatePickerDialog.OnDateSetListener dateListener2;
    private DatePickerDialog.OnDateSetListener dateListener3;

    /**
     * 1 means the ware number is sent as typed text under "wareno"; 2 means it came from the ware
     * picker, so wareid is sent instead. onActivityResult sets it to 2, and it drops back to 1
     * whenever the typed text no longer matches the picked number.
     */
    private int flag = 1;
    /**
     * Year-only picker, kept as a field so CustomerDatePickerDialog can retitle it.
     */
    private DatePickerDialog dialog4;
    /**
     * "1" when the checkbox is ticked and "0" otherwise; sent as "iszero" and stored under
     * "ischeck".
     */
    private String iszero = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_check);
        //增加startActivity时自动弹出软键盘的控制方法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // initView must run first, because setListener calls methods on the views it looks up and
        // those fields are null before it.
        initView();
        setListener();


        datelistener();

        // Brand and type picks reach this screen only through the receiver registered here, which
        // onDestroy unregisters.
        registerBroadcast();

    }

    private void initView() {
        accid = MainActivity.accid;
        epid = MainActivity.epid;
        title_hz = (TextView) findViewById(R.id.tv_common_title_other);
        title_hz.setText("采购核价");
        // Today's date in yyyy-MM-dd is the default for both ends of the range.
        SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd");
        startTimeTxt_hz=(TextView) findViewById(R.id.tv_startTime_hz);
        startTimeTxt_hz.setText(df.format(new Date()));
        endTimetxt_hz = (TextView) findViewById(R.id.endtime);
        cb_isdetailPrice=(CheckBox) findViewById(R.id.cb_empl_modi_forbidden);
        endTimetxt_hz.setText(df.format(new Date()));
        jxsBtn_zb = (ImageButton) findViewById(R.id.imgBtn_jxs_jxchz);

        houseBtn_zb = (ImageButton) findViewById(R.id.imgBtn_house_zb);
        houseTxt_zb = (EditText) findViewById(R.id.et_house_zb);
        jxsTxt_jxchz = (EditText) findViewById(R.id.et_jxs_jxchz);
        backBtn_hz = (ImageButton) findViewById(R.id.img_common_back_other);
        warenoBtn_hz = (ImageButton) findViewById(R.id.imgBtn_wareno_hz);
        brandBtn_hz = (ImageButton) findViewById(R.id.imgBtn_brand_hz);
        typeBtn_hz = (ImageButton) findViewById(R.id.imgBtn_type_hz);
        seasonBtn_hz = (ImageButton) findViewById(R.id.imgBtn_season_hz);
        prodyearBtn_hz = (ImageButton) findViewById(R.id.imgBtn_prodyear_hz);
        selectBtn_hz = (Button) findViewById(R.id.Btn_select_rank_hz);
        clearBtn_hz = (Button) findViewById(R.id.Btn_clear_rank_hz);
        warenoTxt_hz = (EditText) findViewById(R.id.et_wareno_hz);
        brandTxt_hz = (EditText) findViewById(R.id.et_brand_hz);
        typeTxt_hz = (EditText) findViewById(R.id.et_type_hz);
        seasonTxt_hz = (EditText) findViewById(R.id.et_season_hz);
        prodyearTxt_hz = (EditText) findViewById(R.id.et_prodyear_hz);
        sp = getSharedPreferences("RKCHECK", Context.MODE_PRIVATE);
        // On the first visit, or after clear removes this key, the default true keeps today's
        // dates and empty fields. Once a query has been submitted, the stored criteria are
        // restored.
        Boolean isFirString = sp.getBoolean("isFirstRkCome", true);
        if(!isFirString){
           String time1= sp.getString("STARTTIME",df.format(new Date()));
           String time2= sp.getString("ENDTIME",df.format(new Date()));
            startTimeTxt_hz.setText(time1);
            endTimetxt_hz.setText(time2);
            // The saved strings also reposition the pickers: the start date goes into calendar2
            // and the end date into calendar, so a reopened picker starts at the restored day.
            Date date=AppUtility.String3Date(time1);
            Date date2=AppUtility.String3Date(time2);
            calendar2.setTime(date);
            calendar.setTime(date2);
            // Any stored value other than "0" ticks the checkbox.
            iszero=sp.getString("ischeck","0");
            if(iszero.equals("0")){
                cb_isdetailPrice.setChecked(false);
            }else{
                cb_isdetailPrice.setChecked(true);
            }

            jxsname=sp.getString("JXSNAME","");
            // Each id is restored alongside its name, so a restored name still yields the matching
            // id in the next query.
            buyeraccid=sp.getString("PROVID","");
            jxsTxt_jxchz.setText(jxsname);

            wareno=sp.getString("WARENAME","");
            wareid=sp.getString("WAREID","");
            warenoTxt_hz.setText(wareno);

            housename=sp.getString("HOUSENAME","");
            houseid=sp.getString("HOUSEID","");
            houseTxt_zb.setText(housename);

            brandname=sp.getString("BRANDNAME","");
            brandid=sp.getString("BRANDID","");
            brandTxt_hz.setText(brandname);

            typename=sp.getString("TYPENAME","");
            typeid=sp.getString("TYPEID","");
            typeTxt_hz.setText(typename);

            // Read under the key "SEAONNAME", the same key the submit step writes.
            seasonName=sp.getString("SEAONNAME","");
            seasonTxt_hz.setText(seasonName);

            prodyear=sp.getString("PRODYEAR","");
            prodyearTxt_hz.setText(prodyear);
        }
    }

    /**
     * Every clickable view is routed to this activity's onClick, which dispatches on the view id.
     */
    private void setListener() {
        jxsTxt_jxchz.setOnClickListener(this);
        houseTxt_zb.setOnClickListener(this);
        jxsBtn_zb.setOnClickListener(this);
        warenoTxt_hz.setOnClickListener(this);
        brandTxt_hz.setOnClickListener(this);
        typeTxt_hz.setOnClickListener(this);
        seasonTxt_hz.setOnClickListener(this);
        prodyearTxt_hz.setOnClickListener(this);
        houseBtn_zb.setOnClickListener(this);
        endTimetxt_hz.setOnClickListener(this);
        backBtn_hz.setOnClickListener(this);
        startTimeTxt_hz.setOnClickListener(this);
        warenoBtn_hz.setOnClickListener(this);
        brandBtn_hz.setOnClickListener(this);
        typeBtn_hz.setOnClickListener(this);
        seasonBtn_hz.setOnClickListener(this);
        prodyearBtn_hz.setOnClickListener(this);
        selectBtn_hz.setOnClickListener(this);
        clearBtn_hz.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgBtn_wareno_hz:
                // If the field was edited after a ware was picked, flag drops to 1 so the old
                // wareid is not used. The current text is then passed to the lookup as its
                // starting "wareno".
                if (flag == 2 && !warenoTxt_hz.getText().toString().equals(wareno)) flag = 1;
                wareno = warenoTxt_hz.getText().toString();
                intent = new Intent();
                intent.putExtra("wareno", wareno);
                intent.setClass(RkCheckActivity.this, WarecodeHelpActivity.class);
                startActivityForResult(intent, 1);
                break;

            // The brand and type lookups report back by broadcast, not by result code, so
            // onActivityResult has no case for them.
            case R.id.et_brand_hz:
            case R.id.imgBtn_brand_hz:
                intent = new Intent();
                intent.setClass(RkCheckActivity.this, BrandHelpActivity.class);
                startActivityForResult(intent, 1);
                break;

            case R.id.et_type_hz:
            case R.id.imgBtn_type_hz:
                intent = new Intent();
                intent.setClass(RkCheckActivity.this, WareTypeHelpActivity.class);
                startActivityForResult(intent, 1);

                break;

            case R.id.imgBtn_season_hz:
                final String[] seasonList = getResources().getStringArray(R.array.array_season);
                // The single-choice list starts with nothing selected (-1). Tapping an item
                // updates seasonName at once, but only OK copies it into the field. The query
                // rereads the field, so the field's text is what gets sent.
                final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, seasonList);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setSingleChoiceItems(seasonAdapter, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        seasonName = seasonAdapter.getItem(item).toString();
                    }
                });
                // Not cancelable, so the dialog closes only through OK or Cancel.
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        seasonTxt_hz.setText(seasonName);
                    }
                });
                builder.setNegativeButton("取消", null);
                AlertDialog alert = builder.create();
                alert.show();
                break;

            case R.id.et_prodyear_hz:
            case R.id.imgBtn_prodyear_hz:
                // Seeded from calendar3 so the last chosen year is preselected.
                dialog4 = new DatePickerDialog(RkCheckActivity.this, dateListener3, calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH), calendar3.get(Calendar.DAY_OF_MONTH));
                dialog4.show();
                // hide the month and day spinners so only the year can be picked
                DatePicker dp=this.findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());
                if(dp!=null){
                    // The spinners are found by the platform's "month" and "day" ids inside the
                    // picker located by findDatePicker. The null checks leave the picker as it is
                    // when a spinner can't be found.
                    View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
                    if (month != null) month.setVisibility(View.GONE);
                }
                if(this.findDatePicker((ViewGroup) dialog4.getWindow().getDecorView())!=null){
                    View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                    if (day != null) day.setVisibility(View.GONE);
                }
                break;


            case R.id.Btn_select_rank_hz:
                // Every criterion is reread and trimmed from the views at submit time, so the text
                // shown, not values from earlier picks, decides what is sent.
                housename = houseTxt_zb.getText().toString().trim();
                endTime = endTimetxt_hz.getText().toString().trim();
                jxsname = jxsTxt_jxchz.getText().toString().trim();
                startTime=startTimeTxt_hz.getText().toString().trim();
                brandname = brandTxt_hz.getText().toString().trim();
                typename = typeTxt_hz.getText().toString().trim();
                seasonName = seasonTxt_hz.getText().toString().trim();
                prodyear = prodyearTxt_hz.getText().toString().trim();
                // This is the same check as in the ware lookup. For example, picking a ware sets
                // wareno and flag 2; if the field is then edited, the text differs from wareno,
                // flag becomes 1 and "wareno" carries the new text instead of wareid.
                if (flag == 2 && !warenoTxt_hz.getText().toString().equals(wareno)) flag = 1;
                wareno = warenoTxt_hz.getText().toString().trim();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("mindate", startTime);
                    jsonObject.put("maxdate", endTime);
                    if(cb_isdetailPrice.isChecked()){
                        iszero = "1";
                    }else{
                        iszero = "0";
                    }
                    jsonObject.put("iszero", iszero);
                    // Each id is added only when its name text is non-empty, so clearing a field
                    // by hand drops that criterion even though an old id is still held.
                    if (!TextUtils.isEmpty(jxsname)) {
                        jsonObject.put("provid",buyeraccid);
                    }
                    // The ware criterion goes out as "wareno" when flag is 1 and as "wareid" when
                    // flag is 2. Nothing is sent when the field is empty.
                    if (!TextUtils.isEmpty(wareno)){
                        if(flag==1){
                            jsonObject.put("wareno", wareno);
                        }else if(flag==2){
                            jsonObject.put("wareid", wareid);
                        }
                    }
                    if (!TextUtils.isEmpty(housename)) {
                        jsonObject.put("houseid", houseid);
                    }
                    if (!TextUtils.isEmpty(brandname)) {
                        jsonObject.put("brandid", brandid);
                    }
                    if (!TextUtils.isEmpty(typename)) {
                        jsonObject.put("typeid", typeid);
                    }
                    if (!TextUtils.isEmpty(seasonName)) {
                        jsonObject.put("seasonname", seasonName);
                    }
                    if (!TextUtils.isEmpty(prodyear)) {
                        jsonObject.put("prodyear", prodyear);
                    }
                    // The JSON travels as the string extra "json", with the two dates also passed
                    // separately and "fromtag" set to "filter".
                    intent = new Intent(RkCheckActivity.this, RkChecklActivity.class);
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("endTime", endTime);
                    intent.putExtra("fromtag","filter");
                    intent.putExtra("json", jsonObject.toString());
                    // Saves the criteria for initView, and setting isFirstRkCome to false turns on
                    // that restore path.
                    SharedPreferences.Editor editor=sp.edit();
                    editor.putString("STARTTIME",startTime);
                    editor.putString("ENDTIME",endTime);
                    editor.putBoolean("isFirstRkCome", false);
                    editor.putString("ischeck",iszero);
                    // When a name is empty, only the name is overwritten and the old id stays in
                    // storage. This stays consistent because an empty restored name keeps that id
                    // out of the next query.
                    if(!TextUtils.isEmpty(jxsname)) {
                        editor.putString("JXSNAME", jxsname);
                        editor.putString("PROVID", buyeraccid);
                    }else{
                        editor.putString("JXSNAME", jxsname);
                    }
                    if(!TextUtils.isEmpty(wareno)) {
                        editor.putString("WARENAME", wareno);
                        editor.putString("WAREID",wareid);
                    }else{
                        editor.putString("WARENAME",wareno);
                    }
                    if(!TextUtils.isEmpty(housename)) {
                        editor.putString("HOUSENAME", housename);
                        editor.putString("HOUSEID",houseid);
                    }else{
                        editor.putString("HOUSENAME",housename);
                    }
                    if(!TextUtils.isEmpty(brandname)) {
                        editor.putString("BRANDNAME",brandname);
                        editor.putString("BRANDID",brandid);
                    }else{
                        editor.putString("BRANDNAME",brandname);
                    }
                    if(!TextUtils.isEmpty(typename)) {
                        editor.putString("TYPENAME", typename);
                        editor.putString("TYPEID",typeid);
                    }else{
                        editor.putString("TYPENAME",typename);
                    }
                    editor.putString("SEAONNAME",seasonName);
                    editor.putString("PRODYEAR",prodyear);
                    // commit writes synchronously, so the criteria are stored before this screen
                    // finishes.
                    editor.commit();
                    // The result screen is launched, flag is reset and this screen is finished;
                    // the next visit rebuilds its fields from the saved preferences.
                    startActivityForResult(intent, 1);
                    flag=1;
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.Btn_clear_rank_hz:
                // Removing every key, isFirstRkCome included, makes the next visit start from
                // defaults. The open views and the start and end calendars are reset to today by
                // hand because the screen is not reloaded.
                sp.edit().clear().commit();
                SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd");
                String str=df.format(new Date());
                houseTxt_zb.setText("");
                startTimeTxt_hz.setText(str);
                endTimetxt_hz.setText(str);
                calendar.setTime(new Date());
                calendar2.setTime(new Date());
                warenoTxt_hz.setText("");
                brandTxt_hz.setText("");
                typeTxt_hz.setText("");
                seasonTxt_hz.setText("");
                jxsTxt_jxchz.setText("");
                prodyearTxt_hz.setText("");
                cb_isdetailPrice.setChecked(false);
                // Resetting iszero and flag keeps them in line with the unticked checkbox and the
                // empty ware field.
                iszero = "0";
                flag=1;
                break;

            case R.id.imgBtn_house_zb:
            case R.id.et_house_zb:
                intent = new Intent();
                intent.setClass(RkCheckActivity.this, HouseHelpActivity.class);
                // The warehouse lookup is opened with "isVisible" set to false.
                intent.putExtra("isVisible", false);
                startActivityForResult(intent, 1);
                break;
            case R.id.img_common_back_other:
                finish();
                break;
            case R.id.endtime:
                // The end-date picker is seeded from calendar, which initView and dateListener
                // keep in step with the end label.
                DatePickerDialog dialog = new DatePickerDialog(RkCheckActivity.this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            case R.id.et_jxs_jxchz:
            case R.id.imgBtn_jxs_jxchz:
                intent = new Intent();
                intent.setClass(RkCheckActivity.this, ProvideHelpActivity.class);
                startActivityForResult(intent, 1);
                break;

            case R.id.tv_startTime_hz:
                // The start-date picker is seeded from calendar2, which tracks the start label.
                DatePickerDialog dialog2 = new DatePickerDialog(RkCheckActivity.this, dateListener2, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
                dialog2.show();
                break;
        }
    }


    /**
     * Builds the three listeners that the picker dialogs in onClick are given. onCreate runs this
     * before any click can open a picker.
     */
    private void datelistener() {
        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
                // The picker's month is zero-based, so it is shifted by one and, like the day,
                // zero-padded to two digits. For example, month index 2 and day 5 give "-03-05",
                // matching the yyyy-MM-dd text set at startup.
                endTimetxt_hz.setText(new StringBuilder()
                        .append(year)
                        .append("-")
                        .append((mounth + 1) > 9 ? (mounth + 1) : "0" + (mounth+1))
                        .append("-")
                        .append((day > 9 ? day : "0" + day )));
                // Keeps calendar in step with the label for the next time the end picker opens.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, mounth);
                calendar.set(Calendar.DAY_OF_MONTH, day);
            }
        };
        dateListener2 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
                startTimeTxt_hz.setText(new StringBuilder()
                        .append(year)
                        .append("-")
                        .append((mounth + 1) > 9 ? (mounth + 1) : "0" + (mounth + 1))
                        .append("-")
                        .append((day > 9 ? day : "0" + day)));
                // Same update for the start date, kept in calendar2.
                calendar2.set(Calendar.YEAR, year);
                calendar2.set(Calendar.MONTH, mounth);
                calendar2.set(Calendar.DAY_OF_MONTH, day);
            }
        };
        dateListener3 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the year is used; the month and day the dialog reports are ignored, and
                // calendar3 keeps just the year.
                prodyearTxt_hz.setText("" + year);
                calendar3.set(Calendar.YEAR, year);
            }
        };
    }
    /**
     * Depth-first search of the view tree that returns the first DatePicker it meets, or null.
     * onClick uses it to reach the spinners inside the year dialog.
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
    /**
     * On each date change it retitles dialog4, not itself, with the year followed by 年.
     */
    class CustomerDatePickerDialog extends DatePickerDialog {
        public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }
        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            dialog4.setTitle(year + "年");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on the result code because every lookup is started with request code 1: 32
        // is a provider, 4 a warehouse and 1 a ware. Any other code, such as the platform's cancel
        // code 0, falls to default and changes nothing.
        switch (resultCode) {
            case 32:
                Provide provide = (Provide) data.getSerializableExtra("provide");
                buyeraccid = provide.getProvid();
                jxsname = provide.getProvname();
                jxsTxt_jxchz.setText(jxsname);
                break;
            case 4:
                WareHouse store = (WareHouse) data.getSerializableExtra("store");
                houseid = store.getHouseid();
                housename = store.getHousename();
                houseTxt_zb.setText(housename);
                break;
            case 1:
                WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
                wareno=warecode.getWareno();
                wareid=warecode.getWareId();
                warenoTxt_hz.setText(wareno);
                // Marks the ware as picked so the next query sends wareid.
                flag=2;
                break;
            default:
                break;
        }
    }

    public void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        // Both lookup broadcast actions are handled by MReceiver.
        filter.addAction("action_modibrandName");
        filter.addAction("action_modiWareType");
        registerReceiver(MReceiver, filter);
    }

    private BroadcastReceiver MReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_modibrandName")) {
                // A brand pick stores the id for the query and shows the name.
                Brand brand = (Brand) intent.getSerializableExtra("brand");
                brandid = brand.getBrandId();
                brandname = brand.getBrandName();
                brandTxt_hz.setText(brandname);
            } else if (action.equals("action_modiWareType")) {
                WareType waretype = (WareType) intent.getSerializableExtra("wareType");
                // The field shows the "fullname" extra while typename gets the plain type name. On
                // submit, typename is reread from the field, so the full name is what gets saved
                // as TYPENAME.
                String fullname = intent.getStringExtra("fullname");
                typeid = waretype.getTypeId();
                typename = waretype.getTypeName();
                typeTxt_hz.setText(fullname);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call that onCreate makes through registerBroadcast.
        unregisterReceiver(MReceiver);
    }
}
