/*
 * Robolectric tests of the stock summary report. Opening stock and a sale are seeded for two
 * wares, and each row is checked as a string array holding the ware, opening, received, delivered
 * and closing amounts. A shop-level user's own store id must be sent in the query's houseidlist.
 */
package com.calsatro.skydstore.activity.stock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.JxchzActivity;
import com.calsatro.skydstore.activity.JxchzlActivity;
import com.calsatro.skydstore.activity.MainActivity;

/** The stock summary of two wares: opening, received, delivered and closing amounts; a shop user's own store sent with the query. */
@RunWith(RobolectricTestRunner.class)
public class JxchzActivityTest {
	@Test
	public void summarisesEachWaresMovements() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		String other = Notes.seed("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "50");
		String in = Notes.raw(MainActivity.accid, "getfirsthousehbyid", "id", Notes.seed("addfirsthouseh", "houseid", ware[0], "statetag", "1"))
				.getString("NOTENO");
		Notes.seed("addfirsthousem", "noteno", in, "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4], "amount", "5");
		Notes.seed("addfirsthousem", "noteno", in, "wareid", other, "colorid", ware[2], "sizeid", ware[4], "amount", "3");
		String out = Notes.raw(MainActivity.accid, "getwareouthbyid", "id", Notes.seed("addwareouth", "houseid", ware[0]))
				.getString("NOTENO");
		Notes.seed("addwareoutm", "noteno", out, "wareid", ware[1], "colorid", ware[3], "sizeid", ware[4], "amount", "2");

		JxchzActivity query = Backend.open(main, JxchzActivity.class, "1506", "进销存汇总账");
		Backend.click(query, R.id.Btn_select_rank);
		JxchzlActivity report = Backend.start(Backend.nextStarted(query));
		ListView rows = Notes.rows(report, R.id.lv_jxchz_result, 2);
		// The opening note counts as received rather than as opening stock, so A001 has 0 opening,
		// 5 received, 2 delivered and 0 + 5 - 2 = 3 closing.
		assertArrayEquals(new String[] { "A001 衬衫", "0", "5", "2", "3" }, (String[]) rows.getItemAtPosition(0));
		assertArrayEquals(new String[] { "B002 长裤", "0", "3", "0", "3" }, (String[]) rows.getItemAtPosition(1));
	}

	@Test
	public void queriesAShopUsersOwnStore() throws Exception {
		MainActivity main = Backend.login();
		// These static fields of MainActivity are set before opening the query. The shop id "5" is
		// then expected back in houseidlist.
		MainActivity.levelid = "1";
		MainActivity.houseid = "5";
		JxchzActivity query = Backend.open(main, JxchzActivity.class, "1506", "进销存汇总账");
		Backend.click(query, R.id.Btn_select_rank);
		assertEquals("5", new JSONObject(Backend.nextStarted(query).getStringExtra("json")).optString("houseidlist"));
	}
}
