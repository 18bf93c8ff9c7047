/*
 * Drives the cash shift (现金交班) screens and the shift records list. The first test checks that
 * opening a shift is refused until the employee has a default shop. It then sets that shop on the
 * server, logs in again through relogin, opens a shift with 500, closes it, finds it in the
 * records, and filters it out by date. The second test creates shifts through the server in two
 * shops and expects the list to count only the one in MainActivity.houseid.
 */
package com.calsatro.skydstore.activity.Sell.moneyConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.sell.SaleSteps;

/**
 * 现金交班 refused without a default shop; with one, a shift opened with 500 in the till,
 * handed over, and listed in 交班记录 with its figures; filtered on another year, not listed;
 * another shop's shift not listed.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyHouseListActivityTest {
	@Test
	public void opensAndHandsOverAShiftThenListsIt() {
		MainActivity main = Backend.login();
		String accname = MainActivity.accname;
		// The menu screen starts the shift-opening screen, which is picked up through nextStarted.
		MoneyHouseActivity menu = Backend.open(main, MoneyHouseActivity.class, "1208", "现金交班");
		MoneyCashShiftActivity open = Backend.start(Backend.nextStarted(menu));
		Backend.click(open, R.id.btn_go_quit);
		SaleSteps.waitToast("请选择默认店铺");

		// The shop becomes the user's default shop; he logs in again.
		String houseid = SaleSteps.seed()[0];
		// The default shop is stored on the employee record on the server; the test then logs in
		// again instead of reusing the old main screen.
		SaleSteps.post("updateemployebyid", "epid", MainActivity.epid, "houseid", houseid);
		main = relogin(accname);
		menu = Backend.open(main, MoneyHouseActivity.class, "1208", "现金交班");
		open = Backend.start(Backend.nextStarted(menu));
		// The 500 typed here is the opening amount, checked as currqc below and, with no sales in
		// between, as currjc after the close.
		Backend.type(open, R.id.edt_name_gv_aa, "500");
		Backend.click(open, R.id.btn_go_quit);
		final MoneyHouseActivity shift = Backend.start(Backend.nextStarted(open));
		SaleSteps.waitText(shift, R.id.tv_money_house_currqc, "500");
		assertEquals("一号店", SaleSteps.text(shift, R.id.tv_money_house_housename));
		Backend.type(shift, R.id.et_money_house_remark, "交给小李");
		Backend.click(shift, R.id.btn_money_house_close);
		SaleSteps.waitToast("交班成功");
		SaleSteps.waitText(shift, R.id.tv_money_house_currjc, "500");

		MoneyHouseListActivity records = Backend.open(main, MoneyHouseListActivity.class, "1209", "交班记录");
		final ListView list = (ListView) records.findViewById(R.id.lv_guestvip);
		// The adapter is filled later, so the test waits for exactly one row before the assertion
		// reads it.
		Backend.waitFor(() -> list.getAdapter() != null && SaleSteps.rows(list).size() == 1);
		List<String> rows = SaleSteps.rows(list);
		assertTrue(rows.toString(), rows.get(0).contains("一号店") && rows.get(0).contains("500"));
		// a filter on another year lists no shift
		Backend.click(records, R.id.img_common_filter);
		Intent toFilter = Backend.nextStarted(records);
		Activity filter = Backend.start(toFilter);
		// Both ends lie in 2030, a year with no shift, so the total record counter drops to 0.
		Backend.type(filter, R.id.tv_startTime_zb, "2030-01-01");
		Backend.type(filter, R.id.tv_startTime_zbtotal, "2030-12-31");
		Backend.click(filter, R.id.selectBtn_wc_f);
		// Passes the filter screen's result back to the records list, which is what brings on the
		// filtered reload.
		SaleSteps.giveBack(records, toFilter, filter);
		SaleSteps.waitText(records, R.id.tv_common_totalRecord, "0");
	}

	@Test
	public void listsOnlyTheUsersShop() {
		MainActivity main = Backend.login();
		// Setting the static houseid directly makes this shop the user's shop without a relogin.
		MainActivity.houseid = SaleSteps.post("addwarehouse", "housename", "一店").optString("msg");
		String other = SaleSteps.post("addwarehouse", "housename", "二店").optString("msg");
		for (String houseid : new String[] { MainActivity.houseid, other }) {
			// Each shop gets one shift of 500, opened and then closed, so two exist on the server;
			// a count of 1 shows that the list filters by shop.
			String classid = SaleSteps.post("houseworkopen", "houseid", houseid, "lastop", "ADMIN", "currqc", "500").optString("msg");
			SaleSteps.post("houseworkclose", "classid", classid, "remark", "");
		}
		MoneyHouseListActivity records = Backend.open(main, MoneyHouseListActivity.class, "1209", "交班记录");
		Backend.waitForTasks();
		SaleSteps.waitText(records, R.id.tv_common_totalRecord, "1");
	}

	/** Logs in again through the launcher, as the drawer's 切换用户 does. */
	private static MainActivity relogin(String accname) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The launcher intent for the app's own package opens the first screen, as a fresh start
		// would.
		Activity login = Backend.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Backend.click(login, R.id.layout_regist);
		Activity company = Backend.start(Backend.nextStarted(login));
		Backend.type(company, R.id.et_company_account, accname);
		// Confirming the company account leads on to the user login screen.
		Backend.click(company, R.id.btn_company_sure);
		Activity login2 = Backend.start(Backend.nextStarted(company));
		Backend.type(login2, R.id.et_username, "ADMIN");
		Backend.type(login2, R.id.et_userPasswords, "abc123");
		Backend.click(login2, R.id.btn_login);
		// The intent started after login is the main screen, which is returned as the new
		// MainActivity.
		Intent next = Backend.nextStarted(login2);
		return Backend.start(next);
	}
}
