/*
 * Loads one ware record by its id from the server into an edit form, and lets the user change and
 * save it or delete it, subject to permission flags read from MainActivity's static role and
 * option strings. onCreate reads the intent extras, builds the views and starts two AsyncTasks:
 * one fetches the record through getWareCode and fills the form, the other fetches the size group
 * and season lists used by the choice dialogs. Picks made in helper screens come back either as
 * broadcasts (ware type, brand) or through onActivityResult (colours, provider, area), and they
 * update the id fields and labels that save later posts. Save and delete run on plain threads,
 * post JSON through HttpUtils, and hand a WareCode and the list position back to the caller with
 * result code 5 or 6. The string fields double as the loaded record and the pending edit, and one
 * loading dialog is shared by every request through showProgressBar.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LengthFilter;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FilterEdit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The views register this activity as their click listener, so onClick below dispatches by
 * comparing view ids.
 */
public class WareCodeModiActivity extends BaseActivity {

	private TextView title, typeNameTxt, brandNameTxt, colorNameTxt,
			providTxt, prodYearTxt, sizeGroupTxt, tv_huowei,tv_area,tv_retdate;
	private EditText wareNoTxt, wareNameTxt, unitTxt, seasonNameTxt,
			prodNoTxt, gbcodeTxt, et_model;
	private FilterEdit entersaleTxt, retailsaleTxt, sale1Txt, sale2Txt,
			sale3Txt, sale4Txt, sale5Txt;
	private ImageButton backBtn, unitImgBtn, seasonImgBtn;
	private Button btn_size_detail, deleteBtn, saveBtn;
	private CheckBox nousedBox, cb_tjtag;
	/**
	 * typeId, brandId, provid and areaid are the ids sent on save; they start from the loaded
	 * record and are replaced by the type and brand broadcasts and the provider and area results.
	 * accid1 must be "0" before brand or size group can change, and bj gates the size group too.
	 */
	private String typeId, brandId, provid, gbcode, imageName, bj,areaid;
	private Intent intent;
	private ImageView iv_sizegroup;
	private Dialog dialog;

	@SuppressWarnings("deprecation")
	private DatePickerDialog dateDialog,dateDialog2;
	/**
	 * Built once in datelistener, which onCreate calls before any click can open a picker.
	 */
	private DatePickerDialog.OnDateSetListener dateListener,dateListener1;

	/**
	 * Each index pair separates the committed selection (groupIndex, seasonIndex) from the one
	 * tapped in an open dialog (groupIndex2, seasonIndex2). Only the dialog's OK button copies the
	 * pending value over, so Cancel keeps the old preselection.
	 */
	private int groupIndex = -1, groupIndex2, seasonIndex = -1, seasonIndex2,
			tjtag;
	private List<String> seasonList = new ArrayList<String>();

