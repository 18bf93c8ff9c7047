/*
 * Lets the user view and change print settings for one program, chosen by the PROGID extra. On
 * creation it shows the rows that fit that program, and ParametersInfoTask fetches the stored
 * settings from the server. Its onPostExecute decodes the settings string xxx into picker indexes,
 * option flags and the sort and discount radios, and mirrors them into SharedPreferences named
 * after the program id. Picker dialogs and the multi-choice option dialog change fields only when
 * confirmed. SaveParameterTask rebuilds an 18-digit string from those fields and posts it with
 * header, footer and printer id. On success it stores the chosen values locally and hands printer
 * details back to the caller.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for the rows and buttons, so onClick dispatches on view id and a row
 * responds only while this activity is set as its listener.
 */
public class SettingPrinterActivity extends BaseActivity {

	private ImageButton backBtn;
	private Dialog dialog;
	private Button saveBtn;
	/**
	 * Labels for the summary mode; waysItem indexes this array and is the first digit of the
	 * settings string.
	 */
	private static String[] printWayArrays = new String[] { "商品,颜色,尺码", "商品,颜色","商品"};
	/**
	 * Quote choices; the settings string stores quotesItem plus one, so index 0 is saved as digit
	 * 1.
	 */
	private static String[] quoteArrays = new String[] { "1", "2", "3" };
	/**
	 * Printer kinds indexed by fangshiItem, the third digit of the settings string; kind 1 is the
	 * one that unlocks the printer row.
	 */
	private static String[] printerClass = new String[] {  "蓝牙打印","后台打印"};
	private TextView printQuoteTxt, printWayTxt, printFangshiTxt;
	private String accid, accname, epid, houseid, levelId;
	private EditText footerEdit, headerEdit;
	private RelativeLayout rl, rlyt_printway, rlyt_options, rlyt_setprintid;
	private LinearLayout llyt_sort ,rlyt_discount,ly;
	private String ipstr;
	/**
	 * port comes from the server or the printer picker, with an empty value read as 0. The fields
	 * ending in 2 hold the choice made inside an open picker dialog until it is confirmed.
	 */
	private int port,waysItem2,quotesItem2,fangshiItem2;
	/**
	 * Printer id from the load task or the picker; it is sent on save only when non-empty.
	 */
	private String prtid;
	private String printWay, printerFangshi;
	private TextView tv_setprint_id, tv_options;
	/**
	 * Entries have the form label^N: the label is shown, and N minus one is the position of its
	 * flag in the settings string, so 店铺^6 maps to index 5.
	 */
	private List<String> dataList;
	private RadioButton rbtn_sort0, rbtn_sort1, rbtn_undiscount, rbtn_discount;
	private RadioGroup rdg_sort, rdg_discount;

	/**
	 * sort and discount are 0 or 1, set by the radio groups and written to positions 17 and 10 of
	 * the saved string.
	 */
	private int waysItem = 0, quotesItem = 0, fangshiItem = 0, sort, discount;
	private String printQuote = "1";
	/**
	 * Compared with the result code, not the request code, in onActivityResult.
	 */
	private static final int RESULT_PRINT_SET_HELP = 11;
	/**
	 * Flag string built when the option dialog is confirmed; while it is empty, saving falls back
	 * to xxx.
	 */
	private String options = "";
	/**
	 * optionList holds the flags decoded from xxx, one per dataList entry in the same order;
	 * tempList tracks flags while the option dialog is open.
	 */
	private List<Integer> optionList = new ArrayList<Integer>(),
			tempList = new ArrayList<Integer>();

