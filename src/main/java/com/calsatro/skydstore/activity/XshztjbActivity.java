/*
 * Builds and launches a sales summary report query. On creation it restores the last summary, sort
 * and business-type choices from the "KCJGFX" preferences and fetches the season list in the
 * background. Helper screens return a ware code, color, warehouse or sales department through
 * onActivityResult, while brand and ware type arrive by broadcast; each one stores a server id
 * next to the name shown in its field. The search button reads every field, adds a parameter for
 * each non-empty one to a URL built on Constants.HOST, saves the choices and starts
 * XshztjblActivity with that URL and the selection indexes. The back button saves a second set of
 * keys and finishes.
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
import android.text.TextUtils;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售汇总统计表
 */
@SuppressLint("SimpleDateFormat")
public class XshztjbActivity extends BaseActivity {
	private ImageButton backBtn_hz, houseBtn_zb;
	private Intent intent;
	private DatePickerDialog dialog4;
	private String housename;
	/**
	 * typeid and typename are filled by the ware-type broadcast and houseid by the warehouse
	 * result; at search time the field text only decides whether the id is sent.
	 */
	private String typeid, houseid, typename;
	private RadioButton desRbt_hz, aseRbt_hz;
	private EditText saleTxt_hz, warenoTxt_hz, brandTxt_hz, typeTxt_hz,
			seasonTxt_hz, prodyearTxt_hz, houseTxt_zb, sortTxt_hz, worktypeTxt_zb, wareNameTxt, tv_color;
	/**
	 * Server ids paired with the names shown in the fields; each keeps the value from the last
	 * picker result until another pick replaces it, even after the field is cleared.
	 */
	private String wareid, summarynmway, dptid, salename, colorid, colorName;
	private ImageButton warenoBtn_hz, brandBtn_hz, typeBtn_hz,
			seasonBtn_hz, prodyearBtn_hz, sortBtn_hz, workBtntype_zb, imgBtn_hzfs, imgBtn_sale;
	private TextView summerywayTxt_hz;
	/**
	 * calendar holds the end date, calendar2 the start date and calendar3 the production year;
	 * each one seeds its DatePickerDialog and is updated by its listener, so a picker reopens at
	 * the last picked value.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private Calendar calendar3 = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener dateListener, dateListener2, dateListener3;
	private TextView startTimeTxt_hz, endTimetxt_hz;
	private Button selectBtn_hz, clearBtn_hz;
	private SharedPreferences sp;
	private String endTime, startTime;
	private String prodyear;
	private int rsaleid;
	private String wareno;
	private String brandid, brandname, warename;
	/**
	 * The defaults are overwritten from MainActivity in onCreate before any request is built.
	 */
	private String accid = "1", epid = "1";
	/**
	 * Sent as the "tag" extra with each search and incremented after each launch, so successive
	 * result screens get 1, 2, 3 and so on.
	 */
	private int tag = 1;
	/**
	 * Assigned only here and passed unchanged as the "title" extra.
	 */
	private int titleNumber = 0;
	private TextView title_hz;
	/**
	 * 1 sends the typed ware number as text; 2 sends the wareid of a picked ware code instead. A
	 * ware-code result sets it to 2, and a search or the clear button puts it back to 1.
	 */
	private int flag = 1;
	private String worktypeway;
	/**
	 * worktypeNumber is the confirmed index into {零售, 批发, 所有} and is sent as xsid; worktypeNumber2
	 * holds the pending choice while the dialog is open.
	 */
	private int worktypeNumber, worktypeNumber2;
	private String summaryway;
	/**
	 * summarywayNumber is the confirmed index into the eleven summary options and is sent as the
	 * "hzfs" extra; summarywayNumber2 is the pending choice.
	 */
	private int summarywayNumber, summarywayNumber2;
	private String sortType, sortway;
	/**
	 * sortNumber is the confirmed index into {分析项目, 数量, 销售额} and is sent as "sortid"; sortType
	 * holds "asc" or "desc".
	 */
	private int sortNumber, sortNumber2;
	private int summarywayNumberhzfs = 0;// 汇总方式点击取消
	private int summarywayNumbertag = 0;// 汇总方式点击取消，回显之前的值
	private int sortNumberhzfs = 0;// 排序方式点击取消
	private int sortNumbertag = 0;// 排序方式点击取消，回显之前的值
	private int worktypeNumberhzfs = 0;// 业务类型点击取消
	private int worktypeNumbertag = 0;// 业务类型点击取消，回显之前的值
	private String seasonName;
	/**
	 * Starts empty and is replaced by mTask's list, so the season dialog lists nothing until that
	 * task has returned rows.
	 */
	ArrayList<String> seasonList = new ArrayList<String>();
	/**
	 * Signature for epid, computed once in onCreate and appended directly after accid in both
	 * request URLs.
	 */
	private String key;


