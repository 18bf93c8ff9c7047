/*
 * Collects the filter conditions for a sales summary query and sends them back to the calling
 * screen. Earlier values are restored from the "SALEORDER" SharedPreferences, and dates passed in
 * the launching intent can override them. Taps on the fields open date pickers, choice dialogs or
 * helper screens. Picks from those screens come back through onActivityResult (customer,
 * warehouse, supplier, ware code, barcode) or through a broadcast receiver (brand, ware type), and
 * they fill shared name and ID fields. The select button re-reads every view and builds a JSON
 * request from the fields that are filled in. It saves all values, returns them with result code 7
 * and finishes. Clear and back wipe the saved values.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.Toast;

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
import com.calsatro.skydstore.utils.AppUtility;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 过滤条件
 *
 */
public class SaleConsolingFilterActivity extends BaseActivity {
    /**菜单标题*/
    private TextView title;
    /**
     * Display the start and end dates as yyyy-MM-dd text. At submit this text, not the calendars,
     * is what goes into the request.
     */
    private TextView startTimeTxt;
    private TextView endTimeTxt;
    /**客户*/
    private TextView custTxt;
    /**仓库*/
    private TextView houseTxt;
    /**供应商*/
    private TextView providTxt;
    /**开始日期*/
    private String startTime;
    /**截止日期*/
    private String endTime;
    /**
     * Captured from the summary-way and business-type views at submit and saved under "summaryway"
     * and "sortway" for the next visit.
     */
    private String summaryway;
    private String sortway;

    private TextView summerywayTxt;
    private TextView sortTxt;
    /**返回按钮*/
    private ImageButton backBtn;
    /**商品编号按钮*/
    private ImageButton warenoBtn;
    /**季节按钮*/
    private ImageButton seasonBtn;
    /**
     * The descending and ascending radio buttons that decide the "order" value of the request.
     */
    private RadioButton desRbt,aseRbt;

    /**
     * The submit button and the reset button.
     */
    private Button selectBtn,clearBtn;
    /**客户名称*/
    private String custname;
    /**客户ID*/
    private String custid;
    /**仓库名称*/
    private String housename;
    /**仓库ID*/
    private String houseid;
    /**供应商名称*/
    private String providname;
    /**供应商ID*/
    private String provid;
    /**商品编号*/
    private EditText warenoTxt;
    /**品牌*/
    private EditText brandTxt;
    /**类别*/
    private TextView typeTxt;
    /**
     * A free-text ware name. It is sent as "warename" and saved as "WARENAME2", separate from the
     * ware code text.
     */
    private EditText wareNameTxt;
    private TextView seasonTxt;
    /**年份*/
    private TextView prodyearTxt;

    /**扫码按钮*/
    private ImageButton ibtn_scan;

    /**
     * Reused for every helper-screen launch and for the result returned on submit.
     */
    private Intent intent;

    /**
     * Backing store for the remembered filter. Every key is written on submit and all keys are
     * removed on clear or back.
     */
    private SharedPreferences sp;
    private String key;

    /**
     * The start-date, end-date and year handlers, built in datelistener() and passed to the
     * pickers opened in onClick.
     */
    private DatePickerDialog.OnDateSetListener dateListener,dateListener2,dateListener3;
    /**用于接受从选择时间界面带来的数据*/
    private String time0,time1;
    /**用来选择时间*/
    private String timee0,timee1;
    /**
     * Defaults to 3 unless the launching intent supplies "dateid". It is forwarded unchanged both
     * in the JSON and as an extra on the result.
     */
    private int dateid=3;//时间id
    /**
     * Each calendar holds the last chosen date so its picker reopens on it: start date, end date
     * and production year.
     */
    private Calendar calendar = Calendar.getInstance();
    private Calendar calendar2 = Calendar.getInstance();
    private Calendar calendar3=Calendar.getInstance();
    /**品牌 供应商 类别等ID*/
    private String brandid,brandname;
    /**
     * The IDs are what the request carries, while the names only decide whether that filter is
     * included at all.
     */
    private String typeid,typename;
    /**
     * wareid is set by a ware-code pick or a barcode lookup. wareno mirrors the ware code text.
     */
    private String wareid,wareno;
    /**季节 年份名称 季节记号*/
    private String seasonName,prodyear;
    /**排序方式，默认降序*/
    private String sortType="desc";
    /**排序选项，默认所有*/
    private int sortNumber=2;
    /**汇总方式，默认批发*/
    private int summarywayNumber=1;
    /**
     * tag is sent back on the result. flag 1 means the ware is submitted by its code text, and
     * flag 2 means it is submitted by the wareid picked from the helper. pagetag is passed through
     * from the launching intent to the result.
     */
    private int tag=1,flag=1,pagetag=0;
    /**
     * Kept in a field so CustomerDatePickerDialog can retitle it and the month/day hiding code can
     * search its views.
     */
    private DatePickerDialog dialog4;
    /**
     * Created lazily by showProgressBar and reused for every barcode lookup.
     */
    private Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, because every findViewById there needs the
        // inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_consoling_filter);


