/*
 * Hub screen for the account's business links: it wires a back button and two entries to itself
 * and, by the tapped view's id, either finishes or starts MybuyActivity or MysellActivity on top,
 * leaving the hub underneath.
 */
package com.calsatro.skydstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calsatro.skydstore.R;

/**
 * 商家联盟: the two sides of the account's business links, 我的经销商 (MybuyActivity) and
 * 我的供应商 (MysellActivity).
 */
public class RelativeUnitActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relative_unit_hub);
		// Passing this as the listener needs the activity to be a View.OnClickListener; every tap
		// lands in onClick.
		findViewById(R.id.img_relative_unit_back).setOnClickListener(this);
		findViewById(R.id.tv_relative_unit_mybuy).setOnClickListener(this);
		findViewById(R.id.tv_relative_unit_mysell).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_relative_unit_back) {
			finish();
		} else if (v.getId() == R.id.tv_relative_unit_mybuy) {
			startActivity(new Intent(this, MybuyActivity.class));
		} else if (v.getId() == R.id.tv_relative_unit_mysell) {
			startActivity(new Intent(this, MysellActivity.class));
		}
	}
}
