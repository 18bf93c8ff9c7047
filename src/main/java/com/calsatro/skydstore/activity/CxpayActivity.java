/*
 * Collects filter choices for a payables summary query (a start and end date, a warehouse, a
 * supplier and a debt option) and opens CxpaylActivity with the resulting request string. epid,
 * accid and the default warehouse are read from static fields of MainActivity in onCreate, and key
 * is derived from epid. Two date pickers write formatted dates into the text views and keep
 * calendar and calendar2 in step, so each picker reopens on its last chosen date. Warehouse and
 * supplier are picked in helper activities whose replies arrive in onActivityResult. The query
 * button then builds the URL from the on-screen text and those stored ids.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CxpayActivity extends BaseActivity {
	private TextView provname,debt,titleTxt;
	private Button selectBtn,clearBtn;
	private TextView startTime,endTime;
	private TextView houseName;
	private ImageButton backBtn;
	private String debtStyle;
	/**
	 * Backs the start-date picker's initial date; calendar2 does the same for the end date.
	 */
	private Calendar calendar = Calendar.getInstance();  
	private Calendar calendar2 = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener dateListener,dateListener2;
	private Intent intent;
	/**
	 * Selected debt row as an index into { 有, 无, 所有 }; the default 2 means 所有, and the index
	 * itself is sent as xsid.
	 */
	private int debtItem=2;
	/**
	 * houseId starts from MainActivity and, like provid, is replaced by helper-activity replies.
	 */
	private String epid,accid,key,houseId,provid,houseName1,provname1;
	private String startTime2,endTime2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cxpay);
		this.getWindow().
				setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		epid = MainActivity.epid;
		accid = MainActivity.accid;
		// Derived from epid, so it must follow that assignment.
		key = SingatureUtil.getSingature(epid);
		houseName1 = MainActivity.housename;
		houseId = MainActivity.houseid;
		// Views must be found before listeners are attached to them. The date listeners are built
		// here, before any click can open a picker that uses them.
		initView();
		datelistener();
		datelistener2();
		registListener();
	}

	private void initView() {
		titleTxt = (TextView) findViewById(R.id.tv_common_title_other);
		String str = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(str)){
			titleTxt.setText(str);
		}else {
			titleTxt.setText("应付款汇总表");
		}
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		startTime = (TextView) this.findViewById(R.id.tv_startTime_pc);
		endTime = (TextView) this.findViewById(R.id.tv_overTime_pc);
		houseName = (TextView) this.findViewById(R.id.tv_housename_pc);
		houseName.setText(houseName1);
		// Both fields start on today's date in the same yyyy-MM-dd form the pickers write.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");   
        String time = df.format(new Date());  
		startTime.setText(time);
		endTime.setText(time);
		provname = (TextView) this.findViewById(R.id.tv_provid_pc);
		selectBtn = (Button) this.findViewById(R.id.Btn_select_pc);
		clearBtn = (Button) this.findViewById(R.id.Btn_clear_pc);
		debt = (TextView) this.findViewById(R.id.tv_debt_pc);
		debt.setText("所有");
	}
	
	private void registListener() {
		backBtn.setOnClickListener(new myClick());
		startTime.setOnClickListener(new myClick());
		endTime.setOnClickListener(new myClick());
		provname.setOnClickListener(new myClick());
		selectBtn.setOnClickListener(new myClick());
		clearBtn.setOnClickListener(new myClick());
		debt.setOnClickListener(new myClick());
		houseName.setOnClickListener(new myClick());
	}
	
	/*
	 * 第一时间
	 * */
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int mounth,
					int day) {
				// Month is zero-based, so it is shifted by one and both parts are zero-padded. For
				// example, month 2 and day 7 give "-03-07".
				startTime.setText(year + "-"
						+ (mounth + 1 > 9 ? mounth + 1 : "0" + (mounth + 1))
						+ "-" + (day > 9 ? day : "0" + (day)));
				// Keeps calendar on the chosen date, so the next dialog opens there.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}
	
	/*
	 * 第二时间
	 * */
	private void datelistener2() {
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				endTime.setText(year
						+ "-"
						+ (month + 1 > 9 ? month + 1 : "0" + (month + 1))
						+ "-" + (day > 9 ? day : "0" + (day)));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, month);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode rather than requestCode, because both helper activities are
		// started with request code 1. Code 4 carries a WareHouse under "store", and 32 carries a
		// Provide under "provide".
		switch (resultCode) {
		case 4:
			WareHouse house = (WareHouse) data.getSerializableExtra("store"); 
			houseName1 = house.getHousename();
			houseId = house.getHouseid();
			houseName.setText(houseName1);
			break;
		case 32:
			Provide pro = (Provide) data.getSerializableExtra("provide"); 
			provid = pro.getProvid();
			provname1 = pro.getProvname();
			provname.setText(provname1);
		default:
			break;
		}
	}
	
	/**
	 * One class serves every clickable view by switching on the view id. registListener gives each
	 * view its own instance.
	 */
	private class myClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_common_back_other:
				onBackPressed();
				break;
			case R.id.tv_startTime_pc:// 时间选择器1
				DatePickerDialog dialog = new DatePickerDialog(CxpayActivity.this,
						dateListener, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
				break;
			case R.id.tv_overTime_pc:// 时间选择器2
				DatePickerDialog dialog2 = new DatePickerDialog(CxpayActivity.this,
						dateListener2, calendar2.get(Calendar.YEAR),
						calendar2.get(Calendar.MONTH),
						calendar2.get(Calendar.DAY_OF_MONTH));
				dialog2.show();
				break;
			case R.id.tv_housename_pc:
				// shopflag and accid are passed to the warehouse picker, whose reply comes back
				// with resultCode 4.
				intent = new Intent(CxpayActivity.this, HouseHelpActivity.class);
				intent.putExtra("shopflag", 1);
				intent.putExtra("accid", accid);
				startActivityForResult(intent, 1);
				break;
			case R.id.tv_debt_pc:
				final String[] debtStyleStr = { "有", "无", "所有" };
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						CxpayActivity.this,
						android.R.layout.select_dialog_singlechoice,
						debtStyleStr);
				AlertDialog.Builder builder = new AlertDialog.Builder(CxpayActivity.this);
				// debtItem preselects the last confirmed row, so reopening the dialog shows that
				// choice.
				builder.setSingleChoiceItems(adapter, debtItem,
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								debtStyle = adapter.getItem(which)
										.toString();
								// debtItem is only committed when 确定 is pressed, so 取消
								// keeps the previous row for the query.
							}
						});
				// Back and outside touches do not close the dialog; only its two buttons do.
				builder.setCancelable(false);
				builder.setPositiveButton("确定", new OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						// The checked position maps 0 to 有, 1 to 无 and 2 to 所有.
						debtItem = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
						debtStyle = debtStyleStr[debtItem];
						debt.setText(debtStyle);
					}
				}).setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.cancel();
					}
				});
				builder.show();
				break;
			case R.id.Btn_select_pc:
				startTime2 = startTime.getText().toString().trim();
				endTime2 = endTime.getText().toString().trim();
				provname1 = provname.getText().toString().trim();
				// key is appended with no separator of its own. With the defaults, the string ends
				// "&mindate=<today>&maxdate=<today>&xsid=2".
				String contentStr = Constants.HOST + "action=totalpaysum" + "&epid="
						+ epid + "&accid="+ accid 
						+ key
						+ "&mindate=" + startTime2 + "&maxdate=" + endTime2
						+ "&xsid=" + debtItem;
				// Gated on the displayed supplier text rather than on provid, so clearing the
				// field drops the parameter while provid keeps its old value.
				if(!TextUtils.isEmpty(provname1)){
					contentStr += "&provid=" + provid;
				}
				// Likewise, an empty warehouse label omits houseid even though houseId is still
				// set.
				if(!"".equals(houseName.getText().toString())){
					contentStr += "&houseid=" + houseId;
				}
				intent = new Intent();
				intent.setClass(CxpayActivity.this, CxpaylActivity.class);
				intent.putExtra("stat",contentStr);
				intent.putExtra("startTime", startTime.getText().toString());
				intent.putExtra("endTime", endTime.getText().toString());
				intent.putExtra("shopName", houseName.getText().toString());
				intent.putExtra("shopId", houseId);
				intent.putExtra("provid", provid);
				// debtStyle stays null until a row is tapped, and "".equals(null) is false, so
				// xsid is put in that case too.
				if(!"".equals(debtStyle)){
					intent.putExtra("xsid", debtItem);
				}
				startActivity(intent);
				break;
			case R.id.Btn_clear_pc:
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");   
				String time = df.format(new Date());  
				// Fresh instances make both pickers reopen on today, matching the reset labels.
				calendar = Calendar.getInstance();
				calendar2 = Calendar.getInstance();
				startTime.setText(time);
				endTime.setText(time);
				debt.setText("所有");
				// Restores the default 所有 row so the next query sends xsid=2.
				debtItem=2;
				// Emptying these labels removes houseid and provid from the next query string.
				houseName.setText("");
				provname.setText("");
				break;
			case R.id.tv_provid_pc:
				intent = new Intent();
				intent.setClass(CxpayActivity.this, ProvideHelpActivity.class);
				// Shares request code 1 with the warehouse picker; its reply is recognised by
				// resultCode 32.
				startActivityForResult(intent, 1);
				break;

			default:
				break;
			}
		}
	}

}
