/*
 * Runs the sales-department screens end to end: login, the list from menu 1014, and two
 * departments added through the add screen. The reopened list is then used to modify, filter and
 * delete. Each child screen starts from the intent the list last launched and is handed back to
 * the list with the expected code: 5 after a save, 7 after a filter and 6 after a delete. The
 * picker is checked last against the one department left.
 */
package com.calsatro.skydstore.master;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.DepartMentActivity;
import com.calsatro.skydstore.activity.DepartMentHelpActivity;
import com.calsatro.skydstore.domain.Salecode;

/** Sales departments from menu 1014: add (an empty name refused), list, modify, filter, delete, pick. */
@RunWith(RobolectricTestRunner.class)
public class DepartMentTest {
	/**
	 * Departments are read as Salecode rows, the same type the sales-type test uses.
	 */
	private static String name(ListView lv, int i) {
		return ((Salecode) lv.getItemAtPosition(i)).getSalename();
	}

	@Test
	public void addListModifyFilterDeleteAndPick() {
		MainActivity main = Backend.login();
		DepartMentActivity list = Backend.open(main, DepartMentActivity.class, "1014", "销售部门");
		Steps.shows(list, R.id.tv_common_totalRecord, "0");
		Steps.settled(list);
		Backend.click(list, R.id.img_common_add);
		Activity add = Backend.start(Backend.nextStarted(list));
		Steps.settled(add);
		Backend.click(add, R.id.saveBtn_sc_a);
		Steps.toast("请输入部门名称！");
		for (String name : new String[] { "一部", "二部" }) {
			Backend.type(add, R.id.et_salename_sc_a, name);
			Backend.click(add, R.id.saveBtn_sc_a);
			Steps.toast("添加成功");
		}
		Steps.shows(list, R.id.tv_common_totalRecord, "2");

		Steps.close(list);
		list = Backend.open(main, DepartMentActivity.class, "1014", "销售部门");
		ListView lv = Steps.rows(list, R.id.lv_salelist_sac, 2);
		// Row order is not assumed: i is 1 when row 1 holds 二部, otherwise 0.
		int i = "二部".equals(name(lv, 1)) ? 1 : 0;
		Steps.clickRow(lv, i);
		Intent toModi = Backend.nextStarted(list);
		Activity modi = Backend.start(toModi);
		Steps.settled(modi);
		Steps.shows(modi, R.id.et_salename_sc_m, "二部");
		Backend.type(modi, R.id.et_salename_sc_m, "三部");
		Backend.click(modi, R.id.Btn_save_sc_m);
		Steps.handBack(list, toModi, 5, Steps.result(modi, 5));
		// The ListView kept from before the modify screen now shows the new name at the same
		// position.
		assertEquals("三部", name(lv, i));

		Backend.click(list, R.id.img_common_filter);
		Intent toFilter = Backend.nextStarted(list);
		Activity filter = Backend.start(toFilter);
		Backend.type(filter, R.id.et_salename_sc_f, "三部");
		Backend.click(filter, R.id.Btn_select_sc_f);
		Steps.handBack(list, toFilter, 7, Steps.result(filter, 7));
		Steps.rows(list, R.id.lv_salelist_sac, 1);
		assertEquals("三部", name(lv, 0));

		Steps.clickRow(lv, 0);
		toModi = Backend.nextStarted(list);
		modi = Backend.start(toModi);
		Steps.settled(modi);
		Steps.shows(modi, R.id.et_salename_sc_m, "三部");
		Backend.click(modi, R.id.Btn_delete_sc_m);
		Steps.confirm();
		Steps.handBack(list, toModi, 6, Steps.result(modi, 6));
		Steps.shows(list, R.id.tv_common_totalRecord, "0");

		// The picker as RefundouthAddActivity opens it.
		Intent pick = new Intent(main, DepartMentHelpActivity.class);
		// The picker's list has the id brandLV_bh, and the picker is expected to finish with code
		// 7.
		pick.putExtra("isVisible", true);
		DepartMentHelpActivity help = Backend.start(pick);
		ListView hl = Steps.rows(help, R.id.brandLV_bh, 1);
		Steps.clickRow(hl, 0);
		Intent picked = Steps.result(help, 7);
		// 一部 is the only department left after the delete.
		assertEquals("一部", ((Salecode) picked.getSerializableExtra("depart")).getSalename());
	}
}
