/*
 * Builds a query form that compares sales in a current period against a comparison period, then
 * passes the assembled filters to XstbfxlActivity. onCreate finds the views and restores the last
 * business type, summary method, sort item and order from the "KCJGFX" preferences. It then routes
 * every control through the single onClick dispatcher, registers a receiver for brand and
 * ware-type picks, and creates the date listeners. Customer and ware-code picks return through
 * onActivityResult, brand and type arrive by broadcast, and the other choices come from in-place
 * dialogs; all of them write into shared fields. The query button reads those fields and the view
 * texts, checks three required choices, packs a JSON string plus extras, saves the selection and
 * opens the result screen; the back button saves the selection and finishes.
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
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.BrandHelpActivity;
import com.calsatro.skydstore.activity.CustomerHelpActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售同比分析
 */
public class XstbfxActivity extends BaseActivity {
	private TextView title_tb;// 标题
	private String custid,// 客户id
			customName;// 客户名字
	private ImageButton customerBtn_tb,// 客户
			backBtn_tb,// 返回
			warenoBtn_tb,// 货号
			brandBtn_tb,// 品牌
			typeBtn_tb,// 类型
			seasonBtn_tb,// 季节
			prodyearBtn_tb,// 年份
			workBtntype_tb,// 业务类型前的btn
			sortBtn_tb;// 排序类型前的btn
	private TextView startTimeTxt_tb;// 开始日期
	private TextView endTimetxt_tb;// 结束日期
	private TextView startTimeTxt_tb_ing;// 同比开始日期
	private TextView endTimetxt_tb_ing;// 同比结束日期
	private TextView summerywayTxt_tb;// 汇总方式
	private EditText warenoTxt_tb, // 货号
			wareNameTxt, // 商品名称
			sortTxt_tb,// 排序类型
			worktypeTxt_tb,// 业务类型
			typeTxt_tb,// 商品类型
			brandTxt_tb,// 品牌
			seasonTxt_tb,// 季节
			prodyearTxt_tb,// 年份
			customerTxt_tb;// 客户

	private RadioButton desRbt_tb,// 降序
			aseRbt_tb;// 升序
	private SharedPreferences sp;
	private Button selectBtn_tb,// 查询
			clearBtn_tb;// 重置
	private Intent intent;
	/**
	 * Each plain Number field holds the confirmed index into its dialog's array, and that index is
	 * what gets sent and saved. Each Number2 twin holds the pending pick while a dialog is open;
	 * only the OK button copies it across.
	 */
	private int worktypeNumber,// 业务类型后面的数字
			worktypeNumber2,// 业务类型后面的数字
			summarywayNumber2,// 汇总类型后面的数字2
			summarywayNumber,// 汇总类型后面的数字
			sortNumber,// 排序类型后面的数字
			sortNumber2;// 排序类型后面的数字2
	/**
	 * Text snapshots of the form, mostly refreshed from the views when the query button is
	 * pressed.
	 */
	private String warename, startTime,// 开始时间
			endTime,// 结束时间
			startTimetb,// 同比时间
			endTimetb,// 同比时间
			brandname,// 品牌
			typename, // 类型
			prodyear, // 年度
			sortway;// 排序类型后面的字

	/**
	 * typeid and brandid are set only by the broadcast receiver and are sent in place of the
	 * displayed names.
	 */
	private String worktypeway,// 业务类型后面的字
			summaryway,// 汇总方式后面的字
			wareno,// 商品编号
			wareid,// 商品ID
			sortType,// 排序方式
			seasonName,// 季节
			typeid,// 类型id
			brandid;// 品牌id

