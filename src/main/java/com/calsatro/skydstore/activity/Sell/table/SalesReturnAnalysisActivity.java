/*
 * Collects the filters for a sales-return analysis (date range, summary mode, sort item and order,
 * ware code, brand, type, season, year, customer, provider, warehouse), packs them into a JSON
 * string and opens SalesReturnAnalysislActivity with it. Pickers for codes and names are helper
 * activities: some reply through onActivityResult, keyed by result code, and brand and type reply
 * through broadcasts caught by MReceiver. Each reply stores the chosen id in a field and shows its
 * name in a text box. A filter's id is sent only while its text box is non-empty. The summary
 * mode, sort item and order are saved in the "XSTHFX" preferences on each query and restored by
 * initView.
 */
package com.calsatro.skydstore.activity.Sell.table;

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
import android.widget.RadioButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.BrandHelpActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售退货分析
 *
 */
public class SalesReturnAnalysisActivity extends BaseActivity {
    /*标题*/
    private TextView title;
    /*汇总方式*/
    private TextView summerywayTxt;
    /*返回按钮*/
    private ImageButton backBtn;
    /*开始日期*/
    private TextView startTimeTxt;
    /*结束日期*/
    private TextView endTimeTxt;
    /*年度*/
    private EditText prodyearTxt;

    /*获取当前时间*/
    private Calendar calendar = Calendar.getInstance();
    /**
     * calendar2 seeds the end-date picker and calendar3 the year picker; each listener writes the
     * chosen date back, so reopening a picker starts at the last choice, and reset replaces all
     * three with the current time.
     */
    private Calendar calendar2 = Calendar.getInstance();
    private Calendar calendar3 = Calendar.getInstance();

    /**
     * Kept as a field because the year-only UI tweaks run on it after show(), and
     * CustomerDatePickerDialog writes its title through this reference.
     */
    private DatePickerDialog dialog4;

    /*时间监听*/
    private DatePickerDialog.OnDateSetListener dateListener;
    /**
     * These listeners are created by datelistener(), which onCreate calls after setListener; that
     * order works because they are only read when a date dialog is built on click.
     */
    private DatePickerDialog.OnDateSetListener dateListener2;
    private DatePickerDialog.OnDateSetListener dateListener3;

    /*货号弹出按钮*/
    private ImageButton warenoBtn;
    /*季节选择*/
    private EditText seasonTxt;
    /*季节按钮*/
    private ImageButton seasonBtn;
    /*客户编码输入框*/
    private EditText customerTxt_zb;
    /*客户编码下拉框*/
    private ImageButton customerBtn_zb;
    /*降序点击*/
    private RadioButton desRbt;
    /*升序点击*/
    private RadioButton aseRbt;
    /*确定*/
    private Button selectBtn;
    /*重置*/
    private Button clearBtn;
    /*汇总方式*/
    private String summaryway;
    /*货号*/
    private EditText warenoTxt;
    /*商品名称*/
    private EditText wareNameTxt;
    /*品牌*/
    private EditText brandTxt;
    /*商品类型*/
    private EditText typeTxt;
    /*意图*/
    private Intent intent;
    /*商品类型*/
    private String typeid;
    /*品牌id*/
    private String brandid;
    /*季节名字*/
    private String seasonName;
    /*客户*/
    private String custid;
    /*排序*/
    private int sortNumber;
    /**
     * sortway is the label of the chosen sort item; sortType is "asc", "desc" or, when loaded from
     * empty preferences, "".
     */
    private String sortway;
    private String sortType;
    private TextView sortTxt;
    /*wareno*/
    private String wareno;
    /*仓库*/
    private EditText houseTxt;
    /**
     * Set by onActivityResult (result code 4) and sent only while the warehouse text is non-empty.
     */
    private String houseid;
    /*供应商*/
    private TextView provTxt;
    /**
     * Set by onActivityResult (result code 32).
     */
    private String provid;

