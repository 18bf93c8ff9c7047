/*
 * Collects the filter for a purchase order summary query, returns it to the calling screen as JSON
 * with result code 7, and saves it in the CXHORDER preferences so the next opening can start from
 * it. Dates come from two pickers, and the summary and sort items come from single-choice dialogs.
 * Providers, ware code and brands come from help screens started with request code 1, and
 * onActivityResult tells their answers apart by result code. The ware type arrives instead by the
 * action_modiWareType broadcast. Ids picked on those screens are kept in fields beside the names
 * shown, and the select button sends an id only while its name field has text.
 */
package com.calsatro.skydstore.activity.Buy;

import android.annotation.SuppressLint;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.BrandHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.ProvHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.AppUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every listener set in setListener is this activity, so BaseActivity must supply the click
 * interface that routes view clicks to onClick.
 */
public class PurchasingOderFilterActivity extends BaseActivity {
  private TextView tv_prov;
  private TextView title;
  private TextView startTimeTxt;
  private TextView endTimeTxt;
  private EditText warenoTxt;
  private EditText brandTxt;
  private TextView typeTxt;
  private Button selectBtn;
  private Button clearBtn;
  private ImageButton backBtn;
  private ImageButton warenoBtn;
  private ImageButton seasonBtn;
  private EditText wareNameTxt;
  private TextView seasonTxt;
  private TextView prodyearTxt;
  private TextView sortTxt;
  private TextView summerywayTxt;
  /**
   * Reused for each help screen launch and for the result the select button returns.
   */
  private Intent intent;
  /**
   * calendar and calendar2 hold the start and end dates the two pickers open on. For calendar3
   * only the year is used.
   */
  private Calendar calendar = Calendar.getInstance();
  private Calendar calendar2 = Calendar.getInstance();
  private Calendar calendar3 = Calendar.getInstance();
  private DatePickerDialog.OnDateSetListener dateListener;
  private DatePickerDialog.OnDateSetListener dateListener2;
  private DatePickerDialog.OnDateSetListener dateListener3;
  private String sortway;// 排序规则
  private String sortType = "desc";// 排序方式
  private String startTime;
  private String endTime;
  private String wareid;
  private String wareno;
  private String brandname;
  private String typename;
  private String seasonName;
  private RadioButton desRbt;
  private RadioButton aseRbt;
  private DatePickerDialog dialog4;
  /**
   * sortNumber and summarywayNumber are the rows preselected in the sort and summary dialogs. Both
   * start at row 0 and return there on clear.
   */
  private int sortNumber = 0;
  private int summarywayNumber = 0;
  private String summaryway;
  /**
   * Passed as the tag extra and incremented afterwards. It starts at 1 in each new instance.
   */
  private int tag = 1;
  private String providname;
  private String provid;
  private String providlist;
  private String typeid;
  private String brandid;
  private String brandidlist;
  /**
   * 1 sends the typed ware number as wareno. 2 is set when a ware code is picked on the help
   * screen and sends the picked wareid instead.
   */
  private int flag = 1;
  private String prodyear;
  private String time0;
  private String time1;
  private SharedPreferences sp;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_purchasing_oder_filter);
    // Keeps the soft keyboard closed when the screen opens, even though several fields are
    // editable.
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    // initView runs first because setListener and the restore logic use the views it finds.
    // datelistener only has to run before the first picker click, which cannot happen during
    // onCreate.
    initView();
    setListener();
    registerBroadcast();
    datelistener();
  }

  private void initView() {
    title = (TextView) findViewById(R.id.tv_common_title_other);
    title.setText("筛选条件");
    // Both date fields first show today in yyyy-MM-dd, the same format the picker listeners write.
    // The branch below overwrites them.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
    endTimeTxt = (TextView) findViewById(R.id.tv_overTime);
    startTimeTxt.setText(df.format(new Date()));
    endTimeTxt.setText(df.format(new Date()));
    summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
    backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
    warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
    seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);
    desRbt = (RadioButton) findViewById(R.id.rbt_descending);
    aseRbt = (RadioButton) findViewById(R.id.rbt_accending);
    selectBtn = (Button) findViewById(R.id.Btn_select_rank);
    clearBtn = (Button) findViewById(R.id.Btn_clear_rank);
    
    tv_prov=(TextView) findViewById(R.id.et_provid);
    warenoTxt = (EditText) findViewById(R.id.et_wareno);
    brandTxt = (EditText) findViewById(R.id.et_brand);
    typeTxt = (TextView) findViewById(R.id.et_type);
    wareNameTxt = (EditText) findViewById(R.id.et_warename);
    seasonTxt = (EditText) findViewById(R.id.et_season);
    prodyearTxt = (TextView) findViewById(R.id.et_prodyear);
    sortTxt = (TextView) findViewById(R.id.et_sort);
    // Dates passed by the caller take precedence over saved ones, but only when both are
    // non-empty.
    time0 = getIntent().getStringExtra("time0");
    time1 = getIntent().getStringExtra("time1");
    sp = getSharedPreferences("CXHORDER", Context.MODE_PRIVATE);
    // isFirstCome2 becomes false after a filter is selected and true again after a clear, so saved
    // fields are restored only between those two events.
    Boolean isFirString = sp.getBoolean("isFirstCome2", true);
    if (!isFirString) {
      providname = sp.getString("PRONAME", "");
      provid = sp.getString("PROVID", "");
      // The restored id list doubles as the list sent in the query and the list handed to the
      // multi-choice screen.
      providlist = provid;
      tv_prov.setText(providname);
      // WARENAME holds the ware number and WARENAME2 holds the ware name.
      wareno = sp.getString("WARENAME", "");
      wareid = sp.getString("WAREID", "");
      warenoTxt.setText(wareno);
      wareNameTxt.setText(sp.getString("WARENAME2", ""));
      brandname = sp.getString("BRANDNAME", "");
      brandid = sp.getString("BRANDID", "");
      brandidlist = brandid;
      brandTxt.setText(brandname);
      typename = sp.getString("TYPENAME", "");
      typeid = sp.getString("TYPEID", "");
      typeTxt.setText(typename);
      // The key is spelled SEAONNAME here and in the select branch, and the two must match.
      seasonName = sp.getString("SEAONNAME", "");
      seasonTxt.setText(seasonName);
      prodyear = sp.getString("PRODYEAR", "");
      prodyearTxt.setText(prodyear);
 
    }
    if (!TextUtils.isEmpty(time0) && !TextUtils.isEmpty(time1)) {
      startTimeTxt.setText(time0);
      endTimeTxt.setText(time1);
      // The calendars are set from the shown text, parsed by AppUtility.String3Date, so each
      // picker opens on the date shown rather than today.
      Date date = AppUtility.String3Date(time0);
      Date date2 = AppUtility.String3Date(time1);
      calendar.setTime(date);
      calendar2.setTime(date2);
    } else {
      // With no caller dates, the saved TIME0 and TIME1 are used, falling back to today. These
      // locals shadow the time1 field.
      String time1 = sp.getString("TIME0", df.format(new Date()));
      String time2 = sp.getString("TIME1", df.format(new Date()));
      startTimeTxt.setText(time1);
      endTimeTxt.setText(time2);
      Date date = AppUtility.String3Date(time1);
      Date date2 = AppUtility.String3Date(time2);
      calendar.setTime(date);
      calendar2.setTime(date2);
 
    }

  }

  /**
   * All clicks land in onClick and are told apart by view id. The ware number and ware name text
   * fields get no listener, and ware help opens only through the image button.
   */
  private void setListener() {
    backBtn.setOnClickListener(this);
    startTimeTxt.setOnClickListener(this);
    endTimeTxt.setOnClickListener(this);
    tv_prov.setOnClickListener(this);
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
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.tv_startTime:
      // Opens on calendar's date. dateListener writes the pick back to both the start text and
      // calendar.
      DatePickerDialog dialog = new DatePickerDialog(
          PurchasingOderFilterActivity.this, dateListener,
          calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
          calendar.get(Calendar.DAY_OF_MONTH));
      dialog.show();
      break;

    case R.id.tv_overTime:
      DatePickerDialog dialog2 = new DatePickerDialog(
          PurchasingOderFilterActivity.this, dateListener2,
          calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
          calendar2.get(Calendar.DAY_OF_MONTH));
      dialog2.show();
      break;

    case R.id.tv_summaryway:
      // The order here fixes the index stored in summarywayNumber. Clear resets it to 0 and writes
      // the text of row 0.
      final String[] summarywayArray = { "商品", "商品,颜色", "商品,颜色,尺码", "供应商", "品牌",
          "类型", "季节" };
      final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(this,
          android.R.layout.select_dialog_singlechoice, summarywayArray);
      AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
      // The last chosen row is preselected. summaryway changes only when a row is tapped, and OK
      // writes the row that is currently selected.
      builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
              summaryway = summaryAdapter.getItem(item).toString();
              summarywayNumber = item;
            }
          });
      builder2.setCancelable(false);
      builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          summerywayTxt.setText(summaryAdapter.getItem(summarywayNumber));
        }
      });
      builder2.setNegativeButton("取消", null);
      AlertDialog ad2 = builder2.create();
      ad2.show();
      break;

    case R.id.et_sort:
      // Row 0 is the text clear writes, so after a clear the dialog preselects the row shown.
      final String[] sortArray = { "汇总方式", "订单数", "完成数", "未完数", "完成率" };
      final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this,
          android.R.layout.select_dialog_singlechoice, sortArray);
      AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
      // Unlike the summary dialog, OK here shows sortway, the row last tapped, rather than the
      // preselected index. sortway keeps its earlier value until a row is tapped.
      builder3.setSingleChoiceItems(sortAdapter, sortNumber,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
              sortway = sortAdapter.getItem(item).toString();
              sortNumber = item;
            }
          });
      builder3.setCancelable(false);
      builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          sortTxt.setText(sortway);
        }
      });
      builder3.setNegativeButton("取消", null);
      AlertDialog ad3 = builder3.create();
      ad3.show();
      break;
      
    case R.id.et_provid:
      intent=new Intent();
      intent.setClass(PurchasingOderFilterActivity.this, ProvHelpMultiChoiceActivity.class);
      intent.putExtra("providlist", providlist);
      // The current provider id list is passed on. It is restored from the saved filter or set by
      // a result with code 32.
      startActivityForResult(intent, 1);
      break;
    case R.id.imgBtn_wareno:
      intent=new Intent();
      intent.setClass(PurchasingOderFilterActivity.this, WarecodeHelpActivity.class);
      // The current text, typed or picked, is handed over. The choice comes back with result code
      // 1.
      intent.putExtra("wareno", warenoTxt.getText().toString());
      startActivityForResult(intent, 1);
      break;
    case R.id.et_brand:
      intent=new Intent(this,BrandHelpMultiChoiceActivity.class);
      // Earlier brand ids are handed over, and the new selection comes back with result code 37.
      intent.putExtra("brandidlist", brandidlist);
      startActivityForResult(intent, 1);
      break;
    case R.id.et_type:
      intent=new Intent();
      intent.setClass(PurchasingOderFilterActivity.this, WareTypeHelpActivity.class);
      // The ware type screen answers by broadcast rather than by result, and MReceiver handles it.
      startActivityForResult(intent, 1);
      break;
    case R.id.imgBtn_season:
      String[] seasonList = getResources().getStringArray(R.array.array_season);
      final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(this,
          android.R.layout.select_dialog_singlechoice, seasonList);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // No row is preselected. If no row is tapped, OK writes seasonName, which still holds its
      // restored or earlier value.
      builder.setSingleChoiceItems(seasonAdapter, -1,
          new DialogInterface.OnClickListener() {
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
      AlertDialog ad = builder.create();
      ad.show();

      break;
    case R.id.et_prodyear:
      // calendar3 starts at today, so the picker first opens on the current year. After a pick it
      // keeps the chosen year.
      dialog4 = new DatePickerDialog(PurchasingOderFilterActivity.this,
          dateListener3, calendar3.get(Calendar.YEAR),
          calendar3.get(Calendar.MONTH), calendar3.get(Calendar.DAY_OF_MONTH));
      dialog4.show();
      // This runs after show() so the dialog's view tree exists. It hides the month and day
      // columns, found by the platform picker's ids, leaving only the year. A column whose id
      // is absent stays.
      ViewGroup rootView = (ViewGroup) dialog4.getWindow().getDecorView();
      DatePicker dp = findDatePicker(rootView);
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
      // All values are reread from the visible fields, so text typed or cleared by hand is what
      // gets sent and saved.
      summaryway = summerywayTxt.getText().toString().trim();
      sortway = sortTxt.getText().toString().trim();
      startTime = startTimeTxt.getText().toString().trim();
      endTime = endTimeTxt.getText().toString().trim();
      providname=tv_prov.getText().toString().trim();
      // A ware number edited by hand after a pick no longer matches the picked one, so the query
      // falls back to the typed wareno. Example: a pick sets wareno to A1 and flag to 2, then the
      // user types A12, the comparison fails, and flag becomes 1.
      if (flag == 2 && !warenoTxt.getText().toString().trim().equals(wareno)) {
        flag = 1;
      }
      wareno = warenoTxt.getText().toString().trim();
      brandname = brandTxt.getText().toString().trim();
      typename = typeTxt.getText().toString().trim();
      seasonName = seasonTxt.getText().toString().trim();
      prodyear = prodyearTxt.getText().toString().trim();
      String wareName = wareNameTxt.getText().toString().trim();

      // On failure a toast is shown and the screen stays open with nothing saved.
      if (TextUtils.isEmpty(summaryway)) {
        Toast.makeText(getApplicationContext(), "汇总方式不能为空", Toast.LENGTH_SHORT).show();
        break;
      }

      if (sortway == null) {
        Toast.makeText(getApplicationContext(), "排序项目不能为空", Toast.LENGTH_SHORT).show();
        break;
      }

      // If neither radio button is checked, sortType keeps its current value, which is desc by
      // default.
      if (aseRbt.isChecked()) {// 升序
        sortType = "asc";
      } else if (desRbt.isChecked()) {// 降序
        sortType = "desc";
      }

      // 生成要传输的JSOBObject
      try {
        // Both date ranges, 0 and 1, get the same start and end. flyang carries a fixed value.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("flyang", "20150107");
        jsonObject.put("mindate0", startTime);
        jsonObject.put("maxdate0", endTime);
        jsonObject.put("mindate1", startTime);
        jsonObject.put("maxdate1", endTime);
        // Each filter is sent only when its field shows text. The list itself comes from the help
        // screen result or from the saved filter.
        if (!TextUtils.isEmpty(providname)) {
          jsonObject.put("providlist", providlist);
        }
        // Ware number and ware id exclude each other. Flag 1 sends the text, and flag 2 sends the
        // id from the help screen.
        if (!TextUtils.isEmpty(wareno)) {
          if(flag==1){
            jsonObject.put("wareno", wareno);
          }else if(flag==2){
            jsonObject.put("wareid", wareid);
          }
        }
        if (!TextUtils.isEmpty(wareName)) {
          jsonObject.put("warename", wareName);
        }
        if (!TextUtils.isEmpty(brandname)) {
          jsonObject.put("brandidlist", brandidlist);
        }
        // typeid is set by MReceiver or restored from preferences.
        if (!TextUtils.isEmpty(typename)) {
          jsonObject.put("typeid", typeid);
        }
        if (!TextUtils.isEmpty(seasonName)) {
          jsonObject.put("seasonname", seasonName);
        }
        if (!TextUtils.isEmpty(prodyear)) {
          jsonObject.put("prodyear", prodyear);
        }

        // The result carries tag, a fixed flattag of filter, the summary way text and the query
        // JSON.
        intent = new Intent();
        intent.putExtra("tag", tag);
        intent.putExtra("flattag", "filter");
        intent.putExtra("summaryway", summaryway);
        intent.putExtra("json", jsonObject.toString());
        sp = getSharedPreferences("CXHORDER", Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        et.putString("TIME1", endTime);
        et.putString("TIME0", startTime);
        // With a name, the matching id is saved beside it. With an empty name only the name is
        // overwritten, so the stored id keeps its earlier value.
        if (!providname.equals("")) {
          et.putString("PRONAME", providname);
          et.putString("PROVID", provid);
        } else {
          et.putString("PRONAME", providname);
        }
        et.putString("WARENAME2", wareNameTxt.getText().toString());
        if (!brandname.equals("")) {
          et.putString("BRANDNAME", brandname);
          et.putString("BRANDID", brandid);
        } else {
          et.putString("BRANDNAME", brandname);
        }
        if (!wareno.equals("")) {
          et.putString("WARENAME", wareno);
          et.putString("WAREID", wareid);
        } else {
          et.putString("WARENAME", wareno);
        }
        if (!typename.equals("")) {
          et.putString("TYPENAME", typename);
          et.putString("TYPEID", typeid);
        } else {
          et.putString("TYPENAME", typename);
        }
        et.putString("SEAONNAME", seasonName);
        et.putString("PRODYEAR", prodyear);
        // Marks the saved filter for restore on the next opening. commit writes synchronously
        // before finish.
        et.putBoolean("isFirstCome2", false);
        et.commit();
        // tag and flag change only after the intent is built, so the result holds their values
        // from before.
        setResult(7, intent);
        tag++;
        flag=1;
        finish();
      } catch (JSONException e) {
        e.printStackTrace();
      }
      break;

    // 清空填充的数据
    case R.id.Btn_clear_rank:
      // Dates go back to today in both the text and the calendars, so the pickers agree with the
      // fields.
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      String str = df.format(new Date());
      startTimeTxt.setText(str);
      endTimeTxt.setText(str);
      calendar.setTime(new Date());
      calendar2.setTime(new Date());
      sortNumber = 0;
      summarywayNumber = 0;
      sortType = "desc";
      // These texts match row 0 of each dialog, in step with the indexes reset above.
      summerywayTxt.setText("商品");
      sortTxt.setText("汇总方式");
      tv_prov.setText("");
      warenoTxt.setText("");
      brandTxt.setText("");
      wareNameTxt.setText("");
      typeTxt.setText("");
      seasonTxt.setText("");
      prodyearTxt.setText("");
      wareNameTxt.setText("");
      flag=1;
      desRbt.setChecked(true);
      // The id lists are cleared so they are not handed to the multi-choice screens. Other ids
      // stay set, but the select branch sends none of them while their fields are blank.
      brandidlist=null;
      providlist=null;
      sp = getSharedPreferences("CXHORDER", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor=sp.edit();
      // Only the restore flag is reset. The saved values stay in CXHORDER and are skipped on
      // opening while the flag is true.
      editor.putBoolean("isFirstCome2",true);
      editor.commit();
      

      break;

    case R.id.img_common_back_other:
      onBackPressed();
      break;

    default:
      break;
    }
  }

  @Override
  public void onBackPressed() {
    // After leaving, the CXORDERL preferences file is emptied. The filter saved in CXHORDER is a
    // separate file and is kept.
    super.onBackPressed();
    getSharedPreferences("CXORDERL", Context.MODE_PRIVATE).edit().clear().commit();
  }

  /**
   * Builds the three picker listeners. Each one writes its text field and the calendar that its
   * picker opens on next time.
   */
  private void datelistener() {
    dateListener = new DatePickerDialog.OnDateSetListener() {

      public void onDateSet(DatePicker datePicker, int year, int mounth,
          int day) {
        // The picker month is 0-based, so 1 is added, and months and days under 10 get a leading
        // zero to match yyyy-MM-dd. Example: month 8 and day 5 give -09-05.
        startTimeTxt.setText(new StringBuilder().append(year).append("-")
            .append((mounth + 1) > 9 ? (mounth + 1) : ("0" + (mounth + 1)))
            .append("-").append((day) > 9 ? day : ("0" + day)));

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, mounth);
        calendar.set(Calendar.DAY_OF_MONTH, day);
      }
    };

    dateListener2 = new DatePickerDialog.OnDateSetListener() {

      public void onDateSet(DatePicker datePicker, int year, int mounth,
          int day) {

        endTimeTxt.setText(new StringBuilder().append(year).append("-")
            .append((mounth + 1) > 9 ? (mounth + 1) : ("0" + (mounth + 1)))
            .append("-").append((day) > 9 ? day : ("0" + day)));

        calendar2.set(Calendar.YEAR, year);
        calendar2.set(Calendar.MONTH, mounth);
        calendar2.set(Calendar.DAY_OF_MONTH, day);
      }
    };

    dateListener3 = new DatePickerDialog.OnDateSetListener() {

      public void onDateSet(DatePicker datePicker, int year, int mounth,
          int day) {
        // Only the year is kept, since the picker opened from the production year field hides
        // month and day.
        prodyearTxt.setText("" + year);
        calendar3.set(Calendar.YEAR, year);
      }
    };

  }

  // 遍历控件
  @SuppressLint("NewApi")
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
   * On each date change it sets the title to the year. It retitles the dialog4 field, not itself,
   * so dialog4 must already be assigned.
   */
  class CustomerDatePickerDialog extends DatePickerDialog {
    public CustomerDatePickerDialog(Context context,
        OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
      super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    @SuppressLint("NewApi")
    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
      super.onDateChanged(view, year, month, day);
      dialog4.setTitle(year + "年");
    }
  }

  @Override
  protected void onActivityResult(int requestCode,int resultCode,Intent data){
    super.onActivityResult(requestCode, resultCode, data);
    switch (resultCode) {
    case 1:
      //获取带回的WareCode对象
      WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
      wareno=warecode.getWareno();
      wareid=warecode.getWareId();
      warenoTxt.setText(wareno);
      // Flag 2 makes the select branch send the picked wareid unless the ware number is edited
      // afterwards.
      flag=2;
      break;
    case 32:
      providlist=data.getStringExtra("prov");
      // provid mirrors the list so it is saved under PROVID. prov holds the ids and prov2 the
      // names shown.
      provid=providlist;
      String  provname=data.getStringExtra("prov2");
      tv_prov.setText(provname);
      Log.v("info", "providlist="+providlist);
      break;
    case 37:
      brandidlist=data.getStringExtra("brand");
      // brandid mirrors the list so it is saved under BRANDID. brand holds the ids and brand2 the
      // names shown.
      brandid=brandidlist;
      String brandname=data.getStringExtra("brand2");
      brandTxt.setText(brandname);
      Log.v("info", "brandidlist="+brandidlist);
      break;
    default:
      break;
    }
  }

  
  
  

  /**
   * Handles the action_modiWareType broadcast. The field shows fullname, which the select branch
   * rereads into typename, while typeid keeps the picked id.
   */
  private BroadcastReceiver MReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if(intent.getAction().equals("action_modiWareType")){
        WareType waretype = (WareType) intent.getSerializableExtra("wareType");
        String fullname = intent.getStringExtra("fullname");
        typeid = waretype.getTypeId();
        typename = waretype.getTypeName();
        typeTxt.setText(fullname);
      }
    }
  };

  // 注册广播
  public void registerBroadcast() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("action_modiWareType");
    registerReceiver(MReceiver, filter);
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(MReceiver);
  }

}
