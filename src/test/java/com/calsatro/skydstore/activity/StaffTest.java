/*
 * Drives the staff screens against the test backend. The first test adds two staff with shared
 * sex, role and shop picks, lists them and renames one. The second grants a shop and a brand from
 * a row's buttons and polls the backend until each grant is stored. The third logs in as a clerk
 * in a fresh account and expects the grant screen to refuse changes. The fourth filters the list
 * by level through the filter screen, which is handed back by a helper at the end.
 */
package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Employe;

/** Staff records, data permissions, attendance. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Staff added (a nameless one refused) with sex, role and shop, listed and modified. */
	@Test
	public void staffAddedListedAndModified() {
		MainActivity main = Backend.login();
		Stored.add("userrole", "levelname", "店长");
		Stored.add("warehouse", "housename", "一号店");
		EmplActivity list = Backend.open(main, EmplActivity.class, "1901", "导购员档案");
		// One row is already listed before any staff are added.
		ListView lv = Stored.waitRows(list, R.id.lv_employe, 1);
		Backend.click(list, R.id.img_common_add);
		EmplAddActivity add = Backend.start(Stored.next(list, EmplAddActivity.class));
		// Saving with no name is refused before any field is filled.
		Backend.click(add, R.id.btn_empl_add_saveAgoon);
		Stored.waitToast("请输入职员姓名");
		Backend.click(add, R.id.img_empl_add_sex);
		AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(sex).clickOnItem(0);
		sex.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.type(add, R.id.tv_empl_add_workdate, "2024-03-01");
		Backend.click(add, R.id.re_empl_add_levelname);
		Stored.pick(add, Stored.next(add, UserRoleActivity.class), 0);
		Backend.click(add, R.id.re_empl_add_house);
		Stored.pick(add, Stored.next(add, HouseHelpActivity.class), 0);
		String[][] staff = { { "S01", "小王", "13800000001" }, { "S02", "小李", "13800000002" } };
		// Only the number, name and mobile are retyped, so both staff share the sex, date, role
		// and shop picked above.
		for (String[] s : staff) {
			Backend.type(add, R.id.et_empl_add_epno, s[0]);
			Backend.type(add, R.id.et_empl_add_epname, s[1]);
			Backend.type(add, R.id.et_empl_add_mobile, s[2]);
			// Earlier toasts are cleared so the wait is met only by this save's 添加成功.
			ShadowToast.reset();
			Backend.click(add, R.id.btn_empl_add_saveAgoon);
			Stored.waitToast("添加成功");
		}
		EmplActivity again = Backend.open(main, EmplActivity.class, "1901", "导购员档案");
		// The list holds the existing row plus the two added staff, with 小王 at 1 and 小李 at 2.
		lv = Stored.waitRows(again, R.id.lv_employe, 3);
		Employe wang = (Employe) lv.getAdapter().getItem(1);
		assertEquals("小王", wang.getEp_Name());
		assertEquals("店长", wang.getLevelname());
		assertEquals("一号店", wang.getHousename());

		// The row's item layout is clicked to open the edit screen for 小李.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.llyt_empl_item).performClick();
		Intent modiIntent = Stored.next(again, EmplModiActivity.class);
		EmplModiActivity modi = Backend.start(modiIntent);
		Stored.waitText(modi, R.id.et_empl_modi_epname, "小李");
		Backend.type(modi, R.id.et_empl_modi_epname, "小李子");
		Backend.click(modi, R.id.btn_empl_modi_save);
		// The screen must finish before reopening, so the list is read after the save.
		Stored.waitFinished(modi);
		EmplActivity third = Backend.open(main, EmplActivity.class, "1901", "导购员档案");
		lv = Stored.waitRows(third, R.id.lv_employe, 3);
		// A third instance is opened so the new name comes from the backend, not from the edited
		// screen.
		assertEquals("小李子", ((Employe) lv.getAdapter().getItem(2)).getEp_Name());
	}

	/** A staff member granted a shop and a brand from the list row's buttons; listed back. */
	@Test
	public void dataPermissionsGranted() throws Exception {
		MainActivity main = Backend.login();
		Stored.add("warehouse", "housename", "一号店");
		Stored.add("warehouse", "housename", "二号店");
		Stored.add("brand", "brandname", "甲牌");
		String epid = Stored.add("employe", "epno", "S01", "epname", "小王", "levelid", "1");
		EmplActivity list = Backend.open(main, EmplActivity.class, "1901", "导购员档案");
		// The added staff member sits at row 1, after the existing row.
		ListView lv = Stored.waitRows(list, R.id.lv_employe, 2);
		android.view.View row = lv.getAdapter().getView(1, null, lv);
		row.findViewById(R.id.btn_house_limit).performClick();
		HouseLimit3Activity houses = Backend.start(Stored.next(list, HouseLimit3Activity.class));
		android.support.v4.app.Fragment page = houses.getSupportFragmentManager().getFragments().get(0);
		ListView hv = Stored.waitRows(houses, R.id.housed_hl, 2);
		// Tapping the second shop grants it; the grant is saved without any save button.
		shadowOf(hv).performItemClick(1);
		// The grant is stored asynchronously, so the backend is polled until the second shop reads
		// SELBJ 1.
		Backend.waitFor(() -> "1".equals(Stored.post("employehouselist", "epid", epid).getJSONArray("rows")
				.getJSONObject(1).getString("SELBJ")));
		JSONObject granted = Stored.post("employehouselist", "epid", epid);
		// Only the tapped shop is granted: shop 0 stays at 0 and shop 1 is at 1.
		assertEquals("0", granted.getJSONArray("rows").getJSONObject(0).getString("SELBJ"));
		assertEquals("1", granted.getJSONArray("rows").getJSONObject(1).getString("SELBJ"));

		// The same row view is reused for its brand button.
		row.findViewById(R.id.btn_brand_limit).performClick();
		BrandLimit2Activity brands = Backend.start(Stored.next(list, BrandLimit2Activity.class));
		ListView bv = Stored.waitRows(brands, R.id.housed_bl, 1);
		shadowOf(bv).performItemClick(0);
		Backend.waitFor(() -> "1".equals(Stored.post("employebrandlist", "epid", epid).getJSONArray("rows")
				.getJSONObject(0).getString("SELBJ")));
	}

	/** A shop assistant may look at a colleague's shops but not grant them. */
	@Test
	public void onlyManagersGrant() {
		backend.BackendServer server = Backend.get();
		// nanoTime keeps the account name distinct on each run.
		String accname = "shop" + System.nanoTime();
		String accid = server.addAccount(accname);
		server.addEmployee(accid, "ADMIN", "abc123");
		// The static account id is set to the new account before the clerk is updated and logged
		// in.
		MainActivity.accid = accid;
		String clerk = server.addEmployee(accid, "S01", "abc123");
		// Level 1 is the clerk's level, which must not be allowed to grant.
		Stored.post("updateemployebyid", "epid", clerk, "levelid", "1");
		MainActivity main = Stored.enter(accname, "S01");
		Stored.add("warehouse", "housename", "一号店");
		EmplActivity list = Backend.open(main, EmplActivity.class, "1901", "导购员档案");
		ListView lv = Stored.waitRows(list, R.id.lv_employe, 2);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_house_limit).performClick();
		HouseLimit3Activity houses = Backend.start(Stored.next(list, HouseLimit3Activity.class));
		// The refusal shows as the screen opens, but the shop list still loads for viewing.
		Stored.waitToast("只允许系统管理员，老板角色才能授权！");
		ListView hv = Stored.waitRows(houses, R.id.housed_hl, 1);
		// The tap is made anyway, to prove that it stores nothing.
		shadowOf(hv).performItemClick(0);
		String epid = ((Employe) lv.getAdapter().getItem(0)).getEp_Id();
		// Granted shops are counted as the number of pieces between SELBJ 1 matches, minus one.
		// With none granted the split yields one piece, which gives 0.
		assertEquals(0, Stored.post("employehouselist", "epid", epid).toString().split("\"SELBJ\":\"1\"").length - 1);
	}

	/** The staff filter: a level picked lists only that level's staff; no level picked lists them all. */
	@Test
	public void filterByLevel() {
		MainActivity main = Backend.login();
		Stored.add("employe", "epno", "S01", "epname", "小王", "levelid", "1");
		Stored.add("employe", "epno", "S02", "epname", "小李", "levelid", "2");
		EmplActivity list = Backend.open(main, EmplActivity.class, "1901", "导购员档案");
		// The existing row plus S01 and S02 make 3 rows.
		Stored.waitRows(list, R.id.lv_employe, 3);
		filter(list, true);
		ListView lv = Stored.waitRows(list, R.id.lv_employe, 1);
		// Picking the first level keeps only 小王, who was added at level 1.
		assertEquals("小王", ((Employe) lv.getAdapter().getItem(0)).getEp_Name());
		filter(list, false);
		// Searching with no level picked brings back all 3 rows.
		Stored.waitRows(list, R.id.lv_employe, 3);
	}

	/** Opens the staff filter from the list, picks the first level if asked, searches, hands the result back. */
	private static void filter(EmplActivity list, boolean level) {
		Backend.click(list, R.id.img_common_filter);
		Intent started = Stored.next(list, EmplFilterActivity.class);
		EmplFilterActivity filter = Backend.start(started);
		if (level) {
			Backend.click(filter, R.id.img_empl_filter_levelname);
			AlertDialog levels = (AlertDialog) ShadowDialog.getLatestDialog();
			shadowOf(levels).clickOnItem(0);
			levels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Work posted by the dialog's confirm is run, so the level is set before the search.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		Backend.click(filter, R.id.btn_emp_filter_chaxun);
		// Robolectric does not return results between activities, so the filter's result code and
		// data are delivered to the list by hand.
		shadowOf(list).receiveResult(started, shadowOf(filter).getResultCode(), Stored.result(filter));
	}
}
