/*
 * Exercises the colour screens end to end. After login, the list opened from the menu is filtered
 * while empty. Two colours, each with a name and a number, are then added, and the reopened list
 * is used to modify, filter by a name fragment and delete. Child screens come from the intent the
 * list last started, and their results go back to the list under codes the test names, so the
 * order of steps matters. The same ListView is read before and after each hand-back, and three
 * pickers are checked against the one colour left, each with its own result code.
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
import com.calsatro.skydstore.activity.ColorActivity;
import com.calsatro.skydstore.activity.ColorHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.AllColorActivity;
import com.calsatro.skydstore.activity.JyfxColorHelpActivity;
import com.calsatro.skydstore.domain.Color;

/** Colours from menu 1002: add (and an empty name refused), list, modify, filter, delete, pick. */
@RunWith(RobolectricTestRunner.class)
public class ColorTest {
	@Test
	public void addListModifyFilterDeleteAndPick() {
		MainActivity main = Backend.login();
		ColorActivity list = Backend.open(main, ColorActivity.class, "1002", "颜色编码");
		Steps.shows(list, R.id.tv_common_totalRecord, "0");
		Steps.settled(list);
		// A filter on the empty list.
		Backend.click(list, R.id.img_common_filter);
		Intent firstFilter = Backend.nextStarted(list);
		Activity none = Backend.start(firstFilter);
		Backend.click(none, R.id.findBtn_cl_f);
		// The empty filter screen is expected to finish with code 7, the same code as the later
		// filter by name.
		Steps.handBack(list, firstFilter, 7, Steps.result(none, 7));
		Steps.settled(list);
		Backend.click(list, R.id.img_common_add);
		Activity add = Backend.start(Backend.nextStarted(list));
		Steps.settled(add);
		Backend.click(add, R.id.saveBtn_cl_a);
		Steps.toast("颜色名不能为空!");
		// Each pair is a name and a number, typed into separate fields before one save.
		String[][] colors = { { "红色", "01" }, { "白色", "02" } };
		for (String[] c : colors) {
			Backend.type(add, R.id.colorName_cl_a, c[0]);
			Backend.type(add, R.id.colorNum_cl_a, c[1]);
			Backend.click(add, R.id.saveBtn_cl_a);
			Steps.toast("颜色添加成功");
		}
		Steps.shows(list, R.id.tv_common_totalRecord, "2");

		Steps.close(list);
		list = Backend.open(main, ColorActivity.class, "1002", "颜色编码");
		ListView lv = Steps.rows(list, R.id.colorLV_cl, 2);
		// Unlike the other master tests, this one relies on row order: row 1 must carry number 02,
		// so 白色 is the row modified.
		assertEquals("02", ((Color) lv.getItemAtPosition(1)).getColorNum());
		Steps.clickRow(lv, 1);
		Intent toModi = Backend.nextStarted(list);
		Activity modi = Backend.start(toModi);
		Steps.settled(modi);
		Steps.shows(modi, R.id.colorName_cl_m, "白色");
		Backend.type(modi, R.id.colorName_cl_m, "米白");
		Backend.click(modi, R.id.saveBtn_cl_m);
		Steps.handBack(list, toModi, 5, Steps.result(modi, 5));
		assertEquals("米白", ((Color) lv.getItemAtPosition(1)).getColorName());

		Backend.click(list, R.id.img_common_filter);
		Intent toFilter = Backend.nextStarted(list);
		Activity filter = Backend.start(toFilter);
		// Only the fragment 米 is typed; the test expects it to match 米白 and leave exactly one row.
		Backend.type(filter, R.id.colorName_cl_f, "米");
		Backend.click(filter, R.id.findBtn_cl_f);
		Steps.handBack(list, toFilter, 7, Steps.result(filter, 7));
		Steps.rows(list, R.id.colorLV_cl, 1);
		assertEquals("米白", ((Color) lv.getItemAtPosition(0)).getColorName());

		Steps.clickRow(lv, 0);
		toModi = Backend.nextStarted(list);
		modi = Backend.start(toModi);
		Steps.settled(modi);
		Steps.shows(modi, R.id.colorName_cl_m, "米白");
		Backend.click(modi, R.id.delete_cl_m);
		Steps.confirm();
		Steps.handBack(list, toModi, 6, Steps.result(modi, 6));
		Steps.shows(list, R.id.tv_common_totalRecord, "0");

		// The picker as ProductDistributionActivity opens it before a ware is chosen.
		Intent pick = new Intent(main, ColorHelpActivity.class);
		// The extra is present with a null value, not absent.
		pick.putExtra("wareid", (String) null);
		ColorHelpActivity help = Backend.start(pick);
		ListView hl = Steps.rows(help, R.id.helpLV, 1);
		Steps.clickRow(hl, 0);
		Intent picked = Steps.result(help, 2);
		assertEquals("红色", ((Color) picked.getSerializableExtra("color")).getColorName());

		// The analysis pickers: AllColorActivity as KcjgfxActivity opens it, JyfxColorHelpActivity
		// as XshztjbActivity opens it.
		Activity all = Backend.start(new Intent(main, AllColorActivity.class));
		Steps.clickRow(Steps.rows(all, R.id.infoList, 1), 0);
		// AllColorActivity is expected to finish with code 33, and JyfxColorHelpActivity with 2,
		// the same code as ColorHelpActivity.
		assertEquals("红色", ((Color) Steps.result(all, 33).getSerializableExtra("color")).getColorName());
		Activity jyfx = Backend.start(new Intent(main, JyfxColorHelpActivity.class));
		Steps.clickRow(Steps.rows(jyfx, R.id.colorLV_cl, 1), 0);
		assertEquals("红色", ((Color) Steps.result(jyfx, 2).getSerializableExtra("color")).getColorName());
	}
}
