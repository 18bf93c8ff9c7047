/*
 * Collects the filter choices for a ware distribution query and hands them back to the calling
 * screen as a query-string fragment. The choices are item number, name, brand, type, color, size,
 * dealer, season, year, sort and a query mode. On open, earlier choices are restored from the
 * "KCJGFXWRAE" preferences, and a background task loads the season options from the server. Item,
 * color and size values come back through onActivityResult, keyed by result code; dealer, type and
 * brand values arrive as broadcasts handled by MReceiver. Confirm builds the fragment, stores the
 * choices, sets result 12 and finishes; back stores only the sort settings and finishes without
 * setting a result.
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
import android.os.Build;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Mybuy;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 筛选条件
public class WareDisAddFilterActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup rdg;
	private TextView title_jxchz;// 标题
	private ImageButton backBtn_jxchz, warenoBtn_jxchz,
			// 货号
			jxsBtn_zb,
			// 经销商
			typeBtn_jxchz,
			// 类型
			sortBtn_jxchz,// 排序
			brandBtn_zb,
			// 品牌
			seasonBtn_cm,
			// 季节
			prodyearBtn_cm;
	// 年份

	private Button selectBtn_jxchz,
			// 确认
			clearBtn_jxchz;// 清空

	private EditText sortTxt_jxchz,
			// 排序
			warenoTxt_jxchz, wareNameTxt,
			// 货号
			jxsTxt_jxchz,
			// 经销商
			typeTxt_jxchz, brandTxt_zb,
			// 品牌
			tv_color, tv_size, seasonTxt_cm,
			// 季节
			prodyearTxt_cm;
	// 年份

	private RadioButton desRbt_jxchz,
			// 降序
			aseRbt_jxchz;// 升序

	private RelativeLayout re_color, re_size;
	private String sortway;
	private String sortType;
	private String wareno;
	private Intent intent;
	/**
	 * Read from the "pagetag" extra. On confirm, 1 sends the result toward
	 * WareDistributionAddActivity and any other value toward WareDistributionModiActivity. A value
	 * of 0 also makes initView read accid, epname, position and the item from the intent.
	 */
	private int pagetag = 9;// 判断上个界面
	private int position;// 距离当前界面position值
	private String epname;
	private Wareouth wareouths;// 上个界面传过来的item值
	/**
	 * Replaced in onCreate by MainActivity.accid, and when pagetag is 0 by the "accid" extra. It
	 * is sent in the season request, in the item and dealer helper intents and in the query
	 * fragment.
	 */
	private String accid = "1";
	private String key;// 签名
	private String epid = "1"; // 公司id
	private int sortNumber;
	private SharedPreferences sp;
	private String colorid;
	private String colorName;
	private String sizeid;
	private String sizeName;
	private int index;
	private String brandname;
	private String brandid;
	private String wareid = null;
	private String typeid;
	private String typename;
	private String warename;
	private String buyeraccid;
	private String jxsname;
	private int tag = 1;
	private int titleNumber = 0;
	private int sortNumber2;
	/**
	 * 1 sends the item number as typed (wareno), and 2 sends the id picked in the item helper
	 * (wareid). Both confirm and clear reset it to 1.
	 */
	private int flag = 1;
	/**
	 * sortNumberhzfs keeps the last sort index confirmed with OK, and sortNumbertag becomes 1 once
	 * an index has been confirmed. Cancelling the sort dialog uses the two to put sortNumber back.
	 */
	private int sortNumberhzfs = 0;
	private int sortNumbertag = 0;
	/**
	 * Query mode sent as cxfs: 3 for all, and 0, 1 and 2 for the other three radio buttons.
	 * onCheckedChanged keeps it in step with the radio group.
	 */
	private int cxfs = 3;
	private String summarynmway;
	/**
	 * Options for the season dialog. It starts empty and is replaced only when the season request
	 * returns rows.
	 */
	ArrayList<String> seasonList = new ArrayList<String>();
	private String prodyear;// 年份
	/**
	 * Holds the last year picked, so the year dialog reopens on that year; month and day stay at
	 * today's.
	 */
	private Calendar calendar2 = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener dateListener3;
	// 自定义dialog
	private DatePickerDialog dialog4;
	private String seasonName;// 季节

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ware_dis_add_filter);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 禁止键盘弹出
		// 获取accid
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		Log.v("time1", epid);
		key = SingatureUtil.getSingature(epid);
		Log.v("mykey", key);
		Log.v("mykey2", key);
		Log.i("mykey3", key);
		// The season request runs off the UI thread and reads accid and key, which are set just
		// above; initView runs after it has started.
		new mTask().execute();
		initView();
		registerButtonList();
		registerBroadcast();
		datelistener3();
	}

	private void initView() {
		seasonBtn_cm = (ImageButton) findViewById(R.id.imgBtn_season_cm);
		prodyearBtn_cm = (ImageButton) findViewById(R.id.imgBtn_prodyear_cm);
		seasonTxt_cm = (EditText) findViewById(R.id.et_season_cm);
		prodyearTxt_cm = (EditText) findViewById(R.id.et_prodyear_cm);
		brandBtn_zb = (ImageButton) findViewById(R.id.imgBtn_brand_zb);
		brandTxt_zb = (EditText) findViewById(R.id.et_brand_zb);
		tv_color = (EditText) findViewById(R.id.tv_wareinmadd_color);// 颜色
		tv_size = (EditText) findViewById(R.id.tv_wareinmadd_size);// 尺码
		rdg = (RadioGroup) findViewById(R.id.rdg_filter);
		pagetag = getIntent().getIntExtra("pagetag", 9);
		jxsBtn_zb = (ImageButton) findViewById(R.id.imgBtn_jxs_jxchz);// 经销商
		re_color = (RelativeLayout) findViewById(R.id.re_color);
		re_size = (RelativeLayout) findViewById(R.id.re_size);
		jxsTxt_jxchz = (EditText) findViewById(R.id.et_jxs_jxchz);
		title_jxchz = (TextView) findViewById(R.id.tv_common_title_other);
		index = getIntent().getIntExtra("index", 0);
		title_jxchz.setText("筛选条件");
		wareNameTxt = (EditText) findViewById(R.id.warenameTxt_wc_m);// 货品名称

		sortTxt_jxchz = (EditText) findViewById(R.id.et_sort_jxchz);
		backBtn_jxchz = (ImageButton) findViewById(R.id.img_common_back_other);

		warenoBtn_jxchz = (ImageButton) findViewById(R.id.imgBtn_wareno_jxchz);
		typeBtn_jxchz = (ImageButton) findViewById(R.id.imgBtn_type_jxchz);
		sortBtn_jxchz = (ImageButton) findViewById(R.id.imgBtn_sort_jxchz);

		desRbt_jxchz = (RadioButton) findViewById(R.id.rbt_descending_jxchz);
		aseRbt_jxchz = (RadioButton) findViewById(R.id.rbt_accending_jxchz);
		selectBtn_jxchz = (Button) findViewById(R.id.Btn_select_rank_jxchz);
		clearBtn_jxchz = (Button) findViewById(R.id.Btn_clear_rank_jxchz);
		warenoTxt_jxchz = (EditText) findViewById(R.id.et_wareno_jxchz);
		typeTxt_jxchz = (EditText) findViewById(R.id.et_type_jxchz);

		// Restores the choices from the last confirm. Size and dealer are not stored, and the
		// stored sort index is not read back, so those start empty or at 0.
		sp = getSharedPreferences("KCJGFXWRAE", Context.MODE_PRIVATE);
		brandname = sp.getString("brandname", "");
		brandid = sp.getString("brandid", "");
		wareid = sp.getString("wareid", "");
		wareno = sp.getString("wareno", "");
		warename = sp.getString("warename", "");
		typename = sp.getString("typename", "");
		typeid = sp.getString("typeid", "");
		colorName = sp.getString("colorName", "");
		colorid = sp.getString("colorid", "");
		seasonName = sp.getString("seasonName", "");
		prodyear = sp.getString("prodyear", "");
		cxfs = sp.getInt("cxfs", 3);

		brandTxt_zb.setText(brandname);
		warenoTxt_jxchz.setText(wareno);
		wareNameTxt.setText(warename);
		typeTxt_jxchz.setText(typename);
		tv_color.setText(colorName);
		seasonTxt_cm.setText(seasonName);
		prodyearTxt_cm.setText(prodyear);
		// The listener is attached later in registerButtonList, so this check leaves the cxfs just
		// read unchanged. Any stored value other than 0, 1 or 2 selects all.
		if (cxfs == 0)
			rdg.check(R.id.rbt_filter_yifa);
		else if (cxfs == 1)
			rdg.check(R.id.rbt_filter_nofawork);
		else if (cxfs == 2)
			rdg.check(R.id.rbt_filter_nodingwork);
		else
			rdg.check(R.id.rbt_filter_all);

		// pagetag为0时读取上个界面传入的数据
		if (pagetag == 0) {
			Intent iit = getIntent();
			accid = iit.getStringExtra("accid");
			epname = iit.getStringExtra("epname");
			position = iit.getIntExtra("position", 0);
			wareouths = (Wareouth) iit.getSerializableExtra("wareouth");
		}
	}

	private void registerButtonList() {
		rdg.setOnCheckedChangeListener(this);
		seasonBtn_cm.setOnClickListener(new myClick());
		prodyearBtn_cm.setOnClickListener(new myClick());
		brandBtn_zb.setOnClickListener(new myClick());

		seasonTxt_cm.setOnClickListener(new myClick());
		prodyearTxt_cm.setOnClickListener(new myClick());
		brandTxt_zb.setOnClickListener(new myClick());

		sortTxt_jxchz.setOnClickListener(new myClick());
		jxsTxt_jxchz.setOnClickListener(new myClick());

		tv_color.setOnClickListener(new myClick());
		tv_size.setOnClickListener(new myClick());

		warenoTxt_jxchz.setOnClickListener(new myClick());
		typeTxt_jxchz.setOnClickListener(new myClick());

		jxsBtn_zb.setOnClickListener(new myClick());

		re_color.setOnClickListener(new myClick());
		re_size.setOnClickListener(new myClick());

		backBtn_jxchz.setOnClickListener(new myClick());
		warenoBtn_jxchz.setOnClickListener(new myClick());
		typeBtn_jxchz.setOnClickListener(new myClick());
		sortBtn_jxchz.setOnClickListener(new myClick());

		selectBtn_jxchz.setOnClickListener(new myClick());
		clearBtn_jxchz.setOnClickListener(new myClick());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, not the request code. A result of 1 is read as an item, 2
		// as a color and 3 as a size, whichever helper was started; any other code is ignored.
		switch (resultCode) {
		// 是从货号助手来的
		case 1:
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt_jxchz.setText(wareno);
			// Marks the item number as picked, so confirm sends wareid unless the text is edited
			// afterwards.
			flag = 2;
			break;
		// 从颜色助手跳过来
		case 2:
			Color color = (Color) data.getSerializableExtra("color");
			colorid = color.getColorId();
			colorName = color.getColorName();
			tv_color.setText(colorName);
			break;
		// 从尺码助手跳过来
		case 3:
			Size size = (Size) data.getSerializableExtra("size");
			sizeid = size.getSizeId();
			sizeName = size.getSizeName();
			tv_size.setText(sizeName);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the year listener once. It writes only the year, both to the year field and into
	 * calendar2.
	 */
	private void datelistener3() {
		dateListener3 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year,
								  int monthOfYear, int dayOfMonth) {
				prodyearTxt_cm.setText("" + year);
				calendar2.set(Calendar.YEAR, year);
			}
		};

	}

	/**
	 * Depth-first search of a view tree for the first DatePicker, recursing into child groups in
	 * order. Returns null for a null group or when no picker is found.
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

	// 注册广播
	public void registerBroadcast() {
		// 动态注册需要的BroadcastReceiver
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modimybuyName");
		filter.addAction("action_modiWareType");
		filter.addAction("action_modibrandName");
		// On API 33 and later the receiver is registered as not exported, so other apps'
		// broadcasts do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(MReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(MReceiver, filter);
		}

	}

	// 广播接收
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each action carries a serializable entity. Its id goes into the field that confirm
			// sends, and its name goes into the text field that confirm checks for emptiness.
			if (action.equals("action_modimybuyName")) {
				Log.v("mytime1", "asfdsgrh");
				Mybuy mybuy = (Mybuy) intent.getSerializableExtra("mybuy");// 获取用户实体类
				buyeraccid = mybuy.getAccid();
				Log.v("mytime1", buyeraccid);
				jxsname = mybuy.getCustname();
				Log.v("mytime1", jxsname);
				// 并且加载到界面上
				jxsTxt_jxchz.setText(jxsname);
			} else if (action.equals("action_modiWareType")) {
				Log.v("mytime1", "huohao");
				WareType waretype = (WareType) intent
						.getSerializableExtra("wareType");
				String fullname = intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typename = waretype.getTypeName();
				// The field shows the full type name from the extra, while typename keeps the
				// short name. Confirm only checks that the field is non-empty before sending
				// typeid.
				typeTxt_jxchz.setText(fullname);
			} else if (action.equals("action_modibrandName")) {

				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandid = brand.getBrandId();
				brandname = brand.getBrandName();
				brandTxt_zb.setText(brandname);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(MReceiver);
	}

	// 弹出提示
	private void Alert(final String str) {
		// Posts the toast to the UI thread, so it can be called from a background thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(WareDisAddFilterActivity.this, str,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	// 选择不同RadioButton
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Same mapping that initView uses to check a button from the stored cxfs. Unknown ids
		// leave cxfs unchanged.
		switch (checkedId) {
		case R.id.rbt_filter_all:
			cxfs = 3;
			break;
		case R.id.rbt_filter_yifa:
			cxfs = 0;
			break;
		case R.id.rbt_filter_nofawork:
			cxfs = 1;
			break;
		case R.id.rbt_filter_nodingwork:
			cxfs = 2;
			break;
		default:
			break;
		}
	}

	// 下载数据 网络异步线程
	class mTask extends AsyncTask<String, List<String>, ArrayList<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			// 加载失败时保留原列表，避免季节选择框拿到null
			if (result != null) {
				seasonList = result;
			}

		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			// For accid 5 this gives HOST + "action=seasonlist&accid=5" with key appended as it
			// is.
			String accidName = "&accid=" + accid;
			String cmd = "action=seasonlist";
			String url = Constants.HOST + cmd + accidName + key;// 必备条件
			URI uri = URI.create(url);
			String result = HttpUtils.get(uri);
			try {
				JSONObject jsonObject = new JSONObject(result);
				String total = jsonObject.getString("total");
				int count = Integer.parseInt(total);
				JSONArray rowsJsonArray = jsonObject.getJSONArray("rows");
				// A count of 0, a non-numeric total or any JSON error returns null, and
				// onPostExecute then keeps the current list. Rows are collected into a new list,
				// and that list is returned.
				if (count > 0) {
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0, j = rowsJsonArray.length(); i < j; i++) {
						JSONObject opJsonObject = rowsJsonArray
								.getJSONObject(i);
						String seasonName = opJsonObject
								.getString("SEASONNAME");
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

	/**
	 * One handler for every clickable view, dispatching on the view id. Helpers are started for a
	 * result, and dialogs write to their fields directly.
	 */
	private class myClick implements View.OnClickListener {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View v) {
			String url;
			switch (v.getId()) {
			// 跳转到选择品牌助手
			case R.id.imgBtn_brand_zb:
			case R.id.et_brand_zb:
				intent = new Intent();
				intent.setClass(WareDisAddFilterActivity.this,
						BrandHelpActivity.class);
				// onActivityResult ignores request codes. Brand, type and dealer values are taken
				// from MReceiver's broadcasts instead.
				WareDisAddFilterActivity.this.startActivityForResult(intent, 1);
				break;
			case R.id.img_common_back_other:
				// 判断当前选中的是哪个RadioButton
				if (aseRbt_jxchz.isChecked()) {
					sortType = "asc";
				} else if (desRbt_jxchz.isChecked()) {
					sortType = "desc";
				}
				// 获取排序方式
				sortway = sortTxt_jxchz.getText().toString().trim();

				intent = new Intent();
				sp = getSharedPreferences("KCJGFXWRAE", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Here the sort text is saved under SORTJXS2; confirm saves it under SORTJXS.
				editor.putInt("SORTLLL", sortNumber);
				editor.putString("SORTJXS2", sortway);
				editor.putString("ORDER", sortType);
				editor.commit();
				finish();
				break;
			// 跳转到选择货号助手
			case R.id.imgBtn_wareno_jxchz: {
				// Passes the typed text to the item helper. This local shadows the wareno field,
				// which still holds the last picked number.
				String wareno = warenoTxt_jxchz.getText().toString();
				intent = new Intent();
				intent.putExtra("accid", accid);
				intent.putExtra("wareno", wareno);
				intent.setClass(WareDisAddFilterActivity.this,
						WarecodeHelpActivity.class);
				WareDisAddFilterActivity.this
						.startActivityForResult(intent, 1);
				break;
			}
			// 跳转到选择类型助手
			case R.id.imgBtn_type_jxchz:
			case R.id.et_type_jxchz:
				intent = new Intent();
				intent.setClass(WareDisAddFilterActivity.this,
						WareTypeHelpActivity.class);
				WareDisAddFilterActivity.this.startActivityForResult(intent, 1);
				break;
			case R.id.re_color:
			case R.id.tv_wareinmadd_color:
				Intent it1 = new Intent(WareDisAddFilterActivity.this,
						JyfxColorHelpActivity.class);
				// Request code 0 differs from the other helpers' codes, but only the result code
				// is read.
				startActivityForResult(it1, 0);
				break;
			case R.id.re_size:
			case R.id.tv_wareinmadd_size:
				Intent it2 = new Intent(WareDisAddFilterActivity.this,
						JyfxSizeHelpActivity.class);
				startActivityForResult(it2, 0);
				break;
			case R.id.imgBtn_season_cm:// 季节
				final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
						WareDisAddFilterActivity.this,
						android.R.layout.select_dialog_singlechoice, seasonList);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WareDisAddFilterActivity.this);
				// -1 shows no preselected season. seasonList is still empty if the request has not
				// finished or returned no rows.
				builder.setSingleChoiceItems(seasonAdapter, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								// Only a provisional pick: the field changes on OK, and confirm
								// rereads the field, so a cancelled pick is never sent.
								seasonName = seasonAdapter.getItem(item)
										.toString();
								Log.v("msg", "seasonName" + seasonName);
							}
						});
				builder.setCancelable(false);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								seasonTxt_cm.setText(seasonName);
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.cancel();
									}
								});
				builder.create().show();

				break;
			case R.id.et_prodyear_cm:
			case R.id.imgBtn_prodyear_cm:

				// Only the year is wanted, and the listener writes just the year. The hiding below
				// finds the month and day columns by the platform's ids; a column whose id is
				// absent stays.
				dialog4 = new DatePickerDialog(WareDisAddFilterActivity.this,
						dateListener3, calendar2.get(Calendar.YEAR),
						calendar2.get(Calendar.MONTH),
						calendar2.get(Calendar.DAY_OF_MONTH));
				dialog4.show();
				DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow()
						.getDecorView());
				if (dp != null) {
					View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
					if (month != null) month.setVisibility(View.GONE);
				}

				DatePicker dp2 = findDatePicker((ViewGroup) dialog4.getWindow()
						.getDecorView());
				if (dp2 != null) {
					View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					if (day != null) day.setVisibility(View.GONE);
				}
				break;

			case R.id.Btn_select_rank_jxchz:
				// 获取颜色
				colorName = tv_color.getText().toString();
				// 获取尺码
				sizeName = tv_size.getText().toString();
				// 获取经销商
				jxsname = jxsTxt_jxchz.getText().toString().trim();
				// 获取排序方式
				sortway = sortTxt_jxchz.getText().toString().trim();
				// 获取货号
				if (flag == 2 && !warenoTxt_jxchz.getText().toString().trim().equals(wareno)) flag = 1;
				// Just before this line, a flag of 2 falls back to 1 if the field no longer equals
				// the picked number held in the wareno field. From here on, the local wareno is
				// the typed text. Example: pick A1, edit it to A12, and the query sends wareno=A12
				// instead of A1's wareid.
				String wareno = warenoTxt_jxchz.getText().toString().trim();
				warename = wareNameTxt.getText().toString();
				brandname = brandTxt_zb.getText().toString().trim();
				typename = typeTxt_jxchz.getText().toString().trim();
				seasonName = seasonTxt_cm.getText().toString().trim();
				prodyear = prodyearTxt_cm.getText().toString().trim();
				// Example: accid 5, typed item number A1 and mode 3 give
				// "&accid=5&wareno=A1&cxfs=3". Typed values are URL-encoded.
				url = "&accid=" + accid;
				Log.v("lk", url);
				// 手动输入的货号按wareno查询，从货号助手选择的按wareid查询
				if (!wareno.equals("")) {
					// flag 1 sends the encoded text, and flag 2 sends the id from the item helper.
					if (flag == 1) {
						url += "&wareno=" + Uri.encode(wareno);
					} else if (flag == 2) {
						url += "&wareid=" + wareid;
					}
				}
				// Ids are appended unencoded, and only when the matching name field is non-empty.
				// Each id comes from the last pick or the restored preferences, so an emptied name
				// drops its id even though the id field itself is not cleared.
				if (!brandname.equals("")) {
					url += "&brandid=" + brandid;
				}
				// 货品名称
				if (!warename.equals("")) {
					url += "&warename=" + Uri.encode(warename);
				}

				// cxfs is the only condition that is always sent.
				url += "&cxfs=" + cxfs;

				if (!typename.equals("")) {
					url += "&typeid=" + typeid;
				}
				if (!colorName.equals("")) {
					url += "&colorid=" + colorid;
				}
				if (!sizeName.equals("")) {
					url += "&sizeid=" + sizeid;
				}
				if (!jxsname.equals("")) {
					url += "&buyeraccid=" + buyeraccid;
				}

				// 季节
				if (!seasonName.equals("")) {
					url += "&seasonname=" + Uri.encode(seasonName);
				}

				// 年份
				if (!prodyear.equals("")) {
					url += "&prodyear=" + prodyear;
				}

				url = url.trim();// 去掉首尾空格
				Toast.makeText(getApplicationContext(), url, 20000);
				intent = new Intent();
				intent.putExtra("title", titleNumber);
				// The modify route also forwards wareouths, position, accid and epname, which
				// initView fills only when pagetag is 0.
				if (pagetag == 1) {
					intent.setClass(WareDisAddFilterActivity.this,
							WareDistributionAddActivity.class);
				} else {
					intent.setClass(WareDisAddFilterActivity.this,
							WareDistributionModiActivity.class);
					intent.putExtra("wareouth", wareouths);
					intent.putExtra("position", position);
					intent.putExtra("accid", accid);
					intent.putExtra("epname", epname);
				}
				// stat carries the fragment built above; tag, sortid and order travel with it.
				intent.putExtra("stat", url);
				intent.putExtra("tag", tag);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);
				intent.putExtra("flattag", "bb");
				intent.putExtra("value", index);
				// Saves the choices for the next open. wareno here is the trimmed text, and each
				// id is stored beside its name.
				sp = getSharedPreferences("KCJGFXWRAE", Context.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putInt("SORTLLL", sortNumber);
				et.putString("SORTJXS", sortway);
				et.putString("ORDER", sortType);
				et.putString("brandname", brandname);
				et.putString("brandid", brandid);
				et.putString("wareid", wareid);
				et.putString("wareno", wareno);
				et.putString("warename", warename);
				et.putString("typename", typename);
				et.putString("typeid", typeid);
				et.putString("colorName", colorName);
				et.putString("colorid", colorid);
				et.putString("seasonName", seasonName);// 季节
				et.putString("prodyear", prodyear);// 年份

				et.putInt("cxfs", cxfs);

				et.commit();

				// setResult hands this intent to the caller's onActivityResult with code 12; the
				// class set on the intent is not started from here.
				WareDisAddFilterActivity.this.setResult(12, intent);
				tag++;
				flag = 1;
				finish();
				break;
			// 排序
			case R.id.et_sort_jxchz:
			case R.id.imgBtn_sort_jxchz:
				// 弹出AlertDialog
				final String[] sortArray = {"经销商", "进货", "销售", "结存"};
				// 绑定字符串数据
				final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
						WareDisAddFilterActivity.this,
						android.R.layout.select_dialog_singlechoice, sortArray);
				AlertDialog.Builder builder3 = new AlertDialog.Builder(
						WareDisAddFilterActivity.this);
				// Preselects the last confirmed index. That index is 0 on each open, because
				// sortNumber is not restored.
				builder3.setSingleChoiceItems(sortAdapter, sortNumber,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								// A tap only stages sortway and sortNumber2; sortNumber changes on
								// OK.
								sortway = sortAdapter.getItem(item).toString();
								sortNumber2 = item;
							}
						});
				builder3.setCancelable(false);
				builder3.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								// OK commits the staged index to sortNumber and sortNumberhzfs and
								// shows the name. Example: tapping 销售 and then OK gives sortNumber
								// 2 and the field 销售.
								sortNumbertag = 1;
								sortNumber = sortNumber2;
								sortNumberhzfs = sortNumber;
								sortTxt_jxchz.setText(sortway);
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// Cancel restores the last confirmed index. Because taps
										// never touch sortNumber, it ends unchanged. sortway may
										// still hold the cancelled pick, but both back and confirm
										// reread the field.
										if (sortNumbertag == 1) {
											sortNumber = sortNumberhzfs;
										}
										dialog.cancel();
									}
								});
				builder3.create().show();
				break;
			case R.id.et_jxs_jxchz:
			case R.id.imgBtn_jxs_jxchz:
				intent = new Intent();
				intent.putExtra("accid", accid);
				intent.setClass(WareDisAddFilterActivity.this,
						MyBuyHelpActivity.class);
				WareDisAddFilterActivity.this
						.startActivityForResult(intent, 1);
				break;
			// 清空
			case R.id.Btn_clear_rank_jxchz:
				// Empties the fields and resets the sort to its first option and index 0. The id
				// fields are left as they are, but confirm skips them because their names are now
				// empty.
				tv_color.setText("");
				tv_size.setText("");
				warenoTxt_jxchz.setText("");
				jxsTxt_jxchz.setText("");
				typeTxt_jxchz.setText("");
				sortTxt_jxchz.setText("经销商");
				brandTxt_zb.setText("");
				sortNumber = 0;
				seasonTxt_cm.setText("");
				prodyearTxt_cm.setText("");
				wareNameTxt.setText("");

				// Removes every key in this preferences file, including the sort values saved by
				// back and confirm.
				sp.edit().clear().commit();
				aseRbt_jxchz.setChecked(true);
				// check fires onCheckedChanged when the selection changes, which sets cxfs to 3.
				// If all was already checked, cxfs is already 3.
				rdg.check(R.id.rbt_filter_all);
				flag = 1;
				break;
			}
		}
	}
}
