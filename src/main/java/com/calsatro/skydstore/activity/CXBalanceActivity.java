/*
 * Collects filters and a summary mode for a supply–demand balance query, then opens
 * CXBalancelActivity with them. Each filter is picked in a dialog or a help screen. Brand and type
 * picks come back as broadcasts, while ware and supplier picks come back through onActivityResult,
 * and those handlers keep the picked ids in fields. The query button turns the non-empty filters
 * into a JSON string and chooses a grouplist column set from the summary mode index. The mode
 * index and label are saved to the "CBBALANCE" preferences on query and on the back button, and
 * restored when the screen is built.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Name：CXBalanceActivity
 * @Description:供需平衡分析
 */
public class CXBalanceActivity extends BaseActivity {
    private TextView title_hz, summerywayTxt_hz, provTxt;
    private RelativeLayout re_color;
    private EditText warenoTxt_hz, brandTxt_hz, typeTxt_hz, seasonTxt_hz, prodyearTxt_hz;
    private ImageButton backBtn_hz, warenoBtn_hz, brandBtn_hz, typeBtn_hz, seasonBtn_hz, prodyearBtn_hz;
    private Button selectBtn_hz, clearBtn_hz;

    /**
     * Holds the year last chosen in the year picker, so the next picker opens at that year; only
     * its YEAR field is ever changed.
     */
    private Calendar calendar3 = Calendar.getInstance();

    /**
     * seasonName and prodyear are re-read from their fields on each query, while providname is
     * also set by the supplier pick in onActivityResult.
     */
    private String seasonName, providname, prodyear;
    /**
     * provid, brandid, typeid and wareid are only set by picks, and the query sends them only
     * while the matching text field is non-empty. The field wareno is the picked ware number,
     * which the query compares with the typed one.
     */
    private String epid, key, provid, wareno, wareid, brandid, brandname, typeid, typename;

    private Intent intent;

    private SharedPreferences sp;
    private String summaryway, accid;
    /**
     * summarywayNumber is the confirmed summary mode index, 0 to 2, into the three choices of the
     * summary dialog; summarywayNumber2 holds a choice staged in that dialog until it is
     * confirmed.
     */
    private int summarywayNumber = 0, summarywayNumber2;
    private DatePickerDialog dialog4;

