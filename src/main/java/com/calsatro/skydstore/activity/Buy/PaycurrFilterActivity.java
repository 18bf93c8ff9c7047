/*
 * Filter screen for payment records: it restores the last filter from the PAYCURR preferences into
 * its fields and lets the user pick dates in two date dialogs. A provider, payment method and
 * warehouse are picked through helper screens. Every helper is started with request code 1, and
 * onActivityResult tells their picks apart by result code, keeping the returned id beside the
 * shown name. Save builds a list of key/value string pairs, writes every field back to the
 * preferences and finishes with result code 5. Clear wipes the preferences and resets the fields
 * to today and empty.
 */
package com.calsatro.skydstore.activity.Buy;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.PaywayHelpActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareHouse;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * 付款记录--过滤器
 *
 */
public class PaycurrFilterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

	/**
	 * 标题布局页
	 */
	private TextView title;
	/**
	 * 返回布局页
	 */
	private ImageButton backBtn;
	/**
	 * 供应商
	 */
	private ImageButton provBtn;
	/**
	 * 支付方式
	 */
	private ImageButton paywayBtn;
	/**
	 * 供应商Txt
	 */
	private EditText provnameTxt;
	/**
	 * 票号Txt
	 */
	private EditText notenoTxt;
	/**
	 * 开始日期Txt
	 */
	private TextView startdateTxt;
	/**
	 * 结束日期Txt
	 */
	private TextView enddateTxt;
	/**
	 * 经手人Txt
	 */
	private EditText handnoTxt;
	/**
	 * 支付方式Txt
	 */
	private EditText paynameTxt;
	/**
	 * 备注Txt
	 */
	private EditText remarkTxt;
	/**
	 * 保存按钮
	 */
	private Button saveBtn;
	/**
	 * 清空按钮
	 */
	private Button clearBtn;
	
	/**
	 * Reused by every helper launch in onClick and for the result sent back on save.
	 */
	private Intent intent;
	
	/**
	 * Start of the date range in yyyy-MM-dd form; today unless a saved or picked date replaces it.
	 */
	private String startdate;
	
	private String enddate;
	
	private String noteno;
	
	private String handno;
	
	private String remark;
	
	private String provname;
	
	private String payname;
	
	/**
	 * Ids of the picked provider and payment method. They are restored from preferences, replaced
	 * by picks and set to null by clear.
	 */
	private String providid; 
	private String payid ;
	
	
 	/**
 	 * 获取当前时间
 	 */
 	Calendar calendar = Calendar.getInstance();
 	/**
 	 * 获取当前时间
 	 */
 	Calendar calendar2 = Calendar.getInstance();
 	
 	/**
 	 * Listener for the start date dialog; the second one serves the end date. Both are built in
 	 * datelistener.
 	 */
 	private DatePickerDialog.OnDateSetListener dateListener;
 	
 	private DatePickerDialog.OnDateSetListener dateListener2;
 	
 	private SharedPreferences sp;
 	
	/**
	 * Shows the picked warehouse name, while houseId holds its id for the filter.
	 */
	private TextView houseNameTxt;
	/**仓库id*/
	private String houseId;
	private String houseName;
	
	private RadioGroup rdg;
	/**
	 * Query mode set by the radio group: 0, 1 or 2, where 2 matches the all button and is the
	 * default.
	 */
	private int cxfs;
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paycurr_filter);
		// Keeps the keyboard closed on open, although EditTexts are on screen.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		datelistener();
	}
	
	private void initView(){
		title = (TextView) this.findViewById(R.id.tv_common_title_other);
		title.setText("筛选条件");
		backBtn = (ImageButton) this.findViewById(R.id. img_common_back_other);
		provBtn =  (ImageButton) this.findViewById(R.id.imgbtn_provname_pc_f);
		paywayBtn = (ImageButton) this.findViewById(R.id.imgbtn_payway_pc_f);
		
		paynameTxt = (EditText) this.findViewById(R.id.txt_payway_pc_f);
		notenoTxt = (EditText) this.findViewById(R.id.txt_noteno_pc_f);
		startdateTxt = (TextView) this.findViewById(R.id.txt_startdate_pc_f);
		enddateTxt = (TextView) this.findViewById(R.id.txt_enddate_pc_f);
		handnoTxt = (EditText) this.findViewById(R.id.txt_handno_pc_f);
		provnameTxt = (EditText) this.findViewById(R.id.txt_provname_pc_f);
		paynameTxt = (EditText) this.findViewById(R.id.txt_payway_pc_f);
		remarkTxt = (EditText) this.findViewById(R.id.txt_remark_pc_f);
		saveBtn = (Button) this.findViewById(R.id.saveBtn_pc_f);
		clearBtn = (Button) this.findViewById(R.id.clearBtn_pc_f);
		houseNameTxt = (TextView)findViewById(R.id.txt_housename_pc_a);
		
		rdg = (RadioGroup) findViewById(R.id.rdg_filter);
		
		
		
		// Today's date serves as the fallback when no dates have been saved yet.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		startdate = df.format(new Date());
		enddate = df.format(new Date());
		
		
		// Each key is read with a default, so a first run or a cleared store shows today's dates,
		// empty boxes and mode 2.
		sp = getSharedPreferences("PAYCURR", Context.MODE_PRIVATE);
		startdateTxt.setText(sp.getString("STARTTIME", startdate));
		enddateTxt.setText(sp.getString("ENDTIME", enddate));
		notenoTxt.setText(sp.getString("NOTENO", ""));
		provnameTxt.setText(sp.getString("PROVIDER", ""));
		providid = sp.getString("PROVID", "");
		paynameTxt.setText(sp.getString("PAYWAY", ""));
		payid = sp.getString("PAYID", "");
		handnoTxt.setText(sp.getString("HANDNO", ""));
		remarkTxt.setText(sp.getString("REMARK", ""));
		houseId = sp.getString("HOUSEID", "");
		houseNameTxt.setText(sp.getString("HOUSENAME", ""));
		// The button is checked before the listener is attached below, so restoring does not pass
		// through onCheckedChanged; cxfs already holds the saved value.
		cxfs = sp.getInt("cxfs", 2);
		if (cxfs == 0) {
			rdg.check(R.id.rbt_filter_fk);
		}else if (cxfs == 1) {
			rdg.check(R.id.rbt_filter_zr);
		}else {
			rdg.check(R.id.rbt_filter_all);
		}
		
		
		paynameTxt.setOnClickListener(this);
		provnameTxt.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		provBtn.setOnClickListener(this);
		paywayBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		startdateTxt.setOnClickListener(this);
		enddateTxt.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		
		// Attached last so the radio restore above does not call back into this class.
		rdg.setOnCheckedChangeListener(this);
	}
	/**
	 * 当有样单选时调用
	 * @param group
	 * @param checkedId
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Keeps cxfs in step with the selected button; an unlisted id leaves cxfs unchanged.
		switch (checkedId) {
		case R.id.rbt_filter_fk:
			cxfs = 0;
			break;
		case R.id.rbt_filter_zr:
			cxfs = 1;
			break;
		case R.id.rbt_filter_all:
			cxfs = 2;
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picks are told apart by resultCode, not requestCode, since every helper is started with
		// request code 1: 32 is a provider, 3 a payment method and 4 a warehouse. Name and id are
		// both kept so that save can send the id while the box shows the name.
		switch (resultCode) {
		case 32:
			Provide provid = (Provide) data.getSerializableExtra("provide");
			provname = provid.getProvname();
			providid = provid.getProvid();
			provnameTxt.setText(provname);
			break;
			
		case 3:
			PayWay payway = (PayWay) data.getSerializableExtra("payway");
			payid = payway.getId();
			payname = payway.getPayname();
			paynameTxt.setText(payname);
			break;
			
		case 4:
			WareHouse house = (WareHouse)data.getSerializableExtra("store");
			houseName = house.getHousename();
			houseId = house.getHouseid();
			houseNameTxt.setText(houseName);
			break;
			
		default:
			break;
		}
	}
	
	
	/**
	 * Both listeners format the pick as yyyy-MM-dd, adding 1 to the zero-based month and padding
	 * it to two digits. For example, month index 2 and day 5 give "-03-05". Each also moves its
	 * Calendar so its dialog reopens on the last pick.
	 */
	private void datelistener(){
		dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datepicker, int year,
					int mounth, int day) {
				startdate = year + "-"+ ((mounth + 1 > 9) ? (mounth + 1) : ("0" + (mounth + 1))) + "-"+ ((day > 9) ? day: ("0" + day));
				startdateTxt.setText(startdate);
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datepicker, int year,
					int mounth, int day) {
				enddate = year + "-"+ ((mounth + 1 > 9) ? (mounth + 1) : ("0" + (mounth + 1))) + "-"+ ((day > 9) ? day: ("0" + day));
				enddateTxt.setText(enddate);
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.txt_housename_pc_a: // 仓库Txt
			intent = new Intent(this, HouseHelpActivity.class);
			// Passes shopflag 1 to the warehouse picker; its pick comes back with result code 4.
			intent.putExtra("shopflag", 1);
			startActivityForResult(intent, 1); 
			break;
		case R.id.img_common_back_other:
			onBackPressed();
			break;
			
		case R.id.txt_startdate_pc_f:
 			// Opens on the date held in calendar, which starts at now and follows later picks, not
 			// on the date restored into the text.
 			DatePickerDialog dialog = new DatePickerDialog(this, 
 					dateListener,
 					calendar.get(Calendar.YEAR),
 			    	calendar.get(Calendar.MONTH),
 			    	calendar.get(Calendar.DAY_OF_MONTH));
 			dialog.show();
			break;
			
		case R.id.txt_enddate_pc_f:
 			DatePickerDialog dialog2 = new DatePickerDialog(this, 
 					dateListener2,
 					calendar2.get(Calendar.YEAR),
 			    	calendar2.get(Calendar.MONTH),
 			    	calendar2.get(Calendar.DAY_OF_MONTH));
 			dialog2.show();
			break;
		case R.id.txt_provname_pc_f:
			intent = new Intent();
			intent.setClass(this, ProvideHelpActivity.class);
			startActivityForResult(intent, 1);	
			break;
			
		case R.id.imgbtn_provname_pc_f:
			intent = new Intent();
			intent.setClass(this, ProvideHelpActivity.class);
			startActivityForResult(intent, 1);	
			break;
			
		case R.id.txt_payway_pc_f:
			intent = new Intent();
			intent.setClass(this, PaywayHelpActivity.class);
			startActivityForResult(intent, 1);	
			break;
			
		case R.id.imgbtn_payway_pc_f:
			intent = new Intent();
			intent.setClass(this, PaywayHelpActivity.class);
			startActivityForResult(intent, 1);	
			break;
		case R.id.saveBtn_pc_f:
			
			// Values are read from the views rather than the fields, so the restored or typed text
			// is what gets sent. The two names are not trimmed.
			noteno = notenoTxt.getText().toString().trim();
			startdate = startdateTxt.getText().toString().trim();
			enddate = enddateTxt.getText().toString().trim();
			handno = handnoTxt.getText().toString().trim();
			remark = remarkTxt.getText().toString().trim();
			payname = paynameTxt.getText().toString();
			provname = provnameTxt.getText().toString();
			List<String[]> listFiter = new ArrayList<String[]>();

				// Both dates are always added, and each other condition only when its box is not
				// empty. For provider, payment method and warehouse the stored id is sent, keyed
				// on whether the name box shows anything.
				listFiter.add(new String[]{"mindate", startdate}); 
			
				listFiter.add(new String[]{"maxdate", enddate});
			
				if (!TextUtils.isEmpty(noteno)) {
				listFiter.add(new String[]{"noteno", noteno});
			}
				if (!TextUtils.isEmpty(handno)) {
				listFiter.add(new String[]{"handno", handno});
			}

				if (!TextUtils.isEmpty(remark)) {
				listFiter.add(new String[]{"remark", remark});
			}

				if (!TextUtils.isEmpty(provname)) {
				listFiter.add(new String[]{"provid", providid});
			}

				if (!TextUtils.isEmpty(payname)) {
				listFiter.add(new String[]{"payid", payid});
			}
				if (!TextUtils.isEmpty(houseNameTxt.getText().toString())) {
					listFiter.add(new String[]{"houseid",houseId});
				}
				
				// cxfs is always added as a string, for example "2" for all.
				listFiter.add(new String[]{"cxfs",""+cxfs});
			
			// commit writes synchronously, so the saved filter is in place before finish. These
			// keys must match those read in initView.
			sp = getSharedPreferences("PAYCURR", Context.MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();
			et.putString("STARTTIME", startdate);
			et.putString("ENDTIME", enddate);
			et.putString("NOTENO", noteno);
			et.putString("PROVIDER", provname);
			et.putString("PROVID", providid);
			et.putString("PAYWAY", payname);
			et.putString("PAYID", payid);
			et.putString("HANDNO", handno);
			et.putString("REMARK", remark);
			et.putString("HOUSEID", houseId);
			et.putString("HOUSENAME", houseNameTxt.getText().toString());
			et.putInt("cxfs", cxfs);
			et.commit();
			
			intent = new Intent();
			intent.putExtra("listFilter", (Serializable)listFiter);
			// The caller receives the list under listFilter with result code 5.
			setResult(5, intent);
			finish();
			
			break;
		case R.id.clearBtn_pc_f:
			// The stored filter is wiped first, so reopening the screen falls back to the defaults
			// in initView.
			sp.edit().clear().commit();
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			startdateTxt.setText(df.format(new Date())); 
			enddateTxt.setText(df.format(new Date()));
			// Fresh calendars make both date dialogs open on today again.
			calendar = Calendar.getInstance();
			calendar2 = Calendar.getInstance();
			notenoTxt.setText("");
			handnoTxt.setText("");
			provnameTxt.setText("");
			paynameTxt.setText("");
			remarkTxt.setText("");
			houseNameTxt.setText("");
			
			// Ids are dropped along with their names, so the next save stores none of the old
			// ones.
			providid =null ;
			payid =null ;
			houseId = null;
			// Checking the all button fires onCheckedChanged when another button was selected,
			// which sets cxfs back to 2.
			rdg.check(R.id.rbt_filter_all);
			
			// Returns focus to the note number box once the form is empty.
			notenoTxt.setFocusable(true);
			notenoTxt.setFocusableInTouchMode(true);
			notenoTxt.requestFocus();
			break;
		default:
			break;
		}
	}

}
