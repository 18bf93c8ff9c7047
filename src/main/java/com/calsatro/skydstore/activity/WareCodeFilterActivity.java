/*
 * Lets the user build a goods-code search filter, return it to the calling screen and keep it in
 * the "WARECODE" preferences file so the next visit starts from the same values. initView restores
 * the fields, the ids behind them and two radio choices held in date and show. The ids change only
 * through outside results: type and brand arrive by broadcast, supplier and scanned barcode
 * through onActivityResult. The select button turns non-empty fields into key/value pairs, saves
 * everything and finishes. The clear button empties the preferences file and the form.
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
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WareCodeFilterActivity extends BaseActivity{
	private ImageButton backBtn, brandImgBtn, typeImgBtn, seasonImgBtn,ibtn_scan;
	private Button selectBtn, clearBtn;
	private EditText wareNoTxt, wareNameTxt,et_barcode,prodYearTxt;
	private RadioGroup radiogroup, radiogroup2;
	private RadioButton useBtn,banBtn,allBtn,showImgBtn,noImgBtn,allImgBtn;
	private TextView provTxt,tv_locale;
	private EditText brandNameTxt, typeNameTxt, seasonNameTxt;
	/**
	 * typeId, brandId and provId hold the ids behind the displayed names; typing in the name
	 * fields never changes them.
	 */
	private String accid, epid, wareNo, wareName,brandId,typeId, typeName, provId, brandName,prodYear;
	private String seasonName;
	private Intent intent;
	/**
	 * date is the usage state (0 in use, 1 banned, 2 all) sent as "stat"; show is the picture
	 * choice (1 with, 0 without, 2 either) sent as "havepicture".
	 */
	private int date,show;
	private Dialog dialog;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warecode_filter);
		// 不自动获取焦点
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
		initView();
		
		//注册广播
		registermReceiver();
	}

	//初始化界面
		private void initView(){
			accid = MainActivity.accid;
			epid = MainActivity.epid;
			wareNoTxt = (EditText) findViewById(R.id.warenoTxt_wc_f);
			wareNameTxt = (EditText) findViewById(R.id.warenameTxt_wc_f);		
			typeNameTxt = (EditText) findViewById(R.id.wareTypeTxt_wc_f);
			brandNameTxt = (EditText) findViewById(R.id.brandTxt_wc_f);
			seasonNameTxt = (EditText) findViewById(R.id.seasonNameTxt_wc_f);			
			prodYearTxt = (EditText) findViewById(R.id.prodyearTxt_wc_f);
			
			brandImgBtn = (ImageButton) findViewById(R.id.brandimgBtn_wc_f);
			typeImgBtn = (ImageButton) findViewById(R.id.typeimgBtn_wc_f);
			seasonImgBtn = (ImageButton) findViewById(R.id.seasonimgBtn_wc_f);
			backBtn = (ImageButton) findViewById(R.id.backBtn_wc_f);
			
			radiogroup = (RadioGroup) findViewById(R.id.radioGroup1_wc_f);
			useBtn = (RadioButton) findViewById(R.id.useRad_wc_f);
			banBtn = (RadioButton) findViewById(R.id.banRad_wc_f);
			allBtn = (RadioButton) findViewById(R.id.allRad_wc_f);
			
			radiogroup2 = (RadioGroup) findViewById(R.id.radioGroup2_wc_f);
			showImgBtn = (RadioButton) findViewById(R.id.show_wc_f);
			noImgBtn = (RadioButton) findViewById(R.id.noshow_wc_f);
			allImgBtn = (RadioButton) findViewById(R.id.showall_wc_f);
			
			selectBtn = (Button) findViewById(R.id.selectBtn_wc_f);
			clearBtn = (Button) findViewById(R.id.clearBtn_wc_f);
			provTxt = (TextView) findViewById(R.id.provTxt_wc_f);
			tv_locale = (TextView) findViewById(R.id.tv_filter_locale);
			et_barcode= (EditText) findViewById(R.id.barcode_bc_a);
			ibtn_scan = (ImageButton) findViewById(R.id.saomiaoBtn_bc_a);
			
			// The "WARECODE" file keeps the last filters across visits.
			sp = getSharedPreferences("WARECODE", Context.MODE_PRIVATE);
			
			wareNoTxt.setText(sp.getString("WARENO",""));
			wareNameTxt.setText(sp.getString("WARENAME",""));
			typeNameTxt.setText(sp.getString("TYPENAME",""));
			typeId = sp.getString("TYPEID", "");
			
			brandNameTxt.setText(sp.getString("BRANDNAME",""));
			brandId = sp.getString("BRANDID", "");
			seasonNameTxt.setText(sp.getString("SEASON",""));
			prodYearTxt.setText(sp.getString("PRODYEAR",""));
			provTxt.setText(sp.getString("PROV", ""));
			tv_locale.setText(sp.getString("LOCALE", ""));
			et_barcode.setText(sp.getString("BARCODE", ""));
			
			provId = sp.getString("PROVID", "");
			// The defaults 0 and 2 open the form on "in use" and "either"; any value other than 0
			// or 1 falls to the last branch.
			date = sp.getInt("NOUSED", 0);
			show = sp.getInt("SHOW", 2);
			if(date==0)
				useBtn.setChecked(true);
			else if(date==1)
				banBtn.setChecked(true);
			else
				allBtn.setChecked(true);
			
			if(show==1)
				showImgBtn.setChecked(true);
			else if(show==0)
				noImgBtn.setChecked(true);
			else
				allImgBtn.setChecked(true);
			
			backBtn.setOnClickListener(this);
			typeImgBtn.setOnClickListener(this);
			brandImgBtn.setOnClickListener(this);
			seasonImgBtn.setOnClickListener(this);	
			selectBtn.setOnClickListener(this);
			clearBtn.setOnClickListener(this);
			provTxt.setOnClickListener(this);
			ibtn_scan.setOnClickListener(this);
			
			// The listeners are attached after the restored radios are checked, so those
			// setChecked calls do not pass through MyCheck; date and show already hold the stored
			// values.
			radiogroup.setOnCheckedChangeListener(new MyCheck());
			radiogroup2.setOnCheckedChangeListener(new MyCheck2());
		}
	
	
	//注册广播
	private void registermReceiver(){
		// Registered in onCreate and unregistered in onDestroy, so type and brand picks arrive
		// while this screen exists, including while a help screen is in front of it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modiWareType");
		registerReceiver(myRefreshReceiver, filter);
		filter.addAction("action_modibrandName");
		registerReceiver(myRefreshReceiver, filter);
	}
	
	//监听广播
	private BroadcastReceiver  myRefreshReceiver = new BroadcastReceiver(){

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("action_modiWareType")){
				// The id is stored together with the text, because the select step sends typeId
				// and brandId rather than the names.
				WareType type=(WareType) intent.getSerializableExtra("wareType");
				typeId = type.getTypeId();
				typeNameTxt.setText(type.getTypeName().toString());
			}
			if(action.equals("action_modibrandName")){
				Brand brand=(Brand) intent.getSerializableExtra("brand");
				brandId = brand.getBrandId();
				brandNameTxt.setText(brand.getBrandName().toString());
			}
			
		}
		
	};
	
	//监听活动跳转回调事件
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scanner and the supplier screen both use request code 1, so the result code tells
		// them apart: 32 carries a Provide, RESULT_OK carries the scanned "code". Any other result
		// code leaves the form unchanged.
		if(resultCode == 32){
			Provide provide=(Provide) data.getSerializableExtra("provide");
			provId = provide.getProvid();
			provTxt.setText(provide.getProvname());
		} else if (resultCode == RESULT_OK) {
			String et_string = data.getStringExtra("code");
			et_barcode.setText(et_string);
		}
	}
	
	//监听筛选单选按钮事件
	public class MyCheck implements OnCheckedChangeListener{
		/**
		 * Keeps date in step with the checked radio so the select step can send it without reading
		 * the group.
		 */
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(checkedId ==useBtn.getId())
				date = 0;
			else if(checkedId ==banBtn.getId())
				date = 1;
			else if(checkedId==allBtn.getId())
				date =2;
		}
		
	}
	public class MyCheck2 implements OnCheckedChangeListener{
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(checkedId ==showImgBtn.getId())
				show = 1;
			else if(checkedId ==noImgBtn.getId())
				show = 0;
			else if(checkedId==allImgBtn.getId())
				show =2;
		}
		
	}
	
	public void onClick(View v) {
		String provName;
		switch (v.getId()) {
		case R.id.saomiaoBtn_bc_a:
			intent = new Intent();
			intent.setClass(WareCodeFilterActivity.this, CaptureActivity.class);
			// The scanned text comes back in the RESULT_OK branch of onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.backBtn_wc_f:
			onBackPressed();
			break;
		case R.id.brandimgBtn_wc_f:
			intent = new Intent();
			intent.setClass(WareCodeFilterActivity.this, BrandHelpActivity.class);
			// Started without a result; the chosen brand comes back through the broadcast
			// receiver.
			startActivity(intent);
			break;
		case R.id.typeimgBtn_wc_f:
			intent = new Intent();
			intent.setClass(WareCodeFilterActivity.this, WareTypeHelpActivity.class);
			startActivity(intent);
			break;
		case R.id.seasonimgBtn_wc_f:
			String[] seasonList = getResources().getStringArray(R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, seasonList);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// -1 preselects nothing. A tap only stores the item in seasonName; the text field
			// changes only on confirm. A cancelled pick does not reach the filter, because the
			// select step reads seasonName back from the field.
			builder.setSingleChoiceItems(seasonAdapter, -1, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int item) {
					seasonName = seasonAdapter.getItem(item).toString();
					
				}
			});
			// The dialog cannot be dismissed by back or an outside touch, so it closes only
			// through one of its two buttons.
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int id) {
					seasonNameTxt.setText(seasonName);
					
				}
			}).setNegativeButton("取消", null);
			builder.create().show();
			break;
		case R.id.selectBtn_wc_f:
			wareNo = wareNoTxt.getText().toString();
			wareName = wareNameTxt.getText().toString();
			typeName = typeNameTxt.getText().toString();
			brandName = brandNameTxt.getText().toString();
			seasonName = seasonNameTxt.getText().toString();
			prodYear = prodYearTxt.getText().toString();
			provName = provTxt.getText().toString();
			String locale = tv_locale.getText().toString();
			String barcode = et_barcode.getText().toString().trim();
			
			// Each entry is a {key, value} pair and empty fields add none. Example: only ware
			// number "A01" typed with show 2 gives [{"wareno","A01"}, {"havepicture","2"}].
			List<String[]> listFiter = new ArrayList<String[]>();
			if(!TextUtils.isEmpty(wareNo))
				listFiter.add(new String[] {
				"wareno", wareNo });
			if(!TextUtils.isEmpty(wareName))
				listFiter.add(new String[] {
						"warename", wareName });
			// The displayed name decides whether the filter applies, but the id is sent, so the
			// name and id must stay set together.
			if(!TextUtils.isEmpty(typeName))
				listFiter.add(new String[] {
						"typeid", typeId });
			if(!TextUtils.isEmpty(brandName))
				listFiter.add(new String[] {
						"brandid", brandId });
			if(!TextUtils.isEmpty(seasonName))
				listFiter.add(new String[] {
						"seasonname", seasonName });
			if(!TextUtils.isEmpty(prodYear))
				listFiter.add(new String[] {
						"prodyear", prodYear });
			if(!TextUtils.isEmpty(provName))
				listFiter.add(new String[] {
						"provid", provId });
			// Added unconditionally, even when show is 2.
			listFiter.add(new String[] {
						"havepicture", ""+show });
			if (!TextUtils.isEmpty(locale))
				listFiter.add(new String[]{"locale", locale});
			if (!TextUtils.isEmpty(barcode))
				listFiter.add(new String[]{"barcode", barcode});

			intent = new Intent();
			// The list is an ArrayList of String arrays, so it can travel as a Serializable extra.
			intent.putExtra("listFilter", (Serializable)listFiter);
			intent.putExtra("stat", date);
			// Result code 7 marks a completed filter for the caller; the usage state travels
			// separately as the int extra "stat".
			setResult(7, intent);
			// Saved under the same keys that initView reads, so reopening shows this filter.
			// commit writes synchronously before finish.
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("WARENO", wareNo);
			edit.putString("WARENAME", wareName);
			edit.putString("TYPENAME", typeName);
			edit.putString("TYPEID", typeId);
			edit.putString("BRANDNAME", brandName);
			edit.putString("BRANDID", brandId);
			edit.putString("SEASON", seasonName);
			edit.putString("PRODYEAR", prodYear);
			edit.putString("PROV", provName);
			edit.putString("PROVID", provId);
			edit.putInt("SHOW", show);
			edit.putInt("NOUSED", date);
			edit.putString("LOCALE", locale);
			edit.putString("BARCODE", barcode);
			edit.commit();
			finish();
			break;
		case R.id.clearBtn_wc_f:
			// The file is emptied at once, so leaving afterwards without pressing select still
			// opens a blank form next time.
			sp.edit().clear().commit();
			tv_locale.setText("");
			wareNoTxt.setText("");
			wareNameTxt.setText("");	
			typeNameTxt.setText("");
			brandNameTxt.setText("");
			seasonNameTxt.setText("");
			prodYearTxt.setText("");
			provTxt.setText("");
			et_barcode.setText("");
			// When these radios change, their listeners reset date to 0 and show to 2.
			useBtn.setChecked(true);
			allImgBtn.setChecked(true);
			break;
		case R.id.provTxt_wc_f:
			intent = new Intent();
			intent.setClass(WareCodeFilterActivity.this, ProvideHelpActivity.class);
			// The supplier screen replies with result code 32 and a "provide" extra, handled in
			// onActivityResult.
			intent.putExtra("isVisible", true);
			startActivityForResult(intent, 1);
			break;
		}
	}
	
	//销毁活动
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(myRefreshReceiver);
	}
	
}
