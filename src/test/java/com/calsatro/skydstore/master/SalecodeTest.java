/*
 * Runs the sales-type screens end to end: login, the list from menu 1010, and two types added
 * through the add screen. The reopened list is then used to modify, filter and delete. Child
 * screens start from the intent the list last launched, and their results are handed back to the
 * list under codes 5, 7 and 6. The picker is checked last against the one type left.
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
import com.calsatro.skydstore.activity.SalecodeActivity;
import com.calsatro.skydstore.activity.SalecodeHelpActivity;
import com.calsatro.skydstore.domain.Salecode;

/** Sales types from menu 1010: add (an empty name refused), list, modify, filter, delete, pick. */
@RunWith(RobolectricTestRunner.class)
public class SalecodeTest {
	/**
	 * Sales types are read as Salecode rows.
	 */
	private static String name(ListView lv, int i) {
		return ((Salecode) lv.getItemAtPosition(i)).getSalename();
	}

	@Test
	public void addListModifyFilterDeleteAndPick() {
		MainActivity main = Backend.login();
		SalecodeActivity list = Backend.open(main, SalecodeActivity.class, "1010", "销售类型");
		Steps.shows(list, R.id.tv_common_totalRecord, "0");
		Steps.settled(list);
		Backend.click(list, R.id.img_common_add);
		Activity add = Backend.start(Backend.nextStarted(list));
		Steps.settled(add);
		Backend.click(add, R.id.saveBtn_sc_a);
		Steps.toast("类型名不能为空");
		for (String name : new String[] { "团购", "零售" }) {
			Backend.type(add, R.id.et_salename_sc_a, name);
			Backend.click(add, R.id.saveBtn_sc_a);
			Steps.toast("添加成功");
		}
		Steps.shows(list, R.id.tv_common_totalRecord, "2");

		Steps.close(list);
		list = Backend.open(main, SalecodeActivity.class, "1010", "销售类型");
		ListView lv = Steps.rows(list, R.id.lv_salelist_sac, 2);
		// Row order is not assumed: i is 1 when row 1 holds 零售, otherwise 0.
		int i = "零售".equals(name(lv, 1)) ? 1 : 0;
		Steps.clickRow(lv, i);
		Intent toModi = Backend.nextStarted(list);
		Activity modi = Backend.start(toModi);
		Steps.settled(modi);
		Steps.shows(modi, R.id.et_salename_sc_m, "零售");
		Backend.type(modi, R.id.et_salename_sc_m, "批发");
		Backend.click(modi, R.id.Btn_save_sc_m);
		Steps.handBack(list, toModi, 5, Steps.result(modi, 5));
		// Once the result is handed back, the list's existing ListView shows the new name at the
		// same position.
		assertEquals("批发", name(lv, i));

		Backend.click(list, R.id.img_common_filter);
		Intent toFilter = Backend.nextStarted(list);
		Activity filter = Backend.start(toFilter);
		Backend.type(filter, R.id.et_salename_sc_f, "批发");
		Backend.click(filter, R.id.Btn_select_sc_f);
		Steps.handBack(list, toFilter, 7, Steps.result(filter, 7));
		Steps.rows(list, R.id.lv_salelist_sac, 1);
		// The ListView reference from before the filter still holds the single filtered row.
		assertEquals("批发", name(lv, 0));

		Steps.clickRow(lv, 0);
		toModi = Backend.nextStarted(list);
		modi = Backend.start(toModi);
		Steps.settled(modi);
		Steps.shows(modi, R.id.et_salename_sc_m, "批发");
		Backend.click(modi, R.id.Btn_delete_sc_m);
		Steps.confirm();
		Steps.handBack(list, toModi, 6, Steps.result(modi, 6));
		Steps.shows(list, R.id.tv_common_totalRecord, "0");

		// The picker as a sales note opens it.
		Intent pick = new Intent(main, SalecodeHelpActivity.class);
		SalecodeHelpActivity help = Backend.start(pick);
		ListView hl = Steps.rows(help, R.id.lv_sale_help, 1);
		Steps.clickRow(hl, 0);
		// 团购 is the only type left, and the picker is expected to finish with code 4.
		Intent picked = Steps.result(help, 4);
		assertEquals("团购", ((Salecode) picked.getSerializableExtra("salecode")).getSalename());
	}
}