    /**
     * Preferences "XSTHFX" hold HZFS/HZFS2 (summary index and label), SORTID/SORTID2 (sort index
     * and label) and ORDER.
     */
    private SharedPreferences sp;

    /**
     * The "2" fields are scratch choices inside an open single-choice dialog; they are copied into
     * the real fields only on 确定, so 取消 keeps the previous choice.
     */
    private int sortNumber2;
    private int summarywayNumber;
    private int summarywayNumber2;

    /**
     * Passed to the result screen as "tag" and incremented after every query; reset does not touch
     * it.
     */
    private int tag = 1;

    /**
     * Set together with wareno when a ware code is picked; sent instead of the typed code only
     * while flag is 2.
     */
    private String wareid;

    /**
     * 1 means send the typed ware code text as "wareno"; 2 means send wareid from the picker.
     * Result code 1 sets it to 2; editing the text, launching a query or resetting returns it to
     * 1.
     */
    private int flag = 1;

    /**
     * initView must run before setListener because the listeners attach to the views it looks up;
     * the receiver is registered here and removed in onDestroy.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_return_analysis);
        // Keeps the soft keyboard closed when the screen opens, since most fields open pickers on
        // click.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        setListener();
        registerBroadcast();
        datelistener();
    }

    /**
     * 控件初始化
     */
    private void initView() {

        // Uses the "progname" extra as the title when present, otherwise a fixed default.
        title = (TextView) findViewById(R.id.tv_common_title_other);
        Intent intent = getIntent();
        String progname = intent.getStringExtra("progname");
        if (!TextUtils.isEmpty(progname)) {
            title.setText(progname);
        } else {
            title.setText("销售退货分析");
        }

        // 获取当前的时间：yyyy-mm-dd
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        /*客户编码*/
        customerBtn_zb = (ImageButton) findViewById(R.id.imgBtn_custom);
        /*起止时间*/
        startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
        // Both dates default to today, matching calendar and calendar2, which also start at the
        // current time.
        startTimeTxt.setText(df.format(new Date()));
        /*供应商*/
        provTxt = (TextView) findViewById(R.id.et_provid);
        endTimeTxt = (TextView) findViewById(R.id.tv_overTime);
        endTimeTxt.setText(df.format(new Date()));
        /*汇总方式*/
        summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
        /*后退按钮*/
        backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
        /*货号按钮*/
        warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
        /*季节*/
        seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);

        desRbt = (RadioButton) findViewById(R.id.rbt_descending);

        aseRbt = (RadioButton) findViewById(R.id.rbt_accending);

        customerTxt_zb = (EditText) findViewById(R.id.et_custom);

        selectBtn = (Button) findViewById(R.id.Btn_select_rank);

        clearBtn = (Button) findViewById(R.id.Btn_clear_rank);

        warenoTxt = (EditText) findViewById(R.id.et_wareno);

        wareNameTxt = (EditText) findViewById(R.id.et_warename);

        brandTxt = (EditText) findViewById(R.id.et_brand);

        typeTxt = (EditText) findViewById(R.id.et_type);

        houseTxt = (EditText) findViewById(R.id.et_house);

        seasonTxt = (EditText) findViewById(R.id.et_season);

        prodyearTxt = (EditText) findViewById(R.id.et_prodyear);

        sortTxt = (TextView) findViewById(R.id.et_sort);

        // Restores the options saved by the last query, falling back to the first item of each
        // list when nothing is stored.
        sp = SalesReturnAnalysisActivity.this.getSharedPreferences("XSTHFX", Context.MODE_PRIVATE);

        // SORTID is an index into the five-item sort list; the default 0 matches the default label
        // "汇总项目", which is item 0.
        sortNumber = sp.getInt("SORTID", 0);
        sortway = sp.getString("SORTID2", "汇总项目");
        sortTxt.setText(sortway);

        // HZFS is an index into the three-item summary list; default 0 pairs with "客户", item 0.
        summarywayNumber = sp.getInt("HZFS", 0);
        summaryway = sp.getString("HZFS2", "客户");
        summerywayTxt.setText(summaryway);

