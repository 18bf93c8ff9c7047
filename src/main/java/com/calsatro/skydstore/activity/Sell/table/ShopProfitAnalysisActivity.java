/*
 * Collects the filters for a per-store profit summary (date range, chosen stores, summary mode and
 * sort order) and opens a result screen with them. onCreate builds the views, registers this
 * activity as the click handler, then builds the two date listeners. Clicks open date pickers, a
 * summary-mode chooser or store and supplier pickers, and their results are written back into the
 * text views and fields. The query button reads those views, packs a JSON string plus extras, and
 * saves mode, sort position and order to the "DPLRHZ" preferences so the next opening restores
 * them. Clearing or pressing back wipes those preferences.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.CustHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.HouseHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setOnClickListener(this) compiles only because this class, through BaseActivity, is a
 * View.OnClickListener, so every registered view lands in onClick below.
 */
public class ShopProfitAnalysisActivity extends BaseActivity {

	private ImageButton backBtn; // 返回按钮
	private TextView title;
	private TextView startTimeTxt; // 起始时间
	private TextView provTxt; // 供应商
	private TextView endTimeTxt; // 结束时间
	private TextView summerywayTxt; // 汇总方式
	private RadioButton desRbt; // 降序
	private RadioButton aseRbt; // 升序
	private Button selectBtn; // 查询按钮
	private Button clearBtn; // 清除按钮
	private EditText houseTxt; // 门店
	private ImageButton ibtn_house;// 门店下拉图标

	private Intent intent;
	private SharedPreferences sp;

	/**
	 * Holds the store id string returned by the store picker under "store". It stays null until a
	 * store is picked and is reset to null by clear; JSONObject.put with a null value leaves the
	 * key out.
	 */
	private String houseidlist; // 门店串

	private DatePickerDialog.OnDateSetListener dateListener;// 起始时间监听
	/**
	 * Seeds the start-date picker and tracks the last date picked there. Like its text view, it
	 * starts at today.
	 */
	private Calendar calendar = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener dateListener2;// 结束时间监听
	private Calendar calendar2 = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener dateListener3;
	private DatePickerDialog dialog4;

