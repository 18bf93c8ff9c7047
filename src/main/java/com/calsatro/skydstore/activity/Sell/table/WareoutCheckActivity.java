/*
 * Wholesale goods reconciliation query screen: the user sets a start and end date, optionally
 * picks customers and a handler through other activities, and chooses a grouping mode. search()
 * posts these fields to "totalwareoutcheck" on a worker thread, and on a result of 1 it opens
 * WareoutCheckDetailActivity with the two dates. The grouping mode is saved to the "WAREWORK"
 * preferences on success and read back in initView, so the next visit starts with the last used
 * choice. onCreate must run initView before setListener, because the listeners are attached to the
 * views it looks up.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.CustHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.EmplhelpActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class WareoutCheckActivity extends BaseActivity{
	private TextView title_zb,startTimeTxt_zb,endTimetxt_zb;
	private ImageButton backButton,customerBtn_zb,workBtntype_zb,iv_saleman;
	private TextView tv_cust,tv_saleman;
	private EditText worktypeTxt_zb;
	private Button selectBtn_zb,clearBtn_zb;
	/**
	 * dateListener writes the end date and calendar; dateListener2 writes the start date and
	 * calendar2.
	 */
	private DatePickerDialog.OnDateSetListener dateListener,dateListener2;
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private String worktypeway,startTime,endTime,customName,saleman;
	/**
	 * worktypeNumber is the grouping index sent as "hzfs" (0 goods, 1 goods+color, 2
	 * goods+color+size); worktypeNumber2 holds the pending pick while the dialog is open.
	 */
	private int worktypeNumber,worktypeNumber2;
	private int tag=1;
	private int flag=1;
	private Dialog dialog;
	private Intent intent;
	private SharedPreferences sp;
	//定义记录汇总方式的变量
	private int hzfstag=0;
	private int hzfs=0;
	/**
	 * Caret-delimited customer ids built in onActivityResult and sent only while the customer text
	 * is non-empty.
	 */
	private String custidlist;
	private String salemanid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareout_check);
		initView();
		setListener();
		datelistener();	
	}
	
	private void initView() {
		title_zb=(TextView) findViewById(R.id.tv_common_title_other);
		// The caller may pass a program name for the title; without one the default title text is
		// used.
		String progname=getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			title_zb.setText(progname);	
		}else{
			title_zb.setText("批发商品对账");	
		}
		tv_saleman=(TextView) findViewById(R.id.textView07);
		iv_saleman=(ImageButton) findViewById(R.id.iv_shopsaleh_add_saleman);
		// Both date fields start at today, matching the two Calendar fields, which also begin at
		// the current time.
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
		startTimeTxt_zb=(TextView) findViewById(R.id.tv_startTime_check);
		startTimeTxt_zb.setText(df.format(new Date()));
		endTimetxt_zb=(TextView) findViewById(R.id.endtime);
		endTimetxt_zb.setText(df.format(new Date()));
		backButton=(ImageButton) findViewById(R.id.img_common_back_other);
		customerBtn_zb=(ImageButton) findViewById(R.id.imgBtn_custom);
		tv_cust=(TextView) findViewById(R.id.et_custom);
		workBtntype_zb=(ImageButton) findViewById(R.id.imgBtn_worktype);
		worktypeTxt_zb=(EditText) findViewById(R.id.et_worktype);
		selectBtn_zb = (Button) findViewById(R.id.Btn_select_rank_check);
		clearBtn_zb = (Button) findViewById(R.id.Btn_clear_rank_check);
		sp=this.getSharedPreferences("WAREWORK", Context.MODE_PRIVATE);
		// Restores the grouping index and label saved by a successful search, defaulting to index
		// 0 and its matching label.
		worktypeNumber=sp.getInt("SORTHZFS", 0);
		worktypeway=sp.getString("SORTWORKID", "商品");
		worktypeTxt_zb.setText(worktypeway);
	}
	
	private void setListener() {
		backButton.setOnClickListener(this);
		tv_cust.setOnClickListener(this);//选中的客户
		worktypeTxt_zb.setOnClickListener(this);//汇集类型
		endTimetxt_zb.setOnClickListener(this);//终止时间 
		customerBtn_zb.setOnClickListener(this);//选择客户
		workBtntype_zb.setOnClickListener(this);//汇集方式
		startTimeTxt_zb.setOnClickListener(this);//开始时间
		selectBtn_zb.setOnClickListener(this);
		clearBtn_zb.setOnClickListener(this);
		iv_saleman.setOnClickListener(this);//经办人
		tv_saleman.setOnClickListener(this);//经办人
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears a different preferences file ("WAREOUTCHECK") from the one this screen saves its
		// grouping to ("WAREWORK"), so the saved grouping survives leaving.
		SharedPreferences sp=this.getSharedPreferences("WAREOUTCHECK", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.imgBtn_custom:
		case R.id.et_custom://选中的客户
			intent = new Intent(this, CustHelpMultiChoiceActivity.class);
			// Passes the current id list so the picker can show the earlier selection, which is
			// null before the first pick.
			intent.putExtra("custidlist",custidlist);
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_startTime_check://开始时间
			// Opens at calendar2's date, so a reopened picker shows the last chosen start date.
			DatePickerDialog dialog2=new DatePickerDialog(this, dateListener2, calendar2
					.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			dialog2.show();
			break;
		case R.id.endtime://终止时间
			DatePickerDialog dialog=new DatePickerDialog(this, dateListener, calendar
					.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.imgBtn_worktype://汇集方式
		case R.id.et_worktype://汇集方式
			final String[] sortArray3 = new String[] { "商品",
					"商品,颜色", "商品,颜色,尺码" };
			final ArrayAdapter<String> sortAdapter3 = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_singlechoice, sortArray3);
			AlertDialog.Builder builder31 = new AlertDialog.Builder(this);
			// Seeds the pending index with the committed one, so pressing OK without tapping an
			// item keeps the current choice.
			worktypeNumber2 = worktypeNumber;
			worktypeway = worktypeTxt_zb.getText().toString().trim();
			// Tapping an item only stages the choice; nothing is committed until OK.
			builder31.setSingleChoiceItems(sortAdapter3, worktypeNumber, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					worktypeway = sortAdapter3.getItem(item).toString();
					worktypeNumber2 = item;
				}
			});
			// 设置弹出框不随返回而消失
			builder31.setCancelable(false);
			builder31.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					hzfstag = 1;
					worktypeNumber = worktypeNumber2;
					hzfs = worktypeNumber;
					worktypeTxt_zb.setText(worktypeway);
				}
			});
			builder31.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Restores the last confirmed index; worktypeway may still hold the tapped
					// label, but search() reads it again from the text field.
					if (hzfstag == 1) {
						worktypeNumber = hzfs;
					}
					dialog.cancel();
				}
			});
			AlertDialog dialog61 = builder31.create();
			dialog61.show();
			break;
		case R.id.Btn_select_rank_check:
			search();
			break;
		case R.id.Btn_clear_rank_check:
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
			String str=df.format(new Date());
			startTimeTxt_zb.setText(str);
			endTimetxt_zb.setText(str);
			// Resets the calendars as well as the text, so the pickers reopen on today.
			calendar.setTime(new Date());
			calendar2.setTime(new Date());
			// Empties the customer and handler text; search() checks these texts, so the old ids
			// stop being sent even though custidlist and salemanid keep their values.
			tv_cust.setText("");
			worktypeTxt_zb.setText("商品");
			worktypeNumber=0;
			hzfs=0;
			tv_saleman.setText("");
			break;
		case R.id.iv_shopsaleh_add_saleman://经办人
		case R.id.textView07:
			Intent it3 = new Intent(this, EmplhelpActivity.class);
			// Opens the employee picker with requestCode 0 like the customer picker;
			// onActivityResult tells the two apart by resultCode.
			it3.putExtra("isVisible", false);
			startActivityForResult(it3, 0);
			break;
		default:
			break;
		}
	}
	private void datelistener(){
		dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// DatePicker months are zero-based, hence the +1, and one-digit parts get a
				// leading zero: month index 2 with day 5 gives a text ending in "-03-05", in the
				// same yyyy-MM-dd form used at startup.
				endTimetxt_zb.setText(year
						+ "-"
						+ ((mounth + 1) > 9 ? (mounth + 1) : ("0" + (mounth + 1)))
						+ "-" + ((day > 9) ? day : ("0" + day)));
				//手动设置日历
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				startTimeTxt_zb.setText(year
						+ "-"
						+ ((mounth + 1) > 9 ? (mounth + 1) : ("0" + (mounth + 1)))
						+ "-" + ((day > 9) ? day : ("0" + day)));
				
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code each picker returns: 31 from the customer picker, 3 from the
		// employee picker; any other code changes nothing.
		switch (resultCode) {
		case 31:// 多选客户
			List<Customer> custData = (List<Customer>) data.getSerializableExtra("customer");
			StringBuilder sb = new StringBuilder();
			StringBuilder sb2 = new StringBuilder();
			// For customers with ids 12 and 15 named A and B, the loop builds "^12^15" and "A,B,",
			// and the trailing caret below gives "^12^15^".
			for(int i = 0; i < custData.size(); i++){
				Customer c = custData.get(i);
				sb.append("^" + c.getCustid());
				sb2.append(c.getCustname() + ",");
			}
			// An empty selection leaves the earlier id list and customer text as they were.
			if(sb.length() != 0){
				custidlist = sb.toString() + "^";
				tv_cust.setText(sb2.toString());
				Log.v("info", "custidlist=" + custidlist);
			}
			break;
		case 3:
			Employe employe=(Employe)data.getSerializableExtra("empl");
			salemanid=employe.getEp_Id();
			String epname=employe.getEp_Name();
			tv_saleman.setText(epname);
			break;
		}
	}
	
	private void showProgressBar() {
		// Called from search's worker thread, so the dialog is created and shown on the UI thread;
		// the one dialog is reused across searches.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(WareoutCheckActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
	
	private void search(){
		// Every field is read here on the UI thread before the worker starts, and the worker uses
		// only these copies plus the id fields.
		worktypeway=worktypeTxt_zb.getText().toString().trim();
		endTime= endTimetxt_zb.getText().toString().trim();
		customName=tv_cust.getText().toString().trim();
		startTime= startTimeTxt_zb.getText().toString().trim();
		saleman=tv_saleman.getText().toString().trim();
		if (TextUtils.isEmpty(worktypeway)) {
			Toast.makeText(getApplicationContext(), "汇总方式不能为空",
					Toast.LENGTH_SHORT).show();
		} 
		else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					showProgressBar();
					try {
						final JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang","20150107");
						jsonObject.put("mindate", startTime);
						jsonObject.put("maxdate", endTime);
						// The grouping index is sent, not the label, so the server sees
						// worktypeNumber as committed by the dialog.
						jsonObject.put("hzfs", worktypeNumber);
						// The handler id is added only while its name is shown, so clearing the
						// form drops the filter.
						if(!TextUtils.isEmpty(saleman)){
							jsonObject.put("epid", salemanid);
						}
						if(!TextUtils.isEmpty(customName)){//判断客户选项不为空时  添加custidlist
							jsonObject.put("custidlist",custidlist);
						}
						String response =HttpUtils.doPost("totalwareoutcheck", jsonObject, 0);
						JSONObject json = new JSONObject(response);
						// A "syserror" key takes priority over "result" and is shown in a prompt
						// dialog.
						if (json.has("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(WareoutCheckActivity.this, "", "", syserror);
								}
							});
						} else {
							int result = json.getInt("result");
							if (result == 1) {
								intent=new Intent();
								intent.setClass(WareoutCheckActivity.this,WareoutCheckDetailActivity.class);
								intent.putExtra("tag", tag);
								// The grouping is saved only after a successful query, which is
								// what initView restores next time.
								final SharedPreferences.Editor et = sp.edit();
								et.putInt("SORTHZFS", worktypeNumber);
								et.putString("SORTWORKID", worktypeway);
								et.commit();
								intent.putExtra("starttime",startTime);
								intent.putExtra("endtime", endTime);
								startActivity(intent);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});	
							} else {
								// When result is not 1, the server's "MESS" text is shown as a
								// toast.
								final String submoney=json.getString("MESS");
								runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(getApplicationContext(), submoney, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(getApplicationContext(),
										"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				}
			}).start();
		}
	}
}
