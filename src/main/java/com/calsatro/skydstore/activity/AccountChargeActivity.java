package com.calsatro.skydstore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.fragment.FragmentCharged;

/**
 * 账户充值: the account's recharge records (FragmentCharged) and the recharge button. Credit can
 * only be added through the back end's payment, which the app has no way to make, so the button
 * answers that recharging is not possible here and nothing is credited.
 */
public class AccountChargeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_charge_pay);
		findViewById(R.id.img_account_charge_back).setOnClickListener(this);
		findViewById(R.id.btn_account_charge).setOnClickListener(this);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_account_charged, new FragmentCharged()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_account_charge_back) {
			finish();
		} else if (v.getId() == R.id.btn_account_charge) {
			Toast.makeText(this, "当前不支持充值操作，如有充值需要请联系客服：400-555-0100", Toast.LENGTH_LONG).show();
		}
	}
}
