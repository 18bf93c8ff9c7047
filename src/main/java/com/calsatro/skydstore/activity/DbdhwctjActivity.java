/*
 * Collects the filters for a transfer-order completion statistics query and hands the finished
 * request URL to DbdhwctjlActivity. The filters are two date ranges, a branch, a product, a brand,
 * a type, a season, a production year, a summary mode, a sort item and a sort direction. The
 * screen's controls share one click handler, myClick, which opens date dialogs, choice dialogs or
 * helper screens. The picked branch and product come back through onActivityResult, and the brand
 * and type arrive through MReceiver, which is registered in onCreate and unregistered in
 * onDestroy. The season choices are loaded once at start by mTask. Each query saves the summary
 * mode, sort item and sort direction to the "DBWCTJ" preferences, and initView restores them the
 * next time the screen opens.
 */
package com.calsatro.skydstore.activity;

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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 调拨订单完成统计
@SuppressLint("SimpleDateFormat")
public class DbdhwctjActivity extends BaseActivity {
	private TextView startTimeTxt;
	private TextView endTimeTxt;
	private TextView saleStartTimeTxt;
	private TextView saleOverTimeTxt;
	private TextView houseTxt;
	private EditText warenoTxt;
	private EditText wareNameTxt;
	private EditText brandTxt;
	private TextView typeTxt;
	private EditText seasonTxt;
	private TextView prodyearTxt;
	private TextView sortTxt;
	private TextView summerywayTxt;

	private RadioButton desRbt;
	private RadioButton aseRbt;

	private ImageButton backBtn;
	private ImageButton warenoBtn;
	private ImageButton seasonBtn;

	private Button selectBtn;
	private Button clearBtn;

	/**
	 * Each calendar holds the last date picked for one label and sets where its dialog opens. The
	 * pairs are: calendar for the start date, calendar2 for the end date, calendar3 and calendar4
	 * for the second range, and calendar5 for the production year.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private Calendar calendar3 = Calendar.getInstance();
	private Calendar calendar4 = Calendar.getInstance();
	private Calendar calendar5 = Calendar.getInstance();

	private DatePickerDialog.OnDateSetListener dateListener;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private DatePickerDialog.OnDateSetListener dateListener3;
	private DatePickerDialog.OnDateSetListener dateListener4;
	private DatePickerDialog.OnDateSetListener dateListener5;

	private Intent intent;

	private TextView title;

	private String startTime;
	private String endTime;
	private String saleStartTime;
	private String saleEndTime;

	/**
	 * These defaults are replaced from MainActivity in onCreate before any request is built.
	 */
	private String accid = "1";
	private String epid = "1";

	private String key; // 密匙
	/**
	 * Passed to the result screen with every query and raised by one after each launch, so each
	 * launch carries a new number.
	 */
	private int tag = 1;
	private SharedPreferences sp;

	/**
	 * sortNumber and summarywayNumber are indexes 0–2 into the arrays built in the sort and
	 * summary dialogs. They are restored from SORTID and HZFS.
	 */
	private int sortNumber;
	private String sortway;
	private String sortType; // asc顺序desc倒序
	private int summarywayNumber;
	private String summaryway;// 汇总方式

	// 分店ID
	private String houseid;
	private String housename;

	private DatePickerDialog dialog4;

	private String wareno;
	private String wareid;
	/**
	 * flag 1 sends the typed product code as wareno, and flag 2 sends the picked product's wareid.
	 * Only the product picker sets 2.
	 */
	private int flag = 1;
	private String brandname;
	private String brandid;
	private String typename;
	private String typeid;
	private String seasonName;

