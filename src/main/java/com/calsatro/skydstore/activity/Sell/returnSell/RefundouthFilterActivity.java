/*
 * Collects filter criteria for a document list and returns them to the screen that started it.
 * Fields are restored from the "refundouthFilter" preferences at start, and the picker screens
 * fill in names and ids through onActivityResult. The query button packs the non-empty criteria
 * into a list of key/value pairs, returns them with result code 3 and saves them back. A
 * background task fetches the server date, which fills both date fields when no start date was
 * saved and is reused by the clear button. The id fields and the tag flag are shared by the picker
 * results, the text watcher and the query button.
 */
package com.calsatro.skydstore.activity.Sell.returnSell;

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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.DepartMentHelpActivity;
import com.calsatro.skydstore.activity.EmplhelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.domain.Salecode;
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
 * Acts as its own radio-group listener. The setOnClickListener(this) and
 * addTextChangedListener(this) calls compile only because BaseActivity supplies click and
 * text-watcher callbacks, which this class overrides.
 */
public class RefundouthFilterActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener {
    private TextView tv_title, tv_shop, tv_cust, tv_startDate, tv_endDate;
    private EditText et_handno, et_shangpin, et_remark;
    private ImageButton imgBtn_back, imgBtn_warehelp;
    private RelativeLayout re_shop, re_cust, rlyt_saleman, rlyt_department;
    private LinearLayout llyt_remark;
    private Button btn_chaxun, btn_clear;
    private RadioGroup rdg;
    private Calendar calendar;
    private TextView tv_saleman, tv_depart;
    private DatePickerDialog dialog;
    private DatePickerDialog.OnDateSetListener dateListener1,dateListener2;
    /**
     * statetag holds the state radio choice (0, 1 or 2, where 2 is the all button) and is both
     * returned and saved. tag is set to 1 just before the article picker writes into the article
     * field, so that one text change does not clear wareid.
     */
    private int statetag,tag;
    /**
     * These are ids chosen through the picker screens. The display text beside each id decides
     * whether that id is sent, so an id and its text must change together. startDate keeps the
     * saved start date so the server-date task can tell whether to overwrite the date fields.
     */
    private String accid, houseid = "", wareid = "", custid = "", departid, salemanid,
            startDate, serverDate;
    private SharedPreferences sp;
    private static final int RESULTCODE_DEPARTMENT = 7;// 返回结果
    /**
     * Loading dialog shown while the server date is fetched; onPostExecute dismisses it.
     */
    private Dialog dialog2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wareouth_filter);
        initView();
        // Listeners are attached only after initView has filled the fields from preferences, so
        // restoring the saved article number does not fire afterTextChanged and wipe the saved
        // wareid.
        setListener();
        getDatePickerlistener();
        // Fetches the server date in the background; its result touches the date fields only if no
        // start date was saved.
        new MyTask().execute();
    }


    private void initView() {
        calendar = Calendar.getInstance();
        accid = getIntent().getStringExtra("accid");
        tv_title = (TextView) findViewById(R.id.tv_common_title_other);
        tv_title.setText("筛选条件");
        tv_shop = (TextView) findViewById(R.id.tv_wareouth_filter_shopName);
        tv_cust = (TextView) findViewById(R.id.tv_wareouth_filter_provideName);
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
        imgBtn_warehelp = (ImageButton) findViewById(R.id.img_wareouth_filter_huohao);
        tv_startDate = (TextView) findViewById(R.id.tv_wareouth_filter_startDate);
        tv_endDate = (TextView) findViewById(R.id.tv_wareouth_filter_endDate);
        et_handno = (EditText) findViewById(R.id.et_wareouth_filter_zibianhao);
        et_shangpin = (EditText) findViewById(R.id.et_wareouth_filter_huohao);
        re_shop = (RelativeLayout) findViewById(R.id.re_wareouth_filter_house);
        re_cust = (RelativeLayout) findViewById(R.id.re_wareouth_filter_cust);
        btn_chaxun = (Button) findViewById(R.id.btn_wareouthfilter_chaxun);
        btn_clear = (Button) findViewById(R.id.btn_wareouthfilter_clear);
        llyt_remark = (LinearLayout) findViewById(R.id.llyt_wareouth_filter_remark);
        rlyt_saleman=(RelativeLayout) findViewById(R.id.re_wareouth_filter_saleman);
        et_remark = (EditText) findViewById(R.id.et_wareouth_filter_remark);
        tv_saleman = (TextView) findViewById(R.id.tv_wareouth_filter_saleman);
        // Shows the salesman, remark and department rows, whose values take part in the query
        // built below.
        rlyt_saleman.setVisibility(View.VISIBLE);
        llyt_remark.setVisibility(View.VISIBLE);
        rlyt_department=(RelativeLayout) findViewById(R.id.re_wareouth_filter_department);
        tv_depart=(TextView) findViewById(R.id.tv_wareouth_filter_department);
        rlyt_department.setVisibility(View.VISIBLE);
        rdg =(RadioGroup) findViewById(R.id.rdg_filter);
        // 获取一次本地数据
        sp = getSharedPreferences("refundouthFilter", Context.MODE_PRIVATE);
        // Every key defaults to an empty string, so a first run shows blank fields and empty ids;
        // these are the same keys the query button writes.
        startDate = sp.getString("startdate", "");
        String endDate = sp.getString("enddate", "");
        String handno = sp.getString("handno", "");
        String wareno = sp.getString("wareno", "");
        wareid = sp.getString("wareid", "");
        custid = sp.getString("custid", "");
        houseid = sp.getString("houseid", "");
        String housename = sp.getString("housename", "");
        String custname = sp.getString("custname", "");
        String remark = sp.getString("remark", "");
        salemanid = sp.getString("salemanid", "");
        String saleman = sp.getString("saleman", "");
        departid = sp.getString("departid", "");
        String department = sp.getString("department", "");
        // statetag defaults to 2, which selects the all button below; any value other than 0 or 1
        // is also shown as all.
        statetag=sp.getInt("statetag",2);
        tv_startDate.setText(startDate);
        tv_endDate.setText(endDate);
        tv_shop.setText(housename);
        tv_cust.setText(custname);
        et_handno.setText(handno);
        et_shangpin.setText(wareno);
        et_remark.setText(remark);
        tv_saleman.setText(saleman);
        tv_depart.setText(department);
        if (statetag==0){
            rdg.check(R.id.rbt_filter_uncommit);
        }else if(statetag==1){
            rdg.check(R.id.rbt_filter_committed);
        }else {
            rdg.check(R.id.rbt_filter_all);
        }
    }

    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        imgBtn_warehelp.setOnClickListener(this);
        re_shop.setOnClickListener(this);
        re_cust.setOnClickListener(this);
        btn_chaxun.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        tv_startDate.setOnClickListener(this);
        tv_endDate.setOnClickListener(this);
        et_shangpin.addTextChangedListener(this);
        rlyt_saleman.setOnClickListener(this);
        rlyt_department.setOnClickListener(this);
        rdg.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both date cases reuse the shared calendar and dialog fields. The picker opens on the
        // date already shown, or on whatever the calendar holds when the field is empty.
        switch (v.getId()) {
            case R.id.img_common_back_other:
                // 返回按钮
                this.onBackPressed();
                break;
            case R.id.tv_wareouth_filter_startDate:// 开始时间
                String startDate = tv_startDate.getText().toString();
                if (TextUtils.isEmpty(startDate)) {
                    // Setting the calendar to its own fields leaves it unchanged, so an empty
                    // field opens the picker on the last date the calendar held. That is the
                    // current date until a non-empty field has been parsed.
                    calendar.set(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    // Expects the yyyy-MM-dd text written by the date listeners or the server. A
                    // month part of 3 becomes calendar month 2, because Calendar months start at
                    // 0.
                    String[] s = startDate.split("\\-");
                    int year = Integer.parseInt(s[0]);
                    int month = Integer.parseInt(s[1]);
                    int day = Integer.parseInt(s[2]);
                    calendar.set(year, month - 1, day);
                }
                // The shared dialog field is replaced on each click; dateListener1 writes the
                // chosen date back to the start field.
                dialog = new DatePickerDialog(this, dateListener1,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();

            break;
            case R.id.tv_wareouth_filter_endDate:// 结束时间
                String endDate = tv_endDate.getText().toString();
                if (TextUtils.isEmpty(endDate)) {
                    calendar.set(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    String[] s = endDate.split("\\-");
                    int year = Integer.parseInt(s[0]);
                    int month = Integer.parseInt(s[1]);
                    int day = Integer.parseInt(s[2]);
                    calendar.set(year, month - 1, day);
                }
                // dateListener2 writes to the end date field; the rest mirrors the start date
                // case.
                dialog = new DatePickerDialog(this, dateListener2,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
               break;
            // Every picker screen is started with request code 0; onActivityResult tells their
            // answers apart by result code instead.
            case R.id.re_wareouth_filter_house:
                Intent houseIntent = new Intent(this, HouseHelpActivity.class);
                houseIntent.putExtra("qxfs", 3);
                houseIntent.putExtra("accid", accid);
                startActivityForResult(houseIntent, 0);

                break;
            case R.id.re_wareouth_filter_cust:
                Intent custIntent = new Intent(this, CustomerHelpActivity.class);
                custIntent.putExtra("accid", accid);
                custIntent.putExtra("isVisible", true);
                startActivityForResult(custIntent, 0);
                break;
            case R.id.img_wareouth_filter_huohao:
                // Passes the typed article number so the picker can start from it.
                String wareNo = et_shangpin.getText().toString();
                Intent wareIntent = new Intent(this, WarecodeHelpActivity.class);
                wareIntent.putExtra("wareno", wareNo);
                startActivityForResult(wareIntent, 0);
                break;
            case R.id.re_wareouth_filter_saleman:// 经手人选择
                Intent salemanIntent = new Intent(this, EmplhelpActivity.class);
                startActivityForResult(salemanIntent, 0);
                break;
            case R.id.re_wareouth_filter_department:// 部门选择帮助
                Intent departIntent = new Intent(this,
                        DepartMentHelpActivity.class);
                startActivityForResult(departIntent, 0);
                break;
            case R.id.btn_wareouthfilter_chaxun:
                // Reads the displayed views, not the ids, so a name shown from a picker is what
                // allows its id to be sent.
                String startDate1 = tv_startDate.getText().toString();
                String endDate1 = tv_endDate.getText().toString();
                String handno = et_handno.getText().toString();
                String housename = tv_shop.getText().toString();
                String custname = tv_cust.getText().toString();
                String wareno = et_shangpin.getText().toString();
                String remark=et_remark.getText().toString();
                String saleman=tv_saleman.getText().toString();
                String department=tv_depart.getText().toString();
                List<String[]> listFiter = new ArrayList<String[]>();
                // Both date bounds are always sent, even when a field is empty; every other
                // criterion is added only when its displayed text is non-empty.
                listFiter.add(new String[]{"mindate", startDate1});
                listFiter.add(new String[]{"maxdate", endDate1});
                if (!TextUtils.isEmpty(housename)) {
                    listFiter.add(new String[]{"houseid", houseid});
                }
                if (!TextUtils.isEmpty(custname)) {
                    listFiter.add(new String[]{"custid", custid});
                }
                if (!TextUtils.isEmpty(handno)) {
                    listFiter.add(new String[]{"handno", handno});
                }
                // wareid and wareno are sent independently. A picked article sends both, while a
                // hand-typed number sends only wareno, because afterTextChanged cleared wareid.
                if (!TextUtils.isEmpty(wareid)) {
                    listFiter.add(new String[]{"wareid", wareid});
                }
                if (!TextUtils.isEmpty(wareno)) {
                    listFiter.add(new String[]{"wareno", wareno});
                }
                if (!TextUtils.isEmpty(remark)) {
                    listFiter.add(new String[]{"remark",remark});
                }
                if (!TextUtils.isEmpty(saleman)) {
                    listFiter.add(new String[]{"salemanid",salemanid});
                }
                if (!TextUtils.isEmpty(department)) {
                    listFiter.add(new String[]{"dptid",departid});
                }

                // The list of two-element arrays goes out as a Serializable extra; result code 3
                // and the statetag extra are what the caller receives.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("listFilter", (Serializable) listFiter);
                resultIntent.putExtra("statetag",statetag);
                setResult(3, resultIntent);
                // Saves the same values under the keys initView reads, so reopening the screen
                // shows the last query. commit writes synchronously before finish closes the
                // screen.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("startdate", startDate1);
                editor.putString("enddate", endDate1);
                editor.putString("houseid", houseid);
                editor.putString("custid", custid);
                editor.putString("housename", housename);
                editor.putString("custname", custname);
                editor.putString("handno", handno);
                editor.putString("wareid", wareid);
                editor.putString("wareno", wareno);
                editor.putString("remark",remark);
                editor.putString("salemanid",salemanid);
                editor.putString("saleman",saleman);
                editor.putString("departid",departid);
                editor.putString("department",department);
                editor.putInt("statetag",statetag);
                editor.commit();
                finish();
                break;
            case R.id.btn_wareouthfilter_clear:
                // Clearing empties the ids and every field and wipes all saved preferences. It
                // also resets both dates to the server date fetched at start.
                houseid = null;
                wareid = null;
                custid = null;
                salemanid=null;
                departid=null;
                 tv_depart.setText("");
                 et_remark.setText("");
                 tv_saleman.setText("");
                 sp.edit().clear().commit();
                tv_startDate.setText(serverDate);
                tv_endDate.setText(serverDate);
                tv_shop.setText("");
                tv_cust.setText("");
                et_handno.setText("");
                et_shangpin.setText("");
                // If the checked button changes, onCheckedChanged sets statetag back to 2.
                rdg.check(R.id.rbt_filter_all);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the state buttons to the code that is returned and saved: uncommit is 0, committed
        // is 1 and all is 2. Other ids leave statetag unchanged.
        switch (checkedId) {
            case R.id.rbt_filter_uncommit:
                statetag=0;
                break;
            case R.id.rbt_filter_committed:
                statetag=1;
                break;
            case R.id.rbt_filter_all:
                statetag=2;
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // 手动修改货号时清除已选商品id
        if (tag == 0) {
            wareid = "";
        } else {
            tag = 0;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code each help screen returns, not on the request code. A
        // result code with no case, such as the one from a plain back press, is ignored.
        switch (resultCode) {
            case 31:// 客户返回
                Customer cust = (Customer) data.getSerializableExtra("customer");
                 tv_cust.setText(cust.getCustname());
                 custid = cust.getCustid();
                break;
            case 4:// 仓库返回
                WareHouse store = (WareHouse) data.getSerializableExtra("store");
                 tv_shop.setText(store.getHousename());
                 houseid = store.getHouseid();
                break;
            case 1:
                // Set before setText so the afterTextChanged call this causes resets the flag
                // instead of clearing wareid; wareid is then assigned from the picked article two
                // lines down.
                tag = 1;
                WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
                 et_shangpin.setText(warecode.getWareno());
                wareid = warecode.getWareId();
                break;
            case 3:
                // 员工
                Employe emp = (Employe) data.getSerializableExtra("empl");
                tv_saleman.setText(emp.getEp_Name());
                salemanid = emp.getEp_Id();
                break;
            case RESULTCODE_DEPARTMENT:
                // 部门
                Salecode mSalecode = (Salecode) data.getSerializableExtra("depart");
                String depart = mSalecode.getSalename();
                tv_depart.setText(depart);
                departid = mSalecode.getSaleid();
                break;
        }
    }

    /**
     * 显示进度条
     */
    public void showProgressBar() {
        // Called from doInBackground, so the dialog is created and shown by posting to the UI
        // thread. It is kept in dialog2 for onPostExecute to dismiss.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog2 = LoadingDialog
                        .getLoadingDialog(RefundouthFilterActivity.this);
                dialog2.show();
            }
        });
    }

    private void getDatePickerlistener() {
        dateListener1=new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month,
                                  int dayOfMonth) {
                // Builds yyyy-MM-dd with zero padding. DatePicker months start at 0, so month 0
                // with day 7 gives "-01-07" after the year, while month 11 gives "12".
                tv_startDate.setText(year + "-"
                        + (month + 1 > 9 ? (month + 1) : ("0" + (month + 1) ))
                        + "-"
                        + (dayOfMonth > 9 ? dayOfMonth
                        : ("0" + dayOfMonth)));
            }
        };
        dateListener2=new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month,
                                  int dayOfMonth) {
                // Same format as the start date listener, written to the end date field.
                tv_endDate.setText(year + "-"
                        + (month + 1 > 9 ? (month + 1) : ("0" + (month + 1) ))
                        + "-"
                        + (dayOfMonth > 9 ? dayOfMonth
                        : ("0" + dayOfMonth)));
            }
        };
    }
    /**
     * Fetches the server date off the UI thread and applies it in onPostExecute on the UI thread.
     */
    class MyTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed and cleared whether or not a date came back.
            if (dialog2 != null && dialog2.isShowing()) {
                dialog2.dismiss();
                dialog2 = null;
            }
            // A null result leaves serverDate empty, so clearing then blanks both dates. When a
            // start date was saved, the restored dates stay on screen, but serverDate is still
            // kept for the clear button.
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
            showProgressBar();
            // Requests the server date and reads its SERVERDATE field. A missing field or an
            // unparsable reply throws, and the catch block handles it.
            String url = Constants.HOST_NEW_JAVA + "action=serverdate";
            try {
                URI uri = URI.create(url);
                String response = HttpUtils.get(uri);
                JSONObject jsonObject = new JSONObject(response);
                String dateString = jsonObject.getString("SERVERDATE");
                if (!TextUtils.isEmpty(dateString)) {
                    return dateString;
                } else {
                    // An empty date shows a toast on the UI thread and returns null, leaving the
                    // date fields as they were restored.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "获取服务器时间出现问题", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a malformed reply, is reported with the network toast and
                // yields null.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
        }
    }
}