	/**
	 * initView must run before registerButtonList, because the listeners attach to the views it
	 * looks up. accid, epid and key are set before mTask starts, because the season URL uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xshztjb);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		key = SingatureUtil.getSingature(epid);
		
		initView();
		registerButtonList();
		// Runs off the UI thread, so the user can open the season dialog before seasonList has
		// been filled.
		new mTask().execute();
		registerBroadcast();
		// The date listeners are only used once a date field is clicked, which cannot happen
		// before onCreate returns.
		datelistener();
		datelistener2();
		datelistener3();
	}

	/**
	 * Both date fields start at today's date in yyyy-MM-dd form, matching the format the listeners
	 * write and the request sends.
	 */
	private void initView() {
		title_hz = (TextView) findViewById(R.id.tv_common_title_other);
		title_hz.setText("销售汇总统计表");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		startTimeTxt_hz = (TextView) findViewById(R.id.tv_startTime_hz);
		startTimeTxt_hz.setText(df.format(new Date()));
		endTimetxt_hz = (TextView) findViewById(R.id.endtime);
		endTimetxt_hz.setText(df.format(new Date()));
		wareNameTxt = (EditText) findViewById(R.id.warenameTxt_wc_m);
		saleTxt_hz = (EditText) findViewById(R.id.tv_saleinmadd_color);
		imgBtn_sale = (ImageButton) findViewById(R.id.imageButtonss);
		houseBtn_zb = (ImageButton) findViewById(R.id.imgBtn_house_zb);
		workBtntype_zb = (ImageButton) findViewById(R.id.imgBtn_worktype);
		houseTxt_zb = (EditText) findViewById(R.id.et_house_zb);
		re_color = (RelativeLayout) findViewById(R.id.re_color);
		tv_color = (EditText) findViewById(R.id.tv_wareinmadd_color);
		summerywayTxt_hz = (TextView) findViewById(R.id.tv_summaryway_hz);
		backBtn_hz = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_hzfs = (ImageButton) findViewById(R.id.imgBtn_sort2_hz);
		warenoBtn_hz = (ImageButton) findViewById(R.id.imgBtn_wareno_hz);
		brandBtn_hz = (ImageButton) findViewById(R.id.imgBtn_brand_hz);
		typeBtn_hz = (ImageButton) findViewById(R.id.imgBtn_type_hz);
		seasonBtn_hz = (ImageButton) findViewById(R.id.imgBtn_season_hz);
		prodyearBtn_hz = (ImageButton) findViewById(R.id.imgBtn_prodyear_hz);
		sortBtn_hz = (ImageButton) findViewById(R.id.imgBtn_sort_hz);
		desRbt_hz = (RadioButton) findViewById(R.id.rbt_descending_hz);
		aseRbt_hz = (RadioButton) findViewById(R.id.rbt_accending_hz);
		selectBtn_hz = (Button) findViewById(R.id.Btn_select_rank_hz);
		clearBtn_hz = (Button) findViewById(R.id.Btn_clear_rank_hz);
		warenoTxt_hz = (EditText) findViewById(R.id.et_wareno_hz);
		brandTxt_hz = (EditText) findViewById(R.id.et_brand_hz);
		typeTxt_hz = (EditText) findViewById(R.id.et_type_hz);
		seasonTxt_hz = (EditText) findViewById(R.id.et_season_hz);
		prodyearTxt_hz = (EditText) findViewById(R.id.et_prodyear_hz);
		worktypeTxt_zb = (EditText) findViewById(R.id.et_worktype);
		sortTxt_hz = (EditText) findViewById(R.id.et_sort_hz);
		// 读取上次保存的查询条件
		sp = getSharedPreferences("KCJGFX", MODE_PRIVATE);
		// Only the back button writes WWYNTJ, WWYN2TJ, HZFSHZTJ2 and HZFS2HZTJ2; the search writes
		// SORTID, SORTHZTJ2 and ORDER too. With nothing saved, the defaults are sort 0 "分析项目",
		// work type 2 "所有" and summary 0 "商品".
		sortNumber = sp.getInt("SORTID", 0);
		worktypeNumber = sp.getInt("WWYNTJ", 2);
		worktypeway = sp.getString("WWYN2TJ", "所有");
		sortway = sp.getString("SORTHZTJ2", "分析项目");
		sortTxt_hz.setText(sortway);
		worktypeTxt_zb.setText(worktypeway);
		summarywayNumber = sp.getInt("HZFSHZTJ2", 0);
		summaryway = sp.getString("HZFS2HZTJ2", "商品");
		summerywayTxt_hz.setText(summaryway);
		// When ORDER is empty or missing, neither radio button is set here and the layout's own
		// checked state stands.
		sortType = sp.getString("ORDER", "");
		if (sortType.equals("asc")) {
			aseRbt_hz.setChecked(true);
		} else if (sortType.equals("desc")) {
			desRbt_hz.setChecked(true);
		}
	}