	/**
	 * Starts empty, so the season dialog lists nothing until mTask has delivered rows.
	 */
	ArrayList<String> seasonList = new ArrayList<String>();
	private String prodyear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dbdhwctj);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		// The signature string is appended to every request URL, so it must exist before mTask
		// starts below.
		key = SingatureUtil.getSingature(epid);
		// The views must be bound before listeners are attached to them. The date listeners are
		// assigned further down, before any click can reach myClick.
		initView();
		registerButtonList();
		new mTask().execute();
		registerBroadcast();
		datelistener();
		datelistener2();
		datelistener3();
		datelistener4();
		datelistener5();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("调拨订单完成统计");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
		startTimeTxt.setText(df.format(new Date()));
		endTimeTxt = (TextView) findViewById(R.id.tv_overTime);
		endTimeTxt.setText(df.format(new Date()));
		saleStartTimeTxt = (TextView) findViewById(R.id.tv_starTime_sale);
		saleStartTimeTxt.setText(df.format(new Date()));
		saleOverTimeTxt = (TextView) findViewById(R.id.tv_overTime_sale);
		saleOverTimeTxt.setText(df.format(new Date()));
		summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
		seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);
		desRbt = (RadioButton) findViewById(R.id.rbt_descending);
		aseRbt = (RadioButton) findViewById(R.id.rbt_accending);
		selectBtn = (Button) findViewById(R.id.Btn_select_rank);
		clearBtn = (Button) findViewById(R.id.Btn_clear_rank);
		houseTxt = (TextView) findViewById(R.id.et_housed);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		wareNameTxt = (EditText) findViewById(R.id.et_warename);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		typeTxt = (TextView) findViewById(R.id.et_type);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (TextView) findViewById(R.id.et_prodyear);
		sortTxt = (TextView) findViewById(R.id.et_sort);
		// Restores the last confirmed summary mode, sort item and direction. On first use the
		// defaults are index 0 with labels "汇总方式" and "商品", and an empty ORDER.
		sp = getSharedPreferences("DBWCTJ", Context.MODE_PRIVATE);
		sortNumber = sp.getInt("SORTID", 0);
		sortway = sp.getString("SORTID2", "汇总方式");
		sortTxt.setText(sortway);
		summarywayNumber = sp.getInt("HZFS", 0);
		summaryway = sp.getString("HZFS2", "商品");
		summerywayTxt.setText(summaryway);
		sortType = sp.getString("ORDER", "");
		// With an empty ORDER neither radio button is checked, and sortType stays "" until the
		// user checks one.
		if (sortType.equals("asc")) {
			aseRbt.setChecked(true);
		} else if (sortType.equals("desc")) {
			desRbt.setChecked(true);
		}
	}

	private void registerButtonList() {
		backBtn.setOnClickListener(new myClick());
		startTimeTxt.setOnClickListener(new myClick());
		endTimeTxt.setOnClickListener(new myClick());
		saleStartTimeTxt.setOnClickListener(new myClick());
		saleOverTimeTxt.setOnClickListener(new myClick());
		houseTxt.setOnClickListener(new myClick());
		warenoBtn.setOnClickListener(new myClick());
		brandTxt.setOnClickListener(new myClick());
		typeTxt.setOnClickListener(new myClick());
		seasonBtn.setOnClickListener(new myClick());
		prodyearTxt.setOnClickListener(new myClick());
		summerywayTxt.setOnClickListener(new myClick());
		sortTxt.setOnClickListener(new myClick());
		selectBtn.setOnClickListener(new myClick());
		clearBtn.setOnClickListener(new myClick());
	}

	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int month,
					int day) {
				// Pads the month and day to two digits. The month is zero-based, so month 2 with
				// day 5 gives "-03-05", and month 10 with day 12 gives "-11-12".
				startTimeTxt.setText(year
						+ "-"
						+ ((month + 1) > 9 ? (month + 1) : "0"
								+ (month + 1)) + "-"
						+ (day > 9 ? day : "0" + day));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}

	private void datelistener2() {
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int month,
					int day) {
				endTimeTxt.setText(year
						+ "-"
						+ ((month + 1) > 9 ? (month + 1) : "0"
								+ (month + 1)) + "-"
						+ (day > 9 ? day : "0" + day));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, month);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}

	private void datelistener3() {
		dateListener3 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int day) {
				// Only the year is kept; the month and day from the dialog are ignored.
				prodyearTxt.setText("" + year);
				calendar5.set(Calendar.YEAR, year);
			}
		};
	}

	private void datelistener4() {
		dateListener4 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int month,
					int day) {
				saleStartTimeTxt.setText(year
						+ "-"
						+ ((month + 1) > 9 ? (month + 1) : "0"
								+ (month + 1)) + "-"
						+ (day > 9 ? day : "0" + day));
				calendar3.set(Calendar.YEAR, year);
				calendar3.set(Calendar.MONTH, month);
				calendar3.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}

	private void datelistener5() {
		dateListener5 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int month,
					int day) {
				saleOverTimeTxt.setText(year
						+ "-"
						+ ((month + 1) > 9 ? (month + 1) : "0"
								+ (month + 1)) + "-"
						+ (day > 9 ? day : "0" + day));
				calendar4.set(Calendar.YEAR, year);
				calendar4.set(Calendar.MONTH, month);
				calendar4.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}

	/**
	 * Searches the view tree depth-first and returns the first DatePicker it meets, or null when
	 * the group is null or holds none.
	 */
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode, not requestCode, because every helper screen here is started
		// with request code 1. Code 1 carries a WareCode and code 4 a WareHouse; any other code
		// changes nothing.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			WareCode warecode = (WareCode) data
					.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt.setText(wareno);
			// Marks the product as picked, so the query sends wareid instead of the typed code.
			flag = 2;
			break;

		case 4:
			// 分店id,分店名称
			WareHouse house = (WareHouse) data.getSerializableExtra("store");
			housename = house.getHousename();
			houseid = house.getHouseid();
			houseTxt.setText(housename);
			break;
		}

	}

	public void registerBroadcast() {
		// The two actions deliver the brand and type choices. onDestroy must unregister the same
		// receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消注册广播
		unregisterReceiver(MReceiver);
	}

	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Stores the id for the query and shows the name. The query reads brandname back from
			// the label.
			if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandid = brand.getBrandId();
				brandname = brand.getBrandName();
				brandTxt.setText(brandname);
			} else if (action.equals("action_modiWareType")) {
				WareType waretype = (WareType) intent
						.getSerializableExtra("wareType");
				String fullname = intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typename = waretype.getTypeName();
				// The label shows the fullname extra, not typename. Because the query rereads
				// typename from this label, the full name is what gets tested for emptiness.
				typeTxt.setText(fullname);
			}

		}
	};

	/**
	 * Posts the toast to the UI thread, so it can be called from any thread.
	 */
	private void Alert(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(DbdhwctjActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * Date dialog whose title tracks the spinner. Every date change retitles the dialog held in
	 * the dialog4 field to the year followed by "年".
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {

		public CustomerDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);

		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			dialog4.setTitle(year + "年");
		}

	}

	/**
	 * Fetches the season names off the main thread. The result replaces seasonList on the main
	 * thread.
	 */
	class mTask extends AsyncTask<String, List<String>, ArrayList<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			// A null result (no rows or a failed request) leaves the existing list in place.
			if (result != null) {
				seasonList = result;
			}
		}

		/**
		 * Appends each SEASONNAME to seasonList and returns that same list. With a total of 0 or
		 * any exception it returns null, and onPostExecute then keeps the current seasonList.
		 */
		@Override
		protected ArrayList<String> doInBackground(String... params) {
			// The request carries only accid and the signature string; epid is not sent for this
			// list.
			String url = Constants.HOST + "action=seasonlist&accid=" + accid
					+ key;
			URI uri = URI.create(url);
			String result = HttpUtils.get(uri);
			try {
				JSONObject json = new JSONObject(result);
				// total arrives as a string and is parsed, so a non-numeric value ends up in the
				// catch and gives null.
				int total = Integer.parseInt(json.getString("total"));
				JSONArray array = json.getJSONArray("rows");
				if (total > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						String seasonName = o.getString("SEASONNAME");
						seasonList.add(seasonName);
					}
				} else {
					return null;
				}
				return seasonList;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	@SuppressLint("SdCardPath")
	private class myClick implements View.OnClickListener {
		@SuppressLint("SimpleDateFormat")
		public void onClick(View v) {
			switch (v.getId()) {
			// Each date label opens a dialog seeded from its own calendar, so reopening shows the
			// last confirmed date and not today.
			case R.id.tv_startTime:
				new DatePickerDialog(DbdhwctjActivity.this, dateListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.tv_overTime:
				new DatePickerDialog(DbdhwctjActivity.this, dateListener2,
						calendar2.get(Calendar.YEAR),
						calendar2.get(Calendar.MONTH),
						calendar2.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.tv_starTime_sale:
				new DatePickerDialog(DbdhwctjActivity.this, dateListener4,
						calendar3.get(Calendar.YEAR),
						calendar3.get(Calendar.MONTH),
						calendar3.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.tv_overTime_sale:
				new DatePickerDialog(DbdhwctjActivity.this, dateListener5,
						calendar4.get(Calendar.YEAR),
						calendar4.get(Calendar.MONTH),
						calendar4.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.tv_summaryway:
				final String[] summarywayArray = new String[3];
				// Kept so Cancel can undo index changes made by taps inside the dialog.
				final int oldSummaryNumber = summarywayNumber;
				summarywayArray[0] = "商品";
				summarywayArray[1] = "商品,颜色";
				summarywayArray[2] = "商品,颜色,尺码";
				final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(
						DbdhwctjActivity.this,
						android.R.layout.select_dialog_singlechoice,
						summarywayArray);
				AlertDialog.Builder builder2 = new AlertDialog.Builder(
						DbdhwctjActivity.this);
				// A tap updates summaryway and summarywayNumber at once, before OK. Only OK copies
				// the choice to the label, and Cancel restores the previous choice. Index 0–2 is
				// what is saved as HZFS and sent as hzfs.
				builder2.setSingleChoiceItems(summaryAdapter,
						summarywayNumber,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								summaryway = summaryAdapter.getItem(item)
										.toString();
								summarywayNumber = item;
							}
						});
				builder2.setCancelable(false);
				builder2.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								summerywayTxt.setText(summaryway);
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								summarywayNumber = oldSummaryNumber;
								// The label still shows the last confirmed text, so reading it
								// back restores summaryway to match the restored index.
								summaryway = summerywayTxt.getText().toString();
								dialog.cancel();
							}
						});
				builder2.create().show();
				break;
			case R.id.et_sort:
				final String[] sortArray = new String[3];
				// Same tap, confirm and cancel handling as the summary dialog, applied to sortway
				// and sortNumber.
				final int oldSortNumber = sortNumber;
				sortArray[0] = "汇总方式";
				sortArray[1] = "订单数";
				sortArray[2] = "完成数";
				final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
						DbdhwctjActivity.this,
						android.R.layout.select_dialog_singlechoice, sortArray);
				AlertDialog.Builder builder3 = new AlertDialog.Builder(
						DbdhwctjActivity.this);
				builder3.setSingleChoiceItems(
						sortAdapter,
						sortNumber,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								sortway = sortAdapter.getItem(item).toString();
								sortNumber = item;
							}
						});
				builder3.setCancelable(false);
				builder3.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								sortTxt.setText(sortway);
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								sortNumber = oldSortNumber;
								sortway = sortTxt.getText().toString();
								dialog.cancel();
							}
						});
				builder3.create().show();
				break;
			case R.id.imgBtn_wareno:
				intent = new Intent();
				intent.setClass(DbdhwctjActivity.this,
						WarecodeHelpActivity.class);
				// Hands the currently typed code to the product helper. A pick returns with
				// resultCode 1 and sets flag to 2.
				intent.putExtra("wareno", warenoTxt.getText().toString());
				startActivityForResult(intent, 1);
				break;
			case R.id.et_brand:
				// The brand and type helpers are started for a result, but their choices reach
				// this screen through MReceiver, not through onActivityResult.
				intent = new Intent();
				intent.setClass(DbdhwctjActivity.this, BrandHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.et_type:
				intent = new Intent();
				intent.setClass(DbdhwctjActivity.this,
						WareTypeHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.imgBtn_season:
				final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
						DbdhwctjActivity.this,
						android.R.layout.select_dialog_singlechoice, seasonList);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DbdhwctjActivity.this);
				// -1 preselects nothing. seasonName starts from the field, so OK without a tap
				// writes the field's value back.
				seasonName = seasonTxt.getText().toString();
				builder.setSingleChoiceItems(seasonAdapter, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								seasonName = seasonAdapter.getItem(item)
										.toString();
								Log.v("msg", "seasonName" + seasonName);
							}
						});
				builder.setCancelable(false);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								seasonTxt.setText(seasonName);
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				builder.create().show();
				break;
			case R.id.et_prodyear:
				// This local dialog4 is separate from the field that CustomerDatePickerDialog
				// retitles.
				DatePickerDialog dialog4 = new DatePickerDialog(
						DbdhwctjActivity.this, dateListener3,
						calendar5.get(Calendar.YEAR),
						calendar5.get(Calendar.MONTH),
						calendar5.get(Calendar.DAY_OF_MONTH));
				// The dialog is shown before its views are searched, so that the DatePicker exists
				// in the window's decor view.
				dialog4.show();
				// 只显示年份:隐藏月、日选择
				DatePicker dp = findDatePicker((ViewGroup) dialog4
						.getWindow().getDecorView());
				// Hides the month and day spinners so only the year can be picked. They are found
				// by the platform's month and day ids; a column whose id is absent stays.
				if (dp != null) {
					View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
					if (month != null) month.setVisibility(View.GONE);
				}
				// Repeats the same search as above, so dp is non-null whenever this branch runs.
				if (findDatePicker((ViewGroup) dialog4.getWindow()
						.getDecorView()) != null) {
					View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					if (day != null) day.setVisibility(View.GONE);
				}
				break;
			case R.id.Btn_select_rank:
				// The labels, not the fields set in the dialogs, supply the summary and sort text
				// here. summarywayNumber and sortNumber keep the last confirmed index.
				summaryway = summerywayTxt.getText().toString().trim();
				sortway = sortTxt.getText().toString().trim();
				startTime = startTimeTxt.getText().toString().trim();
				endTime = endTimeTxt.getText().toString().trim();
				saleStartTime = saleStartTimeTxt.getText().toString().trim();
				saleEndTime = saleOverTimeTxt.getText().toString().trim();
				housename = houseTxt.getText().toString().trim();
				// Falls back to sending the text when the field was edited after a pick. For
				// example, if "A1" was picked and then edited to "A12", flag returns to 1 and
				// "A12" is sent as wareno.
				if (flag == 2 && !warenoTxt.getText().toString().trim().equals(wareno)) flag = 1;
				wareno = warenoTxt.getText().toString().trim();
				brandname = brandTxt.getText().toString().trim();
				typename = typeTxt.getText().toString().trim();
				seasonName = seasonTxt.getText().toString().trim();
				prodyear = prodyearTxt.getText().toString().trim();
				// Order matters here. The summary check comes first, then the sort check, then the
				// direction. If neither radio button is checked, sortType keeps its previous
				// value.
				if (summaryway == null) {
					Alert("汇总方式不能为空");
					break;
				} else if (sortway == null) {
					Alert("排序项目不能为空");
					break;
				} else if (aseRbt.isChecked()) {
					sortType = "asc";
				} else if (desRbt.isChecked()) {
					sortType = "desc";
				}
				// Both date ranges are always sent as yyyy-MM-dd text without encoding. The
				// signature string follows accid directly, exactly as SingatureUtil produced it.
				String stat = Constants.HOST
						+ "action=totalallotorderwc&epid="
						+ epid
						+ "&accid="
						+ accid
						+ key
						+ "&mindate0="
						+ startTime
						+ "&maxdate0="
						+ endTime
						+ "&mindate1="
						+ saleStartTime
						+ "&maxdate1=" + saleEndTime;
				// Each optional filter is added only when its label is non-empty. Text values go
				// through Uri.encode, and ids are sent as stored.
				if (!housename.equals("")) {
					stat = stat + "&houseid=" + houseid;
				}
				if (!wareno.equals("")) {
					// Only one of wareno and wareid is sent, chosen by flag.
					if (flag == 1) {
						stat = stat + "&wareno=" + Uri.encode(wareno);
					} else if (flag == 2) {
						stat = stat + "&wareid=" + wareid;
					}
				}
				// The product name is read straight from its field here, since it has no stored
				// copy.
				if (!"".equals(wareNameTxt.getText().toString())) {
					stat = stat + "&warename="
							+ Uri.encode(wareNameTxt.getText().toString());
				}
				// brandid and typeid keep the last picked values. They are sent whenever the label
				// text is non-empty.
				if (!brandname.equals("")) {
					stat = stat + "&brandid=" + brandid;
				}
				if (!typename.equals("")) {
					stat = stat + "&typeid=" + typeid;
				}
				if (!seasonName.equals("")) {
					stat = stat + "&seasonname=" + Uri.encode(seasonName);
				}
				if (!prodyear.equals("")) {
					stat = stat + "&prodyear=" + prodyear;
				}
				stat = stat.trim();
				intent = new Intent();
				intent.setClass(DbdhwctjActivity.this, DbdhwctjlActivity.class);
				intent.putExtra("stat", stat);
				intent.putExtra("tag", tag);
				// The result screen receives the URL together with the summary index and text, the
				// sort index and the direction.
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("summaryway", summaryway);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);
				// These are the same keys initView reads, so the next visit reopens with this
				// query's choices.
				sp = getSharedPreferences("DBWCTJ", Context.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				et.putInt("SORTID", sortNumber);
				et.putString("SORTID2", sortway);
				et.putString("ORDER", sortType);
				et.commit();
				// After launching, tag moves on and flag returns to 1. The next query then sends
				// the typed code unless a product is picked again.
				startActivityForResult(intent, 1);
				tag++;
				flag = 1;
				break;
			case R.id.Btn_clear_rank:
				// Resets every calendar, so each date dialog reopens at today, and sets all four
				// date labels to today's yyyy-MM-dd.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String today = df.format(new Date());
				calendar = Calendar.getInstance();
				calendar2 = Calendar.getInstance();
				calendar3 = Calendar.getInstance();
				calendar4 = Calendar.getInstance();
				calendar5 = Calendar.getInstance();
				startTimeTxt.setText(today);
				endTimeTxt.setText(today);
				saleStartTimeTxt.setText(today);
				saleOverTimeTxt.setText(today);
				sortNumber = 0;
				sortway = "汇总方式";
				sortTxt.setText(sortway);
				summarywayNumber = 0;
				summaryway = "商品";
				summerywayTxt.setText(summaryway);
				// Emptying the labels is enough to drop those filters, because the query tests the
				// label text, not the stored ids.
				houseTxt.setText("");
				warenoTxt.setText("");
				brandTxt.setText("");
				typeTxt.setText("");
				seasonTxt.setText("");
				prodyearTxt.setText("");
				flag = 1;
				// The radio change is not saved; ORDER is written only by the next query.
				aseRbt.setChecked(true);
				break;
			case R.id.et_housed:
				intent = new Intent();
				intent.setClass(DbdhwctjActivity.this, HouseHelpActivity.class);
				intent.putExtra("shopflag", 1);
				intent.putExtra("accid", accid);
				startActivityForResult(intent, 1);
				break;

			case R.id.img_common_back_other:
				// Checks for the "DBWCTJL" preferences file under the app's shared_prefs directory
				// and empties it before leaving, so those values do not outlast this screen.
				if (new File("/data/data/" + getPackageName().toString()
						+ "/shared_prefs", "DBWCTJL.xml").exists()) {
					SharedPreferences sp = getSharedPreferences("DBWCTJL",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.clear();
					editor.commit();
				}
				onBackPressed();
				break;
			}

		}
	}
}
