package com.calsatro.skydstore.activity.Sell.clientSell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.sell.SaleSteps;

import static com.calsatro.skydstore.report.ReportSupport.callAs;

/**
 * A dealer sales note (客户销售) made from its menu list, its lines added, listed back with its
 * totals; then the dealer's own submitted sale brought down (下传) as the customer's.
 */
@RunWith(RobolectricTestRunner.class)
public class CustSalehActivityTest {
	@Test
	public void makesANoteWithLinesAndListsIt() {
		MainActivity main = Backend.login();
		String custid = SaleSteps.seed()[1];
		String[] made = SaleSteps.document(main, CustSalehActivity.class, "1314", R.id.tv_wareinh_add_danjuhao, R.id.img_wareinh_add_quickadd, "请先选择店铺", R.id.re_wareinh_add_house, R.id.helpLV);
		assertTrue(made[1], made[1].contains(made[0]) && made[1].contains("|3|"));
		assertEquals("3", made[2]);

		// 张三商行 is my dealer with an account of its own, where it sold 2 red M of A001.
		String name = "dealer" + System.nanoTime();
		String dealer = Backend.get().addAccount(name);
		callAs(MainActivity.accid, "addmybuyeracclink", "buyaccname", name);
		callAs(dealer, "addmyseller", "sellaccid", MainActivity.accid, "tag", "1");
		String link = callAs(MainActivity.accid, "mybuyerlist").optJSONArray("rows").optJSONObject(0).optString("ID");
		callAs(MainActivity.accid, "updatemybuyerbyid", "id", link, "sellcustid", custid);
		String ware = callAs(dealer, "addwarecode", "wareno", "A001", "warename", "衬衫").optString("msg");
		String red = callAs(dealer, "addcolor", "colorname", "红色").optString("msg");
		String m = callAs(dealer, "addsizecode", "sizename", "M").optString("msg");
		String sold = callAs(dealer, "addwareouth", "statetag", "1", "ntid", "1").optString("NOTENO");
		callAs(dealer, "addwareoutm", "noteno", sold, "wareid", ware, "colorid", red, "sizeid", m, "amount", "2", "price", "90");

		CustSalehActivity list = Backend.open(main, CustSalehActivity.class, "1314", "单据");
		final android.widget.ListView notes = (android.widget.ListView) list.findViewById(R.id.lv_wareinh);
		Backend.waitFor(() -> notes.getAdapter() != null && SaleSteps.rows(notes).size() == 1);
		Backend.click(list, R.id.ibtn_common_plzr);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		SaleSteps.waitToast("载入成功");
		Backend.waitFor(() -> SaleSteps.rows(notes).size() == 2);
		assertTrue(SaleSteps.rows(notes).toString(), SaleSteps.rows(notes).get(1).endsWith("|2|***|ADMIN|张三商行"));
		SaleSteps.waitText(list, R.id.tv_totalSum, "5");
	}

	/** The customer picked on a new note is saved with it, so the list shows the note under that customer. */
	@Test
	public void savesThePickedCustomer() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		String[] made = SaleSteps.document(main, CustSalehActivity.class, "1314", R.id.tv_wareinh_add_danjuhao, R.id.img_wareinh_add_quickadd, "请先选择店铺", R.id.re_wareinh_add_house, R.id.helpLV);
		assertTrue(made[1], made[1].contains("张三商行"));
	}
}
