/*
 * Implements a form screen for creating a ware record and posting it through HttpUtils. onCreate
 * clears the "ColorChoose" preferences, binds the views, applies permission flags read from
 * MainActivity strings, registers a receiver for type, brand and color picks sent by helper
 * screens, and runs DefaultInfoTask to load the default color, size group, size group list and
 * season list. Dialogs and result-returning screens (size, photo, scan, supplier) write into the
 * activity's fields. Save copies every input into those same fields and runs addWareTask, which
 * posts JSON with an optional Base64 photo, returns a WareCode as the result and finishes. All
 * three AsyncTasks share the dialog field, which showProgressBar sets and their onPostExecute
 * dismisses.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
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
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.NumberUtil;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FilterEdit;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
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

/**
 * Registers itself as the click listener of every tappable view, so onClick tells the sources
 * apart by view id.
 */
public class WareCodeHelpAddActivity extends BaseActivity {
	private TextView tv_huowei;
	private EditText wareNoTxt;
	private EditText wareNameTxt;
	private TextView typeNameTxt;
	private TextView brandNameTxt;
	private TextView colorNameTxt;
	private TextView sizeGroupTxt;
	private FilterEdit enterSaleTxt;
	private FilterEdit retailSaleTxt;
	private EditText unitTxt;
	private EditText seasonNameTxt;// 季节
	private TextView prodYearTxt;// 日期
	private TextView providTxt;// 供应商
	private EditText gbcodeTxt;// 国标码
	private EditText prodNoTxt;// 产品编码
	private FilterEdit sale1Txt;
	private FilterEdit sale2Txt;
	private FilterEdit sale3Txt;
	private FilterEdit sale4Txt;
	private FilterEdit sale5Txt;
	private CheckBox downEnabledBox;
	private ImageButton backBtn;
	private ImageButton unitImgBtn;
	private ImageButton seasonImgBtn;
	private ImageButton ibtn_scan;
	private String typeId;
	private String brandId;
	private String brandName;
	private String colorId;
	private String colorName;
	/**
	 * Colors as last returned by the color chooser, each carrying a selbj mark; only entries with
	 * selbj 1 are displayed, clearNoSelbj drops the rest before saving, and the remaining ids
	 * become the request's colorlist.
	 */
	private List<Color> colorList = new ArrayList<Color>();
	private String sizeGroup;
	private String enterSale;
	private String retailSale;
	private String unit;
	private String seasonName;
	private String prodYear;// 日期
	private String provid;// 供应商
	private String prodNo;
	private String sale1;
	private String sale2;
	private String sale3;
	private String sale4;
	private String sale5;
	private String downEnable;
	private String noused;
	private int groupIndex2;
	private String wareNo;
	private String wareName;
	/**
	 * Read from the launching intent's "TAG" extra with default 1; the value 1 only sets the save
	 * button text.
	 */
	private int TAG;
	/**
	 * Copied from MainActivity.qxpublic in initView: character 11 equal to '1' switches on
	 * automatic ware numbers, and the digit at position 3 sets how many decimals the price fields
	 * accept.
	 */
	private String qxpublic;// 权限字段
	private ImageView iv_warepic;
	private Button saveBtn;
	private String typeName;
	private ContentResolver resolcer;
	private Uri uri2;
	private Intent intent;
	/**
	 * currentItem, seasonIndex and groupIndex start at -1, so the single-choice dialogs open with
	 * nothing checked; they only change when OK is pressed, which keeps the previous choice after
	 * a cancel.
	 */
	private int currentItem = -1;
	private int seasonIndex = -1;
	private int groupIndex = -1;
	private CheckBox cb_tjtag;
	private String locale;
	private Dialog dialog;
	private Calendar calendar = Calendar.getInstance();
	/**
	 * 1 when the same-price checkbox is ticked at save time, otherwise 0; sent as "tjtag".
	 */
	private int tjtag;// 是否同价同款
	/**
	 * Each map has the keys "groupno" and "sizelist"; DefaultInfoTask fills it, and the size
	 * dialog and getGroupIndex read it.
	 */
	private ArrayList<Map<String, String>> sizeList = new ArrayList<Map<String, String>>();// 尺码列表
	private ArrayList<String> seasonList = new ArrayList<String>();// 季节名称列表
	private Set<String> mSizeList;
	/**
	 * Passed as BitmapFactory inSampleSize, so the preview decodes at a fraction of the photo's
	 * width and height, not at full size.
	 */
	private static final int SCALE = 5;// 照片缩小比例
	private int seasonIndex2;
	/**
	 * Becomes true when the qxpublic permission allows it; the ware number field is then disabled
	 * and not required, and the number is taken from the "WARENO" field of the save response.
	 */
	private boolean isAutoProduceBarcode = false;
	private int oldIndex;
	private DatePickerDialog dateDialog;
	/** 创建一个日历引用DateDialog所使用 */
	private DatePickerDialog.OnDateSetListener dateListener;

