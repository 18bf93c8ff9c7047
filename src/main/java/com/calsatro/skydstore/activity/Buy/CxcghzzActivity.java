/*
 * Collects the filters for a purchase-receipt summary query, packs them into a JSON object and
 * starts CxcghzzlActivity with it. Supplier, warehouse, brand, ware-code and type pickers run as
 * child activities and report back through onActivityResult, keyed by result code. Brand and type
 * can also arrive through a broadcast receiver that is registered in onCreate and unregistered in
 * onDestroy. The summary mode, sort item, sort order and scope are restored from the "CXCGHZ"
 * preferences when the screen opens and saved on each query; the clear and back actions wipe them.
 * A filter is sent only when its visible text is non-empty, so each id field must be kept in step
 * with its text.
 */
package com.calsatro.skydstore.activity.Buy;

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
import android.util.Log;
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
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.BrandHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.HouseHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.ProvHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采购入库汇总查询条件
 */
public class CxcghzzActivity extends BaseActivity {

	private Button selectBtn, clearBtn;
	/**
	 * Assigned by datelistener() during onCreate and only read when a date field is clicked, so
	 * they always exist before any picker opens.
	 */
	private DatePickerDialog.OnDateSetListener dateListener,
			dateListener2, dateListener3;
	/**
	 * Each calendar holds the last date chosen for its field and seeds the next picker for that
	 * field; the clear button resets all three to now.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private Calendar calendar3 = Calendar.getInstance();
	private ImageButton backBtn, warenoBtn,seasonBtn;
	private TextView startTimeTxt, endTimeTxt, summerywayTxt,
			sortTxt, scopeTxt, seasonTxt, prodyearTxt, typeTxt,houseTxt;
	private RadioButton aseRbt, desRbt;
	private TextView title;
	private ImageButton ibtn_scan;
	private EditText warenoTxt, wareNameTxt, brandTxt;
	private TextView tv_prov;
	private Intent intent;
	private SharedPreferences sp;
	/**
	 * The three *list fields hold the id strings returned by the multi-choice pickers (result
	 * codes 32, 36, 37) and are sent as they are; they persist until clear sets them to null.
	 */
	private String summaryway, sortway, sortType,
			startTime, endTime, wareno, brandname,
			typename, seasonName, prodyear, scope,
			wareid, providname, brandid, typeid,
			housename, houseid, accid, epid,
			houseidlist, providlist, brandidlist;
	/**
	 * sortNumber indexes the sort choices, where 1 is quantity, and summarywayNumber indexes the
	 * nine summary modes. tag is passed to each launched query and then incremented. scopeItem
	 * indexes the scope list, where 2 is all.
	 */
	private int sortNumber = 1, summarywayNumber = 0, tag = 1,
			scopeItem = 2;// 获取那个子项
	private int flag = 1;// 标记位，1：按输入的货号查询，2：按选中商品的wareid查询

