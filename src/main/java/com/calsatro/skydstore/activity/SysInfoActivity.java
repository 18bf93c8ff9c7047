/*
 * Shows and edits one account's registration details, and runs a day-by-day server job over a
 * chosen date range. On create, the views are bound and the session level copied from MainActivity
 * decides which fields are editable. MyAsyTask then posts getaccregbyid in the background and
 * fills the views from a single Account. Saving reads the fields and posts updateaccregbyid from a
 * plain thread, reporting back through runOnUiThread and the shared loading dialog. The
 * maintenance path checks a start and end date, then chains one MyDataTask per day, each posting
 * totalaccsum and starting the next, with the day counter and gapDays shared across the chain.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Account;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SysInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton imBtn_back;
	private Button btn_baocun;
	private RelativeLayout rtl_modiMobile,rlyt_jyms;
	private TextView tv_account,tv_mobile,tv_regdate,tv_beginDate;
	private EditText et_company,et_address,et_email,et_linkman,et_tel;
	/**
	 * accid comes from MainActivity and is sent in every request here; company, address, email,
	 * linkman, tel and mobile are written by MyAsyTask on its background thread, and only mobile
	 * is read again, as the extra for SysMobActivity.
	 */
	private String accid,accname,epid,houseid,gLevelid, company,address,email,linkman,tel,mobile;
	/**
	 * Loading dialog shared by the load and save paths; showProgressBar creates it on first use,
	 * and later calls show the same instance.
	 */
	private Dialog dialog;
	private ProgressDialog mProgressDialog;
	private ImageView iv_mobile,iv_twobarcode,iv_caldate;
	private LinearLayout l_twobarcode;
	private TextView tv_jyms,tv_calcdate;
	private boolean isFirstShow=true;
	/**
	 * tempPosition holds the pick while the mode dialog is open; surePosition is the confirmed
	 * index and is sent as "tag" on save, so it can also hold 3 from initView.
	 */
	private int tempPosition,surePosition;
	private final String[] data = {"零售", "批发", "零售+批发" };
	private DatePickerDialog dateDialog,dialogMindate,dialogMaxdate;
	/**
	 * Listener 1 serves the calc-date picker, 2 the maintenance start date and 3 the end date;
	 * each writes its TextView and its own Calendar, so reopening a picker starts at the last
	 * pick.
	 */
	private DatePickerDialog.OnDateSetListener dateListener1,dateListener2,dateListener3;
	private Calendar calendar = Calendar.getInstance(),calendar2 = Calendar.getInstance(),calendar3 = Calendar.getInstance();
	private Button btn_data_maintenance;
	private TextView tv_mindate,tv_maxdate,tv_gmfs;
	/**
	 * gapDays is the checked gap from the maintenance dialog, between 0 and 90; day counts the
	 * days the server accepted in the current chain.
	 */
	private int gapDays,day;
	/**
	 * Formats the next day's date in MyDataTask with the same pattern the date views show.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_info);
		// initView must run before setListener because the views it registers are assigned there,
		// and getDatePickerlistener must run before a date view can be tapped, since the pickers
		// are built with those listeners.
		initView();
		setListener();
		getDatePickerlistener();
		new MyAsyTask().execute();
	}
	private void initView() {
		// Session values are copied from static MainActivity fields; a null gLevelid becomes empty
		// so the equals checks below and in onClick cannot throw.
		accid=MainActivity.accid;
		accname=MainActivity.accname;
		epid=MainActivity.epid;
		houseid=MainActivity.houseid;
		gLevelid=MainActivity.gLevelid;
		String tag=MainActivity.tag;
		if(gLevelid==null){
			gLevelid="";
		}
		imBtn_back=(ImageButton)findViewById(R.id.im_sys_info_back);
		btn_baocun=(Button)findViewById(R.id.btn_sys_modi_baocun);
		rtl_modiMobile=(RelativeLayout)findViewById(R.id.relat_sys_modi_mobile);
		// Starts disabled; only level "0" enables it again in the branch below.
		rtl_modiMobile.setEnabled(false);
		tv_account=(TextView)findViewById(R.id.tv_sys_info_account);//用户账号
		tv_mobile=(TextView)findViewById(R.id.tv_sys_info_mobile);//手机号码
		et_company=(EditText)findViewById(R.id.et_sys_company);//公司名称
		et_address=(EditText)findViewById(R.id.et_sys_address);//公司地址
		et_email=(EditText)findViewById(R.id.et_sys_email);//电子信箱
		et_linkman=(EditText)findViewById(R.id.et_sys_linkman);//联系人
		et_tel=(EditText)findViewById(R.id.et_sys_tel);//固定电话
		iv_mobile=(ImageView)findViewById(R.id.iv_sys_info_mobile);//更换手机号码
		tv_regdate=(TextView)findViewById(R.id.tv_sys_info_regdate);//注册日期
		tv_beginDate=(TextView)findViewById(R.id.tv_sys_info_begindate);//开始使用日期
		tv_jyms=(TextView)findViewById(R.id.tv_sys_jyms);//经营模式
		rlyt_jyms=(RelativeLayout)findViewById(R.id.relat_yjms);//经营模式
		RelativeLayout rlyt_calcdate = (RelativeLayout)findViewById(R.id.relat_14);//计算日期
		tv_calcdate=(TextView)findViewById(R.id.tv_sys_info_calcdate);//计算日期
		iv_caldate=(ImageView)findViewById(R.id.tv_sys_info_caldate);//计算日期
		btn_data_maintenance=(Button)findViewById(R.id.btn_data_maintenance);//数据维护
		tv_gmfs=(TextView)findViewById(R.id.tv_sys_gmfs);//购买方式
		// Level "0" is the one level that gets the save button, editable fields and a listener on
		// the mode row; every other level hides the calc-date icon and disables the calc-date row
		// and text.
		if(gLevelid.equals("0")){
			btn_baocun.setVisibility(View.VISIBLE);
			iv_mobile.setVisibility(View.VISIBLE);
			rtl_modiMobile.setEnabled(true);
			et_address.setEnabled(true);
			et_email.setEnabled(true);
			et_linkman.setEnabled(true);
			et_company.setEnabled(true);
			et_tel.setEnabled(true);
			rlyt_jyms.setOnClickListener(this);
		}else{
			iv_caldate.setVisibility(View.GONE);
			rlyt_calcdate.setEnabled(false);
			tv_calcdate.setEnabled(false);
		}
		// The tag picks both the shown mode and surePosition, which indexes data; "3" has no entry
		// in data, so the mode row's click listener is removed and surePosition is set to 3 so the
		// same tag is sent on save.
		if(!TextUtils.isEmpty(tag)){
			// An unrecognised tag matches no branch, leaving surePosition at its default 0 and the
			// mode text as the layout set it.
			if(tag.equals("0")){
				surePosition=0;
				tv_jyms.setText("零售");
			}else if(tag.equals("1")){
				surePosition=1;
				tv_jyms.setText("批发");
			}else if(tag.equals("2")){
				surePosition=2;
				tv_jyms.setText("零售+批发");
			}else if(tag.equals("3")){
				surePosition=3;
				tv_jyms.setText("迷你版");
				rlyt_jyms.setOnClickListener(null);
			}
		}
	}
	/**
	 * Registers the fixed views only; the maintenance dialog's date views are registered in
	 * showDialog2, and the mode row in initView.
	 */
	private void setListener() {
		imBtn_back.setOnClickListener(this);
		btn_baocun.setOnClickListener(this);
		rtl_modiMobile.setOnClickListener(this);
		tv_calcdate.setOnClickListener(this);
		btn_data_maintenance.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// tv_data_mixdate and tv_data_maxdate live in the maintenance dialog; they reach this
		// switch because showDialog2 sets this activity as their listener.
		switch (v.getId()) {
		case R.id.relat_sys_modi_mobile://点击手机号码，变更已验证过的手机号码
			Intent intent=new Intent(this, SysMobActivity.class);
			intent.putExtra("mobile", mobile);
			intent.putExtra("accid", accid);
			// Request code 1 is not checked on return; onActivityResult matches on the result code
			// instead.
			startActivityForResult(intent, 1);
			break;
		case R.id.im_sys_info_back:
			finish();
			break;
		case R.id.btn_data_maintenance:
			if(!gLevelid.equals("0")){
				Toast.makeText(this, "只允许系统管理员修改！", Toast.LENGTH_SHORT).show();
			}else{
				showDialog2();
			}

			break;
		case R.id.tv_sys_info_calcdate:
			// Opens at the date last set through dateListener1, or at today before any pick.
			dateDialog=new DatePickerDialog(this, dateListener1, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();
			break;
		case R.id.btn_sys_modi_baocun://保存按钮，保存用户对系统信息的修改
			save();
			break;
		case R.id.relat_yjms://经营模式
			showDialogs();
			break;
		case R.id.tv_data_mixdate:
			dialogMindate=new DatePickerDialog(this, dateListener2, calendar2.get(Calendar.YEAR),calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
			dialogMindate.show();
			break;
		case R.id.tv_data_maxdate:
			dialogMaxdate=new DatePickerDialog(this, dateListener3, calendar3.get(Calendar.YEAR),calendar3.get(Calendar.MONTH), calendar3.get(Calendar.DAY_OF_MONTH));
			dialogMaxdate.show();
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the maintenance dialog with both dates preset to today's yyyy-MM-dd; tv_mindate and
	 * tv_maxdate are reassigned on each call so listeners 2 and 3 write into the dialog currently
	 * shown.
	 */
	private void showDialog2() {
		final Dialog sendDialog = new Dialog(this, R.style.dialog_normal);
		sendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sendDialog.setContentView(R.layout.dlg_data_maintenance);
		tv_mindate=(TextView)sendDialog.findViewById(R.id.tv_data_mixdate);
		tv_maxdate=(TextView)sendDialog.findViewById(R.id.tv_data_maxdate);
		Button btn_cancel = (Button) sendDialog.findViewById(R.id.btn_goods_cancel);
		Button btn_sure = (Button) sendDialog.findViewById(R.id.btn_goods_sure);
		final String currentTime = CommonUtils.getTime("yyyy-MM-dd");//系统时间
		tv_mindate.setText(currentTime);
		tv_maxdate.setText(currentTime);
		tv_mindate.setOnClickListener(this);
		tv_maxdate.setOnClickListener(this);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendDialog.dismiss();
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String startDate = tv_mindate.getText().toString().trim();
				String endDate = tv_maxdate.getText().toString().trim();
				Date parseDate = CommonUtils.parseDate(startDate);
				Date parseDate2 = CommonUtils.parseDate(endDate);
				// gapDays is computed between start and end, and isToday between today and the
				// end; a gap above 90, a negative gap, or a positive isToday each stop here with a
				// toast and the dialog left open.
				gapDays = CommonUtils.getGapCount(parseDate, parseDate2);
				int isToday = CommonUtils.getGapCount(CommonUtils.parseDate(currentTime),parseDate2);
				if(gapDays > 90){
					Toast.makeText(getApplicationContext(), "选择的开始结束日期不能相差90天以上！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(gapDays < 0){
					Toast.makeText(getApplicationContext(), "开始日期不能大于结束日期！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(isToday > 0){
					Toast.makeText(getApplicationContext(), "结束日期不能大于今天！", Toast.LENGTH_SHORT).show();
					return;
				}
				sendDialog.dismiss();
				// day is a field kept from any earlier run, so it is reset; left at 3 from a run
				// with gapDays 2, a new run with gapDays 2 would reach 4 after one day, match
				// neither branch in onPostExecute and stop.
				day = 0;
				// Example: gapDays 2 sets the bar maximum to 2 and the chain posts three dates,
				// start, start plus one and start plus two, ending when day reaches 3.
				showProgressDialog(gapDays);
				new MyDataTask().execute(startDate);
			}
		});
		sendDialog.show();
	}

	protected void showDialogs() {
		// Resets the pending choice so a pick made and then cancelled earlier is not applied by a
		// later confirm.
		tempPosition = surePosition;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Preselects the confirmed mode; a tap only updates tempPosition, and surePosition changes
		// only on the positive button, so cancelling keeps the old mode.
		builder.setSingleChoiceItems(data, surePosition,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						tempPosition = position;
						Log.v("info", "tempPosition="+tempPosition);
					}
				});
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				tv_jyms.setText(data[tempPosition]);
				surePosition=tempPosition;
				Log.v("info", "surepPosition="+surePosition);
				Log.v("info", "tempPosition="+tempPosition);
			}
		});
		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 4 is handled, reading the new number from the "mobile0" extra; any
		// other code leaves the view unchanged and ignores the intent.
		switch (resultCode) {
		case 4:
			tv_mobile.setText(data.getStringExtra("mobile0"));
			break;

		default:
			break;
		}
	}
	//保存按钮，更新用户修改后的系统信息
	protected void save() {
		// The field texts are read here on the UI thread into final locals, since the worker
		// thread below reads only these copies.
		final String company=et_company.getText().toString();
		final String address=et_address.getText().toString();
		final String email=et_email.getText().toString();
		final String contact=et_linkman.getText().toString();
		final String gudingPhone=et_tel.getText().toString();
		final String calcdate = tv_calcdate.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// showProgressBar posts to the UI thread, so the dialog may appear after the
				// request has already started.
				showProgressBar();
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("accid", accid);
					jsonObject.put("address", address);
					jsonObject.put("email", email);
					jsonObject.put("linkman", contact);
					jsonObject.put("tel", gudingPhone);
					// Sent as a number: 0 to 2 from the mode dialog, or 3 kept from initView.
					jsonObject.put("tag", surePosition);
					// An empty company field leaves the key out of the request entirely.
					if(!TextUtils.isEmpty(company)){
						jsonObject.put("company", company);
					}
					// calcdate is sent only when the level read from MainActivity is "0" and the
					// field is not empty.
					if("0".equals(MainActivity.gLevelid) && !TextUtils.isEmpty(calcdate)){
						jsonObject.put("calcdate", calcdate);
					}
					String response=HttpUtils.doPost("updateaccregbyid", jsonObject, 0);
					JSONObject json=new JSONObject(response);
					// Any response whose text contains "syserror" is shown as a prompt; otherwise
					// a missing "result" makes getInt throw into the catch below.
					if(json.toString().contains("syserror")){
						final String syserror=json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(SysInfoActivity.this, "", "", syserror);
							}
						});
					}else{
						int result=json.getInt("result");
						// On result 1, the saved mode is written back to MainActivity.tag so the
						// next opening of this screen shows it, and finish is called from the
						// worker thread right after posting the toast.
						if(result == 1){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MainActivity.tag=surePosition+"";
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(SysInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
								}
							});
							finish();
						}else{
							// Any other result shows the server's msg; a missing msg throws and
							// ends in the network toast instead.
							final String msg=json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(SysInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					// Every exception, whether network, JSON or a missing key, ends with the
					// loading dialog dismissed and the same generic network toast.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	//显示加载对话框
	public void showProgressBar(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reusing one instance keeps every setLoadingDialogDismiss(dialog) call aimed at
				// the dialog that was shown.
				if(dialog != null){
					dialog.show();
				}else{
					dialog = LoadingDialog.getLoadingDialog(SysInfoActivity.this);
					dialog.show();
				}
			}
		});
	}
	//设置日期选择的监听器
	private void getDatePickerlistener() {
		dateListener1=new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				// Month arrives zero-based, so month 2 with day 7 becomes "-03-07"; values under
				// 10 get a leading zero to match yyyy-MM-dd, and the pick is stored so the picker
				// reopens on it.
				tv_calcdate.setText(year+"-"+((month+1)> 9 ?(month+1):"0"+(month+1))+"-"+(dayOfMonth> 9 ? dayOfMonth:"0"+dayOfMonth));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		};
		dateListener2=new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				// Same formatting as the calc date, written to the start date of the maintenance
				// dialog.
				tv_mindate.setText(year+"-"+((month+1)> 9 ?(month+1):"0"+(month+1))+"-"+(dayOfMonth> 9 ? dayOfMonth:"0"+dayOfMonth));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, month);
				calendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		};
		dateListener3=new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				// Same formatting, written to the end date of the maintenance dialog.
				tv_maxdate.setText(year+"-"+((month+1)> 9 ?(month+1):"0"+(month+1))+"-"+(dayOfMonth> 9 ? dayOfMonth:"0"+dayOfMonth));
				calendar3.set(Calendar.YEAR, year);
				calendar3.set(Calendar.MONTH, month);
				calendar3.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		};
	}

	private void showProgressDialog(int gapdays) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// The maximum is the gap in days, and each day the server accepts adds one in MyDataTask;
		// the count text is blanked and the dialog cannot be dismissed by the user while the chain
		// runs.
		mProgressDialog.setMax(gapdays);
		mProgressDialog.setProgressNumberFormat("");
		mProgressDialog.setMessage("数据维护中......");
		mProgressDialog.show();
	}

	//按天依次提交数据维护请求，每完成一天再提交下一天
	private class MyDataTask extends AsyncTask<String, Void, String>{
		/**
		 * Set in doInBackground and read in onPostExecute to work out the next date; each instance
		 * handles one date.
		 */
		private String startDate;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Null means this day failed through an error response, another result or an
			// exception; the chain stops there with the progress dialog closed, and the days
			// already accepted are not repeated.
			if(result == null){
				mProgressDialog.dismiss();
				return;
			}
			Log.v("info", "day="+day+"; gapdays="+gapDays);
			// Completion is when day equals gapDays plus one, because the start and end dates are
			// both processed: a gap of 0 needs one accepted day.
			if(day == gapDays+1){
				Toast.makeText(getApplicationContext(), "数据维护成功！", Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
			}else if(day < gapDays+1){
				Date date = CommonUtils.parseDate(startDate);
				// The next date is the start plus 24 hours in milliseconds, formatted back to
				// yyyy-MM-dd, and a new task is created because an AsyncTask instance can be
				// executed only once.
				long time = date.getTime() + 24 * 60 * 60 * 1000;
				String dateStr = simpleDateFormat.format(new Date(time));
				new MyDataTask().execute(dateStr);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			startDate = params[0];
			try{
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("nowdate", startDate);
				String response=HttpUtils.doPost("totalaccsum", jsonObject, 0);
				JSONObject json=new JSONObject(response);
				// Same "syserror" check as the other requests; this path falls through to return
				// null, which stops the chain.
				if(json.toString().contains("syserror")){
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(SysInfoActivity.this, "", "", syserror);
						}
					});
				}else{
					int result=json.getInt("result");
					// Result 1 advances the bar and the shared day counter, then returns "success"
					// so onPostExecute schedules the next date.
					if(result == 1){
						mProgressDialog.incrementProgressBy(1);
						day++;
						return "success";
					} else {
						final String msg=json.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(SysInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

			}catch(Exception e){
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	//实现获取用户相关的个人信息AsyncTask
	class MyAsyTask extends AsyncTask<String, Void, ArrayList< Account>>{
		@Override
		protected void onPostExecute(ArrayList< Account> result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if(result != null){
				Account account = result.get(0);
				tv_account.setText(account.getAccname());//用户账号
				et_company.setText(account.getCompany());//公司名称
				et_address.setText(account.getAddress());//公司地址
				et_email.setText(account.getEmail());//电子信箱
				et_linkman.setText(account.getLinkman());//联系人
				et_tel.setText(account.getTel());//固定电话
				tv_mobile.setText(account.getMobile());//手机号码
				tv_regdate.setText(account.getRegdate());//注册日期
				tv_beginDate.setText(account.getBeginDate());//开始使用日期
				tv_calcdate.setText(account.getCalcdate());//计算日期
				tv_gmfs.setText(account.getRemark());//购买方式
			}
		}
		@Override
		protected ArrayList<Account> doInBackground(String... params) {
			// Posts the loading dialog to the UI thread before the request.
			showProgressBar();
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("accid", accid);
				// fieldlist is passed to the server as one comma-separated string; the keys read
				// below are upper case.
				jsonObject.put("fieldlist", "accid,accname,regdate,mobile,company,linkman,address,email,tel,begindate,to_char(calcdate,'yyyy-mm-dd') as calcdate");
				String response=HttpUtils.doPost("getaccregbyid", jsonObject, 0);
				JSONObject json=new JSONObject(response);
				if(json.toString().contains("syserror")){
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(SysInfoActivity.this, "", "", syserror);
						}
					});
				}else{
					int total=json.getInt("total");
					// Only a total of exactly 1 is accepted and only the first row is read; any
					// other count shows a failure toast and returns null, and a missing key makes
					// getString throw into the catch.
					if(total == 1){
						JSONArray jsonArray=json.getJSONArray("rows");
						JSONObject obj=(JSONObject) jsonArray.get(0);
						String accname=obj.getString("ACCNAME");
						company=obj.getString("COMPANY");
						address=obj.getString("ADDRESS");
						email=obj.getString("EMAIL");
						linkman=obj.getString("LINKMAN");
						tel=obj.getString("TEL");
						mobile=obj.getString("MOBILE");
						String regdate=obj.getString("REGDATE0");
						String beginDate=obj.getString("BEGINDATE0");
						String calcdate=obj.getString("CALCDATE");
						String remark=obj.getString("REMARK");
						ArrayList<Account> list=new ArrayList<Account>();
						Account account=new Account(accid, accname, company, address, email, linkman, tel, mobile, "", "");
						// The dates and remark are set after construction, since the constructor
						// does not take them.
						account.setRegdate(regdate);
						account.setBeginDate(beginDate);
						account.setCalcdate(calcdate);
						account.setRemark(remark);
						list.add(account);
						return list;
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(SysInfoActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Reached on every failure path, so onPostExecute gets null and leaves the views
			// unfilled.
			return null;
		}
	}
}
