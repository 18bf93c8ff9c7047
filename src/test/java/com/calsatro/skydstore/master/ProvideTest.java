/*
 * Drives the supplier screens end to end. Two suppliers are added from the list opened at menu
 * 1008, and a duplicate name is then tried on the add screen. The reopened list is used to modify,
 * filter and delete. Modify and delete report through toasts and the test waits on the list, while
 * the filter hands RESULT_OK back. The single picker and the multi-choice picker are checked last,
 * the second against the id taken from the first.
 */
package com.calsatro.skydstore.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.ProvideActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.ProvHelpMultiChoiceActivity;
import com.calsatro.skydstore.domain.Provide;

/** Suppliers from menu 1008: add (an empty name refused), list, modify, filter, delete, pick. */
@RunWith(RobolectricTestRunner.class)
public class ProvideTest {
	/**
	 * Reads the supplier name at row i of the list's adapter.
	 */
	private static String name(ListView lv, int i) {
		return ((Provide) lv.getItemAtPosition(i)).getProvname();
	}

	@Test
	public void addListModifyFilterDeleteAndPick() {
		MainActivity main = Backend.login();
		ProvideActivity list = Backend.open(main, ProvideActivity.class, "1008", "供应商档案");
		Steps.shows(list, R.id.tv_common_totalRecord, "0");
		Steps.settled(list);
		Backend.click(list, R.id.img_common_add);
		Activity add = Backend.start(Backend.nextStarted(list));
		Steps.settled(add);
		Backend.click(add, R.id.btn_prov_saveAgoon);
		Steps.toast("供应商名称不能为空");
		for (String name : new String[] { "甲厂", "乙厂" }) {
			Backend.type(add, R.id.et_provname, name);
			Backend.click(add, R.id.btn_prov_saveAgoon);
			Steps.toast("添加成功");
		}
		Steps.shows(list, R.id.tv_common_totalRecord, "2");
		// A name in use is refused as the field is left, and cleared.
		add.findViewById(R.id.et_provname).requestFocus();
		Backend.type(add, R.id.et_provname, "甲厂");
		add.findViewById(R.id.et_provlinkman).requestFocus();
		// The test polls until an alert dialog exists and is showing before reading its message.
		Steps.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
				&& org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("该供应商名称已存在!", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Steps.confirm();
		Steps.shows(add, R.id.et_provname, "");

		Steps.close(list);
		list = Backend.open(main, ProvideActivity.class, "1008", "供应商档案");
		ListView lv = Steps.rows(list, R.id.lv_provide, 2);
		// Row order is not assumed: i is 1 when row 1 holds 乙厂, otherwise 0.
		int i = "乙厂".equals(name(lv, 1)) ? 1 : 0;
		Steps.clickRow(lv, i);
		Activity modi = Backend.start(Backend.nextStarted(list));
		Steps.settled(modi);
		Steps.shows(modi, R.id.et_provname2, "乙厂");
		Backend.type(modi, R.id.et_provname2, "丙厂");
		Backend.click(modi, R.id.btn_prov_save);
		Steps.toast("修改成功");
		// The modify screen hands nothing back, so the test polls until row i shows the new name.
		Steps.await(() -> "丙厂".equals(name(lv, i)));

		Backend.click(list, R.id.img_common_filter);
		Intent toFilter = Backend.nextStarted(list);
		Activity filter = Backend.start(toFilter);
		Backend.type(filter, R.id.et_provname3, "丙厂");
		Backend.click(filter, R.id.btn_prov_search);
		Steps.handBack(list, toFilter, Activity.RESULT_OK, Steps.result(filter, Activity.RESULT_OK));
		Steps.rows(list, R.id.lv_provide, 1);
		assertEquals("丙厂", name(lv, 0));

		Steps.clickRow(lv, 0);
		modi = Backend.start(Backend.nextStarted(list));
		Steps.settled(modi);
		Steps.shows(modi, R.id.et_provname2, "丙厂");
		Backend.click(modi, R.id.btn_prov_delete);
		Steps.confirm();
		Steps.toast("删除成功");
		Steps.shows(list, R.id.tv_common_totalRecord, "0");

		// The picker as WareCodeAddActivity opens it.
		Intent pick = new Intent(main, ProvideHelpActivity.class);
		// TAG 3 and isVisible are passed as WareCodeAddActivity passes them; the picker is
		// expected to finish with 0x20, which is 32.
		pick.putExtra("TAG", 3);
		pick.putExtra("isVisible", true);
		ProvideHelpActivity help = Backend.start(pick);
		ListView hl = Steps.rows(help, R.id.lv_provder_help, 1);
		Steps.clickRow(hl, 0);
		Intent picked = Steps.result(help, 0x20);
		assertEquals("甲厂", ((Provide) picked.getSerializableExtra("provide")).getProvname());

		// The multi-choice picker: "^id^" and the names come back.
		Intent ticked = Steps.tickFirstAndLeave(main, ProvHelpMultiChoiceActivity.class, 32);
		// The picked supplier's id frames the expected value, so an id of 5 would give ^5^; the
		// names come back each followed by a comma.
		assertEquals("^" + ((Provide) picked.getSerializableExtra("provide")).getProvid() + "^", ticked.getStringExtra("prov"));
		assertEquals("甲厂,", ticked.getStringExtra("prov2"));
	}
}
