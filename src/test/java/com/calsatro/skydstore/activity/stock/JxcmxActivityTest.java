/*
 * Robolectric tests of the stock ledger for one ware. Notes with prices are seeded, A001 is
 * queried, and each row, the running balance and the footers are checked. The opening note is
 * opened from its row. The colour and size handed back to the query screen must reach the query
 * json. Started twice with the same intent, the report must show the same totals both times.
 */
package com.calsatro.skydstore.activity.stock;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.JxcmxActivity;
import com.calsatro.skydstore.activity.JxcmxlActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Jxcmx;
import com.calsatro.skydstore.domain.Size;

/** One ware's stock ledger: its opening stock and a sale with the running balance and sums; the opening stock note opened from its row; the picked colour and size sent with the query; the saved totals shown again for the same query. */
@RunWith(RobolectricTestRunner.class)
public class JxcmxActivityTest {
	@Test
	public void listsTheNotesMovingTheWare() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		String other = Notes.seed("addwarecode", "wareno", "B002", "warename", "长裤", "units", "条", "retailsale", "50");
		String in = Notes.raw(MainActivity.accid, "getfirsthousehbyid", "id", Notes.seed("addfirsthouseh", "houseid", ware[0], "statetag", "1"))
				.getString("NOTENO");
		// Prices are 60 for A001 and 30 for B002 on the opening note, and 90 for the A001 sale.
		Notes.seed("addfirsthousem", "noteno", in, "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4], "amount", "5", "price", "60");
		Notes.seed("addfirsthousem", "noteno", in, "wareid", other, "colorid", ware[2], "sizeid", ware[4], "amount", "3", "price", "30");
		String out = Notes.raw(MainActivity.accid, "getwareouthbyid", "id", Notes.seed("addwareouth", "houseid", ware[0]))
				.getString("NOTENO");
		Notes.seed("addwareoutm", "noteno", out, "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4], "amount", "2", "price", "90");

		JxcmxActivity query = Backend.open(main, JxcmxActivity.class, "1505", "进销存明细账");
		Backend.type(query, R.id.et_wareno, "A001");
		Backend.click(query, R.id.Btn_select_rank);
		JxcmxlActivity report = Backend.start(Backend.nextStarted(query));
		ListView rows = Notes.rows(report, R.id.infoList, 2);
		// Row 0 is the opening note "QC" and row 1 is the sale "XS".
		Jxcmx sale = (Jxcmx) rows.getItemAtPosition(1);
		assertEquals("XS", sale.getNotetype());
		assertEquals("2", sale.getAmount1());
		// The sale's value is 2 * 90 = 180, and its balance is 5 - 2 = 3.
		assertEquals("180", sale.getCurrxs());
		assertEquals("3", sale.getAmount2());
		assertEquals("5", Notes.text(report, R.id.tv_jxcmxl_rkamt));
		// The received value is 5 * 60 = 300.
		assertEquals("300", Notes.text(report, R.id.tv_jxcmxl_rkcurrrk));
		assertEquals("2", Notes.text(report, R.id.tv_jxcmxl_ckamt1));
		assertEquals("3", Notes.text(report, R.id.tv_jxcmxl_balamt));

		assertEquals("QC", ((Jxcmx) rows.getItemAtPosition(0)).getNotetype());
		// The row view is built from the adapter so that its note-number view can be clicked.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_jxcitem_noteno).performClick();
		Activity note = Backend.start(Backend.nextStarted(report));
		// The opened note shows both of its lines, A001 and B002.
		Notes.rows(note, R.id.lv_note_detail2, 2);
		assertEquals("期初入库单", Notes.text(note, R.id.tv_note_detail_title));
	}

	@Test
	public void queriesByThePickedColourAndSize() throws Exception {
		MainActivity main = Backend.login();
		JxcmxActivity query = Backend.open(main, JxcmxActivity.class, "1505", "进销存明细账");
		Backend.click(query, R.id.et_color);
		// Colour comes back under request code 2 and key "color", size under 3 and "size", and
		// their ids 7 and 8 must be in the json.
		Notes.back(query, 2, "color", new Color("7", "红"));
		Backend.click(query, R.id.et_size);
		Notes.back(query, 3, "size", new Size("8", "M"));
		Backend.click(query, R.id.Btn_select_rank);
		JSONObject json = new JSONObject(Backend.nextStarted(query).getStringExtra("json"));
		assertEquals("7", json.optString("colorid"));
		assertEquals("8", json.optString("sizeid"));
	}

	@Test
	public void showsTheSavedTotalsForTheSameQuery() throws Exception {
		MainActivity main = Backend.login();
		String[] ware = Notes.ware();
		String in = Notes.raw(MainActivity.accid, "getfirsthousehbyid", "id", Notes.seed("addfirsthouseh", "houseid", ware[0], "statetag", "1"))
				.getString("NOTENO");
		Notes.seed("addfirsthousem", "noteno", in, "wareid", ware[1], "colorid", ware[2], "sizeid", ware[4], "amount", "5", "price", "60");
		// The report is started directly with tag 2, the ware as "stat" and a query json, skipping
		// the query screen.
		Intent it = new Intent(main, JxcmxlActivity.class).putExtra("tag", 2).putExtra("stat", "A001")
				.putExtra("json", new JSONObject().put("flyang", "20150107").put("wareno", "A001").toString());
		Notes.rows(Backend.start(it), R.id.infoList, 1);
		// The second instance, started with the same intent, must show the same received totals of
		// 5 and 300.
		JxcmxlActivity again = Backend.start(it);
		Notes.rows(again, R.id.infoList, 1);
		assertEquals("5", Notes.text(again, R.id.tv_jxcmxl_rkamt));
		assertEquals("300", Notes.text(again, R.id.tv_jxcmxl_rkcurrrk));
	}
}
