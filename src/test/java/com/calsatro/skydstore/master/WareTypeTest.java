package com.calsatro.skydstore.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.WareTypeActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.domain.WareType;

/**
 * Ware types from menu 1004: under a system type, add (an empty name refused), switch all on,
 * modify, delete; then the type picker as WareCodeModiActivity opens it (FLAG 1), and a type
 * switched off leaving it.
 */
@RunWith(RobolectricTestRunner.class)
public class WareTypeTest {
	private static void option(WareTypeActivity list, int id) {
		Backend.click(list, R.id.img_common_options_option);
		((PopupWindow) Steps.field(list, "mPopupWindow")).getContentView().findViewById(id).performClick();
	}

	@Test
	public void addSwitchOnModifyDeleteAndPick() {
		MainActivity main = Backend.login();
		Backend.get().addWareType(MainActivity.accid, "上衣");
		WareTypeActivity list = Backend.open(main, WareTypeActivity.class, "1004", "商品类型");
		ListView lv = Steps.rows(list, R.id.lv_type, 1);
		Steps.clickRow(lv, 0);
		Steps.shows(list, R.id.tv_common_title_option, "上衣");
		option(list, R.id.rlyt_waretype_add);
		Steps.dialogInput(" ", DialogInterface.BUTTON_POSITIVE);
		Steps.toast("请输入类型名称！");
		int added = 0;
		for (String name : new String[] { "T恤", "衬衫" }) {
			option(list, R.id.rlyt_waretype_add);
			Steps.dialogInput(name, DialogInterface.BUTTON_POSITIVE);
			Steps.toast("操作成功！");
			// The reload an add starts runs behind a loading dialog a user can't tap through:
			// the next add waits for it, as the screen's paging isn't made for two at once.
			Steps.rows(list, R.id.lv_type, ++added);
			Steps.settled(list);
		}
		Steps.rows(list, R.id.lv_type, 2);
		option(list, R.id.rlyt_waretype_all);
		Steps.settled(list);
		Steps.rows(list, R.id.lv_type, 2);
		Steps.await(() -> "1".equals(((WareType) lv.getItemAtPosition(1)).getSelbj()));

		Steps.clickRow(lv, 1);
		Steps.dialogInput("衬衣", DialogInterface.BUTTON_POSITIVE);
		Steps.toast("操作成功！");
		assertEquals("衬衣", ((WareType) lv.getItemAtPosition(1)).getTypeName());
		Steps.clickRow(lv, 0);
		Steps.dialogInput("T恤", DialogInterface.BUTTON_NEGATIVE);
		Steps.toast("删除成功");
		Steps.rows(list, R.id.lv_type, 1);

		Intent pick = new Intent(main, WareTypeHelpActivity.class);
		pick.putExtra("FLAG", 1);
		WareTypeHelpActivity help = Backend.start(pick);
		ListView hl = Steps.rows(help, R.id.typeLV_wth, 1);
		Steps.clickRow(hl, 0);
		Steps.await(() -> Steps.count(hl) == 1 && "衬衣".equals(((WareType) hl.getItemAtPosition(0)).getTypeName()));
		Steps.clickRow(hl, 0);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		WareType picked = (WareType) sent.get(sent.size() - 1).getSerializableExtra("wareType");
		assertEquals("上衣/衬衣", picked.getFullname());
		// Switched off for the account, the type leaves the picker.
		android.widget.CheckBox on = (android.widget.CheckBox) lv.getChildAt(0).findViewById(R.id.cb_i2);
		assertEquals(true, on.isChecked());
		on.performClick();
		Steps.settled(list);
		assertEquals(false, ((android.widget.CheckBox) lv.getChildAt(0).findViewById(R.id.cb_i2)).isChecked());
		WareTypeHelpActivity again = Backend.start(pick);
		Steps.shows(again, R.id.tv_common_totalRecord, "0");
		Steps.settled(again);
		ListView none = (ListView) again.findViewById(R.id.typeLV_wth);
		assertEquals(0, none.getAdapter() == null ? 0 : Steps.count(none));
	}
}
