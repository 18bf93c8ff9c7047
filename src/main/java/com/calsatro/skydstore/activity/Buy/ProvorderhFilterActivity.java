/*
 * Edits the filter conditions for a list screen: start and end dates, a provider picked through
 * ProvideHelpActivity, a ware number typed or picked through WarecodeHelpActivity, a hand number,
 * a remark and a commit state. The previous conditions are restored from the private
 * SharedPreferences file "provorderhFilter" when the screen opens. A background task fetches the
 * server date and fills both date fields with it when no start date was saved. Query packs the
 * conditions as key-value String pairs, returns them with result code 3, saves them back to the
 * same preferences and finishes, while clear wipes the preferences and resets the fields.
 */
package com.calsatro.skydstore.activity.Buy;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareCode;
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
 * The activity is passed as click listener and text watcher, so BaseActivity must supply those
 * interfaces; only the radio group listener is declared here.
 */
public class ProvorderhFilterActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private TextView tv_startDate;
	private TextView tv_endDate;
	private TextView tv_provide;
	private TextView tv_title;

	private ImageButton imgBtn_back;
	private ImageButton imgBtn_warehelp;
	private EditText et_handno;
	private EditText et_shangpin;
	private EditText et_remark;
	private RelativeLayout re_provide;
	private Button btn_chaxun;
	private Button btn_clear;
	private LinearLayout llyt_remark;
	private RadioGroup rdg;

	/**
	 * Set to 1 just before a picked ware number is written into the ware field, so the text change
	 * it fires keeps wareid; the watcher sets it back to 0 right away.
	 */
	private int tag;// 为0说明货号为手动输入的文本改变，需将wareid置为空字符串
	private SharedPreferences sp;
	private String startDate;// 筛选条件-->开始时间
	/**
	 * Sent as a filter only while the shown provider name is non-empty; replaced by a picked
	 * provider and emptied by clear.
	 */
	private String provid = "";// 供应商ID
	private String wareid = "";// 商品id
	private String wareno = "";// 商品货号
	/**
	 * Null until the server-date task finishes, then the fetched date or an empty string on
	 * failure; clear resets both date fields to it.
	 */
	private String serverDate;// 服务器时间
	private String accid;// 账户id
	private DatePickerDialog dialog;
	private DatePickerDialog.OnDateSetListener dateListener1;
	private DatePickerDialog.OnDateSetListener dateListener2;
	/**
	 * Shared by both date pickers, so it keeps whichever date was parsed last.
	 */
	private Calendar calendar;
	private Dialog dialog2;
	private int statetag;// 筛选状态（0:未提交,1:已提交,2:全部）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provorderh_filter);
		initView();
		// Must run after initView: the restored ware number is set before the watcher is attached,
		// so restoring it does not wipe the restored wareid.
		setListener();
		getDatePickerlistener();
		// Started last so the date views already exist when onPostExecute writes to them.
		new MyTask().execute();

	}

	private void initView() {
		calendar = Calendar.getInstance();
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("筛选条件");

		tv_provide = (TextView) findViewById(R.id.tv_provorderh_filter_provideName);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_warehelp = (ImageButton) findViewById(R.id.img_provorderh_filter_huohao);

		tv_startDate = (TextView) findViewById(R.id.tv_provorderh_filter_startDate);
		tv_endDate = (TextView) findViewById(R.id.tv_provorderh_filter_endDate);
		et_handno = (EditText) findViewById(R.id.et_provorderh_filter_zibianhao);
		et_shangpin = (EditText) findViewById(R.id.et_provorderh_filter_huohao);
		re_provide = (RelativeLayout) findViewById(R.id.re_provorderh_provide);
		btn_chaxun = (Button) findViewById(R.id.btn_provorderhfilter_chaxun);
		btn_clear = (Button) findViewById(R.id.btn_provorderhfilter_clear);
		llyt_remark = (LinearLayout) findViewById(R.id.llyt_provorderh_filter_remark);
		et_remark = (EditText) findViewById(R.id.et_provorderh_filter_remark);
		llyt_remark.setVisibility(View.VISIBLE);// 显示备注
		rdg = (RadioGroup) findViewById(R.id.rdg_filter);

		sp = getSharedPreferences("provorderhFilter", MODE_PRIVATE);
		startDate = sp.getString("startdate", "");
		String endDate = sp.getString("enddate", "");// 筛选条件-->结束时间
		String handno = sp.getString("handno", "");// 筛选条件-->自编号
		wareid = sp.getString("wareid", "");// 筛选条件-->商品id
		String wareno = sp.getString("wareno", "");// 筛选条件-->商品货号
		provid = sp.getString("provid", "");// 筛选条件-->供应商ID
		String provname = sp.getString("provname", "");// 筛选条件-->供应商名
		String remark = sp.getString("remark", "");// 筛选备注
		statetag = sp.getInt("statetag", 2);// 筛选状态（0:未提交,1:已提交,2:全部）
		tv_startDate.setText(startDate);
		tv_endDate.setText(endDate);
		tv_provide.setText(provname);
		et_handno.setText(handno);
		et_shangpin.setText(wareno);
		et_remark.setText(remark);
		// Any saved value other than 0 or 1 selects the all button.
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
		re_provide.setOnClickListener(this);// 供应商
		btn_chaxun.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		et_shangpin.addTextChangedListener(this);// 货号添加文本改变watcher
		rdg.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.tv_provorderh_filter_startDate: {
			String startDateText = tv_startDate.getText().toString();
			// An empty field leaves the calendar as it is, so the picker opens at the last parsed
			// date, or today if none was parsed.
			if (TextUtils.isEmpty(startDateText)) {
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				// Expects year-month-day text split on '-'; the month is lowered by one because
				// Calendar months start at 0, so "03" becomes index 2.
				String[] s = startDateText.split("\\-");
				int year = Integer.parseInt(s[0]);
				int month = Integer.parseInt(s[1]);
				int day = Integer.parseInt(s[2]);
				calendar.set(year, month - 1, day);
			}
			dialog = new DatePickerDialog(ProvorderhFilterActivity.this,
					dateListener1, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		}
		case R.id.tv_provorderh_filter_endDate: {
			String endDateText = tv_endDate.getText().toString();
			if (TextUtils.isEmpty(endDateText)) {
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				String[] s = endDateText.split("\\-");
				int year = Integer.parseInt(s[0]);
				int month = Integer.parseInt(s[1]);
				int day = Integer.parseInt(s[2]);
				calendar.set(year, month - 1, day);
			}
			dialog = new DatePickerDialog(ProvorderhFilterActivity.this,
					dateListener2, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		}
		case R.id.re_provorderh_provide: {
			Intent provideIntent = new Intent(ProvorderhFilterActivity.this,
					ProvideHelpActivity.class);
			provideIntent.putExtra("accid", accid);
			provideIntent.putExtra("isVisible", true);
			// Both pickers use request code 0; onActivityResult tells them apart by result code.
			startActivityForResult(provideIntent, 0);
			break;
		}
		case R.id.img_provorderh_filter_huohao: {
			String wareNo = et_shangpin.getText().toString();
			Intent warecodeIntent = new Intent(ProvorderhFilterActivity.this,
					WarecodeHelpActivity.class);
			// Passes the current text so the help screen can start from what was typed.
			warecodeIntent.putExtra("wareno", wareNo);
			startActivityForResult(warecodeIntent, 0);
			break;
		}
		case R.id.btn_provorderhfilter_chaxun: {
			String startDate = tv_startDate.getText().toString();
			String endDate = tv_endDate.getText().toString();
			String handno = et_handno.getText().toString();
			String provname = tv_provide.getText().toString();
			String wareno = et_shangpin.getText().toString();
			String remark = et_remark.getText().toString();
			List<String[]> listFiter = new ArrayList<String[]>();
			// Both dates are always sent, even when empty.
			listFiter.add(new String[] { "mindate", startDate });
			listFiter.add(new String[] { "maxdate", endDate });
			// Keyed on the shown provider name rather than provid, so clearing the name drops the
			// provider filter.
			if (!TextUtils.isEmpty(provname)) {
				listFiter.add(new String[] { "provid", provid });
			}
			if (!TextUtils.isEmpty(handno)) {
				listFiter.add(new String[] { "handno", handno });
			}
			// Non-empty only if the ware number came from the picker and was not edited
			// afterwards.
			if (!TextUtils.isEmpty(wareid)) {
				listFiter.add(new String[] { "wareid", wareid });
			}
			if (!TextUtils.isEmpty(wareno)) {
				listFiter.add(new String[] { "wareno", wareno });
			}
			if (!TextUtils.isEmpty(remark)) {
				listFiter.add(new String[] { "remark", remark });
			}
			Intent resultIntent = new Intent();
			resultIntent.putExtra("listFilter", (Serializable) listFiter);
			resultIntent.putExtra("statetag", statetag);// 将状态标签回传
			setResult(3, resultIntent);
			// 存入本地存储
			SharedPreferences.Editor editor = sp.edit();

			editor.putString("startdate", startDate);
			editor.putString("enddate", endDate);
			editor.putString("provid", provid);
			editor.putString("remark", remark);
			editor.putString("provname", provname);
			editor.putString("handno", handno);
			editor.putString("wareid", wareid);
			editor.putString("wareno", wareno);
			editor.putInt("statetag", statetag);

			// commit writes synchronously, so the values are stored before the screen finishes.
			editor.commit();
			finish();
			break;
		}
		case R.id.btn_provorderhfilter_clear:
			// 全清
			provid = "";
			wareid = "";
			// Removing every key makes the next opening fall back to the defaults: all states and
			// server dates.
			sp.edit().clear().commit();
			tv_startDate.setText(serverDate);
			tv_endDate.setText(serverDate);
			tv_provide.setText("");
			et_handno.setText("");
			et_shangpin.setText("");
			et_remark.setText("");
			// Fires onCheckedChanged, which sets statetag to 2; the earlier empty ware text has
			// already cleared wareid through the watcher.
			rdg.check(R.id.rbt_filter_all);

			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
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

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		// Typing by hand leaves tag at 0 and drops the picked wareid, so a stale id never pairs
		// with a changed ware number.
		if (tag == 0) {
			wareid = "";
		} else {
			tag = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 carries a WareCode from the ware help screen, and 32 carries a Provide
		// from the provider help screen.
		switch (resultCode) {
		case 1:
			// Must come before setText, which calls afterTextChanged synchronously and would
			// otherwise clear wareid.
			tag = 1;
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_shangpin.setText(warecode.getWareno());
			wareid = warecode.getWareId();
			// Normalised so the isEmpty check on query and the saved preference never see null.
			if (wareid == null) {
				wareid = "";
			}
			break;
		case 32:
			Provide prov = (Provide) data.getSerializableExtra("provide");
			tv_provide.setText(prov.getProvname());
			provid = prov.getProvid();
			break;
		default:
			break;
		}
	}

	private void getDatePickerlistener() {
		dateListener1 = new DatePickerDialog.OnDateSetListener() {// 开始日期
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				// Adds one to the zero-based month and pads with a zero below 10; month index 2
				// and day 5 give "03" and "05", index 10 gives "11".
				tv_startDate.setText(year + "-"
						+ (month + 1 > 9 ? (month + 1) : ("0" + (month + 1)))
						+ "-" + (day > 9 ? day : "0" + day));
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {// 结束日期
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				tv_endDate.setText(year + "-"
						+ (month + 1 > 9 ? (month + 1) : ("0" + (month + 1)))
						+ "-" + (day > 9 ? day : "0" + day));
			}
		};

	}

	public void showProgressBar() {
		// Called from doInBackground on a worker thread, so the dialog is created and shown on the
		// UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog2 = LoadingDialog.getLoadingDialog(ProvorderhFilterActivity.this);
				dialog2.show();
			}
		});
	}

	class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared to null so a later check does not treat an old dialog as showing.
			if (dialog2 != null && dialog2.isShowing()) {
				dialog2.dismiss();
				dialog2 = null;
			}
			if (result == null) {
				serverDate = "";
			} else {
				serverDate = result;
				// startDate holds the saved value from initView, so saved dates take priority over
				// the server date.
				if (TextUtils.isEmpty(startDate)) {// sp中没有保存，则默认为服务器日期
					tv_startDate.setText(result);
					tv_endDate.setText(result);
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Shows the loading dialog before the blocking request.
			showProgressBar();
			String url = Constants.HOST_NEW_JAVA + "action=serverdate";
			try {
				URI uri = URI.create(url);
				String response = HttpUtils.get(uri);
				JSONObject jo = new JSONObject(response);
				// A missing key makes getString throw, which ends in the catch below and its
				// network toast.
				String date = jo.getString("SERVERDATE");
				if (!TextUtils.isEmpty(date)) {
					return date;
				} else {
					// An empty date gives a toast and falls through to return null.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"获取服务器时间出现问题", Toast.LENGTH_SHORT).show();

						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();

					}
				});
			}
			// Null makes onPostExecute set serverDate to an empty string and leave the date fields
			// unchanged.
			return null;
		}

	}
}
