/*
 * Collects filters for a customer order summary report and launches KhdhhzzlActivity with them as
 * a JSON string. Dates are set through date pickers. Customers, providers, brands and a ware code
 * come back from help activities through onActivityResult, keyed on the result code, and a ware
 * type arrives by broadcast; each of these stores an id list in a field and shows the chosen names
 * in a view. On query, the visible text decides which filters are sent and the stored ids supply
 * their values, while the summary choice picks the grouplist columns. The summary, sort and order
 * choices are saved to the KHDHHZ preferences so initView restores them, and clearing resets these
 * and the visible filters to the same defaults.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.calsatro.skydstore.activity.BrandHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.CustHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.ProvHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售进销存-销售客户订货汇总
 * 
 */
public class KhdhhzzActivity extends BaseActivity {
	private TextView startTimeTxt;
	private ImageButton backBtn;
	/**
	 * Last dates picked for the start, end and production-year fields; each dialog opens on its
	 * calendar's date, and clearing replaces all three with new instances set to now.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private Calendar calendar3 = Calendar.getInstance();
	/**
	 * Caret-delimited id lists returned by the multi-choice helpers; each is sent only while its
	 * matching text view is non-empty, so the text, not the list, decides whether the filter
	 * applies.
	 */
	private String custidlist, brandidlist, providlist;
	/**
	 * Passed to the result screen and incremented after each query, so every launch carries a
	 * larger value than the one before.
	 */
	private int tag = 1;// 用于接受加载第几页
	/**
	 * Value 1 sends the typed code as wareno; value 2 means a code was picked from the help
	 * screen, so its wareid is sent instead.
	 */
	private int flag = 1;// 记录是wareid还是wareno
	private TextView title;
	private RadioButton desRbt, aseRbt;
	private EditText warenoTxt, seasonTxt;
	private TextView tv_cust, brandTxt, typeTxt, prodyearTxt, sortTxt, tv_prov,
			endTimeTxt, summerywayTxt;
	private Button selectBtn, clearBtn;
	private ImageButton warenoBtn, seasonBtn;
	/**
	 * wareno holds the code picked from the help screen and is compared with the typed text on
	 * query; wareid is that code's id.
	 */
	private String wareno, wareid, sortType, summaryway, sortway, brandname;
	/**
	 * Positions in the sort and summary dialogs' arrays; summarywayNumber also chooses the
	 * grouplist columns sent to the report.
	 */
	private int sortNumber, summarywayNumber;
	private SharedPreferences sp;
	private Intent intent;
	private String seasonName;
	/**
	 * Set only by the ware-type broadcast and sent as typeid while the type text is non-empty.
	 */
	private String typeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_khdhhzz);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();// 控件监听
		registerBroadcast();// 广播
		// The listeners are built after clicks are wired, which works because no dialog can open
		// before onCreate returns.
		datelistener();// 不同操作处理时间的监听
	}

	/**
	 * 加载控件
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("客户定单分析");
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
		startTimeTxt.setText(df.format(new Date()));
		endTimeTxt = (TextView) findViewById(R.id.tv_overTime);
		endTimeTxt.setText(df.format(new Date()));
		summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
		seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);
		desRbt = (RadioButton) findViewById(R.id.rbt_descending);
		aseRbt = (RadioButton) findViewById(R.id.rbt_accending);
		selectBtn = (Button) findViewById(R.id.Btn_select_rank);
		clearBtn = (Button) findViewById(R.id.Btn_clear_rank);

		tv_cust = (TextView) findViewById(R.id.et_cust);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		brandTxt = (TextView) findViewById(R.id.et_brand);
		typeTxt = (TextView) findViewById(R.id.et_type);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (TextView) findViewById(R.id.et_prodyear);
		sortTxt = (TextView) findViewById(R.id.et_sort);
		tv_prov = (TextView) findViewById(R.id.tv_provid);

		sp = getSharedPreferences("KHDHHZ", Context.MODE_PRIVATE);
		sortNumber = sp.getInt("SORTID", 1);
		sortway = sp.getString("SORTID2", "数量");
		sortTxt.setText(sortway);
		summarywayNumber = sp.getInt("HZFS", 0);
		summaryway = sp.getString("HZFS2", "商品");
		summerywayTxt.setText(summaryway);
		// Defaults here are the same ones the clear button restores; if the stored order is
		// neither asc nor desc, neither radio button is checked and the query keeps the value read
		// here.
		sortType = sp.getString("ORDER", "");
		if (sortType.equals("asc")) {
			aseRbt.setChecked(true);
		} else if (sortType.equals("desc")) {
			desRbt.setChecked(true);
		}
	}

	/**
	 * 加载空间监听
	 */
	private void setListener() {
		backBtn.setOnClickListener(this);
		startTimeTxt.setOnClickListener(this);
		endTimeTxt.setOnClickListener(this);
		tv_cust.setOnClickListener(this);
		warenoBtn.setOnClickListener(this);
		brandTxt.setOnClickListener(this);
		typeTxt.setOnClickListener(this);
		seasonBtn.setOnClickListener(this);
		prodyearTxt.setOnClickListener(this);
		summerywayTxt.setOnClickListener(this);
		sortTxt.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		tv_prov.setOnClickListener(this);
	}

	private DatePickerDialog.OnDateSetListener dateListener;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private DatePickerDialog.OnDateSetListener dateListener3;

	/**
	 * Dispatches on the view id: picker cases open a dialog or a help activity, the select case
	 * builds and sends the query, and the clear case resets state.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other: {
			onBackPressed();
		}
			break;
		case R.id.tv_startTime:
			DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.tv_overTime:
			DatePickerDialog dialog2 = new DatePickerDialog(this,
					dateListener2, calendar2.get(Calendar.YEAR),
					calendar2.get(Calendar.MONTH), calendar2
							.get(Calendar.DAY_OF_MONTH));
			dialog2.show();
			break;
		case R.id.tv_summaryway: {
			final String[] summarywayArray = new String[] { "商品", "商品,颜色",
					"商品,颜色,尺码", "类型", "品牌", "季节", "日期", "客户" };
			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					summarywayArray);
			// Tapping an item updates summaryway and summarywayNumber at once, so Cancel restores
			// the old index and re-reads the name from the text view; the dialog cannot be
			// dismissed otherwise, so one of the two buttons always runs.
			final int summarywayOld = summarywayNumber;
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							summaryway = (summaryAdapter.getItem(item))
									.toString();
							summarywayNumber = item;
						}
					});
			builder2.setCancelable(false);
			builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					summerywayTxt.setText(summaryway);
				}
			});
			builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					summarywayNumber = summarywayOld;
					summaryway = summerywayTxt.getText().toString();
				}
			});
			builder2.create().show();
		}
			break;
		case R.id.et_sort: {
			final String[] sortArray = new String[] { "汇总方式", "订单数", "完成数" };
			final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					sortArray);
			// Same commit-or-restore pattern as the summary dialog, applied to the sort column.
			final int sortOld = sortNumber;
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setSingleChoiceItems(sortAdapter, sortNumber,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							sortway = (sortAdapter.getItem(item)).toString();
							sortNumber = item;
						}
					});
			builder3.setCancelable(false);
			builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					sortTxt.setText(sortway);
				}
			});
			builder3.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					sortNumber = sortOld;
					sortway = sortTxt.getText().toString();
				}
			});
			builder3.create().show();
		}
			break;
		
		// The typed code is passed to the helper; its WareCode result comes back under result code
		// 1 and sets flag to 2.
		case R.id.imgBtn_wareno:
			intent = new Intent();
			intent.setClass(this, WarecodeHelpActivity.class);
			intent.putExtra("wareno", warenoTxt.getText().toString());
			startActivityForResult(intent, 1);

			break;

		case R.id.et_brand:
			intent = new Intent(this, BrandHelpMultiChoiceActivity.class);
			intent.putExtra("brandidlist", brandidlist);
			startActivityForResult(intent, 1);
			break;

		// The chosen type does not return through onActivityResult; it arrives through the
		// action_modiWareType broadcast handled by MReceiver.
		case R.id.et_type:
			intent = new Intent();
			intent.setClass(this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgBtn_season: {
			String[] seasonList = getResources().getStringArray(
					R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// No item starts checked, and seasonName keeps the last picked value across dialogs,
			// so pressing OK without a new pick reuses it.
			builder.setSingleChoiceItems(seasonAdapter, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							seasonName = (seasonAdapter.getItem(item))
									.toString();
						}
					});
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					seasonTxt.setText(seasonName);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
			break;
		case R.id.et_prodyear:
			// Only the year is kept by dateListener3; the picker is searched for after show() so
			// the dialog's decor view already holds it.
			dialog4 = new DatePickerDialog(this, dateListener3,
					calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH),
					calendar3.get(Calendar.DAY_OF_MONTH));
			dialog4.show();

			// 隐藏月和日，只选择年份
			DatePicker dp = findDatePicker((ViewGroup) dialog4
					.getWindow().getDecorView());
			// Finds the picker's month and day columns by the platform's ids; a column whose id
			// is absent stays.
			if (dp != null) {
				View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}

			if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null) {
				View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}
			break;
		case R.id.Btn_select_rank:
			// These locals shadow the fields of the same names for the rest of this case.
			String summaryway = summerywayTxt.getText().toString().trim();
			String sortway = sortTxt.getText().toString().trim();
			String startTime = startTimeTxt.getText().toString().trim();
			String endTime = endTimeTxt.getText().toString().trim();
			String custname = tv_cust.getText().toString().trim();
			// Here wareno still refers to the field, since the local is declared on the next line:
			// if the text was edited after picking a code, the picked wareid no longer matches and
			// the typed code is sent instead.
			if (flag == 2 && !warenoTxt.getText().toString().trim().equals(wareno)) flag = 1;
			String wareno = warenoTxt.getText().toString().trim();
			String brandname = brandTxt.getText().toString().trim();
			String typename = typeTxt.getText().toString().trim();
			String seasonName = seasonTxt.getText().toString().trim();
			String prodyear = prodyearTxt.getText().toString().trim();
			String providname = tv_prov.getText().toString();
			// If neither button is checked, sortType keeps its previous value.
			if (aseRbt.isChecked()) {
				sortType = "asc";
			} else if (desRbt.isChecked()) {
				sortType = "desc";
			}
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("mindate", startTime);
				jsonObject.put("maxdate", endTime);
				// Each optional filter is added only when its text view shows something; the value
				// sent comes from the id field set by the matching picker, not from the text.
				if (!TextUtils.isEmpty(providname)) {
					jsonObject.put("providlist", providlist);
				}
				if (!TextUtils.isEmpty(wareno)) {
					if (flag == 1) {
						jsonObject.put("wareno", wareno);
					}
					else if(flag == 2){
						jsonObject.put("wareid", wareid);
					}					
				}
				if (!TextUtils.isEmpty(brandname)) {
					jsonObject.put("brandidlist", brandidlist);
				}
				if (!TextUtils.isEmpty(typename)) {
					jsonObject.put("typeid", typeid);
				}
				if (!TextUtils.isEmpty(seasonName)) {
					jsonObject.put("seasonname", seasonName);
				}
				if (!TextUtils.isEmpty(prodyear)) {
					jsonObject.put("prodyear", prodyear);
				}
				if (!TextUtils.isEmpty(custname)) {
					jsonObject.put("custidlist", custidlist);
				}
				// Branch order matches summarywayArray: picking 品牌 (index 4) sends
				// c.brandid,f.brandname, and 日期 (index 6) groups by a.notedate.
				if (summarywayNumber == 0) {
					jsonObject.put("grouplist", "b.wareid,c.wareno,c.warename");
				} else if (summarywayNumber == 1) {
					jsonObject
							.put("grouplist",
									"b.wareid,c.wareno,c.warename,b.colorid,d.colorname");
				} else if (summarywayNumber == 2) {
					jsonObject
							.put("grouplist",
									"b.wareid,c.wareno,c.warename,b.colorid,d.colorname,b.sizeid,e.sizename");
				} else if (summarywayNumber == 3) {
					jsonObject.put("grouplist", "c.typeid,g.fullname");
				} else if (summarywayNumber == 4) {
					jsonObject.put("grouplist", "c.brandid,f.brandname");
				} else if (summarywayNumber == 5) {
					jsonObject.put("grouplist", "c.seasonname");
				} else if (summarywayNumber == 6) {
					jsonObject.put("grouplist", "a.notedate");
				} else if (summarywayNumber == 7) {
					jsonObject.put("grouplist", "a.custid,i.custname");
				}
				intent = new Intent(this, KhdhhzzlActivity.class);
				intent.putExtra("tag", tag);
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("summaryway", summaryway);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);
				intent.putExtra("json", jsonObject.toString());
				// Choices are saved before the launch so initView restores them when this screen
				// is created again.
				sp = getSharedPreferences("KHDHHZ", Context.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				et.putInt("SORTID", sortNumber);
				et.putString("SORTID2", sortway);
				et.putString("ORDER", sortType);
				et.commit();
				startActivityForResult(intent, 1);
				// After each query flag returns to 1, so a later query sends the typed code unless
				// a code is picked again.
				tag++;
				flag = 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.Btn_clear_rank:

			// Clears the saved summary, sort and order choices, then sets in memory the same
			// defaults initView falls back to.
			sp.edit().clear().commit();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			calendar = Calendar.getInstance();
			calendar2 = Calendar.getInstance();
			calendar3 = Calendar.getInstance();
			sortNumber = 1;
			sortway = "数量";
			sortTxt.setText(sortway);
			summarywayNumber = 0;
			summaryway = "商品";
			summerywayTxt.setText(summaryway);
			
			startTimeTxt.setText(str);
			endTimeTxt.setText(str);

			tv_cust.setText("");
			warenoTxt.setText("");
			brandTxt.setText("");
			typeTxt.setText("");
			seasonTxt.setText("");
			prodyearTxt.setText("");

			// Id lists are nulled along with the texts, so the helper screens receive an empty
			// selection on the next pick.
			custidlist = null;
			brandidlist = null;
			providlist = null;
			wareid = null;
			typeid = null;
			flag = 1;
			// Ascending becomes the order, and the next query saves it.
			aseRbt.setChecked(true);
			tv_prov.setText(null);
			break;
		case R.id.imgBtn_custom:
		case R.id.et_cust:
			// Customers are requested with code 0, but onActivityResult dispatches on the result
			// code, and the customer list comes back under 31.
			intent = new Intent(this, CustHelpMultiChoiceActivity.class);
			intent.putExtra("custidlist", custidlist);
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_provid:
			intent = new Intent(this, ProvHelpMultiChoiceActivity.class);
			intent.putExtra("providlist", providlist);
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * 返回清除之前保存的数据
	 */
	@Override
	public void onBackPressed() {
		// Clears the KHDHHZL preferences, a separate file from the KHDHHZ one this screen saves
		// to, so the choices saved here survive going back.
		super.onBackPressed();
		SharedPreferences sp;
		sp = getSharedPreferences("KHDHHZL", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * 通过不同的操作来处理监听相应开始或者结束时间
	 */
	private void datelistener() {
		// DatePicker months are zero-based, so one is added, and values below 10 get a leading
		// zero: month index 8 becomes 09, index 9 becomes 10, and day 7 becomes 07. The calendar
		// is updated so the dialog reopens on the picked date.
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				startTimeTxt.setText(year + "-"
						+ (mounth + 1 > 9 ? (mounth + 1) : "0" + (mounth + 1))
						+ "-" + (day > 9 ? day : "0" + day));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		// Same formatting for the end date, kept in calendar2.
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				endTimeTxt.setText(year
						+ "-"
						+ (mounth + 1 > 9 ? (mounth + 1) : "0" + (mounth + 1))
						+ "-" + (day > 9 ? day : "0" + day));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		// Only the year is used; month and day are ignored, in line with the hidden columns.
		dateListener3 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				prodyearTxt.setText(year + "");
				calendar3.set(Calendar.YEAR, year);
			}
		};
	}

	/**
	 * 递归查找视图中的DatePicker
	 * 
	 * @param group
	 * @return
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search that returns the first DatePicker in child order, or null for a null
		// group or when none is found.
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
		// Dispatches on the result code each helper sets rather than the request code; a cancelled
		// helper returns RESULT_CANCELED, which falls to default, so data is not read.
		switch (resultCode) {
		case 1: {
			// Keeps the picked code in wareno so the query can detect later edits to the text, and
			// sets flag to 2 so wareid is sent.
			WareCode warecode = (WareCode) data
					.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt.setText(wareno);
			flag = 2;
		}
			break;
		case 31:
			List<Customer> custData = (List<Customer>) data
			.getSerializableExtra("customer");
			// Each id gets a leading caret and one closing caret is added: ids 5 and 9 give ^5^9^,
			// and names A and B give "A,B,". An empty list leaves the previous ids and text
			// unchanged.
			StringBuilder sb = new StringBuilder();
			StringBuilder sb2 = new StringBuilder();
			for (int i = 0; i < custData.size(); i++) {
			Customer c = custData.get(i);
			sb.append("^" + c.getCustid());
			sb2.append(c.getCustname() + ",");
			}
			if (sb.length() != 0) {
			custidlist = sb.toString() + "^";
			tv_cust.setText(sb2.toString());
			}
			break;

		case 32:
			// prov is the id list sent as providlist; prov2 is the text shown in the field.
			providlist = data.getStringExtra("prov");
			String provname = data.getStringExtra("prov2");
			tv_prov.setText(provname);
			break;
		case 37: {
			// brand is the id list sent as brandidlist; brand2 is shown in the brand field.
			brandidlist = data.getStringExtra("brand");
			String brandname = data.getStringExtra("brand2");
			brandTxt.setText(brandname);
		}
			break;
		default:
			break;
		}
	}

	public void registerBroadcast() {
		// 注册广播
		IntentFilter filter = new IntentFilter();
		// Only action_modiWareType changes state in MReceiver; the other action is received but
		// not acted on.
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}

	private DatePickerDialog dialog4;// 编辑界面的年

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(MReceiver);
	}

	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Keeps the type id for the query and shows the type's full name.
			if (intent.getAction().equals("action_modiWareType")) {
				WareType waretype = (WareType) intent
						.getSerializableExtra("wareType");
				String fullname = intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typeTxt.setText(fullname);
			}
		}
	};

	/**
	 * Date dialog that, whenever the date changes, retitles the dialog held in the dialog4 field
	 * with the year followed by 年.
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
			dialog4.setTitle((year + "年"));
		}
	}
}
