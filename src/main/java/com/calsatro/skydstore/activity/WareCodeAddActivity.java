/*
 * Collects the fields of a new ware item and sends them to the server as one "addwarecode"
 * request, with an optional picture. On start, DefaultInfoTask posts "getwareinfo" once to fill
 * the default color, the default size group, sizeList and seasonList, which the pickers read
 * later. Type, brand and color choices come back from helper screens as broadcasts to
 * mRefreshReceiver; size group, scanned code, picture, area and provider come back through
 * onActivityResult, keyed by result code. The save click copies every input into fields that
 * AddWareTask then reads on a background thread. After a successful add, AddWareTask broadcasts
 * "action_addWare" with a WareCode, and the "ColorChoose" preferences are cleared on start, on
 * back and after a clearing save.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.ImageFactory;
import com.calsatro.skydstore.utils.ImageTools;
import com.calsatro.skydstore.utils.LengthFilter;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.NumberUtil;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FilterEdit;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WareCodeAddActivity extends BaseActivity {

	private EditText wareNoTxt, wareNameTxt, unitTxt, seasonNameTxt, prodNoTxt,
			gbcodeTxt;
	private TextView typeNameTxt, brandNameTxt, prodYearTxt, tv_area,
			sizeGroupTxt, colorNameTxt, providTxt, tv_huowei, tv_retdate;
	/**
	 * Snapshot of the form taken by the save click and read by AddWareTask off the UI thread;
	 * typeId, brandId, provid, areaid and colorId come from pickers or defaults rather than from
	 * text fields.
	 */
	private String colorName, sizeGroup, unit, seasonName, typeId, typeName,
			brandId, brandName, provid, wareNo, wareName, areaid, locale,
			prodYear, prodNo, enterSale, retailSale, sale1, sale2, sale3,
			sale4, sale5, noused, colorId, retdatestr;

	/**
	 * downEnable stays null until the checkbox is toggled, and is then passed unchanged into the
	 * broadcast WareCode.
	 */
	private String gbbar, downEnable;
	/**
	 * Copied from MainActivity in onCreate; initView reads its character at index 11 and its digit
	 * at index 3.
	 */
	private String qxpublic;
	private String model;
	/**
	 * Read from the "TAG" extra with default 1; when it is 1 the save button is relabelled and the
	 * screen finishes after a successful add.
	 */
	private int TAG;
	/**
	 * Set to 1 or 0 from cb_tjtag on each save and reset to 0 after a successful add.
	 */
	private int tjtag;
	private EditText et_model;

	private Button saveBtn;

	private DatePickerDialog dateDialog, dateDialog2;
	private DatePickerDialog.OnDateSetListener dateListener, dateListener1;

	private ImageButton seasonImgBtn, backBtn, unitImgBtn, ibtn_scan;
	/**
	 * currentItem is the unit checked when the unit dialog opens (-1 checks none); oldIndex holds
	 * the tapped item until OK commits it.
	 */
	private int currentItem = -1;
	private int oldIndex;
	/**
	 * Starts with the server default color, is replaced wholesale by the color helper's broadcast,
	 * is pruned by clearNoSelbj before saving, and its ids are sent as "colorlist".
	 */
	private List<Color> colorList = new ArrayList<Color>();// 颜色集合
	private Set<String> mSizeList;
	/**
	 * Each entry maps "groupno" and "sizelist"; filled only by DefaultInfoTask, so it stays empty
	 * if loading defaults failed.
	 */
	private ArrayList<Map<String, String>> sizeList = new ArrayList<Map<String, String>>();
	private ArrayList<String> seasonList = new ArrayList<String>();

	private Intent intent;

	/**
	 * seasonIndex is the committed choice shown as checked when the dialog reopens; seasonIndex2
	 * holds the tap until OK. groupIndex and groupIndex2 follow the same pattern for size groups.
	 */
	private int seasonIndex = -1, seasonIndex2;
	private int groupIndex = -1, groupIndex2;
	/**
	 * Loading dialog created lazily by showProgressBar and shared by all three tasks, each of
	 * which dismisses it in onPostExecute.
	 */
	private Dialog dialog;

	/**
	 * calendar keeps the last production year so the year picker reopens on it; calendar2 keeps
	 * the full return date for its picker.
	 */
	private Calendar calendar = Calendar.getInstance(), calendar2 = Calendar
			.getInstance();

	private ImageView iv_warepic;
	private CheckBox cb_tjtag, cb_save_state;
	private SharedPreferences sp;
	private boolean isSaveSate;
	/**
	 * The preview bitmap is shrunk by this factor on each side, e.g. a 4000x3000 photo is shown at
	 * 800x600.
	 */
	private final static int SCALE = 5;// 照片缩放比例
	/**
	 * Picture chosen through result code 12; null means no picture is sent, and it is reset to
	 * null after a successful add.
	 */
	private Uri uri2;
	/**
	 * True when the server generates the ware number; this skips both the empty-number check and
	 * the existence check.
	 */
	private boolean isAutoProduceBarcode;
	private FilterEdit enterSaleTxt;
	private CheckBox downEnabledBox;
	private FilterEdit retailSaleTxt, sale1Txt, sale2Txt, sale3Txt, sale4Txt,
			sale5Txt;
	private ContentResolver resolcer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warecode_add);
		// 默认禁止弹出键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Clears color choices left in "ColorChoose" by an earlier session before the color helper
		// can read them.
		SharedPreferences colorSharedPreferences = getSharedPreferences(
				"ColorChoose", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = colorSharedPreferences.edit();
		editor.clear().commit();
		qxpublic = MainActivity.qxpublic;
		// Defaults to 1 when the launching intent has no "TAG" extra.
		TAG = getIntent().getIntExtra("TAG", 1);
		initView();
		datelistener();
		registerMreceiver();
		// Started after initView, because its onPostExecute writes into the views that initView
		// looks up.
		new DefaultInfoTask().execute();
	}

	private void initView() {
		wareNoTxt = (EditText) findViewById(R.id.warenoTxt_wc_a);
		wareNameTxt = (EditText) findViewById(R.id.warenameTxt_wc_a);
		wareNameTxt.addTextChangedListener(mTextWatcher);
		unitTxt = (EditText) findViewById(R.id.measureTxt_wc_a);
		typeNameTxt = (TextView) findViewById(R.id.wareTypeTxt_wc_a);
		brandNameTxt = (TextView) findViewById(R.id.brandTxt_wc_a);
		seasonNameTxt = (EditText) findViewById(R.id.seasonNameTxt_wc_a);
		prodYearTxt = (TextView) findViewById(R.id.prodyearTxt_wc_a);
		gbcodeTxt = (EditText) findViewById(R.id.gbcode_wc_a);
		providTxt = (TextView) findViewById(R.id.providTxt_wc_a);

		// Production year starts as the current four-digit year.
		prodYearTxt.setText(getTime());
		prodNoTxt = (EditText) findViewById(R.id.prodnoTxt_wc_a);
		sizeGroupTxt = (TextView) findViewById(R.id.sizegroupNo_wc_a);
		colorNameTxt = (TextView) findViewById(R.id.colorTxt_wc_a);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.enterly);
		tv_huowei = (TextView) findViewById(R.id.tv_huowei);
		iv_warepic = (ImageView) findViewById(R.id.iv_warecode_add_pic);
		cb_tjtag = (CheckBox) findViewById(R.id.cb_tjtag);
		cb_save_state = (CheckBox) findViewById(R.id.cb_save_state);
		et_model = (EditText) findViewById(R.id.et_model);
		ibtn_scan = (ImageButton) findViewById(R.id.ibtn_scan);
		tv_area = (TextView) findViewById(R.id.tv_warecode_area);
		tv_retdate = (TextView) findViewById(R.id.tv_retdatestr);

		// "INPUT_STATE" remembers whether cb_save_state was checked; it is written back only after
		// a successful add.
		sp = getSharedPreferences("INPUT_STATE", MODE_PRIVATE);
		isSaveSate = sp.getBoolean("isSaveSate", false);
		cb_save_state.setChecked(isSaveSate);

		// Caps the model field through LengthFilter with a limit of 20.
		InputFilter[] inputFilters = { new LengthFilter(20) };
		et_model.setFilters(inputFilters);

		// qxpublic needs at least 12 characters here; a '1' at index 11 disables the ware number
		// field so that the server assigns the number.
		if (qxpublic != null) {
			if (qxpublic.charAt(11) == '1') {// 生成条码
				wareNoTxt.setEnabled(false);
				wareNoTxt.setHint("添加成功后自动生成货号");
				isAutoProduceBarcode = true;
			}
		}

		// 判断当前用户是否有设置价格组的权限，无则影藏出入库引用价
		String allow_price = String
				.valueOf(MainActivity.rolepublic.charAt(0));
		if ("0".equals(allow_price)) {
			rl.setVisibility(View.GONE);
		}
		enterSaleTxt = (FilterEdit) findViewById(R.id.entersaleTxt_wc_a);
		retailSaleTxt = (FilterEdit) findViewById(R.id.retailsaleTxt_wc_a);
		sale1Txt = (FilterEdit) findViewById(R.id.sale1Txt_wc_a);
		sale2Txt = (FilterEdit) findViewById(R.id.sale2Txt_wc_a);
		sale3Txt = (FilterEdit) findViewById(R.id.sale3Txt_wc_a);
		sale4Txt = (FilterEdit) findViewById(R.id.sale4Txt_wc_a);
		sale5Txt = (FilterEdit) findViewById(R.id.sale5Txt_wc_a);
		// 限制金额、价格最大长度
		enterSaleTxt.setMaxLength(7);
		retailSaleTxt.setMaxLength(7);
		sale1Txt.setMaxLength(7);
		sale2Txt.setMaxLength(7);
		sale3Txt.setMaxLength(7);
		sale4Txt.setMaxLength(7);
		sale5Txt.setMaxLength(7);
		if (qxpublic != null) {
			// 设置货品设置价格的精度
			int length = Integer.parseInt(qxpublic.substring(3, 4));
			enterSaleTxt.setDecimals(length);
			retailSaleTxt.setDecimals(length);
			sale1Txt.setDecimals(length);
			sale2Txt.setDecimals(length);
			sale3Txt.setDecimals(length);
			sale4Txt.setDecimals(length);
			sale5Txt.setDecimals(length);
		}
		
		downEnabledBox = (CheckBox) findViewById(R.id.downEnableBox_wc_a);
		backBtn = (ImageButton) findViewById(R.id.backBtn_wc_a);
		unitImgBtn = (ImageButton) findViewById(R.id.measureimgBtn_wc_a);
		seasonImgBtn = (ImageButton) findViewById(R.id.seasonimgBtn_wc_a);
		saveBtn = (Button) findViewById(R.id.saveBtn_wc_a);
		if (TAG == 1) {
			saveBtn.setText("保存");
		}
		// Maps the checkbox to "1" or "0" only when it changes, so an untouched box leaves
		// downEnable null.
		downEnabledBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							downEnable = "1";
						} else {
							downEnable = "0";
						}
					}
				});

		// All of these views share onClick, which chooses a branch by comparing view ids.
		saveBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		typeNameTxt.setOnClickListener(this);
		brandNameTxt.setOnClickListener(this);
		colorNameTxt.setOnClickListener(this);
		sizeGroupTxt.setOnClickListener(this);
		unitImgBtn.setOnClickListener(this);
		seasonImgBtn.setOnClickListener(this);
		prodYearTxt.setOnClickListener(this);
		providTxt.setOnClickListener(this);
		iv_warepic.setOnClickListener(this);
		ibtn_scan.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		tv_retdate.setOnClickListener(this);

		// When the ware number loses focus and the server is not generating numbers, any non-empty
		// value is checked with WarenoExistTask.
		wareNoTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String warecode = null;
				if (hasFocus) {// 获得焦点时
					warecode = wareNoTxt.getText().toString();
				} else {
					if (!isAutoProduceBarcode) {
						String newCode = wareNoTxt.getText().toString();
						if (!TextUtils.isEmpty(newCode) && !newCode.equals(warecode)) {
							new WarenoExistTask().execute(newCode);
						}
					}
				}
			}
		});
	}

	// 限制商品名称长度
	private TextWatcher mTextWatcher = new TextWatcher() {
		// Cursor range captured before trimming, moved back one position for each deleted
		// character.
		private int editStart, editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = wareNameTxt.getSelectionStart();
			editEnd = wareNameTxt.getSelectionEnd();
			wareNameTxt.removeTextChangedListener(mTextWatcher);
			while (calculateLength(s.toString()) > 15) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			wareNameTxt.setSelection(editStart);
			wareNameTxt.addTextChangedListener(mTextWatcher);
		}
	};

	// 重写物理按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			deleteInfo();// 删除颜色
			onBackPressed();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 计算字符串长度
	private long calculateLength(CharSequence c) {
		double len = 0;
		int tmp;
		for (int i = 0; i < c.length(); i++) {
			tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);

	}

	// 动态注册广播
	private void registerMreceiver() {
		// Listens for the type, brand and color selections that the helper screens broadcast back;
		// onDestroy unregisters the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modiWareType");
		registerReceiver(mRefreshReceiver, filter);

		filter.addAction("action_modibrandName");
		registerReceiver(mRefreshReceiver, filter);

		filter.addAction("action_modiColorHelp");// 颜色
		registerReceiver(mRefreshReceiver, filter);
	}

	/**
	 * Called from doInBackground, so the dialog work is posted to the UI thread; the dialog is
	 * created once and re-shown only when hidden.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(WareCodeAddActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {// 如果dialog没显示
						dialog.show();
					}
				}
			}
		});
	}

	// 定义一个广播接收器，刷新商品资料界面
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action carries one Serializable extra from a helper screen, and the matching id
			// field is updated so that the save sends it.
			String action = intent.getAction();
			// Type
			if (action.equals("action_modiWareType")) {
				WareType wareType = (WareType) intent
						.getSerializableExtra("wareType");
				typeId = wareType.getTypeId();
				// With NoType 0 (the default) the type's name also overwrites the ware name; any
				// other value updates only the type text.
				int notype = intent.getIntExtra("NoType", 0);
				if (notype == 0) {
					typeNameTxt.setText(wareType.getFullname().toString());
					wareNameTxt.setText(wareType.getTypeName().toString());
				} else {
					typeNameTxt.setText(wareType.getFullname().toString());
				}
				// brand
			} else if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");

				brandId = brand.getBrandId();
				brandNameTxt.setText(brand.getBrandName().toString());

				// 颜色
			} else if (action.equals("action_modiColorHelp")) {
				ArrayList<Color> colordate = new ArrayList<Color>();
				// The helper's list replaces colorList, unselected entries included; clearNoSelbj
				// removes those at save time.
				colorList = (ArrayList<Color>) intent
						.getSerializableExtra("colorlist");
				for (Color color : colorList) {
					if (color.getSelbj() == 1) {
						colordate.add(color);
					}
				}
				StringBuilder name = new StringBuilder();
				// With no selected color the text is cleared, which makes the save click stop at
				// its color check.
				if (colordate.size() == 0) {
					colorNameTxt.setText("");
					return;
				} else {
					// At most four names are shown, joined by commas; with six selected the text
					// reads "A,B,C,D...". deleteCharAt drops the trailing comma.
					if (colordate.size() > 4) {
						for (int i = 0; i < 4; i++) {
							name.append(colordate.get(i).getColorName() + ",");
						}
						name.deleteCharAt(name.length() - 1);
						colorNameTxt.setText(name + "...");
					} else {
						for (int i = 0; i < colordate.size(); i++) {
							name.append(colordate.get(i).getColorName() + ",");
						}
						name.deleteCharAt(name.length() - 1);
						colorNameTxt.setText(name);
					}
				}
			}

		}
	};

	// ...从二维码接口回调..

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode, so the code each helper screen returns picks
		// the branch: 5 size group, RESULT_OK scanner, 12 picture, 24 area, 32 provider.
		switch (resultCode) {
		case 5:

			mSizeList = (Set<String>) data.getSerializableExtra("PARAM");
			sizeGroup = data.getStringExtra("GROUPNO");
			sizeGroupTxt.setText(sizeGroup);
			break;
		case Activity.RESULT_OK:// 扫描条码返回
			String code = data.getStringExtra("code");
			wareNoTxt.setText(code);
			break;

		case 12:// 选取本地照片回调
			if (data == null)
				return;
			// The picture screen returns the image Uri in the "output" extra; only a downscaled
			// copy is displayed, and getPicBase64String reads the Uri again at save time.
			uri2 = (Uri) data.getParcelableExtra("output");
			Log.v("uri", "uri=" + uri2);
			iv_warepic.setImageDrawable(null);
			if (uri2 != null) {
				resolcer = getContentResolver();
				try {
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolcer,
							uri2);// 获得图片
					if (photo != null) {
						photo = ImageTools.zoomBitmap(photo,
								photo.getWidth() / SCALE,
								photo.getHeight() / SCALE);
						iv_warepic.setImageBitmap(photo);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 24:// 拿返回的区域
			areaid = data.getStringExtra("areaid");
			String areaname = data.getStringExtra("areaname");
			tv_area.setText(areaname);
			break;
		case 32:
			// 拿供货商
			Provide pro = (Provide) data.getSerializableExtra("provide");
			provid = pro.getProvid();
			providTxt.setText(pro.getProvname());
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		// Helper screens started without a result report back through mRefreshReceiver broadcasts.
		if (v.getId() == typeNameTxt.getId()) {
			intent = new Intent();
			intent.putExtra("FLAG", 1);// 将1传
			intent.setClass(WareCodeAddActivity.this, WareTypeHelpActivity.class);
			startActivity(intent);
		} else if (v.getId() == prodYearTxt.getId()) {
			// The picker opens on the last chosen year; dateListener keeps only the year.
			dateDialog = new DatePickerDialog(
					WareCodeAddActivity.this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();

			DatePicker dpd = findDatePicker((ViewGroup) dateDialog.getWindow()
					.getDecorView());
			// Only the year is kept by dateListener, so the month and day spinners inside the
			// picker, found by the platform's ids, are hidden to leave a single column.
			if (dpd != null) {
				// Month
				View month = dpd.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}
			DatePicker dpd2 = findDatePicker((ViewGroup) dateDialog.getWindow()
					.getDecorView());
			if (dpd2 != null) {
				View day = dpd.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}

		}
		// 供货商
		else if (v.getId() == providTxt.getId()) {
			// The provider helper opens in dialog mode with TAG 3 and answers with result code 32.
			Intent intent = new Intent(this, ProvideHelpActivity.class);
			intent.putExtra("TAG", 3);
			intent.putExtra("isVisible", true);// true 表示是弹框界面
			startActivityForResult(intent, 1);
		} else if (v.getId() == unitImgBtn.getId()) {
			// A tap only sets unit and oldIndex, and OK copies them to unitTxt and currentItem.
			// The save click rereads unit from unitTxt, so a tap that was cancelled never reaches
			// the request.
			final String units[] = getResources().getStringArray(
					R.array.wareunits);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					WareCodeAddActivity.this);
			builder.setSingleChoiceItems(units, currentItem,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							unit = units[item].toString();
							oldIndex = item;
						}
					});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							unitTxt.setText(unit);
							currentItem = oldIndex;
						}
					}).setNegativeButton("取消", null);
			AlertDialog ad = builder.create();
			ad.show();
			// *** 品牌 ***
		} else if (v.getId() == brandNameTxt.getId()) {
			intent = new Intent();
			intent.setClass(WareCodeAddActivity.this, BrandHelpActivity.class);
			intent.putExtra("isVisible", true);
			startActivity(intent);
			// ***季节 ***
		} else if (v.getId() == seasonImgBtn.getId()) {
			// Lists the season names loaded by DefaultInfoTask; as with units, only OK writes
			// seasonNameTxt, which the save click rereads.
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
					WareCodeAddActivity.this,
					android.R.layout.select_dialog_singlechoice, seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					WareCodeAddActivity.this);
			builder.setSingleChoiceItems(seasonAdapter, seasonIndex,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							seasonName = seasonAdapter.getItem(item).toString();
							seasonIndex2 = item;
						}
					});
			builder.setCancelable(false).setNegativeButton("取消", null);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							seasonNameTxt.setText(seasonName);
							seasonIndex = seasonIndex2;
						}
					});
			AlertDialog ad = builder.create();
			ad.show();
			// 尺码组
		} else if (v.getId() == sizeGroupTxt.getId()) {
			// Size groups come only from the defaults request, so an empty list means none exist
			// or loading failed.
			if (null == sizeList || 0 == sizeList.size()) {
				Toast.makeText(WareCodeAddActivity.this, "尺码组为空,请先添加",
						Toast.LENGTH_SHORT).show();
			} else {
				final List<String> helpList = new ArrayList<String>();
				for (int i = 0; i < sizeList.size(); i++) {
					// Each row shows the group number and its sizes on two lines; a tap takes the
					// group number from the same index in sizeList.
					String str = sizeList.get(i).get("groupno") + "\r\n"
							+ sizeList.get(i).get("sizelist");
					helpList.add(str);
				}
				final ArrayAdapter<String> sizeadapter = new ArrayAdapter<String>(
						WareCodeAddActivity.this,
						android.R.layout.select_dialog_singlechoice, helpList);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WareCodeAddActivity.this);
				builder.setSingleChoiceItems(sizeadapter, groupIndex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								sizeGroup = sizeList.get(item).get("groupno");
								groupIndex2 = item;
							}
						});
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								sizeGroupTxt.setText(sizeGroup);
								groupIndex = groupIndex2;
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog ad = builder.create();
				ad.show();
			}
			// 颜色
		} else if (v.getId() == colorNameTxt.getId()) {
			intent = new Intent();
			intent.setClass(WareCodeAddActivity.this,
					ColorChooseHelpActivity.class);
			// The current colorList is passed so the helper can show the existing selection; the
			// result returns through the "action_modiColorHelp" broadcast.
			intent.putExtra("LIST", (Serializable) colorList);
			startActivity(intent);

		}

		// vv保存添加的货品信息，并且上传到服务器vv
		else if (v.getId() == saveBtn.getId()) {
			// Steps run in order: prune unselected colors, copy every input into fields, default
			// empty prices to "0", validate, then start AddWareTask. Spaces are stripped from
			// number, name, production number, location and barcode, e.g. " AB 12 " becomes
			// "AB12".
			clearNoSelbj();// 移除未选中的颜色
			// 保存数据
			wareNo = wareNoTxt.getText().toString().trim().replace(" ", "");
			wareName = wareNameTxt.getText().toString().trim().replace(" ", "");
			typeName = typeNameTxt.getText().toString();
			unit = unitTxt.getText().toString();
			brandName = brandNameTxt.getText().toString();
			seasonName = seasonNameTxt.getText().toString();
			prodYear = prodYearTxt.getText().toString().trim();
			prodNo = prodNoTxt.getText().toString().trim().replace(" ", "");
			sizeGroup = sizeGroupTxt.getText().toString();
			enterSale = enterSaleTxt.getText().toString();
			locale = tv_huowei.getText().toString().trim().replace(" ", "");
			gbbar = gbcodeTxt.getText().toString().trim().replace(" ", "");
			model = et_model.getText().toString();
			retdatestr = tv_retdate.getText().toString();
			retailSale = retailSaleTxt.getText().toString();
			sale1 = sale1Txt.getText().toString();
			sale2 = sale2Txt.getText().toString();
			sale3 = sale3Txt.getText().toString();
			sale4 = sale4Txt.getText().toString();
			sale5 = sale5Txt.getText().toString();
			if (TextUtils.isEmpty(enterSale)) {
				enterSale = "0";
			}
			if (TextUtils.isEmpty(retailSale)) {
				retailSale = "0";
			}
			if (TextUtils.isEmpty(sale1)) {
				sale1 = "0";
			}
			if (TextUtils.isEmpty(sale2)) {
				sale2 = "0";
			}
			if (TextUtils.isEmpty(sale3)) {
				sale3 = "0";
			}
			if (TextUtils.isEmpty(sale4)) {
				sale4 = "0";
			}
			if (TextUtils.isEmpty(sale5)) {
				sale5 = "0";
			}

			// 判空处理
			if (!isAutoProduceBarcode && TextUtils.isEmpty(wareNo)) {
				Toast.makeText(WareCodeAddActivity.this, "货号不能为空",
						Toast.LENGTH_SHORT).show();
				wareNoTxt.setFocusable(true);
				wareNoTxt.setFocusableInTouchMode(true);
				wareNoTxt.requestFocus();
				return;// 货号不能为空
			}
			// A blank type or brand text sends id "0" even if an id was picked earlier.
			if (TextUtils.isEmpty(typeName)) {
				typeId = "0";
			}
			if (TextUtils.isEmpty(brandName)) {
				brandId = "0";
			}
			// The color check looks at the displayed text, not at colorList.
			if (TextUtils.isEmpty(colorNameTxt.getText().toString())) {
				Toast.makeText(WareCodeAddActivity.this, "颜色不能为空",
						Toast.LENGTH_SHORT).show();
				return;// 颜色不能为空
			}

			if (cb_tjtag.isChecked()) {
				tjtag = 1;// 推荐
			} else
				tjtag = 0;// 未推荐

			new AddWareTask().execute();

			// 返回箭头
		} else if (v.getId() == backBtn.getId()) {
			onBackPressed();
			//选择商品图片
		} else if (v.getId() == iv_warepic.getId()) {
			// The picture screen answers with result code 12; the scanner answers with RESULT_OK;
			// the area helper answers with result code 24.
			Intent it3 = new Intent(this, SelectPicActivity.class);
			it3.putExtra("isCollocation", true);
			startActivityForResult(it3, 0);
			//扫描条形码
		} else if (v.getId() == ibtn_scan.getId()) {
			intent = new Intent();
			intent.setClass(WareCodeAddActivity.this, CaptureActivity.class);
			startActivityForResult(intent, 1);
			//选择货位
		} else if (v.getId() == tv_area.getId()) {
			intent = new Intent(this, AreaHelpActivity.class);
			startActivityForResult(intent, 1);
		} else if (v.getId() == tv_retdate.getId()) {
			// The return date picker opens on the last chosen date in calendar2.
			dateDialog2 = new DatePickerDialog(WareCodeAddActivity.this,
					dateListener1, calendar2.get(Calendar.YEAR),
					calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			dateDialog2.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes first, then clears the stored color choices so the next visit starts empty.
		super.onBackPressed();
		SharedPreferences pre = getSharedPreferences("ColorChoose",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.clear().commit();
	}

	/**
	 * 将图片转化为字符串
	 * 
	 * @return
	 */
	public String getPicBase64String() {
		// Returns null when no picture was chosen or when reading it fails; AddWareTask treats
		// null with a chosen Uri as a read failure. The thumbnail from ImageFactory is built with
		// the value 750, and Base64.DEFAULT wraps lines, so the newlines are removed to send one
		// continuous string.
		String base64str = null;
		if (uri2 == null) {
			return base64str;
		}
		if (resolcer == null) {
			resolcer = getContentResolver();
		}
		
		try {
			base64str = Base64.encodeToString(ImageFactory.getThumbnail(uri2,
					750, resolcer), Base64.DEFAULT);
			base64str = base64str.trim().replace(" ", "");
			base64str = base64str.replaceAll("\n", "");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return base64str;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in registerMreceiver.
		unregisterReceiver(mRefreshReceiver);// 取消注册广播接收者
	}

	// ...隐藏虚拟键盘...
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result;
		// On a touch-down, when isShouldHideInput reports true, the keyboard is hidden and focus
		// moves to the ware name. If the ware number had focus, this fires its focus listener and
		// thus the existence check.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					wareNameTxt.setFocusable(true);
					wareNameTxt.setFocusableInTouchMode(true);
					wareNameTxt.requestFocus();
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other events go to the window first and fall back to the activity only when the window
		// does not consume them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		result = super.dispatchTouchEvent(ev);
		return result;
	}

	// 日期获取(初始化年份)
	public String getTime() {
		String time;
		// Formats the current time as a four-digit year in the default locale.
		SimpleDateFormat fomate = new SimpleDateFormat("yyyy");
		Date date = new Date(System.currentTimeMillis());
		time = fomate.format(date);
		return time;
	}

	// 对话框 日期 Listener
	private void datelistener() {
		// Only the year is kept, both on screen and in calendar for the next opening.
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// 把年份展示出来
				prodYearTxt.setText(year + "");
				calendar.set(Calendar.YEAR, year);
			}
		};
		dateListener1 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// The picker's month is zero-based, so it is shifted by one, and month and day are
				// padded to two digits; month 2, day 5 gives "-03-05".
				tv_retdate.setText(year + "-"
						+ (mounth + 1 > 9 ? mounth + 1 : "0" + (mounth + 1))
						+ "-" + (day > 9 ? day : "0" + day));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}

	// 查找对话框中的DatePicker
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search that returns the first DatePicker in the view tree, or null when
		// there is none.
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
	 * 检查货号是否已存在
	 */
	public class WarenoExistTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject json = new JSONObject();
				json.put("flyang", "20150107");
				json.put("wareno", params[0]);
				String jsonStr = HttpUtils.doPost("warenoexists", json, 0);
				json = new JSONObject(jsonStr);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareCodeAddActivity.this, "", "", syserror);
						}
					});
				} else {
					int result = json.getInt("result");
					final String msg = json.getString("msg");
					if (result == 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(
										getApplicationContext(), msg,
										Toast.LENGTH_SHORT);
								// 显示的位置
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								wareNoTxt.setFocusable(true);
								wareNoTxt.setFocusableInTouchMode(true);
								wareNoTxt.requestFocus();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	// 异步获取DefaultInfoTask信息
	private class DefaultInfoTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismisses the shared loading dialog whatever the outcome; the views are filled only
			// when doInBackground returned "success".
			if (dialog != null) {
				if (dialog.isShowing()) {// 弹出框弹出，则手动关闭
					dialog.dismiss();
				}
			}
			if (null != result) {
				// UI初始化弹框默认信息(只远程获取了一次数据)
				sizeGroupTxt.setText(sizeGroup);
				colorNameTxt.setText(colorName);
				// Preselects the default group in the size dialog, or -1 when it is not in
				// sizeList.
				groupIndex = getGroupIndex(sizeGroup);// 尺码组默认显示：
			}
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject json = new JSONObject();
				json.put("flyang", "20150107");
				// Posts "getwareinfo" with fs 1. A positive "msg" means defaults exist, and the
				// color, size group, size groups and seasons are read. Zero or less, or a
				// "syserror" reply, returns null and leaves the form unfilled.
				json.put("fs", 1);
				String jsonStr = HttpUtils.doPost("getwareinfo", json, 0);
				json = new JSONObject(jsonStr);
				if (!json.has("syserror")) {// 没有错误
					int msg = json.getInt("msg");
					if (msg > 0) {// 获取到默认值
						colorId = json.getString("COLORID");
						colorName = json.getString("COLORNAME");
						// 颜色默认值添加到colorList集合中
						if (!TextUtils.isEmpty(colorId)) {
							Color color = new Color(1, colorId, colorName);
							color.setUsedbj("0.00");
							colorList.add(color);// 将有默认值的保存到集合中
						}
						sizeGroup = json.getString("SIZEGROUPNO");
						final JSONArray sizeArray = json
								.getJSONArray("sizegrouplist");
						final JSONArray seasonArray = json
								.getJSONArray("seasonlist");
						// 封装成List
						for (int i = 0; i < sizeArray.length(); i++) {
							JSONObject obj = sizeArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							String sizegroup = obj.getString("GROUPNO");
							String sizelist = obj.getString("SIZELIST");
							map.put("groupno", sizegroup);
							map.put("sizelist", sizelist);
							sizeList.add(map);
						}
						// 保存季节
						for (int i = 0; i < seasonArray.length(); i++) {
							JSONObject obj = seasonArray.getJSONObject(i);
							String seasonName = obj.getString("seasonname");
							seasonList.add(seasonName);
						}
						return "success";
					} else {
						return null;
					}
				} else {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog
									.showPromptDialog(WareCodeAddActivity.this, "", "", syserror);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a non-JSON reply, is reported as a network problem.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	//// 获取sizeGroup中对应的索引
	private int getGroupIndex(String str) {
		// Linear search by "groupno": with groups A and B, "B" gives 1. An empty name or no match
		// gives -1.
		if (!TextUtils.isEmpty(str)) {
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < sizeList.size(); i++) {
				map = sizeList.get(i);
				if (str.equals(map.get("groupno"))) {
					return i;
				}
			}
		} else {
			return -1;
		}
		return -1;
	}

	// *** 清除未被使用的数据 ***
	private void clearNoSelbj() {
		// Filters a copy and then refills the same colorList object, so the list is never modified
		// while it is being iterated. Each removal takes the first entry that indexOf matches.
		List<Color> list = new ArrayList<Color>();
		list.addAll(colorList);
		if (colorList == null || 0 == colorList.size()) {
			return;
		}
		for (int i = 0; i < colorList.size(); i++) {
			Color c = colorList.get(i);
			if (c.getSelbj() == 0) {
				list.remove(list.indexOf(c));// 集合list删除过不用的元素
			}
		}
		colorList.clear();// 删除旧的集合colorList
		colorList.addAll(list);// 将新的集合list添加进去
	}

	// *** 删除颜色重置 ***//返回时重置
	private void deleteInfo() {
		// *** 颜色重置 ****
		SharedPreferences pre = getSharedPreferences("ColorChoose",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.clear();
		editor.commit();
	}

	// 自定义WareCodeDatePickerDialog，在onDateChanged方法中实现切换年份效果
	class CustomerDatePickerDialog extends DatePickerDialog {
		public CustomerDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			dateDialog.setTitle(year + "年");
		}
	}

	// 添加货品异步任务
	private class AddWareTask extends AsyncTask<String, List<String>, String> {
		/**
		 * Server image name of the added ware, copied into the broadcast WareCode.
		 */
		private String imagename;

		// 方法执行完后关闭Dialog
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		// 添加货品
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject json = new JSONObject();
				json.put("flyang", "20150107");
				if (!TextUtils.isEmpty(wareNo)) {
					json.put("wareno", wareNo);
				}
				// The picture is encoded before anything is sent; a chosen but unreadable picture
				// cancels the whole add with a toast.
				String mcbinarydata = getPicBase64String();
				if (uri2 != null && mcbinarydata == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WareCodeAddActivity.this, "图片读取失败，请重新选择",
									Toast.LENGTH_SHORT).show();
						}
					});
					return null;
				}
				// These fields are sent even when empty or null; the fields below are added only
				// when they are non-empty.
				json.put("warename", wareName);
				json.put("units", unit);
				json.put("brandid", brandId);
				json.put("seasonname", seasonName);
				json.put("typeid", typeId);
				json.put("prodyear", prodYear);
				json.put("sizegroupno", sizeGroup);
				json.put("entersale", enterSale);
				json.put("retailsale", retailSale);
				json.put("sale1", sale1);
				json.put("sale2", sale2);
				json.put("sale3", sale3);
				json.put("sale4", sale4);
				json.put("sale5", sale5);
				json.put("provid", provid);
				json.put("tjtag", tjtag + "");
				if (!TextUtils.isEmpty(gbbar)) {
					json.put("gbbar", gbbar);
				}
				if (!TextUtils.isEmpty(prodNo)) {
					json.put("prodno", prodNo);
				}
				if (!TextUtils.isEmpty(locale)) {
					json.put("locale", locale);
				}

				if (!TextUtils.isEmpty(model)) {
					json.put("model", model);
				}
				if (!TextUtils.isEmpty(areaid)) {
					json.put("areaid", areaid);
				}
				if (!TextUtils.isEmpty(retdatestr)) {
					json.put("retdatestr", retdatestr);
				}

				// Only color ids are sent, one object per entry left in colorList after
				// clearNoSelbj.
				JSONArray jsonArray = new JSONArray();
				for (int j = 0; j < colorList.size(); j++) {
					JSONObject obj = new JSONObject();
					String colorid = colorList.get(j).getColorId();
					obj.put("colorid", colorid);
					jsonArray.put(obj);
				}
				json.put("colorlist", jsonArray);

				String jsonStr = HttpUtils.doPost2("addwarecode", json, 1,
						mcbinarydata, 0);
				json = new JSONObject(jsonStr);
				// Looks for "syserror" anywhere in the reply text, so a message that merely
				// contains the word also takes this branch.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareCodeAddActivity.this, "", "", syserror);
						}
					});
				} else {
					int result = json.getInt("result");
					final String msg = json.getString("msg");
					if (result == 1) {
						// Captured before posting the UI reset, because that runnable can null
						// typeId and brandId before the WareCode below is built.
						final String addedTypeId = typeId, addedBrandId = brandId;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 清除原有的照片
								iv_warepic.setImageDrawable(null);
								iv_warepic.setBackgroundResource(0);
								// 恢复默认添加图片
								iv_warepic
										.setImageDrawable(ContextCompat.getDrawable(
												WareCodeAddActivity.this,
												R.drawable.icon_picadd_default));
								
								if (!isAutoProduceBarcode) {
									// With user-typed numbers, the next number is prefilled from
									// wareNo through NumberUtil.format and focused for quick
									// entry.
									wareNoTxt.setText("" + NumberUtil.format(wareNo));
									wareNoTxt.setFocusable(true);
									wareNoTxt.setFocusableInTouchMode(true);
									wareNoTxt.requestFocus();
								}
								// --清空--
								cb_tjtag.setChecked(false);
								tjtag = 0;
								uri2 = null;
								// When checked, the flag is stored as true and the whole form is
								// cleared, colors and stored color choices included; when
								// unchecked, the flag is stored as false and the values stay for
								// the next entry.
								if (cb_save_state.isChecked()) {
									sp.edit().putBoolean("isSaveSate", true).commit();
									typeNameTxt.setText(null);
									wareNameTxt.setText(null);
									unitTxt.setText(null);
									et_model.setText(null);
									providTxt.setText(null);
									brandNameTxt.setText(null);// 清空品牌Txt
									seasonNameTxt.setText(null);// 清空季节Txt
									colorNameTxt.setText(null);// 颜色；
									sizeGroupTxt.setText(null);// 尺码组；
									prodYearTxt.setText(getTime());// 重置为当前年份
									prodNoTxt.setText(null);
									gbcodeTxt.setText(null);
									tv_huowei.setText(null);
									enterSaleTxt.setText(null);
									retailSaleTxt.setText(null);

									sale1Txt.setText(null);
									sale2Txt.setText(null);
									sale3Txt.setText(null);
									sale4Txt.setText(null);
									sale5Txt.setText(null);
									tv_retdate.setText(null);

									// 值--置为null
									typeId = brandId = provid = null;
									// 清空
									colorList.clear();
									// 清空本地保存的颜色
									SharedPreferences sp = getSharedPreferences(
											"ColorChoose", Context.MODE_PRIVATE);
									sp.edit().clear().commit();
								} else {
									sp.edit().putBoolean("isSaveSate", false).commit();
								}
								Toast.makeText(WareCodeAddActivity.this, "添加成功",
										Toast.LENGTH_SHORT).show();
							}
						});
						// Uses the number and image name assigned by the server; an empty ware
						// name falls back to that number.
						wareNo = json.getString("WARENO");
						imagename = json.getString("IMAGENAME0");
						intent = new Intent();
						intent.setAction("action_addWare");
						noused = "0";// 0,不禁用
						if (TextUtils.isEmpty(wareName)) {
							wareName = wareNo;
						}
						WareCode wareCode = new WareCode(msg, wareNo, wareName,
								unit, addedTypeId, typeName, addedBrandId, brandName,
								seasonName, prodYear, prodNo, sizeGroup,
								enterSale, retailSale, sale1, sale2, sale3,
								sale4, sale5, downEnable, noused);
						wareCode.setImgName(imagename);
						intent.putExtra("wareCode", wareCode);
						// Listeners of "action_addWare" receive the new item; with TAG 1 the
						// screen then closes.
						sendBroadcast(intent);

						if (TAG == 1) {
							finish();
						}
						return msg;
					} else {
						// Any result other than 1 shows the server's message and leaves the form
						// as it is.
						final String s = msg;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WareCodeAddActivity.this, s,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Parsing errors and request failures both end here with the network toast;
				// onPostExecute still dismisses the loading dialog.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

}
