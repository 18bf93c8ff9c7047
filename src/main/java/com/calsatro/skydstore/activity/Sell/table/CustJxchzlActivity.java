package com.calsatro.skydstore.activity.Sell.table;

import com.calsatro.skydstore.activity.JxchzlActivity;

/**
 * 客户进销汇总 result list: JxchzlActivity over the customers' stock (action listjxckhhz, the
 * summary beside listjxckhmx of CustJxcmxlActivity).
 */
public class CustJxchzlActivity extends JxchzlActivity {

	@Override
	protected String listAction() {
		return "listjxckhhz";
	}

	@Override
	protected String title() {
		return "客户进销汇总";
	}
}
