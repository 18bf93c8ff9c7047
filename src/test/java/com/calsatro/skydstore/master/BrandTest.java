/*
 * Robolectric tests for the brand screens opened from menu 1001 and for the two brand pickers.
 * Rows are checked after add, after the list is closed and reopened, and after modify, filter and
 * delete, whose results are handed back with codes 5, 7 and 6. The pickers are then started
 * directly on the brand left over. The last tests check that unusual characters are stored as
 * typed and that a picker search with no match empties its counters.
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
import com.calsatro.skydstore.activity.BrandActivity;
import com.calsatro.skydstore.activity.BrandHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.BrandHelpMultiChoiceActivity;
import com.calsatro.skydstore.domain.Brand;

/** Brands from menu 1001: add (and an empty name refused), list, modify, filter, delete, pick. */
@RunWith(RobolectricTestRunner.class)
public class BrandTest {
	@Test
	public void addListModifyFilterDeleteAndPick() {
		MainActivity main = Backend.login();
		BrandActivity list = Backend.open(main, BrandActivity.class, "1001", "品牌编码");
		Steps.shows(list, R.id.tv_common_totalRecord, "0");
		Steps.settled(list);
		Backend.click(list, R.id.addBtn_b);
		Activity add = Backend.start(Backend.nextStarted(list));
		Steps.settled(add);
		Backend.click(add, R.id.saveBtn_b_a);
		// An empty name is refused before anything is saved.
		Steps.toast("品牌名不能为空!");
		for (String name : new String[] { "耐克", "阿迪" }) {
			Backend.type(add, R.id.brandName_b_a, name);
			Backend.click(add, R.id.saveBtn_b_a);
			Steps.toast("添加成功！");
		}
		Steps.shows(list, R.id.tv_common_totalRecord, "2");

		// Closing and reopening makes the list load from the backend again, so the rows reflect
		// what was stored.
		Steps.close(list);
		list = Backend.open(main, BrandActivity.class, "1001", "品牌编码");
		ListView lv = Steps.rows(list, R.id.brandLV_b, 2);
		assertEquals("耐克", ((Brand) lv.getItemAtPosition(0)).getBrandName());
		Steps.clickRow(lv, 1);
		Intent toModi = Backend.nextStarted(list);
		Activity modi = Backend.start(toModi);
		Steps.settled(modi);
		Backend.type(modi, R.id.brandName_b_m, "阿迪达斯");
		Backend.click(modi, R.id.saveBtn_b_m);
		// The modify result (code 5) updates row 1 in place.
		Steps.handBack(list, toModi, 5, Steps.result(modi, 5));
		assertEquals("阿迪达斯", ((Brand) lv.getItemAtPosition(1)).getBrandName());

		Backend.click(list, R.id.filterBtn_b);
		Intent toFilter = Backend.nextStarted(list);
		Activity filter = Backend.start(toFilter);
		// The filter text matches only the renamed brand, so one row is left.
		Backend.type(filter, R.id.brantTxt_b_f, "阿迪");
		Backend.click(filter, R.id.findBtn_b_f);
		Steps.handBack(list, toFilter, 7, Steps.result(filter, 7));
		Steps.rows(list, R.id.brandLV_b, 1);
		assertEquals("阿迪达斯", ((Brand) lv.getItemAtPosition(0)).getBrandName());

		Steps.clickRow(lv, 0);
		toModi = Backend.nextStarted(list);
		modi = Backend.start(toModi);
		Steps.settled(modi);
		Backend.click(modi, R.id.delete_b_m);
		Steps.confirm();
		// The delete result (code 6) drops the total to 0, because the total follows the filtered
		// list of one row.
		Steps.handBack(list, toModi, 6, Steps.result(modi, 6));
		Steps.shows(list, R.id.tv_common_totalRecord, "0");

		// The picker as KhdhwctjActivity opens it: the brand left is chosen and handed back.
		BrandHelpActivity help = Backend.start(new Intent(main, BrandHelpActivity.class));
		// After the delete only one brand is left, and picking it returns it under the "brand"
		// extra.
		ListView hl = Steps.rows(help, R.id.brandLV_bh, 1);
		Steps.clickRow(hl, 0);
		Intent picked = Steps.result(help, Activity.RESULT_OK);
		assertEquals("耐克", ((Brand) picked.getSerializableExtra("brand")).getBrandName());

		// The multi-choice picker as CxdbhzzActivity opens it: "^id^" and the names come back.
		Intent ticked = Steps.tickFirstAndLeave(main, BrandHelpMultiChoiceActivity.class, 37);
		// The multi-choice picker returns the ticked ids wrapped in carets under "brand", and the
		// names each followed by a comma under "brand2".
		assertEquals("^" + ((Brand) picked.getSerializableExtra("brand")).getBrandId() + "^", ticked.getStringExtra("brand"));
		assertEquals("耐克,", ticked.getStringExtra("brand2"));
	}

	/** A name with a double quote and a slash is saved and read back as typed. */
	@Test
	public void nameWithQuoteAndSlashIsSavedAsTyped() {
		MainActivity main = Backend.login();
		BrandActivity list = Backend.open(main, BrandActivity.class, "1001", "品牌编码");
		Steps.settled(list);
		Backend.click(list, R.id.addBtn_b);
		Activity add = Backend.start(Backend.nextStarted(list));
		Steps.settled(add);
		// The double quotes and the slash must come back unchanged after saving and reloading.
		Backend.type(add, R.id.brandName_b_a, "耐\"克\"/A");
		Backend.click(add, R.id.saveBtn_b_a);
		Steps.toast("添加成功！");
		Steps.close(list);
		list = Backend.open(main, BrandActivity.class, "1001", "品牌编码");
		ListView lv = Steps.rows(list, R.id.brandLV_b, 1);
		assertEquals("耐\"克\"/A", ((Brand) lv.getItemAtPosition(0)).getBrandName());
		Backend.waitForTasks();
	}

	@Test
	public void pickerSearchWithNoMatchShowsNoRows() {
		MainActivity main = Backend.login();
		com.calsatro.skydstore.buy.Docs.seed("addbrand", "brandname", "耐克");
		BrandHelpActivity help = Backend.start(new Intent(main, BrandHelpActivity.class));
		Steps.rows(help, R.id.brandLV_bh, 1);
		Steps.shows(help, R.id.tv_common_showRecord, "1");
		// A search with no match sets both the shown count and the total count to 0.
		Backend.type(help, R.id.et_quick_search, "无此品牌");
		Backend.click(help, R.id.img_common_find);
		Steps.shows(help, R.id.tv_common_showRecord, "0");
		Steps.shows(help, R.id.tv_common_totalRecord, "0");
	}
}
