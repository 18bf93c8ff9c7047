package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthAddActivity;
import com.calsatro.skydstore.sell.SaleSteps;

/** J45: a wholesale note sent to the cash desk is listed there with its customer and totals. */
@RunWith(RobolectricTestRunner.class)
public class WareoutcashActivityTest {
	@Test
	public void listsTheNotesSentToTheCashier() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		WareouthAddActivity add = SaleSteps.wholesaleNote(main);
		String noteno = SaleSteps.text(add, R.id.tv_wareouth_add_danjuhao);
		SaleSteps.menu(add, R.id.img_common_options_option, R.id.re_wareouth_commons_commit);
		assertEquals("是否确定提交单据到收银台？",
				org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> add.isFinishing());

		WareoutcashActivity cash = Backend.open(main, WareoutcashActivity.class, "1207", "收银台");
		final ListView notes = (ListView) cash.findViewById(R.id.lv_wareinh);
		Backend.waitFor(() -> notes.getAdapter() != null && SaleSteps.rows(notes).size() == 1);
		String row = SaleSteps.rows(notes).get(0);
		assertTrue(row, row.contains(noteno) && row.contains("张三商行") && row.contains("300"));
	}
}
