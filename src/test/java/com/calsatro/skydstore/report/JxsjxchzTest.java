/*
 * Creates two dealer accounts linked to the logged-in seller and records each dealer's own receipt
 * and sale of one ware today. It then checks the dealer summary report, which shows one row per
 * dealer with its totals. Next it reruns the report for one dealer picked from the help list.
 * Last, it opens the notes screen from a dealer's row. The stock helper sends every action through
 * callAs under the dealer's accid, so the notes are the dealer's own, not the seller's.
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
import com.calsatro.skydstore.activity.JxcmxbuyerActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MyBuyHelpActivity;
import com.calsatro.skydstore.activity.Sell.table.JxsjxchzActivity;
import com.calsatro.skydstore.activity.Sell.table.JxsjxchzlActivity;
import com.calsatro.skydstore.domain.Mybuy;

/** 进销售进销存汇总: per dealer its received and sold amounts and their shares; one dealer picked. */
@RunWith(RobolectricTestRunner.class)
public class JxsjxchzTest {
	@Test
	public void sumsEachDealersStock() {
		MainActivity main = Backend.login();
		// The first dealer receives 10 and sells 4, leaving 6. The second receives 6 and sells
		// none.
		stock(JxsjxcmxTest.dealer(MainActivity.accid), 10, 4);
		stock(JxsjxcmxTest.dealer(MainActivity.accid), 6, 0);

		JxsjxchzActivity filter = Backend.open(main, JxsjxchzActivity.class, "1708", "进销售进销存汇总");
		Backend.click(filter, R.id.Btn_select_rank_jxchz);
		JxsjxchzlActivity result = next(filter);
		List<List<String>> rows = waitRows((ListView) result.findViewById(R.id.infoList), 2);
		assertEquals(2, rows.size());
		assertTrue(rows.toString(), rows.get(0).containsAll(Arrays.asList("10", "4", "6")));
		assertTrue(rows.toString(), rows.get(1).containsAll(Arrays.asList("6", "0")));
		assertTrue(rows.get(0).get(0).startsWith("dealer"));
		// The footer shows 10 + 6 = 16 received, 4 sold, and 16 - 4 = 12 left.
		assertEquals("16", text(result, R.id.textview1_jxchz));
		assertEquals("4", text(result, R.id.retailAmount));
		assertEquals("12", text(result, R.id.caigouAmount));

		// The second dealer picked by name: its row alone.
		Backend.click(filter, R.id.imgBtn_jxs_jxchz);
		MyBuyHelpActivity picker = next(filter);
		ListView dealers = (ListView) picker.findViewById(R.id.lv_mybuy);
		waitRows(dealers, 2);
		// The name is read from the adapter's second item before the click, so the wait below can
		// compare it with the filter's text field once the picker fills it in.
		String name = ((Mybuy) dealers.getItemAtPosition(1)).getAccname();
		dealers.performItemClick(null, 1, 0);
		Backend.waitFor(() -> name.equals(text(filter, R.id.et_jxs_jxchz)));
		Backend.click(filter, R.id.Btn_select_rank_jxchz);
		JxsjxchzlActivity one = next(filter);
		// A footer of 6 is the second dealer's receipt alone, which shows the picked dealer was
		// applied to the new query.
		Backend.waitFor(() -> "6".equals(text(one, R.id.textview1_jxchz)));
		assertEquals(1, waitRows((ListView) one.findViewById(R.id.infoList), 1).size());

		// A dealer's row opens its notes: received, sold and the running balance.
		ListView list = (ListView) result.findViewById(R.id.infoList);
		// The first result screen is still in use here. Its first row is the first dealer, with 10
		// received and 4 sold.
		list.performItemClick(list.getChildAt(0), 0, 0);
		JxcmxbuyerActivity notes = next(result);
		List<List<String>> lines = waitRows((ListView) notes.findViewById(R.id.infoList), 2);
		assertEquals(2, lines.size());
		assertTrue(lines.toString(), lines.get(0).containsAll(Arrays.asList("10", "0", "进货")));
		assertTrue(lines.toString(), lines.get(1).containsAll(Arrays.asList("0", "4", "6", "销售")));
		// The notes footer matches the two lines: 10 received, 4 sold, and a balance of 10 - 4 =
		// 6.
		assertEquals("10", text(notes, R.id.textView9));
		assertEquals("4", text(notes, R.id.textView10a));
		assertEquals("6", text(notes, R.id.textView11));
	}

	/** The dealer's own ware received and partly sold today. */
	static void stock(String dealer, int received, int sold) {
		// Each call creates its own ware A1 for the given dealer, with the wareid read from "msg"
		// and the notenos from "NOTENO". Both notes are dated today, with receipts at 50 and sales
		// at 100.
		String a = callAs(dealer, "addwarecode", "wareno", "A1", "warename", "衣A1").optString("msg");
		String in = callAs(dealer, "addwareinh", "notedate", XszkfxTest.today()).optString("NOTENO");
		callAs(dealer, "addwareinm", "noteno", in, "wareid", a, "amount", "" + received, "price", "50");
		String out = callAs(dealer, "addwaresaleh", "notedate", XszkfxTest.today()).optString("NOTENO");
		callAs(dealer, "addwaresalem", "noteno", out, "wareid", a, "amount", "" + sold, "price", "100");
	}
}
