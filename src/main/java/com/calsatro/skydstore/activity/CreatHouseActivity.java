/*
 * Shows the first store-setup step. Its create button passes the bundle it received, unchanged, to
 * CreatHouse2Activity, and the back button calls onBackPressed.
 */
package com.calsatro.skydstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;

/**
 * 创建店铺页面  实现创建第一个档案
 *
 */
public class CreatHouseActivity extends BaseActivity
{
	private ImageButton imgBtn_back;
	private TextView tv_title;
	private Button btn_creat;
	private Intent it;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creat_house);
		initView();
		setListener();
	}
	
/**
 * 初始化布局中的组件
 */
	private void initView()
	{
		it = getIntent();
		// The bundle is only passed on; CreatHouse2Activity reads accid, accname and pwd from it.
		bundle = it.getBundleExtra("bundle");
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		btn_creat = (Button) findViewById(R.id.btn_creat_house);
		tv_title.setText("建立店铺档案");
	}
/**
 * 添加监听器
 */
	private void setListener()
	{
		imgBtn_back.setOnClickListener(this);
		btn_creat.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.btn_creat_house:
			// This local it shadows the field, which keeps the incoming intent.
			Intent it = new Intent(CreatHouseActivity.this,
					CreatHouse2Activity.class);
			it.putExtra("bundle", bundle);
			startActivity(it);
			break;
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