	/**
	 * The views must be bound before registerMreceiver, because the receiver writes into them.
	 * DefaultInfoTask runs last, since its onPostExecute fills sizeGroupTxt and colorNameTxt.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warecode_help_add);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		datelistener();
		registerMreceiver();
		new DefaultInfoTask().execute();
	}

	/**
	 * Binds views, applies permission rules, sets price limits and attaches listeners. Clearing
	 * the "ColorChoose" preferences first keeps an earlier session's color choices from showing
	 * up.
	 */
	private void initView() {
		// 消除默认值，避免出现上一次的颜色尺码信息
		SharedPreferences sp = this.getSharedPreferences("ColorChoose", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
		qxpublic = MainActivity.qxpublic;
		TAG = this.getIntent().getIntExtra("TAG", 1);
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
		prodNoTxt = (EditText) findViewById(R.id.prodnoTxt_wc_a);
		sizeGroupTxt = (TextView) findViewById(R.id.sizegroupNo_wc_a);
		colorNameTxt = (TextView) findViewById(R.id.colorTxt_wc_a);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.enterly);
		tv_huowei = (TextView) findViewById(R.id.tv_huowei);

		iv_warepic = (ImageView) findViewById(R.id.iv_warecode_add_pic);
		cb_tjtag = (CheckBox) findViewById(R.id.cb_tjtag);
		ibtn_scan = (ImageButton) findViewById(R.id.ibtn_scan);
		// 获取日期的时间
		String date = getTime();
		prodYearTxt.setText(date);
		// 以下是权限判断
		if (qxpublic != null && qxpublic.charAt(11) == '1') {
			wareNoTxt.setEnabled(false);
			wareNoTxt.setHint("添加成功后自动生成货号");
			isAutoProduceBarcode = true;
		}
		// Character 0 of MainActivity.rolepublic decides price visibility: "0" hides the layout
		// R.id.enterly, which holds the entry price field.
		String allow_price = String.valueOf(MainActivity.rolepublic.charAt(0));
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
		// 控制价格长度
		enterSaleTxt.setMaxLength(7);
		retailSaleTxt.setMaxLength(7);
		sale1Txt.setMaxLength(7);
		sale2Txt.setMaxLength(7);
		sale3Txt.setMaxLength(7);
		sale4Txt.setMaxLength(7);
		sale5Txt.setMaxLength(7);
		if (qxpublic != null) {
			// Parses the single character at index 3 as the allowed decimal count, e.g. "2" lets
			// prices like 12.50 be typed; a non-digit there makes parseInt throw.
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
		saveBtn.setOnClickListener(this);
		// downEnable stays null until the box is first toggled, and null is then what reaches the
		// WareCode built on success.
		downEnabledBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					downEnable = "1";
				} else {
					downEnable = "0";
				}
			}
		});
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
		// When the ware number field loses focus with non-empty text, WarenoExistTask checks that
		// number and shows the server's message if it already exists.
		wareNoTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				String OriginWareNo = null;
				if (hasFocus) {// 获取焦点时
					OriginWareNo = wareNoTxt.getText().toString();
				} else {// 失去焦点
					String currentWareNo = wareNoTxt.getText().toString();
					if (!TextUtils.isEmpty(currentWareNo) && !currentWareNo.equals(OriginWareNo)) {
						new WarenoExistTask().execute(currentWareNo);

					}
				}

			}
		});
	}

	@Override
	// 监听返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			deleteInfo();
			onBackPressed();
			return true;
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	// 限制货品名称编辑框字符输入长度的监听器
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			editStart = wareNameTxt.getSelectionStart();
			editEnd = wareNameTxt.getSelectionEnd();

			wareNameTxt.removeTextChangedListener(mTextWatcher);

			// Deletes the character just before the cursor until the name fits, so the newest
			// input is lost first. With the cursor at 0 it deletes from the end. Example: 15
			// Chinese characters count 15; typing a 16th at the end gives 16, so that character is
			// removed and the cursor steps back one.
			while (calculateLength(s.toString()) > 15) {
				if (editStart <= 0) {
					editStart = s.length();
					editEnd = s.length();
				}
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			wareNameTxt.setSelection(editStart);

			wareNameTxt.addTextChangedListener(mTextWatcher);
		}
	};

	/**
	 * 计算字数，一个汉字=两个英文字母 一个中文标点=两个英文标点 注意：该函数的不适用于对单个字符进行计算，因为单个字符四舍五入后都是1
	 */

	private long calculateLength(CharSequence c) {
		double len = 0;

		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);

			if (tmp > 0 && tmp < 127) {

				len += 0.5;

			} else {

				len++;

			}

		}

		return Math.round(len);

	}

	/**
	 * Listens for the three actions sent by the type, brand and color helper screens; the receiver
	 * is unregistered in onDestroy.
	 */
	private void registerMreceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modiWareType");
		registerReceiver(mRefreshReceiver, filter);
		filter.addAction("action_modibrandName");
		registerReceiver(mRefreshReceiver, filter);
		filter.addAction("action_modiColorHelp");
		registerReceiver(mRefreshReceiver, filter);

	}

	/**
	 * Answers from helper screens that were opened with startActivity arrive here as broadcasts,
	 * not through onActivityResult.
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_modiWareType")) {
				WareType ware = (WareType) intent.getSerializableExtra("wareType");
				typeId = ware.getTypeId();
				// A "NoType" extra of 0 also copies the type name into the ware name field and the
				// wareName field; any other value only updates the type label.
				int notype = intent.getIntExtra("NoType", 0);
				if (notype == 0) {
					typeNameTxt.setText(ware.getFullname().toString());
					wareNameTxt.setText(ware.getTypeName().toString());
					wareName = ware.getTypeName().toString();
				} else {
					typeNameTxt.setText(ware.getFullname().toString());
				}
			} else if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandId = brand.getBrandId();
				brandNameTxt.setText(brand.getBrandName().toString());
			} else if (action.equals("action_modiColorHelp")) {
				// Keeps only the colors with selbj 1 for display. More than 4 shows the first four
				// plus "...", e.g. A to F gives "A,B,C,D...". Otherwise all names are joined, e.g.
				// "A,B,C". deleteCharAt removes the trailing comma.
				ArrayList<Color> colordate = new ArrayList<Color>();
				colorList = (ArrayList<Color>) intent.getSerializableExtra("colorlist");
				for (Color color : colorList) {
					if (color.getSelbj() == 1) {
						colordate.add(color);
					}
				}
				StringBuilder name = new StringBuilder();
				if (colordate.size() == 0) {
					colorNameTxt.setText("");
				} else if (colordate.size() > 4) {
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
	};

	/**
	 * Called from doInBackground, so the dialog is created on the UI thread. The instance is
	 * stored in dialog, where the task's onPostExecute finds it to dismiss it.
	 */
	private void showProgressBar() {
		WareCodeHelpAddActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(WareCodeHelpAddActivity.this);
				dialog.show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (resultCode) {
		case 5:
			// Result 5 supplies the chosen size set and group number; only the group number is
			// shown and later sent.
			mSizeList = (Set<String>) intent.getSerializableExtra("PARAM");
			sizeGroup = intent.getStringExtra("GROUPNO");
			sizeGroupTxt.setText(sizeGroup);
			break;
		case 12:
			// Only the photo branch checks for a null intent; the other branches read extras
			// directly.
			if (intent == null) {
				return;
			}

			iv_warepic.setImageDrawable(null);
			// uri2 is kept after the preview so getPicBase64String can later re-read the image
			// from it for upload.
			uri2 = intent.getParcelableExtra("output");
			Log.v("uri", "uri=" + uri2);
			if (uri2 != null) {
				resolcer = getContentResolver();
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = SCALE;
					InputStream in = resolcer.openInputStream(uri2);
					Bitmap photo = BitmapFactory.decodeStream(in, null, options);
					if (in != null) {
						in.close();
					}
					if (photo != null) {
						// The preview is decoded with SCALE as the sample size, so the full image
						// is never loaded; the upload goes through getPicBase64String instead.
						iv_warepic.setImageBitmap(photo);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			break;
		case RESULT_OK:
			// 处理扫描结果（在界面上显示）
			String code = intent.getStringExtra("code");
			wareNoTxt.setText(code);
			break;
		case 32:
			// The supplier list returns a Provide whose id is sent as "provid" and whose name is
			// displayed.
			Provide pro = (Provide) intent.getSerializableExtra("provide");
			provid = pro.getProvid();
			providTxt.setText(pro.getProvname());
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == typeNameTxt.getId()) {
			intent = new Intent();
			intent.putExtra("FLAG", 1);
			intent.setClass(WareCodeHelpAddActivity.this, WareTypeHelpActivity.class);
			startActivity(intent);

		} else if (v.getId() == prodYearTxt.getId()) {
			// Opens the picker at the date held in calendar, which onDateSet updates, so reopening
			// starts at the last chosen year.
			dateDialog = new DatePickerDialog(WareCodeHelpAddActivity.this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();
			// 隐藏日期选择器中年份以外的选择列
			DatePicker dp = findDatePicker((ViewGroup) dateDialog.getWindow().getDecorView());
			if (dp != null) {
				View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}
			DatePicker dp2 = findDatePicker((ViewGroup) dateDialog.getWindow().getDecorView());
			if (dp2 != null) {
				View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}

		} else if (v.getId() == providTxt.getId()) { // 跳转供应商
			// Uses request code 1; the chosen supplier comes back under result code 32.
			Intent intent = new Intent(this, ProvideHelpActivity.class);
			intent.putExtra("TAG", 3);
			intent.putExtra("isVisible", true);
			startActivityForResult(intent, 1);
		} else if (v.getId() == unitImgBtn.getId()) {
			String units[] = getResources().getStringArray(R.array.wareunits);
			AlertDialog.Builder builder = new AlertDialog.Builder(WareCodeHelpAddActivity.this);
			// A tap only records the pick in unit and oldIndex. OK writes the text and commits the
			// index. Save later re-reads unit from unitTxt, so a pick followed by cancel is not
			// sent.
			builder.setSingleChoiceItems(units, currentItem, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					unit = units[item].toString();
					oldIndex = item;

				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					unitTxt.setText(unit);
					currentItem = oldIndex;
				}
			}).setNegativeButton("取消", null);
			AlertDialog alert = builder.create();
			alert.show();

		} else if (v.getId() == brandNameTxt.getId()) {
			intent = new Intent();
			intent.setClass(WareCodeHelpAddActivity.this, BrandHelpActivity.class);
			intent.putExtra("isVisible", true);
			startActivity(intent);

		} else if (v.getId() == seasonImgBtn.getId()) {

			// Rows come from seasonList, which DefaultInfoTask fills. The dialog is not
			// cancelable, so only the two buttons close it, and only OK writes seasonNameTxt and
			// commits seasonIndex.
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(seasonAdapter, seasonIndex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					seasonName = seasonAdapter.getItem(item).toString();
					seasonIndex2 = item;
				}
			});
			builder.setCancelable(false);
			builder.setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					seasonNameTxt.setText(seasonName);
					seasonIndex = seasonIndex2;
				}
			});
			builder.create().show();
		} else if (v.getId() == sizeGroupTxt.getId()) {
			// With no size groups loaded, e.g. after DefaultInfoTask failed, the dialog is not
			// opened.
			if (sizeList == null || sizeList.size() == 0) {
				Toast.makeText(this, "尺码组为空,请先添加", Toast.LENGTH_SHORT).show();
				return;
			}
			List<String> helpList = new ArrayList<String>();
			for (int i = 0; i < sizeList.size(); i++) {
				// Each row shows the group number and its sizes on two lines; the index tapped
				// maps straight back to the same sizeList entry.
				String str = sizeList.get(i).get("groupno") + "\r\n" + sizeList.get(i).get("sizelist");
				helpList.add(str);
			}
			final ArrayAdapter<String> sizeadapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, helpList);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setSingleChoiceItems(sizeadapter, groupIndex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					sizeGroup = sizeList.get(item).get("groupno");
					groupIndex2 = item;

				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					sizeGroupTxt.setText(sizeGroup);
					groupIndex = groupIndex2;
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();

		} else if (v.getId() == colorNameTxt.getId()) {
			intent = new Intent();
			intent.setClass(WareCodeHelpAddActivity.this, ColorChooseHelpActivity.class);
			// Passes the current colorList so the chooser starts from the colors already picked.
			intent.putExtra("LIST", (Serializable) colorList);
			startActivity(intent);
		} else if (v.getId() == saveBtn.getId()) {
			// Drops unselected colors before anything else, so addWareTask sends only chosen color
			// ids.
			clearNoSelbj();
			wareNo = wareNoTxt.getText().toString();
			wareName = wareNameTxt.getText().toString();
			typeName = typeNameTxt.getText().toString();
			sizeGroup = sizeGroupTxt.getText().toString();
			enterSale = enterSaleTxt.getText().toString();
			retailSale = retailSaleTxt.getText().toString();
			sale4 = sale4Txt.getText().toString();
			unit = unitTxt.getText().toString();
			prodYear = prodYearTxt.getText().toString();
			prodNo = prodNoTxt.getText().toString();
			sale1 = sale1Txt.getText().toString();
			sale2 = sale2Txt.getText().toString();
			sale3 = sale3Txt.getText().toString();
			sale5 = sale5Txt.getText().toString();

			// Blank entry, retail and sale4 prices become "0" here; sale1 to sale3 and sale5 get
			// the same default when the request is built.
			if (TextUtils.isEmpty(enterSale)) {
				enterSale = "0";
			}
			if (TextUtils.isEmpty(retailSale)) {
				retailSale = "0";
			}
			if (TextUtils.isEmpty(sale4)) {
				sale4 = "0";
			}
			// A ware number is required only when it is not generated automatically; the field is
			// then made focusable and focused so the user can type it.
			if (!isAutoProduceBarcode && TextUtils.isEmpty(wareNo)) {
				Toast.makeText(this, "货号不能为空", Toast.LENGTH_LONG).show();
				wareNoTxt.setFocusable(true);
				wareNoTxt.setFocusableInTouchMode(true);
				wareNoTxt.requestFocus();
				return;
			}

			// An empty type label sends typeId "0", whatever typeId held before.
			if (TextUtils.isEmpty(typeName)) {
				typeId = "0";
			}

			String colorName = colorNameTxt.getText().toString();
			// At least one color must be shown; the label is empty when no color has selbj 1.
			if (TextUtils.isEmpty(colorName)) {
				Toast.makeText(this, "颜色不能为空", Toast.LENGTH_LONG).show();
				return;
			}

			if (cb_tjtag.isChecked()) {
				tjtag = 1;
			} else {
				tjtag = 0;
			}
			new addWareTask().execute();
		} else if (v.getId() == backBtn.getId()) {
			// 消除默认值，避免出现上一次的颜色尺码信息
			SharedPreferences sp = this.getSharedPreferences("ColorChoose", Context.MODE_PRIVATE);
			sp.edit().clear().commit();
			onBackPressed();
		} else if (v.getId() == iv_warepic.getId()) {
			// Uses request code 0; the picture comes back under result code 12 with its Uri in
			// "output".
			Intent it3 = new Intent(this, SelectPicActivity.class);
			it3.putExtra("isCollocation", true);
			startActivityForResult(it3, 0);
		} else if (v.getId() == ibtn_scan.getId()) {
			// 打开扫描界面扫描条形码或二维码
			intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Returns null when no photo was picked. Otherwise it passes uri2 and 750 to
	 * ImageFactory.getThumbnail and Base64-encodes the bytes, and it also returns null if reading
	 * fails. Base64.DEFAULT breaks its output into lines, so spaces and line feeds are stripped to
	 * get one continuous string.
	 */
	public String getPicBase64String() {
		String base64String;
		if (uri2 == null) {
			base64String = null;
		} else {
			// resolcer is set only when a photo result arrived, so it is fetched here if still
			// missing.
			if (resolcer == null) {
				resolcer = getContentResolver();

			}

			try {
				base64String = Base64.encodeToString(ImageFactory.getThumbnail(uri2, 750, resolcer), Base64.DEFAULT);
				base64String = base64String.trim().replace(" ", "").replaceAll("\n", "");

			} catch (FileNotFoundException e) {
				base64String = null;
				e.printStackTrace();
			} catch (IOException e) {
				base64String = null;
				e.printStackTrace();
			}
		}
		return base64String;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshReceiver);

	}

	/**
	 * On a touch-down that isShouldHideInput accepts for the focused view, hides the soft keyboard
	 * and moves focus to the name field. Other touch events are offered to the window first and
	 * passed to the superclass only when it does not consume them.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					wareNameTxt.setFocusable(true);
					wareNameTxt.setFocusableInTouchMode(true);
					wareNameTxt.requestFocus();

				}
			}
			return super.dispatchTouchEvent(ev);
		} else if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 获取当前年份
	 */
	@SuppressLint("SimpleDateFormat")
	public String getTime() {
		SimpleDateFormat fomate = new SimpleDateFormat("yyyy");
		Date date = new Date(System.currentTimeMillis());
		return fomate.format(date);

	}

	/**
	 * 日期选择监听器，将选定的年份显示在 prodYearTxt
	 */
	private void datelistener() {

		this.dateListener = new DatePickerDialog.OnDateSetListener() {
			// 回调接口中的时间参数，即当前用户选定的时间
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {
				prodYearTxt.setText(year + "");
				// 设置calendar对象
				calendar.set(Calendar.YEAR, year);
			}
		};

	}

	/**
	 * Searches the view tree depth first and returns the first DatePicker found, or null when the
	 * group is null or holds none.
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
	 * Retitles the dialog stored in dateDialog with the year and "年" on each date change; it
	 * writes to that field, not necessarily to itself.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {

		public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {

			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		public void onDateChanged(android.widget.DatePicker view, int year, int month, int day) {

			super.onDateChanged(view, year, month, day);

			dateDialog.setTitle(year + "年");
		}

	}

	// 根据尺码组名称返回当前尺码组的下标
	private int getGroupIndex(String groupName) {
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(groupName)) {
			for (int i = 0; i < sizeList.size(); i++) {

				String groupno = sizeList.get(i).get("groupno");
				if (groupName.equals(groupno)) {
					return i;
				}
			}
		} else {
			return -1;
		}
		return -1;

	}

	/**
	 * Works on a copy so that removals do not shift the indexes of the loop over colorList, then
	 * refills colorList in place. Example: [A selbj 1, B selbj 0, C selbj 1] becomes [A, C].
	 */
	private void clearNoSelbj() {
		List<Color> list2 = new ArrayList<Color>();
		list2.addAll(colorList);
		if (colorList != null && colorList.size() != 0) {
			for (int i = 0; i < colorList.size(); i++) {
				Color c = colorList.get(i);
				if (c.getSelbj() == 0) {

					list2.remove(list2.indexOf(c));
				}
			}
		}
		colorList.clear();
		colorList.addAll(list2);
	}

	/**
	 * Loads form defaults in the background. A successful reply returns "ok"; a missing or failed
	 * reply returns null, and onPostExecute then only dismisses the loading dialog and leaves the
	 * fields blank.
	 */
	private class DefaultInfoTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (result != null) {
				sizeGroupTxt.setText(sizeGroup);
				colorNameTxt.setText(colorName);
				// Once sizeList is filled, the default group's index is computed so the size
				// dialog can preselect it.
				groupIndex = getGroupIndex(sizeGroup);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("fs", 1);
				// Posts "getwareinfo" with fs 1. A reply without "syserror" and with msg above 0
				// supplies the default color and size group plus the size group and season lists.
				String response = HttpUtils.doPost("getwareinfo", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (!json.has("syserror")) {
					int msg = json.getInt("msg");
					if (msg > 0) {
						colorId = json.getString("COLORID");
						colorName = json.getString("COLORNAME");
						// The default color is added to colorList only when its id is non-empty;
						// colorName is still set, and onPostExecute shows it.
						if (!TextUtils.isEmpty(colorId)) {
							Color color = new Color(1, colorId, colorName);
							color.setUsedbj("0.00");
							colorList.add(color);
						}
						sizeGroup = json.getString("SIZEGROUPNO");
						JSONArray sizeArray = json.getJSONArray("sizegrouplist");
						JSONArray seasonArray = json.getJSONArray("seasonlist");// 添加季节必设置的默认参数
						for (int i = 0; i < sizeArray.length(); i++) {
							JSONObject obj = sizeArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							String sizegroup = obj.getString("GROUPNO");
							String sizelist = obj.getString("SIZELIST");
							map.put("groupno", sizegroup);
							map.put("sizelist", sizelist);
							sizeList.add(map);
						}
						for (int i = 0; i < seasonArray.length(); i++) {
							JSONObject obj = seasonArray.getJSONObject(i);
							String seasonName = obj.getString("seasonname");
							seasonList.add(seasonName);
						}

						return "ok";
					}

				} else {
					// A "syserror" reply is shown in a prompt dialog on the UI thread, and the
					// task returns null.
					final String syserror = json.getString("syserror");
					WareCodeHelpAddActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareCodeHelpAddActivity.this, "", "", syserror);

						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Posts "warenoexists" for the number passed as params[0]. A result of 0 shows the server's
	 * msg as a toast. It always returns null, so onPostExecute only dismisses the loading dialog.
	 */
	public class WarenoExistTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			LoadingDialog.setLoadingDialogDismiss(dialog);

		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("wareno", params[0]);
				String response = HttpUtils.doPost("warenoexists", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (!json.has("syserror")) {

					int result = json.getInt("result");
					final String msg = json.getString("msg");
					if (result == 0) {
						// 货号已存在
						WareCodeHelpAddActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WareCodeHelpAddActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});

					}
				} else {
					final String syserror = json.getString("syserror");
					WareCodeHelpAddActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareCodeHelpAddActivity.this, "", "", syserror);

						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Sends the form. It returns the new WareCode on success, which makes onPostExecute finish the
	 * activity; every failure returns null and leaves the screen open with a message.
	 */
	class addWareTask extends AsyncTask<String, Void, WareCode> {

		@Override
		protected void onPostExecute(WareCode result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result != null) {
				finish();
			}
		}

		@Override
		protected WareCode doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// wareno, prodno, gbbar and locale are added only when non-empty; with automatic
				// numbering wareno is normally absent.
				if (!TextUtils.isEmpty(wareNo)) {
					jsonObject.put("wareno", wareNo);

				}

				String base64String = getPicBase64String();

				jsonObject.put("warename", wareName);
				jsonObject.put("brandid", brandId);
				jsonObject.put("typeid", typeId);
				jsonObject.put("sizegroupno", sizeGroup);
				jsonObject.put("entersale", enterSale);
				jsonObject.put("retailsale", retailSale);
				jsonObject.put("sale4", sale4);
				jsonObject.put("units", unit);
				jsonObject.put("prodyear", prodYear);
				jsonObject.put("provid", provid);
				if (!TextUtils.isEmpty(prodNo)) {
					jsonObject.put("prodno", prodNo);
				}
				if (!TextUtils.isEmpty(gbcodeTxt.getText().toString().trim())) {
					jsonObject.put("gbbar", gbcodeTxt.getText().toString().trim());
				}
				jsonObject.put("sale1", TextUtils.isEmpty(sale1) ? "0" : sale1);
				jsonObject.put("sale2", TextUtils.isEmpty(sale2) ? "0" : sale2);
				jsonObject.put("sale3", TextUtils.isEmpty(sale3) ? "0" : sale3);
				jsonObject.put("sale5", TextUtils.isEmpty(sale5) ? "0" : sale5);
				jsonObject.put("tjtag", tjtag);
				if (!TextUtils.isEmpty(locale)) {
					jsonObject.put("locale", locale);
				}

				// Each remaining color becomes an object holding only its "colorid".
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < colorList.size(); i++) {
					JSONObject obj = new JSONObject();
					String value = colorList.get(i).getColorId();
					obj.put("colorid", value);
					jsonArray.put(obj);
				}
				jsonObject.put("colorlist", jsonArray);
				// The photo string goes to doPost2 separately from the JSON and may be null when
				// no photo was picked.
				String response = HttpUtils.doPost2("addwarecode", jsonObject, 1, base64String, 0);
				JSONObject json = new JSONObject(response);
				// Checks the whole serialized response for the text "syserror", not just a key of
				// that name.
				if (!json.toString().contains("syserror")) {
					int result = json.getInt("result");
					final String msg = json.getString("msg");
					if (result == 1) {
						// On success the picture slot is reset to the default icon. Without
						// automatic numbering, the entered number is replaced by
						// NumberUtil.format(wareNo) and focused.
						WareCodeHelpAddActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								iv_warepic.setImageDrawable(null);
								iv_warepic.setBackgroundResource(0);
								iv_warepic.setImageDrawable(getResources().getDrawable(R.drawable.icon_picadd_default));
								dialog.dismiss();
								if (!isAutoProduceBarcode) {
									wareNoTxt.setText("" + NumberUtil.format(wareNo));
									wareNoTxt.setFocusable(true);
									wareNoTxt.setFocusableInTouchMode(true);
									wareNoTxt.requestFocus();
								}
								Toast.makeText(WareCodeHelpAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
							}
						});
						// With automatic numbering the generated number is read from "WARENO", and
						// an empty ware name then falls back to that number.
						if (isAutoProduceBarcode) {
							wareNo = json.getString("WARENO");
						}
						intent = new Intent();
						noused = "0";
						if (TextUtils.isEmpty(wareName)) {
							wareName = wareNo;
						}
						WareCode ware = new WareCode(msg, wareNo, wareName, unit, typeId, typeName, brandId, brandName, seasonName, prodYear, prodNo, sizeGroup, enterSale, retailSale, sale1, sale2, sale3, sale4, sale5, downEnable, noused);

						Intent intt = new Intent();
						intt.putExtra("warecode", ware);
						// Result code 1 carries the new WareCode under "warecode" for the caller,
						// and it is set before finish is called in onPostExecute.
						WareCodeHelpAddActivity.this.setResult(1, intt);
						return ware;
					} else {
						WareCodeHelpAddActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WareCodeHelpAddActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					final String syserror = json.getString("syserror");
					WareCodeHelpAddActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareCodeHelpAddActivity.this, "", "", syserror);

						}
					});
				}
			} catch (Exception e) {
				// Any exception, including JSON errors, is reported as a network problem toast.
				e.printStackTrace();
				WareCodeHelpAddActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();

					}
				});
			}
			return null;
		}
	}

	/**
	 * Empties the "ColorChoose" preferences synchronously with commit, so they are cleared before
	 * the back key finishes the screen.
	 */
	private void deleteInfo() {
		SharedPreferences sp = this.getSharedPreferences("ColorChoose", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.clear();
		et.commit();
	}
}