	private String unit, sale1, sale2, sale3, sale4, sale5;
	private String wareId, wareNo, wareName, prodYear, prodNo, seasonName,
			sizeGroup, colorNameList, locale;
	private String typeName, brandName;
	private String qxpublic, provname, accid1;
	/**
	 * position is echoed back to the caller in every result; stat decides which result code a
	 * successful save uses.
	 */
	private int position, page, stat;
	/**
	 * oldnoused is the disabled flag as loaded and stays fixed; save compares it with noused to
	 * pick result code 5 or 6.
	 */
	private String enterSale, retailSale, noused, oldnoused;
	/**
	 * currentItem is the preselected row of the unit dialog (-1 for none); oldIndex holds the
	 * tapped row until OK commits it.
	 */
	private int oldIndex, currentItem = -1;
	/**
	 * calendar remembers the last chosen production year; calendar2 seeds the return-date picker.
	 */
	private Calendar calendar = Calendar.getInstance(), calendar2 = Calendar.getInstance();
	/**
	 * Set false when the server reports the typed ware number as taken, reset to true on each
	 * editor action, and checked by save before anything is posted.
	 */
	private boolean canPull = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warecode_modi);

		// Keeps the soft keyboard closed when the form first opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getInfo();
		initView();
		datelistener();
		// Both tasks share the one loading dialog through showProgressBar: the record task's
		// onPostExecute dismisses it and the defaults task's onPostExecute dismisses and clears
		// it.
		new WareCodeInfoTask().execute();
		new DefaultInfoTask().execute();
		// Registered last and unregistered in onDestroy.
		registerMreceiver();
	}

	private void getInfo() {
		intent = getIntent();
		wareId = intent.getStringExtra("wareid");
		// position and stat both fall back to 1 when the caller sends no extra.
		position = intent.getIntExtra("position", 1);
		stat = intent.getIntExtra("STAT", 1);
		qxpublic = MainActivity.qxpublic;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Dispatches on the result code, not the request code, because the colour and area helpers
		// are both started with request code 1 and only their result codes tell them apart.
		switch (resultCode) {
		case 7:
			List<String> colorList2 = new ArrayList<String>();
			colorList2 = (List<String>) data
					.getSerializableExtra("COLORLIST");
			// More than three colours are cut to the first four and end in "...": for A, B, C, D,
			// E, Arrays.toString on the four-element copy gives "[A, B, C, D]", and the bracket
			// replacements turn it into "A, B, C, D...".
			if (colorList2.size() > 3) {
				int size = colorList2.size();
				String[] colors2 = colorList2.toArray(new String[size]);
				String[] colors3 = Arrays.copyOf(colors2, 4);
				String tmp2 = Arrays.toString(colors3);
				String finalColor2 = tmp2.replace("[", "").replace("]", "...");

				colorNameTxt.setText(finalColor2);

			} else {
				// Three or fewer colours are shown whole, for example "[A, B]" becomes "A, B".
				int size = colorList2.size();
				String[] colors = colorList2.toArray(new String[size]);
				String tmp2 = Arrays.toString(colors);
				String finalColor2 = tmp2.replace("[", "").replace("]", "");

				colorNameTxt.setText(finalColor2);
			}
			break;
		case 5:
			mSizeList = ((Set<String>) data
					.getSerializableExtra("PARAM"));
			break;
		case 32:
			// Reply from ProvideHelpActivity, which onClick starts with request code 6; both the
			// id for save and the shown name are replaced.
			Provide pro = (Provide) data.getSerializableExtra("provide");
			provid = pro.getProvid();
			providTxt.setText(pro.getProvname());
			break;
		case 24:
			// Reply from AreaHelpActivity; areaid is sent on save only when it is non-empty.
			areaid = data.getStringExtra("areaid");
			String areaname = data.getStringExtra("areaname");
			tv_area.setText(areaname);
			break;
		default:
			break;
		}
	}

	private void initView() {
		// rolepublic must have at least nine characters or charAt throws; its ninth character is
		// the browse-only flag.
		String ninth = String.valueOf(MainActivity.rolepublic.charAt(8)); // 只能浏览(1)

		title = (TextView) findViewById(R.id.tv_common_title_other);
		wareNoTxt = (EditText) findViewById(R.id.warenoTxt_wc_m);
		wareNameTxt = (EditText) findViewById(R.id.warenameTxt_wc_m);
		wareNameTxt.setSelection(wareNameTxt.length());

		unitTxt = (EditText) findViewById(R.id.measureTxt_wc_m);
		typeNameTxt = (TextView) findViewById(R.id.wareTypeTxt_wc_m);
		brandNameTxt = (TextView) findViewById(R.id.brandTxt_wc_m);
		seasonNameTxt = (EditText) findViewById(R.id.seasonNameTxt_wc_m);
		prodYearTxt = (TextView) findViewById(R.id.prodyearTxt_wc_m);
		prodNoTxt = (EditText) findViewById(R.id.prodnoTxt_wc_m);
		sizeGroupTxt = (TextView) findViewById(R.id.sizegroupNo_wc_m);
		colorNameTxt = (TextView) findViewById(R.id.colorTxt_wc_m);
		providTxt = (TextView) findViewById(R.id.providTxt_wc_m);
		gbcodeTxt = (EditText) findViewById(R.id.gbcode_wc_m);
		final RelativeLayout rl = (RelativeLayout) findViewById(R.id.enterly);

		tv_huowei = (TextView) findViewById(R.id.tv_huowei);
		iv_sizegroup = (ImageView) findViewById(R.id.sizeimgBtn_wc_m);
		btn_size_detail = (Button) findViewById(R.id.btn_size_detail);
		cb_tjtag = (CheckBox) findViewById(R.id.cb_tjtag);
		et_model = (EditText) findViewById(R.id.et_model);

		entersaleTxt = (FilterEdit) findViewById(R.id.entersaleTxt_wc_m);
		retailsaleTxt = (FilterEdit) findViewById(R.id.retailsaleTxt_wc_m);
		sale1Txt = (FilterEdit) findViewById(R.id.sale1Txt_wc_m);
		sale2Txt = (FilterEdit) findViewById(R.id.sale2Txt_wc_m);
		sale3Txt = (FilterEdit) findViewById(R.id.sale3Txt_wc_m);
		sale4Txt = (FilterEdit) findViewById(R.id.sale4Txt_wc_m);
		sale5Txt = (FilterEdit) findViewById(R.id.sale5Txt_wc_m);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		unitImgBtn = (ImageButton) findViewById(R.id.measureimgBtn_wc_m);
		seasonImgBtn = (ImageButton) findViewById(R.id.seasonimgBtn_wc_m);
		saveBtn = (Button) findViewById(R.id.saveBtn_wc_m);
		deleteBtn = (Button) findViewById(R.id.deleteBtn_wc_m);
		nousedBox = (CheckBox) findViewById(R.id.banCBOX_wc_m);
		tv_area = (TextView) findViewById(R.id.tv_warecode_area);
		tv_retdate = (TextView) findViewById(R.id.tv_retdatestr);

		// Browse-only mode disables every input, hides the pick, save, delete and size buttons,
		// and relabels the title, so nothing on the form can trigger a change.
		if ("1".equals(ninth)) {
			Toast.makeText(WareCodeModiActivity.this, "当前登录用户只能浏览商品信息！",
					Toast.LENGTH_LONG).show();
			title.setText("浏览商品");
			wareNoTxt.setEnabled(false);
			wareNameTxt.setEnabled(false);
			typeNameTxt.setEnabled(false);
			unitTxt.setEnabled(false);
			et_model.setEnabled(false);
			prodYearTxt.setEnabled(false);
			brandNameTxt.setEnabled(false);
			seasonNameTxt.setEnabled(false);
			colorNameTxt.setEnabled(false);
			providTxt.setEnabled(false);
			prodNoTxt.setEnabled(false);
			sizeGroupTxt.setEnabled(false);
			gbcodeTxt.setEnabled(false);
			tv_huowei.setEnabled(false);

			entersaleTxt.setEnabled(false);
			retailsaleTxt.setEnabled(false);
			sale1Txt.setEnabled(false);
			sale2Txt.setEnabled(false);
			sale3Txt.setEnabled(false);
			sale4Txt.setEnabled(false);
			sale5Txt.setEnabled(false);
			wareNoTxt.setEnabled(false);
			nousedBox.setEnabled(false);
			cb_tjtag.setEnabled(false);

			seasonImgBtn.setVisibility(View.GONE);
			unitImgBtn.setVisibility(View.GONE);
			saveBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			iv_sizegroup.setVisibility(View.GONE);
			btn_size_detail.setVisibility(View.GONE);			
			tv_area.setEnabled(false);
			tv_retdate.setEnabled(false);
		} else {
			title.setText("修改商品");
		}
		// Limits the model field through the project's LengthFilter with a limit of 20.
		InputFilter[] filters = { new LengthFilter(20) };
		et_model.setFilters(filters);
		
		// A '1' at index 11 of qxpublic locks the ware number even for users who may edit the
		// rest.
		if (qxpublic != null && qxpublic.charAt(11) == '1') {
			wareNoTxt.setEnabled(false);
		}
		// A "0" as the first role character hides the whole price block held by the enterly
		// layout.
		String allow_price = String.valueOf(MainActivity.rolepublic.charAt(0));
		if ("0".equals(allow_price)) {
			rl.setVisibility(View.GONE);
		}
		// All seven price fields get the same limit of 7 through FilterEdit.
		entersaleTxt.setMaxLength(7);
		retailsaleTxt.setMaxLength(7);
		sale1Txt.setMaxLength(7);
		sale2Txt.setMaxLength(7);
		sale3Txt.setMaxLength(7);
		sale4Txt.setMaxLength(7);
		sale5Txt.setMaxLength(7);
		if (qxpublic != null) {
			// The single digit at index 3 of qxpublic is the number of decimals every price field
			// accepts, for example "2" gives two; a non-digit there makes parseInt throw.
			int length = Integer.parseInt(qxpublic.substring(3, 4));
			entersaleTxt.setDecimals(length);
			retailsaleTxt.setDecimals(length);
			sale1Txt.setDecimals(length);
			sale2Txt.setDecimals(length);
			sale3Txt.setDecimals(length);
			sale4Txt.setDecimals(length);
			sale5Txt.setDecimals(length);
		}

		setListener();
	}
	

	/**
	 * 设置点击事件
	 */
	private void setListener() {
		saveBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		iv_sizegroup.setOnClickListener(this);
		btn_size_detail.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		typeNameTxt.setOnClickListener(this);
		brandNameTxt.setOnClickListener(this);
		colorNameTxt.setOnClickListener(this);
		sizeGroupTxt.setOnClickListener(this);
		unitImgBtn.setOnClickListener(this);
		seasonImgBtn.setOnClickListener(this);
		prodYearTxt.setOnClickListener(this);
		providTxt.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		tv_retdate.setOnClickListener(this);
		// Keeps noused in step with the box; save also reads the box again before posting, so both
		// routes agree.
		nousedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					noused = "1";
				} else {
					noused = "0";
				}
			}
		});
		wareNoTxt
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						// The check runs only when a loaded number exists and the typed one
						// differs, so retyping the loaded number (A100 over A100) never hits the
						// server and leaves canPull true.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_NEXT) {
							String wareno = wareNoTxt.getText().toString();
							canPull = true;
							if (!TextUtils.isEmpty(wareNo) && !TextUtils.isEmpty(wareno) && !wareno.equals(wareNo)) {
								new WarenoExistsTask().execute(wareno);
							}
						}
						// Returning false lets the IME continue its normal action, such as moving
						// to the next field.
						return false;
					}
				});
	}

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
	 * 设置广播
	 */
	private void registerMreceiver() {
		// The receiver picks up the ware type and brand choices sent back by WareTypeHelpActivity
		// and BrandHelpActivity, which are started without a result.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_modiWareType");
		registerReceiver(mRefreshReceiver, intentFilter);
		intentFilter.addAction("action_modibrandName");
		registerReceiver(mRefreshReceiver, intentFilter);
		intentFilter.addAction("action_modiColorHelp");
		registerReceiver(mRefreshReceiver, intentFilter);
	}

	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// NoType 0 also copies the type's name into the ware name field; any other value
			// replaces only the shown full type name.
			if (action.equals("action_modiWareType")) {
				WareType wareType = (WareType) intent
						.getSerializableExtra("wareType");
				typeId = wareType.getTypeId();
				int notype = intent.getIntExtra("NoType", 0);
				if (notype == 0) {
					typeNameTxt.setText(wareType.getFullname().toString());
					wareNameTxt.setText(wareType.getTypeName().toString());

				} else {
					typeNameTxt.setText(wareType.getFullname().toString());
				}

			}

			// Replaces both the brand id used on save and the shown brand name.
			if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandId = brand.getBrandId();
				brandNameTxt.setText(brand.getBrandName().toString());

			}		
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key clears the ColorChoose preferences before leaving, the same as the
		// title bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			deleteInfo();

			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerMreceiver in onCreate.
		unregisterReceiver(mRefreshReceiver);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == typeNameTxt.getId()) {
			// The chosen type arrives later as the action_modiWareType broadcast.
			intent = new Intent(this, WareTypeHelpActivity.class);
			intent.putExtra("FLAG", 1);
			startActivity(intent);
		} else if (v.getId() == prodYearTxt.getId()) {
			// The picker opens on the remembered year; dateListener writes only the year back.
			dateDialog = new DatePickerDialog(this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE));
			dateDialog.show();
			DatePicker dp = findDatePicker((ViewGroup) dateDialog.getWindow()
					.getDecorView());
			// Hides the picker's month and day columns, found by the platform's ids. The listener
			// keeps only the year.
			if (dp != null) {
				View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}
			DatePicker dp2 = findDatePicker((ViewGroup) dateDialog.getWindow()
					.getDecorView());
			if (dp2 != null) {
				View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (day != null) day.setVisibility(View.GONE);
			}
		} else if (v.getId() == providTxt.getId()) {
			// The choice returns with result code 32, handled in onActivityResult.
			Intent intent = new Intent(this, ProvideHelpActivity.class);
			intent.putExtra("TAG", 3);
			intent.putExtra("isVisible", true);
			startActivityForResult(intent, 6);
		} else if (v.getId() == unitImgBtn.getId()) {
			// The unit dialog preselects currentItem; a tap stores the pending unit and row, and
			// only OK writes the text field and commits the row. save reads the unit back from
			// unitTxt, so a cancelled pick never reaches the server.
			final String[] units = getResources().getStringArray(
					R.array.wareunits);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(units, currentItem,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							unit = units[item].toString();
							oldIndex = item;

						}
					});
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					unitTxt.setText(unit);
					currentItem = oldIndex;
				}

			});
			builder.create().show();
		} else if (v.getId() == brandNameTxt.getId()) {
			// Brand changes need accid1 "0"; when the record failed to load accid1 is null, which
			// also blocks the change.
			if (!"0".equals(accid1)) {
				Toast.makeText(WareCodeModiActivity.this, "不允许更改从供应商系统导入的商品",
						Toast.LENGTH_SHORT).show();
			} else {
				intent = new Intent(WareCodeModiActivity.this,
						BrandHelpActivity.class);
				intent.putExtra("isVisible", true);
				startActivity(intent);
			}
		} else if (v.getId() == seasonImgBtn.getId()) {
			// The preselected row is recomputed from the current season name each time, giving -1
			// (no preselection) when the name is not in the server list.
			seasonIndex = seasonList.indexOf(seasonName);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(seasonAdapter, seasonIndex,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							seasonName = seasonAdapter.getItem(item).toString();
							seasonIndex2 = item;
						}
					});
			// Not cancellable, so the dialog closes only through OK or Cancel.
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					seasonNameTxt.setText(seasonName);
					seasonIndex = seasonIndex2;
				}

			}).setNegativeButton("取消", null).create().show();
		} else if (v.getId() == sizeGroupTxt.getId()
				|| v.getId() == iv_sizegroup.getId()) {
			// Size groups are blocked first for non-"0" accid1, then when ArithUtils.format3("0",
			// bj) yields "1", whose toast says the ware already has stock in or out records.
			if (!"0".equals(accid1)) {// 如果不是自建的商品
				Toast.makeText(WareCodeModiActivity.this, "不允许更改从供应商系统导入的商品",
						Toast.LENGTH_SHORT).show();
			} else if("1".equals(ArithUtils.format3("0", bj))){
				Toast.makeText(WareCodeModiActivity.this, "商品已有入出库记录，不允许更改尺码组",
						Toast.LENGTH_SHORT).show();
			} else {
				// sizegroupList stays empty until DefaultInfoTask has filled it, and stays empty
				// if that request failed.
				if (sizegroupList == null || sizegroupList.size() == 0) {
					Toast.makeText(this, "尺码组为空,请先添加尺码", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Each row shows the group number above its size list.
					List<String> helpList = new ArrayList<String>();
					for (int i = 0; i < sizegroupList.size(); i++) {
						String str = sizegroupList.get(i).get("groupno")
								+ "\r\n"
								+ sizegroupList.get(i).get("sizelist");
						helpList.add(str);
					}
					final ArrayAdapter<String> sizeadapter = new ArrayAdapter<String>(
							WareCodeModiActivity.this,
							android.R.layout.select_dialog_singlechoice,
							helpList);
					// Preselects the row whose group number matches the current group, or none.
					groupIndex = getGroupIndex(sizeGroup);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							WareCodeModiActivity.this);
					builder.setSingleChoiceItems(sizeadapter, groupIndex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									sizeGroup = sizegroupList.get(item).get(
											"groupno");
									groupIndex2 = item;
								}
							});
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									sizeGroupTxt.setText(sizeGroup);
									groupIndex = groupIndex2;
								}

							}).setNegativeButton("取消", null).create().show();
				}
			}
		} else if (v.getId() == colorNameTxt.getId()) {
			// The colour chooser gets the ware id and accid1; its pick returns with result code 7.
			intent = new Intent();
			intent.putExtra("wareId", wareId);
			intent.putExtra("tag", 2);
			intent.putExtra("accid1", accid1);
			intent.setClass(this, ColorChooseHelpActivity.class);
			startActivityForResult(intent, 1);
		} else if (v.getId() == saveBtn.getId()) {
			save();
		} else if (v.getId() == deleteBtn.getId()) {
			// Deletion runs only after the user confirms in this dialog.
			new AlertDialog.Builder(this).setMessage("是否确定删除(删除后将无法恢复)?")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delete();
						}
					}).show();
		} else if (v.getId() == backBtn.getId()) {
			deleteInfo();

			onBackPressed();
		} else if (v.getId() == btn_size_detail.getId()) {
			// Size details need a ware id, so nothing opens when the activity was started without
			// one.
			if (!TextUtils.isEmpty(wareId)) {
				Intent it = new Intent(this, SizeChooseHelpActivity.class);
				it.putExtra("wareid", wareId);
				startActivity(it);
			}
		}else if(v.getId() == tv_area.getId()){
			// The area pick returns with result code 24.
			intent = new Intent(WareCodeModiActivity.this,
					AreaHelpActivity.class);
			startActivityForResult(intent, 1);
		}else if(v.getId() == tv_retdate.getId()){
			
			String retDate = tv_retdate.getText().toString();
			// An empty field leaves calendar2 as it was (today at first); otherwise the text is
			// split on "-" into year, month and day, and the month is lowered by one because
			// Calendar months count from 0.
			if(TextUtils.isEmpty(retDate)){
				calendar2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DATE));
			} else{
				String s[] = retDate.split("\\-");
				int year = Integer.parseInt(s[0]);
				int month = Integer.parseInt(s[1]);
				int day = Integer.parseInt(s[2]);
				calendar2.set(year, month -1 , day);
			}
			dateDialog2 = new DatePickerDialog(this, dateListener1,
					calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DATE));
			dateDialog2.show();
		}
	}
	
	private void save() {
		// Ware number, name, production number, location and barcode drop every space, not only
		// leading and trailing ones.
		wareNo = wareNoTxt.getText().toString().trim().replace(" ", "");
		wareName = wareNameTxt.getText().toString().trim().replace(" ", "");
		typeName = typeNameTxt.getText().toString();
		unit = unitTxt.getText().toString();
		brandName = brandNameTxt.getText().toString();
		seasonName = seasonNameTxt.getText().toString();
		prodYear = prodYearTxt.getText().toString().trim();
		prodNo = prodNoTxt.getText().toString().trim().replace(" ", "");
		sizeGroup = sizeGroupTxt.getText().toString();
		colorNameList = colorNameTxt.getText().toString();
		enterSale = entersaleTxt.getText().toString();
		locale = tv_huowei.getText().toString().trim().replace(" ", "");
		retailSale = retailsaleTxt.getText().toString();
		final String gbbar = gbcodeTxt.getText().toString().trim().replace(" ", "");
		final String model= et_model.getText().toString();
		final String retdatestr = tv_retdate.getText().toString();

		sale1 = sale1Txt.getText().toString();
		sale2 = sale2Txt.getText().toString();
		sale3 = sale3Txt.getText().toString();
		sale4 = sale4Txt.getText().toString();
		sale5 = sale5Txt.getText().toString();
		// Empty price fields are sent as "0"; the load path leaves a field empty with a "0" hint
		// when the stored price is "0", so an untouched price round-trips as "0".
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
		// Checks run in order and only the first failure is shown: ware number, size group,
		// colour, then the duplicate-number flag set by WarenoExistsTask.
		if (TextUtils.isEmpty(wareNo)) {
			Toast.makeText(this, "货号不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(sizeGroup)) {
			Toast.makeText(this, "尺码组不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(colorNameTxt.getText().toString())) {
			Toast.makeText(this, "颜色不能为空", Toast.LENGTH_SHORT).show();
		} else if(!canPull){
				Toast.makeText(this, "货号已经被使用",Toast.LENGTH_SHORT).show();
		}else {
			if (nousedBox.isChecked()) {
				noused = "1";
			} else {
				noused = "0";
			}
			if (cb_tjtag.isChecked()) {
				tjtag = 1;
			} else {
				tjtag = 0;
			}
			// The request runs on a plain thread; every UI change inside goes through
			// runOnUiThread, and showProgressBar posts itself there too.
			new Thread(new Runnable() {

				@Override
				public void run() {
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("wareid", wareId);
						jsonObject.put("wareno", wareNo);
						jsonObject.put("warename", wareName);
						jsonObject.put("units", unit);
						jsonObject.put("brandid", brandId);
						jsonObject.put("seasonname", seasonName);
						jsonObject.put("typeid", typeId);
						jsonObject.put("prodyear", prodYear);
						jsonObject.put("prodno", prodNo);
						jsonObject.put("sizegroupno", sizeGroup);
						jsonObject.put("entersale", enterSale);
						jsonObject.put("retailsale", retailSale);
						jsonObject.put("sale1", sale1);
						jsonObject.put("sale2", sale2);
						jsonObject.put("sale3", sale3);
						jsonObject.put("sale4", sale4);
						jsonObject.put("sale5", sale5);
						jsonObject.put("noused", noused);
						jsonObject.put("gbbar", gbbar);
						jsonObject.put("provid", provid);
						jsonObject.put("tjtag", tjtag+"");
						
						// Model, location, area and return date are added only when non-empty, so
						// empty values are left out of the request instead of being sent blank.
						if(!TextUtils.isEmpty(model)){
							jsonObject.put("model",  model);
						}
						if(!TextUtils.isEmpty(locale)){
							jsonObject.put("locale",  locale);
						}
						if(!TextUtils.isEmpty(areaid)){
							jsonObject.put("areaid",  areaid);
						}
						if(!TextUtils.isEmpty(retdatestr)){
							jsonObject.put("retdatestr",  retdatestr);
						}

						String response = HttpUtils.doPost("updatewarecodebyid",
								jsonObject, 0);
						JSONObject json = new JSONObject(response);
						
						// Matches "syserror" anywhere in the response text, a key or a value, and
						// shows the server's message instead of reading result and msg.
						if (json.toString().contains("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									ShowDialog.showPromptDialog(
											WareCodeModiActivity.this, "", "",
											syserror);

								}
							});
							return;
						}

						int code = json.getInt("result");
						final String msg = json.getString("msg");
						if (code == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(WareCodeModiActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}
							});
							// Clears the ColorChoose preferences before handing the edited record
							// back.
							deleteInfo();
							WareCode wareCode = new WareCode(wareId, wareNo,
									wareName, unit, typeId, typeName, brandId,
									brandName, seasonName, prodYear, prodNo,
									sizeGroup, enterSale, retailSale, sale1,
									sale2, sale3, sale4, sale5, page, noused);
							// The image name is the one loaded with the record; this form has no
							// way to change it.
							wareCode.setImgName(imageName);
							intent = new Intent();
							intent.putExtra("warecode", wareCode);
							intent.putExtra("position", position);
							// For stat 0 or 1 the code shows whether the disabled flag changed:
							// loaded "0" and saved "1" gives 6, unchanged gives 5. stat 2 always
							// gives 5, and any other stat sets no result before finish.
							if (stat == 0 || stat == 1) {
								if (oldnoused.equals(noused)) {
									setResult(5, intent);
								} else if (!oldnoused.equals(noused)) {
									setResult(6, intent);
								}

							} else if (stat == 2) {
								setResult(5, intent);
							}
							finish();

						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											getApplicationContext(),
											msg,
											Toast.LENGTH_SHORT).show();
								}
							});
						}

					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
										.show();
							}
						});
					} finally {
						// Runs after every outcome, including the syserror return, so the loading
						// dialog is closed in each case.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog
										.setLoadingDialogDismiss(WareCodeModiActivity.this.dialog);
							}
						});
					}
				}
			}).start();
		}

	}

	private void delete() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					// Only the ware id is sent; the server decides whether the ware can be deleted
					// and reports through result and msg.
					jsonObject.put("wareid", wareId);
					String response = HttpUtils.doPost("delwarecodebyid",
							jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog
										.setLoadingDialogDismiss(WareCodeModiActivity.this.dialog);
								ShowDialog
										.showPromptDialog(WareCodeModiActivity.this,
												"", "", syserror);

							}
						});
						return;
					}

					int code = json.getInt("result");
					final String msg = json.getString("msg");

					// On success the caller gets result code 6 with the list position and no ware,
					// and the screen closes.
					if (code == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();

								Toast.makeText(WareCodeModiActivity.this, msg,
										Toast.LENGTH_SHORT).show();
								deleteInfo();
								intent = new Intent();
								intent.putExtra("position", position);
								setResult(6, intent);
								finish();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										WareCodeModiActivity.this,
										msg,
										Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();
						}
					});
				} finally {
					// Also runs after the success path, which has already dismissed the dialog.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LoadingDialog
									.setLoadingDialogDismiss(WareCodeModiActivity.this.dialog);
						}
					});

				}
			}
		}).start();
	}

	class WareCodeInfoTask extends
			AsyncTask<String, List<String>, ArrayList<WareCode>> {

		@Override
		protected void onPostExecute(ArrayList<WareCode> result) {
			super.onPostExecute(result);

			dialog.dismiss();
			if (result != null) {
				wareCodelist2 = result;
				wareNo = wareCodelist2.get(0).getWareno();
				wareNoTxt.setText(wareNo);
				wareNoTxt.setSelection(wareNoTxt.getText().length());
				wareName = wareCodelist2.get(0).getWarename();
				wareNameTxt.setText(wareName);
				wareNameTxt.setSelection(wareNameTxt.getText().length());
				unit = wareCodelist2.get(0).getUnits();
				unitTxt.setText(unit);
				et_model.setText(result.get(0).getModel());
				// Finds the loaded unit in the unit array so the unit dialog opens on it; with
				// several equal entries the last match wins.
				String[] array = getResources().getStringArray(R.array.wareunits);
				for(int i = 0;i<array.length;i++){
					if(unit.equals(array[i])){
						currentItem = i;
					}
				}
				unitTxt.setSelection(unitTxt.getText().length());
				typeName = wareCodelist2.get(0).getTypeName();
				typeNameTxt.setText(typeName);
				// provname, gbcode, colorNameList, noused and tjtag come from fields getWareCode
				// set, not from the WareCode object.
				providTxt.setText(provname);
				brandName = wareCodelist2.get(0).getBrandName();
				brandNameTxt.setText(brandName);
				seasonName = wareCodelist2.get(0).getSeasonName();
				seasonNameTxt.setText(seasonName);
				seasonNameTxt.setSelection(seasonNameTxt.getText().length());
				prodYear = wareCodelist2.get(0).getProdYear();
				prodYearTxt.setText(prodYear);
				prodNo = wareCodelist2.get(0).getProdNo();
				prodNoTxt.setText(prodNo);
				prodNoTxt.setSelection(prodNoTxt.getText().length());
				sizeGroup = wareCodelist2.get(0).getSizeGroupNo();
				sizeGroupTxt.setText(sizeGroup);
				enterSale = wareCodelist2.get(0).getEnterSale();
				tv_area.setText(wareCodelist2.get(0).getAreaname());
				tv_retdate.setText(wareCodelist2.get(0).getRetdatestr());
				// A stored price of "0" leaves the field empty with a "0" hint; any other value is
				// shown through ArithUtils.format(0, value). The same rule repeats for the retail
				// price and the five sale prices.
				if ("0".equals(enterSale)) {
					entersaleTxt.setHint("0");
				} else {
					entersaleTxt.setText(ArithUtils.format(0,enterSale));
				}
				retailSale = wareCodelist2.get(0).getRetailsale();
				if ("0".equals(retailSale)) {
					retailsaleTxt.setHint("0");
				} else {
					retailsaleTxt.setText(ArithUtils.format(0,retailSale));
				}
				sale1 = wareCodelist2.get(0).getSale1();
				if ("0".equals(sale1)) {
					sale1Txt.setHint("0");
				} else {
					sale1Txt.setText(ArithUtils.format(0,sale1));
				}
				sale2 = wareCodelist2.get(0).getSale2();
				if ("0".equals(sale2)) {
					sale2Txt.setHint("0");
				} else {
					sale2Txt.setText(ArithUtils.format(0,sale2));
				}
				sale3 = wareCodelist2.get(0).getSale3();
				if ("0".equals(sale3)) {
					sale3Txt.setHint("0");
				} else {
					sale3Txt.setText(ArithUtils.format(0,sale3));
				}
				sale4 = wareCodelist2.get(0).getSale4();
				if ("0".equals(sale4)) {
					sale4Txt.setHint("0");
				} else {
					sale4Txt.setText(ArithUtils.format(0,sale4));
				}
				sale5 = wareCodelist2.get(0).getSale5();
				if ("0".equals(sale5)) {
					sale5Txt.setHint("0");
				} else {
					sale5Txt.setText(ArithUtils.format(0,sale5));
				}

				tv_huowei.setText(wareCodelist2.get(0).getLocale());
				// More than two colours show the first three and "...": "A,B,C,D" becomes
				// "A,B,C...".
				final String[] colorArray = colorNameList.split(",");
				if (colorArray.length > 2) {
					colorNameTxt.setText(colorArray[0] + "," + colorArray[1]
							+ "," + colorArray[2] + "...");
				} else {
					colorNameTxt.setText(colorNameList);
				}
				gbcodeTxt.setText(gbcode);
				// Records the loaded disabled flag as oldnoused, the baseline save compares
				// against.
				if (noused.equals("1")) {
					nousedBox.setChecked(true);
					oldnoused = "1";
				} else {
					nousedBox.setChecked(false);
					oldnoused = "0";
				}
				if(tjtag==1){
					cb_tjtag.setChecked(true);
				}else {
					cb_tjtag.setChecked(false);
				}
			}
		}

		@Override
		protected ArrayList<WareCode> doInBackground(String... params) {
			return getWareCode();

		}
	}

	/**
	 * Filled by getWareCode and read at index 0 by WareCodeInfoTask.
	 */
	ArrayList<WareCode> wareCodelist2 = new ArrayList<WareCode>();

	public class WarenoExistsTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		@Override
		protected String doInBackground(String... params) {

			// The number is checked together with the current ware id, so the server can leave the
			// ware's own number out of the duplicate test.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("wareno", params[0]);
				jsonObject.put("wareid", wareId);
				String response = HttpUtils.doPost("warenoexists",
						jsonObject, 0);

				JSONObject json = new JSONObject(response);
				final int result = json.getInt("result");
				final String msg = json.getString("msg");
				// A result of 0 means the number is taken: the message is shown centred, focus
				// goes back to the number field with the cursor at the end, and canPull turns
				// false so save refuses. Any other result, or a failed request, leaves canPull as
				// it is.
				if (result == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							wareNoTxt.setFocusable(true);
							wareNoTxt.setFocusableInTouchMode(true);
							wareNoTxt.requestFocus();
							wareNoTxt.setSelection(wareNoTxt.getText()
									.length());
							canPull = false;
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The return value is unused; onPostExecute only closes the loading dialog.
			return null;
		}
	}

	public ArrayList<WareCode> getWareCode() {
		showProgressBar();
		try {
			// The columns asked for by name; the row is read through upper-case keys, and
			// getString throws for any missing key, which aborts the whole load through the catch
			// below.
			String fieldlist = "a.wareid,a.wareno,a.warename,b.fullname,b.typeid,c.brandname,a.units,a.noused,"
					+ "c.brandid,a.seasonname,a.prodyear,a.prodno,a.sizegroupno,a.entersale,a.retailsale,"
					+ "a.sale1,a.sale2,a.sale3,a.sale4,a.sale5,a.accid1,a.gbbar,"
					+ "a.imagename0,a.provid,f.provname,a.locale,a.tjtag,a.model,g.areaname,a.areaid,a.retdatestr";

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("flyang", "20150107");
			jsonObject.put("wareid", wareId);
			jsonObject.put("fieldlist", fieldlist);
			String response = HttpUtils.doPost("getwarecodebyid",
					jsonObject, 0);
			JSONObject json = new JSONObject(response);
			if (json.toString().contains("syserror")) {
				final String syserror = json.getString("syserror");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ShowDialog.showPromptDialog(WareCodeModiActivity.this,
								"", "", syserror);

					}
				});

			} else {
				// Each row overwrites the activity fields, so with several rows the fields keep
				// the last row while the list keeps all of them in order.
				int total = json.getInt("total");
				if (total > 0) {
					JSONArray array = json.getJSONArray("rows");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						wareId = obj.getString("WAREID");
						wareNo = obj.getString("WARENO");
						typeId = obj.getString("TYPEID");
						typeName = obj.getString("FULLNAME");
						wareName = obj.getString("WARENAME");
						brandName = obj.getString("BRANDNAME");
						brandId = obj.getString("BRANDID");
						retailSale = obj.getString("RETAILSALE");
						gbcode = obj.getString("GBBAR");
						noused = obj.getString("NOUSED");
						unit = obj.getString("UNITS");
						seasonName = obj.getString("SEASONNAME");
						prodYear = obj.getString("PRODYEAR");
						prodNo = obj.getString("PRODNO");
						sizeGroup = obj.getString("SIZEGROUPNO");
						enterSale = obj.getString("ENTERSALE");
						sale1 = obj.getString("SALE1");
						sale2 = obj.getString("SALE2");
						sale3 = obj.getString("SALE3");
						sale4 = obj.getString("SALE4");
						sale5 = obj.getString("SALE5");
						accid1 = obj.getString("ACCID1");
						// Local copies of location, model, area name and return date live only on
						// the WareCode, unlike the other columns, which are also kept in fields.
						String locale = obj.getString("LOCALE");
						bj = obj.getString("BJ");
						imageName = obj.getString("IMAGENAME0");
						colorNameList = obj.getString("COLORNAMELIST");
						provid = obj.getString("PROVID");
						provname = obj.getString("PROVNAME");
						tjtag=obj.getInt("TJTAG");

						String model= obj.getString("MODEL");
						areaid = obj.getString("AREAID");
						String areaname = obj.getString("AREANAME");
						String retdatestr = obj.getString("RETDATESTR");
						WareCode wareCode = new WareCode(wareId, wareNo,
								wareName, unit, typeId, typeName, brandId,
								brandName, seasonName, prodYear, prodNo,
								sizeGroup, enterSale, retailSale, sale1, sale2,
								sale3, sale4, sale5, page, noused);
						wareCode.setLocale(locale);
						wareCode.setModel(model);
						wareCode.setAreaid(areaid);
						wareCode.setAreaname(areaname);
						wareCode.setRetdatestr(retdatestr);
						wareCodelist2.add(wareCode);
					}
					return wareCodelist2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(WareCodeModiActivity.this,
							"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
				}
			});

		}
		// Reached on a syserror reply, a total of 0 or an exception; WareCodeInfoTask then skips
		// filling the form.
		return null;
	}

	/**
	 * Safe to call from background threads because all work is posted to the UI thread; it reuses
	 * the existing dialog and creates one only when the field is null.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} else {
					dialog = LoadingDialog
							.getLoadingDialog(WareCodeModiActivity.this);
					dialog.show();
				}
			}
		});
	}

	private Set<String> mSizeList;
	/**
	 * Filled by DefaultInfoTask; each map holds a "groupno" and a "sizelist" entry.
	 */
	List<Map<String, String>> sizegroupList = new ArrayList<Map<String, String>>();

	class DefaultInfoTask extends AsyncTask<String, List<String>, List<Map<String, String>>> {

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);

			// Clearing the field after dismissing makes the next showProgressBar create a new
			// dialog.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

		}

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("fs", 0);
				String response = HttpUtils.doPost("getwareinfo", jsonObject,
						0);
				JSONObject json = new JSONObject(response);

				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareCodeModiActivity.this,
									"", "", syserror);
						}
					});
				} else {
					// msg here is a count; only a positive value means the size group and season
					// arrays are present.
					int msg = json.getInt("msg");
					if (msg > 0) {
						JSONArray sizeArray = json.getJSONArray("sizegrouplist");
						JSONArray seasonArray = json.getJSONArray("seasonlist");

						JSONObject obj;
						// Appends to the lists without clearing them first, so each run adds its
						// rows to what is already there.
						for (int i = 0; i < sizeArray.length(); i++) {
							obj = sizeArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							String sizegroup = obj.getString("GROUPNO");
							String sizelist = obj.getString("SIZELIST");
							map.put("groupno", sizegroup);
							map.put("sizelist", sizelist);
							sizegroupList.add(map);
						}
						for (int i = 0; i < seasonArray.length(); i++) {
							obj = seasonArray.getJSONObject(i);
							String seasonName = obj.getString("seasonname");
							seasonList.add(seasonName);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();

					}
				});

			}
			// The result is always null; onClick reads sizegroupList and seasonList directly.
			return null;
		}

	}

	/**
	 * Returns the index of the first size group whose group number equals str, or -1 for an empty
	 * or unknown value, which opens the dialog with nothing preselected.
	 */
	private int getGroupIndex(String str) {
		if (!TextUtils.isEmpty(str)) {
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < sizegroupList.size(); i++) {
				if (str.equals(sizegroupList.get(i).get("groupno"))) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	@SuppressWarnings("deprecation")
	class CustomerDatePickerDialog extends DatePickerDialog {
		public CustomerDatePickerDialog(Context context,
				DatePickerDialog.OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			dateDialog.setTitle(year + "年");
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each finger down, when BaseActivity's isShouldHideInput decides the touch is outside
		// the focused input, the keyboard is hidden and focus moves to the ware name field; the
		// event is then passed on as usual.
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
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Depth-first search of the view tree that returns the first DatePicker found, or null when
	 * the group is null or holds none.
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

	@SuppressWarnings("deprecation")
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// Only the year is kept; month and day from the picker are ignored, and calendar
				// remembers the year for the next opening.
				prodYearTxt.setText(year+"");
				calendar.set(Calendar.YEAR, year);
			}
		};
		dateListener1 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// Writes year-MM-dd with zero padding, adding one to the 0-based month: month
				// index 2 and day 5 give "-03-05" after the year, the format the return-date click
				// handler splits again.
				tv_retdate.setText(year + "-"+ (mounth + 1 > 9 ? (mounth + 1) : "0"+ (mounth + 1)) + "-"+ (day > 9 ? day : "0"+ day));
			}
		};

	}

	/**
	 * Wipes every entry in the private ColorChoose preferences; commit writes them back
	 * synchronously before the screen closes.
	 */
	private void deleteInfo() {
		SharedPreferences sp = getSharedPreferences("ColorChoose",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.clear();
		et.commit();
	}
}
