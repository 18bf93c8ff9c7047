/*
 * Stands in for the Lakala terminal: the build model is set to the terminal's, and binding the
 * device service intent connects to a stub whose printer is a Paper that records every printed
 * text. printsTheOrderOnTheTerminal sends a transfer order through ScanBluetoothActivity, which
 * forwards it to LakalaPrintActivity and finishes. printsEachStatementRowOnce starts
 * LakalaPrintActivity directly with three statement rows in each summary mode and checks that no
 * row is printed twice. Both tests poll the paper's text until the expected lines arrive before
 * asserting.
 */
package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.LakalaPrintActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;

/**
 * On a Lakala POS terminal the print screen hands the transfer order to the terminal's
 * printing screen, which prints its lines and totals on the built-in printer.
 */
@RunWith(RobolectricTestRunner.class)
public class LakalaPrintTest {
	/** The terminal's printer: keeps the text of every item it is given. */
	static final class Paper extends AidlPrinter.Stub {
		/**
		 * Written by the print call and read by the test, so each access takes the list's lock.
		 */
		final List<String> lines = new ArrayList<String>();

		@Override
		public void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws android.os.RemoteException {
			synchronized (lines) {
				for (PrintItemObj item : items) {
					lines.add(item.getText());
				}
			}
			super.printText(items, listener);
		}

		String text() {
			synchronized (lines) {
				return lines.toString();
			}
		}
	}

	@Test
	public void printsTheOrderOnTheTerminal() throws Exception {
		MainActivity main = Backend.login();
		final com.calsatro.skydstore.domain.Allotorderh order = ScanBluetoothTest.order();
		// Set before any screen starts, since the test expects this model to send the order to the
		// terminal's print screen.
		ShadowBuild.setModel("APOS A8");
		final Paper paper = new Paper();
		AidlDeviceService.Stub device = new AidlDeviceService.Stub() {
			@Override
			public IBinder getPrinter() {
				return paper;
			}
		};
		// Robolectric answers a bindService with this intent by connecting to the stub device,
		// whose getPrinter hands back the Paper.
		Intent bind = new Intent("lkl_cloudpos_mid_service").setPackage("com.lklcloudpos.midservice");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.lklcloudpos.midservice", "MidService"), device);

		Intent it = new Intent(main, ScanBluetoothActivity.class);
		it.putExtra("ALLOTORDER", order);
		it.putExtra("TAG", 1401);
		ScanBluetoothActivity scan = Backend.start(it);
		Intent next = Backend.nextStarted(scan);
		assertEquals(LakalaPrintActivity.class.getName(), next.getComponent().getClassName());
		// The scan screen finishes once it has handed the order on.
		assertTrue(scan.isFinishing());
		LakalaPrintActivity pos = Backend.start(next);
		// The print screen toasts this once it is bound to the stubbed service, so the printer is
		// reachable before the click.
		Screens.toast("bind success");
		Backend.click(pos, R.id.btn_print);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String t = paper.text();
				// Polls until the order's title, a ware and an amount have been printed.
				return t.contains("调拨订单") && t.contains("长裤") && t.contains("241.00");
			}
		});
		String t = paper.text();
		// By then the note number and the other ware must be on the paper too.
		assertTrue(t, t.contains(order.getNoteno()) && t.contains("衬衫") && t.contains("150"));
	}

	@Test
	public void printsEachStatementRowOnce() throws Exception {
		MainActivity main = Backend.login();
		ShadowBuild.setModel("APOS A8");
		final Paper paper = new Paper();
		AidlDeviceService.Stub device = new AidlDeviceService.Stub() {
			@Override
			public IBinder getPrinter() {
				return paper;
			}
		};
		Intent bind = new Intent("lkl_cloudpos_mid_service").setPackage("com.lklcloudpos.midservice");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.lklcloudpos.midservice", "MidService"), device);
		// Three rows alike except for their jingxiao values A100, B200 and C300, so a repeated row
		// shows up as a second match.
		ArrayList<com.calsatro.skydstore.domain.Jxchz> rows = new ArrayList<com.calsatro.skydstore.domain.Jxchz>();
		for (String no : new String[] { "A100", "B200", "C300" }) {
			com.calsatro.skydstore.domain.Jxchz row = new com.calsatro.skydstore.domain.Jxchz();
			row.setSort5("2026-12-01");
			row.setRetail("0.00");
			row.setJingxiao(no);
			row.setSort2("衬衫");
			row.setQimo("红色");
			row.setCaigouth("M");
			row.setSort3("2.00");
			row.setSort1("50.00");
			row.setSort4("100.00");
			row.setChushi("300.00");
			row.setPanying("0.00");
			row.setDiaoru("300.00");
			row.setLingshou("0.00");
			rows.add(row);
		}
		// hzfs takes 0, 1 and 2, one print per mode; clearing the paper and toasts first makes
		// each pass read only its own output.
		for (int hzfs = 0; hzfs < 3; hzfs++) {
			paper.lines.clear();
			org.robolectric.shadows.ShadowToast.reset();
			Intent it = new Intent(main, LakalaPrintActivity.class).putExtra("TAG", 2010).putExtra("HZFS", hzfs).putExtra("LIST", rows);
			LakalaPrintActivity pos = Backend.start(it);
			Screens.toast("bind success");
			Backend.click(pos, R.id.btn_print);
			Backend.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The test treats the print-time line as the end of the printout.
					return paper.text().contains("打印时间");
				}
			});
			String t = paper.text();
			// Splitting on A100 yields one more piece than there are matches, so length minus one
			// counts them: exactly one for the first row and one for the last.
			assertEquals(t, 1, t.split("A100").length - 1);
			assertEquals(t, 1, t.split("C300").length - 1);
		}
	}
}