    private DatePickerDialog.OnDateSetListener dateListener3;
    /**
     * tag counts queries and is passed as an extra before being incremented; hzfs keeps the last
     * confirmed mode index and hzfstag marks that a confirm has happened; flag is 2 only after a
     * ware pick and 1 otherwise.
     */
    private int tag = 1, hzfs = 0, flag = 1, hzfstag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before initView looks them up, and initView must run before
        // setListener, which attaches listeners to the fields it fills.
        setContentView(R.layout.activity_cxbalance);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        setListener();
        registerBroadcast();
        // Builds dateListener3 before any year click can pass it to a DatePickerDialog; clicks
        // cannot arrive until onCreate returns.
        datelistener3();
    }

    private void initView() {
        title_hz = (TextView) findViewById(R.id.tv_common_title_other);
        // The caller may supply the screen title in the "progname" extra, and the fixed title is
        // used when it is null or empty.
        String progname = getIntent().getStringExtra("progname");
        if (!TextUtils.isEmpty(progname)) {
            title_hz.setText(progname);
        } else {
            title_hz.setText("供需平衡分析");
        }
        re_color = (RelativeLayout) findViewById(R.id.re_color);
        summerywayTxt_hz = (TextView) findViewById(R.id.tv_summaryway_hz);
        provTxt = (TextView) findViewById(R.id.et_provid); // --供应商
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
        seasonTxt_hz = (EditText) findViewById(R.id.et_season_hz);// 季节
        prodyearTxt_hz = (EditText) findViewById(R.id.et_prodyear_hz);

        // 填充控件默认值
        sp = getSharedPreferences("CBBALANCE", Context.MODE_PRIVATE);
        // Restores the saved mode index and label together; with no saved values this gives index
        // 0 and its matching label, the first choice in the summary dialog.
        summarywayNumber = sp.getInt("HZFSHZTJ", 0);
        summaryway = sp.getString("HZFS2HZTJ", "商品");
        summerywayTxt_hz.setText(summaryway);
    }

    private void setListener() {
        // --供应商
        provTxt.setOnClickListener(this);
        // 汇总方式
        summerywayTxt_hz.setOnClickListener(this);
        // 商品编码
        warenoTxt_hz.setOnClickListener(this);
        brandTxt_hz.setOnClickListener(this);
        typeTxt_hz.setOnClickListener(this);
        seasonTxt_hz.setOnClickListener(this);
        prodyearTxt_hz.setOnClickListener(this);
        backBtn_hz.setOnClickListener(this);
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
            case R.id.et_provid: // --供应商
                // The supplier help screen answers with result code 32, which onActivityResult
                // handles.
                intent = new Intent();
                intent.setClass(CXBalanceActivity.this, ProvideHelpActivity.class);
                startActivityForResult(intent, 1);
                break;

            case R.id.tv_summaryway_hz: // 汇总方式
                String[] summarywayArray = {"商品", "商品,颜色", "商品,颜色,尺码"};
                final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(CXBalanceActivity.this,
                        android.R.layout.select_dialog_singlechoice, summarywayArray);
                AlertDialog.Builder builder2 = new AlertDialog.Builder(CXBalanceActivity.this);
                // Item taps only stage the choice in summaryway and summarywayNumber2. The index
                // is committed on confirm. Both start from the shown mode, so confirming without
                // a tap keeps it.
                summarywayNumber2 = summarywayNumber;
                // Re-reads the label so a choice staged in an earlier cancelled dialog is dropped
                // and summaryway again matches the shown text.
                summaryway = summerywayTxt_hz.getText().toString().trim();
                builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                summaryway = summaryAdapter.getItem(item).toString();
                                summarywayNumber2 = item;
                            }
                        });
                // Not cancellable, so the dialog only closes through its two buttons, and each of
                // them settles the staged state.
                builder2.setCancelable(false);
                builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        hzfstag = 1;
                        summarywayNumber = summarywayNumber2;
                        hzfs = summarywayNumber;
                        summerywayTxt_hz.setText(summaryway);
                    }
                });
                builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Puts back the last confirmed index once any confirm has happened. The
                        // staged label in summaryway is never shown, and the query and back
                        // actions re-read it from the text view.
                        if (hzfstag == 1) {
                            summarywayNumber = hzfs;
                        }
                        dialog.cancel();
                    }
                });

                builder2.create().show();
                break;

            // 货号帮助
            case R.id.imgBtn_wareno_hz: {
                // Passes the current text to the ware help screen, which answers with result code
                // 1 and a WareCode.
                String wareno = warenoTxt_hz.getText().toString(); // --货号
                intent = new Intent();
                intent.putExtra("wareno", wareno);
                intent.setClass(CXBalanceActivity.this, WarecodeHelpActivity.class);
                startActivityForResult(intent, 1);
                break;
            }

            case R.id.et_brand_hz:
            case R.id.imgBtn_brand_hz:
                // The brand and type help screens answer by broadcast, not by result, so MReceiver
                // fills these fields.
                intent = new Intent();
                intent.setClass(CXBalanceActivity.this, BrandHelpActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.et_type_hz:
            case R.id.imgBtn_type_hz:
                intent = new Intent();
                intent.setClass(CXBalanceActivity.this, WareTypeHelpActivity.class);
                startActivityForResult(intent, 1);
                break;

            case R.id.imgBtn_season_hz:
                String[] seasonList = getResources().getStringArray(R.array.array_season);
                final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(CXBalanceActivity.this,
                        android.R.layout.select_dialog_singlechoice, seasonList);
                AlertDialog.Builder builder = new AlertDialog.Builder(CXBalanceActivity.this);
                // Nothing is preselected (-1), so confirming without a tap writes whatever
                // seasonName already holds into the field.
                builder.setSingleChoiceItems(seasonAdapter, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        seasonName = seasonAdapter.getItem(item).toString();
                    }
                });
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        seasonTxt_hz.setText(seasonName);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                break;

            case R.id.et_prodyear_hz:
            case R.id.imgBtn_prodyear_hz: // 年份
                // Opens at the year, month and day in calendar3, which are today's until a year is
                // chosen.
                dialog4 = new DatePickerDialog(CXBalanceActivity.this, dateListener3,
                        calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH), calendar3
                        .get(Calendar.DAY_OF_MONTH));

                dialog4.show();
                // The year-only picker is made by hiding the month and day columns inside the
                // DatePicker's own child views. They are looked up by the platform's month and day
                // ids, and nothing is hidden when those are absent. It must run after
                // show(), because the dialog's decor view is only filled in then.
                DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow()
                        .getDecorView());
                if (dp != null) {
                    View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
                    if (month != null) month.setVisibility(View.GONE);// 去除月
                }
                // Searches the decor view a second time for the same DatePicker the first search
                // found.
                DatePicker dp2 = findDatePicker((ViewGroup) dialog4.getWindow()
                        .getDecorView());

                if (dp2 != null) {

                    View day = dp2.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                    if (day != null) day.setVisibility(View.GONE);// 去除日
                }
                break;
            case R.id.Btn_select_rank_hz: {

                // Every filter is read from its text field at click time, so values cleared or
                // edited by hand count, not only the last picks.
                summaryway = summerywayTxt_hz.getText().toString().trim();
                brandname = brandTxt_hz.getText().toString().trim(); // --品牌
                typename = typeTxt_hz.getText().toString().trim(); // --品类
                seasonName = seasonTxt_hz.getText().toString().trim(); // 季节
                prodyear = prodyearTxt_hz.getText().toString().trim(); // --年份
                providname = provTxt.getText().toString().trim(); // --供应商
                String wareno = warenoTxt_hz.getText().toString().trim();
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("flyang", "20150107");
                    // Each key is added only when its field is non-empty, so an all-empty form
                    // sends a JSON object that holds only the fixed "flyang" entry.
                    if (!TextUtils.isEmpty(wareno)) { // --货号
                        // flag 1 sends the typed text as wareno. flag 2 is set only when a ware
                        // was picked from the help screen, and it sends that pick's wareid
                        // instead while the text still matches the pick.
                        if (flag == 1 || !wareno.equals(this.wareno)) {
                            jsonObject.put("wareno", wareno);
                        } else if (flag == 2) {
                            jsonObject.put("wareid", wareid);
                        }
                    }
                    if (!TextUtils.isEmpty(providname)) { // --供应商
                        // Sends the id kept from the supplier pick, not the shown name, so a name
                        // typed by hand would still send the last picked id.
                        jsonObject.put("provid", provid);
                    }

                    if (!TextUtils.isEmpty(brandname)) { // --品牌
                        jsonObject.put("brandid", brandid);
                    }
                    if (!TextUtils.isEmpty(typename)) { // --品类
                        jsonObject.put("typeid", typeid);
                    }
                    if (!TextUtils.isEmpty(seasonName)) { // --季节
                        jsonObject.put("seasonname", seasonName);
                    }
                    if (!TextUtils.isEmpty(prodyear)) { // --年份
                        jsonObject.put("prodyear", prodyear);
                    }

                    intent = new Intent();
                    intent.setClass(CXBalanceActivity.this, CXBalancelActivity.class);
                    intent.putExtra("tag", tag);
                    intent.putExtra("hzfs", summarywayNumber);
                    intent.putExtra("json", jsonObject.toString());

                    // Each step up in mode adds grouping columns: 0 groups by ware, 1 also by
                    // color, 2 also by color and size. Example: index 1 sends the six-column list
                    // with a.colorid and c.colorname.
                    if (summarywayNumber == 0) {
                        intent.putExtra("grouplist", "a.wareid,b.wareno,b.warename,b.retailsale");
                    } else if (summarywayNumber == 1) {
                        intent.putExtra("grouplist",
                                "a.wareid,b.wareno,b.warename,a.colorid,c.colorname,b.retailsale");
                    } else if (summarywayNumber == 2) {
                        intent.putExtra("grouplist",
                                "a.wareid,b.wareno,b.warename,a.colorid,c.colorname,a.sizeid,d.sizename,b.retailsale");
                    }
                    // Saves the mode before launching, so returning to or reopening this screen
                    // restores the mode used for the last query.
                    sp = getSharedPreferences("CBBALANCE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor et = sp.edit();
                    et.putInt("HZFSHZTJ", summarywayNumber);
                    et.putString("HZFS2HZTJ", summaryway);
                    // commit writes synchronously, so the saved values are in place before the
                    // next activity starts.
                    et.commit();

                    startActivityForResult(intent, 1);
                    // Resetting flag means the next query sends the typed ware number unless a
                    // ware is picked again.
                    tag++;
                    flag = 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }

            case R.id.Btn_clear_rank_hz:
                // Only the text is cleared; the picked ids stay in their fields but are not sent,
                // because the query checks the text first.
                warenoTxt_hz.setText("");
                brandTxt_hz.setText("");
                typeTxt_hz.setText("");// 品类
                provTxt.setText("");// 供应商
                // Resets the label and both index fields to the first mode, but does not touch the
                // saved preferences until the next query or back.
                summerywayTxt_hz.setText("商品");
                summarywayNumber = 0; // 汇总方式
                hzfs = 0;
                seasonTxt_hz.setText(""); // 季节
                prodyearTxt_hz.setText("");// 年份
                flag = 1;
                break;

            case R.id.img_common_back_other:
                // Saves the same two preference values as the query does, then closes the screen.
                summaryway = summerywayTxt_hz.getText().toString().trim();
                sp = getSharedPreferences("CBBALANCE", Context.MODE_PRIVATE);
                SharedPreferences.Editor et2 = sp.edit();
                et2.putInt("HZFSHZTJ", summarywayNumber);
                et2.putString("HZFS2HZTJ", summaryway);
                et2.commit();
                finish();
                break;
        }
    }

    // 年份
    private void datelistener3() {
        // Only the year is used: it fills the field and moves calendar3, so the next picker opens
        // at that year.
        dateListener3 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int mounth,
                                  int day) {
                prodyearTxt_hz.setText(year + "");
                calendar3.set(Calendar.YEAR, year); // 设置日期
            }
        };
    }

    // 年份
    class CustomerDatePickerDialog extends DatePickerDialog {
        public CustomerDatePickerDialog(Context context, OnDateSetListener callBack,
                                        int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            dialog4.setTitle(year + "年");

        }
    }


    // 递归查找视图中的 DatePicker
    private DatePicker findDatePicker(ViewGroup group) {
        // Walks the view tree depth first and returns the first DatePicker found; it returns null
        // for a null group or when no DatePicker exists below it.
        if (group != null) {
            int j = group.getChildCount();
            for (int i = 0; i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode rather than requestCode, because every help screen is started
        // with request code 1 and each one answers with its own result code.
        switch (resultCode) {
            case 1:
                // A ware pick sets the ware fields together with flag 2, which the query reads to
                // decide between sending wareid and wareno.
                WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
                wareno = warecode.getWareno();
                wareid = warecode.getWareId();
                warenoTxt_hz.setText(wareno);
                flag = 2;
                break;
            case 32: // --供应商
                Provide provide = (Provide) data.getSerializableExtra("provide");
                // Keeps the id for the query and shows the name; the query sends provid only while
                // this name text is non-empty.
                provid = provide.getProvid();
                providname = provide.getProvname();
                provTxt.setText(providname);
                break;
        }
    }

    private BroadcastReceiver MReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A brand pick stores the id that the query sends and shows the brand name in the
            // field.
            if (action.equals("action_modibrandName")) {
                Brand brand = (Brand) intent.getSerializableExtra("brand");
                brandid = brand.getBrandId();
                brandname = brand.getBrandName();
                brandTxt_hz.setText(brandname);
            } else if (action.equals("action_modiWareType")) {
                WareType waretype = (WareType) intent.getSerializableExtra("wareType");
                String fullname = intent.getStringExtra("fullname");
                typeid = waretype.getTypeId();
                typename = waretype.getTypeName();
                // The field shows the full name from the "fullname" extra, while typeid is what
                // the query sends.
                typeTxt_hz.setText(fullname);
            }
        }
    };

    public void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_modibrandName");
        filter.addAction("action_modiWareType");
        // Registered in onCreate and paired with the unregister in onDestroy; the receiver stays
        // active across the whole life of the activity, so picks made in help screens reach it.
        registerReceiver(MReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the receiver would outlive the activity and keep writing into its views.
        unregisterReceiver(MReceiver);
    }
}
