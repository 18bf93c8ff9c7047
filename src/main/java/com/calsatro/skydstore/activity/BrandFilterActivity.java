/*
 * Lets the user pick a brand name and a status, then returns them to the list screen with result
 * code 7. The status codes are 0 for in use, 1 for disabled and 2 for all. The last query's
 * choices are saved under the "BRAND" preferences and restored into the form when it opens; the
 * list screen empties that store when its back button is pressed. The field date holds the status
 * code and is kept in step with the radio group by MyCheck.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calsatro.skydstore.R;

/**
 * 品牌筛选界面
 * 
 */
public class BrandFilterActivity extends BaseActivity{
	
	private EditText brandNameTxt;// 品牌名称
	private RadioGroup radioGroup;// 单选组
	private RadioButton useBtn,banBtn,allBtn;// 启用、禁用、全部
	private Button findBtn,clearBtn;// 查询、清空
	private ImageButton backBtn;// 返回键
	private Intent intent;
	/**
	 * The status code sent as "STAT": 0, 1 or 2, following the radio buttons.
	 */
	private int date=0;
	private String brandname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_filter);
		
		//默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}
	
    public void initView(){
    	brandNameTxt = (EditText) this.findViewById(R.id.brantTxt_b_f);
    	radioGroup = (RadioGroup) this.findViewById(R.id.radio_b_f);
    	findBtn = (Button) this.findViewById(R.id.findBtn_b_f);
    	clearBtn = (Button) this.findViewById(R.id.delefilterBtn_b_f);
    	backBtn = (ImageButton) this.findViewById(R.id.backBtn_b_f);
    	useBtn = (RadioButton) this.findViewById(R.id.used_b_f);
    	banBtn = (RadioButton) this.findViewById(R.id.banBtn_b_f);
    	allBtn = (RadioButton) this.findViewById(R.id.allBtn_b_f);
    	
    	SharedPreferences mySharedPreferences = getSharedPreferences("BRAND",Activity.MODE_PRIVATE);
    	brandname = mySharedPreferences.getString("BRANDNAME", "");
    	brandNameTxt.setText(brandname);
    	
    	// With no saved value, this defaults to 0, which checks the in-use button.
    	date = mySharedPreferences.getInt("STAT", 0);
    	switch (date) {
			case 0:
				useBtn.setChecked(true);
				break;
			case 1:
				banBtn.setChecked(true);
				break;
			case 2:
				allBtn.setChecked(true);
				break;
			default:
				break;
		}
    	
    	Intent intent = getIntent();
    	// BrandActivity opens this screen with no extras, so tag is 0 and the saved values stand.
    	// A caller passing tag above 1 overrides them with its own name and date.
    	int i = intent.getIntExtra("tag", 0);
		if (i > 1) {
			String brandname = intent.getStringExtra("brandname");
			brandNameTxt.setText(brandname);
			
			int date = intent.getIntExtra("date", 0);
			if (date == 0) {
				radioGroup.check(R.id.used_b_f);
			} else if (date == 1) {
				radioGroup.check(R.id.banBtn_b_f);
			} else {
				radioGroup.check(R.id.allBtn_b_f);
			}
			// Any date other than 0 or 1 becomes 2; for example, 5 checks the all button and
			// stores 2.
			this.date = (date == 0 || date == 1) ? date : 2;
		}
    	
    	
    	findBtn.setOnClickListener(this);
    	clearBtn.setOnClickListener(this);
    	backBtn.setOnClickListener(this);
    	// The listener is attached after the initial checks, so date was set directly above rather
    	// than through MyCheck.
    	radioGroup.setOnCheckedChangeListener(new MyCheck());
    	
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == findBtn.getId()) {
			// Only the outer spaces are trimmed here; the same value is returned and saved.
			brandname = brandNameTxt.getText().toString().trim();
			intent = new Intent();
			intent.putExtra("STAT", date);
			intent.putExtra("brandname", brandname);
			setResult(7, intent);
			
			SharedPreferences mySharedPreferences = getSharedPreferences("BRAND",Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("BRANDNAME", brandname);
			editor.putInt("STAT", date);
			// Saving happens only on query, so the next visit reopens with these choices.
			editor.commit();
			
			finish();
			
		} else if (v.getId() == R.id.delefilterBtn_b_f) {
			// Resets the form to in use with a blank name; nothing is returned or saved until the
			// query button is pressed.
			useBtn.setChecked(true);
			brandNameTxt.setText("");
		} else if (v.getId() == R.id.backBtn_b_f) {
			onBackPressed();
		}
		
	}
	
	public class MyCheck implements RadioGroup.OnCheckedChangeListener{
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == useBtn.getId()) {
				date = 0;
			} else if (checkedId == banBtn.getId()) {
				date = 1;
			} else if (checkedId == allBtn.getId()) {
				date = 2;
			}
		}
		
	}
}