	private String startTime; // 起始时间
	private String endTime; // 结束时间
	/**
	 * Set only from preferences (default 2) or by clear (back to 2), then passed unchanged as the
	 * "sortid" extra.
	 */
	private int sortNumber; // 排序的顺位
	private String sortType; // 排序方式(asc/desc)
	private String summaryway; // 汇总方式
	/**
	 * The confirmed summary-mode index, where 0 is 店铺 and 1 is 日期, matching the order of the
	 * chooser array.
	 */
	private int summarywayNumber; // 汇总方式的顺位
	/**
	 * The pending index while the chooser dialog is open. It is copied into summarywayNumber only
	 * when 确定 is pressed.
	 */
	private int summarywayNumber2; // 汇总方式的顺位2
	/**
	 * Sent as the "tag" extra and incremented after each query, so the first query sends 1 and the
	 * second sends 2.
	 */
	private int tag = 1; // 搜索次数
	private int flag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_profit_analysis);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();
		datelistener();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);

		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("店铺利润汇总");
		}
		// The same yyyy-MM-dd shape that the date listeners build by hand, so typed and picked
		// dates look alike.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		ibtn_house = (ImageButton) findViewById(R.id.imgBtn_house);
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
		provTxt = (TextView) findViewById(R.id.et_provid);
		endTimeTxt = (TextView) findViewById(R.id.tv_overTime);
		startTimeTxt.setText(df.format(new Date()));
		endTimeTxt.setText(df.format(new Date()));
		summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		desRbt = (RadioButton) findViewById(R.id.rbt_descending);
		aseRbt = (RadioButton) findViewById(R.id.rbt_accending);
		selectBtn = (Button) findViewById(R.id.Btn_select_rank);
		clearBtn = (Button) findViewById(R.id.Btn_clear_rank);
		houseTxt = (EditText) findViewById(R.id.et_house);
		// Restores the settings saved by the last query. With nothing saved, the defaults are sort
		// 2, mode 0 (店铺) and an empty order.
		sp = getSharedPreferences("DPLRHZ", MODE_PRIVATE);
		sortNumber = sp.getInt("SORTID", 2);
		summarywayNumber = sp.getInt("HZFS", 0);
		sortType = sp.getString("ORDER", "");
		summaryway = sp.getString("HZFS2", "店铺");

		summerywayTxt.setText(summaryway);

		// With an empty saved order neither radio button is checked, and a query then keeps
		// sortType as "".
		if (sortType.equals("asc")) {
			aseRbt.setChecked(true);
		} else if (sortType.equals("desc")) {
			desRbt.setChecked(true);
		}

	}

	// 给控件设置监听
	private void setListener() {
		backBtn.setOnClickListener(this);
		startTimeTxt.setOnClickListener(this);// 起始时间
		endTimeTxt.setOnClickListener(this);// 结束时间
		provTxt.setOnClickListener(this);// 供应商
		summerywayTxt.setOnClickListener(this);// 汇总方式
		selectBtn.setOnClickListener(this);// 查询
		clearBtn.setOnClickListener(this);// 清除
		houseTxt.setOnClickListener(this);// 门店
		ibtn_house.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_startTime:// 起始时间
			DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));

			dialog.show();
			break;
		case R.id.tv_overTime:// 结束时间
			DatePickerDialog dialog2 = new DatePickerDialog(this,
					dateListener2, calendar2.get(Calendar.YEAR), calendar2
							.get(Calendar.MONTH), calendar2
							.get(Calendar.DAY_OF_MONTH));

			dialog2.show();
			break;
		case R.id.tv_summaryway:// 汇总方式
			final String[] summarywayArray = new String[2];
			summarywayArray[0] = "店铺";
			summarywayArray[1] = "日期";

			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					summarywayArray);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			// Seeds the pending choice with the confirmed one, so pressing 确定 without tapping an
			// item keeps the current mode.
			summarywayNumber2 = summarywayNumber;
			// A tapped but cancelled item still changes summaryway, but the query rereads it from
			// the text view, so only confirmed text is used.
			summaryway = summerywayTxt.getText().toString().trim();
			builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							summaryway = summaryAdapter.getItem(item)
									.toString();
							summarywayNumber2 = item;

						}
					});
			// Not cancelable, so the dialog can only be closed with 确定 or 取消.
			builder2.setCancelable(false);
			builder2.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							summerywayTxt.setText(summaryway);
							summarywayNumber = summarywayNumber2;

						}
					});
			builder2.setNegativeButton("取消", null);
			builder2.create().show();
			break;
		case R.id.et_provid:// 供应商
			intent = new Intent(ShopProfitAnalysisActivity.this,
					ProvideHelpActivity.class);
			// onActivityResult handles only result code 36, so any result this picker returns is
			// ignored.
			startActivityForResult(intent, 1);

			break;
		case R.id.Btn_select_rank:// 查询
			summaryway = summerywayTxt.getText().toString().trim();
			startTime = startTimeTxt.getText().toString().trim();
			endTime = endTimeTxt.getText().toString().trim();

			// If neither button is checked, sortType keeps its restored or earlier value.
			if (aseRbt.isChecked()) {
				sortType = "asc";
			} else if (desRbt.isChecked()) {
				sortType = "desc";
			}

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("flyang", "20150107");
				jsonObject.put("mindate", startTime);
				jsonObject.put("maxdate", endTime);
				jsonObject.put("houseidlist", houseidlist);

				intent = new Intent(this, ShopProfitAnalysislActivity.class);
				intent.putExtra("json", jsonObject.toString());
				intent.putExtra("tag", tag);
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);

				// The settings are saved before the result screen starts, so they are restored
				// whenever this screen is built again.
				sp = getSharedPreferences("DPLRHZ", MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("HZFS", summarywayNumber);
				et.putInt("SORTID", sortNumber);
				et.putString("HZFS2", summaryway);
				et.putString("ORDER", sortType);

				et.commit();

				startActivityForResult(intent, 1);
				tag++;
				flag = 1;

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case R.id.Btn_clear_rank:// 清除
			// Wipes the saved settings and puts every field back to its default. The ascending
			// button is checked, but sortType changes only at the next query, which reads the
			// buttons.
			sp.edit().clear().commit();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			startTimeTxt.setText(df.format(new Date()));
			endTimeTxt.setText(df.format(new Date()));

			calendar = Calendar.getInstance();
			calendar2 = Calendar.getInstance();
			sortNumber = 2;
			summarywayNumber = 0;
			summaryway = "店铺";

			summerywayTxt.setText(summaryway);

			houseTxt.setText("");
			provTxt.setText("");
			flag = 1;
			aseRbt.setChecked(true);

			houseidlist = null;
			break;
		case R.id.et_house:
		case R.id.imgBtn_house:
			intent = new Intent(this, HouseHelpMultiChoiceActivity.class);
			// Passes the current id string to the store picker, null if none has been chosen.
			intent.putExtra("houseidlist", houseidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_custom:// 客户
		case R.id.imgBtn_custom:
			intent = new Intent(this, CustHelpMultiChoiceActivity.class);
			startActivityForResult(intent, 0);
			break;

		case R.id.img_common_back_other:// 返回按钮
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Because back clears the preferences, the saved settings last only until the user leaves
		// this way.
		sp.edit().clear().commit();
	}

	/**
	 * 起始、结束日期选择监听
	 */
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,

			int day) {

				// 更新起始日期控件
				startTimeTxt.setText(new StringBuilder().append(year)
						.append("-")
						.append((mounth + 1) > 9 ? (mounth + 1) : "0"
								+ (mounth + 1))
						.append("-").append(day > 9 ? day : "0" + day)
						.toString());

				// Keeps the calendar in step with the text, so the picker reopens on the day last
				// chosen.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);

			}

		};

		dateListener2 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,

			int day) {

				// 更新结束日期控件
				endTimeTxt.setText(new StringBuilder().append(year)
						.append("-")
						.append((mounth + 1) > 9 ? (mounth + 1) : "0"
								+ (mounth + 1))
						.append("-").append(day > 9 ? day : "0" + day)
						.toString());

				// The same sync for the end date, which seeds the end-date picker.
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);

			}

		};

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 36 is handled, whatever the request code. It carries the store ids in
		// "store" and their display names in "store2".
		switch (resultCode) {
		case 36:
			houseidlist = data.getStringExtra("store");

			String housename = data.getStringExtra("store2");
			houseTxt.setText(housename);

			Log.v("info", "houseidlist=" + houseidlist);
			break;

		}

	}
}
