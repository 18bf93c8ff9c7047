/*
 * Collects filter settings for a customer stock query, builds a JSON request from them, and opens
 * CxCustkczylActivity with that JSON plus sort and grouping strings. Picks from the help screens
 * come back through onActivityResult, keyed mostly by result code. Brand and ware-type picks can
 * also arrive as broadcasts handled by MReceiver. The sort, summary, order and return-day choices
 * are saved to the "CUSTCXKCZY" preferences on each query and restored in initView. A scan button
 * looks up a ware number from a barcode on a worker thread. onCreate must run initView before
 * setListener, because the listeners attach to views that initView looks up.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.BrandHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.ColorHelpActivity;
import com.calsatro.skydstore.activity.CustHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.SizeHelpActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.AppUtility;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CxCustkczyActivity extends BaseActivity {

	private ImageButton backBtn;

	private TextView TimeTxt, colorTxt, sizeTxt, summerywayTxt,provTxt;
	private EditText houseTxt, warenoTxt, typeTxt, seasonTxt, prodyearTxt,
			sortTxt, brandTxt, amountTxt, wareNameTxt,et_locale,et_retday;
	private EditText maxEdt, minEdt;
	private RadioButton desRbt, aseRbt;
	private ImageButton warenoBtn, seasonBtn,ibtn_scan;
	private Button clearBtn, selectBtn;

	/**
	 * Backs the query-date picker so that reopening it shows the last chosen day; calendar2 does
	 * the same for the production-year picker, and both are reset by the clear button.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private DatePickerDialog dialog4;
	private OnDateSetListener dateListener, dateListener2;

	/**
	 * Index of the confirmed choice in the sort dialog (0 summary items, 1 quantity, 2 amount) and
	 * in the summary dialog (0 ware, 1 plus color, 2 plus color and size); these indices select
	 * the sortlist and grouplist strings at query time.
	 */
	private int sortNumber, summarywayNumber;
	/**
	 * Pending indices while a choice dialog is open; they are copied into sortNumber and
	 * summarywayNumber only when OK is pressed, so Cancel keeps the old choice.
	 */
	private int sortNumber2, summarywayNumber2;
	private String seasonName, sortType, housename;
	private String sortway, prodyear, wareno, summaryway, brandname, typename,
			amountStyle, startTime;
	private String provId;

	/**
	 * Sent as the "tag" extra and incremented after each launched query, so each query gets a new
	 * value.
	 */
	private int tag = 1;
	/**
	 * Index into the stock-amount dialog; the default 3 is its last option, and 2 is the range
	 * option that reveals the min and max fields.
	 */
	private int amountItem = 3;
	/**
	 * 1 sends the ware-number text as "wareno"; 2 means a ware was picked from
	 * WarecodeHelpActivity, so its wareid is sent instead.
	 */
	private int flag = 1;

	private int amountItem2 = 3;
	private RelativeLayout numberLayout;

	/**
	 * Shared by every click case and reassigned before each launch.
	 */
	private Intent intent;
	/**
	 * custidlist has the form "^id^id^" as built in onActivityResult; the other ids hold the last
	 * picked item behind a display field.
	 */
	private String houseid, typeid, colorId, sizeId, brandid, wareid,
			custidlist, brandidlist;
	private SharedPreferences sp;
	/**
	 * Loading dialog, created lazily by showProgressBar and reused for later barcode lookups.
	 */
	private Dialog dialog;

	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxkczy);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Views must exist before listeners and saved preferences are applied to them.
		initView();

		setListener();

		datelistener();

		registerBroadcast();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		// The launching screen may pass its own title; an empty or missing extra falls back to the
		// default title.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("客户库存资源");
		}
		// 获取系统当前时间
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		TimeTxt = (TextView) findViewById(R.id.tv_Time);
		TimeTxt.setText(df.format(new Date()));

		// 颜色
		colorTxt = (TextView) findViewById(R.id.et_color);
		sizeTxt = (TextView) findViewById(R.id.et_size);
		// 汇总方式
		summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
		// 返回按钮
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		// 货号按钮
		warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
		// 季节按钮
		seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);

		desRbt = (RadioButton) findViewById(R.id.rbt_descending);
		aseRbt = (RadioButton) findViewById(R.id.rbt_accending);
		selectBtn = (Button) findViewById(R.id.Btn_select_cxkc);
		clearBtn = (Button) findViewById(R.id.Btn_clear_cxkc);
		amountTxt = (EditText) findViewById(R.id.et_kcamount);

		houseTxt = (EditText) findViewById(R.id.et_house);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		wareNameTxt = (EditText) findViewById(R.id.et_warename);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		typeTxt = (EditText) findViewById(R.id.et_type);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (EditText) findViewById(R.id.et_prodyear);
		sortTxt = (EditText) findViewById(R.id.et_sort);

		minEdt = (EditText) findViewById(R.id.edt_min);
		maxEdt = (EditText) findViewById(R.id.edt_max);

		numberLayout = (RelativeLayout) findViewById(R.id.rl29);

		provTxt = (TextView) findViewById(R.id.txt_prov);
		et_retday=(EditText) findViewById(R.id.et_filter_retday);
		ibtn_scan=(ImageButton) findViewById(R.id.ibtn_scan);
		((TextView) findViewById(R.id.textView19)).setText("客        户");

		// Restores the last confirmed choices; the defaults here (sort 1, summary 0, order asc)
		// match the values the clear button sets.
		sp = getSharedPreferences("CUSTCXKCZY", MODE_PRIVATE);

		sortNumber = sp.getInt("SORTID", 1);
		sortway = sp.getString("SORTID2", "");
		et_retday.setText(sp.getString("RETDAY", ""));
		// Sort index 1 always shows the fixed quantity label, so the saved label is only used for
		// the other indices.
		if (sortNumber == 1) {
			sortTxt.setText("数量");
		} else {
			sortTxt.setText(sortway);
		}

		amountTxt.setText("所有");

		summarywayNumber = sp.getInt("HZFS", 0);

		summaryway = sp.getString("HZFS2", "商品");

		summerywayTxt.setText(summaryway);

		sortType = sp.getString("ORDER", "asc");
		// A stored order other than "asc" or "desc" checks neither radio button, leaving the
		// layout's default state.
		if (sortType.equals("asc")) {
			aseRbt.setChecked(true);
		} else if (sortType.equals("desc")) {
			desRbt.setChecked(true);
		}
		
		et_locale=(EditText)findViewById(R.id.et_cxkczy_locale);
	}

	private void setListener() {
		backBtn.setOnClickListener(this);
		TimeTxt.setOnClickListener(this);
		warenoBtn.setOnClickListener(this);

		brandTxt.setOnClickListener(this);
		typeTxt.setOnClickListener(this);
		seasonBtn.setOnClickListener(this);
		prodyearTxt.setOnClickListener(this);

		summerywayTxt.setOnClickListener(this);
		sortTxt.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);

		amountTxt.setOnClickListener(this);

		houseTxt.setOnClickListener(this);

		colorTxt.setOnClickListener(this);
		sizeTxt.setOnClickListener(this);
		provTxt.setOnClickListener(this);
		
		ibtn_scan.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each case either opens a help screen for a result or shows a dialog that writes the
		// choice back into a field.
		switch (view.getId()) {
		case R.id.imgBtn_house:
		case R.id.et_house: // 客户

			// Passes the current customer id list so the multi-choice screen can start from it;
			// the chosen customers return with result code 31.
			intent = new Intent(this, CustHelpMultiChoiceActivity.class);
			intent.putExtra("custidlist", custidlist);
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_summaryway:// 汇总方式
			final String summarywayArray[] = new String[] { "商品", "商品,颜色",
					"商品,颜色,尺码" };
			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					summarywayArray);
			Builder builder2 = new AlertDialog.Builder(this);
			// Starts the pending index from the confirmed one, so pressing OK without tapping
			// keeps the current summary. Tapping changes summaryway at once even if Cancel
			// follows, but the query re-reads summaryway from the text view, so a cancelled pick
			// is not sent.
			summarywayNumber2 = summarywayNumber;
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
			AlertDialog dialog2 = builder2.create();
			dialog2.show();
			break;
		case R.id.et_sort:
			final String sortArray[] = new String[] { "汇总项目", "数量", "金额" };

			final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice, sortArray);
			Builder builder3 = new AlertDialog.Builder(this);
			// Same commit-on-OK pattern as the summary dialog, and the query likewise re-reads
			// sortway from the text view.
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
						public void onClick(DialogInterface dialogInterface, int id) {
							sortTxt.setText(sortway);
							sortNumber = sortNumber2;
						}
					});
			builder3.setNegativeButton("取消", null);
			AlertDialog dialog3 = builder3.create();
			dialog3.show();
			break;
		case R.id.imgBtn_provid:
			intent = new Intent();
			intent.setClass(CxCustkczyActivity.this, ProvideHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgBtn_wareno:
			intent = new Intent();
			intent.setClass(CxCustkczyActivity.this, WarecodeHelpActivity.class);
			// Seeds the ware help screen with the typed text; its result code 1 stores wareno and
			// wareid and sets flag to 2.
			intent.putExtra("wareno", warenoTxt.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.et_brand:
			intent = new Intent(CxCustkczyActivity.this,
					BrandHelpMultiChoiceActivity.class);
			// The current brand id list lets the multi-choice screen preselect; the result returns
			// with code 37.
			intent.putExtra("brandidlist", brandidlist);
			startActivityForResult(intent, 1);
			break;

		case R.id.et_type:
			intent = new Intent();
			intent.setClass(CxCustkczyActivity.this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgBtn_season:
			String seasonList[] = getResources()
					.getStringArray(R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					seasonList);
			Builder builder = new AlertDialog.Builder(this);
			// No item is preselected (-1); OK writes whichever season name was last tapped into
			// the season field.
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
			AlertDialog dialog = builder.create();
			dialog.show();
			break;

		case R.id.et_prodyear:
			// Seeded from calendar2, which dateListener2 updates with only the year.
			dialog4 = new DatePickerDialog(this, dateListener2,
					calendar2.get(Calendar.YEAR),
					calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			dialog4.show();
			// This finds the platform DatePicker's month and day columns by their ids to hide
			// them. A column whose id is absent stays, and it does nothing if no
			// DatePicker is found.
			DatePicker dp3 = findDatePicker((ViewGroup) dialog4
					.getWindow().getDecorView()); // 隐藏月
			if (dp3 != null) {
				View month = dp3.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}

			DatePicker dp2 = findDatePicker((ViewGroup) dialog4
					.getWindow().getDecorView()); // 隐藏日
			if (dp2 != null) {
				View day = dp3.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_Time:
			// Seeded from calendar, so reopening shows the date last chosen here.
			DatePickerDialog dialog1 = new DatePickerDialog(this,
					dateListener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog1.show();
			break;
		case R.id.et_color: // 颜色帮助

			intent = new Intent(CxCustkczyActivity.this, ColorHelpActivity.class);
			// Color and size help both get isVisible false; their picks return with result codes 2
			// and 3.
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);

			break;
		case R.id.et_size: // 尺码帮助
			intent = new Intent();
			intent.setClass(CxCustkczyActivity.this, SizeHelpActivity.class);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;

		case R.id.txt_prov:
			intent = new Intent(this, ProvideHelpActivity.class);
			// Request code 5 is handled apart from the others in onActivityResult, where result 32
			// carries the chosen provider.
			startActivityForResult(intent, 5);
			break;

		case R.id.et_kcamount: // 库存帮助
			String amountArray[] = new String[] { "有库存", "无库存", "指定范围", "所有" };

			final ArrayAdapter<String> amountAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					amountArray);
			// Same commit-on-OK pattern: amountItem only changes when OK is pressed.
			amountItem2 = amountItem;
			amountStyle = amountTxt.getText().toString();
			Builder builder5 = new AlertDialog.Builder(this);
			builder5.setSingleChoiceItems(amountAdapter, amountItem,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							amountStyle = amountAdapter.getItem(item)
									.toString();

							amountItem2 = item;
						}
					});
			builder5.setCancelable(false);
			builder5.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							amountTxt.setText(amountStyle);

							amountItem = amountItem2;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Only the range option shows the min and max fields; for
									// example, choosing index 2 shows them, and choosing index 0
									// hides them again.
									if (amountItem == 2) {
										numberLayout.setVisibility(View.VISIBLE);
									} else {
										numberLayout.setVisibility(View.GONE);
									}
								}
							});

						}
					});
			builder5.setNegativeButton("取消", null);
			AlertDialog dialog5 = builder5.create();
			dialog5.show();
			break;
		case R.id.Btn_select_cxkc:// 开始查询
			String locale=et_locale.getText().toString();
			summaryway = summerywayTxt.getText().toString().trim();
			sortway = sortTxt.getText().toString().trim();

			startTime = TimeTxt.getText().toString().trim();

			housename = houseTxt.getText().toString().trim();

			// If a ware was picked from the list but its text has since been edited, fall back to
			// sending the typed text; for example, after picking A100 (flag 2) and typing A101,
			// the query sends wareno A101.
			if (flag == 2 && !warenoTxt.getText().toString().trim().equals(wareno)) flag = 1;
			wareno = warenoTxt.getText().toString().trim();

			brandname = brandTxt.getText().toString().trim();

			typename = typeTxt.getText().toString().trim();

			seasonName = seasonTxt.getText().toString().trim();

			prodyear = prodyearTxt.getText().toString().trim();

			String provName = provTxt.getText().toString();

			String wareName = wareNameTxt.getText().toString().trim();
			String maxNumber = maxEdt.getText().toString();
			String minNumber = minEdt.getText().toString();
			String sizeName=sizeTxt.getText().toString();
			String colorName=colorTxt.getText().toString();
			String retday=et_retday.getText().toString();
			try {
				JSONObject jsonObject = new JSONObject();
				// The same fixed "flyang" value is also sent by the barcode request in this file.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("nowdate", startTime);
				// In the JSON, xsid carries the sort index, while the "xsid" extra on the launch
				// intent carries the stock-amount index.
				jsonObject.put("xsid", sortNumber);
				// If neither radio button is checked, no "order" key is sent and sortType keeps
				// its previous value.
				if (aseRbt.isChecked()) {
					jsonObject.put("order", "asc");
					sortType = "asc";
				} else if (desRbt.isChecked()) {
					jsonObject.put("order", "desc");
					sortType = "desc";
				}
				
				if (!TextUtils.isEmpty(locale)) {
					jsonObject.put("locale", locale);
				}
				
				// An empty ware field sends neither key, whatever flag holds.
				if (!TextUtils.isEmpty(wareno)) {
					if (flag == 1) {
						jsonObject.put("wareno", wareno);
					} else if (flag == 2) {
						jsonObject.put("wareid", wareid);
					}
				}

				if (!TextUtils.isEmpty(wareName)) {
					jsonObject.put("warename", wareName);
				}
				if (!TextUtils.isEmpty(custidlist)) {
					jsonObject.put("custidlist", custidlist);
				}
				if (!TextUtils.isEmpty(brandidlist)) {
					jsonObject.put("brandidlist", brandidlist);
				}

				// The type, color, size and provider filters are gated on their display text but
				// send the stored id, so clearing a field's text stops its id from being sent.
				if (!TextUtils.isEmpty(typename)) {
					jsonObject.put("typeid", typeid);
				}

				if (!TextUtils.isEmpty(seasonName)) {
					jsonObject.put("seasonname", seasonName);
				}

				if (!TextUtils.isEmpty(prodyear)) {
					jsonObject.put("prodyear", prodyear);
				}

				if (!TextUtils.isEmpty(colorName)) {
					jsonObject.put("colorid", colorId);
				}

				if (!TextUtils.isEmpty(sizeName)) {
					jsonObject.put("sizeid", sizeId);
				}

				if (!TextUtils.isEmpty(provName)) {
					jsonObject.put("provid", provId);
				}
				
				if(!TextUtils.isEmpty(retday)){
					jsonObject.put("retday", retday);
				}
 
				// Empty bounds become "0", and both bounds are sent even when the range option is
				// not selected.
				if (TextUtils.isEmpty(maxNumber)) {
					maxNumber = "0";
				}
				if (TextUtils.isEmpty(minNumber)) {
					minNumber = "0";
				}

				jsonObject.put("minamt", minNumber);
				jsonObject.put("maxamt", maxNumber);

				intent = new Intent();
				intent.setClass(CxCustkczyActivity.this, CxCustkczylActivity.class);
				intent.putExtra("tag", tag);
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("summaryway", summaryway);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);
				intent.putExtra("xsid", amountItem);
				intent.putExtra("maxamt", maxNumber);
				intent.putExtra("minamt", minNumber);
				intent.putExtra("nowdate", startTime);
				intent.putExtra("json", jsonObject.toString());

				// Sort index 0 sorts ascending by the grouping columns of the chosen summary
				// level; 1 and 2 sort by amount or curr in the chosen order. For example,
				// sortNumber 1 with desc gives "amount desc".
				if (sortNumber == 0) {
					if (summarywayNumber == 0) {
						intent.putExtra("sortlist", "wareno asc");
					} else if (summarywayNumber == 1) {
						intent.putExtra("sortlist", "wareno asc,colorname asc");
					} else if (summarywayNumber == 2) {
						intent.putExtra("sortlist",
								"wareno asc,colorname asc,sizeno asc");
					}
				} else if (sortNumber == 1) {
					intent.putExtra("sortlist", "amount " + sortType);
				} else if (sortNumber == 2) {
					intent.putExtra("sortlist", "curr " + sortType);
				}

				// Each summary level adds columns to the grouping: level 0 groups by ware, 1 adds
				// color, and 2 adds color and size.
				if (summarywayNumber == 0) {
					intent.putExtra("grouplist",
							"a.wareid,b.wareno,b.warename,b.imagename0,b.locale");
				} else if (summarywayNumber == 1) {
					intent.putExtra(
							"grouplist",
							"a.wareid,b.wareno,b.warename,a.colorid,c.colorname,b.imagename0,b.locale");
				} else if (summarywayNumber == 2) {
					intent.putExtra(
							"grouplist",
							"a.wareid,b.wareno,b.warename,a.colorid,c.colorname,a.sizeid,d.sizeno,d.sizename,b.imagename0,b.locale");
				}
				// Saved before the launch, so the next visit restores these choices; customer,
				// brand and the other filters are not saved.
				Editor et = sp.edit();
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				et.putInt("SORTID", sortNumber);
				et.putString("SORTID2", sortway);
				et.putString("ORDER", sortType);
				et.putString("RETDAY", retday);
				et.commit();
				startActivityForResult(intent, 1);
				// flag returns to 1, so the next query sends the typed ware text unless a ware is
				// picked from the list again.
				tag++;
				flag = 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.Btn_clear_cxkc:// 清空输入的信息
			// Wipes every saved preference, then resets each field and choice to the same defaults
			// initView uses when nothing is saved.
			sp.edit().clear().commit();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			calendar = Calendar.getInstance();
			calendar2 = Calendar.getInstance();
			sortNumber = 1;
			sortway = "数量";
			sortTxt.setText(sortway);
			amountTxt.setText("所有");
			amountItem = 3;
			numberLayout.setVisibility(View.GONE);
			summarywayNumber = 0;
			summaryway = "商品";
			summerywayTxt.setText(summaryway);
			TimeTxt.setText(str);
			houseTxt.setText("");
			warenoTxt.setText("");
			brandTxt.setText("");
			colorTxt.setText("");
			typeTxt.setText("");
			seasonTxt.setText("");
			prodyearTxt.setText("");
			et_locale.setText("");
			sizeTxt.setText("");
			provTxt.setText("");
			wareNameTxt.setText("");
			et_retday.setText("");
			// Nulling these ids keeps them from being sent if their fields are filled again by
			// typing.
			sizeId = null;
			provId = null;
			houseid = null;
			custidlist = null;
			brandidlist = null;
			colorId = null;

			flag = 1;

			aseRbt.setChecked(true);
			break;

		case R.id.img_common_back_other:// 返回
			// The same cleanup call runs on the back key and in onDestroy.
			AppUtility.DeleShared(CxCustkczyActivity.this, "CXKCZYL");
			onBackPressed();
			break;
			
		case R.id.ibtn_scan:
			intent=new Intent();
			intent.setClass(this, CaptureActivity.class);
			// The scanner answers with RESULT_OK and the text under "code", which onActivityResult
			// passes to getWareInfoBarcode.
			startActivityForResult(intent,1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 5 (provider) only acts on result 32; any other result for that request is
		// ignored.
		if(requestCode==5){
			switch (resultCode) {
			case 32:
				Provide prov=(Provide) data.getSerializableExtra("provide");
				provTxt.setText(prov.getProvname());
				provId=prov.getProvid();
				break;
			}
		}else{
			// All other requests are dispatched on resultCode alone, so each help screen is
			// identified by the code it returns. A cancelled result matches no case, and every
			// case reads from data, so data must be non-null for them.
			switch (resultCode) {
			// The scanner returns the scanned text under "code".
			case RESULT_OK:// 扫码结果
				String code=data.getStringExtra("code");
				getWareInfoBarcode(code);
				break;
			case 1:
				WareCode code2 = (WareCode) data.getSerializableExtra("warecode");
				wareno = code2.getWareno();
				wareid = code2.getWareId();
				warenoTxt.setText(wareno);
				flag = 2;
				break;
			case 2:
				Color color = (Color) data.getSerializableExtra("color");
				colorId = color.getColorId();
				colorTxt.setText(color.getColorName());
				break;
			case 3:
				Size size = (Size) data.getSerializableExtra("size");
				sizeId = size.getSizeId();
				sizeTxt.setText(size.getSizeName());
				break;
			case 4:// 仓库信息返回
				WareHouse store = (WareHouse) data.getSerializableExtra("store");
				houseid = store.getHouseid();
				housename = store.getHousename();
				houseTxt.setText(housename);
				break;
			// Wraps each id in carets and joins the names with commas; for example, ids 5 and 9
			// give "^5^9^", and names A and B give "A,B,". An empty list leaves the previous
			// selection and text unchanged.
			case 31:
				List<Customer> custData=(List<Customer>) data.getSerializableExtra("customer");
				StringBuilder sb=new StringBuilder();
				StringBuilder sb2=new StringBuilder();
				for(int i=0;i<custData.size();i++){
					Customer c=custData.get(i);
					sb.append("^"+c.getCustid());
					sb2.append(c.getCustname()+",");
				}
				if(sb.length()!=0){
					custidlist=sb.toString()+"^";
					houseTxt.setText(sb2.toString());
					Log.v("info", "custidlist="+custidlist);
				}
				break;
			case 37:
				// The help screen supplies a ready-made id list and its display text, which are
				// stored as given.
				String brandid=data.getStringExtra("brand");
				String brand2=data.getStringExtra("brand2");
				brandidlist=brandid;
				brandTxt.setText(brand2);
				Log.v("info", "brandidlist="+brandidlist);
				break;
			}
		}

		}


	/**
	 * Brand broadcasts set brandid and the brand text. Ware-type broadcasts set typeid and
	 * typename and show the full type name, so the query sends typeid while the type field is
	 * non-empty.
	 */
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandid = brand.getBrandId();
				brandname = brand.getBrandName();
				brandTxt.setText(brandname);
			} else if (action.equals("action_modiWareType")) {

				WareType wareType = (WareType) intent
						.getSerializableExtra("wareType");
				String typefullname = intent.getStringExtra("fullname");
				typeid = wareType.getTypeId();
				typename = wareType.getTypeName();
				typeTxt.setText(typefullname);

			}
		}
	};

	public void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_modibrandName");
		intentFilter.addAction("action_modiWareType");
		// Stays registered from onCreate until onDestroy unregisters it.
		CxCustkczyActivity.this.registerReceiver(MReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MReceiver);
		AppUtility.DeleShared(CxCustkczyActivity.this, "CXKCZYL");
	}

	private void datelistener() {

		dateListener = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// The picker's month is zero-based, so 1 is added, and values below 10 get a
				// leading zero; for example, month 2 and day 5 give Y-03-05.
				TimeTxt.setText(year
						+ "-"
						+ ((mounth + 1) > 9 ? (mounth + 1) : ("0" + (mounth + 1)))
						+ "-" + (day > 9 ? day : ("0" + day)));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);

			}
		};

		dateListener2 = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {

				// Only the year is kept, matching the year-only picker opened for this field.
				prodyearTxt.setText(year + "");
				calendar2.set(Calendar.YEAR, year);

			}
		};
	}

	/**
	 * Searches depth-first and returns the first DatePicker found, or null if the group is null or
	 * contains none.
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

	class CustomerDatePickerDialog extends android.app.DatePickerDialog {

		public CustomerDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {

			super.onDateChanged(view, year, month, day);
			// On each date change, this sets dialog4's title to the year followed by 年.
			dialog4.setTitle(year + "年");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This local flag shadows the field of the same name. Back is handled here and reports the
		// key as consumed, while other keys go to the superclass.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtility.DeleShared(CxCustkczyActivity.this, "CXKCZYL");
			onBackPressed();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void getWareInfoBarcode(final String barcode) {
		// The network call runs on a worker thread, and every view change is posted back with
		// runOnUiThread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The show is posted to the UI thread before the finally block posts the dismiss,
				// so the dismiss runs after it.
				showProgressBar();
				try {	
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("barcode", barcode);
					jsonObject.put("fieldlist", "a.wareid,b.wareno");
					String response=HttpUtils.doPost("getwarebarcodebyno", jsonObject, 0);
					JSONObject json=new JSONObject(response);
					// A syserror key in the response shows its message in a prompt dialog instead
					// of reading rows.
					if(json.has("syserror")){
						final String syserror=json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(CxCustkczyActivity.this, "", "", syserror);
							}
						});
					}else{
						int total=json.getInt("total");
						// Only exactly one match fills the field: wareid is stored here, but flag
						// stays unchanged, so the query sends the scanned text as wareno unless
						// flag is already 2. Zero or several matches show a toast instead.
						if(total==1){
							JSONObject obj=json.getJSONArray("rows").getJSONObject(0);
							wareid=obj.getString("WAREID");
							final String wareno=obj.getString("WARENO");
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									warenoTxt.setText(wareno);
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "无此条码记录", Toast.LENGTH_SHORT).show();
								}
							});
						}	
					}
					
				} catch (Exception e) {
					// Any failure, including network errors and malformed JSON, ends in the same
					// network-problem toast.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}finally{
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}
	
	private void showProgressBar(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Creates the dialog once and reuses it later, showing it again only if it is
				// hidden.
				if(dialog == null){
					dialog = LoadingDialog.getLoadingDialog(CxCustkczyActivity.this);
					dialog.show();
				}else if(!dialog.isShowing()){
					dialog.show();
				}
			}
		});
	}
}
