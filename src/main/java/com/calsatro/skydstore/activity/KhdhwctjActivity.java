/*
 * Collects the filters for a customer order completion report and opens the report screen with a
 * query built from them. Date labels get their values from DatePickerDialogs. Summary, sort and
 * season values come from single-choice AlertDialogs. Customer and ware code come back from helper
 * activities through onActivityResult, and brand and ware type arrive as broadcasts to MReceiver.
 * On 查询 the visible labels are read back, non-empty filters become URL parameters for
 * action=totalcustorderwc, and the summary and sort choices are saved to the KHDHWCTJ preferences,
 * which the next onCreate restores. At startup a background mTask loads the season names that the
 * season dialog offers.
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
import com.calsatro.skydstore.activity.Sell.table.KhdhwctjlActivity;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.WareCode;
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

/**
 * 客户订货完成汇总
 * 
 */
@SuppressLint("SimpleDateFormat")
public class KhdhwctjActivity extends BaseActivity {
	/**
	 * The four date labels hold yyyy-MM-dd text, and the query copies it unchanged into mindate0,
	 * maxdate0, mindate1 and maxdate1.
	 */
	private TextView startTimeTxt, endTimeTxt, saleOverTimeTxt,
			saleStartTimeTxt;
	private TextView title, summerywayTxt, sortTxt, custTxt, brandTxt,
			prodyearTxt, typeTxt;
	private EditText warenoTxt, seasonTxt;
	private RadioButton desRbt, aseRbt;
	private ImageButton backBtn, warenoBtn, seasonBtn;
	private Button selectBtn, clearBtn;
	private String accid = "1", epid = "1";
	/**
	 * custid is set only by the customer helper result (code 31), and the query sends it only
	 * while custTxt shows a name.
	 */
	private String custid, custname;
	/**
	 * wareid comes from the ware code helper and is sent instead of wareno only while flag is 2.
	 */
	private String wareno, wareid;
	/**
	 * brandid and typeid are filled by MReceiver, and the query sends each only while its label is
	 * non-empty.
	 */
	private String brandid, brandname;
	private String typeid, typename;
	private String prodyear;
	private String startTime, endTime, saleStartTime, saleEndTime;
	/**
	 * Listener to label and calendar pairing: dateListener to start/calendar, dateListener2 to
	 * end/calendar2, dateListener4 to sale start/calendar3, dateListener5 to sale end/calendar4,
	 * dateListener3 to prodyear/calendar5.
	 */
	private DatePickerDialog.OnDateSetListener dateListener, dateListener2,
			dateListener3, dateListener4, dateListener5;

	private DatePickerDialog dialog;
	/**
	 * Each calendar keeps the last date picked in its dialog, so reopening that picker starts
	 * there; 清空 resets them all to now.
	 */
	private Calendar calendar = Calendar.getInstance(),
			calendar2 = Calendar.getInstance(),
			calendar3 = Calendar.getInstance(),
			calendar4 = Calendar.getInstance(),
			calendar5 = Calendar.getInstance();

	private Intent intent;
	/**
	 * Sent to the report screen as "tag" and raised after each launch, so the first query carries
	 * 1, the next 2, and so on.
	 */
	private int tag = 1;

	/**
	 * Set to 2 only when a ware code is picked in the helper; reset to 1 after each query, on 清空,
	 * or when the typed ware number no longer matches the picked one.
	 */
	private int flag = 1; // 1 按货号查询 , 2 按商品id查询

	// 选中的季节名称
	private String seasonName;
	// 汇总方式
	private String summaryway;

	// 汇总方式选择的序号
	private int summarywayNumber;

	// 排序方式
	private String sortway;
	// 排序项目选择的序号
	private int sortNumber;

	// 升序还是降序
	private String sortType;

	// 签名
	private String key;
	/**
	 * The KHDHWCTJ file keeps summary index and label, sort index and label, and asc/desc order
	 * between sessions.
	 */
	private SharedPreferences sp;

	/**
	 * Empty until mTask finishes, so opening the season dialog before then shows no items.
	 */
	ArrayList<String> seasonList = new ArrayList<String>();

