/*
 * Robolectric test of the stock detail report and its actual-check dialog. Stock is seeded in two
 * shops, only the first shop is picked on the query screen, and the report's amounts, retail
 * values and footers are checked against that shop alone. Tapping a row opens a dialog with the
 * ware's stock per colour. The shop is then picked again, a count is entered in the check grid,
 * and the new stock must show up in the reloaded rows.
 */
package com.calsatro.skydstore.activity.stock;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.CxkczyActivity;
import com.calsatro.skydstore.activity.CxkczylActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Cxkczy;

/**
 * The stock of two wares (opening stock less a sale) in the shop picked (another shop's stock
 * left out) with its retail value and the sums, then one ware's stock by colour in that shop, and in
 * a shop its actual check.
 */
@RunWith(RobolectricTestRunner.class)
public class CxkczyActivityTest {
	@Test
	public void listsTheStockPerWare() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		String other = Notes.seed("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "50");
		String in = Notes.raw(MainActivity.accid, "getfirsthousehbyid", "id", Notes.seed("addfirsthouseh", "houseid", ware[0], "statetag", "1"))
				.getString("NOTENO");
		// In the first shop, A001 gets 4 in one colour and 1 in the other, and B002 gets 2. The
		// sale then takes 1 of A001's first colour.
		Notes.seed("addfirsthousem", "noteno", in, "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4], "amount", "4");
		Notes.seed("addfirsthousem", "noteno", in, "wareid", ware[1], "colorid", ware[3], "sizeid", ware[4], "amount", "1");
		Notes.seed("addfirsthousem", "noteno", in, "wareid", other, "colorid", ware[2], "sizeid", ware[4], "amount", "2");
		String out = Notes.raw(MainActivity.accid, "getwareouthbyid", "id", Notes.seed("addwareouth", "houseid", ware[0]))
				.getString("NOTENO");
		Notes.seed("addwareoutm", "noteno", out, "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4], "amount", "1");
		// The second shop's 5 of B002 and 2 of A001 must not appear in any figure, because only
		// the first shop is picked.
		String shop = Notes.seed("addwarehouse", "housename", "二号店");
		String there = Notes.raw(MainActivity.accid, "getfirsthousehbyid", "id", Notes.seed("addfirsthouseh", "houseid", shop, "statetag", "1"))
				.getString("NOTENO");
		Notes.seed("addfirsthousem", "noteno", there, "wareid", other, "colorid", ware[2], "sizeid", ware[4], "amount", "5");
		Notes.seed("addfirsthousem", "noteno", there, "wareid", ware[1], "colorid", ware[3], "sizeid", ware[4], "amount", "2");

		CxkczyActivity query = Backend.open(main, CxkczyActivity.class, "1504", "库存资源明细");
		Backend.click(query, R.id.et_house);
		// The shop list is started for a result, so its result is handed back by hand after the
		// back button closes it.
		android.content.Intent started = org.robolectric.Shadows.shadowOf(query).getNextStartedActivityForResult().intent;
		Activity houses = Backend.start(started);
		ListView shops = Notes.rows(houses, R.id.helpLV, 2);
		shops.performItemClick(shops.getAdapter().getView(0, null, shops), 0, 0);
		Backend.click(houses, R.id.img_common_back_help);
		org.robolectric.Shadows.shadowOf(query).receiveResult(started, org.robolectric.Shadows.shadowOf(houses).getResultCode(),
				org.robolectric.Shadows.shadowOf(houses).getResultIntent());
		// Each picked shop name is followed by a comma.
		assertEquals("一号店,", Notes.text(query, R.id.et_house));
		Backend.click(query, R.id.Btn_select_cxkc);
		CxkczylActivity report = Backend.start(Backend.nextStarted(query));
		ListView rows = Notes.rows(report, R.id.infoList, 2);
		Cxkczy first = (Cxkczy) rows.getItemAtPosition(0);
		assertEquals("A001", first.getSort1());
		// A001 holds 4 - 1 + 1 = 4, and 400.00 is 4 at a retail value of 100 each.
		assertEquals("4", first.getAmount());
		assertEquals("400.00", first.getRetailAmount());
		// The footers add B002: 4 + 2 = 6 pieces, and 400 + 2 * 50 = 500.00.
		assertEquals("6", Notes.text(report, R.id.amount_foot));
		assertEquals("500.00", Notes.text(report, R.id.retailamount_foot));

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// The wait ends when the dialog's list has two children, one per colour: 3 (4 less the
		// sale) and 1.
		Backend.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
				return d != null && d.findViewById(R.id.linear_amountlist) != null
						&& ((android.view.ViewGroup) d.findViewById(R.id.linear_amountlist)).getChildCount() == 2;
			}
		});
		android.view.ViewGroup colours = (android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog()
				.findViewById(R.id.linear_amountlist);
		assertEquals("3", ((android.widget.TextView) colours.getChildAt(0)).getText().toString());
		assertEquals("1", ((android.widget.TextView) colours.getChildAt(1)).getText().toString());

		// With the shop picked, the actual check: nothing entered is refused, then 5 红 and 4 蓝
		// counted become A001's stock there.
		Backend.click(query, R.id.et_house);
		// Here the shop is handed back directly with request code 4 under the key "store", without
		// going through the list screen.
		com.calsatro.skydstore.domain.WareHouse picked = new com.calsatro.skydstore.domain.WareHouse();
		picked.setHouseid(ware[0]);
		picked.setHousename("一号店");
		Notes.back(query, 4, "store", picked);
		Backend.click(query, R.id.Btn_select_cxkc);
		CxkczylActivity inShop = Backend.start(Backend.nextStarted(query));
		ListView shopRows = Notes.rows(inShop, R.id.infoList, 2);
		shopRows.performItemClick(shopRows.getChildAt(0), 0, 0);
		Backend.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_realtime_warecheck) != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		android.app.Dialog grid = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		grid.findViewById(R.id.btn_realtime_warecheck).performClick();
		grid.findViewById(R.id.btn_realtime_sure).performClick();
		// Confirming an empty grid is refused with this toast before any count is typed.
		Notes.toast("请输入商品数量！");
		java.util.List<android.widget.EditText> cells = com.calsatro.skydstore.sell.SaleSteps.edits(grid.findViewById(R.id.tablelayout));
		// The first two grid cells get 5 and 4, which become A001's counted stock in its two
		// colours.
		cells.get(0).setText("5");
		cells.get(1).setText("4");
		grid.findViewById(R.id.btn_realtime_sure).performClick();
		Notes.confirm();
		Notes.toast("实盘成功");
		// A001 becomes 5 + 4 = 9 once the report reloads, while B002 keeps its 2.
		Backend.waitFor(() -> shopRows.getCount() > 1 && "9".equals(((Cxkczy) shopRows.getItemAtPosition(0)).getAmount()));
		assertEquals("2", ((Cxkczy) shopRows.getItemAtPosition(1)).getAmount());
	}
}
