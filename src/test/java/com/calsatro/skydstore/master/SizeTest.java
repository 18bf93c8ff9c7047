/*
 * Drives the size screens under Robolectric against the test backend, one screen at a time: the
 * list opens through Backend.open, each child screen is started from the intent its parent last
 * fired, and results reach the list only when Steps.handBack delivers them. The first test runs
 * one shared data set through add, list, modify, filter, delete and both pickers, so each step
 * depends on what the earlier ones left on the server. The second test bans a size over HTTP and
 * checks only the code the modify screen finishes with.
 */
package com.calsatro.skydstore.master;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.SizeActivity;
import com.calsatro.skydstore.activity.SizeHelpActivity;
import com.calsatro.skydstore.activity.SizeModiActivity;
import com.calsatro.skydstore.activity.JyfxSizeHelpActivity;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.utils.HttpUtils;

/** Sizes from menu 1003: add (name and group required), list, modify, filter, delete, pick. */
@RunWith(RobolectricTestRunner.class)
public class SizeTest {
	@Test
	public void addListModifyFilterDeleteAndPick() {
		MainActivity main = Backend.login();
		SizeActivity list = Backend.open(main, SizeActivity.class, "1003", "尺码类型");
		Steps.shows(list, R.id.tv_common_totalRecord, "0");
		Steps.settled(list);
		Backend.click(list, R.id.img_common_add);
		// The add screen is started from the intent the list fired, so the list's later total
		// reflects what this screen saves.
		Activity add = Backend.start(Backend.nextStarted(list));
		Steps.settled(add);
		Backend.type(add, R.id.sizeName_s_a, "S");
		// A name with no group number is refused with a toast and nothing is added.
		Backend.click(add, R.id.saveBtn_s_a);
		Steps.toast("尺码分组不能为空!");
		// Each row is name, number and group; both sizes go into group A, and the add screen stays
		// open between saves, so the same screen is reused.
		String[][] sizes = { { "S", "1", "A" }, { "M", "2", "A" } };
		for (String[] s : sizes) {
			Backend.type(add, R.id.sizeName_s_a, s[0]);
			Backend.type(add, R.id.sizeNum_s_a, s[1]);
			Backend.type(add, R.id.groupnum_s_a, s[2]);
			Backend.click(add, R.id.saveBtn_s_a);
			Steps.toast("添加成功！");
		}
		Steps.shows(list, R.id.tv_common_totalRecord, "2");

		// Closing and reopening the list makes its rows come from a fresh load instead of from the
		// adds.
		Steps.close(list);
		list = Backend.open(main, SizeActivity.class, "1003", "尺码类型");
		ListView lv = Steps.rows(list, R.id.sizeLV_s, 2);
		// Row 1 holds M, the second size, in group A; it is the row edited next.
		assertEquals("A", ((Size) lv.getItemAtPosition(1)).getGroupNum());
		Steps.clickRow(lv, 1);
		Intent toModi = Backend.nextStarted(list);
		Activity modi = Backend.start(toModi);
		Steps.settled(modi);
		Steps.shows(modi, R.id.sizeName_s_m, "M");
		Backend.type(modi, R.id.sizeName_s_m, "L");
		Backend.click(modi, R.id.saveBtn_s_m);
		// The modify screen finishes with code 5, and that code and intent are given to the list,
		// which reorders its rows from them.
		Steps.handBack(list, toModi, 5, Steps.result(modi, 5));
		// The edited size moves to the top of its group.
		assertEquals("L", ((Size) lv.getItemAtPosition(0)).getSizeName());
		assertEquals("S", ((Size) lv.getItemAtPosition(1)).getSizeName());

		Backend.click(list, R.id.img_common_filter);
		Intent toFilter = Backend.nextStarted(list);
		Activity filter = Backend.start(toFilter);
		Backend.type(filter, R.id.sizeName_sz_f, "L");
		Backend.click(filter, R.id.findBtn_sz_f);
		// Filter finishes with code 7; the list then keeps only the rows named L, and lv is the
		// same ListView, so it sees the filtered adapter.
		Steps.handBack(list, toFilter, 7, Steps.result(filter, 7));
		Steps.rows(list, R.id.sizeLV_s, 1);
		assertEquals("L", ((Size) lv.getItemAtPosition(0)).getSizeName());

		Steps.clickRow(lv, 0);
		toModi = Backend.nextStarted(list);
		modi = Backend.start(toModi);
		Steps.settled(modi);
		Steps.shows(modi, R.id.sizeName_s_m, "L");
		Backend.click(modi, R.id.delete_s_m);
		Steps.confirm();
		// After confirming, delete finishes with code 6 and the filtered total falls from 1 to 0,
		// while S is still stored, as the picker shows next.
		Steps.handBack(list, toModi, 6, Steps.result(modi, 6));
		Steps.shows(list, R.id.tv_common_totalRecord, "0");

		// The picker as ProductDistributionActivity opens it before a ware is chosen.
		Intent pick = new Intent(main, SizeHelpActivity.class);
		// The extra is present but null, so no ware restricts the list; only S remains, hence one
		// row.
		pick.putExtra("wareid", (String) null);
		SizeHelpActivity help = Backend.start(pick);
		ListView hl = Steps.rows(help, R.id.helpLV, 1);
		Steps.clickRow(hl, 0);
		// Picking a row finishes the picker with code 3 and the chosen Size in extra size.
		Intent picked = Steps.result(help, 3);
		assertEquals("S", ((Size) picked.getSerializableExtra("size")).getSizeName());

		// The analysis picker as WareDisAddFilterActivity opens it.
		Activity jyfx = Backend.start(new Intent(main, JyfxSizeHelpActivity.class));
		Steps.clickRow(Steps.rows(jyfx, R.id.sizeLV_s, 1), 0);
		assertEquals("S", ((Size) Steps.result(jyfx, 3).getSerializableExtra("size")).getSizeName());
	}

