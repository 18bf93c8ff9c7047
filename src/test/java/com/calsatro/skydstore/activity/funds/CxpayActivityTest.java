/*
 * Checks the payables report per supplier, worked out from stored notes. Supplier 甲 has an opening
 * 200, a cost of 30, a payment of 50 and a discount of 10, so it closes at 200 + 30 - 50 - 10 =
 * 170. Supplier 乙 has only an opening 100, which is also its closing figure. The footer totals add
 * both suppliers.
 */
package com.calsatro.skydstore.activity.funds;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.CxpayActivity;
import com.calsatro.skydstore.activity.CxpaylActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Cxpay;

/** The payables summary per supplier, computed from the stored payables notes. */
@RunWith(RobolectricTestRunner.class)
public class CxpayActivityTest {
	@Test
	public void summarisesPayablesPerSupplier() {
		MainActivity main = Backend.login();
		String a = Notes.seed("addprovide", "provname", "甲供应商");
		String b = Notes.seed("addprovide", "provname", "乙供应商");
		Notes.seed("addfirstpaycurr", "provid", a, "curr", "200");
		Notes.seed("addpaycost", "provid", a, "curr", "30");
		Notes.seed("addpaycurr", "provid", a, "curr", "50");
		Notes.seed("addpaydisc", "provid", a, "curr", "10");
		Notes.seed("addfirstpaycurr", "provid", b, "curr", "100");
		CxpayActivity query = Backend.open(main, CxpayActivity.class, "1604", "应付款汇总表");
		// The query screen's select button opens the report screen, which is then started from the
		// recorded intent.
		Backend.click(query, R.id.Btn_select_pc);
		CxpaylActivity report = Backend.start(Backend.nextStarted(query));
		ListView rows = Notes.rows(report, R.id.infoList, 2);
		// The rows are Cxpay objects, so their fields are read through getters, not from a map.
		Cxpay first = (Cxpay) rows.getItemAtPosition(0);
		assertEquals("甲供应商", first.getProvdname());
		assertEquals("200", first.getQichu());
		assertEquals("30", first.getYingfufeiyong());
		assertEquals("50", first.getYifu());
		assertEquals("10", first.getZherang());
		assertEquals("170", first.getQimo());
		// Closing total 170 + 100 = 270.00; opening total 200 + 100 = 300.00; only 甲 paid, so the
		// paid total is 50.00.
		Notes.shows(report, R.id.qimo_foot, "270.00");
		assertEquals("300.00", Notes.text(report, R.id.qichu_foot));
		assertEquals("50.00", Notes.text(report, R.id.yifu_foot));
	}
}
