package com.calsatro.skydstore.sell;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.shell.Shell;
import com.calsatro.skydstore.misc.Screens;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.WareDistributionAddActivity;
import com.calsatro.skydstore.activity.WarestockPickingActivity;

/**
 * Wholesale distribution (配货), reached from 商品批发拣货 (menu 1309 itself stays closed):
 * auto-distribution from the customer's orders, the size matrix and history of a distributed ware,
 * modifying a note and turning it into a wholesale sales note.
 */
@RunWith(RobolectricTestRunner.class)
public class WareDistributionTest {

	/** The customer's open order (3 red M, 12 blue M) distributed automatically, within the stock (10 each). */
	@Test
	public void autoDistributesTheCustomersOrders() throws Exception {
		MainActivity main = Backend.login();
		String[] seeded = SaleSteps.seed();
		SaleSteps.openingStock(seeded);
		order(seeded, "3", "12");
		WareDistributionAddActivity add = newNote(main);

		// The size-group mode needs a size group first.
		Activity auto = menu(add, R.id.re_wareouth_commons_autodisbution);
		Backend.click(auto, R.id.rdb_man_gv_a);
		ShadowToast.reset();
		Backend.click(auto, R.id.Btn_select_rank_jxchz);
		SaleSteps.waitToast("请选择尺码组");
		Backend.click(auto, R.id.rdb_man_gv_no);
		Backend.click(auto, R.id.Btn_select_rank_jxchz);
		SaleSteps.waitToast("自动配货成功");
		SaleSteps.giveBack(add, lastStarted, auto);
		waitRow(add, "A001|衬衫|3|100|1|80|240|正常销售|红色");
		waitRow(add, "A001|衬衫|10|100|1|80|800|正常销售|蓝色");

		// Then one of each size of the group M/L to every colour in stock: red gets one more,
		// blue's stock is all on the note already, size L has none.
		for (int i = 0; i < 2; i++) {
			SaleSteps.post("updatesizecodebyid", "sizeid", SaleSteps.post("sizecodelist").getJSONArray("rows").getJSONObject(i)
					.getString("SIZEID"), "groupno", "G1");
		}
		auto = menu(add, R.id.re_wareouth_commons_autodisbution);
		Backend.click(auto, R.id.rdb_man_gv_a);
		final Activity filter = auto;
		Backend.waitFor(() -> {
			// The groups load in the background: the switch offers them once they are there.
			Backend.click(filter, R.id.imgBtn_sort);
			android.app.AlertDialog groups = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			boolean loaded = groups.getListView().getAdapter().getCount() > 0;
			groups.getButton(loaded ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			return loaded;
		});
		Backend.waitFor(() -> ((android.widget.GridView) filter.findViewById(R.id.search_keyvalues)).getAdapter() != null);
		ShadowToast.reset();
		Backend.click(auto, R.id.Btn_select_rank_jxchz);
		SaleSteps.waitToast("自动配货成功");
		SaleSteps.giveBack(add, lastStarted, auto);
		waitRow(add, "A001|衬衫|4|100|1|80|320|正常销售|红色");
		waitRow(add, "A001|衬衫|10|100|1|80|800|正常销售|蓝色");
	}

	/** A ware name typed with a space narrows the auto-distribution instead of breaking its request. */
	@Test
	public void autoDistributesByATypedWareNameWithASpace() throws Exception {
		MainActivity main = Backend.login();
		String[] seeded = SaleSteps.seed();
		SaleSteps.post("updatewarecodebyid", "wareid", seeded[2], "warename", "男士 衬衫");
		SaleSteps.openingStock(seeded);
		order(seeded, "3", "12");
		WareDistributionAddActivity add = newNote(main);
		Activity auto = menu(add, R.id.re_wareouth_commons_autodisbution);
		Backend.click(auto, R.id.rdb_man_gv_no);
		((android.widget.EditText) auto.findViewById(R.id.warenameTxt_wc_m)).setText("士 衬");
		ShadowToast.reset();
		Backend.click(auto, R.id.Btn_select_rank_jxchz);
		SaleSteps.waitToast("自动配货成功");
	}

	/** A size picked in the distribution filter is part of the query it hands back. */
	@Test
	public void filterAsksForThePickedSize() throws Exception {
		MainActivity main = Backend.login();
		Intent it = new Intent(main, com.calsatro.skydstore.activity.WareDisAddFilterActivity.class);
		it.putExtra("pagetag", 1);
		Activity filter = Backend.start(it);
		Backend.click(filter, R.id.re_size);
		Notes.back(filter, 3, "size", new com.calsatro.skydstore.domain.Size("7", "M"));
		Backend.click(filter, R.id.Btn_select_rank_jxchz);
		String stat = org.robolectric.Shadows.shadowOf(filter).getResultIntent().getStringExtra("stat");
		assertTrue(stat, stat.contains("&sizeid=7"));
	}

	/**
	 * A distributed ware's size matrix changed (red M 2 to 5, priced 80 of 100; the note's 收款详情
	 * then 480, all on account), the customer's notes under way (在途) and the ware's stock (17 of
	 * 20 after the 3 sold) by 可配, then its history (the customer's wholesale lines of it) and the
	 * notes holding it in the shop.
	 */
	@Test
	public void changesTheSizeMatrixAndShowsHistoryAndUse() throws Exception {
		MainActivity main = Backend.login();
		String[] seeded = SaleSteps.seed();
		SaleSteps.openingStock(seeded);
		SaleSteps.wholesaleNote(main);
		WareDistributionAddActivity add = newNote(main);
		SaleSteps.quickAdd(add, R.id.img_wareouth_add_quickadd, "2", "1");

		final Activity detail = openRow(add, "红色", R.id.total);
		Backend.waitFor(() -> SaleSteps.edits(detail.findViewById(R.id.tablelayout)).size() >= 4);
		List<android.widget.EditText> cells = SaleSteps.edits(detail.findViewById(R.id.tablelayout));
		for (android.widget.EditText cell : cells) {
			if (cell.getText().toString().equals("2")) {
				cell.setFocusableInTouchMode(true);
				cell.requestFocus();
				cell.setText("5");
			}
		}
		android.widget.EditText price = (android.widget.EditText) detail.findViewById(R.id.tv_warem_quickadd_numberv);
		price.requestFocus();
		price.setText("80");
		ShadowToast.reset();
		Backend.click(detail, R.id.btn_go_quit);
		SaleSteps.waitToast("操作成功");
		SaleSteps.giveBack(add, lastStarted, detail);
		waitRow(add, "A001|衬衫|5|100.00|0.80|80|400|正常销售|红色");
		Backend.click(add, R.id.btn_wareouthadd_shoukuan_detail);
		Activity pay = Backend.start(Backend.nextStarted(add));
		SaleSteps.waitText(pay, R.id.tv_wareouthpay_detail_hejijine, "480.00");
		SaleSteps.waitText(pay, R.id.tv_wareouthpay_detail_guazhang, "480.00");
		Backend.click(add, R.id.total);
		waitRow(add, "销售单", "3");
		Backend.click(add, R.id.nodecise);
		waitRow(add, "A001|衬衫|17|0|0|100|详情|6");

		Backend.click(detail, R.id.img_quickadd_scanbar);
		Activity history = Backend.start(Backend.nextStarted(detail));
		waitRow(history, "红色|2|100|1.00|100|200|正常销售");
		waitRow(history, "蓝色|1|100|1.00|100|100|正常销售");
		Backend.click(detail, R.id.img_quickadd_zanbi);
		Activity use = Backend.start(Backend.nextStarted(detail));
		waitRow(use, "配货单|张三商行|6|ADMIN");
	}

	/**
	 * A note converted while nothing is distributed is refused; with 2 + 1 distributed it is
	 * listed under 未提交, opened for modifying, given the discount 0.9 and turned into a
	 * submitted wholesale note; listed under 已完成, it shows that note, which 客户销售 lists.
	 */
	@Test
	public void modifiesANoteAndTurnsItIntoASalesNote() throws Exception {
		MainActivity main = Backend.login();
		String[] seeded = SaleSteps.seed();
		SaleSteps.openingStock(seeded);
		WareDistributionAddActivity add = newNote(main);
		SaleSteps.menu(add, R.id.img_common_options_screen, R.id.re_wareouth_dayin);
		confirm();
		SaleSteps.waitToast("已配数据为空");
		SaleSteps.quickAdd(add, R.id.img_wareouth_add_quickadd, "2", "1");
		waitRow(add, "A001", "红色");
		Backend.click(add, R.id.img_common_back_option);
		Activity notes = Backend.start(Backend.nextStarted(add));

		Activity modi = openRow(notes, "张三商行", 0);
		waitRow(modi, "A001|衬衫|2", "红色");
		SaleSteps.menu(modi, R.id.img_common_options_screen, R.id.re_wareouth_update_discount);
		android.app.Dialog discount = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) discount.findViewById(R.id.et_custom_update_discount)).setText("0.9");
		discount.findViewById(R.id.btn_custom_update_discount).performClick();
		waitRow(modi, "A001|衬衫|2|100|0.9|90|180|正常销售|红色");
		ShadowToast.reset();
		SaleSteps.menu(modi, R.id.img_common_options_screen, R.id.re_wareouth_dayin);
		confirm();
		SaleSteps.waitToast("操作成功");
		Activity done = Backend.start(Backend.nextStarted(modi));
		Backend.click(done, R.id.total);
		String xsnoteno = SaleSteps.text(openRow(done, "张三商行", R.id.llkl), R.id.tv_wareouth_add_danjuhao2);
		assertTrue(xsnoteno.startsWith("WA"));
		Activity sales = Backend.open(main, com.calsatro.skydstore.activity.Sell.bulkSell.WareouthActivity.class, "1302", "客户销售");
		waitRow(sales, "张三商行", "270", xsnoteno);
	}

	/**
	 * A device whose locale writes decimals with a comma makes a distribution note, opens it for
	 * modifying and sees its distributed line.
	 */
	@Test
	public void makesAndModifiesANoteUnderACommaLocale() throws Exception {
		MainActivity main = Backend.login();
		String[] seeded = SaleSteps.seed();
		SaleSteps.openingStock(seeded);
		java.util.Locale locale = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			WareDistributionAddActivity add = newNote(main);
			SaleSteps.quickAdd(add, R.id.img_wareouth_add_quickadd, "2", "1");
			waitRow(add, "A001", "红色");
			Backend.click(add, R.id.img_common_back_option);
			Activity notes = Backend.start(Backend.nextStarted(add));
			Activity modi = openRow(notes, "张三商行", 0);
			waitRow(modi, "A001|衬衫|2", "红色");
		} finally {
			java.util.Locale.setDefault(locale);
		}
	}

	/**
	 * A note without a customer yet, opened for modifying on its stock page, then given the
	 * customer with an open order (3 + 12): the ware shows his 15 ordered, not the customerless row.
	 */
	@Test
	public void modifyingANoteWithoutACustomerShowsTheCustomerPickedOrders() throws Exception {
		MainActivity main = Backend.login();
		String[] seeded = SaleSteps.seed();
		SaleSteps.openingStock(seeded);
		order(seeded, "3", "12");
		org.json.JSONObject head = SaleSteps.post("addwarepeih", "houseid", seeded[0], "custid", "0");
		com.calsatro.skydstore.domain.Wareouth note = new com.calsatro.skydstore.domain.Wareouth();
		note.setNoteid(head.getString("ID"));
		note.setNoteno(head.getString("NOTENO"));
		note.setStatetag("0");
		Intent it = new Intent(main, com.calsatro.skydstore.activity.WareDistributionModiActivity.class);
		it.putExtra("wareouth", note);
		it.putExtra("accid", MainActivity.accid);
		it.putExtra("pagevalue", 0);
		ShadowToast.reset();
		Activity modi = SaleSteps.startFocused(it);
		SaleSteps.waitToast("请选择客户");
		Backend.waitForTasks();
		SaleSteps.pick(modi, R.id.re_wareouth_add_customer, R.id.helpLV, 0);
		waitRow(modi, "A001|衬衫|20|15");
		Backend.waitForTasks();
	}

	/** Under a company account whose name has a space, a note listed under 未提交 is deleted. */
	@Test
	public void deletesANoteUnderAnAccountNameWithASpace() throws Exception {
		String accname = "my shop" + System.nanoTime();
		Backend.get().addEmployee(Backend.get().addAccount(accname), "ADMIN", "abc123");
		MainActivity main = Shell.login(accname, "ADMIN", "abc123");
		String[] seeded = SaleSteps.seed();
		SaleSteps.openingStock(seeded);
		WareDistributionAddActivity add = newNote(main);
		SaleSteps.quickAdd(add, R.id.img_wareouth_add_quickadd, "2", "1");
		waitRow(add, "A001", "红色");
		Backend.click(add, R.id.img_common_back_option);
		Activity notes = Backend.start(Backend.nextStarted(add));
		waitRow(notes, "张三商行");
		((View) row(notes, "张三商行")[1]).findViewById(R.id.btn_delete).performClick();
		ShadowToast.reset();
		confirm();
		SaleSteps.waitToast("删除成功");
	}

	private static void confirm() {
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static Intent lastStarted;

	/**
	 * Clicks the first row holding the text in the screen's lists (or its part with the id, when
	 * not 0) and starts the screen that opens.
	 */
	private static Activity openRow(Activity a, String text, int part) {
		waitRow(a, text);
		Object[] row = row(a, text);
		if (part == 0) {
			((ListView) row[0]).performItemClick((View) row[1], (Integer) row[2], (Integer) row[2]);
		} else {
			((View) row[1]).findViewById(part).performClick();
		}
		lastStarted = Backend.nextStarted(a);
		return SaleSteps.startFocused(lastStarted);
	}

	/** A submitted order of the seeded customer: the amounts of the ware in size M, one per colour. */
	private static void order(String[] seeded, String... amounts) throws Exception {
		String noteno = SaleSteps.post("addcustorderh", "custid", seeded[1], "houseid", seeded[0]).getString("NOTENO");
		String size = SaleSteps.post("sizecodelist").getJSONArray("rows").getJSONObject(0).getString("SIZEID");
		JSONArray colors = SaleSteps.post("colorlist").getJSONArray("rows");
		for (int i = 0; i < amounts.length; i++) {
			SaleSteps.post("addcustorderm", "noteno", noteno, "wareid", seeded[2], "colorid",
					colors.getJSONObject(i).getString("COLORID"), "sizeid", size, "amount", amounts[i], "price", "80");
		}
		SaleSteps.post("updatecustorderhbyid", "noteno", noteno, "statetag", "1");
	}

	/** A new distribution note from 商品批发拣货, with the shop and the customer picked. */
	private static WareDistributionAddActivity newNote(MainActivity main) {
		WarestockPickingActivity picking = Backend.open(main, WarestockPickingActivity.class, "1310", "商品批发拣货");
		Backend.click(picking, R.id.img_common_add);
		final WareDistributionAddActivity add = Backend.start(Backend.nextStarted(picking));
		Backend.waitFor(() -> SaleSteps.text(add, R.id.tv_wareouth_add_danjuhao).length() > 0);
		SaleSteps.pick(add, R.id.re_wareouth_add_house, R.id.lv_shop_help, 0);
		SaleSteps.pick(add, R.id.re_wareouth_add_customer, R.id.helpLV, 0);
		// The customer is saved and his discount sent to the note by the screen's background
		// tasks, one after the other: wait until they have run.
		Backend.waitForTasks();
		return add;
	}

	/** Clicks an item of the note's options popup and starts the screen it opens. */
	private static <T extends Activity> T menu(Activity note, int item) {
		SaleSteps.menu(note, R.id.img_common_options_screen, item);
		lastStarted = Backend.nextStarted(note);
		return Backend.start(lastStarted);
	}

	/** Waits until a list of the screen shows a row holding all the texts. */
	private static void waitRow(Activity a, String... texts) {
		try {
			Backend.waitFor(() -> row(a, texts) != null);
		} catch (AssertionError e) {
			StringBuilder sb = new StringBuilder();
			for (ListView l : Screens.all(a.getWindow().getDecorView(), ListView.class)) {
				sb.append(l.getAdapter() == null ? "-" : SaleSteps.rows(l)).append('\n');
			}
			throw new AssertionError("no row " + java.util.Arrays.toString(texts) + " in " + sb);
		}
	}

	/** The list, view and position of the first row of the screen's lists holding all the texts, or null. */
	private static Object[] row(Activity a, String... texts) {
		for (ListView l : Screens.all(a.getWindow().getDecorView(), ListView.class)) {
			for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
				View v = l.getAdapter().getView(i, null, l);
				boolean all = l.getAdapter().getItem(i) != null;
				for (String t : texts) {
					all &= SaleSteps.texts(v).contains(t);
				}
				if (all) {
					return new Object[] { l, v, i };
				}
			}
		}
		return null;
	}

	/** A ware picked on the line screen, then another code typed over it and saved: the typed code is looked up, and no line of the picked ware is saved. */
	@Test
	public void lineSaveLooksTheTypedCodeUp() throws Exception {
		MainActivity main = Backend.login();
		String[] seeded = SaleSteps.seed();
		SaleSteps.post("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "80");
		String id = SaleSteps.post("addwarepeih", "houseid", seeded[0], "custid", seeded[1]).optString("msg");
		final String noteno = SaleSteps.post("getwarepeihbyid", "id", id).getString("NOTENO");
		Intent it = new Intent(main, com.calsatro.skydstore.activity.WareDistributionmAddActivity.class);
		it.putExtra("note", new String[] { id, noteno, "2026-01-01" });
		it.putExtra("houseid", seeded[0]);
		it.putExtra("custid", seeded[1]);
		it.putExtra("prov_pricetype", "0");
		it.putExtra("prov_discount", "1");
		final Activity add = Backend.start(it);
		Backend.click(add, R.id.img_huohao);
		com.calsatro.skydstore.domain.WareCode code = new com.calsatro.skydstore.domain.WareCode();
		code.setWareId(seeded[2]);
		code.setWareno("A001");
		code.setRetailsale("100");
		code.setColorid0("c");
		code.setColorname("红色");
		code.setSizeid0("s");
		code.setSizename("M");
		Notes.back(add, 1, "warecode", code);
		Backend.type(add, R.id.tv_ware_add_xiaoshouleixing, "正常销售");
		Backend.type(add, R.id.et_wareinmadd_number, "2");
		Backend.type(add, R.id.tv_wareinmadd_unitPrice, "100");
		Backend.type(add, R.id.et_wareinmadd_discount, "1");
		Backend.type(add, R.id.et_wareinmadd_discount_price, "100");
		Backend.type(add, R.id.et_wareinmadd_totalMoney, "200");
		Backend.type(add, R.id.et_wareinmadd_huohao, "B002");
		Backend.click(add, R.id.btn_wareinm_save);
		Backend.waitFor(() -> SaleSteps.text(add, R.id.tv_wareinmadd_warename).equals("长裤")
				|| SaleSteps.post("warepeimlist", "noteno", noteno).getJSONArray("rows").length() > 0, 10000);
		org.junit.Assert.assertEquals(0, SaleSteps.post("warepeimlist", "noteno", noteno).getJSONArray("rows").length());
		// 提交到收银台 too looks a typed code up rather than ask to submit the line.
		Backend.type(add, R.id.et_wareinmadd_huohao, "A001");
		Backend.click(add, R.id.btn_wareinm_committo_warecash);
		SaleSteps.waitText(add, R.id.tv_wareinmadd_warename, "衬衫");
		Backend.waitForTasks();
	}

	/** A ware picked on the line screen, then another code typed over it and the colour row tapped: it is looked up first, and the colours open for its ware. */
	@Test
	public void colourHelperTakesTheTypedCode() throws Exception {
		MainActivity main = Backend.login();
		String[] seeded = SaleSteps.seed();
		String other = SaleSteps.post("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "80").optString("msg");
		String id = SaleSteps.post("addwarepeih", "houseid", seeded[0], "custid", seeded[1]).optString("msg");
		Intent it = new Intent(main, com.calsatro.skydstore.activity.WareDistributionmAddActivity.class);
		it.putExtra("note", new String[] { id, SaleSteps.post("getwarepeihbyid", "id", id).getString("NOTENO"), "2026-01-01" });
		it.putExtra("houseid", seeded[0]);
		it.putExtra("custid", seeded[1]);
		it.putExtra("prov_pricetype", "0");
		it.putExtra("prov_discount", "1");
		Activity add = Backend.start(it);
		Backend.click(add, R.id.img_huohao);
		com.calsatro.skydstore.domain.WareCode code = new com.calsatro.skydstore.domain.WareCode();
		code.setWareId(seeded[2]);
		code.setWareno("A001");
		Notes.back(add, 1, "warecode", code);
		Backend.type(add, R.id.et_wareinmadd_huohao, "B002");
		Backend.click(add, R.id.re_color);
		SaleSteps.waitText(add, R.id.tv_wareinmadd_warename, "长裤");
		Backend.click(add, R.id.re_color);
		org.junit.Assert.assertEquals(other, org.robolectric.Shadows.shadowOf(add).getNextStartedActivityForResult().intent.getStringExtra("wareid"));
		Backend.waitForTasks();
	}
}