        // When ORDER is empty or any other value, neither radio button is set here and the
        // layout's default state stays.
        sortType = sp.getString("ORDER", "");
        if (sortType.equals("asc")) {
            aseRbt.setChecked(true);
        } else if (sortType.equals("desc")) {
            desRbt.setChecked(true);
        }
    }

    /**
     * 事件监听
     */
    private void setListener() {
        // Every clickable view routes to this activity's onClick, which switches on the view id;
        // the text fields that open pickers are registered here too.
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
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Each case either opens a picker, builds and launches the query, or resets the form.
        switch (v.getId()) {

            // 后退
            case R.id.img_common_back_other:
                //点下后退按钮时调用
                onBackPressed();
                break;
            // 开始时间
            case R.id.tv_startTime:
                // 用来显示日历
                DatePickerDialog dialog = new DatePickerDialog(SalesReturnAnalysisActivity.this, dateListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                // The dialog opens at calendar's date and dateListener writes the pick back into
                // both the text and calendar.
                dialog.show();
                break;
            // 结束时间
            case R.id.tv_overTime:
                // 用来显示日历
                DatePickerDialog dialog2 = new DatePickerDialog(SalesReturnAnalysisActivity.this, dateListener2,
                        calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DATE));
                dialog2.show();
                break;
            // 汇总方式
            case R.id.tv_summaryway:
                // Positions matter: the chosen index is sent as "hzfs" and saved as HZFS, so
                // reordering the items changes what a stored index means.
                final String[] summarywayArray = new String[3];
                summarywayArray[0] = "客户";
                summarywayArray[1] = "店铺";
                summarywayArray[2] = "商品";
                ArrayAdapter<String> summaryAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice,summarywayArray);
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                // Copies the committed index so that confirming without tapping an item keeps the
                // current choice.
                summarywayNumber2 = summarywayNumber;
                // Preselects the committed index; taps only change the scratch value.
                builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        summarywayNumber2 = item;
                    }
                });
                // Not cancelable, so the dialog closes only through 确定 or 取消.
                builder2.setCancelable(false);
                builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Commits label and index together so the text view and the sent index
                        // never disagree.
                        summaryway = summarywayArray[summarywayNumber2];
                        summerywayTxt.setText(summaryway);
                        summarywayNumber = summarywayNumber2;
                    }
                });
                builder2.setNegativeButton("取消", null);
                builder2.create().show();
                break;
            // 排序
            case R.id.et_sort:
                // Order matches the index sent as "xsid" and "sortid": picking "退货金额" gives
                // sortNumber 3.
                String[] sortArray = new String[5];
                sortArray[0] = "汇总项目";
                sortArray[1] = "销售金额";
                sortArray[2] = "销售数量";
                sortArray[3] = "退货金额";
                sortArray[4] = "退货数量";
                ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, sortArray);
                AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
                // Same scratch pattern as the summary dialog: cancel leaves sortNumber unchanged.
                sortNumber2 = sortNumber;
                builder3.setSingleChoiceItems(sortAdapter, sortNumber, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        sortNumber2 = item;
                    }
                });
                builder3.setCancelable(false);
                builder3.setNegativeButton("取消", null);
                builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sortway = sortArray[sortNumber2];
                        sortTxt.setText(sortway);
                        sortNumber = sortNumber2;
                    }
                });
                builder3.create().show();
                break;
            // 供应商
            case R.id.et_provid:
                // onActivityResult switches on the result code, not this request code, so the
                // helper's reply is identified by the code it returns.
                intent = new Intent(this, ProvideHelpActivity.class);
                startActivityForResult(intent, 1);
                break;
            // 货号
            case R.id.imgBtn_wareno:
                intent = new Intent(this, WarecodeHelpActivity.class);
                // Passes the current text so the ware code helper can start from it.
                intent.putExtra("wareno", warenoTxt.getText().toString());
                startActivityForResult(intent, 1);
                break;
            // 品牌
            case R.id.et_brand:
                // Brand and type helpers reply through broadcasts handled by MReceiver rather than
                // through onActivityResult.
                intent = new Intent(this, BrandHelpActivity.class);
                intent.putExtra("isVisible", false);
                startActivityForResult(intent, 1);
                break;
            // 商品类型
            case R.id.et_type:
                intent = new Intent(this, WareTypeHelpActivity.class);
                startActivityForResult(intent, 1);
                break;
            // 季节
            case R.id.imgBtn_season:
                // Season names come from a resource array; -1 means no item is preselected.
                final String[] seasonList = getResources().getStringArray(R.array.array_season);
                ArrayAdapter<String> seasonAdapter = new ArrayAdapter<>(this,
                        android.R.layout.select_dialog_singlechoice, seasonList);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setSingleChoiceItems(seasonAdapter, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                // seasonName holds the last tapped item; if 确定 is pressed without
                                // a tap, the text gets whatever seasonName already held (null the
                                // first time, which shows empty).
                                seasonName = seasonAdapter.getItem(item).toString();
                            }
                        });
                builder.setCancelable(false);
                // 确定按钮
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        seasonTxt
                                .setText(seasonName);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                break;
            // 年度
            case R.id.et_prodyear:
                // show() comes first so the dialog's window views exist before the DatePicker is
                // searched for inside the decor view.
                dialog4 = new DatePickerDialog(SalesReturnAnalysisActivity.this, dateListener3,
                        calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH), calendar3.get(Calendar.DATE));
                dialog4.show();
                // 隐藏月和日，只保留年份选择
                DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());
                if (dp != null) {
                    // The month and day spinners are looked up by their platform id names; where a
                    // name is not found, getIdentifier gives 0, findViewById gives null and that
                    // part stays visible.
                    View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
                    if (month != null) month.setVisibility(View.GONE);
                }
                if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null) {
                    View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                    if (day != null) day.setVisibility(View.GONE);
                }
                break;
            // 确定
            case R.id.Btn_select_rank: {
                // These locals shadow the fields of the same names and read the values currently
                // shown.
                final String summaryway = summerywayTxt.getText().toString().trim();
                final String sortway = sortTxt.getText().toString().trim();
                final String startTime = startTimeTxt.getText().toString().trim();
                final String endTime = endTimeTxt.getText().toString().trim();
                // Runs before the local wareno below shadows the field: if a picked code "A1" was
                // later edited to "A2", the text no longer equals the field, so flag drops to 1
                // and the typed text is sent.
                if (flag == 2 && !warenoTxt.getText().toString().trim().equals(wareno)) flag = 1;
                final String wareno = warenoTxt.getText().toString().trim();
                final String brandname = brandTxt.getText().toString().trim();
                final String typename = typeTxt.getText().toString().trim();
                final String seasonName = seasonTxt.getText().toString().trim();
                final String prodyear = prodyearTxt.getText().toString().trim();
                String customName = customerTxt_zb.getText().toString().trim();
                String providname = provTxt.getText().toString().trim();
                final String housename = houseTxt.getText().toString().trim();
                // Unlike the other inputs, the ware name is sent untrimmed.
                final String warename = wareNameTxt.getText().toString();
                // If neither radio is checked, sortType keeps its previous value, possibly "".
                if (aseRbt.isChecked()) {
                    sortType = "asc";
                } else if (desRbt.isChecked()) {
                    sortType = "desc";
                }

                // Each optional filter is added only when its visible text is non-empty; the ids
                // come from picker replies, so text typed by hand can leave the id null, and
                // org.json drops a key put with a null value.
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Fixed literal sent with every query.
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("mindate", startTime);
                    jsonObject.put("maxdate", endTime);

                    // xsid is the sort index, 0 to 4.
                    jsonObject.put("xsid", sortNumber);
                    if (!TextUtils.isEmpty(housename)) {
                        jsonObject.put("houseid", houseid);
                    }
                    if (!TextUtils.isEmpty(wareno)) {
                        if (flag == 1)
                            jsonObject.put("wareno", wareno);
                        else if (flag == 2)
                            jsonObject.put("wareid", wareid);
                    }
                    if (!TextUtils.isEmpty(warename)) {
                        jsonObject.put("warename", warename);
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
                    if (!TextUtils.isEmpty(customName)) {
                        jsonObject.put("custid", custid);
                    }
                    if (!TextUtils.isEmpty(providname)) {
                        jsonObject.put("provid", provid);
                    }

                    // The result screen receives the query counter, summary index, sort index,
                    // order and the JSON filter string.
                    intent = new Intent(this, SalesReturnAnalysislActivity.class);
                    intent.putExtra("tag", tag);
                    intent.putExtra("hzfs", summarywayNumber);
                    intent.putExtra("sortid", sortNumber);
                    intent.putExtra("order", sortType);
                    intent.putExtra("json", jsonObject.toString());
                    ///将数据存入sp
                    sp = SalesReturnAnalysisActivity

                            .this.getSharedPreferences("XSTHFX", Context.MODE_PRIVATE);
                    // Only the summary mode, sort item and order are saved, not the filters;
                    // initView restores them next time.
                    SharedPreferences.Editor et = sp.edit();
                    et.putInt("HZFS", summarywayNumber);
                    et.putString("HZFS2", summaryway);

                    et.putInt("SORTID", sortNumber);
                    et.putString("SORTID2", sortway);
                    et.putString("ORDER", sortType);
                    // commit() writes synchronously, so the values are stored before the result
                    // screen starts.
                    et.commit();

                    // Request code 1 again; whatever comes back is handled by result code in
                    // onActivityResult.
                    startActivityForResult(intent, 1);
                    // After a launch the next query sends the typed ware code unless a code is
                    // picked again.
                    tag++;
                    flag = 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // 重置
            case R.id.Btn_clear_rank:
                //清空sp中的数据
                sp.edit().clear().commit();

                // 获取当前的时间：yyyy-mm-dd
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                // One formatted "yyyy-MM-dd" string of today fills both date fields.
                String str = df.format(new Date());
                startTimeTxt.setText(str);
                endTimeTxt.setText(str);
                // Fresh Calendars make every picker reopen at the current date.
                calendar = Calendar.getInstance();
                calendar2 = Calendar.getInstance();
                calendar3 = Calendar.getInstance();
                sortNumber = 0;
                sortway = "汇总项目";
                sortTxt.setText(sortway);

                summarywayNumber = 0;
                summaryway = "客户";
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
                // Selected ids are cleared so stale picks cannot be sent; wareid stays set but is
                // not sent while flag is 1.
                flag = 1;
                // Ascending is checked on reset even though the saved ORDER was just cleared.
                aseRbt.setChecked(true);
                custid = null;
                brandid = null;
                provid = null;
                typeid = null;
                houseid = null;
                break;
            // 仓库
            case R.id.et_house:
                // Opens the warehouse helper with "shopflag" 1 and "isVisible" false; it replies
                // with result code 4.
                intent = new Intent(this, HouseHelpActivity.class);
                intent.putExtra("shopflag", 1);
                intent.putExtra("isVisible", false);
                startActivityForResult(intent, 1);
                break;
            // 客户
            case R.id.et_custom:
            // The customer text field and its button open the same helper, which replies with
            // result code 31.
            case R.id.imgBtn_custom:
                intent = new Intent(this, CustomerHelpActivity.class);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with back also wipes the saved options, so they only carry over when the screen
        // ends another way.
        super.onBackPressed();
        //取消sp中的数据
        sp.edit().clear().commit();
    }

    /**
     * 时间监听
     */
    private void datelistener() {

        // Formats the pick as yyyy-MM-dd with zero padding; month is 0-based, so month 2 and day 5
        // give "-03-05".
        dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int mounth,
                                  int day) {
                // 修改日历控件的年，月，日
                // 这里的mounth下标从0开始
                startTimeTxt.setText(year + "-"
                        + (mounth + 1 > 9 ? (mounth + 1) : "0" + (mounth + 1))
                        + "-" + (day > 9 ? day : ("0" + day)));
                // Stored back so the next start-date dialog opens on this date.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, mounth);
                calendar.set(Calendar.DAY_OF_MONTH, day);

            }
        };

        dateListener2 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int mounth,
                                  int day) {
                // 修改日历控件的年，月，日
                // 这里的mounth下标从0开始
                endTimeTxt.setText(year + "-"
                        + (mounth + 1 > 9 ? (mounth + 1) : "0" + (mounth + 1))
                        + "-" + (day > 9 ? day : ("0" + day)));
                // Same for the end-date picker's calendar.
                calendar2.set(Calendar.YEAR, year);
                calendar2.set(Calendar.MONTH, mounth);
                calendar2.set(Calendar.DAY_OF_MONTH, day);

            }
        };

        // Only the year is kept; month and day from the picker are ignored.
        dateListener3 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int mounth,
                                  int day) {
                // 只修改日历控件的年
                prodyearTxt.setText(year + "");
                calendar3.set(Calendar.YEAR, year);
            }
        };
    }

    /**
     * Date picker dialog that retitles itself with the chosen year on every change, writing
     * through the dialog4 field, so that field must already point to a dialog.
     */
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
    /**
     * Depth-first search of the view tree that returns the first DatePicker found, or null when
     * there is none or group is null.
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
     * Dispatches on result code: 1 ware code, 31 customer, 32 provider, 4 warehouse; any other
     * code, including a cancelled helper, changes nothing, and the handled codes expect data to
     * carry the matching extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // warecode
            case 1:
                WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
                wareno = warecode.getWareno();
                wareid = warecode.getWareId();
                warenoTxt.setText(wareno);
                wareNameTxt.setText(warecode.getWarename());
                // From now on the query sends wareid until the ware code text is edited, a query
                // runs or the form is reset.
                flag = 2;
                break;
            //客户资料
            case 31:
                Customer cust = (Customer) data.getSerializableExtra("customer");
                custid = cust.getCustid();
                String customName = cust.getCustname();
                customerTxt_zb.setText(customName);
                break;
            // gongyingshang
            case 32:
                Provide provide = (Provide) data.getSerializableExtra("provide");
                provid = provide.getProvid();
                String providname = provide.getProvname();
                provTxt.setText(providname);
                break;
            // 仓库
            case 4:
                WareHouse house = (WareHouse) data
                        .getSerializableExtra("store");
                String houseName = house.getHousename();
                houseTxt.setText(houseName);
                houseid = house.getHouseid();
                break;
        }
    }

    /**
     * Receives brand and type picks, which their helpers send as broadcasts rather than activity
     * results.
     */
    private BroadcastReceiver MReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_modibrandName")) {
                Brand brand = (Brand) intent.getSerializableExtra("brand");
                brandid = brand.getBrandId();
                String brandname = brand.getBrandName();
                brandTxt.setText(brandname);
            } else if (action.equals("action_modiWareType")) {
                WareType waretype = (WareType) intent.getSerializableExtra("wareType");
                // The type field shows the "fullname" extra, while typeid comes from the WareType
                // object.
                String fullname = intent.getStringExtra("fullname");
                typeid = waretype.getTypeId();
                waretype.getTypeName();
                typeTxt.setText(fullname);
            }
        }
    };

    /**
     * 注册广播更新视图和同步数据
     */
    public void registerBroadcast() {
        // Registered for the activity's whole life, from onCreate until onDestroy, so picks sent
        // while the helpers are in front still reach this screen.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_modibrandName");
        filter.addAction("action_modiWareType");
        registerReceiver(MReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        unregisterReceiver(MReceiver);
    }
}