	/**
	 * Kept as a field so the year-only setup can reach the dialog after show(), and so
	 * CustomerDatePickerDialog can retitle it.
	 */
	private DatePickerDialog dialog4;// 年份选择对话框
	private DatePickerDialog.OnDateSetListener dateListener;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private DatePickerDialog.OnDateSetListener dateListener3;
	private DatePickerDialog.OnDateSetListener dateListener4;
	private DatePickerDialog.OnDateSetListener dateListener5;
	/**
	 * Each calendar remembers one field's last picked date so its dialog reopens on it: calendar
	 * is the start date, calendar2 the end date, calendar3 the product year, calendar4 the
	 * comparison start and calendar5 the comparison end.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private Calendar calendar3 = Calendar.getInstance();
	private Calendar calendar4 = Calendar.getInstance();
	private Calendar calendar5 = Calendar.getInstance();
	private int rsaleid;
	private String saleid;
	/**
	 * Sent with each query as the "tag" extra and increased after every launch, so successive
	 * result screens receive 1, 2, 3 and so on.
	 */
	private int tag = 1;
	/**
	 * Passed unchanged as the "title" extra to the result screen.
	 */
	private int titleNumber = 4;
	/**
	 * A value of 2 makes the query send wareid instead of the typed code. It drops back to 1 after
	 * each query, on reset, or when the typed code no longer matches the picked one.
	 */
	private int flag = 1;// 标志位(2为选择商品弹出的)1，默认输入

	/**
	 * Each hzfs field holds the last index confirmed with OK. On Cancel it is written back only
	 * when the matching tag field is 1, that is, after at least one OK in this activity.
	 */
	private int summarywayNumberhzfs = 0;// 已确认的汇总方式
	private int summarywayNumbertag = 0;// 标志
	private int sortNumberhzfs = 0;// 已确认的排序项目
	private int sortNumbertag = 0;// 排序类型标志

	private int worktypeNumberhzfs = 0;

	private int worktypeNumbertag = 0;// 业务类型标志

