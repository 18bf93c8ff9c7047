/*
 * A filter screen that restores a name text and a three-way status choice from the private
 * "printsetfilter" preferences file and lets the user change them. On query it returns both values
 * to the caller in a RESULT_OK intent and saves them for the next visit. Clear empties the form
 * and the stored file. RadioListener keeps nousedfilter in step with the checked button, so the
 * value sent on query is the one for whichever button was last checked.
 */
package com.calsatro.skydstore.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.calsatro.skydstore.R;

/**
 * 打印端口管理
 *
 */
public class PrintSetFilterActivity extends BaseActivity  {
	private ImageButton imgBtn_back;
	private RadioGroup rdg ;
	private EditText et_housename ;
	private Button btn_chaxun ;
	private Button btn_clear ;
	/**
	 * Codes "0", "1" and "2" stand for the in-use, forbidden and all buttons; the default "0"
	 * matches the in-use button.
	 */
	private String nousedfilter="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printset_filter);

		initView();
		setListener();

	}

	private SharedPreferences sp;
	private void initView() {
		imgBtn_back=(ImageButton)findViewById(R.id.im_shop_filter_back);
		rdg = (RadioGroup) findViewById(R.id.shop_filter_rdg);
		et_housename = (EditText) findViewById(R.id.et_stoName2);
		btn_chaxun = (Button) findViewById(R.id.btn_storeChaXun);
		btn_clear = (Button)findViewById(R.id.btn_clearCondition);

		//读取上次保存的筛选条件
		sp = getSharedPreferences("printsetfilter", MODE_PRIVATE);
		String housename = sp.getString("housename", "");

		// Any stored value other than "0" or "1", such as "2", falls through to the all button
		// below.
		nousedfilter=sp.getString("nousedfilter", "0");

		et_housename.setText(housename);
		if(nousedfilter.equals("0")){
			// These checks run before setListener registers RadioListener, so they do not fire it;
			// nousedfilter already holds the stored code.
			rdg.check(R.id.rbt_inuse);
		}else if(nousedfilter.equals("1")){
			rdg.check(R.id.rbt_forbidden);
		}else{
			rdg.check(R.id.rbt_all);
		}

	}

	public void setListener(){
		imgBtn_back.setOnClickListener(this);
		btn_chaxun.setOnClickListener(this);
		btn_clear.setOnClickListener(this);

		RadioListener listener = new RadioListener() ;
		rdg.setOnCheckedChangeListener(listener) ;
	}

	//点击响应事件集合
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		    case R.id.im_shop_filter_back:
		    	finish() ;
		    	break ;

		    case R.id.btn_storeChaXun ://点击查询按钮
		    	String housename = et_housename.getText().toString() ;
		    	Intent it = new Intent() ;//创建Intent对象
		    	it.putExtra("housename", housename) ;
		    	it.putExtra("nousedfilter", this.nousedfilter);
		    	// The result is set before finish so the caller receives the name and code in
		    	// onActivityResult.
		    	setResult(RESULT_OK, it);

		    	//存储查询字段
		    	SharedPreferences.Editor edit = sp.edit() ;
		    	edit.putString("housename", housename) ;
		    	edit.putString("nousedfilter", this.nousedfilter) ;
		    	edit.commit() ;

		    	finish() ;
		    	break ;
		    case R.id.btn_clearCondition ://清空查询条件
		    	et_housename.setText("") ;
		    	et_housename.setFocusable(true) ;
		    	et_housename.setFocusableInTouchMode(true) ;
		    	et_housename.requestFocus();
		    	// If the in-use button was not already checked, this fires RadioListener, which
		    	// resets nousedfilter to "0".
		    	rdg.check(R.id.rbt_inuse);

		    	// Wipes both keys, so the next launch falls back to an empty name and "0".
		    	sp.edit().clear().commit() ;
		    	break ;
		    default:break ;
		}
	}
	//RadioGroup内项按钮点击事件监听[相当于RadioButton的点击事件]
	class RadioListener implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// An id outside the three buttons leaves nousedfilter unchanged.
			switch(checkedId){
			case R.id.rbt_inuse:
				nousedfilter="0";
				break;
			case R.id.rbt_forbidden:
				nousedfilter="1";
				break;
			case R.id.rbt_all:
				nousedfilter="2";
				break;
			}
		}
	}

}