	/**
	 * 接收广播
	 */
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Brand and ware type choices arrive here rather than through onActivityResult; the
			// type label shows the "fullname" extra, not the type name.
			String action = intent.getAction();
			// 得到品牌名称广播
			if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandid = brand.getBrandId();
				brandname = brand.getBrandName();
				brandTxt.setText(brandname);
				// 得到商品类别广播
			} else if (action.equals("action_modiWareType")) {
				WareType waretype = (WareType) intent
						.getSerializableExtra("wareType");
				String fullname = intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typename = waretype.getTypeName();
				typeTxt.setText(fullname);
			}
		}
	};

	/**
	 * Order matters: accid and epid must be set before the signature key and before mTask, which
	 * builds its URL from both; the receiver registered here is unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_khdhwctj);
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		// The key is appended directly after accid in every request URL this screen builds.
		key = SingatureUtil.getSingature(epid);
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

	// 初始化组件
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("客户订单完成统计");

		// All four date labels start at today's date in the same yyyy-MM-dd form the listeners
		// produce.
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

		custTxt = (TextView) findViewById(R.id.et_cust);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		typeTxt = (TextView) findViewById(R.id.et_type);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (TextView) findViewById(R.id.et_prodyear);
		sortTxt = (TextView) findViewById(R.id.et_sort);

		sp = getSharedPreferences("KHDHWCTJ", MODE_PRIVATE);

		// Defaults are index 0 with the label of the first item in each dialog, so index and label
		// agree on first run.
		sortNumber = sp.getInt("SORTID", 0); // 排序序号表示的项目 序号从0-2
		sortway = sp.getString("SORTID2", "汇总方式"); // 序号所代表项目的字面意思
		sortTxt.setText(sortway);

		summarywayNumber = sp.getInt("HZFS", 0);
		summaryway = sp.getString("HZFS2", "商品");
		summerywayTxt.setText(summaryway);
		// On first run ORDER is empty, neither radio is checked, and sortType stays "" unless the
		// user picks one.
		sortType = sp.getString("ORDER", "");
		if (sortType.equals("asc")) {
			aseRbt.setChecked(true);
		} else if (sortType.equals("desc")) {
			desRbt.setChecked(true);
		}
	}

	// 设注册按钮事件
	private void registerButtonList() {
		// Every view gets its own myClick instance; the handler only dispatches on the clicked
		// view's id.
		backBtn.setOnClickListener(new myClick());
		startTimeTxt.setOnClickListener(new myClick());
		endTimeTxt.setOnClickListener(new myClick());
		saleStartTimeTxt.setOnClickListener(new myClick());
		saleOverTimeTxt.setOnClickListener(new myClick());
		custTxt.setOnClickListener(new myClick());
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

	/**
	 * 点击按钮触发的事件
	 */
	@SuppressLint("SdCardPath")
	private class myClick implements View.OnClickListener {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_startTime:
				// Each date dialog opens at the date held in its own calendar, not at the label's
				// text.
				DatePickerDialog dpd = new DatePickerDialog(
						KhdhwctjActivity.this, dateListener, calendar
								.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
				dpd.show();
				break;
			case R.id.tv_overTime:
				DatePickerDialog dpd2 = new DatePickerDialog(
						KhdhwctjActivity.this, dateListener2, calendar2
								.get(Calendar.YEAR), calendar2
								.get(Calendar.MONTH), calendar2
								.get(Calendar.DAY_OF_MONTH));
				dpd2.show();
				break;
			case R.id.tv_starTime_sale:
				DatePickerDialog datePicker = new DatePickerDialog(
						KhdhwctjActivity.this, dateListener4, calendar3
								.get(Calendar.YEAR), calendar3
								.get(Calendar.MONTH), calendar3
								.get(Calendar.DAY_OF_MONTH));
				datePicker.show();
				break;
			case R.id.tv_overTime_sale:
				DatePickerDialog datePicker2 = new DatePickerDialog(
						KhdhwctjActivity.this, dateListener5, calendar4
								.get(Calendar.YEAR), calendar4
								.get(Calendar.MONTH), calendar4
								.get(Calendar.DAY_OF_MONTH));
				datePicker2.show();
				break;
			case R.id.tv_summaryway:
				// The chosen index is sent as "hzfs" and the label as "summaryway", so the order
				// of these three items is part of the report contract.
				final String[] summarywayArray = new String[3];
				summarywayArray[0] = "商品";
				summarywayArray[1] = "商品,颜色";
				summarywayArray[2] = "商品,颜色,尺码";

				final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(
						KhdhwctjActivity.this,
						android.R.layout.select_dialog_singlechoice,
						summarywayArray);

				AlertDialog.Builder builder2 = new AlertDialog.Builder(
						KhdhwctjActivity.this);
				// Tapping an item updates the field and its index right away. The label changes
				// only on 确定, and the query later reads the label text back. 取消 restores both.
				final int oldSummaryNumber = summarywayNumber;
				// Preselects the current index so the list opens on the active choice.
				builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								summaryway = summaryAdapter.getItem(item)
										.toString();
								summarywayNumber = item;
							}
						});

				// With cancel disabled, only 确定 or 取消 can close the dialog, so 取消's restore step
				// always runs when the choice is dropped.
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
								summaryway = summerywayTxt.getText().toString();
								dialog.cancel();
							}
						});
				AlertDialog d2 = builder2.create();
				d2.show();
				break;

			case R.id.et_sort:
				// Index 0 sorts by the summary key, 1 by ordered amount, 2 by completed amount;
				// the index goes out as "sortid".
				final String[] sortArray = new String[3];
				sortArray[0] = "汇总方式";
				sortArray[1] = "订货数";
				sortArray[2] = "完成数";

				final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
						KhdhwctjActivity.this,
						android.R.layout.select_dialog_singlechoice,
						sortArray);

				AlertDialog.Builder builder3 = new AlertDialog.Builder(
						KhdhwctjActivity.this);
				// Same pattern as the summary dialog: taps change the fields at once, 取消 restores
				// the index and re-reads the label.
				final int oldSortNumber = sortNumber;
				builder3.setSingleChoiceItems(sortAdapter, sortNumber,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int item) {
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
				AlertDialog d3 = builder3.create();
				d3.show();
				break;

			case R.id.imgBtn_wareno:
				// All helper screens use request code 1; onActivityResult tells their answers
				// apart by result code instead.
				intent = new Intent();
				intent.setClass(KhdhwctjActivity.this,
						WarecodeHelpActivity.class);
				// The helper receives the currently typed ware number as an extra.
				intent.putExtra("wareno", warenoTxt.getText().toString());
				startActivityForResult(intent, 1);
				break;
			case R.id.et_brand:
				intent = new Intent();
				intent.setClass(KhdhwctjActivity.this, BrandHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.et_type:
				intent = new Intent();
				intent.setClass(KhdhwctjActivity.this,
						WareTypeHelpActivity.class);
				startActivityForResult(intent, 1);
				break;

			case R.id.imgBtn_season:
				// The adapter is built on whatever seasonList holds at click time.
				final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
						KhdhwctjActivity.this,
						android.R.layout.select_dialog_singlechoice, seasonList);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						KhdhwctjActivity.this);
				// An index of -1 preselects no item, so 确定 without a tap writes the field's own
				// value back.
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
				AlertDialog d = builder.create();
				d.show();
				break;

			case R.id.et_prodyear:
				// Only the year is kept from this picker; dateListener3 ignores month and day.
				DatePickerDialog datePicker3 = new DatePickerDialog(
						KhdhwctjActivity.this, dateListener3, calendar5
								.get(Calendar.YEAR), calendar5
								.get(Calendar.MONTH), calendar5
								.get(Calendar.DAY_OF_MONTH));
				datePicker3.show();
				// Searched after show() so the dialog's view tree has been built; the picker is
				// found by walking the decor view.
				DatePicker dp = findDatePicker((ViewGroup) datePicker3
						.getWindow().getDecorView());
				
				// 隐藏月、日,只保留年份选择
				if (dp != null) {
					// The month and day spinners are found by the platform's own id names; if a
					// lookup finds no view, that spinner simply stays visible.
					View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
					if (month != null) month.setVisibility(View.GONE);
				}

				if (findDatePicker((ViewGroup) datePicker3.getWindow().getDecorView()) != null) {
					View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					if (day != null) day.setVisibility(View.GONE);
				}
				
				break;

			case R.id.Btn_select_rank:
				// 获取下拉框中显示的汇总方式
				summaryway = summerywayTxt.getText().toString().trim();

				// 获取下拉框中显示的排序项目
				sortway = sortTxt.getText().toString().trim();

				// The dates are taken from the labels as shown, so whatever a date listener last
				// wrote is what the server gets.
				startTime = startTimeTxt.getText().toString().trim();
				endTime = endTimeTxt.getText().toString().trim();
				saleStartTime = saleStartTimeTxt.getText().toString().trim();
				saleEndTime = saleOverTimeTxt.getText().toString().trim();

				custname = custTxt.getText().toString().trim();
				// A picked code is only valid while the text still matches it: pick A01 (flag 2),
				// then type A02, and flag drops to 1 so the query sends wareno=A02.
				if (flag == 2 && !warenoTxt.getText().toString().trim().equals(wareno)) flag = 1;
				wareno = warenoTxt.getText().toString().trim();
				brandname = brandTxt.getText().toString().trim();
				typename = typeTxt.getText().toString().trim();
				seasonName = seasonTxt.getText().toString().trim();
				prodyear = prodyearTxt.getText().toString().trim();

				if (summaryway == null) {
					Alert("汇总方式不能为空");
					return;
				}
				if (sortway == null) {
					Alert("排序项目不能为空");
					return;
				}
				// If neither radio is checked, sortType keeps the value restored from preferences.
				if (aseRbt.isChecked()) {
					sortType = "asc";
				} else if (desRbt.isChecked()) {
					sortType = "desc";
				}

				/**
				 * mindate0 开始时间 maxdate0 结束时间 mindate1 销售开始时间 maxdate1
				 * 销售结束时间 custid wareno/wareid brandid typeid seasonname prodyear
				 */
				String stat = Constants.HOST
						+ "action=totalcustorderwc&epid="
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
						+ "&maxdate1="
						+ saleEndTime;

				// Each filter is added only when its label is non-empty, so cleared fields drop
				// out even if a stale id is still stored.
				if (!custname.equals("")) {
					stat += "&custid=" + custid;
				}
				// Typed text goes out URL-encoded as wareno; a picked code goes out as its id.
				if (!wareno.equals("")) {
					if (flag == 1) {
						stat += "&wareno=" + Uri.encode(wareno);
					} else if (flag == 2) {
						stat += "&wareid=" + wareid;
					}
				}
				if (!brandname.equals("")) {
					stat += "&brandid=" + brandid;
				}
				if (!typename.equals("")) {
					stat += "&typeid=" + typeid;
				}
				if (!seasonName.equals("")) {
					// Season names are URL-encoded because they can hold non-ASCII text.
					stat += "&seasonname=" + Uri.encode(seasonName);
				}
				if (!prodyear.equals("")) {
					stat += "&prodyear=" + prodyear;
				}

				stat = stat.trim();// 去空格

				intent = new Intent();
				intent.setClass(KhdhwctjActivity.this, KhdhwctjlActivity.class);

				intent.putExtra("stat", stat);
				intent.putExtra("tag", tag);

				// The report screen gets both the indexes and the labels of the summary and sort
				// choices, plus the sort order.
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("summaryway", summaryway);

				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);

				// Choices are saved only when a query is launched, so picking in a dialog without
				// querying leaves the stored defaults as they were.
				sp = getSharedPreferences("KHDHWCTJ", MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				et.putInt("SORTID", sortNumber);
				et.putString("SORTID2", sortway);
				et.putString("ORDER", sortType);
				et.commit();

				startActivityForResult(intent, 1);
				// Done after the launch, so the screen just started keeps the old tag; flag is
				// reset so the next query sends typed text unless a code is picked again.
				tag++;
				flag = 1;
				break;

			case R.id.Btn_clear_rank:
				// Resets dates, calendars, summary and sort to their first-run state and empties
				// every filter label; stored ids stay but are ignored because their labels are
				// empty.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String str = df.format(new Date());
				startTimeTxt.setText(str);
				endTimeTxt.setText(str);
				saleStartTimeTxt.setText(str);
				saleOverTimeTxt.setText(str);

				calendar = Calendar.getInstance();
				calendar2 = Calendar.getInstance();
				calendar3 = Calendar.getInstance();
				calendar4 = Calendar.getInstance();
				calendar5 = Calendar.getInstance();

				sortNumber = 0;
				sortway = "汇总方式";
				sortTxt.setText(sortway);

				summarywayNumber = 0;
				summaryway = "商品";
				summerywayTxt.setText(summaryway);

				custTxt.setText("");
				warenoTxt.setText("");
				brandTxt.setText("");
				typeTxt.setText("");
				seasonTxt.setText("");
				prodyearTxt.setText("");
				flag = 1;

				aseRbt.setChecked(true);
				break;

			case R.id.img_common_back_other:
				// Before leaving, the KHDHWCTJL preferences are wiped if their XML file exists
				// under the app's shared_prefs folder.
				File file = new File("/data/data/"
						+ getPackageName().toString() + "/shared_prefs",
						"KHDHWCTJL.xml");
				if (file.exists()) {
					SharedPreferences.Editor eType = getSharedPreferences("KHDHWCTJL",
							MODE_PRIVATE).edit();
					eType.clear();
					eType.commit();
				}
				onBackPressed();
				break;
			case R.id.et_cust:
				// The customer helper answers with result code 31, handled in onActivityResult.
				intent = new Intent();
				intent.setClass(KhdhwctjActivity.this,
						CustomerHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Month from the picker is 0-based, so 1 is added before padding: mounth 2 and day 5 give
	 * "-03-05"; values above 9 are written without padding.
	 */
	private void datelistener() {
		// 设置DatePickerDialog组件变化的监听事件
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// 更新日期
				startTimeTxt.setText(new StringBuilder().append(year)
						.append("-").append(
								mounth + 1 > 9 ? (mounth + 1) : ("0" + (mounth + 1)))
						.append("-").append((day > 9) ? day : ("0" + day))
						.toString());
				// 更新保存日期的Calendar对象的年、月、日
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}

	private void datelistener2() {
		// 设置DatePickerDialog组件变化的监听事件
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// 更新日期
				endTimeTxt.setText(new StringBuilder().append(year)
						.append("-").append(
								mounth + 1 > 9 ? (mounth + 1) : ("0" + (mounth + 1)))
						.append("-").append((day > 9) ? day : ("0" + day))
						.toString());
				// 更新保存日期的Calendar对象的年、月、日
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}

	/**
	 * Only the year is written to the label and to calendar5, so reopening starts at that year
	 * with the current month and day.
	 */
	private void datelistener3() {
		// 设置DatePickerDialog组件变化的监听事件
		dateListener3 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// 更新日期
				prodyearTxt.setText(year + "");
				calendar5.set(Calendar.YEAR, year);
			}
		};
	}

	private void datelistener4() {
		// 设置DatePickerDialog组件变化的监听事件
		dateListener4 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// 更新日期
				saleStartTimeTxt.setText(new StringBuilder().append(year)
						.append("-").append(
								mounth + 1 > 9 ? (mounth + 1) : ("0" + (mounth + 1)))
						.append("-").append((day > 9) ? day : ("0" + day))
						.toString());
				// 更新保存日期的Calendar对象的年、月、日
				calendar3.set(Calendar.YEAR, year);
				calendar3.set(Calendar.MONTH, mounth);
				calendar3.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}

	private void datelistener5() {
		// 设置DatePickerDialog组件变化的监听事件
		dateListener5 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// 更新日期
				saleOverTimeTxt.setText(new StringBuilder().append(year)
						.append("-").append(
								mounth + 1 > 9 ? (mounth + 1) : ("0" + (mounth + 1)))
						.append("-").append((day > 9) ? day : ("0" + day))
						.toString());
				// 更新保存日期的Calendar对象的年、月、日
				calendar4.set(Calendar.YEAR, year);
				calendar4.set(Calendar.MONTH, mounth);
				calendar4.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}

	/**
	 * Depth-first search that returns the first DatePicker found; null when the group is null or
	 * holds none at any depth.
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
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 31:
			Customer cust = (Customer) data.getSerializableExtra("customer");
			custname = cust.getCustname();
			custid = cust.getCustid();
			custTxt.setText(custname);
			break;
		case 1:
			WareCode warecode = (WareCode) data
					.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt.setText(wareno);
			// Marks the ware filter as picked, so the query sends wareid until the text is edited
			// or a query is run.
			flag = 2;
			break;
		}
	}

	// 注册广播
	public void registerBroadcast() {
		// Listens only for the brand and ware type actions that MReceiver handles.
		IntentFilter filter = new IntentFilter();
		// 品牌
		filter.addAction("action_modibrandName");
		// 商品类别
		filter.addAction("action_modiWareType");

		registerReceiver(MReceiver, filter);
	}

	// 取消广播
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MReceiver);
	}

	// 自定义提示框函数
	private void Alert(final String str) {
		// Posting through runOnUiThread lets Alert be called from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(KhdhwctjActivity.this, str, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * A DatePickerDialog that, on each date change, sets the title of the dialog held in the
	 * activity's dialog field to the year plus 年.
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
			dialog.setTitle(year + "年");
		}
	}

	/**
	 * Fetches season names in the background; it returns null when total is 0 or any step throws,
	 * and the result is applied on the UI thread.
	 */
	class mTask extends AsyncTask<String, List<String>, ArrayList<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			if (result != null) {
				// On failure the old list is kept rather than cleared.
				seasonList = result;
			}
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			String str = Constants.HOST + "action=seasonlist" + "&accid="
					+ accid + key;
			URI uri = URI.create(str);
			String result = HttpUtils.get(uri);
			try {
				JSONObject json = new JSONObject(result);
				// total is read as a string and parsed; a non-numeric value throws, is caught
				// below, and the task returns null.
				int total = Integer.parseInt(json.getString("total"));
				JSONArray array = json.getJSONArray("rows");
				if (total > 0) {
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						json = array.getJSONObject(i);
						String seasonName = json.getString("SEASONNAME");
						// Names are appended to a new list, which onPostExecute assigns to
						// seasonList.
						list.add(seasonName);
					}
					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