	/** A banned size saved with its ban untouched is handed back as edited (5), not as moved out (6). */
	@Test
	public void anUnchangedBanIsHandedBackAsEdited() throws Exception {
		MainActivity main = Backend.login();
		JSONObject add = new JSONObject().put("sizename", "S").put("sizeno", "1").put("groupno", "A");
		// The size is added over HTTP instead of through the screen, and the test goes on only
		// when result is 1.
		assertEquals(1, new JSONObject(HttpUtils.doPost("addsizecode", add, 0)).getInt("result"));
		// Lists unbanned sizes (noused 0), page 1 of 20 rows, and takes row 0's SIZEID as the new
		// size's id.
		JSONObject rows = new JSONObject(HttpUtils.doPost("sizecodelist",
				new JSONObject().put("page", 1).put("rows", 20).put("noused", 0), 0));
		String sizeid = rows.getJSONArray("rows").getJSONObject(0).getString("SIZEID");
		// Setting noused to 1 bans the size on the server before the modify screen sees it.
		JSONObject ban = new JSONObject().put("sizeid", sizeid).put("sizename", "S").put("groupno", "A").put("noused", "1");
		assertEquals(1, new JSONObject(HttpUtils.doPost("updatesizecodebyid", ban, 0)).getInt("result"));
		Intent it = new Intent(main, SizeModiActivity.class);
		// The Size carries 1 as its last argument and STAT is 1, matching the stored ban, and
		// nothing on the screen touches the ban before saving.
		it.putExtra("size", new Size(sizeid, "S", "1", "A", 1));
		it.putExtra("STAT", 1);
		Activity modi = Backend.start(it);
		Steps.settled(modi);
		Steps.shows(modi, R.id.sizeName_s_m, "S");
		Backend.click(modi, R.id.saveBtn_s_m);
		// If the screen finished with code 6 instead, Steps.result would keep polling until its 30
		// s limit ran out and fail.
		Steps.result(modi, 5);
	}
}
