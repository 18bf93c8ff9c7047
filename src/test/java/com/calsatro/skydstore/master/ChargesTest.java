/*
 * Drives the charge-item screens end to end through the Backend and Steps helpers. After login,
 * the list opened from the menu is searched while empty and two items are added through the add
 * screen. The list is then reopened and used to modify, filter and delete. Each child screen
 * starts from the intent the list last launched, and its result goes back to the list under the
 * code the test names, so the steps must run in this order. The ListView taken after reopening is
 * reused throughout, and the picker is checked last against the item that remains.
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
import com.calsatro.skydstore.activity.ChargesActivity;
import com.calsatro.skydstore.activity.ChargesHelpActivity;
import com.calsatro.skydstore.domain.Charges;

/** Charge items from menu 1012: add (an empty name refused), list, modify, filter, delete, pick. */
@RunWith(RobolectricTestRunner.class)
public class ChargesTest {
	/**
	 * Reads the charge name of the row at position i; the cast fails if the adapter holds anything
	 * but Charges.
	 */
	private static String name(ListView lv, int i) {
		return ((Charges) lv.getItemAtPosition(i)).getChargesName();
	}

	@Test
	public void addListModifyFilterDeleteAndPick() {
		MainActivity main = Backend.login();
		ChargesActivity list = Backend.open(main, ChargesActivity.class, "1012", "费用项目");
		Steps.shows(list, R.id.tv_common_totalRecord, "0");
		Steps.settled(list);
		// A search on the empty list.
		Backend.click(list, R.id.img_common_find);
		Steps.settled(list);
		Backend.click(list, R.id.addBtn_c);
		Activity add = Backend.start(Backend.nextStarted(list));
		Steps.settled(add);
		Backend.click(add, R.id.saveBtn_c_a);
		Steps.toast("请输入费用名称！");
		for (String name : new String[] { "运费", "房租" }) {
			Backend.type(add, R.id.chargesName_c_a, name);
			Backend.click(add, R.id.saveBtn_c_a);
			Steps.toast("添加成功");
		}
		// The count rises to 2 while the add screen is still up; the list is then closed and
		// reopened so its rows are read afresh.
		Steps.shows(list, R.id.tv_common_totalRecord, "2");

		Steps.close(list);
		list = Backend.open(main, ChargesActivity.class, "1012", "费用项目");
		ListView lv = Steps.rows(list, R.id.chargesLV_c, 2);
		// Row order is not assumed: if row 1 holds 房租, i is 1; otherwise row 0 is taken.
		int i = "房租".equals(name(lv, 1)) ? 1 : 0;
		Steps.clickRow(lv, i);
		Intent toModi = Backend.nextStarted(list);
		Activity modi = Backend.start(toModi);
		Steps.settled(modi);
		Steps.shows(modi, R.id.chargesName_c_m, "房租");
		Backend.type(modi, R.id.chargesName_c_m, "水电");
		Backend.click(modi, R.id.saveBtn_c_m);
		// After a save, the modify screen is expected to finish with code 5; after the delete
		// further on, it is expected to finish with 6.
		Steps.handBack(list, toModi, 5, Steps.result(modi, 5));
		assertEquals("水电", name(lv, i));

		Backend.click(list, R.id.filterBtn_c);
		Intent toFilter = Backend.nextStarted(list);
		Activity filter = Backend.start(toFilter);
		Backend.type(filter, R.id.chargesName_c_f, "水电");
		Backend.click(filter, R.id.findBtn_c_f);
		Steps.handBack(list, toFilter, 7, Steps.result(filter, 7));
		Steps.rows(list, R.id.chargesLV_c, 1);
		assertEquals("水电", name(lv, 0));

		Steps.clickRow(lv, 0);
		toModi = Backend.nextStarted(list);
		modi = Backend.start(toModi);
		Steps.settled(modi);
		Steps.shows(modi, R.id.chargesName_c_m, "水电");
		Backend.click(modi, R.id.delete_c_m);
		Steps.confirm();
		Steps.handBack(list, toModi, 6, Steps.result(modi, 6));
		Steps.shows(list, R.id.tv_common_totalRecord, "0");

		// The picker as an expense note opens it.
		Intent pick = new Intent(main, ChargesHelpActivity.class);
		ChargesHelpActivity help = Backend.start(pick);
		ListView hl = Steps.rows(help, R.id.helpLV, 1);
		Steps.clickRow(hl, 0);
		Intent picked = Steps.result(help, 3);
		// Only 运费 is left after the delete, so it is the single picker row and the item picked.
		assertEquals("运费", ((Charges) picked.getSerializableExtra("charges")).getChargesName());
	}
}