	/**
	 * Registered in onCreate and unregistered in onDestroy. The ids it stores are what the query
	 * sends, but whether they are sent depends on the brand and type text fields being non-empty.
	 */
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {// 接收广播
			String action = intent.getAction();
			if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandid = brand.getBrandId();// 获得品牌ID
				brandname = brand.getBrandName();// 获得品牌名称
				brandTxt_tb.setText(brandname);
			} else if (action.equals("action_modiWareType")) {
				WareType waretype = (WareType) intent
						.getSerializableExtra("wareType");

				// The type field shows the fullname extra, not the type's own name, so the text
				// and typename can differ.
				String fullname = intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typename = waretype.getTypeName();
				typeTxt_tb.setText(fullname);
			}
		};
	};

	/**
	 * initView must run before setListener, because the listeners attach to views found there.
	 * datelistener runs last, which is enough because the date listeners are read only when a date
	 * dialog opens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xstbfx);
		// 启动时隐藏软键盘
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 1.初始化控件
		initView();
		// 2.设置监听事件
		setListener();
		// 3.注册广播
		registerBroadcast();
		// 每个日期设置设置监听事件
		datelistener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		/* 标题 */
		title_tb = (TextView) this.findViewById(R.id.tv_common_title_other);
		// A non-empty progname extra from the caller replaces the default title.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title_tb.setText(progname);
		} else {
			title_tb.setText("销售同比分析");
		}
		/* 日期 */
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		// All four date fields start at today in yyyy-MM-dd, the same shape the date listeners
		// produce.
		startTimeTxt_tb = (TextView) findViewById(R.id.tv_startTime_tb);
		startTimeTxt_tb.setText(df.format(new Date()));
		endTimetxt_tb = (TextView) findViewById(R.id.endtime);
		endTimetxt_tb.setText(df.format(new Date()));
		wareNameTxt = (EditText) findViewById(R.id.warenameTxt_wc_m);
		startTimeTxt_tb_ing = (TextView) findViewById(R.id.tv_startTime2_tb);
		startTimeTxt_tb_ing.setText(df.format(new Date()));
		endTimetxt_tb_ing = (TextView) findViewById(R.id.endtime_tb);
		endTimetxt_tb_ing.setText(df.format(new Date()));
		summerywayTxt_tb = (TextView) findViewById(R.id.tv_summaryway_tb);
		backBtn_tb = (ImageButton) findViewById(R.id.img_common_back_other);

		/* 货号 */
		warenoBtn_tb = (ImageButton) findViewById(R.id.imgBtn_wareno_tb);
		/* 客户 */
		customerBtn_tb = (ImageButton) findViewById(R.id.imgBtn_custom);
		/* 品牌 */
		brandBtn_tb = (ImageButton) findViewById(R.id.imgBtn_brand_tb);
		/* 类型 */
		typeBtn_tb = (ImageButton) findViewById(R.id.imgBtn_type_tb);
		/* 季节 */
		seasonBtn_tb = (ImageButton) findViewById(R.id.imgBtn_season_tb);
		/* 年度 */
		prodyearBtn_tb = (ImageButton) findViewById(R.id.imgBtn_prodyear_tb);
		/* 排序 */
		sortBtn_tb = (ImageButton) findViewById(R.id.imgBtn_sort_tb);
		workBtntype_tb = (ImageButton) findViewById(R.id.imgBtn_worktype);// 业务类型按钮
		/** 单选 */
		desRbt_tb = (RadioButton) findViewById(R.id.rbt_descending_tb);
		aseRbt_tb = (RadioButton) findViewById(R.id.rbt_accending_tb);
		selectBtn_tb = (Button) findViewById(R.id.Btn_select_rank_tb);
		clearBtn_tb = (Button) findViewById(R.id.Btn_clear_rank_tb);
		/* 货号 */
		warenoTxt_tb = (EditText) findViewById(R.id.et_wareno_tb);
		/* 品牌 */
		brandTxt_tb = (EditText) findViewById(R.id.et_brand_tb);
		/* 商品类型 */
		typeTxt_tb = (EditText) findViewById(R.id.et_type_tb);
		/* 季节 */
		seasonTxt_tb = (EditText) findViewById(R.id.et_season_tb);
		/* 客户 */
		customerTxt_tb = (EditText) findViewById(R.id.et_custom);
		/* 年度 */
		prodyearTxt_tb = (EditText) findViewById(R.id.et_prodyear_tb);
		/* 排序 */
		sortTxt_tb = (EditText) findViewById(R.id.et_sort_tb);// 排序类型
		worktypeTxt_tb = (EditText) findViewById(R.id.et_worktype);// 业务类型
		// 读取上次保存的选项
		sp = getSharedPreferences("KCJGFX", MODE_PRIVATE);
		sortNumber = sp.getInt("SORTID", 0);// 取得编号
		worktypeNumber = sp.getInt("WWYNTB", 1);// 取得编号(批发)
		worktypeway = sp.getString("WWYN2TB", "批发");// 取得文字
		sortway = sp.getString("SORTTBB2", "分析项目");// 取得文字
		worktypeTxt_tb.setText(worktypeway);
		sortTxt_tb.setText(sortway);
		summarywayNumber = sp.getInt("HZFSBB", 0);// 汇总编号(品牌)
		summaryway = sp.getString("HZFSTBB2", "品牌");// 取得文字
		summerywayTxt_tb.setText(summaryway);
		// An empty stored order matches neither branch, so both radio buttons keep their layout
		// state.
		sortType = sp.getString("ORDER", "");
		if (sortType.equals("asc")) {
			aseRbt_tb.setChecked(true);
		} else if (sortType.equals("desc")) {
			desRbt_tb.setChecked(true);
		}
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		// Passing this sends every tap, whether on a text field, image button or action button, to
		// onClick below.
		warenoTxt_tb.setOnClickListener(this);
		brandTxt_tb.setOnClickListener(this);
		typeTxt_tb.setOnClickListener(this);
		seasonTxt_tb.setOnClickListener(this);
		customerTxt_tb.setOnClickListener(this);
		prodyearTxt_tb.setOnClickListener(this);
		sortTxt_tb.setOnClickListener(this);
		worktypeTxt_tb.setOnClickListener(this);
		endTimetxt_tb_ing.setOnClickListener(this);// 同比结束时间
		endTimetxt_tb.setOnClickListener(this);// 结束时间
		customerBtn_tb.setOnClickListener(this);
		workBtntype_tb.setOnClickListener(this);
		backBtn_tb.setOnClickListener(this);
		startTimeTxt_tb_ing.setOnClickListener(this);// 同比开始时间
		startTimeTxt_tb.setOnClickListener(this);// 开始时间
		warenoBtn_tb.setOnClickListener(this);
		brandBtn_tb.setOnClickListener(this);
		typeBtn_tb.setOnClickListener(this);
		seasonBtn_tb.setOnClickListener(this);
		prodyearBtn_tb.setOnClickListener(this);
		summerywayTxt_tb.setOnClickListener(this);
		sortBtn_tb.setOnClickListener(this);
		selectBtn_tb.setOnClickListener(this);
		clearBtn_tb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. Several cases pair an image button with its text field so that
		// either one opens the same picker.
		switch (v.getId()) {
		case R.id.imgBtn_custom:
		case R.id.et_custom:// 客户
			intent = new Intent();
			intent.setClass(XstbfxActivity.this, CustomerHelpActivity.class);
			// Request code 0. The chosen customer comes back in onActivityResult under result code
			// 31.
			startActivityForResult(intent, 0);
			break;
		// Back saves the current choices and closes the screen without running a query.
		case R.id.img_common_back_other:
			// 按钮判断是否选中
			if (aseRbt_tb.isChecked() == true) {
				sortType = "asc";
			} else if (desRbt_tb.isChecked() == true) {
				sortType = "desc";
			}
			sortway = sortTxt_tb.getText().toString().trim();// 排序内容
			summaryway = summerywayTxt_tb.getText().toString().trim();// 汇总内容
			worktypeway = worktypeTxt_tb.getText().toString().trim();// 业务类型

			intent = new Intent();
			sp = getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
			SharedPreferences.Editor et2 = sp.edit();
			et2.putInt("HZFSBB", summarywayNumber);// 汇总编号
			et2.putInt("SORTID", sortNumber);// 排序编号
			et2.putString("HZFSTBB2", summaryway);// 汇总方式
			et2.putInt("WWYNTB", worktypeNumber);// 业务类型编号
			et2.putString("SORTTBB2", sortway);// 排序类型
			et2.putString("WWYN2TB", worktypeway);// 业务类型
			et2.putString("ORDER", sortType);// 升序降序
			// commit writes synchronously, so the values are stored before finish() tears the
			// activity down.
			et2.commit();
			finish();

			break;
		case R.id.endtime:// 结束日期
			// Opens on calendar2's date; dateListener2 writes both the text and calendar2.
			DatePickerDialog dialog2 = new DatePickerDialog(
					XstbfxActivity.this, dateListener2,
					calendar2.get(Calendar.YEAR),
					calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			dialog2.show();
			break;
		case R.id.tv_startTime_tb:// 开始日期
			DatePickerDialog dialog = new DatePickerDialog(
					XstbfxActivity.this, dateListener,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.tv_startTime2_tb:// 同比开始时间
			DatePickerDialog dialog41 = new DatePickerDialog(
					XstbfxActivity.this, dateListener4,
					calendar4.get(Calendar.YEAR),
					calendar4.get(Calendar.MONTH),
					calendar4.get(Calendar.DAY_OF_MONTH));
			dialog41.show();
			break;
		case R.id.endtime_tb:// 同比结束时间
			DatePickerDialog dialog5 = new DatePickerDialog(
					XstbfxActivity.this, dateListener5,
					calendar5.get(Calendar.YEAR),
					calendar5.get(Calendar.MONTH),
					calendar5.get(Calendar.DAY_OF_MONTH));
			dialog5.show();
			break;
		case R.id.tv_summaryway_tb:// 汇总方式
			// The row index is the value sent as the "hzfs" extra, so reordering this array
			// changes what each choice means to the result screen.
			final String summarywayArray[] = new String[] { "品牌", "类型", "季节",
					"店铺", "客户", "销售类型" };
			final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					summarywayArray);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			// The pending index and text are seeded from the current state, so pressing OK without
			// tapping a row keeps the current choice. For example, with summary index 2 (季节), OK
			// alone leaves 2 and 季节.
			summarywayNumber2 = summarywayNumber;
			summaryway = summerywayTxt_tb.getText().toString().trim();
			builder2.setSingleChoiceItems(summaryAdapter,
					// 默认选中当前的汇总方式
					summarywayNumber, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// 保存用户的选择（其实就是个标记）
							summaryway = summaryAdapter.getItem(item)
									.toString();
							// A row tap only changes the pending values; the field and
							// summarywayNumber change only on OK.
							summarywayNumber2 = item;
						}
					});
			// 是否屏蔽返回键，默认为不屏蔽false -
			builder2.setCancelable(false);// 即设置后，按返回键对话框就不会消失了，会消失的只有是在确定/取消事件里才会消失
			builder2.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// 点击确定后执行listener函数
							summarywayNumbertag = 1;
							// OK commits the pending index, records it as confirmed, and shows the
							// picked text.
							summarywayNumber = summarywayNumber2;
							summarywayNumberhzfs = summarywayNumber;
							summerywayTxt_tb.setText(summaryway);
						}
					});
			builder2.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// 取消时恢复已确认的汇总方式
							if (summarywayNumbertag == 1) {
								// The restore touches only the confirmed index; the text field and
								// summaryway keep whatever they held.
								summarywayNumber = summarywayNumberhzfs;
							}

							dialog.cancel();
						}
					});
			AlertDialog alert2 = builder2.create();
			alert2.show();
			break;
		case R.id.imgBtn_worktype:// 业务类型
		case R.id.et_worktype:
			// The chosen index is sent as xsid; 1 (批发) is the default.
			final String worktypeArray[] = new String[] { "零售", "批发", "所有" };
			final ArrayAdapter<String> worktypeAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					worktypeArray);
			AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
			// Same seeding as the summary dialog. The confirmed index is also passed as the "wyn"
			// extra: 0 is 零售 and 2 is 所有.
			worktypeNumber2 = worktypeNumber;
			worktypeway = worktypeTxt_tb.getText().toString().trim();
			builder4.setSingleChoiceItems(worktypeAdapter,
					worktypeNumber, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							worktypeway = worktypeAdapter.getItem(item).toString();
							worktypeNumber2 = item;
						}
					});
			builder4.setCancelable(false);
			builder4.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							worktypeNumbertag = 1;
							// OK copies the pending index and text into the confirmed state and
							// the field.
							worktypeNumber = worktypeNumber2;
							worktypeNumberhzfs = worktypeNumber;
							worktypeTxt_tb.setText(worktypeway);
						}
					});
			builder4.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// 取消时恢复已确认的业务类型
							if (worktypeNumbertag == 1) {
								worktypeNumber = worktypeNumberhzfs;
							}
							dialog.cancel();
						}
					});
			AlertDialog alert4 = builder4.create();
			alert4.show();
			break;
		case R.id.imgBtn_sort_tb:// 排序方式
		case R.id.et_sort_tb:
			// 分析项目:'1、本期数量；2,本期销售额；3、比较期数量；4、比较期销售额',
			final String sortArray[] = new String[] { "分析项目", "本期数量", "本期销售额",
					"比较期数量", "比较期销售额" };
			final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					sortArray);
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			// The sort index is sent as the "sortid" extra, with 0 as the first entry and 1 to 4
			// as listed above.
			sortNumber2 = sortNumber;
			sortway = sortTxt_tb.getText().toString().trim();
			builder3.setSingleChoiceItems(sortAdapter,// 默认是0，从sp中计算
					sortNumber, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// 保存用户的选择（其实就是个标记）
							sortway = sortAdapter.getItem(item).toString();
							sortNumber2 = item;
						}
					});
			// 是否屏蔽返回键，默认为不屏蔽false -
			builder3.setCancelable(false);// 即设置后，按返回键对话框就不会消失了，会消失的只有是在确定/取消事件里才会消失
			builder3.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// 点击确定后执行listener函数
							sortNumbertag=1;
							// Commits the picked sort item the same way as the other two dialogs.
							sortNumber = sortNumber2;
							sortNumberhzfs=sortNumber;
							sortTxt_tb.setText(sortway);
						}
					});
			builder3.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// 取消时恢复已确认的排序项目
							if(sortNumbertag==1){
								sortNumber =sortNumberhzfs;
							}
							dialog.cancel();
						}
					});
			AlertDialog alert3 = builder3.create();
			alert3.show();
			break;
		case R.id.imgBtn_wareno_tb:// 商品选择
			// Passes the current text so the picker can start from it. The pick returns with
			// result code 1, which sets flag to 2.
			String wareno = warenoTxt_tb.getText().toString();
			intent = new Intent(XstbfxActivity.this, WarecodeHelpActivity.class);
			intent.putExtra("wareno", wareno);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgBtn_brand_tb:
		case R.id.et_brand_tb:// 品牌
			intent = new Intent(XstbfxActivity.this, BrandHelpActivity.class);
			// The picked brand does not come back through onActivityResult; it arrives as the
			// action_modibrandName broadcast handled by MReceiver.
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgBtn_type_tb:
		case R.id.et_type_tb:// 类型
			intent = new Intent();
			intent.setClass(XstbfxActivity.this, WareTypeHelpActivity.class);
			// The picked type arrives as the action_modiWareType broadcast, not as an activity
			// result.
			startActivityForResult(intent, 1);
			break;
		// Only the image button opens this dialog; a tap on the season text field reaches the
		// default branch.
		case R.id.imgBtn_season_tb: // 季节
			// 从资源文件夹中获取所有的季节
			final String[] seasonList = getResources().getStringArray(
					R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// -1 starts with no row selected. seasonName holds the last tapped row, and OK copies
			// it into the field.
			builder.setSingleChoiceItems(seasonAdapter, -1,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							seasonName = seasonAdapter.getItem(item)
									.toString();
						}
					});
			// 是否屏蔽返回键，默认为不屏蔽false -
			builder.setCancelable(false);// 即设置后，按返回键对话框就不会消失了，会消失的只有是在确定/取消事件里才会消失
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// 点击确定后执行listener函数
							seasonTxt_tb.setText(seasonName);
						}
					});
			// Cancel only closes the dialog; seasonName keeps any row tapped before it.
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		case R.id.imgBtn_prodyear_tb:
		case R.id.et_prodyear_tb: // 年份
			// A date dialog used to pick only a year, through dateListener3.
			dialog4 = new DatePickerDialog(XstbfxActivity.this,
					dateListener3, calendar3.get(Calendar.YEAR),
					calendar3.get(Calendar.MONTH),
					calendar3.get(Calendar.DAY_OF_MONTH));
			dialog4.show();

			// 隐藏月、日，只保留年份选择
			DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow()
					.getDecorView());
			if (dp != null) {
				View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}
			DatePicker dp2 = findDatePicker((ViewGroup) dialog4
					.getWindow().getDecorView());
			if (dp2 != null) {
				View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}
			break;
		case R.id.Btn_select_rank_tb:// 查询
			// Reads every field fresh so that typed edits count, not only picker results.
			worktypeway = worktypeTxt_tb.getText().toString().trim();// 业务类型

			endTime = endTimetxt_tb.getText().toString().trim();// 结束日期
			endTimetb = endTimetxt_tb_ing.getText().toString().trim();
			customName = customerTxt_tb.getText().toString().trim();// 客户名字

			summaryway = summerywayTxt_tb.getText().toString().trim();
			sortway = sortTxt_tb.getText().toString().trim();

			startTimetb = startTimeTxt_tb_ing.getText().toString().trim();
			startTime = startTimeTxt_tb.getText().toString().trim();

			warename = wareNameTxt.getText().toString();
			// The explicit this-qualifier reaches the field, because the local wareno declared in
			// the ware-picker case stays in scope for the rest of the switch. The plain wareno
			// below is that local.
			if (flag == 2 && !warenoTxt_tb.getText().toString().trim().equals(XstbfxActivity.this.wareno)) flag = 1;
			wareno = warenoTxt_tb.getText().toString().trim();// 货号
			brandname =  brandTxt_tb.getText().toString().trim();// 品牌
			typename =typeTxt_tb.getText().toString().trim(); // 类型
			seasonName = seasonTxt_tb.getText().toString().trim();// 季节
			prodyear = prodyearTxt_tb.getText().toString().trim(); // 年度
			// The checks run in this order and the first failure shows a toast and sends nothing.
			// initView and reset give these three fields defaults, so they are usually filled.
			if (TextUtils.isEmpty(summaryway)) {
				Toast.makeText(this, "分项项目不能为空", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(sortway)) {
				Toast.makeText(this, "排序项目不能为空", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(worktypeway)) {
				Toast.makeText(this, "业务类型不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// 判断单选按钮是否选中
				if (aseRbt_tb.isChecked() == true) {
					sortType = "asc";
				} else if (desRbt_tb.isChecked() == true) {
					sortType = "desc";
				}
				try {
					/* 封装成json串 */

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");// flyang
					jsonObject.put("mindate0", startTime);// 本期开始日期
					jsonObject.put("maxdate0", endTime);// 本期结束日期
					jsonObject.put("mindate1", startTimetb);// 比较期开始日期
					jsonObject.put("maxdate1", endTimetb);// 比较期结束日期
					// The id comes from the last customer pick and is sent only while the customer
					// field shows a name.
					if (!TextUtils.isEmpty(customName)) {
						jsonObject.put("custid", custid);
					}// 客户id
					// Always true at this point, because an empty business type was rejected
					// above.
					if (!TextUtils.isEmpty(worktypeway)) {
						jsonObject.put("xsid", worktypeNumber); 
					}
					// flag1:手动输入商品编号
					if (!TextUtils.isEmpty(wareno)) {
						// flag 1 sends the typed code; flag 2 sends the id of the ware picked in
						// WarecodeHelpActivity.
						if (flag == 1) {
							jsonObject.put("wareno", wareno);
						} else if (flag == 2) {
							// flag2:选择商品编号
							jsonObject.put("wareid", wareid);
						}
					}
					if (!TextUtils.isEmpty(warename)) {
						jsonObject.put("warename", warename);
					} // 商品名字
					// The test is on the displayed name, but the value sent is the id stored by
					// the broadcast receiver.
					if (!TextUtils.isEmpty(brandname)) {
						jsonObject.put("brandid", brandid);
					}// 品牌id
					if (!TextUtils.isEmpty(typename)) {
						jsonObject.put("typeid", typeid);
					}// 类型id
					if (!TextUtils.isEmpty(seasonName)) {
						jsonObject.put("seasonname", seasonName);
					}// 季节名称
					if (!TextUtils.isEmpty(prodyear)) {
						jsonObject.put("prodyear", prodyear);
					}// 年度
					// The JSON carries the filters, while the extras repeat the dates and indices
					// so the result screen can read them directly.
					intent = new Intent(this, XstbfxlActivity.class);
					intent.putExtra("title", titleNumber);
					intent.putExtra("tag", tag);// 标记
					intent.putExtra("starttime", startTime);
					intent.putExtra("endtime", endTime);
					intent.putExtra("startTimetb", startTimetb);// 同比日期
					intent.putExtra("endTimetb", endTimetb);// 同比日期
					intent.putExtra("wyn", worktypeNumber);// 业务类型
					intent.putExtra("hzfs", summarywayNumber);// 汇总方式
					intent.putExtra("sortid", sortNumber);// 排序编号
					intent.putExtra("order", sortType);// 升序降序

					intent.putExtra("json", jsonObject.toString());
					// 保存
					sp = getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
					SharedPreferences.Editor et = sp.edit();
					et.putInt("WYN", worktypeNumber);// 业务类型编号
					et.putString("WYN2", worktypeway);// 业务类型
					et.putInt("HZFSBB", summarywayNumber);// 汇总编号
					et.putString("HZFSTBB", summaryway);// 汇总方式
					et.putInt("SORTID", sortNumber);// 排序编号
					et.putString("SORTTBB", sortway);// 排序类型
					et.putString("ORDER", sortType);// 升序降序
					et.commit();
					// Request code 1. tag is increased only after a launch, so a failed validation
					// does not consume a number.
					startActivityForResult(intent, 1);
					tag++;
					// 恢复flag=1
					flag = 1;
				} catch (JSONException e) {
					// On a JSON error the trace is only printed, and no result screen opens.
					e.printStackTrace();
				}
			}

			break;
		case R.id.Btn_clear_rank_tb:// 重置
			// Resets every date field and its calendar to today; calendar3, the year picker's
			// calendar, is left as it is.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
			String str = df.format(new Date());
			startTimeTxt_tb.setText(str);
			endTimetxt_tb.setText(str);

			startTimeTxt_tb_ing.setText(str);
			endTimetxt_tb_ing.setText(str);
			// 重置日期变量
			calendar.setTime(new Date());
			calendar2.setTime(new Date());
			calendar5.setTime(new Date());
			calendar4.setTime(new Date());
			customerTxt_tb.setText(""); // 客户
			warenoTxt_tb.setText("");
			// 业务类型
			worktypeTxt_tb.setText("批发");
			worktypeNumber = 1;
			worktypeNumberhzfs = 1;
			// 排序类型
			sortTxt_tb.setText("分析项目");
			sortNumber = 0;
			sortNumberhzfs = 0;
			// 汇总方式
			summerywayTxt_tb.setText("品牌");
			summarywayNumber = 0;
			summarywayNumberhzfs = 0;
			brandTxt_tb.setText(""); // 品牌
			typeTxt_tb.setText(""); // 商品类型
			wareNameTxt.setText(""); // 商品名字
			seasonTxt_tb.setText(""); // 季节
			prodyearTxt_tb.setText(""); // 年度

			// Reset checks ascending order. It leaves custid, wareid, brandid, typeid and
			// seasonName as they are, but because it clears their text fields, the next query
			// omits them.
			aseRbt_tb.setChecked(true);
			flag = 1;
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the five date callbacks. The four full-date ones write yyyy-MM-dd, and the picker's
	 * month is 0-based, so 1 is added before padding.
	 */
	private void datelistener() {
		// 开始日期监听事件
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// Single-digit values get a leading zero: month index 8 becomes "09", index 9
				// becomes "10", and day 7 becomes "07".
				startTimeTxt_tb.setText(year + "-"
						+ (mounth + 1 > 9 ? (mounth + 1) : "0" + (mounth + 1))
						+ "-" + (day > 9 ? day : "0" + day));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		// 结束日期监听事件
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				endTimetxt_tb.setText((year + "-" + (mounth + 1 > 9 ? (mounth + 1)
						: "0" + (mounth + 1))
						+ "-" + (day > 9 ? day : "0" + day)));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		// 同比开始日期监听事件
		dateListener4 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				startTimeTxt_tb_ing.setText(year
						+ "-"
						+ (mounth + 1 > 9 ? (mounth + 1) : "0" + (mounth + 1))
						+ "-" + (day > 9 ? day : "0" + day));
				calendar4.set(Calendar.YEAR, year);
				calendar4.set(Calendar.MONTH, mounth);
				calendar4.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		// 同比结束日期监听事件
		dateListener5 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				endTimetxt_tb_ing.setText(year + "-"
						+ (mounth + 1 > 9 ? (mounth + 1) : "0" + (mounth + 1))
						+ "-" + (day > 9 ? day : "0" + day));
				calendar5.set(Calendar.YEAR, year);
				calendar5.set(Calendar.MONTH, mounth);
				calendar5.set(Calendar.DAY_OF_MONTH, day);
			}
		};

		// 年份监听事件
		dateListener3 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// Only the year is used; it fills the product year field and calendar3's year.
				prodyearTxt_tb.setText("" + year);
				calendar3.set(Calendar.YEAR, year);
			}
		};
	}

	/**
	 * 递归查找视图中的DatePicker
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// A depth-first search that returns the first DatePicker found. It returns null for a null
		// group or when no DatePicker exists.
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

	/*
	 * 接收回来的页面
	 * 
	 * @see
	 * com.calsatro.skydstore.activity.BaseActivity#onActivityResult(int,
	 * int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code, not the request code, so pickers sharing request code 1
		// are told apart by what they return. Any other code, including a cancelled pick, is
		// ignored.
		switch (resultCode) {
		case 1:
			// 选择商品完成后结果
			WareCode warecode = (WareCode) data
					.getSerializableExtra("warecode");
			// Stores both the code and the id. flag 2 then makes the next query send the id,
			// unless the code is edited first.
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt_tb.setText(wareno);
			flag = 2;// 标记为选择的商品
			break;
		case 31:// 客户信息
			// Stores the id sent by the query alongside the displayed name.
			Customer cust = (Customer) data.getSerializableExtra("customer");
			custid = cust.getCustid();
			customName = cust.getCustname();
			customerTxt_tb.setText(customName);
			break;
		default:
			break;
		}
	}

	/**
	 * 注册广播
	 */
	public void registerBroadcast() {
		// These action strings must match the ones MReceiver compares against, or the broadcasts
		// are never delivered to it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		this.registerReceiver(MReceiver, filter);
	}

	/**
	 * 注销广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast in onCreate, so the receiver lives exactly as long as the
		// activity.
		this.unregisterReceiver(MReceiver);
	}

	/**
	 * 自定义的日期选择对话框(实现onDateChange)
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {
		/**
		 * A date dialog whose onDateChanged sets dialog4's title to the chosen year followed by
		 * "年" each time the date moves; it retitles dialog4, not itself.
		 */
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

}
