/*
 * Collects the filter criteria for a barcode search and returns them to the screen that opened it.
 * The barcode can be typed or scanned, and the ware number can be picked in a helper screen. Brand
 * and type are picked in helper screens that report back by broadcast, season comes from a fixed
 * list, and the size group comes from a list loaded from the server when the screen opens.
 * Pressing select turns each non-empty field into a key/value pair and returns the list with
 * result code 8. Only the barcode and ware number are saved in SharedPreferences and restored on
 * the next visit.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarCodeFilterActivity extends BaseActivity {

	private TextView title;

	private ImageButton backBtn, scancodeBtn, warenoImgBtn;
	private Button selectBtn, clearBtn;
	private Intent intent;
	private EditText warenoTxt, codeTxt, yearTxt, brandTxt, typeTxt, seasonTxt,
			sizeTxt;
	/**
	 * brandid and typeid are set only by the broadcast receiver, not from the text fields;
	 * seasonName and sizeGroup hold the current dialog choice until its 确定 button copies it into
	 * the field.
	 */
	private String brandid, typeid, wareno, seasonName, sizeGroup;

	/**
	 * Created the first time showProgressBar runs and reused after that.
	 */
	private Dialog dialog;

	private SharedPreferences sp;

	/**
	 * Starts empty and is replaced by the background task's result; each map has the keys
	 * "groupno" and "sizelist".
	 */
	List<Map<String, String>> sizegroupList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_barcode_filter);
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		// The brand and type pickers send their choice as a broadcast, so the receiver is
		// registered here, before either can be opened, and removed in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modiWareCode");
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(mReceiver, filter);
		// Starts loading the size groups; until it finishes, the size dialog has no items.
		new getSizeGroup().execute();
	}

	public void initView() {
		title = (TextView) this.findViewById(R.id.tv_common_title_other);
		title.setText("筛选条件");
		backBtn = (ImageButton) this.findViewById(R.id.img_common_back_other);
		scancodeBtn = (ImageButton) this.findViewById(R.id.saomiaoBtn_bc_f);
		warenoImgBtn = (ImageButton) this.findViewById(R.id.wareimgBtn_bc_f);
		selectBtn = (Button) this.findViewById(R.id.saveBtn_bc_f);
		clearBtn = (Button) this.findViewById(R.id.delete_bc_f);
		codeTxt = (EditText) this.findViewById(R.id.barcode_bc_f);
		warenoTxt = (EditText) this.findViewById(R.id.warename_bc_f);
		yearTxt = (EditText) this.findViewById(R.id.txt_auto_year);
		brandTxt = (EditText) this.findViewById(R.id.txt_auto_brand);
		typeTxt = (EditText) this.findViewById(R.id.txt_auto_type);
		seasonTxt = (EditText) this.findViewById(R.id.txt_auto_season);
		sizeTxt = (EditText) this.findViewById(R.id.txt_auto_size);

		sp = this.getSharedPreferences("BARCODE", MODE_PRIVATE);
		// Restores the last saved barcode and ware number, or empty text on the first visit or
		// after clear.
		codeTxt.setText(sp.getString("BARCODE", ""));
		warenoTxt.setText(sp.getString("WARENO", ""));

		backBtn.setOnClickListener(this);
		scancodeBtn.setOnClickListener(this);
		warenoImgBtn.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		brandTxt.setOnClickListener(this);
		typeTxt.setOnClickListener(this);
		seasonTxt.setOnClickListener(this);
		sizeTxt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			onBackPressed();
		} else if (v.getId() == scancodeBtn.getId()) {
			intent = new Intent();
			intent.setClass(BarCodeFilterActivity.this, CaptureActivity.class);
			// Shares request code 1 with the brand and type pickers; onActivityResult tells them
			// apart by result code.
			startActivityForResult(intent, 1);
		} else if (v.getId() == warenoImgBtn.getId()) {
			String wareno0 = warenoTxt.getText().toString().trim();
			intent = new Intent();
			intent.setClass(BarCodeFilterActivity.this,
					WarecodeHelpActivity.class);
			intent.putExtra("isVisible", true);
			// Passes the trimmed ware number typed so far to the helper screen.
			intent.putExtra("wareno", wareno0);
			startActivityForResult(intent, 0);
		} else if (v.getId() == selectBtn.getId()) {
			String barcode = codeTxt.getText().toString();
			String wareno = warenoTxt.getText().toString();
			String brandname = brandTxt.getText().toString();
			String typename = typeTxt.getText().toString();
			String seasonname = seasonTxt.getText().toString();
			String prodyear = yearTxt.getText().toString();
			String sizeGroup = sizeTxt.getText().toString();

			// Each entry is {key, value}, in the fixed order of the checks below, and empty fields
			// are left out. For example, barcode "A1" with only a season picked gives
			// [["barcode","A1"],["seasonname", season]].
			List<String[]> listFiter = new ArrayList<String[]>();

			if (!TextUtils.isEmpty(barcode)) {
				listFiter.add(new String[] { "barcode", barcode });
			}
			if (!TextUtils.isEmpty(wareno)) {
				listFiter.add(new String[] { "wareno", wareno });
			}
			// The check is on the brand name shown, but the value sent is the brandid stored by
			// the receiver; the type check below works the same way.
			if (!TextUtils.isEmpty(brandname)) { // 带上品牌ID
				listFiter.add(new String[] { "brandid", brandid });
			}

			if (!TextUtils.isEmpty(typename)) { // 带上类型ID
				listFiter.add(new String[] { "typeid", typeid });
			}

			if (!TextUtils.isEmpty(seasonname)) {
				listFiter.add(new String[] { "seasonname", seasonname });
			}

			if (!TextUtils.isEmpty(prodyear)) {
				listFiter.add(new String[] { "prodyear", prodyear });
			}

			if (!TextUtils.isEmpty(sizeGroup)) {
				listFiter.add(new String[] { "sizegroupno", sizeGroup });
			}

			intent = new Intent();
			// The ArrayList is cast so it can travel as a serializable extra; the caller reads it
			// under result code 8.
			intent.putExtra("listFilter", (Serializable) listFiter);
			setResult(8, intent);
			// Only the barcode and ware number are saved, so every other field starts empty next
			// time.
			SharedPreferences.Editor et = sp.edit();
			et.putString("BARCODE", barcode);
			et.putString("WARENO", wareno);
			et.commit();
			finish();
		} else if (v.getId() == clearBtn.getId()) {
			// Clearing also wipes the saved preferences and the stored ids, so a later select
			// sends none of the old values.
			sp.edit().clear().commit();
			codeTxt.setText("");
			warenoTxt.setText("");
			brandTxt.setText("");
			typeTxt.setText("");
			seasonTxt.setText("");
			yearTxt.setText("");
			sizeTxt.setText("");
			brandid = "";
			typeid = "";
		} else if (v.getId() == brandTxt.getId()) {
			intent = new Intent();
			intent.setClass(BarCodeFilterActivity.this, BrandHelpActivity.class);
			startActivityForResult(intent, 1);
		} else if (v.getId() == typeTxt.getId()) {
			intent = new Intent();
			intent.setClass(BarCodeFilterActivity.this,
					WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
		} else if (v.getId() == seasonTxt.getId()) {
			String[] seasonList = getResources().getStringArray(R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice, seasonList);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Nothing is preselected (-1); a tap only updates seasonName, and the field changes
			// only when 确定 is pressed.
			builder.setSingleChoiceItems(seasonAdapter, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							seasonName = seasonAdapter.getItem(item).toString();
						}
					});
			// With cancel disabled, the dialog closes only through one of its two buttons.
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					seasonTxt.setText(seasonName);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		} else if (v.getId() == sizeTxt.getId()) {
			List<String> helpList = new ArrayList<String>();
			// Each item shows the group number and its size list on two lines; the item index
			// matches sizegroupList, so a tap maps back to that group's "groupno".
			for (int i = 0; i < sizegroupList.size(); i++) {
				String sizeText = sizegroupList.get(i).get("groupno") + "\r\n"
						+ sizegroupList.get(i).get("sizelist");
				helpList.add(sizeText);
			}
			final ArrayAdapter<String> sizeadapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice, helpList);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(sizeadapter, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Stores the chosen group number, not the two-line display text.
							sizeGroup = sizegroupList.get(item).get("groupno");
						}
					});

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					sizeTxt.setText(sizeGroup);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode because the scanner, brand and type screens all use request
		// code 1. RESULT_OK carries the scanned "code". 1 carries the picked WareCode.
		switch (resultCode) {
		// RESULT_OK comes from the scanner and carries the scanned text.
		case RESULT_OK:
			String code = data.getStringExtra("code");
			codeTxt.setText(code);
			break;
		case 1:
			// Result code 1 comes from the ware code helper; the chosen ware number is also kept
			// in the wareno field.
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			warenoTxt.setText(wareno);
			break;
		}
	}

	/* 进度条方法 */
	private void showProgressBar() {
		// Runs on the UI thread because it is called from doInBackground; if the dialog already
		// exists and is showing, nothing changes.
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(BarCodeFilterActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A brand broadcast stores the brand id for the filter and shows the brand name.
			if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandid = brand.getBrandId();
				String brandname = brand.getBrandName();
				brandTxt.setText(brandname);
			} else if (action.equals("action_modiWareType")) {
				// A type broadcast stores the type id but shows the separate "fullname" extra.
				WareType waretype = (WareType) intent.getSerializableExtra("wareType");
				String fullname = intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typeTxt.setText(fullname);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the receiver gets no broadcasts after the
		// activity is gone.
		unregisterReceiver(mReceiver);
	}

	/* 获取尺码组类*/
	class getSizeGroup extends AsyncTask<String, List<String>, List<Map<String, String>>> {

		/**
		 * Runs on the UI thread, hides the progress dialog and keeps the previous list when the
		 * load returned null.
		 */
		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				sizegroupList = result;
			}

		}

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			// Shows the progress dialog from the background thread, posted to the UI thread;
			// onPostExecute hides it.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");

				// Posts to "sizegrouplist" and expects a JSON object with "total" and a "rows"
				// array whose items have GROUPNO and SIZELIST.
				String response = HttpUtils.doPost("sizegrouplist", jsonObject, 0);
				JSONObject json = new JSONObject(response);

				int sizeTotal = json.getInt("total");
				// A total of zero or less returns null, so the list keeps its old contents.
				if (sizeTotal >= 1) {
					JSONArray array = json.getJSONArray("rows");
					List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						String sizegroup = obj.getString("GROUPNO");
						String sizelist = obj.getString("SIZELIST");
						map.put("groupno", sizegroup);
						map.put("sizelist", sizelist);
						// Rows are collected into a new list, which onPostExecute swaps in on the
						// UI thread.
						rows.add(map);
					}
					return rows;
				} else {
					return null;
				}
			} catch (Exception e) {
				// Any network or JSON failure is only printed, and the method falls through to
				// return null.
				e.printStackTrace();
			}
			return null;
		}

	}
}
