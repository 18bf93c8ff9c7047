package com.calsatro.skydstore.activity;

import android.os.Bundle;
import android.view.View;

import com.calsatro.skydstore.R;

/**
 * 贷款申请: the notice shown over the loan records once an application is sent; 确定 closes it.
 */
public class LoansDownViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loans_down_view);
		findViewById(R.id.btn_loans_down_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_loans_down_ok) {
			finish();
		}
	}
}
