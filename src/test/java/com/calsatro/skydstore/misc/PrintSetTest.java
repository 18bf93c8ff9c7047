/*
 * Opens the print-port list as menu 1017 and adds two ports through the add screen it starts,
 * after an empty name is refused. The first list shows both ports, and a newly opened list must
 * show them in the order they were added.
 */
package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.PrintSetActivity;
import com.calsatro.skydstore.activity.PrintSetAddActivity;

/** Print ports added from the list screen (an empty name refused), listed back. */
@RunWith(RobolectricTestRunner.class)
public class PrintSetTest {
	@Test
	public void addsPortsAndListsThem() {
		MainActivity main = Backend.login();
		PrintSetActivity list = Backend.open(main, PrintSetActivity.class, "1017", "打印设置");
		ListView lv = (ListView) list.findViewById(R.id.lv_store);
		// The list starts with no ports.
		Screens.rows(lv, 0);
		Backend.click(list, R.id.img_add1);
		Intent it = Backend.nextStarted(list);
		assertEquals(PrintSetAddActivity.class.getName(), it.getComponent().getClassName());
		PrintSetAddActivity add = Backend.start(it);
		Backend.click(add, R.id.btn_printset_add);
		Screens.toast("请输入打印端口名称！");
		for (String name : new String[] { "前台", "后 厨" }) {
			Backend.type(add, R.id.et_prntsetName, name);
			Backend.click(add, R.id.btn_printset_add);
			Screens.toast("增加成功");
			org.robolectric.shadows.ShadowToast.reset();
		}
		// The list that started the add screen shows both ports without being reopened.
		Screens.rows(lv, 2);
		PrintSetActivity again = Backend.open(main, PrintSetActivity.class, "1017", "打印设置");
		ListView lv2 = (ListView) again.findViewById(R.id.lv_store);
		Screens.rows(lv2, 2);
		assertTrue(Screens.text(lv2, 0), Screens.text(lv2, 0).contains("前台"));
		// The second name was typed with a space and comes back as 后厨, so the space is dropped
		// along the way.
		assertTrue(Screens.text(lv2, 1), Screens.text(lv2, 1).contains("后厨"));
	}
}