	private RelativeLayout re_color;

	/**
	 * Each view gets its own myClick instance, but all of them branch on the clicked view's id in
	 * a single switch.
	 */
	private void registerButtonList() {
		// 注册点击监听器
		saleTxt_hz.setOnClickListener(new myClick());
		imgBtn_sale.setOnClickListener(new myClick());
		houseTxt_zb.setOnClickListener(new myClick());
		summerywayTxt_hz.setOnClickListener(new myClick());
		tv_color.setOnClickListener(new myClick());
		warenoTxt_hz.setOnClickListener(new myClick());
		brandTxt_hz.setOnClickListener(new myClick());
		imgBtn_hzfs.setOnClickListener(new myClick());
		typeTxt_hz.setOnClickListener(new myClick());
		seasonTxt_hz.setOnClickListener(new myClick());
		prodyearTxt_hz.setOnClickListener(new myClick());
		sortTxt_hz.setOnClickListener(new myClick());
		worktypeTxt_zb.setOnClickListener(new myClick());
		workBtntype_zb.setOnClickListener(new myClick());
		houseBtn_zb.setOnClickListener(new myClick());
		re_color.setOnClickListener(new myClick());
		endTimetxt_hz.setOnClickListener(new myClick());
		backBtn_hz.setOnClickListener(new myClick());
		startTimeTxt_hz.setOnClickListener(new myClick());
		warenoBtn_hz.setOnClickListener(new myClick());
		brandBtn_hz.setOnClickListener(new myClick());
		typeBtn_hz.setOnClickListener(new myClick());
		seasonBtn_hz.setOnClickListener(new myClick());
		prodyearBtn_hz.setOnClickListener(new myClick());
		summerywayTxt_hz.setOnClickListener(new myClick());
		sortBtn_hz.setOnClickListener(new myClick());
		selectBtn_hz.setOnClickListener(new myClick());
		clearBtn_hz.setOnClickListener(new myClick());

	}

	/**
	 * The picker's month is zero-based, so one is added, and any month or day below 10 gets a
	 * leading "0": month index 2 and day 5 become "-03-05".
	 */
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				endTimetxt_hz.setText(year + "-"
						+ (mounth + 1 > 9 ? (mounth + 1) : ("0" + (mounth + 1)))
						+ "-" + (day > 9 ? day : ("0" + day)));