	/**
	 * choiceList feeds the dialog's check states and sureList keeps the confirmed flags; both are
	 * sized to dataList in initView.
	 */
	private List<Boolean> choiceList = new ArrayList<Boolean>();
	private List<Integer> sureList = new ArrayList<Integer>();
	/**
	 * xxx is the settings string from the server, padded with zeros to at least 17 digits unless
	 * it came back empty.
	 */
	private String xxx, progid;
	/**
	 * Filled by ParametersInfoTask on the worker thread and read in its onPostExecute; it stays
	 * null when loading fails, which makes onPostExecute return early.
	 */
	Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingprinter);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Views and the option lists must exist before listeners are attached and before the load
		// task's onPostExecute uses them.
		initView();
		setListener();
		new ParametersInfoTask().execute();
	}

	private void initView() {
		// Session values come from static fields of MainActivity.
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		levelId = MainActivity.levelid;
		String rolepublic = MainActivity.rolepublic;
		printWayTxt = (TextView) findViewById(R.id.tv_printway_setprint);
		printQuoteTxt = (TextView) findViewById(R.id.tv_quote_setprint);
		printFangshiTxt = (TextView) findViewById(R.id.tv_fangshi_setprint);
		footerEdit = (EditText) findViewById(R.id.et_footer_setprint);
		headerEdit = (EditText) findViewById(R.id.et_header);
		footerEdit.setEnabled(false);
		headerEdit.setEnabled(false);
		backBtn = (ImageButton) findViewById(R.id.backBtn_set);
		saveBtn = (Button) findViewById(R.id.saveBtn_set);
		rl = (RelativeLayout) findViewById(R.id.rl5);
		rlyt_setprintid = (RelativeLayout) findViewById(R.id.rlyt_setprint_id);
		tv_setprint_id = (TextView) findViewById(R.id.tv_setprint_id);
		rlyt_options = (RelativeLayout) findViewById(R.id.rlyt_setprint_options);
		rlyt_discount = (LinearLayout) findViewById(R.id.rlyt_discount);

		tv_options = (TextView) findViewById(R.id.tv_setprint_optins);
		rlyt_printway = (RelativeLayout) findViewById(R.id.rl3);
		ly = (LinearLayout) findViewById(R.id.rl7);
		llyt_sort = (LinearLayout) findViewById(R.id.rlyt_setprint_sort);
		rbtn_sort0 = (RadioButton) findViewById(R.id.rbtn_setprint_sort0);
		rbtn_sort1 = (RadioButton) findViewById(R.id.rbtn_setprint_sort1);
		rdg_sort = (RadioGroup) findViewById(R.id.rdg_setprint_sort);

		rbtn_undiscount = (RadioButton) findViewById(R.id.rbtn_undiscount);
		rbtn_discount = (RadioButton) findViewById(R.id.rbtn_discount);
		rdg_discount = (RadioGroup) findViewById(R.id.rdg_discount);
		// Header and footer become editable only for level 0 or 4, or when the third character of
		// rolepublic is '1'; otherwise they stay disabled as set above.
		if ("0".equals(levelId) || "4".equals(levelId)
				|| rolepublic.charAt(2) == '1') {
			footerEdit.setEnabled(true);
			headerEdit.setEnabled(true);
		}
		Intent intent = getIntent();
		// progid decides which rows and options appear and also names the SharedPreferences file;
		// every check below calls equals on it, so the PROGID extra has to be present.
		progid = intent.getStringExtra("PROGID");

		// Only these programs take a house id and show the header and footer areas; the same list
		// decides what is sent and stored later.
		if (progid.equals("1102") || progid.equals("1103")
				|| progid.equals("1101") || progid.equals("1301")
				|| progid.equals("1201") || progid.equals("1302")
				|| progid.equals("1303")) {
			houseid = intent.getStringExtra("HOUSEID");
			rl.setVisibility(View.VISIBLE);
			ly.setVisibility(View.VISIBLE);
		}

		if(progid.equals("1601")||progid.equals("1607")){

			rlyt_printway.setVisibility(View.GONE);
		}

		// For 1508 the printer-kind picker is disabled and the printer row is hidden.
		if(progid.equals("1508")){
			printFangshiTxt.setEnabled(false);
			rlyt_setprintid.setVisibility(View.GONE);
		}

		// Each branch sets the option labels for its program and adds one entry per label to the
		// three flag lists, so later access by position stays in range.
		if (progid.equals("1201")) {
			rlyt_discount.setVisibility(View.VISIBLE);
			rlyt_options.setVisibility(View.VISIBLE);
			rlyt_options.setOnClickListener(this);
			String[] data = new String[] { "会员信息^4", "地址,电话^5", "店铺^6", "摘要^8",
					"自编号^9", "销售部门^14", "销售人^15",  "制单人^16","二维码^17"};
			dataList = Arrays.asList(data);
			for (int i = 0; i < dataList.size(); i++) {
				sureList.add(0);
				tempList.add(0);
				choiceList.add(false);
			}
		}else if (progid.equals("1302") || progid.equals("1303")) {
			rlyt_options.setVisibility(View.VISIBLE);
			rlyt_discount.setVisibility(View.VISIBLE);
			rlyt_options.setOnClickListener(this);
			String[] data = new String[] { "客户^4", "地址,电话^5", "店铺^6", "摘要^8",
					"自编号^9", "销售费用^13", "销售部门^14", "销售人^15",  "制单人^16","二维码^17"};
			dataList = Arrays.asList(data);
			for (int i = 0; i < dataList.size(); i++) {
				sureList.add(0);
				tempList.add(0);
				choiceList.add(false);
			}
		} else if (progid.equals("1102") || progid.equals("1103")) {
			rlyt_options.setVisibility(View.VISIBLE);
			rlyt_discount.setVisibility(View.VISIBLE);
			rlyt_options.setOnClickListener(this);
			String[] data = new String[] { "供应商^4", "店铺^6", "摘要^8", "自编号^9", "制单人^16" };
			dataList = Arrays.asList(data);
			for (int i = 0; i < dataList.size(); i++) {
				sureList.add(0);
				tempList.add(0);
				choiceList.add(false);
			}
		} else if (progid.equals("1101")) {
			rlyt_options.setVisibility(View.VISIBLE);
			rlyt_discount.setVisibility(View.VISIBLE);
			rlyt_options.setOnClickListener(this);
			String[] data = new String[] { "供应商^4", "摘要^8", "自编号^9", "制单人^16" };
			dataList = Arrays.asList(data);
			for (int i = 0; i < dataList.size(); i++) {
				sureList.add(0);
				tempList.add(0);
				choiceList.add(false);
			}
		} else if (progid.equals("1301")) {
			rlyt_options.setVisibility(View.VISIBLE);
			rlyt_discount.setVisibility(View.VISIBLE);
			rlyt_options.setOnClickListener(this);
			String[] data = new String[] { "客户^4", "摘要^8", "自编号^9", "制单人^16" };
			dataList = Arrays.asList(data);
			for (int i = 0; i < dataList.size(); i++) {
				sureList.add(0);
				tempList.add(0);
				choiceList.add(false);
			}
		}else if (progid.equals("1402") || progid.equals("1403")) {
			rlyt_options.setVisibility(View.VISIBLE);
			rlyt_options.setOnClickListener(this);
			String[] data = new String[] { "调出店铺^6", "调入店铺^7", "摘要^8", "自编号^9",
					"制单人^16" };
			dataList = Arrays.asList(data);
			for (int i = 0; i < dataList.size(); i++) {
				sureList.add(0);
				tempList.add(0);
				choiceList.add(false);
			}
		} else if (progid.equals("1401")) {
			rlyt_options.setVisibility(View.VISIBLE);
			rlyt_options.setOnClickListener(this);
			String[] data = new String[] { "店铺^6", "摘要^8", "自编号^9", "制单人^16" };
			dataList = Arrays.asList(data);
			for (int i = 0; i < dataList.size(); i++) {
				sureList.add(0);
				tempList.add(0);
				choiceList.add(false);
			}
		}
	}

	/**
	 * The radio group listeners only update sort and discount, which are read when saving.
	 */
	private void setListener() {
		// The printer row starts clickable; the load task and the printer-kind dialog keep it so
		// only when fangshiItem is 1.
		rlyt_setprintid.setOnClickListener(this);
		printWayTxt.setOnClickListener(this);
		printQuoteTxt.setOnClickListener(this);
		printFangshiTxt.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		rdg_sort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rbtn_sort0.getId()) {
					sort = 0;
				} else {
					sort = 1;
				}
			}
		});
		rdg_discount.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rbtn_undiscount.getId()) {
					discount = 0;
				} else {
					discount = 1;
				}
			}
		});
	}

	/**
	 * Receives the printer chosen in PrintSetHelpActivity. Any result code other than 11 is
	 * ignored, and for 11 the data intent must carry a WareHouse under the key "warehouse".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_PRINT_SET_HELP:
			WareHouse wareHouse = (WareHouse) data
					.getSerializableExtra("warehouse");
			prtid = wareHouse.getHouseid();
			ipstr = wareHouse.getIpstr();
			String portStr = wareHouse.getPort();
			// An empty port becomes 0 so parseInt does not throw.
			if (TextUtils.isEmpty(portStr)) {
				portStr = "0";
			}
			port = Integer.parseInt(portStr);
			tv_setprint_id.setText(wareHouse.getHousename());
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn_set:
			onBackPressed();
			break;
		case R.id.rlyt_setprint_options:
			showDialogs();
			break;
		case R.id.tv_printway_setprint:
			// The pending index starts at the current one, so confirming without touching the list
			// keeps the value.
			waysItem2 = waysItem;
			// Preset so the confirm button shows the current label when no other item is tapped.
			printWay = printWayArrays[waysItem];
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					this);
			builder.setSingleChoiceItems(printWayArrays, waysItem,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							printWay = printWayArrays[which].toString();
							waysItem2 = which;
						}
					});
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					printWayTxt.setText(printWay);
					// Copied only on confirm; cancelling leaves waysItem as it was.
					waysItem = waysItem2;
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.create().show();

			break;

		case R.id.tv_quote_setprint:
			quotesItem2 = quotesItem;
			printQuote = quoteArrays[quotesItem];
			android.app.AlertDialog.Builder dialog2 = new android.app.AlertDialog.Builder(
					this);
			dialog2.setSingleChoiceItems(quoteArrays, quotesItem,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							printQuote = quoteArrays[which].toString();
							quotesItem2 = which;
						}
					});
			dialog2.setCancelable(false);
			dialog2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					quotesItem = quotesItem2;
					printQuoteTxt.setText(printQuote);
				}
			});
			// A null listener just closes the dialog, leaving quotesItem unchanged.
			dialog2.setNegativeButton("取消", null);
			dialog2.create().show();
			break;
		case R.id.tv_fangshi_setprint:
			fangshiItem2 = fangshiItem;
			android.app.AlertDialog.Builder dialog3 = new android.app.AlertDialog.Builder(this);
			dialog3.setSingleChoiceItems(printerClass, fangshiItem,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							printerFangshi = printerClass[which].toString();
							fangshiItem2 = which;
						}
					});
			dialog3.setCancelable(false);
			dialog3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					fangshiItem = fangshiItem2;
					if (fangshiItem != -1) {
						printFangshiTxt.setText(printerClass[fangshiItem]);
					}

					// Only printer kind 1 makes the printer row clickable with the selectable
					// background; other kinds remove the listener and grey the row.
					if (fangshiItem == 1) {
						rlyt_setprintid.setOnClickListener(SettingPrinterActivity.this);
						rlyt_setprintid.setBackground(getResources().getDrawable(R.drawable.selecter_relat));
					} else {
						rlyt_setprintid.setOnClickListener(null);
						rlyt_setprintid.setBackgroundColor(getResources().getColor(R.color.qianhuise));
					}

					// Kind 0 shows the sort row unless issort excludes the program, and checking
					// rbtn_sort0 fires the group listener, which resets sort to 0; other kinds
					// hide the row.
					if (fangshiItem == 0) {
						if (issort()) {
							llyt_sort.setVisibility(View.VISIBLE);
						}
						rbtn_sort0.setChecked(true);

					} else {
						llyt_sort.setVisibility(View.GONE);
					}
				}
			});
			dialog3.setNegativeButton("取消", null);
			dialog3.create().show();

			break;
		case R.id.rlyt_setprint_id:

			Intent it = new Intent(SettingPrinterActivity.this,
					PrintSetHelpActivity.class);
			// Request code 0 is not checked; onActivityResult matches on result code 11 instead.
			startActivityForResult(it, 0);
			break;
		case R.id.saveBtn_set:
			// Saving runs in the background; the activity finishes only when the server reports
			// success.
			new SaveParameterTask().execute();
			break;
		}
	}

	/**
	 * 加载选项
	 */
	private void showDefault() {
		// Only strings of at least 17 characters are decoded, so each charAt below, up to index
		// 16, stays in range.
		if (xxx.length() >= 17) {
			// A literal "null" is removed and the string refilled with zeros at the end, so the
			// reads below still have 17 characters.
			if (xxx.contains("null")) {
				xxx = xxx.replace("null", "");
				xxx = padSettings(xxx);
			}
			// Each branch reads, in dataList order, the digit at N minus one for every label^N of
			// its program; for example 店铺^6 reads index 5.
			if (progid.equals("1201")) { // 3,4,5,7,8,13,14,15,16
				// getNumericValue returns -1 for a non-digit instead of throwing, so such a flag
				// counts as off here; the other branches use parseInt, which throws
				// NumberFormatException.
				optionList.add(Character.getNumericValue(xxx.charAt(3)));
				optionList.add(Character.getNumericValue(xxx.charAt(4)));
				optionList.add(Character.getNumericValue(xxx.charAt(5)));
				optionList.add(Character.getNumericValue(xxx.charAt(7)));
				optionList.add(Character.getNumericValue(xxx.charAt(8)));
				optionList.add(Character.getNumericValue(xxx.charAt(13)));
				optionList.add(Character.getNumericValue(xxx.charAt(14)));
				optionList.add(Character.getNumericValue(xxx.charAt(15)));
				optionList.add(Character.getNumericValue(xxx.charAt(16)));
			} else if (progid.equals("1302") || progid.equals("1303")) { // 3,4,5,7,8,12,13,14,15,16
				optionList
						.add(Integer.parseInt(String.valueOf(xxx.charAt(3))));
				optionList
						.add(Integer.parseInt(String.valueOf(xxx.charAt(4))));
				optionList
						.add(Integer.parseInt(String.valueOf(xxx.charAt(5))));
				optionList
						.add(Integer.parseInt(String.valueOf(xxx.charAt(7))));
				optionList
						.add(Integer.parseInt(String.valueOf(xxx.charAt(8))));
				optionList.add(Integer
						.parseInt(String.valueOf(xxx.charAt(12))));
				optionList.add(Integer
						.parseInt(String.valueOf(xxx.charAt(13))));
				optionList.add(Integer
						.parseInt(String.valueOf(xxx.charAt(14))));
				optionList.add(Integer
						.parseInt(String.valueOf(xxx.charAt(15))));
				optionList.add(Integer
						.parseInt(String.valueOf(xxx.charAt(16))));
			} else if (progid.equals("1102") || progid.equals("1103")) { // 3,5,7,8,15
				optionList
						.add(Integer.parseInt(String.valueOf(xxx.charAt(3))));
				optionList
						.add(Integer.parseInt(String.valueOf(xxx.charAt(5))));
				optionList
						.add(Integer.parseInt(String.valueOf(xxx.charAt(7))));
				optionList
						.add(Integer.parseInt(String.valueOf(xxx.charAt(8))));
				optionList.add(Integer
						.parseInt(String.valueOf(xxx.charAt(15))));
			} else if (progid.equals("1101")) {
				optionList
						.add(Integer.parseInt(String.valueOf(xxx.charAt(3))));
				optionList
						.add(Integer.parseInt(String.valueOf(xxx.charAt(7))));
				optionList
						.add(Integer.parseInt(String.valueOf(xxx.charAt(8))));
				optionList.add(Integer
						.parseInt(String.valueOf(xxx.charAt(15))));
			} else if (progid.equals("1301")) {
				optionList
						.add(Integer.parseInt(String.valueOf(xxx.charAt(3))));
				optionList
						.add(Integer.parseInt(String.valueOf(xxx.charAt(7))));
				optionList
						.add(Integer.parseInt(String.valueOf(xxx.charAt(8))));
				optionList.add(Integer
						.parseInt(String.valueOf(xxx.charAt(15))));
			} else if (progid.equals("1402") || progid.equals("1403")) {
				optionList.add(Integer
						.parseInt(String.valueOf(xxx.charAt(5))));
				optionList.add(Integer
						.parseInt(String.valueOf(xxx.charAt(6))));
				optionList.add(Integer
						.parseInt(String.valueOf(xxx.charAt(7))));
				optionList.add(Integer
						.parseInt(String.valueOf(xxx.charAt(8))));
				optionList.add(Integer
						.parseInt(String.valueOf(xxx.charAt(15))));
			} else if (progid.equals("1401")) {
				optionList.add(Integer
						.parseInt(String.valueOf(xxx.charAt(5))));
				optionList.add(Integer
						.parseInt(String.valueOf(xxx.charAt(7))));
				optionList.add(Integer
						.parseInt(String.valueOf(xxx.charAt(8))));
				optionList.add(Integer
						.parseInt(String.valueOf(xxx.charAt(15))));
			}
			// Builds the summary from labels whose flag is 1, each followed by a comma, and sets
			// the dialog check states to match.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < optionList.size(); i++) {
				// dataList is indexed by the position in optionList, so both must hold the same
				// number of entries for the program.
				String item = dataList.get(i);
				item = item.substring(0, item.lastIndexOf("^"));
				if (optionList.get(i) == 1) {
					sb.append(item + ",");
					choiceList.set(i, true);
				} else {
					choiceList.set(i, false);
				}
			}
			tv_options.setText(sb.toString());
		}
	}

	/**
	 * 多选对话框
	 */

	private void showDialogs() {
		// Each opening starts from the flags in optionList, the values decoded from the loaded
		// settings.
		for (int i = 0; i < optionList.size(); i++) {
			if (optionList.get(i) == 1) {
				choiceList.set(i, true);
				tempList.set(i, 1);
			} else {
				choiceList.set(i, false);
				tempList.set(i, 0);
			}
		}
		// The dialog needs a primitive array with one state per label.
		boolean[] choice = new boolean[choiceList.size()];
		for (int i = 0; i < choiceList.size(); i++) {
			choice[i] = choiceList.get(i);
		}
		// Strips the ^N suffix so only the label is shown.
		String[] data = new String[dataList.size()];
		for (int i = 0; i < dataList.size(); i++) {
			String item = dataList.get(i);
			item = item.substring(0, item.lastIndexOf("^"));
			data[i] = item;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMultiChoiceItems(data, choice,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						Log.v("info", "position=" + which + "---->"
								+ isChecked);
						// Changes go only to tempList while the dialog is open.
						if (isChecked) {
							tempList.set(which, 1);
						} else {
							tempList.set(which, 0);
						}

					}
				});
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Confirm copies tempList into sureList, then writes each flag into the settings
				// copy at N minus one; with 摘要^8 checked, index 7 becomes '1'.
				sureList.clear();
				for (int i = 0; i < tempList.size(); i++) {
					sureList.add(tempList.get(i));
				}
				StringBuilder sb = new StringBuilder();
				// Starts from xxx padded to 17 so setCharAt up to index 16 stays in range;
				// positions not named in dataList keep their loaded digit.
				StringBuilder sb2 = new StringBuilder(padSettings(xxx));
				for (int i = 0; i < sureList.size(); i++) {
					Log.v("info", "sure=position" + i + "-->" + sureList.get(i));
					String item = dataList.get(i);
					if (sureList.get(i) == 1) {
						sb.append(item.substring(0, item.lastIndexOf("^"))
								+ ",");
					}
					// N is read after the last '^' and one is subtracted to turn the one-based
					// number into a string index.
					int index = Integer.parseInt(item.substring(
							item.lastIndexOf("^") + 1, item.length())) - 1;
					sb2.setCharAt(index,
							String.valueOf(sureList.get(i)).charAt(0));
				}
				tv_options.setText(sb.toString());
				Log.v("info", "opstion=" + sb2.toString());
				// Picked up by SaveParameterTask, which keeps only positions 3 to 16 of it.
				options = sb2.toString();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancel clears tempList; it is refilled from optionList the next time the dialog
				// opens.
				for (int i = 0; i < tempList.size(); i++) {
					tempList.set(i, 0);
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Right-pads with '0' to 17 characters; null counts as empty and longer strings come back
	 * unchanged. Example: "110" becomes "110" followed by fourteen zeros.
	 */
	private static String padSettings(String s) {
		StringBuilder sb = new StringBuilder(s == null ? "" : s);
		while (sb.length() < 17) {
			sb.append('0');
		}
		return sb.toString();
	}

	/**
	 * Returns false for programs 1601 and 1307, which do not get the sort row shown.
	 */
	private boolean issort() {
		return !(progid.equals("1601") || progid.equals("1307"));

	}

	/**
	 * 保存参数
	 * 
	 */
	private class SaveParameterTask extends AsyncTask<String, Void, String> {

		/**
		 * Called on the worker thread; showProgressBar posts the dialog work to the UI thread.
		 */
		@Override
		protected String doInBackground(String... args) {
			showProgressBar();
			String options = SettingPrinterActivity.this.options;
			// Without a confirmed option dialog, the loaded string is saved as it was.
			if (TextUtils.isEmpty(options)) {
				options = xxx;
			}
			// Keeps only indices 3 to 16 of the full string, because the first three digits and
			// the trailing sort digit are rebuilt from the current choices. A local copy is cut,
			// so a second save after a failed one starts from the full string again.
			options = padSettings(options).substring(3, 17);
			// Position 7 of the cut string is index 10 of the full one, the discount flag.
			// Example: waysItem 1, quotesItem 0, fangshiItem 0, all flags 0, discount 1 and sort 0
			// give "110" + "00000001000000" + "0", 18 digits.
			options = options.substring(0, 7) + discount+
					options.substring(8);
			// quotesItem is stored one-based, the digit the load task maps back to an index from 0
			// to 2.
			String params = String.valueOf(waysItem)
					+ String.valueOf(quotesItem + 1)
					+ String.valueOf(fangshiItem) + options
					+ String.valueOf(sort);

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", progid);
				jsonObject.put("xxx", params);
				// House id, header and footer go only with the programs that show them.
				if (progid.equals("1102") || progid.equals("1101")
						|| progid.equals("1201") || progid.equals("1302")
						|| progid.equals("1303") || progid.equals("1103")
						|| progid.equals("1301")) {
					jsonObject.put("houseid", houseid);
					jsonObject.put("prtfooter", footerEdit.getText().toString()
							.trim());
					jsonObject.put("prtheader", headerEdit.getText().toString()
							.trim());
				}
				if (!TextUtils.isEmpty(prtid)) {
					jsonObject.put("prtid", prtid);
				}
				// A response that is not valid JSON throws and lands in the catch, which shows the
				// network toast.
				String response = HttpUtils.doPostPrtSetting("writeprintcs",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A syserror key takes precedence; otherwise result above 0 means saved, and
				// anything else carries a msg that is toasted.
				if (!json.has("syserror")) {
					int total = json.getInt("result");
					if (total > 0) {
						// 存到sp里
						SharedPreferences sp = getSharedPreferences(progid, Context.MODE_PRIVATE);
						SharedPreferences.Editor et = sp.edit();
						et.putInt("HZFS", waysItem);
						et.putInt("PrintClass", fangshiItem);
						et.putString("QUOTE", quoteArrays[quotesItem]);
						if (progid.equals("1102") || progid.equals("1101")
								|| progid.equals("1201")
								|| progid.equals("1302")
								|| progid.equals("1303")
								|| progid.equals("1103")
								|| progid.equals("1301")) {
							et.putString("FOOTER", footerEdit.getText()
									.toString());
							et.putString("HEADER", headerEdit.getText()
									.toString());
						}
						et.commit();
						// This exact string is what onPostExecute compares against before
						// finishing.
						return "successs";
					} else {

						final String msg = json.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(SettingPrinterActivity.this,
										msg, Toast.LENGTH_SHORT).show();

							}
						});
					}
				} else {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									SettingPrinterActivity.this, accid,
									accname, syserror);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SettingPrinterActivity.this,
								"您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}

				});
			}
			// Every failure path returns null, so onPostExecute leaves the activity open.
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			// Skips dismissing when no loading dialog has been created.
			if (dialog != null)
				dialog.dismiss();
			if (!TextUtils.isEmpty(s)) {
				if (s.equals("successs")) {
					Intent intent = new Intent();
					intent.putExtra("ipstr", ipstr);
					intent.putExtra("port", port);
					intent.putExtra("prtid", prtid);
					intent.putExtra("quote",
							Integer.parseInt(quoteArrays[quotesItem]));
					// Result code 38 hands back the printer address, port, id and quote.
					// The quote is the confirmed choice from quoteArrays.
					setResult(38, intent);
					finish();
				}
			}
		}

	}

	/**
	 * Posts to the UI thread so doInBackground can call it; the loading dialog is created once and
	 * shown again on later calls.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} else {
					dialog = LoadingDialog.getLoadingDialog(SettingPrinterActivity.this);
					dialog.show();
				}
			}

		});
	}

	/**
	 * 获取默认参数信息
	 * 
	 */
	private class ParametersInfoTask extends
			AsyncTask<String, List<String>, Map<String, String>> {

		@Override
		protected Map<String, String> doInBackground(String... args) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", progid);
				// House id is sent only for programs that have one.
				if (progid.equals("1102") || progid.equals("1101")
						|| progid.equals("1201") || progid.equals("1302")
						|| progid.equals("1303") || progid.equals("1103")
						|| progid.equals("1301")) {
					jsonObject.put("houseid", houseid);
				}
				// A successful response must carry PRTID, IPSTR, PORT, XXX and PRTNAME; getString
				// throws when one is missing, ending in the catch with no message shown.
				String response = HttpUtils.doPost("getprintcs", jsonObject, 0);
				JSONObject json = new JSONObject(response);

				if (!json.has("syserror")) {
					if (json.getInt("result") > 0) {
						prtid = json.getString("PRTID");
						ipstr = json.getString("IPSTR");
						String str = json.getString("PORT");
						// Both an empty port and the text "null" become 0.
						if(TextUtils.isEmpty(str)||"null".equals(str)){
							str="0";
						}
						port = Integer.parseInt(str);
						
						
						String XXX = json.getString("XXX");
						
						prtid = json.getString("PRTID");
						final String prtname = json.getString("PRTNAME");

						// 处理补位
						if (TextUtils.isEmpty(XXX)) {
							// An empty string becomes "000": three digits, too short for
							// showDefault to decode options, but enough for the leading fields.
							XXX = "000";
						} else if (XXX.length() < 17) {
							int length = 17 - XXX.length();
							StringBuffer sb = new StringBuffer();
							for (int i1 = 0; i1 < length; i1++) {
								sb.append("0");
							}
							XXX = XXX + sb.toString();
						}

						// Results go into the map field; onPostExecute reads that field rather
						// than its argument.
						map = new HashMap<String, String>();
						map.put("prtid", prtid);
						map.put("prtname", prtname);
						if (progid.equals("1102") || progid.equals("1101")
								|| progid.equals("1201")
								|| progid.equals("1302")
								|| progid.equals("1303")
								|| progid.equals("1103")
								|| progid.equals("1301")) {
							// optString yields an empty string instead of throwing when the key is
							// missing.
							String footer = json.optString("PRTFOOTER");
							String header = json.optString("PRTHEADER");
							map.put("HEADER", header);
							map.put("FOOTER", footer);
						}
						map.put("XXX", XXX);
						return map;
					} else {

						final String msg = json.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(SettingPrinterActivity.this,
										msg, Toast.LENGTH_SHORT).show();

							}
						});
					}
				} else {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									SettingPrinterActivity.this, accid,
									accname, syserror);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on every failure path, leaving map null so onPostExecute returns early.
			return null;
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			// The loading dialog is dismissed before the early return, so a failed load does not
			// leave it showing.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (map == null || map.size() == 0) {
				return;
			}
			// Digit 0 is waysItem, digit 1 the one-based quote, digit 2 the printer kind, digits 3
			// to 16 option flags with 10 the discount, and digit 17 the sort.
			xxx = map.get("XXX");
			waysItem = Integer.parseInt(map.get("XXX").substring(0, 1));
			quotesItem = Integer.parseInt(map.get("XXX").substring(1, 2));
			// Runs before quotesItem is remapped; it only reads the option flags.
			showDefault();
			if (xxx.length() < 3) {
				fangshiItem = 0;
			} else {
				fangshiItem = Integer.parseInt(xxx.substring(2, 3));

				// printerClass has two entries, so kind 2 is shown as kind 0 to keep the label
				// lookup in range.
				if (fangshiItem == 2) {
					fangshiItem = 0;
				}

				if (fangshiItem == 0) {
					if (issort()) {
						llyt_sort.setVisibility(View.VISIBLE);
					}
					// The sort digit exists only in strings longer than 17, so a string padded to
					// exactly 17 gives sort 0.
					sort = xxx.length() > 17 ? Integer.parseInt(String.valueOf(xxx.charAt(17))) : 0;
					if (sort == 0) {
						rbtn_sort0.setChecked(true);
					} else {
						rbtn_sort1.setChecked(true);
					}
				}

				discount = xxx.length() > 10 ? Integer.parseInt(String.valueOf(xxx.charAt(10))) : 0;
				if (discount == 0) {
					rbtn_undiscount.setChecked(true);
				} else {
					rbtn_discount.setChecked(true);
				}

			}

			// Applies the printer-kind rule to the loaded value, replacing the listener set in
			// setListener.
			if (fangshiItem == 1) {
				rlyt_setprintid.setOnClickListener(SettingPrinterActivity.this);
				rlyt_setprintid.setBackground(getResources().getDrawable(R.drawable.selecter_relat));
			} else {
				rlyt_setprintid.setOnClickListener(null);
				rlyt_setprintid.setBackgroundColor(getResources().getColor(R.color.qianhuise));
			}

			String prtname = map.get("prtname");
			tv_setprint_id.setText(prtname);
			// printWayArrays has three entries, so waysItem 3 is shown as 0.
			if (waysItem == 3) {
				waysItem = 0;
			}
			printWayTxt.setText(printWayArrays[waysItem]);
			// Turns the one-based quote digit into an index; any other digit leaves quotesItem
			// unchanged, so 0 stays 0.
			switch (quotesItem) {
			case 1:
				quotesItem = 0;
				break;
			case 2:
				quotesItem = 1;
				break;
			case 3:
				quotesItem = 2;
				break;
			}
			printQuoteTxt.setText(quoteArrays[quotesItem]);
			printFangshiTxt.setText(printerClass[fangshiItem]);
			// 写入sp
			SharedPreferences sp = getSharedPreferences(progid, Context.MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();
			et.putInt("HZFS", waysItem);
			et.putInt("PrintClass", fangshiItem);
			et.putString("QUOTE", quoteArrays[quotesItem]);
			if (progid.equals("1102") || progid.equals("1101")
					|| progid.equals("1201") || progid.equals("1302")
					|| progid.equals("1303") || progid.equals("1103")
					|| progid.equals("1301")) {
				headerEdit.setText(map.get("HEADER"));
				String footer = map.get("FOOTER");
				// The server stores the footer with "&nbsp;" and "<br/> ". They are turned back
				// into spaces and newlines for editing. A "<br/>" without a following space is
				// left as it is.
				if (footer.contains("&nbsp;")) {
					footer = footer.replace("&nbsp;", " ");
				}
				if (footer.contains("<br/> ")) {
					footer = footer.replace("<br/> ", "\n");
				}
				footerEdit.setText(footer);
				// Stores the editor text after the replacements, not the raw server value.
				et.putString("FOOTER", footerEdit.getText().toString());
				et.putString("HEADER", headerEdit.getText().toString());

			}
			et.commit();
		}
	}
}