	/**
	 * Hold the choice made inside an open dialog; it is copied to the real index only on confirm,
	 * so cancelling leaves the saved state untouched.
	 */
	private int summarywayNumber2, sortNumber2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before setListener, because the listeners attach to the views it looks
		// up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxcghzz);
		// Keeps the soft keyboard closed when the screen opens, even though it contains edit
		// fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();
		registerBroadcast();
		datelistener();

	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		String progname = getIntent().getStringExtra("progname");
		// A non-empty "progname" extra replaces the default title, which means purchase receipt
		// summary.
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("采购入库汇总");
		}
		// Both dates default to today in yyyy-MM-dd, the same format the date listeners write, so
		// mindate and maxdate always share one format.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
		startTimeTxt.setText(df.format(new Date()));
		endTimeTxt = (TextView) findViewById(R.id.tv_overTime);
		endTimeTxt.setText(df.format(new Date()));
		summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
		seasonBtn=(ImageButton) findViewById(R.id.imgBtn_season);
		desRbt = (RadioButton) findViewById(R.id.rbt_descending);
		aseRbt = (RadioButton) findViewById(R.id.rbt_accending);
		selectBtn = (Button) findViewById(R.id.Btn_select_rank);
		clearBtn = (Button) findViewById(R.id.Btn_clear_rank);

		tv_prov = (TextView) findViewById(R.id.tv_provid);
		houseTxt = (TextView) findViewById(R.id.et_house);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		wareNameTxt = (EditText) findViewById(R.id.et_warename);
		typeTxt = (TextView) findViewById(R.id.et_type);
		seasonTxt = (TextView) findViewById(R.id.et_season);
		prodyearTxt = (TextView) findViewById(R.id.et_prodyear);
		sortTxt = (TextView) findViewById(R.id.et_sort);
		scopeTxt = (TextView) findViewById(R.id.tv_scope);
		ibtn_scan = (ImageButton) findViewById(R.id.ibtn_scan);

		// 获取保存的汇总方式和排序项目
		sp = this.getSharedPreferences("CXCGHZ", MODE_PRIVATE);
		// The index and its label are stored under separate keys and must be written together to
		// stay in step; the defaults here match what the clear button resets to.
		sortNumber = sp.getInt("SORTID", 1);
		sortway = sp.getString("SORTID2", "数量");
		sortTxt.setText(sortway);

		summarywayNumber = sp.getInt("HZFS", 0);
		summaryway = sp.getString("HZFS2", "商品");
		summerywayTxt.setText(summaryway);

		sortType = sp.getString("ORDER", "");
		scopeTxt.setText(sp.getString("SCOPE", "所有"));
		scopeItem = sp.getInt("SCOPEITEM", 2);

		// On first run ORDER is empty, so neither radio button is changed here.
		if (sortType.equals("asc")) {
			aseRbt.setChecked(true);
		} else if (sortType.equals("desc")) {
			desRbt.setChecked(true);
		}
	}

	private void setListener() {
		// Every clickable view goes to the single onClick dispatch below, which branches on the
		// view id.
		ibtn_scan.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		startTimeTxt.setOnClickListener(this);
		endTimeTxt.setOnClickListener(this);

		tv_prov.setOnClickListener(this);
		houseTxt.setOnClickListener(this);
		warenoBtn.setOnClickListener(this);
		brandTxt.setOnClickListener(this);
		typeTxt.setOnClickListener(this);
		seasonBtn.setOnClickListener(this);
		prodyearTxt.setOnClickListener(this);
		summerywayTxt.setOnClickListener(this);
		sortTxt.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		scopeTxt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_common_back_other:
			this.onBackPressed();
			break;
		case R.id.tv_startTime:
			// The picker opens on the date held in calendar, not on the text shown in the field.
			DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;

		case R.id.tv_overTime:
			dialog = new DatePickerDialog(this, dateListener2,
					calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;

		case R.id.tv_summaryway:
			// The position in this array becomes summarywayNumber and selects the grouplist sent
			// with the query. For example, index 4 (brand) sends "c.brandid,f.brandname", so
			// reordering the array changes the grouping.
			final String[] summarywayArray = { "商品", "商品,颜色", "商品,颜色,尺码", "类型",
					"品牌", "季节", "日期", "供应商", "店铺" };
			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					summarywayArray);
			// The current index and label are copied first, so a cancel discards the radio pick.
			// Only the positive button writes both the label and the index back.
			summarywayNumber2 = summarywayNumber;
			summaryway = summerywayTxt.getText().toString();
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {

							summaryway = summaryAdapter.getItem(item)
									.toString();
							summarywayNumber2 = item;
						}
					});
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
			AlertDialog alert = builder2.create();
			alert.show();

			break;

		case R.id.et_sort:
			// Index 0 has no branch of its own when sortlist is built and falls through to AMOUNT,
			// the same as quantity.
			final String[] sortArray = { "汇总方式", "数量", "金额" };
			final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					sortArray);
			sortNumber2 = sortNumber;
			sortway = sortTxt.getText().toString();
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setSingleChoiceItems(sortAdapter, sortNumber,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							sortway = sortAdapter.getItem(item).toString();
							sortNumber2 = item;
						}
					});
			builder3.setCancelable(false);
			builder3.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							sortTxt.setText(sortway);
							sortNumber = sortNumber2;
						}
					});
			builder3.setNegativeButton("取消", null);
			builder3.create().show();

			break;
		case R.id.et_provid:
			intent = new Intent();
			intent.setClass(this, ProvideHelpActivity.class);
			this.startActivityForResult(intent, 1);
			break;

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

		case R.id.et_type:
			intent = new Intent();
			intent.setClass(this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;

		case R.id.imgBtn_season:
			final String[] seasonList = getResources().getStringArray(
					R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// -1 preselects no season. Confirming without a pick writes back whatever seasonName
			// last held.
			builder.setSingleChoiceItems(seasonAdapter, -1,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							seasonName = seasonAdapter.getItem(item).toString();
						}
					});
			builder.setCancelable(false);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							seasonTxt.setText(seasonName);
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;

		case R.id.et_prodyear:
			dialog4 = new DatePickerDialog(this, dateListener3,
					calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH),            
					calendar3.get(Calendar.DAY_OF_MONTH));
			dialog4.show();
			// The dialog is shown before the search so its decor view exists. The month and day
			// columns, found by the platform's ids, are then hidden so that only the year remains.
			// A column whose id is absent stays. Only the year is written
			// back, by dateListener3.
			DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow()
					.getDecorView());
			if (dp != null) {

				View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}
			if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null) {

				View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}
			dialog4.show();
			break;

		// The query reads every filter from its view at this moment, not from values cached
		// earlier.
		case R.id.Btn_select_rank:
			summaryway = summerywayTxt.getText().toString().trim();
			sortway = sortTxt.getText().toString().trim();
			startTime = startTimeTxt.getText().toString().trim();
			endTime = endTimeTxt.getText().toString().trim();

			providname = tv_prov.getText().toString().trim();
			housename = houseTxt.getText().toString().trim();
			// flag 2 means the code came from the ware picker along with its wareid. If the text
			// has been edited since then, for example "A01" picked and then "A02" typed, flag
			// drops to 1 and the typed code is sent instead.
			if (flag == 2 && !TextUtils.equals(warenoTxt.getText().toString(), wareno))
				flag = 1;
			wareno = warenoTxt.getText().toString().trim();
			brandname = brandTxt.getText().toString().trim();
			typename = typeTxt.getText().toString().trim();
			seasonName = seasonTxt.getText().toString().trim();
			prodyear = prodyearTxt.getText().toString().trim();
			scope = scopeTxt.getText().toString().trim();

			String wareName = wareNameTxt.getText().toString().trim();

			if (summaryway != null) {
				if (sortway != null) {
					// If neither button is checked, sortType keeps the value restored from
					// preferences.
					if (aseRbt.isChecked()) {
						sortType = "asc";
					} else if (desRbt.isChecked()) {
						sortType = "desc";
					}

					// 组装查询条件
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("mindate", startTime);
						jsonObject.put("maxdate", endTime);

						// For supplier, brand and warehouse, the id list from the picker is sent
						// rather than the text; the text only decides whether the filter applies.
						if (!TextUtils.isEmpty(providname)) {
							jsonObject.put("providlist", providlist);
						}

						if (!TextUtils.isEmpty(wareno)) {
							if (flag == 1)
								jsonObject.put("wareno", wareno);
							else if (flag == 2) {
								jsonObject.put("wareid", wareid);
							}
						}

						if (!TextUtils.isEmpty(wareName)) {
							jsonObject.put("warename", wareName);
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
						if (!TextUtils.isEmpty(housename)) {
							jsonObject.put("houseidlist", houseidlist);
						}
						if (!TextUtils.isEmpty(scope)) {
							// ntid carries the scope index: 0 for receipts, 1 for returns, 2 for
							// all.
							jsonObject.put("ntid", scopeItem);
						}

						// Maps the summary index to the column list the query groups by. An index
						// outside 0..8 adds no grouplist at all.
						if (summarywayNumber == 0) {
							jsonObject.put("grouplist", "b.wareid,c.wareno,c.warename");
						} else if (summarywayNumber == 1) {
							jsonObject.put("grouplist", "b.wareid,c.wareno,c.warename,b.colorid,d.colorname");
						} else if (summarywayNumber == 2) {
							jsonObject.put("grouplist", "b.wareid,c.wareno,c.warename,b.colorid,d.colorname,b.sizeid,e.sizename");
						} else if (summarywayNumber == 3) {
							jsonObject.put("grouplist", "c.typeid,g.fullname");						
						} else if (summarywayNumber == 4) {
							jsonObject.put("grouplist", "c.brandid,f.brandname");
						} else if (summarywayNumber == 5) {
							jsonObject.put("grouplist", "c.seasonname");
						}
						else if (summarywayNumber == 6) {
							jsonObject.put("grouplist", "to_char(a.notedate,'yyyy-mm-dd') as notedate");
						}
						else if (summarywayNumber == 7) {
							jsonObject.put("grouplist", "a.provid,i.provname");
						}
						else if (summarywayNumber == 8) {
							jsonObject.put("grouplist", "a.houseid,h.housename");
						}
						// Sort 2 with descending order gives "CURR desc"; every other index sorts
						// by AMOUNT.
						if (sortNumber == 1) {
							jsonObject.put("sortlist", "AMOUNT" + " " + sortType);						
						} else if (sortNumber == 2) {
							jsonObject.put("sortlist", "CURR" + " " + sortType);
						} else {
							jsonObject.put("sortlist", "AMOUNT" + " " + sortType);
						}
					
						// hzfs, sortid and order are passed alongside the JSON so the results
						// screen knows how the rows were grouped and sorted.
						intent = new Intent(this, CxcghzzlActivity.class);
						intent.putExtra("tag", tag);
						intent.putExtra("hzfs", summarywayNumber);
						intent.putExtra("summaryway", summaryway);
						intent.putExtra("sortid", sortNumber);
						intent.putExtra("order", sortType);
						intent.putExtra("json", jsonObject.toString());

						// Choices are saved before launch, so returning to a recreated screen
						// restores them; commit writes synchronously.
						sp = getSharedPreferences("CXCGHZ", MODE_PRIVATE);
						SharedPreferences.Editor et1 = sp.edit();
						et1.putInt("HZFS", summarywayNumber);
						et1.putString("HZFS2", summaryway);
						et1.putInt("SORTID", sortNumber);
						et1.putString("SORTID2", sortway);
						et1.putString("ORDER", sortType);
						et1.putString("SCOPE", scope);
						et1.putInt("SCOPEITEM", scopeItem);
						et1.commit();

						startActivityForResult(intent, 1);
						// The next query goes back to using the typed code unless the ware picker
						// sets flag again.
						tag++;
						flag = 1;
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					Toast.makeText(this, "排序项目不能为空", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "汇总方式不能为空", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.Btn_clear_rank:
			// Clears the saved choices and restores the same defaults that initView uses when no
			// preferences exist. wareid, brandid and typeid are kept, but their texts are emptied,
			// so they are not sent.
			sp.edit().clear().commit();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String nowStr = df.format(new Date());

			calendar = Calendar.getInstance();
			calendar2 = Calendar.getInstance();
			calendar3 = Calendar.getInstance();

			startTimeTxt.setText(nowStr);
			endTimeTxt.setText(nowStr);
			summerywayTxt.setText("商品");
			summarywayNumber = 0;
			sortTxt.setText("数量");
			sortNumber = 1;
			scopeTxt.setText("所有");
			scopeItem = 2;

			tv_prov.setText("");
			houseTxt.setText("");
			warenoTxt.setText("");
			brandTxt.setText("");
			typeTxt.setText("");
			seasonTxt.setText("");
			prodyearTxt.setText("");
			wareNameTxt.setText("");
			flag = 1;
			aseRbt.setChecked(true);
			houseidlist = null;
			providlist = null;
			brandidlist = null;
			break;

		case R.id.et_house:
		case R.id.imgBtn_house:
			// Two views share one case and pass the current id list to the warehouse picker.
			intent = new Intent(this, HouseHelpMultiChoiceActivity.class);
			intent.putExtra("houseidlist", houseidlist);
			startActivityForResult(intent, 1);
			break;

		case R.id.tv_scope:
			final String[] scopes = { "进货", "退货", "所有" };
			final ArrayAdapter<String> scopeAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice, scopes);
			// scope2 holds the pending pick; the guard ignores negative positions, and confirm
			// copies scope2 into scopeItem and reads the label back by index.
			scope2 = scopeItem;
			AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
			builder4.setSingleChoiceItems(scopeAdapter, scopeItem,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which >= 0) {

								scope = scopeAdapter.getItem(which).toString();
								scope2 = which;

							}
						}
					});
			builder4.setCancelable(false);
			builder4.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							scopeItem = scope2;
							scopeTxt.setText(scopeAdapter.getItem(scopeItem)
									.toString());
						}
					});
			builder4.setNegativeButton("取消", null);
			builder4.show();
			break;

		case R.id.tv_provid:
			intent = new Intent();
			intent.setClass(this, ProvHelpMultiChoiceActivity.class);
			intent.putExtra("providlist", providlist);
			startActivityForResult(intent, 1);
			break;

		case R.id.ibtn_scan:
			// Every child activity is started with request code 1, so onActivityResult tells the
			// replies apart by result code only.
			intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Wipes both this screen's saved choices and the "CXCGHZL" preferences, so the next visit
		// starts from defaults.
		super.onBackPressed();
		SharedPreferences spl = getSharedPreferences("CXCGHZL", MODE_PRIVATE);
		spl.edit().clear().commit();

		sp = getSharedPreferences("CXCGHZ", MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * 创建执行日期之后的事件监听器
	 */
	private void datelistener() {

		dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				// The month arrives zero-based and is shifted by one, and values below 10 are
				// zero-padded. For example, mounth 2 and day 5 give "-03-05".
				startTimeTxt.setText(year + "-"
						+ ((mounth + 1) > 9 ? (mounth + 1) : "0" + (mounth + 1))
						+ "-" + (day > 9 ? day : "0" + day));

				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};


		dateListener2 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {

				endTimeTxt.setText(year + "-"
						+ ((mounth + 1) > 9 ? (mounth + 1) : "0" + (mounth + 1))
						+ "-" + (day > 9 ? day : "0" + day));


				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		// Only the year is shown, but the full date is stored so the next picker reopens on it.
		dateListener3 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				prodyearTxt.setText(year + "");
				calendar3.set(Calendar.YEAR, year);
				calendar3.set(Calendar.MONTH, mounth);
				calendar3.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}

	/**
	 * 查询出DatePicker
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Searches depth-first and returns the first DatePicker found. It returns null for a null
		// group or when none exists.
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
	 * 生成设置年的DatePickerDialog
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
	 * Kept as a field so the year-only picker's window can be searched after show and so the
	 * subclass above can retitle it.
	 */
	private DatePickerDialog dialog4;
	int scope2 = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 1 is the ware picker and sets flag 2; 4 is a single warehouse; 32, 36 and 37 return
		// supplier, warehouse and brand id lists plus display names. Any other code changes
		// nothing.
		switch (resultCode) {

		case 1:
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt.setText(wareno);
			flag = 2;
			break;

		case 4:
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			houseid = store.getHouseid();
			housename = store.getHousename();
			houseTxt.setText(housename);
			break;

		case 32:
			providlist = data.getStringExtra("prov");
			String providname2 = data.getStringExtra("prov2");
			tv_prov.setText(providname2);
			Log.v("info", "providlist=" + providlist);
			break;

		case 36:
			houseidlist = data.getStringExtra("store");
			String housename2 = data.getStringExtra("store2");
			houseTxt.setText(housename2);
			Log.v("info", "houseidlist=" + houseidlist);
			break;

		case 37:
			brandidlist = data.getStringExtra("brand");
			String brandname2 = data.getStringExtra("brand2");
			brandTxt.setText(brandname2);
			Log.v("info", "brandidlist=" + brandidlist);
			break;

		}
	}

	/**
	 * 接收广播，动态获取品牌名称、商品类型
	 */
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {

		// The brand action fills brandid and the brand text. The type action sets typeid, which
		// the query sends, and shows the type's full name.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandid = brand.getBrandId();
				brandname = brand.getBrandName();
				brandTxt.setText(brandname);
			} else if (action.equals("action_modiWareType")) {
				WareType waretype = (WareType) intent.getSerializableExtra("wareType");
				String fullname = intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typename = waretype.getTypeName();
				typeTxt.setText(fullname);
			}
		}
	};

	// 注册品牌、商品类型修改的广播
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerBroadcast in onCreate, so the receiver lives exactly as long as the
		// activity.
		super.onDestroy();
		unregisterReceiver(MReceiver);
	}

}
