/*
 * Collects filter conditions for a list of records (date range, outgoing store, incoming store,
 * article and state) and hands them back to the screen that opened it. On creation it restores the
 * last saved conditions from the "allotinhFilter" preferences, wires the listeners, and starts a
 * background request for the server date, which fills the date fields when no start date was
 * saved. The store and article pickers are separate activities whose answers arrive in
 * onActivityResult and set the id fields; typing in the article box drops the stored ware id
 * unless the tag flag marks the change as coming from a picker. The query button packs the
 * conditions into key/value pairs, returns them with result code 3, saves them to preferences and
 * closes, while the clear button empties both the preferences and the form.
 */
package com.calsatro.skydstore.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Passing this to setOnClickListener and addTextChangedListener means BaseActivity supplies the
 * click and text-watcher roles; only the radio-group listener is declared here.
 */
public class AllotinhFilterActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener {
    private TextView tv_title, tv_shopdiaochu, tv_shopdiaoru, tv_startDate,
            tv_endDate;
    private ImageButton imgBtn_back, imgBtn_warehelp;
    /**
     * Holds the last query's conditions under the keys startdate, enddate, wareid, wareno,
     * fromhouseid, fromhousename, houseid, housename and statetag; read in initView, written by
     * the query button, emptied by the clear button.
     */
    private SharedPreferences sp;
    private Button btn_chaxun, btn_clear;
    private RelativeLayout re_shopdiaochu, re_shopdiaoru;
    private EditText et_shangpin;
    /**
     * Shared by both date fields, so after either field is parsed, the other picker opens on that
     * date when its own text is empty.
     */
    private Calendar calendar;
    private DatePickerDialog dialog;
    /**
     * Loading dialog created on the UI thread by showProgressBar and dismissed in onPostExecute.
     */
    private Dialog dialog2;
    /**
     * The ids are kept apart from the text on screen, because the views show only the number or
     * name while the query needs the id.
     */
    private String wareid;//商品id
    private String fromhouseid;//调出店铺id
    private String houseid;//调入店铺id
    /**
     * Empty string when the server date could not be fetched; the clear button writes this value
     * into both date fields.
     */
    private String serverDate;
    /**
     * Start date restored from preferences; MyTask overwrites the date fields only when this is
     * empty, so a saved range wins over the server date.
     */
    private String startDate;
    private RadioGroup rdg;
    private int statetag;//单据的状态 0表示未提交 1表示已提交 2表示全部
    /**
     * Set to 1 only between a picker result and the next afterTextChanged, which resets it to 0.
     */
    private int tag;//区分是手输还是后台传回来的


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allotouth_filter);
        // Runs before setListener, so restoring the saved article number does not reach
        // afterTextChanged and wipe the restored wareid, and rdg.check does not reach
        // onCheckedChanged.
        initView();
        setListener();
        // Builds the two date listeners that the date-field clicks hand to DatePickerDialog.
        getDatePickerlistener();
        // Fetches the server date on a worker thread; the result reaches the date fields later
        // through onPostExecute.
        MyTask task = new MyTask();
        task.execute();
    }

    private void initView() {
        calendar = Calendar.getInstance();
        tv_title = (TextView) findViewById(R.id.tv_common_title_other);
        tv_title.setText("筛选条件");
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
        tv_shopdiaochu = (TextView) findViewById(R.id.tv_allotouth_filter_shopName);
        tv_shopdiaoru = (TextView) findViewById(R.id.tv_allotouth_filter_provideName);
        imgBtn_warehelp = (ImageButton) findViewById(R.id.img_allotouth_filter_huohao);
        tv_startDate = (TextView) findViewById(R.id.tv_allotouth_filter_startDate);
        tv_endDate = (TextView) findViewById(R.id.tv_allotouth_filter_endDate);
        et_shangpin = (EditText) findViewById(R.id.et_allotouth_filter_huohao);
        re_shopdiaochu = (RelativeLayout) findViewById(R.id.re_filter_shop_diaochu);
        re_shopdiaoru = (RelativeLayout) findViewById(R.id.re_filter_shop_diaoru);
        btn_chaxun = (Button) findViewById(R.id.btn_allotouth_filter_chaxun);
        btn_clear = (Button) findViewById(R.id.btn_allotouth_filter_clear);
        rdg = (RadioGroup) findViewById(R.id.rdg_filter);

        sp = getSharedPreferences("allotinhFilter", Context.MODE_PRIVATE);
        //获取起始日期 结束日期
        startDate = sp.getString("startdate", "");
        String endDate = sp.getString("enddate", "");
        //获取商品货号和商品id
        wareid = sp.getString("wareid", "");
        String wareno = sp.getString("wareno", "");
        //获取调出、调入的店铺和id
        fromhouseid = sp.getString("fromhouseid", "");
        houseid = sp.getString("houseid", "");
        String fromhousename = sp.getString("fromhousename", "");
        String housename = sp.getString("housename", "");
        // Defaults to 2 (all states) when nothing was saved.
        statetag = sp.getInt("statetag", 2);

        tv_startDate.setText(startDate);
        tv_endDate.setText(endDate);
        tv_shopdiaochu.setText(fromhousename);
        tv_shopdiaoru.setText(housename);
        et_shangpin.setText(wareno);
        // Reflects the restored state in the radio group; any value other than 0 or 1 selects the
        // all button.
        if (statetag == 0) {
            rdg.check(R.id.rbt_filter_uncommit);
        } else if (statetag == 1) {
            rdg.check(R.id.rbt_filter_committed);
        } else {
            rdg.check(R.id.rbt_filter_all);
        }
    }

    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        imgBtn_warehelp.setOnClickListener(this);
        re_shopdiaochu.setOnClickListener(this);
        re_shopdiaoru.setOnClickListener(this);
        btn_chaxun.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        tv_startDate.setOnClickListener(this);
        tv_endDate.setOnClickListener(this);
        et_shangpin.addTextChangedListener(this);
        rdg.setOnCheckedChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_allotouth_filter_startDate:
                String startDateText = tv_startDate.getText().toString();
                if (TextUtils.isEmpty(startDateText)) {
                    // Setting the calendar to its own fields changes nothing, so the picker opens
                    // on whatever the shared calendar already holds.
                    calendar.set(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    // The text is read as year-month-day; Calendar months start at 0, so a month
                    // field of 5 is set as 4.
                    String[] startTimeAry = startDateText.split("\\-");
                    int year = Integer.parseInt(startTimeAry[0]);
                    int month = Integer.parseInt(startTimeAry[1]);
                    int day = Integer.parseInt(startTimeAry[2]);
                    calendar.set(year, month - 1, day);
                }

                // dateListener1 writes the chosen date back into the start field only.
                dialog = new DatePickerDialog(this, dateListener1,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();

                break;
            case R.id.tv_allotouth_filter_endDate:
                String endDateText = tv_endDate.getText().toString();
                if (TextUtils.isEmpty(endDateText)) {
                    calendar.set(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    String[] startTimeAry = endDateText.split("\\-");
                    int year = Integer.parseInt(startTimeAry[0]);

                    int month = Integer.parseInt(startTimeAry[1]);
                    int day = Integer.parseInt(startTimeAry[2]);
                    calendar.set(year, month - 1, day);
                }
                dialog = new DatePickerDialog(this, dateListener2,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            case R.id.re_filter_shop_diaochu:
                // All helper screens are started with request code 0, so onActivityResult tells
                // their answers apart by result code alone.
                Intent outIntent = new Intent(this, HouseHelpActivity.class);
                outIntent.putExtra("shopflag", 1);// 1代表调出仓库

                outIntent.putExtra("isVisible", false);
                startActivityForResult(outIntent, 0);
                break;
            case R.id.re_filter_shop_diaoru:
                Intent inIntent = new Intent(this, HouseHelpActivity.class);
                inIntent.putExtra("shopflag", 2);// 2代表调入仓库
                inIntent.putExtra("isVisible", false);
                startActivityForResult(inIntent, 0);
                break;
            case R.id.img_allotouth_filter_huohao:
                String wareNoText = et_shangpin.getText().toString();
                Intent wareIntent = new Intent(this, WarecodeHelpActivity.class);
                // The typed text goes to the helper as its starting search value.
                wareIntent.putExtra("wareno", wareNoText);
                wareIntent.putExtra("isVisible", false);
                startActivityForResult(wareIntent, 0);
                break;
            case R.id.btn_allotouth_filter_chaxun:
                // 点击查询之后，将筛选条件作为结果传回上一界面
                String startDate = tv_startDate.getText().toString();
                String endDate = tv_endDate.getText().toString();
                String fromhousename = tv_shopdiaochu.getText()
                        .toString();
                String housename = tv_shopdiaoru.getText().toString();
                String wareno = et_shangpin.getText().toString();

                // mindate and maxdate are always sent, even as empty strings; the other keys are
                // added only when they have a value.
                List<String[]> listFiter = new ArrayList<String[]>();
                listFiter.add(new String[]{"mindate", startDate});
                listFiter.add(new String[]{"maxdate", endDate});
                // Whether a store is sent depends on its displayed name, while the value sent is
                // the stored id.
                if (!TextUtils.isEmpty(housename)) {
                    listFiter.add(new String[]{"houseid", houseid});
                }
                if (!TextUtils.isEmpty(fromhousename)) {
                    listFiter.add(new String[]{"fromhouseid", fromhouseid});
                }
                // Gated on the id itself, so a typed article number with no picker id sends only
                // wareno.
                if (!TextUtils.isEmpty(wareid)) {
                    listFiter.add(new String[]{"wareid", wareid});
                }
                if (!TextUtils.isEmpty(wareno)) {
                    listFiter.add(new String[]{"wareno", wareno});
                }

                Intent resultIntent = new Intent();
                resultIntent.putExtra("listFilter", (Serializable) listFiter);
                resultIntent.putExtra("statetag", statetag);
                // The calling screen receives result code 3 with the pair list and the state flag
                // as extras.
                setResult(3, resultIntent);
                //将数据存入共享参数
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("startdate", startDate);
                editor.putString("enddate", endDate);

                editor.putString("fromhouseid", fromhouseid);
                editor.putString("fromhousename", fromhousename);

                editor.putString("houseid", houseid);
                editor.putString("housename", housename);

                editor.putString("wareid", wareid);
                editor.putString("wareno", wareno);

                editor.putInt("statetag", statetag);
                // commit writes synchronously, so the saved conditions are in place before finish
                // closes the screen.
                editor.commit();
                finish();// 关闭当前页面
                break;

            case R.id.btn_allotouth_filter_clear:
                houseid = null;
                wareid = null;
                fromhouseid = null;

                // Clearing every key also drops statetag, so the next opening defaults to 2.
                sp.edit().clear().commit();
                // Uses the fetched server date, or an empty string if that request failed.
                tv_startDate.setText(serverDate);
                tv_endDate.setText(serverDate);
                tv_shopdiaochu.setText("");
                tv_shopdiaoru.setText("");
                // Emptying the box reaches afterTextChanged with tag 0, which sets wareid to an
                // empty string.
                et_shangpin.setText("");
                // Selecting the all button calls onCheckedChanged, which sets statetag to 2.
                rdg.check(R.id.rbt_filter_all);
                break;

            case R.id.img_common_back_other:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * 单选框状态监听
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the three radio buttons to statetag 0, 1 and 2; other ids leave it unchanged.
        switch (checkedId) {
            case R.id.rbt_filter_uncommit:
                statetag = 0;
                break;
            case R.id.rbt_filter_committed:
                statetag = 1;
                break;
            case R.id.rbt_filter_all:
                statetag = 2;
                break;
            default:
                break;
        }
    }


    /**
     * afterTextChanged 区分是后台传回的的数据 还是自己手打的数据
     * 如果是自己打的数据ID清空
     */
    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // A picker result sets tag to 1 before calling setText, so that change keeps wareid and
        // resets tag; any later edit arrives with tag 0 and empties wareid, since the typed number
        // may no longer match the picked id.
        if (tag == 0) {
            wareid = "";
        } else {
            tag = 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; 1 comes from the article picker, 4 and 8 from the store
        // picker for the outgoing and incoming store.
        switch (resultCode) {
            case 1:
                // 获取传回的数据
                tag = 1;
                WareCode warecode = (WareCode) data
                        .getSerializableExtra("warecode");
                et_shangpin.setText(warecode.getWareno());
                wareid = warecode.getWareId();
                break;

            case 4:// 调出的店铺
                WareHouse store = (WareHouse) data
                        .getSerializableExtra("store");
                String housename = store.getHousename();
                tv_shopdiaochu.setText(housename);
                fromhouseid = store.getHouseid();
                // The name is shown even when the id is empty, so the user is asked to pick again.
                if (TextUtils.isEmpty(fromhouseid)) {
                    Toast.makeText(this, "获取调出店铺失败,请重新选择店铺", Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case 8: // 调入的店铺
                WareHouse stores = (WareHouse) data
                        .getSerializableExtra("store");
                String tohousename = stores.getHousename();
                tv_shopdiaoru.setText(tohousename);
                houseid = stores.getHouseid();
                if (TextUtils.isEmpty(houseid)) {
                    Toast.makeText(this, "获取调入店铺失败,请重新选择店铺", Toast.LENGTH_SHORT)
                            .show();
                }
                break;

        }
    }

    public void showProgressBar() {
        // Called from doInBackground on a worker thread, so creating and showing the dialog is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog2 = LoadingDialog
                        .getLoadingDialog(AllotinhFilterActivity.this);
                dialog2.show();
            }
        });

    }

    /**
     * 异步任务获取服务器时间
     */
    class MyTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The posted show may run after this check, in which case this dismiss does not
            // happen.
            if (dialog2 != null && dialog2.isShowing()) {
                dialog2.dismiss();
                dialog2 = null;
            }
            // A null result means the fetch failed; serverDate becomes empty and the date fields
            // keep their restored text.
            if (result == null) {
                serverDate = "";
            } else {
                serverDate = result;
                if (TextUtils.isEmpty(startDate)) {
                    tv_startDate.setText(result);
                    tv_endDate.setText(result);
                }

            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the worker thread; the dialog itself is posted to the UI thread.
            showProgressBar();
            String url = Constants.HOST_NEW_JAVA + "action=serverdate";
            try {
                URI uri = URI.create(url);
                String jsonStr = HttpUtils.get(uri);
                JSONObject jsonObject = new JSONObject(jsonStr);
                // getString throws when SERVERDATE is missing, which lands in the catch and shows
                // the network message instead.
                String serverDate = jsonObject.getString("SERVERDATE");
                if (!TextUtils.isEmpty(serverDate)) {
                    return serverDate;
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "获取服务器时间出现问题",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Reached both when the date is empty and when any step threw; onPostExecute treats
            // null as failure.
            return null;
        }
    }

    /**
     * 日期选择器的监听
     */
    private DatePickerDialog.OnDateSetListener dateListener1, dateListener2;


    /**
     * Both listeners format the date as year-month-day with a two-digit month and day, matching
     * the split on "-" when a field is opened again.
     */
    private void getDatePickerlistener() {
        dateListener1 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months start at 0, so monthOfYear 2 becomes 3 and is padded to "03",
                // while 9 becomes 10 and stays "10"; a day of 7 becomes "07".
                tv_startDate.setText(new StringBuilder().append(year)
                        .append("-")
                        .append(monthOfYear + 1 > 9 ? monthOfYear + 1 : "0"
                                + (monthOfYear + 1))
                        .append("-").append(
                                dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth));
            }
        };

        dateListener2 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Same formatting as the start listener, written into the end field.
                tv_endDate.setText(new StringBuilder().append(year)
                        .append("-")
                        .append(monthOfYear + 1 > 9 ? monthOfYear + 1 : "0"
                                + (monthOfYear + 1))
                        .append("-").append(
                                dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth));
            }
        };
    }


}
