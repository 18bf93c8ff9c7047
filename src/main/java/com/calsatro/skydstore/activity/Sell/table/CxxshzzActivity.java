/*
 * Collects filters for a sales summary query (dates, customers, warehouses, ware, brand, type,
 * season, year, scope, sale type, department, salesperson, supplier), builds them into a JSON
 * request and opens CxxshzzlActivity with it. Pickers are started with startActivityForResult, and
 * their picks come back through onActivityResult, keyed mostly on the result code. The ware type
 * instead arrives through a broadcast receiver that is registered in onCreate and removed in
 * onDestroy. Each visible label doubles as a gate: an ID value goes into the JSON only while its
 * label text is non-empty. Summary method, sort field and order are restored from the CXXSHZ
 * preferences on start and saved there on each query, and the clear button wipes that file and all
 * fields.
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

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.BrandHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.CustHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.DepartMentHelpActivity;
import com.calsatro.skydstore.activity.EmplhelpActivity;
import com.calsatro.skydstore.activity.HouseHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.ProvHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.SalecodeHelpActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按选项汇总查询 (汇总方式：商品、颜色等)
 */
public class CxxshzzActivity extends BaseActivity {

	private TextView title;
	private ImageButton backBtn;
	private TextView startTimeTxt;
	private TextView endTimeTxt;

	private TextView tv_cust; // 客户名称
	private TextView houseTxt; // 仓库名称

	private EditText warenoTxt;
	private TextView brandTxt;
	private TextView typeTxt;
	private EditText seasonTxt;
	private TextView prodyearTxt;
	private ImageButton warenoBtn;
	private ImageButton seasonBtn;
	
	/**
	 * Sale type ID from the sale-code picker (request 9, result 4); sent as saleidlist only while
	 * saleTypeTxt shows text.
	 */
	private String saleId; // 销售类型
	/**
	 * Holds "asc" or "desc" from the radio buttons; it is read from the ORDER preference, which
	 * defaults to empty so neither button starts checked.
	 */
	private String sortType; // 排序方式

	/**
	 * Counter passed to the result screen as "tag"; starts at 1 and grows by one after each
	 * launched query.
	 */
	private int tag = 1;
	/**
	 * These three calendars remember the last start date, end date and year picked, so each picker
	 * reopens on them; the clear button resets them to now.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private Calendar calendar3 = Calendar.getInstance();
	private DatePickerDialog dialog4;

	private String startTime;
	private String endTime;
	private String summaryway;
	private String sortway;
	/**
	 * Confirmed index into the sort list (0 汇总方式, 1 数量, 2 金额); sortNumber2 holds the pending pick
	 * while the dialog is open and is copied back only on 确定.
	 */
	private int sortNumber;
	private int sortNumber2;
	/**
	 * Confirmed index into the summary list, which selects the grouplist columns; it is kept equal
	 * to orderItem, which seeds the dialog's checked row.
	 */
	private int summarywayNumber;
	private int summarywayNumber2;

	private String wareno;
	/**
	 * Set together with wareno by the ware picker; cleared at query time if the typed ware number
	 * no longer matches wareno, and by the clear button.
	 */
	private String wareid;
	private String brandname;
	private String custname;
	private String housename;
	private String typename;
	private String seasonName;
	private String prodyear;

	private RadioButton desRbt;
	private RadioButton aseRbt;

	private Button selectBtn;
	private Button clearBtn;
	private TextView summerywayTxt;
	private TextView sortTxt;

	private SharedPreferences sp;
	private String sortname;
	private int orderItem;
	private int orderItem2;
	
	private EditText handNoEdt; // 货号txt
	private TextView salerTxt; // 营业员txt
	private String salemanid; // 营业员ID
	private TextView saleTypeTxt; // 销售类型txt
	private TextView dpNameTxt; // 部门名称txt
	private String dptName; // 部门名称
	private String dptId; // 部门id
	private EditText wareNameTxt; // 商品名称Txt
	private DatePickerDialog.OnDateSetListener dateListener;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private DatePickerDialog.OnDateSetListener dateListener3;

