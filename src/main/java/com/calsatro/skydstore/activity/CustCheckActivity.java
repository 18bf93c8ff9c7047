/*
 * Filters for the customer statement: a date range, a store, several customers and a debt state.
 * Choices saved in the "CUSTORDER" preferences are restored when the screen opens. The store and
 * customer pickers are opened for a result, and onActivityResult tells them apart by resultCode
 * and fills the labels and ids. The query button builds a JSON request, saves the choices and
 * opens CusterChecklActivity with FLAG_ACTIVITY_CLEAR_TOP. The clear button resets both the screen
 * and the saved choices.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.table.CusterChecklActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.WareHouse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现客户对账首页的过滤功能
 */
public class CustCheckActivity extends BaseActivity{
	private SharedPreferences sp;
	private TextView startTimeTxt, endTimeTxt,custorTxt,debtTxt,houseNameTxt,titleTxt;
	private Button selectBtn,clearBtn;
	private String startTime, endTime, custname,debtStyle;
	private ImageButton backBtn;
	private DatePickerDialog.OnDateSetListener dateListener, dateListener2;
	private Intent intent;
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	/**
	 * Starts at 1, is sent as the tag extra, and goes up by one after each query.
	 */
	private int tag = 1;
	private int debtItem = 2;//有欠款 0 有余额 1 所有 2
	private String custid;
	private String houseId;
	private String houseName;
	/**
	 * Has the form "^id1^id2^", built in onActivityResult; an empty value sends no customer
	 * filter.
	 */
	private String custidlist;
	/**
	 * Both values come from the caller and go back unchanged as the mindate and maxdate extras;
	 * the JSON instead uses the dates shown on screen.
	 */
	private String timee0;
	private String timee1;//查询时间两个自变量获取
	private int dateid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custcheck);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();
		datelistener();//time picker
	}

	private void initView() {
		timee0 = getIntent().getStringExtra("time0");
		timee1 = getIntent().getStringExtra("time1");
		// Defaults to 3 when the caller passes no dateid; it is sent both in the JSON and as an
		// extra, so the list keeps the same date type.
		dateid = getIntent().getIntExtra("dateid", 3);

		titleTxt = ((TextView)findViewById(R.id.tv_common_title_other));
		titleTxt.setText(getResources().getString(R.string.title_filter));

		backBtn = ((ImageButton)findViewById(R.id.img_common_back_other));
		startTimeTxt = (TextView)findViewById(R.id.tv_startTime_pc);
		endTimeTxt = (TextView)findViewById(R.id.tv_overTime_pc);
		houseNameTxt = (TextView)findViewById(R.id.tv_housename_pc);
		// Both date labels start at today in yyyy-MM-dd, whatever timee0 and timee1 hold.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		String time = df.format(new Date());
		startTimeTxt.setText(time);
		endTimeTxt.setText(time);

		custorTxt = ((TextView)findViewById(R.id.tv_custor_pc));
		selectBtn = ((Button)findViewById(R.id.Btn_select_pc));
		clearBtn = ((Button)findViewById(R.id.Btn_clear_pc));		
		debtTxt = ((TextView)findViewById(R.id.tv_debt_pc));	
		
		// Restores the last saved choices; the query and clear buttons write these keys.
		sp = getSharedPreferences("CUSTORDER",  MODE_PRIVATE);
		debtTxt.setText("所有");
		houseName = sp.getString("HOUSENAME", "");
		houseId = sp.getString("HOUSEID", "");
		houseNameTxt.setText(houseName);
		
		custname = sp.getString("CUSTNAME2", "");
		custidlist = sp.getString("custidlist", "");
		custorTxt.setText(custname);

		// debtItem indexes the labels {"有欠款","有余额","所有"}, and it defaults to 2, the "所有" entry.
		debtItem = sp.getInt("debtItem", 2);
		debtTxt.setText(sp.getString("debtStyle", "所有"));
	}

	private void setListener() {
		backBtn.setOnClickListener(this);
		startTimeTxt.setOnClickListener(this);
		endTimeTxt.setOnClickListener(this);
		custorTxt.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		debtTxt.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.tv_startTime_pc:
			// Each picker opens at the date last chosen in it, kept in calendar or calendar2, or
			// at the current date before any choice.
			DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.tv_overTime_pc:
			DatePickerDialog dialog2 = new DatePickerDialog(this,dateListener2, 
					calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			dialog2.show();
			break;
		case R.id.tv_custor_pc:
			intent = new Intent();
			intent.setClass(this, CustHelpMultiChoiceActivity.class);
			// The current id list goes to the picker. Both pickers use request code 1, so results
			// are told apart by resultCode.
			intent.putExtra("custidlist", custidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_housename_pc:
			intent = new Intent(this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_debt_pc:
			final String[] debtStyles = new String[]{"有欠款","有余额","所有"};
			ArrayAdapter<String> adapter = new ArrayAdapter<>
				(CustCheckActivity.this,android.R.layout.select_dialog_singlechoice,debtStyles);
			AlertDialog.Builder builder = new AlertDialog.Builder(CustCheckActivity.this);
			// The list opens with debtItem checked. Tapping an item updates debtItem at once, and
			// the label changes only when the confirm button is pressed.
			builder.setSingleChoiceItems(adapter, debtItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					debtStyle = adapter.getItem(which).toString();
					debtItem = which;
				}
			});
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					debtTxt.setText(debtStyles[debtItem]);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		case R.id.Btn_select_pc:
			startTime = startTimeTxt.getText().toString().trim();
			endTime = endTimeTxt.getText().toString().trim();
			custname = custorTxt.getText().toString().trim();
			houseName = houseNameTxt.getText().toString().trim();
						
			try{
				// The request carries mindate and maxdate from the labels, plus dateid and qkid =
				// debtItem. custidlist is added only when non-empty, and houseid only when the
				// store label has text. For example, with no customers chosen and a store
				// selected, the JSON has houseid but no custidlist.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// 传入选择日期范围
				jsonObject.put("mindate", startTime);
				jsonObject.put("maxdate", endTime);
				// 传入的当前日期类型
				jsonObject.put("dateid", dateid);
				jsonObject.put("qkid", debtItem);
				// 发送客户
				if (!TextUtils.isEmpty(custidlist))
				{
					jsonObject.put("custidlist", custidlist);
				}
				if (!TextUtils.isEmpty(houseName))
				{
					jsonObject.put("houseid", houseId);
				}
				intent = new Intent();
				intent.setClass(this, CusterChecklActivity.class);
				// If a CusterChecklActivity is already in the task, the activities above it are
				// cleared before it gets this intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("tag", tag);
				intent.putExtra("flattag","filter");
				intent.putExtra("dateid", dateid); //保持日期类型一致
				intent.putExtra("mindate", timee0);
				intent.putExtra("maxdate", timee1);
				intent.putExtra("qkid", debtItem);
				intent.putExtra("json", jsonObject.toString());
				// Saves the choices so the next visit restores them. The debtStyle label is
				// derived from debtItem, so 0 stores "有欠款". commit() finishes the write before the
				// next screen starts.
				sp = getSharedPreferences("CUSTORDER", MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putString("CUSTNAME2", custname);
				et.putString("custidlist", custidlist);
				et.putString("HOUSENAME", houseName);
				et.putString("HOUSEID", houseId);
				et.putString("debtStyle", new String[]{"有欠款","有余额","所有"}[debtItem]);
				et.putBoolean("isFirstComenn", false);
				et.putInt("debtItem", debtItem);
				et.commit();
				startActivity(intent);
				tag++;
			}catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.Btn_clear_pc:
			// Resets the labels to today's dates, an empty store and customer list, and the "所有"
			// debt state, then stores matching empty values with isFirstComenn set to true.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String time = df.format(new Date());
			startTimeTxt.setText(time);
			endTimeTxt.setText(time);
			houseNameTxt.setText("");
			debtTxt.setText("所有");
			custorTxt.setText("");
			custidlist = "";
			debtItem = 2;
			sp = getSharedPreferences("CUSTORDER", MODE_PRIVATE);
			SharedPreferences.Editor et2 = sp.edit();
			et2.putString("HOUSENAME", "");
			et2.putString("debtStyle", "所有");
			et2.putBoolean("isFirstComenn", true);
			et2.putString("CUSTNAME", "");
			et2.putString("CUSTNAME2", "");
			et2.putString("custidlist", "");
			et2.putInt("debtItem", 2);
			et2.commit();
			break;
		default:
			break;
		}
	}

	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker picker, int year, int mounth,
					int day)
			{
				// The picker's month is zero-based, so 1 is added, and single digits are
				// zero-padded; month index 2 with day 5 becomes "-03-05".
				startTimeTxt.setText(year
						+ "-"
						+ ((mounth + 1) > 9 ? (mounth + 1) : ("0" + (mounth + 1)))
						+ "-" + (day > 9 ? day : ("0" + day)));
				// The pick is kept so the dialog reopens at this date.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		dateListener2 = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker picker, int year, int month,
					int day)
			{
				endTimeTxt.setText(year
						+ "-"
						+ ((month + 1) > 9 ? (month + 1) : ("0" + (month + 1)))
						+ "-" + (day > 9 ? day : ("0" + day)));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, month);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode: 4 returns a WareHouse, 31 returns a customer list, and any other
		// code, such as a cancel, changes nothing.
		switch (resultCode) {
		case 4://店铺
			WareHouse house = (WareHouse)data.getSerializableExtra("store");
			houseName = house.getHousename();
			houseId = house.getHouseid();
			houseNameTxt.setText(houseName);
			break;
		case 31://客户
			List<Customer> custData = (List<Customer>)data.getSerializableExtra("customer");
			StringBuilder sb = new StringBuilder();
			StringBuilder sb2 = new StringBuilder();
			for (int i = 0; i < custData.size(); i++){
				Customer c = custData.get(i);
				// Ids 7 and 9 build "^7^9", which becomes custidlist "^7^9^", and the label
				// becomes both names, each followed by a comma. An empty list leaves the previous
				// ids and label in place.
				sb.append("^"+c.getCustid());
				sb2.append(c.getCustname()+",");
			}
			if (sb.length()!=0){
				custidlist = sb.toString()+"^";
				custorTxt.setText(sb2.toString());
			}
			break;
		default:
			break;
		}
	}
}
