/*
 * Drives the print-settings screen for program 1302 and house 77, checking results both through
 * its views and through the backend. One test adds two printer entries and waits for the defaults.
 * It changes the print mode in a dialog and the port through a picker screen, whose result is fed
 * back by hand. It then saves, reopens the screen to see every value loaded again, and compares
 * the saved printer id with what getprintcs returns. The other test writes a stored setting
 * straight to the backend and checks the form the screen saves it back in. Both poll with
 * Backend.waitFor for the screen's load or finish.
 */
package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.PrintSetHelpActivity;
import com.calsatro.skydstore.activity.SettingPrinterActivity;
import com.calsatro.skydstore.utils.HttpUtils;

/**
 * A document's print settings (opened as the wholesale note's screen opens them) loaded with
 * the defaults, switched to background printing on a port picked from the port list, with header
 * and footer, saved and loaded back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPrinterTest {
	/**
	 * Every open and every getprintcs query uses the same PROGID/HOUSEID pair, so reopening the
	 * screen and querying the backend both read the record just saved.
	 */
	private static SettingPrinterActivity open(MainActivity main) {
		Intent it = new Intent(main, SettingPrinterActivity.class);
		it.putExtra("PROGID", "1302");
		it.putExtra("HOUSEID", "77");
		return Backend.start(it);
	}

	private static String text(SettingPrinterActivity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	@Test
	public void savesTheSettingsAndLoadsThemBack() throws Exception {
		MainActivity main = Backend.login();
		for (String name : new String[] { "前台", "仓库" }) {
			JSONObject add = new JSONObject().put("prtname", name);
			// A result of 1 marks a successful add. Two entries are added so the port list has two
			// rows.
			assertEquals(1, new JSONObject(HttpUtils.doPost("addprintset", add, 0)).getInt("result"));
		}
		final SettingPrinterActivity set = open(main);
		// The fields fill in only after the load completes, and non-empty printway text is the
		// sign that it has.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(set, R.id.tv_printway_setprint).length() > 0;
			}
		});
		assertEquals("商品,颜色,尺码", text(set, R.id.tv_printway_setprint));
		assertEquals("蓝牙打印", text(set, R.id.tv_fangshi_setprint));
		Backend.click(set, R.id.tv_fangshi_setprint);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the mode dialog, confirmed with the positive button, switches "蓝牙打印" to
		// "后台打印".
		shadowOf(d).clickOnItem(1);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work the click posted before the text is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("后台打印", text(set, R.id.tv_fangshi_setprint));
		Backend.click(set, R.id.rlyt_setprint_id);
		Intent pick = Backend.nextStarted(set);
		PrintSetHelpActivity help = Backend.start(pick);
		ListView lv = (ListView) help.findViewById(R.id.lv_store);
		Screens.rows(lv, 2);
		// Row 1 is the second entry added, "仓库".
		lv.performItemClick(null, 1, 0);
		// The picker runs as its own activity, so its result is handed back to the settings screen
		// by hand.
		shadowOf(set).receiveResult(pick, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
		assertEquals("仓库", text(set, R.id.tv_setprint_id));
		Backend.type(set, R.id.et_header, "欢迎光临");
		Backend.type(set, R.id.et_footer_setprint, "谢谢惠顾");
		Backend.click(set, R.id.saveBtn_set);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return set.isFinishing();
			}
		});
		// Saving finishes with result code 38 and puts the chosen printer's id in "prtid".
		assertEquals(38, shadowOf(set).getResultCode());
		String prtid = shadowOf(set).getResultIntent().getStringExtra("prtid");

		final SettingPrinterActivity again = open(main);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(again, R.id.tv_setprint_id).length() > 0;
			}
		});
		assertEquals("仓库", text(again, R.id.tv_setprint_id));
		assertEquals("后台打印", text(again, R.id.tv_fangshi_setprint));
		assertEquals("欢迎光临", text(again, R.id.et_header));
		assertEquals("谢谢惠顾", text(again, R.id.et_footer_setprint));
		// The stored PRTID must equal the id returned on save.
		assertEquals(prtid, new JSONObject(HttpUtils.doPost("getprintcs",
				new JSONObject().put("progid", "1302").put("houseid", "77"), 0)).getString("PRTID"));
	}

	/** A stored setting of 17 digits (the padded length) loads, and is saved back as 18. */
	@Test
	public void aSeventeenDigitSettingLoadsAndIsSavedAsEighteen() throws Exception {
		MainActivity main = Backend.login();
		// A 17-character value. Saving it unchanged must store 18 characters: the same digits with
		// one "0" appended, as asserted below.
		JSONObject write = new JSONObject().put("progid", "1302").put("houseid", "77").put("xxx", "01000000000000000");
		assertEquals(1, new JSONObject(HttpUtils.doPost("writeprintcs", write, 0)).getInt("result"));
		final SettingPrinterActivity set = open(main);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(set, R.id.tv_printway_setprint).length() > 0;
			}
		});
		// Saves with nothing changed on the screen.
		Backend.click(set, R.id.saveBtn_set);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return set.isFinishing();
			}
		});
		assertEquals("010000000000000000", new JSONObject(HttpUtils.doPost("getprintcs",
				new JSONObject().put("progid", "1302").put("houseid", "77"), 0)).getString("XXX"));
	}
}
