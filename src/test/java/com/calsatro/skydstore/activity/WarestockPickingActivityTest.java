package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.misc.Screens;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthActivity;
import com.calsatro.skydstore.sell.SaleSteps;

/**
 * Wholesale distribution (from 商品批发拣货, as 配货 itself is closed in the menu): a distribution
 * note opened, the quick add refused before a shop is picked, then shop, customer and 2 + 1 of the
 * ware distributed and shown under 已配.
 */
@RunWith(RobolectricTestRunner.class)
public class WarestockPickingActivityTest {
	@Test
	public void distributesWaresToACustomer() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		WarestockPickingActivity picking = Backend.open(main, WarestockPickingActivity.class, "1310", "商品批发拣货");
		Backend.click(picking, R.id.img_common_add);
		final WareDistributionAddActivity add = Backend.start(Backend.nextStarted(picking));
		Backend.waitFor(() -> SaleSteps.text(add, R.id.tv_wareouth_add_danjuhao).length() > 0);
		Backend.click(add, R.id.img_wareouth_add_quickadd);
		SaleSteps.waitToast("请先选择店铺");
		SaleSteps.pick(add, R.id.re_wareouth_add_house, R.id.lv_shop_help, 0);
		SaleSteps.pick(add, R.id.re_wareouth_add_customer, R.id.helpLV, 0);
		assertEquals("张三商行", SaleSteps.text(add, R.id.tv_wareouth_add_custName));
		SaleSteps.quickAdd(add, R.id.img_wareouth_add_quickadd, "2", "1");
		Backend.waitFor(() -> {
			for (ListView l : Screens.all(add.getWindow().getDecorView(), ListView.class)) {
				if (l.getAdapter() != null && SaleSteps.rows(l).toString().contains("A001")) {
					return true;
				}
			}
			return false;
		});
	}

	/**
	 * Two submitted distribution notes in the first tab; the filter by customer; one note
	 * reviewed on its pick screen, the other reviewed and picked from its row; 完成捡货 refused
	 * before anything is picked; both colours checked (1 of 2, 1 of 1), shown in 在捡 with the
	 * difference; the picked note sent to stock-out, listed under 已出库 and in 客户销售 with the
	 * 2 picked.
	 */
	@Test
	public void picksANoteAndSendsItToStockOut() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		SaleSteps.post("addcustomer", "custname", "李四商行", "discount", "1", "pricetype", "1");
		String a = distribute(main, 0, "2", "1"), b = distribute(main, 1, "1", "1");
		WarestockPickingActivity picking = Backend.open(main, WarestockPickingActivity.class, "1310", "商品批发拣货");
		assertTrue(rows(picking, a, b).contains("张三商行"));

		Backend.click(picking, R.id.img_common_filter);
		Activity filter = Backend.start(Backend.nextStarted(picking));
		SaleSteps.pick(filter, R.id.re_wareouth_filter_cust, R.id.helpLV, 1);
		Backend.click(filter, R.id.btn_wareouthfilter_chaxun);
		WarestockPickingActivity filtered = Backend.start(Backend.nextStarted(filter));
		assertFalse(rows(filtered, b).contains(a));

		// b: its pick screen shows the note and its lines, and its menu reviews it.
		ListView list = list(filtered, b);
		list.performItemClick(row(list, b), 0, 0);
		final Activity wp = Backend.start(Backend.nextStarted(filtered));
		SaleSteps.waitText(wp, R.id.tv_wareouth_add_custName, "李四商行");
		SaleSteps.waitText(wp, R.id.tv_wareouth_showSumAmount, "2");
		ShadowToast.reset();
		SaleSteps.menu(wp, R.id.img_common_options_option, R.id.re_wareouth_jiezhang);
		SaleSteps.waitToast("操作成功");
		picking = Backend.start(Backend.nextStarted(wp));
		assertTrue(rows(picking, b).contains("取消审核"));

		// a: reviewed and picked from its row's buttons.
		picking = Backend.open(main, WarestockPickingActivity.class, "1310", "商品批发拣货");
		answer(row(list(picking, a), a), R.id.btn_see, "操作成功");
		answer(row(list(picking, a), a), R.id.btn_modi, "捡货成功");
		final Activity pick = Backend.start(Backend.nextStarted(picking));
		final ListView lines = (ListView) pick.findViewById(R.id.lv_wareouth_add_add);
		Backend.waitFor(() -> lines.getAdapter() != null && SaleSteps.rows(lines).size() == 2);
		SaleSteps.menu(pick, R.id.img_common_options_option, R.id.re_wareouth_jiezhang);
		SaleSteps.waitToast("单据尚未捡货,不能完成捡货!");
		check(pick, lines, 0, "1", "-1");
		check(pick, lines, 1, null, "0");
		assertEquals("[衬衫|2|A001|1|-1|红色, 衬衫|1|A001|1|0|蓝色]", SaleSteps.rows(lines).toString());
		Backend.click(picking, R.id.infoorder);
		assertTrue(rows(picking, a).contains("|3|2|-1|张三商行|完成捡货"));
		SaleSteps.menu(pick, R.id.img_common_options_option, R.id.re_wareouth_jiezhang);
		Backend.waitFor(() -> pick.isFinishing());

		picking = Backend.start(Backend.nextStarted(pick));
		Backend.click(picking, R.id.total);
		answer(row(list(picking, a), a), R.id.btn_modi, "操作成功");
		Backend.click(picking, R.id.jxshz);
		list = list(picking, a);
		list.performItemClick(row(list, a), 0, 0);
		final Activity out = Backend.start(Backend.nextStarted(picking));
		assertEquals("已出库", SaleSteps.text(out, R.id.tv_common_title_option));
		String sale = SaleSteps.text(out, R.id.tv_wareouth_add_danjuhao2);
		WareouthActivity sales = Backend.open(main, WareouthActivity.class, "1302", "客户销售");
		final ListView notes = (ListView) sales.findViewById(R.id.lv_wareinh);
		Backend.waitFor(() -> notes.getAdapter() != null && SaleSteps.rows(notes).size() == 1);
		String row = SaleSteps.rows(notes).get(0);
		assertTrue(row, !sale.isEmpty() && row.contains(sale) && row.contains("张三商行"));
		assertEquals("2", SaleSteps.text(sales, R.id.tv_totalSum));
	}

	/** A line opened from a note's pick view (read-only) offers no save of its checked amounts. */
	@Test
	public void opensAPickedLineReadOnly() {
		MainActivity main = Backend.login();
		SaleSteps.seed();
		String a = distribute(main, 0, "2", "1");
		WarestockPickingActivity picking = Backend.open(main, WarestockPickingActivity.class, "1310", "商品批发拣货");
		Backend.click(picking, R.id.jxshz);
		ListView list = list(picking, a);
		list.performItemClick(row(list, a), 0, 0);
		Activity view = Backend.start(Backend.nextStarted(picking));
		final ListView lines = (ListView) view.findViewById(R.id.lv_wareouth_add_add);
		Backend.waitFor(() -> lines.getAdapter() != null && SaleSteps.rows(lines).size() == 2);
		lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
		Activity check = Backend.start(Backend.nextStarted(view));
		assertEquals(10, check.getIntent().getIntExtra("sstag", 0));
		assertFalse(check.findViewById(R.id.img_quickadd_scanbar).isShown());
	}

	/**
	 * Checks one colour of the note on its detail screen: the first size's picked quantity typed
	 * (or left as offered), the difference shown, saved and the list reloaded.
	 */
	private static void check(Activity pick, final ListView lines, final int index, String picked, String difference) {
		final String before = SaleSteps.rows(lines).toString();
		lines.performItemClick(lines.getAdapter().getView(index, null, lines), index, index);
		android.content.Intent started = Backend.nextStarted(pick);
		Activity check = Backend.start(started);
		final ListView sizes = (ListView) check.findViewById(R.id.infoList);
		Backend.waitFor(() -> sizes.getAdapter() != null && SaleSteps.rows(sizes).size() == 1);
		if (picked != null) {
			SaleSteps.edits(sizes.getAdapter().getView(0, null, sizes)).get(0).setText(picked);
		}
		SaleSteps.waitText(check, R.id.tv_wareouth_notemoney, difference);
		ShadowToast.reset();
		Backend.click(check, R.id.img_quickadd_scanbar);
		SaleSteps.waitToast("操作成功");
		SaleSteps.giveBack(pick, started, check);
		Backend.waitFor(() -> SaleSteps.rows(lines).size() == 2 && !SaleSteps.rows(lines).toString().equals(before));
	}

	/** A distribution note made from 拣货's add button for the customer at index, and submitted. */
	private static String distribute(MainActivity main, int customer, String... amounts) {
		WarestockPickingActivity picking = Backend.open(main, WarestockPickingActivity.class, "1310", "商品批发拣货");
		Backend.click(picking, R.id.img_common_add);
		final WareDistributionAddActivity add = Backend.start(Backend.nextStarted(picking));
		Backend.waitFor(() -> SaleSteps.text(add, R.id.tv_wareouth_add_danjuhao).length() > 0);
		SaleSteps.pick(add, R.id.re_wareouth_add_house, R.id.lv_shop_help, 0);
		SaleSteps.pick(add, R.id.re_wareouth_add_customer, R.id.helpLV, customer);
		SaleSteps.quickAdd(add, R.id.img_wareouth_add_quickadd, amounts);
		Backend.waitFor(() -> Screens.all(add.getWindow().getDecorView(), ListView.class).stream()
				.anyMatch(l -> l.getAdapter() != null && SaleSteps.rows(l).toString().contains("A001")));
		SaleSteps.menu(add, R.id.img_common_options_screen, R.id.re_wareouth_jiezhang);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SaleSteps.waitToast("提交成功");
		return SaleSteps.text(add, R.id.tv_wareouth_add_danjuhao);
	}

	/** The shown list of the picking screen that holds the first note, once all notes are in it. */
	private static ListView list(Activity picking, String... notes) {
		final ListView[] found = new ListView[1];
		Backend.waitFor(() -> {
			for (ListView l : Screens.all(picking.getWindow().getDecorView(), ListView.class)) {
				if (l.isShown() && l.getAdapter() != null && java.util.Arrays.stream(notes).allMatch(n -> SaleSteps.rows(l).toString().contains(n))) {
					found[0] = l;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static String rows(Activity picking, String... notes) {
		return SaleSteps.rows(list(picking, notes)).toString();
	}

	private static View row(ListView list, String noteno) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (list.getAdapter().getItem(i) != null && SaleSteps.texts(v).contains(noteno)) {
				return v;
			}
		}
		throw new AssertionError(noteno);
	}

	/** Clicks a row's button and confirms its dialog; waits for the toast. */
	private static void answer(View row, int button, String toast) {
		ShadowToast.reset();
		row.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SaleSteps.waitToast(toast);
	}
}
