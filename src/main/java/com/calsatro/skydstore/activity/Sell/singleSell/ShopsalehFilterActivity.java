/*
 * Collects filter criteria for a sales-document search (date range, house, ware number, VIP number
 * and name, remark, cashier, salesperson, commit state) and returns them to the calling screen.
 * onCreate restores the last saved criteria from the "shopsalehFilter" preferences, wires the
 * listeners, prepares the two date callbacks and starts MyTask to fetch the server date. House,
 * ware and salesperson choices come back from helper screens through onActivityResult, which
 * stores their ids in fields beside the displayed text. The query button packs the non-empty
 * criteria into a list of key/value pairs, returns it with result code 3 and saves everything back
 * to the same preferences; the clear button wipes both the preferences and the form.
 */
package com.calsatro.skydstore.activity.Sell.singleSell;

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
import com.calsatro.skydstore.activity.EmplhelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Employe;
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
 * 单据的高级筛选的界面
 */
public class ShopsalehFilterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

	// 标题
	private TextView tv_title,
	// 开始时间；结束时间；仓店别；售货员
			tv_startDate, tv_endDate, tv_shop, tv_saleman;
	// 返回
	private ImageButton imgBtn_back, imgBtn_warehelp;
	// 自编号货号(仓店别)VIP卡号
	private EditText et_handno, et_shangpin, et_vipno, et_vipname,et_checkman,et_remark;
	// 仓店别布局点击监听
	private RelativeLayout re_shop;
	// 售货员布局
	private RelativeLayout re_provide,rlyt_saleman;
	// 页面中的查询和清楚按钮
	private Button btn_chaxun, btn_clear;
	// 备注布局
	private LinearLayout llyt_remark;
	// 时间控件的对象,dialog
	private Calendar calendar;
	/**
	 * Reused by both date fields; each click builds a new dialog and overwrites this reference.
	 */
	private DatePickerDialog dialog;
	// 监听
	private DatePickerDialog.OnDateSetListener dateListener1,dateListener2;
	/**
	 * Loading dialog created on the UI thread by showProgressBar and dismissed in
	 * MyTask.onPostExecute.
	 */
	private Dialog dialog2;
	private RadioGroup rdg;
	private SharedPreferences sp;
	// 作为仓店别的id
	private String houseid = "", wareid = "",salemanid;
	//currentDate
	private String serverDate,startDate;
	/**
	 * tag is 1 only between a ware pick in onActivityResult and the text change that pick causes;
	 * statetag is 0 for uncommitted, 1 for committed and 2 for all documents.
	 */
	private int tag,statetag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopsaleh_filter);
		//灌注界面
		this.initView();
		// 设置点击事件
		this.setListener();
		// The date callbacks must exist before a date field is clicked, because onClick passes
		// them to each new DatePickerDialog.
		getDatePickerlistener();
		// Runs in the background; until it finishes serverDate stays unset, so a clear pressed
		// earlier has no server date to fill in.
		new MyTask().execute();
	}

	private void initView() {
		calendar = Calendar.getInstance();
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("筛选条件");

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_warehelp = (ImageButton) findViewById(R.id.img_shopsaleh_filter_huohao);

		tv_startDate = (TextView) findViewById(R.id.tv_shopsaleh_filter_startDate);
		tv_endDate = (TextView) findViewById(R.id.tv_shopsaleh_filter_endDate);
		tv_shop = (TextView) findViewById(R.id.tv_shopsaleh_filter_shopName);

		et_handno = (EditText) findViewById(R.id.et_shopsaleh_filter_zibianhao);
		et_shangpin = (EditText) findViewById(R.id.et_shopsaleh_filter_huohao);
		et_vipno = (EditText) findViewById(R.id.et_shopsaleh_filter_vipno);
		et_vipname = (EditText) findViewById(R.id.et_shopsaleh_filter_vipname);
		re_shop = (RelativeLayout) findViewById(R.id.re_shopsaleh_filter_house);
		btn_chaxun = (Button) findViewById(R.id.btn_shopsalehfilter_chaxun);
		btn_clear = (Button) findViewById(R.id.btn_shopsalehfilter_clear);
		llyt_remark = (LinearLayout)findViewById(R.id.llyt_shopsaleh_filter_remark);
		et_remark = (EditText)findViewById(R.id.et_shopsaleh_filter_remark);
		llyt_remark.setVisibility(View.VISIBLE);
		rlyt_saleman = (RelativeLayout) findViewById(R.id.re_shopsaleh_filter_saleman);
		tv_saleman = (TextView) findViewById(R.id.tv_shopsaleh_filter_saleman);
		et_checkman = (EditText) findViewById(R.id.et_shopsaleh_filter_checkman);
		rdg = (RadioGroup) findViewById(R.id.rdg_filter);
		
		//将之前筛选过的设置上去
		sp = getSharedPreferences("shopsalehFilter", Context.MODE_PRIVATE);
		// startDate is kept as a field so MyTask can tell whether saved dates exist and must not
		// be overwritten by the server date.
		startDate = sp.getString("startdate", "");
		String endDate = sp.getString("enddate", "");
		String handNo = sp.getString("handno", "");
		wareid = sp.getString("wareid", "");
		String wareNo = sp.getString("wareno", "");
		houseid = sp.getString("houseid", "");
		String houseName = sp.getString("housename", "");
		String vipNo = sp.getString("vipno", "");
		String vipName = sp.getString("guestname", "");
		String remark = sp.getString("remark", "");
		
		salemanid = sp.getString("salemanid", "");
		String salemanName = sp.getString("saleman", "");
		String checkman = sp.getString("checkman", "");
		// With no saved value the state defaults to 2, which selects the "all" radio button below.
		statetag = sp.getInt("statetag", 2);
		
		tv_startDate.setText(startDate);
		tv_endDate.setText(endDate);
		tv_shop.setText(houseName);
		et_handno.setText(handNo);
		et_shangpin.setText(wareNo);
		et_vipname.setText(vipName);
		et_vipno.setText(vipNo);
		et_remark.setText(remark);
		et_checkman.setText(checkman);
		tv_saleman.setText(salemanName);
		
		// These checks run before setListener registers onCheckedChanged, so statetag keeps the
		// value read from preferences.
		if (statetag == 0) {
			rdg.check(R.id.rbt_filter_uncommit);
		} else if (statetag == 1) {
			rdg.check(R.id.rbt_filter_committed);
		}else {
			rdg.check(R.id.rbt_filter_all);
		}
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_warehelp.setOnClickListener(this);
		re_shop.setOnClickListener(this);
		btn_chaxun.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		// The activity itself watches the ware-number field so that typing in it can drop a ware
		// id picked earlier.
		et_shangpin.addTextChangedListener(this);
		rlyt_saleman.setOnClickListener(this);
		rdg.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent it1,it3;
		String startDate1;
		WareHouse store;
		int year,mounth,day;
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.tv_shopsaleh_filter_startDate:
			startDate1 = tv_startDate.getText().toString();
			if (TextUtils.isEmpty(startDate1)) {
				// With no date shown, the calendar is set to its own current fields, so the dialog
				// opens on whatever day the calendar last held, from getInstance or an earlier
				// dialog.
				calendar.set(calendar.get(calendar.YEAR),
						calendar.get(calendar.MONTH),
						calendar.get(calendar.DATE));
			} else {
				// Expects the year-month-day text written by the date callbacks; a month of 03 is
				// parsed as 3 and passed to Calendar as 2, since Calendar months start at 0.
				String[] array = startDate1.split("\\-");
				year = Integer.parseInt(array[0]);
				mounth = Integer.parseInt(array[1]);
				day = Integer.parseInt(array[2]);
				calendar.set(year, mounth - 1, day);
			}
			dialog = new DatePickerDialog(ShopsalehFilterActivity.this,
					dateListener1, calendar.get(calendar.YEAR),
					calendar.get(calendar.MONTH),
					calendar.get(calendar.DATE));
			dialog.show();
			break;
		case R.id.tv_shopsaleh_filter_endDate:
			startDate1 = tv_endDate.getText().toString();
			if (TextUtils.isEmpty(startDate1)) {
				calendar.set(calendar.get(calendar.YEAR),
						calendar.get(calendar.MONTH),
						calendar.get(calendar.DATE));
			} else {
				String[] array = startDate1.split("\\-");
				year = Integer.parseInt(array[0]);
				mounth = Integer.parseInt(array[1]);
				day = Integer.parseInt(array[2]);
				calendar.set(year, mounth - 1, day);
			}
			dialog = new DatePickerDialog(ShopsalehFilterActivity.this,
					dateListener2, calendar.get(calendar.YEAR),
					calendar.get(calendar.MONTH),
					calendar.get(calendar.DATE));
			dialog.show();
			break;
		case R.id.re_shopsaleh_filter_house:
			it1 = new Intent(ShopsalehFilterActivity.this,
					HouseHelpActivity.class);
			// Passes the extra "qxfs" with value 3 to the house picker; every picker is started
			// with request code 0, so onActivityResult tells them apart by result code.
			it1.putExtra("qxfs", 3);
			startActivityForResult(it1, 0);
			break;
		case R.id.img_shopsaleh_filter_huohao:
			String wareno = et_shangpin.getText().toString();

			Intent it4 = new Intent(ShopsalehFilterActivity.this,
					WarecodeHelpActivity.class);
			// Hands the current text to the ware picker as its starting search value.
			it4.putExtra("wareno", wareno);
			startActivityForResult(it4, 0);
			break;
		case R.id.re_shopsaleh_filter_saleman:
			it1 = new Intent(ShopsalehFilterActivity.this,
					EmplhelpActivity.class);
			startActivityForResult(it1, 0);
			break;

		case R.id.btn_shopsalehfilter_chaxun:
			//将选择的条件传送过去
			String startDate = tv_startDate.getText().toString();
			String endDate = tv_endDate.getText().toString();
			String handNo = et_handno.getText().toString();
			String wareNo = et_shangpin.getText().toString();
			String houseName = tv_shop.getText().toString();
			String vipNo = et_vipno.getText().toString();
			String vipName = et_vipname.getText().toString();
			String remark = et_remark.getText().toString();
			String checkman = et_checkman.getText().toString();
			String salemanName = tv_saleman.getText().toString();
			List<String[]> listFiter = new ArrayList<String[]>();
			// Both date bounds are always sent, even when a field is empty.
			listFiter.add(new String[]{"mindate",startDate});
			listFiter.add(new String[]{"maxdate",endDate});
			//商店名不为空，将houseid加上
			if(!TextUtils.isEmpty(houseName)){
				listFiter.add(new String[]{"houseid",houseid});
			}
			if(!TextUtils.isEmpty(handNo)){
				listFiter.add(new String[]{"handno",handNo});
			}
			// The ware id is checked on its own: afterTextChanged empties it whenever the ware
			// text is edited by hand, so it is present only for a picked ware.
			if(!TextUtils.isEmpty(wareid)){
				listFiter.add(new String[]{"wareid",wareid});
			}
			if(!TextUtils.isEmpty(wareNo)){
				listFiter.add(new String[]{"wareno",wareNo});
			}
			if(!TextUtils.isEmpty(remark)){
				listFiter.add(new String[]{"remark",remark});
			}
			if(!TextUtils.isEmpty(vipName)){
				listFiter.add(new String[]{"guestname",vipName});
			}
			if(!TextUtils.isEmpty(checkman)){
				listFiter.add(new String[]{"cashier",checkman});
			}
			// As with the house, the salesperson id is tied to the displayed name rather than
			// checked itself.
			if(!TextUtils.isEmpty(salemanName)){
				listFiter.add(new String[]{"salemanid",salemanid});
			}
			if(!TextUtils.isEmpty(vipNo)){
				listFiter.add(new String[]{"vipfindbox",vipNo});
			}
			//将筛选条件返回给上一个界面
			it3 = new Intent();
			it3.putExtra("listFilter", (Serializable)listFiter);
			it3.putExtra("statetag", statetag);
			// Result code 3 is how the calling screen recognises a returned filter; the state tag
			// travels separately from the list.
			setResult(3, it3);
			//点击查询，有用信息记录，重新打开时显示上次的。
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("startdate", startDate);
			editor.putString("enddate", endDate);
			editor.putString("houseid", houseid);
			editor.putString("housename", houseName);
			editor.putString("handno", handNo);
			editor.putString("wareid", wareid);
			editor.putString("wareno", wareNo);
			editor.putString("vipno", vipNo);
			editor.putString("guestname", vipName);
			editor.putString("remark", remark);
			editor.putString("checkman", checkman);
			editor.putString("salemanid", salemanid);
			editor.putString("saleman", salemanName);
			editor.putInt("statetag", statetag);
			// commit writes synchronously, so the saved criteria are in place before finish closes
			// the screen and initView reads them on the next open.
			editor.commit();
			finish();
			break;
		case R.id.btn_shopsalehfilter_clear:
			// The ids become null rather than empty; TextUtils.isEmpty treats null as empty, so a
			// later query skips them.
			houseid = null;
			wareid = null;
			salemanid = null;
			sp.edit().clear().commit();
			// Resets both dates to the server date, which is empty when MyTask failed.
			tv_startDate.setText(serverDate);
			tv_endDate.setText(serverDate);
			tv_shop.setText("");
			tv_saleman.setText("");
			et_handno.setText("");
			et_shangpin.setText("");
			et_remark.setText("");
			et_checkman.setText("");
			et_vipno.setText("");
			et_vipname.setText("");
			// Checking "all" fires onCheckedChanged, which sets statetag back to 2.
			rdg.check(R.id.rbt_filter_all);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 单选按钮的监听事件；
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Unknown ids fall through and leave statetag unchanged.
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
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		// A hand edit (tag 0) clears wareid so a typed number is not paired with a picked id.
		// After a pick, tag is 1: the setText in onActivityResult triggers this call, which keeps
		// the new wareid and resets tag to 0 for the next edit.
		if (tag == 0) {
			wareid = "";
		} else {
			tag = 0;
		}
	}

	/*
	 * 方法：执行完一个Activity返回上一个时，可以获得相应的点击事件传递给下个Activity的值，
	 * 例如，跳转到仓店别的子Activity.点击子Activity返回后可以获得点击单位的值 若要获得，必须在子Activity加finish().
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on result code: 1 is the ware picker, 3 the employee picker and 4 the house
		// picker; any other code, including a cancelled pick, leaves the form unchanged.
		switch (resultCode) {
		case 1:
			// Set before setText so the text change it triggers does not clear the wareid assigned
			// on the next line.
			tag = 1;
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_shangpin.setText(warecode.getWareno());
			wareid = warecode.getWareId();
			break;
		case 3:
			Employe emp = (Employe) data.getSerializableExtra("empl");
			tv_saleman.setText(emp.getEp_Name());
			salemanid = emp.getEp_Id();
			break;
		case 4:
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			tv_shop.setText(store.getHousename());
			houseid = store.getHouseid();
			break;
		default:
			break;
		}

	}

	/*
	 * 获取dialog中的时间，并且显示到相应的界面
	 */
	private void getDatePickerlistener() {
		dateListener1 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Adds 1 to the zero-based month and pads one-digit values with a leading zero:
				// month index 2 and day 5 give a month of 03 and a day of 05, the same form that
				// onClick splits on "-".
				tv_startDate.setText(year
						+ "-"
						+ ((monthOfYear + 1) > 9 ? (monthOfYear + 1)
								: ("0" + (monthOfYear + 1))) + "-"
						+ (dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth)));
				// month+1是因为月份是从0开始排列的
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Same formatting as the start-date callback, written to the end-date field
				// instead.
				tv_endDate.setText(year
						+ "-"
						+ ((monthOfYear + 1) > 9 ? (monthOfYear + 1)
								: ("0" + (monthOfYear + 1))) + "-"
						+ (dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth)));
				// month+1是因为月份是从0开始排列的
			}
		};
	}
	
	/**
	 * 可在子线程中调用，在主线程中显示进度条
	 */
	public void showProgressBar() {
		// Creating and showing the dialog are posted to the main thread, so this is safe to call
		// from doInBackground.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog2 = LoadingDialog.getLoadingDialog(ShopsalehFilterActivity.this);
				dialog2.show();
			}
		});
	}
	
	/**
	 * 获取服务器的当前时间
	 */
	class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Clearing the reference after dismissing lets a later run create a fresh dialog.
			if (dialog2 != null && dialog2.isShowing()) {
				dialog2.dismiss();
				dialog2 = null;
			}
			// A null result means either an empty SERVERDATE or a failed request; serverDate
			// becomes empty so the clear button writes empty dates.
			if (result == null) {
				serverDate = "";
			} else {
				serverDate = result;
				// The server date fills both fields only when no start date was restored from
				// preferences, so saved criteria are kept.
				if(TextUtils.isEmpty(startDate))
				{
				tv_startDate.setText(result);
				tv_endDate.setText(result);
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Called on the background thread; the dialog itself is posted to the UI thread.
			showProgressBar();

			String url = Constants.HOST_NEW_JAVA + "action=serverdate";
			try {
				URI uri = URI.create(url);
				String json = HttpUtils.get(uri);
				JSONObject jsonObj = new JSONObject(json);
				// getString throws when SERVERDATE is missing, which lands in the catch below and
				// shows the network message instead of the server-date message.
				String serverTime = jsonObj.getString("SERVERDATE");
				if (!TextUtils.isEmpty(serverTime)) {
					return serverTime;
				} else {
					// Toasts must be shown on the UI thread, hence the posted runnable.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									getApplicationContext(),
									"获取服务器时间出现问题",
									Toast.LENGTH_SHORT).show();
						}
					});
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								"您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Reached only after an exception; onPostExecute treats it like an empty server date.
			return null;
		}
	}
}
