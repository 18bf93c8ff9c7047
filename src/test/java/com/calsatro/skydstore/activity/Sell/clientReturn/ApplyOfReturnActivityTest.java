package com.calsatro.skydstore.activity.Sell.clientReturn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.sell.SaleSteps;

/** A return application (退货申请) made from its menu list, its lines added, listed back with its totals. */
@RunWith(RobolectricTestRunner.class)
public class ApplyOfReturnActivityTest {
	@Test
	public void makesANoteWithLinesAndListsIt() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		String[] made = SaleSteps.document(main, ApplyOfReturnActivity.class, "1308", R.id.tv_wareouth_add_danjuhao, R.id.img_wareouth_add_quickadd, "请先选择客户信息", R.id.re_wareouth_add_customer, R.id.helpLV);
		assertTrue(made[1], made[1].contains(made[0]) && made[1].contains("张三商行") && made[1].contains("|3|300"));
		assertEquals("3", made[2]);
	}

	/** The note number request answers a server error: submitting then warns instead of crashing. */
	@Test
	public void submitWithoutNoteNumberWarns() {
		MainActivity main = Backend.login();
		ApplyOfReturnActivity list = Backend.open(main, ApplyOfReturnActivity.class, "1308", "单据");
		MainActivity.accid = "none";
		Backend.click(list, R.id.btn_common_searchadd);
		ApplyOfReturnAddActivity add = Backend.start(Backend.nextStarted(list));
		Backend.waitForTasks();
		Backend.click(add, R.id.img_common_options_option);
		Notes.popup(add, "mPopupWindow", R.id.re_tijiao);
		Notes.toast("单据号获取有问题");
	}
}
