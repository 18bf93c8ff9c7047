/*
 * Builds one dealer that receives two wares and partly sells one. It then runs the dealer detail
 * report three times from the same filter screen. The runs are unfiltered, then with a ware number
 * typed, then over dates that have no notes. Each run starts a new result screen, taken through
 * next. The static dealer helper creates a new account and links it to the seller in both
 * directions, and JxsjxchzTest uses it too.
 */
package com.calsatro.skydstore.report;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.table.JxsjxcmxActivity;
import com.calsatro.skydstore.activity.Sell.table.JxsjxcmxlActivity;

/** 进销售进销存明细: my dealers' received and sold amounts per ware, from their own notes; one ware typed. */
@RunWith(RobolectricTestRunner.class)
public class JxsjxcmxTest {
	@Test
	public void listsDealersStockPerWare() {
		MainActivity main = Backend.login();
		String dealer = dealer(MainActivity.accid);
		String a = callAs(dealer, "addwarecode", "wareno", "A1", "warename", "衣A1").optString("msg");
		String b = callAs(dealer, "addwarecode", "wareno", "B1", "warename", "衣B1").optString("msg");
		String in = callAs(dealer, "addwareinh", "notedate", XszkfxTest.today()).optString("NOTENO");
		callAs(dealer, "addwareinm", "noteno", in, "wareid", a, "amount", "10", "price", "50");
		callAs(dealer, "addwareinm", "noteno", in, "wareid", b, "amount", "4", "price", "50");
		String out = callAs(dealer, "addwaresaleh", "notedate", XszkfxTest.today()).optString("NOTENO");
		// Only A1 is sold, 3 of its 10. B1 stays at 4 received and none sold.
		callAs(dealer, "addwaresalem", "noteno", out, "wareid", a, "amount", "3", "price", "100");

		JxsjxcmxActivity filter = Backend.open(main, JxsjxcmxActivity.class, "1709", "进销售进销存明细");
		Backend.click(filter, R.id.Btn_select_rank_mx);
		JxsjxcmxlActivity result = next(filter);
		List<List<String>> rows = waitRows((ListView) result.findViewById(R.id.infoList), 2);
		assertEquals(2, rows.size());
		assertTrue(rows.toString(), rows.get(0).containsAll(Arrays.asList("10", "3", "7")));
		assertTrue(rows.toString(), rows.get(1).containsAll(Arrays.asList("4", "0")));
		// Column 0 holds the ware name and column 4 a percentage. For A1, 3 sold of 10 received
		// gives 30%.
		assertTrue(rows.get(0).get(0).startsWith("衣A1") && rows.get(0).get(4).startsWith("30%"));
		assertTrue(rows.get(1).get(0).startsWith("衣B1"));
		// The footer shows 10 + 4 = 14 received, 3 sold, and 14 - 3 = 11 left.
		assertEquals("14", text(result, R.id.retailAmount));
		assertEquals("3", text(result, R.id.qichuAmount));
		assertEquals("11", text(result, R.id.caigouAmount));

		// A ware number typed: that ware alone.
		Backend.type(filter, R.id.et_wareno_mx, "A1");
		Backend.click(filter, R.id.Btn_select_rank_mx);
		JxsjxcmxlActivity one = next(filter);
		Backend.waitFor(() -> "10".equals(text(one, R.id.retailAmount)));
		assertEquals(1, waitRows((ListView) one.findViewById(R.id.infoList), 1).size());
		// Clears the ware number so the date run below is not also limited to A1.
		Backend.type(filter, R.id.et_wareno_mx, "");

		// Dates without notes: nothing received or sold.
		Backend.type(filter, R.id.tv_startTime, "2001-01-01");
		Backend.type(filter, R.id.tv_overTime, "2001-01-02");
		Backend.click(filter, R.id.Btn_select_rank_mx);
		final JxsjxcmxlActivity empty = next(filter);
		// The wait for 0 covers the result screen filling after its request. Dates in 2001 come
		// before every note made today.
		Backend.waitFor(() -> "0".equals(text(empty, R.id.retailAmount)));
		assertEquals("0", text(empty, R.id.qichuAmount));
	}

	/** A new account linked as the logged-in account's dealer; returns its accid. */
	public static String dealer(String seller) {
		// nanoTime keeps the account name unique across tests on one backend. JxsjxchzTest checks
		// its rows for the "dealer" prefix.
		String name = "dealer" + System.nanoTime();
		String accid = Backend.get().addAccount(name);
		// The seller adds the new account by name as a buyer, and the new account adds the seller
		// with tag 1. Each call runs under the accid given to callAs.
		callAs(seller, "addmybuyeracclink", "buyaccname", name);
		callAs(accid, "addmyseller", "sellaccid", seller, "tag", "1");
		return accid;
	}
}