        //隐藏键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //初始化控件
        initView();
        //控件的响应事件
        setListener();
        //注册广播,接收从帮助界面传过来的name ID
        registerBroadcast();
        // The date handlers are built after the views exist, and they are only used once a picker
        // is opened from onClick.
        datelistener();

    }

    /**初始化控件*/
    private void initView(){
        // Looks up all views once and keeps them in fields, because later steps read their text
        // rather than the state fields.
        title = (TextView) findViewById(R.id.tv_common_title_other);
        title.setText("过滤条件");
        //格式化日期
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        startTimeTxt = (TextView)findViewById(R.id.tv_startTime);
        endTimeTxt = (TextView)findViewById(R.id.tv_overTime);
        custTxt = (TextView)findViewById(R.id.et_cust);
        houseTxt = (TextView)findViewById(R.id.tv_house);
        providTxt = (TextView)findViewById(R.id.tv_provid);
        // Today is shown at first. The branch at the end of this method then overwrites both dates
        // with the intent's dates or the saved ones.
        startTimeTxt.setText(df.format(new Date()));
        endTimeTxt.setText(df.format(new Date()));
        summerywayTxt = (TextView)findViewById(R.id.tv_summaryway);
        backBtn = (ImageButton)findViewById(R.id.img_common_back_other);
        warenoBtn = (ImageButton)findViewById(R.id.imgBtn_wareno);
        seasonBtn = (ImageButton)findViewById(R.id.imgBtn_season);
        desRbt = (RadioButton)findViewById(R.id.rbt_descending);
        aseRbt = (RadioButton)findViewById(R.id.rbt_accending);
        selectBtn = (Button)findViewById(R.id.Btn_select_rank);
        clearBtn = (Button)findViewById(R.id.Btn_clear_rank);
        warenoTxt = (EditText)findViewById(R.id.et_wareno);
        brandTxt = (EditText)findViewById(R.id.et_brand);
        typeTxt = (TextView)findViewById(R.id.et_type);
        wareNameTxt=(EditText)findViewById(R.id.et_warename);
        seasonTxt = (EditText)findViewById(R.id.et_season);
        prodyearTxt = (TextView)findViewById(R.id.et_prodyear);
        sortTxt = (TextView)findViewById(R.id.et_sort);
        ibtn_scan = (ImageButton)findViewById(R.id.ibtn_scan);
        //获取选择日期后传过来的值
        time0 = getIntent().getStringExtra("time0");
        time1 = getIntent().getStringExtra("time1");
        timee0 =getIntent().getStringExtra("time0");
        timee1 = getIntent().getStringExtra("time1");

        // Passed straight through to the result intent on submit.
        pagetag=getIntent().getIntExtra("pagetag", 0);
        dateid = getIntent().getIntExtra("dateid", 3);
        //获取SharedPreferences
        sp=getSharedPreferences("SALEORDER",MODE_PRIVATE);
        Boolean isFirString=sp.getBoolean("isFirstCome21", true);
        if(!isFirString){
            providname=sp.getString("PRONAME", "");
            provid=sp.getString("PROVID", "");
            providTxt.setText(providname);
            housename=sp.getString("HOUSENAME", "");
            houseid=sp.getString("HOUSEID","");
            houseTxt.setText(housename);
            housename=sp.getString("HOUSENAME", "");
            houseid=sp.getString("HOUSEID","");
            houseTxt.setText(housename);
            custname=sp.getString("CUSTNAME", "");
            custid=sp.getString("CUSTID","");
            custTxt.setText(custname);

            // The defaults 1 and 2 match the field initialisers, so a missing key gives the same
            // state as a fresh screen.
            summarywayNumber=sp.getInt("summarywayNumber", 1);
            sortNumber=sp.getInt("sortNumber", 2);
            summerywayTxt.setText(sp.getString("summaryway", "批发"));
            sortTxt.setText(sp.getString("sortway", "所有"));
            // The key "WARENAME" holds the ware code text, and "WARENAME2" holds the free-text
            // ware name.
            wareno=sp.getString("WARENAME", "");
            wareid=sp.getString("WAREID", "");
            warenoTxt.setText(wareno);
            wareNameTxt.setText(sp.getString("WARENAME2", ""));
            brandname=sp.getString("BRANDNAME", "");
            brandid=sp.getString("BRANDID", "");
            brandTxt.setText(brandname);
            typename=sp.getString("TYPENAME", "");
            typeid=sp.getString("TYPEID", "");
            typeTxt.setText(typename);
            // The key is "SEAONNAME", and submit writes the same spelling, so the two must stay
            // the same.
            seasonName=sp.getString("SEAONNAME", "");
            seasonTxt.setText(seasonName);
            prodyear=sp.getString("PRODYEAR", "");
            prodyearTxt.setText(prodyear);
        }
        // Both intent dates must be present to be used. If either is missing, both dates come from
        // the saved TIME0/TIME1, falling back to today. In both cases the calendars are seeded so
        // the pickers open on the shown dates.
        if(TextUtils.isEmpty(time0) || TextUtils.isEmpty(time1)){
            String time1=sp.getString("TIME0",df.format(new Date()));
            String time2=sp.getString("TIME1",df.format(new Date()));
            startTimeTxt.setText(time1);
            endTimeTxt.setText(time2);
            Date date=AppUtility.String3Date(time1);
            Date date2=AppUtility.String3Date(time2);
            calendar.setTime(date);
            calendar2.setTime(date2);
        }else{
            startTimeTxt.setText(time0);
            endTimeTxt.setText(time1);
            Date date=AppUtility.String3Date(time0);
            Date date2=AppUtility.String3Date(time1);
            calendar.setTime(date);
            calendar2.setTime(date2);
        }

    }
    /**控件的响应事件  添加监听器 */
    private void setListener(){
        // All views share this activity's onClick, which dispatches on the view ID.
        custTxt.setOnClickListener(this);
        providTxt.setOnClickListener(this);
        houseTxt.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        startTimeTxt.setOnClickListener(this);
        endTimeTxt.setOnClickListener(this);
        warenoBtn.setOnClickListener(this);
        seasonBtn.setOnClickListener(this);
        brandTxt.setOnClickListener(this);
        typeTxt.setOnClickListener(this);
        seasonTxt.setOnClickListener(this);
        prodyearTxt.setOnClickListener(this);
        summerywayTxt.setOnClickListener(this);
        sortTxt.setOnClickListener(this);
        selectBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        ibtn_scan.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        // Each helper screen is started with request code 1. Its answer is therefore told apart by
        // the result code in onActivityResult, or by a broadcast for brand and type.
        switch (view.getId()) {
            // Opens on the date held in calendar, which the start-date listener updates.
            case R.id.tv_startTime:
                //调用日期选择对话框
                DatePickerDialog dialog = new DatePickerDialog(
                        this,
                        dateListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            case R.id.tv_overTime:
                //调用日期选择对话框
                DatePickerDialog dialog2 = new DatePickerDialog(
                        this,
                        dateListener2,
                        calendar2.get(Calendar.YEAR),
                        calendar2.get(Calendar.MONTH),
                        calendar2.get(Calendar.DAY_OF_MONTH));
                dialog2.show();
                break;
            /**排序二字说法不合适，应该是业务分组*/
            case R.id.et_sort:
                //显示弹出型的ListView控件
                String[] sortArray = new String[]{"出库","退货","所有"};
                // The order of the items fixes what sortNumber means: 0 for 出库, 1 for 退货, 2 for
                // 所有. The default 2 therefore preselects 所有.
                final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
                        this,android.R.layout.select_dialog_singlechoice, sortArray);
                android.app.AlertDialog.Builder builder3 = new android.app.AlertDialog.Builder(this);
                // Remembered so that Cancel can restore the checked index. The view text is not
                // changed until OK is pressed.
                final int oldSortNumber = sortNumber;
                // Seeded from the view so that pressing OK without tapping an item writes back the
                // same text.
                sortway = sortTxt.getText().toString().trim();
                builder3.setSingleChoiceItems(sortAdapter, sortNumber, new android.content.DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(final DialogInterface dialog, final int item) {
                        sortway = sortAdapter.getItem(item).toString();
                        sortNumber = item;
                    }
                });
                // Not cancelable, so the dialog closes only through OK or Cancel, and each button
                // has its own handler.
                builder3.setCancelable(false);
                builder3.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sortTxt.setText(sortway);
                    }
                });
                builder3.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel does not restore sortway, but submit re-reads sortway from
                        // sortTxt, so only the displayed text counts.
                        sortNumber = oldSortNumber;
                    }
                });
                builder3.create().show();
                break;
            // Passes the typed code to the helper screen. A pick comes back with result code 1,
            // which sets flag to 2.
            case R.id.imgBtn_wareno:
                intent = new Intent();
                intent.setClass(this,WarecodeHelpActivity.class);
                intent.putExtra("wareno",warenoTxt.getText().toString());
                startActivityForResult(intent, 1);
                break;
            // The brand pick arrives through the "action_modibrandName" broadcast, not through
            // onActivityResult.
            case R.id.et_brand:
                intent = new Intent();
                intent.setClass(this, BrandHelpActivity.class);
                intent.putExtra("isVisible",false);
                startActivityForResult(intent, 1);
                break;
            //类别跳转
            case R.id.et_type:
                intent = new Intent();
                intent.setClass(this, WareTypeHelpActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.imgBtn_season:
                // No item is preselected (-1). A tap only updates seasonName, and only OK copies
                // it into seasonTxt, which submit reads.
                String[] seasonList = getResources().getStringArray(R.array.array_season);
                final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice, seasonList);
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setSingleChoiceItems(seasonAdapter, -1, new android.content.DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(final DialogInterface dialog, final int item) {
                        seasonName = seasonAdapter.getItem(item).toString();
                    }
                });
                builder.setCancelable(false);
                builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        seasonTxt.setText(seasonName);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                break;
            case R.id.et_prodyear:
                // Opens on calendar3, which holds only the last chosen year. Today's month and day
                // are used the first time.
                dialog4 = new DatePickerDialog(
                        this,
                        dateListener3,
                        calendar3.get(Calendar.YEAR),
                        calendar3.get(Calendar.MONTH),
                        calendar3.get(Calendar.DAY_OF_MONTH));
                dialog4.show();
                // 隐藏年份选择中的月和日
                DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());
                if (dp != null) {
                    // Looks up the platform's internal "month" view ID at run time. If no such
                    // view is found, nothing is hidden and the full date picker stays visible.
                    View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
                    if (month != null) month.setVisibility(View.GONE);
                }
                // Searches the dialog again but looks up in dp from above, so both hides depend
                // on the same picker being found.
                if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView())!=null) {
                    View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                    if (day != null) day.setVisibility(View.GONE);
                }
                break;
            // Submit re-reads every view, so the text shown is what counts, not the fields set
            // earlier by pickers.
            case R.id.Btn_select_rank:
                summaryway = summerywayTxt.getText().toString().trim();
                sortway = sortTxt.getText().toString().trim();
                custname = custTxt.getText().toString().trim();
                housename = houseTxt.getText().toString().trim();
                providname = providTxt.getText().toString().trim();
                startTime = startTimeTxt.getText().toString().trim();
                endTime = endTimeTxt.getText().toString().trim();
                // A picked code no longer counts once its text is edited. For example, pick "A1"
                // (flag 2, wareid kept), then type "A2": flag drops to 1, and "A2" is sent as
                // wareno.
                if(flag==2 && !warenoTxt.getText().toString().trim().equals(wareno)) flag=1;
                wareno = warenoTxt.getText().toString().trim();
                brandname = brandTxt.getText().toString().trim();
                typename = typeTxt.getText().toString().trim();
                seasonName = seasonTxt.getText().toString().trim();
                prodyear = prodyearTxt.getText().toString().trim();
                String warename=wareNameTxt.getText().toString();
                if(summaryway == null){
                    Toast.makeText(this, "汇总方式不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(sortway == null){
                    Toast.makeText(this, "业务类型不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // If neither radio button is checked, sortType keeps its previous value, which
                // starts as "desc".
                if(aseRbt.isChecked()){
                    sortType = "asc";
                }else if(desRbt.isChecked()){
                    sortType = "desc";
                }
                try {
                    // Always carries the dates, "xsid" (the summary-way number), dateid and order.
                    // The remaining keys are added only when their filter is filled in.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("mindate", startTime);
                    jsonObject.put("maxdate", endTime);
                    jsonObject.put("xsid", summarywayNumber);
                    jsonObject.put("dateid", dateid);
                    jsonObject.put("order", sortType);
                    // Only one ware key is sent: "wareno" with the typed code when flag is 1, or
                    // "wareid" from the helper pick when flag is 2.
                    if(!TextUtils.isEmpty(wareno)) {
                        if(flag==1) {
                            jsonObject.put("wareno", wareno);
                        }else if(flag==2){
                            jsonObject.put("wareid", wareid);
                        }
                    }
                    if(!TextUtils.isEmpty(warename)){
                        jsonObject.put("warename",warename);
                    }
                    // Each ID is sent only when its visible name is non-empty. Erasing a name
                    // drops that filter even though the ID field still holds a value.
                    if(!TextUtils.isEmpty(brandname)){
                        jsonObject.put("brandid", brandid);
                    }
                    if(!TextUtils.isEmpty(custname)){
                        jsonObject.put("custid", custid);
                    }
                    if(!TextUtils.isEmpty(housename)){
                        jsonObject.put("houseid", houseid);
                    }
                    if(!TextUtils.isEmpty(providname)){
                        jsonObject.put("provid", provid);
                    }
                    if(!TextUtils.isEmpty(typename)){
                        jsonObject.put("typeid", typeid);
                    }
                    if(!TextUtils.isEmpty(seasonName)){
                        jsonObject.put("seasonname", seasonName);
                    }
                    if(!TextUtils.isEmpty(prodyear)){
                        jsonObject.put("prodyear", prodyear);
                    }
                    // The dates the user edited travel inside "json". "mindate"/"maxdate" on the
                    // intent are the values the screen was opened with.
                    intent = new Intent();
                    intent.putExtra("tag",tag);
                    intent.putExtra("flattag", "filter");
                    intent.putExtra("pagetag", pagetag);
                    intent.putExtra("dateid", dateid);
                    intent.putExtra("mindate", timee0);
                    intent.putExtra("maxdate", timee1);
                    intent.putExtra("json", jsonObject.toString());
                    //保存过滤条件
                    SharedPreferences.Editor et=sp.edit();
                    et.putString("TIME1", endTime);
                    et.putString("TIME0", startTime);
                    et.putString("CUSTNAME", custname);
                    et.putString("CUSTID", custid);
                    et.putString("HOUSENAME", housename);
                    et.putString("HOUSEID", houseid);
                    et.putString("summaryway", summaryway);
                    et.putString("sortway", sortway);
                    et.putInt("summarywayNumber",summarywayNumber);
                    et.putInt("sortNumber",sortNumber);
                    et.putString("PRONAME", providname);
                    et.putString("PROVID", provid);
                    et.putString("WARENAME2",wareNameTxt.getText().toString());
                    et.putString("BRANDNAME", brandname);
                    et.putString("BRANDID", brandid);
                    et.putString("WARENAME", wareno);
                    et.putString("WAREID", wareid);
                    et.putString("TYPENAME", typename);
                    et.putString("TYPEID", typeid);
                    et.putString("SEAONNAME", seasonName);
                    et.putString("PRODYEAR", prodyear);
                    // From now on initView restores these values instead of the defaults.
                    et.putBoolean("isFirstCome21",false);
                    // commit() writes synchronously, so the values are stored before finish() and
                    // before the caller reacts to the result.
                    et.commit();
                    // The caller gets result code 7. It reads "flattag" = "filter" and the JSON
                    // string from this intent.
                    setResult(7, intent);
                    tag++;
                    flag=1;
                    finish();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            // Resets the views, calendars, numbers and sort order to the same defaults a fresh
            // screen uses. It clears all saved keys, including "isFirstCome21", and the screen
            // stays open.
            case R.id.Btn_clear_rank:
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String str = df.format(new Date());
                startTimeTxt.setText(str);
                endTimeTxt.setText(str);
                custTxt.setText("");
                houseTxt.setText("");
                providTxt.setText("");
                calendar.setTime(new Date());
                calendar2.setTime(new Date());
                sortNumber=2;
                summarywayNumber=1;
                sortType="desc";
                summerywayTxt.setText("批发");
                sortTxt.setText("所有");
                warenoTxt.setText("");
                wareNameTxt.setText("");
                brandTxt.setText("");
                typeTxt.setText("");
                seasonTxt.setText("");
                prodyearTxt.setText("");
                flag=1;
                // This restores the descending choice to match the sortType reset just above.
                desRbt.setChecked(true);
                typeid=null;
                brandid=null;
                wareid=null;
                houseid=null;
                provid=null;
                sp.edit().clear().commit();
                break;
            // The supplier pick comes back with result code 32.
            case R.id.tv_provid:
                intent=new Intent();
                intent.setClass(this, ProvideHelpActivity.class);
                startActivityForResult(intent, 1);
                break;
            // The scanner answers with RESULT_OK and a "code" extra, which is then resolved on the
            // server.
            case R.id.ibtn_scan:
                intent=new Intent();
                intent.setClass(this, CaptureActivity.class);
                startActivityForResult(intent, 1);
                break;
            // The warehouse pick comes back with result code 4.
            case R.id.tv_house:
                intent=new Intent();
                intent.setClass(this, HouseHelpActivity.class);
                intent.putExtra("isVisible", false);
                startActivityForResult(intent, 1);
                break;
            case R.id.img_common_back_other:
                //删除SharedPreferences的数据
                sp.edit().clear().commit();
                onBackPressed();
                break;
            // The customer pick comes back with result code 31.
            case R.id.et_cust:
                intent=new Intent();
                intent.setClass(this, CustomerHelpActivity.class);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    /**日期选择*/
    private void datelistener(){
        /**日期选择*/
        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
                // 将选择的日期显示到 TextView 中
                startTimeTxt.setText(year+"-"+((mounth+1)>9?(mounth+1):("0"+(mounth+1)))
                        +"-"+(day>9?day:("0"+day)));
                // Saves the pick so the start-date dialog reopens on it.
                calendar.set(Calendar.YEAR,year);
                calendar.set(Calendar.MONTH,mounth);
                calendar.set(Calendar.DAY_OF_MONTH, day);
            }
        };
        /**截止日期*/
        dateListener2=new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
                // Formats the date exactly like the start-date handler and stores it in calendar2
                // for the end-date dialog.
                endTimeTxt.setText(year+"-"+((mounth+1)>9?(mounth+1):("0"+(mounth+1)))
                        +"-"+(day>9?day:("0"+day)));
                calendar2.set(Calendar.YEAR,year);
                calendar2.set(Calendar.MONTH,mounth);
                calendar2.set(Calendar.DAY_OF_MONTH, day);

            }
        }; dateListener3=new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Only the year is kept, because month and day are hidden from this picker.
                prodyearTxt.setText("" + year);
                calendar3.set(Calendar.YEAR,year);
            }
        };

    }

    //年份选择对话框，标题显示所选年份
    class CustomerDatePickerDialog extends DatePickerDialog {

        /**
         * A DatePickerDialog that, on every date change, sets dialog4's title (not its own) to the
         * year followed by 年.
         */
        public CustomerDatePickerDialog(Context context,
                                        OnDateSetListener callBack, int year, int monthOfYear,
                                        int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            // The superclass call is kept so the dialog's normal date tracking still runs before
            // the title is set.
            super.onDateChanged(view, year, month, day);

            dialog4.setTitle(year + "年");
        }
    }
     // 查找对话框中的DatePicker

    private DatePicker findDatePicker(ViewGroup group) {
        // Searches depth-first through the child views and returns the first DatePicker it meets.
        // It returns null when the group is null or holds no DatePicker.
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
     * 处理扫码及帮助界面返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode, since every launch used request code 1. RESULT_OK is the
        // scanner, 1 is a ware code, 32 a supplier, 4 a warehouse and 31 a customer. Any other
        // code is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode){
            case RESULT_OK:
                String code = data.getStringExtra("code");//获取条码
                // The lookup runs on a background thread and fills warenoTxt when the server
                // returns a single match.
                getWareInfoBarcode(code);
                break;
            case 1:
                WareCode warecode = (WareCode)data.getSerializableExtra("warecode");
                wareno = warecode.getWareno();
                wareid = warecode.getWareId();
                warenoTxt.setText(wareno);
                // Marks the ware to be submitted by this wareid, unless the code text is edited
                // before submit.
                flag=2;
                break;
            case 32:
                //供应商返回
                Provide provide=(Provide) data.getSerializableExtra("provide");
                provid= provide.getProvid();
                providname = provide.getProvname();
                providTxt.setText(providname);
                break;
            case 4:
                WareHouse store=(WareHouse) data.getSerializableExtra("store");
                houseid = store.getHouseid();
                housename = store.getHousename();
                houseTxt.setText(housename);
                break;
            case 31:
                Customer cust = (Customer) data.getSerializableExtra("customer");
                custname = cust.getCustname();
                custid = cust.getCustid();
                custTxt.setText(custname);
                break;
            default:
                break;
        }
    }

    /**
     * Brand and ware-type picks arrive as broadcasts. The registration here is paired with
     * unregisterReceiver in onDestroy.
     */
    public void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_modibrandName");
        filter.addAction("action_modiWareType");
        registerReceiver(MReceiver, filter);
    }
    /**
     * Updates the brand or type ID and name from the extras of the broadcast.
     */
    private BroadcastReceiver MReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //品牌
            if (action.equals("action_modibrandName")) {
                Brand brand = (Brand)intent.getSerializableExtra("brand");
                brandid = brand.getBrandId();
                brandname = brand.getBrandName();
                brandTxt.setText(brandname);
            }else if (action.equals("action_modiWareType")){
                //获取到商品类别信息
                WareType waretype=(WareType) intent.getSerializableExtra("wareType");
                //获取到商品的全称
                String fullname=intent.getStringExtra("fullname");
                // typename keeps the short name, but the view shows the full name. Submit re-reads
                // typeTxt, so the full name is what gets saved as "TYPENAME".
                typeid = waretype.getTypeId();
                typename = waretype.getTypeName();
                typeTxt.setText(fullname);
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration done in onCreate, so the receiver stops getting picks after this
        // screen is gone.
        unregisterReceiver(MReceiver);
    }

    /**
     * Asks the server action "getwarebarcodebyno" for the ware ID and code of a barcode, off the
     * UI thread. Every view update is posted back to the UI thread.
     */
    private void getWareInfoBarcode(final String barcode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Called from the worker thread, so the show request is queued on the UI thread
                // before the dismiss request queued in finally. The loading dialog therefore
                // appears before it is dismissed.
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("barcode", barcode);
                    jsonObject.put("fieldlist","a.wareid,b.wareno");
                    String response = HttpUtils.doPost("getwarebarcodebyno", jsonObject, 0);
                    JSONObject json = new JSONObject(response);
                    // A "syserror" key means the server refused the request, and its text is shown
                    // in a prompt dialog.
                    if (json.has("syserror")) {
                        //显示服务器返回的错误
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowDialog.showPromptDialog(SaleConsolingFilterActivity.this,"", "", syserror);
                            }
                        });
                    } else {
                        // Only exactly one match fills the field. Zero matches, or several, show
                        // the "no such barcode" toast.
                        if (json.getInt("total") == 1) {//如果查询到一条，则获取商品资料
                            JSONObject obj = json.getJSONArray("rows").getJSONObject(0);
                            // flag is left as it is, so a scanned ware is submitted by its wareno
                            // text unless flag was already 2 for that code.
                            wareid = obj.getString("WAREID");
                            // This local variable shadows the field wareno, so only the text view
                            // is updated here. The field picks up the code at submit.
                            final String wareno = obj.getString("WARENO");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    warenoTxt.setText(wareno);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "无此条码记录", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Runs on success and on failure alike, so the loading dialog never stays up
                    // after the lookup ends.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Makes the loading dialog the first time and reuses it later, showing it only if it is not
     * already visible.
     */
    private void showProgressBar(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(dialog==null){
                    dialog = LoadingDialog.getLoadingDialog(SaleConsolingFilterActivity.this);
                    dialog.show();
                }else{
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }
}
