/*
 * Shows the stock transfer-out picking screen: onCreate only sets its layout, and the class holds
 * no state or handlers.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calsatro.skydstore.R;

/**
 * 库调出捡货
 */
public class WarestockPickingOutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warestock_picking_out);
	}

}
