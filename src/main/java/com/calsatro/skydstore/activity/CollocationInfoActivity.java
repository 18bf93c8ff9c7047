/*
 * Shows a pairing detail screen with its title set and a back button that closes it.
 */
package com.calsatro.skydstore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;

public class CollocationInfoActivity extends BaseActivity{

	private TextView tv_title;
	private ImageButton ibtn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collocation_info);
		initView();
		setListener();
	}
	
	private void setListener() {
		ibtn_back.setOnClickListener(this);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("搭配详情");
		ibtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
	}
	@Override
	public void onClick(View v) {
		// BaseActivity's own click handling runs first, then a tap on the back button finishes
		// this activity.
		super.onClick(v);		
		switch (v.getId()) {
		case R.id.img_common_back_other:
			finish();
			break;

		default:
			break;
		}
	}
}