	/**
	 * Index of the scope choice (0 销货, 1 退货, 2 所有), sent as cxfs; the value 2 matches the default
	 * 所有 label.
	 */
	private int scopeItem = 2;// 业务范围
	private int scopeItem2;// 业务范围
	private TextView scopeTxt;
	private String scope;
	private String typeid;
	/**
	 * Caret-delimited customer IDs built in onActivityResult, for example ^5^8^.
	 */
	private String custidlist; // 客户ID串
	/**
	 * Reused for every picker launch and for the query screen; each case assigns it before use.
	 */
	private Intent intent;
	private String brandidlist;
	private String houseidlist;
	
	private String providlist; // 供应商ID串
	private TextView tv_prov; // 供应商名称

	/**
	 * A value of 1 sends the ware number as wareno, and 2 sends wareid instead; only a customer
	 * result sets 2, and each query or clear puts it back to 1.
	 */
	private int flag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxxshzz);
		// Keeps the keyboard hidden on entry even though the form starts with editable fields.
		this.getWindow().setSoftInputMode(  
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
		// 实例化各控件
		initView();
		// 实例化各控件的监听器
		setListener();
		// 注册广播接收器
		registerBroadcast();
		// The date listeners must exist before a date label is tapped, because each picker dialog
		// is built with one of them.
		datelistener(); // 选择时间监听
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		// The caller may supply the title; without it the default 批发出库汇总 is shown.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("批发出库汇总");
		}

		// Both dates start at today, in the same yyyy-MM-dd shape the date listeners produce.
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

		tv_cust = (TextView) findViewById(R.id.et_customer);
		houseTxt = (TextView) findViewById(R.id.et_house);
		handNoEdt = (EditText) findViewById(R.id.edt_handno);

		wareNameTxt = (EditText) findViewById(R.id.et_warename);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		brandTxt = (TextView) findViewById(R.id.et_brand);
		typeTxt = (TextView) findViewById(R.id.et_type);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (TextView) findViewById(R.id.et_prodyear);

		sortTxt = (TextView) findViewById(R.id.et_sort);
		scopeTxt = (TextView) findViewById(R.id.tv_scope);
		salerTxt = (TextView) findViewById(R.id.tv_saler);
		saleTypeTxt = (TextView) findViewById(R.id.et_saletype);
		dpNameTxt = (TextView) findViewById(R.id.et_dpname);
		tv_prov = (TextView) findViewById(R.id.tv_provid);

		// 读取选择过汇总查询的数据
		sp = getSharedPreferences("CXXSHZ", MODE_PRIVATE);
		// These defaults match the clear button's reset: sort index 1 is 数量, summary index 0 is 商品
		// and scope index 2 is 所有.
		sortNumber = sp.getInt("SORTID", 1);
		sortway = sp.getString("SORTID2", "数量");
		sortTxt.setText(sortway);

		orderItem = sp.getInt("ORDERITEM", 0);
		summarywayNumber = sp.getInt("HZFS", 0);
		summaryway = sp.getString("HZFS2", "商品");
		summerywayTxt.setText(summaryway);

		scopeTxt.setText(sp.getString("SCOPE", "所有"));
		scopeItem = sp.getInt("SCOPEITEM", 2);

		// 获取排序方式
		sortType = sp.getString("ORDER", "");
		// An empty saved order leaves both radio buttons unchecked, and the query then sends an
		// empty order as well.
		if (sortType.equals("asc")) {
			aseRbt.setChecked(true);
		} else if (sortType.equals("desc")) {
			desRbt.setChecked(true);
		}

	}

	private void setListener() {
		// Each listed view routes to onClick, which switches on the view ID.
		backBtn.setOnClickListener(this);
		startTimeTxt.setOnClickListener(this);
		endTimeTxt.setOnClickListener(this);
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
		tv_cust.setOnClickListener(this);
		salerTxt.setOnClickListener(this);
		saleTypeTxt.setOnClickListener(this);
		dpNameTxt.setOnClickListener(this);
		tv_prov.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case does one of three things: it opens a single-choice dialog that stages a pick
		// and commits it on 确定, starts a picker for a result, or builds and launches the query.
		switch (v.getId()) {
		case R.id.img_common_back_other:
			// Clears the CXXSHZL preferences before leaving; the CXXSHZ choices that initView
			// restores stay in place.
			getSharedPreferences("CXXSHZL", MODE_PRIVATE).edit().clear()
					.commit();
			this.onBackPressed();
			break;
		case R.id.tv_startTime:
			// Opens on the last picked start date; dateListener updates both the label and
			// calendar.
			DatePickerDialog dialog = new DatePickerDialog(CxxshzzActivity.this,
					dateListener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.tv_overTime:
			DatePickerDialog dialog2 = new DatePickerDialog(
					CxxshzzActivity.this, dateListener2,
					calendar2.get(Calendar.YEAR),
					calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			dialog2.show();
			break;
		case R.id.tv_summaryway:
			// 显示汇总方式类容
			final String summarywayArray[] = { "商品", "颜色", "商品,颜色", "商品,颜色,尺码",
					"类型", "品牌", "季节", "日期", "店铺", "客户", "日期,商品", "销售类型" };
			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_singlechoice,
					summarywayArray);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			// Current values are staged so that 取消 leaves orderItem and summarywayNumber
			// untouched; summaryway may change on a row tap, but the query re-reads it from the
			// label, so a cancelled pick is not used.
			orderItem2 = orderItem;
			summarywayNumber2 = summarywayNumber;
			summaryway = summerywayTxt.getText().toString().trim();
			builder2.setSingleChoiceItems(summaryAdapter, orderItem,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							summaryway = summaryAdapter.getItem(item).toString();
							// Each row copies its own index into both staged values; for example,
							// tapping 季节 (row 6) stages 6, which the query maps to grouplist
							// c.seasonname.
							switch (item) {
							case 0:
								orderItem2 = 0;
								summarywayNumber2 = 0;
								break;
							case 1:
								orderItem2 = 1;
								summarywayNumber2 = 1;
								break;
							case 2:
								orderItem2 = 2;
								summarywayNumber2 = 2;
								break;
							case 3:
								orderItem2 = 3;
								summarywayNumber2 = 3;
								break;
							case 4:
								orderItem2 = 4;
								summarywayNumber2 = 4;
								break;
							case 5:
								orderItem2 = 5;
								summarywayNumber2 = 5;
								break;
							case 6:
								orderItem2 = 6;
								summarywayNumber2 = 6;
								break;
							case 7:
								orderItem2 = 7;
								summarywayNumber2 = 7;
								break;
							case 8:
								orderItem2 = 8;
								summarywayNumber2 = 8;
								break;
							case 9:
								orderItem2 = 9;
								summarywayNumber2 = 9;
								break;
							case 10:
								orderItem2 = 10;
								summarywayNumber2 = 10;
								break;
							case 11:
								orderItem2 = 11;
								summarywayNumber2 = 11;
								break;
							}
						}
					});
			// Not cancelable, so only 确定 or 取消 closes the dialog.
			builder2.setCancelable(false);
			builder2.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Only here do the label and the confirmed indexes change together.
							summerywayTxt.setText(summaryway);
							orderItem = orderItem2;
							summarywayNumber = summarywayNumber2;
						}
					});
			builder2.setNegativeButton("取消", null);
			builder2.create().show();
			break;
		case R.id.et_sort:
			// 显示排序方式列表
			final String[] sortArray = { "汇总方式", "数量", "金额" };
			final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_singlechoice, sortArray);
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			// Stages the current index so that 取消 keeps sortNumber; the label is what the query
			// actually reads.
			sortNumber2 = sortNumber;
			sortway = sortTxt.getText().toString().trim();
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
		// 单击商品编号右边的按钮
		case R.id.imgBtn_wareno:
			intent = new Intent();
			intent.setClass(this, WarecodeHelpActivity.class);
			// Passes the ware number typed so far to the picker, whose result comes back with
			// result code 1.
			intent.putExtra("wareno", warenoTxt.getText().toString());
			startActivityForResult(intent, 1);
			break;
		// 单击品牌右边的按钮
		case R.id.et_brand:
			intent = new Intent(CxxshzzActivity.this,
					BrandHelpMultiChoiceActivity.class);
			// Hands the current brand ID list to the picker; its result is handled under result
			// code 37.
			intent.putExtra("brandidlist", brandidlist);
			startActivityForResult(intent, 1);
			break;
		// 单击类型右边的按钮
		case R.id.et_type:
			// The type pick is applied in MReceiver on the action_modiWareType broadcast, since
			// onActivityResult has no type case.
			intent = new Intent();
			intent.setClass(this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		// 单击季节右边的按钮
		case R.id.imgBtn_season:
			// 显示季节列表
			final String[] item = getResources().getStringArray(
					R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_singlechoice, item);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// -1 leaves no row checked; confirming without a tap writes whatever seasonName
			// already holds, possibly the value read from the label at the previous query.
			builder.setSingleChoiceItems(seasonAdapter, -1,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int index) {
							seasonName = seasonAdapter.getItem(index)
									.toString();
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
			// Kept in dialog4 so the view lookups below and CustomerDatePickerDialog can reach it.
			dialog4 = new DatePickerDialog(CxxshzzActivity.this,
					dateListener3, calendar3.get(Calendar.YEAR),
					calendar3.get(Calendar.MONTH),
					calendar3.get(Calendar.DAY_OF_MONTH));
			dialog4.show();

			// 去掉天和月
			DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow()
					.getDecorView());
			if (dp != null) {
				View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}

			// Same lookup for the day spinner, reusing dp from the search above.
			if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null) {
				View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}
			break;
		// 选择汇总查询
		case R.id.Btn_select_rank:
			// Labels, not fields, are the source of truth here, so values staged by a cancelled
			// dialog are discarded.
			summaryway = summerywayTxt.getText().toString().trim();//汇总方式
			sortway = sortTxt.getText().toString().trim();
			startTime = startTimeTxt.getText().toString().trim(); //开始时间
			endTime = endTimeTxt.getText().toString().trim(); //结束时间

			custname = tv_cust.getText().toString().trim();
			housename = houseTxt.getText().toString().trim();
			// If the ware number was retyped since the picker filled it, the stored wareid no
			// longer applies, so the query falls back to sending the text.
			if (!warenoTxt.getText().toString().trim().equals(wareno)) { flag = 1; wareid = null; }
			wareno = warenoTxt.getText().toString().trim();
			brandname = brandTxt.getText().toString().trim();
			typename = typeTxt.getText().toString().trim();
			seasonName = seasonTxt.getText().toString().trim();
			prodyear = prodyearTxt.getText().toString().trim(); // 年份
			scope = scopeTxt.getText().toString().trim();
			String wareName = wareNameTxt.getText().toString().trim();
			String dpName = dpNameTxt.getText().toString(); // 获取部门Txt
			String handno = handNoEdt.getText().toString(); // 获取货号Txt
			String saleman = salerTxt.getText().toString(); // 营业员Txt
			String saleType = saleTypeTxt.getText().toString(); // 销售类型Txt
			String provname=tv_prov.getText().toString();//供应商名称

			// 获取排序方式
			if (aseRbt.isChecked()) {
				sortType = "asc";
			} else if (desRbt.isChecked()) {
				sortType = "desc";
			}
			try {
				JSONObject jsonObject = new JSONObject();
				// A fixed value sent with every request.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("mindate", startTime);
				jsonObject.put("maxdate", endTime);
				// Each ID list is sent only while its label is non-empty, so clearing a label
				// drops the filter even if the list field still holds IDs.
				if (!TextUtils.isEmpty(custname)) {
					jsonObject.put("custidlist", custidlist);
				}
				if (!TextUtils.isEmpty(housename)) {
					jsonObject.put("houseidlist", houseidlist);
				}
				if (!TextUtils.isEmpty(wareno)) {
					// Normally the ware number text is sent; after a matching customer pick, the
					// picked wareid is sent instead.
					if (flag == 1) {
						jsonObject.put("wareno", wareno);
					} else if (flag == 2) {
						jsonObject.put("wareid", wareid);
					}
				}
				if (!TextUtils.isEmpty(wareName)) {
					jsonObject.put("warename", wareName);
				}
				if (!TextUtils.isEmpty(brandname)) {
					jsonObject.put("brandidlist", brandidlist);
				}
				if (!TextUtils.isEmpty(provname)) {
					jsonObject.put("providlist", providlist);
				}
				if (!TextUtils.isEmpty(handno)) {
					jsonObject.put("handno", handno);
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
				// cxfs carries the scope index, not the label; for example, 退货 sends 1.
				if (!TextUtils.isEmpty(scope)) {
					jsonObject.put("cxfs", scopeItem);
				}
				if (!TextUtils.isEmpty(saleman)) {
					jsonObject.put("salemanid", salemanid);
				}
				if (!TextUtils.isEmpty(saleType)) {
					jsonObject.put("saleidlist", saleId);
				}
				if (!TextUtils.isEmpty(dpName)) {
					jsonObject.put("dptid", dptId);
				}
				// The request timestamp is taken when the query is built.
				jsonObject.put("currdatetime", CommonUtils.getTime("yyyy-MM-dd HH:mm:ss"));
				// The summary index picks the grouping columns; for example, index 3 (商品,颜色,尺码)
				// groups by ware, color and size, and any index outside 0 to 11 adds no grouplist.
				if (summarywayNumber == 0) {
					jsonObject.put("grouplist", "b.wareid,c.wareno,c.warename");
				} else if (summarywayNumber == 1) {
					jsonObject.put("grouplist", "b.colorid,d.colorname");
				} else if (summarywayNumber == 2) {
					jsonObject.put("grouplist",
							"b.wareid,c.wareno,c.warename,b.colorid,d.colorname");
				} else if (summarywayNumber == 3) {
					jsonObject.put(
							"grouplist",
							"b.wareid,c.wareno,c.warename,b.colorid,d.colorname,b.sizeid,e.sizename");
				} else if (summarywayNumber == 4) {
					jsonObject.put("grouplist", "c.typeid,g.fullname");
				} else if (summarywayNumber == 5) {
					jsonObject.put("grouplist", "c.brandid,f.brandname");
				} else if (summarywayNumber == 6) {
					jsonObject.put("grouplist", "c.seasonname");
				} else if (summarywayNumber == 7) {
					jsonObject.put("grouplist", "a.notedate");
				} else if (summarywayNumber == 8) {
					jsonObject.put("grouplist", "h.houseid,h.housename");
				} else if (summarywayNumber == 9) {
					jsonObject.put("grouplist", "a.custid,i.custname");
				}else if (summarywayNumber == 10) {							
					jsonObject.put("grouplist", "a.notedate,b.wareid,c.wareno,c.warename");
				}else if (summarywayNumber == 11) {
					jsonObject.put("grouplist", "b.saleid,k.salename");
				}

				// Maps the sort label to a column name; text matching none of the three keeps the
				// previous sortname, which starts as null.
				switch (sortTxt.getText().toString()) {
				case "汇总方式":
					sortname = "WARENO";
					break;
				case "数量":
					sortname = "AMOUNT";
					break;
				case "金额":
					sortname = "CURR";
					break;
				}
				
				intent = new Intent();
				intent.setClass(this, CxxshzzlActivity.class);
				// The result screen gets the raw choices alongside the JSON, so it can show the
				// summary method and apply the sort itself.
				intent.putExtra("tag", tag);
				intent.putExtra("mindate", startTime);
				intent.putExtra("maxdate", endTime);
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("summaryway", summaryway);
				intent.putExtra("sortid", sortname);
				intent.putExtra("order", sortType);
				intent.putExtra("json", jsonObject.toString());
				
				// 保存选择汇总查询的数据
				sp = getSharedPreferences("CXXSHZ", MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				et.putInt("SORTID", sortNumber);
				et.putString("SORTID2", sortway);
				et.putString("ORDER", sortType);
				et.putInt("ORDERITEM", orderItem);
				et.commit();
				
				startActivityForResult(intent, 1);
				// tag grows per launch, and flag is reset so that the next query sends wareno
				// unless a new customer pick switches it.
				tag++;
				flag = 1;
			} catch (JSONException e) {
				// A JSONException is only logged, and no screen is opened then.
				e.printStackTrace();
			}
			break;
		case R.id.Btn_clear_rank:
			// sp still points at CXXSHZ, so this wipes the saved choices that initView restores.
			sp.edit().clear().commit();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			startTimeTxt.setText(str);
			endTimeTxt.setText(str);
			calendar = Calendar.getInstance();
			calendar2 = Calendar.getInstance();
			calendar3 = Calendar.getInstance();

			// Resets to the same defaults initView uses when no preferences exist.
			sortNumber = 1;
			sortway = "数量";
			sortTxt.setText(sortway);

			// 回复汇总方式初始取值
			summarywayNumber = 0;
			orderItem2 = 0;
			orderItem = 0;
			summaryway = "商品";
			summerywayTxt.setText(summaryway);

			scopeTxt.setText("所有");
			scopeItem = 2;

			// 清空文本状态
			tv_cust.setText("");
			houseTxt.setText("");
			warenoTxt.setText("");
			brandTxt.setText("");
			typeTxt.setText("");
			seasonTxt.setText("");
			prodyearTxt.setText("");
			dpNameTxt.setText("");
			saleTypeTxt.setText("");
			salerTxt.setText("");
			handNoEdt.setText("");
			wareNameTxt.setText("");
			// Emptying the labels already stops the ID values from being sent; nulling them below
			// also stops them being passed back to the multi-choice pickers.
			tv_prov.setText(null);

			// 清空ID
			wareid = null;
			dptId = null;
			salemanid = null;
			saleId = null;
			providlist = null;
			brandidlist = null;
			custidlist = null;
			houseidlist = null;
			
			flag = 1;

			// After clearing, ascending is the order the next query sends.
			aseRbt.setChecked(true);
			break;
		case R.id.et_house:
		case R.id.imgBtn_house:
			intent = new Intent(CxxshzzActivity.this,
					HouseHelpMultiChoiceActivity.class);
			intent.putExtra("houseidlist", houseidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_scope:
			final String scopes[] = { "销货", "退货", "所有" };
			final ArrayAdapter<String> scopeAdapter = new ArrayAdapter<String>(
					CxxshzzActivity.this,
					android.R.layout.select_dialog_singlechoice, scopes);
			// Stages the scope like the other dialogs; the label and scopeItem change only on 确定.
			scope = scopeTxt.getText().toString();
			scopeItem2 = scopeItem;
			AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
			builder4.setSingleChoiceItems(scopeAdapter, scopeItem,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							scope = scopeAdapter.getItem(item).toString();
							scopeItem2 = item;
						}
					});
			builder4.setCancelable(false);
			builder4.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							scopeTxt.setText(scope);
							scopeItem = scopeItem2;
						}
					});
			builder4.setNegativeButton("取消", null);
			// Shown directly from the builder, which creates the dialog as well.
			builder4.show();
			break;
		// 点击供应商
		case R.id.tv_provid:
			intent = new Intent();
			intent.setClass(CxxshzzActivity.this, ProvHelpMultiChoiceActivity.class);
			intent.putExtra("providlist", providlist);
			startActivityForResult(intent, 1);
			break;
		// 点击客户编号
		case R.id.et_customer:
			// Request code 0; the result is matched by its result code 31 in the non-9 branch of
			// onActivityResult.
			intent = new Intent(CxxshzzActivity.this, CustHelpMultiChoiceActivity.class);
			intent.putExtra("custidlist", custidlist);
			startActivityForResult(intent, 0);
			break;
		// 点击部门名称
		case R.id.et_dpname:
			intent = new Intent(CxxshzzActivity.this, DepartMentHelpActivity.class);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
		// 点击销售类型
		case R.id.et_saletype:
			// Request code 9 is the only one that onActivityResult tells apart by request code.
			intent = new Intent(CxxshzzActivity.this, SalecodeHelpActivity.class);
			startActivityForResult(intent, 9);
			break;
		// 点击营业员
		case R.id.tv_saler:
			intent = new Intent();
			intent.setClass(this, EmplhelpActivity.class);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sale type is matched by request 9 plus result 4, and any other result code for request 9
		// is ignored; every other result is dispatched on the result code alone, whatever request
		// started it.
		if (requestCode == 9) { // 销售类型返回
			if (resultCode == 4) {
				Salecode salecode = (Salecode)data.getSerializableExtra("salecode");
				saleId = salecode.getSaleid();
				saleTypeTxt.setText(salecode.getSalename());
			}
		}else{
			switch(resultCode){
			case 1:
				// Fills the number and name together and keeps wareid, which a later customer pick
				// can make the query send.
				WareCode warecode = (WareCode)data.getSerializableExtra("warecode");
				wareno = warecode.getWareno();
				wareid = warecode.getWareId();
				warenoTxt.setText(wareno);
				wareNameTxt.setText(warecode.getWarename());
				break;
			case 3:
				// Only the salesperson's ID is sent; the name fills the label that gates it.
				Employe emp = (Employe) data.getSerializableExtra("empl");
				salerTxt.setText(emp.getEp_Name());
				salemanid = emp.getEp_Id();
				break;
			case 7:
				// The department result reuses the Salecode type, reading its sale ID and name as
				// the department's.
				Salecode depart = (Salecode) data
						.getSerializableExtra("depart");
				dptName = depart.getSalename();
				dptId = depart.getSaleid();
				dpNameTxt.setText(dptName);
				break;
			case 31:
				// A customer result switches the query to send wareid instead of wareno, but only
				// while the ware number shown is still the one returned by the ware picker.
				if (wareid != null && warenoTxt.getText().toString().trim().equals(wareno)) {
					flag = 2;
				}
				List<Customer> custData = (List<Customer>)data
						.getSerializableExtra("customer");		
				// For example, customers 5 and 8 named A and B give custidlist ^5^8^ and the label
				// A,B, with the trailing comma kept.
				StringBuilder sb = new StringBuilder();
				StringBuilder sb2 = new StringBuilder();
				for(int i=0;i<custData.size();i++){
					Customer c = custData.get(i);
					sb.append("^"+c.getCustid());
					sb2.append(c.getCustname()+",");
				}
				// An empty selection leaves the earlier custidlist and label unchanged.
				if (sb.length()==0) {
					break;
				}
				custidlist = sb.toString()+"^";
				tv_cust.setText(sb2.toString());
				Log.v("info", "custidlist="+custidlist);
				break;
			case 36:
				// The picker returns the ID string and the display names already joined.
				houseidlist = data.getStringExtra("store");
				String housename = data.getStringExtra("store2");
				houseTxt.setText(housename);
				Log.v("info", "houseidlist="+houseidlist);
				break;
			case 37:
				brandidlist = data.getStringExtra("brand");
				String brandname = data.getStringExtra("brand2");
				brandTxt.setText(brandname);
				Log.v("info", "brandidlist="+brandidlist);
				break;
				// 选择供应商
			case 32:
				// The supplier result follows the same pattern, with an ID string plus a display
				// label.
				providlist = data.getStringExtra("prov");
				String provName = data.getStringExtra("prov2");
				tv_prov.setText(provName);
				Log.v("info", "providlist="+providlist);
				break;
			}
		}
	}
	
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				// The picker's month is zero-based, so one is added, and a month or day below 10
				// gets a leading zero; for example, mounth 2 and day 5 give -03-05.
				startTimeTxt.setText(year + "-"
						+ (mounth + 1 > 9 ? (mounth + 1) : 
							("0" + (mounth + 1))) + "-"
								+ (day > 9 ? day : "0" + day));
				// Stored so the next dialog opens on this date.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				endTimeTxt.setText(year + "-"
						+ (mounth + 1 > 9 ? (mounth + 1) : 
							("0" + (mounth + 1))) + "-"
								+ (day > 9 ? day : "0" + day));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		dateListener3 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				// Only the year is kept, matching the picker whose month and day spinners are
				// hidden.
				prodyearTxt.setText(year + "");
				calendar3.set(Calendar.YEAR, year);
			}
		};
	}
	
	// 查找对话框中的DatePicker，用于去除月和天
	private DatePicker findDatePicker(ViewGroup group) {
		// A depth-first walk of the view tree returns the first DatePicker found, or null when
		// group is null or contains none.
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
	 * On each change, this date dialog retitles dialog4 with the year followed by 年; it writes to
	 * dialog4 rather than to itself, so dialog4 must already be set.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {

		public CustomerDatePickerDialog(Context context, OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			dialog4.setTitle(year + "年");
		}
	}
	
	/**
	 * Listens for the brand-name and ware-type actions, though the receiver acts only on the
	 * ware-type one; onDestroy removes the registration.
	 */
	public void registerBroadcast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}
	
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取商品类型界面的返回数据
			if (intent.getAction().equals(
					"action_modiWareType")) {
				WareType waretype = (WareType) intent
						.getSerializableExtra("wareType");
				String fullname = intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typename = waretype.getTypeName();
				typeTxt.setText(fullname);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(MReceiver);
	}

}