				// Keeps calendar in step with the text, so the next end-date dialog opens on the
				// chosen day.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}

	private void datelistener2() {
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				startTimeTxt_hz.setText(year
						+ "-"
						+ (mounth + 1 > 9 ? (mounth + 1)
								: ("0" + (mounth + 1))) + "-"
						+ (day > 9 ? day : ("0" + day)));

				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}

	private void datelistener3() {
		dateListener3 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// Only the year is kept; the month and day from the picker are ignored.
				prodyearTxt_hz.setText("" + year);

				calendar3.set(Calendar.YEAR, year);
			}
		};
	}

	/**
	 * Depth-first search of the view tree for the first DatePicker. It returns null when group is
	 * null or no picker is found. The year picker uses it to reach the dialog's inner picker.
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

	/**
	 * Branches on the result code set by each helper screen; requestCode is not used here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:// 商品代码
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt_hz.setText(wareno);
			// The search will send this wareid instead of the text, as long as the field still
			// reads this ware number.
			flag = 2;
			break;
		case 2:
			Color color = (Color) data.getSerializableExtra("color");
			colorid = color.getColorId();
			colorName = color.getColorName();
			tv_color.setText(colorName);
			break;
		case 4:
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			houseid = store.getHouseid();
			housename = store.getHousename();
			houseTxt_zb.setText(housename);
			break;
		case 7: {// 销售部门

			Salecode mSalecode = (Salecode) data.getSerializableExtra("depart");
			String depart = mSalecode.getSalename();
			saleTxt_hz.setText(depart);
			dptid = mSalecode.getSaleid();
			// The text is cleared because the search checks the department text, not dptid. An
			// empty field makes the request send dptid=-1.
			if (TextUtils.isEmpty(dptid)) {
				saleTxt_hz.setText("");
				Toast.makeText(this, "获取部门失败,请重新选择！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");// 修改品牌名称时发送广播
		filter.addAction("action_modiWareType");// 修改商品类型时发送广播
		registerReceiver(MReceiver, filter);
	}

	// 接收广播的MReceiver
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The brand and type helpers are started with startActivityForResult, but their
			// choices reach this form through these broadcasts.
			if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandid = brand.getBrandId();
				brandname = brand.getBrandName();
				brandTxt_hz.setText(brandname);

			} else if (action.equals("action_modiWareType")) {
				WareType waretype = (WareType) intent
						.getSerializableExtra("wareType");
				String fullname = intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typename = waretype.getTypeName();
				// The field shows the full type name while typename keeps the short name. The
				// search then rereads typename from the field, so the displayed full name decides
				// whether typeid is sent.
				typeTxt_hz.setText(fullname);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MReceiver);
	}

	/**
	 * Posts to the UI thread, so it can be called from any thread; in the shown code it is called
	 * from click handling.
	 */
	private void Alert(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(XshztjbActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	private class myClick implements View.OnClickListener {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.imageButtonss:
			// Request code 0 does not matter, because results are dispatched on the result code.
			case R.id.tv_saleinmadd_color:// 选择销售部门
				Intent it7 = new Intent(XshztjbActivity.this,
						DepartMentHelpActivity.class);
				startActivityForResult(it7, 0);
				
				break;
			case R.id.imgBtn_worktype:// 业务类型
			case R.id.et_worktype://业务类型
				String[] sortArray3 = { "零售", "批发", "所有" };
				final ArrayAdapter<String> sortAdapter3 = new ArrayAdapter<String>(
						XshztjbActivity.this,
						android.R.layout.select_dialog_singlechoice, sortArray3);
				AlertDialog.Builder builder31 = new AlertDialog.Builder(
						XshztjbActivity.this);
				// The confirmed index is copied into the pending slot, and the label is reread
				// from the field, so confirming without touching the list keeps the current
				// choice.
				worktypeNumber2 = worktypeNumber;
				worktypeway = worktypeTxt_zb.getText().toString().trim();
				builder31.setSingleChoiceItems(sortAdapter3, worktypeNumber,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								worktypeway = sortAdapter3.getItem(item)
										.toString();
								worktypeNumber2 = item;
							}

						});
				builder31.setCancelable(false);
				builder31.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								worktypeNumbertag = 1;
								// Confirming commits the pending index, keeps a copy in
								// worktypeNumberhzfs for later cancels and shows the label.
								worktypeNumber = worktypeNumber2;
								worktypeNumberhzfs = worktypeNumber;
								worktypeTxt_zb.setText(worktypeway);
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Cancelling after an earlier confirm restores the index
										// from that copy. A label picked by tapping before
										// cancelling never reaches the field, and the search
										// rereads the field.
										if (worktypeNumbertag == 1) {
											worktypeNumber = worktypeNumberhzfs;
										}
										dialog.cancel();
									}
								});
				builder31.create().show();
				break;
			case R.id.imgBtn_house_zb:// 仓库id选择key
			case R.id.et_house_zb:// 仓库id选择key
				intent = new Intent();
				intent.putExtra("accid", accid);
				intent.setClass(XshztjbActivity.this, HouseHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.re_color:
			case R.id.tv_wareinmadd_color:// 颜色
				Intent it1 = new Intent(XshztjbActivity.this,
						JyfxColorHelpActivity.class);
				startActivityForResult(it1, 0);
				break;
			case R.id.endtime:// 结束时间
				new DatePickerDialog(XshztjbActivity.this, dateListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
				break;
			// Writes the back-button set of keys. commit() is synchronous, so the values are
			// stored before finish() closes the screen.
			case R.id.img_common_back_other:// 保存查询条件并返回
				// If neither radio button is checked, sortType keeps the value loaded from
				// preferences.
				if (aseRbt_hz.isChecked()) {
					sortType = "asc";
				} else if (desRbt_hz.isChecked()) {
					sortType = "desc";
				}
				sortway = sortTxt_hz.getText().toString().trim();
				summaryway = summerywayTxt_hz.getText().toString().trim();
				worktypeway = worktypeTxt_zb.getText().toString().trim();

				intent = new Intent();
				sp = getSharedPreferences("KCJGFX", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("SORTID", sortNumber);
				editor.putInt("HZFSHZTJ2", summarywayNumber);
				editor.putString("HZFS2HZTJ2", summaryway);
				editor.putInt("WWYNTJ", worktypeNumber);
				editor.putString("WWYN2TJ", worktypeway);
				editor.putString("SORTHZTJ2", sortway);
				editor.putString("ORDER", sortType);
				
				editor.commit();
				
				finish();
				break;
			case R.id.tv_startTime_hz:// 开始时间
				new DatePickerDialog(XshztjbActivity.this, dateListener2,
						calendar2.get(Calendar.YEAR),
						calendar2.get(Calendar.MONTH),
						calendar2.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.imgBtn_wareno_hz:// 商品编号
				// This local variable hides the wareno field; the typed text is passed on as the
				// "wareno" extra.
				String wareno = warenoTxt_hz.getText().toString();

				intent = new Intent();
				intent.putExtra("accid", accid);
				intent.putExtra("wareno", wareno);
				intent.setClass(XshztjbActivity.this, WarecodeHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.et_brand_hz:
			case R.id.imgBtn_brand_hz:// 品牌key
				intent = new Intent();
				intent.setClass(XshztjbActivity.this, BrandHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.et_type_hz:
			case R.id.imgBtn_type_hz:// 商品类型key
				intent = new Intent();
				intent.setClass(XshztjbActivity.this, WareTypeHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.imgBtn_season_hz:// 季节key
				// The adapter wraps whatever seasonList holds at click time. The initial selection
				// of -1 leaves nothing checked, so confirming without tapping writes the
				// seasonName left from an earlier pick or search.
				final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
						XshztjbActivity.this,
						android.R.layout.select_dialog_singlechoice, seasonList);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						XshztjbActivity.this);
				builder.setSingleChoiceItems(seasonAdapter, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								seasonName = seasonAdapter.getItem(item)
										.toString();
								Log.v("msg", "seasonName" + seasonName);

							}

						});
				builder.setCancelable(false);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								seasonTxt_hz.setText(seasonName);
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				builder.create().show();
				break;

			case R.id.et_prodyear_hz:
			case R.id.imgBtn_prodyear_hz:// 上市年份key
				// The dialog is shown first, so that its window's view tree contains the picker
				// before the search for it.
				dialog4 = new DatePickerDialog(XshztjbActivity.this,
						dateListener3, calendar3.get(Calendar.YEAR),
						calendar3.get(Calendar.MONTH),
						calendar3.get(Calendar.DAY_OF_MONTH));

				dialog4.show();
				
				// 只保留年份选择，隐藏月和日
				DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow()
						.getDecorView());
				if (dp != null) {
					// The month and day spinners are found by the platform ids "month" and "day".
					// When a lookup finds no view, that part stays visible.
					View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
					if (month != null) month.setVisibility(View.GONE);
				}
				if (findDatePicker((ViewGroup) dialog4.getWindow()
						.getDecorView()) != null) {
					View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					if (day != null) day.setVisibility(View.GONE);

				}

				break;

			case R.id.tv_summaryway_hz:
			case R.id.imgBtn_sort2_hz:// 汇总方式key
				// Positions matter: the chosen index is sent as "hzfs" and saved under HZFSHZTJ2,
				// so reordering this array changes what saved values and requests mean.
				String[] summarywayArray = { "商品", "商品,颜色" ,"商品,颜色，尺码","类型", "品牌",
						"季节", "日期","店铺","客户","销售类型","销售部门" };
				final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(
						XshztjbActivity.this,
						android.R.layout.select_dialog_singlechoice,
						summarywayArray);

				AlertDialog.Builder builder2 = new AlertDialog.Builder(
						XshztjbActivity.this);
				// The same confirm and cancel scheme as the business-type dialog: the pending
				// index is in summarywayNumber2 and the last confirmed copy is in
				// summarywayNumberhzfs.
				summarywayNumber2 = summarywayNumber;
				summaryway = summerywayTxt_hz.getText().toString().trim();
				builder2.setSingleChoiceItems(summaryAdapter,
						summarywayNumber,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								summaryway = summaryAdapter.getItem(item)
										.toString();
								summarywayNumber2 = item;
								summarynmway = String.valueOf(summarywayNumber);
							}

						});
				builder2.setCancelable(false);
				builder2.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								summarywayNumbertag = 1;
								summarywayNumber = summarywayNumber2;
								summarywayNumberhzfs = summarywayNumber;
								summerywayTxt_hz.setText(summaryway);
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										if (summarywayNumbertag == 1) {
											summarywayNumber = summarywayNumberhzfs;
										}
										dialog.cancel();
									}
								});
				builder2.create().show();
				break;
			case R.id.imgBtn_sort_hz:// 分析项目排序
			case R.id.et_sort_hz:// 分析项目排序

				// The index is sent as "sortid" and saved as SORTID, so the order of these labels
				// is part of the saved state.
				String[] sortArray = { "分析项目", "数量", "销售额" };
				final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
						XshztjbActivity.this,
						android.R.layout.select_dialog_singlechoice, sortArray);
				AlertDialog.Builder builder3 = new AlertDialog.Builder(
						XshztjbActivity.this);
				// The confirm and cancel steps below follow the same pending-copy pattern, using
				// sortNumber2 and sortNumberhzfs.
				sortNumber2 = sortNumber;
				sortway = sortTxt_hz.getText().toString().trim();
				builder3.setSingleChoiceItems(sortAdapter, sortNumber,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								sortway = sortAdapter.getItem(item)
										.toString();
								sortNumber2 = item;
							}

						});
				builder3.setCancelable(false);
				builder3.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								sortNumbertag = 1;
								sortNumber = sortNumber2;
								sortNumberhzfs = sortNumber;
								sortTxt_hz.setText(sortway);
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										if (sortNumbertag == 1) {
											sortNumber = sortNumberhzfs;
										}
										dialog.cancel();
									}
								});
				builder3.create().show();

				break;

			case R.id.Btn_select_rank_hz:
				// Every field is reread here, so the query reflects what is on screen, not the
				// last dialog state.
				worktypeway = worktypeTxt_zb.getText().toString().trim();
				housename = houseTxt_zb.getText().toString().trim();
				endTime = endTimetxt_hz.getText().toString().trim();
				summaryway = summerywayTxt_hz.getText().toString().trim();
				warename = wareNameTxt.getText().toString();
				sortway = sortTxt_hz.getText().toString().trim();
				startTime = startTimeTxt_hz.getText().toString().trim();
				salename = saleTxt_hz.getText().toString().trim();
				brandname = brandTxt_hz.getText().toString().trim();
				colorName = tv_color.getText().toString();
				typename = typeTxt_hz.getText().toString().trim();
				seasonName = seasonTxt_hz.getText().toString().trim();
				prodyear = prodyearTxt_hz.getText().toString().trim();

				// flag stays 2 only while the field still matches the picked ware number. If a
				// pick returns "A100" and the user edits it to "A101", flag falls back to 1 and
				// "A101" is sent as wareno.
				if (flag == 2 && !warenoTxt_hz.getText().toString().trim().equals(XshztjbActivity.this.wareno)) flag = 1;
				wareno = warenoTxt_hz.getText().toString().trim();
				// "点击选择" is the field's placeholder label, so the summary check compares against
				// that text.
				if (summaryway.equals("点击选择")) {
					Alert("汇总方式不能为空");
					break;
				}
				if (sortway == null) {
					Alert("排序项目不能为空");
					break;
				}

				if (worktypeway == null) {
					Alert("业务类型不能为空");
					break;
				}

				// 排序类型
				if (aseRbt_hz.isChecked()) {
					sortType = "asc";
				} else if (desRbt_hz.isChecked()) {
					sortType = "desc";
				}
				// The dates go in as their yyyy-MM-dd text and ntid is fixed at 2; each optional
				// filter below is added only when its field is non-empty.
				String stat = Constants.HOST
						+ "action=totalxshzfx&mindate=" + startTime
						+ "&maxdate=" + endTime + "&ntid=2&accid=" + accid
						+ key + "&epid=" + epid;

				// Free-text values are Uri.encoded; ids and the year are appended as they are.
				if (!warename.equals("")) {
					stat += "&warename=" + Uri.encode(warename);
				}
				if (!wareno.equals("")) {

					if (flag == 1) {
						stat += "&wareno=" + Uri.encode(wareno);
					} else if (flag == 2) {
						// wareid comes from the last ware code picked, while the text still
						// matches it.
						stat += "&wareid=" + wareid;
					}
				}
				// The department text decides this, not dptid: an empty field gives "&dptid=-1",
				// otherwise the id from the last department result.
				if (!salename.equals("")) {
					stat += "&dptid=" + dptid;
				} else {
					stat += "&dptid=" + -1;
				}
				if (!worktypeway.equals("")) {
					// The index is sent, not the label: 0 for 零售, 1 for 批发, 2 for 所有. The field
					// defaults to "所有", so this parameter is normally present.
					stat += "&xsid=" + worktypeNumber;
				}

				// Only the visible name is checked; the id appended is whatever the last
				// warehouse, brand, color or type result stored.
				if (!housename.equals("")) {
					stat += "&houseid=" + houseid;
				}
				if (!brandname.equals("")) {
					stat += "&brandid=" + brandid;
				}
				if (!colorName.equals("")) {

					stat += "&colorid=" + colorid;
				}

				if (!typename.equals("")) {
					stat += "&typeid=" + typeid;
				}
				if (!seasonName.equals("")) {
					stat += "&seasonname=" + Uri.encode(seasonName);
				}
				if (!prodyear.equals("")) {

					stat += "&prodyear=" + prodyear;
				}
				stat = stat.trim();
				intent = new Intent();
				// The extras carry the raw indexes and dates next to the URL, so the result screen
				// can show the same choices.
				intent.putExtra("title", titleNumber);
				intent.setClass(XshztjbActivity.this, XshztjblActivity.class);
				intent.putExtra("stat", stat);
				intent.putExtra("tag", tag);
				intent.putExtra("starttime", startTime);
				intent.putExtra("endtime", endTime);
				intent.putExtra("wyn", worktypeNumber);
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);
				// The search saves its choices under its own set of keys; only SORTID, its label
				// (SORTHZTJ2) and ORDER are shared with the set written by the back button.
				sp = getSharedPreferences("KCJGFX", MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("WYN", worktypeNumber);
				et.putString("WYN2", worktypeway);
				et.putInt("HZFSHZTJ", summarywayNumber);
				et.putString("HZFS2HZTJ", summaryway);
				et.putInt("SORTID", sortNumber);
				et.putString("SORTHZTJ", sortway);
				et.putString("SORTHZTJ2", sortway);
				et.putString("ORDER", sortType);
				
				et.commit();
				// Request code 1; any result comes back through the result-code switch in
				// onActivityResult.
				startActivityForResult(intent, 1);
				tag++;
				// Resetting flag after launching means the next search sends the typed ware number
				// unless a ware code is picked again.
				flag = 1;

				break;
			case R.id.Btn_clear_rank_hz:// 清空按钮
				// Restores the same defaults initView uses with empty preferences and moves the
				// start and end calendars to today. calendar3, the stored ids and the saved
				// preferences are left unchanged.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String dateText = df.format(new Date());
				calendar2.setTime(new Date());
				calendar.setTime(new Date());
				houseTxt_zb.setText("");
				startTimeTxt_hz.setText(dateText);
				endTimetxt_hz.setText(dateText);
				warenoTxt_hz.setText("");
				tv_color.setText("");
				brandTxt_hz.setText("");
				saleTxt_hz.setText("");
				typeTxt_hz.setText("");
				wareNameTxt.setText("");
				worktypeTxt_zb.setText("所有");
				worktypeNumber = 2;
				worktypeNumberhzfs = worktypeNumber;
				sortTxt_hz.setText("分析项目");
				sortNumber = 0;
				sortNumberhzfs = sortNumber;
				summerywayTxt_hz.setText("商品");
				summarywayNumber = 0;
				summarywayNumberhzfs = summarywayNumber;
				seasonTxt_hz.setText("");
				prodyearTxt_hz.setText("");
				flag = 1;
				aseRbt_hz.setChecked(true);

				break;
			}

		}

	}

	/**
	 * Puts the current year followed by "年" in dialog4's title each time the picker's date
	 * changes.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {

		public CustomerDatePickerDialog(Context context,
				DatePickerDialog.OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			dialog4.setTitle(year + "年");
		}
	}

	// 异步线程请求季节
	class mTask extends AsyncTask<String, List<String>, ArrayList<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			if (result != null) {
				seasonList = result;
			}

		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			// 请求服务器，得到json字符串
			String url = Constants.HOST + "action=seasonlist&accid="
					+ accid+key;
			URI uri = URI.create(url);
			String result = HttpUtils.get(uri);

			try {
				// Returns null when total is 0 or the response can't be parsed, so onPostExecute
				// keeps the current list. Names are collected in a new list that replaces
				// seasonList.
				JSONObject json = new JSONObject(result);
				// total is read as a string field and parsed. A missing "total" or "rows", or text
				// that is not a number, throws and is caught below.
				int total = Integer.parseInt(json.getString("total"));
				JSONArray array = json.getJSONArray("rows");
				if (total > 0) {
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						String seasonName = jsonObject.getString("SEASONNAME");// 季节名称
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
